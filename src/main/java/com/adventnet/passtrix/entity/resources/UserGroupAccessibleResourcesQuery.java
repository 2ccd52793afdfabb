/*
 * Builds, without running them, SQL select queries that list the accounts and resources a given
 * user group can reach through three sharing paths: accounts shared to the group one by one, whole
 * resources shared to the group, and resource groups shared to the group. Each public method
 * builds one select per path, all joined onto Ptrx_Resource, Ptrx_Account and the resource-system
 * tables and all giving the same aliased columns. It unions the three selects, may union in one
 * more query from UsrGrpResourceViewHandler, and wraps the result in the derived table
 * Ptrx_UserGrpResource for an outer select. The methods share no state apart from the logger, and
 * each call builds a fresh query or logs the exception and returns null.
 */
package com.adventnet.passtrix.entity.resources;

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
import com.adventnet.passtrix.UsrGrpResourceViewHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds only static builders, and every method rebuilds its sub-queries from scratch, so calls do
 * not affect one another and no instance is needed.
 */
public class UserGroupAccessibleResourcesQuery {
	/**
	 * Used only in the catch blocks, where it records the exception message before the method
	 * returns null.
	 */
	private static final Logger LOGGER = Logger.getLogger(UserGroupAccessibleResourcesQuery.class.getName());

	/**
	 * Fetches all resources and accounts accessible by user group.
	 * @param request HttpServletRequest request object - contains vaues in scope.
	 * @param userGroupId id of the user group
	 * @return SelectQuery object, or null on failure
	 */
	public static SelectQuery getXlsUserGrpResSharedQuery (HttpServletRequest request, Long userGroupId) {
		// All construction is inside the try, including the call to the view handler, so any
		// exception ends in a SEVERE log entry and a null return rather than a thrown exception;
		// callers must check the result for null.
		try {
			SelectQuery querySelect = null;
			SelectQuery queryAccUserGrp = null;
			SelectQuery queryResUserGrp = null; //Sub query to get shared resources-user group details
			SelectQuery queryResGrpUserGrp = null; //Sub query to get shared resource group-user group details

			// The account-sharing branch starts from Ptrx_AccountUserGroup, whatever the variable
			// name says, and every join below hangs off this same Table object.
			Table talbePtrx_ResourceUserGroup = new Table("Ptrx_AccountUserGroup", "Ptrx_AccountUserGroup");
			queryAccUserGrp = new SelectQueryImpl(talbePtrx_ResourceUserGroup);
			// Ptrx_Account is matched by ACCOUNTID to supply the login name and the RESOURCEID
			// that the next join compares against.
			queryAccUserGrp.addJoin(
					new Join(
							talbePtrx_ResourceUserGroup, 
							new Table("Ptrx_Account", "Ptrx_Account"), 
							new Criteria(Column.getColumn("Ptrx_AccountUserGroup", "ACCOUNTID"), Column.getColumn("Ptrx_Account", "ACCOUNTID"), 0), 
							2
							)
					);
			// The join condition reads Ptrx_Account.RESOURCEID, so it relies on the Ptrx_Account
			// join above already being in place; the addJoin calls must keep this order.
			queryAccUserGrp.addJoin(
					new Join(
							talbePtrx_ResourceUserGroup, 
							new Table("Ptrx_Resource", "Ptrx_Resource"), 
							new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 
							2
							)
					);
			// Ptrx_ResourceSystemMembers maps the resource to an OSID, and a resource with several
			// rows here yields one result row per OSID.
			queryAccUserGrp.addJoin(
					new Join(
							talbePtrx_ResourceUserGroup, 
							new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), 
							new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 
							2
							)
					);
			// Ptrx_ResourceSystem supplies OPERATINGSYSTEM, which is reported under the alias
			// RTYPE.
			queryAccUserGrp.addJoin(
					new Join(
							talbePtrx_ResourceUserGroup, 
							new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), 
							new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 
							2
							)
					);
			// The aliases ANAME, RNAME, RDESC, RTYPE, ACCTYPE and RID are the names the outer
			// select reads from the derived table. All three branches add them in the same order
			// because SQL UNION matches columns by position.
			queryAccUserGrp.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ANAME"));
			queryAccUserGrp.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RNAME"));
			queryAccUserGrp.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RDESC"));
			queryAccUserGrp.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RTYPE"));
			// ACCTYPE comes from the sharing table of each branch, so the same account can appear
			// with a different access type in each branch that reaches it.
			queryAccUserGrp.addSelectColumn(Column.getColumn("Ptrx_AccountUserGroup", "ACCESSTYPE", "ACCTYPE"));
			queryAccUserGrp.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RID"));
			// Limits this branch to accounts shared with the requested user group.
			queryAccUserGrp.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountUserGroup", "USERGROUPID"), userGroupId, 0));
			

