/*
 * Posts each delete action with the id of a row it adds, then checks both the licence refusal and
 * whether the row survived. assertRefusedWithNewRow does the add, post, checks and cleanup in one
 * call, and freeId picks ids for tables whose id must be given in the insert. A kept row means the
 * refusal came before the deletion; a missing row means the action deleted first and was refused
 * at its audit.
 */
package com.adventnet.passtrix.client.action;

import static com.adventnet.passtrix.TestSchema.update;
import static com.adventnet.passtrix.TestSchema.value;
import static com.adventnet.passtrix.WebDispatch.assertRefused;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.passtrix.WebDispatch;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The delete actions of the program's web client, each posted to its URL through the dispatch
 * with the ids it deletes. Every deletion is audited, and the audit meets the licence check:
 * each test shows how far the action got (rows deleted before the audit, or kept when the check
 * comes first) and the refusal it answers with.
 */
class DeleteActionsTest {

	@RegisterExtension
	static final WebDispatch web = new WebDispatch();

	private static long freeId(String table, String column) throws Exception {
		// Takes the largest id in the column plus 1000, or 1000 on an empty table, so the id is
		// above every existing one: with a largest id of 42 it gives 1042.
		return ((Number) value("SELECT coalesce(max(" + column + "), 0) + 1000 FROM " + table)).longValue();
	}

	/**
	 * Adds a row to the table (columns and values as in an INSERT), posts the action with the form
	 * body followed by the row's id, checks the licence refusal and whether the row was kept or
	 * deleted, and removes the row.
	 */
	private static void assertRefusedWithNewRow(String url, String body, boolean kept, String table, String idColumn, String insert, Object... values) throws Exception {
		// The insert fragment and its values pass through unchanged, and RETURNING yields the new
		// id, which is appended to the form body: POLICYID= becomes POLICYID=1042.
		Object id = update("INSERT INTO " + table + " " + insert + " RETURNING " + idColumn, values);
		try {
			assertRefused(web.post(url, body + id));
			// The row counts as present when the lookup by its id returns a value.
			assertEquals(kept, value("SELECT " + idColumn + " FROM " + table + " WHERE " + idColumn + " = ?", id) != null, kept ? "the row is kept" : "the row is deleted");
		} finally {
			// Cleanup runs whether or not the checks pass; when the action already deleted the
			// row, it removes nothing.
			update("DELETE FROM " + table + " WHERE " + idColumn + " = ?", id);
		}
	}

	@Test
	void deleteAccessPolicyDeletesThePolicyThenMeetsTheLicenceAtItsAudit() throws Exception {
		// This table's id is given in the insert, so freeId supplies it.
		assertRefusedWithNewRow("/DeleteAccessPolicy.do", "POLICYID=", false, "ptrx_accesspolicy", "policy_id", "(policy_id, policy_name) VALUES (?, ?)", freeId("ptrx_accesspolicy", "policy_id"), "epa-policy");
	}

	@Test
	void deleteAccessPolicyConditionDeletesTheConditionThenMeetsTheLicenceAtThePolicyAudit() throws Exception {
		long policy = freeId("ptrx_accesspolicy", "policy_id");
		// The policy is added outside the helper because the post must delete only the condition
		// while the policy stays.
		update("INSERT INTO ptrx_accesspolicy (policy_id, policy_name) VALUES (?, ?)", policy, "epa-policy");
		Object cond = update("INSERT INTO ptrx_accesspolicycondition (policy_id) VALUES (?) RETURNING policycondid", policy);
		try {
			assertRefused(web.post("/DeleteAccessPolicyCondition.do", "POLICYCONDID=" + cond));
			assertNull(value("SELECT policycondid FROM ptrx_accesspolicycondition WHERE policycondid = ?", cond));
			assertNotNull(value("SELECT policy_id FROM ptrx_accesspolicy WHERE policy_id = ?", policy));
		} finally {
			// The condition is deleted before the policy it refers to.
			update("DELETE FROM ptrx_accesspolicycondition WHERE policycondid = ?", cond);
			update("DELETE FROM ptrx_accesspolicy WHERE policy_id = ?", policy);
		}
	}

	@Test
	void deleteAccountActionStopsAtTheLicenceBeforeTouchingTheAccount() throws Exception {
		assertRefusedWithNewRow("/DeleteAccountAction.do", "ACCOUNTID=", true, "ptrx_account", "accountid", "(loginname) VALUES (?)", "epa-account");
	}

	@Test
	void deleteAutoLogonActionAuditsBeforeDeletingSoTheHelperStays() throws Exception {
		assertRefusedWithNewRow("/DeleteAutoLogonAction.do", "HELPERID=", true, "ptrx_autologonhelper", "helperid", "(helpername) VALUES (?)", "epa-helper");
	}

