/*
 * User audit row built on AuditSummary. The last accessed time is formatted with the user audit
 * metadata. The class redeclares two of the parent's fields with plain Lombok accessors, so their
 * values are kept as given and the parent's normalising setter for the language no longer runs.
 */
package com.adventnet.passtrix.audit.pojo;

import com.adventnet.passtrix.audit.meta.UserAuditSummaryDBMeta;
import com.adventnet.passtrix.audit.util.AuditSummaryUtil;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.Setter;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MSPUserAuditSummary extends AuditSummary{
	
	@JsonProperty("LASTACCESSEDTIME")
	@Getter
	private String lastAccessedTime;
	
	/**
	 * Null or empty input becomes "". Any other text must parse with Timestamp.valueOf, which
	 * throws IllegalArgumentException otherwise.
	 */
	public void setLastAccessedTime(String lastAccessedTime) throws Exception {
		if(lastAccessedTime != null && !lastAccessedTime.isEmpty()) {
			this.lastAccessedTime = AuditSummaryUtil.formatDate(Timestamp.valueOf(lastAccessedTime),new UserAuditSummaryDBMeta());
		}else {
			this.lastAccessedTime = "";
		}
	}
	
	// Overrides the parent's accessors: the language is stored as given, without translation
	@JsonProperty("TRANSLATEDLANGUAGE")
	@Getter
	@Setter
	private String translatedLanguage;
	
	/**
	 * Shadows the parent's field. Because getOperationType is overridden, the parent's setReason
	 * reads this field, while the parent's own operationType stays null.
	 */
	@JsonProperty("OPERATIONTYPE")
	@Getter
	@Setter
	private String operationType;
}
