/*
 * Converts stored SAML rows into server, service provider and identity provider objects, generates
 * service provider metadata XML, and parses stored identity provider property JSON. One shared
 * instance holds an extraction helper that buildIdentityProvider uses to load the identity
 * provider certificate: first from a referenced resource and account, then from the row's own
 * encrypted certificate column. buildServiceProvider reuses buildSamlServer, and a service
 * provider built there carries the login and logout URLs that the metadata method writes out.
 * Several methods log failures and return an empty string, null, a default object or a null
 * certificate instead of throwing.
 */
package com.adventnet.passtrix.saml.util;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.saml.SAMLUtil;
import com.adventnet.passtrix.saml.data.IdentityProvider;
import com.adventnet.passtrix.saml.data.IdentityProviderProtocolBinding;
import com.adventnet.passtrix.saml.data.SamlServer;
import com.adventnet.passtrix.saml.data.ServiceProvider;
import com.adventnet.passtrix.saml.data.property.IdentityProviderProperty;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONObject;
import org.opensaml.Configuration;
import org.opensaml.saml2.metadata.AssertionConsumerService;
import org.opensaml.saml2.metadata.EntityDescriptor;
import org.opensaml.saml2.metadata.KeyDescriptor;
import org.opensaml.saml2.metadata.NameIDFormat;
import org.opensaml.saml2.metadata.SPSSODescriptor;
import org.opensaml.saml2.metadata.SingleLogoutService;
import org.opensaml.xml.io.Marshaller;
import org.opensaml.xml.security.credential.UsageType;
import org.opensaml.xml.security.keyinfo.KeyInfoGenerator;
import org.opensaml.xml.security.x509.X509KeyInfoGeneratorFactory;
import org.w3c.dom.Document;

public class SamlDataBuilder implements ISamlDataBuilder {
  private static final Logger LOGGER = Logger.getLogger(SamlDataBuilder.class.getName());
  /**
   * Certificate loader used by buildIdentityProvider; it is set by whichever call first creates
   * the shared instance.
   */
  private final ISamlDataExtractionUtil samlDataExtractionUtil;

  private SamlDataBuilder(ISamlDataExtractionUtil samlDataExtractionUtil) {
    this.samlDataExtractionUtil = samlDataExtractionUtil;
  }

  private static SamlDataBuilder instance = null;

  /**
   * Returns the first instance created; once an instance exists, the extraction helper passed on
   * later calls is ignored.
   */
  public static SamlDataBuilder getInstance(ISamlDataExtractionUtil samlDataExtractionUtil) {
    if (instance == null) {
      instance = new SamlDataBuilder(samlDataExtractionUtil);
    }
    return instance;
  }

  /**
   * Takes the url string and returns only the origin part by removing other parts of given url.
   *
   * @param url URL string
   * @return URL with origin part alone
   */
  @Override
  public String extractOriginPartFromUrl(String url) {
    try {
      URL urlObj = new URL(url);
      return (new URL(urlObj.getProtocol(), urlObj.getHost(), urlObj.getPort(), "")).toString();
    } catch (MalformedURLException malformedURLException) {
      LOGGER.log(Level.SEVERE, "[saml] unable to extract origin part from url, provided url is " + url, malformedURLException);
    }
    // Reached only after a MalformedURLException, so callers get an empty string rather than an
    // exception.
    return "";
  }

  /**
   * Builds object of {@link SamlServer} from the given row.
   *
   * @param samlServerRow row holding the saml server details
   * @return {@link SamlServer}
   */
  @Override
  public SamlServer buildSamlServer(Row samlServerRow) {
    // Only SERVER_ID and ACCESS_URL are mapped; the row must be non-null.
    Long serverId = samlServerRow.getLong("SERVER_ID");
    String accessUrl = samlServerRow.getString("ACCESS_URL");
    return SamlServer.builder().serverId(serverId).accessUrl(accessUrl).build();
  }

  /**
   * Builds object of {@link ServiceProvider} from the given row details.
   *
   * @param samlServerRow    row holding the saml server details
   * @param serviceProviderRow row holding the service provider details
   * @return {@link ServiceProvider}
   */
  @Override
  public ServiceProvider buildServiceProvider(Row samlServerRow, Row serviceProviderRow) {
    SamlServer samlServer = buildSamlServer(samlServerRow);

    String issuer = serviceProviderRow.getString("ISSUER");

    String loginUrl = samlServer.getAccessUrl() + "/" + SAMLUtil.getConsumerPath();
    String logoutUrl = samlServer.getAccessUrl() + "/" + SAMLUtil.getSingleLogOutPath();
    // Stays empty unless the MSPUtil branch below applies.
    String organizationLoginUrl = "";

    // Applies only when MSPUtil reports enabled and isMSPOrgInThread is false; the organization id
    // is then taken from the thread-local value.
    if (MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()) {
      Long organizationId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
      String orgLoginUrl = OrganizationUtil.getInstance().getOrgLoginUrl(organizationId);
      // The organization URL is the consumer URL with the value from getOrgLoginUrl appended as
      // is, as the ORGN_NAME query parameter.
      organizationLoginUrl = samlServer.getAccessUrl() + "/" + SAMLUtil.getConsumerPath() + "?ORGN_NAME=" + orgLoginUrl;
    }

    return ServiceProvider.builder().issuer(issuer).loginUrl(loginUrl).logoutUrl(logoutUrl).organizationLoginUrl(organizationLoginUrl).server(samlServer).build();
  }

