/*
 * Checks a Salesforce Case by its case number, using configured credentials and rule sets. Each
 * check first exchanges a consumer key and secret for a bearer token at the token endpoint. It
 * then runs a SOQL query for the case and parses the JSON reply. checkViewHelpDeskRequest
 * validates that reply, flattens the first record into a Properties map of field names to text,
 * and evaluates up to three boolean criteria expressions over it, combining them with AND.
 * Outcomes are kept in the instance fields errorMsg and requestProperties, which callers read
 * afterwards through the two getters.
 */
package com.adventnet.passtrix.helpdesk;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.ProxyServerUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.manageengine.ts.TicketingSystemInterface;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Salesforce implementation of TicketingSystemInterface.
 *
 * Uses the OAuth 2.0 Client Credentials Grant against Salesforce's token
 * endpoint and a SOQL query on Case to verify whether a ticket id is valid.
 *
 * Credential mapping:
 *   TICKETINGSYSTEMURL -> Salesforce instance URL
 *   CLIENTID           -> Connected App Consumer Key
 *   AUTHTOKEN          -> Connected App Consumer Secret
 */
public class SalesforceITSMImpl implements TicketingSystemInterface
{
	static Logger LOG = Logger.getLogger(SalesforceITSMImpl.class.getName());
	/**
	 * Status codes at or above this count as failures. The error stream is read instead of the
	 * input stream, and the token call throws.
	 */
	private static final int FAILURE_CODE = 400;
	private static final String TOKEN_ENDPOINT = "/services/oauth2/token";
	private static final String QUERY_ENDPOINT = "/services/data/v58.0/query";
	private static final String CONTENT_TYPE = "application/json";
	/**
	 * Keys looked up in the credentialDetails passed to checkViewHelpDeskRequest.
	 */
	private static final String CRED_URL = "TICKETINGSYSTEMURL";
	private static final String CRED_CONSUMER_KEY = "CLIENTID";
	private static final String CRED_CONSUMER_SEC = "AUTHTOKEN";
	/**
	 * Reason for a false result. It is set only on failures up to and including case validation; a
	 * false from criteria evaluation leaves it unchanged.
	 */
	private String errorMsg = null;
	/**
	 * Report of criteria outcomes and the case subject, keyed by localized labels. validateTicket
	 * recreates it, so before a case reply reaches validation it still holds the previous check's
	 * report or null.
	 */
	private Properties requestProperties = null;

	@Override
	public String getErrorMsg()
	{
		return errorMsg;
	}

	@Override
	public Properties getRequestProperties()
	{
		return requestProperties;
	}

	@Override
	public JSONObject helpdeskCheck(String tsType, String tsUrl, String authToken, String ticketId, String operation) throws Exception
	{
		LOG.log(Level.FINEST, "SalesforceITSMImpl.helpdeskCheck tsType={0} ticketId={1}", new String[] { tsType, ticketId });
		String consumerKey = "";
		// The consumer key may not be resolvable from inputs alone for this
		// credential type; fall back to the stored setting for the ClientID.
		try
		{
			// If the lookup fails, it is logged and the key stays empty, so the token request
			// still goes out with an empty client_id.
			Hashtable sfCred = HelpDeskUtil.getHelpDeskSettingAllCredential("SalesforceITSM");
			Object clientId = sfCred.get("ClientID");
			consumerKey = clientId != null ? clientId.toString() : "";
		}
		catch (Exception e)
		{
			LOG.log(Level.INFO, "SalesforceITSMImpl: could not fetch stored ClientID", e);
		}

		// tsUrl is used as the instance URL and authToken as the consumer secret; tsType is only
		// logged and operation is not used. The parsed query reply is returned without validation,
		// including its added responseCode.
		String accessToken = getAccessToken(tsUrl, consumerKey, authToken);
		return fetchCase(tsUrl, accessToken, ticketId);
	}

