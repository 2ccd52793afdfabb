/*
 * Builds the JSON model for the product's tab bars: it starts from the framework's generic tab
 * JSON and then adds, removes, renames or renumbers tabs by view id, edition, license, MSP
 * organisation and the current user's roles. getModelAsJSON runs the branches in a fixed order, so
 * later steps see tabs that earlier steps inserted. It then adds a menu CSS class from the user's
 * theme, and finally updateAriaLabel fills accessibility labels on the finished tab list.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.components.tab.web.TabDataUtil;
import com.adventnet.client.components.tab.web.TabModel;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.pki.PKIDataProcessor;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.IntStream;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Controller that reshapes the inherited home tab model into JSON for the Ember client.
 */
public class EmberPMPTabController extends PassTrixHomeTabController{

	
	@Override
	public void updateViewModel(ViewContext viewCtx) throws Exception{
		// The tab model built by the parent controller becomes the view model unchanged; all the
		// reshaping happens only in getModelAsJSON.
		TabModel tabModel = getTabModel(viewCtx);
		viewCtx.setViewModel(tabModel);
	}

	/**
	 * Each branch mutates the "tabs" array of jObj in place or swaps in a rebuilt array. The
	 * branches are keyed on the view's unique id, so a given request only takes the ones for its
	 * view.
	 */
	public org.json.JSONObject getModelAsJSON(ViewContext viewCtx) throws Exception{
		HttpServletRequest request =viewCtx.getRequest();
		 Long userId = PersistenceHandler.getUserId(request);
		JSONObject jObj = TabDataUtil.getAsJSON(viewCtx);
		// The quick view tabs are only rerouted on cloud or when PKI is licensed; otherwise the
		// framework JSON passes through this step untouched.
		if("PassTrixQuickView".equals(viewCtx.getUniqueId()) && (StandAloneUtils.IS_CLOUD || PKIDataProcessor.isPKILicensed()))
		{ 
			List roleNames = PasstrixliteUtil.getRoles();
			JSONArray jArr = (JSONArray)jObj.get("tabs");
			JSONObject tabJson;
			for(int jarrindex=0; jarrindex<jArr.length(); jarrindex++)
			{
				tabJson = jArr.getJSONObject(jarrindex);
				// Case 1 has no break and falls into case 2. A tab with index 1 therefore both
				// gets selectedView prefixed, for example "X" becoming "pamdashboard/X", and gets
				// the router name.
				switch(tabJson.getInt("index"))
				{
				case 1:
					String actionuri = "pamdashboard/"+jObj.get("selectedView");
					jObj.put("selectedView", actionuri);
				case 2:
					tabJson.put("routerName","jspSubPassTrixQuickView");
					break;
				
				case 3:
				    // This edits the last element of the array, not the tab being switched on.
				    jArr.getJSONObject(jArr.length()-1).put("routerName", "Dashboard.All");
					jArr.getJSONObject(jArr.length()-1).remove("name");
					
					if(!roleNames.contains("SSHKey_Manage") && !roleNames.contains("SSLCertificate") && jArr!= null)
					{
							// Removing the last element shortens jArr, and the loop bound is read
							// again on each pass.
							jArr.remove(jArr.length()-1);
					}
				default:
					break;
				}
			}
		}
		else if("PassTrixMainTab".equals(viewCtx.getUniqueId()) && !StandAloneUtils.IS_CLOUD && !FeatureEditionMapper.isRAMOnly() && PasstrixliteUtil.getRoles().contains(Roles.FeatureRole.get("PMPSettings").roleName) && !PKIDataProcessor.isPKILicensed() && FeatureEditionMapper.isEnterpriseEdition() && !PMPAPIUtil.isKmpDummyViewDisabled(PasstrixliteUtil.getAccountID())) {
			// The dummy SSL certificate tab is only flagged for a non-cloud enterprise main tab
			// whose user holds the PMPSettings role, when PKI is not licensed, the edition is not
			// RAM-only and the account has not disabled the dummy view.
			jObj.put("showSSLDummayView", true);
			jObj.put("dummyTabName", "SSLCertificatesDummyView");
			jObj.put("dummyTabCssclass", "icon-ssl");
			jObj.put("dummyTabtitle", I18NUserUtil.getMsg("java.KMP.KMPUtils.Certificates"));
		}
		if("PassTrixMainTab".equals(viewCtx.getUniqueId()) && FeatureEditionMapper.isPAM())
		{
			/* Connection View tab replaces AutoLogonFullView for the AutoLogon_Tab role */
			List obj = PasstrixliteUtil.getRoles();
			String str = Roles.FeatureRole.get("Analytics").roleName;
			
			// The connection tab takes the slot of the first tab named AutoLogonFullView and keeps
			// its position. If no such tab exists, nothing is added.
			if(obj.contains(Roles.FeatureRole.get("AutoLogon_Tab").roleName)) {
				JSONObject connectionTabJsonObj = new JSONObject();
				connectionTabJsonObj.put("active", "");
				connectionTabJsonObj.put("cssclass", "icon-autologon");
				connectionTabJsonObj.put("index", "4");
				connectionTabJsonObj.put("name", "ConnectionView");
				connectionTabJsonObj.put("templateName", "htmlView");
				connectionTabJsonObj.put("title", I18NUserUtil.getMsg("defaultTab.connections"));
				connectionTabJsonObj.put("ariaLabel", I18NUserUtil.getMsg("jsp.arialabel.dashboard.key.connections"));
				JSONArray jArr = (JSONArray)jObj.get("tabs");
				JSONObject autoLogonFullViewTabJsonObj = new JSONObject();
				for(int index=0; index<jArr.length(); index++) {
					autoLogonFullViewTabJsonObj = jArr.getJSONObject(index);
					if(autoLogonFullViewTabJsonObj != null && autoLogonFullViewTabJsonObj.has("name") && "AutoLogonFullView".equals(autoLogonFullViewTabJsonObj.get("name"))) {
						jArr.put(index, connectionTabJsonObj);
						// This re-puts the same array object, so the key keeps pointing at the
						// edited list.
						jObj.put("tabs", jArr);
						break;
					}
				}
			}
			
			/*Analytics View Page*/
			if(PasstrixliteUtil.getRoles().contains(Roles.FeatureRole.get("Analytics").roleName) && (!MSPUtil.isMSPEnabled || MSPUtil.isMSPOrgInThread())) {
				JSONObject analyticsTabJsonObj = new JSONObject();
				analyticsTabJsonObj.put("active", "");
				analyticsTabJsonObj.put("cssclass", "icon-ad-analytics");
				analyticsTabJsonObj.put("index", "12");
				analyticsTabJsonObj.put("name", "AnalyticsQuickView");
				analyticsTabJsonObj.put("templateName", "tabView");
				analyticsTabJsonObj.put("title", I18NUserUtil.getMsg("java.AnalyticsPlus.Advanced_Analytics"));
				analyticsTabJsonObj.put("ariaLabel", I18NUserUtil.getMsg("jsp.arialabel.dashboard.key.advanceanalytics"));
				JSONArray jArr = (JSONArray)jObj.get("tabs");
				// The slot of the last tab is used so that PersonalTabView stays last. For
				// example, [A, B, PersonalTabView] becomes [A, B, AnalyticsQuickView,
				// PersonalTabView]. An empty tabs array makes getJSONObject(-1) throw a
				// JSONException.
				int personalIndexValue = jArr.length()-1;
				JSONObject personalTabJsonObj = new JSONObject();
				
				personalTabJsonObj = jArr.getJSONObject(personalIndexValue);
				if(personalTabJsonObj != null && personalTabJsonObj.has("name") && "PersonalTabView".equals(personalTabJsonObj.get("name"))) {
					jArr.put(personalIndexValue, analyticsTabJsonObj);
					jArr.put(personalIndexValue+1, personalTabJsonObj);
					jObj.put("tabs", jArr);
				}
				else {
					// If the last tab is not PersonalTabView, the analytics tab is simply added at
					// the end of the existing "tabs" array.
					jObj.append("tabs", analyticsTabJsonObj);
				}
			}
            
            /* CIEM View Page for CIEM_ViewAccess.roleName*/ 
            if(PasstrixliteUtil.getRoles().contains(Roles.FeatureRole.get("CIEM_ViewAccess").roleName) && (!MSPUtil.isMSPEnabled || MSPUtil.isMSPOrgInThread()) && PMPUtils.isSettingEnabled("CIEM_ENABLE")) {
                JSONObject ciemTabJsonObj = new JSONObject();
                ciemTabJsonObj.put("active", "");
                ciemTabJsonObj.put("cssclass", "icon-ciem");
                ciemTabJsonObj.put("index", "5");
                ciemTabJsonObj.put("name", "CiemTabView");
                ciemTabJsonObj.put("templateName", "tabView");
                ciemTabJsonObj.put("title", I18NUserUtil.getMsg("java.ciem.Cloud_Entitlements"));
                ciemTabJsonObj.put("ariaLabel", I18NUserUtil.getMsg("jsp.arialabel.dashboard.key.cloudentitilement"));
                JSONArray jArr = (JSONArray) jObj.get("tabs");
                JSONArray jsonArray = new JSONArray();
                // incrementIndex counts the tabs copied before the loop stops. Because the loop
                // breaks before incrementing, it ends up equal to startLoop whenever a tab with
                // index 5 is found, so both branches below resume at the same position.
                int incrementIndex=0;
                int SSHKeyView = 5;
                int startLoop = 0;
                JSONObject SSHKeyViewObj = new JSONObject();
                // Tabs are copied in order until the first one whose index is 5 or more; org.json
                // getInt also parses string indexes such as "4". The CIEM tab goes right after the
                // copied ones.
                for (int i = 0; i < jArr.length(); i++) {
                	JSONObject jsonObject = jArr.getJSONObject(i);
                	if(jsonObject.has("index") && jsonObject.getInt("index")==SSHKeyView) {
                		SSHKeyViewObj = jsonObject;
                		startLoop = i;
                		break;
                	}
                	else if(jsonObject.has("index") && jsonObject.getInt("index") >= SSHKeyView ) {
                		break;
                	}
                	incrementIndex++;
                	jsonArray.put(jsonObject);
                }
                jsonArray.put(ciemTabJsonObj);;
                if((SSHKeyViewObj != null) && SSHKeyViewObj.has("name") && "SSHKeysView".equals(SSHKeyViewObj.get("name")))
                {
                	// Every tab from the insertion point on has its index raised by one. For
                	// example, indexes [1, 2, 3, 5 SSHKeysView, 6] become [1, 2, 3, 5 CIEM, 6, 7].
                	for (int i = startLoop; i < jArr.length(); i++) {
                        JSONObject jsonObject = jArr.getJSONObject(i);
                        int index = jsonObject.getInt("index");
                        jsonObject.put("index", index + 1);
                        jsonArray.put(jsonObject);
                    }
                	jObj.put("tabs", jsonArray);
                }
                else
                {
                    // With no tab at index 5 or higher, this loop copies nothing and CIEM ends up
                    // last. Otherwise it shifts the remaining tabs exactly as the branch above
                    // does.
                    for (int i = incrementIndex; i < jArr.length(); i++) {
                        JSONObject jsonObject = jArr.getJSONObject(i);
                        int index = jsonObject.getInt("index");
                        jsonObject.put("index", index + 1);
                        jsonArray.put(jsonObject);
                    }
                    jObj.put("tabs", jsonArray);         	
                }    
            }
            
            /*PTA View Page*/
            if(AuthUtil.getUserCredential().getRoles().contains(Roles.FeatureRole.get("ExecutePTAProcess").roleName) && !AuthUtil.getUserCredential().getRoles().contains(Roles.FeatureRole.get("ManagePTAProcess").roleName) && (!MSPUtil.isMSPEnabled || MSPUtil.isMSPOrgInThread())) {
                // The PTA tab is added only for users who may execute but not manage PTA
                // processes. Its placement follows the same keep-PersonalTabView-last rule as the
                // analytics tab, and both tabs carry index "12".
                JSONObject pTATab = new JSONObject();
                pTATab.put("active", "");
                pTATab.put("cssclass", "icon-privileged-task-automation");
                pTATab.put("index", "12");
                pTATab.put("name", "PTAQuickView");
                pTATab.put("templateName", "tabView");
                pTATab.put("title", I18NUserUtil.getMsg("java.pta.title"));
                pTATab.put("ariaLabel", I18NUserUtil.getMsg("jsp.arialabel.dashboard.key.privilegedtaskautomation"));
                JSONArray jArr = (JSONArray)jObj.get("tabs");
                int personalIndexValue = jArr.length()-1;
                JSONObject personalTabJsonObj = new JSONObject();
            
                personalTabJsonObj = jArr.getJSONObject(personalIndexValue);
                if(personalTabJsonObj != null && personalTabJsonObj.has("name") && "PersonalTabView".equals(personalTabJsonObj.get("name"))) {
                    jArr.put(personalIndexValue, pTATab);
                    jArr.put(personalIndexValue+1, personalTabJsonObj);
                    jObj.put("tabs", jArr);
                }
                else {
                    jObj.append("tabs", pTATab);
                }
            }
		}
		else if("AuditQuickView".equals(viewCtx.getUniqueId()) && FeatureEditionMapper.isPAM()){
			
			if(AuthUtil.getUserCredential().getRoles().contains(Roles.FeatureRole.get("CIEM_AuditAccess").roleName) && (!MSPUtil.isMSPEnabled || MSPUtil.isMSPOrgInThread()) && PMPUtils.isSettingEnabled("CIEM_ENABLE")) {
                // The CIEM audit tab carries no ariaLabel here; updateAriaLabel supplies one at
                // the end under the name CloudEntitlementsAudit.
                JSONObject ciemauditview = new JSONObject();
                ciemauditview.put("active", "");
                ciemauditview.put("cssclass", "icon-audit");
                ciemauditview.put("index", "7");
                ciemauditview.put("name", "CloudEntitlementsAudit");
                ciemauditview.put("templateName", "tabView");
                ciemauditview.put("title", "Cloud Entitlements");
                JSONArray jArr = (JSONArray) jObj.get("tabs");
                JSONArray jsonArray = new JSONArray();
                boolean flag = false;
                // The CIEM audit tab is inserted just before SdkAuditView, and that tab and every
                // later one get index + 1. If SdkAuditView is absent, the copy is unchanged and no
                // CIEM tab appears. Each tab needs a "name", or getString throws.
                for (int i = 0; i < jArr.length(); i++) {
                	JSONObject jsonObject = jArr.getJSONObject(i);
                	if("SdkAuditView".equals(jsonObject.getString("name"))) {
                        jsonArray.put(ciemauditview);
                        flag = true;
                	}
                	if(flag) {
						int index = jsonObject.getInt("index");
						jsonObject.put("index", index + 1);
                	}
                	jsonArray.put(jsonObject);
				}
                jObj.put("tabs", jsonArray);
            }
			else {
				// Outside an MSP organisation context, the ZohoCircuitsAuditView tab is dropped
				// and all other tabs are kept in order.
				if(!MSPUtil.isMSPOrgInThread()) {
					JSONArray jArr = (JSONArray) jObj.get("tabs");
					JSONArray jsonArray = new JSONArray();
					for (int i = 0; i < jArr.length(); i++) {
						JSONObject jsonObject = jArr.getJSONObject(i);
	                	if(!"ZohoCircuitsAuditView".equals(jsonObject.getString("name")) || MSPUtil.isMSPOrgInThread()) {
	                		jsonArray.put(jsonObject);
	                	}
					}
					jObj.put("tabs", jsonArray);
				}
			}
				
		}
		if(FeatureEditionMapper.isPAM() && "AuditQuickView".equals(viewCtx.getUniqueId())) {
			// Boolean.FALSE.equals on a contains result is simply "not contained". The session
			// tabs are removed only when the user has neither remote session role.
			boolean isViewRemoteSessionRoleIsNotPresent = Boolean.FALSE.equals(AuthUtil.getUserCredential().getRoles().contains(Roles.FeatureRole.get("RemoteSessionActive").roleName)) && Boolean.FALSE.equals(AuthUtil.getUserCredential().getRoles().contains(Roles.FeatureRole.get("RemoteSessionRecording").roleName));
			if(isViewRemoteSessionRoleIsNotPresent) {
				AtomicInteger newIndexCounter = new AtomicInteger(0);
		        Set<String> forbiddenAuditTabs = new HashSet<>();
		        forbiddenAuditTabs.add("ManagedSession");
		        forbiddenAuditTabs.add("UnmanagedSession");
		        JSONArray tabs = jObj.getJSONArray("tabs");
		        JSONArray filtered = new JSONArray();
		        // The filter runs after the CIEM audit insertion above, and the counter renumbers
		        // the remaining tabs from 0. This overwrites any earlier index shifts. For
		        // example, [Sdk 0, ManagedSession 1, Other 2] becomes [Sdk 0, Other 1].
		        IntStream.range(0, tabs.length())
		                .mapToObj(tabs::getJSONObject)
		                .filter(tabObject -> !forbiddenAuditTabs.contains(tabObject.optString("name")))
		                .map(tabObject -> tabObject.put("index",0))
		                .forEachOrdered(obj -> {
		                    obj.put("index", newIndexCounter.getAndIncrement());
		                    filtered.put(obj);
		                });
		        jObj.put("tabs", filtered);
			}
		}
		if(MSPUtil.isMSPUserOnOtherOrg()){
			// An MSP user working inside another organisation gets the personalisation of their
			// own user record in the MSP organisation, not the request's user id.
			userId = MSPUtil.getUserId(PasstrixliteUtil.getUserName(request), MSPUtil.getMSPOrgId());
		}
		JSONObject skinObj = PMPUtils.getUserPersonalizeProperty(userId);
		// The trailing space keeps the class list valid when the theme is appended. Any theme
		// other than "dark" leaves "custom-menu " alone.
		String customMenu = "custom-menu ";
		String skinTheme = (String) skinObj.get("theme");
		if ("dark".equals(skinTheme)) {
			customMenu += skinTheme;
		}
		jObj.put("customMenuClass", customMenu);
		
		// Labels are set last so that tabs renamed, inserted or renumbered above are all covered.
		// Tabs whose names are not listed keep whatever ariaLabel they already had.
		updateAriaLabel(jObj.getJSONArray("tabs"));
		return jObj;
	}
	
/**
 * The array is mutated in place and returned as the same object. Only known tab names get a
 * localized label, and entries without a "name" fall back to "dummyTabName"; both dummy branches
 * look up the same message key.
 */
public JSONArray updateAriaLabel(JSONArray jArray) throws Exception {
		for(int i=0;i<jArray.length();i++) {
			JSONObject jObj = jArray.getJSONObject(i);
			if(jObj.has("name")) {
			String name = jObj.getString("name");
			if("PassTrixQuickView".equals(name))
			{
				jObj.put("ariaLabel",I18NUserUtil.getMsg("jsp.arialabel.dashboard.key.dashboard"));
			}
			else if("PasswordFullView".equals(name))
			{
				jObj.put("ariaLabel",I18NUserUtil.getMsg("jsp.arialabel.dashboard.key.resources"));
			}
			else if("Groups".equals(name))
			{
				jObj.put("ariaLabel",I18NUserUtil.getMsg("jsp.arialabel.dashboard.key.group"));
			}
			else if("AutoLogonFullView".equals(name))
			{
				jObj.put("ariaLabel",I18NUserUtil.getMsg("jsp.arialabel.dashboard.key.connections"));
			}
			else if("SSHKeysView".equals(name))
			{
				jObj.put("ariaLabel",I18NUserUtil.getMsg("jsp.arialabel.dashboard.key.sshkeys"));
			}
			else if("SSLCertificatesView".equals(name))
			{
				jObj.put("ariaLabel",I18NUserUtil.getMsg("jsp.arialabel.dashboard.key.certificates"));
			}
			else if("UserQuickView".equals(name))
			{
				jObj.put("ariaLabel",I18NUserUtil.getMsg("jsp.arialabel.dashboard.key.users"));
			}
			else if("admin".equals(name))
			{
				jObj.put("ariaLabel",I18NUserUtil.getMsg("jsp.arialabel.dashboard.key.admin"));
			}
			else if("AuditQuickView".equals(name))
			{
				jObj.put("ariaLabel",I18NUserUtil.getMsg("jsp.arialabel.dashboard.key.audit"));
			}
			else if("ReportQuickView".equals(name))
			{
				jObj.put("ariaLabel",I18NUserUtil.getMsg("jsp.arialabel.dashboard.key.report"));
			}
			else if("PersonalTabView".equals(name))
			{
				jObj.put("ariaLabel",I18NUserUtil.getMsg("jsp.arialabel.dashboard.key.personal"));
			}
			else if("CloudEntitlementsAudit".equals(name))
			{
				jObj.put("ariaLabel",I18NUserUtil.getMsg("jsp.arialabel.dashboard.key.cloudentitilementaudit"));
			}
			}
			else if(jObj.has("dummyTabName")) {
				String name = jObj.getString("dummyTabName");
				if("SSLCertificatesDummyView".equals(name))
				{
					// Any entry with a dummyTabName, whatever its value, gets the same label as
					// the SSL dummy tab.
					jObj.put("ariaLabel",I18NUserUtil.getMsg(" Tab"));
				}
				else {
					jObj.put("ariaLabel",I18NUserUtil.getMsg(" Tab"));
				}
			}			
		}
		// Entries with neither "name" nor "dummyTabName" pass through unchanged.
		return jArray;
	}

}
