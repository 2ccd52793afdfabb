package com.adventnet.passtrix.ldap.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.ldap.util.LDAPConnectors;
import com.adventnet.passtrix.ldap.util.LDAPContextObject;
import com.adventnet.passtrix.ldap.util.LDAPDomain;
import com.adventnet.passtrix.ldap.util.LDAPUtils;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPLicenseUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers for AaaLDAPAdapter rows and the JSON the LDAP screens read. The JSON-returning
 * methods catch their own exceptions and report through the result. addLdapDomainDetails and
 * updateLdapDomainDetails let exceptions reach the caller.
 */
public class LDAPDomainCore {
	private static final Logger LOGGER = Logger.getLogger(LDAPDomainCore.class.getName());

	/**
	 * Throwing here stops reflection from creating an instance as well.
	 */
	private LDAPDomainCore() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Tests LDAP server connectivity using the provided LDAP domain details.
	 *
	 * @param ldapDetails the LDAP domain details containing connection information
	 * @return JSONObject containing test result with 'success' (boolean) and 
	 *         'message' (String) keys
	 */
	public static JSONObject testLdapServerConnectivity(LDAPDomain ldapDetails) {
		JSONObject testResponse = new JSONObject();
		// If building the context throws, only a log entry is made and the caller gets an object
		// with neither 'success' nor 'message'.
		try {
			LDAPContextObject contextObj = LDAPConnectors.constructLdapContext(ldapDetails);
			int statusCode = contextObj.getStatus();
			// status 1 means the connection failed
			String message = contextObj.getStatus() == 1
					? I18NUserUtil.getMsg("java.LDAPImport.LDAP_server_connection_failed")
					: I18NUserUtil.getMsg("java.LDAPImport.LDAP_server_connection_success");
			boolean isSuccess = statusCode != 1;
			testResponse.put("success", isSuccess);
			testResponse.put("message", message);
			if (contextObj.getContext() != null) {
				contextObj.getContext().close();
			}
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception in testLdapServerConnectivity...", ex);
		}
		return testResponse;
	}

