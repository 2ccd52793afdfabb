/*
 * Builds the PCI Requirement 12 compliance reports for the query report framework.
 * constructReports replaces the shared static map with a new one, then fills it through
 * mapReportDetails with seven report definitions keyed 5801 to 5807. It then links eight report
 * IDs from outside that range to the same "Requirement 12" sub-module. populateReports and
 * getReportsHashMap both rebuild the map before using it, so each call works on a freshly built
 * map. Loading the class calls initializeReportOrderForUI once on a throwaway instance.
 */
package com.adventnet.passtrix.reports.complaincereports.pciqueryreports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class PCISection12 implements com.adventnet.passtrix.reports.QueryReportHandler
{

    /**
     * Shared by every instance, because all access goes through the class. It stays null until
     * constructReports runs, and each later run assigns a new map rather than clearing the old
     * one.
     */
    public static HashMap<Long, com.adventnet.passtrix.reports.CustomReportDetails> pciSection12ReportDetailsHashMap = null;

    /**
     * Exclusive lower bound of this section's ID window. mapReportDetails accepts IDs above it and
     * below it plus 100.
     */
    private static Long PCI_SECTION12_REPORT_START_ID = 5800L;

    static {
        // The instance is needed only to call the interface method at class load. It is not kept.
        final QueryReportHandler pciSection12Object = new PCISection12();
        pciSection12Object.initializeReportOrderForUI();
    }

    @Override
    public void constructReports() {
        // Must come before any mapReportDetails call: that method writes to this field and would
        // fail with a NullPointerException while it is still null.
        pciSection12ReportDetailsHashMap = new HashMap<Long, com.adventnet.passtrix.reports.CustomReportDetails>();
        // A separate instance is used for the calls below. It writes to the same static map as
        // this one.
        QueryReportHandler pciSection12Obj = new PCISection12();
        // Each call passes the same query text twice, followed by the sub-module name, a localized
        // title and description, column headers that match the query's aliases, and an integer.
        // Here the query keeps only policies whose POLICY_STATUS is 1, sorted by name.
        pciSection12Obj.mapReportDetails(5801L, QueryReportUtils.qrCreateCustomReportDetails("select PTRX_ACCESSPOLICY.POLICY_NAME as \"Access Policy Name\" ,PTRX_ACCESSPOLICY.POLICY_DESC as \"Policy Description\"  from PTRX_ACCESSPOLICY where PTRX_ACCESSPOLICY.POLICY_STATUS=1 order by PTRX_ACCESSPOLICY.POLICY_NAME", "select PTRX_ACCESSPOLICY.POLICY_NAME as \"Access Policy Name\" ,PTRX_ACCESSPOLICY.POLICY_DESC as \"Policy Description\"  from PTRX_ACCESSPOLICY where PTRX_ACCESSPOLICY.POLICY_STATUS=1 order by PTRX_ACCESSPOLICY.POLICY_NAME", "Requirement 12", CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.list_of.ZT_Access_Policies", null), CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.list_of.ZT_Access_Policies.desc", null), new String[]{ "Access Policy Name", "Policy Description" }, 3));
        // Grouping by resource name and policy name yields one row per pair. For example, three
        // accounts on one resource mapped to the same policy produce a single row.
        pciSection12Obj.mapReportDetails(5802L, QueryReportUtils.qrCreateCustomReportDetails("select  Ptrx_Resource.RESOURCENAME as \"Resource Name\" ,PTRX_ACCESSPOLICY.POLICY_NAME as \"Access Policy Name\"  from PTRX_ACCESSPOLICY inner join PTRX_ACCESSPOLICYMAPPING on PTRX_ACCESSPOLICYMAPPING.POLICY_ID=PTRX_ACCESSPOLICY.POLICY_ID inner join Ptrx_Account on Ptrx_Account.ACCOUNTID=PTRX_ACCESSPOLICYMAPPING.ACCOUNTID inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID where PTRX_ACCESSPOLICY.POLICY_STATUS=1 group by Ptrx_Resource.RESOURCENAME,PTRX_ACCESSPOLICY.POLICY_NAME ORDER BY Ptrx_Resource.RESOURCENAME;", "select  Ptrx_Resource.RESOURCENAME as \"Resource Name\" ,PTRX_ACCESSPOLICY.POLICY_NAME as \"Access Policy Name\"  from PTRX_ACCESSPOLICY inner join PTRX_ACCESSPOLICYMAPPING on PTRX_ACCESSPOLICYMAPPING.POLICY_ID=PTRX_ACCESSPOLICY.POLICY_ID inner join Ptrx_Account on Ptrx_Account.ACCOUNTID=PTRX_ACCESSPOLICYMAPPING.ACCOUNTID inner join Ptrx_Resource on Ptrx_Account.RESOURCEID = Ptrx_Resource.RESOURCEID where PTRX_ACCESSPOLICY.POLICY_STATUS=1 group by Ptrx_Resource.RESOURCENAME,PTRX_ACCESSPOLICY.POLICY_NAME ORDER BY Ptrx_Resource.RESOURCENAME;", "Requirement 12", CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.list_of.associated_with_ZT_Access", null), CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.list_of.associated_with_ZT_Access.desc", null), new String[]{ "Resource Name", "Access Policy Name" }, 4));
        // The %FULLNAMECONCAT% placeholder stays in the query text; nothing in this class replaces
        // it. Because every join is inner, a user without contact info, a role mapping or a
        // language mapping row is left out.
        pciSection12Obj.mapReportDetails(5803L, QueryReportUtils.qrCreateCustomReportDetails("SELECT AAALOGIN.NAME AS \"Username\", %FULLNAMECONCAT%  AS \"Full Name\",PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\",AAACONTACTINFO.EMAILID AS \"MailId\",AAACONTACTINFO.LANDLINE AS \"Landline No\" FROM AAALOGIN INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID  where PTRX_LANGUAGEMAPPING.LANGUAGEID=1 and PTRX_ROLE.roletype=0 ORDER BY AAALOGIN.NAME ", "SELECT AAALOGIN.NAME AS \"Username\", %FULLNAMECONCAT%  AS \"Full Name\",PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\",AAACONTACTINFO.EMAILID AS \"MailId\",AAACONTACTINFO.LANDLINE AS \"Landline No\" FROM AAALOGIN INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID  where PTRX_LANGUAGEMAPPING.LANGUAGEID=1 and PTRX_ROLE.roletype=0 ORDER BY AAALOGIN.NAME ", "Requirement 12", CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_Privileged_users", null), CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.List_of_Privileged_users.desc", null), new String[]{ "Username", "Full Name", "Role", "MailId", "Landline No" }, 5));
        // Keeps tasks whose name begins with "Password Reset" or "Password Action" and whose
        // finish time falls between the two date placeholders. The inner select renames columns so
        // the outer select can alias them for display.
        pciSection12Obj.mapReportDetails(5804L, QueryReportUtils.qrCreateCustomReportDetails("select NAME AS \"Name\",CREATEDBY AS \"Created By\",TIMESTAMP AS \"Lastaccesstime\" from (select TASKNAME as NAME,CREATEDBY,SCHEDULE_FINISH_TIME as TIMESTAMP from Ptrx_TaskAudit where Ptrx_TaskAudit.SCHEDULE_FINISH_TIME between %CURRENTDATE-8CONCAT% AND %CURRENTDATECONCAT% and (TASKNAME like 'Password Reset%' or TASKNAME like 'Password Action%')) as Ptrx_AlertList order by name", "select NAME AS \"Name\",CREATEDBY AS \"Created By\",TIMESTAMP AS \"Lastaccesstime\" from (select TASKNAME as NAME,CREATEDBY,SCHEDULE_FINISH_TIME as TIMESTAMP from Ptrx_TaskAudit where Ptrx_TaskAudit.SCHEDULE_FINISH_TIME between %CURRENTDATE-8CONCAT% AND %CURRENTDATECONCAT% and (TASKNAME like 'Password Reset%' or TASKNAME like 'Password Action%')) as Ptrx_AlertList order by name", "Requirement 12", CustomReportUtils.getI18nMsg(true, "java.PciReportUtilreports.List_of_alerts_generated_in", null), CustomReportUtils.getI18nMsg(true, "java.PciReportUtilreports.List_of_alerts_generated_in.desc", null), new String[]{ "Name", "Created By", "Lastaccesstime" }, 6));
        // This and the next two reports take their queries from PCIReportsQueryConstants, so the
        // headers here must be kept in step with those constants by hand.
        pciSection12Obj.mapReportDetails(5805L, QueryReportUtils.qrCreateCustomReportDetails(PCIReportsQueryConstants.LIST_OF_PASSWORDS_ADDED_IN_SYSTEM, PCIReportsQueryConstants.LIST_OF_PASSWORDS_ADDED_IN_SYSTEM, "Requirement 12", CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.reports.List_of_passwords_added_in", null), CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.reports.List_of_passwords_added_in.desc", null), new String[]{ "Resource Name", "Login Name", "Operated By", "IPAddress", "Operation Type", "Lastaccesstime", "Reason", "Loginuser", "Username" }, 7));
        pciSection12Obj.mapReportDetails(5806L, QueryReportUtils.qrCreateCustomReportDetails(PCIReportsQueryConstants.LIST_OF_PASSWORDS_MODIFIED_IN_SYSTEM, PCIReportsQueryConstants.LIST_OF_PASSWORDS_MODIFIED_IN_SYSTEM, "Requirement 12", CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.reports.List_of_passwords_modified_in", null), CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.reports.List_of_passwords_modified_in.desc", null), new String[]{ "Resource Name", "Login Name", "Operated By", "IPAddress", "Operation Type", "Lastaccesstime", "Reason", "Loginuser", "Username" }, 8));
        pciSection12Obj.mapReportDetails(5807L, QueryReportUtils.qrCreateCustomReportDetails(PCIReportsQueryConstants.LIST_OF_USERS_MODIFIED, PCIReportsQueryConstants.LIST_OF_USERS_MODIFIED, "Requirement 12", CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.PciRequirement.List_of_users_in_the", null), CustomReportUtils.getI18nMsg(true, "java.PciReportUtil.PciRequirement.List_of_users_in_the.desc", null), new String[]{ "Name", "Username", "Lastaccesstime" }, 9));
        // Runs after the seven definitions are mapped, so the linked reports are attached on every
        // rebuild.
        pciSection12Obj.linkDuplicateReportToSubModule();
    }

    @Override
    public void linkDuplicateReportToSubModule() {
        // These IDs lie outside 5801 to 5899, so mapReportDetails would drop them. They are
        // attached to the sub-module directly instead. The integers passed last (1, 2 and 11 to
        // 16) fall on either side of the 3 to 9 used for this section's own reports.
        QueryReportsPopulator.mappingReportToSubModule(5101L, QueryReportUtils.getSubModIDBySubName("Requirement 12"), 1);
        QueryReportsPopulator.mappingReportToSubModule(5619L, QueryReportUtils.getSubModIDBySubName("Requirement 12"), 2);
        QueryReportsPopulator.mappingReportToSubModule(5401L, QueryReportUtils.getSubModIDBySubName("Requirement 12"), 11);
        QueryReportsPopulator.mappingReportToSubModule(5402L, QueryReportUtils.getSubModIDBySubName("Requirement 12"), 12);
        QueryReportsPopulator.mappingReportToSubModule(5403L, QueryReportUtils.getSubModIDBySubName("Requirement 12"), 13);
        QueryReportsPopulator.mappingReportToSubModule(5503L, QueryReportUtils.getSubModIDBySubName("Requirement 12"), 14);
        QueryReportsPopulator.mappingReportToSubModule(5505L, QueryReportUtils.getSubModIDBySubName("Requirement 12"), 15);
        QueryReportsPopulator.mappingReportToSubModule(5501L, QueryReportUtils.getSubModIDBySubName("Requirement 12"), 16);
    }

    @Override
    public void mapReportDetails(final Long reportID, final CustomReportDetails reportDetails) {
        // Both bounds are strict. For example, 5801 and 5899 are stored, while 5800 and 5900 are
        // silently ignored. A duplicate ID overwrites the earlier entry.
        if (reportID > PCISection12.PCI_SECTION12_REPORT_START_ID && reportID < PCISection12.PCI_SECTION12_REPORT_START_ID + 100L) {
            PCISection12.pciSection12ReportDetailsHashMap.put(reportID, reportDetails);
        }
    }

    @Override
    public void populateReports() {
        // The map must be built first, or the populator would receive null or a map left over from
        // an earlier call.
        this.constructReports();
        // Only the seven locally defined reports are passed here. The linked ones were already
        // attached during constructReports.
        QueryReportsPopulator.populateReportsFromModuleHandler(PCISection12.pciSection12ReportDetailsHashMap, "Report_ComplianceReport");
    }

    @Override
    public HashMap<Long, CustomReportDetails> getReportsHashMap() {
        // Every call rebuilds the map and assigns a new instance to the static field, so a map
        // returned by an earlier call is no longer the one this class updates.
        this.constructReports();
        return PCISection12.pciSection12ReportDetailsHashMap;
    }
}
