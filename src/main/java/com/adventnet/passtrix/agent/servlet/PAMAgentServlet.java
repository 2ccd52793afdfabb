/*
 * Serves agent HTTP requests. It first throttles the new-session, remap-session, end-session and
 * add-event paths, then checks the caller's username, organization agent key and role. After that
 * it sends the request either to installation handling or, when the path carries an agent id, to
 * per-agent handling once the agent's token is verified. The token buckets are static, so all
 * requests to the servlet share them. A token is taken before any work, and after a completed
 * agent-id request the measured duration is fed back through updateTokenCost. Every reply goes
 * through the one writer opened at the start and closed in finally, and any exception becomes a
 * failed JSON body.
 */
package com.adventnet.passtrix.agent.servlet;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.agent.entity.Agent;
import com.adventnet.passtrix.agent.request.AgentRequestHandler;
import com.adventnet.passtrix.agent.sensor.AtomicTokenBucket;
import com.adventnet.passtrix.agent.utils.AgentDBUtil;
import com.adventnet.passtrix.agent.utils.AgentUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;

import java.io.PrintWriter;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.json.JSONObject;

public class PAMAgentServlet extends HttpServlet {

    private static Logger log = Logger.getLogger(PAMAgentServlet.class.getName());
    // Per-endpoint rate limiters for the session and event requests
    private static final AtomicTokenBucket NEW_SESSION_ATOMIC_TOKEN_BUCKET = new AtomicTokenBucket(8, TimeUnit.MILLISECONDS.toNanos(100), TimeUnit.MINUTES.toNanos(10));
    /**
     * The remap-session and end-session buckets use the same arguments as new-session but are
     * separate instances, so each endpoint is throttled on its own.
     */
    private static final AtomicTokenBucket REMAP_SESSION_ATOMIC_TOKEN_BUCKET = new AtomicTokenBucket(8, TimeUnit.MILLISECONDS.toNanos(100), TimeUnit.MINUTES.toNanos(10));
    private static final AtomicTokenBucket END_SESSION_ATOMIC_TOKEN_BUCKET = new AtomicTokenBucket(8, TimeUnit.MILLISECONDS.toNanos(100), TimeUnit.MINUTES.toNanos(10));
    /**
     * The add-event bucket is built with different first two arguments (5 and one second in
     * nanoseconds), so it is tuned apart from the session buckets.
     */
    private static final AtomicTokenBucket ADD_EVENT_ATOMIC_TOKEN_BUCKET = new AtomicTokenBucket(5, TimeUnit.SECONDS.toNanos(1), TimeUnit.MINUTES.toNanos(10));

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) {

        PrintWriter out = null;

        try {
            // The writer is opened before anything else so that every early return and the catch
            // block can write through it; finally closes it.
            out = response.getWriter();

            // The start time is taken before throttling and validation, so the duration fed back
            // later covers the whole request, not only the handler.
            long requestStartTime = System.nanoTime();

            String requestPathInfo = request.getPathInfo();

            // Matching is by substring of the path info, tried in this order. A path containing
            // several keywords is charged only to the first matching bucket, and a path matching
            // none is not throttled at all.
            if(requestPathInfo.contains("new-session")) {
                if(!NEW_SESSION_ATOMIC_TOKEN_BUCKET.consume()) {
                    JSONObject responseData = new JSONObject();
                    responseData.put("status", false);
                    responseData.put("retryAfter",  NEW_SESSION_ATOMIC_TOKEN_BUCKET.getClientRetryAfterTime());

                    // A rejected request gets 429 and a JSON body {status:false, retryAfter:...}
                    // and returns at once, with no token cost update.
                    response.setStatus(429);
                    response.setContentType("application/json");
                    out.println(responseData);

                    return;
                }
            } else if(requestPathInfo.contains("remap-session")) {
                if(!REMAP_SESSION_ATOMIC_TOKEN_BUCKET.consume()) {
                    JSONObject responseData = new JSONObject();
                    responseData.put("status", false);
                    responseData.put("retryAfter",  REMAP_SESSION_ATOMIC_TOKEN_BUCKET.getClientRetryAfterTime());

                    response.setStatus(429);
                    response.setContentType("application/json");
                    out.println(responseData);

                    return;
                }
            } else if(requestPathInfo.contains("end-session")) {
                if(!END_SESSION_ATOMIC_TOKEN_BUCKET.consume()) {
                    JSONObject responseData = new JSONObject();
                    responseData.put("status", false);
                    responseData.put("retryAfter",  END_SESSION_ATOMIC_TOKEN_BUCKET.getClientRetryAfterTime());

                    response.setStatus(429);
                    response.setContentType("application/json");
                    out.println(responseData);
                    return;
                }
            } else if(requestPathInfo.contains("add-event")) {
                if(!ADD_EVENT_ATOMIC_TOKEN_BUCKET.consume()) {
                    JSONObject responseData = new JSONObject();
                    responseData.put("status", false);
                    responseData.put("retryAfter",  ADD_EVENT_ATOMIC_TOKEN_BUCKET.getClientRetryAfterTime());

                    response.setStatus(429);
                    response.setContentType("application/json");
                    out.println(responseData);
                    return;
                }
            }

            String operationName = "AGENT_REQUEST";
            // This default failure message is sent unchanged only in the final else branch, when
            // the URI yields no request type.
            String message = com.adventnet.passtrix.I18NUserUtil.getMsg("agent.request.fail");
            String ipAddress = ClientUtil.getRemoteHost(request);
            String username = request.getParameter("username");
            String loginUser = username;
            String associatedUser = null;
            // The id is resolved before the organization key is applied and may be replaced by the
            // lookup done after it.
            Long userId = PersistenceHandler.getUserId(username);
            String output = "";
            Response serverResponse;
            // The file-request flag only affects the later fallback for a null handler result.
            boolean isFileRequest = "file".equals(request.getHeader("requestType"));
            // A missing or empty username gets INVALIDUSERNAME. Here and in the checks below only
            // the entity is printed, so the status given to Response is not applied to the servlet
            // response.
            if(username == null || "".equals(username)){
                log.log(Level.INFO, "Username not found {0}", operationName);
                output = PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.INVALIDUSERNAME, false);
                out.println(Response.status(Status.NOT_FOUND).entity(output).build().getEntity());
                return;
            }
            if(!PersistenceHandler.isUserExists(username)){
                log.log(Level.INFO, "Username not found {0}", operationName);
                output = PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.INVALIDUSERNAME, false);
                out.println(Response.status(Status.UNAUTHORIZED).entity(output).build().getEntity());
                return;
            }
            // organizationId stays 0 when the agent key maps to no organization.
            Long organizationId = 0l;
            Long associatedUserId = 0l;
            String orgAgentKey = request.getHeader("orgAgentKey");
            // MSP agent keys carry a prefix; keep only the part after the last underscore
            if (orgAgentKey != null && !"".equals(orgAgentKey)) {
                // For example, "MSPOOO_x_abc" becomes "abc"; keys without this prefix are used as
                // given.
                if (orgAgentKey.startsWith("MSPOOO_")) {
                    int lastIndexOf = orgAgentKey.lastIndexOf("_");
                    if (lastIndexOf != -1) {
                        orgAgentKey = orgAgentKey.substring(lastIndexOf + 1);
                    }
                }
            }

            // The organization lookup uses the stripped key.
            String orgId = com.adventnet.passtrix.organization.OrganizationUtil.getOrgIdForAgentKey(orgAgentKey);
            if(orgId!=null){
                organizationId = Long.parseLong(orgId);
            }
            // The body is read in full with its lines joined without separators. If it begins with
            // "INPUT_DATA=", the rest is taken as-is with no URL decoding; otherwise the request
            // parameter is used.
            String requestBody = request.getReader().lines().collect(Collectors.joining());
            String INPUT_DATA = null;
            if (requestBody != null && requestBody.startsWith("INPUT_DATA=")) {
                INPUT_DATA = requestBody.substring("INPUT_DATA=".length());
            } else {
                INPUT_DATA = request.getParameter("INPUT_DATA");
            }

            if (INPUT_DATA != null) {
                try {
                    // Input is stored and parsed only when validateXSSInput returns false. A parse
                    // failure is logged at INFO and ignored, which leaves associatedUser null and
                    // associatedUserId 0.
                    boolean isXssInput = PMPAPIUtil.getInstance().validateXSSInput(INPUT_DATA,loginUser,ipAddress);
                    if(!isXssInput){
                        request.setAttribute("INPUT_DATA", INPUT_DATA);
                        JSONObject inputDataAsJson = new JSONObject(INPUT_DATA.trim());
                        JSONObject detailsJson = com.adventnet.passtrix.mobileapi.PMPAPIJSONUtil.getInstance().getDetails(inputDataAsJson);
                        if (detailsJson.has("associatedUser")) {
                            associatedUser = detailsJson.getString("associatedUser");
                            associatedUserId = PersistenceHandler.getUserId(associatedUser);
                        }
                    }
                }catch(Exception ex)
                {
                    log.log(Level.INFO, ex.getMessage());
                }
            }

            // Only a missing header is caught here; an empty key goes on to verification.
            if (orgAgentKey == null) {
                message = com.adventnet.passtrix.I18NUserUtil.getMsg("agent.orgagentkey.notfound");;
                output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                log.log(Level.INFO, message);
                out.println(Response.status(Status.NOT_FOUND).entity(output).build().getEntity());
                return;
            }

            // The pair's key says whether verification passed, and its value holds the failure
            // message sent back with a not-found status.
            AbstractMap.SimpleEntry<Boolean,String> result = AgentUtil.verifyRoleAndSetOrganizationKeyForAgent(orgAgentKey);
            if(!result.getKey()){
                message = result.getValue();
                output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                out.println(Response.status(Status.NOT_FOUND).entity(output).build().getEntity());
                log.log(Level.INFO, message);
                return;
            }
            // User ids may resolve differently once the organization is set
            Long userIdAfterOrg = PersistenceHandler.getUserId(username);
            Long associatedUserIdAfterOrg = (associatedUserId!=null ? PersistenceHandler.getUserId(associatedUser):null);

            // The id is replaced only when the new one is non-null, non-zero and different. For
            // example, 5 before and 12 after gives 12, while 5 before and 0 after keeps 5.
            if(userIdAfterOrg!=null && userIdAfterOrg!=0L && userIdAfterOrg.longValue()!=userId.longValue())
            {
                userId = userIdAfterOrg;
            }
            if(associatedUserId!=null &&associatedUserIdAfterOrg!=null&& associatedUserIdAfterOrg!=0L && associatedUserIdAfterOrg.longValue()!=associatedUserId.longValue())
            {
                associatedUserId = associatedUserIdAfterOrg;
            }

                // The caller's role must include the PasswordAgent feature role; otherwise the
                // request is refused as unauthorized.
                String userRole = PMPUserUtil.getUserRole(userId);
                if (userRole == null || !PMPRoleUtil.doesRoleContainFeatureRole(userRole, Roles.FeatureRole.get("PasswordAgent").roleName)) {
                    message = com.adventnet.passtrix.I18NUserUtil.getMsg("agent.userrolecheck.failed");
                    log.log(Level.INFO, message);
                    output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                    out.println(Response.status(Status.UNAUTHORIZED).entity(output).build().getEntity());
                    return;
                }
            // The id is stored as a string attribute for the downstream request handlers.
            request.setAttribute("LOGGEDINUSERID", userId.toString());
            String uri = request.getRequestURI();
            // The URI is split on "/" and handed to parseAndVerifyRequest, which supplies the
            // requestType and the optional agentId.
            String[] endPoint = uri.split("/");
            HashMap<String, String> requestMap = AgentRequestHandler.parseAndVerifyRequest(endPoint);
            String requestType = requestMap.getOrDefault("requestType", null);
            String agentId = requestMap.getOrDefault("agentId", null);

            if (requestType != null) {

                // Without an agent id the request is an installation request, given the
                // organization, user and associated user ids. Its entity is printed and no token
                // cost is recorded.
                if (agentId == null) {
                    serverResponse = AgentRequestHandler.handleInstallationRequests(request, requestType, organizationId, userId, associatedUserId);
                    out.println(serverResponse.getEntity());
                    return;
                }

                Agent agent = Agent.getAgent(agentId);

                // With MSP enabled, the thread is marked as an MSP user when the user's id lies in
                // the MSP organization range.
                if (MSPUtil.isMSPEnabled) {
                    long resourceOwnerId = PersistenceHandler.getUserId(username);
                    if (MSPUtil.isMSPOrgRangeId(resourceOwnerId)) {
                        PMPThreadLocal.setIsMSPUser("true");
                    }
                }

                if (agent == null) {
                    // A deleted agent is told to remove itself
                    if (AgentDBUtil.isAgentDeleted(Long.valueOf(agentId))) {
                        // A deleted agent gets a single SELF_DESTRUCT job under the "delete-agent"
                        // operation; any other unknown agent gets the not-found message.
                        HashMap<String, Object> details = new HashMap<>();
                        ArrayList<Map<String, Object>> jobarray = new ArrayList<>();
                        Map<String, Object> map = new HashMap<>();
                        map.put("operation", "SELF_DESTRUCT");
                        jobarray.add(map);
                        details.put("jobs", jobarray);
                        output = PMPAPIUtil.getInstance().getResponse(true, "delete-agent", details, "", com.adventnet.passtrix.I18NUserUtil.getMsg("agent.fetchjob.success"));
                    } else {
                        message = com.adventnet.passtrix.I18NUserUtil.getMsg("agent.object.notfound");
                        output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                    }
                    out.println(Response.status(Status.UNAUTHORIZED).entity(output).build().getEntity());
                    return;
                }

                // The authtoken header must satisfy agent.authenticate before any agent-specific
                // request is handled.
                String authtoken = request.getHeader("authtoken");

                if (!agent.authenticate(authtoken)) {
                    message = com.adventnet.passtrix.I18NUserUtil.getMsg("agent.authentication.failed");
                    output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                    out.println(Response.status(Status.UNAUTHORIZED).entity(output).build().getEntity());
                    return;
                }

                // authenticate-agent only confirms that the token is valid and returns success
                // without further work.
                if (requestType.equalsIgnoreCase("authenticate-agent")) {
                    message = com.adventnet.passtrix.I18NUserUtil.getMsg("agent.authentication.success");;
                    output = PMPAPIUtil.getInstance().getResponse(true, "authenticate-agent", message, true);
                    out.println(Response.status(Status.OK).entity(output).build().getEntity());
                    return;
                }

                // The user must either have access to the organization or belong to it according
                // to MSPUtil.getOrgIdForGivenId; when both fail, the request is refused.
                if (username == null || (!OrganizationUtil.isOrganizationAccessible(userId, organizationId) && (MSPUtil.getOrgIdForGivenId(userId).longValue()) != organizationId)) {
                    log.log(Level.INFO, "Username not found {0}", operationName);
                    output = PMPAPIUtil.getInstance().getResponse(true, operationName, PMPAPIConstants.INVALIDUSERNAME, false);
                    out.println(Response.status(Status.UNAUTHORIZED).entity(output).build().getEntity());
                    return;
                }

                // When the caller differs (ignoring case) from the agent's recorded user, the
                // request is not handled. A RELOADAGENTCONF job carrying the agent's resource id
                // and recorded user is returned instead.
                if (!username.equalsIgnoreCase(agent.getUser())) {
                    log.log(Level.INFO, "Agent ownerShip has been transferred going to change in Agent.conf", operationName);
                    HashMap<String, Object> details = new HashMap<>();
                    Map<String, Object> mapObject = new HashMap<>();
                    mapObject.put("operation", "RELOADAGENTCONF");
                    mapObject.put("resourceId", agent.getResourceId());
                    mapObject.put("userName", agent.getUser());
                    ArrayList<Map<String, Object>> jobarray = new ArrayList<>();
                    jobarray.add(mapObject);
                    details.put("jobs", jobarray);
                    message = com.adventnet.passtrix.I18NUserUtil.getMsg("agent.fetchjob.success");
                    output = PMPAPIUtil.getInstance().getResponse(true, operationName, details, "", message);
                    out.println(Response.status(Status.OK).entity(output).build().getEntity());
                    return;
                }

                // The per-agent work happens here; the handler also receives the servlet response
                // for requests it answers directly.
                serverResponse = AgentRequestHandler.handleAgentIdBasedRequests(request, response, requestType, agent);

                // A non-file request with no result gets an internal-error JSON body marked
                // Failed.
                if(!isFileRequest && serverResponse==null){
                    log.log(Level.INFO, "Exception occured during agent request");
                    JSONObject outputobj = new JSONObject();
                    outputobj.put("status", "Failed");
                    outputobj.put("operation", "AGENT_REQUEST");
                    serverResponse = Response.status(Status.INTERNAL_SERVER_ERROR).entity(outputobj).build();
                }

                out.println(serverResponse.getEntity());

                // Feed the measured request duration back into the rate limiter
                if(requestPathInfo.contains("new-session")) {
                    // The duration is measured after the reply is written. Only agent-id requests
                    // that passed every check reach this point.
                    long requestEndTime = System.nanoTime();

                    NEW_SESSION_ATOMIC_TOKEN_BUCKET.updateTokenCost(requestEndTime - requestStartTime);
                } else if(requestPathInfo.contains("remap-session")) {
                    long requestEndTime = System.nanoTime();

                    REMAP_SESSION_ATOMIC_TOKEN_BUCKET.updateTokenCost(requestEndTime - requestStartTime);
                } else if(requestPathInfo.contains("end-session")) {
                    long requestEndTime = System.nanoTime();

                    END_SESSION_ATOMIC_TOKEN_BUCKET.updateTokenCost(requestEndTime - requestStartTime);
                } else if(requestPathInfo.contains("add-event")) {
                    long requestEndTime = System.nanoTime();

                    ADD_EVENT_ATOMIC_TOKEN_BUCKET.updateTokenCost(requestEndTime - requestStartTime);
                }
            }
            else {
                // When the URI yields no request type, the default agent.request.fail message is
                // sent with an internal-error status.
                output = PMPAPIUtil.getInstance().getResponse(true, operationName, message, false);
                serverResponse = Response.status(Status.INTERNAL_SERVER_ERROR).entity(output).build();
                out.println(serverResponse.getEntity());
            }

        } catch (Exception e) {
            // Any exception thrown above is logged at INFO and answered with a failed JSON body
            // through the same writer.
            log.log(Level.INFO, "Exception occured during agent request : {0}", e);
            JSONObject output = new JSONObject();
            output.put("status", "Failed");
            output.put("operation", "AGENT_REQUEST");
            Response serverResponse = Response.status(Status.INTERNAL_SERVER_ERROR).entity(output).build();
            out.println(serverResponse.getEntity());

        } finally {
            if (out != null) out.close();
        }
    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) {
        // POST is handled exactly like GET.
        doGet(request, response);
    }
}
