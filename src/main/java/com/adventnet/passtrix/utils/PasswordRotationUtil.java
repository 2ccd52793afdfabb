package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

// Schedule and password-rotation helpers: checking whether a rotation schedule exists,
// describing its next and current run times, storing its settings from a request, and
// fetching the resources of a resource group.
public class PasswordRotationUtil {
    //constants
    public static final int MAX_RETRY_COUNT = 5;

    public static final int MAX_RETRY_PERIOD = 24;
    
    private static final long USEGENERATEDPASSWORD = 2; 
    
    private static final long USERGENERATEDPASSWORD1 = 3;

    private static final long ROTATEPASSWORD = 4;
    
    //variables
    public static String[] months={AuditConstants.january, AuditConstants.february, AuditConstants.march, AuditConstants.april, AuditConstants.may, AuditConstants.june, AuditConstants.july , AuditConstants.august , AuditConstants.september , AuditConstants.october , AuditConstants.november , AuditConstants.december};
    private static Logger log = Logger.getLogger(PasswordRotationUtil.class.getName());

    public static ThreadLocal userSharedPassReset =new ThreadLocal();

    public static final int TRIGGER_STATUS_YET_TO_TRIGGER = 0;

    public static final int TRIGGER_STATUS_TRIGGERED = 1;
    
    //methods
    public static boolean isScheduleAvailable(Long groupId) throws Exception{
	return PasswordRotationUtil.isScheduleAvailable(groupId, "Group_" + groupId + "_Schedule_Rotation") ;
    }

    public static boolean isScheduleAvailable(Long groupId, String schName) throws Exception{
	boolean scheduleAvailable = false;
	scheduleAvailable = PasstrixAPIFactory.getSchedulerAPI().isScheduleAvailableInSchedule(schName, 0, false);
	return scheduleAvailable;
    }

    public static boolean isNextScheduleAvailable(Long groupId) throws Exception{
	return PasswordRotationUtil.isNextScheduleAvailable(groupId, null);
    }

    public static boolean isNextScheduleAvailable(Long groupId, String schName) throws Exception{
	boolean scheduleAvailable = false;
	if(schName == null)
	    schName = "Group_" + groupId + "_Schedule_Rotation" ;
	scheduleAvailable = PasstrixAPIFactory.getSchedulerAPI().isScheduleAvailableInTaskInput(schName);
	return scheduleAvailable;
    }

    public static String getCurrentScheduleTimeHTML(Long groupId) throws Exception{
	return PasswordRotationUtil.getCurrentScheduleTimeHTML(groupId, null);
    }

