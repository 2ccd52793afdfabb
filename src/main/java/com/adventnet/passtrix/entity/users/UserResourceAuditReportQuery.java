/*
 * Builds a two-level select for one user's resource audit report over the audit table that
 * MSPUtil.getAuditTableName() names. The inner query joins each audit row to AaaLogin,
 * Ptrx_AuditConfiguration and Ptrx_LanguageMapping. It keeps rows inside the date range for the
 * requesting user, with USERNAME "N/A", in the chosen language, and projects nine aliased columns.
 * The outer query wraps it as derived table PTRX_USERAUDREP and re-selects those aliases
 * unchanged. Any exception while building turns into a null return, so callers must check for null
 * before running the query.
 */
package com.adventnet.passtrix.entity.users;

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

/**
 * Users' Resource Audit Report View Query Builder Class
 * for Password Report View
 */
public class UserResourceAuditReportQuery {

    private static final Logger LOGGER = Logger.getLogger(UserResourceAuditReportQuery.class.getName());

    /**
     * Builds the sql query for Users' Resource Audit Report View
     *
     * @param startDate
     *            The report generated start Date
     * @param endDate
     *            The report generated end Date
     * @param requestUserId
     *            The requested User Id
     * @param languageId
     *            The language id
     * @return SelectQuery, or null if building the query fails
     */
    public static SelectQuery getUsersResourceAuditForReportViewSQLQuery(final String startDate, final String endDate,
        final Long requestUserId, final Long languageId) {

        final String auditTableName = MSPUtil.getAuditTableName();
        // Every column reference below uses this fixed alias, so the same code works whichever
        // physical audit table name the utility returns.
        final String auditTableNameAlias = "Ptrx_UserAudit";

        // The table name is fetched before the try, so a failure in that lookup propagates to the
        // caller instead of producing null.
        try {

            // Start of Inner Query Builder
            SelectQuery subQuery = new SelectQueryImpl(new Table(auditTableName, auditTableNameAlias));
            // Setting Joins (comparator 0, join type 2)
            subQuery.addJoin(new Join(new Table(auditTableName, auditTableNameAlias), new Table("AaaLogin", "AaaLogin"),
                new Criteria(Column.getColumn(auditTableNameAlias, "LUSER"),
                    Column.getColumn("AaaLogin", "NAME"), 0),
                2));

            // Maps each audit row's numeric OPERATIONTYPE to its configuration row through
            // CONF_ID.
            subQuery.addJoin(new Join(new Table(auditTableName, auditTableNameAlias),
                new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"),
                new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"),
                    Column.getColumn(auditTableNameAlias, "OPERATIONTYPE"), 0),
                2));

            // This join's criteria reads Ptrx_AuditConfiguration.OPERATION_TYPE, so it depends on
            // the configuration join above and must stay after it, even though its left table is
            // still the audit table.
            subQuery.addJoin(new Join(new Table(auditTableName, auditTableNameAlias),
                new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"),
                new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"),
                    Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0),
                2));

            // Adding select columns
            subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "NAME", "NAME"));
            // RESOURCENAME and LOGINNAME leave the subquery as RNAME and ANAME; the outer query
            // selects by these aliases, so renaming one here needs the same change below.
            subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "RESOURCENAME", "RNAME"));
            subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LOGINNAME", "ANAME"));
            subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "IPADDRESS", "IPADDRESS"));
            // The OPERATIONTYPE column of the result holds the translated text from the language
            // mapping, not the audit table's own code.
            subQuery.addSelectColumn(
                Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "OPERATIONTYPE"));
            // LASTACCESSEDTIME is both returned and used by the date-range filter below.
            subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
            subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "REASON", "REASON"));
            subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "LUSER", "LUSER"));
            subQuery.addSelectColumn(Column.getColumn(auditTableNameAlias, "USERNAME", "USERNAME"));

            // Defining the criteria (comparator 14 on the date range)
            final Criteria criteria = new Criteria(Column.getColumn(auditTableNameAlias, "LASTACCESSEDTIME"),
                new String[] {startDate, endDate}, 14);

            // The conditions are ANDed in this order: date range between startDate and endDate,
            // AaaLogin.USER_ID equal to requestUserId (tying audit LUSER to that user's login
            // name), audit USERNAME equal to "N/A", and LANGUAGEID equal to languageId, which
            // selects the translation language.
            subQuery.setCriteria(criteria
                .and(new Criteria(Column.getColumn("AaaLogin", "USER_ID"), requestUserId, 0))
                .and(new Criteria(Column.getColumn(auditTableNameAlias, "USERNAME"), "N/A", 0))
                .and(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0)));
            // End of Inner Query Builder

            // Start Of Outer Query Builder
            final String derivedTableName = "PTRX_USERAUDREP";
            // The derived table name qualifies every outer column, so changing it means changing
            // each select line below.
            SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "NAME", "NAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RNAME", "RNAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ANAME", "ANAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "IPADDRESS", "IPADDRESS"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "OPERATIONTYPE", "OPERATIONTYPE"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "REASON", "REASON"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "LUSER", "LUSER"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERNAME", "USERNAME"));
            return finalQuery;
            // End of Outer Query Builder
        } catch (final Exception exception) {
            // Any failure from the query library calls above ends up here.
            LOGGER.log(Level.SEVERE, "Exception occurred at getUsersResourceAuditForReportViewSQLQuery(): ",
                exception.getMessage());
            // Callers receive null instead of a partial query.
            return null;
        }
    }
}
