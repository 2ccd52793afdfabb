package com.adventnet.passtrix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Applies src/main/resources/schema.sql to a fresh PostgreSQL schema (the database of
 * security.properties) and checks what the program needs from it. The selects are plain JDBC
 * over the columns the code names, as the persistence layer's query code is not built yet.
 */
class SchemaSqlTest {

    /** The ten tables the code names most, each with columns the code reads and writes. */
    private static final String[] SELECTS = {
        "SELECT resourceid, resourcename, resourcedesc, domainname, ipaddress, resourceurl, department, location, passwdruleid, isdisabled, column_char1, column_long1, column_date1 FROM ptrx_resource",
        "SELECT accountid, resourceid, loginname, passwdid, passwdruleid, description, compliantstatus, expirystatus, passwrdsyncstatus, \"timestamp\", column_schar1 FROM ptrx_account",
        "SELECT groupid, groupname, groupdesc, parent_id, no_of_parents, global_parent_id, no_of_global_parents, passwdruleid, userid, \"timestamp\" FROM ptrx_resourcegroup",
        "SELECT login_id, user_id, name, domainname FROM aaalogin",
        "SELECT auditid, resourcename, loginname, operatedby, luser, lastaccessedtime, ipaddress, operationtype, reason, resourceid, accountid, clienttype FROM ptrx_useraudit",
        "SELECT osid, operatingsystem, isdefault, ispmpdefaultsupportedostype, isselected, issyncsupported FROM ptrx_resourcesystem",
        "SELECT user_id, first_name, middle_name, last_name, description, createdtime FROM aaauser",
        "SELECT resourceid, accountid, username, password, protocol, port, prompts, syncmode, removeenter FROM ptrx_resourcesync",
        "SELECT confid, confkey, confvalue, confencvalue, confmessage FROM ptrx_configuration",
        "SELECT languageid, baselanguage, translatedlanguage FROM ptrx_languagemapping",
    };

    private Connection connection;
    private String schema;

