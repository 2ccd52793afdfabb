/*
 * Builds the JSON model for the mail-server settings view from request parameters, global client
 * flags, the first row of the Ptrx_MailSettings table and the mail provider's app details. The
 * stored row supplies server, port, user, sender and provider, and stored credential references
 * are loaded when the mail account is held as a stored account. Auth and connection-type flags are
 * then derived for the view to choose which inputs to show. An exception while reading settings is
 * only logged, so the values set up to that point are kept and the JSON is still returned.
 */
package com.adventnet.passtrix.client.dataUtility;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.MailProviderUtils;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class MailServerDataUtil {
	
	private static final Logger LOGGER = Logger.getLogger(MailServerDataUtil.class.getName());
	
	/**
	 * Only REPORTTYPE, VIEWNAME and USERTAB pass through JavaScript encoding before being echoed
	 * into the result; every other key is computed from stored settings or global flags.
	 */
	public static JSONObject getMailSettingsData(HttpServletRequest request) {
		JSONObject viewDataJSON = new JSONObject();
		viewDataJSON.put("REPORTTYPE",PasstrixliteUtil.encodeJavaScript(request.getParameter("REPORTTYPE")));
		viewDataJSON.put("VIEWNAME",PasstrixliteUtil.encodeJavaScript(request.getParameter("VIEWNAME")));
		viewDataJSON.put("USERTAB",PasstrixliteUtil.encodeJavaScript(request.getParameter("USERTAB")));
		viewDataJSON.put("isDemo",ClientUtil.isDemo);
		viewDataJSON.put("demoMsg",ClientUtil.demoMessage);
		viewDataJSON.put("ISNOTSLAVE",!ClientUtil.isSlave);
		boolean isMSP = MSPUtil.isMSPEnabled;
		// Stays true unless MSP mode is on and the organization id on the current thread differs
		// from the MSP organization id.
		boolean isMSPOrg = true;
		if(isMSP) {
			String mspOrgId = OrganizationUtil.getMSPOrgId();
			String orgIdStr = MSPUtil.getOrgIdFromThreadLocal();
			if(!mspOrgId.toString().equals(orgIdStr.toString())) {
				isMSPOrg = false;
			}
		}
		String currentuserid = request.getParameter("ISUSER");
		String isuser = currentuserid;
		viewDataJSON.put("ISUSER",isuser);
		long userId = PersistenceHandler.getUserId(request);
		String mailserver = "";
		String from = "";
		String mailport = "";
		String username = "";
		String password = "";
		String sconnectype = "";
		String TLSCHKVALUE = "";
		String TLS = "tls";
		String SSLCHKVALUE = "";
		String SSL = "ssl";
		String NEVER = "checked";
		String AZURE_TENANT_ID = "";
		String AZURE_CLIENT_ID = "";
		String AZURE_CLIENT_SECRET = "";
		String AZURE_ACCOUNT_ID = "";

		Long mailId = 0L;
		
		String acc_url = PersistenceHandler.getAccessURLWithOutOrg();
		if (acc_url == null) {
			String hostName = PasstrixliteUtil.getServerName();
			int portNo = request.getServerPort();
			acc_url = "https://" + hostName + ":" + portNo;
		}
		boolean authRequire = Boolean.FALSE;
		boolean isPMPAccount = Boolean.FALSE;
		boolean doesMailUseOAuth = MailProviderUtils.doesMailUseOAuth();
		String mailProvider = "";
		Hashtable credentialDetails = new Hashtable();
		try {
			DataObject confDO = PersistenceHandler.getTable("Ptrx_MailSettings");
			if (confDO.containsTable("Ptrx_MailSettings")) {
				// Only the first settings row is read; further rows are ignored.
				Row confRow = confDO.getFirstRow("Ptrx_MailSettings");
				mailId = (Long) confRow.get("MAILID");
				// Counts as a stored account when the mail id is linked to one or when OAuth is
				// configured to use one.
				isPMPAccount = PMPReportUtils.isPMPAccountForMail(mailId) || MailProviderUtils.doesOAuthUsePMPAccount();
				mailserver = (String) confRow.get("MAILSERVER");
				mailport = confRow.get("MAILPORT").toString();
				username = (String) confRow.get("USERNAME");
				password = PasstrixCryptoUtil.decrypt((String) confRow.get("PASSWORD"));
				from = (String) confRow.get("SENDERMAIL");
				sconnectype = PMPUtils.getSconnectType();
				mailProvider = (String) confRow.get("PROVIDER");
				if (isPMPAccount) {
					// Only the "others" and "microsoft" providers load credential references; any
					// other provider leaves the table empty, and a null provider makes the switch
					// throw into the catch below.
					switch (mailProvider) {    
						case "others":     
							credentialDetails = PMPReportUtils.getMailSettingCredential(mailId);
							break;
						case "microsoft":	
							credentialDetails = MailProviderUtils.getMailSettingCredential();
							break;  
						default:    
							break;    
					}

				}
				// The NOTAPPLICABLE marker blanks the visible fields, but it runs after the
				// credential lookup, so stored credential references are still reported.
				if ("NOTAPPLICABLE".equals(mailserver)) {
					mailserver = "";
					mailport = "";
					username = "";
					password = "";
					from = "";
				}
				// Authentication is marked required by any of a non-empty user name, a stored
				// account or OAuth.
				if (username != null && !("".equals(username))) {
					authRequire = Boolean.TRUE;
				}
				if (isPMPAccount) {
					authRequire = Boolean.TRUE;
				}
				if (doesMailUseOAuth) {
					authRequire = Boolean.TRUE;
				}
				if ("tls".equals(sconnectype)) {
					TLSCHKVALUE = "checked";
					TLS = "tls";
				} else if ("ssl".equals(sconnectype)) {
					SSLCHKVALUE = "checked";
					SSL = "ssl";
				} else {
					NEVER = "checked";
					sconnectype = "never";
				}
			} else {
				LOGGER.log(Level.INFO, "There is no row present in the ACMailConfig");
			}
			// Runs whether or not a settings row exists.
			HashMap<String, String> mailAzureDetails = MailProviderUtils.getMailAppDetails();
			// Tenant, client and secret are copied only when the returned map's ACCOUNTID is
			// empty; otherwise they stay empty strings.
			if(mailAzureDetails != null && mailAzureDetails.get("ACCOUNTID").isEmpty()) {
				AZURE_TENANT_ID = mailAzureDetails.get("TENANTID");
				AZURE_CLIENT_ID = mailAzureDetails.get("CLIENTID");
				AZURE_CLIENT_SECRET = mailAzureDetails.get("CLIENTSECRET");
			}

			
		} catch (Exception exception) {
			LOGGER.log(Level.INFO,exception.getMessage());
		}
		String oldResourceName = "";
		String oldAccountName = "";
		// The table is non-empty only after a successful lookup above; resource and account ids
		// are then turned into names, otherwise empty values are sent so the view always receives
		// both keys.
		if(credentialDetails.size()!= 0){
			Long oldResId = (Long) credentialDetails.get("RESOURCEID");
			Long oldAccId = (Long) credentialDetails.get("ACCOUNTID");
			oldResourceName = PersistenceHandler.getResourceName(oldResId);
			oldAccountName = PMPUtils.getAccountName(oldAccId);
			viewDataJSON.put("OLDRESID", oldResId);
			viewDataJSON.put("OLDACCID", oldAccId);
		}else{
			viewDataJSON.put("OLDRESID", "");
			viewDataJSON.put("OLDACCID", "");
		}

		Boolean isEmailEmpty = ((from == null) || (from.isEmpty()));
		viewDataJSON.put("DEFAULTFORM",from);
		viewDataJSON.put("ISEMAILEMPTY",isEmailEmpty);
		viewDataJSON.put("ISURLEMPTY",((acc_url == null) || (acc_url.isEmpty())));
		viewDataJSON.put("ISMSPORG",isMSPOrg);
		viewDataJSON.put("MAILSERVER",mailserver);
		viewDataJSON.put("MAILPORT",mailport);
		viewDataJSON.put("URL",acc_url);
		viewDataJSON.put("AUTHREQUIRE",authRequire);
		viewDataJSON.put("ISPMPACCOUNT",isPMPAccount);
		viewDataJSON.put("ISUSERTABNULL",request.getParameter("USERTAB") == null);
		Boolean isPMPandAuthReq = (isPMPAccount && authRequire);
		viewDataJSON.put("ISPMPANDAUTHREQUIRE",isPMPandAuthReq);
		// These reduce to "!authRequire || isPMPAccount" and "!authRequire || !isPMPAccount"; e.g.
		// auth required with no stored account gives false for the first and true for the second.
		Boolean mailAuthUserCheck = (!authRequire || (authRequire && isPMPAccount)); 
		Boolean mailAuthUserCheckexcPMP = (!authRequire || (authRequire && !isPMPAccount));
		viewDataJSON.put("MAILAUTHUSERCHECK",mailAuthUserCheck);
		viewDataJSON.put("MAILAUTHUSERCHECKEXCPMP",mailAuthUserCheckexcPMP);
		viewDataJSON.put("USERNAME",username);
		viewDataJSON.put("ISRAMONLY",FeatureEditionMapper.isRAMOnly());
		viewDataJSON.put("OLDRESNAME",oldResourceName);
		viewDataJSON.put("ISEMTYOLDRESNAME", "".equals(oldResourceName));
		viewDataJSON.put("OLDACCNAME",oldAccountName);
		// Both image paths hang off the css.path system property.
		viewDataJSON.put("LOADINGIMAGEPATH", PasstrixliteUtil.getSystemProperty("css.path") + "/images/loading-image.gif");
		viewDataJSON.put("SPACERPATH", PasstrixliteUtil.getSystemProperty("css.path") + "/images/spacer.gif");
		viewDataJSON.put("NEVER",NEVER);
		viewDataJSON.put("TLSVALUE1",TLS);
		viewDataJSON.put("SSLVALUE",SSLCHKVALUE);
		viewDataJSON.put("SCONNECTTYPE",sconnectype);
		viewDataJSON.put("USERID",userId);
		viewDataJSON.put("PROVIDERS", MailProviderUtils.getMailProvidersasJSONArray(mailProvider));
		viewDataJSON.put("CREDENTIALINPUTTYPE", MailProviderUtils.getCredentialInputMethods(mailProvider, isPMPAccount));
		viewDataJSON.put("MAILPROVIDER",mailProvider);
		viewDataJSON.put("TENANTID",AZURE_TENANT_ID);
		viewDataJSON.put("CLIENTID",AZURE_CLIENT_ID);
		// Only whether a client secret is configured is exposed, never the secret itself
		viewDataJSON.put("CLIENTSECRET",((AZURE_CLIENT_SECRET != null && !AZURE_CLIENT_SECRET.isEmpty())));
		viewDataJSON.put("DOESMAILUSEOAUTH",doesMailUseOAuth);
		// True when no authentication is required or the provider is anything other than
		// "microsoft".
		boolean isNotMicrosoftProvider = (!authRequire || (authRequire && !("microsoft".equals(mailProvider))));
		viewDataJSON.put("ISNOTMICROSOFT",isNotMicrosoftProvider);
		
		return viewDataJSON;
	}
	
}
