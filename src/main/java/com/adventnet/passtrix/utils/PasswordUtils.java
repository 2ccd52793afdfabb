/*
 * Answers whether a user may view or reset a stored password, and keeps small per-user settings
 * and lists tied to passwords. The access checks take one of two routes. Some ask
 * AuthorizationUtil about an access level on the account. Others build a select query that joins a
 * sharing table through resources and accounts down to Ptrx_PassBasedAuthen, and treat any
 * returned row as a grant. isPasswordOwner(Long, PMPConstants) tries eight of these paths in turn.
 * Most checks take the user from PMPConstants, fall back to the logged-in user, and turn
 * exceptions into false. Timeout settings are Ptrx_Configuration rows keyed per organisation;
 * favourite and recent lists are user/account rows.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPConstants;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PasswordViewHandler;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds static helpers only, so callers share no instance state; LOG is the only field.
 */
public class PasswordUtils {

    /**
     * Used by the few methods that log through java.util.logging; most of the other methods print
     * stack traces instead.
     */
    private static final Logger LOG = Logger.getLogger(PasswordUtils.class.getName());

    /**
     * Allows a reset when AuthorizationUtil reports "readwrite" access for userId on the account
     * that ResourceUtils.getAccountId derives from passwdid. Any exception, from either the lookup
     * or the check, is logged and answered with false. So despite the throws clause, callers see a
     * denial rather than an error.
     */
    public static Boolean isPasswordResetAllowed(Long passwdid,Long userId) throws Exception {
        try
        {
            Long accId = ResourceUtils.getAccountId(passwdid);
            return AuthorizationUtil.isAccountAccessible(userId, "readwrite", accId);
        }
        catch(Exception exp)
        {
            LOG.log(Level.SEVERE, "Exception in isPasswordOwner {0}", exp.getMessage());
        }
        return false;

    }

    /**
     * Applies a two-stage test. First the user must pass the read-only ownership check. Then the
     * user must appear among the account's shared users with an access type other than "readonly".
     * isAccountId tells whether id is already an account id or a password id that still has to be
     * mapped. Exceptions raised in the second stage propagate to the caller.
     */
    public static Boolean isPasswordResetAllowed(Long id, Long userId, boolean isAccountId) throws Exception {
        // The ternary picks the overload. A password id goes through the two-argument form, which
        // maps it to its account, while an account id goes straight to the three-argument form.
        if(isAccountId == true ? isPasswordOwner(id, userId, true) : isPasswordOwner(id, userId)) {
            // Uses the same switch as the line above, so the shared-user lookup below always
            // receives an account id whichever kind of id came in.
            long accountId = isAccountId == true ? id : ResourceUtils.getAccountId(id);

            // The returned table is flat, with one set of indexed keys per shared user rather than
            // nested records.
            Hashtable sharedList = PMPReportUtils.getAccountSharedUserIdsWithAccess(accountId);
            // Dividing the size by 3 reads the table as three entries per shared user, of which
            // USERID<i> and ACCTYPE<i> are used here. For example, 9 entries make i run from 0 to
            // 2.
            int userListSize = sharedList.size()/3;
            // Collects the distinct user ids whose share type is not read-only. The contains guard
            // keeps duplicates out of the list.
            ArrayList<Long> userList = new ArrayList();

            for (int i=0; i<userListSize; i++) {
                Long uId = (Long)sharedList.get("USERID"+i);
                String accType = (String)sharedList.get("ACCTYPE"+i);
                // Drops read-only shares. For example, entries (7, readonly), (7, readwrite) and
                // (9, readonly) leave userList as [7], so user 9 is refused a reset even though it
                // passed the ownership test.
                if (!accType.equals("readonly") && !userList.contains(uId)) {
                    userList.add(uId);
                }
            }
            // The given user must be in the write-capable list. Passing the read-only ownership
            // test alone is not enough to return true.
            if (userList.contains(userId)) {
                return true;
            }
        }
        return false;

    }

    /**
     * Resolves the user from the request with PersistenceHandler.getUserId, then delegates to the
     * id-based check. Any failure, including failing to resolve the user, prints the trace and
     * answers false.
     */
    public static Boolean isPasswordOwner(Long passwdid,HttpServletRequest request)
    {
        try
        {
            Long userId = PersistenceHandler.getUserId(request);
            return isPasswordOwner(passwdid, userId);
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
            return false;
        }
    }

    /**
     * Treats the id as a password id, so it is mapped to its account before the access check.
     */
    public static Boolean isPasswordOwner(Long passwdid,Long userId)
    {
        return isPasswordOwner(passwdid, userId, false);
    }

