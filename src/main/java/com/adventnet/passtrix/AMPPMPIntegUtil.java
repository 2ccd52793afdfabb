/*
 * Bridges the remote-connection (AMP) features with the password-management persistence layer
 * through static helpers only. The addConnection overloads all narrow to one implementation. It
 * validates the inputs, adds or updates a resource, stores its account through addAccount, and
 * saves SQL sync details for database connections. It then sets private or global ownership and
 * writes an audit entry for discovered imports. getAllAccessibleConnection builds one select query
 * that lists the connections the current user may reach. Servlet-driven methods read request
 * parameters for password requests, checkout, checkin, details and deletion, while most remaining
 * methods forward to AMPConnector.ampAccess or UploadSCP, so that static access object must be set
 * before they run.
 */
package com.adventnet.passtrix;

import com.adventnet.cli.transport.Credentials;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.SQLPasswordUtil;
import com.adventnet.passtrix.discovery.AMPAccessInterface;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.LandingServerUtils;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.passtrix.utils.PMPLicenseUtil;
import com.adventnet.passtrix.utils.ResourceDetails;
import com.adventnet.passtrix.virtualterminal.UploadSCP;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.MultiMap;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no per-instance state; every member is static, so all callers share the logger and
 * pmpLoginUser, and everything else lives in the persistence layer or behind
 * AMPConnector.ampAccess.
 */
public class AMPPMPIntegUtil {
	
	private static Logger logger = Logger.getLogger(AMPPMPIntegUtil.class.getName());
	/**
	 * Public, static and mutable, so one value is shared by every caller and thread; it starts as
	 * an empty string and nothing in this class assigns it.
	 */
	public static String pmpLoginUser = "";
	
	/**
	 * Entry point for non-discovery callers without extra details: it fixes isDiscovery to false
	 * and reaches the port-based type selection through the next overload.
	 */
	public static JSONObject addConnection(String userName, String userIPAddress, String sysName, String accName, String password, String ipAddress, String domainName, Long sshPort, Long rdpPort, Long vncPort, Long sqlPort, Boolean isEdit, String sysType, HashMap resourceHash, HashMap udfHash, String oldAccName, String oldResName, String defaultDb, Properties mssqlProps, String oracleSid, String connection_mode,boolean privateConnection) throws Exception {
		return addConnection(userName, userIPAddress, sysName, accName, password, ipAddress, domainName, sshPort, rdpPort, vncPort, sqlPort, isEdit, sysType, resourceHash, udfHash, oldAccName, oldResName, defaultDb, mssqlProps, oracleSid, connection_mode,false,privateConnection);
	}
	
	/**
	 * Passes null for additionalDetails, so the HTTPS case can never be chosen on this path and
	 * the connection type comes from the ports alone.
	 */
	public static JSONObject addConnection(String userName, String userIPAddress, String sysName, String accName, String password, String ipAddress, String domainName, Long sshPort, Long rdpPort, Long vncPort, Long sqlPort, Boolean isEdit, String sysType, HashMap resourceHash, HashMap udfHash, String oldAccName, String oldResName, String defaultDb, Properties mssqlProps, String oracleSid, String connection_mode,boolean isDiscovery,boolean privateConnection) throws Exception {
		return addConnection(userName, userIPAddress, sysName, accName, password, ipAddress, domainName, sshPort, rdpPort, vncPort, sqlPort, isEdit, sysType, resourceHash, udfHash, oldAccName, oldResName, defaultDb, mssqlProps, oracleSid, connection_mode, isDiscovery, privateConnection, null);
	}

	/**
	 * Keeps additionalDetails but fixes isDiscovery to false, so the connection type derived below
	 * is never written to the AMP connection details table.
	 */
	public static JSONObject addConnection(String userName, String userIPAddress, String sysName, String accName, String password, String ipAddress, String domainName, Long sshPort, Long rdpPort, Long vncPort, Long sqlPort, Boolean isEdit, String sysType, HashMap resourceHash, HashMap udfHash, String oldAccName, String oldResName, String defaultDb, Properties mssqlProps, String oracleSid, String connection_mode,boolean privateConnection, JSONObject additionalDetails) throws Exception {
        return addConnection(userName, userIPAddress, sysName, accName, password, ipAddress, domainName, sshPort, rdpPort, vncPort, sqlPort, isEdit, sysType, resourceHash, udfHash, oldAccName, oldResName, defaultDb, mssqlProps, oracleSid, connection_mode,false,privateConnection, additionalDetails);
	}

	/**
	 * Derives a connection type string and hands it to the implementation overload, which differs
	 * from this one by taking connectionType as a String placed just before defaultDb.
	 */
	public static JSONObject addConnection(String userName, String userIPAddress, String sysName, String accName, String password, String ipAddress, String domainName, Long sshPort, Long rdpPort, Long vncPort, Long sqlPort, Boolean isEdit, String sysType, HashMap resourceHash, HashMap udfHash, String oldAccName, String oldResName, String defaultDb, Properties mssqlProps, String oracleSid, String connection_mode,boolean isDiscovery,boolean privateConnection, JSONObject additionalDetails) throws Exception
	{
		String connectionType = "";
		// Only the presence of the isHttpConnection key is tested, never its value, and it takes
		// priority over every port: a details object holding that key with sshPort 22 still yields
		// "https".
		if(additionalDetails != null && additionalDetails.has("isHttpConnection"))
		{
			connectionType = "https";
		}
		else if(sshPort != null && !sshPort.equals(0l))
		{
			connectionType = "ssh";
		}
		else if(rdpPort != null && !rdpPort.equals(0l))
		{
			connectionType = "rdp";
		}
		else if(vncPort != null && !vncPort.equals(0l))
		{
			connectionType = "vnc";
		}
		else if(sqlPort != null && !sqlPort.equals(0l))
		{
			connectionType = "sql";
		}
		else
		{
			connectionType = "telnet";
		}
		
		return addConnection(userName, userIPAddress, sysName, accName, password, ipAddress, domainName, sshPort, rdpPort, vncPort, sqlPort, isEdit, sysType, resourceHash, udfHash, oldAccName, oldResName, connectionType, defaultDb, mssqlProps, oracleSid, connection_mode, isDiscovery, privateConnection);
	}
	
	/**
	 * Hands only oldUserId to the AMP access layer's removeNotification call.
	 */
	public static void removeRequestNotifications(Long oldUserId, Long newUserID) throws Exception
	{
		AMPConnector.ampAccess.removeNotification(oldUserId);
	}
	
	/**
	 * The query object is passed straight through to the AMP access layer with the user id, table
	 * and column names; this method returns nothing.
	 */
	public static void addConnectionTypeUserMapSelectQuery(SelectQuery selectQuery, Long userID, String tableName,String columnName) throws Exception
	{
		AMPConnector.ampAccess.addConnectionTypeUserMapSelectQuery(selectQuery, userID, tableName, columnName);
	}
	
