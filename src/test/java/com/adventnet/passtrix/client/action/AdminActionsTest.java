/*
 * Posts the web client's admin actions through the dispatch and checks the reply and, where there
 * is one, the row the action changed. Most actions end in the licence refusal that assertRefused
 * checks, and the row checks show whether the action saved before it. Setup points server.home at
 * a new temporary folder for the whole class, and teardown puts the earlier value back.
 */
package com.adventnet.passtrix.client.action;

import static com.adventnet.passtrix.TestSchema.update;
import static com.adventnet.passtrix.TestSchema.value;
import static com.adventnet.passtrix.WebDispatch.assertRefused;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.passtrix.WebDispatch;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The web client's actions on users, sign-in and server settings. */
class AdminActionsTest {

	@RegisterExtension
	static final WebDispatch web = new WebDispatch();
	/**
	 * The value of server.home before the class replaced it, put back after all tests.
	 */
	private static String serverHome;

	@BeforeAll
	static void start() throws Exception {
		// the program's settings first (server.home and server.dir among them, as every job finds them); SettingAction encrypts
		// through the sign-in stand-in, whose key file is conf/auth.key under server.home: a new folder here
		PasstrixliteUtil.getSystemProperty("server.home");
		serverHome = System.getProperty("server.home");
		// The folder starts empty, so the encryption key file the actions need is made inside it
		// and not read from the program's real home.
		System.setProperty("server.home", Files.createTempDirectory("security-home").toString());
	}

	@AfterAll
	static void stop() throws Exception {
		System.setProperty("server.home", serverHome);
	}

	@Test
	void addApiUserMeetsTheLicenceAtItsFeatureRoleCheckBeforeAddingTheUser() throws Exception {
		// stands for TerminateRDPSession too: its execute opens with the same call, request.isUserInRole(Roles.FeatureRole.get(..).roleName),
		// whose initialiser meets the licence before any other code of the action runs
		assertRefused(web.post("/AddAPIUser.do", "user=epa-api&mail=epa@localhost&ROLE=1"));
		// No login row named epa-api shows the user was not added.
		assertNull(value("SELECT login_id FROM aaalogin WHERE name = ?", "epa-api"));
	}

	@Test
	void editApiUserAnswersFailureForAUserWithoutRole() throws Exception {
		// the first administrator of the schema has no role translated into a language here: the action's own catch answers
		JSONObject json = web.post("/EditAPIUser.do", "USER_ID=1&ROLE=1&DEPT=epa-dept").json();
		assertEquals(false, json.getBoolean("success"));
		// The message is compared as the whole text that the action answers with.
		assertEquals("Error occurred while editing the", json.getString("message"));
	}

	@Test
	void changeLoginPasswordMeetsTheLicenceReadingTheUsersPasswordPolicy() throws Exception {
		assertRefused(web.post("/ChangeLoginPassword.do", "oldPassword=Old-pass1&newPassword=New-pass1"));
	}

	@Test
	void configureSslActionStoresTheCertificateSettingThenMeetsTheLicence() throws Exception {
		// A MANAGECERT row set to false is added and its id kept, so the check reads exactly that
		// row after the post.
		Object id = update("INSERT INTO ptrx_configuration (confkey, confvalue) VALUES ('MANAGECERT', 'false') RETURNING confid");
		try {
			assertRefused(web.post("/ConfigureSSLAction.do", "MANAGECERT=on&KeystoreType=JKS"));
			// The checkbox value on is stored as the text true before the refusal.
			assertEquals("true", value("SELECT confvalue FROM ptrx_configuration WHERE confid = ?", id));
		} finally {
			update("DELETE FROM ptrx_configuration WHERE confid = ?", id);
		}
	}

	@Test
	void ssoConfigActionMeetsTheLicenceBeforeSavingTheIdentityProvider() throws Exception {
		assertRefused(web.post("/SSOConfigAction.do", "OPERATIONTYPE=ssosettings&issuer=epa-idp&loginURL=https://idp.invalid/login&logoutURL=https://idp.invalid/logout&protocolBinding=HTTP-POST"));
	}

	@Test
	void settingActionSavesTheEditedDirectoryServerWithItsPasswordEncrypted() throws Exception {
		// The row starts with password x, so the checks can show the password was replaced and not
		// stored as posted.
		Object id = update("INSERT INTO activedirectoryinfo (servername, defaultdomain, username, password) VALUES ('dc1', 'old', 'olduser', 'x') RETURNING ad_id");
		try {
			JSONObject json = web.post("/SettingAction.do", "settingtype=EditADServer&AD_ID=" + id + "&serverName=dc2&domainName=Corp.Local&userName=Admin&passWord=Secret-1").json();
			assertEquals("SettingAction", json.getString("viewName"));
			assertEquals("ADServerList", json.getJSONArray("contentAreaUpdates").getJSONObject(0).getString("view"));
			// The server name is kept as posted, while domain and user are stored in lower case:
			// Corp.Local becomes corp.local and Admin becomes admin.
			assertEquals("dc2 corp.local admin", value("SELECT servername || ' ' || defaultdomain || ' ' || username FROM activedirectoryinfo WHERE ad_id = ?", id));
			Object password = value("SELECT password FROM activedirectoryinfo WHERE ad_id = ?", id);
			// The stored password differs from both the posted Secret-1 and the old x, so a
			// transformed value replaced it.
			assertNotEquals("Secret-1", password);
			assertNotEquals("x", password);
		} finally {
			update("DELETE FROM activedirectoryinfo WHERE ad_id = ?", id);
		}
	}

	@Test
	void twoFactorActionMeetsTheLicenceReadingTheMailSettings() throws Exception {
		assertRefused(web.post("/TwoFactorAction.do", "rbutton=email"));
	}

	@Test
	void manageOrganizationRejectsTheRequestToManageAnOrganization() throws Exception {
		// A request for user 9 to manage organization 1 is added; REJECT with its id must answer
		// the success message and delete the row, and the finally block clears it if it stayed.
		Object id = update("INSERT INTO ptrx_organizationadmin (organizationid, userid) VALUES (1, 9) RETURNING managedadminid");
		try {
			assertEquals("Request rejected successfully", web.post("/ManageOrganization.do", "MANAGETYPE=REJECT&ID=" + id).json().getString("message"));
			assertNull(value("SELECT managedadminid FROM ptrx_organizationadmin WHERE managedadminid = ?", id));
		} finally {
			update("DELETE FROM ptrx_organizationadmin WHERE managedadminid = ?", id);
		}
	}
}
