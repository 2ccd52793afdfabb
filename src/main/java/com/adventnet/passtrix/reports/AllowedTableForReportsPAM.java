/*
 * Builds a new map from lower-case table names to lists of column names for the PAM edition.
 * AllowedTablesForReports.constructAllowedTableList merges this map into its base map only when
 * FeatureEditionMapper.isPAM() returns true.
 */
package com.adventnet.passtrix.reports;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class AllowedTableForReportsPAM //PAM table whitelist for reports
{
	/**
	 * Every call allocates a new HashMap and new lists, so a caller may change the result without
	 * affecting later calls. Most tables map to an empty list, and pam_kube_secrets is the only
	 * entry that lists a column name.
	 */
	public static HashMap<String, ArrayList<String>> constructAllowedTableListForPAM()
    {
		HashMap<String, ArrayList<String>> allowedTablesList = new HashMap<>();
		allowedTablesList.put("pam_reselevationaccounts",new ArrayList<>());
		allowedTablesList.put("pam_sspeapplist",new ArrayList<>());
		allowedTablesList.put("pam_resourceappmapping",new ArrayList<>()); 
		allowedTablesList.put("pam_kube_secrets_mapping",new ArrayList<>()); 
		allowedTablesList.put("pam_kube_secrets",new ArrayList<>(Arrays.asList("secret_json"))); 
		allowedTablesList.put("pam_kube_secret_keys",new ArrayList<>()); 
		allowedTablesList.put("pam_sspeaccountcommandgroup",new ArrayList<>());
		allowedTablesList.put("pam_ssperesourcecommandgroup",new ArrayList<>());
		allowedTablesList.put("pam_sspeaccountelevationaccount",new ArrayList<>());
		allowedTablesList.put("pam_admp_featureslist",new ArrayList<>());
		allowedTablesList.put("pam_localgroup_featureslist",new ArrayList<>());
        allowedTablesList.put("aaapammodule",new ArrayList<>());
        allowedTablesList.put("pam_usersremoteconnectaccessdetails",new ArrayList<>());
        allowedTablesList.put("ciem_aws_risk_active",new ArrayList<>());
        allowedTablesList.put("ciem_aws_iam_user",new ArrayList<>());
        allowedTablesList.put("ciem_aws_iam_group",new ArrayList<>());
        allowedTablesList.put("ciem_aws_iam_role",new ArrayList<>());
        allowedTablesList.put("ciem_cloud_accounts",new ArrayList<>());
        allowedTablesList.put("ciem_audit",new ArrayList<>());
        allowedTablesList.put("pam_jit_product_mapping",new ArrayList<>());
		// pam_sspeapplist was already put above, and HashMap.put replaces that empty list with
		// another empty one, so the key appears once and the result is unchanged.
		allowedTablesList.put("pam_sspeapplist",new ArrayList<>());
		allowedTablesList.put("pam_resourcetypesforapp",new ArrayList<>());
		allowedTablesList.put("pam_applicationconnection",new ArrayList<>());
        return allowedTablesList;
    }
}
