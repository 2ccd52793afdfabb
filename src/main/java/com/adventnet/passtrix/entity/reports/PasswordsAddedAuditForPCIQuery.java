/*
 * Builds the report query for audit entries whose configuration operation text is "Account Added"
 * and whose USERNAME is "N/A". The audit table name is looked up at run time and aliased
 * Ptrx_UserAudit. That table is joined to Ptrx_Resource by resource id and to
 * Ptrx_AuditConfiguration by operation code. The filtered rows are wrapped in the derived table
 * PTRX_PASSAUDREPORT and re-selected column by column, and failures while building are logged with
 * null returned.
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

public class PasswordsAddedAuditForPCIQuery {

	private static final Logger LOGGER = Logger.getLogger(PasswordsAddedAuditForPCIQuery.class.getName());

	public static SelectQuery getXlsPasswordAuditForPciViewSQLQuery() {

		// Called before the try, so an exception from getAuditTableName reaches the caller instead
		// of being logged here.
		String auditTableName = MSPUtil.getAuditTableName();
		String auditTableNameAlias = "Ptrx_UserAudit";
		try {
			SelectQuery subQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
			// Because of the fixed alias, every column reference below stays the same whatever
			// table name getAuditTableName returns.
			subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table(auditTableName, auditTableNameAlias), new Criteria(Column.getColumn(auditTableNameAlias, "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0),  2));
			// Matches the configuration's CONF_ID against the audit alias's OPERATIONTYPE, so this
			// join relies on the audit table joined by the previous call.
			subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"), new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"), Column.getColumn(auditTableNameAlias, "OPERATIONTYPE"), 0), 2));
			subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "RESOURCENAME", "RESOURCENAME"));
			subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LOGINNAME", "LOGINNAME"));
			subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "OPERATEDBY", "OPERATEDBY"));
			subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "IPADDRESS", "IPADDRESS"));
			// The configuration's OPERATION_TYPE text is exposed under the alias OPERATIONTYPE, so
			// the outer query reads that text rather than the audit table's own operation code.
			subQuery.addSelectColumn(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE", "OPERATIONTYPE"));
			subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
			subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "REASON", "REASON"));
			subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LUSER", "LUSER"));
			subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "USERNAME", "USERNAME"));
			// Both comparisons are joined with and, so a row must meet both the operation text and
			// the "N/A" username condition.
			subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), "Account Added", 0).and(new Criteria(Column.getColumn(auditTableNameAlias, "USERNAME"), "N/A", 0)));

			String derivedTableName = "PTRX_PASSAUDREPORT";
			// Each outer column must name an alias from the subquery's select list, or the derived
			// table lookup fails.
			SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
			
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCENAME", "RESOURCENAME"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "LOGINNAME", "LOGINNAME"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "OPERATEDBY", "OPERATEDBY"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "IPADDRESS", "IPADDRESS"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "OPERATIONTYPE", "OPERATIONTYPE"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "REASON", "REASON"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "LUSER", "LUSER"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERNAME", "USERNAME"));

			return finalQuery;
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Exception occurred at getXlsPasswordAuditForPciViewSQLQuery(): ", exception.getMessage());
		}
		return null;
	}	
}
