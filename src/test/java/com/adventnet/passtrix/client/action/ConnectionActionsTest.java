package com.adventnet.passtrix.client.action;

import static com.adventnet.passtrix.TestSchema.update;
import static com.adventnet.passtrix.WebDispatch.assertRefused;

import com.adventnet.passtrix.WebDispatch;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The remote connection actions of the web client (RDP, SSH, VNC, terminal, SQL), each asked to
 * open a session to an account of a resource of this test.
 */
class ConnectionActionsTest {

	@RegisterExtension
	static final WebDispatch web = new WebDispatch();
	/**
	 * Ids returned by the inserts, kept as Object and written into the form bodies as they are.
	 */
	private static Object resourceId;
	private static Object accountId;

	@BeforeAll
	static void start() throws Exception {
		resourceId = update("INSERT INTO ptrx_resource (resourcename, ipaddress) VALUES (?, ?) RETURNING resourceid", "epa-server", "127.0.0.1");
		accountId = update("INSERT INTO ptrx_account (loginname, resourceid) VALUES (?, ?) RETURNING accountid", "epa-admin", resourceId);
	}

	@AfterAll
	static void stop() throws Exception {
		update("DELETE FROM ptrx_account WHERE accountid = ?", accountId);
		update("DELETE FROM ptrx_resource WHERE resourceid = ?", resourceId);
	}

	private static String session() {
		// Builds the form body every action shares; the terminal test appends PROTOCOL=SSH to it.
		return "resourceId=" + resourceId + "&accountId=" + accountId;
	}

	@Test
	void rdpActionMeetsTheLicenceAtTheCommandControlOfTheAccount() throws Exception {
		assertRefused(web.post("/RDPAction.do", session()));
	}

	@Test
	void sparkSshActionMeetsTheLicenceAtTheCommandControlOfTheAccount() throws Exception {
		assertRefused(web.post("/SparkSSHAction.do", session()));
	}

	@Test
	void vncActionMeetsTheLicenceAtTheCommandControlOfTheAccount() throws Exception {
		assertRefused(web.post("/VNCAction.do", session()));
	}

	@Test
	void virtualTerminalConnectionActionMeetsTheLicenceReadingTheSshAutoLogonSetting() throws Exception {
		assertRefused(web.post("/VirtualTerminalConnectionAction.do", session() + "&PROTOCOL=SSH"));
	}

	@Test
	void sqlPasswordsConnectionActionMeetsTheLicenceAtTheCommandControlOfTheAccount() throws Exception {
		assertRefused(web.post("/SqlPasswordsConnectionAction.do", session()));
	}
}
