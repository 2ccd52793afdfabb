/*
 * Connects the application's session records to a remote-gateway plugin framework. The handshake
 * plugin turns a tracked session key into the full parameter map the gateway uses to open an RDP,
 * SSH or VNC session: target, port, credentials, recording flags and an optional landing-server
 * hop. The session plugin audits login and termination, hands recordings to a background job and
 * closes landing-server tunnels, while the shadowing plugin vets join requests and the player
 * streams stored recordings. Static maps share live sessions and tunnels between these callbacks,
 * and each callback sets thread-local organization context from session properties and clears it
 * in finally.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.cli.transport.Credentials;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AMPPMPAuditConstants;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.AutologonUtils;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.UserConnectionSettings.UserConnectionDbUtil;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.client.PassTrixFilter;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.MultiMonitorUtil;
import com.adventnet.passtrix.client.util.RecordingAutoLogonUtil;
import com.adventnet.passtrix.client.util.SessionTracker;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.helpdesk.ServiceDeskPlusOnPremiseImpl;
import com.adventnet.passtrix.integrations.me.SDPODIntegrationUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.passtrix.restapi.AuditAPIUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.runnable.RecordFileOnSessionCloseJob;
import com.adventnet.passtrix.security.HandShakeUtils;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.LandingServerUtils;
import com.adventnet.passtrix.utils.UserSharingUtil;
import com.adventnet.passtrix.virtualterminal.VTConnector;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.maverick.ssh.SshClient;
import com.maverick.ssh.SshException;
import com.sshtools.net.ForwardingClient;
import com.toremote.gateway.Config;
import com.toremote.gateway.client.ClientException;
import com.toremote.gateway.client.SessionInformation;
import com.toremote.gateway.client.SessionListenerExt;
import com.toremote.gateway.client.SessionReaderInterface;
import com.toremote.gateway.client.SessionWriterInterface;
import com.toremote.gateway.connection.ServerListInterface;
import com.toremote.gateway.connection.UserListInterface;
import com.toremote.gateway.plugin.CommandFilterInterface;
import com.toremote.gateway.plugin.FileMonitorInterface;
import com.toremote.gateway.plugin.HandshakeInterface;
import com.toremote.gateway.plugin.ManagerInterface;
import com.toremote.gateway.plugin.PlayerInterface;
import com.toremote.gateway.plugin.RemoteAppInterface;
import com.toremote.gateway.plugin.SessionInterface;
import com.toremote.gateway.plugin.ShadowingInterface;
import com.toremote.gateway.plugin.StreamInfoExt;
import com.toremote.recording.Merger;
import com.toremote.websocket.handler.AccessException;
import com.toremote.websocket.handler.RdpHandler;
import com.toremote.websocket.handler.SSHHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.protocol.mcs.AbstractChannel;
import net.protocol.rdp.interfaces.RdpConfig;
import net.protocol.rdp.interfaces.SessionInfo;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the single manager object handed to the gateway. Each inner plugin is created lazily and
 * kept in a static field, so once created, every manager instance returns the same plugin objects.
 * The command filter and file monitor callbacks are implemented directly on this class.
 */
public class HandshakeManager implements ManagerInterface, CommandFilterInterface, FileMonitorInterface {
     /**
      * Shared handshake plugin, created on the first getHandshakePlugin call.
      */
     private static SimpleHandshakePlugin handshake;
     private static ShadowingPlugin shadowplug;
     private static Logger logger;
     /**
      * Live gateway sessions keyed by gateway session id. Entries are added in onSessionCreated
      * and onSessionLogin, read by termination, pause, resume and join checks, and removed in
      * onSessionTerminated. Each read and write inside a method synchronizes on the map itself.
      */
     private static HashMap<String, SessionInformation> sessionIdMap;
     private static SessionPlugin session ;
     private static PlayerInterface player;
     /**
      * Gateway-supplied session writer, set once through setSessionManager. The shadowing plugin
      * uses it to look up a session by numeric id, so it stays null until the gateway calls that
      * setter, and a join handshake before then fails.
      */
     public static SessionWriterInterface manager;
     /**
      * Guards the set-once assignment of manager; it is created at the end of the static
      * initializer, before any instance method can run.
      */
     private static final Object MANAGER_LOCK;
     /**
      * Host that local port forwards bind to. A tunnelled handshake also gives it to the gateway
      * as the server to connect to.
      */
     public static String tunnelBindDomainName="localhost";
	
     /**
      * Returns null, so no remote-app plugin is provided; getChannels, getUsersPlugin and
      * getServersPlugin likewise return null.
      */
     public RemoteAppInterface getRemoteAppPlugin() {
		return null;
	}
	
	public AbstractChannel[] getChannels(String name) {
		return null;
	}
	
	/**
	 * Lazily creates the shared recording player and returns that same object on later calls.
	 */
	public PlayerInterface getPlayerPlugin() {
		if (player == null) {
			player =new MyPlayer();
		}
		return player;
	}
	/**
	 * Lazily creates the shared shadowing plugin used for join requests.
	 */
	public ShadowingInterface getShadowingPlugin() {
		if (shadowplug == null) {
			shadowplug = new ShadowingPlugin();
		}
		return shadowplug;
	}
    
