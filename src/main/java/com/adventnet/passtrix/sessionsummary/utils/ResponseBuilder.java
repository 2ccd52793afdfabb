/*
 * Builds the JSON reply sent to the client from a SummaryInfo. The reply holds a status flag taken
 * from haveSummary, the summary text HTML-encoded, and the active AI's display name.
 */
package com.adventnet.passtrix.sessionsummary.utils;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.pamai.PMPPAMAIConnector;
import com.adventnet.passtrix.sessionsummary.entity.SummaryInfo;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ResponseBuilder {

	private static Logger logger = Logger.getLogger(ResponseBuilder.class.getName());

	/**
	 * The display name is element 1 of the active AI info. Any failure there, including a short
	 * array, leaves the name empty and is logged only at FINE, so the reply is still built.
	 */
	public static JSONObject getResponse(SummaryInfo summaryInfo) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("status", summaryInfo.getHaveSummary());
		jsonObject.put("message", PasstrixliteUtil.encodeHTML(summaryInfo.getSummary()));

		String aiDisplayName = "";

		try {
			String[] aiInfo = PMPPAMAIConnector.pmpPamAIAccess.getActiveAIInfo();
			aiDisplayName = aiInfo[1];
		} catch (Exception e) {
			logger.log(Level.FINE, "Unable to get active AI display name");
		}

		jsonObject.put("aiDisplayName", aiDisplayName);
		return jsonObject;
	}

	/**
	 * Fallback reply for requests that can't be summarized: a new SummaryInfo carrying the
	 * localized failure message. If the message lookup throws, the summary is left unset.
	 */
	public static JSONObject getResponse() {
		SummaryInfo summaryInfo = new SummaryInfo();

		try {
			summaryInfo.setSummary(I18NUserUtil.getMsg("java.ai.summary_generation_failed"));
		} catch (Exception exception) {
			logger.log(Level.SEVERE, exception.getMessage());
		}

		return getResponse(summaryInfo);
	}
}
