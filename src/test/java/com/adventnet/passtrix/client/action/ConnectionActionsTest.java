package com.adventnet.passtrix.client.action;

import static com.adventnet.passtrix.client.action.ActionDispatch.assertLicenceRefused;
import static com.adventnet.passtrix.client.action.ActionDispatch.update;

import com.adventnet.passtrix.TestSchema;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The remote connection actions of the web client (RDP, SSH, VNC, terminal, SQL), each asked to
 * open a session to an account of a resource of this test.
 */
class ConnectionActionsTest {

	private static ActionDispatch web;
	private static Object resourceId;
	private static Object accountId;

	@BeforeAll
	static void start() throws Exception {
		TestSchema.apply();
		resourceId = update("INSERT INTO ptrx_resource (resourcename, ipaddress) VALUES (?, ?) RETURNING resourceid", "epa-server", "127.0.0.1");
		accountId = update("INSERT INTO ptrx_account (loginname, resourceid) VALUES (?, ?) RETURNING accountid", "epa-admin", resourceId);
		web = new ActionDispatch();
	}

	@AfterAll
	static void stop() throws Exception {
		web.stop();
		update("DELETE FROM ptrx_account WHERE accountid = ?", accountId);
		update("DELETE FROM ptrx_resource WHERE resourceid = ?", resourceId);
	}

	private static String session() {
		return "resourceId=" + resourceId + "&accountId=" + accountId;
	}

	@Test
	void rdpActionMeetsTheLicenceAtTheCommandControlOfTheAccount() throws Exception {
		assertLicenceRefused(web.post("/RDPAction.do", session()));
	}

	@Test
	void sparkSshActionMeetsTheLicenceAtTheCommandControlOfTheAccount() throws Exception {
		assertLicenceRefused(web.post("/SparkSSHAction.do", session()));
	}

	@Test
	void vncActionMeetsTheLicenceAtTheCommandControlOfTheAccount() throws Exception {
		assertLicenceRefused(web.post("/VNCAction.do", session()));
	}

	@Test
	void virtualTerminalConnectionActionMeetsTheLicenceReadingTheSshAutoLogonSetting() throws Exception {
		assertLicenceRefused(web.post("/VirtualTerminalConnectionAction.do", session() + "&PROTOCOL=SSH"));
	}

	@Test
	void sqlPasswordsConnectionActionMeetsTheLicenceAtTheCommandControlOfTheAccount() throws Exception {
		assertLicenceRefused(web.post("/SqlPasswordsConnectionAction.do", session()));
	}
}
