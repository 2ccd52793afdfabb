/*
 * Builds the HIPAA "Sanction Policy" query reports and hands them to the shared report populator.
 * constructReports replaces the static map with a new one and registers four reports through
 * mapReportDetails, which keeps only ids from 6521 to 6619. It then links report 5601 under the
 * same submodule. populateReports and getReportsHashMap both rebuild the map before they use it,
 * and the static block calls initializeReportOrderForUI once, on a throwaway instance, when the
 * class loads.
 */
package com.adventnet.passtrix.reports.complaincereports.hipaaqueryreports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.complaincereports.ComplianceReportQueryConstants;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

/**
 * One of the most important elements of a security management process is the establishment of 
 * a sanction policy. Covered entities should develop written sanction policies as an incentive
 * to motivate the workforce to abide by the entity's security policies and procedures. Pllicy
 * and procedural documentation is strongly to clearly identify potential sanctions for work 
 * force members to understand and prepare them for the consequences of non-compliance.
 *
*/
public class SanctionPolicy implements QueryReportHandler{
	
	/**
	 * Null until constructReports first runs. Each rebuild assigns a new map, so a map returned by
	 * an earlier getReportsHashMap call is not updated afterwards.
	 */
	public static HashMap<Long, CustomReportDetails> sanctionPolicyReportsHashMap = null;
	/**
	 * Exclusive lower bound of the accepted id window. With the +100 upper bound, accepted ids are
	 * 6521 through 6619.
	 */
	private static Long sanctionPolicyReportsStartId = 6520L;
	public static HashMap<String,int[]> uiOrderMap = new HashMap<String,int[]>();
	
	static{
		// Runs once per class load, before any report is constructed.
		QueryReportHandler object = new SanctionPolicy();
		object.initializeReportOrderForUI();
	}
	
