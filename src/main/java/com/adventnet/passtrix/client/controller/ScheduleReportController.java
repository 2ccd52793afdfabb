/*
 * Builds the JSON model for the schedule-report dialog. getModelAsJSON parses the request, adds
 * the session's organisation id in MSP mode and asks ScheduleClientUtils for the schedule details.
 * On success it adds the schedule types and server time. The layout, template and CSRF cookie
 * value are added either way.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.client.util.MSPWebClientUtil;
import com.adventnet.passtrix.schedule.ScheduleClientUtils;
import com.adventnet.passtrix.schedule.ScheduleUtiles;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleReportController extends DefaultViewController {

    @Override
    public void updateViewModel(ViewContext viewCtx) throws Exception {
        super.updateViewModel(viewCtx);
    }

    public JSONObject getModelAsJSON(ViewContext viewContext) throws Exception {
        HttpServletRequest request = viewContext.getRequest();
        Map<String, Object> parsedParameters = new HashMap<String, Object>();
        parsedParameters = ScheduleUtiles.parseRequestObj(request);
        JSONObject displaydata = new JSONObject();
        JSONObject modelJSON = new JSONObject();
        String pmpcp = SecurityUtil.getCSRFCookie(request);
        if (MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()) {
            String orgIdstr = MSPWebClientUtil.getOrganizationFromSession(request);
            parsedParameters.put("orgIdStr", orgIdstr);
        }
        ScheduleClientUtils.getScheduledetails(parsedParameters, displaydata);
        // getBoolean throws when displaydata has no status key, so getScheduledetails has to set
        // it.
        if (displaydata.getBoolean("status") == true) {
            JSONArray schedules = ScheduleClientUtils.getScheduletypes();
            displaydata.put("content", schedules);
            JSONObject servertime = ScheduleClientUtils.getServerandCurrtime(true);
            // Each key of the server-time object is copied to the top level of displaydata rather
            // than nested under its own key.
            servertime.keys().forEachRemaining(key -> displaydata.put(key, servertime.get(key)));
            modelJSON.put("displaydata", displaydata);
        }
        // On a false status the model still carries displaydata, with status forced to false, so
        // the template always receives the same shape.
        if (!modelJSON.has("displaydata")) {
            displaydata.put("status", false);
            modelJSON.put("displaydata", displaydata);
        }

        modelJSON.put("layoutName", "components/schedule-report");
        modelJSON.put("templateName", "components/scheduleReportDialog");
        modelJSON.put("pmpcp", pmpcp);
        return modelJSON;
    }
}
