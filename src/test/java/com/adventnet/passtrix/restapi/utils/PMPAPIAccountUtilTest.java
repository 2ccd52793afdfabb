/*
 * Sets up a resource owned by user 1 and marked Linux, then asks the REST account addition to add
 * root with a password, a TOTP secret and one custom field. A proxy request supplies only the
 * request URI. The call must stop at the licence check and leave no account row for the resource.
 * Afterwards the owner, OS membership and resource rows are deleted in that order, so the resource
 * goes last.
 */
package com.adventnet.passtrix.restapi.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.passtrix.LicenceRefusal;
import com.adventnet.passtrix.TestSchema;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The REST API's account addition, on a Linux resource of the first administrator's. */
class PMPAPIAccountUtilTest {

	@Test
	void anAccountAddedWithACustomFieldAndTotpStopsAtTheLicenceCheckBeforeAnyRow() throws Exception {
		TestSchema.apply();
		// RETURNING gives back the generated RESOURCEID, which is used in every later row and in
		// the URI.
		Long resourceId = (Long) TestSchema.update("INSERT INTO Ptrx_Resource (RESOURCENAME, IPADDRESS) VALUES ('apitest-server', 'apitest.example.test') RETURNING RESOURCEID");
		try {
			TestSchema.update("INSERT INTO Ptrx_Owner (RESOURCEID, USERID) VALUES (?, 1)", resourceId);
			TestSchema.update("INSERT INTO Ptrx_ResourceSystemMembers (RESOURCEID, OSID) SELECT ?, OSID FROM Ptrx_ResourceSystem WHERE OPERATINGSYSTEM = 'Linux'", resourceId);
			// Every method of the proxy returns null except getRequestURI, which gives this
			// resource's accounts path; for id 42 that is /restapi/json/v1/resources/42/accounts.
			HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {HttpServletRequest.class},
					(proxy, method, args) -> "getRequestURI".equals(method.getName()) ? "/restapi/json/v1/resources/" + resourceId + "/accounts" : null);
			JSONObject account = new JSONObject().put("ACCOUNTNAME", "root").put("PASSWORD", "Passw0rd!").put("TOTP_SECRET", "JBFHX9CSUMMI2IFV")
					.put("ACCOUNTCUSTOMFIELD", new JSONArray().put(new JSONObject().put("CUSTOMLABEL", "Owner team").put("CUSTOMVALUE", "ops")));
			JSONObject params = new JSONObject().put("resourceId", resourceId).put("LOGGEDINUSERID", 1L).put("loggedInUserName", "admin").put("ipAddress", "127.0.0.1")
					.put("ACCOUNTLIST", new JSONArray().put(account));
			// the account's settings are read with the server's settings, which stand behind the licence check
			LicenceRefusal.assertRefusal(() -> PMPAPIAccountUtil.addAaccountAPIAction(params, request));
			// No account row was written before the refusal.
			assertEquals(0L, TestSchema.value("SELECT count(*) FROM Ptrx_Account WHERE RESOURCEID = ?", resourceId));
		} finally {
			TestSchema.update("DELETE FROM Ptrx_Owner WHERE RESOURCEID = ?", resourceId);
			TestSchema.update("DELETE FROM Ptrx_ResourceSystemMembers WHERE RESOURCEID = ?", resourceId);
			TestSchema.update("DELETE FROM Ptrx_Resource WHERE RESOURCEID = ?", resourceId);
		}
	}
}
