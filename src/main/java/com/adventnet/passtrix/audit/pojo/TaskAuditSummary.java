/*
 * Holds one row of scheduled-task audit data read from JSON. Unknown keys are ignored, and the
 * class stands alone rather than extending AuditSummary. The setters rewrite values on the way in:
 * LDAP sync task names are cut down to their provider part, and the start and finish times are
 * reformatted with the task audit metadata. The status setter reads the task name, so the name
 * should be set before the status.
 */
package com.adventnet.passtrix.audit.pojo;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.audit.meta.TaskAuditSummaryDBMeta;
import com.adventnet.passtrix.audit.util.AuditSummaryUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.Setter;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskAuditSummary {
	
	@JsonProperty("TASKAUDITID")
	@Getter
	@Setter
	private Long taskAuditId;
	
	@JsonProperty("TASKNAME")
	@Getter
	private String taskName;
	
	public void setTaskName(String taskName) throws Exception {
		// A null taskName throws NullPointerException at the contains check below.
		this.taskName = taskName;
		// LDAP sync task names are shortened to the provider URL
		if (taskName.contains(I18NUserUtil.getMsg("java.LDAPUserSyncTask.LDAP_Sync_for_Provider_URL"))) {
			// Keeps the text between the first "URL:" and the next comma: "...URL:abc,def" becomes
			// the label + ":abc". A name without "URL:" makes split[1] throw
			// ArrayIndexOutOfBoundsException.
			String[] split = taskName.split("URL:");
			String[] split1 = split[1].split(",");
			this.taskName = I18NUserUtil.getMsg("java.LDAPUserSyncTask.LDAP_Sync_for_Provider_URL")+":"+split1[0];
		}
	}
	
	@JsonProperty("SCHEDULENAME")
	@Getter
	@Setter
	private String scheduleName;
	
	@JsonProperty("CREATEDBY")
	@Getter
	@Setter
	private String createdBy;
	
	@JsonProperty("SCHEDULE_START_TIME")
	@Getter
	private String scheduleStartTime;
	
	/**
	 * Null or empty gives "". Otherwise the text must be in JDBC timestamp escape form, or
	 * Timestamp.valueOf throws IllegalArgumentException.
	 */
	public void setScheduleStartTime(String scheduleStartTime) throws Exception {
		if(scheduleStartTime != null && !scheduleStartTime.isEmpty()) {
			this.scheduleStartTime = AuditSummaryUtil.formatDate(Timestamp.valueOf(scheduleStartTime),new TaskAuditSummaryDBMeta());
		}else {
			this.scheduleStartTime = "";
		}
	}
	
	@JsonProperty("SCHEDULE_FINISH_TIME")
	@Getter
	private String scheduleFinishTime;
	
	/**
	 * Follows the same rules as the start time: blank input gives "", and other input is parsed
	 * and then formatted with the task audit metadata.
	 */
	public void setScheduleFinishTime(String scheduleFinishTime) throws Exception {
		if(scheduleFinishTime != null && !scheduleFinishTime.isEmpty()) {
			this.scheduleFinishTime = AuditSummaryUtil.formatDate(Timestamp.valueOf(scheduleFinishTime),new TaskAuditSummaryDBMeta());
		}else {
			this.scheduleFinishTime = "";
		}
	}
	
	@JsonProperty("STATUS")
	@Getter
	private String status;
	
	public void setStatus(String status) throws Exception {
		this.status = status;
		// The check uses getTaskName, so it takes effect only when the task name was set before
		// the status. It applies only to the scheduled backup and the instant database backup
		// tasks.
		if(this.getTaskName() != null && (this.getTaskName().equals(I18NUserUtil.getMsg("java.AuditUtils.Scheduled_Backup")) || this.getTaskName().equals(I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.Instant_Database_Backup"))) && (I18NUserUtil.getMsg("java.EventLoggingUtils.Failure")).equals(status)) {
			this.status = I18NUserUtil.getMsg("java.EventLoggingUtils.Failure");
		}
	}

}
