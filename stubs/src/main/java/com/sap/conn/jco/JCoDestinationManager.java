// Stand-in for the SAP Java connector: destinations come from the registered provider, but no SAP system can be reached from here, so ping and repository calls fail with JCoException.
package com.sap.conn.jco;

import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;

import java.util.Properties;

public class JCoDestinationManager {

    public static JCoDestination getDestination(String name) throws JCoException {
        DestinationDataProvider provider = Environment.provider();
        Properties properties = provider == null ? null : provider.getDestinationProperties(name);
        if (properties == null) {
            throw new JCoException(106, "Destination " + name + " does not exist");
        }
        final String host = properties.getProperty(DestinationDataProvider.JCO_ASHOST);
        return new JCoDestination() {
            @Override
            public String getDestinationName() {
                return name;
            }

            @Override
            public void ping() throws JCoException {
                throw new JCoException(JCoException.JCO_ERROR_COMMUNICATION, "Connect to SAP gateway failed: no SAP system is reachable at " + host);
            }

            @Override
            public JCoRepository getRepository() throws JCoException {
                ping();
                return null;
            }
        };
    }
}
