/*
 * Every check returns a JSON built by JSONOutputUtils: either a success status, or an error with a
 * message from I18NUserUtil, an API status code and HTTP 400. Callers test its status flag and
 * stop at the first error. The validators also rewrite requestParams as they go, storing the
 * resolved PASSWDID, the requester, the reminder as an int and the selected resources as a
 * String[], so later steps and the callers read normalised values. The configure and disable
 * methods handle the ids one by one, write through AccessControlUtils, audit each success, collect
 * the ids that fail and end with summary().
 */
package com.adventnet.passtrix.restapi.utils.accounts;

import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.statuscodes.APIStatusCodes;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Access control (password request and approval) for the REST and mobile APIs: checks the request
 * details that the callers then hand to PMPAPIPasswordUtil, reports the state of a request, and
 * configures or disables access control on resources and accounts as the web form
 * (client/action/AccessControlAction) does.
 */
public class AccessControlAPIUtils {

	private static Logger logger = Logger.getLogger(AccessControlAPIUtils.class.getName());

	/** The form of STARTTIME and ENDTIME in the requests; the callers append the seconds. */
	private static final String DATE_FORMAT = "dd/MM/yyyy HH:mm";

	/**
	 * Checks a password request: the password (PASSWDID, or PASSWORDID / ACCOUNTID in the input),
	 * REMINDERTIME (whole minutes, a multiple of 5, 0 when not given), ACCESS "later" with a
	 * STARTTIME before ENDTIME, both in the future and in a free time slot, and for option 3 of
	 * RESOURCES_TO_BE_ACCESSED_OPTION the SELECTED_RESOURCEIDS. Normalises the values in the
	 * params for sendPasswordRequestMap.
	 */
	public static JSONObject validateRequestPasswordDetails(JSONObject requestParams) throws Exception {
		// REMINDERTIME may arrive as a number or as text; String.valueOf handles both, and an
		// absent key counts as blank.
		String reminder = requestParams.has("REMINDERTIME") ? String.valueOf(requestParams.get("REMINDERTIME")).trim() : "";
		int remTime = 0;
		if (!reminder.isEmpty()) {
			try {
				remTime = Integer.parseInt(reminder);
			} catch (NumberFormatException e) {
				// Text that is not an integer becomes -1 so that it takes the negative-value error
				// below. abc and -5 both give INVALID_REMINDER_TIME, 12 gives MULTIPLE_OF_FIVE and
				// 15 passes.
				remTime = -1;
			}
			if (remTime < 0) {
				return error(I18NUserUtil.getMsg("java.restapi.AccessControl.invalid_reminderTime"), APIStatusCodes.INVALID_REMINDER_TIME);
			}
			if (remTime % 5 != 0) {
				return error(I18NUserUtil.getMsg("java.restapi.AccessControl.reminderTime_multiple_of_five"), APIStatusCodes.MULTIPLE_OF_FIVE);
			}
		}
		// The parsed value, 0 when blank, replaces the input so that later code reads an int.
		requestParams.put("REMINDERTIME", remTime);
		// The order matters: the time format must pass before validateTimeSlot parses the times
		// again without a catch, and resolvePasswordId must store PASSWDID before getLong reads
		// it.
		JSONObject result = validateAccessTimeFormat(requestParams, true);
		if (!result.getBoolean("status")) {
			return result;
		}
		result = resolvePasswordId(requestParams);
		if (!result.getBoolean("status")) {
			return result;
		}
		result = validateTimeSlot(requestParams, requestParams.getLong("PASSWDID"));
		if (!result.getBoolean("status")) {
			return result;
		}
		return validateSelectedResources(requestParams);
	}

