/*
 * Builds and registers the table-view configurations for the user and user-group tables, which
 * show per-row toggles and bulk actions. loadUserListData and loadUserGrpData each create one new
 * UserTableDetails per view type. They fill it with message texts, action names and lambdas, then
 * hand it through addUserDataForView to UserTableDataEngine.setUserData. The lambdas run later,
 * when a view is served: getUserDataObjOnViewType copies request parameters onto a
 * UserTableDataObject, toggleCriteria turns those fields into a Criteria over IDs read from the
 * database, and joinColumnsAndCriteria or mspCriteria edit the object's selectQuery. Because
 * toggleCriteria reads fields that getUserDataObjOnViewType fills, views defining both need the
 * request mapped first; mspCriteria and joinColumnsAndCriteria also need selectQuery already set
 * on the object.
 */
package com.adventnet.passtrix.client.controller.UserTableView;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.client.controller.UserTableView.core.UserTableDataEngine;
import com.adventnet.passtrix.client.controller.UserTableView.util.UserTableDataObject;
import com.adventnet.passtrix.client.controller.UserTableView.util.UserTableUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.pam.PAMConnector;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;

/**
 * Holds no state besides the logger, and every method is static; calling a loader again builds new
 * objects for the same view types and passes them to the engine again.
 */
public class UserTableDataHandler {
	/**
	 * Used only by catch blocks, which log the exception message at SEVERE and then carry on with
	 * a fallback value.
	 */
	private static final Logger LOGGER = Logger.getLogger(UserTableDataHandler.class.getName());

	/**
	 * Thin pass-through to UserTableDataEngine.setUserData; every view built below is registered
	 * through it, so it is the single point to change how registration happens.
	 */
	public static void addUserDataForView(UserTableDetails toggleViewData) {
		UserTableDataEngine.setUserData(toggleViewData);
	}

