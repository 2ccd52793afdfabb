/*
 * Builds a query over the user audit table that returns the NAME and USERNAME of audit entries
 * whose operation type text matches the given string. The audit table name is fetched at runtime,
 * and the string is normalised and escaped before it becomes a criteria value. The audit rows are
 * joined to their audit configuration and to the login and user tables. The full select is then
 * wrapped as a derived table from which only the two name columns are read.
 */
package com.adventnet.passtrix.entity.activedirectory;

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
 * Class UsersImportedFromADQuery .<br>
 */
public class UsersImportedFromADQuery {

	private static final Logger LOGGER = Logger.getLogger(UsersImportedFromADQuery.class.getName());

	/**
	 * This method returns the Query for Users Imported From AD Report View
	 * @param schdeleString, audit operation type to filter by
	 * @return AD Report Export Query 
	 */
	public static SelectQuery getXlsUserImportedFromADViewSQLQuery(String schdeleString)
	{
		// The table name is resolved at runtime, but the fixed alias Ptrx_UserAudit keeps every
		// column reference below unchanged whichever table is returned.
		String userAuditTableName = MSPUtil.getAuditTableName();
		String userAuditTableAlias = "Ptrx_UserAudit";
		// Plus signs become spaces, so "User+Added" turns into "User Added"; a null string skips
		// this step and reaches the two escaping helpers unchanged.
		if(schdeleString != null){
			schdeleString = schdeleString.replace("+", " ");
		}
		schdeleString = ClientUtil.escapeSpecialCharacters(schdeleString);
		schdeleString = TemplateAPI.getEscapedSearchString(schdeleString);
		try
		{
			SelectQuery query = null;
			Table userAuditTable = new Table(userAuditTableName, userAuditTableAlias);
			query = new SelectQueryImpl(userAuditTable);
			// Each audit row's OPERATIONTYPE is linked to the Ptrx_AuditConfiguration entry with
			// that CONF_ID, which supplies the OPERATION_TYPE text the filter tests.
			query.addJoin(new Join(userAuditTable, new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"),  new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"), Column.getColumn(userAuditTableAlias, "OPERATIONTYPE"), 0), 2));
			query.addJoin(new Join(userAuditTable, new Table("AaaLogin", "AaaLogin"), new Criteria(Column.getColumn(userAuditTableAlias, "USERNAME"), Column.getColumn("AaaLogin", "NAME"), 0), 2));
			// AaaUser is reached through AaaLogin, so this join relies on the AaaLogin join added
			// on the previous line.
			query.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUser", "AaaUser"), new Criteria(Column.getColumn("AaaUser", "USER_ID"), Column.getColumn("AaaLogin", "USER_ID"), 0), 2));
			query.addSelectColumn(Column.getColumn(userAuditTableAlias, "RESOURCENAME", "RESOURCENAME")); 
			query.addSelectColumn(Column.getColumn(userAuditTableAlias, "LOGINNAME","LOGINNAME"));
			query.addSelectColumn(Column.getColumn(userAuditTableAlias, "OPERATEDBY", "OPERATEDBY")); 
			query.addSelectColumn(Column.getColumn(userAuditTableAlias, "NAME", "NAME"));
			query.addSelectColumn(Column.getColumn( userAuditTableAlias, "IPADDRESS", "IPADDRESS"));
			query.addSelectColumn(Column.getColumn( "Ptrx_AuditConfiguration", "OPERATION_TYPE", "OPERATIONTYPE"));
			query.addSelectColumn(Column.getColumn( userAuditTableAlias, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
			query.addSelectColumn(Column.getColumn( userAuditTableAlias, "REASON", "REASON"));
			query.addSelectColumn(Column.getColumn( userAuditTableAlias, "LUSER", "LUSER"));
			query.addSelectColumn(Column.getColumn( userAuditTableAlias, "USERNAME", "USERNAME"));
			// The escaped string is compared with the configuration's operation type text, not
			// with the numeric OPERATIONTYPE stored on the audit row.
			query.setCriteria(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), schdeleString, 0));
			// Wrapping the full audit select in a derived table and reading only NAME and USERNAME
			// from it narrows the result to those two columns, while the inner select keeps its
			// joins and filter.
			String derivedTableAlias = "PTRX_PASSAUDREPORT";
			DerivedTable dTable = new DerivedTable(derivedTableAlias, query);
			query = new SelectQueryImpl(dTable);		
			query.addSelectColumn(Column.getColumn(derivedTableAlias, "NAME", "NAME"));
			query.addSelectColumn(Column.getColumn(derivedTableAlias, "USERNAME", "USERNAME"));
			return query;			
		} 
		catch (Exception exception)
		{
			LOGGER.log(Level.SEVERE, "Exception occurred at getXlsUserImportedFromADViewSQLQuery(): ", exception.getMessage());
		}
		// Reached only after an exception is logged; callers receive null instead of a query.
		return null;
	}
}
