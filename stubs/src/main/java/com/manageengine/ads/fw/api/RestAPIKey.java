// Stand-in for the maker's directory-services framework: the REST key, product settings and syslog forwarding (real TCP/UDP to the configured syslog server).
package com.manageengine.ads.fw.api;

import java.security.SecureRandom;
import java.util.Base64;

/**
 * The framework's REST key: random, made at start and whenever the secret keys are regenerated.
 */
public class RestAPIKey {
    private static final RestAPIKey INSTANCE = new RestAPIKey();
    private static final SecureRandom RANDOM = new SecureRandom();
    private volatile String key;

    private RestAPIKey() {
        regenerate();
    }

    public static RestAPIKey getInstance() {
        return INSTANCE;
    }

    public String getKey() {
        return key;
    }

    public void regenerate() {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        key = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
