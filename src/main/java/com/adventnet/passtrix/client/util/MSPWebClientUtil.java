/*
 * Keeps a user's MSP context (current organization, MSP user flag, MSP admin flag) in three
 * places: the per-thread PMPThreadLocal, the HTTP session, or response cookies. The setMSP...
 * methods work out the flags from the organization and user, store them in the thread-local so the
 * current request sees them, and mirror them into the session or cookies so later requests can
 * read them back through the matching getters. Changing the organization also clears all-digit
 * tab-view preferences through updateUserPreference, which writes to the Ptrx_TabPreference table.
 * isValid and isMatches are small string checks that share no state with the rest.
 */
package com.adventnet.passtrix.client.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.qrLogin.QRLoginUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.BidiMap;

/**
 * This class contains util methods to get/set passtrix MSP feature parameters in
 * cookie/session
 */
public class MSPWebClientUtil {

	/**
	 * Private so the class is only used through its static methods.
	 */
	private MSPWebClientUtil() {

	}

	private static Logger log = Logger.getLogger(MSPWebClientUtil.class.getName());
	/**
	 * Every cookie here is written and cleared with this same path, so a clear replaces the cookie
	 * that was set.
	 */
	private static String path = "/";

	/**
	 * Stores the organization id in the session first, then clears the home and resource tab-view
	 * preferences whose stored value is all digits, such as 12. Any other value, such as one
	 * containing a letter, is kept. Failures in the preference step are only logged, so the
	 * session value stays set even if that step throws.
	 */
	public static void setOrganizationInSession(HttpServletRequest hreq, String orgId) throws Exception {
		PasstrixliteUtil.setSessionDataTypeAttribute(hreq, "CURRENTORGANIZATIONID", orgId);
		try {
			Long userId = PersistenceHandler.getUserId(hreq);
			String getDefaultTablView = AutoLogonHelperUtil.getUserPreferredView("HOMETABVIEW", userId);
			String getResDefaultTablView = AutoLogonHelperUtil.getUserPreferredView("RESOURCETABVIEW", userId);
			if (getDefaultTablView != null && getDefaultTablView.matches("\\d*")) {
				// updateUserPreference takes the organization from the thread-local, so the caller
				// must set PMPThreadLocal's organization before this call for the row of the new
				// organization to be changed.
				MSPWebClientUtil.updateUserPreference(userId, null, "HOMETABVIEW");
			}
			if (getResDefaultTablView != null && getResDefaultTablView.matches("\\d*")) {
				MSPWebClientUtil.updateUserPreference(userId, null, "RESOURCETABVIEW");
			}
		} catch (Exception e) {
			log.log(Level.SEVERE, "Exception occurred while setOrganizationInSession", e);
		}
	}

	public static String getOrganizationFromSession(HttpServletRequest hreq) throws Exception {
		String orgId = null;
		orgId = (String) PasstrixliteUtil.getSessionDataTypeAttribute(hreq, "CURRENTORGANIZATIONID");
		return orgId;
	}

	public static void setIsMSPAdminInSession(HttpServletRequest hreq, String isMSPAdmin) throws Exception {
		PasstrixliteUtil.setSessionDataTypeAttribute(hreq, "ISMSPADMIN", isMSPAdmin);
	}

	public static String getIsMSPAdminFromSession(HttpServletRequest hreq) throws Exception {
		String isMSPAdmin = null;
		isMSPAdmin = (String) PasstrixliteUtil.getSessionDataTypeAttribute(hreq, "ISMSPADMIN");
		return isMSPAdmin;
	}

	public static void setIsMSPUserInSession(HttpServletRequest hreq, String isMSPUser) throws Exception {
		PasstrixliteUtil.setSessionDataTypeAttribute(hreq, "ISMSPUSER", isMSPUser);
	}

	public static String getIsMSPUserFromSession(HttpServletRequest hreq) throws Exception {
		String isMSPUser = null;
		isMSPUser = (String) PasstrixliteUtil.getSessionDataTypeAttribute(hreq, "ISMSPUSER");
		return isMSPUser;
	}

