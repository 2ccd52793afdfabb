package com.adventnet.passtrix.notification.pmpnotifier;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zoho.yali.pushnotification.PushNotifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A notice pushed for users reaches the open notification sessions of those users only.
 */
public class YaliPushNotifierTest {

	private final List<String> aliceInbox = new ArrayList<String>();
	private final List<String> bobInbox = new ArrayList<String>();
	private final Consumer<String> alice = aliceInbox::add;
	private final Consumer<String> bob = bobInbox::add;

	private static Map<String, Object> session(long userId) {
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("accountid", userId);
		return info;
	}

	@BeforeEach
	void openSessions() {
		PushNotifier.addSession(YaliPushNotifier.NOTIFICATION_END_POINT, session(1L), alice);
		PushNotifier.addSession(YaliPushNotifier.NOTIFICATION_END_POINT, session(2L), bob);
	}

	@AfterEach
	void closeSessions() {
		PushNotifier.removeSession(YaliPushNotifier.NOTIFICATION_END_POINT, alice);
		PushNotifier.removeSession(YaliPushNotifier.NOTIFICATION_END_POINT, bob);
	}

	@Test
	void noticeForOneUserReachesOnlyThatUsersBell() {
		int sent = YaliPushNotifier.notifyUser(2L, new JSONObject().put("MESSAGE_BOARD", -1));
		assertEquals(1, sent);
		assertEquals(Arrays.asList("{\"MESSAGE_BOARD\":-1}"), bobInbox);
		assertEquals(0, aliceInbox.size());
	}

	@Test
	void excludedUsersDoNotGetTheEndpointNotice() {
		int sent = YaliPushNotifier.notifyEndPointWithExcludeUser(YaliPushNotifier.NOTIFICATION_END_POINT, Arrays.asList(1L), new JSONObject().put("COUNT", 3));
		assertEquals(1, sent);
		assertEquals(0, aliceInbox.size());
		assertEquals(new JSONObject().put("COUNT", 3).toString(), bobInbox.get(0));
	}
}