    /**
     * Filters one command typed in a gateway session. A command the gateway already allows is
     * re-checked against the command-control rules. A denied command is audited as unauthorized
     * execution against the session's resource and account. An allowed command that appears in the
     * session's AUDIT_REQUIRED_COMMANDS list is audited as executed. The extra check runs only
     * when isAllowed is true, so a command the gateway rejected stays rejected.
     */
    public boolean onCommand(String command, boolean isAllowed, SessionInformation sessionInformation) {
        // Organization and client flags come from the session properties that onHandshake filled
        // in. The finally block clears them, so they never outlive this call on the thread.
        String orgId = OrganizationUtil.getOrgIdForAgentKey((String)sessionInformation.getProperties().get("orgId"));
        String isClientCall = (String)sessionInformation.getProperties().get("isClientCall");
        String skipOrganizationFilter = (String)sessionInformation.getProperties().get("skipOrganizationFilter");
        String isMSPAdmin = (String)sessionInformation.getProperties().get("isMSPAdmin");
        PMPThreadLocal.setOrganization(orgId);
        PMPThreadLocal.setIsClientCall(isClientCall);
        PMPThreadLocal.setSkipOrganizationFilter(skipOrganizationFilter);
        PMPThreadLocal.setIsMSPAdmin(isMSPAdmin); 
        
        try {
        if(isAllowed){
            isAllowed = AMPConnector.ampAccess.isCommandAllowed(command, sessionInformation);
        }
        if(!isAllowed){
            // resourceId and accountId are the strings put into the parameter map during the
            // handshake. A missing or non-numeric value makes parseLong throw, and nothing here
            // catches it, so the exception leaves the method after finally has cleared the thread
            // context.
            String resourceName = PersistenceHandler.getResourceName(Long.parseLong((String)sessionInformation.getProperties().get("resourceId")));
            String accountName = PMPUtils.getAccountName(Long.parseLong((String)sessionInformation.getProperties().get("accountId")));
            try {
                PersistenceHandler.resourceAudit(resourceName, accountName, I18NUtil.getMsg("java.AddAccountAction.NA"), I18NUtil.getMsg("java.AddAccountAction.NA"), AuditConstants.unauthorizedCommandExecution, I18NUtil.getMsg("command_control.audit.reason.unauthorized_command_executed", new String[]{command}));
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
        else {
            try {
                // AUDIT_REQUIRED_COMMANDS is a newline-separated list built in onHandshake, and
                // matching is by exact equality with a whole line: "ls -l" does not match a listed
                // "ls". When the property is absent, split on null throws and the outer catch only
                // logs it, so no audit is written.
                List auditRequiredCommands = Arrays.asList(((String) sessionInformation.getProperties().get("AUDIT_REQUIRED_COMMANDS")).split("\n"));
                if (auditRequiredCommands.contains(command)) {
                    try {
                        Map<String, String> sessionProperties = sessionInformation.getProperties();
                        // The related audit id and table id are set as thread-local custom
                        // variables before the audit is written. The same pair is set by
                        // onHandshake and the session callbacks, and finally clears it with the
                        // other thread settings.
                        PMPThreadLocal.setCustomVariablesElement("RELATED_AUDIT_ID", String.valueOf(sessionProperties.get("auditId")));
                        PMPThreadLocal.setCustomVariablesElement("RELATED_AUDIT_TABLE_ID", String.valueOf(AuditUtils.AuditTableId.PTRX_USERAUDIT.getTableId()));
                        addTransferAudit(Long.valueOf(sessionProperties.get("resourceId")), sessionProperties.get("user"), Long.valueOf(sessionProperties.get("operatedBy")), sessionProperties.get("ipAddress"), AMPPMPAuditConstants.commandExecuted, I18NUtil.getMsg("amp.audit.operation_type.ssh_session.command_control.command_executed_reason", new String[]{command}));
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, e.getMessage(), e);
                    }
                }
            } catch (Exception exception) {
                logger.log(Level.SEVERE, exception.getMessage(), exception);
            }
        }
        return isAllowed;
        } finally {
            PMPThreadLocal.clearClientThreadSettings();
        }
    }

	/**
	 * Serves stored session recordings to the gateway's player. It checks the player key first,
	 * then reads the recording either from its database row or from a file on disk.
	 */
	class MyPlayer implements PlayerInterface {
		/**
		 * Builds the stream descriptor for one recording. Length comes from the recorded-file row,
		 * and content is the decrypted database blob when one is stored, otherwise the file at the
		 * resolved path. Any failure is logged and whatever was built so far is returned. The
		 * caller may therefore get null (the row lookup failed before construction) or an info
		 * whose input is null (no blob and no file).
		 */
		public StreamInfoExt getRecordedFileInfo(String auditId) {
			StreamInfoExt info = null ;
			try {
				Row r = RecordingAutoLogonUtil.getRecordedFileRow(auditId);
				String type = r.get("TYPE").toString();
				ByteArrayInputStream bais=null;
				info = new StreamInfoExt();
				info.reentrantable = false ;
				info.length = (Long) r.get("LENGTH") ;
				info.name = auditId+"_Name";
				// Up to three naming schemes are tried in turn, each only when the previous path
				// does not exist: the plain name, the name with details, then the name with
				// details and the current thread's organization id. The last candidate is kept
				// even if it is also absent, and the file branch below logs that case.
				String constructedFileName = PMPUtils.constructFileName(type,auditId,true);
				File checkFile = new File(constructedFileName);
				if(!checkFile.exists()){
					constructedFileName = PMPUtils.constructFileNameWithDetails(type, auditId, true,false);
				}
                if(!(new File(constructedFileName).exists())) {
                    constructedFileName = PMPUtils.constructFileNameWithOrgIDWithDetails(type, String.valueOf(auditId), true, false, PMPThreadLocal.getOrganization());
                }
				// A non-null CONTENT stream means the recording is stored in the database, and it
				// takes priority over any file on disk.
				InputStream is = (InputStream)r.get("CONTENT");
				if (is!=null){
					logger.log(Level.FINEST,"Reading recorded contents from DB");
					// The decrypted stream is cast to ByteArrayInputStream, so decrypt has to
					// return that type here. Otherwise the cast throws and the catch returns the
					// partly filled info.
					bais = (ByteArrayInputStream)PasstrixCryptoUtil.decrypt(is);
					// The blob is read fully into memory so the same array can feed both the
					// stream and the Merger call. When that call reports true, the stream is
					// rebuilt over the same array.
					byte[] bytearray = IOUtils.toByteArray(bais);
					info.input = new ByteArrayInputStream(bytearray);
					Boolean status = Merger.fix(bytearray);
					if(status) {
						logger.log(Level.FINEST,"***RDP Merger invoked***");
						info.input = new ByteArrayInputStream(bytearray);
					}
				} else {
					logger.log(Level.FINEST,"Recorded file is not present in DB. So looking in external location");
					File recordedFile = new File(constructedFileName);
					if(!recordedFile.exists()){
						logger.log(Level.SEVERE,"Recorded file is not present in the specified location : " + constructedFileName);
						info.input = null ;
					} else {
						logger.log(Level.FINEST,"Reading recorded contents from external location : "+constructedFileName);
						is = new FileInputStream(recordedFile);
						// The file stream is handed to the player through info.input and is not
						// closed in this method.
						info.input = is ;						
					}
				}
			}
			catch(Exception exc) {
				logger.log(Level.SEVERE,exc.getMessage(),exc);
			}
			return info ;
		}

		/**
		 * Entry point the gateway calls to play a recording. If the PMPRDPIDENTIFIER key fails the
		 * session tracker's player-key check, it writes an autologon-denied audit and returns
		 * null. That audit uses the resource and account from the audit row, or "N/A" when there
		 * is no row. Otherwise it delegates to getRecordedFileInfo while the organization from the
		 * properties is still set; the third file-name fallback reads that organization.
		 */
		@Override
		public StreamInfoExt getInputStream(Map<String, String> properties){
			String auditId = properties.get("auditId");
			String orgId = OrganizationUtil.getOrgIdForAgentKey(properties.get("orgId"));
			try{
			PMPThreadLocal.setOrganization(orgId);
			String pmpRandomKey = properties.get("PMPRDPIDENTIFIER");
			if(!SessionTracker.validateRDPSessionPlayerKey(pmpRandomKey)) {
					try{
					String pwdRetReason = I18NUtil.getMsg("java.AuditConstants.unAuthorizedAccessRDPPlay");
					Row row = AuditUtils.getAuditRow(auditId);
					String resourceName = "N/A";
		            String accountName  = "N/A";
		            Long accountId	    = null;
		             if(row != null) {
					 resourceName = (String)row.get("RESOURCENAME");
		             accountId = (Long)row.get("ACCOUNTID");
		             accountName = PMPUtils.getAccountName(accountId);
		             }					
					logger.log(Level.SEVERE,"AutoLogon Random Access Key doesn''t match to play recorded session of the device {0}",resourceName);
                    PersistenceHandler.resourceAudit(resourceName, accountName,I18NUtil.getMsg("java.AddAccountAction.NA"), I18NUtil.getMsg("java.AddAccountAction.NA"), AuditConstants.autologonDenied, pwdRetReason);
                    return null;
                    }
                    catch(Exception e) {
                            logger.log(Level.SEVERE,"Exception occurred while adding audit",e);
                            return null;
                    }
               }

			logger.log(Level.FINEST,"Player called with auditid {0}",auditId);
			return getRecordedFileInfo(auditId) ;
		   } finally {
              PMPThreadLocal.clearClientThreadSettings();
            }
	}

	}
    
    /**
	 * Method to set the SessionManager.
	 * @param  swi SessionWriterInterface
	 */
	public void setSessionManager(SessionWriterInterface swi) {
		// The first non-null writer wins; later calls log at FINEST and keep the existing manager.
		// A first call with null leaves manager null, so a later call can still set it.
		synchronized (MANAGER_LOCK) {
			if(manager != null) {
				logger.log(Level.FINEST, "SessionWriterInterface manager is already set.");
				return;
			}
			manager = swi;
		}
	}
    
    /**
	 * Class which implements the HandshakeInterface.
	 *
	 */
	class SimpleHandshakePlugin implements HandshakeInterface{
		
		/**
		 * Turns the gateway's handshake parameters into a full connection request and returns the
		 * same map, mutated in place. It looks up the session details by the PMPRDPIDENTIFIER key
		 * and copies identity and organization fields. It then applies per-protocol clipboard,
		 * disk, keyboard and display options, resolves host, port, credentials and any
		 * landing-server hop, and decides recording. Every failure path returns null: exceptions
		 * are caught and logged rather than propagated as ClientException.
		 */
		public final Map<String, String> onHandshake(Map<String, String> paramMap) throws ClientException
		{
			try
			{

				String pmpRandomKey = paramMap.get("PMPRDPIDENTIFIER");
				JSONObject sessionDetails = SessionTracker.getSessionDetails(pmpRandomKey);
				// Absent or empty details end the handshake through the catch below, which returns
				// null.
				if(sessionDetails == null || sessionDetails.isEmpty()) {
					throw new Exception("Session details not found for the given session key");
				}
				String resourceId = sessionDetails.optString("resourceId", null);
				// A null or non-numeric resourceId from optString makes the Long constructor throw
				// here, ending the handshake with null.
				String resourceName = PersistenceHandler.getResourceName(new Long(resourceId));
				String accountId = sessionDetails.optString("accountId", null);
				String protocol = sessionDetails.optString("protocol", "RDP");
				String secDnsName = sessionDetails.optString("secDnsName", null);
				Object auditId = sessionDetails.get("auditId");
				String operatedBy = sessionDetails.optString("operatedBy");
				String orgIdAgentKey = sessionDetails.optString("orgId", null);
				String orgId = OrganizationUtil.getOrgIdForAgentKey(orgIdAgentKey);
				String isClientCall = sessionDetails.optString("isClientCall", null);
				String skipOrganizationFilter = sessionDetails.optString("skipOrganizationFilter", null);
				String isMSPAdmin = sessionDetails.optString("isMSPAdmin", null);
				String ipAddress = sessionDetails.optString("ipAddress", null);
				String accountName = sessionDetails.optString("accountname", null);
				String domainname = sessionDetails.optString("domainname", null);
				String lastAccessedTime=sessionDetails.optString("lastAccessedTime",null);

				// Under PAM editions the session gets a client host label of "P-" plus the audit
				// id in upper-case base 36. For example, audit id 1000 encodes as "RS" (27×36+28),
				// giving "P-RS". An id that fails to parse, or whose encoding exceeds 13
				// characters, falls back to "P-0".
				if(FeatureEditionMapper.isPAM()) {// To support PAM unmanaged session
					int maxCharacters = 13; // if encoded audit id is longer than this, the session is mapped as unmanaged
					String encodedAuditId;
					try {
						Long auditIdLong = Long.parseLong(String.valueOf(auditId));
						encodedAuditId = Long.toString(auditIdLong, 36).toUpperCase();
						if(encodedAuditId.length() > maxCharacters) {
							// Throwing here sends the over-long case into the same "0" fallback as
							// a parse failure, but with its own log message.
							throw new StringIndexOutOfBoundsException();
						}
						
					}
					catch (StringIndexOutOfBoundsException stringIndexOutOfBoundsException) {
						logger.log(Level.SEVERE, "encoded audit id is greater than {0}, so mapping under unmanaged session, auditId: {1}", new Object[]{maxCharacters,auditId});
						encodedAuditId = "0";	
					}		
					catch (Exception exception) {
						logger.log(Level.SEVERE, "failed, it will be marked this session as unmanaged: "+ auditId, exception);
						encodedAuditId = "0";
					}
					String clientHost = "P-" + encodedAuditId;
					paramMap.put("___CUSTOM_CLIENT_HOST", clientHost);
				}
				
				// Later callbacks read these same keys back from the session properties:
				// onSessionCreated, onSessionLogin, onSessionTerminated, onCommand and the file
				// audits. Null values are stored as they are. orgId keeps the agent key rather
				// than the resolved organization id, and each reader resolves it again with
				// getOrgIdForAgentKey.
				paramMap.put("resourceId",resourceId);
				paramMap.put("accountId",accountId);
				paramMap.put("protocol",protocol);
				paramMap.put("auditId",String.valueOf(auditId));
				paramMap.put("operatedBy", operatedBy);
				paramMap.put("orgId",orgIdAgentKey);
				paramMap.put("isClientCall", isClientCall);
				paramMap.put("skipOrganizationFilter", skipOrganizationFilter);
				paramMap.put("isMSPAdmin", isMSPAdmin);
				paramMap.put("secDnsName", secDnsName);
				paramMap.put("ipAddress", ipAddress);
				paramMap.put("accountname", accountName);
				paramMap.put("domainname", domainname);
				paramMap.put("resourceName", resourceName);
				paramMap.put("lastAccessedTime",lastAccessedTime);

				// Thread context is set before the settings, role, resource and password lookups
				// below. The finally block clears it whatever the outcome.
				PMPThreadLocal.setCustomVariablesElement("RELATED_AUDIT_ID", String.valueOf(paramMap.get("auditId")));
				PMPThreadLocal.setCustomVariablesElement("RELATED_AUDIT_TABLE_ID", String.valueOf(AuditUtils.AuditTableId.PTRX_USERAUDIT.getTableId()));
				PMPThreadLocal.setOrganization(orgId);
				PMPThreadLocal.setIsClientCall(isClientCall);
				PMPThreadLocal.setSkipOrganizationFilter(skipOrganizationFilter);
				PMPThreadLocal.setIsMSPAdmin(isMSPAdmin);
				
				String app_name = sessionDetails.optString("APP_NAME",null);
				if(app_name != null) {
					paramMap.put("APP_NAME",app_name);
				}
				String sessionLinkId = sessionDetails.optString("SESSION_LINK_ID",null);
				if(sessionLinkId != null) {
					paramMap.put("SESSION_LINK_ID",sessionLinkId);
				}
				String loadBalanceInfo = sessionDetails.optString("loadBalanceInfo",null);
				if(loadBalanceInfo != null) {
					paramMap.put("loadBalanceInfo",loadBalanceInfo);
				}
				String useConsole = sessionDetails.optString("useConsole",null);
				if(useConsole != null) {
					paramMap.put("useConsole",useConsole);
				}
				String clientType = sessionDetails.optString("clientType", null);
				if (clientType != null) {
					paramMap.put("clientType",clientType);
				}
				// Protocol defaults to RDP when the details carry none. Any value other than RDP,
				// SSH or VNC skips the option block.
				switch (protocol) {
					case "RDP":
						// With a RAM license and an account id other than "-1", the stored
						// advanceSettingsMap entries are copied as they are and nothing else in
						// this branch applies. Otherwise the keyboard layout comes from the user's
						// own connection settings, but only when the user holds the
						// User_Connection_Settings role and has an enabled keyboard entry. Failing
						// that, it comes from the RDP_KEYBOARD_LAYOUT configuration.
						if(FeatureEditionMapper.isRAMLicensed() && !"-1".equals(accountId)) {
							JSONObject advanceSettingsMap = sessionDetails.optJSONObject("advanceSettingsMap", new JSONObject());
							for (String key : advanceSettingsMap.keySet()) {
								paramMap.put(key,advanceSettingsMap.getString(key));
							}
						} else {
							Long loggedInUserId =  Long.parseLong(operatedBy);
							boolean isValueUpdated = false;
							if(PMPUserUtil.isUserWithFeatureRole(loggedInUserId, Roles.FeatureRole.get("User_Connection_Settings").roleName )){
								JSONObject userConnectionModel = UserConnectionDbUtil.getUserConnectionModel(loggedInUserId);
								if (userConnectionModel.getBoolean("status") && userConnectionModel.has("keyboard")) {
									paramMap.put("keyboard", userConnectionModel.getString("keyboard"));
									isValueUpdated = true;
								}
							}
							if(!isValueUpdated){
								paramMap.put("keyboard", PMPUtils.getConfiguration("RDP_KEYBOARD_LAYOUT"));
							}
							// In PMP-only editions, clipboard mapping is always on. Drive mapping
							// is also on there when the edition supports the
							// RemoteSession_FileTransfer role and rdp.file_transfer is not "false"
							// (it defaults to "true"). Outside PMP-only, only account "-1" under a
							// RAM license gets drive mapping, with the same property check.
							if (FeatureEditionMapper.isPMPOnly()) {
								if (Roles.FeatureRole.get("RemoteSession_FileTransfer").isEditionSupported() && !"false".equals(PasstrixliteUtil.getSystemProperty("rdp.file_transfer","true"))) {
									paramMap.put("mapDisk", "on");
								}
								paramMap.put("mapClipboard", "on");
							} else if("-1".equals(accountId) && FeatureEditionMapper.isRAMLicensed() && !"false".equals(PasstrixliteUtil.getSystemProperty("rdp.file_transfer","true"))) {
								paramMap.put("mapDisk", "on");
							}
						}
						// For account "-1", clipboard mapping follows
						// rdp.logged_in_account.map_clipboard, which defaults to "on". Any other
						// value leaves whatever earlier steps set for mapClipboard.
						if("-1".equals(accountId)) {
							String copyClipboard = PasstrixliteUtil.getSystemProperty("rdp.logged_in_account.map_clipboard", "on");
							if("on".equals(copyClipboard)) { //No I18N
								paramMap.put("mapClipboard",copyClipboard);
							}
						}
						break;
					case "SSH":
						// The SSH keyboard layout is taken from the locale.id system property, and
						// only when that value is non-empty.
						String keyboardLayout = PasstrixliteUtil.getSystemProperty("locale.id");
						if(keyboardLayout != null && !keyboardLayout.isEmpty()) {
							paramMap.put("keyboard",keyboardLayout);
						}

						boolean isCommandControlEnabled = false;
						// Under a RAM license, a user with the CommandControlUser role gets
						// command control when the level-computed commands for this account,
						// resource and user are non-empty. While command control is on, a mapDisk
						// entry in the advanced settings is skipped and every other entry is
						// copied.
						if(FeatureEditionMapper.isRAMLicensed()) {
							JSONObject commandsObject = new JSONObject();
							Long userId = Long.parseLong(operatedBy);
							String userName = PMPUtils.getUserName(userId);
							if(PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("CommandControlUser").roleName)) { //No I18N
								commandsObject = AMPConnector.ampAccess.getLevelComputedCommands(Long.parseLong(accountId), Long.parseLong(resourceId),userName);
								if(commandsObject != null && !commandsObject.isEmpty()) {
									isCommandControlEnabled = true;
								}
							}
							JSONObject advanceSettingsMap = sessionDetails.optJSONObject("advanceSettingsMap", new JSONObject());
							for (String key : advanceSettingsMap.keySet()) {
								if(isCommandControlEnabled && "mapDisk".equalsIgnoreCase(key)) { // No I18N
									continue;
								}
								paramMap.put(key,advanceSettingsMap.getString(key));
							}
						}
						// The SSH drive-mapping rule mirrors RDP. PMP-only editions with
						// file-transfer support check ssh.file_transfer. Otherwise only account
						// "-1" under RAM gets it, and only when command control is off.
						if (FeatureEditionMapper.isPMPOnly() && Roles.FeatureRole.get("RemoteSession_FileTransfer").isEditionSupported()) {
							if(!"false".equals(PasstrixliteUtil.getSystemProperty("ssh.file_transfer","true"))) {
								paramMap.put("mapDisk", "on");
							}
						} else if("-1".equals(accountId) && FeatureEditionMapper.isRAMLicensed() && !"false".equals(PasstrixliteUtil.getSystemProperty("ssh.file_transfer","true")) && !isCommandControlEnabled) {
							paramMap.put("mapDisk", "on");
						}
						break;
					// VNC always maps the clipboard. Without RAM advanced settings, or for account
					// "-1", it applies a fixed profile: ZRLE encoding, quality 5, compression 6,
					// CopyRect on, color 32 and share on.
					case "VNC":
						paramMap.put("mapClipboard", "on");
						if(FeatureEditionMapper.isRAMLicensed() && !"-1".equals(accountId)) {
							JSONObject advanceSettingsMap = sessionDetails.optJSONObject("advanceSettingsMap", new JSONObject());
							for (String key: advanceSettingsMap.keySet()) {
								paramMap.put(key,advanceSettingsMap.getString(key));
							}
						} else {
							paramMap.put("encoding","ZRLE");
							paramMap.put("quality","5");
							paramMap.put("compression","6");
							paramMap.put("UseCopyRect","on");
							paramMap.put("color","32");
							paramMap.put("share","on");
						}
						break;
					default:
						break;
				}
				// Connection details are built only when both ids are present; otherwise the
				// handshake logs a warning and returns null.
				if (resourceId!= null && accountId!=null) {
					// The resource's DNS name is replaced by secDnsName whenever MSPUtil.isValid
					// accepts it.
					String dnsName=ResourceUtils.getDNSName(new Long(resourceId));
					if(MSPUtil.isValid(secDnsName)) {
						dnsName = secDnsName;
					}

					paramMap.put("dnsName", dnsName);
					// For account "-1", the account name, domain and password come from the
					// session details and the incoming "password" parameter, and a null name
					// becomes the "Not Applicable" message. For any other account all three are
					// reloaded from storage, so values sent with the request are not used.
					if(accountName == null) {
						accountName = I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable");
					}
					String password = paramMap.get("password");
					if (!"-1".equals(accountId)) {
						accountName = PMPUtils.getAccountName(new Long(accountId));
						domainname = getDomainName(new Long(resourceId), new Long(accountId));
						password = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(new Long(accountId)));	
					}
					// The start key is checked after the credentials have been resolved. A
					// mismatch writes an autologon-denied audit naming the DNS name and returns
					// null; so does a failure while writing that audit.
					if(!SessionTracker.validateRDPSessionStartKey(pmpRandomKey)) {
							logger.log(Level.SEVERE, "AutoLogon Random Access Key doesn't match to connect the device "+ dnsName + " using remote desktop protocol");
							try {
							String pwdRetReason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.AuditConstants.unAuthorizedAccessRDPConnect", new String[]{dnsName});
							PersistenceHandler.resourceAudit(resourceName, accountName, I18NUtil.getMsg("java.AddAccountAction.NA"), I18NUtil.getMsg("java.AddAccountAction.NA"), AuditConstants.autologonDenied, pwdRetReason);
							return null;
							}
							catch(Exception e) {
								logger.log(Level.SEVERE,"Exception occurred while adding audit",e);
								return null;
							}
					}
					boolean isLandingServerConfigured = false;
					boolean isLandingServerViaSSHTunnel = false;
					boolean isLandingServerViaRemoteApp = false;
					JSONArray jsonArr = null;
					// Default port from rdp.landingserver.sshtunnel.startport ("10000" unless
					// set). A successful tunnel replaces it with the forwarded local port, and the
					// SSH branch below uses it as the port whenever a landing server is
					// configured.
					String targetTunnelPort = PasstrixliteUtil.getSystemProperty("rdp.landingserver.sshtunnel.startport", "10000").trim();
					// Landing servers are considered only under PAM editions. An
					// application-gateway mapping for the resource (a non-zero gateway id) takes
					// precedence: its mapped resource becomes a tunnel hop, unless it is the
					// target resource itself. Without a mapping, a landing server is used when the
					// resource is associated with one, the protocol is RDP or SSH, and the edition
					// supports the LandingServer role. The hop sequence's connection type then
					// picks remote app or tunnel.
					if (FeatureEditionMapper.isPAM()) {
						try {
							Long gatewayServerId = AppGatewayMappingUtils.getGatewayIdMappedWithResource(new Long(resourceId));
							HashMap<String, Long> resAccMap = !gatewayServerId.equals(0L) ? AppGatewayMappingUtils.getAGMappedConnectionDetails(gatewayServerId) :null;
							Long landingServerResourceId = -5L;
							Long landingServerAccountId = -5L;
							if(resAccMap != null) {
								landingServerResourceId = resAccMap.get("resourceId");
								if(!(resourceId.equals(landingServerResourceId.toString()))) {//if same resource is there, it'll loop, so proceed normal connection
									landingServerAccountId = resAccMap.get("accountId");
									isLandingServerViaSSHTunnel = true;
									isLandingServerConfigured = true;
								}
							} else {
								isLandingServerConfigured = LandingServerUtils.isResourceAssociatedForLandingServer(new Long(resourceId)) && Roles.FeatureRole.get("LandingServer").isEditionSupported() && ("RDP".equals(protocol) || "SSH".equals(protocol));
								if(isLandingServerConfigured) {
									Long landingServerId = LandingServerUtils.getAssociatedLandingServerId(new Long(resourceId));
									jsonArr = LandingServerUtils.getLandingServerSequence(new Long(resourceId), new Long(accountId), landingServerId, null, null);
									String lanConnType = isValidLANSequence(protocol,jsonArr);
									switch (lanConnType) {
										case "NOT_SUPPORTED_TYPE":
											logger.log(Level.SEVERE, "Invalid landing server sequence");
											throw new Exception("Invalid landing server configuration");
										case "REMOTE_APP":
											logger.log(Level.INFO, "Landing server connection type : Remote App");
											isLandingServerViaRemoteApp = true;
											break;
										case "TUNNEL":
											logger.log(Level.INFO, "Landing server connection type : SSH Tunnel");
											isLandingServerViaSSHTunnel = true;
											break;
									}
								}
							}
							// landing_server.use_ssh set to "true" forces tunnel mode even when
							// the sequence asked for remote app. It does not by itself mark a
							// landing server as configured.
							if("true".equals(PasstrixliteUtil.getSystemProperty("landing_server.use_ssh","false"))){
								isLandingServerViaRemoteApp = false;
								isLandingServerViaSSHTunnel = true;
							}
							if(isLandingServerConfigured){
								// Remote-app mode connects the gateway to the first landing server
								// in the sequence (RESOURCEID1/ACCOUNTID1). It passes the target's
								// DNS name, domain, account and password, each in double quotes,
								// as the remote program's arguments. For example, host srv1,
								// domain CORP and account admin give "srv1" "CORP" "admin"
								// followed by the quoted password.
								if (isLandingServerViaRemoteApp) {
								JSONObject jsonObj = jsonArr.getJSONObject(0);
								String landingServerAccountName = PMPUtils.getAccountName(jsonObj.getLong("ACCOUNTID1"));
								setParamsForRemoteAppLS(""+String.valueOf(jsonObj.get("RESOURCEID1")), ""+String.valueOf(jsonObj.get("ACCOUNTID1")), landingServerAccountName, paramMap, ipAddress, accountName);
								paramMap.put("args", "\"" + dnsName + "\" \"" + domainname + "\" \"" + accountName + "\" \"" + password + "\"");
								} else if(isLandingServerViaSSHTunnel) {
									// Tunnel mode turns the hop sequence into credentials, and a
									// null result ends the handshake with null through the outer
									// catch. The copy drops the array's final entry. The first
									// remaining entry's host names the landing server whose SSH
									// client carries the forward to the target's RDP or SSH port.
									Credentials[] credArr = LandingServerUtils.constructCredentials(jsonArr, Long.valueOf(Long.parseLong(resourceId)), Long.valueOf(Long.parseLong(accountId)), null,false);
									if(credArr == null){ // condition to prevent looping during landing servers configuring loop.
										throw new Exception("Redundant landing servers are configured that would result in looping.  Please check your landing server configuration");
									}
									credArr = Arrays.copyOf(credArr, credArr.length-1);
									try {
										targetTunnelPort = getForwardClientPort(credArr,credArr[0].getHost(), dnsName,"RDP".equals(protocol) ? PMPUtils.getResourcePort(resourceId) : PMPUtils.getSSHPort(resourceId));
									}catch (Exception ex) {
										logger.log(Level.SEVERE,"Exception occurred while establishing ssh tunnel",ex);
										return null;
									}
									// The gateway is pointed at the local end of the tunnel.
									// LandingServerDNSNAME and LandingServerMethod "TUNNEL" are
									// recorded so onSessionTerminated can find this forward by
									// host and port and close it.
									paramMap.put("server",tunnelBindDomainName);
									paramMap.put("port",targetTunnelPort);
									paramMap.put("LandingServerDNSNAME",credArr[0].getHost());
									paramMap.put("LandingServerMethod","TUNNEL");
								}
							}
						}catch (Exception ex) {
							logger.log(Level.SEVERE,"Exception occurred while getting landing server details associated for resource id : " + resourceId, ex);
							return null;
						}
					}

					// Remote-app mode has already set user and domain for the landing server, so
					// the domain rules and target password below are skipped for it.
					if(!isLandingServerViaRemoteApp) {
					// When the session has a domain, "islocal" set to "on" makes the DNS name the
					// domain; otherwise the domain name itself is sent.
					if(!(domainname == null || domainname.equals(""))) {
						String isLocal = sessionDetails.optString("islocal", null);
						if(isLocal != null && "on".equals(isLocal)) {
							paramMap.put("domain", dnsName);
						} else {
							paramMap.put("domain", domainname);
						}
					} else {
						String ipRegEx = "^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";
						Pattern ipPattern = Pattern.compile(ipRegEx);
						Matcher m = ipPattern.matcher(dnsName);
						if (!(m.matches()) && "true".equals(PasstrixliteUtil.getSystemProperty("rdp.dnsname")) && accountName != null) {
							accountName = dnsName + "\\" + accountName;
						}
					}
					}

					// When a landing server is configured, the server entry is left to the
					// landing-server setup above; only connections without one target dnsName
					// directly.
					if(!isLandingServerConfigured) {
						paramMap.put("server", dnsName);
					}
					if(!isLandingServerViaRemoteApp) {
					paramMap.put("pwd", password);	
					
					// A remoteAppId with a RAM license launches a published application: exe is
					// the app name prefixed with "||", and args holds its stored parameters. This
					// block does not run in remote-app landing-server mode, so it cannot overwrite
					// that mode's exe and args.
					String remoteAppId = sessionDetails.optString("remoteAppId", null);
					if (remoteAppId != null && FeatureEditionMapper.isRAMLicensed()) {
						Map<String, String> remoteAppData = new HashMap<>();
						remoteAppData = AMPConnector.ampAccess.getRemoteAppDetails(Long.parseLong(remoteAppId));
						String appName = remoteAppData.get("appName"); //No i18n
						String params = remoteAppData.get("params"); //No i18n
						paramMap.put("startProgram", "app"); //No i18n
						paramMap.put("exe", "||" + appName); //No i18n
                        paramMap.put("args", params); // No i18n
					}
					}

					// VNC uses the resource's VNC port, falling back to 5900 when MSPUtil.isValid
					// rejects it, and sends the account name as user.
					if(("VNC").equals(protocol)) {
						String vncPort = ""+PMPUtils.getVNCPort(resourceId);
						String port = (MSPUtil.isValid(vncPort)) ? vncPort: "5900";
						paramMap.put("port", port);
						paramMap.put("user",accountName);
					} else if(("SSH").equals(protocol)) {
						// These SSH user-name rules apply unless ssh.skipDomainName is "true". The
						// name becomes account@domain (for example "admin@corp") when all of these
						// hold: ssh.domain_auth.account_name_first is "true", MSP is enabled, and
						// the current organization appears in the comma-separated
						// ssh.domain_auth.org_id. Otherwise a non-empty domain gives
						// domain\account, for example "corp\admin".
						String organizationId = MSPUtil.getOrgIdFromThreadLocal();
						ArrayList<String> values = new ArrayList<>(Arrays.asList(PasstrixliteUtil.getSystemProperty("ssh.domain_auth.org_id","").split(",")));
						if(!"true".equals(PasstrixliteUtil.getSystemProperty("ssh.skipDomainName")) && "true".equals(PasstrixliteUtil.getSystemProperty("ssh.domain_auth.account_name_first","false")) && MSPUtil.isMSPEnabled && values.size() > 0 && values.contains(organizationId)) { //No I18N
							accountName = accountName + "@" + domainname; //No I18N
						}
						else if(!"true".equals(PasstrixliteUtil.getSystemProperty("ssh.skipDomainName")) && (domainname!=null)&&(!"".equals(domainname)))
							accountName = domainname + "\\" + accountName;
						String logMessage = "accountName for domain auth - " + accountName;
						logger.log(Level.FINEST,logMessage);
						paramMap.put("user",accountName);
							String sshPort = ""+PMPUtils.getSSHPort(resourceId);
							// A landing-server session connects to the tunnel port; otherwise it
							// uses the resource's SSH port, or 22 when that is not valid.
							String port = ((isLandingServerConfigured) ? targetTunnelPort :((MSPUtil.isValid(sshPort)) ? sshPort: "22"));
							paramMap.put("port", port);
							// PMP_USER_ID is set only around the private-key lookups and removed
							// right after them.
							String userName = PMPUtils.getUserName(Long.parseLong(sessionDetails.getString("operatedBy")));
							Long userId = PersistenceHandler.getUserId(userName);
							PMPThreadLocal.setCustomVariablesElement("PMP_USER_ID", ""+userId); 
							boolean isPrivateKeyAvailable = ResourceUtils.isPrivateKeyAvailableForAccountWithViewPermission(Long.valueOf(accountId));
							boolean isPrivateKeyEnabled = ResourceUtils.isPrivateKeyEnabledForAccount(Long.valueOf(accountId));
							// Key authentication is added when the account's private key is both
							// available with view permission and enabled. The first key name
							// returned is used, and an empty passphrase is not sent.
							if(isPrivateKeyAvailable && isPrivateKeyEnabled ){
								String[] keyNamesForUser = PKIDataIntegrationUtil.getKeyNamesForPMPuserAcc(Long.valueOf(accountId),"readonly");
								HashMap keyContent = (HashMap)PKIDataIntegrationUtil.getKeyforPMPUserAccKey(Long.valueOf(accountId),"readonly").get(keyNamesForUser[0]);
								String passphrase = (String)keyContent.get("passPhrase");
								String privateKey = (String)keyContent.get("privateKey");
								paramMap.put("keyfile", privateKey);
								if(passphrase!=null && !"".equals(passphrase)){
									paramMap.put("keyfilePwd", passphrase);
								}
							}
                            PMPThreadLocal.removeCustomVariablesElement("PMP_USER_ID");
                            // For SSH command control, the allowed list and the audit-required
                            // list are both newline-joined strings. When getSSPCommands returns
                            // entries, those are appended to each list after a newline. onCommand
                            // later splits AUDIT_REQUIRED_COMMANDS on newlines.
                            if(PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("CommandControlUser").roleName)) { //No I18N
                                JSONObject commandsObj = AMPConnector.ampAccess.getCommandsForHandshakeParam(Long.parseLong(accountId), Long.parseLong(resourceId),userName);
                                if(commandsObj != null && !commandsObj.isEmpty()) {
									String commands = commandsObj.getString("COMMANDS"); //No i18n
									String auditRequiredCommands = commandsObj.getString("AUDIT_REQUIRED_COMMANDS"); //No i18n
									JSONObject commandForSSP = PAMConnector.pamAccess.getSSPCommands(Long.parseLong(accountId), Long.parseLong(resourceId), userName);
									if(commandForSSP != null && !commandForSSP.isEmpty()) {
										commands = commands + "\n" + commandForSSP.getString("COMMANDS"); //No I18N
										auditRequiredCommands = auditRequiredCommands + "\n" + commandForSSP.getString("AUDIT_REQUIRED_COMMANDS"); //No I18N
									}
                                    paramMap.put("cmdList", commands); //No i18n
                                    paramMap.put("AUDIT_REQUIRED_COMMANDS", auditRequiredCommands); //No i18n
                                }
                            }
						} else {
							// RDP, and any other protocol reaching this branch, sends the account
							// as user unless remote-app mode already set the landing-server
							// account. It sends the resource port, or 3389, unless a landing
							// server decided the port.
							if(!isLandingServerViaRemoteApp) {
							paramMap.put("user",accountName);
							}
							String resPort = ""+PMPUtils.getResourcePort(resourceId);
							String port = ((MSPUtil.isValid(resPort)) ? resPort: "3389");
							if(!isLandingServerConfigured) {
								paramMap.put("port", port);
							}
						}
                        // Background is turned on only when rdp.background.enable is exactly
                        // "true" after trimming.
                        if ("true".equals(PasstrixliteUtil.getSystemProperty("rdp.background.enable", "false").trim())) {//No I18N
                            paramMap.put("background", "on"); //No I18N
                        }
						
						// Users in the groups listed by autologon.recording.skip_for_usergroups
						// are never recorded. Otherwise a stored account follows its per-protocol
						// setting, and account "-1" follows RECORDRDPSESSION for every protocol.
						// RAM-only editions without RECORDOWNEDSESSION keep recording only when
						// GLOBAL_SHARE_AMP is on and the connection is not private. Editions
						// without the RemoteSessionRecording_Windows role never record. An
						// exception leaves the value decided up to that point.
						boolean recordEnabled = false;
						try {
							if (!HandshakeManager.skipRecForUser(Long.parseLong(paramMap.get("operatedBy")))) {
								if((!("-1").equals(accountId))) {
									if(("VNC").equals(protocol)) {
										recordEnabled = PMPUtils.isVNCRecordingEnabled(new Long(accountId));
									} else if(("SSH").equals(protocol)) {
										recordEnabled = PMPUtils.isCLIRecordingEnabled(new Long(accountId));
									} else {
										recordEnabled = PMPUtils.isRDPRecordingEnabled(new Long(accountId));
									}
								}
								else {
									recordEnabled = PMPUtils.isSettingEnabled("RECORDRDPSESSION");
								}
							}
							
							if(FeatureEditionMapper.isRAMOnly() && !PMPUtils.isSettingEnabled("RECORDOWNEDSESSION") && recordEnabled) { 
								Long resId = ResourceUtils.getResourceIdFromAccountId(Long.parseLong(accountId));
								if(!PMPUtils.isSettingEnabled("GLOBAL_SHARE_AMP") || AMPPMPIntegUtil.isPrivateConnection(resId)) {
									recordEnabled = false;
								}
							}
							if(!Roles.FeatureRole.get("RemoteSessionRecording_Windows").isEditionSupported()) {
								recordEnabled = false;
							}
						}
						catch(Exception ex) {
							logger.log(Level.SEVERE,"exception in connection ",ex);

						}

						// sessionRecord travels as "1" or "0", and onSessionCreated and
						// onSessionTerminated compare it against "1" before doing recording work.
						String rec=recordEnabled ? "1" : "0";
						paramMap.put("sessionRecord",rec);
						
					// With spark.handshake.debug true, every parameter is logged at WARNING.
					// Credential, header, argument, organization and session-id values are masked.
					// Each landing server's open tunnel ports are listed afterwards.
					if (Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("spark.handshake.debug", "false").trim())) {
							logger.log(Level.WARNING, "---");
							Set<Map.Entry<String,String>> hashSet = paramMap.entrySet();
							for (Map.Entry entry: hashSet) {
								if(!"pwd".equals((String)entry.getKey()) && !"__httpHeader".equals((String)entry.getKey()) && !"args".equals((String)entry.getKey()) && !"orgId".equals((String)entry.getKey()) && !"sessionIdFromSSO".equals((String)entry.getKey()) && !"_PARAM_SESSION_ID".equals((String)entry.getKey()) && !"_PARAM_NUMERIC_ID".equals((String)entry.getKey()) && !"keyfile".equals((String)entry.getKey()) && !"keyfilePwd".equals((String)entry.getKey()) && !"password".equals((String)entry.getKey())) {
									logger.log(Level.WARNING, "Key="+entry.getKey()+", Value="+entry.getValue());
								} else {
									logger.log(Level.WARNING, "Key="+entry.getKey()+", Value=********");
								}
							}
							logger.log(Level.WARNING, "---");
							HashMap<Integer, SshClient> tempPortVsConn = new HashMap<>();
							for(String lsDnsName: landserVsPortClientHashmap.keySet()){
								logger.log(Level.WARNING, "---");
								logger.log(Level.WARNING, "Printing landing server tunnels - hashmap values for testing");
								logger.log(Level.WARNING,"Landing server : "+lsDnsName);
								tempPortVsConn = landserVsPortClientHashmap.get(lsDnsName);
								for(Integer tempPort : tempPortVsConn.keySet()) {
									logger.log(Level.WARNING,"Port : " + tempPort);
								}
								logger.log(Level.WARNING, "---");
							}
						}
						// sessionIdFromSSO is looked up in RDPAction's map using the raw auditId
						// object read from the session details, not its string form.
						paramMap.put("sessionIdFromSSO",RDPAction.sessionIdFromSSOMap.get(auditId));
						return paramMap;
					}else {
						logger.log(Level.WARNING, "One of the required parameters is null. ResourceId {0} AccountId {1}", new Object[]{resourceId, accountId});
						return null ;
					}
			}
			catch (Exception e) {
				logger.log(Level.SEVERE, "exception occured in connection ", e);
				return null ;
			} finally {
                PMPThreadLocal.clearClientThreadSettings();
            }
		}

        /**
         * Zero-pads a non-negative number to exactly the given number of digits. It rejects null,
         * a non-positive digit count, and values needing more digits. For number 42 and digits 5,
         * the limit is 10^5 - 1 = 99999 and the result is "00042"; 100000 would be rejected.
         */
        private String stringifyNumber(Long number, int digits) throws IllegalArgumentException {    // No Need to Internationalise
            if (digits <= 0) {
                throw new IllegalArgumentException("Number of digits must be positive");          // No Need to Internationalise
            }
            if (number == null) {
                throw new IllegalArgumentException("Number is null");                             // No Need to Internationalise
            }
            if (number < 0) {
                throw new IllegalArgumentException("Number must be non-negative");                // No Need to Internationalise
            }
            long max = (long) Math.pow(10, digits) - 1;
            if (number > max) {
                throw new IllegalArgumentException("[CRITICAL] Overflow, Number exceeds " + digits + " digits");    // No Need to Internationalise
            }
            return String.format("%0" + digits + "d", number);
        }

        /**
         * Maps the string form of the JVM's default locale to its localeMap entry, for example
         * "de_DE" to "1031". A locale not in the table, such as "pt_BR", gets "1033".
         */
        public String getLocaleId() {
            String localeDefault = Locale.getDefault().toString();
            String localeId = "1033";
            if (localeMap.containsKey(localeDefault)) {
                localeId = localeMap.get(localeDefault);
            }
            return localeId;
        }

        /**
         * Returns an account's domain name by loading the account joined to its resource, filtered
         * on ACCOUNTID. It returns the resource's DOMAINNAME, or an empty string in three cases:
         * the value is null, the resource's sync type is "windows", or the query throws
         * DataAccessException. A failed sync-type lookup is logged and treated as not "windows".
         */
        public String getDomainName(Long resourceId, Long accountId) {
            String domainName = "";
            try {
                Table baseTable = new Table("Ptrx_Account");
                SelectQuery query = new SelectQueryImpl(baseTable);
                query.addJoin(new Join("Ptrx_Account", "Ptrx_Resource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1));
                query.addSelectColumn(new Column("Ptrx_Account", "*"));
                query.addSelectColumn(new Column("Ptrx_Resource", "*"));
                Criteria cri = new Criteria(new Column("Ptrx_Account", "ACCOUNTID"), accountId, 0);
                query.setCriteria(cri);
                DataObject dob = PersistenceHandler.persistence.get(query);
                Row row = dob.getFirstRow("Ptrx_Resource");
                String syncType = "";
                try{
                    syncType = PersistenceHandler.getSyncType((Long)row.get("RESOURCEID"));
                }catch(Exception e) {
                                logger.log(Level.SEVERE,e.getMessage());
                }
                if("windows".equals(syncType)){
                    return "";
                }else{
                    if(row.get("DOMAINNAME")!=null) {
                    domainName = (String)row.get("DOMAINNAME");
                    } else {
                    domainName = "";
                    }
                    return domainName;
                }
            } catch (DataAccessException ex) {
                logger.log(Level.SEVERE, "Exception while adding account", ex);
            }
            return domainName;
        }

        /**
         * Points the gateway at the remote-app landing server instead of the target. User, server,
         * port and password all belong to the landing server's account, and the domain comes from
         * that account when it has one. startProgram and exe launch the alias from
         * remoteapp.landingserver.customappname (default AMP_REMOTEAPP) with a "||" prefix.
         * Reading the landing server's password is audited as a password retrieval, but only when
         * operatedBy is present.
         */
        private void setParamsForRemoteAppLS(String landingServerResourceId, String landingServerAccountId, String landingServerAccountName, Map<String, String> paramMap, String ipAddress, String accountName) throws Exception {
            Long longlsResourceId = Long.parseLong(landingServerResourceId);
            String landingServerDomainName = this.getDomainName(longlsResourceId, Long.parseLong(landingServerAccountId));
            String landingServerDNSName = ResourceUtils.getDNSName(longlsResourceId);

            if(landingServerDomainName != null && !"".equals(landingServerDomainName)) {
                paramMap.put("domain", landingServerDomainName);
            } else {
                String ipRegEx = "^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$";
                Pattern ipPattern = Pattern.compile(ipRegEx);
                Matcher matcher = ipPattern.matcher(landingServerDNSName);
                // The host prefix uses the same IPv4 test and rdp.dnsname rule as direct
                // connections, applied to the landing server's name. The null check here is on the
                // target account name passed in, not the landing server's.
                if (!(matcher.matches()) && "true".equals(PasstrixliteUtil.getSystemProperty("rdp.dnsname")) && accountName != null) {
                    landingServerAccountName = landingServerDNSName + "\\" + landingServerAccountName;
                }
            }

            String landingServerPort = String.valueOf(PMPUtils.getResourcePort(String.valueOf(landingServerResourceId)));
            paramMap.put("user", landingServerAccountName);
            paramMap.put("server", landingServerDNSName);

            String landingServerPassword = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(Long.valueOf(landingServerAccountId)));
            String pwdRetrivalReason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.Retrieved_by_helperName__auto_0", new String[]{"RDP", I18NUtil.getMsg("java.PMPUtils.Connect_to_the_machine")+landingServerDNSName});
            String userName = I18NUtil.getMsg("java.AddAccountAction.NA");
            if (paramMap.get("operatedBy") != null) {
                userName = PMPUtils.getUserName(Long.parseLong(paramMap.get("operatedBy")));
                // The audit row names the landing server's resource but the target account name.
                // The operator name has doubled backslashes collapsed to one.
                PersistenceHandler.resourceAudit(PersistenceHandler.getResourceName(Long.valueOf(landingServerResourceId)), accountName, userName.replace("\\\\", "\\"), ipAddress, AuditConstants.passwordRetrieved, pwdRetrivalReason);
            }

            paramMap.put("pwd", landingServerPassword);
            paramMap.put("port", landingServerPort);

            paramMap.put("LandingServerMethod","REMOTEAPP");
            String exeAliasName = PasstrixliteUtil.getSystemProperty("remoteapp.landingserver.customappname", "AMP_REMOTEAPP").trim();
            paramMap.put("startProgram", "app");
            paramMap.put("exe", "||"+ exeAliasName);
        }

	}

	
	/**
	 * Method to get the HandShakePlugin.
	 * @return HandshakeInterface object.
	 */
	public HandshakeInterface getHandshakePlugin() {
		// Lazily creates the shared handshake plugin and returns it on later calls.
		if (handshake == null) {
			handshake = new SimpleHandshakePlugin();
		}
		return handshake;
	}
	/**
	 * Table from locale string to code, read by getLocaleId and filled once in the static
	 * initializer.
	 */
	public static HashMap<String,String> localeMap = new HashMap<String,String>();
	/**
	 * Open landing-server SSH connections, keyed by landing-server host, then by local forward
	 * port, giving the SshClient behind that forward. getForwardClientPort adds entries, and
	 * onSessionTerminated removes them port by port.
	 */
	public static HashMap<String, HashMap<Integer, SshClient>> landserVsPortClientHashmap = new HashMap<String, HashMap<Integer, SshClient>>();//will be accessed by both HandshakeMgr n SessionPlugin
	/**
	 * Pool of local tunnel ports, ordered so the smallest pooled port is handed out first. It is
	 * seeded with one start port in the static initializer and grown by getNextPort.
	 */
	private static PriorityQueue<Integer> forwardPort = new PriorityQueue<Integer>();
        /**
         * User-group ids whose members are never recorded, read once at class load from
         * autologon.recording.skip_for_usergroups; null means no groups are configured.
         */
        private static Long[] skipRecordingForUGList = null;
	/**
	 * Maps each local forward port, as a string, to the ForwardingClient that opened it, so
	 * termination can stop that forward.
	 */
	public static HashMap<String, ForwardingClient> portVsFwdClientHashmap = new HashMap<String, ForwardingClient>();
	static {
		// The locale codes are fixed strings, and getLocaleId falls back to a default for any
		// locale not listed here.
		localeMap.put("en_US","1033");
		localeMap.put("en_GB","2057");
		localeMap.put("fr_BE","2060");
		localeMap.put("fr_CA","3084");
		localeMap.put("en_CA","4105");
		localeMap.put("fr_FR","1036");
		localeMap.put("fr_CH","4108");
		localeMap.put("de_DE","1031");
		localeMap.put("de_CH","2055");
		localeMap.put("it_IT","1040");
		localeMap.put("ja_JP","3758162961");
		localeMap.put("ko_KR","3758162962");
		localeMap.put("no_NO","1044");
		localeMap.put("no_NO_NY","2068");
		localeMap.put("ru_RU","1049");
        localeMap.put("es_MX","2058");
        localeMap.put("es_ES","1034");
        localeMap.put("sv_SE","1053");    //No I18N
        skipRecordingForUGList = PMPUtils.getValidLongIds("autologon.recording.skip_for_usergroups");
                // The static logger is null until this assignment, so nothing earlier in this
                // initializer can log through it.
                logger = Logger.getLogger(HandshakeManager.class.getName());               
                try{
	            	// The tunnel port pool starts at sshtunnel.landingserver.start_port, default
	            	// 50100. A value that fails to parse falls back to 50100 and the error is
	            	// logged.
	            	forwardPort.add(Integer.valueOf(PasstrixliteUtil.getSystemProperty("sshtunnel.landingserver.start_port", "50100").trim()));
                }
                catch(Exception e){
                	forwardPort.add(50100);
                	logger.info("[HandshakeManager]: Setting first port to 50100");
                	logger.log(Level.SEVERE,e.getMessage());
                }
                sessionIdMap = new HashMap<String, SessionInformation>();
                // A static final field declared without a value has to be assigned exactly once in
                // a static initializer, which is done here for the lock.
                MANAGER_LOCK=new Object();
	}
	/**
	 * Opens an SSH connection through the given credential chain and starts a local forward from
	 * tunnelBindDomainName:port to targetDnsName:targetPort, returning the local port as a string.
	 * The port comes from the pool. A bind failure reported as "failed to local forwarding server"
	 * makes it try the next pool port until one binds. Any other SSH error, or a client that is
	 * not authenticated, raises an exception. On success the client and forward are registered
	 * under the landing-server name and port for later teardown.
	 */
	private static String getForwardClientPort(Credentials[] credentialArray, String landingServerDNSName, String targetDnsName, int targetPort) throws Exception{
		HashMap<Integer, SshClient> portVsConn = new HashMap<Integer, SshClient>();
		if (landserVsPortClientHashmap.containsKey(landingServerDNSName)) {
		} else {
			landserVsPortClientHashmap.put(landingServerDNSName, new HashMap<Integer, SshClient>());
		}
		portVsConn = landserVsPortClientHashmap.get(landingServerDNSName);
		int port = getNextPort();
		// The connector is used in non-terminal mode with the first credential as its target; only
		// the SSH client it produces is kept.
		VTConnector connector = new VTConnector(credentialArray);
		connector.setIsTerminal(false);
		connector.targetCred = credentialArray[0];
		SshClient ssh = null;
		try{
			connector.connectSsh();
			ssh = connector.getSSHClient();
		}catch(Exception exception){
			logger.log(Level.SEVERE, exception.getMessage(), exception);
		}
		if(ssh.isAuthenticated()) {
			logger.log(Level.FINER, "Trying with port: " + port);
			ForwardingClient fwd = new ForwardingClient(ssh);
			while (true){
				try{
					fwd.startLocalForwarding(HandshakeManager.tunnelBindDomainName, port, targetDnsName, targetPort);
					portVsFwdClientHashmap.put(""+port, fwd);
					portVsConn.put(port, ssh);
					landserVsPortClientHashmap.put(landingServerDNSName, portVsConn);
					logger.log(Level.FINER, "Local port forwarding SUCCESS : Dnsname : " + landingServerDNSName + " : Port : " + port + " : ");
					break;
				}
				catch (SshException e) {
					logger.log(Level.FINER, "EXCEPTION ", e);
					logger.log(Level.FINER, "MESSAGE " + e.getMessage());
					// Only the bind failure is retried, matched case-insensitively on the
					// exception message, and each retry takes a new port from the pool.
					if (e.getMessage().toLowerCase().contains("failed to local forwarding server")) { // No I18N
						port = getNextPort();
						String message = "CAPTURED Bind error. Trying next available port: " + port;
						logger.log(Level.FINER, message);
                        continue;
                    }
                    logger.log(Level.SEVERE, "Error in local port forwarding", e);
                    throw new Exception();
                }
            }
        }else{
            logger.log(Level.SEVERE, "Authentication failure for landing server");
            throw new Exception();
        }
        return ""+port;
    }
    
    /**
     * Hands out the smallest pooled port. If that empties the pool, the next higher port is added,
     * so the pool is non-empty after every call. Example: pool {50100} returns 50100 and becomes
     * {50101}; after addFreePort(50100) the pool is {50100, 50101}, and 50100 is handed out again.
     * Ports that are multiples of 100 from 50300 upward are logged at INFO.
     */
    public static synchronized int getNextPort() {
        int port = forwardPort.poll();
        if(port % 100== 0 && port >= 50300) {
            String message = "[HandshakeManager]: Last port used to connect landing server - " + port;
            logger.log(Level.INFO,message);
        }
        if (forwardPort.isEmpty()) {
           forwardPort.add(port + 1);
        }
        return port;
   }

       /**
        * Returns a port to the pool, synchronized on the class together with getNextPort. Adding a
        * port that is already pooled stores it twice, because PriorityQueue keeps duplicates.
        */
       public static synchronized void addFreePort(int port) {
           forwardPort.add(port);
       }

	/*
 *
 *      This is the session Plugin  which implements SessionInterface and is
        called on various events on server based on the started session lifecycle
	        here we use this plguin to get the session started ands session terminated
 *      events and do auditing there
 *
 */