  /**
   * Builds object of {@link IdentityProvider} from the given row details.
   *
   * @param samlAuthenticationatorRow row holding the identity provider details
   * @return {@link IdentityProvider}
   */
  @Override
  public IdentityProvider buildIdentityProvider(Row samlAuthenticationatorRow) {
    Long serverId = samlAuthenticationatorRow.getLong("SERVER_ID");
    Long ssoId = samlAuthenticationatorRow.getLong("SSOID");
    String issuer = samlAuthenticationatorRow.getString("ISSUER");
    String displayName = samlAuthenticationatorRow.getString("DISPLAY_NAME");
    // Any PROTOCOL value other than exactly POST, including null, maps to REDIRECT.
    IdentityProviderProtocolBinding providerProtocolBinding = "POST".equals(samlAuthenticationatorRow.getString("PROTOCOL")) ? IdentityProviderProtocolBinding.POST : IdentityProviderProtocolBinding.REDIRECT;
    String loginUrl = samlAuthenticationatorRow.getString("LOGIN_URL");
    String logoutUrl = samlAuthenticationatorRow.getString("LOGOUT_URL");

    Long resourceId = samlAuthenticationatorRow.getLong("CERTNAME_RESOURCEID");
    Long accountId = samlAuthenticationatorRow.getLong("CERTFILE_ACCOUNTID");
    String statusValueFromRow = samlAuthenticationatorRow.getString("STATUS");
    // Three states: null when STATUS is null, true only for ENABLED, and false for any other
    // value.
    Boolean status = statusValueFromRow == null ? null : "ENABLED".equals(statusValueFromRow);
    X509Certificate certificate = null;

    try {
      // The resource lookup runs only when both ids are present and non-zero; zero counts as no
      // reference.
      if(!(resourceId == null) && !(accountId == null) && resourceId != 0 && accountId != 0) {
        certificate = samlDataExtractionUtil.getCertificateFromResource(resourceId, accountId).orElse(null);
      }
      // Falls back to the row's CERTIFICATE column when there is no resource reference or the
      // resource lookup found nothing; the stored bytes are decrypted before being parsed as
      // X.509.
      if(certificate == null) {
        InputStream certificateStream = (InputStream) samlAuthenticationatorRow.get("CERTIFICATE");
        ByteArrayInputStream decryptedCertificate = new ByteArrayInputStream(PMPAPI.getInstance().getPMPED().decryptCertStream(certificateStream));
        certificate = samlDataExtractionUtil.buildCertificateFromCertificateStream(decryptedCertificate).orElse(null);
      }
    } catch (Exception exception) {
      // A failure here, such as a missing or undecryptable CERTIFICATE value, leaves the
      // certificate null, and the provider is still built and returned.
      LOGGER.log(Level.WARNING, "certificate failed to build, when get IdentityProvider request", exception);
    }

    return IdentityProvider.builder().ssoId(ssoId).issuer(issuer)
        .displayName(displayName)
        .protocol(providerProtocolBinding)
        .loginUrl(loginUrl)
        .logoutUrl(logoutUrl)
        .resourceId(resourceId)
        .accountId(accountId)
        .certificate(certificate)
        .status(status)
        .server(SamlServer.builder().serverId(serverId).build())
        .build();
  }

