/*
 * Acts as the service-provider side of SAML 2.0 single sign-on. A static initializer loads the
 * server's connector keystore into one shared signing credential, sets up ESAPI and OpenSAML, and
 * registers this server's access URL for every organization. Request building
 * (generateAuthnRequest, then signRequest, addSign or signAndBase64) and metadata generation all
 * sign with that credential, so they depend on the initializer having reached that point. IdP
 * settings, whether taken from an uploaded metadata file or entered directly, go into the
 * Ptrx_SSOAuth row for the server id that getCurrentServerId finds from the access URL, and
 * getSAMLSSODetails reads them back. The remaining helpers encode, deflate, parse, sign and verify
 * the XML and query-string forms exchanged with the IdP.
 */
package com.adventnet.passtrix.saml;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.SmartCardUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ed.PassTrixOnPremUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.saml.data.IdentityProvider;
import com.adventnet.passtrix.saml.data.IdentityProviderProtocolBinding;
import com.adventnet.passtrix.saml.data.SamlProviderHolder;
import com.adventnet.passtrix.saml.data.SamlServer;
import com.adventnet.passtrix.saml.data.ServiceProvider;
import com.adventnet.passtrix.saml.data.property.DigestAlgorithm;
import com.adventnet.passtrix.saml.data.property.IdentityProviderProperty;
import com.adventnet.passtrix.saml.util.SamlFactory;
import com.adventnet.passtrix.security.EntityResolverImpl;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXCertPathValidatorResult;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;

