package com.adventnet.passtrix;

import com.adventnet.passtrix.reports.CustomReportUtils;

/**
 * SQL query string constants for password, two-factor, and admin/user reports,
 * several of which are built by joining in localized message text from
 * CustomReportUtils.getI18nMsg.
 */
public class QueryReportConstants {
    /**
     * Lists accounts on resources owned by USERID '1' that have no password-change audit row at
     * all. The left join on t2 plus "t3.acc is NULL" keeps only accounts with no match.
     * max(LASTACCESSEDTIME) is grouped but never read; only whether a row exists matters. The
     * audit type is matched against the localized message text, which is built once when this
     * class is initialized. Accounts whose resource has no Ptrx_ResourceSystemMembers row are
     * dropped by the inner joins.
     */
    public static String userOwnedpwdsNtChnged = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\""
            + ",Ptrx_Account.LOGINNAME as \"Account Name\""
            + ",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\""
            + ",Ptrx_Resource.LOCATION as \"Location\""
            + ",Ptrx_Resource.RESOURCEDESC as \"Description\" from "
            + "(select t3.accountid as accountid from  (select * from "
            + "(select Ptrx_Account.ACCOUNTID as accountid  from Ptrx_Owner "
            + "inner join Ptrx_Account on Ptrx_Owner.RESOURCEID=Ptrx_Account.RESOURCEID "
            + "where Ptrx_Owner.USERID='1') t1 "
            + "left join ( select ACCOUNTID as acc,max(LASTACCESSEDTIME) as time from Ptrx_UserAudit "
            + "INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE "
            + "where Ptrx_AuditConfiguration.OPERATION_TYPE ='"+CustomReportUtils.getI18nMsg(false,"java.ReportUtil.Password_Changed",null)+"' group by ACCOUNTID) "
            + " t2 on t1.accountid=t2.acc  ) as t3 where t3.acc is NULL ) as t4 "
            + "inner join Ptrx_Account on t4.accountid=Ptrx_Account.ACCOUNTID inner join Ptrx_Resource "
            + "on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID inner join Ptrx_ResourceSystemMembers "
            + "on Ptrx_ResourceSystemMembers.RESOURCEID =Ptrx_Resource.RESOURCEID "
            + "inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID "
            + "ORDER BY Ptrx_Resource.RESOURCENAME";