	/**
	 * Core add-or-edit path. It validates the name, account, password and address, then creates or
	 * updates the resource. The account step follows, then the SQL sync details and the
	 * private-or-global sharing state. It answers with a JSON object holding status and message,
	 * and on success it also holds the resource id, account id and account status.
	 */
	public static JSONObject addConnection(String userName, String userIPAddress, String sysName, String accName, String password, String ipAddress, String domainName, Long sshPort, Long rdpPort, Long vncPort, Long sqlPort, Boolean isEdit, String sysType, HashMap resourceHash, HashMap udfHash, String oldAccName, String oldResName, String connectionType, String defaultDb, Properties mssqlProps, String oracleSid, String connection_mode,boolean isDiscovery, boolean privateConnection) throws Exception {
		
		JSONObject response = new JSONObject();
		
		try
		{
			// The overall outcome reported as "status"; it turns true only after both the resource
			// step and the account step succeed.
			Boolean addResResult = false;
			// The address doubles as the DNS name, so the resource record gets the same value in
			// both fields.
			String dnsName = ipAddress;
			
			String syncType = ResourceUtils.getSyncType(sysType);
			ResourceUtils.isPKIEnabledResType(syncType);
			// New connections always start with the default password policy and the resource group
			// named "Default Group".
			String policy = PersistenceHandler.getDefaultRule();
			String group = "Default Group";
			Long resourceId = null;
			Boolean isSuccess = false;
			Boolean autologin = false;
			String result = "";
			String addAccResponse = "";
			String messageToDisplay=null;
			Long returnResourceId=null;
			// The connection-count check runs once up front; when it fails, new resources are
			// refused and the failure and audit messages change, but edits still go through.
			boolean isValid = AMPConnector.ampAccess.isVaildConnCount();
			Long userId = PersistenceHandler.getUserId(userName);
			// A null connection name skips everything and yields the invalid-name message with
			// status false.
			if(sysName != null)
			{
				boolean isExists = PersistenceHandler.isResourceExists(sysName);
				// An existing name blocks only additions; an edit may keep its name or move to a
				// new one.
				if(!isExists || isEdit)
				{
					
				 // Checks run in order and only the first failure is reported: account name, then
				 // password (required only when adding), then address.
				 if(accName == null) {
					 messageToDisplay = I18NUserUtil.getMsg("java.PMPAPIConstants.Invalid_username");
					}
					else if(!isEdit && password == null) {
					 messageToDisplay = I18NUserUtil.getMsg("jsp.personal.CreateMail.Invalid_Password");
					}
					else if(ipAddress == null) {
					 messageToDisplay =  I18NUserUtil.getMsg("java.AddConnection.Ipaddress_dns_name_invalid");
					}
					else
					{
								// The many positional nulls leave the other resource attributes
								// unset; the fields that matter here are set explicitly on the
								// next lines.
								ResourceDetails rDetails = new ResourceDetails(domainName, sysName, dnsName, null, policy, null, null, sysType, null, group, null, null, null, null, null, userName, ipAddress, null, null, null, null, null, null, resourceHash, null, autologin, null, null, null, null);
								rDetails.setSshPort(sshPort);
								rDetails.setResourceType(sysType);
								// Only new resources get a password here, so an edit leaves the
								// stored password untouched.
								if(!isEdit){
									rDetails.setVNCPassword(password);
								}
								rDetails.setVNCPort(vncPort);
								rDetails.setDomainMemberRDP(false);
								rDetails.setRestrictLocalAccRDP(false);
								rDetails.setAutoLogonAccountId(null);
								rDetails.setExecPwdAdm(false);
								rDetails.setPort(rdpPort);
								
								
								// An edit finds the resource by oldResName, so a rename works: the
								// record is looked up by its old name and sysName carries the new
								// one.
								if(isEdit)
								{
									resourceId = PersistenceHandler.getResourceId(oldResName, null);
									rDetails.setResourceId(resourceId);
									isSuccess = PersistenceHandler.updateResourceDetails(rDetails, null, false);
								}
								else
								{
									// When the count limit is reached, status false, the limit
									// message and a Freecheck flag go into the response and
									// isSuccess stays false, so nothing further is attempted.
									if(isValid){
										result = PersistenceHandler.addResource(rDetails);
										// Only the exact string "SUCCESS" counts; any other text
										// from addResource leaves isSuccess false.
										if("SUCCESS".equals(result)){
											isSuccess = true;
										}
										else{
											isSuccess = false;
										}	
									resourceId = PersistenceHandler.getResourceId(sysName, null);
									}
									else{
										String message = I18NUtil.getMsg("amp.ImportConnectionAction.Only_resources_are_allowed");
										response.put("Freecheck", true);
										response.put("status", false);
										response.put("message", message);
									}
									
								}
								// The id is looked up by sysName, which after a rename is the new
								// name, so all later steps act on the updated record.
								if(isSuccess){
									returnResourceId = PersistenceHandler.getResourceId(sysName, null);
									// connection type is stored only for discovered connections
									if("".equals(connectionType) || !isDiscovery)
									{
										logger.log(Level.INFO, "connection type is not defined");
									}else{
										AMPConnector.ampAccess.updateConnectionDetails(returnResourceId,connectionType);
									}
									// The resource id travels as a string; when editing,
									// oldAccName picks the account to update and accName becomes
									// its name.
									addAccResponse = addAccount(returnResourceId.toString(), userName, accName, password, ipAddress,domainName,udfHash,isEdit, oldAccName, defaultDb);
									// The account step counts as done only when the returned text
									// contains the lower-case substring "success"; addAccount's
									// failure forms are an HTML error table or the fixed text
									// "Account addition failed!".
									if(addAccResponse.contains("success"))
									{
										AccessControlUtils.getResourceAccessControlId(resourceId);
										
										// SQL connections also store remote-sync details; sysType
										// is compared with exact strings, and an unmatched type
										// still saves the sync flag with no per-database fields.
										if("sql".equals(connectionType)){
											rDetails.setResourceId(PersistenceHandler.getResourceId(sysName, null));
											rDetails.setRemoteSync("1");
											// This needs a non-null sysType, and the MySQL,
											// Sybase, Oracle and PostgreSQL branches need a
											// non-null sqlPort, because each calls toString on it.
											if ( sysType.equals("MS SQL Server")) {
												// For MS SQL Server the resource id, as text, is
												// placed in the supplied properties under
												// WIN_RESNAME before they are attached.
												if ( mssqlProps!=null) { mssqlProps.setProperty("WIN_RESNAME", PersistenceHandler.getResourceId(sysName, null).toString()); }
												rDetails.setMssqlProps(mssqlProps);
											}else if (sysType.equals("MySQL Server")){
												rDetails.setMysqlAccount(accName);
												rDetails.setMysqlConnection(connection_mode);
												rDetails.setMysqlPort(sqlPort.toString());
											} else if (sysType.equals("Sybase ASE")){
												rDetails.setSyBaseAccount(accName);
												rDetails.setSyBaseConnection(connection_mode);
												rDetails.setSyBasePort(sqlPort.toString());
											} else if (sysType.equals("Oracle DB Server")){
												rDetails.setOracleAccount(accName);
												rDetails.setOracleConnection(connection_mode);
												rDetails.setOraclePort(sqlPort.toString());
												rDetails.setOracleSid(oracleSid);
											} else if (sysType.equals("PostgreSQL")){
												rDetails.setPostgresqlAccount(accName);
												rDetails.setPostgresqlConnection(connection_mode);
												rDetails.setPostgresqlPort(sqlPort.toString());
											}

											isSuccess = PersistenceHandler.updateResourceSyncDetails(rDetails);

										}
										
										// Sharing state on edit changes only when the requested
										// state differs from the current one, so repeating an edit
										// with the same flag does no extra work.
										if(isEdit) {
											if(privateConnection) {
												// Turning a shared connection private records the
												// user mapping, strips global ownership and
												// favourites, and disables access control, in that
												// order.
												if(!isPrivateConnectionForUser(returnResourceId, userId)) {
									            	
													AMPConnector.ampAccess.updatePrivateConnectionDetails(returnResourceId,userId);
													
													// remove the global ownership permission for the resource
													ResourceUtils.removeGlobalOwnership(returnResourceId);
													
													// remove the favourite permission for the resource
													ResourceUtils.removeFavouriteConnectionForResource(returnResourceId);
													
													// disable the access control
													Long accessControlId = AccessControlUtils.getResourceAccessControlId(resourceId);
													AccessControlUtils.disbleAccessControl(accessControlId, returnResourceId, "Ptrx_ResourceAccessControl");
												}
											} else {
												
												// Turning a private connection shared deletes the
												// user mapping and restores global ownership.
												if(isPrivateConnectionForUser(returnResourceId, userId)) {
									            	
													// remove the resource from private connection table
													AMPConnector.ampAccess.deletePrivateConnectionDetails(returnResourceId,userId);
													
													// set the global ownership permission for the resource
													ResourceUtils.performGlobalOwnership(returnResourceId);
												}
											}
										} else {
											
											// A new connection becomes either private to the
											// creating user or globally owned; the two are never
											// both applied.
											if(privateConnection) {
												
												// add the resource in private connection table with user access permission
												AMPConnector.ampAccess.updatePrivateConnectionDetails(returnResourceId,userId);
											} else {
												
												// add the global ownership permission for the resource
												ResourceUtils.performGlobalOwnership(returnResourceId);
											}
										} 										
										// The result of the SQL sync update above does not affect
										// this flag; only the resource and account steps decide
										// it.
										addResResult = true;
										
									}
							}
								
					}
					
				}
				else{
					messageToDisplay = I18NUserUtil.getMsg("java.AddConnection.Connection_already_Exists");
				}
			}else {
				messageToDisplay = I18NUserUtil.getMsg("java.AddConnection.Connection_name_invalid");
				logger.log(Level.SEVERE,"Error! Connection name Invalid!");
			}
			// On an edit, resourceId came from the old-name lookup, so the "resource ID" key
			// reports that record; the account id is looked up by accName.
			if(addResResult) {
				messageToDisplay = isEdit ? I18NUserUtil.getMsg("java.PersistenceHandler.Resource_Modified_Successfully") : I18NUserUtil.getMsg("java.PersistenceHandler.Resource_Added_Successfully");
				response.put("resource ID", resourceId);
				response.put("account ID",PersistenceHandler.getAccountId(resourceId, accName));
				response.put("account status", addAccResponse);
			} else if(!addResResult && messageToDisplay == null) {
				if(!isValid){
					messageToDisplay = I18NUtil.getMsg("amp.ImportConnectionAction.Only_resources_are_allowed");
				}else {
					messageToDisplay = I18NUserUtil.getMsg("java.amp.addConnection.Failed");
				}
			}
			
			// The audit choice depends only on isValid and isEdit: a failed count check is audited
			// as an import failure, and any other discovery run as added or modified.
			if(isDiscovery)
			{
				if(!isValid)
				{
					messageToDisplay = I18NUtil.getMsg("amp.ImportConnectionAction.Only_resources_are_allowed");
					AMPConnector.ampAccess.connectionAudit(sysName, accName, userName,userIPAddress,AMPAccessInterface.IMPORT_CONNECTION_FAILED,messageToDisplay);
				}else
				{
					String auditMessage = isEdit ? AMPAccessInterface.CONNECTION_MODIFIED : AMPAccessInterface.CONNECTION_ADDED;
					AMPConnector.ampAccess.connectionAudit(sysName, accName, userName,userIPAddress,auditMessage, I18NUtil.getMsg("java.utils.DiscoveryUtils.auto_discovered"));
				}
			}
			// These puts overwrite any status and message set earlier for the count limit, while
			// the Freecheck flag stays in the response.
			response.put("status", addResResult);
			response.put("message", messageToDisplay);
			
		}
		catch(Exception e)
		{
			// Any exception is logged and swallowed, so the caller gets whatever keys were put
			// before the failure, possibly an empty object.
			logger.log(Level.SEVERE,"Exception in adding a connection");
			e.printStackTrace();
		}
		
		return response;
	}
	
