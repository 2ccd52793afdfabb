/*
 * Stores, masks and uses each organization's SMS gateway settings, which deliver one-time
 * passwords by text message. Every lookup filters the Ptrx_SMSAPISettings table by the
 * organization id held in the current thread, so callers must run where that id is set, and only
 * the first matching row is used. Settings travel as a JSON string. getSMSSettingDetailsforUI
 * replaces secret values with a placeholder before they reach the screen, and
 * updateHiddenCredFromDB puts the stored secrets back whenever that masked JSON returns for saving
 * or sending. sendHTTPMessage then builds a vendor-specific POST from the restored settings and
 * the user's mobile number, which is read from Ptrx_AaaContactInfo.
 */
package com.adventnet.passtrix.twofactor;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProxyServerUtil;
import com.adventnet.passtrix.twofactor.multifactor.constants.APISettings;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;
import org.json.simple.parser.JSONParser;

public class PMPSMSUtils {
	
	private static Logger logger = Logger.getLogger(com.adventnet.passtrix.twofactor.PMPSMSUtils.class.getName());
	/**
	 * Placeholder written over secret values shown to the UI. updateHiddenCredFromDB treats a
	 * value equal to exactly this string as unchanged and restores the stored value, so masking
	 * and restoring must use the same text.
	 */
	private static String hiddenStr="*******";
	/**
	 * JSON keys in the stored settings that hold credentials. The same list drives masking in
	 * getSMSSettingDetailsforUI and restoring in updateHiddenCredFromDB, so a new secret key must
	 * be listed here for both to apply.
	 */
	private static final String CRED_SECRET_KEYS[] = {"SMPP_SERVERNAME","SMPP_PASSWORD","ACCOUNT_SID","AUTH_TOKEN","AUTHKEY","FLOW_ID","APIKEY","TEMPLATE_ID","API_TOKEN"};

	/**
	 * Returns the stored settings with every listed secret replaced by the placeholder. An empty
	 * object (no row) is returned as is. Any parse or lookup failure is logged and yields null
	 * rather than an exception.
	 */
	public static JSONObject getSMSSettingDetailsforUI() throws Exception {
		JSONObject details = getSMSSettingDetails();
		try {
                    if(!details.isEmpty()){
                        String apiSettings = (String) details.get(APISettings.APISETTINGS.toString());
                        JSONParser parser=new JSONParser();
                        org.json.simple.JSONObject api_Settings=(org.json.simple.JSONObject)parser.parse(apiSettings);
						for(int i=0; i < CRED_SECRET_KEYS.length ; i++){
								 // The test is a substring search on the raw JSON text, so a key
								 // is masked whenever its name appears anywhere in it; the
								 // placeholder is then written under that key in the parsed
								 // object.
								 if(apiSettings.contains(CRED_SECRET_KEYS[i])){
								     api_Settings.put(CRED_SECRET_KEYS[i], hiddenStr);   
								 }
						}
                        // The masked object replaces the raw string, so callers of this method
                        // never receive the real secrets; getSMSSettingCredforUI is the separate
                        // path for revealing one value.
                        details.put("APISETTINGS", api_Settings.toString());	
                    }
                    return details;
		} catch (Exception exp) {
                    logger.log(Level.INFO, exp.getMessage());
		}
		return null;
	}
	
