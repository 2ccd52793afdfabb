// Stand-in for the SAP Java connector: destinations come from the registered provider, but no SAP system can be reached from here, so ping and repository calls fail with JCoException.
package com.sap.conn.jco.ext;

import java.util.Properties;

public interface DestinationDataProvider {
    String JCO_ASHOST = "jco.client.ashost";
    String JCO_SYSNR = "jco.client.sysnr";
    String JCO_CLIENT = "jco.client.client";
    String JCO_USER = "jco.client.user";
    String JCO_PASSWD = "jco.client.passwd";
    String JCO_LANG = "jco.client.lang";

    Properties getDestinationProperties(String destinationName);

    void setDestinationDataEventListener(DestinationDataEventListener listener);

    boolean supportsEvents();
}
