/*
 * Runs the scheduled password notification job for one task instance. It rebuilds the
 * Ptrx_DummyGroupNotification work table from the resource groups configured for expired, violated
 * and out-of-sync notices, then walks those groups to raise events, reset passwords where
 * configured and send mails. executePMPTask drives the whole flow in a fixed order: the work table
 * must be refilled before the per-group queries read it. Expiry and violation checks share one
 * loop per group. The out-of-sync pass first refreshes integrity status in batches and then sorts
 * each group's accounts by sync status. Under MSP the organization context lives in PMPThreadLocal
 * for the run and is cleared in the finally block, while the remaining overrides give PMPTask
 * fixed task metadata.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.EventLoggingUtils;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceTabHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.utils.PasswordRotationUtil;
import com.adventnet.passtrix.utils.QueryUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.mickey.api.CodeBlock;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public class PasswordNotificationTask extends PMPTask {

    private Logger log = Logger.getLogger(PasswordNotificationTask.class.getName());

    @Override
    public boolean executePMPTask(Long instanceId) throws Exception {
        log.log(Level.INFO, "Calling PasswordNotification Task .....");
        // One timestamp taken at the start is passed to every sendPasswordActionsMail call, so all
        // mails of this run carry the same start time.
        Long currentTime = System.currentTimeMillis();
        Timestamp startTime = new Timestamp(currentTime);
        QueryUtil quObj = new QueryUtil();
        try{
            if(instanceId != null) {
                // For MSP installs the thread is switched to a client view of the organization
                // that owns instanceId, so later lookups run in that organization; the finally
                // block clears these settings.
                if(MSPUtil.isMSPEnabled) {
                    Long orgId = MSPUtil.getOrgIdForGivenId(instanceId);
                    PMPThreadLocal.setIsClientCall("true");
                    PMPThreadLocal.setSkipOrganizationFilter("false");
                    PMPThreadLocal.setOrganization(orgId.toString());
                    PMPThreadLocal.setIsMSPUser("false");
                    PMPThreadLocal.setIsMSPAdmin("false");
                }
                // The shared-user setting and operator name are read once per run and reused for
                // every group's recipient lookup and password reset.
                String shareUserId = PMPNotificationUtils.getSharedUserFromTask(instanceId);
                String operatedName = PMPNotificationUtils.getOperatedNameFromTask(instanceId);
                // A group can appear in more than one of these lists, which is why they are merged
                // into a set before the work table is built.
                ArrayList<Long> grpIdListForExpiry = PMPNotificationUtils.getGrpIdsFromTask("PASS_EXPIRED");
                ArrayList<Long> grpIdListForViolation = PMPNotificationUtils.getGrpIdsFromTask("PASS_VIOLATED");
                ArrayList<Long> grpIdListForSync = PMPNotificationUtils.getGrpIdsFromTask("PASS_OUTOFSYNC");

                HashSet<Long> grpIdsSet = new HashSet<>();
                grpIdsSet.addAll(grpIdListForExpiry);
                grpIdsSet.addAll(grpIdListForViolation);
                grpIdsSet.addAll(grpIdListForSync);
                // With no groups there is nothing to notify, so the run ends with false before the
                // work table is touched.
                if(grpIdsSet.isEmpty()) {
                    log.log(Level.INFO, "grpIdsSet is ZERO. No resource group is configured for expired/violated/outofsync notification. Exiting method");
                    return false;
                }

                // Comma-joined ids, e.g. groups 4 and 9 give "4,9" in whatever order the HashSet
                // yields, are handed to getAccIdsOfGroups to build the insert.
                String resGroupIds = StringUtils.join(grpIdsSet, ',');

                // Refill the dummy notification table with the accounts of the configured groups
                try {
                    // Delete and insert run together in a new transaction; a failure in either
                    // ends the run with false, since every later query reads this table.
                    CodeBlock.newBlock().withNewTransaction().execute(() -> {
                        DeleteQuery deleteQuery = new DeleteQueryImpl("Ptrx_DummyGroupNotification");
                        Join join1 = new Join("Ptrx_DummyGroupNotification", "Ptrx_Account", new String[]{"ACCID"}, new String[]{"ACCOUNTID"}, 2);
                        deleteQuery.addJoin(join1);
                        PersistenceHandler.persistence.delete(deleteQuery);
                        InsertQueryImpl insertQuery = new InsertQueryImpl("Ptrx_DummyGroupNotification", ResourceTabHandler.getAccIdsOfGroups(resGroupIds));
                        PersistenceHandler.persistence.add(insertQuery);
                    });
                } catch (Exception exception){
                    log.log(Level.SEVERE,"Error while PasswordNotificationTask ",exception);
                    return false;
                }
                log.log(Level.INFO, "Going to call Expiry and violationcheck ....");
                // password expiry and violation check
                HashSet<Long> ExpVioGrpIdsSet = new HashSet<>();
                ExpVioGrpIdsSet.addAll(grpIdListForExpiry);
                ExpVioGrpIdsSet.addAll(grpIdListForViolation);

                Iterator<Long> setIt = ExpVioGrpIdsSet.iterator();
                while(setIt.hasNext()){
                    // Per-group state is created fresh each iteration, so recipients, messages and
                    // account lists never carry over from the previous group.
                    boolean isSendMail = true;
                    String message = null;
                    ArrayList<Long> expAccIds = new ArrayList<>();
                    ArrayList<Long> accIdsToExp = new ArrayList<>();
                    Long grpId = setIt.next();

                    ArrayList<Long> resGrpIdList = new ArrayList<>();
                    resGrpIdList.add(grpId);
                    Long userId = PMPNotificationUtils.getResGrpOwnerId(grpId); //getting Resgrpowner user id
                    // notifiedResGrpId starts empty, so the lookup below runs for every non-null
                    // group id; an empty result keeps resNotifyId empty, which skips both password
                    // resets.
                    ArrayList notifiedResGrpId = new ArrayList<>();
                    ArrayList resNotifyId = new ArrayList<>();

                    //Fetching if this resgrpid has some notifyusers configured for this grpid
                    if(grpId != null && notifiedResGrpId.isEmpty()){
                        notifiedResGrpId = PMPNotificationUtils.getNotifiedResGrpId(resGrpIdList);
                    }

                    // Reads the group's accounts from the work table joined to Ptrx_Account,
                    // sorted by resource id; the same DataObject feeds both the expiry and the
                    // violation check.
                    SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_DummyGroupNotification"));
                    Column column = new Column("Ptrx_Account", "ACCOUNTID");
                    queryImpl.addSelectColumn(column);
                    column = new Column("Ptrx_Account", "COMPLIANTSTATUS");
                    queryImpl.addSelectColumn(column);
                    column = new Column("Ptrx_Account", "COMPLIANTREASON");
                    queryImpl.addSelectColumn(column);
                    Column column1 = new Column("Ptrx_Account", "RESOURCEID");
                    queryImpl.addSelectColumn(column1);
                    Join join = new Join("Ptrx_DummyGroupNotification", "Ptrx_Account", new String[]{"ACCID"}, new String[]{"ACCOUNTID"}, 2);
                    queryImpl.addJoin(join);
                    Criteria criteria = new Criteria(new Column("Ptrx_DummyGroupNotification", "GRPID"), grpId, 0);
                    queryImpl.setCriteria(criteria);
                    queryImpl.addSortColumn(new SortColumn(column1, true));
                    DataObject obj = PersistenceHandler.persistence.get(queryImpl);
                    // Without a Ptrx_Account table the group had no matching accounts, so neither
                    // check runs for it.
                    if(obj.containsTable("Ptrx_Account")){
                        if(grpIdListForExpiry.contains(grpId)) {
                            // getExpAccountId returns the group's accounts split under the keys
                            // "Expired" and "ToBeExpired".
                            Map<String, ArrayList<Long>> finalList = PMPNotificationUtils.getExpAccountId(obj, grpId);
                            accIdsToExp = finalList.get("ToBeExpired");
                            expAccIds = finalList.get("Expired");
                            // Event, reset and mail happen only if at least one account falls in
                            // either list.
                            if (!expAccIds.isEmpty() || !accIdsToExp.isEmpty()) {
                                EventLoggingUtils.sendExpiryEvent(grpId, expAccIds, accIdsToExp);

                                if (!notifiedResGrpId.isEmpty()) {
                                    resNotifyId = PMPNotificationUtils.getResNotifiedID(notifiedResGrpId, "PASS_EXPIRED");
                                }

                                //Reset All Shared Passwords when expired -> configured
                                boolean expResetStat = false;
                                // The reset applies only when getNotifyUserStat reports true for
                                // "8", and then only to the accounts already in the "Expired"
                                // list, not the to-be-expired ones.
                                if (!resNotifyId.isEmpty()) {
                                    expResetStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "8");
                                }
                                if (expResetStat) {
                                    PasswordRotationDetails pwdDetails = new PasswordRotationDetails();

                                    Long genPassword = new Long(5);

                                    PasswordRotationUtil.resetPasswordForAccounts(pwdDetails, expAccIds, genPassword, StringUtils.EMPTY, true, 7, null, operatedName);
                                }

                                if(isSendMail){
                                    // Recipients come from the union of both lists, deduplicated
                                    // by the set; e.g. expired [1,2] and to-be-expired [2,3] give
                                    // shared users of accounts 1, 2 and 3, while the message still
                                    // receives the two lists separately.
                                    HashSet<Long> expAccIdsAll = new HashSet<>();
                                    expAccIdsAll.addAll(expAccIds);
                                    expAccIdsAll.addAll(accIdsToExp);
                                    ArrayList<Long> expAccIdsList = new ArrayList<>(expAccIdsAll);
                                    ArrayList accountSharedUsers = PMPReportUtils.getAccountSharedUserIds(expAccIdsList);
                                    ArrayList usersIdToNotify = PasswordActionNotify.getResourceGrpNotifiedUserIds(resNotifyId, "PASS_EXPIRED", shareUserId, accountSharedUsers, userId);
                                    ArrayList userMailId = PasswordActionNotify.getResourceGrpNotifyMailId(resGrpIdList, resNotifyId);
                                    message = PMPNotificationUtils.exMailMessage(expAccIds, grpId, accIdsToExp);
                                    PMPNotificationUtils.sendPasswordActionsMail(userMailId, usersIdToNotify, message, userId, "PASS_EXPIRED", instanceId, startTime);
                                }
                            }
                        }

                        if(grpIdListForViolation.contains(grpId)) {
                            // The map's keys are the violated account ids; the whole map is passed
                            // to the event and to the mail message.
                            HashMap violatedAccountMap = PMPNotificationUtils.getViolatedAccountMap(obj);
                            isSendMail = true;
                            Iterator it = violatedAccountMap.keySet().iterator();
                            ArrayList<Long> violatedAccIds = new ArrayList<>();
                            while (it.hasNext()) {
                                violatedAccIds.add((Long) it.next());
                            }
                            // Shared users are fetched before the empty check, so this lookup runs
                            // even when no account is violated.
                            ArrayList accountSharedUsers = PMPReportUtils.getAccountSharedUserIds(violatedAccIds);
                            // No violated account means no mail, but the violation event below is
                            // still sent and the reset step is still reached with an empty list.
                            if (violatedAccIds.isEmpty()) {
                                isSendMail = false;
                            }
                            // Only a lone violated account on a certificate-type resource
                            // suppresses the mail; with two or more accounts the mail goes out
                            // regardless of resource type.
                            if (violatedAccIds.size() == 1) {
                                Long violResId = PMPNotificationUtils.getResourceId(violatedAccIds.get(0));
                                String osType = PersistenceHandler.getOSType(violResId);
                                boolean isCertificateEnabled = ResourceUtils.isCertificateType(osType);
                                if (isCertificateEnabled) {
                                    isSendMail = false; // no violation mail for a single certificate resource
                                }
                            }
                            EventLoggingUtils.sendPassViolatedEvent(grpId, violatedAccountMap);

                            // resNotifyId is replaced with the violation entries only when notify
                            // groups exist; otherwise it is still the empty list created at the
                            // start of this iteration.
                            if (!notifiedResGrpId.isEmpty()) {
                                resNotifyId = PMPNotificationUtils.getResNotifiedID(notifiedResGrpId, "PASS_VIOLATED");
                            }
                            boolean violationResetStat = false;
                            if (!resNotifyId.isEmpty()) {
                                // Violated accounts are reset only when getNotifyUserStat reports
                                // true for "9"; this reset does not depend on isSendMail.
                                violationResetStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "9");
                            }
                            if (violationResetStat) {
                                PasswordRotationDetails pwdDetails = new PasswordRotationDetails();

                                Long genPassword = new Long(5);

                                //Reset passwords of the violated accounts
                                PasswordRotationUtil.resetPasswordForAccounts(pwdDetails, violatedAccIds, genPassword, StringUtils.EMPTY, true, 8, null, operatedName);
                            }
                            if(isSendMail){
                                ArrayList usersIdToNotify = PasswordActionNotify.getResourceGrpNotifiedUserIds(resNotifyId, "PASS_VIOLATED", shareUserId, accountSharedUsers, userId);
                                ArrayList userMailId = PasswordActionNotify.getResourceGrpNotifyMailId(resGrpIdList, resNotifyId);
                                message = PMPNotificationUtils.violationMailMessage(violatedAccountMap,grpId);
                                PMPNotificationUtils.sendPasswordActionsMail(userMailId, usersIdToNotify, message, userId, "PASS_VIOLATED", instanceId, startTime);
                            }
                        }
                    }
                }
                // out of sync check
                if("true".equalsIgnoreCase(System.getProperty("enable.outofsync.mail", "true"))) {
                    log.log(Level.INFO, "Going to call out of sync schedule check ....");
                    ArrayList<Long> finalGrpIdListForSync = new ArrayList<>();
                    // A sync group is kept only if at least one of six notification channels is
                    // enabled for it; groups with none are left out of both the status refresh and
                    // the mails.
                    for (int i = 0; i < grpIdListForSync.size(); i++) {
                        Long grpId = grpIdListForSync.get(i);
                        boolean isPSyncUsr1 = PMPNotificationUtils.isNotifyUsrEnabled(grpId.toString(), "PASS_OUTOFSYNC", "OWNER");
                        boolean isPSyncUsr2 = PMPNotificationUtils.isNotifyUsrEnabled(grpId.toString(), "PASS_OUTOFSYNC", "SHARED_USERS");
                        boolean isPSyncUsr5 = PMPNotificationUtils.isNotifyUsrEnabled(grpId.toString(), "PASS_OUTOFSYNC", "MAILIDS");
                        boolean isPSyncUsr6 = PMPNotificationUtils.isNotifyUsrEnabled(grpId.toString(), "PASS_OUTOFSYNC", "OTHERS");
                        boolean isPSyncUsr7 = PMPNotificationUtils.isNotifyUsrEnabled(grpId.toString(), "PASS_OUTOFSYNC", "SYSLOGMESSAGE");
                        boolean isPSyncUsr8 = PMPNotificationUtils.isNotifyUsrEnabled(grpId.toString(), "PASS_OUTOFSYNC", "SNMPTRAP");
                        if (isPSyncUsr1 || isPSyncUsr2 || isPSyncUsr5 || isPSyncUsr6 || isPSyncUsr7 || isPSyncUsr8) {
                            finalGrpIdListForSync.add(grpId);
                        }
                    }
                    // Accounts whose sync status was not updated recently (or never), updated in batches of 5000
                    SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_DummyGroupNotification"));
                    Column column = new Column("Ptrx_Account", "ACCOUNTID");
                    queryImpl.addSelectColumn(column);
                    Column column1 = new Column("Ptrx_Account", "RESOURCEID");
                    queryImpl.addSelectColumn(column1);
                    Join join = new Join("Ptrx_DummyGroupNotification", "Ptrx_Account", new String[]{"ACCID"}, new String[]{"ACCOUNTID"}, 2);
                    queryImpl.addJoin(join);
                    // The cutoff is 84960000 ms before now, i.e. 23.6 hours; accounts are matched
                    // on LASTSYNCUPDATEDTIME against it or on a null value, and that pair is then
                    // combined with the group filter.
                    Criteria cri = new Criteria(new Column("Ptrx_Account", "LASTSYNCUPDATEDTIME"),new Timestamp(new Long(System.currentTimeMillis() - 84960000).longValue()), 7);
                    cri = cri.or(new Criteria(new Column("Ptrx_Account", "LASTSYNCUPDATEDTIME"),null, 0));
                    queryImpl.setCriteria(cri.and(new Criteria(new Column("Ptrx_DummyGroupNotification", "GRPID"), finalGrpIdListForSync.toArray(), 8)));

                    // Grouping on account id and resource id makes an account listed under several
                    // kept groups yield one row.
                    List<Column> groupByList = new ArrayList<>();
                    groupByList.add(column);
                    groupByList.add(column1);
                    GroupByClause gr = new GroupByClause(groupByList);
                    queryImpl.setGroupByClause(gr);
                    queryImpl.addSortColumn(new SortColumn(column1, true));
                    // i starts at 1 and advances by 5000 (1, 5001, 10001, ...); the loop stops at
                    // the first page that returns no Ptrx_Account rows, and each page's rows go to
                    // updateIntegrityStatus.
                    int i = 1;
                    while (true) {
                        queryImpl.setRange(new Range(i, i + 5000));
                        DataObject obj = PersistenceHandler.persistence.get(queryImpl);
                        if (!obj.containsTable("Ptrx_Account"))
                            break;
                        PasswordActionNotify.updateIntegrityStatus(obj);
                        i += 5000;
                    }

                    // Runs after the batch loop and reuses column1, the Ptrx_Account RESOURCEID
                    // column from that query, as a select and sort column.
                    for (i = 0; i < finalGrpIdListForSync.size(); i++) {
                        Long grpId = finalGrpIdListForSync.get(i);
                        Long userId = PMPNotificationUtils.getResGrpOwnerId(grpId); //getting Resgrpowner user id
                        ArrayList<Long> nRemoteSyncRGrpAccId = new ArrayList<>();
                        ArrayList<Long> nconnectionRGrpAccId = new ArrayList<>();
                        ArrayList<Long> oneWayAgentAccIds = new ArrayList<>();
                        ArrayList<Long> inSyncAccIds = new ArrayList<>();
                        ArrayList<Long> nsyncAccId = new ArrayList<>();

                        queryImpl = new SelectQueryImpl(new Table("Ptrx_DummyGroupNotification"));
                        column = new Column("Ptrx_DummyGroupNotification", "ACCID");
                        queryImpl.addSelectColumn(column);
                        column = new Column("Ptrx_Account", "ACCOUNTID");
                        queryImpl.addSelectColumn(column);
                        column = new Column("Ptrx_Account", "PASSWRDSYNCSTATUS");
                        queryImpl.addSelectColumn(column);
                        queryImpl.addSelectColumn(column1);
                        join = new Join("Ptrx_DummyGroupNotification", "Ptrx_Account", new String[]{"ACCID"}, new String[]{"ACCOUNTID"}, 2);
                        queryImpl.addJoin(join);
                        // Rows sort by account id first and resource id second.
                        queryImpl.addSortColumn(new SortColumn(new Column("Ptrx_DummyGroupNotification", "ACCID"), true));
                        queryImpl.setCriteria(new Criteria(new Column("Ptrx_DummyGroupNotification", "GRPID"), grpId, 0));
                        queryImpl.addSortColumn(new SortColumn(column1, true));
                        DataObject obj = PersistenceHandler.persistence.get(queryImpl);
                        if (obj.containsTable("Ptrx_Account")) {
                            Iterator<Row> accTableIterator = obj.getRows("Ptrx_Account");
                            while (accTableIterator.hasNext()) {
                                Row accRow = accTableIterator.next();
                                Long accId = (Long) accRow.get("ACCOUNTID");
                                String outOfSyncStatus = (String) accRow.get("PASSWRDSYNCSTATUS");
                                // Each account falls into exactly one bucket by PASSWRDSYNCSTATUS,
                                // and any other value, null included, counts as in sync; e.g.
                                // statuses InValid, NoConnection and null put one account each in
                                // nsyncAccId, nconnectionRGrpAccId and inSyncAccIds.
                                if ("NotSupported".equals(outOfSyncStatus)) {
                                    nRemoteSyncRGrpAccId.add(accId);
                                } else if ("NoConnection".equals(outOfSyncStatus)) {
                                    nconnectionRGrpAccId.add(accId);
                                } else if ("InValid".equals(outOfSyncStatus)) {
                                    nsyncAccId.add(accId);
                                } else if ("OneWayAgent".equals(outOfSyncStatus)) {
                                    oneWayAgentAccIds.add(accId);
                                } else {
                                    inSyncAccIds.add(accId);
                                }
                            }

                            int isOneWayAgentRGrpAccIdSize = oneWayAgentAccIds.size();
                            // The out-of-sync event carries only the InValid accounts, not the
                            // NotSupported or NoConnection ones.
                            EventLoggingUtils.sendPassOutofSyncEvent(grpId, nsyncAccId);

                            //if there are OneWayAgent accounts, schedule and initiate the notify agent operation
                            if(isOneWayAgentRGrpAccIdSize != 0){
                                PMPNotificationUtils.insertNotifyAgentScheduleTask(instanceId, "OUTOFSYNC", oneWayAgentAccIds);
                                PMPNotificationUtils.initiateNotifyAgentOperation(oneWayAgentAccIds, PersistenceHandler.getUserName(userId));
                            }


                            // Mail is sent only when some account is InValid, NotSupported or
                            // NoConnection and the group has no one-way agent account; a single
                            // OneWayAgent account suppresses the mail for the whole group.
                            if ((!nsyncAccId.isEmpty() || !nRemoteSyncRGrpAccId.isEmpty() || !nconnectionRGrpAccId.isEmpty()) && isOneWayAgentRGrpAccIdSize == 0) {
                                ArrayList<Long> resGrpIdList = new ArrayList<>();
                                resGrpIdList.add(grpId);
                                ArrayList notifiedResGrpId = new ArrayList<>();
                                ArrayList resNotifyId = new ArrayList<>();
                                // An empty shared-user list is passed for out-of-sync mails,
                                // whereas the expiry and violation paths pass the shared users of
                                // their accounts.
                                ArrayList accountSharedUsers = new ArrayList<>();
                                if (!resGrpIdList.isEmpty() && notifiedResGrpId.isEmpty()) {
                                    notifiedResGrpId = PMPNotificationUtils.getNotifiedResGrpId(resGrpIdList);

                                }
                                if (!notifiedResGrpId.isEmpty()) {
                                    resNotifyId = PMPNotificationUtils.getResNotifiedID(notifiedResGrpId, "PASS_OUTOFSYNC");
                                }

                                ArrayList usersIdToNotify = PasswordActionNotify.getResourceGrpNotifiedUserIds(resNotifyId, "PASS_OUTOFSYNC", shareUserId, accountSharedUsers, userId);
                                ArrayList userMailId = PasswordActionNotify.getResourceGrpNotifyMailId(resGrpIdList, resNotifyId);
                                String message = PMPNotificationUtils.outOfSyncMailMessage(nsyncAccId, nRemoteSyncRGrpAccId, nconnectionRGrpAccId,grpId);
                                PMPNotificationUtils.sendPasswordActionsMail(userMailId, usersIdToNotify, message, userId, "PASS_OUTOFSYNC", instanceId, startTime);

                            }
                        }
                    }
                }
            }
            log.log(Level.INFO, "End of password notification schedule ");
            return true;
        }catch (Exception ex){
            ex.printStackTrace();
            return false;
        }finally {
            if (quObj != null){
                quObj.safeClose();
            }
            if(MSPUtil.isMSPEnabled) {
                PMPThreadLocal.clearClientThreadSettings();
            }
        }
    }

    @Override
    public String getTaskOperationType() {
        // Tags this task's audit records with the notification schedule operation type.
        return AuditConstants.notificationSchedule;
    }

    @Override
    public String getTaskName() {
        return StringUtils.EMPTY;
    }

    @Override
    public PMPTask.Call_Execute_Task_For getExecutionOrgMode() {
        // Tells PMPTask to run this task in the organization taken from the instance id, matching
        // the MSP context that executePMPTask sets up.
        return PMPTask.Call_Execute_Task_For.CURRENT_ORG_FROM_INSTANCE_ID;
    }

    @Override
    public boolean recordTaskAudit() {
        // Audit recording is requested for every run.
        return true;
    }

    @Override
    public void stopTask() throws Exception {
        // Stopping only logs; this method does nothing to a run already in progress.
        log.log(Level.INFO, "stopTask called");
    }
}
