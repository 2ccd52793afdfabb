/*
 * Groups the service provider, one identity provider, and that provider's extra properties into
 * one immutable object. All three are set only through the constructor and are never replaced.
 */
package com.adventnet.passtrix.saml.data;

import com.adventnet.passtrix.saml.data.property.IdentityProviderProperty;

/**
 * Holds the service provider, the identity provider and its properties
 */
public class SamlProviderHolder {

    private final ServiceProvider serviceProvider;
    private final IdentityProvider identityProvider;
    private final IdentityProviderProperty identityProviderProperty;

    /**
     * Stores whatever references it is given without checks, so any of the three may be null.
     */
    public SamlProviderHolder(ServiceProvider serviceProvider, IdentityProvider identityProvider, IdentityProviderProperty identityProviderProperty) {
        this.serviceProvider = serviceProvider;
        this.identityProvider = identityProvider;
        this.identityProviderProperty = identityProviderProperty;
    }

    public ServiceProvider getServiceProvider() {
        return serviceProvider;
    }

    public IdentityProvider getIdentityProvider() {
        return identityProvider;
    }

    public IdentityProviderProperty getIdentityProviderProperty() {
        return identityProviderProperty;
    }
}
