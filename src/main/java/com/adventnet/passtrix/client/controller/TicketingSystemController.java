/*
 * Builds the JSON model that drives the ticketing-system (help desk) integration screens, choosing
 * what to fill by the view name in the view context. For the main view it builds one card per
 * supported help desk app, marks the currently enabled integration, and consumes a one-time OAuth
 * result left in the session. The other views fill dialog fields: per-app configuration, disable
 * confirmation, column filters, advanced mappings, connection tests, custom implementation and
 * resource-group settings. Every branch sets templateName and layoutName to pick the template to
 * render, and every dialog branch also carries the CSRF cookie value under pmpcp.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.integrations.itom.IntegrationDataHandler;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.TicketingSystemUIUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * View controller for the ticketing system views; the model is produced by getModelAsJSON, while
 * updateViewModel only defers to the base controller.
 */
public class TicketingSystemController extends DefaultViewController {
	
	@Override
	public void updateViewModel(ViewContext viewCtx) throws Exception {
		super.updateViewModel(viewCtx);
	}

	/**
	 * Returns a single JSONObject whose keys depend entirely on the view name; a view name that
	 * matches no branch yields an empty object, with no template or layout keys.
	 */
	public JSONObject getModelAsJSON(ViewContext viewContext) throws Exception {
		HttpServletRequest request = viewContext.getRequest();
		String viewName = viewContext.getModel().getViewName();
		// Only the "Others", advanced-config and custom-implementation branches use the user id,
		// passing it to the custom implementation lookups.
		Long userId = PersistenceHandler.getUserId(request);
		JSONObject menuDetails = new JSONObject();
		// Read once up front and copied into every dialog model below under pmpcp; the main card
		// view does not include it.
		String pmpcp=SecurityUtil.getCSRFCookie(request);
		if("TicketingSystemMainView".equals(viewName)){
			// Holds the name of the single integrated app; each card below compares its own fixed
			// name against it, so at most one card is marked isIntegrated true.
			String enabledApp = TicketingSystemUIUtil.getEnabledApp();
			JSONObject enabledHelpDeskPlugins = new JSONObject();
			try{
				// Only the "SERVICENOW" key of this result is checked later, to flag the
				// ServiceNow card as having its plugin enabled.
				enabledHelpDeskPlugins = IntegrationDataHandler.getEnabledIntegrationAppDetailsAsJson();
			}
			catch (Exception e) {
				throw e;
			}
			JSONObject tsApp;
			JSONArray allTsApps = new JSONArray();
			// Both session attributes carry the outcome of an OAuth round trip; when isSuccess is
			// absent, no flash message keys are added at all.
			Object isOAuthSuccess = PasstrixliteUtil.getSessionDataTypeAttribute(request, "isSuccess");
			String appName = (String) PasstrixliteUtil.getSessionDataTypeAttribute(request, "appName");
			if(isOAuthSuccess != null){
			/**
			 * flash message like alert display conditions
			 * isOneTime -> indicate this is one time flash message
			 * isOneTimeSuccess -> flash message success condition
			 * displayMsg -> flash message display message
			 */
				menuDetails.put("isOneTime", true);
				// The stored attribute must be a Boolean; the unboxing cast throws for any other
				// type.
				boolean showMsg = (boolean)isOAuthSuccess;
				if(showMsg){
					menuDetails.put("isOneTimeSuccess", true);
					// The app name from the session is turned into a display name and fills the
					// placeholder of the localized status message.
					menuDetails.put("displayMsg",I18NUserUtil.getMsg("java.admin.HelpDeskIntegrate.App_OAuth_Status",new String[]{HelpDeskUtil.getAppDisplayName(appName)}));
			     }
				else{
					menuDetails.put("isOneTimeSuccess", false);
					menuDetails.put("displayMsg", I18NUserUtil.getMsg("java.admin.HelpDeskIntegrate.App_OAuth_Status_Rejected",new String[]{HelpDeskUtil.getAppDisplayName(appName)}));
				}
				// removing OAuth session attribute
				PasstrixliteUtil.removeSessionDataTypeAttribute(request, "isSuccess");
				PasstrixliteUtil.removeSessionDataTypeAttribute(request, "appName");
			}
			// Cards are appended in a fixed order (SDPOP, SDPOD, SDPMSP, ServiceNow,
			// JiraServiceDesk, JiraOP, then BMC and BMCHelix in PAM only, TopDesk, GLPI,
			// SalesforceITSM, Others), which is the order of the TSApps array; the boolean passed
			// to getAllStyleUrlId matches isIntegrated.
			if("SDPOP".equals(enabledApp)){
				tsApp = TicketingSystemUIUtil.getAllStyleUrlId(true, "SDPOP");
				tsApp.put("LOGO", "sdpop helpdesk_app_logo");
				tsApp.put("isIntegrated", true);
				allTsApps.put(tsApp);	
			}
			else{
				tsApp = TicketingSystemUIUtil.getAllStyleUrlId(false, "SDPOP");
				tsApp.put("LOGO", "sdpop helpdesk_app_logo");	
				tsApp.put("isIntegrated", false);
				allTsApps.put(tsApp);
			}

			if("SDPOD".equals(enabledApp)){
				tsApp = TicketingSystemUIUtil.getAllStyleUrlId(true, "SDPOD");
				tsApp.put("LOGO", "sdpod_cloud helpdesk_app_logo");
				tsApp.put("isIntegrated", true);
				allTsApps.put(tsApp);
			}
			else{
				tsApp = TicketingSystemUIUtil.getAllStyleUrlId(false, "SDPOD");
				// A non-integrated SDPOD card checks the stored credentials; only when both URL
				// and token are non-null and non-empty does it get isAppDataAvail true and a click
				// handler, e.g. a stored URL with an empty token gives isAppDataAvail false and no
				// onClickMethod.
				Hashtable helpdeskCred = HelpDeskUtil.getHelpDeskSettingAllCredential("SDPOD");
				String HDUrl = (String)helpdeskCred.get("HDUrl");
				String HDAuthToken = (String)helpdeskCred.get("AuthToken");
				if(!"".equals(HDUrl) && HDUrl != null && HDAuthToken != null && !"".equals(HDAuthToken)){
					tsApp.put("isAppDataAvail", true);
					tsApp.put("onClickMethod", HelpDeskUtil.getSDPODAuthURLCallFunction());
				}
				else{
					tsApp.put("isAppDataAvail", false);
				}
				tsApp.put("LOGO", "sdpod_cloud helpdesk_app_logo");
				tsApp.put("isIntegrated", false);	
				allTsApps.put(tsApp);	
			}

			if("SDPMSP".equals(enabledApp)){
				tsApp = TicketingSystemUIUtil.getAllStyleUrlId(true, "SDPMSP");
				tsApp.put("LOGO", "sdpmsp helpdesk_app_logo");
				tsApp.put("isIntegrated", true);
				allTsApps.put(tsApp);
			}
			else{
				tsApp = TicketingSystemUIUtil.getAllStyleUrlId(false, "SDPMSP");
				tsApp.put("LOGO", "sdpmsp helpdesk_app_logo");	
				tsApp.put("isIntegrated", false);
				allTsApps.put(tsApp);
			}

			if("ServiceNow".equals(enabledApp)){
				tsApp = TicketingSystemUIUtil.getAllStyleUrlId(true, "ServiceNow");
				tsApp.put("LOGO", "servicenow helpdesk_app_logo");
				tsApp.put("isIntegrated", true);
				// The plugin flag is added whether or not ServiceNow is the integrated app, and is
				// skipped if the integration lookup returned null.
				if(enabledHelpDeskPlugins!=null && enabledHelpDeskPlugins.has("SERVICENOW"))
				{
					tsApp.put("PLUGINENABLED", true);
					tsApp.put("PLUGINENABLEDCONTEXT", I18NUtil.getMsg("java.integration.plugin.enabled"));
				}
				allTsApps.put(tsApp);	
			}
			else{
				tsApp = TicketingSystemUIUtil.getAllStyleUrlId(false, "ServiceNow");
				tsApp.put("LOGO", "servicenow helpdesk_app_logo");	
				tsApp.put("isIntegrated", false);
				if(enabledHelpDeskPlugins!=null && enabledHelpDeskPlugins.has("SERVICENOW"))
				{
					tsApp.put("PLUGINENABLED", true);
					tsApp.put("PLUGINENABLEDCONTEXT", I18NUtil.getMsg("java.integration.plugin.enabled"));
				}
				allTsApps.put(tsApp);
			}

			if("JiraServiceDesk".equals(enabledApp)){
				tsApp = TicketingSystemUIUtil.getAllStyleUrlId(true, "JiraServiceDesk");
				tsApp.put("LOGO", "jirasd helpdesk_app_logo");
				tsApp.put("isIntegrated", true);
				allTsApps.put(tsApp);
			}
			else{
				tsApp = TicketingSystemUIUtil.getAllStyleUrlId(false, "JiraServiceDesk");

				// Same credential check as the SDPOD card, with the click handler taken from the
				// Jira auth function instead.
				Hashtable helpdeskCred = HelpDeskUtil.getHelpDeskSettingAllCredential("JiraServiceDesk");
				String HDUrl = (String)helpdeskCred.get("HDUrl");
				String HDAuthToken = (String)helpdeskCred.get("AuthToken");
				if(!"".equals(HDUrl) && HDUrl != null && HDAuthToken != null && !"".equals(HDAuthToken)){
					tsApp.put("isAppDataAvail", true);
					tsApp.put("onClickMethod", HelpDeskUtil.getJiraAuthURLCallFunction());
				}
				else{
					tsApp.put("isAppDataAvail", false);
				}
				tsApp.put("LOGO", "jirasd helpdesk_app_logo");	
				tsApp.put("isIntegrated", false);
				allTsApps.put(tsApp);
			}

			if("JiraOP".equals(enabledApp)){
				tsApp = TicketingSystemUIUtil.getAllStyleUrlId(true, "JiraOP");
				tsApp.put("LOGO", "jiraop helpdesk_app_logo");
				tsApp.put("isIntegrated", true);
				allTsApps.put(tsApp);
			}
			else{
				tsApp = TicketingSystemUIUtil.getAllStyleUrlId(false, "JiraOP");
				tsApp.put("LOGO", "jiraop helpdesk_app_logo");	
				tsApp.put("isIntegrated", false);
				allTsApps.put(tsApp);
			}
			// The BMC and BMCHelix cards are only added in the PAM edition; in other editions the
			// array simply has two fewer entries.
			if(FeatureEditionMapper.isPAM()){
				if("BMC".equals(enabledApp)){
					tsApp = TicketingSystemUIUtil.getAllStyleUrlId(true, "BMC");
					tsApp.put("LOGO", "bmc helpdesk_app_logo");
					tsApp.put("isIntegrated", true);
					allTsApps.put(tsApp);
				}
				else{
					tsApp = TicketingSystemUIUtil.getAllStyleUrlId(false, "BMC");
					tsApp.put("LOGO", "bmc helpdesk_app_logo");	
					tsApp.put("isIntegrated", false);
					allTsApps.put(tsApp);
				}

				if("BMCHelix".equals(enabledApp)){
					tsApp = TicketingSystemUIUtil.getAllStyleUrlId(true, "BMCHelix");
					tsApp.put("LOGO", "bmchelix helpdesk_app_logo");
					tsApp.put("isIntegrated", true);
					allTsApps.put(tsApp);
				}
				else{
					tsApp = TicketingSystemUIUtil.getAllStyleUrlId(false, "BMCHelix");
					tsApp.put("LOGO", "bmchelix helpdesk_app_logo");	
					tsApp.put("isIntegrated", false);
					allTsApps.put(tsApp);
				}
			}
				// Despite the indentation, TopDesk, GLPI and SalesforceITSM sit outside the PAM
				// check and are added in every edition.
				if("TopDesk".equals(enabledApp)){
					tsApp = TicketingSystemUIUtil.getAllStyleUrlId(true, "TopDesk");
					tsApp.put("LOGO", "topdesk helpdesk_app_logo");	
					tsApp.put("isIntegrated", true);
					allTsApps.put(tsApp);
				}
				else{
					tsApp = TicketingSystemUIUtil.getAllStyleUrlId(false, "TopDesk");
					tsApp.put("LOGO", "topdesk helpdesk_app_logo");	
					tsApp.put("isIntegrated", false);
					allTsApps.put(tsApp);
				}
				if("GLPI".equals(enabledApp)){
					tsApp = TicketingSystemUIUtil.getAllStyleUrlId(true, "GLPI");
					tsApp.put("LOGO", "glpi helpdesk_app_logo");	
					tsApp.put("isIntegrated", true);
					allTsApps.put(tsApp);
				}
				else{
					tsApp = TicketingSystemUIUtil.getAllStyleUrlId(false, "GLPI");
					tsApp.put("LOGO", "glpi helpdesk_app_logo");	
					tsApp.put("isIntegrated", false);
					allTsApps.put(tsApp);
				}
				if("SalesforceITSM".equals(enabledApp)){
					tsApp = TicketingSystemUIUtil.getAllStyleUrlId(true, "SalesforceITSM");
					tsApp.put("LOGO", "salesforceitsm helpdesk_app_logo");	
					tsApp.put("isIntegrated", true);
					allTsApps.put(tsApp);
				}
				else{
					tsApp = TicketingSystemUIUtil.getAllStyleUrlId(false, "SalesforceITSM");
					tsApp.put("LOGO", "salesforceitsm helpdesk_app_logo");	
					tsApp.put("isIntegrated", false);
					allTsApps.put(tsApp);
				}
			// The "Others" card is the only one carrying isOthers, in both its integrated and
			// non-integrated form.
			if("Others".equals(enabledApp)){
				tsApp = TicketingSystemUIUtil.getAllStyleUrlId(true, "Others");
				tsApp.put("LOGO", "siemothers helpdesk_app_logo");
				tsApp.put("isOthers", true);
				tsApp.put("isIntegrated", true);
				allTsApps.put(tsApp);
			}
			else{
				tsApp = TicketingSystemUIUtil.getAllStyleUrlId(false, "Others");
				tsApp.put("LOGO", "siemothers helpdesk_app_logo");
				tsApp.put("isOthers", true);
				tsApp.put("isIntegrated", false);
				allTsApps.put(tsApp);
			}
			menuDetails.put("TSApps", allTsApps);
			// The card list is rendered through the shared dialog template with the
			// ticketing-system layout.
			menuDetails.put("templateName", "components/" + "TicketingSystemDialog");
			menuDetails.put("layoutName","components/"+"ticketing-system-layout");
		}
		else if("TicketingSystemDialog".equals(viewName)){
			// The app to configure comes from the APPNAME request parameter; SDPMSP and SDPOP
			// label their secret as a technician key, every other app as an API key.
			String appName = request.getParameter("APPNAME");
			String secretTitle = ("SDPMSP".equals(appName) || "SDPOP".equals(appName)) ? I18NUserUtil.getMsg("jsp.admin.HelpDeskIntegrate.Technician_Key") : I18NUserUtil.getMsg("jsp.admin.createapiuser.api_key");
			String hdURL = "";
			String appToken = "";
			String redirectUrl = "", clientID = "", clientSecret="";
			/**
			 * to avoid displaying original help desk ticketing system data to client side
			 */
			String dummyURL = I18NUserUtil.getMsg("jsp.common.hidden_url");
			// When the app is configured, its URL and optional redirect URL are read, but the
			// token and client ID and secret are replaced by localized placeholder messages; when
			// not configured, all of these stay empty strings.
			boolean isConfigured = HelpDeskUtil.isHelpDeskSettingsConfigured(appName);
			if(isConfigured){
				Hashtable appdetails = HelpDeskUtil.getHelpDeskSettingCredential(appName);
				hdURL = (String) appdetails.get("HDUrl");
				if(appdetails.containsKey("redirectUrl"))
					redirectUrl = (String) appdetails.get("redirectUrl");
				appToken=I18NUserUtil.getMsg("jsp.admin.editapiuser.api_key_div_message");
				clientID = I18NUserUtil.getMsg("jsp.common.hidden_client_id");
				clientSecret = I18NUserUtil.getMsg("jsp.common.hidden_client_scret");
			}
			menuDetails.put("dummyUrl", dummyURL);
			menuDetails.put("APPNAME", appName);
			// The same configured state is sent three times: as the string "true"/"false" under
			// isEnabled and as a boolean under isEditable and isEdit.
			menuDetails.put("isEnabled", Boolean.toString(isConfigured));
			menuDetails.put("generate",I18NUserUtil.getMsg("jsp.admin.createapiuser.api_key_generate"));
			menuDetails.put("isEditable", isConfigured);
			menuDetails.put("isEdit", isConfigured);
			menuDetails.put("secretTitle", secretTitle);
			menuDetails.put("secretURL", hdURL);
			menuDetails.put("appToken", appToken);
			// getAuditURL writes its keys straight into menuDetails for the given app.
			TicketingSystemUIUtil.getAuditURL(menuDetails, appName);
			menuDetails.put("pmpcp", pmpcp);
			menuDetails.put("templateName", "components/"+"TicketingSystemDialog");
			// A switch on a String throws NullPointerException when APPNAME is missing; any name
			// not listed falls to the generic integration dialog layout.
			switch (appName)
			{
				case "SDPOP":
					// useChangeID needs both a configured app and change support, while
					// isRDPDisabled depends only on change support, so it can be false even before
					// SDPOP is configured.
					menuDetails.put("useChangeID", isConfigured && HelpDeskUtil.isChangeEnabledforApp("SDPOP"));
					menuDetails.put("isRDPDisabled", !HelpDeskUtil.isChangeEnabledforApp("SDPOP"));
					menuDetails.put("isRDPChecked", isConfigured && HelpDeskUtil.isRDPRecordEnabledforApp("SDPOP"));
					menuDetails.put("layoutName", "components/" +"TicketingSystemSDPOPDialog");
					break;
				case "SDPOD":
					menuDetails.put("REDIRECT_AUDIT", "REDIRECT_URL");
					menuDetails.put("redirectUrl", redirectUrl);
					menuDetails.put("clientID", clientID);
					menuDetails.put("clientSecret", clientSecret);
					menuDetails.put("layoutName", "components/" +"TicketingSystemSDPODDialog");
					String enabledApp = TicketingSystemUIUtil.getEnabledApp();
					Hashtable helpdeskCred = HelpDeskUtil.getHelpDeskSettingAllCredential("SDPOD");
					String HDUrl = (String)helpdeskCred.get("HDUrl");
					String HDAuthToken = (String)helpdeskCred.get("AuthToken");
					// showClearConfig is set only when SDPOD is not the integrated app yet still
					// has a stored URL and token; otherwise the key is absent rather than false.
					if(!appName.equals(enabledApp) && !"".equals(HDUrl) && HDUrl != null && HDAuthToken != null && !"".equals(HDAuthToken))
						menuDetails.put("showClearConfig", true);
					break;
				case "JiraServiceDesk":
					menuDetails.put("REDIRECT_AUDIT", "REDIRECT_URL");
					menuDetails.put("redirectUrl", redirectUrl);
					menuDetails.put("clientID", clientID);
					menuDetails.put("clientSecret", clientSecret);
					menuDetails.put("layoutName", "components/" +"TicketingSystemJiraDialog");
					// These variables were declared in the SDPOD case and share the switch block's
					// scope, so this case only assigns them; reordering the cases or wrapping
					// SDPOD in braces needs declarations here.
					enabledApp = TicketingSystemUIUtil.getEnabledApp();
					helpdeskCred = HelpDeskUtil.getHelpDeskSettingAllCredential("JiraServiceDesk");
					HDUrl = (String)helpdeskCred.get("HDUrl");
					HDAuthToken = (String)helpdeskCred.get("AuthToken");
					if(!appName.equals(enabledApp) && !"".equals(HDUrl) && HDUrl != null && HDAuthToken != null && !"".equals(HDAuthToken))
					 	menuDetails.put("showClearConfig", true);
					break;
				case "JiraOP":
					menuDetails.put("layoutName",  "components/" +"TicketingSystemJiraOPDialog");
					break;	   		      					
				case "Others":
					// For "Others", the custom implementation details for this user are written
					// into menuDetails before the layout is chosen.
					TicketingSystemUIUtil.getCustomImplDetails(menuDetails,appName, userId);
					menuDetails.put("layoutName", "components/" +"OtherTicketingSystemIntegrationDialog");
					break;	
				case "ServiceNow":
					menuDetails.put("layoutName", "components/" +"TicketingSystemServiceNowDialog");
					break;	
				case "SDPMSP":
					menuDetails.put("layoutName", "components/" +"TicketingSystemSDPMSPDialog");
					break;	
				case "BMC":
					menuDetails.put("layoutName", "components/" +"TicketingSystemBMCDialog");
					break;	
				case "BMCHelix":
					// The stored ClientID credential is shown as the BMCHelix username; it is
					// empty when the app is not configured or the key is missing.
					if(isConfigured) {
						Hashtable bhCred = HelpDeskUtil.getHelpDeskSettingAllCredential("BMCHelix");
						String savedUsername = bhCred.containsKey("ClientID") ? (String)bhCred.get("ClientID") : "";
						menuDetails.put("bhUsername", savedUsername);
					}
					else {
						menuDetails.put("bhUsername", "");
					}
					menuDetails.put("layoutName", "components/" +"TicketingSystemBMCHelixDialog");
					break;
				case "TopDesk":
					if(isConfigured) {
						Hashtable tdCred = HelpDeskUtil.getHelpDeskSettingAllCredential("TopDesk");
						String savedUsername = tdCred.containsKey("ClientID") ? (String)tdCred.get("ClientID") : "";
						menuDetails.put("tdUsername", savedUsername);
					}
					else {
						menuDetails.put("tdUsername", "");
					}
					menuDetails.put("layoutName", "components/" +"TicketingSystemTopDeskDialog");
					break;
				case "GLPI":
					// GLPI keeps its app token under the ClientID credential key, so that value is
					// sent as glpiAppToken.
					if(isConfigured) {
						Hashtable glpiCred = HelpDeskUtil.getHelpDeskSettingAllCredential("GLPI");
						String savedAppToken = glpiCred.containsKey("ClientID") ? (String)glpiCred.get("ClientID") : "";
						menuDetails.put("glpiAppToken", savedAppToken);
					}
					else {
						menuDetails.put("glpiAppToken", "");
					}
					menuDetails.put("layoutName", "components/" +"TicketingSystemGLPIDialog");
					break;
				case "SalesforceITSM":
					if(isConfigured) {
						// The consumer key is sent together with a placeholder for display; both
						// are empty strings until SalesforceITSM is configured.
						Hashtable sfCred = HelpDeskUtil.getHelpDeskSettingAllCredential("SalesforceITSM");
						String savedConsumerKey = sfCred.containsKey("ClientID") ? (String)sfCred.get("ClientID") : "";
						menuDetails.put("sfConsumerKey", savedConsumerKey);
						menuDetails.put("dummyConsumerKey", I18NUserUtil.getMsg("jsp.common.hidden_client_id"));
					}
					else {
						menuDetails.put("sfConsumerKey", "");
						menuDetails.put("dummyConsumerKey", "");
					}
					menuDetails.put("layoutName", "components/" +"TicketingSystemSalesforceITSMDialog");
					break;
				default:
					menuDetails.put("layoutName", "components/" +"TicketingSystemIntegrationDialog");		
					break;
			}
		}
		else if("TSAuthTokenDialog".equals(viewName)){
			String appName = request.getParameter("APPNAME");
			// Holds only the CSRF value and the fixed auth-token dialog layout.
			menuDetails.put("pmpcp",pmpcp);
			menuDetails.put("templateName", "components/"+"TicketingSystemDialog");
			menuDetails.put("layoutName", "components/"+"TSAuthTokenDialog");	
		}
		else if("TSDisableDialog".equals(viewName)){
			String appName = request.getParameter("APPNAME");
			
			 // The disable confirmation shows the app's display name and keeps the raw APPNAME so
			 // the dialog can send it back.
			 menuDetails.put("APPFULLNAME", HelpDeskUtil.getAppDisplayName(appName));
			 menuDetails.put("ConfirmText",I18NUserUtil.getMsg("jsp.admin.HelpDeskIntegrate.remove_helpdesk"));
			 menuDetails.put("APPNAME", appName);
			menuDetails.put("pmpcp",pmpcp);
			menuDetails.put("templateName", "components/"+"TicketingSystemDialog");
			menuDetails.put("layoutName", "components/" +"TicketingSystemDisableDialog");	
		}
		else if("TicketingSystemFilterColumns".equals(viewName)){
			String appName = request.getParameter("APPNAME");
			menuDetails.put("message",I18NUserUtil.getMsg("jsp.admin.helpdesk.column.toList_in_Filter"));
			// The same filter-enabled check feeds a boolean flag and a string that is "disabled"
			// when filtering is off and empty when on.
			menuDetails.put("isColumnFilterEnabled", HelpDeskUtil.isHelpDeskColumnFilterEnabled(appName));
			menuDetails.put("isSelectDisabled", HelpDeskUtil.isHelpDeskColumnFilterEnabled(appName) ? "" : "disabled");
			menuDetails.put("checkBoxText",I18NUserUtil.getMsg("jsp.admin.helpdesk.columnFilter"));
			// The selected and remaining column lists come from the same call, split by its
			// boolean argument.
			menuDetails.put("selectedColumn", HelpDeskUtil.getSelectiveHelpDeskColumnsAsJson(appName, true));
			menuDetails.put("otherColumn", HelpDeskUtil.getSelectiveHelpDeskColumnsAsJson(appName, false));
			menuDetails.put("saveMessage",I18NUserUtil.getMsg("jsp.admin.helpdesk.Click_Type_helptext"));
			menuDetails.put("APPNAME", appName);
			menuDetails.put("pmpcp",pmpcp);
			menuDetails.put("templateName", "components/"+"TicketingSystemDialog");
			menuDetails.put("layoutName", "components/" +"TicketingSystemFilterColumns");
		}
		else if("TicketingSystemAdvanceConfig".equals(viewName)){
			String appName = request.getParameter("APPNAME");
			menuDetails.put("configHead",I18NUserUtil.getMsg("jsp.admin.SDPOPAdvancedConfig.configurationhead"));
			menuDetails.put("customImplFooter", I18NUserUtil.getMsg("jsp.admin.SDPOPAdvancedConfig.classconfignotes"));
			// SDPOD gets its own footer note; calling equals on appName means a missing APPNAME
			// throws here.
			if(!appName.equals("SDPOD"))
				menuDetails.put("advConfFooter", I18NUserUtil.getMsg("jsp.admin.SDPOPAdvancedConfig.confignotes"));
			else
				menuDetails.put("advConfFooter", I18NUserUtil.getMsg("jsp.admin.SDPODAdvancedConfig.confignotes"));
			// Each of these four helpers writes its own keys into menuDetails: field mappings in
			// both directions, custom implementation details and condition criteria.
			TicketingSystemUIUtil.getPmpVsHelpdeskMapping(appName, menuDetails);
			TicketingSystemUIUtil.getHelpdeskVsPMPMapping(appName, menuDetails);
			TicketingSystemUIUtil.getCustomImplDetails(menuDetails,appName, userId);
			TicketingSystemUIUtil.getConditionCriteria(menuDetails,appName);

			// The key is the app name itself, e.g. APPNAME=SDPOD adds "SDPOD": true and
			// APPNAME=ServiceNow adds "ServiceNow": false.
			if("SDPOD".equals(appName) || "SDPOP".equals(appName))
				menuDetails.put(appName, true);
			else{
				menuDetails.put(appName, false);
			}
			menuDetails.put("APPNAME", appName);
			menuDetails.put("pmpcp",pmpcp);
			menuDetails.put("templateName", "components/"+"TicketingSystemDialog");
			menuDetails.put("layoutName", "components/" +"TicketingSystemAdvanceConfig");
		}
		else if("TicketingSystemTestConfig".equals(viewName)){
			String appName = request.getParameter("APPNAME");
			menuDetails.put("configHeadText", I18NUserUtil.getMsg("jsp.admin.SDPOPConfig.configurationhead"));
			// ifNoConfig is the boolean inverse of isConfigured, which is sent as a string; here
			// only SDPMSP, not SDPOP, gets the technician key label.
			boolean isConfigured = HelpDeskUtil.isHelpDeskSettingsConfigured(appName);
			menuDetails.put("ifNoConfig", !isConfigured);
			menuDetails.put("isConfigured", Boolean.toString(isConfigured));
			String secretTitle = "SDPMSP".equals(appName) ? I18NUserUtil.getMsg("jsp.admin.HelpDeskIntegrate.Technician_Key") : I18NUserUtil.getMsg("jsp.admin.createapiuser.api_key");
			boolean isServiceNow = "ServiceNow".equals(appName);
			// The field labels are sent only when the app is not configured, so the dialog can ask
			// for a URL and key.
			if(!isConfigured){
				menuDetails.put("apiKeyText", secretTitle);
				menuDetails.put("urlText", I18NUserUtil.getMsg("jsp.admin.HelpDeskIntegrate.HelpDesk_API_URL"));
			}
			if(isConfigured){
				// When configured, the stored URL is sent as is while the token is replaced by a
				// placeholder message.
				Hashtable appdetails = HelpDeskUtil.getHelpDeskSettingAllCredential(appName);
				menuDetails.put("hdUrl", (String) appdetails.get("HDUrl"));
				menuDetails.put("hdToken", I18NUserUtil.getMsg("jsp.admin.editapiuser.api_key_div_message"));
			}
			boolean isSDPOD = "SDPOD".equals(appName);
			// SDPOD, JiraServiceDesk and BMC are grouped as OAuth-based; for them the layout set
			// below is replaced by the OAuth test layout, e.g. APPNAME=BMC gives isBMC true,
			// isSDPOD false and the OAuth test config layout.
			boolean isOAuthBased = ( isSDPOD || "JiraServiceDesk".equals(appName) || "BMC".equals(appName));
			// Only SDPOD gets the two operation options for viewing a request or a change.
			if(isSDPOD){
				menuDetails.put("option1", I18NUserUtil.getMsg("jsp.admin.HelpDeskIntegrate.viewRequest"));
				menuDetails.put("option2", I18NUserUtil.getMsg("jsp.admin.HelpDeskIntegrate.viewChange"));
			}
			menuDetails.put("operation", I18NUserUtil.getMsg("jsp.admin.HelpDeskIntegrate.operation"));
			menuDetails.put("isServiceNow", isServiceNow);
			menuDetails.put("generate", I18NUserUtil.getMsg("jsp.admin.createapiuser.api_key_generate"));
			menuDetails.put("ticketID", I18NUserUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id"));
			menuDetails.put("output", I18NUserUtil.getMsg("jsp.admin.HelpDeskIntegrate.output"));
			menuDetails.put("fetchButton", I18NUserUtil.getMsg("jsp.admin.HelpDeskIntegrate.populate"));
			menuDetails.put("APPNAME", appName);
			menuDetails.put("pmpcp", pmpcp);
			menuDetails.put("templateName", "components/"+"TicketingSystemDialog");
			menuDetails.put("layoutName", "components/" +"TicketingSystemTestConfig");

			if(isOAuthBased){
				menuDetails.put("isSDPOD", isSDPOD);
				menuDetails.put("isBMC", "BMC".equals(appName));
				menuDetails.put("isJiraOP", "JiraOP".equals(appName));
				// JSONObject.put replaces the earlier layoutName value, so this later assignment
				// decides the layout.
				menuDetails.put("layoutName", "components/" + "TicketingSystemOAuthTestConfig");
			}
		}   
		else if("TicketingSystemCustomImpl".equals(viewName)){
			String appName = request.getParameter("APPNAME");
			// The custom implementation configuration for this app and user is written into
			// menuDetails first; only "Others" gets the isOthers flag.
			TicketingSystemUIUtil.getHelpDeskCustomImplConfig(menuDetails, appName, userId);
			menuDetails.put("APPNAME", appName);
			if("Others".equals(appName))
				menuDetails.put("isOthers", true);	
			menuDetails.put("pmpcp", pmpcp);
			menuDetails.put("templateName", "components/"+"TicketingSystemDialog");
			menuDetails.put("layoutName", "components/" +"TicketingSystemCustomImplView");
		} 
		else if("ConfigureHelpDeskResGroup".equals(viewName))
		{
		 	// The resource-group dialog depends only on whether any help desk integration is
		 	// configured, not on a specific app.
		 	boolean isHelpdeskConfigured = HelpDeskUtil.isHelpDeskIntegrateConfigured();		     	
			String displayData = I18NUserUtil.getMsg("jsp.resources.Configure_HelpDeskResGroupDisable");
			menuDetails.put("displayData",displayData);
			menuDetails.put("isConfigured", isHelpdeskConfigured);
			menuDetails.put("pmpcp", pmpcp);
			menuDetails.put("templateName", "components/"+"TicketingSystemDialog");
			menuDetails.put("layoutName", "components/" +"ConfigureHelpDeskResGroup");
		}
		
		// The caller renders whatever keys the matched branch added; this object is built fresh on
		// every call.
		return menuDetails;
	}

}
