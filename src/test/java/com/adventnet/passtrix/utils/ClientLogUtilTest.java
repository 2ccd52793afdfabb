/*
 * After an importer's progress is removed, its completed marker survives System.gc(). The marker
 * keeps being returned until the same importer starts a new import, which clears it.
 */
package com.adventnet.passtrix.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * The import progress that the directory import screens poll for.
 */
class ClientLogUtilTest {

	@Test
	void theImportCompletionOutlastsAGarbageCollectionUntilTheNextImportStarts() {
		ClientLogUtil.addImportADMessage("ctest-importer", "Importing started");
		ClientLogUtil.removeADImportMessage("ctest-importer");
		System.gc();
		// String.valueOf turns a missing marker into the text "null", so the assertion fails
		// instead of throwing.
		assertEquals(ClientLogUtil.ADIMPORT_COMPLETED, String.valueOf(ClientLogUtil.getADImportCompletedMessage("ctest-importer")));
		ClientLogUtil.addImportADMessage("ctest-importer", "Importing started");
		assertNull(ClientLogUtil.getADImportCompletedMessage("ctest-importer"));
		ClientLogUtil.removeADImportMessage("ctest-importer");
	}
}
