/*
 * Selects accounts whose passwords should be checked, either across all resources or within one
 * resource group, and hands them to a verification daemon. Each outcome is then written to
 * Ptrx_Account and the audit trail, and a final step records group-level success and sends the
 * report. updatePasswordSynchronizationStatus is the entry point: it gathers VerifyPasswordData
 * through the global or group query method, starts the scheduled or on-demand daemon and the
 * fallback daemon, then feeds the queue. verifyPasswordGlobalUpdation handles one queued batch by
 * its sync status. A shared PasswordVerificationDetails carries the total job count, the group
 * account lists and the valid and invalid ids from that step to the group updation and
 * post-process methods at the end.
 */
package com.adventnet.passtrix.verifypassword;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.dto.verify.PMPBatchFallBackRunner;
import com.adventnet.passtrix.dto.verify.VerifyPasswordData;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.fw.thread.daemon.impl.verify.OnDemandPasswordVerificationDaemon;
import com.adventnet.passtrix.fw.thread.daemon.impl.verify.ScheduledPasswordVerificationDaemon;
import com.adventnet.passtrix.fw.thread.daemon.impl.verify.fallback.PasswordSyncFallbackDaemon;
import com.adventnet.passtrix.fw.thread.daemon.impl.verify.fallback.ScheduleVerifyFallbackHandler;
import com.adventnet.passtrix.resourcegroup.ResourceGroupUtil;
import com.adventnet.passtrix.tasks.PasswordActionNotify;
import com.adventnet.passtrix.tasks.ResGrpDemandCheckTask;
import com.adventnet.passtrix.verifypassword.PasswordVerificationDetails.INTEGRITYCHECKSCHEDULETYPE;
import com.adventnet.passtrix.verifypassword.PasswordVerificationDetails.PASSWORDSYNCSTATUS;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class PasswordVerificationUtil {

    /**
     * Instance logger, so each PasswordVerificationUtil logs through its own reference; every
     * method here reports counts and swallowed exceptions through it.
     */
    private Logger logger = Logger.getLogger(PasswordVerificationUtil.class.getName());


    /**
     * The system property is read in minutes and converted once, at class initialization, to
     * milliseconds. For example, 30 gives 30 * 60 * 1000 = 1,800,000 ms. The default "0" gives 0,
     * so the cutoff used by the group query is simply the current time. A non-numeric value makes
     * Long.parseLong throw while the class is being initialized.
     */
    private static final Long GROUP_PASSWORD_VERIFY_EXCLUDED_TIME = Long.parseLong(PasstrixliteUtil.getSystemProperty("password.verify.group.level.skip.interval.in.mins", String.valueOf(0))) * 60 * 1000;

    /**
     * Same minutes-to-milliseconds conversion as the group interval, but used against
     * LASTSYNCUPDATEDTIME in the scheduled global query.
     */
    private static final Long GLOBAL_PASSWORD_VERIFY_EXCLUDED_TIME =  Long.parseLong(PasstrixliteUtil.getSystemProperty("password.verify.global.level.skip.interval.in.mins", String.valueOf(0))) * 60 * 1000;

    /**
     * Builds the global work list in two parts. Accounts on non-certificate resources that pass
     * the time filter are added with the "YetToVerified" label. Whatever
     * getAccountsNotBelongingToCriteria returns for the unfiltered base query is added with the
     * "Verified" label. It also sets the total job count from a separate count query before the
     * list is built.
     */
    public ArrayList<VerifyPasswordData> getPasswordVerificationDataForGlobalLevel(PasswordVerificationDetails pwdVerifyDetails) throws Exception {
        ArrayList<VerifyPasswordData> verifyPasswordDataList = new ArrayList<VerifyPasswordData>();
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_Account"));
        queryImpl.addSelectColumn(new Column ("Ptrx_Account","ACCOUNTID"));
        queryImpl.addSelectColumn(new Column ("Ptrx_Account","RESOURCEID"));
        queryImpl.addSelectColumn(new Column ("Ptrx_Account","PASSWRDSYNCSTATUS"));

        queryImpl.addSelectColumn(new Column ("Ptrx_ResourceSystem","OSID"));
        queryImpl.addSelectColumn(new Column ("Ptrx_ResourceSystem","ISCERTIFICATE"));

        queryImpl.addSelectColumn(new Column ("Ptrx_ResourceSystemMembers","RESOURCEID"));
        queryImpl.addSelectColumn(new Column ("Ptrx_ResourceSystemMembers","OSID"));

        // Links each account to its resource's membership row, then to the resource system row
        // that carries the ISCERTIFICATE flag filtered on below.
        queryImpl.addJoin(new Join("Ptrx_Account","Ptrx_ResourceSystemMembers",new String[] {"RESOURCEID"},new String[]{"RESOURCEID"},2));
        queryImpl.addJoin(new Join("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystem",new String[] {"OSID"},new String[]{"OSID"},2));

        Criteria lastSyncUpdateTimeNullCrit = new Criteria(new Column ("Ptrx_Account","LASTSYNCUPDATEDTIME"),null,0);
        Criteria isNotCertCrit = new Criteria(new Column ("Ptrx_ResourceSystem","ISCERTIFICATE"),false,0);
        // The cutoff is now minus the global skip interval; with the default interval of 0 it is
        // the current time.
        Criteria lessThanSyncTimeCrit = new Criteria(new Column ("Ptrx_Account","LASTSYNCUPDATEDTIME"),new Timestamp(new Long(System.currentTimeMillis() - GLOBAL_PASSWORD_VERIFY_EXCLUDED_TIME).longValue()),7);

        // Only the clone is given criteria below, so queryImpl stays without criteria when it is
        // later passed to getAccountsNotBelongingToCriteria.
        SelectQueryImpl updateIntegStatQuery = (SelectQueryImpl) queryImpl.deepClone();

        // This sets the non-certificate criteria on the clone and counts the rows it returns. The
        // criteria set just below then replaces it, so the count covers all non-certificate
        // accounts, not only the time-filtered ones.
        setTotalJobCountForGlobalLevel (updateIntegStatQuery, isNotCertCrit, pwdVerifyDetails);
        logger.log(Level.INFO,"Setting Global Total Count : {0} ",new Object[]{pwdVerifyDetails.getTotalJobCount()});

        if(pwdVerifyDetails.getScheduleType().equalsIgnoreCase(INTEGRITYCHECKSCHEDULETYPE.GLOBALLEVEL.integrityCheckScheduleType)) {
            // scheduled job so filter records from last sync update time
            updateIntegStatQuery.setCriteria(isNotCertCrit.and(lastSyncUpdateTimeNullCrit.or(lessThanSyncTimeCrit)));
        } else {
            // on demand. so filter only non certificate resource accounts
            updateIntegStatQuery.setCriteria(isNotCertCrit);
        }

        DataObject dataObj = PersistenceHandler.persistence.get(updateIntegStatQuery);

        // When the filtered query returns no Ptrx_Account rows, only the "Verified" part from the
        // next step is added.
        if(dataObj.containsTable("Ptrx_Account")){
            verifyPasswordDataList.addAll(pwdVerifyDetails.segregateResourcesForVerifyPassword(dataObj, pwdVerifyDetails, "YetToVerified"));
        }
        verifyPasswordDataList.addAll(pwdVerifyDetails.getAccountsNotBelongingToCriteria(queryImpl,isNotCertCrit,pwdVerifyDetails, "Verified"));

        return verifyPasswordDataList;
    }


    /**
     * Returns an empty list when groupId is null or 0, or when the group has no resources.
     * Otherwise it queries the accounts on the group's resources. Matching rows are returned with
     * the "YetToVerified" label. Only when nothing matches are all of the group's accounts
     * returned with the "Verified" label instead.
     */
    public ArrayList<VerifyPasswordData> getVerificationDataForGroupLevel(Long groupId, PasswordVerificationDetails pwdVerifyDetails) throws Exception {
        ArrayList<VerifyPasswordData> verifyPasswordDataList = new ArrayList();
        DataObject dataObject = null;
        ArrayList resourceIds = new ArrayList();

        if(groupId != null && groupId != 0) {
            resourceIds = (ArrayList) ResourceGroupUtil.getResourceGroupResourceIds(groupId);

            if(resourceIds == null || resourceIds.isEmpty()) {
                return verifyPasswordDataList;
            }

            SelectQueryImpl query = new SelectQueryImpl(Table.getTable("Ptrx_Account"));
            query.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID"));
            query.addSelectColumn(Column.getColumn("Ptrx_Account", "RESOURCEID"));
            query.addSelectColumn(Column.getColumn("Ptrx_Account","PASSWRDSYNCSTATUS"));
            // Restricts the accounts to the group's resource ids gathered above.
            Criteria resourceIdsRangeCrit = new Criteria(Column.getColumn("Ptrx_Account","RESOURCEID"), resourceIds.toArray(),8);
            Criteria lastSyncSuccessTimeNullCrit = new Criteria(Column.getColumn("Ptrx_Account","LASTSYNCSUCCESSTIME"),null,0);
            // The cutoff is now minus the group skip interval. It is compared with
            // LASTSYNCSUCCESSTIME, which verifyPasswordGroupUpdation refreshes for valid accounts.
            Criteria lastSyncSuccessTimeLessThanCrit = new Criteria(Column.getColumn("Ptrx_Account","LASTSYNCSUCCESSTIME"),new Timestamp(new Long(System.currentTimeMillis() - GROUP_PASSWORD_VERIFY_EXCLUDED_TIME).longValue()),7);

            if(pwdVerifyDetails.getScheduleType().equalsIgnoreCase(INTEGRITYCHECKSCHEDULETYPE.GROUPLEVEL.integrityCheckScheduleType)) {
                // scheduled job so filter records from last sync success time
                query.setCriteria(resourceIdsRangeCrit.and(lastSyncSuccessTimeNullCrit.or(lastSyncSuccessTimeLessThanCrit)));
            } else {
                // On-demand group runs take every account on the group's resources, ignoring when
                // they last succeeded.
                query.setCriteria(resourceIdsRangeCrit);
            }

            dataObject = PersistenceHandler.persistence.get(query);

            if(!dataObject.isEmpty()){
                verifyPasswordDataList.addAll(pwdVerifyDetails.segregateResourcesForVerifyPassword(dataObject, pwdVerifyDetails, "YetToVerified"));
            } else{
                // The time filter is dropped, so the fallback covers all accounts of the group's
                // resources, and null is passed as the extra criteria.
                query.setCriteria(resourceIdsRangeCrit);
                verifyPasswordDataList.addAll(pwdVerifyDetails.getAccountsNotBelongingToCriteria(query,null,pwdVerifyDetails, "Verified"));
            }
        }
        return verifyPasswordDataList;
    }



    /**
     * Dispatches on the schedule type. Each case builds its list first, then starts the daemon.
     * setOrgProperties is applied to the fallback daemon before startDaemon, and the queue is fed
     * last, after both daemons are running. Schedule types other than the four cases do nothing.
     * Group cases with a null or 0 groupId log and return before any daemon is started.
     */
    public void updatePasswordSynchronizationStatus(INTEGRITYCHECKSCHEDULETYPE scheduleType,Long groupId, PasswordVerificationDetails pwdVerifyDetails) throws Exception{
        ArrayList<VerifyPasswordData> verifyPasswordDataList = null;



        switch (scheduleType) {

            case GLOBALLEVEL:
                verifyPasswordDataList = getPasswordVerificationDataForGlobalLevel(pwdVerifyDetails);
                // The global scheduled and group scheduled cases share
                // ScheduledPasswordVerificationDaemon; the two on-demand cases use
                // OnDemandPasswordVerificationDaemon.
                ScheduledPasswordVerificationDaemon.start();
                PasswordSyncFallbackDaemon.getInstance().setOrgProperties(pwdVerifyDetails.getInstanceId());
                PasswordSyncFallbackDaemon.getInstance().startDaemon(pwdVerifyDetails.getInstanceId());
                ScheduledPasswordVerificationDaemon.feedDataToQueue(verifyPasswordDataList,pwdVerifyDetails);
                break;
            case GLOBALLEVEL_ONDEMAND:
                verifyPasswordDataList = getPasswordVerificationDataForGlobalLevel(pwdVerifyDetails);
                OnDemandPasswordVerificationDaemon.start();
                PasswordSyncFallbackDaemon.getInstance().setOrgProperties(pwdVerifyDetails.getInstanceId());
                PasswordSyncFallbackDaemon.getInstance().startDaemon(pwdVerifyDetails.getInstanceId());
                OnDemandPasswordVerificationDaemon.feedDataToQueue(verifyPasswordDataList,pwdVerifyDetails);
                break;
            case GROUPLEVEL:
                if(groupId == null || groupId == 0) {
                    logger.log(Level.INFO,"Group id is null");
                    return;
                }

                boolean isCriteriaGroup  = PersistenceHandler.isCriteriaGroup(groupId);
                ArrayList<Long> accList = (ArrayList<Long>)ResourceGroupUtil.getResourceGroupAccountIds(groupId);
                // Drops null and zero ids before counting. For example, [5, null, 0, 9] becomes
                // [5, 9], and the total job count becomes 2.
                accList = accList.stream().filter(x -> x != null && x != 0).collect(Collectors.toCollection(ArrayList::new));

                // For group runs the total is the filtered group account count, not the number of
                // rows the later query returns.
                pwdVerifyDetails.setTotalJobCount((long) accList.size());

                logger.log(Level.INFO,"Setting Group Scheduled Total Count : {0} ",new Object[]{pwdVerifyDetails.getTotalJobCount()});
                // Criteria groups are also tagged "CriteriaGroup". Either way the account ids go
                // into the matching group-level list and into the yet-to-process ids that the
                // final group audit compares against.
                if(isCriteriaGroup){
                    pwdVerifyDetails.setGroupType ("CriteriaGroup");
                    pwdVerifyDetails.setCriteriaGroupLevelAccountsBasedOnCriteria(accList);
                    pwdVerifyDetails.addYetToProcessGroupAccountIds(accList);
                } else{
                    pwdVerifyDetails.setStaticGroupLevelAccountsBasedOnCriteria(accList);
                    pwdVerifyDetails.addYetToProcessGroupAccountIds(accList);
                }

                // Runs after the group account lists are stored on pwdVerifyDetails, so they are
                // in place before the daemon receives any data.
                verifyPasswordDataList = getVerificationDataForGroupLevel(groupId, pwdVerifyDetails);
                ScheduledPasswordVerificationDaemon.start();
                PasswordSyncFallbackDaemon.getInstance().setOrgProperties(pwdVerifyDetails.getInstanceId());
                PasswordSyncFallbackDaemon.getInstance().startDaemon(pwdVerifyDetails.getInstanceId());
                ScheduledPasswordVerificationDaemon.feedDataToQueue(verifyPasswordDataList,pwdVerifyDetails);
                break;
            case GROUPLEVEL_ONDEMAND:
                if(groupId == null || groupId == 0) {
                    logger.log(Level.INFO,"Group id is null");
                    return;
                }

                isCriteriaGroup  = PersistenceHandler.isCriteriaGroup(groupId);
                accList = (ArrayList<Long>)ResourceGroupUtil.getResourceGroupAccountIds(groupId);
                // Same null and zero filtering as the scheduled group case.
                accList = accList.stream().filter(x -> x != null && x != 0).collect(Collectors.toCollection(ArrayList::new));

                pwdVerifyDetails.setTotalJobCount((long) accList.size());

                logger.log(Level.INFO,"Setting Group OnDemand Total Count : {0} ",new Object[]{pwdVerifyDetails.getTotalJobCount()});
                if(isCriteriaGroup){
                    pwdVerifyDetails.setGroupType ("CriteriaGroup");
                    pwdVerifyDetails.setCriteriaGroupLevelAccountsBasedOnCriteria(accList);
                    pwdVerifyDetails.addYetToProcessGroupAccountIds(accList);
                } else{
                    pwdVerifyDetails.setStaticGroupLevelAccountsBasedOnCriteria(accList);
                    pwdVerifyDetails.addYetToProcessGroupAccountIds(accList);
                }

                verifyPasswordDataList = getVerificationDataForGroupLevel(groupId, pwdVerifyDetails);
                OnDemandPasswordVerificationDaemon.start();
                PasswordSyncFallbackDaemon.getInstance().setOrgProperties(pwdVerifyDetails.getInstanceId());
                PasswordSyncFallbackDaemon.getInstance().startDaemon(pwdVerifyDetails.getInstanceId());
                OnDemandPasswordVerificationDaemon.feedDataToQueue(verifyPasswordDataList,pwdVerifyDetails);
                break;
        }
    }

    /**
     * Intersects the resource's accounts with the criteria group's matched accounts. For example,
     * resource accounts [1, 2, 3] and criteria accounts [2, 3, 7] give [2, 3]. A null or empty
     * resource list is returned unchanged. retainAll narrows the list returned by ResourceUtils in
     * place.
     */
    public ArrayList<Long> getCriteriaGroupAccsMatchedWithCriteria(Long resId,PasswordVerificationDetails pswdVerifyDetails) throws DataAccessException{
        ArrayList<Long> resourceOverallAccIds = (ArrayList<Long>)ResourceUtils.getAccountIdsBelongingToResource(resId);
        ArrayList<Long> criteriaMatchedGroupAccIds = pswdVerifyDetails.getCriteriaGroupLevelAccounts();
        if(resourceOverallAccIds != null && resourceOverallAccIds.size()>0){
            resourceOverallAccIds.retainAll(criteriaMatchedGroupAccIds);
        }
        return resourceOverallAccIds;
    }

    /**
     * Handles one batch of accounts for a single resource. TWOWAYAGENT accounts are checked
     * through the agent, and VERIFYSYNCHRONIZATION accounts through the remote-connection and sync
     * checks. Any other status is stored and audited as-is, and its ids are added to the overall
     * invalid ids.
     */
    public void verifyPasswordGlobalUpdation(VerifyPasswordData data) throws Exception {
        String passwordSyncStatus = data.passwordSyncStatus;
        PasswordVerificationDetails pwdVerifyDetails = data.pwdVerifyDetails;
        Long resourceId = data.resourceId;
        ArrayList<Long> accountIdList = data.accountIdList;

        String createdByUserAuditName = pwdVerifyDetails.getCreatedByUserName();

        // A ONEWAYAGENT batch matches neither of the branches below. After the agent notification
        // it also reaches the final else, so its ids are stored with that status and counted as
        // invalid.
        if(passwordSyncStatus.equalsIgnoreCase(PASSWORDSYNCSTATUS.ONEWAYAGENT.passwordSyncStatus)) {
            PMPNotificationUtils.initiateNotifyAgentOperation(accountIdList,createdByUserAuditName);
        }

        if(passwordSyncStatus.equalsIgnoreCase(PASSWORDSYNCSTATUS.TWOWAYAGENT.passwordSyncStatus)) {
            verifyTwoAgentAccountIds(accountIdList,resourceId,data.pwdVerifyDetails);
        } else if(passwordSyncStatus.equalsIgnoreCase(PASSWORDSYNCSTATUS.VERIFYSYNCHRONIZATION.passwordSyncStatus)) {
            verifySynchronizationAccountIds(accountIdList,data.pwdVerifyDetails);
        } else {
            updatePasswordSyncStatus(accountIdList, pwdVerifyDetails, passwordSyncStatus);
            passwordVerificationAudit(accountIdList, pwdVerifyDetails, passwordSyncStatus);
            pwdVerifyDetails.setOverAllInValidAccIds(accountIdList);
        }
    }

    /**
     * Sorts each account into valid, not-in-sync or no-connection. It audits each account as it
     * goes, then writes one status update per non-empty bucket. Fail counts are raised only for
     * group-level runs, and only for accounts that are not valid.
     */
    private void verifySynchronizationAccountIds(ArrayList<Long> accountIdList, PasswordVerificationDetails pwdVerifyDetails) throws Exception{
        String createdByUserAuditName = pwdVerifyDetails.getCreatedByUserName();
        ArrayList<Long> syncSupportedAccIds = new ArrayList<Long>();
        ArrayList<Long> notInSyncAccIds = new ArrayList<Long>();
        ArrayList<Long> noConnectionAccIds = new ArrayList<Long>();
        boolean isScheduleFromGroup = false;

        // Both scheduled and on-demand group types count as group runs here.
        if(pwdVerifyDetails.getScheduleType().equalsIgnoreCase(INTEGRITYCHECKSCHEDULETYPE.GROUPLEVEL.integrityCheckScheduleType) || pwdVerifyDetails.getScheduleType().equalsIgnoreCase(INTEGRITYCHECKSCHEDULETYPE.GROUPLEVEL_ONDEMAND.integrityCheckScheduleType)){
            isScheduleFromGroup = true;
        }
        for(Long accId: accountIdList) {
            boolean isAccountRemotelyConnected = PasswordActionNotify.isAccountConnectedRemotely(accId);
            if(isAccountRemotelyConnected) {
                boolean isAccInSync = PMPNotificationUtils.isAccountSync(accId);
                if(isAccInSync) {
                    syncSupportedAccIds.add(accId);
                    ResourceUtils.verifyPasswordAudit(accId, createdByUserAuditName,PASSWORDSYNCSTATUS.VALID.passwordSyncStatus, "localhost",pwdVerifyDetails);
                } else {
                    if(isScheduleFromGroup){
                        ResourceUtils.updateSyncFailCount(accId);
                    }
                    ResourceUtils.verifyPasswordAudit(accId, createdByUserAuditName, PASSWORDSYNCSTATUS.INVALID.passwordSyncStatus, "localhost",pwdVerifyDetails);
                    notInSyncAccIds.add(accId);
                }
            } else {
                if(isScheduleFromGroup){
                    ResourceUtils.updateSyncFailCount(accId);
                }
                ResourceUtils.verifyPasswordAudit(accId, createdByUserAuditName, PASSWORDSYNCSTATUS.NOCONNECTION.passwordSyncStatus, "localhost",pwdVerifyDetails);
                noConnectionAccIds.add(accId);
            }
        }

        // Empty buckets are skipped, so no update runs with an empty id list.
        if(!syncSupportedAccIds.isEmpty()) {
            updatePasswordSyncStatus(syncSupportedAccIds, pwdVerifyDetails, PASSWORDSYNCSTATUS.VALID.passwordSyncStatus);
            pwdVerifyDetails.setOverAllValidAccIds(syncSupportedAccIds);
        }
        if(!notInSyncAccIds.isEmpty()) {
            updatePasswordSyncStatus(notInSyncAccIds, pwdVerifyDetails, PASSWORDSYNCSTATUS.INVALID.passwordSyncStatus);
            pwdVerifyDetails.setOverAllInValidAccIds(notInSyncAccIds);
        }
        if(!noConnectionAccIds.isEmpty()) {
            updatePasswordSyncStatus(noConnectionAccIds, pwdVerifyDetails, PASSWORDSYNCSTATUS.NOCONNECTION.passwordSyncStatus);
            pwdVerifyDetails.setOverAllInValidAccIds(noConnectionAccIds);
        }
    }

    /**
     * Reads each account's login name and stored password, decrypts the password and asks the
     * resource's agent whether it is in sync. The answer "1" means not in sync, "2" means no
     * connection, and any other answer, including null, means valid. As in the synchronization
     * check, statuses are written per bucket after the loop.
     */
    private void verifyTwoAgentAccountIds(ArrayList<Long> accountIdList,Long resourceId,PasswordVerificationDetails pwdVerifyDetails) throws Exception {
        String createdByUserAuditName = pwdVerifyDetails.getCreatedByUserName();

        ArrayList<Long> noConnectionAccIds = new ArrayList<>();
        ArrayList<Long> notInSyncAccIds = new ArrayList<>();
        ArrayList<Long> syncSupportedAccIds = new ArrayList<>();
        boolean isScheduleFromGroup = false;

        if(pwdVerifyDetails.getScheduleType().equalsIgnoreCase(INTEGRITYCHECKSCHEDULETYPE.GROUPLEVEL.integrityCheckScheduleType) || pwdVerifyDetails.getScheduleType().equalsIgnoreCase(INTEGRITYCHECKSCHEDULETYPE.GROUPLEVEL_ONDEMAND.integrityCheckScheduleType)){
            isScheduleFromGroup = true;
        }
        for(Long accId: accountIdList) {
            // If either table is absent, account or pass stays null and is still passed to the
            // agent check.
            DataObject accData = PersistenceHandler.getPassWordDetails(accId);
            String account = null;
            String pass = null;
            if(accData.containsTable("Ptrx_Account")){
                Row accDataRow = accData.getFirstRow("Ptrx_Account");
                account = (String)accDataRow.get("LOGINNAME");
            }

            if(accData.containsTable("Ptrx_PassBasedAuthen")){
                Row passRow = accData.getFirstRow("Ptrx_PassBasedAuthen");
                pass = (String) passRow.get("PASSWORD");
                //need to decrypt password
                pass = PMPAPI.getInstance().getPMPED().decryptPassword(pass);
            }

            // The DNS name and agent port depend only on resourceId, yet they are looked up again
            // for every account.
            String dnsName = PersistenceHandler.getDNSName(resourceId);
            String AgentPort = PersistenceHandler.getAgentPort(dnsName, null, resourceId);

            // When no agent port is found, the account is skipped entirely: no audit, no status
            // update, and it lands in no bucket.
            if(AgentPort!= null){
                String result = PMPNotificationUtils.checkSyncViaAgent(account, dnsName, pass);

                if("1".equals(result)){
                    notInSyncAccIds.add(accId);
                    if(isScheduleFromGroup){
                        ResourceUtils.updateSyncFailCount(accId);
                    }
                    ResourceUtils.verifyPasswordAudit(accId, createdByUserAuditName, PASSWORDSYNCSTATUS.INVALID.passwordSyncStatus, "localhost",pwdVerifyDetails);
                } else if ("2".equals(result)){
                    noConnectionAccIds.add(accId);
                    if(isScheduleFromGroup){
                        ResourceUtils.updateSyncFailCount(accId);
                    }
                    ResourceUtils.verifyPasswordAudit(accId, createdByUserAuditName, PASSWORDSYNCSTATUS.NOCONNECTION.passwordSyncStatus, "localhost",pwdVerifyDetails);
                } else {
                    syncSupportedAccIds.add(accId);
                    ResourceUtils.verifyPasswordAudit(accId, createdByUserAuditName, PASSWORDSYNCSTATUS.VALID.passwordSyncStatus, "localhost",pwdVerifyDetails);
                }
            }
        }

        if(!noConnectionAccIds.isEmpty()) {
            updatePasswordSyncStatus(noConnectionAccIds, pwdVerifyDetails, PASSWORDSYNCSTATUS.NOCONNECTION.passwordSyncStatus);
            pwdVerifyDetails.setOverAllInValidAccIds(noConnectionAccIds);
        }
        if(!notInSyncAccIds.isEmpty()) {
            updatePasswordSyncStatus(notInSyncAccIds, pwdVerifyDetails, PASSWORDSYNCSTATUS.INVALID.passwordSyncStatus);
            pwdVerifyDetails.setOverAllInValidAccIds(notInSyncAccIds);
        }
        if(!syncSupportedAccIds.isEmpty()) {
            updatePasswordSyncStatus(syncSupportedAccIds, pwdVerifyDetails, PASSWORDSYNCSTATUS.VALID.passwordSyncStatus);
            pwdVerifyDetails.setOverAllValidAccIds(syncSupportedAccIds);
        }
    }

    /**
     * Writes one audit entry per account id, all with the same status, the run's creator name and
     * the host "localhost".
     */
    public void passwordVerificationAudit(List accIdList, PasswordVerificationDetails pswdVerifyDetails, String  pswdSyncStatus) throws Exception {
        String createdByUserAuditName = pswdVerifyDetails.getCreatedByUserName();

        for(int i=0;i<accIdList.size();i++) {
            ResourceUtils.verifyPasswordAudit((Long)accIdList.get(i), createdByUserAuditName,pswdSyncStatus, "localhost",pswdVerifyDetails);
        }
    }

    /**
     * One update sets the same status on every listed account and stamps LASTSYNCUPDATEDTIME with
     * the current time. That timestamp is what the scheduled global query compares against the
     * skip cutoff on the next run.
     */
    private void updatePasswordSyncStatus(List accountIdList,PasswordVerificationDetails pwdVerifyDetails, String passwordSyncStatus) throws DataAccessException {
        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Account");
        Criteria accountIdCriteria = new Criteria (new Column("Ptrx_Account", "ACCOUNTID") , accountIdList.toArray() , 8 );
        query.setCriteria(accountIdCriteria);
        query.setUpdateColumn("PASSWRDSYNCSTATUS",passwordSyncStatus);
        query.setUpdateColumn("LASTSYNCUPDATEDTIME",new Timestamp(new Long(System.currentTimeMillis()).longValue()));
        PersistenceHandler.persistence.update(query);
    }

    @SuppressWarnings("rawtypes")
    public void verifyPasswordGroupUpdation(PasswordVerificationDetails pwdVerifyDetails) throws Exception {
        updateSyncStatusSucceedCountAndSuccessTime(pwdVerifyDetails.getOverAllValidAccIds());
        groupLevelAuditVerificationEntries(pwdVerifyDetails);
    }

    /**
     * Resets PASSWRDFAILCOUNT to 0 and stamps LASTSYNCSUCCESSTIME for the valid accounts, which
     * keeps them out of scheduled group runs until the group skip interval passes. An empty list
     * issues no update.
     */
    private void updateSyncStatusSucceedCountAndSuccessTime(ArrayList<Long> accountIdList) throws DataAccessException {
        if(accountIdList.size()>0){
            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Account");
            Criteria criteria = new Criteria(new Column("Ptrx_Account", "ACCOUNTID"), accountIdList.toArray(), 8);
            query.setUpdateColumn("PASSWRDFAILCOUNT", 0);
            query.setUpdateColumn("LASTSYNCSUCCESSTIME", new Timestamp(new Long(System.currentTimeMillis()).longValue()));
            query.setCriteria(criteria);
            PersistenceHandler.persistence.update(query);
        }
    }

    @SuppressWarnings("rawtypes")
    private void groupLevelAuditVerificationEntries(PasswordVerificationDetails pwdVerifyDetails) throws DataAccessException {
        ArrayList<Long> overallCriteriaGrpAccIds = pwdVerifyDetails.getCriteriaGroupLevelAccounts();
        logger.log(Level.FINEST,"Over All Criteria Grp Acc Ids : {0}",new Object[]{overallCriteriaGrpAccIds});
        ArrayList<Long> overallStaticGrpAccIds = pwdVerifyDetails.getStaticGroupLevelAccounts();
        logger.log(Level.FINEST,"Over All Static Grp Acc Ids : {0}",new Object[]{overallStaticGrpAccIds});

        ArrayList<Long> auditedCriteriaAccIds = pwdVerifyDetails.getAuditedCriteriaGrpAccIds();
        logger.log(Level.FINEST,"Audited Criteria Grp Acc Ids : {0}",new Object[]{auditedCriteriaAccIds});
        ArrayList<Long> auditedStaticAccIds = pwdVerifyDetails.getAuditedStaticGrpAccIds();
        logger.log(Level.FINEST,"Audited Static Grp Acc Ids : {0}",new Object[]{auditedStaticAccIds});

        // removeAll works directly on the list the getter returned.
        overallCriteriaGrpAccIds.removeAll(auditedCriteriaAccIds);
        logger.log(Level.FINEST,"Recorded Criteria Grp Acc Ids : {0}",new Object[]{overallCriteriaGrpAccIds});

        auditedAccountsDoesNotBelongingToCriteria(overallCriteriaGrpAccIds,pwdVerifyDetails);

        overallStaticGrpAccIds.removeAll(auditedStaticAccIds);
        logger.log(Level.FINEST,"Recorded Static Grp Acc Ids : {0}",new Object[]{overallStaticGrpAccIds});

        auditedAccountsDoesNotBelongingToCriteria(overallStaticGrpAccIds,pwdVerifyDetails);
    }


    /**
     * Reads the current PASSWRDSYNCSTATUS of each given account and writes one audit entry with
     * that status. A null or empty list returns before any query.
     */
    private void auditedAccountsDoesNotBelongingToCriteria(ArrayList<Long> auditedGrpAccIds, PasswordVerificationDetails pswdVerifyDetails) throws DataAccessException {

        if(auditedGrpAccIds == null || auditedGrpAccIds.isEmpty())
            return;

        String createdByUserAuditName = pswdVerifyDetails.getCreatedByUserName();

        SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_Account"));
        selectQuery.addSelectColumn(new Column("Ptrx_Account","ACCOUNTID"));
        selectQuery.addSelectColumn(new Column("Ptrx_Account","PASSWRDSYNCSTATUS"));
        Criteria criteria = new Criteria(new Column("Ptrx_Account","ACCOUNTID"),auditedGrpAccIds.toArray(),8);
        selectQuery.setCriteria(criteria);
        DataObject obj = PersistenceHandler.persistence.get(selectQuery);
        Iterator iterator = obj.getRows("Ptrx_Account");

        while(iterator.hasNext()) {

            Row row = (Row) iterator.next();
            Long accountId = (Long) row.get("ACCOUNTID");
            String pswdSyncStatus = (String) row.get("PASSWRDSYNCSTATUS");
            ResourceUtils.verifyPasswordAudit(accountId, createdByUserAuditName, pswdSyncStatus,"localhost",pswdVerifyDetails);

        }
    }

    /**
     * Closes the task audit only when a non-null, non-zero task id exists; the report mail is sent
     * in either case. Any exception is logged at INFO and swallowed, so callers never see a
     * failure here.
     */
    public void passwordVerificationPostProcessJob(PasswordVerificationDetails pwdVerifyDetails) {
        try {
            Long createdTaskId = pwdVerifyDetails.getCreatedRelatedAuditId();
            logger.log(Level.INFO,"Post process job for password verification for createdtaskid : {0} ",new Object[]{createdTaskId});
            if(createdTaskId!= null && createdTaskId != 0){
                AuditUtils.taskAudit_Finish (createdTaskId, I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success"), pwdVerifyDetails.getTaskName(), pwdVerifyDetails.getTaskName(), pwdVerifyDetails.getTaskName());
            }
            ResGrpDemandCheckTask.sendPasswordVerificationReportThroughMail(pwdVerifyDetails.getGroupId(),pwdVerifyDetails.getGroupName(),pwdVerifyDetails.getOwnerId(),pwdVerifyDetails.getScheduleType());
        } catch (Exception exception) {
            logger.log(Level.INFO, "Exception occured in postprocessjob");
            logger.log(Level.INFO, exception.getMessage());
        }
    }

    /**
     * Overwrites the query's criteria with the given one and sets the total job count to the
     * number of Ptrx_Account rows returned. If the table is absent, the count is left as it was.
     */
    public void setTotalJobCountForGlobalLevel(SelectQueryImpl impl,Criteria criteria,PasswordVerificationDetails pwdVerifyDetails) throws DataAccessException {
        impl.setCriteria(criteria);
        DataObject dataObject = PersistenceHandler.persistence.get(impl);
        if(dataObject.containsTable("Ptrx_Account")){
            pwdVerifyDetails.setTotalJobCount((long) dataObject.size("Ptrx_Account"));
        }
    }

    /**
     * Runs the final step once per fallback runner. The flag is set before any work, so an
     * exception leaves the runner marked done and no second call repeats the step. The method
     * locks this instance, not pswdVerifyUtil. Group updation runs only for GROUPLEVEL, not
     * GROUPLEVEL_ONDEMAND. This variant reports the runner's completed job count to
     * ScheduleVerifyFallbackHandler instead of running the post-process job.
     */
    public synchronized void postProcessPamAgCommonFallBack(PasswordVerificationUtil pswdVerifyUtil,PasswordVerificationDetails pwdVerifyDetails,PMPBatchFallBackRunner verifyPasswordFallBackRunner){
        logger.log(Level.INFO,"Going to execute post process PAM AG fallback");
        if(!verifyPasswordFallBackRunner.isFallbackDone.get()){
            try {
                verifyPasswordFallBackRunner.isFallbackDone.set(true);
                if (pwdVerifyDetails.getScheduleType().equalsIgnoreCase(INTEGRITYCHECKSCHEDULETYPE.GROUPLEVEL.integrityCheckScheduleType)) {
                    pswdVerifyUtil.verifyPasswordGroupUpdation(pwdVerifyDetails);
                }
                Long completedCount = verifyPasswordFallBackRunner.overallCompletedJobs.longValue();
                logger.log(Level.INFO,"Completed verification job count from PAM {0}",new Object[]{completedCount});
                ScheduleVerifyFallbackHandler.getInstance(pwdVerifyDetails.getInstanceId()).updatePasswordSyncDetails(pwdVerifyDetails.getInstanceId(),completedCount);
            } catch (Exception exception) {
                logger.log(Level.INFO, "Exception occurred while calling post process PAM AG fallback");
                logger.log(Level.INFO, exception.getMessage());
            }
        }
    }

    /**
     * Same once-only guard, lock and GROUPLEVEL-only group updation as the PAM AG variant, but
     * this one ends with passwordVerificationPostProcessJob, which closes the task audit and sends
     * the report mail.
     */
    public synchronized void postProcessPAMFallBack(PasswordVerificationUtil pswdVerifyUtil,PasswordVerificationDetails pwdVerifyDetails, PMPBatchFallBackRunner verifyPasswordFallBackRunner){
        logger.log(Level.INFO,"Going to execute post process PAM fallback");
        if(!verifyPasswordFallBackRunner.isFallbackDone.get()){
            try {
                verifyPasswordFallBackRunner.isFallbackDone.set(true);
                if (pwdVerifyDetails.getScheduleType().equalsIgnoreCase(INTEGRITYCHECKSCHEDULETYPE.GROUPLEVEL.integrityCheckScheduleType)) {
                    pswdVerifyUtil.verifyPasswordGroupUpdation(pwdVerifyDetails);
                }
                pswdVerifyUtil.passwordVerificationPostProcessJob(pwdVerifyDetails);
            } catch (Exception exception) {
                logger.log(Level.INFO, "Exception occurred while calling post process PAM fallback");
                logger.log(Level.INFO, exception.getMessage());
            }
        }
    }
}
