/*
 * Builds a query listing account login, resource name and operating system for audit entries whose
 * operation type is compared with a password-change-failed text. The inner query starts from
 * Ptrx_Resource and joins the aliased audit table, audit configuration, account, resource-system
 * membership, resource system and password history. It filters those rows and groups them on its
 * three selected columns. It is then wrapped as Ptrx_PasswordList and re-selected by alias.
 * Construction errors are logged and give null.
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
import com.adventnet.passtrix.MSPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourcesWithPasswordChangeFailedQuery {

    private static final Logger LOGGER = Logger.getLogger(ResourcesWithPasswordChangeFailedQuery.class.getName());

    public static SelectQuery getPasswordChangedTriedViewSQLQuery() {
        // MSPUtil supplies the audit table name, which is aliased Ptrx_UserAudit, so every
        // reference below uses the alias whatever name is returned.
        String auditTableName = MSPUtil.getAuditTableName();
        String auditTableNameAlias = "Ptrx_UserAudit";
        try {
            SelectQuery subQuery = new SelectQueryImpl(new Table("Ptrx_Resource","Ptrx_Resource"));

            // All joins are declared from Ptrx_Resource, but their conditions reference tables
            // joined earlier (audit, account, membership), so the order of these calls must be
            // kept.
            subQuery.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"), new Table(auditTableName, auditTableNameAlias), new Criteria(Column.getColumn(auditTableNameAlias, "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
            subQuery.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"), new Table("Ptrx_AuditConfiguration","Ptrx_AuditConfiguration"), new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"), Column.getColumn(auditTableNameAlias, "OPERATIONTYPE"), 0), 2));
            // The account is matched to the audit row by login name only. The WHERE criteria below
            // add the requirement that the account belongs to the same resource.
            subQuery.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"), new Table("Ptrx_Account","Ptrx_Account"), new Criteria(Column.getColumn(auditTableNameAlias, "LOGINNAME"), Column.getColumn("Ptrx_Account", "LOGINNAME"), 0), 2));
            subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
            subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2));
            // The history join uses join type 1, while every other join here uses type 2.
            subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_PasswordHistory", "Ptrx_PasswordHistory"), new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_PasswordHistory", "ACCOUNTID"), 0), 1));

            subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "RESOURCENAME", "RESOURCENAME"));
            subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LOGINNAME", "ANAME"));
            subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RTYPE"));

            // Three conditions are ANDed: the operation type text against "Password Change Failed"
            // with comparator 2, resource id equal to the account's resource id, and history
            // STATUS against 0 with comparator 6.
            subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), "Password Change Failed", 2).and(new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"),
                    0)).and(new Criteria(Column.getColumn("Ptrx_PasswordHistory", "STATUS"), Integer.valueOf(0), 6)));


            // Grouping on exactly the three selected source columns gives one row per resource
            // name, login and operating system, however many audit or history rows match.
            List<GroupByColumn> groupByList = new ArrayList<GroupByColumn>();
            groupByList.add(new GroupByColumn(Column.getColumn(auditTableNameAlias, "RESOURCENAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(auditTableNameAlias, "LOGINNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM"), false));
            subQuery.setGroupByClause(new GroupByClause(groupByList));

            String derivedTableName = "Ptrx_PasswordList";

            // The outer query lists ANAME first, so its column order differs from the inner
            // query's.
            SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ANAME", "ANAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCENAME", "RESOURCENAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RTYPE", "RTYPE"));

            return finalQuery;
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception occurred at getPasswordChangedTriedViewSQLQuery(): ", exception.getMessage());
            return null;
        }
    }

}
