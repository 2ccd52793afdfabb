/*
 * Applies the result of a gateway task that lists the services on a Windows host that run under a
 * given account. postProcessResult sets the org id for the thread and writes a failed discovery
 * audit when workStatus is missing or false. Then, whenever a result string is present, it passes
 * that string to enumarateAccounts. enumarateAccounts audits the service names it finds and hands
 * them to ServiceAccountUtils to update the account's service mapping. handleTaskExecutionError
 * writes only the failed audit, and sub-task errors are ignored.
 */
package com.adventnet.passtrix.appgateway.postprocessor.windowsdomain;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.utils.ServiceAccountUtils;
import com.manageengine.appgateway.cli.components.probe.AgServerAPI;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.AGServerDetails;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;
import com.manageengine.appgateway.shared.utils.AppGatewayLogger;

import java.util.ArrayList;
import java.util.logging.Level;

import org.json.JSONObject;

public class ServiceAccountDiscoveryFallback implements AppgatewayTaskResult {
    
    private static final AppGatewayLogger LOGGER = AppGatewayLogger.getLogger(ServiceAccountDiscoveryFallback.class.getName());

    /**
     * Used only to put the org id into a thread local before any lookup or audit runs in
     * postProcessResult.
     */
    AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();

    /**
     * Reads resourceId, ipAddress and accountName from workDO outside any try, so a missing key
     * throws a JSONException back to the caller before any audit is written.
     */
    private void doFailedAudit(Long workId, Long gatewayId, JSONObject workDO, JSONObject resultDO) {

        Long resourceId = workDO.getLong("resourceId");
        String ipAddress = workDO.getString("ipAddress");
		String accountName = workDO.getString("accountName");
		// Uses userName when it is present and falls back to loginUser otherwise; if both are
		// absent, getString throws.
		String userName = (workDO.optString("userName", null) == null) ? workDO.getString("loginUser"): 
																									workDO.getString("userName");
		// Looks up the gateway's display name by id for the audit; the cast expects the
		// server-details call to return AGServerDetails.
		String gatewayName = ((AGServerDetails)AgServerAPI.getServerDetails(gatewayId).resultData()).serverName();
        String resourceName = PersistenceHandler.getResourceName(resourceId);
        // An exceptionName sent by the gateway is used as the reason as it stands; otherwise the
        // reason is a localized discovery-failed message that includes the resource name.
        String errorMsg = resultDO.has("exceptionName") ? resultDO.getString("exceptionName"):
                            I18NUserUtil.getI18NMsg("java.auditreason.discover_failed_appgateway", resourceName);

		// Only the audit write is guarded; its failure is logged and swallowed so post-processing
		// continues.
		try {
            PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.accountsDiscovery,
			I18NUserUtil.getI18NMsg("java.application_gateway.fetch_appPool_accounts.no_accounts") + " " + errorMsg, gatewayName);
		}
        catch(Exception exception) {
			LOGGER.exception(exception);
		}
    }

	/**
	 * Every workDO lookup and the audit and mapping calls sit inside the try, so any exception,
	 * including a missing key, is logged here and not passed to the caller.
	 */
	private void enumarateAccounts(String result, Long gatewayId, JSONObject workDO) throws Exception {
		
		try {
            String userName = workDO.getString("userName");
            String resourceName = workDO.getString("resourceName");
            String accountName = workDO.getString("accountName");
            String dcResName = workDO.getString("dcResName");
            String domainName = workDO.getString("domainName");
            String ipAddress = workDO.getString("ipAddress");
            String gatewayName = ((AGServerDetails)AgServerAPI.getServerDetails(gatewayId).resultData()).serverName();
            ArrayList<String> serviceList = new ArrayList<String>();

            String[] resultArray = result.split("\n");

            // Without the marker anywhere in the output the list stays empty, which leads to the
            // no-accounts audit and an empty mapping update.
            if(result.contains("SERVICE_NAME")) {

                for(String service : resultArray) {
                    // Keeps the text after the marker untrimmed: the line "SERVICE_NAME: Spooler"
                    // yields " Spooler" with its leading space, and lines without the marker give
                    // one part and are skipped.
                    String[] serviceParts = service.split("SERVICE_NAME:");

                    if(serviceParts.length > 1) {
                        serviceList.add(serviceParts[1]);
                        
                    }
                }
            }

            LOGGER.info("List of services got from the result : " + serviceList);

			if(!serviceList.isEmpty()) {
                PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.accountsDiscovery,
                        I18NUserUtil.getI18NMsg("java.application_gateway.service_accounts.fetched_successfully", serviceList), gatewayName);
            }
            else {
                PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.accountsDiscovery,
                    I18NUserUtil.getI18NMsg("java.application_gateway.fetch_service_accounts.no_accounts"), gatewayName);
            }
            
            // Runs even for an empty list, so the mapping is updated when no services were found.
            ServiceAccountUtils.updateServiceAccountMapping(userName, resourceName, accountName, serviceList, dcResName, domainName);
            
		}
        catch(Exception exception) {
			LOGGER.exception(exception);
		}
	}

    /**
      * This method is to handle the workfailure status handling, the failed audit is added here
      */
      @Override
      public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject){
          // Wraps the task state's message in a result object so the shared failed-audit path can
          // be reused.
          JSONObject resultDO = new JSONObject();
          resultDO.put("message", agTaskDataObject.state().getMessage());
          doFailedAudit(agTaskDataObject.taskId(), agTaskDataObject.appGatewayServerId(), agTaskDataObject.taskJson(), resultDO);
      }
  
      /**
       * This method is to handle the errors while processing the subtask
       */
      @Override
      public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject){
      }
  
  
      /**
      * This method is to post process the result
      */
      @Override
	  public void postProcessResult(AgTaskResultDO agTaskResultDO) {
		LOGGER.log(Level.INFO,">>>handling postprocess job in ServiceAccountDiscoveryFallback!!!");
		JSONObject resultDO = agTaskResultDO.workOutputData();
		JSONObject inputDO = agTaskResultDO.taskJson();
        // Must run before any audit so the persistence calls act in the task's org; optString
        // gives an empty string when orgId is absent.
        fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));

		// Only a present and true workStatus skips the failed audit; a non-boolean value makes
		// getBoolean throw, and nothing here catches it.
		if(resultDO.has("workStatus") && resultDO.getBoolean("workStatus")) {
		}
		else {
			doFailedAudit(agTaskResultDO.taskId(), agTaskResultDO.appGatewayServerId(), agTaskResultDO.taskJson(), resultDO);
        }
        
        // Checked on its own, apart from workStatus, so a failed task that still returns output
        // gets both a failed audit and a discovery audit.
        if(resultDO.has("result")) {
            try {
                String resultStr = resultDO.getString("result");
                LOGGER.info("Result of the command : " + resultStr);
                enumarateAccounts(resultStr, agTaskResultDO.appGatewayServerId(), agTaskResultDO.taskJson());
            }
            catch(Exception exception) {
		        LOGGER.exception(exception, "Exception occurred while postprocessing result for Task " +taskTypeName());
            }
        }
}
  
      /**
       * This method is to return the associated task to be post processed
       */
      @Override
      public String taskTypeName(){
              // The task type key that sends this task's results to this handler.
              return "ServiceAccountDiscovery";
      }

}
