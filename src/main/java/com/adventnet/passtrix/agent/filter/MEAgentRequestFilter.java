/*
 * Authenticates agent requests before they reach downstream handlers. It reads the meAgentId and
 * authtoken headers, looks up the agent, and passes the request along the chain only when the
 * token check succeeds. Each failed check writes an authentication error through PMPAPIUtil and
 * returns without calling the chain, so nothing downstream runs. Requests for installer or archive
 * files get headers that make the client save the body as an attachment. Any exception is logged
 * and answered with a JSON body whose status is Failed and operation is AGENT_REQUEST.
 */
package com.adventnet.passtrix.agent.filter;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.agent.entity.MEOneAgent;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

public class MEAgentRequestFilter implements Filter {
    private static Logger logger = Logger.getLogger(MEAgentRequestFilter.class.getName());

    @Override
    public void init(FilterConfig filterConfig) {
        logger.log(Level.FINEST, "ME Agent request filter initialized");
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        // The agent id header is checked first, and the agent lookup runs before the token is
        // checked. So a request that has an id but no token still triggers a lookup.
        String meAgentId = request.getHeader("meAgentId");

        try {
            if (meAgentId == null) {
                String failureMessage = I18NUserUtil.getMsg("agent.me.authentication.meagentid");
                PMPAPIUtil.getInstance().getResponse(true, "authenticate-agent", failureMessage, false);
                PMPAPIUtil.getInstance().sendErrorResponse(true, "Failed", "Authentication", failureMessage, response);
                return;
            }
            
            MEOneAgent meOneAgent = MEOneAgent.getAgent(meAgentId);
            String authtoken = request.getHeader("authtoken");
            
            if (authtoken == null) {
                String authFailedAgent = I18NUserUtil.getMsg("agent.authentication.failed");
                PMPAPIUtil.getInstance().sendErrorResponse(true, "Failed", "Authentication", authFailedAgent, response);
                return;
            }
            
            if(meOneAgent==null){
                String agentNotFound = I18NUserUtil.getMsg("agent.object.notfound");
                PMPAPIUtil.getInstance().sendErrorResponse(true, "Failed", "Authentication", agentNotFound, response);
                return;
            }
            
            // Reaching here means the id, the token and the agent all exist. A rejected token ends
            // the request with the same message as a missing token.
            if (!meOneAgent.authenticate(authtoken)) {
                String authFailedAgent = I18NUserUtil.getMsg("agent.authentication.failed");
                PMPAPIUtil.getInstance().sendErrorResponse(true, "Failed", "Authentication", authFailedAgent, response);

            } else {
                String requestURI = request.getRequestURI();

                // This matches on the path suffix. For example, "/agent/files/setup.exe" gets
                // Content-Disposition "attachment; filename=setup.exe", the text after the last
                // slash. The headers are set before the chain runs, so they are in place before
                // the downstream handler writes the body.
                if (requestURI.endsWith(".exe") || requestURI.endsWith(".zip") || requestURI.endsWith(".7z")) {
                    response.setContentType("application/octet-stream");
                    response.setHeader("Content-Disposition", "attachment; filename=" + requestURI.substring(requestURI.lastIndexOf("/") + 1));
                }

                filterChain.doFilter(request, response);
            }

        } catch (Exception ex) {
            // Exceptions from the lookup, from authentication or from the chain itself land here.
            // The JSON entity's string form is written as UTF-8 bytes straight to the response
            // stream.
            logger.log(Level.INFO, "Exception occured during MeOne Agent request : {0}", ex);
            JSONObject output = new JSONObject();
            output.put("status", "Failed");
            output.put("operation", "AGENT_REQUEST");
            Response serverResponse = Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(output).build();
            response.getOutputStream().write(serverResponse.getEntity().toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
