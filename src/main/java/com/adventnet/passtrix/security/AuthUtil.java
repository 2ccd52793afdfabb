/*
 * Decides which ids in a batch of resources, accounts, resource groups, agents and boundary ids a
 * user may act on, and what access control and helpdesk steps come before a password can be used.
 * Each is…Accessible entry point first takes out the ids the user owns. It then passes the
 * leftover ids to a shared-access resolver that moves them, stage by stage, from a mutable
 * remaining set into an authorized set, and stops once nothing remains. The account and resource
 * resolvers call each other to find implicit access, with flags that stop each nested call from
 * calling back. Results come back as AUTHORIZED and UNAUTHORIZED id arrays, or as one state byte
 * per id for the access control and helpdesk checks.
 */
package com.adventnet.passtrix.security;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceTabHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.oldquery.AuthUtilQuery;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.passtrix.role.util.PMPUser;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.user.util.UserUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.Row;
import com.zoho.mickey.ds.Records;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * Holds only static helpers and no instance state. Every resolver works only on the two sets its
 * caller passes in and changes them in place.
 */
public class AuthUtil 
{
	/**
	 * Only the two query helpers log through this, at FINEST, so their failures do not show at the
	 * default INFO level.
	 */
	private static final Logger LOG = Logger.getLogger(AuthUtil.class.getName());
	
