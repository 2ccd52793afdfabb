package com.adventnet.passtrix;

import com.adventnet.passtrix.reports.CustomReportUtils;

/**
 * SQL text for built-in reports. Tokens in percent signs such as %FULLNAMECONCAT%, %BOOLEAN_TRUE%
 * and %CURRENTDATECONCAT% are left in the text and must be replaced before a query runs. Quoted
 * aliases keep their spaces and case, so they double as the report's column headers.
 */
public class QueryReportConstants {
    

     /**
      * Gives one row per pair of a user group and a resource group it is shared with. A user group
      * shared with no resource group does not appear.
      */
     public static String userGroupWithresgrpshare = "select  ptrx_usergroup.groupname as \"User Group Name\",ptrx_resourcegroup.groupname as \"Resource Group Name\",ptrx_usergroup.groupdesc as \"User Group Description\", ptrx_resourcegroup.groupdesc as \"Resource Group Description\",ptrx_resgrpusergroup.accesstype as \"Access Type\" from ptrx_usergroup inner join ptrx_resgrpusergroup on ptrx_usergroup.usergroupid = ptrx_resgrpusergroup.usergroupid inner join ptrx_resourcegroup on ptrx_resourcegroup.groupid = ptrx_resgrpusergroup.groupid order by ptrx_usergroup.groupname";
    /**
     * The match on operatingsystem is exact, so it only finds resource types stored as 'RabbitMQ'.
     */
    public static final String RABBITMQ_RESOURCES= "select resourcename as \"Resource Name\", operatingsystem as \"Type\", location as \"Location\", resourcedesc as \"Description\" from ptrx_resource inner join ptrx_resourcesystemmembers on ptrx_resource.resourceid = ptrx_resourcesystemmembers.resourceid inner join ptrx_resourcesystem on ptrx_resourcesystemmembers.osid = ptrx_resourcesystem.osid where ptrx_resourcesystem.operatingsystem = 'RabbitMQ' order by resourcename";
    

    /**
     * The inner join keeps only accounts that have a ptrx_totp_details row.
     */
    public static String accountsWithTOTPConfigured = "select ptrx_resource.resourcename as \"Resource Name\", ptrx_account.loginname as \"Account Name\", ptrx_resource.resourceurl as \"Resource URL\" from ptrx_account inner join ptrx_totp_details on ptrx_account.accountid = ptrx_totp_details.accountid inner join ptrx_resource on ptrx_resource.resourceid = ptrx_account.resourceid order by ptrx_resource.resourcename,ptrx_account.loginname";    

    
    
    /**
     * The WHERE conditions on Ptrx_LanguageMapping and ptrx_userdetails drop every row where those
     * joins found nothing. Those two left joins therefore behave as inner joins. LANGUAGEID=1
     * keeps one translation per role, and a user with several roles gets one row per role.
     */
    public static final String USERSWITHWEBACCESS = "SELECT AaaLogin.NAME AS \"UserName\", Ptrx_LanguageMapping.TRANSLATEDLANGUAGE AS \"Role\" FROM AaaLogin left JOIN AaaAccount ON AaaAccount.LOGIN_ID = AaaLogin.LOGIN_ID left JOIN AaaUser ON AaaLogin.USER_ID = AaaUser.USER_ID left JOIN AaaAuthorizedRole ON AaaAccount.ACCOUNT_ID = AaaAuthorizedRole.ACCOUNT_ID left JOIN AaaRole ON AaaAuthorizedRole.ROLE_ID = AaaRole.ROLE_ID left JOIN Ptrx_LanguageMapping ON AaaRole.NAME = Ptrx_LanguageMapping.BASELANGUAGE left JOIN AaaUserContactInfo ON AaaUserContactInfo.USER_ID = AaaLogin.USER_ID left JOIN AaaContactInfo ON AaaUserContactInfo.CONTACTINFO_ID = AaaContactInfo.CONTACTINFO_ID left JOIN ptrx_userdetails ON AaaUser.USER_ID = ptrx_userdetails.USERID WHERE Ptrx_LanguageMapping.LANGUAGEID=1 AND ptrx_userdetails.WEBACCESSSTATUS = 1 order by AaaLogin.NAME";

