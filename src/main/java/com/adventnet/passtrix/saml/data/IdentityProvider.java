/*
 * Holds one SAML identity provider's settings: its SSO ID, display name, issuer, login and logout
 * URLs, protocol binding, and certificate. It also keeps the resource and account IDs, an enabled
 * status, and the SamlServer it belongs to. Instances are made either with setters or with the
 * nested IdentityProviderBuilder, whose build copies every builder field through the setters. Two
 * change flags, isUpdated and isStatusUpdated, are not part of the builder, so they start at their
 * field defaults and can only be changed with setters afterwards. Each instance also carries a
 * list that pairs each protocol binding with a localized label.
 */
package com.adventnet.passtrix.saml.data;

import com.adventnet.passtrix.utils.I18NUtil;

import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

/**
 * Entity object for IdentityProvider
 */
public class IdentityProvider {

    private Long ssoId;
    private String displayName;
    private String issuer;
    private String loginUrl;
    private IdentityProviderProtocolBinding protocol;
    private String logoutUrl;
    private Long resourceId;
    private Long accountId;
    private X509Certificate certificate;
    private Boolean status;
    /**
     * Starts false on every new instance, including built ones, because the builder never sets it.
     */
    private Boolean isUpdated = false;
    /**
     * Starts true on every new instance, the opposite default to isUpdated, and the builder leaves
     * it at true.
     */
    private Boolean isStatusUpdated = true;
    /**
     * The server this provider is configured for, which links it to a server ID and access URL.
     */
    private SamlServer server;

    public Long getSsoId() {
        return ssoId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public IdentityProviderProtocolBinding getProtocol() {
        return protocol;
    }

    public String getLogoutUrl() {
        return logoutUrl;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    /**
     * Reads the isStatusUpdated flag, which is true unless it is set otherwise.
     */
    public Boolean getStatusUpdated() {
        return isStatusUpdated;
    }

    public Boolean getStatus() {
        return status;
    }

    public Boolean getUpdated() {
        return isUpdated;
    }

    public void setSsoId(Long ssoId) {
        this.ssoId = ssoId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void setProtocol(IdentityProviderProtocolBinding protocol) {
        this.protocol = protocol;
    }

    public void setLogoutUrl(String logoutUrl) {
        this.logoutUrl = logoutUrl;
    }
    
    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }
    
    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }
    
    public void setCertificate(X509Certificate certificate) {
        this.certificate = certificate;
    }

    public void setStatusUpdated(Boolean statusUpdated) {
        isStatusUpdated = statusUpdated;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public void setServer(SamlServer server) {
        this.server = server;
    }

    public SamlServer getServer() {
        return server;
    }

    public void setUpdated(Boolean updated) {
        isUpdated = updated;
    }

    /**
     * Starts a fresh builder with every field null.
     */
    public static IdentityProviderBuilder builder() {
        return new IdentityProviderBuilder();
    }

    /**
     * An instance field, so both localized labels are looked up each time an IdentityProvider is
     * constructed, in whatever locale I18NUtil resolves then. It is package-private, and
     * Arrays.asList gives a fixed-size list.
     */
    final List<SupportedProtocolBinding> supportedProtocolBindings = Arrays.asList(
            new SupportedProtocolBinding(IdentityProviderProtocolBinding.POST, I18NUtil.getMsg("jsp.admin.sso.HTTP_Post")),
            new SupportedProtocolBinding(IdentityProviderProtocolBinding.REDIRECT, I18NUtil.getMsg("jsp.admin.sso.HTTP_Redirect"))
    );

    /**
     * Collects values before any object exists, so a chain such as
     * builder().issuer(...).status(true).build() gives an object with only those fields set and
     * the rest null.
     */
    public static final class IdentityProviderBuilder {
        private Long ssoId;
        private String displayName;
        private String issuer;
        private String loginUrl;
        private IdentityProviderProtocolBinding protocol;
        private String logoutUrl;
        private Long resourceId;
        private Long accountId;
        private X509Certificate certificate;
        private Boolean status;
        private SamlServer server;

        public IdentityProviderBuilder ssoId(Long ssoId) {
            this.ssoId = ssoId;
            return this;
        }

        public IdentityProviderBuilder displayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public IdentityProviderBuilder issuer(String issuer) {
            this.issuer = issuer;
            return this;
        }

        public IdentityProviderBuilder loginUrl(String loginUrl) {
            this.loginUrl = loginUrl;
            return this;
        }

        public IdentityProviderBuilder protocol(IdentityProviderProtocolBinding protocol) {
            this.protocol = protocol;
            return this;
        }

        public IdentityProviderBuilder logoutUrl(String logoutUrl) {
            this.logoutUrl = logoutUrl;
            return this;
        }
        
        public IdentityProviderBuilder resourceId(Long resourceId) {
            this.resourceId = resourceId;
            return this;
        }
        
        public IdentityProviderBuilder accountId(Long accountId) {
            this.accountId = accountId;
            return this;
        }
        
        public IdentityProviderBuilder certificate(X509Certificate certificate) {
            this.certificate = certificate;
            return this;
        }

        public IdentityProviderBuilder status(Boolean status) {
            this.status = status;
            return this;
        }

        public IdentityProviderBuilder server(SamlServer server) {
            this.server = server;
            return this;
        }

        /**
         * Copies each builder field through the matching setter. The two change flags are not
         * covered, so they keep their defaults of false and true.
         */
        public IdentityProvider build() {
            IdentityProvider identityProvider = new IdentityProvider();
            identityProvider.setSsoId(ssoId);
            identityProvider.setDisplayName(displayName);
            identityProvider.setIssuer(issuer);
            identityProvider.setLoginUrl(loginUrl);
            identityProvider.setProtocol(protocol);
            identityProvider.setLogoutUrl(logoutUrl);
            identityProvider.setResourceId(resourceId);
            identityProvider.setAccountId(accountId);
            identityProvider.setCertificate(certificate);
            identityProvider.setStatus(status);
            identityProvider.setServer(server);
            return identityProvider;
        }
    }

    /**
     * An immutable pairing of a binding value with its display label, used only for the
     * supportedProtocolBindings list.
     */
    private static class SupportedProtocolBinding {

        private final IdentityProviderProtocolBinding protocolBindingValue;
        private final String protocolBindingLabel;

        SupportedProtocolBinding(final IdentityProviderProtocolBinding protocolBindingValue, final String protocolBindingLabel) {
            this.protocolBindingValue = protocolBindingValue;
            this.protocolBindingLabel = protocolBindingLabel;
        }

        public IdentityProviderProtocolBinding getProtocolBindingValue() {
            return protocolBindingValue;
        }

        public String getProtocolBindingLabel() {
            return protocolBindingLabel;
        }
    }
}
