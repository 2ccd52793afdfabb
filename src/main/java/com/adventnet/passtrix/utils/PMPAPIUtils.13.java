package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.passwordpolicy.PasswordPolicyUtil;
import com.adventnet.passtrix.restapi.utils.RestAPIUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class PMPAPIUtils
{
	private static Logger log = Logger.getLogger(PMPAPIUtils.class.getName());
	
	/**
	 * Builds one form-field description for an account label. fieldPriority gives the display
	 * order, from 1 for account_name to 27 for add_button. An unknown label leaves every attribute
	 * null and the priority at 0.
	 */
	private static JSONObject getAccountLabelVariableMap(String label ,JSONObject detailsObject) throws Exception
	{
		JSONObject resourceLabelVariableJson = new JSONObject();
		String columnName = null;
		String tableName =  null;
		String labelName =  null;
		String variableName=  null;
		String defaultValue= null;
		String isMandatory = null;
		String fieldInfo=null;
		String fieldType=null;
		String values=null;
		int fieldPriority=0;
		switch(label){
		case "account_name":
			tableName =  "Ptrx_Account";
			columnName = "LOGINNAME";
			// getString throws if osName is missing, so callers using this label must supply it.
			String osType=detailsObject.getString("osName");
			if("File Store".equals(osType)){
				labelName = I18NUserUtil.getMsg("pki.common.keyname");
			}
			else if("Key Store".equals(osType)){
				labelName = I18NUserUtil.getMsg("java.admin.applications.filename");
			}
			else if("License Store".equals(osType)){
				labelName = I18NUserUtil.getMsg("jsp.resources.passwordreset.ChangeCertificate.License_Name");
			}
			else{
				labelName = I18NUserUtil.getMsg("java.CriteriaGroup.User_Account");
			}
			variableName =  "ACCOUNTNAME";
			isMandatory = "true";
			fieldPriority=1;
			break;
		case "password":
			tableName =  "Ptrx_PassBasedAuthen";
			columnName = "PASSWORD";
			labelName =  I18NUserUtil.getMsg("java.ChartController.Password");
			variableName = "PASSWORD";
			// Looks up the password policy of the resource and shows its details with all double
			// quotes removed. This needs resourceId in detailsObject.
			fieldInfo=String.valueOf(PasswordPolicyUtil.getPolicyDetails(PMPUtils.getPolicyName(PersistenceHandler.getResourcePolicyId(detailsObject.getLong("resourceId")).longValue()), false).get("details"));
			fieldInfo=fieldInfo.replace("\"","");
			fieldPriority=2;
			break;
		case "confirm_password":
			tableName =  "Ptrx_PassBasedAuthen";
			columnName = "PASSWORD";
			labelName =  I18NUserUtil.getMsg("jsp.resources.passwordreset.ChangePassword.Confirm_Password");
			variableName = "";
			fieldPriority=3;
			break;
		case "Password Policy":
			tableName =  "Ptrx_Account";
			columnName = "PASSWDRULEID";
			labelName =  I18NUserUtil.getMsg("java.ReportUtil.Password_Policy");
			variableName = "ACCOUNTPASSWORDPOLICYID";
			// The default policy is the one assigned to the resource, given as its id string.
			defaultValue=PersistenceHandler.getResourcePolicyId(detailsObject.getLong("resourceId")).toString();
			fieldPriority=4;
			break;
		case "cmd_set":
			tableName =  "Ptrx_Account";
			columnName = "COMMANDSETID";
			labelName =  I18NUserUtil.getMsg(".index.Command_sets");
			variableName = "COMMAND_SET";
			String[] cmdSetIds = CLICommandsUtil.getCmdSetsByOsId(detailsObject.getLong("osId"));
			ArrayList cmdSetNames = new ArrayList();
            for(String id : cmdSetIds){
                // Each id must be numeric, or Long.valueOf throws.
                cmdSetNames.add(CLICommandsUtil.getCmdSetName(Long.valueOf(id)));
            }
            
            // The command set names are sent as a list string, for example "[setA, setB]", or "[]"
            // when the OS has no command sets.
            values=cmdSetNames.toString();
            isMandatory = "true";
			fieldType="CHAR";
			fieldPriority=5;
			break;
		case "ssh_key_management":
			tableName =  "Ptrx_CertBasedAuthen";
			columnName = "CERTIFICATE";
			labelName =  I18NUserUtil.getMsg("java.role.language.category.SSH_KEY_MANAGEMENT");
			variableName = "SSH_KEY";
			fieldPriority=6;
			break;
		case "ssh_private_key_fileName":
			tableName =  "Ptrx_CertBasedAuthen";
			columnName = "FILENAME";
			labelName =  I18NUserUtil.getMsg("jsp.admin.twofactor.TwoFactorConfig.Private_Key_Name");
			variableName = "SSH_PRIVATE_KEY_FILENAME";
			fieldPriority=7;
			break;
		case "private_Key_Password":
			tableName =  "Ptrx_PassBasedAuthen";
			columnName = "PASSWORD";
			labelName =  I18NUserUtil.getMsg("jsp.admin.twofactor.TwoFactorConfig.Private_Key_Password");
			variableName = "SSH_PRIVATE_KEY_PASSWORD";
			fieldPriority=8;
			isMandatory = "false";
			break;
		case "record_rdp_sessions":
			tableName =  "Ptrx_Account";
			columnName = "RECORDRDPSESSION";
			labelName =  I18NUserUtil.getMsg("jsp.admin.generalsettings.Record_RDP_Session");
			variableName = "RECORD_RDP_SESSIONS";
			defaultValue=String.valueOf(PMPUtils.isSettingEnabled("RECORDRDPSESSION"));
			fieldInfo=I18NUserUtil.getMsg("jsp.admin.generalsettings.Recording_Not_Done");
			fieldPriority=9;
			break;
		case "record_sql_sessions":
			tableName =  "Ptrx_Account";
			columnName = "RECORDRDPSESSION";
			labelName =  I18NUserUtil.getMsg("jsp.admin.generalsettings.Record_CLI_SQL_Session");
			variableName = "RECORD_RDP_SESSIONS";
			defaultValue=String.valueOf(PMPUtils.isSettingEnabled("RECORDRDPSESSION"));
			fieldInfo=I18NUserUtil.getMsg("jsp.admin.generalsettings.Recording_Not_Done");
			fieldPriority=10;
			break;
		case "record_cli_sessions":
			tableName =  "Ptrx_Account";
			columnName = "RECORDCLISESSION";
			labelName =  I18NUserUtil.getMsg("jsp.admin.generalsettings.Record_CLI_Session");
			variableName = "RECORD_CLI_SESSIONS";
			defaultValue=String.valueOf(PMPUtils.isSettingEnabled("RECORDCLISESSION"));
			fieldInfo=I18NUserUtil.getMsg("jsp.admin.generalsettings.Recording_Not_Done");
			fieldPriority=11;
			break;
		case "Cert_TR":
			// Unlike account_name, the OS type here comes from the stored resource and not from
			// detailsObject. An OS type outside the three stores leaves the label as the import
			// text with a trailing space.
			osType=PersistenceHandler.getOSType(detailsObject.getLong("resourceId"));
			tableName =  "Ptrx_CertBasedAuthen";
			columnName = "CERTIFICATE";
			labelName =  I18NUserUtil.getMsg("jsp.ImportFromAD.Import").concat(" ");
			if("File Store".equals(osType)){
				labelName =labelName.concat(I18NUserUtil.getMsg("java.AddAccountToGrpResources.File"));
			}
			else if("Key Store".equals(osType)){
				labelName = labelName.concat(I18NUserUtil.getMsg("java.AddAccountToGrpResources.Key"));
			}
			else if("License Store".equals(osType)){
				labelName = labelName.concat(I18NUserUtil.getMsg("java.AddAccountToGrpResources.License"));
			}
			
			variableName = "Cert_TR";
			fieldPriority=12;
			break;
		case "disable_password_resets":
			tableName =  "Ptrx_AccountProperties";
			columnName = "ISRESETALLOWED";
			labelName =  I18NUserUtil.getMsg("jsp.admin.generalsettings.dormant_account");
			variableName = "DISABLE_PASSWORD_RESETS";
			// Password resets default to disabled only in the Standard and Standard NG editions.
			defaultValue=String.valueOf((FeatureEditionMapper.isStandardEdition() || FeatureEditionMapper.isStandardNGEdition()));
			fieldPriority=13;
			break;
		case "Notes":
			tableName =  "Ptrx_Password";
			columnName = "DESCRIPTION";
			labelName =  I18NUserUtil.getMsg("java.ReportUtil.Description");
			variableName = "NOTES";
			fieldPriority=14;
			break;
		case "Private Key":			
			tableName =  "Ptrx_PKIAccountMapping";
			columnName = "ISPKIENABLED";
			labelName =  I18NUserUtil.getMsg("jsp.resources.useraccount.EditUserAccounts.Use_private_key_to_login_to_this_account");
			variableName = "PRIVATE_KEY";
			fieldInfo=I18NUserUtil.getMsg("jsp.admin.generalsettings.key_types_to_include");
			fieldPriority=15;
			break;
		case "private_key_force_association":			
			tableName =  "Ptrx_PKIAccountMapping";
			columnName = "ISPKIENABLED";
			labelName =  I18NUserUtil.getMsg("jsp.resources.useraccount.EditUserAccounts.Use_private_key_WithOutlogin_to_this_account");
			variableName = "PRIVATE_KEY";
			fieldPriority=16;
			break;
		case "domain_resource_group_check":			
			tableName =  "Ptrx_Account";
			columnName = "RESETLOCALSERVICE";
			String resbtnLabel =detailsObject.getString("osName");
			// A Windows domain gets the domain-wide wording. Every other OS also gets the services
			// hint in fieldInfo.
			if("WindowsDomain".equalsIgnoreCase(resbtnLabel)){
				labelName =  I18NUserUtil.getMsg("jsp.resources.CreateResource.Configure_password_reset_for_associated");
			}
			else{
				labelName =  I18NUserUtil.getMsg("jsp.resources.useraccount.AddAccount.Find_and_change_associated_Windows");
				fieldInfo =  I18NUserUtil.getMsg("jsp.resources.CreateResource.Applies_to_all_Windows_services");
			}
			variableName = "CONFIGURE_PASSWORD_RESET";
			fieldPriority=17;
			break;
		case "Pick_resource_groups":				
			tableName =  "Ptrx_AccountResGroup";
			columnName = "GROUPID";
			labelName =  I18NUserUtil.getMsg("jsp.resources.CreateResource.Pick_resource_groups");
			variableName = "ACCOUNT_RESOURCE_GROUP_IDS";
			fieldPriority=18;
			break;
		case "restart_services":
			tableName =  "Ptrx_Account";
			columnName = "RESTARTSERVICE";
			labelName =  I18NUserUtil.getMsg("java.api.account_field.restart_services");
			variableName = "SERVICES_RESTART";
			fieldPriority=19;
			break;
		case "reset_services":			
			tableName =  "Ptrx_Account";
			columnName = "RESETSERVICE";
			labelName =  I18NUserUtil.getMsg("java.api.account_field.reset_services");
			variableName = "SERVICES_RESET";
			fieldPriority=20;
			break;
		case "reset_schtask":			
			tableName =  "Ptrx_Account";
			columnName = "RESETSCHTASK";
			labelName =  I18NUserUtil.getMsg("java.api.account_field.reset_schtask");
			variableName = "SCHEDULED_TASK_RESET";
			fieldPriority=21;
			break;
		case "reset_apppool":
			tableName =  "Ptrx_Account";
			columnName = "RESETAPPPOOL";
			labelName =  I18NUserUtil.getMsg("java.api.account_field.reset_apppool");
			variableName = "IIS_APP_POOL_RESET";
			fieldPriority=22;
			break;
		case "restart_apppool":			
			tableName =  "Ptrx_Account";
			columnName = "RESTARTAPPPOOL";
			labelName =  I18NUserUtil.getMsg("java.api.account_field.restart_apppool");
			variableName = "IIS_APP_POOL_RESTART";
			fieldPriority=23;
			break;
		case "reset_iisWebConfig":			
			tableName =  "Ptrx_Account";
			columnName = "RESETIISWEBCONF";
			labelName =  I18NUserUtil.getMsg("java.api.account_field.reset_iisWebConfig");
			variableName = "IIS_WEB_CONFIG_RESET";
			fieldPriority=24;
			break;
		case "oracle_dn":			
			tableName =  "Ptrx_Account";
			columnName = "DISTINGUISHEDNAME";
			labelName =  I18NUserUtil.getMsg("jsp.resources.passwordreset.oracleid.Distinguished_Name");
			variableName = "DISTINGUISHED_NAME";
			fieldPriority=25;
			break;
		case "default_database":			
			tableName =  "Ptrx_Account";
			columnName = "DEFAULTDATABASE";
			labelName =  I18NUserUtil.getMsg("jsp.sqlPasswords.Default_Database");
			variableName = "Cert_TR";
			fieldInfo=I18NUserUtil.getMsg("jsp.sqlPasswords.default_database_case_sensitive");
			fieldPriority=26;
			break;
		case "add_button":			
			tableName =  "";
			columnName = "";
			labelName =  I18NUserUtil.getMsg("jsp.resources.useaccount.AddAccount.Add");
			variableName = "";
			fieldPriority=27;
			break;
			
		}
		// org.json drops a key whose value is null. Attributes a case does not set are therefore
		// absent from the result rather than present as null.
		resourceLabelVariableJson.put("tableName", tableName);
		resourceLabelVariableJson.put("columnName", columnName);
		resourceLabelVariableJson.put("labelName", labelName);
		resourceLabelVariableJson.put("variableName", variableName);
		resourceLabelVariableJson.put("defaultValue", defaultValue);
		resourceLabelVariableJson.put("isMandatoryField",isMandatory);
		resourceLabelVariableJson.put("fieldInfo",fieldInfo);
		resourceLabelVariableJson.put("fieldPriority",fieldPriority);
		resourceLabelVariableJson.put("fieldValues",values);
		resourceLabelVariableJson.put("fieldType",fieldType);
		return resourceLabelVariableJson;
	}
	

	/**
	 * Returns additional-field label keys in display order for the OS. Type and name always come
	 * first. OS names are compared case-insensitively. A null name adds none of the Windows
	 * entries.
	 */
	public static ArrayList getResourceAdditionalFields(Long osId) throws Exception
	{
		List supportedHelpers = PMPUtils.getAutoLogonHelper(osId);
		String osName = PMPUtils.getOSName(osId);
		ArrayList labelsArray = new ArrayList();
		labelsArray.add("PMP__RES__Resource_Type");
		labelsArray.add("PMP__RES__Resource_Name");
		if(supportedHelpers.contains("VNC"))
		{
			labelsArray.add("PMP__RES__vnc_port");
		}
		// Any of these helpers adds the autologon field once, even when several are supported.
		if(supportedHelpers.contains("SSH") || supportedHelpers.contains("SFTP") || supportedHelpers.contains("Legacy SSH"))
		{
			labelsArray.add("PMP__RES__Linux_Autologon");
		}
		if(supportedHelpers.contains("Windows Remote Desktop") || supportedHelpers.contains("RDP Console Session"))
		{
			labelsArray.add("PMP__RES__rdp_port");
		}
		if("WindowsDomain".equalsIgnoreCase(osName))
		{
			labelsArray.add("PMP__RES__SEC__DC");
			labelsArray.add("PMP__RES__DomainMem__RDP");
		}  	
    	// Both Windows variants get the domain name field. A domain puts it after the DC and RDP
    	// entries, and a plain Windows OS puts it before the local-account RDP entry.
    	if("WindowsDomain".equalsIgnoreCase(osName)|| "Windows".equalsIgnoreCase(osName))  {  		
    		labelsArray.add("PMP__RES__domainName");
    	}  
    	if("Windows".equalsIgnoreCase(osName)){
    		labelsArray.add("PMP__RES__LocalAcc__RDP");
    	}
    	
		return labelsArray;
	}

	/**
	 * Returns module settings for the logged-in user in the current org. A missing user id gives
	 * error 48000, missing module data gives error 48001, and any failure gives null.
	 */
	public static JSONObject getGeneralSettingsDetails(JSONObject detailsObject)throws Exception{
		try{
			Long orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
    	
		if(detailsObject.has("LOGGEDINUSERID") && detailsObject.get("LOGGEDINUSERID")!=null){
			Long userId = detailsObject.getLong("LOGGEDINUSERID");		
		Properties detailsProp = new Properties();
		String settingType = "";
		// MSP orgs other than 1 store their configuration keys with an "_<orgId>" suffix.
		if (MSPUtil.isMSPEnabled && orgId != 1L) {
			settingType = "_"+orgId;
		}
		HashMap dataMap = new HashMap();
    	// Org 1 is the default organisation. Its settings are stored without a suffix, which
    	// matches settingType staying empty for it.
    	Boolean isMspOrg = (orgId == Long.valueOf("1")) ? true : false;
    	JSONObject outputJson = new JSONObject();
    	
    		SelectQuery query = new SelectQueryImpl(new Table("PTRX_CONFIGURATION","PTRX_CONFIGURATION"));
    		query.addSelectColumn(Column.getColumn("PTRX_CONFIGURATION","CONFKEY"));
    		query.addSelectColumn(Column.getColumn("PTRX_CONFIGURATION","CONFVALUE"));
    		if(isMspOrg) { 
    			// Default organisation: keys without a numeric org-id suffix
    			String regexValue = "^.*_[0-9]+$";
    			if(PersistenceHandler.isMSSQL) {
    				Criteria c = new Criteria(Column.getColumn("PTRX_CONFIGURATION","CONFKEY"), regexValue, 3);
        			query.setCriteria(c);
    			} else if(PersistenceHandler.isPGSQL) {
    				Column func = Column.createFunction("regexp", new Object[]{Column.getColumn("PTRX_CONFIGURATION","CONFKEY"), regexValue});
    				func.setType(16);
    				// Keeps rows whose key does not match the suffix pattern. These are the
    				// default organisation's keys, such as "Key" but not "Key_5".
    				Criteria c = new Criteria(func, Boolean.valueOf(false), 0);
        			query.setCriteria(c);
    			}
    		} else { 
					// Other organisations: keys ending with this org's suffix
					String regexValue = "^.*"+settingType+"$";
					if(PersistenceHandler.isMSSQL) {
						regexValue = "*" + settingType;
						Criteria c = new Criteria(Column.getColumn("PTRX_CONFIGURATION","CONFKEY"), regexValue, 2);
						query.setCriteria(c);
					} else {
						Column func = Column.createFunction("regexp", new Object[]{Column.getColumn("PTRX_CONFIGURATION","CONFKEY"), regexValue});
	    				func.setType(16);
	    				Criteria c = new Criteria(func, Boolean.valueOf(true), 0);
	        			query.setCriteria(c);
					}
    		}
    		try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
    				DataSet dataSet = selectQueryUtil.execute(query, true)) {
    			// A null data set or a failed query yields null rather than an error JSON, as the
    			// outer catch does. Callers must handle a null result.
    			if (dataSet == null) {
    				return null;
    			}
    			while(dataSet.next()) {
    				dataMap.put(dataSet.getString("CONFKEY"),dataSet.getString("CONFVALUE"));
    			}
    		} catch(Exception e) {
    			log.log(Level.INFO, e.getMessage(), e);
    			return null;
            }
    	
			detailsProp.setProperty("orgId", String.valueOf(orgId));
    	boolean isUserRolePMPSettings = PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("PMPSettings").roleName);
    	detailsProp.setProperty("doesUserHaveSettingRole",String.valueOf(isUserRolePMPSettings));
    	boolean isRequestFromMobile =  detailsObject.optBoolean("isRequestFromExtensionOrMobile");
    	detailsProp.setProperty("isRequestFromExtensionOrMobile",String.valueOf(isRequestFromMobile));
    	// A user without the settings role gets an empty JSON object, not an error, unless the
    	// request comes from the extension or mobile app.
    	if (!(isUserRolePMPSettings || isRequestFromMobile)) {
    		return outputJson;
    	}
    	
    	HashMap modulesMap = getModulesMap(detailsProp);
    	if(modulesMap.isEmpty()){
    		return RestAPIUtils.getResultJSONObject(false,48001,I18NUtil.getMsg("java.api.generalSettings.generalSettings_data_notAvailable"));
    	}
    	Set<Map.Entry<String,Object>> mapEntries = modulesMap.entrySet();
    	for(Map.Entry<String,Object> mapEntry : mapEntries){
    		HashMap newMap = (HashMap) mapEntry.getValue();
    		// Modules that declare no featureRoleName are returned to anyone who reached this
    		// point. The rest also need that feature role.
    		if(!newMap.containsKey("featureRoleName") || (newMap.containsKey("featureRoleName") && PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get(String.valueOf(newMap.get("featureRoleName"))).roleName))){
    				JSONObject moduleJson	 = new JSONObject();
					HashMap settingsModuleMap = getSettings(String.valueOf(newMap.get("moduleName")), userId, isRequestFromMobile, detailsProp);
    			Set<Map.Entry<String,String>> entries = settingsModuleMap.entrySet();
    			for(Map.Entry<String,String> entry : entries){
    				if("passwordRetrieval".equalsIgnoreCase(String.valueOf(newMap.get("moduleName"))) && "AccessControl".equalsIgnoreCase(entry.getValue())){
    					// A missing ShowAccessControl key gives the string "null", which parses as
    					// false. So the AccessControl entry of passwordRetrieval is dropped unless
    					// that key is stored as "true".
    					Boolean accessControl = Boolean.parseBoolean(String.valueOf(dataMap.get("ShowAccessControl"+settingType)));
    					if(!accessControl){
    						continue;
    					}
    				}
    				// Stored values are looked up under the setting name plus this org's suffix,
    				// for example "ShowAccessControl_5" for org 5. When no such row exists, the
    				// entry's own value is written instead.
    				if(!dataMap.containsKey(entry.getValue()+settingType)){
    					moduleJson.put(entry.getKey(),entry.getValue());
    				}else{
    					moduleJson.put(entry.getKey(),dataMap.get(entry.getValue()+settingType));
    				}
    			}
					outputJson.put((String) newMap.get("moduleName"), moduleJson);
    		}
    	}
			// User-specific settings are added only for extension or mobile requests.
			if (isRequestFromMobile) {
				outputJson.put("userSpecificSettings", getUserSpecificSettingsMap(userId));
			}
    	return outputJson;
    }else{
    	return RestAPIUtils.getResultJSONObject(false,48000,I18NUtil.getMsg("java.api.generalSettings.userId_notAvailable"));
    }
		}catch(Exception e){
			log.log(Level.INFO,"Exception occurred in fetching general settings:",e);
		}
		return null;
	}
	
}
