/*
 * getVariableValue reads the key file and returns its content when isValid accepts it. Otherwise
 * it makes a value with generate, writes it over the file and narrows the file's permissions. The
 * method is synchronized, so two threads of this process do not both create a key; later calls
 * return the stored value.
 */
package com.adventnet.passtrix.db;

import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.SecureRandom;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The key the database password is encrypted with while a migration pack is processed: a random
 * value made once per installation and kept in conf/pmp_db_variable.key (readable by the owner
 * only where the file system allows). It is KEY_LENGTH letters and digits with at least one
 * capital, one small letter and one digit.
 */
public class PMPDBPasswordGenerator {

	private static final Logger LOGGER = Logger.getLogger(PMPDBPasswordGenerator.class.getName());

	public static final int KEY_LENGTH = 32;

	private static final String UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final String LOWER = "abcdefghijklmnopqrstuvwxyz";
	private static final String DIGITS = "0123456789";

	private static final SecureRandom RANDOM = new SecureRandom();

	static Path getKeyFile() {
		String home = PasstrixliteUtil.getSystemProperty("server.home");
		// Falls back to the working directory when the server home is not set.
		return Paths.get(home != null ? home : System.getProperty("user.dir"), "conf", "pmp_db_variable.key");
	}

	/** The installation's key, made and stored on first use. */
	public static synchronized String getVariableValue() throws IOException {
		Path file = getKeyFile();
		if (Files.isRegularFile(file)) {
			// Trimmed, so a trailing newline does not fail the length check.
			String value = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
			if (isValid(value)) {
				return value;
			}
			LOGGER.log(Level.WARNING, "The key in {0} does not meet its rule; a new one is made", file);
		}
		String value = generate();
		Files.createDirectories(file.getParent());
		// Creates the file, or truncates an existing invalid one, and writes the value without a
		// newline.
		Files.write(file, value.getBytes(StandardCharsets.UTF_8));
		try {
			// File systems without POSIX attributes throw here. The value is still returned, and
			// the file keeps its default permissions.
			Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-------"));
		} catch (UnsupportedOperationException e) {
			LOGGER.log(Level.FINE, "Owner-only permissions not supported for {0}", file);
		}
		return value;
	}

	/** A new value meeting the rule. */
	static String generate() {
		String all = UPPER + LOWER + DIGITS;
		char[] value = new char[KEY_LENGTH];
		// The first three positions guarantee one capital, one small letter and one digit; the
		// other 29 positions come from all 62 characters.
		value[0] = UPPER.charAt(RANDOM.nextInt(UPPER.length()));
		value[1] = LOWER.charAt(RANDOM.nextInt(LOWER.length()));
		value[2] = DIGITS.charAt(RANDOM.nextInt(DIGITS.length()));
		for (int i = 3; i < KEY_LENGTH; i++) {
			value[i] = all.charAt(RANDOM.nextInt(all.length()));
		}
		// A Fisher–Yates shuffle: i runs from 31 down to 1 and swaps with a random j from 0 to i,
		// so the three guaranteed kinds end up at random places.
		for (int i = KEY_LENGTH - 1; i > 0; i--) {
			int j = RANDOM.nextInt(i + 1);
			char c = value[i];
			value[i] = value[j];
			value[j] = c;
		}
		return new String(value);
	}

	/** Whether the value has the length and the kinds of characters of the rule, and nothing else. */
	static boolean isValid(String value) {
		// For example, 32 small letters fail the capital test, and 31 characters, or any "-", fail
		// before the kinds are checked.
		return value != null && value.length() == KEY_LENGTH && value.matches("[A-Za-z0-9]+") && value.matches(".*[A-Z].*") && value.matches(".*[a-z].*") && value.matches(".*[0-9].*");
	}
}
