// Stand-in for the maker's directory-services framework: the REST key, product settings and syslog forwarding (real TCP/UDP to the configured syslog server).
package com.manageengine.ads.fw.util;

/**
 * Product parameters, read from system properties.
 */
public class CommonUtil {

    public static String getProductParamValue(String name, String defaultValue) {
        return System.getProperty(name, defaultValue);
    }
}
