/*
 * Holds values that a constructor sets once and that are read afterwards only through getters.
 * There is no setter, so a stored state cannot change between sending the request and checking the
 * response.
 */
package com.adventnet.passtrix.saml;

/**
 * What the service provider recorded when it sent an AuthnRequest: who asked (targetAddress), the
 * identity provider it went to, the request's ID, the issuer it was sent as, where to go after
 * sign-in and when it was sent. The IdP's response is checked against it (SAMLServlet).
 */
public class RequestState {

    private String targetAddress;
    private String idpServiceAddress;
    private String samlRequestId;
    private String issuerId;
    private String webAppContext;
    private String webAppDomain;
    /**
     * Milliseconds as System.currentTimeMillis gives them. SPStateManager subtracts this value
     * from the current time to decide whether the state has expired.
     */
    private long createdAt;

    /** A state for a response that came without a known relay state. */
    public RequestState() {
        // Only the creation time is set; every other getter returns null for this state.
        this.createdAt = System.currentTimeMillis();
    }

    public RequestState(String targetAddress, String idpServiceAddress, String samlRequestId, String issuerId,
            String webAppContext, String webAppDomain, long createdAt) {
        this.targetAddress = targetAddress;
        this.idpServiceAddress = idpServiceAddress;
        this.samlRequestId = samlRequestId;
        this.issuerId = issuerId;
        this.webAppContext = webAppContext;
        this.webAppDomain = webAppDomain;
        this.createdAt = createdAt;
    }

    public String getTargetAddress() {
        return targetAddress;
    }

    public String getIdpServiceAddress() {
        return idpServiceAddress;
    }

    public String getSamlRequestId() {
        return samlRequestId;
    }

    public String getIssuerId() {
        return issuerId;
    }

    public String getWebAppContext() {
        return webAppContext;
    }

    public String getWebAppDomain() {
        return webAppDomain;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}
