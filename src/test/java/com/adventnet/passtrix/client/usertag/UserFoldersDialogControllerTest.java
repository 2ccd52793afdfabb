/*
 * Drives the two account-folder dialogs through the in-process web dispatch and checks the JSON
 * they return. The remove dialog is checked from query parameters alone. The add dialog needs real
 * accounts, so that test first inserts a resource and two accounts, then deletes them in a finally
 * block, accounts before the resource.
 */
package com.adventnet.passtrix.client.usertag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.TestSchema;
import com.adventnet.passtrix.WebDispatch;

import java.util.Set;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The account folder dialogs, through the web client dispatch. */
class UserFoldersDialogControllerTest {

	/**
	 * One dispatcher, registered as a static extension, serves both tests.
	 */
	@RegisterExtension
	static final WebDispatch server = new WebDispatch();

	@Test
	void removeFromFolderDialogCarriesTheChosenAccountsAndFolder() throws Exception {
		// Repeating ACCOUNTID gives two chosen accounts, and folderData echoes them as a string
		// array, with the folder id as a string too.
		JSONObject folder = server.get("/RemoveFromFolder.cc?ACCOUNTID=970202&ACCOUNTID=970203&FOLDERID=12").json().getJSONObject("folderData");
		assertEquals("[\"970202\",\"970203\"]", folder.getJSONArray("accountId").toString());
		assertEquals("12", folder.getString("folderId"));
		// With two accounts chosen, the dialog marks the removal as bulk.
		assertTrue(folder.getBoolean("isBulkDelete"));
	}

	@Test
	void addToFoldersDialogNamesEveryChosenAccount() throws Exception {
		// RETURNING hands back the generated RESOURCEID, which both account inserts then
		// reference.
		Object resource = TestSchema.update("INSERT INTO Ptrx_Resource (RESOURCENAME, PASSWDRULEID) VALUES ('ufdc-res', 3) RETURNING RESOURCEID");
		try {
			Object first = TestSchema.update("INSERT INTO Ptrx_Account (RESOURCEID, LOGINNAME, PASSWDRULEID) VALUES (?, 'ufdc-one', 3) RETURNING ACCOUNTID", resource);
			Object second = TestSchema.update("INSERT INTO Ptrx_Account (RESOURCEID, LOGINNAME, PASSWDRULEID) VALUES (?, 'ufdc-two', 3) RETURNING ACCOUNTID", resource);
			JSONObject form = server.get("/AddToFolders.cc?ACCOUNTID=" + first + "&ACCOUNTID=" + second).json();
			// Names are compared as sets, so the order in which the dialog lists them does not
			// matter.
			assertEquals(Set.of("ufdc-one", "ufdc-two"), Set.copyOf(form.getJSONArray("accountName").toList()));
		} finally {
			// Accounts are deleted first because they reference the resource row.
			TestSchema.update("DELETE FROM Ptrx_Account WHERE RESOURCEID = ?", resource);
			TestSchema.update("DELETE FROM Ptrx_Resource WHERE RESOURCEID = ?", resource);
		}
	}
}