	@Override
	public boolean checkViewHelpDeskRequest(String ticketId, Properties pmpColumns, Properties credentialDetails, JSONObject criteriaDetails) throws Exception
	{
		LOG.log(Level.FINEST, "SalesforceITSMImpl.checkViewHelpDeskRequest ticketId={0}", new String[] { ticketId });

		String sfUrl = credentialDetails.getProperty(CRED_URL);
		String consumerKey = credentialDetails.getProperty(CRED_CONSUMER_KEY);
		String consumerSec = credentialDetails.getProperty(CRED_CONSUMER_SEC);

		// A missing URL or secret fails before any network call. A null key is tolerated and sent
		// as an empty client_id.
		if (sfUrl == null || sfUrl.trim().isEmpty())
		{
			errorMsg = "Salesforce URL not configured (" + CRED_URL + ").";
			return false;
		}
		if (consumerSec == null || consumerSec.trim().isEmpty())
		{
			errorMsg = "Salesforce Consumer Secret not configured (" + CRED_CONSUMER_SEC + ").";
			return false;
		}
		if (consumerKey == null)
		{
			consumerKey = "";
		}

		String accessToken;
		try
		{
			// Values are trimmed, so surrounding whitespace in stored credentials never reaches
			// the URL or the form body.
			accessToken = getAccessToken(sfUrl.trim(), consumerKey.trim(), consumerSec.trim());
		}
		catch (Exception e)
		{
			errorMsg = "Salesforce authentication failed: " + e.getMessage();
			return false;
		}

		JSONObject response;
		try
		{
			response = fetchCase(sfUrl.trim(), accessToken, ticketId);
		}
		catch (Exception e)
		{
			errorMsg = "Failed to retrieve case from Salesforce: " + e.getMessage();
			return false;
		}

		// validateTicket also resets requestProperties, which every criteria block below writes
		// into, so it must run before them.
		if (!validateTicket(response, ticketId))
		{
			return false;
		}

		//Validating Ticket Details
		boolean result = true;
		// Each criteria group has an expression string, a list of column rows and an enable flag.
		// The flags are unboxed, so an absent flag key throws NullPointerException.
		String pmphelpdeskCriteria = (String) criteriaDetails.get("PMPTICKETCRITERIA");
		JSONArray pmphelpdeskCriteriaColumns = (JSONArray) criteriaDetails.get("PMPTICKETCRITERIACOLUMNS");
		boolean ispmphelpdeskCriteria = (Boolean) criteriaDetails.get("ISPMPTICKETCRITERIA");
		String helpdeskPmpCriteria = (String) criteriaDetails.get("HDTICKETCRITERIA");
		JSONArray helpdeskPmpCriteriaColumns = (JSONArray) criteriaDetails.get("HDTICKETCRITERIACOLUMNS");
		boolean ishelpdeskPmpCriteria = (Boolean) criteriaDetails.get("ISHDTICKETCRITERIA");
		String helpdeskvalueCriteria = (String) criteriaDetails.get("TICKETVALUECRITERIA");
		JSONArray helpdeskvalueCriteriaColumns = (JSONArray) criteriaDetails.get("TICKETVALUECRITERIACOLUMNS");
		boolean ishelpdeskvalueCriteria = (Boolean) criteriaDetails.get("ISTICKETVALUECRITERIA");
		Properties helpdeskColumns = new Properties();

		// Only the first record is used; validateTicket has ensured at least one exists. Example:
		// {"Owner":{"Name":"X"}} yields Name@Owner=X, and a null top-level value yields an empty
		// string.
		JSONArray records = (JSONArray) response.get("records");
		JSONObject record = (JSONObject) records.get(0);
		Set keys = record.keySet();
		Iterator iterator = keys.iterator();

		while (iterator.hasNext())
		{
			String key = (String) iterator.next();

			// Salesforce puts the record type and URL in attributes; these are not case fields, so
			// they are not flattened.
			if ("attributes".equals(key))
			{
				continue;
			}

			Object keyValue = record.get(key);

			if (keyValue instanceof JSONObject)
			{
				getInnerJsonObject(helpdeskColumns, key, keyValue);
			}
			else if (keyValue instanceof JSONArray)
			{
				getInnerJsonArray(helpdeskColumns, key, keyValue);
			}
			else
			{
				String keyValue1 = keyValue == null ? "" : keyValue.toString();
				helpdeskColumns.setProperty(key, keyValue1);
			}
		}

		// Each criterion name in the expression is replaced by the true or false outcome of its
		// row, and then the expression is evaluated. Example: "c1 and c2" becomes "c1 && c2"; if
		// c1 matches and c2 does not, it becomes "true && false" and evaluates to false.
		if (ispmphelpdeskCriteria)
		{
			pmphelpdeskCriteria = pmphelpdeskCriteria.replaceAll("and", "&&");
			pmphelpdeskCriteria = pmphelpdeskCriteria.replaceAll("or", "||");
			int i = 0;

			while (i < pmphelpdeskCriteriaColumns.size())
			{
				JSONArray crit = (JSONArray) pmphelpdeskCriteriaColumns.get(i);
				String criteriaName = (String) crit.get(0);
				String pmpColumn = (String) crit.get(1);
				String helpdeskColumn = (String) crit.get(2);
				String matchType = (String) crit.get(3);

				// A column named by a row but absent from either map fails the whole check at
				// once. Any later criteria groups are skipped.
				if (!helpdeskColumns.containsKey(helpdeskColumn) || !pmpColumns.containsKey(pmpColumn))
				{
					requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_PMP_HelpDesk"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
					return false;
				}

				// The PMP value is the left operand and the case value the right; the
				// helpdesk-to-PMP group below swaps them.
				boolean match = HelpDeskUtil.checkValid(pmpColumns.getProperty(pmpColumn), matchType, helpdeskColumns.getProperty(helpdeskColumn));
				// The lookarounds stop a name from matching inside a longer word, so replacing c1
				// leaves c10 intact. Pattern.quote makes any regex characters in the name literal.
				pmphelpdeskCriteria = pmphelpdeskCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", String.valueOf(match));
				++i;
			}

			boolean ispmphelpdeskResult = PMPUtils.evaluateBooleanExpression(pmphelpdeskCriteria);
			// Every enabled group is evaluated and recorded. The overall result stays true only if
			// each of them passed.
			result = result & ispmphelpdeskResult;
			requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_PMP_HelpDesk"), ispmphelpdeskResult ? I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.satisfied") : I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
		}

