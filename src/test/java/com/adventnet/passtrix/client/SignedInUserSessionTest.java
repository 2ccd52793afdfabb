/*
 * Signs in as one user and reads the two delete-request views of recorded sessions, checking that
 * each lists only the session that another user asked to delete. Setup writes two audit rows, each
 * with a recorded session: one asked for by the requester and one by the signed-in approver.
 * Teardown removes the rows by their rs22 names and then both users.
 */
package com.adventnet.passtrix.client;

import static com.adventnet.passtrix.TestSchema.update;
import static com.adventnet.passtrix.WebDispatch.addUser;
import static com.adventnet.passtrix.WebDispatch.removeUser;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.WebDispatch;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The program's filter keeps the signed-in user's id in the session (LOGINUSER_ID), which the views
 * of the recorded sessions whose delete was asked read. The filter runs as the server chains it for
 * the signed-in browser's theme files, which it lets past its IP check: any other request meets the
 * licence check there first.
 */
class SignedInUserSessionTest {

	@RegisterExtension
	static final WebDispatch server = new WebDispatch(PassTrixFilter.class.getName(), "/themes/*");

	@AfterAll
	static void stop() throws Exception {
		// Recorded-session rows go first because they point at the audit rows by auditid; the
		// audit configuration and its language row follow, and the users go last.
		update("DELETE FROM ptrx_recordedsessioninfo WHERE auditid IN (SELECT auditid FROM ptrx_useraudit WHERE resourcename LIKE 'rs22-%')");
		update("DELETE FROM ptrx_useraudit WHERE resourcename LIKE 'rs22-%'");
		update("DELETE FROM ptrx_auditconfiguration WHERE operation_type = 'rs22-op'");
		update("DELETE FROM ptrx_languagemapping WHERE baselanguage = 'rs22-op'");
		removeUser("rs22-approver");
		removeUser("rs22-requester");
	}

	/** Whether the table lists the session another user asked to delete, and not the signed-in user's own. */
	private static void listsOnlyOthers(String path) throws Exception {
		// The whole rows array is turned into one text, so a single check sees every row, and that
		// text is also the failure message.
		String rows = server.table(path).getJSONArray("rows").toString();
		assertTrue(rows.contains("rs22-by-other") && !rows.contains("rs22-by-self"), rows);
	}

	@Test
	void deleteRequestViewsListTheRecordedSessionsThatOtherUsersAskedToDelete() throws Exception {
		long approver = addUser("rs22-approver");
		long requester = addUser("rs22-requester");
		// The returned configuration id becomes the operation type of both audit rows, and the
		// language row below gives that operation its display name.
		Object operation = update("INSERT INTO ptrx_auditconfiguration (operation_type) VALUES ('rs22-op') RETURNING conf_id");
		update("INSERT INTO ptrx_languagemapping (baselanguage, languageid, translatedlanguage) VALUES ('rs22-op', 1, 'rs22 Operation')");
		// Each pair is a resource name and the id of the user who asked; that one id fills both
		// the play and the chat delete-request columns.
		for (Object[] asked : new Object[][] {{"rs22-by-other", requester}, {"rs22-by-self", approver}}) {
			Object audit = update("INSERT INTO ptrx_useraudit (resourcename, operationtype) VALUES (?, ?) RETURNING auditid", asked[0], operation);
			update("INSERT INTO ptrx_recordedsessioninfo (auditid, length, playstatus, deleteplayrequestuserid, chatstatus, deletechatrequestuserid) VALUES (?, 60, 'Pending', ?, 'Pending', ?)",
					audit, asked[1], asked[1]);
		}
		// a theme image of the program's pages, which the browser asks for on its sign-in page and then signed in
		server.get("/themes/passtrix/images/logo.png");
		// The theme request after sign-in is the one made with the approver signed in, so the
		// views read next see that user's id.
		server.signIn("rs22-approver", approver);
		server.get("/themes/passtrix/images/logo.png");
		listsOnlyOthers("/DeletePlayRecordedSession.cc");
		listsOnlyOthers("/DeleteChatRecordedSession.cc");
	}
}
