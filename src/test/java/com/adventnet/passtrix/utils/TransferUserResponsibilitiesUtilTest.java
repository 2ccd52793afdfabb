package com.adventnet.passtrix.utils;

import com.adventnet.passtrix.LicenceRefusal;
import com.adventnet.passtrix.TestSchema;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.adventnet.passtrix.TestSchema.update;
import static com.adventnet.passtrix.TestSchema.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Handing one user's responsibilities to another; users of this test carry ids 980801-980812 and
 * names starting with h8transfer.
 */
public class TransferUserResponsibilitiesUtilTest {

	@BeforeAll
	static void schema() throws Exception {
		TestSchema.apply();
	}

	@AfterEach
	void clean() throws Exception {
		update("DELETE FROM Ptrx_AgentInfo WHERE USER_NAME LIKE 'h8transfer%'");
		update("DELETE FROM AaaLogin WHERE LOGIN_ID BETWEEN 980801 AND 980812");
		update("DELETE FROM AaaUser WHERE USER_ID BETWEEN 980801 AND 980812");
	}

	private static void user(long userId, long loginId, String name) throws Exception {
		update("INSERT INTO AaaUser (USER_ID, FIRST_NAME, CREATEDTIME) VALUES (?, ?, 0)", userId, name);
		update("INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME, DOMAINNAME) VALUES (?, ?, ?, '-')", loginId, userId, name);
	}

	@Test
	void anAgentOfAUserWhoseUserIdIsAnotherUsersLoginIdKeepsItsOwner() throws Exception {
		user(980801, 980803, "h8transferold");
		user(980802, 980804, "h8transfernew");
		// users whose user ids are the login ids of the two above
		user(980803, 980811, "h8transferthird");
		user(980804, 980812, "h8transferfourth");
		update("INSERT INTO Ptrx_AgentInfo (AGENT_NAME, USER_NAME) VALUES ('h8agent-old', 'h8transferold')");
		update("INSERT INTO Ptrx_AgentInfo (AGENT_NAME, USER_NAME) VALUES ('h8agent-third', 'h8transferthird')");
		// the tables are moved before the notifications are recomputed, which stops at the licence check
		LicenceRefusal.assertRefusal(() -> TransferUserResponsibilitiesUtil.generateAllowedTablesListForTransferResponsibilities(980801L, 980802L));
		assertEquals("h8transfernew", value("SELECT USER_NAME FROM Ptrx_AgentInfo WHERE AGENT_NAME = 'h8agent-old'"));
		assertEquals("h8transferthird", value("SELECT USER_NAME FROM Ptrx_AgentInfo WHERE AGENT_NAME = 'h8agent-third'"));
	}
}
