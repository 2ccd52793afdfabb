package com.adventnet.passtrix;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.passtrix.utils.PGSQLServerFunctions;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * For tests that need the program's tables: applies src/main/resources/schema.sql (every statement
 * of it runs again harmlessly) and the program's database functions to the database the code under
 * test uses, once per JVM. Tests add
 * their own rows to these tables (with {@link #update}, read back with {@link #value}) and never
 * create copies of them.
 */
public final class TestSchema {

	/** Serializes appliers in other JVMs (tests run at the same time on the shared database). */
	private static final long LOCK = 13013L;
	private static boolean applied;

	private TestSchema() {
	}

	public static synchronized void apply() throws Exception {
		if (applied) {
			return;
		}
		String sql;
		try (InputStream in = TestSchema.class.getClassLoader().getResourceAsStream("schema.sql")) {
			sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("SELECT pg_advisory_lock(" + LOCK + ")");
			try {
				st.execute(sql);
				// then the program's database functions, as the start creates them (PMPDBAuditPopulator)
				PGSQLServerFunctions.createSQLFunctions();
			} finally {
				st.execute("SELECT pg_advisory_unlock(" + LOCK + ")");
			}
		}
		MetaDataUtil.clearCache();
		applied = true;
	}

	/** The first column of the first row of the query, null when none. */
	public static Object value(String sql, Object... params) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = prepare(c, sql, params); ResultSet rs = ps.executeQuery()) {
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	/** Runs an insert, update or delete; gives back the first value it returns (RETURNING), or else how many rows it changed. */
	public static Object update(String sql, Object... params) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = prepare(c, sql, params)) {
			if (ps.execute()) {
				try (ResultSet rs = ps.getResultSet()) {
					return rs.next() ? rs.getObject(1) : null;
				}
			}
			return ps.getUpdateCount();
		}
	}

	private static PreparedStatement prepare(Connection c, String sql, Object... params) throws Exception {
		PreparedStatement ps = c.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}
}
