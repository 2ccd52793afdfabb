/*
 * Starts the periodic audit feeds for a user through DWR and pushes results back to one browser.
 * getMessage captures the caller's script session and the server context and passes them to a
 * TimerTaskForAuditsFeed. It then starts the resource and user audit timer tasks, each with a
 * per-user flag. DWRAuditFeedUpdate uses the static serverContext set in getMessage, so getMessage
 * must run before any update is pushed.
 */
package com.adventnet.passtrix.dwr;

import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.directwebremoting.Browser;
import org.directwebremoting.ScriptSession;
import org.directwebremoting.ScriptSessions;
import org.directwebremoting.ServerContext;
import org.directwebremoting.ServerContextFactory;
import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;

public class DWRAuditFeed {

	private static ScriptSession scrptSession = null;
	private static ServerContext serverContext = null;
	private static String currentPage = null;
	private static Logger log = Logger.getLogger(DBListener.class.getName());
	private ScriptSession scriptSession = null;
	/**
	 * Per-user flags: no entry means no task has been started yet, and true is stored after the
	 * first start.
	 */
	private static HashMap<Long, Boolean> killTimerTaskResAuditBooleanMap = new HashMap<>();
	private static HashMap<Long, Boolean> killTimerTaskUserAuditBooleanMap = new HashMap<>();

	
	public void getMessage(Long userId) throws Exception {
		try {
			WebContext wctx = null;
			wctx = WebContextFactory.get();

			currentPage = wctx.getCurrentPage();
			Collection sessions = null;
			sessions = wctx.getScriptSessionsByPage(currentPage); 

			ScriptSession scrptSession = wctx.getScriptSession();
			WebContextFactory.get().getHttpServletResponse();
			scrptSession.setAttribute("ss", scrptSession.getId());

			serverContext = ServerContextFactory.get();
			ServerContextFactory.get().getContextPath();
			// The new object's reference is not kept here.
			new TimerTaskForAuditsFeed(sessions.toString(),scrptSession, sessions, userId);
		
			// Timer tasks already started for this user are flagged to be killed before restarting
			boolean killTimerTaskResAuditBoolean = false;
			boolean killTimerTaskUserAuditBoolean = false;
			if(killTimerTaskResAuditBooleanMap.containsKey(userId)){
				killTimerTaskResAuditBoolean = killTimerTaskResAuditBooleanMap.get(userId);
			}
			// For example, the first call for user 7 finds no entry and passes false, then stores
			// true; every later call for user 7 passes true.
			TimerTaskForAuditsFeed.startTimerTaskForResAuditsFeed(userId, killTimerTaskResAuditBoolean);
			killTimerTaskResAuditBooleanMap.put(userId, true);
				
			if(killTimerTaskUserAuditBooleanMap.containsKey(userId)){
				killTimerTaskUserAuditBoolean = killTimerTaskUserAuditBooleanMap.get(userId);
			}
			TimerTaskForAuditsFeed.startTimerTaskForUserAuditsFeed(userId, killTimerTaskUserAuditBoolean);
			killTimerTaskUserAuditBooleanMap.put(userId, true);

		} catch (NullPointerException e) {
			log.log(Level.SEVERE, e.getMessage(), e);
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * @param scriptSession
	 * @param treeProps
	 * @param methodName
	 * This Method will update the messages received from the server to the client session asynchronously.
	 */
	public static void DWRAuditFeedUpdate(final ScriptSession scriptSession,
			final Properties treeProps, final String methodName) {
		// The Runnable is scoped to the single script session with this ID, so only that browser
		// receives the call; methodName names the client-side function, which gets treeProps as
		// its one argument.
		Browser.withSession(serverContext, scriptSession.getId(),
				new Runnable() {
					public void run() {

						ScriptSessions.addFunctionCall(methodName,
								new Object[] { treeProps });
					}
				});
	}
}
