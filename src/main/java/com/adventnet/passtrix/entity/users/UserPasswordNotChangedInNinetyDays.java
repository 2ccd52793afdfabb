/*
 * Builds, without running it, a report query of users whose password creation time is compared
 * against a cutoff 90 days before the call, limited to role translations in the requested
 * language. An inner query joins login to user, account, account-password link, password,
 * authorized role and translated role name, then groups to one row per user and role. An outer
 * query wraps it as the derived table Ptrx_PasswordList and re-selects its four aliased columns.
 * Exceptions while building are logged and give null.
 */
package com.adventnet.passtrix.entity.users;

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
import java.util.logging.Logger;

public class UserPasswordNotChangedInNinetyDays {
    private static final Logger LOGGER = Logger.getLogger(UserPasswordNotChangedInNinetyDays.class.getName());

    public static SelectQuery getUsersPasswordNotChangedViewSQLQuery(String languageId) {
        // 86400000 ms is one day, so the cutoff is now minus 86400000 × 90 = 7,776,000,000 ms. It
        // is read once from the clock, so the returned query keeps this fixed cutoff however late
        // it runs.
        Long startDate = System.currentTimeMillis() - (new Long("86400000") * 90);
        try {
            SelectQuery subQuery = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
            subQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUser", "AaaUser"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUser", "USER_ID"), 0), 2));
            subQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaAccount", "LOGIN_ID"), Column.getColumn("AaaLogin", "LOGIN_ID"), 0), 2));
            // AaaAccPassword links an account to its password rows, so an account with several
            // passwords yields several rows before grouping.
            subQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccPassword", "AaaAccPassword"), new Criteria(Column.getColumn("AaaAccPassword", "ACCOUNT_ID"), Column.getColumn("AaaAccount", "ACCOUNT_ID"), 0), 2));
            subQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaPassword", "AaaPassword"), new Criteria(Column.getColumn("AaaAccPassword", "PASSWORD_ID"), Column.getColumn("AaaPassword", "PASSWORD_ID"), 0), 2));
            subQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));
            subQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));
            subQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 2));

            //This is for Detail view

            subQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "NAME"));
            subQuery.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLE"));
            subQuery.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID", "USERID"));
            // Full name follows the same rule as the logged-in report: middle name if present,
            // else first name, then last name, separated by a space.
            Column coalesceCol = Column.createFunction("COALESCE", new Object[] {Column.getColumn("AaaUser", "MIDDLE_NAME"), Column.getColumn("AaaUser", "FIRST_NAME")});
            coalesceCol.setType(-15);
            Column fullNameCol = Column.createFunction("CONCAT_WS", new Object[] { " ", coalesceCol, Column.getColumn("AaaUser", "LAST_NAME") });
            fullNameCol.setType(-15);
            fullNameCol.setDataType("NCHAR");
            fullNameCol.setColumnAlias("FULLNAME");
            subQuery.addSelectColumn(fullNameCol);

            // languageId arrives here as a string and goes straight into the LANGUAGEID
            // comparison. CREATEDTIME is compared with the cutoff computed above.
            subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0).and(new Criteria(Column.getColumn("AaaPassword", "CREATEDTIME"), startDate, 7)));

            // No aggregate is selected, so grouping on every selected input just collapses
            // duplicate password rows to one row per user and translated role.
            List<GroupByColumn> groupByList = new ArrayList<GroupByColumn>();
            groupByList.add(new GroupByColumn(Column.getColumn("AaaLogin","NAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), false));
            groupByList.add(new GroupByColumn(Column.getColumn("AaaLogin", "USER_ID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn("AaaUser", "MIDDLE_NAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn("AaaUser", "FIRST_NAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn("AaaUser", "LAST_NAME"), false));
            subQuery.setGroupByClause(new GroupByClause(groupByList));

            String derivedTableName = "Ptrx_PasswordList";
            // The outer select must name the aliases NAME, ROLE, USERID and FULLNAME set on the
            // inner columns, each qualified by the derived table name.
            SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "NAME", "NAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ROLE", "ROLE"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERID", "USERID"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "FULLNAME", "FULLNAME"));
            return finalQuery;
        }
        catch (Exception exception) {
            // Only the message is logged; callers receive null rather than an exception.
            LOGGER.log(Level.SEVERE, "Exception occurred at getUsersPasswordNotChangedViewSQLQuery(): ", exception.getMessage());
        }
        return null;
    }

}
