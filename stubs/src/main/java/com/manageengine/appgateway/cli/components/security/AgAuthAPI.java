// Stand-in for the maker's application gateway (a remote agent that runs the program's tasks on other machines): keeps gateways in the database and tasks in memory, hands task data to a gateway and each task's result or failure to the program's registered handlers; it reaches no remote host.
package com.manageengine.appgateway.cli.components.security;

import com.manageengine.appgateway.cli.components.probe.AgServerAPI;
import com.manageengine.appgateway.shared.dataobjects.AGServerDetails;
import com.manageengine.appgateway.shared.dataobjects.result.ResultObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.servlet.http.HttpServletRequest;

/**
 * Checks that a request comes from a registered gateway: its id in "gatewayId" and its token in
 * the "AG-Auth-Token" header, compared with the stored token.
 */
public class AgAuthAPI {

    public static ResultObject<Long> validateHttpRequest(HttpServletRequest request) {
        String id = request.getParameter("gatewayId");
        String token = request.getHeader("AG-Auth-Token");
        if (id == null || token == null || token.isEmpty()) {
            return new ResultObject<Long>(false).setMessage("Gateway id or token missing").setStatusCode(401L);
        }
        Long gatewayId;
        try {
            gatewayId = Long.valueOf(id);
        } catch (NumberFormatException exception) {
            return new ResultObject<Long>(false).setMessage("Bad gateway id").setStatusCode(400L);
        }
        ResultObject<AGServerDetails> details = AgServerAPI.getServerDetails(gatewayId);
        String stored = details.status() ? details.resultData().authToken() : null;
        if (stored == null || !MessageDigest.isEqual(stored.getBytes(StandardCharsets.UTF_8), token.getBytes(StandardCharsets.UTF_8))) {
            return new ResultObject<Long>(false).setMessage("Gateway not authorized").setStatusCode(401L);
        }
        return new ResultObject<>(true, gatewayId).setStatusCode(200L);
    }
}