	/**
	 * Checks an approval: the password and the requester (REQUESTEDID, or USERID in the input)
	 * must have a request that waits for approval; a changed access window (ACCESS "later") is
	 * checked as for a request.
	 */
	public static JSONObject validateApprovePasswordDetails(JSONObject requestParams) throws Exception {
		JSONObject result = resolvePasswordId(requestParams);
		if (!result.getBoolean("status")) {
			return result;
		}
		Long passwdId = requestParams.getLong("PASSWDID");
		// USERID counts as the requester only when REQUESTEDID is absent.
		if (!requestParams.has("REQUESTEDID") && requestParams.has("USERID")) {
			requestParams.put("REQUESTEDID", requestParams.get("USERID"));
		}
		Long requesterId = toLong(requestParams.opt("REQUESTEDID"));
		if (requesterId == null) {
			return error(I18NUserUtil.getMsg("java.restapi.AccessControl.requester_missing"), 40001);
		}
		requestParams.put("REQUESTEDID", requesterId);
		// Only a request in the waiting-for-approval state can be approved; any other state is
		// refused.
		if (AccessControlUtils.getRequestStatus(passwdId, requesterId) != AccessControlUtils.AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber) {
			return error(I18NUserUtil.getMsg("java.restapi.AccessControl.no_request_to_approve"), APIStatusCodes.PASSWORD_APPROVAL_FAILURE);
		}
		// Passing false lets an approver keep a start time that is already past; the end must
		// still follow the start.
		result = validateAccessTimeFormat(requestParams, false);
		if (!result.getBoolean("status")) {
			return result;
		}
		result = validateTimeSlot(requestParams, passwdId);
		if (!result.getBoolean("status")) {
			return result;
		}
		return validateSelectedResources(requestParams);
	}

	private static JSONObject resolvePasswordId(JSONObject requestParams) throws Exception {
		// The lookup order is PASSWDID, then PASSWORDID, then the password of ACCOUNTID; the first
		// one that parses as a number is used.
		Long passwdId = toLong(requestParams.opt("PASSWDID"));
		if (passwdId == null) {
			passwdId = toLong(requestParams.opt("PASSWORDID"));
		}
		if (passwdId == null && toLong(requestParams.opt("ACCOUNTID")) != null) {
			passwdId = PersistenceHandler.getPasswordId(toLong(requestParams.opt("ACCOUNTID")));
		}
		// An id that maps to no account is treated as not found, the same as when none of the
		// three keys is given.
		if (passwdId == null || ResourceUtils.getAccountId(passwdId) == null) {
			return error(I18NUserUtil.getMsg("java.restapi.AccessControl.password_not_found"), APIStatusCodes.PASSWORD_ID_NOT_FOUND);
		}
		// The id is stored as a Long, so an id sent as the text 101 is read by the later getLong
		// as 101.
		requestParams.put("PASSWDID", passwdId);
		return JSONOutputUtils.setSuccessStatus();
	}

	private static boolean isLater(JSONObject requestParams) {
		// A JSON null ACCESS counts as not later, and the match on later ignores case.
		return requestParams.has("ACCESS") && !JSONObject.NULL.equals(requestParams.get("ACCESS")) && "later".equalsIgnoreCase(requestParams.get("ACCESS").toString());
	}

