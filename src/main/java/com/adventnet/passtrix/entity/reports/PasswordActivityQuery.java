/*
 * Builds the audit report query for one account. Audit rows are joined to their operation
 * configuration, resource and account, filtered to the given account, and then re-selected through
 * the derived table PTRX_RESAUDREPORT. The audit table's real name comes from
 * MSPUtil.getAuditTableName() at call time. Every column reference uses the fixed alias
 * Ptrx_UserAudit, so the rest of the query does not depend on that name.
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

public class PasswordActivityQuery
{
		private static final Logger LOGGER = Logger.getLogger(PasswordActivityQuery.class.getName());

		public static SelectQuery getPasswordAuditForReportViewSQLQuery (Long accountId)
		{
			String auditTableName = MSPUtil.getAuditTableName();
			String auditTableNameAlias="Ptrx_UserAudit";
			try
			{

				// The same name and alias pair is repeated in each Join, so each join's base table
				// matches this FROM table.
				SelectQuery subQuery = new SelectQueryImpl(new Table(auditTableName, auditTableNameAlias));
				// Links the audit row's OPERATIONTYPE to Ptrx_AuditConfiguration.CONF_ID. The
				// OPERATIONTYPE selected below is then taken from the configuration row reached
				// through this link.
				subQuery.addJoin(new Join(new Table(auditTableName, auditTableNameAlias), new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"), new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"),Column.getColumn(auditTableNameAlias, "OPERATIONTYPE"),0), 2));
				subQuery.addJoin(new Join(new Table(auditTableName, auditTableNameAlias), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn(auditTableNameAlias, "RESOURCEID"),Column.getColumn("Ptrx_Resource", "RESOURCEID"),0), 2));
				subQuery.addJoin(new Join(new Table(auditTableName, auditTableNameAlias), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn(auditTableNameAlias, "ACCOUNTID"),Column.getColumn("Ptrx_Account", "ACCOUNTID"),0), 2));

				subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "RESOURCENAME", "RESOURCENAME"));
				subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LOGINNAME", "LOGINNAME"));
				subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "OPERATEDBY", "OPERATEDBY"));
				subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "IPADDRESS", "IPADDRESS"));
				// The configuration's OPERATION_TYPE is aliased to OPERATIONTYPE, so the outer
				// query sees the configured value under the audit column's name.
				subQuery.addSelectColumn(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE", "OPERATIONTYPE"));
				subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
				subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "REASON", "REASON"));
				subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LUSER", "LUSER"));
				subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "USERNAME", "USERNAME"));
				// Three conditions are joined with and(). The account id must match accountId, and
				// LOGINNAME is compared with "N/A" under comparator 1. The resource joined through
				// the audit row must equal the account's own RESOURCEID, so audit rows that point
				// at some other resource drop out.
				subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"),accountId, 0).and(new Criteria(Column.getColumn(auditTableNameAlias,"LOGINNAME"), "N/A", 1)).and(new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),Column.getColumn("Ptrx_Account", "RESOURCEID"),0)));




				String derivedTableName = "PTRX_RESAUDREPORT";

				// Wrapping the subquery lets the outer select refer only to the nine aliases, not
				// to the joined tables.
				DerivedTable derivedTable  = new DerivedTable(derivedTableName,subQuery);

				SelectQuery finalQuery = new SelectQueryImpl(derivedTable);

				// Each outer column name must equal an alias given in the subquery. Adding a
				// report column therefore needs both a subquery select and a matching line here.
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"RESOURCENAME","RESOURCENAME"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"LOGINNAME","LOGINNAME"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"OPERATEDBY","OPERATEDBY"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"IPADDRESS","IPADDRESS"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"OPERATIONTYPE","OPERATIONTYPE"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"LASTACCESSEDTIME","LASTACCESSEDTIME"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"REASON","REASON"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"LUSER","LUSER"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"USERNAME","USERNAME"));

				return finalQuery;
			}
			catch(Exception e)
			{
				// Any exception while building the query is logged and turned into a null return.
				LOGGER.log(Level.SEVERE,"Exception occurred at getPasswordAuditForReportViewSQLQuery(): ", e.getMessage());
				return null;
			}

		}
}
