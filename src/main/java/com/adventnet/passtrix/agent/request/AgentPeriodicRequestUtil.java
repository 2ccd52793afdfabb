/*
 * Builds the REST responses for an agent's periodic calls. fetchJob reads the agent's jobs and
 * lets AgentBatchResponseUtil add batch details from the shared AgentBatchScheduler config and the
 * agent's batch version header. In the PAM edition, when ZeroTrustUtil.checkToAddOsQueryJson
 * accepts the agent's last update time, it also adds an OS query JSON chosen by agent kind and OS.
 * addAccounts applies two independent settings to the account data the agent sends. Both methods
 * return JAX-RS responses.
 */
package com.adventnet.passtrix.agent.request;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.agent.entity.Agent;
import com.adventnet.passtrix.agent.utils.AgentBatchResponseUtil;
import com.adventnet.passtrix.agent.utils.AgentBatchScheduler;
import com.adventnet.passtrix.agent.utils.AgentDBUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.restapi.Resources;
import com.adventnet.passtrix.zerotrust.ZeroTrustUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

/**
 * Periodic agent request util: fetch-job and import accounts.
 */
public class AgentPeriodicRequestUtil {

    private static final Logger LOGGER = Logger.getLogger(AgentPeriodicRequestUtil.class.getName());

    /**
     * Fetch-job: returns the agent's jobs, adding the OS query JSON for PAM when required.
     */
    public static Response fetchJob(Agent agent, String osQueryUpdatedTime, String agentBatchVersionHeader) throws Exception {
        AgentBatchScheduler.BatchConfig cfg = AgentBatchScheduler.batchConfig;
        String operationName = "fetch-job";
        String message = I18NUserUtil.getMsg("agent.fetchjob.success");
        HashMap<String, Object> details = new HashMap<>();
        ArrayList<Map<String, Object>> jobarray = AgentDBUtil.fetchJobs(agent);

        // The job list and the details map go to the batch helper before the list is stored under
        // "jobs". The map holds the list object itself, so the response carries the list as it
        // stands after the helper returns.
        AgentBatchResponseUtil.applyBatchContext(agent, cfg, agentBatchVersionHeader, jobarray, details);
        details.put("jobs", jobarray);

        LOGGER.log(Level.INFO, "Fetchjob Agent");
        if (FeatureEditionMapper.isPAM()) {
            JSONObject zeroTrustJson;
            if (ZeroTrustUtil.checkToAddOsQueryJson(osQueryUpdatedTime)) {
                // The type key is "USER" for user agents, followed by the upper-cased OS type. So
                // a user agent on "windows" asks for "USERWINDOWS", and a non-user agent on
                // "linux" asks for "LINUX".
                String type = "";
                if (agent.isUserAgent()) {
                    type = "USER";
                }
                String osType = agent.getOsType().toUpperCase();
                type = type + osType;
                zeroTrustJson = ZeroTrustUtil.getOSQueryJSOn(type);
                Timestamp osqueryTime = ZeroTrustUtil.getOSQueryTimeStampJSOn();
                // A missing stored timestamp is sent as "_" rather than left out, so this key is
                // always present in this branch.
                details.put("jsonUpdatedTime", (osqueryTime == null) ? "_" : osqueryTime.toString());
                if (zeroTrustJson.has("queryJson")) {
                    details.put("queryJson", zeroTrustJson.get("queryJson"));

                } else {
                    if (agent.isUserAgent()) {
                        if (agent.isLinuxAgent()) {
                            details.put("queryJson", ZeroTrustUtil.constructAgentOSQueryUserLinJSON());
                        } else {
                            details.put("queryJson",  ZeroTrustUtil.constructAgentOSQueryUserWinJSON());
                        }
                    } else {
                        if (agent.isLinuxAgent()) {
                            details.put("queryJson",  ZeroTrustUtil.constructAgentOSQueryLinJSON());
                        } else {
                            details.put("queryJson",  ZeroTrustUtil.constructAgentOSQueryWinJSON());
                        }
                    }
                }
            }
        }
        Object output = PMPAPIUtil.getInstance().getResponse(true, operationName, details, "", message);

        return Response.status(Response.Status.OK).entity(output).build();
    }

    /**
     * Records synced accounts when agent account deletion is enabled and creates the
     * accounts through {@link Resources} when agent account addition is enabled.
     */
    public static Response addAccounts(Agent agent, String inputData, HttpServletRequest request) throws Exception {
        boolean isAgentAccAdd = PMPUtils.isSettingEnabled("AGENT_ACCOUNT_ADD");
        boolean isAgentSyncAccDelete = PMPUtils.isSettingEnabled("AGENT_ACCOUNT_DELETE");
        String message = "Agent Sync Account Addition Disabled";
        // The deletion setting records the synced accounts for the agent's resource whether or not
        // account addition is enabled. So a sync can be stored even when no accounts are created.
        if (isAgentSyncAccDelete) {
            AgentDBUtil.addAgentSyncAccounts(agent.getResourceId(), inputData);
        }
        if (isAgentAccAdd) {
            Resources resources = new Resources();
            resources.setRequest(request);
            return resources.createAccounts("json", inputData, agent.getResourceId());
        } else {
            LOGGER.log(Level.INFO, message);
            return Response.status(Response.Status.OK).entity(message).build();
        }
    }
}
