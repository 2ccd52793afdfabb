/*
 * Handles a gateway's result for a plugin password reset task. postProcessResult reads the
 * original task JSON and the work output, sets the org id in a thread local, and fills instance
 * fields with the resource, account, gateway and requester details used in audits. A successful
 * reset then stores the new password and runs the follow-up steps in updatePassword; otherwise an
 * error or failure audit is written. The fields are shared between postProcessResult and its
 * helpers, which is why postProcessResult is synchronized.
 */
package com.adventnet.passtrix.appgateway.postprocessor.ResetPlugin;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.integrations.IntegrationPasswordResetHandler;
import com.adventnet.passtrix.integrations.itom.IntegrationDataHandler;
import com.adventnet.passtrix.tasks.PasswordActionNotify;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.manageengine.appgateway.cli.components.probe.AgServerAPI;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.AGServerDetails;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.logging.Level;

import org.json.JSONObject;

public class PluginPasswordResetFallback implements AppgatewayTaskResult {
	private static final Logger LOGGER = Logger.getLogger(PluginPasswordResetFallback.class.getName());
	private static final String NOTAPPLICABLE = "N/A";

	/**
	 * Holds 0 until a result arrives; it must be set before setNamesForAudit looks up the gateway
	 * name.
	 */
	private Long gatewayId = 0L;
	private String resourceName;
	private String accountName;
	private String gatewayName;
	private Long resourceId;
	private String loginUser;
	private String ipAddress;
	/**
	 * Defaults to 1, and any value of zero or below read from the task is reset to 1.
	 */
	private int clientType = 1;

	AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();

	/**
	 * Does nothing for this task type, so execution errors reported this way are not audited here.
	 */
	@Override
	public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {
	}