	/**
	 * Adds one account to a resource, or updates an existing one when isEdit is true. It returns a
	 * localized success sentence, an HTML table with the error text, or a fixed failure string.
	 * addConnection tests the result for the substring "success".
	 */
	public static String addAccount(String resId, String userName, String userAccount, String sshPassword, String ipAddress, String domainName, HashMap udfHash, Boolean isEdit, String oldAccName, String defaultDb) throws Exception {

		boolean isSuccess = false;
		String errMessage = "";
		String sysId = resId;
		// resId must be a numeric string; Long.parseLong throws NumberFormatException before
		// anything is stored.
		String sysName = PersistenceHandler.getResourceName(Long.parseLong(sysId));
		
		// The account arrays are parallel, with a blank slot at index 0 and the real value at
		// index 1, and are passed by position to addAccounts; pviewStatus has just one element.
		String pviewStatus[] = {"false"};
		String userLists[] =   {"", userAccount};
		String password[] =    {"", sshPassword};
		String accPolicy[] = 	{"", PersistenceHandler.getDefaultRule()};
		String defaultDB[] = 	{"", defaultDb};
		String domain[] =		{"", domainName};
		String notes[] = 		{"", ""};
		String ldapdn[] = 		{"", userAccount};
		
		String sysType = PersistenceHandler.getOSType(new Long(sysId));
		String syncType = ResourceUtils.getSyncType(sysType);
		ResourceUtils.isPKIEnabledResType(syncType);
		
		// Starts as the generic error message; both outcomes of the try block replace it.
		String message = I18NUserUtil.getMsg("java.AddAccountAction.Error_in_adding_account");
		HashMap<String, HashMap<String, String>> userAccVsCLOptions = new HashMap<String, HashMap<String, String>>(); 
		String accountType = I18NUserUtil.getMsg("java.AddAccountAction.Accounts");
		try {
			
			// Every action map stays empty, so the account is added with no service, app pool,
			// task or local-account actions attached.
			HashMap<String,String> accountRestartServiceMap = new HashMap<>();
			HashMap<String,String> accountRestartAppPoolMap = new HashMap<>();
			HashMap<String,String> accountResetServiceMap = new HashMap<>();
			HashMap<String,String> accountResetAppPoolMap = new HashMap<>();
			HashMap<String,String> accountResetSchTaskMap = new HashMap<>();
			HashMap<String,String> accountResetIiswebMap = new HashMap<>();
			HashMap<String,String> localAccountResetMap = new HashMap<>();
			HashMap<String,String> recordRDPMap = new HashMap<>();
			HashMap<String,String> recordCLIMap = new HashMap<>();
			HashMap<String,String> oldrecordRDPMap = new HashMap<>();
			HashMap<String,String> oldrecordCLIMap = new HashMap<>();
			HashMap<String, String> dormantAccount = new HashMap<>();
		
	
			if (userLists != null) {
				// The loop starts at 1 to skip the blank slot; each account, here just the one,
				// gets "on" for RDP and CLI recording in both the new and old maps.
				for (int i = 1; i < userLists.length; i++) {
					
					String userAcc = userLists[i];
					String rdpRecord = "on";
					String cliRecord = "on";
					String oldrdpRecord = "on";
					String oldcliRecord = "on";
						if ( rdpRecord != null )
						 recordRDPMap.put(userAcc, rdpRecord);

						if ( cliRecord != null )
						 recordCLIMap.put(userAcc, cliRecord);

						if ( oldrdpRecord != null )
						 oldrecordRDPMap.put(userAcc, oldrdpRecord);

						if ( oldcliRecord != null )
						 oldrecordCLIMap.put(userAcc, oldcliRecord);

						}
			  }
			HashMap<String, InputStream> accFileHash = new HashMap<>();
			// The add path sends the full parallel arrays; the update path finds the account by
			// oldAccName, renames it to userAccount and sends no password.
			if(!isEdit) {
				errMessage = PersistenceHandler.addAccounts(sysId, sysName, pviewStatus, userLists, password, accPolicy, notes, defaultDB, domain, userAccount, ipAddress, udfHash, accountRestartServiceMap ,localAccountResetMap, null, userAccVsCLOptions, null, ldapdn, accFileHash, recordRDPMap,  oldrecordRDPMap, recordCLIMap, oldrecordCLIMap, accountRestartAppPoolMap, false, accountResetServiceMap, accountResetAppPoolMap, accountResetSchTaskMap, accountResetIiswebMap, new HashMap(), dormantAccount);
			}	else {
				Long accountId = PersistenceHandler.getAccountId(Long.parseLong(sysId), oldAccName);
				errMessage = PersistenceHandler.updateAccount(accountId, userAccount,accPolicy,"", domainName, defaultDb, udfHash, ipAddress, userName, sysName, null, null, null, null, null, null, "on", "on", null, null, null, null, null, "");
				
			}
		
			// This comparison ignores case, unlike the exact "SUCCESS" check addConnection applies
			// to addResource.
			if("SUCCESS".equalsIgnoreCase(errMessage)) {
				isSuccess = true;
			}

			if(isSuccess) {
				// The success text joins the account-type label, the "added to" text, the resource
				// name and the "successfully" text with single spaces.
				message = (accountType +" "+I18NUserUtil.getMsg("java.AddAccountAction.added_to")+ " "+sysName +" "+I18NUserUtil.getMsg("java.AddAccountAction.successfully"));
			} else {
				// Failure text wraps the resource name and the persistence error in a one-row HTML
				// table for display.
				message = "<table border=1><tr><td><b>"+ sysName +" - </b></td><td>"+errMessage+"</td></tr></table>";
			}			
		} catch(Exception ex){//NO I18N
			ex.printStackTrace();
			isSuccess = false;
			return "Account addition failed!";
		}
		return message;
	}
	
