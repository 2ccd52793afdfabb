package com.adventnet.passtrix.client.action;

import static com.adventnet.passtrix.TestSchema.update;
import static com.adventnet.passtrix.TestSchema.value;
import static com.adventnet.passtrix.WebDispatch.assertRefused;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.passtrix.WebDispatch.Reply;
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
		return ((Number) value("SELECT coalesce(max(" + column + "), 0) + 1000 FROM " + table)).longValue();
	}

	@Test
	void deleteAccessPolicyDeletesThePolicyThenMeetsTheLicenceAtItsAudit() throws Exception {
		long id = freeId("ptrx_accesspolicy", "policy_id");
		update("INSERT INTO ptrx_accesspolicy (policy_id, policy_name) VALUES (?, ?)", id, "epa-policy");
		try {
			assertRefused(web.post("/DeleteAccessPolicy.do", "POLICYID=" + id));
			assertNull(value("SELECT policy_id FROM ptrx_accesspolicy WHERE policy_id = ?", id));
		} finally {
			update("DELETE FROM ptrx_accesspolicy WHERE policy_id = ?", id);
		}
	}

	@Test
	void deleteAccessPolicyConditionDeletesTheConditionThenMeetsTheLicenceAtThePolicyAudit() throws Exception {
		long policy = freeId("ptrx_accesspolicy", "policy_id");
		update("INSERT INTO ptrx_accesspolicy (policy_id, policy_name) VALUES (?, ?)", policy, "epa-policy");
		Object cond = update("INSERT INTO ptrx_accesspolicycondition (policy_id) VALUES (?) RETURNING policycondid", policy);
		try {
			assertRefused(web.post("/DeleteAccessPolicyCondition.do", "POLICYCONDID=" + cond));
			assertNull(value("SELECT policycondid FROM ptrx_accesspolicycondition WHERE policycondid = ?", cond));
			assertNotNull(value("SELECT policy_id FROM ptrx_accesspolicy WHERE policy_id = ?", policy));
		} finally {
			update("DELETE FROM ptrx_accesspolicycondition WHERE policycondid = ?", cond);
			update("DELETE FROM ptrx_accesspolicy WHERE policy_id = ?", policy);
		}
	}

	@Test
	void deleteAccountActionStopsAtTheLicenceBeforeTouchingTheAccount() throws Exception {
		Object id = update("INSERT INTO ptrx_account (loginname) VALUES (?) RETURNING accountid", "epa-account");
		try {
			assertRefused(web.post("/DeleteAccountAction.do", "ACCOUNTID=" + id));
			assertNotNull(value("SELECT accountid FROM ptrx_account WHERE accountid = ?", id));
		} finally {
			update("DELETE FROM ptrx_account WHERE accountid = ?", id);
		}
	}

	@Test
	void deleteAutoLogonActionAuditsBeforeDeletingSoTheHelperStays() throws Exception {
		Object id = update("INSERT INTO ptrx_autologonhelper (helpername) VALUES (?) RETURNING helperid", "epa-helper");
		try {
			assertRefused(web.post("/DeleteAutoLogonAction.do", "HELPERID=" + id));
			assertNotNull(value("SELECT helperid FROM ptrx_autologonhelper WHERE helperid = ?", id));
		} finally {
			update("DELETE FROM ptrx_autologonhelper WHERE helperid = ?", id);
		}
	}

	@Test
	void deleteCmdActionDeletesTheCommandThenMeetsTheLicenceAtItsAudit() throws Exception {
		Object id = update("INSERT INTO ptrx_commands (name, command) VALUES (?, ?) RETURNING cmd_id", "epa-cmd", "uptime");
		try {
			assertRefused(web.post("/DeleteCmdAction.do", "cmd_id=" + id));
			assertNull(value("SELECT cmd_id FROM ptrx_commands WHERE cmd_id = ?", id));
		} finally {
			update("DELETE FROM ptrx_commands WHERE cmd_id = ?", id);
		}
	}

	@Test
	void deleteCmdSetActionAnswersFailureAndKeepsTheSet() throws Exception {
		// the first commit's action reads "status" from a new, empty JSONObject where the deletion's result should be
		Object id = update("INSERT INTO ptrx_command_set (name) VALUES (?) RETURNING cmdset_id", "epa-set");
		try {
			Reply reply = web.post("/DeleteCmdSetAction.do", "setId=" + id);
			assertEquals(200, reply.status, reply.body);
			JSONObject json = new JSONObject(reply.body);
			assertEquals(false, json.getBoolean("success"));
			assertEquals("JSONObject[\"status\"] not found.", json.getString("message"));
			assertNotNull(value("SELECT cmdset_id FROM ptrx_command_set WHERE cmdset_id = ?", id));
		} finally {
			update("DELETE FROM ptrx_command_set WHERE cmdset_id = ?", id);
		}
	}

	@Test
	void deleteCustomReportDeletesTheSavedReportThenMeetsTheLicenceAtItsAudit() throws Exception {
		Object id = update("INSERT INTO ptrx_crviewcreated (crviewname, crreportname, iscrsaved, privacy, reporttype, createdby) VALUES (?, ?, true, 1, 2, 'admin') RETURNING crviewid", "epa-view", "epa-report");
		try {
			assertRefused(web.post("/DeleteCustomReport.do", "CRVIEWID=" + id));
			assertNull(value("SELECT crviewid FROM ptrx_crviewcreated WHERE crviewid = ?", id));
		} finally {
			update("DELETE FROM ptrx_crviewcreated WHERE crviewid = ?", id);
		}
	}

	@Test
	void deleteGroupActionMeetsTheLicenceAtItsFirstAuditBeforeAnyDeletion() throws Exception {
		Object id = update("INSERT INTO ptrx_resourcegroup (groupname) VALUES (?) RETURNING groupid", "epa-group");
		try {
			assertRefused(web.post("/DeleteGroupAction.do", "GROUPID=" + id));
			assertNotNull(value("SELECT groupid FROM ptrx_resourcegroup WHERE groupid = ?", id));
		} finally {
			update("DELETE FROM ptrx_resourcegroup WHERE groupid = ?", id);
		}
	}

	@Test
	void deleteListenerActionAuditsBeforeDeletingSoTheListenerStays() throws Exception {
		Object id = update("INSERT INTO ptrx_listenerdetails (listenername, type) VALUES (?, 1) RETURNING listenerid", "epa-listener");
		try {
			assertRefused(web.post("/DeleteListenerAction.do", "LISTENERID=" + id));
			assertNotNull(value("SELECT listenerid FROM ptrx_listenerdetails WHERE listenerid = ?", id));
		} finally {
			update("DELETE FROM ptrx_listenerdetails WHERE listenerid = ?", id);
		}
	}

	@Test
	void deleteOrganizationMeetsTheLicenceBeforeRaisingTheRequest() throws Exception {
		long before = ((Number) value("SELECT count(*) FROM ptrx_requestdefinition")).longValue();
		assertRefused(web.post("/DeleteOrganization.do", "ORGANIZATIONID=1"));
		assertEquals(before, ((Number) value("SELECT count(*) FROM ptrx_requestdefinition")).longValue());
	}

	@Test
	void deletePasswordRuleMeetsTheLicenceBeforeDeletingTheRule() throws Exception {
		Object id = update("INSERT INTO aaapasswordrule (name) VALUES (?) RETURNING passwdrule_id", "epa-rule");
		try {
			assertRefused(web.post("/DeletePasswordRule.do", "RULEID=" + id));
			assertNotNull(value("SELECT passwdrule_id FROM aaapasswordrule WHERE passwdrule_id = ?", id));
		} finally {
			update("DELETE FROM aaapasswordrule WHERE passwdrule_id = ?", id);
		}
	}

	@Test
	void deleteResetHandlerActionDeletesTheHandlerThenMeetsTheLicenceAtItsAudit() throws Exception {
		Object id = update("INSERT INTO ptrx_restyperesetimpl (resetimplname, resetimplclass) VALUES (?, ?) RETURNING pluginid", "epa-handler", "com.example.Reset");
		try {
			assertRefused(web.post("/DeleteResetHandlerAction.do", "PLUGINID=" + id));
			assertNull(value("SELECT pluginid FROM ptrx_restyperesetimpl WHERE pluginid = ?", id));
		} finally {
			update("DELETE FROM ptrx_restyperesetimpl WHERE pluginid = ?", id);
		}
	}

	@Test
	void deleteResourceTypeDeletesTheTypeThenMeetsTheLicenceAtItsAudit() throws Exception {
		Object id = update("INSERT INTO ptrx_resourcesystem (operatingsystem) VALUES (?) RETURNING osid", "EpaType");
		try {
			assertRefused(web.post("/DeleteResourceType.do", "TYPEID=" + id));
			assertNull(value("SELECT osid FROM ptrx_resourcesystem WHERE osid = ?", id));
		} finally {
			update("DELETE FROM ptrx_resourcesystem WHERE osid = ?", id);
		}
	}

	@Test
	void udfAccDetailsDeleteAccountMeetsTheLicenceAtTheForbiddenAuditOfAUserWithoutPassKey() throws Exception {
		Object id = update("INSERT INTO ptrx_udfaccdetails (udfaccountid, userid) VALUES (?, 0) RETURNING dummyid", 1L);
		try {
			assertRefused(web.post("/UDFAccDetailsDeleteAccount.do", "UDFACCOUNTID=1&DUMMYID=" + id));
			assertNotNull(value("SELECT dummyid FROM ptrx_udfaccdetails WHERE dummyid = ?", id));
		} finally {
			update("DELETE FROM ptrx_udfaccdetails WHERE dummyid = ?", id);
		}
	}
}
