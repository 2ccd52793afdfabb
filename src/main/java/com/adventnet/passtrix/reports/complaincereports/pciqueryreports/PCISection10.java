/*
 * Builds the catalogue of Requirement 10 query reports: SQL text, localized title and description,
 * column headers and a display position for each report. When the class loads, a temporary
 * instance fills uiOrderMap, which groups display positions under sub-headings. constructReports
 * replaces the static report map with a fresh one and registers each report through
 * mapReportDetails, which keeps only IDs in this section's range. populateReports and
 * getReportsHashMap both rebuild the map first, so callers always get a map built by the latest
 * construction run.
 */
package com.adventnet.passtrix.reports.complaincereports.pciqueryreports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

/**
 * All state lives in static fields, so every instance reads and writes the same report map and UI
 * order map. Instances only serve as QueryReportHandler entry points.
 */
public class PCISection10  implements QueryReportHandler
{
   /**
    * Stays null until constructReports runs. Each run assigns a new map, so a map returned earlier
    * is not touched by later rebuilds.
    */
   public static HashMap<Long, CustomReportDetails> pciSection10ReportDetailsHashMap = null;
   /**
    * Base of the ID window checked in mapReportDetails. Accepted IDs are 5701 through 5799. The
    * value 5700 itself is excluded because the lower bound is strict.
    */
   private static Long  PCI_SECTION10_REPORT_START_ID = 5700L;

   /**
    * Maps each sub-heading key to the display positions, not the report IDs, listed under it. The
    * positions match the last argument passed to qrCreateCustomReportDetails.
    */
   public static HashMap<String,int[]> uiOrderMap = new HashMap<String,int[]>();

   /**
    * Runs once at class load. It depends on uiOrderMap being initialized first. Java runs static
    * initializers in textual order, so moving this block above the field declaration would make
    * put fail on a null map.
    */
   static
   {
       QueryReportHandler handler = new PCISection10();
       handler.initializeReportOrderForUI();
   }

   public PCISection10()
   {

   }


    @Override
    public void constructReports()
    {
        // A fresh map on each call drops any entries from a previous run, so repeated calls do not
        // pile up entries. This assignment must happen before any mapReportDetails call, because
        // that method puts into this field.
        pciSection10ReportDetailsHashMap = new HashMap<Long, CustomReportDetails>();
        // Any instance works here because mapReportDetails writes only to the static map.
        QueryReportHandler handler = new PCISection10();

        // Each report ID is this section's base plus the report's display position. For example,
        // 5701 pairs with position 1 and 5719 with position 19.
        long reportId = 5701L;

        // Lists the translated names of roles whose category label is VIEW_EXPORT_AUDIT_RECORDS.
        // LANGUAGEID=1 selects a single translation row per role name, and GROUP BY collapses the
        // duplicate rows produced by the feature and category joins.
        String roleName = "SELECT PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role Name\" FROM  PTRX_ROLE inner join AAAROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID  inner join ptrx_rolecategorymapping on ptrx_rolecategorymapping.roleid=ptrx_role.roleid inner join Ptrx_RoleTree on Ptrx_RoleCategoryMapping.CATEGORYID=Ptrx_RoleTree.CATEGORYID inner join  ptrx_featurerolemapping on ptrx_featurerolemapping.CATEGORYID=Ptrx_RoleTree.CATEGORYID INNER JOIN PTRX_LANGUAGEMAPPING ON ptrx_role.rolename=PTRX_LANGUAGEMAPPING.BASELANGUAGE where (  (  Ptrx_RoleTree.categorylabel in ('VIEW_EXPORT_AUDIT_RECORDS') AND PTRX_LANGUAGEMAPPING.LANGUAGEID=1 ))  group by PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE order by PTRX_LANGUAGEMAPPING.translatedlanguage;";
        // The same SQL string is passed for both query arguments of qrCreateCustomReportDetails.
        // The header array must match the query's column aliases in count and order.
        handler.mapReportDetails(reportId, QueryReportUtils.qrCreateCustomReportDetails(roleName, roleName , "Requirement 10", CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_roles_audit_data_Available",null), CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_roles_audit_data_Available.desc",null), new String[]{"Role Name"}, 1));

        reportId = 5702L;

