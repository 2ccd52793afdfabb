/*
 * Builds, without running it, a flat query that lists login names and translated role names for
 * users whose SDK access row carries ENABLEDBYADMIN true, in the requested language. It starts
 * from the login table and joins out through the account, user, authorized role, role, language
 * mapping and SDK access tables. It then selects two aliased columns and applies the filter. It
 * returns the query itself rather than wrapping it in a derived table, and any exception while
 * building is logged and turned into a null result.
 */
package com.adventnet.passtrix.entity.users;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SDKUserReportListQuery {

    private static final Logger LOGGER = Logger.getLogger(SDKUserReportListQuery.class.getName());

    /**
     * Returns one row per user and authorized role, so a user with two roles appears twice with
     * the same UserName. Returns null on failure.
     */
    public static SelectQuery getSdkUserReportListViewSQLQuery(Long languageId) {
        SelectQuery sdkUserReportListTableViewQuery = null;
        try {
            SelectQuery sdkUserQuery = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));

            Column accountlogin = Column.getColumn("AaaAccount", "LOGIN_ID");
            Column loginloginid = Column.getColumn("AaaLogin", "LOGIN_ID");
            Criteria accountlogincriteria = new Criteria(accountlogin, loginloginid, 0);
            Join accountloginjoin = new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccount", "AaaAccount"), accountlogincriteria, 1);
            sdkUserQuery.addJoin(accountloginjoin);

            Column loginuser = Column.getColumn("AaaLogin", "USER_ID");
            Column useruser = Column.getColumn("AaaUser", "USER_ID");
            Criteria loginusercriteria = new Criteria(loginuser, useruser, 0);
            Join loginuserjoin = new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUser", "AaaUser"), loginusercriteria, 1);
            sdkUserQuery.addJoin(loginuserjoin);

            Column accountauthorizedrole = Column.getColumn("AaaAccount", "ACCOUNT_ID");
            Column authorizedroleaccount = Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID");
            Criteria accountauthorizedrolecriteria = new Criteria(accountauthorizedrole, authorizedroleaccount, 0);
            // This join links through AaaAccount.ACCOUNT_ID, and the SDK join further down links
            // through AaaUser.USER_ID, so both depend on the account and user joins having been
            // added first.
            Join authorizedrolejoin = new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), accountauthorizedrolecriteria, 1);
            sdkUserQuery.addJoin(authorizedrolejoin);

            Column authorizedrole = Column.getColumn("AaaAuthorizedRole", "ROLE_ID");
            Column roleroleid = Column.getColumn("AaaRole", "ROLE_ID");
            Criteria authorizedrolecriteria = new Criteria(authorizedrole, roleroleid, 0);
            Join rolejoin = new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaRole", "AaaRole"), authorizedrolecriteria, 1);
            sdkUserQuery.addJoin(rolejoin);

            Column rolename = Column.getColumn("AaaRole", "NAME");
            Column languagemappingbaselanguage = Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE");
            Criteria roletranslatedbaselanguagecriteria = new Criteria(rolename, languagemappingbaselanguage, 0);
            Join languagemappingjoin = new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), roletranslatedbaselanguagecriteria, 1);
            sdkUserQuery.addJoin(languagemappingjoin);

            Column sdkuseruserid = Column.getColumn("AaaUser", "USER_ID");
            Column useraccess = Column.getColumn("Ptrx_UserSDKAcessDetails", "USER_ID");
            Criteria sdkusercriteria = new Criteria(sdkuseruserid, useraccess, 0);
            Join sdkuserjoin = new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_UserSDKAcessDetails", "Ptrx_UserSDKAcessDetails"), sdkusercriteria, 1);
            sdkUserQuery.addJoin(sdkuserjoin);

            // Only two columns are selected, under the aliases UserName and Role; these are the
            // final column names of the result because no outer query renames them.
            Column loginNameColumn = Column.getColumn("AaaLogin", "NAME", "UserName");
            sdkUserQuery.addSelectColumn(loginNameColumn);

            Column roleTranslatedLanguageColumn = Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "Role");
            sdkUserQuery.addSelectColumn(roleTranslatedLanguageColumn);

            Column languageIDColumn = Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID");
            Criteria languageIDCriteria = new Criteria(languageIDColumn, languageId, 0);
            Column enabledByAdminColumn = Column.getColumn("Ptrx_UserSDKAcessDetails", "ENABLEDBYADMIN");
            Criteria enableByAdminCriteria = new Criteria(enabledByAdminColumn, true, 0);
            // The two criteria are ANDed, so a row must meet both the language condition and the
            // ENABLEDBYADMIN condition against true. Because the latter applies to a joined table,
            // it is what narrows the full login list down to SDK users.
            sdkUserQuery.setCriteria(languageIDCriteria.and(enableByAdminCriteria));

            sdkUserReportListTableViewQuery = sdkUserQuery;

        } catch (Exception exception) {
            // An error becomes a null return after a SEVERE log entry.
            LOGGER.log(Level.SEVERE, "Exception occurred at getSdkUserReportListViewSQLQuery(): ", exception.getMessage());
            return null;
        }
        return sdkUserReportListTableViewQuery;
    }
}