    /**
     * The audit label is looked up once, when the class loads, and is pasted into the LIKE
     * literal. Changing the locale later does not change this text. Grouping with MAX gives one
     * row per user, reason and operation, holding the latest access time in the date range.
     */
    public static String usersLoggedInUsingQrLogin = "select NAME as \"NAME\",USERNAME as \"USERNAME\",MAX(LASTACCESSEDTIME) AS \"LASTACCESSEDTIME\",OPERATIONTYPE as \"OPERATIONTYPE\",REASON as \"REASON\" from ( select NAME,REASON,USERNAME,LASTACCESSEDTIME,Ptrx_AuditConfiguration.OPERATION_TYPE AS OPERATIONTYPE from Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE like '"+CustomReportUtils.getI18nMsg(false,"java.AuditConstants.User_Logged_QR_Authentication",null)+"' AND LASTACCESSEDTIME between %CURRENTDATE-5CONCAT% AND %CURRENTDATECONCAT% ) as Audit group by NAME,REASON,USERNAME,OPERATIONTYPE ORDER BY NAME Asc";


    /**
     * Built the same way as usersLoggedInUsingQrLogin, but it matches the QR login failure label.
     */
    public static String usersLoggedInFailureUsingQrLogin = "select NAME as \"NAME\",USERNAME as \"USERNAME\",MAX(LASTACCESSEDTIME) AS \"LASTACCESSEDTIME\",OPERATIONTYPE as \"OPERATIONTYPE\",REASON as \"REASON\" from ( select NAME,REASON,USERNAME,LASTACCESSEDTIME,Ptrx_AuditConfiguration.OPERATION_TYPE AS OPERATIONTYPE from Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE like '"+CustomReportUtils.getI18nMsg(false,"java.AuditConstants.qrLogin_Failed",null)+"' AND LASTACCESSEDTIME between %CURRENTDATE-5CONCAT% AND %CURRENTDATECONCAT% ) as Audit group by NAME,REASON,USERNAME,OPERATIONTYPE ORDER BY NAME Asc";

    /**
     * A user counts as enabled only if they have at least one PAM_USERSREMOTECONNECTACCESSDETAILS
     * row and none of those rows is disabled. Users with no row are left out. PostgreSQL needs the
     * boolean literal false here, while MSSQL uses 0.
     */
    public static final String USERS_REMOTE_CONNECT_ACCESS_ENABLED_PGSQL = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",'Enabled' as \"Remote Connect Access\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from AaaUser inner join AaaLogin on AaaUser.USER_ID=AaaLogin.USER_ID inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID where AaaUser.USER_ID not in (select PAM_USERSREMOTECONNECTACCESSDETAILS.USER_ID from PAM_USERSREMOTECONNECTACCESSDETAILS  where PAM_USERSREMOTECONNECTACCESSDETAILS.ENABLED=false ) AND AaaUser.USER_ID in (select PAM_USERSREMOTECONNECTACCESSDETAILS.USER_ID from PAM_USERSREMOTECONNECTACCESSDETAILS ) AND Ptrx_LanguageMapping.LANGUAGEID=1 ORDER BY AaaLogin.NAME ";
    /**
     * Same filter as the PostgreSQL form, with 0 for false.
     */
    public static final String USERS_REMOTE_CONNECT_ACCESS_ENABLED_MSSQL = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",'Enabled' as \"Remote Connect Access\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from AaaUser inner join AaaLogin on AaaUser.USER_ID=AaaLogin.USER_ID inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID where  Ptrx_LanguageMapping.LANGUAGEID=1 AND AaaUser.USER_ID not in (select PAM_USERSREMOTECONNECTACCESSDETAILS.USER_ID from PAM_USERSREMOTECONNECTACCESSDETAILS  where PAM_USERSREMOTECONNECTACCESSDETAILS.ENABLED=0) AND AaaUser.USER_ID in (select PAM_USERSREMOTECONNECTACCESSDETAILS.USER_ID from PAM_USERSREMOTECONNECTACCESSDETAILS ) ORDER BY AaaLogin.NAME ";