	/**
	 * Runs the query and reads the first column of each row as a Long. Duplicate ids collapse in
	 * the set, so an id reached through two share rows counts once. The helper and the data set
	 * are both closed by try-with-resources. On any exception it logs at FINEST and returns null
	 * instead of throwing, which is why callers check for null before using the result.
	 */
	private static Set<Long> getResultantSetIds(final SelectQuery selectQuery)
	{
		try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(selectQuery) )
		{
			// A fresh set is built for every query, so callers may keep or change it freely.
			Set<Long> returnIds = new HashSet<>();
			while (dataSet.next()) 
			{
				returnIds.add(dataSet.getLong(1));
			}
			return returnIds;
		} 
		catch (Exception exception)
		{
			LOG.log(Level.FINEST, exception.getMessage(),exception);
			return null;
		}
	}
	
	/**
	 * Expects rows of (id, access type) and splits the ids into a READWRITE set and a READONLY
	 * set, where a readonly share of an id wins over any other share of it. Any access type other
	 * than readonly counts as read-write. Failures are logged at FINEST and give null, as in
	 * getResultantSetIds.
	 */
	private static HashMap<String,Set<Long>> getResolvedReadWriteAssetIds(final SelectQuery selectQuery)
	{
		Set<Long> readWriteResourceIds = new HashSet<>();
		Set<Long> readOnlyResourceIds = new HashSet<>();
		HashMap<String,Set<Long>> returnMap = new HashMap<String,Set<Long>>(2);
		// Keeps the access type that currently decides each id while the rows are read.
		Hashtable<Long,String> resourceIdWithResolvedAccessType=new Hashtable<>();
		try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(selectQuery))
		{
			while (dataSet.next()) 
			{
				Long resourceId=dataSet.getLong(1);
				// Example: rows (7, readwrite), (7, readonly), (7, readwrite) leave 7 as readonly,
				// because once readonly is stored for 7 the later row is never put. A single row
				// (8, readwrite) puts 8 under READWRITE.
				String resolvedAccessType=resourceIdWithResolvedAccessType.get(resourceId);
				
				if(!"readonly".equals(resolvedAccessType))//i.e, if not already added as readonly resource already
				{
					resourceIdWithResolvedAccessType.put(resourceId, dataSet.getString(2));	
				}
			}
			
			// The second pass places each id exactly once, so no id is ever in both returned sets.
			for(Map.Entry<Long,String> resourceIdWithAccessType:resourceIdWithResolvedAccessType.entrySet())
			{
			    if(!"readonly".equals(resourceIdWithAccessType.getValue()))
			    {
			        readWriteResourceIds.add(resourceIdWithAccessType.getKey());
			    }
			    else
			    {
			        readOnlyResourceIds.add(resourceIdWithAccessType.getKey());
			    }
			}
			
			// The callers read these two keys by name, so they must not change.
			returnMap.put("READWRITE", readWriteResourceIds);
			returnMap.put("READONLY", readOnlyResourceIds);
			
			return returnMap;
		} 
		catch (Exception exception)
		{
			LOG.log(Level.FINEST, exception.getMessage(),exception);
			return null;
		}
	}
	
	/**
	 * Builds one criteria that checks the column against every value in the array. For a null or
	 * empty array it returns null, so the caller builds no criteria at all for that column.
	 */
	private static Criteria getRangeCriteria(
			final Column column, Long[] commaSeparatedData) 
	{
		Criteria resultCriteria = null;
		
		if (commaSeparatedData != null && commaSeparatedData.length > 0) 
		{	
			resultCriteria = new Criteria(column, commaSeparatedData, 8);
		}
		return resultCriteria;
	}
	
	/**
	 * String twin of the Long overload, with the same null rule. It is used for the ACCESSTYPE
	 * columns, where the readonly case passes a null array.
	 */
	private static Criteria getRangeCriteria(
			final Column column, String[] commaSeparatedData) {
		Criteria resultCriteria = null;
		
		if (commaSeparatedData != null && commaSeparatedData.length > 0) 
		{	
			resultCriteria = new Criteria(column, commaSeparatedData, 8);
		}
		return resultCriteria;
	}

    /*
     Takes account ids the user does not own and moves those shared to the user with the given access type
     from remainingInputAccountIds to authorizedAccountIdsFromTheGivenList.
     The checks run in this order, each on the accounts still remaining:
           * readonly/readwrite only: accounts shared to the user ("Ptrx_AccountUser"),
             then accounts shared to the user's groups ("Ptrx_AccountUserGroup")
           * unless checkAccountLevelsharingOnly: accounts whose resource is shared to the user
           * criteria groups, if any are configured
     For readwrite, accounts resolved as readonly are put back into remainingInputAccountIds.
     With returnIfAtleastOneAccountIsAuthorized the method stops as soon as any account got authorized.
    **/
    private static void accessibleSharedAccountIdsForGivenAccessTypeList(Set<Long> remainingInputAccountIds, 
            Set<Long> authorizedAccountIdsFromTheGivenList, String accessType, Long userId)  throws Exception
    {
        // Default call: neither account-level-only mode nor stop-at-first-authorization mode is
        // on, so every stage can run.
        accessibleSharedAccountIdsForGivenAccessTypeList(remainingInputAccountIds, authorizedAccountIdsFromTheGivenList, 
                accessType, userId, false, false);
    }

    /**
     * Changes both sets in place and returns nothing; callers read the outcome from the sets. An
     * id leaves remainingInputAccountIds only when it is authorized or, in readwrite mode, while
     * it is held back as readonly.
     */
    private static void accessibleSharedAccountIdsForGivenAccessTypeList(Set<Long> remainingInputAccountIds, 
            Set<Long> authorizedAccountIdsFromTheGivenList, String accessType, Long userId, 
            boolean checkAccountLevelsharingOnly, boolean returnIfAtleastOneAccountIsAuthorized)  
			throws Exception
    {
        // Collects ids whose readwrite check found a readonly share. They are kept out of later
        // stages so no later share can upgrade them. They are added back to the remaining set when
        // it empties and at the end of the method, so the caller sees them as unauthorized.
        Set<Long> readOnlyResolvedAccountIds=new HashSet<>();
        
        /**
         * For readwrite, both readwrite and readonly shares are fetched and a readonly share of an id wins.
         */
        if(accessType==null || accessType.trim().equals(""))
        {
            // A null or blank access type authorizes nothing and leaves both sets untouched.
            return;
        }
        // Any other type, such as complete, is matched only as the single value given.
        String[] accessTypeList= {accessType};
    
        boolean  resolveReadWriteShareMode = false;
        if(accessType.equals("readwrite"))
        {
            resolveReadWriteShareMode = true;
            // Readwrite asks for both share types at once, so the resolver helper can let a
            // readonly share of the same id win.
            accessTypeList=new String[]{"readwrite","readonly"};
        }
        else if(accessType.equals("readonly"))
        {
            // For readonly, getRangeCriteria returns null for this array, so no access type
            // criteria is built at any stage.
            accessTypeList=null;
        }

        // Checked after the access type setup. An empty remaining set or a null target set ends
        // the call with nothing changed.
        if(remainingInputAccountIds==null || remainingInputAccountIds.isEmpty() || authorizedAccountIdsFromTheGivenList==null)
        {
            return;
        }
        // Baseline for stop-early mode: once the remaining count drops below this, at least one id
        // has left the set.
        int initialInputAccountSize = remainingInputAccountIds.size();

        
        SelectQuery selectQuery = null;
        Column accountColumnQualifiedName = null;
        Set<Long> temporaryResultantSet = null;
        Criteria accessTypeCriteria = null;
        Criteria accountIdCriteria = null;
        // Account-level shares are checked only for readonly and readwrite. A complete request
        // goes straight to the resource-level and criteria group stages.
        if (accessType.equals("readonly") || accessType.equals("readwrite")) 
        {
            // Accounts shared directly to the user
            accountColumnQualifiedName = Column.getColumn("Ptrx_AccountUser", "ACCOUNTID");
            accessTypeCriteria = getRangeCriteria(Column.getColumn("Ptrx_AccountUser", "ACCESSTYPE"), accessTypeList);
            // The id criteria is rebuilt from the current remaining set before each query, so each
            // stage asks only about ids that no earlier stage settled.
            accountIdCriteria = getRangeCriteria(accountColumnQualifiedName, remainingInputAccountIds.toArray(new Long[0]));
            // The AccessTypeSelected variant is used in readwrite mode because
            // getResolvedReadWriteAssetIds reads the access type from the second result column.
            if (resolveReadWriteShareMode) 
            {
                selectQuery = AuthUtilQuery.getAccountIdsAccessibleAccountToUserQueryWithAccessTypeSelected(userId, accessTypeCriteria, accountIdCriteria);
            } 
            else 
            {
                selectQuery = AuthUtilQuery.getAccountIdsAccessibleAccountToUserQuery(userId, accessTypeCriteria, accountIdCriteria);
            }
            if (resolveReadWriteShareMode) 
            {
                // Example: remaining {1,2,3} with direct shares 1 readwrite and 2 readonly gives
                // READWRITE {1} and READONLY {2}. Id 2 leaves the remaining set here, id 1 leaves
                // it just below as authorized, and {3} is left for the group stage.
                HashMap<String, Set<Long>> resolvedAccountIds = getResolvedReadWriteAssetIds(selectQuery);
                readOnlyResolvedAccountIds.addAll(resolvedAccountIds.get("READONLY"));
                temporaryResultantSet = resolvedAccountIds.get("READWRITE");
                if (readOnlyResolvedAccountIds!=null && !readOnlyResolvedAccountIds.isEmpty()) 
                {
                    remainingInputAccountIds.removeAll(readOnlyResolvedAccountIds); // so that readwrite we can further check THIS or GROUP.
                }
            }
            else 
            {
                // A null from a failed query is treated as no matches by the check below.
                temporaryResultantSet = getResultantSetIds(selectQuery);
            }
            if (temporaryResultantSet != null && !temporaryResultantSet.isEmpty()) 
            {
                authorizedAccountIdsFromTheGivenList.addAll(temporaryResultantSet);
                remainingInputAccountIds.removeAll(temporaryResultantSet);
            }

            // When every id is settled, held-back readonly ids are restored before returning, so
            // they still end up on the unauthorized side.
            if (remainingInputAccountIds.isEmpty()) 
            {
                if(resolveReadWriteShareMode && readOnlyResolvedAccountIds!=null && !readOnlyResolvedAccountIds.isEmpty())
                {
                    remainingInputAccountIds.addAll(readOnlyResolvedAccountIds);
                }
                
                return;
            }
            // Only the implicit-account check in the resource resolver passes true here, and
            // always with readonly. In that use the count can drop only through real
            // authorizations.
            if(returnIfAtleastOneAccountIsAuthorized && (remainingInputAccountIds.size() < initialInputAccountSize))
           {
               return;
           }

            // Group membership is looked up only after the direct stage has failed to settle every
            // id.
            ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
            boolean isUserGroupIdsExist = (userGroupIds != null && !userGroupIds.isEmpty()) ? true : false;

            if (isUserGroupIdsExist) // No need to execute this query if the user does not have any groups
            {
                accountColumnQualifiedName = Column.getColumn("Ptrx_AccountUserGroup", "ACCOUNTID");
                accessTypeCriteria = getRangeCriteria(Column.getColumn("Ptrx_AccountUserGroup", "ACCESSTYPE"), accessTypeList);
                // Rebuilt from the remaining set after the direct stage, so accounts already
                // authorized or held back are not asked again.
                accountIdCriteria = getRangeCriteria(accountColumnQualifiedName, remainingInputAccountIds.toArray(new Long[0]));
                if (resolveReadWriteShareMode) 
                {
                    selectQuery = AuthUtilQuery.getAccountIdsAccessibleAccountToUserGroupQueryWithAccessTypeSelected(userGroupIds.toArray(new Long[] {}), 
                              accessTypeCriteria, accountIdCriteria);
                } else 
                {
                    selectQuery = AuthUtilQuery.getAccountIdsAccessibleAccountToUserGroupQuery(userGroupIds.toArray(new Long[] {}), 
                              accessTypeCriteria, accountIdCriteria);
                }
                if (resolveReadWriteShareMode) 
                {
                    HashMap<String, Set<Long>> resolvedAccountIds = getResolvedReadWriteAssetIds(selectQuery);
                    // readOnlyResolvedAccountIds keeps growing across stages. A readonly group
                    // share therefore holds an account back even when a later stage could have
                    // granted readwrite.
                    readOnlyResolvedAccountIds.addAll(resolvedAccountIds.get("READONLY"));
                    temporaryResultantSet = resolvedAccountIds.get("READWRITE");
                    if (readOnlyResolvedAccountIds!=null && !readOnlyResolvedAccountIds.isEmpty()) 
                    {
                        remainingInputAccountIds.removeAll(readOnlyResolvedAccountIds); // so that readwrite we can further check RESOURCE or RESOURCE GROUP.
                    }
                } 
                else 
                {
                    temporaryResultantSet = getResultantSetIds(selectQuery);
                }
                if (temporaryResultantSet != null && !temporaryResultantSet.isEmpty()) 
                {
                    authorizedAccountIdsFromTheGivenList.addAll(temporaryResultantSet);
                    remainingInputAccountIds.removeAll(temporaryResultantSet);
                }
                // Same exit rule as after the direct stage.
                if (remainingInputAccountIds.isEmpty()) 
                {
                    if(resolveReadWriteShareMode && (readOnlyResolvedAccountIds!=null && !readOnlyResolvedAccountIds.isEmpty()))
                    {
                        remainingInputAccountIds.addAll(readOnlyResolvedAccountIds);
                    }
                    
                    return;
                }
                if(returnIfAtleastOneAccountIsAuthorized && (remainingInputAccountIds.size() < initialInputAccountSize))
                {
                    return;
                }
            }
        }

        // Resource-level stage: an account is also reachable when its resource is shared to the
        // user with enough access.
        if(!checkAccountLevelsharingOnly)
        {
            // Maps each resource to those of its accounts that are still remaining. Accounts
            // outside the input never enter the map, so authorizing a resource below can only move
            // input ids.
            HashMap<Long,ArrayList<Long>> resourceIdAccountIdsMap = getResourceIdAccountIdsMap(null, remainingInputAccountIds.toArray(new Long[remainingInputAccountIds.size()]));
            // With no mapped resources, neither the resource stage nor the criteria group stage
            // runs, and the method returns at once.
            if(resourceIdAccountIdsMap==null || resourceIdAccountIdsMap.isEmpty())
            {
                return;
            }
            Set<Long> resourceIds=resourceIdAccountIdsMap.keySet();
            // A copy is passed because the resource resolver shrinks its set, and shrinking the
            // key set view directly would drop entries from the map that is read below.
            Set<Long> remainingInputResourceIds=new HashSet<Long>(resourceIds);
            Set<Long> authorizedResourceIdsFromTheGivenList = new HashSet<>(remainingInputResourceIds.size());
            
            // Each nested call passes true, true. The resource resolver then skips its criteria
            // group stage, since this method checks criteria groups for accounts itself. It also
            // skips its implicit account stage, which would call back into this method.
            switch (accessType)
            {
                case "complete": 
                    accessibleSharedResourceIdsForGivenAccessTypeList(remainingInputResourceIds,authorizedResourceIdsFromTheGivenList, "complete", userId, true, true);
                    break;
                case "readonly": 
                    accessibleSharedResourceIdsForGivenAccessTypeList(remainingInputResourceIds,authorizedResourceIdsFromTheGivenList, "readonly", userId, true, true);
                    break;
                case "readwrite": 
                    // Readwrite is met first by a complete resource share. Only the resources left
                    // over are checked for a readwrite share, and those resolved as readonly go
                    // back to remainingInputResourceIds, so they never reach
                    // authorizedResourceIdsFromTheGivenList.
                    accessibleSharedResourceIdsForGivenAccessTypeList(remainingInputResourceIds,authorizedResourceIdsFromTheGivenList, "complete", userId, true, true);
                    if (remainingInputResourceIds.isEmpty())
                    {
                    }
                    else{
                        accessibleSharedResourceIdsForGivenAccessTypeList(remainingInputResourceIds,authorizedResourceIdsFromTheGivenList, "readwrite", userId, true, true);
                    }
                // The readwrite case falls through into default, which only breaks.
                default:
                    break;
            }

            ArrayList<Long> authorizedAccountIds=null;
            // Each authorized resource authorizes all of its remaining accounts. Example: map
            // {10:[100,101], 11:[102]} with resource 10 authorized moves 100 and 101 to authorized
            // and leaves 102.
            for(Long authorizedResourceId:authorizedResourceIdsFromTheGivenList)
            {
                authorizedAccountIds = resourceIdAccountIdsMap.get(authorizedResourceId);
                if(authorizedAccountIds!=null && !authorizedAccountIds.isEmpty()){
                    authorizedAccountIdsFromTheGivenList.addAll(authorizedAccountIds);
                    remainingInputAccountIds.removeAll(authorizedAccountIds);
                }
            }
            // Same exit rules as the account-level stages.
            if(remainingInputAccountIds.isEmpty())
            {
                if(resolveReadWriteShareMode && (readOnlyResolvedAccountIds!=null && !readOnlyResolvedAccountIds.isEmpty()))
                {
                    remainingInputAccountIds.addAll(readOnlyResolvedAccountIds);
                }
                return;
            }
            if(returnIfAtleastOneAccountIsAuthorized && (remainingInputAccountIds.size() < initialInputAccountSize))
            {
                return;
            }
        }
        // Criteria group stage: runs only when at least one criteria group exists. Neither flag
        // skips it, so the nested account-level-only call from the resource resolver also reaches
        // it.
        boolean isCriGrpNotExists = ResourceTabHandler.isCriGrpNotExists();
        if(!isCriGrpNotExists)
        {
            // Resource owners and super admins are passed to the criteria builders along with the
            // user.
            List<Long> technicians = new ArrayList<>(PMPUser.getResourceOwners());
            ArrayList<Long> superAdmins = PMPNotificationUtils.getSuperAdminUserIds(true);
            ArrayList<Long> groupIds = null;
            Criteria resGrpUserCriteria = null; 
            Criteria resGrpUsrGrpCriteria = null;
            // The id criteria here is on the account table itself, because criteria groups reach
            // accounts through their resources.
            accountColumnQualifiedName = Column.getColumn("Ptrx_Account", "ACCOUNTID");
            // For readwrite, the accounts reached through readwrite criteria groups are found
            // first. Those among them that readonly criteria groups also reach are then removed,
            // so a readonly criteria group share wins, as in the other stages.
            if(resolveReadWriteShareMode)
            {
                groupIds = ResourceTabHandler.getSharedResGrpUser(userId, "readwrite");
                resGrpUserCriteria = ResourceTabHandler.getResGrpUserQuery(userId, superAdmins, technicians,"readwrite");
                resGrpUsrGrpCriteria = ResourceTabHandler.getResGroupUserGroupQuery(userId, groupIds, superAdmins, technicians,"readwrite");
                accountIdCriteria = getRangeCriteria(accountColumnQualifiedName, remainingInputAccountIds.toArray(new Long[0]));
                selectQuery = AuthUtilQuery.getCriteriaResourceGroupQueryAccountQuery(resGrpUserCriteria, resGrpUsrGrpCriteria, accountIdCriteria);
                temporaryResultantSet = getResultantSetIds(selectQuery);
                
                groupIds = ResourceTabHandler.getSharedResGrpUser(userId, "readonly");
                resGrpUserCriteria = ResourceTabHandler.getResGrpUserQuery(userId, superAdmins, technicians,"readonly");
                resGrpUsrGrpCriteria = ResourceTabHandler.getResGroupUserGroupQuery(userId, groupIds, superAdmins, technicians,"readonly");
                // Only the readwrite hits are rechecked, so the readonly query never looks at
                // accounts outside that result.
                accountIdCriteria = getRangeCriteria(accountColumnQualifiedName, (temporaryResultantSet!=null)?temporaryResultantSet.toArray(new Long[0]):null);
                selectQuery = AuthUtilQuery.getCriteriaResourceGroupQueryAccountQuery(resGrpUserCriteria, resGrpUsrGrpCriteria, accountIdCriteria);
                Set<Long> readOnlyAccountSet=getResultantSetIds(selectQuery);
                
                temporaryResultantSet.removeAll(readOnlyAccountSet);
            }
            else
            {
                // Other access types pass the same array as the share queries: {complete}, or null
                // for readonly.
                groupIds = ResourceTabHandler.getSharedResGrpUser(userId, accessTypeList);
                resGrpUserCriteria = ResourceTabHandler.getResGrpUserQuery(userId, superAdmins, technicians,accessTypeList);
                resGrpUsrGrpCriteria = ResourceTabHandler.getResGroupUserGroupQuery(userId, groupIds, superAdmins, technicians,accessTypeList);
                accountIdCriteria = getRangeCriteria(accountColumnQualifiedName, remainingInputAccountIds.toArray(new Long[0]));
                selectQuery = AuthUtilQuery.getCriteriaResourceGroupQueryAccountQuery(resGrpUserCriteria, resGrpUsrGrpCriteria, accountIdCriteria);
                temporaryResultantSet = getResultantSetIds(selectQuery);
            } 
            if (temporaryResultantSet != null && !temporaryResultantSet.isEmpty())
            {
                authorizedAccountIdsFromTheGivenList.addAll(temporaryResultantSet);
                remainingInputAccountIds.removeAll(temporaryResultantSet);
            }
            // There is no empty-set check after this stage. The method goes on to the final
            // restore.
            if(returnIfAtleastOneAccountIsAuthorized && (remainingInputAccountIds.size() < initialInputAccountSize))
           {
               return;
           }
        }
        
        // Final exit: ids held back as readonly return to the remaining set so the caller reports
        // them as unauthorized.
        if(resolveReadWriteShareMode && (readOnlyResolvedAccountIds!=null && !readOnlyResolvedAccountIds.isEmpty()))
        {
            remainingInputAccountIds.addAll(readOnlyResolvedAccountIds);
        }
    }

    /*
     Takes resource ids the user does not own and moves those shared to the user with the given access type
     from remainingInputResourceIds to authorizedResourceIdsFromTheGivenList.
     The checks run in this order, each on the resources still remaining:
          * resources shared to the user ("Ptrx_ResourceUser")
          * resources shared to the user's groups ("Ptrx_ResUserGroup")
          * resource groups shared to the user ("Ptrx_ResGrpUser")
          * resource groups shared to the user's groups ("Ptrx_ResGrpUserGroup")
          * unless skipCriteriaGroupValidation: criteria groups, if any are configured
          * readonly only, unless doNotComputeAccessibilityFromImplicitAccountShare: resources having
            at least one account shared to the user
     For readwrite, resources resolved as readonly are put back into remainingInputResourceIds.
     **/
	private static void accessibleSharedResourceIdsForGivenAccessTypeList(Set<Long> remainingInputResourceIds, 
			Set<Long> authorizedResourceIdsFromTheGivenList, String accessType, Long userId) throws Exception 
	{
	   // Default call: the criteria group stage and the implicit account stage both run.
	   accessibleSharedResourceIdsForGivenAccessTypeList(remainingInputResourceIds, authorizedResourceIdsFromTheGivenList, 
	           accessType, userId, false, false);
	}
	
    /**
     * Works like the account resolver, but it checks direct shares for every access type and has
     * no stop-early mode. Its two flags only turn off the last two stages. Both sets are changed
     * in place.
     */
    private static void accessibleSharedResourceIdsForGivenAccessTypeList(Set<Long> remainingInputResourceIds, 
            Set<Long> authorizedResourceIdsFromTheGivenList, String accessType, Long userId, boolean skipCriteriaGroupValidation,
            boolean doNotComputeAccessibilityFromImplicitAccountShare) throws Exception 
    {
        // Readonly hits held back in readwrite mode. They are restored at each exit after the
        // share queries.
        Set<Long> readOnlyResolvedResourceIds=new HashSet<>();
        
        /**
         * For readwrite, both readwrite and readonly shares are fetched and a readonly share of an id wins.
         */
        if(accessType==null || accessType.trim().equals(""))
        {
            return;
        }
        String[] accessTypeList= {accessType};
        // Empty input returns before any query is run.
        if(remainingInputResourceIds.isEmpty())
        {
            return;
        }
        boolean  resolveReadWriteShareMode = false;
        if(accessType.equals("readwrite"))
        {
            resolveReadWriteShareMode = true;
            accessTypeList=new String[]{"readwrite","readonly"};
        }
        else if(accessType.equals("readonly"))
        {
            // For readonly, no access type criteria is built in any stage.
            accessTypeList=null;
        }

        SelectQuery selectQuery = null;
        Column resourceColumnQualifiedName = null;
        Set<Long> temporaryResultantSet = null;
        Criteria accessTypeCriteria = null;
        Criteria resourceIdCriteria = null;
        
        // Stage one: resources shared directly to the user.
        resourceColumnQualifiedName = Column.getColumn("Ptrx_ResourceUser", "RESOURCEID");
        accessTypeCriteria = getRangeCriteria(Column.getColumn("Ptrx_ResourceUser","ACCESSTYPE"), accessTypeList);
        resourceIdCriteria = getRangeCriteria(resourceColumnQualifiedName, remainingInputResourceIds.toArray(new Long[0]));
        if(resolveReadWriteShareMode)
        {
            selectQuery = AuthUtilQuery.getResourceIdsAccessibleResourceToUserQueryWithAccessTypeSelected(userId, accessTypeCriteria, resourceIdCriteria);
        }
        else
        {
            selectQuery = AuthUtilQuery.getResourceIdsAccessibleResourceToUserQuery(userId, accessTypeCriteria, resourceIdCriteria);
        }
        // Example: remaining {4,5} with direct shares 4 readwrite and 5 readonly authorizes 4 and
        // holds 5 back, so 5 is not checked again by the group stages.
        if(resolveReadWriteShareMode)
        {
            HashMap<String,Set<Long>> resolvedResourceIds=getResolvedReadWriteAssetIds(selectQuery);
            readOnlyResolvedResourceIds.addAll(resolvedResourceIds.get("READONLY"));
            temporaryResultantSet=resolvedResourceIds.get("READWRITE");
            if(readOnlyResolvedResourceIds!=null && !readOnlyResolvedResourceIds.isEmpty())
            {
                remainingInputResourceIds.removeAll(readOnlyResolvedResourceIds); // so that readwrite we can further check THIS or GROUP.
            }
        }
        else
        {
            temporaryResultantSet = getResultantSetIds(selectQuery);
        }
        if (temporaryResultantSet != null && !temporaryResultantSet.isEmpty())
        {
            authorizedResourceIdsFromTheGivenList.addAll(temporaryResultantSet);
            remainingInputResourceIds.removeAll(temporaryResultantSet);
        }

        // Stopping here skips the group-membership lookup when the direct shares already settle
        // every resource.
        if (remainingInputResourceIds.isEmpty()) 
        {
            if(resolveReadWriteShareMode && (readOnlyResolvedResourceIds!=null && !readOnlyResolvedResourceIds.isEmpty()))
            {
                remainingInputResourceIds.addAll(readOnlyResolvedResourceIds);
            }
            
            return;
        }
        
        // Fetched once and reused by both group stages below.
        ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
        boolean isUserGroupIdsExist = (userGroupIds != null && !userGroupIds.isEmpty())? true :false;
        
        if (isUserGroupIdsExist) // No need to execute this query if the user does not have any groups
        {
            // Stage two: resources shared to any group the user belongs to.
            resourceColumnQualifiedName = Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID");
            accessTypeCriteria = getRangeCriteria(Column.getColumn("Ptrx_ResUserGroup", "ACCESSTYPE"), accessTypeList);
            resourceIdCriteria = getRangeCriteria(resourceColumnQualifiedName, remainingInputResourceIds.toArray(new Long[0]));
            
            if(resolveReadWriteShareMode)
            {
                selectQuery = AuthUtilQuery.getResourceIdsAccessibleResourceToUserGroupQueryWithAccessTypeSelected(userGroupIds.toArray(new Long[]{}),
                        accessTypeCriteria, resourceIdCriteria);
            }
            else
            {
                selectQuery = AuthUtilQuery.getResourceIdsAccessibleResourceToUserGroupQuery(userGroupIds.toArray(new Long[]{}),
                        accessTypeCriteria, resourceIdCriteria);
            }
            if(resolveReadWriteShareMode)
            {
                HashMap<String,Set<Long>> resolvedResourceIds=getResolvedReadWriteAssetIds(selectQuery);
                readOnlyResolvedResourceIds.addAll(resolvedResourceIds.get("READONLY"));
                temporaryResultantSet=resolvedResourceIds.get("READWRITE");
                if(readOnlyResolvedResourceIds!=null && !readOnlyResolvedResourceIds.isEmpty())
                {
                    remainingInputResourceIds.removeAll(readOnlyResolvedResourceIds); // so that readwrite we can further check RESOURCE GROUP.
                }
            }
            else
            {
                temporaryResultantSet = getResultantSetIds(selectQuery);
            }
            if (temporaryResultantSet != null && !temporaryResultantSet.isEmpty()) 
            {
                authorizedResourceIdsFromTheGivenList.addAll(temporaryResultantSet);
                remainingInputResourceIds.removeAll(temporaryResultantSet);
            }
            if (remainingInputResourceIds.isEmpty()) 
            {
                if(resolveReadWriteShareMode && (readOnlyResolvedResourceIds!=null && !readOnlyResolvedResourceIds.isEmpty()))
                {
                    remainingInputResourceIds.addAll(readOnlyResolvedResourceIds);
                }
                
                return;
            }
        }
        
        // Resource group stage: the id criteria is on the group member table, so a resource
        // matches when any group holding it is shared to the user. The access type comes from that
        // group share.
        resourceColumnQualifiedName = Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID");
        accessTypeCriteria = getRangeCriteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), accessTypeList);
        resourceIdCriteria = getRangeCriteria(resourceColumnQualifiedName, remainingInputResourceIds.toArray(new Long[0]));
        if(resolveReadWriteShareMode)
        {
            selectQuery = AuthUtilQuery.getResourceIdsAccessibleResourceGroupToUserQueryWithAccessTypeSelected(userId, 
                    accessTypeCriteria, resourceIdCriteria);
        }
        else
        {
            selectQuery =AuthUtilQuery.getResourceIdsAccessibleResourceGroupToUserQuery(userId, 
                accessTypeCriteria, resourceIdCriteria);
        }
        
        // A resource in two shared groups, one readonly and one readwrite, resolves to readonly.
        if (resolveReadWriteShareMode) 
        {
            HashMap<String, Set<Long>> resolvedResourceIds = getResolvedReadWriteAssetIds(selectQuery);
            readOnlyResolvedResourceIds.addAll(resolvedResourceIds.get("READONLY"));
            temporaryResultantSet = resolvedResourceIds.get("READWRITE");
            if (readOnlyResolvedResourceIds != null && !readOnlyResolvedResourceIds.isEmpty())
            {
                remainingInputResourceIds.removeAll(readOnlyResolvedResourceIds); // so that readwrite we can further check RESOURCE GROUP via group.
            }
        }
        else 
        {
            temporaryResultantSet = getResultantSetIds(selectQuery);
        }
        if (temporaryResultantSet != null && !temporaryResultantSet.isEmpty())
        {
            authorizedResourceIdsFromTheGivenList.addAll(temporaryResultantSet);
            remainingInputResourceIds.removeAll(temporaryResultantSet);
        }
        
        if (remainingInputResourceIds.isEmpty()) 
        {
            if(resolveReadWriteShareMode && (readOnlyResolvedResourceIds!=null && !readOnlyResolvedResourceIds.isEmpty()))
            {
                remainingInputResourceIds.addAll(readOnlyResolvedResourceIds);
            }
            
            return;
        }
        
        // Groups-of-groups stage: resource groups shared to the user's groups. It runs only when
        // the user belongs to a group.
        if (isUserGroupIdsExist) 
        {
            resourceColumnQualifiedName = Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID");
            accessTypeCriteria = getRangeCriteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), accessTypeList);
            resourceIdCriteria = getRangeCriteria(resourceColumnQualifiedName, remainingInputResourceIds.toArray(new Long[0]));
            
            if (resolveReadWriteShareMode) 
            {
                selectQuery = AuthUtilQuery.getResourceIdsAccessibleResourceGroupToUserGroupQueryWithAccessTypeSelected(
                        userGroupIds.toArray(new Long[] {}), accessTypeCriteria, resourceIdCriteria);
            } 
            else
            {
                selectQuery = AuthUtilQuery.getResourceIdsAccessibleResourceGroupToUserGroupQuery(userGroupIds.toArray(new Long[] {}),
                        accessTypeCriteria, resourceIdCriteria);
            }
            if (resolveReadWriteShareMode) 
            {
                HashMap<String, Set<Long>> resolvedResourceIds = getResolvedReadWriteAssetIds(selectQuery);
                readOnlyResolvedResourceIds.addAll(resolvedResourceIds.get("READONLY"));
                temporaryResultantSet = resolvedResourceIds.get("READWRITE");
                if (readOnlyResolvedResourceIds != null && !readOnlyResolvedResourceIds.isEmpty()) 
                {
                    remainingInputResourceIds.removeAll(readOnlyResolvedResourceIds); 
                }
            }
            else 
            {
                temporaryResultantSet = getResultantSetIds(selectQuery);
            }
            if (temporaryResultantSet != null && !temporaryResultantSet.isEmpty()) 
            {
                authorizedResourceIdsFromTheGivenList.addAll(temporaryResultantSet);
                remainingInputResourceIds.removeAll(temporaryResultantSet);
            }
            if (remainingInputResourceIds.isEmpty()) 
            {
                if(resolveReadWriteShareMode && (readOnlyResolvedResourceIds!=null && !readOnlyResolvedResourceIds.isEmpty()))
                {
                    remainingInputResourceIds.addAll(readOnlyResolvedResourceIds);
                }
                
                return;
            }
        }
        
        // The account resolver passes true here and runs its own criteria group stage on account
        // ids instead.
        if (!skipCriteriaGroupValidation)
        {
            boolean isCriGrpNotExists = ResourceTabHandler.isCriGrpNotExists();
            if (!isCriGrpNotExists) 
            {
                ArrayList<Long> technicians = new ArrayList<>(PMPUser.getResourceOwners());
                ArrayList<Long> superAdmins = PMPNotificationUtils.getSuperAdminUserIds(true);
                ArrayList<Long> groupIds = null;
                Criteria resGrpUserCriteria = null;
                Criteria resGrpUsrGrpCriteria = null;
                // Criteria groups are matched against the resource table.
                resourceColumnQualifiedName = Column.getColumn("Ptrx_Resource", "RESOURCEID");
                // For readwrite, resources reached by readwrite criteria groups are found first,
                // and those also reached by readonly criteria groups are removed, so readonly
                // wins.
                if (resolveReadWriteShareMode) 
                {
                    groupIds = ResourceTabHandler.getSharedResGrpUser(userId, "readwrite");
                    resGrpUserCriteria = ResourceTabHandler.getResGrpUserQuery(userId, superAdmins, technicians, "readwrite");
                    resGrpUsrGrpCriteria = ResourceTabHandler.getResGroupUserGroupQuery(userId, groupIds, superAdmins, technicians, "readwrite");
                    resourceIdCriteria = getRangeCriteria(resourceColumnQualifiedName, remainingInputResourceIds.toArray(new Long[0]));
                    selectQuery = AuthUtilQuery.getCriteriaResourceGroupQueryResource(resGrpUserCriteria, resGrpUsrGrpCriteria, resourceIdCriteria);
                    temporaryResultantSet = getResultantSetIds(selectQuery);

                    groupIds = ResourceTabHandler.getSharedResGrpUser(userId, "readonly");
                    resGrpUserCriteria = ResourceTabHandler.getResGrpUserQuery(userId, superAdmins, technicians, "readonly");
                    resGrpUsrGrpCriteria = ResourceTabHandler.getResGroupUserGroupQuery(userId, groupIds, superAdmins, technicians, "readonly");
                    resourceIdCriteria = getRangeCriteria(resourceColumnQualifiedName, (temporaryResultantSet != null) ? temporaryResultantSet.toArray(new Long[0]) : null);
                    selectQuery = AuthUtilQuery.getCriteriaResourceGroupQueryResource(resGrpUserCriteria, resGrpUsrGrpCriteria, resourceIdCriteria);
                    Set<Long> readOnlyResourcestSet = getResultantSetIds(selectQuery);

                    temporaryResultantSet.removeAll(readOnlyResourcestSet);
                } 
                else 
                {
                    // Complete uses {complete}. Readonly passes null, so no access type criteria
                    // is built.
                    groupIds = ResourceTabHandler.getSharedResGrpUser(userId, accessTypeList);
                    resGrpUserCriteria = ResourceTabHandler.getResGrpUserQuery(userId, superAdmins, technicians, accessTypeList);
                    resGrpUsrGrpCriteria = ResourceTabHandler.getResGroupUserGroupQuery(userId, groupIds, superAdmins, technicians, accessTypeList);
                    resourceIdCriteria = getRangeCriteria(resourceColumnQualifiedName, remainingInputResourceIds.toArray(new Long[0]));
                    selectQuery = AuthUtilQuery.getCriteriaResourceGroupQueryResource(resGrpUserCriteria, resGrpUsrGrpCriteria, resourceIdCriteria);
                    temporaryResultantSet = getResultantSetIds(selectQuery);
                }
                // There is no empty-set exit after this stage. The implicit stage below runs only
                // for readonly.
                if (temporaryResultantSet != null && !temporaryResultantSet.isEmpty()) 
                {
                    authorizedResourceIdsFromTheGivenList.addAll(temporaryResultantSet);
                    remainingInputResourceIds.removeAll(temporaryResultantSet);
                }
            }
        }

		// Implicit stage, readonly only: a resource counts as readable when at least one of its
		// accounts is readable by the user through account-level shares or criteria groups.
		if(!doNotComputeAccessibilityFromImplicitAccountShare && accessType.equals("readonly"))
        {
            // Keyed by the remaining resource ids. Resources without any account are absent from
            // the map, so they stay remaining.
            HashMap<Long,ArrayList<Long>> resourceIdAccountIdsMap = getResourceIdAccountIdsMap
                    (remainingInputResourceIds.toArray(new Long[remainingInputResourceIds.size()]),null);

            if(resourceIdAccountIdsMap != null && !resourceIdAccountIdsMap.isEmpty())
            {
                Set<Map.Entry<Long, ArrayList<Long>>> entries = resourceIdAccountIdsMap.entrySet();
                for(Map.Entry<Long, ArrayList<Long>> entry: entries)
                {
                    Long resourceId = entry.getKey();
                    ArrayList<Long> remainingAccouuntIdsList = entry.getValue();
                    Set<Long> remainingAccouuntIds=new HashSet<Long>(remainingAccouuntIdsList);
                    Set<Long> authorizedAccountIdsFromTheGivenList=new HashSet<>();
                   
                    // Account-level only, so this nested call never comes back to this method.
                    // Stop-early mode means one authorized account is enough. Example: resource 10
                    // with accounts [100,101] where 101 is shared readonly: the remaining account
                    // set drops from 2 to 1, and 10 is authorized.
                    accessibleSharedAccountIdsForGivenAccessTypeList(remainingAccouuntIds, authorizedAccountIdsFromTheGivenList,
							"readonly", userId, true, true);

					// The authorized account ids themselves are discarded; only the shrink of the
					// remaining set is used.
					if (remainingAccouuntIds.size() < remainingAccouuntIdsList.size()) 
                    {
                        authorizedResourceIdsFromTheGivenList.add(resourceId);
                        remainingInputResourceIds.remove(resourceId);
                    }
                }
            }
        }

        // Final exit: readonly-resolved resources rejoin the remaining set.
        if(resolveReadWriteShareMode && (readOnlyResolvedResourceIds!=null && !readOnlyResolvedResourceIds.isEmpty()))
        {
            remainingInputResourceIds.addAll(readOnlyResolvedResourceIds);
        }
    }
    
     /**
      * Entry point for resources. Null or empty input gives null; otherwise it returns a map with
      * AUTHORIZED and UNAUTHORIZED arrays. Owned resources are authorized without any share check.
      * Complete and readonly go to the resolver as given. Readwrite first accepts complete shares
      * and checks only the rest for readwrite shares, so resources resolved as readonly end in
      * UNAUTHORIZED. Any other permission string authorizes only owned resources.
      */
     static HashMap<String, Long[]> isResourceAccessible(Long loggedInUserId, String accessPermission, Long[] resourceIds) throws Exception {

        if (resourceIds == null || resourceIds.length == 0) {
            return null;
        }

        HashMap<String, Long[]> result = new HashMap<>(2);

        Set<Long> remainingInputResourceIds = new HashSet<>();
        // Duplicates in the input collapse, so each id appears once in the result.
        Collections.addAll(remainingInputResourceIds, resourceIds);
        Set<Long> authorizedResourceIdsFromTheGivenList = new HashSet<>(remainingInputResourceIds.size());
        Set<Long> temporaryResultantSet = null;
        // Ownership is checked against the whole input. A failed query gives null and simply skips
        // this step.
        temporaryResultantSet = getOwnedResourceIdsFromInput(resourceIds, loggedInUserId);
        if (temporaryResultantSet != null && !temporaryResultantSet.isEmpty()) 
        {
            authorizedResourceIdsFromTheGivenList.addAll(temporaryResultantSet);
            remainingInputResourceIds.removeAll(temporaryResultantSet);

        }
        if (!remainingInputResourceIds.isEmpty())
        {
            // accessPermission must not be null: a switch on a null string throws
            // NullPointerException.
            switch (accessPermission) {
                case "complete":
                    accessibleSharedResourceIdsForGivenAccessTypeList(
                            remainingInputResourceIds, authorizedResourceIdsFromTheGivenList, "complete", loggedInUserId);
                    break;
                case "readonly":
                    accessibleSharedResourceIdsForGivenAccessTypeList(
                            remainingInputResourceIds, authorizedResourceIdsFromTheGivenList, "readonly", loggedInUserId);
                    break;
                case "readwrite":
                    accessibleSharedResourceIdsForGivenAccessTypeList(
                            remainingInputResourceIds, authorizedResourceIdsFromTheGivenList, "complete", loggedInUserId);
                                // The second pass runs only when the complete pass left ids over.
                                if (remainingInputResourceIds.isEmpty()) {
                                }
                                else {
                                    accessibleSharedResourceIdsForGivenAccessTypeList(
                                            remainingInputResourceIds, authorizedResourceIdsFromTheGivenList, "readwrite", loggedInUserId);
                                }
                    break;
                default:
                    break;
            }
        }
        // The arrays come from hash sets, so their order has nothing to do with the input order.
        result.put("AUTHORIZED", authorizedResourceIdsFromTheGivenList.toArray(new Long[authorizedResourceIdsFromTheGivenList.size()]));
        result.put("UNAUTHORIZED", remainingInputResourceIds.toArray(new Long[remainingInputResourceIds.size()]));

        return result;
    }

    /**
     * Has only two stages: groups shared to the user, then groups shared to the user's groups;
     * there are no criteria group or implicit checks. The user stage runs one query without the
     * access type column and, in readwrite mode, a second readonly-only query that finds the
     * groups to hold back. Both sets are changed in place.
     */
    private static void accessibleSharedResourceGroupIdsForGivenAccessTypeList(Set<Long> remainingInputResourceGroupIds, 
            Set<Long> authorizedResourceGroupIdsFromTheGivenList, String accessType, Long userId) throws Exception {
 	    
        Set<Long> readOnlyResolvedResourceGroupIds=new HashSet<>();
         
        /**
         * For readwrite, both readwrite and readonly shares are fetched and a readonly share of an id wins.
         */
        if(accessType==null || accessType.trim().equals(""))
        {
            return;
        }
        // Complete and other types match only themselves. Readwrite becomes {readwrite, readonly},
        // and readonly becomes null.
        String[] accessTypeList= {accessType};
        if(remainingInputResourceGroupIds.isEmpty())
        {
            return;
        }
        boolean  resolveReadWriteShareMode = false;
        if(accessType.equals("readwrite"))
        {
            resolveReadWriteShareMode = true;
            accessTypeList=new String[]{"readwrite","readonly"};
        }
        else if(accessType.equals("readonly"))
        {
            accessTypeList=null;
        }
  
        SelectQuery selectQuery = null;
        Column resourceGroupColumnQualifiedName = null;
        Set<Long> temporaryResultantSet = null;
        Criteria accessTypeCriteria = null;
        Criteria resourceGroupIdCriteria = null;
        
        // Fetched up front, before it is known whether the user stage settles every group.
        ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
        boolean isUserGroupIdsExist = (userGroupIds != null && !userGroupIds.isEmpty())? true :false;
        
            // User stage: in readwrite mode the array {readwrite, readonly} is used, so this first
            // query finds groups with either kind of share.
            resourceGroupColumnQualifiedName = Column.getColumn("Ptrx_ResGrpUser", "GROUPID");
            accessTypeCriteria = getRangeCriteria(Column.getColumn("Ptrx_ResGrpUser","ACCESSTYPE"), accessTypeList);
            resourceGroupIdCriteria = getRangeCriteria(resourceGroupColumnQualifiedName, remainingInputResourceGroupIds.toArray(new Long[0]));
            selectQuery = AuthUtilQuery.getResourceGroupIdsAccessibleResourceGroupToUserQuery(userId, 
                    accessTypeCriteria, resourceGroupIdCriteria);
            temporaryResultantSet = getResultantSetIds(selectQuery);
            // Example: remaining {5,6} with shares 5 readwrite and 6 readonly. The first query
            // gives {5,6} and the readonly recheck gives {6}, so 5 is authorized and 6 is held
            // back until the end. A group with both a readwrite and a readonly row is also held
            // back.
            if(resolveReadWriteShareMode && temporaryResultantSet != null && !temporaryResultantSet.isEmpty())
            {
                accessTypeCriteria = getRangeCriteria(Column.getColumn("Ptrx_ResGrpUser","ACCESSTYPE"), new String[]{"readonly"});
                resourceGroupIdCriteria = getRangeCriteria(resourceGroupColumnQualifiedName, temporaryResultantSet.toArray(new Long[0]));
                selectQuery = AuthUtilQuery.getResourceGroupIdsAccessibleResourceGroupToUserQuery(userId, 
                        accessTypeCriteria, resourceGroupIdCriteria);
                Set<Long> readOnlyGroupIds = getResultantSetIds(selectQuery);
                if(readOnlyGroupIds != null && !readOnlyGroupIds.isEmpty())
                {
                    readOnlyResolvedResourceGroupIds.addAll(readOnlyGroupIds);
                    temporaryResultantSet.removeAll(readOnlyGroupIds);
                    remainingInputResourceGroupIds.removeAll(readOnlyGroupIds);
                }
            }
        if (temporaryResultantSet != null && !temporaryResultantSet.isEmpty())
        {
            authorizedResourceGroupIdsFromTheGivenList.addAll(temporaryResultantSet);
            remainingInputResourceGroupIds.removeAll(temporaryResultantSet);
        }
        // Every group settled: held-back readonly groups are restored before returning.
        if(remainingInputResourceGroupIds.isEmpty())
        {
            if(resolveReadWriteShareMode && (readOnlyResolvedResourceGroupIds!=null && !readOnlyResolvedResourceGroupIds.isEmpty()))
            {
                remainingInputResourceGroupIds.addAll(readOnlyResolvedResourceGroupIds);
            }
            return;
        }
        
        // User-group stage. Unlike the user stage, it uses the AccessTypeSelected query and the
        // shared readonly-wins helper.
        if (isUserGroupIdsExist) 
        {
            resourceGroupColumnQualifiedName = Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID");
            accessTypeCriteria = getRangeCriteria(Column.getColumn("Ptrx_ResGrpUserGroup","ACCESSTYPE"), accessTypeList);
            resourceGroupIdCriteria = getRangeCriteria(resourceGroupColumnQualifiedName, remainingInputResourceGroupIds.toArray(new Long[0]));
            if(resolveReadWriteShareMode)
            {
                selectQuery = AuthUtilQuery.getResourceGroupIdsAccessibleResourceGroupToUserGroupQueryWithAccessTypeSelected(userGroupIds.toArray(new Long[]{}), 
                        accessTypeCriteria, resourceGroupIdCriteria);
            }
            else
            {
                selectQuery =AuthUtilQuery.getResourceGroupIdsAccessibleResourceGroupToUserGroupQuery(userGroupIds.toArray(new Long[]{}), 
                        accessTypeCriteria, resourceGroupIdCriteria);
            }
            if(resolveReadWriteShareMode)
            {
                HashMap<String,Set<Long>> resolvedResourceIds=getResolvedReadWriteAssetIds(selectQuery);
                readOnlyResolvedResourceGroupIds.addAll(resolvedResourceIds.get("READONLY"));
                temporaryResultantSet=resolvedResourceIds.get("READWRITE");
                if(readOnlyResolvedResourceGroupIds!=null && !readOnlyResolvedResourceGroupIds.isEmpty())
                {
                    remainingInputResourceGroupIds.removeAll(readOnlyResolvedResourceGroupIds);
                }
            }
            else
            {
                 temporaryResultantSet = getResultantSetIds(selectQuery);
            }
            if (temporaryResultantSet != null && !temporaryResultantSet.isEmpty()) 
            {
                authorizedResourceGroupIdsFromTheGivenList.addAll(temporaryResultantSet);
                remainingInputResourceGroupIds.removeAll(temporaryResultantSet);
            }
            if (remainingInputResourceGroupIds.isEmpty())
            {
                if(resolveReadWriteShareMode && (readOnlyResolvedResourceGroupIds!=null && !readOnlyResolvedResourceGroupIds.isEmpty()))
                {
                    remainingInputResourceGroupIds.addAll(readOnlyResolvedResourceGroupIds);
                }
                
                return;
            }
        }
        
        // Final exit: readonly-resolved groups rejoin the remaining set.
        if(resolveReadWriteShareMode && (readOnlyResolvedResourceGroupIds!=null && !readOnlyResolvedResourceGroupIds.isEmpty()))
        {
            remainingInputResourceGroupIds.addAll(readOnlyResolvedResourceGroupIds);
        }
    }

	/**
	 * Same flow as isResourceAccessible, but for resource groups. Owned groups are authorized
	 * first and the rest go through the group resolver. Readwrite accepts a complete share before
	 * checking for a readwrite share. Null or empty input gives null, and an unknown permission
	 * authorizes only owned groups.
	 */
	static HashMap<String, Long[]> isResourceGroupAccessible(Long loggedInUserId, String accessPermission, Long[] resourceGroupIds) throws Exception {

        if (resourceGroupIds == null || resourceGroupIds.length == 0) {
            return null;
        }

        HashMap<String, Long[]> result = new HashMap<>(2);

        Set<Long> remainingInputResourceGroupIds = new HashSet<>();
        Collections.addAll(remainingInputResourceGroupIds, resourceGroupIds);
        Set<Long> authorizedResourceGroupIdsFromTheGivenList = new HashSet<>(remainingInputResourceGroupIds.size());
        Set<Long> tempResourceGroupIds = null;
        // Ownership comes from the resource group table. A null from a failed query skips this
        // step.
        tempResourceGroupIds = getOwnedResourceGroupIdsFromInput(resourceGroupIds, loggedInUserId);
        if (tempResourceGroupIds != null && !tempResourceGroupIds.isEmpty()) 
        {
            authorizedResourceGroupIdsFromTheGivenList.addAll(tempResourceGroupIds);
            remainingInputResourceGroupIds.removeAll(tempResourceGroupIds);

        }
        if (!remainingInputResourceGroupIds.isEmpty())
        {
            switch (accessPermission) {
                case "complete":
                    accessibleSharedResourceGroupIdsForGivenAccessTypeList(
                            remainingInputResourceGroupIds, authorizedResourceGroupIdsFromTheGivenList, "complete", loggedInUserId);
                    break;
                case "readonly":
                    accessibleSharedResourceGroupIdsForGivenAccessTypeList(
                            remainingInputResourceGroupIds, authorizedResourceGroupIdsFromTheGivenList, "readonly", loggedInUserId);
                    break;
                case "readwrite":
                    accessibleSharedResourceGroupIdsForGivenAccessTypeList(
                            remainingInputResourceGroupIds, authorizedResourceGroupIdsFromTheGivenList, "complete", loggedInUserId);
                                // The readwrite pass runs only on groups the complete pass did not
                                // settle.
                                if (remainingInputResourceGroupIds.isEmpty()) {
                                }
                                else {
                                    accessibleSharedResourceGroupIdsForGivenAccessTypeList(
                                            remainingInputResourceGroupIds, authorizedResourceGroupIdsFromTheGivenList, "readwrite", loggedInUserId);
                                }
                    break;
                default:
                    break;
            }
        }
        // Held-back readonly groups are in the remaining set by now and so land in UNAUTHORIZED.
        result.put("AUTHORIZED", authorizedResourceGroupIdsFromTheGivenList.toArray(new Long[authorizedResourceGroupIdsFromTheGivenList.size()]));
        result.put("UNAUTHORIZED", remainingInputResourceGroupIds.toArray(new Long[remainingInputResourceGroupIds.size()]));

        return result;
    }

    /**
     * Maps each resource id to its account ids, filtered by the given resource ids and/or account ids.
     * Returns an empty map when neither filter is given and null when the lookup fails or finds nothing.
     */
    private static HashMap<Long,ArrayList<Long>> getResourceIdAccountIdsMap(Long[] resourceIds, Long[] accountIds)
    {
        HashMap<Long,ArrayList<Long>> resourceIdAccountIdsMap = new HashMap<>();
        Criteria crit = null;
        // Both columns are selected and sorted, resource id first.
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Account"));
        Column col = new Column("Ptrx_Account", "RESOURCEID");
        query.addSelectColumn(col);
        query.addSortColumn(new SortColumn(col, true));
        // Each filter is added only when its array is non-empty. When both are given, a row must
        // match both.
        if(resourceIds != null && resourceIds.length > 0)
        {
            crit = new Criteria(col, resourceIds, 8);
        }
        col = new Column("Ptrx_Account", "ACCOUNTID");
        query.addSelectColumn(col);
        query.addSortColumn(new SortColumn(col, true));
        if(accountIds != null && accountIds.length > 0)
        {
            if(crit == null)
            {
                crit = new Criteria(col, accountIds, 8);
            }
            else
            {
                crit = crit.and(new Criteria(col, accountIds, 8));
            }
        }
        if(crit == null)
        {
            return resourceIdAccountIdsMap;
        }
        query.setCriteria(crit);
        try
        {
            // Reads through the default persistence. A result without any Ptrx_Account rows gives
            // null.
            DataObject dobj = PersistenceHandler.persistence.get(query);
            if(!dobj.containsTable("Ptrx_Account"))
            {
                return null;
            }
            Iterator<Row> it = dobj.getRows("Ptrx_Account");
            while(it.hasNext())
            {
                Row rw = it.next();
                Long resourceId = (Long) rw.get("RESOURCEID");
                // Accounts are appended to their resource's list in the order the rows are read.
                // The put runs on every row so that a newly created list gets stored.
                ArrayList<Long> accountIdList = resourceIdAccountIdsMap.get(resourceId);
                if(accountIdList == null)
                {
                    accountIdList = new ArrayList<>();
                }
                accountIdList.add((Long) rw.get("ACCOUNTID"));
                resourceIdAccountIdsMap.put(resourceId, accountIdList);
            }
            return resourceIdAccountIdsMap;
        }
        catch (DataAccessException e)
        {
            // Only DataAccessException is caught here. The stack trace goes to standard error
            // instead of LOG, and callers get null.
            e.printStackTrace();
            return null;
        }
    }
    
        /**
         * Same split as isResourceAccessible, but for accounts. For readwrite, a complete share is
         * tried first. Because the account resolver checks account-level shares only for readonly
         * and readwrite, that complete pass relies on resource shares and criteria groups. The
         * readwrite pass then checks account shares too. Null or empty input gives null.
         */
        static HashMap<String, Long[]> isAccountAccessible(Long loggedInUserId, String accessPermission, Long[] accountIds) throws Exception {

        if (accountIds == null || accountIds.length == 0) {
            return null;
        }

        HashMap<String, Long[]> result = new HashMap<>(2);

        Set<Long> remainingInputAccountIds = new HashSet<>();
        Collections.addAll(remainingInputAccountIds, accountIds);
        Set<Long> authorizedAccountIdsFromTheGivenList = new HashSet<>(remainingInputAccountIds.size());
        Set<Long> tempAccountIds = null;
        tempAccountIds = getOwnedAccountIdsFromInput(accountIds, loggedInUserId);
        if (tempAccountIds != null && !tempAccountIds.isEmpty()) // Owned accounts are authorized; the rest go through the sharing checks below.
        {
            authorizedAccountIdsFromTheGivenList.addAll(tempAccountIds);
            remainingInputAccountIds.removeAll(tempAccountIds);
        }
        
        if (!remainingInputAccountIds.isEmpty())
        {
            // accessPermission must not be null, for the same switch reason as in
            // isResourceAccessible.
            switch (accessPermission) {
                case "complete":
                    accessibleSharedAccountIdsForGivenAccessTypeList(
                            remainingInputAccountIds, authorizedAccountIdsFromTheGivenList, "complete", loggedInUserId);
                    break;
                case "readonly":
                    accessibleSharedAccountIdsForGivenAccessTypeList(
                            remainingInputAccountIds, authorizedAccountIdsFromTheGivenList, "readonly", loggedInUserId);
                    break;
                case "readwrite":
                    accessibleSharedAccountIdsForGivenAccessTypeList(
                            remainingInputAccountIds, authorizedAccountIdsFromTheGivenList, "complete", loggedInUserId);
                                // The readwrite pass runs only when the complete pass left ids
                                // over.
                                if (remainingInputAccountIds.isEmpty()) {
                                }
                                else {
                                    accessibleSharedAccountIdsForGivenAccessTypeList(
                                            remainingInputAccountIds, authorizedAccountIdsFromTheGivenList, "readwrite", loggedInUserId);
                                }
                    break;
                default:
                    break;
            }
        }
        result.put("AUTHORIZED", authorizedAccountIdsFromTheGivenList.toArray(new Long[authorizedAccountIdsFromTheGivenList.size()]));
        result.put("UNAUTHORIZED", remainingInputAccountIds.toArray(new Long[remainingInputAccountIds.size()]));

        return result;
    }
        
       /**
        * accessPermission is never read. Agents are checked only for ownership through the agent
        * owner mapping, and every other id ends in UNAUTHORIZED.
        */
       static HashMap<String, Long[]> isAgentAccessible(Long loggedInUserId, String accessPermission, Long[] agentIds) throws Exception {

        if (agentIds == null || agentIds.length == 0) {
            return null;
        }

        HashMap<String, Long[]> result = new HashMap<>(2);

        Set<Long> remainingInputAgentIds = new HashSet<>();
        // Duplicate agent ids collapse, as in the other entry points.
        Collections.addAll(remainingInputAgentIds, agentIds);
        Set<Long> authorizedAgentIdsFromTheGivenList = new HashSet<>(remainingInputAgentIds.size());
        Set<Long> tempAgentIds = null;
        tempAgentIds = getOwnedAgentIdsFromInput(agentIds, loggedInUserId);
        if (tempAgentIds != null && !tempAgentIds.isEmpty()) // Only owned agents are authorized.
        {
            authorizedAgentIdsFromTheGivenList.addAll(tempAgentIds);
            remainingInputAgentIds.removeAll(tempAgentIds);
        }
        
        result.put("AUTHORIZED", authorizedAgentIdsFromTheGivenList.toArray(new Long[authorizedAgentIdsFromTheGivenList.size()]));
        result.put("UNAUTHORIZED", remainingInputAgentIds.toArray(new Long[remainingInputAgentIds.size()]));

        return result;
    }
       
    /**
     * Only guards against empty input, returning null, before passing the check to
     * OrganizationUtil.
     */
    static Map<String, Long[]> isOrganizationAccessible(Long loggedInUserId, Long[] orgIds) throws Exception {

        if (orgIds == null || orgIds.length == 0) {
            return null;
        }

        return OrganizationUtil.isOrganizationAccessible(loggedInUserId, orgIds);
    }

    /**
     * Splits boundary ids by whether they belong to the current organisation, using the inclusive
     * [low, high] id range that getOrganizationIdRange gives for each organisation id. The
     * logged-in user's own id is first checked against these ranges. When that check fails, every
     * id is rejected. Null or empty input gives null.
     */
    public static HashMap<String, Long[]> isIdsBoundedToCurrentOrg(Long loggedInUserId, Long[] boundaryIds) throws Exception {
        if (boundaryIds == null || boundaryIds.length == 0) {
            return null;
        }

        HashMap<String, Long[]> result = new HashMap<>(2);

        Set<Long> invalidBoundaryIds = new HashSet<>();
        Set<Long> validBoundaryIds = new HashSet<>();

        HashMap<Long, Long[]> orgIdRangeHashmap = OrganizationUtil.getInstance().getOrganizationIdRange();
        Long mspOrgId = MSPUtil.getMSPOrgId();
        // The organisation id comes from the thread local as a string. A missing or non-numeric
        // value makes parseLong throw NumberFormatException.
        Long currentOrgId = Long.parseLong(MSPUtil.getOrgIdFromThreadLocal());
        // Both ranges are two-element arrays, read below as inclusive low and high bounds.
        Long[] mspOrgIdRange = orgIdRangeHashmap.get(mspOrgId);
        Long[] currentOrgIdRange = orgIdRangeHashmap.get(currentOrgId);

        // Inside the MSP organisation: a user id outside the MSP range rejects every id; otherwise
        // an id is valid only when it is inside the MSP range.
        if (mspOrgId.equals(currentOrgId)) {
            if (mspOrgIdRange[0] > loggedInUserId || loggedInUserId > mspOrgIdRange[1]) {
                Collections.addAll(invalidBoundaryIds, boundaryIds);
                result.put("AUTHORIZED", validBoundaryIds.toArray(new Long[validBoundaryIds.size()]));
                result.put("UNAUTHORIZED", invalidBoundaryIds.toArray(new Long[invalidBoundaryIds.size()]));
                return result;
            }

            for (Long boundaryId : boundaryIds) {
                if (mspOrgIdRange[0] <= boundaryId && boundaryId <= mspOrgIdRange[1]) {
                    validBoundaryIds.add(boundaryId);
                }
                else {
                    invalidBoundaryIds.add(boundaryId);
                }
            }
        }
        else {
            // In another organisation: an MSP-range user must have access to the current
            // organisation, and any other user must lie in the current organisation's range.
            // Failing either rejects every id.
            if (mspOrgIdRange[0] <= loggedInUserId && loggedInUserId <= mspOrgIdRange[1]) {
                if (!OrganizationUtil.isOrganizationAccessible(loggedInUserId, currentOrgId.longValue())) {
                    Collections.addAll(invalidBoundaryIds, boundaryIds);
                    result.put("AUTHORIZED", validBoundaryIds.toArray(new Long[validBoundaryIds.size()]));
                    result.put("UNAUTHORIZED", invalidBoundaryIds.toArray(new Long[invalidBoundaryIds.size()]));
                    return result;
                }
            }
            else {
                if (currentOrgIdRange[0] > loggedInUserId || loggedInUserId > currentOrgIdRange[1]) {
                    Collections.addAll(invalidBoundaryIds, boundaryIds);
                    result.put("AUTHORIZED", validBoundaryIds.toArray(new Long[validBoundaryIds.size()]));
                    result.put("UNAUTHORIZED", invalidBoundaryIds.toArray(new Long[invalidBoundaryIds.size()]));
                    return result;
                }
            }

            // Ids in the current range are valid. Ids in the MSP range are valid only when the
            // access check passes. Anything else is invalid. Example with MSP range [1,1000] and
            // current range [5001,6000]: 5500 is valid, 300 is valid only if
            // isOrganizationAccessible(300, current) is true, and 9000 is invalid.
            for (Long boundaryId : boundaryIds) {
                if (currentOrgIdRange[0] <= boundaryId && boundaryId <= currentOrgIdRange[1]) {
                    validBoundaryIds.add(boundaryId);
                }
                else if (mspOrgIdRange[0] <= boundaryId && boundaryId <= mspOrgIdRange[1]) {
                    if (OrganizationUtil.isOrganizationAccessible(boundaryId, currentOrgId.longValue())) { // validate access to the current org for the boundary object.
                        validBoundaryIds.add(boundaryId);
                    }
                    else {
                        invalidBoundaryIds.add(boundaryId);
                    }
                }
                else {
                    invalidBoundaryIds.add(boundaryId);
                }
            }
        }

        // Reached only when the user check passed; every input id is in one of the two sets.
        result.put("AUTHORIZED", validBoundaryIds.toArray(new Long[validBoundaryIds.size()]));
        result.put("UNAUTHORIZED", invalidBoundaryIds.toArray(new Long[invalidBoundaryIds.size()]));

        return result;
    }

    /**
     * Returns the input resources that the owner table ties to the user. Gives null for empty
     * input or a failed query, which callers treat as nothing owned.
     */
    private static Set<Long> getOwnedResourceIdsFromInput(
            Long[] resourceIds, Long userId) {
        
        if (resourceIds == null || resourceIds.length == 0) {
            return null;
        }
        
        Column resourceColumnQualifiedName = Column.getColumn("Ptrx_Owner", "RESOURCEID");
        Criteria resourceIdCriteria = getRangeCriteria(resourceColumnQualifiedName, resourceIds);
        SelectQuery selectQuery = AuthUtilQuery.getResourceIdsAccessibleOwnedQuery(userId, resourceIdCriteria);
        return getResultantSetIds(selectQuery);
    }
    
    /**
     * Returns the input accounts owned by the user, checked through the account table. Gives null
     * for empty input or a failed query.
     */
    private static Set<Long> getOwnedAccountIdsFromInput(
            Long[] accountIds, Long userId) {
        if (accountIds == null || accountIds.length == 0) {
            return null;
        }
        
        Column accountColumnQualifiedName = Column.getColumn("Ptrx_Account", "ACCOUNTID");
        Criteria accountIdCriteria = getRangeCriteria(accountColumnQualifiedName, accountIds);
        SelectQuery selectQuery = AuthUtilQuery.getAccountIdsAccessibleOwnedQuery(userId, accountIdCriteria);
        return getResultantSetIds(selectQuery);
    }
    
    /**
     * Returns the input resource groups owned by the user, checked through the resource group
     * table. Gives null for empty input or a failed query.
     */
    private static Set<Long> getOwnedResourceGroupIdsFromInput(
            Long[] resourceGroupIds, Long userId) {
        
        if (resourceGroupIds == null || resourceGroupIds.length == 0) {
            return null;
        }
        
        Column resourceGroupColumnQualifiedName = Column.getColumn("Ptrx_ResourceGroup", "GROUPID");
        Criteria resourceGroupIdCriteria = getRangeCriteria(resourceGroupColumnQualifiedName, resourceGroupIds);
        SelectQuery selectQuery = AuthUtilQuery.getResourceGroupIdsAccessibleOwnedQuery(userId, resourceGroupIdCriteria);
        return getResultantSetIds(selectQuery);
    }

    /**
     * Returns the input agents tied to the user through the agent owner mapping. Gives null for
     * empty input or a failed query.
     */
    private static Set<Long> getOwnedAgentIdsFromInput(
            Long[] agentIds, Long userId) {
        
        if (agentIds == null || agentIds.length == 0) {
            return null;
        }
        
        Column agentColumnQualifiedName = Column.getColumn("Ptrx_AgentOwnerMapping", "AGENT_ID");
        Criteria agentIdCriteria = getRangeCriteria(agentColumnQualifiedName, agentIds);
        SelectQuery selectQuery = AuthUtilQuery.getAgentIdsAccessibleOwnedQuery(userId, agentIdCriteria);
        return getResultantSetIds(selectQuery);
    }
    
    /**
     * From the input accountIds, excludes the accounts owned by the user and the accounts whose
     * access control maps the user or one of the user's groups.
     *
     * @param accountIds The accountIds using which the user wants to check out a password
     * @param userId The user who raised the checkout request
     * @return the accountIds for which the user's request is required, or null for super admins and non-REST-only users
     */
    private static Set<Long> isRequestRequiredIfAccessControlIsConfigured(Set<Long> accountIds, long userId)
    		throws Exception
    {
        if (ResourceUtils.isSuperAdmin(userId))
        {
            return null;
        }

		if(UserUtil.isOnlyNonRestUser(userId)){
			return null;
		}
        // Works on a copy, so the caller's set is never changed.
        Set<Long> requestRequiredAccountIds = new HashSet<Long>(accountIds);
        Set<Long> ownedAccountIds = getOwnedAccountIdsFromInput(accountIds.toArray(new Long[accountIds.size()]), userId);
        // Owned accounts never need a request.
        requestRequiredAccountIds.removeAll(ownedAccountIds);
        SelectQueryImpl queryImpl=new SelectQueryImpl(new Table("Ptrx_AccessControlMapping"));
        Column column=new Column("Ptrx_AccessControlUsers","*");
        queryImpl.addSelectColumn(column);
        
        column=new Column("Ptrx_AccessControlMapping","*");
        queryImpl.addSelectColumn(column);

        // Direct stage: accounts whose access control lists this user as an individual, with
        // IS_USERGROUP false, drop out.
        Join join=new Join("Ptrx_AccessControlMapping","Ptrx_AccessControlUsers",new String[]{"ACCESSCONTROL_ID"},new String[]{"ACCESSCONTROL_ID"},2);
        queryImpl.addJoin(join);
        
        queryImpl.setCriteria(new Criteria(new Column("Ptrx_AccessControlMapping","ACCOUNTID"),
                requestRequiredAccountIds.toArray(new Long[requestRequiredAccountIds.size()]),8)
                .and(new Criteria(new Column("Ptrx_AccessControlUsers","USER_ID"),Long.valueOf(userId),0))
                .and(new Criteria(new Column("Ptrx_AccessControlUsers","IS_USERGROUP"),Boolean.valueOf(false),0)));
        DataObject dataObj=PersistenceHandler.persistence.get(queryImpl);
        if(dataObj.containsTable("Ptrx_AccessControlMapping"))
        {
            Iterator<Row> iterator=dataObj.getRows("Ptrx_AccessControlMapping");
            while (iterator.hasNext()) {
                Row curr_row =  iterator.next();
                requestRequiredAccountIds.remove(curr_row.get("ACCOUNTID"));
            }
        }
        // Group stage: uses the already narrowed set as its account filter, then drops accounts
        // whose access control lists any group the user belongs to.
        queryImpl=new SelectQueryImpl(new Table("Ptrx_AccessControlMapping"));
        column=new Column("Ptrx_AccessControlGroups","*");
        queryImpl.addSelectColumn(column);
        
        column=new Column("Ptrx_AccessControlMapping","*");
        queryImpl.addSelectColumn(column);

        join=new Join("Ptrx_AccessControlMapping","Ptrx_AccessControlGroups",new String[]{"ACCESSCONTROL_ID"},new String[]{"ACCESSCONTROL_ID"},2);
        queryImpl.addJoin(join);
        
        ArrayList<Long> userGroup = PMPUtils.getUserGroupId(userId);
        
        queryImpl.setCriteria(new Criteria(new Column("Ptrx_AccessControlMapping","ACCOUNTID"),
                requestRequiredAccountIds.toArray(new Long[requestRequiredAccountIds.size()]),8)
                .and(new Criteria(new Column("Ptrx_AccessControlGroups","USERGROUPID"),userGroup.toArray(),8)));
        
        dataObj=PersistenceHandler.persistence.get(queryImpl);
        if(dataObj.containsTable("Ptrx_AccessControlMapping"))
        {
            Iterator<Row> excludeGrpIter = dataObj.getRows("Ptrx_AccessControlMapping");
            while(excludeGrpIter.hasNext())
            {
                Row mappingRow=excludeGrpIter.next();
                requestRequiredAccountIds.remove(mappingRow.get("ACCOUNTID"));
            }
        }
        // The ids returned are accounts, not passwords; the caller matches passwords to them
        // through their account.
        return requestRequiredAccountIds;
    }
    
    /**
     * Returns those input accounts that are mapped to an access control whose STATUS is true.
     * Accounts with only disabled access controls, or none at all, are left out. An account with
     * several active mappings is added once.
     */
    private static Set<Long> getAccessControlActiveAccountIds(Set<Long> accountIds) throws Exception
    {
    	Set<Long> accessControlActiveAccountIds = new HashSet<Long>(accountIds.size());
    	
        SelectQueryImpl queryImpl=new SelectQueryImpl(new Table("Ptrx_AccessControlMapping"));
        Column column;
        column=new Column("Ptrx_AccessControl","*");
        queryImpl.addSelectColumn(column);

        column=new Column("Ptrx_AccessControlMapping","*");
        queryImpl.addSelectColumn(column);

        Join join=new Join("Ptrx_AccessControlMapping","Ptrx_AccessControl",new String[]{"ACCESSCONTROL_ID"},new String[]{"ACCESSCONTROL_ID"},2);
        queryImpl.addJoin(join);
        
        queryImpl.setCriteria(new Criteria(new Column("Ptrx_AccessControlMapping","ACCOUNTID"),
                accountIds.toArray(new Long[accountIds.size()]),8)
                .and(new Criteria(new Column("Ptrx_AccessControl","STATUS"),Boolean.valueOf(true),0)));
        
        DataObject obj=PersistenceHandler.persistence.get(queryImpl);
        if(obj.containsTable("Ptrx_AccessControlMapping"))
        {
            Iterator<Row> it = obj.getRows("Ptrx_AccessControlMapping");
            while (it.hasNext()) 
            {
                Row rw = it.next();
                accessControlActiveAccountIds.add((Long) rw.get("ACCOUNTID"));
            }
        }
		
		return accessControlActiveAccountIds;
    }

    /**
     * The returned HashMap will contain the state identification number of the AccessControl functionality under "AccessControlState" enum of <code>com.adventnet.passtrix.AccessControlUtils.AccessControlState.stateIndentificationNumber</code>
     * 
     * @param loggedInUserId the logged in user
     * @param passwdIdsAccountIdsMap The password id as key and its corresponding account id as value
     * @return passwordId with the AccessControl state constants of "AccessControlUtils.AccessControlState" as the value
     */
    static HashMap<Long,Byte> isAccessControlAuthorized(Long loggedInUserId,Map<Long,Long> passwdIdsAccountIdsMap) throws Exception
    {
        if(passwdIdsAccountIdsMap == null || passwdIdsAccountIdsMap.isEmpty())
         {
            return new HashMap<Long,Byte>();
         }
 
        // Every password in the input ends up with exactly one state byte. Each later step handles
        // only the passwords still in statusUnconfirmedPasswdIds.
        HashMap<Long,Byte> passwdIdAccessControlStatus=new HashMap<Long, Byte>(passwdIdsAccountIdsMap.size());
        // Several passwords can share an account, so this set may be smaller than the map.
        Set<Long> accountIdSet = new HashSet<Long>(passwdIdsAccountIdsMap.values());
        Set<Long> accessControlActiveAccountIds=getAccessControlActiveAccountIds(accountIdSet);
        Set<Long> statusUnconfirmedPasswdIds = new HashSet<Long>();
        // No active access control on any of these accounts, so every password can be used at
        // once.
        if(accessControlActiveAccountIds.isEmpty())
        {
            for(Long eachPaswdId : passwdIdsAccountIdsMap.keySet())
            {
        	passwdIdAccessControlStatus.put(eachPaswdId, AccessControlUtils.AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber);    
            }
             
        }
        else
        {
            /*
            * Passwords whose account has no active access control can be used directly.
            * For the others the state is resolved from the requests in Ptrx_RequestRelease:
            * first passwords in use by other users, then passwords that need no request,
            * then the status of the logged in user's own requests:
            * 0 - RAISE_REQUEST, 1 - WAITING_FOR_APPROVAL, 2 - CHECKOUT_PASSWORD, 3 - PASSWORD_CAN_BE_USED.
            * Without any request the state is RAISE_REQUEST.
            ***/
            Iterator<Map.Entry<Long,Long>> it = passwdIdsAccountIdsMap.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<Long,Long> entry = it.next();
                if(accessControlActiveAccountIds.contains(entry.getValue()))
                {
                    statusUnconfirmedPasswdIds.add(entry.getKey());
                    continue;
                }
                passwdIdAccessControlStatus.put(entry.getKey(), AccessControlUtils.AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber);
            }

            // The in-use check below runs only when the AccessControl setting is reported as not
            // enabled.
            if(!PMPUtils.isSettingEnabled("AccessControl"))
            {
                /**
                 * Requests of other users with a status above 2 mark the password as already in use.
                 */
                SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_RequestRelease"));
                Column column = new Column("Ptrx_RequestRelease", "PASSWDID");
                queryImpl.addSelectColumn(column);
                column = new Column("Ptrx_RequestRelease", "REQUESTID");
                queryImpl.addSelectColumn(column);
                column = new Column("Ptrx_RequestRelease", "USER_ID");
                queryImpl.addSelectColumn(column);
                column = new Column("Ptrx_RequestRelease", "STATUS");
                queryImpl.addSelectColumn(column);
                SortColumn sortcol = new SortColumn("Ptrx_RequestRelease","STATUS",false);
                queryImpl.addSortColumn(sortcol);

                Criteria criteria = new Criteria(new Column("Ptrx_RequestRelease", "PASSWDID"), statusUnconfirmedPasswdIds.toArray(new Long[statusUnconfirmedPasswdIds.size()]), 8);
                criteria = criteria.and(new Criteria(new Column("Ptrx_RequestRelease", "USER_ID"), loggedInUserId, 1));
                criteria = criteria.and(new Criteria(new Column("Ptrx_RequestRelease", "STATUS"), Long.valueOf(2L), 5));
                queryImpl.setCriteria(criteria);
                // Read through the cached persistence, unlike the other queries in this method.
                DataObject dataObj = ((ReadOnlyPersistence) PersistenceHandler.cachedPersistence).get(queryImpl);
                if (dataObj.containsTable("Ptrx_RequestRelease"))
                {
                    Iterator<Row> innerIt = dataObj.getRows("Ptrx_RequestRelease");
                    while (innerIt.hasNext())
                    {
                        Row row = innerIt.next();
                        Long passwdIdInUse = (Long) row.get("PASSWDID");
                        passwdIdAccessControlStatus.put(passwdIdInUse, AccessControlUtils.AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber);
                        // An in-use password leaves the unconfirmed set, so no later step
                        // overwrites its state.
                        statusUnconfirmedPasswdIds.remove(passwdIdInUse);
                    }
                }
            }

	    // The account set passed on holds every active account, not only those of passwords still
	    // unconfirmed. The result is only used as a lookup.
	    if(!statusUnconfirmedPasswdIds.isEmpty())
	    {
		Set<Long> requestRequiredResourceIds = isRequestRequiredIfAccessControlIsConfigured(accessControlActiveAccountIds,loggedInUserId);
		// Null, for a super admin or a user who is only a non-REST user, or an empty set means no
		// request is needed, so every unconfirmed password can be used.
		if(requestRequiredResourceIds==null || requestRequiredResourceIds.isEmpty())
		{
            Iterator<Long> inIt = statusUnconfirmedPasswdIds.iterator();
            while (inIt.hasNext())
            {
                Long passwdId = inIt.next();
		        passwdIdAccessControlStatus.put(passwdId, AccessControlUtils.AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber);
            }
            statusUnconfirmedPasswdIds = null;
		}
		else
		{
                Iterator<Long> inIt = statusUnconfirmedPasswdIds.iterator();
                Set<Long> toBeDeleteSet = new HashSet<>();
                while (inIt.hasNext())
                {
                    Long passwdId = inIt.next();
                    // Looks up the password's account. Passwords whose account needs no request
                    // become usable.
                    if(!requestRequiredResourceIds.contains(passwdIdsAccountIdsMap.get(passwdId)))
                    {
                        passwdIdAccessControlStatus.put(passwdId, AccessControlUtils.AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber);
                        // Collected here and removed after the loop, because removing from the set
                        // while its iterator runs would throw ConcurrentModificationException.
                        toBeDeleteSet.add(passwdId);
                    }
                }
                statusUnconfirmedPasswdIds.removeAll(toBeDeleteSet);

                if(!statusUnconfirmedPasswdIds.isEmpty())
                {
                    SelectQueryImpl queryImpl=new SelectQueryImpl(new Table("Ptrx_RequestRelease"));
                    Column column=new Column("Ptrx_RequestRelease","PASSWDID");
                    queryImpl.addSelectColumn(column);
                    column=new Column("Ptrx_RequestRelease","REQUESTID");
                    queryImpl.addSelectColumn(column);
                    column=new Column("Ptrx_RequestRelease","USER_ID");
                    queryImpl.addSelectColumn(column);
                    column=new Column("Ptrx_RequestRelease","STATUS");
                    queryImpl.addSelectColumn(column);
                    SortColumn sortcol=new SortColumn("Ptrx_RequestRelease","STATUS",false);
                    queryImpl.addSortColumn(sortcol);

                    Criteria criteria=new Criteria(new Column("Ptrx_RequestRelease","PASSWDID"), statusUnconfirmedPasswdIds.toArray(new Long[statusUnconfirmedPasswdIds.size()]), 8);
                    // Only the logged-in user's own requests count here.
                    criteria=criteria.and(new Criteria(new Column("Ptrx_RequestRelease","USER_ID"),loggedInUserId,0));
                    queryImpl.setCriteria(criteria);

                    DataObject dataObj=PersistenceHandler.persistence.get(queryImpl);
                    if(dataObj.containsTable("Ptrx_RequestRelease"))
                    {
                        Iterator<Row> statIt=dataObj.getRows("Ptrx_RequestRelease");
                        while (statIt.hasNext())
                        {

                            Row rw = statIt.next();
                            // STATUS is read through its string form. Example: a row with STATUS 1
                            // gives WAITING_FOR_APPROVAL. A value outside 0 to 3 is stored
                            // unchanged as the raw byte.
                            Byte status = Byte.parseByte(rw.get("STATUS").toString());
                            if(status.byteValue() == 0)
                            {
                                status  = AccessControlUtils.AccessControlState.RAISE_REQUEST.stateIndentificationNumber;
                            }
                            else if(status.byteValue() == 1)
                            {
                                status  = AccessControlUtils.AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber;
                            }
                            else if(status.byteValue() == 2)
                            {
                                status  = AccessControlUtils.AccessControlState.CHECKOUT_PASSWORD.stateIndentificationNumber;
                            }
                            else if(status.byteValue() == 3)
                            {
                                status  = AccessControlUtils.AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber;
                            }
                            // When a password has several requests, the row read last wins,
                            // because each put replaces the earlier state.
                            passwdIdAccessControlStatus.put((Long)rw.get("PASSWDID"), status);
                        }
                        for(Long passwdId : statusUnconfirmedPasswdIds)
                        {
                            // Passwords without a request row get RAISE_REQUEST. putIfAbsent keeps
                            // the states just set from rows.
                            passwdIdAccessControlStatus.putIfAbsent(passwdId, AccessControlUtils.AccessControlState.RAISE_REQUEST.stateIndentificationNumber);
                        }
                    }
                    else
                    {
                        // No rows at all: every remaining password needs a request to be raised.
                        Iterator<Long> inItr = statusUnconfirmedPasswdIds.iterator();
                        while (inItr.hasNext())
                        {
                            passwdIdAccessControlStatus.put(inItr.next(), AccessControlUtils.AccessControlState.RAISE_REQUEST.stateIndentificationNumber);
                        }
                        statusUnconfirmedPasswdIds=null;
                    }
                }
		}
	    }

	 }
	 
	 return passwdIdAccessControlStatus;
    }

    /**
     * Tells for each account whether the helpdesk validation is required.
     * Each accountId will be associated with the validation level of the "HelpDeskEntities" enum of <code>com.adventnet.passtrix.utils.HelpDeskUtil.HelpDeskEntities.validationLevel</code>
     * @param loggedInUserId the logged in user
     * @param accountIds the accounts to check
     * @return accountId with its validation level, or null when the user or the accounts are missing
     */
    public static HashMap<Long,Byte> isHelpdeskAuthorized(Long loggedInUserId,Long[] accountIds)
    	throws Exception
    {

       if(loggedInUserId == null || accountIds == null || accountIds.length==0)
       {
          return null;
       }

       HashMap<Long,Byte> result = new HashMap<>(accountIds.length);
       // Each account is judged on its own, and a duplicate id keeps a single entry in the map.
       for(Long accountId : accountIds)
       {
          result.put(accountId,isHelpdeskAuthorized(loggedInUserId,accountId));
       }
       return result;
    }

    /**
     * Checks run in a fixed order. A missing id asks for mandatory validation. A helpdesk that is
     * not configured wins next. Then any one of three exemptions makes validation not required.
     * Only after that is validation mandatory.
     */
    private static byte isHelpdeskAuthorized(Long userId,Long accountId) throws Exception
    {

        if(userId == null || accountId ==null)
        {
            return HelpDeskUtil.HelpDeskEntities.HELPDESK_REQUIRED_VALIDATION_MANDATORY.validationLevel;
        }

        if(!HelpDeskUtil.isHelpDeskConfigured(userId))
        {
            return HelpDeskUtil.HelpDeskEntities.HELPDESK_NOT_CONFIGURED.validationLevel;
        }

        // Exempt when the user is exempt, when the account does not require the helpdesk, or when
        // the NORETRIEVALHELPDESK setting is on.
        if(HelpDeskUtil.isHelpDeskNotRequiredForNonSuperUser(userId) || !HelpDeskUtil.isHelpDeskRequiredForAccount(accountId) || PMPUtils.isSettingEnabled("NORETRIEVALHELPDESK"))
        {
            return HelpDeskUtil.HelpDeskEntities.HELPDESK_NOT_REQUIRED.validationLevel;
        }

        return HelpDeskUtil.HelpDeskEntities.HELPDESK_REQUIRED_VALIDATION_MANDATORY.validationLevel;
    }

    /*Method to find if the current user is the AC admin of the given AC*/
    public static boolean isAccessControlAuthorizedAdmin(long loogedInUserId,long accessControlId) throws Exception
    {
    	Column col = new Column("Ptrx_AccessControlAdmin", "ACCESSCONTROL_ID");
    	Criteria crit = new Criteria(col, Long.valueOf(accessControlId), 0);
    	col = new Column("Ptrx_AccessControlAdmin", "USER_ID");
    	// Both criteria are joined with and, so only a row naming this access control and this
    	// user together counts.
    	crit = crit.and(new Criteria(col, Long.valueOf(loogedInUserId), 0));
    	
    	DataObject dataObj=PersistenceHandler.getObjects("Ptrx_AccessControlAdmin",crit);
    	if(dataObj.containsTable("Ptrx_AccessControlAdmin"))
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    	
    }
    
    /*Method to find if the current user is the AC admin of the given AC -group*/
    public static boolean isAccessControlAuthorizedGroupAdmin(long loogedInUserId,long accessControlId) throws Exception
    {
    	// Collects every member of this access control's admin groups who holds the
    	// AccessControl_Authorize feature role, then checks whether the logged-in user is among
    	// them.
    	ArrayList userIds=new ArrayList();
    	SelectQueryImpl queryImpl=new SelectQueryImpl(new Table("Ptrx_UserGroupMembers"));
        Column column=new Column("Ptrx_UserGroupMembers","*");
        queryImpl.addSelectColumn(column);
        
        Join join=new Join("Ptrx_UserGroupMembers","Ptrx_AccessControlAdminGroup",new String[]{"USERGROUPID"},new String[]{"USERGROUPID"},2);
        queryImpl.addJoin(join);
        
        Criteria cri = new Criteria(new Column("Ptrx_AccessControlAdminGroup", "ACCESSCONTROL_ID"), Long.valueOf(accessControlId), 0);
    	queryImpl.setCriteria(cri);
    	// The organisation filter is turned off for this one read. The finally block turns it back
    	// on even if the read throws, so later queries on this thread are filtered again.
    	PMPThreadLocal.setSkipOrganizationFilter("true");
    	DataObject dob;
    	try
    	{
    		dob = PersistenceHandler.persistence.get(queryImpl);
    	}
    	finally
    	{
    		PMPThreadLocal.setSkipOrganizationFilter("false");
    	}
    	Iterator it = dob.getRows("Ptrx_UserGroupMembers");
    	while(it.hasNext())
    	{
    		Row rw = (Row) it.next();
    		Long userId=(Long) rw.get("USERID");
			String role = PMPUserUtil.getUserRole(userId);
			// Members without a role are skipped.
			if(role != null){
			    boolean isthisUserHasPermission=PMPRoleUtil.doesRoleContainFeatureRole(role, Roles.FeatureRole.get("AccessControl_Authorize").roleName);
				if(isthisUserHasPermission){
					userIds.add(userId);
				}
			}
    	}
    	// The primitive user id is boxed to Long for contains, which compares by value.
    	if(userIds.contains(loogedInUserId))
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    	
    }
    
    /**
     * Returns a two-element array. Index 0 holds the account ids that have no ephemeral id. Index
     * 1 holds the ephemeral ids, not the account ids, of those that have one. The record stream is
     * closed by try-with-resources, and query errors are not caught here.
     */
    public static List<Long>[] getEphemeralForGivenAccounts(Long[] accountIds){
     
    	List<Long> ephemeralAccountList = new ArrayList<Long>();
    	List<Long> remainingAccountIds  = new ArrayList<Long>();
        try(Stream<com.zoho.mickey.ds.Record> recordStream = Records.query(AuthUtilQuery.getEphemeralForGivenAccountsQuery( accountIds)).stream() ){
                        //AccountId,EphemeralId
            recordStream.forEach((Record)->{
                // Example: records (100, null) and (101, 7) give [[100], [7]].
                boolean added = Record.getObject(2) == null ? remainingAccountIds.add(Long.valueOf(Record.getLong(1))) : ephemeralAccountList.add(Long.valueOf(Record.getLong(2)));
            }); 
        }
    	return  new List[] { remainingAccountIds, ephemeralAccountList };
    }

	/**
	 * Always returns true; the given path is not checked.
	 * @param path the controller path
	 * @return true
	 */
	public static boolean isPathByPassEphemeralAccount(String path) {

		List<String> ephemeralByPassList = new LinkedList<>();
		ephemeralByPassList.add("");
		return true;
	}
}
