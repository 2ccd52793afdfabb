package com.adventnet.passtrix.db.mssql;

import com.adventnet.passtrix.ed.PassTrixDBOnPremUtil;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

public class MSSQLDBUtilTest {

	@Test
	void aMasterKeyThatCannotBeWrittenIsReportedToTheCaller() throws Exception {
		Path key = PassTrixDBOnPremUtil.NEW_MSSQL_MASTERKEY_PATH;
		assumeFalse(Files.isRegularFile(key), "a key file of another run is in the way");
		// a folder in the key file's place (or no conf folder at all): the file cannot be written
		boolean folder = Files.isDirectory(key.getParent()) && !Files.exists(key);
		if (folder) {
			Files.createDirectory(key);
		}
		try {
			assertThrows(Exception.class, () -> MSSQLDBUtil.createMasterKey("h8-master-key", "h8database", false));
		} finally {
			if (folder) {
				Files.delete(key);
			}
		}
	}
}
