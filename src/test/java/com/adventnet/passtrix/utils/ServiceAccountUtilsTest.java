/*
 * Builds a domain account on one resource and a resource group containing a second resource. It
 * links the account to the group and records an IIS website for the account on that second
 * resource. The test then checks that the message names the member resource and the site, joined
 * by a backslash.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.passtrix.TestSchema;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.adventnet.passtrix.TestSchema.update;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Messages on the member resources of a domain account; rows of this test carry names starting
 * with h3sau.
 */
public class ServiceAccountUtilsTest {

	@BeforeAll
	static void schema() throws Exception {
		TestSchema.apply();
	}

	@AfterEach
	void clean() throws Exception {
		// The subquery selects this test's accounts. Rows that refer to accounts, groups or
		// resources are deleted before the rows they point to.
		String accounts = "(SELECT ACCOUNTID FROM Ptrx_Account WHERE LOGINNAME LIKE 'h3sau%')";
		update("DELETE FROM Ptrx_IISWebsite WHERE ACCOUNTID IN " + accounts);
		update("DELETE FROM Ptrx_AccountResGroup WHERE ACCOUNTID IN " + accounts);
		update("DELETE FROM Ptrx_ResourceGroup WHERE GROUPNAME LIKE 'h3sau%'");
		update("DELETE FROM Ptrx_Account WHERE LOGINNAME LIKE 'h3sau%'");
		update("DELETE FROM Ptrx_Resource WHERE RESOURCENAME LIKE 'h3sau%'");
	}

	@Test
	void iisWebconfMessageListsTheAccountsWebsitesOnEachMemberResource() throws Exception {
		// Each INSERT ... RETURNING hands back the generated id as a Number, which is converted to
		// long.
		long dc = ((Number) update("INSERT INTO Ptrx_Resource (RESOURCENAME, DOMAINNAME) VALUES ('h3sau-dc', 'CORP') RETURNING RESOURCEID")).longValue();
		long web = ((Number) update("INSERT INTO Ptrx_Resource (RESOURCENAME, DOMAINNAME) VALUES ('h3sau-web', 'CORP') RETURNING RESOURCEID")).longValue();
		long account = ((Number) update("INSERT INTO Ptrx_Account (RESOURCEID, LOGINNAME) VALUES (?, 'h3sau-svc') RETURNING ACCOUNTID", dc)).longValue();
		long group = ((Number) update("INSERT INTO Ptrx_ResourceGroup (GROUPNAME, USERID) VALUES ('h3sau-group', 1) RETURNING GROUPID")).longValue();
		// The web server joins the account's group as a member resource, while the account itself
		// sits on the domain controller.
		update("INSERT INTO Ptrx_ResourceGroupMembers (GROUPID, RESOURCEID) VALUES (?, ?)", group, web);
		update("INSERT INTO Ptrx_AccountResGroup (ACCOUNTID, GROUPID) VALUES (?, ?)", account, group);
		update("INSERT INTO Ptrx_IISWebsite (ACCOUNTID, RESOURCEID, IISWEBSITENAME) VALUES (?, ?, 'Default Web Site')", account, web);
		// The Java literal holds a single backslash, so the expected text is the member resource
		// name, one backslash, then the site name. The domain controller has no site row, so only
		// h3sau-web appears.
		assertEquals("h3sau-web\\Default Web Site", ServiceAccountUtils.getIiswebconfAccountMessage(dc, account));
	}
}
