/*
 * Each constant bundles the TLS settings that one feature uses: a feature name, a protocol, a
 * keystore path and password, a store type, a random source and the host names it accepts. The
 * constructor stores the values once, and the class-level Lombok @Getter gives every field a
 * getter. Callers read settings through the constant, e.g. HTTPS_GATEWAY_FEATURE.getProtocol()
 * gives TrustStoreConstants.DEFAULT_SSL_PROTOCOL.
 */
package com.adventnet.passtrix.truststore.entity;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
public enum FeatureTrustStoreData {

    /**
     * The two constants differ only in feature name, and each one creates its own SecureRandom
     * when the enum class is first loaded.
     */
    DEFAULT_FEATURE(
            "DEFAULT_TRUSTSTORE",
            TrustStoreConstants.DEFAULT_SSL_PROTOCOL,
            "",
            "",
            TrustStoreConstants.DEFAULT_STORE_TYPE,
            new SecureRandom(),
            Collections.singletonList("localhost")
    ),

    HTTPS_GATEWAY_FEATURE(
            "HTTPS_GATEWAY",
            TrustStoreConstants.DEFAULT_SSL_PROTOCOL,
            "",
            "",
            TrustStoreConstants.DEFAULT_STORE_TYPE,
            new SecureRandom(),
            Collections.singletonList("localhost")
    );

    private String featureName;
    private String protocol;
    private String keyStorePath;
    private String keyStorePassword;
    private String storeType;
    private SecureRandom random;
    /**
     * Built with Collections.singletonList, so the list holds exactly one entry, and any add or
     * remove through it throws UnsupportedOperationException.
     */
    private List<String> allowedHostnames;

    FeatureTrustStoreData(String featureName,
                          String protocol,
                          String keyStorePath,
                          String keyStorePassword,
                          String storeType,
                          SecureRandom random,
                          List<String> allowedHostnames) {
        this.featureName = featureName;
        this.protocol = protocol;
        this.keyStorePath = keyStorePath;
        this.keyStorePassword = keyStorePassword;
        this.storeType = storeType;
        this.random = random;
        this.allowedHostnames = allowedHostnames;
    }

}
