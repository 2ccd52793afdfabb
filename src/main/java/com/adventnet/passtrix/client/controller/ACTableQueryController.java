/*
 * Builds the SelectQuery behind each table view and report and adjusts the criteria applied to it.
 * fetchAndCacheSelectQuery reads the user, language and request parameters once, derives a date
 * window for the audit views, strips any trailing numeric suffix from the view name, and routes it
 * through one large switch to a query-builder class. setCriteria runs before the inherited
 * criteria handling. On qualifying views it walks the query and every nested derived-table
 * subquery, ANDing in a condition on AaaUser.DESCRIPTION. The static helpers turn a custom-report
 * duration type into "yyyy-MM-dd HH:mm:ss" start and end bounds, and resolve the selected filter
 * into view-context state.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.components.filter.web.FilterAPI;
import com.adventnet.client.components.filter.web.FilterModel;
import com.adventnet.client.util.DataUtils;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PasswordHandler;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.controller.pmpcontroller.PMPFilterTableController;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.entity.accesscontrol.AccessControlAuditViewQuery;
import com.adventnet.passtrix.entity.accesscontrol.AccessControlEnabledListQuery;
import com.adventnet.passtrix.entity.accesscontrol.AccessControlUsersQuery;
import com.adventnet.passtrix.entity.accesscontrol.AccountAccessControlAdminGroupsQuery;
import com.adventnet.passtrix.entity.accesscontrol.AccountAccessControlAdminsQuery;
import com.adventnet.passtrix.entity.accesscontrol.AccountAccessControlEnabledListQuery;
import com.adventnet.passtrix.entity.accesscontrol.AccountAccessControlExcludedGroupsQuery;
import com.adventnet.passtrix.entity.accesscontrol.AccountAccessControlExcludedUsersQuery;
import com.adventnet.passtrix.entity.accesscontrol.AllUserAccesedResourceQuery;
import com.adventnet.passtrix.entity.accesscontrol.XlsAccAccessControlExcludedGroupsQuery;
import com.adventnet.passtrix.entity.accesscontrol.XlsAccountAccessControlAdminGroupsQuery;
import com.adventnet.passtrix.entity.accesscontrol.XlsAccountAccessControlAdminsQuery;
import com.adventnet.passtrix.entity.accesscontrol.XlsAccountAccessControlExcludedUsersQuery;
import com.adventnet.passtrix.entity.accounts.AccountListForPCIQuery;
import com.adventnet.passtrix.entity.accounts.AccountsInResourceGroupReportQuery;
import com.adventnet.passtrix.entity.accounts.PasswordsExportViewQuery;
import com.adventnet.passtrix.entity.accounts.ResourceGroupPasswordsExportQuery;
import com.adventnet.passtrix.entity.accounts.ResourceGroupReportAccountQuery;
import com.adventnet.passtrix.entity.accounts.SQLAdvancedALSearchResultQuery;
import com.adventnet.passtrix.entity.accounts.SuperUserPasswordsSharedQuery;
import com.adventnet.passtrix.entity.accounts.UserResourceSharedAccountViewQuery;
import com.adventnet.passtrix.entity.azuread.UsersImportedFromAzureADQuery;
import com.adventnet.passtrix.entity.certificates.CertificateListPciReportView;
import com.adventnet.passtrix.entity.configurations.ConfigurationApprovalSuspendedListQuery;
import com.adventnet.passtrix.entity.landingserver.LandingServerAssociatedResourcesQuery;
import com.adventnet.passtrix.entity.landingserver.LandingServerDetailsViewQuery;
import com.adventnet.passtrix.entity.ldap.UsersImportedFromLDAPQuery;
import com.adventnet.passtrix.entity.organization.OrganizationListQuery;
import com.adventnet.passtrix.entity.reports.AuthenticationListQuery;
import com.adventnet.passtrix.entity.reports.PasswordActivityQuery;
import com.adventnet.passtrix.entity.reports.PasswordAlertListForLastSevenDays;
import com.adventnet.passtrix.entity.reports.PasswordDashBoardDetailsQuery;
import com.adventnet.passtrix.entity.reports.PasswordRetrievedAuditForISO27001Query;
import com.adventnet.passtrix.entity.reports.PasswordUnSharedDetailsQuery;
import com.adventnet.passtrix.entity.reports.PasswordsAddedAuditForPCIQuery;
import com.adventnet.passtrix.entity.reports.PasswordsAuditedInSystemQuery;
import com.adventnet.passtrix.entity.reports.PasswordsChangedInLastSevenDaysQuery;
import com.adventnet.passtrix.entity.reports.PasswordsDeletedAuditForPCIQuery;
import com.adventnet.passtrix.entity.reports.PasswordsEqualToSevenCharactersQuery;
import com.adventnet.passtrix.entity.reports.PasswordsLessThanSevenCharactersQuery;
import com.adventnet.passtrix.entity.reports.PasswordsModifiedAuditForPCIQuery;
import com.adventnet.passtrix.entity.reports.PasswordsModifiedAuditedInSystemQuery;
import com.adventnet.passtrix.entity.reports.PasswordsMoreThanSevenCharactersQuery;
import com.adventnet.passtrix.entity.reports.PasswordsNotChangedForNinetyDays;
import com.adventnet.passtrix.entity.reports.PasswordsWithBothNumericAndAlphaCharactersQuery;
import com.adventnet.passtrix.entity.reports.PasswordsWithFourOrMoreHistoryQuery;
import com.adventnet.passtrix.entity.reports.PasswordsWithLessThanFourHistoryQuery;
import com.adventnet.passtrix.entity.reports.PasswordsWithNonNumericAndAlphaCharactersQuery;
import com.adventnet.passtrix.entity.reports.ResourceAuditTrailsLastTenDaysQuery;
import com.adventnet.passtrix.entity.reports.ResourceGroupSharedToUsersQuery;
import com.adventnet.passtrix.entity.reports.ResourceGroupSharedUserGroupQuery;
import com.adventnet.passtrix.entity.reports.ResourceGroupToUserGroupAccessDetailsQuery;
import com.adventnet.passtrix.entity.reports.ResourceSharedUserGroupQuery;
import com.adventnet.passtrix.entity.reports.ResourceSharedUsersQuery;
import com.adventnet.passtrix.entity.reports.SecureLDAPMailADServerConnectionsQuery;
import com.adventnet.passtrix.entity.reports.SuperUserResourceGroupSharedQuery;
import com.adventnet.passtrix.entity.reports.UserAccessPasswordList;
import com.adventnet.passtrix.entity.reports.UserResourceGroupSharedQuery;
import com.adventnet.passtrix.entity.resourcegroups.RDPResourceGroupAuditQuery;
import com.adventnet.passtrix.entity.resourcegroups.ResourceGroupActionsConfiguredQuery;
import com.adventnet.passtrix.entity.resourcegroups.ResourceGroupAuditQuery;
import com.adventnet.passtrix.entity.resourcegroups.ResourceGroupPasswordReportQuery;
import com.adventnet.passtrix.entity.resourcegroups.ResourceGroupReportQuery;
import com.adventnet.passtrix.entity.resourcegroups.ResourceOfResourceGroupReportQuery;
import com.adventnet.passtrix.entity.resourcegroups.ResourcesNotInResourceGroupQuery;
import com.adventnet.passtrix.entity.resources.ResourceAuditDashboardQuery;
import com.adventnet.passtrix.entity.resources.ResourceOwnershipTransferQuery;
import com.adventnet.passtrix.entity.resources.ResourcesWithPasswordChangeFailedQuery;
import com.adventnet.passtrix.entity.resources.ResourcesWithPasswordChangedAtLeastOnceQuery;
import com.adventnet.passtrix.entity.resources.ResourcesWithPasswordNotChangedQuery;
import com.adventnet.passtrix.entity.resources.ResourcesWithSSHOrSSLPasswordResetQuery;
import com.adventnet.passtrix.entity.resources.ResourcesWithTelnetPasswordResetQuery;
import com.adventnet.passtrix.entity.resources.SuperUserAccessibleResourcesQuery;
import com.adventnet.passtrix.entity.resources.UserAccessibleResourcesQuery;
import com.adventnet.passtrix.entity.resources.UserGroupAccessibleResourcesQuery;
import com.adventnet.passtrix.entity.role.RoleBasedUserListQuery;
import com.adventnet.passtrix.entity.role.RoleBasedUserLoggedInListQuery;
import com.adventnet.passtrix.entity.schedule.ResourceGroupScheduleNotifyConfiguredQuery;
import com.adventnet.passtrix.entity.sessionrecording.RecordedSessionDashboardQuery;
import com.adventnet.passtrix.entity.sessionrecording.SessionRecordingViewQuery;
import com.adventnet.passtrix.entity.usergroup.UngroupedUserListQuery;
import com.adventnet.passtrix.entity.usergroup.UserGroupListQuery;
import com.adventnet.passtrix.entity.usergroup.UserGroupMemberListQuery;
import com.adventnet.passtrix.entity.usergroup.UserGroupResourceGroupQuery;
import com.adventnet.passtrix.entity.users.EnableDisableAPISDKAccessQuery;
import com.adventnet.passtrix.entity.users.SDKUserReportListQuery;
import com.adventnet.passtrix.entity.users.SuperAdminUserLoggedInQuery;
import com.adventnet.passtrix.entity.users.UserActivityDashboardChartQuery;
import com.adventnet.passtrix.entity.users.UserActivityViewQuery;
import com.adventnet.passtrix.entity.users.UserAuditForLastTenDaysQuery;
import com.adventnet.passtrix.entity.users.UserGroupToResourceGroupAccessQuery;
import com.adventnet.passtrix.entity.users.UserLoggedInDetailsReportQuery;
import com.adventnet.passtrix.entity.users.UserPasswordNotChangedInNinetyDays;
import com.adventnet.passtrix.entity.users.UserResourceAuditReportQuery;
import com.adventnet.passtrix.entity.users.UserResourceOwnerShipTransferredQuery;
import com.adventnet.passtrix.entity.users.UsersAndPasswordsChangedListQuery;
import com.adventnet.passtrix.entity.users.UsersDeletedReportQuery;
import com.adventnet.passtrix.entity.users.UsersInSystemNERCReportViewQuery;
import com.adventnet.passtrix.entity.users.UsersNotLoggedInNinetyDays;
import com.adventnet.passtrix.entity.users.UsersWithAdministratorRoleQuery;
import com.adventnet.passtrix.entity.users.UsersWithAuditsAccessQuery;
import com.adventnet.passtrix.entity.users.UsersWithSuperAdminPrivilegeQuery;
import com.adventnet.passtrix.entity.users.WebUsersReportQuery;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.authentication.AuthenticationUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * The query to be executed for a view is fired by the corresponding controller.
 * This controller class is used to retrieve the result for views and reports.
 * <p/>
 */