	private static boolean isValidIP(String ip) {
		String PATTERN = "^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";
		Pattern pattern = Pattern.compile(PATTERN);
		boolean returnValue = true;
		Matcher matcher = pattern.matcher(ip);
		if (!matcher.matches()) {
			returnValue = false;
		}
		return returnValue;
	}
	
	/**
	 * Lists only connections whose operating system value is WindowsDomain, with no
	 * connection-type filter and with the account access-control check on.
	 */
	public static JSONObject getWindowsDomainDetails() throws Exception {
		ArrayList<String> synctypeList = new ArrayList<String>();
		synctypeList.add("WindowsDomain");

		return getAllResDetails(synctypeList, null);
	}

	//isAccessControlCheckEnabled -> when false, accounts are not filtered by access control authorization.
	public static JSONObject getWindowsDomainDetails(boolean isAccessControlCheckEnabled) throws Exception {
		ArrayList<String> synctypeList = new ArrayList<String>();
		synctypeList.add("WindowsDomain");

		return getAllResDetails(synctypeList, null, isAccessControlCheckEnabled);
	}
	
	/**
	 * No sync-type or connection-type filter, so every connection the current user can reach is
	 * listed.
	 */
	public static JSONObject getAllResDetails() throws Exception {
		return getAllResDetails(null, null);
	}
	
	
	/**
	 * Always runs with the account access-control check enabled.
	 */
	public static JSONObject getAllResDetails(ArrayList<String> syncTypeList,ArrayList<Long> connectionTypeIdList) throws Exception {
		return getAllAccessibleConnection(syncTypeList,connectionTypeIdList,true);
	}

	public static JSONObject getAllResDetails(ArrayList<String> syncTypeList,ArrayList<Long> connectionTypeIdList,boolean isAccessControlCheckEnabled) throws Exception{
		return getAllAccessibleConnection(syncTypeList,connectionTypeIdList,isAccessControlCheckEnabled);
		
	}
	
