/*
 * Builds the JSON model for the schedule form. The edition flag is set for every view. For the
 * DiscoverySchedule view, defaults are filled for a new hourly schedule that runs now with no
 * criteria. When an instance id is passed, the saved schedule's type, start time, notification
 * settings, criteria and status overwrite those defaults. getJSONObjectArray builds the dropdown
 * option lists, getSlectMinHr picks the default start time, and getCriteriaJSONObject and
 * setCriteriaObject build and fill the criteria rows. The schtab keys hold CSS class names, "hide"
 * or empty, so that one schedule tab is shown at a time.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.discovery.DiscoveryScheduleUtils;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleController extends DefaultViewController {

	@Override
	public void updateViewModel(ViewContext viewCtx) throws Exception {
		
		super.updateViewModel(viewCtx);
		
	}
	
	public JSONObject getModelAsJSON(ViewContext viewContext) throws Exception {
		
		HttpServletRequest request = viewContext.getRequest();
		
		String viewName = viewContext.getModel().getViewName();
		
		PasstrixliteUtil.getUserName(request);
		
		JSONObject menuDetails=new JSONObject();
		
		menuDetails.put("ISPAM",FeatureEditionMapper.isPAM());
		
		// The CSRF cookie value is read for every view, but it is put into the model, as pmpcp,
		// only for the DiscoverySchedule view.
		String pmpcp = SecurityUtil.getCSRFCookie(request);
		
		if("DiscoverySchedule".equals(viewName)) {
			
			String instId = request.getParameter("instanceId");
			
			Long instanceId = null;
			
			Boolean isEditSchedule = false;
			
			// A non-empty instanceId means an existing schedule is being edited; the parsed id is
			// used again by the block that loads the saved schedule further down.
			if(!"".equals(instId)) {
				
				instanceId =  Long.parseLong(instId);
				
				isEditSchedule = true;
				
				menuDetails.put("instanceId", instanceId);
			}
			
			menuDetails.put("isEditSchedule", isEditSchedule);
			
			menuDetails.put("isDemo", ClientUtil.isDemo);
			
			menuDetails.put("demoMessage", ClientUtil.demoMessage);
			
			// The current local time gives two values. getSlectMinHr rounds it up to the next
			// 5-minute mark for the preselected start, while orgh and orgm keep the unrounded time
			// padded to two digits. For example, 9:07 gives orgh "09", orgm "07" and a preselected
			// start of 09:10.
			Calendar cal = new GregorianCalendar();
			
			int orgMinute = cal.get(Calendar.MINUTE);
			
			int orgHour = cal.get(Calendar.HOUR_OF_DAY);
			
			int[] selArr = getSlectMinHr(orgHour,orgMinute);
			
			int selHr = selArr[0];
			
			int selMin = selArr[1];
			
			String orgh = orgHour + "";
			
			String orgm = orgMinute + "";
			
			if (orgh.length() == 1) orgh = "0" + orgh;
			
			if (orgm.length() == 1) orgm = "0" + orgm;

			// Defaults for a new schedule: the hourly tab (schtab2) is shown, run-now is chosen,
			// the monthly day list selects day 1, and the criteria choice is "all" with the
			// criteria panel hidden.
			menuDetails.put("once", false);
			
			menuDetails.put("schtab1", "hide");
			
			menuDetails.put("now", true);
			
			menuDetails.put("later", false);
			
			menuDetails.put("laterClass", "hide");

			menuDetails.put("startDateOnce", "");
			
			menuDetails.put("hourly", true);
			
			menuDetails.put("schtab2", "");
			
			menuDetails.put("hourlyInterval", 1);
			
			menuDetails.put("hourlyStartDate", "");

			
			menuDetails.put("monthly", false);
			
			menuDetails.put("schtab3", "hide");
			
			menuDetails.put("dayOfMonth",getJSONObjectArray(1,28,1,false,1));
			
			menuDetails.put("never", false);

			menuDetails.put("schtab4", "hide");
			
			// Hour options run from 00 to 23 and minute options from 00 to 55 in steps of 5, so
			// the rounded minute from getSlectMinHr always matches one option.
			menuDetails.put("startTimeH", getJSONObjectArray(0,23,1,true,selHr));
			
			menuDetails.put("startTimeM", getJSONObjectArray(0,55,5,true,selMin));
			
			menuDetails.put("critAll", true);
			
			menuDetails.put("critAndOr", false);
			
			menuDetails.put("critClass", "hide");
			
			menuDetails.put("critAnd", true);
			
			menuDetails.put("critOr", false);
			
			menuDetails.put("critName", "");
			
			menuDetails.put("critAllName", "criteriaChoice");
			
			menuDetails.put("critLen", 0);

			
			
			JSONArray critArr = new JSONArray();
			
			
			
			// Builds rows 1 to 49, of which only row 1 starts visible; saved criteria later
			// overwrite rows from the start of this array.
			for(int i=1;i<50;i++) {
				
				critArr.put(getCriteriaJSONObject(i));
				
			}
			
			menuDetails.put("otherMailClass", "txtbox hide");
			
		
			if(!"".equals(instId)) {
				
				// time is read by position: index 0 is the start minute, index 1 the start hour
				// and index 2 the day used for the monthly list. Indexes 3, 2 and 4 are joined
				// with slashes into the start date shown for Once and hourly schedules.
				String[] time = ViewScheduleDetails.getScheduleTimeDetailsFromInstanceId(instanceId);
				
				String schType = DiscoveryScheduleUtils.getDiscoveryScheduleType(instanceId);
				
				String savedSchName = PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByInstanceId(instanceId);
				
				// Only "Once" and "Monthly" are matched by name; any other type falls to the last
				// branch, which shows the hourly tab and asks the scheduler for the hourly
				// interval.
				if("Once".equals(schType)) {
					
					menuDetails.put("schtab1", "");
					
					menuDetails.put("once", true);
					
					menuDetails.put("schtab2", "hide");
					
					menuDetails.put("hourly", false);
					
					menuDetails.put("monthly", false);
					
					menuDetails.put("schtab3", "hide");
					
					String date = time[3]+"/"+time[2]+"/"+time[4];
					
					menuDetails.put("startDateOnce", date);
					
				} else if("Monthly".equals(schType)) {
					
					menuDetails.put("schtab1", "hide");
					
					menuDetails.put("once", false);
					
					menuDetails.put("schtab2", "hide");
					
					menuDetails.put("hourly", false);
					
					menuDetails.put("monthly", true);
					
					menuDetails.put("schtab3", "");
					
					menuDetails.put("dayOfMonth",getJSONObjectArray(1,28,1,false,Integer.parseInt(time[2])));
					
				} else {
					
					menuDetails.put("schtab1", "hide");
					
					menuDetails.put("once", false);
					
					menuDetails.put("hourly", true);
					
					menuDetails.put("schtab2", "");
					
					menuDetails.put("monthly", false);
					
					menuDetails.put("schtab3", "hide");
					
					String hourlyInterval = PasstrixAPIFactory.getSchedulerAPI().getHourlyInterval(instanceId);
					
					menuDetails.put("hourlyInterval", hourlyInterval);
					
					String date = time[3]+"/"+time[2]+"/"+time[4];
					
					menuDetails.put("hourlyStartDate", date);
					
				}
				
				menuDetails.put("time", "");
				
				menuDetails.put("startTimeH", getJSONObjectArray(0,23,1,true,Integer.parseInt(time[1])));
				
				menuDetails.put("startTimeM", getJSONObjectArray(0,55,5,true,Integer.parseInt(time[0])));
				
				JSONObject notify = DiscoveryScheduleUtils.getNotificationDetails(instanceId);
				
				if(notify.getBoolean("notifyAdminMailStat")){
					
					menuDetails.put("isPSCUsr1", true);
					
				} else {
					
					menuDetails.put("isPSCUsr1", false);
				}
				
				
				// The saved addresses are joined with commas into PassShaMailId. An empty list
				// turns isPSCUsr5 back off and hides both mail fields, even though the stored flag
				// is true.
				if(notify.getBoolean("notifyUserMailStat")){
					
					menuDetails.put("isPSCUsr5", true);
					
					JSONArray mails =  notify.getJSONArray("emails");
					
					String mailVal = "";
					
					String []MailsArr = new String [mails.length()]; 
					
					for(int i=0;i<mails.length();i++) {
						
						MailsArr[i] = (String)mails.get(i);
						
					}
					
					mailVal = String.join(",", MailsArr);
					
					menuDetails.put("PassShaMailId",mailVal);
					
					if(MailsArr.length==0){
						
						menuDetails.put("isPSCUsr5", false);
						
						menuDetails.put("notifyMsgClass", "plaintxt hide");
						
						menuDetails.put("otherMailClass", "txtbox hide");
						
					} else {
						
						menuDetails.put("notifyMsgClass", "plaintxt");
						
						menuDetails.put("otherMailClass", "txtbox");
					}
					
				} else {
					
					menuDetails.put("isPSCUsr5", false);
					
					menuDetails.put("PassShaMailId","");
					
					menuDetails.put("notifyMsgClass", "plaintxt hide");
					
					menuDetails.put("otherMailClass", "txtbox hide");
				}
				
				Long taskId = DiscoveryScheduleUtils.getResourceTaskID(instanceId);

				int criteriaChoice = DiscoveryScheduleUtils.getScheduleCriteriaChoice(taskId);

				// Criteria choice 1 means no filtering. Choice 2 selects AND and any other value
				// selects OR, and both show the criteria panel.
				if(criteriaChoice != 1) {
	
					menuDetails.put("critAll", false);

					menuDetails.put("critAndOr", true);

					menuDetails.put("critClass", "");

					if(criteriaChoice == 2) {

						menuDetails.put("critAnd", true);

					} else {

						menuDetails.put("critOr", true);
						
						menuDetails.put("critAnd", false);
					}
					
					String[] criteria = DiscoveryScheduleUtils.getScheduleCriteria(taskId);
					
					// Saved criterion i fills row i+1, the row at the same array position; there
					// are rows for at most 49 criteria.
					for(int i=0;i<criteria.length;i++) {
						
						setCriteriaObject(criteria[i],(JSONObject)critArr.get(i),i+1);
						
					}
					
				} else { 
					
					menuDetails.put("critAll", true);
					
					menuDetails.put("critAndOr", false);
					
					menuDetails.put("critClass", "hide");
				}
			
				String currentScheduleStatus = DiscoveryUtils.getDiscoveryCurrentScheduleStatus(instanceId, schType,savedSchName);
				
				String nextScheduleTime = ViewScheduleDetails.getScheduleTimeFromInstanceId(instanceId);
				
				new ScheduleUtil();
				
				boolean isDispInstPres = ViewScheduleDetails.isDisplayNameInstPresent(instanceId);
				
				int admStatus = PasstrixAPIFactory.getSchedulerAPI().getTaskStatus(instanceId);
				boolean isScheduleEnabled;
				// Only a task status of 3 counts as enabled. otherConditions is true when the
				// schedule is disabled or its display name entry is absent.
				if(admStatus == 3) {
					isScheduleEnabled = true;
				} else {
					isScheduleEnabled = false;
				}
			
				
				
				menuDetails.put("isScheduleEnabled", isScheduleEnabled);
				
				menuDetails.put("isScheduleAvailable", true);

				menuDetails.put("nextScheduleTime", nextScheduleTime);
				
				menuDetails.put("currentScheduleStatus", currentScheduleStatus);
				
				menuDetails.put("otherConditions", (! isScheduleEnabled || ! isDispInstPres));
				
			}
			
			menuDetails.put("criteria", critArr);
			
			menuDetails.put("orgh", orgh);
			
			menuDetails.put("orgm", orgm);
			
			menuDetails.put("pmpcp",pmpcp );
			
			menuDetails.put("templateName", "components/subForm");
			
			menuDetails.put("layoutName", "components/ScheduleLayout");
			
			
		} 
		
		return menuDetails;
	}
	
	/**
	 * Returns {hour, minute} for the next 5-minute mark strictly after the given time, even when
	 * the minute is already a multiple of 5. From minute 55 on it rolls over to minute 0 of the
	 * next hour, and hour 23 wraps to 0. For example, 23:57 gives {0, 0} and 14:10 gives {14, 15}.
	 */
	private int[] getSlectMinHr (int orgHour,int orgMinute) {
		
		int sel[] = new int[2];
		
		if(orgMinute>=55) {
			
			sel[1] =  0;
			
			sel[0] = (orgHour + 1)%24;
			
		} else {
			
			sel[1] = ((orgMinute/5+1)*5)%60;
			
			sel[0] = orgHour%24;
			
		}
		
		return sel;
		
	}
	
	/**
	 * Needs at least three space-separated tokens: a condition code, an operator number and a
	 * value. Condition "2" switches select1 to its second option, and any other code keeps the
	 * first. Operator n marks select2's seln after sel1 is cleared, so operator 1 still ends up
	 * selected. For example, "2 3 abc" sets sel2 and sel3 and the value abc, and clearing the
	 * row's class makes it visible.
	 */
	private void setCriteriaObject(String criteria,JSONObject crit,int option) {
		
		String [] val = criteria.split(" ");
		
		crit.put("class", "");
		
		if("2".equals(val[0])) {
			
			crit.getJSONObject("select1").put("sel1", false);
			
			crit.getJSONObject("select1").put("sel2", true);
		}
		
		crit.getJSONObject("select2").put("sel1", false);
		
		String selected = "sel"+val[1];
		
		crit.getJSONObject("select2").put(selected, true);
		
		crit.put("value", val[2]);
		
	}

	/**
	 * Builds one criteria row whose ids end with the row number. Row 1 is visible, owns the
	 * criteria value field and has a disabled first button; the other rows start hidden. Each
	 * row's onclick2 adds the next row, and row 49 gets an empty handler.
	 */
	public JSONObject getCriteriaJSONObject(int option) {
		
		JSONObject criteria = new JSONObject();
		
		if(option==1) {
			
			criteria.put("class", "");
			
			criteria.put("valuefield", "criteria");
			
		} else {
			
			criteria.put("class", "hide");
			
			criteria.put("valuefield", "");
		}
		
		criteria.put("id", "con_"+option);
		
		JSONObject select1 = new JSONObject();
		
		select1.put("id", "conditionid_"+option);
		
		select1.put("sel1", true);
		
		select1.put("sel2", false);
		
		JSONObject select2 = new JSONObject();
		
		select2.put("id", "operatorid_"+option);
		
		select2.put("sel1", true);
		
		select2.put("sel2", false);
		
		select2.put("sel3", false);
		
		select2.put("sel4", false);
		
		select2.put("sel5", false);
		
		select2.put("sel6", false);

		
		criteria.put("select1", select1);
		
		criteria.put("select2", select2);
		
		criteria.put("valuefieldid", "valuefieldid_"+option);
		
		criteria.put("value", "");
		
		criteria.put("onclick1", "deleteSearchConRow2("+option+")");
		
		if(option==1) {
			
			criteria.put("firstclass", "btnNormal plusminusbtn disabled");
			 
		} else {
			
			criteria.put("firstclass", "btnNormal plusminusbtn");
		}
		
		if(option==49) {
			
			criteria.put("onclick2", "");
			
		} else {
			
			criteria.put("onclick2", "addSearchConCriteriaRow("+(option+1)+")");
		}
		
		return criteria;
		
	}
	
	/**
	 * Builds one option per index from start to end, stepping by dif. value is padded with a
	 * leading zero below 10, and dispVal is padded only when appendZero is set. selected is true
	 * only where index equals selVal. For example, (1,28,1,false,5) gives the fifth entry value
	 * "05", dispVal "5" and selected true.
	 */
	public JSONArray getJSONObjectArray(int start,int end,int dif,boolean appendZero,int selVal) {
		
		JSONArray arr = new JSONArray();
		
		for(int index = start;index<=end;index+=dif) {
			
			JSONObject obj = new JSONObject();
			
			String value="",dispVal="";

			boolean selected = false;
			
			if(index<10) {
				
				value = "0"+index;
				
			} else {
				
				value=""+index;
			}
			
			if(appendZero) {
				
				dispVal = value;
				
			} else {
				
				dispVal = ""+index;
				
			}
			
			if(index==selVal) {
				
				selected = true;
				
			}
			
			obj.put("value", value);
			
			obj.put("dispVal", dispVal);
			
			obj.put("selected", selected);
			
			arr.put(obj);
		}
		
		return arr;
	}

}
