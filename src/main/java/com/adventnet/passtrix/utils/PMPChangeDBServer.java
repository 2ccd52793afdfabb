/*
 * Helpers for changing the program's database server. checkPgSQL inspects a database_params
 * properties file, and copyPMPKey saves a copy of the master key file named for the target server
 * type. updateDatabaseParamswithpmpuser rewrites a PostgreSQL params file to sign in as pmpuser.
 * It connects with the credentials already in the file, creates or resets the role through
 * createOrResetRole, and only after that succeeds writes the new username and password back. No
 * state is kept between calls.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.passtrix.ed.PassTrixOnPremUtil;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Steps of moving the program to another database server (migration/PMPMigrationUtil): whether a
 * database_params file points at PostgreSQL, keeping a copy of the master key for the database
 * moved to, and switching a PostgreSQL params file from the superuser to the program's own role.
 */
public class PMPChangeDBServer {

	private static final Logger LOGGER = Logger.getLogger(PMPChangeDBServer.class.getName());

	/** The role the program connects to PostgreSQL as. */
	public static final String PMP_DB_USER = "pmpuser";

	/**
	 * Indexed by server type: slot 0 is null, so types 1 to 3 map straight to their suffixes.
	 */
	private static final String[] DB_SUFFIXES = {null, "pgsql", "mysql", "mssql"};

	/** Whether the params file names a PostgreSQL url and a password (as checkMySQL does for MySQL). */
	public static boolean checkPgSQL(File src) throws Exception {
		Properties properties = load(src);
		String url = properties.getProperty("url");
		// Both keys must be present, and the url test is a plain substring match on "postgresql".
		return url != null && properties.getProperty("password") != null && url.contains("postgresql");
	}

	private static Properties load(File file) throws Exception {
		Properties properties = new Properties();
		// The stream is closed even when load throws; Properties.load reads the file as ISO-8859-1
		// with escapes.
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
		return properties;
	}

	/**
	 * Copies the master key file beside itself as key_pgsql, key_mysql or key_mssql for the
	 * database server moved to (1 PostgreSQL, 2 MySQL, 3 MS SQL), so the key that encrypted the
	 * data stays with it.
	 */
	public static void copyPMPKey(int dbServerType) {
		// Type 2, for example, passes (2 is below the length 4) and selects "mysql"; an
		// out-of-range type throws before any file work, and this exception is not caught below.
		if (dbServerType < 1 || dbServerType >= DB_SUFFIXES.length) {
			throw new IllegalArgumentException("Unknown database server type " + dbServerType);
		}
		try {
			Path key = masterKeyFile();
			if (key == null || !Files.isRegularFile(key)) {
				LOGGER.log(Level.INFO, "No master key file to copy");
				return;
			}
			// resolveSibling keeps the copy in the key's own folder: a key file K in conf gets the
			// copy conf/K_pgsql for type 1.
			Path copy = key.resolveSibling(key.getFileName() + "_" + DB_SUFFIXES[dbServerType]);
			// REPLACE_EXISTING overwrites an earlier copy made for the same server type.
			Files.copy(key, copy, StandardCopyOption.REPLACE_EXISTING);
			LOGGER.log(Level.INFO, "Master key copied to {0}", copy);
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Unable to copy the master key", exception);
		}
	}

	/**
	 * Uses the path from PassTrixEncryptionManager when it is non-blank; otherwise, or when that
	 * call throws, uses conf under server.home, or under the working directory when server.home is
	 * unset.
	 */
	private static Path masterKeyFile() {
		try {
			String path = PassTrixEncryptionManager.getMasterKeyFilePath();
			if (path != null && !path.trim().isEmpty()) {
				return Paths.get(path.trim());
			}
		} catch (Exception exception) {
			LOGGER.log(Level.FINE, "No manage_key.conf; the default key file is used", exception);
		}
		String home = PasstrixliteUtil.getSystemProperty("server.home");
		return Paths.get(home != null ? home : System.getProperty("user.dir"), "conf", PassTrixOnPremUtil.getMasterKeyFileName());
	}

