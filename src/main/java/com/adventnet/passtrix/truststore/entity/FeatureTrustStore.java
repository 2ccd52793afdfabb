/*
 * Holds the TLS trust setup for one feature: an optional trust manager read from a key store file,
 * a MergedTrustManager that combines it with the platform default, a CustomHostnameVerifier, and
 * an SSLContext built on the merged manager. The builder methods change this instance and return
 * it. They are meant to run in the order loadTrustStore, mergeTrustStoreWithDefault,
 * buildHostnameVerifier, buildSSLContext, because each later step reads the field an earlier step
 * set. Lombok generates accessors, toString and an equals/hashCode over the four instance fields.
 */
package com.adventnet.passtrix.truststore.entity;

import com.adventnet.passtrix.truststore.CustomHostnameVerifier;
import com.adventnet.passtrix.truststore.MergedTrustManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class FeatureTrustStore {
    private SSLContext sslContext;
    private MergedTrustManager mergedTrustManager;
    private X509TrustManager featureTrustManager;
    private HostnameVerifier hostnameVerifier;

    private static final Logger LOGGER = Logger.getLogger(FeatureTrustStore.class.getName());

    /**
     * An empty or null path is not an error: featureTrustManager is cleared, so the later merge
     * step uses only the platform default trust store.
     */
    public FeatureTrustStore loadTrustStore(String trustStorePath, char[] password, String storeType) throws Exception {
            if (trustStorePath == null || trustStorePath.trim().isEmpty()) {
                LOGGER.log(Level.SEVERE,"Trust store path is null or empty. So, load default trustStore.");
                this.featureTrustManager = null;
                return this;
            }

            // Validate inputs before attempting the load
            validateTrustStoreInputs(trustStorePath, password);

            LOGGER.log(Level.INFO, "Loading custom trust store from: {0}  type: {1}", new Object[]{trustStorePath, storeType});
            // loadTrustManagerFromStore either returns a manager or throws, so on this path
            // featureTrustManager is never left null.
            this.featureTrustManager = loadTrustManagerFromStore(trustStorePath, password, storeType);
            // Both derived fields are cleared after a new store is loaded, so their getters return
            // null until the merge and build steps run again, and no context built from an earlier
            // store is kept.
            this.sslContext = null;
            this.mergedTrustManager = null;
            return this;
    }

    public FeatureTrustStore mergeTrustStoreWithDefault() throws Exception {
        // With no custom manager loaded, null is passed, and MergedTrustManager treats it as an
        // empty list. Each call also loads the default trust manager afresh.
        this.mergedTrustManager = new MergedTrustManager(this.featureTrustManager != null ? Collections.singletonList(this.featureTrustManager) : null);
        return this;
    }

    public SSLContext buildSSLContext(String protocol,SecureRandom random) throws NoSuchAlgorithmException, KeyManagementException {
        // The protocol string goes straight to SSLContext.getInstance, so an unsupported name such
        // as a misspelt TLS version throws NoSuchAlgorithmException.
        SSLContext tempSslContext = SSLContext.getInstance(protocol);
        // No key managers are given, so this context presents no client certificate; a null random
        // lets the platform pick its default SecureRandom.
        tempSslContext.init(null, new TrustManager[]{this.mergedTrustManager}, random);
        // The field is assigned only after init succeeds, so a failed init leaves any earlier
        // context in place.
        this.sslContext = tempSslContext;
        return this.sslContext;
    }

    /**
     * This step does not depend on the loaded store; a null or empty list gives a verifier that
     * always delegates to the platform default.
     */
    public FeatureTrustStore buildHostnameVerifier(List<String> allowHostnames){
        this.hostnameVerifier = new CustomHostnameVerifier(allowHostnames);
        LOGGER.log(Level.INFO, "CustomHostnameVerifier built with allowed hostnames: {0}", allowHostnames);
        return this;
    }

    /**
     * The checks run in this order, so the first failing one decides the IllegalArgumentException
     * message; for example, a directory passes the exists check and fails at isFile. A non-empty
     * password is required here even though the KeyStore API accepts null.
     */
    private void validateTrustStoreInputs(String trustStorePath, char[] password) {
        File trustStoreFile = new File(trustStorePath);

        if (!trustStoreFile.exists()) {
            LOGGER.log(Level.SEVERE, "Trust store file does not exist: {0}", trustStorePath);
            throw new IllegalArgumentException("Trust store file does not exist: " + trustStorePath);
        }
        if (!trustStoreFile.isFile()) {
            LOGGER.log(Level.SEVERE, "Trust store path is not a file: {0}", trustStorePath);
            throw new IllegalArgumentException("Trust store path is not a file: " + trustStorePath);
        }
        if (!trustStoreFile.canRead()) {
            LOGGER.log(Level.SEVERE, "Trust store file is not readable: {0}", trustStorePath);
            throw new IllegalArgumentException("Trust store file is not readable: " + trustStorePath);
        }
        if (trustStoreFile.length() == 0) {
            LOGGER.log(Level.SEVERE, "Trust store file is empty: {0}", trustStorePath);
            throw new IllegalArgumentException("Trust store file is empty: " + trustStorePath);
        }
        if (password == null || password.length == 0) {
            LOGGER.log(Level.SEVERE, "Trust store password is null or empty for: {0}", trustStorePath);
            throw new IllegalArgumentException("Trust store password must not be null or empty");
        }
    }

    private static X509TrustManager loadTrustManagerFromStore(String path, char[] password, String storeType) throws Exception {
        KeyStore ks;
        try {
            ks = KeyStore.getInstance(storeType);
        } catch (KeyStoreException e) {
            LOGGER.log(Level.SEVERE,
                    "Unsupported trust store type ''{0}''. Supported types include JKS, PKCS12. Error: {1}",
                    new Object[]{storeType, e.getMessage()});
            throw e;
        }

        // try-with-resources closes the file stream whether or not the load succeeds.
        try (InputStream is = new FileInputStream(path)) {
            ks.load(is, password);
        } catch (FileNotFoundException e) {
            LOGGER.log(Level.SEVERE, "Trust store file not found: {0}. Error: {1}", new Object[]{path, e.getMessage()});
            throw e;
        } catch (IOException e) {
            // Distinguish between wrong password and corrupt/unreadable store
            String msg = e.getMessage();
            // The message text is matched only to choose a log wording, such as "password" for a
            // wrong password or "stream" for a bad format; the same IOException is rethrown in
            // every branch.
            if (msg != null && msg.toLowerCase().contains("password")) {
                LOGGER.log(Level.SEVERE, "Incorrect password for trust store: {0}. Error: {1}", new Object[]{path, msg});
            } else if (msg != null && msg.toLowerCase().contains("stream")) {
                LOGGER.log(Level.SEVERE, "Trust store file is corrupted or not in the expected format ''{0}'': {1}. Error: {2}", new Object[]{storeType, path, msg});
            } else {
                LOGGER.log(Level.SEVERE, "I/O error while reading trust store: {0}. Error: {1}", new Object[]{path, msg});
            }
            throw e;
        } catch (CertificateException e) {
            LOGGER.log(Level.SEVERE,"Trust store contains an invalid or unreadable certificate: {0}. Error: {1}", new Object[]{path, e.getMessage()});
            throw e;
        } catch (NoSuchAlgorithmException e) {
            LOGGER.log(Level.SEVERE,"Algorithm used to check the integrity of the trust store is not available: {0}. Error: {1}", new Object[]{path, e.getMessage()});
            throw e;
        }

        // Log the number of aliases loaded from the store
        LOGGER.log(Level.INFO, "Custom trust store loaded successfully: {0}. Aliases count: {1}", new Object[]{path, ks.size()});

        TrustManagerFactory tmf;
        try {
            tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The factory takes its trust anchors only from this custom store; the platform
            // defaults are added later through MergedTrustManager.
            tmf.init(ks);
        } catch (NoSuchAlgorithmException e) {
            LOGGER.log(Level.SEVERE, "Default TrustManagerFactory algorithm is not available. Error: {0}", e.getMessage());
            throw e;
        } catch (KeyStoreException e) {
            LOGGER.log(Level.SEVERE, "Failed to initialise TrustManagerFactory with trust store: {0}. Error: {1}", new Object[]{path, e.getMessage()});
            throw e;
        }

        // As in MergedTrustManager, the first X509TrustManager found is returned and other types
        // are ignored.
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }

        LOGGER.log(Level.SEVERE, "No X509TrustManager found in trust store: {0}. The trust store may be empty or contain only unsupported entries.", path);
        throw new IllegalStateException("No X509TrustManager found in custom trust store: " + path);
    }

}
