/*
 * Deletes the file written for one listener run and then its folder once that folder is empty, but
 * only when the file resolves to a path strictly inside the listeners folder. A single static
 * method does the work and keeps no state.
 */
package com.adventnet.passtrix.spi.reset.listener;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Housekeeping of the listener files written under server.dir/listeners for one run.
 */
public class PasswordResetListener {

	private static final Logger LOGGER = Logger.getLogger(PasswordResetListener.class.getName());

	/**
	 * Deletes the listener file, and then its folder when that is left empty, provided both lie
	 * inside the listeners folder; anything outside it is left alone.
	 *
	 * @param listenerHome the listeners folder
	 * @param listenerFile the path of the file written for the run
	 * @return whether the file was deleted
	 */
	public static boolean deleteFile(String listenerHome, String listenerFile) {
		if (listenerHome == null || listenerFile == null) {
			return false;
		}
		try {
			// Both paths are made canonical so that "..", "." and symbolic links are resolved
			// before the containment check compares real locations.
			File home = new File(listenerHome).getCanonicalFile();
			File file = new File(listenerFile).getCanonicalFile();
			// Path.startsWith compares whole name elements, so a sibling such as listeners2 does
			// not count as inside listeners, and the listeners folder itself is refused.
			if (!file.toPath().startsWith(home.toPath()) || file.equals(home)) {
				LOGGER.log(Level.WARNING, "Listener file {0} is outside {1}; not deleted", new Object[] {file, home});
				return false;
			}
			boolean deleted = file.delete();
			File folder = file.getParentFile();
			// File.list returns null when the folder can't be read, and the folder is then kept.
			String[] left = folder.list();
			// The parent folder is removed only after the file itself was deleted, and never when
			// that folder is the listeners folder itself.
			if (deleted && !folder.equals(home) && left != null && left.length == 0) {
				folder.delete();
			}
			return deleted;
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "Listener file " + listenerFile + " not deleted", e);
			return false;
		}
	}
}
