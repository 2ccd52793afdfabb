/*
 * Talks to a remote ITOM service over HTTPS to push password changes, force a sync, register this
 * server, ask whether it is configured, remove an account mapping and delete the integration. Each
 * method builds its endpoint from getITOMBasicParams, opens its own HttpURLConnection, applies
 * connect and read timeouts from system properties, and sends a POST. The JSON reply is read from
 * the input stream or, for error statuses, the error stream, then parsed with json-simple and
 * checked for a Boolean isSuccess. The logger is the only shared state, and exceptions inside the
 * try blocks are logged and turned into false, a status code or nothing.
 */
package com.adventnet.passtrix.integrations.itom;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLException;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ITOMConnector {

	/**
	 * Shared by every method and the only static state the class keeps.
	 */
	private static Logger log = Logger.getLogger(ITOMConnector.class.getName());

	/* This method is called to update password changes to ITOM */
	
	public static boolean syncPasswordToITOM(String hostName, int portNo, String apiKey, Long accountId, String password) {
		OutputStream outputStream = null;
		BufferedWriter writer = null;
		BufferedReader reader = null;
		HttpURLConnection connection = null;

		try {

			String basicParams = getITOMBasicParams(hostName, portNo);
			// The new password travels in the form body written below rather than in the URL, so
			// the trailing "?" leaves an empty query string.
			URL url = new URL(basicParams + "/changePassword?");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			
			// Both timeouts default to 10000 ms and are replaced only when the property is
			// non-null and all digits. For example, "30000" gives 30 s, while "30s" or "-1" keeps
			// the default. A digit string beyond the int range makes parseInt throw, and the catch
			// below turns that into false. The same block appears in each request method.
			int connTimeOut = 10000;
	        String cTimeout = PasstrixliteUtil.getSystemProperty("connection.timeout");
	        if(cTimeout != null && ClientUtil.validateInput("[0-9]+", cTimeout)){
	            connTimeOut = Integer.parseInt(cTimeout);
	        }
	        int readTimeOut = 10000;
	        String rTimeout = PasstrixliteUtil.getSystemProperty("read.timeout");
	        if(rTimeout != null && ClientUtil.validateInput("[0-9]+", rTimeout)){
	            readTimeOut = Integer.parseInt(rTimeout);
	        }
	        
	        connection.setConnectTimeout(connTimeOut);
	        connection.setReadTimeout(readTimeOut);

			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Each value is URL-encoded so that a & or = in the key or password cannot split the
			// form; "a&b" is sent as "a%26b". A null accountId is sent as the text "null", and a
			// null apiKey or password makes encode throw, so the method returns false.
			String formData = "apiKey=" + URLEncoder.encode(apiKey, "UTF-8") + "&account_id="
					+ URLEncoder.encode(String.valueOf(accountId), "UTF-8") + "&new_password="
					+ URLEncoder.encode(password, "UTF-8");

			// The body must be written and flushed before getResponseCode, which completes the
			// request. setDoOutput(true) above is what allows getOutputStream on this connection.
			outputStream = connection.getOutputStream();
			writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
			writer.write(formData);
			writer.flush();

			// Statuses of 400 and above carry their body on the error stream, so the reader is
			// chosen by status; both branches feed the same JSON parsing.
			if (connection.getResponseCode() >= 400) {
				log.log(Level.FINEST, "[ITOM APP SYNCPASSWORDTOITOM][RESPONSECODE][FAILED]:{0}", connection.getResponseCode());
				reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8));
			} else {
				log.log(Level.FINEST, "[ITOM APP SYNCPASSWORDTOITOM][RESPONSECODE][SUCCESS]:{0}", connection.getResponseCode());
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
			}

			JSONParser jsonParser = new JSONParser();
			// The reply must be a JSON object. An array fails the cast below and unparsable text
			// makes parse throw, and both end in false through the catch.
			Object parseObj = jsonParser.parse(reader);
			JSONObject responseData = (JSONObject) parseObj;
			log.log(Level.FINEST, "[ITOM APP SYNCPASSWORDTOITOM][RESPONSE]:{0}", responseData.toString());

			if (!responseData.containsKey("isSuccess")) {
				return false;
			}

			// equals(true) compares with Boolean.TRUE, so only a JSON boolean true succeeds. The
			// string "true" gives false, and a key present with a null value throws, which also
			// ends in false.
			return responseData.get("isSuccess").equals(true);

		} catch (Exception e) {
			log.log(Level.WARNING, "syncPasswordToITOM method", e);
			log.log(Level.WARNING, e.getMessage(), e);
			return false;
		} finally {
			// Cleanup runs on every path, including both early returns.
			if (connection != null) {
				connection.disconnect();
			}
			PMPUtils.safeClose(reader);
			PMPUtils.safeClose(outputStream);
			PMPUtils.safeClose(writer);
		}
	}

	/**
	 * Asks ITOM to force a sync and only logs the outcome. The method returns nothing and logs
	 * then drops any exception, so the caller learns nothing. The API key goes into the query
	 * string unencoded, and no request body is sent.
	 */
	public static void syncPasswordNotifyITOM(String hostName, int port, String apiKey) {
		BufferedReader reader = null;
		HttpURLConnection connection = null;

		try {
			StringBuilder urlBuilder = new StringBuilder();
			String basicParams = getITOMBasicParams(hostName, port);
			urlBuilder.append(basicParams + "/forceSync?");
			urlBuilder.append("apiKey=");
			urlBuilder.append(apiKey);

			URL url = new URL(urlBuilder.toString());
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			
			int connTimeOut = 10000;
	        String cTimeout = PasstrixliteUtil.getSystemProperty("connection.timeout");
	        if(cTimeout != null && ClientUtil.validateInput("[0-9]+", cTimeout)){
	            connTimeOut = Integer.parseInt(cTimeout);
	        }
	        int readTimeOut = 10000;
	        String rTimeout = PasstrixliteUtil.getSystemProperty("read.timeout");
	        if(rTimeout != null && ClientUtil.validateInput("[0-9]+", rTimeout)){
	            readTimeOut = Integer.parseInt(rTimeout);
	        }
	        
	        connection.setConnectTimeout(connTimeOut);
	        connection.setReadTimeout(readTimeOut);

			// No explicit connect() is made here; getResponseCode sends the request itself.
			if (connection.getResponseCode() >= 400) {
				log.log(Level.INFO, "[ITOM APP SYNCPASSWORDNOTIFYITOM][RESPONSECODE][FAILED]:{0}", connection.getResponseCode());
				reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), "UTF-8"));
			} else {
				log.log(Level.FINEST, "[ITOM APP SYNCPASSWORDNOTIFYITOM][RESPONSECODE][SUCCESS]:{0}", connection.getResponseCode());
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			}

			JSONParser jsonParser = new JSONParser();
			Object parseObj = jsonParser.parse(reader);
			JSONObject responseData = (JSONObject) parseObj;
			log.log(Level.FINEST, "[ITOM APP SYNCPASSWORDTOITOM][RESPONSE]:{0}", responseData.toString());

			// A true isSuccess only produces a log line; a missing key, false or any other value
			// is ignored.
			if (responseData.containsKey("isSuccess")) {
				if (responseData.get("isSuccess").equals(true)) {
					log.log(Level.WARNING, "Success", "SUCCESS");
				}
			}

		} catch (Exception e) {
			log.log(Level.WARNING, "Error in syncPasswordNotifyITOM:{0}", e.getMessage());
		} finally {
			PMPUtils.safeClose(reader);
			if (connection != null) {
				connection.disconnect();
			}
		}

	}

	/**
	 * Registers this server with ITOM and returns true only when the reply has a Boolean isSuccess
	 * of true. The query carries the API key, a fixed https protocol, the service name, this
	 * server's name and port, the sync flag, the app server name and, only when pamAuthToken is
	 * non-null, the token. Of these, only the app server name is URL-encoded.
	 */
	public static boolean configureITOMFromPMP(IntegrationDetails details, String pamAuthToken) {
		BufferedReader reader = null;
		HttpURLConnection connection = null;

		try {
			StringBuilder urlBuilder = new StringBuilder();
			String basicParams = getITOMBasicParams(details.getHostName(), details.getPort());
			// A null app server name makes URLEncoder.encode throw, and the catch turns that into
			// false before any request is sent.
			String appServerName = URLEncoder.encode(details.getAppServerName(), "UTF-8");
			boolean syncStatus = details.isSyncStatus();
			String PAMHostname = ClientUtil.getServerName();
			String PAMPort = String.valueOf(ClientUtil.getServerPort());
			urlBuilder.append(basicParams + "/configureCP?");
			urlBuilder.append("apiKey=");
			urlBuilder.append(details.getApiKey());
			urlBuilder.append("&protocol=https");
			urlBuilder.append("&service_name=");
			urlBuilder.append(FeatureEditionMapper.isPAM() ? "PAM360" : "PMP"); // PAM360 or PMP
			urlBuilder.append("&server_name=");
			urlBuilder.append(PAMHostname); // PAM host name
			urlBuilder.append("&server_port=");
			urlBuilder.append(PAMPort); // PAM server port
			urlBuilder.append("&enabled=");
			urlBuilder.append(syncStatus); // enable sync status true/false
			if (pamAuthToken != null) {
				urlBuilder.append("&auth_token=");
				urlBuilder.append(pamAuthToken);
			}
			urlBuilder.append("&app_server_name=");
			urlBuilder.append(appServerName);

			URL url = new URL(urlBuilder.toString());
			connection = (HttpURLConnection) url.openConnection();

			connection.setRequestMethod("POST");
			
			int connTimeOut = 10000;
	        String cTimeout = PasstrixliteUtil.getSystemProperty("connection.timeout");
	        if(cTimeout != null && ClientUtil.validateInput("[0-9]+", cTimeout)){
	            connTimeOut = Integer.parseInt(cTimeout);
	        }
	        int readTimeOut = 10000;
	        String rTimeout = PasstrixliteUtil.getSystemProperty("read.timeout");
	        if(rTimeout != null && ClientUtil.validateInput("[0-9]+", rTimeout)){
	            readTimeOut = Integer.parseInt(rTimeout);
	        }
	        
	        connection.setConnectTimeout(connTimeOut);
	        connection.setReadTimeout(readTimeOut);

			reader = null;

			if (connection.getResponseCode() >= 400) {
				log.log(Level.INFO, "[ITOM APP DETAILS][UPDATE][RESPONSECODE][FAILED]:{0}",
						connection.getResponseCode());
				reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), "UTF-8"));
			} else {
				log.log(Level.FINEST, "[ITOM APP DETAILS][UPDATE][RESPONSECODE][SUCCESS]:{0}",
						connection.getResponseCode());
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			}

			JSONParser jsonParser = new JSONParser();
			Object parseObj = jsonParser.parse(reader);
			JSONObject responseData = (JSONObject) parseObj;
			log.log(Level.FINEST, "[ITOM APP DETAILS][UPDATE][RESPONSE]:{0}", responseData.toString());

			// Any other reply, including a missing key or a non-Boolean value, reaches the false
			// below. Exceptions reach the false after the finally block.
			if (responseData.containsKey("isSuccess")) {
				if (responseData.get("isSuccess").equals(true)) {
					return true;
				}
			}

			return false;
		} catch (Exception e) {
			log.log(Level.WARNING, "Exception in configureITOMFromPMP API method");
			log.log(Level.WARNING, e.getMessage(), e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			PMPUtils.safeClose(reader);
		}
		return false;
	}

	/**
	 * Reports ITOM's view of this server's configuration as an IntegrationDataHandler code. For a
	 * 2xx reply with isSuccess true and a cp_configured key, false gives NOT_CONFIGURED and any
	 * other value gives SUCCESS_CONFIGURED, while isSuccess false gives FAILURE. Unknown host,
	 * refused connection and timeout give UNKNOWN_HOST, SSL errors give SSL_EXCEPTION_RESULT, and
	 * anything else leaves FAILURE.
	 */
	public static Integer isPMPConfiguredInITOM(String hostName, int port, String apiKey) {
		BufferedReader reader = null;
		HttpURLConnection connection = null;

		StringBuilder urlBuilder = new StringBuilder();
		String basicParams = getITOMBasicParams(hostName, port);
		urlBuilder.append(basicParams + "/isCPConfigured?");
		urlBuilder.append("apiKey=");
		urlBuilder.append(apiKey);
		// FAILURE is returned whenever no branch or catch sets something else.
		Integer result = IntegrationDataHandler.FAILURE;
		try {
			URL url = new URL(urlBuilder.toString());
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			
			int connTimeOut = 10000;
	        String cTimeout = PasstrixliteUtil.getSystemProperty("connection.timeout");
	        if(cTimeout != null && ClientUtil.validateInput("[0-9]+", cTimeout)){
	            connTimeOut = Integer.parseInt(cTimeout);
	        }
	        int readTimeOut = 10000;
	        String rTimeout = PasstrixliteUtil.getSystemProperty("read.timeout");
	        if(rTimeout != null && ClientUtil.validateInput("[0-9]+", rTimeout)){
	            readTimeOut = Integer.parseInt(rTimeout);
	        }
	        
	        connection.setConnectTimeout(connTimeOut);
	        connection.setReadTimeout(readTimeOut);
			connection.connect();
			int responseCode = connection.getResponseCode();

			// Only 200 through 299 count as success here, so a 3xx reply takes the failure path;
			// the other methods split at 400 instead.
			if (responseCode < HttpURLConnection.HTTP_MULT_CHOICE && responseCode >= HttpURLConnection.HTTP_OK) {
				JSONParser jsonParser = new JSONParser();
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));

				Object parseObj = null;
				parseObj = jsonParser.parse(reader);

				JSONObject responseData = (JSONObject) parseObj;
				log.log(Level.SEVERE, "[ITOM APP ISPMPCONFIGUREDINITOM][RESPONSE]:{0}", responseData.toString());

				if (responseData.containsKey("isSuccess")) {
					if (responseData.get("isSuccess").equals(true) && responseData.containsKey("cp_configured")) {
						if (responseData.get("cp_configured").equals(false)) {
							return IntegrationDataHandler.NOT_CONFIGURED;
						} else {
							return IntegrationDataHandler.SUCCESS_CONFIGURED;
						}
					} else if (responseData.get("isSuccess").equals(false)) {
						return IntegrationDataHandler.FAILURE;
					}
				}
			}

			// Reached for non-2xx statuses and for 2xx replies that lack the expected keys. The
			// error body is read only to be logged, so the result comes from FAILURE or from the
			// catch blocks below.
			log.log(Level.INFO, "[ITOM APP ISPMPCONFIGUREDINITOM][FAILED][RESPONSE CODE]:{0}",
					connection.getResponseCode());
			reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), "UTF-8"));
			JSONParser jsonParser = new JSONParser();
			Object parseObj = jsonParser.parse(reader);
			log.log(Level.FINEST, "[ITOM APP ISPMPCONFIGUREDINITOM][RESPONSE]:{0}", parseObj.toString());

		} catch (UnknownHostException ex) {
			// These handlers catch IOException subclasses, and Java requires them to come before
			// the broader IOException clause. That order is what lets them map to UNKNOWN_HOST or
			// SSL_EXCEPTION_RESULT.
			log.log(Level.WARNING, ex.getMessage(), ex);
			result = IntegrationDataHandler.UNKNOWN_HOST;
		} catch (ConnectException ex) {
			log.log(Level.WARNING, ex.getMessage(), ex);
			result = IntegrationDataHandler.UNKNOWN_HOST;
		} catch (SocketTimeoutException ex) {
			log.log(Level.WARNING, ex.getMessage(), ex);
			result = IntegrationDataHandler.UNKNOWN_HOST;
		} catch (javax.net.ssl.SSLException ex) {
			log.log(Level.WARNING, ex.getMessage(), ex);
			result = IntegrationDataHandler.SSL_EXCEPTION_RESULT;
		} catch (MalformedURLException e) {
			log.log(Level.SEVERE, e.getMessage(), e);
		} catch (IOException e) {
			log.log(Level.SEVERE, e.getMessage(), e);
		} catch (Exception e) {
			log.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			PMPUtils.safeClose(reader);
		}
		return result;
	}

	private static String getITOMBasicParams(String hostName, int port) {
		String basicParams = "https://" + hostName + ":" + port + "/pam/api/cp/v1";
		return basicParams;
	}

	/**
	 * Package-private: asks ITOM to remove an account mapping by posting the API key and account
	 * id as a URL-encoded form body. The reply is only parsed and logged, and exceptions are
	 * logged and dropped, so the caller cannot tell whether the removal succeeded.
	 */
	static void deleteAccountMappingNotifyToITOM(String itomHostName, Integer portNo, String apiKey,
			Long accountId) {
		OutputStream outputStream = null;
		BufferedWriter writer = null;
		BufferedReader reader = null;
		HttpURLConnection connection = null;

		try {

			// portNo is an Integer unboxed for getITOMBasicParams, so a null port throws here
			// inside the try and is only logged.
			String basicParams = getITOMBasicParams(itomHostName, portNo);
			URL url = new URL(basicParams + "/removeAccount?");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			
			int connTimeOut = 10000;
	        String cTimeout = PasstrixliteUtil.getSystemProperty("connection.timeout");
	        if(cTimeout != null && ClientUtil.validateInput("[0-9]+", cTimeout)){
	            connTimeOut = Integer.parseInt(cTimeout);
	        }
	        int readTimeOut = 10000;
	        String rTimeout = PasstrixliteUtil.getSystemProperty("read.timeout");
	        if(rTimeout != null && ClientUtil.validateInput("[0-9]+", rTimeout)){
	            readTimeOut = Integer.parseInt(rTimeout);
	        }
	        
	        connection.setConnectTimeout(connTimeOut);
	        connection.setReadTimeout(readTimeOut);

			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			String formData = "apiKey=" + URLEncoder.encode(apiKey, "UTF-8") + "&account_id="
					+ URLEncoder.encode(String.valueOf(accountId), "UTF-8");

			outputStream = connection.getOutputStream();
			writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
			writer.write(formData);
			writer.flush();

			if (connection.getResponseCode() >= 400) {
				log.log(Level.INFO, "[ITOM APP DELETEACCOUNTMAPPING][RESPONSECODE][FAILED]:{0}", connection.getResponseCode());
				reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8));
			} else {
				log.log(Level.FINEST, "[ITOM APP DELETEACCOUNTMAPPING][RESPONSECODE][SUCCESS]:{0}", connection.getResponseCode());
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
			}

			JSONParser jsonParser = new JSONParser();
			Object parseObj = jsonParser.parse(reader);
			JSONObject responseData = (JSONObject) parseObj;
			log.log(Level.FINEST, "[ITOM APP DELETEACCOUNTMAPPING][RESPONSE]:{0}", responseData.toString());

		} catch (Exception e) {
			log.log(Level.WARNING, "syncPasswordToITOM method", e);
			log.log(Level.WARNING, e.getMessage(), e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			PMPUtils.safeClose(reader);
			PMPUtils.safeClose(outputStream);
			PMPUtils.safeClose(writer);
		}
	}

	/**
	 * Asks ITOM to drop the integration and returns an IntegrationDataHandler code.
	 */
	public static Integer deleteITOMIntegration(String hostName, int port, String apiKey) {
		BufferedReader reader = null;
		HttpURLConnection connection = null;

		StringBuilder urlBuilder = new StringBuilder();
		String basicParams = getITOMBasicParams(hostName, port);
		urlBuilder.append(basicParams + "/delete?");
		urlBuilder.append("apiKey=");
		urlBuilder.append(apiKey);
		// Nothing in the try block changes this value, so any completed exchange, even a 2xx
		// reply, returns FAILURE; only an exception changes it, to UNKNOWN_HOST.
		Integer result = IntegrationDataHandler.FAILURE;
		try {

			URL url = new URL(urlBuilder.toString());
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			
			int connTimeOut = 10000;
	        String cTimeout = PasstrixliteUtil.getSystemProperty("connection.timeout");
	        if(cTimeout != null && ClientUtil.validateInput("[0-9]+", cTimeout)){
	            connTimeOut = Integer.parseInt(cTimeout);
	        }
	        int readTimeOut = 10000;
	        String rTimeout = PasstrixliteUtil.getSystemProperty("read.timeout");
	        if(rTimeout != null && ClientUtil.validateInput("[0-9]+", rTimeout)){
	            readTimeOut = Integer.parseInt(rTimeout);
	        }
	        
	        connection.setConnectTimeout(connTimeOut);
	        connection.setReadTimeout(readTimeOut);
			connection.connect();
			int responseCode = connection.getResponseCode();

			// Any status below 400, including 3xx, is read from the normal input stream.
			if (responseCode >= 400) {
				log.log(Level.INFO, "[ITOM APP DELETEINTEGRATION][RESPONSECODE][FAILED]:{0}", connection.getResponseCode());
				reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8));
			} else {
				log.log(Level.FINEST, "[ITOM APP DELETEINTEGRATION][RESPONSECODE][SUCCESS]:{0}", connection.getResponseCode());
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
			}

			JSONParser jsonParser = new JSONParser();
			Object parseObj = jsonParser.parse(reader);
			JSONObject responseData = (JSONObject) parseObj;
			log.log(Level.FINEST, "[ITOM APP DELETEINTEGRATION][RESPONSE]:{0}", responseData.toString());

		} catch (Exception ex) {
			log.log(Level.WARNING, ex.getMessage(), ex);
			// Every exception here, including SSL and JSON parse errors, maps to UNKNOWN_HOST,
			// with no separate SSL result as in isPMPConfiguredInITOM.
			result = IntegrationDataHandler.UNKNOWN_HOST;
		} finally {
			PMPUtils.safeClose(reader);
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}

}
