/*
 * Cleans up ephemeral accounts in every organisation. For each organisation it selects ephemeral
 * account rows, joined to their local account, that meet any of several conditions. These are a
 * USER_ID null check, a completed check-in, a remote deletion, a request-time check against the
 * 24-hour cut-off paired with a CREATEDAT check, or a CREATEDAT check paired with the account's
 * password id being tested against the request-release table. Each row becomes an
 * EphemeralAccountState for deleteEphemeralAccountAndAudit. That helper removes the remote account
 * when still needed, then the active LSP session, then the local account with an audit comment.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.remote.EphemeralAccountState;
import com.adventnet.passtrix.remote.windows.WindowsRemoteUtils;
import com.adventnet.passtrix.utils.I18NUtil;
import com.zoho.mickey.ds.Records;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

public class DeleteEphemeralAccountTask extends PMPTask {

    private Logger log = Logger.getLogger(DeleteEphemeralAccountTask.class.getName());

    public boolean executePMPTask(Long instanceId) throws Exception {
        log.log(Level.INFO,"Calling Delete ephemeral Task .....");
        try {
            //requests older than 24 hours count as expired
            long creationLimit = System.currentTimeMillis()-86400000;
            //for all orgs
            OrganizationUtil.doThisForAllOrg(args -> {
                // This sub-query of released-request password ids is used only inside the last
                // criteria branch, as a derived column.
                SelectQueryImpl requestReleaseQuery = new SelectQueryImpl(Table.getTable("Ptrx_RequestRelease"));
                requestReleaseQuery.addSelectColumn(Column.getColumn("Ptrx_RequestRelease", "PASSWDID"));
                SelectQueryImpl deleteEphemeralQuery = new SelectQueryImpl(Table.getTable("PTRX_EPHEMERALACCOUNT"));
                deleteEphemeralQuery.addSelectColumn(new Column("PTRX_EPHEMERALACCOUNT","USER_ID"));
                deleteEphemeralQuery.addSelectColumn(Column.getColumn("PTRX_EPHEMERALACCOUNT","RES_ID"));
                deleteEphemeralQuery.addSelectColumn(Column.getColumn("PTRX_EPHEMERALACCOUNT","ACCOUNTID"));
                deleteEphemeralQuery.addSelectColumn(Column.getColumn("PTRX_EPHEMERALACCOUNT","REQUESTEDAT"));
                deleteEphemeralQuery.addSelectColumn(Column.getColumn("PTRX_EPHEMERALACCOUNT","CREATEDAT"));
                deleteEphemeralQuery.addSelectColumn(Column.getColumn("PTRX_EPHEMERALACCOUNT","IS_DELETED_IN_REMOTE"));
                deleteEphemeralQuery.addSelectColumn(Column.getColumn("PTRX_EPHEMERALACCOUNT","IS_CHECKIN_COMPLETED"));
                deleteEphemeralQuery.addSelectColumn(new Column("Ptrx_Account", "LOGINNAME"));
                deleteEphemeralQuery.addSelectColumn(new Column("Ptrx_Account", "PASSWDID"));
                deleteEphemeralQuery.addSelectColumn(new Column("Ptrx_Account", "ACCOUNTID"));
                // The join on ACCOUNTID supplies the local account's login name and password id,
                // which the delete step needs.
                Join join = new Join("PTRX_EPHEMERALACCOUNT", "Ptrx_Account", new String[]{"ACCOUNTID"}, new String[]{"ACCOUNTID"}, 2);
                deleteEphemeralQuery.addJoin(join);
                // The branches are OR'ed, so a row matching any one of them is processed; within
                // each of the two paired branches, both conditions must hold.
                Criteria criteria = new Criteria(
                        new Column("PTRX_EPHEMERALACCOUNT", "USER_ID"), null, 0)
                        .or(new Criteria(new Column("PTRX_EPHEMERALACCOUNT", "IS_CHECKIN_COMPLETED"),
                                true, 0))
                        .or(new Criteria(new Column("PTRX_EPHEMERALACCOUNT", "IS_DELETED_IN_REMOTE"),
                                true, 0))
                        .or(new Criteria(new Column("PTRX_EPHEMERALACCOUNT", "REQUESTEDAT"),
                                creationLimit, 6)
                                .and(new Criteria (new Column("PTRX_EPHEMERALACCOUNT","CREATEDAT"),
                                        0, 0)))
                        .or(new Criteria(new Column("PTRX_EPHEMERALACCOUNT","CREATEDAT"),0,1)
                                .and(new Criteria (new Column("Ptrx_Account","PASSWDID"),new DerivedColumn("PASSWDID",requestReleaseQuery)
                                        ,  9)));
                deleteEphemeralQuery.setCriteria(criteria);

                // Try-with-resources closes each organisation's record stream once its rows have
                // been consumed.
                try (Stream<com.zoho.mickey.ds.Record> recordStream = Records.query(deleteEphemeralQuery).stream()) {
                    recordStream.forEach(record -> {
                        // Positions 8 and 9 are read by index and depend on the order of the
                        // addSelectColumn calls above, so inserting or reordering select columns
                        // changes what they read.
                        EphemeralAccountState ephemeralAccountState = new EphemeralAccountState(record.getLong("USER_ID"),
                                record.getLong("RES_ID"),record.getLong("ACCOUNTID"),record.getLong("CREATEDAT"),record.getLong("REQUESTEDAT")
                                ,record.getBoolean("IS_CHECKIN_COMPLETED"),record.getBoolean("IS_DELETED_IN_REMOTE"), record.getString(8), record.getLong(9));
                        // Rows are handled one at a time. Delete failures are caught inside the
                        // helper, but an exception from the remote-deletion call in its else-if
                        // condition is not caught there and leaves this lambda.
                        deleteEphemeralAccountAndAudit(ephemeralAccountState);
                    });
                }
                // The per-organisation lambda has to return a value; it returns null, and nothing
                // here reads it.
                return null;
            });
        }
        catch (Exception ex) {
            // Only the exception message is logged. Any escaping exception makes the task return
            // false; otherwise it returns true even if some accounts were left in place.
            log.log(Level.SEVERE,"Exception in Delete ephemeral Task ..... : {0}",ex.getMessage());
            return false;
        }
        return true;
    }

    public String getTaskOperationType() {
        return "";
    }

    public String getTaskName() {
        return "";
    }

    @Override
    public PMPTask.Call_Execute_Task_For getExecutionOrgMode() {
        return PMPTask.Call_Execute_Task_For.CURRENT_ORG_FROM_INSTANCE_ID;
    }

    @Override
    public boolean recordTaskAudit() {
        return true;
    }

    public void stopTask() throws Exception {
        log.log(Level.INFO, "stop Delete ephemeral Task called");
    }

    /**
     * Chooses one of two deletion paths for a matched row. A row that fits neither path keeps its
     * records and is picked up again on a later run if it still matches.
     */
    private void deleteEphemeralAccountAndAudit (EphemeralAccountState ephemeralAccountState) {
        if (!ephemeralAccountState.isDeletedInRemote && !ephemeralAccountState.isCheckedIn && ephemeralAccountState.createdAt==0) {
            //Request expired before the account was created, so only the local account is deleted
            try {
                // The active session is removed before the account rows are deleted. passwdId goes
                // in as a one-element string array, with 2L as the last deleteAccounts argument.
                PAMConnector.pamAccess.deleteActiveLSPSession(ephemeralAccountState.accountId);
                String remoteAddress = "localhost";
                String user = I18NUtil.getMsg("java.PMPPDFTheme.System");
                String comments = I18NUtil.getMsg("java.Ephemeral.Audit.Request.Expiry.Delete");
                PersistenceHandler.deleteAccounts(new String[]{"" + ephemeralAccountState.passwdId}, user, remoteAddress, comments, 2L);
            }catch (Exception e) {
                log.log(Level.INFO,"Exception while deleting expired ephemeral request account accountId: {0} for " + "resourceId: " + "{1} : {2}", new Object[]{ephemeralAccountState.accountId, ephemeralAccountState.resId, e.toString()});
            }
        }else if (ephemeralAccountState.isDeletedInRemote || WindowsRemoteUtils.deleteEphemeralLocalAccount(ephemeralAccountState.accountId)) {
            //Remote account is already deleted or was deleted just now, so delete the local account as well
            try {
                // This path repeats the same session-then-account order as the expiry path; only
                // the audit comment key differs.
                PAMConnector.pamAccess.deleteActiveLSPSession(ephemeralAccountState.accountId);
                String remoteAddress = "localhost";
                String user = I18NUtil.getMsg("java.PMPPDFTheme.System");
                String comments = I18NUtil.getMsg("java.Ephemeral.Audit.CheckIn.Delete");
                PersistenceHandler.deleteAccounts(new String[]{"" + ephemeralAccountState.passwdId},user, remoteAddress, comments, 2L);
            }catch (Exception e) {
                log.log(Level.INFO,"Exception while deleting checked-in ephemeral account accountId: {0} for " + "resourceId: " + "{1} : {2}", new Object[]{ephemeralAccountState.accountId, ephemeralAccountState.resId, e.toString()});
            }
        }
    }

}
