/*
 * Builds the SelectQuery behind each named table view and then adjusts its criteria before the
 * table is rendered. fetchAndCacheSelectQuery removes a trailing underscore-and-digits suffix from
 * the view name, reads request parameters, and hands off to a view-specific query builder chosen
 * by that name. setCriteria removes the same suffix, adds restrictions on session type and
 * managed-MSP users for some views, and then tries a chain of search-criteria handlers. If no
 * handler claims the view, or if one throws, setCriteria falls back to the inherited setCriteria.
 * getModelAsJSON passes the parent's JSON through PMPFilterHandler before returning it.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.components.filter.web.FilterAPI;
import com.adventnet.client.components.filter.web.FilterModel;
import com.adventnet.client.components.table.TableViewState;
import com.adventnet.client.components.table.web.TableUtil;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.MSPConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.NestedGroupUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.TrashConstant;
import com.adventnet.passtrix.TrashHandler;
import com.adventnet.passtrix.client.controller.UserTableView.core.UserQueryHandler;
import com.adventnet.passtrix.client.controller.UserTableView.core.UserTableRoleManager;
import com.adventnet.passtrix.client.controller.pmpcontroller.PMPEmberTableController;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.entity.ResourceDiscoveryStatusViewQuery;
import com.adventnet.passtrix.entity.accesscontrol.AccessPolicyConflictListQuery;
import com.adventnet.passtrix.entity.accesscontrol.RequestReleaseCompleteViewQuery;
import com.adventnet.passtrix.entity.accesscontrol.RequestReleaseViewQuery;
import com.adventnet.passtrix.entity.accounts.AccountTrashQuery;
import com.adventnet.passtrix.entity.accounts.ExpiredViolatedConflictingPasswordsQuery;
import com.adventnet.passtrix.entity.accounts.FavouriteAndRecentPasswordQuery;
import com.adventnet.passtrix.entity.accounts.GlobalSearchDetailedViewQuery;
import com.adventnet.passtrix.entity.accounts.PasswordsOfResourceQuery;
import com.adventnet.passtrix.entity.accounts.PasswordsTabQuery;
import com.adventnet.passtrix.entity.activedirectory.ADResourceSyncScheduleDetailView;
import com.adventnet.passtrix.entity.activedirectory.ADUserSyncScheduleDetailView;
import com.adventnet.passtrix.entity.agents.AgentListTableQuery;
import com.adventnet.passtrix.entity.landingserver.LandingServerConnectionAssociationQuery;
import com.adventnet.passtrix.entity.organization.OrganizationListQuery;
import com.adventnet.passtrix.entity.resourcegroups.ResourceAssociationToResourceGroupQuery;
import com.adventnet.passtrix.entity.resourcegroups.ResourceGroupPasswordsQuery;
import com.adventnet.passtrix.entity.resourcegroups.ResourceGroupViewQuery;
import com.adventnet.passtrix.entity.resources.ResourceAuditQuery;
import com.adventnet.passtrix.entity.resources.ResourceTrashQuery;
import com.adventnet.passtrix.entity.resources.ResourcesTabQuery;
import com.adventnet.passtrix.entity.role.ChangeRolesTableQuery;
import com.adventnet.passtrix.entity.role.CustomRoleRequestQuery;
import com.adventnet.passtrix.entity.schedule.DiscoveryScheduleListQuery;
import com.adventnet.passtrix.entity.schedule.SuperAdminUserCreatedScheduleQuery;
import com.adventnet.passtrix.entity.schedule.SystemScheduleListViewQuery;
import com.adventnet.passtrix.entity.schedule.UserCreatedScheduleListViewQuery;
import com.adventnet.passtrix.entity.sdk.SdkClientAuditQuery;
import com.adventnet.passtrix.entity.sessionrecording.SessionRecordingViewQuery;
import com.adventnet.passtrix.entity.share.AccountToUserGroupShareQuery;
import com.adventnet.passtrix.entity.share.AnyEntityToUserShare;
import com.adventnet.passtrix.entity.share.BulkAccountToUserGroupShareQuery;
import com.adventnet.passtrix.entity.share.BulkAccountToUserShareQuery;
import com.adventnet.passtrix.entity.share.BulkResourceGroupToUserGroupShareQuery;
import com.adventnet.passtrix.entity.share.BulkResourceGroupToUserShareQuery;
import com.adventnet.passtrix.entity.share.BulkResourceToUserGroupShareQuery;
import com.adventnet.passtrix.entity.share.BulkResourceToUserShareQuery;
import com.adventnet.passtrix.entity.share.ResourceGroupToUserGroupShareQuery;
import com.adventnet.passtrix.entity.share.ResourceToUserGroupShareQuery;
import com.adventnet.passtrix.entity.usergroup.AddUserGroupQuery;
import com.adventnet.passtrix.entity.usergroup.UserGroupListTableQuery;
import com.adventnet.passtrix.entity.users.EnableDisableAPISDKAccessQuery;
import com.adventnet.passtrix.entity.users.UserAuditQuery;
import com.adventnet.passtrix.entity.users.UserEnableTwoFactorAuthQuery;
import com.adventnet.passtrix.entity.users.UserFolderTableQuery;
import com.adventnet.passtrix.entity.users.UserListTableQuery;
import com.adventnet.passtrix.entity.users.UsersTrashQuery;
import com.adventnet.passtrix.entity.users.UsersWithSuperAdminPrivilegeQuery;
import com.adventnet.passtrix.menuhandler.PMPFilterHandler;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.sessionrecording.constants.SessionRecordingConstants;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataAccessException;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.authentication.AuthenticationUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Optional;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Overrides three hooks of the inherited table controller and keeps no instance fields, so every
 * per-request value comes from the ViewContext or its HttpServletRequest. The private helpers
 * apart from overrideSplitSearchCriteria and appendMissingSearchCriteria are static and change
 * only the query they are given.
 */
