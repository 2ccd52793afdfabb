/*
 * Builds, without running it, a query that reports each super admin user who has active sessions.
 * For each one it gives the latest session start, the login and full name, the translated role and
 * how many sessions are open. An inner query starts from the session table, joins through the
 * account, login, user, authorized role, role, language mapping and super admin tables, and
 * aggregates per user and role. It is then wrapped so that an outer select re-reads the six
 * aliased columns, and the method yields null if building throws.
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

/**
 * Builds the view of super admins with active sessions, grouped per user and role and wrapped as
 * derived table PTRX_LOGEDINDETAIL.
 */
public class SuperAdminUserLoggedInQuery {

    private static final Logger LOGGER = Logger.getLogger(SuperAdminUserLoggedInQuery.class.getName());

    /**
     * Takes the language for role translations. A super admin with several authorized roles gets
     * one row per role, and each of those rows repeats the same session count and latest open
     * time.
     */
    public static SelectQuery getSuperAdminUserLoggedInViewSQLQuery(Long languageId) {
        SelectQuery superAdminUserLoggedInTableViewQuery = null;
        try {

            SelectQuery userloggedinQuery = new SelectQueryImpl(new Table("AaaAccSession", "AaaAccSession"));

            // Every join is keyed off the session table, but each condition compares against a
            // table joined earlier, so this order must be kept. The super admin join comes last
            // because its condition needs AaaLogin.
            userloggedinQuery.addJoin(new Join(new Table("AaaAccSession", "AaaAccSession"), new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaAccSession", "ACCOUNT_ID"), Column.getColumn("AaaAccount", "ACCOUNT_ID"), 0), 2));
            userloggedinQuery.addJoin(new Join(new Table("AaaAccSession", "AaaAccSession"), new Table("AaaLogin", "AaaLogin"), new Criteria(Column.getColumn("AaaAccount", "LOGIN_ID"), Column.getColumn("AaaLogin", "LOGIN_ID"), 0), 2));
            userloggedinQuery.addJoin(new Join(new Table("AaaAccSession", "AaaAccSession"), new Table("AaaUser", "AaaUser"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUser", "USER_ID"), 0), 2));
            userloggedinQuery.addJoin(new Join(new Table("AaaAccSession", "AaaAccSession"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));
            userloggedinQuery.addJoin(new Join(new Table("AaaAccSession", "AaaAccSession"), new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));
            userloggedinQuery.addJoin(new Join(new Table("AaaAccSession", "AaaAccSession"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 2));
            userloggedinQuery.addJoin(new Join(new Table("AaaAccSession", "AaaAccSession"), new Table("Ptrx_SuperAdmin", "Ptrx_SuperAdmin"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_SuperAdmin", "USERID"), 0), 2));

            // MAX over OPENTIME gives the most recent session start in each group, exposed as
            // LOGEDINTIME; for example, sessions opened at 1000, 2500 and 1800 yield 2500.
            Column openTimeColumn = Column.getColumn("AaaAccSession", "OPENTIME").maximum();
            openTimeColumn.setDataType("BIGINT");
            openTimeColumn.setType(-5);
            openTimeColumn.setColumnAlias("LOGEDINTIME");
            userloggedinQuery.addSelectColumn(openTimeColumn);
            userloggedinQuery.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID", "USERID"));
            userloggedinQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "USERNAME"));

            // COALESCE takes MIDDLE_NAME when it is not null and FIRST_NAME otherwise, and
            // CONCAT_WS joins that value to LAST_NAME with one space. For first name Ana, no
            // middle name and last name Ruiz, FULLNAME is "Ana Ruiz".
            Column coalesceColumn = Column.createFunction("COALESCE", new Object[]{Column.getColumn("AaaUser", "MIDDLE_NAME"), Column.getColumn("AaaUser", "FIRST_NAME")});
            coalesceColumn.setDataType("NCHAR");
            coalesceColumn.setType(-15);

            Column concatColumn = Column.createFunction("CONCAT_WS", new Object[]{" ", coalesceColumn , Column.getColumn("AaaUser", "LAST_NAME")});
            concatColumn.setDataType("NCHAR");
            concatColumn.setType(-15);
            concatColumn.setColumnAlias("FULLNAME");
            userloggedinQuery.addSelectColumn(concatColumn);

            userloggedinQuery.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLE"));
            // COUNT of SESSION_ID per group is the number of active sessions; a super admin with
            // three active sessions and one role yields one row with SESSIONCOUNT 3.
            Column sessionIdCountCol = Column.getColumn("AaaAccSession", "SESSION_ID").count();
            sessionIdCountCol.setDataType("BIGINT");
            sessionIdCountCol.setType(-5);
            sessionIdCountCol.setColumnAlias("SESSIONCOUNT");
            userloggedinQuery.addSelectColumn(sessionIdCountCol);
            Criteria basecriteria = new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0);
            Criteria activecriteria = new Criteria(Column.getColumn("AaaAccSession", "STATUS"), "ACTIVE", 0);
            Criteria isSuperAdmin = new Criteria(Column.getColumn("Ptrx_SuperAdmin", "ISSUPERADMIN"), true, 0);
            // All three conditions must hold: the translation is in the requested language, the
            // session STATUS is ACTIVE and ISSUPERADMIN is true. Sessions in any other status are
            // therefore excluded before grouping and counting.
            Criteria criteria = basecriteria.and(activecriteria).and(isSuperAdmin);
            userloggedinQuery.setCriteria(criteria);

            // Every non-aggregate column selected above must appear in this list, or databases
            // enforcing strict GROUP BY reject the query.
            List<GroupByColumn> list = new ArrayList<GroupByColumn>();
            // Grouping on USER_ID and TRANSLATEDLANGUAGE, and on no session column, is what folds
            // a user's many sessions into one row per role.
            list.add(new GroupByColumn(Column.getColumn("AaaLogin", "USER_ID"), false));
            list.add(new GroupByColumn(Column.getColumn("AaaLogin", "NAME"), false));
            list.add(new GroupByColumn(Column.getColumn("AaaUser", "MIDDLE_NAME"), false));
            list.add(new GroupByColumn(Column.getColumn("AaaUser", "FIRST_NAME"), false));
            list.add(new GroupByColumn(Column.getColumn("AaaUser", "LAST_NAME"), false));
            list.add(new GroupByColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), false));
            GroupByClause groupByClause = new GroupByClause(list);
            userloggedinQuery.setGroupByClause(groupByClause);

            String PTRX_LOGEDINDETAIL = "PTRX_LOGEDINDETAIL";
            // The outer select must use the inner aliases exactly (LOGEDINTIME, USERID, USERNAME,
            // FULLNAME, ROLE, SESSIONCOUNT). Renaming one inside without renaming it here breaks
            // the outer query.
            superAdminUserLoggedInTableViewQuery = new SelectQueryImpl(new DerivedTable(PTRX_LOGEDINDETAIL, userloggedinQuery));
            superAdminUserLoggedInTableViewQuery.addSelectColumn(Column.getColumn(PTRX_LOGEDINDETAIL, "LOGEDINTIME", "LOGEDINTIME"));
            superAdminUserLoggedInTableViewQuery.addSelectColumn(Column.getColumn(PTRX_LOGEDINDETAIL, "USERID", "USERID"));
            superAdminUserLoggedInTableViewQuery.addSelectColumn(Column.getColumn(PTRX_LOGEDINDETAIL, "USERNAME", "USERNAME"));
            superAdminUserLoggedInTableViewQuery.addSelectColumn(Column.getColumn(PTRX_LOGEDINDETAIL, "FULLNAME", "FULLNAME"));
            superAdminUserLoggedInTableViewQuery.addSelectColumn(Column.getColumn(PTRX_LOGEDINDETAIL, "ROLE", "ROLE"));
            superAdminUserLoggedInTableViewQuery.addSelectColumn(Column.getColumn(PTRX_LOGEDINDETAIL, "SESSIONCOUNT", "SESSIONCOUNT"));
        } catch (Exception exception) {
            // Any failure is logged at SEVERE and becomes a null result, so callers must check for
            // null before running the query.
            LOGGER.log(Level.SEVERE, "Exception occurred at getSuperAdminUserLoggedInViewSQLQuery(): ", exception.getMessage());
            return null;
        }
        return superAdminUserLoggedInTableViewQuery;
    }
}