    /**
     * PostgreSQL form. %FULLNAMECONCAT% is not SQL and must be replaced before the query runs.
     * 'Disabled' covers users with no two-factor row or a null AUTHENTICATORSTATUS. 'Enabled'
     * needs AUTHENTICATORSTATUS = true. A user whose status is false matches neither branch, so
     * that user is not listed. A user with several roles gets one row per role, and LANGUAGEID=1
     * picks one translated role name each.
     */
    public static String twoFactorStatusPgsql = "select AaaLogin.NAME as \"User Name\", %FULLNAMECONCAT%"
            + " as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",t1.status as \"TwoFactorStatus\" from"
            + "((select t.userid as userid,'Disabled' as status "
            + "from(select AaaLogin.USER_ID as userid,Ptrx_TwoFactorAuth.AUTHENTICATORSTATUS as "
            + "status from AaaLogin left join Ptrx_UsersTwoFactorAuth on "
            + "AaaLogin.USER_ID=Ptrx_UsersTwoFactorAuth.USER_ID "
            + "left join Ptrx_TwoFactorAuth on Ptrx_UsersTwoFactorAuth.TWOFACTORID=Ptrx_TwoFactorAuth.TWOFACTORID ) as t "
            + "where t.status is null) UNION "
            + " (select Ptrx_UsersTwoFactorAuth.USER_ID,'Enabled' as status from Ptrx_UsersTwoFactorAuth "
            + "inner join Ptrx_TwoFactorAuth on Ptrx_UsersTwoFactorAuth.TWOFACTORID=Ptrx_TwoFactorAuth.TWOFACTORID "
            + "where Ptrx_TwoFactorAuth.AUTHENTICATORSTATUS=true )) "
            + "as t1 inner join AaaLogin on AaaLogin.USER_ID=t1.userid "
            + "inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "
            + "inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID "
            + "inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
            + "inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
            + "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "
            + "WHERE Ptrx_LanguageMapping.LANGUAGEID=1 ORDER BY AaaLogin.NAME";
    /**
     * SQL Server form of twoFactorStatusPgsql with the same rows and columns. The boolean is
     * compared as 1 instead of true, and the null test moves into the inner WHERE. This string
     * ends with ';' and the PostgreSQL one does not. Any change to one form should be made to the
     * other to keep the report the same on both databases.
     */
    public static String twoFactorStatusMssql = "SELECT AaaLogin.NAME AS \"User Name\",  %FULLNAMECONCAT% AS \"Full Name\","
            + " Ptrx_LanguageMapping.TRANSLATEDLANGUAGE AS \"Role\", t1.status AS \"TwoFactorStatus\" FROM"
            + "(SELECT t.userid AS userid, 'Disabled' AS status FROM"
            + "(SELECT AaaLogin.USER_ID AS userid, Ptrx_TwoFactorAuth.AUTHENTICATORSTATUS AS status FROM AaaLogin LEFT JOIN Ptrx_UsersTwoFactorAuth"
            + " ON AaaLogin.USER_ID = Ptrx_UsersTwoFactorAuth.USER_ID LEFT JOIN Ptrx_TwoFactorAuth ON Ptrx_UsersTwoFactorAuth.TWOFACTORID ="
            + " Ptrx_TwoFactorAuth.TWOFACTORID WHERE Ptrx_TwoFactorAuth.AUTHENTICATORSTATUS IS NULL) AS t UNION SELECT Ptrx_UsersTwoFactorAuth.USER_ID, "
            + "'Enabled' AS status FROM Ptrx_UsersTwoFactorAuth INNER JOIN Ptrx_TwoFactorAuth ON Ptrx_UsersTwoFactorAuth.TWOFACTORID = "
            + "Ptrx_TwoFactorAuth.TWOFACTORID WHERE Ptrx_TwoFactorAuth.AUTHENTICATORSTATUS = 1) AS t1 INNER JOIN AaaLogin ON AaaLogin.USER_ID = t1.userid"
            + " INNER JOIN AaaAccount ON AaaAccount.LOGIN_ID = AaaLogin.LOGIN_ID INNER JOIN AaaUser ON AaaLogin.USER_ID = AaaUser.USER_ID INNER JOIN "
            + "AaaAuthorizedRole ON AaaAccount.ACCOUNT_ID = AaaAuthorizedRole.ACCOUNT_ID INNER JOIN AaaRole ON AaaAuthorizedRole.ROLE_ID = AaaRole.ROLE_ID "
            + "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME = Ptrx_LanguageMapping.BASELANGUAGE WHERE Ptrx_LanguageMapping.LANGUAGEID = 1 ORDER BY AaaLogin.NAME;";


