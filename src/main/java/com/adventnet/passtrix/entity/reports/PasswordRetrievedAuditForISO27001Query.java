/*
 * Builds the password-retrieval audit report query, filtered by text found in the REASON column.
 * Starting from Ptrx_Resource, it joins the audit table and the audit configuration. The audit
 * table is named by MSPUtil.getAuditTableName() but referenced through the alias Ptrx_UserAudit.
 * It keeps rows whose configured operation type is "Password Retrieved" and whose reason matches
 * criteriaVal, and exposes them through the derived table PTRX_PASSAUDREPORT.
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

public class PasswordRetrievedAuditForISO27001Query
{
	private static final Logger LOGGER = Logger.getLogger(PasswordRetrievedAuditForISO27001Query.class.getName());

	public static SelectQuery getPasswordRetrievedAuditForISO27001ViewSQLQuery (String criteriaVal)
	{
		String auditTableName = MSPUtil.getAuditTableName();
		String auditTableNameAlias="Ptrx_UserAudit";
		try
		{
			SelectQuery subQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
			subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table(auditTableName, auditTableNameAlias), new Criteria(Column.getColumn(auditTableNameAlias, "RESOURCEID"),Column.getColumn("Ptrx_Resource", "RESOURCEID"),0), 2));
			// Although this join is declared from Ptrx_Resource, its condition reads the audit
			// alias, so the audit table join above must come first.
			subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"), new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"),Column.getColumn(auditTableNameAlias, "OPERATIONTYPE"),0), 2));
			subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "RESOURCENAME", "RESOURCENAME"));
			subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LOGINNAME", "LOGINNAME"));
			subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "OPERATEDBY", "OPERATEDBY"));
			subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "IPADDRESS", "IPADDRESS"));
			// OPERATIONTYPE here comes from the configuration's OPERATION_TYPE, the same column
			// cri1 tests, not from the audit row's own OPERATIONTYPE.
			subQuery.addSelectColumn(Column.getColumn("Ptrx_AuditConfiguration","OPERATION_TYPE", "OPERATIONTYPE"));
			subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
			subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "REASON", "REASON"));
			subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LUSER", "LUSER"));
			subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "USERNAME", "USERNAME"));

			Criteria cri1 =new Criteria(Column.getColumn("Ptrx_AuditConfiguration","OPERATION_TYPE"),"Password Retrieved", 0);
			// criteriaVal is wrapped in asterisks to form a pattern for comparator 2, so "SSH"
			// gives "*SSH*". A null criteriaVal becomes "*null*" through string concatenation and
			// takes the else branch.
			Criteria cri2 =new Criteria(Column.getColumn(auditTableNameAlias,"REASON"),"*"+criteriaVal+"*" , 2);

			// Only the exact value "Remote Desktop" takes this path. Calling equals on the literal
			// also keeps a null criteriaVal from throwing here.
			if("Remote Desktop".equals(criteriaVal))
			{
				Column colObj = Column.getColumn(auditTableNameAlias, "REASON");
				// cri3 tests REASON against the longer text "Windows Remote Desktop" with
				// comparator 3, a different code from cri2's, and is ANDed after cri1 and cri2.
				Criteria cri3 = new Criteria(colObj, "*Windows Remote Desktop*", 3);
				subQuery.setCriteria(cri1.and(cri2).and(cri3));
			}

			else
			{
			 // Every other value uses just the operation type and reason-pattern conditions.
			 subQuery.setCriteria(cri1.and(cri2));
			}
			String derivedTableName = "PTRX_PASSAUDREPORT";
			// The outer select repeats the nine subquery aliases. A column added to the subquery
			// needs a matching line here to reach the report.
			SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName,subQuery));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCENAME", "RESOURCENAME"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "LOGINNAME", "LOGINNAME"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "OPERATEDBY", "OPERATEDBY"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "IPADDRESS", "IPADDRESS"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "OPERATIONTYPE", "OPERATIONTYPE"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"LASTACCESSEDTIME", "LASTACCESSEDTIME"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "REASON", "REASON"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "LUSER", "LUSER"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERNAME", "USERNAME"));

			return finalQuery;
		}
		catch(Exception e)
		{
			// Any exception while building the query is logged, and null is returned in place of a
			// query.
			LOGGER.log(Level.SEVERE,"Exception occurred at getPasswordRetrievedAuditForISO27001ViewSQLQuery(): ", e.getMessage());
			return null;
		}
	}
}
