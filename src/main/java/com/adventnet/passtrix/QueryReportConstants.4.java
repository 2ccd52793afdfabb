package com.adventnet.passtrix;

// SQL query text used for reports on users, mobile and offline access, and resources.
public class QueryReportConstants {

	/**
	 * *****************************************************************
	 * XML-RPC Users Report
	 * *****************************************************************
	 */
	public static String listOfXmlRpcUsers = "select AaaLogin.NAME as \"User Name\","
			+ "%FULLNAMECONCAT% as \"Full Name\",'Disabled' as \"MobileAccess\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from Ptrx_CLIUser "
			+ "inner join AaaUser on AaaUser.USER_ID=Ptrx_CLIUser.USER_ID "
			+ "inner join AaaLogin on AaaUser.USER_ID=AaaLogin.USER_ID "
			+ "inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "
			+ "inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
			+ "inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
			+ "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "
			+ "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.LOGIN_ID "
			+ "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "
			+ "where decryptschar(Ptrx_CLIUSER.CERTIFICATE,'KEY') is not null AND "
			+ " Ptrx_LanguageMapping.LANGUAGEID=1 ";

	/**
	 * This matches the XML-RPC list except that it selects on a non-null decrypted PUBLICKEY
	 * instead of CERTIFICATE. LANGUAGEID=1 keeps a single translated role name per role, so rows
	 * are not multiplied per language. A user holding several roles still appears once per role.
	 * Users missing a role or contact info are dropped by the inner joins. %FULLNAMECONCAT% is not
	 * SQL and must be substituted before the text is run.
	 */
	public static String listOfSshUsers = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",'Disabled' as \"MobileAccess\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from Ptrx_CLIUser "
			+ "inner join AaaUser on AaaUser.USER_ID=Ptrx_CLIUser.USER_ID "
			+ "inner join AaaLogin on AaaUser.USER_ID=AaaLogin.USER_ID "
			+ "inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "
			+ "inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
			+ "inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
			+ "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "
			+ "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "
			+ "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "
			+ "where decryptschar(Ptrx_CLIUSER.PUBLICKEY,'KEY') is not null AND Ptrx_LanguageMapping.LANGUAGEID=1 ";

	/**
	 * **************************************************************************
	 * Remote-Apps Configured Report
	 * **************************************************************************
	 */
	public static String listOfRemoteapps = "select AMP_REMOTE_APPLICATIONS.REMOTE_NAME as \"Name\",AMP_REMOTE_APPLICATIONS.APPLICATION_NAME as \"Application Name\",AMP_REMOTE_APPLICATIONS.PARAMETERS as \"Parameters\" from AMP_REMOTE_APPLICATIONS order by AMP_REMOTE_APPLICATIONS.REMOTE_NAME";

	/**
	 * *************************************************************************
	 * Users having mobile access & Users not having mobile access Report
	 * *************************************************************************
	 */

	public static String usersMobAccessEnabled = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",'Enabled' as \"MobileAccess\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" "
			+ "from AaaUser "
			+ "inner join AaaLogin on AaaUser.USER_ID=AaaLogin.USER_ID "
			+ "inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "
			+ "inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
			+ "inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
			+ "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "
			+ "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "
			+ "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "
			+ "where AaaUser.USER_ID not in ("
			+ "select Ptrx_UsersMobileAccessDetails.USER_ID from Ptrx_UsersMobileAccessDetails  where Ptrx_UsersMobileAccessDetails.ENABLED=false ) AND Ptrx_LanguageMapping.LANGUAGEID=1 ORDER BY AaaLogin.NAME ";
	/**
	 * The default variant compares ENABLED with the literal false. SQL Server has no boolean
	 * literal, so this variant compares with 0 instead. Any change to the selected columns or
	 * joins must be made in both texts.
	 */
	public static String usersMobAccessEnabledMssql = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",'Enabled' as \"MobileAccess\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" "
			+ "from AaaUser "
			+ "inner join AaaLogin on AaaUser.USER_ID=AaaLogin.USER_ID "
			+ "inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "
			+ "inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
			+ "inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
			+ "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "
			+ "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "
			+ "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "
			+ "where  Ptrx_LanguageMapping.LANGUAGEID=1 AND AaaUser.USER_ID not in ("
			+ "select Ptrx_UsersMobileAccessDetails.USER_ID from Ptrx_UsersMobileAccessDetails  where Ptrx_UsersMobileAccessDetails.ENABLED=0) ORDER BY AaaLogin.NAME ";