	/** With ACCESS "later": both times given, in the form, the start not past (for a new request) and before the end. */
	private static JSONObject validateAccessTimeFormat(JSONObject requestParams, boolean isNewRequest) {
		if (!isLater(requestParams)) {
			return JSONOutputUtils.setSuccessStatus();
		}
		String start = requestParams.optString("STARTTIME", "").trim();
		String end = requestParams.optString("ENDTIME", "").trim();
		if (start.isEmpty() || end.isEmpty()) {
			return error(I18NUserUtil.getMsg("java.restapi.AccessControl.Needed_startTime_endTime"), APIStatusCodes.START_TIME_OR_END_TIME_MISSING);
		}
		Date startDate;
		Date endDate;
		try {
			startDate = parse(start);
			endDate = parse(end);
		} catch (ParseException e) {
			return error(I18NUserUtil.getMsg("java.restapi.AccessControl.invalid_date_format", DATE_FORMAT), APIStatusCodes.INVALID_DATE_FORMAT);
		}
		// A start up to one minute in the past is still accepted, which covers the time between
		// the user's choice and the call. Only new requests are held to this rule.
		if (isNewRequest && startDate.getTime() < System.currentTimeMillis() - 60000L) {
			return error(I18NUserUtil.getMsg("java.restapi.AccessControl.invalid_startDate"), APIStatusCodes.INVALID_START_DATE);
		}
		// Comparing yyyyMMdd strings orders calendar days, so an end on an earlier day than the
		// start gets INVALID_END_DATE. An end on the same day that is not after the start gets
		// INVALID_END_TIME below.
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		if (day.format(endDate).compareTo(day.format(startDate)) < 0) {
			return error(I18NUserUtil.getMsg("java.restapi.AccessControl.invalid_endDate"), APIStatusCodes.INVALID_END_DATE);
		}
		if (!endDate.after(startDate)) {
			return error(I18NUserUtil.getMsg("java.restapi.AccessControl.invalid_endTime"), APIStatusCodes.INVALID_END_TIME);
		}
		return JSONOutputUtils.setSuccessStatus();
	}

