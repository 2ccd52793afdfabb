/*
 * Queues bulk password resets for groups of resources and runs them on a pooled daemon. A caller
 * passes feedDataToQueue a map from resource id to a list of account ids; it opens a task audit
 * and queues one GroupResetDaemonInputDataType. That object's constructor sorts the resources into
 * sync and non-sync lists. It builds one job per resource, either for this daemon or for the app
 * gateway dispatcher, and registers a fallback runner whose consumer finishes the run. The
 * daemon's runnable resets each account of a job, records outcomes in the shared
 * BulkPasswordChangeDetails and counts completions in the job's BatchFallbackRunner. start and
 * reInitializeIfDead keep one thread running the daemon.
 */
package com.adventnet.passtrix.fw.thread.daemon.impl.reset;

import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.ChangePassword;
import com.adventnet.passtrix.GeneralConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.MailTemplateConstants;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.schedule.AGBulkGroupPasswordResetData;
import com.adventnet.passtrix.appgateway.task.schedule.AGScheduleJobType;
import com.adventnet.passtrix.appgateway.task.schedule.AGScheduleTaskDispatcher;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.dto.BatchFallbackRunner;
import com.adventnet.passtrix.dto.SckTaskAccountResetData;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.fw.thread.daemon.DaemonService;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.fallback.PasswordResetFallbackDaemon;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.fallback.ScheduleResetFallbackHandler;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.schedule.ScheduleUtiles;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.passtrix.utils.BulkPasswordChangeDetails;
import com.adventnet.passtrix.utils.BulkPasswordChangeUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.passtrix.utils.PasswordRotationUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

public class BulkGroupPasswordResetDaemon {

    /**
     * Used by the input type and the runnable; LOG further down has the same logger name and is
     * used by the static methods.
     */
    private static final Logger LOGGER = Logger.getLogger(BulkGroupPasswordResetDaemon.class.getName());

    /**
     * Passes null for the resource name and account name, so resetPasswordForAccount looks both up
     * by id when the job runs.
     */
    private static com.adventnet.passtrix.dto.GroupResourceAccountResetData getGroupResourceAccountResetDataInst(Long resId, List<Long> accIds, String logName, String ipAddr, String newPwd, boolean remote, boolean unique, String resetReason, String pviewStatus, BulkPasswordChangeDetails bpcDetails, BatchFallbackRunner fallbackHandler) {
        return new com.adventnet.passtrix.dto.GroupResourceAccountResetData(resId, null, accIds, null, logName, ipAddr, newPwd, remote, unique, resetReason, pviewStatus, bpcDetails, fallbackHandler);
    }

    /**
     * Inside this class the name GroupResourceAccountResetData is the type parameter, not the dto
     * class, so the dto built by the helper is cast to the type variable unchecked.
     */
    public static class GroupResetDaemonInputDataType<GroupResourceAccountResetData> extends DaemonService.DaemonInputDataType<GroupResourceAccountResetData> {

        /**
         * Holds only the jobs this daemon runs, one per synced, non-gateway resource with at least
         * one account; gateway jobs go to a local list in prepareForList instead.
         */
        ArrayList<GroupResourceAccountResetData> jobData = new ArrayList<>();
        /**
         * isCompleted compares its size with totalJobSize, and isSubJobCompleted checks membership
         * with equals.
         */
        List<SckTaskAccountResetData> completedJobs = new ArrayList<>();
        /**
         * Shared by every job of this run: prepareForList sets its totalJobs and totalJobsInPam,
         * and the runnable increments completedJobsInPAM on the same instance.
         */
        BatchFallbackRunner fallbackHandler = new BatchFallbackRunner();
        Boolean isResourceList = true;
        /**
         * Keys are cast to Long resource ids and values to ArrayList of account ids, so other key
         * or value types fail with ClassCastException inside prepareForList.
         */
        HashMap accIdHashMap;
        String unique;
        String newPassword;
        String resetReason;
        String remote;
        String loginUserName;
        String ipAddr;
        String pviewStatus;
        Long loginUserId;
        BulkPasswordChangeDetails bpcDetails;

        private GroupResetDaemonInputDataType() {

        }

