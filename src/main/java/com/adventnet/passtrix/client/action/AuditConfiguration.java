/*
 * Saves the settings of one of three audit kinds, chosen by the view name, from a form post.
 * processViewEvent picks the parameter names and the success message key for that kind and sets
 * the notification recipients through PMPNotificationUtils. It then records the change and stores
 * the audit, notify, syslog, SNMP trap and purge selections through AuditUtils, followed by the
 * notify flag, the purge period and the digest flag. When a positive whole-number purge period is
 * given, createPurgeSchedule makes sure the shared "Audit_Purge" schedule exists and writes a user
 * audit entry that names the period. A normal return reports success with the message for that
 * kind.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action class to configure Resource Audit, User Audit and Task Audit.
 *
 * @see AuditConstants#auditConfigurationModified
 *
 *
 */

public class AuditConfiguration extends DefaultViewController implements WebConstants {

	private static Logger log = Logger.getLogger(AuditConfiguration.class.getName());

	public ActionForward processViewEvent(final ViewContext viewCtx, final HttpServletRequest request, final HttpServletResponse response,
			final String eventType) throws Exception {
		// Only ResourceAuditConf, UserAuditConf and TaskAuditConf are recognised; each fills the
		// same five arrays from parameters with its own prefix, e.g. RESOURCE_AUDIT_NOTIFY for the
		// resource kind.
		final String viewName = viewCtx.getModel().getViewName();
		String auditType = null;
		// The schedule name is fixed, so all three audit kinds share one purge schedule.
		final String scheduleName = "Audit_Purge";
		String actionType = null;
		String successI18NKey = null;

		String[] audit = null;
		String[] notify = null;
		String[] syslogNotify = null;
		String[] snmptrapNotify = null;
		String[] purge = null;

		if("ResourceAuditConf".equals(viewName)) {
			auditType = AuditConstants.AuditType.ResourceAudit.value;
			actionType = "RESOURCE_AUDIT";
			successI18NKey = "java.ResourceAuditConfiguration.Resource_audit_configuration_saved_successfully";
			audit = AuthorizationUtil.getParameterValues(request,"RESOURCE_AUDIT");
			notify = AuthorizationUtil.getParameterValues(request,"RESOURCE_AUDIT_NOTIFY");
			syslogNotify = AuthorizationUtil.getParameterValues(request, "RESOURCE_AUDIT_SYSLOG");
			snmptrapNotify = AuthorizationUtil.getParameterValues(request,"RESOURCE_AUDIT_SNMPTRAP");
			purge = AuthorizationUtil.getParameterValues(request,"RESOURCE_AUDIT_PURGE");
		} else if("UserAuditConf".equals(viewName)) {
			auditType = AuditConstants.AuditType.UserAudit.value;
			actionType = "USER_AUDIT";
			successI18NKey = "java.UserAuditConfiguration.User_audit_configuration_saved_successfully";
			audit = AuthorizationUtil.getParameterValues(request,"USER_AUDIT");
			notify = AuthorizationUtil.getParameterValues(request,"USER_AUDIT_NOTIFY");
			syslogNotify = AuthorizationUtil.getParameterValues(request, "USER_AUDIT_SYSLOG");
			snmptrapNotify = AuthorizationUtil.getParameterValues(request,"USER_AUDIT_SNMPTRAP");
			purge = AuthorizationUtil.getParameterValues(request,"USER_AUDIT_PURGE");
		} else if("TaskAuditConf".equals(viewName)) {
			auditType = AuditConstants.AuditType.TaskAudit.value;
			actionType = "TASK_AUDIT";
			successI18NKey = "java.TaskAuditConfiguration.Task_audit_configuration_saved_successfully";
			audit = AuthorizationUtil.getParameterValues(request,"TASK_AUDIT");
			notify = AuthorizationUtil.getParameterValues(request,"TASK_AUDIT_NOTIFY");
			syslogNotify = AuthorizationUtil.getParameterValues(request, "TASK_AUDIT_SYSLOG");
			snmptrapNotify = AuthorizationUtil.getParameterValues(request,"TASK_AUDIT_SNMPTRAP");
			purge = AuthorizationUtil.getParameterValues(request,"TASK_AUDIT_PURGE");
		}

		// The mail ids, purge period, notify options and date format are read under the same names
		// for every audit kind.
		final String notifymailid[] = AuthorizationUtil.getParameterValues(request,"shamailid");
		String purgeAudit = request.getParameter("purge_audit");
		final String notifyAdmin = request.getParameter("notify_admin");
		final String notifyAuditors = request.getParameter("notify_auditors");
		final String notifyAudit = request.getParameter("notifyAudit");
		final String digestAudit = request.getParameter("digestAudit");
		final String dateformat = request.getParameter("dateformat");
		final String loginUser = PasstrixliteUtil.getUserName(request);
		final Long loginUserId = PersistenceHandler.getUserId(request);
		final String ipAddress = ClientUtil.getRemoteHost(request);
		// actionprop collects the recipient flags that setNotifyAction stores, and a flag is put
		// only when its option is ticked; e.g. ticking both the user and the user group options
		// sets PassUsrTyp1Val, PassUsrTyp2Val and PassAccTyp3Val.
		final Properties actionprop = new Properties();
		final String isUserToBeNotified = request.getParameter("notifyuser");
		final String isUserGrpTobeNotified = request.getParameter("notifyusergroup");
	    if ("notifyuser".equals(isUserToBeNotified)) {
	        actionprop.put("PassUsrTyp1Val", "true");
	        actionprop.put("PassAccTyp3Val", "true");
	    }
	    if ("notifyusergroup".equals(isUserGrpTobeNotified)) {
	        actionprop.put("PassUsrTyp2Val", "true");
	        actionprop.put("PassAccTyp3Val", "true");
	    }

		// The date format is stored with false as the third argument; the purge period is stored
		// later through the same call with true.
		AuditUtils.setAuditPurgeDateFormat(auditType,dateformat, false);

		boolean isNotifyAdmin=false;
		boolean isNotifyAuditors=false;
		// Administrators and auditors are flagged only when their parameters equal exactly
		// "administrators" or "auditors".
		if("administrators".equals(notifyAdmin)) {
			isNotifyAdmin=true;
		}
		if("auditors".equals(notifyAuditors)) {
			isNotifyAuditors=true;
		}
		final String str = request.getParameter("shaemailbutton");
		if("shaemailid".equals(str)) {
			actionprop.put("PassUsrTyp3Val", "true");
		}
		// PassAccSet is put on every save, whatever else is ticked.
		actionprop.put("PassAccSet", "true");
		// The notify action is keyed by actionType, one of "RESOURCE_AUDIT", "USER_AUDIT" or
		// "TASK_AUDIT".
		PMPNotificationUtils.setNotifyAction("1", actionType, notifymailid,actionprop, ipAddress);

	    // auditConfigChanges is called before updateAuditConf, so it runs while the earlier
	    // configuration is still stored.
	    AuditUtils.auditConfigChanges(auditType, audit, notify, snmptrapNotify, syslogNotify, purge, loginUser, ipAddress);
		AuditUtils.updateAuditConf(audit, notify, auditType, isNotifyAdmin, isNotifyAuditors, syslogNotify, snmptrapNotify, purge);

		// Boolean.parseBoolean gives true only for "true" in any letter case; a missing parameter
		// gives false.
		if (Boolean.parseBoolean(notifyAudit))
		{
			AuditUtils.setAuditNotify(auditType, "true");
		}
		else
		{
			AuditUtils.setAuditNotify(auditType, "false");
		}

				// The purge period becomes "-1" when it is missing, blank, not all digits, or not
				// above zero; e.g. "30" is kept, while "0", "abc" and "-5" all become "-1".
				if(purgeAudit==null || purgeAudit.trim().isEmpty() || (!ClientUtil.validateInput("[0-9]+", purgeAudit)) || Long.parseLong(purgeAudit) <= 0)
				{
					purgeAudit = "-1";
				}
				// The period is stored even when it is "-1", but the schedule is set up only for a
				// real period.
				AuditUtils.setAuditPurgeDateFormat(auditType,purgeAudit, true);
				if(! "-1".equals(purgeAudit))
				{
					createPurgeSchedule(auditType, scheduleName,purgeAudit,loginUserId, loginUser,  ipAddress);
				}
				// The digest flag follows the same parsing rule as the notify flag and is stored
				// as "true" or "false".
				final String digestAuditFlag = Boolean.parseBoolean(digestAudit) ? "true":"false";
				AuditUtils.setAuditDigest(auditType,digestAuditFlag);
				return WebViewAPI.sendResponse(request, response, true, I18NUserUtil.getMsg(successI18NKey), null);
										}

