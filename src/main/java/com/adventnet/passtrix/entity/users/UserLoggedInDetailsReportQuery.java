/*
 * Builds, without running it, a report query of users with ACTIVE sessions. An inner grouped query
 * joins each session to its account, login, user, authorized role and translated role name,
 * filtered to the requested language. Per group it computes the latest session open time and the
 * session count. An outer query wraps that result as the derived table PTRX_LOGEDINDETAIL and
 * re-selects its six aliased columns. Any exception while building is logged and yields null.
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

public class UserLoggedInDetailsReportQuery {
    private static final Logger LOGGER = Logger.getLogger(UserLoggedInDetailsReportQuery.class.getName());

    public static SelectQuery getUserLoggedInDetailViewSQLQuery(Long languageId) {
        try {
            // Session rows drive the inner query, so each report row comes from a user's sessions.
            // The joins chain session to account to login to user, and account to authorized role
            // to role to language mapping.
            SelectQuery subQuery1 = new SelectQueryImpl(new Table("AaaAccSession", "AaaAccSession"));
            subQuery1.addJoin(new Join(new Table("AaaAccSession", "AaaAccSession"), new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaAccSession", "ACCOUNT_ID"), Column.getColumn("AaaAccount", "ACCOUNT_ID"), 0), 2));
            subQuery1.addJoin(new Join(new Table("AaaAccSession", "AaaAccSession"), new Table("AaaLogin", "AaaLogin"), new Criteria(Column.getColumn("AaaAccount", "LOGIN_ID"), Column.getColumn("AaaLogin", "LOGIN_ID"), 0), 2));
            subQuery1.addJoin(new Join(new Table("AaaAccSession", "AaaAccSession"), new Table("AaaUser", "AaaUser"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUser", "USER_ID"), 0), 2));
            subQuery1.addJoin(new Join(new Table("AaaAccSession", "AaaAccSession"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));
            subQuery1.addJoin(new Join(new Table("AaaAccSession", "AaaAccSession"), new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));
            subQuery1.addJoin(new Join(new Table("AaaAccSession", "AaaAccSession"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 2));

            // MAX over OPENTIME per group: for sessions opened at 100, 250 and 180, LOGEDINTIME is
            // 250. The alias spelling must match the outer select below.
            Column loggedInTimeCol = Column.getColumn("AaaAccSession", "OPENTIME").maximum();
            loggedInTimeCol.setDataType("BIGINT");
            loggedInTimeCol.setType(-5);
            loggedInTimeCol.setColumnAlias("LOGEDINTIME");
            subQuery1.addSelectColumn(loggedInTimeCol);

            subQuery1.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID", "USERID"));
            subQuery1.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "USERNAME"));

            // COALESCE takes MIDDLE_NAME when it is not null and FIRST_NAME otherwise. CONCAT_WS
            // then joins that with LAST_NAME using a space, so a null middle name, first F and
            // last L give "F L".
            Column coalesceCol = Column.createFunction("COALESCE", new Object[] {Column.getColumn("AaaUser", "MIDDLE_NAME"), Column.getColumn("AaaUser", "FIRST_NAME")});
            coalesceCol.setDataType("NCHAR");
            coalesceCol.setType(-15);
            Column fullNameCol = Column.createFunction("CONCAT_WS", new Object[] { " ", coalesceCol, Column.getColumn("AaaUser", "LAST_NAME") });
            fullNameCol.setDataType("NCHAR");
            fullNameCol.setType(-15);
            fullNameCol.setColumnAlias("FULLNAME");
            subQuery1.addSelectColumn(fullNameCol);

            subQuery1.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLE"));

            // COUNT of SESSION_ID per group. A user holding two roles falls into two groups, one
            // per translated role, and each group counts that user's sessions.
            Column sessionIdCountCol = Column.getColumn("AaaAccSession", "SESSION_ID").count();
            sessionIdCountCol.setDataType("BIGINT");
            sessionIdCountCol.setType(-5);
            sessionIdCountCol.setColumnAlias("SESSIONCOUNT");
            subQuery1.addSelectColumn(sessionIdCountCol);

            // Both conditions apply before grouping, so MAX and COUNT cover only ACTIVE sessions
            // and only the requested language's translations.
            subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0).and(new Criteria(Column.getColumn("AaaAccSession", "STATUS"), "ACTIVE", 0)));

            // Every non-aggregated select input is grouped, including the three name parts behind
            // FULLNAME and the TRANSLATEDLANGUAGE behind ROLE. Each row is therefore one user per
            // translated role.
            List<GroupByColumn> groupByList = new ArrayList<GroupByColumn>();
            groupByList.add(new GroupByColumn(Column.getColumn("AaaLogin", "USER_ID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn("AaaLogin", "NAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn("AaaUser", "MIDDLE_NAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn("AaaUser", "FIRST_NAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn("AaaUser", "LAST_NAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), false));
            subQuery1.setGroupByClause(new GroupByClause(groupByList));

            String derivedTableName = "PTRX_LOGEDINDETAIL";
            // The outer select reads inner columns by their aliases, so renaming an alias above
            // breaks the matching line below.
            SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery1));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "LOGEDINTIME", "LOGEDINTIME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERID", "USERID"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERNAME", "USERNAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "FULLNAME", "FULLNAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ROLE", "ROLE"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "SESSIONCOUNT", "SESSIONCOUNT"));

        return finalQuery;
        }
        catch (Exception exception) {
            // Only the message is logged, and callers get null instead of an exception.
            LOGGER.log(Level.SEVERE, "Exception occurred at getUserLoggedInDetailViewSQLQuery(): ", exception.getMessage());
        }
        return null;
    }

}
