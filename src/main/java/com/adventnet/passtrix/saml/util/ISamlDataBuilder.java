/*
 * Contract for turning persistence rows and data objects into SAML server, service provider,
 * identity provider and property objects. It also covers producing service provider metadata as a
 * stream and reducing a URL to its origin.
 */
package com.adventnet.passtrix.saml.util;

import com.adventnet.passtrix.saml.data.IdentityProvider;
import com.adventnet.passtrix.saml.data.SamlServer;
import com.adventnet.passtrix.saml.data.ServiceProvider;
import com.adventnet.passtrix.saml.data.property.IdentityProviderProperty;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.InputStream;

public interface ISamlDataBuilder {
  String extractOriginPartFromUrl(String url);

  SamlServer buildSamlServer(Row samlServerRow);

  ServiceProvider buildServiceProvider(Row samlServerRow, Row spDetailsRow);

  InputStream buildServiceProviderMetadata(ServiceProvider serviceProvider);

  IdentityProvider buildIdentityProvider(Row ssoAuthRow);

  IdentityProviderProperty buildIdentityProviderProperty(DataObject identityProviderPropertyDataObject);
}
