/*
 * Builds a two-level query that lists users' display names next to a translated role name. The
 * inner query walks from AaaLogin through the account, authorized role and role tables to AaaUser
 * and Ptrx_AzureADUsers. It matches each role name to a Ptrx_LanguageMapping row by BASELANGUAGE
 * and keeps only rows for the given languageId. The outer query wraps it as PTRX_PASSAUDREPORT and
 * re-selects both columns; any exception is logged and yields null.
 */
package com.adventnet.passtrix.entity.azuread;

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

public class UsersImportedFromAzureADQuery {

    private static final Logger LOGGER = Logger.getLogger(UsersImportedFromAzureADQuery.class.getName());

    public static SelectQuery getXlsUserImportedFromAzureADViewSQLQuery(String languageId) {
        try {
            SelectQuery query = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
            // Each join condition refers to a table joined by an earlier call: AaaAccount comes
            // before AaaAuthorizedRole, which comes before AaaRole, and AaaUser comes before
            // Ptrx_AzureADUsers. The joins must therefore stay in this order.
            query.addJoin(new Join(new Table("AaaLogin", "AaaLogin"),
                    new Table("AaaAccount", "AaaAccount"),
                    new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Column.getColumn("AaaAccount", "LOGIN_ID"), 0),
                    2));
            query.addJoin(new Join(new Table("AaaLogin", "AaaLogin"),
                    new Table("AaaAuthorizedRole", "AaaAuthorizedRole"),
                    new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0),
                    2));
            query.addJoin(new Join(new Table("AaaLogin", "AaaLogin"),
                    new Table("AaaRole", "AaaRole"),
                    new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0),
                    2));
            query.addJoin(new Join(new Table("AaaLogin", "AaaLogin"),
                    new Table("AaaUser", "AaaUser"),
                    new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUser", "USER_ID"), 0),
                    2));
            query.addJoin(new Join(new Table("AaaLogin", "AaaLogin"),
                    new Table("Ptrx_AzureADUsers", "Ptrx_AzureADUsers"),
                    new Criteria(Column.getColumn("AaaUser", "USER_ID"), Column.getColumn("Ptrx_AzureADUsers", "USERID"), 0),
                    2));
            query.addJoin(new Join(new Table("AaaLogin", "AaaLogin"),
                    new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"),
                    new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0),
                    2));

            // The display name is CONCAT_WS(' ', COALESCE(MIDDLE_NAME, FIRST_NAME), LAST_NAME).
            // With FIRST_NAME F, no MIDDLE_NAME and LAST_NAME L it yields "F L". With MIDDLE_NAME
            // M present it yields "M L", and F does not appear.
            Column AaaUserMiddleNameColumn = Column.getColumn("AaaUser", "MIDDLE_NAME");
            Column AaaUserFirstNameColumn = Column.getColumn("AaaUser", "FIRST_NAME");
            Column coalesce = Column.createFunction("COALESCE", new Object[]{AaaUserMiddleNameColumn, AaaUserFirstNameColumn});
            coalesce.setType(Types.NCHAR);
            Column usernameColumn = Column.createFunction("CONCAT_WS", new Object[]{" ", coalesce, Column.getColumn("AaaUser", "LAST_NAME")});
            usernameColumn.setType(Types.NCHAR);
            usernameColumn.setColumnAlias("USERNAME");
            query.addSelectColumn(usernameColumn);

            // TRANSLATEDLANGUAGE is aliased NAME, the column the outer query reads. The criterion
            // below on LANGUAGEID picks which mapping rows take part.
            query.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "NAME"));
            query.setCriteria(
                    new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"),
                            languageId, 0));

            // The outer query fixes the output order as NAME then USERNAME, the reverse of the
            // inner select order.
            String passAudAlias = "PTRX_PASSAUDREPORT";
            SelectQuery finalXls = new SelectQueryImpl(new DerivedTable(passAudAlias, query));
            finalXls.addSelectColumn(Column.getColumn(passAudAlias, "NAME", "NAME"));
            finalXls.addSelectColumn(Column.getColumn(passAudAlias, "USERNAME", "USERNAME"));

            return finalXls;
        } catch (Exception e) {
            // Any failure returns null, so callers must check for it.
            LOGGER.log(Level.SEVERE, "Exception occurred at getXlsUserImportedFromAzureADViewSQLQuery(): ", e.getMessage());
            return null;
        }
    }
}
