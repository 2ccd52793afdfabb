/*
 * Buffers the last activity time of API users in memory and saves it in batches, while web logins
 * are written straight to the Ptrx_UserLoginActivity table. addAPIUserLoginActivity records the
 * current time for each user id in a shared map. Once the number of counted ids passes the
 * configured limit, it hands a copy of the map to a UserLoginActivityUpdateJob posted through the
 * threads API. updateAPIUserLoginActivity flushes whatever is buffered at once, on the calling
 * thread. Both flush paths clear the map and reset the counter together, so the two stay in step.
 */
package com.adventnet.passtrix.user.handler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserLoginActivityHandler
{
	private static Logger log=Logger.getLogger(UserLoginActivityHandler.class.getName());
	
	private static UserLoginActivityHandler userLoginActivityHandler  = null;
	/**
	 * Upper bound on counted ids before a batch is flushed. It stays 100 when the
	 * user.login.activity.map.count property cannot be read or parsed as an integer, because the
	 * exception skips the assignment and is only logged.
	 */
	private static int userActivityMapCount;

	static {
		userActivityMapCount = 100;
		try {
			String userActivityMapCountStr = PasstrixliteUtil.getSystemProperty("user.login.activity.map.count","100");
			userActivityMapCount=Integer.valueOf(userActivityMapCountStr);
		}catch(Exception e) {
			log.log(Level.FINEST, e.getMessage());
		}
	}
	/**
	 * Counts the ids added since the last flush; this counter, not the map size, triggers the
	 * flush.
	 */
	private int userActivityListCount = 0;
	private HashMap<Long,Long> userActivityMap = new HashMap<>();
	
	public static UserLoginActivityHandler getInstance()
	{
		if(userLoginActivityHandler==null)
		{
			userLoginActivityHandler=new UserLoginActivityHandler();
		}
		
		return userLoginActivityHandler;
	}
	
	public synchronized void addAPIUserLoginActivity(long userAutoId) {
		
		// The counter grows only when the value already held for this id fails MSPUtil.isValid.
		// Refreshing an id whose stored time passes that check updates its timestamp without
		// counting it again.
		if(!MSPUtil.isValid(this.userActivityMap.get(userAutoId)) ) {
			this.userActivityListCount++;
		}
		this.userActivityMap.put(userAutoId,System.currentTimeMillis());
		// With the default limit of 100, the 101st counted id lifts the counter to 101 and
		// triggers the flush, so that batch carries 101 entries.
		if(this.userActivityListCount>userActivityMapCount) {
			// The job gets a shallow copy, so clearing the map right after does not empty the
			// batch being saved.
			HashMap<Long,Long> userActivityMapClone = (HashMap<Long,Long>)this.userActivityMap.clone();
			this.userActivityMap.clear();
			this.userActivityListCount = 0;
			PMPJSON jsonProperties = new PMPJSON();
			jsonProperties.putHashMap("USER_ACTIVITY_MAP", userActivityMapClone);
			UserLoginActivityUpdateJob userLoginActivityUpdateJob = new UserLoginActivityUpdateJob(jsonProperties);
			PasstrixAPIFactory.getThreadsApi().postNewJob(userLoginActivityUpdateJob, 1l);
		}
	}
			
	public static void addWebUserLoginActivity(Long userId) throws Exception{
		// Upserts the row: an existing row for this user gets its time set to now, otherwise a new
		// row is inserted. Any failure is logged at FINEST and not rethrown.
		try{
			String userActivityTable = "Ptrx_UserLoginActivity";
			Column column = new Column(userActivityTable,"USER_ID");
			Criteria userIdCriteria = new Criteria(column,userId,0);
			DataObject dataObj = PersistenceHandler.getObjects(userActivityTable,userIdCriteria);
			if(dataObj.containsTable(userActivityTable)) {
				UpdateQueryImpl query = new UpdateQueryImpl(userActivityTable);
				query.setCriteria(userIdCriteria);
				query.setUpdateColumn("LAST_ACCESSED_TIME", System.currentTimeMillis());
				PersistenceHandler.persistence.update(query);
			}
			else {
				DataObject userActivity = PersistenceHandler.getNewDO();
				Row userActivityRow = new Row(userActivityTable);
				userActivityRow.set("USER_ID",userId);
				userActivityRow.set("LAST_ACCESSED_TIME",System.currentTimeMillis());
				userActivity.addRow(userActivityRow);
				PersistenceHandler.persistence.update(userActivity);
			}
		}
		catch (Exception e){
			log.log(Level.FINEST, e.getMessage(), e);
		}
	}
	
	public void updateAPIUserLoginActivity() {
		try {
			// Flushes regardless of the counter, even when the map is empty, and saves
			// synchronously instead of posting a job. Errors are logged at SEVERE.
			HashMap<Long,Long> userActivityMapClone = (HashMap<Long,Long>)this.userActivityMap.clone();
			this.userActivityMap.clear();
			this.userActivityListCount = 0;
			PMPJSON jsonProperties = new PMPJSON();
			jsonProperties.putHashMap("USER_ACTIVITY_MAP", userActivityMapClone);
			UserLoginActivityUpdateJob userLoginActivityUpdateJob = new UserLoginActivityUpdateJob(jsonProperties);
			userLoginActivityUpdateJob.updateUserLoginActivity();
		}catch(Exception e) {
			log.log(Level.SEVERE, e.getMessage());
		}
	}
}
