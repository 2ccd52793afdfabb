/*
 * Writes a minimal licence file to a temporary directory and checks that every licence entry point
 * refuses it. Validation returns false, copying and parsing throw, and Wield reports no product
 * category and no MSP module.
 */
package com.adventnet.tools.prevalent;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class LicenceTest
{
	@Test
	void anyLicenceFileIsRefused() throws Exception
	{
		File file = Files.createTempFile("h7licence", ".xml").toFile();
		file.deleteOnExit();
		Files.writeString(file.toPath(), "<License><ID ProductCategory=\"Enterprise\"/></License>");
		// The file's directory and its full path are passed as separate arguments.
		assertFalse(Validation.getInstance().doValidation(file.getParent(), "admin", file.getPath(), false));
		assertThrows(Exception.class, () -> Validation.getInstance().copyLicenseFile(file.getParent(), file.getPath()));
		assertThrows(Exception.class, () -> new InputFileParser(file.getPath()).getDataClass());
		assertThrows(Exception.class, () -> Wield.getInstance().validateInvoke("Security", file.getParent(), false, "lib", true));
		assertNull(Wield.getInstance().getProductCategoryString());
		assertFalse(Wield.getInstance().isModulePresent("MSP"));
	}
}
