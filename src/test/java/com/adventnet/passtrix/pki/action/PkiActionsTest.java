package com.adventnet.passtrix.pki.action;

import static com.adventnet.passtrix.TestSchema.update;
import static com.adventnet.passtrix.TestSchema.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.passtrix.WebDispatch;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** The key manager's action of the web client, given the key its form uploads. */
class PkiActionsTest {

	@RegisterExtension
	static final WebDispatch web = new WebDispatch();

	@Test
	void importSshKeyIsRefusedByTheKeyManagersLicenceAndStoresNoKey() throws Exception {
		Object resourceId = update("INSERT INTO ptrx_resource (resourcename, ipaddress) VALUES (?, ?) RETURNING resourceid", "epa-key-host", "127.0.0.1");
		Object accountId = update("INSERT INTO ptrx_account (loginname, resourceid) VALUES (?, ?) RETURNING accountid", "epa-key-user", resourceId);
		try {
			long keys = ((Number) value("SELECT count(*) FROM pki_sshprivpubkeys")).longValue();
			JSONObject json = web.upload("/ImportSSHKey.do", "resourceId=" + resourceId + "&accountId=" + accountId + "&PRIVATEKEYNAME=epa-key&PRIVATEKEYPASS=", "PRIVATEKEY", "id_rsa",
					"-----BEGIN RSA PRIVATE KEY-----\nMIIB\n-----END RSA PRIVATE KEY-----\n".getBytes(StandardCharsets.UTF_8)).json();
			assertEquals(false, json.getBoolean("success"));
			assertEquals("The licence allows no more keys", json.getString("message"));
			assertEquals(keys, ((Number) value("SELECT count(*) FROM pki_sshprivpubkeys")).longValue());
		} finally {
			update("DELETE FROM ptrx_account WHERE accountid = ?", accountId);
			update("DELETE FROM ptrx_resource WHERE resourceid = ?", resourceId);
		}
	}

	/** With forced association asked for, a key that the key manager never stored cannot be associated: the client is told so. */
	@Test
	void forcedAssociationOfARefusedKeyIsReportedAsAFailure() throws Exception {
		Object resourceId = update("INSERT INTO ptrx_resource (resourcename, ipaddress) VALUES (?, ?) RETURNING resourceid", "epa-force-host", "127.0.0.1");
		Object accountId = update("INSERT INTO ptrx_account (loginname, resourceid) VALUES (?, ?) RETURNING accountid", "epa-force-user", resourceId);
		try {
			JSONObject json = web.upload("/ImportSSHKey.do", "resourceId=" + resourceId + "&accountId=" + accountId + "&PRIVATEKEYNAME=epa-force-key&PRIVATEKEYPASS=&private_key_force_association=true",
					"PRIVATEKEY", "id_rsa", "-----BEGIN RSA PRIVATE KEY-----\nMIIB\n-----END RSA PRIVATE KEY-----\n".getBytes(StandardCharsets.UTF_8)).json();
			assertEquals(false, json.getBoolean("success"));
			assertEquals("No key or account to map", json.getString("message"));
		} finally {
			update("DELETE FROM ptrx_account WHERE accountid = ?", accountId);
			update("DELETE FROM ptrx_resource WHERE resourceid = ?", resourceId);
		}
	}
}
