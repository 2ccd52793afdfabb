/*
 * Every public method builds a session filter and passes it to push. push catches any failure,
 * logs it and returns 0, so callers never see an exception; otherwise they get the int that
 * PushNotifier.notify returned. Every matched session receives the same JSONObject instance.
 */
package com.adventnet.passtrix.notification.pmpnotifier;

import com.zoho.yali.pushnotification.PushNotifier;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Pushes a JSON message to the open sessions of an endpoint (the notification endpoint when none
 * is named), all of them or those of some users (session "accountid").
 */
public class YaliPushNotifier {

	private static Logger logger = Logger.getLogger(YaliPushNotifier.class.getName());

	/** The push endpoint of the notification sessions. */
	public static final String NOTIFICATION_END_POINT = "PushNotification"; //No I18N

	private static Predicate<Map<String, Object>> ofUsers(List<Long> userIds, boolean include) {
		// Matches by equals on the session's accountid, so that value must be a Long equal to a
		// listed id. With include false the test is inverted, and a session without an accountid
		// then passes.
		return session -> userIds.contains(session.get("accountid")) == include;
	}

	private static int push(String endPoint, Predicate<Map<String, Object>> filter, JSONObject message, boolean ignoreFailures) {
		try {
			return PushNotifier.notify(endPoint, filter, sessionInfo -> message, ignoreFailures);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Push to " + endPoint + " failed", e);
			return 0;
		}
	}

	public static int notifyUser(Long userId, JSONObject message) {
		return notifyUser(userId, message, NOTIFICATION_END_POINT);
	}

	public static int notifyUser(Long userId, JSONObject message, String endPoint) {
		// Pushes to a single user always ignore failures.
		return push(endPoint, ofUsers(Collections.singletonList(userId), true), message, true);
	}

	public static int notifyUser(List<Long> userIds, JSONObject message, String endPoint, boolean ignoreFailures) {
		return push(endPoint, ofUsers(userIds, true), message, ignoreFailures);
	}

	/** To every session of the endpoint. */
	public static int notifyEndPoint(String endPoint, JSONObject message, boolean ignoreFailures) {
		return push(endPoint, null, message, ignoreFailures);
	}

	/** To every session of the endpoint but those of the users. */
	public static int notifyEndPointWithExcludeUser(String endPoint, List<Long> excludedUserIds, JSONObject message) {
		return push(endPoint, ofUsers(excludedUserIds, false), message, true);
	}
}
