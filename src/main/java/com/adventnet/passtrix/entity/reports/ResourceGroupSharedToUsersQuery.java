/*
 * Builds one report query that lists every user who can see a given resource group. It is a union
 * of three parts: users the group is shared with directly, members of user groups it is shared
 * with, and all super admins whatever the group. Each part walks the same login, account, role and
 * user joins so it can show the login name, the role label translated into the given language, a
 * display name, ids, the access type and an empty description. The union becomes a derived table,
 * and an outer select groups on all seven columns so rows identical in every column come out once.
 * Any exception while building is logged and null is returned.
 */
package com.adventnet.passtrix.entity.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceGroupSharedToUsersQuery {
    private static final Logger LOGGER = Logger.getLogger(ResourceGroupSharedToUsersQuery.class.getName());

    /**
     * resourceGroupId filters only the first two parts, and languageId filters all three. The
     * query is built but not run, and a null return means building failed, so callers must check
     * for it.
     */
    public static SelectQuery getResGrpSharedUsersListSQLQuery(final Long resourceGroupId,
        final Long languageId) {
        try {
            // The first union part holds direct shares: one row per Ptrx_ResGrpUser entry,
            // followed out to the shared user's login.
            SelectQuery query = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));

            // Every join is attached to the base table, but each criterion refers to a table
            // joined earlier in this chain (login, account, authorized role, role, language
            // mapping, then user), so keep that order when adding or moving joins.
            query.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("AaaLogin", "AaaLogin"), new Criteria(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID"), Column.getColumn("AaaLogin", "USER_ID"), 0), 2));

            query.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Column.getColumn("AaaAccount", "LOGIN_ID"), 0), 2));

            query.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));

            query.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));

            // Role names are matched against BASELANGUAGE so that, with the LANGUAGEID filter
            // below, ROLE carries the role's translation in the requested language rather than the
            // raw role name.
            query.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 2));

            query.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("AaaUser", "AaaUser"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUser", "USER_ID"), 0), 2));

            query.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "NAME"));

            query.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLE"));

            // MIDDLE_NAME is preferred and FIRST_NAME is used only when it is null: middle "Ann",
            // first "Mary" gives "Ann", while a null middle name gives "Mary".
            Column coalesceName = Column.createFunction("COALESCE", new Object[] { Column.getColumn("AaaUser", "MIDDLE_NAME"), Column.getColumn("AaaUser", "FIRST_NAME") });
            coalesceName.setType(-15);
            coalesceName.setDataType("NCHAR");
            // A single space joins the chosen name and LAST_NAME, e.g. "Mary" and "Lee" give "Mary
            // Lee". The same Column object is added to all three parts, so FULLNAME is computed
            // identically throughout the union.
            Column fullName = Column.createFunction("CONCAT_WS", new Object[] { " ", coalesceName, Column.getColumn("AaaUser", "LAST_NAME") });
            fullName.setType(-15);
            fullName.setDataType("NCHAR");
            fullName.setColumnAlias("FULLNAME");
            query.addSelectColumn(fullName);

            // The aliases cross over: USER_ID is selected as USERID and LOGIN_ID as USER_ID. All
            // three parts must keep this exact column order (NAME, ROLE, FULLNAME, USERID,
            // ACCESSTYPE, USER_ID, DESCRIPTION), because union parts line up by position.
            query.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID", "USERID"));

            query.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE", "ACCESSTYPE"));

            query.addSelectColumn(Column.getColumn("AaaLogin", "LOGIN_ID", "USER_ID"));

            // Empty placeholder so every part of the union has the same columns
            Column descriptionColumn = Column.createFunction("DUMMY_COL", new Object[] { "" });
            descriptionColumn.setType(-15);
            descriptionColumn.setDataType("NCHAR");
            descriptionColumn.setColumnAlias("DESCRIPTION");

            query.addSelectColumn(descriptionColumn);

            // Both conditions must hold: the translation row for the requested language and the
            // share row for the requested resource group.
            query.setCriteria(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0).and((new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), resourceGroupId, 0))));

            // The second part handles shares to user groups, expanded through
            // Ptrx_UserGroupMembers into one row per member, each carrying the group share's
            // ACCESSTYPE.
            SelectQuery query2 = new SelectQueryImpl(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"));

            query2.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), 0), 2));

            query2.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("AaaLogin", "AaaLogin"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERID"), Column.getColumn("AaaLogin", "USER_ID"), 0), 2));

            query2.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Column.getColumn("AaaAccount", "LOGIN_ID"), 0), 2));

            query2.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));

            query2.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));

            query2.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 2));

            query2.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("AaaUser", "AaaUser"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUser", "USER_ID"), 0), 2));

            query2.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "NAME"));

            query2.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLE"));

            query2.addSelectColumn(fullName);

            query2.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID", "USERID"));

            query2.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE", "ACCESSTYPE"));

            query2.addSelectColumn(Column.getColumn("AaaLogin", "LOGIN_ID", "USER_ID"));

            query2.addSelectColumn(descriptionColumn);

            // The filter is on the group share's GROUPID, so only user groups shared with this
            // resource group contribute members.
            query2.setCriteria(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0).and((new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), resourceGroupId, 0))));

            // The third part lists super admins, starting from Ptrx_SuperAdmin instead of a share
            // table.
            SelectQuery query3 = new SelectQueryImpl(new Table("Ptrx_SuperAdmin", "Ptrx_SuperAdmin"));

            query3.addJoin(new Join(new Table("Ptrx_SuperAdmin", "Ptrx_SuperAdmin"), new Table("AaaLogin", "AaaLogin"), new Criteria(Column.getColumn("Ptrx_SuperAdmin", "USERID"), Column.getColumn("AaaLogin", "USER_ID"), 0), 2));

            query3.addJoin(new Join(new Table("Ptrx_SuperAdmin", "Ptrx_SuperAdmin"), new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Column.getColumn("AaaAccount", "LOGIN_ID"), 0), 2));

            query3.addJoin(new Join(new Table("Ptrx_SuperAdmin", "Ptrx_SuperAdmin"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));

            query3.addJoin(new Join(new Table("Ptrx_SuperAdmin", "Ptrx_SuperAdmin"), new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));

            query3.addJoin(new Join(new Table("Ptrx_SuperAdmin", "Ptrx_SuperAdmin"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 2));

            query3.addJoin(new Join(new Table("Ptrx_SuperAdmin", "Ptrx_SuperAdmin"), new Table("AaaUser", "AaaUser"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUser", "USER_ID"), 0), 2));

            query3.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "NAME"));

            query3.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLE"));

            query3.addSelectColumn(fullName);

            // The id comes from Ptrx_SuperAdmin rather than AaaLogin; the two are equal through
            // the first join.
            query3.addSelectColumn(Column.getColumn("Ptrx_SuperAdmin", "USERID", "USERID"));

            // Super admins always have complete access
            Column accessTypeColumn = Column.createFunction("DUMMY_COL", new Object[] { "complete" });
            accessTypeColumn.setType(-15);
            accessTypeColumn.setDataType("NCHAR");
            accessTypeColumn.setColumnAlias("ACCESSTYPE");

            // This fills the ACCESSTYPE position with a fixed value, because Ptrx_SuperAdmin has
            // no share row to read it from.
            query3.addSelectColumn(accessTypeColumn);

            query3.addSelectColumn(Column.getColumn("AaaLogin", "LOGIN_ID", "USER_ID"));

            query3.addSelectColumn(descriptionColumn);

            // There is no resource group condition here, so every row flagged ISSUPERADMIN true is
            // listed for whichever group is asked about.
            query3.setCriteria(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0).and((new Criteria(Column.getColumn("Ptrx_SuperAdmin", "ISSUPERADMIN"), Boolean.valueOf(true), 0))));

            // query is the first operand, so its aliases name the union's columns, and query3 is
            // then unioned onto the result of the first union.
            UnionQuery firstUnion = new UnionQueryImpl(query, query2, false);
            UnionQuery unionQuery = firstUnion.union(query3, false);

            // The union is aliased with the name AaaUser, and the outer select and group-by
            // columns below must use this same name to resolve.
            String derivedTableName = "AaaUser";
            SelectQuery query4 = new SelectQueryImpl(new DerivedTable(derivedTableName, unionQuery));
            query4.addSelectColumn(Column.getColumn(derivedTableName, "NAME", "NAME"));
            query4.addSelectColumn(Column.getColumn(derivedTableName, "ROLE", "ROLE"));
            query4.addSelectColumn(Column.getColumn(derivedTableName, "FULLNAME", "FULLNAME"));
            query4.addSelectColumn(Column.getColumn(derivedTableName, "USERID", "USERID"));
            query4.addSelectColumn(Column.getColumn(derivedTableName, "ACCESSTYPE", "ACCESSTYPE"));
            query4.addSelectColumn(Column.getColumn(derivedTableName, "USER_ID", "USER_ID"));
            query4.addSelectColumn(Column.getColumn(derivedTableName, "DESCRIPTION", "DESCRIPTION"));

            // Grouping on all seven selected columns with no aggregates collapses exact
            // duplicates. A user shared directly and also through a user group with the same
            // ACCESSTYPE appears once, while the same user with two different access types still
            // yields two rows.
            List<GroupByColumn> groupby = new ArrayList<>();

            groupby.add(new GroupByColumn(Column.getColumn(derivedTableName, "NAME"), false));
            groupby.add(new GroupByColumn(Column.getColumn(derivedTableName, "ROLE", "ROLE"), false));
            groupby.add(new GroupByColumn(Column.getColumn(derivedTableName, "FULLNAME", "FULLNAME"), false));
            groupby.add(new GroupByColumn(Column.getColumn(derivedTableName, "USERID", "USERID"), false));
            groupby.add(new GroupByColumn(Column.getColumn(derivedTableName, "ACCESSTYPE"), false));
            groupby.add(new GroupByColumn(Column.getColumn(derivedTableName, "USER_ID", "USER_ID"), false));
            groupby.add(new GroupByColumn(Column.getColumn(derivedTableName, "DESCRIPTION", "DESCRIPTION"), false));
            query4.setGroupByClause(new GroupByClause(groupby));
            return query4;
        }
        catch (Exception e) {
            // Only the exception message is passed to the logger at SEVERE, and null is returned
            // instead of rethrowing.
            ResourceGroupSharedToUsersQuery.LOGGER.log(Level.SEVERE, "Exception occurred at getResGrpSharedUsersListSQLQuery(): ", e.getMessage());
            return null;
        }
    }
}
