/*
 * Builds a two-level select query that finds resources whose accounts meet a count condition under
 * access policies. The inner query starts at PTRX_AccessPolicy and chains joins through the
 * policy-to-resource-group mapping, resource groups, their members, owners, resources, accounts
 * and policy mappings. It keeps policies by POLICY_STATUS, then groups by resource, resource name,
 * owner and account, with a condition on the count of account IDs. The outer query wraps that
 * result as the derived table ACCESSPOLICYCONFLICT and groups again without the account, so each
 * resource and owner pair appears once.
 */
package com.adventnet.passtrix.entity.accesscontrol;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds only a static builder with no instance state; each call creates new Table, Join and query
 * objects, so a caller can change the returned query without affecting later calls.
 */
public class AccessPolicyConflictListQuery {
	
    private static final Logger LOGGER = Logger.getLogger(AccessPolicyConflictListQuery.class.getName());

    /**
     * Returns the outer derived-table query, or null if any step throws. Only the exception's
     * message is logged, with no stack trace, so callers must check for null before running the
     * query.
     */
    public static SelectQuery getQuery() {
        try {
        	
            Table accessPolicyTable = new Table("PTRX_AccessPolicy", "PTRX_AccessPolicy");
            SelectQuery sq1 = new SelectQueryImpl(accessPolicyTable);

            // Every join names the access-policy table as its base, but each condition links the
            // table added by the previous join to the new one. This forms the chain policy,
            // mapping, group, members, owner, resource, account, policy mapping, so reordering
            // these calls would make a condition refer to a table that is not yet joined.
            sq1.addJoin(new Join(accessPolicyTable, new Table("Ptrx_AccessPolicy_ResourceGroup_Mapping", "Ptrx_AccessPolicy_ResourceGroup_Mapping"), new Criteria(Column.getColumn("PTRX_AccessPolicy", "POLICY_ID"), Column.getColumn("Ptrx_AccessPolicy_ResourceGroup_Mapping", "POLICY_ID"), 0), 2));

            sq1.addJoin(new Join(accessPolicyTable, new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), new Criteria(Column.getColumn("Ptrx_AccessPolicy_ResourceGroup_Mapping", "GROUPID"), Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), 0), 2));

            sq1.addJoin(new Join(accessPolicyTable, new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2));

            sq1.addJoin(new Join(accessPolicyTable, new Table("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2));

            sq1.addJoin(new Join(accessPolicyTable, new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Owner", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));

            sq1.addJoin(new Join(accessPolicyTable, new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));

            sq1.addJoin(new Join(accessPolicyTable, new Table("Ptrx_AccessPolicyMapping", "Ptrx_AccessPolicyMapping"), new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_AccessPolicyMapping", "ACCOUNTID"), 0), 2));

            // The owner's USERID is exposed as OWNERID. The outer query reads these aliases by
            // name, so renaming any alias here needs the same change in the derived-table columns
            // below.
            sq1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
            sq1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
            sq1.addSelectColumn(Column.getColumn("Ptrx_Account","ACCOUNTID", "ACCOUNTID"));
            sq1.addSelectColumn(Column.getColumn("Ptrx_Owner","USERID", "OWNERID"));

            // As the query's main criteria, this status test removes policy rows before grouping,
            // so filtered-out policies never reach the count condition below.
            sq1.setCriteria(new Criteria(Column.getColumn("PTRX_AccessPolicy", "POLICY_STATUS"), 1, 0));

            List grCols = new ArrayList();
            grCols.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID"), false));
            grCols.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME"), false));
            grCols.add(new GroupByColumn(Column.getColumn("Ptrx_Owner", "USERID"), false));
            grCols.add(new GroupByColumn(Column.getColumn("Ptrx_Account","ACCOUNTID"), false));
            
            // The count of ACCOUNTID per group gets an explicit BIGINT SQL type so the condition
            // compares it as an integer. The condition is passed into GroupByClause, so it filters
            // whole groups after aggregation rather than single joined rows.
            Column accountIDCol = Column.getColumn("Ptrx_Account","ACCOUNTID").count();
            accountIDCol.setType(Types.BIGINT);
            Criteria crit = new Criteria(accountIDCol, 1, 5);
            
            sq1.setGroupByClause(new GroupByClause(grCols, crit));

            // This alias names the derived table and also qualifies every outer column. The outer
            // column names must match the inner aliases RESOURCEID, RESOURCENAME and OWNERID
            // exactly.
            final String TABLE_ALIAS_NAME = "ACCESSPOLICYCONFLICT";
            SelectQueryImpl derivedTableQuery = new SelectQueryImpl(new DerivedTable(TABLE_ALIAS_NAME, sq1));
            derivedTableQuery.addSelectColumn(Column.getColumn(TABLE_ALIAS_NAME, "RESOURCEID", "RESOURCEID"));
            derivedTableQuery.addSelectColumn(Column.getColumn(TABLE_ALIAS_NAME, "RESOURCENAME", "RESOURCENAME"));
            derivedTableQuery.addSelectColumn(Column.getColumn(TABLE_ALIAS_NAME, "OWNERID", "OWNERID"));

            // Grouping again without ACCOUNTID collapses the inner query's per-account rows. For
            // example, inner rows (7, "db1", owner 3, account 10) and (7, "db1", owner 3, account
            // 11) become the single outer row (7, "db1", 3).
            List grCols2 = new ArrayList();
            grCols2.add(new GroupByColumn(Column.getColumn(TABLE_ALIAS_NAME, "RESOURCEID"), false));
            grCols2.add(new GroupByColumn(Column.getColumn(TABLE_ALIAS_NAME, "RESOURCENAME"), false));
            grCols2.add(new GroupByColumn(Column.getColumn(TABLE_ALIAS_NAME, "OWNERID"), false));
            derivedTableQuery.setGroupByClause(new GroupByClause(grCols2));
            
            return derivedTableQuery;
        } catch (final Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception occurred at getQuery(): ", exception.getMessage());
            return null;
        }
    }
}
