/*
 * Builds the JSON model for several settings templates. Every response carries the CSRF cookie
 * value and the demo flag and message. The view name then picks the template name and any extra
 * flags. PrivacySettings adds an MSP flag only inside an MSP organization thread. SecuritySettings
 * adds edition support for the REST API and password agent features, plus whether the current
 * organization differs from the MSP organization. Unknown view names get no templateName.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.role.Roles;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class TemplateController extends DefaultViewController {

    @Override
    public void updateViewModel(ViewContext viewCtx) throws Exception {
        super.updateViewModel(viewCtx);
    }

    public JSONObject getModelAsJSON(ViewContext viewContext) throws Exception {
        final HttpServletRequest request = viewContext.getRequest();
        String viewName = viewContext.getModel().getViewName();
        JSONObject templateDetails = new JSONObject();
        String pmpcp = SecurityUtil.getCSRFCookie(request);
        templateDetails.put("pmpcp", pmpcp);
        templateDetails.put("isDemo", ClientUtil.isDemo);
        templateDetails.put("demoMsg", ClientUtil.demoMessage);
        if (viewName.equals("UserSessions")) {
            templateDetails.put("templateName", "userSessions");
        } else if ("PrivacySettings".equals(viewName)) {
            templateDetails.put("templateName", "privacySetting");
            // Outside an MSP organization, isMSPEnabled is left out rather than set to false.
            if (MSPUtil.isMSPOrgInThread()) {
                templateDetails.put("isMSPEnabled", true);
            }
        } else if ("SecuritySettings".equals(viewName)) {
            templateDetails.put("templateName", "securitySetting");
            templateDetails.put("isAPIAccessAllowed",Roles.FeatureRole.get("API_REST_API").isEditionSupported());
            templateDetails.put("isAgentAccessAllowed",Roles.FeatureRole.get("PasswordAgent").isEditionSupported());
            // True when the organization id on the current thread differs from the MSP
            // organization id. The equals call depends on MSPUtil.getMSPOrgId() returning a
            // non-null value.
            templateDetails.put("isClientOrg",!MSPUtil.getMSPOrgId().equals(MSPUtil.getOrgIdLongFromThreadLocal()));
        } else if ("OnboardingResource".equals(viewName)) {
            templateDetails.put("templateName", "onboardingResource");
        }
        return templateDetails;
    }
}
