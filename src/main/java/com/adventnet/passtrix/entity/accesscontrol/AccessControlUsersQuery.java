/*
 * Builds, without running them, four SelectQuery objects that list who is tied to active
 * access-control settings on resources: users whose access is excluded, user groups whose access
 * is excluded, users who approve requests, and user groups that approve requests. Each method
 * joins a link table to Ptrx_AccessControl (STATUS true), Ptrx_ResourceAccessControl and
 * Ptrx_Resource, and may narrow the rows to one resource or to a resource group. It then wraps the
 * inner query in a derived table and returns an outer query over it, which exposes RESOURCEID,
 * RNAME, a user or group column and USERNAME. The methods share no state, so they can be called in
 * any order; each returns null if building the query throws.
 */
package com.adventnet.passtrix.entity.accesscontrol;

import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PMPNotificationUtils;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static query builders only; the caller runs the returned SelectQuery and must allow for a null
 * result.
 */
public class AccessControlUsersQuery
{
	/**
	 * Only the catch blocks use this; they log the exception message at SEVERE, not the stack
	 * trace.
	 */
	private static final Logger   LOGGER = Logger.getLogger(AccessControlUsersQuery.class.getName());

	/**
	 * Lists individual (non-group) user rows per resource. resId and resgrpId are ANDed together
	 * when both are given, so a resource outside the group yields no rows. A resgrpId that
	 * Long.valueOf cannot parse throws NumberFormatException, which is caught, and the method
	 * returns null.
	 */
	public static SelectQuery getAccessControlExcludeUserQuery(String resId, String resgrpId, long loginId)
	{
		try
		{
			SelectQuery selQry = new SelectQueryImpl(new Table("Ptrx_AccessControlUsers", "Ptrx_AccessControlUsers"));
			// Only access controls with STATUS true are joined, so users tied to a disabled
			// setting never appear.
			selQry.addJoin(
			new Join(new Table("Ptrx_AccessControlUsers", "Ptrx_AccessControlUsers"), new Table("Ptrx_AccessControl", "Ptrx_AccessControl"),new Criteria(Column.getColumn("Ptrx_AccessControl","ACCESSCONTROL_ID"),
				Column.getColumn("Ptrx_AccessControlUsers","ACCESSCONTROL_ID"),0)
				.and(new Criteria(Column.getColumn("Ptrx_AccessControl","STATUS"),true,0)),Join.INNER_JOIN));
			// The inner join drops any user row with no matching AaaLogin, and it supplies the
			// login NAME shown as USERNAME.
			selQry.addJoin(
			new Join(new Table("Ptrx_AccessControlUsers", "Ptrx_AccessControlUsers"), new Table("AaaLogin", "AaaLogin"),new Criteria(Column.getColumn("AaaLogin","USER_ID"),
				Column.getColumn("Ptrx_AccessControlUsers","USER_ID"),0),Join.INNER_JOIN));
			selQry.addJoin(
			new Join(new Table("Ptrx_AccessControlUsers", "Ptrx_AccessControlUsers"), new Table("Ptrx_ResourceAccessControl", "Ptrx_ResourceAccessControl"),new Criteria(Column.getColumn("Ptrx_AccessControlUsers","ACCESSCONTROL_ID"),
				Column.getColumn("Ptrx_ResourceAccessControl","ACCESSCONTROL_ID"),0),Join.INNER_JOIN));
			// This join matches on Ptrx_ResourceAccessControl, so it depends on the join above
			// being added first.
			selQry.addJoin(
			new Join(new Table("Ptrx_AccessControlUsers", "Ptrx_AccessControlUsers"), new Table("Ptrx_Resource", "Ptrx_Resource"),new Criteria(Column.getColumn("Ptrx_ResourceAccessControl","RESOURCEID"),
				Column.getColumn("Ptrx_Resource","RESOURCEID"),0),Join.INNER_JOIN));
			selQry.addSelectColumn(Column.getColumn("Ptrx_ResourceAccessControl","RESOURCEID","RESOURCEID"));
			selQry.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCENAME","RNAME"));
			selQry.addSelectColumn(Column.getColumn("Ptrx_AccessControlUsers","USER_ID"));
			selQry.addSelectColumn(Column.getColumn("AaaLogin","NAME","USERNAME"));
			Criteria cri = null;
			// The derived table alias tells the two cases apart: with resId it stays
			// ACCESSCONTROLEXCLUDEDUSERS, and with no resId it becomes
			// XLSACCESSCONTROLEXCLUDEDUSERS. The outer columns must use the same alias.
			String derivedTableName = "ACCESSCONTROLEXCLUDEDUSERS";
			if(resId != null)
			{
			// IS_USERGROUP false keeps only rows for single users, because group rows are handled
			// by getAccessControlExcludeGroupQuery.
			cri = new Criteria(Column.getColumn("Ptrx_ResourceAccessControl","RESOURCEID"),resId,QueryConstants.EQUAL).and(new Criteria(Column.getColumn("Ptrx_AccessControlUsers","IS_USERGROUP"),false,0));
			}
			else
			{
				// With no resId, every resource's users are included unless the resgrpId filter
				// below narrows them.
				cri = new Criteria(Column.getColumn("Ptrx_AccessControlUsers","IS_USERGROUP"),false,0) ;
				derivedTableName = "XLSACCESSCONTROLEXCLUDEDUSERS";
			}

			if(resgrpId != null)
			{
				// The IN list is the ids from getResIdsOfGroups plus those from getCriGrpAccIds,
				// which also uses loginId. For example, [4, 7] merged with [9] gives IN (4, 7, 9).
				ArrayList criResList = PMPNotificationUtils.getCriGrpAccIds(loginId,Long.valueOf(resgrpId),true);
				ArrayList resList = PMPNotificationUtils.getResIdsOfGroups(Long.valueOf(resgrpId));
				// addAll changes the list that getResIdsOfGroups returned.
				resList.addAll(criResList);
				cri = cri.and(new Criteria(Column.getColumn("Ptrx_ResourceAccessControl","RESOURCEID"),resList.toArray(),QueryConstants.IN));
			}
			// This must run after the resgrpId step, because cri is rebuilt there and only the
			// final value is applied.
			selQry.setCriteria(cri);
			
			// The outer query selects the inner aliases through the derived table name, so any
			// inner alias that is renamed must also be renamed here.
			SelectQuery excludeRes = new SelectQueryImpl(new DerivedTable(derivedTableName,selQry));
			excludeRes.addSelectColumn(Column.getColumn(derivedTableName,"RESOURCEID","RESOURCEID"));
			excludeRes.addSelectColumn(Column.getColumn(derivedTableName,"RNAME","RNAME"));
			excludeRes.addSelectColumn(Column.getColumn(derivedTableName,"USER_ID","USER_ID"));
			excludeRes.addSelectColumn(Column.getColumn(derivedTableName,"USERNAME","USERNAME"));
			
			return excludeRes;
		}
		catch(Exception ex)
		{
			// Any failure while building the query ends here, and the method falls through to
			// return null.
			LOGGER.log(Level.SEVERE,"Got exception in getAccountAccessControlEnbabledList ",ex.getMessage());
		}
		return null;
	}
	
