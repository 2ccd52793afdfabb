/*
 * Builds the JSON model for the integration settings screens, choosing what to fill in from the
 * view name of the request. One if/else chain on that name runs at most one branch. Each branch
 * looks up an app's stored details, and uses whether that lookup returned null to choose the
 * texts, CSS classes and edit flags for the page. Every branch that matches ends by setting
 * templateName and layoutName, which pick what renders the model. A few keys are set before the
 * chain and so appear in every result: the edition and MSP flags, and the CSRF cookie that dialog
 * views echo back as pmpcp.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.integrations.ads.ADSIntegrationUtil;
import com.adventnet.passtrix.integrations.itom.IntegrationDataHandler;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.utils.ExternalIntegrationUtil;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * View controller whose only work beyond the default controller is getModelAsJSON. It keeps no
 * fields, so every call builds its model from the request and the lookups alone.
 */
public class ExternalIntegrationsController extends DefaultViewController
{
    /**
     * Adds nothing of its own; the whole page model comes from getModelAsJSON.
     */
    @Override
    public void updateViewModel(ViewContext viewCtx) throws Exception
    {
        super.updateViewModel(viewCtx);
    }
    
    /**
     * Returns a new JSONObject on every call. If the view name matches no branch, or a dialog
     * parameter matches no app, the result holds only ISPAM and NON_MSP, with no templateName or
     * layoutName.
     */
    public JSONObject getModelAsJSON(ViewContext viewContext) throws Exception
    {
    	final HttpServletRequest request = viewContext.getRequest();
    	final String viewName = viewContext.getModel().getViewName();
    	final JSONObject menuDetails = new JSONObject();
    	// Stays empty unless demo mode is on. Only the MEIntegrations branch reads it, where it
    	// fills the enable, edit and disable class slots that would otherwise be empty.
    	String demoClass = "";
    	menuDetails.put("ISPAM", FeatureEditionMapper.isPAM());
    	menuDetails.put("NON_MSP", !MSPUtil.isMSPEnabled);
    	// In demo mode every slot that takes demoClass gets "disable disabled" instead of an empty
    	// string. That value goes with the action controls for both configured and unconfigured
    	// apps.
    	if (ClientUtil.isDemo)
    	{
    		demoClass = "disable disabled";
    	}
        // Read once, before the branch is chosen, so every dialog branch can copy the same value
        // into its model as pmpcp.
        final String pmpcp = SecurityUtil.getCSRFCookie(request);
        // Overview page for four CI/CD apps. Each one is shown as configured when its details
        // lookup returns non-null, and as needing setup when it returns null.
        if ("ExternalIntegrations".equals(viewName))
    	{
	    		final JSONObject jenkinsDetails = ExternalIntegrationUtil.getIntegrationAppDetailsAsJson("Jenkins");
	    		final JSONObject ansibleDetails = ExternalIntegrationUtil.getIntegrationAppDetailsAsJson("Ansible");
	    		final JSONObject chefDetails = ExternalIntegrationUtil.getIntegrationAppDetailsAsJson("Chef");
	    		final JSONObject puppetDetails = ExternalIntegrationUtil.getIntegrationAppDetailsAsJson("Puppet");
	    		// A null result from the lookup is the only signal that the app has no stored
	    		// integration. The contents of the details object are never read here.
	    		if (jenkinsDetails!=null)
	    		{
	    			// Each app gets a _TEXT/_CLASS key pair: the localized Enabled or Disabled
	    			// message, plus "ci_integ enabled" or "ci_integ configure" for the CSS class.
	    			menuDetails.put("JENKINS_TEXT", I18NUserUtil.getMsg("java.PciReportUtil.Enabled"));
	    			menuDetails.put("JENKINS_CLASS", "ci_integ enabled");
	    		}
	    		else
	    		{
	    			menuDetails.put("JENKINS_TEXT", I18NUserUtil.getMsg("java.PciReportUtil.Disabled"));
	    			menuDetails.put("JENKINS_CLASS", "ci_integ configure");
	    		}
	    		if (ansibleDetails!=null)
	    		{
	    			menuDetails.put("ANSIBLE_TEXT", I18NUserUtil.getMsg("java.PciReportUtil.Enabled"));
	    			menuDetails.put("ANSIBLE_CLASS", "ci_integ enabled");
	    		}
	    		else
	    		{
	    			menuDetails.put("ANSIBLE_TEXT", I18NUserUtil.getMsg("java.PciReportUtil.Disabled"));
	    			menuDetails.put("ANSIBLE_CLASS", "ci_integ configure");
	    		}
	    		if (chefDetails!=null)
	    		{
	    			menuDetails.put("CHEF_TEXT", I18NUserUtil.getMsg("java.PciReportUtil.Enabled"));
	    			menuDetails.put("CHEF_CLASS", "ci_integ enabled");
	    		}
	    		else
	    		{
	    			menuDetails.put("CHEF_TEXT", I18NUserUtil.getMsg("java.PciReportUtil.Disabled"));
	    			menuDetails.put("CHEF_CLASS", "ci_integ configure");
	    		}
	    		if (puppetDetails!=null)
	    		{
	    			menuDetails.put("PUPPET_TEXT", I18NUserUtil.getMsg("java.PciReportUtil.Enabled"));
	    			menuDetails.put("PUPPET_CLASS", "ci_integ enabled");
	    		}
	    		else
	    		{
	    			menuDetails.put("PUPPET_TEXT", I18NUserUtil.getMsg("java.PciReportUtil.Disabled"));
	    			menuDetails.put("PUPPET_CLASS", "ci_integ configure");
	    		}
	    		menuDetails.put("templateName", "components/subForm");
	    		menuDetails.put("layoutName", "components/ExternalIntegrationsLayout");
    	}
        else if ("CICDIntegrationDialogView".equals(viewName))
	    	{
    		// String.equals on the constant side below keeps a null parameter from throwing; it
    		// just matches nothing.
    		final String appName = request.getParameter("VIEWNAME");
	    		if ("Jenkins".equals(appName))
	    		{
	    			final JSONObject jenkinsDetails = ExternalIntegrationUtil.getIntegrationAppDetailsAsJson("Jenkins");
	    			// For a configured app, the token slot holds a localized message rather than
	    			// any token value. USERNAME comes from the stored USERID, which must be held
	    			// as a Long for the cast to work.
	    			if (jenkinsDetails!=null)
	    			{
	    				menuDetails.put("IS_JENKINS", true);
	    				menuDetails.put("JENKINS_TOKEN", I18NUserUtil.getMsg("jsp.admin.editapiuser.api_key_div_message"));
	    				menuDetails.put("USERNAME", PMPUtils.getUserName((Long) jenkinsDetails.get("USERID")));
	    			}
	    			else
	    			{
	    				// For an unconfigured app, the token and user fields are set to empty
	    				// strings. IS_ flag is absent here rather than false, so the layout has to
	    				// treat a missing key as not configured.
	    				menuDetails.put("JENKINS_TOKEN", "");
	    				menuDetails.put("USERNAME", "");
	    			}
	    			// Every CI/CD dialog carries the CSRF cookie value, the shared subForm
	    			// template and its own dialog layout.
	    			menuDetails.put("pmpcp", pmpcp);
		    		menuDetails.put("templateName", "components/subForm");
		    		menuDetails.put("layoutName", "components/CICDIntegJenkinsDialogLayout");
	    		}
	    		else if ("Ansible".equals(appName))
	    		{
	    			final JSONObject ansibleDetails = ExternalIntegrationUtil.getIntegrationAppDetailsAsJson("Ansible");
	    			if (ansibleDetails!=null)
	    			{
	    				menuDetails.put("IS_ANSIBLE", true);
	    				menuDetails.put("ANSIBLE_TOKEN", I18NUserUtil.getMsg("jsp.admin.editapiuser.api_key_div_message"));
	    				menuDetails.put("USERNAME", PMPUtils.getUserName((Long) ansibleDetails.get("USERID")));
	    			}
	    			else
	    			{
	    				menuDetails.put("ANSIBLE_TOKEN", "");
	    				menuDetails.put("USERNAME", "");
	    			}
	    			menuDetails.put("pmpcp", pmpcp);
		    			menuDetails.put("templateName", "components/subForm");
		    			menuDetails.put("layoutName", "components/CICDIntegAnsibleDialogLayout");
	    		}
	    		else if ("Chef".equals(appName))
	    		{
	    			final JSONObject chefDetails = ExternalIntegrationUtil.getIntegrationAppDetailsAsJson("Chef");
	    			if (chefDetails!=null)
	    			{
	    				menuDetails.put("IS_CHEF", true);
	    				menuDetails.put("CHEF_TOKEN", I18NUserUtil.getMsg("jsp.admin.editapiuser.api_key_div_message"));
	    				menuDetails.put("USERNAME", PMPUtils.getUserName((Long) chefDetails.get("USERID")));
	    			}
	    			else
	    			{
	    				menuDetails.put("CHEF_TOKEN", "");
	    				menuDetails.put("USERNAME", "");
	    			}
	    			menuDetails.put("pmpcp", pmpcp);
		    			menuDetails.put("templateName", "components/subForm");
		    			menuDetails.put("layoutName", "components/CICDIntegChefDialogLayout");
	    		}
	    		else if ("Puppet".equals(appName))
	    		{
	    			final JSONObject puppetDetails = ExternalIntegrationUtil.getIntegrationAppDetailsAsJson("Puppet");
	    			if (puppetDetails!=null)
	    			{
	    				menuDetails.put("IS_PUPPET", true);
	    				menuDetails.put("PUPPET_TOKEN", I18NUserUtil.getMsg("jsp.admin.editapiuser.api_key_div_message"));
	    				menuDetails.put("USERNAME", PMPUtils.getUserName((Long) puppetDetails.get("USERID")));
	    			}
	    			else
	    			{
	    				menuDetails.put("PUPPET_TOKEN", "");
	    				menuDetails.put("USERNAME", "");
	    			}
	    			menuDetails.put("pmpcp", pmpcp);
		    			menuDetails.put("templateName", "components/subForm");
		    			menuDetails.put("layoutName", "components/CICDIntegPuppetDialogLayout");
	    		}
	    	}
        else if ("MEIntegrations".equals(viewName))
        {
    		final JSONObject sdpDetails = ExternalIntegrationUtil.getIntegrationAppDetailsAsJson("SDP");
    		final JSONObject sdpodDetails = ExternalIntegrationUtil.getIntegrationAppDetailsAsJson("SDPOnDemand");
    		final JSONObject adsspDetails = ADSIntegrationUtil.getProductDetailsFromADSF("ADSSP");
    		final JSONObject elaDetails = ADSIntegrationUtil.getProductDetailsFromADSF("ELA");
    		final JSONObject uebaDetails = ADSIntegrationUtil.getProductDetailsFromADSF("LOG360UEBA");
    		final JSONObject analyticsDetails = ExternalIntegrationUtil.getIntegrationAppDetailsAsJson("Analytics Plus");
    		final JSONObject ITOMDetails = ExternalIntegrationUtil.getIntegrationAppDetailsAsJson("ITOM");
    		JSONObject admpDetails = null;
    		// Tiles follow one pattern. When the app is configured, ENABLE_CLASS is "hide" and
    		// EDIT_CLASS is demoClass; when it is not, the two swap. For example, with details
    		// present and demo mode on, SDP_ENABLE_CLASS is "hide" and SDP_EDIT_CLASS is "disable
    		// disabled".
    		if (sdpDetails!=null)
    		{
    			menuDetails.put("SDP_TEXT", I18NUserUtil.getMsg("java.PciReportUtil.Enabled"));
    			menuDetails.put("SDP_CLASS", "ci_integ enabled");
    			menuDetails.put("SDP_ENABLE_CLASS", "hide");
    			menuDetails.put("SDP_EDIT_CLASS", demoClass);
    		}
    		else
    		{
    			// No _TEXT key is written when this app is unconfigured, unlike the branches that
    			// put the Disabled message.
    			menuDetails.put("SDP_CLASS", "ci_integ configure");
    			menuDetails.put("SDP_ENABLE_CLASS", demoClass);
    			menuDetails.put("SDP_EDIT_CLASS", "hide");
    		}
    		if (sdpodDetails!=null)
    		{
    			menuDetails.put("SDPOnDemand_TEXT", I18NUserUtil.getMsg("java.PciReportUtil.Enabled"));
    			menuDetails.put("SDPOnDemand_CLASS", "ci_integ enabled");
    			menuDetails.put("SDPOnDemand_ENABLE_CLASS", "hide");
    			menuDetails.put("SDPOnDemand_EDIT_CLASS", demoClass);
    		}
    		else
    		{
    			menuDetails.put("SDPOnDemand_CLASS", "ci_integ configure");
    			menuDetails.put("SDPOnDemand_ENABLE_CLASS", demoClass);
    			menuDetails.put("SDPOnDemand_EDIT_CLASS", "hide");
    		}
    		// Here a fourth slot, ADSSP_DISABLE, follows EDIT_CLASS: it takes demoClass when the
    		// app is configured and "hide" when it is not.
    		if (adsspDetails!=null)
    		{
    			menuDetails.put("ADSSP_CLASS", "ci_integ enabled");
    			menuDetails.put("ADSSP_ENABLE_CLASS", "hide");
    			menuDetails.put("ADSSP_EDIT_CLASS", demoClass);
    			menuDetails.put("ADSSP_DISABLE", demoClass);
    		}
    		else
    		{
    			menuDetails.put("ADSSP_CLASS", "ci_integ configure");
    			menuDetails.put("ADSSP_ENABLE_CLASS", demoClass);
    			menuDetails.put("ADSSP_EDIT_CLASS", "hide");
    			menuDetails.put("ADSSP_DISABLE", "hide");
    		}
    		// ITOM keys are written only when MSP is off. With MSP on, none of them exist in the
    		// model.
    		if (!MSPUtil.isMSPEnabled)
    		{
    			// ITOM_ENABLE_CLASS takes itomEnabled or itomDisabled rather than "hide" or
    			// demoClass. ITOM_EDIT_CLASS is set to "hide" only in the unconfigured case.
    			if (ITOMDetails!=null)
	    		{
	    			menuDetails.put("ITOM_TEXT", I18NUserUtil.getMsg("java.PciReportUtil.Enabled"));
	    			menuDetails.put("ITOM_CLASS", "ci_integ enabled");
	    			menuDetails.put("ITOM_ENABLE_CLASS", "itomEnabled");
	    		}
	    		else
	    		{
	    			menuDetails.put("ITOM_TEXT", I18NUserUtil.getMsg("java.PciReportUtil.Disabled"));
	    			menuDetails.put("ITOM_CLASS", "ci_integ configure");
	    			menuDetails.put("ITOM_ENABLE_CLASS", "itomDisabled");
	    			menuDetails.put("ITOM_EDIT_CLASS", "hide");
	    		}
    			
    		}
    		// The Analytics tile appears in the PMP-only edition, or for a user who holds the role
    		// mapped to the ME_Analytics feature. Any other case gets only ANALYTICS_CLASS "hide".
    		if (FeatureEditionMapper.isPMPOnly() || request.isUserInRole(Roles.FeatureRole.get("ME_Analytics").roleName))
    		{
    			if (analyticsDetails!=null)
	    		{
	    			menuDetails.put("ANALYTICS_CLASS", "ci_integ enabled");
	    			menuDetails.put("ANALYTICS_ENABLE_CLASS", "hide");
	    			menuDetails.put("ANALYTICS_EDIT_CLASS", demoClass);
	    		}
	    		else
	    		{
	    			menuDetails.put("ANALYTICS_CLASS", "ci_integ configure");
	    			menuDetails.put("ANALYTICS_ENABLE_CLASS", demoClass);
	    			menuDetails.put("ANALYTICS_EDIT_CLASS", "hide");
	    		}
    		}
    		else
    		{
    			menuDetails.put("ANALYTICS_CLASS", "hide");
    		}
    		
    		// The ADMP, ELA and UEBA tiles exist only when the PAM edition is active. Outside it
    		// none of their keys are set, and the ela and ueba lookups above go unused.
    		if (FeatureEditionMapper.isPAM())
    		{
    			// admpDetails is loaded here, through the PAM connector, rather than with the
    			// other lookups at the top of the branch.
    			admpDetails = PAMConnector.pamAccess.getADMPIntegrationDetailsasJson("ManageEngine ADManager Plus");
    			if (admpDetails!=null)
	    		{
	    			menuDetails.put("ADMP_TEXT", I18NUserUtil.getMsg("java.PciReportUtil.Enabled"));
	    			menuDetails.put("ADMP_CLASS", "ci_integ enabled");
	    			menuDetails.put("ADMP_ENABLE_CLASS", "hide");
	    			menuDetails.put("ADMP_EDIT_CLASS", demoClass);
	    		}
	    		else
	    		{
	    			menuDetails.put("ADMP_TEXT", I18NUserUtil.getMsg("java.PciReportUtil.Disabled"));
	    			menuDetails.put("ADMP_CLASS", "ci_integ configure");
	    			menuDetails.put("ADMP_ENABLE_CLASS", demoClass);
	    			menuDetails.put("ADMP_EDIT_CLASS", "hide");
	    		}
    			// ELA follows the same five-key pattern as ADSSP, and also adds the Enabled or
    			// Disabled text.
    			if (elaDetails!=null)
    			{
	    			menuDetails.put("ELA_TEXT", I18NUserUtil.getMsg("java.PciReportUtil.Enabled"));
	    			menuDetails.put("ELA_CLASS", "ci_integ enabled");
	    			menuDetails.put("ELA_ENABLE_CLASS", "hide");
	    			menuDetails.put("ELA_EDIT_CLASS", demoClass);
	    			menuDetails.put("ELA_DISABLE", demoClass);
    			}
	    		else
	    		{
	    			menuDetails.put("ELA_TEXT", I18NUserUtil.getMsg("java.PciReportUtil.Disabled"));
	    			menuDetails.put("ELA_CLASS", "ci_integ configure");
	    			menuDetails.put("ELA_ENABLE_CLASS", demoClass);
	    			menuDetails.put("ELA_EDIT_CLASS", "hide");
	    			menuDetails.put("ELA_DISABLE", "hide");
	    		}
    			// UEBA needs both the PAM edition and the role mapped to ME_Log360UEBA. Without
    			// the role, only UEBA_CLASS "hide" is set.
    			if (request.isUserInRole(Roles.FeatureRole.get("ME_Log360UEBA").roleName))
    			{
	    			if (uebaDetails!=null)
	    			{
	    				menuDetails.put("UEBA_TEXT", I18NUserUtil.getMsg("java.PciReportUtil.Enabled"));
	    				menuDetails.put("UEBA_CLASS", "ci_integ enabled");
	    				menuDetails.put("UEBA_ENABLE_CLASS", "hide");
	    				menuDetails.put("UEBA_EDIT_CLASS", demoClass);
	    				menuDetails.put("UEBA_DISABLE", demoClass);
	    			}
	    			else
	    			{
	    				menuDetails.put("UEBA_TEXT", I18NUserUtil.getMsg("java.PciReportUtil.Disabled"));
	    				menuDetails.put("UEBA_CLASS", "ci_integ configure");
	    				menuDetails.put("UEBA_ENABLE_CLASS", demoClass);
	    				menuDetails.put("UEBA_EDIT_CLASS", "hide");
	    				menuDetails.put("UEBA_DISABLE", "hide");
	    			}
    			}
    			else
    			{
    				menuDetails.put("UEBA_CLASS", "hide");
    			}
    		}
    		menuDetails.put("templateName", "components/subForm");
    		menuDetails.put("layoutName", "components/MEIntegrationsLayout");
    	}
        else if ("MEIntegrationDialogView".equals(viewName))
    	{
    		final String appName = request.getParameter("APPNAME");
    		if ("SDP".equals(appName))
    		{
    			final JSONObject sdpDetails = ExternalIntegrationUtil.getIntegrationAppDetailsAsJson("SDP");
    			// When SDP is configured, PORT and HOST come from the stored APPPORT and APPURL.
    			// getString requires APPURL to be present, since org.json throws JSONException for
    			// a missing key.
    			if (sdpDetails!=null)
    			{
    				menuDetails.put("IS_SDP", true);
    				menuDetails.put("TOKEN", I18NUserUtil.getMsg("jsp.admin.editapiuser.api_key_div_message"));
    				menuDetails.put("PORT", sdpDetails.get("APPPORT"));
    				menuDetails.put("HOST", sdpDetails.getString("APPURL"));
    			}
    			else
    			{
    				menuDetails.put("TOKEN", "");
    			}
    			menuDetails.put("pmpcp", pmpcp);
		    		menuDetails.put("templateName", "components/subForm");
		    		menuDetails.put("layoutName", "components/MEIntegSDPDialogLayout");
    		}
    		else if ("SDPOnDemand".equals(appName))
    		{
    			// Same as the SDP dialog except that no PORT is set, only the stored URL.
    			final JSONObject sdpodDetails = ExternalIntegrationUtil.getIntegrationAppDetailsAsJson("SDPOnDemand");
    			if (sdpodDetails!=null)
    			{
    				menuDetails.put("IS_SDPOD", true);
    				menuDetails.put("TOKEN", I18NUserUtil.getMsg("jsp.admin.editapiuser.api_key_div_message"));
    				menuDetails.put("HOST", sdpodDetails.getString("APPURL"));
    			}
    			else
    			{
    				menuDetails.put("TOKEN", "");
    			}
    			menuDetails.put("pmpcp", pmpcp);
		    		menuDetails.put("templateName", "components/subForm");
		    		menuDetails.put("layoutName", "components/MEIntegSDPODDialogLayout");
    		}
    		else if ("ADSSP".equals(appName))
    		{
    			// When present, the ADSSP details fill the connection fields, and ISEDIT true
    			// tells the layout it is editing. The unconfigured branch writes empty strings for
    			// every field, so the layout always finds each key.
    			final JSONObject adsspDetails = ADSIntegrationUtil.getProductDetailsFromADSF("ADSSP");
    			if (adsspDetails!=null)
    			{
    				menuDetails.put("TOKEN", I18NUserUtil.getMsg("jsp.admin.editapiuser.api_key_div_message"));
	    			menuDetails.put("HOST", adsspDetails.get("HOST"));
	    			menuDetails.put("PORT", adsspDetails.get("PORT"));
	    			menuDetails.put("USERNAME", adsspDetails.get("USERNAME"));
	    			menuDetails.put("PASSWORD", adsspDetails.get("PASSWORD"));
	    			menuDetails.put("ISEDIT", true);
    			}
    			else
    			{
    				menuDetails.put("TOKEN", "");
    				menuDetails.put("HOST", "");
    				menuDetails.put("PORT", "");
    				menuDetails.put("USERNAME", "");
    				menuDetails.put("PASSWORD", "");
    				menuDetails.put("ISEDIT", false);
    			}
    			menuDetails.put("pmpcp", pmpcp);
		    		menuDetails.put("templateName", "components/subForm");
		    		menuDetails.put("layoutName", "components/MEIntegADSSPDialogLayout");
    		}
    		else if ("Analytics Plus".equals(appName))
    		{
		    		// Mirrors the SDP dialog, with IS_Analytics_Plus as the configured flag.
		    		final JSONObject analyticsPlusDetails = ExternalIntegrationUtil.getIntegrationAppDetailsAsJson("Analytics Plus");
				if (analyticsPlusDetails!=null)
				{
					menuDetails.put("IS_Analytics_Plus", true);
					menuDetails.put("TOKEN", I18NUserUtil.getMsg("jsp.admin.editapiuser.api_key_div_message"));
					menuDetails.put("PORT", analyticsPlusDetails.get("APPPORT"));
					menuDetails.put("HOST", analyticsPlusDetails.getString("APPURL"));
				}
				else
				{
					menuDetails.put("TOKEN", "");
				}
				menuDetails.put("pmpcp", pmpcp);
			    menuDetails.put("templateName", "components/subForm");
			    menuDetails.put("layoutName", "components/MEIntegAnalyticsPlusDialogLayout");
    		}
    		else if ("ITOM".equals(appName))
    		{
    			// A present APPID means an existing ITOM entry is being edited. It is loaded by id
    			// and app name, unlike the other apps, which are found by name alone.
    			final String appId = request.getParameter("APPID");
    			if (appId!=null)
				{
					final JSONObject ITOMDetails = IntegrationDataHandler.getIntegrationAppDetailsAsJson(appId, appName);
		    			final String urlStr=  ITOMDetails.getString("APPURL");
					menuDetails.put("HOST", urlStr);
					menuDetails.put("SERVERNAME", ITOMDetails.get("SERVERNAME"));
					// isAvailableToken only reports whether EXTERNALAPPTOKEN is stored. The token
					// itself is never copied into the model.
					menuDetails.put("isAvailableToken", ITOMDetails.has("EXTERNALAPPTOKEN"));
					menuDetails.put("PORT", ITOMDetails.get("APPPORT"));
					menuDetails.put("USERID", ITOMDetails.get("USERID"));
					// The USERID value must be a Long for the cast here to work; it is then
					// resolved to a user name.
					menuDetails.put("USERNAME", PMPUtils.getUserName((Long) ITOMDetails.get("USERID")));
					menuDetails.put("ISEDIT", true);
					menuDetails.put("APPID", appId);
				}
				else
				{
					// With no APPID, the dialog opens in add mode with empty host and port and
					// SYNCSTATUS set to true.
					menuDetails.put("SYNCSTATUS", true);
					menuDetails.put("HOST", "");
					menuDetails.put("PORT", "");
					menuDetails.put("ISEDIT", false);
				}
				// IS_ITOM is set in both modes. This is the only dialog that uses the
				// integrationDialog template instead of subForm.
				menuDetails.put("IS_ITOM", true);
    			menuDetails.put("pmpcp", pmpcp);
    			menuDetails.put("templateName", "components/integrationDialog");
	    		menuDetails.put("layoutName", "components/MEIntegITOMDialogLayout");
    		}
		else if ("ManageEngine ADManager Plus".equals(appName) && FeatureEditionMapper.isPAM())
		{
			// Loaded through the PAM connector, just as on the tile page. Only HOST and PORT are
			// shown; no user name or password is copied.
			final JSONObject admpDetails = PAMConnector.pamAccess.getADMPIntegrationDetailsasJson("ManageEngine ADManager Plus");
	    		if (admpDetails != null)
	    		{
	    			menuDetails.put("TOKEN", I18NUserUtil.getMsg("jsp.admin.editapiuser.api_key_div_message"));
	    			menuDetails.put("HOST", admpDetails.get("HOST"));
	    			menuDetails.put("PORT", admpDetails.get("PORT"));
	    			menuDetails.put("ISEDIT", true);
	    		}
	    		else
	    		{
	    			menuDetails.put("TOKEN", "");
	    			menuDetails.put("HOST", "");
	    			menuDetails.put("PORT", "");
	    			menuDetails.put("ISEDIT", false);
	    		}
	    		menuDetails.put("pmpcp", pmpcp);
	    		menuDetails.put("templateName", "components/subForm");
	    		menuDetails.put("layoutName", "components/MEIntegADMPDialogLayout");
		}
		else if ("ELA".equals(appName) && FeatureEditionMapper.isPAM())
		{
			final JSONObject elaDetails = ADSIntegrationUtil.getProductDetailsFromADSF("ELA");
			// ELA edit mode copies the host, the port and the remote-hosting flag. ISHTTPS must be
			// stored as a Boolean for the unboxing cast to work.
			if (elaDetails!=null)
	    		{
				menuDetails.put("HOST", elaDetails.get("HOST"));
    				menuDetails.put("PORT", elaDetails.get("PORT"));
    				menuDetails.put("HTTPS", (boolean) elaDetails.get("ISHTTPS"));
    				menuDetails.put("IS_REMOTELY_HOSTED", elaDetails.get("IS_REMOTELY_HOSTED"));
    				menuDetails.put("ISEDIT", true);
	    		}
	    		else
	    		{
	    			menuDetails.put("HOST", "");
	    			menuDetails.put("PORT", "");
	    			menuDetails.put("ISEDIT", false);
	    		}
			menuDetails.put("pmpcp", pmpcp);
			menuDetails.put("templateName", "components/subForm");
			menuDetails.put("layoutName", "components/MEIntegELADialogLayout");
		}
		else if ("LOG360UEBA".equals(appName) && FeatureEditionMapper.isPAM())
		{
			final JSONObject uebaDetails = ADSIntegrationUtil.getProductDetailsFromADSF("LOG360UEBA");
			// UEBA edit mode matches ELA without the HTTPS flag.
			if (uebaDetails!=null)
	    		{
				menuDetails.put("HOST", uebaDetails.get("HOST"));
    				menuDetails.put("PORT", uebaDetails.get("PORT"));
    				menuDetails.put("ISEDIT", true);
    				menuDetails.put("IS_REMOTELY_HOSTED", uebaDetails.get("IS_REMOTELY_HOSTED"));
	    		}
	    		else
	    		{
	    			menuDetails.put("HOST", "");
	    			menuDetails.put("PORT", "");
	    			menuDetails.put("ISEDIT", false);
	    		}
			menuDetails.put("pmpcp", pmpcp);
			menuDetails.put("templateName", "components/subForm");
			menuDetails.put("layoutName", "components/MEIntegUEBADialogLayout");
		}
	}
        else if ("MEIntegDisable".equals(viewName))
        {
        	final String appName = request.getParameter("APPNAME");
        	final JSONObject appDetails = ADSIntegrationUtil.getProductDetailsFromADSF(appName);
        	menuDetails.put("USERNAME", appDetails.get("USERNAME"));
        	menuDetails.put("APPNAME", appName);
        	menuDetails.put("IS_UEBA", appName.equals("LOG360UEBA"));
		menuDetails.put("pmpcp", pmpcp);
	    menuDetails.put("templateName", "components/subForm");
	    menuDetails.put("layoutName", "components/MEIntegUEBADisableLayout");
	}
        else if ("PMPAdsspDomainMapping".equals(viewName))
        {
        	// RESOURCEID is passed to Long.valueOf below, so it must be a decimal number or the
        	// call throws NumberFormatException.
        	final String resourceId = request.getParameter("RESOURCEID");
        	final JSONObject adsspDetails = ADSIntegrationUtil.getProductDetailsFromADSF("ADSSP");
        	// The mapping data is added only when ADSSP is configured. resourceId and the layout
        	// keys are set either way.
        	if (adsspDetails != null)
        	{
        		// optLong yields 0 when ACCOUNT_ID or DOMAIN_ID is absent from the mapping, so an
        		// unmapped resource still looks up accounts and domains using 0.
        		final JSONObject adsspDomainMapping = ADSIntegrationUtil.getADSSPDomainMappingDetails(resourceId);
        		final JSONArray pmpAccounts = ResourceUtils.getAccountDetailsGivenResourceId(Long.valueOf(resourceId), adsspDomainMapping.optLong("ACCOUNT_ID"));
        		final JSONArray adsspDomainNames = ADSIntegrationUtil.getADSSPDomainDetails(adsspDomainMapping.optLong("DOMAIN_ID"));
	        	menuDetails.put("adsspDomain", adsspDomainNames);
	        	menuDetails.put("adsspUserName", adsspDomainMapping.optLong("DOMAIN_ID"));
	        	menuDetails.put("pmpAccounts", pmpAccounts);
	        	menuDetails.put("PMPDomainName", DiscoveryUtils.getDomainName(Long.valueOf(resourceId)));
        	}
        	menuDetails.put("resourceId", resourceId);
	    menuDetails.put("templateName", "components/subForm");
	    menuDetails.put("layoutName", "components/PMPADSSPDomainMapping");
		}
        else if ("ConfigureACPDialogView".equals(viewName))
        {
    		final JSONObject acpDetails = ExternalIntegrationUtil.getIntegrationAppDetailsAsJson("ACP");
    		if (acpDetails != null)
    		{
    			menuDetails.put("HOST", acpDetails.get("APPURL"));
    			menuDetails.put("PORT", acpDetails.get("APPPORT"));
    			menuDetails.put("generateAction", I18NUserUtil.getMsg("java.acp.TokenAvailable"));
                menuDetails.put("generateActionButton", I18NUserUtil.getMsg("java.admin.App_Token_Regenerate"));
                menuDetails.put("ISEDIT", true);
    		}
    		else
    		{
    			menuDetails.put("HOST", "");
                menuDetails.put("PORT", "");
                menuDetails.put("generateAction", I18NUserUtil.getMsg("java.acp.GenerateNewToken"));
                menuDetails.put("generateActionButton", I18NUserUtil.getMsg("java.admin.App_Token_Generate"));
                menuDetails.put("ISEDIT", false);
    		}
    		menuDetails.put("pmpcp", pmpcp);
    		menuDetails.put("templateName", "components/subForm");
    		menuDetails.put("layoutName", "components/MEIntegACPDialogLayout");
    	}
    	else if ("PMPAdmpDomainMapping".equals(viewName)) {
        	final String resourceId = request.getParameter("RESOURCEID");
        	final JSONObject admpDetails = PAMConnector.pamAccess.getADMPIntegrationDetailsasJson("ADMP");
        	if (admpDetails != null)
        	{
        		final JSONObject admpDomainMapping = PAMConnector.pamAccess.getADMPDomainMappingDetails(resourceId);
        		final JSONArray pmpAccounts = ResourceUtils.getAccountDetailsGivenResourceId(Long.valueOf(resourceId), admpDomainMapping.optLong("ACCOUNT_ID"));
        		final JSONArray admpDomainNames = PAMConnector.pamAccess.getAdmpDomainDetails(admpDomainMapping.optLong("DOMAIN_ID"));
	        	menuDetails.put("admpDomain", admpDomainNames);
	        	menuDetails.put("admpUserName", admpDomainMapping.optLong("DOMAIN_ID"));
	        	menuDetails.put("pmpAccounts", pmpAccounts);
	        	menuDetails.put("PMPDomainName", DiscoveryUtils.getDomainName(Long.valueOf(resourceId)));
        	}
        	menuDetails.put("resourceId", resourceId);
	    menuDetails.put("templateName", "components/subForm");
	    menuDetails.put("layoutName", "components/PMPAdmpDomainMapping");
		}
		// The model is returned as-is, with every key that the chosen branch set, or only the base
		// keys if no branch matched.
		return menuDetails;
	}
}
