/*
 * Checks PasswordResetListener.deleteFile on a temp home that holds account folder "42" with one
 * script. A path that climbs out of home with ".." must be refused and leave the outside file in
 * place. The script inside must be deleted together with its emptied folder, while home itself
 * remains.
 */
package com.adventnet.passtrix.spi.reset.listener;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class PasswordResetListenerTest {

	@Test
	void deletesOnlyInsideTheListenersFolder() throws Exception {
		File home = Files.createTempDirectory("listeners").toFile();
		File accountFolder = new File(home, "42");
		accountFolder.mkdirs();
		File listener = new File(accountFolder, "reset.sh");
		listener.createNewFile();
		File outside = File.createTempFile("outside", ".sh");

		// home/../<name> points into the temp folder where both home and outside were created, so
		// without the check it would name the outside file.
		assertFalse(PasswordResetListener.deleteFile(home.getPath(), home.getPath() + File.separator + ".." + File.separator + outside.getName()));
		assertTrue(outside.exists());
		assertTrue(PasswordResetListener.deleteFile(home.getPath(), listener.getPath()));
		assertFalse(listener.exists());
		// Shows that deleteFile also removed the account folder once the script inside it was
		// gone.
		assertFalse(accountFolder.exists());
		assertTrue(home.exists());
		outside.delete();
		home.delete();
	}
}
