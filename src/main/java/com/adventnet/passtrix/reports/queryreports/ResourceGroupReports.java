/*
 * Defines eight resource-group reports, ids 200 to 207. Each has a query constant, the Resource
 * Groups sub-module label, a localized title and description, and column headers. constructReports
 * replaces the static resource_group map and fills it through mapReportDetails, which keeps only
 * ids in the class's range. populateReports rebuilds the map and hands it to
 * QueryReportsPopulator.populateReportsFromModuleHandler under the QueryReport role, while
 * getReportsHashMap rebuilds it and returns it. Because the map is static, all instances share it,
 * and each rebuild discards the previous one.
 */
package com.adventnet.passtrix.reports.queryreports;

import com.adventnet.passtrix.QueryReportConstants;
import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;

import java.util.HashMap;

public class ResourceGroupReports implements QueryReportHandler {


    /**
     * Lower bound of the accepted range; mapReportDetails keeps start through start plus 200, that
     * is 200 to 400 inclusive. The ids in constructReports are literals, so changing this value
     * moves the range but not the ids. For example, a start of 205 would drop ids 200 to 204.
     */
    public static Long RESOURCE_GROUP_REPORT_START_ID = 200L;
    /**
     * Null until constructReports first runs, so mapReportDetails with an in-range id before that
     * throws NullPointerException. Each rebuild assigns a new map, so a map returned earlier keeps
     * its old entries.
     */
    protected static HashMap<Long, CustomReportDetails> resource_group = null;

    /**
     * Starts from an empty map so no definition carries over between builds. Titles and
     * descriptions read QueryReportsPopulator.isI18n at this moment, so they follow the flag's
     * current value.
     */
    @Override

    public void constructReports() {

        resource_group = new HashMap<Long, CustomReportDetails>();

        // A fresh instance behaves the same as this one, because mapReportDetails writes only to
        // the static map.
        QueryReportHandler object = new ResourceGroupReports();

        // This form passes one query constant, then the sub-module label, title, description and
        // five headers.
        object.mapReportDetails(200L, QueryReportUtils.qrCreateCustomReportDetails(
                QueryReportConstants.resgrprecpasschange,
                QueryReportModuleConstants.RESOURCE_GROUPS,
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.ResourceGroupPassChange", null),
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.ResourceGroupPassChangeDesc", null),
                new String[]{"Group Name", "Resource Name", "Account Name", "Time Stamp", "Operation Type"}));

        object.mapReportDetails(201L, QueryReportUtils.qrCreateCustomReportDetails(
                QueryReportConstants.resGrpWithReadShare,
                QueryReportModuleConstants.RESOURCE_GROUPS,
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtil.ResGrp_ReadOnlyshare", null),
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtil.ResGrp_ReadOnlyshareDesc", null),
                new String[]{"User Name", "Group Name", "Access Type"}));

        object.mapReportDetails(202L, QueryReportUtils.qrCreateCustomReportDetails(
                QueryReportConstants.resGrpWithReadWriteShare,
                QueryReportModuleConstants.RESOURCE_GROUPS,
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtil.ResGrp_ReadWriteshare", null),
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtil.ResGrp_ReadWriteshareDesc", null),
                new String[]{"User Name", "Group Name", "Access Type"}));

        object.mapReportDetails(203L, QueryReportUtils.qrCreateCustomReportDetails(
                QueryReportConstants.resGrpWithCompleteShare,
                QueryReportModuleConstants.RESOURCE_GROUPS,
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtil.ResGrp_Completeshare", null),
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtil.ResGrp_CompleteshareDesc", null),
                new String[]{"User Name", "Group Name", "Access Type"}));

        object.mapReportDetails(204L, QueryReportUtils.qrCreateCustomReportDetails(
                QueryReportConstants.staticResGroups,
                QueryReportModuleConstants.RESOURCE_GROUPS,
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtil.list_of_static_resgrp", null),
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtil.list_of_static_resgrpDesc", null),
                new String[]{"Group Name", "Group Desc", "Owner"}));

        object.mapReportDetails(205L, QueryReportUtils.qrCreateCustomReportDetails(
                QueryReportConstants.dynamicResGroups,
                QueryReportModuleConstants.RESOURCE_GROUPS,
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtil.list_of_dynamic_resgrp", null),
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtil.list_of_dynamic_resgrpDesc", null),
                new String[]{"Group Name", "Group Desc", "Owner"}));

        object.mapReportDetails(206L, QueryReportUtils.qrCreateCustomReportDetails(
                QueryReportConstants.staticResourceGroupMembers,
                QueryReportModuleConstants.RESOURCE_GROUPS,
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.ResourceGroupMembers", null),
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.ResourceGroupMembersDesc", null),
                new String[]{"Group Name", "Resource"}));

        // This form takes two query constants, the Pgsql and Mssql variants, ahead of the
        // sub-module label.
        object.mapReportDetails(207L, QueryReportUtils.qrCreateCustomReportDetails(
                QueryReportConstants.pwdsNotChngedInResGrpPgsql, QueryReportConstants.pwdsNotChngedInResGrpMssql,
                QueryReportModuleConstants.RESOURCE_GROUPS,
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.pwdsNotChngedInResGrp", null),
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.pwdsNotChngedInResGrpDesc", null),
                new String[]{"Account Name", "Resource Name", "Type", "Location"}));

    }

    @Override
    public void mapReportDetails(Long reportId, CustomReportDetails crd) {
        // For example, 207 is kept, while 199 or 401 is dropped without notice. A repeated id
        // replaces the earlier definition, and a null reportId throws when it is unboxed.
        if (ResourceGroupReports.RESOURCE_GROUP_REPORT_START_ID <= reportId && reportId <= ResourceGroupReports.RESOURCE_GROUP_REPORT_START_ID + 200L) {
            ResourceGroupReports.resource_group.put(reportId, crd);
        }
    }

    @Override
    public void populateReports() {
        // Rebuilding first gives the populator definitions with text for the current isI18n value.
        constructReports();
        // Whether any of these views is created depends on the QueryReport role's edition check.
        QueryReportsPopulator.populateReportsFromModuleHandler(ResourceGroupReports.resource_group, "QueryReport");
    }

    @Override
    public HashMap<Long, CustomReportDetails> getReportsHashMap() {
        constructReports();
        // Returns the shared map itself, not a copy, so changes made by the caller last until the
        // next rebuild.
        return ResourceGroupReports.resource_group;
    }
}