	/**
	 * Reveals one stored secret on request. The UI name in cred is mapped to its JSON key; three
	 * names (apikey, clickapikey and msgbirdapikey) all read APIKEY. The value is HTML-encoded
	 * before return. The response keeps result false and has no value when there is no row, the
	 * name is unknown, or the stored value is missing or empty.
	 */
	public static JSONObject getSMSSettingCredforUI(String cred) throws Exception {
		JSONObject response = new JSONObject();
        response.put("result", false);
		
		if(cred != null || "".equals(cred)){
			logger.log(Level.INFO, "Admin requested for vendor credential ::",cred);
			String orgId = PasstrixliteUtil.getMspConnector().getOrgIdFromThreadLocal();
			Criteria cri = new Criteria(new Column("Ptrx_SMSAPISettings", "ORGANIZATIONID"), orgId, 0);
			DataObject dobj = PersistenceHandler.getObjects("Ptrx_SMSAPISettings",cri);
			if (dobj.containsTable("Ptrx_SMSAPISettings")) {
				Row apiRow=dobj.getFirstRow("Ptrx_SMSAPISettings");
				if(apiRow != null){
					String apiString = (String) apiRow.get("API_SETTINGS");
					JSONParser parser = new JSONParser();
					org.json.simple.JSONObject apiObject = (org.json.simple.JSONObject) parser.parse(apiString);
					String creddata = "";
					if("smppServerName".equals(cred)){
						creddata = (String) apiObject.get("SMPP_SERVERNAME");
					} else if ("smppPassword".equals(cred)){
						creddata = (String) apiObject.get("SMPP_PASSWORD");
					} else if ("accountsid".equals(cred)){
						creddata = (String) apiObject.get("ACCOUNT_SID");
					} else if ("authKey".equals(cred)){
						creddata = (String) apiObject.get("AUTHKEY");
					} else if ("flow_id".equals(cred)){
						creddata = (String) apiObject.get("FLOW_ID");
					} else if ("apikey".equals(cred)){
						creddata = (String) apiObject.get("APIKEY");
					}else if ("template_id".equals(cred)){
						creddata = (String) apiObject.get("TEMPLATE_ID");
					} else if ("clickapikey".equals(cred)){
						creddata = (String) apiObject.get("APIKEY");
					} else if ("apitoken".equals(cred)){
						creddata = (String) apiObject.get("API_TOKEN");
					} else if ("msgbirdapikey".equals(cred)){
						creddata = (String) apiObject.get("APIKEY");
					}

					if(creddata != null && !"".equals(creddata)){
						response.put("result", true);
						response.put("value", PasstrixliteUtil.encodeHTML(creddata));
					}
				}
			}
		}
		return response;
}
	
	/**
	 * Reads the organization's row into PROVIDERNAME, APISETTINGS and URL. URL is copied only when
	 * API_SETTINGS is present and is otherwise set to an empty string. With no row, or on any
	 * logged failure, the result is an empty object, which sendHTTPMessageNew and
	 * getSMSSettingDetailsforUI test with isEmpty.
	 */
	public static JSONObject getSMSSettingDetails() throws Exception {
		JSONObject details = new JSONObject();
		try {
			String orgId = PasstrixliteUtil.getMspConnector().getOrgIdFromThreadLocal();
			Criteria cri = new Criteria(new Column("Ptrx_SMSAPISettings", "ORGANIZATIONID"), orgId, 0);
			DataObject dobj = PersistenceHandler.getObjects("Ptrx_SMSAPISettings",cri);
			if (dobj.containsTable("Ptrx_SMSAPISettings")) {
				Row apiRow=dobj.getFirstRow("Ptrx_SMSAPISettings");
				if(apiRow != null){
					details.put("PROVIDERNAME", apiRow.get("PROVIDER_NAME"));
					details.put("APISETTINGS", apiRow.get("API_SETTINGS"));
					if(apiRow.get("API_SETTINGS") != null){
						details.put("URL", apiRow.get("URL"));
					} else {
						details.put("URL", "");
					}
				}
			}
		} catch (Exception e) {
                    logger.log(Level.INFO, e.getMessage());
		}
       return details;
	}
	
	/**
	 * Returns the stored provider name, or null when the organization has no row or the lookup
	 * fails.
	 */
	public static String getSMSProviderName() throws Exception {
		String providerName = null;
		try {
			String orgId = PasstrixliteUtil.getMspConnector().getOrgIdFromThreadLocal();
			Criteria cri = new Criteria(new Column("Ptrx_SMSAPISettings", "ORGANIZATIONID"), orgId, 0);
			DataObject dobj = PersistenceHandler.getObjects("Ptrx_SMSAPISettings",cri);
			Row apiRow=null;
			if (dobj.containsTable("Ptrx_SMSAPISettings")) {
				apiRow=dobj.getFirstRow("Ptrx_SMSAPISettings");
			}
			if(apiRow != null){
				providerName = (String) apiRow.get("PROVIDER_NAME");	
			}
		} catch (Exception e) {
                    logger.log(Level.INFO, e.getMessage());
		}
       return providerName;
	}
	
