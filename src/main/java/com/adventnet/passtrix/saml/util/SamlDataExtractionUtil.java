/*
 * Produces X.509 certificates and identity provider settings for the SAML layer, mostly logging
 * failures and reporting them as an empty Optional. Certificates are parsed from a stream with the
 * standard X.509 CertificateFactory. The resource-based lookup maps an account id to a password
 * id, loads and decrypts that password's stored certificate, and reuses the stream parser.
 * Metadata extraction parses the XML with namespaces on and loads it into an OpenSAML metadata
 * provider keyed by the root entityID. It then copies the first single sign-on service, the first
 * logout service and the first signing certificate into a new IdentityProvider.
 */
package com.adventnet.passtrix.saml.util;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.saml.data.IdentityProvider;
import com.adventnet.passtrix.saml.data.IdentityProviderProtocolBinding;
import com.adventnet.persistence.DataObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.opensaml.saml2.metadata.EntityDescriptor;
import org.opensaml.saml2.metadata.IDPSSODescriptor;
import org.opensaml.saml2.metadata.KeyDescriptor;
import org.opensaml.saml2.metadata.SingleLogoutService;
import org.opensaml.saml2.metadata.SingleSignOnService;
import org.opensaml.saml2.metadata.provider.DOMMetadataProvider;
import org.opensaml.xml.parse.BasicParserPool;
import org.opensaml.xml.security.credential.UsageType;
import org.opensaml.xml.security.keyinfo.KeyInfoHelper;
import org.opensaml.xml.signature.X509Data;
import org.w3c.dom.Document;

public class SamlDataExtractionUtil implements ISamlDataExtractionUtil {
    private static final Logger LOGGER = Logger.getLogger(SamlDataExtractionUtil.class.getName());

    private static SamlDataExtractionUtil instance = null;

    /**
     * Creates the shared instance on first call and returns that same instance afterwards.
     */
    public static SamlDataExtractionUtil getInstance() {
        if (instance == null) {
            instance = new SamlDataExtractionUtil();
        }
        return instance;
    }

    /**
     * Retrieves the certificate from provided {@link InputStream} and builds the <code>X509Certificate</code>
     * @param certificateStream stream of the certificate
     * @return Optional <code>X509Certificate</code>
     */
    @Override
    public Optional<X509Certificate> buildCertificateFromCertificateStream(InputStream certificateStream) {
        try{
            // A null stream throws NullPointerException, which the CertificateException handler
            // below does not catch, so it reaches the caller.
            Objects.requireNonNull(certificateStream);
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        // generateCertificate reads one certificate from the stream, in DER or PEM encoding, as
        // the X.509 CertificateFactory defines.
        return Optional.of((X509Certificate) certificateFactory.generateCertificate(certificateStream));

        } catch (CertificateException certificateException) {
            LOGGER.log(Level.WARNING, "can't able to build certificate", certificateException);
            return Optional.empty();
        }
    }

