/*
 * Writes a small licence file, points server.dir at an empty temporary directory, and expects
 * UpgradeLicense to be refused with that directory still empty; the licence file is deleted and
 * server.dir restored afterwards.
 */
package com.adventnet.passtrix.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.passtrix.LicenceRefusal;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseUtilTest {

	/** Applying a licence file first validates the installed licence, which refuses: nothing is copied in. */
	@Test
	void applyingALicenceFileIsRefusedAndCopiesNothing(@TempDir Path serverDir) throws Exception {
		Path file = Files.writeString(Files.createTempFile("licence", ".xml"), "<License><ID ProductCategory=\"Enterprise\"/></License>");
		// The earlier server.dir is kept; when it was unset, finally clears the property instead
		// of setting it.
		String previous = PasstrixliteUtil.getSystemProperty("server.dir");
		PasstrixliteUtil.setSystemProperty("server.dir", serverDir.toString());
		try {
			LicenceRefusal.assertRefusal(() -> LicenseUtil.UpgradeLicense(file.toString()));
			// An empty listing shows nothing was copied into the server directory before the
			// refusal.
			assertEquals(0, serverDir.toFile().list().length);
		} finally {
			Files.delete(file);
			if (previous == null) {
				System.clearProperty("server.dir");
			} else {
				PasstrixliteUtil.setSystemProperty("server.dir", previous);
			}
		}
	}
}
