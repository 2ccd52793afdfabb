/*
 * Handles agent web requests: it sets a JSON, UTF-8 response and dispatches on the requestType
 * parameter. Only "download-agent" is acted on, through AgentWebRequestUtil.downloadAgent, with a
 * plain failure line written when that returns false. Any other value gets "Invalid request
 * type.".
 */
package com.adventnet.passtrix.agent.servlet;

import com.adventnet.passtrix.agent.request.AgentWebRequestUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.PrintWriter;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PAMAgentWebServlet extends HttpServlet{
    private static Logger log = Logger.getLogger(PAMAgentWebServlet.class.getName());
    public void doGet(HttpServletRequest request, HttpServletResponse response){
        try{
            HttpServletRequest httpRequest = request;
            HttpServletResponse httpResponse = response;
            httpResponse.setContentType("application/json");
            httpResponse.setCharacterEncoding("UTF-8");
            String reqType = httpRequest.getParameter("requestType");
            Properties detailProperties = new Properties();
            String appName = "";
            String username = PasstrixliteUtil.getUserName(request);
            String ipAddress = ClientUtil.getRemoteHost(httpRequest);
            // Switching on a null reqType throws, so a missing requestType parameter is only
            // logged by the catch block and nothing is written.
            switch(reqType){
                case "download-agent":
                    boolean success = AgentWebRequestUtil.downloadAgent(request, response);
                    if(!success){
                        PrintWriter out = response.getWriter();
                        out.println("Failed to download agent.");
                        out.close();
                    }
                    break;
                default:
                    PrintWriter out = response.getWriter();
                    out.println("Invalid request type.");
                    out.close();
            }
        }catch(Exception ex){
            // Exceptions are logged at INFO with their stack trace and nothing is written back to
            // the client.
            log.log(Level.INFO, ex.getMessage(), ex);
        }
    }
}
