/*
 * Routes HTTP calls from agents. parseAndVerifyRequest reads a path-segment array into an optional
 * agentId and requestType, keeping each only when it is known, and its map tells which of the two
 * dispatchers fits. Both dispatchers switch on the request type and return a JAX-RS Response, or
 * null when the type has no case or no input arrived. Every case that takes a payload follows the
 * same order: extractInputData, then rejectIfXss, then JSON parsing and the work, with any
 * exception turned into a 400 response. Session cases delegate to the PAM sensor and copy its
 * status onto the servlet response.
 */
package com.adventnet.passtrix.agent.request;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.agent.AgentResourceOperationHandler;
import com.adventnet.passtrix.agent.AgentUtil;
import com.adventnet.passtrix.agent.entity.Agent;
import com.adventnet.passtrix.agent.utils.AgentDBUtil;
import com.adventnet.passtrix.agent.utils.ZeroTrustAgentUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIJSONUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;

import java.util.HashMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static, so the class holds no per-request state; each call reads what it needs
 * from the request and its arguments.
 */
public class AgentRequestHandler {

    /**
     * Dotted-quad shape (1 to 3 digits per group), used to detect a host name
     * that is actually an IPv4 address. Octet values are not range-checked.
     */
    private static final Pattern IPV4_PATTERN = Pattern.compile(
        "^\\d{1,3}(\\.\\d{1,3}){3}$"
    );

    /**
     * Reads INPUT_DATA from the request body first, and falls back
     * to getParameter / getAttribute when the body does not carry it.
     */
    private static String extractInputData(HttpServletRequest request) throws Exception {
        // 1. Try to read the body directly
        String requestBody = request.getReader().lines().collect(Collectors.joining());
        // The whole body is read through the reader and joined without line separators, so the
        // stream is consumed here. When the body begins with the exact, case-sensitive prefix,
        // everything after it is returned as is, with no URL decoding and no splitting on '&': a
        // body INPUT_DATA={"a":1}&x=2 yields {"a":1}&x=2.
        String inputData;
        if (requestBody.startsWith("INPUT_DATA=")) {
            inputData = requestBody.substring("INPUT_DATA=".length());
        } else {
            // 2. Fallback to standard parameter/attribute lookup
            inputData = request.getParameter("INPUT_DATA");
        }
        
        // Reached when neither the body nor the parameter carried the value; a request attribute
        // is the last source, and null comes back when it is absent too, which each dispatcher
        // treats as no input and leaves its result null.
        if (inputData == null) {
            Object attr = request.getAttribute("INPUT_DATA");
            inputData = (attr != null) ? attr.toString() : null;
        }
        return inputData;
    }

    /**
     * Returns a 400 Response when the input fails XSS validation
     * or cannot be validated, otherwise null.
     */
    private static Response rejectIfXss(String inputData, String loginUser, String ipAddress) {
        try {
            // The instance from this call is discarded, since validateXSSInput is called
            // statically. Input passes, with null returned, only when the check returns false; a
            // true result builds the 400 with the harmful-content message.
            PMPAPIUtil.getInstance();
            if (!PMPAPIUtil.validateXSSInput(inputData, loginUser, ipAddress)) {
                return null;
            }

            String errorResponse = PMPAPIUtil.getInstance().getResponse(
                true,
                PMPAPIConstants.INPUT_FORMAT_ERROR,
                AuditConstants.harmfulContentEntered,
                false
            );
            return Response.status(Response.Status.BAD_REQUEST).entity(errorResponse).build();
        } catch (Exception e) {
            // Any failure while validating or building the first response ends here with the
            // generic input-format message; if even that cannot be built, a 400 with no body is
            // returned, so this method never throws.
            try {
                String errorResponse = PMPAPIUtil.getInstance().getResponse(
                    true,
                    PMPAPIConstants.INPUT_FORMAT_ERROR,
                    PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE,
                    false
                );
                return Response.status(Response.Status.BAD_REQUEST).entity(errorResponse).build();
            } catch (Exception responseException) {
                return Response.status(Response.Status.BAD_REQUEST).build();
            }
        }
    }