		if (ishelpdeskvalueCriteria)
		{
			helpdeskvalueCriteria = helpdeskvalueCriteria.replaceAll("and", "&&");
			helpdeskvalueCriteria = helpdeskvalueCriteria.replaceAll("or", "||");
			int i = 0;

			while (i < helpdeskvalueCriteriaColumns.size())
			{
				JSONArray crit = (JSONArray) helpdeskvalueCriteriaColumns.get(i);
				String criteriaName = (String) crit.get(0);
				String helpdeskColumn = (String) crit.get(1);
				String value = (String) crit.get(2);
				String matchType = (String) crit.get(3);

				// These rows compare a case column with a fixed value, so only the case map must
				// contain the column.
				if (!helpdeskColumns.containsKey(helpdeskColumn))
				{
					requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
					return false;
				}

				boolean match = HelpDeskUtil.checkValid(helpdeskColumns.getProperty(helpdeskColumn), matchType, value);
				helpdeskvalueCriteria = helpdeskvalueCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", String.valueOf(match));
				++i;
			}

			boolean ishelpdeskvalueResult = PMPUtils.evaluateBooleanExpression(helpdeskvalueCriteria);
			result = result & ishelpdeskvalueResult;
			requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk"), ishelpdeskvalueResult ? I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.satisfied") : I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
		}

		// Same scheme as the PMP-to-helpdesk group, but checkValid receives the case value first
		// and the PMP value second.
		if (ishelpdeskPmpCriteria)
		{
			helpdeskPmpCriteria = helpdeskPmpCriteria.replaceAll("and", "&&");
			helpdeskPmpCriteria = helpdeskPmpCriteria.replaceAll("or", "||");
			int i = 0;

			while (i < helpdeskPmpCriteriaColumns.size())
			{
				JSONArray crit = (JSONArray) helpdeskPmpCriteriaColumns.get(i);
				String criteriaName = (String) crit.get(0);
				String pmpColumn = (String) crit.get(1);
				String helpdeskColumn = (String) crit.get(2);
				String matchType = (String) crit.get(3);

				if (!helpdeskColumns.containsKey(helpdeskColumn) || !pmpColumns.containsKey(pmpColumn))
				{
					requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk_PMP"), I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
					return false;
				}

				boolean match = HelpDeskUtil.checkValid(helpdeskColumns.getProperty(helpdeskColumn), matchType, pmpColumns.getProperty(pmpColumn));
				helpdeskPmpCriteria = helpdeskPmpCriteria.replaceAll("(?<!\\w)" + Pattern.quote(criteriaName) + "(?!\\w)", String.valueOf(match));
				++i;
			}

			boolean ishelpdeskpmpResult = PMPUtils.evaluateBooleanExpression(helpdeskPmpCriteria);
			result = result & ishelpdeskpmpResult;
			requestProperties.put(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Criteria_HelpDesk_PMP"), ishelpdeskpmpResult ? I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.satisfied") : I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.failed"));
		}

		if (result)
		{
			//Form Description
			String subject = helpdeskColumns.getProperty("Subject", helpdeskColumns.getProperty("Description", ""));
			requestProperties.setProperty(I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.TicketId_Subject"), subject);
		}

		return result;
	}

	@Override
	public boolean checkViewHelpDeskRequest(String ticketId, Properties pmpColumns, Properties credentialDetails, JSONObject criteriaDetails, String helpDeskAppName, Long passwdId, Long userId) throws Exception
	{
		// The extra arguments are ignored, so both overloads behave the same.
		return checkViewHelpDeskRequest(ticketId, pmpColumns, credentialDetails, criteriaDetails);
	}

	/**
	 * Obtain an access token from Salesforce using the OAuth 2.0 Client
	 * Credentials grant.
	 */
	private static String getAccessToken(String sfUrl, String consumerKey, String consumerSecret) throws Exception
	{
		String tokenUrl = sfUrl + TOKEN_ENDPOINT;
		LOG.log(Level.FINEST, "Salesforce token request: {0}", new String[] { tokenUrl });
		URL url = new URL(tokenUrl);
		HttpsURLConnection conn = ProxyServerUtil.getHTTPSURLConnection(url);
		// Defaults are 30 s to connect and 10 s to read. A system property replaces a default only
		// when it is all digits, so blank or signed values keep the default.
		int connTimeOut = 30000;
		String cTimeout = PasstrixliteUtil.getSystemProperty("connection.timeout");

		if (cTimeout != null && ClientUtil.validateInput("[0-9]+", cTimeout))
		{
			connTimeOut = Integer.parseInt(cTimeout);
		}

		int readTimeOut = 10000;
		String rTimeout = PasstrixliteUtil.getSystemProperty("read.timeout");

		if (rTimeout != null && ClientUtil.validateInput("[0-9]+", rTimeout))
		{
			readTimeOut = Integer.parseInt(rTimeout);
		}

		conn.setConnectTimeout(connTimeOut);
		conn.setReadTimeout(readTimeOut);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setDoOutput(true);

		// Both credentials are URL-encoded so that characters such as & or = cannot split the form
		// fields.
		String body = "grant_type=client_credentials"
				+ "&client_id=" + URLEncoder.encode(consumerKey, "UTF-8")
				+ "&client_secret=" + URLEncoder.encode(consumerSecret, "UTF-8");

		OutputStream outputStream = conn.getOutputStream();
		outputStream.write(body.getBytes("UTF-8"));
		outputStream.flush();
		outputStream.close();

		int code = conn.getResponseCode();
		LOG.log(Level.INFO, "Salesforce token response code: {0}", new int[] { code });
		// HttpURLConnection throws from getInputStream on error statuses, so the error stream is
		// read instead to keep the server's message for the exception.
		InputStream stream = code < FAILURE_CODE ? conn.getInputStream() : conn.getErrorStream();
		StringBuilder responseBody = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
		String line;

		while ((line = reader.readLine()) != null)
		{
			responseBody.append(line);
		}

		reader.close();

		// Any status of 400 or higher becomes a RuntimeException carrying the body.
		// checkViewHelpDeskRequest turns it into errorMsg, while helpdeskCheck lets it propagate.
		if (code >= FAILURE_CODE)
		{
			throw new RuntimeException("Salesforce token request failed (HTTP " + code + "): " + responseBody);
		}

		JSONParser parser = new JSONParser();
		JSONObject tokenResponse = (JSONObject) parser.parse(responseBody.toString());
		Object token = tokenResponse.get("access_token");

		// A successful status whose JSON lacks access_token is still a failure.
		if (token == null)
		{
			throw new RuntimeException("Salesforce token response missing access_token: " + responseBody);
		}

		return token.toString();
	}

	/**
	 * Fetch a single case from Salesforce by its CaseNumber using SOQL.
	 */
	private static JSONObject fetchCase(String sfUrl, String accessToken, String ticketId) throws Exception
	{
		// Escape backslashes and quotes so the ticket id stays inside the SOQL string literal
		String safeTicketId = ticketId == null ? null : ticketId.replace("\\", "\\\\").replace("'", "\\'");
		// FIELDS(ALL) returns every case field and LIMIT 1 keeps at most one record. A null ticket
		// id puts the text null inside the quotes.
		String soql = "SELECT FIELDS(ALL) FROM Case WHERE CaseNumber='" + safeTicketId + "' LIMIT 1";
		// The whole query is URL-encoded into the q parameter, so spaces and quotes survive the
		// GET.
		String encoded = URLEncoder.encode(soql, "UTF-8");
		String apiUrl = sfUrl + QUERY_ENDPOINT + "?q=" + encoded;
		LOG.log(Level.FINEST, "Salesforce case query: {0}", new String[] { apiUrl });
		URL url = new URL(apiUrl);
		HttpsURLConnection conn = ProxyServerUtil.getHTTPSURLConnection(url);
		int connTimeOut = 30000;
		String cTimeout = PasstrixliteUtil.getSystemProperty("connection.timeout");

		if (cTimeout != null && ClientUtil.validateInput("[0-9]+", cTimeout))
		{
			connTimeOut = Integer.parseInt(cTimeout);
		}

		int readTimeOut = 10000;
		String rTimeout = PasstrixliteUtil.getSystemProperty("read.timeout");

		if (rTimeout != null && ClientUtil.validateInput("[0-9]+", rTimeout))
		{
			readTimeOut = Integer.parseInt(rTimeout);
		}

		conn.setConnectTimeout(connTimeOut);
		conn.setReadTimeout(readTimeOut);
		conn.setRequestMethod("GET");
		conn.setRequestProperty("Authorization", "Bearer " + accessToken);
		conn.setRequestProperty("Accept", CONTENT_TYPE);

		// Unlike the token call, an error status does not throw here. The body is parsed and its
		// code recorded, leaving the judgment to validateTicket.
		int code = conn.getResponseCode();
		LOG.log(Level.FINEST, "Salesforce case query response code: {0}", new int[] { code });
		InputStream stream = code < FAILURE_CODE ? conn.getInputStream() : conn.getErrorStream();
		StringBuilder responseBody = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
		String line;

		while ((line = reader.readLine()) != null)
		{
			responseBody.append(line);
		}

		reader.close();
		LOG.log(Level.FINEST, "Salesforce case query response: {0}", responseBody);

		JSONParser parser = new JSONParser();
		JSONObject obj = (JSONObject) parser.parse(responseBody.toString());
		// Stored as a long because json-simple parses integers as Long, and validateTicket casts
		// the value to Long.
		obj.put("responseCode", (long) code);
		return obj;
	}

	/**
	 * Decides whether the case reply holds a usable record, setting errorMsg on each failing
	 * branch. Example: a reply with responseCode 404 fails on status alone, and a 200 reply with
	 * an empty records array fails as no case returned.
	 */
	private boolean validateTicket(JSONObject response, String ticketId)
	{
		// Starting a fresh report here clears the previous check's entries. The error branch may
		// add the server's message to it.
		requestProperties = new Properties();
		// A reply without the added code is treated as status 200.
		long responseCode = response.containsKey("responseCode") ? (Long) response.get("responseCode") : 200L;

		if (responseCode >= FAILURE_CODE)
		{
			errorMsg = "Salesforce returned HTTP " + responseCode + " for case: " + ticketId;

			if (response.containsKey("message"))
			{
				requestProperties.put("Error Message", response.get("message").toString());
			}

			return false;
		}

		if (!response.containsKey("records"))
		{
			errorMsg = "Case not found in Salesforce: " + ticketId;
			return false;
		}

		JSONArray records = (JSONArray) response.get("records");

		if (records == null || records.isEmpty())
		{
			errorMsg = "No case returned from Salesforce for case number: " + ticketId;
			return false;
		}

		return true;
	}

	/**
	 * Flattens one nested object into inner@outer keys, one level deep; deeper values are stored
	 * as their JSON text via toString. On an error, it is logged and the fields added so far are
	 * kept.
	 */
	private static void getInnerJsonObject(Properties helpdeskColumns, String key, Object keyValue)
	{
		try
		{
			JSONObject reqInnerData = (JSONObject) keyValue;
			Set keys2 = reqInnerData.keySet();
			Iterator iterator = keys2.iterator();

			while (iterator.hasNext())
			{
				String key2 = (String) iterator.next();
				String key2key1 = key2 + "@" + key;
				// A null inner value becomes an empty string, matching the handling of top-level
				// fields.
				String keyValue2 = reqInnerData.get(key2) == null ? "" : reqInnerData.get(key2).toString();
				helpdeskColumns.setProperty(key2key1, keyValue2);
			}
		}
		catch (Exception ex)
		{
			LOG.log(Level.SEVERE, "Error in getInnerJsonObject ", ex);
		}
	}

	/**
	 * Merges an array of objects into one key per inner field, joining values in array order with
	 * commas. Example: Contacts=[{Id:1},{Id:2}] gives Id@Contacts=1,2. Elements that are not
	 * objects are skipped.
	 */
	private static void getInnerJsonArray(Properties helpdeskColumns, String key, Object keyValue)
	{
		try
		{
			JSONArray reqInnerData = (JSONArray) keyValue;
			// Collecting into a map first lets values from several elements be joined before
			// anything is written to helpdeskColumns.
			HashMap<String, String> arrayMap = new HashMap<String, String>();
			int size = reqInnerData.size();
			int count = 0;

			if (size > 0)
			{
				for (; count < size; ++count)
				{
					Object innerArray = reqInnerData.get(count);

					if (innerArray instanceof JSONObject)
					{
						JSONObject arrayObj = (JSONObject) innerArray;
						Set keys2 = arrayObj.keySet();
						Iterator iterator = keys2.iterator();

						while (iterator.hasNext())
						{
							String innerKey = (String) iterator.next();
							String newKey = innerKey + "@" + key;
							// Here a null inner value is written as the text null rather than as
							// an empty string, so each element keeps its place in the joined list.
							String newKeyValue = arrayObj.get(innerKey) == null ? "null" : arrayObj.get(innerKey).toString();

							if (arrayMap.containsKey(newKey))
							{
								String existingValue = arrayMap.get(newKey);
								arrayMap.put(newKey, existingValue + "," + newKeyValue);
							}
							else
							{
								arrayMap.put(newKey, newKeyValue);
							}
						}
					}
				}

				// Keys are written only after every element has been read, and an empty array adds
				// nothing.
				for (String mainKey : arrayMap.keySet())
				{
					helpdeskColumns.setProperty(mainKey, arrayMap.get(mainKey));
				}
			}
		}
		catch (Exception ex)
		{
			LOG.log(Level.SEVERE, "Error in getInnerJsonArray ", ex);
		}
	}
}
