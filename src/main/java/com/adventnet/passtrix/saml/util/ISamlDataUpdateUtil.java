/*
 * Write-side contract for SAML configuration. The upset and delete methods return a provider or
 * property object and may throw any Exception. The existence check answers for a given server id,
 * SSO id and identity provider issuer.
 */
package com.adventnet.passtrix.saml.util;

import com.adventnet.passtrix.saml.data.IdentityProvider;
import com.adventnet.passtrix.saml.data.ServiceProvider;
import com.adventnet.passtrix.saml.data.property.IdentityProviderProperty;

public interface ISamlDataUpdateUtil {
  ServiceProvider upsetServiceProvider(ServiceProvider serviceProvider) throws Exception;

  ServiceProvider deleteServiceProviderByServerId(Long serverId) throws Exception;

  boolean checkIfIdentityProviderExists(Long serverId, Long ssoId, String identityProviderIssuer);

  IdentityProvider upsetIdentityProvider(IdentityProvider value) throws Exception;

  IdentityProvider deleteIdentityProvider(IdentityProvider value) throws Exception;

  IdentityProviderProperty upsetIdentityProviderProperty(IdentityProviderProperty identityProviderProperty) throws Exception;
}
