/*
 * Answers the lookups that password notices and schedule jobs need (users, user groups, resources,
 * accounts, shares, schedules, expiry and sync state) and builds and mails the notice texts. Every
 * read goes through PersistenceHandler with criteria built by eq and in. Most public methods catch
 * their own exceptions, log them at SEVERE and return an empty list or map, "", null, 0 or false,
 * so a failed read looks like "nothing found" to the caller. Ids arrive as Long, Number or text
 * and are normalised by toLong and toLongs. Notification settings are found through notifyId and
 * settingIds and rewritten by deleting old rows before inserting new ones.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.net.Socket;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lookups and messages behind the mail, bell and syslog notices that jobs send.
 *
 * Notification settings: one Ptrx_ResGrpNotifyStatus row per (RESOURCEGROUP_ID, action type of
 * Ptrx_MailNotificationType), keyed by RESOURCENOTIFYTYPE_ID. RESOURCEGROUP_ID is a resource
 * group, a task id, or 1 for the global settings. The enabled options of a setting are rows of
 * Ptrx_NotifyTypeStatus (NOTIFY_TYPE): 1 users the password is shared with, 2 owner, 3 chosen
 * users, 4 chosen user groups, 5 mail addresses, 6 reset after the action, 7 other users and
 * groups, 8 reset on expiry, 9 reset on violation, 10 administrators, 11 auditors, 12 syslog,
 * 13 SNMP trap. The receivers are rows of Ptrx_NotifyToUsers, Ptrx_NotifyToUserGroups and
 * Ptrx_NotifyToMailIds.
 */
public class PMPNotificationUtils {

	private static Logger logger = Logger.getLogger(PMPNotificationUtils.class.getName());

	/**
	 * Message keys of the month names; index 0 is January, the same 0-based numbering as
	 * Calendar.MONTH, so a month field can index the array directly.
	 */
	public static final String[] months = {"month.January", "month.February", "month.March", "month.April", "month.May", "month.June", //No I18N
			"month.July", "month.August", "month.September", "month.October", "month.November", "month.December"}; //No I18N

	/**
	 * Marker that getUsrMailIdFrmId returns when a user has no address; sendPasswordActionsMail
	 * compares against this same constant to skip such users, so both sides must keep using it.
	 */
	private static final String NOT_APPLICABLE = "Not Applicable"; //No I18N

	/** Option keys of the settings forms, in the order of their NOTIFY_TYPE. */
	private static final String[][] ACTION_PROPS = {
		{"PassAccTyp1Val", "1"}, {"PassAccTyp2Val", "2"}, {"PassUsrTyp1Val", "3"}, {"PassUsrTyp2Val", "4"}, {"PassUsrTyp3Val", "5"}, //No I18N
		{"PassResetVal", "6"}, {"PassAccTyp3Val", "7"}, {"PassExpResetVal", "8"}, {"PassViolResetVal", "9"}, //No I18N
		{"PassAccTyp4Val", "10"}, {"PassAccTyp5Val", "11"}, {"SyslogVal", "12"}, {"SnmpTrapVal", "13"}}; //No I18N

	// ------------------------------------------------------------------ query helpers

	private static Criteria eq(String table, String column, Object value) {
		// Shared helper so every lookup builds its single-column equality criterion the same way;
		// compound filters are made by chaining and() on the result.
		return new Criteria(new Column(table, column), value, QueryConstants.EQUAL);
	}

	private static Criteria in(String table, String column, Collection<?> values) {
		// Turns the collection into an array for an IN criterion. Callers check for an empty list
		// first and return an empty result instead of running a query with no values.
		return new Criteria(new Column(table, column), values.toArray(), QueryConstants.IN);
	}

	private static Long toLong(Object value) {
		// Accepts the shapes ids arrive in. A Number keeps only its whole part through
		// longValue(), text is trimmed and parsed, so " 42 " gives 42, and null and the empty
		// string give null. Non-numeric text throws NumberFormatException to the caller.
		if (value == null || "".equals(value)) {
			return null;
		}
		return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf(value.toString().trim());
	}

	private static ArrayList<Long> toLongs(Collection<?> values) {
		// Normalises a mixed list of ids to Longs in first-seen order, dropping nulls and repeats;
		// for example ["7", 7L, null, 8] gives [7, 8]. Parse errors from toLong are not caught
		// here, and a null collection gives an empty list.
		ArrayList<Long> ids = new ArrayList<Long>();
		if (values != null) {
			for (Object value : values) {
				Long id = toLong(value);
				if (id != null && !ids.contains(id)) {
					ids.add(id);
				}
			}
		}
		return ids;
	}

	/** The distinct values of a column over the rows of the table that match. */
	private static ArrayList<Object> values(String table, Criteria criteria, String column) throws Exception {
		// Reads all matching rows and keeps each non-null value of the column once, in row order.
		// contains() on the list is linear, so the work grows with the square of the number of
		// distinct values.
		ArrayList<Object> list = new ArrayList<Object>();
		DataObject dataObject = PersistenceHandler.getObjects(table, criteria);
		// Checking containsTable first lets a lookup with no matching rows fall through to the
		// empty list instead of iterating.
		if (dataObject.containsTable(table)) {
			Iterator<?> it = dataObject.getRows(table);
			while (it.hasNext()) {
				Object value = ((Row) it.next()).get(column);
				if (value != null && !list.contains(value)) {
					list.add(value);
				}
			}
		}
		return list;
	}

	private static ArrayList<Long> ids(String table, Criteria criteria, String column) throws Exception {
		// Same distinct values converted by toLongs; a column holding non-numeric text would throw
		// NumberFormatException here.
		return toLongs(values(table, criteria, column));
	}

