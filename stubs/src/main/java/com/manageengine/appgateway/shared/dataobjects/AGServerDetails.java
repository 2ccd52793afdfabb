// Stand-in for the maker's application gateway (a remote agent that runs the program's tasks on other machines): keeps gateways in the database and tasks in memory, hands task data to a gateway and each task's result or failure to the program's registered handlers; it reaches no remote host.
package com.manageengine.appgateway.shared.dataobjects;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONObject;

/**
 * One gateway: name, description, its host names, the server host it reaches, and its tokens.
 */
public class AGServerDetails {
    private Long serverId;
    private String serverName;
    private String description;
    private String hostName;
    private String pamHostName;
    private String authToken;
    private String oneTimeToken;
    private String remotePrimaryHostHttpUrl;
    private String remotePrimaryHostWssUrl;
    private Long state;
    private String osType;
    private String version;

    public AGServerDetails(String serverName, String description, String hostName, String pamHostName) {
        this(serverName, description, hostName, pamHostName, null);
    }

    public AGServerDetails(String serverName, String description, String hostName, String pamHostName, Long serverId) {
        this.serverName = serverName;
        this.description = description;
        this.hostName = hostName;
        this.pamHostName = pamHostName;
        this.serverId = serverId;
    }

    public Long serverId() {
        return serverId;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public String serverName() {
        return serverName;
    }

    public String description() {
        return description;
    }

    public String hostName() {
        return hostName;
    }

    public String pamHostName() {
        return pamHostName;
    }

    public String authToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String oneTimeToken() {
        return oneTimeToken;
    }

    public void setOneTimeToken(String oneTimeToken) {
        this.oneTimeToken = oneTimeToken;
    }

    public void setRemotePrimaryHostHttpUrl(String url) {
        this.remotePrimaryHostHttpUrl = url;
    }

    public String remotePrimaryHostHttpUrl() {
        return remotePrimaryHostHttpUrl;
    }

    public void setRemotePrimaryHostWssUrl(String url) {
        this.remotePrimaryHostWssUrl = url;
    }

    public String remotePrimaryHostWssUrl() {
        return remotePrimaryHostWssUrl;
    }

    public Long state() {
        return state;
    }

    public void setState(Long state) {
        this.state = state;
    }

    public String osType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String version() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * What the administrator gives the gateway when installing it: its id and name, the server's
     * addresses and the one-time token, with the extra options, as Base64 of a JSON object.
     */
    public String getConfigurationString(JSONObject extraOptions) {
        JSONObject configuration = new JSONObject()
                .put("serverId", serverId)
                .put("serverName", serverName)
                .put("httpUrl", remotePrimaryHostHttpUrl)
                .put("wssUrl", remotePrimaryHostWssUrl)
                .put("oneTimeToken", oneTimeToken)
                .put("options", extraOptions == null ? new JSONObject() : extraOptions);
        return Base64.getEncoder().encodeToString(configuration.toString().getBytes(StandardCharsets.UTF_8));
    }
}
