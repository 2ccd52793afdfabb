/*
 * Sends a password request through the persistence layer and waits for the push notice it causes.
 * The listener classes named in SecurityServer's private LISTENERS array are created and
 * initialized. A connection-tab session for admin is registered with PushNotifier, and a pending
 * Ptrx_RequestRelease row is stored. The notice must reach the tab within ten seconds and carry
 * the new account's id. In finally, the test restores the properties, removes the tab,
 * unsubscribes the listeners and deletes the rows it inserted.
 */
package com.adventnet.passtrix.websocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.adventnet.mfw.message.MessageListener;
import com.adventnet.mfw.message.Messenger;
import com.adventnet.passtrix.ChildJvm;
import com.adventnet.passtrix.LicenceRefusal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.TestSchema;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.yali.pushnotification.PushNotifier;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * With the start's listeners initialized as the start initializes them, a password request added
 * through the program's persistence reaches the connection tab of the requesting user.
 */
class PMPWebSocketManagerTest {

	@Test
	void addedRequestIsPushedToTheRequestersConnectionTab() throws Exception {
		TestSchema.apply();
		// the server home as the start makes it (the account's read decrypts with the engine of its conf/pmped.conf)
		File home = ChildJvm.home();
		Properties saved = (Properties) System.getProperties().clone();
		List<MessageListener> listeners = new ArrayList<>();
		BlockingQueue<String> received = new LinkedBlockingQueue<>();
		Consumer<String> tab = received::add;
		// nanoTime gives a passwd id unlikely to match existing rows, and that id keys every
		// insert and cleanup here.
		long passwdId = System.nanoTime();
		try {
			System.setProperty("server.home", home.getPath());
			System.setProperty("server.dir", home.getPath());
			// The class is loaded by name and the private field read reflectively. It holds class
			// names, and each one is built with its no-argument constructor.
			Field names = Class.forName("com.adventnet.passtrix.server.SecurityServer").getDeclaredField("LISTENERS");
			names.setAccessible(true);
			for (String className : (String[]) names.get(null)) {
				MessageListener listener = (MessageListener) Class.forName(className).getDeclaredConstructor().newInstance();
				listeners.add(listener);
				// A failing initialize is handed to LicenceRefusal.assertRefusal instead of ending
				// the loop, so the remaining listeners are still created. A listener that failed
				// is already in the list, so it is still unsubscribed in finally.
				try {
					listener.initialize();
				} catch (Throwable thrown) {
					LicenceRefusal.assertRefusal(thrown);
				}
			}
			Long userId = PersistenceHandler.getUserId("admin");
			// RETURNING gives the generated account id, which the pushed notice must carry.
			Object accountId = TestSchema.update("INSERT INTO ptrx_account (passwdid) VALUES (?) RETURNING accountid", passwdId);
			Map<String, Object> session = new HashMap<>();
			// The session carries the user id under "accountid"; that is the only identity tying
			// this tab to the requester.
			session.put("accountid", userId);
			PushNotifier.addSession("ConnectionSocket", session, tab);
			// a pending request (status 1), as the program's request of a password adds it
			DataObject request = PersistenceHandler.getNewDO();
			Row row = new Row("Ptrx_RequestRelease");
			row.set("PASSWDID", passwdId);
			row.set("USER_ID", userId);
			row.set("STATUS", Integer.valueOf(1));
			request.addRow(row);
			// The row is written through the program's persistence, not by plain SQL, so the
			// change is published to the listeners subscribed during initialize.
			PersistenceHandler.update(request);
			// The notice arrives on another thread, so poll waits up to ten seconds; null means
			// nothing was pushed.
			String pushed = received.poll(10, TimeUnit.SECONDS);
			assertNotNull(pushed, "nothing pushed to the requester's connection tab");
			JSONObject notice = new JSONObject(pushed);
			assertEquals(accountId, notice.getLong("accountid"));
			// The status matches the stored pending row, and a pending request does not yet allow
			// a connection.
			assertEquals(1, notice.getInt("access_control_status"));
			assertEquals(false, notice.getBoolean("is_connection_allowed"));
		} finally {
			System.setProperties(saved);
			PushNotifier.removeSession("ConnectionSocket", tab);
			// Unsubscribing every created listener from both topics keeps it from reacting to
			// writes by later tests in the same JVM.
			for (MessageListener listener : listeners) {
				Messenger.unsubscribe("DataModelTopic", listener);
				Messenger.unsubscribe("CommitTopic", listener);
			}
			TestSchema.update("DELETE FROM ptrx_requestrelease WHERE passwdid = ?", passwdId);
			TestSchema.update("DELETE FROM ptrx_account WHERE passwdid = ?", passwdId);
		}
	}
}
