/*
 * Records the outcome of a password reset that a gateway ran against a web.config, using the
 * task's input JSON and the gateway's output JSON. postProcessResult stores the org id in a
 * thread-local and loads the audit fields through setNamesForAudit. It then picks one of three
 * paths: hand the result to updateResult, write an error audit, or write a failed audit. The audit
 * helpers read only those instance fields, so setNamesForAudit must run before any of them. The
 * fields are shared between calls on one instance, which is why postProcessResult is synchronized.
 */
package com.adventnet.passtrix.appgateway.postprocessor.windowsdomain;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.client.action.FetchIISWebsite;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.ServiceAccountUtils;
import com.manageengine.appgateway.cli.components.probe.AgServerAPI;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.AGServerDetails;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * This result processor for IIS web.config password reset via the gateway.
 *
 */
public class IISWebConfigResetFallback implements AppgatewayTaskResult {

	private static final Logger LOGGER = Logger.getLogger(IISWebConfigResetFallback.class.getName());
	/**
	 * Gateway server id, taken from each result before its server name is looked up.
	 */
	private Long gatewayId = 0L;
	/**
	 * This field and the ones below are set by setNamesForAudit and read by the audit helpers. If
	 * a lookup throws partway, they keep the values from the previous result.
	 */
	private String resourceName;
	private String accountName;
	private String gatewayName;
	private Long resourceId;
	private String loginUser;
	private String ipAddress;
	boolean isServiceReset;
	AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();

	@Override
	public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {
	}

	@Override
	public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
	}

	@Override
	public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO) {
		LOGGER.log(Level.INFO, "obtaining preprocess result...");
		JSONObject inputDO = agTaskResultDO.taskJson();
		JSONObject resultDO = agTaskResultDO.workOutputData();
		gatewayId = agTaskResultDO.appGatewayServerId();
		// optString gives an empty string when "orgId" is absent. The id is stored before any
		// persistence lookup runs.
		fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));
		try {
			// getBoolean throws when either flag is missing or not boolean. The catch below only
			// logs this, so such a result writes no audit at all.
			Boolean isError = resultDO.getBoolean("isErrorOrException");
			boolean status = resultDO.getBoolean("isResetDone");
			Long accountId = getAccountId(inputDO);
			gatewayId = agTaskResultDO.appGatewayServerId();
			ipAddress = inputDO.getString("ipAddress");
			// Must come before the branches because every audit path reads the fields set here. A
			// failed lookup jumps to the catch and skips auditing.
			setNamesForAudit(accountId, inputDO);
			// A result with isResetDone false but a "result" key still goes to updateResult. The
			// error flag is checked only when neither of these holds.
			if (status || resultDO.has("result")) {
				updateResult(inputDO, resultDO);
			} else if (isError) {
				// Uses the gateway's exception name, or "Unknown Exception" when the key is
				// absent.
				String execp_message = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : "Unknown Exception";
				addErrorAudit(accountId, execp_message);
				String sTrace = resultDO.has("errorData") ? ("\n" + resultDO.getString("errorData")) : "";
				LOGGER.log(Level.FINE, "_PASS_RESET_{0}", new Object[]{accountName, execp_message});
			} else {
				addFailedAudit(accountId);
			}
		} catch (Exception exception) {
			LOGGER.log(Level.INFO, "Failed obtaining postprocess result...");
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	/**
	 * Loads the resource id and name from the account, the account name, the gateway's server
	 * name, and the requesting login user. Any failure propagates to postProcessResult.
	 */
	private void setNamesForAudit(Long accountId, JSONObject inputDO) throws Exception {
		LOGGER.log(Level.INFO, "retrieving necessary names for audit...");
		resourceId = ResourceUtils.getResourceIdFromAccountId(accountId);
		resourceName = PersistenceHandler.getResourceName(ResourceUtils.getResourceIdFromAccountId(accountId));
		accountName = PMPUtils.getAccountName(accountId);
		gatewayName = ((AGServerDetails) AgServerAPI.getServerDetails(gatewayId).resultData()).serverName();
		loginUser = inputDO.getString("loginUser");
		isServiceReset = ServiceAccountUtils.isResetServiceEnabled(accountId);
	}

	/**
	 * optLong returns 0 instead of throwing when the key is missing or not numeric.
	 */
	private Long getAccountId(JSONObject inputDO) {
		return inputDO.optLong("accountId");
	}

	/**
	 * Writes the password-reset-failed audit with a localized reason. Any exception, including the
	 * missing-id check, is logged and swallowed.
	 */
	private void addFailedAudit(Long accountId) {
		try {
			if (accountId == null) {
				throw new Exception("Unable to find accountId (resultData failure)");
			}
			PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, loginUser, ipAddress, AuditConstants.iisWebconfigFailed, I18NUtil.getMsg("java.AuditConstants.Password_Reset_Failed"), gatewayName);
		} catch (Exception exception) {
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	/**
	 * Prefixes the gateway's exception name, writes an error audit, and then calls
	 * FetchIISWebsite.deleteIISWebconfcheck for the account and resource. That delete runs only
	 * when the audit write succeeds, because an exception skips straight to the catch.
	 */
	private void addErrorAudit(Long accountId, String exceptionMsg) {
		try {
			if (null == accountId) {
				throw new Exception("Unable to find accountId (resultData error)");
			}
			exceptionMsg = "Exception occured in password verification (gateway) = " + exceptionMsg;
			LOGGER.log(Level.FINE, "[IISWebConfigResetFallback]|[windowsDomain] : ", exceptionMsg);
			PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, loginUser, ipAddress, AuditConstants.iisWebconfigPasswordChangedFailed, exceptionMsg, gatewayName);
			FetchIISWebsite.deleteIISWebconfcheck(accountId, resourceId, loginUser);
		} catch (Exception exception) {
			exceptionMsg = "[IISWebConfigResetFallback]|[windowsDomain][Gateway message] : " + exceptionMsg;
			LOGGER.log(Level.INFO, exceptionMsg);
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	/**
	 * getJSONObject sits outside the try. If the branch was entered only through isResetDone with
	 * no "result" key, the JSONException reaches postProcessResult's catch. Failures inside
	 * FetchIISWebsite.postIISWebConfigAction are logged only at FINEST.
	 */
	private void updateResult(JSONObject inputDO, JSONObject resultDO) {
		JSONObject result = resultDO.getJSONObject("result");
		try {
			FetchIISWebsite.postIISWebConfigAction(inputDO, result);

			LOGGER.log(Level.FINEST, I18NUserUtil.getMsg("java.fetchiiswebsite.Fetch_completed_success"));
		} catch (Exception e) {
			LOGGER.log(Level.FINEST, "Exception occured in IISWebConfig Fallback", e.getMessage());
		}
	}

	/**
	 * Names the task type this processor handles.
	 */
	@Override
	public String taskTypeName() {
		return "IISWebConfigPasswordReset";
	}

}
