/*
 * Read-side contract for SAML configuration, covering lookups of servers, service providers,
 * identity providers and their property objects. Lookups are keyed by server id, access URL, SSO
 * id or issuer. Single provider and holder lookups return Optional, property lookups return the
 * property type directly, and the collection methods return lists. A provider holder is fetched
 * either by access URL plus issuer or by access URL plus SSO id. Server status is looked up by
 * access URL.
 */
package com.adventnet.passtrix.saml.util;

import com.adventnet.passtrix.saml.data.IdentityProvider;
import com.adventnet.passtrix.saml.data.SamlProviderHolder;
import com.adventnet.passtrix.saml.data.SamlServer;
import com.adventnet.passtrix.saml.data.SamlServerInfo;
import com.adventnet.passtrix.saml.data.ServiceProvider;
import com.adventnet.passtrix.saml.data.SupportedIdentityProviderInfo;
import com.adventnet.passtrix.saml.data.property.IdentityProviderProperty;

import java.util.List;
import java.util.Optional;

public interface ISamlDataFetchUtil {
  List<SamlServer> getAllSamlServer();

  Optional<SamlServerInfo> getSamlServerStatus(String accessUrl);

  Optional<ServiceProvider> getServiceProviderByServerId(Long serverId);

  Optional<ServiceProvider> getServiceProviderByAccessUrl(String accessUrl);

  Optional<IdentityProvider> getIdentityProviderBySSOId(Long ssoId);

  Optional<IdentityProvider> getIdentityProviderByServerIdAndIssuer(Long serverId, String identityProviderIssuer);

  Optional<IdentityProvider> getIdentityProviderBySpAccessUrlAndIdpIssuer(String accessUrl, String identityProviderIssuer);

  IdentityProviderProperty getIdentityProviderPropertyBySSOId(Long ssoId);

  IdentityProviderProperty getIdentityProviderPropertyByIssuer(String issuer);

  IdentityProviderProperty getIdentityProviderPropertyByServerIdAndIssuer(Long serverId, String identityProviderIssuer);

  IdentityProviderProperty getIdentityProviderPropertyBySpAccessUrlAndIdpIssuer(
      String accessUrl,
      String identityProviderIssuer
  );

  List<IdentityProvider> getAllIdentityProvider();

  List<SupportedIdentityProviderInfo> getSupportedIdentityProviders();

  Optional<SamlProviderHolder> getSamlProviderHolder(String accessUrl, String identityProviderIssuer);

  Optional<SamlProviderHolder> getSamlProviderHolderBySpAccessUrlAndSSOId(String accessUrl, Long ssoId);
}
