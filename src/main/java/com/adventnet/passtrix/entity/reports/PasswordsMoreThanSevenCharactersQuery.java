/*
 * Builds, without running it, a dashboard query that lists accounts whose recorded password length
 * exceeds seven, along with each account's resource name, login name and operating system.
 * Resources are inner-joined through accounts and their password records to the resource system
 * that gives the operating system. Rows are then filtered on length and on the certificate flag.
 * The result is wrapped as a derived table, from which four columns are selected again. A failure
 * during building returns null.
 */
package com.adventnet.passtrix.entity.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * PasswordsMoreThanSevenCharactersQuery - DashBoard Query - Passwords
 * longer than 7 characters (PCI)
 */
public class PasswordsMoreThanSevenCharactersQuery {

    private static final Logger LOGGER = Logger.getLogger(PasswordsMoreThanSevenCharactersQuery.class.getName());

    /**
     * <p>The total SQL Query:
     * </p> <pre><code>
     *   SELECT
     *     "Ptrx_PasswordList"."LENGTH" AS "LENGTH",
     *     "Ptrx_PasswordList"."RESOURCENAME" AS "RESOURCENAME",
     *     "Ptrx_PasswordList"."ANAME" AS "ANAME",
     *     "Ptrx_PasswordList"."RTYPE" AS "RTYPE"
     *   FROM (
     *     SELECT
     *       LENGTH("Ptrx_PassBasedAuthen"."PASSWORD") AS "LENGTH",
     *       "Ptrx_Resource"."RESOURCENAME" AS "RESOURCENAME",
     *       "Ptrx_Account"."LOGINNAME" AS "ANAME",
     *       "Ptrx_ResourceSystem"."OPERATINGSYSTEM" AS "RTYPE",
     *       "Ptrx_Resource"."RESOURCEID" AS "RID"
     *     FROM
     *       ((((("Ptrx_Resource" "Ptrx_Resource"
     *       JOIN "Ptrx_Account" "Ptrx_Account" ON
     *         "Ptrx_Account"."RESOURCEID" = "Ptrx_Resource"."RESOURCEID")
     *       JOIN "Ptrx_PassBasedAuthen" "Ptrx_PassBasedAuthen" ON
     *         "Ptrx_PassBasedAuthen"."PASSWDID" = "Ptrx_Account"."PASSWDID")
     *       JOIN "Ptrx_Password" "Ptrx_Password" ON
     *         "Ptrx_Password"."PASSWDID" = "Ptrx_PassBasedAuthen"."PASSWDID")
     *       JOIN "Ptrx_ResourceSystemMembers" "Ptrx_ResourceSystemMembers" ON
     *         "Ptrx_Resource"."RESOURCEID" = "Ptrx_ResourceSystemMembers"."RESOURCEID")
     *       JOIN "Ptrx_ResourceSystem" "Ptrx_ResourceSystem" ON
     *         "Ptrx_ResourceSystemMembers"."OSID" = "Ptrx_ResourceSystem"."OSID")
     *     WHERE
     *       ("Ptrx_Password"."PASSWDLENGTH" > 7 AND
     *         "Ptrx_ResourceSystem"."ISCERTIFICATE" = False)
     *   )"Ptrx_PasswordList"
     * </code></pre>
     *
     * @return SelectQuery Pci Password Length More Limit SQL Query
     */
    public static SelectQuery getPciPasswordLengthMoreLimitSQLQuery() {

        SelectQuery resultQuery = null;

        try {
            // Ptrx_Resource is the root; every join below hangs off it in the order added.
            SelectQuery subquery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));

            // Inner join: resources without accounts contribute no rows, and each account yields
            // its own row.
            subquery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"),
                    new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"),
                            Column.getColumn("Ptrx_Resource", "RESOURCEID"), QueryConstants.EQUAL), Join.INNER_JOIN));

            // The ON condition refers to Ptrx_Account, added by the previous join. Each later join
            // likewise refers to a table joined before it, so these calls must keep their order.
            subquery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
                    new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"),
                    new Criteria(Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID"),
                            Column.getColumn("Ptrx_Account", "PASSWDID"), QueryConstants.EQUAL), Join.INNER_JOIN));

            // Accounts whose PASSWDID has no Ptrx_Password row drop out, since the length filter
            // below reads PASSWDLENGTH from this table.
            subquery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
                    new Table("Ptrx_Password", "Ptrx_Password"),
                    new Criteria(Column.getColumn("Ptrx_Password", "PASSWDID"),
                            Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID"), QueryConstants.EQUAL), Join.INNER_JOIN));

            // Inner join, so a resource that belongs to no resource system is excluded entirely.
            subquery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
                    new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
                    new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
                            Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), QueryConstants.EQUAL), Join.INNER_JOIN));

            // Supplies OPERATINGSYSTEM for the RTYPE column and the ISCERTIFICATE flag used by the
            // filter.
            subquery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
                    new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
                    new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"),
                            Column.getColumn("Ptrx_ResourceSystem", "OSID"), QueryConstants.EQUAL), Join.INNER_JOIN));

            // Applies the database length function to the stored PASSWORD value. The INTEGER type
            // and the LENGTH alias let the outer query select it by name.
            Column column = Column.createFunction("length", new Object[]{Column.getColumn("Ptrx_PassBasedAuthen", "PASSWORD")});
            column.setType(Types.INTEGER);
            column.setColumnAlias("LENGTH");
            subquery.addSelectColumn(column);
            subquery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
            subquery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ANAME"));
            subquery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RTYPE"));
            // RID is selected inside the subquery but not selected again below, so it never
            // reaches the result.
            subquery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RID"));
            // The comparison is strictly greater than 7: a PASSWDLENGTH of 8 is listed, while 7 is
            // not. Rows whose resource system has ISCERTIFICATE true are excluded.
            subquery.setCriteria(new Criteria(Column.getColumn("Ptrx_Password", "PASSWDLENGTH"), 7, QueryConstants.GREATER_THAN)
                    .and(new Criteria(Column.getColumn("Ptrx_ResourceSystem", "ISCERTIFICATE"), false, QueryConstants.EQUAL)));

            String viewName = "Ptrx_PasswordList";
            // The subquery becomes the derived table Ptrx_PasswordList, and the outer columns must
            // use that alias and the inner aliases.
            resultQuery = new SelectQueryImpl(new DerivedTable(viewName, subquery));
            // Exposes only LENGTH, RESOURCENAME, ANAME and RTYPE, in that order.
            resultQuery.addSelectColumn(Column.getColumn(viewName, "LENGTH", "LENGTH"));
            resultQuery.addSelectColumn(Column.getColumn(viewName, "RESOURCENAME", "RESOURCENAME"));
            resultQuery.addSelectColumn(Column.getColumn(viewName, "ANAME", "ANAME"));
            resultQuery.addSelectColumn(Column.getColumn(viewName, "RTYPE", "RTYPE"));

        } catch (Exception exception) {
            // Any building failure is logged as severe and yields null rather than a partial
            // query.
            LOGGER.log(Level.SEVERE, "Exception occurred at getPciPasswordLengthMoreLimitSQLQuery(): ", exception.getMessage());
            return null;
        }

        return resultQuery;
    }
}
