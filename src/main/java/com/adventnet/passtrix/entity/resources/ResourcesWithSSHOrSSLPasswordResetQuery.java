/*
 * Builds, without running it, a two-level query that lists account login names with their resource
 * name, operating system and the PROTOCOL and PROMPTS values of their Ptrx_ResourceSync rows. The
 * inner query joins resources to accounts, sync rows, system membership and systems, keeps rows
 * matching either an ssh protocol or an SSL prompts literal, and groups on all five selected
 * columns. The outer query selects the same five aliases from the derived table Ptrx_PasswordList.
 * On any exception the method logs and returns null.
 */
package com.adventnet.passtrix.entity.resources;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class ResourcesWithSSHOrSSLPasswordResetQuery {
    
    private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(ResourcesWithSSHOrSSLPasswordResetQuery.class.getName());

    //Password list getting modified list view
    public static SelectQuery getPasswordSecureChangeListViewSQLQuery(){
        try {

            SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
            // Accounts are tied to resources by RESOURCEID; the next join reads
            // Ptrx_Account.ACCOUNTID, so this join has to come first.
            query.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account","Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_Account","RESOURCEID"), Column.getColumn("Ptrx_Resource","RESOURCEID"), 0), 2));
            // Links sync settings to each account; an account with several sync rows yields one
            // joined row per sync row until the grouping below merges equal ones.
            query.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSync","Ptrx_ResourceSync"),new Criteria(Column.getColumn("Ptrx_ResourceSync","ACCOUNTID"), Column.getColumn("Ptrx_Account","ACCOUNTID"), 0), 2));
            query.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"), 0), 2));
            query.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"),new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"), Column.getColumn("Ptrx_ResourceSystem","OSID"), 0), 2));

            query.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME","ANAME"));
            query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
            query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RTYPE"));
            // PROTOCOL and PROMPTS are selected because the filter tests them and the outer query
            // shows them.
            query.addSelectColumn(Column.getColumn("Ptrx_ResourceSync", "PROTOCOL", "PROTOCOL"));
            query.addSelectColumn(Column.getColumn("Ptrx_ResourceSync", "PROMPTS", "PROMPTS"));

            // The filter sits on the inner query, so it removes rows before grouping; a row passes
            // when PROTOCOL equals the ssh literal or PROMPTS equals the SSL literal, each under
            // comparator code 0.
            Criteria c1 = new Criteria(Column.getColumn("Ptrx_ResourceSync","PROTOCOL"),"ssh", 0);
            c1 = c1.or(new Criteria(Column.getColumn("Ptrx_ResourceSync","PROMPTS"),"SSL", 0));
            query.setCriteria(c1);

            // Grouping on all five selected columns, with no aggregate, acts as de-duplication:
            // one account synced twice with the same protocol and prompts shows as one row.
            List<GroupByColumn> groupByColumns = new ArrayList<GroupByColumn>();
            groupByColumns.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "LOGINNAME","ANAME"), false));
            groupByColumns.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"), false));
            groupByColumns.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RTYPE"), false));
            groupByColumns.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceSync", "PROTOCOL", "PROTOCOL"), false));
            groupByColumns.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceSync", "PROMPTS", "PROMPTS"), false));
            query.setGroupByClause(new GroupByClause(groupByColumns));

            String pwdAlias = "Ptrx_PasswordList";
            // The outer level only re-selects the inner aliases; it adds no filter, grouping or
            // sorting.
            SelectQuery selectQuery = new SelectQueryImpl(new DerivedTable(pwdAlias,query));

            selectQuery.addSelectColumn(Column.getColumn(pwdAlias, "ANAME","ANAME"));
            selectQuery.addSelectColumn(Column.getColumn(pwdAlias, "RESOURCENAME","RESOURCENAME"));
            selectQuery.addSelectColumn(Column.getColumn(pwdAlias, "RTYPE","RTYPE"));
            selectQuery.addSelectColumn(Column.getColumn(pwdAlias, "PROTOCOL","PROTOCOL"));
            selectQuery.addSelectColumn(Column.getColumn(pwdAlias, "PROMPTS","PROMPTS"));

            return selectQuery;

        } catch (Exception ex) {
            // Only the message is logged, and execution falls through to the null return.
            LOGGER.log(Level.SEVERE, "Exception occurred at getPasswordSecureChangeListViewSQLQuery(): ", ex.getMessage());
        }
        return null;
    }
}
