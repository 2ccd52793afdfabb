/*
 * Holds a SAML server's ID and access URL, and is shared by IdentityProvider and ServiceProvider
 * to tie them to a server. Instances come from setters or from SamlServerBuilder.
 */
package com.adventnet.passtrix.saml.data;

/**
 * Entity object for Server data
 */
public class SamlServer {
    
    private Long serverId;
    private String accessUrl;
    
    public Long getServerId() {
        return serverId;
    }
    
    public String getAccessUrl() {
        return accessUrl;
    }
    
    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }
    
    public void setAccessUrl(String accessUrl) {
        this.accessUrl = accessUrl;
    }
    
    @Override
    public String toString() {
        return "(SamlServer [serverId: " + serverId + ", accessUrl: " + accessUrl + "])";
    }
    
    /**
     * Equivalent to SamlServerBuilder.aSamlServer(); both return a fresh builder.
     */
    public static SamlServerBuilder builder() {
        return new SamlServerBuilder();
    }
    
    public static final class SamlServerBuilder {
        private Long serverId;
        private String accessUrl;
        
        /**
         * Private, so a builder can only be obtained through the two static factory methods.
         */
        private SamlServerBuilder() {
        }
        
        public static SamlServerBuilder aSamlServer() {
            return new SamlServerBuilder();
        }
        
        public SamlServerBuilder serverId(Long serverId) {
            this.serverId = serverId;
            return this;
        }
        
        public SamlServerBuilder accessUrl(String accessUrl) {
            this.accessUrl = accessUrl;
            return this;
        }
        
        /**
         * Copies both fields through the setters, and either one may be null if it was never set.
         */
        public SamlServer build() {
            SamlServer samlServer = new SamlServer();
            samlServer.setServerId(serverId);
            samlServer.setAccessUrl(accessUrl);
            return samlServer;
        }
    }
}
