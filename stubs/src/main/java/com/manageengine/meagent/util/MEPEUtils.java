// Stand-in for the maker's endpoint agent server: no agent framework runs here, so no application agent is registered; tenants are kept in memory.
package com.manageengine.meagent.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the registration data that goes into an agent installer.
 */
public class MEPEUtils {
    private static final MEPEUtils INSTANCE = new MEPEUtils();
    private String protocol = "https";
    private String httpPort;
    private String httpsPort;
    private String serverHostName;

    public static MEPEUtils getInstance() {
        return INSTANCE;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setHttpPort(String httpPort) {
        this.httpPort = httpPort;
    }

    public void setHttpsPort(String httpsPort) {
        this.httpsPort = httpsPort;
    }

    public void setServerHostName(String serverHostName) {
        this.serverHostName = serverHostName;
    }

    public JSONObject constructMePeJson(String tenantUUID, String[] arguments) {
        JSONObject serverInfo = new JSONObject()
                .put("servername", serverHostName)
                .put("serveripaddress", serverHostName)
                .put("serversecipaddress", serverHostName)
                .put("serverflatname", serverHostName)
                .put("serverprotocol", protocol)
                .put("serverport", httpPort)
                .put("serversecureport", httpsPort);
        JSONObject register = new JSONObject()
                .put("me_tenant_id", tenantUUID)
                .put("server_base_url", "client-data")
                .put("serverinfo", serverInfo);
        JSONObject agent = new JSONObject()
                .put("application_server_register", register)
                .put("arguments", new JSONArray(arguments));
        return new JSONObject().put("meagent", agent);
    }
}
