// Stand-in for the SAP Java connector: destinations come from the registered provider, but no SAP system can be reached from here, so ping and repository calls fail with JCoException.
package com.sap.conn.jco.ext;

public class Environment {
    private static DestinationDataProvider provider;

    public static synchronized boolean isDestinationDataProviderRegistered() {
        return provider != null;
    }

    public static synchronized void registerDestinationDataProvider(DestinationDataProvider newProvider) {
        if (provider != null) {
            throw new IllegalStateException("A destination data provider is already registered");
        }
        provider = newProvider;
    }

    public static synchronized DestinationDataProvider provider() {
        return provider;
    }
}
