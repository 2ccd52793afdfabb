// Stand-in for the maker's directory-services framework: the REST key, product settings and syslog forwarding (real TCP/UDP to the configured syslog server).
package com.manageengine.ads.fw.util;

import com.manageengine.ads.fw.api.RestAPIKey;

public class ProductDataProvider {

    public void regenerateADSSecretKeys() {
        RestAPIKey.getInstance().regenerate();
    }
}
