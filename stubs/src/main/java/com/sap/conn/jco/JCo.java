// Stand-in for the SAP Java connector: destinations come from the registered provider, but no SAP system can be reached from here, so ping and repository calls fail with JCoException.
package com.sap.conn.jco;

public class JCo {

    public static String getVersion() {
        // A fixed word is returned, not the connector's version number that the real JCo gives.
        return "stand-in";
    }
}