	/**
	 * Chooses the display message key and localized phrase for the audit kind, creates the
	 * schedule only when none of that name exists yet, and writes a user audit entry on every
	 * call.
	 */
	private static void createPurgeSchedule(String auditType, String scheduleName, String purgeAudit, Long loginUserId,
			String loginUser, String ipAddress) throws Exception {
		String workFlowName=scheduleName;
		String msg=null;
		String auditPhrase=null;
		final int scheduleListConstantValue = 1001;
		if(auditType.equals(AuditConstants.AuditType.ResourceAudit.value)){
			msg = "java.AuditUtils.Resource_Audit_Purge_Schedule";
			auditPhrase = I18NUserUtil.getMsg("Resource");
		}else if(auditType.equals(AuditConstants.AuditType.UserAudit.value)){
			msg = "java.AuditUtils.User_Audit_Purge_Schedule";
			auditPhrase = I18NUserUtil.getMsg("User");
		}else if(auditType.equals(AuditConstants.AuditType.TaskAudit.value)){
			msg = "java.AuditUtils.Task_Audit_Purge_Schedule";
			auditPhrase = I18NUserUtil.getMsg("Task");
		}

		// Because the name is shared, the schedule is created once; later saves for any audit kind
		// reuse it and only log the change.
		if(!ScheduleUtil.isScheduleAvailable(scheduleName))
		{
			final ScheduleUtil util =new ScheduleUtil();
			final ScheduleContext shC=util.constructSystemScheduleContext(scheduleName);
			shC.setScheduleName(scheduleName);
			shC.setWorkFlowName(workFlowName);
			// The instance id returned by createSchedule links the new schedule to the saving user
			// and to its display name.
			final Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC);
			AuditUtils.addScheduleUserMapping(instanceID, loginUserId, scheduleName);
			ViewScheduleDetails.addScheduleDisplayName(instanceID, msg, scheduleListConstantValue,true);
		}

		// The audit entry puts the period and the phrase for the kind into the message, e.g.
		// period "30" with the user phrase.
		PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser,
				ipAddress, AuditConstants.auditConfigurationModified,
				I18NUserUtil.getMsg("java.PMPReportUtils.Audit_record_is_purged_every", purgeAudit, auditPhrase));
	}
}