	/**
	 * Builds the number to send to from the user's contact row. Spaces are stripped from the
	 * mobile. A mobile that already contains "+" is returned as is; otherwise the country code is
	 * prefixed. For example, country code "+91" and mobile "98 7654 3210" give "+919876543210",
	 * while mobile "+44 7700 900123" returns "+447700900123". An empty string comes back when
	 * there is no row or no mobile.
	 */
	public static String getMobileNumOfUser(Long userId) throws Exception {
		String mobNum ="";
		String countrycode ="";
		String userNum ="";
		DataObject contactGroupDO = null;
				try {
					SelectQuery query = new SelectQueryImpl(new Table("Ptrx_AaaContactInfo"));
					query.addSelectColumn(Column.getColumn("Ptrx_AaaContactInfo", "USERID"));
					query.addSelectColumn(Column.getColumn("Ptrx_AaaContactInfo", "MOBILE_COUNTRYCODE"));
					query.addSelectColumn(Column.getColumn("Ptrx_AaaContactInfo", "MOBILE"));
					Criteria crit = new Criteria(Column.getColumn("Ptrx_AaaContactInfo", "USERID"), userId, 0);
					query.setCriteria(crit);
					contactGroupDO = PersistenceHandler.persistence.get(query);
					if (contactGroupDO.containsTable("Ptrx_AaaContactInfo")) {
						Row detailsRow = contactGroupDO.getFirstRow("Ptrx_AaaContactInfo");
						countrycode = (String) detailsRow.get("MOBILE_COUNTRYCODE");
						mobNum = (String) detailsRow.get("MOBILE");
					}
					// A null column becomes "" here, so the checks below treat a missing mobile
					// and an empty one alike.
					mobNum = mobNum == null ? "" : mobNum.replaceAll(" ", "");
				}catch (DataAccessException e) {
                    logger.log(Level.INFO, e.getMessage());
				}
				if(mobNum != null && !"".equals(mobNum)
						&& mobNum.indexOf("+") != -1){
					return mobNum;
				}
				// A null country code passes this test, because only the empty string fails it,
				// and the mobile alone is then used. An empty country code instead leaves the
				// result as "" even when a mobile exists.
				if(!"".equals(countrycode)
                    && !"".equals(mobNum)){
					if(countrycode != null){
						userNum   = countrycode + mobNum;
					} else{
						userNum   = mobNum;
					}
				}
		return userNum;
	}
	
	/**
	 * Sends the OTP using the organization's saved settings: it reads them, resolves the user's
	 * number and delegates. It returns false without sending when no settings row exists.
	 */
	public static boolean sendHTTPMessageNew(Long userId,String jscookei) throws Exception {
		boolean smsSent = false; 
		JSONObject httpsDetails = getSMSSettingDetails();
		if(!httpsDetails.isEmpty()) {
			String apiSettings = (String) httpsDetails.get(APISettings.APISETTINGS.toString());
			String url="";
			if(httpsDetails.has(APISettings.URL.toString())){
				url = (String) httpsDetails.get(APISettings.URL.toString());
			}
			String mobNumber = getMobileNumOfUser(userId);
			smsSent = sendHTTPMessage( userId, jscookei,url,apiSettings,mobNumber);
		}
		return smsSent;
	}
	
	/**
	 * Sends a message using settings and a number supplied by the caller instead of the saved
	 * ones. jscookei is null and the test flag is passed through to the OTP builders. Masked
	 * secrets in smsSettings are still restored inside sendHTTPMessage.
	 */
	public static boolean testSMSOTP(Long userId,String url,String smsSettings, String mobile) throws Exception {
		boolean smsSent = false; 
		smsSent = sendHTTPMessage( userId,null,url,smsSettings,mobile, true);
		return smsSent;
	}
	
	public static boolean sendHTTPMessage(Long userId,String jscookei, String urlStr, String apiSettings,String mobNumber) throws Exception {
		return sendHTTPMessage(userId,jscookei,urlStr,apiSettings, mobNumber, false);
	}
	
