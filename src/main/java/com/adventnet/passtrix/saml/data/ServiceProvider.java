/*
 * Holds a SAML service provider's issuer, its login, logout and organization login URLs, the
 * server it belongs to, and an isUpdated flag. Those four string fields can only be set through
 * ServiceProviderBuilder, which is obtained with either builder() or aServiceProvider(). After
 * building, only the server and the isUpdated flag can be changed.
 */
package com.adventnet.passtrix.saml.data;

/**
 * Entity object for ServiceProvider
 */
public class ServiceProvider {

    private String issuer;
    private String loginUrl;
    private String logoutUrl;
    private String organizationLoginUrl;
    private SamlServer server;
    /**
     * Starts false; the builder has no field for it, so every built instance begins unmarked until
     * setUpdated is called.
     */
    private Boolean isUpdated = false;

    public String getIssuer() {
        return issuer;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getLogoutUrl() {
        return logoutUrl;
    }

    public String getOrganizationLoginUrl() {
        return organizationLoginUrl;
    }

    public SamlServer getServer() {
        return server;
    }

    public Boolean getUpdated() {
        return isUpdated;
    }

    /**
     * One of only two setters; the issuer and URLs are fixed once build has run.
     */
    public void setServer(SamlServer server) {
        this.server = server;
    }

    public void setUpdated(Boolean updated) {
        isUpdated = updated;
    }

    public static ServiceProviderBuilder builder() {
        return new ServiceProviderBuilder();
    }

    public static final class ServiceProviderBuilder {
        private String issuer;
        private String loginUrl;
        private String logoutUrl;
        private String organizationLoginUrl;
        private SamlServer server;

        /**
         * Private, so builders come only from the two static factory methods.
         */
        private ServiceProviderBuilder() {
        }

        /**
         * Equivalent to ServiceProvider.builder(); both return a new, empty builder.
         */
        public static ServiceProviderBuilder aServiceProvider() {
            return new ServiceProviderBuilder();
        }

        public ServiceProviderBuilder issuer(String issuer) {
            this.issuer = issuer;
            return this;
        }

        public ServiceProviderBuilder loginUrl(String loginUrl) {
            this.loginUrl = loginUrl;
            return this;
        }

        public ServiceProviderBuilder logoutUrl(String logoutUrl) {
            this.logoutUrl = logoutUrl;
            return this;
        }

        public ServiceProviderBuilder organizationLoginUrl(String organizationLoginUrl) {
            this.organizationLoginUrl = organizationLoginUrl;
            return this;
        }

        public ServiceProviderBuilder server(SamlServer server) {
            this.server = server;
            return this;
        }

        /**
         * Writes the provider's private fields directly, which the outer class allows, and leaves
         * isUpdated at its default of false.
         */
        public ServiceProvider build() {
            ServiceProvider serviceProvider = new ServiceProvider();
            serviceProvider.organizationLoginUrl = this.organizationLoginUrl;
            serviceProvider.loginUrl = this.loginUrl;
            serviceProvider.server = this.server;
            serviceProvider.logoutUrl = this.logoutUrl;
            serviceProvider.issuer = this.issuer;
            return serviceProvider;
        }
    }
}
