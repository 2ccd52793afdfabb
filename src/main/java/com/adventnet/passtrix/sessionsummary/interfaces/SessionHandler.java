/*
 * Steps each session kind implements: load its log into a SummaryInfo, then handle the generated
 * summary.
 */
package com.adventnet.passtrix.sessionsummary.interfaces;

import com.adventnet.passtrix.sessionsummary.entity.SummaryInfo;

public interface SessionHandler {
	
   public SummaryInfo readInputData(SummaryInfo summaryInfo);
   
   public SummaryInfo processSummary(SummaryInfo summaryInfo);
}
