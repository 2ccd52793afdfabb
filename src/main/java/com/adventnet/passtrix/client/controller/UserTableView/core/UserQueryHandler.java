/*
 * Builds the database queries behind the user list and user group tables. The two request-driven
 * entry points create a UserTableDataObject from the request, let a private base-query consumer
 * put a fresh SelectQuery on it, and pass the object to UserTableQueryProcessor for further
 * changes. The two dummy entry points build standalone queries with the same selected columns,
 * filtered to the id -1, and need no request. All query shapes live in the nested Query holder as
 * static lambdas, so each call builds a new SelectQuery.
 */
package com.adventnet.passtrix.client.controller.UserTableView.core;

import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Function;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.client.controller.UserTableView.util.UserTableDataObject;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.utils.I18NUtil;

import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

public class UserQueryHandler {

    private static final Logger LOGGER = Logger.getLogger(UserQueryHandler.class.getName());

    private static class Query {

        /**
         * Id used by both dummy queries, so they select the usual columns but match only rows
         * whose user id or group id equals -1.
         */
        private static final int DUMMYUSERANDGRPID = -1;

        /**
         * Replaces the object's selectQuery outright, so anything set there earlier is discarded.
         * It also reads toggleViewObj.langId for the role-name translation filter.
         */
        private static final Consumer<UserTableDataObject> USERLISTBASEQUERY = toggleViewObj -> {
            toggleViewObj.selectQuery = new SelectQueryImpl(Table.getTable("AaaUser"));
            // Each join links a table already in the query to a new one by the paired columns, so
            // the order matters: AaaLogin must be joined before AaaAccount, AaaAccount before
            // AaaAuthorizedRole, and so on along the role chain.
            toggleViewObj.selectQuery.addJoin(new Join("AaaUser", "AaaLogin", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 2));
            toggleViewObj.selectQuery.addJoin(new Join("AaaUser", "Ptrx_UserDetails", new String[]{"USER_ID"}, new String[]{"USERID"}, 2));
            toggleViewObj.selectQuery.addJoin(new Join("AaaLogin", "AaaAccount", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2));
            toggleViewObj.selectQuery.addJoin(new Join("AaaAccount", "AaaAuthorizedRole", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, 2));
            toggleViewObj.selectQuery.addJoin(new Join("AaaAuthorizedRole", "AaaRole", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, 2));
            toggleViewObj.selectQuery.addJoin(new Join("AaaRole", "Ptrx_LanguageMapping", new String[]{"NAME"}, new String[]{"BASELANGUAGE"}, 2));
            toggleViewObj.selectQuery.addJoin(new Join("AaaUser", "AaaUserContactInfo", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 2));
            toggleViewObj.selectQuery.addJoin(new Join("AaaUserContactInfo", "AaaContactInfo", new String[]{"CONTACTINFO_ID"}, new String[]{"CONTACTINFO_ID"}, 2));

            toggleViewObj.selectQuery.addSelectColumn(Column.getColumn("AaaUser", "DESCRIPTION", "USERDESCRIPTION"));
            toggleViewObj.selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID", "USERID"));

            // Display name: login name when no middle name, otherwise middle/last name in the language's order
            CaseExpression fullNameCol = new CaseExpression("USERNAME");
            // The first branch fires when MIDDLE_NAME is either null or the empty string and
            // yields the login name. Both checks are needed because the column may hold either.
            fullNameCol.addWhen(new Criteria(Column.getColumn("AaaUser", "MIDDLE_NAME"), null, 0).or(new Criteria(Column.getColumn("AaaUser", "MIDDLE_NAME"), "", 0)), Column.getColumn("AaaLogin", "NAME"));
            Function nameConcatCol;
            // Picks the name order from the base language code. For middle "Taro" and last
            // "Yamada", "ja" gives "Yamada Taro" and any other code gives "Taro Yamada". CONCAT
            // takes two arguments here, so the space is joined in a nested CONCAT.
            if ("ja".equals(I18NUtil.getBaseLanguageCode())) {
                nameConcatCol = Column.createFunction("CONCAT", new Object[]{Column.getColumn("AaaUser", "LAST_NAME"), Column.createFunction("CONCAT", new Object[]{" ", Column.getColumn("AaaUser", "MIDDLE_NAME")})});
                nameConcatCol.setDataType("CHAR");
            } else {
                nameConcatCol = Column.createFunction("CONCAT", new Object[]{Column.getColumn("AaaUser", "MIDDLE_NAME"), Column.createFunction("CONCAT", new Object[]{" ", Column.getColumn("AaaUser", "LAST_NAME")})});
                nameConcatCol.setDataType("CHAR");
            }
            CaseExpression lastNameCol = new CaseExpression("USERNAME");
            // Comparator 1 on both null and empty, joined with and, so the concatenation is used
            // only when LAST_NAME has a real value. Otherwise the else value is the bare
            // MIDDLE_NAME.
            lastNameCol.addWhen(new Criteria(Column.getColumn("AaaUser", "LAST_NAME"), null, 1).and(new Criteria(Column.getColumn("AaaUser", "LAST_NAME"), "", 1)), nameConcatCol);
            lastNameCol.elseVal(Column.getColumn("AaaUser", "MIDDLE_NAME"));
            lastNameCol.setDataType("CHAR");
            // Nests the last-name case as the outer case's else value, so USERNAME is resolved in
            // three steps: login name, then concatenated name, then middle name alone.
            fullNameCol.elseVal(lastNameCol);
            fullNameCol.setDataType("CHAR");
            fullNameCol.setColumnAlias("USERNAME");
            toggleViewObj.selectQuery.addSelectColumn(fullNameCol);

            toggleViewObj.selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "LOGIN_NAME"));
            toggleViewObj.selectQuery.addSelectColumn(Column.getColumn("AaaRole", "NAME", "ROLENAME"));
            toggleViewObj.selectQuery.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLEDISPLAYNAME"));
            toggleViewObj.selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "DOMAINNAME", "USERDOMAINNAME"));
            toggleViewObj.selectQuery.addSelectColumn(Column.getColumn("Ptrx_UserDetails", "DEPT", "DEPARTMENT"));
            toggleViewObj.selectQuery.addSelectColumn(Column.getColumn("Ptrx_UserDetails", "LOCATION", "USERLOCATION"));
            toggleViewObj.selectQuery.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID", "EMAIL_ID"));

            // Keeps only the role translation row for the request's language. This restricts the
            // result to users whose role has a mapping row in that language.
            Criteria criteria = new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), toggleViewObj.langId, 0);

            toggleViewObj.selectQuery.setCriteria(criteria);

        };

        /**
         * Unlike the user list, this sets no joins and no criteria, so any filtering is left to
         * the processor step.
         */
        private static final Consumer<UserTableDataObject> USERGROUPBASEQUERY = toggleViewObj -> {
            toggleViewObj.selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_UserGroup"));
            toggleViewObj.selectQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "USERGROUPID", "USER_GROUPID"));
            toggleViewObj.selectQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPNAME"));
            toggleViewObj.selectQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPDESC","GROUP_DESC"));
            toggleViewObj.selectQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPORIGINTYPE","GROUPORIGINTYPE"));
        };

        /**
         * Repeats the user list joins but selects the raw name columns and maps USERNAME straight
         * to the login name, with no case expression. The result is not tied to any data object.
         */
        private static final Supplier<SelectQuery> USERLISTDUMMYBASEQUERY = () -> {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AaaUser"));
            selectQuery.addJoin(new Join("AaaUser", "AaaLogin", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 2));
            selectQuery.addJoin(new Join("AaaUser", "Ptrx_UserDetails", new String[]{"USER_ID"}, new String[]{"USERID"}, 2));
            selectQuery.addJoin(new Join("AaaLogin", "AaaAccount", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2));
            selectQuery.addJoin(new Join("AaaAccount", "AaaAuthorizedRole", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, 2));
            selectQuery.addJoin(new Join("AaaAuthorizedRole", "AaaRole", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, 2));
            selectQuery.addJoin(new Join("AaaRole", "Ptrx_LanguageMapping", new String[]{"NAME"}, new String[]{"BASELANGUAGE"}, 2));
            selectQuery.addJoin(new Join("AaaUser", "AaaUserContactInfo", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 2));
            selectQuery.addJoin(new Join("AaaUserContactInfo", "AaaContactInfo", new String[]{"CONTACTINFO_ID"}, new String[]{"CONTACTINFO_ID"}, 2));

            selectQuery.addSelectColumn(Column.getColumn("AaaUser", "FIRST_NAME", "FIRSTNAME"));
            selectQuery.addSelectColumn(Column.getColumn("AaaUser", "MIDDLE_NAME", "MIDDLENAME"));
            selectQuery.addSelectColumn(Column.getColumn("AaaUser", "LAST_NAME", "LASTNAME"));
            selectQuery.addSelectColumn(Column.getColumn("AaaUser", "DESCRIPTION", "USERDESCRIPTION"));
            selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID", "USERID"));

            selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "USERNAME"));
            selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "LOGIN_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("AaaRole", "NAME", "ROLENAME"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLEDISPLAYNAME"));
            selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "DOMAINNAME", "USERDOMAINNAME"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_UserDetails", "DEPT", "DEPARTMENT"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_UserDetails", "LOCATION", "USERLOCATION"));
            selectQuery.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID", "EMAIL_ID"));

            // Uses a fixed language id instead of a request value, since this query has no request
            // to read one from.
            Criteria criteria = new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), 2, 0);

            // The id filter is ANDed to the language filter, so a row must pass both.
            criteria = criteria.and(new Criteria(Column.getColumn("AaaLogin", "USER_ID"), DUMMYUSERANDGRPID, 0));

            selectQuery.setCriteria(criteria);
            return selectQuery;
        };

        private static final Supplier<SelectQuery> USERGROUPDUMMYBASEQUERY = () -> {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_UserGroup"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "USERGROUPID", "USER_GROUPID"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPNAME"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPDESC","GROUP_DESC"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPORIGINTYPE","GROUPORIGINTYPE"));

            // The only filter on the group dummy query; GROUPNAME is selected without an alias,
            // like in USERGROUPBASEQUERY.
            Criteria criteria = new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), DUMMYUSERANDGRPID, 0);

            selectQuery.setCriteria(criteria);
            return selectQuery;
        };
    }

    /**
     * Returns whatever the processor produces from the object. Exceptions here are not caught,
     * unlike in the dummy getters.
     */
    public static SelectQuery getUserListQuery(final HttpServletRequest request) {
        UserTableDataObject userTableObj = UserTableDataObject.getUserDataObject(request);
        // Must run before the processor call, because it is what puts the selectQuery and its
        // language criteria on the object.
        Query.USERLISTBASEQUERY.accept(userTableObj);
        return UserTableQueryProcessor.updateUserBaseQuery(userTableObj);
    }

    /**
     * Any exception while building the query is logged at SEVERE and turned into a null result, so
     * callers must check for null.
     */
    public static SelectQuery getUserListDummyQuery() {
        try {
            return Query.USERLISTDUMMYBASEQUERY.get();
        } catch (final Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception occured in fetching UserListDummyQuery::getUserListDummyQuery()", exception);
            return null;
        }
    }

    /**
     * Same flow as the user list, but the data object comes from getUserGrpDataObject and the base
     * query is the single-table group query.
     */
    public static SelectQuery getUserGrpQuery(final HttpServletRequest request) {
        UserTableDataObject userTableObj = UserTableDataObject.getUserGrpDataObject(request);
        Query.USERGROUPBASEQUERY.accept(userTableObj);
        return UserTableQueryProcessor.updateUserBaseQuery(userTableObj);
    }

    /**
     * Like the user list dummy, this returns null after logging if building the query throws.
     */
    public static SelectQuery getUserGrpDummyQuery() {
        try {
            return Query.USERGROUPDUMMYBASEQUERY.get();
        } catch (final Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception occured in fetching UserGrpDummyQuery::getUserGrpDummyQuery()", exception);
            return null;
        }
    }

}