    public static String getCurrentScheduleTimeHTML(Long groupId, String schName) throws Exception{
        String currentSchTime = "<font class=\"red_link\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.No_schedule_configured_for_this")+"</font>";
        if(schName == null)
            schName = "Group_" + groupId + "_Schedule_Rotation" ;
        Timestamp temp = PasstrixAPIFactory.getSchedulerAPI().getScheduleTimeByScheduleName(schName);
        if(temp!=null){
	    currentSchTime = new Date(temp.getTime()).toString();
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(temp.getTime()));
            int hrs1=cal.get(Calendar.HOUR_OF_DAY);
	    int mins=cal.get(Calendar.MINUTE);
	    int day=cal.get(Calendar.DATE);
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);
	    String hrsStr="";
	    if(hrs1<= 9)
		hrsStr="0"+hrs1;
	    else
		hrsStr= ""+hrs1;
	    String minStr = "";
	    if(mins<=9)
		minStr = "0"+mins;
	    else
		minStr= ""+mins;
	    String dayStr = "";
            if(day<=9)
		dayStr = "0"+day;
	    else
	    	dayStr= ""+day;
            String yearStr = ""+year;
            currentSchTime = I18NUserUtil.getMsg("java.reports.PMPNotificationUtils.current_schedule_time", I18NUtil.getMsg(PMPNotificationUtils.months[month]), dayStr, yearStr, hrsStr, minStr);
        }
        return currentSchTime;
    }

    public static String getNextScheduleTime(Long groupId) throws Exception{
        String message = I18NUserUtil.getMsg("java.PasswordRotationUtil.No_schedule_available_for_this_0");
        String schName = "Group_" + groupId + "_Schedule_Rotation";
    	DataObject rotationDO = PersistenceHandler.getObjects("Ptrx_ResGrpPasswordRotation", "GROUPID", groupId);
    	String schType = "Once";
        if(rotationDO.containsTable("Ptrx_ResGrpPasswordRotation")){
    	    Row row = rotationDO.getFirstRow("Ptrx_ResGrpPasswordRotation");
    	    schType = (String)row.get("SCHEDULETYPE");
            Long schId = PasstrixAPIFactory.getSchedulerAPI().getScheduleIDFromScheduleName(schName);
            Timestamp temp = PasstrixAPIFactory.getSchedulerAPI().getScheduleTimeBySchId(schId);
            if(temp!=null){
                JSONObject jsonObject = PasstrixAPIFactory.getSchedulerAPI().getCalendarbySchId(schId);
                if("Hourly".equals(schType) && "Success".equals(jsonObject.get("status"))){
                    Calendar cal=Calendar.getInstance();
                    Integer skipFrequency = (Integer)jsonObject.get("SKIPFREQUENCY");
                    int days = skipFrequency+1;
                    cal.add(Calendar.DATE, days);

                    cal.setTime(new Date(temp.getTime()));
                    int hrs1=cal.get(Calendar.HOUR_OF_DAY);
                    int mins=cal.get(Calendar.MINUTE);
                    int day=cal.get(Calendar.DATE);
                    int month = cal.get(Calendar.MONTH);
                    int year = cal.get(Calendar.YEAR);
                    String hrsStr="";
                    if(hrs1<= 9)
                        hrsStr="0"+hrs1;
                    else
                        hrsStr= ""+hrs1;
                    String minStr = "";
                    if(mins<=9)
                        minStr = "0"+mins;
                    else
                        minStr= ""+mins;
                    String dayStr = "";
                    if(day<= 9)
                        dayStr = "0"+day;
                    else
                        dayStr= ""+day;
                    message= months[month]+" "+ dayStr +", "+year +" at " + hrsStr + ":" + minStr + " hours";
                }
                if("Monthly".equals(schType)){
                    Calendar cal1 = Calendar.getInstance();
                    cal1.setTime(new Date(temp.getTime()));
                    cal1.add(Calendar.MONTH, 1);
                    int hrs1=cal1.get(Calendar.HOUR_OF_DAY);
                    int mins=cal1.get(Calendar.MINUTE);
                    int day=cal1.get(Calendar.DATE);
                    int month = cal1.get(Calendar.MONTH);
                    int year = cal1.get(Calendar.YEAR);
                    
                    String hrsStr="";
                    if(hrs1<= 9)
                        hrsStr="0"+hrs1;
                    else
                        hrsStr= ""+hrs1;
                    String minStr = "";
                    if(mins<=9)
                        minStr = "0"+mins;
                    else
                        minStr= ""+mins;
                    String dayStr = "";
                    if(day<= 9)
                        dayStr = "0"+day;
                    else
                        dayStr= ""+day;
                    message= months[month]+" "+ dayStr +", "+year  +" at " + hrsStr + ":" + minStr + " hours";
                }
            }
    	}
        return message;
    }

    public static String getCurrentScheduleStatus(Long groupId) throws Exception{
        return PasswordRotationUtil.getCurrentScheduleStatus(groupId, false);
    }

    public static String getCurrentScheduleStatus(Long groupId, boolean isPreNotify) throws Exception{
	String message = I18NUserUtil.getMsg("java.PasswordRotationUtil.No_schedule_available_for_this_0");
	if(isNextScheduleAvailable(groupId)){
                String schName = "";
                if(!isPreNotify){
		    schName = "Group_" + groupId + "_Schedule_Rotation";
                } else  {
		    schName = "Group_" + groupId + "_Schedule_Notification";
                }    
                DataObject rotationDO = PersistenceHandler.getObjects("Ptrx_ResGrpPasswordRotation", "GROUPID", groupId);
                String schType = "Once";
                if(rotationDO.containsTable("Ptrx_ResGrpPasswordRotation")){
                    Row row = rotationDO.getFirstRow("Ptrx_ResGrpPasswordRotation");
                    schType = (String)row.get("SCHEDULETYPE");
                    message = PasswordRotationUtil.getScheduleStatus(schName, schType);
                }
            }
        return message;
    }

    public static String getScheduleStatus(String scheduleName, String scheduleType) throws Exception{
        String message = I18NUserUtil.getMsg("java.PasswordRotationUtil.No_schedule_available_for_this_0");
        Long scheduleID = PasstrixAPIFactory.getSchedulerAPI().getScheduleIDFromScheduleName(scheduleName);
        Timestamp temp = PasstrixAPIFactory.getSchedulerAPI().getScheduleTimeByScheduleName(scheduleName);
        if(temp!=null){
           JSONObject jsonObject = PasstrixAPIFactory.getSchedulerAPI().getCalendarbySchId(scheduleID);
           if("Hourly".equals(scheduleType) && "Success".equals(jsonObject.get("status"))){
                Calendar cal=Calendar.getInstance();
                cal.setTime(new Date(temp.getTime()));
                Integer skipFrequency = (Integer)jsonObject.get("SKIPFREQUENCY");
                int days = skipFrequency+1;
                int hrs = cal.get(Calendar.HOUR_OF_DAY);
                int mins = cal.get(Calendar.MINUTE);

                String hrsStr = "";
                if(hrs <= 9)
                hrsStr = "0" + hrs;
                else
                hrsStr =  "" + hrs;

                String minStr = "";
		if(mins <= 9)
		    minStr = "0" + mins;
		else
		    minStr =  "" + mins;
                message = I18NUserUtil.getMsg("java.PasswordRotationUtil.Configured_to_run_every",days,hrsStr,minStr);
	    }
            if("Monthly".equals(scheduleType) && "Success".equals(jsonObject.get("status"))){
                Integer dayOfMonth = (Integer)jsonObject.get("DAYOFMONTH");
                Calendar cal1=Calendar.getInstance();
                cal1.setTime(new Date(temp.getTime()));

                int hrs1=cal1.get(Calendar.HOUR_OF_DAY);
                String day = "";
                int mins1=cal1.get(Calendar.MINUTE);
                // English ordinal suffix for the day of the month
                if(dayOfMonth == 1 || dayOfMonth == 21 || dayOfMonth == 31)
                    day =  dayOfMonth + "st";
                else if(dayOfMonth == 2 || dayOfMonth == 22)
                    day =  dayOfMonth + "nd";
                else if(dayOfMonth == 3 || dayOfMonth == 23)
                    day =  dayOfMonth + "rd";
                else
                    day =  dayOfMonth + "th";

                String hrsStr = "";
                if(hrs1 <= 9)
                    hrsStr = "0" + hrs1;
                else
                    hrsStr =  "" + hrs1;

                String minStr = "";
                if(mins1 <= 9)
                    minStr = "0" + mins1;
                else
                    minStr =  "" + mins1;
                message = I18NUserUtil.getMsg("java.PasswordRotationUtil.Configured_to_run_every_month",String.valueOf(day),hrsStr,minStr);
	    }
            if("Once".equals(scheduleType)){
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(new Date(temp.getTime()));
                int hrs1=cal1.get(Calendar.HOUR_OF_DAY);
                int mins=cal1.get(Calendar.MINUTE);
                int day=cal1.get(Calendar.DATE);
                int month = cal1.get(Calendar.MONTH);
                int year = cal1.get(Calendar.YEAR);
                String hrsStr="";
                if(hrs1<= 9)
                    hrsStr="0"+hrs1;
                else
                    hrsStr= ""+hrs1;
                String minStr = "";
                if(mins<=9)
                    minStr = "0"+mins;
                else
                    minStr= ""+mins;
                String dayStr = "";
                if(day<= 9)
                    dayStr = "0"+day;
                else
                    dayStr= ""+day;
                String mnth = I18NUserUtil.getMsg(PMPNotificationUtils.months[month]);
                message = I18NUserUtil.getMsg("java.PasswordRotationUtil.Configured_to_run_once_on",dayStr,new String(mnth),String.valueOf(year),hrsStr,minStr);
                
            }        
        }
	return message;
    }

    public static void addScheduleDetails(HttpServletRequest request) throws Exception{
	log.log(Level.INFO, "Going to add the schedule details");
	String groupId = request.getParameter("GROUPID");
        String isTemplate= request.getParameter("template_check");
        String pviewstatus= request.getParameter("pviewstatus");
        Long userId =PersistenceHandler.getUserId(request);
	Long nbTemplateId = null;
	Long naTemplateId = null;
        Long isTemplateChk = new Long(0);
	String templateName = null;
        if(isTemplate != null)
           templateName = request.getParameter("template_name");
        else
           isTemplateChk = new Long(1);
        if(templateName == null)
            templateName= "TEMPLATE_1";

        nbTemplateId = addNotificationDetails(request);
        naTemplateId = addNotificationDetails(request);

	String days = request.getParameter("day");
	String hours = request.getParameter("hour");
	String mins = request.getParameter("mins");
	String pwd_to_use = request.getParameter("passwd_to_use");
	Long pwdLong = null;
	if(pwd_to_use != null){
	    pwdLong = new Long(pwd_to_use);
	    if(pviewstatus!=null && pviewstatus.equals("true"))
	        pwdLong = new Long(USERGENERATEDPASSWORD1);
	}
	else{
	    pwdLong = new Long(0);
	}
	String password = request.getParameter("password");
        if(password == null )
            password = "NA";
	DataObject dataObj = PersistenceHandler.getObjects("Ptrx_PwdRotSchedule", "GROUPID", new Long(groupId));
	if(!dataObj.containsTable("Ptrx_PwdRotSchedule")){
	    Row row = new Row("Ptrx_PwdRotSchedule");
            row.set("TEMPLATE_NAME",templateName);
            row.set("ISTEMPLATE",isTemplateChk);
            row.set("NBTEMPLATEID",nbTemplateId);
            row.set("NATEMPLATEID",naTemplateId);
	    row.set("GROUPID", new Long(groupId));
	    row.set("DAYS", new Long(days));
	    row.set("HOURS", new Long(hours));
	    row.set("MINS", new Long(mins));
	    row.set("PWDTOUSE", pwdLong);
	    row.set("SCHPASSWORD", PasstrixCryptoUtil.encrypt(password));
	    row.set("USERID",userId);
	    dataObj.addRow(row);
	    PersistenceHandler.update(dataObj);
	}
	else{
	    Row row = dataObj.getFirstRow("Ptrx_PwdRotSchedule");
	    dataObj.deleteRow(row);
	    row = new Row("Ptrx_PwdRotSchedule");
            row.set("TEMPLATE_NAME",templateName);
            row.set("ISTEMPLATE",isTemplateChk);
            row.set("NBTEMPLATEID",nbTemplateId);
            row.set("NATEMPLATEID",naTemplateId);
	    row.set("GROUPID", new Long(groupId));
	    row.set("DAYS", new Long(days));
	    row.set("HOURS", new Long(hours));
	    row.set("MINS", new Long(mins));
	    row.set("PWDTOUSE", pwdLong);
	    row.set("SCHPASSWORD", PasstrixCryptoUtil.encrypt(password));
	    row.set("USERID",userId);
	    dataObj.addRow(row);
	    PersistenceHandler.update(dataObj);
	}
    }

    public static Long addNotificationDetails(HttpServletRequest request) throws Exception{
        String ipAddress=ClientUtil.getRemoteHost(request);
        Long ret=new Long(USEGENERATEDPASSWORD);

        String groupId = request.getParameter("GROUPID");
    	Properties actionprop = new Properties();
    	Properties actionprop3 = new Properties();

        String[] notifymailid=AuthorizationUtil.getParameterValues(request,"mailid");
        actionprop.put("PassAccTyp1Val", "true");

        String str=request.getParameter("PassAccOwnTy2");
        if(str!=null && str.equals("on"))
        {
          actionprop.put("PassAccTyp2Val", "true");
        }

        String isUserToBeNotified = request.getParameter("notifyuser");
        String isUserGrpTobeNotified = request.getParameter("notifyusergroup");

    	if("notifyuser".equals(isUserToBeNotified)) {
    		actionprop.put("PassUsrTyp1Val", "true");
    		actionprop.put("PassAccTyp3Val", "true");
    	   }
    	if("notifyusergroup".equals(isUserGrpTobeNotified)) {
    		actionprop.put("PassUsrTyp2Val", "true");
    		actionprop.put("PassAccTyp3Val", "true");
    	   }

    	str = request.getParameter("chaemailbutton");

    	if( str != null && str.equals("chaemailid") )
    	actionprop.put( "PassUsrTyp3Val" , "true" );

        actionprop.put("PassAccSet", "true");
        String[] notifyshamailid=AuthorizationUtil.getParameterValues(request,"shamailid");
    	actionprop3.put("PassAccSet", "true");
        actionprop3.put("PassAccTyp1Val", "true");

        str=request.getParameter("PassShaOwnTy2");

        if(str!=null && str.equals("on"))
        {
          actionprop3.put("PassAccTyp2Val", "true");
        }

        String isShaUserToBeNotified = request.getParameter("shanotifyuser");
        String isShaUserGrpTobeNotified = request.getParameter("shanotifyusergroup");

    	if("shanotifyuser".equals(isShaUserToBeNotified)) {
    		actionprop3.put("PassUsrTyp1Val", "true");
    		actionprop3.put("PassAccTyp3Val", "true");
    	   }
    	if("shanotifyusergroup".equals(isShaUserGrpTobeNotified)) {
    		actionprop3.put("PassUsrTyp2Val", "true");
    		actionprop3.put("PassAccTyp3Val", "true");
    	   }

    	str = request.getParameter("shaemailbutton");

    	if( str != null && str.equals("shaemailid") )
    	actionprop3.put( "PassUsrTyp3Val" , "true" );
        
        PMPNotificationUtils.setNotifyAction(groupId,"BEFORE_PWD_ROTATION",notifymailid,actionprop,ipAddress);
        PMPNotificationUtils.setNotifyAction(groupId,"AFTER_PWD_ROTATION",notifyshamailid,actionprop3,ipAddress);    

        return ret;
    }

    public static void updateScheduleDetails(HttpServletRequest request) throws Exception{
	log.log(Level.FINEST, "Going to update the schedule details");
    }

    public static DataObject getResourceDetails(Long resGroupId) throws Exception{
	log.log(Level.FINEST, "Going to get the resource details of the resource group ");
	SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_Resource"));
	Column col = new Column("Ptrx_Resource", "*");
	queryImpl.addSelectColumn(col);
	Column resGrpMembersCol = new Column("Ptrx_ResourceGroupMembers", "*");
	queryImpl.addSelectColumn(resGrpMembersCol);
	Join join = new Join("Ptrx_Resource", "Ptrx_ResourceGroupMembers", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, 2);
	queryImpl.addJoin(join);
	Criteria criteria = new Criteria(new Column("Ptrx_ResourceGroupMembers", "GROUPID"), resGroupId, 0);
	queryImpl.setCriteria(criteria);
	return PersistenceHandler.persistence.get(queryImpl);
    }

}