    @BeforeEach
    void openFreshSchema() throws Exception {
        Properties settings = new Properties();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("security.properties")) {
            settings.load(in);
        }
        String url = "jdbc:postgresql://" + setting(settings, "db.host") + ":" + setting(settings, "db.port") + "/" + setting(settings, "db.name");
        connection = DriverManager.getConnection(url, setting(settings, "db.user"), setting(settings, "db.password"));
        schema = "test_schema_" + UUID.randomUUID().toString().replace("-", "");
        try (Statement statement = connection.createStatement()) {
            statement.execute("CREATE SCHEMA " + schema);
            statement.execute("SET search_path TO " + schema);
        }
    }

    @AfterEach
    void dropSchema() throws Exception {
        try (Statement statement = connection.createStatement()) {
            statement.execute("DROP SCHEMA " + schema + " CASCADE");
        } finally {
            connection.close();
        }
    }

    @Test
    void appliesTwiceAndTheMostUsedTablesAnswerTheirSelects() throws Exception {
        applySchema();
        applySchema();
        try (Statement statement = connection.createStatement()) {
            for (String select : SELECTS) {
                statement.executeQuery(select).close();
            }
            assertEquals("server_dns", statement.executeQuery("SELECT * FROM ptrx_serverinfo").getMetaData().getColumnName(2), "MakePrimaryInSDMSGUI reads the primary's name as column 2");
            assertEquals(1, count(statement, "SELECT count(*) FROM aaalogin WHERE name = 'admin'"), "the second run adds no rows");
        }
    }

    @Test
    void theFirstAdministratorSignsInWithTheDocumentedPasswordAsAnAdministrator() throws Exception {
        applySchema();
        String sql = "SELECT p.password, p.salt, p.algorithm, r.name FROM aaalogin l"
                + " JOIN aaaaccount a ON a.login_id = l.login_id JOIN aaaaccpassword ap ON ap.account_id = a.account_id"
                + " JOIN aaapassword p ON p.password_id = ap.password_id JOIN aaaauthorizedrole ar ON ar.account_id = a.account_id"
                + " JOIN aaarole r ON r.role_id = ar.role_id WHERE l.name = ? AND l.user_id = 1";
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, "admin");
            try (ResultSet rs = statement.executeQuery()) {
                assertTrue(rs.next(), "no administrator login");
                assertEquals("SHA-512", rs.getString(3));
                assertEquals(sha512Hex("admin" + rs.getString(2)), rs.getString(1), "hex SHA-512 of password + salt");
                assertEquals("Administrator", rs.getString(4));
            }
        }
    }

    @Test
    void rowsAddedAfterTheFirstDataGetFreshIds() throws Exception {
        applySchema();
        try (Statement statement = connection.createStatement()) {
            try (ResultSet rs = statement.executeQuery("INSERT INTO aaauser (first_name) VALUES ('second') RETURNING user_id")) {
                rs.next();
                assertTrue(rs.getLong(1) > 1, "the sequence must start past the seeded ids");
            }
            statement.executeUpdate("INSERT INTO aaalogin (user_id, name, domainname) VALUES (2, 'second', '-')");
            statement.executeUpdate("INSERT INTO aaapassword (password, salt, algorithm) VALUES ('x', 'y', 'SHA-512')");
        }
    }

    @Test
    void anAddedPasswordDictionaryNeverTakesTheIdOfTheBuiltInOne() throws Exception {
        applySchema();
        try (Statement statement = connection.createStatement()) {
            assertTrue(count(statement, "INSERT INTO ptrx_passworddictionary (name) VALUES ('words') RETURNING dictionary_id") > 1);
        }
    }

    @Test
    void aColumnOfTheWrongTypeInADatabaseOfAnEarlierVersionIsCorrectedWithItsValues() throws Exception {
        applySchema();
        try (Statement statement = connection.createStatement()) {
            statement.execute("ALTER TABLE task_input ALTER COLUMN execution_start_time TYPE BIGINT USING NULL");
            statement.execute("INSERT INTO task_input (execution_start_time) VALUES (1700000000000)");
            applySchema();
            try (ResultSet rs = statement.executeQuery("SELECT execution_start_time FROM task_input WHERE execution_start_time IS NOT NULL")) {
                rs.next();
                assertEquals(1700000000000L, rs.getTimestamp(1).getTime());
            }
        }
    }

    @Test
    void aTableViewJoinsItsViewAndColumnsByNumberAlsoInADatabaseOfAnEarlierVersion() throws Exception {
        applySchema();
        try (Statement statement = connection.createStatement()) {
            statement.execute("ALTER TABLE actableviewconfig ALTER COLUMN name TYPE TEXT, ALTER COLUMN columnconfiglist TYPE TEXT");
            statement.execute("INSERT INTO viewconfiguration (viewname, viewname_no) VALUES ('UDFAccDetails', 7)");
            statement.execute("INSERT INTO actableviewconfig (name, columnconfiglist) VALUES ('7', '8')");
            statement.execute("INSERT INTO accolumnconfiguration (configname, columnalias) VALUES (8, 'TAGS')");
            applySchema();
            // the program's query of a view's table settings and columns, as the persistence layer writes it
            try (ResultSet rs = statement.executeQuery(RelationalAPI.getInstance().getSelectSQL(UserDefinedFields.getBaseQuery("UDFAccDetails")))) {
                assertTrue(rs.next(), "the view's columns");
            }
        }
    }

    @Test
    void deletingAResourceGroupTakesItsMembersAlong() throws Exception {
        applySchema();
        try (Statement statement = connection.createStatement()) {
            long groupId = count(statement, "INSERT INTO ptrx_resourcegroup (groupname, userid) VALUES ('g', 1) RETURNING groupid");
            statement.executeUpdate("INSERT INTO ptrx_resourcegroupmembers (groupid, resourceid) VALUES (" + groupId + ", 7)");
            statement.executeUpdate("INSERT INTO ptrx_resgrpuser (groupid, userid) VALUES (" + groupId + ", 1)");
            statement.executeUpdate("DELETE FROM ptrx_resourcegroup WHERE groupid = " + groupId);
            assertEquals(0, count(statement, "SELECT count(*) FROM ptrx_resourcegroupmembers WHERE groupid = " + groupId));
            assertEquals(0, count(statement, "SELECT count(*) FROM ptrx_resgrpuser WHERE groupid = " + groupId));
        }
    }

    private void applySchema() throws Exception {
        String sql;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("schema.sql")) {
            sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        try (Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    private static long count(Statement statement, String sql) throws Exception {
        try (ResultSet rs = statement.executeQuery(sql)) {
            rs.next();
            return rs.getLong(1);
        }
    }

    private static String setting(Properties settings, String key) {
        return System.getProperty(key, settings.getProperty(key));
    }

    private static String sha512Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
