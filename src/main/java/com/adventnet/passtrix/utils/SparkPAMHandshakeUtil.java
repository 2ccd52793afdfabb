/*
 * Implements the application gateway's access callbacks, which supply connection parameters for
 * RDP, VNC and SSH sessions and record each session's lifecycle. getHandshakeDetails reads the
 * session details the tracker holds under an identifier, sets the thread-local organization and
 * MSP-admin flag, validates the start key, and builds the parameters through getDataFromDB. It
 * then stores the merged result back in SessionTracker as gateway session details.
 * onSessionCreate, onSessionLogin and onSessionTerminate read those stored details by the same
 * identifier, so the handshake has to run first. Each of these callbacks, and isValidJoinRequest,
 * clears the thread-local settings in a finally block.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AutologonUtils;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.general.AppgatewayUIUtils;
import com.adventnet.passtrix.client.action.RDPAction;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.RecordingAutoLogonUtil;
import com.adventnet.passtrix.client.util.SessionTracker;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.ed.PassTrixOnPremUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.appgateway.cli.resources.interfaces.session.PAMAGAccessInterface;
import com.manageengine.appgateway.cli.service.ApplicationGatewayCliService;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Gateway-facing callback object; its public methods take their organization context from the
 * tracked session details on every call rather than from fields, since the class holds no instance
 * state.
 */
public class SparkPAMHandshakeUtil implements PAMAGAccessInterface {
	private static final Logger LOGGER = Logger.getLogger(SparkPAMHandshakeUtil.class.getName());
	
	/**
	 * Returns a fixed literal, so renaming the class leaves the reported name unchanged.
	 */
	@Override
	public String getClassName(){
		return "SparkPAMHandshakeUtil";
	}


