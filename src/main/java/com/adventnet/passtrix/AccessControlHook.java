/*
 * Static entry points, taking a password and user id or a JSON object of changed settings, whose
 * empty bodies return at once, so a call has no effect and cannot fail.
 */
package com.adventnet.passtrix;

import org.json.simple.JSONObject;

/**
 * The points where the access-control jobs tell of their events: a password requested, checked out
 * or checked in, and a changed access-control configuration. No class of the program listens to
 * them, so each point does nothing.
 */
public class AccessControlHook {

	public static void onPasswordRequest(Long passwdId, Long userId) {
	}

	public static void onPasswordCheckout(Long passwdId, Long userId) {
	}

	public static void onPasswordCheckin(Long passwdId, Long userId) {
	}

	public static void onAccessControlChange(JSONObject details) {
	}
}
