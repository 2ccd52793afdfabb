/*
 * Combines the platform's default X.509 trust manager with an ordered list of extra trust
 * managers, and accepts a certificate chain if any one of them accepts it. The constructor loads
 * the default manager once and copies the given list into an unmodifiable list, so later changes
 * to the caller's list have no effect. Both check methods try the default manager first, then each
 * custom manager in order. If every manager rejects the chain, they rethrow the default manager's
 * exception. getAcceptedIssuers joins the issuers of all managers.
 */
package com.adventnet.passtrix.truststore;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MergedTrustManager implements X509TrustManager {

    private static final Logger LOGGER = Logger.getLogger(
            MergedTrustManager.class.getName()
    );

    private final X509TrustManager defaultTrustManager;
    private final List<X509TrustManager> customTrustManagers;

    /**
     * A null list is treated as no custom managers, so the instance then accepts exactly what the
     * default trust manager accepts; any failure while loading the default manager is thrown from
     * here.
     */
    public MergedTrustManager(List<X509TrustManager> customTrustManagers) throws Exception {
        this.defaultTrustManager   = loadDefaultTrustManager();
        this.customTrustManagers   = customTrustManagers != null
                ? Collections.unmodifiableList(new ArrayList<X509TrustManager>(customTrustManagers))
                : Collections.<X509TrustManager>emptyList();

        LOGGER.log(
                Level.INFO,
                "MergedTrustManager initialised. Custom trust managers count: {0}",
                this.customTrustManagers.size()
        );
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        try {
            // Only a CertificateException leads to the fallback below; any other exception from
            // the default manager propagates unchanged.
            defaultTrustManager.checkClientTrusted(chain, authType);
        } catch (CertificateException e) {
            LOGGER.log(Level.FINE, "Default trust manager rejected client certificate, falling back to custom", e);
            for (X509TrustManager customTm : customTrustManagers) {
                try {
                    customTm.checkClientTrusted(chain, authType);
                    // The first custom manager that accepts the chain ends the check successfully,
                    // and the later ones are not consulted.
                    return;
                } catch (CertificateException ce) {
                    LOGGER.log(Level.FINE, "A custom trust manager rejected client certificate, trying next", ce);
                }
            }
            // Reached when every custom manager rejected the chain or the list is empty; the
            // default manager's exception is rethrown, not the last custom one's.
            throw e;
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        try {
            defaultTrustManager.checkServerTrusted(chain, authType);
            return;

        } catch (CertificateException e) {
            LOGGER.log(Level.FINE, "Default trust manager rejected server certificate, falling back to custom", e);
            for (X509TrustManager customTm : customTrustManagers) {
                try {
                    customTm.checkServerTrusted(chain, authType);
                    return;
                } catch (CertificateException ce) {
                    LOGGER.log(Level.FINE, "A custom trust manager rejected server certificate, trying next", ce);
                }
            }
            throw e;
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Copied into an ArrayList because Arrays.asList is fixed-size and addAll on it would
        // throw; an issuer present in both stores is listed twice, since nothing removes
        // duplicates.
        List<X509Certificate> all = new ArrayList<X509Certificate>(
                Arrays.asList(defaultTrustManager.getAcceptedIssuers())
        );
        for (X509TrustManager customTm : customTrustManagers) {
            all.addAll(Arrays.asList(customTm.getAcceptedIssuers()));
        }
        return all.toArray(new X509Certificate[0]);
    }

    private static X509TrustManager loadDefaultTrustManager() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm()
        );
        // A null KeyStore makes the factory fall back to the platform's default trust store.
        tmf.init((KeyStore) null);
        // The first X509TrustManager the factory returns is used, and other TrustManager types are
        // skipped.
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new IllegalStateException(
                "No X509TrustManager found in the default TrustManagerFactory"
        );
    }
}