	/**
	 * Removes only the keys that are present. The three keys match the ones written by the setters
	 * above.
	 */
	public static void clearMSPValuesInSession(HttpServletRequest request) {
		if (PasstrixliteUtil.getSessionDataTypeAttribute(request, "CURRENTORGANIZATIONID") != null) {
			PasstrixliteUtil.removeSessionDataTypeAttribute(request, "CURRENTORGANIZATIONID");
		}
		if (PasstrixliteUtil.getSessionDataTypeAttribute(request, "ISMSPADMIN") != null) {
			PasstrixliteUtil.removeSessionDataTypeAttribute(request, "ISMSPADMIN");
		}
		if (PasstrixliteUtil.getSessionDataTypeAttribute(request, "ISMSPUSER") != null) {
			PasstrixliteUtil.removeSessionDataTypeAttribute(request, "ISMSPUSER");
		}
	}

	/**
	 * setMSPValuesInSession. Set MSP related values in session.
	 * 
	 * @param request
	 * @param organizationId
	 * @param userName
	 */
	public static void setMSPValuesInSession(HttpServletRequest request, String organizationId, String userName) {
		// A result of 0 means the name was not found in that organization, and the id of the
		// QR-login authenticated user is used instead. If organizationId is not numeric, new Long
		// throws, and that exception is not caught here.
		Long userId = MSPUtil.getUserId(userName, new Long(organizationId));
		if (userId == 0) {
			userId = QRLoginUtils.getAuthenticatedUserId(request);
		}
		setMSPValuesInSession(request, organizationId, userId);
	}

	/**
	 * setMSPValuesInSession. Set MSP related values in session.
	 * 
	 * @param request
	 * @param organizationId
	 * @param userId
	 */
	public static void setMSPValuesInSession(HttpServletRequest request, String organizationId, Long userId) {
		try {
			// Cleared first so that flags left from an earlier organization do not survive if a
			// later step throws.
			clearMSPValuesInSession(request);
			PMPThreadLocal.setIsClientCall("true");
			PMPThreadLocal.setSkipOrganizationFilter("false");
			// Organization
			PMPThreadLocal.setOrganization(organizationId);
			setOrganizationInSession(request, organizationId);
			// User
			String isMSPUser = String.valueOf(OrganizationUtil.getInstance().isMSPUser(userId));
			PMPThreadLocal.setIsMSPUser(isMSPUser);
			setIsMSPUserInSession(request, isMSPUser);
			// MSPAdmin
			String isMSPAdmin = "false";
			if (isMSPUser.equalsIgnoreCase("true")) {
				isMSPAdmin = String
						.valueOf(PMPUserUtil.isUserWithFeatureRole(userId,
								Roles.FeatureRole.get("MSPOrg").roleName));
			}
			PMPThreadLocal.setIsMSPAdmin(isMSPAdmin);
			setIsMSPAdminInSession(request, isMSPAdmin);
		} catch (Exception e) {
			// Any failure is only printed, so the thread-local and session may be left partly set.
			e.printStackTrace();
		}
	}