	/**
	 * NULL mobiles are excluded explicitly, and TRIM(...) != '' also excludes numbers made only of
	 * spaces. Keep both conditions; a NULL alone would not be caught by the TRIM comparison.
	 */
	public static String usersHaveMobile = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\" "
			+ "from AaaUser "
			+ "inner join AaaLogin on AaaUser.USER_ID=AaaLogin.USER_ID "
			+ "inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "
			+ "inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
			+ "inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
			+ "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "
			+ "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "
			+ "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "
			+ "where Ptrx_LanguageMapping.LANGUAGEID=1 AND\tAaaUser.USER_ID in ("
			+ "select AaaContactInfo.CONTACTINFO_ID from AaaContactInfo  where AaaContactInfo.MOBILE is NOT NULL AND TRIM(AaaContactInfo.MOBILE) != '') ORDER BY AaaLogin.NAME ";

	/**
	 * This text is the same as usersHaveMobile apart from whitespace. Changes to one must be
	 * copied to the other for both databases to agree.
	 */
	public static String usersHaveMobileMssql = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\" "
			+ "from AaaUser "
			+ "inner join AaaLogin on AaaUser.USER_ID=AaaLogin.USER_ID "
			+ "inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "
			+ "inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
			+ "inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
			+ "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "
			+ "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "
			+ "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "
			+ "where Ptrx_LanguageMapping.LANGUAGEID=1 AND AaaUser.USER_ID in ("
			+ "select AaaContactInfo.CONTACTINFO_ID from AaaContactInfo  where AaaContactInfo.MOBILE is NOT NULL AND TRIM(AaaContactInfo.MOBILE) != '') ORDER BY AaaLogin.NAME ";

	/**
	 * This uses the same subquery as usersHaveMobile under NOT IN. Over the same joins the two
	 * reports list complementary sets of users, so the filters must be changed together.
	 */
	public static String usersHaveNotMobile = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\" "
			+ "from AaaUser "
			+ "inner join AaaLogin on AaaUser.USER_ID=AaaLogin.USER_ID "
			+ "inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "
			+ "inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
			+ "inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
			+ "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "
			+ "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "
			+ "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "
			+ "where Ptrx_LanguageMapping.LANGUAGEID=1 AND AaaUser.USER_ID NOT in ("
			+ "select AaaContactInfo.CONTACTINFO_ID from AaaContactInfo  where AaaContactInfo.MOBILE is NOT NULL AND TRIM(AaaContactInfo.MOBILE) != '') ORDER BY AaaLogin.NAME ";
	/**
	 * This is the SQL Server form of usersHaveNotMobile, with identical text apart from
	 * whitespace. Keep it aligned with usersHaveNotMobile and usersHaveMobileMssql.
	 */
	public static String usersHaveNotMobileMssql = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\" "
			+ "from AaaUser "
			+ "inner join AaaLogin on AaaUser.USER_ID=AaaLogin.USER_ID "
			+ "inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "
			+ "inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
			+ "inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
			+ "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "
			+ "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "
			+ "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "
			+ "where Ptrx_LanguageMapping.LANGUAGEID=1 AND AaaUser.USER_ID NOT in ("
			+ "select AaaContactInfo.CONTACTINFO_ID from AaaContactInfo  where AaaContactInfo.MOBILE is NOT NULL AND TRIM(AaaContactInfo.MOBILE) != '') ORDER BY AaaLogin.NAME ";

