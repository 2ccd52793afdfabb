/*
 * A JAX-RS resource that serves POST /{outputformat}/v1/agents/agentkey. It collects the caller's
 * user id, user name, remote host, client type and the raw INPUT_DATA form field into one
 * JSONObject. RestAPIUtils.preValidationChecks runs on that object first. Only when it reports
 * status true is the same object passed to AgentAPIUtils.getAgentKeyOutputForAPI. Either result is
 * rendered by JSONOutputUtils.getResponse under the operation name "Fetch Agent Key".
 */
package com.adventnet.passtrix.restapi;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.restapi.utils.RestAPIUtils;
import com.adventnet.passtrix.restapi.utils.agent.AgentAPIUtils;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

@Path("/{outputformat}/v1/agents")
public class Agent {
	private static final String INPUT_DATA="INPUT_DATA";

	@Context
	HttpServletRequest request;

	@POST
	@Path("/agentkey")
	@Consumes({MediaType.APPLICATION_FORM_URLENCODED})
	public Response getAgentKey(@PathParam("outputformat") String outputFormat
			, @FormParam(INPUT_DATA) String inputData)	throws Exception {

		String operationName = "Fetch Agent Key";
		JSONObject requestInput = new JSONObject();

		// The request attribute must be a String that holds a long. If it is missing, parseLong
		// receives null and throws NumberFormatException, which propagates out of the method.
		Long loggedInUserId = Long.parseLong( ( (String) (request.getAttribute("LOGGEDINUSERID"))));
		String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
		String ipAddress=ClientUtil.getRemoteHost(request);

		requestInput.put("LOGGEDINUSERID", loggedInUserId);
		requestInput.put("loggedInUserName", loggedInUserName);
		requestInput.put("ipAddress", ipAddress);
		requestInput.put("clientType", PMPAPIUtil.getClientType(request));
		// With org.json, putting a null value removes the key, so a request without INPUT_DATA
		// leaves no inputData entry.
		requestInput.put("inputData", inputData);

		JSONObject returnStatus = RestAPIUtils.preValidationChecks(requestInput);
		// A failed pre-validation returns its own status object at once, so the agent key lookup
		// is never reached.
		if(!returnStatus.getBoolean("status")) {
			return JSONOutputUtils.getResponse(returnStatus, operationName);
		}

		returnStatus = AgentAPIUtils.getAgentKeyOutputForAPI(requestInput);
		return JSONOutputUtils.getResponse(returnStatus, operationName);
	}
}
