/*
 * Sets SQLServerReplication's static fields, then runs every public static String of
 * SQLQueryConstants through the class's private substitution methods by reflection. Scripts that
 * still hold "${" after getReplacedQuery are the login scripts. Their parameter list is taken
 * before getUserNamePasswordReplacedQuery turns their markers into "?", and the two counts must
 * match. No script may keep a "${" at the end. The whole pass runs once with a plain login and
 * once with a login that has a domain prefix.
 */
package com.adventnet.passtrix.sqlserver.replication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * Every script filled the way SQLServerReplication.createPublication fills it, through its own
 * substitution methods, for a SQL Server login and for a Windows login on the secondary.
 */
class SQLQueryConstantsTest {

    @Test
    void everyScriptIsFilledAndBindsOneParameterPerMarker() throws Exception {
        for (String slaveLogin : new String[] {"replicator", "CORP\\\\replicator"}) {
            SQLServerReplication.masterinstance = "PRIMARY\\\\SQL1";
            SQLServerReplication.insfolder = "C:\\\\SQL\\\\MSSQL\\\\DATA";
            SQLServerReplication.database = "vault";
            SQLServerReplication.slaveinstance = "SECONDARY";
            SQLServerReplication.slavedatabase = "vaultcopy";
            SQLServerReplication.distributorPassword = "";
            SQLServerReplication.username = "CORP\\\\admin";
            SQLServerReplication.password = "pw";
            SQLServerReplication.slaveusername = slaveLogin;
            SQLServerReplication.slavepassword = "spw";

            int credentialScripts = 0;
            for (Field field : SQLQueryConstants.class.getFields()) {
                // Non-static or non-String fields are skipped, since field.get(null) only works on
                // static fields.
                if (!Modifier.isStatic(field.getModifiers()) || field.getType() != String.class) {
                    continue;
                }
                String query = call("getReplacedQuery", field.get(null));
                if (query.contains("${")) {
                    @SuppressWarnings("unchecked")
                    ArrayList<Object> params = (ArrayList<Object>) invoke("getPreparedStatementObjectArray", query);
                    query = call("getUserNamePasswordReplacedQuery", query);
                    // Each parameter needs one '?': a list of 2 entries requires exactly 2 '?'
                    // characters in the filled script.
                    assertEquals(params.size(), query.chars().filter(c -> c == '?').count(), field.getName() + ": " + query);
                    credentialScripts++;
                }
                assertFalse(query.contains("${"), field.getName() + " keeps a placeholder: " + query);
            }
            // In each pass, exactly two scripts must still carry login markers after the first
            // substitution.
            assertEquals(2, credentialScripts, "distQuery4 and masterdbQuery3 take the logins as parameters");
        }
        // After the loop the fields still hold the last pass's login, the one with a domain
        // prefix. masterdbQuery3 filled with it must ask for subscriber security mode 1.
        assertTrue(call("getReplacedQuery", SQLQueryConstants.masterdbQuery3).contains("@subscriber_security_mode = 1"));
    }

    private static String call(String method, Object query) throws Exception {
        return (String) invoke(method, query);
    }

    private static Object invoke(String method, Object query) throws Exception {
        // Looks up a private static method that takes one String. setAccessible opens it to the
        // test, and invoke with a null target works because the method is static.
        Method m = SQLServerReplication.class.getDeclaredMethod(method, String.class);
        m.setAccessible(true);
        return m.invoke(null, query);
    }
}
