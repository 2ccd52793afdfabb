/*
 * Checks that the connection URL builder fills the host, port and database placeholders, drops
 * placeholders that have no value, and appends an SSL option. It also checks that removing JDBC
 * system properties puts back the old values and clears the new ones.
 */
package com.adventnet.passtrix.dbconf.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Properties;

import org.junit.jupiter.api.Test;

public class DBConfigurationUtilTest {

	@Test
	void connectionUrlTakesTheResourceAndDropsWhatIsMissing() {
		// The instance is null, so ;instance=%INSTANCE% disappears, and the SSL flag adds
		// ;ssl=require for mssql.
		String url = DBConfigurationUtil.constructConnectionString("mssql", "jdbc:jtds:sqlserver://%HOSTNAME%:%PORT%/%DATABASE%;instance=%INSTANCE%", "db1", "1433", "master", null, null, true);
		assertEquals("jdbc:jtds:sqlserver://db1:1433/master;ssl=require", url);
		// An empty port drops its colon too, and for postgres the SSL flag becomes ?ssl=true.
		assertEquals("jdbc:postgresql://db2/pmp?ssl=true", DBConfigurationUtil.constructConnectionString("postgres", "jdbc:postgresql://%HOSTNAME%:%PORT%/%DATABASE%", "db2", "", "pmp", null, null, true));
	}

	@Test
	void systemPropertiesAreTakenBack() {
		System.setProperty("h11.kept", "old");
		// The property is set twice so that its live value is new, while old is what the caller
		// had saved.
		System.setProperty("h11.kept", "new");
		System.setProperty("h11.added", "x");
		Properties set = new Properties();
		set.setProperty("h11.kept", "new");
		set.setProperty("h11.added", "x");
		Properties old = new Properties();
		old.setProperty("h11.kept", "old");
		// Each key in set is restored from old when old has it, and removed otherwise.
		DBConfigurationUtil.removeJDBCSystemProperties(set, old);
		assertEquals("old", System.getProperty("h11.kept"));
		assertNull(System.getProperty("h11.added"));
	}
}