        // Lists users holding a role in the VIEW_EXPORT_AUDIT_RECORDS category, with contact
        // details. The %FULLNAMECONCAT% token is passed through unchanged from this class, so the
        // string is not runnable SQL as written here. The inner joins drop users who have no
        // contact-info row.
        String userData ="SELECT AAALOGIN.NAME AS \"Username\",  %FULLNAMECONCAT%  AS \"Full Name\",PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\",AAACONTACTINFO.EMAILID AS \"MailId\",AAACONTACTINFO.LANDLINE AS \"Landline No\" FROM AAALOGIN INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID  inner join ptrx_rolecategorymapping on ptrx_rolecategorymapping.roleid=ptrx_role.roleid inner join Ptrx_RoleTree on Ptrx_RoleCategoryMapping.CATEGORYID=Ptrx_RoleTree.CATEGORYID inner join  ptrx_featurerolemapping on ptrx_featurerolemapping.CATEGORYID=Ptrx_RoleTree.CATEGORYID where Ptrx_RoleTree.categorylabel in ('VIEW_EXPORT_AUDIT_RECORDS') AND PTRX_LANGUAGEMAPPING.LANGUAGEID=1 group by AAALOGIN.NAME,AaaUser.MIDDLE_NAME,AaaUser.LAST_NAME,PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE,AAACONTACTINFO.EMAILID,AAACONTACTINFO.LANDLINE ORDER BY AAALOGIN.NAME";
        // This query string is reused for IDs 5715 and 5716 under different titles. Editing it
        // changes all three reports.
        handler.mapReportDetails(reportId, QueryReportUtils.qrCreateCustomReportDetails(userData, userData, "Requirement 10", CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_users_audit_data_Available",null), CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_users_audit_data_Available.desc",null), new String[]{"Username", "Full Name", "Role", "MailId", "Landline No"}, 2));

        reportId = 5703L;
        // The query text for this and several later reports comes from PCIReportsQueryConstants.
        // Their column headers must be kept in step with those constants.
        handler.mapReportDetails(reportId, QueryReportUtils.qrCreateCustomReportDetails(PCIReportsQueryConstants.LIST_OF_OPERATION_TYPES_ENABLED, PCIReportsQueryConstants.LIST_OF_OPERATION_TYPES_ENABLED, "Requirement 10",CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_operation_Types_Enabled",null),CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_operation_Types_Enabled.desc",null), new String[]{"Operation Type"}, 3));

        reportId = 5704L;
        handler.mapReportDetails(reportId, QueryReportUtils.qrCreateCustomReportDetails(PCIReportsQueryConstants.LIST_OF_OPERATION_TYPES_DISABLED, PCIReportsQueryConstants.LIST_OF_OPERATION_TYPES_DISABLED, "Requirement 10",CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_operation_Types_Disabled",null),CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_operation_Types_Disabled.desc",null), new String[]{"Operation Type"}, 4));

        reportId = 5705L;
        handler.mapReportDetails(reportId, QueryReportUtils.qrCreateCustomReportDetails(PCIReportsQueryConstants.LIST_OF_OPERATION_TYPES_FORWARDED_TO_SIEM, PCIReportsQueryConstants.LIST_OF_OPERATION_TYPES_FORWARDED_TO_SIEM, "Requirement 10",CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_operation_Types_forwarded_to_SIEM",null),CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_operation_Types_forwarded_to_SIEM.desc",null), new String[]{"Operation Type"}, 5));

        reportId = 5706L;

        // Selects audit rows whose login name is exactly 'root' or 'administrator'. Because it
        // uses plain equality, any other spelling or letter case of those names is not matched.
        String resourceAdminRootAccounts = "select ptrx_useraudit.resourcename as \"Resource Name\",ptrx_useraudit.loginname as \"Login Name\",ptrx_useraudit.operatedby as \"Operated By\",Ptrx_AuditConfiguration.OPERATION_TYPE as \"Operation Type\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit INNER JOIN Ptrx_AuditConfiguration ON Ptrx_UserAudit.OPERATIONTYPE=Ptrx_AuditConfiguration.CONF_ID where ptrx_useraudit.loginname='root' or ptrx_useraudit.loginname='administrator' order by Ptrx_UserAudit.RESOURCENAME";
        handler.mapReportDetails(reportId, QueryReportUtils.qrCreateCustomReportDetails(resourceAdminRootAccounts, resourceAdminRootAccounts, "Requirement 10",CustomReportUtils.getI18nMsg(true, "java.Pci.ReportUtil.List_of_resource_administrator_root_accounts",null),CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_resource_administrator_root_accounts.desc",null), new String[]{"Resource Name","Login Name","Operated By","Operation Type","Reason"}, 6));

        reportId = 5707L;

        // Joins audit rows to the user named in LUSER, then keeps only users holding the
        // 'Privileged Administrator' or 'Administrator' role. The Ptrx_LanguageMapping join with
        // LANGUAGEID=1 filters rows but adds no output column.
        String adminPrivilegedUsers ="select ptrx_useraudit.resourcename as \"Resource Name\",ptrx_useraudit.loginname as \"Account Name\",ptrx_auditconfiguration.operation_type as \"Operation Type\" ,aaalogin.name as \"OperatedBy\" , Aaarole.name as \"Role\" , ptrx_useraudit.reason as \"Reason\", ptrx_useraudit.lastaccessedtime as \"Last Access Time\" from ptrx_useraudit inner join ptrx_auditconfiguration on ptrx_auditconfiguration.conf_id = ptrx_useraudit.operationtype   inner join aaalogin on aaalogin.name = ptrx_useraudit.luser inner join AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaUser on AaaLogin.USER_ID=AaaUser.USER_ID inner join AaaAuthorizedRole on AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID inner join AaaRole on AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE where (AaaRole.NAME ='Privileged Administrator' or AaaRole.NAME='Administrator') AND  Ptrx_LanguageMapping.LANGUAGEID=1 ORDER BY AaaLogin.NAME";
        // The seven headers follow the select aliases in order, including "OperatedBy" written
        // without a space.
        handler.mapReportDetails(reportId, QueryReportUtils.qrCreateCustomReportDetails(adminPrivilegedUsers, adminPrivilegedUsers, "Requirement 10",CustomReportUtils.getI18nMsg(true, "java.Pci.ReportUtil.List_of_audits_Privileged_Administrators_and_Administrator",null),CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_audits_Privileged_Administrators_and_Administrator.desc",null), new String[]{"Resource Name","Account Name","Operation Type","OperatedBy","Role","Reason","Last Access Time"}, 7));

        reportId = 5708L;
        handler.mapReportDetails(reportId, QueryReportUtils.qrCreateCustomReportDetails(PCIReportsQueryConstants.AUDIT_CONFIGURATION_CHANGE, PCIReportsQueryConstants.AUDIT_CONFIGURATION_CHANGE, "Requirement 10",CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_Audit_Configuration_Change",null),CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_Audit_Configuration_Change.desc",null), new String[]{"Operation Type", "Operated by","Last Access Time", "Ipaddress", "Reason"}, 8));

        reportId = 5709L;

        handler.mapReportDetails(reportId, QueryReportUtils.qrCreateCustomReportDetails(PCIReportsQueryConstants.AUDIT_FOR_VIEWING_RECORDED_SESSION, PCIReportsQueryConstants.AUDIT_FOR_VIEWING_RECORDED_SESSION, "Requirement 10", CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_Audit_recorded_session_viewing",null),CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_Audit_recorded_session_viewing.desc",null),new String[]{"Resource Name", "Login Name" , "Operated By", "IP Address", "Last Access Time", "Operation Type", "Reason"}, 9));

        reportId = 5710L;
        handler.mapReportDetails(reportId, QueryReportUtils.qrCreateCustomReportDetails(PCIReportsQueryConstants.LIST_OF_USERS_INVALID_LOGIN_ATTEMPTS, PCIReportsQueryConstants.LIST_OF_USERS_INVALID_LOGIN_ATTEMPTS, "Requirement 10", CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.invalid_login_attemts",null), CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.invalid_login_attemts.desc",null), new String[]{"User Name","Last Access Time","Operation Type", "Reason"}, 10));

        reportId = 5711L;
        handler.mapReportDetails(reportId, QueryReportUtils.qrCreateCustomReportDetails(PCIReportsQueryConstants.LIST_OF_ADMIN_USERS_ADD_DELETE_MODIFIED, PCIReportsQueryConstants.LIST_OF_ADMIN_USERS_ADD_DELETE_MODIFIED, "Requirement 10",CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_admin_users_add_delete_modified",null),CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_admin_users_add_delete_modified.desc",null), new String[]{"UserName" , "Operated By" , "Operation Type", "Reason" }, 11));

        reportId = 5712L;
        handler.mapReportDetails(reportId, QueryReportUtils.qrCreateCustomReportDetails(PCIReportsQueryConstants.LIST_OF_ACCOUNTS_ADDED, PCIReportsQueryConstants.LIST_OF_ACCOUNTS_ADDED, "Requirement 10",CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_accounts_added",null),CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_accounts_added.desc",null), new String[]{"Resource Name" , "Account Name" , "Operation Type" ,"last Access Time", "Resource Type" }, 12));
        reportId = 5713L;
        handler.mapReportDetails(reportId, QueryReportUtils.qrCreateCustomReportDetails(PCIReportsQueryConstants.LIST_OF_AUDITS_FOR_JIT, PCIReportsQueryConstants.LIST_OF_AUDITS_FOR_JIT, "Requirement 10", CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_audits_JIT_elevation",null),CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_audits_JIT_elevation.desc",null),new String[]{"Resource Name" , "Account Name" , "Operation Type" ,"last Access Time", "Resource Type" , "Reason"}, 13));

        reportId = 5714L;
        handler.mapReportDetails(reportId, QueryReportUtils.qrCreateCustomReportDetails(PCIReportsQueryConstants.LIST_OF_AUDITS_FOR_FOR_ADMINISTRATOR_ROOT_ACCOUNTS_OPERATIONS, PCIReportsQueryConstants.LIST_OF_AUDITS_FOR_FOR_ADMINISTRATOR_ROOT_ACCOUNTS_OPERATIONS, "Requirement 10",CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_admin_root_accounts_add_delete_modified",null),CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_admin_root_accounts_add_delete_modified.desc",null), new String[]{"Resource Name" , "Account Name", "Operation Type",  "last Access Time", "Resource Type", "Reason" }, 14));

        reportId = 5715L;

        // Same SQL and headers as 5702. Only the title, description and display position 15
        // differ.
        handler.mapReportDetails(reportId, QueryReportUtils.qrCreateCustomReportDetails(userData, userData, "Requirement 10", CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_users_read_audit_data_Available",null), CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_users_read_audit_data_Available.desc",null), new String[]{"Username", "Full Name", "Role", "MailId", "Landline No"}, 15));

        reportId = 5716L;
        handler.mapReportDetails(reportId, QueryReportUtils.qrCreateCustomReportDetails(userData, userData, "Requirement 10", CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_role_based_audit_data_export",null), CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_role_based_audit_data_export.desc",null), new String[]{"Username", "Full Name", "Role", "MailId", "Landline No"}, 16));

        reportId = 5719L;
        // ID 5719 carries position 19, so it appears under subHead9. IDs 5717 and 5718 are not
        // registered in this method.
        handler.mapReportDetails(reportId, QueryReportUtils.qrCreateCustomReportDetails(PCIReportsQueryConstants.AUDIT_FOR_HARMFUL_CONTENT_ENTERED, PCIReportsQueryConstants.AUDIT_FOR_HARMFUL_CONTENT_ENTERED, "Requirement 10", CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_Audit_harmful_content_entered",null),CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_Audit_harmful_content_entered.desc",null),new String[]{"Operation Type", "Operated By", "Last Access Time", "Ipaddress", "Reason"},19));

    }


    @Override
    public void initializeReportOrderForUI() {
        // Each key becomes a sub-heading, and its array gives the display positions shown beneath
        // it, in order. For example, subHead2 holds positions 3, 4 and 5, which are reports 5703
        // to 5705.
        uiOrderMap.put("subHead1",new int[] {1,2});
        uiOrderMap.put("subHead2",new int[] {3,4,5});
        uiOrderMap.put("subHead3",new int[] {6,7});
        uiOrderMap.put("subHead4",new int[] {8,9});
        uiOrderMap.put("subHead5",new int[] {10});
        uiOrderMap.put("subHead6",new int[] {11,12,13,14});
        uiOrderMap.put("subHead7",new int[] {15});
        // Positions 17 and 18 are listed here, but constructReports registers no report carrying
        // either position.
        uiOrderMap.put("subHead8",new int[] {16,17,18});
        uiOrderMap.put("subHead9",new int[] {19});
    }

    @Override
    public void mapReportDetails(Long reportId, CustomReportDetails crd)
    {
        // Accepts an ID only if 5700 < reportId < 5800, so 5701 is kept and 5700 or 5800 are
        // silently ignored. A null reportId fails during auto-unboxing, and a call made before
        // constructReports fails because the map is still null.
        if(reportId > PCI_SECTION10_REPORT_START_ID && reportId < (PCI_SECTION10_REPORT_START_ID + 100L))
        {
            // HashMap.put replaces any earlier entry, so registering the same ID twice keeps only
            // the last details.
            pciSection10ReportDetailsHashMap.put(reportId, crd);
        }
    }

    @Override
    public void populateReports()
    {
        // Rebuilds the map so the populator always receives a complete, non-null set of this
        // section's reports.
        constructReports();
        // Hands the whole map to the shared populator under the "Report_ComplianceReport" category
        // string.
        QueryReportsPopulator.populateReportsFromModuleHandler(pciSection10ReportDetailsHashMap,"Report_ComplianceReport");
    }

    @Override
    public HashMap<Long, CustomReportDetails> getReportsHashMap()
    {
        // Every call rebuilds all report details and i18n strings before returning the shared
        // static map, not a copy, so callers see this section's current entries.
        constructReports();
        return pciSection10ReportDetailsHashMap;
    }
}
