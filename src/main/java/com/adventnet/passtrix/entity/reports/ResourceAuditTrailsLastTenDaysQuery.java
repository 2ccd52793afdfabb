/*
 * Builds, without running it, a report query over the audit table whose name comes from
 * MSPUtil.getAuditTableName(). It returns audit rows for one resource whose LASTACCESSEDTIME meets
 * the test against the startDate/endDate pair, with the operation type shown in the requested
 * language. The audit table is read under a fixed alias and joined to the resource through
 * RESOURCEID, to Ptrx_AuditConfiguration through OPERATIONTYPE and CONF_ID, and to
 * Ptrx_LanguageMapping through OPERATION_TYPE and BASELANGUAGE. The nine selected columns are
 * wrapped as the derived table PTRX_RESAUDREPORT, and the outer query selects all nine again by
 * alias.
 */
package com.adventnet.passtrix.entity.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.MSPUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceAuditTrailsLastTenDaysQuery {
    private static final Logger LOGGER = Logger.getLogger(ResourceAuditTrailsLastTenDaysQuery.class.getName());

    public static SelectQuery getResourceAuditForReportSQLQuery(String startDate, String endDate, Long resourceId, Long languageId) {
        // Resolved before the try block, so an exception from this lookup is neither caught nor
        // logged here and reaches the caller.
        String userAuditName = MSPUtil.getAuditTableName();
        // With a fixed alias, every column reference below uses the same name whichever physical
        // audit table is returned above.
        String userAuditAlias = "Ptrx_UserAudit";
        try {
            SelectQueryImpl query = new SelectQueryImpl(new Table(userAuditName, userAuditAlias));
            query.addJoin(new Join(new Table(userAuditName, userAuditAlias), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn(userAuditAlias, "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
            // Connects each audit row's OPERATIONTYPE to a configuration row's CONF_ID; the next
            // join needs this table's OPERATION_TYPE.
            query.addJoin(new Join(new Table(userAuditName, userAuditAlias), new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"), new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"), Column.getColumn(userAuditAlias, "OPERATIONTYPE"), 0), 2));
            // The condition reads Ptrx_AuditConfiguration.OPERATION_TYPE, a table brought in only
            // by the join above, even though the audit table is named as this join's left side.
            query.addJoin(new Join(new Table(userAuditName, userAuditAlias), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 2));
            query.addSelectColumn(Column.getColumn(userAuditAlias, "RESOURCENAME", "RESOURCENAME"));
            query.addSelectColumn(Column.getColumn(userAuditAlias, "LOGINNAME", "LOGINNAME"));
            query.addSelectColumn(Column.getColumn(userAuditAlias, "OPERATEDBY", "OPERATEDBY"));
            query.addSelectColumn(Column.getColumn(userAuditAlias, "IPADDRESS", "IPADDRESS"));
            // TRANSLATEDLANGUAGE is exposed under the alias OPERATIONTYPE, so report rows carry
            // the mapped text, not the audit row's own OPERATIONTYPE value, which is never
            // selected.
            query.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "OPERATIONTYPE"));
            query.addSelectColumn(Column.getColumn(userAuditAlias, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
            query.addSelectColumn(Column.getColumn(userAuditAlias, "REASON", "REASON"));
            query.addSelectColumn(Column.getColumn(userAuditAlias, "LUSER", "LUSER"));
            query.addSelectColumn(Column.getColumn(userAuditAlias, "USERNAME", "USERNAME"));
            // All three conditions must hold: LASTACCESSEDTIME is tested against the two-element
            // array {startDate, endDate} under comparison code 14, Ptrx_Resource.RESOURCEID
            // against resourceId, and the mapping's LANGUAGEID against languageId, which selects
            // the requested language's mapping rows.
            query.setCriteria((new Criteria(Column.getColumn(userAuditAlias, "LASTACCESSEDTIME"), new String[]{startDate, endDate}, 14)).and(new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), resourceId, 0)).and(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0)));
            // The outer query must use this same name to refer to the inner columns.
            String tableName = "PTRX_RESAUDREPORT";
            // Only the nine aliases selected above are visible through the derived table; each
            // outer column below names one of them.
            SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(tableName, query));
            finalQuery.addSelectColumn(Column.getColumn(tableName, "RESOURCENAME", "RESOURCENAME"));
            finalQuery.addSelectColumn(Column.getColumn(tableName, "LOGINNAME", "LOGINNAME"));
            finalQuery.addSelectColumn(Column.getColumn(tableName, "OPERATEDBY", "OPERATEDBY"));
            finalQuery.addSelectColumn(Column.getColumn(tableName, "IPADDRESS", "IPADDRESS"));
            finalQuery.addSelectColumn(Column.getColumn(tableName, "OPERATIONTYPE", "OPERATIONTYPE"));
            finalQuery.addSelectColumn(Column.getColumn(tableName, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
            finalQuery.addSelectColumn(Column.getColumn(tableName, "REASON", "REASON"));
            finalQuery.addSelectColumn(Column.getColumn(tableName, "LUSER", "LUSER"));
            finalQuery.addSelectColumn(Column.getColumn(tableName, "USERNAME", "USERNAME"));
            return finalQuery;
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception occurred at getResourceAuditForReportSQLQuery(): ", exception.getMessage());
            // Any exception while building is logged and becomes null, so callers must check the
            // result before running it.
            return null;
        }
    }
}