public class ACTableQueryController extends PMPFilterTableController {

    private static final Logger LOGGER = Logger.getLogger(ACTableQueryController.class.getName());
    /**
     * Shared by every instance and thread because it is static; the shown code never reads or
     * writes it.
     */
    private static Hashtable<String, String> mspCriteriaDetails = new Hashtable<>();
    /**
     * setManagedMSPCriteria compares AaaUser.DESCRIPTION against this value with NOT_EQUAL, so
     * user rows whose description equals it are dropped from managed MSP views.
     */
    public static final String MANAGED_MSP_CRITERIA_STRING = "BYEPASSOVERALLCRITERIA";

    /**
     * <p>
     * Method to get the query for the corresponding view.
     * </p>
     *
     * @param viewCtx - ViewContext
     * @return SelectQuery - query to be executed.
     * @throws Exception, If any exception occurs.
     */
    public SelectQuery fetchAndCacheSelectQuery(final ViewContext viewCtx) throws Exception {
        // This is the raw configured view name. The Xls date defaulting below compares against it
        // before any numeric suffix is stripped.
        String viewName = viewCtx.getModel().getViewName();

        HttpServletRequest request = viewCtx.getRequest();

        // With no authenticated principal the name stays empty and the persistence user id stays
        // 0. Builders that take persistenceUserId then receive 0 rather than a real id.
        String userName = "";
        long persistenceUserId = 0;
        if (request.getUserPrincipal() != null) {
            userName = PasstrixliteUtil.getUserName(request);
            persistenceUserId = PersistenceHandler.getUserId(request);
        }

        // The user credential wins over the USERID request parameter. The parameter is only a
        // fallback, and a non-numeric value there throws NumberFormatException out of this method.
        // When neither is present, loginUserId stays 0.
        long loginUserId = 0;
        if (AuthUtil.getUserCredential() != null) {
            loginUserId = AuthUtil.getUserCredential().getUserId();
        } else if (request.getParameter("USERID") != null) {
            loginUserId = Long.parseLong((request.getParameter("USERID")));
        }

        // The language id comes from the user name, which is empty when there is no principal.
        // Several cases below run it through Long.parseLong, so those views need a numeric id
        // here.
        String langId = I18NUtil.getLanguageId(userName);

        // START_DATE and END_DATE are expected as "yyyy-MM-dd" strings, because a fixed time of
        // day is appended to each further down.
        String requestStartDate = request.getParameter("START_DATE");

        // Only the five Xls access-request and check-in/out exports get a computed start date when
        // START_DATE is missing. Every other view uses the parameter exactly as sent.
        if (requestStartDate == null && viewName != null && ("XlsPasswordsCheckedIn".equals(viewName) ||
                "XlsPasswordsCheckedOut".equals(viewName) || "XlsAccessRequestsDenied".equals(viewName) ||
                "XlsAccessRequestsApproved".equals(viewName) || "XlsAccessRequests".equals(viewName))) {

            // Each window defaults to 30 days and is replaced only when the parameter matching the
            // current view is present.
            int accRequestDur = 30;
            int accRequestsApprovedDur = 30;
            int accRequestsDeniedDur = 30;
            int passCheckedOutDur = 30;
            int passCheckedInDur = 30;

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar now = Calendar.getInstance();
            // The window arithmetic runs on a clone, so `now` keeps the current instant.
            // Calendar.add mutates the object it is called on.
            Calendar working = (Calendar) now.clone();

            // Each branch reads only the duration parameter tied to its own view. For example,
            // XlsAccessRequests with ACCESSREQUESTS=7 moves the start back seven days, so the
            // window covers the last seven days plus today. A non-numeric value throws
            // NumberFormatException.
            if ("XlsAccessRequests".equals(viewName) && request.getParameter("ACCESSREQUESTS") != null) {
                accRequestDur = Integer.parseInt(request.getParameter("ACCESSREQUESTS"));
                working.add(Calendar.DAY_OF_YEAR, -accRequestDur);
            } else if ("XlsAccessRequestsApproved".equals(viewName) && request.getParameter("ACCREQAPPROVED") != null) {
                accRequestsApprovedDur = Integer.parseInt(request.getParameter("ACCREQAPPROVED"));
                working.add(Calendar.DAY_OF_YEAR, -accRequestsApprovedDur);
            } else if ("XlsAccessRequestsDenied".equals(viewName) && request.getParameter("ACCREQDENIED") != null) {
                accRequestsDeniedDur = Integer.parseInt(request.getParameter("ACCREQDENIED"));
                working.add(Calendar.DAY_OF_YEAR, -accRequestsDeniedDur);
            } else if ("XlsPasswordsCheckedOut".equals(viewName) && request.getParameter("PASSCHECKEDOUT") != null) {
                passCheckedOutDur = Integer.parseInt(request.getParameter("PASSCHECKEDOUT"));
                working.add(Calendar.DAY_OF_YEAR, -passCheckedOutDur);
            } else if ("XlsPasswordsCheckedIn".equals(viewName) && request.getParameter("PASSCHECKEDIN") != null) {
                passCheckedInDur = Integer.parseInt(request.getParameter("PASSCHECKEDIN"));
                working.add(Calendar.DAY_OF_YEAR, -passCheckedInDur);
            } else {
                working.add(Calendar.DAY_OF_YEAR, -accRequestDur);
            }
            // The result is a bare "yyyy-MM-dd" day, matching the format START_DATE would have
            // carried.
            requestStartDate = dateFormat.format(working.getTime());
        }

        String requestEndDate = request.getParameter("END_DATE");
        // This uses the same five view names as above. A missing END_DATE becomes today, so the
        // default window ends on the current day.
        if (requestEndDate == null && ("XlsPasswordsCheckedIn".equals(viewName) ||
                "XlsPasswordsCheckedOut".equals(viewName) || "XlsAccessRequestsDenied".equals(viewName) ||
                "XlsAccessRequestsApproved".equals(viewName) || "XlsAccessRequests".equals(viewName))) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar now = Calendar.getInstance();
            requestEndDate = dateFormat.format(now.getTime());
        }

