/*
 * Database adapter for the JSON column type on Microsoft SQL Server, built on the UUID adapter.
 * validateVersion logs the server's name and version numbers, then runs a JSON_VALUE query through
 * supportsJsonValue and throws if that probe fails. Values are bound as VARCHAR, and their bytes
 * come from toString.
 */
package com.adventnet.passtrix.adapters;

import com.adventnet.db.adapter.UUIDDTAdapter;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MssqlJSONDTAdapter extends UUIDDTAdapter {
    private static final Logger LOGGER = Logger.getLogger(MssqlJSONDTAdapter.class.getName());


    @Override
    public void validateVersion(Connection connection) {
        try {
            DatabaseMetaData dbm = connection.getMetaData();
            final String databaseProductName = dbm.getDatabaseProductName();
            final String databaseProductVersion = dbm.getDatabaseProductVersion();
            final int databaseMajorVersion = dbm.getDatabaseMajorVersion();
            final int databaseMinorVersion = dbm.getDatabaseMinorVersion();
            LOGGER.log(Level.INFO, "Database Product Name: {0}", databaseProductName);
            LOGGER.log(Level.INFO, "Database Product Version: {0}", databaseProductVersion);
            LOGGER.log(Level.INFO, "Database Major Version: {0}", databaseMajorVersion);
            LOGGER.log(Level.INFO, "Database Minor Version: {0}", databaseMinorVersion);

            // The check rests on actually running the function rather than on version numbers, so
            // any server that accepts JSON_VALUE passes.
            if (!supportsJsonValue(connection)) {
                throw new UnsupportedOperationException("This version of Mssql :: " + databaseProductVersion + " is not supported for KJSON");
            } else {
                LOGGER.log(Level.INFO, "This version of Mssql :: {0} is supported for KJSON", databaseProductVersion);
            }

        } catch (SQLException sqlException) {
            LOGGER.log(Level.INFO, "Unable to validate version for KJSON", sqlException);
        }
    }

    public boolean supportsJsonValue(Connection connection) {

        // A simple JSON string for testing
        String jsonTest = "{\"test\":1}";

        // JSON_VALUE function to be tested
        String sql = "SELECT JSON_VALUE('" + jsonTest + "', '$.test')";
        // The query is built only from constant text, and try-with-resources closes the statement
        // whether the probe succeeds or throws.
        try (
                PreparedStatement stmt = connection.prepareStatement(sql);) {
            // Execute the SQL statement
            stmt.executeQuery();

            // If the statement executes successfully, JSON_VALUE is supported
            LOGGER.log(Level.INFO, "JSON_VALUE function is supported in this version of Mssql");
            return true;

        } catch (SQLException sqlException) {
            // If an SQLException occurs, JSON_VALUE is not supported
            LOGGER.log(Level.SEVERE, "JSON_VALUE function is not supported in this version of Mssql", sqlException);
            return false;
        }
    }

    public byte[] getBytes(Object obj) {
        // Uses the platform default charset for the conversion.
        return obj.toString().getBytes();
    }

    @Override
    public int getJavaSQLType() {
        // Values bind as VARCHAR text, in line with the NVARCHAR(MAX) column type declared by the
        // SQL generator.
        return Types.VARCHAR;
    }
}
