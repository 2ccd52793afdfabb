package com.adventnet.passtrix.client.usertag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.WebDispatch;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The account folder dialogs, through the web client dispatch. */
class UserFoldersDialogControllerPart2Test {

	@RegisterExtension
	static final WebDispatch server = new WebDispatch();

	@Test
	void removeFromFolderDialogCarriesTheChosenAccountsAndFolder() throws Exception {
		JSONObject folder = server.get("/RemoveFromFolder.cc?ACCOUNTID=970202&ACCOUNTID=970203&FOLDERID=12").json().getJSONObject("folderData");
		assertEquals("[\"970202\",\"970203\"]", folder.getJSONArray("accountId").toString());
		assertEquals("12", folder.getString("folderId"));
		assertTrue(folder.getBoolean("isBulkDelete"));
	}
}