	/**
	 * When the PostgreSQL params file connects as another user (the superuser), makes (or resets)
	 * the role pmpuser with a new strong password that owns the database, and writes pmpuser and
	 * its password (encrypted when db.password.encrypted is true) into the file. The file is
	 * left as it was when the database cannot be reached.
	 */
	public static void updateDatabaseParamswithpmpuser(String filePath) {
		File file = new File(filePath);
		try {
			Properties properties = load(file);
			String url = properties.getProperty("url");
			String user = properties.getProperty("username");
			// Skips files that are not PostgreSQL, have no username or already use pmpuser, so a
			// second run changes nothing.
			if (url == null || !url.startsWith("jdbc:postgresql:") || user == null || PMP_DB_USER.equals(user)) {
				return;
			}
			boolean encrypted = Boolean.parseBoolean(properties.getProperty("db.password.encrypted", "false"));
			String password = properties.getProperty("password", "");
			if (encrypted) {
				// The stored password is decrypted only to connect as the current user.
				password = PasstrixCryptoUtil.decryptStandAlone(password);
			}
			// The new password is made before connecting and is used for both the role and the
			// file.
			String newPassword = PasswordGenerator.generatePassword(16, 20, true, false, 0, true, true);
			// The role must change before the file is rewritten; a connection or SQL failure goes
			// to the catch and leaves the file as it was.
			try (Connection connection = DriverManager.getConnection(url, user, password)) {
				createOrResetRole(connection, newPassword);
			}
			properties.setProperty("username", PMP_DB_USER);
			// Stored in the form it was read in, so the db.password.encrypted flag still describes
			// the file.
			properties.setProperty("password", encrypted ? PasstrixCryptoUtil.encryptStandAlone(newPassword) : newPassword);
			try (OutputStream out = new FileOutputStream(file)) {
				// store rewrites the whole file from the Properties, so the original comments and
				// key order are lost and a timestamp comment line is added.
				properties.store(out, null);
			}
			LOGGER.log(Level.INFO, "{0} now connects as {1}", new Object[] {filePath, PMP_DB_USER});
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Unable to switch " + filePath + " to the role " + PMP_DB_USER, exception);
		}
	}

	/** The statements are built by the server (format with %I and %L) from the values given as parameters. */
	private static void createOrResetRole(Connection connection, String password) throws Exception {
		// getCatalog gives the database the connection is on, which is then handed to pmpuser.
		String database = connection.getCatalog();
		boolean exists;
		// Checks for the role with a bound parameter to choose between CREATE and ALTER, so an
		// existing pmpuser only has its password reset.
		try (PreparedStatement check = connection.prepareStatement("SELECT 1 FROM pg_roles WHERE rolname = ?")) {
			check.setString(1, PMP_DB_USER);
			try (ResultSet rs = check.executeQuery()) {
				exists = rs.next();
			}
		}
		String[] templates = {exists ? "ALTER ROLE %I WITH LOGIN PASSWORD %L" : "CREATE ROLE %I WITH LOGIN PASSWORD %L", "ALTER DATABASE %I OWNER TO %I"};
		String[][] values = {{PMP_DB_USER, password}, {database, PMP_DB_USER}};
		// The role statement runs first, because ALTER DATABASE OWNER TO needs the role to exist.
		for (int i = 0; i < templates.length; i++) {
			String sql;
			try (PreparedStatement build = connection.prepareStatement("SELECT format(?, ?, ?)")) {
				build.setString(1, templates[i]);
				build.setString(2, values[i][0]);
				build.setString(3, values[i][1]);
				try (ResultSet rs = build.executeQuery()) {
					rs.next();
					sql = rs.getString(1);
				}
			}
			try (Statement statement = connection.createStatement()) {
				statement.execute(sql);
			}
		}
	}
}
