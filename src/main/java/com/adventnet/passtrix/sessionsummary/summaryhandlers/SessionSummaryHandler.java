/*
 * Serves a request for an AI summary of a recorded session. The request JSON is parsed into a
 * SummaryInfo, which is the one mutable object passed through every step. A stored summary is
 * returned when one exists and regeneration was not asked for. Otherwise the session type's
 * handler reads its input, the active AI is asked for a summary, and the result goes back to that
 * handler. Each step sets the summary text and the haveSummary flag, which ResponseBuilder turns
 * into the JSON reply, and every generation attempt is audited as a success or a failure.
 */
package com.adventnet.passtrix.sessionsummary.summaryhandlers;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.pamai.PMPPAMAIConnector;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.sessionsummary.entity.SummaryInfo;
import com.adventnet.passtrix.sessionsummary.interfaces.SessionHandler;
import com.adventnet.passtrix.sessionsummary.interfaces.SummaryHandler;
import com.adventnet.passtrix.sessionsummary.utils.ResponseBuilder;
import com.adventnet.passtrix.sessionsummary.utils.SessionSummaryUtils;
import com.manageengine.pamai.constant.PAMAICONSTANT;

import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class SessionSummaryHandler implements SummaryHandler {

	private static Logger logger = Logger.getLogger(SessionSummaryHandler.class.getName());
	private static SessionSummaryHandler instance = null;

	/**
	 * Returns the cached instance when one is set, or else a new handler; the class keeps no
	 * per-instance state, so any instance behaves the same.
	 */
	public static SessionSummaryHandler getInstance() {
		return (instance != null) ? instance : new SessionSummaryHandler();
	}

	public JSONObject handle(HttpServletRequest request) {

		SummaryInfo summaryInfo = parseRequest(request);

		// The session type info is null when the type is unknown or empty or when parsing failed;
		// then, or when the AI feature is not enabled, no work is done and the generic failure
		// reply is returned.
		if (summaryInfo.getSessionTypeInfo() != null && SessionSummaryUtils.isSessionSummaryConfigured(summaryInfo.getSessionTypeInfo().getFeatureNameInAI())) {
			// Short-circuiting means the saved-summary lookup runs only when regenerate is false.
			// The lookup fills summaryInfo in place, so the reply built next shows the stored
			// text. When nothing is stored, control falls through to generation.
			if (!summaryInfo.getIsRegenerate() && getGeneratedSummaryResponse(summaryInfo, request).getHaveSummary()) {
				return ResponseBuilder.getResponse(summaryInfo);
			} else {
				return getNewlyGeneratedSummaryResponse(summaryInfo, request);
			}
		}

		return ResponseBuilder.getResponse();
	}

	/**
	 * Returns null when the session log or the prompt is missing or empty. Returns an empty string
	 * when the AI call fails, because getResponseFromAI then yields an empty Optional. The caller
	 * treats both results as no summary.
	 */
	public String generateSummary(SummaryInfo summaryInfo) {
		String sessionLog = summaryInfo.getTextSessionLog();
		String prompt = summaryInfo.getSessionTypeInfo().getPromptNameInAI();
		if (sessionLog != null && !sessionLog.isEmpty() && prompt != null && !prompt.isEmpty()) {
			JSONObject jsonObject = new JSONObject();
			String activeAIName = "";

			try {
				// Element 0 of the active AI info is sent as the AI name, and ResponseBuilder uses
				// element 1. If this lookup fails, the request is still sent with an empty name.
				String[] aiInfo = PMPPAMAIConnector.pmpPamAIAccess.getActiveAIInfo();
				activeAIName = aiInfo[0];
			} catch (Exception exp) {
				logger.log(Level.SEVERE,  "Exception while getting active AI name: " + exp.getMessage() , exp);
			}

			jsonObject.put("AINAME", activeAIName);
			jsonObject.put("CATEGORY", PAMAICONSTANT.Endpoint.SUMMARY.toString());
			// The log follows the prompt inside triple quotes; for example, prompt P and log L
			// give P - '''L'''.
			jsonObject.put("INPUTPROMPT", prompt + " - '''" + sessionLog + "'''");
			Optional<String> responseFromAI = SessionSummaryUtils.getResponseFromAI(jsonObject);
			return responseFromAI.orElse("");
		} else {
			return null;
		}
	}

	/**
	 * Reads the summaryDetails parameter. The summary is preset to the localized failure message,
	 * so any reply built before a summary is found shows that text. An exception, including the
	 * one thrown for an empty type, is only logged, and the partly filled object is returned with
	 * its session type info unset.
	 */
	private SummaryInfo parseRequest(HttpServletRequest request) {
		SummaryInfo summaryInfo = new SummaryInfo();
		try {
			JSONObject jsonObject = SessionSummaryUtils.parseRequest(request);
			summaryInfo.setType(jsonObject.optString("type", ""));

			// A missing or non-numeric auditId becomes null and does not stop the rest of the
			// parsing.
			try{
				summaryInfo.setAuditId(jsonObject.getLong("auditId"));
			} catch(Exception exception) {
				summaryInfo.setAuditId(null);
			}

			// optBoolean gives false when regenerate is absent.
			summaryInfo.setIsRegenerate(jsonObject.optBoolean("regenerate"));
			summaryInfo.setSummary(I18NUserUtil.getMsg("java.ai.summary_generation_failed"));
			summaryInfo.setSessionTypeInfo(SessionSummaryUtils.getSessionTypeInfo(summaryInfo.getType()));
		} catch(Exception exception) {
			logger.log(Level.SEVERE,exception.getMessage());
		}

		return summaryInfo;
	}

	/**
	 * Audits a retrieval only when a stored summary was found; retrieval errors are audited inside
	 * getSavedSummary.
	 */
	private SummaryInfo getGeneratedSummaryResponse(SummaryInfo summaryInfo, HttpServletRequest request) {
		SessionSummaryUtils.getSavedSummary(summaryInfo, request);
		if (summaryInfo.getHaveSummary()) {
			SessionSummaryUtils.addResourceAudit(request, summaryInfo.getAuditId(), "java.ai.summaryRetrieved.operation.audit", "java.AuditConstants.ai.summary_retrieved");
		}
		return summaryInfo;
	}

	/**
	 * When the type has no handler, nothing is generated, but the failure audit and reply still
	 * follow.
	 */
	private JSONObject getNewlyGeneratedSummaryResponse(SummaryInfo summaryInfo, HttpServletRequest request) {
		SessionHandler sessionHandler = summaryInfo.getSessionTypeInfo().getHandler();
		if (sessionHandler != null) {
			sessionHandler.readInputData(summaryInfo);
			String summary = "";
			// Users without the AI feature role get a permission message marked as a summary. The
			// reply status is therefore true and the success audit is written, even though the AI
			// is never called.
			if (request.isUserInRole(Roles.FeatureRole.get("User_Artificial_Intelligence").roleName)) {
				summary = generateSummary(summaryInfo);
				// A null or empty result leaves summaryInfo untouched, so the preset failure text
				// is returned and the failure audit is written.
				if (summary != null && !summary.isEmpty()) {
					summaryInfo.setSummary(summary);
					summaryInfo.setHaveSummary(true);
					sessionHandler.processSummary(summaryInfo);
				}
			} else {
				summary = I18NUserUtil.getI18NMsg("js.ui.remote.session.AI.summary.no_permission");
				summaryInfo.setSummary(summary);
				summaryInfo.setHaveSummary(true);
			}
		}

		putAudit(request, summaryInfo);

		return ResponseBuilder.getResponse(summaryInfo);
	}

	/**
	 * Picks one of four message key pairs: generated or generation-failed, or regenerated or
	 * regeneration-failed when the request asked to regenerate. The haveSummary flag chooses
	 * between success and failure.
	 */
	private void putAudit(HttpServletRequest request, SummaryInfo summaryInfo) {
		String generateAuditKey = "java.AuditConstants.ai.recorded_session.summary_generated";
		String notGenerateAuditKey = "java.AuditConstants.ai.summary_generate_failed";
		String operationType = "java.ai.summaryGenerated.operation.audit";
		String operationFailedType = "java.ai.summaryGeneratedFailed.operation.audit";
		if (summaryInfo.getIsRegenerate()) {
			generateAuditKey = "java.AuditConstants.ai.recorded_session.summary_regenerated";
			notGenerateAuditKey = "java.AuditConstants.ai.summary_regenerate_failed";
			operationType = "java.ai.summaryRegeneration.operation.audit";
			operationFailedType = "java.ai.summaryRegenerationFailed.operation.audit";
		}

		SessionSummaryUtils.addResourceAudit(request, summaryInfo.getAuditId(), summaryInfo.getHaveSummary() ? operationType : operationFailedType,
				summaryInfo.getHaveSummary() ? generateAuditKey : notGenerateAuditKey);
	}
}