	public static void setOrganizationInCookie(HttpServletRequest request, HttpServletResponse response,
			String organizationId) {
		BidiMap orgIdsVsalphaNumBMap = OrganizationUtil.getAlphaNumericForOrganizations();
		// Maps the numeric organization id to its alphanumeric form for the cookie. If the id has
		// no entry, the lookup gives null and the cookie value becomes the text null.
		String alphaNumOrgStr = (String) orgIdsVsalphaNumBMap.get(organizationId);
		// HttpOnly is always added. Secure is added only when the request came over a secure
		// channel.
		String secure = request.isSecure() ? "; Secure" : "";
		String cookieString = "ORGID=" + alphaNumOrgStr + "; Path=" + path + "; HttpOnly" + secure;
		response.addHeader("SET-COOKIE", cookieString);
		try {
			// Same tab-view reset as in setOrganizationInSession, with failures printed instead of
			// logged.
			Long userId = PersistenceHandler.getUserId(request);
			String getDefaultTablView = AutoLogonHelperUtil.getUserPreferredView("HOMETABVIEW", userId);
			String getResDefaultTablView = AutoLogonHelperUtil.getUserPreferredView("RESOURCETABVIEW", userId);
			if (getDefaultTablView != null && getDefaultTablView.matches("\\d*")) {
				MSPWebClientUtil.updateUserPreference(userId, null, "HOMETABVIEW");
			}
			if (getResDefaultTablView != null && getResDefaultTablView.matches("\\d*")) {
				MSPWebClientUtil.updateUserPreference(userId, null, "RESOURCETABVIEW");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the success message after updating or inserting the row. It returns the failure
	 * message without touching the database when userId or colName is null or ClientUtil.isSlave
	 * is true. Database errors and a non-numeric thread-local organization id are passed to the
	 * caller.
	 */
	public static String updateUserPreference(Long userId, String viewName, String colName) throws Exception {
		String message = I18NUserUtil.getMsg("java.AutoLogonHelperUtil.TabPreferenceUpdatedSuccessFully");
		if (userId != null && colName != null && !ClientUtil.isSlave) {
			// The row is keyed by user and organization, so each organization keeps its own
			// preferences for the same user.
			Long orgId = Long.parseLong(MSPUtil.getOrgIdFromThreadLocal());
			Criteria crit = new Criteria(new Column("Ptrx_TabPreference", "USERID"), userId, 0);
			crit = crit.and(new Criteria(new Column("Ptrx_TabPreference", "ORGANIZATIONID"), orgId, 0));
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_TabPreference", crit);
			if (dataObj.containsTable("Ptrx_TabPreference")) {
				Row row = dataObj.getFirstRow("Ptrx_TabPreference");
				// colName is upper-cased to form the column name, so hometabview and HOMETABVIEW
				// write the same column. A null viewName clears that column.
				row.set(colName.toUpperCase(), viewName);
				dataObj.updateRow(row);
				PasstrixliteUtil.getROPersistenceBean().update(dataObj);
			} else {
				// No row exists yet for this user and organization, so a new one is built with
				// both key columns and the single requested column.
				Row row = new Row("Ptrx_TabPreference");
				row.set("USERID", userId);
				row.set("ORGANIZATIONID", orgId);
				row.set(colName.toUpperCase(), viewName);
				dataObj.addRow(row);
				PasstrixliteUtil.getROPersistenceBean().update(dataObj);
			}
		} else {
			message = I18NUserUtil.getMsg("java.AutoLogonHelperUtil.tab_preference_update_failed");
		}
		return message;
	}

	public static String getOrganizationFromCookie(HttpServletRequest request) {
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				Cookie c = cookies[i];
				// Returns the first matching cookie. Its alphanumeric value is turned back into
				// the numeric id through the reverse lookup of the same map used by
				// setOrganizationInCookie.
				if (c.getName().equals("ORGID") && c.getMaxAge() != 0) {
					String alphaNumVal = c.getValue();
					BidiMap orgIdsVsalphaNumBMap = OrganizationUtil.getAlphaNumericForOrganizations();
					String orgIdStr = (String) orgIdsVsalphaNumBMap.getKey(alphaNumVal);
					// Gives null when the cookie holds a value that no longer belongs to any
					// organization.
					return orgIdStr;
				}
			}
		}
		return null;
	}

	public static void setIsMSPAdminInCookie(HttpServletRequest request, HttpServletResponse response, String isMSPAdmin)
			throws Exception {
		String secure = request.isSecure() ? "; Secure" : "";
		String cookieString = "ISMSPADMIN=" + isMSPAdmin + "; Path=" + path + "; HttpOnly" + secure;
		response.addHeader("SET-COOKIE", cookieString);
	}

	public static String getIsMSPAdminFromCookie(HttpServletRequest request) throws Exception {
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				Cookie c = cookies[i];
				if (c.getName().equals("ISMSPADMIN") && c.getMaxAge() != 0) {
					return c.getValue();
				}
			}
		}
		return null;
	}

	public static void setIsMSPUserInCookie(HttpServletRequest request, HttpServletResponse response, String isMSPUser)
			throws Exception {
		String secure = request.isSecure() ? "; Secure" : "";
		String cookieString = "ISMSPUSER=" + isMSPUser + "; Path=" + path + "; HttpOnly" + secure;
		response.addHeader("SET-COOKIE", cookieString);
	}

	public static String getIsMSPUserFromCookie(HttpServletRequest request) throws Exception {
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				Cookie c = cookies[i];
				if (c.getName().equals("ISMSPUSER") && c.getMaxAge() != 0) {
					return c.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * setMSPClientSettingsInCookie. Set MSP related values in Cookie.
	 * 
	 * @param request
	 * @param response
	 * @param organizationId
	 * @param userId
	 */
	public static void setMSPClientSettingsInCookie(HttpServletRequest request, HttpServletResponse response,
			String organizationId, Long userId) {
		// Follows the same steps as setMSPValuesInSession, except that it writes cookies and does
		// not clear earlier values first. A new Set-Cookie header with the same name and path
		// replaces the old cookie in the browser.
		try {
			PMPThreadLocal.setIsClientCall("true");
			PMPThreadLocal.setSkipOrganizationFilter("false");
			// Organization
			PMPThreadLocal.setOrganization(organizationId);
			// Placed after the thread-local organization is set, because its preference reset
			// reads that organization.
			setOrganizationInCookie(request, response, organizationId);
			// User
			String isMSPUser = String.valueOf(OrganizationUtil.getInstance().isMSPUser(userId));
			PMPThreadLocal.setIsMSPUser(isMSPUser);
			setIsMSPUserInCookie(request, response, isMSPUser);
			// MSPAdmin
			String isMSPAdmin = "false";
			if (isMSPUser.equalsIgnoreCase("true")) {
				isMSPAdmin = String
						.valueOf(PMPUserUtil.isUserWithFeatureRole(userId,
								Roles.FeatureRole.get("MSPOrg").roleName));
			}
			PMPThreadLocal.setIsMSPAdmin(isMSPAdmin);
			setIsMSPAdminInCookie(request, response, isMSPAdmin);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * setMSPClientSettingsInCookie. Set MSP related values in Cookie.
	 * 
	 * @param request
	 * @param response
	 * @param organizationId
	 * @param userName
	 */
	public static void setMSPClientSettingsInCookie(HttpServletRequest request, HttpServletResponse response,
			String organizationId, String userName) {
		// Same name-to-id lookup and QR-login fallback as the session variant.
		Long userId = MSPUtil.getUserId(userName, new Long(organizationId));
		if (userId == 0) {
			userId = QRLoginUtils.getAuthenticatedUserId(request);
		}
		setMSPClientSettingsInCookie(request, response, organizationId, userId);
	}

	/**
	 * For callers that are not XML-RPC, so an unknown organization name never produces an API
	 * error message.
	 */
	public static void setMSPClientSettings(String orgnName, String userName) throws Exception {
		setMSPClientSettings(orgnName, userName, false);
	}

	/**
	 * Sets only the thread-local, with no session or cookie, for callers that identify the
	 * organization by name.
	 */
	public static void setMSPClientSettings(String orgnName, String userName, boolean isXmlRpc) throws Exception {
		PMPThreadLocal.setIsClientCall("true");
		PMPThreadLocal.setSkipOrganizationFilter("false");
		// Organization
		Long orgnId = OrganizationUtil.getInstance().getOrganizationId(orgnName);
		// An unknown organization name leaves the thread-local organization and flags unset.
		if (orgnId != null) {
			PMPThreadLocal.setOrganization(orgnId.toString());
			// User
			Long userId = MSPUtil.getUserId(userName, orgnId);
			String isMSPUser = String.valueOf(OrganizationUtil.getInstance().isMSPUser(userId));
			PMPThreadLocal.setIsMSPUser(isMSPUser);
			// MSPAdmin
			String isMSPAdmin = String.valueOf(isMSPUser.equalsIgnoreCase("true") && PMPUserUtil.isUserWithFeatureRole(
					userId, Roles.FeatureRole.get("MSPOrg").roleName));
			PMPThreadLocal.setIsMSPAdmin(isMSPAdmin);
		} else if (isXmlRpc && !OrganizationUtil.isValidOrgUrlName(orgnName)) {
			String orgError = I18NUserUtil.getMsg("java.MSPWebClientUtil.orgnerror");
			PMPAPIUtils.setErrorMessage(I18NUserUtil.getMsg("java.PmpApiServlet.ERROR") + orgError);
		}
	}

	public static void clearClientSettingsInCookie(HttpServletRequest request, HttpServletResponse response) {
		response.setContentType("text/html");
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie c : cookies) {
				if (c.getName().equals("ORGID")) {
					// A max age of 0 tells the browser to delete the cookie. The path must match
					// the one used when it was set.
					c.setMaxAge(0);
					c.setPath(path);
					c.setSecure(true);
					c.setHttpOnly(true);
					response.addCookie(c);
				} else if (c.getName().equals("ISMSPADMIN")) {
					c.setMaxAge(0);
					c.setPath(path);
					c.setSecure(true);
					c.setHttpOnly(true);
					response.addCookie(c);
				} else if (c.getName().equals("ISMSPUSER")) {
					c.setMaxAge(0);
					c.setPath(path);
					c.setSecure(true);
					c.setHttpOnly(true);
					response.addCookie(c);
				}
			}
		}
	}

	/**
	 * A key appears only when its cookie was sent. The ORGID entry can map to null when the
	 * alphanumeric value is unknown, and a repeated cookie name keeps the last value seen.
	 */
	public static HashMap<String, String> getClientSettingsFromCookie(HttpServletRequest request) {
		HashMap<String, String> map = new HashMap<>();
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie c : cookies) {
				if (c.getName().equals("ORGID") && c.getMaxAge() != 0) {
					String alphaNumVal = c.getValue();
					BidiMap orgIdAlphaNumBMap = OrganizationUtil.getAlphaNumericForOrganizations();
					String orgIdStr = (String) orgIdAlphaNumBMap.getKey(alphaNumVal);
					map.put("ORGID", orgIdStr);
				} else if (c.getName().equals("ISMSPADMIN") && c.getMaxAge() != 0) {
					map.put("ISMSPADMIN", c.getValue());
				} else if (c.getName().equals("ISMSPUSER") && c.getMaxAge() != 0) {
					map.put("ISMSPUSER", c.getValue());
				}
			}
		}
		return map;
	}

	/**
	 * Rejects null, the literal text null, and the empty string.
	 */
	public static boolean isValid(Object value) {
		return (value != null && !value.equals("null") && !value.equals(""));
	}

	/**
	 * patterns is a comma-separated list. An entry matches when it is *, when it equals input, or
	 * when it is a regular expression matching the whole input. For example, with
	 * "/api/.*,/login", the input /api/x matches the first entry and /other matches neither.
	 */
	public static boolean isMatches(String patterns, String input) {
		if (!isValid(patterns)) {
			return false;
		}
		String[] urls = patterns.split(",");
		for (String url : urls) {
			// Skips empty entries, such as the one between two adjacent commas, so they match
			// nothing.
			if (url.isEmpty()) {
				continue;
			}
			// Pattern.matches compiles the entry on each call and throws if the entry is not a
			// valid regular expression.
			if (url.equals("*") || input.equals(url) || Pattern.matches(url, input)) {
				return true;
			}
		}
		return false;
	}
}