    //passwords not changed within 5 days after the account was added, for PostgreSQL
    public static String pwdsNtChngdAftCreatinPgsql = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\""
            + ",Ptrx_Account.LOGINNAME as \"Account Name\""
            + ",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\""
            + ",Ptrx_Resource.LOCATION as \"Location\""
            + ",Ptrx_Resource.RESOURCEDESC as \"Description\" from  ( select ptrx_account.accountid as accountid,ptrx_resource.resourceid from ptrx_account "
            + " inner join ptrx_resource on ptrx_resource.resourceid=ptrx_account.resourceid "
            + " where accountid not in(select ptrx_useraudit.accountid from ptrx_useraudit full outer join (select accountid,lastaccessedtime  from ptrx_useraudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE like '"+CustomReportUtils.getI18nMsg(false,"java.AddResourceAction.Account_Added",null)+"') as t on ptrx_useraudit.accountid=t.accountid"
            + " and ptrx_useraudit.lastaccessedtime %GREATERTHAN% t.lastaccessedtime INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE like '"+CustomReportUtils.getI18nMsg(false,"java.ReportUtil.Password_Changed",null)+"' and ptrx_useraudit.lastaccessedtime between t.lastaccessedtime and (t.lastaccessedtime::timestamp::date)+interval '5' day ) ) as t4"
            + " inner join Ptrx_Account on t4.accountid=Ptrx_Account.ACCOUNTID"
            + " inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_account.RESOURCEID"
            + " inner join Ptrx_ResourceSystemMembers on Ptrx_ResourceSystemMembers.RESOURCEID =Ptrx_Resource.RESOURCEID"
            + " inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID"
            + " ORDER BY Ptrx_Resource.RESOURCENAME";
    //passwords not changed within 5 days after the account was added, for Mssql
    public static String pwdsNtChngdAftCreatinMssql = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\""
            + ",Ptrx_Account.LOGINNAME as \"Account Name\""
            + ",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\""
            + ",Ptrx_Resource.LOCATION as \"Location\""
            + ",Ptrx_Resource.RESOURCEDESC as \"Description\" from ( select ptrx_account.accountid as accountid,ptrx_resource.resourceid from ptrx_account "
            + " inner join ptrx_resource on ptrx_resource.resourceid=ptrx_account.resourceid "
            + " where accountid not in (select ptrx_useraudit.accountid as accountid from ptrx_useraudit  inner join (select accountid,lastaccessedtime"
            + "  from ptrx_useraudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE WHERE Ptrx_AuditConfiguration.OPERATION_TYPE like '"+CustomReportUtils.getI18nMsg(false,"java.AddResourceAction.Account_Added",null)+"') as t on"
            + " ptrx_useraudit.accountid=t.accountid and ptrx_useraudit.lastaccessedtime %GREATERTHAN% t.lastaccessedtime INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE like '"+CustomReportUtils.getI18nMsg(false,"java.ReportUtil.Password_Changed",null)+"' and ptrx_useraudit.lastaccessedtime between t.lastaccessedtime"
            + " and ( DATEADD ( dd, 5 ,t.lastaccessedtime) ) )) as t4"
            + " inner join Ptrx_Account on t4.accountid=Ptrx_Account.ACCOUNTID"
            + " inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_account.RESOURCEID"
            + " inner join Ptrx_ResourceSystemMembers on Ptrx_ResourceSystemMembers.RESOURCEID =Ptrx_Resource.RESOURCEID"
            + " inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID"
            + " ORDER BY Ptrx_Resource.RESOURCENAME";
    //passwords not changed within 5 days after the account was added, for Mysql
    public static String pwdsNtChngdAftCreatinMysql = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\""
            + ",Ptrx_Account.LOGINNAME as \"Account Name\""
            + ",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Type\""
            + ",Ptrx_Resource.LOCATION as \"Location\""
            + ",Ptrx_Resource.RESOURCEDESC as \"Description\" from (select Ptrx_Account.ACCOUNTID as accountid,Ptrx_Resource.RESOURCEID from Ptrx_Account "
            + " inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID "
            + " where ACCOUNTID not in  (select Ptrx_UserAudit.ACCOUNTID from Ptrx_UserAudit "
            + " inner join (select ACCOUNTID,LASTACCESSEDTIME  from Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE WHERE Ptrx_AuditConfiguration.OPERATION_TYPE like '"+CustomReportUtils.getI18nMsg(false,"java.AddResourceAction.Account_Added",null)+"') as t on Ptrx_UserAudit.ACCOUNTID=t.accountid"
            + " and Ptrx_UserAudit.LASTACCESSEDTIME %GREATERTHAN% t.lastaccessedtime INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE where Ptrx_AuditConfiguration.OPERATION_TYPE like '"+CustomReportUtils.getI18nMsg(false,"java.ReportUtil.Password_Changed",null)+"' and Ptrx_UserAudit.LASTACCESSEDTIME between t.lastaccessedtime"
            + " and (DATE_ADD(t.lastaccessedtime, INTERVAL '5' DAY)) )) as t4"
            + " inner join Ptrx_Account on t4.accountid=Ptrx_Account.ACCOUNTID"
            + " inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID"
            + " inner join Ptrx_ResourceSystemMembers on Ptrx_ResourceSystemMembers.RESOURCEID =Ptrx_Resource.RESOURCEID"
            + " inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID"
            + " ORDER BY Ptrx_Resource.RESOURCENAME";

    /**
     * One row per Ptrx_ADSSP_PMP_DomainMapping entry. The inner joins drop any mapping whose
     * domain, resource or account row is missing.
     */
    public static String pmpAdsspDomainMapping = "select Ptrx_Resource.RESOURCENAME as \"Resource Name\", Ptrx_Account.LOGINNAME as \"Account Name\", " +
            "Ptrx_ADSSP_DomainDetails.DISPLAY_NAME as \"Domain Name\" from Ptrx_ADSSP_PMP_DomainMapping inner join Ptrx_ADSSP_DomainDetails on Ptrx_ADSSP_DomainDetails.DOMAIN_ID=" +
            "Ptrx_ADSSP_PMP_DomainMapping.DOMAIN_ID inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=Ptrx_ADSSP_PMP_DomainMapping.RESOURCEID inner join Ptrx_Account on Ptrx_Account.ACCOUNTID=Ptrx_ADSSP_PMP_DomainMapping.ACCOUNTID order by Ptrx_Resource.RESOURCENAME";

