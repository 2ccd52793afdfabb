/*
 * Builds the catalogue of user-related query reports and hands it to the report framework. Each
 * call to constructReports replaces the static users map and fills it with report definitions
 * keyed 400 to 425 and 428 to 432. Each definition is made by
 * QueryReportUtils.qrCreateCustomReportDetails from one or two SQL texts, the group label "Users",
 * a title and description looked up by message key, and a list of column labels. Every definition
 * goes through mapReportDetails, which stores it only when its id falls in the 400–599 band that
 * starts at USERS_REPORT_START_ID. populateReports and getReportsHashMap both rebuild the map
 * before they forward it or return it, and all instances share that one map.
 */
package com.adventnet.passtrix.reports.queryreports;

import com.adventnet.passtrix.QueryReportConstants;
import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;

import java.util.HashMap;

/**
 * Instances carry no fields of their own, and every method reads or writes the static users map.
 * So the throwaway instance that constructReports creates fills the same map as the instance the
 * framework calls.
 */
public class UsersReports implements QueryReportHandler {

	/**
	 * Stays null until the first constructReports call, and mapReportDetails dereferences it
	 * without a check. Each rebuild assigns a brand-new HashMap, so a map returned by an earlier
	 * getReportsHashMap call keeps its old entries and sees no later rebuild.
	 */
	protected static HashMap<Long, CustomReportDetails> users = null;

	/**
	 * Sets the lower edge of the id band that mapReportDetails accepts, and the upper edge is this
	 * value plus 200. The ids below are hard-coded literals rather than offsets from this field,
	 * so if the field were reassigned, ids outside the new band would be silently dropped.
	 */
	public static Long USERS_REPORT_START_ID = 400L;

