/*
 * Handles a gateway's result for a plugin password verify task. postProcessResult reads the task
 * and output JSON, records the requester's address and login, sets the org id in a thread local,
 * and loads resource, account and gateway names into fields. It then writes one audit entry (in
 * sync, error, or not in sync) and stores the resulting sync status on the account's Ptrx_Account
 * row. The names live in instance fields shared with the audit helpers, and postProcessResult is
 * synchronized over them. Values read before the try block propagate to the caller when a key is
 * missing, while failures after it are only logged.
 */
package com.adventnet.passtrix.appgateway.postprocessor.ResetPlugin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.appgateway.cli.components.probe.AgServerAPI;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.AGServerDetails;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.sql.Timestamp;
import java.util.logging.Level;

import org.json.JSONObject;

public class PluginVerifyFallback implements AppgatewayTaskResult {
	private static final Logger LOGGER = Logger.getLogger(PluginVerifyFallback.class.getName());
	private static final String NOTAPPLICABLE = "N/A";

	private Long gatewayId = 0L;
	private String resourceName;
	private String accountName;
	private String gatewayName;
	private String ipAddress;
	private String loginuser;

	AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();

	@Override
	public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {
	}

	@Override
	public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
	}

	@Override
	public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO) {
		LOGGER.log(Level.INFO, "handling postprocess job in PluginVerifyFallback");

		JSONObject inputDO = agTaskResultDO.taskJson();
		JSONObject resultDO = agTaskResultDO.workOutputData();

		this.ipAddress = inputDO.getString("ipAddress");
		this.loginuser = inputDO.getString("loginUser");

		fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));

		// 1 = in sync, 2 = out of sync
		int status = resultDO.getInt("syncStatus");
		// getInt and getBoolean throw when syncStatus or isErrorOrException is missing, and
		// nothing is audited or updated.
		Boolean isError = resultDO.getBoolean("isErrorOrException");
		// Returns null when the task has no accountId, so each audit helper logs and skips its
		// audit.
		Long accountId = getAccountId(inputDO);
		this.gatewayId = agTaskResultDO.appGatewayServerId();

		try {
			// If a name lookup throws, no audit is written and the sync status is not updated.
			setNamesForAudit(accountId);

			// Any value other than 1 is treated as out of sync; for example, syncStatus 3 is
			// audited as an error or failure and then stored as 2.
			if (1 == status) {
				addSuccessAudit(accountId);
				status = 1;
			} else {
				if (isError) {
					String execp_message = (resultDO.has("exceptionName")) ? resultDO.getString("exceptionName")
							: "Unknown Exception";
					addErrorAudit(accountId, execp_message);
					String sTrace = (resultDO.has("errorData")) ? ("\n" + resultDO.getString("errorData")) : "";
					LOGGER.log(Level.FINE, this.accountName + "_PASS_VERIFY_" + execp_message + sTrace);
					// A gateway error still marks the password as out of sync rather than leaving
					// the status unchanged.
					status = 2;
				} else {
					addFailedAudit(accountId);
					status = 2;
				}
			}

			// Reached only when the name lookup succeeds, so status here is always 1 or 2.
			updateSyncStatus(accountId, status);
		} catch (Exception exception) {
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	private void setNamesForAudit(Long accountId) throws Exception {
		this.resourceName = PersistenceHandler.getResourceName(ResourceUtils.getResourceIdFromAccountId(accountId));
		this.accountName = PMPUtils.getAccountName(accountId);
		this.gatewayName = ((AGServerDetails) AgServerAPI.getServerDetails(gatewayId).resultData()).serverName();
	}

	private Long getAccountId(JSONObject workDO) {
		// getLong throws when the value is not numeric, and that happens before the try block in
		// postProcessResult.
		if (workDO.has("accountId")) {
			return workDO.getLong("accountId");
		}
		return null;
	}

	private void addFailedAudit(Long accountId) {
		try {

			if (accountId == null) {
				throw new Exception("Unable to find accountId (resultData failure)");
			}
			// The five-argument audit call passes no client type, unlike the reset handler.
			PersistenceHandler.appgatewayResourceAudit(this.resourceName, this.accountName, this.loginuser,
					this.ipAddress,
					AuditConstants.passwordVerifyFailed,
					I18NUtil.getMsg("java.notes.Password_not_in_Sync"),
					this.gatewayName);
		} catch (Exception exception) {
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	private void addErrorAudit(Long accountId, String exceptionMsg) {
		try {
			if (accountId == null) {
				throw new Exception("Unable to find accountId (resultData error)");
			}

			LOGGER.log(Level.FINE, "[PluginVerifyFallback]|[plugin] : " + exceptionMsg);
			PersistenceHandler.appgatewayResourceAudit(this.resourceName, this.accountName, this.loginuser,
					this.ipAddress,
					AuditConstants.passwordVerifyFailed, exceptionMsg,
					this.gatewayName);
		} catch (Exception exception) {
			exceptionMsg = "[PluginVerifyFallback]|[plugin][Gateway message] : " + exceptionMsg;
			LOGGER.log(Level.INFO, exceptionMsg);
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	private void addSuccessAudit(Long accountId) {
		try {
			if (accountId == null) {
				throw new Exception("Unable to find accountId (resultData success)");
			}
			PersistenceHandler.appgatewayResourceAudit(this.resourceName, this.accountName, this.loginuser,
					this.ipAddress,
					AuditConstants.passwordVerified,
					I18NUtil.getMsg("java.notes.Password_in_Sync"),
					this.gatewayName);
		} catch (Exception exception) {
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	/**
	 * Loads the account row by ACCOUNTID, sets its status and timestamps, and writes it back; any
	 * exception is logged and the row is left as it was.
	 */
	private void updateSyncStatus(Long accountId, int status) {
		try {
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_Account"));
			Column column = new Column("Ptrx_Account", "ACCOUNTID");
			queryImpl.addSelectColumn(column);
			queryImpl.setCriteria(
					new Criteria(new Column("Ptrx_Account", "ACCOUNTID"), accountId, 0));
			DataObject dataObj = PersistenceHandler.persistence.get(queryImpl);

			// No matching account means no update.
			if (dataObj.isEmpty() || !dataObj.containsTable("Ptrx_Account")) {
				return;
			}
			Row accRow = dataObj.getFirstRow("Ptrx_Account");
			// Status values other than 1, 2 or 3 are stored as NotSupported.
			String syncStatus = "NotSupported";
			// 1 = in sync, 2 = out of sync, 3 = no connection
			if (1 == status) {
				syncStatus = "Valid";
				// The success time is set only for the Valid status.
				accRow.set("LASTSYNCSUCCESSTIME", new Timestamp(new Long(System.currentTimeMillis()).longValue()));
			} else if (2 == status) {
				syncStatus = "InValid";
			} else if (3 == status) {
				syncStatus = "NoConnection";
			}

			accRow.set("PASSWRDSYNCSTATUS", syncStatus);
			// The update time is set for every status, including failures.
			accRow.set("LASTSYNCUPDATEDTIME", new Timestamp(new Long(System.currentTimeMillis()).longValue()));
			dataObj.updateRow(accRow);
			PersistenceHandler.persistence.update(dataObj);
		} catch (Exception exception) {
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	@Override
	public String taskTypeName() {
		// Identifies the task type this handler processes.
		return "resetPluginPasswordVerify";
	}

}