public class CSRTableQueryController extends PMPEmberTableController {

	private static final Logger LOGGER = Logger.getLogger(ACTableQueryController.class.getName());

	private static Hashtable<String, String> mspCriteriaDetails = new Hashtable<String, String>();

	/**
	 * setManagedMSPCriteria compares this value against AaaUser.DESCRIPTION with comparator 1.
	 * setCriteria also writes it to the log.
	 */
	public static final String MANAGED_MSP_CRITERIA_STRING = "BYEPASSOVERALLCRITERIA";


	/**
	 * Returns null when the view model has no name or the name matches no case, so callers must
	 * handle a null query. Many cases parse request parameters with Long.parseLong, Long.valueOf
	 * or Integer.parseInt, so a missing or non-numeric parameter raises NumberFormatException out
	 * of this method. Cases that end with break and cases that return directly give the same
	 * result, because nothing after the switch changes query.
	 */
	@Override
	public SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
		String viewName = viewCtx.getModel().getViewName();
		HttpServletRequest request = viewCtx.getRequest();
		request.getParameter("ACTION_SOURCE");
		// The user id here comes from the thread-bound PasstrixliteUtil context. Other cases below
		// take it from PersistenceHandler, AuthUtil or AuthenticationUtil instead, so each case
		// keeps the source it already uses.
		long loginUserId = PasstrixliteUtil.getUserId();
		// The language id is looked up from the session user name and kept as a String. Cases that
		// call Long.parseLong(langId) require it to be numeric.
		String langId = I18NUtil.getLanguageId(PasstrixliteUtil.getUserName(viewCtx.getRequest()));
		String requestDomainId = request.getParameter("DOMAINID");
		String requestImportType = ClientUtil.checkAndEscapeSQLValueString(request.getParameter("IMPORTTYPE"));
		String filterName = request.getParameter("SELFILTER");
		// Every parameter is read up front, even when the chosen case ignores it. Cases that do
		// not need these arrays are unaffected if they are absent.
		String[] resourceIdArr = AuthorizationUtil.getParameterValues(request, "RESOURCEID");
		String[] resourceGroupIdArr = AuthorizationUtil.getParameterValues(request, "RESOURCEGROUPID");
		String[] accountIdArr = AuthorizationUtil.getParameterValues(request, "ACCOUNTID");
		String profileType = request.getParameter("profileType");
		String userGroupId = request.getParameter("USERGROUPID");
		String serverName = request.getParameter("server");
		String trashId = request.getParameter("TRASHID");
		String[] selectUserGroupArr = request.getParameterValues("locSelUserGroup");
		String[] deselectUserGroupArr = request.getParameterValues("locDeSelUserGroup");
		String notificationType = request.getParameter("actionType");
		String resGrpId = request.getParameter("resgrp_id");
		String[] selectUserIdArr = request.getParameterValues("locSelUser");
		String[] deselectUserIdArr = request.getParameterValues("locDeSelUser");
		SelectQuery query = null;
		if (viewName != null) {
			// Views opened while a filter is being kept arrive as, for example, "GroupView_1".
			// Only one trailing run of digits is removed: "A_1_2" becomes "A_1", and "Group_View"
			// stays as it is.
			viewName = viewName.replaceFirst("_\\d+$", "");
			// A switch on a String throws NullPointerException for null, which is why it sits
			// inside the viewName null check.
			switch (viewName) {
			case "SuperGroupView":
				query = ResourceGroupViewQuery.getResourceGroupViewSQLQuery(loginUserId, viewCtx);
				break;
			case "GroupView":
				query = ResourceGroupViewQuery.getResourceGroupViewSQLQuery(loginUserId, viewCtx);
				break;
			case "AgentListTable":
				query = AgentListTableQuery.getAgentListSQLQuery(loginUserId, viewCtx);
				break;
			case "DeletePlayRecordedSession":
				query = SessionRecordingViewQuery.getSessionRecordingViewSQLQuery(loginUserId, viewCtx);
				break;
			case "DeleteChatRecordedSession":
				query = SessionRecordingViewQuery.getSessionRecordingViewSQLQuery(loginUserId, viewCtx);
				break;
			case "ACRecordedSession":
				query = SessionRecordingViewQuery.getSessionRecordingViewSQLQuery(loginUserId, viewCtx);
				break;
			case "CustomRoleRequest":
				query = CustomRoleRequestQuery.getCustomRoleRequestSQLQuery(langId);
				break;
			case "ACActiveRemoteSessionInMainDashBoard":
				query = SessionRecordingViewQuery.getActiveSessionRecordingViewSQLQuery(viewCtx);
				break;
			case "ACActiveRemoteSession":
				query = SessionRecordingViewQuery.getActiveSessionRecordingViewSQLQuery(viewCtx);
				break;
			case "SystemScheduleListView":
				query = SystemScheduleListViewQuery.getSessionRecordingViewSQLQuery(viewCtx, langId);
				break;
			case "ADResourceSyncScheduleDetailView":
				// DOMAINID is required here. Long.parseLong(null) throws NumberFormatException.
				query = ADResourceSyncScheduleDetailView.getADResourceSyncScheduleDetailViewSQLQuery(
						Long.parseLong(requestDomainId), requestImportType);
				break;
			case "ADUserSyncScheduleDetailView":
				query = ADUserSyncScheduleDetailView.getADUserSyncScheduleDetailViewSQLQuery(langId,
						Long.parseLong(requestDomainId), requestImportType);
				break;
			case "SuperAdminAlertList":
				query = UsersWithSuperAdminPrivilegeQuery.getSuperAdminUserListViewSQLQuery();
				break;
			case "ResourceToUserSharedFilterTable":
			case "AccountToUserSharedFilterTable":
			case "ResourceGroupToUserSharedFilterTable": {
				// Each id stays null unless its parameter name is present at all. A parameter that
				// is present but empty still fails to parse. AnyEntityToUserShare then chooses the
				// query from OPERATIONTYPE and whichever ids are non-null.
				Long resourceId = request.getParameterMap().containsKey("RESOURCEID")
						? Long.parseLong(request.getParameter("RESOURCEID"))
						: null;
				Long accountId = request.getParameterMap().containsKey("ACCOUNTID")
						? Long.parseLong(request.getParameter("ACCOUNTID"))
						: null;
				Long resourceGroupId = request.getParameterMap().containsKey("RESOURCEGROUPID")
						? Long.parseLong(request.getParameter("RESOURCEGROUPID"))
						: null;

				query = AnyEntityToUserShare.getQuery(request.getParameter("OPERATIONTYPE"), filterName,
						resourceId, accountId, resourceGroupId, Long.parseLong(langId));
				break;
			}
			// Unlike the user share views above, the user group share views require their id
			// parameter and do not treat it as optional.
			case "ResourceToUserGroupSharedFilterTable":
				query = ResourceToUserGroupShareQuery.getResourceToUserGroupSharedFilterTableViewSQLQuery(filterName,
						Long.parseLong(request.getParameter("RESOURCEID")));
				break;
			case "ResourceGroupToUserGroupSharedFilterTable":
				query = ResourceGroupToUserGroupShareQuery
						.getResourceGroupToUserGroupSharedFilterTableViewSQLQuery(filterName,
						Long.parseLong(request.getParameter("RESOURCEGROUPID")));
				break;
			case "AccountToUserGroupSharedFilterTable":
				query = AccountToUserGroupShareQuery.getAccountToUserGroupSharedFilterTableViewSQLQuery(filterName,
						Long.parseLong(request.getParameter("ACCOUNTID")));
				break;
			// Bulk views pass the whole id array, which allows several selected entities to be
			// shown in one table.
			case "BulkResourceToUserGroupSharedTable":
			    query = BulkResourceToUserGroupShareQuery
			            .getBulkResourceToUserGroupSharedTableViewSQLQuery(resourceIdArr);
				break;
			case "BulkResourceGroupToUserGroupSharedTable":
			    query = BulkResourceGroupToUserGroupShareQuery
			            .getBulkResourceGroupToUserGroupSharedTableViewSQLQuery(resourceGroupIdArr);
				break;
			case "BulkAccountToUserGroupSharedTable":
			    query = BulkAccountToUserGroupShareQuery
			            .getBulkAccountToUserGroupSharedTableViewSQLQuery(accountIdArr);
				break;
			case "BulkResourceGroupToUserSharedTable":
				// The user id for the bulk user share views comes from
				// PersistenceHandler.getUserId(request), not from loginUserId.
				query = BulkResourceGroupToUserShareQuery
			            .getBulkResourceGroupToUserSharedTableViewSQLQuery(resourceGroupIdArr, langId,PersistenceHandler.getUserId(request));
				break;
			case "BulkAccountToUserSharedTable":
				query = BulkAccountToUserShareQuery
			            .getBulkAccountToUserSharedTableViewSQLQuery(accountIdArr, langId,PersistenceHandler.getUserId(request));
				break;
			case "BulkResourceToUserSharedTable":
				query = BulkResourceToUserShareQuery
			            .getBulkResourceToUserSharedTableViewSQLQuery(resourceIdArr, langId,PersistenceHandler.getUserId(request));
				break;
		    case "SuperAdminUserCreatedScheduleListView":
			    query = SuperAdminUserCreatedScheduleQuery.getSuperAdminUserCreatedScheduleListViewViewSQLQuery(viewCtx,Long.parseLong(langId));
			    break;
		    case "EnableAuthTable":
			    query = UserEnableTwoFactorAuthQuery.getEnableAuthTableViewViewSQLQuery(Long.parseLong(langId));
			    break;
		    case "DiscoveryScheduleListView":
			    // profileType is required and must be an integer, or parsing throws.
			    query = DiscoveryScheduleListQuery.getDiscoveryScheduleListViewSQLQuery(viewCtx,Long.parseLong(langId), Integer.parseInt(profileType));
			    break;
		    case "ChangeRolesTable":
			    query = ChangeRolesTableQuery.getChangeRolesTableViewSQLQuery(Long.parseLong(langId));
			    break;
		    case "BlockRestApiAccessTable":
			case "EnableDisableSdkAccessTable":
				query = EnableDisableAPISDKAccessQuery.getChangeRolesTableViewSQLQuery(Long.parseLong(langId));
				break;
		    case "AddUserGroup":
			    // USERGROUPID is required, and Long.parseLong(null) throws.
			    query = AddUserGroupQuery.getChangeRolesTableViewSQLQuery(viewCtx,Long.parseLong(langId),Long.parseLong(userGroupId));
			    break;
		    case "UserCreatedScheduleListView":
			   // Collects the group ids the session user manages and converts them to a Long array
			   // for the schedule query builder.
			   ArrayList<Long> userGroupIdList = NestedGroupUtils.getManageGroupIds(PMPUtils.getUserIdFromSession(request));
			    query = UserCreatedScheduleListViewQuery.getUserCreatedScheduleListViewSQLQuery(viewCtx,Long.parseLong(langId),userGroupIdList.toArray(new Long[userGroupIdList.size()]));
			    break;
		    case "MSPResourceAudit":
			    query = ResourceAuditQuery.getMSPResourceAuditViewSQLQuery(viewCtx,Long.parseLong(langId),serverName);
				break;
		    case "MSPUserAudit":
			    query = UserAuditQuery.getMSPUserAuditViewSQLQuery(viewCtx,Long.parseLong(langId),serverName);
				break;
		    case "OrganizationListView":
			    query = OrganizationListQuery.getOrganizationListViewSQLQuery();
				break;
		    case "AccountTrash":
			    // TRASHID is required for the account trash view.
			    query = AccountTrashQuery.getAccountTrashSQLQuery(Long.parseLong(trashId), loginUserId);
				break;
		    case "Trash":
			    query = ResourceTrashQuery.getResourceTrashSQLQuery(loginUserId);
				break;
		    case "UserTrashView":
			    query = UsersTrashQuery.getUserTrashViewSQLQuery();
				break;
		    case "UserGroupListTable":
				// The select and deselect arrays come from request.getParameterValues, so each is
				// null when its parameter is absent.
				query = UserGroupListTableQuery.getUserGroupListTableSQLQuery(selectUserGroupArr, deselectUserGroupArr,
						notificationType, resGrpId);
				break;
		    case "UserListTable":
				query = UserListTableQuery.getUserListTableSQLQuery(selectUserIdArr, deselectUserIdArr, notificationType,
						request.getParameter("RESOURCEGROUPID"), Long.parseLong(langId));
				break;
			case "FavouritePasswordsInMainDashBoard":
			case "FavouritePasswords":
				query = FavouriteAndRecentPasswordQuery.getFavouritePasswordsViewSQLQuery();
				break;
			case "RecentPasswordsInMainDashBoard":
			case "RecentPasswords":
				query = FavouriteAndRecentPasswordQuery.getRecentPasswordsViewSQLQuery();
				break;
			// From here on, cases return their query directly and build it from the raw request.
			case "ResGroupPasswords":
				return ResourceGroupPasswordsQuery.getResGroupPasswordsSQLQuery(request);
			case "ResourceGroupHomeFilter": {
				// Boolean.parseBoolean returns true only for "true" in any letter case, so a
				// missing isManagedOwned means false.
				boolean isManagedOwned = Boolean.parseBoolean(request.getParameter("isManagedOwned"));
				// The match is exact and case-sensitive, so any other GROUP_TYPE, including null,
				// selects the non-disabled query.
				boolean isDisabledResources = "disabled resources".equals(request.getParameter("GROUP_TYPE"));
				String groupId = request.getParameter("GROUPID");
				return ResourcesTabQuery.getResourceGroupHomeFilterQuery(request, groupId, isManagedOwned, isDisabledResources);
			}
			case "GroupPasswords": {
				boolean isManagedOwned = Boolean.parseBoolean(request.getParameter("isManagedOwned"));
				boolean isDisabledView = "disabled resources".equals(request.getParameter("GROUP_TYPE"));
				String groupId = request.getParameter("GROUPID");
				return PasswordsTabQuery.getGroupPasswordsQuery(request, groupId, isManagedOwned, isDisabledView);
			}	
			case "AddResourceToResourceGroup":
				return ResourceAssociationToResourceGroupQuery.getAddResourceToResourceGroupQuery(request);
			case "LSResAssociationView": {
				// LANDINGSERVERID is required. TYPE and GROUPID are passed on as they are and may
				// be null.
				long landingServerID = Long.parseLong(request.getParameter("LANDINGSERVERID"));
				String type = request.getParameter("TYPE");
				String groupId = request.getParameter("GROUPID");
				return LandingServerConnectionAssociationQuery.getLSResAssociationViewQuery(request, landingServerID, type, groupId);
			}
			case "ExpiredPasswords":
			case "ViolatedPasswords":
			case "ConflictingPasswords": {
				// Loads the accounts the user can reach with at least "readwrite" permission. The
				// stripped view name then tells the builder which of the three lists to produce.
				Long userId = AuthUtil.getUserCredential().getUserId();
				List<Long> accountIdList = NestedGroupUtils.getAllAcountListForUserUptoAccessPermissionLevel(userId, "readwrite");
				return ExpiredViolatedConflictingPasswordsQuery.getQuery(accountIdList, viewName);
			}

			case "PasswordGroupView":
			case "PasswordGroupViewKey":
			case "PasswordGroupViewSAP": {
				boolean isManagedOwned = Boolean.parseBoolean(request.getParameter("isManagedOwned"));
				// RESOURCEID goes through ClientUtil.checkAndEscapeSQLValueString and is then
				// parsed, so it must still be numeric after that step.
				Long resourceId = Long.parseLong(ClientUtil.checkAndEscapeSQLValueString(request.getParameter("RESOURCEID")));
				return PasswordsOfResourceQuery.getPasswordGroupViewQuery(request, isManagedOwned, resourceId);
			}

			case "BulkEditSearchResult":
				return GlobalSearchDetailedViewQuery.getPasswordGroupViewQuery(request);
			case "UserFolders": {
				// An empty user name from the request leads to a fallback on the LOGGEDINUSERID
				// request attribute. That attribute is cast to String, so it must be stored as a
				// numeric String.
				String userName = PasstrixliteUtil.getUserName(request);
				if (userName.isEmpty()) {
					Long userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID"));
					userName = PMPUtils.getUserName(userId);
				}
				// The user id is resolved again from the final user name, so both lookup paths end
				// with the same kind of id.
				Long userId = PersistenceHandler.getUserId(userName);
				Long folderId = Long.parseLong(request.getParameter("GROUPID"));
				return UserFolderTableQuery.getUserFoldersQuery(userId, folderId);
			}
			case "RequestReleaseView": {
				// The two release views take the user id from AuthenticationUtil.getUserID().
				long userId = AuthenticationUtil.getUserID();
				return RequestReleaseViewQuery.getQuery(userId);
			}
			case "RequestReleaseCompleteView": {
				long userId = AuthenticationUtil.getUserID();
				return RequestReleaseCompleteViewQuery.getQuery(userId);
			}
			case "AccessPolicyConflictList":
				return AccessPolicyConflictListQuery.getQuery();
			case "SdkClientAudit": {
				// clientId is required. policyName is passed through and may be null.
				Long clientId = Long.parseLong(request.getParameter("clientId"));
				String policyName = request.getParameter("policyName");
				return SdkClientAuditQuery.getQuery(clientId, policyName);
			}

		    case "ViewUserTaskAuditDetails" : {
			    // TASKAUDITID is required. PARENTVIEWNAME and serverName are forwarded unchecked.
			    Long taskAuditId = Long.valueOf(request.getParameter("TASKAUDITID"));
			    String parentViewName = request.getParameter("PARENTVIEWNAME");
			    return UserAuditQuery.getUserTaskAuditDetailsQuery(viewCtx, Long.parseLong(langId), serverName, taskAuditId, parentViewName);
		    }
		    case "ViewResourceTaskAuditDetails" : {
			    Long taskAuditId = Long.valueOf(request.getParameter("TASKAUDITID"));
			    String parentViewName = request.getParameter("PARENTVIEWNAME");
			    return ResourceAuditQuery.getResourceTaskAuditDetailsQuery(viewCtx, Long.parseLong(langId), serverName, taskAuditId, parentViewName);
		    }

		    case "UserListToggleTable" :
		    case "UserNotifyTable" :
			case "UserListBulkNotifyTable": {
			    // Access starts as denied. actionType is checked first, and viewType is consulted
			    // only when actionType is absent, so a failing actionType check is not rescued by
			    // viewType. With neither parameter the dummy query is returned. For example,
			    // actionType present with a role check that returns false yields
			    // getUserListDummyQuery().
			    boolean doAllow = false;
			    if (request.getParameter("actionType") != null) {
			        doAllow = UserTableRoleManager.isUserInRoleForActionType.apply(request, request.getParameter("actionType"));
                } else if (request.getParameter("viewType") != null) {
			        doAllow = UserTableRoleManager.isUserInRoleForViewType.apply(request, request.getParameter("viewType"));
                }
			    return doAllow ? UserQueryHandler.getUserListQuery(request) : UserQueryHandler.getUserListDummyQuery();
			}

			case "UserGroupToggleTable" :
			case "UserGroupNotifyTable" :
			case "UserGroupBulkNotifyTable" :
			case "associateMultipleUserGrp" : {
			    // This is the same role gate as above, applied to the user group tables and their
			    // dummy query.
			    boolean doAllow = false;
			    if (request.getParameter("actionType") != null) {
			        doAllow = UserTableRoleManager.isUserInRoleForActionType.apply(request, request.getParameter("actionType"));
                } else if (request.getParameter("viewType") != null) {
			        doAllow = UserTableRoleManager.isUserInRoleForViewType.apply(request, request.getParameter("viewType"));
                }
			    return doAllow ? UserQueryHandler.getUserGrpQuery(request) : UserQueryHandler.getUserGrpDummyQuery();
			}

			case "ViewRecordedSessionDetails": {
				Long taskAuditId = Long.valueOf(request.getParameter("TASKAUDITID"));
				String parentViewName  = request.getParameter("PARENTVIEWNAME");
				return SessionRecordingViewQuery.getRelatedAuditRecordedSessionQuery(loginUserId, viewCtx, taskAuditId, parentViewName);
			}

			case "ResourceDiscoveryStatus": {
				// TASKID is required and is parsed with Long.valueOf.
				Long taskId = Long.valueOf(request.getParameter("TASKID"));
				return ResourceDiscoveryStatusViewQuery.getResourceDiscoveryStatusViewQuery(taskId, viewCtx);
			}
			}
		}
		// Still null if no case matched.
		return query;
	}

	/**
	 * The session-type and managed-MSP restrictions are added before any search handler runs, so
	 * they stay on the query even when a handler returns early. If an exception occurs later, the
	 * criteria already appended stay on the query that super.setCriteria receives.
	 */
	@Override
	public void setCriteria(SelectQuery query, ViewContext viewCtx) {
		try {
			String viewName = viewCtx.getModel().getViewName();
			// REAL_VIEWNAME while retaining filter is giving view names as GroupView_1, SuperGroupView_1, in this scenario
			// removing _1, removes the above issue
			viewName = viewName.replaceFirst("_\\d+$", "");


			// Only the active-session and recorded-session views exclude the unmanaged session
			// types.
			if("ACActiveRemoteSession".equals(viewName) || "ACRecordedSession".equals(viewName)) {
				removeUnmanagedSessionTypes(query);
			}

			// All three conditions must hold: MSP mode is on, the current thread is not bound to
			// an MSP organization, and the view is in MSPConstants.MANAGED_MSP_VIEWNAME_LIST.
			if(MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread() && MSPConstants.MANAGED_MSP_VIEWNAME_LIST.contains(viewName)) {
				recursivelySetManagedMSPCriteria(query);
			}

			LOGGER.info("Dummy" + " - " + MANAGED_MSP_CRITERIA_STRING + " - set");

			// These views get an extra AaaUser.DESCRIPTION search term when the table searches
			// USERDESCRIPTION.
			List<String> missingDescriptionCriteriaViewList = Arrays.asList(new String[] { "UserListToggleTable",
					"UserNotifyTable", "UserListBulkNotifyTable", "UserGroupToggleTable", "UserGroupNotifyTable",
					"UserGroupBulkNotifyTable", "associateMultipleUserGrp" });

			// These views have their USERNAME or LOGINNAME search widened to login name and first,
			// middle and last name.
			List<String> loginNameSearchCriteriaViewList = Arrays.asList(new String[] {
					"ResourceToUserSharedFilterTable", "ResourceGroupToUserSharedFilterTable",
					"AccountToUserSharedFilterTable", "BulkResourceGroupToUserSharedTable", "BulkAccountToUserSharedTable",
					"BulkResourceToUserSharedTable", "ChangeRolesTable", "AddUserGroup", "UserListTable" ,
					"UserListToggleTable","UserNotifyTable","UserListBulkNotifyTable",
					"UserListToggleTable","UserNotifyTable","UserListBulkNotifyTable"});
			
			// These views have their search text turned into matching TRASHID values instead of a
			// column match.
			List<String> trashViewNameList = Arrays.asList(new String[] {"Trash", "AccountTrash", "UserTrashView"});
			// This view searches columns that the default search does not apply, so
			// appendMissingSearchCriteria builds them itself.
			List<String> missingSearchColumnlist = Arrays.asList(new String[] {"AddResourceToResourceGroup"});
			// These views have multi-word search values split into separate terms joined with and.
			List<String> splitSearchColumnlist = Arrays.asList(new String[] {"GroupPasswords", "PasswordGroupView", "PasswordGroupViewKey", "ResGroupPasswords"});

			// The handlers below are tried in this order, and the first that applies sets the
			// criteria and returns. That skips super.setCriteria. The description handler only
			// adds its criteria, and the remaining handlers still run. Any exception is logged in
			// the catch block and control falls through to the default super.setCriteria.
			if (appendMissingSearchCriteria(query, viewCtx, missingSearchColumnlist, viewName)) {
				return;
			}
			
			appendMissingDescriptionSearchCriteria(query, viewCtx, missingDescriptionCriteriaViewList, viewName);

			// The search criteria are built once from the query's select columns and shared by the
			// next three handlers. The login-name and split handlers skip a null value, but the
			// trash handler runs for its views even when it is null.
			Criteria searchCriteria = TableUtil.getSearchCriteria(viewCtx, query.getSelectColumns());
			if (overrideLoginNameSearchCriteria(query, searchCriteria, loginNameSearchCriteriaViewList, viewName)) {
				return;
			}
            if (overrideTrashSearchCriteria(query, searchCriteria, trashViewNameList, viewName)) {
            	return;
            }
            if (overrideSplitSearchCriteria(query, searchCriteria, splitSearchColumnlist, viewName)) {
            	return;
            }
		} catch (Exception exception) {

			LOGGER.severe(() -> " Exception while setting criteria" + exception );
		}
        super.setCriteria(query, viewCtx);
	}

	/**
	 * Adds the split form of the search criteria to any existing query criteria and returns true,
	 * which stops further handling. Returns false when there is no search or the view is not
	 * listed.
	 */
	private boolean overrideSplitSearchCriteria(SelectQuery query, Criteria searchCriteria, List<String> advancedSearchColumnlist, String viewName) {
		if(searchCriteria != null && advancedSearchColumnlist.contains(viewName)) {
			Criteria splitCriteria = recursivelyConvertToSplitSearchCriteria(searchCriteria);
			Criteria existingCriteria = query.getCriteria();
			query.setCriteria(existingCriteria != null ? existingCriteria.and(splitCriteria):splitCriteria);
			return true;
		}
		return false;
	}
	
	/**
	 * Walks the criteria tree. A node with a left child is rebuilt as the converted left child and
	 * the converted right child, always joined with and. A leaf has its value split on whitespace,
	 * and each non-empty word becomes a criteria on the same column and comparator. For example,
	 * "db  prod" becomes two terms, "db" and "prod", joined with and. If every word is empty, as
	 * with a blank value, the original leaf is returned unchanged.
	 */
	private static Criteria recursivelyConvertToSplitSearchCriteria(Criteria searchCriteria) {
        if (searchCriteria == null) return null; // end case
        Criteria leftCriteria = searchCriteria.getLeftCriteria();
        if (leftCriteria != null) {
            Criteria leftSplitCriteria = recursivelyConvertToSplitSearchCriteria(leftCriteria);
            Criteria rightSplitCriteria = recursivelyConvertToSplitSearchCriteria(searchCriteria.getRightCriteria());
            return leftSplitCriteria.and(rightSplitCriteria);
        }
		Column column = searchCriteria.getColumn();
		String searchValue = String.valueOf(searchCriteria.getValue());
		String[] splitSearchValues = searchValue.trim().split("\\s+");
		Criteria splitCriteria = null;
		for(String value : splitSearchValues) {
			if(value.isEmpty()) {
				continue;
			}
			Criteria criteria = new Criteria(column, value, searchCriteria.getComparator());
			splitCriteria = splitCriteria == null ? criteria : splitCriteria.and(criteria);
		}
		return Optional.ofNullable(splitCriteria).orElse(searchCriteria);
	}
	
	/**
	 * Builds one criteria per type in SessionRecordingConstants.UNMANAGED_SESSION_TYPES on
	 * Ptrx_UserAudit.TYPE with comparator 1, and joins them with and. The result is added to any
	 * existing criteria. Optional.get() throws NoSuchElementException if that type list is empty.
	 */
	private void removeUnmanagedSessionTypes(SelectQuery query) {
		Column typeColumn = Column.getColumn("Ptrx_UserAudit", "TYPE");
		Criteria criteria = SessionRecordingConstants.UNMANAGED_SESSION_TYPES.stream()
						.map(type -> new Criteria(typeColumn, type, 1))
						.reduce(Criteria::and).get();
		Criteria parentCriteria = query.getCriteria();
		if(parentCriteria != null) {
			criteria = parentCriteria.and(criteria);
		}
		query.setCriteria(criteria);
	}

	/**
	 * For listed views, builds search terms from the table view state, not from the select
	 * columns. The search columns and search values are paired by index, so both arrays must line
	 * up. Returns false when no search column is set, which lets the remaining handlers run.
	 */
	private boolean appendMissingSearchCriteria(SelectQuery query, ViewContext viewCtx, List<String> viewNameList,
			String viewName) {
		if (viewNameList.contains(viewName)) {
			TableViewState tableViewState = (TableViewState) viewCtx.getViewState();
			// The table's DESCRIPTION search column is renamed to RESOURCEDESC before the column
			// is looked up.
			String[] searchColumnArr = Arrays.stream(tableViewState.getSearchColumns())
					.map(columnName -> "DESCRIPTION".equals(columnName) ? "RESOURCEDESC" : columnName)
					.toArray(String[]::new);
			if (searchColumnArr.length != 0) {
				Criteria searchCriteria = null;
				String[] searchValues = tableViewState.getSearchValues();
				for (int i = 0; i < searchColumnArr.length; i++) {
					// Each term uses the alias of the query's first table and comparator 12. Every
					// new term is joined with the previous result, so the first term is joined
					// with null. For example, columns RESOURCENAME and DESCRIPTION with values
					// "db" and "prod" give RESOURCEDESC = "prod" joined with RESOURCENAME = "db".
					searchCriteria = new Criteria(Column.getColumn(
							((Table) query.getTableList().get(0)).getTableAlias(), searchColumnArr[i]),
							searchValues[i], 12)
								.and(searchCriteria);
				}
				Criteria existingCriteria = query.getCriteria();
				query.setCriteria(existingCriteria != null ? existingCriteria.and(searchCriteria) : searchCriteria);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Adds an AaaUser.DESCRIPTION term with comparator 12 when the listed view's search columns
	 * include USERDESCRIPTION. Only the first occurrence of USERDESCRIPTION is used, because
	 * indexOf returns the first match.
	 */
	private static boolean appendMissingDescriptionSearchCriteria(SelectQuery query, ViewContext viewCtx, List<String> viewNameList, String viewName) {
		if (viewNameList.contains(viewName)) {
			TableViewState tableViewState = (TableViewState) viewCtx.getViewState();
			String[] searchColumns = tableViewState.getSearchColumns();
			// The search value paired with USERDESCRIPTION is used. The query must already carry
			// criteria, because and() is called on it directly.
			if (Arrays.asList(searchColumns).contains("USERDESCRIPTION")) {
				String searchValue = tableViewState.getSearchValues()[Arrays.asList(searchColumns).indexOf("USERDESCRIPTION")];
				Criteria descriptionCriteria = new Criteria(Column.getColumn("AaaUser", "DESCRIPTION"), searchValue,
						12);
				query.setCriteria(query.getCriteria().and(descriptionCriteria));
				return true;
			}
		}
		return false;
	}

    /**
     * For a trash view, replaces the column search with a restriction to the trash ids whose
     * entries match the search text. It also adds a sort on Ptrx_Trash.TRASHID. It returns true
     * whenever the view is listed, with or without a search.
     */
    private static boolean overrideTrashSearchCriteria(SelectQuery query, Criteria searchCriteria,
            List<String> viewNameList, String viewName) throws DataAccessException, IOException {
        if (viewNameList.contains(viewName)) {
            Criteria trashIdCriteria = recursivelyConvertToTrashIdCriteria(searchCriteria, viewName);
            Criteria existingCriteria = query.getCriteria();
            query.setCriteria(existingCriteria != null ? existingCriteria.and(trashIdCriteria) : trashIdCriteria);
            query.addSortColumn(new SortColumn(Column.getColumn("Ptrx_Trash", "TRASHID"), true, false, null));
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the criteria tree so that each leaf becomes a TRASHID criteria with comparator 8.
     * The values come from TrashHandler for the current user and organization. The trash table and
     * lookup key depend on the view and on the leaf's column alias.
     */
    private static Criteria recursivelyConvertToTrashIdCriteria(Criteria searchCriteria, String viewName)
            throws DataAccessException, IOException {

        if (searchCriteria == null) { // end case
            return null;
        }

        Criteria leftCriteria = searchCriteria.getLeftCriteria();

        if (leftCriteria != null) {

            leftCriteria = recursivelyConvertToTrashIdCriteria(leftCriteria, viewName);
            Criteria rightCriteria = searchCriteria.getRightCriteria();

            if(rightCriteria != null) {
                return leftCriteria.and(recursivelyConvertToTrashIdCriteria(rightCriteria, viewName));
            }
        }

        String searchColumnAlias = searchCriteria.getColumn().getColumnAlias();
        String searchValue = String.valueOf(searchCriteria.getValue());
        long userId = PasstrixliteUtil.getUserId();
        Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
        // The defaults are the resource trash table and DISPLAYNAME. Resource searches on an alias
        // other than resourcename or ostype keep DISPLAYNAME.
        Long trashTableId = TrashConstant.PTRX_RESOURCE;
        String trashTableKey = "DISPLAYNAME";

        if ("Trash".equals(viewName)) {
            if ("resourcename".equalsIgnoreCase(searchColumnAlias)) {
                trashTableKey = "DISPLAYNAME";
            } else if ("ostype".equalsIgnoreCase(searchColumnAlias)) {
                trashTableKey = "OSTYPE";
            }
        } else if ("AccountTrash".equals(viewName)) {
            // Account trash always looks up by DISPLAYNAME, whatever column was searched.
            trashTableId = TrashConstant.PTRX_ACCOUNT;
        } else {
            // Any view that is neither Trash nor AccountTrash is treated as user trash. For
            // example, an alias of "email" maps to AAAUSER with key MAILID, and an unknown alias
            // keeps DISPLAYNAME.
            trashTableId = TrashConstant.AAAUSER;
            if ("username".equalsIgnoreCase(searchColumnAlias)) {
                trashTableKey = "USERNAME";
            } else if ("loginname".equalsIgnoreCase(searchColumnAlias)) {
                trashTableKey = "DISPLAYNAME";
            } else if ("role".equalsIgnoreCase(searchColumnAlias)) {
                trashTableKey = "ROLE";
            } else if ("email".equalsIgnoreCase(searchColumnAlias)) {
                trashTableKey = "MAILID";
            }
        }

        List<Long> trashIdValueList = TrashHandler.getTrashIdForSearchValue(searchValue, userId, orgId, trashTableId,
                trashTableKey);

        // Adding -1 keeps the value array non-empty when nothing matches, so the criteria is
        // always built with at least one id.
        if (trashIdValueList.isEmpty()) {
            trashIdValueList.add(-1L);
        }

        return new Criteria(Column.getColumn("Ptrx_Trash", "TRASHID"), trashIdValueList.toArray(new Long[0]),
                    8);
    }

	/**
	 * Applies only when search criteria exist, the view is listed, and the search column alias is
	 * exactly USERNAME or LOGINNAME. Any other alias returns false, so the trash and split
	 * handlers still get a chance.
	 */
	private static boolean overrideLoginNameSearchCriteria(SelectQuery query, Criteria searchCriteria,
			List<String> searchCriteriaOverrideViewNameList, String viewName) {
		if (searchCriteria != null && searchCriteriaOverrideViewNameList.contains(viewName)) {
			String searchColumnAlias = searchCriteria.getColumn().getColumnAlias();
			String searchValue = searchCriteria.getValue().toString();
			switch (searchColumnAlias) {
			case "USERNAME":
				// A USERNAME search is moved to AaaLogin.NAME and wrapped as "*value*" with
				// comparator 2. A LOGINNAME search keeps its original criteria.
				searchCriteria = new Criteria(Column.getColumn("AaaLogin", "NAME"), "*" + searchValue + "*",
						2);
				break;
			case "LOGINNAME":
				break;
			default:
				return false;
			}
			// The kept or replaced criteria is joined with or to FIRST_NAME, MIDDLE_NAME and
			// LAST_NAME on AaaUser, each with "*value*". For example, a search for "ann" matches
			// any of the four columns, and the result is then joined with and to the existing
			// criteria.
			Criteria loginNameOverrideCriteria = searchCriteria
					.or(Column.getColumn("AaaUser", "FIRST_NAME"), "*" + searchValue + "*",
							2)
					.or(Column.getColumn("AaaUser", "MIDDLE_NAME"), "*" + searchValue + "*",
							2)
					.or(Column.getColumn("AaaUser", "LAST_NAME"), "*" + searchValue + "*",
							2);

			Criteria existingCriteria = query.getCriteria();
			query.setCriteria(existingCriteria != null ? existingCriteria.and(loginNameOverrideCriteria)
					: loginNameOverrideCriteria);
			return true;
		}
		return false;
	}

	/**
	 * Applies the managed-MSP check to the query and then, depth first, to the subquery of every
	 * derived table. Each nested SelectQuery decides for itself whether its joins involve AaaUser.
	 * Queries that are not SelectQuery are left as they are.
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
	 * The DESCRIPTION criteria is added only when some join has AaaUser as its base or referenced
	 * table. A query that reads AaaUser without a join to it gets no added criteria.
	 */
	private static void setManagedMSPCriteria(SelectQuery query) {
		List<String> joinBaseTableList = query.getJoins().stream().map(Join::getBaseTableName)
				.collect(Collectors.toList());
		List<String> joinReferencedTableList = query.getJoins().stream().map(Join::getReferencedTableName)
				.collect(Collectors.toList());
		if (joinBaseTableList.contains("AaaUser") || joinReferencedTableList.contains("AaaUser")) {
			Criteria managedMSPCriteria = new Criteria(new Column("AaaUser", "DESCRIPTION"),
					MANAGED_MSP_CRITERIA_STRING, 1);
			Criteria queryCriteria = query.getCriteria();
			query.setCriteria(queryCriteria != null ? queryCriteria.and(managedMSPCriteria) : managedMSPCriteria);
		}
	}

	/**
	 * Uses the FILTERMODEL transient state when it is set, and otherwise the model from
	 * FilterAPI.getFilterModel. The argument to orElse is evaluated first, so
	 * FilterAPI.getFilterModel runs even when the transient model exists. Returns null when
	 * neither gives a model.
	 */
	public static Criteria getFilterCriteria(ViewContext viewCtx) throws Exception {
		Criteria filterCriteria = null;
		FilterModel fModel = Optional.ofNullable((FilterModel) viewCtx.getTransientState("FILTERMODEL"))
				.orElse(FilterAPI.getFilterModel(viewCtx));
		if (fModel != null) {
			filterCriteria = FilterAPI.getFilterCriteria(fModel);
		}
		return filterCriteria;
	}
	
	/**
	 * Builds the parent's JSON first, then returns whatever PMPFilterHandler.getModelAsJSON makes
	 * from it for the same view context.
	 */
	@Override
	public JSONObject getModelAsJSON(ViewContext viewContext) throws Exception {
	    JSONObject viewJson = super.getModelAsJSON(viewContext);
	    return PMPFilterHandler.getModelAsJSON(viewContext, viewJson);
	}

}