  /**
   * Builds metadata xml of Service Provider.
   *
   * @param serviceProvider {@link ServiceProvider} object
   * @return {@link InputStream} of the metadata xml
   */
  @Override
  public InputStream buildServiceProviderMetadata(ServiceProvider serviceProvider) {
    try {

      EntityDescriptor spEntityDescriptor = (EntityDescriptor) SAMLUtil.buildXMLObject(EntityDescriptor.DEFAULT_ELEMENT_NAME);
      spEntityDescriptor.setEntityID(serviceProvider.getIssuer());

      SPSSODescriptor spSSODescriptor = (SPSSODescriptor) SAMLUtil.buildXMLObject(SPSSODescriptor.DEFAULT_ELEMENT_NAME);
      // Declares that assertions sent to this service provider must be signed and that its
      // authentication requests are signed.
      spSSODescriptor.setWantAssertionsSigned(true);
      spSSODescriptor.setAuthnRequestsSigned(true);

      NameIDFormat nameIDFormat = (NameIDFormat) SAMLUtil.buildXMLObject(NameIDFormat.DEFAULT_ELEMENT_NAME);
      // Only the transient name id format is advertised.
      nameIDFormat.setFormat("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
      spSSODescriptor.getNameIDFormats().add(nameIDFormat);

      AssertionConsumerService assertionConsumerService = (AssertionConsumerService) SAMLUtil.buildXMLObject(AssertionConsumerService.DEFAULT_ELEMENT_NAME);
      // Two assertion consumer services share the login URL: index 0 uses HTTP-POST and index 1
      // uses HTTP-Redirect.
      assertionConsumerService.setIndex(0);
      assertionConsumerService.setBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");
      assertionConsumerService.setLocation(serviceProvider.getLoginUrl());
      spSSODescriptor.getAssertionConsumerServices().add(assertionConsumerService);

      assertionConsumerService = (AssertionConsumerService) SAMLUtil.buildXMLObject(AssertionConsumerService.DEFAULT_ELEMENT_NAME);
      assertionConsumerService.setIndex(1);
      assertionConsumerService.setBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect");
      assertionConsumerService.setLocation(serviceProvider.getLoginUrl());
      spSSODescriptor.getAssertionConsumerServices().add(assertionConsumerService);

      spSSODescriptor.addSupportedProtocol("urn:oasis:names:tc:SAML:2.0:protocol");
      spEntityDescriptor.getRoleDescriptors().add(spSSODescriptor);

      SingleLogoutService sloService = (SingleLogoutService) SAMLUtil.buildXMLObject(SingleLogoutService.DEFAULT_ELEMENT_NAME);
      // Single logout is offered only over HTTP-POST, at the service provider logout URL.
      sloService.setBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");
      sloService.setLocation(serviceProvider.getLogoutUrl());
      spSSODescriptor.getSingleLogoutServices().add(sloService);

      X509KeyInfoGeneratorFactory keyInfoGeneratorFactory = new X509KeyInfoGeneratorFactory();
      // Emitting the entity certificate embeds the signing credential's certificate in the key
      // descriptor's key info.
      keyInfoGeneratorFactory.setEmitEntityCertificate(true);
      KeyInfoGenerator keyInfoGenerator = keyInfoGeneratorFactory.newInstance();
      KeyDescriptor signKeyDescriptor = (KeyDescriptor) SAMLUtil.buildXMLObject(KeyDescriptor.DEFAULT_ELEMENT_NAME);
      signKeyDescriptor.setUse(UsageType.SIGNING);

      // If key info generation fails, the error is logged and the signing key descriptor is still
      // added, just without key info.
      try {
        signKeyDescriptor.setKeyInfo(keyInfoGenerator.generate(SAMLUtil.getSigningCredential()));
      } catch (org.opensaml.xml.security.SecurityException securityException) {
        LOGGER.log(Level.SEVERE, "can't able to add certificate in sp metadata.xml", securityException);
      }

      spSSODescriptor.getKeyDescriptors().add(signKeyDescriptor);
      spEntityDescriptor.getRoleDescriptors().add(spSSODescriptor);

      // The element tree is marshalled into a new DOM document from SecurityUtil's builder, then
      // serialized into memory with a default identity transformer.
      DocumentBuilder builder = SecurityUtil.getDocumentBuilder();
      Document document = builder.newDocument();
      Marshaller out = Configuration.getMarshallerFactory().getMarshaller(spEntityDescriptor);
      out.marshall(spEntityDescriptor, document);

      DOMSource source = new DOMSource(document);
      ByteArrayOutputStream metadataOutputStream = new ByteArrayOutputStream();
      StreamResult streamResult = new StreamResult(metadataOutputStream);

      TransformerFactory transformerFactory = TransformerFactory.newInstance();
      Transformer transformer = transformerFactory.newTransformer();
      transformer.transform(source, streamResult);

      // The whole document is buffered and returned as a new stream; any failure above is logged
      // and the method returns null instead.
      return new ByteArrayInputStream(metadataOutputStream.toByteArray());

    } catch (Exception exception) {
      LOGGER.log(Level.SEVERE, "can't able to sp generate metadata.xml", exception);
    }
    return null;
  }

  /**
   * Builds the extra property for IDP
   * @param identityProviderPropertyDataObject {@link DataObject} of table {@code Ptrx_SamlConfiguration}
   */
  @Override
  public IdentityProviderProperty buildIdentityProviderProperty(DataObject identityProviderPropertyDataObject) {
    try {
      // Defaults to the JSON text of an empty object when the data object holds no
      // Ptrx_SamlConfiguration table.
      String propertyJson = new JSONObject().toString();
      if(identityProviderPropertyDataObject.containsTable("Ptrx_SamlConfiguration")) {
        Row row = identityProviderPropertyDataObject.getFirstRow("Ptrx_SamlConfiguration");
        // Only the first line of CONFIGURATION_DATA is read, so JSON spread over several lines
        // would be cut at the first line break.
        propertyJson = (new BufferedReader(new InputStreamReader((InputStream)row.get("CONFIGURATION_DATA")))).readLine();
      }
      return IdentityProviderProperty.fromJson(propertyJson);
    } catch (Exception exception) {
      LOGGER.log(Level.SEVERE, "can't able to build identityProviderProperty object", exception);
      // Any failure, including JSON parsing, yields a default-constructed property object rather
      // than null.
      return new IdentityProviderProperty();
    }
  }
}
