package com.adventnet.passtrix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * The password list SQL filled in the way PasswordHandler.getComputedQuery fills it, run on the
 * schema in a fresh PostgreSQL schema.
 */
class SPMPConstantsTest {

    @Test
    void thePasswordListShowsTheSharedAccountWithItsAccessAndNoOther() throws Exception {
        Properties settings = new Properties();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("security.properties")) {
            settings.load(in);
        }
        String url = "jdbc:postgresql://" + setting(settings, "db.host") + ":" + setting(settings, "db.port") + "/" + setting(settings, "db.name");
        String schema = "test_spmp_" + UUID.randomUUID().toString().replace("-", "");
        try (Connection connection = DriverManager.getConnection(url, setting(settings, "db.user"), setting(settings, "db.password"));
             Statement statement = connection.createStatement()) {
            statement.execute("CREATE SCHEMA " + schema);
            try {
                statement.execute("SET search_path TO " + schema);
                try (InputStream in = getClass().getClassLoader().getResourceAsStream("schema.sql")) {
                    statement.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                statement.executeUpdate("INSERT INTO ptrx_resource (resourceid, resourcename) VALUES (901, 'web-01')");
                statement.executeUpdate("INSERT INTO ptrx_owner (resourceid, userid) VALUES (901, 2)");
                statement.executeUpdate("INSERT INTO ptrx_account (accountid, resourceid, loginname) VALUES (911, 901, 'deploy'), (912, 901, 'root')");

                String query = SPMPConstants.getPasswordQuery();
                assertFalse(query.contains("98765432100010"), "no marker value is left in the SQL");
                query = query.replaceAll("\\$\\{USER\\:USER_ID\\}", "7").replaceAll("\\$\\{ACCESSTYPE\\}", "readonly")
                        .replaceAll("\\$\\{ACCOUNT\\:ACCOUNT_ID\\}", "Ptrx_Account.ACCOUNTID IN (911)")
                        .replaceAll("\\$\\{RESOURCE\\:RESOURCE_ID\\}", "Ptrx_Resource.RESOURCEID IN (-1)")
                        .replaceAll("\\$\\{AMP_CONNECTION_DETAILS\\:CONNECTION_TYPE_ID\\}", "(1=1)");
                String sql = "select \"PTRX_RID\",\"PTRX_AID\",\"PTRX_LNAME\",\"PTRX_ATYPE\" from (( " + query + " AND Ptrx_Resource.ISDISABLED IS NOT TRUE )) AS Ptrx_Pwds";
                try (ResultSet rs = statement.executeQuery(sql)) {
                    rs.next();
                    assertEquals(911L, rs.getLong("PTRX_AID"));
                    assertEquals("deploy", rs.getString("PTRX_LNAME"));
                    assertEquals("readonly", rs.getString("PTRX_ATYPE").trim());
                    assertFalse(rs.next(), "the unshared account of the resource is not listed");
                }
            } finally {
                statement.execute("DROP SCHEMA " + schema + " CASCADE");
            }
        }
    }

    private static String setting(Properties settings, String key) {
        return System.getProperty(key, settings.getProperty(key));
    }
}
