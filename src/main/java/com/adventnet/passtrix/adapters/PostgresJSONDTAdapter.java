/*
 * Database adapter for the JSON column type on PostgreSQL, built on the UUID adapter.
 * validateVersion logs the server details and throws when the version is below 9.4. Values bind as
 * Types.OTHER, and their bytes come from toString.
 */
package com.adventnet.passtrix.adapters;

import com.adventnet.db.adapter.UUIDDTAdapter;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PostgresJSONDTAdapter extends UUIDDTAdapter {
	private static final Logger LOGGER = Logger.getLogger(PostgresJSONDTAdapter.class.getName());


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

			// Both tests together reject anything below 9.4: 8.4 fails the first test, 9.3 fails
			// the second, and 9.4 and 10.0 pass.
			if (databaseMajorVersion < 9) {
				throw new UnsupportedOperationException("This version of Pgsql :: " + databaseProductVersion + " is not supported for KJSON");
			} else if (databaseMajorVersion == 9 && databaseMinorVersion < 4) {
				throw new UnsupportedOperationException("This version of Pgsql :: " + databaseProductVersion + " is not supported for KJSON");
			} else {
				LOGGER.log(Level.INFO, "This version of Pgsql :: {0} is supported for KJSON", databaseProductVersion);
			}
		} catch (SQLException sqlException) {
			LOGGER.log(Level.INFO, "Unable to validate version for KJSON", sqlException);
		}
	}


	public byte[] getBytes(Object obj) {
		// Uses the platform default charset for the conversion.
		return obj.toString().getBytes();
	}

	@Override
	public int getJavaSQLType() {
		return Types.OTHER;
	}
}
