/*
 * Implements password change, password verification, reachability checks and user-account
 * discovery for SAP systems through the JCo connector. Each remote operation first checks that the
 * native JCo library loads. It then registers a temporary destination under a random name through
 * SAPUtils, calls a remote function, and removes the destination in a finally block. Change and
 * discovery log in with the resource's stored sync account, while verification logs in as the
 * account being checked. The instance field errorMessage is shared by all operations and keeps the
 * text of the latest failure for getErrorMessage.
 */
package com.adventnet.passtrix.remote.sap;

import com.adventnet.passtrix.AgentPasswordResetHandler;
import com.adventnet.passtrix.ChangePassword;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.actions.SQLPasswordActions;
import com.adventnet.passtrix.api.RemotePasswordReset;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SAPPasswordReset implements RemotePasswordReset{
	  private static Logger log=Logger.getLogger(SAPPasswordReset.class.getName());
	  /**
	   * Every failing path overwrites this and getErrorMessage returns it, so it only describes
	   * the latest call that failed.
	   */
	  String errorMessage ="No error occurred.";
	
   public String getType(){
       return "SAP"; 
   }
	

	/**
	 * Changes the password by calling SUSR_USER_CHANGE_PASSWORD_RFC with the target's old and new
	 * passwords while logged in as the sync account. It returns false with errorMessage set when
	 * the library is missing, connection details are absent, the function is unknown, SAP reports
	 * an error or abort, or any exception occurs.
	 */
	@Override
	public boolean changeRemotePassword(Properties properties) throws Exception {
		log.log(Level.FINEST,"Going to change the password for SAP resource");
		if(!SAPUtils.isSAPDLLAvailable()) {
	    	errorMessage = "Unable to load SAP native files.";
	    	return false;
	    }
		boolean status = true;
		// Each call gets its own destination name so concurrent operations do not share one. The
		// finally block removes it on every exit, including the early returns inside the try.
		String destName = SAPUtils.getRandomDestName();
		String dnsName = properties.getProperty("DNSNAME");
		Long resourceId = (Long) properties.get("RESOURCEID");
		String accountName = properties.getProperty("ACCOUNTNAME", "");
		String password = properties.getProperty("OLDPASSWORD", "");
		String newPassword = properties.getProperty("NEWPASSWORD", "");
		try {
			// The su-prefixed sync credentials are used to log in. The target account's old
			// password is only passed as a function parameter.
			Properties syncProps = PersistenceHandler.getRemoteSyncDetails(resourceId);
			String suAccountName = syncProps.getProperty("suLOGINNAME");
			String suPassword = syncProps.getProperty("suPASSWORD");
			Long suAccountId = (Long) syncProps.get("SUACCOUNTID");
			
			JCoDestination destination = SAPUtils.getDestination(destName,dnsName,resourceId,suAccountId,suAccountName,suPassword);
			// Null means no stored SAP connection details were found for this resource and
			// account.
			if(destination == null) {
				errorMessage = "Error fetching SAP connection details";
				return false;
			}
			
			JCoRepository repo = destination.getRepository();
			JCoFunctionTemplate template = repo.getFunctionTemplate("SUSR_USER_CHANGE_PASSWORD_RFC");
			JCoFunction function = template.getFunction();
			if(function == null) {
				errorMessage = "SUSR_USER_CHANGE_PASSWORD_RFC not found";
				log.severe(errorMessage);
				return false;
			}
			function.getImportParameterList().setValue("BNAME", accountName);
			function.getImportParameterList().setValue("PASSWORD", password);
			function.getImportParameterList().setValue("NEW_PASSWORD", newPassword);
			function.getImportParameterList().setValue("NEW_BCODE", "");
			function.getImportParameterList().setValue("NEW_CODVN", "");
			function.getImportParameterList().setValue("USE_NEW_EXCEPTION", "1");
			function.getImportParameterList().setValue("USE_BAPI_RETURN", "1");
			
			function.execute(destination);
			String message = function.getExportParameterList().getString("PWD_CHANGE_SSO");
			log.log(Level.SEVERE, "Password Reset Message : {0}", message);
			// A PWD_CHANGE_SSO value of 1 counts as success without reading RETURN. Otherwise
			// RETURN decides: type E or A fails the change, W is only logged, and any other type
			// or a null structure leaves status true.
			if(!"1".equals(message)) {
				JCoStructure returnResult = function.getExportParameterList().getStructure("RETURN");
				if(returnResult != null) {
					String type = returnResult.getString("TYPE");
					String msg = returnResult.getString("MESSAGE");
					
					if("E".equals(type) || "A".equals(type)) { // 'E' (Error) or 'A' (Abort)
						errorMessage = msg;
						log.severe(msg);
						status = false;
						return status;
					} else if ("W".equals(type)) {
						// Log a warning, but don't fail the password change
						log.warning("Password change warning: " + msg);
					}
				}
			}
		}catch (Exception exception) {
			// Failures are reported as a false result rather than rethrown, and the finally block
			// still removes the destination.
			errorMessage = exception.getMessage();
			status = false;
			log.log(Level.SEVERE,exception.getMessage(),exception);
		}finally {
			SAPUtils.removeDestination(destName);
		}
		log.log(Level.FINEST,"Done changing password for SAP type");
		return status;
	}

	@Override
	public String getErrorMessage() throws Exception {
		return errorMessage;
	}

	/**
	 * Checks the stored password by opening a destination with the account's own credentials and
	 * pinging the system. A successful ping means the password is in sync.
	 */
	@Override
	public boolean verifyRemotePassword(Properties properties) throws Exception {
		log.log(Level.FINEST,"Going to verify password for SAP type");
		if(!SAPUtils.isSAPDLLAvailable()) {
	    	errorMessage = "Unable to load SAP native files.";
	    	return false;
	    }
		boolean isAccountSync = true;
		String destName = SAPUtils.getRandomDestName();
		String dnsName = properties.getProperty("DNSNAME");
		Long resourceId = (Long) properties.get("RESOURCEID");
		Long accountId = (Long) properties.get("ACCOUNTID");
		String accountName = properties.getProperty("ACCOUNTNAME", "");
		String password = properties.getProperty("OLDPASSWORD", "");
		try {
			JCoDestination destination = SAPUtils.getDestination(destName,dnsName,resourceId,accountId,accountName,password);
			if(destination == null) {
				errorMessage = "Error fetching SAP connection details";
				return false;
			}
			try {
				// ping performs the logon, so rejected credentials surface here as a JCoException.
				destination.ping();
				log.log(Level.FINEST,"Password of SAP account {0} is in sync", properties.getProperty("ACCOUNTNAME"));
			}catch(JCoException jCoException) {
				log.log(Level.SEVERE,jCoException.getMessage(),jCoException);
				// A failure whose message contains "no rfc authorization", compared
				// case-insensitively, still counts as in sync. Every other JCo error marks the
				// account out of sync and records its message.
				if(!jCoException.getMessage().toLowerCase().contains("no rfc authorization")) {
					errorMessage = jCoException.getMessage();
					log.log(Level.FINEST,"Password of SAP account {0} is not in sync", properties.getProperty("ACCOUNTNAME"));
					isAccountSync = false;
				}
			}
		}catch (Exception exception) {
			errorMessage = exception.getMessage();
			log.log(Level.SEVERE,exception.getMessage(),exception);
			isAccountSync = false;
		}finally {
			SAPUtils.removeDestination(destName);
		}
		log.log(Level.FINEST,"Done password verification for SAP type");
		return isAccountSync;
	}

	/**
	 * Never checks for the native library or opens a destination. It builds a port from the stored
	 * system number and hands it, with the host, to SQLPasswordActions.isDeviceAvailable.
	 */
	@Override
	public boolean isDeviceAvailable(Properties properties) throws Exception {
		log.log(Level.FINEST,"Going to check device if SAP resource system is accessible");
		String dnsName = (String) properties.get("DNSNAME");
		Long resourceId = (Long) properties.get("RESOURCEID");
        
		JSONObject sapDetails = SAPDBUtils.getSapConnectionDetails(resourceId, null);
        
		// The port is "32" followed by the system number, e.g. system number 00 gives 3200 and 15
		// gives 3215.
		String port="32"+sapDetails.get("SYSTEM_NUMBER");
		int intPort;
		try {
			// A non-numeric system number fails here, and the device is reported unavailable
			// instead of throwing.
			intPort = Integer.parseInt(port);
		} catch(Exception exception) {
			log.severe("Error while checking SAP system accessibility. Invalid Port.");
			log.log(Level.SEVERE,exception.getMessage(),exception);
			return false;
		}
		boolean isDeviceAvailable = SQLPasswordActions.isDeviceAvailable(intPort, dnsName);
		log.log(Level.FINEST,"isDeviceAvailable : {0}",isDeviceAvailable);
		log.log(Level.FINEST,"Done device accessibility check of SAP");
		return isDeviceAvailable;
	}
	
	/**
	 * No database-name pattern applies to SAP resources.
	 */
	@Override
	public Pattern getDbNamePattern() {
		return null;
	}
	
	/**
	 * Lists users through BAPI_USER_GETLIST as the sync account, adds each new one as a managed
	 * account and can reset its password. STATUS in the returned Hashtable is SUCCESS,
	 * ACCOUNTS_ALREADY_EXISTS when nothing new was added, or SAP_ERROR with ERRORTEXT, UI_MESSAGE
	 * and ERRORMESSAGE filled in.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Hashtable fetchUserAccountsOfSAP(Properties properties) throws Exception {
		log.log(Level.FINEST,"Going to discover user accounts of SAP type");
		Hashtable responsehash = new Hashtable();
		String destName = SAPUtils.getRandomDestName();
		String dnsName = properties.getProperty("DNSNAME");
		Long resourceId = (Long) properties.get("RESOURCEID");
		String resourceName = PersistenceHandler.getResourceName(resourceId);
		// The resource name is looked up before this check so the missing-library response can
		// name the resource.
		if(!SAPUtils.isSAPDLLAvailable()) {
	    	errorMessage = I18NUtil.getMsg("jsp.xmlhttp.AjaxResponse.Missing_sap_library_audit_reason");
	    	log.severe(errorMessage);
	    	responsehash.put("STATUS", "SAP_ERROR");
	    	responsehash.put("ERRORTEXT", errorMessage);
	    	responsehash.put("UI_MESSAGE", I18NUtil.getMsg("jsp.xmlhttp.AjaxResponse.Missing_sap_library"));
	    	responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, I18NUtil.getMsg("jsp.xmlhttp.AjaxResponse.Missing_sap_library")));
	    	return responsehash;
	    }
		try {
			Properties syncProps = PersistenceHandler.getRemoteSyncDetails(resourceId);
			String suAccountName = syncProps.getProperty("suLOGINNAME");
			String suPassword = syncProps.getProperty("suPASSWORD");
			Long suAccountId = (Long) syncProps.get("SUACCOUNTID");
			JCoDestination destination = SAPUtils.getDestination(destName,dnsName,resourceId, suAccountId,suAccountName,suPassword);
			if(destination == null) {
				errorMessage = I18NUtil.getMsg("jsp.xmlhttp.AjaxResponse.unable_to_get_sap_details_audit_reason");
				log.severe(errorMessage);
				responsehash.put("STATUS", "SAP_ERROR");
				responsehash.put("ERRORTEXT", errorMessage);
				responsehash.put("UI_MESSAGE",errorMessage);
				responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, errorMessage));
				return responsehash;
			}
			
			JCoRepository repo = destination.getRepository();
			JCoFunctionTemplate template = repo.getFunctionTemplate("BAPI_USER_GETLIST");
			JCoFunction function = template.getFunction();
			if(function == null) {
				errorMessage = I18NUtil.getMsg("jsp.xmlhttp.AjaxResponse.rfc_not_found_audit_reason");
				log.severe(errorMessage);
				responsehash.put("STATUS", "SAP_ERROR");
				responsehash.put("ERRORTEXT", errorMessage);
				responsehash.put("UI_MESSAGE",errorMessage);
				responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, errorMessage));
				return responsehash;
			}
			// Defaults to A. The value "all" expands to A, B, C, S and L, and a comma list loses
			// its spaces, e.g. "A, S" becomes A and S. Any other value is queried as one type.
			String user_type = properties.getProperty("USER_TYPE_TO_FETCH","A");
			int count =0;
			String osType=(String)properties.get("OSTYPE");
			StringBuffer msg = new StringBuffer();
			boolean isPasswdReset=(Boolean)properties.get("ISPASSWDRESET");
	        ArrayList<String> successAccounts = new ArrayList<String>();
	        ArrayList<String> failedAccounts = new ArrayList<String>();
	        ArrayList<String> exludeAccounts = new ArrayList<String>();
			if("all".equals(properties.getProperty("USER_TYPE_TO_FETCH","A")) || user_type.contains(",")) {
				List<String> user_types = null;
				if("all".equals(user_type)) {
					user_types = Arrays.asList("A","B","C","S","L");
				} else {
					user_types = Arrays.asList(user_type.replace(" ", "").split(","));
				}
				for(String type : user_types) {
					JCoTable users = getUsersList(destination, function, responsehash, type, resourceName);
					// getUsersList does not throw on SAP-reported errors but marks responsehash,
					// so STATUS must be checked after every call.
					if("SAP_ERROR".equals(responsehash.get("STATUS"))) {
						return responsehash;
					}
					// When this system property is non-empty, users holding any listed profile are
					// fetched separately and left out when saving.
					String skipProfileList = PasstrixliteUtil.getSystemProperty("sap.account_discover.skip_profile_list", "");
					if(!"".equalsIgnoreCase(skipProfileList)) {
						// A fresh function is needed because users is the USERLIST table of
						// function. Executing that same function again for the exclusion query
						// would replace its rows before they are saved.
						JCoFunction tempFunction = template.getFunction();
						// Cleared per type so one type's exclusions do not carry into the next.
						exludeAccounts.clear();
						exludeAccounts.addAll(getExcludeUsersList(destination, tempFunction, responsehash, type, resourceName));
						if("SAP_ERROR".equals(responsehash.get("STATUS"))) {
							return responsehash;
						}
					}
					JSONObject resultJson = saveUsersList(properties, users, type, successAccounts, failedAccounts, exludeAccounts, resourceId, resourceName, isPasswdReset);
					count += resultJson.getLong("COUNT");
					msg.append(resultJson.get("MSG"));
				}
			} else {
				JCoTable users = getUsersList(destination, function, responsehash, user_type, resourceName);
				if("SAP_ERROR".equals(responsehash.get("STATUS"))) {
					return responsehash;
				}
				String skipProfileList = PasstrixliteUtil.getSystemProperty("sap.account_discover.skip_profile_list", "");
				if(!"".equalsIgnoreCase(skipProfileList)) {
					JCoFunction tempFunction = template.getFunction();
					exludeAccounts.addAll(getExcludeUsersList(destination, tempFunction, responsehash, user_type, resourceName));
					if("SAP_ERROR".equals(responsehash.get("STATUS"))) {
						return responsehash;
					}
				}
				JSONObject resultJson = saveUsersList(properties, users, user_type, successAccounts, failedAccounts, exludeAccounts, resourceId, resourceName, isPasswdReset);
				count += resultJson.getLong("COUNT");
				msg.append(resultJson.get("MSG"));
			}
			responsehash.put("STATUS", "SUCCESS");
			// Zero new accounts across all queried types replaces SUCCESS with
			// ACCOUNTS_ALREADY_EXISTS, and a success message is still built.
			if(count == 0) {
				responsehash.put("STATUS", "ACCOUNTS_ALREADY_EXISTS");
				msg.append(I18NUserUtil.getMsg("java.discoveryutils.No_new_accounts_found"));
			}
			responsehash.put("SUCCESSMESSAGE",DiscoveryUtils.getSuccessMessage(resourceName, osType ,msg.toString()));
			// Reset results are added only when a reset was requested and the matching list is
			// non-empty.
			if(isPasswdReset) {
				if(successAccounts!=null&&successAccounts.size()>0){
					responsehash.put("RESETSUCCESS",DiscoveryUtils.constructResetStatus(successAccounts, true));
				}
				if(failedAccounts!=null&&failedAccounts.size()>0){
					responsehash.put("RESETFAILED",DiscoveryUtils.constructResetStatus(failedAccounts, false));
				}
			}
			return responsehash;
		}catch (Exception exception) {
			errorMessage = exception.getMessage();
			log.log(Level.SEVERE,exception.getMessage(),exception);
		}finally {
			SAPUtils.removeDestination(destName);
		}
		responsehash.put("STATUS", "SAP_ERROR");
		responsehash.put("ERRORTEXT", errorMessage);
		responsehash.put("UI_MESSAGE",errorMessage);
		responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, errorMessage));
		log.log(Level.FINEST,"Done account discovery of SAP type");
		return responsehash;
	}
	
	private JCoTable getUsersList(JCoDestination destination, JCoFunction function, Hashtable responsehash, String user_type, String resourceName) throws Exception{
		JCoTable users=getUsersList(destination, function, responsehash, user_type, resourceName,false,"");
		return users;
	}
	
	/**
	 * Rebuilds SELECTION_RANGE on every call so a reused function keeps no rows from an earlier
	 * type. One row keeps users whose UFLAG is 0 and one restricts to the user type. Profile rows
	 * are added only for the exclusion query. RETURN rows of type E or A set SAP_ERROR in
	 * responsehash, with the last message winning, yet USERLIST is still returned.
	 */
	@SuppressWarnings("unchecked")
	private JCoTable getUsersList(JCoDestination destination, JCoFunction function, Hashtable responsehash, String user_type, String resourceName, boolean addProfileCriteria, String skipProfileList) throws Exception{
		JCoTable criteria = function.getTableParameterList().getTable("SELECTION_RANGE");
		criteria.deleteAllRows();
		
		criteria.appendRow();
		criteria.setValue("PARAMETER", "LOGONDATA");
		criteria.setValue("FIELD", "UFLAG");
		criteria.setValue("SIGN", "I");
		criteria.setValue("OPTION", "EQ");
		criteria.setValue("LOW","0");
		
		addUserTypeFilter(criteria,user_type);
		
		if(addProfileCriteria) { addUserProfileCriteria(criteria, skipProfileList); }
		function.execute(destination);
		JCoTable return_result = function.getTableParameterList().getTable("RETURN");
		if(!return_result.isEmpty()) {
			for(int i=0;i<return_result.getNumRows();i++) {
				return_result.setRow(i);
				String type = return_result.getString("TYPE");
				String  msg = return_result.getString("MESSAGE");
				if("E".equals(type) || "A".equals(type)) { 
					errorMessage = msg;
					log.severe(msg);
					responsehash.put("STATUS", "SAP_ERROR");
					responsehash.put("ERRORTEXT", errorMessage);
					responsehash.put("UI_MESSAGE",errorMessage);
					responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, errorMessage));
				} 
			}
		}
		return function.getTableParameterList().getTable("USERLIST");
	}
	
	/**
	 * For each user neither stored for the resource nor in excludeAccounts, adds the account with
	 * the user type. When isPasswdReset is set, it also changes the password remotely to one
	 * generated from the resource's policy. Returns COUNT and MSG, e.g. new users U1 and U2 give
	 * COUNT 2 and MSG "U1, U2".
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	private JSONObject saveUsersList(Properties properties, JCoTable users, String user_type, ArrayList<String> successAccounts, ArrayList<String> failedAccounts, ArrayList<String> excludeAccounts, Long resourceId, String resourceName, boolean isPasswdReset) throws Exception {
		String loginUser = (String)properties.get("LOGINUSER");
        String ipAddress = (String)properties.get("IPADDRESS");
        
        JSONObject resultJson = new JSONObject();
        StringBuffer msg = new StringBuffer();
        int count = 0;
        Long resPolicyId = PersistenceHandler.getResourcePolicyId(resourceId);
        for(int index=0;index<users.getNumRows();index++) {
        	users.setRow(index);
        	String accountName = users.getString("USERNAME");
        	if(!DiscoveryUtils.isAccountExists(resourceId,accountName) && !excludeAccounts.contains(accountName)) {
        		AgentPasswordResetHandler.addAccount(resourceId, accountName, loginUser, ipAddress,null,null,null,null,user_type);
        		if(isPasswdReset){
	        		String newPassword = PasswordGenerator.generatePassword(resPolicyId);
	        		String status= ChangePassword.ChangeRemotePassword(resourceName,accountName,newPassword, I18NUtil.getMsg("java.utils.DiscoveryUtils.Password_Reset_while_auto_discovery"),"remote",loginUser,ipAddress,"false");
					if("SUCCESS".equals(status)){
						// Fields are joined with "##___##": resource and account on success, plus
						// the returned status on failure.
						successAccounts.add(resourceName+"##___##"+accountName);
					}else{
						failedAccounts.add(resourceName+"##___##"+accountName+"##___##"+status);
					}
	        	}
	        	if(count == 0) {
	        		msg.append(accountName);
	        	} else {
	        		msg.append(", ");
	        		msg.append(accountName);
	        	}
	        	count++;
        	}
        }
        resultJson.put("COUNT", count);
        resultJson.put("MSG",msg);
        return resultJson;
	}
	
	private void addUserTypeFilter(JCoTable criteria, String user_type) {
		criteria.appendRow();
		criteria.setValue("PARAMETER", "LOGONDATA");
		criteria.setValue("FIELD", "USTYP");
		criteria.setValue("SIGN", "I");
		criteria.setValue("OPTION", "EQ");
		criteria.setValue("LOW",user_type);
	}
	
	// Restricts the selection to users holding one of the given profiles; those users are excluded from discovery
	private void addUserProfileCriteria(JCoTable criteria, String skipProfileList) {
		// Each comma-separated name becomes its own PROFILES row, e.g. "P1,P2" adds two rows.
		String[] skipProfiles = skipProfileList.split(",");
		for(String profile_name : skipProfiles) {
			criteria.appendRow();
			criteria.setValue("PARAMETER", "PROFILES");
			criteria.setValue("FIELD", "BAPIPROF");
			criteria.setValue("SIGN", "I");
			criteria.setValue("OPTION", "EQ");
			criteria.setValue("LOW",profile_name);
		}
	}
	
	/**
	 * Reruns the user query with the skip-profile rows and returns the matching user names. On an
	 * SAP error it returns an empty list and leaves the error in responsehash for the caller to
	 * detect.
	 */
	private List<String> getExcludeUsersList(JCoDestination destination, JCoFunction function, Hashtable responsehash, String user_type, String resourceName) throws Exception {
		String skipProfileList = PasstrixliteUtil.getSystemProperty("sap.account_discover.skip_profile_list", "");
		List<String> excludeUsers = new ArrayList<String>();
		JCoTable usersList = getUsersList(destination, function, responsehash, user_type, resourceName, true, skipProfileList);
		if("SAP_ERROR".equals(responsehash.get("STATUS"))) {
			return excludeUsers;
		}
		for(int index=0;index<usersList.getNumRows();index++) {
			usersList.setRow(index);
			excludeUsers.add(usersList.getString("USERNAME"));
        }
		return excludeUsers;
	}
}
