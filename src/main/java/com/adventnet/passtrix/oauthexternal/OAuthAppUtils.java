/*
 * Reads and writes OAuth integration data in the persistence layer, covering app rows (client ID,
 * encrypted secret, enabled flag, free-form OTHER text) and per-app token rows (encrypted value,
 * start time, lifetime). Lookups go through PersistenceHandler.getObjects and read only the first
 * matching row, while writes either edit a loaded DataObject and persist it or run a single-column
 * UpdateQuery. Secrets are encrypted on store and decrypted on read. Some methods throw when
 * nothing matches, and others log and return null or false. Two small switch helpers also build
 * the redirect URL that an OAuth provider calls back to.
 */
package com.adventnet.passtrix.oauthexternal;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class OAuthAppUtils {

	private static final Logger LOGGER = Logger.getLogger(OAuthAppUtils.class.getName());

	/**
	 * Finds the integration app mapped to a module, taking the first mapping row if several exist,
	 * and throws when none match.
	 */
	public static long getIntegAppIdForModuleId(long moduleId) throws Exception {

		DataObject mailIntegDO = PersistenceHandler.getObjects("Ptrx_IntegAppModuleMapping", new Criteria(new Column("Ptrx_IntegAppModuleMapping", "MODULEID"), moduleId, QueryConstants.EQUAL));

		if (mailIntegDO.containsTable("Ptrx_IntegAppModuleMapping")) {
			Row mailIntegRow = mailIntegDO.getFirstRow("Ptrx_IntegAppModuleMapping");
			return (long) mailIntegRow.get("APPID");
		}
		else {
			throw new Exception("No Matching AppId for ModuleId");
		}
	}

	/**
	 * Generic single-value lookup that many methods here build on; if several rows match, only the
	 * first row's column is returned. An empty result throws, so callers that prefer a default
	 * must catch it.
	 */
	public static Object getFirstRowColumnValue(String table, String criteriaColumn, Object criteriaValues, int criteriaType, String resultColumn) throws Exception {

		DataObject dataObject = PersistenceHandler.getObjects(table, new Criteria(new Column(table, criteriaColumn), criteriaValues,criteriaType));

		if (dataObject.containsTable(table)) {
			Row rowObject = dataObject.getFirstRow(table);
			return rowObject.get(resultColumn);
		}
		else {
			throw new Exception("No Matching "+resultColumn+" entry for given " + criteriaColumn);
		}
	}

	/**
	 * With a null criteria every row of the table is loaded, so this suits single-row tables.
	 */
	public static Object getFirstRowColumnValue(String table, String resultColumn) throws Exception {

		DataObject dataObject = PersistenceHandler.getObjects(table, null);

		if (dataObject.containsTable(table)) {
			Row rowObject = dataObject.getFirstRow(table);
			return rowObject.get(resultColumn);
		}
		else {
			throw new Exception("No rows returned");
		}
	}

	/**
	 * Wraps one token in a list so both overloads share the same insert-or-update path.
	 */
	public static boolean storeTokenDetails(TokenDetails tokenDetails) {

		List<TokenDetails> tokenDetailsList = new ArrayList<>();
		tokenDetailsList.add(tokenDetails);
		return storeTokenDetails(tokenDetailsList);
	}

	/**
	 * Loads the whole token table once and matches each token in memory by name and app ID, then
	 * updates a found row or adds a new one. A single update call at the end writes the batch, so
	 * true means every entry was persisted and false means an exception was logged.
	 */
	public static boolean storeTokenDetails(List<TokenDetails> tokenDetailsList) {

		DataObject tokenDO = null;
		boolean success = false;
		try {
			// Fetching every row lets getRow below search locally instead of querying once per
			// token.
			tokenDO = PersistenceHandler.getObjects("Ptrx_OAuthTokenDetails", null);

			for (TokenDetails tokenDetails : tokenDetailsList) {
				Criteria tokenCriteria = new Criteria(new Column("Ptrx_OAuthTokenDetails", "TOKENNAME"), tokenDetails.getTokenName(), QueryConstants.EQUAL);
				tokenCriteria = tokenCriteria.and(new Criteria(new Column("Ptrx_OAuthTokenDetails", "APPID"), tokenDetails.getAppId(), QueryConstants.EQUAL));
				Row tokenRow = tokenDO.getRow("Ptrx_OAuthTokenDetails", tokenCriteria);
				if (tokenRow != null) {
					tokenRow.set("APPID", tokenDetails.getAppId());
					tokenRow.set("TOKENNAME", tokenDetails.getTokenName());
					// Values are encrypted before storage, and getTokenDetails decrypts them on
					// read.
					tokenRow.set("TOKENVALUE", PasstrixCryptoUtil.encrypt(tokenDetails.getTokenValue()));
					tokenRow.set("STARTTIME", Timestamp.valueOf(tokenDetails.getStartTime()));
					tokenRow.set("TOKENLIFE", tokenDetails.getTokenLife());
					tokenDO.updateRow(tokenRow);
				}
				else {
					tokenRow = new Row("Ptrx_OAuthTokenDetails");
					tokenRow.set("APPID", tokenDetails.getAppId());
					tokenRow.set("TOKENNAME", tokenDetails.getTokenName());
					tokenRow.set("TOKENVALUE", PasstrixCryptoUtil.encrypt(tokenDetails.getTokenValue()));
					tokenRow.set("STARTTIME", Timestamp.valueOf(tokenDetails.getStartTime()));
					tokenRow.set("TOKENLIFE", tokenDetails.getTokenLife());
					tokenDO.addRow(tokenRow);
				}
			}
			// Runs once after the loop, so a failure here leaves success false for the whole list.
			PersistenceHandler.update(tokenDO);
			success = true;
		}
		catch (Exception exception) {
			// The exception text passes through redaction so a bracketed value is not written to
			// the log.
			LOGGER.log(Level.SEVERE, redactSensitiveValue(String.valueOf(exception)));
		}
		return success;
	}

	/**
	 * Masks only the first bracketed segment, and the non-greedy match stops at the first closing
	 * bracket, so "err [a] at [b]" becomes "err [REDACTED] at [b]".
	 */
	private static String redactSensitiveValue(String message) {
		return message.replaceFirst("\\[.*?\\]", "[REDACTED]");
	}

	/**
	 * Returns null both when no row matches and when reading or decrypting fails, so callers
	 * cannot tell these cases apart; the message is logged.
	 */
	public static TokenDetails getTokenDetails(Long appId, String tokenName) {

		Criteria appTokenCriteria = new Criteria(new Column("Ptrx_OAuthTokenDetails", "APPID"), appId, QueryConstants.EQUAL);
		appTokenCriteria = appTokenCriteria.and(new Criteria(new Column("Ptrx_OAuthTokenDetails", "TOKENNAME"), tokenName, QueryConstants.EQUAL));
		try {
			DataObject dataObject = PersistenceHandler.getObjects("Ptrx_OAuthTokenDetails", appTokenCriteria);
			if (dataObject.containsTable("Ptrx_OAuthTokenDetails")) {
				Row tokenRow = dataObject.getFirstRow("Ptrx_OAuthTokenDetails");
				TokenDetails tokenDetails = new TokenDetails();
				tokenDetails.setAppId(tokenRow.getLong("APPID"));
				tokenDetails.setTokenId(tokenRow.getLong("TOKENID"));
				tokenDetails.setTokenName(tokenRow.getString("TOKENNAME"));
				tokenDetails.setTokenValue(PasstrixCryptoUtil.decrypt(tokenRow.getString("TOKENVALUE")));
				tokenDetails.setStartTime(((Timestamp) tokenRow.get("STARTTIME")).toLocalDateTime());
				tokenDetails.setTokenLife(tokenRow.getLong("TOKENLIFE"));
				return tokenDetails;
			}
			else {
				// Thrown only to reach the shared catch below, which turns it into a null return.
				throw new Exception("No entry for given criteria");
			}

		}
		catch (Exception exception) {
			LOGGER.log(Level.SEVERE, exception.getMessage());
		}
		return null;
	}

	public static Long getAppIdFromName(String appName) throws Exception {

		return (Long) getFirstRowColumnValue("Ptrx_IntegAppDetails", "APPNAME", appName, QueryConstants.EQUAL, "APPID");
	}

	/**
	 * Targets the MicrosoftEO app row and encrypts the secret with PasstrixCryptoUtil, whereas the
	 * four-argument overload encrypts with PMPAPI's encryptPassword. A missing row throws instead
	 * of creating one.
	 */
	public static void storeAppDetails(String clientId, String clientSecret, String other) throws Exception {

		DataObject appDetailsDO = PersistenceHandler.getObjects("Ptrx_IntegAppDetails", new Criteria(new Column("Ptrx_IntegAppDetails", "APPNAME"), OAuthConstants.MICROSOFTEO, QueryConstants.EQUAL, false));
		if (appDetailsDO.containsTable("Ptrx_IntegAppDetails")) {
			Row appDetailsRow = appDetailsDO.getFirstRow("Ptrx_IntegAppDetails");
			appDetailsRow.set("OTHER", other);
			appDetailsRow.set("CLIENTID", clientId);
			appDetailsRow.set("CLIENTSECRET", PasstrixCryptoUtil.encrypt(clientSecret));
			appDetailsDO.updateRow(appDetailsRow);
			PersistenceHandler.persistence.update(appDetailsDO);
		}
		else {
			throw new Exception("OAuth App not present");
		}
	}

	/**
	 * Same update as the three-argument overload, but for any named app.
	 */
	public static void storeAppDetails(String appName, String clientId, String clientSecret, String other) throws Exception {

		DataObject appDetailsDO = PersistenceHandler.getObjects("Ptrx_IntegAppDetails", new Criteria(new Column("Ptrx_IntegAppDetails", "APPNAME"), appName, QueryConstants.EQUAL, false));
		if (appDetailsDO.containsTable("Ptrx_IntegAppDetails")) {
			Row appDetailsRow = appDetailsDO.getFirstRow("Ptrx_IntegAppDetails");
			appDetailsRow.set("OTHER", other);
			appDetailsRow.set("CLIENTID", clientId);
			appDetailsRow.set("CLIENTSECRET", PMPAPI.getInstance().getPMPED().encryptPassword(clientSecret));
			appDetailsDO.updateRow(appDetailsRow);
			PersistenceHandler.persistence.update(appDetailsDO);
		}
		else {
			throw new Exception("OAuth App not present");
		}
	}

	/**
	 * Turns each map into one new row of the given table, with map keys as column names, and
	 * inserts them all in one call.
	 */
	public static void populateDefaultValues(String tableName, List<Map> valueMapList) throws Exception {

		LOGGER.log(Level.INFO, "Start populateDefaultValues");
		DataObject dataObject = PersistenceHandler.getNewDO();
		for(Map valueMap: valueMapList) {
			Row tableRow = new Row(tableName);
			tableRow.setAll(valueMap);
			dataObject.addRow(tableRow);
		}
		PersistenceHandler.addDOInPersistence(dataObject);
		LOGGER.log(Level.SEVERE, "End populateDefaultValues");
	}

	/**
	 * Updates ENABLED for every row matching the app ID; failures are logged without the cause and
	 * are not rethrown.
	 */
	public static void updateOAuthAppDetailsStatus(Long appId, boolean enable) {

		try {
			UpdateQuery update = new UpdateQueryImpl("Ptrx_IntegAppDetails");
			update.setCriteria(new Criteria(new Column("Ptrx_IntegAppDetails", "APPID"), appId, QueryConstants.EQUAL));
			update.setUpdateColumn("ENABLED", enable);
			PersistenceHandler.persistence.update(update);
		}
		catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Failed to update status of OAuth App ");
		}
	}

	/**
	 * Same as the ID overload but matched by app name.
	 */
	public static void updateOAuthAppDetailsStatus(String appName, boolean enable) {

		try {
			UpdateQuery update = new UpdateQueryImpl("Ptrx_IntegAppDetails");
			update.setCriteria(new Criteria(new Column("Ptrx_IntegAppDetails", "APPNAME"), appName, QueryConstants.EQUAL));
			update.setUpdateColumn("ENABLED", enable);
			PersistenceHandler.persistence.update(update);
		}
		catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Failed to update status of OAuth App ");
		}
	}

	/**
	 * Returns false for a disabled app, a missing app, or any lookup error. A null ENABLED value
	 * also yields false, because the unboxing cast throws and is caught.
	 */
	public static boolean getOAuthAppDetailsStatus(Long appId) {

		try {
			return (boolean) getFirstRowColumnValue("Ptrx_IntegAppDetails", "APPID", appId, QueryConstants.EQUAL, "ENABLED");
		}
		catch (Exception exception) {
			LOGGER.log(Level.FINEST, "Failed to get status of OAuth App " + exception.getMessage());
		}
		return false;
	}

	public static boolean getOAuthAppDetailsStatus(String appName) {

		try {
			return (boolean) getFirstRowColumnValue("Ptrx_IntegAppDetails", "APPNAME", appName, QueryConstants.EQUAL, "ENABLED");
		}
		catch (Exception exception) {
			LOGGER.log(Level.FINEST, "Failed to get status of OAuth App " + exception.getMessage());
		}
		return false;
	}

	/**
	 * Maps the product constant to its URL path segment; a null or unknown product throws.
	 */
	private static String getProductRedirectPath(String product) throws Exception {

		if(product == null) {
			throw new Exception("Invalid product, product NULL");
		}
		switch(product) {
		case OAuthConstants.PMP:
			return "pmpredirect";
		case OAuthConstants.PAM360:
			return "pam360redirect";
		default:
			throw new Exception("Invalid product "+product);
		}
	}

	/**
	 * Maps an app name constant to the path segment for its redirect handler, so a new provider
	 * needs a case here.
	 */
	private static String getAppNameToRedirectPath(String appName) throws Exception {

		if(appName == null) {
			throw new Exception("Invalid appName, appName NULL");
		}
		switch (appName) {
			case OAuthConstants.ZOHO_CIRCUITS:
				return "ZohoCircuits";
			case OAuthConstants.MICROSOFTEO:
				return "AzureOAuth";
			case OAuthConstants.BOX:
				return "BOX";
			default:
				throw new Exception("Invalid appName " + appName);
		}
	}

	/**
	 * Builds the OAuth redirect URL from the server access URL.
	 *
	 * @param appName To get appName path to redirect
	 * @param product To get product path to redirect
	 */
	public static String getRedirectURLForOAuth(String appName, String product) throws Exception {

		String serverUrl = PersistenceHandler.getAccessURL();
		// In MSP mode the last path segment of the access URL is removed, so "A/B" becomes "A".
		// The URL must then contain a '/', or substring receives -1 and throws.
		if (MSPUtil.isMSPEnabled) {
			serverUrl = serverUrl.substring(0, serverUrl.lastIndexOf('/'));
		}
		String redirectPath = "";
		// For PMP and MicrosoftEO this appends "/pmpredirect/AzureOAuth". An invalid name throws
		// before anything is appended.
		redirectPath += "/"+getProductRedirectPath(product)+"/"+getAppNameToRedirectPath(appName);
		serverUrl += redirectPath;
		return serverUrl;
	}

	/**
	 * Overwrites only the OTHER column of the named app; errors are logged and swallowed.
	 */
	public static void storeOtherDetails(String appName, String other) {
		try {
			UpdateQuery update = new UpdateQueryImpl("Ptrx_IntegAppDetails");
			update.setCriteria(new Criteria(new Column("Ptrx_IntegAppDetails", "APPNAME"), appName, QueryConstants.EQUAL));
			update.setUpdateColumn("OTHER", other);
			PersistenceHandler.persistence.update(update);
		}
		catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Failed to update other details of OAuth App ");
		}
	}

	//Only returns one row
	public static JSONObject getOtherDetailsAsJSON(String appName) {

		try {
			DataObject integAppDO = PersistenceHandler.getObjects("Ptrx_IntegAppDetails",
					new Criteria(new Column("Ptrx_IntegAppDetails", "APPNAME"), appName, QueryConstants.EQUAL));

			if (!integAppDO.containsTable("Ptrx_IntegAppDetails")) {
				return null;
			}
			Row integRow = integAppDO.getFirstRow("Ptrx_IntegAppDetails");
			String other = (String) integRow.get("OTHER");
			JSONObject otherJSON = new JSONObject(other);
			return otherJSON;
		}
		catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Failed get other details from OAuth App ");
		}
		return null;
	}

	/**
	 * Encodes the parameters for posting in HTTP Request
	 *
	 * @param params--Params to post
	 * @return URL--encoded form of Map
	 * */
	public static String buildQueryString(Map<String, Object> params)
	{
	    StringBuilder stringBuilder = new StringBuilder();

	    for (Map.Entry<String, Object> entry : params.entrySet())
	    {
	        try
	        {
	            if (stringBuilder.length() > 0) stringBuilder.append("&");

	            stringBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
	        }
	        catch (UnsupportedEncodingException ex)
	        {
	            // Do Nothing
	        }
	    }

	    return stringBuilder.toString();
	}

	/**
	 * Inserts or updates the single MicrosoftSentinel row and always marks it enabled. OTHER
	 * stores the base URL, CLIENTID the stream name and CLIENTSECRET the encrypted immutable ID.
	 */
	public static void updateAppDetails(String stream_name, String immutable_id,String baseUrl,String accountId) throws Exception {

		DataObject appDetailsDO = PersistenceHandler.getObjects("Ptrx_IntegAppDetails", new Criteria(new Column("Ptrx_IntegAppDetails", "APPNAME"),"MicrosoftSentinel", QueryConstants.EQUAL, false));
		Row appDetailsRow=null;
		if (appDetailsDO.containsTable("Ptrx_IntegAppDetails")) {
			appDetailsRow = appDetailsDO.getFirstRow("Ptrx_IntegAppDetails");
			appDetailsRow.set("OTHER", baseUrl);
			appDetailsRow.set("CLIENTID", stream_name);
			appDetailsRow.set("ACCOUNTID", accountId);
			appDetailsRow.set("ENABLED", true);
			// When updating, an invalid immutable ID leaves the stored secret unchanged, so other
			// fields can be edited without re-entering it.
			if(MSPUtil.isValid(immutable_id))
				appDetailsRow.set("CLIENTSECRET", PasstrixCryptoUtil.encrypt(immutable_id));
			appDetailsDO.updateRow(appDetailsRow);
			PersistenceHandler.persistence.update(appDetailsDO);
		}
		else {
			// A new row is created only when no MicrosoftSentinel row exists, which keeps the app
			// name unique for this method.
			appDetailsRow = new Row("Ptrx_IntegAppDetails");
			appDetailsRow.set("OTHER", baseUrl);
			appDetailsRow.set("CLIENTID", stream_name);
			appDetailsRow.set("ENABLED", true);
			appDetailsRow.set("ACCOUNTID", accountId);
			appDetailsRow.set("APPNAME","MicrosoftSentinel");
			appDetailsRow.set("CLIENTSECRET", PasstrixCryptoUtil.encrypt(immutable_id));
			appDetailsDO.addRow(appDetailsRow);
			PersistenceHandler.persistence.update(appDetailsDO);
		}
	}

	//Only returns one row
	public static JSONObject getSentinelAppDetails(boolean applyEnabledFilter) {

		JSONObject appDetails=null;
		try {
			Criteria criteria = null;
					// With the filter off, no ENABLED condition is added, so disabled rows also
					// match, not only rows with ENABLED false.
					if(applyEnabledFilter)
						criteria = new Criteria(new Column("Ptrx_IntegAppDetails", "ENABLED"), applyEnabledFilter, QueryConstants.EQUAL);

					criteria = (criteria!=null)? criteria.and(new Criteria(new Column("Ptrx_IntegAppDetails", "APPNAME"), "MicrosoftSentinel", QueryConstants.EQUAL, false)):
							new Criteria(new Column("Ptrx_IntegAppDetails", "APPNAME"), "MicrosoftSentinel", QueryConstants.EQUAL, false);
			DataObject appDetailsDO = PersistenceHandler.getObjects("Ptrx_IntegAppDetails",criteria);

			if(appDetailsDO.containsTable("Ptrx_IntegAppDetails")) {
				appDetails = new JSONObject();
				Row row = appDetailsDO.getFirstRow("Ptrx_IntegAppDetails");
				appDetails.put("END_POINT_BASE_URL",row.get("OTHER"));
				appDetails.put("TABLE_STREAM_NAME",row.get("CLIENTID"));
				appDetails.put("IMMUTABLE_ID",PasstrixCryptoUtil.decrypt((String)row.get("CLIENTSECRET")));
				appDetails.put("ENABLED",row.get("ENABLED"));
				appDetails.put("ACCOUNTID",row.get("ACCOUNTID"));
			}
		}
		catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Failed get other details from OAuth App ", exception);
			return null;
		}
		return appDetails;

	}
}
