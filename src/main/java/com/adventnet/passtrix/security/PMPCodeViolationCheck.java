/*
 * Static helpers that decide whether a path may be read or written. A path is allowed only when it
 * resolves inside a given home directory and the relevant filesystem permission holds.
 */
package com.adventnet.passtrix.security;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPCodeViolationCheck {

	private static Logger log = Logger.getLogger(PMPSecurityUtil.class.getName());

	/**
	 * To check whether file inside home directory
	 */
	public static boolean isFileInsideHomeDir(String homeDir, String filePath) throws IOException {
		// Canonical paths resolve ".." and symbolic links first. Path.startsWith compares whole
		// name elements, so /data/appX is not treated as inside /data/app.
		return new File(filePath).getCanonicalFile().toPath().startsWith(new File(homeDir).getCanonicalFile().toPath());
	}

	/**
	 * Validate read file or write file
	 */
	public static boolean isFileAccessAllowed(String homeDir, String fullFilePath, boolean isFileReadOnly) {
		// Passing false means a file read also needs the home directory to be writable.
		return isFileAccessAllowed(homeDir, fullFilePath, isFileReadOnly, false);
	}

	/**
	 * Check file accessibility
	 */
	public static boolean isFileAccessAllowed(String homeDir, String fullFilePath, boolean isFileReadOnly, boolean isDirReadOnly) {
		boolean isAccessible = false;
		File file = new File(fullFilePath);
		try {
			if (isFileInsideHomeDir(homeDir, fullFilePath)) {
				if (file.isFile()) {
					// Reading a file needs the file to be readable, plus either isDirReadOnly or a
					// writable home directory. Writing needs only the file to be writable.
					isAccessible = isFileReadOnly ? (file.canRead() && (isDirReadOnly || new File(homeDir).canWrite())) : file.canWrite();
				}
				else if (file.isDirectory()) {
					isAccessible = isFileReadOnly ? Files.isReadable(file.toPath()) : file.canWrite();
				}
				else if (!file.exists()){
					// A path that does not exist yet is judged by the home directory's own read or
					// write permission.
					isAccessible = isFileReadOnly ? Files.isReadable(new File(homeDir).toPath()) : new File(homeDir).canWrite();
				}
			}
			else {
				isAccessible = false;
			}
		}
		catch (IOException e) {
			// Canonicalization failures are logged and the path is denied, since isAccessible
			// stays false.
			log.log(Level.SEVERE, "Exception while checking file accessibility", e);
		}

		return isAccessible;
	}
}