	/**
	 * Saves or updates LDAP domain details based on the operation type.
	 *
	 * @param ldapDomain the LDAP domain object containing all configuration details
	 *                   such as domain name, LDAP type, connection mode, credentials,
	 *                   base DN, and various mapping fields
	 * @param isEdit     true if updating existing LDAP domain, false if creating new
	 *                   domain
	 * @return JSONObject containing 'success' (boolean) and 'message' (String) keys,
	 *         with additional 'ldapId' (Long) key on success
	 */
	public static JSONObject saveLdapDomainDetails(LDAPDomain ldapDomain, boolean isEdit) {
		JSONObject responseJson = new JSONObject();
		boolean isSuccess = false;
		Long ldapId = 0L;
		try {
			boolean domainNameOrBaseDnExists = LDAPUtils.isDomainNameOrBaseDnExists(ldapDomain);
			// The duplicate check blocks only new domains; an edit goes ahead even when the name
			// or base DN already exists.
			if (domainNameOrBaseDnExists && !isEdit) {
				responseJson.put("message", I18NUserUtil.getMsg("java.LDAP.domainname.already.exists"));
				responseJson.put("success", false);
				return responseJson;
			}
			// Defaults to the edit message; the add branch replaces it.
			String message = I18NUserUtil.getMsg("java.LDAPImport.LDAP_Details_modifed");
			if (isEdit) {
				ldapId = ldapDomain.ldapId;
				updateLdapDomainDetails(ldapDomain);
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
						ldapDomain.loginUser, ldapDomain.ipAddress, AuditConstants.ldapServerConfigured,
						I18NUtil.getMsg("java.LDAPImport.LDAP_Details_modifed"));
			} else {
				ldapId = addLdapDomainDetails(ldapDomain);
				message = I18NUserUtil.getMsg("java.LDAPImport.LDAP_Details_added");
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
						ldapDomain.loginUser, ldapDomain.ipAddress, AuditConstants.ldapServerConfigured,
						I18NUtil.getMsg("java.LDAPImport.LDAP_Details_added"));
			}
			// 'success' is written after the try. Once this flag is set, a failure while reloading
			// the URL order still reports success, with ldapId and message already present.
			isSuccess = true;
			responseJson.put("ldapId", ldapId);
			responseJson.put("message", message);
			// The cached URL order is rebuilt only when the saved ID is nonzero; an edit whose
			// ldapId is 0 leaves it as it was.
			if (ldapId != 0L) {
                LDAPConnectors.accessUrlsOrder = LDAPConnectors.loadAllDomainURLs();
            }
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
		}
		// After a failure before the flag is set, the response holds only success false.
		responseJson.put("success", isSuccess);
		return responseJson;
	}

	/**
	 * Adds new LDAP domain details to the database.
	 *
	 * @param ldapDomain the LDAP domain object containing all configuration details
	 *                   to be persisted
	 * @return the generated LDAP ID (Long) of the newly created LDAP domain
	 * @throws Exception if database operation fails
	 */
	public static Long addLdapDomainDetails(LDAPDomain ldapDomain) throws Exception {
		// Builds one new row; the database generates LDAP_ID, which is read back from the row
		// returned by update.
		DataObject dObj = PersistenceHandler.getNewDO();
		Row ldapRow = new Row("AaaLDAPAdapter");
		// The standard JNDI LDAP provider class, stored with every new domain and never changed by
		// updateLdapDomainDetails.
		ldapRow.set("INITIAL_CONTEXT_FACTORY", "com.sun.jndi.ldap.LdapCtxFactory");
		ldapRow.set("DOMAIN_NAME", ldapDomain.domainName);
		ldapRow.set("PROVIDER_URL", ldapDomain.providerUrl);
		ldapRow.set("SECONDARY_PROVIDER_URL", ldapDomain.secondaryProviderUrl);
		ldapRow.set("SEARCH_SUB_CONTEXT", ldapDomain.baseDN);
		// Only the encrypted password is stored.
		ldapRow.set("SECURITY_CREDENTIAL", PasstrixCryptoUtil.encrypt(ldapDomain.password));
		ldapRow.set("SECURITY_PRINCIPAL", ldapDomain.userName);
		ldapRow.set("SECURITY_AUTHENTICATION", ldapDomain.connectionMode);
		ldapRow.set("RESOURCEID", Long.valueOf(ldapDomain.resourceId));
		ldapRow.set("ACCOUNTID", Long.valueOf(ldapDomain.accountId));
		ldapRow.set("PREFIX", ldapDomain.prefix);
		// ldapType must be a decimal number string; otherwise parseLong throws
		// NumberFormatException out of this method.
		ldapRow.set("LDAPTYPE", Long.parseLong(ldapDomain.ldapType));
		ldapRow.set("LOGIN_ATTRIBUTE", ldapDomain.loginAttribute);
		ldapRow.set("MAIL_ATTRIBUTE", ldapDomain.mailAttribute);
		ldapRow.set("DN_ATTRIBUTE", ldapDomain.dnAttribute);
		ldapRow.set("TELNO_ATTRIBUTE", ldapDomain.telAttribute);
		ldapRow.set("MOBNO_ATTRIBUTE", ldapDomain.mobAttribute);
		ldapRow.set("FIRST_NAME", ldapDomain.firstNameAttribute);
		ldapRow.set("LAST_NAME", ldapDomain.lastNameAttribute);
		ldapRow.set("DEPT_ATTRIBUTE", ldapDomain.departmentAttribute);
		ldapRow.set("LOCATION_ATTRIBUTE", ldapDomain.locationAttribute);
		dObj.addRow(ldapRow);
		return PersistenceHandler.persistence.update(dObj).getFirstRow("AaaLDAPAdapter").getLong("LDAP_ID");
	}

	/**
	 * Updates existing LDAP domain details in the database.
	 *
	 * @param ldapDomain the LDAP domain object containing updated configuration details
	 *                   including all fields like URLs, credentials, DN mappings, etc.
	 * @throws Exception if database operation fails
	 */
	public static void updateLdapDomainDetails(LDAPDomain ldapDomain) throws Exception {
		// Rewrites the row whose LDAP_ID equals ldapDomain.ldapId; with no match, nothing changes
		// and no error is raised here. DOMAIN_NAME is not among the updated columns, so a domain
		// keeps the name it was first saved with.
		UpdateQueryImpl query = new UpdateQueryImpl("AaaLDAPAdapter");
		Column column = new Column("AaaLDAPAdapter", "LDAP_ID");
		Criteria crit = new Criteria(column, ldapDomain.ldapId, 0);
		query.setCriteria(crit);
		query.setUpdateColumn("PROVIDER_URL", ldapDomain.providerUrl);
		query.setUpdateColumn("SECONDARY_PROVIDER_URL", ldapDomain.secondaryProviderUrl);
		query.setUpdateColumn("SECURITY_AUTHENTICATION", ldapDomain.connectionMode);
		query.setUpdateColumn("SECURITY_PRINCIPAL", ldapDomain.userName);
		// The stored password is always overwritten with the encrypted value of
		// ldapDomain.password, so an edit must carry the password even when it is unchanged.
		query.setUpdateColumn("SECURITY_CREDENTIAL", PasstrixCryptoUtil.encrypt(ldapDomain.password));
		query.setUpdateColumn("SEARCH_SUB_CONTEXT", ldapDomain.baseDN);
		query.setUpdateColumn("RESOURCEID", ldapDomain.resourceId);
		query.setUpdateColumn("ACCOUNTID", ldapDomain.accountId);
		query.setUpdateColumn("PREFIX", ldapDomain.prefix);
		query.setUpdateColumn("LDAPTYPE", Long.parseLong(ldapDomain.ldapType));
		query.setUpdateColumn("LOGIN_ATTRIBUTE", ldapDomain.loginAttribute);
		query.setUpdateColumn("MAIL_ATTRIBUTE", ldapDomain.mailAttribute);
		query.setUpdateColumn("DN_ATTRIBUTE", ldapDomain.dnAttribute);
		query.setUpdateColumn("TELNO_ATTRIBUTE", ldapDomain.telAttribute);
		query.setUpdateColumn("MOBNO_ATTRIBUTE", ldapDomain.mobAttribute);
		query.setUpdateColumn("FIRST_NAME", ldapDomain.firstNameAttribute);
		query.setUpdateColumn("LAST_NAME", ldapDomain.lastNameAttribute);
		query.setUpdateColumn("DEPT_ATTRIBUTE", ldapDomain.departmentAttribute);
		query.setUpdateColumn("LOCATION_ATTRIBUTE", ldapDomain.locationAttribute);
		PersistenceHandler.persistence.update(query);
	}

	/**
	 * Deletes LDAP domain details from the database and its associated schedule.
	 *
	 * The method retrieves LDAP details, checks if domain has data, deletes LDAP entry,
	 * schedule entry, and records audit entry.
	 *
	 * @param ldapId    the ID of the LDAP domain to delete
	 * @param loginUser the user performing the deletion operation
	 * @return JSONObject containing 'success' (boolean) and 'message' (String) keys
	 * @throws Exception if database operation fails
	 */
	public static JSONObject deleteLdapDomainDetails(Long ldapId, String loginUser) throws Exception {
		JSONObject resultJson = new JSONObject();
		try {
			// Read before deletion so the audit entry can still use the domain's loginUser and
			// ipAddress.
			LDAPDomain ldapDetails = LDAPDomain.getLdapDomainDetails(ldapId, loginUser);
			JSONObject dataCheck = LDAPUtils.doesLdapDomainHasData(ldapId);
			// A domain that still has data is not deleted, and the check's own result goes back to
			// the caller unchanged.
			if (!dataCheck.getBoolean("success")) {
				return dataCheck;
			}
			// The row is removed before the schedule. If removing the schedule fails, the row is
			// already gone and the caller still gets success false.
			PersistenceHandler.persistence
					.delete(new Criteria(new Column("AaaLDAPAdapter", "LDAP_ID"), ldapId, 0));
			// The schedule name is the ID followed by a fixed suffix, e.g. ID 5 gives
			// "5__PMP__LDAPSync__".
			PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName(ldapId + "__PMP__LDAPSync__", false, 8);
			PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
					ldapDetails.loginUser, ldapDetails.ipAddress, AuditConstants.ldapServerConfigured,
					I18NUtil.getMsg("java.LDAP.audit.doamin.deleted"));
			resultJson.put("message", I18NUserUtil.getMsg("java.LDAP.has.no.data"));
			resultJson.put("success", true);
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
			resultJson.put("message", I18NUserUtil.getMsg("java.LDAP.Exception.in.Deleting"));
			resultJson.put("success", false);
		}
		return resultJson;
	}

	/**
	 * Retrieves all LDAP domain details from the database, sorted by domain name.
	 *
	 * @return JSONArray containing all LDAP domain details, where each domain is
	 *         represented as a JSONObject with fields: ldapId, domainName,
	 *         isDomainSelected, primaryUrl, secondaryUrls, domainDeleteUrl, and
	 *         domainUniqueId
	 */
	public static JSONArray getAllLdapDomainDetails() {
		JSONArray domainsArray = new JSONArray();
		try {
			// The flag lives in an AtomicBoolean because the lambda can't reassign a local. Only
			// the first domain by name is marked selected.
			AtomicBoolean isSelected = new AtomicBoolean(true);
			SelectQuery getDomainData = new SelectQueryImpl(new Table("AaaLDAPAdapter"));
			getDomainData.addSelectColumn(new Column("AaaLDAPAdapter", "*"));
			// Ascending by DOMAIN_NAME, which decides the selected domain.
			getDomainData.addSortColumn(new SortColumn(new Column("AaaLDAPAdapter", "DOMAIN_NAME"), true));
			PersistenceHandler.persistence.get(getDomainData).getRowsAsStream("AaaLDAPAdapter").forEach(domain -> {
				final JSONObject domainJson = new JSONObject();
				domainJson.put("ldapId", domain.getLong("LDAP_ID"));
				domainJson.put("domainName", domain.getString("DOMAIN_NAME"));
				domainJson.put("isDomainSelected", isSelected.get());
				domainJson.put("primaryUrl", domain.getString("PROVIDER_URL"));
				domainJson.put("secondaryUrls", domain.getString("SECONDARY_PROVIDER_URL"));
				domainJson.put("domainDeleteUrl", "DeleteLdapDomain.ec?ldapId=" + domain.getLong("LDAP_ID"));
				// For ID 7 this is "domainUniqueId_7".
				domainJson.put("domainUniqueId",
						new StringBuilder("domainUniqueId").append("_").append(domain.getLong("LDAP_ID")));
				isSelected.set(false);
				domainsArray.put(domainJson);
			});
		} catch (Exception ex) {
			// If reading fails midway, the domains already added are still returned.
			LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
		}
		return domainsArray;
	}

	/**
	 * Retrieves all available roles for LDAP request assignment.
	 *
	 * Fetches both user roles and administrator roles. Administrator roles are only
	 * included if available admin count > 0. User roles are filtered based on
	 * connection user configuration. Role type names are internationalized using
	 * I18NUserUtil.
	 *
	 * @return JSONArray containing all available roles, where each role is a
	 *         JSONObject with fields: roleId, roleName, and roleGroup
	 */
	public static JSONArray getRolesForLDAPRequest() {
		final JSONArray allRoles = new JSONArray();
		try {
			// Index 1 is listed under the administrator group and index 0 under the user group.
			final List<Map<Long, String[]>> roles = RoleUtil.getUserRoleNames();
			HashMap<Long, Boolean> connectionTypeUserMap = AMPPMPIntegUtil.isConnectionTypeRoleMap();
			// Outside PAM the count is 0, so connection-type roles are always hidden there.
			Long connectionUserCount = FeatureEditionMapper.isPAM() ? AMPPMPIntegUtil.getAllowedConnectionUserCount().longValue() : 0L;
			boolean showConnectionTypeUser = connectionUserCount != null && connectionUserCount > 0;

			// Administrator roles come first, and only while the license still allows more
			// administrators.
			if (PMPLicenseUtil.getAvailableAdminCount() > 0 && !roles.get(1).isEmpty()) {
				for (Map.Entry<Long, String[]> role : roles.get(1).entrySet()) {
					final JSONObject objJson = new JSONObject();
					long roleKey = role.getKey();
					String[] roleName = role.getValue();

					objJson.put("roleId", roleKey);
					// Only the first element of each name array is used.
					objJson.put("roleName", roleName[0]);
					objJson.put("roleGroup", I18NUserUtil.getMsg("java.role.type.administrator"));
					allRoles.put(objJson);
				}
			}
			if (!roles.get(0).isEmpty()) {
				for (Map.Entry<Long, String[]> role : roles.get(0).entrySet()) {
					long roleKey = role.getKey();
					// Connection-type roles are skipped unless connection users are allowed.
					if (!showConnectionTypeUser && connectionTypeUserMap.containsKey(roleKey)) continue;
					final JSONObject objJson = new JSONObject();
					String[] roleName = role.getValue();
					objJson.put("roleId", roleKey);
					objJson.put("roleName", roleName[0]);
					objJson.put("roleGroup", I18NUserUtil.getMsg("java.role.type.user"));
					allRoles.put(objJson);
				}
			}
		} catch (Exception exception) {
			// Whatever roles were added before the failure are returned, with only a warning
			// logged.
			LOGGER.warning("can't able to build roles json for LDAP `getRolesForLDAPRequest()` because of the exception: " + exception);
		}
		return allRoles;
	}

	/**
	 * Retrieves all available languages for LDAP request assignment.
	 *
	 * The method checks if language support is enabled, fetches supported locales,
	 * and constructs JSONObjects with language IDs and localized language names.
	 *
	 * @return JSONArray containing all available languages, where each language is
	 *         a JSONObject with fields: languageId and languageName (localized)
	 */
	public static JSONArray getLanguagesForLDAPRequest() {
		final JSONArray languages = new JSONArray();
		try {
			// With language support off, the result is an empty array.
			if (I18NUtil.isLanguageAllowed) {
				Map<Long, Locale> allLanguages = I18NUtil.getSupportedLocaleMap();
				for (Map.Entry<Long, Locale> lang : allLanguages.entrySet()) {
					final JSONObject langJson = new JSONObject();
					long langKey = lang.getKey();
					String langName = I18NUtil.getLanguage(lang.getValue().getLanguage());
					langJson.put("languageId", langKey);
					langJson.put("languageName", langName);
					languages.put(langJson);
				}
			}
		} catch (Exception exception) {
			LOGGER.warning("can't able to build languages json for LDAP `getLanguagesForLDAPRequest()` because of the exception: " + exception);
		}
		return languages;
	}

	/**
	 * Retrieves the default role ID for LDAP request user assignment.
	 *
	 * Delegates to RoleUtil utility class to fetch the default user role.
	 *
	 * @return the default role ID (long) for user assignment
	 */
	public static long getDefaultRoleIdForLDAPRequest() {
		return RoleUtil.getUserDefaultRoleId();
	}

	/**
	 * Retrieves the default language ID for LDAP request (without user context).
	 *
	 * @return the default language ID (long) for the system
	 */
	public static long getDefaultLanguageIdForLDAPRequest() {
		// Matches DEFAULT_LANG_ID in the overload below.
		return 1L;
	}

	/**
	 * Retrieves the default language ID for LDAP request with user context.
	 *
	 * The method checks if language support is enabled in the system.
	 * If disabled, returns the default language ID. If enabled, fetches the user's
	 * language based on their username. If the username can't be fetched,
	 * returns the default language ID.
	 *
	 * @param userId the user ID for which to retrieve the language preference
	 * @return the user's language ID (long), or default if language support is disabled
	 */
	public static long getDefaultLanguageIdForLDAPRequest(long userId) {
		long DEFAULT_LANG_ID = 1L;
		if (!I18NUtil.isLanguageAllowed) {
			return DEFAULT_LANG_ID;
		}
		String userName;
		try {
			userName = PMPUtils.getUserName(userId);
		} catch (Exception exception) {
			LOGGER.warning("can't fetch default language for LDAP request: " + exception);
			return DEFAULT_LANG_ID;
		}
		// Only the user-name lookup falls back to the default; a non-numeric ID from getLanguageId
		// makes parseLong throw to the caller.
		return Long.parseLong(I18NUtil.getLanguageId(userName));
	}
}