import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.DatatypeConverter;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.xml.security.Init;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.transforms.Transforms;
import org.apache.xml.security.utils.XMLUtils;
import org.joda.time.DateTime;
import org.opensaml.Configuration;
import org.opensaml.DefaultBootstrap;
import org.opensaml.common.SAMLObjectBuilder;
import org.opensaml.common.SAMLVersion;
import org.opensaml.saml2.core.AuthnContextClassRef;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.saml2.core.NameIDPolicy;
import org.opensaml.saml2.core.RequestedAuthnContext;
import org.opensaml.saml2.metadata.AssertionConsumerService;
import org.opensaml.saml2.metadata.Endpoint;
import org.opensaml.saml2.metadata.EntityDescriptor;
import org.opensaml.saml2.metadata.KeyDescriptor;
import org.opensaml.saml2.metadata.NameIDFormat;
import org.opensaml.saml2.metadata.SPSSODescriptor;
import org.opensaml.saml2.metadata.SingleLogoutService;
import org.opensaml.saml2.metadata.SingleSignOnService;
import org.opensaml.saml2.metadata.provider.FilesystemMetadataProvider;
import org.opensaml.saml2.metadata.provider.MetadataProvider;
import org.opensaml.saml2.metadata.provider.MetadataProviderException;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.XMLObjectBuilder;
import org.opensaml.xml.io.Marshaller;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.parse.BasicParserPool;
import org.opensaml.xml.security.BasicSecurityConfiguration;
import org.opensaml.xml.security.SecurityConfiguration;
import org.opensaml.xml.security.SecurityHelper;
import org.opensaml.xml.security.credential.Credential;
import org.opensaml.xml.security.credential.UsageType;
import org.opensaml.xml.security.keyinfo.KeyInfoGenerator;
import org.opensaml.xml.security.keyinfo.KeyInfoHelper;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.security.x509.X509KeyInfoGeneratorFactory;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.SignatureException;
import org.opensaml.xml.signature.Signer;
import org.opensaml.xml.signature.X509Data;
import org.opensaml.xml.util.Base64;
import org.opensaml.xml.util.XMLHelper;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.reference.DefaultSecurityConfiguration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SAMLUtil {

    private static Logger logger = Logger.getLogger(SAMLUtil.class.getName());
    private static final String CONSUMER_PATH = "saml2";
    /**
     * Assigned once, by initializeCredentials during class loading, and read by every signing,
     * metadata and key accessor below. If the initializer throws before the assignment, it stays
     * null; getPrivateKey and getPublicKey return null in that case.
     */
    private static Credential signingCredential = null;
    private static EntityDescriptor spEntityDescriptor =  null;
    /**
     * One shared instance for the whole JVM, handed out unchanged by getSpStateManager.
     */
    private static SPStateManager spStateManager =  new SPStateManager();
    /**
     * Public and mutable. initServer sets it during class loading to the inverse of
     * ClientUtil.isSlaveServer. It is then written to the ISMASTER columns, and getDeployURL uses
     * it to decide whether the secondary access URL applies.
     */
    public static boolean isMaster = true;
    /**
     * Millisecond pattern that parseDate tries first. The seconds-only pattern below is its
     * fallback and is the only one formatDateTime writes.
     */
    private static final String SAML_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * For example, a time of 0 milliseconds formats as 1970-01-01T00:00:00Z, because both patterns
     * are applied with the UTC zone.
     */
    private static final String SAML20_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    /**
     * Appended to the deploy URL by getSingleLogoutServiceURL and advertised as the POST logout
     * location in the SP metadata.
     */
    private static final String SLO_PATH = "saml/SamlLogoutResponseServlet";
    /**
     * PEM armour markers. getCertAsString writes the same text inline rather than using these
     * constants.
     */
    public static final String BEGIN_CERT = "-----BEGIN CERTIFICATE-----";
    public static final String END_CERT = "-----END CERTIFICATE-----";

    static {
        // The steps run in order and the first exception skips all later ones. If the keystore
        // cannot be loaded, OpenSAML is never bootstrapped, buildXMLObject then finds no builders,
        // and the server is not registered.
        try {
            initializeCredentials();
            // Only fills in the ESAPI configuration class when no value is already set, so an
            // explicit JVM setting wins.
            if(PasstrixliteUtil.getSystemProperty("org.owasp.esapi.SecurityConfiguration") == null){
                System.setProperty("org.owasp.esapi.SecurityConfiguration", "org.owasp.esapi.reference.DefaultSecurityConfiguration");
            }
            // These properties replace whatever ESAPI configuration would otherwise be loaded.
            // They route ESAPI logging to java.util.logging and turn off printing of the property
            // set.
            Properties esapiProps = new Properties();
            esapiProps.setProperty("ESAPI.printProperties", "false");
            esapiProps.setProperty("ESAPI.Encoder", "org.owasp.esapi.reference.DefaultEncoder");
            esapiProps.setProperty("ESAPI.Logger", "org.owasp.esapi.logging.java.JavaLogFactory");
            esapiProps.setProperty("Logger.LogEncodingRequired", "false");
            esapiProps.setProperty("Logger.UserInfo", "true");
            esapiProps.setProperty("Logger.ClientInfo", "true");
            esapiProps.setProperty("Logger.LogApplicationName", "true");
            esapiProps.setProperty("Logger.ApplicationName", "PAM360");
            esapiProps.setProperty("Logger.LogServerIP", "true");
            esapiProps.setProperty("Logger.LogPrefix", "true");
            ESAPI.override(new DefaultSecurityConfiguration(esapiProps));
            // Registers the OpenSAML builders, marshallers and global security configuration.
            // buildXMLObject, marshellXMLObject and signRequest all rely on these, so it must run
            // before any of them are used.
            DefaultBootstrap.bootstrap();
            // Sets isMaster before registration, so anything that later stores ISMASTER sees this
            // server's role.
            initServer();
            registerSamlServerDetails();
        } catch (ConfigurationException conEx) {
            logger.log(Level.SEVERE, conEx.getMessage(), conEx);
        }catch(Exception e){
        	e.printStackTrace();
        }
    }

    public static SPStateManager getSpStateManager() {
        return spStateManager;
    }

    /**
     * Reads the first Connector element of conf/server.xml under server.home and returns its
     * keystore file, password and type as KEYSTORENAME, PASSWORD and TYPE. Any parse error leaves
     * the returned Properties empty.
     */
    private static Properties getConnectorProperties() {
        Properties props = new Properties();
        String fileName = PasstrixliteUtil.getSystemProperty("server.home") + File.separator + "conf" + File.separator + "server.xml";
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setIgnoringElementContentWhitespace(true);
            factory.setIgnoringComments(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new File(fileName));
            // Only the first Connector is used. If there is none, item returns null, getAttribute
            // then throws, and the catch below leaves the properties empty.
            Element connectorEl = (Element) doc.getElementsByTagName("Connector").item(0);
            props.put("KEYSTORENAME", connectorEl.getAttribute("keystoreFile"));
            props.put("PASSWORD", connectorEl.getAttribute("keystorePass"));
            props.put("TYPE", connectorEl.getAttribute("keystoreType"));
        } catch (Exception ex) {
            logger.log(Level.INFO, "Exception while getting connector properties", ex);
        }
        return props;
    }


    /**
     * Returns null rather than throwing when the credential was never loaded; getPublicKey follows
     * the same rule.
     */
    public static PrivateKey getPrivateKey() {
        if (signingCredential == null) {
            return null;
        }
        return signingCredential.getPrivateKey();
    }

    private static void initServer() {
        isMaster = !ClientUtil.isSlaveServer();
    }

    public static PublicKey getPublicKey() {
        if (signingCredential == null) {
            return null;
        }
        return signingCredential.getPublicKey();
    }

    /**
     * Loads the connector keystore, turns its first key entry into the shared BasicX509Credential,
     * and writes that certificate out as cert-sp.cer. A relative keystore name is resolved against
     * server.home, so conf/server.keystore becomes <server.home>/conf/server.keystore, while an
     * absolute name is used unchanged.
     */
    private static void initializeCredentials() throws Exception {

        Properties props = getConnectorProperties();
        String fileName = PasstrixliteUtil.getSystemProperty("server.home") + File.separator + props.get("KEYSTORENAME");
        // If server.xml could not be read, KEYSTORENAME is absent and this toString throws. The
        // exception propagates to the static initializer, which logs it.
        File tempFile = new File(props.get("KEYSTORENAME").toString());
        if (tempFile.isAbsolute()) {
            fileName = (String) props.get("KEYSTORENAME");
        }
        String pwd = (String) props.get("PASSWORD");
        // When the server keystore is flagged as encrypted, the password in server.xml is stored
        // encrypted and must be decrypted before the keystore can be opened.
        if (PassTrixOnPremUtil.isServerKeyStoreEncrypted()) {

            pwd = PasstrixCryptoUtil.decryptStandAlone(pwd);
        }

        String type = (String) props.get("TYPE");
        KeyStore ks = null;
        FileInputStream fis = null;
        char[] password = pwd.toCharArray();
        try {
            // A missing or empty keystoreType attribute falls back to the JKS format.
            if (type == null || type.equals("")) {
                ks = KeyStore.getInstance("JKS");
            } else {
                ks = KeyStore.getInstance(type);
            }
        } catch (KeyStoreException e) {
            logger.log(Level.SEVERE, "Error while Intializing Keystore", e);
        }

        try {
            fis = new FileInputStream(fileName);
        } catch (FileNotFoundException e) {
            logger.log(Level.SEVERE, "Unable to find KeyStore with the given keystoere name ::" + fileName, e);
        }
        // Load failures are only logged, so the alias lookup below runs against a keystore that
        // may not be loaded. Its KeyStoreException is logged again.
        try {
            ks.load(fis, password);
        } catch (NoSuchAlgorithmException e) {
            logger.log(Level.SEVERE, "Failed to Load the KeyStore:: ", e);
        } catch (CertificateException e) {
            logger.log(Level.SEVERE, "Failed to Load the KeyStore:: ", e);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Failed to Load the KeyStore:: ", e);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Failed to close file stream:: ", e);
            }
        }
        KeyStore.PrivateKeyEntry pkEntry = null;
        try {
        	// Picks the first alias that is a key entry. If none is, alias ends as the last alias
        	// enumerated; with an empty keystore it keeps the initial value passwordmanagerpro.
        	Enumeration enumeration = ks.aliases();
            String alias = "passwordmanagerpro";
            while (enumeration.hasMoreElements()) {
                alias = (String) enumeration.nextElement();
                if (ks.isKeyEntry(alias)) {
                    logger.log(Level.INFO, "Key Alias : " + alias);
                    break;
                }
            }
            // The store password is reused as the entry password, and the cast assumes the chosen
            // entry is a private-key entry.
            pkEntry = (KeyStore.PrivateKeyEntry) ks.getEntry(alias, new KeyStore.PasswordProtection(password));

        } catch (NoSuchAlgorithmException e) {
            logger.log(Level.SEVERE, "Failed to Get Private Entry From the keystore:: " + fileName, e);
        } catch (UnrecoverableEntryException e) {
            logger.log(Level.SEVERE, "Failed to Get Private Entry From the keystore:: " + fileName, e);
        } catch (KeyStoreException e) {
            logger.log(Level.SEVERE, "Failed to Get Private Entry From the keystore:: " + fileName, e);
        }
        // If getEntry failed, pkEntry is still null here and the resulting exception reaches the
        // static initializer, so signingCredential stays null.
        PrivateKey pk = pkEntry.getPrivateKey();
        X509Certificate certificate = (X509Certificate) pkEntry.getCertificate();
        org.opensaml.xml.security.x509.BasicX509Credential credential = new org.opensaml.xml.security.x509.BasicX509Credential();
        credential.setEntityCertificate(certificate);
        credential.setPrivateKey(pk);
        // The shared credential is published only after both the key and the certificate have been
        // read. The certificate file write below is optional.
        signingCredential = credential;

        try {
            String certFileName = "cert-sp.cer";
            // A failed write is logged at FINE only and does not affect the credential.
            writeToFile(certFileName, certificate);
        } catch (Exception ioe) {
            logger.log(Level.FINE, "Exception while write public key to file" + ioe.getMessage());
        }
    }

    /**
     * Parses the metadata file with entity resolution routed through EntityResolverImpl and
     * returns the root element's entityID attribute. Any parse failure returns null, which
     * saveMetadataProperties treats as a rejected file.
     */
    public static String getEntityIdFromMetadata(String filePath) {

        String entityId = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setIgnoringElementContentWhitespace(true);
            factory.setIgnoringComments(true);
            org.apache.xerces.util.SecurityManager manager = new org.apache.xerces.util.SecurityManager();
            manager.setEntityExpansionLimit(0);
            // This attribute name is specific to Xerces. A JAXP implementation that does not
            // recognize it throws IllegalArgumentException, which the catch turns into a null
            // entity id.
            factory.setAttribute("http://apache.org/xml/properties/security-manager", manager);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver(new EntityResolverImpl());
            Document doc = builder.parse(new File(filePath));
            entityId = doc.getDocumentElement().getAttribute("entityID");

        } catch (Exception ex) {
            logger.log(Level.FINE, "Exception while getting IdP entity id from metadata", ex);
        }
        return entityId;
    }

    /**
     * Imports an IdP metadata file. The entity id selects the descriptor. The first POST or
     * Redirect sign-on service gives the protocol and login URL, and the first logout service
     * gives the logout URL, falling back to the login URL. The signing descriptor's first
     * certificate becomes the stored IdP certificate. Returns false when there is no entity id or
     * no signing certificate, or when the provider throws MetadataProviderException.
     */
    public static boolean saveMetadataProperties(String filePath, String status, String userName, String ipAddress) throws CertificateException {
        boolean isSuccess;
        String entityId = getEntityIdFromMetadata(filePath);
        isSuccess = true;
        if (entityId == null) {
            return false;
        }
        String protocol = "";
        String login_url = "";
        String logout_url = null;
        InputStream ins = null;
        String keyValue = "";
        FilesystemMetadataProvider idpMetaDataProvider = null;
        try {

            idpMetaDataProvider = new FilesystemMetadataProvider(new File(filePath));
            idpMetaDataProvider.setRequireValidMetadata(true);
            idpMetaDataProvider.setParserPool(new BasicParserPool());
            // initialize parses and validates the file. Every lookup below reads from the
            // provider's parsed copy, not from the DOM used to find the entity id.
            idpMetaDataProvider.initialize();

            EntityDescriptor entityDescriptor = idpMetaDataProvider.getEntityDescriptor(entityId);
            // The first service with either supported binding wins, in document order. Services
            // listed as SOAP, Redirect, POST yield REDIRECT with the Redirect location.
            for (SingleSignOnService sss : entityDescriptor.getIDPSSODescriptor("urn:oasis:names:tc:SAML:2.0:protocol").getSingleSignOnServices()) {
                if (sss.getBinding().equals("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST")) {
                    protocol = "POST";
                    login_url = sss.getLocation();
                    break;
                } else if (sss.getBinding().equals("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect")) {
                    protocol = "REDIRECT";
                    login_url = sss.getLocation();
                    break;
                }
            }
            // Takes the first logout service whatever its binding; the loop exists only to read
            // that one element.
            for (SingleLogoutService sss : entityDescriptor.getIDPSSODescriptor("urn:oasis:names:tc:SAML:2.0:protocol").getSingleLogoutServices()) {
                logout_url = sss.getLocation();
                break;
            }
            if (logout_url == null) {
                logout_url = login_url;
            }
            List<KeyDescriptor> keyDescriptors = entityDescriptor.getIDPSSODescriptor("urn:oasis:names:tc:SAML:2.0:protocol").getKeyDescriptors();
            KeyDescriptor keyDesc = null;
            KeyDescriptor keyDescEnc = null;
            // When several descriptors share a use, the last one wins. A descriptor whose use is
            // neither signing nor encryption is ignored.
            for (KeyDescriptor kd : keyDescriptors) {
                if (kd.getUse() == UsageType.SIGNING) {
                    keyDesc = kd;
                } else if (kd.getUse() == UsageType.ENCRYPTION) {
                    keyDescEnc = kd;
                }
            }
            if (keyDescEnc != null) {
                X509Data x509Data = keyDescEnc.getKeyInfo().getX509Datas().get(0);
                org.opensaml.xml.signature.X509Certificate certificate = x509Data.getX509Certificates().get(0);
                X509Certificate cert = KeyInfoHelper.getCertificate(certificate);
                keyValue = new String(cert.getPublicKey().getEncoded());
            }
            // Only the first certificate of the first X509Data is taken. Its DER bytes become the
            // stream that updateSAMLCertDetails encrypts and stores.
            if (keyDesc != null) {
                X509Data x509Data = keyDesc.getKeyInfo().getX509Datas().get(0);
                org.opensaml.xml.signature.X509Certificate certificate = x509Data.getX509Certificates().get(0);
                X509Certificate cert = KeyInfoHelper.getCertificate(certificate);
                byte[] buffer = cert.getEncoded();
                ins = new ByteArrayInputStream(buffer);
            }
            if (ins != null) {
                // The SSO row is written only when a signing certificate exists, so a file without
                // one leaves the stored configuration untouched. The true flag marks the row as
                // coming from a metadata upload.
                updateSAMLSSODtails(entityId, login_url, protocol, logout_url, true, userName, ipAddress);
            } else {
                return false;
            }
            // Runs after the row upsert because updateSAMLCertDetails only updates an existing
            // row. Passing zero ids makes getSAMLSSODetails use this stored certificate rather
            // than one linked to an account.
            updateSAMLCertDetails(ins, new Long(0), new Long(0), false);
        } catch (MetadataProviderException mepe) {
            isSuccess = false;
            logger.log(Level.FINE, "Exception while saving metadata to db", mepe);
        }
        return isSuccess;
    }

    /**
     * Casts the shared credential to the BasicX509Credential type built in initializeCredentials,
     * so it requires that credential to be loaded.
     */
    public static String getCertAsString() throws CertificateEncodingException {
        X509Certificate cert = ((BasicX509Credential) signingCredential).getEntityCertificate();
        return getCertAsString(cert);
    }

    /*
     * @param Certificate
     * @return string cert- String representation of the passed in certificate
     */
    public static String getCertAsString(X509Certificate certificate) throws CertificateEncodingException {

    	// The result is a PEM block: the DER bytes as one unwrapped base64 line, with a newline
    	// after the BEGIN marker and before the END marker, and no trailing newline.
    	String certString = null;
        certificate.getEncoded();
        certString = "-----BEGIN CERTIFICATE-----\n" + DatatypeConverter.printBase64Binary(certificate.getEncoded()) + "\n-----END CERTIFICATE-----";
        return certString;
    }

    /**
     * Writes the PEM form of a certificate into conf/saml under server.dir, whereas getSAMLBaseDir
     * uses server.home. When MSP is enabled it writes inside a subfolder named after the
     * organization id. The write goes ahead only if PMPCodeViolationCheck accepts the target path
     * within the base path; otherwise it throws.
     */
    private static void writeToFile(String fileName, X509Certificate certificate) throws Exception {

        String home = PasstrixliteUtil.getSystemProperty("server.dir");
        String basePath = home + File.separator + "conf" + File.separator + "saml";
        if (MSPUtil.isMSPEnabled) {
            // The organization id comes from the calling thread's thread-local, so the folder
            // depends on which organization context the caller runs in.
            final Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
            basePath = home + File.separator + "conf" + File.separator + "saml" + File.separator + orgId;
        }
        File orgFolder = new File(basePath);
        if (!orgFolder.exists()) {
            orgFolder.mkdirs();
        }
        if (PMPCodeViolationCheck.isFileAccessAllowed(basePath, basePath + File.separator + fileName, false, false)) {
            File file = new File(basePath + File.separator + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream truncates an existing file, so each call replaces the earlier
            // certificate instead of appending to it.
            FileOutputStream fileOs = new FileOutputStream(file);
            Writer writer = new OutputStreamWriter(fileOs, Charset.forName("UTF-8"));
            writer.write(getCertAsString(certificate));
            writer.close();
        } else {
            throw new Exception("Incorrect path or correct access permission for file absent");
        }
    }

    /**
     * Returns conf/saml under server.home, or conf/saml/<orgId> in MSP mode (for example
     * conf/saml/5 for organization 5). The folder is created as a side effect, so callers can
     * write into the path at once.
     */
    public static String getSAMLBaseDir() {

        String home = PasstrixliteUtil.getSystemProperty("server.home");
        String basePath = home + File.separator + "conf" + File.separator + "saml";
        if (MSPUtil.isMSPEnabled) {
            final Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
            basePath = home + File.separator + "conf" + File.separator + "saml" + File.separator + orgId;
        }
        File orgFolder = new File(basePath);
        if (!orgFolder.exists()) {
            orgFolder.mkdirs();
        }
        return basePath;
    }

    public static String getPublicKeyFile() {
        // The file is named cert.cer, which is not the cert-sp.cer name that initializeCredentials
        // writes.
        String pkFile = getSAMLBaseDir() + File.separator + "cert.cer";
        return pkFile;
    }

    /**
     * Builds the SP metadata XML with: the entity id from getSPEntityId (which creates it on first
     * use); signed requests and assertions; a transient NameID format; consumer services at index
     * 0 for POST and index 1 for Redirect, both at the consumer URL; a POST logout service; and a
     * signing KeyDescriptor with the shared certificate. Returns null when DOM building,
     * marshalling or transforming fails.
     */
    public static String createSPMetaData() {

        String metadataXML = null;
        try {
            // This local shadows the static spEntityDescriptor field, which this method leaves
            // untouched.
            EntityDescriptor spEntityDescriptor = (EntityDescriptor) buildXMLObject(EntityDescriptor.DEFAULT_ELEMENT_NAME);
            spEntityDescriptor.setEntityID(getSPEntityId());

            SPSSODescriptor spSSODescriptor = (SPSSODescriptor) buildXMLObject(SPSSODescriptor.DEFAULT_ELEMENT_NAME);
            spSSODescriptor.setWantAssertionsSigned(true);
            spSSODescriptor.setAuthnRequestsSigned(true);

            NameIDFormat nameIDFormat = (NameIDFormat) buildXMLObject(NameIDFormat.DEFAULT_ELEMENT_NAME);
            nameIDFormat.setFormat("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
            spSSODescriptor.getNameIDFormats().add(nameIDFormat);

            AssertionConsumerService assertionConsumerService = (AssertionConsumerService) buildXMLObject(AssertionConsumerService.DEFAULT_ELEMENT_NAME);
            assertionConsumerService.setIndex(0);
            assertionConsumerService.setBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");
            assertionConsumerService.setLocation(getConsumerUrl());
            spSSODescriptor.getAssertionConsumerServices().add(assertionConsumerService);

            AssertionConsumerService assertionConsumerService1 = (AssertionConsumerService) buildXMLObject(AssertionConsumerService.DEFAULT_ELEMENT_NAME);
            assertionConsumerService1.setIndex(1);
            assertionConsumerService1.setBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect");
            assertionConsumerService1.setLocation(getConsumerUrl());
            spSSODescriptor.getAssertionConsumerServices().add(assertionConsumerService1);

            spSSODescriptor.addSupportedProtocol("urn:oasis:names:tc:SAML:2.0:protocol");

            spEntityDescriptor.getRoleDescriptors().add(spSSODescriptor);

            SingleLogoutService sloService = (SingleLogoutService) buildXMLObject(SingleLogoutService.DEFAULT_ELEMENT_NAME);
            sloService.setBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");
            sloService.setLocation(getSingleLogoutServiceURL());
            spSSODescriptor.getSingleLogoutServices().add(sloService);

            X509KeyInfoGeneratorFactory keyInfoGeneratorFactory = new X509KeyInfoGeneratorFactory();
            // Makes the generated KeyInfo carry the full X.509 certificate, so the IdP can take
            // the SP's verification key straight from the metadata.
            keyInfoGeneratorFactory.setEmitEntityCertificate(true);
            KeyInfoGenerator keyInfoGenerator = keyInfoGeneratorFactory.newInstance();


            KeyDescriptor signKeyDescriptor = (KeyDescriptor) buildXMLObject(KeyDescriptor.DEFAULT_ELEMENT_NAME);
            signKeyDescriptor.setUse(UsageType.SIGNING);

            try {
                // If KeyInfo generation fails, the signing descriptor is still added, just without
                // key material.
                signKeyDescriptor.setKeyInfo(keyInfoGenerator.generate(signingCredential));
            } catch (org.opensaml.xml.security.SecurityException e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
            spSSODescriptor.getKeyDescriptors().add(signKeyDescriptor);

            spEntityDescriptor.getRoleDescriptors().add(spSSODescriptor);

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.newDocument();
            // Marshalling into a fresh document gives the metadata its own DOM, which the identity
            // Transformer then serializes unchanged.
            Marshaller out = Configuration.getMarshallerFactory().getMarshaller(spEntityDescriptor);
            out.marshall(spEntityDescriptor, document);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            StringWriter stringWriter = new StringWriter();
            StreamResult streamResult = new StreamResult(stringWriter);
            DOMSource source = new DOMSource(document);
            transformer.transform(source, streamResult);
            stringWriter.close();
            metadataXML = stringWriter.toString();

        } catch (ParserConfigurationException pce) {
            logger.log(Level.SEVERE, pce.getMessage(), pce);
        } catch (MarshallingException me) {
            logger.log(Level.SEVERE, me.getMessage(), me);
        } catch (TransformerConfigurationException tce) {
            logger.log(Level.SEVERE, tce.getMessage(), tce);
        } catch (TransformerException te) {
            logger.log(Level.SEVERE, te.getMessage(), te);
        } catch (IOException ioe) {
            logger.log(Level.SEVERE, ioe.getMessage(), ioe);
        }

        return metadataXML;
    }

    /**
     * Attaches a signature built from the shared credential and signs it in place. The order
     * matters: the signature must be set on the request and the request marshalled to DOM before
     * Signer.signObject runs, because signing works on that marshalled DOM. A SHA256 digest
     * setting selects RSA-SHA256; any other value selects RSA-SHA1.
     */
    public static AuthnRequest signRequest(AuthnRequest authnRequest, IdentityProviderProperty  identityProviderProperty) {
        Signature signature = null;
        signature = (Signature) buildXMLObject(Signature.DEFAULT_ELEMENT_NAME);
        
        signature.setSigningCredential(signingCredential);

        SecurityConfiguration secConfig = null;
        BasicSecurityConfiguration basSecConfig = null;
        if (DigestAlgorithm.SHA256.equals(identityProviderProperty.getDigestAlgorithm())) {
            // This modifies the process-wide OpenSAML configuration. The RSA mapping and reference
            // digest set here stay in effect for every later call in the JVM, including the SHA-1
            // branch, which reads the same global object.
            basSecConfig = (BasicSecurityConfiguration)Configuration.getGlobalSecurityConfiguration();
            basSecConfig.registerSignatureAlgorithmURI("RSA", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
            basSecConfig.setSignatureReferenceDigestMethod("http://www.w3.org/2001/04/xmlenc#sha256");
            signature.setSignatureAlgorithm("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
        } else {
            secConfig = Configuration.getGlobalSecurityConfiguration();
            signature.setSignatureAlgorithm("http://www.w3.org/2000/09/xmldsig#rsa-sha1");
        }

        // Exclusive canonicalization is used for both digest settings.
        signature.setCanonicalizationAlgorithm("http://www.w3.org/2001/10/xml-exc-c14n#");
        
        try {
            if (DigestAlgorithm.SHA256.equals(identityProviderProperty.getDigestAlgorithm())) {
                SecurityHelper.prepareSignatureParams(signature, signingCredential,basSecConfig, null);
            } else {
                SecurityHelper.prepareSignatureParams(signature, signingCredential,secConfig, null);
            }
        } catch (org.opensaml.xml.security.SecurityException e) {
            e.printStackTrace();
        }

        authnRequest.setSignature(signature);

        try {
            Configuration.getMarshallerFactory().getMarshaller(authnRequest).marshall(authnRequest);
        } catch (MarshallingException e) {
            e.printStackTrace();
        }

        try {
            Signer.signObject(signature);
        } catch (SignatureException e) {
            e.printStackTrace();
        }

        return authnRequest;
    }

    /**
     * Method to generate a secure id for OpenSAML request.
     *
     * @return String
     */
    public static String getSecureId() {
        // Returns null only if token generation throws. generateAuthnRequest passes that value
        // straight into the request ID.
        try {
            String authToken = generateAuthToken();
            return authToken;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while inserting the AuthToken.", ex);
            return null;
        }
    }

    /**
     * Builds an XML-ID-safe token. A UUID without hyphens has 32 hex characters; with the leading
     * underscore that makes 33, appending the current millis (13 digits) makes 46, and the cut to
     * 40 keeps the underscore, the 32 hex characters and the first 7 time digits. The underscore
     * makes the value start with a letter-like character, as XML ID values require.
     */
    private static String generateAuthToken() {
        String authToken = java.util.UUID.randomUUID().toString();
        authToken = authToken.replaceAll("-", "");
        authToken = "_".concat(authToken);
        authToken = (authToken + System.currentTimeMillis()).substring(0, 40);
        return authToken;
    }

    // Accessors
    public static Credential getSigningCredential() {
        return signingCredential;
    }

    public static String getIdPEntityID(Map propMap) {
        // Returns an empty string, never null, when the map or its ISSUER entry is missing. A
        // non-String ISSUER value throws ClassCastException.
        String entityId = "";
        if ((propMap != null) && (propMap.get("ISSUER") != null)) {
            entityId = (String) propMap.get("ISSUER");
        }
        return entityId;
    }

    /**
     * Method to build the login endpoint of the given Identity Provider
     *
     * @param identityProvider
     * @return Endpoint
     */
    public static Endpoint getEndpoint(IdentityProvider identityProvider) {
        // Tries a builder for the generic Endpoint element first. When none is registered it falls
        // back to the AssertionConsumerService builder, whose objects are also Endpoints.
        Endpoint endpoint = null;
        endpoint = (Endpoint) buildXMLObject(Endpoint.DEFAULT_ELEMENT_NAME);
        if(endpoint == null) {
            SAMLObjectBuilder<Endpoint> endpointBuilder = (SAMLObjectBuilder<Endpoint>) Configuration.getBuilderFactory().getBuilder(AssertionConsumerService.DEFAULT_ELEMENT_NAME);
            endpoint = endpointBuilder.buildObject();
        }
        // Any protocol other than POST, including null, gets the Redirect binding.
        if (IdentityProviderProtocolBinding.POST.equals(identityProvider.getProtocol())) {
            endpoint.setBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");
        } else {
            endpoint.setBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect");
        }
        endpoint.setLocation(identityProvider.getLoginUrl());
        return endpoint;
    }

    /**
     * Returns the first sign-on service whose binding matches exactly, or null when none matches
     * or the provider throws. The local named spEntityDescriptor actually holds the IdP's entity
     * descriptor.
     */
    public static Endpoint getEndpointFromMetaData(MetadataProvider idpMetaDataProvider, String entityId, String binding) {

        SingleSignOnService redirectEndpoint = null;
        try {
            EntityDescriptor spEntityDescriptor = idpMetaDataProvider.getEntityDescriptor(entityId);
            for (SingleSignOnService sss : spEntityDescriptor.getIDPSSODescriptor("urn:oasis:names:tc:SAML:2.0:protocol").getSingleSignOnServices()) {
                if (sss.getBinding().equals(binding)) {
                    redirectEndpoint = sss;
                    break;
                }
            }
        } catch (MetadataProviderException mpe) {
            logger.log(Level.SEVERE, mpe.getMessage(), mpe);
        }
        return redirectEndpoint;
    }

    public static X509Data createX509Data(final X509Certificate clientCert) {
        // Encode the client certificate bytes using Base64
        byte[] clientCertBytes = null;
        try {
            clientCertBytes = clientCert.getEncoded();
        }
        catch (CertificateEncodingException e) {
            logger.log(Level.SEVERE, "An error occurred while encoding certificate.", e);
        }

        final String base64Cert = Base64.encodeBytes(clientCertBytes);
        final org.opensaml.xml.signature.X509Certificate x509Certificate =
            (org.opensaml.xml.signature.X509Certificate) buildXMLObject(org.opensaml.xml.signature.X509Certificate.DEFAULT_ELEMENT_NAME);
        x509Certificate.setValue(base64Cert);
        final X509Data x509Data = (X509Data) buildXMLObject(X509Data.DEFAULT_ELEMENT_NAME);
        x509Data.getX509Certificates().add(x509Certificate);

        return x509Data;
    }

    /**
     * Marshals any OpenSAML object to DOM and serializes it with XMLHelper. Returns null after
     * printing the exception when marshalling or writing fails.
     */
    public static String marshellXMLObject(XMLObject authRequest) {
        String messageXML = null;
        try {
            Marshaller marshaller = Configuration.getMarshallerFactory().getMarshaller(authRequest);
            org.w3c.dom.Element authDOM = marshaller.marshall(authRequest);
            StringWriter rspWrt = new StringWriter();
            XMLHelper.writeNode(authDOM, rspWrt);
            messageXML = rspWrt.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return messageXML;
    }

    /**
     * Returns this server's stored SP issuer. On the first call it generates an issuer and inserts
     * a Ptrx_SPDetails row with that issuer, the consumer URL, the master flag and the server id.
     * The method is synchronized, so two threads in this JVM cannot both see no row and insert
     * two. Any exception is logged at FINE and gives null.
     */
    public static synchronized String getSPEntityId() {
        String entityId = null;
        try {

            DataObject dobj = PersistenceHandler.getObjects("Ptrx_SPDetails",new Criteria(Column.getColumn("Ptrx_SPDetails", "SERVER_ID"), getCurrentServerId(), 0));

            if (dobj.containsTable("Ptrx_SPDetails")) {
                Row row = dobj.getFirstRow("Ptrx_SPDetails");
                entityId = (String) row.get("ISSUER");
            } else {
                String deployURL = getDeployURL();
                if (deployURL.charAt(deployURL.length() - 1) != '/') {
                    deployURL = deployURL + "/";
                }
                // substring(1,32) drops the leading underscore and keeps 31 hex characters from
                // the UUID, so the issuer never contains the time digits.
                String token = generateAuthToken().substring(1,32);
                entityId = token;
                Row row = new Row("Ptrx_SPDetails");
                row.set("ISSUER", entityId);
                row.set("LOGIN_URL", getConsumerUrl());
                row.set("ISMASTER", isMaster);
                row.set("SERVER_ID",getCurrentServerId());
                dobj.addRow(row);
                PersistenceHandler.persistence.update(dobj);
            }
        } catch (Exception mpe) {
            logger.log(Level.FINE, "Exception while getting entityid for SP", mpe);
        }
        return entityId;
    }

    public static String getDeployURL() {
        String url1 = "";
        String accessUrl = PersistenceHandler.getAccessURL();
        if (!isMaster && PasstrixliteUtil.getSystemProperty("saml.secondary.accessurl") != null) {
            accessUrl = PasstrixliteUtil.getSystemProperty("saml.secondary.accessurl");
        }
        try {
            URL url = new URL(accessUrl);
            if (url.getPort() == -1) {
                url1 = "https://" + url.getHost() + "/";
            } else {
                url1 = "https://" + url.getHost() + ":" + url.getPort() + "/";
            }
        } catch (MalformedURLException mue) {
            logger.log(Level.INFO, "URL is malformed" + accessUrl);
        }
        return url1;
    }

    /**
     * Changes the SAML row's status only for the two real transitions, ENABLED to DISABLED and
     * DISABLED to ENABLED, and writes an audit entry for each. Setting the current status again,
     * using any other value, or having no row returns false without writing anything. A null or
     * empty status is rejected up front.
     */
    public static boolean updateSSOStatus(String status, String userName, String ipAddress) {
        boolean isUpdated = false;
        if (status == null || status.equals("")) {
            return false;
        }
        try {
            Criteria crit = new Criteria(new Column("Ptrx_SSOAuth", "AUTH_TYPE"), "SAML", 0);
            crit = crit.and(new Criteria(Column.getColumn("Ptrx_SSOAuth", "SERVER_ID"), getCurrentServerId(), 0));
            DataObject dobj = PersistenceHandler.getObjects("Ptrx_SSOAuth", crit);

            if (dobj.containsTable("Ptrx_SSOAuth")) {
                Row rw = dobj.getFirstRow("Ptrx_SSOAuth");

                // A row with a null STATUS throws here; the catch below prints the exception and
                // the method returns false.
                String curStatus = (String) rw.get("STATUS");
                if(curStatus.equals("ENABLED") && status.equals("DISABLED"))
                {
                    rw.set("STATUS",status);
                    dobj.updateRow(rw);
                    PersistenceHandler.persistence.update(dobj);
                    PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.disabledSamlSSOAuthentication, I18NUserUtil.getMsg("java.AuditConstants.disabled_saml_sso_in_password"));
                    isUpdated = true;
                }
                else
                {
                    if(status.equals("ENABLED") && curStatus.equals("DISABLED")) {
                        rw.set("STATUS",status);
                        dobj.updateRow(rw);
                        PersistenceHandler.persistence.update(dobj);
                        PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.enabledSamlSSOAuthentication, I18NUserUtil.getMsg("java.AuditConstants.enabled_saml_sso_in_password"));
                        isUpdated = true;
                    }

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isUpdated;
    }

    /**
     * Method to get all SAML SSO details
     *
     * @return samlDetails
     */
    public static Map getSAMLSSODetails() {
        // Returns an empty map when this server has no SAML row. Because the catch below is empty,
        // the same happens when any step throws.
        Map samlDetails = new HashMap();
        ByteArrayInputStream byteArrayInputStream = null;
        try {
            Criteria crit = new Criteria(new Column("Ptrx_SSOAuth", "AUTH_TYPE"), "SAML", 0);
            crit = crit.and(new Criteria(Column.getColumn("Ptrx_SSOAuth", "SERVER_ID"), getCurrentServerId(), 0));
            DataObject dobj = PersistenceHandler.getObjects("Ptrx_SSOAuth", crit);

            if (dobj.containsTable("Ptrx_SSOAuth")) {
                Row rw = dobj.getFirstRow("Ptrx_SSOAuth");
                samlDetails.put("SSOID", rw.get("SSOID"));
                samlDetails.put("ISSUER", rw.get("ISSUER"));
                samlDetails.put("LOGIN_URL", rw.get("LOGIN_URL"));
                samlDetails.put("LOGOUT_URL", rw.get("LOGOUT_URL"));
                samlDetails.put("CERTNAME_RESOURCEID", rw.get("CERTNAME_RESOURCEID"));
                samlDetails.put("CERTFILE_ACCOUNTID", rw.get("CERTFILE_ACCOUNTID"));
                samlDetails.put("AUTH_TYPE", rw.get("AUTH_TYPE"));
                samlDetails.put("STATUS", rw.get("STATUS"));
                samlDetails.put("PROTOCOL", rw.get("PROTOCOL"));
                // The ISMETADATA column is returned under the key ISMETADATAUPLOAD.
                samlDetails.put("ISMETADATAUPLOAD", rw.get("ISMETADATA"));
                InputStream encryptedStream = (InputStream) rw.get("CERTIFICATE");
                // The certificate column is stored encrypted and is decrypted into an in-memory
                // stream here.
                byteArrayInputStream = (ByteArrayInputStream) PasstrixCryptoUtil.decrypt(encryptedStream);

                // a certificate linked to an account takes the place of the stored one
                Long cert_rid = (Long) rw.get("CERTNAME_RESOURCEID");
                Long cert_acid = (Long) rw.get("CERTFILE_ACCOUNTID");
                // Both ids must be non-null and non-zero. updateSAMLCertDetails writes zeros for
                // certificates that are not linked to an account, so those rows keep the
                // certificate decrypted above.
                if ((cert_rid != null && cert_rid != 0) && (cert_acid != null && cert_acid != 0)) {
                    SelectQuery certQuery = new SelectQueryImpl(new Table("Ptrx_CertBasedAuthen"));
                    Column certColumn1 = new Column("Ptrx_CertBasedAuthen", "PASSWDID");
                    Column certColumn2 = new Column("Ptrx_CertBasedAuthen", "CERTIFICATE");
                    ArrayList certColList = new ArrayList();
                    certColList.add(certColumn1);
                    certColList.add(certColumn2);
                    certQuery.addSelectColumns(certColList);
                    Criteria crit2 = new Criteria(certColumn1, cert_acid, 0);
                    certQuery.setCriteria(crit2);
                    DataObject certGroupDO = PersistenceHandler.persistence.get(certQuery);
                    // If several account rows match, the certificate from the last row wins.
                    for (Iterator it2 = certGroupDO.getRows("Ptrx_CertBasedAuthen"); it2.hasNext();) {
                        Row row = (Row) it2.next();
                        InputStream encryptedRow = (InputStream) row.get("CERTIFICATE");
                        byteArrayInputStream = (ByteArrayInputStream) PasstrixCryptoUtil.decrypt(encryptedRow);
                    }
                }
                if (byteArrayInputStream != null) {
                    // For a ByteArrayInputStream, available() is the full remaining length, so
                    // this single read gets the whole certificate.
                    byte[] b = new byte[byteArrayInputStream.available()];
                    byteArrayInputStream.read(b);
                    samlDetails.put("CERTIFICATE", b);
                } else {
                    // With no certificate, CERTIFICATE maps to an empty byte array rather than
                    // being absent.
                    samlDetails.put("CERTIFICATE", "".getBytes());
                }
            }
        } catch (Exception e) {

        } finally {
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return samlDetails;
    }
    
    /**
     * Lists the enabled IdPs configured for the server that the request reached, each with its sso
     * id, display name and issuer. The server is found by matching the request's origin to
     * Ptrx_SamlServerInfo.ACCESS_URL and then joining to Ptrx_SSOAuth on SERVER_ID. Returns an
     * empty list when nothing matches or the query throws.
     */
    public static List<IdentityProvider> getAllAvailableIDPIssuers(HttpServletRequest request){
        // The value extractOriginPartFromUrl returns for the request URL must match the stored
        // ACCESS_URL exactly. Reaching the same server under a different host name therefore finds
        // no IdPs.
        String spAccessUrl = SamlFactory.getSamlDataBuilder().extractOriginPartFromUrl(String.valueOf(request.getRequestURL()));
        List<IdentityProvider> issuers= new ArrayList<>();
        try {
            SelectQuery getAllEnabledIdpQuery = new SelectQueryImpl(new Table("Ptrx_SamlServerInfo"));
            getAllEnabledIdpQuery.addSelectColumn(Column.getColumn("Ptrx_SamlServerInfo","SERVER_ID"));
            getAllEnabledIdpQuery.addSelectColumn(Column.getColumn("Ptrx_SamlServerInfo","ACCESS_URL"));
            getAllEnabledIdpQuery.addSelectColumn(Column.getColumn("Ptrx_SSOAuth","SSOID"));
            getAllEnabledIdpQuery.addSelectColumn(Column.getColumn("Ptrx_SSOAuth","DISPLAY_NAME"));
            getAllEnabledIdpQuery.addSelectColumn(Column.getColumn("Ptrx_SSOAuth","ISSUER"));
            getAllEnabledIdpQuery.addSelectColumn(Column.getColumn("Ptrx_SSOAuth","SERVER_ID"));
            getAllEnabledIdpQuery.addJoin(new Join("Ptrx_SamlServerInfo","Ptrx_SSOAuth",new String[]{"SERVER_ID"},new String[] {"SERVER_ID"},2));
            Criteria matchSpAccessUrl = new Criteria(Column.getColumn("Ptrx_SamlServerInfo","ACCESS_URL"),spAccessUrl,0);
            Criteria matchStatusEnabled = new Criteria(Column.getColumn("Ptrx_SSOAuth","STATUS"),"ENABLED",0);
            getAllEnabledIdpQuery.setCriteria(matchSpAccessUrl.and(matchStatusEnabled));
            DataObject dataObject = PersistenceHandler.persistence.get(getAllEnabledIdpQuery);
            if (!dataObject.containsTable("Ptrx_SSOAuth")) {
                return issuers;
            }
            return dataObject.getRowsAsStream("Ptrx_SSOAuth").map(
                    row -> IdentityProvider.builder()
                            .ssoId(row.getLong("SSOID"))
                            .displayName(row.getString("DISPLAY_NAME"))
                            .issuer(row.getString("ISSUER"))
                            .build()
            ).collect(Collectors.toList());
        } catch (Exception exception) {
            logger.warning("Exception occurred while getting all issuers, exception: " + exception);
        }
        return issuers;
    }

    /**
     * Encrypts the certificate stream and stores it on this server's SAML row. When isPMPAccount
     * is true, the resource and account ids are kept, so getSAMLSSODetails later loads the
     * account's certificate instead; otherwise both ids are zeroed. When no row exists nothing is
     * written, so the row must be created first with updateSAMLSSODtails.
     */
    public static boolean updateSAMLCertDetails(InputStream inStream, Long cert_rid, Long cert_acid, boolean isPMPAccount) {
        boolean isSuccess = false;
        try {
            Criteria crit = new Criteria(new Column("Ptrx_SSOAuth", "AUTH_TYPE"), "SAML", 0);
            crit = crit.and(new Criteria(Column.getColumn("Ptrx_SSOAuth", "SERVER_ID"), getCurrentServerId(), 0));
            DataObject dobj = PersistenceHandler.getObjects("Ptrx_SSOAuth", crit);
            Row rw = null;

            if (dobj.containsTable("Ptrx_SSOAuth")) {
                rw = dobj.getFirstRow("Ptrx_SSOAuth");
                if (isPMPAccount) {
                    rw.set("CERTFILE_ACCOUNTID", cert_acid);
                    rw.set("CERTNAME_RESOURCEID", cert_rid);
                } else {
                    rw.set("CERTFILE_ACCOUNTID", new Long(0));
                    rw.set("CERTNAME_RESOURCEID", new Long(0));
                }
                rw.set("CERTIFICATE", (ByteArrayInputStream) PasstrixCryptoUtil.encrypt(inStream));
                dobj.updateRow(rw);
                PersistenceHandler.persistence.update(dobj);
            }
        } catch (Exception ex) {
            logger.log(Level.FINE, "Exception while adding or updating SAML certificate Details", ex);
        }
        return isSuccess;
    }

    /**
     * Variant for manually entered settings: it always records the row as not coming from a
     * metadata upload.
     */
    public static void updateSAMLSSODtails(String issuer, String login_url, String protocol, String logout_url, String userName, String ipAddress) {
        updateSAMLSSODtails(issuer, login_url, protocol, logout_url, false, userName, ipAddress);
    }

    /**
     * Upserts this server's single SAML row. A new row starts as DISABLED, while an existing row
     * keeps its status, so changing IdP details never turns SSO on or off. Failures are logged at
     * FINE and not reported to the caller.
     */
    public static void updateSAMLSSODtails(String issuer, String login_url, String protocol, String logout_url, boolean isMetaDataUpload, String userName, String ipAddress) {

        try {
            Criteria crit = new Criteria(new Column("Ptrx_SSOAuth", "AUTH_TYPE"), "SAML", 0);
            crit = crit.and(new Criteria(Column.getColumn("Ptrx_SSOAuth", "SERVER_ID"), getCurrentServerId(), 0));
            DataObject dobj = PersistenceHandler.getObjects("Ptrx_SSOAuth", crit);
            Row rw = null;
            boolean isUpdate = true;

            if (dobj.containsTable("Ptrx_SSOAuth")) {
                rw = dobj.getFirstRow("Ptrx_SSOAuth");
            } else {
                rw = new Row("Ptrx_SSOAuth");
                isUpdate = false;
                rw.set("STATUS", "DISABLED");
            }
            rw.set("ISSUER", issuer);
            rw.set("LOGIN_URL", login_url);
            rw.set("LOGOUT_URL", logout_url);
            rw.set("AUTH_TYPE", "SAML");
            rw.set("PROTOCOL", protocol);
            rw.set("ISMETADATA", isMetaDataUpload);
            rw.set("ISMASTER", isMaster);
            rw.set("SERVER_ID",getCurrentServerId());
            if (isUpdate) {
                dobj.updateRow(rw);
            } else {
                dobj.addRow(rw);
            }
            PersistenceHandler.persistence.update(dobj);
        } catch (Exception ex) {
            logger.log(Level.FINE, "Exception while adding or updating SAML SSO Details", ex);
        }

    }


    public static boolean isSAMLSSOEnabled() {
        // True when any Ptrx_SSOAuth row is ENABLED. Unlike the other queries here, this count
        // does not filter by server id.
        return isAnyOneIdpEnabled();
    }

    private static boolean isAnyOneIdpEnabled(){
        try {
            Criteria matchStatusEnabled = new Criteria(Column.getColumn("Ptrx_SSOAuth","STATUS"),"ENABLED",0);
            return 0 < PersistenceHandler.getRowCount("Ptrx_SSOAuth", "SSOID", matchStatusEnabled);
        } catch (Exception exception) {
            logger.log(Level.WARNING, "unable to find, is any one idp enabled", exception);
        }
        return false;
    }

    public static String getSPMetaDataFileName() {
        // Location of sp.xml inside the base directory, which getSAMLBaseDir creates if it is
        // missing.
        String spfile = getSAMLBaseDir() + File.separator + "sp.xml";
        return spfile;
    }

    /**
     * Expects a map shaped like the one from getSAMLSSODetails. It parses the CERTIFICATE bytes as
     * X.509 and returns the issuer, subject, hex serial and expiry. Returns null when the bytes
     * are missing or cannot be parsed, including the empty array getSAMLSSODetails stores when
     * there is no certificate.
     */
    public static Properties getCurrentCertificateDetails(Map propMap) {
        Properties props = null;
        byte[] b = (byte[]) propMap.get("CERTIFICATE");
        InputStream ins = null;
        if (b != null) {
            try {
                ins = new ByteArrayInputStream(b);
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                X509Certificate cert = (X509Certificate) cf.generateCertificate(ins);
                props = new Properties();
                String issuer = cert.getIssuerX500Principal().getName();
                String subject = cert.getSubjectX500Principal().getName();
                // The serial is copied through its decimal string and rendered in hexadecimal, so
                // a serial of 255 becomes ff.
                BigInteger bi = new BigInteger(cert.getSerialNumber().toString());
                String serial = bi.toString(16);
                // Issuer and subject names are cut to their first 50 characters.
                if (issuer != null && issuer.length() > 50) {
                    issuer = issuer.substring(0, 50);
                }
                if (subject != null && subject.length() > 50) {
                    subject = subject.substring(0, 50);
                }
                props.setProperty("ISSUER", issuer);
                props.setProperty("SUBJECT", subject);
                props.setProperty("SERIALNUMBER", serial);
                // The expiry is converted to a java.sql.Timestamp, and its toString form in the
                // JVM's time zone is what gets stored.
                props.setProperty("VALIDTO", getFormattedDate(cert.getNotAfter().getTime()).toString());
            } catch (Exception ex) {
                logger.log(Level.FINE, "Exception while getting certificate details", ex.getMessage());
                ex.printStackTrace();
            } finally {
                if (ins != null) {
                    try {
                        ins.close();
                    } catch (IOException ioe) {
                        logger.log(Level.FINE, "Exception in closing input stream", ioe);
                    }
                }
            }
        }
        return props;
    }

    /**
     * Builds a certificate path containing only this certificate and runs PKIX validation with
     * that same certificate as the only trust anchor and revocation checking off. Any parse or
     * validation exception yields false. The caller's stream is not closed here.
     */
    public static boolean isValidCertificate(InputStream is) {
        boolean isValid = true;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            ArrayList mylist = new ArrayList();
            Certificate c = cf.generateCertificate(is);
            mylist.add(c);
            CertPath cp = cf.generateCertPath(mylist);
            TrustAnchor anchor = new TrustAnchor(((X509Certificate) c), null);
            PKIXParameters params = new PKIXParameters(Collections.singleton(anchor));
            params.setRevocationEnabled(false);
            CertPathValidator cpv = CertPathValidator.getInstance("PKIX");
            PKIXCertPathValidatorResult result = (PKIXCertPathValidatorResult) cpv.validate(cp, params);
            if(result == null) {
                isValid = false;
            }
        }catch(Exception ex) {
            logger.log(Level.FINE,"Exception while validating certificate", ex.getMessage());
            isValid = false;
        }
        return isValid;
    }

    /**
     * Returns null when no builder is registered for the name, for example before OpenSAML is
     * bootstrapped. Callers cast the result directly, so they depend on the bootstrap having run.
     * The QName's namespace, local part and prefix are passed through unchanged.
     */
    public static XMLObject buildXMLObject(QName objectQName) {
        XMLObjectBuilder builder = Configuration.getBuilderFactory().getBuilder(objectQName);
        if(builder == null) {
           return null;
        }
        return builder.buildObject(objectQName.getNamespaceURI(), objectQName.getLocalPart(),
                objectQName.getPrefix());
    }

    public static String getConsumerUrl() {
        String deployURL = getDeployURL();
        if(deployURL.charAt(deployURL.length() -1) != '/' ) {
            deployURL = deployURL + "/";
        }
        deployURL = deployURL + CONSUMER_PATH;
        return deployURL;
    }

   public static String getSingleLogoutServiceURL() {
        String sloUrl = getDeployURL();
        if(sloUrl.charAt(sloUrl.length()-1) != '/') {
            sloUrl = sloUrl + "/";
        }
        sloUrl = sloUrl + SLO_PATH;
        return sloUrl;
    }

    /**
     * Builds an unsigned AuthnRequest from the holder's SP, IdP and IdP property objects; signing
     * is a separate step. The protocol binding follows the IdP's protocol unless the property
     * overrides it. The consumer URL and issuer come from the service provider, and the ID comes
     * from getSecureId.
     */
    public static AuthnRequest generateAuthnRequest(SamlProviderHolder samlProviderHolder) throws java.lang.IllegalArgumentException, org.opensaml.xml.security.SecurityException, java.lang.IllegalAccessException {
        ServiceProvider serviceProvider = samlProviderHolder.getServiceProvider();
        IdentityProvider identityProvider = samlProviderHolder.getIdentityProvider();
        IdentityProviderProperty identityProviderProperty = samlProviderHolder.getIdentityProviderProperty();
        AuthnRequest authnRequest = (AuthnRequest)buildXMLObject(AuthnRequest.DEFAULT_ELEMENT_NAME);
        authnRequest.setForceAuthn(identityProviderProperty.isForceAuth());
        authnRequest.setIsPassive(identityProviderProperty.isAuthnRequestPassive());

        DateTime time = new DateTime();
        authnRequest.setIssueInstant(time);

        authnRequest.setDestination(identityProvider.getLoginUrl());

        if (IdentityProviderProtocolBinding.POST.equals(identityProvider.getProtocol())) {
            authnRequest.setProtocolBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");
        } else {
            authnRequest.setProtocolBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect");
        }

        // The override, when enabled, replaces the binding chosen above; a non-POST override value
        // means Redirect.
        if (identityProviderProperty.isOverrideAuthnRequestProtocolBinding()) {
            if (IdentityProviderProtocolBinding.POST.equals(identityProviderProperty.getAuthnRequestProtocolBinding())) {
                authnRequest.setProtocolBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");
            } else {
                authnRequest.setProtocolBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-Redirect");
            }
        }

        authnRequest.setAssertionConsumerServiceURL(serviceProvider.getLoginUrl());
        authnRequest.setID(getSecureId());

        Issuer issuer = (Issuer)buildXMLObject(Issuer.DEFAULT_ELEMENT_NAME);
        issuer.setValue(serviceProvider.getIssuer());
        authnRequest.setIssuer(issuer);
        authnRequest.setVersion(SAMLVersion.VERSION_20);

        NameIDPolicy nameIDPolicy = (NameIDPolicy)buildXMLObject(NameIDPolicy.DEFAULT_ELEMENT_NAME);
        nameIDPolicy.setAllowCreate(true);

        String nameIdFormat = identityProviderProperty.getNameIdFormat().getType();
        if (identityProviderProperty.isReplaceSamlVersionInNameIdFormat()) {
            // Every digits-dot-digits run is replaced with the configured version text. For a
            // version whose text is 2.0, urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress
            // becomes urn:oasis:names:tc:SAML:2.0:nameid-format:emailAddress.
            nameIdFormat = nameIdFormat.replaceAll("\\d+\\.\\d+", identityProviderProperty.getSamlVersion().toString());
        }
        nameIDPolicy.setFormat(nameIdFormat);
        authnRequest.setNameIDPolicy(nameIDPolicy);

        RequestedAuthnContext requestedAuthnContext = (RequestedAuthnContext)buildXMLObject(RequestedAuthnContext.DEFAULT_ELEMENT_NAME);
        // The comparison is set every time, but the RequestedAuthnContext is attached only when an
        // authentication context is required.
        requestedAuthnContext.setComparison(identityProviderProperty.getAuthnContextComparisonType());

        if (identityProviderProperty.isAuthnContextRequired()) {
            AuthnContextClassRef authnContextClassRef = (AuthnContextClassRef)buildXMLObject(AuthnContextClassRef.DEFAULT_ELEMENT_NAME);
            authnContextClassRef.setAuthnContextClassRef(identityProviderProperty.getAuthnContextClass().getType());
            requestedAuthnContext.getAuthnContextClassRefs().add(authnContextClassRef);
            authnRequest.setRequestedAuthnContext(requestedAuthnContext);
        }

        return authnRequest;
    }
    public static Document convertStringToDocument(String samlString) {
        // Parses namespace-aware with external general and parameter entities and comments turned
        // off. The string is turned into bytes with the platform default charset. Any failure
        // becomes a RuntimeException that carries only the original message.
        Document samlDocument = null;
        try {
            Properties dbfFeatures = new Properties();
            dbfFeatures.put("http://xml.org/sax/features/external-general-entities", false);
            dbfFeatures.put("http://xml.org/sax/features/external-parameter-entities", false);
            dbfFeatures.put("http://xml.org/sax/features/namespaces", true);
            dbfFeatures.put("http://apache.org/xml/features/include-comments",false);
            DocumentBuilder samlDocument1 = SecurityUtil.createDocumentBuilder(false, false, dbfFeatures);
            samlDocument = samlDocument1.parse(new ByteArrayInputStream(samlString.getBytes()));
            return samlDocument;
        } catch (Exception exp) {
            throw new RuntimeException("Exception occurred while converting string to document :: " + exp.getMessage());
        }
    }
    /**
     * Signs the exact UTF-8 bytes of the input with the shared private key, using SHA256withRSA or
     * SHA1withRSA depending on the IdP's digest setting, and returns the signature as base64 with
     * no line breaks. Any change to the input string after signing invalidates the signature.
     */
    public static String signAndBase64(String  input, SamlProviderHolder samlProviderHolder) throws Exception {

        final boolean isSHA256 = DigestAlgorithm.SHA256.equals(samlProviderHolder.getIdentityProviderProperty().getDigestAlgorithm());
        final String signatureAlgorithm = isSHA256 ? "SHA256withRSA" : "SHA1withRSA";
        final java.security.Signature signature = java.security.Signature.getInstance(signatureAlgorithm);
        PrivateKey  privateKey = signingCredential.getPrivateKey();
        signature.initSign(privateKey);
        signature.update(input.getBytes(StandardCharsets.UTF_8));
        byte[] signatureBytes = signature.sign();
        return base64encoder(signatureBytes);
    }
    public static String addSign(Document document, SamlProviderHolder samlProviderHolder) throws XPathExpressionException, XMLSecurityException {
        // Convenience entry that signs with the shared key and certificate, so it needs the
        // credential loaded by the static initializer.
        PrivateKey  key = signingCredential.getPrivateKey();
        X509Certificate cert= ((BasicX509Credential) signingCredential).getEntityCertificate();
        return addNewSign(document, key, cert, samlProviderHolder);
    }
    public static String addNewSign(Document document, PrivateKey  key, X509Certificate certificate, SamlProviderHolder samlProviderHolder) throws XMLSecurityException, XPathExpressionException {
        // Init.init prepares the XML security library before XMLSignature is built; repeated calls
        // do no harm.
        Init.init();
       if (document == null) {
            throw new IllegalArgumentException("Provided document was null");
        }
        if (document.getDocumentElement() == null) {
            throw new IllegalArgumentException("The Xml Document has no root element.");
        }
        if (key == null) {
            throw new IllegalArgumentException("Provided key was null");
        }
        if (certificate == null) {
            throw new IllegalArgumentException("Provided certificate was null");
        }
       String signAlgorithm = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
        if (DigestAlgorithm.SHA256.equals(samlProviderHolder.getIdentityProviderProperty().getDigestAlgorithm())) {
            signAlgorithm = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
        } else {
            signAlgorithm = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
        }
        String c14nMethod = "http://www.w3.org/2001/10/xml-exc-c14n#";
        // XMLSignature creates the ds:Signature element inside this document, so the element can
        // be inserted into the tree below.
        XMLSignature sig = new XMLSignature(document, null, signAlgorithm, c14nMethod);
        Element root = document.getDocumentElement();
        document.setXmlStandalone(false);
        // The saml prefix resolves through query's namespace map to the assertion namespace, and
        // the first Issuer in document order is used. Inserting before its next sibling places the
        // signature right after the Issuer. If that Issuer is not a direct child of the root,
        // insertBefore throws a DOMException.
        NodeList issuerNodes = query(document, "//saml:Issuer", null);
        if (issuerNodes.getLength() > 0) {
            Node issuer = issuerNodes.item(0);
            root.insertBefore(sig.getElement(), issuer.getNextSibling());
        } else {
            root.insertBefore(sig.getElement(), root.getFirstChild());
        }
        // The ID attribute must be registered as an ID so that the #ID reference can be resolved
        // during signing. With an empty ID the reference is the empty string, which denotes the
        // whole document.
        String docId = root.getAttribute("ID");
        String reference = docId;
        if (!docId.isEmpty()) {
            root.setIdAttributeNS(null,"ID", true);
            reference = "#" + docId;
        }
        Transforms transforms = new Transforms(document);
        // The enveloped-signature transform removes the signature element itself from the digest;
        // it is followed by the same exclusive canonicalization used for SignedInfo.
        transforms.addTransform("http://www.w3.org/2000/09/xmldsig#enveloped-signature");
        transforms.addTransform(c14nMethod);

        if (DigestAlgorithm.SHA256.equals(samlProviderHolder.getIdentityProviderProperty().getDigestAlgorithm())) {
            sig.addDocument(reference, transforms, "http://www.w3.org/2001/04/xmlenc#sha256");
        } else {
            sig.addDocument(reference, transforms, "http://www.w3.org/2000/09/xmldsig#sha1");
        }
        // Embeds the certificate in KeyInfo, then computes the digest and signature. The document
        // is serialized only after signing, so the output contains the final signature value.
        sig.addKeyInfo(certificate);
        sig.sign(key);
        return convertDocumentToString(document);
    }
    public static String generateUniqueID() {
        // Produces PMP_ followed by a 36-character random UUID, which starts with a letter as XML
        // ID values need.
        return "PMP_" + UUID.randomUUID();
    }
    public static String convertDocumentToString(Document doc) {

        // The XML security library is initialized before XMLUtils serializes the DOM, and the
        // bytes are decoded as UTF-8.
        Init.init();
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        XMLUtils.outputDOM(doc, baos);
        return toStringUtf8(baos.toByteArray());

    }
    private static String toStringUtf8(byte[] byteArray) {
        try {
            // UTF-8 support is guaranteed by the Java platform, so this catch only turns a checked
            // exception into an unchecked one.
            return new String(byteArray, "UTF-8");
        } catch (UnsupportedEncodingException exp) {
            throw new IllegalStateException(exp);
        }
    }
    /**
     * Evaluates an XPath with a fixed prefix map: samlp and samlp2 map to the protocol namespace,
     * saml and saml2 to the assertion namespace, and ds, xenc and md to their namespaces. Any
     * other prefix resolves to null. With a null context the query runs against the whole
     * document.
     */
    public static NodeList query(Document dom, String query, Node context) throws XPathExpressionException {
        XPath xpath = XPathFactory.newInstance().newXPath();
        xpath.setNamespaceContext(new NamespaceContext() {

            @Override
            public String getNamespaceURI(String prefix) {
                String result = null;
                if ("samlp".equals(prefix)||"samlp2".equals(prefix)) {
                    result = "urn:oasis:names:tc:SAML:2.0:protocol";
                } else if ("saml".equals(prefix)||"saml2".equals(prefix)) {
                    result = "urn:oasis:names:tc:SAML:2.0:assertion";
                } else if ("ds".equals(prefix)) {
                    result = "http://www.w3.org/2000/09/xmldsig#";
                } else if ("xenc".equals(prefix)) {
                    result = "http://www.w3.org/2001/04/xmlenc#";
                } else if ("md".equals(prefix)) {
                    result = "urn:oasis:names:tc:SAML:2.0:metadata";
                }
                return result;
            }

            @Override
            public String getPrefix(String namespaceURI) {
                return null;
            }

            @Override
            public Iterator getPrefixes(String namespaceURI) {
                return null;
            }
        });
        NodeList nodeList;
        if (context == null) {
            nodeList = (NodeList) xpath.evaluate(query, dom, XPathConstants.NODESET);
        } else {
            nodeList = (NodeList) xpath.evaluate(query, context, XPathConstants.NODESET);
        }
        return nodeList;
    }


    /**
     * Deflate + base64 encoding
     * @param input
     * @return
     * @throws IOException 
     */
    public static String deflatedBase64encoded(String input) throws IOException {
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        // Passing true for nowrap produces raw DEFLATE data without the zlib header or checksum,
        // the form the SAML HTTP-Redirect binding carries.
        Deflater deflater = new Deflater(Deflater.DEFLATED, true);
        DeflaterOutputStream deflatedStream = new DeflaterOutputStream(bytesOut, deflater);
        deflatedStream.write(input.getBytes(StandardCharsets.UTF_8));
        // finish flushes the last compressed block into bytesOut; without it the output would be
        // truncated.
        deflatedStream.finish();
        return base64encoder(bytesOut.toByteArray());
    }

    /**
     * Base64 decode and inflate response
     * @param input
     * @return INFLATED and DECODED content
     */
    public static String base64decodedInflated(String input) {
        // An empty input is returned unchanged, before any decoding.
        if(input.isEmpty()){
            return  input;
        }
        byte[] decoded = org.apache.commons.codec.binary.Base64.decodeBase64(toBytesUtf8(input));
        // nowrap matches the headerless DEFLATE data written by deflatedBase64encoded.
        Inflater decompresser = new Inflater(true);
        try {
            decompresser.setInput(decoded);
            byte[] result = new byte[1024];
            ByteArrayOutputStream inflated = new ByteArrayOutputStream();
            while (!decompresser.finished()) {
                int resultLength = decompresser.inflate(result);
                // Without this check, truncated data would make inflate return zero forever and
                // the loop would never end.
                if (resultLength == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                    throw new DataFormatException("Incomplete deflated data");
                }
                inflated.write(result, 0, resultLength);
            }
            return new String(inflated.toByteArray(), "UTF-8");
        } catch (Exception exp) {
            // If the data is not deflated, the plain base64-decoded bytes are returned as text in
            // the platform charset. This lets POST-binding payloads, which are only
            // base64-encoded, come back as XML too.
            return new String(decoded);
        } finally {
            // end releases the Inflater's native memory on every path, including the fallback.
            decompresser.end();
        }
    }

    /**
     * Load the XML document in a secure way (XXE)
     * @param xml
     * @return Document, null if there was an error
     */
    public static Document loadXML(String xml) {
        try {
            // Any input containing an ENTITY declaration is rejected before parsing. Such input, a
            // null input or a parse error all produce null.
            if (xml.contains("<!ENTITY")) {
                throw new Exception("Detected use of ENTITY in XML, disabled to prevent XXE/XEE attacks");
            }
            return convertStringToDocument(xml);
        } catch (Exception exp) {
            logger.log(Level.FINE, "Load XML error: " + exp.getMessage(), exp);
            return null;
        }
    }
    /**
     * Encode data using the Base64 algorithm and does not add any line break
     *
     * @param input
     * @return String Base64 encoded data
     */
    public static String base64encoder(String input) {
        // Encodes the UTF-8 bytes of the string; commons-codec's encodeBase64 adds no line breaks.
        return base64encoder(toBytesUtf8(input));
    }
    private static String base64encoder(byte[] input) {
        // Shared by signAndBase64 and deflatedBase64encoded, so their output has no line breaks
        // either.
        return toStringUtf8(org.apache.commons.codec.binary.Base64.encodeBase64(input));
    }
    private static byte[] toBytesUtf8(String str) {
        try {
            return str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException exp) {
            throw new IllegalStateException(exp);
        }
    }
    /**
     * Takes uRL string and encodes it with the URL encoding
     * @param input
     * @return
     */
    public static String urlEncoder(String input) {
        // Applies form encoding in UTF-8, so a space becomes a plus sign. A null input returns
        // null instead of throwing.
        if (input != null) {
            try {
               return URLEncoder.encode(input, "UTF-8");
            } catch (UnsupportedEncodingException exp) {
               logger.log(Level.SEVERE, "URL encoder error :: ", exp);
               throw new IllegalArgumentException(exp);
            }
        }
        return null;
    }
     /**
     * Takes a base64 string and decodes it
     * @param input
     * @return byte[]
     */
    public static byte[] base64decoder(String input) {
        // Decodes the UTF-8 bytes of the input with commons-codec, which skips characters outside
        // the base64 alphabet rather than failing on them.
        return org.apache.commons.codec.binary.Base64.decodeBase64(toBytesUtf8(input));
    }

    /**
     * Verifies a signature over the platform-charset bytes of signedQuery with the certificate's
     * public key. The algorithm is mapped from the signature algorithm URI. Every exception,
     * including the declared checked ones, is logged and the result is false.
     */
    public static Boolean validateBinarySignature(String signedQuery, byte[] signature, X509Certificate cert, String signAlg) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException {
        Boolean valid = false;
        java.security.Signature sig;
        try {
            Init.init();
            String convertedSigAlg = signatureAlgConversion(signAlg);
            sig = java.security.Signature.getInstance(convertedSigAlg);
            sig.initVerify(cert.getPublicKey());
            sig.update(signedQuery.getBytes());
            valid = sig.verify(signature);

        } catch (Exception exp) {
            logger.log(Level.WARNING, "Error executing validateSign: " + exp.getMessage(), exp);
        }
        return valid;
    }

    /**
     * Maps XML signature URIs to JCA names; for example, the rsa-sha384 URI becomes SHA384withRSA.
     * A null or unrecognized URI falls back to SHA1withRSA.
     */
    private static String signatureAlgConversion(String sign) {
        String convertedSignatureAlg = "";
        if (sign == null) {
            convertedSignatureAlg = "SHA1withRSA";
        } else if (sign.equals("http://www.w3.org/2000/09/xmldsig#dsa-sha1")) {
            convertedSignatureAlg = "SHA1withDSA";
        } else if (sign.equals("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256")) {
            convertedSignatureAlg = "SHA256withRSA";
        } else if (sign.equals("http://www.w3.org/2001/04/xmldsig-more#rsa-sha384")) {
            convertedSignatureAlg = "SHA384withRSA";
        } else if (sign.equals("http://www.w3.org/2001/04/xmldsig-more#rsa-sha512")) {
            convertedSignatureAlg = "SHA512withRSA";
        } else {
            convertedSignatureAlg = "SHA1withRSA";
        }
        return convertedSignatureAlg;
    }
    public static String formatDateTime(long timeInMillis) {
        // A new SimpleDateFormat is made on each call because that class is not thread-safe. The
        // pattern has seconds precision in UTC.
        Date date = new Date(timeInMillis);
        SimpleDateFormat sdf = new SimpleDateFormat(SAML20_DATE_FORMAT);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }
    public static Date parseDate(String source) throws ParseException {
        // Tries the millisecond pattern first. A value without fractional seconds fails that parse
        // and is then parsed with the seconds-only pattern, whose ParseException reaches the
        // caller.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(SAML_DATE_FORMAT);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.parse(source);
        } catch (ParseException pe) {
            SimpleDateFormat sdf = new SimpleDateFormat(SAML20_DATE_FORMAT);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.parse(source);
        }
    }
    public static java.sql.Timestamp getFormattedDate(Long time) {
        // time must be non-null: with null, dat stays null and the Timestamp construction below
        // throws.
        java.util.Date dat = null;
        if (time != null) {
            try {
                dat = new Date(time.longValue());
            } catch (Exception exp) {
                logger.log(Level.FINE, "getFormattedDate error: " + exp.getMessage(), exp);
            }
        }
        java.sql.Timestamp timestamp = new java.sql.Timestamp(dat.getTime());
        return timestamp;
    }

    public static Long getCurrentServerId(){
        // Finds this server's row by reducing the access URL to its origin and looking it up in
        // Ptrx_SamlServerInfo. Returns null when the server is not registered or the lookup fails.
        // Every Ptrx_SSOAuth query above filters on this id.
        try {
            String serverUrl = PersistenceHandler.getAccessURL();
            String accessUrl = SamlFactory.getSamlDataBuilder().extractOriginPartFromUrl(serverUrl);
            DataObject dataObject =PersistenceHandler.getObjects("Ptrx_SamlServerInfo","ACCESS_URL",accessUrl);
            if(!dataObject.containsTable("Ptrx_SamlServerInfo")){
                return null;
            }
            return dataObject.getFirstRow("Ptrx_SamlServerInfo").getLong("SERVER_ID");
        } catch (Exception exception) {
            logger.log(Level.SEVERE,"can't able to fetch");
        }
        return null;
    }
    /**
     * Runs the registration once for each organization through doThisForAllOrg; the lambda returns
     * null because it produces no value.
     */
    private static void registerSamlServerDetails() {
        try {
            OrganizationUtil.doThisForAllOrg(args -> {
                registerCurrentServerDetails();
                return null;
            });
        } catch (Exception exception) {
            logger.log(
                    Level.WARNING, "can't able to add current server in saml table, need to add manually using webapp",
                    exception);
        }
    }
    private static void registerCurrentServerDetails() {
        try {
            String serverUrl = PersistenceHandler.getAccessURL();
            URL urlObj = new URL(serverUrl == null ? "" : serverUrl);
            int port = urlObj.getPort();
            if (port == 443 || port == 80) {
                port = -1;
            }
            // Passing an empty file part leaves no trailing slash, which matches the origin form
            // used by the ACCESS_URL lookups.
            String accessUrl = new URL(urlObj.getProtocol(), urlObj.getHost(), port, "").toString();
            if (accessUrl.isEmpty()) {
                logger.warning("[saml-sso] failed to register current server, no access url found");
                return;
            }
            ServiceProvider serviceProvider = ServiceProvider.builder().server(SamlServer.builder().accessUrl(accessUrl).build()).build();
            ServiceProvider updateResult = SamlFactory.getSamlDataUpdateUtilIgnoreAuditingDecorator().upsetServiceProvider(serviceProvider);
            if (!updateResult.getUpdated()) {
                String reason = I18NUtil.getMsg("java.admin.saml_sso.saml_sp_added_reason", new String[]{updateResult.getServer().getAccessUrl()});
                PersistenceHandler.userAudit("System", "System", "localhost", AuditConstants.samlServiceProviderAdded, reason);
            }
        } catch (Exception exception) {
            logger.warning("[saml-sso] failed to register current, due to following exception, " + exception);
        }

    }

    public static String getConsumerPath() {
        return CONSUMER_PATH;
    }
    public static String getSingleLogOutPath() {
        return SLO_PATH;
    }

    /**
     * True only when the IdP recorded in the session has single logout enabled and is not set to
     * redirect to the home page after logout. The IdP's properties are found by the request's
     * origin together with that issuer.
     */
    public static boolean isSLOEnabledForCurrentIDP(HttpServletRequest request) {
        String spAccessUrl = SamlFactory.getSamlDataBuilder().extractOriginPartFromUrl(String.valueOf(request.getRequestURL()));
        String idpIssuer = String.valueOf(request.getSession().getAttribute("CURRENT_SAML_IDP_ISSUER"));
        if (spAccessUrl == null || idpIssuer == null) {
            return false;
        }
        IdentityProviderProperty identityProviderProperty =SamlFactory.getSamlDataFetchUtil().getIdentityProviderPropertyBySpAccessUrlAndIdpIssuer(spAccessUrl, idpIssuer);
        return !identityProviderProperty.isRedirectHomePageAfterLogout() && identityProviderProperty.isSloEnabled();
    }
    public static String getIdpLogoUrLFromIdpIssuer(String issuer){
        // Matching is case-insensitive on substrings and the first matching branch wins, so the
        // order of the checks matters. Issuers that match none of them get the generic SAML icon;
        // a null issuer throws.
        String idpIssuer = issuer.toLowerCase();
        String idpLogoUrl;
        if(idpIssuer.contains("okta")){
            idpLogoUrl = "/themes/passtrix/images/svg/saml-login-icon-okta.svg";
        } else if (idpIssuer.contains("microsoftonline") || idpIssuer.contains("windows")) {
            idpLogoUrl = "/themes/passtrix/images/svg/saml-login-icon-entra-id.svg";
        } else if (idpIssuer.contains("adfs")) {
            idpLogoUrl = "/themes/passtrix/images/svg/saml-login-icon-ms-adfs.svg";
        } else if (idpIssuer.contains("google")) {
            idpLogoUrl = "/themes/passtrix/images/svg/saml-login-icon-g-suite.svg";
        } else if (idpIssuer.contains("directory.zoho")) {
            idpLogoUrl = "/themes/passtrix/images/svg/saml-login-icon-directory.svg";
        } else {
            idpLogoUrl ="/themes/passtrix/images/svg/saml-login.svg";
        }
        return idpLogoUrl;
    }

    public static String getRandomIssuer() {
        // 31 hex characters from a fresh UUID, the same derivation getSPEntityId uses for a new
        // issuer.
        String token = generateAuthToken().substring(1,32);
        return token;
    }

    /**
     * Returns the message for the first other authentication mode found enabled, checked in a
     * fixed order. Returns empty when none is. An exception also produces a non-empty result, a
     * generic message, so an error is reported the same way as an enabled mode.
     */
    public static Optional<String> checkIfOtherAuthModeEnabled() {
        try {
            if(PMPUtils.isADEnabled()) {
                return Optional.of(I18NUserUtil.getMsg("jsp.admin.sso.ActiveDirEnabled"));
            } else if (PMPUtils.isRADIUSEnabled()) {
                return Optional.of(I18NUserUtil.getMsg("jsp.admin.sso.RadiusISEnabled"));
            } else if (PMPUtils.isLDAPEnabled()) {
                return Optional.of(I18NUserUtil.getMsg("jsp.admin.sso.LdapIsEnabled"));
            } else if (SmartCardUtils.isSmartCardEnabled()) {
                return Optional.of(I18NUserUtil.getMsg("jsp.importusers.RadiusHome.SmartCardIsEnabled"));
            } else if (PMPUtils.isAzureADEnabled()) {
                return Optional.of(I18NUserUtil.getMsg("jsp.admin.sso.AzureADEnabled"));
            }
        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Exception occurred while checking if other Auth enabled, during SAML", exception);
            return Optional.of(I18NUtil.getMsg("jsp.admin.sso.enable_disable_sso"));
        }
        return Optional.empty();
    }
}