        /**
         * Fields are assigned before prepareForList runs because it reads all of them. The
         * consumer added afterwards calls postProcessForResMap with the details object it is
         * handed, which finishes the audit and sends the mail.
         */
        public GroupResetDaemonInputDataType(HashMap accIdHashMap, String unique, String newPassword, String resetReason, String remote, String loginUserName, Long loginUserId, String ipAddr, String pviewStatus, BulkPasswordChangeDetails bpcDetails) {
            this.accIdHashMap = accIdHashMap;
            this.unique = unique;
            this.newPassword = newPassword;
            this.resetReason = resetReason;
            this.remote = remote;
            this.loginUserName = loginUserName;
            this.loginUserId = loginUserId;
            this.ipAddr = ipAddr;
            this.pviewStatus = pviewStatus;
            this.bpcDetails = bpcDetails;
            isResourceList = true;
            prepareForList();
            fallbackHandler.fallbackConsumer.add(object -> {
                LOGGER.log(Level.FINEST, "inside bulk acc password reset");
                postProcessForResMap((BulkPasswordChangeDetails) object);
            });

        }

        /**
         * accountIdCount counts every account in the map, while updatedPasswordCount and
         * totalAccountsForReset count only accounts of synced resources, and totalAccountsViaPAM
         * only those run by this daemon. For example, resource A is synced with 3 accounts and not
         * gateway mapped, and resource B is not synced with 2 accounts. That gives accountIdCount
         * 5, totalAccountsForReset 3 and totalAccountsViaPAM 3.
         */
        int totalAccountsForReset = 0;
        int totalAccountsViaPAM = 0;
        /**
         * Atomic so postProcessForResMap, which may run on a fallback thread, can zero it; once it
         * is 0 and completedJobs is empty, isCompleted returns true.
         */
        AtomicInteger totalJobSize = new AtomicInteger(0);
        ArrayList resIdListWithSync = new ArrayList();
        ArrayList resIdListWithoutSync = new ArrayList();
        int accountIdCount = 0;
        int updatedPasswordCount = 0;

