/*
 * Builds a query over the audit table that lists audit entries whose configuration operation
 * matches an approved or suspended pattern, for a PCI report. The audit table's physical name is
 * looked up at call time, and each audit row is joined to its configuration record by its
 * operation type. The result is wrapped as a derived table whose outer query exposes name,
 * operation type and time.
 */
package com.adventnet.passtrix.entity.configurations;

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

public class ConfigurationApprovalSuspendedListQuery 
{
	 private static final Logger LOGGER = Logger.getLogger(ConfigurationApprovalSuspendedListQuery.class.getName());
	 /**
		 * this method builds the base query for getting information required to generate pci report for 
		 * audit logs of all configurations whose operation type is approved or suspended.
		 * @return SelectQuery
		 * */
	 public static SelectQuery getConfigurationApprovalListSQLQuery()
	 {
		 // This lookup runs outside the try block, so a failure here propagates to the caller
		 // instead of being logged and turned into null.
		 String audittable = MSPUtil.getAuditTableName();
		 try
		 {
			    String pListTableManager = "Ptrx_UserAudit";
				// The physical table is aliased as Ptrx_UserAudit, and every column below refers
				// to that alias, so the query works whatever table name the lookup returns.
				SelectQuery query1 = new SelectQueryImpl(new Table(audittable, pListTableManager));
		        // An audit row's OPERATIONTYPE holds the CONF_ID of its configuration record.
		        query1.addJoin(new Join(new Table(audittable, pListTableManager), new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"), new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"), Column.getColumn(pListTableManager, "OPERATIONTYPE"), 0), 2));
		        query1.addSelectColumn(Column.getColumn(pListTableManager, "RESOURCENAME","NAME"));
		        // The output OPERATIONTYPE holds the configuration's OPERATION_TYPE text, not the
		        // audit row's own OPERATIONTYPE value.
		        query1.addSelectColumn(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE", "OPERATIONTYPE"));
				// No alias is given, so the outer query reads this column by its plain name
				// LASTACCESSEDTIME.
				query1.addSelectColumn(Column.getColumn(pListTableManager, "LASTACCESSEDTIME"));
				// A row is kept if OPERATION_TYPE matches either the Approved or the Suspended
				// pattern, both compared with comparator code 2.
				query1.setCriteria(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), "*Approved*",2).or(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), "*Suspended*",2)));
	      	    String confTableManager = "Ptrx_ConfigurationList";
		        SelectQuery query = new SelectQueryImpl(new DerivedTable(confTableManager, query1));
		        query.addSelectColumn(Column.getColumn(confTableManager, "NAME", "NAME"));		           
		        query.addSelectColumn(Column.getColumn(confTableManager, "OPERATIONTYPE", "OPERATIONTYPE"));		           
		        query.addSelectColumn(Column.getColumn(confTableManager, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));		           
		        return query;
		 }
		 catch(Exception e)
		 {
			 // On failure the caller receives null after the error is logged.
			 LOGGER.log(Level.SEVERE, "Exception occurred at getConfigurationApprovalListSQLQuery(): ",e);
		     return null; 
		 }
	 }
}
