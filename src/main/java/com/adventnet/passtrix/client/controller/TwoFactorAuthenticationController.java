/*
 * Supplies values for the named variables of the two-factor authentication SQL view. LANGUAGEID
 * resolves to the requesting user's language id. Names starting with MSPCRITERIA_ are delegated to
 * AddUserGroupController, and SCRITERIA resolves to the view's search criteria. Any other name, or
 * null, resolves to the empty string.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.client.controller.pmpcontroller.PMPEmberSqlViewController;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public class TwoFactorAuthenticationController extends PMPEmberSqlViewController {

    private static Hashtable<String,String> mspCriteriaDetails = new Hashtable<String,String>();

    @Override
    public String getVariableValue(ViewContext viewCtx, String variableName) {
        HttpServletRequest request = viewCtx.getRequest();
        viewCtx.getModel().getViewName();
        // Each branch checks for null first, so a null variable name skips every branch and gets
        // the empty string.
        if (variableName != null && "LANGUAGEID".equals(variableName)) {
            String userName = PasstrixliteUtil.getUserName(request);
            String langId = I18NUtil.getLanguageId(userName);
            return langId;
        } else if (variableName != null && variableName.startsWith("MSPCRITERIA_")) {
            return AddUserGroupController.getMSPCriteria(variableName);
        } else if (variableName != null && "SCRITERIA".equals(variableName)) {
            String searchCriteria = getSearchCriteria(viewCtx);
            return searchCriteria;
        }

        return "";
    }

}
