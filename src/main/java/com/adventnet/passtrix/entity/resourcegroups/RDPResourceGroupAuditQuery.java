/*
 * Builds a report query of audit entries tied to the accounts a user can reach in a resource
 * group, adding each entry's operation name and any recorded-session details. Two selects over the
 * same audit table are merged with a union. The first matches rows by their own ACCOUNTID. The
 * second matches rows whose LOGINNAME is "N/A" through the accounts of the audited resource. The
 * union becomes a derived table that an outer select reads by column alias, and account ids come
 * from a helper that returns a single -1 entry when its lookup finds nothing or throws.
 */
package com.adventnet.passtrix.entity.resourcegroups;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RDPResourceGroupAuditQuery {

	private static final Logger LOGGER = Logger.getLogger(RDPResourceGroupAuditQuery.class.getName());
	
	/**
	 * To get RDP Group Audit CV View , generating Dynamic SQL Query
	 * @param userId
	 * @param resourceGroupId
	 * @return SelectQuery, or null on failure
	 */
	public static SelectQuery getRDPGroupAuditCVViewSQLQuery(Long userId , Long resourceGroupId){
		// The audit and recorded-session table names are looked up at call time, but each table
		// gets a fixed alias, so every column reference below uses the alias rather than the real
		// name.
		String actionTable = MSPUtil.getAuditTableName();
		String actionTableAlias = "Ptrx_UserAudit";
		String recordingTable = MSPUtil.getRecordedSessionTableName();
		String recordingTableAlias = "Ptrx_RecordedSessionInfo";
		try{
			// First union branch: audit rows whose own ACCOUNTID is among the group's accounts.
			SelectQuery auditQuery = new SelectQueryImpl(new Table(actionTable, actionTableAlias));
			// Joins on CONF_ID equal to the audit row's OPERATIONTYPE, so the configuration's
			// OPERATION_TYPE text is what gets selected under the alias OPERATIONTYPE.
			auditQuery.addJoin(new Join(new Table(actionTable, actionTableAlias), new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"), new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"), Column.getColumn(actionTableAlias, "OPERATIONTYPE"), 0), 2));
			auditQuery.addJoin(new Join(new Table(actionTable, actionTableAlias), new Table(recordingTable, recordingTableAlias), new Criteria(Column.getColumn(actionTableAlias, "AUDITID"), Column.getColumn(recordingTableAlias, "AUDITID"), 0), 2));
			// Both branches must list the same columns in the same order for the union to line up,
			// so change them together.
			auditQuery.addSelectColumn(Column.getColumn(actionTableAlias, "RESOURCENAME","RESOURCENAME"));
			auditQuery.addSelectColumn(Column.getColumn(actionTableAlias, "LOGINNAME","LOGINNAME"));
			auditQuery.addSelectColumn(Column.getColumn(actionTableAlias, "OPERATEDBY","OPERATEDBY"));
			auditQuery.addSelectColumn(Column.getColumn(actionTableAlias, "IPADDRESS","IPADDRESS"));
			auditQuery.addSelectColumn(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE","OPERATIONTYPE"));
			auditQuery.addSelectColumn(Column.getColumn(actionTableAlias, "LASTACCESSEDTIME","LASTACCESSEDTIME"));
			auditQuery.addSelectColumn(Column.getColumn(actionTableAlias, "REASON", "REASON"));
			auditQuery.addSelectColumn(Column.getColumn(actionTableAlias, "LUSER" , "LUSER"));
			auditQuery.addSelectColumn(Column.getColumn(recordingTableAlias, "LENGTH", "LENGTH"));
			auditQuery.addSelectColumn(Column.getColumn(recordingTableAlias, "FILENAME","FILENAME"));
			auditQuery.addSelectColumn(Column.getColumn(actionTableAlias, "AUDITID","AUDITID"));
			auditQuery.addSelectColumn(Column.getColumn(recordingTableAlias, "TYPE","TYPE"));
			// getAccountIds is called here and again for the second branch, so the group account
			// lookup runs twice for each call of this method.
			Criteria accOwnerCriteria = new Criteria(Column.getColumn(actionTableAlias,"ACCOUNTID"),getAccountIds(userId, resourceGroupId) ,8);
			auditQuery.setCriteria(accOwnerCriteria);
			
			// Second union branch: audit rows matched through the resource they name instead of
			// the row's own ACCOUNTID.
			SelectQuery sharedResAuditQuery = new SelectQueryImpl(new Table(actionTable, actionTableAlias));
			sharedResAuditQuery.addJoin(new Join(new Table(actionTable, actionTableAlias), new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"), new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"), Column.getColumn(actionTableAlias, "OPERATIONTYPE"), 0), 2));
			sharedResAuditQuery.addJoin(new Join(new Table(actionTable, actionTableAlias), new Table(recordingTable, recordingTableAlias), new Criteria(Column.getColumn(actionTableAlias, "AUDITID"), Column.getColumn(recordingTableAlias, "AUDITID"), 0), 2));
			sharedResAuditQuery.addJoin(new Join(new Table(actionTable, actionTableAlias), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn(actionTableAlias, "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
			// This join's condition compares Ptrx_Resource with Ptrx_Account rather than the audit
			// alias, so it depends on the Ptrx_Resource join above being present.
			sharedResAuditQuery.addJoin(new Join(new Table(actionTable, actionTableAlias), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
			sharedResAuditQuery.addSelectColumn(Column.getColumn(actionTableAlias, "RESOURCENAME","RESOURCENAME"));
			sharedResAuditQuery.addSelectColumn(Column.getColumn(actionTableAlias, "LOGINNAME","LOGINNAME"));
			sharedResAuditQuery.addSelectColumn(Column.getColumn(actionTableAlias, "OPERATEDBY","OPERATEDBY"));
			sharedResAuditQuery.addSelectColumn(Column.getColumn(actionTableAlias, "IPADDRESS","IPADDRESS"));
			sharedResAuditQuery.addSelectColumn(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE","OPERATIONTYPE"));
			sharedResAuditQuery.addSelectColumn(Column.getColumn(actionTableAlias, "LASTACCESSEDTIME","LASTACCESSEDTIME"));
			sharedResAuditQuery.addSelectColumn(Column.getColumn(actionTableAlias, "REASON", "REASON"));
			sharedResAuditQuery.addSelectColumn(Column.getColumn(actionTableAlias, "LUSER" , "LUSER"));
			sharedResAuditQuery.addSelectColumn(Column.getColumn(recordingTableAlias, "LENGTH", "LENGTH"));
			sharedResAuditQuery.addSelectColumn(Column.getColumn(recordingTableAlias, "FILENAME" , "FILENAME"));
			sharedResAuditQuery.addSelectColumn(Column.getColumn(actionTableAlias, "AUDITID" , "AUDITID"));
			sharedResAuditQuery.addSelectColumn(Column.getColumn(recordingTableAlias, "TYPE" , "TYPE"));
			
			
			// The account filter here is on Ptrx_Account.ACCOUNTID, meaning any account of the
			// audited resource, unlike the first branch, which uses the audit row's ACCOUNTID.
			Criteria accMulCriteria = new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"),getAccountIds(userId, resourceGroupId) ,8);
			// Restricts this branch to rows whose LOGINNAME is the literal "N/A", which the first
			// branch's ACCOUNTID filter is not limited to.
			Criteria loginNameNACriteria = new Criteria(Column.getColumn(actionTableAlias, "LOGINNAME"), "N/A", 0);//No I18N
			Criteria finalCriteria =  accMulCriteria.and(loginNameNACriteria);
			sharedResAuditQuery.setCriteria(finalCriteria);
			
			UnionQuery unionQuery = new UnionQueryImpl(auditQuery, sharedResAuditQuery, false);
			String alias = "PTRX_RESAUDREPORT";
			// The union is wrapped as a derived table named by alias, so the outer select can
			// reference the merged columns through that alias.
			SelectQuery selectQuery = new SelectQueryImpl(new DerivedTable(alias,unionQuery));
			
			// Columns are picked by alias, so their order here may differ from the branches, as
			// with FILENAME placed last.
			selectQuery.addSelectColumn(Column.getColumn(alias, "RESOURCENAME","RESOURCENAME"));
			selectQuery.addSelectColumn(Column.getColumn(alias, "LOGINNAME","LOGINNAME"));
			selectQuery.addSelectColumn(Column.getColumn(alias, "OPERATEDBY","OPERATEDBY"));
			selectQuery.addSelectColumn(Column.getColumn(alias, "IPADDRESS","IPADDRESS"));
			selectQuery.addSelectColumn(Column.getColumn(alias, "OPERATIONTYPE","OPERATIONTYPE"));
			selectQuery.addSelectColumn(Column.getColumn(alias, "LASTACCESSEDTIME","LASTACCESSEDTIME"));
			selectQuery.addSelectColumn(Column.getColumn(alias, "REASON", "REASON"));
			selectQuery.addSelectColumn(Column.getColumn(alias, "LUSER" , "LUSER"));
			selectQuery.addSelectColumn(Column.getColumn(alias, "LENGTH", "LENGTH"));
			selectQuery.addSelectColumn(Column.getColumn(alias, "AUDITID" , "AUDITID"));
			selectQuery.addSelectColumn(Column.getColumn(alias, "TYPE" , "TYPE"));
			selectQuery.addSelectColumn(Column.getColumn(alias, "FILENAME" , "FILENAME"));
			return selectQuery;
		}catch(Exception exp){
			LOGGER.log(Level.SEVERE,"Exception occurred at getRDPGroupAuditCVViewSQLQuery(): ",exp);
		}
		return null;
	}

	
	/**
	 * Method to get Account Ids of RDP , Resources and resource Group 
	 * @param userId
	 * @param resGrpId
	 * @return Long[] - Array of Account ids
	 */
	private static Long[] getAccountIds(Long userId, Long resGrpId) {
		// Collects ids into a separate list so that both the found ids and the -1 fallback end up
		// in the same returned array.
		List<Long> accountIdList = new ArrayList<>();
		try {
			ArrayList<Long> accIdList = PMPNotificationUtils.getResGrpAccountId(resGrpId, userId);
			// When the lookup returns null or an empty list, -1 is added instead, so the returned
			// array always has at least one element for the account criteria.
			if (accIdList != null && !accIdList.isEmpty()) {
				accountIdList.addAll(accIdList);
			} else {
				accountIdList.add(-1l);
			}
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE,"Exception occurred at getRDPGroupAuditCVViewSQLQuery() -> getAccountIds(): ", exception);
			accountIdList.add(-1l);
		}
		// The list is converted to a Long[] because the account criteria in both branches are
		// built from that array.
		return accountIdList.toArray(new Long[0]);
	}
}