	private static Object first(String table, Criteria criteria, String column) throws Exception {
		// Only the first distinct value is returned, so when several rows match, which one wins
		// depends on the row order of the DataObject.
		ArrayList<Object> list = values(table, criteria, column);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The ids as ids() reads them; none when they cannot be read (logged). */
	private static ArrayList<Long> idsOrNone(String table, Criteria criteria, String column) {
		try {
			// Used where a failed read should look like "no ids"; the caller cannot tell the two
			// apart, only the log can.
			return ids(table, criteria, column);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in reading " + column + " of " + table, e);
			return new ArrayList<Long>();
		}
	}

	/** The value as first() reads it; null when it cannot be read (logged). */
	private static Object firstOrNull(String table, Criteria criteria, String column) {
		try {
			// Used for single-value lookups where a failed read and a missing row both become
			// null.
			return first(table, criteria, column);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in reading " + column + " of " + table, e);
			return null;
		}
	}

	/** The ids in the column of both tables (shared with users, shared with user groups); none when they cannot be read (logged). */
	private static ArrayList sharedIds(String userTable, String userGroupTable, String column) {
		try {
			// Both reads sit in one try, so a failure in either returns an empty list rather than
			// half of the shares. An id shared both to users and to groups appears once.
			return arrayListAdd(ids(userTable, null, column), ids(userGroupTable, null, column));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in reading " + column + " of " + userTable + " and " + userGroupTable, e);
			return new ArrayList<Long>();
		}
	}

	// ------------------------------------------------------------------ lists

	/** The elements of both lists, each once, first list first. */
	public static ArrayList arrayListAdd(ArrayList first, ArrayList second) {
		// A LinkedHashSet drops duplicates by equals() and keeps the first list's order followed
		// by the new elements of the second. Long 5 and Integer 5 are not equal, so mixed types
		// can both survive. Example: [1, 2, 2] and [2, 3] give [1, 2, 3]. Either list may be null.
		Set<Object> all = new LinkedHashSet<Object>();
		if (first != null) {
			all.addAll(first);
		}
		if (second != null) {
			all.addAll(second);
		}
		return new ArrayList<Object>(all);
	}

	/** The elements of the list that are not in the filter. */
	public static ArrayList getFilterdArrayList(ArrayList list, ArrayList filter) {
		// A null filter keeps every element and a null list gives an empty result. Elements are
		// compared by equals(), so a Long id is not removed by a String id of the same number.
		ArrayList<Object> result = new ArrayList<Object>();
		if (list != null) {
			for (Object value : list) {
				if (filter == null || !filter.contains(value)) {
					result.add(value);
				}
			}
		}
		return result;
	}

	/** The accounts of the first list that were not used (not in the second). */
	public static ArrayList getUnusedAccIds(ArrayList accountIds, ArrayList usedAccountIds) {
		// Keeps the order of accountIds; used ids that are not in the first list are ignored.
		return getFilterdArrayList(accountIds, usedAccountIds);
	}

	public static void closeConnection(Connection connection) {
		// Close errors are logged at FINE and swallowed, so closing never throws to the caller; a
		// null connection is skipped.
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (Exception e) {
			logger.log(Level.FINE, e.getMessage(), e);
		}
	}

	public static void closeDataSet(DataSet dataSet) {
		// Same rule as closeConnection: a null data set is skipped and close errors stay at FINE.
		try {
			if (dataSet != null) {
				dataSet.close();
			}
		} catch (Exception e) {
			logger.log(Level.FINE, e.getMessage(), e);
		}
	}

	// ------------------------------------------------------------------ users

	public static ArrayList getSuperAdminUserIds() {
		return getSuperAdminUserIds(true);
	}

	/**
	 * The super administrators: their user ids, or their login names when returnIds is false.
	 */
	public static ArrayList getSuperAdminUserIds(boolean returnIds) {
		// Only rows with ISSUPERADMIN true count. When names are asked for, users whose login name
		// cannot be found are left out, so the name list can be shorter than the id list. A
		// failing read returns the entries collected so far.
		ArrayList<Object> result = new ArrayList<Object>();
		try {
			for (Long userId : ids("Ptrx_SuperAdmin", eq("Ptrx_SuperAdmin", "ISSUPERADMIN", Boolean.TRUE), "USERID")) {
				if (returnIds) {
					result.add(userId);
				} else {
					String name = PersistenceHandler.getUserName(userId);
					if (name != null) {
						result.add(name);
					}
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getSuperAdminUserIds", e);
		}
		return result;
	}

	/** The ids of all users. */
	public static ArrayList getPmpUserIds() {
		// Reads AaaLogin over all rows; an empty list can also mean the read failed.
		return idsOrNone("AaaLogin", null, "USER_ID");
	}

	public static String getFirstNameFrmUsrId(Long userId) {
		try {
			// An unknown user gives "". A user whose FIRST_NAME is null or empty falls back to the
			// login name, so mail greetings show a name whenever the user row and login name
			// exist.
			Row row = userRow(userId);
			if (row == null) {
				return "";
			}
			String firstName = (String) row.get("FIRST_NAME");
			return firstName != null && !firstName.isEmpty() ? firstName : PersistenceHandler.getUserName(userId);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getFirstNameFrmUsrId", e);
			return "";
		}
	}

	private static Row userRow(Long userId) throws Exception {
		DataObject dataObject = PersistenceHandler.getObjects("AaaUser", eq("AaaUser", "USER_ID", userId));
		return dataObject.containsTable("AaaUser") ? dataObject.getFirstRow("AaaUser") : null;
	}

	/** The first names of the administrators, joined with ", ". */
	public static String getFirstNameOfApprovedAdmins(ArrayList<Long> adminIds) {
		// Names follow the order of the ids; an id with no user row contributes an empty name
		// between the separators, and a null list gives "".
		StringBuilder names = new StringBuilder();
		if (adminIds != null) {
			for (Long adminId : adminIds) {
				if (names.length() > 0) {
					names.append(", ");
				}
				names.append(getFirstNameFrmUsrId(adminId));
			}
		}
		return names.toString();
	}

	/** The user's mail address; "Not Applicable" when none. */
	public static String getUsrMailIdFrmId(Long userId) {
		try {
			// Whitespace-only addresses count as missing. The marker, not null, is returned on
			// both the missing and the failing path, so callers test against NOT_APPLICABLE.
			String email = PersistenceHandler.getEmail(userId);
			return email != null && !email.trim().isEmpty() ? email : NOT_APPLICABLE;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getUsrMailIdFrmId", e);
			return NOT_APPLICABLE;
		}
	}

	/** PRIMARYEMAIL and SECONDARYEMAIL of the user (null when not set). */
	public static HashMap getUserMailIds(Long userId) {
		HashMap<String, String> mails = new HashMap<String, String>();
		try {
			// If this read fails the map stays empty; if only the next one fails, it holds
			// PRIMARYEMAIL alone. A user without a Ptrx_AaaContactInfo row gets SECONDARYEMAIL
			// mapped to null.
			mails.put("PRIMARYEMAIL", PersistenceHandler.getEmail(userId));
			mails.put("SECONDARYEMAIL", (String) first("Ptrx_AaaContactInfo", eq("Ptrx_AaaContactInfo", "USERID", userId), "SECONDARYEMAILID"));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getUserMailIds", e);
		}
		return mails;
	}

	/** The login name of the user with this mail address; "" when none. */
	public static String getUserNameFromMailId(String mailId) {
		try {
			// Resolves in two hops, address to CONTACTINFO_ID and contact to USER_ID, then to the
			// login name; a miss at any hop returns "", which sendPasswordActionsMail takes as "no
			// known user" and falls back to the part of the address before @.
			Long contactId = toLong(first("AaaContactInfo", new Criteria(new Column("AaaContactInfo", "EMAILID"), mailId, QueryConstants.EQUAL, false), "CONTACTINFO_ID"));
			if (contactId == null) {
				return "";
			}
			Long userId = toLong(first("AaaUserContactInfo", eq("AaaUserContactInfo", "CONTACTINFO_ID", contactId), "USER_ID"));
			String name = userId != null ? PersistenceHandler.getUserName(userId) : null;
			return name != null ? name : "";
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getUserNameFromMailId", e);
			return "";
		}
	}

	/** When the user was created, as yyyy-MM-dd HH:mm; "" when unknown. */
	public static String getUserCreatedTime(Long userId) {
		try {
			Row row = userRow(userId);
			Object created = row != null ? row.get("CREATEDTIME") : null;
			if (created == null) {
				return "";
			}
			// CREATEDTIME may come back as a Date or as epoch milliseconds, and both are handled;
			// SimpleDateFormat uses the server's default time zone.
			long time = created instanceof Date ? ((Date) created).getTime() : ((Number) created).longValue();
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)); //No I18N
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getUserCreatedTime", e);
			return "";
		}
	}

	/** How many user audit entries of this operation the user has. */
	public static Long getUserActivity(Long userId, String operationType) {
		try {
			String loginName = PersistenceHandler.getUserName(userId);
			// The audit stores login names and operation type ids, so both are translated first;
			// the count is of AUDITID rows, and 0 also stands for a failed read.
			Criteria criteria = eq("Ptrx_UserAudit", "LOGINNAME", loginName).and(eq("Ptrx_UserAudit", "OPERATIONTYPE", AuditUtils.getAuditOperationTypeId(operationType)));
			return Long.valueOf(PersistenceHandler.getRowCount("Ptrx_UserAudit", "AUDITID", criteria));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getUserActivity", e);
			return 0L;
		}
	}

	/**
	 * The users an operation of the user audit (user added, imported ...) was done to between
	 * the dates: USERNAME_i and TIME_i for each entry i. A userId other than null limits it to
	 * the entries done by that user.
	 */
	public static Hashtable getUserDashBoardSnapshot(String operationType, Date startDate, Date endDate, Long userId) {
		Hashtable<String, Object> snapshot = new Hashtable<String, Object>();
		try {
			// Both date bounds are inclusive and wrapped in Timestamp to match the column; a null
			// startDate or endDate throws inside the try and yields an empty table.
			Criteria criteria = eq("Ptrx_UserAudit", "OPERATIONTYPE", AuditUtils.getAuditOperationTypeId(operationType))
					.and(new Criteria(new Column("Ptrx_UserAudit", "LASTACCESSEDTIME"), new Timestamp(startDate.getTime()), QueryConstants.GREATER_EQUAL))
					.and(new Criteria(new Column("Ptrx_UserAudit", "LASTACCESSEDTIME"), new Timestamp(endDate.getTime()), QueryConstants.LESS_EQUAL));
			if (userId != null) {
				// The filter is on LUSER by login name, so the id is turned into a name first;
				// without a userId all matching entries are listed.
				criteria = criteria.and(eq("Ptrx_UserAudit", "LUSER", PersistenceHandler.getUserName(userId)));
			}
			DataObject dataObject = PersistenceHandler.getObjects("Ptrx_UserAudit", criteria);
			// i counts matched rows from 0, giving keys USERNAME_0, TIME_0, USERNAME_1 and so on
			// with no gaps, so half the table size is the number of entries. Null column values
			// are stored as the text "null".
			int i = 0;
			for (Iterator<?> it = dataObject.getRows("Ptrx_UserAudit"); it.hasNext(); i++) {
				Row row = (Row) it.next();
				snapshot.put("USERNAME_" + i, String.valueOf(row.get("USERNAME")));
				snapshot.put("TIME_" + i, String.valueOf(row.get("LASTACCESSEDTIME")));
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getUserDashBoardSnapshot", e);
		}
		return snapshot;
	}

	/** The ids of the users with no login entry in the user audit between the dates. */
	public static ArrayList getUserNotActive(Date startDate, Date endDate) {
		ArrayList<Long> inactive = new ArrayList<Long>();
		try {
			Criteria criteria = eq("Ptrx_UserAudit", "OPERATIONTYPE", AuditUtils.getAuditOperationTypeId(AuditConstants.userLoggedin))
					.and(new Criteria(new Column("Ptrx_UserAudit", "LASTACCESSEDTIME"), new Timestamp(startDate.getTime()), QueryConstants.GREATER_EQUAL))
					.and(new Criteria(new Column("Ptrx_UserAudit", "LASTACCESSEDTIME"), new Timestamp(endDate.getTime()), QueryConstants.LESS_EQUAL));
			// Login names seen in the range; every user whose login name is not among them is
			// inactive, including users who never logged in at all. Each user costs one name
			// lookup.
			ArrayList<Object> activeNames = values("Ptrx_UserAudit", criteria, "LOGINNAME");
			for (Long userId : (ArrayList<Long>) getPmpUserIds()) {
				if (!activeNames.contains(PersistenceHandler.getUserName(userId))) {
					inactive.add(userId);
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getUserNotActive", e);
		}
		return inactive;
	}

	/** The login names of the users whose role was changed between the dates. */
	public static ArrayList getUserRoleChangedUsers(Date startDate, Date endDate) {
		try {
			Criteria criteria = eq("Ptrx_UserAudit", "OPERATIONTYPE", AuditUtils.getAuditOperationTypeId(AuditConstants.roleChanged))
					.and(new Criteria(new Column("Ptrx_UserAudit", "LASTACCESSEDTIME"), new Timestamp(startDate.getTime()), QueryConstants.GREATER_EQUAL))
					.and(new Criteria(new Column("Ptrx_UserAudit", "LASTACCESSEDTIME"), new Timestamp(endDate.getTime()), QueryConstants.LESS_EQUAL));
			// USERNAME is the user whose role changed; each name appears once even when it changed
			// several times in the range.
			return values("Ptrx_UserAudit", criteria, "USERNAME");
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getUserRoleChangedUsers", e);
			return new ArrayList<Object>();
		}
	}

	/** The role name in the user's language (the message of "role.<name>" when there is one). */
	public static String getLocalizedRole(String roleName, Long userId) {
		if (roleName == null) {
			return null;
		}
		// Spaces become underscores to form the key, so "Power User" gives "role.Power_User". When
		// the lookup returns null or the key itself, the role name is returned unchanged.
		String key = "role." + roleName.replace(' ', '_'); //No I18N
		String localized = I18NUserUtil.getMsg(key);
		return localized == null || localized.equals(key) ? roleName : localized;
	}

	/** How many web sessions are open now. */
	public static long getCurrentSession() {
		try {
			// Counts AaaAccSession rows whose STATUS is ACTIVE; 0 also stands for a failed count.
			return PersistenceHandler.getRowCount("AaaAccSession", "SESSION_ID", eq("AaaAccSession", "STATUS", "ACTIVE")); //No I18N
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getCurrentSession", e);
			return 0;
		}
	}

	/** When the product was installed (server start of its first run), as MM/dd/yyyy. */
	public static String getInstalledTime() {
		String format = "MM/dd/yyyy"; //No I18N
		try {
			// INSTALLED_TIME is stored as epoch milliseconds in text. When it is missing, empty or
			// not a number, the date falls back to the server start time, then to the current
			// time.
			String installed = com.manageengine.passtrix.framework.persistence.PasstrixliteUtil.getSystemProperty("INSTALLED_TIME"); //No I18N
			if (installed != null && !installed.isEmpty()) {
				return new SimpleDateFormat(format).format(new Date(Long.parseLong(installed)));
			}
		} catch (Exception e) {
			logger.log(Level.FINE, e.getMessage(), e);
		}
		return new SimpleDateFormat(format).format(new Date(ClientUtil.serverStartTime != null ? ClientUtil.serverStartTime : System.currentTimeMillis()));
	}

	// ------------------------------------------------------------------ user groups

	public static Long getUserGroupID(String groupName) {
		// With several groups of the same name the first distinct id read is returned; null when
		// the name is unknown or the read fails.
		return toLong(firstOrNull("Ptrx_UserGroup", eq("Ptrx_UserGroup", "GROUPNAME", groupName), "USERGROUPID"));
	}

	/** GRPNAME and GRPDESC of the user group. */
	public static Hashtable getUserGroupDetails(Long groupId) {
		Hashtable<String, String> details = new Hashtable<String, String>();
		try {
			// A missing group leaves the table empty, so callers reading GRPNAME get null.
			DataObject dataObject = PersistenceHandler.getObjects("Ptrx_UserGroup", eq("Ptrx_UserGroup", "USERGROUPID", groupId));
			if (dataObject.containsTable("Ptrx_UserGroup")) {
				Row row = dataObject.getFirstRow("Ptrx_UserGroup");
				details.put("GRPNAME", String.valueOf(row.get("GROUPNAME")));
				// Hashtable rejects null values, so GROUPNAME goes through String.valueOf and a
				// missing GROUPDESC is stored as "".
				details.put("GRPDESC", row.get("GROUPDESC") != null ? (String) row.get("GROUPDESC") : "");
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getUserGroupDetails", e);
		}
		return details;
	}

	/** The members of the user groups. */
	public static ArrayList<Long> getUserIdFrmUserGrpId(List<?> userGroupIds) {
		try {
			// Mixed id types are normalised first; an empty list returns before an IN criterion
			// with no values is built. A user in several listed groups appears once.
			ArrayList<Long> groupIds = toLongs(userGroupIds);
			return groupIds.isEmpty() ? new ArrayList<Long>() : ids("Ptrx_UserGroupMembers", in("Ptrx_UserGroupMembers", "USERGROUPID", groupIds), "USERID");
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getUserIdFrmUserGrpId", e);
			return new ArrayList<Long>();
		}
	}

	public static ArrayList<Long> getUserIdFrmUserGrpId(Long userGroupId) {
		// Wraps the single id for the list form; a null id is dropped by toLongs and gives an
		// empty result.
		ArrayList<Long> groupIds = new ArrayList<Long>();
		groupIds.add(userGroupId);
		return getUserIdFrmUserGrpId(groupIds);
	}

	/** The resource groups shared with the user group. */
	public static ArrayList<Long> getUserGrpResGrpIds(Long userGroupId) {
		return idsOrNone("Ptrx_ResGrpUserGroup", eq("Ptrx_ResGrpUserGroup", "USERGROUPID", userGroupId), "GROUPID");
	}

	/** The access (readonly, readwrite, complete) the resource group is shared with the user group at. */
	public static String getResGrpUsrGrpAccType(Long userGroupId, Long resourceGroupId) {
		// When several share rows exist for the pair, the first distinct ACCESSTYPE is returned;
		// null when not shared or on failure.
		return (String) firstOrNull("Ptrx_ResGrpUserGroup", eq("Ptrx_ResGrpUserGroup", "USERGROUPID", userGroupId).and(eq("Ptrx_ResGrpUserGroup", "GROUPID", resourceGroupId)), "ACCESSTYPE");
	}

	// ------------------------------------------------------------------ resources, accounts and groups

	public static Long getResourceId(Long accountId) {
		try {
			// A missing account or failed read gives 0, never null, which is why getCriGrpAccIds
			// tests resourceId != 0.
			Long resourceId = toLong(first("Ptrx_Account", eq("Ptrx_Account", "ACCOUNTID", accountId), "RESOURCEID"));
			return resourceId != null ? resourceId : 0L;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getResourceId", e);
			return 0L;
		}
	}

	public static Long getResourceId(String accountId) {
		// Text ids are parsed by toLong; non-numeric text throws NumberFormatException here
		// because this overload has no catch.
		return getResourceId(toLong(accountId));
	}

	/** The accounts of the resource. */
	public static ArrayList getResAccountIds(Long resourceId) {
		return idsOrNone("Ptrx_Account", eq("Ptrx_Account", "RESOURCEID", resourceId), "ACCOUNTID");
	}

	/** The accounts of the resources. */
	public static ArrayList getAccofResList(ArrayList resourceIds) {
		try {
			ArrayList<Long> ids = toLongs(resourceIds);
			// Empty input returns at once so no IN query without values is run; accounts of
			// several resources are listed once each.
			return ids.isEmpty() ? new ArrayList<Long>() : ids("Ptrx_Account", in("Ptrx_Account", "RESOURCEID", ids), "ACCOUNTID");
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getAccofResList", e);
			return new ArrayList<Long>();
		}
	}

	/** The owner of the resource. */
	public static Long getResOwnerId(Long resourceId) {
		// The USERID of the resource's Ptrx_Owner row; null when there is none or the read fails.
		return toLong(firstOrNull("Ptrx_Owner", eq("Ptrx_Owner", "RESOURCEID", resourceId), "USERID"));
	}

	/** The owner of the account's resource. */
	public static Long getAccountOwnerId(Long accountId) {
		// Chains account to resource to owner; an unknown account is looked up as resource 0.
		return getResOwnerId(getResourceId(accountId));
	}

	/** The owner of the resource group. */
	public static Long getResGrpOwnerId(Long groupId) {
		// The owner is the USERID column of the group's own Ptrx_ResourceGroup row.
		return toLong(firstOrNull("Ptrx_ResourceGroup", eq("Ptrx_ResourceGroup", "GROUPID", groupId), "USERID"));
	}

	public static String getGroupDesc(Long groupId) {
		try {
			return PersistenceHandler.getGroupDesc(groupId);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getGroupDesc", e);
			return "";
		}
	}

	/** Whether the resource group of this name is a criteria group ("Criteria") or a static one ("Static"). */
	public static String getResGrpType(String groupName) {
		try {
			// The name is resolved to an id first; an unknown name, or a group isCriteriaGroup
			// rejects, gets the Static label, and "" appears only when a read throws.
			Long groupId = toLong(first("Ptrx_ResourceGroup", eq("Ptrx_ResourceGroup", "GROUPNAME", groupName), "GROUPID"));
			return groupId != null && PersistenceHandler.isCriteriaGroup(groupId) ? I18NUserUtil.getMsg("jsp.resources.Criteria") : I18NUserUtil.getMsg("jsp.resources.Static");
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getResGrpType", e);
			return "";
		}
	}

	/** The static resource groups the resource is a member of. */
	public static ArrayList getResGrpIds(Long resourceId) {
		return idsOrNone("Ptrx_ResourceGroupMembers", eq("Ptrx_ResourceGroupMembers", "RESOURCEID", resourceId), "GROUPID");
	}

	/** The resource groups holding the account: through its resource or as an account member. */
	public static ArrayList getResourceGrpId(Long accountId) {
		// Starts from the static groups of the account's resource, then adds groups that hold the
		// account directly, skipping repeats; if the second read fails, the resource-based groups
		// are still returned.
		ArrayList<Long> groupIds = getResGrpIds(getResourceId(accountId));
		try {
			for (Long groupId : ids("Ptrx_AccountResGroup", eq("Ptrx_AccountResGroup", "ACCOUNTID", accountId), "GROUPID")) {
				if (!groupIds.contains(groupId)) {
					groupIds.add(groupId);
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getResourceGrpId", e);
		}
		return groupIds;
	}

	/** The resources of the static resource group. */
	public static ArrayList getResIdsOfGroups(Long groupId) {
		return idsOrNone("Ptrx_ResourceGroupMembers", eq("Ptrx_ResourceGroupMembers", "GROUPID", groupId), "RESOURCEID");
	}

	/** The accounts of the resource groups (comma separated ids): members of their resources, account members and criteria members. */
	public static List<Long> getAccIdsOfGrpIdList(String groupIds) {
		ArrayList<Long> accountIds = new ArrayList<Long>();
		if (groupIds == null) {
			return accountIds;
		}
		// Ids are separated by commas; blank pieces such as in "3,,4" are skipped and toLong trims
		// spaces, so " 4" works. A non-numeric piece throws NumberFormatException to the caller.
		// Each group's accounts are merged without repeats in first-seen order.
		for (String groupId : groupIds.split(",")) {
			if (groupId.trim().isEmpty()) {
				continue;
			}
			Long id = toLong(groupId);
			accountIds = arrayListAdd(accountIds, getResGrpAccountId(id, null));
		}
		return accountIds;
	}

	/** The criteria groups holding any of the accounts. */
	public static ArrayList getResCriteriaGrpId(ArrayList accountIds) {
		ArrayList<Long> groupIds = new ArrayList<Long>();
		// Asks PMPUtils for each account and merges the criteria groups without repeats, one
		// lookup per account.
		for (Long accountId : toLongs(accountIds)) {
			for (Long groupId : toLongs(PMPUtils.getAccountCriteriaGroupId(accountId))) {
				if (!groupIds.contains(groupId)) {
					groupIds.add(groupId);
				}
			}
		}
		return groupIds;
	}

	public static ArrayList getCriGrpAccIds(Long userId, Long groupId) {
		return getCriGrpAccIds(userId, groupId, false);
	}

	/**
	 * The accounts matched by the criteria group (its resources instead when resourceIds is
	 * true).
	 */
	public static ArrayList getCriGrpAccIds(Long userId, Long groupId, boolean resourceIds) {
		try {
			// Reads the stored member rows of the criteria group, so the result reflects those
			// rows at the time of the call.
			ArrayList<Long> accountIds = ids("Ptrx_CriteriaBasedStaticGroupMembers", eq("Ptrx_CriteriaBasedStaticGroupMembers", "GROUPID", groupId), "ACCOUNTID");
			if (!resourceIds) {
				return accountIds;
			}
			// Accounts are mapped to their resources; 0, which getResourceId gives for a missing
			// account, is left out, and each resource appears once.
			ArrayList<Long> resIds = new ArrayList<Long>();
			for (Long accountId : accountIds) {
				Long resourceId = getResourceId(accountId);
				if (resourceId != 0 && !resIds.contains(resourceId)) {
					resIds.add(resourceId);
				}
			}
			return resIds;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getCriGrpAccIds", e);
			return new ArrayList<Long>();
		}
	}

	/** The accounts of the resource group, static or criteria. */
	public static ArrayList getResGrpAccountId(Long groupId, Long userId) {
		// Three sources are merged in order: accounts of the group's member resources, accounts
		// added to the group directly, and accounts matched by criteria. If the direct read fails,
		// the other two are still returned.
		ArrayList<Long> accountIds = toLongs(getAccofResList(getResIdsOfGroups(groupId)));
		try {
			accountIds = arrayListAdd(accountIds, ids("Ptrx_AccountResGroup", eq("Ptrx_AccountResGroup", "GROUPID", groupId), "ACCOUNTID"));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getResGrpAccountId", e);
		}
		return arrayListAdd(accountIds, getCriGrpAccIds(userId, groupId));
	}

	/** The accounts of the resource group that belong to the resource (all of them when resourceId is null). */
	public static ArrayList getResGrpSharedAccounts(Long groupId, Long userId, Long resourceId) {
		ArrayList<Long> accountIds = new ArrayList<Long>();
		// Filters the group's accounts to one resource with one getResourceId lookup per account;
		// equals() on Long compares by value, not identity.
		for (Long accountId : toLongs(getResGrpAccountId(groupId, userId))) {
			if (resourceId == null || resourceId.equals(getResourceId(accountId))) {
				accountIds.add(accountId);
			}
		}
		return accountIds;
	}

	/** How many resource types have at least one resource. */
	public static int getNumberOfUsedResourceTypes() {
		try {
			// Counts distinct OSID values among the resource-to-type rows, so a type with many
			// resources counts once.
			return values("Ptrx_ResourceSystemMembers", null, "OSID").size();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getNumberOfUsedResourceTypes", e);
			return 0;
		}
	}

	/** A random colour (#rrggbb) for a new resource type. */
	public static String getNewOsColor() {
		// nextInt(0x1000000) yields 0 to 16777215, every 24-bit value, and %06x pads with leading
		// zeros, so 255 becomes "#0000ff".
		return String.format("#%06x", new Random().nextInt(0x1000000)); //No I18N
	}

	// ------------------------------------------------------------------ sharing

	/** The resources shared with the user (directly or through a user group). */
	public static ArrayList getSharedResourceIds(Long userId) {
		ArrayList<Long> resourceIds = new ArrayList<Long>();
		try {
			// Gathers resources shared with the user directly, through each user group the user
			// belongs to, and those the user owns; when a read fails midway, the resources
			// gathered before it are returned.
			resourceIds = ids("Ptrx_ResourceUser", eq("Ptrx_ResourceUser", "SHAREDUSERID", userId), "RESOURCEID");
			ArrayList<Long> groupIds = ids("Ptrx_UserGroupMembers", eq("Ptrx_UserGroupMembers", "USERID", userId), "USERGROUPID");
			// The group query runs only when the user is in some group, so no IN criterion without
			// values is built.
			if (!groupIds.isEmpty()) {
				resourceIds = arrayListAdd(resourceIds, ids("Ptrx_ResUserGroup", in("Ptrx_ResUserGroup", "USERGROUPID", groupIds), "RESOURCEID"));
			}
			resourceIds = arrayListAdd(resourceIds, ids("Ptrx_Owner", eq("Ptrx_Owner", "USERID", userId), "RESOURCEID"));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getSharedResourceIds", e);
		}
		return resourceIds;
	}

	/** Whether the resource is the user's or shared with the user. */
	public static boolean isResourceSharedToUser(Long userId, Long resourceId, String accessType) {
		try {
			if (accessType == null) {
				// Without an access type any share or ownership counts. With one, the access from
				// PersistenceHandler.getAccessType must equal it exactly, so asking for readonly
				// does not match a readwrite share.
				return getSharedResourceIds(userId).contains(resourceId);
			}
			return accessType.equals(PersistenceHandler.getAccessType(userId, resourceId, "resourceUserShare"));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in isResourceSharedToUser", e);
			return false;
		}
	}

	public static Hashtable getSharedResourceName(Long userId, String resourceType) {
		return getSharedResourceName(userId, resourceType, null);
	}

	/**
	 * The resources the user has (of the type, when given): four entries per resource j, resName
	 * j, resId j, resType j and dnsName j.
	 */
	public static Hashtable getSharedResourceName(Long userId, String resourceType, HttpServletRequest request) {
		Hashtable<Object, Object> resources = new Hashtable<Object, Object>();
		try {
			int j = 0;
			// j counts only resources that pass the type filter, so keys stay 0..n-1 without gaps
			// even when some resources are skipped; the type match ignores case.
			for (Long resourceId : toLongs(getSharedResourceIds(userId))) {
				String osType = PersistenceHandler.getOSType(resourceId);
				if (resourceType != null && !resourceType.equalsIgnoreCase(osType)) {
					continue;
				}
				resources.put("resName" + j, PersistenceHandler.getResourceName(resourceId));
				resources.put("resId" + j, resourceId);
				// Hashtable rejects null values, so a missing type or DNS name is stored as "".
				resources.put("resType" + j, osType != null ? osType : "");
				String dnsName = PersistenceHandler.getDNSName(resourceId);
				resources.put("dnsName" + j, dnsName != null ? dnsName : "");
				j++;
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getSharedResourceName", e);
		}
		return resources;
	}

	/** The resources of the signed-in user (of the "resourceType" parameter, when given), as {resources: [{resId, resName}]}. */
	public static JSONObject getSharedResourceNameJson(HttpServletRequest request) {
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();
		// The signed-in user and the request's resourceType parameter choose the resources;
		// without the parameter all types are listed.
		Hashtable resources = getSharedResourceName(PersistenceHandler.getUserId(request), request.getParameter("resourceType"), request); //No I18N
		// Each resource wrote four keys, so size()/4 is the number of resources; 12 entries give j
		// = 0, 1, 2. A fifth key per resource in getSharedResourceName would need this divisor
		// changed.
		for (int j = 0; j < resources.size() / 4; j++) {
			JSONObject resource = new JSONObject();
			resource.put("resId", resources.get("resId" + j));
			resource.put("resName", resources.get("resName" + j));
			array.put(resource);
		}
		json.put("resources", array);
		return json;
	}

	/** The accounts (id to name) of the user's resources whose URL matches the address. */
	public static Map getSharedResources(Long userId, String address) {
		Map<Long, String> accounts = new LinkedHashMap<Long, String>();
		// A null address returns the empty map before any lookup.
		if (address == null) {
			return accounts;
		}
		try {
			for (Long resourceId : toLongs(getSharedResourceIds(userId))) {
				String url = (String) first("Ptrx_Resource", eq("Ptrx_Resource", "RESOURCEID", resourceId), "RESOURCEURL");
				// Matches either way round by substring, the stored URL inside the address or the
				// address inside the URL; resources without a URL are skipped. An empty address is
				// contained in every URL and matches every resource that has one.
				if (url == null || url.isEmpty() || !(url.contains(address) || address.contains(url))) {
					continue;
				}
				DataObject dataObject = PersistenceHandler.getObjects("Ptrx_Account", eq("Ptrx_Account", "RESOURCEID", resourceId));
				for (Iterator<?> it = dataObject.getRows("Ptrx_Account"); it.hasNext();) {
					Row row = (Row) it.next();
					// Keyed by account id in insertion order, with the account's login name as
					// value.
					accounts.put(toLong(row.get("ACCOUNTID")), (String) row.get("LOGINNAME"));
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getSharedResources", e);
		}
		return accounts;
	}

	/**
	 * The users the account (or its resource) is shared with at this access (readonly, readwrite,
	 * complete; "group" for the members of the user groups it is shared with at any access).
	 */
	public static ArrayList getSharedUsersId(Long accountId, Long resourceId, String accessType) {
		try {
			// For "group", user group shares at each of the three access levels, on the account
			// and, when given, on the resource, are merged into one list of group ids before it is
			// expanded to members.
			if ("group".equals(accessType)) { //No I18N
				ArrayList groups = new ArrayList<Long>();
				for (String access : new String[] {"readonly", "readwrite", "complete"}) { //No I18N
					groups = arrayListAdd(groups, PersistenceHandler.getsharedGroupsId(access, String.valueOf(accountId), "accountUserGroupShare"));
					if (resourceId != null) {
						groups = arrayListAdd(groups, PersistenceHandler.getsharedGroupsId(access, String.valueOf(resourceId), "resourceUserGroupShare"));
					}
				}
				return getUserIdFrmUserGrpId(groups);
			}
			// Other access types read user shares of the account and, when a resource id is given,
			// of the resource, merged without repeats.
			ArrayList<Long> users = PersistenceHandler.getsharedUsers(accessType, String.valueOf(accountId), "accountUserShare");
			if (resourceId != null) {
				users = arrayListAdd(users, PersistenceHandler.getsharedUsers(accessType, String.valueOf(resourceId), "resourceUserShare"));
			}
			return users;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getSharedUsersId", e);
			return new ArrayList<Long>();
		}
	}

	/** The users to notify plus everyone in the share lists, each once. */
	public static Set<Long> getusersIdToNotify(Set<Long> usersToNotify, ArrayList readOnly, ArrayList readWrite, ArrayList complete, ArrayList groupUsers) {
		// Copies the given set, so it is not modified, and a null set starts empty. The lists go
		// through toLongs, so text ids merge with the same numbers and bad text throws
		// NumberFormatException to the caller.
		Set<Long> all = new LinkedHashSet<Long>(usersToNotify != null ? usersToNotify : new HashSet<Long>());
		all.addAll(toLongs(readOnly));
		all.addAll(toLongs(readWrite));
		all.addAll(toLongs(complete));
		all.addAll(toLongs(groupUsers));
		return all;
	}

	/**
	 * The users whose share changed: in a new list and not the old one of the same access, or
	 * removed from an old list. Comma separated.
	 */
	public static String getShareChangUsers(String[] readOnly, String[] readWrite, String[] oldRead, String[] oldWrite, String[] managed, String[] oldManaged, String id, String entity, String loginUser) {
		Set<String> changed = new LinkedHashSet<String>();
		// Each access level is compared on its own, so a user moved from readonly to readwrite
		// shows up in both comparisons and once in the result: oldRead {5}, readOnly {}, oldWrite
		// {}, readWrite {5} gives "5".
		changed(changed, readOnly, oldRead);
		changed(changed, readWrite, oldWrite);
		changed(changed, managed, oldManaged);
		return String.join(",", changed);
	}

	private static void changed(Set<String> changed, String[] now, String[] before) {
		// Symmetric difference of the two arrays, ignoring null and empty entries and repeats;
		// added entries go in before removed ones. Comparison is by text, so "5" and "05" differ.
		Set<String> nowSet = new HashSet<String>();
		Set<String> beforeSet = new HashSet<String>();
		if (now != null) {
			for (String s : now) {
				if (s != null && !s.isEmpty()) {
					nowSet.add(s);
				}
			}
		}
		if (before != null) {
			for (String s : before) {
				if (s != null && !s.isEmpty()) {
					beforeSet.add(s);
				}
			}
		}
		for (String s : nowSet) {
			if (!beforeSet.contains(s)) {
				changed.add(s);
			}
		}
		for (String s : beforeSet) {
			if (!nowSet.contains(s)) {
				changed.add(s);
			}
		}
	}

	/** As getShareChangUsers for user groups: the members of the groups whose share changed, comma separated. */
	public static String getShareChangUsrGrpUsrs(ArrayList<Long> readOnly, ArrayList<Long> readWrite, ArrayList<Long> managed, ArrayList<Long> oldReadOnly, ArrayList<Long> oldReadWrite, ArrayList<Long> oldManaged, String id, String entity) {
		Set<String> changedGroups = new LinkedHashSet<String>();
		// Group ids are compared as text with the same rule as user shares, then the changed
		// groups are expanded to their members, each listed once.
		changed(changedGroups, strings(readOnly), strings(oldReadOnly));
		changed(changedGroups, strings(readWrite), strings(oldReadWrite));
		changed(changedGroups, strings(managed), strings(oldManaged));
		Set<String> users = new LinkedHashSet<String>();
		// changedGroups holds strings; getUserIdFrmUserGrpId parses them back with toLongs.
		for (Long userId : getUserIdFrmUserGrpId(new ArrayList<String>(changedGroups))) {
			users.add(String.valueOf(userId));
		}
		return String.join(",", users);
	}

	private static String[] strings(List<?> list) {
		// Null gives an empty array; each element goes through String.valueOf, so a null element
		// becomes "null".
		if (list == null) {
			return new String[0];
		}
		String[] array = new String[list.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = String.valueOf(list.get(i));
		}
		return array;
	}

	/**
	 * The users whose share of the resource was removed, as "name#___#name...", from the
	 * pending share-change notices of the resource; "" when none.
	 */
	public static String getShareRemUsrName(Long id, String actionType) {
		try {
			// Reads the pending notices of the resource for this action; SHARECHANGEUSER_ID holds
			// comma separated user ids.
			Criteria criteria = eq("Ptrx_ResGrpNotifyActionList", "ACCOUNT_ID", id).and(eq("Ptrx_ResGrpNotifyActionList", "ACTION_TYPE", actionType));
			StringBuilder names = new StringBuilder();
			for (Object userIds : values("Ptrx_ResGrpNotifyActionList", criteria, "SHARECHANGEUSER_ID")) {
				for (String userId : userIds.toString().split(",")) {
					// Blank pieces are skipped and ids without a login name are left out; names
					// are joined with #___#, as in name1#___#name2, and a user named in several
					// notices appears once per notice.
					String name = userId.trim().isEmpty() ? null : PersistenceHandler.getUserName(toLong(userId));
					if (name != null) {
						names.append(names.length() > 0 ? "#___#" : "").append(name);
					}
				}
			}
			return names.toString();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getShareRemUsrName", e);
			return "";
		}
	}

	// ------------------------------------------------------------------ shared / unshared / unused

	public static ArrayList getPmpAccIds() {
		// All account ids in the vault; an empty list can also mean the read failed.
		return idsOrNone("Ptrx_Account", null, "ACCOUNTID");
	}

	public static ArrayList getPmpSharedAccIds() {
		// Accounts shared to users or to user groups, each once.
		return sharedIds("Ptrx_AccountUser", "Ptrx_AccountUserGroup", "ACCOUNTID");
	}

	public static ArrayList getPmpSharedResIds() {
		return sharedIds("Ptrx_ResourceUser", "Ptrx_ResUserGroup", "RESOURCEID");
	}

	public static ArrayList getPmpSharedResGrpIds() {
		return sharedIds("Ptrx_ResGrpUser", "Ptrx_ResGrpUserGroup", "GROUPID");
	}

	/** The accounts shared neither themselves, nor through their resource, nor through a shared resource group. */
	public static ArrayList getPmpUnsharedAccIds(ArrayList sharedAccIds, ArrayList sharedResIds, ArrayList sharedResGrpIds) {
		// An account counts as shared when shared directly, through its resource or through a
		// shared resource group; everything outside that union is unshared. Each group costs a
		// full getResGrpAccountId expansion.
		ArrayList shared = new ArrayList<Object>(toLongs(sharedAccIds));
		shared = arrayListAdd(shared, getAccofResList(sharedResIds));
		for (Long groupId : toLongs(sharedResGrpIds)) {
			shared = arrayListAdd(shared, getResGrpAccountId(groupId, null));
		}
		return getFilterdArrayList(getPmpAccIds(), shared);
	}

	/** The accounts whose password was retrieved between the dates (yyyy-MM-dd or time in ms). */
	public static ArrayList getAuditedAccId(String startDate, String endDate) {
		try {
			// A yyyy-MM-dd end means the whole day, so it is moved to one millisecond before the
			// next midnight, making 23:59:59.999 the last instant included; an end given in
			// milliseconds is used as is.
			Timestamp end = toTimestamp(endDate);
			if (!endDate.matches("\\d+")) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(end.getTime());
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				end = new Timestamp(calendar.getTimeInMillis() - 1);
			}
			Criteria criteria = eq("Ptrx_UserAudit", "OPERATIONTYPE", AuditUtils.getAuditOperationTypeId(AuditConstants.passwordRetrieved))
					.and(new Criteria(new Column("Ptrx_UserAudit", "LASTACCESSEDTIME"), toTimestamp(startDate), QueryConstants.GREATER_EQUAL))
					.and(new Criteria(new Column("Ptrx_UserAudit", "LASTACCESSEDTIME"), end, QueryConstants.LESS_EQUAL));
			return ids("Ptrx_UserAudit", criteria, "ACCOUNTID");
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getAuditedAccId", e);
			return new ArrayList<Long>();
		}
	}

	private static Timestamp toTimestamp(String date) throws Exception {
		// Pure digits are taken as epoch milliseconds; anything else must parse as yyyy-MM-dd in
		// the default time zone, or a ParseException reaches the caller.
		if (date.matches("\\d+")) {
			return new Timestamp(Long.parseLong(date));
		}
		return new Timestamp(new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime()); //No I18N
	}

	// ------------------------------------------------------------------ password details

	/** When the account's password was last retrieved, from the resource audit; "" when never. */
	public static String getPassLastAccessTime(Long accountId) {
		return lastAuditTime(accountId, AuditConstants.passwordRetrieved);
	}

	/** When the account's password was last changed, from its history; "" when never. */
	public static String getPassLastModifiedTime(Long accountId) {
		try {
			// Reads the newest history row; formatTime writes the text that expiryTime later
			// parses back.
			Row row = latestRow("Ptrx_PasswordHistory", eq("Ptrx_PasswordHistory", "ACCOUNTID", accountId), "TIMESTAMP");
			return row != null ? formatTime(row.get("TIMESTAMP")) : "";
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getPassLastModifiedTime", e);
			return "";
		}
	}

	private static String lastAuditTime(Long accountId, String operation) {
		try {
			// Reads the newest audit entry of the operation for the account and formats its time.
			Row row = latestRow("Ptrx_UserAudit", eq("Ptrx_UserAudit", "ACCOUNTID", accountId).and(eq("Ptrx_UserAudit", "OPERATIONTYPE", AuditUtils.getAuditOperationTypeId(operation))), "LASTACCESSEDTIME");
			return row != null ? formatTime(row.get("LASTACCESSEDTIME")) : "";
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in lastAuditTime", e);
			return "";
		}
	}

	/** The row of the table matching the criteria with the latest timeColumn; null when none matches. */
	private static Row latestRow(String table, Criteria criteria, String timeColumn) throws Exception {
		// Selects all columns, filters, and sorts by the time column with ascending false so the
		// first row is the newest; when rows share that time, which one comes first is not fixed
		// by this query.
		SelectQuery query = new SelectQueryImpl(Table.getTable(table));
		query.addSelectColumn(new Column(table, "*"));
		query.setCriteria(criteria);
		query.addSortColumn(new SortColumn(new Column(table, timeColumn), false));
		DataObject dataObject = PersistenceHandler.persistence.get(query);
		return dataObject.containsTable(table) ? dataObject.getFirstRow(table) : null;
	}

	private static String formatTime(Object time) {
		if (time == null) {
			return "";
		}
		// Accepts a Date or epoch milliseconds. The pattern must stay the one expiryTime parses,
		// or the expiry computation throws; month names follow the default locale.
		long millis = time instanceof Date ? ((Date) time).getTime() : ((Number) time).longValue();
		return new SimpleDateFormat("MMM d, yyyy HH:mm").format(new Date(millis)); //No I18N
	}

	/** MODIFIEDBY and MODIFIEDTIME of the account's last password change. */
	public static Hashtable getPassIntegDetails(Long accountId) {
		Hashtable<String, String> details = new Hashtable<String, String>();
		try {
			Row row = latestRow("Ptrx_PasswordHistory", eq("Ptrx_PasswordHistory", "ACCOUNTID", accountId), "TIMESTAMP");
			// Without any history both values are "-"; on a failed read the table stays empty.
			if (row != null) {
				details.put("MODIFIEDBY", String.valueOf(row.get("MODIFIEDBY")));
				details.put("MODIFIEDTIME", formatTime(row.get("TIMESTAMP")));
			} else {
				details.put("MODIFIEDBY", "-");
				details.put("MODIFIEDTIME", "-");
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getPassIntegDetails", e);
		}
		return details;
	}

	/**
	 * RESETSUPPORTED (the icon saying whether remote reset is set up for the resource) and
	 * CONMODE (how the reset connects: agent or agentless).
	 */
	public static Hashtable getPassIntegrityDetailForRes(Long resourceId, String resourceType) {
		Hashtable<String, String> details = new Hashtable<String, String>();
		try {
			// Remote reset counts as set up when the sync details carry a non-empty SYNCMODE; that
			// mode becomes CONMODE, otherwise NONE, which getNConnectionGrpAccId looks for.
			Properties sync = PersistenceHandler.getRemoteSyncDetails(resourceId);
			String mode = sync != null ? sync.getProperty("SYNCMODE") : null;
			boolean configured = mode != null && !mode.isEmpty();
			details.put("RESETSUPPORTED", configured ? "/themes/passtrix/images/tick.gif" : "/themes/passtrix/images/cross.gif"); //No I18N
			details.put("CONMODE", configured ? mode : "NONE"); //No I18N
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getPassIntegrityDetailForRes", e);
			// The failure path fills both keys too, so callers can read them without null checks.
			details.put("RESETSUPPORTED", "/themes/passtrix/images/cross.gif"); //No I18N
			details.put("CONMODE", "NONE"); //No I18N
		}
		return details;
	}

	/** How many accounts are out of sync with their remote password. */
	public static int getOutOfsyncPass() {
		try {
			// Counts accounts whose PASSWRDSYNCSTATUS is InValid; 0 also stands for a failed
			// count.
			return PersistenceHandler.getRowCount("Ptrx_Account", "ACCOUNTID", eq("Ptrx_Account", "PASSWRDSYNCSTATUS", "InValid")); //No I18N
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getOutOfsyncPass", e);
			return 0;
		}
	}

	/** Whether the account's password is in sync with the remote one (its last check did not find it out of sync, "InValid"). */
	public static boolean isAccountSync(Long accountId) {
		try {
			Object status = first("Ptrx_Account", eq("Ptrx_Account", "ACCOUNTID", accountId), "PASSWRDSYNCSTATUS");
			// Only the value InValid means out of sync, so a missing account or a null status
			// reads as in sync, while a failing read reports false.
			return !"InValid".equals(status); //No I18N
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in isAccountSync", e);
			return false;
		}
	}

	/** As isAccountSync, and records the result of the check for the schedule instance. */
	public static boolean isAccountSync(Long accountId, Long instanceId) {
		// Each call adds a new status row for the instance and account; a failed write is logged
		// and the sync result is still returned.
		boolean inSync = isAccountSync(accountId);
		try {
			DataObject dataObject = PersistenceHandler.getNewDO();
			Row row = new Row("Ptrx_PMPAgentScheduleStatus");
			row.set("AGENT_SCHEDULE_ID", instanceId);
			row.set("ACCOUNTID", accountId);
			row.set("SCHEDULE_STATUS", inSync ? "INSYNC" : "OUTOFSYNC"); //No I18N
			dataObject.addRow(row);
			PersistenceHandler.update(dataObject);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in isAccountSync", e);
		}
		return inSync;
	}

	/** The first account of the list that is in sync; null when none. */
	public static Long getInSyncAccountId(ArrayList accountIds, Long resourceId) {
		// Checks accounts in list order and stops at the first one in sync; text ids are parsed
		// first.
		for (Long accountId : toLongs(accountIds)) {
			if (isAccountSync(accountId)) {
				return accountId;
			}
		}
		return null;
	}

	/**
	 * Checks the password of the account through the two-way agent of the host, reached on its
	 * agent port as the program's agent calls reach it: "0" in sync (the password is the one
	 * the vault holds), "1" not in sync, "2" when the host has no agent port or the agent
	 * cannot be reached.
	 */
	public static String checkSyncViaAgent(String accountName, String dnsName, String password) {
		try {
			// Without an agent port for the host the result is "2" at once, before any connection.
			String port = PersistenceHandler.getAgentPort(dnsName, null, null);
			if (port == null) {
				return "2"; //No I18N
			}
			// Opening and closing the socket only proves the port accepts connections; a refusal
			// or unknown host throws and yields "2". No data is sent over it.
			new Socket(dnsName, Integer.parseInt(port)).close();
			// The vault password is found by host address to resource, then account name to
			// account id. When no account matches, stored is null and the result is "1"; a null
			// password from the caller also gives "1".
			Long resourceId = toLong(first("Ptrx_Resource", eq("Ptrx_Resource", "IPADDRESS", dnsName), "RESOURCEID"));
			Long accountId = PersistenceHandler.getAccountId(resourceId, accountName);
			String stored = accountId != null ? PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accountId)) : null;
			return password != null && password.equals(stored) ? "0" : "1"; //No I18N
		} catch (Exception e) {
			logger.log(Level.INFO, "The agent of {0} cannot be reached: {1}", new Object[] {dnsName, e.getMessage()});
			return "2"; //No I18N
		}
	}

	/** The accounts whose resource is reset through an agent. */
	public static ArrayList getIsAgentRGrpAccId(ArrayList accountIds) {
		// Passing null skips the ISONEWAYAGENT filter, so one-way and two-way agents both count.
		return agentAccounts(accountIds, null);
	}

	/** The accounts whose resource is reset through a one-way agent (it polls; we cannot call it). */
	public static ArrayList getIsOneWayAgentRGrpAccId(List accountIds) {
		return agentAccounts(accountIds, Boolean.TRUE);
	}

	private static ArrayList agentAccounts(List accountIds, Boolean oneWay) {
		ArrayList<Long> result = new ArrayList<Long>();
		try {
			for (Long accountId : toLongs(accountIds)) {
				// An account whose resource has an agent port row counts; the one-way filter is
				// added only when oneWay is given. One query runs per account.
				Criteria criteria = eq("Ptrx_ResourceAgentPort", "RESOURCEID", getResourceId(accountId));
				if (oneWay != null) {
					criteria = criteria.and(eq("Ptrx_ResourceAgentPort", "ISONEWAYAGENT", oneWay));
				}
				// The first read failure ends the loop, and the accounts found before it are
				// returned.
				if (!values("Ptrx_ResourceAgentPort", criteria, "RESOURCEID").isEmpty()) {
					result.add(accountId);
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in agentAccounts", e);
		}
		return result;
	}

	/** The agent accounts whose agent cannot be reached. */
	public static ArrayList getAgentNRunningRGrpAccId(ArrayList accountIds) {
		ArrayList<Long> result = new ArrayList<Long>();
		for (Long accountId : toLongs(accountIds)) {
			// The password argument is null, so a reachable agent gives "1" and only a missing or
			// unreachable port gives "2"; that picks out exactly the accounts whose agent cannot
			// be reached.
			if ("2".equals(checkSyncViaAgent(PMPUtils.getAccountName(accountId), dnsName(accountId), null))) { //No I18N
				result.add(accountId);
			}
		}
		return result;
	}

	private static String dnsName(Long accountId) {
		try {
			// Any lookup failure is swallowed and gives null.
			return PersistenceHandler.getDNSName(getResourceId(accountId));
		} catch (Exception e) {
			return null;
		}
	}

	/** The accounts whose resource has no remote reset set up, so no connection can be made. */
	public static ArrayList getNConnectionGrpAccId(ArrayList accountIds) {
		ArrayList<Long> result = new ArrayList<Long>();
		for (Long accountId : toLongs(accountIds)) {
			// Relies on getPassIntegrityDetailForRes filling CONMODE with NONE both when no
			// SYNCMODE is set and when its lookup fails.
			Hashtable details = getPassIntegrityDetailForRes(getResourceId(accountId), null);
			if ("NONE".equals(details.get("CONMODE"))) { //No I18N
				result.add(accountId);
			}
		}
		return result;
	}

	// ------------------------------------------------------------------ agent schedule tasks

	/** Asks the one-way agents of these accounts to verify their passwords. */
	public static void initiateNotifyAgentOperation(ArrayList<Long> accountIds, String userName) {
		for (Long accountId : toLongs(accountIds)) {
			// Each account has its own try, so one failure is logged and the others are still
			// asked; the request carries the host and the login name of the user who started it.
			try {
				Properties operationProperties = new Properties();
				operationProperties.setProperty("HostName", PersistenceHandler.getDNSName(getResourceId(accountId)));
				operationProperties.setProperty("LoginName", userName);
				PersistenceHandler.initiateAgentOperation(accountId, null, operationProperties, "VERIFYPASSWORD", false); //No I18N
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Exception in initiateNotifyAgentOperation for " + userName, e);
			}
		}
	}

	/** Records the agent task of the schedule instance and its accounts, not yet done by the agents. */
	public static void insertNotifyAgentScheduleTask(Long instanceId, String reportType, ArrayList accountIds) {
		try {
			DataObject dataObject = PersistenceHandler.getNewDO();
			Row task = new Row("Ptrx_PMPAgentScheduleTask");
			task.set("AGENT_SCHEDULE_ID", instanceId);
			// The status rows added next carry the same AGENT_SCHEDULE_ID, which
			// updateNotifyAgentScheduleTask uses to find them again.
			task.set("SCHEDULE_ID", instanceId);
			task.set("SCHEDULE_START_TIME", System.currentTimeMillis());
			task.set("SCHEDULE_TIME", System.currentTimeMillis());
			dataObject.addRow(task);
			addAgentStatusRows(dataObject, instanceId, reportType, accountIds);
			// Task and status rows go to PersistenceHandler in a single update call.
			PersistenceHandler.update(dataObject);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in insertNotifyAgentScheduleTask", e);
		}
	}

	private static void addAgentStatusRows(DataObject dataObject, Long scheduleId, String reportType, ArrayList accountIds) throws Exception {
		// OUTOFSYNC reports start as NOTCHECKED and every other report as NOTCHANGED;
		// updateNotifyAgentScheduleTask moves them to CHECKED or CHANGED with the same test, so
		// both must agree on the report type.
		String status = "OUTOFSYNC".equals(reportType) ? "NOTCHECKED" : "NOTCHANGED"; //No I18N
		for (Long accountId : toLongs(accountIds)) {
			Row row = new Row("Ptrx_PMPAgentScheduleStatus");
			row.set("AGENT_SCHEDULE_ID", scheduleId);
			row.set("ACCOUNTID", accountId);
			row.set("SCHEDULE_STATUS", status);
			dataObject.addRow(row);
		}
	}

	/** Marks the accounts of the agent task as done (checked or changed). */
	public static void updateNotifyAgentScheduleTask(Long scheduleId, String reportType, ArrayList accountIds) {
		try {
			ArrayList<Long> ids = toLongs(accountIds);
			// An empty list returns before querying, so no IN criterion without values is built.
			if (ids.isEmpty()) {
				return;
			}
			String done = "OUTOFSYNC".equals(reportType) ? "CHECKED" : "CHANGED"; //No I18N
			// Only rows of this schedule and these accounts are updated; accounts without a status
			// row are ignored.
			DataObject dataObject = PersistenceHandler.getObjects("Ptrx_PMPAgentScheduleStatus", eq("Ptrx_PMPAgentScheduleStatus", "AGENT_SCHEDULE_ID", scheduleId).and(in("Ptrx_PMPAgentScheduleStatus", "ACCOUNTID", ids)));
			for (Iterator<?> it = dataObject.getRows("Ptrx_PMPAgentScheduleStatus"); it.hasNext();) {
				Row row = (Row) it.next();
				row.set("SCHEDULE_STATUS", done);
				dataObject.updateRow(row);
			}
			PersistenceHandler.update(dataObject);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in updateNotifyAgentScheduleTask", e);
		}
	}

	// ------------------------------------------------------------------ schedules and tasks

	/** The display name of the schedule instance. */
	public static String getScheduleName(Long instanceId) {
		Object name = firstOrNull("Ptrx_ScheduleDisplayName", eq("Ptrx_ScheduleDisplayName", "INSTANCEID", instanceId), "DISPLAYNAME");
		// "" when the instance has no display name or the read fails.
		return name != null ? name.toString() : "";
	}

	/** The report type of the report task (Ptrx_PMPReportTask). */
	public static String getReportTypeFromTask(Long instanceId) {
		return (String) firstOrNull("Ptrx_PMPReportTask", eq("Ptrx_PMPReportTask", "TASKREPORT_ID", instanceId), "TASKREPORT_TYPE");
	}

	/** The report type of the scheduled report task (Ptrx_PMPReportScheduleTask). */
	public static String getReportTypeForScheduleFromTask(Long instanceId) {
		return (String) firstOrNull("Ptrx_PMPReportScheduleTask", eq("Ptrx_PMPReportScheduleTask", "TASKREPORT_ID", instanceId), "TASKREPORT_TYPE");
	}

	private static Row reportScheduleRow(String reportType) throws Exception {
		// First schedule row of the report type; null when none exists.
		DataObject dataObject = PersistenceHandler.getObjects("Ptrx_PMPReportScheduleTask", eq("Ptrx_PMPReportScheduleTask", "TASKREPORT_TYPE", reportType));
		return dataObject.containsTable("Ptrx_PMPReportScheduleTask") ? dataObject.getFirstRow("Ptrx_PMPReportScheduleTask") : null;
	}

	/** Whether a schedule is set up for the report (and, when checkNext, still has a next run). */
	public static boolean isReportScheduleAvailable(String reportType, boolean checkNext) {
		try {
			Row row = reportScheduleRow(reportType);
			// No row means no schedule. With checkNext any positive NEXTSCHEDULETIME counts, even
			// one already in the past, unlike isNextReportScheduleAvailable.
			if (row == null) {
				return false;
			}
			if (!checkNext) {
				return true;
			}
			Object next = row.get("NEXTSCHEDULETIME");
			return next != null && ((Number) next).longValue() > 0;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in isReportScheduleAvailable", e);
			return false;
		}
	}

	public static boolean isNextReportScheduleAvailable(String reportType) {
		// Stricter than isReportScheduleAvailable: the next run must lie after the current time.
		try {
			Row row = reportScheduleRow(reportType);
			Object next = row != null ? row.get("NEXTSCHEDULETIME") : null;
			return next != null && ((Number) next).longValue() > System.currentTimeMillis();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in isNextReportScheduleAvailable", e);
			return false;
		}
	}

	/** The next run of the report's schedule as MM/dd/yyyy HH:mm; the "no schedule" message when none. */
	public static String getReportCurrentScheduleTime(String reportType) {
		try {
			Row row = reportScheduleRow(reportType);
			Object next = row != null ? row.get("NEXTSCHEDULETIME") : null;
			// Zero or negative next times count as no schedule and fall through to the message;
			// the date uses the default time zone.
			if (next != null && ((Number) next).longValue() > 0) {
				return new SimpleDateFormat("MM/dd/yyyy HH:mm").format(new Date(((Number) next).longValue())); //No I18N
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getReportCurrentScheduleTime", e);
		}
		return I18NUserUtil.getMsg("jsp.resources.passwordreset.PasswordRotation.No_Schedule_configured_for_this_report");
	}

	/** The kind of the report's schedule (once, daily, weekly, monthly ...); the "not configured" message when none. */
	public static String getCurrentReportScheduleStatus(String reportType) {
		try {
			Row row = reportScheduleRow(reportType);
			// A row whose SCHEDULETYPE is null is treated like no schedule.
			if (row != null && row.get("SCHEDULETYPE") != null) {
				return (String) row.get("SCHEDULETYPE");
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getCurrentReportScheduleStatus", e);
		}
		return I18NUserUtil.getMsg("jsp.resources.passwordreset.PasswordRotation.Schedule_not_configured");
	}

	/** The user that created the schedule instance. */
	public static String getOperatedNameFromTask(Long instanceId) {
		Object name = firstOrNull("Ptrx_ScheduleUserMapping", eq("Ptrx_ScheduleUserMapping", "INSTANCEID", instanceId), "CREATEDUSERFULLNAME");
		// "" when the instance has no mapping or the read fails.
		return name != null ? name.toString() : "";
	}

	/** The id of the user that created the schedule instance, as a string. */
	public static String getSharedUserFromTask(Long instanceId) {
		Object userId = firstOrNull("Ptrx_ScheduleUserMapping", eq("Ptrx_ScheduleUserMapping", "INSTANCEID", instanceId), "CREATEDUSERID");
		// null, not "", when the instance has no mapping, unlike getOperatedNameFromTask.
		return userId != null ? userId.toString() : null;
	}

	/** The resource group the integrity-check schedule instance runs for. */
	public static Long getaccountIdFromTask(Long instanceId) {
		try {
			// Looks in Ptrx_ResGrpIntegrityMapping first and falls back to
			// Ptrx_ResourceGroupIntegrityCheck only when it has no row for the instance; the id
			// returned is a resource group id.
			Long groupId = toLong(first("Ptrx_ResGrpIntegrityMapping", eq("Ptrx_ResGrpIntegrityMapping", "INSTANCEID", instanceId), "GROUPID"));
			return groupId != null ? groupId : toLong(first("Ptrx_ResourceGroupIntegrityCheck", eq("Ptrx_ResourceGroupIntegrityCheck", "INSTANCEID", instanceId), "GROUPID"));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getaccountIdFromTask", e);
			return null;
		}
	}

	/** The resource groups whose notification of this action is set up. */
	public static ArrayList<Long> getGrpIdsFromTask(String actionType) {
		try {
			// create is false, so an unknown action type yields an empty list instead of adding a
			// type.
			Long actionId = actionId(actionType, false);
			return actionId == null ? new ArrayList<Long>() : ids("Ptrx_ResGrpNotifyStatus", eq("Ptrx_ResGrpNotifyStatus", "ACTION_ID", actionId), "RESOURCEGROUP_ID");
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getGrpIdsFromTask", e);
			return new ArrayList<Long>();
		}
	}

	/** Sets the end time of the task audit entry. */
	public static void updateTaskEndTime(Long taskAuditId, String operationType, Timestamp endTime) {
		try {
			DataObject dataObject = PersistenceHandler.getObjects("Ptrx_TaskAudit", eq("Ptrx_TaskAudit", "TASKAUDITID", taskAuditId));
			if (dataObject.containsTable("Ptrx_TaskAudit")) {
				Row row = dataObject.getFirstRow("Ptrx_TaskAudit");
				// SCHEDULE_FINISH_TIME takes epoch milliseconds; a null endTime throws and is
				// logged, and an unknown audit id changes nothing.
				row.set("SCHEDULE_FINISH_TIME", endTime.getTime());
				dataObject.updateRow(row);
				PersistenceHandler.update(dataObject);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in updateTaskEndTime of " + operationType, e);
		}
	}

	// ------------------------------------------------------------------ expiry and violation

	private static long expiryTime(Long accountId) throws Exception {
		// Returns -1 when the account has no policy or the policy's VALIDITYPERIOD is missing,
		// zero or negative; callers read -1 as "never expires".
		Long policyId = ResourceUtils.getAccountPolicyId(accountId);
		Object validity = policyId != null ? first("Ptrx_PasswordRule", eq("Ptrx_PasswordRule", "PASSWDRULEID", policyId), "VALIDITYPERIOD") : null;
		if (validity == null || ((Number) validity).longValue() <= 0) {
			return -1;
		}
		// The start is the last password change when there is history, else the account's
		// TIMESTAMP as Date or milliseconds, else now. The change time is parsed back from its
		// formatted text, so it is only accurate to the minute.
		String modified = getPassLastModifiedTime(accountId);
		Object created = first("Ptrx_Account", eq("Ptrx_Account", "ACCOUNTID", accountId), "TIMESTAMP");
		long from = modified.isEmpty() ? (created instanceof Date ? ((Date) created).getTime() : created != null ? ((Number) created).longValue() : System.currentTimeMillis())
				: new SimpleDateFormat("MMM d, yyyy HH:mm").parse(modified).getTime(); //No I18N
		// Validity days become milliseconds in long arithmetic (24L) so long periods do not
		// overflow int; 90 days adds 90 × 86,400,000 = 7,776,000,000 ms.
		return from + ((Number) validity).longValue() * 24L * 60 * 60 * 1000;
	}

	/**
	 * The accounts of the group's schedule data whose password has expired ("Expired") or
	 * expires within the days of the schedule, default 7 ("ToBeExpired").
	 */
	public static Map<String, ArrayList<Long>> getExpAccountId(DataObject scheduleData, Long groupId) {
		Map<String, ArrayList<Long>> result = new HashMap<String, ArrayList<Long>>();
		ArrayList<Long> expired = new ArrayList<Long>();
		ArrayList<Long> toExpire = new ArrayList<Long>();
		// Both keys are put before anything can fail, so callers always get two lists, empty at
		// worst.
		result.put("Expired", expired);
		result.put("ToBeExpired", toExpire);
		try {
			long days = 7;
			if (scheduleData != null && scheduleData.containsTable("Ptrx_ResGrpNotification")) {
				Object nextTime = scheduleData.getFirstRow("Ptrx_ResGrpNotification").get("NEXTSCHEDULETIME");
				// NEXTSCHEDULETIME is used as the warning window in days only when it lies between
				// 1 and 3649; other values keep 7. A value of 14 gives a window of 14 × 86,400,000
				// ms after now.
				if (nextTime != null && ((Number) nextTime).longValue() > 0 && ((Number) nextTime).longValue() < 3650) {
					days = ((Number) nextTime).longValue();
				}
			}
			long now = System.currentTimeMillis();
			for (Long accountId : toLongs(getResGrpAccountId(groupId, null))) {
				long expiry = expiryTime(accountId);
				// Accounts that never expire are skipped; expiry at or before now is Expired,
				// within the window ToBeExpired, and later expiries appear in neither list.
				if (expiry < 0) {
					continue;
				}
				if (expiry <= now) {
					expired.add(accountId);
				} else if (expiry <= now + days * 24L * 60 * 60 * 1000) {
					toExpire.add(accountId);
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getExpAccountId", e);
		}
		return result;
	}

	/** The accounts of the schedule data (the group's Ptrx_Account rows) whose password breaks its policy ("Non-Compliant"), with the reason. */
	public static HashMap getViolatedAccountMap(DataObject scheduleData) {
		HashMap<Long, String> violated = new HashMap<Long, String>();
		try {
			if (scheduleData != null && scheduleData.containsTable("Ptrx_Account")) {
				for (Iterator<?> it = scheduleData.getRows("Ptrx_Account"); it.hasNext();) {
					Row row = (Row) it.next();
					// Only the exact value Non-Compliant counts; a missing reason is stored as ""
					// so the map never holds null reasons.
					if ("Non-Compliant".equals(row.get("COMPLIANTSTATUS"))) { //No I18N
						violated.put(toLong(row.get("ACCOUNTID")), row.get("COMPLIANTREASON") != null ? row.get("COMPLIANTREASON").toString() : "");
					}
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getViolatedAccountMap", e);
		}
		return violated;
	}

	/** Recomputes the expiry status of every account. */
	public static void passExpiryUpdate() {
		passExpiryUpdate(null, "SCHEDULE"); //No I18N
	}

	/**
	 * Recomputes the expiry status (Ptrx_Account.EXPIRYSTATUS: Expired or Valid) of the accounts
	 * of the password policy (all accounts when policyId is null).
	 */
	public static void passExpiryUpdate(Long policyId, String reason) {
		try {
			// Without a policy every Ptrx_Account row is read; with one, only the rows whose
			// PASSWDRULEID matches.
			DataObject dataObject = policyId == null ? PersistenceHandler.getTable("Ptrx_Account") : PersistenceHandler.getObjects("Ptrx_Account", eq("Ptrx_Account", "PASSWDRULEID", policyId));
			long now = System.currentTimeMillis();
			for (Iterator<?> it = dataObject.getRows("Ptrx_Account"); it.hasNext();) {
				Row row = (Row) it.next();
				long expiry = expiryTime(toLong(row.get("ACCOUNTID")));
				// Accounts that never expire (expiry -1) are marked Valid. All rows are written in
				// one update after the loop, so a failure on any account leaves every status as it
				// was.
				row.set("EXPIRYSTATUS", expiry >= 0 && expiry <= now ? "Expired" : "Valid"); //No I18N
				dataObject.updateRow(row);
			}
			PersistenceHandler.update(dataObject);
			logger.log(Level.FINE, "Password expiry status updated ({0})", reason);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in passExpiryUpdate", e);
		}
	}

	// ------------------------------------------------------------------ messages

	private static String accountLine(Long accountId) {
		// One line per account as "resource name / account name", shared by all the messages
		// below.
		Long resourceId = getResourceId(accountId);
		return PersistenceHandler.getResourceName(resourceId) + " / " + PMPUtils.getAccountName(accountId);
	}

	/** The mail text of an action on a password (retrieved, changed, shared ...). */
	public static String mailMessage(Long id, String actionType, String operatedBy, String operatedTime, String operatedIp, Long groupId) {
		String target;
		// The meaning of id depends on the action: a resource for ResPassword Share Changed, a
		// resource group for ResGPassword Share Changed, and an account for every other action.
		if ("ResPassword Share Changed".equals(actionType)) { //No I18N
			target = PersistenceHandler.getResourceName(id);
		} else if ("ResGPassword Share Changed".equals(actionType)) { //No I18N
			target = groupName(id);
		} else {
			target = accountLine(id);
		}
		return I18NUserUtil.getMsg("java.PMPNotificationUtils.Password_action_mail", actionType, target, operatedBy, operatedTime, operatedIp);
	}

	private static String groupName(Long groupId) {
		try {
			// null when the group is unknown; a failing read gives the id as text, so the message
			// still names something.
			return (String) first("Ptrx_ResourceGroup", eq("Ptrx_ResourceGroup", "GROUPID", groupId), "GROUPNAME");
		} catch (Exception e) {
			return String.valueOf(groupId);
		}
	}

	/** The mail text of the group's expired and soon expiring passwords. */
	public static String exMailMessage(ArrayList<Long> expiredIds, Long groupId, ArrayList<Long> toExpireIds) {
		// The heading names the group, then each non-empty section follows; the text is HTML
		// joined with <br>.
		StringBuilder message = new StringBuilder(I18NUserUtil.getMsg("java.PMPNotificationUtils.Password_expiry_mail", groupName(groupId))).append("<br><br>");
		appendAccounts(message, "java.PMPNotificationUtils.Expired_passwords", expiredIds);
		appendAccounts(message, "java.PMPNotificationUtils.Passwords_to_expire", toExpireIds);
		return message.toString();
	}

	private static void appendAccounts(StringBuilder message, String titleKey, List<?> accountIds) {
		ArrayList<Long> ids = toLongs(accountIds);
		// An empty or null list adds nothing, not even its heading.
		if (ids.isEmpty()) {
			return;
		}
		message.append(I18NUserUtil.getMsg(titleKey)).append("<br>");
		for (Long accountId : ids) {
			message.append(accountLine(accountId)).append("<br>");
		}
		message.append("<br>");
	}

	/** The mail text of the group's passwords that break their policy, with the reasons. */
	public static String violationMailMessage(HashMap violatedAccounts, Long groupId) {
		StringBuilder message = new StringBuilder(I18NUserUtil.getMsg("java.PMPNotificationUtils.Password_violation_mail", groupName(groupId))).append("<br><br>");
		// Lines follow the HashMap's iteration order, which is not fixed; each shows the account
		// line and its reason.
		for (Object key : violatedAccounts.keySet()) {
			message.append(accountLine(toLong(key))).append(" : ").append(violatedAccounts.get(key)).append("<br>");
		}
		return message.toString();
	}

	/** The mail text of the group's passwords out of sync, those whose reset could not be checked and those with no connection. */
	public static String outOfSyncMailMessage(ArrayList outOfSync, ArrayList noRemoteSync, ArrayList noConnection, Long groupId) {
		StringBuilder message = new StringBuilder(I18NUserUtil.getMsg("java.PMPNotificationUtils.Password_outofsync_mail", groupName(groupId))).append("<br><br>");
		// Sections appear in this order, and appendAccounts leaves out the empty ones.
		appendAccounts(message, "java.PMPNotificationUtils.Passwords_out_of_sync", outOfSync);
		appendAccounts(message, "java.PMPNotificationUtils.Passwords_not_verified", noRemoteSync);
		appendAccounts(message, "java.PMPNotificationUtils.Passwords_no_connection", noConnection);
		return message.toString();
	}

	/**
	 * Mails the message to the addresses and users ("Hi name," first), skipping "Not Applicable",
	 * and puts a bell notice for each user.
	 */
	public static void sendPasswordActionsMail(ArrayList mailIds, ArrayList userIds, String message, Long ownerId, String actionType, Long instanceId, Timestamp startTime) {
		String subject = I18NUserUtil.getMsg("java.PasswordRotationUtil.Password_alert_from_Password_Manager");
		try {
			// Listed addresses go first; empty entries and the Not Applicable marker are skipped,
			// and the greeting uses the login name tied to the address or, failing that, the text
			// before @.
			for (Object mail : mailIds != null ? mailIds : new ArrayList<Object>()) {
				String address = String.valueOf(mail);
				if (address.isEmpty() || NOT_APPLICABLE.equals(address)) {
					continue;
				}
				String name = getUserNameFromMailId(address);
				if (name.isEmpty()) {
					name = address.split("@")[0];
				}
				try {
					// Each send has its own try, so one failed mail does not stop the rest.
					ClientUtil.sendMail(new String[] {address}, subject, I18NUserUtil.getMsg("java.PasswordRotationUtil.Hi_emailUserName", name) + ",<br><br>" + message, null, "text/html;charset=UTF-8", true); //No I18N
				} catch (Exception e) {
					logger.log(Level.SEVERE, "Exception in sendPasswordActionsMail of " + actionType + " (" + instanceId + ", " + startTime + ")", e);
				}
			}
			// Users are then mailed at their primary address, greeted by first name; an address
			// that is both listed and a user's address is mailed twice.
			for (Long userId : toLongs(userIds)) {
				String address = getUsrMailIdFrmId(userId);
				if (!NOT_APPLICABLE.equals(address)) {
					try {
						ClientUtil.sendMail(new String[] {address}, subject, I18NUserUtil.getMsg("java.PasswordRotationUtil.Hi_emailUserName", getFirstNameFrmUsrId(userId)) + ",<br><br>" + message, null, "text/html;charset=UTF-8", true); //No I18N
					} catch (Exception e) {
						logger.log(Level.SEVERE, "Exception in sendPasswordActionsMail of " + actionType + " (" + instanceId + ", " + startTime + ")", e);
					}
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in sendPasswordActionsMail of " + actionType + " (" + instanceId + ", " + startTime + ")", e);
		}
	}

	/** Queues the notice that the user retrieved the account's password. */
	public static void passwordRetrieveNotify(String userName, Long accountId, String ipAddress, String reason) {
		try {
			// Hands the notice to PasswordActionNotify with action PASS_RETRIEVED; a failure is
			// logged and never reaches the caller, so the retrieval itself goes on.
			com.adventnet.passtrix.tasks.PasswordActionNotify.updatePasswordAction(accountId, "PASS_RETRIEVED", null, userName, ipAddress, reason); //No I18N
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in passwordRetrieveNotify", e);
		}
	}

	// ------------------------------------------------------------------ notification settings

	/** The id of the action type; added when create is true and it is missing. */
	private static Long actionId(String actionType, boolean create) throws Exception {
		// Looks up the action type; with create it inserts a new type row and reads ACTION_ID from
		// the DataObject that update returns.
		Long actionId = toLong(first("Ptrx_MailNotificationType", eq("Ptrx_MailNotificationType", "ACTION_TYPE", actionType), "ACTION_ID"));
		if (actionId == null && create) {
			DataObject dataObject = PersistenceHandler.getNewDO();
			Row row = new Row("Ptrx_MailNotificationType");
			row.set("ACTION_TYPE", actionType);
			dataObject.addRow(row);
			dataObject = PersistenceHandler.update(dataObject);
			actionId = toLong(dataObject.getFirstRow("Ptrx_MailNotificationType").get("ACTION_ID"));
		}
		return actionId;
	}

	/** The setting id of the group and action; added when create is true and it is missing. */
	private static Long notifyId(String groupId, String actionType, boolean create) throws Exception {
		// Without create, a missing action type or setting gives null. groupId is text parsed by
		// toLong, so a non-numeric group id throws.
		Long actionId = actionId(actionType, create);
		if (actionId == null) {
			return null;
		}
		// One setting per (RESOURCEGROUP_ID, ACTION_ID); the id read back after the insert is what
		// the option rows and receiver rows point to.
		Criteria criteria = eq("Ptrx_ResGrpNotifyStatus", "RESOURCEGROUP_ID", toLong(groupId)).and(eq("Ptrx_ResGrpNotifyStatus", "ACTION_ID", actionId));
		Long notifyId = toLong(first("Ptrx_ResGrpNotifyStatus", criteria, "RESOURCENOTIFYTYPE_ID"));
		if (notifyId == null && create) {
			DataObject dataObject = PersistenceHandler.getNewDO();
			Row row = new Row("Ptrx_ResGrpNotifyStatus");
			row.set("RESOURCEGROUP_ID", toLong(groupId));
			row.set("ACTION_ID", actionId);
			dataObject.addRow(row);
			dataObject = PersistenceHandler.update(dataObject);
			notifyId = toLong(dataObject.getFirstRow("Ptrx_ResGrpNotifyStatus").get("RESOURCENOTIFYTYPE_ID"));
		}
		return notifyId;
	}

	/** The resource groups of the list that have any notification set up. */
	public static ArrayList getNotifiedResGrpId(ArrayList groupIds) {
		try {
			ArrayList<Long> ids = toLongs(groupIds);
			// Each group that has any setting appears once, in the order values() reads them.
			return ids.isEmpty() ? new ArrayList<Long>() : ids("Ptrx_ResGrpNotifyStatus", in("Ptrx_ResGrpNotifyStatus", "RESOURCEGROUP_ID", ids), "RESOURCEGROUP_ID");
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getNotifiedResGrpId", e);
			return new ArrayList<Long>();
		}
	}

	/** The setting ids of the action for the groups (or tasks, or 1 for the global settings). */
	public static ArrayList getResNotifiedID(ArrayList groupIds, String actionType) {
		try {
			ArrayList<Long> ids = toLongs(groupIds);
			// Missing action types are not created here; an empty group list or an unknown action
			// gives an empty list.
			Long actionId = actionId(actionType, false);
			if (ids.isEmpty() || actionId == null) {
				return new ArrayList<Long>();
			}
			return ids("Ptrx_ResGrpNotifyStatus", in("Ptrx_ResGrpNotifyStatus", "RESOURCEGROUP_ID", ids).and(eq("Ptrx_ResGrpNotifyStatus", "ACTION_ID", actionId)), "RESOURCENOTIFYTYPE_ID");
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getResNotifiedID", e);
			return new ArrayList<Long>();
		}
	}

	/** Whether the option (NOTIFY_TYPE, see the class comment) is on in any of the settings. */
	public static boolean getNotifyUserStat(ArrayList notifyIds, String notifyType) {
		try {
			ArrayList<Long> ids = toLongs(notifyIds);
			if (ids.isEmpty()) {
				return false;
			}
			// NOTIFY_TYPE is compared to the given text, so "12" asks for syslog; any one setting
			// with the option is enough.
			return !values("Ptrx_NotifyTypeStatus", in("Ptrx_NotifyTypeStatus", "RESOURCENOTIFYTYPE_ID", ids).and(eq("Ptrx_NotifyTypeStatus", "NOTIFY_TYPE", notifyType)), "NOTIFY_TYPE").isEmpty();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getNotifyUserStat", e);
			return false;
		}
	}

	/** Non-empty (the settings with it on) when the users the passwords are shared with are notified (option 1). */
	public static ArrayList isAccessUserNotified(ArrayList notifyIds) {
		try {
			ArrayList<Long> ids = toLongs(notifyIds);
			// Returns the matching setting ids rather than a boolean, so callers test isEmpty().
			return ids.isEmpty() ? new ArrayList<Long>() : ids("Ptrx_NotifyTypeStatus", in("Ptrx_NotifyTypeStatus", "RESOURCENOTIFYTYPE_ID", ids).and(eq("Ptrx_NotifyTypeStatus", "NOTIFY_TYPE", "1")), "RESOURCENOTIFYTYPE_ID");
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in isAccessUserNotified", e);
			return new ArrayList<Long>();
		}
	}

	/** The users chosen in the settings. */
	public static ArrayList getNotifiedUserId(ArrayList notifyIds) {
		return receivers("Ptrx_NotifyToUsers", "USER_ID", notifyIds);
	}

	/** The members of the user groups chosen in the settings. */
	public static ArrayList getNotifiedUserGrpId(ArrayList notifyIds) {
		// Group ids from the settings are expanded to member user ids in one query.
		return getUserIdFrmUserGrpId(receivers("Ptrx_NotifyToUserGroups", "USERGROUP_ID", notifyIds));
	}

	/** The mail addresses given in the settings. */
	public static ArrayList getNotifyMailId(ArrayList notifyIds) {
		try {
			ArrayList<Long> ids = toLongs(notifyIds);
			// Addresses are returned as stored, each once.
			return ids.isEmpty() ? new ArrayList<Object>() : values("Ptrx_NotifyToMailIds", in("Ptrx_NotifyToMailIds", "RESOURCENOTIFYTYPE_ID", ids), "MAIL_ID");
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getNotifyMailId", e);
			return new ArrayList<Object>();
		}
	}

	private static ArrayList<Long> receivers(String table, String column, List<?> notifyIds) {
		try {
			ArrayList<Long> ids = toLongs(notifyIds);
			// Shared reader of the three receiver tables; empty input skips the query.
			return ids.isEmpty() ? new ArrayList<Long>() : ids(table, in(table, "RESOURCENOTIFYTYPE_ID", ids), column);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in receivers of " + table, e);
			return new ArrayList<Long>();
		}
	}

	private static ArrayList<Long> settingIds(String groupId, String actionType) throws Exception {
		ArrayList<Long> ids = new ArrayList<Long>();
		// Zero or one id: the group's setting for the action, never created here.
		Long notifyId = notifyId(groupId, actionType, false);
		if (notifyId != null) {
			ids.add(notifyId);
		}
		return ids;
	}

	/** The mail addresses of the group's setting for the action, comma separated. */
	public static String getNotifiedMailId(String groupId, String actionType) {
		try {
			// Addresses are joined with commas and no spaces; "" when there is no setting.
			return String.join(",", strings(getNotifyMailId(settingIds(groupId, actionType))));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getNotifiedMailId", e);
			return "";
		}
	}

	/**
	 * Whether the group's setting for the action notifies this kind of receiver: OWNER,
	 * SHARED_USERS, USERS, USERGROUPS, MAILIDS, OTHERS, ADMINS, AUDITORS.
	 */
	public static boolean isNotifyUsrEnabled(String groupId, String actionType, String receiver) {
		String type;
		// Only receiver kinds are mapped; the reset, syslog and SNMP options (6, 8, 9, 12, 13) and
		// unknown names give false without a query. A null receiver throws NullPointerException
		// from the switch, outside the try.
		switch (receiver) {
			case "SHARED_USERS": type = "1"; break; //No I18N
			case "OWNER": type = "2"; break; //No I18N
			case "USERS": type = "3"; break; //No I18N
			case "USERGROUPS": type = "4"; break; //No I18N
			case "MAILIDS": type = "5"; break; //No I18N
			case "OTHERS": type = "7"; break; //No I18N
			case "ADMINS": type = "10"; break; //No I18N
			case "AUDITORS": type = "11"; break; //No I18N
			default: return false;
		}
		try {
			return getNotifyUserStat(settingIds(groupId, actionType), type);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in isNotifyUsrEnabled", e);
			return false;
		}
	}

	/** The login names of the users chosen in the group's setting for the action. */
	public static Set<String> getNotifiedUsers(String actionType, String groupId) {
		Set<String> names = new LinkedHashSet<String>();
		try {
			// Ids without a login name are left out; names keep the stored order.
			for (Long userId : toLongs(getNotifiedUserId(settingIds(groupId, actionType)))) {
				String name = PersistenceHandler.getUserName(userId);
				if (name != null) {
					names.add(name);
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getNotifiedUsers", e);
		}
		return names;
	}

	/** The ids of the users chosen in the group's setting for the action. */
	public static ArrayList getnotifiedUsers(String actionType, String groupId) {
		try {
			return getNotifiedUserId(settingIds(groupId, actionType));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getnotifiedUsers", e);
			return new ArrayList<Long>();
		}
	}

	/** The users of the feature role chosen in the task's setting for the action: USERID_i and USERNAME_i for each. */
	public static Hashtable getnotifiedUsers(String roleName, String actionType, String taskId) {
		Hashtable<String, Object> users = new Hashtable<String, Object>();
		int i = 0;
		// i grows only after both keys are put, so keys stay 0..n-1 without gaps even when a name
		// lookup fails.
		for (Object userId : getnotifiedUsers(actionType, taskId)) {
			try {
				users.put("USERID_" + i, toLong(userId));
				users.put("USERNAME_" + i, String.valueOf(PersistenceHandler.getUserName(toLong(userId))));
				i++;
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Exception in getnotifiedUsers of " + roleName, e);
			}
		}
		return users;
	}

	/** The ids of the users not chosen in the group's setting for the action. */
	public static ArrayList getUnnotifiedUsers(String actionType, String groupId) {
		// All users minus the chosen ones, both lists holding Longs.
		return getFilterdArrayList(getPmpUserIds(), getnotifiedUsers(actionType, groupId));
	}

	/** The user groups chosen in the group's setting for the action. */
	public static ArrayList getnotifiedGroups(String actionType, String groupId) {
		try {
			return receivers("Ptrx_NotifyToUserGroups", "USERGROUP_ID", settingIds(groupId, actionType));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getnotifiedGroups", e);
			return new ArrayList<Long>();
		}
	}

	/** The user groups chosen in the group's setting for the action, id to name. */
	public static HashMap<Long, String> getnotifiedGroupMap(String actionType, String groupId) {
		HashMap<Long, String> groups = new HashMap<Long, String>();
		for (Object groupIdValue : getnotifiedGroups(actionType, groupId)) {
			Long id = toLong(groupIdValue);
			// Names come from getUserGroupDetails, so an unknown group shows as "null".
			groups.put(id, String.valueOf(getUserGroupDetails(id).get("GRPNAME")));
		}
		return groups;
	}

	/** The user groups not in the notified list. */
	public static ArrayList getUnnotifiedGroups(String actionType, String groupId, ArrayList notifiedGroups) {
		try {
			// All user groups minus notifiedGroups; ids are compared by equals(), so
			// notifiedGroups must hold Longs for them to be removed.
			return getFilterdArrayList(ids("Ptrx_UserGroup", null, "USERGROUPID"), notifiedGroups);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in getUnnotifiedGroups", e);
			return new ArrayList<Long>();
		}
	}

	/** The chosen users after adding and removing these ids. */
	public static String[] getupatednotifiedUsers(String actionType, String groupId, String[] addIds, String[] removeIds) {
		return updated(getnotifiedUsers(actionType, groupId), addIds, removeIds);
	}

	/** The chosen user groups after adding and removing these ids. */
	public static String[] getupatednotifiedGroup(String actionType, String groupId, String[] addIds, String[] removeIds) {
		return updated(getnotifiedGroups(actionType, groupId), addIds, removeIds);
	}

	private static String[] updated(ArrayList current, String[] addIds, String[] removeIds) {
		// Adds, then removes, so an id in both arrays ends up absent: current [3, 4], add ["5",
		// "3"], remove ["4"] gives ["3", "5"]. Non-numeric text throws NumberFormatException.
		ArrayList<Long> ids = toLongs(current);
		for (Long id : toLongs(addIds != null ? java.util.Arrays.asList(addIds) : null)) {
			if (!ids.contains(id)) {
				ids.add(id);
			}
		}
		ids.removeAll(toLongs(removeIds != null ? java.util.Arrays.asList(removeIds) : null));
		return strings(ids);
	}

	/** Replaces the chosen users (login names or ids) of the group's setting for the action. */
	public static void updateUserNotification(String groupId, String actionType, String[] users, String ipAddress) {
		try {
			ArrayList<Long> userIds = new ArrayList<Long>();
			for (String user : users != null ? users : new String[0]) {
				// All-digit entries are taken as user ids, others as login names; a name that
				// resolves to null or 0 is dropped.
				Long userId = user.matches("\\d+") ? Long.valueOf(user) : PersistenceHandler.getUserId(user);
				if (userId != null && userId != 0) {
					userIds.add(userId);
				}
			}
			// The setting is created first if missing so the receiver rows have an id to point to;
			// option 3 is then switched on only when users remain, and an empty list clears both.
			Long notifyId = notifyId(groupId, actionType, true);
			replaceReceivers("Ptrx_NotifyToUsers", "USER_ID", notifyId, userIds);
			setType(notifyId, "3", !userIds.isEmpty());
			logger.log(Level.FINE, "User notification of {0} updated from {1}", new Object[] {actionType, ipAddress});
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in updateUserNotification", e);
		}
	}

	/** Replaces the chosen user groups (names or ids) of the group's setting for the action. */
	public static void updateUserGrpNotification(String groupId, String actionType, String[] groups, String ipAddress) {
		try {
			ArrayList<Long> groupIds = new ArrayList<Long>();
			for (String group : groups != null ? groups : new String[0]) {
				// All-digit entries are user group ids, others group names; unknown names are
				// dropped.
				Long id = group.matches("\\d+") ? Long.valueOf(group) : getUserGroupID(group);
				if (id != null) {
					groupIds.add(id);
				}
			}
			// Same order as for users: setting, receivers, then option 4 on only when groups
			// remain.
			Long notifyId = notifyId(groupId, actionType, true);
			replaceReceivers("Ptrx_NotifyToUserGroups", "USERGROUP_ID", notifyId, groupIds);
			setType(notifyId, "4", !groupIds.isEmpty());
			logger.log(Level.FINE, "User group notification of {0} updated from {1}", new Object[] {actionType, ipAddress});
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in updateUserGrpNotification", e);
		}
	}

	private static void replaceReceivers(String table, String column, Long notifyId, List<?> receivers) throws Exception {
		// Deletes every receiver of the setting first, so the given list replaces the old one and
		// an empty or null list just clears it. The delete and the insert are separate calls.
		PersistenceHandler.delete(eq(table, "RESOURCENOTIFYTYPE_ID", notifyId));
		if (receivers == null || receivers.isEmpty()) {
			return;
		}
		DataObject dataObject = PersistenceHandler.getNewDO();
		for (Object receiver : receivers) {
			Row row = new Row(table);
			row.set("RESOURCENOTIFYTYPE_ID", notifyId);
			row.set(column, receiver);
			dataObject.addRow(row);
		}
		PersistenceHandler.update(dataObject);
	}

	private static void setType(Long notifyId, String type, boolean on) throws Exception {
		// Deleting first keeps at most one row per option; on=false only deletes.
		PersistenceHandler.delete(eq("Ptrx_NotifyTypeStatus", "RESOURCENOTIFYTYPE_ID", notifyId).and(eq("Ptrx_NotifyTypeStatus", "NOTIFY_TYPE", type)));
		if (on) {
			DataObject dataObject = PersistenceHandler.getNewDO();
			Row row = new Row("Ptrx_NotifyTypeStatus");
			row.set("RESOURCENOTIFYTYPE_ID", notifyId);
			row.set("NOTIFY_TYPE", type);
			dataObject.addRow(row);
			PersistenceHandler.update(dataObject);
		}
	}

	public static void setNotifyAction(String groupId, String actionType, String[] mailIds, Properties actionProps, String ipAddress) {
		// Users and user groups are passed as null and so left as they are.
		setNotifyAction(groupId, actionType, null, null, mailIds, actionProps, ipAddress);
	}

	public static void setNotifyAction(String groupId, String actionType, String[] userIds, String[] userGroupIds, String[] mailIds, Properties actionProps) {
		// No ip address goes to the log line for this form.
		setNotifyAction(groupId, actionType, userIds, userGroupIds, mailIds, actionProps, null);
	}

	/**
	 * Saves the group's (or task's, or 1 for global) notification of the action: the options that
	 * are "true" in actionProps (PassAccTyp1Val ... see ACTION_PROPS) and the chosen users, user
	 * groups and mail addresses. Receivers given as null are left as they are.
	 */
	public static void setNotifyAction(String groupId, String actionType, String[] userIds, String[] userGroupIds, String[] mailIds, Properties actionProps, String ipAddress) {
		try {
			// The setting is created if missing before any option or receiver is written.
			Long notifyId = notifyId(groupId, actionType, true);
			if (actionProps != null) {
				for (String[] prop : ACTION_PROPS) {
					String value = actionProps.getProperty(prop[0]);
					// An absent property leaves its option untouched; any value other than true,
					// ignoring case, switches it off.
					if (value != null) {
						setType(notifyId, prop[1], "true".equalsIgnoreCase(value));
					}
				}
			}
			if (userIds != null) {
				replaceReceivers("Ptrx_NotifyToUsers", "USER_ID", notifyId, toLongs(java.util.Arrays.asList(userIds)));
			}
			if (userGroupIds != null) {
				replaceReceivers("Ptrx_NotifyToUserGroups", "USERGROUP_ID", notifyId, toLongs(java.util.Arrays.asList(userGroupIds)));
			}
			// Each entry may hold several comma separated addresses; they are trimmed, blanks
			// dropped and repeats removed, so ["m1, m2", "m1"] stores m1 and m2.
			if (mailIds != null) {
				ArrayList<String> mails = new ArrayList<String>();
				for (String mail : mailIds) {
					for (String part : mail.split(",")) {
						if (!part.trim().isEmpty() && !mails.contains(part.trim())) {
							mails.add(part.trim());
						}
					}
				}
				replaceReceivers("Ptrx_NotifyToMailIds", "MAIL_ID", notifyId, mails);
			}
			logger.log(Level.FINE, "Notification of {0} for {1} saved from {2}", new Object[] {actionType, groupId, ipAddress});
		} catch (Exception e) {
			// A failure partway leaves the steps already written in place.
			logger.log(Level.SEVERE, "Exception in setNotifyAction", e);
		}
	}
}
