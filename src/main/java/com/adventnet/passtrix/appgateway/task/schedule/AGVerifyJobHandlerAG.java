/*
 * Turns queued password-verification jobs into schedule tasks sent to an application gateway. For
 * each VerifyPasswordData item, handle walks through its accounts. An account that fails the sync
 * check is audited and marked INVALID. An account whose resource's gateway is disabled is audited
 * and marked NOCONNECTION. Both kinds of skipped account also update the instance's fallback
 * handler. Each remaining account has its prepared job JSON taken out of the dispatcher
 * singleton's verifyScheduleJobsMap and grouped under its id. One task per item is then pushed to
 * the gateway, and only when at least one account survived.
 */
package com.adventnet.passtrix.appgateway.task.schedule;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.general.AppgatewayUIUtils;
import com.adventnet.passtrix.appgateway.probe.AppGatewayServerUtils;
import com.adventnet.passtrix.appgateway.task.AppGatewayTaskBuilder;
import com.adventnet.passtrix.dto.verify.VerifyPasswordData;
import com.adventnet.passtrix.fw.thread.daemon.impl.verify.fallback.ScheduleVerifyFallbackHandler;
import com.adventnet.passtrix.verifypassword.PasswordVerificationDetails;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AGVerifyJobHandlerAG extends AGScheduleTaskHandler<VerifyPasswordData> {

    private static Logger log = Logger.getLogger(AGVerifyJobHandlerAG.class.getName());

    /**
     * Synchronized because every call reads and removes entries in the dispatcher's shared
     * verifyScheduleJobsMap; the lock is held on this handler instance.
     */
    @Override
    public synchronized void handle(List<VerifyPasswordData> appgatewayData) {
        try {
        	log.log(Level.INFO,"constructing verify Jobs through AppGateway,number of jobs - {0}",appgatewayData.size());
        	
        	for(VerifyPasswordData data : appgatewayData)
        	{
            	JSONObject scheduleJson = new JSONObject();
                JSONObject accountsJson = new JSONObject();
                
                // Keeps the task name of the last dispatched account. It stays null when
                // accountIdList is null or every account is skipped; nothing is pushed then.
                String taskName = null;   
                
                if (data.accountIdList != null) {
                for (Long accountId : data.accountIdList) {
                	boolean isAccountSync = PMPNotificationUtils.isAccountSync(accountId, data.pwdVerifyDetails.getInstanceId());
                    if (!isAccountSync) {
                    	// Skipped accounts never reach the payload and only receive a sync status
                    	// here, so an item whose accounts are all skipped produces no push.
                    	ResourceUtils.verifyPasswordAudit(accountId, data.pwdVerifyDetails.getCreatedByUserName(), PasswordVerificationDetails.PASSWORDSYNCSTATUS.INVALID.passwordSyncStatus, "localhost", data.pwdVerifyDetails);
                        ScheduleVerifyFallbackHandler.getInstance(data.pwdVerifyDetails.getInstanceId()).updatePasswordSyncDetails(data.pwdVerifyDetails.getInstanceId(), 1L);
                        ResourceUtils.updateSyncStatus(accountId, PasswordVerificationDetails.PASSWORDSYNCSTATUS.INVALID.passwordSyncStatus);
                        continue;
                    }
                    else if (AppGatewayServerUtils.isGatewayDisabled(data.resourceId)) {
                        log.log(Level.FINEST, "AppGateway server has been disabled/made inactive in UI");
                        // The audit actor stays SYSTEM unless PasstrixliteUtil reports an
                        // available credential, in which case its login name is used.
                        String loginName = "SYSTEM";
                        Long mappedGatewayId = AppGatewayMappingUtils.getGatewayIdMappedWithResource(data.resourceId);
                        String gatewayName = AppgatewayUIUtils.getAppGatewayName(mappedGatewayId);
                        if(PasstrixliteUtil.isCredentialAvailable()){
                        	loginName = PasstrixliteUtil.getLoginName();
                        }
                        PersistenceHandler.resourceAudit(PersistenceHandler.getResourceName(data.resourceId), PMPUtils.getAccountName(accountId), loginName, "localhost", AuditConstants.passwordVerifyFailed,I18NUserUtil.getMsg("java.application_gateway.audit_reason_agDisabled",gatewayName));
                        ScheduleVerifyFallbackHandler.getInstance(data.pwdVerifyDetails.getInstanceId()).updatePasswordSyncDetails(data.pwdVerifyDetails.getInstanceId(), 1L);
                        ResourceUtils.updateSyncStatus(accountId, PasswordVerificationDetails.PASSWORDSYNCSTATUS.NOCONNECTION.passwordSyncStatus);
                        continue;
                    }
                    // The prepared job is copied into the payload, keyed by the account id as a
                    // string, and then removed from the map, so a later call does not find the
                    // same job again.
                    JSONObject tempJson = AGScheduleTaskDispatcher.getInstance().verifyScheduleJobsMap.get(accountId);
                    taskName = tempJson.getString("taskName");
                    accountsJson.put(String.valueOf(accountId), tempJson);
                    AGScheduleTaskDispatcher.getInstance().verifyScheduleJobsMap.remove(accountId);                        
                }
               }
                scheduleJson.put("scheduleJson", accountsJson);
                // instanceId is added only when positive; a zero or negative id leaves the key out
                // of the payload.
                if( data.pwdVerifyDetails.getInstanceId() > 0L ){
                	scheduleJson.put("instanceId", data.pwdVerifyDetails.getInstanceId());
                }
                
                // taskName is the one read for the last dispatched account; for example, with
                // accounts 11 and 12 both dispatched, the push carries account 12's task name for
                // the whole payload.
                if (accountsJson.length() > 0) {
                AppGatewayTaskBuilder.pushScheduleTaskToAppGateway(scheduleJson,data.resourceId, PersistenceHandler.getResourceName(data.resourceId),taskName);
                }
        	}   	
        } catch(Exception exception) {
            // The failure is logged and rethrown as a RuntimeException, so items after the failing
            // one in appgatewayData are not processed.
            log.log(Level.SEVERE, ">>>>>>Exception occured while sending verify job to appgateway {0}", exception);
            throw new RuntimeException();
        }
    }

}