	/**
	 * Builds the parameter map the gateway uses to open a session. IS_SUCCESS is false when
	 * session details are missing, the start key fails validation, or any step throws; otherwise
	 * it is true and the map also carries the agent-key orgId.
	 */
	@Override
	public JSONObject getHandshakeDetails(String pmpRdpIdentifier) {
		JSONObject paramMap = new JSONObject();
		try {
			JSONObject sessionDetails = SessionTracker.getSessionDetails(pmpRdpIdentifier);
			// Throwing here sends control to the catch below, which logs the error and reports
			// IS_SUCCESS false instead of propagating.
			if(sessionDetails == null || sessionDetails.isEmpty()) {
				throw new Exception("Session details not found for the given session key");
			}
			// The stored orgId value is an agent key; it is resolved to an organization id for the
			// thread-local, while the raw key is what gets returned to the caller.
			String orgIdAgentKey = sessionDetails.optString("orgId", null);
			String orgId = OrganizationUtil.getOrgIdForAgentKey(orgIdAgentKey);
			String isMSPAdmin = sessionDetails.optString("isMSPAdmin", null);	
			// Set before validation and the database reads below so that they run under this
			// session's organization and MSP-admin flag.
			PMPThreadLocal.setOrganization(orgId);
			PMPThreadLocal.setIsMSPAdmin(isMSPAdmin);

			// A failed start-key check returns a map holding only IS_SUCCESS false; the finally
			// block still clears the thread-local settings.
			if(!SessionTracker.validateRDPSessionStartKey(pmpRdpIdentifier)) {
				paramMap.put("IS_SUCCESS", false);
				return paramMap;	
			}
			// Defaults to RDP; getDataFromDB treats any value other than VNC or SSH along the RDP
			// path.
			String protocol = sessionDetails.optString("protocol", "RDP");
			String operatedBy = sessionDetails.optString("operatedBy");
			// getString, unlike the optString calls around it, throws when auditId is absent,
			// which ends the handshake with IS_SUCCESS false.
			String auditId = sessionDetails.getString("auditId");
			String domainname = sessionDetails.optString("domainname", null);
			String resourceId = sessionDetails.optString("resourceId", null);
			String accountId = sessionDetails.optString("accountId", null);
			String remoteAppId = sessionDetails.optString("remoteAppId", null);
			String accountName =  sessionDetails.optString("accountname", null);
			paramMap.put("protocol",protocol);
			paramMap.put("operatedBy",operatedBy);
			paramMap.put("auditId",auditId);
	        paramMap.put("username",accountName);
	        paramMap.put("domainname",domainname);
			paramMap.put("secDnsName", sessionDetails.optString("secDnsName",null));
			paramMap.put("password", sessionDetails.optString("password"));
			// Advanced connection settings and remote-app launch data are added only under a RAM
			// licence; settings keys overwrite earlier entries of the same name.
			if (FeatureEditionMapper.isRAMLicensed()) {
              try {
                // An accountId of "-1" marks a session with no stored account, and these settings
                // are then skipped; the literal-first equals also tolerates null before the
                // explicit check.
                if(!("-1".equals(accountId)) && accountId != null) {
                    // Maps the protocol to the settings type, e.g. "SSH" gives "ssh" and any
                    // unknown protocol gives "rdp".
                    String connectionType = "VNC".equals(protocol) ? "vnc" : "SSH".equals(protocol) ? "ssh" : "rdp";
                    // A null or non-numeric resourceId makes parseLong throw here, which the
                    // wrapper below turns into a failed handshake.
                    JSONObject jsonObject = AMPConnector.ampAccess.getConnectionAdvSettingsJSON(Long.valueOf(Long.parseLong(resourceId)),Long.valueOf(Long.parseLong(accountId)),connectionType);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        paramMap.put(key, jsonObject.get(key));
                    } 
                }

                // For an RDP remote app, the launch program is sent as "app", with the executable
                // prefixed by "||" and the app parameters as args.
                if("RDP".equals(protocol) && remoteAppId != null) {
                    Map<String, String> remoteAppData = new HashMap<>();
                    remoteAppData = AMPConnector.ampAccess.getRemoteAppDetails(Long.parseLong(remoteAppId));
                    String appName = remoteAppData.get("appName");
                    String params = remoteAppData.get("params");
                    paramMap.put("startProgram", "app");
        			paramMap.put("exe", "||" + appName);
        			paramMap.put("args", params);
                }

              } catch (Exception e) {
                  // Wrapping sends any failure in the licensed block to the outer catch, so the
                  // handshake reports IS_SUCCESS false.
                  throw new RuntimeException(e);
              }
            }
			// Adds the connection fields (server, port, user, pwd, recording flag and
			// protocol-specific keys) to paramMap in place.
			getDataFromDB(accountId,resourceId,paramMap);
			// The stored copy starts from the built parameters and then takes every session-detail
			// key on top, so session values win on collisions; the returned map does not get those
			// session-only keys.
			JSONObject allParams = new JSONObject(paramMap.toString());
			for(String key : sessionDetails.keySet()) {
				allParams.put(key, sessionDetails.get(key));
			}
			// Stored under the same identifier that onSessionCreate, onSessionLogin and
			// onSessionTerminate later look up.
			SessionTracker.addAGSessionDetails(pmpRdpIdentifier, allParams);
			// Added after storing, so the returned map carries the agent key while the stored copy
			// already has the session's own orgId.
			paramMap.put("orgId", orgIdAgentKey);
			paramMap.put("IS_SUCCESS", true);
		} catch (Exception e) {
			paramMap.put("IS_SUCCESS", false);
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			// Runs on every exit, including the early validation return and the exception path.
			PMPThreadLocal.clearClientThreadSettings();
		}
		return paramMap;
	}
	
	
	/**
	 * Fills paramMap with the gateway address and the target server, port, user, domain, password
	 * and recording flag, then with protocol-specific keys. Failures inside the main try are
	 * rethrown as RuntimeException, so getHandshakeDetails reports them as an unsuccessful
	 * handshake.
	 */
	private static void getDataFromDB(String accountId,String resourceId,JSONObject paramMap) {
	        paramMap.put("gatewayAddr", "https://" + ClientUtil.getServerName() + ":" + PMPUtils.getGatewayPort());
		        String password = paramMap.optString("password");
		        // For a stored account the vault password replaces the session-supplied one; for
		        // "-1" the session's password is kept and later written as pwd. A null accountId
		        // makes the Long constructor throw here, before the try block.
		        if(!("-1".equals(accountId))){
		        	password =  PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(new Long(accountId)));
		   
		        	paramMap.put("pwd", password);
		        	
		        }
		        String protocol = paramMap.optString("protocol");
		        String ipAddress = paramMap.optString("ipAddress");
		        String accountName = paramMap.optString("username", null);
		        Long auditId = Long.parseLong(paramMap.optString("auditId"));
		        // When the session had no account name, a localized not-applicable text is used as
		        // the user name.
		        if(accountName == null) {
			        accountName = I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable");
		        }
		        String domainName = paramMap.optString("domainname");
		        String secDnsName = paramMap.optString("secDnsName");
		        String dnsName = "";
		        int rdpPort = 3389;
		        try {
		            // Stored-account branch: the resource row supplies the target address, and a
		            // second query joins the account to its resource for the login name and
		            // domain.
		            if(!("-1".equals(accountId))){
		                SelectQuery select = new SelectQueryImpl(new Table("Ptrx_Resource"));
		                select.setCriteria(new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), resourceId, 0));
		                select.addSelectColumn(Column.getColumn("Ptrx_Resource", "*"));
		                Row resourceRow = PersistenceHandler.persistence.get(select).getFirstRow("Ptrx_Resource");
		                dnsName = (String) resourceRow.get("IPADDRESS");
		                // A valid secondary DNS name overrides the resource's IP address as the
		                // connection target.
		                if (MSPUtil.isValid(secDnsName)) {
		                	dnsName = secDnsName;
		                }
		                if (MSPUtil.isValid(resourceRow.get("PORT"))) {
		                	rdpPort = ((Long) resourceRow.get("PORT")).intValue();
		                }
		                
		                // The join makes the resource row returned here the account's own
		                // resource, which may differ from the requested resourceId.
		                select = new SelectQueryImpl(new Table("Ptrx_Account"));
		                select.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));
		                select.addSelectColumn(Column.getColumn("Ptrx_Account", "*"));
		                select.addSelectColumn(Column.getColumn("Ptrx_Resource", "*"));
		                select.addJoin(new Join("Ptrx_Account", "Ptrx_Resource", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1));
		                DataObject dobj = PersistenceHandler.persistence.get(select);
		                Row accountRow = dobj.getFirstRow("Ptrx_Account");
		                resourceRow = dobj.getFirstRow("Ptrx_Resource");
					// The account's login name replaces the session-supplied name as the
					// connecting user.
					accountName = (String)accountRow.get("LOGINNAME");
					paramMap.put("user", accountName);
					String resourceOSType = PersistenceHandler.getSyncType(Long.parseLong(resourceId));
					//To retrieve original resource ID from account table
					Long accResourceId = resourceRow.getLong("RESOURCEID");
					// The domain comes from the account's resource when that resource differs from
					// the requested one or its sync type is not windows, compared
					// case-insensitively; otherwise the session's domainname is kept.
					if(!accResourceId.equals(Long.parseLong(resourceId)) || !"windows".equalsIgnoreCase(resourceOSType)) {
							domainName = resourceRow.get("DOMAINNAME") != null ? (String)resourceRow.get("DOMAINNAME")
							: "";
						if (domainName != null && !domainName.isEmpty()) {
							paramMap.put("domain", accountRow.get("DOMAINNAME"));
						}  
					}
		   
		        	}	
		            else {
		        		 // Without a stored account, the target host name comes only from the
		        		 // resource.
		        		 dnsName = ResourceUtils.getDNSName(new Long(resourceId));
		        	}
		            // Unless the system property resaudit.targetresname_as_resname is true, the
		            // DNS name is taken from the audit table; onSessionCreate and
		            // onSessionTerminate read this key back from the stored details.
		            if(!Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("resaudit.targetresname_as_resname", "false").trim()))
		            {
		            	paramMap.put("dnsNameForRecSessionTable",PMPUtils.getDNSNameFromAuditTable(String.valueOf(auditId)));
		            }
		        	// With a domain, islocal "on" sends the target host name as the domain and
		        	// otherwise sends the domain itself. This overwrites any domain put above.
		        	if (!"".equals(domainName)) {
		        		String isLocal = paramMap.optString("islocal");
		        		if("on".equals(isLocal)){
		        			paramMap.put("domain", dnsName);
		        		} else {
		        			paramMap.put("domain", domainName);
	
		        		}
		        	}
		        	else{
				        // Matches exactly four dot-separated octets, each from 0 to 255; an octet
				        // of 256 or a fifth part fails the match.
				        String ipRegEx = "^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";
				        Pattern ipPattern = Pattern.compile(ipRegEx);
				        Matcher matcher = ipPattern.matcher(dnsName);
				        if (!matcher.matches() && "true".equals(System.getProperty("rdp.dnsname"))) {
				            if (accountName != null) {
				                accountName = dnsName + "\\" + accountName;
				            }
				        }
		            }
		        	// pwd is written again here so that the "-1" path, which skipped the vault
		        	// lookup, still sends the session's password.
		        	paramMap.put("server", dnsName);
		        	paramMap.put("pwd", password);
				    // optString yields an empty string when the key is absent, so the emptiness
				    // check is enough to detect a missing remote app.
				    String remoteAppId = paramMap.optString("remoteAppId");
				    if (!remoteAppId.isEmpty() && FeatureEditionMapper.isRAMLicensed()) {
						Map<String, String> remoteAppData = new HashMap<>();
						remoteAppData = AMPConnector.ampAccess.getRemoteAppDetails(Long.parseLong(remoteAppId));
						String appName = remoteAppData.get("appName");
						String params = remoteAppData.get("params");
						paramMap.put("startProgram", "app");
		     			paramMap.put("exe", "||" + appName);
						paramMap.put("args", params);
					}
			        // With an account, recording follows the per-account flag for the protocol;
			        // without one, it follows the global RECORDRDPSESSION setting. In a RAM-only
			        // edition without RECORDOWNEDSESSION, recording stays on only when
			        // GLOBAL_SHARE_AMP is on and the connection is not private. It is always off
			        // when the edition does not support the Windows recording feature role.
			        boolean recordEnabled = false;
			        try {
			        	if (!("-1".equals(accountId))) {
			        		if("VNC".equals(protocol))
			        			recordEnabled = PMPUtils.isVNCRecordingEnabled(new Long(accountId));
						    else if("SSH".equals(protocol))
						    	recordEnabled = PMPUtils.isCLIRecordingEnabled(new Long(accountId));
						    else
						    	recordEnabled = PMPUtils.isRDPRecordingEnabled(new Long(accountId));
			        	}
			            else {
			            	recordEnabled = PMPUtils.isSettingEnabled("RECORDRDPSESSION");
			            	
			            }
			            if (FeatureEditionMapper.isRAMOnly() && !(PMPUtils.isSettingEnabled("RECORDOWNEDSESSION")) && recordEnabled) {
			                Long resId = ResourceUtils.getResourceIdFromAccountId(Long.parseLong(accountId));
			                if (!PMPUtils.isSettingEnabled("GLOBAL_SHARE_AMP") || AMPPMPIntegUtil.isPrivateConnection(resId)) {
			                    recordEnabled = false;
			                }
			            }
			            if (!Roles.FeatureRole.get("RemoteSessionRecording_Windows").isEditionSupported()) {
	                        recordEnabled = false;
	                    }
			        }
			        catch (Exception ex) {
			            // A failure while deciding leaves recordEnabled at whatever value it had
			            // reached, and the handshake continues.
			            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
			       
			        }
			        // The flag is sent as the string "1" or "0".
			        String recording = recordEnabled ? "1" : "0";
			        paramMap.put("sessionRecord", recording);
		        
		        // VNC uses the resource's VNC port, falling back to "5900" when the looked-up
		        // value is not valid.
		        if ("VNC".equals(protocol)) {
		            String vncPort = "" + PMPUtils.getVNCPort(resourceId);
		            vncPort = MSPUtil.isValid(vncPort) ? vncPort : "5900";
		            paramMap.put("port", vncPort);
		            paramMap.put("user", paramMap.opt("user"));
		            
		        }
		        else if("SSH".equals(protocol)){
		            // SSH user form: with MSP enabled, ssh.domain_auth.account_name_first true and
		            // the organization listed in ssh.domain_auth.org_id, it becomes
		            // "account@domain". Otherwise, with a non-empty domain, it becomes
		            // "domain\account", e.g. "root" and "corp" give "corp\root".
		            // ssh.skipDomainName "true" disables both forms.
		            String organizationId = MSPUtil.getOrgIdFromThreadLocal();
		 
		            // split always returns at least one element, even for the empty default, so
		            // the size test holds and list membership decides.
		            ArrayList<String> values = new ArrayList<>(Arrays.asList(PasstrixliteUtil.getSystemProperty("ssh.domain_auth.org_id", "").split(",")));
		            if(!"true".equals(PasstrixliteUtil.getSystemProperty("ssh.skipDomainName")) && "true".equals(PasstrixliteUtil.getSystemProperty("ssh.domain_auth.account_name_first", "false")) && MSPUtil.isMSPEnabled && values.size()>0 && values.contains(organizationId)) {
		            	accountName += "@" + domainName;
			        }
		            else if (!"true".equals(PasstrixliteUtil.getSystemProperty("ssh.skipDomainName")) && domainName != null && !"".equals(domainName)) {
		            	accountName = domainName + "\\" + accountName;
		            }
		            
					paramMap.put("user", accountName);   
		            String sshPort = "" + PMPUtils.getSSHPort(resourceId);
				    // Falls back to "22" when the resource's SSH port is not valid.
				    String port = MSPUtil.isValid(sshPort) ? sshPort : "22";
		            paramMap.put("port", port);
		            // A private key is sent only when it is both viewable and enabled for the
		            // account; the first key name returned is used, and the passphrase is added
		            // only when it is non-empty.
		            boolean isPrivateKeyAvailable = ResourceUtils.isPrivateKeyAvailableForAccountWithViewPermission(Long.valueOf(accountId));
		            boolean isPrivateKeyEnabled = ResourceUtils.isPrivateKeyEnabledForAccount(Long.valueOf(accountId));
		            if(isPrivateKeyAvailable && isPrivateKeyEnabled)
		            {
		                String[] keyNamesForUser = PKIDataIntegrationUtil.getKeyNamesForPMPuserAcc(Long.valueOf(accountId), "readonly");
		                HashMap keyContent = (HashMap) PKIDataIntegrationUtil.getKeyforPMPUserAccKey(Long.valueOf(accountId),
		 						"readonly").get(keyNamesForUser[0]);
		                String passphrase = (String) keyContent.get("passPhrase");
		                String privateKey = (String) keyContent.get("privateKey");
		                paramMap.put("keyfile", privateKey);
		                 if(passphrase != null && !"".equals(passphrase)) {
		                	paramMap.put("keyfilePwd", passphrase);
		                }
			         }
		            // For operators holding the CommandControlUser feature role, the command list
		            // is sent. Self-service commands are appended to the main list after a
		            // newline, and their audit-required commands after a comma, e.g. "ls" plus
		            // "df" gives "ls\ndf".
		            String userName	= PMPUtils.getUserName(Long.parseLong(paramMap.optString("operatedBy")));
		            Long userId = PersistenceHandler.getUserId(userName);
		            if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("CommandControlUser").roleName)) {
		            	JSONObject commandsObj = AMPConnector.ampAccess.getCommandsForHandshakeParam(Long.parseLong(accountId), Long.parseLong(resourceId), userName);
		            	if (commandsObj != null && !commandsObj.isEmpty()) {
		            		String commands = commandsObj.getString("COMMANDS");
			            	String auditRequiredCommands = commandsObj.getString("AUDIT_REQUIRED_COMMANDS");	
			            	JSONObject sspCommandsObj = PAMConnector.pamAccess.getSSPCommands(Long.parseLong(accountId), Long.parseLong(resourceId), userName);
			            	String commandForSSP = sspCommandsObj.getString("COMMANDS");
			            	if(commandForSSP != null && !commandForSSP.isEmpty()) {
			            		commands = commands + "\n" + commandForSSP;
			            		auditRequiredCommands = auditRequiredCommands + "," + sspCommandsObj.optString("AUDIT_REQUIRED_COMMANDS");
			            	}
			            	paramMap.put("cmdList", commands);
			            	paramMap.put("AUDIT_REQUIRED_COMMANDS", auditRequiredCommands);	
		            	}		
		            }
		        }
		        else {
		            // RDP and every other protocol: the port falls back to "3389", and a keyboard
		            // layout from the JVM default locale is added only when the property
		            // locale.set is true.
		            paramMap.put("user", accountName);
		            String resPort = "" + PMPUtils.getResourcePort(resourceId);
				    String port = MSPUtil.isValid(resPort) ? resPort : "3389";
		            paramMap.put("port", port);
		            if("true".equalsIgnoreCase(System.getProperty("locale.set","false").trim()))  {
		                String keyboardLayout = getLocaleId();
		                if (keyboardLayout != null) {
		                	paramMap.put("keyboard", keyboardLayout);
		               
		                }
		        	
		            }
		        }
		        
				if ("true".equals(System.getProperty("rdp.background.enable", "false").trim())) {
					paramMap.put("background", "on");
				}
			
				// Looked up by the audit id as a string; with org.json, a null value leaves the
				// key out of the map.
				paramMap.put("sessionIdFromSSO", RDPAction.sessionIdFromSSOMap.get(String.valueOf(auditId)));
			
				// Debug dump of every parameter, with values of the listed credential and session
				// keys masked.
				if (Boolean.parseBoolean(System.getProperty("spark.handshake.debug", "false").trim())) {
					LOGGER.log(Level.WARNING, "---");
					Set<String> hashSet = paramMap.keySet();
					for (String key : hashSet) {
						if ("pwd".equals(key) || "__httpHeader".equals(key) || "args".equals(key) || "orgId".equals(key) || "sessionIdFromSSO".equals(key) || "_PARAM_SESSION_ID".equals(key) || "_PARAM_NUMERIC_ID".equals(key) || "keyfile".equals(key) || "keyfilePwd".equals(key) || "password".equals(key)) {
					        String message = "Key=" + key + ", Value=********";
					        LOGGER.log(Level.WARNING, message);
					        continue;
						}
						String message = "Key=" + key + ", Value=" + paramMap.get(key);
						LOGGER.log(Level.WARNING, message);
					}
					LOGGER.log(Level.WARNING, "---");
				}
				
			    
			}
			catch(Exception e)
			{
				// Wrapped so that getHandshakeDetails' catch turns it into IS_SUCCESS false.
				throw new RuntimeException(e);
			}		
				
	}
	    
	 /**
	  * Looks up the JVM default locale string in localeMap and returns the mapped layout value, or
	  * "1033" when the locale is not listed; for example "de_AT" gives "1033".
	  */
	 public static String getLocaleId() {
	        String localeDefault = Locale.getDefault().toString();
	        String localeId = "1033";
	        if (localeMap.containsKey(localeDefault)) {
	        	localeId = localeMap.get(localeDefault);
	        }
	        return localeId;
	    }
	 
	 /**
	  * Keys are Locale.toString forms such as "fr_CA"; the mapped values become the RDP keyboard
	  * parameter. The map is filled once in the static block below.
	  */
	 public static HashMap<String, String> localeMap = new HashMap<String, String>();
	    static {
	        localeMap.put("en_US", "1033");
	        localeMap.put("en_GB", "2057");
	        localeMap.put("fr_BE", "2060");
	        localeMap.put("fr_CA", "3084");
	        localeMap.put("en_CA", "4105");
	        localeMap.put("fr_FR", "1036");
	        localeMap.put("fr_CH", "4108");
	        localeMap.put("de_DE", "1031");
	        localeMap.put("de_CH", "2055");
	        localeMap.put("it_IT", "1040");
	        localeMap.put("ja_JP", "3758162961");
	        localeMap.put("ko_KR", "3758162962");
	        localeMap.put("no_NO", "1044");
	        localeMap.put("no_NO_NY", "2068");
	        localeMap.put("ru_RU", "1049");
	        localeMap.put("es_MX", "2058");
	        localeMap.put("es_ES", "1034");
	        localeMap.put("sv_SE", "1053");
	    }

	 /**
	  * Returns the domain of the account's resource, or an empty string when the sync type equals
	  * "windows" (case-sensitive), the domain is null, or the query raises DataAccessException.
	  */
	 public static String getDomainName(Long resourceId, Long accountId) {
		 	String domainName = "";
	        try {
	            Table baseTable = new Table("Ptrx_Account");
	            SelectQuery query = new SelectQueryImpl(baseTable);
	            query.addJoin(new Join("Ptrx_Account", "Ptrx_Resource", new String[] { "RESOURCEID" }, new String[] {
	                    "RESOURCEID" }, 1));
	            query.addSelectColumn(new Column("Ptrx_Account", "*"));
	            query.addSelectColumn(new Column("Ptrx_Resource", "*"));
	            Criteria cri = new Criteria(new Column("Ptrx_Account", "ACCOUNTID"), accountId, 0);
	            query.setCriteria(cri);
	            DataObject dob = PersistenceHandler.persistence.get(query);
	            Row row = dob.getFirstRow("Ptrx_Resource");
	            String syncType = "";
	            // A failed sync-type lookup is only logged; syncType stays empty, so the
	            // resource's domain is still returned.
	            try {
	            	syncType = PersistenceHandler.getSyncType((Long)row.get("RESOURCEID"));
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, e.getMessage());
				}
	            if ("windows".equals(syncType)) {
	            	return "";
	            		
	            }
	            domainName = row.get("DOMAINNAME") != null ? (String)row.get("DOMAINNAME") : "";
	        }
	        catch (DataAccessException ex) {
	        	LOGGER.log(Level.SEVERE, "Exception while adding account", ex);
	        }
	        return domainName;
	    }

	 /**
	  * Called once the gateway creates the session. It records the recording file against the
	  * audit id and returns the recording home folder, primary and optional secondary file names,
	  * and the stored DNS name. It then maps the single sign-on session to the remote session. On
	  * failure it logs and returns whatever entries were already added, possibly none.
	  */
	 @Override
	 public JSONObject onSessionCreate(String fileName, int numericId, String sessionId, String pmpRdpIdentifier) {
		 	JSONObject constructedFileNames = new JSONObject();
			try {
				// Reads the merged details stored by getHandshakeDetails, not the original tracker
				// entry.
				JSONObject sessionDetails = SessionTracker.getAGSessionDetails(pmpRdpIdentifier);
				String orgIdAgentKey = sessionDetails.optString("orgId", null);
				String orgId = OrganizationUtil.getOrgIdForAgentKey(orgIdAgentKey);
				String isMSPAdmin = sessionDetails.optString("isMSPAdmin", null);
				String auditId = sessionDetails.getString("auditId");
				String protocol = sessionDetails.optString("protocol", "RDP");
				String dnsNameForRecordedSession = sessionDetails.optString("dnsNameForRecSessionTable",null);
				String gatewayIdStr = sessionDetails.optString("gatewayId", null);
				
				PMPThreadLocal.setOrganization(orgId);
				PMPThreadLocal.setIsMSPAdmin(isMSPAdmin);
				
				RecordingAutoLogonUtil.recordFileOnSessionCreation(
		                Long.valueOf(Long.parseLong(auditId)),
		                fileName,
		                protocol,
		                numericId,
		                sessionId
		            );
		            String recordingHomeFolder = PMPUtils.getRecordingFolder(false);
		            String constructedFileNamePrimary = PMPUtils.constructFileNameWithDetails(protocol, auditId, false, false);
		            String constructedFileNameSecondary = PMPUtils.constructFileNameWithDetails(protocol, auditId, false, true);

					constructedFileNames.put("dnsNameForRecSessionTable", dnsNameForRecordedSession);
					constructedFileNames.put("home", recordingHomeFolder);
					constructedFileNames.put("primary", constructedFileNamePrimary);
					// The secondary name is left out when it is null, empty, or starts with
					// "NOTSET".
					if(constructedFileNameSecondary != null && !constructedFileNameSecondary.isEmpty() && !constructedFileNameSecondary.startsWith("NOTSET")) {
						constructedFileNames.put("secondary", constructedFileNameSecondary);
					}
					Long gatewayId = null;
					// An unparseable gateway id is logged and treated as absent.
					if(gatewayIdStr != null && !gatewayIdStr.isEmpty()) {
						try {
							gatewayId = Long.parseLong(gatewayIdStr);
						} catch (NumberFormatException e) {
							LOGGER.log(Level.SEVERE, e.getMessage(), e);
						}
					}
					// A gateway id of 0 takes the same path as no gateway id, using the overload
					// without it.
					if (gatewayId != null && gatewayId != 0) {
						AutologonUtils.addUserAndRemoteSessionMapping(RDPAction.sessionIdFromSSOMap.get(auditId), sessionId, protocol, gatewayId);	
					} else {
						AutologonUtils.addUserAndRemoteSessionMapping(RDPAction.sessionIdFromSSOMap.get(auditId), sessionId, protocol);
					}
	        } catch (Exception e) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
			} finally {
				PMPThreadLocal.clearClientThreadSettings();
			}
				return constructedFileNames;
	 }

	/**
	 * Writes the auto-logon session-start audit entry, using the user and server values that
	 * getDataFromDB stored. Exceptions are logged, not rethrown; for example, a missing gatewayId
	 * makes Long.valueOf throw, and no audit is written.
	 */
	@Override
	public void onSessionLogin(String sessionId, String pmpRdpIdentifier) throws Exception {
		try {
			JSONObject sessionDetails = SessionTracker.getAGSessionDetails(pmpRdpIdentifier);
			String orgIdAgentKey = sessionDetails.optString("orgId", null);
			String orgId = OrganizationUtil.getOrgIdForAgentKey(orgIdAgentKey);
			PMPThreadLocal.setOrganization(orgId);
			String isMSPAdmin = sessionDetails.optString("isMSPAdmin", null);
			
			String resourceId = sessionDetails.optString("resourceId", null);
			String operatedBy = sessionDetails.optString("operatedBy");
			String gatewayId = sessionDetails.optString("gatewayId", null);
			String accountName= sessionDetails.optString("user", null);
			String ipAddress= sessionDetails.optString("ipAddress", null);
			String protocol = sessionDetails.optString("protocol", "RDP");
			String dnsName = sessionDetails.optString("server", null);
			// Defaults to client type 1 when the stored details have no clientType.
			int clientType = Integer.parseInt(sessionDetails.optString("clientType", "1"));
			
			PMPThreadLocal.setIsMSPAdmin(isMSPAdmin);
			
			String resourceName = PersistenceHandler.getResourceName(Long.valueOf(resourceId));
	        String userName = PMPUtils.getUserName(Long.valueOf(operatedBy));
	        String gatewayName = AppgatewayUIUtils.getAppGatewayName(Long.valueOf(gatewayId)); 
	        
	        JSONObject params = new JSONObject();
    		
	        params.put("resourceName", resourceName);
	        params.put("accountName", accountName);
	        // Collapses each doubled backslash to one, so "corp\\admin" is audited as
	        // "corp\admin".
	        params.put("userName", userName.replace("\\\\", "\\"));
	        params.put("ipAddress", ipAddress);
	        params.put("type", AuditConstants.autoLogonSessionStart);
	        params.put("reason", I18NUtil.getMsg("java.AuditConstants.AutoLogon_Session_Start_Reason", new String[]{protocol,dnsName})); 
	        params.put("clientType", clientType);
	        params.put("sessionId", sessionId);
	        params.put("appGatewayName", gatewayName);
	        PersistenceHandler.appgatewayResourceAudit(params);  
	        
	      }catch (Exception e){
	    	  LOGGER.log(Level.SEVERE, e.getMessage(), e);
	    	  
	      	}finally {
				PMPThreadLocal.clearClientThreadSettings();
			}
	}

	/**
	 * Marks the recorded-session row closed with its final length and DNS name. Only for a valid
	 * session does it also write the session-end audit and drop the stored gateway details; for an
	 * invalid session, or if a step throws first, the details stay in the tracker.
	 */
	@Override
	public void onSessionTerminate(String sessionId, Long fileLength,long gatewayId,boolean isValidSession, String pmpRdpIdentifier) throws Exception {
		try {
			JSONObject sessionDetails = SessionTracker.getAGSessionDetails(pmpRdpIdentifier);
			String orgIdAgentKey = sessionDetails.optString("orgId", null);
			String isMSPAdmin = sessionDetails.optString("isMSPAdmin", null);
			String operatedBy = sessionDetails.optString("operatedBy");
			String resourceId = sessionDetails.optString("resourceId", null);
			String accountId = sessionDetails.optString("accountId", null);
			String auditId = sessionDetails.getString("auditId");
			String dnsName = sessionDetails.optString("server", null);
			String dnsNameForRecordedSession = sessionDetails.optString("dnsNameForRecSessionTable", null);
			String ipAddress = sessionDetails.optString("ipAddress", null);
			String protocol = sessionDetails.optString("protocol", "RDP");
			int clientType = Integer.parseInt(sessionDetails.optString("clientType", "1"));
			String orgId = OrganizationUtil.getOrgIdForAgentKey(orgIdAgentKey);
			
			PMPThreadLocal.setOrganization(orgId);
			PMPThreadLocal.setIsMSPAdmin(isMSPAdmin);

			String userName = PMPUtils.getUserName(Long.valueOf(operatedBy));
			String resourceName = PersistenceHandler.getResourceName(Long.valueOf(resourceId));
			// Sessions without a stored account take the name from the session details; others
			// look it up by account id.
			String accountName = "-1".equals(accountId) ? sessionDetails.optString("accountname") : PMPUtils.getAccountName(Long.valueOf(accountId));
			// Runs before the validity check, so the recording row is closed even for invalid
			// sessions.
			setSessionStatus(Long.valueOf(auditId),fileLength,dnsNameForRecordedSession);
			
			String gatewayName = AppgatewayUIUtils.getAppGatewayName(gatewayId);
			
			if(isValidSession){

				JSONObject params = new JSONObject();
	
		        params.put("resourceName", resourceName);
		        params.put("accountName", accountName);
		        params.put("userName", userName.replace("\\\\", "\\"));
		        params.put("ipAddress", ipAddress);
		        params.put("type", AuditConstants.autoLogonSessionEnd);
		        params.put("reason", I18NUtil.getMsg("java.AuditConstants.AutoLogon_Session_End_Reason", new String[]{protocol,dnsName}));
		        params.put("clientType", clientType);
		        params.put("sessionId", sessionId);
		        params.put("appGatewayName", gatewayName);
		        PersistenceHandler.appgatewayResourceAudit(params);
		        // Removed last, after the audit that still needed values from these details.
		        SessionTracker.removeAGSessionDetails(pmpRdpIdentifier);
			}
		}catch (Exception e){
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}finally {
			PMPThreadLocal.clearClientThreadSettings();
		}
				
	}

	/**
	 * Closes the recorded-session row only, without any audit entry or removal of tracker details.
	 */
	@Override
	public void closeConnection(Long auditId, long fileLength, String dnsName) throws Exception {
		setSessionStatus(auditId, fileLength, dnsName);	
	}
	
	/**
	 * Updates rows in the organization's recorded-session table whose AUDITID matches: ISALIVE
	 * becomes false, FILENAME is cleared, and DNSNAME and LENGTH take the given values.
	 */
	private void setSessionStatus(Long auditId, Long fileLength, String dnsName) throws Exception {
	    Criteria criteria = new Criteria(Column.getColumn(MSPUtil.getRecordedSessionTableName(),"AUDITID"), auditId, 0);
	    UpdateQuery update = new UpdateQueryImpl(MSPUtil.getRecordedSessionTableName());
	    update.setCriteria(criteria);
	    update.setUpdateColumn("ISALIVE", false);
	    update.setUpdateColumn("FILENAME", null);
	    update.setUpdateColumn("DNSNAME", dnsName);
	    update.setUpdateColumn("LENGTH",fileLength);
	    PersistenceHandler.persistence.update(update);	
	}

    /**
     * This and the next four methods pass straight through to platform helpers, exposing them to
     * the gateway.
     */
    @Override
    public void startNettyServer() {
        ApplicationGatewayCliService.startNettyServer();
    }

    @Override
    public Hashtable getServerConfigurationProperties() {
        return PassTrixOnPremUtil.getServerConfigurationProperties();
    }

    @Override
    public String decryptStandalone(String keyStorePass) throws Exception {
        return PasstrixCryptoUtil.decryptStandAlone(keyStorePass);
    }

    @Override
    public int getNettyPort() {
        return AppgatewayUIUtils.getNettyPort();
    }

    @Override
    public ScheduledExecutorService getThreadApiExecutor(int count, String name) {
        return PasstrixliteUtil.getThreadsApi().getScheduledExecutor(count, name);
    }

	/**
	 * Returns the original tracker entry, not the merged details stored by getHandshakeDetails.
	 */
	@Override
	public JSONObject getSessionDetails(String key) {
		return SessionTracker.getSessionDetails(key);
	}


	/**
	 * Accepts a join only when numericId equals the numericId stored in the tracker entry keyed by
	 * sessionId, and the recorded-session table has a row with that NUMERICID under the session's
	 * organization. A mismatch, a missing entry or any exception yields false; for example, a
	 * stored "123" against a request for "124" returns false.
	 */
	@Override
	public boolean isValidJoinRequest(String numericId, String sessionId) {
		try {
			JSONObject sessionDetails = SessionTracker.getSessionDetails(sessionId);
			if(!numericId.equals(sessionDetails.optString("numericId"))) {
				throw new Exception("Invalid numericId received in parameters");
			}
			String orgId = OrganizationUtil.getOrgIdForAgentKey(sessionDetails.optString("orgId"));
			String isClientCall = sessionDetails.optString("isClientCall", null);
			String skipOrganizationFilter = sessionDetails.optString("skipOrganizationFilter", null);
			String isMSPAdmin = sessionDetails.optString("isMSPAdmin", null);
			
			// These four flags scope the recorded-session query to the session's organization and
			// client context; they are cleared in the finally block.
			PMPThreadLocal.setOrganization(orgId);
			PMPThreadLocal.setIsClientCall(isClientCall);
			PMPThreadLocal.setSkipOrganizationFilter(skipOrganizationFilter);
			PMPThreadLocal.setIsMSPAdmin(isMSPAdmin);
			
			String recordedSessionTable = MSPUtil.getRecordedSessionTableName();
			SelectQuery select = new SelectQueryImpl(new Table(recordedSessionTable));
			select.addSelectColumn(Column.getColumn(recordedSessionTable, "AUDITID"));
			select.setCriteria(new Criteria(Column.getColumn(recordedSessionTable, "NUMERICID"), numericId, 0));
			DataObject dobj = PersistenceHandler.persistence.get(select);
			// A match is detected by whether the returned data object holds the recorded-session
			// table at all.
			return dobj.containsTable(recordedSessionTable);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			PMPThreadLocal.clearClientThreadSettings();
		}
		return false;
	}
	

}
