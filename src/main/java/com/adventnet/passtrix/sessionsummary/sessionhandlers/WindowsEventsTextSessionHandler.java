/*
 * Handles Windows event recordings. Reading delegates to the PAM sensor, which supplies the event
 * text, and a localized no-events message becomes the summary when that text is null or empty.
 * Processing saves the summary only when an audit id is present.
 */
package com.adventnet.passtrix.sessionsummary.sessionhandlers;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.sessionsummary.entity.SummaryInfo;
import com.adventnet.passtrix.sessionsummary.interfaces.SessionHandler;
import com.adventnet.passtrix.sessionsummary.utils.SessionSummaryUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WindowsEventsTextSessionHandler implements SessionHandler {
	
	private final Logger logger = Logger.getLogger(WindowsEventsTextSessionHandler.class.getName());
	
	private static WindowsEventsTextSessionHandler handler = null;

	public static WindowsEventsTextSessionHandler getInstance() {
		return handler != null ? handler : new WindowsEventsTextSessionHandler();
	}
	
	private WindowsEventsTextSessionHandler() {}	

	@Override
	public SummaryInfo readInputData(SummaryInfo summaryInfo) {
		// Any failure from the sensor or the message lookup is logged at SEVERE and not rethrown,
		// so the caller still gets an info object back.
		try {
		    SummaryInfo summaryInfoWithInput = PAMConnector.pamSensor.handleWinEventsReadInputData(summaryInfo);

		    if (summaryInfoWithInput.getTextSessionLog() == null || summaryInfoWithInput.getTextSessionLog().isEmpty()) {
		    	summaryInfoWithInput.setSummary(I18NUserUtil.getMsg("java.ui.remote.session.AI.summary.no_events"));
		    }
		} catch (Exception exception) {
			logger.log(Level.SEVERE, exception.getMessage(), exception);
		}
		
		// Returns the object that was passed in, not the one the sensor returned.
		return summaryInfo;
	}

	@Override
	public SummaryInfo processSummary(SummaryInfo summaryInfo) {
       // Without an audit id there is no key to save the summary under.
       if (summaryInfo.getAuditId() != null) {
    	   SessionSummaryUtils.saveSummarizedFile(summaryInfo.getAuditId(),summaryInfo.getSummary());
       }		
		return summaryInfo;
	}

}
