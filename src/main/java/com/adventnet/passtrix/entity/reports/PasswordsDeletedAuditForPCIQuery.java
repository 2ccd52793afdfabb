/*
 * Builds a two-level query over audit records of deleted accounts. The inner query starts from
 * Ptrx_Resource and joins the audit table, whose physical name is looked up at call time. It then
 * joins audit configuration to turn each record's operation key into its operation type text. Only
 * rows whose type text is "Account Deleted" and whose USERNAME is "N/A" are kept. The outer query
 * re-selects the same nine columns from the derived table, and a building error gives null.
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

public class PasswordsDeletedAuditForPCIQuery {

    private static final Logger LOGGER = Logger.getLogger(PasswordsDeletedAuditForPCIQuery.class.getName());

    public static SelectQuery getXlsPasswordDeletedAuditForPciViewSQLQuery() {
        // The name is looked up before the try block, so an exception thrown here reaches the
        // caller instead of being logged and turned into null. The fixed alias keeps every column
        // reference below the same, whatever table name comes back.
        String auditTable = MSPUtil.getAuditTableName();
        String auditTableAlias = "Ptrx_UserAudit";

        try {
            SelectQuery sQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));

            // Audit rows are tied to resources by RESOURCEID.
            Join resourceAuditJoin = new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
                    new Table(auditTable, auditTableAlias),
                    new Criteria(Column.getColumn(auditTableAlias, "RESOURCEID"),
                            Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0),
                    2);

            // The audit row's OPERATIONTYPE holds a key matched against CONF_ID. The readable
            // OPERATION_TYPE text comes from this configuration table, and the filter below tests
            // that text.
            Join resourceAuditConfigurationJoin = new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
                    new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"),
                    new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"),
                            Column.getColumn(auditTableAlias, "OPERATIONTYPE"), 0),
                    2);

            sQuery.addJoin(resourceAuditJoin);
            sQuery.addJoin(resourceAuditConfigurationJoin);
            Column sColumn = Column.getColumn(auditTableAlias, "RESOURCENAME", "RESOURCENAME");
            sQuery.addSelectColumn(sColumn);
            Column sColumn1 = Column.getColumn(auditTableAlias, "LOGINNAME", "LOGINNAME");
            sQuery.addSelectColumn(sColumn1);
            Column sColumn2 = Column.getColumn(auditTableAlias, "OPERATEDBY", "OPERATEDBY");
            sQuery.addSelectColumn(sColumn2);
            Column sColumn3 = Column.getColumn(auditTableAlias, "IPADDRESS", "IPADDRESS");
            sQuery.addSelectColumn(sColumn3);
            // The alias is OPERATIONTYPE, the same name as the audit column used in the join. In
            // the result, that name holds the configuration text, not the audit key.
            Column sColumn4 = Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE", "OPERATIONTYPE");
            sQuery.addSelectColumn(sColumn4);
            Column sColumn5 = Column.getColumn(auditTableAlias, "LASTACCESSEDTIME", "LASTACCESSEDTIME");
            sQuery.addSelectColumn(sColumn5);
            Column sColumn6 = Column.getColumn(auditTableAlias, "REASON", "REASON");
            sQuery.addSelectColumn(sColumn6);
            Column sColumn7 = Column.getColumn(auditTableAlias, "LUSER", "LUSER");
            sQuery.addSelectColumn(sColumn7);
            Column sColumn8 = Column.getColumn(auditTableAlias, "USERNAME", "USERNAME");
            sQuery.addSelectColumn(sColumn8);
            // Both conditions must hold, and both compare against exact string literals. An audit
            // row recording a deletion but with a USERNAME other than "N/A" is therefore not
            // returned.
            Criteria criteria = new Criteria(
                    Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), "Account Deleted",
                    0).and(new Criteria(Column.getColumn(auditTableAlias, "USERNAME"), "N/A", 0));
            sQuery.setCriteria(criteria);

            //Main Query
            String derivedTableAlias = "PTRX_PASSAUDREPORT";
            // Neither level groups or de-duplicates, so each matching audit row gives one output
            // row. The outer aliases must match the inner ones exactly, or the select fails.
            SelectQuery mainQuery = new SelectQueryImpl(new DerivedTable(derivedTableAlias, sQuery));
            mainQuery.addSelectColumn(Column.getColumn(derivedTableAlias, "RESOURCENAME", "RESOURCENAME"));
            mainQuery.addSelectColumn(Column.getColumn(derivedTableAlias, "LOGINNAME", "LOGINNAME"));
            mainQuery.addSelectColumn(Column.getColumn(derivedTableAlias, "OPERATEDBY", "OPERATEDBY"));
            mainQuery.addSelectColumn(Column.getColumn(derivedTableAlias, "IPADDRESS", "IPADDRESS"));
            mainQuery.addSelectColumn(Column.getColumn(derivedTableAlias, "OPERATIONTYPE", "OPERATIONTYPE"));
            mainQuery.addSelectColumn(Column.getColumn(derivedTableAlias, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
            mainQuery.addSelectColumn(Column.getColumn(derivedTableAlias, "REASON", "REASON"));
            mainQuery.addSelectColumn(Column.getColumn(derivedTableAlias, "LUSER", "LUSER"));
            mainQuery.addSelectColumn(Column.getColumn(derivedTableAlias, "USERNAME", "USERNAME"));
            return mainQuery;
        } catch (Exception e) {
            // Errors while building are logged and the method returns null, so callers need a null
            // check.
            LOGGER.log(Level.SEVERE, "Exception occurred at getXlsPasswordDeletedAuditForPciViewSQLQuery(): ", e.getMessage());
        }
        return null;
    }

}
