/*
 * Keeps a static, thread-safe map from socket token to open websocket Session, filled on open and
 * cleared on close by LoginConnectionServlet.
 */
package com.adventnet.passtrix.qrLogin;

import java.util.concurrent.ConcurrentHashMap;

import javax.websocket.Session;

class QRLoginController {
	
	private static ConcurrentHashMap<String, Session> userSession = new ConcurrentHashMap<>();
	
	static Session getUserSession(String sessionToken) {
		return userSession.get(sessionToken);
	}

	static void setUserSession(String sessionToken,Session session) {
		userSession.put(sessionToken, session);
	}

	static void removeUserSession(String sessionToken) {
		userSession.remove(sessionToken);
	}
}