	/**
	 * Checks the number, restores masked secrets, builds the message and posts it to the
	 * configured vendor. It returns true only after the vendor answered with a non-error status.
	 * An unusable number, an empty message or any exception inside the request block returns
	 * false, while parse errors before that block propagate.
	 */
	public static boolean sendHTTPMessage(Long userId,String jscookei, String urlStr, String apiSettings,String mobNumber, Boolean testcase) throws Exception {
		boolean smsSent = false; 
			// A number containing "null" is rejected as well, which catches a null value that was
			// concatenated into the string.
			if(mobNumber != null && !"".equals(mobNumber)
					&& !mobNumber.contains("null") ){
			// Secrets must be restored before parsing; otherwise the placeholder itself would be
			// sent to the vendor as the key or token.
			apiSettings = updateHiddenCredFromDB(apiSettings);
			JSONParser parser=new JSONParser();
			org.json.simple.JSONObject api_Settings=(org.json.simple.JSONObject)parser.parse(apiSettings);
			String vendor = (String) api_Settings.get(APISettings.VENDOR.toString());
			String custm_msg = (String) api_Settings.get(APISettings.CUSTOM_MESSAGE.toString());
			String message = SMSTwoFactorPassword.otpMessage(userId, jscookei,custm_msg, testcase);
			if(message!= null && !message.equals("")){
				// The message is URL-encoded once here, before any vendor branch, so every branch
				// below, including those that build JSON bodies, receives the encoded text.
				message = URLEncoder.encode(message, "UTF-8");
			HttpURLConnection conn = null;
			URL url;
			String data ="";
			try {
                            if ("MSG91".equals(vendor)) {
                             url = new URL("https://api.msg91.com/api/v5/flow/");
					conn = ProxyServerUtil.getHTTPURLConnection(url);
					conn.setRequestProperty("Content-Type", "application/json");
					conn.setRequestProperty("authkey", (String) api_Settings.get("AUTHKEY"));
					JSONObject jObj = new JSONObject();
					jObj.put("flow_id", (String) api_Settings.get("FLOW_ID"));
					jObj.put("sender", (String) api_Settings.get("SENDER"));
					jObj.put("mobiles", mobNumber);
					// This vendor receives the OTP value itself for its flow template, not the
					// composed message text.
					jObj.put("OTP", SMSTwoFactorPassword.getotp(userId,jscookei,testcase));
					data = jObj.toString();
					} else if ("TextLocal".equals(vendor)) {
                                    final String apiKey = (String) api_Settings.get("APIKEY");
									final String sender = (String) api_Settings.get("SENDER");
									String templateId = (String) api_Settings.get("TEMPLATE_ID");
									url = new URL("https://api.textlocal.in/send/");
									conn = ProxyServerUtil.getHTTPURLConnection(url);
									// Form-encoded body in which each field goes through
									// URLEncoder. A missing key, sender or template id makes
									// encode throw, and the catch turns that into false.
									data = "apikey=" + URLEncoder.encode(apiKey, "UTF-8") + "&numbers=" + URLEncoder.encode(mobNumber, "UTF-8")+ "&sender=" + URLEncoder.encode(sender, "UTF-8")+ "&message=" + URLEncoder.encode(message, "UTF-8")+ "&template_id=" + URLEncoder.encode(templateId, "UTF-8");
					} else if ("Twilio".equals(vendor)) {
							final String ACCOUNT_SID = (String)api_Settings.get("ACCOUNT_SID");
							final String AUTH_TOKEN = (String)api_Settings.get("AUTH_TOKEN");
							final String twiliourl = "https://api.twilio.com/2010-04-01/Accounts/" + ACCOUNT_SID + "/Messages.json";
							url = new URL(twiliourl);
							conn = ProxyServerUtil.getHTTPURLConnection(url);
							// HTTP Basic credentials are the account SID and auth token joined by
							// a colon and Base64-encoded using the platform default charset.
							final String auth = ACCOUNT_SID + ":" + AUTH_TOKEN;
							String encodedAuth = Base64.getEncoder().encodeToString(auth.getBytes());
							conn.setRequestProperty("Authorization", "Basic " + encodedAuth);
							conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
							final String from = (String)api_Settings.get("SENDER");
							// These values are concatenated into the form body without further
							// encoding; only the message carries the earlier URL encoding.
							data = "To=" + mobNumber +
										   "&From=" + from +
										   "&Body=" + message;
							} else if ("Clickatell".equals(vendor)) {
								String apiKey = (String) api_Settings.get("APIKEY");
								final String clickStr = "https://platform.clickatell.com/messages";
								url = new URL(clickStr);
								conn = ProxyServerUtil.getHTTPURLConnection(url);
								conn.setRequestProperty("Authorization", "Bearer " + apiKey);
								conn.setRequestProperty("Content-Type", "application/json");
								JSONObject jObj = new JSONObject();
								jObj.put("to",mobNumber);
								jObj.put("content", message);
								data = jObj.toString();
							} else if ("SmsMagic".equals(vendor)) {
						    
									final String apiToken = (String) api_Settings.get("API_TOKEN");
									final String sender = (String) api_Settings.get("SENDER");
									url = new URL("https://api.sms-magic.com/v1/sms/send");
									conn = ProxyServerUtil.getHTTPURLConnection(url);
									conn.setRequestProperty("Authorization", "Bearer "+apiToken);
									conn.setRequestProperty("Content-Type", "application/json");
									final JSONObject jObj = new JSONObject();
									jObj.put("to",mobNumber);
									jObj.put("message",message);
									jObj.put("sender",sender);
									data = jObj.toString();
							} else if ("MessageBird".equals(vendor)) {
									String apikey = (String) api_Settings.get("APIKEY");
									String originator = (String) api_Settings.get("SENDER");
									final URL urls = new URL("https://rest.messagebird.com/messages");
									conn = ProxyServerUtil.getHTTPURLConnection(urls);
									conn.setRequestProperty("Authorization", "AccessKey " + apikey);
									conn.setRequestProperty("Content-Type", "application/json");
									JSONObject jObj = new JSONObject();
									final String[] recep = {mobNumber};
									jObj.put("recipients",recep);
									jObj.put("body", message);
									jObj.put("originator", originator);
									data = jObj.toString();
							} else if ("Other".equals(vendor)) {
								// The custom vendor reads its endpoint from the URL entry inside
								// the settings JSON.
								String urlstr = (String) api_Settings.get(APISettings.URL.toString());
								url = new URL(urlstr);
								conn = ProxyServerUtil.getHTTPURLConnection(url);
								String requestHdr = (String) api_Settings.get(APISettings.REQUEST_HEADER.toString());
								String params = (String) api_Settings.get(APISettings.PARAMS.toString());
								// REQUEST_HEADER holds headers as name=value pairs joined by "&".
								// Only Authorization and Content-Type are applied, and
								// Content-Type falls back to application/json.
								HashMap rmap = getVendorParams(requestHdr);
								String auth = (String) rmap.get("Authorization");
								// A Basic header given as plain text is encoded here. "Basic
								// user:pass" loses its first six characters ("Basic "), and the
								// rest is Base64-encoded, giving "Basic dXNlcjpwYXNz".
								if(auth != null && auth.indexOf("Basic ")!=-1) {
									auth = auth.substring(6, auth.length());
									auth = "Basic " + Base64.getEncoder().encodeToString(auth.getBytes());
								}
								if(auth != null) {
									conn.setRequestProperty("Authorization", auth);
								}
								if(rmap.containsKey("Content-Type")){
									conn.setRequestProperty("Content-Type", (String) rmap.get("Content-Type"));
								} else {
									conn.setRequestProperty("Content-Type", "application/json");
								}
								// %TO% and %MESSAGE% in the PARAMS template are replaced with the
								// number and the encoded message, and the result is sent unchanged
								// as the body. For example, "to=%TO%&text=%MESSAGE%" with
								// "+15550100" becomes "to=+15550100&text=" followed by the encoded
								// message.
								if(params.contains("%TO%")){
									params = params.replaceAll("\\%TO\\%", mobNumber);
								}
								if(params.contains("%MESSAGE%")){
									params = params.replaceAll("\\%MESSAGE\\%", message);
								}
								data = params;
							}
						// Shared by every branch. If the vendor matched none of them, conn is
						// still null, so this call throws and the catch returns false; the finally
						// block then has nothing to disconnect.
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						OutputStream ostrm  = conn.getOutputStream();
						// The body is written using the platform default charset.
						ostrm.write(data.getBytes());
						ostrm.flush();
						ostrm.close();

						// Opening the input stream is what waits for the response.
						// HttpURLConnection throws an IOException here for a status of 400 or
						// above, so reaching the next lines means the vendor answered with a lower
						// status. The response body itself is never read.
						BufferedReader brdr = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						brdr.close();
						logger.log(Level.INFO, "SMS OTP sent through :",vendor);
						smsSent = true;
			} catch(Exception exc) {
				logger.log(Level.SEVERE, "SMS OTP Exception :", exc);
				return false;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			}else{
				logger.log(Level.INFO, "Message is empty, not sending SMS.");	
				return false;
			}
		} else {
				logger.log(Level.INFO, I18NUserUtil.getMsg("java.admin.twofactor.user.mobileno.doesnot.exit", userId.toString()));	
				return false;
		}
		return smsSent; 
	}
	
	/**
	 * Parses "a=b&c=d" into the map {a=b, c=d}. Each pair is split on every "=", so a value is cut
	 * off at a second "=", and a pair with no "=" makes the index access throw.
	 */
	public static HashMap getVendorParams(String paramStr) throws Exception {
		HashMap hmap= new HashMap();
		String[] paramArr=paramStr.split("&");
		for(String param:paramArr){
			String[] paramKey=param.split("=");
			hmap.put(paramKey[0], paramKey[1]);
		}
		return hmap;
	}
	/**
	 * Accepts settings without a custom message. When one is set, it must contain the %OTP% tag
	 * and be no longer than SMSTwoFactorPassword.MESSAGE_LENGTH. Both checks run, so each failure
	 * is logged, and either one makes the result false. Invalid JSON throws from the parser
	 * instead.
	 */
	public static Boolean validateApiSettings(String apiSettings) throws Exception {
		Boolean valid = true;
		JSONParser parser=new JSONParser();
		org.json.simple.JSONObject api_Settings=(org.json.simple.JSONObject)parser.parse(apiSettings);
		String vendor = (String) api_Settings.get(APISettings.VENDOR.toString());
		String params = (String) api_Settings.get(APISettings.PARAMS.toString());
		String custm_msg = (String) api_Settings.get(APISettings.CUSTOM_MESSAGE.toString());
		if(custm_msg != null && !"".equals(custm_msg)) {
			if(!custm_msg.contains("%OTP%")){
				logger.log(Level.INFO, "custm_msg does not have OTP tag.");	
				valid = false; 
			} 
			if(custm_msg.length() > SMSTwoFactorPassword.MESSAGE_LENGTH){
				logger.log(Level.INFO, "custm_msg char size:",custm_msg.length());	
				valid = false; 
			}
		} else {
			valid = true;
		}
		return valid;
	}
	
	// Restores masked credential values with the ones stored for the organization
	public static String updateHiddenCredFromDB(String apiSettings) throws Exception{
		// Nothing is looked up unless the placeholder occurs somewhere in the text. With no stored
		// row, the masked text is returned unchanged.
		if(apiSettings.contains(hiddenStr)){
			String orgId = PasstrixliteUtil.getMspConnector().getOrgIdFromThreadLocal();
			Criteria cri = new Criteria(new Column("Ptrx_SMSAPISettings", "ORGANIZATIONID"), orgId, 0);
			DataObject dobj = PersistenceHandler.getObjects("Ptrx_SMSAPISettings",cri);
			if (dobj.containsTable("Ptrx_SMSAPISettings")) {
				Row smsRow=dobj.getFirstRow("Ptrx_SMSAPISettings");
				String oldapiSettings = (String) smsRow.get("API_SETTINGS");
				JSONParser parser=new JSONParser();
				org.json.simple.JSONObject oldapi_Settings=(org.json.simple.JSONObject)parser.parse(oldapiSettings);
				JSONObject api_Settings=new JSONObject(apiSettings);
				
				Iterator<String> keys = api_Settings.keys();
				List list = Arrays.asList(CRED_SECRET_KEYS);
				while( keys.hasNext() ){
					String key = keys.next();
					// Only listed secret keys whose value is exactly the placeholder are replaced,
					// so a secret the user retyped is kept. If the stored settings lack that key,
					// null is put, which org.json treats as removing the key.
					if(list.contains(key)){
						if(hiddenStr.equals((String)api_Settings.get(key))){
							api_Settings.put(key, (String)oldapi_Settings.get(key));
						}
					}
				}
				apiSettings = api_Settings.toString();	
			}
		}
		return apiSettings;
	}
	
	/**
	 * Saves the organization's settings after validation and returns false only when validation
	 * fails; database errors propagate. An existing row is updated in place. Otherwise a new row
	 * tagged with the organization id is added. Either way, PersistenceHandler.update writes the
	 * data object.
	 */
	public static Boolean setSMSSettingDetails(String providerName, String url,String apiSettings) throws Exception {
		Boolean result = false;
		if(!validateApiSettings(apiSettings)){
			return false;
		}
		String orgId = PasstrixliteUtil.getMspConnector().getOrgIdFromThreadLocal();
		Criteria cri = new Criteria(new Column("Ptrx_SMSAPISettings", "ORGANIZATIONID"), orgId, 0);
		DataObject dobj = PersistenceHandler.getObjects("Ptrx_SMSAPISettings",cri);
		if (dobj.containsTable("Ptrx_SMSAPISettings")) {
			Row smsRow=dobj.getFirstRow("Ptrx_SMSAPISettings");
			smsRow.set("PROVIDER_NAME",providerName);
			// The URL column is written only for the Other provider; for any other provider, an
			// existing row keeps whatever URL it already held.
			if("Other".equals(providerName) && ( url != null || !"".equals(url))){
					smsRow.set("URL", url);
				}
			// Masked secrets coming back from the UI are replaced with the stored ones before
			// saving. The insert branch below has no stored row to restore from.
			apiSettings = updateHiddenCredFromDB(apiSettings);
			smsRow.set("API_SETTINGS",apiSettings);
			dobj.updateRow(smsRow);
		} else {
			dobj = PersistenceHandler.getNewDO();
			Row smsRow=new Row("Ptrx_SMSAPISettings");
			smsRow.set("PROVIDER_NAME",providerName);
			if("Other".equals(providerName) && (url != null || !"".equals(url))){
					smsRow.set("URL", url);
				}
			smsRow.set("API_SETTINGS", apiSettings.toString());
			smsRow.set("ORGANIZATIONID", orgId);
			dobj.addRow(smsRow);
		}
		PersistenceHandler.update(dobj);
		result = true;
        return result;
	}
	
	
	/**
	 * Returns the user's mobile with all but the last four characters replaced by X; for example,
	 * "9876543210" becomes "XXXXXX3210". The regex "." matches any character, so spaces and "+"
	 * are masked too. An empty string comes back for a null user, a missing row or an empty
	 * mobile. The mobile needs at least four characters for the substring bounds to hold.
	 */
	public static String getMaskedMobileNumOfUser(Long userId) throws Exception {
                    String mobNum ="";
                    String userNum ="";
                    if(userId != null){
                    try {
                        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_AaaContactInfo"));
                        query.addSelectColumn(Column.getColumn("Ptrx_AaaContactInfo", "USERID"));
                        query.addSelectColumn(Column.getColumn("Ptrx_AaaContactInfo", "MOBILE"));
                        Criteria crit = new Criteria(Column.getColumn("Ptrx_AaaContactInfo", "USERID"), userId, 0);
                        query.setCriteria(crit);
                        DataObject contactGroupDO = PersistenceHandler.persistence.get(query);
                        if (contactGroupDO.containsTable("Ptrx_AaaContactInfo")) {
                            Row detailsRow = contactGroupDO.getFirstRow("Ptrx_AaaContactInfo");
                            mobNum = (String) detailsRow.get("MOBILE");
                        }
                    }catch (DataAccessException e) {
                    logger.log(Level.INFO, e.getMessage());
                    }
                    int digits = 4;
                    if(mobNum != null && !"".equals(mobNum)){
                        String maskedPart = mobNum.substring(0,mobNum.length() - digits).replaceAll(".", "X");
                        return maskedPart + mobNum.substring(mobNum.length() - digits);
                    }
    }
    return userNum;
    }
	
}