    /**
     * Lists every user with no enabled row, including users with no row at all. So a user missing
     * from the table shows as Disabled here and never as Enabled.
     */
    public static final String USERS_REMOTE_CONNECT_ACCESS_DISABLED_PGSQL ="select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",'Disabled' as \"Remote Connect Access\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from AaaUser inner join AaaLogin on AaaUser.USER_ID=AaaLogin.USER_ID inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID where  Ptrx_LanguageMapping.LANGUAGEID=1  AND AaaUser.USER_ID not in (select PAM_USERSREMOTECONNECTACCESSDETAILS.USER_ID from PAM_USERSREMOTECONNECTACCESSDETAILS  where PAM_USERSREMOTECONNECTACCESSDETAILS.ENABLED=true ) ORDER BY AaaLogin.NAME";
    /**
     * Same filter as the PostgreSQL form, with 1 for true.
     */
    public static final String USERS_REMOTE_CONNECT_ACCESS_DISABLED_MSSQL = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",'Disabled' as \"Remote Connect Access\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from AaaUser  inner join AaaLogin on AaaUser.USER_ID=AaaLogin.USER_ID inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID where  Ptrx_LanguageMapping.LANGUAGEID=1 AND AaaUser.USER_ID not in (select PAM_USERSREMOTECONNECTACCESSDETAILS.USER_ID from PAM_USERSREMOTECONNECTACCESSDETAILS  where PAM_USERSREMOTECONNECTACCESSDETAILS.ENABLED=1) ORDER BY AaaLogin.NAME";
    
    /**
     * The inner join needs a properties row, so an account counts as disabled only if it has one
     * with isresetallowed false.
     */
    public static final String LIST_OF_ACCOUNT_PASSWORD_RESET_DISABLED = "select Ptrx_Resource.resourcename as \"Resource Name\",ptrx_account.loginname as \"Account Name\",'Disabled' as \"Password Reset\" from ptrx_account inner join PTRX_ACCOUNTPROPERTIES on ptrx_account.accountid = PTRX_ACCOUNTPROPERTIES.accountid inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID where PTRX_ACCOUNTPROPERTIES.isresetallowed=%BOOLEAN_FALSE% order by Ptrx_Resource.resourcename";
    
    /**
     * The left join together with the IS NULL test counts accounts with no properties row as
     * enabled. Changing it to an inner join would drop those accounts from both reports.
     */
    public static final String LIST_OF_ACCOUNT_PASSWORD_RESET_ENABLED = "select Ptrx_Resource.resourcename as \"Resource Name\",ptrx_account.loginname as \"Account Name\",'Enabled' as \"Password Reset\" from ptrx_account left join PTRX_ACCOUNTPROPERTIES on ptrx_account.accountid = PTRX_ACCOUNTPROPERTIES.accountid inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID where PTRX_ACCOUNTPROPERTIES.isresetallowed=%BOOLEAN_TRUE% or PTRX_ACCOUNTPROPERTIES.isresetallowed is NULL order by Ptrx_Resource.resourcename";
    
    /**
     * A command appears once for each command group that links it to the account. It can therefore
     * repeat when it belongs to several mapped groups.
     */
    public static final String PCI_REPORTS_COMMANDS_ASSOCIATED_WITH_ACCOUNTS = "SELECT PTRX_RESOURCE.RESOURCENAME AS \"Resource Name\", PTRX_ACCOUNT.LOGINNAME AS \"Account Name\", AMP_SSH_COMMANDS.COMMAND_NAME AS \"Command Name\", AMP_SSH_COMMANDS.COMMAND AS \"Command\", AMP_SSH_COMMANDS.DESCRIPTION AS \"Description\" FROM PTRX_ACCOUNT INNER JOIN PTRX_RESOURCE ON PTRX_ACCOUNT.RESOURCEID = PTRX_RESOURCE.RESOURCEID INNER JOIN AMP_ACCOUNT_COMMAND_GROUP_MAPPING ON PTRX_ACCOUNT.ACCOUNTID = AMP_ACCOUNT_COMMAND_GROUP_MAPPING.ACCOUNT_ID INNER JOIN AMP_COMMANDS_GROUP_MEMBERS ON AMP_ACCOUNT_COMMAND_GROUP_MAPPING.COMMAND_GROUP_ID = AMP_COMMANDS_GROUP_MEMBERS.COMMAND_GROUP_ID INNER JOIN AMP_SSH_COMMANDS ON AMP_COMMANDS_GROUP_MEMBERS.COMMAND_ID = AMP_SSH_COMMANDS.COMMAND_ID order by PTRX_RESOURCE.RESOURCENAME";
    
