/*
 * Builds, without running it, a distinct select of the users that Ptrx_ResGrpUser shares any of
 * the given resource groups with, returning their names, login, domain, role, translated role
 * label, department, location and email. AaaUser is the base table, and the login, account, role,
 * language-mapping and contact tables are chained onto it so that each join condition reads a
 * table added before it. Ptrx_ResourceGroup and then the share table are joined last, with the
 * group-ID IN filter inside the share join's condition. A WHERE criterion drops the given user and
 * keeps only the requested language's mappings. A bad ID string throws to the caller, while an
 * assembly failure is logged and gives null.
 */
package com.adventnet.passtrix.entity.share;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BulkResourceGroupToUserShareQuery {

	private static final Logger LOGGER = Logger.getLogger(BulkResourceGroupToUserShareQuery.class.getName());
	
	/**
	 * The method to return the SQL query to get the shared user details of selected resource groups.
	 * 
	 * @param resourceGroupIdStringArr String[]
	 * @param languageId String
	 * @param userId Long
	 * 
	 * @return finalQuery SelectQuery, or null on failure
	 */
	public static SelectQuery getBulkResourceGroupToUserSharedTableViewSQLQuery(String[] resourceGroupIdStringArr, String languageId, Long userId) {
	
		// This runs outside the try, so a null array or an entry such as "g2" throws to the caller
		// rather than producing the null return.
		long[] resourceGroupIdArr = Arrays.stream(resourceGroupIdStringArr).mapToLong(resourceIdString -> Long.parseLong(resourceIdString)).toArray();
		
		try {
			Table aaaUserTable = new Table("AaaUser", "AaaUser");
			SelectQuery finalQuery = new SelectQueryImpl(aaaUserTable);
			
			Table aaaLoginTable = new Table("AaaLogin", "AaaLogin");
	        
	        // Join criteria - AaaUser -> AaaLogin (0 = equal)
	        Criteria aaaUser_loginName_Criteria = new Criteria(Column.getColumn("AaaUser","USER_ID"), Column.getColumn("AaaLogin","USER_ID"), 0);
	        // Every join here names AaaUser as its first table, even where the condition compares
	        // two other tables, as in the account, role, language and contact joins below.
	        Join aaaLoginJoin = new Join(aaaUserTable, aaaLoginTable, aaaUser_loginName_Criteria, 2);
	        finalQuery.addJoin(aaaLoginJoin);
	        
	        Table aaaUserDetailsTable = new Table("Ptrx_UserDetails", "Ptrx_UserDetails");
	        
	        // Join criteria - AaaUser -> Ptrx_UserDetails
	        Criteria ptrx_userDetails_Criteria = new Criteria(Column.getColumn("AaaUser","USER_ID"), Column.getColumn("Ptrx_UserDetails","USERID"), 0);
	        Join ptrx_userDetailsJoin = new Join(aaaUserTable, aaaUserDetailsTable, ptrx_userDetails_Criteria, 2);
	        finalQuery.addJoin(ptrx_userDetailsJoin);
	        
	        Table aaaAccountTable = new Table("AaaAccount", "AaaAccount");
	        
	        // Join criteria - AaaLogin -> AaaAccount
	        Criteria aaaLogin_aaaAccount_Criteria = new Criteria(Column.getColumn("AaaAccount","LOGIN_ID"), Column.getColumn("AaaLogin", "LOGIN_ID"), 0);
	        // The condition reads AaaLogin.LOGIN_ID, so this join depends on the AaaLogin join
	        // added above it.
	        Join aaaAccountJoin = new Join(aaaUserTable, aaaAccountTable, aaaLogin_aaaAccount_Criteria, 2);
	        finalQuery.addJoin(aaaAccountJoin);
	        
	        Table aaaAuthorizedRoleTable = new Table("AaaAuthorizedRole", "AaaAuthorizedRole");
	        
	        // Join criteria - AaaAccount -> AaaAuthorizedRole
	        Criteria aaaAccountRole_Criteria = new Criteria(Column.getColumn("AaaAccount","ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole","ACCOUNT_ID"), 0);
	        // This join continues the chain from the AaaAccount join just above to that account's
	        // role assignments.
	        Join aaaAuthorizedRoleJoin = new Join(aaaUserTable, aaaAuthorizedRoleTable, aaaAccountRole_Criteria, 2);
	        finalQuery.addJoin(aaaAuthorizedRoleJoin);
	        
	        Table aaaRoleTable = new Table("AaaRole", "AaaRole");
	        
	        // Join criteria - AaaAuthorizedRole -> AaaRole
	        Criteria aaaAuthorizedRole_aaaRole_Criteria = new Criteria(Column.getColumn("AaaAuthorizedRole","ROLE_ID"), Column.getColumn("AaaRole","ROLE_ID"), 0);
	        // Each ROLE_ID resolves to its AaaRole row. A user with two roles yields two rows
	        // differing in ROLENAME, and distinct keeps both.
	        Join aaaRoleJoin = new Join(aaaUserTable, aaaRoleTable, aaaAuthorizedRole_aaaRole_Criteria, 2);
	        finalQuery.addJoin(aaaRoleJoin);
	        
	        Table ptrx_languageMappingTable = new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping");
	        
	        // Join criteria - AaaRole -> Ptrx_LanguageMapping
	        Criteria aaaRole_languageMapping_Criteria = new Criteria(Column.getColumn("AaaRole","NAME"), Column.getColumn("Ptrx_LanguageMapping","BASELANGUAGE"), 0);
	        // The role NAME is compared with BASELANGUAGE and may match several mapping rows. The
	        // final LANGUAGEID criterion keeps only the requested language's rows.
	        Join ptrx_languageMappingJoin = new Join(aaaUserTable, ptrx_languageMappingTable, aaaRole_languageMapping_Criteria, 2);
	        finalQuery.addJoin(ptrx_languageMappingJoin);
	        
	        Table aaaUserContactInfoTable = new Table("AaaUserContactInfo", "AaaUserContactInfo");
	        
	        // Join criteria - AaaUser -> AaaUserContactInfo
	        Criteria aaaUser_aaaUserContactInfo_Criteria = new Criteria(Column.getColumn("AaaUser","USER_ID"), Column.getColumn("AaaUserContactInfo","USER_ID"), 0);
	        Join aaaUserContactInfoJoin = new Join(aaaUserTable, aaaUserContactInfoTable, aaaUser_aaaUserContactInfo_Criteria, 2);
	        finalQuery.addJoin(aaaUserContactInfoJoin);
	        
	        Table aaaContactInfoTable = new Table("AaaContactInfo", "AaaContactInfo");
	        
	        // Join criteria - AaaUserContactInfo -> AaaContactInfo
	        Criteria aaaUserContactInfo_aaaContactInfo_Criteria = new Criteria(Column.getColumn("AaaUserContactInfo","CONTACTINFO_ID"), Column.getColumn("AaaContactInfo","CONTACTINFO_ID"), 0);
	        // This join depends on the AaaUserContactInfo join above to reach the EMAILID column
	        // selected below.
	        Join aaaContactInfoJoin = new Join(aaaUserTable, aaaContactInfoTable, aaaUserContactInfo_aaaContactInfo_Criteria, 2);
	        finalQuery.addJoin(aaaContactInfoJoin);
	        
	        Table ptrx_resourceGroupTable = new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup");
	        
	        // Join criteria - AaaUser -> Ptrx_ResourceGroup
	        Criteria aaaUser_ptrx_resourceGroup_Criteria = new Criteria(Column.getColumn("AaaUser","USER_ID"), Column.getColumn("Ptrx_ResourceGroup","USERID"), 0);
	        Join ptrx_resourceGroupJoin = new Join(aaaUserTable, ptrx_resourceGroupTable, aaaUser_ptrx_resourceGroup_Criteria, 1);
	        finalQuery.addJoin(ptrx_resourceGroupJoin);
	        
	        Table ptrx_resourceGroupUserTable = new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser");
	        
	        // Join criteria - AaaUser -> Ptrx_ResGrpUser (8 = in)
	        Criteria ptrx_resourceGroupUser_user_Criteria = new Criteria(Column.getColumn("Ptrx_ResGrpUser","SHAREDUSERID"), Column.getColumn("AaaUser","USER_ID"), 0);
	        // Share rows are limited to the selected resource groups. If groups 3 and 4 are both
	        // shared with user 8, user 8 gets two share rows, which distinct merges because no
	        // Ptrx_ResGrpUser column is selected.
	        ptrx_resourceGroupUser_user_Criteria = ptrx_resourceGroupUser_user_Criteria.and(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), resourceGroupIdArr, 8));
	        // Like the Ptrx_ResourceGroup join above, this join uses type code 1, while the
	        // earlier joins use 2.
	        Join ptrx_resourceGroupUserJoin = new Join(aaaUserTable, ptrx_resourceGroupUserTable, ptrx_resourceGroupUser_user_Criteria, 1);
	        finalQuery.addJoin(ptrx_resourceGroupUserJoin);
	        
	        //Select distinct records
	        finalQuery.setDistinct(true);
	        
	        // Pick the needed columns
	        finalQuery.addSelectColumn(Column.getColumn("AaaUser", "FIRST_NAME", "FIRST_NAME"));
	        finalQuery.addSelectColumn(Column.getColumn("AaaUser", "MIDDLE_NAME", "MIDDLE_NAME"));
	        finalQuery.addSelectColumn(Column.getColumn("AaaUser", "LAST_NAME", "LAST_NAME"));
	        finalQuery.addSelectColumn(Column.getColumn("AaaUser", "DESCRIPTION", "DESCRIPTION"));
	        finalQuery.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID", "USER_ID"));
	        // The aliases separate same-named columns: AaaLogin.NAME is read as LOGINNAME and
	        // AaaRole.NAME as ROLENAME.
	        finalQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "LOGINNAME"));
			finalQuery.addSelectColumn(Column.getColumn("AaaRole", "NAME", "ROLENAME"));
			// Callers read the translated role label under the ROLEDISPLAYNAME alias.
			finalQuery.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLEDISPLAYNAME"));
			finalQuery.addSelectColumn(Column.getColumn("AaaLogin", "DOMAINNAME", "DOMAINNAME"));
			finalQuery.addSelectColumn(Column.getColumn("Ptrx_UserDetails", "DEPT", "DEPT"));
			finalQuery.addSelectColumn(Column.getColumn("Ptrx_UserDetails", "LOCATION", "LOCATION"));
			finalQuery.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID", "EMAILID"));

			// Exclude the given user (1 = not equal) and keep the given language
			Criteria criteria = new Criteria(Column.getColumn("AaaUser", "USER_ID"), userId, 1)
                    .and(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0));

			// This sets the WHERE clause. With userId 8, rows whose USER_ID is 8 are excluded, and
			// so are rows whose language mapping has another LANGUAGEID.
			finalQuery.setCriteria(criteria);
	        
	        return finalQuery;
		}
		catch(Exception exception) {
			// Only failures while building the query reach here. They are logged at SEVERE and
			// lead to the null return, so callers must check the result.
			LOGGER.log(Level.SEVERE,"Exception occurred at getBulkResourceGroupToUserSharedTableViewSQLQuery(): ", exception.getMessage());
		}
		return null;
	}	
}