        // The appended times make both bounds cover whole days. A start of "yyyy-MM-dd" becomes
        // "yyyy-MM-dd 00:00:00" and an end becomes "yyyy-MM-dd 23:59:59", so records from the last
        // day are included. Only the audit, user audit and resource audit cases read these two
        // strings.
        String startDate = requestStartDate + " 00:00:00";

        String endDate = requestEndDate + " 23:59:59";

        // Each of these parameters may be null. They are parsed only inside the cases that use
        // them, so a missing value fails only for the views that depend on it.
        String groupId = request.getParameter("GROUPID");

        String requestViewName = request.getParameter("VIEWNAME");
        String startTime = request.getParameter("StartingTime");
        String endTime = request.getParameter("EndingTime");
        String operationTypeCriteria = request.getParameter("OPERATIONTYPECRITERIA");
        String operationType = request.getParameter("OperationType");
        String oprtypeParam = request.getParameter("OPRTYPE");
        String requestServer = request.getParameter("server");
        String resourceGroupId = request.getParameter("RESGRPID");
        String userRole = request.getParameter("USERROLE");
        String orgId = request.getParameter("ID");
        // The query stays null when viewName is null or no case matches, and that null is what the
        // method returns.
        SelectQuery query = null;
        if (viewName != null) {
            // A trailing underscore and digits is removed, so "UsersDeleted_12" is routed the same
            // as "UsersDeleted". Names without such a suffix pass through unchanged.
            viewName = viewName.replaceFirst("_\\d+$", "");
            switch (viewName) {
                // Many cases group a view with its Pdf, Xls or Dummy variants, so all of them
                // share one builder call and one result shape.
                case "ACActiveRemoteSessionReport":
                    query = SessionRecordingViewQuery.getActiveSessionRecordingViewSQLQuery(viewCtx);
                    break;
                case "PciUserDetaiList":
                case "PciUsersForPasswordChanged":
                case "DummyUserAccessReportUserList":
                case "Dummy2UserAccessReportUserList":
                case "UserAccessReportUserListDummy1":
                case "UserAccessReportUserListDummy3":
                case "UserActivityUserListForPdf":
                    // This call uses the two-argument overload. The group below passes an extra
                    // true to the same builder.
                    query = UserActivityViewQuery.getUserActivityUserListViewSQLQuery(langId, viewCtx);
                    break;
                case "UserAccessReportUserList":
                case "UserAccessReportUserListDummyISO":
                case "ChooseUserReport":
                case "UserActivityUserList":
                    query = UserActivityViewQuery.getUserActivityUserListViewSQLQuery(langId, viewCtx, true);
                    break;
                case "AccessRequests":
                case "AccessRequestsDummyISO":
                case "AccessRequestsDummyNERC":
                case "XlsAccessRequests":
                case "AccessRequestsApproved":
                case "AccessRequestsApprovedDummyISO":
                case "AccessRequestsApprovedDummyNERC":
                case "XlsAccessRequestsApproved":
                case "AccessRequestsDenied":
                case "AccessRequestsDeniedDummyISO":
                case "AccessRequestsDeniedDummyNERC":
                case "XlsAccessRequestsDenied":
                case "PasswordsCheckedOut":
                case "PasswordsCheckedOutDummyISO":
                case "PasswordsCheckedOutDummyNERC":
                case "XlsPasswordsCheckedOut":
                case "PasswordsCheckedIn":
                case "PasswordsCheckedInDummyISO":
                case "PasswordsCheckedInDummyNERC":
                case "XlsPasswordsCheckedIn":
                    // The view name is passed on so one builder can serve every access-request and
                    // password check-out/check-in variant. The date bounds come either from the
                    // request or, for the Xls exports only, from the defaults computed above.
                    query = AccessControlAuditViewQuery.getAccessControlAuditViewSQLQuery(startDate, endDate, viewName);
                    break;
                case "LSReportResAssociation":
                case "XlsLSReportResAssociation":
                    // LANDINGSERVERID is forwarded as a raw string without parsing here, so a
                    // missing parameter reaches the builder as null.
                    query = LandingServerAssociatedResourcesQuery.getLSReportResAssociationQuery(request.getParameter("LANDINGSERVERID"));
                    break;
                case "XlsLSReportResources":
                    query = LandingServerDetailsViewQuery.getXlsLSReportResourcesQuery(request.getParameter("LANDINGSERVERID"));
                    break;
                case "UsersWithRole":
                case "UsersWithRoleDummyNERC":
                    query = UsersInSystemNERCReportViewQuery.getUsersWithRoleDummyNERCViewSQLQuery(langId);
                    break;
                case "AccessControlEnabledList":
                case "AccessControlEnabledListDummyISO":
                case "AccessControlEnabledListDummyNERC":
                case "XlsAccessControlEnabledList":
                case "ResGrpAccessControlEnabledList":
                case "XlsResGrpAccessControlList":
                case "UserAccControlResShared":
                case "XlsUserAccControlResShared":
                    // The literal "true" as the first argument is what separates this group from
                    // the not-enabled group further down, which passes null to the same method.
                    query = AccessControlEnabledListQuery.getAccessControlEnabledListViewSQLQuery("true", viewName, persistenceUserId, request.getParameter("USERID"), groupId);
                    break;
                case "UsersDeletedDummyNERC":
                case "UsersDeleted":
                    // The operation type is fixed to the user-deleted audit constant. The audit
                    // table name is looked up at call time rather than hard-coded.
                    String requestOperationType = AuditConstants.userDeleted;
                    String auditTableName = MSPUtil.getAuditTableName();

                    query = UsersDeletedReportQuery.getUsersDeletedDummyNERCSQLQuery(requestOperationType, auditTableName);
                    break;
                case "CertificateListAccess":
                case "CeritificateListView":
                    query = CertificateListPciReportView.getCertificateListViewSQLQuery();
                    break;
                case "PciPasswordLengthBelowLimit":
                case "XlsPasswordLengthBelowLimit":
                    query = PasswordsLessThanSevenCharactersQuery.getPciPasswordLengthBelowLimitSQLQuery();
                    break;
                case "PciPasswordLengthEqualLimit":
                    query = PasswordsEqualToSevenCharactersQuery.getPciPasswordLengthEqualLimitSQLQuery();
                    break;
                case "PciPasswordLengthMoreLimit":
                    query = PasswordsMoreThanSevenCharactersQuery.getPciPasswordLengthMoreLimitSQLQuery();
                    break;
                case "AlphaNumericPasswords":
                    query = PasswordsWithBothNumericAndAlphaCharactersQuery.getAlphaNumericPasswordsSQLQuery();
                    break;
                case "NonAlphaNumericPasswords":
                case "XlsNonAlphaNumericPasswds":
                    query = PasswordsWithNonNumericAndAlphaCharactersQuery.getNonAlphaNumericPasswordsSQLQuery();
                    break;
                case "PasswordsWithHistoryFour":
                    query = PasswordsWithFourOrMoreHistoryQuery.getPasswordsWithHistoryFourSQLQuery();
                    break;
                case "PasswordsNotWithHistoryFour":
                case "XlsPasswdNotWithHistoryFour":
                    query = PasswordsWithLessThanFourHistoryQuery.getPasswordsNotWithHistoryFourSQLQuery();
                    break;
                case "AccountAccessControlEnabledList":
                case "AccountAccessControlEnabledListDummyISO":
                case "AccountAccessControlEnabledListDummyNERC":
                case "XlsAccountAccessControlEnabledList":
                    query = AccountAccessControlEnabledListQuery.getAccountAccessControlEnabledList();
                    break;
                case "AccessControlNotEnabledList":
                case "AccessControlNotEnabledListDummyISO":
                case "AccessControlNotEnabledListDummyNERC":
                case "XlsAccessControlNotEnabledList":
                    // This is the same builder as the enabled list, but the first argument is null
                    // instead of "true".
                    query = AccessControlEnabledListQuery.getAccessControlEnabledListViewSQLQuery(null, viewName, persistenceUserId, request.getParameter("USERID"), groupId);
                    break;
                case "PasswordNotChangedForDays":
                    query = PasswordsNotChangedForNinetyDays.getPasswordNotChangedForDaysSQLQuery();
                    break;
                case "PasswordChangedForDays":
                    query = PasswordsChangedInLastSevenDaysQuery.getPasswordChangedForDaysSQLQuery();
                    break;
                case "PasswordAuditForPci":
                case "PasswordDeletedAuditForPci":
                    // Added and deleted PCI audits share one builder, which tells them apart by
                    // the view name passed in.
                    query = PasswordsAuditedInSystemQuery.getPasswordAuditForPciSQLQuery(viewName);
                    break;
                case "PasswordModifiedAuditForPci":
                    query = PasswordsModifiedAuditedInSystemQuery.getPasswordNotChangedForDaysSQLQuery();
                    break;
                case "UsersPasswordChangedListView":
                case "UsersPasswordChangedListPdf":
                    // USERNAME is taken straight from the request and may be null.
                    query = UsersAndPasswordsChangedListQuery.getUsersPasswordChangedListViewSQLQuery(request.getParameter("USERNAME"));
                    break;
                case "ConfigurationApprovalList":
                case "XlsConfigurationApprovalList":
                    query = ConfigurationApprovalSuspendedListQuery.getConfigurationApprovalListSQLQuery();
                    break;
                case "UsersPasswordNotChanged":
                    query = UserPasswordNotChangedInNinetyDays.getUsersPasswordNotChangedViewSQLQuery(langId);
                    break;
                case "CurrentAccessControlEnabledList":
                case "XlsCurrentAccountAccessControlEnabledList":
                    query = AccessControlEnabledListQuery.getCurrentAccessControlEnabledListViewSQLQuery();
                    break;
                case "InactiveUserList":
                case "DummyInactiveUserList":
                    query = UsersNotLoggedInNinetyDays.getInactiveUserListViewSQLQuery(langId);
                    break;
                case "AuditUserList":
                case "XlsAuditUserList":
                    query = UsersWithAuditsAccessQuery.getAuditUserListViewSQLQuery(langId);
                    break;
                case "SuperAdminUserList":
                case "XlsSuperAdminUserList":
                case "SuperAdminUserListReport":
                    query = UsersWithSuperAdminPrivilegeQuery.getSuperAdminUserListViewSQLQuery();
                    break;
                case "AdminUserList":
                case "XlsAdminUserList":
                    query = UsersWithAdministratorRoleQuery.getAdminUserListViewSQLQuery();
                    break;
                case "PasswordOnceChangedList":
                    query = ResourcesWithPasswordChangedAtLeastOnceQuery.getPasswordOnceChangedListViewSQLQuery();
                    break;
                case "PasswordNotChangedList":
                case "XlsPasswordNotChangedList":
                    query = ResourcesWithPasswordNotChangedQuery.getPasswordNotChangedListViewSQLQuery();
                    break;
                case "PasswordChangedTried":
                    query = ResourcesWithPasswordChangeFailedQuery.getPasswordChangedTriedViewSQLQuery();
                    break;
                case "PasswordSecureChangeList":
                case "PasswordSecureChangeListDummy1":
                case "XlsPasswordSecureChangeList":
                    query = ResourcesWithSSHOrSSLPasswordResetQuery.getPasswordSecureChangeListViewSQLQuery();
                    break;
                case "TelnetPasswordChangeList":
                case "TelnetPasswordChangeListDummy1":
                case "XlsTelnetPasswordChangeList":
                    query = ResourcesWithTelnetPasswordResetQuery.getTelnetPasswordChangeListViewSQLQuery();
                    break;
                case "XlsPasswordDeletedAuditForPci":
                    query = PasswordsDeletedAuditForPCIQuery.getXlsPasswordDeletedAuditForPciViewSQLQuery();
                    break;
                case "XlsPasswordModifiedAuditForPci":
                    query = PasswordsModifiedAuditForPCIQuery.getXlsPasswordModifiedAuditForPciViewSQLQuery();
                    break;
                case "XlsPasswordAuditForPci":
                    query = PasswordsAddedAuditForPCIQuery.getXlsPasswordAuditForPciViewSQLQuery();
                    break;
                case "PasswordRetrievedSSHAuditForISO27001":
                    // The six ISO 27001 retrieval cases differ only in the literal connection-type
                    // label handed to the same builder.
                    query = PasswordRetrievedAuditForISO27001Query.getPasswordRetrievedAuditForISO27001ViewSQLQuery("SSH");
                    break;
                case "PasswordRetrievedSQLAuditForISO27001":
                    query = PasswordRetrievedAuditForISO27001Query.getPasswordRetrievedAuditForISO27001ViewSQLQuery("SQL");
                    break;
                case "PasswordRetrievedTelnetAuditForISO27001":
                    query = PasswordRetrievedAuditForISO27001Query.getPasswordRetrievedAuditForISO27001ViewSQLQuery("Telnet");
                    break;
                case "PasswordRetrievedRDPAuditForISO27001":
                    query = PasswordRetrievedAuditForISO27001Query.getPasswordRetrievedAuditForISO27001ViewSQLQuery("Remote Desktop");
                    break;
                case "PasswordRetrievedWRDPAuditForISO27001":
                    query = PasswordRetrievedAuditForISO27001Query.getPasswordRetrievedAuditForISO27001ViewSQLQuery("Windows Remote Desktop");
                    break;
                case "PasswordRetrievedPuttyAuditForISO27001":
                    query = PasswordRetrievedAuditForISO27001Query.getPasswordRetrievedAuditForISO27001ViewSQLQuery("Putty");
                    break;
                case "AccountListForPCI":
                case "XlsAccountListForPCI":
                    query = AccountListForPCIQuery.getAccountListForPCIViewSQLQuery();
                    break;
                case "AccessControlExcludedUsers":
                    // The resource-group argument is always null for the on-screen view. The Xls
                    // variants below pass RESGRPID instead.
                    query = AccessControlUsersQuery.getAccessControlExcludeUserQuery(request.getParameter("RESOURCEID"), null, loginUserId);
                    break;
                case "XlsAccessControlExcludedUsers":
                case "XlsResGrpAccessControlExcludedUsers":
                    query = AccessControlUsersQuery.getAccessControlExcludeUserQuery(request.getParameter("RESOURCEID"), resourceGroupId, loginUserId);
                    break;
                case "PassDashBrdUnsharedDetails":
                    // The on-screen and Xls unshared-details cases both pass the VIEWNAME request
                    // parameter through unchanged, but call different builder methods.
                    query = PasswordUnSharedDetailsQuery.getPassDashBrdUnsharedDetailsViewSQLQuery(requestViewName);
                    break;
                case "XlsPassDashBrdUnsharedDetails":
                    query = PasswordUnSharedDetailsQuery.getXlsPassDashBrdUnsharedDetailsViewSQLQuery(requestViewName);
                    break;
                case "PasswordAuditForReport":
                    // ACCID must be present and numeric. Long.parseLong throws
                    // NumberFormatException on null or non-numeric input.
                    query = PasswordActivityQuery.getPasswordAuditForReportViewSQLQuery(Long.parseLong(request.getParameter("ACCID")));
                    break;
                case "PassDashBrdSyncDetails":
                    // The three dashboard-detail cases pass a status value paired with the column
                    // that holds it, such as "Expired" with EXPIRYSTATUS.
                    query = PasswordDashBoardDetailsQuery.getPassDashBrdDetailsViewSQLQuery("InValid", "PASSWRDSYNCSTATUS");
                    break;
                case "PassDashBrdViolDetails":
                    query = PasswordDashBoardDetailsQuery.getPassDashBrdDetailsViewSQLQuery("Non-Compliant", "COMPLIANTSTATUS");
                    break;
                case "PassDashBrdExpDetails":
                    query = PasswordDashBoardDetailsQuery.getPassDashBrdDetailsViewSQLQuery("Expired", "EXPIRYSTATUS");
                    break;
                case "AlertListForDays":
                case "XlsAlertListFor7Days":
                case "AlertListForDaysDummy1":
                case "AlertListForDaysDummy2":
                case "AlertListForDaysDummy3":
                    query = PasswordAlertListForLastSevenDays.getAlertListFor7DaysViewSQLQuery();
                    break;

                case "SecureConnectionList":
                case "SecureConnectionListDummy1":
                    query = SecureLDAPMailADServerConnectionsQuery.getPasswordChangedForDaysSQLQuery();
                    break;
                case "AccessControlExcludedGroups":
                case "XlsAccessControlExcludedGroups":
                    query = AccessControlUsersQuery.getAccessControlExcludeGroupQuery(request.getParameter("RESOURCEID"));
                    break;
                case "UserGroupListOfUser":
                case "UserGroupListOfUserForPdf":
                    // Long.valueOf fails on a missing USERID in the same way parseLong does.
                    query = UserGroupListQuery.getUsersPasswordNotChangedViewSQLQuery(Long.valueOf(request.getParameter("USERID")));
                    break;
                case "AuthenticationList":
                    query = AuthenticationListQuery.getAuthenticationLisViewSQLQuery();
                    break;
                case "MSPUserAuditDashBoard":
                    // The dashboard time bounds and operation filters are forwarded as raw strings
                    // from StartingTime, EndingTime, OPERATIONTYPECRITERIA and OperationType.
                    query = UserActivityDashboardChartQuery.getMSPUserAuditDashBoardViewSQLQuery(langId, startTime, endTime, operationTypeCriteria, operationType);
                    break;
                case "ACRecordedSessionDashBoard":
                    query = RecordedSessionDashboardQuery.getACRecordedSessionDashBoardViewSQLQuery(startTime, endTime);

                    break;
                case "MSPResourceAuditDashBoard":
                    // The resource audit dashboard also forwards the "server" parameter, on top of
                    // the arguments the user audit dashboard takes.
                    query = ResourceAuditDashboardQuery.getMSPResourceAuditDashBoardViewSQLQuery(langId, startTime, endTime, operationTypeCriteria, operationType, requestServer);

                    break;
                case "XlsUserImportedFromAD":
                case "XlsUserImportedFromADDummyNERC":
                    // AD and LDAP imports share one builder. They differ only in which request
                    // parameter, OPRTYPEAD or OPRTYPELDAP, supplies the operation type.
                    query = UsersImportedFromLDAPQuery.getXlsUserImportedFromLDAPViewSQLQuery(request.getParameter("OPRTYPEAD"), langId);

                    break;
                case "XlsUserImportedFromAzureAD":
                case "XlsUserImportedFromAzureADDummyNERC":
                    query = UsersImportedFromAzureADQuery.getXlsUserImportedFromAzureADViewSQLQuery(langId);

                    break;
                case "XlsUserImportedFromLDAP":
                case "XlsUserImportedFromLDAPDummyNERC":
                    query = UsersImportedFromLDAPQuery.getXlsUserImportedFromLDAPViewSQLQuery(request.getParameter("OPRTYPELDAP"), langId);

                    break;
                case "OwnershipChangedAudit":
                    // The two ownership cases pass the OPRTYPE parameter unparsed.
                    query = UserResourceOwnerShipTransferredQuery.getOwnershipChangedAuditViewSQLQuery(oprtypeParam);

                    break;
                case "TransferOwnershipAudit":
                    query = ResourceOwnershipTransferQuery.getTransferOwnershipAuditViewSQLQuery(oprtypeParam);

                    break;
                case "UserAuditForReport":
                    // This case uses the same start and end strings built earlier. Outside the Xls
                    // defaults they rely on START_DATE and END_DATE being sent.
                    query = UserAuditForLastTenDaysQuery.getUserAuditForReportViewSQLQuery(langId, Long.valueOf(request.getParameter("USERID")), startDate, endDate);

                    break;
                case "ResGrpSharedUserGrpList":
                case "XlsResGrpSharedUserGrpList":
                    // RESGRPID must be numeric. The parse happens before the builder runs, so a
                    // missing value fails this view immediately.
                    query = ResourceGroupSharedUserGroupQuery.getResGrpSharedUserGrpListViewSQLQuery(Long.parseLong(resourceGroupId));

                    break;
                case "ResSharedUserGrpList":
                case "XlsResSharedUserGrpList":
                    query = ResourceSharedUserGroupQuery.getResSharedUserGrpListSQLQuery(Long.parseLong(request.getParameter("RESOURCEID")));

                    break;
                case "ResourceAuditForReport":
                case "XlsResourceAuditForReport":
                    // Both the resource id and the language id are parsed to long here. A
                    // non-numeric language id makes this view fail with NumberFormatException.
                    query = ResourceAuditTrailsLastTenDaysQuery.getResourceAuditForReportSQLQuery(startDate, endDate, Long.parseLong(request.getParameter("RESOURCEID")), Long.parseLong(langId));

                    break;
                case "UserResGrpShared":
                case "UserResGrpSharedForPdf":
                case "XlsResGrpSharedToUser":
                    // USERID is the user being reported on. It is independent of loginUserId,
                    // which identifies the caller.
                    query = ResourceGroupToUserGroupAccessDetailsQuery.getUserResGrpSharedSQLQuery(Long.parseLong(request.getParameter("USERID")));

                    break;
                case "ResGrpSharedUsersList":
                case "XlsResGrpSharedUsersList":
                    query = ResourceGroupSharedToUsersQuery.getResGrpSharedUsersListSQLQuery(Long.parseLong(resourceGroupId), Long.parseLong(langId));

                    break;
                case "SuperUserResGrpShared":
                case "SuperUserResGrpSharedForPdf":
                case "XlsResGrpSharedToSuperUser":
                    query = SuperUserResourceGroupSharedQuery.getSuperUserResGrpSharedSQLQuery(Long.parseLong(request.getParameter("USERID")));

                    break;
                case "XlsUserResGrpShared":
                    query = UserResourceGroupSharedQuery.getUserAuditForReportViewSQLQuery();

                    break;
                case "ResourceSharedUsers":
                    query = ResourceSharedUsersQuery.getResourceSharedUsersSQLQuery(Long.parseLong(langId), Long.parseLong(request.getParameter("RESOURCEID")));

                    break;
                case "RoleBasedUserList":
                    // USERROLE is passed through as a raw string and may be null.
                    query = RoleBasedUserListQuery.getRoleBasedUserListViewSQLQuery(Long.parseLong(langId), userRole);

                    break;
                case "AccessControlAdmins":
                case "XlsAccessControlAdmins":
                case "XlsResGrpAccessControlAdmins":
                    // The admin cases take the caller's loginUserId together with RESOURCEID and
                    // RESGRPID. RESGRPID is null for the plain on-screen view.
                    query = AccessControlUsersQuery.getAccessControlApprovalUserQuery(request.getParameter("RESOURCEID"), resourceGroupId, loginUserId);

                    break;
                case "AccessControlAdminGroups":
                    // The on-screen view passes true and the Xls export passes false to the same
                    // approval-group builder.
                    query = AccessControlUsersQuery.getAccessControlApprovalUserGroupQuery(request.getParameter("RESOURCEID"), true);

                    break;
                case "XlsAccessControlAdminGroups":
                    query = AccessControlUsersQuery.getAccessControlApprovalUserGroupQuery(request.getParameter("RESOURCEID"), false);

                    break;
                case "XlsUsrGrpResGrpList":
                    query = UserGroupResourceGroupQuery.getXlsUsrGrpResGrpListViewSQLQuery();

                    break;
                case "XlsUserGroupMemberList":
                    query = UserGroupMemberListQuery.getXlsUserGroupMemberListViewSQLQuery(Long.parseLong(langId));

                    break;
                case "XlsResGrpPassComplianceView":
                case "XlsResGrpPassExpiryView":
                case "XlsResGrpPassIntegrityView":
                    // RESGRPID may carry several values here. They are read through
                    // AuthorizationUtil.getParameterValues as an array, unlike the single-value
                    // RESGRPID parses elsewhere.
                    query = ResourceGroupPasswordReportQuery.getXlsResGrpPassComplianceViewViewSQLQuery(AuthorizationUtil.getParameterValues(request, "RESGRPID"));

                    break;
                case "WebUserReportList":
                case "WebAndRestUserReportList":
                    // The view name is forwarded so one builder can serve both the web-only and
                    // web-plus-REST user lists.
                    query = WebUsersReportQuery.getUsersWithRoleDummyNERCViewSQLQuery(Long.parseLong(langId), viewName);

                    break;
                case "UsrGrpResGrpList":
                case "UsrGrpResGrpListForPdf":
                case "XlsUsrGrpResGrp":
                    // USERGRPID must be numeric, and it is a different parameter name from the
                    // USRGRPID read by the user-group sharing cases below.
                    query = UserGroupToResourceGroupAccessQuery.getUsrGrpResGrpListViewSQLQuery(Long.parseLong(request.getParameter("USERGRPID")));

                    break;
                case "UsersResourceAuditForReport":
                    query = UserResourceAuditReportQuery.getUsersResourceAuditForReportViewSQLQuery(startDate, endDate, Long.parseLong(request.getParameter("USERID")), Long.parseLong(langId));

                    break;
                case "UserLoggedInDetail":
                    query = UserLoggedInDetailsReportQuery.getUserLoggedInDetailViewSQLQuery(Long.parseLong(langId));

                    break;
                case "UserGroupMemberList":
                case "UserGroupMemberListForPdf":
                case "XlsUserGroupMembers":
                    query = UserGroupMemberListQuery.getUserGroupMemberListViewSQLQuery(Long.parseLong(langId), Long.parseLong(request.getParameter("USERGRPID")));

                    break;
                case "UnGroupedUserList":
                    query = UngroupedUserListQuery.getUnGroupedUserListViewSQLQuery(Long.parseLong(langId));

                    break;
                case "SuperAdminUserLoggedIn":
                    query = SuperAdminUserLoggedInQuery.getSuperAdminUserLoggedInViewSQLQuery(Long.parseLong(langId));

                    break;
                case "sdkUserReportList":
                    query = SDKUserReportListQuery.getSdkUserReportListViewSQLQuery(Long.parseLong(langId));

                    break;
                case "ScheduleNotifyConfigured":
                    query = ResourceGroupScheduleNotifyConfiguredQuery.getScheduleNotifyConfiguredViewSQLQuery();

                    break;
                case "RoleBasedUserLoggedIn":
                    query = RoleBasedUserLoggedInListQuery.getRoleBasedUserLoggedInViewSQLQuery(Long.parseLong(langId), userRole);

                    break;
                case "ResourceGroupAudit":
                case "XlsResourceGroupAudit":
                    // This case combines the persistence user id from the principal with a parsed
                    // RESGRPID. Without a principal it passes 0 as the user.
                    query = ResourceGroupAuditQuery.getResourceGroupAuditViewSQLQuery(Long.parseLong(langId), persistenceUserId, Long.parseLong(resourceGroupId));

                    break;
                case "ResourceGroupPassInetgrity":
                case "ResourceGroupPassCompilance":
                case "ResourceGroupPassExpiry":
                case "ResGrpPassDistribution":
                    query = ResourceGroupReportQuery.getResGroupResReportViewSQLQuery(AuthorizationUtil.getParameterValues(request, "RESGRPID"));

                    break;
                case "ResGroupIntegrityAccount":
                case "ResGroupInventoryAccount":
                case "ResGroupExpiryAccount":
                case "ResGroupPassViolation":
                    // Each case in this group needs a single numeric RESOURCEID plus a possibly
                    // multi-valued RESGRPID.
                    query = AccountsInResourceGroupReportQuery.getResGroupAccountReportViewSQLQuery(Long.parseLong(request.getParameter("RESOURCEID")), AuthorizationUtil.getParameterValues(request, "RESGRPID"));

                    break;
                case "RDPGroupAuditWithoutFilter":
                case "XlsRecordedSessionsAudit":
                    query = RDPResourceGroupAuditQuery.getRDPGroupAuditCVViewSQLQuery(persistenceUserId, Long.parseLong(resourceGroupId));

                    break;
                case "RestApiUserListReport":
                    query = EnableDisableAPISDKAccessQuery.getChangeRolesTableViewSQLQuery(Long.parseLong(langId));

                    break;
                case "ActionConfigured":
                    query = ResourceGroupActionsConfiguredQuery.getChangeRolesTableViewSQLQuery();

                    break;
                case "UserGroupsWithOrganizationAccess":
                    // ID is the organization id and must be numeric for both organization cases.
                    query = OrganizationListQuery.getUserGroupsWithOrganizationAccessSQLQuery(Long.parseLong(orgId));

                    break;
                case "UsersWithOrganizationAccess":
                case "UsersWithUserLevelOrganizationAccess":
                    // The view name tells the builder whether to list users with direct access or
                    // with user-level organization access.
                    query = OrganizationListQuery.getUsersWithOrganizationAccessViewSQLQuery(viewName, Long.parseLong(langId), Long.parseLong(orgId));

                    break;
                case "ResourceNotInResourceGroup":
                case "XlsResourceNotInResourceGroup":
                    query = ResourcesNotInResourceGroupQuery.getResourceNotInResourceGroupSQLQuery();

                    break;
                case "UserResSharedAccountView":
                    // From here on, most cases return straight from the switch. Nothing runs after
                    // the switch except returning query, so returning early and
                    // assigning-then-breaking give the same result.
                    Long resourceId = Long.parseLong(request.getParameter("RESOURCEID"));
                    Long userId = Long.parseLong(request.getParameter("USERID"));

                    return UserResourceSharedAccountViewQuery.getUserResSharedAccountViewQuery(resourceId, userId);
                case "XlsGroupPasswords":
                    String[] resourceGroupIdArr = AuthorizationUtil.getParameterValues(request, "GROUPID");

                    // An empty result is padded with 0, so the list handed to the export builder
                    // is never empty. When no group yields any ids it contains only 0.
                    List<Long> resourceGroupIdList = PasswordHandler.getResGrpAccIds(resourceGroupIdArr);
                    if (resourceGroupIdList.isEmpty()) {
                        resourceGroupIdList.add(0L);
                    }

                    return ResourceGroupPasswordsExportQuery.getXlsGroupPasswordsQuery(request, resourceGroupIdList);
                case "CritResOfResourceGroup":
                case "ResOfResourceGroup":
                    return ResourceOfResourceGroupReportQuery.getResOfResourceGroupQuery(request);
                case "ExportPasswordView":
                    String[] groupIdArr = AuthorizationUtil.getParameterValues(request, "GROUPID");
                    String folderId = request.getParameter("FOLDERID");
                    // A missing FOLDERID becomes 0. A present but non-numeric value throws
                    // NumberFormatException.
                    Long userFolderId = folderId != null ? Long.valueOf(folderId) : 0L;

                    JSONObject searchObject = PasswordsExportViewQuery.getSearchDataFromRequest(request);
                    // Besides the search data parsed from the request, the export builder receives
                    // the caller's loginUserId and remote host.
                    String ipAddress = ClientUtil.getRemoteHost(request);

                    return PasswordsExportViewQuery.getExportPasswordViewQuery(searchObject, loginUserId, groupIdArr, userFolderId, ipAddress);
                case "ResGrpAccountView":
                    return ResourceGroupReportAccountQuery.getExportPasswordViewQuery(request);
                case "UserResourceShared":
                    // new Long(String) parses the same way Long.parseLong does. The userId
                    // variable declared in an earlier case is reused because all cases share one
                    // switch scope.
                    userId = new Long(request.getParameter("USERID"));
                    // Boolean.parseBoolean yields false for a missing parameter or any value other
                    // than a case-insensitive "true".
                    boolean isManagedOwned = Boolean.parseBoolean(request.getParameter("isManagedOwned"));
                    return UserAccessibleResourcesQuery.getUserResourceSharedQuery(userId, isManagedOwned);
                case "SuperPasswordSharedView":
                    resourceId = Long.parseLong(request.getParameter("RESOURCEID"));
                    userId = Long.parseLong(request.getParameter("USERID"));
                    return SuperUserPasswordsSharedQuery.getSuperPasswordSharedViewQuery(resourceId, userId);
                case "SuperResSharedView":
                    userId = Long.parseLong(request.getParameter("USERID"));
                    return SuperUserAccessibleResourcesQuery.getSuperResSharedViewQuery(userId);
                case "XlsUserGrpResShared":
                    // USRGRPID is parsed here, and the same variable is reused by the next case.
                    Long userGroupId = Long.parseLong(request.getParameter("USRGRPID"));
                    return UserGroupAccessibleResourcesQuery.getXlsUserGrpResSharedQuery(request, userGroupId);
                case "UserGrpResSharedView":
                    userGroupId = Long.parseLong(request.getParameter("USRGRPID"));
                    // The third argument is always null for the on-screen view.
                    return UserGroupAccessibleResourcesQuery.getUserGrpResSharedViewQuery(request, userGroupId, null);
                case "AccountAccessControlAdminGroups":
                    // A missing ACCOUNTID defaults to "0", so the account-level access control
                    // cases never fail on absence. A non-numeric value still throws.
                    long accountId = Long.parseLong(Optional.ofNullable(request.getParameter("ACCOUNTID")).orElse("0"));

                    return AccountAccessControlAdminGroupsQuery.getQuery(accountId);
                case "AccountAccessControlAdmins":
                    accountId = Long.parseLong(Optional.ofNullable(request.getParameter("ACCOUNTID")).orElse("0"));

                    return AccountAccessControlAdminsQuery.getQuery(accountId);
                case "AccountAccessControlExcludedGroups":
                    accountId = Long.parseLong(Optional.ofNullable(request.getParameter("ACCOUNTID")).orElse("0"));

                    return AccountAccessControlExcludedGroupsQuery.getQuery(accountId);
                case "AccountAccessControlExcludedUsers":
                    accountId = Long.parseLong(Optional.ofNullable(request.getParameter("ACCOUNTID")).orElse("0"));

                    return AccountAccessControlExcludedUsersQuery.getQuery(accountId);
                case "AllUserAccesedResource":
                case "XlsAllUserAccesedResource":
                    // This user id comes from PasstrixliteUtil without the request, unlike
                    // persistenceUserId and loginUserId above.
                    long userId1 = PasstrixliteUtil.getUserId();
                    List<Long> accountIdList = PMPReportUtils.getAllUserAccessResourceId();

                    return AllUserAccesedResourceQuery.getQuery(userId1, accountIdList);
                case "XlsAccountAccessControlAdminGroups":
                    // The four Xls account access-control exports take no request input at all.
                    return XlsAccountAccessControlAdminGroupsQuery.getQuery();
                case "XlsAccountAccessControlAdmins":
                    return XlsAccountAccessControlAdminsQuery.getQuery();
                case "XlsAccAccessControlExcludedGroups":
                    return XlsAccAccessControlExcludedGroupsQuery.getQuery();
                case "XlsAccountAccessControlExcludedUsers":
                    return XlsAccountAccessControlExcludedUsersQuery.getQuery();
                case "SQLAdvancedALSearchResult":
                    // This builder receives the whole view context rather than extracted
                    // parameters.
                    return SQLAdvancedALSearchResultQuery.getQuery(viewCtx);
                case "XlsUserAccessPasswordList":
                    // USERID must be present and numeric, or Long.valueOf throws.
                    return UserAccessPasswordList.getQuery(Long.valueOf(request.getParameter("USERID")));
            }
        }

