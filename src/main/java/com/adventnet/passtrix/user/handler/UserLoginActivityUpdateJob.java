/*
 * Saves a batch of user-id to last-access-time entries into Ptrx_UserLoginActivity. It runs either
 * as a posted background job through run or directly through updateUserLoginActivity. Each entry
 * is applied by addUserLoginActivity, which inserts a new row or moves an existing row's time
 * forward, never back.
 */
package com.adventnet.passtrix.user.handler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserLoginActivityUpdateJob extends DefaultPMPRunnable
{
	
	private static Logger log = Logger.getLogger(UserLoginActivityUpdateJob.class.getName());
	
	public UserLoginActivityUpdateJob(PMPJSON properties) {
		super(properties);
	}
	
	@Override
	public void run() {
		this.updateUserLoginActivity();
	}
	
	public void updateUserLoginActivity() {
		// The map is read back with string keys and values, so both are parsed to long before use.
		// A key that is not numeric throws out of the loop and leaves the remaining entries
		// unapplied.
		HashMap<String, String> userActivityMap = this.getProperties().getHashMap("USER_ACTIVITY_MAP");
		if(MSPUtil.isValid(userActivityMap)) {
			for(String userIdStr: userActivityMap.keySet()) {
				Long userId = Long.parseLong(userIdStr);
				String lastLoginTimeStr = userActivityMap.get(userIdStr);
				// Entries whose time fails MSPUtil.isValid are skipped rather than written.
				if(MSPUtil.isValid(lastLoginTimeStr)) {
					this.addUserLoginActivity(userId,Long.parseLong(lastLoginTimeStr));
				}
			}
		}
	}
	
	public void addUserLoginActivity(Long userId,Long lastAccessedTime){
		try{
			String userActivityTable = "Ptrx_UserLoginActivity";
			Column column = new Column(userActivityTable,"USER_ID");
			Criteria userIdCriteria = new Criteria(column,userId,0);
			DataObject dataObj = PersistenceHandler.getObjects(userActivityTable,userIdCriteria);
			if(dataObj.containsTable(userActivityTable)){
				Row row = dataObj.getFirstRow("Ptrx_UserLoginActivity");
				Long storedLastAccessTime=(Long)row.get("LAST_ACCESSED_TIME");
				// Keeps the newest time. With 5000 stored, an incoming 4000 changes nothing while
				// 6000 replaces it, so a late or out-of-order batch cannot roll a user's time
				// backwards.
				if(storedLastAccessTime<lastAccessedTime) {
					UpdateQueryImpl query = new UpdateQueryImpl(userActivityTable);
					query.setCriteria(userIdCriteria);
					query.setUpdateColumn("LAST_ACCESSED_TIME", lastAccessedTime);
					PersistenceHandler.persistence.update(query);
				}
			}else{
				// There is no row yet for this user, so one is inserted with the batch's time
				// rather than the current time.
				DataObject userActivity = PersistenceHandler.getNewDO();
				Row userActivityRow = new Row(userActivityTable);
				userActivityRow.set("USER_ID",userId);
				userActivityRow.set("LAST_ACCESSED_TIME",lastAccessedTime);
				userActivity.addRow(userActivityRow);
				PersistenceHandler.persistence.update(userActivity);
			}
		}
		catch (Exception e){
			// A failure for one user is logged at FINEST and swallowed, so the loop in
			// updateUserLoginActivity moves on to the next entry.
			log.log(Level.FINEST, e.getMessage());
		}
	}
}
