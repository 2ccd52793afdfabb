// Stand-in for the SAP Java connector: destinations come from the registered provider, but no SAP system can be reached from here, so ping and repository calls fail with JCoException.
package com.sap.conn.jco;

public class JCoException extends Exception {
    public static final int JCO_ERROR_COMMUNICATION = 102;
    private final int group;

    public JCoException(int group, String message) {
        super(message);
        this.group = group;
    }

    public int getGroup() {
        return group;
    }
}
