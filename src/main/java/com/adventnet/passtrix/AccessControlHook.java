package com.adventnet.passtrix;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

/**
 * Tells the registered listeners about access-control events: a password requested, checked out
 * or checked in, and a changed access-control configuration. A failing listener is logged and the
 * others still hear of the event; the event itself is never undone.
 */
public class AccessControlHook {

	private static final Logger LOGGER = Logger.getLogger(AccessControlHook.class.getName());

	/** Hears access-control events; implement the ones of interest. */
	public interface Listener {
		default void onPasswordRequest(Long passwdId, Long userId) throws Exception {
		}

		default void onPasswordCheckout(Long passwdId, Long userId) throws Exception {
		}

		default void onPasswordCheckin(Long passwdId, Long userId) throws Exception {
		}

		/**
		 * @param details oldAccessControlId, newAccessControlId, isAccountLvl, resourceName,
		 *                accountName, loginUser and ipAddress of the change
		 */
		default void onAccessControlChange(JSONObject details) throws Exception {
		}
	}

	private interface Event {
		void deliver(Listener listener) throws Exception;
	}

	private static final List<Listener> LISTENERS = new CopyOnWriteArrayList<>();

	public static void register(Listener listener) {
		LISTENERS.add(listener);
	}

	public static void unregister(Listener listener) {
		LISTENERS.remove(listener);
	}

	private static void fire(String name, Event event) {
		for (Listener listener : LISTENERS) {
			try {
				event.deliver(listener);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, name + " listener " + listener.getClass().getName() + " failed", e);
			}
		}
	}

	public static void onPasswordRequest(Long passwdId, Long userId) {
		fire("onPasswordRequest", listener -> listener.onPasswordRequest(passwdId, userId));
	}

	public static void onPasswordCheckout(Long passwdId, Long userId) {
		fire("onPasswordCheckout", listener -> listener.onPasswordCheckout(passwdId, userId));
	}

	public static void onPasswordCheckin(Long passwdId, Long userId) {
		fire("onPasswordCheckin", listener -> listener.onPasswordCheckin(passwdId, userId));
	}

	public static void onAccessControlChange(JSONObject details) {
		fire("onAccessControlChange", listener -> listener.onAccessControlChange(details));
	}
}
