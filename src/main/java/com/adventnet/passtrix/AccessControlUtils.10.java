package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.tasks.PasswordAccessAdminReminder;
import com.adventnet.passtrix.tasks.PasswordAccessReminder;
import com.adventnet.passtrix.tasks.PasswordCheckout;
import com.adventnet.passtrix.tasks.VoidPasswordRequest;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Utility methods for access control: auto-approval settings and timing,
 * deletion of access requests and control records, and lookups of requests,
 * accounts and resources with access control enabled.
 */
public class AccessControlUtils
{
	private static Logger log = Logger.getLogger(AccessControlUtils.class.getName());

	/**
	 * This method is used to check whether auto-approve is enabled or not.
	 * @param accessControlId accessControlId of AccessControl
	 * @return boolean isAutoApprove
	 */
	public static boolean isAutoApproveEnabled(long accessControlId)
	{
		try
		{
			DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl","ACCESSCONTROL_ID",Long.valueOf(accessControlId));
			boolean isAutoApprove = false;
			// A missing row or a null AUTO_APPROVE column both give false, and so does any
			// exception.
			if(obj.containsTable("Ptrx_AccessControl"))
			{
				Row rw = obj.getRow("Ptrx_AccessControl");
				Boolean isAutomaticApproval = (Boolean)rw.get("AUTO_APPROVE");
				if(isAutomaticApproval != null)
				{
					isAutoApprove = isAutomaticApproval.booleanValue();
				} 
			}		
			return isAutoApprove;
		}
		catch(DataAccessException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		} 	
		return false;
	}

