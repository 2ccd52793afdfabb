/*
 * Holds the shared protocol names and keystore type that FeatureTrustStoreData refers to; the
 * private constructor blocks instantiation.
 */
package com.adventnet.passtrix.truststore.entity;

public final class TrustStoreConstants {

    public static final String DEFAULT_TLS_PROTOCOL = "TLSv1.2";
    public static final String DEFAULT_SSL_PROTOCOL = "SSL";
    public static final String DEFAULT_STORE_TYPE = "JKS";


    //Prevent external instantiation of the class
    private TrustStoreConstants() {
    }
}
