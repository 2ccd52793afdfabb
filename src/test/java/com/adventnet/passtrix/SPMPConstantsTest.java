/*
 * Checks the resource list SQL from SPMPConstants by filling its placeholders the way the
 * description above says and running it against real rows. Each run creates a randomly named
 * PostgreSQL schema, loads schema.sql into it and drops it in finally. Connection settings come
 * from security.properties unless system properties override them.
 */
package com.adventnet.passtrix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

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
 * The list SQL as PasswordHandler.getComputedQuery fills it in, run on the schema in a fresh
 * PostgreSQL schema. The password list asks the edition first, behind the licence check.
 */
class SPMPConstantsTest {

    @Test
    void thePasswordListQueryMeetsTheLicence() {
        // Building the password query requires the edition, so it throws at the licence check.
        LicenceRefusal.assertRefusal(assertThrows(LinkageError.class, SPMPConstants::getPasswordQuery));
    }

    @Test
    void theResourceListShowsTheSharedResourceWithItsAccessAndNoOther() throws Exception {
        Properties settings = new Properties();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("security.properties")) {
            settings.load(in);
        }
        // The JDBC URL is built from host, port and database name.
        String url = "jdbc:postgresql://" + setting(settings, "db.host") + ":" + setting(settings, "db.port") + "/" + setting(settings, "db.name");
        // The random UUID without hyphens gives a valid unquoted identifier and keeps concurrent
        // runs from sharing a schema.
        String schema = "test_spmp_" + UUID.randomUUID().toString().replace("-", "");
        try (Connection connection = DriverManager.getConnection(url, setting(settings, "db.user"), setting(settings, "db.password"));
             Statement statement = connection.createStatement()) {
            statement.execute("CREATE SCHEMA " + schema);
            try {
                // public after it: the database's extensions and the program's functions (TestSchema) are there
                TestSchema.apply();
                statement.execute("SET search_path TO " + schema + ", public");
                try (InputStream in = getClass().getClassLoader().getResourceAsStream("schema.sql")) {
                    // The whole file runs in one execute call, so all its tables land in the new
                    // schema first on the search path.
                    statement.execute(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                // Two enabled resources, both owned by user 2, each with one account.
                statement.executeUpdate("INSERT INTO ptrx_resource (resourceid, resourcename, isdisabled) VALUES (901, 'web-01', false), (902, 'db-01', false)");
                statement.executeUpdate("INSERT INTO ptrx_owner (resourceid, userid) VALUES (901, 2), (902, 2)");
                statement.executeUpdate("INSERT INTO ptrx_account (accountid, resourceid, loginname) VALUES (911, 901, 'deploy'), (912, 902, 'root')");

                String query = SPMPConstants.getResourceQuery();
                assertFalse(query.contains("98765432100010"), "no marker value is left in the SQL");
                // The user placeholder becomes 7, who owns neither resource, and the enabled-only
                // filter is appended as the list adds it.
                query = query.replaceAll("\\$\\{USER\\:USER_ID\\}", "7") + " AND Ptrx_Resource.ISDISABLED='false' ";
                // The account filter is IN (-1), which matches no account, and the resource filter
                // is IN (901), so only web-01 can qualify. The access type is filled with
                // "readonly".
                query = query.replaceAll("\\$\\{ACCOUNT\\:ACCOUNT_ID\\}", "Ptrx_Account.ACCOUNTID IN (-1)")
                        .replaceAll("\\$\\{RESOURCE\\:RESOURCE_ID\\}", "Ptrx_Resource.RESOURCEID IN (901)").replaceAll("\\$\\{ACCESSTYPE\\}", "readonly");
                try (ResultSet rs = statement.executeQuery("select \"PTRX_RID\",\"PTRX_ATYPE\" from (( " + query + " )) AS Ptrx_Pwds")) {
                    rs.next();
                    assertEquals(901L, rs.getLong("PTRX_RID"));
                    // The access column may come back padded, so it is trimmed before comparing.
                    assertEquals("readonly", rs.getString("PTRX_ATYPE").trim());
                    assertFalse(rs.next(), "the resource not shared is not listed");
                }
            } finally {
                // Runs in finally with CASCADE, so the schema and everything loaded into it go
                // even when an assertion fails.
                statement.execute("DROP SCHEMA " + schema + " CASCADE");
            }
        }
    }

    /**
     * A system property of the same key overrides the file's value.
     */
    private static String setting(Properties settings, String key) {
        return System.getProperty(key, settings.getProperty(key));
    }
}