			//Shared resources-user group is calculated
			Table talbePtrx_ResUserGroup = new Table("Ptrx_ResUserGroup", "Ptrx_ResUserGroup");
			// The resource-sharing branch starts from Ptrx_ResUserGroup, where a whole resource is
			// shared, so it lists every account that belongs to that resource.
			queryResUserGrp = new SelectQueryImpl(talbePtrx_ResUserGroup);
			queryResUserGrp.addJoin(
					new Join(
							talbePtrx_ResUserGroup, 
							new Table("Ptrx_Resource", "Ptrx_Resource"), 
							new Criteria(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 
							2
							)
					);
			// Ptrx_Account is matched on the resource, not on an account id. For example, a shared
			// resource with three accounts yields three rows here, one per login name.
			queryResUserGrp.addJoin(
					new Join(
							talbePtrx_ResUserGroup, 
							new Table("Ptrx_Account", "Ptrx_Account"), 
							new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 
							2
							)
					);
			queryResUserGrp.addJoin(
					new Join(
							talbePtrx_ResUserGroup, 
							new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), 
							new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 
							2
							)
					);
			queryResUserGrp.addJoin(
					new Join(
							talbePtrx_ResUserGroup, 
							new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), 
							new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 
							2
							)
					);
			queryResUserGrp.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ANAME"));
			queryResUserGrp.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RNAME"));
			queryResUserGrp.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RDESC"));
			queryResUserGrp.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RTYPE"));
			// The access type comes from the resource share, so every account of the resource
			// carries the same ACCTYPE in this branch.
			queryResUserGrp.addSelectColumn(Column.getColumn("Ptrx_ResUserGroup", "ACCESSTYPE","ACCTYPE"));
			queryResUserGrp.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RID"));
			// Limits this branch to resources shared with the requested user group.
			queryResUserGrp.setCriteria(new Criteria(Column.getColumn("Ptrx_ResUserGroup", "USERGROUPID"), userGroupId, 0));
			

			//Shared resource group-user group is calculated
			Table tablePtrx_ResGrpUserGroup = new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup");
			// The resource-group branch goes from Ptrx_ResGrpUserGroup through
			// Ptrx_ResourceGroupMembers to each member resource and then to all of that resource's
			// accounts.
			queryResGrpUserGrp = new SelectQueryImpl(tablePtrx_ResGrpUserGroup);
			queryResGrpUserGrp.addJoin(
					new Join(
							tablePtrx_ResGrpUserGroup, 
							new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), 
							new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 
							2
							)
					);
			// A resource that belongs to two groups, both shared with the user group, appears once
			// for each membership in this branch.
			queryResGrpUserGrp.addJoin(
					new Join(
							tablePtrx_ResGrpUserGroup, 
							new Table("Ptrx_Resource", "Ptrx_Resource"), 
							new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 
							2
							)
					);
			queryResGrpUserGrp.addJoin(
					new Join(
							tablePtrx_ResGrpUserGroup, 
							new Table("Ptrx_Account", "Ptrx_Account"), 
							new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 
							2
							)
					);
			queryResGrpUserGrp.addJoin(
					new Join(
							tablePtrx_ResGrpUserGroup, 
							new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), 
							new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 
							2
							)
					);
			queryResGrpUserGrp.addJoin(
					new Join(
							tablePtrx_ResGrpUserGroup, 
							new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), 
							new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 
							2
							)
					);
			queryResGrpUserGrp.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ANAME"));
			queryResGrpUserGrp.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RNAME"));
			queryResGrpUserGrp.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RDESC"));
			queryResGrpUserGrp.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RTYPE"));
			// ACCTYPE here is the access type recorded on the group share.
			queryResGrpUserGrp.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE", "ACCTYPE"));
			queryResGrpUserGrp.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RID"));
			// Limits this branch to resource groups shared with the requested user group.
			queryResGrpUserGrp.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), userGroupId, 0));
			

			//Union query is calculated for final select query
			UnionQuery bufUnionQuery = new UnionQueryImpl(queryAccUserGrp, queryResUserGrp, false);
			// The three branches are chained into one union. The flag passed here is false, while
			// getUserGrpResSharedViewQuery passes true for the same two unions.
			bufUnionQuery = bufUnionQuery.union(queryResGrpUserGrp, false);
			// The handler derives an extra query from the request. When it returns null, only the
			// three sharing branches are used.
			SelectQuery viewQuery = UsrGrpResourceViewHandler.getBaseSelectQuery(request);
			if(viewQuery != null) {
				// This extra branch has to give the same six columns in the same order as the
				// branches above, or the union is not valid SQL.
				bufUnionQuery = bufUnionQuery.union(viewQuery, false);
			}
			
			// The alias has to match the table name passed to every Column.getColumn call below,
			// because the outer columns are looked up through it.
			String derivedTable = "Ptrx_UserGrpResource";			
			// Wrapping the union as a derived table lets the outer select refer to the union's
			// columns by their aliases, as if they came from one table.
			querySelect = new SelectQueryImpl(new DerivedTable(derivedTable, bufUnionQuery));
			// The outer select passes all six columns through with no grouping, so this query
			// returns the union rows as they are.
			querySelect.addSelectColumn(Column.getColumn(derivedTable, "ANAME", "ANAME"));
			querySelect.addSelectColumn(Column.getColumn(derivedTable, "RNAME", "RNAME"));
			querySelect.addSelectColumn(Column.getColumn(derivedTable, "RDESC", "RDESC"));
			querySelect.addSelectColumn(Column.getColumn(derivedTable, "RTYPE", "RTYPE"));
			querySelect.addSelectColumn(Column.getColumn(derivedTable, "ACCTYPE", "ACCTYPE"));
			querySelect.addSelectColumn(Column.getColumn(derivedTable, "RID", "RID"));
			return querySelect;
		} catch (Exception e) {
			// Only the exception message is passed to the logger, not the exception object.
			LOGGER.log(Level.SEVERE, "Exception occurred at getXlsUserGrpResSharedQuery(): ", e.getMessage());
			// Null is the only failure signal this method gives its callers.
			return null;
		}
	}
	
	/**
	 * Calculates the query for user group specific resource sharing to users
	 * @param request HttpServletRequest object 
	 * @param userGroupId id of the user group(long)
	 * @param unionQuery query added to the union when request is null
	 * @return SelectQuery object, or null on failure
	 */
	public static SelectQuery getUserGrpResSharedViewQuery(HttpServletRequest request, Long userGroupId, SelectQuery unionQuery) {
		// Differs from getXlsUserGrpResSharedQuery in three ways: each branch is grouped on all
		// six columns, a caller without a request can supply the extra union branch, and the outer
		// select keeps only the resource columns, grouped so that each resource is listed once.
		try {
			SelectQuery usrGrpResQuery = null;
			SelectQuery queryAccUserGrp = null;
			SelectQuery queryResUserGrp = null;
			SelectQuery queryResGrpUserGrp = null;
			
			// The account-sharing branch repeats the join chain of getXlsUserGrpResSharedQuery,
			// and the joins must again be added in this order.
			Table talbePtrx_ResourceUserGroup = new Table("Ptrx_AccountUserGroup", "Ptrx_AccountUserGroup");
			queryAccUserGrp = new SelectQueryImpl(talbePtrx_ResourceUserGroup);
			queryAccUserGrp.addJoin(
					new Join(
							talbePtrx_ResourceUserGroup, 
							new Table("Ptrx_Account", "Ptrx_Account"), 
							new Criteria(Column.getColumn("Ptrx_AccountUserGroup", "ACCOUNTID"), Column.getColumn("Ptrx_Account", "ACCOUNTID"), 0), 
							2
							)
					);
			queryAccUserGrp.addJoin(
					new Join(
							talbePtrx_ResourceUserGroup, 
							new Table("Ptrx_Resource", "Ptrx_Resource"), 
							new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 
							2
							)
					);
			queryAccUserGrp.addJoin(
					new Join(
							talbePtrx_ResourceUserGroup, 
							new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), 
							new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 
							2
							)
					);
			queryAccUserGrp.addJoin(
					new Join(
							talbePtrx_ResourceUserGroup, 
							new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), 
							new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 
							2
							)
					);
			queryAccUserGrp.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ANAME"));
			queryAccUserGrp.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RNAME"));
			queryAccUserGrp.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RDESC"));
			queryAccUserGrp.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RTYPE"));
			queryAccUserGrp.addSelectColumn(Column.getColumn("Ptrx_AccountUserGroup", "ACCESSTYPE", "ACCTYPE"));
			queryAccUserGrp.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RID"));
			
			// Limits this branch to accounts shared with the requested user group.
			queryAccUserGrp.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountUserGroup", "USERGROUPID"), userGroupId, 0));
			/*Group by columns are added for removing duplicate values.
			*/
			List<GroupByColumn> resGrpUserGrpList  = new ArrayList<GroupByColumn>();
			// Grouping on every selected column collapses identical rows within the branch. For
			// example, an account reached through two OSID rows that have the same OPERATINGSYSTEM
			// value ends up as one row.
			resGrpUserGrpList .add(new GroupByColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ANAME"), false));
			resGrpUserGrpList .add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RNAME"), false));
			resGrpUserGrpList .add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RDESC"), false));
			resGrpUserGrpList .add(new GroupByColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RTYPE"), false));
			resGrpUserGrpList .add(new GroupByColumn(Column.getColumn("Ptrx_AccountUserGroup", "ACCESSTYPE", "ACCTYPE"), false));
			resGrpUserGrpList .add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RID"), false));
			// Each GroupByColumn is built with the same table, column and alias as the matching
			// select column, so the grouping lines up with the select list.
			queryAccUserGrp.setGroupByClause(new GroupByClause(resGrpUserGrpList ));
			

			//User group-Resource Sharing
			Table tablePtrx_ResUserGroup = new Table("Ptrx_ResUserGroup", "Ptrx_ResUserGroup");
			// The resource-sharing branch lists every account of each resource shared whole with
			// the group.
			queryResUserGrp = new SelectQueryImpl(tablePtrx_ResUserGroup);
			queryResUserGrp.addJoin(
					new Join(
							tablePtrx_ResUserGroup, 
							new Table("Ptrx_Resource", "Ptrx_Resource"), 
							new Criteria(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 
							2
							)
					);
			// Accounts are matched by resource, so one shared resource fans out into one row per
			// account before grouping.
			queryResUserGrp.addJoin(
					new Join(
							tablePtrx_ResUserGroup, 
							new Table("Ptrx_Account", "Ptrx_Account"), 
							new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 
							2
							)
					);
			queryResUserGrp.addJoin(
					new Join(
							tablePtrx_ResUserGroup, 
							new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), 
							new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 
							2
							)
					);
			queryResUserGrp.addJoin(
					new Join(
							tablePtrx_ResUserGroup, 
							new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), 
							new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 
							2
							)
					);
			queryResUserGrp.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ANAME"));
			queryResUserGrp.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RNAME"));
			queryResUserGrp.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RDESC"));
			queryResUserGrp.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RTYPE"));
			// The access type comes from the resource share rather than from any account-level
			// share.
			queryResUserGrp.addSelectColumn(Column.getColumn("Ptrx_ResUserGroup", "ACCESSTYPE", "ACCTYPE"));
				
			queryResUserGrp.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RID"));
			// Limits this branch to resources shared with the requested user group.
			queryResUserGrp.setCriteria(new Criteria(Column.getColumn("Ptrx_ResUserGroup", "USERGROUPID"), userGroupId, 0));
			/*Group by columns are added for removing duplicate values.
			*/
			List<GroupByColumn> resUserGroupList = new ArrayList<GroupByColumn>();
			resUserGroupList.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ANAME"), false));
			resUserGroupList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RNAME"), false));
			resUserGroupList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RDESC"), false));
			resUserGroupList.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RTYPE"), false));
			resUserGroupList.add(new GroupByColumn(Column.getColumn("Ptrx_ResUserGroup", "ACCESSTYPE", "ACCTYPE"), false));
			resUserGroupList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RID"), false));
			// Grouping here collapses repeated rows that the resource-to-account fan-out and the
			// OSID join can produce.
			queryResUserGrp.setGroupByClause(new GroupByClause(resUserGroupList));
			
			//User group-Resource Group Sharing	
			Table tablePtrx_ResGrpUserGroup = new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup");
			// The resource-group branch expands each shared group into its member resources and
			// then into their accounts.
			queryResGrpUserGrp = new SelectQueryImpl(tablePtrx_ResGrpUserGroup);
			queryResGrpUserGrp.addJoin(
					new Join(
							tablePtrx_ResGrpUserGroup, 
							new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), 
							new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 
							2
							)
					);
			queryResGrpUserGrp.addJoin(
					new Join(
							tablePtrx_ResGrpUserGroup, 
							new Table("Ptrx_Resource", "Ptrx_Resource"), 
							new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 
							2
							)
					);
			queryResGrpUserGrp.addJoin(
					new Join(
							tablePtrx_ResGrpUserGroup, 
							new Table("Ptrx_Account", "Ptrx_Account"), 
							new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 
							2
							)
					);
			queryResGrpUserGrp.addJoin(
					new Join(
							tablePtrx_ResGrpUserGroup, 
							new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), 
							new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 
							2
							)
					);
			queryResGrpUserGrp.addJoin(
					new Join(
							tablePtrx_ResGrpUserGroup, 
							new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), 
							new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 
							2
							)
					);
			queryResGrpUserGrp.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ANAME"));
			queryResGrpUserGrp.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RNAME"));
			queryResGrpUserGrp.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RDESC"));
			queryResGrpUserGrp.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RTYPE"));
			queryResGrpUserGrp.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE", "ACCTYPE"));
				
			queryResGrpUserGrp.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RID"));
			// Limits this branch to resource groups shared with the requested user group.
			queryResGrpUserGrp.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), userGroupId, 0));
			/*Group by columns are added for removing duplicate values.
			*/
			List<GroupByColumn> grpUserGroupList = new ArrayList<GroupByColumn>();
			grpUserGroupList .add(new GroupByColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ANAME"), false));
			grpUserGroupList .add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RNAME"), false));
			grpUserGroupList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RDESC"), false));
			grpUserGroupList.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RTYPE"), false));
			grpUserGroupList.add(new GroupByColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE", "ACCTYPE"), false));
			grpUserGroupList.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RID"), false));
			// A resource that sits in two shared groups gives identical rows here, and this
			// grouping folds them into one.
			queryResGrpUserGrp.setGroupByClause(new GroupByClause(grpUserGroupList));
			
			// These two unions pass true, unlike the false passed in the other two methods and in
			// the extra-branch union below.
			UnionQuery bufUnionQuery = new UnionQueryImpl(queryAccUserGrp, queryResUserGrp, true);
			bufUnionQuery = bufUnionQuery.union(queryResGrpUserGrp, true);

			// A non-null request takes priority. The handler's query is used and unionQuery is
			// ignored, even when the handler returns null.
			if(request != null){
				SelectQuery viewQuery = UsrGrpResourceViewHandler.getBaseSelectQuery(request);
				if(viewQuery != null) {
					bufUnionQuery = bufUnionQuery.union(viewQuery, false);
				}
			} else if(unionQuery != null) {
				// With no request, the caller's unionQuery, if any, becomes the extra branch. With
				// neither, only the three sharing branches remain.
				bufUnionQuery = bufUnionQuery.union(unionQuery, false);
			}

			// The alias has to match the table name used by every outer Column.getColumn call
			// below.
			String derivedTable = "Ptrx_UserGrpResource";			
			usrGrpResQuery = new SelectQueryImpl(new DerivedTable(derivedTable, bufUnionQuery));
			// Only RID, RNAME, RDESC and RTYPE are selected. ANAME and ACCTYPE still exist in the
			// derived table but are dropped here.
			usrGrpResQuery.addSelectColumn(Column.getColumn(derivedTable, "RID", "RID"));
			usrGrpResQuery.addSelectColumn(Column.getColumn(derivedTable, "RNAME", "RNAME"));
			usrGrpResQuery.addSelectColumn(Column.getColumn(derivedTable, "RDESC", "RDESC"));
			usrGrpResQuery.addSelectColumn(Column.getColumn(derivedTable, "RTYPE", "RTYPE"));
			
			// Grouping the outer select on its four columns gives one row per resource. For
			// example, a resource with accounts root and admin, shared directly and also through
			// one resource group, gives four union rows (two per branch) and one output row. A
			// resource whose OSID rows carry two different OPERATINGSYSTEM values still gives two
			// rows.
			List<GroupByColumn> groupByColumn = new ArrayList<GroupByColumn>();
			groupByColumn.add(new GroupByColumn(Column.getColumn(derivedTable, "RNAME"), false));
			groupByColumn.add(new GroupByColumn(Column.getColumn(derivedTable, "RDESC"), false));
			groupByColumn.add(new GroupByColumn(Column.getColumn(derivedTable, "RTYPE"), false));
			groupByColumn.add(new GroupByColumn(Column.getColumn(derivedTable, "RID"), false));
			// The group-by columns are given without aliases, but they refer to the same
			// derived-table columns as the select list.
			usrGrpResQuery.setGroupByClause(new GroupByClause(groupByColumn));
			return usrGrpResQuery;
		} catch (Exception e) {
			// Only the exception message is logged before the method returns null.
			LOGGER.log(Level.SEVERE, "Exception occurred at getUserGrpResSharedViewQuery(): ", e.getMessage());
			return null;
		}
	}
	
	/**
	 * Query is calculated for user group - account specific shared resources
	 * @param userGroupId id of the user group(long)
	 * @param resourceId id of the resource
	 * @return SelectQuery object, or null on failure
	 */
	public static SelectQuery getUserGrpAccountSharedViewQuery(Long userGroupId, Long resourceId) {

		// These variables are declared outside the try so the finished query can be returned after
		// it. Unlike the other two methods, the success return comes after the catch block.
		SelectQuery usrGrpAccQuery = null;
		SelectQuery queryAccUserGrp = null;
		SelectQuery queryResUserGrp = null;
		SelectQuery queryResGrpUserGrp = null;
		try {
			// The account branch follows the same join chain as the other methods, and the addJoin
			// calls must keep this order.
			Table talbePtrx_ResourceUserGroup = new Table("Ptrx_AccountUserGroup", "Ptrx_AccountUserGroup");
			queryAccUserGrp = new SelectQueryImpl(talbePtrx_ResourceUserGroup);
			queryAccUserGrp.addJoin(
					new Join(
							talbePtrx_ResourceUserGroup, 
							new Table("Ptrx_Account", "Ptrx_Account"), 
							new Criteria(Column.getColumn("Ptrx_AccountUserGroup", "ACCOUNTID"), Column.getColumn("Ptrx_Account", "ACCOUNTID"), 0), 
							2
							)
					);
			queryAccUserGrp.addJoin(
					new Join(
							talbePtrx_ResourceUserGroup, 
							new Table("Ptrx_Resource", "Ptrx_Resource"), 
							new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 
							2
							)
					);
			queryAccUserGrp.addJoin(
					new Join(
							talbePtrx_ResourceUserGroup, 
							new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), 
							new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 
							2
							)
					);
			queryAccUserGrp.addJoin(
					new Join(
							talbePtrx_ResourceUserGroup, 
							new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), 
							new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 
							2
							)
					);
			queryAccUserGrp.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ANAME"));
			queryAccUserGrp.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RNAME"));
			queryAccUserGrp.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RDESC"));
			queryAccUserGrp.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RTYPE"));
			queryAccUserGrp.addSelectColumn(Column.getColumn("Ptrx_AccountUserGroup", "ACCESSTYPE", "ACCTYPE"));		
			queryAccUserGrp.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RID"));
			
			// Constant column telling which kind of sharing the row comes from
			Column sTypeColumn = Column.createFunction("DUMMY_COL", new Object[] {"Account"});
			// Each branch adds a literal string column named STYPE that records its sharing path:
			// Account here, Resource and ResourceGroup in the next two branches. Each is given the
			// same type and alias so the union can line them up.
			sTypeColumn.setType(1);
			sTypeColumn.setColumnAlias("STYPE");
			// STYPE is the seventh column in every branch and is added after RID each time, so the
			// positions match across the union.
			queryAccUserGrp.addSelectColumn(sTypeColumn);
			
			// Both the user group and the resource id must match, so this branch returns only the
			// accounts of one resource that were shared one by one with the group.
			queryAccUserGrp.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountUserGroup", "USERGROUPID"), userGroupId, 0).and
					(new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), resourceId, 0))
			);

			
			//User group-Resource Sharing
			Table tablePtrx_ResUserGroup = new Table("Ptrx_ResUserGroup", "Ptrx_ResUserGroup");
			// The resource-sharing branch returns every account of the given resource when that
			// resource is shared whole with the group.
			queryResUserGrp = new SelectQueryImpl(tablePtrx_ResUserGroup);
			queryResUserGrp.addJoin(
					new Join(
							tablePtrx_ResUserGroup, 
							new Table("Ptrx_Resource", "Ptrx_Resource"), 
							new Criteria(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 
							2
							)
					);
			// Accounts are matched by resource, so each account of the resource yields its own
			// row.
			queryResUserGrp.addJoin(
					new Join(
							tablePtrx_ResUserGroup, 
							new Table("Ptrx_Account", "Ptrx_Account"), 
							new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 
							2
							)
					);
			queryResUserGrp.addJoin(
					new Join(
							tablePtrx_ResUserGroup, 
							new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), 
							new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 
							2
							)
					);
			queryResUserGrp.addJoin(
					new Join(
							tablePtrx_ResUserGroup, 
							new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), 
							new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 
							2
							)
					);
			queryResUserGrp.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ANAME"));
			queryResUserGrp.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RNAME"));
			queryResUserGrp.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RDESC"));
			queryResUserGrp.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RTYPE"));
			queryResUserGrp.addSelectColumn(Column.getColumn("Ptrx_ResUserGroup", "ACCESSTYPE", "ACCTYPE"));
				
			queryResUserGrp.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RID"));
			
			// The variable is reassigned to a new function column with Resource as its literal, so
			// rows from this branch carry STYPE Resource.
			sTypeColumn = Column.createFunction("DUMMY_COL", new Object[] {"Resource"});
			sTypeColumn.setType(1);
			sTypeColumn.setColumnAlias("STYPE");
			queryResUserGrp.addSelectColumn(sTypeColumn);
			
			// Restricted to the same user group and resource id as the account branch.
			queryResUserGrp.setCriteria(new Criteria(Column.getColumn("Ptrx_ResUserGroup", "USERGROUPID"), userGroupId, 0).and
					(new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), resourceId, 0))
			);
			
			//User group-Resource Group Sharing	
			Table tablePtrx_ResGrpUserGroup = new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup");
			// The resource-group branch returns the given resource's accounts when the resource
			// belongs to a group shared with the user group.
			queryResGrpUserGrp = new SelectQueryImpl(tablePtrx_ResGrpUserGroup);
			queryResGrpUserGrp.addJoin(
					new Join(
							tablePtrx_ResGrpUserGroup, 
							new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), 
							new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 
							2
							)
					);
			queryResGrpUserGrp.addJoin(
					new Join(
							tablePtrx_ResGrpUserGroup, 
							new Table("Ptrx_Resource", "Ptrx_Resource"), 
							new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 
							2
							)
					);
			queryResGrpUserGrp.addJoin(
					new Join(
							tablePtrx_ResGrpUserGroup, 
							new Table("Ptrx_Account", "Ptrx_Account"), 
							new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 
							2
							)
					);
			queryResGrpUserGrp.addJoin(
					new Join(
							tablePtrx_ResGrpUserGroup, 
							new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), 
							new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 
							2
							)
					);
			queryResGrpUserGrp.addJoin(
					new Join(
							tablePtrx_ResGrpUserGroup, 
							new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), 
							new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 
							2
							)
					);
			queryResGrpUserGrp.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME", "ANAME"));
			queryResGrpUserGrp.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RNAME"));
			queryResGrpUserGrp.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RDESC"));
			queryResGrpUserGrp.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "RTYPE"));
			queryResGrpUserGrp.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE", "ACCTYPE"));
				
			queryResGrpUserGrp.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RID"));
			
			// The literal becomes ResourceGroup for rows reached through a shared resource group.
			sTypeColumn = Column.createFunction("DUMMY_COL", new Object[] {"ResourceGroup"});
			sTypeColumn.setType(1);
			sTypeColumn.setColumnAlias("STYPE");
			queryResGrpUserGrp.addSelectColumn(sTypeColumn);
			
			// If the resource belongs to several groups shared with the user group, its accounts
			// repeat once per group, because this branch has no grouping.
			queryResGrpUserGrp.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), userGroupId, 0).and
					(new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), resourceId, 0))
			);
			
			// No grouping is applied in this method, so an account can appear once for each path
			// that grants it, with STYPE telling the rows apart. For example, account root on
			// resource 7, shared individually and through a resource group, gives two rows, one
			// with STYPE Account and one with STYPE ResourceGroup.
			UnionQuery bufUnionQuery = new UnionQueryImpl(queryAccUserGrp, queryResUserGrp, false);
			bufUnionQuery = bufUnionQuery.union(queryResGrpUserGrp, false);

			// The extra branch comes from getAccBaseSelectQuery, which is given the same two ids
			// rather than a request.
			SelectQuery viewQuery = UsrGrpResourceViewHandler.getAccBaseSelectQuery(userGroupId, resourceId);
			if(viewQuery != null) {
				// The handler's query has to give the same seven columns, STYPE included, in the
				// same order as the branches above.
				bufUnionQuery = bufUnionQuery.union(viewQuery, false);
			}

			// The alias has to match the table name used by each outer Column.getColumn call
			// below.
			String derivedTable = "Ptrx_UserGrpResource";			
			usrGrpAccQuery = new SelectQueryImpl(new DerivedTable(derivedTable, bufUnionQuery));
			usrGrpAccQuery.addSelectColumn(Column.getColumn(derivedTable, "ANAME", "ANAME"));
			usrGrpAccQuery.addSelectColumn(Column.getColumn(derivedTable, "RNAME", "RNAME"));
			usrGrpAccQuery.addSelectColumn(Column.getColumn(derivedTable, "RDESC", "RDESC"));
			usrGrpAccQuery.addSelectColumn(Column.getColumn(derivedTable, "RTYPE", "RTYPE"));
			usrGrpAccQuery.addSelectColumn(Column.getColumn(derivedTable, "ACCTYPE", "ACCTYPE"));
			usrGrpAccQuery.addSelectColumn(Column.getColumn(derivedTable, "RID", "RID"));
			// STYPE is exposed so callers can tell which sharing path produced each row.
			usrGrpAccQuery.addSelectColumn(Column.getColumn(derivedTable, "STYPE", "STYPE"));

		} catch (Exception e) {
			// Only the exception message is logged. The early null return skips the final return
			// below.
			LOGGER.log(Level.SEVERE, "Exception occurred at getUserGrpAccountSharedViewQuery(): ", e.getMessage());
			return null;
		}
		// Reached only when no exception was thrown, and returns the query the try block built.
		return usrGrpAccQuery;
	}
}
