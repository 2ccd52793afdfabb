/*
 * Recorded-session row built on AuditSummary, with the same resource, login, request and
 * access-time fields as the resource audit row. Unknown JSON keys are ignored. A missing help desk
 * request ID becomes the localized NA text. A non-empty last accessed time is parsed as JDBC
 * timestamp text and then reformatted with the resource audit metadata.
 */
package com.adventnet.passtrix.audit.pojo;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.audit.meta.ResourceAuditSummaryDBMeta;
import com.adventnet.passtrix.audit.util.AuditSummaryUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.Setter;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecordedSessionSummary extends AuditSummary{

	@JsonProperty("RESOURCENAME")
	@Getter
	@Setter
	private String resourceName;
	
	@JsonProperty("LOGINNAME")
	@Getter
	@Setter
	private String loginName;
	
	@JsonProperty("NAME")
	@Getter
	@Setter
	private String name;
	
	@JsonProperty("HELPDESKREQUESTID")
	@Getter
	private String helpDeskRequestId;
	
	/**
	 * Null and "" both fall back to NA; any other value, even all spaces, is kept.
	 */
	public void setHelpDeskRequestId(String helpDeskRequestId) throws Exception {
		this.helpDeskRequestId = (helpDeskRequestId != null && !helpDeskRequestId.isEmpty() ? helpDeskRequestId : I18NUserUtil.getMsg("java.AddAccountAction.NA"));
	}
	
	@JsonProperty("LASTACCESSEDTIME")
	@Getter
	private String lastAccessedTime;
	
	/**
	 * Blank input gives "". Malformed timestamp text makes Timestamp.valueOf throw
	 * IllegalArgumentException, which propagates out of this setter.
	 */
	public void setLastAccessedTime(String lastAccessedTime) throws Exception {
		if(lastAccessedTime != null && !lastAccessedTime.isEmpty()) {
			this.lastAccessedTime = AuditSummaryUtil.formatDate(Timestamp.valueOf(lastAccessedTime),new ResourceAuditSummaryDBMeta());
		}else {
			this.lastAccessedTime = "";
		}
	}
	
	@JsonProperty("DONE_VIA")
	@Getter
	@Setter
	private String doneVia;
}
