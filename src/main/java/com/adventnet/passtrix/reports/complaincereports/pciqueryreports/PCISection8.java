/*
 * Builds the Requirement 8 compliance reports and gathers them into a static map keyed by report
 * ID. Each report is a CustomReportDetails made by QueryReportUtils.qrCreateCustomReportDetails
 * from two query strings, a localized title and description, column headers and a trailing number.
 * constructReports creates each report and hands it to mapReportDetails, which keeps only IDs
 * strictly between 5600 and 10600. It then calls linkDuplicateReportToSubModule to attach report
 * 5101 directly to the Requirement 8 sub-module. populateReports and getReportsHashMap both
 * rebuild the map from scratch before passing it on, and a static initializer fills uiOrderMap
 * once at class load, grouping the trailing numbers under sub-heading keys.
 */
package com.adventnet.passtrix.reports.complaincereports.pciqueryreports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

/**
 * Implements QueryReportHandler with all state in static fields, so every instance reads and
 * writes the same maps, including the throwaway instances created in the static block and in
 * constructReports. Code that needs the report map has to go through populateReports or
 * getReportsHashMap, because pciSection8ReportDetailsHashMap stays null until constructReports has
 * run at least once.
 */
public class PCISection8 implements QueryReportHandler{
	/**
	 * Null until the first constructReports call, then replaced by a fresh HashMap on every call
	 * rather than cleared, so a reference obtained earlier keeps pointing at the older map. Being
	 * a HashMap, its iteration order does not follow the order in which the report IDs were put.
	 */
	public static HashMap<Long, CustomReportDetails> pciSection8ReportDetailsHashMap = null;
	/**
	 * Lower bound of the accepted ID window: mapReportDetails admits an ID only when it is
	 * strictly greater than this and strictly less than this plus 5000, so 5601 through 10599
	 * pass. The comparisons unbox the Long, so the field must stay non-null or every
	 * mapReportDetails call throws.
	 */
	private static Long PCI_SECTION8_REPORT_START_ID = 5600L;
	/**
	 * Maps each sub-heading key, subHead1 to subHead15, to an array of the numbers that appear as
	 * the last argument of qrCreateCustomReportDetails, in the order written. It is created here,
	 * above the static block, because Java runs static initializers in textual order and
	 * initializeReportOrderForUI would otherwise put into a null map.
	 */
	public static HashMap<String,int[]> uiOrderMap = new HashMap<String,int[]>();	
	static{
		// Runs once when the class is initialized, so uiOrderMap is filled even if no report has
		// been built yet. Creating an instance inside the class's own static initializer is
		// allowed because the initializing thread may proceed; the instance only serves to reach
		// the interface method and is then discarded.
		QueryReportHandler reportHandler = new PCISection8();
		reportHandler.initializeReportOrderForUI();
	}

