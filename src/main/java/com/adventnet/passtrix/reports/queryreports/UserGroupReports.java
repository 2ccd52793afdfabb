/*
 * Defines nine user-group reports, ids 600 to 608, all labelled with the User Groups sub-module.
 * Each definition pairs a query constant with a localized title, a description and header names.
 * constructReports swaps in a new static user_group map and fills it through mapReportDetails,
 * whose range check drops ids outside the class's block. populateReports rebuilds the map and
 * passes it to QueryReportsPopulator.populateReportsFromModuleHandler with the QueryReport role,
 * and getReportsHashMap rebuilds and returns it. The static map is shared by every instance, so
 * the latest rebuild is what all callers see.
 */
package com.adventnet.passtrix.reports.queryreports;

import com.adventnet.passtrix.QueryReportConstants;
import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;

import java.util.HashMap;

public class UserGroupReports implements QueryReportHandler {


    /**
     * Accepted ids run from this value to this value plus 200, that is 600 to 800 inclusive, which
     * does not overlap the 200 to 400 block of ResourceGroupReports. The ids below are literals,
     * so moving this start does not move them. A start of 605, for instance, would drop 600 to
     * 604.
     */
    public static Long USER_GROUP_REPORT_START_ID = 600L;
    /**
     * Null until the first constructReports call, so an in-range mapReportDetails call before then
     * throws NullPointerException. A map handed out earlier keeps its entries after a rebuild,
     * because the field is reassigned rather than cleared.
     */
    protected static HashMap<Long, CustomReportDetails> user_group = null;

    /**
     * Each build begins with an empty map, and titles are looked up using
     * QueryReportsPopulator.isI18n as it stands at that moment.
     */
    @Override

    public void constructReports() {

        user_group = new HashMap<Long, CustomReportDetails>();

        // A new instance is equivalent to this one here, since the only state mapReportDetails
        // touches is the static map.
        QueryReportHandler object = new UserGroupReports();

        // Ids 600 and 601 share the same three headers: group name, description and created time.
        object.mapReportDetails(600L, QueryReportUtils.qrCreateCustomReportDetails(
                QueryReportConstants.userGrpWithExportPersonalPwds,
                QueryReportModuleConstants.USERS_GROUPS,
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtil.UserGrp_With_export_personal_passwords", null),
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtil.UserGrp_With_export_personal_passwordsDesc", null),
                new String[]{"Group Name", "Group Desc", "Created Time"}));

        object.mapReportDetails(601L, QueryReportUtils.qrCreateCustomReportDetails(
                QueryReportConstants.userGrpWithManageCriGroup,
                QueryReportModuleConstants.USERS_GROUPS,
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtil.UserGrp_With_manage_crigrp", null),
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtil.UserGrp_With_manage_crigrpDesc", null),
                new String[]{"Group Name", "Group Desc", "Created Time"}));

        // Four headers, adding who modified the group and the operation type.
        object.mapReportDetails(602L, QueryReportUtils.qrCreateCustomReportDetails(
                QueryReportConstants.userGroupModified,
                QueryReportModuleConstants.USERS_GROUPS,
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtil.UserGrp_modified", null),
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtil.UserGrp_modifiedDesc", null),
                new String[]{"Group Name", "Modified By", "Modified Time", "Operation Type"}));

        object.mapReportDetails(603L, QueryReportUtils.qrCreateCustomReportDetails(
                QueryReportConstants.userGrpWithaccshare,
                QueryReportModuleConstants.USERS_GROUPS,
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.UsergroupAccShare", null),
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.UsergroupAccShareDesc", null),
                new String[]{"User Group Name", "Account Name", "Resource Name", "Access Type"}));

        object.mapReportDetails(604L, QueryReportUtils.qrCreateCustomReportDetails(
                QueryReportConstants.userGrpWithresourceshare,
                QueryReportModuleConstants.USERS_GROUPS,
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.Usergroupresshare", null),
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.UsergroupresshareDesc", null),
                new String[]{"User Group Name", "Resource Name", "Resource Description", "User Group Description", "Access Type"}));

        // Five headers, describing both the user group and the resource group it shares with.
        object.mapReportDetails(605L, QueryReportUtils.qrCreateCustomReportDetails(
                QueryReportConstants.userGroupWithresgrpshare,
                QueryReportModuleConstants.USERS_GROUPS,
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.Usergroupresgrpshare", null),
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.UsergroupresgrpshareDesc", null),
                new String[]{"User Group Name", "Resource Group Name", "User Group Description", "Resource Group Description", "Access Type"}));

        object.mapReportDetails(606L, QueryReportUtils.qrCreateCustomReportDetails(
                QueryReportConstants.userGroupMembers,
                QueryReportModuleConstants.USERS_GROUPS,
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.UserGroupMembers", null),
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.UserGroupMembersDesc", null),
                new String[]{"Username", "Full Name", "EMail", "Group Name"}));

        // This form takes two query constants, the Pgsql and Mssql variants, before the sub-module
        // label.
        object.mapReportDetails(607L, QueryReportUtils.qrCreateCustomReportDetails(
                QueryReportConstants.userGrpsWithSameUsersPgsql, QueryReportConstants.userGrpsWithSameUsersMssql,
                QueryReportModuleConstants.USERS_GROUPS,
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.userGrpsWithSameUsers", null),
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.userGrpsWithSameUsersDesc", null),
                new String[]{"Group Name", "User Name"}));

        // Same two-query form; the report lists a user once with all of that user's group names,
        // going by its headers.
        object.mapReportDetails(608L, QueryReportUtils.qrCreateCustomReportDetails(
                QueryReportConstants.usersInMoreThanOneUserGrpPgsql, QueryReportConstants.usersInMoreThanOneUserGrpMssql,
                QueryReportModuleConstants.USERS_GROUPS,
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.userInMoreThanOneUserGrp", null),
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.CustomReportUtils.userInMoreThanOneUserGrpDesc", null),
                new String[]{"User Name", "Group Names"}));

    }

    @Override
    public void mapReportDetails(Long reportId, CustomReportDetails crd) {
        // For example, 608 is kept, while 599 or 801 is silently ignored. A duplicate id
        // overwrites the earlier entry, and a null id throws on unboxing.
        if (UserGroupReports.USER_GROUP_REPORT_START_ID <= reportId && reportId <= UserGroupReports.USER_GROUP_REPORT_START_ID + 200L) {
            UserGroupReports.user_group.put(reportId, crd);
        }
    }

    @Override
    public void populateReports() {
        // Rebuilding before populating means the views get text for the current isI18n value.
        constructReports();
        // The QueryReport role's edition check decides whether any of these views is created.
        QueryReportsPopulator.populateReportsFromModuleHandler(UserGroupReports.user_group, "QueryReport");
    }

    @Override
    public HashMap<Long, CustomReportDetails> getReportsHashMap() {
        constructReports();
        // The live shared map is returned, not a copy, so edits by the caller persist until the
        // next rebuild.
        return UserGroupReports.user_group;
    }
}
