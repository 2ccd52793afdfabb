/*
 * Builds, without running it, a two-level query that lists users with their API key flags, last
 * access time, validity, SDK enablement and role name translated into the requested language. An
 * inner query starts from the API key table and chains joins out to the user, SDK access, login,
 * account, authorized role, role and language mapping tables. An outer query wraps it as derived
 * table BLOCKAPIACCESS and re-selects its aliased columns. The one static method keeps no state
 * beyond the logger, and any exception while building yields null instead of a query.
 */
package com.adventnet.passtrix.entity.users;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.logging.Level;
import java.util.logging.Logger;

public class EnableDisableAPISDKAccessQuery {
    private static final Logger LOGGER = Logger.getLogger(EnableDisableAPISDKAccessQuery.class.getName());

    /**
     * Takes the language whose role translations should appear. Nothing groups the joined rows, so
     * a user with several authorized roles comes back as several rows, one per role. Returns null
     * when building fails, so callers must check for null before use.
     */
    public static SelectQuery getChangeRolesTableViewSQLQuery(Long languageId) {
        SelectQuery enableDisableAPISDKAccessTableViewQuery = null;
        try {
            // Every join below names the API key table as its left side, but each condition
            // compares against a table added by an earlier join. The addJoin calls must stay in
            // this order so each ON clause refers to tables already in scope.
            SelectQuery enableDisableAPISDKAccessQuery = new SelectQueryImpl(new Table("Ptrx_ApiAuthKey", "Ptrx_ApiAuthKey"));

            enableDisableAPISDKAccessQuery.addJoin(new Join(new Table("Ptrx_ApiAuthKey", "Ptrx_ApiAuthKey"), new Table("AaaUser", "AaaUser"),
                            new Criteria(Column.getColumn("Ptrx_ApiAuthKey", "USERID"), Column.getColumn("AaaUser", "USER_ID"), 0), 1));

            // The SDK access table is linked through AaaUser.USER_ID rather than through the API
            // key's USERID, so this join must follow the AaaUser join.
            enableDisableAPISDKAccessQuery.addJoin(new Join(new Table("Ptrx_ApiAuthKey", "Ptrx_ApiAuthKey"), new Table("Ptrx_UserSDKAcessDetails", "Ptrx_UserSDKAcessDetails"),
                            new Criteria(Column.getColumn("AaaUser", "USER_ID"), Column.getColumn("Ptrx_UserSDKAcessDetails", "USER_ID"), 0), 1));

            enableDisableAPISDKAccessQuery.addJoin(new Join(new Table("Ptrx_ApiAuthKey", "Ptrx_ApiAuthKey"), new Table("AaaLogin", "AaaLogin"),
                            new Criteria(Column.getColumn("AaaUser", "USER_ID"), Column.getColumn("AaaLogin", "USER_ID"), 0), 1));

            enableDisableAPISDKAccessQuery.addJoin(new Join(new Table("Ptrx_ApiAuthKey", "Ptrx_ApiAuthKey"), new Table("AaaAccount", "AaaAccount"),
                            new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Column.getColumn("AaaAccount", "LOGIN_ID"), 0), 1));

            enableDisableAPISDKAccessQuery.addJoin(new Join(new Table("Ptrx_ApiAuthKey", "Ptrx_ApiAuthKey"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"),
                            new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 1));

            enableDisableAPISDKAccessQuery.addJoin(new Join(new Table("Ptrx_ApiAuthKey", "Ptrx_ApiAuthKey"), new Table("AaaRole", "AaaRole"),
                            new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 1));

            // Role names are matched to BASELANGUAGE, so one role can map to rows in many
            // languages; the LANGUAGEID criterion below narrows this to the requested language.
            enableDisableAPISDKAccessQuery.addJoin(new Join(new Table("Ptrx_ApiAuthKey", "Ptrx_ApiAuthKey"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"),
                            new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 1));

            // Each alias set here is the name the outer query reads back from the derived table,
            // so renaming one here without also renaming it in the outer select breaks the outer
            // query.
            enableDisableAPISDKAccessQuery.addSelectColumn(Column.getColumn("AaaLogin", "LOGIN_ID", "LOGIN_ID"));
            enableDisableAPISDKAccessQuery.addSelectColumn(Column.getColumn("AaaUser", "USER_ID", "USER_ID"));
            enableDisableAPISDKAccessQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "LOGINNAME"));
            enableDisableAPISDKAccessQuery.addSelectColumn(Column.getColumn("AaaLogin", "DOMAINNAME", "DOMAINNAME"));
            enableDisableAPISDKAccessQuery.addSelectColumn(Column.getColumn("AaaUser", "FIRST_NAME", "FIRST_NAME"));
            enableDisableAPISDKAccessQuery.addSelectColumn(Column.getColumn("AaaUser", "MIDDLE_NAME", "MIDDLE_NAME"));
            enableDisableAPISDKAccessQuery.addSelectColumn(Column.getColumn("AaaUser", "LAST_NAME", "LAST_NAME"));
            // The three API key flags are exposed under new names: ADMINRESTAPISTATUS as ENABLED,
            // USERRESTAPISTATUS as USERSTATUS and INVALIDATEAUTHTOKEN as INVALIDATESTATUS.
            enableDisableAPISDKAccessQuery.addSelectColumn(Column.getColumn("Ptrx_ApiAuthKey", "ADMINRESTAPISTATUS", "ENABLED"));
            enableDisableAPISDKAccessQuery.addSelectColumn(Column.getColumn("Ptrx_ApiAuthKey", "USERRESTAPISTATUS", "USERSTATUS"));
            enableDisableAPISDKAccessQuery.addSelectColumn(Column.getColumn("Ptrx_ApiAuthKey", "INVALIDATEAUTHTOKEN", "INVALIDATESTATUS"));
            enableDisableAPISDKAccessQuery.addSelectColumn(Column.getColumn("Ptrx_ApiAuthKey", "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
            enableDisableAPISDKAccessQuery.addSelectColumn(Column.getColumn("Ptrx_ApiAuthKey", "VALIDITY", "VALIDITY"));
            enableDisableAPISDKAccessQuery.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLEDISPLAYNAME"));
            enableDisableAPISDKAccessQuery.addSelectColumn(Column.getColumn("Ptrx_UserSDKAcessDetails", "ENABLEDBYADMIN","SDKSTATUS"));

            // The language criterion is ANDed with an OR of two null comparisons, one on the API
            // key's USERID and one on the SDK access USER_ID. The OR is grouped as one unit, so
            // the language filter applies to every row whichever side of the OR holds.
            enableDisableAPISDKAccessQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0).and((new Criteria(Column.getColumn("Ptrx_ApiAuthKey", "USERID"), null, 1)).or(new Criteria(Column.getColumn("Ptrx_UserSDKAcessDetails", "USER_ID"), null, 1))));

            String ENABLEDisableAPISDKAccessQuery = "BLOCKAPIACCESS";
            // The outer select fixes the final column order, which differs from the inner one:
            // ROLEDISPLAYNAME moves up to eighth, right after LAST_NAME, and VALIDITY becomes the
            // fourteenth and last column.
            enableDisableAPISDKAccessTableViewQuery = new SelectQueryImpl(new DerivedTable(ENABLEDisableAPISDKAccessQuery, enableDisableAPISDKAccessQuery));
            enableDisableAPISDKAccessTableViewQuery.addSelectColumn(Column.getColumn(ENABLEDisableAPISDKAccessQuery, "LOGIN_ID", "LOGIN_ID"));
            enableDisableAPISDKAccessTableViewQuery.addSelectColumn(Column.getColumn(ENABLEDisableAPISDKAccessQuery, "USER_ID", "USER_ID"));
            enableDisableAPISDKAccessTableViewQuery.addSelectColumn(Column.getColumn(ENABLEDisableAPISDKAccessQuery, "LOGINNAME", "LOGINNAME"));
            enableDisableAPISDKAccessTableViewQuery.addSelectColumn(Column.getColumn(ENABLEDisableAPISDKAccessQuery, "DOMAINNAME", "DOMAINNAME"));
            enableDisableAPISDKAccessTableViewQuery.addSelectColumn(Column.getColumn(ENABLEDisableAPISDKAccessQuery, "FIRST_NAME", "FIRST_NAME"));
            enableDisableAPISDKAccessTableViewQuery.addSelectColumn(Column.getColumn(ENABLEDisableAPISDKAccessQuery, "MIDDLE_NAME", "MIDDLE_NAME"));
            enableDisableAPISDKAccessTableViewQuery.addSelectColumn(Column.getColumn(ENABLEDisableAPISDKAccessQuery, "LAST_NAME", "LAST_NAME"));
            enableDisableAPISDKAccessTableViewQuery.addSelectColumn(Column.getColumn(ENABLEDisableAPISDKAccessQuery, "ROLEDISPLAYNAME", "ROLEDISPLAYNAME"));
            enableDisableAPISDKAccessTableViewQuery.addSelectColumn(Column.getColumn(ENABLEDisableAPISDKAccessQuery, "ENABLED", "ENABLED"));
            enableDisableAPISDKAccessTableViewQuery.addSelectColumn(Column.getColumn(ENABLEDisableAPISDKAccessQuery, "USERSTATUS", "USERSTATUS"));
            enableDisableAPISDKAccessTableViewQuery.addSelectColumn(Column.getColumn(ENABLEDisableAPISDKAccessQuery, "INVALIDATESTATUS", "INVALIDATESTATUS"));
            enableDisableAPISDKAccessTableViewQuery.addSelectColumn(Column.getColumn(ENABLEDisableAPISDKAccessQuery, "LASTACCESSEDTIME", "LASTACCESSEDTIME"));
            enableDisableAPISDKAccessTableViewQuery.addSelectColumn(Column.getColumn(ENABLEDisableAPISDKAccessQuery, "SDKSTATUS", "SDKSTATUS"));
            enableDisableAPISDKAccessTableViewQuery.addSelectColumn(Column.getColumn(ENABLEDisableAPISDKAccessQuery, "VALIDITY", "VALIDITY"));

        } catch (Exception exception) {
            // Failures are logged at SEVERE and turned into a null return, so no exception reaches
            // the caller.
            LOGGER.log(Level.SEVERE, "Exception occurred at getChangeRolesTableViewSQLQuery(): ", exception.getMessage());
            return null;
        }
        return enableDisableAPISDKAccessTableViewQuery;
    }
}
