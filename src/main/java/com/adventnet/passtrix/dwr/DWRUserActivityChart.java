/*
 * Starts live user-activity chart updates for a user through DWR and pushes chart data back to one
 * browser session. getMessage stores the server context in a static field and passes the current
 * script session to a new DBListenerForUserActivityChart. DWRUserActivityChartUpdate then runs
 * dwrUserActivityChartUpdate on that session, relying on the stored context.
 */
package com.adventnet.passtrix.dwr;

import java.util.Collection;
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

public class DWRUserActivityChart {

	
	private static ScriptSession scrptSession = null;
	private static ServerContext serverContext = null;
	private static String currentPage = null;
	private static Logger log = Logger.getLogger(DWRUserActivityChart.class
			.getName());

	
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

			new DBListenerForUserActivityChart(sessions.toString(), scrptSession, sessions, userId);

		} catch (NullPointerException e) {
			log.log(Level.SEVERE, e.getMessage(), e);

		}

	}
	
	
	/**
	 * 
	 * @param scriptSession
	 * @param treeProps
	 * This Method will update the messages received from the server to the client session asynchronously.
	 */
	public static void DWRUserActivityChartUpdate(final ScriptSession scriptSession,
			final Properties treeProps) {
		// Scoped to this one session ID, so other browsers on the same page do not receive the
		// chart update.
		Browser.withSession(serverContext, scriptSession.getId(),
				new Runnable() {
					public void run() {

						ScriptSessions.addFunctionCall("dwrUserActivityChartUpdate",
								new Object[] { treeProps });
					}
				});
	}
	
}
