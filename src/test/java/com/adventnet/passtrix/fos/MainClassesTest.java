/*
 * Runs the failover start check's main class in a child JVM over a temporary home that holds the
 * failover configuration and a release tool script. The script only writes the arguments it was
 * given to a file. The test checks that the configured public IP reached the tool and that the run
 * then exits with a licence refusal.
 */
package com.adventnet.passtrix.fos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.passtrix.ChildJvm;
import com.adventnet.passtrix.LicenceRefusal;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class MainClassesTest {

	@Test
	void fosStartCheckReleasesThePublicIpThenStopsAtTheLicenceCheck() throws Exception {
		// The child runs with this directory as its home, so the conf, tools and logs paths below
		// are relative to it.
		File home = Files.createTempDirectory("main-home").toFile();
		File conf = new File(home, "fos/conf");
		File tools = new File(home, "fos/bin/tools");
		conf.mkdirs();
		tools.mkdirs();
		new File(home, "logs").mkdirs();
		Files.write(new File(conf, "fos.conf").toPath(), "# failover\nclustering.fos.publicIP = 192.0.2.10\n".getBytes(StandardCharsets.UTF_8));
		// the release tool of the failover service: here it only notes what it was given
		File ipdel = new File(tools, "ipdel");
		Files.write(ipdel.toPath(), "#!/bin/sh\necho \"$@\" > \"$(dirname \"$0\")/ipdel.args\"\n".getBytes(StandardCharsets.UTF_8));
		// The child can run the script only once it is executable.
		ipdel.setExecutable(true);

		ChildJvm run = ChildJvm.run(home, FOSServiceStartCheck.class);
		// The file holds exactly the configured public IP once the newline added by echo is
		// trimmed.
		assertEquals("192.0.2.10", new String(Files.readAllBytes(new File(tools, "ipdel.args").toPath()), StandardCharsets.UTF_8).trim());
		// then the encryption start asks the product's name, which the licence guards
		assertEquals(1, run.exitCode, run::toString);
		LicenceRefusal.assertRefusal(run);
	}
}
