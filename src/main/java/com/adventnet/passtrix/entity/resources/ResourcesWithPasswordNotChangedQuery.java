/*
 * Builds, without running it, a two-level query that lists each account with its login name,
 * resource name, operating system and highest password-history status, keeping only rows whose
 * status passes a filter. The inner query starts at Ptrx_Resource and chains joins through
 * accounts, password history, system membership and systems, then groups on the account-level
 * columns so MAX(STATUS) yields one value per group. The outer query reads the inner one as the
 * derived table Ptrx_PasswordList, re-selects its aliased columns and filters on STAT there,
 * because SQL cannot test an aggregate's alias in the WHERE of the same level. On any exception
 * the method logs and returns null.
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

public class ResourcesWithPasswordNotChangedQuery {

    private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(ResourcesWithPasswordNotChangedQuery.class.getName());

    //Password not changed report list view
    public static SelectQuery getPasswordNotChangedListViewSQLQuery(){
        try {

            SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
            query.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account","Ptrx_Account"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"), Column.getColumn("Ptrx_Account","RESOURCEID"), 0), 1));
            // The join condition refers to Ptrx_Account, which enters the query only through the
            // join above, so this join must stay after it; one account can match many history
            // rows, which the grouping below collapses.
            query.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_PasswordHistory","Ptrx_PasswordHistory"),new Criteria(Column.getColumn("Ptrx_Account","ACCOUNTID"), Column.getColumn("Ptrx_PasswordHistory","ACCOUNTID"), 0), 1));
            query.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"),new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"), 0), 2));
            query.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"),new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"), Column.getColumn("Ptrx_ResourceSystem","OSID"), 0), 2));

            query.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "ACCOUNTID"));
            query.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ANAME"));
            query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
            query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RTYPE"));

            // MAX over every history row of a group gives one status per account; the column is
            // typed BIGINT and aliased STAT, the name the outer query uses.
            Column status = Column.getColumn("Ptrx_PasswordHistory", "STATUS").maximum();
            status.setType(java.sql.Types.BIGINT);
            status.setColumnAlias("STAT");
            query.addSelectColumn(status);

            // Every non-aggregated select column must appear here for valid SQL; ACCOUNTID keeps
            // two accounts with the same login name on one resource as separate rows.
            List<GroupByColumn> groupByColumns = new ArrayList<GroupByColumn>();
            groupByColumns.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID"), false));
            groupByColumns.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "LOGINNAME"), false));
            groupByColumns.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME"), false));
            groupByColumns.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM"), false));
            query.setGroupByClause(new GroupByClause(groupByColumns));

            String pwdAlias = "Ptrx_PasswordList";
            // Wrapping the grouped query as a derived table turns STAT into an ordinary column
            // that the outer WHERE can compare.
            SelectQuery selectQuery = new SelectQueryImpl(new DerivedTable(pwdAlias,query));

            selectQuery.addSelectColumn(Column.getColumn(pwdAlias, "ACCOUNTID","ACCOUNTID"));
            selectQuery.addSelectColumn(Column.getColumn(pwdAlias, "ANAME","ANAME"));
            selectQuery.addSelectColumn(Column.getColumn(pwdAlias, "RESOURCENAME","RESOURCENAME"));
            selectQuery.addSelectColumn(Column.getColumn(pwdAlias, "RTYPE","RTYPE"));
            selectQuery.addSelectColumn(Column.getColumn(pwdAlias, "STAT","STAT"));

            // Two STAT conditions are joined by OR, a comparison with 0 under comparator code 6
            // and a comparison with null under code 0, so a row is kept when either holds.
            Criteria c1 = new Criteria(Column.getColumn(pwdAlias, "STAT"),0,6);
            c1 = c1.or(new Criteria(Column.getColumn(pwdAlias, "STAT"), null, 0));
            selectQuery.setCriteria(c1);
            return selectQuery;

        } catch (Exception ex) {
            // Only the exception message is passed to the logger, and control falls through to
            // return null.
            LOGGER.log(Level.SEVERE, "Exception occurred at getPasswordNotChangedListViewSQLQuery(): ", ex.getMessage());
        }
        return null;
    }
}
