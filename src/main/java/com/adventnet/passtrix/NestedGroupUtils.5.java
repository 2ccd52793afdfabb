package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.MultiMap;

/**
 * Access checks and lookups that decide which resource groups and which resource accounts a user
 * may reach.
 */
public class NestedGroupUtils
{
   private static Logger log = Logger.getLogger(NestedGroupUtils.class.getName());

   /**
    * Threshold in milliseconds above which a retrieval time is logged at info rather than finest.
    */
   private static long totalLoadedTime = 10000;

    /**
     * Returns true if the user may manage the group. Super admins can manage any group in range.
     * Other users can manage groups they own, groups shared to them with complete access, and
     * groups shared with complete access to one of their user groups. The first match returns at
     * once. Any other access type does not grant management.
     */
    public static boolean isGroupManageable(long userId,long groupId) throws Exception
    {

        // The org id range check runs before the super admin check. A group outside the current
        // range is refused even for a super admin, so keep this order.
        if (MSPUtil.isMSPEnabled)
        {
            Long[] range = MSPUtil.getOrgIdRange();
            Long s = range[0];
            Long e = range[1];
            // The range bounds are inclusive, so ids equal to either end are accepted.
            if (groupId < s || groupId > e)
            {
                return false;
            }
        }


        boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);

        if (isSuperAdmin)
        {
            return true;
        }
        // resource groups owned by the user
        DataObject groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup", "USERID", Long.valueOf(userId));
        Iterator it = groupDO.getRows("Ptrx_ResourceGroup");
        while (it.hasNext())
        {
            Row rw = (Row) it.next();
            long grpId = (Long) rw.get("GROUPID");
            if (groupId == grpId)
            {
                return true;
            }
        }

        // resource groups shared to user.
        Column col = new Column("Ptrx_ResGrpUser", "SHAREDUSERID");
        Criteria crit = new Criteria(col, Long.valueOf(userId), 0);

