package com.adventnet.passtrix;

/**
 * Report SQL kept as string templates. Tokens of the form %NAME% are placeholders that must be
 * substituted before execution. The *Mssql fields are the SQL Server forms of the field with the
 * same base name.
 */
public class QueryReportConstants {
	
	/**
	 * Lists imported users whose last sync is outside the last 30 days or who have never synced
	 * (null LASTSYNCTIME). Both %...CONCAT% placeholders must be replaced with date expressions
	 * before this runs. An IMPORTTYPEID other than 1, 2 or 3 gives a null "Sync Type", since the
	 * CASE has no ELSE.
	 */
	public static String nonSyncUsers="SELECT AaaLogin.NAME as \"User Name\", (CASE Ptrx_ImportedUsersMapping.IMPORTTYPEID WHEN 1 THEN 'Active Directory' WHEN 2 THEN 'LDAP' WHEN 3 THEN 'Microsoft Entra ID' END ) as \"Sync Type\",Ptrx_ImportedUsersMapping.LASTSYNCTIME as \"Last Sync Time\" FROM Ptrx_ImportedUsersMapping "
			+ "INNER JOIN AaaLogin ON Ptrx_ImportedUsersMapping.USERID=AaaLogin.USER_ID "
			+ "WHERE ( Ptrx_ImportedUsersMapping.LASTSYNCTIME NOT between %CURRENTDATE-30CONCAT% AND %CURRENTDATECONCAT% or Ptrx_ImportedUsersMapping.LASTSYNCTIME is null) ORDER BY AaaLogin.NAME Asc";

	/**
	 * A user with no row in Ptrx_UsersAddonAccessDetails still counts as enabled, because the NOT
	 * IN only excludes users whose row is marked disabled. %FULLNAMECONCAT% must be replaced
	 * before the query runs.
	 */
	public static String usersAddOnAccessEnabled = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",'Enabled' as \"Browser Extension Access\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from AaaUser "+
			 "inner join AaaLogin "+ //NO I18N
			 "on AaaUser.USER_ID=AaaLogin.USER_ID "+ //NO I18N
			 "inner join  AaaAccount "+ //NO I18N
			 "on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "+ //NO I18N
			 "inner join AaaAuthorizedRole "+ //NO I18N
			 "on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "+ //NO I18N
			 "inner join AaaRole "+ //NO I18N
			 "on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "+ //NO I18N
			 "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "+ //NO I18N
			 "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "+ //NO I18N
			 "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "+ //NO I18N
			 "where AaaUser.USER_ID not in (select Ptrx_UsersAddonAccessDetails.USER_ID from Ptrx_UsersAddonAccessDetails  where Ptrx_UsersAddonAccessDetails.ENABLED=false ) AND Ptrx_LanguageMapping.LANGUAGEID=1 ORDER BY AaaLogin.NAME ";
	
	/**
	 * SQL Server has no boolean literal, so this variant compares the flag with 0 where the other
	 * variant uses false. The filter clauses are the same, only written in the opposite order.
	 */
	public static String usersAddOnAccessEnabledMssql = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",'Enabled' as \"Browser Extension Access\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from AaaUser "+
			 "inner join AaaLogin "+ //NO I18N
			 "on AaaUser.USER_ID=AaaLogin.USER_ID "+ //NO I18N
			 "inner join  AaaAccount "+ //NO I18N
			 "on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "+ //NO I18N
			 "inner join AaaAuthorizedRole "+ //NO I18N
			 "on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "+ //NO I18N
			 "inner join AaaRole "+ //NO I18N
			 "on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "+ //NO I18N
			 "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "+ //NO I18N
			 "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "+ //NO I18N
			 "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "+ //NO I18N
			 "where  Ptrx_LanguageMapping.LANGUAGEID=1 AND AaaUser.USER_ID not in (select Ptrx_UsersAddonAccessDetails.USER_ID from Ptrx_UsersAddonAccessDetails  where Ptrx_UsersAddonAccessDetails.ENABLED=0) ORDER BY AaaLogin.NAME ";