	private static Date parse(String time) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		// Non-lenient parsing rejects out-of-range fields such as day 32 or minute 61 instead of
		// rolling them into the next month or hour.
		format.setLenient(false);
		return format.parse(time);
	}

	/** With ACCESS "later", the window must be free for the password. */
	private static JSONObject validateTimeSlot(JSONObject requestParams, Long passwdId) throws Exception {
		if (!isLater(requestParams)) {
			return JSONOutputUtils.setSuccessStatus();
		}
		// The times are parsed here without a catch because validateAccessTimeFormat has already
		// accepted them.
		JSONObject slot = AccessControlUtils.timeSlotValidation(passwdId, parse(requestParams.getString("STARTTIME").trim()), parse(requestParams.getString("ENDTIME").trim()));
		// A reply without STATUS counts as a free slot, and an empty STATUS_MES falls back to the
		// generic slot-taken message.
		if (!slot.optBoolean("STATUS", true)) {
			String message = slot.optString("STATUS_MES", "");
			return error(message.isEmpty() ? I18NUtil.getMsg("java.access.control.Time.slots.is.currently.assigned.to.some.user") : message, APIStatusCodes.TIME_SLOT_NOT_AVAILABLE);
		}
		return JSONOutputUtils.setSuccessStatus();
	}

	private static JSONObject validateSelectedResources(JSONObject requestParams) throws Exception {
		// The option is compared as text, so the number 3 and the string "3" both qualify; every
		// other option needs no resource ids.
		if (!requestParams.has("RESOURCES_TO_BE_ACCESSED_OPTION") || !"3".equals(String.valueOf(requestParams.get("RESOURCES_TO_BE_ACCESSED_OPTION")).trim())) {
			return JSONOutputUtils.setSuccessStatus();
		}
		List<String> ids = toList(requestParams.opt("SELECTED_RESOURCEIDS"));
		if (ids.isEmpty()) {
			return error(I18NUserUtil.getMsg("java.restapi.AccessControl.selected_resources_missing"), APIStatusCodes.SELECTED_RESOURCE_IDS_MISSING);
		}
		for (String id : ids) {
			// A single id that is non-numeric or has no resource name rejects the whole list.
			if (toLong(id) == null || PersistenceHandler.getResourceName(toLong(id)) == null) {
				return error(I18NUserUtil.getMsg("java.restapi.AccessControl.selected_resources_not_permitted"), APIStatusCodes.SELECTED_RESOURCES_NOT_PERMITTED);
			}
		}
		// The trimmed ids replace the input as a String[].
		requestParams.put("SELECTED_RESOURCEIDS", ids.toArray(new String[0]));
		return JSONOutputUtils.setSuccessStatus();
	}

	/**
	 * The state of userId's request for the password as loggedInUserId sees it, in message:
	 * Request (none pending), Waiting for approval, Check Out (approved), In Use (checked out),
	 * with status true and statusCode 20000.
	 */
	public static JSONObject getPasswordRequestStatusAPIJSON(Long passwdId, Long userId, long loggedInUserId) throws Exception {
		DataObject dataObject = AccessControlUtils.getRequestReleaseDataObject(passwdId, userId);
		int status = 0;
		if (dataObject.containsTable("Ptrx_RequestRelease")) {
			Row row = dataObject.getRow("Ptrx_RequestRelease");
			// A missing row or a null STATUS reads as 0, which is shown as Request.
			status = row.get("STATUS") != null ? Integer.parseInt(row.get("STATUS").toString()) : 0;
		}
		String key;
		switch (status) {
			case 0:
				key = "java.AccessControlUtils.Request";
				break;
			case 1:
				key = "java.AccessControlUtils.Waiting_for_approval";
				break;
			case 2:
				key = "java.AccessControlUtils.Check_Out";
				break;
			// Any status other than 0, 1 or 2 is shown as In Use.
			default:
				key = "java.AccessControlUtils.In_Use";
		}
		// loggedInUserId is only logged; it does not change the result.
		logger.log(Level.FINE, "Request status of password {0} for user {1} read by {2}: {3}", new Object[] {passwdId, userId, loggedInUserId, status});
		return JSONOutputUtils.setSuccessStatus(I18NUserUtil.getMsg(key), 20000);
	}

	public static JSONObject getPasswordRequestStatusAPIJSON(Long passwdId, Long userId, Long loggedInUserId) throws Exception {
		// Unboxes the caller's id, so loggedInUserId must not be null here.
		return getPasswordRequestStatusAPIJSON(passwdId, userId, loggedInUserId.longValue());
	}

	/**
	 * Configures access control on the RESOURCEIDS (isResource) or ACCOUNTIDS of the input, as the
	 * web form does: APPROVERS (user ids holding the approve role, at least MIN_APPROVERS of them,
	 * 1 by default), EXCLUDED_USERS, EXCLUDED_USERGROUPS, CHECKOUT_TIMEOUT, REMINDER_MINUTES,
	 * GRACE_TIME and the switches IS_REASON, IS_RESET, IS_REMIND, IS_GRACETIME, IS_DUAL and
	 * AUTO_APPROVE ("anytime" approves every request). Details lists the ids that failed.
	 */
	public static JSONObject configureAccessControlAPI(JSONObject requestParams, boolean isResource) throws Exception {
		// The ids may come as a JSON array, a String[] or comma-separated text, as toList accepts.
		List<String> ids = toList(requestParams.opt(isResource ? "RESOURCEIDS" : "ACCOUNTIDS"));
		if (ids.isEmpty()) {
			return error(I18NUserUtil.getMsg(isResource ? "java.restapi.AccessControl.resourceids_missing" : "java.restapi.AccessControl.accountids_missing"), 40001);
		}
		List<String> approvers = toList(requestParams.opt("APPROVERS"));
		int minApprovers = requestParams.optInt("MIN_APPROVERS", 1);
		// checkValidAdmins returns the approvers it accepts. The call fails unless at least
		// minApprovers of them are accepted, for example when MIN_APPROVERS is 2 and only one
		// approver is accepted. A MIN_APPROVERS below 1 also fails.
		Set<Long> validAdmins = AccessControlUtils.checkValidAdmins(approvers.toArray(new String[0]));
		if (minApprovers < 1 || validAdmins == null || validAdmins.size() < minApprovers) {
			return error(I18NUtil.getMsg("java.AccessControlAction.No_valid_authorize_admins"), 40001);
		}
		// CHECKOUT_TIMEOUT is passed on as given, while REMINDER_MINUTES and GRACE_TIME fall back
		// to 0 unless they are plain digits.
		String checkoutTimeout = requestParams.optString("CHECKOUT_TIMEOUT", "0");
		String reminderMins = digits(requestParams.optString("REMINDER_MINUTES", "0"));
		String graceTime = digits(requestParams.optString("GRACE_TIME", "0"));
		boolean isAnytime = "anytime".equalsIgnoreCase(requestParams.optString("AUTO_APPROVE", ""));
		String table = isResource ? "Ptrx_ResourceAccessControl" : "Ptrx_AccountAccessControl";
		String[] users = toList(requestParams.opt("EXCLUDED_USERS")).toArray(new String[0]);
		String[] groups = toList(requestParams.opt("EXCLUDED_USERGROUPS")).toArray(new String[0]);
		String loginUser = requestParams.optString("loggedInUserName");
		String ipAddress = requestParams.optString("ipAddress");
		JSONArray failed = new JSONArray();
		for (String id : ids) {
			Long assetId = toLong(id);
			// A non-numeric id, or one that names no resource or account, goes to the failed list
			// and the loop moves on; the other ids are still configured.
			String[] names = assetId != null ? assetNames(assetId, isResource) : null;
			if (names == null) {
				failed.put(id);
				continue;
			}
			// The old id is read before the update and the new one after it, so the mapping,
			// auto-approval, approver, user and group rows move from the old access control record
			// to the new one. Reordering these calls would pair the wrong ids.
			Long oldId = AccessControlUtils.getTableSpecificAccessControlId(table, assetId);
			// Dual approval is passed on only when more than one approver is required, and
			// isAnytime fills two of the flags.
			AccessControlUtils.updateAccessControlDetails(oldId, assetId, table, checkoutTimeout, reminderMins, requestParams.optBoolean("IS_RESET"),
					requestParams.optBoolean("IS_DUAL") && minApprovers > 1, requestParams.optBoolean("IS_REASON"), requestParams.optBoolean("IS_REMIND"),
					requestParams.optBoolean("IS_GRACETIME"), graceTime, isAnytime, false, minApprovers, isAnytime, false);
			Long newId = AccessControlUtils.getTableSpecificAccessControlId(table, assetId);
			if (isResource) {
				AccessControlUtils.updateAccessControlResourceMappingTable(newId, assetId);
			} else {
				AccessControlUtils.updateAccessControlAccountMappingTable(newId, assetId);
			}
			// This API passes an empty map of auto-approval details.
			AccessControlUtils.updateAccessControlAutoApprovalDetails(oldId, newId, new HashMap<Integer, JSONArray>());
			AccessControlUtils.updateAccessControlAdmins(oldId, newId, validAdmins);
			AccessControlUtils.updateAccessControlUsers(oldId, newId, users);
			AccessControlUtils.updateAccessControlGroups(oldId, newId, groups);
			// Each configured id is audited with its resource and account names; for a resource,
			// the account name is the NA message.
			PersistenceHandler.resourceAudit(names[0], names[1], loginUser, ipAddress, AuditConstants.accessControlChanged, I18NUtil.getMsg("java.AddAccountAction.NA"));
		}
		return summary(ids.size(), failed, "java.restapi.AccessControl.Configure_AccessControl_Success", "java.restapi.AccessControl.Configure_AccessControl_Failure");
	}

	/** Switches access control off on the RESOURCEIDS (isResource) or ACCOUNTIDS of the input; Details lists the ids that failed. */
	public static JSONObject disableAccessControlAPI(JSONObject requestParams, boolean isResource) throws Exception {
		List<String> ids = toList(requestParams.opt(isResource ? "RESOURCEIDS" : "ACCOUNTIDS"));
		if (ids.isEmpty()) {
			return error(I18NUserUtil.getMsg(isResource ? "java.restapi.AccessControl.resourceids_missing" : "java.restapi.AccessControl.accountids_missing"), 40001);
		}
		String table = isResource ? "Ptrx_ResourceAccessControl" : "Ptrx_AccountAccessControl";
		JSONArray failed = new JSONArray();
		for (String id : ids) {
			Long assetId = toLong(id);
			String[] names = assetId != null ? assetNames(assetId, isResource) : null;
			// A missing asset gets 0 here, so it falls into the failed branch without a disable
			// call.
			Long accessControlId = names != null ? AccessControlUtils.getTableSpecificAccessControlId(table, assetId) : 0L;
			// An id also fails when disbleAccessControl reports false; only the successes are
			// audited.
			if (accessControlId == 0L || !AccessControlUtils.disbleAccessControl(accessControlId, assetId, table)) {
				failed.put(id);
				continue;
			}
			PersistenceHandler.resourceAudit(names[0], names[1], requestParams.optString("loggedInUserName"), requestParams.optString("ipAddress"), AuditConstants.accessControlDeactivated, I18NUtil.getMsg("java.AddAccountAction.NA"));
		}
		return summary(ids.size(), failed, "java.restapi.AccessControl.Disable_AccessControl_Success", "java.restapi.AccessControl.Disable_AccessControl_Partial_Failure");
	}

	/** {resource name, account name} of the asset; null when there is no such resource or account. */
	private static String[] assetNames(Long assetId, boolean isResource) throws Exception {
		if (isResource) {
			String name = PersistenceHandler.getResourceName(assetId);
			return name != null ? new String[] {name, I18NUtil.getMsg("java.AddAccountAction.NA")} : null;
		}
		Long passwdId = PersistenceHandler.getPasswordId(assetId);
		if (passwdId == null) {
			return null;
		}
		// For an account, the password id leads to both the resource name and the account name.
		return new String[] {PersistenceHandler.getResourceName(ResourceUtils.getResourceId(passwdId)), ResourceUtils.getAccountName(passwdId)};
	}

	private static JSONObject summary(int total, JSONArray failed, String successKey, String failureKey) {
		if (failed.length() == 0) {
			return JSONOutputUtils.setSuccessStatus(I18NUserUtil.getMsg(successKey), 20000);
		}
		// When every id failed, the HTTP status is 400. When only some failed, it is 200 with the
		// error flag, code 40000 and the failed ids under Details.FAILED_IDS.
		JSONObject result = JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg(failureKey), 40000, failed.length() == total ? Response.Status.BAD_REQUEST : Response.Status.OK);
		JSONObject details = new JSONObject();
		details.put("FAILED_IDS", failed);
		result.put("Details", details);
		return result;
	}

	private static JSONObject error(String message, int statusCode) {
		return JSONOutputUtils.setErrorStatus(message, statusCode, Response.Status.BAD_REQUEST);
	}

	private static String digits(String value) {
		// Trims the value and keeps only unsigned digit strings: 15 stays 15, while -5, 1.5 and
		// blank become 0.
		return value != null && value.trim().matches("[0-9]+") ? value.trim() : "0";
	}

	private static Long toLong(Object value) {
		if (value == null || JSONObject.NULL.equals(value)) {
			return null;
		}
		try {
			// Numbers are truncated to long, so 3.7 gives 3. Text is trimmed and must be a whole
			// number, otherwise the result is null, so 12a gives null.
			return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A JSON array, a String[] or a comma separated text as a list of its non-empty items. */
	private static List<String> toList(Object value) {
		List<String> list = new ArrayList<String>();
		if (value == null || JSONObject.NULL.equals(value)) {
			return list;
		}
		Object[] items;
		if (value instanceof JSONArray) {
			items = ((JSONArray) value).toList().toArray();
		} else if (value instanceof Object[]) {
			items = (Object[]) value;
		} else {
			// Anything else is split on commas. Items are trimmed and blanks dropped, so 1, ,2
			// gives the list 1 and 2.
			items = value.toString().split(",");
		}
		for (Object item : items) {
			if (item != null && !item.toString().trim().isEmpty()) {
				list.add(item.toString().trim());
			}
		}
		return list;
	}
}
