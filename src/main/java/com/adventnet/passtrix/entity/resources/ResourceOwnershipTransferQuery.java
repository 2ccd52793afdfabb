/*
 * Builds, without running it, a query that lists audit rows of one operation type together with
 * the login name of the resource owner. An inner query joins the audit table to the resource,
 * audit configuration, owner and login tables and filters on the operation type text. MSPUtil
 * names the audit table and the code aliases it Ptrx_UserAudit. The inner query is wrapped as
 * derived table PTRX_PASSAUDREPORT, and the outer query re-selects its ten columns by alias. Any
 * exception during construction is logged and turned into a null result.
 */
package com.adventnet.passtrix.entity.resources;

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

public class ResourceOwnershipTransferQuery {

    private static final Logger LOGGER = Logger.getLogger(ResourceOwnershipTransferQuery.class.getName());

    /**
     * The operation type arrives as request text and is normalised and escaped before it becomes
     * the match value for Ptrx_AuditConfiguration.OPERATION_TYPE. Callers must be ready for a null
     * return.
     */
    public static SelectQuery getTransferOwnershipAuditViewSQLQuery(String requestOperationType) {
        String auditTableName = MSPUtil.getAuditTableName();
        String auditTableNameAlias = "Ptrx_UserAudit";
        // A null type skips the replacement and goes unchanged into both escaping helpers. Any
        // other value has each '+' turned into a space first, so "a+b" is matched as "a b".
        if (requestOperationType != null) {
            requestOperationType = requestOperationType.replace("+", " ");
        }
        // Escaping runs in two passes, and the TemplateAPI pass works on the ClientUtil result
        // rather than the raw text.
        requestOperationType = ClientUtil.escapeSpecialCharacters(requestOperationType);
        requestOperationType=TemplateAPI.getEscapedSearchString(requestOperationType);
        try {
            SelectQuery subQuery1 = new SelectQueryImpl(new Table(auditTableName, auditTableNameAlias));

            // Every join is declared from the aliased audit table. The configuration join links
            // the audit row's OPERATIONTYPE to CONF_ID, and the filter is applied to that
            // configuration row's OPERATION_TYPE.
            subQuery1.addJoin(new Join(new Table(auditTableName, auditTableNameAlias), new Table("Ptrx_Resource","Ptrx_Resource"), new Criteria(Column.getColumn(auditTableNameAlias, "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
            subQuery1.addJoin(new Join(new Table(auditTableName, auditTableNameAlias), new Table("Ptrx_AuditConfiguration","Ptrx_AuditConfiguration"), new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"), Column.getColumn(auditTableNameAlias, "OPERATIONTYPE"), 0), 2));
            subQuery1.addJoin(new Join(new Table(auditTableName, auditTableNameAlias), new Table("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn(auditTableNameAlias, "RESOURCEID"), Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2));
            // This join condition reads Ptrx_Owner, so it must stay after the Ptrx_Owner join. The
            // login NAME found here is exposed as OWNERNAME.
            subQuery1.addJoin(new Join(new Table(auditTableName, auditTableNameAlias), new Table("AaaLogin", "AaaLogin"), new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), Column.getColumn("AaaLogin", "USER_ID"), 0), 2));

            subQuery1.addSelectColumn(Column.getColumn(auditTableNameAlias, "RESOURCENAME", "RESOURCENAME"));
            subQuery1.addSelectColumn(Column.getColumn(auditTableNameAlias, "LOGINNAME", "LOGINNAME"));
            subQuery1.addSelectColumn(Column.getColumn(auditTableNameAlias, "OPERATEDBY", "OPERATEDBY"));
            subQuery1.addSelectColumn(Column.getColumn(auditTableNameAlias, "IPADDRESS", "IPADDRESS"));
            // The result column named OPERATIONTYPE holds the configuration table's
            // OPERATION_TYPE, not the audit row's own OPERATIONTYPE column.
            subQuery1.addSelectColumn(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE", "OPERATIONTYPE"));
            subQuery1.addSelectColumn(Column.getColumn(auditTableNameAlias, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
            subQuery1.addSelectColumn(Column.getColumn(auditTableNameAlias, "REASON", "REASON"));
            subQuery1.addSelectColumn(Column.getColumn(auditTableNameAlias, "LUSER", "LUSER"));
            subQuery1.addSelectColumn(Column.getColumn(auditTableNameAlias, "USERNAME", "USERNAME"));
            subQuery1.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "OWNERNAME"));

            subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), requestOperationType, 0));

            String derivedTableName = "PTRX_PASSAUDREPORT";
            // The outer query reads only through the derived table, so each name it selects must
            // match an alias set in the inner query. Renaming only one side breaks the lookup.
            SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery1));

            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCENAME", "RESOURCENAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "LOGINNAME", "LOGINNAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "OPERATEDBY", "OPERATEDBY"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "IPADDRESS", "IPADDRESS"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "OPERATIONTYPE", "OPERATIONTYPE"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "REASON", "REASON"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "LUSER", "LUSER"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERNAME", "USERNAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "OWNERNAME", "OWNERNAME"));

            return finalQuery;
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception occurred at getTransferOwnershipAuditViewSQLQuery(): ", exception.getMessage());
            return null;
        }
    }
}