    /**
     * Sets the bar at "readonly" access on the account, so any grant at least that strong counts
     * as ownership here. Exceptions are printed and yield false.
     */
    public static Boolean isPasswordOwner(Long id,Long userId, boolean isAccountId)
    {
        try
        {
            // When isAccountId is false, id is taken as a password id and mapped to its account
            // first.
            Long accId = isAccountId == true ? id : ResourceUtils.getAccountId(id);
            return AuthorizationUtil.isAccountAccessible(userId, "readonly", accId);
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
        return false;
    }

    /**
     * Gives exactly the same answer as isPasswordOwner(passwdid, request) and adds no rule of its
     * own.
     */
    public static Boolean isSQLPasswordOwner(Long passwdid,HttpServletRequest request)
    {
        return isPasswordOwner(passwdid,request);
    }

    /**
     * Passes a freshly built PMPConstants, so the user id and reset status left by its constructor
     * decide the check. A null user id makes each path fall back to the logged-in user.
     */
    public static Boolean isPasswordOwner(Long passwdid)
    {
        PMPConstants pmpConst = new PMPConstants();
        return isPasswordOwner(passwdid,pmpConst);
    }

    /**
     * Tries eight sharing paths and returns true at the first that grants. Because any single
     * grant suffices, the order only affects how many queries run; a denial costs all eight. Each
     * path catches its own exceptions, so a failing path reads as false and the chain carries on.
     */
    public static Boolean isPasswordOwner(Long passwdid,PMPConstants pmpConst)
    {
        if(isAccountOwned(passwdid, pmpConst) == true)
            return true;
        else if(isResourceShared(passwdid, pmpConst) == true)
            return true;
        else if(isAccountShared(passwdid, pmpConst) == true)
            return true;
        else if(isResGroupShared(passwdid, pmpConst) == true)
            return true;
        else if(isResourceUGShared(passwdid, pmpConst) == true)
            return true;
        else if(isAccountUGShared(passwdid, pmpConst) == true)
            return true;
        else if(isResGrpUGShared(passwdid, pmpConst) == true)
            return true;
        else if(isCriGrpShared(passwdid, pmpConst) == true)
            return true;
        else
           return false;
    }

    /**
     * Checks direct ownership by joining Ptrx_Owner through the resource and its accounts to
     * Ptrx_PassBasedAuthen. Unlike the sharing paths, this one never reads the reset status, so an
     * owner passes for both viewing and reset.
     */
    public static Boolean isAccountOwned(Long passwdid, PMPConstants pmpConst)
    {
        try
        {
            Long userId = null;

            // A user id on pmpConst takes precedence; otherwise the logged-in user from
            // PasstrixliteUtil is checked. The same choice recurs in each sharing check below.
            if(pmpConst.getUserId() != null)
                userId =  pmpConst.getUserId();
            else
                userId =  PasstrixliteUtil.getUserId();

            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_Owner"));
            Column column = new Column("Ptrx_Owner","*");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_Resource","RESOURCEID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_Account","ACCOUNTID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_Account","RESOURCEID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_Account","PASSWDID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_PassBasedAuthen","PASSWDID");
            queryImpl.addSelectColumn(column);
            // Uses inner joins throughout, so a resource with no accounts, or an account with no
            // Ptrx_PassBasedAuthen row, yields no rows and therefore no grant.
            Join join = new Join("Ptrx_Owner", "Ptrx_Resource", new String[]{"RESOURCEID"},new String[]{"RESOURCEID"}, Join.INNER_JOIN);
            queryImpl.addJoin(join);
            join = new Join("Ptrx_Resource","Ptrx_Account",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},Join.INNER_JOIN);
            queryImpl.addJoin(join);
            // Pairs Ptrx_Account.ACCOUNTID with Ptrx_PassBasedAuthen.PASSWDID. As a result, the
            // passwdid criterion below selects the account whose ACCOUNTID has that same value.
            join = new Join("Ptrx_Account", "Ptrx_PassBasedAuthen", new String[]{"ACCOUNTID"}, new String[]{"PASSWDID"}, Join.INNER_JOIN);
            queryImpl.addJoin(join);
            Criteria criteria = new Criteria(new Column("Ptrx_Owner","USERID"),userId,QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(new Column("Ptrx_PassBasedAuthen","PASSWDID"),passwdid,QueryConstants.EQUAL));
            queryImpl.setCriteria(criteria);
            // The result only holds rows that match both the user and the password criteria.
            // Having the Ptrx_PassBasedAuthen table present is therefore the grant, and no row
            // count is needed.
            DataObject dataObj = PersistenceHandler.persistence.get(queryImpl);
            if(dataObj.containsTable("Ptrx_PassBasedAuthen"))
                return true;
                else
                return false;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks a direct share of the whole resource. It looks for a Ptrx_ResourceUser row naming the
     * user as SHAREDUSERID, then joins through the resource's accounts to the password.
     */
    public static Boolean isResourceShared(Long passwdid, PMPConstants pmpConst)
    {
        try
        {
            Long userId = null;
            if(pmpConst.getUserId() != null)
                userId =  pmpConst.getUserId();
            else
                userId =  PasstrixliteUtil.getUserId();
            // When the reset status is true, the check asks whether the user may change the
            // password, not merely see it.
            boolean isResetAllowed = pmpConst.getResetStatus();

            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_ResourceUser"));
            Column column = new Column("Ptrx_ResourceUser","*");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_Resource","RESOURCEID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_Account","ACCOUNTID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_Account","RESOURCEID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_Account","PASSWDID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_PassBasedAuthen","PASSWDID");
            queryImpl.addSelectColumn(column);
            Join join = new Join("Ptrx_ResourceUser", "Ptrx_Resource", new String[]{"RESOURCEID"},new String[]{"RESOURCEID"}, Join.INNER_JOIN);
            queryImpl.addJoin(join);
            join = new Join("Ptrx_Resource","Ptrx_Account",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},Join.INNER_JOIN);
            queryImpl.addJoin(join);
            join = new Join("Ptrx_Account", "Ptrx_PassBasedAuthen", new String[]{"ACCOUNTID"}, new String[]{"PASSWDID"}, Join.INNER_JOIN);
            queryImpl.addJoin(join);
            Criteria criteria = new Criteria(new Column("Ptrx_ResourceUser","SHAREDUSERID"),userId,QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(new Column("Ptrx_PassBasedAuthen","PASSWDID"),passwdid,QueryConstants.EQUAL));
            // Under a reset check, read-only shares are excluded. For example, a share with
            // ACCESSTYPE "readonly" returns true when the reset status is false and false when it
            // is true.
            if(isResetAllowed)
                criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceUser","ACCESSTYPE"),"readonly",QueryConstants.NOT_EQUAL));
            queryImpl.setCriteria(criteria);
            DataObject dataObj = PersistenceHandler.persistence.get(queryImpl);
            if(dataObj.containsTable("Ptrx_PassBasedAuthen"))
                return true;
            else
                return false;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks a share of the single account through Ptrx_AccountUser. It needs no resource join
     * because the share row already names the account.
     */
    public static Boolean isAccountShared(Long passwdid, PMPConstants pmpConst)
    {
        try
        {
            Long userId = null;
            if(pmpConst.getUserId() != null)
                userId =  pmpConst.getUserId();
            else
                userId =  PasstrixliteUtil.getUserId();
            boolean isResetAllowed = pmpConst.getResetStatus();

            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_AccountUser"));
            Column column = new Column("Ptrx_AccountUser","*");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_Account","ACCOUNTID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_Account","RESOURCEID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_Account","PASSWDID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_PassBasedAuthen","PASSWDID");
            queryImpl.addSelectColumn(column);
            Join join = new Join("Ptrx_AccountUser", "Ptrx_Account", new String[]{"ACCOUNTID"}, new String[]{"ACCOUNTID"}, Join.INNER_JOIN);
            queryImpl.addJoin(join);
            join = new Join("Ptrx_Account", "Ptrx_PassBasedAuthen", new String[]{"ACCOUNTID"}, new String[]{"PASSWDID"}, Join.INNER_JOIN);
            queryImpl.addJoin(join);
            Criteria criteria = new Criteria(new Column("Ptrx_AccountUser","SHAREDUSERID"),userId,QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(new Column("Ptrx_PassBasedAuthen","PASSWDID"),passwdid,QueryConstants.EQUAL));
            // Applies the same rule as the resource share: under a reset check, only a
            // non-read-only account share grants.
            if(isResetAllowed)
                criteria = criteria.and(new Criteria(new Column("Ptrx_AccountUser","ACCESSTYPE"),"readonly",QueryConstants.NOT_EQUAL));
            queryImpl.setCriteria(criteria);
            DataObject dataObj = PersistenceHandler.persistence.get(queryImpl);
            if(dataObj.containsTable("Ptrx_PassBasedAuthen"))
                return true;
            else
                return false;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks a share of a resource group. Ptrx_ResGrpUser names the user for a group, and the
     * group's member resources lead to their accounts.
     */
    public static Boolean isResGroupShared(Long passwdid,PMPConstants pmpConst)
    {
        try
        {
            Long userId = null;
            if(pmpConst.getUserId() != null)
                userId =  pmpConst.getUserId();
            else
                userId =  PasstrixliteUtil.getUserId();

            boolean isResetAllowed = pmpConst.getResetStatus();

            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_ResourceGroupMembers"));
            Column column = new Column("Ptrx_ResourceGroupMembers","*");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_ResGrpUser","*");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_Resource","RESOURCEID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_Account","ACCOUNTID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_Account","RESOURCEID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_Account","PASSWDID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_PassBasedAuthen","PASSWDID");
            queryImpl.addSelectColumn(column);
            // These two joins both start from the group-members table. One ties it to the group's
            // share row and the other to each member resource, so the share row and the resource
            // must refer to the same GROUPID.
            Join join = new Join("Ptrx_ResourceGroupMembers", "Ptrx_ResGrpUser", new String[]{"GROUPID"}, new String[]{"GROUPID"}, Join.INNER_JOIN);
            queryImpl.addJoin(join);
            join = new Join("Ptrx_ResourceGroupMembers", "Ptrx_Resource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.INNER_JOIN);
            queryImpl.addJoin(join);
            join = new Join("Ptrx_Resource","Ptrx_Account",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},Join.INNER_JOIN);
            queryImpl.addJoin(join);
            join = new Join("Ptrx_Account", "Ptrx_PassBasedAuthen", new String[]{"ACCOUNTID"}, new String[]{"PASSWDID"}, Join.INNER_JOIN);
            queryImpl.addJoin(join);

            Criteria criteria = new Criteria(new Column("Ptrx_ResGrpUser","SHAREDUSERID"),userId,QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(new Column("Ptrx_PassBasedAuthen","PASSWDID"),passwdid,QueryConstants.EQUAL));
            // Takes ACCESSTYPE from the group share row. The kind of share on an individual member
            // resource plays no part in this path.
            if(isResetAllowed)
                criteria = criteria.and(new Criteria(new Column("Ptrx_ResGrpUser","ACCESSTYPE"),"readonly",QueryConstants.NOT_EQUAL));
            queryImpl.setCriteria(criteria);
            DataObject dataObj = PersistenceHandler.persistence.get(queryImpl);
            if(dataObj.containsTable("Ptrx_PassBasedAuthen"))
                return true;
            else
                return false;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks a resource shared with a user group the user belongs to. The join chain runs
     * membership, then group, then Ptrx_ResUserGroup, then resource, then account, then password.
     */
    public static Boolean isResourceUGShared(Long passwdid, PMPConstants pmpConst)
    {
        try
        {
            Long userId = null;
            if(pmpConst.getUserId() != null)
            {
                userId =  pmpConst.getUserId();
            }
            else
            {
                userId =  PasstrixliteUtil.getUserId();
            }

            SelectQueryImpl queryImpl = new SelectQueryImpl ( new Table ( "Ptrx_UserGroupMembers" ) );
            Column column = new Column ( "Ptrx_UserGroupMembers" , "*" );
            queryImpl.addSelectColumn(column);
            column = new Column ( "Ptrx_UserGroup" , "*" );
            queryImpl.addSelectColumn(column);
            column = new Column ( "Ptrx_ResUserGroup" , "*" );
            queryImpl.addSelectColumn(column);
            column = new Column ( "Ptrx_Resource" , "RESOURCEID" );
            queryImpl.addSelectColumn(column);
            column = new Column ( "Ptrx_Account" , "ACCOUNTID" );
            queryImpl.addSelectColumn(column);
            column = new Column ( "Ptrx_Account" , "RESOURCEID" );
            queryImpl.addSelectColumn(column);
            column = new Column ( "Ptrx_Account" , "PASSWDID" );
            queryImpl.addSelectColumn(column);
            column = new Column ( "Ptrx_PassBasedAuthen" , "PASSWDID" );
            queryImpl.addSelectColumn(column);
            Join join = new Join ("Ptrx_UserGroupMembers", "Ptrx_UserGroup", new String []{"USERGROUPID"}, new String []{"USERGROUPID"}, Join.INNER_JOIN);
            queryImpl.addJoin(join);
            join = new Join ("Ptrx_UserGroup", "Ptrx_ResUserGroup", new String []{"USERGROUPID"}, new String []{"USERGROUPID"}, Join.INNER_JOIN);
            queryImpl.addJoin(join);
            join = new Join ("Ptrx_ResUserGroup", "Ptrx_Resource", new String []{"RESOURCEID"}, new String []{"RESOURCEID"}, Join.INNER_JOIN);
            queryImpl.addJoin(join);
            join = new Join ("Ptrx_Resource","Ptrx_Account",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},Join.INNER_JOIN);
            queryImpl.addJoin(join);
            join = new Join("Ptrx_Account", "Ptrx_PassBasedAuthen", new String[]{"ACCOUNTID"}, new String[]{"PASSWDID"}, Join.INNER_JOIN);
            queryImpl.addJoin(join);

            // Filters on the membership table's USERID, because in this path the user holds the
            // grant only through group membership.
            Criteria criteria = new Criteria(new Column("Ptrx_UserGroupMembers","USERID"),userId,QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(new Column("Ptrx_PassBasedAuthen","PASSWDID"),passwdid,QueryConstants.EQUAL));
            // Reads the reset status after the base criteria are built. This order is harmless,
            // because the criteria only take effect at setCriteria.
            boolean isResetAllowed = pmpConst.getResetStatus();
            if(isResetAllowed)
                criteria = criteria.and(new Criteria(new Column("Ptrx_ResUserGroup","ACCESSTYPE"),"readonly",QueryConstants.NOT_EQUAL));
            queryImpl.setCriteria(criteria);
            DataObject dataObj = PersistenceHandler.persistence.get(queryImpl);
            if(dataObj.containsTable("Ptrx_PassBasedAuthen"))
                return true;
            else
                return false;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks an account shared with one of the user's user groups through Ptrx_AccountUserGroup,
     * joined directly to the account.
     */
    public static Boolean isAccountUGShared(Long passwdid, PMPConstants pmpConst)
    {
        try
        {
            Long userId = null;
            if(pmpConst.getUserId() != null)
            {
                userId =  pmpConst.getUserId();
            }
            else
            {
                userId =  PasstrixliteUtil.getUserId();
            }

            SelectQueryImpl queryImpl = new SelectQueryImpl ( new Table ( "Ptrx_UserGroupMembers" ) );
            Column column = new Column ( "Ptrx_UserGroupMembers" , "*" );
            queryImpl.addSelectColumn(column);
            column = new Column ( "Ptrx_UserGroup" , "*" );
            queryImpl.addSelectColumn(column);
            column = new Column ( "Ptrx_AccountUserGroup" , "*" );
            queryImpl.addSelectColumn(column);
            column = new Column ( "Ptrx_Account" , "ACCOUNTID" );
            queryImpl.addSelectColumn(column);
            column = new Column ( "Ptrx_Account" , "RESOURCEID" );
            queryImpl.addSelectColumn(column);
            column = new Column ( "Ptrx_Account" , "PASSWDID" );
            queryImpl.addSelectColumn(column);
            column = new Column ( "Ptrx_PassBasedAuthen" , "PASSWDID" );
            queryImpl.addSelectColumn(column);
            Join join = new Join ("Ptrx_UserGroupMembers", "Ptrx_UserGroup", new String []{"USERGROUPID"}, new String []{"USERGROUPID"}, Join.INNER_JOIN);
            queryImpl.addJoin(join);
            join = new Join ("Ptrx_UserGroup", "Ptrx_AccountUserGroup", new String []{"USERGROUPID"}, new String []{"USERGROUPID"}, Join.INNER_JOIN);
            queryImpl.addJoin(join);
            join = new Join ("Ptrx_AccountUserGroup", "Ptrx_Account", new String []{"ACCOUNTID"}, new String []{"ACCOUNTID"}, Join.INNER_JOIN);
            queryImpl.addJoin(join);
            join = new Join("Ptrx_Account", "Ptrx_PassBasedAuthen", new String[]{"ACCOUNTID"}, new String[]{"PASSWDID"}, Join.INNER_JOIN);
            queryImpl.addJoin(join);

            Criteria criteria = new Criteria(new Column("Ptrx_UserGroupMembers","USERID"),userId,QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(new Column("Ptrx_PassBasedAuthen","PASSWDID"),passwdid,QueryConstants.EQUAL));
            boolean isResetAllowed = pmpConst.getResetStatus();
            // Under a reset check, a read-only share of the account to the group does not grant.
            if(isResetAllowed)
                criteria = criteria.and(new Criteria(new Column("Ptrx_AccountUserGroup","ACCESSTYPE"),"readonly",QueryConstants.NOT_EQUAL));
            queryImpl.setCriteria(criteria);
            DataObject dataObj = PersistenceHandler.persistence.get(queryImpl);
            if(dataObj.containsTable("Ptrx_PassBasedAuthen"))
                return true;
            else
                return false;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks a resource group shared with one of the user's user groups. This path has the longest
     * join chain of the eight.
     */
    public static Boolean isResGrpUGShared(Long passwdid,PMPConstants pmpConst)
     {
        try
        {
            Long userId = null;
            if(pmpConst.getUserId() != null)
            {
                userId =  pmpConst.getUserId();
            }
            else
            {
                userId =  PasstrixliteUtil.getUserId();
            }

            SelectQueryImpl queryImpl = new SelectQueryImpl ( new Table ( "Ptrx_UserGroupMembers" ) );
            Column column = new Column ( "Ptrx_UserGroupMembers" , "*" );
            queryImpl.addSelectColumn(column);
            column = new Column ( "Ptrx_ResGrpUserGroup" , "*" );
            queryImpl.addSelectColumn(column);
            column = new Column ( "Ptrx_ResourceGroupMembers" , "*" );
            queryImpl.addSelectColumn(column);
            column = new Column ( "Ptrx_Resource" , "RESOURCEID" );
            queryImpl.addSelectColumn(column);
            column = new Column ( "Ptrx_Account" , "ACCOUNTID" );
            queryImpl.addSelectColumn(column);
            column = new Column ( "Ptrx_Account" , "RESOURCEID" );
            queryImpl.addSelectColumn(column);
            column = new Column ( "Ptrx_Account" , "PASSWDID" );
            queryImpl.addSelectColumn(column);
            column = new Column ( "Ptrx_PassBasedAuthen" , "PASSWDID" );
            queryImpl.addSelectColumn(column);

            Join join = new Join ("Ptrx_UserGroupMembers", "Ptrx_ResGrpUserGroup", new String []{"USERGROUPID"}, new String []{"USERGROUPID"}, Join.INNER_JOIN);
            queryImpl.addJoin(join);
            // Links the user-group grant to the resource group's members by GROUPID, then follows
            // each member resource to its accounts.
            join = new Join ("Ptrx_ResGrpUserGroup", "Ptrx_ResourceGroupMembers", new String []{"GROUPID"}, new String []{"GROUPID"}, Join.INNER_JOIN);
            queryImpl.addJoin(join);
            join = new Join ("Ptrx_ResourceGroupMembers", "Ptrx_Resource", new String []{"RESOURCEID"}, new String []{"RESOURCEID"}, Join.INNER_JOIN);
            queryImpl.addJoin(join);
            join = new Join ("Ptrx_Resource","Ptrx_Account",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},Join.INNER_JOIN);
            queryImpl.addJoin(join);
            join = new Join("Ptrx_Account", "Ptrx_PassBasedAuthen", new String[]{"ACCOUNTID"}, new String[]{"PASSWDID"}, Join.INNER_JOIN);
            queryImpl.addJoin(join);

            Criteria criteria = new Criteria(new Column("Ptrx_UserGroupMembers","USERID"),userId,QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(new Column("Ptrx_PassBasedAuthen","PASSWDID"),passwdid,QueryConstants.EQUAL));

            boolean isResetAllowed = pmpConst.getResetStatus();
            // Takes ACCESSTYPE from the user-group-to-resource-group grant row.
            if(isResetAllowed)
                criteria = criteria.and(new Criteria(new Column("Ptrx_ResGrpUserGroup","ACCESSTYPE"),"readonly",QueryConstants.NOT_EQUAL));
            queryImpl.setCriteria(criteria);

            DataObject dataObj = PersistenceHandler.persistence.get(queryImpl);
            if(dataObj.containsTable("Ptrx_PassBasedAuthen"))
                return true;
            else
                return false;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Matches by user name rather than id. It tests whether the name appears in the lists
     * PMPReportUtils.getAccountSharedUsers returns for three access types on the account and its
     * resource.
     */
    public static Boolean isCriGrpShared(Long passwdid,PMPConstants pmpConst)
    {
        try
        {
            String userName = null;
            // Maps the user id on pmpConst to a name. Without an id, it uses the login name
            // instead.
            if(pmpConst.getUserId() != null)
            {
                userName = PMPUtils.getUserName(pmpConst.getUserId());
            }
            else
            {
                userName = PasstrixliteUtil.getLoginName();
            }
            // A null name skips all lookups and answers false.
            if(userName!=null)
            {
                // Maps the password id to an account, then the account to a resource id, which the
                // sharing lookups need alongside the account.
                long accountId = ResourceUtils.getAccountId(passwdid);
                long resourceId = PMPNotificationUtils.getResourceId(accountId);
                // Fetches all three lists before any test, so every call with a name costs three
                // lookups even when the first list would match.
                ArrayList readOnlyUsers = PMPReportUtils.getAccountSharedUsers(accountId, resourceId, "readonly", true);
                ArrayList readWriteUsers = PMPReportUtils.getAccountSharedUsers(accountId, resourceId, "readwrite", true);
                ArrayList completeUsers = PMPReportUtils.getAccountSharedUsers(accountId, resourceId, "complete", true);
                boolean isResetAllowed = pmpConst.getResetStatus();

                // Read-only membership grants only when this is not a reset check. For example,
                // with the reset status true and the name only in readOnlyUsers, the method falls
                // through to false.
                if(!isResetAllowed && readOnlyUsers.contains(userName))
                    return true;
                // Membership in "readwrite" or "complete" grants whether or not this is a reset
                // check.
                if(readWriteUsers.contains(userName))
                    return true;
                if(completeUsers.contains(userName))
                    return true;
            }
            return false;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Runs a prebuilt SQL string from PasswordViewHandler.getResGrpUserGroupQuery for the
     * user-group and resource-group path. The user always comes from the login name, whatever user
     * id pmpConst holds.
     */
    public static Boolean isCriGrpUGShared(Long passwdid,PMPConstants pmpConst)
    {
        try
        {
            String userName = PasstrixliteUtil.getLoginName();
            // Converts the login name to an id, because the query builder takes the user id.
            Long userId = PersistenceHandler.getUserId(userName);

            String selectQuery = PasswordViewHandler.getResGrpUserGroupQuery(userId, false,passwdid );

            // A null or blank query answers false without touching the database.
            if ( ( selectQuery != null ) && ( !(selectQuery.trim()).equals("")) )
            {
                QueryUtil quObj = new QueryUtil();
                ResultSet dataSet = null;
                try
                {
                    int count = 0;
                    dataSet = quObj.executeQuery(selectQuery);
                    // Tests only the first row, so count can only be 0 or 1. The existence of a
                    // row is what decides the result.
                    if ( dataSet.next() ) {
                       count++;
                    }
                    if(count > 0)
                        return true;
                    else
                        return false;
                }
                catch (Exception exc)
                {
                    // An exception while executing the query is printed, and control falls through
                    // to the final return false.
                    exc.printStackTrace();
                }
                finally
                {
                    // Runs on both the return paths and the exception path, so the result set is
                    // handed to safeClose every time the query branch is entered.
                    quObj.safeClose(dataSet);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stores a new password display timeout only when the value is all digits and differs from the
     * stored one; otherwise it returns silently. The audit entry is written only when the update
     * has run.
     */
    public static void setPasswordDisplayTime(String value) throws Exception
    {
        // Returns early, without error, for a null or blank value or one failing
        // ClientUtil.validateInput against the pattern [0-9]+.
        if ((value == null) || (value.trim().equals("")) || !(ClientUtil.validateInput("[0-9]+",value))) {
            return;
        }

        // String concatenation turns a null stored value into "null". A missing row therefore
        // never equals a digit string, and the update proceeds.
        String setTime = ""+getPasswordDisplayTime();

        // For example, with "30" stored and "30" given, the method returns with no update and no
        // audit.
        if (setTime.equals(value)) {
            return;
        }

        // Under MSP, every organisation except 1 gets its own key. Organisation 5 uses
        // PASSWORD_DISPLAY_TIMEOUT_5, while organisation 1 and non-MSP setups use the bare key.
        // getPasswordDisplayTime builds the key the same way, so the two must change together.
        String settingType = "PASSWORD_DISPLAY_TIMEOUT";
        if (MSPUtil.isMSPEnabled) {
            Long orgId = null;
            orgId = MSPUtil.getOrgIdLongFromThreadLocal();

            if(orgId != 1) {
                settingType = settingType+"_" + orgId;
            }
        }

        // Captures the host and login name up front, for the audit entry written after the update.
        String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
        String loginUser = PasstrixliteUtil.getLoginName();
        // This is an update, not an insert, so a Ptrx_Configuration row with the derived CONFKEY
        // must already exist for the value to be stored.
        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
        Column column = new Column("Ptrx_Configuration","CONFKEY");
        Criteria crit = new Criteria(column,settingType,QueryConstants.EQUAL);
        query.setCriteria(crit);
        query.setUpdateColumn("CONFVALUE", value);
        PersistenceHandler.persistence.update(query);

        // Writes the audit entry only after the update call. An exception from the update
        // propagates before anything is audited.
        PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.generalsettingchanged, I18NUtil.getMsg("java.PMPUtils.Automatic_password_display_time_changed"));
    }

    /**
     * Reads the display timeout for the current organisation's key. Exceptions propagate to the
     * caller.
     */
    public static String getPasswordDisplayTime()throws Exception
    {
        String purgeValue =  null;

        String settingType = "PASSWORD_DISPLAY_TIMEOUT";
        if (MSPUtil.isMSPEnabled) {
            Long orgId = null;
            orgId = MSPUtil.getOrgIdLongFromThreadLocal();

            if(orgId != 1) {
                settingType = settingType+"_" + orgId;
            }
        }

        Column column = new Column("Ptrx_Configuration","CONFKEY");
        Criteria crit = new Criteria(column,settingType,QueryConstants.EQUAL);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration",crit);
        // Passing a null criteria reads CONFVALUE from the rows already fetched for the key,
        // without filtering them further.
        purgeValue = (String)dataObj.getValue("Ptrx_Configuration","CONFVALUE",(Criteria)null);

        return purgeValue;
    }

    /**
     * Follows the same steps as setPasswordDisplayTime, but for the clipboard clearing timeout:
     * validate digits, skip when unchanged, update the per-organisation row, then audit.
     */
    public static void setPasswordClearTime(String value) throws Exception
    {
        if ((value == null) || (value.trim().equals("")) || !(ClientUtil.validateInput("[0-9]+",value))) {
            return;
        }
        // Turns null into "null" here too, so an absent stored value never blocks the update.
        String setTime = ""+getPasswordClearTime();

        if (setTime.equals(value)) {
            return;
        }

        // Builds the key the same way as getPasswordClearTime. For example, organisation 5 under
        // MSP uses CLIPBOARD_CLEAN_TIMEOUT_5.
        String settingType = "CLIPBOARD_CLEAN_TIMEOUT";
        if (MSPUtil.isMSPEnabled) {
            Long orgId = null;
            orgId = MSPUtil.getOrgIdLongFromThreadLocal();

            if(orgId != 1) {
                settingType = settingType+"_" + orgId;
            }
        }

        String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
        String loginUser = PasstrixliteUtil.getLoginName();
        // Updates only an existing row, as in the display timeout setter.
        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
        Column column = new Column("Ptrx_Configuration","CONFKEY");
        Criteria crit = new Criteria(column,settingType,QueryConstants.EQUAL);
        query.setCriteria(crit);
        query.setUpdateColumn("CONFVALUE", value);
        PersistenceHandler.persistence.update(query);

        // Audits with the clipboard-specific message, only after the update call has completed.
        PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.generalsettingchanged, I18NUtil.getMsg("java.PMPUtils.Automatic_clear_clipboard_time_changed"));

    }

    /**
     * Reads the clipboard clearing timeout for the current organisation's key, derived the same
     * way as in the setter.
     */
    public static String getPasswordClearTime()throws Exception
    {
        String purgeValue =  null;

        String settingType = "CLIPBOARD_CLEAN_TIMEOUT";
        if (MSPUtil.isMSPEnabled) {
            Long orgId = null;
            orgId = MSPUtil.getOrgIdLongFromThreadLocal();

            if(orgId != 1) {
                settingType = settingType+"_" + orgId;
            }
        }

        Column column = new Column("Ptrx_Configuration","CONFKEY");
        Criteria crit = new Criteria(column,settingType,QueryConstants.EQUAL);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration",crit);
        purgeValue = (String)dataObj.getValue("Ptrx_Configuration","CONFVALUE",(Criteria)null);

        return purgeValue;
    }

    /**
     * Deletes any existing row for the user and account pair before inserting, so repeated calls
     * leave exactly one row. Exceptions are logged and answered with false.
     */
    public static boolean setFavouritePassword(long accountId,long userId) throws Exception
    {
        try
        {
            Criteria cr = new Criteria(new Column("Ptrx_FavouritePasswords","USERID"),userId,QueryConstants.EQUAL);
            cr = cr.and(new Criteria(new Column("Ptrx_FavouritePasswords","ACCOUNTID"),accountId,QueryConstants.EQUAL));
            // Passes only criteria, so the table to delete from is the one named by the criteria's
            // columns.
            PersistenceHandler.delete(cr);

            // Builds a new DataObject holding the single row, which PersistenceHandler.update then
            // persists.
            DataObject dataObj = PersistenceHandler.getNewDO();
            Row rw = new Row("Ptrx_FavouritePasswords");
            rw.set("USERID",userId);
            rw.set("ACCOUNTID",accountId);
            dataObj.addRow(rw);
            PersistenceHandler.update(dataObj);
            return true;
        }
        catch(Exception exp)
        {
            LOG.log(Level.SEVERE, "Exception in setFavouritePassword {0}", exp.getMessage());
        }
        return false;
    }

    /**
     * Uses the same delete-then-insert pattern for the recent list, so a pair is never listed
     * twice. It goes through getROPersistenceBean, and exceptions propagate rather than being
     * logged.
     */
    public static void setRecentPassword(long accountId,long userId) throws Exception
    {
        DeleteQuery deleteQuery = new DeleteQueryImpl("Ptrx_RecentPasswords");
        Criteria cr = new Criteria(new Column("Ptrx_RecentPasswords","USERID"),userId,QueryConstants.EQUAL);
        cr = cr.and(new Criteria(new Column("Ptrx_RecentPasswords","ACCOUNTID"),accountId,QueryConstants.EQUAL));
        deleteQuery.setCriteria(cr);
        PasstrixliteUtil.getROPersistenceBean().delete(deleteQuery);

        DataObject dataObj = PersistenceHandler.getNewDO();
        Row rw = new Row("Ptrx_RecentPasswords");
        rw.set("USERID",userId);
        rw.set("ACCOUNTID",accountId);
        dataObj.addRow(rw);
        PasstrixliteUtil.getROPersistenceBean().update(dataObj);
    }

    /**
     * Returns true whenever the delete call completes, even if no row matched. Exceptions are
     * logged and answered with false.
     */
    public static boolean removeFavouritePassword(long accountId,long userId) throws Exception
    {
        try
        {
            DeleteQuery deleteQuery = new DeleteQueryImpl("Ptrx_FavouritePasswords");
            Criteria cr = new Criteria(new Column("Ptrx_FavouritePasswords","USERID"),userId,QueryConstants.EQUAL);
            cr = cr.and(new Criteria(new Column("Ptrx_FavouritePasswords","ACCOUNTID"),accountId,QueryConstants.EQUAL));
            deleteQuery.setCriteria(cr);
            PasstrixliteUtil.getROPersistenceBean().delete(deleteQuery);
            return true;
        }
        catch(Exception exp)
        {
            LOG.log(Level.SEVERE, "Exception in removeFavouritePassword {0}", exp.getMessage());
        }
        return false;
    }

    /**
     * Deletes the recent entry for one account and user. Exceptions propagate.
     */
    public static void removeRecentPassword(long accountId,long userId) throws Exception
    {
        DeleteQuery deleteQuery = new DeleteQueryImpl("Ptrx_RecentPasswords");
        Criteria cr = new Criteria(new Column("Ptrx_RecentPasswords","USERID"),userId,QueryConstants.EQUAL);
        cr = cr.and(new Criteria(new Column("Ptrx_RecentPasswords","ACCOUNTID"),accountId,QueryConstants.EQUAL));
        deleteQuery.setCriteria(cr);
        PasstrixliteUtil.getROPersistenceBean().delete(deleteQuery);
    }


    /**
     * Deletes several favourites in one query using IN on ACCOUNTID. The USERID condition keeps
     * other users' rows for the same accounts.
     */
    public static void removeFavouritePassword(Long[] accountIds,long userId) throws Exception
    {
        DeleteQuery deleteQuery = new DeleteQueryImpl("Ptrx_FavouritePasswords");
        Criteria cr = new Criteria(new Column("Ptrx_FavouritePasswords","USERID"),userId,QueryConstants.EQUAL);
        cr = cr.and(new Criteria(new Column("Ptrx_FavouritePasswords","ACCOUNTID"),accountIds,QueryConstants.IN));
        deleteQuery.setCriteria(cr);
        PasstrixliteUtil.getROPersistenceBean().delete(deleteQuery);
    }

    /**
     * Runs the bulk IN delete on the recent list, limited to the given user.
     */
    public static void removeRecentPassword(Long[] accountIds,long userId) throws Exception
    {
        DeleteQuery deleteQuery = new DeleteQueryImpl("Ptrx_RecentPasswords");
        Criteria cr = new Criteria(new Column("Ptrx_RecentPasswords","USERID"),userId,QueryConstants.EQUAL);
        cr = cr.and(new Criteria(new Column("Ptrx_RecentPasswords","ACCOUNTID"),accountIds,QueryConstants.IN));
        deleteQuery.setCriteria(cr);
        PasstrixliteUtil.getROPersistenceBean().delete(deleteQuery);
    }


    /**
     * Clears every favourite of the user, using a criteria-only delete.
     */
    public static void removeAllFavouritePasswords(long userId) throws Exception
    {
        Criteria cr = new Criteria(new Column("Ptrx_FavouritePasswords","USERID"),userId,QueryConstants.EQUAL);
        PersistenceHandler.delete(cr);
    }

    /**
     * Clears every recent entry of the user, using a criteria-only delete.
     */
    public static void removeAllRecentPasswords(long userId) throws Exception
    {
        Criteria cr = new Criteria(new Column("Ptrx_RecentPasswords","USERID"),userId,QueryConstants.EQUAL);
        PersistenceHandler.delete(cr);
    }

    /**
     * Joins to Ptrx_Account so that favourites can be filtered by the account's RESOURCEID. Only
     * rows of Ptrx_FavouritePasswords are deleted.
     */
    public static void removeFavouritePasswordsBelongingToResource(long resourceId,long userId) throws Exception
    {
        DeleteQuery delete = new DeleteQueryImpl("Ptrx_FavouritePasswords");
        delete.addJoin(new Join("Ptrx_FavouritePasswords","Ptrx_Account",new String[]{"ACCOUNTID"},new String[]{"ACCOUNTID"},Join.INNER_JOIN));
        Criteria cr =new Criteria(new Column("Ptrx_FavouritePasswords","USERID"),userId,QueryConstants.EQUAL);
        cr = cr.and(new Criteria(new Column("Ptrx_Account","RESOURCEID"),resourceId,QueryConstants.EQUAL));
        delete.setCriteria(cr);
        PersistenceHandler.persistence.delete(delete);
    }

    /**
     * Applies the same resource-filtered delete to the user's recent list.
     */
    public static void removeRecentPasswordsBelongingToResource(long resourceId,long userId) throws Exception
    {
        DeleteQuery delete = new DeleteQueryImpl("Ptrx_RecentPasswords");
        delete.addJoin(new Join("Ptrx_RecentPasswords","Ptrx_Account",new String[]{"ACCOUNTID"},new String[]{"ACCOUNTID"},Join.INNER_JOIN));
        Criteria cr =new Criteria(new Column("Ptrx_RecentPasswords","USERID"),userId,QueryConstants.EQUAL);
        cr = cr.and(new Criteria(new Column("Ptrx_Account","RESOURCEID"),resourceId,QueryConstants.EQUAL));
        delete.setCriteria(cr);
        PersistenceHandler.persistence.delete(delete);
    }

    /**
     * Returns true when at least one favourite row matches the pair. Exceptions propagate.
     */
    public static boolean isFavouritePassword(long accountId,long userId) throws Exception
    {
        Criteria cr = new Criteria(new Column("Ptrx_FavouritePasswords","USERID"),userId,QueryConstants.EQUAL);
        cr = cr.and(new Criteria(new Column("Ptrx_FavouritePasswords","ACCOUNTID"),accountId,QueryConstants.EQUAL));
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_FavouritePasswords",cr);
        if(dataObj.containsTable("Ptrx_FavouritePasswords"))
            return true;
        else
            return false;
    }

    /**
     * Returns the PASSWORD value from the Ptrx_PasswordHistory row fetched for passId, or null
     * when there is no row or any step fails. With isCopy set, it also writes a resource audit
     * entry naming the resource, the account and the given reason.
     */
    public static String getPasswordHistory(Long passId, String userName, String ipAddress, String reason, boolean isCopy) {
        String password = null;
        try{

            DataObject obj = PersistenceHandler.getObjects("Ptrx_PasswordHistory", "PASSWDID", passId);
            if(obj.containsTable("Ptrx_PasswordHistory"))
            {
                 // When several history rows share the PASSWDID, the value comes from whichever
                 // row getRow returns.
                 Row rw = obj.getRow("Ptrx_PasswordHistory");
                 password = (String)rw.get("PASSWORD");
                 // The password is assigned before the audit lookups. If they throw, the exception
                 // is printed and the password is still returned.
                 if(isCopy){
                    Long resourceId = (Long)rw.get("RESOURCEID");
                    Long accountId = (Long)rw.get("ACCOUNTID");
                    String accName = PMPUtils.getAccountName(accountId);
                    String resName = PersistenceHandler.getResourceName(resourceId);
                    PersistenceHandler.resourceAudit(resName, accName, userName, ipAddress,AuditConstants.passwordRetrieved,I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "jsp.AutoLogonAjaxResponse.Password_retrieved_from_history",new String[] {reason}));

                 }

            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return password;
    }
}
