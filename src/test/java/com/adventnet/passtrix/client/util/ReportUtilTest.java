package com.adventnet.passtrix.client.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * A report table shows a query's rows without the numeric keys the query selects to join on.
 * Runs against the local PostgreSQL of security.properties.
 */
public class ReportUtilTest {

	private static Connection connection() throws Exception {
		Properties settings = new Properties();
		try (InputStream in = ReportUtilTest.class.getResourceAsStream("/security.properties")) {
			settings.load(in);
		}
		String url = "jdbc:postgresql://" + System.getProperty("db.host", settings.getProperty("db.host")) + ":"
				+ System.getProperty("db.port", settings.getProperty("db.port")) + "/" + System.getProperty("db.name", settings.getProperty("db.name"));
		return DriverManager.getConnection(url, System.getProperty("db.user", settings.getProperty("db.user")), System.getProperty("db.password", settings.getProperty("db.password")));
	}

	@Test
	void reportRowsLeaveOutNumericKeysButKeepOtherColumns() throws Exception {
		try (Connection c = connection(); Statement st = c.createStatement()) {
			st.execute("CREATE TABLE IF NOT EXISTS rutest_users (userid BIGINT, name TEXT, emailid TEXT, logincount INTEGER)");
			st.execute("DELETE FROM rutest_users");
			st.execute("INSERT INTO rutest_users VALUES (7, 'admin', 'admin@example.com', 3), (8, 'guest', 'guest@example.com', 0)");
		}
		SelectQuery query = new SelectQueryImpl(new Table("rutest_users"));
		query.addSelectColumn(Column.getColumn("rutest_users", "USERID", "USER_ID"));
		query.addSelectColumn(Column.getColumn("rutest_users", "NAME", "User Name"));
		query.addSelectColumn(Column.getColumn("rutest_users", "EMAILID", "EMAILID"));
		query.addSelectColumn(Column.getColumn("rutest_users", "LOGINCOUNT", "LOGIN_COUNT"));
		query.addSortColumn(new SortColumn(Column.getColumn("rutest_users", "USERID"), true));

		List<List<String>> table = ReportUtil.readRows(query, null);

		assertEquals(Arrays.asList("User Name", "EMAILID", "LOGIN COUNT"), table.get(0));
		assertEquals(Arrays.asList("admin", "admin@example.com", "3"), table.get(1));
		assertEquals(Arrays.asList("guest", "guest@example.com", "0"), table.get(2));
		assertEquals(3, table.size());
	}
}
