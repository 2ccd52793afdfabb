/*
 * Builds a map from lower-case table names to lists of column names for reports.
 * allowedTableListForPMP creates the base map on every call, and constructAllowedTableList adds
 * the entries from AllowedTableForReportsPAM when FeatureEditionMapper.isPAM() returns true. Both
 * methods return newly allocated maps, so calls share no state and each caller owns the result.
 * Every key is lower case and HashMap lookups are exact, case-sensitive matches, so
 * get("PTRX_ACCOUNT") returns null while get("ptrx_account") finds the entry.
 */
package com.adventnet.passtrix.reports;

import com.adventnet.passtrix.edition.FeatureEditionMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 *
 *Provides the tables allowed in reports, each mapped to a list of its columns
 */
public class AllowedTablesForReports
{
	/**
	 * Starts from the base map and, in the PAM edition, copies each PAM entry into it with putAll.
	 * For example, get("pam_kube_secrets") on the result yields ["secret_json"] when isPAM() is
	 * true and null otherwise, while get("ptrx_account") yields the same column list in both
	 * cases.
	 */
	public static HashMap<String, ArrayList<String>> constructAllowedTableList() 
    {
		// The map returned here is changed in place below; no other caller sees the change because
		// allowedTableListForPMP allocates a new map on each call.
		HashMap<String, ArrayList<String>> allowedTables = allowedTableListForPMP();
        if(FeatureEditionMapper.isPAM())
        {
        	// putAll would replace a base list whose key also appears in the PAM map, but no key
        	// in the current PAM list matches a base key, so the merge only adds entries.
        	allowedTables.putAll(AllowedTableForReportsPAM.constructAllowedTableListForPAM());
        }
        return allowedTables;
    }
	
