/*
 * Builds the settings for editing one account from an API JSON request. It loads the stored
 * account and password values first, then overrides each setting only where the request supplies
 * its key. The constructor resolves the resource's OS type and sync type, then calls one setter
 * per feature; Windows and WindowsDomain types get extra reset and restart options. Most toggles
 * are held as "on"/"off" strings. Validation problems are stored in error rather than thrown, and
 * the two early returns for resource group ids leave status false.
 */
package com.adventnet.passtrix.restapi.utils;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.UserDefinedFields;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.utils.ADUserGroupsSync;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.passtrix.utils.ServiceAccountReset;
import com.adventnet.passtrix.utils.TOTPUtils;
import com.adventnet.passtrix.utils.UserSharingUtil;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class PMPAPIEditAccountData {
    private static Logger log = Logger.getLogger(PMPAPIEditAccountData.class.getName());
    String accountName;
    /**
     * After setAccountPasswordPolicy this holds two entries: the account's current policy at index
     * 0 and the requested policy at index 1.
     */
    String[] accPasswordPolicy = new String[1000];
    String description;
    HashMap udfHash;
    String clientId = null;
    String defaultDb = "";
    HashMap accFileHash = new HashMap();
    boolean status = false;
    String resourceName;
    /**
     * Replaced in initializeVariables by the account's service-reset group names, and again in
     * setAccountResGrpMap when the request carries group ids.
     */
    String[] accountResGrpMap = new String[1000];
    String recordCLIMap = null;
    String recordRDPMap = null;
    /**
     * Stays "!" unless setDormantAccount finds DISABLE_PASSWORD_RESETS on a non-store OS type,
     * which sets "on" or "off".
     */
    String dormantAccount = "!";
    String domain = "";
    String accountResetServiceMap = null;
    String accountResetAppPoolMap = null;
    String accountResetSchTaskMap = null;
    String accountRestartServiceMap = null;
    String accountRestartAppPoolMap = null;
    String acccountResetIisWebconfMap = null;
    String localAccountResetMap = null;
    /**
     * Stays 0 unless setCommandSetId accepts a COMMAND_SET that is valid for the resource's OS.
     */
    Long commandSetId = 0L;
    /**
     * Left empty on success; the resource group checks and the TOTP validation write an error
     * status here.
     */
    JSONObject error = new JSONObject();
    HashMap<String,String> userAccVsCLOptions = new HashMap<String,String>();
    JSONObject totpDetails = new JSONObject();
    String ldapDn = "";
    String webSessionRecording = null;
    String gatewaySessionRecording = null;
    
    /**
     * initializeVariables must run first, so that each later setter overrides a stored value only
     * when its key is present. optLong returns 0 for a missing ACCOUNTID or resourceId.
     */
    PMPAPIEditAccountData(JSONObject jsonObj, HttpServletRequest request) throws Exception{
    	
    	long accountId = jsonObj.optLong("ACCOUNTID");
    	long resourceId = jsonObj.optLong("resourceId");
    	
    	initializeVariables(accountId);
    	
    	// An ACCOUNTNAME key that is present is used even if its value is empty; the stored name
    	// is used only when the key is absent.
    	this.accountName = jsonObj.has("ACCOUNTNAME") ? jsonObj.optString("ACCOUNTNAME") : PMPUtils.getAccountName(accountId);
    	this.resourceName=PersistenceHandler.getResourceName(resourceId);
    	String osType= PersistenceHandler.getOSType(this.resourceName);
    	String resourceType = ResourceUtils.getSyncType(osType);
    	ArrayList autoLogonHelper = PMPUtils.getAutoLogonHelper(osType, request);
    	
    	setAccountPasswordPolicy(jsonObj,accountId);
    	
    	this.udfHash = PMPAPIUtils.getAccountAdditionalFieldColumns(jsonObj,accountId);
    	
    	// When NOTES is absent, the description read from the password row in initializeVariables
    	// is kept.
    	this.description = jsonObj.has("NOTES") ? jsonObj.getString("NOTES") : this.description;
    	
    	ArrayList<String> resGroupNameArr = new ArrayList<String>();
    	Long osTypeId = PersistenceHandler.getOsId(osType);
    	
    	setCommandSetId(jsonObj,osType,osTypeId);
    	
    	setRecordRDPMap(jsonObj,autoLogonHelper,resourceType);
    	setRecordCLIMap(jsonObj,autoLogonHelper,resourceType);
    	setDormantAccount(jsonObj,osType);
    	setDomainName(jsonObj);
       	
    	if("WindowsDomain".equalsIgnoreCase(resourceType) || "Windows".equalsIgnoreCase(resourceType)){
    		boolean accountResetResource = false;
    		
    		// Service reset is forced on for both Windows types. Only the WindowsDomain branch can
    		// later clear it through SERVICES_RESET.
    		this.accountResetServiceMap = "on";
    		if(jsonObj.optBoolean("CONFIGURE_PASSWORD_RESET"))
    		{
    			// optBoolean gives false for a missing or non-boolean value, so
    			// accountResetResource becomes true only for an explicit true.
    			accountResetResource = jsonObj.optBoolean("CONFIGURE_PASSWORD_RESET");
    		}
    		
			if("Windows".equalsIgnoreCase(resourceType)) {
				if(accountResetResource){
					// This can only switch local reset on; a false or missing flag keeps the
					// stored value.
					localAccountResetMap="on";
				}
				setServicesRestart(jsonObj);
			}

	    	if("WindowsDomain".equalsIgnoreCase(resourceType)){
	    		if ( jsonObj.has("ACCOUNT_RESOURCE_GROUP_IDS") ) {
	    			try{
			            JSONArray accResGroupIds = jsonObj.getJSONArray("ACCOUNT_RESOURCE_GROUP_IDS");
			            // More than 1000 ids records error 40026 and returns before status is set,
			            // so status stays false.
			            if(accResGroupIds.length() > 1000){
			            	this.error = JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.api.Max_accountResourceGroupIds"), 40026, Response.Status.OK);
			            	return;
			            }
			            for(int i=0;i<accResGroupIds.length();i++){
			            	// Ids whose group name fails isResourceGroupExists are dropped
			            	// silently. For example, ids [5, 7] where only 7's group exists yield
			            	// a single name.
			            	String name = UserSharingUtil.getResourceGroupName(accResGroupIds.getLong(i));
			            	if(ADUserGroupsSync.isResourceGroupExists(name)){
			            		resGroupNameArr.add(name);	
			            	}
			            }
		    		}catch(Exception ex){
		    			this.error = JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.api.Not_List"), 40026, Response.Status.OK);
		            	log.log(Level.INFO, I18NUserUtil.getMsg("java.api.Not_List"),ex);
		            	return;
		    		}
	            }
	    		setServicesReset(jsonObj);
	            setServicesRestart(jsonObj);
	            setAccountResetSchTaskMap(jsonObj);
	            setAccountResetAppPoolMap(jsonObj);
	            setAccountRestartAppPoolMap(jsonObj);
	            setAcccountResetIisWebconfMap(jsonObj);
	    	}
    	}
    	// Runs for every resource type. When the key is present on a non-domain type, the list is
    	// empty because the loop above never ran, so the stored groups are replaced by an empty
    	// array.
    	setAccountResGrpMap(resGroupNameArr,jsonObj);

    	// A TOTP error is recorded without returning, so status still becomes true below.
    	setTotpSecret(jsonObj,osTypeId,osType);
    	setWebsiteSessionRecording(jsonObj,resourceId);
    	setGatewaySessionRecording(jsonObj,resourceId);
    	this.status = true;
    	
    }
   
private void setWebsiteSessionRecording(JSONObject jsonObj, long resourceid) {
	if (jsonObj.has("WEBSITE_SESSION_RECORDING")) {
		// When the resource has no URL configured, the request value is ignored and the stored
		// setting stays.
		if (!AMPConnector.ampAccess.isResourceUrlConfiguredForResource(resourceid)) {
			return;
		}
		if (jsonObj.optBoolean("WEBSITE_SESSION_RECORDING")) {
			this.webSessionRecording = "on";
		}
		else {
			this.webSessionRecording = "off";
		}
	}
}

private void setGatewaySessionRecording(JSONObject jsonObj, long resourceid) {
	if (jsonObj.has("GATEWAY_SESSION_RECORDING")) {
		// Uses the same URL check as website recording and keeps the stored value when no URL is
		// configured.
		if (!AMPConnector.ampAccess.isResourceUrlConfiguredForResource(resourceid)) {
			return;
		}
		if (jsonObj.optBoolean("GATEWAY_SESSION_RECORDING")) {
			this.gatewaySessionRecording = "on";
		}
		else {
			this.gatewaySessionRecording = "off";
		}
	}
}


	private void setDomainName(JSONObject jsonObj) {
		if(jsonObj.has("DOMAINNAME")){
    		this.domain = jsonObj.optString("DOMAINNAME");
    	}
	}


	/**
	 * Reads the Ptrx_Account row by ACCOUNTID and turns each boolean column into "on"/"off". It
	 * then follows PASSWDID to the Ptrx_Password row for the description and rebuilds the
	 * service-reset group names.
	 */
	private void initializeVariables(long accountId) throws Exception{
		
		Row aRow = null;
    	aRow = PersistenceHandler.getValueFromTable("Ptrx_Account", "ACCOUNTID", new Long(accountId), null);
    	
    	this.localAccountResetMap=getValueFromBoolean(aRow.getBoolean("RESETLOCALSERVICE"));
    	this.recordCLIMap = getValueFromBoolean(aRow.getBoolean("RECORDCLISESSION"));
    	this.recordRDPMap = getValueFromBoolean(aRow.getBoolean("RECORDRDPSESSION"));
    	this.accountRestartServiceMap = getValueFromBoolean(aRow.getBoolean("RESTARTSERVICE"));
    	this.accountRestartAppPoolMap = getValueFromBoolean(aRow.getBoolean("RESTARTAPPPOOL"));
    	this.accountResetServiceMap = getValueFromBoolean(aRow.getBoolean("RESETSERVICE"));
    	this.accountResetAppPoolMap = getValueFromBoolean(aRow.getBoolean("RESETAPPPOOL"));
    	this.accountResetSchTaskMap = getValueFromBoolean(aRow.getBoolean("RESETSCHTASK"));
    	this.acccountResetIisWebconfMap = getValueFromBoolean(aRow.getBoolean("RESETIISWEBCONF"));
    	this.webSessionRecording = getValueFromBoolean(aRow.getBoolean("WEB_SESSION_RECORDING"));
    	this.gatewaySessionRecording = getValueFromBoolean(aRow.getBoolean("HTTPS_GATEWAY_RECORDING"));
    	Long passwdId = aRow.getLong("PASSWDID");
    	aRow = PersistenceHandler.getValueFromTable("Ptrx_Password", "PASSWDID", passwdId,null);
    	this.description = aRow.getString("DESCRIPTION");
    	
    	// Only the custom field labels are loaded here; the constructor then replaces udfHash with
    	// values derived from the request.
    	this.udfHash = UserDefinedFields.getCustomFieldLabels("Ptrx_AccountCustomAttribute",false);
    	this.ldapDn =ResourceUtils.getLdapDistName(accountId);
    	ArrayList<Long> listGroupId = ServiceAccountReset.getGroupListForServiceAccountReset(accountId);
    	// The array is sized to the real group count, replacing the 1000-slot default.
    	this.accountResGrpMap = new String[listGroupId.size()];
    	for(int i=0;i<listGroupId.size();i++ ){
    		String groupName = PMPUtils.getGroupName(listGroupId.get(i).longValue());
    		this.accountResGrpMap[i] = groupName;
    	}
    	
		
	}


	private String getValueFromBoolean(boolean toBoolean) {
		return toBoolean ? "on":"off";
	}


	/**
	 * Stored groups from initializeVariables survive unless the request has
	 * ACCOUNT_RESOURCE_GROUP_IDS.
	 */
	private void setAccountResGrpMap(ArrayList<String> resGroupNameArr,JSONObject jsonObj) {
		if ( jsonObj.has("ACCOUNT_RESOURCE_GROUP_IDS") ) {
    		this.accountResGrpMap = new String[resGroupNameArr.size()];
        	int index=0;
        	for(String temp:resGroupNameArr){
	        	accountResGrpMap[index] = temp;
	        	index++;
        	}
		}
	}


	/**
	 * The secret is upper-cased before storing. An empty secret still records isTOTPEdit but skips
	 * validation. Otherwise the defaults are SHA1, 6 digits and 30 seconds, each overridden by its
	 * key, and the combined details go to TOTPUtils for validation. A failed check copies the
	 * returned message and code into error.
	 */
	private void setTotpSecret(JSONObject jsonObj,Long osTypeId,String osName) throws Exception{
		if(jsonObj.has("TOTP_SECRET") && PMPAPIUtil.isTOTPSupported(osTypeId, osName))
		{
			String totpSecret = (String)jsonObj.get("TOTP_SECRET");
			totpDetails.put("TOTP_SECRET", totpSecret.toUpperCase());
			totpDetails.put("isTOTPEdit", true);
			if( !"".equals(totpSecret))
			{	
				String totpAlgo = "SHA1";
				if(jsonObj.has("TOTP_ALGORITHM"))
				{
					totpAlgo = (String)jsonObj.get("TOTP_ALGORITHM");
				}
				String totpDigits = "6";
				if(jsonObj.has("TOTP_DIGITS"))
				{
					totpDigits = (String)jsonObj.get("TOTP_DIGITS");
				}
				String totpValidity = "30";
				if(jsonObj.has("TOTP_VALIDITY"))
				{
					totpValidity = (String)jsonObj.get("TOTP_VALIDITY");
				}
				totpDetails.put("TOTP_ALGORITHM", totpAlgo);
				totpDetails.put("TOTP_DIGITS", totpDigits);
				totpDetails.put("TOTP_VALIDITY", totpValidity);
				JSONObject validateTotpResponse = TOTPUtils.validateTOTPDetails(totpDetails);
				if( !validateTotpResponse.getBoolean("status"))
				{
					this.error = JSONOutputUtils.setErrorStatus(validateTotpResponse.getString("message"), validateTotpResponse.getInt("statusCode"), Response.Status.OK);
				}
			}
		}
	}


	/**
	 * Like the other IIS and scheduled-task toggles, this runs only for WindowsDomain, and only a
	 * present key changes the stored value.
	 */
	private void setAcccountResetIisWebconfMap(JSONObject jsonObj) {
		if ( jsonObj.has("IIS_WEB_CONFIG_RESET") ) {
        	if ( jsonObj.optBoolean("IIS_WEB_CONFIG_RESET") ) {
        		this.acccountResetIisWebconfMap = "on"; 
        	} else {
	            this.acccountResetIisWebconfMap = "off";
        	}
        }
	}


	private void setAccountRestartAppPoolMap(JSONObject jsonObj) {
		if ( jsonObj.has("IIS_APP_POOL_RESTART") ) {
        	if ( jsonObj.optBoolean("IIS_APP_POOL_RESTART") ) {
        		this.accountRestartAppPoolMap = "on"; 
        	} else {
	            this.accountRestartAppPoolMap = "off";
        	}
        }
	}


	private void setAccountResetAppPoolMap(JSONObject jsonObj) {
		if ( jsonObj.has("IIS_APP_POOL_RESET") ) {
        	if ( jsonObj.optBoolean("IIS_APP_POOL_RESET") ) {
        		this.accountResetAppPoolMap = "on"; 
        	} else {
	        	this.accountResetAppPoolMap = "off";
        	}
        } 
	}


	private void setAccountResetSchTaskMap(JSONObject jsonObj) {
		if ( jsonObj.has("SCHEDULED_TASK_RESET") ) {
        	if ( jsonObj.optBoolean("SCHEDULED_TASK_RESET") ) {
        		this.accountResetSchTaskMap = "on";
        	} else {
        		this.accountResetSchTaskMap = "off";
        	}
        }
	}


	/**
	 * Unlike the sibling setters, a false flag sets null rather than "off".
	 */
	private void setServicesReset(JSONObject jsonObj) {
		if ( jsonObj.has("SERVICES_RESET") ) {
        	if ( jsonObj.optBoolean("SERVICES_RESET") ) {
	        	this.accountResetServiceMap = "on";
        	} else {
        		this.accountResetServiceMap = null;
        	}
        }
	}


	/**
	 * Called for both Windows and WindowsDomain types, unlike the other reset setters.
	 */
	private void setServicesRestart(JSONObject jsonObj) {
		if ( jsonObj.has("SERVICES_RESTART") ) {
        	if ( jsonObj.optBoolean("SERVICES_RESTART") ) {
        		this.accountRestartServiceMap = "on";
        	} else {
        		this.accountRestartServiceMap = "off";
        	}
        }
	}


	/**
	 * The flag is inverted: true disables resets and stores "off", false stores "on". File Store,
	 * Key Store and License Store types are skipped, so dormantAccount stays "!" for them.
	 */
	private void setDormantAccount(JSONObject jsonObj, String osType) {
		if ( jsonObj.has("DISABLE_PASSWORD_RESETS") ) {
			if (! ("File Store".equals(osType) || "Key Store".equals(osType) ||"License Store".equals(osType))){
	        	if ( jsonObj.optBoolean("DISABLE_PASSWORD_RESETS") ) {
		            this.dormantAccount = "off";
	        	} else {
	        		this.dormantAccount = "on";
	        	}
			}
        }
	}


	private void setRecordCLIMap(JSONObject jsonObj, ArrayList autoLogonHelper,
			String resourceType) {
		// CLI recording applies only to WindowsDomain, or when the auto-logon helpers include
		// Telnet, SSH, SQL or Legacy SSH. Otherwise the stored value stays.
		if ( jsonObj.has("RECORD_CLI_SESSIONS") && (
        		"WindowsDomain".equalsIgnoreCase(resourceType) || autoLogonHelper.indexOf("Telnet") != -1 || autoLogonHelper.indexOf("SSH") != -1 || autoLogonHelper.indexOf("SQL") != -1 || autoLogonHelper.contains("Legacy SSH") ) ) {
            if ( jsonObj.optBoolean("RECORD_CLI_SESSIONS") ) {
            	this.recordCLIMap  = "on";
            } else {
            	this.recordCLIMap  = "off";
            }
        }
	}


	private void setRecordRDPMap(JSONObject jsonObj, ArrayList autoLogonHelper,
			String resourceType) {
		// RDP recording also needs the edition to support Windows session recording, on top of a
		// domain type or an RDP helper.
		if ( jsonObj.has("RECORD_RDP_SESSIONS") && Roles.FeatureRole.get("RemoteSessionRecording_Windows").isEditionSupported() &&
				("WindowsDomain".equalsIgnoreCase(resourceType) || autoLogonHelper.indexOf("Windows Remote Desktop") != -1 || autoLogonHelper.contains("RDP Console Session") )) {
            if ( jsonObj.optBoolean("RECORD_RDP_SESSIONS") ) {
            	this.recordRDPMap  = "on";
            } else {
            	this.recordRDPMap  = "off";
            }
            
        }
	}


	private void setCommandSetId(JSONObject jsonObj, String osType,	Long osTypeId) {
    	if( jsonObj.has("COMMAND_SET") )
    	{
    		// getLong throws for a non-numeric value, and the exception propagates out of the
    		// constructor; a numeric id that is not valid for the OS is ignored.
    		Long commandSetId = jsonObj.getLong("COMMAND_SET");
    		if(PMPAPIUtils.isValidCmdSetIdForOs(String.valueOf(commandSetId), osTypeId)){
    	    	this.commandSetId = commandSetId;
    		}
    	}
	}


	private void setAccountPasswordPolicy(JSONObject jsonObj,long accountId) {
		// optString gives "" for missing keys. The policy name is looked up from a numeric
		// ACCOUNTPASSWORDPOLICYID only when the name fails StringUtil.isValid, so a request
		// without either key leaves index 1 empty.
		String accPasswordPolicy = jsonObj.optString("ACCOUNTPASSWORDPOLICY") ;
		String accPasswordPolicyId = jsonObj.optString("ACCOUNTPASSWORDPOLICYID");
		if(!StringUtil.isValid(accPasswordPolicy) && MSPUtil.isNumeric(accPasswordPolicyId)){
			accPasswordPolicy = PMPUtils.getPolicyName(Long.parseLong(accPasswordPolicyId));	
		}
		String[] accPasswordPolicyTemp = {PMPUtils.getPasswordPolicy(PersistenceHandler.getPasswordId(accountId)),accPasswordPolicy};
    	this.accPasswordPolicy = accPasswordPolicyTemp;
	}
    
}