    /**
     * Reads the array by its length alone: length 3 holds the type at index 2, lengths 4 and 5
     * hold the agent id at 2 and the type at 3, and any other length gives an empty map. A key is
     * put only after its check passes, so a missing key means absent or unknown. Example:
     * {"a","b","17","fetch-job"} yields agentId 17 when that agent exists plus requestType
     * fetch-job, while {"a","b","17","foo"} yields only agentId.
     */
    public static HashMap<String, String> parseAndVerifyRequest (String[] request) {
        HashMap<String, String> result = new HashMap<String, String> ();
        String requestType = "";

        switch (request.length) {
            /* Fetch the request type from the request array */
            case 3: requestType = request[2];
                if (AgentRequestTypes.installationRequests.contains(requestType)) {
                    result.put("requestType", requestType);
                }
                break;

            /* Fetch the agentId, requestType from the requests */
            case 4:
            // Lengths 4 and 5 read the same indexes; a fifth element is never read here.
            case 5: String agentId = request[2];
                requestType = request[3];
                // The agent id and the type are checked independently, so either key can be
                // present without the other.
                if (Agent.isAgentIdExists(agentId)) {
                    result.put("agentId", agentId);
                }
                if (AgentRequestTypes.agentIdBasedRequests.contains(requestType)) {
                    result.put("requestType", requestType);
                }
                break;
        }

        return result;
    }

