/*
 * Builds, without running it, a query that lists the users linked to one resource, each with login
 * name, e-mail address and role name translated into a chosen language. Up to sixteen SELECT
 * branches start from AaaLogin and project the same four columns: login name, access type, e-mail
 * and translated role. Each branch reaches users through a different path: direct resource shares,
 * user groups, resource groups, account shares, resource groups found from the resource's
 * accounts, and super-admin ids. Three PMPNotificationUtils lookups supply the id lists some
 * branches filter on, and five branches are built only when the resource group id list is
 * non-empty. The branches are chained into one union, wrapped as a derived table and grouped on
 * name, e-mail and role, so each combination comes out once; any exception during the build is
 * logged and null is returned.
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
import com.adventnet.passtrix.PMPNotificationUtils;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds one static query builder and no instance state, so it is used only through
 * getResourceSharedUsersSQLQuery.
 */
public class ResourceSharedUsersQuery {
    /**
     * Used only by the catch block, to record a failure while the query is built.
     */
    private static final Logger LOGGER = Logger.getLogger(ResourceSharedUsersQuery.class.getName());

    /**
     * Returns a SelectQuery for the caller to execute. The only calls outside query construction
     * are the three PMPNotificationUtils lookups. languageId selects the Ptrx_LanguageMapping rows
     * that translate role names, and resourceId is the resource whose sharing is reported. Result
     * rows carry PTUSER, MAILID and ROLE. A null return means the build failed, so callers must
     * check for it before executing.
     */
    public static SelectQuery getResourceSharedUsersSQLQuery(Long languageId, Long resourceId) {
        // Wraps the whole build, including the helper lookups, so an exception from them or from
        // the query API ends in the catch block with a null result instead of propagating to the
        // caller.
        try {
            // Branch 1: users given a direct share on the resource through Ptrx_ResourceUser.
            // Every branch below repeats this pattern: AaaLogin as base, a chain of joins, four
            // select columns and a criteria. Only the sharing tables and the filter change.
            SelectQuery getResourceUsers = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
            // Each join names AaaLogin as the left table, but its criteria may compare columns of
            // tables joined earlier. The order of addJoin calls therefore matters: the next join
            // reads Ptrx_ResourceUser.RESOURCEID and needs this table already present.
            getResourceUsers.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_ResourceUser", "Ptrx_ResourceUser"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_ResourceUser", "SHAREDUSERID"), 0), 2));
            // Reaches Ptrx_Resource from the share row's RESOURCEID. The following Ptrx_Account
            // join reads Ptrx_Resource.RESOURCEID, so this join must stay before it.
            getResourceUsers.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_ResourceUser", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
            // Ptrx_Account is joined on the resource id, so a resource with three accounts gives
            // three otherwise identical rows for each shared user. The outer GROUP BY at the end
            // folds them back into one.
            getResourceUsers.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
            // The next four joins walk from login to account, authorized role and role, and then
            // to the language mapping. A user holding two roles yields one row per role, and those
            // rows stay separate groups in the final result unless their translations are equal.
            getResourceUsers.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Column.getColumn("AaaAccount", "LOGIN_ID"), 0), 2));
            getResourceUsers.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));
            getResourceUsers.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));
            // Joining on role NAME makes BASELANGUAGE act as the role-name key of the mapping
            // table. Each mapping row for a role gives a separate row, and the languageId
            // condition in the criteria picks the ones for the requested language.
            getResourceUsers.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 2));
            // Contact info supplies EMAILID through the AaaUserContactInfo link table, so a user
            // with two contact records produces one row per record.
            getResourceUsers.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUserContactInfo", "AaaUserContactInfo"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUserContactInfo", "USER_ID"), 0), 2));
            getResourceUsers.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaContactInfo", "AaaContactInfo"), new Criteria(Column.getColumn("AaaUserContactInfo", "CONTACTINFO_ID"), Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"), 0), 2));
            // The column order PTUSER, ATYPE, MAILID, ROLE is the contract for the whole union.
            // Every later branch selects four columns in this order, and a branch with a different
            // count or order would break the union or shift values into the wrong slot.
            getResourceUsers.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "PTUSER"));
            // ATYPE is taken from the share row itself, so one user may appear with different
            // access types from different branches until the outer query drops this column.
            getResourceUsers.addSelectColumn(Column.getColumn("Ptrx_ResourceUser", "ACCESSTYPE", "ATYPE"));
            getResourceUsers.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID", "MAILID"));
            // ROLE holds the translated text rather than AaaRole.NAME, so the role labels in the
            // output follow languageId.
            getResourceUsers.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLE"));
            // The language and resource conditions are ANDed. The two access-type conditions are
            // ORed inside the argument of the last and(), so they form one grouped alternative: a
            // share with ACCESSTYPE "complete" or "group" passes, and any other value fails.
            getResourceUsers.setCriteria(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0).and(new Criteria(Column.getColumn("Ptrx_ResourceUser", "RESOURCEID"), resourceId, 0)).and(new Criteria(Column.getColumn("Ptrx_ResourceUser", "ACCESSTYPE"), "complete", 0).or(new Criteria(Column.getColumn("Ptrx_ResourceUser", "ACCESSTYPE"), "group", 0))));
            // Branch 2: members of user groups shared on the resource. The link runs from AaaLogin
            // through Ptrx_UserGroupMembers and Ptrx_UserGroup to Ptrx_ResUserGroup.
            SelectQuery getGroupUsers = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
            getGroupUsers.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_UserGroupMembers", "USERID"), 0), 2));
            getGroupUsers.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_UserGroup", "Ptrx_UserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), 0), 2));
            // Ptrx_ResUserGroup carries both the resource id used in the filter and the access
            // type reported in ATYPE. The group's share, not the member's own rights, therefore
            // decides those values.
            getGroupUsers.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_ResUserGroup", "Ptrx_ResUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), Column.getColumn("Ptrx_ResUserGroup", "USERGROUPID"), 0), 2));
            // From the group share, the chain continues to Ptrx_Resource and Ptrx_Account in the
            // same way as in branch 1.
            getGroupUsers.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
            getGroupUsers.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
            getGroupUsers.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Column.getColumn("AaaAccount", "LOGIN_ID"), 0), 2));
            getGroupUsers.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));
            getGroupUsers.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));
            getGroupUsers.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 2));
            getGroupUsers.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUserContactInfo", "AaaUserContactInfo"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUserContactInfo", "USER_ID"), 0), 2));
            getGroupUsers.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaContactInfo", "AaaContactInfo"), new Criteria(Column.getColumn("AaaUserContactInfo", "CONTACTINFO_ID"), Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"), 0), 2));
            getGroupUsers.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "PTUSER"));
            getGroupUsers.addSelectColumn(Column.getColumn("Ptrx_ResUserGroup", "ACCESSTYPE", "ATYPE"));
            getGroupUsers.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID", "MAILID"));
            getGroupUsers.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLE"));
            // Only shares whose ACCESSTYPE is "complete" qualify here; the "group" alternative
            // accepted by branch 1 is not tested.
            getGroupUsers.setCriteria(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0).and(new Criteria(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"), resourceId, 0)).and(new Criteria(Column.getColumn("Ptrx_ResUserGroup", "ACCESSTYPE"), "complete", 0)));
            // Branch 3: users shared on a resource group that contains the resource. The path runs
            // through Ptrx_ResGrpUser and the group's member list, Ptrx_ResourceGroupMembers.
            SelectQuery getdisplayGroupUserIds = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
            getdisplayGroupUserIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID"), 0), 2));
            // The criteria puts the newly joined table on the left, which does not change an
            // equality. It still reads Ptrx_ResGrpUser.GROUPID, so it depends on the previous join
            // having added that table.
            getdisplayGroupUserIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), 0), 2));
            getdisplayGroupUserIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
            // Ptrx_Account again hangs off Ptrx_Resource, giving one row per account of each
            // member resource before grouping.
            getdisplayGroupUserIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
            getdisplayGroupUserIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Column.getColumn("AaaAccount", "LOGIN_ID"), 0), 2));
            getdisplayGroupUserIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));
            getdisplayGroupUserIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));
            getdisplayGroupUserIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 2));
            getdisplayGroupUserIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUserContactInfo", "AaaUserContactInfo"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUserContactInfo", "USER_ID"), 0), 2));
            getdisplayGroupUserIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaContactInfo", "AaaContactInfo"), new Criteria(Column.getColumn("AaaUserContactInfo", "CONTACTINFO_ID"), Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"), 0), 2));
            getdisplayGroupUserIds.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "PTUSER"));
            getdisplayGroupUserIds.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE", "ATYPE"));
            getdisplayGroupUserIds.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID", "MAILID"));
            getdisplayGroupUserIds.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLE"));
            // The sharing table here holds a GROUPID rather than a resource id, so the resource
            // filter sits on Ptrx_Resource, which is reached through group membership. A resource
            // in two shared groups gives one row per group before grouping.
            getdisplayGroupUserIds.setCriteria(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0).and(new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), resourceId, 0)).and(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), "complete", 0)));
            // Branch 4: members of user groups shared on a resource group that contains the
            // resource. Unlike branch 3, it has no Ptrx_Account join, so its row count is not
            // multiplied by the number of accounts.
            SelectQuery getdisplayGroupUserGroupIds = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
            getdisplayGroupUserGroupIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_UserGroupMembers", "USERID"), 0), 2));
            // Ptrx_ResGrpUserGroup is reached straight from the member row's USERGROUPID, without
            // the Ptrx_UserGroup join that branch 2 uses.
            getdisplayGroupUserGroupIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 2));
            getdisplayGroupUserGroupIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2));
            getdisplayGroupUserGroupIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
            getdisplayGroupUserGroupIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Column.getColumn("AaaAccount", "LOGIN_ID"), 0), 2));
            getdisplayGroupUserGroupIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));
            getdisplayGroupUserGroupIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));
            getdisplayGroupUserGroupIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 2));
            getdisplayGroupUserGroupIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUserContactInfo", "AaaUserContactInfo"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUserContactInfo", "USER_ID"), 0), 2));
            getdisplayGroupUserGroupIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaContactInfo", "AaaContactInfo"), new Criteria(Column.getColumn("AaaUserContactInfo", "CONTACTINFO_ID"), Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"), 0), 2));
            getdisplayGroupUserGroupIds.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "PTUSER"));
            getdisplayGroupUserGroupIds.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE", "ATYPE"));
            getdisplayGroupUserGroupIds.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID", "MAILID"));
            getdisplayGroupUserGroupIds.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLE"));
            // Same filter shape as branch 3, with the access type read from Ptrx_ResGrpUserGroup.
            getdisplayGroupUserGroupIds.setCriteria(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0).and(new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), resourceId, 0)).and(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "complete", 0)));
            // 0 keeps the IN list from being empty
            ArrayList<Long> accountIds = new ArrayList<Long>();
            // Both account branches further down, on Ptrx_AccountUser and Ptrx_AccountUserGroup,
            // filter with this list. It is also passed to getResCriteriaGrpId, so that lookup
            // receives the placeholder as well.
            accountIds.add(0L);
            // Whatever getResAccountIds returns for the resource is appended after the
            // placeholder. Duplicates in that result only repeat values inside the IN list.
            accountIds.addAll(PMPNotificationUtils.getResAccountIds(resourceId));
            // Unlike the two padded lists, resgroupIds gets no placeholder. That is why every
            // branch filtering on it sits inside an isEmpty check: with an empty list, those five
            // branches are left out rather than built with an empty IN list.
            ArrayList<Long> resgroupIds = PMPNotificationUtils.getResCriteriaGrpId(accountIds);
            // The first two branches seed the union, and each later branch is appended by
            // reassigning zuq1 to the result of union(). Under the usual SQL union rule, the
            // column names come from the first branch's aliases, which is why the outer query can
            // name PTUSER, MAILID and ROLE.
            UnionQuery zuq1 = new UnionQueryImpl(getResourceUsers, getGroupUsers, true);
            zuq1 = zuq1.union(getdisplayGroupUserIds, true);
            zuq1 = zuq1.union(getdisplayGroupUserGroupIds, true);
            // Guard for the two branches that filter on resgroupIds; the same guard reappears
            // further down for three more branches.
            if (!resgroupIds.isEmpty()) {
                // Branch 5: members of user groups shared on any resource group in resgroupIds.
                // There are no resource, account or group-membership joins here. The GROUPID list
                // from getResCriteriaGrpId is the only filter besides language and access type.
                SelectQuery getResourceGroupUserGroupUserIdsacrossAccounts = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
                getResourceGroupUserGroupUserIdsacrossAccounts.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_UserGroupMembers", "USERID"), 0), 2));
                // Ptrx_UserGroup sits between the member row and Ptrx_ResGrpUserGroup, as in
                // branch 2, and both links are keyed by USERGROUPID.
                getResourceGroupUserGroupUserIdsacrossAccounts.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_UserGroup", "Ptrx_UserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), 0), 2));
                getResourceGroupUserGroupUserIdsacrossAccounts.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 2));
                getResourceGroupUserGroupUserIdsacrossAccounts.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Column.getColumn("AaaAccount", "LOGIN_ID"), 0), 2));
                getResourceGroupUserGroupUserIdsacrossAccounts.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));
                getResourceGroupUserGroupUserIdsacrossAccounts.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));
                getResourceGroupUserGroupUserIdsacrossAccounts.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 2));
                getResourceGroupUserGroupUserIdsacrossAccounts.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUserContactInfo", "AaaUserContactInfo"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUserContactInfo", "USER_ID"), 0), 2));
                getResourceGroupUserGroupUserIdsacrossAccounts.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaContactInfo", "AaaContactInfo"), new Criteria(Column.getColumn("AaaUserContactInfo", "CONTACTINFO_ID"), Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"), 0), 2));
                getResourceGroupUserGroupUserIdsacrossAccounts.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "PTUSER"));
                getResourceGroupUserGroupUserIdsacrossAccounts.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE", "ATYPE"));
                getResourceGroupUserGroupUserIdsacrossAccounts.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID", "MAILID"));
                getResourceGroupUserGroupUserIdsacrossAccounts.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLE"));
                // The group ids are passed as an array for the IN condition, and only "complete"
                // shares qualify.
                getResourceGroupUserGroupUserIdsacrossAccounts.setCriteria(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0).and(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), resgroupIds.toArray(), 8)).and(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "complete", 0)));
                // As at every union step here, the returned UnionQuery replaces zuq1, and the
                // final derived table is built from whatever zuq1 holds at the end.
                zuq1 = zuq1.union(getResourceGroupUserGroupUserIdsacrossAccounts, true);
                // Branch 6: users shared directly on any resource group in resgroupIds, through
                // Ptrx_ResGrpUser.
                SelectQuery getResourceGroupUserIdsacrossAccounts = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
                getResourceGroupUserIdsacrossAccounts.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID"), 0), 2));
                getResourceGroupUserIdsacrossAccounts.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Column.getColumn("AaaAccount", "LOGIN_ID"), 0), 2));
                getResourceGroupUserIdsacrossAccounts.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));
                getResourceGroupUserIdsacrossAccounts.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));
                getResourceGroupUserIdsacrossAccounts.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 2));
                getResourceGroupUserIdsacrossAccounts.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUserContactInfo", "AaaUserContactInfo"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUserContactInfo", "USER_ID"), 0), 2));
                getResourceGroupUserIdsacrossAccounts.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaContactInfo", "AaaContactInfo"), new Criteria(Column.getColumn("AaaUserContactInfo", "CONTACTINFO_ID"), Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"), 0), 2));
                getResourceGroupUserIdsacrossAccounts.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "PTUSER"));
                getResourceGroupUserIdsacrossAccounts.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE", "ATYPE"));
                getResourceGroupUserIdsacrossAccounts.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID", "MAILID"));
                getResourceGroupUserIdsacrossAccounts.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLE"));
                // Same IN and "complete" conditions as branch 5, applied to the direct user-share
                // table.
                getResourceGroupUserIdsacrossAccounts.setCriteria(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0).and(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), resgroupIds.toArray(), 8)).and(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), "complete", 0)));
                zuq1 = zuq1.union(getResourceGroupUserIdsacrossAccounts, true);
            }
            // Branch 7: users shared on individual accounts through Ptrx_AccountUser. The account
            // ids, not the resource id, decide which rows qualify.
            SelectQuery getAccountusersIds = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
            // The login is linked to the account share by SHAREDUSERID, the same column the
            // resource and resource-group share tables use for the user.
            getAccountusersIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_AccountUser", "Ptrx_AccountUser"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_AccountUser", "SHAREDUSERID"), 0), 2));
            // Ptrx_AccountUser is joined to Ptrx_Account by ACCOUNTID, which lets the next join
            // reach Ptrx_Resource through the account's RESOURCEID.
            getAccountusersIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_AccountUser", "ACCOUNTID"), Column.getColumn("Ptrx_Account", "ACCOUNTID"), 0), 2));
            getAccountusersIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
            getAccountusersIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Column.getColumn("AaaAccount", "LOGIN_ID"), 0), 2));
            getAccountusersIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));
            getAccountusersIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));
            getAccountusersIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 2));
            getAccountusersIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUserContactInfo", "AaaUserContactInfo"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUserContactInfo", "USER_ID"), 0), 2));
            getAccountusersIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaContactInfo", "AaaContactInfo"), new Criteria(Column.getColumn("AaaUserContactInfo", "CONTACTINFO_ID"), Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"), 0), 2));
            getAccountusersIds.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "PTUSER"));
            // ATYPE here comes from the account share, so account-level access types are added to
            // the values seen in this column.
            getAccountusersIds.addSelectColumn(Column.getColumn("Ptrx_AccountUser", "ACCESSTYPE", "ATYPE"));
            getAccountusersIds.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID", "MAILID"));
            getAccountusersIds.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLE"));
            // There is no access-type condition here, so every share on one of the listed accounts
            // counts.
            getAccountusersIds.setCriteria(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0).and(new Criteria(Column.getColumn("Ptrx_AccountUser", "ACCOUNTID"), accountIds.toArray(), 8)));
            zuq1 = zuq1.union(getAccountusersIds, true);
            // Branch 8: members of user groups shared on the same accounts through
            // Ptrx_AccountUserGroup. It is filtered by accountIds, with no access-type condition.
            SelectQuery getAccountUserGroupIds = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
            getAccountUserGroupIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_UserGroupMembers", "USERID"), 0), 2));
            getAccountUserGroupIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_UserGroup", "Ptrx_UserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), 0), 2));
            // Ptrx_AccountUserGroup is reached from the user group's USERGROUPID; Ptrx_Account is
            // then reached from its ACCOUNTID.
            getAccountUserGroupIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_AccountUserGroup", "Ptrx_AccountUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), Column.getColumn("Ptrx_AccountUserGroup", "USERGROUPID"), 0), 2));
            getAccountUserGroupIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_AccountUserGroup", "ACCOUNTID"), Column.getColumn("Ptrx_Account", "ACCOUNTID"), 0), 2));
            getAccountUserGroupIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
            getAccountUserGroupIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Column.getColumn("AaaAccount", "LOGIN_ID"), 0), 2));
            getAccountUserGroupIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));
            getAccountUserGroupIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));
            getAccountUserGroupIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 2));
            getAccountUserGroupIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUserContactInfo", "AaaUserContactInfo"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUserContactInfo", "USER_ID"), 0), 2));
            getAccountUserGroupIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaContactInfo", "AaaContactInfo"), new Criteria(Column.getColumn("AaaUserContactInfo", "CONTACTINFO_ID"), Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"), 0), 2));
            getAccountUserGroupIds.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "PTUSER"));
            getAccountUserGroupIds.addSelectColumn(Column.getColumn("Ptrx_AccountUserGroup", "ACCESSTYPE", "ATYPE"));
            getAccountUserGroupIds.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID", "MAILID"));
            getAccountUserGroupIds.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLE"));
            getAccountUserGroupIds.setCriteria(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0).and(new Criteria(Column.getColumn("Ptrx_AccountUserGroup", "ACCOUNTID"), accountIds.toArray(), 8)));
            zuq1 = zuq1.union(getAccountUserGroupIds, true);
            // Branch 9: direct resource shares through Ptrx_ResourceUser. It uses the same joins
            // as branch 1 but has no access-type condition, so rows of every ACCESSTYPE are
            // included.
            SelectQuery getResourceUsersIds = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
            getResourceUsersIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_ResourceUser", "Ptrx_ResourceUser"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_ResourceUser", "SHAREDUSERID"), 0), 2));
            getResourceUsersIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_ResourceUser", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
            getResourceUsersIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
            getResourceUsersIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Column.getColumn("AaaAccount", "LOGIN_ID"), 0), 2));
            getResourceUsersIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));
            getResourceUsersIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));
            getResourceUsersIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 2));
            getResourceUsersIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUserContactInfo", "AaaUserContactInfo"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUserContactInfo", "USER_ID"), 0), 2));
            getResourceUsersIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaContactInfo", "AaaContactInfo"), new Criteria(Column.getColumn("AaaUserContactInfo", "CONTACTINFO_ID"), Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"), 0), 2));
            getResourceUsersIds.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "PTUSER"));
            getResourceUsersIds.addSelectColumn(Column.getColumn("Ptrx_ResourceUser", "ACCESSTYPE", "ATYPE"));
            getResourceUsersIds.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID", "MAILID"));
            getResourceUsersIds.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLE"));
            // The filter is only the language condition and the share row's resource id.
            getResourceUsersIds.setCriteria(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0).and(new Criteria(Column.getColumn("Ptrx_ResourceUser", "RESOURCEID"), resourceId, 0)));
            zuq1 = zuq1.union(getResourceUsersIds, true);
            // Branch 10: user-group shares on the resource through Ptrx_ResUserGroup, joined as in
            // branch 2 but without its "complete" condition.
            SelectQuery getResourceUserGroupUserIds = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
            getResourceUserGroupUserIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_UserGroupMembers", "USERID"), 0), 2));
            getResourceUserGroupUserIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_UserGroup", "Ptrx_UserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), 0), 2));
            getResourceUserGroupUserIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_ResUserGroup", "Ptrx_ResUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), Column.getColumn("Ptrx_ResUserGroup", "USERGROUPID"), 0), 2));
            getResourceUserGroupUserIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
            getResourceUserGroupUserIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
            getResourceUserGroupUserIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Column.getColumn("AaaAccount", "LOGIN_ID"), 0), 2));
            getResourceUserGroupUserIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));
            getResourceUserGroupUserIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));
            getResourceUserGroupUserIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 2));
            getResourceUserGroupUserIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUserContactInfo", "AaaUserContactInfo"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUserContactInfo", "USER_ID"), 0), 2));
            getResourceUserGroupUserIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaContactInfo", "AaaContactInfo"), new Criteria(Column.getColumn("AaaUserContactInfo", "CONTACTINFO_ID"), Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"), 0), 2));
            getResourceUserGroupUserIds.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "PTUSER"));
            getResourceUserGroupUserIds.addSelectColumn(Column.getColumn("Ptrx_ResUserGroup", "ACCESSTYPE", "ATYPE"));
            getResourceUserGroupUserIds.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID", "MAILID"));
            getResourceUserGroupUserIds.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLE"));
            // Language and resource conditions only, both read from the same tables as in branch
            // 2.
            getResourceUserGroupUserIds.setCriteria(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0).and(new Criteria(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"), resourceId, 0)));
            zuq1 = zuq1.union(getResourceUserGroupUserIds, true);
            // Branch 11: users shared on resource groups that contain the resource, joined as in
            // branch 3 but without an access-type condition.
            SelectQuery getResourceGroupUserIds = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
            getResourceGroupUserIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID"), 0), 2));
            getResourceGroupUserIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), 0), 2));
            getResourceGroupUserIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
            getResourceGroupUserIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
            getResourceGroupUserIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Column.getColumn("AaaAccount", "LOGIN_ID"), 0), 2));
            getResourceGroupUserIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));
            getResourceGroupUserIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));
            getResourceGroupUserIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 2));
            getResourceGroupUserIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUserContactInfo", "AaaUserContactInfo"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUserContactInfo", "USER_ID"), 0), 2));
            getResourceGroupUserIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaContactInfo", "AaaContactInfo"), new Criteria(Column.getColumn("AaaUserContactInfo", "CONTACTINFO_ID"), Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"), 0), 2));
            getResourceGroupUserIds.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "PTUSER"));
            getResourceGroupUserIds.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE", "ATYPE"));
            getResourceGroupUserIds.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID", "MAILID"));
            getResourceGroupUserIds.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLE"));
            // The resource filter is again placed on Ptrx_Resource, because the share table here
            // is keyed by GROUPID.
            getResourceGroupUserIds.setCriteria(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0).and(new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), resourceId, 0)));
            zuq1 = zuq1.union(getResourceGroupUserIds, true);
            // Branch 12: members of user groups shared on resource groups that contain the
            // resource, joined as in branch 4 but without an access-type condition.
            SelectQuery getResourceGroupUserGroupIds = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
            getResourceGroupUserGroupIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_UserGroupMembers", "USERID"), 0), 2));
            getResourceGroupUserGroupIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 2));
            getResourceGroupUserGroupIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2));
            getResourceGroupUserGroupIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
            getResourceGroupUserGroupIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Column.getColumn("AaaAccount", "LOGIN_ID"), 0), 2));
            getResourceGroupUserGroupIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));
            getResourceGroupUserGroupIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));
            getResourceGroupUserGroupIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 2));
            getResourceGroupUserGroupIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUserContactInfo", "AaaUserContactInfo"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUserContactInfo", "USER_ID"), 0), 2));
            getResourceGroupUserGroupIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaContactInfo", "AaaContactInfo"), new Criteria(Column.getColumn("AaaUserContactInfo", "CONTACTINFO_ID"), Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"), 0), 2));
            getResourceGroupUserGroupIds.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "PTUSER"));
            getResourceGroupUserGroupIds.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE", "ATYPE"));
            getResourceGroupUserGroupIds.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID", "MAILID"));
            getResourceGroupUserGroupIds.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLE"));
            // Language and resource conditions only, with the resource reached through group
            // membership.
            getResourceGroupUserGroupIds.setCriteria(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0).and(new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), resourceId, 0)));
            zuq1 = zuq1.union(getResourceGroupUserGroupIds, true);
            // Second guard on resgroupIds, for the three remaining group-list branches. Like the
            // first guard, it only decides whether the branches are built, not what they select.
            if (!resgroupIds.isEmpty()) {
                // Branch 13: users linked to a resource group row itself, through
                // Ptrx_ResourceGroup.USERID, for groups in resgroupIds. That table supplies no
                // access type in this query, so a constant fills the ATYPE position.
                SelectQuery getResourceGroupUserIdsNotsharedwithgroupsAccounts = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
                // The login is tied to Ptrx_ResourceGroup by its USERID column rather than a
                // SHAREDUSERID, and no group-membership or share table is involved in this branch.
                getResourceGroupUserIdsNotsharedwithgroupsAccounts.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_ResourceGroup", "USERID"), 0), 2));
                getResourceGroupUserIdsNotsharedwithgroupsAccounts.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Column.getColumn("AaaAccount", "LOGIN_ID"), 0), 2));
                getResourceGroupUserIdsNotsharedwithgroupsAccounts.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));
                getResourceGroupUserIdsNotsharedwithgroupsAccounts.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));
                getResourceGroupUserIdsNotsharedwithgroupsAccounts.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 2));
                getResourceGroupUserIdsNotsharedwithgroupsAccounts.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUserContactInfo", "AaaUserContactInfo"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUserContactInfo", "USER_ID"), 0), 2));
                getResourceGroupUserIdsNotsharedwithgroupsAccounts.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaContactInfo", "AaaContactInfo"), new Criteria(Column.getColumn("AaaUserContactInfo", "CONTACTINFO_ID"), Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"), 0), 2));
                getResourceGroupUserIdsNotsharedwithgroupsAccounts.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "PTUSER"));
                // constant "complete" access type column
                Column tempCol1 = Column.createFunction("DUMMY_COL", new Object[]{"complete"});
                // The type code and the NCHAR data type name are set together and match the
                // settings on the "manage" constant further down, so both literal columns are
                // declared alike.
                tempCol1.setType(-15);
                tempCol1.setDataType("NCHAR");
                tempCol1.setColumnAlias("ATYPE");
                // The constant is added second so that it lines up with ATYPE in every other
                // branch.
                getResourceGroupUserIdsNotsharedwithgroupsAccounts.addSelectColumn(tempCol1);
                getResourceGroupUserIdsNotsharedwithgroupsAccounts.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID", "MAILID"));
                // Like the other branches, this one puts Ptrx_LanguageMapping.TRANSLATEDLANGUAGE
                // in the role slot. Position, not name, decides where it lands in the union.
                getResourceGroupUserIdsNotsharedwithgroupsAccounts.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLE"));
                // Rows qualify by language and by GROUPID in resgroupIds; there is no access-type
                // or resource condition.
                getResourceGroupUserIdsNotsharedwithgroupsAccounts.setCriteria(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0).and(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), resgroupIds.toArray(), 8)));
                zuq1 = zuq1.union(getResourceGroupUserIdsNotsharedwithgroupsAccounts, true);
                // Branch 14: users shared on the listed resource groups through Ptrx_ResGrpUser,
                // like branch 6 but accepting every access type.
                SelectQuery getResourceGroupUsersNotSharedWithGroups = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
                getResourceGroupUsersNotSharedWithGroups.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID"), 0), 2));
                getResourceGroupUsersNotSharedWithGroups.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Column.getColumn("AaaAccount", "LOGIN_ID"), 0), 2));
                getResourceGroupUsersNotSharedWithGroups.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));
                getResourceGroupUsersNotSharedWithGroups.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));
                getResourceGroupUsersNotSharedWithGroups.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 2));
                getResourceGroupUsersNotSharedWithGroups.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUserContactInfo", "AaaUserContactInfo"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUserContactInfo", "USER_ID"), 0), 2));
                getResourceGroupUsersNotSharedWithGroups.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaContactInfo", "AaaContactInfo"), new Criteria(Column.getColumn("AaaUserContactInfo", "CONTACTINFO_ID"), Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"), 0), 2));
                getResourceGroupUsersNotSharedWithGroups.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "PTUSER"));
                // ATYPE here is the share's own access type, unlike the constant used in branch
                // 13.
                getResourceGroupUsersNotSharedWithGroups.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE", "ATYPE"));
                getResourceGroupUsersNotSharedWithGroups.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID", "MAILID"));
                getResourceGroupUsersNotSharedWithGroups.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLE"));
                getResourceGroupUsersNotSharedWithGroups.setCriteria(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0).and(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), resgroupIds.toArray(), 8)));
                zuq1 = zuq1.union(getResourceGroupUsersNotSharedWithGroups, true);
                // Branch 15: members of user groups shared on the listed resource groups, like
                // branch 5 but accepting every access type.
                SelectQuery getResourceGroupUserGroupNotSharedWithGroups = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
                getResourceGroupUserGroupNotSharedWithGroups.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_UserGroupMembers", "USERID"), 0), 2));
                getResourceGroupUserGroupNotSharedWithGroups.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_UserGroup", "Ptrx_UserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), 0), 2));
                getResourceGroupUserGroupNotSharedWithGroups.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 2));
                getResourceGroupUserGroupNotSharedWithGroups.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Column.getColumn("AaaAccount", "LOGIN_ID"), 0), 2));
                getResourceGroupUserGroupNotSharedWithGroups.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));
                getResourceGroupUserGroupNotSharedWithGroups.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));
                getResourceGroupUserGroupNotSharedWithGroups.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 2));
                getResourceGroupUserGroupNotSharedWithGroups.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUserContactInfo", "AaaUserContactInfo"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUserContactInfo", "USER_ID"), 0), 2));
                getResourceGroupUserGroupNotSharedWithGroups.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaContactInfo", "AaaContactInfo"), new Criteria(Column.getColumn("AaaUserContactInfo", "CONTACTINFO_ID"), Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"), 0), 2));
                getResourceGroupUserGroupNotSharedWithGroups.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "PTUSER"));
                getResourceGroupUserGroupNotSharedWithGroups.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE", "ATYPE"));
                getResourceGroupUserGroupNotSharedWithGroups.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID", "MAILID"));
                getResourceGroupUserGroupNotSharedWithGroups.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "ROLE"));
                getResourceGroupUserGroupNotSharedWithGroups.setCriteria(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0).and(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), resgroupIds.toArray(), 8)));
                zuq1 = zuq1.union(getResourceGroupUserGroupNotSharedWithGroups, true);
            }
            // Padded the same way as accountIds, so the IN list in the admin criteria still has
            // one value when getSuperAdminUserIds returns none.
            ArrayList<Long> AdminUsers = new ArrayList<Long>();
            AdminUsers.add(0L);
            AdminUsers.addAll(PMPNotificationUtils.getSuperAdminUserIds(true));
            // Branch 16: the listed admin users. They are joined only to roles, language mapping
            // and contact info, with no sharing table, so they are included whatever resourceId is
            // given.
            SelectQuery getAdminIds = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
            // The join chain starts directly at AaaAccount, because no sharing table sits between
            // these users and their roles.
            getAdminIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Column.getColumn("AaaAccount", "LOGIN_ID"), 0), 2));
            getAdminIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));
            getAdminIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));
            getAdminIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("AaaRole", "NAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 2));
            getAdminIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaUserContactInfo", "AaaUserContactInfo"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("AaaUserContactInfo", "USER_ID"), 0), 2));
            getAdminIds.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("AaaContactInfo", "AaaContactInfo"), new Criteria(Column.getColumn("AaaUserContactInfo", "CONTACTINFO_ID"), Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"), 0), 2));
            getAdminIds.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "PTUSER"));
            // constant "manage" access type column
            Column tempCol1 = Column.createFunction("DUMMY_COL", new Object[]{"manage"});
            tempCol1.setType(-15);
            tempCol1.setDataType("NCHAR");
            tempCol1.setColumnAlias("ATYPE");
            // The literal "manage" fills the ATYPE slot, because no sharing table supplies an
            // access type for these users.
            getAdminIds.addSelectColumn(tempCol1);
            // The e-mail stays in the third position, matching MAILID in the other branches.
            getAdminIds.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID", "MAILID"));
            // This column has no alias. Because the union takes its column names from the first
            // branch, the outer query still reads this value as ROLE.
            getAdminIds.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"));
            // USER_ID is matched against the padded admin list, and no resource condition appears.
            getAdminIds.setCriteria(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0).and(new Criteria(Column.getColumn("AaaLogin", "USER_ID"), AdminUsers.toArray(), 8)));
            // The last branch is appended here; after this step the union is complete.
            zuq1 = zuq1.union(getAdminIds, true);
            // Alias for the derived table that wraps the union. The select and GROUP BY columns
            // below refer to it through this variable, so they follow any change made here.
            String tempName = "Ptrx_ResourceUserShared";
            // Wrapping the union as a derived table lets the query group across all branches at
            // once, which a GROUP BY inside any single branch could not do.
            SelectQuery zselectQuerys = new SelectQueryImpl(new DerivedTable(tempName, zuq1));
            // Only three columns are projected. ATYPE is dropped, so the access type a user got
            // through each path is not part of the result.
            zselectQuerys.addSelectColumn(Column.getColumn(tempName, "PTUSER", "PTUSER"));
            zselectQuerys.addSelectColumn(Column.getColumn(tempName, "MAILID", "MAILID"));
            // ROLE is the translated text carried from the fourth column of each branch.
            zselectQuerys.addSelectColumn(Column.getColumn(tempName, "ROLE", "ROLE"));
            ArrayList<GroupByColumn> listOfGrpCols = new ArrayList<GroupByColumn>();
            // Grouping on all three projected columns collapses duplicates across branches. For
            // example, a user shared on the resource with "complete" who is also a listed super
            // admin gives union rows (name, mail, role, "complete") and (name, mail, role,
            // "manage"). With ATYPE dropped, both fall into one group and one output row remains.
            listOfGrpCols.add(new GroupByColumn(Column.getColumn(tempName, "PTUSER"), false));
            listOfGrpCols.add(new GroupByColumn(Column.getColumn(tempName, "MAILID"), false));
            listOfGrpCols.add(new GroupByColumn(Column.getColumn(tempName, "ROLE"), false));
            GroupByClause gpc = new GroupByClause(listOfGrpCols);
            // The grouping is attached as the query's GROUP BY; no sort order is set here, so row
            // order is left to the database.
            zselectQuerys.setGroupByClause(gpc);
            // The query is returned unexecuted. The three helper lookups have already run during
            // the build, so their results are fixed into the IN lists at this point.
            return zselectQuerys;
        } catch (Exception e) {
            // Logs at SEVERE with e.getMessage() passed as the parameter argument; the exception
            // object itself is not passed to the logger.
            LOGGER.log(Level.SEVERE, "Exception occurred at getResourceSharedUsersSQLQuery(): ", e.getMessage());
        }
        // Reached only after an exception, since the try block returns on success; callers then
        // get null instead of a query.
        return null;
    }
}