	/**
	 * Lists the connections the session user can reach. It starts from the user's
	 * resource-to-account map and builds one select query, adding account, connection-type and
	 * sync-type conditions. The result holds a "connections" array of {rid, rname}; the key is
	 * absent when nothing matches.
	 */
	private static JSONObject getAllAccessibleConnection(ArrayList<String> syncTypeList,ArrayList<Long> connectionTypeIdList,boolean isAccessControlCheckEnabled) throws Exception{
		JSONObject connections = new JSONObject();
		Long userId = PasstrixliteUtil.getUserId();
		// Keys are resource ids as Long and values are account ids as strings, which is why the
		// values are parsed below.
		MultiMap allAccessibleConnections = NestedGroupUtils.getAllResourcesForUser(userId, "complete");
		// A user with no reachable resources gets an empty object straight away, with no query
		// run.
		if( ( allAccessibleConnections == null) || (allAccessibleConnections.size() == 0)) {
			return connections;
		}
		else {
			List<Long> accessibleAccountIdList = new ArrayList<Long>();
			List<Long> accessibleResourceId = new ArrayList<Long>();
			
			// With the check on, the account ids are narrowed to those the access-control rules
			// authorize; any non-numeric value makes parseLong throw.
			if(isAccessControlCheckEnabled) {				
				List<String> accountIdList = new ArrayList<String>(allAccessibleConnections.values());
				Long[] accountListArray = new Long[accountIdList.size()];

				for (int i=0; i<accountIdList.size(); i++) {//NO I18N 
					accountListArray[i] = Long.parseLong(accountIdList.get(i));
				}

				accessibleAccountIdList = AuthorizationUtil.isAccessControlAuthorized(userId, accountListArray);
				// Resource ids are taken from every key either way; only the account list depends
				// on the access-control check.
				accessibleResourceId.addAll(new ArrayList<Long>(allAccessibleConnections.keySet()));				
			}
			else {
				accessibleResourceId.addAll(new ArrayList<Long>(allAccessibleConnections.keySet()));
			}						
			
			String roleName = PMPUserUtil.getUserRole(userId);
			Criteria criteria = null; 			
			SelectQuery select = new SelectQueryImpl(Table.getTable("Ptrx_Resource"));//NO I18N
			select.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID"));//NO I18N 
			select.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME"));//NO I18N

			// The role and edition decide how connection types restrict the list; criteria stays
			// null when no type condition applies.
			if(FeatureEditionMapper.isRAMOnly()) {
				if(!RoleUtil.isAdminRole(roleName)) {
					//Criteria for the connection types allowed to the user
					ArrayList<String> connTypeIdListForUser = AMPConnector.ampAccess.getUserBasedConnectionTypesNames(userId, false);
					// Non-admin users are limited to their allowed types, narrowed to the
					// requested ones when a list is given: allowed ["1","3"] and requested [3, 5]
					// give ["3"].
					ArrayList<String> requiredConnTypeIds = new ArrayList<String>();
					if(connectionTypeIdList != null && connectionTypeIdList.size() > 0) {
						for(String neededConnTypeId : connTypeIdListForUser) {
							// Allowed type ids arrive as strings and are converted with
							// Long.valueOf, so they must be numeric to be compared with the
							// requested Long list.
							if(connectionTypeIdList.contains(Long.valueOf(neededConnTypeId))) {
								requiredConnTypeIds.add(neededConnTypeId);
							}
						}
					}
					else {
						requiredConnTypeIds.addAll(connTypeIdListForUser);
					}

					criteria= new Criteria(Column.getColumn("AMP_CONNECTION_DETAILS", "CONNECTION_TYPE_ID"), requiredConnTypeIds.toArray(), 8);//NO I18N

				}
				else if(connectionTypeIdList != null && connectionTypeIdList.size() > 0) {
					criteria= new Criteria(Column.getColumn("AMP_CONNECTION_DETAILS", "CONNECTION_TYPE_ID"), connectionTypeIdList.toArray(), 8);//NO I18N
				}

				// Authorized accounts are applied through the join condition itself, pairing
				// resource and account on RESOURCEID together with the authorized account id list.
				if(accessibleAccountIdList.size() > 0) {
					select.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID"));//NO I18N
					select.addSelectColumn(Column.getColumn("Ptrx_Account", "RESOURCEID"));//NO I18N
					Criteria joinCriteria = new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0);
					joinCriteria = joinCriteria.and(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accessibleAccountIdList.toArray(), 8));//NO I18N 
					Join join = new Join("Ptrx_Resource", "Ptrx_Account", joinCriteria, 2);//NO I18N
					select.addJoin(join);
				}
				
				// The connection-details table is joined only when a type condition exists, and
				// the reachable resource ids are then added to that same condition.
				if(criteria != null && accessibleResourceId.size() > 0) {
					select.addSelectColumn(Column.getColumn("AMP_CONNECTION_DETAILS", "*"));//NO I18N
					select.addJoin(new Join("Ptrx_Resource","AMP_CONNECTION_DETAILS", new String[]{"RESOURCEID"},
							new String[]{"RESOURCE_ID"}, 2));//NO I18N
					criteria = criteria.and(new Criteria(Column.getColumn("AMP_CONNECTION_DETAILS", "RESOURCE_ID"), accessibleResourceId.toArray(), 8));//NO I18N
				}
			}
			else {
				if(accessibleAccountIdList.size() > 0) {
					select.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID"));//NO I18N
					select.addSelectColumn(Column.getColumn("Ptrx_Account", "RESOURCEID"));//NO I18N
					Criteria joinCriteria = new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0);
					joinCriteria = joinCriteria.and(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accessibleAccountIdList.toArray(), 8));//NO I18N 
					Join join = new Join("Ptrx_Resource", "Ptrx_Account", joinCriteria, 2);//NO I18N
					select.addJoin(join);
				}else if (criteria != null) {		
					criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),accessibleResourceId.toArray(),8));
				}
				else {
					criteria = new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),accessibleResourceId.toArray(),8);//NO I18N 
				}
			}
			
			// A sync-type filter walks from the resource through its system-member row to the
			// system row and adds an OPERATINGSYSTEM condition built from the list, joined by and
			// with any existing condition.
			if(syncTypeList != null && syncTypeList.size() > 0 ) {
				select.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "*"));//NO I18N
				select.addSelectColumn(Column.getColumn("Ptrx_ResourceSystemMembers", "*"));//NO I18N
				select.addJoin(new Join("Ptrx_Resource","Ptrx_ResourceSystemMembers", new String []{"RESOURCEID"},new String[]{"RESOURCEID"}, 2));//NO I18N
				select.addJoin(new Join("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystem", new String []{"OSID"}, new String []{"OSID"}, 2));//NO I18N
				if(criteria != null) {
					criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM"), syncTypeList.toArray(), 8));//NO I18N 
				}
				else {
					criteria = new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM"), syncTypeList.toArray(), 8);//NO I18N 
				}
				
			}
			
			select.setCriteria(criteria);				
			DataObject connectionDO = PersistenceHandler.persistence.get(select);
			// Only the resource table's id and name are read from the result; the joined tables
			// serve purely to filter rows.
			if (connectionDO != null && connectionDO.containsTable("Ptrx_Resource"))//NO I18N
			{
				 Iterator<Row> rowIterator = connectionDO.getRows("Ptrx_Resource");//NO I18N
				 JSONArray nameArray = new JSONArray();
				while(rowIterator.hasNext())
				{
					
					Row connectionRow = rowIterator.next();
					
					Long resourceId = (Long)connectionRow.get("RESOURCEID");//NO I18N
					String connectionName = (String)connectionRow.get("RESOURCENAME");//NO I18N
					JSONObject idName = new JSONObject();
					idName.put("rid", resourceId);//NO I18N
					idName.put("rname", connectionName);//NO I18N
					nameArray.put(idName);
				}
				connections.put("connections", nameArray);//NO I18N
			}
			
			return connections;
		}
		
	}
	
	/**
	 * A new HomeTabViewUtils is created for each call, and the menu is built from the request.
	 */
	public static JSONArray getResourceActionsMenuJson(HttpServletRequest request) throws Exception{
		HomeTabViewUtils homeTabViewUtils = new HomeTabViewUtils();
		return homeTabViewUtils.getResourceActionsMenuJson(request);
	}
	
	public static String getPasswordFieldValue(HttpServletRequest request) throws Exception{
		return HomeTabViewUtils.getPasswordFieldValue(request);
	}

	/**
	 * Files a password-access request for one connection account. The resource owner is the only
	 * approver. Windows domain resources also record which domain accounts were chosen. The
	 * request is always audited.
	 */
	public static JSONObject sendConnectionRequest(HttpServletRequest request) throws Exception{
		JSONObject response = new JSONObject();//No I18N
		// ACCOUNT_ID and RESOURCE_ID must be present and numeric, or parseLong throws before any
		// request is made.
		Long accountId = Long.parseLong(request.getParameter("ACCOUNT_ID"));
		Long passwordId = PersistenceHandler.getPasswordId(new Long(accountId));
		Long resourceId = Long.parseLong(request.getParameter("RESOURCE_ID"));//NO I18N
		Long userId = PersistenceHandler.getUserId(request);
		String reason = request.getParameter("REASON");//NO I18N
		String resourceName = request.getParameter("CONNECTION_NAME"); //NO I18N
        String accName = request.getParameter("ACCOUNT_NAME"); //NO I18N
		String helpdeskRequestId = request.getParameter("HELPDESKREQUESTID"); //NO I18N
		
		String res_syncType = PersistenceHandler.getSyncType(resourceId);
		boolean isWinDomain = false;
		// Only the exact lower-case sync type "windowsdomain" enables the domain-account handling.
		if((res_syncType != null) && ("windowsdomain".equals(res_syncType)))
		{isWinDomain = true;}
		int domainAccOption = 0;
		String[] selectedDomainIds = null;
		// For domain resources DOMAINACCOPTION and DOMAINACCRESIDS are required; for example
		// "12,15" is split into ["12", "15"] and stored against the new request.
		if(isWinDomain){
			 domainAccOption = new Integer(request.getParameter("DOMAINACCOPTION"));   //NO I18N
			 String selectedDomainIdString = request.getParameter("DOMAINACCRESIDS");  //NO I18N
			 selectedDomainIds = selectedDomainIdString.split(",");
		}

		// The owner id becomes the sole entry in the approver list passed to sendPasswordRequest.
		long ownerId = PMPUtils.getResourceOwnerId(resourceId);
		String[] adminsArray = {String.valueOf(ownerId)};
		String userName = PasstrixliteUtil.getUserName(request);
		String ipAddress = ClientUtil.getRemoteHost(request);
		String status = AccessControlUtils.sendPasswordRequest(passwordId, userId, null, null, reason,adminsArray, 15, 0l,false, request,helpdeskRequestId);
		// Domain-account details are stored only when the status is none of the two help-desk
		// denial markers or the literal text "null".
		if(isWinDomain && !("_Access_Denied_HelpDesk_Access_Control_".equals(status))  && !("_Access_Denied_HelpDesk_".equals(status))  && !("null".equals(status)))
			{
				Long passwdReqID = AccessControlUtils.getPasswdReqID(passwordId,userId);
				AccessControlUtils.updateDomainAccTable(passwdReqID,domainAccOption,selectedDomainIds);
				String selectedresNames = AccessControlUtils.getPasswdReqDomainAccountResNames(passwdReqID);
				// The reason is extended with the selected domain resource names for the audit
				// only; the request already holds the original reason.
				reason = I18NUtil.getMsg("java.PasswordRotationUtil.Reason")+":"+reason+" "+I18NUtil.getMsg("jsp.admin.passwordrequests.Domain_Password_Request_Audit")+" : "+selectedresNames; //NO I18N
			}
		// A null status leaves the response empty, with no IS_SUCCESS key, so callers must treat a
		// missing key as failure.
		if (status !=null)
		{
			response.put("IS_SUCCESS", true);
			response.put("MESSAGE", status);
		}
		
		// The audit entry is written whatever the request status was.
		PersistenceHandler.resourceAudit(resourceName, accName, userName, ipAddress, AuditConstants.passwordRequested, reason);
		return response;
	}
	
	/**
	 * Checks out the account's password for the session user and audits the checkout; IS_SUCCESS
	 * is set only for a non-null status.
	 */
	public static JSONObject checkoutConnection(HttpServletRequest request) throws Exception{
		JSONObject response = new JSONObject();//No I18N
		Long accountId = Long.parseLong(request.getParameter("ACCOUNT_ID"));
		Long passwordId = PersistenceHandler.getPasswordId(new Long(accountId));
		Long resourceId = Long.parseLong(request.getParameter("RESOURCE_ID"));//NO I18N
		Long userId = PersistenceHandler.getUserId(request);
		String resourceName = request.getParameter("CONNECTION_NAME"); //NO I18N
        String accName = request.getParameter("ACCOUNT_NAME"); //NO I18N

		long ownerId = PMPUtils.getResourceOwnerId(resourceId);
		String[] adminsArray = {String.valueOf(ownerId)};
		String userName = PasstrixliteUtil.getUserName(request);
		String ipAddress = ClientUtil.getRemoteHost(request);
		String status = AccessControlUtils.passwordCheckout(passwordId, userId, null, 0l, true, request);
		if (status !=null)
		{
			response.put("IS_SUCCESS", true); //NO I18N
		}
		
		// The checkout is audited with the not-applicable reason text, even when the status was
		// null.
		PersistenceHandler.resourceAudit(resourceName, accName, userName, ipAddress, AuditConstants.passwordCheckedOut, I18NUserUtil.getMsg("java.AddAccountAction.NA"));
		
		return response;
	}

	/**
	 * Mirror of checkoutConnection for checkin: same parameters, same IS_SUCCESS rule, and an
	 * audit that is always written.
	 */
	public static JSONObject checkinConnection(HttpServletRequest request) throws Exception{
		JSONObject response = new JSONObject();
		Long accountId = Long.parseLong(request.getParameter("ACCOUNT_ID"));
		Long passwordId = PersistenceHandler.getPasswordId(new Long(accountId));
		Long resourceId = Long.parseLong(request.getParameter("RESOURCE_ID"));//NO I18N
		Long userId = PersistenceHandler.getUserId(request);
		String resourceName = request.getParameter("CONNECTION_NAME"); //NO I18N
        String accName = request.getParameter("ACCOUNT_NAME"); //NO I18N
		long ownerId = PMPUtils.getResourceOwnerId(resourceId);
		String[] adminsArray = {String.valueOf(ownerId)};
		String userName = PasstrixliteUtil.getUserName(request);
		String ipAddress = ClientUtil.getRemoteHost(request);
		String status = AccessControlUtils.passwordCheckin(passwordId, userId, null, 0l, true, request);
		
		if (status !=null)
		{
			response.put("IS_SUCCESS", true); //NO I18N
		}
		
		PersistenceHandler.resourceAudit(resourceName, accName, userName, ipAddress, AuditConstants.passwordCheckedIn, I18NUserUtil.getMsg("java.AddAccountAction.NA"));

		return response;
	}

	/**
	 * Gathers everything a connection form needs for one account: names, ports, the SQL database,
	 * service and instance, sharing and ownership flags, and the password-reset rules. The
	 * accountId request parameter must be numeric.
	 */
	public static JSONObject getConnectionDetails(HttpServletRequest request) throws Exception 
	{
		JSONObject connection = new JSONObject();
		Long userid = PersistenceHandler.getUserId(request);
		PersistenceHandler.getUserName(userid);
		Long accountId = Long.parseLong(request.getParameter("accountId")); //NO I18N
		String accName = PMPUtils.getAccountName(accountId);
		Long resourceId = PMPNotificationUtils.getResourceId(accountId);
		String resourceName = PersistenceHandler.getResourceName(resourceId);
		String domainName = PMPUtils.getDomainName(resourceId);
		
		// Each port comes from its own lookup; SQL_PORT is filled from the SSH/telnet port lookup.
		int sshPort = PMPUtils.getSSHPort(resourceId.toString());
		int rdpPort = PMPUtils.getResourcePort(resourceId.toString());
		int vncPort = PMPUtils.getVNCPort(resourceId.toString());
		int sqlPort = PersistenceHandler.getSSHTelnetPort(resourceId.toString());
		
		Long accesscontrolId = AccessControlUtils.getResourceAccessControlId(resourceId);
		Boolean isAccessControlEnabled = AccessControlUtils.isAccessControlAllowed(accesscontrolId);
		// The stored value is the negation of isPrivateConnection, so IS_SHARED_CONNECTION is true
		// for connections that are not private.
		Boolean isPrivateConnection = !AMPPMPIntegUtil.isPrivateConnection(resourceId);
		Boolean isChangePassword = Boolean.valueOf(request.getParameter("isChangePassword")); //No I18N
		String defaultDatabase = SQLPasswordUtil.getDefaultDatabaseName(accountId);
		String serviceName = SQLPasswordUtil.getResourceDomainName(resourceId.toString());
		String protocol = LandingServerUtils.getProtocol(resourceId);
		String instanceName = ResourceUtils.getResourceConfigurationValue(resourceId, "MSSQL_INSTANCE_NAME");
		String prompt = PersistenceHandler.getUserPrompt(resourceId.toString(), "root");
		String isGlobalShare = PMPUtils.getGeneralsettingOption("GLOBAL_SHARE_AMP");
		boolean isOwner = PersistenceHandler.isResourceOwner(resourceName,userid);
		// When a password change is requested, a fresh random token is kept in the session under
		// CHANGE_PASS_TOKEN and echoed back as clientToken for the later change call.
		if(isChangePassword)
		{
			String clientToken = MSPUtil.getRandomToken();
			PasstrixliteUtil.setSessionDataTypeAttribute(request,"CHANGE_PASS_TOKEN",clientToken);
			connection.put("clientToken", clientToken);
		}
		Long passwdId = PersistenceHandler.getPasswordId(accountId);
		int status = AccessControlUtils.isChangePasswordAllowed(passwdId,userid);
		// IS_PASSWORD_IN_USE is true only for the exact in-use state; every other state reports
		// false.
		if(status ==  AccessControlUtils.AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber)
		{
			connection.put("IS_PASSWORD_IN_USE", true);
		}
		else
		{
			connection.put("IS_PASSWORD_IN_USE", false);
		}

		//help desk enforcement settings do not apply to super admins
		boolean isEnforceResetHelpDesk = PMPUtils.isSettingEnabled("ENFORCERESETHELPDESK");
		boolean isEnforceResetNoHelpDesk = PMPUtils.isSettingEnabled("ENFORCERESETNOHELPDESK");
		boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userid);
		if(isSuperAdmin){
			isEnforceResetHelpDesk = false;
			isEnforceResetNoHelpDesk = false;
		}
		// ISTICKETINGENABLED is taken before the conflict rule below, so it is true when either
		// enforcement setting is on for a non-super-admin.
		boolean isHelpDeskReset = isEnforceResetHelpDesk | isEnforceResetNoHelpDesk;
		
		// When both settings are on, the no-help-desk rule wins: for a normal user both enabled
		// gives ISTICKETINGENABLED true and isEnforceResetHelpDesk false.
		if(isEnforceResetHelpDesk && isEnforceResetNoHelpDesk) {
			isEnforceResetHelpDesk = false;
		}
		
		// Help-desk enforcement also depends on the account's own setting, so it can still turn
		// false here.
		if(isEnforceResetHelpDesk) {
			isEnforceResetHelpDesk = HelpDeskUtil.isResetHelpDeskEnabledOnAccount(new Long(accountId));
		}
		String dnsName = ResourceUtils.getDNSName(resourceId); 
		connection.put("ACCOUNT_ID", accountId); //NO I18N
		connection.put("USER_NAME", accName); //NO I18N
		connection.put("CONN_NAME", resourceName); //NO I18N
		// The key is spelled REOURCE_ID and callers read it under that spelling.
		connection.put("REOURCE_ID", resourceId); //NO I18N
		connection.put("DOMAIN_NAME", domainName); //NO I18N 
		connection.put("SSH_PORT", sshPort); //NO I18N
		connection.put("RDP_PORT", rdpPort); //NO I18N
		connection.put("VNC_PORT", vncPort); //NO I18N
		connection.put("SQL_PORT", sqlPort); //NO I18N
		connection.put("DNS_NAME",dnsName); //No I18N
		connection.put("DEFAULT_DB",defaultDatabase); //No I18N
		connection.put("SERVICE_NAME", serviceName); //No I18N
		connection.put("SQL_TYPE", protocol); //No I18N
		connection.put("INSTANCE_NAME", instanceName); //No I18N
		connection.put("PROMPT" , prompt); //No I18N
		connection.put("IS_ACCESS_CONTROL_ENABLED", isAccessControlEnabled); //No I18N
		connection.put("IS_SHARED_CONNECTION", isPrivateConnection); //No I18N
		connection.put("IS_GLOBAL_SHARE", Boolean.valueOf(isGlobalShare)); //No I18N
		connection.put("IS_OWNER", Boolean.valueOf(isOwner)); //No I18N
		connection.put("ISTICKETINGENABLED", isHelpDeskReset); //No I18N
		connection.put("isEnforceResetReason", PMPUtils.isSettingEnabled("ENFORCEREASON")); //No I18N
		connection.put("isEnforceResetHelpDesk", isEnforceResetHelpDesk); //No I18N
		return connection;
	}
	
	/**
	 * Deletes the requested connections except those restricted for the user and reports a single
	 * IS_SUCCESS flag; REASON is always an empty string.
	 */
	public static JSONObject deleteConnections(HttpServletRequest request) throws Exception
	{
		JSONObject response = new JSONObject();
		String deleteIDs[] = AuthorizationUtil.getParameterValues(request, "RESOURCE_IDS");
		Long userId = PersistenceHandler.getUserId(request);
		String loginUser = PersistenceHandler.getUserName(userId);
		String ipAddress = PMPAPIUtils.getIpAddress();
		String reason = "";
		//CHECK IF RESOURCE IS ACCESSIBLE BY USER
		Long resIdArray[] = PMPUtils.getValidLongArrayFromStringArray(deleteIDs);
		List<Long> allowedResIds = new ArrayList<>();
		allowedResIds.addAll(Arrays.asList(resIdArray));
		// Restricted ids are dropped before deletion: requested [5, 7] with 7 restricted deletes
		// only [5], and removeAll drops every duplicate of a removed id.
		allowedResIds.removeAll(AccessControlUtils.getRestrictedConnections(resIdArray,userId));//Remove not authorized restricted resources before passing the array for deletion
		boolean isSuccess = PersistenceHandler.deleteResource(allowedResIds.toArray(new Long[allowedResIds.size()]),
				   ipAddress, loginUser, true);
		if (isSuccess)
		{
			response.put("IS_SUCCESS", true); //NO I18N
			response.put("REASON",reason); //NO I18N
		}
		else
		{
			response.put("IS_SUCCESS", false); //NO I18N
		}
		return response;
	}
	
	/**
	 * Reports the same edition flag as FeatureEditionMapper.isRAMOnly.
	 */
	public static boolean isAmp() {
		return FeatureEditionMapper.isRAMOnly();
	}
	
	/**
	 * Sets ISALIVE on the recorded-session row with the given audit id; failures are logged and
	 * swallowed, so callers get no signal.
	 */
	public static void setIsActive(boolean isActive, Long auditId) {
		try
		{
			UpdateQuery update =new UpdateQueryImpl("Ptrx_RecordedSessionInfo");
			update.setCriteria(new Criteria(Column.getColumn("Ptrx_RecordedSessionInfo", "AUDITID"), auditId, 0));
			update.setUpdateColumn("ISALIVE", isActive);
			PersistenceHandler.persistence.update(update);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}


	/**
	 * Looks up the resource's access-control id and updates its Ptrx_ResourceAccessControl
	 * settings with the checkout timeout, reminder minutes, the reset, dual, reason, remind,
	 * grace-time, auto-approve and help-desk flags, and fixed trailing values.
	 */
	public static void accessControlMethodForAMP(Long resourceId, String reqTimeout, String checkoutTimeout, String reminderMins, boolean isReset, boolean isDual, boolean isReason, boolean isRemind, boolean isGraceTime, String graceTime, boolean autoCheckin, String checkinTime, boolean isAutoApprove, HashMap<Integer, JSONArray>autoApprovalDayTime, boolean isAlltimeAutoApprove,boolean isHelpDesk) throws Exception {
		
		Long accCtrlId = AccessControlUtils.getResourceAccessControlId(resourceId);
		AccessControlUtils.updateAccessControlDetails(accCtrlId, resourceId, "Ptrx_ResourceAccessControl", checkoutTimeout, reminderMins, isReset, 
				isDual, isReason, isRemind, isGraceTime, graceTime, isAutoApprove,isHelpDesk,1,false,false);
	}

	/**
	 * Outside the RAM-only edition the fixed theme path is returned; inside it the build number is
	 * appended, so build 12345 gives "/themes/passtrix/V12345". An exception returns an empty
	 * string.
	 */
	public static String getThemeDirForRequest(HttpServletRequest request) {
		
		try
		{
			if(!FeatureEditionMapper.isRAMOnly()) {
				return "/themes/passtrix";
			} else {		
				return "/themes/passtrix/V" + PersistenceHandler.getProductBuildNumber();
			}
		}
		catch(Exception e)
		{
			logger.log(Level.INFO, e.getMessage(), e);
			return "";
		}
	}
	
	/**
	 * The file-transfer helpers from here down forward their arguments to UploadSCP unchanged and
	 * return its result.
	 */
	public static boolean downloadFilesRemotely(String name, String dir, String key, String ipAddress, String userName, String srcDir, String srcResName, String destDir, String destResName, boolean isTransfer)
	{
		return UploadSCP.downloadFilesRemotely(name, dir, key, ipAddress, userName, srcDir, srcResName, destDir, destResName, isTransfer);
	}
	
	public static JSONObject transfersFiles(String fileName, String key, String keyDESC, String ipAddress, String userName, String srcDir, String srcResName, String destDir, String destResName)
	{
		return UploadSCP.transfersFiles(fileName, key, keyDESC, ipAddress, userName, srcDir, srcResName, destDir, destResName);
	}

	public static JSONObject uploadLocalFiles(HttpServletRequest request) throws Exception
	{
		return UploadSCP.uploadLocalFiles(request);
	}
	public static JSONObject getRemoteDirectory(Credentials[] credArray, Long resourceId, Long userId, String hostName, String accountName, JSONObject respJson)
	{		
		return UploadSCP.getRemoteDirectory(credArray, resourceId, userId, hostName, accountName, respJson);
	}
	public static JSONObject cdBack(String key, Long userId, String userName, String ipAddress)
	{
		return UploadSCP.cdBack(key, userId, userName, ipAddress);
	}
	public static JSONObject cdUp(String dirName, String key, Long userId, String userName, String ipAddress)
	{
		return UploadSCP.cdUp(dirName, key, userId, userName, ipAddress);
	}
	/**
	 * Copies every Amp_GateWay row into Properties as GATEWAY_ATTRIBUTE to DATA; a repeated
	 * attribute keeps the last row read.
	 */
	public static Properties getGatewaySettingsFromDB() throws Exception {
		Properties properties = new Properties();
		DataObject dObj = PersistenceHandler.getObjects("Amp_GateWay",null);
		Iterator<Row> rows  = dObj.getRows("Amp_GateWay");
		while(rows.hasNext()) {
			Row propRow = rows.next();
			// Properties is a Hashtable, so a null attribute or value in a row makes this put
			// throw NullPointerException.
			properties.put(propRow.get("GATEWAY_ATTRIBUTE"), propRow.get("DATA"));
		}
		return properties;
	}

	public static void setGatewayPortProperty(String port)throws IOException{
		PMPUtils.setGatewayPortProperty( port);
	}	
	
	public static boolean isUserWithFeatureRole(Long userId,String roleName)
	{
		return PMPUserUtil.isUserWithFeatureRole(userId,roleName);
	}
	
	public static Properties getWieldProperties()
	{
		return PMPLicenseUtil.getWeildProperties();
	}

	/**
	 * Maps each resource name among the given ids to an account login name, joining resources with
	 * their accounts on RESOURCEID.
	 */
	public static Map<String,String> getResourceAndAccountName(List<Long> resourceIds) throws Exception {
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_Resource"));
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID"));//NO I18N
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME"));//NO I18N
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "RESOURCEID"));//NO I18N
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID"));//NO I18N
		selectQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME"));//NO I18N
		selectQuery.addJoin(new Join("Ptrx_Resource", "Ptrx_Account", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2));
		selectQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), resourceIds.toArray(new Long[0]),8));
		DataObject dobj = PersistenceHandler.persistence.get(selectQuery);
		Map<String,String> resourceAccountMap = new HashMap<String,String>();
		if(dobj != null && dobj.containsTable("Ptrx_Resource"))
		{
			Iterator<Row> resourceRowiterator = dobj.getRows("Ptrx_Resource");
			while(resourceRowiterator.hasNext())
			{
				Row resourceRow = resourceRowiterator.next();
				// One account row is fetched for each resource row, so a resource with several
				// accounts contributes a single login name.
				Row accountRow = dobj.getRow("Ptrx_Account", resourceRow);

				String resourceName = (String) resourceRow.get("RESOURCENAME");
				String accountName = (String) accountRow.get("LOGINNAME");
				
				// The map is keyed by resource name, so two resources with the same name leave
				// only the last one read.
				resourceAccountMap.put(resourceName, accountName);
			}
		}
		return resourceAccountMap;
	}

	/**
	 * The connection, sharing and remote-app queries from here on forward to
	 * AMPConnector.ampAccess and return its answer unchanged.
	 */
	public static List<Long> getManageResourceIds() throws Exception {
		return AMPConnector.ampAccess.getManageResourceIds();
	}
	
	public static Boolean isPrivateConnection(Long resourceId) throws Exception {
		
		return AMPConnector.ampAccess.isPrivateConnection(resourceId);
	}

	public static Boolean isPrivateConnectionForUser(Long resourceId, Long userId) throws Exception {
		
		return AMPConnector.ampAccess.isPrivateConnectionForUser(resourceId, userId);
	}

	public static Boolean isOwnedConnection(Long resourceId) throws Exception {
		
		return AMPConnector.ampAccess.isOwnedConnection(resourceId);
	}

	public static void revokeSharePermission() throws Exception {
		
		AMPConnector.ampAccess.revokeSharePermission();
		
	}

	public static HashMap<String,Long[]> isConnectionGroupAccesible(Long loginId, Long[] connGrpIdArr) {
		
		return AMPConnector.ampAccess.isConnectionGroupAccesible(loginId, connGrpIdArr);
	}

	public static void replicateOwnerPrivateConn() throws Exception {
		AMPConnector.ampAccess.replicateOwnerPrivateConn();
		
	}

	public static void addConnectionDetails(Long resourceId, String syncType) throws Exception {
		AMPConnector.ampAccess.addConnectionDetails(resourceId, syncType);
		
	}

	public static Long addSharedRemoteAppList(String[] remoteAppIds) throws Exception {
		
		// The string ids are converted to a Long array before they are handed to the access layer.
		return AMPConnector.ampAccess.addSharedRemoteAppList(PMPUtils.getValidLongArrayFromStringArray(remoteAppIds));
	}
	public static JSONObject getRemoteAppMappingTableDetails(String operationType){
		return AMPConnector.ampAccess.getRemoteAppMappingTableDetails(operationType);
	}
	
	public static JSONObject getRemoteAppModelForResource(Long resourceId) throws Exception
	{
		return AMPConnector.ampAccess.getRemoteAppModelForResource(resourceId);
	}
	

	public static  boolean isRemoteAppListExist(Long sharedRemoteAppListId) {
		return AMPConnector.ampAccess.isRemoteAppListExist(sharedRemoteAppListId);
	}

	public static JSONObject getSharedRemoteApp(Long accountId, Long userId) throws Exception {
		return AMPConnector.ampAccess.getSharedRemoteApp(accountId,userId);
	}

	public static JSONObject getSharedRemoteApp(Long accountId, Long userId,String accessType) throws Exception {
		return AMPConnector.ampAccess.getSharedRemoteApp(accountId,userId,accessType);
	}
	
	public static Long getAllowedConnectionUserCount() {
		return AMPConnector.ampAccess.getAllowedConnectionUserCount();
	}
	
	public static HashMap<Long, Boolean> isConnectionTypeRoleMap()
	{
		return AMPConnector.ampAccess.isConnectionTypeRoleMap();
	}
	
	public static boolean isConnectionTypeRole(Long roleId)
	{
		return AMPConnector.ampAccess.isConnectionTypeRole(roleId);
	}
	
	public static JSONObject getSharedRemoteAppForDomainAuthentication(Long resourceId, Long userId) throws Exception
	{
		return AMPConnector.ampAccess.getSharedRemoteAppForDomainAuthentication(resourceId,userId);
	}
	
	public static JSONObject getSharedRemoteAppForDomainAuthentication(Long resourceId, Long userId,String calculatedAccessType) throws Exception
	{
		return AMPConnector.ampAccess.getSharedRemoteAppForDomainAuthentication(resourceId,userId,calculatedAccessType);
	}

	public static boolean isFileTransferAllowed(Long resourceId) {
		return AMPConnector.ampAccess.isFileTransferAllowed(resourceId);
	}

	public static boolean isAdvancedSettingAllowed(Long resourceId) {
		return AMPConnector.ampAccess.isAdvancedSettingAllowed(resourceId);
	}

	/**
	 * Answers whether the account is shared for remote apps only. It returns false outside the PAM
	 * edition and false when the user may not use remote apps. Otherwise it reads
	 * IS_REMOTE_APP_ONLY from the shared remote-app model.
	 */
	public static boolean isRemoteAppOnlyShare(Long accountId, Long userId) 
	{
			try
			{
				if(!FeatureEditionMapper.isPAM()){//early exit
				    return false;
				}
				
				if(!isRemoteAppAllowed(userId))
				{
					return false;
				}
				JSONObject remoteAppModel = AMPConnector.ampAccess.getSharedRemoteApp(accountId, userId);
				
				return remoteAppModel.getBoolean("IS_REMOTE_APP_ONLY");
			}
			catch(Exception e)
			{
				logger.log(Level.SEVERE, e.getMessage(),e);
			}
			
	        // Reached only after an exception, so any lookup failure is treated as a
	        // remote-app-only share.
	        return true;
	}

	/**
	 * Same rules as the overload above, with the access type passed on to the shared remote-app
	 * lookup; any exception again yields true.
	 */
	public static boolean isRemoteAppOnlyShare(Long accountId, Long userId,String accessType) 
	{
			try
			{
				if(!FeatureEditionMapper.isPAM()){//early exit
				    return false;
				}
				
				if(!isRemoteAppAllowed(userId))
				{
					return false;
				}
				JSONObject remoteAppModel = AMPConnector.ampAccess.getSharedRemoteApp(accountId, userId,accessType);
				
				return remoteAppModel.getBoolean("IS_REMOTE_APP_ONLY");
			}
			catch(Exception e)
			{
				logger.log(Level.SEVERE, e.getMessage(),e);
			}
			
	        return true;
	}

	public static boolean isRemoteAppAllowed(Long userId) 
	{
		return AMPConnector.ampAccess.isRemoteAppAllowed(userId);
	}

	public static void removeRemoteAppShareForUser(Long userId) {
		AMPConnector.ampAccess.removeRemoteAppShareForUser(userId);
		
	}

	public static boolean isRemoteAppAllowedForRole(Long roleId) 
	{
		return AMPConnector.ampAccess.isRemoteAppAllowedForRole(roleId);
	}

	public static void removeRemoteAppShareForRoleUsers(Long roleId) {
		AMPConnector.ampAccess.removeRemoteAppShareForRoleUsers(roleId);
	}
	
	public static String[] getConnectionTypeRoleCategoryName()
	{
		return AMPConnector.ampAccess.getConnectionTypeRoleCategoryName();
	}

	/**
	 * Delegates to ResourceUtils with the same user and the two criteria strings.
	 */
	public static Hashtable getAllOwnedResources(Long userId, String osCriteria, String syncTypeCriteria) 
	{
		return ResourceUtils.getAllOwnedResources(userId, osCriteria, syncTypeCriteria);
	}
	public static boolean isRemoteAppFeatureUsed() throws Exception 
	{
		return AMPConnector.ampAccess.isRemoteAppFeatureUsed();
	}

	public static void updateGatewayAttr(Map<String, String> data)  throws Exception{
	    AMPConnector.ampAccess.updateGatewayAttr(data);
	}

	/**
	 * Builds a zip of the named files through UploadSCP; any exception is logged and swallowed, so
	 * callers get no result either way.
	 */
	public static void writeFilesToZip(String homeDir,String[] fileNames,String resultFileName, String key, String pwd, String userName,  String ipAddress) {
		try
		{
			UploadSCP.writeFilesToZip( homeDir, fileNames, resultFileName, key, pwd, userName, ipAddress);
		}
		catch ( Exception exe)
		{
			// The failure audit is written only when both user name and address are known; pwd and
			// "SFTP" fill the message arguments.
			if(ipAddress != null && userName != null){
			  addSFTPStatusAudit(key,AuditConstants.downloadSFTPFailed, I18NUtil.getMsg("java.audit.reason.sftp_download_fail_bulk.generic_msg", new String[] { pwd, "SFTP" }),userName, ipAddress); //NO I18N
			}
			logger.log(Level.SEVERE, "Exception in zip file creation on download files remotely", exe); //NO I18N
		}	
	}
	
	public static String getConnectionProtocol(Long resourceId) throws Exception 
	{
		return AMPConnector.ampAccess.getConnectionProtocol(resourceId);
	}

	public static boolean isCategoryConnType(ArrayList<Long> categoryIndices) throws Exception {
		
		return AMPConnector.ampAccess.isCategoryConnType(categoryIndices);
	}

	public static Long getUsersInConnectionRole(Long[] userIdsLong) throws Exception {
	
		return AMPConnector.ampAccess.getUsersInConnectionRole(userIdsLong);
	}

	/**
	 * The remaining SFTP helpers forward to UploadSCP with their arguments unchanged.
	 */
	public static JSONObject deleteSFTPFiles(String[] fileNames, String sshObjKey, String userName, String ipAddress)
	{
		return UploadSCP.deleteSFTPFiles(fileNames, sshObjKey, userName, ipAddress);
	}

	public static JSONObject operateFolder(String key, Long userId, String userName, String ipAddress,int colType, int sortOrder, boolean isBack, String dirName) {
		
		return UploadSCP.operateFolder(key, userId, userName, ipAddress, colType, sortOrder, isBack, dirName);
	}
	
	public static void addSFTPStatusAudit(String key, String operationType, String reason, String loggedInUser, String ipAddress) 
	{
		UploadSCP.addSFTPStatusAudit(key, operationType, reason, loggedInUser, ipAddress);
	}
}