	/**
	 * Rebuilds the whole users map from scratch on every call, so the entries always reflect the
	 * message lookups made during this pass. Ids 426 and 427 are not assigned, and there are no
	 * gaps elsewhere between 400 and 432.
	 */
	@Override
	public void constructReports() {
		// The new map has to exist before the first mapReportDetails call below, because that
		// method puts into users directly and would throw a NullPointerException on a null map.
		users = new HashMap<Long, CustomReportDetails>();
		// Because the map is static, it makes no difference that these calls go through a fresh
		// instance rather than this one; the entries land in the shared users map either way.
		QueryReportHandler object = new UsersReports();
		// Reads the flag once into a local, so every title and description built in this pass uses
		// the same value even if QueryReportsPopulator.isI18n changes while the pass is running.
		boolean isI18N = QueryReportsPopulator.isI18n;
		// The argument order is the SQL text, then the group label, then the title and description
		// from getI18nMsg, then the column labels. Entries that pass a single SQL text use the
		// five-argument form of qrCreateCustomReportDetails.
		object.mapReportDetails(400L, QueryReportUtils.qrCreateCustomReportDetails(
				QueryReportConstants.listOfAdmins,
				"Users",
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.listOfAdmins", null),
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.listOfAdminsDesc", null),
				new String[] { "User Name", "Full Name", "Role", "MailId",
						"Landline No" }));
		object.mapReportDetails(401L, QueryReportUtils.qrCreateCustomReportDetails(
				QueryReportConstants.listOfPwdAdmins,
				"Users",
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.listOfPwdAdmins", null),
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.listOfPwdAdminsDesc", null),
				new String[] { "User Name", "Full Name", "Role", "MailId",
						"Landline No" }));
		object.mapReportDetails(402L, QueryReportUtils.qrCreateCustomReportDetails(
				QueryReportConstants.listOfUsers,
				"Users",
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.listOfUsers", null),
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.listOfUsersDesc", null),
				new String[] { "User Name", "Full Name", "Role", "MailId",
						"Landline No" }));
		object.mapReportDetails(403L, QueryReportUtils.qrCreateCustomReportDetails(
				QueryReportConstants.listOfAuditors,
				"Users",
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.listOfAuditors", null),
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.listOfAuditorsDesc", null),
				new String[] { "User Name", "Full Name", "Role", "MailId",
						"Landline No" }));
		// Entries 404 to 409 share one layout of upper-case labels such as NAME, USERNAME and
		// OPERATIONTYPE. Entries 400 to 403 use display-style labels such as "User Name" and "Full
		// Name" instead.
		object.mapReportDetails(404L, QueryReportUtils.qrCreateCustomReportDetails(
				QueryReportConstants.usersAdded,
				"Users",
				CustomReportUtils.getI18nMsg(isI18N,
						"java.ReportUtil.New_users_added_in_the", null),
				CustomReportUtils.getI18nMsg(isI18N,
						"java.ReportUtil.New_users_added_in_the_Desc", null),
				new String[] { "NAME", "USERNAME", "LASTACCESSEDTIME",
						"OPERATIONTYPE", "REASON" }));
		object.mapReportDetails(405L, QueryReportUtils.qrCreateCustomReportDetails(
				QueryReportConstants.usersDeleted,
				"Users",
				CustomReportUtils.getI18nMsg(isI18N,
						"java.ReportUtil.Users_deleted_in_the_last", null),
				CustomReportUtils.getI18nMsg(isI18N,
						"java.ReportUtil.Users_deleted_in_the_last", null),
				new String[] { "NAME", "USERNAME", "LASTACCESSEDTIME",
						"OPERATIONTYPE", "REASON" }));
		object.mapReportDetails(406L, QueryReportUtils.qrCreateCustomReportDetails(
				QueryReportConstants.usersPwdChanged,
				"Users",
				CustomReportUtils.getI18nMsg(isI18N,
						"java.ReportUtil.Users_reset_their_password_in", null),
				CustomReportUtils.getI18nMsg(isI18N,
						"java.ReportUtil.Users_reset_their_password_in", null),
				new String[] { "NAME", "USERNAME", "LASTACCESSEDTIME",
						"OPERATIONTYPE", "REASON" }));
		object.mapReportDetails(407L, QueryReportUtils.qrCreateCustomReportDetails(
				QueryReportConstants.usersAuthFailed,
				"Users",
				CustomReportUtils.getI18nMsg(isI18N,
						"java.ReportUtil.Invalid_login_attempts_in_the", null),
				CustomReportUtils.getI18nMsg(isI18N,
						"java.ReportUtil.Invalid_login_attempts_in_the", null),
				new String[] { "NAME", "USERNAME", "LASTACCESSEDTIME",
						"OPERATIONTYPE", "REASON" }));
		// The title and description for 408 and 409 come from separate keys, with the description
		// key carrying a _description suffix.
		object.mapReportDetails(408L, QueryReportUtils.qrCreateCustomReportDetails(
				QueryReportConstants.usersLoggedInUsingQrLogin,
				"Users",
				CustomReportUtils.getI18nMsg(isI18N,
						"java.ReportUtil.qrCode.usersLoggedInUsingQrLogin",
						null),
				CustomReportUtils
						.getI18nMsg(
								isI18N,
								"java.ReportUtil.qrCode.usersLoggedInUsingQrLogin_description",
								null), new String[] { "NAME", "USERNAME",
						"LASTACCESSEDTIME", "OPERATIONTYPE", "REASON" }));
		object.mapReportDetails(409L, QueryReportUtils.qrCreateCustomReportDetails(
				QueryReportConstants.usersLoggedInFailureUsingQrLogin,
				"Users",
				CustomReportUtils.getI18nMsg(isI18N,
						"java.ReportUtil.qrCode.usersFailedToLogInUsingQrLogin",
						null),
				CustomReportUtils
						.getI18nMsg(
								isI18N,
								"java.ReportUtil.qrCode.usersFailedToLogInUsingQrLogin_description",
								null), new String[] { "NAME", "USERNAME",
						"LASTACCESSEDTIME", "OPERATIONTYPE", "REASON" }));
		// Entries 410 and 412 share a label set that drops "Full Name" and adds "Locked By". Entry
		// 411, between them, goes back to the five labels used by entry 400.
		object.mapReportDetails(410L, QueryReportUtils.qrCreateCustomReportDetails(
				QueryReportConstants.loInactiveUsers, "Users",
				CustomReportUtils.getI18nMsg(isI18N,
				"java.CustomReportUtil.list_of_inactive_users", null),
				CustomReportUtils.getI18nMsg(isI18N,
				"java.CustomReportUtil.list_of_inactive_usersDesc", null),
				new String[] { "User Name", "Role", "MailId", "Landline No",
				"Locked By" }));
		object.mapReportDetails(411L, QueryReportUtils.qrCreateCustomReportDetails(
				QueryReportConstants.loDisabledUsersInPast5Days, "Users",
				CustomReportUtils.getI18nMsg(isI18N,
				"java.CustomReportUtil.Deactived_users_in_past_days", null),
				CustomReportUtils.getI18nMsg(isI18N,
				"java.CustomReportUtil.Deactived_users_in_past_daysDesc", null),
				new String[] { "User Name", "Full Name", "Role", "MailId", "Landline No" }));
		object.mapReportDetails(412L, QueryReportUtils.qrCreateCustomReportDetails(
				QueryReportConstants.loUsersDeactivatedByAdmin, "Users",
				CustomReportUtils.getI18nMsg(isI18N,
				"java.CustomReportUtil.Deactived_users_by_admin", null),
				CustomReportUtils.getI18nMsg(isI18N,
				"java.CustomReportUtil.Deactived_users_by_adminDesc", null),
				new String[] { "User Name", "Role", "MailId", "Landline No",
				"Locked By" }));
		// Entries 413 and 415 each declare only two columns, User Name and Role. Entry 414
		// declares three, ending with sync type and last sync time.
		object.mapReportDetails(413L, QueryReportUtils.qrCreateCustomReportDetails(
				QueryReportConstants.localNonSuperUsers,
				"Users",
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.localusers", null),
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.localusersdesc", null),
				new String[] { "User Name", "Role" }));
		object.mapReportDetails(414L, QueryReportUtils.qrCreateCustomReportDetails(
				QueryReportConstants.nonSyncUsers,
				"Users",
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.nonsyncusers", null),
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.nonsyncusersdesc", null),
				new String[] { "User Name", "Sync Type", "Last Sync Time" }));
		object.mapReportDetails(415L, QueryReportUtils.qrCreateCustomReportDetails(
				QueryReportConstants.nonPassPharseUsers,
				"Users",
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.passpharse", null),
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.passpharsedesc", null),
				new String[] { "User Name", "Role" }));
		// Entry 417 has the longest label list in this file, at eight columns. Entry 416 lists
		// six, with Department and Location placed before Role.
		object.mapReportDetails(416L, QueryReportUtils.qrCreateCustomReportDetails(
				QueryReportConstants.userwithnoshare,
				"Users",
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.UserWithoutShare", null),
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.UserWithoutShareDesc", null),
				new String[] { "User Name", "Full Name", "MailId",
						"Department", "Location", "Role" }));
		object.mapReportDetails(417L, QueryReportUtils.qrCreateCustomReportDetails(
				QueryReportConstants.userwithreclogin,
				"Users",
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.UserRecentLogin", null),
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.UserRecentLoginDesc", null),
				new String[] { "User Name", "Full Name", "Login Time",
						"Login Type", "MailId", "Department", "Location",
						"Role" }));
		// From this entry on, most reports pass two SQL texts ahead of the group label, which uses
		// the six-argument overload. Here the first constant carries the suffix Pgsql and the
		// second the suffix Mssql; in 419 to 425, 430 and 431 the second has the Mssql suffix and
		// the first has none. Entries 428 and 429 go back to a single SQL text.
		object.mapReportDetails(418L, QueryReportUtils.qrCreateCustomReportDetails(
		        QueryReportConstants.twoFactorStatusPgsql,
		        QueryReportConstants.twoFactorStatusMssql,
		        "Users",
		        CustomReportUtils.getI18nMsg(isI18N, "java.CustomReportUtils.twoFactorStatus", null),
		        CustomReportUtils.getI18nMsg(isI18N,"java.CustomReportUtils.twoFactorStatusDesc", null),

				new String[] { "User Name", "Full Name", "Role", "TwoFactorStatus"}));
		// Entries 419 and 420 are a matched pair with identical labels, differing only in the
		// constants they use. The same holds for 422 and 423, where the third label is "Browser
		// Extension Access".
		object.mapReportDetails(419L, QueryReportUtils.qrCreateCustomReportDetails(
				QueryReportConstants.usersMobAccessDisabled,
                QueryReportConstants.usersMobAccessDisabledMssql,
				"Users",
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.UsersMobAccessDisabled", null),
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.UsersMobAccessDisabledDesc",
						null), new String[] { "User Name", "Full Name",
						"MobileAccess", "Role", "MailId", "Landline No" }));
		object.mapReportDetails(420L, QueryReportUtils.qrCreateCustomReportDetails(
				QueryReportConstants.usersMobAccessEnabled,
                QueryReportConstants.usersMobAccessEnabledMssql,
				"Users",
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.UsersMobAccessEnabled", null),
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.UsersMobAccessEnabledDesc",
						null), new String[] { "User Name", "Full Name",
						"MobileAccess", "Role", "MailId", "Landline No" }));
		object.mapReportDetails(421L, QueryReportUtils.qrCreateCustomReportDetails(
				QueryReportConstants.inactiveUsersFor5days,
                QueryReportConstants.inactiveUsersFor5daysMssql,
				"Users",
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.inactiveUsersFor5days", null),
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.inactiveUsersFor5daysDesc",
						null), new String[] { "User Name", "Full Name",
						"Role", "MailId", "LandLine no", "Last Login Time" }));
		object.mapReportDetails(422L, QueryReportUtils.qrCreateCustomReportDetails(
				QueryReportConstants.usersAddOnAccessDisabled,
                QueryReportConstants.usersAddOnAccessDisabledMssql,
				"Users",
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.UsersAddOnAccessDisabled",
						null),
				CustomReportUtils
						.getI18nMsg(
								isI18N,
								"java.CustomReportUtils.UsersAddOnAccessDisabledDesc",
								null), new String[] { "User Name", "Full Name",
						"Browser Extension Access", "Role", "MailId",
						"Landline No" }));
		object.mapReportDetails(423L, QueryReportUtils.qrCreateCustomReportDetails(
				QueryReportConstants.usersAddOnAccessEnabled,
                QueryReportConstants.usersAddOnAccessEnabledMssql,
				"Users",
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.UsersAddOnAccessEnabled",
						null),
				CustomReportUtils
						.getI18nMsg(isI18N,
								"java.CustomReportUtils.UsersAddOnAccessEnabledDesc",
								null), new String[] { "User Name", "Full Name",
						"Browser Extension Access", "Role", "MailId",
						"Landline No" }));
		// Unlike the earlier administrator lists at 400 and 401, this entry labels its columns
		// "Username" and "EMail". Like its neighbours, it supplies a second query constant with
		// the Mssql suffix.
		object.mapReportDetails(424L, QueryReportUtils.qrCreateCustomReportDetails(
				QueryReportConstants.allAdminUsers,
                QueryReportConstants.allAdminUsersMssql,
				"Users",
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.allAdminUsers", null),
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.allAdminUsersDesc", null),

				new String[] { "Username", "Full Name", "Role", "EMail",
						"Landline No" }));
		// Declares three columns, ending with the encryption type of each user.
		object.mapReportDetails(425L, QueryReportUtils.qrCreateCustomReportDetails(
                QueryReportConstants.personalPassEncType,
                QueryReportConstants.personalPassEncTypeMssql,
                "Users",
                CustomReportUtils.getI18nMsg(isI18N, "java.CustomReportUtils.personalPassEncType", null),
                CustomReportUtils.getI18nMsg(isI18N, "java.CustomReportUtils.personalPassEncTypeDesc", null),
				new String[] { "Username", "Full Name", "Encryption Type" }));
		// Passes the query inline as a single text. It joins logins to accounts, users, roles,
		// role-name translations and user details, and returns the login name plus the translated
		// role name, ordered by login name. The WHERE clause tests columns from
		// Ptrx_LanguageMapping and ptrx_userdetails, so logins with no matching row in either
		// table drop out despite the LEFT JOINs. Only rows where LANGUAGEID is 1 and
		// WEBACCESSSTATUS is 1 remain.
		object.mapReportDetails(428L, QueryReportUtils.qrCreateCustomReportDetails(
				"SELECT AaaLogin.NAME AS \"UserName\", Ptrx_LanguageMapping.TRANSLATEDLANGUAGE AS \"Role\" FROM AaaLogin left JOIN AaaAccount ON AaaAccount.LOGIN_ID = AaaLogin.LOGIN_ID left JOIN AaaUser ON AaaLogin.USER_ID = AaaUser.USER_ID left JOIN AaaAuthorizedRole ON AaaAccount.ACCOUNT_ID = AaaAuthorizedRole.ACCOUNT_ID left JOIN AaaRole ON AaaAuthorizedRole.ROLE_ID = AaaRole.ROLE_ID left JOIN Ptrx_LanguageMapping ON AaaRole.NAME = Ptrx_LanguageMapping.BASELANGUAGE left JOIN AaaUserContactInfo ON AaaUserContactInfo.USER_ID = AaaLogin.USER_ID left JOIN AaaContactInfo ON AaaUserContactInfo.CONTACTINFO_ID = AaaContactInfo.CONTACTINFO_ID left JOIN ptrx_userdetails ON AaaUser.USER_ID = ptrx_userdetails.USERID WHERE Ptrx_LanguageMapping.LANGUAGEID=1 AND ptrx_userdetails.WEBACCESSSTATUS = 1 order by AaaLogin.NAME",
				"Users",
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.Users_With_Web_Access",
						null),
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.Users_With_Web_Access",
						null),
				new String[]{"UserName","Role"}));
		// Passes a single constant, like entries 400 to 417, with the same five labels as entry
		// 400.
		object.mapReportDetails(429L, QueryReportUtils.qrCreateCustomReportDetails(
		        QueryReportConstants.listofcloudadministrators,
		        "Users",
				CustomReportUtils.getI18nMsg(isI18N, "java.CustomReportUtils.listofcloudadministrators", null),
				CustomReportUtils.getI18nMsg(isI18N, "java.CustomReportUtils.listOfCloudAdminsDesc",
				null),
				new String[] { "User Name", "Full Name", "Role", "MailId", "Landline No"}));

        // Entries 430 and 431 are a matched pair with the same four labels. They differ only in
        // the ...HaveMobile and ...HaveNotMobile constants, each supplied with its Mssql
        // counterpart.
        object.mapReportDetails(430L, QueryReportUtils.qrCreateCustomReportDetails(
				QueryReportConstants.usersHaveMobile,
				QueryReportConstants.usersHaveMobileMssql,
				"Users",
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.Users_Who_have_mobiledata",
						null),
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.Users_Who_have_mobiledata_desc",
						null),
				new String[]{"User Name", "Full Name", "Role", "MailId"}));

		// The entry after this one, 432, groups on user name, policy name and validity period,
		// taking the latest password update per group. Its first query divides that millisecond
		// time by 1000 and adds validityperiod × 86400. For example, 1,000,000,000,000 ms with a
		// 90-day policy gives 1,000,000,000 + 7,776,000 = 1,007,776,000 seconds. Its second query
		// counts whole days with DATEDIFF instead. The %GREATERTHAN%-style tokens sit where
		// comparison operators belong.
		object.mapReportDetails(431L, QueryReportUtils.qrCreateCustomReportDetails(
				QueryReportConstants.usersHaveNotMobile,
                QueryReportConstants.usersHaveNotMobileMssql,
				"Users",
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.Users_Who_have_not_mobiledata",
						null),
				CustomReportUtils.getI18nMsg(isI18N,
						"java.CustomReportUtils.Users_Who_have_not_mobiledata_desc",
						null),
				new String[]{"User Name", "Full Name", "Role", "MailId"}));
        // Local users whose password has expired under a policy with a validity period above 0
        object.mapReportDetails(432L, QueryReportUtils.qrCreateCustomReportDetails(
                ""
                +"SELECT t.\"User Name\", t.\"Policy Name\", t.\"Total Validity in days\", t.last_modified_time AS \"Last Modified Time\", TO_TIMESTAMP(t.expiry_epoch) AS \"Password Expiry Date\" "
                + "FROM (SELECT aaalogin.name AS \"User Name\", aaapasswordrule.name AS \"Policy Name\", ptrx_passwordrule.validityperiod AS \"Total Validity in days\", TO_TIMESTAMP(MAX(aaapasswordstatus.updatedtime) / 1000) AS last_modified_time, "
                + "MAX(aaapasswordstatus.updatedtime) / 1000 + ptrx_passwordrule.validityperiod * 86400 AS expiry_epoch "
                + "FROM aaalogin "
                + "INNER JOIN aaaaccount ON aaaaccount.login_id = aaalogin.login_id "
                + "INNER JOIN ptrx_userdetails ON ptrx_userdetails.userid = aaalogin.user_id "
                + "INNER JOIN aaaaccpassword ON aaaaccount.account_id = aaaaccpassword.account_id "
                + "INNER JOIN aaapasswordstatus ON aaaaccpassword.password_id = aaapasswordstatus.password_id "
                + "INNER JOIN ptrx_passwordrule ON ptrx_userdetails.passwdrule_id = ptrx_passwordrule.passwdruleid "
                + "INNER JOIN aaapasswordrule ON ptrx_userdetails.passwdrule_id = aaapasswordrule.passwdrule_id "
                + "WHERE ptrx_userdetails.isimporteduser = 0 AND ptrx_passwordrule.validityperiod %GREATERTHAN% 0 "
                + "GROUP BY aaalogin.name, aaapasswordrule.name, ptrx_passwordrule.validityperiod) t "
                + "WHERE TO_TIMESTAMP(t.expiry_epoch) %LESSTHANEQUAL% NOW();",
                "SELECT t.\"User Name\", t.\"Policy Name\", t.\"Total Validity in days\", t.last_modified_time as \"Last Modified Time\", DATEADD(DAY, t.\"Total Validity in days\", t.last_modified_time) as \"Password Expiry Date\"  "
                        + "FROM (SELECT aaalogin.name AS \"User Name\", aaapasswordrule.name AS \"Policy Name\", ptrx_passwordrule.validityperiod AS \"Total Validity in days\", DATEADD(SECOND, MAX(aaapasswordstatus.updatedtime) / 1000, '1970-01-01') AS last_modified_time "
                        + "FROM aaalogin "
                        + "INNER JOIN aaaaccount ON aaaaccount.login_id = aaalogin.login_id "
                        + "INNER JOIN ptrx_userdetails ON ptrx_userdetails.userid = aaalogin.user_id "
                        + "INNER JOIN aaaaccpassword ON aaaaccount.account_id = aaaaccpassword.account_id "
                        + "INNER JOIN aaapasswordstatus ON aaaaccpassword.password_id = aaapasswordstatus.password_id "
                        + "INNER JOIN ptrx_passwordrule ON ptrx_userdetails.passwdrule_id = ptrx_passwordrule.passwdruleid "
                        + "INNER JOIN aaapasswordrule ON ptrx_userdetails.passwdrule_id = aaapasswordrule.passwdrule_id "
                        + "WHERE ptrx_userdetails.isimporteduser = 0 AND ptrx_passwordrule.validityperiod %GREATERTHAN% 0 "
                        + "GROUP BY aaalogin.name, aaapasswordrule.name, ptrx_passwordrule.validityperiod) t "
                        + "WHERE DATEDIFF(DAY, t.last_modified_time, GETDATE()) %GREATERTHANEQUAL% t.\"Total Validity in days\"",
                "Users",
                CustomReportUtils.getI18nMsg(isI18N, "java.CustomReportUtils.localuser.password.expired", null),
                CustomReportUtils.getI18nMsg(isI18N, "java.CustomReportUtils.localuser.password.expired.desc", null),
                        new String[] { "User Name", "Policy Name", "Total Validity in days", "Last Modified Time", "Password Expiry Date"}));
	}

	/**
	 * maps the reportId and respective report details
	 */
	@Override
	public void mapReportDetails(Long reportId, CustomReportDetails crd) {
		// Accepts ids from 400 inclusive to 600 exclusive. For example, 432 passes because 400 ≤
		// 432 and 432 < 600, while 600 or 399 is skipped without any error. A null reportId fails
		// at this point, because unboxing it for the comparison throws a NullPointerException.
		if ((USERS_REPORT_START_ID <= reportId)
				&& reportId < USERS_REPORT_START_ID + 200L) {
			// HashMap.put replaces any earlier entry with the same id, so if an id were repeated,
			// the later definition would win. This line also requires that constructReports has
			// already created the map.
			users.put(reportId, crd);
		}
	}

	/**
	 * Rebuilds the map first, so the populator always receives definitions built with the current
	 * isI18n flag and never the null initial value.
	 */
	@Override
	public void populateReports() {
		constructReports();
		// Hands over the live static map rather than a copy, paired with the label "QueryReport".
		QueryReportsPopulator.populateReportsFromModuleHandler(users,
				"QueryReport");

	}

	/**
	 * Every call repeats the full rebuild, including all the message lookups, so callers that need
	 * the map several times pay that cost on each call.
	 */
	@Override
	public HashMap<Long, CustomReportDetails> getReportsHashMap() {
		constructReports();
		// Returns the shared static map itself. A caller that changes it alters what
		// populateReports would forward, until the next rebuild swaps in a new map.
		return users;
	}
}
