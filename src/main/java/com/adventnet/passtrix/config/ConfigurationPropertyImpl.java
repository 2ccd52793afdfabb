/*
 * Implements ConfigurationPropertyService on JVM system properties, so each value read or written
 * here is process-wide and seen by every System.getProperty caller.
 */
package com.adventnet.passtrix.config;

import com.manageengine.passtrix.framework.config.ConfigurationPropertyService;

public class ConfigurationPropertyImpl implements ConfigurationPropertyService {
	
    @Override
    public String getConfigurationProperty(String propertyKey, String defaultValue) {
        return System.getProperty(propertyKey,defaultValue);
    }

    @Override
    public String getConfigurationProperty(String propertyKey) {
        // Returns null when the key has never been set.
        return System.getProperty(propertyKey);
    }

    @Override
    public void setConfigurationProperty(String propertyKey, String propertyValue) {
        System.setProperty(propertyKey, propertyValue);
    }
}
