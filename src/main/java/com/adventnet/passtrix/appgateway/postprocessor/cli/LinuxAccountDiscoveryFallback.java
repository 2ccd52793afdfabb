/*
 * Processes the result of account discovery on a Linux resource run through an app gateway. A
 * missing or false workStatus leads to a failure audit. Any returned accountList is handled
 * separately: accounts not yet stored are added and the totals are audited. When the task JSON has
 * a DISCOVERYINSTANCEID, both paths take the task audit id from the scheduled discovery daemon and
 * report the resource back to that job. Enumeration may also queue a password reset for the new
 * accounts.
 */
package com.adventnet.passtrix.appgateway.postprocessor.cli;

import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AgentPasswordResetHandler;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.appgateway.postprocessor.AGFallbackCommonService;
import com.adventnet.passtrix.appgateway.task.schedule.AGAccountDiscoveryResetData;
import com.adventnet.passtrix.appgateway.task.schedule.AGScheduleJobType;
import com.adventnet.passtrix.appgateway.task.schedule.AGScheduleTaskDispatcher;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.ScheduleAccountDiscoveryFallbackDaemon;
import com.adventnet.passtrix.tasks.GroupAccountDiscoveryDetails;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.appgateway.cli.components.probe.AgServerAPI;
import com.manageengine.appgateway.cli.resources.dto.AgTaskResultDO;
import com.manageengine.appgateway.cli.resources.interfaces.work.AppgatewayTaskResult;
import com.manageengine.appgateway.shared.dataobjects.AGServerDetails;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import org.json.JSONObject;

public class LinuxAccountDiscoveryFallback implements AppgatewayTaskResult {

	private static final Logger LOGGER = Logger.getLogger(LinuxAccountDiscoveryFallback.class.getName());
	
