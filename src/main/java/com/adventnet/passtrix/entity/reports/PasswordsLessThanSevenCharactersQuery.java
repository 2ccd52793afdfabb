/*
 * Builds a two-level query listing resource accounts whose PASSWDLENGTH is below 7 and whose
 * resource system's ISCERTIFICATE compares to false. The inner query joins resource to account,
 * then to password-based authentication and password by the account's PASSWDID, and then to
 * resource system membership and resource system for the OS type. It also computes the database
 * length() of the stored PASSWORD column. The outer query returns that length with resource name,
 * login name and OS type. Any building error gives null.
 */
package com.adventnet.passtrix.entity.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PasswordsLessThanSevenCharactersQuery {

    private static final Logger LOGGER = Logger.getLogger(PasswordsLessThanSevenCharactersQuery.class.getName());

    public static SelectQuery getPciPasswordLengthBelowLimitSQLQuery() {
        try {
            //SubQuery
            SelectQuery sQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));

            Join resourceAccountJoin = new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
                    new Table("Ptrx_Account", "Ptrx_Account"),
                    new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"),
                            Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0),
                    2);

            // Ptrx_PassBasedAuthen is matched on the account's PASSWDID, so this join depends on
            // the account join before it.
            Join accountPassBasedAuthenJoin = new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
                    new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"),
                    new Criteria(Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID"),
                            Column.getColumn("Ptrx_Account", "PASSWDID"), 0),
                    2);

            // Here Ptrx_Password is matched directly on Ptrx_Account.PASSWDID, which the previous
            // join already equates with Ptrx_PassBasedAuthen.PASSWDID.
            Join passBasedAuthenPasswordJoin = new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
                    new Table("Ptrx_Password", "Ptrx_Password"),
                    new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"),
                            Column.getColumn("Ptrx_Password", "PASSWDID"), 0),
                    2);

            Join resourceResourceSystemMembersJoin = new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
                    new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
                    new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
                            Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0),
                    2);

            // The OS join's condition refers to Ptrx_ResourceSystemMembers, added by the join just
            // before it.
            Join resourceOsJoin = new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
                    new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
                    new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"),
                            Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0),
                    2);

            sQuery.addJoin(resourceAccountJoin);
            sQuery.addJoin(accountPassBasedAuthenJoin);
            sQuery.addJoin(passBasedAuthenPasswordJoin);
            sQuery.addJoin(resourceResourceSystemMembersJoin);
            sQuery.addJoin(resourceOsJoin);
            // RID comes first in the subquery's columns, but the outer query selects only the
            // aliased columns, so it never reaches the result.
            Column resourceResourceID = Column.getColumn("Ptrx_Resource", "RESOURCEID", "RID");
            sQuery.addSelectColumn(resourceResourceID);
            // length() runs in the database on the stored PASSWORD column. It is typed INTEGER and
            // aliased LENGTH, because the outer query looks it up by that alias.
            Column passBasedAuthenPassword = Column.createFunction("length", new Object[]{
                    Column.getColumn("Ptrx_PassBasedAuthen", "PASSWORD")
            });
            passBasedAuthenPassword.setType(java.sql.Types.INTEGER);
            passBasedAuthenPassword.setColumnAlias("LENGTH");
            sQuery.addSelectColumn(passBasedAuthenPassword);
            Column resourceResourceName = Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME");
            sQuery.addSelectColumn(resourceResourceName);
            Column accountLoginName = Column.getColumn("Ptrx_Account", "LOGINNAME", "ANAME");
            sQuery.addSelectColumn(accountLoginName);
            Column resourceSystemOperatingSystem = Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RTYPE");
            sQuery.addSelectColumn(resourceSystemOperatingSystem);
            // These two columns are only filtered on, never selected. The returned LENGTH comes
            // from Ptrx_PassBasedAuthen.PASSWORD, not from PASSWDLENGTH.
            Column passwordPasswordLength = Column.getColumn("Ptrx_Password", "PASSWDLENGTH");
            Column resourceSystemIsCertificate = Column.getColumn("Ptrx_ResourceSystem", "ISCERTIFICATE");
            // 7 = less than
            Criteria subCriteria = new Criteria(passwordPasswordLength, 7, 7).and(new Criteria(resourceSystemIsCertificate, false, 0));
            sQuery.setCriteria(subCriteria);

            //Main Query
            String derivedTableAlias = "Ptrx_PasswordList";
            // There is no grouping, so each joined membership and system combination gives its own
            // row. Renaming an inner alias breaks the matching outer select.
            SelectQuery mainQuery = new SelectQueryImpl(new DerivedTable(derivedTableAlias, sQuery));
            mainQuery.addSelectColumn(Column.getColumn(derivedTableAlias, "LENGTH", "LENGTH"));
            mainQuery.addSelectColumn(Column.getColumn(derivedTableAlias, "RESOURCENAME", "RESOURCENAME"));
            mainQuery.addSelectColumn(Column.getColumn(derivedTableAlias, "ANAME", "ANAME"));
            mainQuery.addSelectColumn(Column.getColumn(derivedTableAlias, "RTYPE", "RTYPE"));
            return mainQuery;
        } catch (Exception e) {
            // Errors while building are logged, and the method returns null, which callers must
            // check for.
            LOGGER.log(Level.SEVERE, "Exception occurred at getPciPasswordLengthBelowLimitSQLQuery(): ", e.getMessage());
        }
        return null;
    }

}
