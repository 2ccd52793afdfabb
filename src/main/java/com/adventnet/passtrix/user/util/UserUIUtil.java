/*
 * Fills a shared menuDetails JSONObject with the flags, messages, lists and script names that
 * drive a user add or edit form, using values from requestParams and from the license, role,
 * two-factor, mail and system-property helpers. Each method is independent and only adds or
 * overwrites keys, so the caller chooses which to run. Most of them treat a "userIdToOperate" key
 * in menuDetails as edit mode for that user, and its absence as add mode with defaults. The caller
 * must set "isAdd" beforehand for getTwoFactorDetails and getRestAPIDetails, which read it with
 * getBoolean, and may set "isEdit" and "isSameLoggedInUser" for other checks.
 */
package com.adventnet.passtrix.user.util;

import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.SmartCardUtils;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.SortUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.role.RoleConstants;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.sdk.SDKUtil;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPLicenseUtil;
import com.adventnet.tools.prevalent.Wield;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserUIUtil {

	public static final Logger LOGGER = Logger.getLogger(UserUIUtil.class
			.getName());

	/**
	 * Builds one "licenseMessage" string by appending localized fragments to a fixed note. For
	 * user types "T" and "F", it appends the allowance or "max admin count reached" text, then a
	 * buy-more text, then an "or" text, and sets "showLink" only when not in PAM mode. Type "R"
	 * gets the same allowance text, but the buy-more text is added only for an MSP admin, and
	 * there is no link and no "or". Any other type, or null, leaves the message as just the note.
	 */
	public static void constructLicenseInfo(JSONObject menuDetails,
			JSONObject requestParams) throws Exception {

		Wield wield = Wield.getInstance();
		long availableAdminCount = PMPLicenseUtil.getAvailableAdminCount();
		String type = wield.getUserType();
		wield.getEvaluationDays();
		boolean isPAM = requestParams.optBoolean("ISPAM");
		// Defaults to true so that, with MSP off, every caller counts as an MSP admin; it is
		// narrowed only when MSP is enabled.
		boolean mspAdmin = true;
		if (MSPUtil.isMSPEnabled)
			mspAdmin = MSPUtil.isMSPUserInThreadLocal();
		// The connection-user count is fetched only in PAM mode and feeds only the PAM allowance
		// text; otherwise it is 0.
		Long connectionUserCount = isPAM ? AMPPMPIntegUtil
				.getAllowedConnectionUserCount().longValue() : 0L;
		String message = I18NUserUtil
				.getMsg("jsp.admin.EventLoggingSettings.Note");
		if (type != null && ("T".equals(type) || "F".equals(type)))
		{
			// A zero count still takes the allowance branch and reports "0". Only a negative count
			// switches to the "max admin count reached" text, e.g. 3 gives the allowance text with
			// 3, while -1 gives the limit-reached text.
			if (availableAdminCount >= 0L) {
				if (isPAM)
					message += I18NUserUtil
							.getMsg(
									"jsp.admin.users.CreateUser.Your_license_allows_you_to",
									availableAdminCount, connectionUserCount);
				else
					message += I18NUserUtil
							.getMsg(
									"jsp.admin.users.CreateUser.pmp.Your_license_allows_you_to",
									availableAdminCount);
			} else {
				message += I18NUserUtil
						.getMsg("jsp.admin.users.ChangeRoles.Maximun_admin_count_reached");
			}
			if (isPAM)
				message += I18NUserUtil
						.getMsg("jsp.admin.users.CreateUser.Buy_more");
			else {
				message += I18NUserUtil
						.getMsg("jsp.admin.users.CreateUser.pmp.Buy_more");
				menuDetails.put("showLink", true);
			}
			message += I18NUserUtil
					.getMsg("jsp.admin.users.CreateAPIUser.or");
		} else if ("R".equals(type))
		{
			if (availableAdminCount >= 0L) {
				if (isPAM)
					message += I18NUserUtil
							.getMsg(
									"jsp.admin.users.CreateUser.Your_license_allows_you_to",
									availableAdminCount, connectionUserCount);
				else
					message += I18NUserUtil
							.getMsg(
									"jsp.admin.users.CreateUser.pmp.Your_license_allows_you_to",
									availableAdminCount);
			} else {
				message += I18NUserUtil
						.getMsg("jsp.admin.users.ChangeRoles.Maximun_admin_count_reached");
			}
			if (mspAdmin) {
				if (isPAM)
					message += I18NUserUtil
							.getMsg("jsp.admin.users.CreateUser.Buy_more");
				else
					message += I18NUserUtil
							.getMsg("jsp.admin.users.CreateUser.pmp.Buy_more");
			}
		}
		menuDetails.put("licenseMessage", message);
	}

	/**
	 * Publishes the language to preselect and the full list of selectable languages. In edit mode
	 * the code comes from the user's stored language; in add mode it comes from the
	 * "DEFAULTUSERLANGUAGE" configuration. The two branches resolve the display name in different
	 * ways: one through I18NUtil.getLanguage, the other through a direct map lookup.
	 */
	public static void getSupportedLanguageMap(JSONObject menuDetails,
			JSONObject requestParams) throws Exception {

		String defaultLanguage = null;
		String langCode = null;

		if (menuDetails.has("userIdToOperate")) {
			Long userIdToOperate = menuDetails.getLong("userIdToOperate");
			langCode = I18NUtil.getUserLanguageCode(userIdToOperate);
			defaultLanguage = I18NUtil.getLanguage(langCode);
			menuDetails.put("selectedLanguage", defaultLanguage);
		} else {
			langCode = PMPUtils.getConfiguration("DEFAULTUSERLANGUAGE");
			defaultLanguage = I18NUtil.langLanguageCodeMap.get(langCode);
			menuDetails.put("selectedLanguage", defaultLanguage);
		}

		menuDetails.put("defaultLangCode", langCode);

		HashMap<String, String> languageCodeMap = I18NUtil.langLanguageCodeMap;

		// Copying into a TreeMap orders the entries by language code, so the JSON list comes out
		// in a stable alphabetical order instead of HashMap order.
		TreeMap<String, String> sortedLanguageCodeMap = new TreeMap<String, String>();
		sortedLanguageCodeMap.putAll(languageCodeMap);
		JSONArray languageDetails = new JSONArray();
		String key = null;
		JSONObject langObj = null;
		for (Map.Entry<String, String> entry : sortedLanguageCodeMap.entrySet()) {
			langObj = new JSONObject();
			key = entry.getKey();
			langObj.put("language", key);
			langObj.put("languageText", entry.getValue());
			langObj.put("isDefault", false);
			// Exactly one entry is marked as default when langCode matches a key. A null or
			// unknown code marks none, because equals never matches null.
			if (key.equals(langCode)) {
				langObj.put("isDefault", true);
			}
			languageDetails.put(langObj);
		}
		menuDetails.put("LanguageCode", languageDetails);

		menuDetails.put("isLanguageAllowed", I18NUtil.isLanguageAllowed);

	}

	/**
	 * Sets three role flags (mobile, browser add-on, remote connect) only when the logged-in user
	 * holds the matching feature role and is not editing their own record. When these conditions
	 * fail, the keys are left absent instead of being set to false. It then publishes paired
	 * enable/disable flags, which are always exact complements.
	 */
	public static void isAddonAndMobileAppSupported(JSONObject menuDetails,
			JSONObject requestParams) throws Exception {

		Long loggedinUserId = requestParams.getLong("LOGGEDINUSERID");
		// Checking Enable/Disable option for Mobile access.
		if (!FeatureEditionMapper.isRAMOnly()
				&& !menuDetails.optBoolean("isSameLoggedInUser")
				&& PMPUserUtil.isUserWithFeatureRole(loggedinUserId,
						Roles.FeatureRole.get("MobileAccess").roleName)) {
			menuDetails.put("isMobileAccessRoleEnabled", true);
		}
		if (!FeatureEditionMapper.isRAMOnly()
				&& !menuDetails.optBoolean("isSameLoggedInUser")
				&& PMPUserUtil.isUserWithFeatureRole(loggedinUserId,
						Roles.FeatureRole.get("BrowserAddon").roleName)) {

			menuDetails.put("isAddonAccessRoleEnabled", true);

		}

		if (FeatureEditionMapper.isPAM()
				&& !menuDetails.optBoolean("isSameLoggedInUser")
				&& PMPUserUtil.isUserWithFeatureRole(loggedinUserId,
						Roles.FeatureRole.get("ManageRemoteConnect").roleName)) {

			menuDetails.put("isRemoteConnectAccessRoleEnabled", true);
		}
		
		
		boolean isMobileAccessAllowed = true;
		boolean isAddonAccessAllowed = true;
		boolean isRemoteConnectAccessAlowed = false;
		boolean isRCTunnelAccessAllowed = false;
		// Edit mode reads the target user's stored permissions. Add mode keeps mobile and add-on
		// allowed unless the system properties "mobile.access" or "addon.access" are exactly
		// "false", and leaves remote connect and tunnel access off.
		if (menuDetails.has("userIdToOperate")) {
			Long userIdToOperate = menuDetails.getLong("userIdToOperate");
			isMobileAccessAllowed = PMPAPIUtil
					.isMobileAccessAllowed(userIdToOperate);
			isAddonAccessAllowed = PMPAPIUtil
					.isAddonAccessAllowed(userIdToOperate);
			isRemoteConnectAccessAlowed = PAMConnector.pamAccess
					.isRemoteConnectAccessAllowed(userIdToOperate);
			isRCTunnelAccessAllowed =  PAMConnector.pamAccess
					.isRCTunnelAccessAllowed(userIdToOperate);
			
			
		} else {
			String offlineProperty = PasstrixliteUtil
					.getSystemProperty("mobile.access");
			if ((offlineProperty != null) && ("false".equals(offlineProperty))) {
				isMobileAccessAllowed = false;
			}

			offlineProperty = PasstrixliteUtil
					.getSystemProperty("addon.access");
			if ((offlineProperty != null) && ("false".equals(offlineProperty))) {
				isAddonAccessAllowed = false;
			}

		}
		menuDetails.put("enableMobileAccess", isMobileAccessAllowed);
		menuDetails.put("disableMobileAccess", !isMobileAccessAllowed);
		menuDetails.put("enableAddonAccess", isAddonAccessAllowed);
		menuDetails.put("disableAddonAccess", !isAddonAccessAllowed);
		menuDetails.put("enableRemoteConnectAccess",
				isRemoteConnectAccessAlowed);
		menuDetails.put("disableRemoteConnectAccess",
				!isRemoteConnectAccessAlowed);
		// Tunnel API availability depends only on whether the proxy server is configured, not on
		// the user, so it is reported in both modes.
		boolean isTunnelAPIAllowed = PAMConnector.pamAccess.isRCProxyServerConfigured();
		menuDetails.put("enableRemoteConnectTunnelAPIAccess",
				isRCTunnelAccessAllowed);
		menuDetails.put("disableRemoteConnectTunnelAPIAccess",
				!isRCTunnelAccessAllowed);
		menuDetails.put("isTunnelAPIAllowed",
				isTunnelAPIAllowed);
		menuDetails.put("isTunnelAPIBlocked",
				!isTunnelAPIAllowed);

	}

	/**
	 * Builds the role dropdown. roles is a list of maps from role id to a string array whose first
	 * element is the display name. The map at index 0 is emitted as user roles and every later map
	 * as admin roles. Roles are filtered, marked as default, or disabled based on admin-license
	 * headroom, connection-type rules and feature-role constraints. Warning messages are added
	 * that name the roles the user can safely move to.
	 */
	public static void getRoleNames(JSONObject menuDetails,
			JSONObject requestParams) throws Exception {

		Long loggedinUserId = requestParams.getLong("LOGGEDINUSERID");
		// With no target user the id stays 0L. The role lookups, the constraint checks and the
		// solo-super-admin check then run against id 0.
		Long userIdToOperate = 0L;
		if(menuDetails.has("userIdToOperate"))
			userIdToOperate = menuDetails.getLong("userIdToOperate");
		long availableAdmins = MSPUtil.getAvailableAdminCount();
		if (availableAdmins > 0) {
			menuDetails.put("adminCountAvailable", true);
		}

		List<Map<Long, String[]>> roles = RoleUtil.getUserRoleNames();

		String userRole = PMPUserUtil.getUserRole(userIdToOperate);
		Long roleId = -1L;
		Long defaultUserRole = -1L;
		// With no stored role the dropdown preselects the system default role, but roleId stays
		// -1, so no listed role is treated as the user's current one.
		if ((userRole == null) || ("".equals(userRole))) {
			defaultUserRole = RoleUtil.getUserDefaultRoleId();
		} else {
			defaultUserRole = PMPRoleUtil.getPtrxRoleId(userRole);
			roleId = defaultUserRole;
			menuDetails.put("roleId", defaultUserRole);
			menuDetails.put("RoleDisplayName", userRole);
		}

		if (FeatureEditionMapper.isRAMOnly()) {
			menuDetails.put("roleOnchangeFunc", "handleAMPConnectionTypeForUser();");
		} else {
			menuDetails.put("roleOnchangeFunc", "handleSuperAdmin();");
		}
		org.json.simple.JSONObject json = RoleUtil.getUserRole(roleId);
		// Defaults to true when no role record is found. This value only matters for the admin-map
		// disabling test further down.
		boolean isRoleOfUserAdminType = true;
		if ((json != null) && (json.size() != 0)) {
			isRoleOfUserAdminType = ((Integer) json
					.get("ROLETYPE")).intValue() == Roles.Privilege.TECHNICIAN.privilegeValue;
		}

		HashMap<Long, Boolean> connectionTypeUserMap = AMPPMPIntegUtil.isConnectionTypeRoleMap();
		boolean isPAM = requestParams.optBoolean("ISPAM");
		Long connectionUserCount = isPAM ? AMPPMPIntegUtil
				.getAllowedConnectionUserCount().longValue() : 0L;
		// connectionUserCount is never null here, since both branches of the ternary produce a
		// value. Connection-type roles are listed when the PAM license allows connection users, or
		// when the user's current role is itself connection-type, so an existing assignment stays
		// visible.
		boolean showConnectionTypeUser = ((connectionUserCount != null && connectionUserCount > 0L) || connectionTypeUserMap
				.containsKey(roleId));

		// Constraint checks are skipped when users edit themselves. Otherwise they run only if the
		// current role contains one of the constrained feature roles.
		boolean checkPMPRoleContraints = userIdToOperate
				.equals(loggedinUserId) ? false : PMPRoleUtil
				.doesRoleContainFeatureRole(userRole,
						RoleConstants.PMP_CONSTRAINT_FEATURE_ROLES
								.toArray(new String[RoleConstants.PMP_CONSTRAINT_FEATURE_ROLES
										.size()]));

		List<String> violatedPMPContraintFeatureRole = new ArrayList<String>(2);
		List<Long> roleIdsToAvoidViolation = new ArrayList<Long>();
		List<String> roleIdsDisplayNameToAvoidViolation = new ArrayList<String>();
		boolean violation = false;
		if (checkPMPRoleContraints) {
			violatedPMPContraintFeatureRole = PMPRoleUtil
					.violatedPMPContraintFeatureRole(roleId, userIdToOperate);
			if (violatedPMPContraintFeatureRole.size() > 0) {
				// Merges the first two role maps so that both user and admin role ids can be
				// checked for the violated feature roles. This path assumes roles has at least two
				// entries.
				Map<Long, String[]> allRoleIds = new HashMap<Long, String[]>(
						roles.get(0));
				allRoleIds.putAll((Map) roles.get(1));
				Long[] data = PMPRoleUtil.doesRoleContainFeatureRoleGivenPtrxRoleId(
						allRoleIds.keySet().toArray(new Long[allRoleIds.size()]),
								violatedPMPContraintFeatureRole
								.toArray(new String[violatedPMPContraintFeatureRole
										.size()]), true);
				if (data != null) {
					Collections.addAll(roleIdsToAvoidViolation, data);
					for (int i = 0; i < data.length; i++) {
						Long ptrx_RoleId = Long.valueOf(data[i].longValue());
						roleIdsDisplayNameToAvoidViolation
								.add(allRoleIds.get(ptrx_RoleId)[0]);
					}
				}
				violation = true;
				// The user's current role is always added to the allowed set. This keeps it
				// selectable even when it is not among the roles that contain the required feature
				// roles. Its name falls back to the user's role display name when neither map
				// lists it.
				if (!roleIdsToAvoidViolation.contains(roleId)) {
					roleIdsToAvoidViolation.add(roleId);
					if (allRoleIds.get(roleId) != null) {
						roleIdsDisplayNameToAvoidViolation.add(allRoleIds
								.get(roleId)[0]);
					} else {
						roleIdsDisplayNameToAvoidViolation
								.add(PMPUserUtil.getUserRoleDisplayName(userIdToOperate));
					}
				}

			}
		}

		int index = 0;
		boolean flag = false;
		JSONArray adminRoles = new JSONArray();
		JSONObject adminRole;
		for (Map<Long, String[]> map : roles) {

			// In add mode with no admin licenses left, the loop stops before the second map. Admin
			// roles and any later maps are then omitted, and "hideAdminRole" is set.
			if ((menuDetails.optBoolean("isAdd")) && (index == 1) && (availableAdmins <= 0)) {
				menuDetails.put("hideAdminRole", true);
				break;
			}
			for (Map.Entry<Long, String[]> role1 : map.entrySet()) {
				adminRole = new JSONObject();
				Long roleID = role1.getKey();
				// The match is recorded before the connection-type filter, so "flag" is true even
				// if the current role is hidden from the list.
				if (roleID.equals(roleId)) {
					flag = true;
				}
				if ((showConnectionTypeUser)
						|| (!connectionTypeUserMap.containsKey(roleID))) {
					adminRole.put("id", roleID);
					adminRole
							.put("roleName", role1.getValue()[0]);
					adminRole.put("isDefault", false);
					if (defaultUserRole.equals(roleID)) {
						adminRole.put("isDefault", true);
					}
					if (index == 0) {
						adminRole.put("isUserRole", true);
					} else {
						adminRole.put("isAdminRole", true);
					}
					// A role is disabled when it is in the admin map, the current role is not of
					// the technician privilege type and no admin licenses remain. It is also
					// disabled when a constraint violation exists and the role is not in the
					// allowed set. Both cases share the admin-count message text.
					if (((index == 1) && (!isRoleOfUserAdminType) && (availableAdmins <= 0))
							|| ((violation) && (!roleIdsToAvoidViolation
									.contains(roleID)))) {

						adminRole.put("disableRole", true);
						adminRole.put("disableRoleMessage", I18NUserUtil.getMsg("jsp.role.delete.admin_count_exception"));
					}
					adminRoles.put(adminRole);
				}
			}
			index++;
		}
		menuDetails.put("Roles", adminRoles);
		boolean roleListContainsRoleOfUser = true;

		// Only edit mode can report that the user's current role is missing from the list. In add
		// mode this is always true.
		if ((menuDetails.optBoolean("isEdit")) && (!flag)) {
			roleListContainsRoleOfUser = false;
		}
		menuDetails.put("roleListContainsRoleOfUser",
				Boolean.valueOf(roleListContainsRoleOfUser));

		// The two blocks that follow together mean this: if only the "Resource" constraint is
		// violated, "adminOwn" is set, and if only "AccessControl_Authorize" is violated,
		// "isRequiredForApproval" is set. When both are violated, neither is set, and the combined
		// message below is used instead.
		if ((!violatedPMPContraintFeatureRole
				.contains(Roles.FeatureRole.get("Resource").roleName))
				|| (!violatedPMPContraintFeatureRole
						.contains(Roles.FeatureRole.get(
								"AccessControl_Authorize").roleName))) {
			if (violatedPMPContraintFeatureRole
					.contains(Roles.FeatureRole.get("Resource").roleName)) {
				menuDetails.put("adminOwnClass", true);
				menuDetails.put(
						"adminOwnMessage",
						I18NUserUtil.getMsg(
								"jsp.admin.users.EditAPIUser.strongNote_strong_This_user_owns", roleIdsDisplayNameToAvoidViolation));
			}
		}
		if ((!violatedPMPContraintFeatureRole.contains(Roles.FeatureRole
				.get("Resource").roleName))
				|| (!violatedPMPContraintFeatureRole.contains(Roles.FeatureRole
						.get("AccessControl_Authorize").roleName))) {
			if (violatedPMPContraintFeatureRole
					.contains(Roles.FeatureRole.get("AccessControl_Authorize").roleName)) {
				menuDetails.put("isRequiredForApprovalClass", true);
				menuDetails.put(
						"isRequiredForApprovalMessage",
						I18NUserUtil
								.getMsg("jsp.admin.users.EditAPIUser.strongNote_strong_This_user_is", roleIdsDisplayNameToAvoidViolation));
			}
		}

		if (violatedPMPContraintFeatureRole
				.contains(Roles.FeatureRole.get("Resource").roleName)
				&& violatedPMPContraintFeatureRole
						.contains(Roles.FeatureRole.get(
								"AccessControl_Authorize").roleName)) {
			menuDetails.put("isUserRequiredForApprovalClass", true);
			menuDetails
					.put("isUserRequiredForApprovalMessage",
							I18NUserUtil
									.getMsg(
											"jsp.admin.users.EditAPIUser.strongNote_strong_This_user_owns_And_strongNote_strong_This_user_is", roleIdsDisplayNameToAvoidViolation));
		}
		// Being the MSP organization manager is checked on its own, so its message can appear
		// alongside any of the ones above.
		if (violatedPMPContraintFeatureRole
				.contains(Roles.FeatureRole.get("MSPOrg").roleName)) {
			menuDetails.put("isOrgManagerClass", true);
			menuDetails
					.put("isOrgManagerMessage",
							I18NUserUtil
									.getMsg(
											"jsp.admin.users.EditAPIUser.strongNote_strong_This_user_is", roleIdsDisplayNameToAvoidViolation));
		}
		
		boolean isUserViolatedSoloSuperAdminConstraint = PMPUserUtil.isUserViolatingSoloSuperAdminConstraint(userIdToOperate);
		if(isUserViolatedSoloSuperAdminConstraint) {
			menuDetails.put("isSoloSuperAdminViolationClass", true);
			menuDetails.put("isSoloSuperAdminViolationMessage", I18NUserUtil.getMsg("jsp.admin.users.EditAPIUser.strongNote_strong_This_user_is", roleIdsDisplayNameToAvoidViolation));
		}

	}

	/**
	 * Publishes the global and per-user two-factor state, and which provider-specific username
	 * field the form should reveal. A provider counts as checked only when its feature role is
	 * supported in this edition and that mechanism is enabled.
	 */
	public static void getTwoFactorDetails(JSONObject menuDetails,
			JSONObject requestParams) throws Exception {

		menuDetails.put("isTwoFactorEnabledGlobaly",
				TwoFactorAuthUtils.isTwoFactorEnabledGlobaly());
		boolean isTwoFactorEnabledForUser = false;

		if (menuDetails.has("userIdToOperate")) {
			Long userIdToOperate = menuDetails.getLong("userIdToOperate");
			isTwoFactorEnabledForUser = TwoFactorAuthUtils
					.isTwoFactorEnabledForUser(userIdToOperate);
		}
		menuDetails.put("isTwoFactorEnabledForUser", isTwoFactorEnabledForUser);

		// The add form always starts with two-factor shown as enabled. In edit mode it follows the
		// user's setting. The else-if condition is simply the negation of the if, so exactly one
		// of the two keys is set.
		if ((menuDetails.getBoolean("isAdd")) || (isTwoFactorEnabledForUser)) {
			menuDetails.put("twoFactorEnabled", true);
		} else if (!menuDetails.getBoolean("isAdd") && !isTwoFactorEnabledForUser) {
			menuDetails.put("twoFactorDisabled", true);
		}

		boolean isMobilePhoneRequired = false;
		// A mobile phone is required only when the user has two-factor on and the configured
		// mechanism is SMS.
		if ((isTwoFactorEnabledForUser)
				&& ("SMSPASSWORD_AUTH".equals(TwoFactorAuthUtils
						.twoFactorAuthName()))) {
			isMobilePhoneRequired = true;
		}
		boolean isRSAAuthChecked = Roles.FeatureRole.get("TwoFactor_RSA")
				.isEditionSupported() ? TwoFactorAuthUtils
				.isTwoFactorEnabled("RSA_AUTH") : false;
		boolean isPhoneAuthChecked = Roles.FeatureRole
				.get("TwoFactor_PhoneFactor").isEditionSupported() ? TwoFactorAuthUtils
				.isTwoFactorEnabled("PHONE_AUTH") : false;
		boolean isRADIUSChecked = Roles.FeatureRole.get("TwoFactor_Radius")
				.isEditionSupported() ? TwoFactorAuthUtils
				.isTwoFactorEnabled("VASCO_AUTH") : false;
		boolean isDUOChecked = Roles.FeatureRole.get("TwoFactor_DUO")
				.isEditionSupported() ? TwoFactorAuthUtils
				.isTwoFactorEnabled("DUO_AUTH") : false;

		ArrayList pfaDetails = new ArrayList();
		if (isPhoneAuthChecked) {
			pfaDetails = TwoFactorAuthUtils.getPhoneFactorAuthDetails();
		}

		// The providers are checked in priority order RSA, RADIUS, DUO, then phone, and the first
		// one enabled picks the script. With none enabled, the script name stays an empty string.
		String onclick = "";
		if (isRSAAuthChecked) {
			onclick = "ShowRSAUserName()";
		} else if (isRADIUSChecked) {
			onclick = "ShowRADIUSUserName()";
		} else if (isDUOChecked) {
			onclick = "ShowDUOUserName()";
		} else if (isPhoneAuthChecked) {
			// For phone authentication, the phone-number field is used only when the first element
			// of the stored details is "SDK". Otherwise, including when the details are empty or
			// null, the phone username field is used.
			if ((pfaDetails != null) && (pfaDetails.size() > 0)
					&& (pfaDetails.get(0) != null)
					&& ("SDK".equals(pfaDetails.get(0)))) {
				menuDetails.put("isValidPhoneFactorDetails", true);
				onclick = "ShowPhoneNumber()";
			} else {
				onclick = "ShowPhoneUserName()";
			}
		}
		menuDetails.put("TwoFactorUserNameShowFunc", onclick);

		menuDetails.put("isRSAAuthChecked", isRSAAuthChecked);
		menuDetails.put("isPhoneAuthChecked", isPhoneAuthChecked);
		menuDetails.put("isRADIUSChecked", isRADIUSChecked);
		menuDetails.put("isDUOChecked", isDUOChecked);

		menuDetails.put("isMobilePhoneRequired", isMobilePhoneRequired);

	}

	/**
	 * Supplies the sorted custom rule names and the rule to preselect: the rule named by a valid
	 * "RULEID", then "Low" in the RAM-only edition, then the configured default. A non-numeric
	 * RULEID that passes the StringUtil.isValid check would throw NumberFormatException when
	 * converted to a Long.
	 */
	public static void getPasswordPolicies(JSONObject menuDetails,
			JSONObject requestParams) throws Exception {
		String ruleId = requestParams.optString("RULEID");
		menuDetails.put("ruleName", SortUtil.sortArrayList(PersistenceHandler
				.getCustomRuleName()));

		if (StringUtil.isValid(ruleId)) {
			menuDetails.put("defaultRule", PersistenceHandler.getRuleName(new Long(ruleId)));
		} else if (FeatureEditionMapper.isRAMOnly()) {
			menuDetails.put("defaultRule", "Low");
		} else {
			menuDetails.put("defaultRule", PersistenceHandler.getDefaultRule());
		}
	}

	public static void getMailServerDetails(JSONObject menuDetails,
			JSONObject requestParams) throws Exception {

		Long loggedinUserId = requestParams.getLong("LOGGEDINUSERID");
		menuDetails.put("isMailConfigured", PersistenceHandler.isMailConfigured());

		boolean ismailServerSettingsRole = PMPUserUtil.isUserWithFeatureRole(
				loggedinUserId,
				Roles.FeatureRole.get("Mail_Server_Settings").roleName);
		menuDetails.put("ismailServerSettingsRole", ismailServerSettingsRole);

		boolean isEmailNotification = PMPUtils
				.isSettingEnabled("EMAILNOTIFICATION");
		menuDetails.put("isEmailNotification", isEmailNotification);
		// When email notification is on, the password fields get the "hide" class, presumably so
		// the form does not collect them.
		if (isEmailNotification) {
			menuDetails.put("hidePassword", "hide");
		} else {
			menuDetails.put("hidePassword", "userFields");
		}
		
		String email = requestParams.optString("EMAIL");
		boolean isEmailEmpty = (email == null || email.isEmpty()) ? true : false;
		
		
		// Swaps which of the two email inputs carries the z_index class, and which eye icon the
		// toggle shows, depending on whether the request carried an email. optString returns an
		// empty string for a missing key, so in practice only isEmpty decides this.
		if(isEmailEmpty) {
			menuDetails.put("EmailIDViewClass", "z_index txtbox_temp_m width-90");
			menuDetails.put("HiddenEmailIDViewClass", "txtbox_temp_m width-90");
			menuDetails.put("EmailToggleViewClass", "hand icon-hide icon_inline");
		}else {
			menuDetails.put("EmailIDViewClass","txtbox_temp_m width-90");
			menuDetails.put("HiddenEmailIDViewClass","z_index txtbox_temp_m width-90");
			menuDetails.put("EmailToggleViewClass", "hand icon-show icon_inline");
		}
		
		// The reveal handlers embed the target user id into the JavaScript call string. They are
		// produced only in edit mode, since add mode has no stored email or mobile number to
		// fetch.
		if (menuDetails.has("userIdToOperate")) {
			Long userIdToOperate = menuDetails.getLong("userIdToOperate");
			menuDetails.put("EmailOnClickFunc","toggleZIndex('view2email', 'emailIdHiddenView', 'emailIdToggleButton','"
					+ userIdToOperate + "', 'user', 'EMAIL')");
			menuDetails.put("MobileOnClickFunc","mobileToggleZIndex('mobile', 'mobileHiddenView', 'mobileToggleButton','"
					+ userIdToOperate + "', 'user', 'MOBILE')");
		}
		
		menuDetails.put("HiddenEmailText", I18NUtil.getMsg("jsp.common.hidden_email_id"));
		menuDetails.put("HiddenMobileText", I18NUtil.getMsg("jsp.common.hidden_mobile_no"));
		
		String isSecondaryEmail =PasstrixliteUtil.getSystemProperty("MAILTOSECONDARYID");
		if(isSecondaryEmail!=null && "true".equals(isSecondaryEmail)) {
			menuDetails.put("isSecondaryEmail", true);
			
		}	
	}

	/**
	 * Works out how the super-admin radio options start out. The options are: show all passwords,
	 * passwords owned and shared, and, when enabled, mask all passwords. The profile key starts as
	 * show-all and is replaced by the edited user's stored key.
	 */
	public static void getSuperAdminSettings(JSONObject menuDetails,
			JSONObject requestParams) throws Exception {
		Long loggedinUserId = requestParams.getLong("LOGGEDINUSERID");
		boolean isSuperAdmin = false;
		String superAdminProfileKey = UserUtil.SUPERADMINPROPERTIES.SHOW_ALL_PASSWORDS.getProfileName();
		if (menuDetails.has("userIdToOperate")) {
			Long userIdToedit = menuDetails.getLong("userIdToOperate");
			isSuperAdmin = ResourceUtils
					.isSuperAdmin(userIdToedit.longValue());
			superAdminProfileKey = ResourceUtils.getSuperAdminProfileKey(userIdToedit);
		}

		boolean isSuperAdminEnabled = AutoLogonHelperUtil
				.isSuperAdminSettingEnabled();
		boolean isLoginUserSA = ResourceUtils.isSuperAdmin(loggedinUserId
				.longValue());
		ArrayList superAdminsList = PMPNotificationUtils.getSuperAdminUserIds();
		
		boolean isSuperAdminPswdMaskEnabled  = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("mask.all.superadmin.passwords", "false"));
		boolean isSuperAdminPswdMaskChecked  = false;
		// A null super-admin list is reported as "true", the same as a non-empty list. Only an
		// empty list gives "false".
		String doesCurrentOrgContainAnySUAdmin = superAdminsList == null ? "true": (superAdminsList.size() > 0 ? "true" : "false");
		menuDetails.put("isSuperAdminEnabled", isSuperAdminEnabled);
		menuDetails.put("isLoginUserSA", isLoginUserSA);
		menuDetails.put("doesCurrentOrgContainAnySUAdmin", doesCurrentOrgContainAnySUAdmin);
		
		if(isSuperAdminPswdMaskEnabled) {
			menuDetails.put("isSuperAdminPswdMaskEnabled", isSuperAdminPswdMaskEnabled);
			
			if (isSuperAdmin && superAdminProfileKey != null && UserUtil.SUPERADMINPROPERTIES.MASK_ALL_PASSWORDS.getProfileName().equalsIgnoreCase(superAdminProfileKey)) {
				isSuperAdminPswdMaskChecked = true;
			}
			
		}else {
			superAdminProfileKey = UserUtil.SUPERADMINPROPERTIES.SHOW_ALL_PASSWORDS.getProfileName();
		}
		

		if (!isSuperAdmin) {
			menuDetails.put("isSuperAdminChecked", false);
			menuDetails.put("isPassOwnedandSharedChecked", true);
		} else {
			if ((!isSuperAdminEnabled) && (!isLoginUserSA)) {
				menuDetails.put("isPassOwnedAndSharedDisabled", true);
			}
		}

		// This runs after the block above and can overwrite its values. A super admin whose
		// profile is mask gets neither the super-admin check nor the owned-and-shared check set
		// here, and only "isSuperAdminPswdMaskChecked" is true.
		if ((isSuperAdmin && superAdminProfileKey != null && UserUtil.SUPERADMINPROPERTIES.SHOW_ALL_PASSWORDS.getProfileName().equalsIgnoreCase(superAdminProfileKey))) {
			menuDetails.put("isSuperAdminChecked", true);
			menuDetails.put("isPassOwnedandSharedChecked", false);
		}
		
		if(!isSuperAdminEnabled && !isLoginUserSA) {
			menuDetails.put("isAllPasswordsDisabled", true);
		}
		
		menuDetails.put("isSuperAdminPswdMaskChecked", isSuperAdminPswdMaskChecked);
	}

	/**
	 * Fills the basic identity, contact and access fields for the form, and returns the same
	 * menuDetails instance it was given. Add mode enables web access and the password field. Edit
	 * mode locks the username, and uses the stored web-access status to decide access and password
	 * visibility.
	 */
	public static JSONObject getDataToLoadInUserEdit(JSONObject menuDetails,
			JSONObject requestParams) throws Exception {

		Long userIdToOperate = 0l;
		if (menuDetails.has("userIdToOperate"))
			userIdToOperate = menuDetails.getLong("userIdToOperate");
		Boolean isAdd = menuDetails.optBoolean("isAdd");
		if (isAdd) {
			menuDetails.put("isPrimaryContactLandline", true);
			menuDetails.put("isWebAccessAllowed", true);
			menuDetails.put("showPasswordField", true);

		} else {
			// A status of 1 allows web access, and 0 shows the password field. Any other value
			// leaves web access false and the password field hidden.
			Long getWebAccessStatus = UserUtil.getWebAccessStatus(userIdToOperate);
			menuDetails.put("disableUserNameField", true);
			menuDetails.put("isWebAccessAllowed", false);
			if (getWebAccessStatus.equals(1l))
				menuDetails.put("isWebAccessAllowed", true);
			if (getWebAccessStatus.equals(0l))
				menuDetails.put("showPasswordField", true);
		}

		menuDetails
				.put("csspath",
						PasstrixliteUtil.getSystemProperty("css.path",
								"" + requestParams.optString("THEME_DIR")));

		menuDetails.put("isSlave", ClientUtil.isSlave());
		
		menuDetails.put("isRAMOnly", FeatureEditionMapper.isRAMOnly());
		boolean mspAdmin = true;
		if (MSPUtil.isMSPEnabled)
			mspAdmin = MSPUtil.isMSPUserInThreadLocal();
		menuDetails.put("mspAdmin", mspAdmin);
		
		menuDetails.put("fName", requestParams.optString("FNAME"));
		menuDetails.put("lName", requestParams.optString("LNAME"));
		menuDetails.put("uName", requestParams.optString("USER"));
		menuDetails.put("email", requestParams.optString("EMAIL"));
		menuDetails.put("dept", requestParams.optString("DEPT"));
		menuDetails.put("location", requestParams.optString("LOCATION"));
		menuDetails.put("user", requestParams.optString("USER"));
		menuDetails.put("rsaUserName", requestParams.optString("RSAUSERNAME"));
		menuDetails.put("radiusUserName", requestParams.optString("RADIUSUSERNAME"));
		menuDetails.put("phoneFactorUserName", requestParams.optString("PHONEFACTORUSERNAME"));
		menuDetails.put("duoUserName", requestParams.optString("DUOUSERNAME"));
		ArrayList contactInfo = TwoFactorAuthUtils.getUserContactInfo(userIdToOperate);
		// This line resets the primary-contact default for both modes. Only a stored primary
		// contact of "landline" or "mobile" changes it, and "isPrimaryContactMobile" stays absent
		// otherwise.
		menuDetails.put("isPrimaryContactLandline", true);
		// A non-empty contact list is read positionally and must hold at least seven entries, in
		// this order: landline country code, number, extension, mobile country code, mobile
		// number, primary contact and secondary email.
		if (!contactInfo.isEmpty()) {
			menuDetails.put("landline_countrycode", (String) contactInfo.get(0));
			menuDetails.put("landline", (String) contactInfo.get(1));
			menuDetails.put("landline_ext", (String) contactInfo.get(2));
			menuDetails.put("mobile_countrycode", (String) contactInfo.get(3));
			menuDetails.put("mobile", (String) contactInfo.get(4));
			String primaryContact = (String) contactInfo.get(5);
			if ((primaryContact != null) && ("landline".equals(primaryContact))) {
				menuDetails.put("isPrimaryContactLandline", true);
				menuDetails.put("isPrimaryContactMobile", false);
			} else if ((primaryContact != null) && ("mobile".equals(primaryContact))) {
				menuDetails.put("isPrimaryContactLandline", false);
				menuDetails.put("isPrimaryContactMobile", true);
			}
			String secondaryEmailId  = (String) contactInfo.get(6);
			menuDetails.put("secondaryEmailId", secondaryEmailId==null?"":secondaryEmailId);
			
		}

		menuDetails.put("loginId", requestParams.optString("LOGINID"));
		

		// First and last name fields are editable in add mode, or for manually added users.
		// Certificate upload is offered in add mode, or for users who are not AD/LDAP users.
		boolean isUserAddedManual = ResourceUtils.isUserAddedManual(userIdToOperate);
		if (isAdd || isUserAddedManual) {
			menuDetails.put("isFirstLastNameFieldAllowed", true);
		}
		if (isAdd || !SmartCardUtils.isADLDAPUser(userIdToOperate)) {
			menuDetails.put("isUserCertAllowed", true);
		}

		return menuDetails;
	}

	/**
	 * Publishes the REST API and SDK settings for the user form. Defaults are: access off, host
	 * check on, no hostname, no owner override, no expiry (-1) and zero validity days. These are
	 * replaced by the user's stored record when one exists, and "restNotEnabledForOnce" marks
	 * whether such a record was found.
	 */
	public static void getRestAPIDetails(JSONObject menuDetails,
			JSONObject requestParams) throws Exception {

		Long loggedinUserId = requestParams.getLong("LOGGEDINUSERID");
		if (PMPUserUtil.isUserWithFeatureRole(loggedinUserId,
				Roles.FeatureRole.get("API_REST_API").roleName)) {
			menuDetails.put("isRestAPIRoleAllowed", true);
		}

		Boolean accessStatus = false;
		Boolean isOwnerNameAllowed = false;
		Boolean isHostCheckEnabled = true;
		Long expTime = -1l;
		String dnsName = "";
		Boolean isSDKAvailable = false;
		Boolean isStrictRestApiUser = false;
		Long tokenValidityDays = 0l;
		menuDetails.put("restNotEnabledForOnce", true);
		if (menuDetails.has("userIdToOperate")) {
			Long userIdToOperate = menuDetails.getLong("userIdToOperate");
			HashMap restApiDetail = UserUtil.getRestAPIDetailsOfUser(userIdToOperate);
			if ((restApiDetail != null) && (restApiDetail.size() != 0)) {
				// The casts assume the stored record holds Boolean and Long values under these
				// keys. A missing key would yield null and fail on unboxing further down.
				accessStatus = (Boolean) restApiDetail.get("RESTAPIACCESS");
				isHostCheckEnabled = (Boolean) restApiDetail.get("HOSTCHECK");
				dnsName = (String) restApiDetail.get("HOSTNAME");
				isOwnerNameAllowed = (Boolean) restApiDetail.get("ALLOWADDRESFOROTHERUSERS");
				expTime = (Long) restApiDetail.get("AUTHTOKENVALIDITY");
				isStrictRestApiUser = (Boolean) restApiDetail.get("ISSTRICTLYRESTAPIUSER");
				tokenValidityDays = (Long) restApiDetail.get("TOKENVALIDITYDAYS");
				menuDetails.put("restNotEnabledForOnce", false);
				menuDetails.put("validityDays", tokenValidityDays);
			}
			isSDKAvailable = SDKUtil.isSDKAccessEnabledByAdmin(userIdToOperate);
			menuDetails.put("userId", userIdToOperate);
		}

		boolean isOnlyRestApiUser = requestParams.optBoolean("ISONLYRESTAPIUSER");
		// A user is shown as REST-API-only unless the "apiuser.iswebaccessallowed" property is
		// exactly "true". The request flag or the stored flag can each trigger it.
		if ((!"true".equals(PasstrixliteUtil.getSystemProperty("apiuser.iswebaccessallowed")))
				&& ((isOnlyRestApiUser) || (isStrictRestApiUser))) {
			menuDetails.put("isStrictlyRestApiUser", true);
		}
        // New users who are REST-API-only start with REST access enabled. Everyone else mirrors
        // the stored access status.
        if((menuDetails.getBoolean("isAdd")) && (menuDetails.optBoolean("isStrictlyRestApiUser"))){
        	menuDetails.put("isRestApiEnabled",true);
        	menuDetails.put("isRestApiDisabled",false);
        }else{
        	menuDetails.put("isRestApiEnabled",accessStatus);
    		menuDetails.put("isRestApiDisabled",!accessStatus);
         }
		menuDetails.put("isSdkEnabled", isSDKAvailable);
		menuDetails.put("isSdkDisabled", !isSDKAvailable);

		menuDetails.put("sdkStatus", (isSDKAvailable));
		menuDetails.put("dnsName", dnsName);

		if (isHostCheckEnabled) {
			menuDetails.put("isHostCheckEnabled", true);
			menuDetails.put("disableHostname", false);
		} else {
			menuDetails.put("isHostCheckDisabled", true);
			menuDetails.put("disableHostname", true);
		}

		boolean enforce_apiuser_hostname_check = PMPUtils
				.isSettingEnabled("ENFORCE_APIUSER_HOSTNAME_CHECK");
		// When the global enforcement setting is on, the hostname field is hidden and always
		// editable, overriding the disableHostname value set just above.
		if (enforce_apiuser_hostname_check) {
			menuDetails.put("showHostNameCheckField", false);
			menuDetails.put("disableHostname", false);
		} else {
			menuDetails.put("showHostNameCheckField", true);
		}

		menuDetails.put("isOwnerNameEnabled", (isOwnerNameAllowed));
		menuDetails.put("isOwnerNameDisabled", !isOwnerNameAllowed);

		// The maximum token validity comes from a system property with a default of 365.
		// Surrounding spaces are trimmed, but a non-numeric value throws NumberFormatException.
		menuDetails.put("authtokenMaxValidity", Integer.parseInt(PasstrixliteUtil.getSystemProperty("apiuser.authtoken.maximum.validity", "365").trim()));

		// With no stored expiry (-1), the default expiry is today plus 90 days. Otherwise the
		// stored epoch milliseconds are formatted as yyyy-MM-dd in the JVM default time zone and
		// parsed back. This drops the time of day, so the date can shift by one day depending on
		// the server's zone.
		LocalDate expiryTime = LocalDate.now();
		expiryTime=expiryTime.plusDays(90);
		if (expTime != -1) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			expiryTime  = LocalDate.parse(dateFormat.format(expTime));
		}
		menuDetails.put("expiryTime", expiryTime);

	}

}
