/*
 * Builds a query pairing each user's display name with the translated name of a role assigned to
 * them, for one language id. The inner query walks AaaLogin to AaaAccount, AaaAuthorizedRole and
 * AaaRole, and also joins AaaUser. It then maps the role name through Ptrx_LanguageMapping.
 * USERNAME is computed as an SQL function expression. The outer query wraps the result as derived
 * table PTRX_PASSAUDREPORT and selects NAME and USERNAME. Building failures return null.
 */
package com.adventnet.passtrix.entity.users;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Get List of Users in System NERC Report View Query Builder Class
 */
public class UsersInSystemNERCReportViewQuery {

    private static final Logger LOGGER = Logger.getLogger(UsersInSystemNERCReportViewQuery.class.getName());

    /**
     * Builds the sql query listing users with their translated role names
     *
     * @param languageId
     *            The language id
     * @return SelectQuery, or null if building the query fails
     */
    public static SelectQuery getUsersWithRoleDummyNERCViewSQLQuery(final String languageId) {
        // Every step, including the function columns, is inside the try, so any library exception
        // gives null.
        try {
            // Start of Inner Query Builder
            SelectQuery subQuery = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));

            // Setting Joins (comparator 0, join type 2)
            subQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccount", "AaaAccount"),
                new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Column.getColumn("AaaAccount", "LOGIN_ID"),
                    0),
                2));

            // The joins form a chain in which each criteria reads a table joined earlier
            // (AaaAccount, then AaaAuthorizedRole, then AaaRole), so their order must be kept.
            subQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"),
                new Table("AaaAuthorizedRole", "AaaAuthorizedRole"),
                new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"),
                    Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0),
                2));

            // Reaches the role row whose NAME is used for translation further down.
            subQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaRole", "AaaRole"),
                new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"),
                    Column.getColumn("AaaRole", "ROLE_ID"), 0),
                2));

            // Joined for the name parts used to build USERNAME.
            subQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUser", "AaaUser"),
                new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUser", "USER_ID"),
                    0),
                2));

            // The role NAME is matched to BASELANGUAGE; the matching TRANSLATEDLANGUAGE is
            // returned as NAME.
            subQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"),
                new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"),
                new Criteria(Column.getColumn("AaaRole", "NAME"),
                    Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0),
                2));

            // USERNAME = CONCAT_WS(' ', COALESCE(MIDDLE_NAME, FIRST_NAME), LAST_NAME)
            Column coalesceCol = Column.createFunction("COALESCE", new Object[] {
                Column.getColumn("AaaUser", "MIDDLE_NAME"), Column.getColumn("AaaUser", "FIRST_NAME")});
            // COALESCE yields MIDDLE_NAME when it is not null, otherwise FIRST_NAME. For example,
            // with no middle name, FIRST_NAME 'a' and LAST_NAME 'b', the result is 'a b'.
            coalesceCol.setType(Types.NCHAR);
            // The separator is a single space placed between the coalesced name and LAST_NAME.
            Column userNameCol = Column.createFunction("CONCAT_WS", new Object[] {" ", coalesceCol, // NO I18N
                Column.getColumn("AaaUser", "LAST_NAME")}); // NO I18N
            userNameCol.setType(Types.NCHAR);
            // The outer query selects the computed column by this alias.
            userNameCol.setColumnAlias("USERNAME"); // NO I18N
            userNameCol.setDataType("NCHAR"); // NO I18N

            // The subquery exposes just two columns, USERNAME and the translated role NAME.
            subQuery.addSelectColumn(userNameCol);
            subQuery.addSelectColumn(
                Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "NAME"));

            // Defining the criteria
            final Criteria criteria = new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"),
                languageId, 0);

            // languageId arrives as a String here and is compared directly to LANGUAGEID, so it
            // picks the translation language.
            subQuery.setCriteria(criteria);

            // Start Of Outer Query Builder
            final String derivedTableName = "PTRX_PASSAUDREPORT";
            // Outer columns are qualified by this derived table name.
            SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "NAME", "NAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERNAME", "USERNAME"));

            return finalQuery;
            // End of Outer Query Builder
        } catch (final Exception exception) {
            // Failures from any builder call above land here, and null is returned.
            LOGGER.log(Level.SEVERE, "Exception occurred at getUsersWithRoleDummyNERCViewSQLQuery(): ",
                exception.getMessage());
            return null;
        }
    }
}
