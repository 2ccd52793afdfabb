/*
 * Builds two access-share reports for the Workforce clearance procedure sub module and links one
 * existing report to it. Each built report is a CustomReportDetails keyed by its id in the static
 * workforceClearanceProcedureReportsHashMap. constructReports replaces that map, creates both
 * reports through QueryReportUtils and stores them via mapReportDetails, which accepts only ids
 * inside this class's block. populateReports and getReportsHashMap both call constructReports
 * first, so every call rebuilds the map and repeats the link. The static block runs
 * initializeReportOrderForUI once, when the class loads.
 */
package com.adventnet.passtrix.reports.complaincereports.hipaaqueryreports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class WorkforceClearanceProcedure implements QueryReportHandler {

    /**
     * Starts null and is assigned only in constructReports. mapReportDetails puts into it, so
     * calling that first throws NullPointerException. Each rebuild assigns a new map, so a map
     * returned earlier by getReportsHashMap is no longer the one held here.
     */
    public static HashMap<Long, CustomReportDetails> workforceClearanceProcedureReportsHashMap = null;
    /**
     * Exclusive lower bound of the id block this class owns, so mapReportDetails accepts 6551
     * through 6649.
     */
    private static Long workforceClearanceProcedureReportsStartId = 6550L;
    public static HashMap<String, int[]> uiOrderMap = new HashMap<String, int[]>();

    static {
        // Runs once at class load through a throwaway instance, because initializeReportOrderForUI
        // is called as an instance method of the interface.
        QueryReportHandler handler = new WorkforceClearanceProcedure();
        handler.initializeReportOrderForUI();
    }

    @Override
    public void constructReports() {
        QueryReportHandler handler = new WorkforceClearanceProcedure();
        // Replacing the map first drops whatever an earlier call stored, so the result holds only
        // what this call adds.
        workforceClearanceProcedureReportsHashMap = new HashMap<>();
        Long REPORT_ID = null;
        CustomReportDetails crd = null;

        REPORT_ID = 6551L;
        // Lists, for each user a resource is shared with directly or through user-group
        // membership, the resource, its accounts, the user's role and the access type. The UNION
        // merges rows that come out identical from both paths. The left join keeps resources with
        // no account, with a null account name. The inner joins drop rows lacking an operating
        // system, password rule or role. A user with two roles, or a resource with two accounts,
        // yields one row per combination.
        crd = QueryReportUtils.qrCreateCustomReportDetails(
                "select aaalogin.name as \"Login Name\", ptrx_resource.resourcename as \"Resource Name\", ptrx_resource.ipaddress as \"IP Address\", ptrx_resource.department as \"Department\", ptrx_resource.domainname as \"Domain Name\", ptrx_resourcesystem.operatingsystem as \"Resource Type\", aaapasswordrule.name as \"Password Rule\", accountname as \"Account Name\", aaarole.name as \"Role\", accesstype as \"Access Type\", (select aaalogin.name from ptrx_owner inner join aaauser on ptrx_owner.userid = aaauser.user_id inner join aaalogin on aaauser.user_id = aaalogin.user_id where ptrx_owner.resourceid = t1.resourceid) as \"Owner\" from((select aaauser.user_id as \"userid\", ptrx_resource.resourceid as \"resourceid\", ptrx_account.loginname as \"accountname\", ptrx_resourceuser.accesstype as \"accesstype\" from ptrx_resource left join ptrx_account on ptrx_resource.resourceid = ptrx_account.resourceid inner join ptrx_resourceuser on ptrx_resource.resourceid = ptrx_resourceuser.resourceid inner join aaauser on ptrx_resourceuser.shareduserid = aaauser.user_id)  union (select aaauser.user_id as \"userid\", ptrx_resource.resourceid as \"resourceid\", ptrx_account.loginname as \"accountname\", ptrx_resusergroup.accesstype as \"accesstype\" from ptrx_resource left join ptrx_account on ptrx_resource.resourceid = ptrx_account.resourceid inner join ptrx_resusergroup on ptrx_resource.resourceid = ptrx_resusergroup.resourceid inner join ptrx_usergroupmembers on ptrx_resusergroup.usergroupid = ptrx_usergroupmembers.usergroupid inner join aaauser on ptrx_usergroupmembers.userid = aaauser.user_id)) as t1 inner join ptrx_resource on ptrx_resource.resourceid = t1.resourceid inner join ptrx_resourcesystemmembers on ptrx_resource.resourceid = ptrx_resourcesystemmembers.resourceid inner join ptrx_resourcesystem on ptrx_resourcesystemmembers.osid = ptrx_resourcesystem.osid inner join aaapasswordrule on ptrx_resource.passwdruleid = aaapasswordrule.passwdrule_id inner join aaalogin on t1.userid = aaalogin.user_id inner join aaaaccount on aaalogin.login_id = aaaaccount.login_id inner join aaaauthorizedrole on aaaaccount.account_id = aaaauthorizedrole.account_id inner join aaarole on aaaauthorizedrole.role_id = aaarole.role_id",
                "Workforce clearance procedure",
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.list_of_resource_user_or_user_group_share_report", null),
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.list_of_resource_user_or_user_group_share_report_desc", null),
                new String[]{"Login Name", "Resource Name", "IP Address", "Department", "Domain Name", "Resource Type", "Password Rule", "Account Name", "Role", "Access Type", "Owner"}, 56);
        // 6551 lies inside 6550 < id < 6650, so it is stored; an id outside that window would be
        // dropped without any error.
        handler.mapReportDetails(REPORT_ID, crd);

        REPORT_ID = 6552L;
        // Same columns and outer joins as 6551, but the shares come through the resource groups
        // the resource belongs to. ptrx_resourcegroupmembers leads to shared users in
        // ptrx_resgrpuser and to user-group members through ptrx_resgrpusergroup.
        crd = QueryReportUtils.qrCreateCustomReportDetails(
                "select aaalogin.name as \"Login Name\", ptrx_resource.resourcename as \"Resource Name\", ptrx_resource.ipaddress as \"IP Address\", ptrx_resource.department as \"Department\", ptrx_resource.domainname as \"Domain Name\", ptrx_resourcesystem.operatingsystem as \"Resource Type\", aaapasswordrule.name as \"Password Rule\", accountname as \"Account Name\", aaarole.name as \"Role\", accesstype as \"Access Type\", (select aaalogin.name from ptrx_owner inner join aaauser on ptrx_owner.userid = aaauser.user_id inner join aaalogin on aaauser.user_id = aaalogin.user_id where ptrx_owner.resourceid = t1.resourceid) as \"Owner\" from((select aaauser.user_id as \"userid\", ptrx_resource.resourceid as \"resourceid\", ptrx_account.loginname as \"accountname\", ptrx_resgrpuser.accesstype as \"accesstype\" from ptrx_resource left join ptrx_account on ptrx_resource.resourceid = ptrx_account.resourceid inner join ptrx_resourcegroupmembers on ptrx_resource.resourceid = ptrx_resourcegroupmembers.resourceid inner join ptrx_resgrpuser on ptrx_resourcegroupmembers.groupid = ptrx_resgrpuser.groupid inner join aaauser on ptrx_resgrpuser.shareduserid = aaauser.user_id) union (select aaauser.user_id as \"userid\", ptrx_resource.resourceid as \"resourceid\", ptrx_account.loginname as \"accountname\", ptrx_resgrpusergroup.accesstype as \"accesstype\" from ptrx_resource left join ptrx_account on ptrx_resource.resourceid = ptrx_account.resourceid inner join ptrx_resourcegroupmembers on ptrx_resource.resourceid = ptrx_resourcegroupmembers.resourceid inner join ptrx_resgrpusergroup on ptrx_resourcegroupmembers.groupid = ptrx_resgrpusergroup.groupid inner join ptrx_usergroupmembers on ptrx_resgrpusergroup.usergroupid = ptrx_usergroupmembers.usergroupid inner join aaauser on ptrx_usergroupmembers.userid = aaauser.user_id)) as t1 inner join ptrx_resource on ptrx_resource.resourceid = t1.resourceid inner join ptrx_resourcesystemmembers on ptrx_resource.resourceid = ptrx_resourcesystemmembers.resourceid inner join ptrx_resourcesystem on ptrx_resourcesystemmembers.osid = ptrx_resourcesystem.osid inner join aaapasswordrule on ptrx_resource.passwdruleid = aaapasswordrule.passwdrule_id inner join aaalogin on t1.userid = aaalogin.user_id inner join aaaaccount on aaalogin.login_id = aaaaccount.login_id inner join aaaauthorizedrole on aaaaccount.account_id = aaaauthorizedrole.account_id inner join aaarole on aaaauthorizedrole.role_id = aaarole.role_id",
                "Workforce clearance procedure",
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.list_of_resource_group_user_or_user_group_share_report", null),
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.list_of_resource_group_user_or_user_group_share_report_desc", null),
                new String[]{"Login Name", "Resource Name", "IP Address", "Department", "Domain Name", "Resource Type", "Password Rule", "Account Name", "Role", "Access Type", "Owner"}, 57);
        handler.mapReportDetails(REPORT_ID, crd);

        // Runs after both reports are mapped, and again on every rebuild.
        handler.linkDuplicateReportToSubModule();
    }

    @Override
    public void mapReportDetails(Long reportId, CustomReportDetails crd) {
        // Both bounds are exclusive: with start 6550 the test is 6550 < id < 6650, so 6550 and
        // 6650 are rejected and 6551 is kept. A null reportId throws NullPointerException on
        // unboxing.
        if (reportId > workforceClearanceProcedureReportsStartId && reportId < workforceClearanceProcedureReportsStartId + 100) {
            workforceClearanceProcedureReportsHashMap.put(reportId, crd);
        }
    }

    @Override
    public void populateReports() {
        constructReports();
        // constructReports runs first so the map handed over under Report_ComplianceReport is
        // non-null and freshly built.
        QueryReportsPopulator.populateReportsFromModuleHandler(workforceClearanceProcedureReportsHashMap, "Report_ComplianceReport");
    }

    @Override
    public HashMap<Long, CustomReportDetails> getReportsHashMap() {
        // Rebuilds on each call, so the sub-module link is also redone every time the map is
        // requested.
        constructReports();
        return workforceClearanceProcedureReportsHashMap;
    }

    @Override
    public void linkDuplicateReportToSubModule() {
        // Attaches report 6241 to the sub module looked up by name. Its 58 continues the 56 and 57
        // given to the two reports built above.
        QueryReportsPopulator.mappingReportToSubModule(6241L, QueryReportUtils.getSubModIDBySubName("Workforce clearance procedure"), 58);
    }
}
