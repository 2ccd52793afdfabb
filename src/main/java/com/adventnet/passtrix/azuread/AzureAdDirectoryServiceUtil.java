/*
 * Looks up the stored Entra ID domain named in the request, builds one set of import properties
 * from the request's role, language and two-factor values, and passes the single login name with
 * the domain's stored credentials to AzureADUtil. The domain row's AUTHMODE picks between the
 * user-token and app-only import paths. The import result is then turned into a REST answer: the
 * new user's id on success, or a 404 when the domain is missing or no user was imported.
 */
package com.adventnet.passtrix.azuread;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.restapi.utils.directories.DirectoryServiceUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Imports one user by login name from a configured Entra ID (Azure AD) domain through the REST API,
 * with the role, language and two-factor choice of the request.
 */
public class AzureAdDirectoryServiceUtil implements DirectoryServiceUtil {

	/**
	 * One shared instance; the class keeps no per-call state, so getInstance hands the same object
	 * to every caller.
	 */
	private static final DirectoryServiceUtil INSTANCE = new AzureAdDirectoryServiceUtil();

	public static DirectoryServiceUtil getInstance() {
		return INSTANCE;
	}

	@Override
	public String getDirectoryName() {
		return I18NUtil.getMsg("java.PciReportUtil.AzureAD");
	}

	@Override
	public JSONObject importUser(JSONObject requestParams, HttpServletRequest request) throws Exception {
		DataObject azureDO = PersistenceHandler.getObjects("Ptrx_AzureADInfo", "DOMAIN", requestParams.getString("domainName"));
		if (!azureDO.containsTable("Ptrx_AzureADInfo")) {
			return JSONOutputUtils.setErrorStatus(I18NUtil.getMsg("java.api.directory.service.domain_not_found"), 404);
		}
		Row azureRow = azureDO.getFirstRow("Ptrx_AzureADInfo");
		Long userId = PersistenceHandler.getUserId(request);
		// Each value is read with the typed JSONObject getter, so a missing or non-numeric field
		// throws before the checker sees it; the checker gets the decimal text, e.g. 3 becomes
		// "3".
		Long roleId = AzureADUtil.azureAdRoleIdChecker().apply(String.valueOf(requestParams.getLong("roleId")));
		Long languageId = AzureADUtil.azureAdLanguageIdChecker(userId).apply(String.valueOf(requestParams.getLong("languageId")));
		Boolean isTfaEnabled = AzureADUtil.azureAdTwoFactorAuthenticationInputChecker().apply(String.valueOf(requestParams.getBoolean("isTfaEnabled")));
		List<AzureImportProperties> properties = new ArrayList<>();
		// The builder is empty when any checker returned null, and then the user's default role
		// and language without two-factor take its place; the list always holds exactly one entry,
		// matching the one user imported.
		properties.add(AzureImportProperties.getBuilder().setRoleId(roleId).setLanguageId(languageId).setIsTfaEnabled(isTfaEnabled).build()
				.orElseGet(() -> AzureImportProperties.getDefaultAzureImportProperties(userId)));

		String domain = (String) azureRow.get("DOMAIN");
		String adminName = (String) azureRow.get("USERNAME");
		String password = PasstrixCryptoUtil.decrypt((String) azureRow.get("PASSWORD"));
		String clientId = (String) azureRow.get("CLIENTID");
		String tenantId = (String) azureRow.get("TENEANTID");
		String clientSecret = PasstrixCryptoUtil.decrypt((String) azureRow.get("APPCLIENTSECRET"));
		Boolean authByUserToken = (Boolean) azureRow.get("AUTHMODE");
		// A missing resource or account id becomes 0.
		long resId = azureRow.get("RESOURCEID") == null ? 0L : (Long) azureRow.get("RESOURCEID");
		long accId = azureRow.get("ACCOUNTID") == null ? 0L : (Long) azureRow.get("ACCOUNTID");
		String[] users = {requestParams.getString("userName")};
		String loginName = requestParams.getString("loggedInUserName");
		String ipAddress = requestParams.getString("ipAddress");
		// Integer.parseInt throws NumberFormatException when the configured port is not a plain
		// number.
		int port = Integer.parseInt(ClientUtil.getServerPort());
		// Only an AUTHMODE of TRUE takes the user-token path; FALSE or null takes the app-only
		// path, and the boolean passed on follows the same choice.
		JSONObject result = Boolean.TRUE.equals(authByUserToken)
				? AzureADUtil.importUsers(domain, adminName, password, clientId, users, null, "users", port, 0L, 0L, 0L, userId, false, loginName, ipAddress, tenantId, clientSecret, true, resId, accId, properties.iterator())
				: AzureADUtil.importUsersUsingAppOnlyToken(domain, adminName, password, clientId, users, null, "users", port, 0L, 0L, 0L, userId, false, loginName, ipAddress, tenantId, clientSecret, false, resId, accId, properties.iterator());

		JSONArray imported = result.optJSONArray("successUsers");
		// A "success" result alone is not enough: successUsers must hold at least one entry,
		// otherwise the request falls through to the not-found answer.
		if ("success".equals(result.opt("result")) && imported != null && imported.length() > 0) {
			JSONObject details = new JSONObject();
			// The id is read back by login name within the thread's organization, after the
			// import.
			details.put("userId", MSPUtil.getUserId(users[0], MSPUtil.getOrgIdLongFromThreadLocal()));
			return JSONOutputUtils.setSuccessStatus(I18NUtil.getMsg("java.api.directory.service.user_import_by_login_name_success", new String[] {""}), 200, details);
		}
		return JSONOutputUtils.setErrorStatus(I18NUtil.getMsg("java.api.directory.service.user_import_by_login_name_not_found", new String[] {getDirectoryName()}), 404);
	}
}
