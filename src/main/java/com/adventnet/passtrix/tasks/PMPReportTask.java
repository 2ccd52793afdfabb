/*
 * Dispatches a scheduled report task on the action type read from its instance. "OUTOFSYNCREPORT"
 * starts a task audit and runs a global password synchronization check inside the schedule's
 * organization. That check runs on behalf of the schedule creator, or of the user owning the most
 * resources when no creator is recorded. "EXPIRYREPORT" runs the password expiry update. A null
 * action type or any exception makes the run return false, and MSP thread settings are cleared
 * afterward.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.verifypassword.PasswordVerificationDetails;
import com.adventnet.passtrix.verifypassword.PasswordVerificationUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPReportTask extends PMPTask
{

    private Logger log = Logger.getLogger(PMPReportTask.class.getName());

    @Override
    public boolean executePMPTask(Long instanceId) throws Exception
    {
        log.info("Calling PMPReport Task .....");
        try
        {
            if (instanceId != null) 
            {
                // A null action type returns false below; an unrecognized non-null type does
                // nothing and returns true.
                String actionType = PMPNotificationUtils.getReportTypeFromTask(instanceId);

                if (actionType != null)  
                {
                    if("OUTOFSYNCREPORT".equals(actionType))
                    {
                        Long createdByUserId = AuditUtils.getScheduleCreatedUserId(instanceId);
                        // A creator id of 0 is treated like a missing one, and the top resource
                        // owner is used instead.
                        if(createdByUserId == null || createdByUserId == 0L)
                        {
                            createdByUserId = getHighestResourceOwnerId();
                        }
                        PasswordVerificationDetails pwdVerifyDetails = new PasswordVerificationDetails();
                        PasswordVerificationUtil pwdVerifyUtil = new PasswordVerificationUtil();
                        Long orgId = MSPUtil.getOrgIdForGivenId(instanceId);
                        String SCH_NAME = PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByInstanceId(instanceId);
						// The task audit starts in a not-yet-started state, and its id is stored
						// in the details with related table id 2 so the check's results link back
						// to it.
						Long taskAuditId = AuditUtils.taskAudit_Start(SCH_NAME,"System",AuditConstants.systemSchedule, I18NUtil.getMsg("jsp.ViewScheduleDetails.Password_out_of_sync_check"), I18NUtil.getMsg("java.yet.to.started")); //NO18N
                        log.log(Level.INFO, SCH_NAME + " Task Started....");
                        pwdVerifyDetails.setCreatedRelatedAuditTableId(2L);
                        pwdVerifyDetails.setCreatedRelatedAuditId(taskAuditId);
                        pwdVerifyDetails.setScheduleName(SCH_NAME);
                        pwdVerifyDetails.setCreatedByUserName("System");//NO18N
                        pwdVerifyDetails.setOwnerId(createdByUserId);
                        pwdVerifyDetails.setInstanceId(instanceId);
                        pwdVerifyDetails.setTaskName(I18NUtil.getMsg("jsp.ViewScheduleDetails.Password_out_of_sync_check"));
                        pwdVerifyDetails.setScheduleType(PasswordVerificationDetails.INTEGRITYCHECKSCHEDULETYPE.GLOBALLEVEL.integrityCheckScheduleType);
                        // The update runs inside the schedule's organization; the callback returns
                        // null because its result is not used.
                        OrganizationUtil.doThisForGivenOrg(arg -> {
                            pwdVerifyUtil.updatePasswordSynchronizationStatus(PasswordVerificationDetails.INTEGRITYCHECKSCHEDULETYPE.GLOBALLEVEL, 0L, pwdVerifyDetails);
                            return null;
                        }, orgId);
                    }
                    if(actionType.equals("EXPIRYREPORT"))
                    {
                        PMPNotificationUtils.passExpiryUpdate();
                    }
                }
                else
                {
                    return false;
                }

            }
            return true;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
        finally
		{
			if (MSPUtil.isMSPEnabled)
			{
				PMPThreadLocal.clearClientThreadSettings();
			}

		}
    }
    
    /**
     * Counts RESOURCEID rows per USERID in Ptrx_Owner, filtered on USERID against 0, sorts the
     * groups on that count with the ascending flag off, and takes USERID from the second column of
     * the first row. If the query or the read fails, the exception is only logged and 0L is
     * returned.
     */
    private Long getHighestResourceOwnerId()
	{
		Long userId = 0L;
		try
		{
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_Owner"));
			Column resourceCountColumn = new Column("Ptrx_Owner", "RESOURCEID");
			resourceCountColumn = resourceCountColumn.count();
			Column userColumn = new Column("Ptrx_Owner", "USERID");
			ArrayList colList = new ArrayList();
			colList.add(resourceCountColumn);
			colList.add(userColumn);
			queryImpl.addSelectColumns(colList);
			queryImpl.setCriteria(new Criteria(new Column("Ptrx_Owner", "USERID"), 0L, 1));
			List groupList = new ArrayList();
			groupList.add(new Column("Ptrx_Owner", "USERID"));
			GroupByClause groupByClause = new GroupByClause(groupList);
			queryImpl.setGroupByClause(groupByClause);
			SortColumn sortColumn = new SortColumn(resourceCountColumn, false);
			queryImpl.addSortColumn(sortColumn);
			RelationalAPI relationalAPI = RelationalAPI.getInstance();
			Connection connection = null;
			DataSet dataSet = null;
			try
			{
				connection = relationalAPI.getConnection();
				dataSet = relationalAPI.executeQuery(queryImpl, connection);
				dataSet.next();
				userId = dataSet.getAsLong(2);
			}
			catch (Exception ex)
			{
				log.log(Level.INFO,ex.getMessage());
			}
			finally
			{
				PMPNotificationUtils.closeDataSet(dataSet);
				PMPNotificationUtils.closeConnection(connection);
			}
			log.log(Level.FINEST, "Highest resource owner userid : {0}", userId);  //NO18N
		}
		catch (Exception exception)
		{
			log.log(Level.INFO, "Exception occurred while getting the highest resource owner id");  //NO18N
		}
		return userId;
	}

    public String getTaskOperationType()
    {
        return "";
    }
    
    public String getTaskName()
    {
        return "";
    }

	@Override
	public PMPTask.Call_Execute_Task_For getExecutionOrgMode()
	{
		// Selects EVERY_ORG, whereas PMPCustomReportSchTask selects CURRENT_ORG_FROM_INSTANCE_ID.
		return PMPTask.Call_Execute_Task_For.EVERY_ORG;
	}

	@Override
	public boolean recordTaskAudit()
	{
		// No scheduler audit is requested; the out-of-sync branch starts its own task audit.
		return false;
	}

    /**
     * Only logs and prints; it does not interrupt a running check.
     */
    public void stopTask()throws Exception
	{
		log.log(Level.INFO,"stopTask called");
		System.out.println("StopTask Called");
	}

}
