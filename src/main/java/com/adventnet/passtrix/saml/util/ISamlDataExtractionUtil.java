/*
 * Contract for obtaining X.509 certificates from a stream or from stored resource and account ids,
 * and for reading identity provider settings from metadata, each returned as Optional.
 */
package com.adventnet.passtrix.saml.util;

import com.adventnet.passtrix.saml.data.IdentityProvider;

import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.Optional;

public interface ISamlDataExtractionUtil {
  Optional<X509Certificate> buildCertificateFromCertificateStream(InputStream certificateStream);

  Optional<IdentityProvider> extractIdpPropertiesFromMetadata(InputStream metadataStream);

  Optional<X509Certificate> getCertificateFromResource(Long pmpResourceId, Long pmpAccountId);
}
