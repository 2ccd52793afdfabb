/*
 * Builds the JSON model for the user add, edit, REST API settings, user settings, auth token and
 * accessibility views. The content comes from UserClientDataController, using request parameters
 * parsed by UserFilter. isAdd starts false, and the CSRF cookie value is added after the switch
 * for every view name, including unknown ones.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.user.controller.UserClientDataController;
import com.adventnet.passtrix.user.controller.UserFilter;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class UserController extends DefaultViewController {

    private static final Logger LOGGER = Logger.getLogger(UserController.class.getName());

    @Override
    public void updateViewModel(ViewContext viewCtx) throws Exception {
        super.updateViewModel(viewCtx);
    }

    public JSONObject getModelAsJSON(ViewContext viewContext) throws Exception {
        final HttpServletRequest request = viewContext.getRequest();
        String viewName = viewContext.getModel().getViewName();
        JSONObject menuDetails = new JSONObject();
        JSONObject requestParam = UserFilter.parseRequestObject(request);
        String pmpcp = SecurityUtil.getCSRFCookie(request);
        menuDetails.put("isAdd", false);
        switch (viewName) {
            case "AddUserView":
                Long userId = PersistenceHandler.getUserId(request);
                // The add form loads only for a user holding the User_Add or User_APIUser_Add
                // feature role. Otherwise isAdd stays false and no form data is added.
                if (PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("User_Add").roleName) || PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole.get("User_APIUser_Add").roleName)) {
                    menuDetails.put("isAdd", true);
                    UserClientDataController.loadAddUserView(requestParam, menuDetails);
                }
                break;
            case "EditUserView":
                menuDetails.put("isEdit", true);
                // Each time the edit view is built, a new random token is stored in the session
                // under EDIT_USER_TOKEN, replacing any earlier one.
                PasstrixliteUtil.setSessionDataTypeAttribute(request, "EDIT_USER_TOKEN", MSPUtil.getRandomToken());
                UserClientDataController.loadAddUserView(requestParam, menuDetails);
                break;
            case "RestAPISettings":
                UserClientDataController.loadAdminRestAPIUserSettings(requestParam, menuDetails);
                break;
            case "UserSettings":
                UserClientDataController.loadUserSettings(requestParam, menuDetails);
                break;
            case "invalidateAuthtoken":
                UserClientDataController.invalidateAuthtoken(requestParam, menuDetails);
                break;
            case "AccessibilitySettings":
                // This case passes the raw request rather than the parsed parameters, and it sets
                // its own layout and template names.
                UserClientDataController.loadAccessibilitySettings(request, menuDetails);
                menuDetails.put("layoutName", "components/AccessibilitySettings");
                menuDetails.put("templateName", "components/userForm");
                break;
            default:
                break;
        }
        menuDetails.put("pmpcp", pmpcp);
        return menuDetails;
    }
}
