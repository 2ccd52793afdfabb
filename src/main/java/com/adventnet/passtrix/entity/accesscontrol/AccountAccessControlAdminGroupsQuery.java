/*
 * Builds a query that lists, for one account, each user group that administers the account's
 * active access controls, with the names of that group's members who hold the
 * AccessControl_Authorize role. The inner query starts at Ptrx_AccessControlAdminGroup and joins
 * the active access control, the user group and its members. It then follows each member through
 * login, account, authorized and implied roles to AaaRole, and separately follows the access
 * control to the account and its resource. A CASE column yields each member's login name, or null
 * when the member holds no matching role. The outer query wraps this as ACCESSCONTROLADMINS and
 * joins the names per group with string_agg.
 */
package com.adventnet.passtrix.entity.accesscontrol;

import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountAccessControlAdminGroupsQuery {
	
    private static final Logger LOGGER = Logger.getLogger(AccountAccessControlAdminGroupsQuery.class.getName());

    /**
     * Filters on Ptrx_AccountAccessControl.ACCOUNTID equal to accountId. Returns null if building
     * the query throws, logging only the exception message, so callers must handle a null result.
     */
    public static SelectQuery getQuery(long accountId) {
        try {
        	
            Table accessControlAdminGroup = new Table("Ptrx_AccessControlAdminGroup", "Ptrx_AccessControlAdminGroup");
            SelectQuery sq1 = new SelectQueryImpl(accessControlAdminGroup);

            // The STATUS test is part of the join condition, so admin groups are only linked to
            // access controls whose STATUS equals true.
            sq1.addJoin(new Join(accessControlAdminGroup, new Table("Ptrx_AccessControl", "Ptrx_AccessControl"), 
            		new Criteria(Column.getColumn("Ptrx_AccessControl", "ACCESSCONTROL_ID"), 
            				Column.getColumn("Ptrx_AccessControlAdminGroup", "ACCESSCONTROL_ID"), 0)
	    					.and(new Criteria(Column.getColumn("Ptrx_AccessControl", "STATUS"), true, 0)),
	    			2));
                        
            sq1.addJoin(new Join(accessControlAdminGroup, new Table("Ptrx_UserGroup", "Ptrx_UserGroup"), 
            		new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), Column.getColumn("Ptrx_AccessControlAdminGroup", "USERGROUPID"), 0),
            		2));

            // The joins from group members through to AaaRole follow each member to their login,
            // AAA account, authorized roles and the roles those imply. One member can produce
            // several rows here, one per role path, and the MAX in the CASE expression folds these
            // back into one value per member.
            sq1.addJoin(new Join(accessControlAdminGroup, new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), 
            		new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), 0),
            		1));

            sq1.addJoin(new Join(accessControlAdminGroup, new Table("AaaLogin", "AaaLogin"), 
            		new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_UserGroupMembers", "USERID"), 0), 
            		1));
            
            sq1.addJoin(new Join(accessControlAdminGroup, new Table("AaaAccount", "AaaAccount"), 
            		new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), Column.getColumn("AaaAccount", "LOGIN_ID"), 0), 
            		1));
            
            sq1.addJoin(new Join(accessControlAdminGroup, new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), 
            		new Criteria(Column.getColumn("AaaAccount", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 
            		1));
            
            sq1.addJoin(new Join(accessControlAdminGroup, new Table("AaaImpliedRole", "AaaImpliedRole"), 
            		new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaImpliedRole", "ROLE_ID"), 0), 
            		1));

            // The role-name test sits in this join's condition rather than in the query criteria.
            // It therefore decides which AaaRole row matches a role path, not which result rows
            // are kept. A member with no AccessControl_Authorize path ends up with a null
            // AaaRole.ROLE_ID, which the CASE expression below tests.
            sq1.addJoin(new Join(accessControlAdminGroup, new Table("AaaRole", "AaaRole"), 
            		new Criteria(Column.getColumn("AaaImpliedRole", "IMPLIEDROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0)
            					.and(new Criteria(Column.getColumn("AaaRole", "NAME"), new String[] { "AccessControl_Authorize" },8)),
            		1));
            
            // The account link comes from the admin group's ACCESSCONTROL_ID, not from the
            // members, so every member row of a group repeats the same account and resource.
            sq1.addJoin(new Join(accessControlAdminGroup, new Table("Ptrx_AccountAccessControl", "Ptrx_AccountAccessControl"), 
            		new Criteria(Column.getColumn("Ptrx_AccessControlAdminGroup", "ACCESSCONTROL_ID"), Column.getColumn("Ptrx_AccountAccessControl", "ACCESSCONTROL_ID"), 0),
            		2));
            
            sq1.addJoin(new Join(accessControlAdminGroup, new Table("Ptrx_Account", "Ptrx_Account"), 
            		new Criteria(Column.getColumn("Ptrx_AccountAccessControl", "ACCOUNTID"), Column.getColumn("Ptrx_Account", "ACCOUNTID"), 0), 
            		2));
            
            sq1.addJoin(new Join(accessControlAdminGroup, new Table("Ptrx_Resource", "Ptrx_Resource"), 
            		new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0),
            		2));

            sq1.addSelectColumn(Column.getColumn("Ptrx_AccountAccessControl", "ACCOUNTID" , "ACCOUNTID"));
            sq1.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME" , "ACCOUNTNAME"));
            sq1.addSelectColumn(Column.getColumn("Ptrx_Resource","RESOURCENAME", "RNAME"));
            sq1.addSelectColumn(Column.getColumn("Ptrx_UserGroup","GROUPNAME", "GROUPNAME"));
            
            // Members without the authorize role get a null user name
            CaseExpression user_name = new CaseExpression("USERNAME");
            // MAX over AaaRole.ROLE_ID is null only when none of a member's rows matched the role.
            // For example, alice has two authorized roles, one of which implies
            // AccessControl_Authorize, so her MAX is non-null and USERNAME is "alice". Bob has no
            // such path, so his MAX is null and USERNAME is null.
            Column userIDCol = Column.getColumn("AaaRole","ROLE_ID").maximum();
            userIDCol.setDataType("BIGINT");
            userIDCol.setColumnAlias("USERNAME");
            // The data types are set to CHAR on both the else value and the CASE itself so the
            // result column has a single character type, whichever branch is taken.
            user_name.addWhen(new Criteria(userIDCol, null, 0), null);
            Column loginnameCol = Column.getColumn("AaaLogin", "NAME");
            loginnameCol.setDataType("CHAR");
            user_name.elseVal(loginnameCol);
            user_name.setDataType("CHAR");
            sq1.addSelectColumn(user_name);
            
            sq1.setCriteria(new Criteria (Column.getColumn("Ptrx_AccountAccessControl", "ACCOUNTID") , accountId, 0));

            // AaaLogin.NAME is in the grouping, so each member gets their own inner row per group
            // and account. This also lets the CASE return the ungrouped login name next to the
            // aggregate MAX.
            List grCols = new ArrayList();
            grCols.add(new GroupByColumn(Column.getColumn("Ptrx_AccountAccessControl", "ACCOUNTID"), false));
            grCols.add(new GroupByColumn(Column.getColumn("Ptrx_Account","LOGINNAME"), false));
            grCols.add(new GroupByColumn(Column.getColumn("Ptrx_Resource","RESOURCENAME"), false));
            grCols.add(new GroupByColumn(Column.getColumn("Ptrx_UserGroup","GROUPNAME"), false));
            grCols.add(new GroupByColumn(Column.getColumn("AaaLogin", "NAME"), false));
            
            sq1.setGroupByClause(new GroupByClause(grCols));

            final String TABLE_ALIAS_NAME = "ACCESSCONTROLADMINS";
            SelectQueryImpl derivedTableQuery = new SelectQueryImpl(new DerivedTable(TABLE_ALIAS_NAME, sq1));

            // string_agg joins the USERNAME values of one group with ", ". Like other SQL
            // aggregates it skips nulls, so inner rows (account 10, "Ops", "alice"), (10, "Ops",
            // null) and (10, "Ops", "carol") give "alice, carol". If every member's name is null,
            // the result is null. No ordering is set, so name order is left to the database.
            Column usernameCol = Column.createFunction("string_agg", new Object[] { Column.getColumn(TABLE_ALIAS_NAME, "USERNAME"), ", " });
            usernameCol.setDataType("CHAR");
            usernameCol.setColumnAlias("USERNAME");
            derivedTableQuery.addSelectColumn(usernameCol);
            derivedTableQuery.addSelectColumn(Column.getColumn(TABLE_ALIAS_NAME, "ACCOUNTID", "ACCOUNTID"));
            derivedTableQuery.addSelectColumn(Column.getColumn(TABLE_ALIAS_NAME, "ACCOUNTNAME", "ACCOUNTNAME"));
            derivedTableQuery.addSelectColumn(Column.getColumn(TABLE_ALIAS_NAME, "RNAME", "RNAME"));
            derivedTableQuery.addSelectColumn(Column.getColumn(TABLE_ALIAS_NAME, "GROUPNAME", "GROUPNAME"));
            
            // The outer grouping keeps one row per user group, account, account name and resource.
            // USERNAME is left out of the grouping so that it is aggregated instead.
            List grCols2 = new ArrayList();
            grCols2.add(new GroupByColumn(Column.getColumn(TABLE_ALIAS_NAME, "GROUPNAME", "GROUPNAME"), false));
            grCols2.add(new GroupByColumn(Column.getColumn(TABLE_ALIAS_NAME, "ACCOUNTID", "ACCOUNTID"), false));
            grCols2.add(new GroupByColumn(Column.getColumn(TABLE_ALIAS_NAME, "ACCOUNTNAME", "ACCOUNTNAME"), false));
            grCols2.add(new GroupByColumn(Column.getColumn(TABLE_ALIAS_NAME, "RNAME", "RNAME"), false));
            derivedTableQuery.setGroupByClause(new GroupByClause(grCols2));
            
            return derivedTableQuery;
        } catch (final Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception occurred at getQuery(): ", exception.getMessage());
            return null;
        }
    }
}