    /**
     * Filters on the untranslated role name 'Administrator' and shows the translated name from
     * LANGUAGEID=1. Because every join is inner, a user with no AaaUserContactInfo or
     * AaaContactInfo row is left out. %FULLNAMECONCAT% must be replaced before the query runs.
     */
    public static String listOfAdmins = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as "
            + "\"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as "
            + "\"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from AaaLogin "
            + "inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "
            + "inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID "
            + "inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
            + "inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
            + "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "
            + "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "
            + "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "
            + "where AaaRole.NAME='Administrator' AND  Ptrx_LanguageMapping.LANGUAGEID=1 ORDER BY AaaLogin.NAME";
    /**
     * Same shape as listOfAdmins, restricted to the base role name 'Password Administrator'. The
     * role filter compares AaaRole.NAME, not the translated text, so it does not depend on the
     * display language.
     */
    public static String listOfPwdAdmins = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as "
            + "\"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as "
            + "\"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from AaaLogin inner join  "
            + "AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaUser on "
            + "AaaLogin.USER_ID=AaaUser.USER_ID inner join AaaAuthorizedRole on "
            + "AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join "
            + "AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping "
            + "ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "
            + "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID"
            + " where AaaRole.NAME='Password Administrator' AND  Ptrx_LanguageMapping.LANGUAGEID=1 ORDER BY AaaLogin.NAME";
    /**
     * Same shape as listOfAdmins, restricted to the base role name 'Password User'. Users without
     * contact info rows are not listed.
     */
    public static String listOfUsers = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from AaaLogin inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID  inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID where AaaRole.NAME='Password User' AND  Ptrx_LanguageMapping.LANGUAGEID=1 ORDER BY AaaLogin.NAME";
    /**
     * Same shape as listOfAdmins, restricted to the base role name 'Password Auditor'. Users
     * without contact info rows are not listed.
     */
    public static String listOfAuditors = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from AaaLogin inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID  inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID where AaaRole.NAME='Password Auditor' AND Ptrx_LanguageMapping.LANGUAGEID=1 ORDER BY AaaLogin.NAME";
    /**
     * Status comes from Ptrx_CLIUser.ISRESTAPIENABLED. Users with no Ptrx_CLIUser row, or a null
     * flag, fall into neither UNION branch and are not listed. Like the role lists, a user with no
     * AaaUserContactInfo row is dropped, and %FULLNAMECONCAT% must be substituted before
     * execution.
     */
    public static String listOfRestApiUsers = "select AaaLogin.NAME as \"User Name\",%FULLNAMECONCAT% as \"Full Name\",t.status "
            + " as \"RestApiStatus\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\","
            + "AaaContactInfo.EMAILID as \"MailId\",AaaContactInfo.LANDLINE as \"Landline No\" from ("
            + "select 'Enabled' as status,AaaUser.USER_ID as userid from AaaUser inner join Ptrx_CLIUser on AaaUser.USER_ID=Ptrx_CLIUser.USER_ID where Ptrx_CLIUser.ISRESTAPIENABLED=true"
            + " UNION "
            + "select 'Disabled' as status,AaaUser.USER_ID as userid from AaaUser inner join Ptrx_CLIUser on AaaUser.USER_ID=Ptrx_CLIUser.USER_ID where Ptrx_CLIUser.ISRESTAPIENABLED=false "
            + ") as t "
            + "inner join AaaUser on t.userid=AaaUser.USER_ID inner join "
            + "AaaLogin on AaaUser.USER_ID=AaaLogin.USER_ID "
            + "inner join  AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID "
            + "inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID "
            + "inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID "
            + "INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE "
            + "INNER JOIN AaaUserContactInfo on AaaUserContactInfo.USER_ID=AaaLogin.USER_ID "
            + "inner join AaaContactInfo on AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID "
            + "WHERE Ptrx_LanguageMapping.LANGUAGEID=1 ORDER BY AaaLogin.NAME";

}
