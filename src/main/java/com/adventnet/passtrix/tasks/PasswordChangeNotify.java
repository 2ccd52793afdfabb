/*
 * Records per-account password rotation results for an agent-run schedule in the
 * Ptrx_RotationNotifyAccounts table, and later turns those rows and the agent's own results into
 * the group's rotation notification mail. addRotationNotifyAccounts passes the SUCCESS and FAILED
 * lists to insertNotifyAccounts. passwordRotationNotification reads them back through
 * getRotationAccountIds, getRotationResourceIds and getReasonForPassChangeFailure, keyed by the
 * agent schedule id from PasswordActionNotify. The lookup helpers catch their own exceptions, log
 * them at INFO and return null, so callers check for null. Rows must be written before the
 * notification pass runs, and the agent schedule is deleted only after the mail has been sent.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.utils.PasswordRotationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PasswordChangeNotify {
    /**
     * One logger shared by every static method in the class.
     */
    private static Logger log = Logger.getLogger(PasswordActionNotify.class.getName());

    /**
     * Writes the passed and failed account lists held by pwdDetails as notify rows for the
     * schedule. The not-supported list built here is not written.
     */
    public static void addRotationNotifyAccounts(PasswordRotationDetails pwdDetails,Long groupId,boolean isCriteriaGroup,Long scheduleId)throws Exception
    {
        ArrayList notSupportedAccountIds = new ArrayList();
        ArrayList<Long> passedAccountIds = new ArrayList();
        ArrayList<Long> failedAccounts = new ArrayList();
         // Criteria groups keep not-supported accounts per resource, so the lists are merged
         // without duplicates. For example, resources 5 and 6 both listing account 9 give [9].
         if (isCriteriaGroup)
        {
           ArrayList notSupportedResourceIds = pwdDetails.getNotSupportedResources_CriteriaGroup();
           int notSupportedResourceIdsSize =  notSupportedResourceIds.size();
           for (int i =0;i < notSupportedResourceIdsSize;i++)
           {
               Long resourceId = (Long)notSupportedResourceIds.get(i);
               ArrayList accList = pwdDetails.getNotSupportedAccounts_CriteriaGroup(resourceId);
               int accListSize = accList.size();
               for(int j =0;j<accListSize;j++)
               {
                  if(!notSupportedAccountIds.contains(accList.get(j)))
                  {
                      notSupportedAccountIds.add(accList.get(j));
                  }
               }
           }
        }
        else
         notSupportedAccountIds = pwdDetails.getNotSupportedAccounts();
       //getting passed and failed account ids and inserting into db
        passedAccountIds = pwdDetails.getTotalPassedAccounts();
        failedAccounts = pwdDetails.getTotalFailedAccounts();
        // SUCCESS rows are written before FAILED rows, and both use the same scheduleId, so they
        // land under one agent schedule id.
        insertNotifyAccounts(scheduleId,"SUCCESS",passedAccountIds,pwdDetails);
        insertNotifyAccounts(scheduleId,"FAILED",failedAccounts,pwdDetails);
    }

    /**
     * Synchronized on the class, so only one thread at a time inserts rows. A null or zero
     * scheduleId returns without writing. Each account gets its own row and its own update, so an
     * exception part way through keeps the earlier rows and propagates.
     */
    public static synchronized void insertNotifyAccounts(Long scheduleId,String statusType,ArrayList accountIds,PasswordRotationDetails pwdDetails)throws Exception
    {
        if(scheduleId == null || scheduleId == 0)
            return;
        int accountIdsSize =accountIds.size();
        // Rows are keyed by the agent notify task id rather than by scheduleId itself. Readers
        // must therefore query with that agent id.
        Long agentScheduleId = PasswordActionNotify.getAgentNotifyTaskId(scheduleId);
        for(int i =0;i<accountIdsSize;i++)
        {
            Long accId = (Long)accountIds.get(i);
            String reason = null;
            // Only FAILED rows carry the reason recorded in pwdDetails; every other status stores
            // "N/A".
            if(statusType.equals("FAILED"))
            reason = pwdDetails.getReasonForFailure(accId);
            else
              reason = "N/A";

            Long resourceId = PMPNotificationUtils.getResourceId(accId);
            // A DataObject for the table is fetched on each pass, and the new row is added to it
            // before update persists it.
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_RotationNotifyAccounts",null);
            Row row = new Row("Ptrx_RotationNotifyAccounts");
            row.set("AGENT_SCHEDULE_ID",agentScheduleId);
            row.set("RESOURCEID",resourceId);
            row.set("ACCOUNTID",accId);
            row.set("STATUS",statusType);
            row.set("REASON",reason);
            dataObj.addRow(row);
            PersistenceHandler.update(dataObj);

        }

    }

    /**
     * Returns the distinct account ids whose rows match both STATUS and AGENT_SCHEDULE_ID, in row
     * order. It returns an empty list when nothing matches and null when the query throws.
     */
    public static ArrayList getRotationAccountIds(Long schId,String statType)
    {
        try{
        DataObject obj = null;
        ArrayList rotationAccountIds = new ArrayList();
        SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_RotationNotifyAccounts"));
        Column col1 = new Column("Ptrx_RotationNotifyAccounts", "*");
        query.addSelectColumn(col1);
        Criteria cr = new Criteria(new Column("Ptrx_RotationNotifyAccounts", "STATUS"), statType, 0);
        cr = cr.and(new Criteria(new Column("Ptrx_RotationNotifyAccounts", "AGENT_SCHEDULE_ID"), schId, 0));
        query.setCriteria(cr);
        obj = PersistenceHandler.persistence.get(query);
        Iterator it = obj.getRows("Ptrx_RotationNotifyAccounts");
        while(it.hasNext())
        {
           Row rw = (Row)it.next();
           Long accountId = (Long) rw.get("ACCOUNTID");
           // ArrayList.contains scans linearly, so removing duplicates costs time quadratic in the
           // number of rows. Duplicates appear when an account was inserted more than once for the
           // same status.
           if(!rotationAccountIds.contains(accountId))
           rotationAccountIds.add(accountId);
        }
        return rotationAccountIds;
        }
        catch (Exception e)
        {
          log.log(Level.INFO, e.getMessage(), e);
          return null;
        }
    }
    
    /**
     * Same query as getRotationAccountIds but collects distinct RESOURCEID values. The
     * notification pass uses it for not-supported resources of non-criteria groups.
     */
    public static ArrayList getRotationResourceIds(Long schId,String statType)
    {
        try{
            DataObject obj = null;
            ArrayList rotationResourceIds = new ArrayList();
            SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_RotationNotifyAccounts"));
            Column col1 = new Column("Ptrx_RotationNotifyAccounts", "*");
            query.addSelectColumn(col1);
            Criteria cr = new Criteria(new Column("Ptrx_RotationNotifyAccounts", "STATUS"), statType, 0);
            cr = cr.and(new Criteria(new Column("Ptrx_RotationNotifyAccounts", "AGENT_SCHEDULE_ID"), schId, 0));
            query.setCriteria(cr);
            obj = PersistenceHandler.persistence.get(query);
            Iterator it = obj.getRows("Ptrx_RotationNotifyAccounts");
            while(it.hasNext())
            {
               Row rw = (Row)it.next();
               Long resourceId = (Long) rw.get("RESOURCEID");
               if(!rotationResourceIds.contains(resourceId))
               rotationResourceIds.add(resourceId);
            }
            return rotationResourceIds;
        }
        catch (Exception e)
        {
             log.log(Level.INFO, e.getMessage(), e);
            return null;
        }
    }
    /**
     * Reads GROUPID from the rows whose INSTANCEID equals scheduleId. If several rows match, the
     * last one iterated wins. It returns null when none match or on error.
     */
    public static  Long getScheduleGroupId(Long scheduleId) throws Exception
    {
      try
      {
       DataObject obj = PersistenceHandler.getObjects("Ptrx_ResGrpPasswordRotation","INSTANCEID",scheduleId);
        Iterator it  = obj.getRows("Ptrx_ResGrpPasswordRotation");
        Long taskReportId = null;
        while(it.hasNext())
        {
            Row rw = (Row)it.next();
            taskReportId = (Long)rw.get("GROUPID");
        }
        return taskReportId;
      }
      catch (Exception e)
      {
           log.log(Level.INFO, e.getMessage(), e);
        return null;
      }
    }

     /**
      * Returns the REASON of the last row for this account under the agent schedule. STATUS is not
      * filtered, so callers ask only for accounts already known to have failed.
      */
     public static String getReasonForPassChangeFailure(Long agentScheduleId,Long accountId)throws Exception
    {
      try
      {
          String reason = null;
          DataObject obj = null;
        SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_RotationNotifyAccounts"));
        Column col1 = new Column("Ptrx_RotationNotifyAccounts", "*");
        query.addSelectColumn(col1);
        Criteria cr = new Criteria(new Column("Ptrx_RotationNotifyAccounts", "ACCOUNTID"),accountId , 0);
        cr = cr.and(new Criteria(new Column("Ptrx_RotationNotifyAccounts", "AGENT_SCHEDULE_ID"), agentScheduleId, 0));
        query.setCriteria(cr);
        obj = PersistenceHandler.persistence.get(query);
        Iterator it = obj.getRows("Ptrx_RotationNotifyAccounts");
        while(it.hasNext())
        {
          Row rw = (Row)it.next();
          reason = (String)rw.get("REASON");
        }
        return reason;
      }
     catch (Exception e)
      {
           log.log(Level.INFO, e.getMessage(), e);
        return null;
      }
    }
    
    /**
     * Returns USERID from the group's Ptrx_PwdRotSchedule rows; the last row wins. It returns null
     * when there is no row or on error.
     */
    public static Long getRotationScheduleCreatedBy(Long groupId) throws Exception
    {
      try
      {
       DataObject obj = PersistenceHandler.getObjects("Ptrx_PwdRotSchedule","GROUPID",groupId);
        Iterator it  = obj.getRows("Ptrx_PwdRotSchedule");
        Long userId = null;
        while(it.hasNext())
        {
            Row rw = (Row)it.next();
            userId = (Long)rw.get("USERID");
        }
        return userId;
      }
      catch (Exception e)
      {
           log.log(Level.INFO, e.getMessage(), e);
        return null;
      }
    }
    
     /**
      * Converts SCHEDULE_START_TIME of the agent schedule task to epoch milliseconds. It returns
      * null when there is no row or on error.
      */
     public static Long getRotationScheduleStartTime(Long agentSchId) throws Exception
    {
      try
      {
       DataObject obj = PersistenceHandler.getObjects("Ptrx_PMPAgentScheduleTask","AGENT_SCHEDULE_ID",agentSchId);
        Iterator it  = obj.getRows("Ptrx_PMPAgentScheduleTask");
        Long time = null;
        while(it.hasNext())
        {
            Row rw = (Row)it.next();
            Timestamp temp = (Timestamp)rw.get("SCHEDULE_START_TIME");
            time = temp.getTime();
        }
        return time;

      }
      catch (Exception e)
      {
           log.log(Level.INFO, e.getMessage(), e);
        return null;
      }
    }
     
     /**
      * Builds the group's rotation schedule name and asks the scheduler for that schedule's time
      * in milliseconds. For example, group 42 gives "Group_42_Schedule_Rotation".
      */
     public static Long getScheduleTime(Long groupId)throws Exception
    {
        Long scheduleTime = null;
        String schName = "Group_" + groupId + "_Schedule_Rotation";
        Timestamp temp=PasstrixAPIFactory.getSchedulerAPI().getScheduleTimeByScheduleName(schName);
        scheduleTime = temp.getTime();
        return scheduleTime;
    }

     
     public static Long getTaskInstanceId(String scheduleName)throws Exception
    {
         Long instanceId = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(scheduleName);
         return instanceId;
    }




    /**
     * For each pending agent schedule task, resolves the scheduler instance and handles only
     * schedules whose name contains "Group". It records the NOTCHANGED agent accounts, then builds
     * and mails the report only once the agent operation counts as performed. Each task has its
     * own try block, so a failure on one task does not stop the others.
     */
    public static void passwordRotationNotification()throws Exception
    {
        log.log(Level.FINEST, "Calling PasswordChangeNotify passwordRotationNotification .....");
      ArrayList agentScheduleTaskId = PasswordActionNotify.getAgentScheduleTaskId();
      int agentScheduleTaskIdSize = agentScheduleTaskId.size();
      for(int i =0;i<agentScheduleTaskIdSize;i++)
      {
          log.log(Level.FINEST, "Going to update status for the task....");
          // A fresh details object is created for each task, so results never carry over from one
          // group's report to the next.
          PasswordRotationDetails pwdDetails = new PasswordRotationDetails();
          Long schId = (Long)agentScheduleTaskId.get(i);
          try{
          Long taskId = PasswordActionNotify.getAgentNotifyScheduleId(schId);
          String scheduleName = PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByInstanceId(taskId);
          if(scheduleName.indexOf("Group") != -1)
          {
          Long groupId = getScheduleGroupId(taskId);
          boolean isCriteriaGroup = PersistenceHandler.isCriteriaGroup(groupId);
          ArrayList agentAccId = PasswordActionNotify.getAgentAccountIds(schId,"NOTCHANGED");

           PMPNotificationUtils.updateNotifyAgentScheduleTask(schId,"PASSWORDCHANGE",agentAccId);
           boolean isNotifyAgentOperationPerformed = PasswordActionNotify.isNotifyAgentOperationPerformed(schId, "PASSWORDCHANGE");
           // If the agent has not finished, nothing is deleted, so the same task is examined again
           // on a later call.
           if(isNotifyAgentOperationPerformed)
            {
               try{
                    ArrayList agentFailedAccId = PasswordActionNotify.getAgentAccountIds(schId,"FAILED");
                    ArrayList agentPassedAccId = PasswordActionNotify.getAgentAccountIds(schId,"SUCCESS");
                    ArrayList notSupportedAccId = getRotationAccountIds(schId,"NOTSUPPORTED");
                    ArrayList passedAccId = getRotationAccountIds(schId,"SUCCESS");
                    ArrayList failedAccId = getRotationAccountIds(schId,"FAILED");
                    ArrayList notSupportedResourceID = getRotationResourceIds(schId,"NOTSUPPORTED");
                    // Agent-reported failures all get the localized "agent not running" reason
                    // instead of a stored one.
                    if(agentFailedAccId != null)
                    {
                        int agentFailedAccIdSize =agentFailedAccId.size();
                       for(int j =0;j<agentFailedAccIdSize;j++)
                       {
                          Long accId = (Long)agentFailedAccId.get(j);
                          Long resourceId = PMPNotificationUtils.getResourceId(accId);
                          pwdDetails.addFailedAccount(accId,resourceId);
                          String reason = I18NUserUtil.getMsg("java.PasswordChangeNotify.Agent_Not_Running");
                          pwdDetails.addReasonForAccount(accId,reason);
                       }
                    }
                     if(agentPassedAccId != null)
                    {
                        int agentPassedAccIdSize = agentPassedAccId.size();
                       for(int j =0;j<agentPassedAccIdSize;j++)
                       {
                          Long accId = (Long)agentPassedAccId.get(j);
                          Long resourceId = PMPNotificationUtils.getResourceId(accId);
                          pwdDetails.addChangedAccount(accId,resourceId);
                       }
                    }

                    // Accounts for which isAccountOneWayAgent is true are skipped in the stored
                    // SUCCESS and FAILED rows. Their outcome comes only from the agent lists
                    // above.
                    if(passedAccId != null)
                    {
                        int passedAccIdSize =passedAccId.size();
                        for(int j =0;j<passedAccIdSize;j++)
                        {
                          Long accId = (Long)passedAccId.get(j);
                          Long resourceId = PMPNotificationUtils.getResourceId(accId);
                          boolean isOneWayAgent = PMPReportUtils.isAccountOneWayAgent(accId);
                          if(!isOneWayAgent){
                          pwdDetails.addChangedAccount(accId,resourceId);
                          }
                        }
                    }
                    
                    
                  if(failedAccId != null)
                    {
                        int failedAccIdSize = failedAccId.size();
                       for(int j =0;j<failedAccIdSize;j++)
                       {
                          Long accId = (Long)failedAccId.get(j);
                          Long resourceId = PMPNotificationUtils.getResourceId(accId);
                          boolean isOneWayAgent = PMPReportUtils.isAccountOneWayAgent(accId);
                          if(!isOneWayAgent){
                          pwdDetails.addFailedAccount(accId, resourceId);
                          String reason = getReasonForPassChangeFailure(schId,accId);
                          pwdDetails.addReasonForAccount(accId,reason);
                          }
                       }
                    }
                  // Criteria groups report not-supported items as resource and account pairs;
                  // other groups report whole resources.
                  if(isCriteriaGroup)
                  {
                      if(notSupportedAccId != null)
                      {
                         int notSupportedAccIdSize = notSupportedAccId.size();
                         for(int j =0;j<notSupportedAccIdSize;j++)
                         {
                             Long accId = (Long)notSupportedAccId.get(j);
                             Long resourceId = PMPNotificationUtils.getResourceId(accId);
                             pwdDetails.addNotSupportedAccounts(resourceId,accId);
                         }
                      }
                  }
                  else{
                     if(notSupportedResourceID != null)
                     {
                        int notSupportedResourceIDSize = notSupportedResourceID.size();
                        for(int j =0;j<notSupportedResourceIDSize;j++)
                        {
                              Long resourceId = (Long)notSupportedResourceID.get(j);
                              pwdDetails.addNotSupportedResources(resourceId);
                        }
                     }

                  }
                  // The user who created the group's rotation schedule is named as the user on the
                  // report.
                  Long createdId = getRotationScheduleCreatedBy(groupId);
                  String userName = PMPUtils.getUserName(createdId);
                  pwdDetails.setUserName(userName);
                  pwdDetails.setUserId(createdId);
                  // The start time comes from the agent task's scheduled start, and the end time
                  // is the moment the report is built.
                  Date time = new Date(getRotationScheduleStartTime(schId));
                  pwdDetails.setStartTime(time);
                  time = Calendar.getInstance().getTime();
                  pwdDetails.setEndTime(time);
                  String groupName = PMPUtils.getGroupName(groupId);
                  pwdDetails.setGroupName(groupName);

                  Long ownerId = PasswordRotationUtil.getOwnerForGroup(groupId);
                  String owner = PMPUtils.getUserName(ownerId);
                  pwdDetails.setOwner(owner);
                  pwdDetails.setOwnerId(ownerId);
                 
                  // Uses the same schedule name pattern as getScheduleTime to report when the
                  // group's rotation will next run.
                  String schName = "Group_" + groupId + "_Schedule_Rotation";
                  Timestamp nectScheduleTime=PasstrixAPIFactory.getSchedulerAPI().getScheduleTimeByScheduleName(schName);
                  pwdDetails.setNextScheduleExecTime(nectScheduleTime.getTime());
                  // The agent schedule is deleted only after the mail call returns. If sending
                  // throws, the inner catch skips deletion and the task stays pending.
                  PasswordRotationUtil.sendMailNotification(pwdDetails,groupId,true);
                  PasswordActionNotify.deleteAgentSchedule(schId);
               }
                  catch(Exception ex){ex.printStackTrace();}
              }
           }
          }catch(Exception ex){ex.printStackTrace();}
      }

    }

}
