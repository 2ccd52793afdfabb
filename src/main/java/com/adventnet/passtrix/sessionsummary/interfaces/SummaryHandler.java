/*
 * Request-level contract: handle turns a servlet request into a JSON reply, and generateSummary
 * produces the summary text for one SummaryInfo.
 */
package com.adventnet.passtrix.sessionsummary.interfaces;

import com.adventnet.passtrix.sessionsummary.entity.SummaryInfo;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public interface SummaryHandler {

    public JSONObject handle(HttpServletRequest request);

    public String generateSummary(SummaryInfo summaryInfo);

}
