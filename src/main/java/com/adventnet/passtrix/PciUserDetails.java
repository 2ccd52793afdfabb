/*
 * Builds the data behind one user-activity view of a report. The constructor fixes the view, its
 * time window and the requesting user. getUserDetails then picks a data source by viewName, copies
 * its rows into caller-supplied tables, and sets text to a localized heading and count to the
 * number of users. Some sources are audit snapshots bounded by startDate and endDate; others are
 * reports that ignore the window. Read text and count only after getUserDetails has returned.
 */
package com.adventnet.passtrix;

import com.manageengine.pmp.adsf.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class PciUserDetails {

	public String viewName;

	public String viewType;

	public Date startDate = null;

	public Date endDate = null;

	public Long userId;

	/**
	 * Localized heading for the view; stays null until getUserDetails matches a known viewName.
	 */
	public String text;

	/**
	 * Number of users listed. Each user takes two table entries, so this is half the table size: 6
	 * entries give 3.
	 */
	public int count;

	/**
	 * Widens the date strings to whole days: start is midnight of stDate and end is 23:59:59 of
	 * enDate, so equal strings cover one full day. Parse failures from CommonUtil propagate to the
	 * caller.
	 */
	public PciUserDetails(String viewName, String viewType, String stDate, String enDate, Long userId) throws Exception {
		this.viewName = viewName;
		this.viewType = viewType;
		this.startDate = CommonUtil.getDateFromString(stDate + " 00:00:00");
		this.endDate = CommonUtil.getDateFromString(enDate + " 23:59:59");
		this.userId = userId;

	}

	public PciUserDetails(String viewName, String viewType, Date startDate, Date endDate, Long userId) {
		this.viewName = viewName;
		this.viewType = viewType;
		this.startDate = startDate;
		this.endDate = endDate;
		this.userId = userId;

	}

	/**
	 * Fills userName, and for the added views also userImported, in place, and sets text and count
	 * for the view. An unknown viewName leaves both tables, text and count untouched.
	 */
	public void getUserDetails(Hashtable userName, Hashtable userImported) throws Exception {
		if ("UserAdded".equals(viewName)) {
			userName.putAll(PMPNotificationUtils.getUserDashBoardSnapshot(AuditConstants.userAdded, startDate, endDate, userId));
			userImported.putAll(PMPNotificationUtils.getUserDashBoardSnapshot(AuditConstants.userImported, startDate, endDate, userId));
			text = I18NUserUtil.getMsg("java.PciReportUtil.New_users_added_in_the");
			// Each table is halved and floored on its own, so 5 added entries and 4 imported
			// entries give 2 + 2 = 4.
			count = (userName.size() / 2) + (userImported.size() / 2);
		} else if ("PMPUserAdded".equals(viewName)) {
			// Requirement8 lists users with their roles and fills only userName; other types read
			// the added and imported audit reports. Neither path uses the date window or userId.
			if ("Requirement8".equals(viewType)) {
				userName.putAll(PMPReportUtils.getPMPUserWithRole());
			} else {
				userName.putAll(PMPReportUtils.getUserDetailsReport(AuditConstants.userAdded));
				userImported.putAll(PMPReportUtils.getUserDetailsReport(AuditConstants.userImported));
			}
			text = I18NUserUtil.getMsg("java.PciReportUtil.Users_added_in_Password_Manager");
			count = (userName.size() / 2) + (userImported.size() / 2);
		} else if ("UserDeleted".equals(viewName)) {
			userName.putAll(PMPNotificationUtils.getUserDashBoardSnapshot(AuditConstants.userDeleted, startDate, endDate, userId));
			text = I18NUserUtil.getMsg("java.PciReportUtil.Users_deleted_in_the_last");
			count = userName.size() / 2;
		} else if ("PMPUserDeleted".equals(viewName)) {
			userName.putAll(PMPReportUtils.getUserDetailsReport(AuditConstants.userDeleted));
			text = I18NUserUtil.getMsg("java.PciReportUtil.Users_deleted_in_Password_Manager");
			count = userName.size() / 2;
		} else if ("AuthFailed".equals(viewName)) {
			// Same snapshot query as the other audit views, but keyed by a literal event name
			// instead of an AuditConstants value.
			userName.putAll(PMPNotificationUtils.getUserDashBoardSnapshot("Authentication Failed", startDate, endDate, userId));
			count = userName.size() / 2;
			text = I18NUserUtil.getMsg("java.PciReportUtil.Invalid_login_attempts_in_the");
		} else if ("PassChanged".equals(viewName)) {
			userName.putAll(PMPNotificationUtils.getUserDashBoardSnapshot(AuditConstants.passwordChanged, startDate, endDate, userId));
			count = userName.size() / 2;
			text = I18NUserUtil.getMsg("java.PciReportUtil.Users_reset_their_password_in");
		} else if ("NActiveUser".equals(viewName)) {
			ArrayList nActiveUser = new ArrayList();
			nActiveUser = PMPNotificationUtils.getUserNotActive(startDate, endDate);
			// With no inactive users the table stays empty and count becomes 0.
			if (nActiveUser.size() != 0) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");
				String currentDate = dateFormat.format(new Date());
				// Both dates pass through the same day-only format, so their difference is a whole
				// number of days. getInstalledTime must return text in that format or parse
				// throws.
				Date installedDate = dateFormat.parse(PMPNotificationUtils.getInstalledTime());
				Date curDate = dateFormat.parse(currentDate);
				long dateDiff = curDate.getTime() - installedDate.getTime();
				dateDiff = dateDiff / (1000 * 60 * 60 * 24);
				// Inactive users are listed only once the install is at least 5 days old; at 4
				// days the table stays empty and count is 0.
				if (dateDiff >= 5) {
					for (int i = 0; i < nActiveUser.size(); i++) {
						PMPUtils.getUserName((Long) nActiveUser.get(i));
						String auditName = PMPUtils.getUserAuditName((Long) nActiveUser.get(i));
						String userRole = com.adventnet.passtrix.role.util.PMPUserUtil.getUserRole((Long) nActiveUser.get(i));
						userRole = PMPNotificationUtils.getLocalizedRole(userRole, userId);
						// Keys carry the list index, so user i fills USERNAMEi and ROLEi and
						// entries do not overwrite each other within one call.
						String usNm = "USERNAME" + i;
						String rl = "ROLE" + i;
						userName.put(usNm, auditName);
						userName.put(rl, userRole);
					}
				}
			}
			count = userName.size() / 2;
			text = I18NUserUtil.getMsg("java.PciReportUtil.Users_did_not_login_during");
		} else if ("RoleChanged".equals(viewName)) {
			ArrayList roleChangedUsers = PMPNotificationUtils.getUserRoleChangedUsers(startDate, endDate);
			if (roleChangedUsers != null && roleChangedUsers.size() != 0) {
				for (int i = 0; i < roleChangedUsers.size(); i++) {
					Object rcUser = roleChangedUsers.get(i);
					String auditName = "";
					String userRole = "";
					// The list may hold user ids or plain names. A name gets no lookup, so its
					// role is shown as N/A.
					if (rcUser instanceof Long) {
						auditName = PMPUtils.getUserAuditName((Long) rcUser);
						userRole = com.adventnet.passtrix.role.util.PMPUserUtil.getUserRoleDisplayName((Long) rcUser);
					} else {
						auditName = (String) rcUser;
						userRole = "N/A";
					}
					String usNm = "USERNAME" + i;
					String rl = "ROLE" + i;
					userName.put(usNm, auditName);
					userName.put(rl, userRole);
				}
			}
			count = userName.size() / 2;
			text = I18NUserUtil.getMsg("java.ReportUtil.Users_had_their_role_changed");
		} else if ("PMPUserModified".equals(viewName)) {
			userName.putAll(PMPReportUtils.getUserDetailsReport(AuditConstants.userModified));
			text = I18NUserUtil.getMsg("java.PciReportUtil.Users_modified_in_Password_Manager");
			count = (userName.size() / 2) + (userImported.size() / 2);
		} else if ("LoggedInUsers".equals(viewName)) {
			userName.putAll(PMPNotificationUtils.getUserDashBoardSnapshot(AuditConstants.userLoggedin, startDate, endDate, userId));
			count = userName.size() / 2;
			text = I18NUserUtil.getMsg("java.PciReportUtil.Valid_login_attempts_in_the");
		}
	}
}