    /**
     * Handles the steps before an agent has an id. installationKey comes from a header and
     * username from a request parameter, and both are passed to AgentInstallationRequestUtil as
     * read. Returns null for an unknown type or when a device request carries no input.
     */
    public static Response handleInstallationRequests (
        HttpServletRequest request,
        String requestType,
        Long organizationId,
        Long userId,
        Long associatedUserId
    ) throws Exception {
        Response result = null;
        String ipAddress = ClientUtil.getRemoteHost(request);
        String installationKey = request.getHeader("installationKey");
        String username = request.getParameter("username");
        String loginUser = username;
        String output = "";

        switch(requestType) {
            case "register":
                result = AgentInstallationRequestUtil.register(installationKey, username, organizationId, userId);
                break;
            case "register-device":
            // Both types go to registerDevice; the final flag is true only for
            // request-security-token.
            case "request-security-token":
                String inputData = extractInputData(request);
                if(inputData != null) {
                    try {
                        Response xssResponse = rejectIfXss(inputData, loginUser, ipAddress);
                        if (xssResponse != null) {
                            return xssResponse;
                        }
                        JSONObject inputDataAsJson = new JSONObject(inputData.trim());
                        result = AgentInstallationRequestUtil.registerDevice(installationKey, username, organizationId, userId, associatedUserId, inputDataAsJson, ipAddress, "request-security-token".equals(requestType));
                    } catch (Exception ex) {
                        output = PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
                        return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
                    }
                }
                break;
            case "get-policy":
                result = AgentInstallationRequestUtil.getPolicyURL(installationKey, username, organizationId, userId);
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Handles calls from a registered agent whose Agent is already resolved. username comes from a
     * request parameter and is mapped to userId, which only the ownership check in update-hostname
     * uses. Types listed in AgentRequestTypes without a case here, such as installation-status and
     * authenticate-agent, fall to default and return null.
     */
    public static Response handleAgentIdBasedRequests (
        HttpServletRequest request,
        HttpServletResponse response,
        String requestType,
        Agent agent
    ) throws Exception {
        Response result = null;
        String ipAddress = ClientUtil.getRemoteHost(request);
        String username = request.getParameter("username");
        String osqueryUpdatedTime = request.getParameter("osQueryUpdateTime");
        String loginUser = username;
        Long userId = PersistenceHandler.getUserId(username);
        String output = "";
        String inputData;

        // Passed to fetchJob with the osQueryUpdateTime parameter; either is null when the agent
        // omits it.
        String agentBatchVersionHeader     	= request.getHeader("AGENT_BATCH_VERSION");
        switch(requestType) {
        	
        	// Session cases return the sensor's Response and also copy its status onto the servlet
        	// response, so both carry the same code.
        	case "new-session":
        		result = PAMConnector.pamSensor.addNewSession(request, agent);
        		response.setStatus(result.getStatus());			
        		break;
        	case "remap-session":
        		result = PAMConnector.pamSensor.remapSession(request);
        		response.setStatus(result.getStatus());
        		break;
        	case "server-time":
        		result = PAMConnector.pamSensor.handleServerTime();
        		response.setStatus(result.getStatus());
        		break;
        	case "end-session":
        		result = PAMConnector.pamSensor.sessionEnded(request, agent);
        		response.setStatus(result.getStatus());
        		break;
        	case "add-event":
        		result = PAMConnector.pamSensor.handleAddEvents(request);
        		response.setStatus(result.getStatus());
        		break;
            case "fetch-job":
                result = AgentPeriodicRequestUtil.fetchJob(agent,osqueryUpdatedTime,agentBatchVersionHeader);
                break;
                
                
            // Accounts are stored first; the audit loop below parses the payload again, reading
            // operation.Details.ACCOUNTLIST with a capital D. An exception in the loop still
            // returns 400 even though addAccounts has already run.
            case "add-accounts":
                inputData = extractInputData(request);
                if(inputData != null) {
                    try {
                        Response xssResponse = rejectIfXss(inputData, loginUser, ipAddress);
                        if (xssResponse != null) {
                            return xssResponse;
                        }
                        result = AgentPeriodicRequestUtil.addAccounts(agent, inputData, request);
                        //To audit the account password rotation done by Passtrix Agent
                        JSONArray jarray;
                        JSONObject accDetails;
                        JSONObject jObj = new JSONObject(inputData).getJSONObject("operation").getJSONObject("Details");
                        jarray = jObj.getJSONArray("ACCOUNTLIST");
                        for(Object accJObj : jarray){
                            accDetails = (JSONObject) accJObj;
                            // An audit entry is written only for entries whose ACCOUNTNAME and
                            // PASSWORD differ when case is ignored; getString throws when either
                            // key is missing, which ends in the 400 below.
                            if(!accDetails.getString("ACCOUNTNAME").equalsIgnoreCase(accDetails.getString("PASSWORD"))){
                                PersistenceHandler.resourceAudit(PersistenceHandler.getResourceName(Long.valueOf(agent.getResourceId())), accDetails.getString("ACCOUNTNAME"), username, PersistenceHandler.getDNSName(Long.valueOf(agent.getResourceId())), AuditConstants.resourceModified, "Account Password Rotated by Agent", I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                            }
                        }
                    } catch (Exception ex) {
                        // Error replies in this method pass the request type as the code, with an
                        // empty message, where the installation path passes INPUT_FORMAT_ERROR.
                        output = PMPAPIUtil.getInstance().getResponse(true, "add-accounts", "", false);
                        return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
                    }
                }
                break;
            case "update-zerotrust-values":
                inputData = extractInputData(request);
                if(inputData != null) {
                    try 
                    {
                        Response xssResponse = rejectIfXss(inputData, loginUser, ipAddress);
                        if (xssResponse != null) {
                            return xssResponse;
                        }
                        // Outside the PAM edition the payload is still checked for XSS but never
                        // parsed, and result stays null.
                        if(FeatureEditionMapper.isPAM()){
                            JSONObject jObj = new JSONObject(inputData.trim());
                            result = ZeroTrustAgentUtil.updateZeroTrustResultJSON(agent, jObj);
                        }
                    } 
                    catch (Exception ex) 
                    {
                        output = PMPAPIUtil.getInstance().getResponse(true, "update-zerotrust-values", "", false);
                        return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
                    }
                }
                break;

            case "get-sspe-configuration":
                inputData = extractInputData(request);
                if(inputData != null) {
                    try {
                        Response xssResponse = rejectIfXss(inputData, loginUser, ipAddress);
                        if (xssResponse != null) {
                            return xssResponse;
                        }
                        if (FeatureEditionMapper.isPAM()) {
                            // A disassociated agent gets a 400 with the localized message,
                            // returned from inside the try, so the generic handler below is not
                            // used.
                            if (!agent.isDisassociated()) {
                                JSONObject inputDataAsJson = new JSONObject(inputData.trim());
                                result = AgentOnDemandRequestUtil.getSSPEConfiguration(agent, inputDataAsJson, ipAddress, username);
                            } else {
                                String message = I18NUserUtil.getMsg("agent.operation.cannot_be_performed.disassociated");
                                output = PMPAPIUtil.getInstance().getResponse(true, "get-sspe-configuration", message, false);
                                return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
                            }
                        }
                    } catch (Exception ex) {
                        output = PMPAPIUtil.getInstance().getResponse(true, "get-sspe-configuration", "", false);
                        return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
                    }
                }
                break;

            case "update-job-status":
                inputData = extractInputData(request);
                if(inputData != null) {
                    try {
                        Response xssResponse = rejectIfXss(inputData, loginUser, ipAddress);
                        if (xssResponse != null) {
                            return xssResponse;
                        }
                        JSONObject inputDataAsJson = new JSONObject(inputData.trim());
                        // operationType is read from the request parameters, not from the JSON
                        // payload, and may be null.
                        String operationType = request.getParameter("operationType");
                        result = AgentOnDemandRequestUtil.updateJobStatus(agent, inputDataAsJson, ipAddress, username, operationType);
                    } catch (Exception ex) {
                        output = PMPAPIUtil.getInstance().getResponse(true, "update-job-status", "", false);
                        return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
                    }
                }
                break;

            case "download-file":
                inputData = extractInputData(request);
                if(inputData != null) {
                    try {
                        Response xssResponse = rejectIfXss(inputData, loginUser, ipAddress);
                        if (xssResponse != null) {
                            return xssResponse;
                        }
                        JSONObject inputDataAsJson = new JSONObject(inputData.trim());
                        String fileType = request.getParameter("fileType");
                        // Returned directly instead of through result; the servlet response is
                        // handed to downloadFile as well.
                        return AgentOnDemandRequestUtil.downloadFile(agent, inputDataAsJson, ipAddress, username, fileType, response);
                    } catch (Exception ex) {
                        output = PMPAPIUtil.getInstance().getResponse(true, "download-file", "", false);
                        return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
                    }
                }
                break;

            case "generate-me-agent-authtoken":
                result = MEAgentRequestUtil.generateAuthtokenForMEAgent(agent);
                break;

            case "delete-agent":
                // deleteAgent takes an id array, which here holds only this agent's id. The reply
                // is always 200, with SUCCESS or FAILURE as the message and the success flag
                // carrying the outcome.
                String[] agentIds = new String[]{String.valueOf(agent.getAgentId())};
                boolean isDeleted = AgentUtil.getInstance().deleteAgent(agentIds, ipAddress, loginUser);
                String message = isDeleted ? "SUCCESS" : "FAILURE";
                output = PMPAPIUtil.getInstance().getResponse(true, "delete-agent", message, isDeleted);
                result = Response.status(Response.Status.OK).entity(output).build();
                break;

            case "add-meuid":
                String agentId = String.valueOf(agent.getAgentId());
                // The value is the fifth element after splitting the URI on '/': for /p/q/r/X the
                // split is "", p, q, r, X, so X is taken. A shorter URI throws
                // ArrayIndexOutOfBoundsException, which is not caught here and leaves the method.
                String meuid = request.getRequestURI().split("/")[4];
                AgentDBUtil.addMEUID(meuid, agentId);
                output = PMPAPIUtil.getInstance().getResponse(true, "add-meuid", "", false);
                result = Response.status(Response.Status.OK).entity(output).build();
                break;

            case "get-elevate-user":
                inputData = extractInputData(request);
                if (inputData != null) {
                    try {
                        Response xssResponse = rejectIfXss(inputData, loginUser, ipAddress);
                        if (xssResponse != null) {
                            return xssResponse;
                        }
                        if (FeatureEditionMapper.isPAM()) {
                            if (!agent.isDisassociated()) {
                                boolean isElevated = false;
                                // Reads operation.details with a lower-case d, unlike
                                // add-accounts. The reply is 200 whether or not elevation happens;
                                // when PASSWORD, ACCOUNTNAME or deviceName is missing, the default
                                // message is kept and isElevated stays false.
                                JSONObject inputDataAsJson = new JSONObject(inputData.trim()).getJSONObject("operation").getJSONObject("details");
                                String responseMsg = "Enter a valid Ticket ID";
                                if (inputDataAsJson.has("PASSWORD") && inputDataAsJson.has("ACCOUNTNAME") && inputDataAsJson.has("deviceName")) {
                                    // Check if the account exists in the PAM360 server
                                    if (!PMPUserUtil.userExistInPamADLogin(inputDataAsJson.getString("ACCOUNTNAME"))) {
                                        responseMsg = "User does not exist in PAM360";
                                    } else {
                                        // check if user has valid ticket against the input
                                        int elevateTime = HelpDeskUtil.checkViewHelpDeskForAgentElevate(inputDataAsJson.getString("PASSWORD"), inputDataAsJson.getString("ACCOUNTNAME"), inputDataAsJson.getString("deviceName"));
                                        if(elevateTime != -1) {
                                            // Any other return is widened to long and given as the
                                            // elevation time with the fixed operation ELEVATE,
                                            // then the reply is marked successful with an empty
                                            // message.
                                            AgentResourceOperationHandler.getInstance().initiateAgentElevateOperation(agent.getAgentId(), agent.getResourceId(), "ELEVATE", inputDataAsJson.getString("ACCOUNTNAME"), (long) elevateTime);
                                            isElevated = true;
                                            responseMsg = "";
                                        }
                                    }
                                }
                                output = PMPAPIUtil.getInstance().getResponse(true, "get-elevate-user", responseMsg, isElevated);
                                result = Response.status(Response.Status.OK).entity(output).build();
                            } else {
                                // message is the local declared in the delete-agent case; all
                                // cases of a switch share one block scope, so it is assigned here,
                                // not redeclared.
                                message = I18NUserUtil.getMsg("agent.operation.cannot_be_performed.disassociated");
                                output = PMPAPIUtil.getInstance().getResponse(true, "get-elevate-user", message, false);
                                return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
                            }
                        }
                    } catch (Exception ex) {
                        output = PMPAPIUtil.getInstance().getResponse(true, "get-elevate-user", "", false);
                        return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
                    }
                }
                break;
            case "update-hostname":
                inputData = extractInputData(request);
                if(inputData != null) {
                    try 
                    {
                        Response xssResponse = rejectIfXss(inputData, loginUser, ipAddress);
                        if (xssResponse != null) {
                            return xssResponse;
                        }
                        HashMap<String, String> map = new HashMap<>();
                        JSONObject inputDataJson = new JSONObject(inputData.trim());
                        JSONObject detailsJSON = PMPAPIJSONUtil.getInstance().getDetails(inputDataJson);
                        // getString throws when deviceName is absent, which ends in the
                        // input-format 400 below.
                        String agentHostName = detailsJSON.getString("deviceName");
                        String currentHostNameInServer = agent.getAgentName();

                        // The rename is skipped in three cases, and the reply is still 200
                        // SUCCESS. The prefix test is case-sensitive while the equality test is
                        // not: a server name build7-primary with reported name build7 is kept, but
                        // reported BUILD7 passes both tests and renames it. An empty deviceName
                        // always matches the prefix test, so it never replaces a name.
                        if(!(currentHostNameInServer.equalsIgnoreCase(agentHostName))  // 1. Ignore if same name issued
                            && !(currentHostNameInServer.startsWith(agentHostName))  // 2. Ignore if shorter version is issued
                            && !IPV4_PATTERN.matcher(currentHostNameInServer).matches()  // 3. Ignore if IP (Dotted quad) is there already
                            ) {
                            // The agent's own host name is stored first; resource changes follow
                            // only when that update returns true.
                            if(AgentDBUtil.updateAgentHostName(agent.getAgentId(), agentHostName)) {
                                // When a resource with the new name exists and userId does not own
                                // it, only a failure audit is written, so the agent keeps its new
                                // host name while its resource keeps the old one.
                                if(PersistenceHandler.isResourceExists(agentHostName)
                                    && !ResourceUtils.isResourceOwner(PersistenceHandler.getResourceId(agentHostName,null),userId)){
                                    String OldHostName = PersistenceHandler.getResourceName(agent.getResourceId());
                                    String updateFailureMessage = String.format("Agent HostName updated in endpoint. "
                                        + "ResourceName cannot be updated %s to %s as another user own the resource %s.",OldHostName,agentHostName,agentHostName);
                                    PersistenceHandler.resourceAudit(currentHostNameInServer,"N/A",username,currentHostNameInServer,AuditConstants.resourceModificationFailed,updateFailureMessage,I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                                }
                                else {
                                    // Sync type and OS type of the agent's resource are carried
                                    // into both editResource calls below.
                                    map.put("SYNCTYPE",PersistenceHandler.getSyncType(agent.getResourceId()));
                                    map.put("OSTYPE",PersistenceHandler.getOSType(Long.valueOf(agent.getResourceId())));
                                    
                                    // When both the plain name and its " - Decommissioned" form
                                    // are taken, renaming the holder of the plain name would
                                    // clash, so only an audit is written and nothing is renamed.
                                    if(PersistenceHandler.isResourceExists(agentHostName) && PersistenceHandler.isResourceExists(agentHostName+" - Decommissioned")){
                                        PersistenceHandler.resourceAudit(currentHostNameInServer,"N/A",username,currentHostNameInServer,AuditConstants.resourceModified,"Resource with same name already exist.",I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                                    }
                                    else {

                                        if(PersistenceHandler.isResourceExists(agentHostName)) { // agentHostName - Decommissioned - If Resource is already  agentHostName - Decommissioned this if condition will not be executed
                                            Long existingResourceId = PersistenceHandler.getResourceId(agentHostName, null);
                                            String existingResourceName = PersistenceHandler.getResourceName(existingResourceId);
                                            // The resource holding the name is renamed first, so
                                            // build7 becomes "build7 - Decommissioned", which
                                            // frees the name for the agent's resource in the next
                                            // edit.
                                            PMPAPIUtils.editResource(existingResourceId, agentHostName+" - Decommissioned", "", "", "", "", "", "", false, map, "", null, "", null);
                                            String existingResourceAudit = String.format("New Agent Resource OnBoarded with same name. Hence, renaming resource this resource from %s to %s.", existingResourceName, agentHostName+" - Decommissioned");       
                                            PersistenceHandler.resourceAudit(agentHostName, "N/A", username, agentHostName, AuditConstants.resourceModified, existingResourceAudit, I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                                        }
                                        // The old name is read before the edit so the audit can
                                        // show both names; the new host name goes into two
                                        // argument positions of editResource.
                                        String OldHostName = PersistenceHandler.getResourceName(agent.getResourceId());
                                        PMPAPIUtils.editResource(Long.valueOf(agent.getResourceId()), agentHostName, "", agentHostName, "", "", "", "", false, map, "", null, "", null);
                                        String resourceUpdationAudit = String.format("Agent HostName updated in endpoint. Hence, updating resource name from %s to %s.",OldHostName,agentHostName);
                                        PersistenceHandler.resourceAudit(currentHostNameInServer,"N/A",username,currentHostNameInServer,AuditConstants.resourceModified,resourceUpdationAudit,I18NUserUtil.getMsg("java.AddAccountAction.NA"));
                                    }    
                                }
                                
                            }   
                        }
                        // Reached on every path through the checks above, including skips and
                        // audited refusals.
                        output = PMPAPIUtil.getInstance().getResponse(true, "update-hostname", "SUCCESS", true);
                        result = Response.status(Response.Status.OK).entity(output).build();
                    } catch (Exception ex) {
                        // Unlike the other cases in this method, failures here reply with the
                        // generic INPUT_FORMAT_ERROR code and message.
                        String errorResponse = PMPAPIUtil.getInstance().getResponse(true, PMPAPIConstants.INPUT_FORMAT_ERROR, PMPAPIConstants.INPUT_FORMAT_ERROR_MESSAGE, false);
                        return Response.status(Response.Status.BAD_REQUEST).entity(errorResponse).build();
                    }
                }
                break;

            case "get-initial-passwords":
                inputData = extractInputData(request);
                if (inputData != null) {
                    try{
                        Response xssResponse = rejectIfXss(inputData, loginUser, ipAddress);
                        if (xssResponse != null) {
                            return xssResponse;
                        }
                        JSONObject inputDataAsJson = new JSONObject(inputData.trim());
                        result = AgentOnDemandRequestUtil.getInitialPasswords(agent, inputDataAsJson, ipAddress, username);
                    } catch (Exception ex) {
                        output = PMPAPIUtil.getInstance().getResponse(true, "get-initial-passwords", "", false);
                        return Response.status(Response.Status.BAD_REQUEST).entity(output).build();
                    }
                }
                break;

            default :break;
        }

        // Null when the type has no case, when a payload case got no input, or when an edition
        // check skipped the work.
        return result;
    }
}
