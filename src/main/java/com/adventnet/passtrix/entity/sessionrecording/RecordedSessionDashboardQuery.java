/*
 * Builds a select query over recorded sessions, joining the audit table with the recorded-session
 * table on AUDITID and filtering by last-accessed time. The method first normalises and escapes
 * the two time strings. It then selects the audit and recording columns in an inner query and
 * wraps that query as a derived table named "RecordedSession". The outer query re-selects those
 * columns by name and applies the time criteria. Any exception is logged and the method returns
 * null, so callers must check for null.
 */
package com.adventnet.passtrix.entity.sessionrecording;

import com.adventnet.client.tpl.TemplateAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.client.util.ClientUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * it is used to query the information from the Ptrx_UserAudit table and Ptrx_RecordedSessionInfo table.
 * </p>
 */
public class RecordedSessionDashboardQuery {

    /**
     * Shared by every call of the static method, which logs failures here instead of rethrowing
     * them.
     */
    private static final Logger LOGGER = Logger.getLogger(RecordedSessionDashboardQuery.class.getName());

    /**
     * <p>
     * it is to return the derived query to the get details like audit id, resource name, login name, operated by, ip
     * address, user name, last accessed time, operation type, reason, resource id, account id, length, type, file name,
     * numeric id, session id, and helpdesk request id. based on the last accessed time range, it filters the details.
     * </p>
     *
     * @param startTime String
     * @param endTime   String
     * @return SelectQuery
     */
    public static SelectQuery getACRecordedSessionDashBoardViewSQLQuery(String startTime, String endTime) {
        // Physical table names come from MSPUtil, while the fixed aliases below let every column
        // reference stay the same whatever name is returned.
        String userAuditTable = MSPUtil.getAuditTableName();
        String userAuditTableAlias = "Ptrx_UserAudit";
        String recordedSessionInfoTable = MSPUtil.getRecordedSessionTableName();
        String recordedSessionInfoTableAlias = "Ptrx_RecordedSessionInfo";

        // The '+' replacement runs only when both times are non-null, so "a+b" becomes "a b"; if
        // either value is null, neither string is changed.
        if (endTime != null && startTime != null) {
            endTime = endTime.replace("+", " ");        //No I18N
            startTime = startTime.replace("+", " ");        //No I18N
        }
        // Both times go through the same two escaping steps in the same order, and this runs
        // outside the null check above.
        startTime = ClientUtil.escapeSpecialCharacters(startTime);
        startTime = TemplateAPI.getEscapedSearchString(startTime);
        endTime = ClientUtil.escapeSpecialCharacters(endTime);
        endTime = TemplateAPI.getEscapedSearchString(endTime);
        // Query building is wrapped so that a failure ends in a log entry and a null result rather
        // than an exception.
        try {
            SelectQuery innerQuery = new SelectQueryImpl(new Table(userAuditTable, userAuditTableAlias));
            // The join criteria match AUDITID in both tables, so each result row pairs an audit
            // entry with its recording details; the join type is passed as code 2.
            innerQuery.addJoin(new Join(new Table(userAuditTable, userAuditTableAlias), new Table(recordedSessionInfoTable, recordedSessionInfoTableAlias), new Criteria(Column.getColumn(userAuditTableAlias, "AUDITID"), Column.getColumn(recordedSessionInfoTableAlias, "AUDITID"), 0), 2));
            // Each column is aliased to its own name, so the derived table exposes these exact
            // names for the outer query to reference.
            innerQuery.addSelectColumn(Column.getColumn(userAuditTableAlias, "AUDITID", "AUDITID"));
            innerQuery.addSelectColumn(Column.getColumn(userAuditTableAlias, "RESOURCENAME", "RESOURCENAME"));
            innerQuery.addSelectColumn(Column.getColumn(userAuditTableAlias, "LOGINNAME", "LOGINNAME"));
            innerQuery.addSelectColumn(Column.getColumn(userAuditTableAlias, "LUSER", "LUSER"));
            innerQuery.addSelectColumn(Column.getColumn(userAuditTableAlias, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
            innerQuery.addSelectColumn(Column.getColumn(userAuditTableAlias, "IPADDRESS", "IPADDRESS"));
            innerQuery.addSelectColumn(Column.getColumn(userAuditTableAlias, "OPERATIONTYPE", "OPERATIONTYPE"));
            innerQuery.addSelectColumn(Column.getColumn(userAuditTableAlias, "REASON", "REASON"));
            innerQuery.addSelectColumn(Column.getColumn(userAuditTableAlias, "OPERATEDBY", "OPERATEDBY"));
            innerQuery.addSelectColumn(Column.getColumn(userAuditTableAlias, "RESOURCEID", "RESOURCEID"));
            innerQuery.addSelectColumn(Column.getColumn(userAuditTableAlias, "ACCOUNTID", "ACCOUNTID"));
            innerQuery.addSelectColumn(Column.getColumn(recordedSessionInfoTableAlias, "LENGTH", "LENGTH"));
            innerQuery.addSelectColumn(Column.getColumn(recordedSessionInfoTableAlias, "TYPE", "TYPE"));
            innerQuery.addSelectColumn(Column.getColumn(recordedSessionInfoTableAlias, "FILENAME", "FILENAME"));
            innerQuery.addSelectColumn(Column.getColumn(recordedSessionInfoTableAlias, "NUMERICID", "NUMERICID"));
            innerQuery.addSelectColumn(Column.getColumn(recordedSessionInfoTableAlias, "SESSIONID", "SESSIONID"));
            innerQuery.addSelectColumn(Column.getColumn(userAuditTableAlias, "HELPDESKREQUESTID", "HELPDESKREQUESTID"));

            // The outer query reads from the inner query as a derived table, so its columns and
            // criteria must use this name, not the table aliases.
            String dynamicViewBaseTable = "RecordedSession";
            SelectQuery sq = new SelectQueryImpl(new DerivedTable(dynamicViewBaseTable, innerQuery));
            // The outer column order differs from the inner one: OPERATEDBY and IPADDRESS come
            // before LUSER and LASTACCESSEDTIME.
            sq.addSelectColumn(Column.getColumn(dynamicViewBaseTable, "AUDITID"));
            sq.addSelectColumn(Column.getColumn(dynamicViewBaseTable, "RESOURCENAME"));
            sq.addSelectColumn(Column.getColumn(dynamicViewBaseTable, "LOGINNAME"));
            sq.addSelectColumn(Column.getColumn(dynamicViewBaseTable, "OPERATEDBY"));
            sq.addSelectColumn(Column.getColumn(dynamicViewBaseTable, "IPADDRESS"));
            sq.addSelectColumn(Column.getColumn(dynamicViewBaseTable, "LUSER"));
            sq.addSelectColumn(Column.getColumn(dynamicViewBaseTable, "LASTACCESSEDTIME"));
            sq.addSelectColumn(Column.getColumn(dynamicViewBaseTable, "OPERATIONTYPE"));
            sq.addSelectColumn(Column.getColumn(dynamicViewBaseTable, "REASON"));
            sq.addSelectColumn(Column.getColumn(dynamicViewBaseTable, "RESOURCEID"));
            sq.addSelectColumn(Column.getColumn(dynamicViewBaseTable, "ACCOUNTID"));
            sq.addSelectColumn(Column.getColumn(dynamicViewBaseTable, "LENGTH"));
            sq.addSelectColumn(Column.getColumn(dynamicViewBaseTable, "TYPE"));
            sq.addSelectColumn(Column.getColumn(dynamicViewBaseTable, "FILENAME"));
            sq.addSelectColumn(Column.getColumn(dynamicViewBaseTable, "NUMERICID"));
            sq.addSelectColumn(Column.getColumn(dynamicViewBaseTable, "SESSIONID"));
            sq.addSelectColumn(Column.getColumn(dynamicViewBaseTable, "HELPDESKREQUESTID"));
            // The escaped start and end times are passed together as a two-element array with
            // comparator code 14, filtering on the derived LASTACCESSEDTIME column.
            Criteria cri1 = new Criteria(Column.getColumn(dynamicViewBaseTable, "LASTACCESSEDTIME"), new String[]{startTime, endTime}, 14);
            sq.setCriteria(cri1);
            return sq;
        } catch(Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception occurred at getACRecordedSessionDashBoardViewSQLQuery(): ", ex.getMessage());
        }
        // Reached only after an exception was caught and logged above.
        return null;
    }

}
