/*
 * Creates, replaces and seeds scheduled resource discovery jobs, with every input read by fixed
 * keys from one request parameter map. addDiscoveryScheduleDetails stores a new discovery task and
 * its import criteria and returns the task id. createSchedule registers a scheduler entry for that
 * task under a type-prefixed name, links the owner and display name, and writes a resource audit.
 * updateScheduleDetails deletes an existing scheduler instance, calls createSchedule again for the
 * same task, and then rewrites the task's criteria and notification settings.
 */
package com.adventnet.passtrix.discovery;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DiscoveryScheduleClientUtil {

    private static Logger logger = Logger.getLogger(DiscoveryScheduleClientUtil.class.getName());

    /**
     * Returns a two-element array of result and localized message, and only "success" marks a
     * fully created schedule.
     */
    public static String[] createSchedule(HashMap<String, Object> paramValues, Long schTaskId, String schName, boolean isScheduleEdit, int discoveryType) throws Exception {
    	Long scheduleOwnerId = (Long) paramValues.get("scheduleOwnerId");
    	String ipAddress = (String) paramValues.get("ipAddress");
    	String user = (String) paramValues.get("user");
    	
		ScheduleUtil util = new ScheduleUtil();
		ScheduleContext shC = null;
		String savedSchName = "";
		// The discovery type picks the name prefix: 2 SNMP, 3 VMware, 4 Linux, 5 AWS and 6 Azure,
		// and any other value leaves only the task id. For example, type 4 with name "prod" and
		// task 12 gives the internal name "LINUX_DISCOVERY_(prod)_12" and the display name "Linux
		// Discovery (prod)".
		if(discoveryType == 4) {
			savedSchName = "LINUX_DISCOVERY_("+schName+")_";
		} else if(discoveryType == 3) {
			savedSchName = "VMWARE_DISCOVERY_("+schName+")_";
		} else if(discoveryType == 2) {
			savedSchName = "SNMP_DISCOVERY_("+schName+")_";
		}else if (discoveryType == 5) {
			savedSchName = "AWS_DISCOVERY_("+schName+")_";
		}else if (discoveryType== 6) {
			savedSchName = "AZURE_DISCOVERY_("+schName+")_";
		}  
		savedSchName = savedSchName + schTaskId;
		
		String message = "";
		String result = "";
		try {
			String startMin = (String) paramValues.get("startTimeM");
			String startHr  = (String) paramValues.get("startTimeH");
			String sch_Type = (String) paramValues.get("scheduleType");
			// A one-time schedule is checked before anything is created. A start date and
			// hour:minute that is not later than now returns a failure without touching the
			// scheduler, so nothing needs removing.
			if("Once".equals(sch_Type)) {
				String tdate = (String) paramValues.get("onceStartDate");
				String tTime = startHr+":"+startMin;
				long milliSecs = ScheduleUtil.getTimeInMillis(tdate , tTime);
				Calendar tNow = Calendar.getInstance();
				tNow.setTime(new Date());
				Calendar tLater = Calendar.getInstance();
				tLater.setTime(new Date(milliSecs));
				if(tNow.compareTo(tLater) >= 0){
					message = I18NUserUtil.getMsg("java.PasswordRotationController.Specified_schedule_time_is_less");
					return new String [] {"failure", message};
				}
			}
			// The instance id returned by the scheduler keys the task-input link, the owner
			// mapping, the display name and the audit lookup below, so all of these must follow
			// createSchedule.
			shC = util.constructScheduleContext(paramValues);
			shC.setScheduleName(savedSchName);
			shC.setWorkFlowName("ScheduleAccountDiscovery");
			Long instanceID =  PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC);
			util.getScheduleDiscoveryTaskInput( instanceID,schTaskId, shC.getScheduleType());
			AuditUtils.addScheduleUserMapping(instanceID,scheduleOwnerId,savedSchName);
			String dispSchName = "";
			if(discoveryType == 4) {
				dispSchName = "Linux Discovery ("+schName+")";
			} else if(discoveryType == 3) {
				dispSchName = "VMware Discovery ("+schName+")";
			} else if(discoveryType == 2) {
				dispSchName = "SNMP Discovery ("+schName+")";
			}else if(discoveryType == 5) {
				dispSchName = "AWS Discovery ("+schName+")";
			}else if(discoveryType == 6) {
				dispSchName = "Azure Discovery ("+schName+")";
			} 
    		ViewScheduleDetails.addScheduleDisplayName(instanceID, dispSchName, 209, true);

			String resAudName = ViewScheduleDetails.getResAuditSchDisplayName(instanceID);
			String operationtype = isScheduleEdit ? AuditConstants.userscheduleModified : AuditConstants.userscheduleCreated;

			PersistenceHandler.resourceAudit(resAudName, I18NUtil.getMsg("java.AddAccountAction.NA"), user, ipAddress, operationtype, operationtype);
			result = "success";
		} catch ( Exception ex ) {
			logger.log(Level.SEVERE,ex.getMessage(),ex);
			message = I18NUserUtil.getMsg("java.ScheduleReport.Schedule_date_is_not_specified");
			result = "fialure";
			PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName(savedSchName, false, 10);
		} 
		return new String [] {result, message};
	}
	
	/**
	 * Looks up the task id, stored name and discovery type from the instanceId parameter, deletes
	 * the old scheduler instance, then runs createSchedule with isScheduleEdit true. The criteria
	 * and notification updates run whatever createSchedule returned, and only its result string is
	 * passed back, not its message.
	 */
	public static String updateScheduleDetails(HashMap<String, Object> paramValues)throws Exception {
		Long instanceId = Long.parseLong((String)paramValues.get("instanceId"));
		Long schTaskId = DiscoveryScheduleUtils.getResourceTaskID(instanceId);
		HashMap schDetails = DiscoveryScheduleUtils.getScheduleDetails(schTaskId);

		String schName = (String) schDetails.get("SCHEDULE_NAME");
		int discoveryType = (Integer) schDetails.get("DISCOVERY_TYPE");
		PasstrixAPIFactory.getSchedulerAPI().deleteScheduleByInstanceID(instanceId, false);
		String [] msg = createSchedule(paramValues, schTaskId, schName, true, discoveryType);
		
		String criteriaChoice = (String) paramValues.get("criteriaChoice");
		String [] criteria = null;
		// An empty choice leaves stored criteria alone. "all" records the choice but keeps the
		// existing criteria rows. Any other value records the choice and replaces the rows with
		// the criteria array.
		if(!"".equals(criteriaChoice) && !"all".equals(criteriaChoice)){
			criteria = (String[])paramValues.get("criteria");
		}
		if(!"".equals(criteriaChoice)){
			DiscoveryScheduleUtils.setScheduleCriteriaChoice(schTaskId, criteriaChoice);
			if(!"all".equals(criteriaChoice)){
				DiscoveryScheduleUtils.deleteScheduleCriteria(schTaskId);
				DiscoveryScheduleUtils.setScheduleCriteria(schTaskId, criteria);
			}
		}

		Properties scheduleActionprop = new Properties();
		String[] scheduleNotifymailid =null;
		String[] scheduleAdministartors =null;
		String flagValue = (String)paramValues.get("SchPassShaOwnTy1");
		// When this box is on, users holding the Discovery feature role are notified. The map keys
		// are user ids, turned into strings for the notification call.
		if(flagValue!= null && "on".equals(flagValue))
		{
			scheduleActionprop.put("PassAccTyp4Val","true");
			
			Map<Long,String[]> TAusers=PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("Discovery").roleName, MSPUtil.isMSPEnabled);
			scheduleAdministartors =new String[TAusers.size()];
			int index =0;
			for(Long userNames : TAusers.keySet()) {
				scheduleAdministartors[index++]= userNames.toString();
			}
		}
		else
		{
			scheduleActionprop.put("PassAccTyp4Val","false");
		}
		flagValue = (String)paramValues.get("SchShaemailbutton");
		if(flagValue!= null && "on".equals(flagValue))
		{
			scheduleNotifymailid = (String[])paramValues.get("SchShamailId");
			scheduleActionprop.put("PassUsrTyp3Val","true");
		}
		else
		{
			scheduleActionprop.put("PassUsrTyp3Val","false");
		}
		// Each flag is written as either "true" or "false" on every call and is never left unset.
		scheduleActionprop.put("PassAccSet","true");
		PMPNotificationUtils.setNotifyAction(schTaskId+"","SCHEDULED_RESOURCE_DISCOVERY", scheduleAdministartors, null, scheduleNotifymailid, scheduleActionprop);
		
		return msg[0];
	}
	
	/**
	 * Stores a new discovery task, starting with id 0 and discovery mode 0, and returns its
	 * generated id for use as schTaskId in createSchedule. The criteria choice maps to an import
	 * condition: "all" gives 1, "and" gives 2, "or" gives 3, and anything else, including empty,
	 * gives 0.
	 */
	public static Long addDiscoveryScheduleDetails(HashMap<String, Object> paramValues) throws Exception {
		String user = (String) paramValues.get("user");
		String ipAddress = (String) paramValues.get("ipAddress");
		String criteriaChoice = (String) paramValues.get("criteriaChoice");
		String [] criteria = null;
		if(!"".equals(criteriaChoice) && !"all".equals(criteriaChoice)){
			criteria = (String[])paramValues.get("criteria");
		}
		DiscoveryTaskDetails taskDetails = new DiscoveryTaskDetails();
		taskDetails.taskId = 0;
		taskDetails.user = user;
		taskDetails.ipAddress = ipAddress;
		taskDetails.discoverymode = 0;
		int importCondition = 0;
		if("all".equals(criteriaChoice)){
			importCondition = 1;
		}else if("and".equals(criteriaChoice)){
			importCondition = 2;
		}else if("or".equals(criteriaChoice)){
			importCondition = 3;
		}
		Long schTaskId = DiscoveryScheduleUtils.addDiscoveryDetailsInSchResDiscoveryTask(taskDetails, null, importCondition, "");
		
		// Criteria rows are written only after the task exists, since they are keyed by the new
		// id. Empty and "all" choices store none.
		if(!"".equals(criteriaChoice) && !"all".equals(criteriaChoice)){
			DiscoveryScheduleUtils.setScheduleCriteria(schTaskId, criteria);
		}
		return schTaskId;
	}
}
