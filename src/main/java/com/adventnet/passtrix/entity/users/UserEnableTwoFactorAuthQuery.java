/*
 * Builds, but does not run, a select query listing logins with user details, a role display name
 * in one language, two-factor settings, contact country codes and a command-line user link. An
 * inner query joins AaaLogin through the user, account, role, language-mapping, two-factor,
 * contact and CLI-user tables. It selects seventeen aliased columns and keeps rows for the given
 * language id. That query is wrapped as a derived table named Ptrx_TwoFactorAuth, and an outer
 * query reselects the same seventeen aliases from it. Any exception yields null instead of a
 * query.
 */
package com.adventnet.passtrix.entity.users;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UserEnableTwoFactorAuthQuery {
    private static final Logger LOGGER = Logger.getLogger(UserEnableTwoFactorAuthQuery.class.getName());

    public static SelectQuery getEnableAuthTableViewViewSQLQuery(Long languageId) {
        SelectQuery selectQuery;
        try {
            // Every Join below names AaaLogin as its left table, but its condition can reference
            // any table joined earlier, which is how the chain reaches role and two-factor tables.
            selectQuery = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
            selectQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUser", "AaaUser"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUser", "USER_ID"), 0), 1));
            selectQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Column.getColumn("AaaAccount", "LOGIN_ID"), 0), 1));
            // This condition reads AaaAccount, so the AaaAccount join must be added first; the
            // same order holds for AaaRole before Ptrx_LanguageMapping and AaaUserTwoFactorDetails
            // before Ptrx_TwoFactorAuth.
            selectQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 1));
            selectQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 1));
            // Roles are matched to language mappings by role NAME against BASELANGUAGE, and that
            // mapping supplies TRANSLATEDLANGUAGE, selected later as ROLEDISPLAYNAME.
            selectQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 1));
            selectQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUserTwoFactorDetails", "AaaUserTwoFactorDetails"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUserTwoFactorDetails", "USER_ID"), 0), 1));
            // The authenticator is found through the implementation class name stored per user
            // rather than by an id, so AUTHENTICATORNAME and TWOFACTORID come from the row whose
            // AUTHENTICATORCLASSNAME equals that value.
            selectQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_TwoFactorAuth", "Ptrx_TwoFactorAuth"), new Criteria(Column.getColumn("AaaUserTwoFactorDetails", "TWOFACTORAUTHIMPL"), Column.getColumn("Ptrx_TwoFactorAuth", "AUTHENTICATORCLASSNAME"), 0), 1));
            selectQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_AaaContactInfo", "Ptrx_AaaContactInfo"), new Criteria(Column.getColumn("AaaUser", "USER_ID"), Column.getColumn("Ptrx_AaaContactInfo", "USERID"), 0), 1));
            selectQuery.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_CLIUser", "Ptrx_CLIUser"), new Criteria(Column.getColumn("AaaUser", "USER_ID"), Column.getColumn("Ptrx_CLIUser", "USER_ID"), 0), 1));
            // Each third argument is the alias the outer query reads back, so renaming one here
            // means renaming the matching outer column too.
            selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "LOGIN_ID", "LOGIN_ID"));
            selectQuery.addSelectColumn(Column.getColumn("AaaUser", "USER_ID", "USER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "LOGINNAME"));
            selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "DOMAINNAME", "DOMAINNAME"));
            selectQuery.addSelectColumn(Column.getColumn("AaaUser", "FIRST_NAME", "FIRST_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("AaaUser", "MIDDLE_NAME", "MIDDLE_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("AaaUser", "LAST_NAME", "LAST_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("AaaUser", "CREATEDTIME", "CREATEDTIME"));
            selectQuery.addSelectColumn(Column.getColumn("AaaUser", "DESCRIPTION", "DESCRIPTION"));
            selectQuery.addSelectColumn(Column.getColumn("AaaUserTwoFactorDetails", "ENABLED", "ENABLED"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_AaaContactInfo", "LANDLINE_COUNTRYCODE", "LANDLINE_CODE"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_AaaContactInfo", "MOBILE_COUNTRYCODE", "MOBILE_CODE"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_TwoFactorAuth", "AUTHENTICATORNAME", "AUTHENTICATORNAME"));
            // The nested query reads PHONEFACTORAUTHMETHOD from Ptrx_PhoneFactorAuth with no
            // criteria of its own, and its result is added under the alias PHONEFACTORMETHOD.
            SelectQuery nestedQuery = new SelectQueryImpl(new Table("Ptrx_PhoneFactorAuth", "Ptrx_PhoneFactorAuth"));
            nestedQuery.addSelectColumn(Column.getColumn("Ptrx_PhoneFactorAuth", "PHONEFACTORAUTHMETHOD"));
            selectQuery.addSelectColumn(new DerivedColumn("PHONEFACTORMETHOD", nestedQuery));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_CLIUser", "USER_ID", "CLI_USERID"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLEDISPLAYNAME"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_TwoFactorAuth", "TWOFACTORID", "TWOFACTORID"));
            // Only rows whose Ptrx_LanguageMapping.LANGUAGEID equals languageId are kept, so a
            // role with no mapping in that language loses its row.
            Criteria userAccountCriteria = new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0);
            selectQuery.setCriteria(userAccountCriteria);

            // The derived table reuses the name Ptrx_TwoFactorAuth, so in the outer query that
            // name refers to the inner result and its aliases, not to real table columns such as
            // AUTHENTICATORCLASSNAME.
            DerivedTable derivedTable = new DerivedTable("Ptrx_TwoFactorAuth", selectQuery);
            selectQuery = new SelectQueryImpl(derivedTable);
            // The outer list repeats the 17 inner aliases in the same order, from LOGIN_ID through
            // TWOFACTORID.
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_TwoFactorAuth", "LOGIN_ID", "LOGIN_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_TwoFactorAuth", "USER_ID", "USER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_TwoFactorAuth", "LOGINNAME", "LOGINNAME"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_TwoFactorAuth", "DOMAINNAME", "DOMAINNAME"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_TwoFactorAuth", "FIRST_NAME", "FIRST_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_TwoFactorAuth", "MIDDLE_NAME", "MIDDLE_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_TwoFactorAuth", "LAST_NAME", "LAST_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_TwoFactorAuth", "CREATEDTIME", "CREATEDTIME"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_TwoFactorAuth", "DESCRIPTION", "DESCRIPTION"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_TwoFactorAuth", "ENABLED", "ENABLED"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_TwoFactorAuth", "LANDLINE_CODE", "LANDLINE_CODE"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_TwoFactorAuth", "MOBILE_CODE", "MOBILE_CODE"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_TwoFactorAuth", "AUTHENTICATORNAME", "AUTHENTICATORNAME"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_TwoFactorAuth", "PHONEFACTORMETHOD", "PHONEFACTORMETHOD"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_TwoFactorAuth", "CLI_USERID", "CLI_USERID"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_TwoFactorAuth", "ROLEDISPLAYNAME", "ROLEDISPLAYNAME"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_TwoFactorAuth", "TWOFACTORID", "TWOFACTORID"));
        } catch (Exception exp) {
            // Any failure while building is logged at SEVERE and the result becomes null, so
            // callers must check for null before executing it.
            LOGGER.log(Level.SEVERE, "Exception occurred at getEnableAuthTableViewViewSQLQuery(): ", exp.getMessage());
            selectQuery = null;
        }
        return selectQuery;
    }
}