        /**
         * Splits the resources into jobs for this daemon and jobs for the app gateway, and fills
         * the counters used by the summary. It also registers the run with the fallback handlers.
         * Exceptions are logged and the run is finished at once, so the object is still built and
         * queued but counts as completed.
         */
        private void prepareForList() {
            try {
                List<AGBulkGroupPasswordResetData> resetData = new ArrayList<>();
                if (accIdHashMap != null && !accIdHashMap.isEmpty()) {
                    LOGGER.log(Level.INFO, ">>>>>>In preparing list for bulk password change");
                    // The start time and user details are stamped only when the map has entries;
                    // an empty map skips straight to the fallback registration below.
                    Date sTime = Calendar.getInstance().getTime();
                    bpcDetails.setStartTime(sTime);
                    bpcDetails.setLoginUserName(this.loginUserName);
                    bpcDetails.setLoginUserId(this.loginUserId);
                    bpcDetails.setClientIpAddr(this.ipAddr);
                    boolean isRemote = false;
                    boolean isUnique = false;
                    // Any non-null remote string, whatever its content, turns on remote reset;
                    // unique is true only for the strings "1" and "5".
                    if (remote != null) {
                        isRemote = true;
                    }
                    if (unique != null && ("1".equals(unique) || "5".equals(unique))) {
                        isUnique = true;
                    }
                    bpcDetails.setRemote(isRemote);
                    bpcDetails.setUnique(isUnique);
                    bpcDetails.setAccIdHashMap(accIdHashMap);
                    Set keys = accIdHashMap.keySet();
                    int resourceIdCount = keys.size();
                    bpcDetails.setResourceIdCount(resourceIdCount);
                    Iterator itr = keys.iterator();
                    resIdListWithSync = new ArrayList();
                    resIdListWithoutSync = new ArrayList();
                    resetData = new ArrayList<>();
                    while (itr.hasNext()) {
                        Long resourceId = (Long) itr.next();
                        String osType = PersistenceHandler.getOSType(resourceId);
                        boolean isSyncAvailable = PasswordRotationUtil.isResourceSyncAvailable(resourceId);
                        // Without remote reset every resource is treated as synced, so only the
                        // store-type check below can move it to the without-sync list.
                        if (!isRemote) {
                            isSyncAvailable = true;
                        }
                        ArrayList accIdList = (ArrayList) accIdHashMap.get(resourceId);
                        // This override comes after the remote check, so File Store, Key Store and
                        // License Store resources always land in resIdListWithoutSync and create
                        // no job.
                        if ("File Store".equals(osType) || "Key Store".equals(osType) || "License Store".equals(osType)) {
                            isSyncAvailable = false;
                        }
                        boolean isBRFlag = false;
                        if (isSyncAvailable) {
                            if (isSyncAvailable) {
                                // isBRFlag is the remote flag handed to each job, so it is true
                                // only when the resource is synced and the run is remote.
                                isBRFlag = isRemote;
                            }
                            resIdListWithSync.add(resourceId);

                            // A synced resource with a null or empty account list is still
                            // recorded in resIdListWithSync but adds no counts and no job.
                            if (accIdList != null && !accIdList.isEmpty()) {
                                updatedPasswordCount += accIdList.size();
                                accountIdCount += accIdList.size();
                                totalAccountsForReset += accIdList.size();
                                // resources mapped with an app gateway are reset there, the rest in this daemon
                                if (AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
                                    resetData.add(new AGBulkGroupPasswordResetData(resourceId, null, accIdList, null, loginUserName, ipAddr, newPassword, isBRFlag, isUnique, resetReason, pviewStatus, bpcDetails, fallbackHandler));
                                    totalJobSize.set(resetData.size());
                                } else {
                                    jobData.add((GroupResourceAccountResetData) getGroupResourceAccountResetDataInst(resourceId, accIdList, loginUserName, ipAddr, newPassword, isBRFlag, isUnique, resetReason, pviewStatus, bpcDetails, fallbackHandler));
                                    totalAccountsViaPAM += accIdList.size();
                                    totalJobSize.addAndGet(jobData.size());
                                }
                                // Updated after each synced resource, so the values left after the
                                // loop cover the whole map and feed the fallback's completion
                                // checks.
                                fallbackHandler.totalJobs.set(totalAccountsForReset);
                                fallbackHandler.totalJobsInPam.set(totalAccountsViaPAM);
                                bpcDetails.setTotalCount((long) totalAccountsForReset);
                            }
                        } else {
                            // Accounts of non-synced resources raise only accountIdCount, which is
                            // reported as the total number of accounts selected.
                            if (accIdList != null) {
                                int cnt = accIdList.size();
                                accountIdCount += cnt;
                            }
                            resIdListWithoutSync.add(resourceId);
                        }
                    }
                }
                // Runs even when the map was null or empty; the fallback handler is then
                // registered with a total of 0 accounts under the label BulkReset.
                BatchFallbackRunner fallbackRunner = new BatchFallbackRunner(bpcDetails);
                ScheduleResetFallbackHandler.getInstance(bpcDetails.getInstanceId()).insertJobDetails(bpcDetails.getInstanceId(), fallbackRunner, (long) totalAccountsForReset, "BulkReset", bpcDetails.getCreatedTaskAuditId());
                // The bulk consumers are registered and the organisation properties set for this
                // instance id before startDaemon is called for it with the task audit id.
                PasswordResetFallbackDaemon.getInstance().registerBulkConsumers(bpcDetails.getInstanceId(), fallbackHandler.fallbackConsumer);
                PasswordResetFallbackDaemon.getInstance().setOrgProperties(bpcDetails.getInstanceId());
                PasswordResetFallbackDaemon.getInstance().startDaemon(bpcDetails.getInstanceId(), bpcDetails.getCreatedTaskAuditId());
                // Gateway jobs are dispatched last, on the caller's thread inside the constructor;
                // an empty list is passed when no resource is gateway mapped.
                AGScheduleTaskDispatcher.getInstance().sendScheduleTaskToAppGateway(resetData, AGScheduleJobType.BULK_PASSWORD_RESET);
            } catch (Exception exception) {
                LOGGER.log(Level.SEVERE, exception.getMessage());
                LOGGER.log(Level.FINEST, exception.getMessage(), exception);
                // Any failure in preparation finishes the run at once: the audit is closed, the
                // mail is sent and totalJobSize is zeroed so the daemon sees the input as
                // completed.
                postProcessForResMap(bpcDetails);
            }
        }

