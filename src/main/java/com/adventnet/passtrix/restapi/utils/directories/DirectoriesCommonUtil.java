/*
 * Checks a directory user-import request before the import runs: the user name first, then the
 * domain name, then role, language and two-factor checks in that order, stopping at the first
 * failure. Each check returns a status object from JSONOutputUtils. The role, language and
 * two-factor checks also write the resolved roleId, languageId and isTfaEnabled back into the
 * caller's request object, so callers read those keys after a success. Role and language ids come
 * from persistence lookups that log and return null on any exception, and the checks then report
 * that as an invalid role or a missing language.
 */
package com.adventnet.passtrix.restapi.utils.directories;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.ldap.core.LDAPDomainCore;
import com.adventnet.passtrix.restapi.Directories;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class DirectoriesCommonUtil {
	
	/**
	 * The logger is named after the Directories class, so warnings from here show up under that
	 * logger's name.
	 */
	private static final Logger LOGGER=Logger.getLogger(Directories.class.getName());
	
	public static JSONObject preImportUserValidationChecks(JSONObject requestParams) {
		
		// The default of "" means a missing, empty or whitespace-only userName is rejected before
		// the domain is looked at.
		if (requestParams.optString("userName", "").trim().isEmpty()) {
			return JSONOutputUtils
					.setErrorStatus(I18NUtil.getMsg("java.api.directory.service.username_not_provided"));
		}
		
		if (requestParams.has("domainName") && !requestParams.getString("domainName").trim().isEmpty()) {

			// The checks change requestParams as they pass, so if a later check fails, keys
			// written by an earlier one (for example roleId) stay in the request.
			JSONObject result = doUserRoleValidation(requestParams);
			if (!result.optBoolean("status")) {
				return result;
			}

			result = doLanguageValidation(requestParams);
			if (!result.optBoolean("status")) {
				return result;
			}

			result = doTfaValidation(requestParams);
			if (!result.optBoolean("status")) {
				return result;
			}

			return JSONOutputUtils.setSuccessStatus();
		} else {
			return JSONOutputUtils
					.setErrorStatus(I18NUtil.getMsg("java.api.directory.service.domain_not_found"));
		}
	}

	private static JSONObject doUserRoleValidation(JSONObject requestParams) {
		Long roleId = null;
		// A missing role key (or a JSON null) falls back to the default user role; any given name
		// must be a translated role name.
		String roleName = requestParams.optString("role", null);
		if (roleName == null) {
			roleId = RoleUtil.getUserDefaultRoleId();
		} else {
			roleId = fetchRoleIdByTranslatedRoleName(roleName);
		}

		boolean isRolePresent = false;
		// The resolved id must be one of the roles offered for LDAP requests. A null roleId never
		// matches, so an unknown role name ends as invalid_role.
		JSONArray roles = LDAPDomainCore.getRolesForLDAPRequest();
		for (int index = 0; index < roles.length(); index++) {

			JSONObject roleDetailJson = roles.getJSONObject(index);
			// Boxing lets Long.equals compare by value; == on two Long objects would compare
			// references.
			if (new Long(roleDetailJson.getLong("roleId")).equals(roleId)) {
				isRolePresent = true;
				break;
			}
		}

		if (!isRolePresent) {
			return JSONOutputUtils
					.setErrorStatus(I18NUtil.getMsg("java.api.directory.service.invalid_role"));
		}

		requestParams.put("roleId", roleId);
		return JSONOutputUtils.setSuccessStatus();
	}

	private static JSONObject doLanguageValidation(JSONObject requestParams) {

		String languageCode = null;
		// When language choice is off, any languageCode key, even an empty one, gives a 403. When
		// it is on, a missing key falls back to the configured DEFAULTUSERLANGUAGE.
		if (I18NUtil.isLanguageAllowed) {
			languageCode = requestParams.optString("languageCode", null);
		} else {
			if (requestParams.has("languageCode")) {
				return JSONOutputUtils
						.setErrorStatus(I18NUtil.getMsg("java.Users.LanguageNotAllowed"), 403);
			}
		}

		if (languageCode == null) {
			languageCode = PMPUtils.getConfiguration("DEFAULTUSERLANGUAGE");
		}

		// A null or unmatched code gives a null id, which is reported as 404.
		Long languageId = fetchLanguageIdByLanguageCode(languageCode);
		if (languageId == null) {
			return JSONOutputUtils
					.setErrorStatus(I18NUtil.getMsg("java.api.directory.service.language_not_found"), 404);
		}

		requestParams.put("languageId", languageId);
		return JSONOutputUtils.setSuccessStatus();
	}

	private static JSONObject doTfaValidation(JSONObject requestParams) {

		boolean isTfaEnabledGlobally;
		try {
			// Any failure reading the global setting is treated as two-factor disabled.
			isTfaEnabledGlobally = TwoFactorAuthUtils.isTwoFactorEnabledGlobaly();
		} catch (Exception exception) {
			isTfaEnabledGlobally = Boolean.FALSE;
		}

		// getBoolean accepts true/false or their string forms; any other value throws a
		// JSONException that propagates out of preImportUserValidationChecks.
		if (!isTfaEnabledGlobally && requestParams.has("enableTwoFactorAuthentication")
				&& requestParams.getBoolean("enableTwoFactorAuthentication")) {
			return JSONOutputUtils
					.setErrorStatus(I18NUtil.getMsg("java.api.directory.service.tfa_not_enabled"));
		}

		// parseBoolean is true only for "true" in any case; a missing key gives false. The stored
		// flag is ANDed with the global setting, so it is false whenever two-factor is off
		// globally.
		boolean isTfaEnabled = Boolean.parseBoolean(
				requestParams.optString("enableTwoFactorAuthentication", null));
		requestParams.put("isTfaEnabled", isTfaEnabled && isTfaEnabledGlobally);
		return JSONOutputUtils.setSuccessStatus();
	}

	private static Long fetchRoleIdByTranslatedRoleName(String roleName) {
		if (roleName == null) {
			return null;
		}
		try {
			// Joins roles to language mappings on ROLENAME equal to BASELANGUAGE. It keeps the
			// mapping whose TRANSLATEDLANGUAGE matches the given name, so the lookup runs from
			// translated text back to the base role name.
			SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_Role"));
			selectQuery.addSelectColumn(new Column("Ptrx_Role", "ROLEID"));
			selectQuery.addSelectColumn(new Column("Ptrx_Role", "ROLENAME"));
			selectQuery.addSelectColumn(new Column("Ptrx_LanguageMapping", "LANGUAGEID"));
			selectQuery.addSelectColumn(new Column("Ptrx_LanguageMapping", "BASELANGUAGE"));
			selectQuery.addSelectColumn(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"));
			selectQuery.addJoin(new Join("Ptrx_Role", "Ptrx_LanguageMapping", new String[] { "ROLENAME" },
					new String[] { "BASELANGUAGE" }, 2));
			selectQuery.setCriteria(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"),
					roleName, 0, false));

			DataObject dataObject = PersistenceHandler.persistence.get(selectQuery);
			// No mapping row means the name has no translation entry.
			if (!dataObject.containsTable("Ptrx_LanguageMapping")) {
				return null;
			}
			Row languageRow = dataObject.getFirstRow("Ptrx_LanguageMapping");
			String baseLanguage = languageRow.getString("BASELANGUAGE");

			// The role row is picked out of the fetched object by the base name; any exception
			// here is caught below and turns into null.
			Row roleRow = dataObject.getRow("Ptrx_Role",
					new Criteria(new Column("Ptrx_Role", "ROLENAME"), baseLanguage, 0, false));

			return roleRow.getLong("ROLEID");
		} catch (Exception exception) {
			LOGGER.log(Level.WARNING, "Failed to get roleId from roleName", exception);
			return null;
		}
	}

	private static Long fetchLanguageIdByLanguageCode(String languageCode) {
		if (languageCode == null) {
			return null;
		}

		try {
			// If several rows share the code, the first row's LANGUAGEID is used.
			DataObject dataObject = PersistenceHandler.getObjects("Ptrx_SupportedLanguages", "LANGUAGECODE",
					languageCode);
			if (!dataObject.containsTable("Ptrx_SupportedLanguages")) {
				return null;
			}
			return dataObject.getFirstRow("Ptrx_SupportedLanguages").getLong("LANGUAGEID");
		} catch (Exception exception) {
			LOGGER.log(Level.WARNING, "Failed to get languageId from languageName", exception);
			return null;
		}
	}
}