    /**
     * The inner join on Ptrx_UsersAddonAccessDetails means only users with a row marked disabled
     * appear here. Users with no row show up in the enabled report instead. The output columns
     * come in a different order than in the enabled report.
     */
    public static String usersAddOnAccessDisabled = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",'Disabled' as \"Browser Extension Access\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from AaaUser "+
    	     "inner join Ptrx_UsersAddonAccessDetails "+//NO I18N
    	     "on AaaUser.USER_ID=Ptrx_UsersAddonAccessDetails.USER_ID "+//NO I18N
    	     "inner join AaaLogin "+//NO I18N
    	     "on AaaUser.USER_ID=AaaLogin.USER_ID "+//NO I18N
    	     "inner join  AaaAccount "+//NO I18N
    	     "on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "+//NO I18N
    	     "inner join AaaAuthorizedRole "+//NO I18N
    	     "on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "+//NO I18N
    	     "inner join AaaRole "+//NO I18N
    	     "on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "+//NO I18N
    	     "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "+//NO I18N
    	     "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "+//NO I18N
    	     "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "+//NO I18N
    	     "where  Ptrx_LanguageMapping.LANGUAGEID=1  AND Ptrx_UsersAddonAccessDetails.ENABLED=false ORDER BY AaaLogin.NAME";

    public static String usersAddOnAccessDisabledMssql = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",'Disabled' as \"Browser Extension Access\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from AaaUser "+
   	     "inner join Ptrx_UsersAddonAccessDetails "+//NO I18N
   	     "on AaaUser.USER_ID=Ptrx_UsersAddonAccessDetails.USER_ID "+//NO I18N
   	     "inner join AaaLogin "+//NO I18N
   	     "on AaaUser.USER_ID=AaaLogin.USER_ID "+//NO I18N
   	     "inner join  AaaAccount "+//NO I18N
   	     "on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "+//NO I18N
   	     "inner join AaaAuthorizedRole "+//NO I18N
   	     "on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "+//NO I18N
   	     "inner join AaaRole "+//NO I18N
   	     "on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "+//NO I18N
   	     "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "+//NO I18N
   	     "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "+//NO I18N
   	     "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "+//NO I18N
   	     "where  Ptrx_LanguageMapping.LANGUAGEID=1 AND Ptrx_UsersAddonAccessDetails.ENABLED=0 ORDER BY AaaLogin.NAME";
    
    /**
     * Resources with no Ptrx_ResourceSystemMembers row are left out by the inner joins.
     */
    public static String resourcesWithTypes = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\", Ptrx_Resource.RESOURCEDESC as \"Descrption\", Ptrx_Resource.LOCATION as \"Location\", Ptrx_Resource.DEPARTMENT as \"Department\", Ptrx_Resource.IPADDRESS as \"IP Address/DNS Name\", Ptrx_Resource.RESOURCEURL as \"URL\", Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\" FROM Ptrx_Resource JOIN Ptrx_ResourceSystemMembers ON Ptrx_Resource.RESOURCEID = Ptrx_ResourceSystemMembers.RESOURCEID INNER JOIN Ptrx_ResourceSystem ON Ptrx_ResourceSystemMembers.OSID = Ptrx_ResourceSystem.OSID ORDER BY Ptrx_Resource.RESOURCENAME";
    
    /**
     * The inner joins drop any resource with no owner, no system type or no password row. A
     * resource with several owners repeats each account once per owner.
     */
    public static String resourceWithAccounts = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\",Ptrx_PASSWORD.DESCRIPTION as \"Notes\", "+
    		 "Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\",Ptrx_Resource.LOCATION as \"Location\",Ptrx_Resource.RESOURCEDESC as \"Description\", "+
    		 "AaaLogin.NAME as \"Owner\" from Ptrx_Account inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID "+
    		 "inner join Ptrx_ResourceSystemMembers on Ptrx_ResourceSystemMembers.RESOURCEID =Ptrx_Resource.RESOURCEID "+//NO I18N
    		 "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID inner join Ptrx_Password on Ptrx_Account.PASSWDID=Ptrx_Password.PASSWDID "+//No I18N
    		 "inner join Ptrx_Owner on Ptrx_Resource.RESOURCEID=Ptrx_Owner.RESOURCEID  "+//No I18N 
    		 "inner join aaauser on Ptrx_Owner.USERID=aaauser.USER_ID inner join AaaLogin on AaaLogin.user_id = aaauser.USER_ID ORDER BY Ptrx_Resource.RESOURCENAME";
    
    /**
     * A resource that belongs only to 'Default Group' still counts as ungrouped, because the
     * subquery ignores that group. The report has one row per account on each such resource.
     */
    public static String passwordsWithoutGroups = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\", Ptrx_Account.LOGINNAME as \"Account Name\" from Ptrx_Resource inner join Ptrx_Account on Ptrx_Resource.RESOURCEID = Ptrx_Account.RESOURCEID where Ptrx_Resource.RESOURCEID NOT IN (select Ptrx_Resource.RESOURCEID from Ptrx_Resource inner join Ptrx_ResourceGroupMembers on Ptrx_Resource.RESOURCEID = Ptrx_ResourceGroupMembers.RESOURCEID inner join Ptrx_ResourceGroup on Ptrx_ResourceGroupMembers.GROUPID = Ptrx_ResourceGroup.GROUPID where Ptrx_ResourceGroup.GROUPNAME != 'Default Group') order by Ptrx_Resource.RESOURCENAME";
    