public SessionInterface getSessionPlugin() {
	        // Lazily creates the shared session plugin and returns it on later calls.
	        if (session == null) {
	                session = new SessionPlugin();
	        }
	        return session;
    }

	/**
	 * Follows each gateway session through creation, login and termination. Creation stores the
	 * session in sessionIdMap and starts recording bookkeeping, and login marks it as logged in
	 * and audits the start. Termination audits the end, hands the recording to a background job,
	 * closes any landing-server tunnel and drops the map entry.
	 */
	class SessionPlugin implements SessionInterface{
        
        /**
         * Runs when the gateway creates a session. The protocol is inferred from the recording
         * file name: ".vncv" is VNC, ".sshv" is SSH, and anything else or no file is RDP. With an
         * audit id present, it does four things: maps the SSO session to this remote session,
         * registers the recording when sessionRecord is "1", flags multi-monitor sessions, and
         * links a non-empty SESSION_LINK_ID or removes an empty one. Errors are logged and not
         * rethrown.
         */
        public void onSessionCreated(String sessionId, SessionInformation si, SessionReaderInterface reader){
            logger.finest("Session Plugin OnSessionCreated");             
            try {
                // RecordedSessionAuditID keeps the handshake's audit id under its own key, and
                // login and termination use it to link their new audit rows to the recording.
                si.getProperties().put("RecordedSessionAuditID",(String)si.getProperties().get("auditId"));
                String protocol = "RDP";
                String orgId = OrganizationUtil.getOrgIdForAgentKey((String)si.getProperties().get("orgId"));
                String isClientCall = (String)si.getProperties().get("isClientCall");
                String skipOrganizationFilter = (String)si.getProperties().get("skipOrganizationFilter");
                String isMSPAdmin = (String)si.getProperties().get("isMSPAdmin");
                PMPThreadLocal.setOrganization(orgId);
                PMPThreadLocal.setIsClientCall(isClientCall);
                PMPThreadLocal.setSkipOrganizationFilter(skipOrganizationFilter);
                PMPThreadLocal.setIsMSPAdmin(isMSPAdmin);                
                int numericId = si.getNumericId();
                String sessionID = si.getSessionId();                
                String fileName = si.getRecordingFile();
                if (fileName != null && fileName.endsWith(".vncv")) {
                    protocol = "VNC";
                }
                if (fileName != null && fileName.endsWith(".sshv")) {
                    protocol = "SSH";
                }
                Object auditId = si.getProperties().get("auditId");                
                si.getProperties().put("FILENAME", fileName);                
                synchronized (sessionIdMap) {
                    sessionIdMap.put(si.getSessionId() , si );
                }
                if(auditId!=null) {
                    AutologonUtils.addUserAndRemoteSessionMapping(RDPAction.sessionIdFromSSOMap.get(auditId), sessionID, protocol, 0L);
                    // sessionRecord is the "1"/"0" flag written in onHandshake.
                    if(((String)si.getProperties().get("sessionRecord")).equals("1")) {
                        RecordingAutoLogonUtil.recordFileOnSessionCreation(auditId, fileName, protocol, numericId, sessionID);
                    }
                    // Multi-monitor marking needs a monitors configuration and is skipped when
                    // ClientUtil.isROServer is true.
                    if(si.getConfig().monitors != null && !ClientUtil.isROServer) {
                        MultiMonitorUtil.setAsMultiMonitor(Long.parseLong((String) auditId));
                    }
                    String sessionLinkID = (String)si.getProperties().get("SESSION_LINK_ID");                    
                    if(sessionLinkID!=null && !"".equals(sessionLinkID)){
                        HandShakeUtils.getInstance().setSessionLink(sessionLinkID, auditId);
                    }else if("".equals(sessionLinkID)){
                        si.getProperties().remove("SESSION_LINK_ID");
                    }

                }
                // The listener only logs each event at FINEST; all session bookkeeping is done by
                // this plugin's own callbacks.
                si.setListener(new SessionListenerExt()
                {
                        public void onClientDisconnected(SessionInformation si){
                            logger.log(Level.FINEST,"onClientDisconnected");
                        }

                        public void onClose(SessionInformation si){
                            logger.log(Level.FINEST,"onClose");
                        }

                        public void onCreate(SessionInformation si){
                            logger.log(Level.FINEST,"onCreate");
                        }

                        public void onGiveControl(SessionInformation si){
                            logger.log(Level.FINEST,"onGiveControl");
                        }

                        public void onJoinCloseModeChange(int param){
                            logger.log(Level.FINEST,"onJoinCloseModeChange");
                        }

                        public void onJoinModeChange(int param){
                            logger.log(Level.FINEST,"onJoinModeChange");
                        }

                        
                        public void onLoggedin(SessionInformation sessionInfo){
                            logger.log(Level.FINEST,"onLoggedin");
                        }

                        public void onRefuseControl(SessionInformation si){
                            logger.log(Level.FINEST,"onRefuseControl");
                        }

                        public void onRequestControl(SessionInformation si, SessionInformation si1){
                            logger.log(Level.FINEST,"onRequestControl");
                        }

                        public void onRequestJoin(SessionInformation si, SessionInformation si1){
                            logger.log(Level.FINEST,"onRequestJoin");
                        }
                        public void onSessionPaused(SessionInformation sessioninformation) {
                            logger.log(Level.FINEST,"onSessionPaused");
                        }
                        public void onTakeBackControl(SessionInformation si){
                            logger.log(Level.FINEST,"onTakeBackControl");
                        }
                });
            }catch(Exception exc) {
                logger.log(Level.SEVERE, exc.getMessage());
                logger.log(Level.FINEST, exc.getMessage(), exc);
            }finally {
                PMPThreadLocal.clearClientThreadSettings();
            }
            
        }

		/**
		 * Cleans up after a gateway session ends, using the SessionInformation saved in
		 * sessionIdMap rather than the reader. If the session was never registered, the first
		 * property read throws and the catch only logs it. The steps run in this order: optional
		 * ADMP clean-up, the recording job, landing-tunnel teardown, end-of-session work for
		 * sessions that logged in, then removal of the map entry and of the audit id's SSO
		 * mapping.
		 */
		public void onSessionTerminated(String sessionId, SessionReaderInterface reader) {
			try {
				logger.finest(" In RDPSession plugin OnSessionterminated");
                           String protocol = "RDP";
                           SessionInformation sessionInfo;
                           synchronized (sessionIdMap) {
                               sessionInfo = sessionIdMap.get(sessionId);
                           }
                           String orgId = OrganizationUtil.getOrgIdForAgentKey((String)sessionInfo.getProperties().get("orgId"));
                           String isClientCall = (String)sessionInfo.getProperties().get("isClientCall");
                           String skipOrganizationFilter = (String)sessionInfo.getProperties().get("skipOrganizationFilter");
                           String isMSPAdmin = (String)sessionInfo.getProperties().get("isMSPAdmin");
                           String fileName = (String)sessionInfo.getProperties().get("FILENAME");
                           if(fileName!=null && fileName.endsWith(".vncv")) {
                                   protocol = "VNC";                                                       
                           }
                           if(fileName!=null && fileName.endsWith(".sshv")) {
                            protocol = "SSH";                                                       
                           }                                               
                           String auditId = (String) sessionInfo.getProperties().get("auditId");  

                           // With ADMP.elevate.groups.in.connection set to "true", the account's
                           // JIT configuration type picks the call, run under the session's
                           // organization. "PAM", in any case, uses delegateAccount; any other
                           // type uses removeADMPActions.
                           OrganizationUtil.doThisForGivenOrg(x ->{
                            if(auditId != null && "true".equals(PasstrixliteUtil.getSystemProperty("ADMP.elevate.groups.in.connection", "false"))) {
                                Row row1 = AuditUtils.getAuditRow(auditId);
                                Long accessControlId = AccessControlUtils.getAccessControlId((Long)row1.get("ACCOUNTID"));
                                Long accountId = (Long)row1.get("ACCOUNTID");
                                Long resourceId = (Long)row1.get("RESOURCEID");
                                if ("PAM".equalsIgnoreCase(PAMConnector.pamAccess.getJITConfigurationType(accessControlId))) {
                                    PAMConnector.pamAccess.delegateAccount(resourceId, accountId);
                                } else {
                                    PAMConnector.pamAccess.removeADMPActions(resourceId, accountId, accessControlId);                                    
                                }   
                            }
                            return null;
                           }, new Long(orgId));
                           // Only organization and MSP-admin flags are set here; the client-call
                           // and filter flags are added just before the login-only work below.
                           PMPThreadLocal.setOrganization(orgId);
                           PMPThreadLocal.setIsMSPAdmin(isMSPAdmin);
                           int numericId = sessionInfo.getNumericId();
                           String sessionID = sessionInfo.getSessionId();
                           logger.log(Level.FINEST, "auditId {0} and fileName {1} in onsessionterminated method", new Object[]{auditId, fileName});
                           // A recorded session gets a RecordFileOnSessionCloseJob, posted to the
                           // threads API with 5L as its second argument. The job carries the
                           // audit, user, file, numeric and session ids, the resource and DNS
                           // names, and the last-access time.
                           if("1".equals(sessionInfo.getProperties().get("sessionRecord"))) {
                               String ipAddress = (String)sessionInfo.getProperties().get("ipAddress");
                               String operatedBy =(String)sessionInfo.getProperties().get("operatedBy") ;
                               String userName = operatedBy != null?PMPUtils.getUserName(Long.valueOf(Long.parseLong(operatedBy))):I18NUtil.getMsg("java.AddAccountAction.NA");
                               String resourceName = (String)sessionInfo.getProperties().get("resourceName");
                               String dnsName =(String)sessionInfo.getProperties().get("dnsName");
                               String lastAccessedTime=(String)sessionInfo.getProperties().get("lastAccessedTime");

                               PMPJSON jobProperties = new PMPJSON();
                               jobProperties.put("AUDIT_ID",auditId);
                               jobProperties.put("USER_NAME",userName);
                               jobProperties.put("IPADDRESS",ipAddress);
                               jobProperties.put("FILE_NAME",fileName);
                               jobProperties.put("NUMERIC_ID", numericId);
                               jobProperties.put("SESSION_ID", sessionID);
                               jobProperties.put("RESOURCE_NAME", resourceName);
                               jobProperties.put("DNS_NAME", dnsName);
                               jobProperties.put("LAST_ACCESSED_TIME", lastAccessedTime);
                               RecordFileOnSessionCloseJob jobObj= new RecordFileOnSessionCloseJob(jobProperties);
                               PasstrixAPIFactory.getThreadsApi().postNewJob(jobObj, 5L);
                               
                            }

                         // For a PAM tunnel session, the forward is found by LandingServerDNSNAME
                         // and the "port" property. The SSH client is disconnected, the port goes
                         // back to the pool, and the forward is stopped and removed. If any map
                         // entry is absent, that is logged at FINER and teardown stops there.
                         if (FeatureEditionMapper.isPAM() && "TUNNEL".equals(sessionInfo.getProperties().get("LandingServerMethod"))){
						    String dnsName = (String)sessionInfo.getProperties().get("LandingServerDNSNAME");
							int port = Integer.parseInt((String)sessionInfo.getProperties().get("port"));
							HashMap<Integer, SshClient> portVsConn = new HashMap<Integer, SshClient>();
							portVsConn = landserVsPortClientHashmap.get(dnsName);
							if(portVsConn != null) {
								SshClient sshClient = portVsConn.get(port);
								if(sshClient != null) {
									sshClient.disconnect();
									logger.log(Level.FINER, "Closed the landing server tunnel successfully");
									addFreePort(port);
									portVsConn.remove(port);
									if(portVsFwdClientHashmap.containsKey(""+port)){
										String message = "Killing local forwarding port - " + port;
										logger.log(Level.FINER,message);
										portVsFwdClientHashmap.get(""+port).stopLocalForwarding("localhost",port, true);
										portVsFwdClientHashmap.remove(""+port);
									} else {
										String message = "unable to get local forwarding port - " + port;
										logger.log(Level.FINER,message);
									}
									logger.log(Level.FINER, "Removed the mapping for the port for reuse");
								} else {
									logger.log(Level.FINER,"Unable to get the sshclient with the designated port");
								}
							} else {
								logger.log(Level.FINER,"Unable to get the port client hashmap with the landing server dns");
							}
                        }
									
                           // ISCORRECTSESSION is set only by onSessionLogin, so sessions that
                           // never logged in skip the end audit, the link callback and the
                           // help-desk update.
                           String isValidSession = (String) sessionInfo.getProperties().get("ISCORRECTSESSION");    
                           if(isValidSession!=null) {
                            PMPThreadLocal.setIsClientCall(isClientCall);
                            PMPThreadLocal.setSkipOrganizationFilter(skipOrganizationFilter);
                            
                               String resourceName = PersistenceHandler.getResourceName(Long.parseLong((String)sessionInfo.getProperties().get("resourceId")));
                               String accountName = (String) sessionInfo.getProperties().get("user");
                               String dnsName = (String) sessionInfo.getProperties().get("server");                                            
                               String sessionIdFromSSO=(String) sessionInfo.getProperties().get("sessionIdFromSSO");  
                               PassTrixFilter.sessionIDSSOFromCookie.set(sessionIdFromSSO);
                               String ipAddress = (String)sessionInfo.getProperties().get("ipAddress");
                               String operatedBy =(String)sessionInfo.getProperties().get("operatedBy") ;
                               String auditTableName = MSPUtil.getAuditTableName();
                               String clientTypeStr = (String)sessionInfo.getProperties().get("clientType");
                               int clientType = 1;
                               if(clientTypeStr!= null && !"".equals(clientTypeStr)){
                                   clientType = Integer.parseInt(clientTypeStr);
                               }
                               String userName = I18NUtil.getMsg("java.AddAccountAction.NA");
                               PMPThreadLocal.setCustomVariablesElement("RELATED_AUDIT_ID", String.valueOf(sessionInfo.getProperties().get("auditId")));
                               PMPThreadLocal.setCustomVariablesElement("RELATED_AUDIT_TABLE_ID", String.valueOf(AuditUtils.AuditTableId.PTRX_USERAUDIT.getTableId()));
                               // Removes the SSO-to-remote-session mapping that onSessionCreated
                               // added for this gateway session id.
                               AutologonUtils.removeUserAndRemoteSessionMapping(RDPAction.sessionIdFromSSOMap.get(auditId), new String[]{sessionId}); 
                               if(operatedBy !=null){
                                   userName = PMPUtils.getUserName(Long.parseLong(operatedBy));
                                   String proto = (String)sessionInfo.getProperties().get("protocol");
                                   proto = proto==null ? "RDP" : proto;
                                   // The end audit returns the inserted data, and its last
                                   // audit-table row gives the new audit id. That id is linked to
                                   // the recording's audit id in the autologon mapper table when
                                   // the protocol's recording configuration is "true":
                                   // RECORDRDPSESSION, RECORDCLISESSION, or RECORDVNCSESSION for
                                   // any other protocol.
                                   DataObject dObj = PersistenceHandler.resourceAudit(resourceName, accountName, userName.replace("\\\\","\\"), ipAddress, AuditConstants.autoLogonSessionEnd, I18NUtil.getMsg("java.AuditConstants.AutoLogon_Session_End_Reason",new String[]{proto,dnsName}), null, null, auditTableName, clientType, null, null, sessionId, null, null, null);
                                   if(dObj!=null) {
                                       Row row = dObj.getLastRow(auditTableName);
                                       Long newAuditId = (Long)row.get("AUDITID");
                                       String recordedSessionAuditId = (String)sessionInfo.getProperties().get("RecordedSessionAuditID");
                                       String tableName = MSPUtil.getAutoLogonMapperTableName();                                                       
                                       String recordSession ="";
                                       if("RDP".equals(proto)){
                                           recordSession = PMPUtils.getConfiguration("RECORDRDPSESSION");
                                       }else if("SSH".equals(proto)){
                                           recordSession = PMPUtils.getConfiguration("RECORDCLISESSION");
                                       }else{
                       recordSession = PMPUtils.getConfiguration("RECORDVNCSESSION");
                                       }
                                       if("true".equals(recordSession)){
                                           RecordingAutoLogonUtil.addAutoLogonHelper(tableName, String.valueOf(newAuditId), recordedSessionAuditId);
                                       }

                                       // windows session id
                                       if(FeatureEditionMapper.isPAM()) {
                                           // Under PAM, the Windows logon session id from the RDP
                                           // configuration is closed by setting END_TIME on the
                                           // row markSessionStart wrote. Each failure in this
                                           // block is only logged at FINEST.
                                           Long recordedSessionAuditIdParser = null;
                                           SessionInfo windowsSessionInfo = null;
                                           try {
                                               recordedSessionAuditIdParser = Long.parseLong(recordedSessionAuditId);
                                           } catch(Exception exception){
                                               logger.finest("parsing recordedSessionAuditId failed, unable to delete windows session id");
                                           }

                                           if(recordedSessionAuditIdParser != null) {
                                               windowsSessionInfo = ((RdpConfig)(Object)sessionInfo.getConfig()).session;
                                               if(windowsSessionInfo == null) {
                                                   logger.finest("windows session info is null, unable to delete windows session id");
                                               } else {
                                                   try {
                                                    markSessionEnd(recordedSessionAuditIdParser, Long.valueOf(windowsSessionInfo.logId));
                                                   } catch(Exception exception) {
                                                       logger.finest("delete windows session id failed, unable to delete windows session id");
                                                   }
                                               }
                                           }
                                       }
                                   }	   
                               } 
                               // A linked session calls back the service desk with the link id and
                               // app name; both properties are then removed from the session.
                               String sessionLinkID = (String)sessionInfo.getProperties().get("SESSION_LINK_ID");                                   
                               if(sessionLinkID!=null && !"".equals(sessionLinkID)){
                                   String appName = (String)sessionInfo.getProperties().get("APP_NAME");
                                   SDPODIntegrationUtil.invokeCallBackURL(sessionLinkID, appName);
                                   sessionInfo.getProperties().remove("SESSION_LINK_ID");
                                   sessionInfo.getProperties().remove("APP_NAME");
                               }
                               //For Service Desk Plus - ServiceDesk IT Requests                                     
                               String changeId = AuditAPIUtil.getHelpDeskRequestId(auditId);
                               // A help-desk change id recorded for the audit triggers a change
                               // update, but only when SDPOP settings are configured and recording
                               // is enabled for it. The update carries the session type and the
                               // change's current description.
                               String type = AuditAPIUtil.getSessionType(auditId);
                               if(HelpDeskUtil.isHelpDeskSettingsConfigured("SDPOP") && HelpDeskUtil.isRDPRecordEnabledforApp("SDPOP") && MSPUtil.isValid(changeId)){
                                   String description = ServiceDeskPlusOnPremiseImpl.getChangeDescription(changeId);
                                   ServiceDeskPlusOnPremiseImpl.invokeUpdateChangeSDPAPI(auditId, changeId, type, description);
                               }                                           
                           }                                       
                            // Map removal runs for every session that reaches this point, logged
                            // in or not. If more than 500 entries remain afterwards, that is
                            // logged as critical.
                            synchronized (sessionIdMap) {
                                sessionIdMap.remove(sessionId);
                            }
                            RDPAction.sessionIdFromSSOMap.remove(auditId);
                            if(sessionIdMap.size() > 500) {
                            	logger.severe("SessionIdMap size is " + " " +sessionIdMap.size()+" " +"which is really critical.. check the system for errors");
                            }
                    }catch(Exception exc) {
                            logger.log(Level.INFO, exc.getMessage());
                            logger.log(Level.FINEST, exc.getMessage(), exc);
                    }finally {
                    	PMPThreadLocal.clearClientThreadSettings();
                    }
		
		}

		/**
		 * Runs when the remote login succeeds. It sets ISCORRECTSESSION, which gates termination's
		 * end-of-session work, and registers the session again in sessionIdMap, replacing the
		 * entry made at creation. It then writes the autologon start audit, whose new audit id is
		 * linked to the recording and, under PAM, stored with the Windows logon session id through
		 * markSessionStart. finally resets the SSO cookie thread-local and the thread settings.
		 */
		public void onSessionLogin(String sessionKey, SessionInformation si) {
			si.getProperties().put("ISCORRECTSESSION", "true");
			String sessionId = si.getSessionId();            
			synchronized (sessionIdMap) {
				sessionIdMap.put(si.getSessionId() , si );
			}
			// These reads happen before the try block, so a missing or non-numeric resourceId
			// throws out of the callback before any thread state has been set.
			String resourceName = PersistenceHandler.getResourceName(Long.parseLong((String)si.getProperties().get("resourceId")));
			String accountName = (String) si.getProperties().get("user");
			String dnsName = (String) si.getProperties().get("server");                
            String sessionIdFromSSO=(String) si.getProperties().get("sessionIdFromSSO");  
            PassTrixFilter.sessionIDSSOFromCookie.set(sessionIdFromSSO);
			String ipAddress = (String)si.getProperties().get("ipAddress");
            String orgId = OrganizationUtil.getOrgIdForAgentKey((String)si.getProperties().get("orgId"));
            String isClientCall = (String)si.getProperties().get("isClientCall");
            String skipOrganizationFilter = (String)si.getProperties().get("skipOrganizationFilter");
            String isMSPAdmin = (String)si.getProperties().get("isMSPAdmin");
            PMPThreadLocal.setOrganization(orgId);
            PMPThreadLocal.setIsClientCall(isClientCall);
            PMPThreadLocal.setSkipOrganizationFilter(skipOrganizationFilter);
            PMPThreadLocal.setIsMSPAdmin(isMSPAdmin);      		
            PMPThreadLocal.setCustomVariablesElement("RELATED_AUDIT_ID", String.valueOf(si.getProperties().get("auditId")));
            PMPThreadLocal.setCustomVariablesElement("RELATED_AUDIT_TABLE_ID", String.valueOf(AuditUtils.AuditTableId.PTRX_USERAUDIT.getTableId()));
			try {
				String operatedBy = (String)si.getProperties().get("operatedBy");
				String auditTableName = MSPUtil.getAuditTableName();
				String clientTypeStr = (String)si.getProperties().get("clientType");
                int clientType = 1;
                if(clientTypeStr!= null && !"".equals(clientTypeStr)){
                	clientType = Integer.parseInt(clientTypeStr);
                }
				 String userName = I18NUtil.getMsg("java.AddAccountAction.NA");
				if(operatedBy !=null) {
				  userName = PMPUtils.getUserName(Long.parseLong(operatedBy));
	    		  String proto = (String)si.getProperties().get("protocol");
	    		  proto = proto==null ? "RDP" : proto;
                  DataObject dObj = PersistenceHandler.resourceAudit(resourceName, accountName, userName.replace("\\\\","\\"), ipAddress, AuditConstants.autoLogonSessionStart, I18NUtil.getMsg("java.AuditConstants.AutoLogon_Session_Start_Reason",new String[]{proto,dnsName}), null, null, auditTableName, clientType, null, null, sessionId, null, null, null);
				  if(dObj != null) {
					  Row row = dObj.getLastRow(auditTableName);
					  Long newAuditId = (Long)row.get("AUDITID");
					  String recordedSessionAuditId = (String)si.getProperties().get("RecordedSessionAuditID");
					  String tableName = MSPUtil.getAutoLogonMapperTableName();
					  String recordSession ="";
					  if("RDP".equals(proto)){
						  recordSession = PMPUtils.getConfiguration("RECORDRDPSESSION");
					  }else if("SSH".equals(proto)){
						  recordSession = PMPUtils.getConfiguration("RECORDCLISESSION");
					  }else{
		                          recordSession = PMPUtils.getConfiguration("RECORDVNCSESSION");
					  }
					  if("true".equals(recordSession)){
					     RecordingAutoLogonUtil.addAutoLogonHelper(tableName, String.valueOf(newAuditId), recordedSessionAuditId);
					  }					  

						// windows session id
					  if(FeatureEditionMapper.isPAM()) {
						  Long recordedSessionAuditIdParser = null;
						  SessionInfo windowsSessionInfo = null;
						  try {
							  // An early return here skips only saving the Windows session id. The
							  // start audit and recording link are already written, and finally
							  // still runs.
							  recordedSessionAuditIdParser = Long.parseLong(recordedSessionAuditId);
						  } catch(Exception exception){
							  logger.finest("parsing recordedSessionAuditId failed, unable to save windows session id");
							  return;
						  }

						  windowsSessionInfo = ((RdpConfig)(Object)si.getConfig()).session;
						  if(windowsSessionInfo == null) {
							  logger.finest("windows session info is null, unable to save windows session id");
							  return;
						  }

						  try {
							markSessionStart(recordedSessionAuditIdParser, Long.valueOf(windowsSessionInfo.logId));
						  } catch(Exception exception) {
							  logger.finest("saving windows session id failed, unable to save windows session id");
						  }
					  }
				 }
			  }
		    }catch(Exception exc) {
			    logger.log(Level.SEVERE, exc.getMessage(), exc);
		    } finally {
			    PassTrixFilter.sessionIDSSOFromCookie.set(null);
			    PMPThreadLocal.clearClientThreadSettings();
		    }
	    }
	}

  /**
   * Inserts one row into the table named by MSPUtil.getWindowsSessionIdTableName, holding the
   * audit id, the Windows session id and the current time as START_TIME. markSessionEnd later sets
   * END_TIME on rows matching the same pair.
   */
  private void markSessionStart(Long auditId, Long windowsSessionId) throws Exception{
	  String windowsSessionIdTableName = MSPUtil.getWindowsSessionIdTableName();
	  InsertQueryImpl insertMetaInfo=new InsertQueryImpl(windowsSessionIdTableName,1);
	  Row row=new Row(windowsSessionIdTableName);
	  row.set("AUDITID", auditId);
	  row.set("WINDOWS_SESSION_ID", windowsSessionId);
	  row.set("START_TIME", new Timestamp(System.currentTimeMillis()));
	  insertMetaInfo.addRow(row);
	  PersistenceHandler.persistence.add(insertMetaInfo);
  }

    /**
     * Sets END_TIME to the current time on rows whose AUDITID and WINDOWS_SESSION_ID both match
     * the given values.
     */
    private void markSessionEnd(Long auditId, Long windowsSessionId) throws Exception{
		String windowsSessionIdTableName = MSPUtil.getWindowsSessionIdTableName();
		UpdateQuery updateMetaInfo=new UpdateQueryImpl(windowsSessionIdTableName);
		Criteria criteria = new Criteria(Column.getColumn(windowsSessionIdTableName,"AUDITID"),auditId,0).and(
						new Criteria(Column.getColumn(windowsSessionIdTableName,"WINDOWS_SESSION_ID"),windowsSessionId,0)
		);
		
		updateMetaInfo.setCriteria(criteria);
		updateMetaInfo.setUpdateColumn("END_TIME",new Timestamp(System.currentTimeMillis()));
		PersistenceHandler.persistence.update(updateMetaInfo);

    }
	
	public UserListInterface getUsersPlugin() {
		return null;
	}

	public ServerListInterface getServersPlugin() {
		return null;
	}

	
	/**
	 * Does nothing with the gateway configuration; settings used here are read from system
	 * properties and stored configuration when each call runs.
	 */
	public void initialize(Config config) {

	}
	
    /**
     * Handles requests to join an existing session, either view-only or as a collaborator.
     */
    class ShadowingPlugin implements ShadowingInterface{
        
        public void onExit(SessionInformation sessioninformation){
            logger.finest("On Exit called in shadow plugin");
        }

        /**
         * Admits a join only when three checks pass: the request's numeric id equals the one
         * stored with the session details for sessionIdentifier, a recorded-session row exists for
         * that id, and the session start key is valid. It then finds the live session through
         * manager and sets the join mode. Every failure, including a null manager or unknown
         * identifier, ends in a ClientException.
         */
        public void onHandshake(Map<String, String> properties) throws ClientException{
            try {
            	logger.finest("onHandshake called in shadow plugin");
				String numericId  = properties.get("id");
                String sessionIdentifier = properties.get("sessionIdentifier");
                JSONObject sessionDetails = SessionTracker.getSessionDetails(sessionIdentifier);
                if(!(numericId.equals(sessionDetails.optString("numericId")))) {
                    throw new ClientException("Invalid numericId received in parameters");
                }
                String orgId = OrganizationUtil.getOrgIdForAgentKey(sessionDetails.optString("orgId"));
                String isClientCall = sessionDetails.optString("isClientCall", null);
                String skipOrganizationFilter = sessionDetails.optString("skipOrganizationFilter", null);
                String isMSPAdmin = sessionDetails.optString("isMSPAdmin", null);
                PMPThreadLocal.setOrganization(orgId);
                PMPThreadLocal.setIsClientCall(isClientCall);
                PMPThreadLocal.setSkipOrganizationFilter(skipOrganizationFilter);
                PMPThreadLocal.setIsMSPAdmin(isMSPAdmin);
                if(!isValidJoinRequest(numericId)) {
                    throw new ClientException("Invalid numeric Id - Join not allowed for numericId: "+numericId);
                }
                if(!SessionTracker.validateRDPSessionStartKey(sessionIdentifier)) {
                    throw new ClientException("Session key doesn't match - Join not allowed for numericId: "+numericId);
                }
                SessionInformation si = null;
                // A nine-character numeric id is looked up as an int and any other length as a
                // string; for example, "123456789" calls getSessionInfo(123456789).
                if (numericId.length() == 9) {
                    si = manager.getSessionInfo(Integer.parseInt(numericId));
                }
                else {
                    si = manager.getSessionInfo(numericId);
                }
                Long userId = Long.parseLong(sessionDetails.optString("userId"));
                
                String userRole = null;
                try {
                    userRole = PMPUserUtil.getUserRole(userId);
                } catch (Exception e1) {
                    logger.log(Level.SEVERE,"Exception in getting userRole", e1);
                }
                
                try {
                			//by default, whenever an user joins a session, it will be in join mode 
                			//i.e only spectate mode, no control over the session can be taken
                    si.setJoinMode(1);
                    
                	// Only users whose role includes RemoteSessionJoin can reach collaborate mode
                	// (0). Under a RAM license the join must first pass
                	// isJoinOrCollaborateAllowed, or the exception below refuses it.
                	// IS_COLLABORATE is honoured only in RAM-only editions, through
                	// Boolean.valueOf, so "true" in any case. A role that failed to load is passed
                	// on as null.
                	if(PMPRoleUtil.doesRoleContainFeatureRole(userRole, Roles.FeatureRole.get("RemoteSessionJoin").roleName)){
                        	boolean isCollaborate = FeatureEditionMapper.isRAMOnly() ? Boolean.valueOf(sessionDetails.optString("IS_COLLABORATE")).booleanValue(): false;
                        	if(FeatureEditionMapper.isRAMLicensed()){
                                if(!isJoinOrCollaborateAllowed(userId,si.getSessionId())) {
                                    throw new Exception("Join / Collaborate is not allowed for user id : "+userId); //No I18N
                                }
                                if(isCollaborate){
									si.setJoinMode(0);
                                }else{
									si.setJoinMode(1);
                                }
                        	}else{
								si.setJoinMode(1);
                        	}      		
          		}
          } catch (IOException ex) {
            logger.log(Level.SEVERE, "IO Exception", ex);
            throw new ClientException(ex);
          } catch (AccessException ex) {
            logger.log(Level.SEVERE, "Access Exception", ex);
            throw new ClientException(ex);
          } catch (Exception e) {
                logger.log(Level.SEVERE, "exception in onHandShake ", e);
                throw new ClientException(e);
            }
        
              }catch(Exception e) {
            	  logger.log(Level.SEVERE, e.getMessage(), e);
            		 throw new ClientException(e);
            	  }finally {
            	                	    PMPThreadLocal.clearClientThreadSettings();
            	                	}
        }

        /**
         * A join request is valid when the recorded-session table has at least one row whose
         * NUMERICID equals the given id; only AUDITID is selected for this test.
         */
        private boolean isValidJoinRequest(String numericId) throws Exception {
            String recordedSessionTable = MSPUtil.getRecordedSessionTableName();
            SelectQuery select = new SelectQueryImpl(new Table(recordedSessionTable));
            select.addSelectColumn(Column.getColumn(recordedSessionTable, "AUDITID"));
            select.setCriteria(new Criteria(Column.getColumn(recordedSessionTable, "NUMERICID"), numericId, 0));
            DataObject dObj = PersistenceHandler.persistence.get(select);
            return dObj.containsTable(recordedSessionTable);
        }

        /**
         * Allows a join or collaboration only when three things hold: the session is in
         * sessionIdMap, its audit row can be found through the recorded-session table, and the
         * account's access-control status for the joining user is -1. Outside RAM-only editions
         * the status is taken as -1, so finding the audit row is enough. Any error, such as an
         * unknown session id, returns false. finally clears the thread settings, including the
         * context the caller set.
         */
        private boolean isJoinOrCollaborateAllowed(Long userId, String sessionId){
            try{
                SessionInformation sessionInfo;
                synchronized (sessionIdMap) {
                    sessionInfo = sessionIdMap.get(sessionId);
                }
                String orgId =  OrganizationUtil.getOrgIdForAgentKey((String)sessionInfo.getProperties().get("orgId"));
                String isClientCall = (String)sessionInfo.getProperties().get("isClientCall");
                String skipOrganizationFilter = (String)sessionInfo.getProperties().get("skipOrganizationFilter");
                PMPThreadLocal.setOrganization(orgId);
                PMPThreadLocal.setIsClientCall(isClientCall);
                PMPThreadLocal.setSkipOrganizationFilter(skipOrganizationFilter);
                
                DataObject dataObject = getUserAuditDataObject(sessionId);
                String tableName = MSPUtil.getAuditTableName();
                if(dataObject == null || !dataObject.containsTable(tableName)) {
                    return false;
                }
                Long accountId = (Long) dataObject.getFirstValue(tableName, "ACCOUNTID");
                Long accessControlStatus = FeatureEditionMapper.isRAMOnly() ? ResourceUtils.getResourceAccessControlStatus(accountId, userId) : -1L;
                if(accessControlStatus != null && accessControlStatus.equals(-1L)) {
                    return true;
                }
            }catch (Exception e){
                logger.log(Level.SEVERE,e.getMessage(),e);
            }finally {
                PMPThreadLocal.clearClientThreadSettings();
            }
            return false;
        }

        /**
         * Finds the audit row for a gateway session id by joining the recorded-session table to
         * the audit table on AUDITID, selecting resource and account ids. A query failure is
         * logged and null is returned.
         */
        private DataObject getUserAuditDataObject(String sessionId){
            DataObject dataObject = null;
            try{
                String auditTableName = MSPUtil.getAuditTableName();
                String recordedSessionTableName = MSPUtil.getRecordedSessionTableName();
                SelectQuery select = new SelectQueryImpl(Table.getTable(recordedSessionTableName));
                select.addSelectColumn(Column.getColumn(recordedSessionTableName, "AUDITID"));
                select.addSelectColumn(Column.getColumn(recordedSessionTableName, "SESSIONID"));
                select.addSelectColumn(Column.getColumn(auditTableName, "AUDITID"));
                select.addSelectColumn(Column.getColumn(auditTableName, "RESOURCEID"));
                select.addSelectColumn(Column.getColumn(auditTableName, "ACCOUNTID"));
                select.addJoin(new Join(recordedSessionTableName, auditTableName, new String[]{"AUDITID"}, new String[]{"AUDITID"}, 2));
                select.setCriteria(new Criteria(Column.getColumn(recordedSessionTableName, "SESSIONID"), sessionId, 0));
                dataObject = PersistenceHandler.persistence.get(select);
            }catch(Exception e){
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
            return dataObject;
        }
        
        public void onJoin(SessionInformation sessioninformation){
            logger.finest("OnJoin of shadow plugin ");
        }
    }
    
    /**
     * Looks up a resource's domain, returning an empty string when the lookup throws. It is
     * separate from the inner getDomainName(resourceId, accountId) that the handshake uses.
     */
    public static String getDomainName(Long resourceId){
        String domainName="";
        try{
            domainName = PersistenceHandler.getResourceDomain(resourceId);
        }catch(Exception ex){
            logger.log(Level.SEVERE, "Exception while getting domain name", ex);
        }
        return domainName;
    }
    
	/**
	 * Pauses a live session by gateway session id; an unknown id does nothing, and a failure from
	 * the gateway call is logged and rethrown wrapped.
	 */
	public static void pauseSession(String sessionId) throws Exception{
	    	SessionInformation session;
	    	synchronized (sessionIdMap) {
	    		session = sessionIdMap.get(sessionId);
	    	}
	    	try {
	        if(session!=null) {
                    session.pauseSession(true);
                }
	    	} catch(Exception e) {
	    		logger.log(Level.SEVERE,e.getMessage());
	    		throw new Exception(e);
	    	}
	 }


	/**
	 * Counterpart of pauseSession, passing false to the same gateway call to resume the session.
	 */
	public static void resumeSession(String sessionId) throws Exception{
	    	SessionInformation session;
	    	synchronized (sessionIdMap) {
	    		session = sessionIdMap.get(sessionId);
	    	}
	    	try {
	        if(session!=null)
	        	session.pauseSession(false);
	    	} catch(Exception e) {
	    		logger.log(Level.SEVERE,e.getMessage());
	    		throw new Exception(e);
	    	}
	 }
    
    /**
     * Audits file transfers and folder changes in SSH or RDP gateway sessions and ignores other
     * session types. The path is normalized to forward slashes and split at the last slash, so
     * "C:\data\report.txt" gives target "report.txt" in folder "C:/data". Upload, download, create
     * and remove each pick a message and audit constant; any other operation writes nothing.
     */
    public void onFileOperation(String fileName, Operation operation, SessionInformation sessionInformation) {
        logger.finest("Inside onFileOperation");
        if (!(sessionInformation instanceof SSHHandler) && !(sessionInformation instanceof RdpHandler)) {
            return;
        }
        
        fileName = fileName.replace("\\", "/");
        
        String operationType = "";
        String targetPath = fileName.substring(fileName.lastIndexOf("/") + 1);
        fileName = fileName.substring(0, fileName.lastIndexOf("/"));
        String reason = "";
        String type = "SSH";
        if (sessionInformation instanceof RdpHandler) {
            type = "RDP";
        }
        switch (operation) {
            case UPLOAD :
                reason = I18NUtil.getMsg("java.spark.in_tab.upload_initiated", new String[] {targetPath, fileName, type});
                operationType = AuditConstants.uploadSFTP;
                break;
            case DOWNLOAD:
                reason = I18NUtil.getMsg("java.audit.reason.sftp_download.success", new String[] {targetPath, fileName, type});
                operationType = AuditConstants.downloadSFTP;
                break;
            case CREATE:
                reason = I18NUtil.getMsg("java.ssh.create_folder.audit_message_folder.success_reason", new String[] {targetPath, fileName, type});
                operationType = AuditConstants.remoteFolderCreated;
                break;
            case REMOVE:
                boolean isFolder = true;
                // A removed name containing a dot is audited as a file, otherwise as a folder:
                // "logs" counts as a folder and "a.txt" as a file. Both use the sftpDeleteSuccess
                // audit type.
                if (targetPath.contains(".")) {
                    isFolder = false;
                }
                if (isFolder) {
                    reason = I18NUtil.getMsg("java.sftp.remove_file.audit_message_folder.success_reason", new String[] {targetPath, fileName, type});
                } else {
                    reason = I18NUtil.getMsg("java.sftp.remove_file.audit_message.success_reason", new String[] {targetPath, fileName, type});
                }
                operationType = AuditConstants.sftpDeleteSuccess;
                break;
            default:
                break;
        }
        if (!"".equals(reason)) {
            Map<String, String> sessionProperties = sessionInformation.getProperties();
            addTransferAudit(Long.valueOf(sessionProperties.get("resourceId")), sessionProperties.get("user"), Long.valueOf(sessionProperties.get("operatedBy")), sessionProperties.get("ipAddress"), operationType, reason);
        }
    }
    
    /**
     * Renames are only logged at FINEST, not audited.
     */
    public void onFileRename(Path path, Path path1, SessionInformation sessionInformation) {
        logger.finest("Inside onFileRename");
    }
     
    /**
     * Writes one resource audit for a session action, resolving the operator id to a user name and
     * the resource id to its name. Any failure is logged and not rethrown, so the caller's session
     * handling goes on.
     */
    public static void addTransferAudit( Long resId, String loginName, Long operatedBy, String ipAddress, String operationType, String reason){
        try {
            String userName = PersistenceHandler.getUserName(operatedBy);
            PersistenceHandler.resourceAudit(PersistenceHandler.getResourceName(resId), loginName, userName, ipAddress, operationType, reason);
        } catch(Exception exception) {
            logger.log(Level.SEVERE, exception.getMessage(), exception );
        }
    }


    /**
     * Classifies a landing-server hop sequence by each hop's LANDING_SERVER_CONN_TYPE1, and any
     * ERROR or NONE hop makes it NOT_SUPPORTED_TYPE. For RDP, mixing REMOTE_APP and TUNNEL is
     * rejected; otherwise the first hop's type is returned, with REMOTE_APP allowed only as a
     * single hop. So [TUNNEL, TUNNEL] gives TUNNEL, [REMOTE_APP] gives REMOTE_APP, and
     * [REMOTE_APP, REMOTE_APP] is rejected. For SSH, any REMOTE_APP hop is rejected and everything
     * else gives TUNNEL. Other session types give NOT_SUPPORTED_TYPE.
     */
    private static String isValidLANSequence(String sessionType, JSONArray lanSequence){
        String landingServerType = "NOT_SUPPORTED_TYPE";
        List<String> lanConnectionTypes = IntStream.range(0, lanSequence.length())
                .mapToObj(i->lanSequence.getJSONObject(i).optString("LANDING_SERVER_CONN_TYPE1")) 
                .collect(Collectors.toList());
        if(lanConnectionTypes.contains("ERROR")||lanConnectionTypes.contains("NONE")){ //if the lan types contains none/error , halt the session 
            logger.severe("!!!!! Invalid landing server connection type !!!!!"); //No I18N
            return landingServerType;
        }
        switch (sessionType) { 
              case "RDP" : 
                    if(lanConnectionTypes.contains("REMOTE_APP"))	
                    {
                        if(lanConnectionTypes.contains("TUNNEL")) 	
                        {
                            logger.severe("Invalid landing server connection type. Landing server sequence configured with both Remote App and Tunnel mode"); //No I18N
                            return landingServerType;
                        }

                    }
                    landingServerType = lanConnectionTypes.get(0);  // Remote app landing server is supported only as a single hop
                    if(landingServerType.equals("REMOTE_APP") && lanSequence.length() > 1){
                        logger.severe("Invalid landing server connection type. Remote App mode landing server configured with multiple hops."); //No I18N
                        return "NOT_SUPPORTED_TYPE";
                    }
                    break;

              case  "SSH" : 
                    if(lanConnectionTypes.contains("REMOTE_APP")){
                        logger.severe("Invalid landing server connection type. Remote App mode landing server configured for SSH session."); //No I18N
                        return landingServerType;
                    }

                    landingServerType = "TUNNEL";
            break;

	  }
        return landingServerType;
    }

     /**
      * Reports whether the user belongs to any group in the skip-recording list; it returns false
      * when no list is configured.
      */
     public static boolean skipRecForUser(Long userId){
			boolean skipRecording = false;
			if (skipRecordingForUGList != null) {
				skipRecording = UserSharingUtil.isUserInUserGroups(userId, skipRecordingForUGList);
			}
			return skipRecording;
	}
    
}
