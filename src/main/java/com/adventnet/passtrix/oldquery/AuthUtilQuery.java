/*
 * Builds SelectQuery objects, without running them, that find which accounts, resources, resource
 * groups and agents a user can reach. The routes covered are ownership rows, direct shares to the
 * user, shares to the user's groups, and shares of resource groups. Each static method starts from
 * one mapping table, joins related tables on equal id columns where needed, and selects the id
 * column (plus ACCESSTYPE in the WithAccessTypeSelected variants). It then ANDs a user or group
 * filter with the caller's Criteria. Nothing is kept between calls: every call builds a new
 * SelectQueryImpl for the caller to run or combine with others.
 */
package com.adventnet.passtrix.oldquery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used for Authorizing accounts and resources.
 */
public class AuthUtilQuery
{
	//For Accounts
	
	/**
	 * Forms a SelectQuery that returns AccountIds for the given Criteria, which tells whether the accounts can be accessed via Resource Group(via Group Users) or not
	 */
	public static SelectQuery getCriteriaResourceGroupQueryAccountQuery(final Criteria resGrpUserCriteria, final Criteria resGrpUsrGrpCriteria, final Criteria accountIdCriteria) {
		// Ptrx_Owner is the root, and each join below names it as the left table, so every row
		// starts from an ownership row.
		final SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Owner")); 
		// Ptrx_Resource must be joined first on RESOURCEID, because the conditions of the next
		// three joins read Ptrx_Resource.RESOURCEID or a table joined through it; moving this join
		// later would leave those conditions pointing at a table not yet in the query.
		query.addJoin(new Join(Table.getTable("Ptrx_Owner", "Ptrx_Owner"), Table.getTable("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Owner", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
		// Ptrx_Account is matched to the resource, not to Ptrx_Owner directly, and uses the same
		// join code 2 as the resource join; one resource with several accounts yields one row per
		// account.
		query.addJoin(new Join(Table.getTable("Ptrx_Owner", "Ptrx_Owner"), Table.getTable("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
		// The two system tables use join code 1, unlike the two joins above, and none of their
		// columns are selected; they are present so the criteria passed in can name their columns.
		// The OSID join below reads Ptrx_ResourceSystemMembers, so it has to follow this one.
		query.addJoin(new Join(Table.getTable("Ptrx_Owner", "Ptrx_Owner"), Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1));
		query.addJoin(new Join(Table.getTable("Ptrx_Owner", "Ptrx_Owner"), Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1));
		// Distinct is required because the joins multiply rows: a resource listed in two
		// Ptrx_ResourceSystemMembers rows would otherwise return each of its accounts twice.
		query.setDistinct(true);
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID"));
		// A function column with the single argument 1 is used only as the first operand of the
		// criteria chain, so that both caller criteria can be appended with or().
		final Column dummyCol = Column.createFunction("DUMMY_COL", new Object[]{1}); 
		// The function column gets the BIGINT type before it is compared with the integer 1 in the
		// criteria.
		dummyCol.setType(Types.BIGINT); 
		// Always-false starting term, so the OR chain is decided by the given criteria
		query.setCriteria(new Criteria(dummyCol, 1, 1).or(resGrpUserCriteria).or(resGrpUsrGrpCriteria).and(accountIdCriteria));
		// The filter groups as ((start OR resGrpUserCriteria) OR resGrpUsrGrpCriteria) AND
		// accountIdCriteria, so accountIdCriteria narrows rows reached by either route; an account
		// matched through a user group but outside accountIdCriteria is still dropped.
		return query;
	}
	
	
	
	/**
	 * Returns SelectQuery to fetch the accountIds
	 */
	public static SelectQuery getAccountIdsAccessibleOwnedQuery(final long userId, final Criteria accountIdCriteria) {
		// Only ownership is checked here: the owner row is joined to Ptrx_Account on RESOURCEID,
		// so every account of a resource owned by userId qualifies.
		final SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Owner", "Ptrx_Owner")); 
		query.addJoin(new Join(Table.getTable("Ptrx_Owner", "Ptrx_Owner"), Table.getTable("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Owner", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
		// No distinct is set, so an account appears once for each Ptrx_Owner row with this USERID
		// on its resource.
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID"));
		// USERID equality (code 0) with userId comes first, and accountIdCriteria is ANDed on, so
		// it can only narrow the owned set.
		query.setCriteria(new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), userId, 0).and(accountIdCriteria));
		return query;
	}

	/**
	 * Returns SelectQuery to fetch the Accessible accountIds
	 */
	public static SelectQuery getAccountIdsAccessibleAccountToUserQuery(final long userId, final Criteria accessTypeCriteria, final Criteria accountIdCriteria) {
		// Direct account shares are read straight from Ptrx_AccountUser with no joins.
		final SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_AccountUser", "Ptrx_AccountUser")); 
		// Distinct collapses several share rows for one account, for example two rows with
		// different ACCESSTYPE values, into a single ACCOUNTID.
		query.setDistinct(true);
		query.addSelectColumn(Column.getColumn("Ptrx_AccountUser", "ACCOUNTID"));
		query.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountUser", "SHAREDUSERID"), userId, 0).and(accessTypeCriteria).and(accountIdCriteria));
		return query;
	}

	/**
	 * Returns SelectQuery to fetch the group accessible accountIds
	 */
	public static SelectQuery getAccountIdsAccessibleAccountToUserGroupQuery(final Long[] userGroupIdArr, final Criteria accessTypeCriteria, final Criteria accountIdCriteria) {
		// This is the group counterpart of the direct-share query and reads Ptrx_AccountUserGroup.
		final SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_AccountUserGroup", "Ptrx_AccountUserGroup")); 
		query.setDistinct(true);
		query.addSelectColumn(Column.getColumn("Ptrx_AccountUserGroup", "ACCOUNTID"));
		// Code 8 matches USERGROUPID against the whole array; an account shared to groups 3 and 4
		// with both ids in the array matches twice, and the distinct above folds that into one
		// row.
		query.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountUserGroup", "USERGROUPID"), userGroupIdArr, 8).and(accessTypeCriteria).and(accountIdCriteria));
		return query;
	}

	/**
	 * Returns accountIds selected from ACCOUNTID and ACCESSTYPE column
	 */
	public static SelectQuery getAccountIdsAccessibleAccountToUserQueryWithAccessTypeSelected(final long userId, final Criteria accessTypeCriteria, final Criteria accountIdCriteria) {
		// No distinct or grouping: each matching share row comes back with its own ACCESSTYPE, so
		// the caller sees every access level granted to the user.
		final SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_AccountUser", "Ptrx_AccountUser"));
		query.addSelectColumn(Column.getColumn("Ptrx_AccountUser", "ACCOUNTID"));
		query.addSelectColumn(Column.getColumn("Ptrx_AccountUser", "ACCESSTYPE"));
		// This uses the same filter as getAccountIdsAccessibleAccountToUserQuery, so both queries
		// see the same share rows.
		query.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountUser", "SHAREDUSERID"), userId, 0).and(accessTypeCriteria).and(accountIdCriteria));
		return query;
	}
	
	/**
	 * Returns accountIds selected from ACCOUNTID and ACCESSTYPE column
	 */
	public static SelectQuery getAccountIdsAccessibleAccountToUserGroupQueryWithAccessTypeSelected(final Long[] userGroupIdArr, final Criteria accessTypeCriteria, final Criteria accountIdCriteria) {
		// Unlike the resource variants further down, no GROUP BY is applied. An account shared to
		// two groups in the array with the same ACCESSTYPE therefore returns two identical rows.
		final SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_AccountUserGroup", "Ptrx_AccountUserGroup")); 
		query.addSelectColumn(Column.getColumn("Ptrx_AccountUserGroup", "ACCOUNTID"));
		query.addSelectColumn(Column.getColumn("Ptrx_AccountUserGroup", "ACCESSTYPE"));
		query.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountUserGroup", "USERGROUPID"), userGroupIdArr, 8).and(accessTypeCriteria).and(accountIdCriteria));
		return query;
	}
	
	
	//For resources
	
	/**
	 * Forms a SelectQuery that returns ResourceIds for the given Criteria, which tells whether the resources can be accessed via Resource Group(via Group Users) or not
	 */
	public static SelectQuery getCriteriaResourceGroupQueryResource(final Criteria resGrpUserCriteria, final Criteria resGrpUsrGrpCriteria, final Criteria resourceIdCriteria) {
		// This mirrors the account resource-group query, but the result is the owner row's
		// RESOURCEID rather than an account id.
		final SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Owner", "Ptrx_Owner")); 
		query.addJoin(new Join(Table.getTable("Ptrx_Owner", "Ptrx_Owner"), Table.getTable("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Owner", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
		// Here the Ptrx_Account join uses code 1, the code of the system joins, while the account
		// variant uses 2; the selected column comes from Ptrx_Owner, not Ptrx_Account.
		query.addJoin(new Join(Table.getTable("Ptrx_Owner", "Ptrx_Owner"), Table.getTable("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1));
		// The system joins read Ptrx_Resource and Ptrx_ResourceSystemMembers, so they must stay
		// after the Ptrx_Resource join above.
		query.addJoin(new Join(Table.getTable("Ptrx_Owner", "Ptrx_Owner"), Table.getTable("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1));
		query.addJoin(new Join(Table.getTable("Ptrx_Owner", "Ptrx_Owner"), Table.getTable("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1));
		// Distinct is needed because a resource with three accounts, or in several systems,
		// produces one joined row per combination but must be listed once.
		query.setDistinct(true);
		query.addSelectColumn(Column.getColumn("Ptrx_Owner", "RESOURCEID"));
		// As in the account variant, this typed function column only opens the OR chain that the
		// two caller criteria extend.
		final Column dummyCol = Column.createFunction("DUMMY_COL", new Object[]{1}); 
		dummyCol.setType(Types.BIGINT); 
		// Always-false starting term, so the OR chain is decided by the given criteria
		query.setCriteria(new Criteria(dummyCol, 1, 1).or(resGrpUserCriteria).or(resGrpUsrGrpCriteria).and(resourceIdCriteria));
		// The filter groups as ((start OR resGrpUserCriteria) OR resGrpUsrGrpCriteria) AND
		// resourceIdCriteria.
		return query;
	}
	
	
	

	/**
	 * Returns plain SelectQuery to fetch the resourceIds
	 */
	public static SelectQuery getResourceIdsAccessibleOwnedQuery(final long userId, final Criteria resourceIdCriteria) {
		final SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Owner", "Ptrx_Owner")); 
		// Distinct keeps a resource once even if Ptrx_Owner holds more than one row for it with
		// this USERID.
		query.setDistinct(true);
		query.addSelectColumn(Column.getColumn("Ptrx_Owner", "RESOURCEID"));
		query.setCriteria(new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), userId, 0).and(resourceIdCriteria));
		return query;
	}

	/**
	 * Returns plain SelectQuery to fetch the resourceIds
	 */
	public static SelectQuery getResourceIdsAccessibleResourceToUserQuery(final long userId, final Criteria accessTypeCriteria, final Criteria resourceIdCriteria) {
		// Direct resource shares are read from Ptrx_ResourceUser alone, filtered on SHAREDUSERID.
		final SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResourceUser", "Ptrx_ResourceUser")); 
		query.setDistinct(true);
		query.addSelectColumn(Column.getColumn("Ptrx_ResourceUser", "RESOURCEID"));
		query.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceUser", "SHAREDUSERID"), userId, 0).and(accessTypeCriteria).and(resourceIdCriteria));
		return query;
	}

	/**
	 * Returns plain SelectQuery to fetch group accessible resourceIds
	 */
	public static SelectQuery getResourceIdsAccessibleResourceToUserGroupQuery(final Long[] userGroupIdArr, final Criteria accessTypeCriteria, final Criteria resourceIdCriteria) {
		// Group resource shares are read from Ptrx_ResUserGroup, with USERGROUPID matched against
		// the array by code 8.
		final SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResUserGroup", "Ptrx_ResUserGroup")); 
		query.setDistinct(true);
		query.addSelectColumn(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"));
		query.setCriteria(new Criteria(Column.getColumn("Ptrx_ResUserGroup", "USERGROUPID"), userGroupIdArr, 8).and(accessTypeCriteria).and(resourceIdCriteria));
		return query;
	}

	/**
	 * Returns plain SelectQuery to fetch the resourceIds of resource groups shared to this user
	 */
	public static SelectQuery getResourceIdsAccessibleResourceGroupToUserQuery(final long userId, final Criteria accessTypeCriteria, final Criteria resourceIdCriteria) {
		// Resource-group shares reach resources in two steps: membership rows give the RESOURCEID
		// and share rows in Ptrx_ResGrpUser give the user, joined on GROUPID.
		final SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers")); 
		query.addJoin(new Join(Table.getTable("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), Table.getTable("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), 0), 2));
		// Distinct matters because a resource in two groups that are both shared to the user
		// yields two joined rows.
		query.setDistinct(true);
		query.addSelectColumn(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"));
		// The user filter sits on the share table, so accessTypeCriteria is combined with rows
		// where Ptrx_ResGrpUser.SHAREDUSERID is userId.
		query.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID"), userId, 0).and(accessTypeCriteria).and(resourceIdCriteria));
		return query;
	}

	/**
	 * Returns plain SelectQuery to fetch the resourceIds of resource groups shared to these user groups
	 */
	public static SelectQuery getResourceIdsAccessibleResourceGroupToUserGroupQuery(final Long[] userGroupIdArr, final Criteria accessTypeCriteria, final Criteria resourceIdCriteria) {
		// The starting side is reversed from the user version: share rows for the groups come
		// first and are joined to their members on GROUPID.
		final SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup")); 
		query.addJoin(new Join(Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), Table.getTable("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2));
		query.setDistinct(true);
		query.addSelectColumn(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"));
		query.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), userGroupIdArr, 8).and(accessTypeCriteria).and(resourceIdCriteria));
		return query;
	}
	
	/**
	 * Returns plain SelectQuery to fetch the resourceIds with ACCESSTYPE as one of the selected column
	 */
	public static SelectQuery getResourceIdsAccessibleResourceToUserQueryWithAccessTypeSelected(final long userId, final Criteria accessTypeCriteria, final Criteria resourceIdCriteria) {
		// No grouping: one row per Ptrx_ResourceUser share, each with its ACCESSTYPE.
		final SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResourceUser", "Ptrx_ResourceUser")); 
		query.addSelectColumn(Column.getColumn("Ptrx_ResourceUser", "RESOURCEID"));
		query.addSelectColumn(Column.getColumn("Ptrx_ResourceUser", "ACCESSTYPE"));
		query.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceUser", "SHAREDUSERID"), userId, 0).and(accessTypeCriteria).and(resourceIdCriteria));
		return query;
	}
	
	/**
	 * Returns plain SelectQuery to fetch the resourceIds with ACCESSTYPE as one of the selected column
	 */
	public static SelectQuery getResourceIdsAccessibleResourceToUserGroupQueryWithAccessTypeSelected(final Long[] userGroupIdArr, final Criteria accessTypeCriteria, final Criteria resourceIdCriteria) {
		final SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResUserGroup", "Ptrx_ResUserGroup"));
		query.addSelectColumn(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"));
		query.addSelectColumn(Column.getColumn("Ptrx_ResUserGroup", "ACCESSTYPE"));
		query.setCriteria(new Criteria(Column.getColumn("Ptrx_ResUserGroup", "USERGROUPID"), userGroupIdArr, 8).and(accessTypeCriteria).and(resourceIdCriteria));
		// Grouping by both selected columns keeps each (RESOURCEID, ACCESSTYPE) pair once.
		// Resource 10 shared to groups 3 and 4 with the same ACCESSTYPE gives one row; with two
		// different types it gives two rows.
		final List<GroupByColumn> groupByColumnList = new ArrayList<GroupByColumn>();
		groupByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"), false)); 
		groupByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_ResUserGroup", "ACCESSTYPE"), false));
		query.setGroupByClause(new GroupByClause(groupByColumnList));
		return query;
	}

	/**
	 * Returns plain SelectQuery to fetch the resourceIds with ACCESSTYPE as one of the selected column
	 */
	public static SelectQuery getResourceIdsAccessibleResourceGroupToUserQueryWithAccessTypeSelected(final long userId, final Criteria accessTypeCriteria, final Criteria resourceIdCriteria) {
		// Membership rows supply RESOURCEID, and the joined Ptrx_ResGrpUser share rows supply
		// ACCESSTYPE and the SHAREDUSERID filter.
		final SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers")); 
		query.addJoin(new Join(Table.getTable("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), Table.getTable("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), 0), 2));
		query.addSelectColumn(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"));
		// ACCESSTYPE is taken from the group share row, so every resource in a group inherits that
		// group's access type.
		query.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"));
		query.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID"), userId, 0).and(accessTypeCriteria).and(resourceIdCriteria));
		// Grouping on (RESOURCEID, ACCESSTYPE) merges a resource reached through two groups shared
		// with the same access type into one row, while different types stay as separate rows.
		final List<GroupByColumn> groupByColumnList = new ArrayList<GroupByColumn>();
		groupByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), false)); 
		groupByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), false));
		query.setGroupByClause(new GroupByClause(groupByColumnList));
		return query;
	}

	/**
	 * Returns plain SelectQuery to fetch the resourceIds with ACCESSTYPE as one of the selected column
	 */
	public static SelectQuery getResourceIdsAccessibleResourceGroupToUserGroupQueryWithAccessTypeSelected(final Long[] userGroupIdArr, final Criteria accessTypeCriteria, final Criteria resourceIdCriteria) {
		// This is the user-group form of the query above: share rows in Ptrx_ResGrpUserGroup are
		// joined to group members on GROUPID.
		final SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup")); 
		query.addJoin(new Join(Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), Table.getTable("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2));
		query.addSelectColumn(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"));
		// ACCESSTYPE again comes from the share table, here Ptrx_ResGrpUserGroup, not from the
		// membership rows.
		query.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"));
		query.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), userGroupIdArr, 8).and(accessTypeCriteria).and(resourceIdCriteria));
		// Grouping on RESOURCEID and the share ACCESSTYPE collapses rows from several groups in
		// the array that grant the same type on one resource.
		final List<GroupByColumn> groupByColumnList = new ArrayList<GroupByColumn>();
		groupByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), false)); 
		groupByColumnList.add(new GroupByColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), false));
		query.setGroupByClause(new GroupByClause(groupByColumnList));
		return query;
	}


	//ResourceGroupIds
	

	/**
	 * Returns plain SelectQuery to fetch the resourceGroupsIds
	 */
	public static SelectQuery getResourceGroupIdsAccessibleOwnedQuery(final long userId, final Criteria resourceGroupIdCriteria) {
		// Owned resource groups are read from Ptrx_ResourceGroup's own USERID column, without a
		// Ptrx_Owner lookup.
		final SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResourceGroup", "Ptrx_ResourceGroup")); 
		query.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"));
		query.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), userId, 0).and(resourceGroupIdCriteria));
		return query;
	}

	/**
	 * Returns plain SelectQuery to fetch the resource group ids shared to given user
	 */
	public static SelectQuery getResourceGroupIdsAccessibleResourceGroupToUserQuery(final long userId, final Criteria accessTypeCriteria, final Criteria resourceGroupIdCriteria) {
		// No distinct: a group with more than one Ptrx_ResGrpUser row for this user appears once
		// per row.
		final SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResGrpUser", "Ptrx_ResGrpUser")); 
		query.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"));
		query.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID"), userId, 0).and(accessTypeCriteria).and(resourceGroupIdCriteria));
		return query;
	}

	/**
	 * Returns plain SelectQuery to fetch the resource group ids shared to given user group
	 */
	public static SelectQuery getResourceGroupIdsAccessibleResourceGroupToUserGroupQuery(final Long[] userGroupIdArr, final Criteria accessTypeCriteria, final Criteria resourceIdCriteria) {
		// The third Criteria is ANDed in the same place where the other group queries put their
		// group id filter, after the access type filter.
		final SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup")); 
		// Distinct folds a group shared to several user groups in the array into one GROUPID.
		query.setDistinct(true);
		query.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"));
		query.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), userGroupIdArr, 8).and(accessTypeCriteria).and(resourceIdCriteria));
		return query;
	}

	/**
	 * Returns plain SelectQuery to fetch the resource group ids shared to given user group with accesstype
	 */
	public static SelectQuery getResourceGroupIdsAccessibleResourceGroupToUserGroupQueryWithAccessTypeSelected(final Long[] userGroupIdArr, final Criteria accessTypeCriteria, final Criteria resourceIdCriteria) {
		// No distinct or grouping, so each share row gives its own (GROUPID, ACCESSTYPE) pair.
		final SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup")); 
		query.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"));
		query.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"));
		query.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), userGroupIdArr, 8).and(accessTypeCriteria).and(resourceIdCriteria));
		return query;
	}
	
	//AgentIds
	
	/**
	 * Returns plain SelectQuery to fetch the agentIds
	 */
	public static SelectQuery getAgentIdsAccessibleOwnedQuery(final long userId, final Criteria agentIdCriteria) {
		// Agent ownership comes from Ptrx_AgentOwnerMapping, joined to Ptrx_AgentInfo on AGENT_ID
		// with code 2.
		final SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_AgentOwnerMapping", "Ptrx_AgentOwnerMapping")); 
		// Nothing from Ptrx_AgentInfo is selected; the join lets agentIdCriteria name its columns
		// next to the mapping's USERID filter.
		query.addJoin(new Join(Table.getTable("Ptrx_AgentOwnerMapping", "Ptrx_AgentOwnerMapping"), Table.getTable("Ptrx_AgentInfo", "Ptrx_AgentInfo"), new Criteria(Column.getColumn("Ptrx_AgentOwnerMapping", "AGENT_ID"), Column.getColumn("Ptrx_AgentInfo", "AGENT_ID"), 0), 2));
		query.addSelectColumn(Column.getColumn("Ptrx_AgentOwnerMapping", "AGENT_ID"));
		query.setCriteria(new Criteria(Column.getColumn("Ptrx_AgentOwnerMapping", "USERID"), userId, 0).and(agentIdCriteria));
		return query;
	}

	
	/**
	 * Returns Select Query for ephemeral account id for the given accountIds
	 */
	public static SelectQuery getEphemeralForGivenAccountsQuery(Long[] accountIds) {
		// Each account id in the array is paired with the matching
		// PTRX_EPHEMERALACCOUNT.ACCOUNTID, with the two tables joined on equal ACCOUNTID.
		final SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Account", "Ptrx_Account")); 
		query.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID"));
		query.addSelectColumn(Column.getColumn("PTRX_EPHEMERALACCOUNT", "ACCOUNTID"));
		// Code 8 matches Ptrx_Account.ACCOUNTID against the whole accountIds array, so only those
		// accounts are read.
		query.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountIds, 8));
		// This join uses code 1, like the optional system joins above, and is added after the
		// criteria are set; the query is only built here, not run.
		query.addJoin(new Join(Table.getTable("Ptrx_Account", "Ptrx_Account"), Table.getTable("PTRX_EPHEMERALACCOUNT", "PTRX_EPHEMERALACCOUNT"), new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("PTRX_EPHEMERALACCOUNT", "ACCOUNTID"), 0), 1));
		return query;
	}
	
}