	/**
	 * Registers seven user-table views: account lock, mobile access, browser extension, two
	 * notification views, and two remote-connect views. Five of them use TOGGLE with the same
	 * self-check, and the two notification views use CACHETOGGLE.
	 */
	public static void loadUserListData() {
		UserTableDetails toggleViewData;

		// LockUser
		toggleViewData = new UserTableDetails();
		// A new instance is made for each view because the same local variable is reused; setting
		// fields on the previous instance would change the object already passed to
		// addUserDataForView.
		toggleViewData.viewType = UserTableDetails.ViewType.LOCKUSER.viewType;
		toggleViewData.toggleCriteria = (toggleViewObj) -> {
			// Reads the IDs of users whose Ptrx_UserStatus.STATUS is compared with "DISABLED"
			// using comparator 0; the toggleViewObj argument is not read by this lambda.
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_UserStatus"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_UserStatus", "USERID"));
			Column column = Column.getColumn("Ptrx_UserStatus", "STATUS");
			Criteria criteria = new Criteria(column, "DISABLED", 0);
			selectQuery.setCriteria(criteria);
			ArrayList<Long> values = UserTableUtils.getValues(selectQuery, "Ptrx_UserStatus", "USERID");
			// The collected Ptrx_UserStatus IDs are reapplied to AaaLogin.USER_ID with comparator
			// 9, the same comparator the other restrict views use for their ID lists.
			Criteria toggleCriteria = new Criteria(Column.getColumn("AaaLogin", "USER_ID"), values.toArray(),
					9);
			return toggleCriteria;
		};
		toggleViewData.operationType = UserTableDetails.OperationType.TOGGLE;
		toggleViewData.allowMsg = UserTableUtils.getMsg("java.admin.user.Active");
		toggleViewData.disAllowMsg = UserTableUtils.getMsg("java.admin.user.Locked");
		toggleViewData.bulkAllowMsg = UserTableUtils.getMsg("java.admin.user.Activate");
		toggleViewData.bulkDisAllowMsg = UserTableUtils.getMsg("java.admin.user.Lock");
		toggleViewData.action = "selDesLockUser";
		toggleViewData.bulkEnableAction = "bulkSelDesLockUser";
		toggleViewData.bulkDisableAction = "bulkSelDesLockUser";
		// Returns true only when the row's USERID equals the logged-in user's ID, e.g. user 12
		// looking at the row of user 12; a row with no USERID gives false because equals is called
		// on the logged-in ID.
		toggleViewData.isUserActionRestrict = (transformerContext) -> {
			Long userOperatedOn = (Long) transformerContext.getAssociatedPropertyValue("USERID");
			Long loggedInUser = AuthUtil.getUserCredential().getUserId();
			return loggedInUser.equals(userOperatedOn);
		};

		// onMouseOverMethod receives a message text from UserTableUtils.getMsg, not a method
		// reference.
		toggleViewData.onMouseOverMethod = UserTableUtils.getMsg("java.admin.user.Locked.mouseOver");
		// The filter names reuse the same Active and Locked message keys as the allow and disallow
		// messages above.
		toggleViewData.enableUserFilerName = UserTableUtils.getMsg("java.admin.user.Active");
		toggleViewData.disableUserFilterName = UserTableUtils.getMsg("java.admin.user.Locked");

		addUserDataForView(toggleViewData);

		// RestrictMobileAccess
		toggleViewData = new UserTableDetails();
		toggleViewData.viewType = UserTableDetails.ViewType.RESTRICTMOBILEACCESS.viewType;
		toggleViewData.toggleCriteria = (toggleViewObj) -> {
			// The system property is fetched each time the lambda runs, not once at registration,
			// so its current value decides the filter.
			String offlineProperty = PasstrixliteUtil.getSystemProperty("mobile.access");
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_UsersMobileAccessDetails"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_UsersMobileAccessDetails", "USER_ID"));
			Column column = new Column("Ptrx_UsersMobileAccessDetails", "ENABLED");
			Criteria criteria = new Criteria(column, Boolean.valueOf(false), 0);
			// Only the exact text "false" widens the filter by OR-ing a comparison of ENABLED
			// against null; an absent property, "true" or any other value leaves only the
			// comparison against false.
			if(offlineProperty != null && "false".equals(offlineProperty)){
				 criteria = criteria.or(column, null, 0);
			}
			selectQuery.setCriteria(criteria);

			ArrayList<Long> values = UserTableUtils.getValues(selectQuery, "Ptrx_UsersMobileAccessDetails", "USER_ID");	
			Criteria toggleCriteria = null;
			// With no matching IDs the lambda returns null instead of a criteria over an empty
			// array.
			if (values != null && !values.isEmpty()) {
				toggleCriteria = new Criteria(Column.getColumn("AaaLogin", "USER_ID"), values.toArray(),
						9);

			}
			return toggleCriteria;
		};
		
		toggleViewData.operationType = UserTableDetails.OperationType.TOGGLE;
		toggleViewData.action = "selDesMobileAccess";
		toggleViewData.bulkEnableAction = "bulkRestrictMobileAccess";
		toggleViewData.bulkDisableAction = "bulkRestrictMobileAccess";
		// Same self-check as the lock view: the logged-in user's own row is flagged.
		toggleViewData.isUserActionRestrict = (transformerContext) -> {
			Long userOperatedOn = (Long) transformerContext.getAssociatedPropertyValue("USERID");
			Long loggedInUser = AuthUtil.getUserCredential().getUserId();
			return loggedInUser.equals(userOperatedOn);
		};

		// Reuses the lock view's mouse-over message key.
		toggleViewData.onMouseOverMethod = UserTableUtils.getMsg("java.admin.user.Locked.mouseOver");

		addUserDataForView(toggleViewData);
		
		
		// RestrictBrowserExtension
		toggleViewData = new UserTableDetails();
		toggleViewData.viewType = UserTableDetails.ViewType.RESTRICTBROWSEREXTENSION.viewType;
		toggleViewData.toggleCriteria = (toggleViewObj) -> {
			// Mirrors the mobile-access view, but reads the "addon.access" property and the add-on
			// access table.
			String offlineProperty = PasstrixliteUtil.getSystemProperty("addon.access");
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_UsersAddonAccessDetails"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_UsersAddonAccessDetails", "USER_ID"));
			Column column = Column.getColumn("Ptrx_UsersAddonAccessDetails", "ENABLED");
			Criteria criteria = new Criteria(column, Boolean.valueOf(false), 0);
			if(offlineProperty != null && "false".equals(offlineProperty)){
				 // A new Column for the same table and ENABLED column is built for the null
				 // comparison, where the mobile view reuses its existing column object.
				 criteria = criteria.or(new Column("Ptrx_UsersAddonAccessDetails", "ENABLED"), null, 0);
			}
			selectQuery.setCriteria(criteria);

			ArrayList<Long> values = UserTableUtils.getValues(selectQuery, "Ptrx_UsersAddonAccessDetails", "USER_ID");	
			Criteria toggleCriteria = null;
			if (values != null && !values.isEmpty()) {
				toggleCriteria = new Criteria(Column.getColumn("AaaLogin", "USER_ID"), values.toArray(),
						9);
			}
			return toggleCriteria;
		};
		
		toggleViewData.operationType = UserTableDetails.OperationType.TOGGLE;
		toggleViewData.action = "selDesBrowserAccess";
		toggleViewData.bulkEnableAction = "bulkRestrictBrowserAccess";
		toggleViewData.bulkDisableAction = "bulkRestrictBrowserAccess";
		toggleViewData.isUserActionRestrict = (transformerContext) -> {
			Long userOperatedOn = (Long) transformerContext.getAssociatedPropertyValue("USERID");
			Long loggedInUser = AuthUtil.getUserCredential().getUserId();
			return loggedInUser.equals(userOperatedOn);
		};

		toggleViewData.onMouseOverMethod = UserTableUtils.getMsg("java.admin.user.Locked.mouseOver");

		addUserDataForView(toggleViewData);
		
		
		// UserListTable
		toggleViewData = new UserTableDetails();
		toggleViewData.viewType = "UserListTable";
		// Maps the request onto the data object: actionType goes into mailnotification_type
		// unchanged, so it stays null when absent, and the resource-group ID is derived from it
		// and the request by getResourceGrpIdFromReq.
		toggleViewData.getUserDataObjOnViewType = (UserTableDataObject userTableDataObj, HttpServletRequest request) -> {
			String mailnotification_type = request.getParameter("actionType");
			String resourcegroup_id = UserTableUtils.getResourceGrpIdFromReq(mailnotification_type, request);

			userTableDataObj.mailnotification_type = mailnotification_type;
			userTableDataObj.resourcegroup_id = resourcegroup_id;
			return userTableDataObj;
		};
		toggleViewData.toggleCriteria = (toggleViewObj) -> {
			// Finds users set up for notification on the requested action type and resource group
			// by chaining Ptrx_MailNotificationType to Ptrx_ResGrpNotifyStatus to
			// Ptrx_NotifyToUsers. All filtering sits in the two join criteria, and the query gets
			// no WHERE criteria of its own.
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_MailNotificationType"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_NotifyToUsers", "USER_ID"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_NotifyToUsers", "RESOURCENOTIFYTYPE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResGrpNotifyStatus", "RESOURCENOTIFYTYPE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_MailNotificationType", "ACTION_ID"));

			// The action type goes through checkAndEscapeSQLValueString before it is compared. The
			// mail MSP criteria is added only when getMSPCriteria returns non-null, so the join
			// still works without it.
			Criteria resGrpMailNotifyJoinCrit = new Criteria(Column.getColumn("Ptrx_MailNotificationType", "ACTION_TYPE"), ClientUtil.checkAndEscapeSQLValueString(toggleViewObj.mailnotification_type),
					0);
			Criteria mailMspCriteria = UserTableUtils.getMSPCriteria("MSPCRITERIA_MAILNOTIFICATIONACTION_ID");
			resGrpMailNotifyJoinCrit = mailMspCriteria != null ? resGrpMailNotifyJoinCrit.and(mailMspCriteria) : resGrpMailNotifyJoinCrit;

			// The column-to-column comparison on ACTION_ID is what links the two tables; without
			// it the join would only filter on the action type.
			resGrpMailNotifyJoinCrit = resGrpMailNotifyJoinCrit
					.and(new Criteria(Column.getColumn("Ptrx_MailNotificationType", "ACTION_ID"),
							Column.getColumn("Ptrx_ResGrpNotifyStatus", "ACTION_ID"), 0));
			selectQuery.addJoin(new Join("Ptrx_MailNotificationType", "Ptrx_ResGrpNotifyStatus", resGrpMailNotifyJoinCrit, 2));

			// The resource-group ID string is compared with comparator 0 inside the second join,
			// and RESOURCENOTIFYTYPE_ID links the status rows to the per-user rows.
			Criteria notifyUsersResGrpJoinCrit = new Criteria(Column.getColumn("Ptrx_ResGrpNotifyStatus", "RESOURCEGROUP_ID"),
					toggleViewObj.resourcegroup_id, 0);
			notifyUsersResGrpJoinCrit = notifyUsersResGrpJoinCrit.and(new Criteria(Column.getColumn("Ptrx_ResGrpNotifyStatus", "RESOURCENOTIFYTYPE_ID"),
					Column.getColumn("Ptrx_NotifyToUsers", "RESOURCENOTIFYTYPE_ID"), 0));
			selectQuery.addJoin(new Join("Ptrx_ResGrpNotifyStatus", "Ptrx_NotifyToUsers", notifyUsersResGrpJoinCrit, 2));

			ArrayList<Long> values = UserTableUtils.getValues(selectQuery, "Ptrx_NotifyToUsers", "USER_ID");
			// The notification views use comparator 8 where the restrict views use 9. The result
			// is null when no user is configured.
			Criteria cacheToggleCriteria = null;
			if (values != null && !values.isEmpty()) {
				cacheToggleCriteria = new Criteria(Column.getColumn("AaaLogin", "USER_ID"), values.toArray(),
						8);
			}
			return cacheToggleCriteria;
		};
		// selectQuery is changed in place, so a second call on the same object adds the MSP
		// criteria a second time. Any exception from SQL generation is logged with only its
		// message and becomes an empty string, so callers receive "" instead of an exception.
		toggleViewData.mspCriteria = (toggleViewObj) -> {
			Criteria criteria = toggleViewObj.selectQuery.getCriteria();
			Criteria mspCriteria = UserTableUtils.getMSPCriteria("MSPCRITERIA_USERLOGEDIN");
			// MSP criteria is added to the query's criteria, or stands alone when the query has
			// none.
			criteria = criteria != null ? criteria.and(mspCriteria) : mspCriteria;
			toggleViewObj.selectQuery.setCriteria(criteria);
			String sqlSelectQuery;
			try {
				sqlSelectQuery = (String) OrganizationUtil.doThisWhileSkippingOrganizationFilter((scope) -> {
					return RelationalAPI.getInstance().getSelectSQL(toggleViewObj.selectQuery);
				});
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, e.getMessage());
				sqlSelectQuery = "";
			}
			return sqlSelectQuery;
		};
		// CACHETOGGLE marks the two notification views; the restrict views use TOGGLE.
		toggleViewData.operationType = UserTableDetails.OperationType.CACHETOGGLE;
		toggleViewData.action = "selDeslUser";
		toggleViewData.bulkEnableAction = "bulkSelDeSelUser";
		toggleViewData.bulkDisableAction = "bulkSelDeSelUser";

		addUserDataForView(toggleViewData);

		// UserListBulkNotifyTable
		toggleViewData = new UserTableDetails();
		toggleViewData.viewType = "UserListBulkNotifyTable";
		// Bulk variant of the user notification view, which also carries the selections and
		// deselections made in the browser.
		toggleViewData.getUserDataObjOnViewType = (UserTableDataObject userTableObj, HttpServletRequest request) -> {
			// Unlike UserListTable, an absent actionType becomes "", so mailnotification_type is
			// never null for this view.
			String mailnotificationtype = request.getParameter("actionType") == null ? "" : request.getParameter("actionType");
			String resourcegroupid = UserTableUtils.getResourceGrpIdFromReq(mailnotificationtype, request);
			// Both parameters must be present and hold JSON array text; otherwise the JSONArray
			// constructor throws and nothing is written to the data object.
			JSONArray selUsers = new JSONArray(request.getParameter("locSelUser"));
			JSONArray d_selUsers = new JSONArray(request.getParameter("locDeSelUser"));

			userTableObj.mailnotification_type = mailnotificationtype;
			userTableObj.resourcegroup_id = resourcegroupid;
			// The parsed arrays are converted by convertJSONtoArray and stored for toggleCriteria
			// to read later.
			userTableObj.selUsers = UserTableUtils.convertJSONtoArray(selUsers);
			userTableObj.d_selUsers = UserTableUtils.convertJSONtoArray(d_selUsers);
			return userTableObj;
		};
		// Runs the same notification lookup as UserListTable, then merges in the local selections
		// and deselections.
		toggleViewData.toggleCriteria = (toggleViewObj) -> {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_MailNotificationType"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_NotifyToUsers", "USER_ID"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_NotifyToUsers", "RESOURCENOTIFYTYPE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResGrpNotifyStatus", "RESOURCENOTIFYTYPE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_MailNotificationType", "ACTION_ID"));

			Criteria resGrpMailNotifyJoinCrit = new Criteria(Column.getColumn("Ptrx_MailNotificationType", "ACTION_TYPE"), ClientUtil.checkAndEscapeSQLValueString(toggleViewObj.mailnotification_type),
					0);
			Criteria mailMspCriteria = UserTableUtils.getMSPCriteria("MSPCRITERIA_MAILNOTIFICATIONACTION_ID");
			resGrpMailNotifyJoinCrit = mailMspCriteria != null ? resGrpMailNotifyJoinCrit.and(mailMspCriteria) : resGrpMailNotifyJoinCrit;

			resGrpMailNotifyJoinCrit = resGrpMailNotifyJoinCrit
					.and(new Criteria(Column.getColumn("Ptrx_MailNotificationType", "ACTION_ID"),
							Column.getColumn("Ptrx_ResGrpNotifyStatus", "ACTION_ID"), 0));
			selectQuery.addJoin(new Join("Ptrx_MailNotificationType", "Ptrx_ResGrpNotifyStatus", resGrpMailNotifyJoinCrit, 2));

			Criteria notifyUsersResGrpJoinCrit = new Criteria(Column.getColumn("Ptrx_ResGrpNotifyStatus", "RESOURCEGROUP_ID"),
					toggleViewObj.resourcegroup_id, 0);
			notifyUsersResGrpJoinCrit = notifyUsersResGrpJoinCrit.and(new Criteria(Column.getColumn("Ptrx_ResGrpNotifyStatus", "RESOURCENOTIFYTYPE_ID"),
					Column.getColumn("Ptrx_NotifyToUsers", "RESOURCENOTIFYTYPE_ID"), 0));
			selectQuery.addJoin(new Join("Ptrx_ResGrpNotifyStatus", "Ptrx_NotifyToUsers", notifyUsersResGrpJoinCrit, 2));

			ArrayList<Long> values = UserTableUtils.getValues(selectQuery, "Ptrx_NotifyToUsers", "USER_ID");
			Criteria cacheToggleCriteria = null;
			if (values != null && !values.isEmpty()) {
				cacheToggleCriteria = new Criteria(Column.getColumn("AaaLogin", "USER_ID"), values.toArray(),
						8);
			}

			// The local selections are OR-ed with the stored-ID criteria; a null selUsers becomes
			// an empty array so a criteria is always built. Example: stored IDs 5 and 7, selUsers
			// ["9"], d_selUsers ["5"] gives (USER_ID comparator 8 ["9"] OR USER_ID comparator 8
			// [5,7]), and the next step ANDs (USER_ID comparator 9 ["5"]) around it.
			cacheToggleCriteria = new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Optional.ofNullable(toggleViewObj.selUsers).orElse(new String[] {}),
					8).or(cacheToggleCriteria);

			// Deselections are added only when the array is non-empty; they wrap the whole
			// previous criteria, so they apply to both selected and stored IDs.
			if (toggleViewObj.d_selUsers != null && toggleViewObj.d_selUsers.length != 0) {
				cacheToggleCriteria = new Criteria(Column.getColumn("AaaLogin", "USER_ID"), toggleViewObj.d_selUsers,
						9).and(cacheToggleCriteria);
			}
			return cacheToggleCriteria;
		};
		toggleViewData.mspCriteria = (toggleViewObj) -> {
			Criteria criteria = toggleViewObj.selectQuery.getCriteria();
			Criteria mspCriteria = UserTableUtils.getMSPCriteria("MSPCRITERIA_USERLOGEDIN");
			// As in the plain list view, a null query criteria is replaced by the MSP criteria
			// alone. The MSP criteria is set on the query before SQL generation so that it is part
			// of the returned text.
			criteria = criteria != null ? criteria.and(mspCriteria) : mspCriteria;
			toggleViewObj.selectQuery.setCriteria(criteria);
			// If generation fails, "" is returned while the combined criteria stays set on
			// selectQuery.
			String sqlSelectQuery;
			try {
				sqlSelectQuery = (String) OrganizationUtil.doThisWhileSkippingOrganizationFilter((scope) -> {
					return RelationalAPI.getInstance().getSelectSQL(toggleViewObj.selectQuery);
				});
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, e.getMessage());
				sqlSelectQuery = "";
			}
			return sqlSelectQuery;
		};
		toggleViewData.operationType = UserTableDetails.OperationType.CACHETOGGLE;
		toggleViewData.action = "selDesBulkNotifyUser";
		toggleViewData.bulkEnableAction = "bulkSelDesNotifyUser";
		toggleViewData.bulkDisableAction = "bulkSelDesNotifyUser";

		addUserDataForView(toggleViewData);
		
		

		// RestrictRemoteConnect
		toggleViewData = new UserTableDetails();
		// Unlike the views above, this view type is a literal string rather than a value from
		// UserTableDetails.ViewType.
		toggleViewData.viewType = "RestrictRemoteConnect";
		toggleViewData.toggleCriteria = (toggleViewObj) -> {

			// The ID list comes from PAMConnector.pamAccess with false as the status argument, not
			// from a query built here; toggleViewObj is not used.
			List<Long> values = PAMConnector.pamAccess.getRemoteConnectAccessOnStatus(false);
			Criteria toggleCriteria = null;
			if (values != null && !values.isEmpty()) {
				// The list is applied to AaaLogin.USER_ID with comparator 9, and null is returned
				// when the list is null or empty.
				toggleCriteria = new Criteria(Column.getColumn("AaaLogin", "USER_ID"), values.toArray(), 9);
			}
			return toggleCriteria;
		};
		toggleViewData.operationType = UserTableDetails.OperationType.TOGGLE;
		toggleViewData.action = "selDesRemoteConnectAccess";
		toggleViewData.bulkEnableAction = "bulkRestrictRemoteConnectAccess";
		toggleViewData.bulkDisableAction = "bulkRestrictRemoteConnectAccess";
		// Same self-check as the other restrict views: the row is flagged when it belongs to the
		// logged-in user.
		toggleViewData.isUserActionRestrict = (transformerContext) -> {
			Long userOperatedOn = (Long) transformerContext.getAssociatedPropertyValue("USERID");
			Long loggedInUser = AuthUtil.getUserCredential().getUserId();
			return loggedInUser.equals(userOperatedOn);
		};

		toggleViewData.onMouseOverMethod = UserTableUtils.getMsg("java.admin.user.Locked.mouseOver");

		addUserDataForView(toggleViewData);
		
		// RestrictRemoteConnectProxy
		toggleViewData = new UserTableDetails();
		toggleViewData.viewType = "RestrictRemoteConnectProxy";
		toggleViewData.toggleCriteria = (toggleViewObj) -> {

			// The same pattern as RestrictRemoteConnect, but for the proxy access list.
			List<Long> values = PAMConnector.pamAccess.getRemoteConnectProxyAccessOnStatus(false);
			Criteria toggleCriteria = null;
			if (values != null && !values.isEmpty()) {
				toggleCriteria = new Criteria(Column.getColumn("AaaLogin", "USER_ID"), values.toArray(), 9);
			}
			return toggleCriteria;
		};
		toggleViewData.operationType = UserTableDetails.OperationType.TOGGLE;
		toggleViewData.action = "selDesRemoteConnectProxyAccess";
		toggleViewData.bulkEnableAction = "bulkRestrictRemoteConnectProxyAccess";
		toggleViewData.bulkDisableAction = "bulkRestrictRemoteConnectProxyAccess";
		// Self-check shared with the other restrict views.
		toggleViewData.isUserActionRestrict = (transformerContext) -> {
			Long userOperatedOn = (Long) transformerContext.getAssociatedPropertyValue("USERID");
			Long loggedInUser = AuthUtil.getUserCredential().getUserId();
			return loggedInUser.equals(userOperatedOn);
		};

		toggleViewData.onMouseOverMethod = UserTableUtils.getMsg("java.admin.user.Locked.mouseOver");

		addUserDataForView(toggleViewData);

	}

	/**
	 * Registers three user-group views: the group memberships of one user, and two
	 * group-notification views that mirror the user notification views.
	 */
	public static void loadUserGrpData() {
		UserTableDetails toggleViewData;

		// AssociateMultipleUserGrp
		toggleViewData = new UserTableDetails();
		toggleViewData.viewType = UserTableDetails.ViewType.ASSOCIATEMULTIPLEUSERGRP.viewType;
		// USER_ID is required; Long.parseLong throws NumberFormatException when the parameter is
		// absent or not numeric, so the data object is never filled in that case.
		toggleViewData.getUserDataObjOnViewType = (UserTableDataObject userTableObj, HttpServletRequest request) -> {
			Long operatedUserId = Long.parseLong(request.getParameter("USER_ID"));
			userTableObj.operatedUserId = operatedUserId;
			return userTableObj;
		};
		// Collects the IDs of the groups that the operated user belongs to, through an inner
		// pairing of Ptrx_UserGroup with Ptrx_UserGroupMembers on USERGROUPID.
		toggleViewData.toggleCriteria = (toggleViewObj) -> {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_UserGroup"));
			Join userGrpJoin = new Join("Ptrx_UserGroup", "Ptrx_UserGroupMembers", new String[] { "USERGROUPID" },
					new String[] { "USERGROUPID" }, 2);
			
			selectQuery.addJoin(userGrpJoin);
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"));
			selectQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"));

			// operatedUserId comes from getUserDataObjOnViewType, so this lambda depends on the
			// request having been mapped first.
			Criteria isUserPresentCrit = new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERID"),
					toggleViewObj.operatedUserId, 0);

			selectQuery.setCriteria(isUserPresentCrit);
			ArrayList<Long> values = UserTableUtils.getValues(selectQuery, "Ptrx_UserGroup", "USERGROUPID");
			Criteria toggleCriteria = null;
			if (values != null && !values.isEmpty()) {
				// The group IDs are applied to Ptrx_UserGroup.USERGROUPID with comparator 8; a
				// user in no group yields null.
				toggleCriteria = new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), values.toArray(),
						8);
			}
			return toggleCriteria;
		};
		// The allow and disallow texts are the member and non-member labels; the bulk texts use
		// the add and remove message keys.
		toggleViewData.allowMsg = UserTableUtils.getMsg("java.UserGroupTransformer.UserGroup.Member");
		toggleViewData.disAllowMsg = UserTableUtils.getMsg("java.UserGroupTransformer.UserGroup.Non_Member");
		toggleViewData.bulkAllowMsg = UserTableUtils.getMsg("jsp.resources.useaccount.AddAccount.Add");
		toggleViewData.bulkDisAllowMsg = UserTableUtils.getMsg("mc.components.mailsettings.Remove");

		toggleViewData.operationType = UserTableDetails.OperationType.TOGGLE;
		toggleViewData.action = "selDeslAssociateMulGrp";
		toggleViewData.bulkEnableAction = "bulkSelDeslAssociateMulGrp";
		toggleViewData.bulkDisableAction = "bulkSelDeslAssociateMulGrp";
		// Flags a row only when its USER_GROUPID is among the access-control admin group IDs and
		// USERVIEWSTATUS is the exact string "true".
		toggleViewData.isUserActionRestrict = (transformerContext) -> {
			try {
				ArrayList<Long> adminGroups = AccessControlUtils.getAccessControlAdminGroupIds();
				Long userOperatedOn = (Long) transformerContext.getAssociatedPropertyValue("USER_GROUPID");
				String userViewStatus = (String) transformerContext.getAssociatedPropertyValue("USERVIEWSTATUS");
				// Example: admin groups [4, 9], a row with USER_GROUPID 9 and USERVIEWSTATUS
				// "true" returns true; the same row with "false" or null returns false.
				if (adminGroups.contains(userOperatedOn) && "true".equals(userViewStatus)) {
					return true;
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, e.getMessage());
			}
			return false;
		};

		// The mouse-over text for this view comes from a different message key than the restrict
		// views use.
		toggleViewData.onMouseOverMethod = UserTableUtils.getMsg("java.GeneralTransformer.User_is_required_to_approve");
		// These are the filter names for members and non-members, set in the group-specific fields
		// rather than the user filter fields.
		toggleViewData.enableUserGrpFilterName = UserTableUtils.getMsg("pmp.userviewxml.adduserstousergroup.members");
		toggleViewData.disableUserGrpFilterName = UserTableUtils.getMsg("pmp.userviewxml.adduserstousergroup.nonmembers");
		addUserDataForView(toggleViewData);

		// UserGroupListTable
		toggleViewData = new UserTableDetails();
		toggleViewData.viewType = "UserGroupListTable";
		toggleViewData.getUserDataObjOnViewType = (UserTableDataObject userTableObj, HttpServletRequest request) -> {
			String mailnotification_type = request.getParameter("actionType");
			String resourcegroup_id = UserTableUtils.getResourceGrpIdFromReq(mailnotification_type, request);

			userTableObj.mailnotification_type = mailnotification_type;
			userTableObj.resourcegroup_id = resourcegroup_id;
			return userTableObj;
		};

		// Adds a computed GROUPTYPENAME column to the caller's selectQuery, which must already be
		// set and must include Ptrx_UserGroup for the CASE conditions to resolve.
		toggleViewData.joinColumnsAndCriteria = (toggleViewObj) -> {

			String LDAPUSERS = UserTableUtils.getMsg("pmp.vct.userview.usergroupview.LDAPUserGroups");
			String AZUREGROUPS = UserTableUtils.getMsg("pmp.vct.userview.usergroupview.AzureADUserGroups");
			String ADGROUP = UserTableUtils.getMsg("pmp.vct.userview.usergroupview.ADUserGroups");
			String PMPUSERGROUPS = UserTableUtils.getMsg("pmp.vct.userview.usergroupview.PMPuserGroups");
			// GROUPORIGINTYPE 1, 2 and 3 are matched with comparator 0 and mapped to the messages
			// from the ADUserGroups, LDAPUserGroups and AzureADUserGroups keys, in that order.
			Criteria crit1 = new Criteria(Column.getColumn("Ptrx_UserGroup", "GROUPORIGINTYPE"),
					Integer.valueOf(1), 0);
			Criteria crit2 = new Criteria(Column.getColumn("Ptrx_UserGroup", "GROUPORIGINTYPE"),
					Integer.valueOf(2), 0);
			Criteria crit3 = new Criteria(Column.getColumn("Ptrx_UserGroup", "GROUPORIGINTYPE"),
					Integer.valueOf(3), 0);

			CaseExpression caseExpression = new CaseExpression("GROUPTYPENAME");
			caseExpression.addWhen(crit1, ADGROUP);
			caseExpression.addWhen(crit2, LDAPUSERS);
			caseExpression.addWhen(crit3, AZUREGROUPS);
			// Any other origin value falls to the PMPuserGroups message.
			caseExpression.elseVal(PMPUSERGROUPS);

			toggleViewObj.selectQuery.addSelectColumn(caseExpression);

		};

		// Uses nested subqueries where the user view uses joins. The action ID is looked up first,
		// then the status rows for that action and resource group, then the group rows that
		// reference those status rows.
		toggleViewData.toggleCriteria = (toggleViewObj) -> {

			// The innermost query is built first because each later level compares against a
			// DerivedColumn that wraps the query before it.
			SelectQuery subQuery3 = new SelectQueryImpl(Table.getTable("Ptrx_MailNotificationType"));
			subQuery3.addSelectColumn(Column.getColumn("Ptrx_MailNotificationType", "ACTION_ID"));
			Criteria critria3 = new Criteria(Column.getColumn("Ptrx_MailNotificationType", "ACTION_TYPE"),
					ClientUtil.checkAndEscapeSQLValueString(toggleViewObj.mailnotification_type), 0);
			
			// As in the user views, the mail MSP criteria is appended only when getMSPCriteria
			// returns one.
			Criteria mailMspCriteria = UserTableUtils.getMSPCriteria("MSPCRITERIA_MAILNOTIFICATIONACTION_ID");
			critria3 = mailMspCriteria != null ? critria3.and(mailMspCriteria) : critria3;
			
			subQuery3.setCriteria(critria3);
			Column derivedCol3 = new DerivedColumn("MAILNOTIFYQUERY", subQuery3);

			SelectQuery subQuery2 = new SelectQueryImpl(Table.getTable("Ptrx_ResGrpNotifyStatus"));
			subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResGrpNotifyStatus", "RESOURCENOTIFYTYPE_ID"));
			// ACTION_ID is compared with comparator 0 against the wrapped action-ID subquery, and
			// the resource group is compared as the string from the data object.
			Criteria criteria2 = new Criteria(Column.getColumn("Ptrx_ResGrpNotifyStatus", "ACTION_ID"), derivedCol3, 0);
			criteria2 = criteria2.and(new Criteria(Column.getColumn("Ptrx_ResGrpNotifyStatus", "RESOURCEGROUP_ID"), toggleViewObj.resourcegroup_id, 0));
			subQuery2.setCriteria(criteria2);
			Column derivedCol2 = new DerivedColumn("RESGRPNOTIFYQUERY", subQuery2);

			SelectQuery subQuery1 = new SelectQueryImpl(Table.getTable("Ptrx_NotifyToUserGroups"));
			subQuery1.addSelectColumn(Column.getColumn("Ptrx_NotifyToUserGroups", "RESOURCENOTIFYTYPE_ID"));
			subQuery1.addSelectColumn(Column.getColumn("Ptrx_NotifyToUserGroups", "USERGROUP_ID"));
			Criteria criteria1 = new Criteria(Column.getColumn("Ptrx_NotifyToUserGroups", "RESOURCENOTIFYTYPE_ID"), derivedCol2, 0);
			subQuery1.setCriteria(criteria1);
			// Only USERGROUP_ID is read from the result, even though RESOURCENOTIFYTYPE_ID is
			// selected too.
			ArrayList<Long> values = UserTableUtils.getValues(subQuery1, "Ptrx_NotifyToUserGroups", "USERGROUP_ID");

			Criteria cacheToggleCriteria = null;
			if (values != null && !values.isEmpty()) {
				// The group IDs are applied to Ptrx_UserGroup.USERGROUPID with comparator 8; null
				// when no group is configured.
				cacheToggleCriteria = new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), values.toArray(),
						8);
			}
			return cacheToggleCriteria;
		};

		// Same steps as the user-list MSP lambda, but with the MSPCRITERIA_USERGROUPID key. The
		// criteria is ANDed onto selectQuery in place, and SQL errors become "".
		toggleViewData.mspCriteria = (toggleViewObj) -> {
			Criteria criteria = toggleViewObj.selectQuery.getCriteria();
			
			Criteria mspCriteria = UserTableUtils.getMSPCriteria("MSPCRITERIA_USERGROUPID");
			criteria = criteria != null ? criteria.and(mspCriteria) : mspCriteria;
			
			toggleViewObj.selectQuery.setCriteria(criteria);
			String sqlSelectQuery;
			try {
				sqlSelectQuery = (String) OrganizationUtil.doThisWhileSkippingOrganizationFilter((scope) -> {
					return RelationalAPI.getInstance().getSelectSQL(toggleViewObj.selectQuery);
				});
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, e.getMessage());
				sqlSelectQuery = "";
			}
			return sqlSelectQuery;
		};
		
		toggleViewData.operationType = UserTableDetails.OperationType.CACHETOGGLE;
		toggleViewData.action = "selDeslUserGroup";
		toggleViewData.bulkEnableAction = "bulkSelDeSelUserGroup";
		toggleViewData.bulkDisableAction = "bulkSelDeSelUserGroup";

		addUserDataForView(toggleViewData);
		
		// UserGroupBulkNotifyTable
		toggleViewData = new UserTableDetails();
		toggleViewData.viewType = "UserGroupBulkNotifyTable";
		// Bulk variant of the group notification view, which reads the group selections from the
		// request.
		toggleViewData.getUserDataObjOnViewType = (UserTableDataObject userTableObj, HttpServletRequest request) -> {
			// Unlike the user bulk view, a missing actionType is not defaulted to "" here.
			String mailnotificationtype = request.getParameter("actionType");
			String resourcegroupId = UserTableUtils.getResourceGrpIdFromReq(mailnotificationtype, request);

			// Both group-selection parameters must hold JSON array text, or the constructor throws
			// before the data object is filled.
			JSONArray selUsers = new JSONArray(request.getParameter("locSelUserGroup"));
			JSONArray d_selUsers = new JSONArray(request.getParameter("locDeSelUserGroup"));

			userTableObj.mailnotification_type = mailnotificationtype;
			userTableObj.resourcegroup_id = resourcegroupId;
			userTableObj.selUsers = UserTableUtils.convertJSONtoArray(selUsers);
			userTableObj.d_selUsers = UserTableUtils.convertJSONtoArray(d_selUsers);

			return userTableObj;

		};
		
		// Identical CASE column to UserGroupListTable, mapping GROUPORIGINTYPE 1, 2 and 3 to their
		// labels and anything else to the else label.
		toggleViewData.joinColumnsAndCriteria = (toggleViewObj) -> {
			String LDAPUSERS = UserTableUtils.getMsg("pmp.vct.userview.usergroupview.LDAPUserGroups");
			String AZUREGROUPS = UserTableUtils.getMsg("pmp.vct.userview.usergroupview.AzureADUserGroups");
			String ADGROUP = UserTableUtils.getMsg("pmp.vct.userview.usergroupview.ADUserGroups");
			String PMPUSERGROUPS = UserTableUtils.getMsg("pmp.vct.userview.usergroupview.PMPuserGroups");
			Criteria crit1 = new Criteria(Column.getColumn("Ptrx_UserGroup", "GROUPORIGINTYPE"),
					Integer.valueOf(1), 0);
			Criteria crit2 = new Criteria(Column.getColumn("Ptrx_UserGroup", "GROUPORIGINTYPE"),
					Integer.valueOf(2), 0);
			Criteria crit3 = new Criteria(Column.getColumn("Ptrx_UserGroup", "GROUPORIGINTYPE"),
					Integer.valueOf(3), 0);

			CaseExpression caseExpression = new CaseExpression("GROUPTYPENAME");
			caseExpression.addWhen(crit1, ADGROUP);
			caseExpression.addWhen(crit2, LDAPUSERS);
			caseExpression.addWhen(crit3, AZUREGROUPS);
			caseExpression.elseVal(PMPUSERGROUPS);

			toggleViewObj.selectQuery.addSelectColumn(caseExpression);
		};

		// Runs the same nested lookup as UserGroupListTable and then merges in the local group
		// selections.
		toggleViewData.toggleCriteria = (toggleViewObj) -> {

			SelectQuery subQuery3 = new SelectQueryImpl(Table.getTable("Ptrx_MailNotificationType"));
			subQuery3.addSelectColumn(Column.getColumn("Ptrx_MailNotificationType", "ACTION_ID"));
			Criteria critria3 = new Criteria(Column.getColumn("Ptrx_MailNotificationType", "ACTION_TYPE"),
					ClientUtil.checkAndEscapeSQLValueString(toggleViewObj.mailnotification_type), 0);
			Criteria mailMspCriteria = UserTableUtils.getMSPCriteria("MSPCRITERIA_MAILNOTIFICATIONACTION_ID");
			critria3 = mailMspCriteria != null ? critria3.and(mailMspCriteria) : critria3;
			subQuery3.setCriteria(critria3);
			Column derivedCol3 = new DerivedColumn("MAILNOTIFYQUERY", subQuery3);

			SelectQuery subQuery2 = new SelectQueryImpl(Table.getTable("Ptrx_ResGrpNotifyStatus"));
			subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResGrpNotifyStatus", "RESOURCENOTIFYTYPE_ID"));
			Criteria criteria2 = new Criteria(Column.getColumn("Ptrx_ResGrpNotifyStatus", "ACTION_ID"), derivedCol3, 0);
			criteria2 = criteria2 .and(new Criteria(Column.getColumn("Ptrx_ResGrpNotifyStatus", "RESOURCEGROUP_ID"),
							toggleViewObj.resourcegroup_id, 0));
			subQuery2.setCriteria(criteria2);
			Column derivedCol2 = new DerivedColumn("RESGRPNOTIFYQUERY", subQuery2);

			SelectQuery subQuery1 = new SelectQueryImpl(Table.getTable("Ptrx_NotifyToUserGroups"));
			subQuery1.addSelectColumn(Column.getColumn("Ptrx_NotifyToUserGroups", "RESOURCENOTIFYTYPE_ID"));
			subQuery1.addSelectColumn(Column.getColumn("Ptrx_NotifyToUserGroups", "USERGROUP_ID"));
			Criteria criteria1 = new Criteria(Column.getColumn("Ptrx_NotifyToUserGroups", "RESOURCENOTIFYTYPE_ID"), derivedCol2, 0);
			subQuery1.setCriteria(criteria1);
			ArrayList<Long> values = UserTableUtils.getValues(subQuery1, "Ptrx_NotifyToUserGroups", "USERGROUP_ID");

			Criteria cacheToggleCriteria = null;
			if (values != null && !values.isEmpty()) {
				cacheToggleCriteria = new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), values.toArray(), 8);
			}	
			// As in the user bulk view, the selected group IDs (an empty array when null) are
			// OR-ed with the stored criteria, and a non-empty deselection list is then ANDed
			// around the result with comparator 9.
			cacheToggleCriteria = new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), Optional.ofNullable(toggleViewObj.selUsers).orElse(new String[] {}), 8).or(cacheToggleCriteria);
			if (toggleViewObj.d_selUsers != null && toggleViewObj.d_selUsers.length != 0) {
				cacheToggleCriteria = new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"),toggleViewObj.d_selUsers, 9).and(cacheToggleCriteria);
			}
			return cacheToggleCriteria;
		};
		

		// Renders the group query with the MSPCRITERIA_USERGROUPID criteria ANDed in. The change
		// to selectQuery stays even when SQL generation fails and "" is returned.
		toggleViewData.mspCriteria = (toggleViewObj) -> {
			Criteria criteria = toggleViewObj.selectQuery.getCriteria();
		
			Criteria mspCriteria = UserTableUtils.getMSPCriteria("MSPCRITERIA_USERGROUPID");
			criteria = criteria != null ? criteria.and(mspCriteria) : mspCriteria;

			toggleViewObj.selectQuery.setCriteria(criteria);
			String sqlSelectQuery;
			try {
				sqlSelectQuery = (String) OrganizationUtil.doThisWhileSkippingOrganizationFilter((scope) -> {
					return RelationalAPI.getInstance().getSelectSQL(toggleViewObj.selectQuery);
				});
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, e.getMessage());
				sqlSelectQuery = "";
			}
			return sqlSelectQuery;
		};

		toggleViewData.operationType = UserTableDetails.OperationType.CACHETOGGLE;
		// The bulk enable and disable actions share one action name, as in every other view here.
		toggleViewData.action = "selDesBulkNotifyUserGrp";
		toggleViewData.bulkEnableAction = "bulkSelDeSeNotifyUserGrp";
		toggleViewData.bulkDisableAction = "bulkSelDeSeNotifyUserGrp";
		
		addUserDataForView(toggleViewData);
	}

	

}
