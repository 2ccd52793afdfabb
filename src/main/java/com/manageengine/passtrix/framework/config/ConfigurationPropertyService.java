/*
 * Gets a named string setting, with or without a fallback, and sets one. PasstrixliteUtil's
 * getSystemProperty and setSystemProperty pass straight through to these methods.
 */
package com.manageengine.passtrix.framework.config;

/**
 * Reads and writes the server's configuration properties; the install's implementation is
 * com.adventnet.passtrix.config.ConfigurationPropertyImpl.
 */
public interface ConfigurationPropertyService {

    String getConfigurationProperty(String propertyKey, String defaultValue);

    String getConfigurationProperty(String propertyKey);

    void setConfigurationProperty(String propertyKey, String propertyValue);
}