	/**
	 * Rebuilds every Requirement 8 report definition in a fixed sequence: create a
	 * CustomReportDetails, register it under its ID with mapReportDetails, and after the last one
	 * link report 5101. Each qrCreateCustomReportDetails call takes two query strings, the
	 * sub-module name "Requirement 8", a title and a description looked up by i18n key, a header
	 * array and a trailing number that matches an entry of uiOrderMap. Every ID registered here
	 * lies between 5601 and 5640, inside the accepted window, so none is dropped.
	 */
	@Override
	public void constructReports() {
		// A new map replaces the old one on each call, so a report taken out of this method
		// disappears on the next rebuild and repeated calls never leave stale entries. This
		// assignment has to come before the first mapReportDetails call, which puts into this
		// field.
		pciSection8ReportDetailsHashMap = new HashMap<Long, CustomReportDetails>();
		// A separate instance is used for the calls below, but mapReportDetails and
		// linkDuplicateReportToSubModule touch only static state, so the effect is the same as
		// calling them on this.
		QueryReportHandler reportHandler = new PCISection8();
		
		
		//1 List of Users with their roles.
		CustomReportDetails list_of_users_role = QueryReportUtils
				.qrCreateCustomReportDetails(
						"SELECT AAALOGIN.NAME AS \"Username\", %FULLNAMECONCAT%  AS \"Full Name\",PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\",AAACONTACTINFO.EMAILID AS \"MailId\",AAACONTACTINFO.LANDLINE AS \"Landline No\" FROM AAALOGIN INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID  WHERE  PTRX_LANGUAGEMAPPING.LANGUAGEID=1 ORDER BY AAALOGIN.NAME", 
						"SELECT AAALOGIN.NAME AS \"Username\", %FULLNAMECONCAT%  AS \"Full Name\",PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\",AAACONTACTINFO.EMAILID AS \"MailId\",AAACONTACTINFO.LANDLINE AS \"Landline No\" FROM AAALOGIN INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID  WHERE  PTRX_LANGUAGEMAPPING.LANGUAGEID=1 ORDER BY AAALOGIN.NAME",
						"Requirement 8",
						CustomReportUtils.getI18nMsg(true,
								"java.PciReportUtil.List_of_users.details",
								null),
								CustomReportUtils.getI18nMsg(true,
										"java.PciReportUtil.List_of_users.details.desc",
										null),
										new String[] { "Username",
												"Full Name","Role","MailId","Landline No" },1);
		// Report 5601 carries trailing number 1, the sole entry of subHead15. Its two query
		// strings are identical; the percent-wrapped %FULLNAMECONCAT% token is not SQL as written,
		// so the text depends on it being replaced before execution. Every join is inner, so a
		// user lacking a contact-info row, a PTRX_ROLE row for the role, or a LANGUAGEID 1
		// translation of the role name is left out, and a user holding two authorized roles yields
		// two rows. The header array repeats the query's column aliases in the same order.
		reportHandler.mapReportDetails(5601L, list_of_users_role);
		
		//2. List of users using the same email ID
		CustomReportDetails list_of_users_same_emailID = QueryReportUtils
		.qrCreateCustomReportDetails(
				"select AAALOGIN.NAME AS \"Username\", %FULLNAMECONCAT%  AS \"Full Name\",PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\",AAACONTACTINFO.EMAILID AS \"MailId\",AAACONTACTINFO.LANDLINE AS \"Landline No\" from (select t.emailId from (SELECT AAACONTACTINFO.EMAILID FROM AAACONTACTINFO INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID INNER JOIN AAAuser ON AAAUSERCONTACTINFO.USER_ID=AAAuser.USER_ID) as t GROUP BY t.EMAILID HAVING COUNT(t.EMAILID) %GREATERTHAN% 1)as t1 INNER join AAACONTACTINFO on AAACONTACTINFO.emailid =t1.EMAILID inner join  AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID inner join AAALOGIN ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID  where (  PTRX_LANGUAGEMAPPING.LANGUAGEID=1 and AAACONTACTINFO.EMAILID !='Not Available') ORDER BY AAALOGIN.NAME", 
				"select AAALOGIN.NAME AS \"Username\", %FULLNAMECONCAT%  AS \"Full Name\",PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\",AAACONTACTINFO.EMAILID AS \"MailId\",AAACONTACTINFO.LANDLINE AS \"Landline No\" from (select t.emailId from (SELECT AAACONTACTINFO.EMAILID FROM AAACONTACTINFO INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID INNER JOIN AAAuser ON AAAUSERCONTACTINFO.USER_ID=AAAuser.USER_ID) as t GROUP BY t.EMAILID HAVING COUNT(t.EMAILID) %GREATERTHAN% 1)as t1 INNER join AAACONTACTINFO on AAACONTACTINFO.emailid =t1.EMAILID inner join  AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID inner join AAALOGIN ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID  where (  PTRX_LANGUAGEMAPPING.LANGUAGEID=1 and AAACONTACTINFO.EMAILID !='Not Available') ORDER BY AAALOGIN.NAME",
				"Requirement 8",
				CustomReportUtils.getI18nMsg(true,
						"java.PciReportUtil.List_of_users.same.EmailID",
						null),
						CustomReportUtils.getI18nMsg(true,
								"java.PciReportUtil.List_of_users.same.EmailID.desc",
								null),
								new String[] { "Username",
										"Full Name","Role","MailId","Landline No" },2);
		// Report 5602, trailing number 2 in subHead1. The innermost derived table lists one email
		// per user contact link; grouping by email with a count above 1 keeps only shared
		// addresses, and the outer joins expand each back to its users. For example, if two users
		// share email E and a third has F, only E survives the HAVING and both E users are listed.
		// The 'Not Available' filter applies after grouping, so users sharing that value count as
		// shared but are then removed.
		reportHandler.mapReportDetails(5602L, list_of_users_same_emailID);
		
		//3. List of Super Administrators
		CustomReportDetails List_of_super_Adiministrator= QueryReportUtils
		.qrCreateCustomReportDetails(
				"select AaaLogin.NAME as \"User Name\",CONCAT(AaaUser.MIDDLE_NAME,' ',AaaUser.LAST_NAME) as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from AaaLogin inner join AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID inner join PTRX_SUPERADMIN on PTRX_SUPERADMIN.userid=AaaLogin.USER_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaUser.USER_ID inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID Where Ptrx_LanguageMapping.LANGUAGEID=1 and PTRX_SUPERADMIN.issuperadmin=%BOOLEAN_TRUE%  ORDER BY AaaLogin.NAME", 
				"select AaaLogin.NAME as \"User Name\",CONCAT(AaaUser.MIDDLE_NAME,' ',AaaUser.LAST_NAME) as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from AaaLogin inner join AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID inner join PTRX_SUPERADMIN on PTRX_SUPERADMIN.userid=AaaLogin.USER_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaUser.USER_ID inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID Where Ptrx_LanguageMapping.LANGUAGEID=1 and PTRX_SUPERADMIN.issuperadmin=%BOOLEAN_TRUE%  ORDER BY AaaLogin.NAME",
				"Requirement 8",
				CustomReportUtils.getI18nMsg(true,
						"java.PciReportUtil.List_of_users.superAdmin",
						null),
						CustomReportUtils.getI18nMsg(true,
								"java.PciReportUtil.List_of_users.superAdmin.desc",
								null),
								new String[] { "User Name",
										"Full Name","Role","MailId","Landline No" },3);
		// Report 5603, trailing number 3 in subHead1, keeps only users whose PTRX_SUPERADMIN row
		// has issuperadmin equal to the %BOOLEAN_TRUE% token; a user with no PTRX_SUPERADMIN row
		// drops out at the inner join. Full Name here is built in the query itself with CONCAT of
		// MIDDLE_NAME, a space and LAST_NAME, and the first header is "User Name" to match that
		// query's alias.
		reportHandler.mapReportDetails(5603L, List_of_super_Adiministrator);
		
		
		//4. List of new users added.
		CustomReportDetails list_of_users_added = QueryReportUtils
		.qrCreateCustomReportDetails(
				PCIReportsQueryConstants.LIST_OF_USERS_ADDED, 
				PCIReportsQueryConstants.LIST_OF_USERS_ADDED,
				"Requirement 8",
				CustomReportUtils.getI18nMsg(true,
						"java.PciReportUtil.List_of_users_added",
						null),
						CustomReportUtils.getI18nMsg(true,
								"java.PciReportUtil.List_of_users_added.desc",
								null),
								new String[] { "User Name",
										"Role","Lastaccesstime" },4);
		// Report 5604, trailing number 4 in subHead2. The SQL comes from a
		// PCIReportsQueryConstants field passed twice, once per query slot, so both slots carry
		// the same text; the column layout therefore lives in two places, the constant's select
		// list and the header array here.
		reportHandler.mapReportDetails(5604L, list_of_users_added);
		
		//5. List of users with role changes.
		CustomReportDetails list_of_users_role_changed = QueryReportUtils
		.qrCreateCustomReportDetails(
				PCIReportsQueryConstants.LIST_OF_USERS_ROLE_CHANGED, 
				PCIReportsQueryConstants.LIST_OF_USERS_ROLE_CHANGED,
				"Requirement 8",
				CustomReportUtils.getI18nMsg(true,
						"java.PciReportUtil.List_of_users_role_changed",
						null),
						CustomReportUtils.getI18nMsg(true,
								"java.PciReportUtil.List_of_users_role_changed.desc",
								null),
								new String[] { "User Name",
										"Role","Lastaccesstime" },5);
		// Trailing numbers 4, 5 and 6 of this and the neighbouring reports are listed in subHead2
		// in that order, together with 7.
		reportHandler.mapReportDetails(5605L, list_of_users_role_changed);
		
		//6. List of deleted users
		CustomReportDetails list_of_users_deleted = QueryReportUtils
		.qrCreateCustomReportDetails(
				PCIReportsQueryConstants.LIST_OF_USERS_DELETED, 
				PCIReportsQueryConstants.LIST_OF_USERS_DELETED,
				"Requirement 8",
				CustomReportUtils.getI18nMsg(true,
						"java.PciReportUtil.List_of_users.deleted",
						null),
						CustomReportUtils.getI18nMsg(true,
								"java.PciReportUtil.List_of_users.deleted.desc",
								null),
								new String[] { "User Name",
										"Role","Lastaccesstime" },6);
		// Reports 5604 to 5606 share the same three headers and all draw their SQL from
		// PCIReportsQueryConstants. Up to here the ID and the trailing number step together, 5604
		// with 4, 5605 with 5, 5606 with 6.
		reportHandler.mapReportDetails(5606L, list_of_users_deleted);
		
		
		//7. List of users locked or deleted within the last 90 days. 
		CustomReportDetails list_of_users_locked_or_deleted_last90days = QueryReportUtils
		.qrCreateCustomReportDetails(
				PCIReportsQueryConstants.LIST_OF_USERS_LOCKED_OR_DELETED_LAST90DAYS, 
				PCIReportsQueryConstants.LIST_OF_USERS_LOCKED_OR_DELETED_LAST90DAYS,
				"Requirement 8",
				CustomReportUtils.getI18nMsg(true,
						"java.PciReportUtil.List_of_users.locked_or_deleted.last90days",
						null),
						CustomReportUtils.getI18nMsg(true,
								"java.PciReportUtil.List_of_users.locked_or_deleted.last90days.desc",
								null),
								new String[] { "User Name",
										"Role" },8);
		// The step breaks here: this report registers as 5608 with trailing number 8, the sole
		// entry of subHead3, and the next one as 5610 with 9, so neither value can be derived from
		// the other when adding reports.
		reportHandler.mapReportDetails(5608L, list_of_users_locked_or_deleted_last90days);
		
		
		// 8. List of users locked within the last 90 days. 
		CustomReportDetails list_of_users_locked_last90days = QueryReportUtils
		.qrCreateCustomReportDetails(
				"Select username as \"User Name\",role as \"Role\",mailid as \"MailId\",updatedtime as \"Locked on\",landlineno as \"Landline No\",(select aaalogin.name from aaalogin where aaalogin.user_id=updateduser) as \"Locked By\" from (select AaaLogin.NAME as username,Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as role,AaaContactInfo.EMAILID as mailid,AaaContactInfo.LANDLINE as landlineno,Ptrx_UserStatus.UPDATEDUSER as updateduser,Ptrx_UserStatus.updatedtime as updatedtime from AaaLogin inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID inner join Ptrx_UserStatus on Ptrx_UserStatus.USERID = AaaUser.USER_ID where  Ptrx_LanguageMapping.LANGUAGEID=1 AND Ptrx_UserStatus.STATUS='DISABLED' and updatedtime between %CURRENTDATE-90CONCAT% and %CURRENTDATECONCAT% ) as Ptrx_LockedTable order by username", 
				"Select username as \"User Name\",role as \"Role\",mailid as \"MailId\",updatedtime as \"Locked on\",landlineno as \"Landline No\",(select aaalogin.name from aaalogin where aaalogin.user_id=updateduser) as \"Locked By\" from (select AaaLogin.NAME as username,Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as role,AaaContactInfo.EMAILID as mailid,AaaContactInfo.LANDLINE as landlineno,Ptrx_UserStatus.UPDATEDUSER as updateduser,Ptrx_UserStatus.updatedtime as updatedtime from AaaLogin inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID inner join Ptrx_UserStatus on Ptrx_UserStatus.USERID = AaaUser.USER_ID where  Ptrx_LanguageMapping.LANGUAGEID=1 AND Ptrx_UserStatus.STATUS='DISABLED' and updatedtime between %CURRENTDATE-90CONCAT% and %CURRENTDATECONCAT% ) as Ptrx_LockedTable order by username",
				"Requirement 8",
				CustomReportUtils.getI18nMsg(true,
						"java.PciReportUtil.List_of_users.locked.last90days",
						null),
						CustomReportUtils.getI18nMsg(true,
								"java.PciReportUtil.List_of_users.locked.last90days.desc",
								null),
								new String[] { "User Name",
										"Role","MailId","Locked on","Landline No", "Locked By"},9);
		// Lists users whose Ptrx_UserStatus is 'DISABLED' and whose updatedtime lies between the
		// %CURRENTDATE-90CONCAT% and %CURRENTDATECONCAT% tokens, both ends included because
		// BETWEEN is inclusive. The derived table Ptrx_LockedTable carries updateduser as an ID,
		// and the scalar subquery in the outer select turns it into a login name for Locked By; if
		// no aaalogin row has that user_id, the column is NULL and the row still appears. Trailing
		// number 9 opens subHead4.
		reportHandler.mapReportDetails(5610L, list_of_users_locked_last90days);
		
		
		//9. List of users inactive for more than 90 days, including users who never logged in.
		CustomReportDetails list_of_inactive_users_last90days = QueryReportUtils
		.qrCreateCustomReportDetails(
				"select t1.Username as \"User Name\",t1.FullName as \"Full Name\",t1.Role as \"Role\",t1.MailId as \"MailId\",t1.LandlineNo as \"LandLine no\",(CASE WHEN t1.LastLoginTime IS NULL THEN 'Not Login' ELSE (t1.LastLoginTime)::TEXT  END)  AS \"Last Login Time\" from(SELECT AAALOGIN.NAME AS Username, %FULLNAMECONCAT% AS FullName, PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS Role, AAACONTACTINFO.EMAILID AS MailId, AAACONTACTINFO.LANDLINE AS LandlineNo, (CASE WHEN MAX(AaaAccSession.opentime) IS NULL THEN null ELSE (TO_TIMESTAMP(MAX(opentime) / 1000) ) END) AS LastLoginTime FROM AAALOGIN INNER JOIN AAAACCOUNT ON AAAACCOUNT.LOGIN_ID = AAALOGIN.LOGIN_ID INNER JOIN AAAUSER ON AAALOGIN.USER_ID = AAAUSER.USER_ID INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID = AAAAUTHORIZEDROLE.ACCOUNT_ID INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID = AAAROLE.ROLE_ID INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME = PTRX_LANGUAGEMAPPING.BASELANGUAGE INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID = AAALOGIN.USER_ID INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID = AAACONTACTINFO.CONTACTINFO_ID INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID LEFT JOIN AaaAccSession ON AAAACCOUNT.ACCOUNT_ID = AaaAccSession.ACCOUNT_ID WHERE PTRX_LANGUAGEMAPPING.LANGUAGEID = 1 GROUP BY AAALOGIN.NAME, PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE, AAACONTACTINFO.EMAILID, AAACONTACTINFO.LANDLINE, AaaUser.MIDDLE_NAME, AaaUser.LAST_NAME) as t1  where t1.LastLoginTime IS NULL or t1.LastLoginTime %LESSTHAN% %CURRENTDATE-90CONCAT% ORDER BY t1.Username", 
				"select t1.Username as \"User Name\",t1.FullName as \"Full Name\",t1.Role as \"Role\",t1.MailId as \"MailId\",t1.LandlineNo as \"LandLine no\",(CASE WHEN t1.LastLoginTime IS NULL THEN 'Not Login' ELSE CAST((t1.LastLoginTime) AS VARCHAR(MAX))  END)  AS \"Last Login Time\" from(SELECT AAALOGIN.NAME AS \"Username\", %FULLNAMECONCAT% AS \"FullName\", PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\", AAACONTACTINFO.EMAILID AS \"MailId\", AAACONTACTINFO.LANDLINE AS \"LandlineNo\", (CASE WHEN MAX(AaaAccSession.opentime) IS NULL THEN null ELSE (DATEADD(SECOND, MAX(AaaAccSession.opentime) / 1000, '1970-01-01') ) END) AS \"LastLoginTime\" FROM AAALOGIN INNER JOIN AAAACCOUNT ON AAAACCOUNT.LOGIN_ID = AAALOGIN.LOGIN_ID INNER JOIN AAAUSER ON AAALOGIN.USER_ID = AAAUSER.USER_ID INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID = AAAAUTHORIZEDROLE.ACCOUNT_ID INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID = AAAROLE.ROLE_ID INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME = PTRX_LANGUAGEMAPPING.BASELANGUAGE INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID = AAALOGIN.USER_ID INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID = AAACONTACTINFO.CONTACTINFO_ID INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID LEFT JOIN AaaAccSession ON AAAACCOUNT.ACCOUNT_ID = AaaAccSession.ACCOUNT_ID WHERE PTRX_LANGUAGEMAPPING.LANGUAGEID = 1 GROUP BY AAALOGIN.NAME, PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE, AAACONTACTINFO.EMAILID, AAACONTACTINFO.LANDLINE, AaaUser.MIDDLE_NAME, AaaUser.LAST_NAME) as t1  where t1.LastLoginTime IS NULL or t1.LastLoginTime %LESSTHAN% %CURRENTDATE-90CONCAT% ORDER BY t1.Username", 
				"Requirement 8",
				CustomReportUtils.getI18nMsg(true,
						"java.PciReportUtil.List_of_inactive_users.last90days",
						null),
						CustomReportUtils.getI18nMsg(true,
								"java.PciReportUtil.List_of_inactive_users.last90days.desc",
								null),
								new String[] { "User Name",
										"Full Name","Role","MailId","LandLine no","Last Login Time" },10);
		// Here the two strings differ. The first uses the :: cast and TO_TIMESTAMP, the second
		// DATEADD from '1970-01-01', CAST to VARCHAR(MAX) and quoted inner aliases. Both divide
		// MAX(opentime) by 1000 to turn milliseconds into seconds, so a stored 90000 is read as 90
		// seconds after the epoch origin. The LEFT JOIN keeps users without any AaaAccSession row;
		// their MAX is NULL, the outer WHERE keeps them through the IS NULL branch and the CASE
		// prints 'Not Login'. Other users stay only if their last login is before the 90-day
		// token.
		reportHandler.mapReportDetails(5611L, list_of_inactive_users_last90days);
		
		//10. List of users removed within the last 90 days. 
		CustomReportDetails list_of_users_deleted_last90days = QueryReportUtils
		.qrCreateCustomReportDetails(
				PCIReportsQueryConstants.LIST_OF_USERS_DELETED_LAST90DAYS, 
				PCIReportsQueryConstants.LIST_OF_USERS_DELETED_LAST90DAYS,
				"Requirement 8",
				CustomReportUtils.getI18nMsg(true,
						"java.PciReportUtil.List_of_users.removed.last90days",
						null),
						CustomReportUtils.getI18nMsg(true,
								"java.PciReportUtil.List_of_users.removed.last90days.desc",
								null),
								new String[] { "User Name",
										"Role","Lastaccessedtime" },11);
		// Trailing number 11 closes subHead4 with 9 and 10, grouping this removal list with the
		// locked and inactive lists above it. Its last header is spelled "Lastaccessedtime", while
		// 5604 to 5606 use "Lastaccesstime", so header text is not uniform across these reports.
		reportHandler.mapReportDetails(5612L, list_of_users_deleted_last90days);
		
		
		//11. Showing recorded SSH and RDP connection details.
		CustomReportDetails showing_connections_details = QueryReportUtils
		.qrCreateCustomReportDetails(
				"select RESOURCENAME AS \"Resource Name\",LOGINNAME AS \"Account Name\",OPERATEDBY AS \"Operated By\",IPADDRESS AS \"Host Name\",LUSER AS \"User Name\",LASTACCESSEDTIME AS \"Last Accessed Time\",REASON AS \"Reason\",TYPE AS \"Session Protocol\" from (select %USERAUDIT%.AUDITID AS AUDITID, RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,MSGID,DNSNAME,CLIENTTYPE from %USERAUDIT% AS %USERAUDIT% inner join %RECORDEDSESSIONINFO% AS %RECORDEDSESSIONINFO% on %USERAUDIT%.AUDITID=%RECORDEDSESSIONINFO%.AUDITID left join PTRX_SSHMESSAGE ON PTRX_SSHMESSAGE.AUDITID=%USERAUDIT%.AUDITID) AS RecordedSession WHERE LENGTH!='-1' AND (1 = 1) AND ( TYPE LIKE '%SSH%' or TYPE LIKE '%RDP%') GROUP BY AUDITID,RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,DNSNAME,CLIENTTYPE order by RESOURCENAME", 
				"select RESOURCENAME AS \"Resource Name\",LOGINNAME AS \"Account Name\",OPERATEDBY AS \"Operated By\",IPADDRESS AS \"Host Name\",LUSER AS \"User Name\",LASTACCESSEDTIME AS \"Last Accessed Time\",REASON AS \"Reason\",TYPE AS \"Session Protocol\" from (select %USERAUDIT%.AUDITID AS AUDITID, RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,MSGID,DNSNAME,CLIENTTYPE from %USERAUDIT% AS %USERAUDIT% inner join %RECORDEDSESSIONINFO% AS %RECORDEDSESSIONINFO% on %USERAUDIT%.AUDITID=%RECORDEDSESSIONINFO%.AUDITID left join PTRX_SSHMESSAGE ON PTRX_SSHMESSAGE.AUDITID=%USERAUDIT%.AUDITID) AS RecordedSession WHERE LENGTH!='-1' AND (1 = 1) AND ( TYPE LIKE '%SSH%' or TYPE LIKE '%RDP%') GROUP BY AUDITID,RESOURCENAME,LOGINNAME,LUSER,LASTACCESSEDTIME,IPADDRESS,OPERATIONTYPE,REASON,OPERATEDBY,RESOURCEID,ACCOUNTID,LENGTH,TYPE,FILENAME,NUMERICID,SESSIONID,HELPDESKREQUESTID,DNSNAME,CLIENTTYPE order by RESOURCENAME",
				"Requirement 8",
				CustomReportUtils.getI18nMsg(true,
						"java.PciReportUtil.showing.connections.details",
						null),
						CustomReportUtils.getI18nMsg(true,
								"java.PciReportUtil.showing.connections.details.desc",
								null),
								new String[] { "Resource Name",
										"Account Name","Operated By","Host Name","User Name","Last Accessed Time","Reason", "Session Protocol"},12);
		// Recorded sessions come from the %USERAUDIT% and %RECORDEDSESSIONINFO% tokens joined on
		// AUDITID, plus a LEFT JOIN to PTRX_SSHMESSAGE that can give one audit several rows; the
		// outer GROUP BY leaves out MSGID, so those rows fold back into one per audit. The '%SSH%'
		// and '%RDP%' patterns are ordinary LIKE wildcards that match any TYPE containing SSH or
		// RDP; they are not substitution tokens. Rows whose LENGTH is '-1' are excluded. Trailing
		// number 12 is in subHead5.
		reportHandler.mapReportDetails(5613L, showing_connections_details);
		
		//13. List of AuthenticatorTypes with their status.
		CustomReportDetails list_of_mfa_supports= QueryReportUtils
		.qrCreateCustomReportDetails(
				"select (CASE Ptrx_TwoFactorAuth.authenticatorname WHEN 'EMAILPASSWORD_AUTH' THEN 'One time password sent through Email' WHEN 'RSA_AUTH' THEN 'RSA SecurID' WHEN 'PHONE_AUTH' THEN 'PhoneFactor' WHEN 'GOOGLE_AUTH' THEN 'Google Authenticator'  WHEN 'VASCO_AUTH' THEN 'Radius Authenticator'  WHEN 'DUO_AUTH' THEN 'Duo Security'  WHEN 'YUBIKEY_AUTH' THEN 'YubiKey' WHEN 'MICROSOFT_AUTH' THEN 'Microsoft Authenticator' WHEN 'ONE_AUTH' THEN 'Zoho OneAuth Authenticator' WHEN 'ORACLE_AUTH' THEN 'Oracle Mobile Authenticator' WHEN 'OKTAVERIFY_AUTH' THEN 'Okta Verify' End ) as \"Authenticator Name\",(case Ptrx_TwoFactorAuth.authenticatorstatus when %BOOLEAN_TRUE% then 'Enabled' when %BOOLEAN_FALSE% then 'Disabled' end) as \"Authenticator Status\"  from Ptrx_TwoFactorAuth where authenticatorname!='MF_AUTH' ORDER BY Ptrx_TwoFactorAuth.authenticatorname", 
				"select (CASE Ptrx_TwoFactorAuth.authenticatorname WHEN 'EMAILPASSWORD_AUTH' THEN 'One time password sent through Email' WHEN 'RSA_AUTH' THEN 'RSA SecurID' WHEN 'PHONE_AUTH' THEN 'PhoneFactor' WHEN 'GOOGLE_AUTH' THEN 'Google Authenticator'  WHEN 'VASCO_AUTH' THEN 'Radius Authenticator'  WHEN 'DUO_AUTH' THEN 'Duo Security'  WHEN 'YUBIKEY_AUTH' THEN 'YubiKey' WHEN 'MICROSOFT_AUTH' THEN 'Microsoft Authenticator' WHEN 'ONE_AUTH' THEN 'Zoho OneAuth Authenticator' WHEN 'ORACLE_AUTH' THEN 'Oracle Mobile Authenticator' WHEN 'OKTAVERIFY_AUTH' THEN 'Okta Verify' End ) as \"Authenticator Name\",(case Ptrx_TwoFactorAuth.authenticatorstatus when %BOOLEAN_TRUE% then 'Enabled' when %BOOLEAN_FALSE% then 'Disabled' end) as \"Authenticator Status\"  from Ptrx_TwoFactorAuth where authenticatorname!='MF_AUTH' ORDER BY Ptrx_TwoFactorAuth.authenticatorname",
				"Requirement 8",
				CustomReportUtils.getI18nMsg(true,
						"java.PciReportUtil.list_MFA_supports",
						null),
						CustomReportUtils.getI18nMsg(true,
								"java.PciReportUtil.list_MFA_supports.desc",
								null),
								new String[] { "Authenticator Name",
										"Authenticator Status"}, 14);
		// The CASE turns each stored authenticatorname code into a display label; a code not
		// listed yields a NULL name, and the 'MF_AUTH' row is filtered out. Status maps the two
		// boolean tokens to 'Enabled' or 'Disabled', and any other value, NULL included, gives
		// NULL. Rows sort by the raw code, not by the label, so the displayed names need not come
		// out alphabetical. Trailing number 14 opens subHead7.
		reportHandler.mapReportDetails(5617L, list_of_mfa_supports);
		
		//14. List of Users with their Enabled or Disabled for Mobile addon access.
    	CustomReportDetails List_of_user_with_mobileaccess = QueryReportUtils
        .qrCreateCustomReportDetails("select AaaLogin.NAME as \"User Name\",  %FULLNAMECONCAT%  as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",(case when PTRX_USERSADDONACCESSDETAILS.enabled is null or PTRX_USERSADDONACCESSDETAILS.enabled=%BOOLEAN_TRUE% or PTRX_USERSMOBILEACCESSDETAILS.enabled is null or PTRX_USERSMOBILEACCESSDETAILS.enabled=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Status\"  from AaaLogin inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE left join  PTRX_USERSMOBILEACCESSDETAILS on PTRX_USERSMOBILEACCESSDETAILS.user_id=AaaLogin.USER_ID left join  PTRX_USERSADDONACCESSDETAILS on AaaLogin.USER_ID=PTRX_USERSADDONACCESSDETAILS.user_id WHERE Ptrx_LanguageMapping.LANGUAGEID=1  ORDER BY AaaLogin.NAME",
                "select AaaLogin.NAME as \"User Name\",  %FULLNAMECONCAT%  as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",(case when PTRX_USERSADDONACCESSDETAILS.enabled is null or PTRX_USERSADDONACCESSDETAILS.enabled=%BOOLEAN_TRUE% or PTRX_USERSMOBILEACCESSDETAILS.enabled is null or PTRX_USERSMOBILEACCESSDETAILS.enabled=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Status\"  from AaaLogin inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE left join  PTRX_USERSMOBILEACCESSDETAILS on PTRX_USERSMOBILEACCESSDETAILS.user_id=AaaLogin.USER_ID left join  PTRX_USERSADDONACCESSDETAILS on AaaLogin.USER_ID=PTRX_USERSADDONACCESSDETAILS.user_id WHERE Ptrx_LanguageMapping.LANGUAGEID=1  ORDER BY AaaLogin.NAME",
                "Requirement 8",
                CustomReportUtils.getI18nMsg(true,
                        "java.PciReportUtil.enabled_extension",
                        null),
                CustomReportUtils.getI18nMsg(true,
                        "java.PciReportUtil.enabled_extension.desc",
                        null),
                new String[] { "User Name",
                        "Full Name","Role","Status"},15);
		// Status is 'Enabled' when either the add-on row or the mobile row is missing or set to
		// the true token, and 'Disabled' only when both rows exist and neither is true. For
		// example, a user with mobile access set false and no add-on row is reported Enabled,
		// because the missing add-on row alone satisfies the test. Both joins are LEFT, so users
		// without either row still appear, and a user with several rows in either table appears
		// once per combination. Trailing number 15 closes subHead7.
		reportHandler.mapReportDetails(5618L, List_of_user_with_mobileaccess);	
		
		
		//15. List of resources with their password policy.
    	CustomReportDetails List_of_resource_with_password_policy = QueryReportUtils
        .qrCreateCustomReportDetails("select Ptrx_Resource.RESOURCENAME as \"Resource Name\" ,Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\",Ptrx_Resource.location as \"Location\",Ptrx_Resource.resourcedesc as \"Description\", AAAPASSWORDRULE.name as \"Password Policy\" from AAAPASSWORDRULE inner join PTRX_PASSWORDRULE on AAAPASSWORDRULE .PASSWDRULE_ID=PTRX_PASSWORDRULE .PASSWDRULEID inner join  Ptrx_Resource on Ptrx_Resource.passwdruleid=PTRX_PASSWORDRULE .PASSWDRULEID  inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID ORDER BY Ptrx_Resource.RESOURCENAME", 
                "select Ptrx_Resource.RESOURCENAME as \"Resource Name\" ,Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\",Ptrx_Resource.location as \"Location\",Ptrx_Resource.resourcedesc as \"Description\", AAAPASSWORDRULE.name as \"Password Policy\" from AAAPASSWORDRULE inner join PTRX_PASSWORDRULE on AAAPASSWORDRULE .PASSWDRULE_ID=PTRX_PASSWORDRULE .PASSWDRULEID inner join  Ptrx_Resource on Ptrx_Resource.passwdruleid=PTRX_PASSWORDRULE .PASSWDRULEID  inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID ORDER BY Ptrx_Resource.RESOURCENAME",
                "Requirement 8", 
                CustomReportUtils.getI18nMsg(true,
                        "java.PciReportUtil.list_of.Resource_password_policy",
                        null),
                CustomReportUtils.getI18nMsg(true,
                        "java.PciReportUtil.list_of.Resource_password_policy.desc",
                        null),
                new String[] { "Resource Name",
                        "Resource Type","Location","Description","Password Policy"},18);
		// Each resource appears with the name of the AAAPASSWORDRULE it is bound to through
		// PTRX_PASSWORDRULE. A resource without a rule or without a resource-system membership is
		// dropped by the inner joins, and one belonging to two resource systems appears twice.
		// Trailing number 18 sits in subHead9 after 17, which is the number
		// linkDuplicateReportToSubModule passes for report 5101.
		reportHandler.mapReportDetails(5619L, List_of_resource_with_password_policy);		
		
		//16. List of passwords with a length of at least 12.
    	CustomReportDetails List_of_password_having_more_than_12length = QueryReportUtils
        .qrCreateCustomReportDetails("select RESOURCENAME AS \"Resource Name\",ANAME AS \"Account Name\",RTYPE AS \"Type\" from (select Ptrx_Resource.RESOURCEID AS RID,Ptrx_Resource.RESOURCENAME as RESOURCENAME,Ptrx_Account.LOGINNAME as ANAME,Ptrx_ResourceSystem.OPERATINGSYSTEM as RTYPE from  Ptrx_Account  inner join Ptrx_Password on Ptrx_Account.PASSWDID=Ptrx_Password.PASSWDID inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID where Ptrx_Password.PASSWDLENGTH %GREATERTHANEQUAL% 12 and Ptrx_ResourceSystem.ISCERTIFICATE=%BOOLEAN_FALSE%) as Ptrx_PasswordList ORDER BY Ptrx_PasswordList.RESOURCENAME", 
                "select RESOURCENAME AS \"Resource Name\",ANAME AS \"Account Name\",RTYPE AS \"Type\" from (select Ptrx_Resource.RESOURCEID AS RID,Ptrx_Resource.RESOURCENAME as RESOURCENAME,Ptrx_Account.LOGINNAME as ANAME,Ptrx_ResourceSystem.OPERATINGSYSTEM as RTYPE from  Ptrx_Account  inner join Ptrx_Password on Ptrx_Account.PASSWDID=Ptrx_Password.PASSWDID inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID where Ptrx_Password.PASSWDLENGTH %GREATERTHANEQUAL% 12 and Ptrx_ResourceSystem.ISCERTIFICATE=%BOOLEAN_FALSE%) as Ptrx_PasswordList ORDER BY Ptrx_PasswordList.RESOURCENAME", 
                "Requirement 8", 
                CustomReportUtils.getI18nMsg(true,
                        "java.PciReportUtil.list_of.passwords_min_12_length",
                        null),
                CustomReportUtils.getI18nMsg(true,
                        "java.PciReportUtil.list_of.passwords_min_12_length.desc",
                        null),
                new String[] { "Resource Name",
                        "Account Name","Type"},19);
		// The length threshold 12 is split with %GREATERTHANEQUAL% here and %LESSTHAN% in the next
		// report, so a password of exactly 12 lands in this list and one of 11 in the other.
		// Together the two reports cover every non-certificate account whose PASSWDLENGTH is
		// non-NULL, and accounts on resource systems with ISCERTIFICATE true are excluded from
		// both.
		reportHandler.mapReportDetails(5620L, List_of_password_having_more_than_12length);
		
    	//17. List of passwords with less than 12 length.
    	CustomReportDetails List_of_password_less_than_12_length = QueryReportUtils
        .qrCreateCustomReportDetails("select RESOURCENAME AS \"Resource Name\",ANAME AS \"Account Name\",RTYPE AS \"Type\" from (select Ptrx_Resource.RESOURCEID AS RID,Ptrx_Resource.RESOURCENAME as RESOURCENAME,Ptrx_Account.LOGINNAME as ANAME,Ptrx_ResourceSystem.OPERATINGSYSTEM as RTYPE from  Ptrx_Account  inner join Ptrx_Password on Ptrx_Account.PASSWDID=Ptrx_Password.PASSWDID inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID where Ptrx_Password.PASSWDLENGTH %LESSTHAN% 12 and Ptrx_ResourceSystem.ISCERTIFICATE=%BOOLEAN_FALSE%) as Ptrx_PasswordList ORDER BY Ptrx_PasswordList.RESOURCENAME", 
                "select RESOURCENAME AS \"Resource Name\",ANAME AS \"Account Name\",RTYPE AS \"Type\" from (select Ptrx_Resource.RESOURCEID AS RID,Ptrx_Resource.RESOURCENAME as RESOURCENAME,Ptrx_Account.LOGINNAME as ANAME,Ptrx_ResourceSystem.OPERATINGSYSTEM as RTYPE from  Ptrx_Account  inner join Ptrx_Password on Ptrx_Account.PASSWDID=Ptrx_Password.PASSWDID inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID where Ptrx_Password.PASSWDLENGTH %LESSTHAN% 12 and Ptrx_ResourceSystem.ISCERTIFICATE=%BOOLEAN_FALSE%) as Ptrx_PasswordList ORDER BY Ptrx_PasswordList.RESOURCENAME", 
                "Requirement 8", 
                CustomReportUtils.getI18nMsg(true,
                        "java.PciReportUtil.list_of.passwords_less_than_12_length",
                        null),
                CustomReportUtils.getI18nMsg(true,
                        "java.PciReportUtil.list_of.passwords_less_than_12_length.desc",
                        null),
                new String[] { "Resource Name",
                        "Account Name","Type"},20);
		// Trailing numbers 19 and 20 of the length pair, and 21 and 22 of the alphanumeric pair
		// that follows, all sit in subHead9, so the two splits appear under one heading.
		reportHandler.mapReportDetails(5621L, List_of_password_less_than_12_length);
		
		// Splits the same account set on ISALPHANUMERIC: this query keeps rows equal to the true
		// token and the next keeps rows equal to the false token, so an account whose flag is NULL
		// appears in neither. Only the condition differs from the length queries above; the joins,
		// the certificate exclusion and the ordering by resource name are shared.
		CustomReportDetails List_of_password_combination_of_both_num_alpha = QueryReportUtils
        .qrCreateCustomReportDetails("select RESOURCENAME AS \"Resource Name\",ANAME AS \"Account Name\",RTYPE AS \"Type\" from (select Ptrx_Resource.RESOURCEID AS RID,Ptrx_Resource.RESOURCENAME as RESOURCENAME,Ptrx_Account.LOGINNAME as ANAME,Ptrx_ResourceSystem.OPERATINGSYSTEM as RTYPE from  Ptrx_Account inner join Ptrx_Password on Ptrx_Account.PASSWDID=Ptrx_Password.PASSWDID inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID where Ptrx_Password.ISALPHANUMERIC=%BOOLEAN_TRUE% and Ptrx_ResourceSystem.ISCERTIFICATE=%BOOLEAN_FALSE%) as Ptrx_PasswordList ORDER BY Ptrx_PasswordList.RESOURCENAME", 
                "select RESOURCENAME AS \"Resource Name\",ANAME AS \"Account Name\",RTYPE AS \"Type\" from (select Ptrx_Resource.RESOURCEID AS RID,Ptrx_Resource.RESOURCENAME as RESOURCENAME,Ptrx_Account.LOGINNAME as ANAME,Ptrx_ResourceSystem.OPERATINGSYSTEM as RTYPE from  Ptrx_Account inner join Ptrx_Password on Ptrx_Account.PASSWDID=Ptrx_Password.PASSWDID inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID where Ptrx_Password.ISALPHANUMERIC=%BOOLEAN_TRUE% and Ptrx_ResourceSystem.ISCERTIFICATE=%BOOLEAN_FALSE%) as Ptrx_PasswordList ORDER BY Ptrx_PasswordList.RESOURCENAME",  
                "Requirement 8", 
                CustomReportUtils.getI18nMsg(true,
                        "java.PciReportUtil.list_of.passwords_both_num_alpha",
                        null),
                CustomReportUtils.getI18nMsg(true,
                        "java.PciReportUtil.list_of.passwords_both_num_alpha.desc",
                        null),
                new String[] { "Resource Name",
                        "Account Name","Type"},21);
		reportHandler.mapReportDetails(5622L, List_of_password_combination_of_both_num_alpha);
		
		
		// Counterpart of 5622 using the false token; it is registered as 5623 with trailing number
		// 22, the last entry of subHead9.
		CustomReportDetails List_of_password_not_combination_of_both_num_alpha = QueryReportUtils
        .qrCreateCustomReportDetails("select RESOURCENAME AS \"Resource Name\",ANAME AS \"Account Name\",RTYPE AS \"Type\" from (select Ptrx_Resource.RESOURCEID AS RID,Ptrx_Resource.RESOURCENAME as RESOURCENAME,Ptrx_Account.LOGINNAME as ANAME,Ptrx_ResourceSystem.OPERATINGSYSTEM as RTYPE from  Ptrx_Account inner join Ptrx_Password on Ptrx_Account.PASSWDID=Ptrx_Password.PASSWDID inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID where Ptrx_Password.ISALPHANUMERIC=%BOOLEAN_FALSE% and Ptrx_ResourceSystem.ISCERTIFICATE=%BOOLEAN_FALSE%) as Ptrx_PasswordList ORDER BY Ptrx_PasswordList.RESOURCENAME", 
                "select RESOURCENAME AS \"Resource Name\",ANAME AS \"Account Name\",RTYPE AS \"Type\" from (select Ptrx_Resource.RESOURCEID AS RID,Ptrx_Resource.RESOURCENAME as RESOURCENAME,Ptrx_Account.LOGINNAME as ANAME,Ptrx_ResourceSystem.OPERATINGSYSTEM as RTYPE from  Ptrx_Account inner join Ptrx_Password on Ptrx_Account.PASSWDID=Ptrx_Password.PASSWDID inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystemMembers on  Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID where Ptrx_Password.ISALPHANUMERIC=%BOOLEAN_FALSE% and Ptrx_ResourceSystem.ISCERTIFICATE=%BOOLEAN_FALSE%) as Ptrx_PasswordList ORDER BY Ptrx_PasswordList.RESOURCENAME",  
                "Requirement 8", 
                CustomReportUtils.getI18nMsg(true,
                        "java.PciReportUtil.list_of.passwords_not_contain_num_alpha",
                        null),
                CustomReportUtils.getI18nMsg(true,
                        "java.PciReportUtil.list_of.passwords_not_contain_num_alpha.desc",
                        null),
                new String[] { "Resource Name",
                        "Account Name","Type"},22);
		reportHandler.mapReportDetails(5623L, List_of_password_not_combination_of_both_num_alpha);	
		
    	//18. Password policies that remember fewer than the last four passwords.
    	CustomReportDetails List_of_password_less_than_four_passwords = QueryReportUtils
        .qrCreateCustomReportDetails("select AAAPASSWORDRULE.name as \"Password Policy\"   from AAAPASSWORDRULE inner join PTRX_PASSWORDRULE on AAAPASSWORDRULE .PASSWDRULE_ID=PTRX_PASSWORDRULE .PASSWDRULEID where PTRX_PASSWORDRULE .OLDPASSWDNUM %LESSTHAN% 4 ORDER BY AAAPASSWORDRULE.name", 
                "select AAAPASSWORDRULE.name as \"Password Policy\"   from AAAPASSWORDRULE inner join PTRX_PASSWORDRULE on AAAPASSWORDRULE .PASSWDRULE_ID=PTRX_PASSWORDRULE .PASSWDRULEID where PTRX_PASSWORDRULE .OLDPASSWDNUM %LESSTHAN% 4 ORDER BY AAAPASSWORDRULE.name", 
                "Requirement 8", 
                CustomReportUtils.getI18nMsg(true,
                        "java.PciReportUtil.list_of.passwords_last_four_passwords",
                        null),
                CustomReportUtils.getI18nMsg(true,
                        "java.PciReportUtil.list_of.passwords_last_four_passwords.desc",
                        null),
                new String[] { "Password Policy"},23);
		// OLDPASSWDNUM is compared with 4 using %LESSTHAN% here and %GREATERTHANEQUAL% in 5626, so
		// a policy remembering 3 passwords lands here and one remembering 4 lands there. This pair
		// lists policy names only; 5627 and 5628 repeat the split joined to Ptrx_Resource. All
		// four trailing numbers, 23 to 26, belong to subHead10.
		reportHandler.mapReportDetails(5625L, List_of_password_less_than_four_passwords);
		
    	//19. Password policies that remember at least the last four passwords.
    	CustomReportDetails List_of_password_not_same_four_passwords = QueryReportUtils
        .qrCreateCustomReportDetails("select AAAPASSWORDRULE.name  as \"Password Policy\"  from AAAPASSWORDRULE inner join PTRX_PASSWORDRULE on AAAPASSWORDRULE .PASSWDRULE_ID=PTRX_PASSWORDRULE .PASSWDRULEID where PTRX_PASSWORDRULE .OLDPASSWDNUM %GREATERTHANEQUAL% 4 ORDER BY AAAPASSWORDRULE.name", 
                "select AAAPASSWORDRULE.name  as \"Password Policy\"  from AAAPASSWORDRULE inner join PTRX_PASSWORDRULE on AAAPASSWORDRULE .PASSWDRULE_ID=PTRX_PASSWORDRULE .PASSWDRULEID where PTRX_PASSWORDRULE .OLDPASSWDNUM %GREATERTHANEQUAL% 4 ORDER BY AAAPASSWORDRULE.name",
                "Requirement 8", 
                CustomReportUtils.getI18nMsg(true,
                        "java.PciReportUtil.list_of.passwords_not_last_four_passwords",
                        null),
                CustomReportUtils.getI18nMsg(true,
                        "java.PciReportUtil.list_of.passwords_not_last_four_passwords.desc",
                        null),
                new String[] { "Password Policy"},24);
		// Only the comparison differs from 5625, so changing the threshold 4 means editing both
		// strings of both reports to keep the two lists complementary.
		reportHandler.mapReportDetails(5626L, List_of_password_not_same_four_passwords);
		
    	//20. Resources whose password policy remembers fewer than the last four passwords.
    	CustomReportDetails List_of_same_password_four_last_passwords = QueryReportUtils
        .qrCreateCustomReportDetails("select Ptrx_Resource.RESOURCENAME as \"Resource Name\" , AAAPASSWORDRULE.name as \"Password Policy\"   from AAAPASSWORDRULE inner join PTRX_PASSWORDRULE on AAAPASSWORDRULE .PASSWDRULE_ID=PTRX_PASSWORDRULE .PASSWDRULEID inner join  Ptrx_Resource   on Ptrx_Resource.passwdruleid=PTRX_PASSWORDRULE .PASSWDRULEID where PTRX_PASSWORDRULE .OLDPASSWDNUM %LESSTHAN% 4 ORDER BY AAAPASSWORDRULE.name", 
                "select Ptrx_Resource.RESOURCENAME as \"Resource Name\" , AAAPASSWORDRULE.name as \"Password Policy\"   from AAAPASSWORDRULE inner join PTRX_PASSWORDRULE on AAAPASSWORDRULE .PASSWDRULE_ID=PTRX_PASSWORDRULE .PASSWDRULEID inner join  Ptrx_Resource   on Ptrx_Resource.passwdruleid=PTRX_PASSWORDRULE .PASSWDRULEID where PTRX_PASSWORDRULE .OLDPASSWDNUM %LESSTHAN% 4 ORDER BY AAAPASSWORDRULE.name",
                "Requirement 8", 
                CustomReportUtils.getI18nMsg(true,
                        "java.PciReportUtil.list_of.same_password_four_passwords",
                        null),
                CustomReportUtils.getI18nMsg(true,
                        "java.PciReportUtil.list_of.same_password_four_passwords.desc",
                        null),
                new String[] { "Resource Name",
                        "Password Policy"},25);
		// Joining Ptrx_Resource yields one row per resource bound to a qualifying policy, so a
		// policy that no resource uses, which 5625 would still list, is absent here. This query
		// orders by policy name, while 5628 orders by resource name.
		reportHandler.mapReportDetails(5627L, List_of_same_password_four_last_passwords);
		
    	//21. Resources whose password policy remembers at least the last four passwords.
    	CustomReportDetails List_of_password_not_same_as_last_four_passwords =QueryReportUtils
        .qrCreateCustomReportDetails("select Ptrx_Resource.RESOURCENAME as \"Resource Name\" , AAAPASSWORDRULE.name as \"Password Policy\" from AAAPASSWORDRULE inner join PTRX_PASSWORDRULE on AAAPASSWORDRULE .PASSWDRULE_ID=PTRX_PASSWORDRULE .PASSWDRULEID inner join  Ptrx_Resource   on Ptrx_Resource.passwdruleid=PTRX_PASSWORDRULE .PASSWDRULEID  where PTRX_PASSWORDRULE .OLDPASSWDNUM %GREATERTHANEQUAL% 4 ORDER BY Ptrx_Resource.RESOURCENAME", 
                "select Ptrx_Resource.RESOURCENAME as \"Resource Name\" , AAAPASSWORDRULE.name as \"Password Policy\" from AAAPASSWORDRULE inner join PTRX_PASSWORDRULE on AAAPASSWORDRULE .PASSWDRULE_ID=PTRX_PASSWORDRULE .PASSWDRULEID inner join  Ptrx_Resource   on Ptrx_Resource.passwdruleid=PTRX_PASSWORDRULE .PASSWDRULEID  where PTRX_PASSWORDRULE .OLDPASSWDNUM %GREATERTHANEQUAL% 4 ORDER BY Ptrx_Resource.RESOURCENAME",
                "Requirement 8", 
                CustomReportUtils.getI18nMsg(true,
                        "java.PciReportUtil.list_of.not_same_password_four_passwords",
                        null),
                CustomReportUtils.getI18nMsg(true,
                        "java.PciReportUtil.list_of.not_same_password_four_passwords.desc",
                        null),
                new String[] { "Resource Name",
                        "Password Policy"},26);
		// Trailing number 26 is the first entry of subHead10 although this report is registered
		// last in its group, so the order in uiOrderMap does not follow the order of registration.
		reportHandler.mapReportDetails(5628L, List_of_password_not_same_as_last_four_passwords);
		
    	//22. Locally authenticated users who changed their password.
    	CustomReportDetails list_of_users_local_auth_passwordChanged_last90days = QueryReportUtils
        .qrCreateCustomReportDetails(
                PCIReportsQueryConstants.LIST_OF_USERS_LOCAL_AUTH_PASSWD_CHANGED, 
                PCIReportsQueryConstants.LIST_OF_USERS_LOCAL_AUTH_PASSWD_CHANGED,
                "Requirement 8",
                CustomReportUtils.getI18nMsg(true,
                        "java.PciReportUtil.List_of_users.local.Auth.passwordChanged",
                        null),
                CustomReportUtils.getI18nMsg(true,
                        "java.PciReportUtil.List_of_users.local.Auth.passwordChanged.desc",
                        null),
                new String[] { "Username",
                        "Role","MailId","Landline No","LastAccessTime"},27);
        // Both local-authentication reports take their SQL from PCIReportsQueryConstants. The
        // changed list has a LastAccessTime header that the not-changed list at 5630 does not.
        // Trailing numbers 27 and 28 make up subHead11, listed as 28 then 27.
        reportHandler.mapReportDetails(5629L, list_of_users_local_auth_passwordChanged_last90days);
        
        CustomReportDetails list_of_users_local_auth_passwordNotChanged_last90days = QueryReportUtils
        .qrCreateCustomReportDetails(
                PCIReportsQueryConstants.LIST_OF_USERS_LOCAL_AUTH_PASSWD_NOT_CHANGED, 
                PCIReportsQueryConstants.LIST_OF_USERS_LOCAL_AUTH_PASSWD_NOT_CHANGED,
                "Requirement 8",
                CustomReportUtils.getI18nMsg(true,
                        "java.PciReportUtil.List_of_users.local.Auth.passwordnotChanged",
                        null),
                CustomReportUtils.getI18nMsg(true,
                        "java.PciReportUtil.List_of_users.local.Auth.passwordnotChanged.desc",
                        null),
                new String[] { "Username",
                        "Role","MailId","Landline No"},28);
        reportHandler.mapReportDetails(5630L, list_of_users_local_auth_passwordNotChanged_last90days);
        
        // Users appear only if they have a Ptrx_UsersTwoFactorAuth link to an authenticator whose
        // AUTHENTICATORSTATUS is the true token, and only when Ptrx_UserDetails.webaccessstatus is
        // 1; the status column is the literal 'Enabled'. A user linked to two enabled
        // authenticators produces two rows, since t1 is not made distinct.
        CustomReportDetails List_of_user_with_TwoFactor_Enabled = QueryReportUtils
        .qrCreateCustomReportDetails("select AaaLogin.NAME as \"User Name\", %FULLNAMECONCAT% as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",t1.status as \"TwoFactorStatus\" from (select Ptrx_UsersTwoFactorAuth.USER_ID as userid,'Enabled' as status from Ptrx_UsersTwoFactorAuth inner join Ptrx_TwoFactorAuth on Ptrx_UsersTwoFactorAuth.TWOFACTORID=Ptrx_TwoFactorAuth.TWOFACTORID where Ptrx_TwoFactorAuth.AUTHENTICATORSTATUS=%BOOLEAN_TRUE% ) as t1 inner join AaaLogin on AaaLogin.USER_ID=t1.userid inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE inner join Ptrx_UserDetails on Ptrx_UserDetails.USERID=AaaUser.USER_ID WHERE Ptrx_LanguageMapping.LANGUAGEID=1 and Ptrx_UserDetails.webaccessstatus=1 ORDER BY AaaLogin.NAME", 
                "select AaaLogin.NAME as \"User Name\", %FULLNAMECONCAT% as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",t1.status as \"TwoFactorStatus\" from (select Ptrx_UsersTwoFactorAuth.USER_ID as userid,'Enabled' as status from Ptrx_UsersTwoFactorAuth inner join Ptrx_TwoFactorAuth on Ptrx_UsersTwoFactorAuth.TWOFACTORID=Ptrx_TwoFactorAuth.TWOFACTORID where Ptrx_TwoFactorAuth.AUTHENTICATORSTATUS=%BOOLEAN_TRUE% ) as t1 inner join AaaLogin on AaaLogin.USER_ID=t1.userid inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE inner join Ptrx_UserDetails on Ptrx_UserDetails.USERID=AaaUser.USER_ID WHERE Ptrx_LanguageMapping.LANGUAGEID=1 and Ptrx_UserDetails.webaccessstatus=1 ORDER BY AaaLogin.NAME",
                "Requirement 8", 
                CustomReportUtils.getI18nMsg(true,
                        "java.PciReportUtil.MFA.enabled_users",
                        null),
                CustomReportUtils.getI18nMsg(true,
                        "java.PciReportUtil.MFA.enabled_users.desc",
                        null),
                new String[] { "User Name",
                        "Full Name","Role","TwoFactorStatus"},29);
        reportHandler.mapReportDetails(5631L, List_of_user_with_TwoFactor_Enabled);
        
		
		// The LEFT JOIN to the same link table keeps users with no authenticator link, whose
		// t1.status is NULL, and the WHERE also keeps links to an authenticator set to the false
		// token. A user linked to one enabled and one disabled authenticator matches through the
		// disabled link, so that user shows here and also in 5631. Trailing numbers 29 and 30 form
		// subHead12, listed as 30 then 29.
		CustomReportDetails List_of_mfa_Disabled_users= QueryReportUtils
		.qrCreateCustomReportDetails("select AaaLogin.NAME as \"User Name\",  %FULLNAMECONCAT%  as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",'Disabled' as \"TwoFactorStatus\" from  AaaLogin inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE inner join Ptrx_UserDetails on Ptrx_UserDetails.USERID=AaaUser.USER_ID left join (select Ptrx_UsersTwoFactorAuth.USER_ID as userid,Ptrx_TwoFactorAuth.AUTHENTICATORSTATUS as status  from Ptrx_UsersTwoFactorAuth inner join Ptrx_TwoFactorAuth on Ptrx_UsersTwoFactorAuth.TWOFACTORID=Ptrx_TwoFactorAuth.TWOFACTORID) as t1  on AaaUser.USER_ID=t1.userid WHERE Ptrx_LanguageMapping.LANGUAGEID=1 and Ptrx_UserDetails.webaccessstatus=1 and (t1.status is null or t1.status=%BOOLEAN_FALSE%)  ORDER BY AaaLogin.NAME", 
				"select AaaLogin.NAME as \"User Name\",  %FULLNAMECONCAT%  as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",'Disabled' as \"TwoFactorStatus\" from  AaaLogin inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE inner join Ptrx_UserDetails on Ptrx_UserDetails.USERID=AaaUser.USER_ID left join (select Ptrx_UsersTwoFactorAuth.USER_ID as userid,Ptrx_TwoFactorAuth.AUTHENTICATORSTATUS as status  from Ptrx_UsersTwoFactorAuth inner join Ptrx_TwoFactorAuth on Ptrx_UsersTwoFactorAuth.TWOFACTORID=Ptrx_TwoFactorAuth.TWOFACTORID) as t1  on AaaUser.USER_ID=t1.userid WHERE Ptrx_LanguageMapping.LANGUAGEID=1 and Ptrx_UserDetails.webaccessstatus=1 and (t1.status is null or t1.status=%BOOLEAN_FALSE%)  ORDER BY AaaLogin.NAME",
				"Requirement 8",
				CustomReportUtils.getI18nMsg(true,
						"java.PciReportUtil.MFA.Disabled_users",
						null),
						CustomReportUtils.getI18nMsg(true,
								"java.PciReportUtil.MFA.Disabled_users.desc",
								null),
								new String[] { "User Name",
										"Full Name","Role","TwoFactorStatus"},30);
		reportHandler.mapReportDetails(5632L, List_of_mfa_Disabled_users);
		
		// Trailing number 32 opens subHead13, followed by the two listener listings and the
		// listener audit report. The five headers are the column layout this constant's query is
		// shown with.
		CustomReportDetails list_of_password_cicd_retrieved_account_details = QueryReportUtils
		.qrCreateCustomReportDetails(
				PCIReportsQueryConstants.LIST_OF_PASSWORDS_CICD_PASSWORDS_RETRIEVED, 
				PCIReportsQueryConstants.LIST_OF_PASSWORDS_CICD_PASSWORDS_RETRIEVED,
				"Requirement 8",
				CustomReportUtils.getI18nMsg(true,
						"java.PciReportUtil.CICD_retrieved_Passwords",
						null),
						CustomReportUtils.getI18nMsg(true,
								"java.PciReportUtil.CICD_retrieved_Passwords.desc",
								null),
								new String[] { "Resource Name",
										"Account Name","Resource Type","Lastaccessedtime","Reason" },32);
		reportHandler.mapReportDetails(5633L, list_of_password_cicd_retrieved_account_details);
		
		// Password reset listeners configured for non-certificate resource types
		CustomReportDetails list_of_password_reset_listeners_details = QueryReportUtils
		.qrCreateCustomReportDetails(
				"select Ptrx_ListenerDetails.listenername as \"Listener Name\",ptrx_Resource.resourcename as \"Resource Name\",ptrx_Resource.resourcedesc as \"Resource Description\",ptrx_Resource.ipaddress as \"Ipaddress\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\" from ptrx_Resource inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID inner join PTRX_RESTYPELISTENER on PTRX_RESTYPELISTENER.osid=Ptrx_ResourceSystem.osid  inner join Ptrx_ListenerDetails on Ptrx_ListenerDetails.listenerid=PTRX_RESTYPELISTENER.listenerid where Ptrx_ResourceSystem.OPERATINGSYSTEM!='unknown' and Ptrx_ResourceSystem.iscertificate =%BOOLEAN_FALSE% order by Ptrx_ListenerDetails.listenername",	
				"select Ptrx_ListenerDetails.listenername as \"Listener Name\",ptrx_Resource.resourcename as \"Resource Name\",ptrx_Resource.resourcedesc as \"Resource Description\",ptrx_Resource.ipaddress as \"Ipaddress\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\" from ptrx_Resource inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID inner join PTRX_RESTYPELISTENER on PTRX_RESTYPELISTENER.osid=Ptrx_ResourceSystem.osid  inner join Ptrx_ListenerDetails on Ptrx_ListenerDetails.listenerid=PTRX_RESTYPELISTENER.listenerid where Ptrx_ResourceSystem.OPERATINGSYSTEM!='unknown' and Ptrx_ResourceSystem.iscertificate =%BOOLEAN_FALSE% order by Ptrx_ListenerDetails.listenername",
				"Requirement 8",
				CustomReportUtils.getI18nMsg(true,
						"java.PciReportUtil.password_reset_listeners",
						null),
						CustomReportUtils.getI18nMsg(true,
								"java.PciReportUtil.password_reset_listeners.desc",
								null),
								new String[] { "Listener Name",
										"Resource Name","Resource Description","Ipaddress","Type" },33);
		// Resources reach a listener through their resource system: Ptrx_ResourceSystemMembers
		// gives the OSID and PTRX_RESTYPELISTENER maps that OSID to listeners, so a resource whose
		// type has two listeners shows twice. Types named 'unknown' and certificate types are
		// excluded, and rows sort by listener name.
		reportHandler.mapReportDetails(5634L, list_of_password_reset_listeners_details);
		
		// Same listing restricted to listener mode 2
		CustomReportDetails list_of_password_reset_listeners_details_agent_based = QueryReportUtils
		.qrCreateCustomReportDetails(
				"select Ptrx_ListenerDetails.listenername as \"Listener Name\",ptrx_Resource.resourcename as \"Resource Name\",ptrx_Resource.resourcedesc as \"Resource Description\",ptrx_Resource.ipaddress as \"Ipaddress\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\" from ptrx_Resource inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID inner join PTRX_RESTYPELISTENER on PTRX_RESTYPELISTENER.osid=Ptrx_ResourceSystem.osid  inner join Ptrx_ListenerDetails on Ptrx_ListenerDetails.listenerid=PTRX_RESTYPELISTENER.listenerid where Ptrx_ResourceSystem.OPERATINGSYSTEM!='unknown' and Ptrx_ResourceSystem.iscertificate =%BOOLEAN_FALSE% and Ptrx_ListenerDetails.LISTENERMODE=2 order by Ptrx_ListenerDetails.listenername",	
				"select Ptrx_ListenerDetails.listenername as \"Listener Name\",ptrx_Resource.resourcename as \"Resource Name\",ptrx_Resource.resourcedesc as \"Resource Description\",ptrx_Resource.ipaddress as \"Ipaddress\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\" from ptrx_Resource inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID inner join PTRX_RESTYPELISTENER on PTRX_RESTYPELISTENER.osid=Ptrx_ResourceSystem.osid  inner join Ptrx_ListenerDetails on Ptrx_ListenerDetails.listenerid=PTRX_RESTYPELISTENER.listenerid where Ptrx_ResourceSystem.OPERATINGSYSTEM!='unknown' and Ptrx_ResourceSystem.iscertificate =%BOOLEAN_FALSE% and Ptrx_ListenerDetails.LISTENERMODE=2 order by Ptrx_ListenerDetails.listenername",
				"Requirement 8",
				CustomReportUtils.getI18nMsg(true,
						"java.PciReportUtil.password_reset_listeners_agent_based",
						null),
						CustomReportUtils.getI18nMsg(true,
								"java.PciReportUtil.password_reset_listeners_agent_based.desc",
								null),
								new String[] { "Listener Name",
										"Resource Name","Resource Description","Ipaddress","Type" },34);
		// Identical to 5634 apart from the extra LISTENERMODE condition, so its rows are always a
		// subset of that report's rows; a change to the joins has to be made in all four strings
		// for that to hold.
		reportHandler.mapReportDetails(5635L, list_of_password_reset_listeners_details_agent_based);
		
		CustomReportDetails list_of_audit_password_reset_listeners = QueryReportUtils
		.qrCreateCustomReportDetails(
				PCIReportsQueryConstants.LIST_OF_AUDIT_PASSWORD_RESET_LISTENER, 
				PCIReportsQueryConstants.LIST_OF_AUDIT_PASSWORD_RESET_LISTENER,
				"Requirement 8",
				CustomReportUtils.getI18nMsg(true,
						"java.PciReportUtil.password_reset_listeners_audits",
						null),
						CustomReportUtils.getI18nMsg(true,
								"java.PciReportUtil.password_reset_listeners_audits.desc",
								null),
								new String[] { "Resource Name","Operation Type",
										"Operated By","IPaddress","Reason"},35);
		
		// The audit query comes from PCIReportsQueryConstants; trailing number 35 closes subHead13
		// after 32, 33 and 34.
		reportHandler.mapReportDetails(5636L, list_of_audit_password_reset_listeners);
		
		
		CustomReportDetails list_of_passwords_reset_done_by_user = QueryReportUtils
		.qrCreateCustomReportDetails(
				PCIReportsQueryConstants.LIST_OF_PASSWORD_RESETS_DONE_BY_USER, 
				PCIReportsQueryConstants.LIST_OF_PASSWORD_RESETS_DONE_BY_USER,
				"Requirement 8",
				CustomReportUtils.getI18nMsg(true,
						"java.PciReportUtil.List_of_password_resets_done_by_user",
						null),
						CustomReportUtils.getI18nMsg(true,
								"java.PciReportUtil.List_of_password_resets_done_by_user.desc",
								null),
								new String[] { "UserName","Action Performed",
										"LastAccessTime","IpAddress"},36);
		// Trailing number 36 follows 39 in subHead14, so this report is listed after the disabled
		// periodic-reset report registered below.
		reportHandler.mapReportDetails(5637L, list_of_passwords_reset_done_by_user);
		
		
		CustomReportDetails list_of_passwords_reset_done_by_pam = QueryReportUtils
		.qrCreateCustomReportDetails(
				PCIReportsQueryConstants.LIST_OF_PASSWORDS_RESET_BY_PAM, 
				PCIReportsQueryConstants.LIST_OF_PASSWORDS_RESET_BY_PAM,
				"Requirement 8",
				CustomReportUtils.getI18nMsg(true,
						"java.PciReportUtil.Passwords_reset_by",
						null),
						CustomReportUtils.getI18nMsg(true,
								"java.PciReportUtil.Passwords_reset_by.desc",
								null),
								new String[] { "Resource Name","Account Name",
										"Resource Type","Operation Type","Lastaccessedtime"},37);
		// Trailing number 37 is the third entry of subHead14.
		reportHandler.mapReportDetails(5638L, list_of_passwords_reset_done_by_pam);
		
		// A group counts as enabled when its GROUPID appears in ptrx_resgrppasswordrotation; the
		// inner join inside the IN subquery also requires the group to exist in
		// Ptrx_ResourceGroup. Status is a literal. 'Default Group' is excluded by name, and a
		// group whose USERID has no AaaLogin row drops out at the outer inner join.
		CustomReportDetails list_of_resources_with_enabled_periodic_password_resets = QueryReportUtils
        .qrCreateCustomReportDetails("select Ptrx_ResourceGroup.GROUPNAME as \"Group Name\",Ptrx_ResourceGroup.GROUPDESC as \"Group Desc\",AaaLogin.NAME as \"Owner\",'Enabled' as \"Status\" from Ptrx_ResourceGroup inner join AaaLogin on AaaLogin.USER_ID=Ptrx_ResourceGroup.USERID where Ptrx_ResourceGroup.GROUPID  IN (select Ptrx_ResourceGroup.GROUPID from ptrx_resgrppasswordrotation inner join Ptrx_ResourceGroup on Ptrx_ResourceGroup.GROUPID=ptrx_resgrppasswordrotation.GROUPID) and Ptrx_ResourceGroup.GROUPNAME!='Default Group' ORDER BY Ptrx_ResourceGroup.GROUPNAME", "select Ptrx_ResourceGroup.GROUPNAME as \"Group Name\",Ptrx_ResourceGroup.GROUPDESC as \"Group Desc\",AaaLogin.NAME as \"Owner\",'Enabled' as \"Status\" from Ptrx_ResourceGroup inner join AaaLogin on AaaLogin.USER_ID=Ptrx_ResourceGroup.USERID where Ptrx_ResourceGroup.GROUPID  IN (select Ptrx_ResourceGroup.GROUPID from ptrx_resgrppasswordrotation inner join Ptrx_ResourceGroup on Ptrx_ResourceGroup.GROUPID=ptrx_resgrppasswordrotation.GROUPID) and Ptrx_ResourceGroup.GROUPNAME!='Default Group' ORDER BY Ptrx_ResourceGroup.GROUPNAME",
                "Requirement 8", 
                CustomReportUtils.getI18nMsg(true,
                        "java.PciReportUtil.Periodic_Password_Resets_Enabled",
                        null),
                CustomReportUtils.getI18nMsg(true,
                        "java.PciReportUtil.Periodic_Password_Resets_Enabled.desc",
                        null),
                new String[] { "Group Name",
                        "Group Desc","Owner","Status"},38);
		reportHandler.mapReportDetails(5639L, list_of_resources_with_enabled_periodic_password_resets);	
		
		// NOT IN counterpart of 5639: the subquery's GROUPID comes from an equality join and
		// cannot be NULL, so every non-default group with an owner login lands in exactly one of
		// the two lists. Trailing number 39 is the first entry of subHead14, ahead of 36, 37 and
		// 38.
		CustomReportDetails list_of_resources_with_disabled_periodic_password_resets = QueryReportUtils
        .qrCreateCustomReportDetails("select Ptrx_ResourceGroup.GROUPNAME as \"Group Name\",Ptrx_ResourceGroup.GROUPDESC as \"Group Desc\",AaaLogin.NAME as \"Owner\",'Disabled' as \"Status\" from Ptrx_ResourceGroup inner join AaaLogin on AaaLogin.USER_ID=Ptrx_ResourceGroup.USERID where Ptrx_ResourceGroup.GROUPID NOT IN (select Ptrx_ResourceGroup.GROUPID from ptrx_resgrppasswordrotation inner join Ptrx_ResourceGroup on Ptrx_ResourceGroup.GROUPID=ptrx_resgrppasswordrotation.GROUPID) and Ptrx_ResourceGroup.GROUPNAME!='Default Group' ORDER BY Ptrx_ResourceGroup.GROUPNAME", "select Ptrx_ResourceGroup.GROUPNAME as \"Group Name\",Ptrx_ResourceGroup.GROUPDESC as \"Group Desc\",AaaLogin.NAME as \"Owner\",'Disabled' as \"Status\" from Ptrx_ResourceGroup inner join AaaLogin on AaaLogin.USER_ID=Ptrx_ResourceGroup.USERID where Ptrx_ResourceGroup.GROUPID NOT IN (select Ptrx_ResourceGroup.GROUPID from ptrx_resgrppasswordrotation inner join Ptrx_ResourceGroup on Ptrx_ResourceGroup.GROUPID=ptrx_resgrppasswordrotation.GROUPID) and Ptrx_ResourceGroup.GROUPNAME!='Default Group' ORDER BY Ptrx_ResourceGroup.GROUPNAME",
                "Requirement 8", 
                CustomReportUtils.getI18nMsg(true,
                        "java.PciReportUtil.Periodic_Password_Resets_Disabled",
                        null),
                CustomReportUtils.getI18nMsg(true,
                        "java.PciReportUtil.Periodic_Password_Resets_Disabled.desc",
                        null),
                new String[] { "Group Name",
                        "Group Desc","Owner","Status"},39);
		reportHandler.mapReportDetails(5640L, list_of_resources_with_disabled_periodic_password_resets);	
		// Runs after every report has been mapped, so each rebuild through populateReports or
		// getReportsHashMap repeats the 5101 link as well.
		reportHandler.linkDuplicateReportToSubModule();
	}

	/**
	 * Fills uiOrderMap with fifteen sub-heading keys. Read against the trailing argument of the
	 * reports above: subHead1 holds 2 and 3 (5602, 5603), subHead4 holds 9, 10 and 11 (5610 to
	 * 5612), and subHead10 holds 26, 23, 24 and 25 (5628 first, then 5625 to 5627). subHead6 maps
	 * to an empty array. Calling this again puts new arrays with the same contents under the same
	 * keys, replacing the old ones.
	 */
	@Override
	public void initializeReportOrderForUI() {
		uiOrderMap.put("subHead1",new int[]{2,3});
		uiOrderMap.put("subHead2",new int[]{4,5,6,7});
		uiOrderMap.put("subHead3",new int[]{8});
		uiOrderMap.put("subHead4",new int[]{9,10,11});
		uiOrderMap.put("subHead5",new int[]{12,13});
		uiOrderMap.put("subHead6",new int[]{});
		uiOrderMap.put("subHead7",new int[]{14,15});
		uiOrderMap.put("subHead8",new int[]{16});
		uiOrderMap.put("subHead9",new int[]{17,18,19,20,21,22});
		uiOrderMap.put("subHead10",new int[]{26,23,24,25});
		uiOrderMap.put("subHead11",new int[]{28, 27});
		uiOrderMap.put("subHead12",new int[]{30,29});
		uiOrderMap.put("subHead13",new int[]{32,33,34,35});
		uiOrderMap.put("subHead14",new int[]{39,36,37,38});
		uiOrderMap.put("subHead15",new int[]{1});
	}

	/**
	 * Report 5101 lies below the 5600 floor in mapReportDetails, so it cannot be registered in
	 * pciSection8ReportDetailsHashMap. It is attached through
	 * QueryReportsPopulator.mappingReportToSubModule, with the sub-module ID looked up by the name
	 * "Requirement 8" and the number 17, the first entry of subHead9 in uiOrderMap.
	 */
	@Override
	public void linkDuplicateReportToSubModule() {
		//link report 5101 to the Requirement 8 sub-module
		QueryReportsPopulator.mappingReportToSubModule(5101L, QueryReportUtils.getSubModIDBySubName("Requirement 8"), 17);
	}

	/**
	 * Stores crd under reportId only when 5600 < reportId < 10600 and drops anything else without
	 * an error, so a mistyped ID such as 5600 or 560 simply never shows up in the map. A repeated
	 * ID replaces the earlier entry. The map is used without a null check, so this must run only
	 * after constructReports has assigned it, and a null reportId throws NullPointerException
	 * while unboxing.
	 */
	@Override
	public void mapReportDetails(Long reportId, CustomReportDetails crd) {
		if(reportId > PCI_SECTION8_REPORT_START_ID && reportId < (PCI_SECTION8_REPORT_START_ID + 5000L)){
			pciSection8ReportDetailsHashMap.put(reportId, crd);
		}
	}

	/**
	 * Always rebuilds before passing the map to
	 * QueryReportsPopulator.populateReportsFromModuleHandler with the module name
	 * "Report_ComplianceReport", so the populator receives exactly the reports built in this call,
	 * and the 5101 link is made again during the rebuild.
	 */
	@Override
	public void populateReports() {
		constructReports();
		QueryReportsPopulator.populateReportsFromModuleHandler(pciSection8ReportDetailsHashMap, "Report_ComplianceReport");
	}

	/**
	 * Rebuilds on every call and returns the live static map itself. A later call to this method
	 * or to populateReports installs a new map, so the reference returned here stops tracking the
	 * current set but keeps its own entries.
	 */
	@Override
	public HashMap<Long, CustomReportDetails> getReportsHashMap() {
		constructReports();
		return pciSection8ReportDetailsHashMap;
	}

}
