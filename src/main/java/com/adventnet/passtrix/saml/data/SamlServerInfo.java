/*
 * A mutable summary of one SAML server: how many identity providers it has, whether it exists, its
 * ID and name, whether it is the master, and its access URL. It is filled in entirely through
 * setters.
 */
package com.adventnet.passtrix.saml.data;

/**
 * Entity object for serverInfo
 */
public class SamlServerInfo {

    private Long totalIdentityProviderCount;
    /**
     * The only field with a default; it is false until set. The other Boolean, isMaster, starts
     * null, so code that unboxes it must set it first.
     */
    private Boolean serverExists = false;
    private Long serverId;
    private String serverName;
    private Boolean isMaster;
    private String accessUrl;

    /**
     * The count is null until set, not zero.
     */
    public Long getTotalIdentityProviderCount() {
        return totalIdentityProviderCount;
    }

    public void setTotalIdentityProviderCount(Long totalIdentityProviderCount) {
        this.totalIdentityProviderCount = totalIdentityProviderCount;
    }

    public Boolean getServerExists() {
        return serverExists;
    }

    public void setServerExists(Boolean serverExists) {
        this.serverExists = serverExists;
    }

    public Long getServerId() {
        return serverId;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public Boolean getIsMaster() {
        return isMaster;
    }

    public void setIsMaster(Boolean isMaster) {
        this.isMaster = isMaster;
    }

    public String getAccessUrl() {
        return accessUrl;
    }

    public void setAccessUrl(String accessUrl) {
        this.accessUrl = accessUrl;
    }
}