        // Views matched by an assigning case get their built query here. Unmatched or null view
        // names get null.
        return query;
    }

    /**
     * The managed MSP condition is added first, then the inherited criteria handling always runs.
     * Because any exception is caught and logged, a failure while adding the MSP condition never
     * stops super.setCriteria.
     */
    @Override
    public void setCriteria(SelectQuery query, ViewContext viewCtx) {
        try {
            // The name is used unstripped here, so membership in the managed view list is tested
            // against the exact configured name, including any numeric suffix.
            String viewName = viewCtx.getModel().getViewName();

            // All three checks must hold: MSP is enabled, the current thread has no MSP org, and
            // the view is listed. If any is false, the query reaches the superclass unchanged.
            if (MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread() && MSPConstants.MANAGED_MSP_VIEWNAME_LIST.contains(viewName)) {
                recursivelySetManagedMSPCriteria(query);
            }

            // This message is logged on every call, whether or not the condition was added.
            LOGGER.info("Dummy - BYEPASSOVERALLCRITERIA - set");
        } catch (Exception exception) {
            LOGGER.severe(() -> " Exception while setting criteria" + exception);
        }
        super.setCriteria(query, viewCtx);
    }


    /**
     * The condition is applied to the outer query and then, depth first, to the subquery of every
     * derived table, so nested selects over AaaUser are narrowed too. Anything that is not a
     * SelectQuery is neither changed nor descended into, and the recursion ends at queries with no
     * derived tables.
     */
    private static void recursivelySetManagedMSPCriteria(Query query) {
        if (query instanceof SelectQuery) {
            SelectQuery selectQuery = (SelectQuery) query;

            setManagedMSPCriteria(selectQuery);

            List<DerivedTable> derivedTableList = selectQuery.getDerivedTables();
            for (DerivedTable derivedTable : derivedTableList) {
                recursivelySetManagedMSPCriteria(derivedTable.getSubQuery());
            }
        }
    }

    /**
     * Decides from a single query level whether AaaUser is involved. It checks join base and
     * referenced table names and the table alias of each select column. When AaaUser is found, it
     * ANDs a NOT_EQUAL check on AaaUser.DESCRIPTION onto any existing criteria, or installs it
     * alone if the query had none. A query that reaches AaaUser only by some other alias or
     * through criteria is left unchanged.
     */
    private static void setManagedMSPCriteria(SelectQuery query) {
        List<String> joinBaseTableList = query.getJoins().stream().map(Join::getBaseTableName).collect(Collectors.toList());
        List<String> joinReferencedTableList = query.getJoins().stream().map(Join::getReferencedTableName).collect(Collectors.toList());
        List<String> columnTableAliasList = query.getSelectColumns().stream().map(Column::getTableAlias).collect(Collectors.toList());

        boolean containsAaaUserInJoin = (joinBaseTableList.contains("AaaUser") || joinReferencedTableList.contains("AaaUser"));
        boolean containsAaaUserInColumnTableAliasList = columnTableAliasList.contains("AaaUser");

        if (containsAaaUserInJoin || containsAaaUserInColumnTableAliasList) {
            Criteria managedMSPCriteria = new Criteria(new Column("AaaUser", "DESCRIPTION"), MANAGED_MSP_CRITERIA_STRING, QueryConstants.NOT_EQUAL);
            Criteria queryCriteria = query.getCriteria();
            // Calling this more than once on the same query ANDs the condition in again, because
            // nothing checks whether it is already present.
            query.setCriteria(queryCriteria != null ? queryCriteria.and(managedMSPCriteria) : managedMSPCriteria);
        }
    }

    /**
     * Resolves the active filter for a view and publishes it through view-context state. The
     * filter name is taken from SELFILTER in the request, then from saved state, then from the
     * configured default in the ACTableFilterListRel row. A transient EXTFILTERQUERY overrides the
     * filter looked up by name. The return value is whatever criteria sits under the FILTER
     * transient key. That key is only written when a name was found; otherwise the value left by
     * any earlier write is returned.
     */
    public static Criteria getFilterCriteria(ViewContext viewCtx) throws Exception {
        Criteria filterCriteria = null;
        HttpServletRequest request = viewCtx.getRequest();
        Row filterRow = viewCtx.getModel().getViewConfiguration().getRow("ACTableFilterListRel");
        // Row fields are read by position. Index 2 is the filter list id, 3 the default filter
        // name, 4 the config list id, and 5 the edit flag.
        Long filterListId = (Long) filterRow.get(2);
        Long filterConfigListName = (Long) filterRow.get(4);
        Criteria criteria = new Criteria(new Column("ACFilterConfigList", "ID"), filterConfigListName, QueryConstants.EQUAL);
        // The edit flag is cast and unboxed, so a null in that column throws a
        // NullPointerException here.
        Boolean bool = (Boolean) filterRow.get(5);
        request.setAttribute("ISEDIT", bool);
        // When editing is on, the controller view name is looked up from the cached
        // ACFilterConfigList data, matched on the config list id, and exposed as a request
        // attribute.
        if (bool) {
            DataObject dobject = DataUtils.getFromCache("FilterConfiguration", "ACFilterConfigList", "ID", filterRow.get("FILTERCONFIGLISTNAME"));
            String controllerViewName = (String) dobject.getValue("ACFilterConfigList", 3, criteria);
            request.setAttribute("controllerViewName", controllerViewName);
        }
        String filterName = request.getParameter("SELFILTER");
        if (filterName == null) {
            // trying to take the filter name from the loaded state
            filterName = (String) viewCtx.getStateOrURLStateParameter("SELFILTER");
        }
        if (filterName == null) {
            filterName = (String) filterRow.get(3);
        }
        if (filterName != null) {
            // The chosen name is saved back into state, so later requests that omit SELFILTER keep
            // the same filter.
            viewCtx.setStateOrURLStateParam("SELFILTER", filterName);
            Object filter = (viewCtx.getTransientState("EXTFILTERQUERY"));
            if (filter == null) {
                filter = FilterAPI.getFilter(filterListId, filterName);
            }
            viewCtx.setTransientState("FILTER", filter);
        }
        // The filter model is built for the current account and marked with the selected name,
        // which may be null when no filter name was found.
        FilterModel filterModel = FilterAPI.getFilterModel(filterListId, AuthenticationUtil.getAccountID());
        filterModel.setSelectedFilter(filterName);
        viewCtx.setTransientState("FILTERMODEL", filterModel);
        filterCriteria = (Criteria) viewCtx.getTransientState("FILTER");
        return filterCriteria;
    }

    /**
     * Maps a custom report's duration type to a start bound. LAST_7_DAYS, LAST_15_DAYS and
     * LAST_30_DAYS step back that many days from today. PREVIOUS_MONTH gives day 1 of the previous
     * month. Any other type keeps today. Any exception during lookup, including a null duration
     * type in the switch, is logged and today is kept. The result always ends with " 00:00:00", so
     * LAST_7_DAYS yields the date seven days back at midnight.
     */
    public static String getStartDate(String viewName) throws Exception {
        Calendar now = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String timeString = "00:00:00";
        // Today is formatted before the lookup, so this value is what remains if anything inside
        // the try block fails.
        String startDate = formatter.format(now.getTime());
        try {
            int daysOffset = 0;
            String crDurType = (String)CustomReportUtils.getCRViewDetails(CustomReportUtils.getCRViewID(viewName)).get("CRDURATIONTYPE");
            switch (crDurType) {
                case "LAST_7_DAYS":
                    daysOffset = -7;
                    break;
                case "LAST_15_DAYS":
                    daysOffset = -15;
                    break;
                case "LAST_30_DAYS":
                    daysOffset = -30;
                    break;
                // Stepping back one month first clamps the day when the previous month is shorter,
                // for example from the 31st to the previous month's last day. Setting the minimum
                // day of month then moves it to the 1st. The PREVIOUS_MONTH branch leaves
                // daysOffset at 0, so the day shift below is skipped.
                case "PREVIOUS_MONTH":
                    now.add(Calendar.MONTH, -1);
                    now.set(Calendar.DATE, now.getActualMinimum(Calendar.DAY_OF_MONTH));
                    break;

            }
            if (daysOffset != 0) {
                now.add(Calendar.DAY_OF_YEAR, daysOffset);
            }
            startDate = formatter.format(now.getTime());
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Got exception in getStartDate ", exception.getMessage());
        }
        StringBuilder sbStartDate = new StringBuilder(startDate);

        sbStartDate.append(" ").append(timeString);
        startDate = sbStartDate.toString();
        return startDate;
    }

    /**
     * Returns an end bound that pairs with getStartDate. PREVIOUS_MONTH gives the last day of the
     * previous month, and every other duration type, or any failure, gives today. The time "
     * 23:59:59" is appended, so the bound takes in the whole final day.
     */
    public static String getEndDate(String viewName) throws Exception {
        Calendar now = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String timeString = "23:59:59";
        String endDate = formatter.format(now.getTime());

        try {
            Long crViewId = CustomReportUtils.getCRViewID(viewName);
            Hashtable crviewDetails = CustomReportUtils.getCRViewDetails(crViewId);
            String crDurType = (String) crviewDetails.get("CRDURATIONTYPE");

            if ("PREVIOUS_MONTH".equals(crDurType)) {
                now = (Calendar) now.clone();
                now.add(Calendar.MONTH, -1);
                // getActualMaximum is taken after the month step, so the result follows the real
                // length of that month, such as 28, 29, 30 or 31.
                now.set(Calendar.DATE, now.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
            endDate = formatter.format(now.getTime());
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Got exception in getEndDate ", exception.getMessage());
        }

        // Both date helpers build the result the same way: a "yyyy-MM-dd" day, a single space,
        // then a fixed time of day.
        StringBuilder sbEndDate = new StringBuilder(endDate);

        sbEndDate.append(" ").append(timeString);
        endDate = sbEndDate.toString();
        return endDate;
    }

}
