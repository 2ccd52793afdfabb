/*
 * Pushes live chat, join-presence and termination updates to one browser script session for one
 * audit ID by listening to database change notifications. The constructor binds the session and
 * audit ID and calls initialize. Initialize subscribes to the data model topic, filtered to three
 * tables, and records the listener in two static maps shared by all instances. onMessage routes
 * each matching notification through ChatUtils and DWRChat to the client. On a not-alive
 * recorded-session row for its audit ID, it pushes a terminate call, drops its map entries and
 * unsubscribes.
 */
package com.adventnet.passtrix.dwr;

import com.adventnet.mfw.message.DataObjectFilter;
import com.adventnet.mfw.message.MessageListener;
import com.adventnet.mfw.message.Messenger;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.utils.ChatUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.OperationInfo;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.directwebremoting.ScriptSession;
import org.json.JSONObject;

public class DBListener implements MessageListener {

	private static Logger log = Logger.getLogger(DBListener.class.getName());
	private static DBListener listener = null;
	/**
	 * Maps each listener's toString() to its audit ID. onMessage reads its audit ID from here
	 * rather than from the auditId field, so the entry must exist until termination removes it.
	 */
	private static HashMap<String, Long> auditIdMap = new HashMap<String, Long>();
	/**
	 * Maps an audit ID to the script session of the last listener registered for it; a second
	 * listener for the same ID overwrites the value. DWRChat checks this map through
	 * isAuditIdRegistered.
	 */
	private static HashMap<Long, ScriptSession> sessionIdMap = new HashMap<Long, ScriptSession>();
	private String scriptSessionId = null;
	private Long auditId = null;
	private ScriptSession scriptSession = null;
	private Collection sessiondb = null;

	public ScriptSession getScriptSession() {
		return this.scriptSession;
	}

	public Long getAuditId() {
		return this.auditId;
	}

	/**
	 * True from the time some listener for the audit ID finishes initialize until its termination
	 * notification removes the entry.
	 */
	public static boolean isAuditIdRegistered(Long auditId){
		return sessionIdMap.containsKey(auditId);
	}

	/**
	 * 
	 * @param scrptSessId
	 * @param scrptSess
	 * @param adtId
	 * @param sessions
	 * 
	 *            Binds the given script session to the audit ID and subscribes
	 *            this listener for data model notifications.
	 */
	public DBListener(String scrptSessId, ScriptSession scrptSess,
			String adtId, Collection sessions) {
		this.scriptSession = scrptSess;
		this.scriptSessionId = scrptSessId;
		this.sessiondb = sessions;
		// A non-numeric adtId makes Long.valueOf throw NumberFormatException out of the
		// constructor, because only initialize sits inside the try.
		this.auditId = Long.valueOf(adtId);
		try {
			// Subscription failures are only logged, so the object can exist without being
			// subscribed or entered in the maps.
			this.initialize(scrptSessId);
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
	}

	/**
	 * 
	 * @param ssId
	 * @throws Exception
	 * 
	 *             The Messenger is subscribed to our topic only for the
	 *             given DataObjectFilter, so that only changes to the join
	 *             session, SSH message and recorded session tables are
	 *             delivered to this listener.
	 * 
	 */
	public void initialize(String ssId) throws Exception {
		log.log(Level.INFO,"INIT MESSAGE LISTNER CALLED");	

		final DataObjectFilter filter = new DataObjectFilter();
		final List tableList = new ArrayList();
		
		String recordedSessionTable = MSPUtil.getRecordedSessionTableName();
		
		tableList.add("Ptrx_JoinSessionInfo");
		tableList.add("Ptrx_SshMessage");
		tableList.add(recordedSessionTable);
		filter.setTableList(tableList);
	
		Messenger.subscribe("DataModelTopic", this, true, filter);
		// DBListener does not override toString, so this key is the Object identity string of this
		// instance and is distinct per listener.
		auditIdMap.put(this.toString(), getAuditId());
		sessionIdMap.put(getAuditId(), getScriptSession());
	}

	/**
	 * 
	 * @param message
	 * This method classifies the notification by the table it contains. For
	 * rows belonging to this listener's audit ID it pushes the joined users
	 * and their availability, new chat messages, or the session termination
	 * to the client.
	 * 
	 */
	public void onMessage(Object message) {
		try {
			log.log(Level.FINE, "ONMESSAGECALLED");	

			OperationInfo info = (OperationInfo) message;
			DataObject dobj = info.getDataObject();
			log.log(Level.FINE, "DataModel notification received: {0}", dobj);
			
			// Looked up on every message. After this listener removes its own entry, the lookup
			// yields null.
			Long auditID = auditIdMap.get(this.toString());
			String recTable = MSPUtil.getRecordedSessionTableName();
			
			if (dobj == null) {
				log.info("DataObject is null. returning.");
				return;
			}
		
			// Only the first row of each table in the change set is inspected, so a batch touching
			// several audit IDs is matched against the first row's AUDITID alone.
			if (dobj.containsTable("Ptrx_JoinSessionInfo")) {
				
					final String jsinfo = "Ptrx_JoinSessionInfo";
					final Row rw = dobj.getFirstRow(jsinfo);
					final Long audId = (Long) rw.get("AUDITID");
					// compareTo compares the two Long values; == would compare object references.
					if (audId.compareTo(auditID) == 0) {
	
						ScriptSession ss = getScriptSession();
						JSONObject jsonObj1 = ChatUtils.sshSessionJoinedName(dobj, auditID);
						final boolean isUserAvail = ChatUtils.isSessionJoined(auditID);
						Properties treeProps = new Properties();
						treeProps.put("json", jsonObj1.toString());
						treeProps.put("availability", isUserAvail);
						DWRChat.clientOnlineUpdate(ss, treeProps);
				
				}
			}
			// Not an else-if: one notification containing both tables triggers both pushes.
			if (dobj.containsTable("Ptrx_SshMessage")) {

				final String sshmsg = "Ptrx_SshMessage";
				final Row rw = dobj.getFirstRow(sshmsg);
				final Long audId = (Long) rw.get("AUDITID");
				if (audId.compareTo(auditID) == 0) {

					ScriptSession ss = getScriptSession();
					JSONObject jsonObj2 = ChatUtils.sshMsgDisplay(auditID, true);
					Properties treeProps = new Properties();
					treeProps.put("json", jsonObj2.toString());
					DWRChat.clientUpdate(ss, treeProps);

				}
			}

			if (dobj.containsTable(recTable)) {
				final Row rw = dobj.getFirstRow(recTable);
				final Long audId = (Long) rw.get("AUDITID");
				final boolean isAlive = (Boolean) rw.get("ISALIVE");	
				// Fires only for a row of this audit ID whose ISALIVE is false. For example, an
				// update marking the recorded session not alive ends the chat, while rows with
				// ISALIVE true are ignored.
				if (!isAlive && audId.compareTo(auditID) == 0) {
					ScriptSession ss = getScriptSession();
					Properties treeProps = new Properties();
					DWRChat.clientTerminateSession(ss, treeProps);
					// The client is told first. Both map entries are then removed so
					// isAuditIdRegistered turns false, and unsubscribing stops further deliveries
					// to this instance.
					auditIdMap.remove(this.toString());
					sessionIdMap.remove(auditID);
					Messenger.unsubscribe("DataModelTopic", this);

				}
			}

		} catch (Exception ex) {
			// Any exception, including a ClassCastException when message is not an OperationInfo,
			// is logged and swallowed so the notification thread carries on.
			log.log(Level.SEVERE, ex.getMessage(), ex);
		}
	}
}