	AGFallbackCommonService fallbackCommonService = new AGFallbackCommonService();
	
	
	/**
	 * Audits a failed discovery on the named gateway and, for scheduled discovery, marks the
	 * resource completed with a failure message. The key reads and name lookups sit outside the
	 * try, so a missing key there propagates to the caller.
	 */
	private void doFailedAudit(Long workId, Long gatewayId, JSONObject workDO, JSONObject resultDO) {

		Long resourceId = workDO.getLong("resourceId");
		String ipAddress = workDO.getString("ipAddress");
		
		Long taskAuditId = null;
		String resourceName = PersistenceHandler.getResourceName(resourceId);
		String gatewayName = ((AGServerDetails) AgServerAPI.getServerDetails(gatewayId).resultData()).serverName();
		// Results built by handleTaskExecutionError hold only a message key, so they always get
		// the localized reason containing the resource name.
		String errorMsg = resultDO.has("exceptionName") ? resultDO.getString("exceptionName") : I18NUserUtil.getI18NMsg("java.auditreason.discover_failed_appgateway",resourceName);
		
		
		try {
			
			if(workDO.has("DISCOVERYINSTANCEID")) {
				// Without a discovery instance, taskAuditId stays null.
				GroupAccountDiscoveryDetails groupAccountDiscoveryDetails = ScheduleAccountDiscoveryFallbackDaemon.getAccDiscoveryValue(workDO.getLong("DISCOVERYINSTANCEID"));
				taskAuditId =groupAccountDiscoveryDetails.getTaskAuditId();
			}
			
			PersistenceHandler.appgatewayResourceAudit(PersistenceHandler.getResourceName(resourceId),I18NUserUtil.getMsg("java.AddAccountAction.NA"), workDO.getString("userName"), ipAddress, AuditConstants.accountsDiscovery,
					"Unable to discover accounts for the resource using gateway " + gatewayName + ". Error in gateway is " + errorMsg, gatewayName, taskAuditId);
			
			if(workDO.has("DISCOVERYINSTANCEID")) {
				String failuremsg = DiscoveryUtils.getErrorMessage(PersistenceHandler.getResourceName(resourceId), errorMsg);
				
				Set<Long> completedResourceIds= new HashSet<Long>();
            	completedResourceIds.add(resourceId);
				// failuremsg goes in the fourth argument, the slot where the success path passes
				// an empty string.
				ScheduleAccountDiscoveryFallbackDaemon.updateJobDetails(workDO.getLong("DISCOVERYINSTANCEID"), completedResourceIds , "", failuremsg, "", "");
			}
		
		} catch (Exception exception) {
		    LOGGER.log(Level.INFO, exception.getMessage());
		    LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	
	}

	/**
	 * Every exception is caught and logged here, so callers never see a failure from enumeration.
	 */
	private void enumarateAccounts(Long workId, Long gatewayId, JSONObject workDO, JSONObject resultDO) throws Exception {
		
		try {
			// toArray into a String array throws ArrayStoreException if any element is not a
			// string; the catch below then skips all additions.
			String accountNameArray[] = resultDO.getJSONArray("accountList").toList().toArray(new String[0]);
			ArrayList<String> newAccounts = new ArrayList<>();
			
			Long resourceId = workDO.getLong("resourceId");
			String ipAddress = workDO.getString("ipAddress");
			
			Long taskAuditId =null;
			Long accessControlId = AccessControlUtils.getResourceAccessControlId(resourceId);
			String gatewayName = ((AGServerDetails) AgServerAPI.getServerDetails(gatewayId).resultData()).serverName();
			int  sucesscount = 0;
			
			
			if(workDO.has("DISCOVERYINSTANCEID")) {
				GroupAccountDiscoveryDetails groupAccountDiscoveryDetails = ScheduleAccountDiscoveryFallbackDaemon.getAccDiscoveryValue(workDO.getLong("DISCOVERYINSTANCEID"));
				taskAuditId =groupAccountDiscoveryDetails.getTaskAuditId();
			}
			
			
			for (String accountName : accountNameArray) {
				 
				// Both counters change together, so sucesscount always equals newAccounts.size().
				if (!DiscoveryUtils.isAccountExists(resourceId, accountName)) {
					AgentPasswordResetHandler.addAccountByAppGateway(resourceId, accountName, workDO.getString("userName"), ipAddress, null, I18NUtil.getMsg("java.utils.DiscoveryUtils.auto_discovered"), gatewayName, taskAuditId);
					
					sucesscount++;
					newAccounts.add(accountName);
				} 
			}
			
			// For example, 5 names with 2 new gives "Discovered 5 accounts and newly added 2 ...";
			// with no new accounts the localized no-accounts reason is used, even if names came
			// back.
			String auditReason = sucesscount > 0 ? "Discovered " + accountNameArray.length + " accounts and newly added " + sucesscount 
					+ " sucessfully using app gateway " + gatewayName :  I18NUtil.getMsg("java.AccountDiscovery.Fail_Due_No_Accounts");
		
			
			PersistenceHandler.appgatewayResourceAudit(PersistenceHandler.getResourceName(resourceId), I18NUserUtil.getMsg("java.AddAccountAction.NA"), workDO.getString("userName"), ipAddress,
								AuditConstants.accountsDiscovery, auditReason, gatewayName, taskAuditId);
			
			if(workDO.has("DISCOVERYINSTANCEID")) {
				
				// When anything is new, the message lists every discovered name, not only the new
				// ones.
				String userAccounts = sucesscount > 0 ? String.join(", ", accountNameArray) :  I18NUserUtil.getMsg("java.discoveryutils.No_new_accounts_found");
				String successmsg = DiscoveryUtils.getSuccessMessage(PersistenceHandler.getResourceName(resourceId), PersistenceHandler.getOSType(resourceId), userAccounts);
			
				// A missing isPasswdReset makes getBoolean throw, which skips the job update and
				// the access-control mapping. If a reset is requested and some accounts are new,
				// the job records a per-resource count awaiting reset. Otherwise the resource is
				// marked completed with the success message.
				if((workDO.getBoolean("isPasswdReset")) && (sucesscount > 0 || !newAccounts.isEmpty())) {
					if (sucesscount > 0 && newAccounts.size() > 0) {
						HashMap<Long, Long> resetTriggeredAccounts = new HashMap<>();

						resetTriggeredAccounts.put(resourceId, (long)sucesscount);
												

						ScheduleAccountDiscoveryFallbackDaemon.updateJobDetails(workDO.getLong("DISCOVERYINSTANCEID"), resetTriggeredAccounts,
								null, successmsg, "", "", "");
						// The reset is queued only after the job has recorded the pending count.
						this.doPasswordReset(resourceId, newAccounts, workDO);
					}
				}else {
					Set<Long> completedResourceIds= new HashSet<Long>();
	            	completedResourceIds.add(resourceId);
					ScheduleAccountDiscoveryFallbackDaemon.updateJobDetails(workDO.getLong("DISCOVERYINSTANCEID"),completedResourceIds, successmsg, "", "", "");
				}
				
			}
			
			// Reached only if every earlier step succeeded, since any exception jumps straight to
			// the catch.
			if (accessControlId != 0) {
				AccessControlUtils.updateAccessControlResourceMappingTable(accessControlId, resourceId);
			}
		
		} catch (Exception exception) {
		    LOGGER.log(Level.INFO, exception.getMessage());
		    LOGGER.log(Level.FINEST, exception.getMessage(), exception);
		}
	}

	/**
	 * Requires resourceName and DISCOVERYINSTANCEID in the task JSON. The reset goes out as a
	 * one-element list under the reset-during-discovery job type.
	 */
	private void doPasswordReset(Long resourceId, ArrayList accountNameArray, JSONObject infoJson) throws Exception {
		
		AGAccountDiscoveryResetData resetObj = new AGAccountDiscoveryResetData(resourceId, accountNameArray, infoJson.getString("resourceName"), infoJson.getLong("DISCOVERYINSTANCEID"));
		AGScheduleTaskDispatcher.getInstance().sendScheduleTaskToAppGateway(Arrays.asList(resetObj), AGScheduleJobType.RESET_DURING_DISCOVERY);
	
	}

	@Override
	public void handleTaskExecutionError(AgTaskDataObject agTaskDataObject) {
		
		JSONObject resultDO = new JSONObject();
		
		resultDO.put("message",agTaskDataObject.state().getMessage());
		
		doFailedAudit(agTaskDataObject.taskId(), agTaskDataObject.appGatewayServerId(), agTaskDataObject.taskJson(), resultDO);
	}

	@Override
	public void handleSubTaskErrorPostProcess(AgTaskDataObject agTaskDataObject) {
	}

	@Override
	public void postProcessResult(AgTaskResultDO agTaskResultDO) {
		
		LOGGER.log(Level.INFO, ">>>handling postprocess job in LinuxAccountDiscoveryFallback!!!");
		JSONObject resultDO = agTaskResultDO.workOutputData();
		JSONObject inputDO = agTaskResultDO.taskJson();
		fallbackCommonService.setOrgIdInThreadLocal(inputDO.optString("orgId"));

		// These two checks are independent: a result with workStatus false that still carries
		// accountList is audited as failed and also enumerated.
		if (!resultDO.has("workStatus") || !resultDO.getBoolean("workStatus")) {
			
			doFailedAudit(agTaskResultDO.taskId(), agTaskResultDO.appGatewayServerId(), agTaskResultDO.taskJson(), resultDO);
		}

		if (resultDO.has("accountList")) {
			try {
				enumarateAccounts(agTaskResultDO.taskId(), agTaskResultDO.appGatewayServerId(), agTaskResultDO.taskJson(), resultDO);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public String taskTypeName() {
		
	    return "AccountDiscoveryLinux";
	}
}
