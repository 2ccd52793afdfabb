/*
 * Shows the stored database backup schedule in a form and saves changes to it. updateViewModel
 * copies the current schedule values into view state and sets the whole map as the view model. On
 * submit, processViewEvent refuses the change while a backup is in progress. Otherwise
 * updateScheduler rejects a backup path that resolves to the server home, and
 * updateBackupScheduleDetails parses the request, saves the schedule, records the new path and
 * links the schedule to the logged-in user. Any exception on the save path becomes a failure
 * response carrying the exception message.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.components.form.web.AjaxFormController;
import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MailTemplateConstants;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.zoho.mickeyclient.action.ActionForward;

import java.io.File;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DBBackUpAction extends AjaxFormController implements WebConstants{
	public static final String DAILY = "DAILY"; 
	public static final String WEEKLY = "WEEKLY"; 
	public static final String MONTHLY = "MONTHLY"; 
	/**
	 * These names are both the request parameter names read on save and the keys into the map
	 * returned by getBackupTaskValuesToDisplay when the form is loaded.
	 */
	public static final String SCHEDULE_TYPE = "scheduleType";
	public static final String SPECIFIC_SCHEDULE = "scheduleVal";
	public static final String TIMER_HOURS = "timerHours";
	public static final String TIMER_MINUTES = "timerMinutes";
	public static final String MAINTAIN_BACKUPS = "maintainBckUps";
	public static final String BACKUP_DUR = "backUpDur";
	public static final String MAINTAIN_BCKUP_SIZE = "MAINTAIN_BCKUP_SIZE";
	public static final String BACKUP_PATH = "backupPath";
	public static final String IS_DELETE_BACKUP_ENABLED = "IS_DELETE_BACKUP_ENABLED";
	public static final String MAINTAIN_BACKUP_DURATION = "MAINTAIN_BACKUP_DUR";
	public static final String TASK_NAME = "DBBackupTask";
	public static final String TASK_PATH = "com.adventnet.passtrix.client.util.DBBackUpTask";
	public static final String INCLUDE_DATABASE_PARAMS = "includeDatabaseParams"; 
	/**
	 * Resolved once when the class is initialised, so every request receives the same text whoever
	 * asks.
	 */
	public static final String DB_BACKUP_INPROGRESS_MESSAGE = MailTemplateConstants.getI18NMsg("java.ClientUtil.The_requested_operation_cannot_be");
	private static Logger out = Logger.getLogger(DBBackUpAction.class.getName());
	
	
	@Override
	public void updateViewModel(final ViewContext viewCtx) throws Exception {

		final HashMap<String, Object> existingScheduleProps = PasstrixAPIFactory.getSchedulerAPI().getBackupTaskValuesToDisplay();
		viewCtx.setStateOrURLStateParam(SCHEDULE_TYPE, existingScheduleProps.get(SCHEDULE_TYPE));
		viewCtx.setStateOrURLStateParam(TIMER_HOURS, existingScheduleProps.get(TIMER_HOURS));
		// String.valueOf turns a missing value into the text "null" rather than a null parameter.
		viewCtx.setStateOrURLStateParam(SPECIFIC_SCHEDULE, String.valueOf(existingScheduleProps.get(SPECIFIC_SCHEDULE)));
		viewCtx.setStateOrURLStateParam(TIMER_MINUTES, existingScheduleProps.get(TIMER_MINUTES));
		viewCtx.setStateOrURLStateParam(MAINTAIN_BACKUPS, String.valueOf(existingScheduleProps.get(MAINTAIN_BACKUPS)));
		viewCtx.setStateOrURLStateParam(BACKUP_DUR, existingScheduleProps.get(BACKUP_DUR));
		
		viewCtx.setViewModel(existingScheduleProps);
	}

	@Override
	public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String eventType) throws Exception {
		// Checked before any parsing, so no schedule change is saved while a backup runs.
		if(PersistenceHandler.getDBBackUpStatus()){
			return WebViewAPI.sendResponse(request, response, false, DB_BACKUP_INPROGRESS_MESSAGE, null);
		}
    	return updateScheduler(request, response);
    }
	
	private ActionForward updateScheduler(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			// Canonical paths resolve ".." segments and links, so a path like dir/sub/.. still
			// matches dir when dir is the server home. A missing parameter makes new File throw,
			// and the catch below reports that as a failure.
			if(new File(request.getParameter(BACKUP_PATH)).getCanonicalPath().equals(new File(StandAloneUtils.serverhome).getCanonicalPath()))
				return WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.DBBackUpAction.Unable_to_save_PMP_home_as_backup_location"), null);
			updateBackupScheduleDetails(request);
			return WebViewAPI.sendResponse(request, response, true, I18NUserUtil.getMsg("java.DBBackUpAction.Database_backup_configuration_added_successfully"), null);
		}
		catch(Exception ex) {
			out.log(Level.SEVERE, "Exception while saving database backup configuration.", ex);
    		return WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.DBBackUpAction.Unable_to_save_the_database") +ex.getMessage(), null);

		}
	}
		
	private static boolean updateBackupScheduleDetails(HttpServletRequest request) throws Exception{
		String scheduleDetails = null;
		String schedulerType = request.getParameter(SCHEDULE_TYPE);
		
		// The comparisons use lowercase literals. Any other value leaves scheduleDetails null, and
		// that null is passed on to the scheduler.
		if("daily".equals(schedulerType)){
			scheduleDetails=request.getParameter("daySchedule");
		}else if("weekly".equals(schedulerType)){
			scheduleDetails=request.getParameter("weeklySchedule");
		}else if("monthly".equals(schedulerType)){
			scheduleDetails=request.getParameter("monthlySchedule");
		}
		
		// A missing or non-numeric hour or minute throws NumberFormatException, which
		// updateScheduler turns into a failure response.
		int hour=Integer.parseInt(request.getParameter(TIMER_HOURS));
		int min=Integer.parseInt(request.getParameter(TIMER_MINUTES));
		
		String backUpPath = request.getParameter(BACKUP_PATH);
		
		// This schedule name must match the one passed to addScheduleUserMapping below, and the
		// returned instance id ties the two together.
		Long instanceId = PasstrixAPIFactory.getSchedulerAPI().updateBackUpSchedule("FWBackupSchedule", request.getParameter(MAINTAIN_BACKUPS), 
				request.getParameter(BACKUP_DUR), backUpPath,schedulerType,scheduleDetails,hour,min);
		
		// Runs only after the schedule update returns, so a failed update leaves the stored backup
		// path unchanged.
		PMPUtils.setBackUpPath(backUpPath);

		Long loginUserId = PersistenceHandler.getUserId(request);
		AuditUtils.addScheduleUserMapping(instanceId, loginUserId, "FWBackupSchedule");
		// The caller ignores this value; failure is signalled only by throwing.
		return true;

	}

}
