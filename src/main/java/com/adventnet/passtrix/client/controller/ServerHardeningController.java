/*
 * Builds the JSON model for the security score view, choosing one of three paths from the request
 * parameters. When COUNTTYPE is present, a day threshold for not-logged-in or not-synced users is
 * stored through ServerHardeningUtil and only a count is returned. When TYPE is present, the MSP
 * score is returned as is. Otherwise the server score is extended with the stored day settings,
 * role-based link flags, the database kind and template names. Any other view name yields an empty
 * object.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.security.score.ServerHardeningUtil;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerHardeningController extends DefaultViewController {
    
    @Override
    public void updateViewModel(ViewContext viewCtx) throws Exception {
        super.updateViewModel(viewCtx);
    }
    
    public JSONObject getModelAsJSON(ViewContext viewContext) throws Exception {
        final HttpServletRequest request = viewContext.getRequest();
        String viewName = viewContext.getModel().getViewName();
        JSONObject menuDetails = new JSONObject();
        
        switch (viewName) {
            case "SecurityScoreView":
                String countType = request.getParameter("COUNTTYPE");
                if (countType != null) {
                    // count is not changed below, so this path always replies with count 0. days
                    // starts at 7 but is replaced only for the two known count types, and an
                    // unknown COUNTTYPE stores nothing. A missing or non-numeric DAYS makes
                    // Integer.parseInt throw NumberFormatException.
                    int count = 0, days = 7;
                    switch (countType) {
                        case "NotLogged":
                            days = Integer.parseInt(request.getParameter("DAYS"));
                            ServerHardeningUtil.setCountDays("LAST_LOGGED_COUNT_DAYS", days);
                            break;
                        case "NotSync":
                            days = Integer.parseInt(request.getParameter("DAYS"));
                            ServerHardeningUtil.setCountDays("LAST_SYNC_COUNT_DAYS", days);
                            break;
                    }
                    menuDetails.put("count", count);
                    return menuDetails;
                }
                String Type = request.getParameter("TYPE");
                // Only the exact string "true" in FLAG asks for a renewed score; any other value,
                // or no FLAG at all, gives false.
                boolean renewScore = "true".equals(request.getParameter("FLAG"));
                if (Type != null) {
                    return ServerHardeningUtil.mspScore(renewScore, request);
                }
                menuDetails = ServerHardeningUtil.serverScore(renewScore, request);
                menuDetails.put("logdays", PMPUtils.getConfiguration("LAST_LOGGED_COUNT_DAYS"));
                menuDetails.put("syncdays", PMPUtils.getConfiguration("LAST_SYNC_COUNT_DAYS"));
                // The three flags come in a fixed order: the SecuritySettings role, the
                // PrivacySettings role, and the SecuritySettings role only when the thread belongs
                // to an MSP organization.
                menuDetails.put("usefulLinks",new JSONArray(new boolean[]{request.isUserInRole("SecuritySettings"),request.isUserInRole("PrivacySettings"),(request.isUserInRole("SecuritySettings") && MSPUtil.isMSPOrgInThread() )}));
                menuDetails.put("ismssql",PersistenceHandler.isMSSQL);
                menuDetails.put("templateName", "SecurityScoreMain");
                menuDetails.put("layoutName", "components/security-score-layout");
            // The case above has no break and falls into default, which only breaks, so the filled
            // model is returned below.
            default:
                break;
        }
        
        return menuDetails;
    }
    
}
