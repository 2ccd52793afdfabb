/*
 * Builds, without running, a report query of user names and translated role names for users whose
 * web access status is 1. Logins are joined to accounts, users, authorized roles, roles, language
 * mappings and user details. When the view name is "WebAndRestUserReportList", the API-key table
 * is also joined and must show an admin REST status of 1. The static method keeps no state and
 * returns null on failure.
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

public class WebUsersReportQuery {

    private static final Logger LOGGER = Logger.getLogger(WebUsersReportQuery.class.getName());

    /**
     * languageId picks which translation of the role name is returned, and viewName only toggles
     * the API-key join and filter.
     */
    public static SelectQuery getUsersWithRoleDummyNERCViewSQLQuery(Long languageId, String viewName) {
        try {

            SelectQuery query = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));

            final Column accountLoginId = Column.getColumn("AaaAccount", "LOGIN_ID");
            final Column loginId = Column.getColumn("AaaLogin", "LOGIN_ID");
            final Criteria loginAccountCriteria = new Criteria(accountLoginId, loginId, 0);
            // Every join here uses type 1 and names AaaLogin as its left table. Order matters
            // because later criteria use AaaAccount, AaaUser and AaaAuthorizedRole columns from
            // earlier joins.
            final Join loginAccountJoin = new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccount", "AaaAccount"), loginAccountCriteria, 1);
            query.addJoin(loginAccountJoin);

            final Column loginUserId = Column.getColumn("AaaLogin", "USER_ID");
            final Column userUserId = Column.getColumn("AaaUser", "USER_ID");
            final Criteria loginUserCriteria = new Criteria(loginUserId, userUserId, 0);
            final Join loginUserJoin = new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUser", "AaaUser"), loginUserCriteria, 1);
            query.addJoin(loginUserJoin);

            final Column accountAccountId = Column.getColumn("AaaAccount", "ACCOUNT_ID");
            final Column authorizedRoleAccountId = Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID");
            final Criteria accountRoleCriteria = new Criteria(accountAccountId, authorizedRoleAccountId, 0);
            final Join authorizedRoleJoin = new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), accountRoleCriteria, 1);
            query.addJoin(authorizedRoleJoin);

            final Column authorizedRoleId = Column.getColumn("AaaAuthorizedRole", "ROLE_ID");
            final Column roleRoleId = Column.getColumn("AaaRole", "ROLE_ID");
            final Criteria roleCriteria = new Criteria(authorizedRoleId, roleRoleId, 0);
            final Join roleJoin = new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaRole", "AaaRole"), roleCriteria, 1);
            query.addJoin(roleJoin);

            final Column roleName = Column.getColumn("AaaRole", "NAME");
            final Column baseLanguage = Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE");
            final Criteria roleLanguageCriteria = new Criteria(roleName, baseLanguage, 0);
            // The role NAME is matched against BASELANGUAGE, so the LANGUAGEID filter below can
            // select one translated row per role for the Role column.
            final Join languageJoin = new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), roleLanguageCriteria, 1);
            query.addJoin(languageJoin);

            final Column aaaUserId = Column.getColumn("AaaUser", "USER_ID");
            final Column userDetailsUserId = Column.getColumn("ptrx_userdetails", "USERID");
            final Criteria userDetailsCriteria = new Criteria(aaaUserId, userDetailsUserId, 0);
            final Join userDetailsJoin = new Join(new Table("AaaLogin", "AaaLogin"), new Table("ptrx_userdetails", "ptrx_userdetails"), userDetailsCriteria, 1);
            query.addJoin(userDetailsJoin);

            // Only this exact view name adds ptrx_apiauthkey, and any other value, including null,
            // leaves it out. This check must stay in step with the one below, because that
            // criterion refers to this table.
            if ("WebAndRestUserReportList".equals(viewName)) {
                final Column aaaUserIdInView = Column.getColumn("AaaUser", "USER_ID");
                final Column apiAuthKeyUserId = Column.getColumn("ptrx_apiauthkey", "USERID");
                final Criteria apiAuthKeyCriteria = new Criteria(aaaUserIdInView, apiAuthKeyUserId, 0);
                final Join apiAuthKeyJoin = new Join(new Table("AaaLogin", "AaaLogin"), new Table("ptrx_apiauthkey", "ptrx_apiauthkey"), apiAuthKeyCriteria, 1);
                query.addJoin(apiAuthKeyJoin);
            }

            // The report returns just two columns, aliased UserName and Role.
            final Column userNameColumn = Column.getColumn("AaaLogin", "NAME", "UserName");
            query.addSelectColumn(userNameColumn);

            final Column roleColumn = Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "Role");
            query.addSelectColumn(roleColumn);

            final Column languageIdColumn = Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID");
            final Criteria languageIdCriteria = new Criteria(languageIdColumn, languageId, 0);
            final Column webAccessStatusColumn = Column.getColumn("ptrx_userdetails", "WEBACCESSSTATUS");
            // Declared non-final because the REST view extends it with a second condition.
            Criteria webAccessCriteria = new Criteria(webAccessStatusColumn, Integer.valueOf(1), 0);

            if ("WebAndRestUserReportList".equals(viewName)) {
                webAccessCriteria = webAccessCriteria.and(new Criteria(Column.getColumn("ptrx_apiauthkey", "ADMINRESTAPISTATUS"), Integer.valueOf(1), 0));
            }

            // The final filter is the language match and web access status 1, plus
            // ADMINRESTAPISTATUS 1 for the REST view. With no grouping, a user holding two
            // authorized roles comes back as two rows, one for each role.
            query.setCriteria(languageIdCriteria.and(webAccessCriteria));

            return query;

        } catch (final Exception exception) {
            // Only the exception message is logged, and null is returned to the caller.
            LOGGER.log(Level.SEVERE, "Exception occurred at getUsersWithRoleDummyNERCViewSQLQuery(): ", exception.getMessage());
            return null;
        }
    }
}
