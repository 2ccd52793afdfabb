/*
 * The two SAML protocol bindings an identity provider can use, POST and REDIRECT, each paired with
 * a localized label in IdentityProvider.
 */
package com.adventnet.passtrix.saml.data;

public enum IdentityProviderProtocolBinding {
    POST,
    REDIRECT
}
