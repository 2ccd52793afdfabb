/*
 * Builds, without running it, a query that lists audit rows for the accounts a user can see in one
 * resource group, with the operation type shown as text translated for a given language. Two
 * branches over the audit table are unioned, and an outer query re-selects the nine shared columns
 * by alias from the derived table PTRX_RESAUDREPORT. getAccountIds supplies the account id array,
 * and each branch calls it once. Any exception during building is logged and turns the whole
 * result into null.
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

public class ResourceGroupAuditQuery {

	private static final Logger LOGGER = Logger.getLogger(ResourceGroupAuditQuery.class.getName());

	public static SelectQuery getResourceGroupAuditViewSQLQuery(Long languageId, Long userId, Long resourceGroupId) {
		// Every column reference below uses the fixed alias Ptrx_UserAudit, so the query text
		// stays the same whichever physical table name MSPUtil returns.
		final String auditTableName = MSPUtil.getAuditTableName();
		final String auditTableNameAlias = "Ptrx_UserAudit";

		// Stays null unless every build step below completes, so callers must handle a null
		// return.
		SelectQuery selectQuery = null;
		try {
			// First branch: it filters on the audit row's own ACCOUNTID column.
			SelectQuery selectQuery1 = new SelectQueryImpl(new Table(auditTableName, auditTableNameAlias));
			Join join1 = new Join(new Table(auditTableName, auditTableNameAlias), new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"), new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"), Column.getColumn(auditTableNameAlias, "OPERATIONTYPE"), 0), 2);
			selectQuery1.addJoin(join1);
			// This join's condition reads Ptrx_AuditConfiguration columns, so join1 must already
			// be in the query; swapping the two addJoin calls would leave that table undefined
			// when the condition is evaluated.
			Join join2 = new Join(new Table(auditTableName, auditTableNameAlias), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 2);
			selectQuery1.addJoin(join2);
			selectQuery1.addSelectColumn(Column.getColumn(auditTableNameAlias, "RESOURCENAME", "RESOURCENAME"));
			selectQuery1.addSelectColumn(Column.getColumn(auditTableNameAlias, "LOGINNAME", "LOGINNAME"));
			selectQuery1.addSelectColumn(Column.getColumn(auditTableNameAlias, "OPERATEDBY", "OPERATEDBY"));
			selectQuery1.addSelectColumn(Column.getColumn(auditTableNameAlias, "IPADDRESS", "IPADDRESS"));
			// The translated text is aliased OPERATIONTYPE, which is the name the outer query
			// reads from the derived table, so the alias cannot change on its own.
			selectQuery1.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "OPERATIONTYPE"));
			selectQuery1.addSelectColumn(Column.getColumn(auditTableNameAlias, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
			selectQuery1.addSelectColumn(Column.getColumn(auditTableNameAlias, "REASON", "REASON"));
			selectQuery1.addSelectColumn(Column.getColumn(auditTableNameAlias, "LUSER", "LUSER"));
			selectQuery1.addSelectColumn(Column.getColumn(auditTableNameAlias, "USERNAME", "USERNAME"));
			// Three conditions are joined with AND: ACCOUNTID against the ids from getAccountIds,
			// USERNAME against the literal "N/A", and the mapping's LANGUAGEID against languageId,
			// which picks one translation for each row.
			selectQuery1.setCriteria(new Criteria(Column.getColumn(auditTableNameAlias, "ACCOUNTID"), getAccountIds(userId, resourceGroupId), 8).and(new Criteria(Column.getColumn(auditTableNameAlias, "USERNAME"), "N/A", 0)).and(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0)));
			// Second branch: it reaches accounts through the audit row's RESOURCEID instead of its
			// ACCOUNTID.
			SelectQuery selectQuery2 = new SelectQueryImpl(new Table(auditTableName, auditTableNameAlias));
			Join join3 = new Join(new Table(auditTableName, auditTableNameAlias), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn(auditTableNameAlias, "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2);
			selectQuery2.addJoin(join3);
			// The condition uses Ptrx_Resource, which join3 brings in, so join3 has to be added
			// first.
			Join join4 = new Join(new Table(auditTableName, auditTableNameAlias), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2);
			selectQuery2.addJoin(join4);
			Join join5 = new Join(new Table(auditTableName, auditTableNameAlias), new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"), new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"), Column.getColumn(auditTableNameAlias, "OPERATIONTYPE"), 0), 2);
			selectQuery2.addJoin(join5);
			Join join6 = new Join(new Table(auditTableName, auditTableNameAlias), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 2);
			selectQuery2.addJoin(join6);
			// The select list must keep the same nine columns in the same order as branch one,
			// because the union lines up columns by position.
			selectQuery2.addSelectColumn(Column.getColumn(auditTableNameAlias, "RESOURCENAME", "RESOURCENAME"));
			selectQuery2.addSelectColumn(Column.getColumn(auditTableNameAlias, "LOGINNAME", "LOGINNAME"));
			selectQuery2.addSelectColumn(Column.getColumn(auditTableNameAlias, "OPERATEDBY", "OPERATEDBY"));
			selectQuery2.addSelectColumn(Column.getColumn(auditTableNameAlias, "IPADDRESS", "IPADDRESS"));
			selectQuery2.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "OPERATIONTYPE"));
			selectQuery2.addSelectColumn(Column.getColumn(auditTableNameAlias, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
			selectQuery2.addSelectColumn(Column.getColumn(auditTableNameAlias, "REASON", "REASON"));
			selectQuery2.addSelectColumn(Column.getColumn(auditTableNameAlias, "LUSER", "LUSER"));
			selectQuery2.addSelectColumn(Column.getColumn(auditTableNameAlias, "USERNAME", "USERNAME"));
			// Unlike branch one, this branch matches Ptrx_Account.ACCOUNTID and compares
			// LOGINNAME, not USERNAME, with "N/A"; getAccountIds is called a second time here.
			selectQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), getAccountIds(userId, resourceGroupId), 8).and(new Criteria(Column.getColumn(auditTableNameAlias, "LOGINNAME"), "N/A", 0)).and(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0)));
			UnionQuery unionQuery = new UnionQueryImpl(selectQuery1, selectQuery2, false);
			final String derivedTableName = "PTRX_RESAUDREPORT";
			// Wrapping the union as a derived table lets callers treat the result as a plain
			// select whose column names are the aliases chosen in the branches.
			selectQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, unionQuery));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCENAME", "RESOURCENAME"));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName, "LOGINNAME", "LOGINNAME"));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName, "OPERATEDBY", "OPERATEDBY"));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName, "IPADDRESS", "IPADDRESS"));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName, "OPERATIONTYPE", "OPERATIONTYPE"));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName, "REASON", "REASON"));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName, "LUSER", "LUSER"));
			selectQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERNAME", "USERNAME"));
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Exception occurred at getResourceGroupAuditViewSQLQuery(): ", exception.getMessage());
			selectQuery = null;
		}
		return selectQuery;
	}

	/**
	 * Reads the account ids for the resource group and user, and always returns at least one
	 * element. If the lookup gives null, an empty list or throws, the array is {-1} rather than
	 * empty, so the criteria built from it still receive a value.
	 */
	private static Long[] getAccountIds(final Long userId, final Long resGrpId) {
		final List<Long> accountIdList = new ArrayList<>();
		try {
			ArrayList<Long> accIdList = PMPNotificationUtils.getResGrpAccountId(resGrpId, userId);
			if (accIdList != null && !accIdList.isEmpty()) {
				accountIdList.addAll(accIdList);
			} else {
				// no accounts are associated with this user in this resource group
				accountIdList.add(-1L);
			}
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, "Exception occurred at getResourceGroupAuditViewSQLQuery() -> getAccountIds(): ", exception.getMessage());
			accountIdList.add(-1L);
		}
		// With an empty list from the lookup the result is {-1}. With ids 5 and 9 it is {5, 9}.
		return accountIdList.toArray(new Long[0]);
	}

}
