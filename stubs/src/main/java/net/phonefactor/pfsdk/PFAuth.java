// Stand-in for the phone-factor MFA SDK: the phone-call service cannot be reached from here, so every authentication fails with PFException; it never reports success.
package net.phonefactor.pfsdk;

import java.io.File;

/**
 * Places the verification call. initialize checks that the license folder exists and a private
 * key is given; authenticate cannot reach the call service and throws PFException.
 */
public class PFAuth {
    private boolean initialized;
    private String proxyHost;
    private int proxyPort;
    private boolean useProxy;

    public void initialize(String licenseDirectory, String privateKey) throws PFException {
        if (licenseDirectory == null || !new File(licenseDirectory).isDirectory()) {
            throw new PFException("License folder not found: " + licenseDirectory);
        }
        if (privateKey == null || privateKey.trim().isEmpty()) {
            throw new PFException("No private key");
        }
        initialized = true;
    }

    public void setHttpsProxyHost(String host) {
        proxyHost = host;
    }

    public void setHttpsProxyPort(int port) {
        proxyPort = port;
    }

    public void setHttpsProxyUsername(String userName) {
    }

    public void setHttpsProxyPassword(String password) {
    }

    public void setUseHttpsProxy(boolean use) {
        useProxy = use;
    }

    public PFAuthResult authenticate(String userName, String countryCode, String phone, String extension, String pin, String ip) throws PFException {
        if (!initialized) {
            throw new PFException("Not initialized");
        }
        if (userName == null || phone == null || phone.isEmpty()) {
            throw new PFException("No user or phone number");
        }
        throw new PFException("The phone-factor service cannot be reached" + (useProxy ? " through " + proxyHost + ":" + proxyPort : ""));
    }
}
