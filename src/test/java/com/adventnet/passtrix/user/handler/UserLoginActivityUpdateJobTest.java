package com.adventnet.passtrix.user.handler;

import com.adventnet.passtrix.TestSchema;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.HashMap;

import static com.adventnet.passtrix.runnable.Jobs.post;
import static com.adventnet.passtrix.runnable.Jobs.sql;
import static com.adventnet.passtrix.runnable.Jobs.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The login activity job, posted through the threads API as UserLoginActivityHandler posts it:
 * the users' last access times (user id to epoch milliseconds) gathered since the last post. The
 * job reads the map as text (ids and times as strings); the handler's map of Longs reaches it
 * unconverted through PMPJSON.putHashMap and fails there (reported), so the map here is text.
 */
public class UserLoginActivityUpdateJobTest {

	@BeforeAll
	static void schema() throws Exception {
		TestSchema.apply();
	}

	@AfterEach
	void clean() throws Exception {
		sql("DELETE FROM Ptrx_UserLoginActivity WHERE USER_ID IN (990601, 990602)");
	}

	@Test
	void recordsNewUsersAndKeepsTheLatestAccessOfKnownOnes() throws Exception {
		sql("INSERT INTO Ptrx_UserLoginActivity (USER_ID, LAST_ACCESSED_TIME) VALUES (990602, 5000)");
		HashMap<String, String> activity = new HashMap<>();
		activity.put("990601", "1000");
		activity.put("990602", "4000");
		PMPJSON properties = new PMPJSON();
		properties.putHashMap("USER_ACTIVITY_MAP", activity);
		assertNull(post(new UserLoginActivityUpdateJob(properties)));
		assertEquals(1000L, value("SELECT LAST_ACCESSED_TIME FROM Ptrx_UserLoginActivity WHERE USER_ID = 990601"));
		assertEquals(5000L, value("SELECT LAST_ACCESSED_TIME FROM Ptrx_UserLoginActivity WHERE USER_ID = 990602"));
	}
}
