/*
 * Handles the result of a gateway task that resets service accounts that run under a domain
 * account. postProcessResult loads the resource, account, gateway and login names into fields
 * through setNamesForAudit. When isResetDone is true it populates the reset result and mails the
 * associated-account details; otherwise it writes an error or failed audit. Both error callbacks
 * do nothing, so audits come only from results that reach postProcessResult. The audit helpers
 * read the name fields, so setNamesForAudit must run before them.
 */
package com.adventnet.passtrix.appgateway.postprocessor.windowsdomain;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.passtrix.utils.ServiceAccountReset;
import com.adventnet.passtrix.utils.ServiceAccountUtils;
import com.manageengine.appgateway.cli.components.probe.AgServerAPI;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.AGServerDetails;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class WindowsDomainServiceAccountResetFallback implements AppgatewayTaskResult{
	private static final Logger LOGGER = Logger.getLogger(WindowsDomainServiceAccountResetFallback.class.getName());
	private static final String NOTAPPLICABLE = "N/A";
	private Long gatewayId = 0L;

	private String resourceName;
	private String accountName;
	private String gatewayName;
	private Long resourceId;
	private String loginUser;
	private String ipAddress;
	/**
	 * Filled in setNamesForAudit from whether service reset is enabled for the account.
	 */
	boolean isServiceReset;

    AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();

    /**
     * Task execution errors are not handled for this task
     */
    @Override
    public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject){

    }
    /**
     * Subtask errors are not handled for this task
     */
    @Override
    public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject){

    }

    /**
     * This method is to post process the result
     */
    @Override
    public synchronized void postProcessResult(AgTaskResultDO agTaskResultDO) {
        LOGGER.log(Level.INFO, "obtaining preprocess result...");
        JSONObject inputDO = agTaskResultDO.taskJson();
        JSONObject resultDO = agTaskResultDO.workOutputData();

		gatewayId = agTaskResultDO.appGatewayServerId();
		// Set outside the try, so a failure here propagates to the caller instead of being logged.
		fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));     
        try{
			// Both flags are read with getBoolean, so a missing key throws before any audit and
			// ends up only in the log.
			Boolean isError = resultDO.getBoolean("isErrorOrException");
			boolean status = resultDO.getBoolean("isResetDone");
			// optLong yields 0 for a missing or non-numeric accountId, and the boxed result is
			// never null.
			Long accountId = getAccountId(inputDO);
			gatewayId = agTaskResultDO.appGatewayServerId();
			ipAddress = inputDO.getString("ipAddress");
			// Must come before any audit or result update, because those read the fields it sets.
			setNamesForAudit(accountId, inputDO);
			String execp_message;
			if(status){
				updateResult(inputDO, resultDO);
				String resultStr = resultDO.optString("resultStr");
			} else if(isError) {
				// Uses the gateway's exceptionName as the reason, or "Unknown Exception" when none
				// was sent.
				execp_message = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : "Unknown Exception";
				addErrorAudit(accountId, execp_message);
				String sTrace = resultDO.has("errorData") ? ("\n" + resultDO.getString("errorData")) : "";
				LOGGER.log(Level.FINE,"_PASS_RESET_{0}", 
                    new Object[] { accountName, execp_message });
			} else {
				addFailedAudit(accountId);
				status = false;
			}	
		} catch (Exception exception) {
            LOGGER.log(Level.INFO, "Failed obtaining postprocess result...");
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }

	private void setNamesForAudit(Long accountId, JSONObject inputDO) throws Exception {
		LOGGER.log(Level.INFO, "retrieving necessary names for audit...");
		resourceId = ResourceUtils.getResourceIdFromAccountId(accountId);
		resourceName = PersistenceHandler.getResourceName(ResourceUtils.getResourceIdFromAccountId(accountId));
		accountName = PMPUtils.getAccountName(accountId);
		// The cast expects the server-details call to return AGServerDetails; a failure here
		// throws out to postProcessResult's catch.
		gatewayName = ((AGServerDetails)AgServerAPI.getServerDetails(gatewayId).resultData()).serverName();
		// The audited login user comes from iloginName, and getString throws if it is absent.
		loginUser = inputDO.getString("iloginName");
		isServiceReset = ServiceAccountUtils.isResetServiceEnabled(accountId);
	}

	private Long getAccountId(JSONObject inputDO) {
		return inputDO.optLong("accountId");
	}

	private void addFailedAudit(Long accountId) {
        try {
			if(accountId==null){
				throw new Exception("Unable to find accountId (resultData failure)");
			}
			// The same fixed text is used for both the audit operation and the reason.
			PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, loginUser, ipAddress, "service reset Failed",
					"service reset Failed", gatewayName);
        }
        catch(Exception exception) {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
	}

	private void addErrorAudit(Long accountId, String exceptionMsg) {
		try {
			if(null==accountId){
				throw new Exception("Unable to find accountId (resultData error)");
			}
			// Adds a plain-English prefix so the audit operation and reason both show the
			// gateway's exception.
			exceptionMsg = "Exception occured in password verification (gateway) = " + exceptionMsg;
			LOGGER.log(Level.FINE, "[WindowsDomainPasswordVerifyFallback]|[windowsDomain] : ", exceptionMsg);
			PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, loginUser, ipAddress, exceptionMsg, exceptionMsg, gatewayName);
		} catch (Exception exception) {
			exceptionMsg = "[WindowsDomainPasswordVerifyFallback]|[windowsDomain][Gateway message] : " + exceptionMsg;
			LOGGER.log(Level.INFO, exceptionMsg);
			LOGGER.log(Level.INFO, exception.getMessage());
			LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}
	 
	private void updateResult(JSONObject inputDO, JSONObject resultDO) {
		HashMap<String, String> dnsNameMap = new HashMap<String, String>();
		// memberDnsName, resultStr, iloginName and isRestartService are read with getters that
		// throw if absent, and these reads run before the try.
		String dnsName = inputDO.getString("memberDnsName");
		String resultStr = resultDO.getString("resultStr");
		dnsNameMap.put(dnsName, resultStr);
		
		String iloginName = inputDO.getString("iloginName");
		boolean isRestartService = inputDO.getBoolean("isRestartService");
		// opt returns the stored object as it is, so the cast works only if the input JSON holds a
		// PasswordRotationDetails; when the key is absent the value is null and mailing is
		// skipped.
		PasswordRotationDetails iPwdDetails = (PasswordRotationDetails)inputDO.opt("iPwdDetails");
		try {
			// An empty resultStr skips result population, but the mail below is still sent when
			// rotation details exist.
			if (!"".equals(resultStr)) {
				ServiceAccountReset.populateResult(resourceId, resultStr, getAccountId(inputDO), isRestartService, iloginName, ipAddress, resourceName, gatewayName);
			}
			if (iPwdDetails != null) {
				iPwdDetails.addServiceAccountDetails(resourceName,
				PMPUtils.getAccountName(getAccountId(inputDO)));
				ServiceAccountReset.sendAssociatedServiceAccountsMail(iPwdDetails, resourceName,
						PMPUtils.getAccountName(getAccountId(inputDO)));
			}
		} catch(Exception e) {
            // Wraps checked exceptions so they reach postProcessResult's catch, where they are
            // logged.
            throw new RuntimeException(e);
        }
	}

    /**
     * This method is to return the associated task to be post processed
     */
    @Override
    public String taskTypeName() {
        // The task type key that sends this task's results to this handler.
        return "ServiceAccountPasswordReset";
    }
}
