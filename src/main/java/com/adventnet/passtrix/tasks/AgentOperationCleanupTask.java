/*
 * Scheduled task that, when run with an instance id, triggers agent operation cleanup and then
 * deletes notification messages from the DB-backed message queue; it runs without an organization
 * filter and asks for a task audit record.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.passtrix.AgentPasswordResetHandler;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.mq.AppMessagingMQ;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentOperationCleanupTask extends PMPTask{

	private Logger log=Logger.getLogger(AgentOperationCleanupTask.class.getName());
	
	@Override
	public boolean executePMPTask(Long instanceId) throws Exception {
		
		log.log(Level.INFO,"AgentOperationCleanupTask executeTask called");
		
		try{
			// A null instance id skips both steps and still reports success.
			if(instanceId!=null){
				
			    AgentPasswordResetHandler.agentOperationCleanup();		
				AppMessagingMQ.getInstance(AppMessagingMQ.MQ_TYPE.DB).deleteNotificationMessage();
			}	
		}catch(Exception ex){
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public void stopTask() throws Exception {
		log.log(Level.INFO,"AgentOperationCleanupTask stopTask called");
		
	}

	@Override
	public String getTaskOperationType() {
		return I18NUserUtil.getI18NMsg("jsp.ViewScheduleDetails.Agent_operation_cleanup");
	}

	@Override
	public String getTaskName() {
		return "";
	}

	@Override
	public Call_Execute_Task_For getExecutionOrgMode() {
		return Call_Execute_Task_For.SKIP_ORG_FILTER;
	}

	@Override
	public boolean recordTaskAudit() {
		return true;
	}

}
