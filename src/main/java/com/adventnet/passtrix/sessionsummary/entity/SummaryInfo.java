/*
 * Mutable holder for one summary request that is passed through the session handlers. Lombok's
 * @Data generates its accessors, and getAsJson exposes only the summary text.
 */
package com.adventnet.passtrix.sessionsummary.entity;

import lombok.Data;

import org.json.JSONObject;

@Data
public class SummaryInfo {

	private String type;

	private Long auditId;

	private String textSessionLog;

	private Boolean haveSummary = false;

	private String summary = null;

	private Boolean isRegenerate = false;

	private SessionTypeInfo sessionTypeInfo;

	private String aiDisplayName = null;

	public JSONObject getAsJson() {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("summary", this.getSummary());
		return jsonObject;
	}
}
