package com.adventnet.passtrix.client.usertag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.client.controller.ViewDispatchPart2;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The account folder dialogs, through the web client dispatch. */
class UserFoldersDialogControllerPart2Test {

	private static ViewDispatchPart2 server;

	@BeforeAll
	static void start() throws Exception {
		server = ViewDispatchPart2.start();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	@Test
	void removeFromFolderDialogCarriesTheChosenAccountsAndFolder() throws Exception {
		ViewDispatchPart2.view("RemoveFromFolder", UserFoldersDialogController.class);
		JSONObject folder = server.get("/RemoveFromFolder.cc?ACCOUNTID=970202&ACCOUNTID=970203&FOLDERID=12").json().getJSONObject("folderData");
		assertEquals("[\"970202\",\"970203\"]", folder.getJSONArray("accountId").toString());
		assertEquals("12", folder.getString("folderId"));
		assertTrue(folder.getBoolean("isBulkDelete"));
	}
}