	public void constructReports(){
		// The instance only routes calls, because mapReportDetails writes to the static map
		// whatever instance it is called on.
		QueryReportHandler object = new SanctionPolicy();
		// Must come before the mapReportDetails calls, or on the first run put would be called on
		// a null map and throw NullPointerException.
		sanctionPolicyReportsHashMap = new HashMap<Long, CustomReportDetails>();
    	// Report 6521 lists users whose Ptrx_UserStatus is DISABLED and whose updatedtime falls
    	// between the %CURRENTDATE-90CONCAT% and %CURRENTDATECONCAT% placeholders, with
    	// isimporteduser 1, 2 or 3. The role name comes from Ptrx_LanguageMapping rows with
    	// LANGUAGEID=1, and "Locked By" is resolved by a subquery on aaalogin using updateduser.
    	// The header array lists the same six aliases the SELECT produces.
    	object.mapReportDetails(6521L, QueryReportUtils.qrCreateCustomReportDetails("Select username as \"User Name\",role as \"Role\",mailid as \"MailId\",updatedtime as \"Locked on\",landlineno as \"Landline No\",(select aaalogin.name from aaalogin where aaalogin.user_id=updateduser) as \"Locked By\" from (select AaaLogin.NAME as username,Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as role,AaaContactInfo.EMAILID as mailid,AaaContactInfo.LANDLINE as landlineno,Ptrx_UserStatus.UPDATEDUSER as updateduser,Ptrx_UserStatus.updatedtime as updatedtime from AaaLogin inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID inner join Ptrx_UserStatus on Ptrx_UserStatus.USERID = AaaUser.USER_ID inner join ptrx_userdetails on  ptrx_userdetails.userid=Ptrx_UserStatus.USERID where  Ptrx_LanguageMapping.LANGUAGEID=1 AND Ptrx_UserStatus.STATUS='DISABLED' and updatedtime between %CURRENTDATE-90CONCAT% and %CURRENTDATECONCAT% and (ptrx_userdetails.isimporteduser=1 or ptrx_userdetails.isimporteduser=2 or ptrx_userdetails.isimporteduser=3)) as Ptrx_LockedTable order by username", "Sanction Policy", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.list_of_AD_users_locked_last_30_days", null),
    			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.list_of_AD_users_locked_last_30_days_desc", null), new String[]{"User Name","Role","MailId","Locked on","Landline No","Locked By"}, 1));
    	// Same query as 6521 except that it requires isimporteduser=0, so these two reports split
    	// locked users by that flag with no overlap.
    	object.mapReportDetails(6522L, QueryReportUtils.qrCreateCustomReportDetails("Select username as \"User Name\",role as \"Role\",mailid as \"MailId\",updatedtime as \"Locked on\",landlineno as \"Landline No\",(select aaalogin.name from aaalogin where aaalogin.user_id=updateduser) as \"Locked By\" from (select AaaLogin.NAME as username,Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as role,AaaContactInfo.EMAILID as mailid,AaaContactInfo.LANDLINE as landlineno,Ptrx_UserStatus.UPDATEDUSER as updateduser,Ptrx_UserStatus.updatedtime as updatedtime from AaaLogin inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID inner join Ptrx_UserStatus on Ptrx_UserStatus.USERID = AaaUser.USER_ID inner join ptrx_userdetails on  ptrx_userdetails.userid=Ptrx_UserStatus.USERID where  Ptrx_LanguageMapping.LANGUAGEID=1 AND Ptrx_UserStatus.STATUS='DISABLED' and updatedtime between %CURRENTDATE-90CONCAT% and %CURRENTDATECONCAT% and ptrx_userdetails.isimporteduser=0) as Ptrx_LockedTable order by username", "Sanction Policy", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.list_of_local_users_locked_last_30_days", null),
    			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.list_of_local_users_locked_last_30_days_desc", null), new String[]{"User Name","Role","MailId","Locked on","Landline No","Locked By"}, 2));
    	// Report 6523 takes its SQL from a shared constant rather than an inline string, and its
    	// six headers differ from those of the two locked-user reports.
    	object.mapReportDetails(6523L, QueryReportUtils.qrCreateCustomReportDetails(ComplianceReportQueryConstants.LIST_OF_USERS_MFA_90DAYS, "Sanction Policy", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.list_of_users_MFA_enabled_last_30_days", null),
    			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.list_of_users_MFA_enabled_last_30_days_desc", null), new String[]{"UserName","Operated By","Action Performed","Time Stamp","IpAddress","Reason"}, 3));
    	object.mapReportDetails(6524L, QueryReportUtils.qrCreateCustomReportDetails(ComplianceReportQueryConstants.LIST_OF_USERS_SESSION_TERMINATE_90DAYS, "Sanction Policy", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.list_of_users_session_terminate_last_30_days", null),
    			CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.list_of_users_session_terminate_last_30_days_desc", null), new String[]{"UserName","Operated By","Action Performed","Time Stamp","IpAddress","Reason"}, 4));
    	// Runs on every rebuild, so each populateReports or getReportsHashMap call repeats the
    	// submodule link.
    	object.linkDuplicateReportToSubModule();

	}
	
	/**
	 * Ids outside the window are dropped without error. For example, 6520 fails the strict
	 * greater-than and 6620 fails the less-than, while 6521 and 6619 are stored. A null id throws
	 * NullPointerException when it is unboxed for the comparison.
	 */
	public void mapReportDetails(Long id, CustomReportDetails customReportDeailts) {
		if(id > sanctionPolicyReportsStartId && id < (sanctionPolicyReportsStartId+100)){
			sanctionPolicyReportsHashMap.put(id, customReportDeailts);
		}
    }
	
	public void populateReports() {
		// The rebuild happens first, so the populator always receives a map filled on this call.
		constructReports();
		QueryReportsPopulator.populateReportsFromModuleHandler(sanctionPolicyReportsHashMap, "Report_ComplianceReport");
    }
	
	/**
	 * Returns the static map itself, freshly rebuilt, so changes made by the caller affect the
	 * shared field until the next rebuild.
	 */
	public HashMap<Long, CustomReportDetails> getReportsHashMap(){
		constructReports();
		return sanctionPolicyReportsHashMap;
	}
	
	public void linkDuplicateReportToSubModule() {
		// Report 5601 is outside this class's id window, so it is attached by submodule link
		// rather than stored in the map. The submodule id is looked up by the name "Sanction
		// Policy", the same name the mapped reports carry.
		QueryReportsPopulator.mappingReportToSubModule(5601L, QueryReportUtils.getSubModIDBySubName("Sanction Policy"), 1);
	}
}