	/**
	 * Creates the whole map from scratch on every call, with a new list for each entry, so changes
	 * made by one caller never reach another. An entry either has an empty list or names specific
	 * columns, for example ptrx_resourcesync with ["password"].
	 */
	public static HashMap<String, ArrayList<String>> allowedTableListForPMP() 
	{
        HashMap<String, ArrayList<String>> allowedTablesList = new HashMap<>();
        // ptrx_account lists the generic column_long1 to 4, column_char1 to 9, column_schar1 to 3,
        // column_date1 to 4 and column_file1 to 4 names plus autosubmit, and it also adds
        // complianticon, compliantreason and secretid.
        allowedTablesList.put("ptrx_account",
                new ArrayList<>(
                        Arrays.asList("complianticon", "compliantreason", "column_long1", "column_long2", "column_long3",
                                "column_long4", "column_char1", "column_char2", "column_char3", "column_char4", "column_char5",
                                "column_char6", "column_char7", "column_char8", "column_char9", "column_schar1", "column_schar2",
                                "column_schar3", "column_date1", "column_date2", "column_date3", "column_date4", "column_file1",
                                "column_file2", "column_file3", "column_file4", "autosubmit","secretid")));
		// ptrx_resource repeats the generic column names and autosubmit from ptrx_account, but in
		// its own list object, so a runtime change to one list leaves the other untouched.
		allowedTablesList.put("ptrx_resource", new ArrayList<>(
                Arrays.asList("column_long1", "column_long2", "column_long3", "column_long4", "column_char1", "column_char2",
                        "column_char3", "column_char4", "column_char5", "column_char6", "column_char7", "column_char8",
                        "column_char9", "column_schar1", "column_schar2", "column_schar3", "column_date1", "column_date2",
                        "column_date3", "column_date4", "column_file1", "column_file2", "column_file3", "column_file4","autosubmit")));
		// An empty list marks a table that names no columns. Each entry gets its own new ArrayList
		// rather than a shared empty instance, so adding a column to one table's list affects only
		// that table.
		allowedTablesList.put("aaalogin",new ArrayList<>());
        allowedTablesList.put("aaauser",new ArrayList<>());
        allowedTablesList.put("ptrx_owner", new ArrayList<>());
        allowedTablesList.put("ptrx_superadmin", new ArrayList<>());
		allowedTablesList.put("ptrx_accessedtime", new ArrayList<>());
        allowedTablesList.put("ptrx_accesscontroladmin", new ArrayList<>());
		allowedTablesList.put("ptrx_accesscontrolusers", new ArrayList<>());
		allowedTablesList.put("ptrx_accesscontrol", new ArrayList<>());
		allowedTablesList.put("ptrx_accesscontrolmapping", new ArrayList<>());
		allowedTablesList.put("ptrx_resourceaccesscontrol", new ArrayList<>());
		allowedTablesList.put("ptrx_accountaccesscontrol", new ArrayList<>());
		allowedTablesList.put("ptrx_accesscontrolautoapproval", new ArrayList<>());
        allowedTablesList.put("ptrx_requestrelease", new ArrayList<>());
        allowedTablesList.put("ptrx_requestdomaindetails", new ArrayList<>());
        allowedTablesList.put("ptrx_resourcegroup",
                new ArrayList<>(Arrays.asList("global_parent_id", "no_of_global_parents")));
        allowedTablesList.put("ptrx_resourcegroupmembers", new ArrayList<>());
        allowedTablesList.put("ptrx_usergroup", new ArrayList<>());
        allowedTablesList.put("ptrx_usergroupmembers", new ArrayList<>());
        allowedTablesList.put("ptrx_userresgroup", new ArrayList<>());
        allowedTablesList.put("ptrx_resgrpuser", new ArrayList<>());
        allowedTablesList.put("ptrx_accountusergroup", new ArrayList<>());
        allowedTablesList.put("ptrx_accountuser", new ArrayList<>());
        allowedTablesList.put("ptrx_resusergroup", new ArrayList<>());
        allowedTablesList.put("ptrx_resgrpusergroup", new ArrayList<>());
        allowedTablesList.put("ptrx_resourceuser", new ArrayList<>());
        allowedTablesList.put("ptrx_resourcesystem", new ArrayList<>(Arrays.asList("icon")));
        allowedTablesList.put("ptrx_resourcesystemmembers", new ArrayList<>());
        allowedTablesList.put("ptrx_useraudit", new ArrayList<>());
        allowedTablesList.put("ptrx_taskaudit", new ArrayList<>());
        allowedTablesList.put("ptrx_criteriagroup", new ArrayList<>());
		allowedTablesList.put("aaapasswordrule",
				 new ArrayList<>(Arrays.asList("req_mixedcase", "numof_splchar", "beginwith_letter", "loginname_indepndt")));
		allowedTablesList.put("aaaauthorizedrole", new ArrayList<>());
		allowedTablesList.put("aaarole", new ArrayList<>());
		allowedTablesList.put("aaacontactinfo", new ArrayList<>());
		allowedTablesList.put("aaausercontactinfo", new ArrayList<>());
		allowedTablesList.put("aaaaccount",new ArrayList<>());
		allowedTablesList.put("ptrx_userstwofactorauth", new ArrayList<>());
		allowedTablesList.put("ptrx_usersmobileaccessdetails", new ArrayList<>());
		allowedTablesList.put("ptrx_twofactorauth", new ArrayList<>());
		allowedTablesList.put("ptrx_resourcesync", new ArrayList<>(Arrays.asList("password")));
		allowedTablesList.put("ptrx_serviceaccountmapping", new ArrayList<>());
		allowedTablesList.put("ptrx_schtasksdetails", new ArrayList<>());
		allowedTablesList.put("ptrx_apppoolaccountmapping", new ArrayList<>());
		allowedTablesList.put("ptrx_password", new ArrayList<>());
		allowedTablesList.put("ptrx_passwordrule", new ArrayList<>());
		allowedTablesList.put("ptrx_usergroupoption", new ArrayList<>());
		allowedTablesList.put("ptrx_userstatus", new ArrayList<>());
        allowedTablesList.put("ptrx_languagemapping", new ArrayList<>());
		allowedTablesList.put("ptrx_iiswebsite", new ArrayList<>());
        allowedTablesList.put("ptrx_auditconfiguration", new ArrayList<>(Arrays.asList("icon", "theme")));
        allowedTablesList.put("ptrx_passwordhistory", new ArrayList<>(Arrays.asList("password", "certificate")));
        allowedTablesList.put("ptrx_adssp_domaindetails", new ArrayList<>());
        allowedTablesList.put("ptrx_adssp_pmp_domainmapping", new ArrayList<>());
        allowedTablesList.put("ptrx_totp_details", new ArrayList<>());
        allowedTablesList.put("ptrx_userdetails", new ArrayList<>());
        allowedTablesList.put("ptrx_importedusersmapping", new ArrayList<>());
        allowedTablesList.put("ptrx_usersaddonaccessdetails", new ArrayList<>());
        allowedTablesList.put("ptrx_role", new ArrayList<>());
        allowedTablesList.put("ptrx_personalsettings", new ArrayList<>(Arrays.asList("KEY")));
        //Endpoint Agent Tables
        allowedTablesList.put("ptrx_agentownermapping", new ArrayList<>());
		allowedTablesList.put("ptrx_agentinfo", new ArrayList<>(Arrays.asList("password", "auth_token")));
		allowedTablesList.put("ptrx_agentauthtokenmapping", new ArrayList<>());
		allowedTablesList.put("ptrx_agentpingstatus", new ArrayList<>());
		allowedTablesList.put("ptrx_resourceagentport", new ArrayList<>());
		//Passwordless login tables
		allowedTablesList.put("ptrx_listenerdetails", new ArrayList<>(Arrays.asList("listener", "parameters")));
		allowedTablesList.put("ptrx_restypelistener", new ArrayList<>());
		allowedTablesList.put("ptrx_accesspolicy", new ArrayList<>());
		allowedTablesList.put("ptrx_accesspolicyadmins", new ArrayList<>());
		allowedTablesList.put("ptrx_accesspolicy_details", new ArrayList<>());
		allowedTablesList.put("ptrx_accesspolicymapping", new ArrayList<>());
		allowedTablesList.put("ptrx_accesspolicy_resourcegroup_mapping", new ArrayList<>());
		allowedTablesList.put("ptrx_accesspolicy_criteriadetails", new ArrayList<>(Arrays.asList("criteriavalue")));
		//Zero Trust tables
		allowedTablesList.put("ptrx_ztconfigurationuserauthdetails", new ArrayList<>(Arrays.asList("configuration_value")));
		allowedTablesList.put("ptrx_ztconfigurationuserdevicedetails", new ArrayList<>(Arrays.asList("configuration_value")));
		allowedTablesList.put("ptrx_ztconfigurationdevicedetails", new ArrayList<>(Arrays.asList("configuration_value")));
		allowedTablesList.put("ptrx_ztagentosquerydetails", new ArrayList<>(Arrays.asList("osquery_details")));
		allowedTablesList.put("ptrx_ztscoredetails", new ArrayList<>(Arrays.asList("score_details")));
		allowedTablesList.put("ptrx_usertrustscoreweight", new ArrayList<>());
		allowedTablesList.put("ptrx_devicetrustscoreweight",new ArrayList<>());
		allowedTablesList.put("ptrx_userdevicetrustscoreweight", new ArrayList<>());
		allowedTablesList.put("ptrx_usertrustprivilegegroupmapping", new ArrayList<>());
		allowedTablesList.put("ptrx_usertrustipmapping", new ArrayList<>());
		allowedTablesList.put("ptrx_devicetrustprivilegegroupmapping", new ArrayList<>());
		allowedTablesList.put("ptrx_usertrustscore", new ArrayList<>());
		allowedTablesList.put("ptrx_userauthtrustscore", new ArrayList<>());
		allowedTablesList.put("ptrx_devicetrustscore", new ArrayList<>());
		allowedTablesList.put("ptrx_devicetrustagentinformation", new ArrayList<>());
		allowedTablesList.put("ptrx_logontimeconfig", new ArrayList<>());
		allowedTablesList.put("ptrx_useragentinfo", new ArrayList<>(Arrays.asList("auth_token","device_id")));
		allowedTablesList.put("ptrx_userdevicetrustagentinformation", new ArrayList<>());
		allowedTablesList.put("ptrx_userdevicetrustscore", new ArrayList<>());
		allowedTablesList.put("ptrx_ztagentosqueryresponse", new ArrayList<>(Arrays.asList("osquery_response")));
		allowedTablesList.put("ptrx_useragentport", new ArrayList<>());
		allowedTablesList.put("ptrx_useragentauthtokenmapping", new ArrayList<>());
		allowedTablesList.put("ptrx_sshmessage", new ArrayList<>(Arrays.asList("message")));
		allowedTablesList.put("ptrx_landingserverorder", new ArrayList<>());
		allowedTablesList.put("ptrx_landingservers", new ArrayList<>());
		// ptrx_usersmobileaccessdetails, ptrx_usersaddonaccessdetails, ptrx_userstwofactorauth and
		// ptrx_twofactorauth were already put earlier with empty lists. Here put replaces each
		// with another empty list, so the map keeps one entry per key and its content does not
		// change.
		allowedTablesList.put("ptrx_usersmobileaccessdetails", new ArrayList<>());
        allowedTablesList.put("ptrx_usersaddonaccessdetails", new ArrayList<>());
        allowedTablesList.put("ptrx_userstwofactorauth", new ArrayList<>());
        allowedTablesList.put("ptrx_twofactorauth", new ArrayList<>());
		allowedTablesList.put("ptrx_resgrppasswordrotation", new ArrayList<>());
        //Role mapping tables
        allowedTablesList.put("ptrx_rolecategorymapping", new ArrayList<>());
        allowedTablesList.put("ptrx_featurerolemapping", new ArrayList<>());
        //Role Table
        allowedTablesList.put("ptrx_roletree", new ArrayList<>(Arrays.asList("licensesupport")));
        allowedTablesList.put("aaaaccsession",new ArrayList<>());
        //Offline Account settings
        allowedTablesList.put("ptrx_offlineusersettings", new ArrayList<>());
        allowedTablesList.put("ptrx_offlineugsettings", new ArrayList<>());
        allowedTablesList.put("ptrx_accesscontroladmingroup", new ArrayList<>());
        allowedTablesList.put("ptrx_syslogcollector", new ArrayList<>(Arrays.asList("token")));
        allowedTablesList.put("ptrx_accountproperties", new ArrayList<>());
        allowedTablesList.put("ptrx_jdbcproperties", new ArrayList<>());
        allowedTablesList.put("ptrx_databaseconf", new ArrayList<>());
        allowedTablesList.put("ptrx_databasepropertiesmapping", new ArrayList<>());
        allowedTablesList.put("ptrx_admp_pmp_domainmapping", new ArrayList<>());
        allowedTablesList.put("ptrx_admp_domaindetails", new ArrayList<>());
        allowedTablesList.put("ptrx_sdkclient", new ArrayList<>(Arrays.asList("clientpath", "clientsecret")));
        allowedTablesList.put("ptrx_sdkclientaudit", new ArrayList<>());
        allowedTablesList.put("ptrx_sdkpolicies", new ArrayList<>(Arrays.asList("policykey")));
        allowedTablesList.put("ptrx_appgatewayresmapping", new ArrayList<>());
        allowedTablesList.put("appgatewayserverdetails", new ArrayList<>());
        allowedTablesList.put("ptrx_pkiaccountmapping", new ArrayList<>());
        allowedTablesList.put("ptrx_scheduledisplayname", new ArrayList<>());
        allowedTablesList.put("ptrx_serverinfo", new ArrayList<>());
        allowedTablesList.put("ptrx_rolecategorylanguagemap", new ArrayList<>());
        allowedTablesList.put("ptrx_requestreleaseaudit", new ArrayList<>());
        //Dual Approval Access
        allowedTablesList.put("ptrx_dualapproval", new ArrayList<>());
        //Included for all application to Auto Logon
        allowedTablesList.put("Ptrx_AutoLogonHelper".toLowerCase(),new ArrayList<>());
        allowedTablesList.put("Ptrx_ResTypeAutoLogon".toLowerCase(),new ArrayList<>());
        allowedTablesList.put("AaaAccPassword".toLowerCase(),new ArrayList<>());
        allowedTablesList.put("AaaPasswordStatus".toLowerCase(),new ArrayList<>());

        //Application Management
        allowedTablesList.put("amp_remote_applications", new ArrayList<>());
        allowedTablesList.put("amp_remote_applications_mapping", new ArrayList<>());
        //SSH Command Control
        allowedTablesList.put("amp_account_command_group_mapping",new ArrayList<>());
        allowedTablesList.put("amp_res_group_command_group_mapping",new ArrayList<>());
        allowedTablesList.put("amp_resource_command_group_mapping",new ArrayList<>());
        allowedTablesList.put("amp_ssh_commands",new ArrayList<>());
        allowedTablesList.put("amp_commands_group",new ArrayList<>());
        allowedTablesList.put("amp_commands_group_members",new ArrayList<>());
        // These lines repeat the five command-group keys put just above. Each repeat replaces an
        // empty list with another empty list, so the map ends with one entry per key and the same
        // content.
        allowedTablesList.put("amp_commands_group",new ArrayList<>());
        allowedTablesList.put("amp_commands_group_members",new ArrayList<>());
        allowedTablesList.put("amp_account_command_group_mapping",new ArrayList<>());
        allowedTablesList.put("amp_resource_command_group_mapping",new ArrayList<>());
        allowedTablesList.put("amp_res_group_command_group_mapping",new ArrayList<>());
        //Tables related to SSL Certificate Management
        allowedTablesList.put("pkiaudit", new ArrayList<>());
        allowedTablesList.put("pki_whoisdata", new ArrayList<>());
        allowedTablesList.put("pki_sslissuerdetails", new ArrayList<>());
        // Lists built with Arrays.asList are copied into a new ArrayList. Unlike a bare
        // Arrays.asList view, the copy accepts add and remove calls.
        allowedTablesList.put("pki_sslcertificatedetails", new ArrayList<>(
                Arrays.asList("current_certificate", "keystore_content", "keystore_pass", "email", "fingerprint")));
        allowedTablesList.put("pki_sslcorecertdata", new ArrayList<>(
                Arrays.asList("resourcename", "cert_domain_name", "resource_description", "created_by")));
        // Keys wrapped in percent signs stay literal strings after lower-casing, for example
        // "%useraudit%". HashMap treats % as an ordinary character, so only a lookup with that
        // exact text, percent signs included, finds these entries.
        allowedTablesList.put("%USERAUDIT%".toLowerCase(),new ArrayList<>());
        allowedTablesList.put("%RECORDEDSESSIONINFO%".toLowerCase(),new ArrayList<>());
        allowedTablesList.put("%AUTOLOGONSESSIONMAPPER%".toLowerCase(),new ArrayList<>());
        allowedTablesList.put("%AMP_WEBSITERECORDEDSESSIONINFO%".toLowerCase(),new ArrayList<>());
        // The unwrapped amp_websiterecordedsessioninfo is a separate key from
        // "%amp_websiterecordedsessioninfo%", so both spellings are present in the map.
        allowedTablesList.put("amp_websiterecordedsessioninfo",new ArrayList<>());
        allowedTablesList.put("pki_auditconfiguration",new ArrayList<>());
        allowedTablesList.put("%SESSION_EVENTS_TABLE%".toLowerCase(),new ArrayList<>());
        allowedTablesList.put("%SESSION_EVENTS_MAPPINGS_TABLE%".toLowerCase(),new ArrayList<>());
        // ptrx_recordedsessioninfo and ptrx_autologonsessionmapper also sit beside their
        // percent-wrapped forms as independent keys.
        allowedTablesList.put("ptrx_recordedsessioninfo",new ArrayList<>());
        allowedTablesList.put("ptrx_autologonsessionmapper",new ArrayList<>());
        // Lower-casing turns these names into pam_sessionevents and pam_sessioneventmappings. They
        // are part of the base map in every edition, not added through the PAM map, and they are
        // distinct from the percent-wrapped session event keys above.
        allowedTablesList.put("PAM_SessionEvents".toLowerCase(),new ArrayList<>());
        allowedTablesList.put("PAM_SessionEventMappings".toLowerCase(),new ArrayList<>());
        // The returned map holds only the base entries; constructAllowedTableList merges the PAM
        // entries in afterwards.
        return allowedTablesList;
    }
}
