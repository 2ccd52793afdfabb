package com.adventnet.passtrix.ed;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProductUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.adventnet.persistence.PersistenceInitializer;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.SecretKey;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class provides internal API's for performing operations related to PassTrix
 */
public class PassTrixOnPremUtil {

    private static final Logger LOGGER = Logger.getLogger(PassTrixOnPremUtil.class.getName());

    public static void storeBackupCustomMasterKey(char[] customCryptoKey) throws Exception {
        // The product home falls back from server.home to server.dir to user.dir. The same lookup
        // is repeated in the other methods that locate conf files.
        String productHome = System.getProperty("server.home", System.getProperty("server.dir", System.getProperty("user.dir")));
        String customKeyFilePath = productHome + File.separator + "conf" + File.separator + "custom_key.key";

        try {
            // The path is resolved to its canonical form before the file is tested for existence
            // and written.
            File customKeyFile = new File(customKeyFilePath).getCanonicalFile();

            // Retrieve string from the property file and append it with '#'
            if (customKeyFile.exists()) {
                StringBuilder fileBuffer = new StringBuilder();

                try (BufferedReader fileReader = new BufferedReader(new FileReader(customKeyFile))) {
                    String line;

                    // Reading stops at the first line that PMPUtils.isValid does not accept. Any
                    // lines after that point are not carried into the rewritten file.
                    while (PMPUtils.isValid(line = fileReader.readLine())) {
                        // Every existing line is kept but commented out, so only the newly
                        // appended CUSTOMENCRYPTIONKEY stays active. For example,
                        // "CUSTOMENCRYPTIONKEY=abc" becomes "#CUSTOMENCRYPTIONKEY=abc", and a line
                        // that already starts with '#' is left as is.
                        line = line.startsWith("#") ? line : "#" + line;
                        fileBuffer.append(line).append("\n");
                    }

                    //Write a time stamp
                    fileBuffer.append("#").append(new Date()).append("\n");

                    //Append Custom Encryption Key
                    fileBuffer.append("CUSTOMENCRYPTIONKEY=").append(customCryptoKey);
                }

                // Write & reset the File
                try (FileWriter fileWriter = new FileWriter(customKeyFile, false)) {
                    // The whole buffer is built before the file is reopened. Opening the writer
                    // with append=false truncates the file, so opening it before reading would
                    // lose the old content.
                    fileWriter.write(fileBuffer.toString());
                    fileWriter.flush();
                }
            } else {
                try (BufferedWriter fileWriter = new BufferedWriter(new FileWriter(customKeyFile))) {
                    Properties properties = new Properties();
                    // This branch goes through Properties.store, which escapes the value and
                    // writes a date comment header even though the comment is null. The
                    // existing-file branch writes the key characters raw and with no trailing
                    // newline.
                    properties.setProperty("CUSTOMENCRYPTIONKEY", PassTrixEncryptionManager.convertCharArrToString.apply(customCryptoKey));
                    properties.store(fileWriter, null);
                }
            }
        } catch (IOException exception) {
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
            String errorMessage = "Error in opening " + customKeyFilePath;
            ConsoleOut.println(errorMessage);
            throw new Exception(errorMessage);
        }
    }

    /**
     * Updates the database params file with the given key and value. Every
     * line holding the key, commented out or not, is replaced by a single
     * "key=value" line; if the key is not present it is appended.
     * For example, if the current content of the file is, <br>
     * TTKED=false <br>
     * DBNAME=pmp <br> <br>
     * KEY:TTKED and VALUE: true are supplied as input then the modified file
     * content will look as, <br>
     * TTKED=true <br>
     * DBNAME=pmp <br><br>
     *
     * @param key
     *            - name of the key whose value is to modified or completely new
     *            key to add.
     * @param value
     *            - value to be set for the key
     * @return - true once the file has been processed; errors while
     *         rewriting the file are only logged
     * @throws IOException If any I/O error occurs
     */
    public static boolean updateDatabaseParamsFile(String key, String value) throws IOException {
        String absoluteFilePath = PersistenceInitializer.getDBParamsFilePath();
        return updateDatabaseParamsFile(key, value, absoluteFilePath);
    }

