// Stand-in for the SAP Java connector: destinations come from the registered provider, but no SAP system can be reached from here, so ping and repository calls fail with JCoException.
package com.sap.conn.jco;

public interface JCoRepository {

    JCoFunctionTemplate getFunctionTemplate(String name) throws JCoException;
}
