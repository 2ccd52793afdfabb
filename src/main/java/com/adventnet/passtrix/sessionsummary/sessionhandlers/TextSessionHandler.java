/*
 * Handles Telnet and legacy SSH recordings. Reading locates the recording file for the request,
 * decrypts it and stores the text in the info. Processing saves the generated summary under the
 * audit id.
 */
package com.adventnet.passtrix.sessionsummary.sessionhandlers;

import com.adventnet.passtrix.sessionsummary.entity.SummaryInfo;
import com.adventnet.passtrix.sessionsummary.interfaces.SessionHandler;
import com.adventnet.passtrix.sessionsummary.utils.SessionSummaryUtils;

import java.util.Optional;

public class TextSessionHandler implements SessionHandler{
	private static TextSessionHandler handler = null;

	public static TextSessionHandler getInstance() {
		return handler != null ? handler : new TextSessionHandler();
	}
	
	private TextSessionHandler() {}
	
	@Override
	public SummaryInfo readInputData(SummaryInfo summaryInfo) {
		// Stays null when no recording file is found, so the info then carries a null log instead
		// of an exception being raised.
		String sessionLog = null;
		Optional<String> recordedFile = SessionSummaryUtils.getFileName(summaryInfo);
		if(recordedFile.isPresent()) {
		  sessionLog = SessionSummaryUtils.readAndDecryptFile(recordedFile.get());	
		}
	    summaryInfo.setTextSessionLog(sessionLog);		
		return summaryInfo;
	}


	@Override
	public SummaryInfo processSummary(SummaryInfo summaryInfo) {
        // Saves whatever summary the info holds under its audit id, with no null check on either
        // value.
        SessionSummaryUtils.saveSummarizedFile(summaryInfo.getAuditId(),summaryInfo.getSummary());		
		return summaryInfo;
	}

}
