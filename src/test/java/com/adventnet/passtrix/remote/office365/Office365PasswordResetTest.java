package com.adventnet.passtrix.remote.office365;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

class Office365PasswordResetTest {

	/**
	 * PowerShell ends a single-quoted literal at a typographic single quote too, unless it is doubled:
	 * a new password with a typographic apostrophe has it doubled, as a plain one is.
	 */
	@Test
	void typographicApostropheIsDoubledLikeAPlainOne() throws Exception {
		Method escape = Office365PasswordReset.class.getDeclaredMethod("escapeSingleQuotes", String.class);
		escape.setAccessible(true);
		assertEquals("It\u2019\u2019s-Summer''7", escape.invoke(null, "It\u2019s-Summer'7"));
	}
}