	@Override
	public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
	}

	@Override
	public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO) {
		LOGGER.log(Level.INFO, "handling postprocess job in PluginPasswordResetFallback");

		JSONObject inputDO = agTaskResultDO.taskJson();
		JSONObject resultDO = agTaskResultDO.workOutputData();
		this.gatewayId = agTaskResultDO.appGatewayServerId();

		fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));

		boolean status;
		try {
			// getBoolean throws when either flag is missing, which jumps to the catch below and
			// writes no audit at all.
			Boolean isError = resultDO.getBoolean("isErrorOrException");
			status = resultDO.getBoolean("isResetDone");
			// optLong yields 0, not null, when accountId is missing or not a number.
			Long accountId = getAccountId(inputDO);
			this.gatewayId = agTaskResultDO.appGatewayServerId();
			this.ipAddress = inputDO.getString("ipAddress");

			// If any lookup here throws, the outcome is only logged and neither the password nor
			// an audit is written.
			setNamesForAudit(accountId, inputDO);
			// optInt returns 0 for a missing key; for example, an absent CLIENTTYPE or a value of
			// -3 both end up as 1.
			this.clientType = inputDO.optInt("CLIENTTYPE");

			if (clientType <= 0) {
				clientType = 1;
			}

			// A reset that is not done counts as an error when the gateway flagged an exception,
			// and as a plain failure otherwise.
			if (status) {
				updatePassword(inputDO);
			} else {
				if (isError) {
					String execp_message = (resultDO.has("exceptionName")) ? resultDO.getString("exceptionName")
							: "Unknown Exception";
					addErrorAudit(accountId, execp_message);
					// The gateway's error detail is added on a new line, and only at FINE level.
					String sTrace = (resultDO.has("errorData")) ? ("\n" + resultDO.getString("errorData")) : "";
					LOGGER.log(Level.FINE, this.accountName + "_PASS_RESET_" + execp_message + sTrace);
				} else {
					addFailedAudit(accountId);
					status = false;
				}
			}
		} catch (Exception exception) {
			LOGGER.log(Level.INFO, "Failed obtaining postprocess result...");
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	private void setNamesForAudit(Long accountId, JSONObject inputDO) throws Exception {
		LOGGER.log(Level.INFO, "retrieving necessary names for audit...");
		this.resourceId = ResourceUtils.getResourceIdFromAccountId(accountId);
		this.resourceName = PersistenceHandler.getResourceName(ResourceUtils.getResourceIdFromAccountId(accountId));
		this.accountName = PMPUtils.getAccountName(accountId);
		// The gateway's result data is cast to AGServerDetails; any other type throws and aborts
		// setNamesForAudit.
		this.gatewayName = ((AGServerDetails) AgServerAPI
				.getServerDetails(gatewayId).resultData()).serverName();
		this.loginUser = inputDO.getString("loginUser");
	}

	private Long getAccountId(JSONObject inputDO) {
		return inputDO.optLong("accountId");
	}

	/**
	 * Writes a passwordResetDropped audit with the localized failure message; any exception is
	 * logged and swallowed so the caller carries on.
	 */
	private void addFailedAudit(Long accountId) {
		try {
			if (accountId == null) {
				throw new Exception("Unable to find accountId (resultData failure)");
			}

			PersistenceHandler.appgatewayResourceAudit(this.resourceName, this.accountName, this.loginUser, this.ipAddress, AuditConstants.passwordResetDropped,
					I18NUtil.getMsg("java.AuditConstants.Password_Reset_Failed"),
					this.gatewayName,
					null,
					this.clientType);
		} catch (Exception exception) {
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	/**
	 * Audits the gateway's exception name as the reason; if writing the audit fails, the message
	 * is logged with a gateway prefix instead.
	 */
	private void addErrorAudit(Long accountId, String exceptionMsg) {
		try {
			if (null == accountId) {
				throw new Exception("Unable to find accountId (resultData error)");
			}

			LOGGER.log(Level.FINE, "[PluginPasswordResetFallback]|[Plugin] : " + exceptionMsg);
			PersistenceHandler.appgatewayResourceAudit(this.resourceName, this.accountName, this.loginUser, this.ipAddress, AuditConstants.passwordResetDropped, exceptionMsg,
					this.gatewayName,
					null,
					this.clientType);
		} catch (Exception exception) {
			exceptionMsg = "[PluginPasswordResetFallback]|[Plugin][Gateway message] : " + exceptionMsg;
			LOGGER.log(Level.INFO, exceptionMsg);
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	/**
	 * A failure at any step is logged, and the steps after it are skipped; a failure before the
	 * password is stored is also audited as an error. The steps run in
	 * this order: password change, audit, history, notification, integration sync.
	 */
	private void updatePassword(JSONObject inputDO) {
		// Once ChangePassword returns, later failures no longer raise an error audit, because the
		// new password is already stored.
		boolean passwordStored = false;
		try {
			LOGGER.log(Level.INFO, "updating Password for linux password resets through Appgateway...");
			// Unlike getAccountId, getLong throws when accountId is missing, which is caught below
			// and audited as an error.
			Long accountId = inputDO.getLong("accountId");
			String loginName = inputDO.getString("loginUser");
			JSONObject resetJson = inputDO.getJSONObject("resetProperties");
			String oldPassword = resetJson.getString("OLDPASSWORD");
			String newPassword = resetJson.getString("NEWPASSWORD");
			// Captured before the change, so the notification carries the time just before the
			// password was stored.
			Long currentTime = System.currentTimeMillis();

			PersistenceHandler.ChangePassword(this.accountName, this.resourceName, oldPassword, newPassword, NOTAPPLICABLE, loginName,
					this.ipAddress);
			passwordStored = true;
			// The audit record returned here is passed on to the history update so both refer to
			// the same change.
			DataObject auditDO = PersistenceHandler.appgatewayResourceAudit(this.resourceName, this.accountName,
					this.loginUser, this.ipAddress, AuditConstants.passwordChanged,
					I18NUserUtil.getMsg("java.ChangePassword.Password_changed_remotely"), this.gatewayName, null,
					this.clientType);

			AutoLogonHelperUtil.updatePasswordHistory(oldPassword, this.resourceId, accountId, NOTAPPLICABLE,
					loginName, this.ipAddress, new Long(2L), auditDO);
			PasswordActionNotify.updatePasswordAction(new Long(accountId.longValue()), "PASS_CHANGED", null, loginName,
					this.ipAddress, currentTime, NOTAPPLICABLE);

			// The new password is handed to the integration payload so linked applications can be
			// synced with it.
			JSONObject inputObject = IntegrationDataHandler.constructJSONObjectForPwdResetNotifyIntegrations(accountId,
					this.resourceId, this.loginUser, this.ipAddress, this.resourceName, this.accountName, newPassword, null);
			IntegrationPasswordResetHandler.syncPasswordToIntegrationApps(inputObject, true);
		} catch (Exception exception) {
			LOGGER.log(Level.INFO, "Failed updating Password for plugin password resets...");
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
			if (!passwordStored) {
				// getAccountId gives 0 when accountId is missing.
				addErrorAudit(getAccountId(inputDO), String.valueOf(exception));
			}
		}
	}

	@Override
	public String taskTypeName() {
		return "resetPluginPasswordReset";
	}

}
