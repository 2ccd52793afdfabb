/*
 * Queues API access for two users in the UserLoginActivityHandler singleton and flushes the queue
 * with updateAPIUserLoginActivity. A user with no row gets one whose time is at least the test's
 * start, while a user whose stored time is later than now keeps that stored time.
 */
package com.adventnet.passtrix.user.handler;

import com.adventnet.passtrix.TestSchema;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.adventnet.passtrix.TestSchema.value;
import static com.adventnet.passtrix.runnable.Jobs.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The login activity job as UserLoginActivityHandler hands it the users' last access times it
 * gathered (user id to epoch milliseconds), here as the program's timers and shutdown flush them.
 */
public class UserLoginActivityUpdateJobTest {

	/**
	 * A millisecond time well ahead of the current clock, so a stored row holding it is later than
	 * any access the test queues.
	 */
	private static final long LATER = 4_102_444_800_000L;

	@BeforeAll
	static void schema() throws Exception {
		TestSchema.apply();
	}

	@AfterEach
	void clean() throws Exception {
		// Deletes only the two test users' rows, so other activity rows stay.
		sql("DELETE FROM Ptrx_UserLoginActivity WHERE USER_ID IN (990601, 990602)");
	}

	@Test
	void recordsNewUsersAndKeepsTheLatestAccessOfKnownOnes() throws Exception {
		sql("INSERT INTO Ptrx_UserLoginActivity (USER_ID, LAST_ACCESSED_TIME) VALUES (990602, ?)", LATER);
		// Read before queueing, so the access time the job writes for the new user cannot be
		// earlier than this value.
		long before = System.currentTimeMillis();
		UserLoginActivityHandler.getInstance().addAPIUserLoginActivity(990601);
		UserLoginActivityHandler.getInstance().addAPIUserLoginActivity(990602);
		UserLoginActivityHandler.getInstance().updateAPIUserLoginActivity();
		assertTrue((Long) value("SELECT LAST_ACCESSED_TIME FROM Ptrx_UserLoginActivity WHERE USER_ID = 990601") >= before);
		assertEquals(LATER, value("SELECT LAST_ACCESSED_TIME FROM Ptrx_UserLoginActivity WHERE USER_ID = 990602"));
	}
}
