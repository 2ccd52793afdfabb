/*
 * Closes user-session rows that are still open but whose underlying login session is gone. A
 * singleton keeps a busy flag. updateInactiveSessions sets that flag and starts one
 * InactiveSessionUpdater thread for the given table. The thread selects rows with no CLOSETIME
 * and, for each row, looks for a live session in AaaAccHttpSession or AaaAccSession depending on
 * the client type. When no live match exists, it stamps CLOSETIME with a single logout time. The
 * thread then refreshes the concurrent-session badge and clears the flag, and it also clears the
 * flag if any exception ends the run.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.notification.types.bellnotification.ConcurrentSessionUsersCount;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserSessionManager
{
	/**
	 * Inner, non-static thread whose constructor calls start(), so creating an instance launches
	 * the work; the caller sets the busy flag beforehand so that the thread's final reset is the
	 * one that ends the busy period.
	 */
	class InactiveSessionUpdater extends Thread
	{
		private final Logger log		= Logger.getLogger(InactiveSessionUpdater.class.getName());
		private String userSessionsTableName = null;
		UserSessionManager userSessionManager=null;
		/**
		 * Both fields are assigned before start() runs at the end of the constructor, so run()
		 * always sees the table name and the manager it must reset.
		 */
		InactiveSessionUpdater(String userSessionTableName,UserSessionManager userSessionManager)
	{
			userSessionsTableName = userSessionTableName;
			this.userSessionManager=userSessionManager;
			setName("Inactive User sessions updater");
			start();
	}

	@Override
	public void run()
	{
	try{
		// A null table name is turned into an exception so the catch below still clears the busy
		// flag; otherwise later calls would keep logging "Task in progress" and never start a new
		// update.
		if(userSessionsTableName == null)
		{
			throw new Exception ("Failed! User Sessions table name not set for Updating inactive sessions!");
		}
		else
		{
			updateInactiveUserSessions();
		}
	}catch(Exception e)
	{
		// Every failure from the update path ends here, and resetting the flag lets the next
		// updateInactiveSessions call start a fresh thread.
		e.printStackTrace();
		userSessionManager.setUpdateProcessStatus(false);
	}
}

	/**
	 * Searches all the inactive sessions and sets their closeTime to current time
	 */
	private void updateInactiveUserSessions()throws Exception{
		log.log(Level.FINEST,"Process initiated : Updating inactive / improperly closed user sessions........");
		// The time is taken once before the loop, so every row closed in one run receives the same
		// CLOSETIME.
		Timestamp logoutTime = new Timestamp(System.currentTimeMillis());
		SelectQuery sq = new SelectQueryImpl(new Table(userSessionsTableName));
		Column c = new Column(userSessionsTableName,"SESSION_ID");
		sq.addSelectColumn(c);
		c = new Column(userSessionsTableName,"USER_AGENT");
		sq.addSelectColumn(c);
		c = new Column(userSessionsTableName,"CLOSETIME");
		sq.addSelectColumn(c);
		// Equality against null selects rows whose CLOSETIME has not been set yet, which are the
		// sessions still recorded as open.
		Criteria cr = new Criteria(c,null,0);
		sq.setCriteria(cr);
		DataObject dob = PersistenceHandler.persistence.get(sq);

	/** If user sessions are found checks whether Web Session is open or not.
	* If closed sets session close time as the current time, else leaves it for next check */

		Iterator it = dob.getRows(userSessionsTableName);
		while(it.hasNext())
		{
		Row r = (Row)it.next();
		Long sessionId = (Long)r.get("SESSION_ID");
		String userAgent = (String)r.get("USER_AGENT");
		int clientTypeNo = PMPAPIUtil.getClientTypeNoFromString(userAgent);
		// Rows with client types 2, 10 or 11 are skipped, so this process never closes them.
		if(clientTypeNo == 2 || clientTypeNo == 10 || clientTypeNo == 11){
			continue;
		}
		String tableName = "AaaAccHttpSession";
		String sessionIdCol = "SESSION_ID";
		/* Sessions of these client types are looked up in the AaaAccSession table. */
		if(clientTypeNo == 2 || (clientTypeNo > 3 && clientTypeNo < 9) || clientTypeNo == 24 || clientTypeNo == 10 || clientTypeNo == 11)
		{
			tableName = "AaaAccSession";
			sessionIdCol = "SESSION_ID";
		}

		SelectQuery query = new SelectQueryImpl(new Table(tableName));
		Column col = new Column(tableName,sessionIdCol);
		query.addSelectColumn(col);
		Criteria crit = new Criteria(col,sessionId,0);
		//Close if the user session has ended.
		if(clientTypeNo == 2 || (clientTypeNo > 3 && clientTypeNo < 9) || clientTypeNo == 24 || clientTypeNo == 10 || clientTypeNo == 11)
		{
			// For AaaAccSession lookups, a row whose STATUS is CLOSED no longer counts as live, so
			// the session is treated as ended.
			Criteria secondCriteria = new Criteria(new Column(tableName, "STATUS"), "CLOSED",1);
			crit = crit.and(secondCriteria);
			if(clientTypeNo == 2 || (clientTypeNo > 3 && clientTypeNo < 9) || clientTypeNo == 24) {
				// Comparator 8 tests membership in the active add-on session ids, so a session
				// missing from that list counts as ended even when its AaaAccSession row remains.
				Criteria addonSessionCloseCriteria = new Criteria(Column.getColumn(tableName, "SESSION_ID"), PMPAPIUtils.getActiveAddonSessionIds(), 8);
				crit = crit.and(addonSessionCloseCriteria);
			}
		}
		query.setCriteria(crit);

		DataObject aDob = PersistenceHandler.persistence.get(query);

		Iterator i = aDob.getRows(tableName);

		// An empty result means no live session matches, so this row gets its CLOSETIME; when a
		// match is found, the row is left open for the next run.
		if(!i.hasNext())
		{
			UpdateQueryImpl updateQuery = new UpdateQueryImpl(userSessionsTableName);
			Criteria updateCriteria = new Criteria(new Column(userSessionsTableName, "SESSION_ID"),sessionId, 0);
			updateQuery.setCriteria(updateCriteria);
			updateQuery.setUpdateColumn("CLOSETIME", logoutTime);
			// The update is keyed by SESSION_ID alone, so any row in the user-sessions table with
			// that id gets the same logout time.
			PasstrixliteUtil.getROPurePersistenceBean().update(updateQuery);
		}

	}
	log.log(Level.FINEST,"Process completed : Updated inactive / improperly closed user sessions!");
	// The badge is refreshed only after every row has been examined. If an exception stops the
	// loop, the badge is not refreshed, but run() still clears the flag.
	ConcurrentSessionUsersCount.updateBadgeCount();
	userSessionManager.setUpdateProcessStatus(false);
	}
	}
	/**
	 * Lazily created on the first getInstance call, after which the same object is returned.
	 */
	private static UserSessionManager userSessionManager=null;
	/**
	 * True from the moment an update is requested until its thread finishes or fails.
	 */
	private boolean updatingInactiveSessions = false;
	private static Logger log                   = Logger.getLogger(UserSessionManager.class.getName());
	private UserSessionManager()
	{

	}
	public static  UserSessionManager getInstance(){
		if(userSessionManager==null){
			userSessionManager=new UserSessionManager();
		}
		return userSessionManager;
	}
	private Boolean getUpdateProcessStatus()
	{
		return updatingInactiveSessions;
	}

	private void setUpdateProcessStatus(boolean value)
	{
		updatingInactiveSessions = value;
	}
	/**
	 * Starts an InactiveSessionUpdater thread for updating inactive sessions,
	 * only if no other thread is already running to update inactive sessions.
	 */
	public void updateInactiveSessions(String userSessionsTableName) throws Exception
	{
		// When the flag is already set, the call only logs and returns, so repeated requests
		// during a run do not start a second thread.
		if(!getUpdateProcessStatus())
		{
			setUpdateProcessStatus(true);
			try
			{
				new InactiveSessionUpdater(userSessionsTableName,getInstance());
			}
			catch(Exception e)
			{
				// If creating or starting the thread throws, the flag is cleared here because
				// run() will never reach its own reset.
				setUpdateProcessStatus(false);
				e.printStackTrace();
			}

		}
		else
		{
			log.log(Level.INFO, "Task in progress: Already a process is running to update inactive sessions....");
		}

	}







}
