/*
 * Builds the PCI audit report query for either added or deleted accounts, choosing the operation
 * type text from the view name. The audit table is looked up at run time, aliased Ptrx_UserAudit,
 * and joined to Ptrx_Resource and Ptrx_AuditConfiguration. It is filtered on the operation text
 * and a USERNAME of "N/A", then wrapped in the derived table PTRX_PASSAUDREPORT for the outer
 * select. Failures while building are logged and null is returned.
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

public class PasswordsAuditedInSystemQuery {

	private static final Logger LOGGER = Logger.getLogger(PasswordsAuditedInSystemQuery.class.getName());

	public static SelectQuery getPasswordAuditForPciSQLQuery(String viewName) {

		// Only "PasswordDeletedAuditForPci" switches the filter to "Account Deleted". Any other
		// name, null included, keeps "Account Added" and yields the same query
		// PasswordsAddedAuditForPCIQuery builds.
		String operationTypeCondition = "Account Added";
		if ("PasswordDeletedAuditForPci".equals(viewName)) {
			operationTypeCondition = "Account Deleted";
		}

		// Looked up outside the try, so an exception here propagates to the caller instead of
		// being logged.
		String auditTableName = MSPUtil.getAuditTableName();
		String auditTableNameAlias = "Ptrx_UserAudit";
		try {
			SelectQuery subQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
			subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table(auditTableName, auditTableNameAlias), new Criteria(Column.getColumn(auditTableNameAlias, "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0),  2));
			// Matches CONF_ID against the audit alias's OPERATIONTYPE, so this join must come
			// after the audit table join above it.
			subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"), new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"), Column.getColumn(auditTableNameAlias, "OPERATIONTYPE"), 0), 2));
			subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "RESOURCENAME", "RESOURCENAME"));
			subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LOGINNAME", "LOGINNAME"));
			subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "OPERATEDBY", "OPERATEDBY"));
			subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "IPADDRESS", "IPADDRESS"));
			// The configuration's OPERATION_TYPE text is exposed as OPERATIONTYPE, replacing the
			// audit table's operation code in the report.
			subQuery.addSelectColumn(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE", "OPERATIONTYPE"));
			subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
			subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "REASON", "REASON"));
			subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LUSER", "LUSER"));
			subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "USERNAME", "USERNAME"));
			// The chosen operation text and the "N/A" username condition are combined with and, so
			// both must hold for a row.
			subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), operationTypeCondition, 0).and(new Criteria(Column.getColumn(auditTableNameAlias, "USERNAME"), "N/A", 0)));


			String derivedTableName = "PTRX_PASSAUDREPORT";
			// The outer select names the subquery's aliases, so renaming one above means renaming
			// it in the matching line below.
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
			// Only the exception message is handed to the logger; the method then returns null.
			LOGGER.log(Level.SEVERE, "Exception occurred at getPasswordAuditForPciSQLQuery(): ", exception.getMessage());
		}
		return null;
	}

}