    /**
     * Gives one row per command per mapped command group for each resource.
     */
    public static final String PCI_REPORTS_COMMANDS_ASSOCIATED_WITH_RESOURCES = "SELECT PTRX_RESOURCE.RESOURCENAME AS \"Resource Name\", AMP_SSH_COMMANDS.COMMAND_NAME AS \"Command Name\", AMP_SSH_COMMANDS.COMMAND AS \"Command\", AMP_SSH_COMMANDS.DESCRIPTION AS \"Description\" FROM PTRX_RESOURCE INNER JOIN AMP_RESOURCE_COMMAND_GROUP_MAPPING ON PTRX_RESOURCE.RESOURCEID = AMP_RESOURCE_COMMAND_GROUP_MAPPING.RESOURCE_ID INNER JOIN AMP_COMMANDS_GROUP_MEMBERS ON AMP_RESOURCE_COMMAND_GROUP_MAPPING.COMMAND_GROUP_ID = AMP_COMMANDS_GROUP_MEMBERS.COMMAND_GROUP_ID INNER JOIN AMP_SSH_COMMANDS ON AMP_COMMANDS_GROUP_MEMBERS.COMMAND_ID = AMP_SSH_COMMANDS.COMMAND_ID order by PTRX_RESOURCE.RESOURCENAME";
    
    /**
     * Gives one row per command per mapped command group for each resource group.
     */
    public static final String PCI_REPORTS_COMMANDS_ASSOCIATED_WITH_RESOURCE_GROUPS = "SELECT PTRX_RESOURCEGROUP.GROUPNAME AS \"Resource Group Name\", AMP_SSH_COMMANDS.COMMAND_NAME AS \"Command Name\", AMP_SSH_COMMANDS.COMMAND AS \"Command\", AMP_SSH_COMMANDS.DESCRIPTION AS \"Description\" FROM PTRX_RESOURCEGROUP INNER JOIN AMP_RES_GROUP_COMMAND_GROUP_MAPPING ON PTRX_RESOURCEGROUP.GROUPID = AMP_RES_GROUP_COMMAND_GROUP_MAPPING.GROUP_ID INNER JOIN AMP_COMMANDS_GROUP_MEMBERS ON AMP_RES_GROUP_COMMAND_GROUP_MAPPING.COMMAND_GROUP_ID = AMP_COMMANDS_GROUP_MEMBERS.COMMAND_GROUP_ID INNER JOIN AMP_SSH_COMMANDS ON AMP_COMMANDS_GROUP_MEMBERS.COMMAND_ID = AMP_SSH_COMMANDS.COMMAND_ID order by PTRX_RESOURCEGROUP.GROUPNAME";
    

    public static String pmpAdmpDomainMapping = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\", Ptrx_Account.LOGINNAME as \"Account Name\", Ptrx_ADMP_DomainDetails.DISPLAY_NAME as \"Domain Name\" from Ptrx_ADMP_PMP_DomainMapping inner join Ptrx_ADMP_DomainDetails on Ptrx_ADMP_DomainDetails.DOMAIN_ID=Ptrx_ADMP_PMP_DomainMapping.DOMAIN_ID inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_ADMP_PMP_DomainMapping.RESOURCEID inner join Ptrx_Account on Ptrx_Account.ACCOUNTID=Ptrx_ADMP_PMP_DomainMapping.ACCOUNTID order by Ptrx_Resource.RESOURCENAME";

    /**
     * Filters on the untranslated base role name. The role column still shows the LANGUAGEID 1
     * translation.
     */
    public static String listofcloudadministrators = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from AaaLogin inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID where AaaRole.NAME='Cloud Administrator' AND  Ptrx_LanguageMapping.LANGUAGEID=1 ORDER BY AaaLogin.NAME";
    
   /**
    * MSSQL form, which compares the flag with 1 instead of true.
    */
   public static final String WEBSITE_SESSION_RECORDING_ENABLED_ACCOUNTS_MSSQL="select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\""+ 
    " from Ptrx_Resource inner join Ptrx_Account on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID WHERE PTRX_ACCOUNT.WEB_SESSION_RECORDING=1 ORDER BY Ptrx_Resource.RESOURCENAME;";
  
   /**
    * Uses the boolean literal true. The _MSSQL variant exists for databases that need the
    * comparison written as 1.
    */
   public static final String WEBSITE_SESSION_RECORDING_ENABLED_ACCOUNTS="select Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\""+ 
    " from Ptrx_Resource inner join Ptrx_Account on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID WHERE PTRX_ACCOUNT.WEB_SESSION_RECORDING=true ORDER BY Ptrx_Resource.RESOURCENAME;";
  
    

}
