/*
 * Maps each supported recorded-session kind to its type string, the SessionHandler that loads and
 * stores its data, the feature name used with the AI service, and a key for looking up its prompt
 * template. Telnet and legacy SSH share one handler class, while Windows event sessions use their
 * own.
 */
package com.adventnet.passtrix.sessionsummary.entity;

import com.adventnet.passtrix.pamai.PMPPAMAIConnector;
import com.adventnet.passtrix.sessionsummary.interfaces.SessionHandler;
import com.adventnet.passtrix.sessionsummary.sessionhandlers.TextSessionHandler;
import com.adventnet.passtrix.sessionsummary.sessionhandlers.WindowsEventsTextSessionHandler;

public enum SessionTypeInfo {
	
	
	/**
	 * Each constant gets its handler from getInstance when the enum class initialises.
	 */
	TELNET("Telnet", TextSessionHandler.getInstance(), "Recorded Telnet Session Summary", "RECORDED_SESSION_TELNET"),
	SSH("SSH", TextSessionHandler.getInstance(), "Recorded Legacy SSH Session Summary", "RECORDED_SESSION_SSH"),
	WINEVENT("WIN_EVENT",WindowsEventsTextSessionHandler.getInstance(),"Recorded Windows Events Session Summary","RECORDED_SESSION_WIN_EVENT");

	private String sessionType;
	
	private SessionHandler handler;
	
	private String featureNameInAI;
	
	private String promptKey;
	
	private SessionTypeInfo(String sessionType, SessionHandler handler,String featureNameInAI, String promptKey) {
		this.sessionType = sessionType;
		this.handler = handler;
		this.featureNameInAI = featureNameInAI;
		this.promptKey = promptKey;
	}
	
	public String getSessionType() {
		return sessionType;
	}

	public SessionHandler getHandler() {
		return handler;
	}
	
	public String getFeatureNameInAI() {
		return featureNameInAI;
	}
	
	/**
	 * Looks up the template by promptKey on every call instead of storing the template in the
	 * constant.
	 */
	public String getPromptNameInAI() {
		return PMPPAMAIConnector.pmpPamAIAccess.getPromptTemplate(promptKey);
	}
}