	/**
	 * The inner join on Ptrx_UsersMobileAccessDetails means only users with an explicit row marked
	 * false are listed here. Users with no row at all are counted as enabled by
	 * usersMobAccessEnabled. Together the two queries split the users without overlap.
	 */
	public static String usersMobAccessDisabled = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",'Disabled' as \"MobileAccess\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" "
			+ "from AaaUser "
			+ "inner join Ptrx_UsersMobileAccessDetails on AaaUser.USER_ID=Ptrx_UsersMobileAccessDetails.USER_ID "
			+ "inner join AaaLogin on AaaUser.USER_ID=AaaLogin.USER_ID "
			+ "inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "
			+ "inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
			+ "inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
			+ "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "
			+ "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "
			+ "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "
			+ "where  Ptrx_LanguageMapping.LANGUAGEID=1  AND Ptrx_UsersMobileAccessDetails.ENABLED=false ORDER BY AaaLogin.NAME";
	/**
	 * This is the SQL Server form of usersMobAccessDisabled and differs only in ENABLED=0. Keep
	 * the two in step so both databases return the same rows.
	 */
	public static String usersMobAccessDisabledMssql = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",'Disabled' as \"MobileAccess\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" "
			+ "from AaaUser "
			+ "inner join Ptrx_UsersMobileAccessDetails on AaaUser.USER_ID=Ptrx_UsersMobileAccessDetails.USER_ID "
			+ "inner join AaaLogin on AaaUser.USER_ID=AaaLogin.USER_ID "
			+ "inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "
			+ "inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
			+ "inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
			+ "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "
			+ "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "
			+ "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "
			+ "where  Ptrx_LanguageMapping.LANGUAGEID=1 AND Ptrx_UsersMobileAccessDetails.ENABLED=0 ORDER BY AaaLogin.NAME";

	/**
	 * *************************************************************************
	 * Users having offline access & Users not having offline access Report
	 * *************************************************************************
	 */

	public static String usersOfflineAccessEnabled = "";

	public static String usersofflineAccessDisabled = "";

