/*
 * Builds the JSON model for the SMS OTP settings dialog and reports in isViewCreated whether it
 * succeeded. templateName first holds a generic sub form and is replaced only for SMSOTPSettings.
 * If an exception is thrown while building, it is logged and isViewCreated becomes false, while
 * any keys already put stay in the model.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.twofactor.PMPSMSUtils;
import com.adventnet.passtrix.twofactor.SMSTwoFactorPassword;

import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class TwoFactorSettingsController extends DefaultViewController {

    private Logger logger = Logger.getLogger(TwoFactorSettingsController.class.getName());

    @Override
    public void updateViewModel(ViewContext viewCtx) throws Exception {
        super.updateViewModel(viewCtx);
    }

    public JSONObject getModelAsJSON(ViewContext viewContext) throws Exception {
        final HttpServletRequest request = viewContext.getRequest();
        String viewName = viewContext.getModel().getViewName();
        JSONObject menuDetails = new JSONObject();
        boolean isViewCreated = false;

        try {
            // Set before the switch so that other view names still get a template name, with
            // isViewCreated false.
            menuDetails.put("templateName", "components/subForm");

            switch (viewName) {
                case "SMSOTPSettings":
                    final String appName = request.getParameter("appName");
                    menuDetails.put("templateName", "components/twoFactorDialog");
                    menuDetails.put("appName", appName);
                    JSONObject details = PMPSMSUtils.getSMSSettingDetailsforUI();
                    menuDetails.put("otpMsgMaxLen", SMSTwoFactorPassword.MESSAGE_LENGTH);
                    menuDetails.put("layoutName", "components/SMSOTPSettingsLayout");
                    menuDetails.put("DETAILS", details);
                    // Set only after every SMS key has been put, so true means the whole dialog
                    // model was built.
                    isViewCreated = true;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // The exception is not rethrown, so the caller always gets a model from this block,
            // never an exception.
            logger.log(Level.SEVERE, "@@ View Couldnt be created ", e);
            isViewCreated = false;
        }
        menuDetails.put("isViewCreated", isViewCreated);
        return menuDetails;
    }
}