	/**
	 * Lists user groups excluded per resource, with their members' login names joined into one
	 * string. When resId is null, all resources with an active setting are included.
	 */
	public static SelectQuery getAccessControlExcludeGroupQuery(String resId)
	{
		try
		{
			SelectQuery selQry = new SelectQueryImpl(new Table("Ptrx_AccessControlGroups", "Ptrx_AccessControlGroups"));
			selQry.addJoin(
			new Join(new Table("Ptrx_AccessControlGroups", "Ptrx_AccessControlGroups"), new Table("Ptrx_AccessControl", "Ptrx_AccessControl"),new Criteria(Column.getColumn("Ptrx_AccessControl","ACCESSCONTROL_ID"),
				Column.getColumn("Ptrx_AccessControlGroups","ACCESSCONTROL_ID"),0)
				.and(new Criteria(Column.getColumn("Ptrx_AccessControl","STATUS"),true,0)),Join.INNER_JOIN));
			selQry.addJoin(
			new Join(new Table("Ptrx_AccessControlGroups", "Ptrx_AccessControlGroups"), new Table("Ptrx_UserGroup", "Ptrx_UserGroup"),new Criteria(Column.getColumn("Ptrx_UserGroup","USERGROUPID"),
				Column.getColumn("Ptrx_AccessControlGroups","USERGROUPID"),0),Join.INNER_JOIN));
			// LEFT joins to members and logins keep groups that have no members. For such a group,
			// the aggregated USERNAME is NULL because string_agg returns NULL when every input is
			// NULL.
			selQry.addJoin(
			new Join(new Table("Ptrx_AccessControlGroups", "Ptrx_AccessControlGroups"), new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"),new Criteria(Column.getColumn("Ptrx_UserGroupMembers","USERGROUPID"),
				Column.getColumn("Ptrx_UserGroup","USERGROUPID"),0),Join.LEFT_JOIN));
			// This join matches on Ptrx_UserGroupMembers, so it has to come after the member join.
			selQry.addJoin(
			new Join(new Table("Ptrx_AccessControlGroups", "Ptrx_AccessControlGroups"), new Table("AaaLogin", "AaaLogin"),new Criteria(Column.getColumn("AaaLogin","USER_ID"),
				Column.getColumn("Ptrx_UserGroupMembers","USERID"),0),Join.LEFT_JOIN));			
			selQry.addJoin(
			new Join(new Table("Ptrx_AccessControlGroups", "Ptrx_AccessControlGroups"), new Table("Ptrx_ResourceAccessControl", "Ptrx_ResourceAccessControl"),new Criteria(Column.getColumn("Ptrx_AccessControlGroups","ACCESSCONTROL_ID"),
				Column.getColumn("Ptrx_ResourceAccessControl","ACCESSCONTROL_ID"),0),Join.INNER_JOIN));
			selQry.addJoin(
			new Join(new Table("Ptrx_AccessControlGroups", "Ptrx_AccessControlGroups"), new Table("Ptrx_Resource", "Ptrx_Resource"),new Criteria(Column.getColumn("Ptrx_ResourceAccessControl","RESOURCEID"),
				Column.getColumn("Ptrx_Resource","RESOURCEID"),0),Join.INNER_JOIN));
			
			selQry.addSelectColumn(Column.getColumn("Ptrx_ResourceAccessControl","RESOURCEID","RESOURCEID"));
			selQry.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCENAME","RNAME"));
			selQry.addSelectColumn(Column.getColumn("Ptrx_UserGroup","GROUPNAME","GROUPNAME"));
			
			// Comma-separated member login names per group
			Column userNameAgg = Column.createFunction("string_agg",new Object[]{Column.getColumn("AaaLogin","NAME"),", "});
			// The type and data type tell the query layer the result type of the string_agg
			// function column, which has no table column behind it.
			userNameAgg.setType(Types.NCHAR);
			userNameAgg.setColumnAlias("USERNAME");
			userNameAgg.setDataType("NCHAR");
			selQry.addSelectColumn(userNameAgg);
	        
	        // Grouping is by group name, resource id and resource name, so each group gets one row
	        // per resource. For example, a group with members a and b on resource 5 gives USERNAME
	        // "a, b".
	        List list = new ArrayList();
	        list.add(new GroupByColumn(Column.getColumn("Ptrx_UserGroup","GROUPNAME","GROUPNAME"), false));
	        list.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceAccessControl","RESOURCEID","RESOURCEID"),false));
        	list.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","RESOURCENAME","RNAME"), false));
	        
	        selQry.setGroupByClause(new GroupByClause(list));
	        String derivedTableName = "ACCESSCONTROLGROUPS";
			// The filter is optional. Without resId the query has no WHERE clause beyond the join
			// conditions.
			if(resId != null)
			{
				selQry.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceAccessControl","RESOURCEID"),resId,0));
			}
			// The derived table name is always ACCESSCONTROLGROUPS here, whatever the filter.
			SelectQuery excludeUsers = new SelectQueryImpl(new DerivedTable(derivedTableName,selQry));
			
			excludeUsers.addSelectColumn(Column.getColumn(derivedTableName,"RESOURCEID","RESOURCEID"));
			excludeUsers.addSelectColumn(Column.getColumn(derivedTableName,"RNAME","RNAME"));
			excludeUsers.addSelectColumn(Column.getColumn(derivedTableName,"GROUPNAME","GROUPNAME"));
			excludeUsers.addSelectColumn(Column.getColumn(derivedTableName,"USERNAME","USERNAME"));
			

			return excludeUsers;
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.SEVERE,"Got exception in getAccessControlExcludeGroupQuery ",ex.getMessage());
		}
		return null;
	}

	/**
	 * Lists approver users per resource. resId takes precedence, and resgrpId is used only when
	 * resId is null. With both null, every resource's approvers are returned under the XLS alias.
	 */
	public static SelectQuery getAccessControlApprovalUserQuery(String resId, String resgrpId, long loginId)
	{
		try
		{
			SelectQuery selQry = new SelectQueryImpl(new Table("Ptrx_AccessControlAdmin", "Ptrx_AccessControlAdmin"));
			selQry.addJoin(
			new Join(new Table("Ptrx_AccessControlAdmin", "Ptrx_AccessControlAdmin"), new Table("Ptrx_AccessControl", "Ptrx_AccessControl"),new Criteria(Column.getColumn("Ptrx_AccessControl","ACCESSCONTROL_ID"),
				Column.getColumn("Ptrx_AccessControlAdmin","ACCESSCONTROL_ID"),0)
				.and(new Criteria(Column.getColumn("Ptrx_AccessControl","STATUS"),true,0)),Join.INNER_JOIN));
			// The inner join drops approver rows with no AaaLogin, and it supplies USERNAME.
			selQry.addJoin(
			new Join(new Table("Ptrx_AccessControlAdmin", "Ptrx_AccessControlAdmin"), new Table("AaaLogin", "AaaLogin"),new Criteria(Column.getColumn("AaaLogin","USER_ID"),
				Column.getColumn("Ptrx_AccessControlAdmin","USER_ID"),0),Join.INNER_JOIN));
			selQry.addJoin(
			new Join(new Table("Ptrx_AccessControlAdmin", "Ptrx_AccessControlAdmin"), new Table("Ptrx_ResourceAccessControl", "Ptrx_ResourceAccessControl"),new Criteria(Column.getColumn("Ptrx_AccessControlAdmin","ACCESSCONTROL_ID"),
				Column.getColumn("Ptrx_ResourceAccessControl","ACCESSCONTROL_ID"),0),Join.INNER_JOIN));
			selQry.addJoin(
			new Join(new Table("Ptrx_AccessControlAdmin", "Ptrx_AccessControlAdmin"), new Table("Ptrx_Resource", "Ptrx_Resource"),new Criteria(Column.getColumn("Ptrx_ResourceAccessControl","RESOURCEID"),
				Column.getColumn("Ptrx_Resource","RESOURCEID"),0),Join.INNER_JOIN));
			
			selQry.addSelectColumn(Column.getColumn("Ptrx_ResourceAccessControl","RESOURCEID","RESOURCEID"));
			selQry.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCENAME","RNAME"));
			selQry.addSelectColumn(Column.getColumn("Ptrx_AccessControlAdmin","USER_ID"));
			selQry.addSelectColumn(Column.getColumn("AaaLogin","NAME","USERNAME"));
			
			// The alias is ACCESSCONTROLADMINS only when filtering by resId. Otherwise it is
			// XLSACCESSCONTROLADMINS, including when resgrpId is used.
			String derivedTableName = "XLSACCESSCONTROLADMINS";
			if(resId != null)
			{
				derivedTableName ="ACCESSCONTROLADMINS";
				selQry.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceAccessControl","RESOURCEID"),resId,0));
			}
			else if(resgrpId != null)
			{
				// The IN list is built as in getAccessControlExcludeUserQuery: the group's
				// resource ids plus the getCriGrpAccIds ids. A non-numeric resgrpId makes the
				// method return null.
				ArrayList criResList = PMPNotificationUtils.getCriGrpAccIds(loginId,Long.valueOf(resgrpId),true);
				ArrayList resList = PMPNotificationUtils.getResIdsOfGroups(Long.valueOf(resgrpId));
				resList.addAll(criResList);
				selQry.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceAccessControl","RESOURCEID"),resList.toArray(),QueryConstants.IN));
			}
			
			SelectQuery approvalUsers = new SelectQueryImpl(new DerivedTable(derivedTableName,selQry));
			approvalUsers.addSelectColumn(Column.getColumn(derivedTableName,"RESOURCEID","RESOURCEID"));
			approvalUsers.addSelectColumn(Column.getColumn(derivedTableName,"RNAME","RNAME"));
			approvalUsers.addSelectColumn(Column.getColumn(derivedTableName,"USER_ID","USER_ID"));
			approvalUsers.addSelectColumn(Column.getColumn(derivedTableName,"USERNAME","USERNAME"));
			
			return approvalUsers;
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.SEVERE,"Got exception in getAccessControlApprovalUserQuery ",ex.getMessage());
		}
		return null;	
	}
	
	/**
	 * Lists approver user groups per resource, keeping in the USERNAME string only those members
	 * who hold the AccessControl_Authorize role. The resource filter is turned on by
	 * isFilterByResourceId, not by whether resId is null.
	 */
	public static SelectQuery getAccessControlApprovalUserGroupQuery(String resId, boolean isFilterByResourceId)
	{
		try
		{
			// One Table instance is reused as the left side of every join; each join's criteria
			// name the real tables being linked.
			Table accessControlAdminGroupTable = new Table("Ptrx_AccessControlAdminGroup", "Ptrx_AccessControlAdminGroup");
			SelectQuery selQry = new SelectQueryImpl(accessControlAdminGroupTable);
			selQry.addJoin(
			new Join(accessControlAdminGroupTable, new Table("Ptrx_AccessControl", "Ptrx_AccessControl"),new Criteria(Column.getColumn("Ptrx_AccessControl","ACCESSCONTROL_ID"),
				Column.getColumn("Ptrx_AccessControlAdminGroup","ACCESSCONTROL_ID"),0)
				.and(new Criteria(Column.getColumn("Ptrx_AccessControl","STATUS"),true,0)),Join.INNER_JOIN));
			selQry.addJoin(
			new Join(accessControlAdminGroupTable, new Table("Ptrx_UserGroup", "Ptrx_UserGroup"),new Criteria(Column.getColumn("Ptrx_UserGroup","USERGROUPID"),
				Column.getColumn("Ptrx_AccessControlAdminGroup","USERGROUPID"),0),Join.INNER_JOIN));
			// Members, logins and the role chain are all LEFT joins, so a group is still listed
			// when no member holds the role.
			selQry.addJoin(
			new Join(accessControlAdminGroupTable, new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"),new Criteria(Column.getColumn("Ptrx_UserGroupMembers","USERGROUPID"),
				Column.getColumn("Ptrx_UserGroup","USERGROUPID"),0),Join.LEFT_JOIN));
			selQry.addJoin(
			new Join(accessControlAdminGroupTable, new Table("AaaLogin", "AaaLogin"),new Criteria(Column.getColumn("AaaLogin","USER_ID"),
				Column.getColumn("Ptrx_UserGroupMembers","USERID"),0),Join.LEFT_JOIN));		
			// The chain goes login, account, authorized role, implied role, role. Each step
			// matches on the one before it, so the order of these joins matters.
			selQry.addJoin(
	            new Join(accessControlAdminGroupTable, new Table("AaaAccount", "AaaAccount"),new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Column.getColumn("AaaAccount", "LOGIN_ID"), QueryConstants.EQUAL),Join.LEFT_JOIN));
	        selQry.addJoin(
	            new Join(accessControlAdminGroupTable, new Table("AaaAuthorizedRole", "AaaAuthorizedRole"),new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), QueryConstants.EQUAL),Join.LEFT_JOIN));
	        selQry.addJoin(
	            new Join(accessControlAdminGroupTable, new Table("AaaImpliedRole", "AaaImpliedRole"),new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaImpliedRole", "ROLE_ID"), QueryConstants.EQUAL),Join.LEFT_JOIN));
	        // The role name test is part of the join condition, not a WHERE clause. Other roles
	        // therefore leave AaaRole columns NULL instead of removing the member's row.
	        selQry.addJoin(
	            new Join(accessControlAdminGroupTable, new Table("AaaRole", "AaaRole"),new Criteria(Column.getColumn("AaaImpliedRole", "IMPLIEDROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), QueryConstants.EQUAL).and(new Criteria(Column.getColumn("AaaRole", "NAME"),new String[] { "AccessControl_Authorize" }, QueryConstants.IN)),Join.LEFT_JOIN));

			selQry.addJoin(
			new Join(accessControlAdminGroupTable, new Table("Ptrx_ResourceAccessControl", "Ptrx_ResourceAccessControl"),new Criteria(Column.getColumn("Ptrx_AccessControlAdminGroup","ACCESSCONTROL_ID"),
				Column.getColumn("Ptrx_ResourceAccessControl","ACCESSCONTROL_ID"),0),Join.INNER_JOIN));
			selQry.addJoin(
			new Join(accessControlAdminGroupTable, new Table("Ptrx_Resource", "Ptrx_Resource"),new Criteria(Column.getColumn("Ptrx_ResourceAccessControl","RESOURCEID"),
				Column.getColumn("Ptrx_Resource","RESOURCEID"),0),Join.INNER_JOIN));
			
			selQry.addSelectColumn(Column.getColumn("Ptrx_ResourceAccessControl","RESOURCEID","RESOURCEID"));
			selQry.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCENAME","RNAME"));
			selQry.addSelectColumn(Column.getColumn("Ptrx_UserGroup","GROUPNAME","GROUPNAME"));
			// Member name only when the member holds the authorize role, otherwise NULL
			CaseExpression cst = new CaseExpression("USERNAME");
            // MAX(ROLE_ID) over each member's role rows is non-null only if at least one implied
            // role is AccessControl_Authorize. For example, rows with roles {other, authorize}
            // give a value, while {other} gives NULL.
            Column roleIdCol = Column.getColumn("AaaRole", "ROLE_ID").maximum();
            roleIdCol.setDataType("BIGINT");
            roleIdCol.setColumnAlias("USERNAME");
            // When the maximum is NULL, the CASE yields NULL. In any other case it yields the
            // login NAME, so the CASE sits on an aggregate of the grouped rows.
            cst.addWhen(new Criteria(roleIdCol, null, QueryConstants.EQUAL), null);
            Column c = Column.getColumn("AaaLogin", "NAME");
            c.setDataType("CHAR");
            cst.elseVal(c);
            cst.setDataType("CHAR");
            selQry.addSelectColumn(cst);

			// When the flag is false, resId is ignored and every resource with an active group
			// approver is returned.
			if(isFilterByResourceId)
			{
				Criteria cri = new Criteria(Column.getColumn("Ptrx_ResourceAccessControl","RESOURCEID"), resId, QueryConstants.EQUAL);
				selQry.setCriteria(cri);
			}
			// Grouping by AaaLogin NAME gives one inner row per member, so the role maximum above
			// is worked out per member for each resource and group.
			List cols1 = new ArrayList();
			cols1.add(new GroupByColumn(Column.getColumn("Ptrx_ResourceAccessControl","RESOURCEID"), false));
			cols1.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","RESOURCENAME"), false));
			cols1.add(new GroupByColumn(Column.getColumn("Ptrx_UserGroup","GROUPNAME"), false));
			cols1.add(new GroupByColumn(Column.getColumn("AaaLogin","NAME"), false));
			selQry.setGroupByClause(new GroupByClause(cols1));
			String derivedTableName = "ACCESSCONTROLADMINS";
			// The outer query does the second stage of aggregation over the per-member rows of the
			// inner one.
			SelectQuery approvalUsers = new SelectQueryImpl(new DerivedTable(derivedTableName,selQry));
			
			approvalUsers.addSelectColumn(Column.getColumn(derivedTableName,"RESOURCEID","RESOURCEID"));
			approvalUsers.addSelectColumn(Column.getColumn(derivedTableName,"RNAME","RNAME"));
			approvalUsers.addSelectColumn(Column.getColumn(derivedTableName,"GROUPNAME","GROUPNAME"));
		
			// string_agg leaves out the NULL names of members without the role. For example, inner
			// rows a (has role) and b (no role) for group G on resource 5 produce "a". If no
			// member has the role, USERNAME is NULL.
			Column userNameAgg = Column.createFunction("string_agg",new Object[]{Column.getColumn(derivedTableName,"USERNAME"),", "});
			userNameAgg.setDataType("CHAR");
			userNameAgg.setColumnAlias("USERNAME");
			approvalUsers.addSelectColumn(userNameAgg);
			
	        // The outer grouping uses the inner aliases and drops the member name, so it collapses
	        // the per-member rows into one row per group and resource.
	        List list = new ArrayList();
			list.add(new GroupByColumn(Column.getColumn(derivedTableName,"GROUPNAME"), false));
			list.add(new GroupByColumn(Column.getColumn(derivedTableName,"RESOURCEID"), false));
			list.add(new GroupByColumn(Column.getColumn(derivedTableName,"RNAME"), false));
 			approvalUsers.setGroupByClause(new GroupByClause(list));
			return approvalUsers;
		}
		catch(Exception ex)
		{
			// Errors are logged with only their message, and the method then returns null.
			LOGGER.log(Level.SEVERE,"Got exception in getAccessControlApprovalUserGroupQuery ",ex.getMessage());
		}
		return null;	
	}
}