        crit = crit.and(new Criteria(new Column("Ptrx_ResGrpUser", "ACCESSTYPE"), "complete", 0));
        groupDO = PersistenceHandler.getObjects("Ptrx_ResGrpUser", crit);
        it = groupDO.getRows("Ptrx_ResGrpUser");
        while (it.hasNext())
        {
            Row rw = (Row) it.next();
            long grpId = (Long) rw.get("GROUPID");
            if (groupId == grpId)
            {
                return true;
            }
        }
        ArrayList<Long> al = PMPUtils.getUserGroupId(userId);
        // resource groups shared to user groups
        Column column = new Column("Ptrx_ResGrpUserGroup", "USERGROUPID");
        // Comparator 8 with an array value matches any of the user's group ids. The access type
        // must be complete, as in the direct share check above.
        Criteria criteria = new Criteria(column, al.toArray(new Long[0]), 8);
        criteria = criteria.and(new Criteria(new Column("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "complete", 0));
        groupDO = PersistenceHandler.getObjects("Ptrx_ResGrpUserGroup", criteria);
        it = groupDO.getRows("Ptrx_ResGrpUserGroup");
        while (it.hasNext())
        {
            Row rw = (Row) it.next();
            long grpId = (Long) rw.get("GROUPID");
            if (groupId == grpId)
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Builds a map from resource id to the account ids the user can reach at exactly the given
     * permission. A resource with several accounts maps to several values. needResName does not
     * change the result.
     */
    public static MultiMap getAllResourcesForUser(Long loggedInUserId, String accessPermission, boolean needResName) throws Exception
    {
         MultiMap resAccResultMap = new MultiHashMap();
        long startTime = System.currentTimeMillis();
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {

            String derivedTableName = "Ptrx_Pwds";

            SelectQuery query = PasswordHandler.getComputedSelectQuery(loggedInUserId);
            // Comparator 1 with a null value keeps only rows that have an account id. Resources
            // without accounts never reach the map.
            query.setCriteria(new Criteria(Column.getColumn(derivedTableName, "PTRX_AID"), null, 1));

            // Grouping on every selected column collapses identical rows that the computed query
            // can return more than once. Any column the computed query selects must also appear
            // here, or the grouped query is not valid SQL.
            List<GroupByColumn> groupByList = new ArrayList<GroupByColumn>();
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "DOMAINNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_PWD"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C1"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C2"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C3"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C4"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C5"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C6"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C7"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C8"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C9"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C10"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C11"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C12"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C13"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C14"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C15"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C16"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C17"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C18"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C19"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C20"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C21"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C22"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C23"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C24"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A1"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A2"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A3"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A4"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A5"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A6"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A7"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A8"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A9"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A10"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A11"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A12"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A13"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A14"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A15"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A16"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A17"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A18"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A19"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A20"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A21"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A22"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A23"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A24"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"), false));
            // CONNECTION_TYPE is grouped only in the RAM-only edition. It must be added under the
            // same condition under which the computed query produces it.
            if (FeatureEditionMapper.isRAMOnly()) {
                groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "CONNECTION_TYPE"), false));
            }
            query.setGroupByClause(new GroupByClause(groupByList));

            // The DataSet is closed before the SelectQueryUtil, because try-with-resources closes
            // in reverse order of opening.
            try (DataSet dataSet = selectQueryUtil.execute(query)){
                while (dataSet.next())
                {

               
                    String resId = dataSet.getString("PTRX_RID");
                    String accId = dataSet.getString("PTRX_AID");
                    String accessType = dataSet.getString("PTRX_ATYPE");
                    // readonly and a null permission both take every row. An unknown permission
                    // adds nothing, so the caller gets an empty map, not an error.
                    if (accessPermission == null || "readonly".equals(accessPermission))
                    {
                        resAccResultMap.put(resId, accId);
                    }
                    else if ("readwrite".equals(accessPermission))
                    {
                        // PTRX_ATYPE holds either an access level name or an owner's user id, so a
                        // match on the caller's id marks an owned account. Owned rows pass every
                        // level, because owning counts as the highest access.
                        if ("readwrite".equals(accessType) || "complete".equals(accessType) || accessType.trim().equals(loggedInUserId.toString().trim()))
                        {
                            resAccResultMap.put(resId, accId);
                        }
                    }
                    else if ("complete".equals(accessPermission))
                    {
                        if ("complete".equals(accessType) || accessType.trim().equals(loggedInUserId.toString().trim()))
                        {
                            resAccResultMap.put(resId, accId);
                        }
                    }
                    else if ("owned".equals(accessPermission))
                    {
                        if (accessType.trim().equals(loggedInUserId.toString().trim()))
                        {
                            resAccResultMap.put(resId, accId);
                        }
                    }
                }
            }
             long endTime = System.currentTimeMillis();
            // Retrievals slower than totalLoadedTime (10000 ms, so 10 s) are logged at info so
            // they show in normal logs. Faster ones go to finest.
            if (((endTime - startTime) > totalLoadedTime)) {
                log.info(
                        "Time taken to retreive " + resAccResultMap.size() + " " + accessPermission
                        + " Resources for User " + loggedInUserId + " is : " + (endTime - startTime) + " ms.");
            } else {
                log.finest(
                        "Time taken to retreive " + resAccResultMap.size() + " " + accessPermission
                        + " Resources for User " + loggedInUserId + " is : " + (endTime - startTime) + " ms.");
            }

            
            return resAccResultMap;
         }
        catch(Exception exception){
            log.log(Level.FINEST, exception.getMessage(), exception);
        }
        return null;
    }
      /**
     * This method will return all the resources/accounts that the logged in user can access upto the permission level.
     * If the permission is readonly, all the readonly, readwrite, complete and owned resources/accounts will be returned.
     * If the permission is readwrite, all the readwrite, complete and owned resources/accounts will be returned.
     * If the permission is complete, all the complete and owned resources/accounts will be returned.
     * If the permission is owned, all the owned resources/accounts will be returned.
     */
    public static MultiMap getAllResourcesForUserUptoAccessPermissionLevel(Long loggedInUserId, String accessPermissionLevel)
    {
        MultiMap resAccResultMap = new MultiHashMap();
        long startTime = System.currentTimeMillis();
          try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
            String derivedTableName = "Ptrx_Pwds";

            SelectQuery query = PasswordHandler.getComputedSelectQuery(loggedInUserId);
            // Same account-id filter and grouping as getAllResourcesForUser. Keep the two column
            // lists identical so both methods see the same rows.
            query.setCriteria(new Criteria(Column.getColumn(derivedTableName, "PTRX_AID"), null, 1));

            List<GroupByColumn> groupByList = new ArrayList<GroupByColumn>();
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "DOMAINNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_PWD"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C1"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C2"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C3"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C4"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C5"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C6"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C7"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C8"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C9"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C10"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C11"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C12"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C13"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C14"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C15"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C16"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C17"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C18"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C19"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C20"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C21"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C22"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C23"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C24"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A1"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A2"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A3"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A4"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A5"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A6"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A7"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A8"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A9"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A10"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A11"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A12"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A13"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A14"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A15"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A16"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A17"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A18"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A19"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A20"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A21"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A22"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A23"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A24"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"), false));
             if (FeatureEditionMapper.isRAMOnly()) {
                groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "CONNECTION_TYPE"), false));
            } 
            query.setGroupByClause(new GroupByClause(groupByList));

            try (DataSet dataSet = selectQueryUtil.execute(query)){
                while (dataSet.next())
                {
                    
                 
                    String resId = dataSet.getString("PTRX_RID");
                    String accId = dataSet.getString("PTRX_AID");
                    String accessType = dataSet.getString("PTRX_ATYPE");
                    // A null level makes this switch throw a NullPointerException, and the catch
                    // below turns that into a null result.
                    switch (accessPermissionLevel)
                    {
                        case "readonly":
                            //Add all the resources, whatever their permission.
                            resAccResultMap.put(resId, accId);
                            // continue skips the owner check below. The row is already in the map,
                            // and a second put would add a duplicate account id under the same
                            // resource.
                            continue;
                        case "readwrite":
                            //Add all the resources which has  permission as readwrite
                            if ("readwrite".equals(accessType))
                            {
                                resAccResultMap.put(resId, accId);
                            }
                        // readwrite has no break and falls through to here on purpose, so the
                        // readwrite level also picks up complete rows. Adding a break would drop
                        // them.
                        case "complete":
                            //Add all the resources which has permission as complete
                            if ("complete".equals(accessType))
                            {
                                resAccResultMap.put(resId, accId);
                            }
                            break;
                        // "owned" and any unknown level reach here with nothing added, so they
                        // collect only the owner rows matched below.
                        default:
                            break;
                    }
                    //Add all the resources which the logged-in user has complete access (as he is the owner)
                    if (accessType.trim().equals(loggedInUserId.toString().trim()))
                    {
                        resAccResultMap.put(resId, accId);
                    }
                }
            }
            long endTime = System.currentTimeMillis();
            // Unlike getAllResourcesForUser, the time is always logged at finest, whatever the
            // duration.
            log.finest("Time taken to retreive " + resAccResultMap.size() + " " + accessPermissionLevel + " Resources for User " + loggedInUserId + " is : " + (endTime - startTime) + " ms.");
            return resAccResultMap;
         }
        catch(Exception exception){
            log.log(Level.FINEST, exception.getMessage(), exception);
        }
        return null;
    }
    
    /**
     * Same as the three-argument form with needResName false. It can likewise return null on
     * failure.
     */
    public static MultiMap getAllResourcesForUser(Long loggedInUserId, String accessPermission) throws Exception
    {
    	return getAllResourcesForUser(loggedInUserId, accessPermission, false);
    }

}
