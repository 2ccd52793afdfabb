/*
 * Saves the high-availability notification settings. When "notify" is "true", it stores the
 * recipients and the chosen recipient kinds through setNotifyAction. It also saves the HA
 * configuration and recreates the "High_Availability" schedule at the check interval in minutes.
 * Otherwise it deletes that schedule and saves the configuration with notification off. In both
 * branches the existing schedule is deleted by name; only the notify branch creates a new one.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.HAUtils;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HAConfiguration extends DefaultViewController implements WebConstants {


	public ActionForward processViewEvent(final ViewContext viewCtx, final HttpServletRequest request, final HttpServletResponse response, final String eventType)
	throws Exception{
		String[] notifyUser =AuthorizationUtil.getParameterValues(request, "ShaNotifiedUser");
		String[] notifyUserGrps =AuthorizationUtil.getParameterValues(request, "ShaNotifiedUserGrp");
		String[] notifymailid =AuthorizationUtil.getParameterValues(request, "shamailid");
		String notifyAdmin=request.getParameter("notify_admin");
		String notifyAuditors=request.getParameter("notify_auditors");
		String notify = request.getParameter("notify");
		String duration=request.getParameter("check_duration");
		String ipAddress = ClientUtil.getRemoteHost(request);
		// The default is 5 minutes. It is used when the duration is missing or not all digits, and
		// it is still stored when notification is off.
		int mins =5;
		boolean isNotifyAdmin = false,isNotifyAuditors=false;
		if(notifyAdmin != null && notifyAdmin.equals("administrators")){
			isNotifyAdmin=true;
		}
		if(notifyAuditors != null && notifyAuditors.equals("auditors")){
			isNotifyAuditors = true;
		}
		boolean isNotify=false;
		if(notify != null && notify.equals("true")){
			isNotify = true;
		}
		if(isNotify) {
			// For example, "15" gives 15, while "abc" keeps 5. A digit string beyond int range
			// makes parseInt throw.
			if(duration != null && ClientUtil.validateInput("[0-9]+", duration) ){
				mins = Integer.parseInt(duration);
			}
			// Each flag is set only when its radio value was chosen. "notifyuser" and
			// "notifyusergroup" come from the same parameter, so at most one of them is set.
			// PassAccSet is always "true".
			Properties actionprop = new Properties();
			String str = request.getParameter("PassShaOwnTy3");
			if(str != null && str.equals("choose")) {
				actionprop.put("PassAccTyp3Val", "true");
			}
			str = request.getParameter("notifybutton");
			if(str != null && str.equals("notifyuser")) {
				actionprop.put("PassUsrTyp1Val", "true");
			}
			if(str != null && str.equals("notifyusergroup")) {
				actionprop.put("PassUsrTyp2Val", "true");
			}
			str = request.getParameter("shaemailbutton");
			if(str != null && str.equals("shaemailid")) {
				actionprop.put("PassUsrTyp3Val", "true");
			}
			actionprop.put("PassAccSet", "true");
			PMPNotificationUtils.setNotifyAction("1", "HIGH_AVAILABILITY", notifyUser, notifyUserGrps, notifymailid, actionprop,ipAddress);
			HAUtils.updateHAConf(isNotify,isNotifyAdmin,isNotifyAuditors,mins);

			PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName("High_Availability", false, 0);
			ScheduleUtil util =  new ScheduleUtil();
			// The context starts from the AD-sync template and then has its type, name, workflow
			// and interval replaced. The minute count is passed as a string through
			// setHourlyInterval while the type is "Minutes".
			ScheduleContext shC= util.constructScheduleContextForADSync();
			shC.setScheduleType("Minutes");
			shC.setScheduleName("High_Availability");
			shC.setWorkFlowName("High_Availability");
			shC.setHourlyInterval(""+mins);
			PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC);
		}else{
			PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName("High_Availability", false, 0);
			HAUtils.updateHAConf(isNotify,isNotifyAdmin,isNotifyAuditors,mins);
		}
		// Any save that does not throw answers with the success message.
		return WebViewAPI.sendResponse(request, response,true, I18NUserUtil.getMsg("java.HAConfiguration.High_availability_configuration_saved_successfully"), null);
	}	
}