	/**
	 * *************************************************************************
	 * List of Resources Report
	 * *************************************************************************
	 */
	public static String loResBasedOnResType = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\",Ptrx_Resource.LOCATION as \"Location\",Ptrx_Resource.RESOURCEDESC as \"Description\" from Ptrx_Resource "
			+ "inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID "
			+ "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID "
			+ "where  Ptrx_ResourceSystem.OPERATINGSYSTEM=";
	/**
	 * The derived table left-joins every resource to Ptrx_ResourceSync, so remoteresid stays NULL
	 * only for resources with no sync row. The outer "t.remoteresid is NULL" filter turns that
	 * into an anti-join that lists only resources without remote sync. Changing the left join to
	 * an inner join would empty the report.
	 */
	public static String loResRemoteSyncNotConfig = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\",Ptrx_Resource.LOCATION as \"Location\",Ptrx_Resource.RESOURCEDESC as \"Description\" from "
			+ "  (select Ptrx_Resource.RESOURCEID as resid,Ptrx_ResourceSync.RESOURCEID as remoteresid from Ptrx_Resource "
			+ "left join Ptrx_ResourceSync on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSync.RESOURCEID) as t "
			+ "inner join Ptrx_Resource on t.resid=Ptrx_Resource.RESOURCEID "
			+ "inner join Ptrx_ResourceSystemMembers on Ptrx_ResourceSystemMembers.RESOURCEID =Ptrx_Resource.RESOURCEID "
			+ "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID "
			+ "where t.remoteresid is NULL ORDER BY Ptrx_Resource.RESOURCENAME";
	/**
	 * This concatenates resource and login name with " / ", for example "web01" and "admin" become
	 * "web01 / admin". There is one row per service mapping. Mappings whose resource or account
	 * row is gone drop out through the inner joins.
	 */
	public static String loServiceAccountsPgsql = "select CONCAT (Ptrx_Resource.RESOURCENAME, ' / ', Ptrx_Account.LOGINNAME) as \"Resource Name / Account Name\" ,Ptrx_Resource.DOMAINNAME as \"Dns Name\", Ptrx_ServiceAccountMapping.SERVICENAME as \"Service Name\" from Ptrx_ServiceAccountMapping "
			+ "inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_ServiceAccountMapping.RESOURCEID "
			+ "inner join Ptrx_Account on Ptrx_Account.ACCOUNTID=Ptrx_ServiceAccountMapping.ACCOUNTID "
			+ "ORDER BY Ptrx_Resource.RESOURCENAME";
	/**
	 * Same text as loServiceAccountsPgsql. Edits to either one must be mirrored so both databases
	 * return the same columns.
	 */
	public static String loServiceAccountsMssql = "select CONCAT (Ptrx_Resource.RESOURCENAME, ' / ', Ptrx_Account.LOGINNAME) as \"Resource Name / Account Name\" ,Ptrx_Resource.DOMAINNAME as \"Dns Name\", Ptrx_ServiceAccountMapping.SERVICENAME as \"Service Name\" from Ptrx_ServiceAccountMapping "
			+ "inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_ServiceAccountMapping.RESOURCEID "
			+ "inner join Ptrx_Account on Ptrx_Account.ACCOUNTID=Ptrx_ServiceAccountMapping.ACCOUNTID "
			+ "ORDER BY Ptrx_Resource.RESOURCENAME";
	/**
	 * This variant nests two-argument CONCAT calls instead of one three-argument call. For
	 * RESOURCENAME "web01" and LOGINNAME "admin" every variant yields "web01 / admin". In MySQL
	 * CONCAT returns NULL if any argument is NULL. PostgreSQL and SQL Server treat NULL as an
	 * empty string, so a missing login name can render differently across databases.
	 */
	public static String loServiceAccountsMysql = "select CONCAT(CONCAT(Ptrx_Resource.RESOURCENAME,' / '),Ptrx_Account.LOGINNAME) as \"Resource Name / Account Name\" ,Ptrx_Resource.DOMAINNAME as \"Dns Name\", Ptrx_ServiceAccountMapping.SERVICENAME as \"Service Name\" from Ptrx_ServiceAccountMapping "
			+ "inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_ServiceAccountMapping.RESOURCEID "
			+ "inner join Ptrx_Account on Ptrx_Account.ACCOUNTID=Ptrx_ServiceAccountMapping.ACCOUNTID "
			+ "ORDER BY Ptrx_Resource.RESOURCENAME";
	/**
	 * There is one row per app pool mapping, ordered by resource name. A mapping is left out when
	 * its resource or account no longer exists, because both joins are inner.
	 */
	public static String loIisAppPoolAccounts = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\" , Ptrx_AppPoolAccountMapping.APPPOOLNAME as \"AppPoolName\" from Ptrx_AppPoolAccountMapping  "
			+ "inner join Ptrx_Resource on Ptrx_AppPoolAccountMapping .RESOURCEID=Ptrx_Resource.RESOURCEID "
			+ "inner join Ptrx_Account on Ptrx_AppPoolAccountMapping.ACCOUNTID=Ptrx_Account.ACCOUNTID "
			+ "ORDER BY Ptrx_Resource.RESOURCENAME";
	/**
	 * There is one row per IIS website entry, carrying the web.config path, line and timestamp.
	 * Entries without a matching resource or account are dropped by the inner joins.
	 */
	public static String loIISWebsiteAccounts = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\",Ptrx_IISWebsite.IISWEBSITENAME as \"IIS Websites\",Ptrx_IISWebsite.WEBCONFPATH as \"IIS web.config Path\",Ptrx_IISWebsite.WEBCONFLINE as \"IIS web.config Line\",Ptrx_IISWebsite.TIMESTAMP as \"Timestamp\" from Ptrx_IISWebsite  "
			+ "inner join Ptrx_Resource on Ptrx_IISWebsite .RESOURCEID=Ptrx_Resource.RESOURCEID "
			+ "inner join Ptrx_Account on Ptrx_IISWebsite.ACCOUNTID=Ptrx_Account.ACCOUNTID "
			+ "ORDER BY Ptrx_Resource.RESOURCENAME";
}
