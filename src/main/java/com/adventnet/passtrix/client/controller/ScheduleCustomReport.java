/*
 * Handles the form post that creates, replaces or removes the notification schedule of a custom
 * report. The report key is CR_ plus the view id, and the schedule name is that key followed by
 * _Schedule_Notification. A one-time schedule set for later is refused unless its time is in the
 * future, and the Never type removes any existing schedule and stops there. Otherwise any existing
 * schedule is deleted and a new one is built from the request and registered with the scheduler.
 * It then gets task input, a display name, notification actions and a report format, and is
 * audited. The shown paths end in WebViewAPI.sendResponse with a success flag and a localized
 * message.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class ScheduleCustomReport extends DefaultViewController implements WebConstants {
	
	
	private static Logger log = Logger.getLogger(ScheduleCustomReport.class.getName());
	
	public ActionForward processViewEvent(
            ViewContext viewCtx,
            HttpServletRequest request,
            HttpServletResponse response,
            String eventType) throws Exception {
		
		String ipAddress = ClientUtil.getRemoteHost(request);
		
		String message = I18NUserUtil.getMsg("java.ScheduleReport.Schedule_added_successfully");
		
		// CRVIEWID and SUBMODULE_ID must be numeric; a missing or malformed value throws here,
		// before the try block, so the catch below does not handle it.
		Long crViewId = Long.parseLong(request.getParameter("CRVIEWID"));

		
		
		
		String subModName = request.getParameter("subModuleName");
		
		Long subModuleId = Long.parseLong(request.getParameter("SUBMODULE_ID"));
		
		boolean isScheduleAvailable = false;
		
		// params carries the sub-module name and id back with every response.
		Map<String,Object> params = new HashMap<>();
		
		params.put("subModuleName", subModName);
		
		params.put("SUBMODULE_ID", subModuleId);
		
		String reportType = "CR_"+crViewId;
		
		Long loginUserId = PersistenceHandler.getUserId(request);
     
        request.getParameterNames();
        ScheduleUtil util = new ScheduleUtil();
        ScheduleContext shC=null;
        // Becomes true just before the old schedule can be deleted; the catch block uses it to
        // decide whether to drop the custom report schedule.
        boolean scheduleChangeStarted = false;
        try{
        	
			String startMin = request.getParameter("startTimeM");
			String startHr  = request.getParameter("startTimeH");
			String schName  = reportType +  "_Schedule";
            String sch_Type = request.getParameter("scheduleType");
            String reportFormat=request.getParameter("reportFormat");
            
            
            
            String once_n = request.getParameter("once_now");
            String once_later = request.getParameter("once_later");
            if(reportType.equals("EXECUTIVEREPORT")){
				reportFormat="pdf";
			}
            // Only a Once schedule set for later is checked. The date and the H:M time are
            // converted to milliseconds, and a time equal to or before now returns at once with
            // the "time is less" message, before anything is deleted or created.
            if("Once".equals(sch_Type) && once_later!= null && "later".equals(once_later)){

				String tdate=request.getParameter("onceStartDate");
				String tTime=startHr+":"+startMin;
				long milliSecs=ScheduleUtil.getTimeInMillis(tdate, tTime);
				Calendar tNow = Calendar.getInstance();
				tNow.setTime(new Date());
				Calendar tLater = Calendar.getInstance();
				tLater.setTime(new Date(milliSecs));
				log.log(Level.INFO, "TNow >> "+tNow.getTime().toString());
				log.log(Level.INFO, "Later >> "+tLater.getTime().toString());
				
				if(tNow.compareTo(tLater)>=0){
					
					message = I18NUserUtil.getMsg("java.PasswordRotationController.Specified_schedule_time_is_less");
					
					return WebViewAPI.sendResponse(request,response,true,message,params);
					
				}
				
			}
            // Never only deletes. When a schedule for the report exists and its instance is found,
            // the audit name and user are read before the delete, and the deletion is then
            // audited. In every case the response carries the "updated" message.
            if("Never".equals(sch_Type)) {
			
            	message = I18NUserUtil.getMsg("java.PasswordRotationController.Schedule_updated_successfully");
           
				if(PMPNotificationUtils.isReportScheduleAvailable(reportType,true)){
					
					Long instanceId = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(schName+"_Notification");
					
					if(instanceId!=null){

						String resAuditName = ViewScheduleDetails.getResAuditSchDisplayName(instanceId);
						
						String userNam = PMPUtils.getUserAuditName(loginUserId);
						
						CustomReportUtils.deleteCustomReportSchedule(reportType);//drop util table if schedule is never
						
						PersistenceHandler.resourceAudit(resAuditName, I18NUtil.getMsg("java.AddAccountAction.NA"),userNam, ipAddress,AuditConstants.scheduleDeleted);
					}
					
				}
				
				return WebViewAPI.sendResponse(request,response,true,message,params);
			
			} 

			scheduleChangeStarted = true;
			// An existing schedule is deleted before the new one is created; isScheduleAvailable
			// then picks the modified rather than the created audit type.
			if(PMPNotificationUtils.isReportScheduleAvailable(reportType,true)){
				
				isScheduleAvailable = true;
				
            	message = I18NUserUtil.getMsg("java.PasswordRotationController.Schedule_updated_successfully");
				
            	String schedule_name = reportType+"_Schedule_Notification";
            	
            	PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName(schedule_name, false, 0);
			}


            // once_now=now builds the context without reading the request; otherwise the start
            // time and schedule type come from the request fields.
            if(once_n != null && once_n.equals("now")){
               shC = util.constructScheduleContext();
           } else {
               shC = util.constructScheduleContext(request);
            }
			
				
				// Appending _Notification makes the name match the one that is looked up and
				// deleted above.
				schName=schName+"_Notification";
				shC.setScheduleName(schName);
				shC.setWorkFlowName("PMPCustomReportSchWorkFlow");
				util.setScheduleContext(shC);
				// createSchedule returns the instance id that the task input, the display name and
				// the audit entry below are keyed by.
				Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC);

				util.PMPReportScheduleTaskInput(instanceID, reportType,shC.getScheduleType(),loginUserId);
				
				JSONObject json = ViewScheduleDetails.getReportDetails(reportType);	

				String msg = json.getString("readableName");
				
				int typeId = json.getInt("typeId");

				ViewScheduleDetails.addScheduleDisplayName(instanceID, msg, typeId, false);
				
				// actionProp holds string flags for who is notified. Each flag is set to "true"
				// only when its form field has the expected value, and notifying users or user
				// groups also sets PassAccTyp3Val.
				Properties actionProp = new Properties();
				
				String notifyshamailid[] = AuthorizationUtil.getParameterValues(request,"shamailid");
				
				actionProp.put("PassAccSet", "true");
				actionProp.put("PassAccTyp1Val", "false");
				actionProp.put("PassAccTyp2Val", "false");

				String isUserToBeNotified = request.getParameter("notifyuser");
				String isUserGrpTobeNotified = request.getParameter("notifyusergroup");

				if("notifyuser".equals(isUserToBeNotified))
				{
					actionProp.put("PassUsrTyp1Val", "true");
					actionProp.put("PassAccTyp3Val", "true");
				}
				if("notifyusergroup".equals(isUserGrpTobeNotified)) {
					actionProp.put("PassUsrTyp2Val", "true");
					actionProp.put("PassAccTyp3Val", "true");
				}

				String shaEmailButton = request.getParameter("shaemailbutton");
				if(shaEmailButton!=null&&shaEmailButton.equals("shaemailid"))
				{
					actionProp.put("PassUsrTyp3Val", "true");
				}

				String ownerType1=request.getParameter("PassShaOwnTy1");
				if(ownerType1!=null&&ownerType1.equals("on"))
				{
					actionProp.put("PassAccTyp4Val", "true");
				}
				String ownerType2=request.getParameter("PassShaOwnTy2");
				if(ownerType2!=null&&ownerType2.equals("on"))
				{
					actionProp.put("PassAccTyp5Val", "true");
				}

				// The notification actions are keyed by the bare view id under the CUSTOMREPORT
				// type, not by the schedule name.
				PMPNotificationUtils.setNotifyAction(crViewId.toString(), "CUSTOMREPORT", notifyshamailid, actionProp, ipAddress);
				
				PMPReportUtils.addReportFormatType(reportType, reportFormat);
				
				String resAudName = ViewScheduleDetails.getResAuditSchDisplayName(instanceID);
				
				String userNam = PMPUtils.getUserAuditName(loginUserId);
				
				String operationtype = isScheduleAvailable ? AuditConstants.scheduleModified : AuditConstants.scheduleCreated;
				
				PersistenceHandler.resourceAudit(resAudName, I18NUtil.getMsg("java.AddAccountAction.NA"),userNam, ipAddress,operationtype);

        }catch(Exception ex){
			// Any failure returns the "date not specified" message whatever the cause, as a
			// failure. If it happens once the schedule change has begun, the old schedule stays
			// deleted, and the custom report schedule is dropped as well.
			ex.printStackTrace();
			
			message = I18NUserUtil.getMsg("java.ScheduleReport.Schedule_date_is_not_specified");
			
			if(scheduleChangeStarted){
				CustomReportUtils.deleteCustomReportSchedule(reportType);
			}
			
			return WebViewAPI.sendResponse(request,response,false,message,params);
        }
		
		return WebViewAPI.sendResponse(request,response,true,message,params);
        
    }

}