	@Test
	void deleteCmdActionDeletesTheCommandThenMeetsTheLicenceAtItsAudit() throws Exception {
		assertRefusedWithNewRow("/DeleteCmdAction.do", "cmd_id=", false, "ptrx_commands", "cmd_id", "(name, command) VALUES (?, ?)", "epa-cmd", "uptime");
	}

	@Test
	void deleteCmdSetActionAnswersFailureAndKeepsTheSet() throws Exception {
		// the action reads "status" from a new, empty JSONObject where the deletion's result should be
		Object id = update("INSERT INTO ptrx_command_set (name) VALUES (?) RETURNING cmdset_id", "epa-set");
		try {
			JSONObject json = web.post("/DeleteCmdSetAction.do", "setId=" + id).json();
			assertEquals(false, json.getBoolean("success"));
			assertEquals("JSONObject[\"status\"] not found.", json.getString("message"));
			assertNotNull(value("SELECT cmdset_id FROM ptrx_command_set WHERE cmdset_id = ?", id));
		} finally {
			update("DELETE FROM ptrx_command_set WHERE cmdset_id = ?", id);
		}
	}

	@Test
	void deleteCustomReportDeletesTheSavedReportThenMeetsTheLicenceAtItsAudit() throws Exception {
		// The saved-report row needs its other columns filled; only the two names are bound
		// parameters.
		assertRefusedWithNewRow("/DeleteCustomReport.do", "CRVIEWID=", false, "ptrx_crviewcreated", "crviewid", "(crviewname, crreportname, iscrsaved, privacy, reporttype, createdby) VALUES (?, ?, true, 1, 2, 'admin')", "epa-view", "epa-report");
	}

	@Test
	void deleteGroupActionMeetsTheLicenceAtItsFirstAuditBeforeAnyDeletion() throws Exception {
		assertRefusedWithNewRow("/DeleteGroupAction.do", "GROUPID=", true, "ptrx_resourcegroup", "groupid", "(groupname) VALUES (?)", "epa-group");
	}

	@Test
	void deleteListenerActionAuditsBeforeDeletingSoTheListenerStays() throws Exception {
		assertRefusedWithNewRow("/DeleteListenerAction.do", "LISTENERID=", true, "ptrx_listenerdetails", "listenerid", "(listenername, type) VALUES (?, 1)", "epa-listener");
	}

	@Test
	void deleteOrganizationMeetsTheLicenceBeforeRaisingTheRequest() throws Exception {
		// The request rows are counted before and after, since any request the action raised would
		// get an id not known in advance.
		long before = ((Number) value("SELECT count(*) FROM ptrx_requestdefinition")).longValue();
		assertRefused(web.post("/DeleteOrganization.do", "ORGANIZATIONID=1"));
		assertEquals(before, ((Number) value("SELECT count(*) FROM ptrx_requestdefinition")).longValue());
	}

	@Test
	void deletePasswordRuleMeetsTheLicenceBeforeDeletingTheRule() throws Exception {
		assertRefusedWithNewRow("/DeletePasswordRule.do", "RULEID=", true, "aaapasswordrule", "passwdrule_id", "(name) VALUES (?)", "epa-rule");
	}

	@Test
	void deleteResetHandlerActionDeletesTheHandlerThenMeetsTheLicenceAtItsAudit() throws Exception {
		assertRefusedWithNewRow("/DeleteResetHandlerAction.do", "PLUGINID=", false, "ptrx_restyperesetimpl", "pluginid", "(resetimplname, resetimplclass) VALUES (?, ?)", "epa-handler", "com.example.Reset");
	}

	@Test
	void deleteResourceTypeDeletesTheTypeThenMeetsTheLicenceAtItsAudit() throws Exception {
		assertRefusedWithNewRow("/DeleteResourceType.do", "TYPEID=", false, "ptrx_resourcesystem", "osid", "(operatingsystem) VALUES (?)", "EpaType");
	}

	@Test
	void udfAccDetailsDeleteAccountMeetsTheLicenceAtTheForbiddenAuditOfAUserWithoutPassKey() throws Exception {
		// The form body already carries UDFACCOUNTID=1, and the helper appends the new DUMMYID to
		// it; the row is added with userid 0.
		assertRefusedWithNewRow("/UDFAccDetailsDeleteAccount.do", "UDFACCOUNTID=1&DUMMYID=", true, "ptrx_udfaccdetails", "dummyid", "(udfaccountid, userid) VALUES (?, 0)", 1L);
	}
}
