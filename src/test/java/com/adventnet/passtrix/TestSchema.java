package com.adventnet.passtrix;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;

/**
 * For tests that need the program's tables: applies src/main/resources/schema.sql (every statement
 * of it runs again harmlessly) to the database the code under test uses, once per JVM. Tests add
 * their own rows to these tables and never create copies of them.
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
			} finally {
				st.execute("SELECT pg_advisory_unlock(" + LOCK + ")");
			}
		}
		MetaDataUtil.clearCache();
		applied = true;
	}
}