    /**
     * Extracts the all the idp related properties such as loginUrl, logoutUrl and certificate from idp metadata.xml
     * @param metadataStream stream of the idp metadata.xml
     * @return Optional <code>IdentityProvider</code>
     */
    @Override
    public Optional<IdentityProvider> extractIdpPropertiesFromMetadata(InputStream metadataStream) {
        try {
            IdentityProvider identityProvider = new IdentityProvider();

            Properties parserProps = new Properties();
            // Namespace awareness lets the OpenSAML provider resolve the metadata elements by
            // their SAML namespaces.
            parserProps.setProperty("http://xml.org/sax/features/namespaces", "true");

            DocumentBuilder documentBuilder = SecurityUtil.getDocumentBuilder(false,false,parserProps);
            Document metadataDocument = documentBuilder.parse(metadataStream);

            // getting issuer and verifying nullable
            identityProvider.setIssuer(metadataDocument.getDocumentElement().getAttribute("entityID"));
            Objects.requireNonNull(identityProvider.getIssuer(), "entityId is null (missing) in the idp metadata.xml document");

            // initialize the metadata provider with IDP metadata file
            DOMMetadataProvider idpMetaDataProvider = new DOMMetadataProvider(metadataDocument.getDocumentElement());
            idpMetaDataProvider.setRequireValidMetadata(true);
            idpMetaDataProvider.setParserPool(new BasicParserPool());
            // initialize must run before getEntityDescriptor so the provider has processed the
            // document.
            idpMetaDataProvider.initialize();

            //obtain SingleSignOn Service location url, post binding, and certificate
            EntityDescriptor entityDescriptor = idpMetaDataProvider.getEntityDescriptor(identityProvider.getIssuer());
            // Only the SAML 2.0 protocol descriptor is read; if the entity or that descriptor is
            // missing, the null dereference that follows is caught and yields an empty Optional.
            IDPSSODescriptor idpssoDescriptor = entityDescriptor.getIDPSSODescriptor("urn:oasis:names:tc:SAML:2.0:protocol");

            Optional<SingleSignOnService> singleSignOnService = idpssoDescriptor.getSingleSignOnServices().stream().findFirst();
            // Only the first sign-on service is used. A binding other than HTTP-POST or
            // HTTP-Redirect leaves the protocol unset, and with no service at all neither login
            // URL nor protocol is set.
            if(singleSignOnService.isPresent()) {
                identityProvider.setLoginUrl(singleSignOnService.get().getLocation());
                String binding = singleSignOnService.get().getBinding();
                if("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST".equals(binding)) {
                    identityProvider.setProtocol(IdentityProviderProtocolBinding.POST);
                } else if ("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect".equals(binding)) {
                    identityProvider.setProtocol(IdentityProviderProtocolBinding.REDIRECT);
                }
            }

            // obtain SingleLogout url
            Optional<SingleLogoutService> singleLogoutService = idpssoDescriptor.getSingleLogoutServices().stream().findFirst();
            if(singleLogoutService.isPresent()) {
                identityProvider.setLogoutUrl(singleLogoutService.get().getLocation());
            } else {
                // if single logout service is not present we are logging out from user's identity provider using login url
                identityProvider.setLogoutUrl(identityProvider.getLoginUrl());
            }

            // obtain certificate from signing
            List<KeyDescriptor> keyDescriptors = idpssoDescriptor.getKeyDescriptors();
            // Takes the first key descriptor whose use is SIGNING and skips descriptors with any
            // other use value.
            Optional<KeyDescriptor> keyDescriptor = keyDescriptors.stream().filter(kd -> kd.getUse() == UsageType.SIGNING).findFirst();
            if(keyDescriptor.isPresent()) {
                // Takes the first X509Data and its first certificate; if either list is empty, the
                // exception is caught and the whole extraction returns empty.
                org.opensaml.xml.signature.X509Certificate intermediateCertificate = keyDescriptor.get().getKeyInfo().getX509Datas().get(0).getX509Certificates().get(0);
                // Converts the XML certificate element into a java.security X509Certificate.
                X509Certificate certificate = KeyInfoHelper.getCertificate(intermediateCertificate);
                identityProvider.setCertificate(certificate);
            }

            // Returned even with fields left unset; e.g. metadata with no signing key descriptor
            // gives a provider without a certificate.
            return Optional.of(identityProvider);

        } catch (Exception exception) {
            LOGGER.log(Level.WARNING, "Exception occurred while extracting details from idp metadata.xml", exception);
        }

        return Optional.empty();
    }

    /**
     * Retrieves certificate from resource in password manager pro database
     * @param pmpResourceId resource id in pmp
     * @param pmpAccountId account id in pmp
     * @return Optional <code>X509Certificate</code>
     */
    @Override
    public Optional<X509Certificate> getCertificateFromResource(Long pmpResourceId, Long pmpAccountId) {
        try {
            // The resource id is only checked for null; the certificate is found through the
            // account id alone.
            Objects.requireNonNull(pmpResourceId);
            Objects.requireNonNull(pmpAccountId);

            // Maps the account id to a password id, which keys the Ptrx_CertBasedAuthen lookup
            // below.
            Long passwordId = PersistenceHandler.getPasswordId(pmpAccountId);
            Objects.requireNonNull(passwordId);

            DataObject dataObject = PersistenceHandler.getObjects("Ptrx_CertBasedAuthen", "PASSWDID", passwordId);
            // If no row matches, the method falls through and returns an empty Optional.
            if(dataObject.containsTable("Ptrx_CertBasedAuthen")) {
                InputStream certificateStream = (InputStream) dataObject.getFirstRow("Ptrx_CertBasedAuthen").get("CERTIFICATE");
                // The stored certificate is decrypted into memory before it is parsed.
                ByteArrayInputStream byteArrayCertificateInputStream = PMPAPI.getInstance().getPMPED().decryptInputStream(certificateStream);
                return buildCertificateFromCertificateStream(byteArrayCertificateInputStream);
            }
        } catch (Exception exception) {
            // Null ids, a missing password id, or any lookup or decryption error are logged and
            // give an empty Optional.
            LOGGER.log(Level.WARNING, "Failed to get certificate from resource in db", exception);
        }

        return Optional.empty();
    }


}