        /**
         * Copies the sync lists and counts onto the details object, closes the task audit and
         * mails the summary in the background. It then zeroes totalJobSize; it can be reached from
         * the fallback consumer or from a failed prepareForList.
         */
        private void postProcessForResMap(BulkPasswordChangeDetails bulkPasswordChangeDetails) {
            try {
                LOGGER.log(Level.FINEST, "Inside fallback postProcessForResMap");
                bulkPasswordChangeDetails.setResIdListWithSync(resIdListWithSync);
                bulkPasswordChangeDetails.setResIdListWithoutSync(resIdListWithoutSync);
                Date endTime = Calendar.getInstance().getTime();
                bulkPasswordChangeDetails.setEndTime(endTime);
                bulkPasswordChangeDetails.setAccountIdCount(accountIdCount);
                bulkPasswordChangeDetails.setUpdatedPasswordCount(updatedPasswordCount);
                Long createdTaskId = bulkPasswordChangeDetails.getCreatedTaskAuditId();

                // The audit id is set only by feedDataToQueue, so an input built with details
                // lacking an id skips the audit finish but still sends mail.
                if (createdTaskId != null) {
                    LOGGER.log(Level.FINEST, "Created Task Audit Id for postProcessForResList : {0}", new Object[]{createdTaskId});
                    AuditUtils.taskAudit_Finish(createdTaskId, I18NUtil.getMsg("java.LDAPUserSyncTask.Success"), AuditConstants.bulkPasswordReset, AuditConstants.passwordResetSchedule, MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Bulk_Password_Reset"));
                }
                // Copy held for the lambda, which needs an effectively final reference.
                BulkPasswordChangeDetails finalBulkPasswordChangeDetails = bulkPasswordChangeDetails;
                // The mail is sent on a named single-thread executor so postProcessForResMap does
                // not wait on it; failures there are logged at INFO and do not reach the outer
                // catch.
                PasstrixliteUtil.getThreadsApi().getExecutorService(1, "Bulk_Group_PasswordReset_Executor").submit(()->{
                    try{
                        // Runs the notification in the organisation resolved from the run's
                        // instance id.
                        OrganizationUtil.doThisForGivenOrg(orgArgs -> {
                            BulkPasswordChangeUtil.sendEmailNotification(finalBulkPasswordChangeDetails);
                            return null;
                        },MSPUtil.getOrgIdForGivenId(finalBulkPasswordChangeDetails.getInstanceId()));
                    }
                    catch(Exception exception){
                        LOGGER.log(Level.INFO, exception.getMessage());
                    }
                });
                // After this, isBothListEqual compares completedJobs with 0, which marks the whole
                // input completed.
                totalJobSize.set(0);

            } catch (Exception exception) {
                LOGGER.log(Level.INFO, exception.getMessage());
                LOGGER.log(Level.FINEST, exception.getMessage(), exception);
            }
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public boolean isCompleted() {
            // Locks on this input object while comparing completedJobs with totalJobSize.
            synchronized (this) {
                if (isBothListEqual()) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        private boolean isBothListEqual() {
            return completedJobs.size() == totalJobSize.intValue();
        }

        @Override
        public Iterator<GroupResourceAccountResetData> getSubJobsData() {
            return jobData.iterator();
        }

        @Override
        public long getSubJobsCount() {
            return jobData.size();
        }

        @Override
        public boolean isSubJobValid(GroupResourceAccountResetData accountId) {
            return true;
        }

        @Override
        public boolean isSubJobCompleted(GroupResourceAccountResetData data) {
            return completedJobs.contains(data);
        }
    }

    private static final Logger LOG = Logger.getLogger(BulkGroupPasswordResetDaemon.class.getName());

    /**
     * Read once at class load with a default of 10. Byte.parseByte throws NumberFormatException
     * for text outside -128 to 127, which fails class initialisation; larger valid values are
     * capped at 30 below.
     */
    private static Byte threadCount = Byte.parseByte(PasstrixliteUtil.getSystemProperty("reset.group.ondemand.thread", "10"));

    static {
        if (threadCount > 30) {
            threadCount = 30;
        }
    }

    /**
     * The daemon creates runnables from this supplier and runs them with threadCount threads on
     * the reset bucket, using the fast-completion service type.
     */
    public static final DaemonService<GroupResetDaemonInputDataType<com.adventnet.passtrix.dto.GroupResourceAccountResetData>, com.adventnet.passtrix.dto.GroupResourceAccountResetData, DaemonService.DaemonRunnable<com.adventnet.passtrix.dto.GroupResourceAccountResetData>> SCHEDULED_PASSWORD_RESET_DAEMON = new DaemonService<GroupResetDaemonInputDataType<com.adventnet.passtrix.dto.GroupResourceAccountResetData>, com.adventnet.passtrix.dto.GroupResourceAccountResetData, DaemonService.DaemonRunnable<com.adventnet.passtrix.dto.GroupResourceAccountResetData>>(() -> new DaemonService.DaemonRunnable<com.adventnet.passtrix.dto.GroupResourceAccountResetData>() {
        @Override
        public void runDaemon() throws Exception {
            // data is the job dto the daemon assigns to this runnable; a null account list only
            // logs and counts nothing.
            List<Long> accountList = data.accountIdList;
            if (accountList == null) {
                log.log(Level.FINEST, "BulkGroupPasswordResetDaemon : accountList is empty");
            } else {
                for (Long accountId : accountList) {
                    // A failed account is logged and skipped, so the remaining accounts of the
                    // resource are still processed and the counter below still advances.
                    try {
                        resetPasswordForAccount(data.resourceId, null, accountId, null, data.userName, data.ipAddress, data.newPassword, data.remote, data.unique, data.resetReason, data.pviewStatus, data.bpcDetails);
                    } catch (Exception exception) {
                        LOGGER.log(Level.INFO, exception.getMessage());
                        LOGGER.log(Level.FINEST, exception.getMessage(), exception);
                    }
                    // Counted for every account, failed or not. Each time isCompletedInPAM reports
                    // true after an increment, the details are handed to the schedule fallback
                    // handler together with the runner.
                    data.fallbackRunner.completedJobsInPAM.incrementAndGet();
                    if (data.fallbackRunner.isCompletedInPAM()) {
                        ScheduleResetFallbackHandler.getInstance(data.bpcDetails.getInstanceId()).insertBpcDetailsFromPam(data.bpcDetails, data.fallbackRunner);
                    }
                }
            }
        }

        // The returned message is ignored by runDaemon; all results are written into bpcDetails:
        // the reset list, triggered accounts, failed accounts with messages, and the message map.
        private String resetPasswordForAccount(Long resourceId, String resourceName, Long accountId, String accountName, String userName, String ipAddress, String newPassword, boolean remote, boolean unique, String resetReason, String pviewStatus, BulkPasswordChangeDetails bpcDetails) throws Exception {

            // Puts the task audit ids in thread-local variables so audit records written during
            // the reset can be tied to this run's task audit.
            PMPThreadLocal.setCustomVariablesElement("TASKAUDITID", String.valueOf(bpcDetails.getCreatedTaskAuditId()));
            PMPThreadLocal.setCustomVariablesElement("TASKAUDITTABLEID", String.valueOf(AuditUtils.AuditTableId.PTRX_TASKAUDIT.getTableId()));
            // The details' own list is changed in place and then set back after each successful
            // reset.
            ArrayList updatedPasswords = bpcDetails.getPasswordResetList();

            Long schUserId = bpcDetails.getLoginUserId();
            String errorMessage = "SUCCESS";
            HashMap messageHash = bpcDetails.getMessageHashMap();

            if (resourceName == null) {
                resourceName = PersistenceHandler.getResourceName(resourceId);
            }
            bpcDetails.setResourceName(resourceId, resourceName);

            if (accountName == null) {
                accountName = PMPUtils.getAccountName(accountId);
            }
            bpcDetails.setAccountName(accountId, accountName);

            Long passwdId = PersistenceHandler.getPasswordId(accountId);
            Long accPolicyId = ResourceUtils.getAccountPolicyId(accountId);

            // unique passwords are generated per account from its policy, a common password is validated against it
            if (unique) {
                newPassword = PasswordGenerator.generatePassword(accPolicyId);
            } else {
                // A rejected common password is written to the resource audit and password
                // history, then returned early, without entering the failed-account lists or the
                // message map.
                String status = ClientUtil.validatePassword(newPassword, accPolicyId, accountName, accountId);
                if (!"SUCCESS".equals(status)) {
                    DataObject auditDO = PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordChangeFailed, status, null, null, 1);
                    AutoLogonHelperUtil.updatePasswordHistory(newPassword, resourceId, accountId, status, userName, ipAddress, new Long(-4), auditDO);
                    return status;
                }
            }
            // Checks whether the scheduling user may change this password now; each of the four
            // blocking states maps to a localised reason, and any other status allows the change.
            int status = AccessControlUtils.isChangePasswordAllowed(passwdId, schUserId);
            boolean isAccessAllowed = false;
            String message = null;
            if (status == AccessControlUtils.AccessControlState.RAISE_REQUEST.stateIndentificationNumber) {
                message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Make_a_request_to_administrator");
            } else if (status == AccessControlUtils.AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber) {
                message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Administrators_yet_to_approve_your");
            } else if (status == AccessControlUtils.AccessControlState.CHECKOUT_PASSWORD.stateIndentificationNumber) {
                message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.You_are_yet_to_checkout");
            } else if (status == AccessControlUtils.AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber) {
                message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Password_is_currently_being_used");
            } else {
                isAccessAllowed = true;
            }

            // Remote branch: SUCCESS adds the account to the reset list, AGENT_SUCCESS records it
            // as triggered, and anything else, including a blocked access message, records it as
            // failed. Every outcome is also stored in the message map.
            if (remote) {
                if (isAccessAllowed) {
                    try {
                        // The remote call passes "on" and the instance id, unlike the non-remote
                        // call below.
                        errorMessage = ChangePassword.ChangeRemotePassword(resourceName, accountName, newPassword, resetReason, "on", userName, ipAddress, pviewStatus, null, bpcDetails.getInstanceId());
                    } catch (Exception aex) {
                        log.log(Level.SEVERE, "Exception occurred while performing resetPasswordForAccount in Bulk for account : " + accountId + " Message : " + aex.getMessage());
                        errorMessage = "FAILURE";
                    }
                } else {
                    errorMessage = message;
                }
                if (errorMessage != null && "SUCCESS".equals(errorMessage)) {
                    updatedPasswords.add(accountId);
                    bpcDetails.setPasswordResetList(updatedPasswords);
                } else if (errorMessage != null && "AGENT_SUCCESS".equals(errorMessage)) {
                    bpcDetails.addTriggeredAccountd(accountId, resourceId);
                } else {
                    // An AGENT_DROPPED result is replaced with a readable message naming the
                    // resource before it is stored as the failure reason.
                    if ("AGENT_DROPPED".equals(errorMessage)) {
                        errorMessage = "Trying to use Agent Mode : <br>1. Agent not actively running in " + resourceName;
                    }
                    bpcDetails.addFailedAccounts(accountId, resourceId);
                    bpcDetails.addFailedMessages(accountId, errorMessage);
                }
                messageHash.put(accountId, errorMessage);
            } else {
                // Local branch: any call that returns without throwing counts as updated, whatever
                // string it returns, and nothing is put in the message map.
                if (isAccessAllowed) {
                    try {
                        errorMessage = ChangePassword.ChangeRemotePassword(resourceName, accountName, newPassword, resetReason, null, userName, ipAddress, pviewStatus);
                        updatedPasswords.add(accountId);
                        bpcDetails.setPasswordResetList(updatedPasswords);
                    } catch (Exception aex) {
                        log.log(Level.SEVERE, "Exception occurred while performing resetPasswordForAccount in Bulk for account : " + accountId + " Message : " + aex.getMessage());
                        errorMessage = "FAILURE";
                        bpcDetails.addFailedAccounts(accountId, resourceId);
                        bpcDetails.addFailedMessages(accountId, errorMessage);
                    }
                } else {
                    errorMessage = message;
                    bpcDetails.addFailedAccounts(accountId, resourceId);
                    bpcDetails.addFailedMessages(accountId, errorMessage);
                }

            }
            return errorMessage;
        }
    }, threadCount, GeneralConstants.RESET_BUCKET, DaemonService.ServiceType.PRIORITY_FOR_FAST_COMPLETION, Boolean.TRUE);
    /**
     * A Thread can be started only once, so reInitializeIfDead replaces this field with a new
     * Thread over the same daemon after it ends.
     */
    public static Thread scheduledPasswordResetDaemonThread = new Thread(SCHEDULED_PASSWORD_RESET_DAEMON, BulkGroupPasswordResetDaemon.class.getSimpleName());

    /**
     * reinitialize the daemon if it is dead
     */
    public synchronized static void reInitializeIfDead() {
        // Replaces the thread when it has ended or carries the interrupt flag; a thread that is
        // alive and not interrupted is kept.
        if (scheduledPasswordResetDaemonThread.isInterrupted() || Thread.State.TERMINATED.equals(scheduledPasswordResetDaemonThread.getState())) {
            LOG.finest("scheduledPasswordResetDaemon interrupted and so reinitialize");
            scheduledPasswordResetDaemonThread = new Thread(SCHEDULED_PASSWORD_RESET_DAEMON, BulkGroupPasswordResetDaemon.class.getSimpleName());
        }
    }

    /**
     * Starts the daemon.
     */
    public synchronized static void start() {
        // Editions without scheduled password reset interrupt any existing thread and return
        // without starting one.
        if (!Roles.FeatureRole.get("PasswordReset_Schedule").isEditionSupported()) {
            LOG.finest("BulkGroupPasswordResetDaemon not supported by edition");
            if (scheduledPasswordResetDaemonThread != null) {
                scheduledPasswordResetDaemonThread.interrupt();
            }
            return;
        }
        LOG.finest("BulkGroupPasswordResetDaemon start invoked");
        reInitializeIfDead();
        // An already-alive thread is left running. If start throws IllegalThreadStateException,
        // the thread is only replaced when it has ended, and a later start call is needed to run
        // it.
        if (!scheduledPasswordResetDaemonThread.isAlive()) {
            LOG.finest("BulkGroupPasswordResetDaemon is not alive and so starting the thread");
            try {
                scheduledPasswordResetDaemonThread.start();
            } catch (IllegalThreadStateException itse) {
                LOG.log(Level.SEVERE, "illegal state {0}", new String[]{String.valueOf(scheduledPasswordResetDaemonThread.getState())});
                reInitializeIfDead();
            }
        }
    }

    /**
     * Starts a task audit and adds the accounts of accIdHashMap to the daemon queue.
     *
     * @throws DataAccessException
     */

    public static void feedDataToQueue(HashMap accIdHashMap, String unique, String newPassword, String resetReason, String remote, String loginUserName, Long loginUserId, String ipAddr, String pviewStatus, BulkPasswordChangeDetails bpcDetails) throws DataAccessException {
        // A null or empty map neither opens an audit nor queues anything.
        if (accIdHashMap == null || accIdHashMap.isEmpty()) {
            LOG.info("accIdHashMap is empty and so not adding to queue. Doing nothing");
        } else {
            // The audit is opened before the input is built because the constructor uses the audit
            // id to register the fallback handlers, and postProcessForResMap uses it to finish the
            // audit.
            Long createdTaskId = AuditUtils.taskAudit_Start(AuditConstants.bulkPasswordReset, loginUserName, AuditConstants.bulkPasswordReset, MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Bulk_Password_Reset"));
            LOG.log(Level.FINEST, "Bulk Reset Acc Feed To Queue : {0}", new Object[]{createdTaskId});
            bpcDetails.setCreatedTaskAuditId(createdTaskId);
            ScheduleUtiles.storeTaskAuditRelatedValues(bpcDetails.getInstanceId(), bpcDetails.getCreatedTaskAuditId(), AuditUtils.AuditTableId.PTRX_TASKAUDIT.getTableId());
            // The constructor does all preparation, including the gateway dispatch, on the
            // caller's thread before the input reaches the queue.
            SCHEDULED_PASSWORD_RESET_DAEMON.addToQueue(new GroupResetDaemonInputDataType<>(accIdHashMap, unique, newPassword, resetReason, remote, loginUserName, loginUserId, ipAddr, pviewStatus, bpcDetails));
            LOG.log(Level.FINEST, "Bulk Group Reset - Waiting queue size after adding: {0} | Class: {1} | InstanceId: {2}", new Object[]{SCHEDULED_PASSWORD_RESET_DAEMON.getWaitingQueueSize(), BulkGroupPasswordResetDaemon.class.getSimpleName(), bpcDetails.getInstanceId()});
        }
    }

}
