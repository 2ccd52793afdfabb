/*
 * Lets a browser join the live chat of one audit ID through DWR and pushes chat events back to it.
 * getMessage checks the organization, the audit's existence and the caller's role. It then binds
 * the current script session to a new DBListener and stores the server context in a static field.
 * DBListener later calls the three static push methods, and each runs a client-side function on
 * that session. They depend on getMessage having set severContext.
 */
package com.adventnet.passtrix.dwr;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataObject;

import java.util.Collection;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.directwebremoting.Browser;
import org.directwebremoting.ScriptSession;
import org.directwebremoting.ScriptSessions;
import org.directwebremoting.ServerContext;
import org.directwebremoting.ServerContextFactory;
import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;

public class DWRChat {
	private static ScriptSession scrptSession = null; 
	private static ServerContext severContext = null;
	private static String currentPage = null;
	private static Logger log = Logger.getLogger(DBListener.class.getName());


	/**
	 * 
	 * @param auditId
	 * @throws Exception
	 * 
	 * This method checks that the audit ID belongs to the requesting user's
	 * organization and exists, and that an already registered audit ID is
	 * only joined by users in the RemoteSessionJoin role. It then takes the
	 * current script session and assigns it to a DBListener, which delivers
	 * the database messages for that audit ID to the user.
	 * 
	 */
	public void getMessage(String  auditId) throws Exception {
		try {
			WebContext wctx = null;
			wctx = WebContextFactory.get();
			HttpServletRequest request = wctx.getHttpServletRequest();
			// The org check runs only when MSP is enabled. An audit with a null org passes; a
			// different non-null org returns early with nothing sent to the client.
			if (MSPUtil.isMSPEnabled) {
				Long auditOrgId = MSPUtil.getOrgIdForGivenId(
						Long.parseLong(auditId));
				Long currentUserOrgId = MSPUtil.getOrgIdLongFromThreadLocal();
				if (auditOrgId != null && !auditOrgId.equals(currentUserOrgId)) {
					log.log(Level.WARNING,
							"Access denied: auditId {0} belongs to org {1}, but requesting user is in org {2}",
							new Object[]{auditId, auditOrgId, currentUserOrgId});
					return;
				}
			}
			String auditTableName = MSPUtil.getAuditTableName();
			DataObject auditDataObj = PersistenceHandler.getObjects(
					auditTableName,
					new Criteria(new Column(auditTableName, "AUDITID"), Long.valueOf(Long.parseLong(auditId)),
							0));
			// An audit ID with no matching row yields a DataObject without this table, so the join
			// is refused.
			if (!auditDataObj.containsTable(auditTableName)) {
				log.log(Level.WARNING,
						"Access denied: auditId {0} not found in {1}",
						new Object[]{auditId, auditTableName});
				return;
			}
			// Once a listener is registered for the audit ID, later joiners need the
			// RemoteSessionJoin role; the first listener for an ID is created without it.
			if(DBListener.isAuditIdRegistered(Long.parseLong(auditId)) && !request.isUserInRole("RemoteSessionJoin")){
				return;
			}
			currentPage = wctx.getCurrentPage();
			Collection sessions = null;
			sessions = wctx.getScriptSessionsByPage(currentPage);
		
			ScriptSession scrptSession = wctx.getScriptSession();

			scrptSession.setAttribute("ss", scrptSession.getId());

			// This field is static and shared by all callers, so the push methods use whatever
			// context was stored last.
			severContext = ServerContextFactory.get();
			ServerContextFactory.get().getContextPath();
			// The constructor subscribes and registers the listener itself, so the reference need
			// not be kept.
			new DBListener(sessions.toString(),
					scrptSession, auditId, sessions);


		} catch (NullPointerException e) {
			log.log(Level.SEVERE, e.getMessage(), e);

		}
	}
/**
 * 
 * @param scriptSession
 * @param treeProps
 * This method will update the session creation of a particular user in a specific audit ID
 */
	public static void clientOnlineUpdate(final ScriptSession scriptSession,final Properties treeProps) {
		// chatOnline receives the json and availability entries built by DBListener.
		Browser.withSession(severContext, scriptSession.getId(),
				new Runnable() {
					public void run() {
						ScriptSessions.addFunctionCall("chatOnline",
								new Object[] { treeProps });
					}
				});
	}
/**
 * 
 * @param scriptSession
 * @param treeProps
 * This method will push new chat messages to the client
 */
	public static void clientUpdate(final ScriptSession scriptSession,final Properties treeProps) {
		// msgFrmSrvr receives the message JSON under the key json.
		Browser.withSession(severContext, scriptSession.getId(),
				new Runnable() {
					public void run() {
						ScriptSessions.addFunctionCall("msgFrmSrvr",
								new Object[] { treeProps });
					}
				});
	}

	/**
	 * 
	 * @param scriptSession
	 * @param treeProps
	 * This method will update the session termination of a user.
	 */
	public static void clientTerminateSession(final ScriptSession scriptSession, final Properties treeProps) {
		// terminateSQLsession receives an empty Properties; the call itself signals the end of the
		// session.
		Browser.withSession(severContext, scriptSession.getId(), 
				new Runnable() {
					public void run() {
						ScriptSessions.addFunctionCall("terminateSQLsession",
								new Object[] { treeProps });
					}
				});
	}
}
