/*
 * Starts two real "sleep" processes, which needs a system with a sleep command. One start time in
 * ProcessUtil.cmdStartTimes is made overdue and one lies in the future, and the killer job is
 * posted once. The job must destroy and forget the overdue process and leave the other alive.
 */
package com.adventnet.passtrix;

import org.junit.jupiter.api.Test;

import java.util.concurrent.TimeUnit;

import static com.adventnet.passtrix.runnable.Jobs.post;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * ProcessUtil's killer job, which ProcessUtil posts through the threads API to end the commands
 * it started and that outlived their time.
 */
public class ProcessUtilKillerThreadTest {

	@Test
	void destroysTheCommandsThatOutlivedTheirTimeAndForgetsThem() throws Exception {
		Process overdue = new ProcessBuilder("sleep", "60").start();
		Process recent = new ProcessBuilder("sleep", "60").start();
		try {
			// A start 60 s in the past makes this process overdue.
			ProcessUtil.cmdStartTimes.put(overdue, System.currentTimeMillis() - 60_000);
			// A start 60 s in the future means this process is never overdue, whatever the
			// timeout.
			ProcessUtil.cmdStartTimes.put(recent, System.currentTimeMillis() + 60_000);
			assertNull(post(new ProcessUtil.KillerThread()));
			// Waits up to 10 s for the destroyed process to exit.
			assertTrue(overdue.waitFor(10, TimeUnit.SECONDS));
			assertFalse(ProcessUtil.cmdStartTimes.containsKey(overdue));
			assertTrue(recent.isAlive());
		} finally {
			// The job keeps this entry, so it is removed here to leave the shared static map as it
			// was. Both processes are then force-killed so no sleep outlives the test.
			ProcessUtil.cmdStartTimes.remove(recent);
			overdue.destroyForcibly();
			recent.destroyForcibly();
		}
	}
}
