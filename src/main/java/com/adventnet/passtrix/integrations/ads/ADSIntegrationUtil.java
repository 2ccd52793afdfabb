/*
 * Manages the integration records for external products and the domain data synced from the
 * product tagged ADSSP. Product rows are read from ADSProductDetails joined with ADSProducts by
 * tag. Enable and disable requests are sent through ADSFConnector.meoneAccess.updateProdSettings,
 * and each outcome is audited. After a successful ADSSP setup, the domain list is fetched over
 * REST and merged into Ptrx_ADSSP_DomainDetails. Ptrx_ADSSP_PMP_DomainMapping links a resource and
 * account to one of those domains, so updateDomainPasswordInADSSP can push a changed password to
 * that domain. Also holds helpers for language update jobs, ending recorded RDP sessions and an
 * HTTPS reachability probe.
 */
package com.adventnet.passtrix.integrations.ads;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.action.HandshakeManager;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.runnable.UserLanguageUpdateJob;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.Threads.PMPRunnablePriority;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADSIntegrationUtil {
	private static Logger logger = Logger.getLogger(ADSIntegrationUtil.class.getName());
	/**
	 * Compared against the productName passed to configureADSFProductDetails to decide whether the
	 * response gets id ADSSP and whether domain sync runs.
	 */
	public static final String ADSSP_NAME = "ManageEngine ADSelfService Plus";

	/**
	 * Returns null when no details row exists for the tag, or when MSP mode is on but no MSP org
	 * is bound to the current thread. Otherwise returns the first matching row as JSON. Callers
	 * cast PRODUCT_ID to Long and PORT to Integer, so the stored column types must match those
	 * casts.
	 */
	public static JSONObject getProductDetailsFromADSF(String productName) throws DataAccessException, JSONException {
		JSONObject productDetails = null;

		// The same gate is used in configureADSFProductDetails and getProductURLFromADSF: proceed
		// when MSP is off, or when it is on and an org is set for this thread.
		if (!MSPUtil.isMSPEnabled || (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread())) {
			SelectQuery query = new SelectQueryImpl(new Table("ADSProductDetails"));
			query.addSelectColumn(new Column("ADSProductDetails", "*"));
			query.addJoin(new Join("ADSProductDetails", "ADSProducts", new String[] { "PRODUCT_ID" },
					new String[] { "PRODUCT_ID" }, 2));

			SelectQuery query1 = new SelectQueryImpl(new Table("ADSProducts"));
			query1.addSelectColumn(new Column("ADSProducts", "*"));

			Criteria crit = new Criteria(new Column("ADSProducts", "TAG_NAME"), productName, 0);
			query.setCriteria(crit);
			query1.setCriteria(crit);

			// Two reads are made because PRODUCT_NAME lives in ADSProducts, while the joined query
			// selects only ADSProductDetails columns.
			DataObject dataObj1 = PersistenceHandler.persistence.get(query1);
			DataObject dataObj = PersistenceHandler.persistence.get(query);

			if (dataObj.containsTable("ADSProductDetails")) {
				Row rw = dataObj.getFirstRow("ADSProductDetails");
				productDetails = new JSONObject();
				productDetails.put("PRODUCT_ID", rw.get("PRODUCT_ID"));
				productDetails.put("HOST", rw.get("HOST"));
				productDetails.put("PORT", rw.get("PORT"));
				// The comparison is case-sensitive, so a stored protocol of "https" yields false.
				productDetails.put("ISHTTPS", "HTTPS".equals(rw.get("PROTOCOL")));
				productDetails.put("IS_REMOTELY_HOSTED", rw.get("IS_REMOTELY_HOSTED"));
				if (rw.get("USERNAME") != null) {
					productDetails.put("USERNAME", rw.get("USERNAME"));
				} else {
					productDetails.put("USERNAME", "");
				}
				// The stored password is never copied into the result; the field is always empty.
				productDetails.put("PASSWORD", "");
				productDetails.put("IS_INTEGRATED", rw.get("IS_INTEGRATED"));

				// PRODUCT_NAME is added only when a details row was found, so a result without
				// that key cannot occur here.
				if (dataObj1.containsTable("ADSProducts")) {
					Row r = dataObj1.getFirstRow("ADSProducts");
					productDetails.put("PRODUCT_NAME", r.get("PRODUCT_NAME"));
				}
			}

		}

		return productDetails;
	}

	/**
	 * The message and reason start as the failure text and change only after updateProdSettings
	 * returns. If the MSP gate fails, the request is left unprocessed and the response carries
	 * status false with the failure message. The response fields are built after the try block, so
	 * a JSON result is returned even when configuration throws.
	 */
	public static JSONObject configureADSFProductDetails(HttpServletRequest request, String adsfProtocol, String productName)
			throws Exception {
		JSONObject json = new JSONObject();
		boolean status=false;
		String message=I18NUserUtil.getMsg("java.webApi.External_integrations.App_update_failed", new String[] { productName });
		String reason=I18NUserUtil.getMsg("java.webApi.External_integrations.App_update_failed", new String[] { productName });
		String userName = PasstrixliteUtil.getUserName(request);
		String ipAddress = ClientUtil.getRemoteHost(request);
		try {
			if (!MSPUtil.isMSPEnabled || (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread())) {
				String adsfHostname = request.getParameter("HOST");
				String adsfPort = request.getParameter("PORT");

				String adsfUsername = request.getParameter("USERNAME");
				String adsfPassword = request.getParameter("PASSWORD");
				// A host counts as remote when its canonical name differs, ignoring case, from
				// this machine's canonical name. For example, "localhost" normally resolves to the
				// local machine's name and is treated as local. An unresolvable host throws
				// UnknownHostException, which the catch turns into a failure audit.
				String localHostCN = InetAddress.getLocalHost().getCanonicalHostName();
				boolean isRemotelyHosted = !(InetAddress.getByName(adsfHostname).getCanonicalHostName()
						.equalsIgnoreCase(localHostCN));
				// Remote products require both username and password; for local hosts, empty
				// credentials are forwarded as they are.
				if (isRemotelyHosted && (adsfUsername.isEmpty() || adsfPassword.isEmpty())) {
					if("ManageEngine Log360 UEBA".equals(productName)){
						message = I18NUserUtil.getMsg("java.integrations.UEBA.Remote_PasswordNeeded");
					}else{
						message = I18NUserUtil.getMsg("java.admin.ADSSP_Integration.UserName_and_password");
					}
				} else {
					String updateType = "add";
					Properties settings = new Properties();
					settings.put("HOST", adsfHostname);
					settings.put("PORT", adsfPort);
					settings.put("PROTOCOL", adsfProtocol);
					settings.put("CONTEXT", "");
					settings.put("UPDATE_TYPE", updateType);
					settings.put("PRODUCT_NAME", productName);
					settings.put("USERNAME", adsfUsername);
					settings.put("PASSWORD", adsfPassword);
					// The UPDATE_TYPE value "add" tells updateProdSettings to register or refresh
					// the product; the disable path sends "remove" instead.
					ADSFConnector.meoneAccess.updateProdSettings(request, settings);
					status=true;
					message=I18NUserUtil.getMsg("java.Api.External_App_Settings_updated", new String[] { productName });
					reason=I18NUserUtil.getMsg("java.Api.External_App_Settings_updated", new String[] { productName });
					PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
							I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.mESettingsUpdated,reason);
				}
			}
		} catch (Exception e) {
			// Any failure, including host resolution or the connector call, is logged and audited
			// as a failed update. The reason audited is the failure text unless the exception came
			// after the success text was set.
			Logger.getLogger(ADSIntegrationUtil.class.getName()).log(Level.SEVERE, e.getMessage(), e);
			PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
					I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.mESettingsUpdateFailed, reason);
		}
		json.put("message", message);
		if (ADSSP_NAME.equals(productName)) {
			json.put("id", "ADSSP");
			// Domain sync runs whenever the ADSSP product name is given, whatever the status.
			// fetchAdsspDomainDetails returns null when the product is not stored, so a failed
			// setup usually skips the merge.
			JSONArray adsspDomainDetails = fetchAdsspDomainDetails();
			if (adsspDomainDetails != null) {
				updateADSSPDomainDetailsInPMP(adsspDomainDetails, userName, ipAddress);
			}
		} else if("ManageEngine EventLog Analyzer".equals(productName)){
			json.put("id", "ELA");
		}	else if("ManageEngine Log360 UEBA".equals(productName)){
			json.put("id", "LOG360UEBA");
		}
		json.put("status", status);
		json.put("isDisable", false);
		json.put("isCloseDialog", true);
		json.put("className", "ci_integ enabled");
		return json;
	}

	/**
	 * appTagName is the tag (such as ADSSP), not the display name used by
	 * configureADSFProductDetails. When no details row exists for the tag, nothing is sent and
	 * status stays true. The returned JSON flips isDisable to true and the class to the configure
	 * state.
	 */
	public static JSONObject disableADSFProductDetails(HttpServletRequest request, String appTagName, String protocol)
			throws Exception {
		JSONObject json = new JSONObject();
		boolean status = true;
		String uiProductName = "";
		String message = "";
		message = I18NUserUtil.getMsg("java.Api.External_App_Disable", new String[] { appTagName });
		String loginUser = PasstrixliteUtil.getUserName(request);
		String ipAddress = ClientUtil.getRemoteHost(request);
		try {
			JSONObject productDetails = ADSIntegrationUtil.getProductDetailsFromADSF(appTagName);
			if (productDetails != null) {
				String adsspHost = productDetails.getString("HOST");
				// A direct cast: it throws ClassCastException if the stored PORT is not an
				// Integer, which is then reported as a failure.
				Integer adsspPort = (Integer) productDetails.get("PORT");
				String productName = productDetails.getString("PRODUCT_NAME");
				String updateType = "remove";
				String localHostCN = InetAddress.getLocalHost().getCanonicalHostName();
				boolean isRemotelyHosted = !(InetAddress.getByName(adsspHost).getCanonicalHostName()
						.equalsIgnoreCase(localHostCN));
				Properties settings = new Properties();
				settings.setProperty("HOST", adsspHost);
				settings.setProperty("PORT", adsspPort.toString());
				settings.setProperty("PROTOCOL", protocol);
				settings.setProperty("CONTEXT", "");
				settings.setProperty("UPDATE_TYPE", updateType);
				settings.setProperty("PRODUCT_NAME", productName);
				// Only the ADSSP, ELA and LOG360UEBA tags forward credentials from the request;
				// other tags send the settings without them.
				if(appTagName.equals("LOG360UEBA") || appTagName.equals("ADSSP") || appTagName.equals("ELA")){
					settings.put("USERNAME", request.getParameter("USERNAME"));
					settings.put("PASSWORD", request.getParameter("PASSWORD"));	
				}
				ADSFConnector.meoneAccess.updateProdSettings(request, settings);
				message = I18NUserUtil.getMsg("java.Api.External_App_Disable", new String[] { productName });
				PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
						I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.mESettingsUpdated,
						message);
			}
		} catch (Exception e) {
			Logger.getLogger(ADSIntegrationUtil.class.getName()).log(Level.SEVERE, e.getMessage(), e);
			// For the three remote-capable tags, a generic remote failure message is used. Other
			// tags format the failure text with uiProductName, which is still empty at this point.
			if(appTagName.equals("LOG360UEBA") || appTagName.equals("ADSSP") || appTagName.equals("ELA")){
				message = I18NUserUtil.getMsg("java.webApi.External_integrations.RemoteApp_update_failed");
			}else{
				message = I18NUserUtil.getMsg("java.webApi.External_integrations.App_update_failed",
						new String[] { uiProductName });
			}
			status = false;
			PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
					I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.mESettingsUpdateFailed,
					message);
		}
		if ("ADSSP".equals(appTagName)) {
			json.put("id", "ADSSP");
			// Stored ADSSP domains are deleted for an ADSSP disable even if the removal call
			// failed above; existing domain mappings are left as they are.
			PersistenceHandler.persistence.delete(new DeleteQueryImpl("Ptrx_ADSSP_DomainDetails"));
		} else if("ELA".equals(appTagName)){
			json.put("id", "ELA");
		}	else if("LOG360UEBA".equals(appTagName)){
			json.put("id", "LOG360UEBA");
		}
		json.put("message", message);
		json.put("status", status);
		json.put("className", "ci_integ configure");
		json.put("isDisable", true);

		return json;
	}

	/**
	 * Returns null in every failing case: the product is not stored, the response is null, STATUS
	 * is not SUCCESS (ignoring case), DOMAINS is empty, or an exception occurred. So a non-null
	 * result always has at least one entry. For example, {"STATUS":"success","DOMAINS":[]} yields
	 * null.
	 */
	public static JSONArray fetchAdsspDomainDetails() throws Exception {
		try {
			JSONObject productDetails = getProductDetailsFromADSF("ADSSP");
			if (productDetails == null) {
				return null;
			}
			// No parameters are needed for the fetch call; an empty Properties is passed.
			Properties param = new Properties();
			String responseText = ADSFConnector.meoneAccess.getRESTAPIresponse((Long) productDetails.get("PRODUCT_ID"),
					"ADSSP_DOMAIN_FETCH_API", param);
			logger.log(Level.FINEST, "response text : " + responseText);
			if (responseText == null) {
				return null;
			}
			JSONObject responseJson = new JSONObject(responseText);
			if (!"SUCCESS".equalsIgnoreCase(responseJson.optString("STATUS"))) {
				return null;
			}
			JSONArray domains = responseJson.getJSONArray("DOMAINS");
			if (domains.length() <= 0) {
				return null;
			}
			return domains;
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Merges the fetched domains into the stored table, using DOMAIN_FLAT_NAME as the key. Each
	 * entry is inserted or updated in the in-memory DataObject, and a single persistence.update
	 * writes all changes at the end. If that write throws, nothing is audited and false is
	 * returned. Each entry must have DOMAIN_FLAT_NAME and DOMAIN_DISPLAY_NAME; a missing key
	 * throws and aborts the whole merge. USER_NAME defaults to an empty string.
	 */
	public static boolean updateADSSPDomainDetailsInPMP(JSONArray adsspDomainDetails, String loggedInUser,
			String ipAddress) {
		try {
			// Loads every stored domain row with no criteria, so matching and deletion below work
			// against the full table.
			DataObject domainDO = PersistenceHandler.getObjects("Ptrx_ADSSP_DomainDetails", null);
			ArrayList<String> domainNameList = new ArrayList<String>();
			for (int i = 0; i < adsspDomainDetails.length(); i++) {
				JSONObject domainDetail = adsspDomainDetails.getJSONObject(i);
				String domainName = domainDetail.getString("DOMAIN_FLAT_NAME");
				Row rw = domainDO.getRow("Ptrx_ADSSP_DomainDetails", new Criteria(new Column("Ptrx_ADSSP_DomainDetails", "DOMAINNAME"), domainName, 0));
				if (rw == null) {
					rw = new Row("Ptrx_ADSSP_DomainDetails");
					rw.set("DOMAINNAME", domainDetail.getString("DOMAIN_FLAT_NAME"));
					rw.set("DISPLAY_NAME", domainDetail.getString("DOMAIN_DISPLAY_NAME"));
					rw.set("USERNAME", domainDetail.optString("USER_NAME", ""));
					domainDO.addRow(rw);
				} else {
					rw.set("DOMAINNAME", domainDetail.getString("DOMAIN_FLAT_NAME"));
					rw.set("DISPLAY_NAME", domainDetail.getString("DOMAIN_DISPLAY_NAME"));
					rw.set("USERNAME", domainDetail.optString("USER_NAME", ""));
					domainDO.updateRow(rw);
				}
				// The names collected here are the full set that survives the delete below.
				domainNameList.add(domainName);
			}
			// drop domains that are no longer returned by ADSSP
			domainDO.deleteRows("Ptrx_ADSSP_DomainDetails", new Criteria(new Column("Ptrx_ADSSP_DomainDetails", "DOMAINNAME"), domainNameList.toArray(), 9));
			PersistenceHandler.persistence.update(domainDO);
			PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
					I18NUtil.getMsg("java.AddAccountAction.NA"), loggedInUser, ipAddress, AuditConstants.mESettingsUpdated,
					I18NUserUtil.getMsg("java.AuditReason.ADSSP_Domains_Fetched_success"));
			return true;
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Lists every stored domain. SELECTED is set only on the row whose DOMAIN_ID equals
	 * selectedDomainId, so a null or unknown id marks none. Any error is logged and whatever was
	 * collected so far is returned, which may be an empty array.
	 */
	public static JSONArray getADSSPDomainDetails(Long selectedDomainId) {
		JSONArray domainArray = new JSONArray();
		try {

			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ADSSP_DomainDetails", null);
			if (dataObj.containsTable("Ptrx_ADSSP_DomainDetails")) {
				Iterator it = dataObj.getRows("Ptrx_ADSSP_DomainDetails");
				while (it.hasNext()) {
					Row rw = (Row) it.next();
					JSONObject domainDetail = new JSONObject();
					Long domainId = (Long) rw.get("DOMAIN_ID");
					domainDetail.put("DOMAIN_ID", domainId);
					domainDetail.put("DOMAIN_NAME", rw.get("DOMAINNAME"));
					domainDetail.put("DISPLAY_NAME", rw.get("DISPLAY_NAME"));
					domainDetail.put("USERNAME", rw.get("USERNAME"));
					if (domainId.equals(selectedDomainId)) {
						domainDetail.put("SELECTED", true);
					}
					domainArray.put(domainDetail);
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		return domainArray;
	}

	/**
	 * Returns the first mapping row for the resource, or an empty object when there is none or the
	 * read fails. Callers must therefore check for the DOMAIN_ID key rather than for null.
	 */
	public static JSONObject getADSSPDomainMappingDetails(String resourceId) {
		JSONObject domainMapping = new JSONObject();
		try {
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ADSSP_PMP_DomainMapping", new Criteria(new Column("Ptrx_ADSSP_PMP_DomainMapping", "RESOURCEID"), resourceId, 0));
			if (dataObj.containsTable("Ptrx_ADSSP_PMP_DomainMapping")) {
				Row rw = dataObj.getFirstRow("Ptrx_ADSSP_PMP_DomainMapping");
				domainMapping.put("DOMAIN_ID", rw.get("DOMAIN_ID"));
				domainMapping.put("RESOURCE_ID", rw.get("RESOURCEID"));
				domainMapping.put("ACCOUNT_ID", rw.get("ACCOUNTID"));
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		return domainMapping;
	}

	/**
	 * Keeps at most one mapping per resource. An existing mapping has DOMAIN_ID, RESOURCEID and
	 * ACCOUNTID set to the given values.
	 */
	public static boolean updateADSSPDomainMapping(Long domainId, Long resourceId, Long accountId) {
		Criteria crit = new Criteria(new Column("Ptrx_ADSSP_PMP_DomainMapping", "RESOURCEID"), resourceId, 0);
		try {
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ADSSP_PMP_DomainMapping", crit);
			Row adsspRow;
			if (dataObj.containsTable("Ptrx_ADSSP_PMP_DomainMapping")) {
				adsspRow = dataObj.getFirstRow("Ptrx_ADSSP_PMP_DomainMapping");
				adsspRow.set("DOMAIN_ID", domainId);
				adsspRow.set("RESOURCEID", resourceId);
				adsspRow.set("ACCOUNTID", accountId);
				dataObj.updateRow(adsspRow);
			} else {
				adsspRow = new Row("Ptrx_ADSSP_PMP_DomainMapping");
				adsspRow.set("DOMAIN_ID", domainId);
				adsspRow.set("RESOURCEID", resourceId);
				adsspRow.set("ACCOUNTID", accountId);
				dataObj.addRow(adsspRow);
			}
			// One update call persists either the changed row or the new one; on failure the
			// mapping is left unchanged and false is returned.
			PersistenceHandler.update(dataObj);
			return true;
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Deletes every mapping row for the resource; a resource with no mapping still returns true.
	 */
	public static boolean deleteADSSPDomainMapping(Long resourceId) {
		try {
			PersistenceHandler.persistence.delete(new Criteria(new Column("Ptrx_ADSSP_PMP_DomainMapping", "RESOURCEID"), resourceId, 0));
			return true;
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Pushes a password to the domain mapped to this resource and account. The join limits domain
	 * rows to those mapped with both ids, and only the first such row is used. Returns true once
	 * the update API call returns without throwing, whatever the response text says. It returns
	 * false when the ADSSP product or the mapping is missing, or on any exception.
	 */
	public static boolean updateDomainPasswordInADSSP(Long resourceId, Long accountId, String password) {
		boolean isResetDone = false;
		try {
			logger.log(Level.FINEST, "Going to check whether ADSSP details configured for password reset ");
			JSONObject productDetails = getProductDetailsFromADSF("ADSSP");
			if (productDetails != null) {
				SelectQuery query = new SelectQueryImpl(new Table("Ptrx_ADSSP_DomainDetails"));
				query.addSelectColumn(new Column("Ptrx_ADSSP_DomainDetails", "*"));
				query.addJoin(new Join("Ptrx_ADSSP_DomainDetails", "Ptrx_ADSSP_PMP_DomainMapping", new String[] { "DOMAIN_ID" },
						new String[] { "DOMAIN_ID" }, 2));
				Criteria crit = new Criteria(new Column("Ptrx_ADSSP_PMP_DomainMapping", "RESOURCEID"), resourceId, 0);
				crit = crit.and(new Criteria(new Column("Ptrx_ADSSP_PMP_DomainMapping", "ACCOUNTID"), accountId, 0));
				query.setCriteria(crit);
				DataObject dataObj = PersistenceHandler.persistence.get(query);
				logger.log(Level.FINEST, "Checking whether ADSSP domain mapping done for this resource : " + dataObj);
				if (dataObj.containsTable("Ptrx_ADSSP_DomainDetails")) {
					logger.log(Level.FINEST, "Going to update password in ADSSP server");
					Row adsspRow = dataObj.getFirstRow("Ptrx_ADSSP_DomainDetails");
					String domainName = (String) adsspRow.get("DOMAINNAME");
					String userName = (String) adsspRow.get("USERNAME");
					JSONArray domainArray = new JSONArray();
					JSONObject domainDetails = new JSONObject();
					domainDetails.put("DOMAIN_NAME", domainName);
					domainDetails.put("USER_NAME", userName);
					domainDetails.put("USER_PASSWORD", password);
					domainArray.put(domainDetails);
					Properties param = new Properties();
					// The API expects a DOMAINS array even for one domain, so a single-element
					// array is sent.
					param.put("DOMAINS", domainArray);
					// The audit is written before the remote call and records the mapped domain
					// user, with "localhost" as the address, so it is written even if the call
					// then fails.
					PersistenceHandler.resourceAudit(PersistenceHandler.getResourceName(resourceId), PMPUtils.getAccountName(accountId), userName, "localhost",
							AuditConstants.adsspPasswordResetTriggered, AuditConstants.adsspPasswordResetTriggered);
					String responseText = ADSFConnector.meoneAccess.getRESTAPIresponse((Long) productDetails.get("PRODUCT_ID"),
							"ADSSP_DOMAIN_UPDATE_API", param);
					logger.log(Level.FINEST, "response text from ADSSP for updatePassword call : ", responseText);
					isResetDone = true;
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while updating password in ADSSP", e);
		}
		return isResetDone;

	}

    public static String getProductURLFromADSF(String productName){
        try{
        	StringBuilder productURL = new StringBuilder();
			if(!MSPUtil.isMSPEnabled || (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread())){
				SelectQuery query = new SelectQueryImpl(new Table("ADSProductDetails"));
				query.addSelectColumn(new Column("ADSProductDetails", "*"));
				query.addJoin(new Join("ADSProductDetails", "ADSProducts", new String[] { "PRODUCT_ID" }, new String[] { "PRODUCT_ID" }, 2));

				SelectQuery query1 = new SelectQueryImpl(new Table("ADSProducts"));
				query1.addSelectColumn(new Column("ADSProducts", "*"));

				Criteria crit = new Criteria(new Column("ADSProducts", "TAG_NAME"), productName, 0);
				query.setCriteria(crit);
				query1.setCriteria(crit);

				PersistenceHandler.persistence.get(query1);
				DataObject dataObj = PersistenceHandler.persistence.get(query);
				if (dataObj.containsTable("ADSProductDetails"))
				{
					Row currentRow = dataObj.getFirstRow("ADSProductDetails");
					// A null PROTOCOL throws here and falls into the catch, giving an empty
					// string.
					productURL.append(currentRow.get("PROTOCOL").toString().toLowerCase()+"://");
					productURL.append((String)currentRow.get("HOST"));
					productURL.append(":");
					productURL.append(currentRow.get("PORT"));
				}
			}
			return productURL.toString();
        }catch(Exception ex)
		{
			logger.log(Level.SEVERE, "Exception while getProductURLFromADSF", ex);
			return "";
			
		}
    }

	/**
	 * Queues the language update job only when the thread's org id equals the MSP org id; for any
	 * other org, nothing happens. The thread-local org id must be set before calling, since it is
	 * dereferenced directly.
	 */
	public static void updateAllUserLanguage(String langCode) throws Exception{
		String orgId = MSPUtil.getOrgIdFromThreadLocal();
		if(orgId.equals(MSPUtil.getMSPOrgId().toString())){
		    PMPJSON jobProperties = new PMPJSON();
		    jobProperties.put("LANGUAGE_CODE", langCode);
		    UserLanguageUpdateJob job = new UserLanguageUpdateJob(jobProperties);
		    job.setPriority(PMPRunnablePriority.ANONYMOUS);
		    PasstrixAPIFactory.getThreadsApi().postNewJob(job, 1L);
		}
	}

	/**
	 * Finds every recorded session whose audit entry belongs to the given SSO session, then ends
	 * each one through HandshakeManager. Each termination has its own try, so one failing session
	 * does not stop the rest.
	 */
	public static void terminateRDPSessions(String userJSessionId){
		try
		{
			// The SSO session id is first turned into the numeric SESSION_ID that Ptrx_UserAudit
			// stores.
			Long userSessionId = AuditUtils.getSessionIdFromSSO(userJSessionId);
			SelectQuery query = new SelectQueryImpl(new Table("Ptrx_UserAudit"));
			query.addJoin(new Join("Ptrx_UserAudit", "Ptrx_RecordedSessionInfo", new String[]{"AUDITID"}, new String[]{"AUDITID"}, 2));
			query.addSelectColumn(new Column("Ptrx_UserAudit", "AUDITID"));
			query.addSelectColumn(new Column("Ptrx_RecordedSessionInfo", "*"));
			Criteria crit = new Criteria(new Column("Ptrx_UserAudit", "SESSION_ID"), userSessionId, 0);
			query.setCriteria(crit);
			DataObject dataObj = PersistenceHandler.persistence.get(query);
			logger.log(Level.FINEST, "Trying to fetch all RDP sessions take in "+userSessionId+" user session");
			if (dataObj.containsTable("Ptrx_RecordedSessionInfo"))
			{
				Iterator it = dataObj.getRows("Ptrx_RecordedSessionInfo");
				while (it.hasNext())
				{
					Row rw = (Row)it.next();
					String sessionId = (String)rw.get("SESSIONID");
					try
					{
						logger.log(Level.FINEST, "Going to terminate a RDP sessions with"+sessionId+" sessionId");
						HandshakeManager.manager.terminateSession(sessionId);
						logger.log(Level.FINEST, "Session with Id - "+sessionId+" terminated successfully");
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other lookups, this filters on PRODUCT_NAME rather than TAG_NAME, so callers must
	 * pass the display name. It returns true when at least one details row joins to that product
	 * and false on no match or any error.
	 */
	public static boolean isADSFProductIntegrated(String productName){      
		try {
			SelectQuery selectQuery = new SelectQueryImpl(new Table("ADSPRODUCTDETAILS"));
			selectQuery.addJoin(new Join("ADSPRODUCTDETAILS","ADSPRODUCTS", new String[]{"PRODUCT_ID"}, new String[] {"PRODUCT_ID"},2));
			selectQuery.addSelectColumn(new Column("ADSPRODUCTDETAILS","*"));
			Criteria crit = new Criteria(new Column("ADSPRODUCTS","PRODUCT_NAME"), productName, 0);
			selectQuery.setCriteria(crit);               
			DataObject dataObj = PersistenceHandler.persistence.get(selectQuery);
			if (dataObj.containsTable("ADSPRODUCTDETAILS"))
			{
				logger.log(Level.INFO, "{0} is Integrated", productName);
			}
			else 
			{
				return false;
			}
		}catch(Exception ex){
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			return false;
		}
		return true;
	}

	/**
	 * Allows only letters, digits, dots, underscores and hyphens, with an optional colon and one
	 * to five digits. Bracketed IPv6 literals and embedded credentials therefore never match.
	 */
	private static final java.util.regex.Pattern PROBE_AUTHORITY =
			java.util.regex.Pattern.compile("^[A-Za-z0-9._-]+(:[0-9]{1,5})?$");

	// only plain https://host[:port] targets without credentials, path, query or fragment are probed
	private static boolean isProbeTargetAllowed(String url) {
		try {
			java.net.URI uri = new java.net.URI(url);
			if (!"https".equalsIgnoreCase(uri.getScheme())) {
				return false;
			}
			if (uri.getRawUserInfo() != null || uri.getRawQuery() != null
					|| uri.getRawFragment() != null) {
				return false;
			}
			String path = uri.getRawPath();
			// An empty path or a single slash is allowed, so both a bare host URL and the same URL
			// with a trailing slash pass.
			if (path != null && !path.isEmpty() && !"/".equals(path)) {
				return false;
			}
			String authority = uri.getRawAuthority();
			if (authority == null || !PROBE_AUTHORITY.matcher(authority).matches()) {
				return false;
			}
			// The pattern accepts values like 0 or 99999, so the range check is still needed. For
			// example, port 0 matches the pattern but fails here. A port of -1 means none was
			// given and the https default applies.
			int port = uri.getPort();
			return port == -1 || (port >= 1 && port <= 65535);
		} catch (java.net.URISyntaxException ex) {
			return false;
		}
	}

	private static final int PROBE_CONNECT_TIMEOUT_MILLIS = 15000;
	private static final int PROBE_READ_TIMEOUT_MILLIS = 15000;

	// 1 = reachable, 2 = host unknown or refused, 3 = SSL failure, 0 = other error or rejected target
	public static int checkServerIsAlive(String url){
		int result = 0;
		javax.net.ssl.HttpsURLConnection connection = null;
		try{
			if (!isProbeTargetAllowed(url)) {
				logger.log(Level.WARNING, "checkServerIsAlive : rejected probe target -- expected https://<host>[:<port>] only");
				return 0;
			}
			java.net.URL sURL = new java.net.URL(url);
			// The cast holds because isProbeTargetAllowed has already required the https scheme.
			connection = (javax.net.ssl.HttpsURLConnection) sURL.openConnection();
			connection.setInstanceFollowRedirects(false);
			connection.setConnectTimeout(PROBE_CONNECT_TIMEOUT_MILLIS);
			connection.setReadTimeout(PROBE_READ_TIMEOUT_MILLIS);
			connection.connect();
			int responseCode = connection.getResponseCode();
			logger.log(Level.WARNING, "checkServerIsAlive : Response Code:{0}", responseCode);
			if(responseCode >= 200 && responseCode < 400 || responseCode == 401){
				result = 1;
			}
		}catch(java.net.UnknownHostException ex){
			logger.log(Level.WARNING, ex.getMessage(), ex);
			result = 2;
		}catch(java.net.ConnectException ex){
			logger.log(Level.WARNING, ex.getMessage(), ex);
			result = 2;
		}catch(javax.net.ssl.SSLException ex){
			logger.log(Level.WARNING, ex.getMessage(), ex);
			result = 3;
		}catch (MalformedURLException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}finally{
			// Disconnect runs on every path, including the early rejection, where connection is
			// still null and the check skips it.
			if (connection != null){
				connection.disconnect();
			}
		}
		return result;
	}
}
