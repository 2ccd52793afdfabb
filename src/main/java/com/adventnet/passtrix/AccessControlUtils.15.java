package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.runnable.LSPSessionDeleteJob;
import com.adventnet.passtrix.runnable.LocalGrpRemoveJob;
import com.adventnet.passtrix.tasks.PasswordAccessAdminReminder;
import com.adventnet.passtrix.tasks.PasswordAccessReminder;
import com.adventnet.passtrix.tasks.PasswordCheckout;
import com.adventnet.passtrix.tasks.VoidPasswordRequest;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccessControlUtils
{
	private static Logger log = Logger.getLogger(AccessControlUtils.class.getName());


	/**
	 * Returns start and end as "dd/MM/yyyy HH:mm:ss" strings, or two empty strings when both are
	 * null. Each row inserts at the front, so the last row read ends up at index 0 and 1. No rows
	 * gives an empty list.
	 */
	public static ArrayList<String> getAccessTime(long passwdId,long userId) throws Exception
	{
		Column col1 = new Column("Ptrx_RequestRelease","PASSWDID");
		Column col2 = new Column("Ptrx_RequestRelease","USER_ID");
		Criteria crit1 = new Criteria(col1,passwdId,0);
		Criteria crit2 = new Criteria(col2,userId,0);
		crit1 = crit1.and(crit2);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_RequestRelease", crit1);
		Iterator it = dataObj.getRows("Ptrx_RequestRelease");
		ArrayList<String> timeArr = new ArrayList<String>();
		while(it.hasNext())
		{
			Row rw = (Row)it.next();
			Timestamp st = (Timestamp)rw.get("STARTTIME");
			Timestamp en = (Timestamp)rw.get("ENDTIME");
			if(st == null && en == null)
			{
				timeArr.add(0,"");
				timeArr.add(1,"");
			}
			else
			{
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				String srtTime = simpleDateFormat.format(st);
				String enTime = simpleDateFormat.format(en);
				timeArr.add(0,srtTime);
				timeArr.add(1,enTime);

			}
		}
		return timeArr;
	}

	public static Long getPasswordRequestRemTime(Long passwdId,Long userId) throws Exception
	{
		Column col1 = new Column("Ptrx_RequestRelease","PASSWDID");
		Column col2 = new Column("Ptrx_RequestRelease","USER_ID");
		Criteria crit1 = new Criteria(col1,passwdId,0);
		Criteria crit2 = new Criteria(col2,userId,0);
		crit1 = crit1.and(crit2);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_RequestRelease", crit1);
		Iterator it = dataObj.getRows("Ptrx_RequestRelease");
		String srtTime = null;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		while(it.hasNext())
		{
			Row rw = (Row)it.next();
			Timestamp st = (Timestamp)rw.get("STARTTIME");
			if(st != null)
			{
				srtTime = simpleDateFormat.format(st);
			}
		}
		Date startTime = simpleDateFormat.parse(srtTime);
		long startDiff = startTime.getTime()- new Date().getTime();
		long startDiffMinutes = startDiff / (60 * 1000);
		return startDiffMinutes+1;
	}

	/**
	 * Returns minutes until the request's end time, plus any grace period. With several rows, the
	 * last one read decides.
	 */
	public static long getPasswordRequestGraceTime(long passwdId,long userId,long resourceId) throws Exception {
		long accountId = ResourceUtils.getAccountId(passwdId);
		long accessControlId = getAccessControlId(accountId);
		Column col1 = new Column("Ptrx_RequestRelease","PASSWDID");
		Column col2 = new Column("Ptrx_RequestRelease","USER_ID");
		Criteria crit1 = new Criteria(col1,passwdId,0);
		Criteria crit2 = new Criteria(col2,userId,0);
		crit1 = crit1.and(crit2);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_RequestRelease", crit1);
		Iterator it = dataObj.getRows("Ptrx_RequestRelease");
		String eTime = null;
		long endDiffMinutes = 0;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		while(it.hasNext())
		{
			Row rw = (Row)it.next();
			Timestamp en = (Timestamp)rw.get("ENDTIME");
			if(en != null)
			{
				eTime = simpleDateFormat.format(en);
				Date endTime = simpleDateFormat.parse(eTime);
				Calendar cal = Calendar.getInstance();
				cal.setTime(endTime);
				// Grace minutes are added only when both the access control's own setting and the
				// global setting are on.
				if (isGraceTimeChecked(accessControlId) && PMPUtils.isGraceTimeEnabledGlobally()) {
					cal.add(Calendar.MINUTE, getGraceTime(accessControlId));
				}
				eTime = simpleDateFormat.format(cal.getTime());
				endTime = simpleDateFormat.parse(eTime);
				long endDiff = endTime.getTime()- new Date().getTime();
				// Integer division truncates toward zero and the +1 lifts the result, so 90 s left
				// gives 1+1 = 2 minutes, and 30 s already past gives 0+1 = 1.
				endDiffMinutes = endDiff / (60 * 1000);
				endDiffMinutes = endDiffMinutes+1;
			}
			else
			{
				// A row without an end time returns the configured GRACE_TIME itself rather than a
				// difference. It falls back to 10 when no access control row exists.
				DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID",Long.valueOf(accessControlId));
				int gracetime = 10;
				if(obj.containsTable("Ptrx_AccessControl"))
				{
					rw = (Row)obj.getRow("Ptrx_AccessControl");
					gracetime = Integer.valueOf(rw.get("GRACE_TIME").toString());
				}
				endDiffMinutes = gracetime;
			}
		}

		return endDiffMinutes;
	}

	/**
	 * Like the grace time but with no grace added. A row without an end time returns the reminder
	 * minutes instead.
	 */
	public static long getAdminReminderTime(long passwdId,long userId,long resourceId) throws Exception {
		long accountId = ResourceUtils.getAccountId(passwdId);
		long accessControlId = getAccessControlId(accountId);
		Column col1 = new Column("Ptrx_RequestRelease","PASSWDID");
		Column col2 = new Column("Ptrx_RequestRelease","USER_ID");
		Criteria crit1 = new Criteria(col1,passwdId,0);
		Criteria crit2 = new Criteria(col2,userId,0);
		crit1 = crit1.and(crit2);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_RequestRelease", crit1);
		Iterator it = dataObj.getRows("Ptrx_RequestRelease");
		String eTime = null;
		long endDiffMinutes = 0;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		while(it.hasNext())
		{
			Row rw = (Row)it.next();
			Timestamp en = (Timestamp)rw.get("ENDTIME");
			if(en != null)
			{
				eTime = simpleDateFormat.format(en);
				Date endTime = simpleDateFormat.parse(eTime);
				long endDiff = endTime.getTime()- new Date().getTime();
				endDiffMinutes = endDiff / (60 * 1000);
				endDiffMinutes = endDiffMinutes+1;
			}
			else
			{
				endDiffMinutes = getReminderMins(accessControlId);
			}
		}

		return endDiffMinutes;
	}


	/**
	 * Writes the same parsed start and end to every row for this password and user. The single
	 * update at the end persists all of them.
	 */
	public static void updatePasswordrequest(Long passwdId,Long userId,String reason,String startTime, String endTime) throws Exception
	{
		Long accessControlId = getAccessControlId(ResourceUtils.getAccountId(passwdId));
		Date startTimeDate = parseDate(accessControlId, startTime, false);
		Date endTimeDate = parseDate(accessControlId, endTime, true);
		Column col1 = new Column("Ptrx_RequestRelease","PASSWDID");
		Column col2 = new Column("Ptrx_RequestRelease","USER_ID");
		Criteria crit1 = new Criteria(col1,passwdId,0);
		Criteria crit2 = new Criteria(col2,userId,0);
		crit1 = crit1.and(crit2);
		DataObject obj = PersistenceHandler.getObjects("Ptrx_RequestRelease", crit1);
		Iterator it = obj.getRows("Ptrx_RequestRelease");
		while (it.hasNext()) {
			Row rw = (Row) it.next();
			rw.set("STARTTIME", new Timestamp(startTimeDate.getTime()));
			rw.set("ENDTIME", new Timestamp(endTimeDate.getTime()));
			obj.updateRow(rw);
		}
		PersistenceHandler.update(obj);
	}

	 /**
	  * Returns "" when no account matches. With several matches, the last login name read wins.
	  */
	 public static String getUserAccountName(Long resId,Long passId) throws Exception
     {
             Column col1 = new Column("Ptrx_Account","PASSWDID");
             Column col2 = new Column("Ptrx_Account","RESOURCEID");
             Criteria crit1 = new Criteria(col1,passId,0);
             Criteria crit2 = new Criteria(col2,resId,0);
             crit1 = crit1.and(crit2);
             DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Account", crit1);
             Iterator it = dataObj.getRows("Ptrx_Account");
             String name = "";
             while(it.hasNext())
             {
                     Row rw = (Row)it.next();
                     name = (String)rw.get("LOGINNAME");
             }
             return name;
     }


	public static boolean isAccessControlAdminGroup(long grpId) throws Exception {
		Column col = new Column("Ptrx_AccessControlAdminGroup","USERGROUPID");
		Criteria crit = new Criteria(col,grpId,0);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccessControlAdminGroup", crit);
		Iterator it = dataObj.getRows("Ptrx_AccessControlAdminGroup");
		// Any row for the group is enough to count it as an admin group.
		if(it.hasNext())
		{
			return true;
		}

		return false;
	}

	/**
	 * Splits minutes into days, hours and minutes, leaving out zero parts. 1500 gives "1 day 1
	 * hour " with a trailing space; 0 or a negative value gives "".
	 */
	public static String convertMinutes(long minutes) throws Exception{
		// Values beyond the int range are cut by this cast.
		int mins = (int)minutes;
		int _days    = (int) mins /60/ 24;
		int _hours   = (int) ((mins - _days * 60 * 24) / 60);
		int _mins = mins - _days * 60 * 24 - _hours * 60;
		String total = "";
		if(_days > 0) {
			if(_days == 1){
				total = _days + " day ";
			} else {
				total = _days + " days ";
			}
		}
		if(_hours >0) {
			if(_hours == 1){
				total = total + _hours + " hour ";
			} else {
				total = total + _hours + " hours ";
			}
		}
		if(_mins > 0 ) {
			if(_mins == 1) {
				total = total + _mins + " minute";
			} else {
				total = total + _mins + " minutes";
			}
		}

		return total;
	}


	public static int getAdminCountInGroup(Long adminGroupId) throws Exception {
		Column col = new Column("Ptrx_UserGroupMembers","USERGROUPID");
		Criteria crit = new Criteria(col,adminGroupId,0);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UserGroupMembers", crit);
		Iterator it = dataObj.getRows("Ptrx_UserGroupMembers");
		int count = 0;
		while(it.hasNext()){
			Row rw = (Row)it.next();
			Long userId = (Long) rw.get("USERID");
			String role = PMPUserUtil.getUserRole(userId);
			// A user with no role is skipped; only roles that include the authorize feature role
			// are counted.
			if ((role != null) && PMPRoleUtil.doesRoleContainFeatureRole(role, Roles.FeatureRole.get("AccessControl_Authorize").roleName)) {
				count++;
			}
		}
		return count;

	}

	public static int getTotalAdminCount(Long accessControlId) throws Exception {
		getAccessControlAdminGroups(accessControlId,true);
		ArrayList accCtrlGrpAdmins = getAccessControlGroupAdminIds(accessControlId,true);
		ArrayList admins = getAccessControlAdminsIds(accessControlId);

		// Direct admins already found through groups are removed before merging, so a user who is
		// both is counted once.
		admins.removeAll(accCtrlGrpAdmins);
		accCtrlGrpAdmins.addAll(admins);
		return accCtrlGrpAdmins.size();

	}

	public static ArrayList getAccessControlGroupAdminIds(long accessControlId,boolean isUserIdBasedHandle) throws Exception {
		ArrayList groups = getAccessControlAdminGroups(accessControlId,true);
		ArrayList al = new ArrayList();
		for(int i=0;i<groups.size();i++) {
			ArrayList admins = getAdminsInGroup((Long)groups.get(i));
			for(int j=0;j<admins.size();j++) {
				al.add(admins.get(j));
			}
		}
		return al;
	}

	public static ArrayList getAllusersInGroup(Long groupId) throws Exception {
		ArrayList users = new ArrayList();
		Column col = new Column("Ptrx_UserGroupMembers","USERGROUPID");
		Criteria crit = new Criteria(col,groupId,0);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UserGroupMembers", crit);
		Iterator it = dataObj.getRows("Ptrx_UserGroupMembers");
		while(it.hasNext()) {
			Row rw = (Row)it.next();
			long userId = (Long)rw.get("USERID");
			users.add(Long.valueOf(userId));
		}
		return users;
	}

	public static ArrayList getAccessControlExcludedGroups(long accessControlId,boolean isUserIdBaseHandled) throws Exception {
		Column col = new Column("Ptrx_AccessControlGroups","ACCESSCONTROL_ID");
		Criteria crit = new Criteria(col,accessControlId,0);
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccessControlGroups", crit);
		Iterator it = dataObj.getRows("Ptrx_AccessControlGroups");
		ArrayList al = new ArrayList();
		while(it.hasNext()) {
			Row rw = (Row)it.next();
			long groupId = (Long)rw.get("USERGROUPID");
			// The name is looked up even when only ids are returned.
			String grpName = getUserGroupName(Long.valueOf(groupId));
			if(isUserIdBaseHandled)
			{
				al.add(Long.valueOf(groupId));
			}
      else
      {
        al.add(grpName);
      }
		}
		// The list holds either all ids or all names, depending on the flag, so sorting never
		// compares mixed types.
		Collections.sort(al);
		return al;
	}

	/**
	 * True when the user is an admin, directly or through an admin group, of an active access
	 * control in the organisation's id range whose total admin count is at most 1. Any exception
	 * is logged at FINEST and yields false.
	 */
	public static boolean isClientOrgRequestApprover(Long userId, Long orgId) {
		boolean isRequiredForApproval = false;
		try {
			HashMap<Long, Long[]> orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
			Long[] idRange = orgIdRangeMap.get(orgId);

			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_AccessControl"));

			Column column = new Column("Ptrx_AccessControl","*");
			queryImpl.addSelectColumn(column);

			column = new Column("Ptrx_AccessControlAdmin","*");
			queryImpl.addSelectColumn(column);
			Join join = new Join("Ptrx_AccessControl", "Ptrx_AccessControlAdmin", new String[]{"ACCESSCONTROL_ID"}, new String[]{"ACCESSCONTROL_ID"}, 2);
			queryImpl.addJoin(join);

			Criteria criteria = new Criteria(new Column("Ptrx_AccessControl","STATUS"), true, 0);
			criteria = criteria.and(new Criteria(new Column("Ptrx_AccessControlAdmin","USER_ID"), userId, 0));
			criteria = criteria.and(new Criteria(new Column("Ptrx_AccessControl","ACCESSCONTROL_ID"), idRange, 14));
			queryImpl.setCriteria(criteria);
			DataObject obj = PersistenceHandler.getObjectsSkipMSPCriteria(queryImpl);
			if(obj.containsTable("Ptrx_AccessControl")){
				Iterator it = obj.getRows("Ptrx_AccessControlAdmin");
				while(it.hasNext()){
					Row rw = (Row)it.next();
					String accessControlId = rw.get("ACCESSCONTROL_ID").toString();
					if(getTotalAdminCount(Long.valueOf(accessControlId)) <= 1) {
						isRequiredForApproval = true;
					}
				}
			}

			// The group-membership query runs only when direct admin rights did not already decide
			// the answer.
			if(!isRequiredForApproval) {
				queryImpl = new SelectQueryImpl(new Table("Ptrx_AccessControl"));
				column = new Column("Ptrx_AccessControl","*");
				queryImpl.addSelectColumn(column);
				column = new Column("Ptrx_AccessControlAdminGroup","*");
				queryImpl.addSelectColumn(column);
				column = new Column("Ptrx_UserGroupMembers","*");
				queryImpl.addSelectColumn(column);

				join = new Join("Ptrx_AccessControl", "Ptrx_AccessControlAdminGroup", new String[]{"ACCESSCONTROL_ID"}, new String[]{"ACCESSCONTROL_ID"}, 2);
				queryImpl.addJoin(join);
				join = new Join("Ptrx_AccessControlAdminGroup", "Ptrx_UserGroupMembers", new String[]{"USERGROUPID"}, new String[]{"USERGROUPID"}, 2);
				queryImpl.addJoin(join);

				criteria = new Criteria(new Column("Ptrx_AccessControl","STATUS"), true, 0);
				criteria = criteria.and(new Criteria(new Column("Ptrx_UserGroupMembers","USERID"), userId, 0));
				criteria = criteria.and(new Criteria(new Column("Ptrx_AccessControl","ACCESSCONTROL_ID"), idRange, 14));

				queryImpl.setCriteria(criteria);
				obj = PersistenceHandler.getObjectsSkipMSPCriteria(queryImpl);

				if (obj.containsTable("Ptrx_AccessControl")) {
					Iterator it = obj.getRows("Ptrx_AccessControl");
					while (it.hasNext()) {
						Row rw = (Row) it.next();
						String accessControlId = rw.get("ACCESSCONTROL_ID").toString();
						if(getTotalAdminCount(Long.valueOf(accessControlId)) <= 1) {
							isRequiredForApproval = true;
						}
					}
				}
			}
		}
		catch(Exception e){
			log.log(Level.FINEST, e.getMessage(), e);
			}
		return isRequiredForApproval;
	}

    public static void delegateLSPActiveSession()
    {
        // The session delete job is posted only when the edition supports the LSP feature role.
        if (Roles.FeatureRole.get("AccessControl_LSP").isEditionSupported())
        {
            LSPSessionDeleteJob LSPSessionDeleteJob1 = new LSPSessionDeleteJob();
            PasstrixAPIFactory.getThreadsApi().postNewJob(LSPSessionDeleteJob1, 1L);
        }
    }

	/**
	 * Rebuilds scheduled tasks for every request row at startup. Comparisons use whole seconds, so
	 * an end time equal to the current second matches neither branch.
	 */
	public static void checkOutPasswordAtServerStart() {
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_RequestRelease", null);
			Iterator it = dataObj.getRows("Ptrx_RequestRelease");
			while (it.hasNext()) {
				// Each row has its own try, so one failing request is logged and the rest are
				// still scheduled.
				try {
					Row row = (Row) it.next();
					Timestamp startTime = (Timestamp) row.get("STARTTIME");
					Timestamp endTime = (Timestamp) row.get("ENDTIME");
					Long requestId = (Long) row.get("REQUESTID");
					Long status = (Long) row.get("STATUS");
					Long userId = (Long) row.get("USER_ID");
					Long passwdId = (Long) row.get("PASSWDID");
					Long resourceId = ResourceUtils.getResourceId(passwdId);

					if (startTime != null && endTime != null) {
						Date startDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(simpleDateFormat.format(startTime));
						Date endDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(simpleDateFormat.format(endTime));
						Date curdate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(simpleDateFormat.format(new Date()));
						// Both times are already past, so the password is checked out at once and,
						// where the edition supports it, the account's session and local group
						// membership are cleaned up.
						if (curdate.after(startDate) && curdate.after(endDate)) {
							Long accountId = ResourceUtils.getAccountId(passwdId);
							PasswordCheckout.addPasswordCheckoutTask(passwdId, userId, curdate);
							if (Roles.FeatureRole.get("AccessControl_LSP").isEditionSupported()) {
								PAMConnector.pamAccess.updateActiveLSPSession(accountId);
								PMPJSON jobProperties = new PMPJSON();

								jobProperties.put("RESOURCE_ID", resourceId);
								jobProperties.put("ACCOUNT_ID", accountId);
								jobProperties.put("CLIENT_TYPE", 1);
								LocalGrpRemoveJob removeLocalGrAction = new LocalGrpRemoveJob(jobProperties);
								PasstrixAPIFactory.getThreadsApi().postNewJob(removeLocalGrAction, 1L);
							}
						} else if (endDate.after(curdate)) {
							if (status != null && status > 1L) {
								PasswordCheckout.addPasswordCheckoutTask(passwdId, userId, endDate);
								PasswordAccessReminder.addStartTimeReminderTask(passwdId,userId,resourceId,startDate);
							} else {
								VoidPasswordRequest.addPasswordVoidTask(passwdId, userId, endDate);
								Long accessControlId = getAccessControlId(ResourceUtils.getAccountId(passwdId));
								List<String> adminsList = getAccessControlAdmins(accessControlId, true);
								List<String> grpAdmins = getAccessControlAdminGroupUsers(accessControlId, true);
								// Group users already listed as direct admins are dropped first,
								// so each admin appears once in the reminder.
								grpAdmins.removeAll(adminsList);
								adminsList.addAll(grpAdmins);
								String[] admins = adminsList.toArray(new String[0]);
								if (AccessControlUtils.isRemindChecked(accessControlId)) {
									int adminReminderMins = AccessControlUtils.getReminderMins(accessControlId);
									Date adminRemDate = new Date(startDate.getTime());
									// Negative minutes roll back across hours and days. A start of
									// 10:05 with 15 reminder minutes gives 09:50.
									adminRemDate.setMinutes(adminRemDate.getMinutes() - adminReminderMins);
									PasswordAccessAdminReminder.addAdminReminderTask(passwdId, userId, resourceId, admins, 1, adminRemDate);
								}
							}
						}
					}

				} catch (Exception exception) {
					log.log(Level.SEVERE,"Exception while handling password request at sever restart",exception);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}



	/**
	 * A null array does nothing. The criterion matches on group id alone, so the group is removed
	 * from every access control. A non-numeric id throws and leaves later ids undeleted, while
	 * earlier deletes stay done.
	 */
	public static void deleteExcludedGroup(String[] groupIds) throws Exception {
		if(groupIds != null) {
			for (String groupID : groupIds) {
				long groupId = Long.parseLong(groupID);
				Criteria cr = new Criteria(new Column("Ptrx_AccessControlGroups", "USERGROUPID"), groupId, 0);
				PersistenceHandler.delete(cr);
			}
		}
	}

}
