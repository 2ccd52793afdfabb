/*
 * Each request path is the servlet mapping plus its own segment, so changing AGENT_SERVLET_PATH
 * moves all three paths together.
 */
package com.adventnet.passtrix.agent.constants;

/**
 * Paths of the installation requests an agent sends while it registers. They are served by
 * PAMAgentServlet, mapped at AGENT_SERVLET_PATH; the last path segment names the request (see
 * AgentRequestTypes).
 */
public class AgentURLConstants {
    public static final String AGENT_SERVLET_PATH = "/pamagent";
    public static final String REGISTER_DEVICE = AGENT_SERVLET_PATH + "/register-device";
    public static final String GET_POLICY = AGENT_SERVLET_PATH + "/get-policy";
    public static final String REQUEST_SECURITY_TOKEN = AGENT_SERVLET_PATH + "/request-security-token";
}
