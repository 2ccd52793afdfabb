package com.adventnet.passtrix.remote.office365;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.passtrix.ChildJvm;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class Office365PasswordResetTest {

	/** In a JVM of its own, whose PATH finds the stand-in powershell.exe: a password reset, whose result it prints. */
	public static void main(String[] args) throws Exception {
		System.out.println("changed: " + new Office365PasswordReset().changePassword("example.com", "admin", "Admin#1", "alice", "Old#1", "New#1"));
		System.exit(0);
	}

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

	/** A PowerShell that writes more than a pipe holds before it reads "exit": the reset ends, and succeeds. */
	@Test
	void aResetWhosePowerShellWritesMoreThanAPipeHoldsEnds() throws Exception {
		File home = Files.createTempDirectory("office365").toFile();
		File powershell = new File(home, "powershell.exe");
		Files.write(powershell.toPath(), "#!/bin/sh\nhead -c 200000 /dev/zero | tr '\\0' x\nwhile read line; do [ \"$line\" = exit ] && exit 0; done\n".getBytes(StandardCharsets.UTF_8));
		powershell.setExecutable(true);
		try {
			ChildJvm child = ChildJvm.run(home, Office365PasswordResetTest.class, Collections.emptyList(), Collections.singletonMap("PATH", home + File.pathSeparator + System.getenv("PATH")), "");
			assertTrue(child.output.contains("changed: true"), child.toString());
		} finally {
			powershell.delete();
			home.delete();
		}
	}
}