	/**
	 * This method is used to check whether auto-approve is enabled for all times or not.
	 * @param accessControlId accessControlId of AccessControl
	 * @return boolean isAutoApprove
	 */
	public static boolean isAutoApproveAllTimeEnabled(long accessControlId)
	{
		try
		{
			DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl","ACCESSCONTROL_ID",Long.valueOf(accessControlId));
			boolean isAutoApproveAllTime = false;
			// A missing row or a null IS_ALLDAY_AUTOAPPROVED column both give false.
			if(obj.containsTable("Ptrx_AccessControl"))
			{
				Row rw = obj.getRow("Ptrx_AccessControl");
				Boolean isAutoApproveAllTimes = (Boolean)rw.get("IS_ALLDAY_AUTOAPPROVED");
				if(isAutoApproveAllTimes != null)
				{
					isAutoApproveAllTime = isAutoApproveAllTimes.booleanValue();
				}
			}
			return isAutoApproveAllTime;
		}
		catch(DataAccessException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * This method is used to get the auto approval time for the day of corresponding id
	 * @param accessControlId accessControlId
	 * @return returns the auto approved time of corresponding id
	 */
	public static HashMap<Integer, JSONArray> getAutoApprovalTime(long accessControlId)
	{
		// The map is keyed by AUTOAPPROVAL_DAY, with one JSON object per row holding the from and
		// to hours and minutes. It is empty when no rows exist and null when any exception is
		// raised.
		try
		{
			DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControlAutoApproval","ACCESSCONTROL_ID",Long.valueOf(accessControlId));
			HashMap<Integer, JSONArray> autoApprovalDayTime = new HashMap<>();
			if(obj.containsTable("Ptrx_AccessControlAutoApproval"))
			{
				Iterator<Row> approvalIterator = obj.getRows("Ptrx_AccessControlAutoApproval");

				while(approvalIterator.hasNext())
				{
					Row rw = (approvalIterator.next());
					JSONArray autoApprovalTimeConfPerDay = new JSONArray();
					JSONObject autoApprovalMultipleTime = new JSONObject();
					autoApprovalMultipleTime.put("FROM_HRS",rw.get("FROM_HRS"));
					autoApprovalMultipleTime.put("FROM_MINS",rw.get("FROM_MINS"));
					autoApprovalMultipleTime.put("TO_HRS",rw.get("TO_HRS"));
					autoApprovalMultipleTime.put("TO_MINS",rw.get("TO_MINS"));
					if(autoApprovalDayTime.containsKey((Integer)rw.get("AUTOAPPROVAL_DAY")))
					{
						autoApprovalDayTime.get(((Integer)rw.get("AUTOAPPROVAL_DAY"))).put(autoApprovalMultipleTime);
					}
					else
					{
						autoApprovalDayTime.put(((Integer)rw.get("AUTOAPPROVAL_DAY")),autoApprovalTimeConfPerDay.put(autoApprovalMultipleTime));
					}
				}
			}
			return autoApprovalDayTime;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Places the limits on the current date. This is the form changePendingRequestStatus uses.
	 */
	public static boolean isGivenTimeWithinLimit(Calendar currentCal, int fromHour , int fromMin , int toHour , int toMin)
	{
		return isGivenTimeWithinLimit(currentCal, fromHour, fromMin, toHour, toMin, true);
	}

	/**
	 * This method is used to check if the given time is between startTime and endTime
	 * @param givenTime calendar holding the time to check
	 * @param fromHour fromHour
	 * @param fromMin fromMin
	 * @param toHour toHour
	 * @param toMin toMin
	 * @param basedOnCurrentDate whether the limits are placed on the current date instead of the given time's date
	 * @return boolean isWithinLimit
	 */
	public static boolean isGivenTimeWithinLimit(Calendar givenTime, int fromHour , int fromMin , int toHour , int toMin, boolean basedOnCurrentDate)
	{
		try
		{
			Calendar tempCal = Calendar.getInstance();
			// When basedOnCurrentDate is true, tempCal stays at the current moment, so the limits
			// are placed on today's date whatever day givenTime falls on.
			if(!basedOnCurrentDate) {
				tempCal.setTime(givenTime.getTime());
			}
			int currentHour  = givenTime.get(Calendar.HOUR_OF_DAY);
			int currentMin   = givenTime.get(Calendar.MINUTE);

			Calendar fromCal = Calendar.getInstance();
			Calendar toCal   = Calendar.getInstance();
			fromCal.clear();
			toCal.clear();

			boolean isSameDay = false;

			// Equal from and to times are not treated as same-day, so 08:00 to 08:00 becomes a
			// window of a full 24 hours that starts at 08:00.
			if(toHour > fromHour || (toHour == fromHour && toMin > fromMin))
			{
				isSameDay = true;
			}

			if(isSameDay)
			{
				// Both limits start from tempCal and then have only hour and minute set, so they
				// keep its seconds and milliseconds.
				fromCal.setTime(tempCal.getTime());
				fromCal.set(Calendar.HOUR_OF_DAY,fromHour);
				fromCal.set(Calendar.MINUTE,fromMin);

				toCal.setTime(tempCal.getTime());
				toCal.set(Calendar.HOUR_OF_DAY,toHour);
				toCal.set(Calendar.MINUTE,toMin);
			}
			else
			{
				// For a window that crosses midnight, the given hour and minute decide which day
				// the window starts on. For 22:00 to 06:00, a time of 23:30 gives a window from
				// 22:00 today to 06:00 tomorrow. A time of 02:00 gives a window from 22:00 the day
				// before to 06:00 today.
				if(currentHour > fromHour)
				{
					fromCal.setTime(tempCal.getTime());
				}
				else if(currentHour == fromHour && currentMin > fromMin)
				{
					fromCal.setTime(tempCal.getTime());
				}
				else
				{
					fromCal.setTime(tempCal.getTime()); 
					fromCal.add(Calendar.DATE,-1);
				}

				fromCal.set(Calendar.HOUR_OF_DAY,fromHour);
				fromCal.set(Calendar.MINUTE,fromMin);

				// The end is worked out from the start plus one day, so it always falls on the
				// calendar day after the start.
				toCal.setTime(fromCal.getTime()); 
				toCal.add(Calendar.DATE,1);
				toCal.set(Calendar.HOUR_OF_DAY,toHour);
				toCal.set(Calendar.MINUTE,toMin);
			}

			long currentTime = givenTime.getTimeInMillis();
			long fromTime    = fromCal.getTimeInMillis();
			long toTime      = toCal.getTimeInMillis();

			// Both limits are inclusive, so a time exactly equal to fromTime or toTime counts as
			// within.
			if(currentTime < fromTime || currentTime > toTime)
			{
				return false;

			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * This method is used to check with the currentday
	 * @param currentCal currentCal
	 * @param autoday autoday
	 * @return boolean isGivenDay
	 */
	public static boolean isGivenDay(Calendar currentCal,int autoday)
	{
		int currentday = currentCal.get(Calendar.DAY_OF_WEEK);
		// A day of 0 matches every day. Any other value is compared with Calendar.DAY_OF_WEEK,
		// where 1 is Sunday and 7 is Saturday.
		if(autoday == 0)
		{
			return true;
		}
		else if(autoday == currentday) {
			return true;
		}
		else 
		{
			return false;
		}
	}

	/**
	 * This method is used to delete the accessRequest table values based on user Id
	 * @param userIdList userIdList
	 */
	public static void deleteAccessRequestsUserIdBased(ArrayList userIdList)throws Exception
	{
		deleteAccessRequests(userIdList,false);
	}
	public static void deleteAccessRequestsPasswordIdBased(ArrayList passwordIdList)throws Exception
	{
		deleteAccessRequests(passwordIdList, true);
	}

	private static void deleteAccessRequests(ArrayList idList,boolean isPasswordId)throws Exception
	{
		// A null or empty list deletes nothing and creates no query.
		if ( (idList != null) && (!idList.isEmpty()) )
		{
			// The flag only chooses which column of Ptrx_RequestRelease the ids are matched
			// against.
			String columnName = isPasswordId ? "PASSWDID" : "USER_ID";
			Criteria criteria = new Criteria (Column.getColumn("Ptrx_RequestRelease",columnName), idList.toArray(), 8);
			DataObject dObj = PersistenceHandler.getObjects("Ptrx_RequestRelease",criteria);
			if(dObj.containsTable("Ptrx_RequestRelease"))
			{
				try
				{
					Iterator<Row> iterator = dObj.getRows("Ptrx_RequestRelease");

					while(iterator.hasNext())
					{
						Row row = iterator.next();

						Long passwdId = (Long)row.get("PASSWDID");

						Long userId = (Long) row.get("USER_ID");

						VoidPasswordRequest.deletePasswordVoidTask(passwdId, userId);

						PasswordCheckout.deletePassCheckoutTask(passwdId, userId);

						PasswordAccessReminder.deleteStartTimeReminderTask(passwdId,userId);

						PasswordAccessReminder.deleteEndTimeReminderTask(passwdId, userId);

						PasswordAccessReminder.deleteUserReminderTask(passwdId, userId);

						PasswordAccessAdminReminder.deleteAdminReminderTask(passwdId, userId);

						PasswordAccessReminder.deleteGraceTimeReminderTask(passwdId, userId);
					}
				}
				catch(Exception exception)
				{
					log.log(Level.SEVERE, "Exception while deleting created timer tasks", exception);
				}
				// The delete reuses the same criteria that selected the rows, so it removes
				// exactly the rows whose tasks were handled above.
				PersistenceHandler.persistence.delete(criteria);
				log.log(Level.INFO, "Deleted Password Requests - {0}", new Object[]{dObj});
			}
		}		
	}

	/**
	 * This method is used to delete accesscontrol table values
	 * @param idstoDelete idstoDelete
	 * @param isResourceAccessControl isResourceAccessControl
	 * @throws Exception 
	 */
	public static void deleteAccessControlTable( ArrayList <Long>idstoDelete, boolean isResourceAccessControl) throws Exception
	{
		// Errors are printed and swallowed, so callers never see an exception from this method
		// even though it declares one.
		try
		{
			String tablename = isResourceAccessControl?"Ptrx_ResourceAccessControl":"Ptrx_AccountAccessControl";
			String columnName = isResourceAccessControl?"RESOURCEID":"ACCOUNTID";
			DeleteQuery accessControlTabledelete = new DeleteQueryImpl("Ptrx_AccessControl");

			// Only Ptrx_AccessControl rows joined to a resource or account row with one of the
			// given ids are deleted.
			accessControlTabledelete.addJoin(new Join ("Ptrx_AccessControl", tablename, new String[]{"ACCESSCONTROL_ID"},
					new String[]{"ACCESSCONTROL_ID"}, 2)); 

			Criteria deletecriteria = new Criteria (new Column(tablename,columnName), idstoDelete.toArray(), 8);

			accessControlTabledelete.setCriteria(deletecriteria);

			PersistenceHandler.persistence.delete(accessControlTabledelete);
		}
		catch(Exception accessControlExc)
		{
			accessControlExc.printStackTrace();
		}
	}

	/**
	 * This method is used to get PasswdId values of the resource's accounts having requests
	 * @param resourceId resourceId
	 * @return ArrayList pwdId
	 * @throws Exception 
	 */
	public static ArrayList getPasswdId(Long resourceId)throws Exception
	{
		ArrayList passwdIdList = new ArrayList();
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_RequestRelease"));
		Column  column = new Column("Ptrx_Account","ACCOUNTID");
		queryImpl.addSelectColumn(column);
		column = new Column("Ptrx_Account","RESOURCEID");
		queryImpl.addSelectColumn(column);
		column = new Column("Ptrx_Account","PASSWDID");
		queryImpl.addSelectColumn(column);
		column = new Column("Ptrx_RequestRelease","PASSWDID");
		queryImpl.addSelectColumn(column);
		column = new Column("Ptrx_RequestRelease","REQUESTID");
		queryImpl.addSelectColumn(column);

		Join join = new Join("Ptrx_RequestRelease", "Ptrx_Account", 
				new String[]{"PASSWDID"}, new String[]{"PASSWDID"}, 
				2);
		queryImpl.addJoin(join);

		Criteria cr = new Criteria(new Column("Ptrx_Account","RESOURCEID"),resourceId,0);

		queryImpl.setCriteria(cr);

		DataObject passwdDO = PersistenceHandler.persistence.get(queryImpl);

		// One entry is added per Ptrx_Account row in the result, taken from the account side of
		// the join.
		Iterator it = passwdDO.getRows("Ptrx_Account");
		while(it.hasNext())
		{
			Row rw = (Row)it.next();
			Long passwdId = (Long)rw.get("PASSWDID");
			passwdIdList.add(passwdId);	
		}
		return passwdIdList;

	}

	/**
	 * Gets the account ids having requests, for accounts matching the given column value
	 * @param columnName columnName
	 * @param configId configId
	 * @throws Exception 
	 */
	public static ArrayList getAccId(String columnName, Long configId)throws Exception
	{
		ArrayList accIdList = new ArrayList();
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_RequestRelease"));
		Column  column = new Column("Ptrx_Account","ACCOUNTID");
		queryImpl.addSelectColumn(column);
		column = new Column("Ptrx_Account","RESOURCEID");
		queryImpl.addSelectColumn(column);
		column = new Column("Ptrx_Account","PASSWDID");
		queryImpl.addSelectColumn(column);
		column = new Column("Ptrx_RequestRelease","PASSWDID");
		queryImpl.addSelectColumn(column);
		column = new Column("Ptrx_RequestRelease","REQUESTID");
		queryImpl.addSelectColumn(column);

		Join join = new Join("Ptrx_RequestRelease", "Ptrx_Account", 
				new String[]{"PASSWDID"}, new String[]{"PASSWDID"}, 
				2);
		queryImpl.addJoin(join);

		Criteria criteria = new Criteria(new Column("Ptrx_Account",columnName),configId,0);
		queryImpl.setCriteria(criteria);

		DataObject passwdDO = PersistenceHandler.persistence.get(queryImpl);

		// The account is matched on whichever Ptrx_Account column the caller names, compared with
		// configId.
		Iterator iterator = passwdDO.getRows("Ptrx_Account");
		while(iterator.hasNext())
		{
			Row row = (Row)iterator.next();
			Long accId = (Long)row.get("ACCOUNTID");
			accIdList.add(accId);	
		}
		return accIdList;
	}

	/**
	 * This method is used to update the status in RequestTable
	 * @param resourceId resourceId
	 * @param fromHour fromHour
	 * @param fromMins fromMins
	 * @param toHour toHour
	 * @param toMins toMins
	 */
	public static void changePendingRequestStatus(Long resourceId,int fromHour,int fromMins,int toHour,int toMins)throws Exception
	{

		ArrayList<Long> passwdIdList = getRequestedPasswdId(resourceId);
		for(int i=0;i<passwdIdList.size();i++)
		{
			DataObject dObj = PersistenceHandler.getObjects("Ptrx_RequestRelease","PASSWDID",passwdIdList.get(i));
			// Only a request with STATUS 1 yields a timestamp. A password whose requests have
			// other statuses is skipped.
			Calendar cal = getPendingRequestTimeStamp(passwdIdList.get(i));
			if(cal != null)
			{
				boolean isWithinTime;
				// A window of all zeros means any time of day, so every pending request of the
				// resource is updated.
				if(fromHour == 0 && fromMins == 0 && toHour == 0 && toMins == 0)
				{
					isWithinTime = true;
				}
				else
				{
					isWithinTime = AccessControlUtils.isGivenTimeWithinLimit(cal, fromHour, fromMins, toHour, toMins);
				}
				if(isWithinTime)
				{
					if(dObj.containsTable("Ptrx_RequestRelease"))
					{
						UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_RequestRelease");
						Column column = new Column("Ptrx_RequestRelease","PASSWDID");
						// The update is matched on PASSWDID alone, so every request row of that
						// password gets STATUS 0, not just the one found with STATUS 1.
						Criteria crit = new Criteria(column,passwdIdList.get(i),0);
						query.setCriteria(crit);
						query.setUpdateColumn("STATUS",0);
						PersistenceHandler.persistence.update(query);
					}
				}
			}
		}
	}

	public static Calendar getPendingRequestTimeStamp(Long passwdId) throws Exception
	{		
		Criteria cr = new Criteria(new Column("Ptrx_RequestRelease","PASSWDID"),passwdId,0);
		cr = cr.and(new Column("Ptrx_RequestRelease","STATUS"),Integer.valueOf(1),0);
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_RequestRelease", cr);	
		Timestamp timeStamp = null;

		if(dObj.containsTable("Ptrx_RequestRelease"))
		{
			// With null criteria, the TIMESTAMP is taken from the first matching row when several
			// rows have STATUS 1.
			timeStamp = (Timestamp)dObj.getValue("Ptrx_RequestRelease", "TIMESTAMP", (Criteria) null);
		}
		if(timeStamp != null)
		{
			Calendar currentCal = Calendar.getInstance();
			currentCal.clear();
			currentCal.setTime(timeStamp);
			return currentCal;
		}
		return null;
	}

	/**
	 * This method is used to get the login names of the resource's accounts mapped to an enabled access control
	 * @param resourceId resourceId
	 * @return ArrayList of login names
	 */
	public static ArrayList<String> getNotApplicableAccounts(Long resourceId) throws Exception{

		ArrayList<String> notApplicableAccounts = new ArrayList<String>() ; 
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_Account"));
		Column column = new Column("Ptrx_Account","ACCOUNTID");
		queryImpl.addSelectColumn(column);
		column = new Column("Ptrx_Account","LOGINNAME");
		queryImpl.addSelectColumn(column);

		Join join = new Join("Ptrx_Account", "Ptrx_AccessControlMapping", 
				new String[]{"ACCOUNTID"}, new String[]{"ACCOUNTID"}, 
				2);
		queryImpl.addJoin(join);
		join = new Join("Ptrx_AccessControlMapping", "Ptrx_AccessControl", 
				new String[]{"ACCESSCONTROL_ID"}, new String[]{"ACCESSCONTROL_ID"}, 
				2);
		queryImpl.addJoin(join);

		Criteria accountCriteria = new Criteria(new Column("Ptrx_Account","RESOURCEID"),resourceId,0);
		// An account is listed only when its mapping has CONFIG_TYPE 0 and its access control has
		// STATUS true.
		accountCriteria = accountCriteria.and(new Criteria (new Column ("Ptrx_AccessControlMapping", "CONFIG_TYPE"), Long.valueOf(0L),0));
		accountCriteria = accountCriteria.and(new Criteria (new Column ("Ptrx_AccessControl", "STATUS"), Boolean.valueOf(true),0));
		queryImpl.setCriteria(accountCriteria);

		DataObject accountDO = PersistenceHandler.persistence.get(queryImpl);

		Iterator accountTableIterator = accountDO.getRows("Ptrx_Account");
		while(accountTableIterator.hasNext()){
			Row accountRow = (Row)accountTableIterator.next();
			String accountName = (String)accountRow.get("LOGINNAME");
			notApplicableAccounts.add(accountName);
		}

		return notApplicableAccounts;
	}

	public static ArrayList<Long> getRequestedPasswdId(Long resourceId){

		Table baseTable = new Table("Ptrx_RequestRelease","Ptrx_RequestRelease");
		SelectQuery query = new SelectQueryImpl(baseTable);

		// The resource and STATUS conditions sit in the join criteria, so only pending requests on
		// accounts of that resource are returned. A password appears once per matching row.
		query.addJoin(new Join(baseTable,new Table ("Ptrx_Account", "Ptrx_Account"),
				new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), 
						Column.getColumn("Ptrx_RequestRelease", "PASSWDID"), 0).and(
								new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), 
										resourceId, 0)).and(
												new Criteria(Column.getColumn("Ptrx_RequestRelease", "STATUS"), 
														Integer.valueOf(1),0)),2));
		query.addSelectColumn(Column.getColumn("Ptrx_RequestRelease","PASSWDID"));
		query.addSelectColumn(Column.getColumn("Ptrx_RequestRelease","STATUS"));
		ArrayList<Long> reqPasswdId = new ArrayList<>();
		try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(query, true))
		{
			while (dataSet.next()) {
				// Column index 1 is the first select column, Ptrx_RequestRelease.PASSWDID.
				Long passwdId = dataSet.getLong(1);
				reqPasswdId.add(passwdId);
			}
		} catch (Exception exception) {
			log.log(Level.WARNING, exception.getMessage());
		}
		return reqPasswdId;

	}
	/**
	 * This method is used to check the password in use or not
	 * @param passwdId passwdId
	 * @return boolean isInUse
	 * @throws Exception 
	 */
	public static boolean isPasswordInUse(Long passwdId) throws Exception
	{
		boolean isPasswordInUse = false;
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_RequestRelease","PASSWDID",passwdId);

		if(dObj.containsTable("Ptrx_RequestRelease"))
		{
			Iterator iterator = dObj.getRows("Ptrx_RequestRelease");
			while(iterator.hasNext())
			{
				Row row = (Row)iterator.next();
				// STATUS is read as Long and must be non-null. The first row with value 3 ends the
				// loop.
				Long status = (Long)row.get("STATUS");

				if(status.longValue() == 3L)
				{
					isPasswordInUse = true; 
					break;
				}
			}
		}

		return isPasswordInUse;
	}

	/**
	 * This method is used to check resourceid in access control list for time based
	 * @return ArrayList accessControlEnabledResources
	 * @throws Exception
	 */
	public static ArrayList getAccessControlEnabledResources() throws Exception
	{
		return getAccessControlEnabledAssets("Ptrx_ResourceAccessControl");
	}

	/**
	 * This method is used to check accountid in access control list for time based
	 * @return ArrayList accessControlEnabledAccounts
	 * @throws Exception
	 */
	public static ArrayList getAccessControlEnabledAccounts() throws Exception
	{
		return getAccessControlEnabledAssets("Ptrx_AccountAccessControl");
	}

	/**
	 * common method for get accessControlEnabledAssets
	 * @param tableName tableName
	 */
	public static ArrayList getAccessControlEnabledAssets(String tableName) throws Exception
	{
		// Any table name other than Ptrx_ResourceAccessControl is read by ACCOUNTID.
		String columnName = tableName.equals("Ptrx_ResourceAccessControl")?"RESOURCEID":"ACCOUNTID";
		ArrayList accessControlEnabledassets = new ArrayList();
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_AccessControl"));
		Column column = new Column(tableName,"*");
		queryImpl.addSelectColumn(column);
		Join join = new Join("Ptrx_AccessControl",tableName, new String[]{"ACCESSCONTROL_ID"},
				new String[]{"ACCESSCONTROL_ID"},2);
		queryImpl.addJoin(join);
		// Only access controls with STATUS true count as enabled.
		Criteria criteria = new Criteria(new Column("Ptrx_AccessControl","STATUS"),Boolean.valueOf(true),0);
		queryImpl.setCriteria(criteria);

		DataObject dObj = PersistenceHandler.persistence.get(queryImpl);
		if(dObj != null && dObj.containsTable(tableName)){
			Iterator iterator = dObj.getRows(tableName);
			while(iterator.hasNext()){
				Row row = (Row)iterator.next();
				Long assetId = (Long)row.get(columnName);
				accessControlEnabledassets.add(assetId);	
			}
		}
		return accessControlEnabledassets;
	}

	/**
	 * This method is used to get avg acces control data
	 * @param stDate stDate
	 * @param enDate enDate
	 * @param operationType operationType
	 * @return int with accesscontrol data
	 */
	public static int getAvgAccessControlData(String stDate,String enDate,String operationType) throws Exception
	{
		try
		{
			int numberOfAuditAcc = 0;

			// Dates must be given as yyyy-MM-dd. The range then covers the whole of both days,
			// from midnight on the start day to 23:59:59 on the end day.
			stDate = stDate+" 00:00:00";
			enDate = enDate+" 23:59:59";

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			java.util.Date startDate =    dateFormat.parse(stDate);
			java.util.Date endDate = dateFormat.parse(enDate);

			java.util.Date[] datArr = new java.util.Date[2];
			datArr[0] =startDate;
			datArr[1] =endDate;

			Long dateDiff = endDate.getTime()-startDate.getTime();
			dateDiff = dateDiff / (1000L * 60 * 60 * 24);

			String auditTableName = MSPUtil.getAuditTableName();

			Criteria cr  = new Criteria(new Column(auditTableName,"OPERATIONTYPE"),AuditUtils.getAuditOperationTypeId(operationType),0);

			cr = cr.and(new Column(auditTableName,"LASTACCESSEDTIME"),datArr,14);

			// The value returned is the matching audit row count. Any exception, including a parse
			// failure, gives 0.
			numberOfAuditAcc = PersistenceHandler.getRowCount(auditTableName,"AUDITID",cr);

			int accCount = numberOfAuditAcc;

			return accCount;	
		}
		catch(Exception e)
		{
			return 0;
		}	
	}

	public static HashMap getAccountAccessControlEnabledOSCount() throws Exception {
		return getAccessControlEnabledOSCount("Ptrx_AccountAccessControl");
	}

	public static HashMap getResourceAccessControlEnabledOSCount() throws Exception {
		return getAccessControlEnabledOSCount("Ptrx_ResourceAccessControl");
	}
}
