/*
 * Builds a two-level query listing resource accounts whose PASSWDLENGTH compares to 7 under
 * condition code 0 and whose resource system's ISCERTIFICATE compares to false. The inner query
 * joins resource to account, then to password-based authentication and password through PASSWDID,
 * then to resource system membership and resource system for the OS type. It also computes the
 * database length() of the stored PASSWORD column. The outer query returns that computed length,
 * resource name, login name and OS type. Any building error gives null.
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

public class PasswordsEqualToSevenCharactersQuery {

    private static final Logger LOGGER = Logger.getLogger(PasswordsEqualToSevenCharactersQuery.class.getName());

    public static SelectQuery getPciPasswordLengthEqualLimitSQLQuery() {
        try {
            //SubQuery
            SelectQuery sQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));

            Join resourceAccountJoin = new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
                    new Table("Ptrx_Account", "Ptrx_Account"),
                    new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"),
                            Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0),
                    2);

            // Ptrx_PassBasedAuthen is matched on the account's PASSWDID, and Ptrx_Password on
            // Ptrx_PassBasedAuthen's PASSWDID, so both hang off the account row added by the first
            // join. These joins must come after it.
            Join accountPassBasedAuthenJoin = new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
                    new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"),
                    new Criteria(Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID"),
                            Column.getColumn("Ptrx_Account", "PASSWDID"), 0),
                    2);

            Join passBasedAuthenPasswordJoin = new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
                    new Table("Ptrx_Password", "Ptrx_Password"),
                    new Criteria(Column.getColumn("Ptrx_Password", "PASSWDID"),
                            Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID"), 0),
                    2);

            Join resourceResourceSystemMembersJoin = new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
                    new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
                    new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
                            Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0),
                    2);

            // The OS join's condition refers to Ptrx_ResourceSystemMembers, which only the
            // previous join brings in.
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
            // length() is evaluated by the database on the stored PASSWORD column. It is typed
            // INTEGER and aliased LENGTH because the outer query selects it by that alias.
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
            // PASSWDLENGTH and ISCERTIFICATE are used only in the filter and never selected. The
            // LENGTH value returned comes from Ptrx_PassBasedAuthen.PASSWORD, a different column
            // from the PASSWDLENGTH being filtered.
            Column passwordPasswordLength = Column.getColumn("Ptrx_Password", "PASSWDLENGTH");
            Column resourceSystemIsCertificate = Column.getColumn("Ptrx_ResourceSystem", "ISCERTIFICATE");
            // RID is selected in the subquery but not carried into the outer query.
            Column resourceResourceID = Column.getColumn("Ptrx_Resource", "RESOURCEID", "RID");
            sQuery.addSelectColumn(resourceResourceID);
            // The first 7 is the length value and the 0 after it is the condition code, the same
            // code every join here uses to match ID columns. ISCERTIFICATE is compared with false
            // under that code, and both conditions must hold.
            Criteria subCriteria = new Criteria(passwordPasswordLength, 7, 0).and(new Criteria(resourceSystemIsCertificate, false, 0));
            sQuery.setCriteria(subCriteria);

            //Main Query
            String derivedTableAlias = "Ptrx_PasswordList";
            // There is no grouping, so an account yields one row for each joined membership and
            // system combination. The outer aliases must match the inner ones.
            SelectQuery mainQuery = new SelectQueryImpl(new DerivedTable(derivedTableAlias, sQuery));
            mainQuery.addSelectColumn(Column.getColumn(derivedTableAlias, "LENGTH", "LENGTH"));
            mainQuery.addSelectColumn(Column.getColumn(derivedTableAlias, "RESOURCENAME", "RESOURCENAME"));
            mainQuery.addSelectColumn(Column.getColumn(derivedTableAlias, "ANAME", "ANAME"));
            mainQuery.addSelectColumn(Column.getColumn(derivedTableAlias, "RTYPE", "RTYPE"));
            return mainQuery;
        } catch (Exception e) {
            // Errors while building are logged and null is returned, so callers must check before
            // executing.
            LOGGER.log(Level.SEVERE, "Exception occurred at getPciPasswordLengthEqualLimitSQLQuery(): ", e.getMessage());
        }
        return null;
    }

}
