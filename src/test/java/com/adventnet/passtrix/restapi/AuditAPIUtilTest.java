/*
 * Checks that a malformed audit id, '12a' or a blank, gives null for both the help desk request id
 * and the session type.
 */
package com.adventnet.passtrix.restapi;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

public class AuditAPIUtilTest {

	@Test
	void malformedAuditIdHasNoRequestNorType() {
		assertNull(AuditAPIUtil.getHelpDeskRequestId("12a"));
		assertNull(AuditAPIUtil.getSessionType(" "));
	}
}