    /**
     * Both branches join the same tables and differ only in the ACCOUNTTYPE filter and its label.
     * UNION, unlike UNION ALL, drops rows that repeat exactly. TARGETRES and Resourcename carry
     * the same value, so "Target Resource" and "Resource" always match. One row is produced per
     * allowed app for each elevation account.
     */
    public static String sspeConfiguration="SELECT t1.TARGETRES AS \"Target Resource\", t1.ALLOWEDFILES AS \"Allowed Apps Files\", t1.RESOURCENAME AS \"Resource\""
                                        +",t1.ACCOUNTNAME AS \"Account\",t1.ACCOUNTTYPE as \"Account Type\", t1.LASTPING AS \"Last Elevation Time\" "
                                        +"FROM"
                                            +"((SELECT PTRX_RESOURCE.RESOURCENAME AS TARGETRES,PAM_SSPEAPPLIST.APPNAME as ALLOWEDFILES,PTRX_RESOURCE.RESOURCENAME as Resourcename, PTRX_ACCOUNT.LOGINNAME AS ACCOUNTNAME, 'Domain Account' AS ACCOUNTTYPE, PAM_RESELEVATIONACCOUNTS.SSPELASTPINGTIME AS LASTPING FROM PAM_RESELEVATIONACCOUNTS INNER JOIN PTRX_RESOURCE ON PAM_RESELEVATIONACCOUNTS.RESOURCEID = PTRX_RESOURCE.RESOURCEID INNER JOIN PTRX_ACCOUNT ON PAM_RESELEVATIONACCOUNTS.ACCOUNTID = PTRX_ACCOUNT.ACCOUNTID INNER JOIN PAM_RESOURCEAPPMAPPING ON PAM_RESELEVATIONACCOUNTS.RESOURCEID = PAM_RESOURCEAPPMAPPING.RESOURCEID INNER JOIN PAM_SSPEAPPLIST ON PAM_RESOURCEAPPMAPPING.APPID = PAM_SSPEAPPLIST.APPID where PAM_RESELEVATIONACCOUNTS.ACCOUNTTYPE = 'DOMAIN')"
                                            +" UNION "
                                            +"(SELECT PTRX_RESOURCE.RESOURCENAME AS TARGETRES, PAM_SSPEAPPLIST.APPNAME AS ALLOWEDFILES, PTRX_RESOURCE.RESOURCENAME AS Resourcename,PTRX_ACCOUNT.LOGINNAME AS ACCOUNTNAME,'Local Account' as ACCOUNTTYPE, PAM_RESELEVATIONACCOUNTS.SSPELASTPINGTIME AS LASTPING FROM PAM_RESELEVATIONACCOUNTS INNER JOIN PTRX_RESOURCE ON PAM_RESELEVATIONACCOUNTS.RESOURCEID = PTRX_RESOURCE.RESOURCEID INNER JOIN PTRX_ACCOUNT ON PAM_RESELEVATIONACCOUNTS.ACCOUNTID = PTRX_ACCOUNT.ACCOUNTID INNER JOIN PAM_RESOURCEAPPMAPPING ON PAM_RESELEVATIONACCOUNTS.RESOURCEID = PAM_RESOURCEAPPMAPPING.RESOURCEID INNER JOIN PAM_SSPEAPPLIST ON PAM_RESOURCEAPPMAPPING.APPID = PAM_SSPEAPPLIST.APPID where PAM_RESELEVATIONACCOUNTS.ACCOUNTTYPE = 'LOCAL' "
                                            +"))"
                                        +" as t1 order by t1.TARGETRES";