    public static boolean updateDatabaseParamsFile(String key, String value, String absoluteFilePath) throws IOException {
        File databaseParamsFile = new File(absoluteFilePath);
        if (!databaseParamsFile.exists()) {
            throw new FileNotFoundException("Specified File Not Found :: ["
                    + absoluteFilePath + "]");
        }
        try {
            StringBuilder fileBuffer = new StringBuilder();

            try (BufferedReader bufferedReader = new BufferedReader(new FileReader(databaseParamsFile))) {
                boolean keyFound = false;
                String line;

                while ((line = bufferedReader.readLine()) != null) {
                    // Lines are trimmed before they are matched and written back, so any leading
                    // or trailing whitespace in the file is lost on every update.
                    line = line.trim();

                    // The key is placed in a regular expression as it stands. A line matches when
                    // it has any number of leading '#', then the key, then '=' or a space. With
                    // key TTKED, "TTKED=false" and "#TTKED true" both match, but "TTKEDX=1" does
                    // not. Any regex metacharacters in the key keep their regex meaning.
                    if (line.matches("(#*)(" + key + ")([= ]).*")) {
                        // Only the first matching line becomes "key=value". Later matches,
                        // including commented-out copies, are dropped from the rewritten file.
                        if (!keyFound) {
                            fileBuffer.append(key).append("=").append(value).append("\n");
                            keyFound = true;
                        }

                        continue;
                    }

                    fileBuffer.append(line).append("\n");
                }

                if (!keyFound) {
                    fileBuffer.append(key).append("=").append(value).append("\n");
                }
            }

            // Write the File
            try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(databaseParamsFile))) {
                bufferedWriter.write(fileBuffer.toString());
            }
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
        }

        // This is true even when reading or writing failed. Those errors are only logged, so
        // callers cannot tell from the result that the file was left unchanged.
        return true;
    }
    
    public static void decryptServerKeystorePassword() {
        String productHome = System.getProperty("server.home", System.getProperty("server.dir", System.getProperty("user.dir")));
        String serverConfigFilePath = productHome + File.separator + "conf" + File.separator + "server.xml";

        try {
            Document documentTree = SecurityUtil.getDocumentBuilder().parse(serverConfigFilePath);
            Element rootElement = documentTree.getDocumentElement();
            NodeList ConnectorNodeList = rootElement.getElementsByTagName("Connector");

            for (int i = 0; i < ConnectorNodeList.getLength(); i++) {
                Element element = (Element) ConnectorNodeList.item(i);
                if (element == null) {
                    continue;
                }

                String keyStorePassword = element.getAttribute("keystorePass");
                // A missing attribute reads as an empty string and parseBoolean treats it as
                // false, so that connector is left untouched.
                boolean isKeystorePassEncrypted = Boolean.parseBoolean(element.getAttribute("keystorePassEncrypted"));

                if (isKeystorePassEncrypted) {
                    element.setAttribute("keystorePass", PasstrixCryptoUtil.decryptStandAlone(keyStorePassword));
                    // The flag is reset so that a later encryptServerKeystorePassword run encrypts
                    // this password again.
                    element.setAttribute("keystorePassEncrypted", "false");
                }
            }

            try (BufferedWriter fileWriter = new BufferedWriter(new FileWriter(serverConfigFilePath))) {
                Properties fileProperties = new Properties();
                fileProperties.put("indent", "yes");
                fileProperties.put("encoding", "ISO-8859-1");
                fileProperties.put("method", "xml");

                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.setOutputProperties(fileProperties);
                transformer.transform(new DOMSource(rootElement), new StreamResult(fileWriter));
            }
        } catch (Exception exception) {
            // Failures are only logged, at INFO level. This method never throws, and server.xml
            // may not have been rewritten.
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }
    
    public static void validateServerKeyStore() throws Exception {
        String productHome = System.getProperty("server.home", System.getProperty("server.dir", System.getProperty("user.dir")));
        String serverConfigFilePath = productHome + File.separator + "conf" + File.separator + "server.xml";

        try {
            Document documentTree = SecurityUtil.getDocumentBuilder().parse(serverConfigFilePath);
            Element rootElement = documentTree.getDocumentElement();
            NodeList ConnectorNodeList = rootElement.getElementsByTagName("Connector");

            for (int i = 0; i < ConnectorNodeList.getLength(); i++) {
                Element element = (Element) ConnectorNodeList.item(i);

                String keystoreFile = element.getAttribute("keystoreFile");
                String keystoreType = element.getAttribute("keystoreType");
                String keystorePassword = element.getAttribute("keystorePass");
                boolean isKeystorePassEncrypted = Boolean.parseBoolean(element.getAttribute("keystorePassEncrypted"));

                if(isKeystorePassEncrypted) {
                    keystorePassword = PasstrixCryptoUtil.decryptStandAlone(keystorePassword);
                }

                // Connectors without a keystoreFile or a password are skipped and never loaded.
                if (!keystoreFile.isEmpty() && !keystorePassword.isEmpty()) {
                    // keystoreFile is resolved relative to the product home, not the working
                    // directory.
                    InputStream keystoreFileStream = Files.newInputStream(new File(productHome + File.separator + keystoreFile).toPath());

                    // An empty keystoreType defaults to JKS, matching getServerKeyStorageType.
                    KeyStore keystore = KeyStore.getInstance(keystoreType.isEmpty() ? "JKS" : keystoreType);

                    try {
                        // Loading with the password checks both that the file is readable and that
                        // the password is correct. Either failure aborts startup through the
                        // rethrow below.
                        keystore.load(keystoreFileStream, keystorePassword.toCharArray());
                    } catch (Exception exception) {
                        LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
                        com.adventnet.tools.prevalent.ConsoleOut.println("Update your server configuration with proper keystore");
                        throw new Exception("Unable to start server" + exception.getMessage());
                    }
                }
            }
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
            // Errors from the inner catch also pass through here, so they are logged a second time
            // before being rethrown.
            throw exception;
        }
    }

    /**
     * Encrypts the server's keystore password shown in the
     * $PRODUCT_HOME/conf/server.xml. Once the password is encrypted, the keystore
     * attribute "keystorePassEncrypted" will be marked as "true"
     */
    public static void encryptServerKeystorePassword() {
        // A null key selects the encryptStandAlone overload that takes no key.
        encryptServerKeystorePassword(null);
    }

    public static void encryptServerKeystorePassword(SecretKey encryptionKey) {
        String productHome = System.getProperty("server.home", System.getProperty("server.dir", System.getProperty("user.dir")));
        String serverConfigFilePath = productHome + File.separator + "conf" + File.separator + "server.xml";

        try {
            Document documentTree = SecurityUtil.getDocumentBuilder().parse(serverConfigFilePath);
            Element rootElement = documentTree.getDocumentElement();
            NodeList ConnectorNodeList = rootElement.getElementsByTagName("Connector");

            for (int i = 0; i < ConnectorNodeList.getLength(); i++) {
                Element element = (Element) ConnectorNodeList.item(i);

                String keyStorePassword = element.getAttribute("keystorePass");
                String keystorePassEncrypted = element.getAttribute("keystorePassEncrypted");

                // Only the exact string "true" counts as already encrypted, whereas decryption
                // uses parseBoolean, which ignores case. A missing attribute reads as an empty
                // string, so that connector's keystorePass, even an empty one, is encrypted and
                // flagged.
                if (!"true".equals(keystorePassEncrypted)) {
                    element.setAttribute("keystorePass",
                            (encryptionKey != null ? PasstrixCryptoUtil.encryptStandAlone(keyStorePassword, encryptionKey): PasstrixCryptoUtil.encryptStandAlone(keyStorePassword)));
                    element.setAttribute("keystorePassEncrypted", "true");
                }
            }

            try (BufferedWriter fileWriter = new BufferedWriter(new FileWriter(serverConfigFilePath))) {
                Properties fileProperties = new Properties();
                fileProperties.put("indent", "yes");
                fileProperties.put("encoding", "ISO-8859-1");
                fileProperties.put("method", "xml");

                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.setOutputProperties(fileProperties);
                transformer.transform(new DOMSource(rootElement), new StreamResult(fileWriter));
            }
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

    public static String getMasterKeyFileName() {
        // The order matters: a PAM edition gets pam360_key.key even when KMP standalone is also
        // set, and pmp_key.key is used only when no check matches.
        if (FeatureEditionMapper.isPAM()) {
            return "pam360_key.key";
        } else if (StandAloneUtils.isKMPStandalone) {
            return "kmp_key.key";
        } else if (FeatureEditionMapper.isRAMOnly()) {
            return "amp_key.key";
        }

        return "pmp_key.key";
    }

    /**
     * Writes the master key file path inside the newly provided directory to
     * $PRODUCT_HOME/conf/manage_key.conf and audits the change.
     *
     * @param masterKeyFilePath
     *            - New MasterKey File location
     * @param loginUser
     *            - Name of the user logging in
     * @param ipAddress
     *            - IP Address of the requested User
     */
    public static void updateManageKeyConf(String masterKeyFilePath, String loginUser, String ipAddress) {
        try {
            // A null directory writes nothing and records no audit entry.
            if (masterKeyFilePath != null) {
                masterKeyFilePath = masterKeyFilePath + File.separator + getMasterKeyFileName();

                String manageKeyConfPath = System.getProperty("server.home", System.getProperty("server.dir", System.getProperty("user.dir"))) + File.separator + "conf" + File.separator + "manage_key.conf";

                try (BufferedWriter fileWriter = new BufferedWriter(new FileWriter(manageKeyConfPath))) {
                    // A relative directory is made absolute against the working directory and
                    // normalized before it is stored.
                    fileWriter.write(Paths.get(masterKeyFilePath).toAbsolutePath().normalize().toString());
                }

                // The audit entry is written only after manage_key.conf has been written; a write
                // failure skips it.
                PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.encryptionKeyLocationChanged);
            }
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
        }
    }

    public static String getServerKeyStorageType() {
        // An empty attribute table, or a connector with no keystoreType, gives "JKS".
        return (String) getServerConfigurationProperties().getOrDefault("keystoreType", "JKS");
    }

    public static boolean isServerKeyStoreEncrypted() {
        // The string is parsed with parseBoolean, so "TRUE" also counts as encrypted here.
        return Boolean.parseBoolean((String) getServerConfigurationProperties().getOrDefault("keystorePassEncrypted", "false"));
    }

    /**
     * Update Keystore file & Keystore password in the $PRODUCT_HOME/conf/server.xml.
     *
     * @param keystoreFile
     *            Keystore File
     * @param keystorePass
     *            Keystore Password
     * @param keystoreType
     *            Keystore Type
     * @param port
     *            Port
     */

    public static void updateServerConfiguration(String keystoreFile, String keystorePass, String keystoreType, String port) {
        String productHome = System.getProperty("server.home", System.getProperty("server.dir", System.getProperty("user.dir")));
        String serverConfigFilePath = productHome + File.separator + "conf" + File.separator + "server.xml";

        try {
            Document documentTree = SecurityUtil.getDocumentBuilder().parse(serverConfigFilePath);
            Element rootElement = documentTree.getDocumentElement();
            NodeList ConnectorNodeList = rootElement.getElementsByTagName("Connector");

            for (int i = 0; i < ConnectorNodeList.getLength(); i++) {
                Element element = (Element) ConnectorNodeList.item(i);

                // Only connectors whose SSLEnabled is exactly "true" are changed.
                if (element == null || !"true".equals(element.getAttribute("SSLEnabled"))) {
                    continue;
                }

                // The port is not changed on connectors that require client authentication, so
                // such a connector keeps its own port.
                if (port != null && !"true".equals(element.getAttribute("clientAuth"))) {
                    element.setAttribute("port", port);
                }

                if (keystoreFile != null) {
                    element.setAttribute("keystoreFile", keystoreFile);
                }

                if (keystorePass != null) {
                    // The password is always stored encrypted with the default standalone key. A
                    // null argument leaves that attribute as it is.
                    element.setAttribute("keystorePass", PasstrixCryptoUtil.encryptStandAlone(keystorePass));
                }

                if (keystoreType != null) {
                    element.setAttribute("keystoreType", keystoreType);
                }
            }

            try (BufferedWriter fileWriter = new BufferedWriter(new FileWriter(serverConfigFilePath))) {
                Properties fileProperties = new Properties();
                fileProperties.put("indent", "yes");
                fileProperties.put("encoding", "ISO-8859-1");
                fileProperties.put("method", "xml");

                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.setOutputProperties(fileProperties);
                transformer.transform(new DOMSource(rootElement), new StreamResult(fileWriter));
            }
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
        }
    }

    /**
     * Loads the DE class specified in the pmped.conf file.
     *
     * @return the instance of DE Class
     * @throws Exception if not found or error in instance creation
     */
    public static PMPEncryptDecrypt loadCryptographyClassFromConf() throws Exception {
        try {
            // The class name comes from EDCLASS and is loaded through the context class loader.
            // newInstance needs an accessible no-argument constructor.
            Object currentCryptographyClass = Thread.currentThread().getContextClassLoader().loadClass(getCryptographyClassNameFromConf()).newInstance();

            // The type is checked only after the object has been constructed, so constructor side
            // effects happen even for a class that is rejected.
            if (!(currentCryptographyClass instanceof PMPEncryptDecrypt)) {
                throw new Exception("Not a valid implementation Class for PMPEncryptDecrypt interface");
            }

            return (PMPEncryptDecrypt) currentCryptographyClass;
        } catch (ClassNotFoundException exception) {
            ConsoleOut.println("\n Error : Place the jar file inside <PMP_HOME>/lib folder\n");
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
            throw exception;
        }
    }

    /**
     * Returns the DE class name specified in the pmped.conf file.
     *
     * @return the class name of DE Class
     * @throws Exception if not found
     */
    public static String getCryptographyClassNameFromConf() throws Exception {
        String cryptographyClassName;

        try {
            Properties props = new Properties();
            String filePath = System.getProperty("server.home", System.getProperty("server.dir", System.getProperty("user.dir"))) + File.separator + "conf" + File.separator + "pmped.conf";
            props.load(Files.newInputStream(new File(filePath).getCanonicalFile().toPath()));
            // A pmped.conf without EDCLASS returns null rather than throwing.
            cryptographyClassName = props.getProperty("EDCLASS");
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception while getting PMPED Class Name. " + exception.getMessage(), exception);
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
            throw exception;
        }

        return cryptographyClassName;
    }


    /**
     * Returns PrivateKey from the File
     * throws {@link Exception}
     */
    static PrivateKey readMasterPrivateKey() throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // The stored private key must be RSA in PKCS#8 encoding.
        return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(readMasterPrivateKeyBytes()));
    }

    /**
     * Returns Public Key from the File
     * throws {@link Exception}
     */
    static PublicKey readMasterPublicKey() throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // The stored public key must be RSA in X.509 SubjectPublicKeyInfo encoding.
        return keyFactory.generatePublic(new X509EncodedKeySpec(readMasterPublicKeyBytes()));
    }

    /**
     * Retrieves the MasterPrivateKey from the File.
     *
     * @return the private key
     * throws Exception if any Exception occurs reading Key
     */
    public static byte[] readMasterPrivateKeyBytes() throws Exception {
        // The basic Base64 decoder rejects line breaks and spaces, so the property must hold one
        // unbroken Base64 string. Otherwise decode throws IllegalArgumentException.
        return Base64.getDecoder().decode(
                PassTrixEncryptionManager.convertCharArrToString.apply(readMasterKeyConf("MASTERPRIVATEKEY", PassTrixEncryptionManager.getMasterKeyFilePath()))
        );
    }

    /**
     * Retrieves the MasterPublicKey key from the File.
     *
     * @return the public key in byte array
     * throws Exception if any Exception occurs reading Key
     */
    public static byte[] readMasterPublicKeyBytes() throws Exception {
        return Base64.getDecoder().decode(
                PassTrixEncryptionManager.convertCharArrToString.apply(readMasterKeyConf("MASTERPUBLICKEY", PassTrixEncryptionManager.getMasterKeyFilePath()))
        );
    }

    /**
     * Retrieves MasterKey as a character array from the master key file.
     * When custom cryptography is used, the key is taken from the custom
     * encrypt/decrypt implementation instead.
     *
     * @return the master key in character array
     * @throws Exception if any Exception occurs reading Key
     */
    public static char[] readMasterEncryptionKey() throws Exception {
        return readMasterEncryptionKey(PassTrixEncryptionManager.getMasterKeyFilePath());
    }

    /**
     * Returns MasterKey as a KeyPair
     * throws {@link Exception}
     */
    public static KeyPair readMasterKeyPair() throws Exception {
        return new KeyPair(readMasterPublicKey(), readMasterPrivateKey());
    }


    /**
     * Retrieves Old MasterKey as a String.
     *
     * @return the old master key
     * @throws Exception if any Exception occurs reading Key
     */
    @Deprecated
    public static String readOldMasterEncryptionKey() throws Exception {
        // Custom EncryptDecrypt Scheme Check
        if (PassTrixEncryptionManager.isCustomCryptographyUsed()) {
            return ((PMPAPI.getInstance(true)).getPMPED()).getPmp32BitKey();
        }

        return PassTrixEncryptionManager.convertCharArrToString.apply(readMasterKeyConf("ENCRYPTIONKEY", PassTrixEncryptionManager.getMasterKeyFilePath()));
    }

    /**
     * Retrieves the masterKey from the File.
     *
     * @param filePath, path of KeyFile
     * @return the master key
     * @throws Exception if any Exception occurs reading Key
     */
    public static char[] readMasterEncryptionKey(String filePath) throws Exception {
        // Custom EncryptDecrypt Scheme Check
        if (PassTrixEncryptionManager.isCustomCryptographyUsed()) {
            // When custom cryptography is used, the filePath argument is ignored and the key comes
            // from the PMPED implementation.
            return ((PMPAPI.getInstance(true)).getPMPED()).getPmp32BitKey().toCharArray();
        }

        // This returns the same MASTERPRIVATEKEY property that readMasterPrivateKeyBytes decodes,
        // as the raw Base64 characters.
        return readMasterKeyConf("MASTERPRIVATEKEY", filePath);
    }

    public static char[] readMasterKeyConf(String masterKeyAlias, String keyFilePath) throws Exception {
        try {
            Properties properties = new Properties();

            try (InputStream fileStream = Files.newInputStream(new File(keyFilePath).toPath())) {
                properties.load(fileStream);
            }

            String masterKeyValue = properties.getProperty(masterKeyAlias);
            char[] masterKey = masterKeyValue != null ? masterKeyValue.toCharArray() : null;
            // A property that is missing, or that PMPUtils.isValid rejects, is reported on the
            // console and raised as an exception; null is never returned.
            if (masterKey == null || !PMPUtils.isValid(masterKey)) {
                String errorMessage = "Error: Improper "
                        + ProductUtil.getProductName()
                        + " encryption key file. " + masterKeyAlias
                        + " property is not available in " + keyFilePath;
                ConsoleOut.println(errorMessage);
                throw new Exception(errorMessage);
            }
            return masterKey;
        } catch (IOException exception) {
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);

            ConsoleOut.println("Error: " + ProductUtil.getProductName() + " encryption key is not available in " + keyFilePath);

            throw new Exception(ProductUtil.getProductName() + " encryption key is not available in " + keyFilePath);
        }
    }

    /**
     * Retrieves Properties that are set to the key connector in server.xml file
     *
     * @return the attributes of the first connector whose clientAuth is "false"
     *         or "want"; empty if none is found or the file cannot be read
     */
    public static Hashtable getServerConfigurationProperties() {
        Hashtable serverConfigurationProperties = new Hashtable();
        // This path is resolved against the process working directory rather than server.home,
        // unlike the other methods here. It only finds server.xml when the process runs from a
        // directory next to conf.
        String serverConfigFilePath = ".." + File.separator + "conf" + File.separator + "server.xml";

        try {
            // Read the server.xml file
            XMLDataReader xmlReader;

            try (FileInputStream fileStream = new FileInputStream(serverConfigFilePath)) {
                xmlReader = new XMLDataReader(fileStream);

                Vector<XMLNode> rootNodes = xmlReader.getRootChildNodes();
                Vector<XMLNode> childNodes = new Vector();

                // Fetch the service node
                for (XMLNode node : rootNodes) {
                    // Only the first Service element is searched. If there is none, no connector
                    // is examined and the result stays empty.
                    if (node != null && node.getNodeName() != null && "Service".equalsIgnoreCase(node.getNodeName())) {
                        childNodes = node.getChildNodes();
                        break;
                    }
                }

                // Iterate through the service node to fetch connectors node
                for (XMLNode node : childNodes) {
                    if (node != null && node.getNodeName() != null && "Connector".equalsIgnoreCase(node.getNodeName())) {
                        // The first connector whose clientAuth is exactly "false" or "want"
                        // supplies the attributes. Connectors with clientAuth "true", or with no
                        // clientAuth, are skipped.
                        if ("false".equals(node.getAttribute("clientAuth")) || "want".equals(node.getAttribute("clientAuth"))) {
                            serverConfigurationProperties =
                                    node.getAttributeList();
                            break;
                        }
                    }
                }
            }
        } catch (Exception exception) {
            // Any failure leaves the table empty, so getServerKeyStorageType falls back to "JKS"
            // and isServerKeyStoreEncrypted to false.
            LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
        }

        return serverConfigurationProperties;
    }
}
