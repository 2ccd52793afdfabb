/*
 * Creates, replaces or removes the scheduled integrity check for one resource group, using a
 * schedule name built from the RESGRPID request parameter. processViewEvent rejects a one-time
 * "later" start that is not in the future and deletes the schedule when the type is "Never". For
 * any other type it deletes and then recreates the schedule through the scheduler API, links the
 * new instance to the group, the user and a display name, and audits it as created or modified.
 * deleteSchedule does the removal on each of these paths and on the failure path. The outcome
 * message goes back through WebViewAPI.sendResponse.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PasswordRotationUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.Calendar;
import java.util.Date;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResGrpIntegrityCheck extends DefaultViewController implements WebConstants{

    private static Logger log = Logger.getLogger(ExportGroupPasswords.class.getName());	

    public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response,String eventType) throws Exception {
	// Default reply for a successful save; the past-time, "Never" and exception paths replace it.
	String message =  I18NUserUtil.getMsg("java.ScheduleReport.Schedule_added_successfully");
	String groupId = request.getParameter("RESGRPID");
	String user = PasstrixliteUtil.getUserName(request);
	long userId=PersistenceHandler.getUserId(request);
	String ipAddress = ClientUtil.getRemoteHost(request);
	ScheduleUtil util = new ScheduleUtil();
	ScheduleContext shC = null;
	// Each group has one schedule name, the fixed prefix plus the group id: group 42 gives
	// RESGRPINTEGRITYCHECKSCHEDULE_42. Lookup, deletion and recreation all go through this name.
	String scheduleName ="RESGRPINTEGRITYCHECKSCHEDULE_"+groupId ;
	try {	    	    
	    String startMin = request.getParameter("startTimeM");
	    String startHr = request.getParameter("startTimeH");
	    String sch_Type = request.getParameter("scheduleType");     
	    String once_n = request.getParameter("once_now");     
	    String once_later = request.getParameter("once_later");
	    // Only a one-time schedule set for later is time-checked, and the rejection returns before
	    // any existing schedule is touched.
	    if("Once".equals(sch_Type) && once_later != null && "later".equals(once_later)){	
		String tdate = request.getParameter("onceStartDate");
		String tTime = startHr+":"+startMin;
		long milliSecs = ScheduleUtil.getTimeInMillis(tdate, tTime);
		Calendar tNow = Calendar.getInstance();
		tNow.setTime(new Date());
		Calendar tLater = Calendar.getInstance();
		tLater.setTime(new Date(milliSecs));
		// compareTo >= 0 means the requested instant equals or precedes now, so a start at exactly
		// the current minute is also refused.
		if(tNow.compareTo(tLater) >= 0) {
		    message = I18NUserUtil.getMsg("java.PasswordRotationController.Specified_schedule_time_is_less");
		    return WebViewAPI.sendResponse(request, response, true, message, null);
		}
	    }
	    // "Never" means removal. An audit entry is written only when a schedule with this name
	    // exists and its instance id resolves; otherwise the reply is still the success message.
	    if ("Never".equals(sch_Type)){
		message = I18NUserUtil.getMsg("java.PasswordRotationController.Schedule_updated_successfully");
		if(PasswordRotationUtil.isScheduleAvailable(new Long(groupId),scheduleName)){
		    Long instanceId = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(scheduleName);
		    if(instanceId != null){
			// The display name and the user's audit name are looked up while the schedule still
			// exists, before deleteSchedule removes it.
			String resAuditName = ViewScheduleDetails.getResAuditSchDisplayName(instanceId);
			String userName = PMPUtils.getUserAuditName(userId);
			deleteSchedule(groupId,scheduleName);
			PersistenceHandler.resourceAudit(resAuditName , I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress,AuditConstants.scheduleDeleted);
		    }
		}
		return WebViewAPI.sendResponse(request, response, true, message, null);
	    }
	    // Existence is captured before the delete below, because afterwards the check would always
	    // be false and every save would be audited as a creation.
	    boolean isSchAvailable = PasswordRotationUtil.isScheduleAvailable(new Long(groupId),scheduleName);
	    // An edit is carried out as delete-then-create, so a modified schedule gets a new instance
	    // id.
	    deleteSchedule(groupId,scheduleName);
	    // For "now" the context is built without reading timing fields from the request; every
	    // other type takes its timing from the request parameters.
	    if(once_n !=null && "now".equals(once_n)){
		shC = util.constructScheduleContext();
	    }else{
		shC =util.constructScheduleContext(request);
	    }
	    shC.setScheduleName(scheduleName);
	    shC.setWorkFlowName("ResourceGroupDemandCheckFlow");
	    Long instanceID   =PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC);

	    // Records the group id and schedule type against the new scheduler instance.
	    util.getResourceGroupIntrgritycheck(instanceID, new Long(groupId), shC.getScheduleType());
	    AuditUtils.addScheduleUserMapping(instanceID, userId, scheduleName);
	    String groupName = PMPUtils.getGroupName((Long.parseLong(groupId)));
	    // A group named "Default Group" has the owner's audit name appended to its display name,
	    // for example "Default Group (owner)".
	    if("Default Group".equals(groupName)){
		Long ownerId =  PMPUtils.getGroupOwnerID(Long.parseLong(groupId));
		String ownerName = PMPUtils.getUserAuditName(ownerId);
		groupName = groupName+" ("+ownerName+")";
	    }
	    String msg = "jsp.ViewScheduleDetails.ResourceGroupIntegrity_check_for_schedule";
	    ViewScheduleDetails.addScheduleDisplayName(instanceID, msg, 106, true, groupName, true);
	    String resAudName = ViewScheduleDetails.getResAuditSchDisplayName(instanceID);
	    // Uses the flag captured before deletion to pick the audit operation.
	    String operationtype = isSchAvailable?AuditConstants.scheduleModified:AuditConstants.scheduleCreated;
	    PersistenceHandler.resourceAudit(resAudName ,I18NUtil.getMsg("java.AddAccountAction.NA"), user, ipAddress, operationtype);	
	}catch(Exception ex){
	    ex.printStackTrace();
	    message = I18NUserUtil.getMsg("java.ScheduleReport.Schedule_date_is_not_specified");
	    deleteSchedule(groupId,scheduleName);
	}
	return WebViewAPI.sendResponse(request, response, true, message, null);
    }

    /**
     * Deletes by name only when PasswordRotationUtil reports a schedule of that name for the
     * group. A non-numeric groupId throws NumberFormatException from new Long before any lookup.
     */
    public static void deleteSchedule(String groupId,String scheduleName) throws Exception{
	if(PasswordRotationUtil.isScheduleAvailable(new Long(groupId),scheduleName)){
	    PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName(scheduleName,false,0);
	}
    }   
}