    /**
     * The text is currently identical to sspeConfiguration, so a change meant for both must be
     * made in both.
     */
    public static String sspeConfigurationMssql="SELECT t1.TARGETRES AS \"Target Resource\", t1.ALLOWEDFILES AS \"Allowed Apps Files\", t1.RESOURCENAME AS \"Resource\""
    +",t1.ACCOUNTNAME AS \"Account\",t1.ACCOUNTTYPE as \"Account Type\", t1.LASTPING AS \"Last Elevation Time\" "
    +"FROM"
        +"((SELECT PTRX_RESOURCE.RESOURCENAME AS TARGETRES,PAM_SSPEAPPLIST.APPNAME as ALLOWEDFILES,PTRX_RESOURCE.RESOURCENAME as Resourcename, PTRX_ACCOUNT.LOGINNAME AS ACCOUNTNAME, 'Domain Account' AS ACCOUNTTYPE, PAM_RESELEVATIONACCOUNTS.SSPELASTPINGTIME AS LASTPING FROM PAM_RESELEVATIONACCOUNTS INNER JOIN PTRX_RESOURCE ON PAM_RESELEVATIONACCOUNTS.RESOURCEID = PTRX_RESOURCE.RESOURCEID INNER JOIN PTRX_ACCOUNT ON PAM_RESELEVATIONACCOUNTS.ACCOUNTID = PTRX_ACCOUNT.ACCOUNTID INNER JOIN PAM_RESOURCEAPPMAPPING ON PAM_RESELEVATIONACCOUNTS.RESOURCEID = PAM_RESOURCEAPPMAPPING.RESOURCEID INNER JOIN PAM_SSPEAPPLIST ON PAM_RESOURCEAPPMAPPING.APPID = PAM_SSPEAPPLIST.APPID where PAM_RESELEVATIONACCOUNTS.ACCOUNTTYPE = 'DOMAIN')"
        +" UNION "
        +"(SELECT PTRX_RESOURCE.RESOURCENAME AS TARGETRES, PAM_SSPEAPPLIST.APPNAME AS ALLOWEDFILES, PTRX_RESOURCE.RESOURCENAME AS Resourcename,PTRX_ACCOUNT.LOGINNAME AS ACCOUNTNAME,'Local Account' as ACCOUNTTYPE, PAM_RESELEVATIONACCOUNTS.SSPELASTPINGTIME AS LASTPING FROM PAM_RESELEVATIONACCOUNTS INNER JOIN PTRX_RESOURCE ON PAM_RESELEVATIONACCOUNTS.RESOURCEID = PTRX_RESOURCE.RESOURCEID INNER JOIN PTRX_ACCOUNT ON PAM_RESELEVATIONACCOUNTS.ACCOUNTID = PTRX_ACCOUNT.ACCOUNTID INNER JOIN PAM_RESOURCEAPPMAPPING ON PAM_RESELEVATIONACCOUNTS.RESOURCEID = PAM_RESOURCEAPPMAPPING.RESOURCEID INNER JOIN PAM_SSPEAPPLIST ON PAM_RESOURCEAPPMAPPING.APPID = PAM_SSPEAPPLIST.APPID where PAM_RESELEVATIONACCOUNTS.ACCOUNTTYPE = 'LOCAL' "
        +"))"
    +" as t1 order by t1.TARGETRES";
    
   /**
    * The CASE turns a null LAST_NAME into an empty string, so a user with no last name gets the
    * middle name followed by a space. Only roles whose PTRX_ROLE.ROLETYPE is 0 are listed.
    * LANGUAGEID=1 keeps one translated role name per role.
    */
   public static String allAdminUsers = "SELECT AAALOGIN.NAME AS \"Username\", CONCAT ( AAAUSER.MIDDLE_NAME, ' ', (CASE WHEN AAAUSER.LAST_NAME IS NULL THEN '' ELSE  AAAUSER.LAST_NAME END) )  AS \"Full Name\",PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\",AAACONTACTINFO.EMAILID AS \"EMail\",AAACONTACTINFO.LANDLINE AS \"Landline No\" FROM AAALOGIN INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID INNER JOIN"
                                    + " AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE "
                                    + "INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID WHERE PTRX_ROLE.ROLETYPE = 0 AND PTRX_LANGUAGEMAPPING.LANGUAGEID=1 ORDER BY AAALOGIN.NAME";
   
   /**
    * SQL Server's CONCAT treats a null argument as an empty string, so no CASE is needed here for
    * a missing LAST_NAME.
    */
   public static String allAdminUsersMssql = "SELECT AAALOGIN.NAME AS \"Username\", CONCAT(AaaUser.MIDDLE_NAME,' ',AaaUser.LAST_NAME)  AS \"Full Name\",PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\",AAACONTACTINFO.EMAILID AS \"EMail\",AAACONTACTINFO.LANDLINE AS \"Landline No\" FROM AAALOGIN INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID INNER JOIN"
                                    + " AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE "
                                    + "INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID WHERE PTRX_ROLE.ROLETYPE = 0 AND PTRX_LANGUAGEMAPPING.LANGUAGEID=1 ORDER BY AAALOGIN.NAME";
}
