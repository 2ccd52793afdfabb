/*
 * Builds query objects for resource lists filtered by access-control status, in two forms. The
 * first method starts from resource access-control rows and narrows them to a resource-id list
 * that depends on the view name. It then wraps the result in a derived table whose alias depends
 * on whether a status was given. The second method aggregates account login names for active
 * access-control mappings per resource. Both methods log any exception and return null instead of
 * a query.
 */
package com.adventnet.passtrix.entity.accesscontrol;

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
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.ResourceUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AccessControlEnabledListQuery
{
	private static final Logger LOGGER = Logger.getLogger(AccessControlEnabledListQuery.class.getName());
	
	/**
	 * Builds an inner query of resource and operating-system columns, sets a criterion on the
	 * status, and may replace that criterion for certain view names. The returned outer query
	 * selects the same seven columns from the derived table. loggedInUserId and groupId are parsed
	 * only inside their own view branches.
	 */
	public static SelectQuery getAccessControlEnabledListViewSQLQuery(String acStatus, String viewName, long userId, String loggedInUserId, String groupId)
    {
    	try {
    	
 		SelectQuery sQuery =  new SelectQueryImpl(new Table("Ptrx_ResourceAccessControl", "Ptrx_ResourceAccessControl"));	
		String tableAlias = null;
        // A non-null status starts the join chain from Ptrx_ResourceAccessControl with join type
        // 2, while a null status starts it from Ptrx_Resource with join type 1; the chosen alias
        // also names the outer derived table.
        if(acStatus != null){
        	sQuery.addJoin(new Join(new Table("Ptrx_ResourceAccessControl", "Ptrx_ResourceAccessControl"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_ResourceAccessControl", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), QueryConstants.EQUAL), 2));
        	sQuery.addJoin(new Join(new Table("Ptrx_ResourceAccessControl", "Ptrx_ResourceAccessControl"), new Table("Ptrx_AccessControl", "Ptrx_AccessControl"), new Criteria(Column.getColumn("Ptrx_ResourceAccessControl", "ACCESSCONTROL_ID"), Column.getColumn("Ptrx_AccessControl", "ACCESSCONTROL_ID"), QueryConstants.EQUAL), 2));
          tableAlias = "ACCESSCONTROLENABLEDLIST";
        }
        else{
        	// This replaces the query built before the branch, so none of the joins added to that
        	// object carry over.
        	sQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
        	sQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceAccessControl", "Ptrx_ResourceAccessControl"),new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceAccessControl", "RESOURCEID"), QueryConstants.EQUAL), 1));
        	sQuery.addJoin(new Join(new Table("Ptrx_ResourceAccessControl", "Ptrx_ResourceAccessControl"), new Table("Ptrx_AccessControl", "Ptrx_AccessControl"), new Criteria(Column.getColumn("Ptrx_ResourceAccessControl", "ACCESSCONTROL_ID"), Column.getColumn("Ptrx_AccessControl", "ACCESSCONTROL_ID"), QueryConstants.EQUAL), 1));
        	tableAlias = "ACCESSCONTROLNOTENABLEDLIST";
        }
        
        // Both joins are attached to Ptrx_ResourceAccessControl, but their criteria link
        // Ptrx_Resource to the system-member table and that table to Ptrx_ResourceSystem.
        sQuery.addJoin(new Join(new Table("Ptrx_ResourceAccessControl", "Ptrx_ResourceAccessControl"),new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"),QueryConstants.EQUAL), 2));
        sQuery.addJoin(new Join(new Table("Ptrx_ResourceAccessControl", "Ptrx_ResourceAccessControl"),new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OSID"), Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"),QueryConstants.EQUAL), 2));
       
        sQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID","RESOURCEID"));
        sQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME","RESOURCENAME"));
        sQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC","RESOURCEDESC"));
        sQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "ISDISABLED","ISDISABLED"));
        
		sQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID","OSID"));
        sQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM","OPERATINGSYSTEM"));
       
		
		sQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON","ICON"));
		
        // This is the default criterion; each view branch below that sets a criterion repeats this
        // status test and adds a resource-id IN clause to it.
        sQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_AccessControl", "STATUS"),acStatus , QueryConstants.EQUAL));
  
        if(("XlsResGrpAccessControlList".equals(viewName)) || ("ResGrpAccessControlEnabledList".equals(viewName))){
        	
        	// Both lookups run before the "0" check, so groupId must parse as a long in every
        	// case; a parse failure reaches the catch and the method returns null.
        	ArrayList criGroupResIdList = PMPNotificationUtils.getCriGrpAccIds(Long.valueOf(userId), Long.valueOf(groupId), true);
        	ArrayList<Long> resIdList = PMPNotificationUtils.getResIdsOfGroups(Long.valueOf(groupId));
        	resIdList.addAll(criGroupResIdList);
        	// Group "0" discards the group and criteria-group ids and uses every
        	// access-control-enabled resource instead.
        	if("0".equals(groupId)){
        		resIdList = AccessControlUtils.getAccessControlEnabledResources();
			}
            // Removes duplicate ids, and the list order is lost. For example, group ids [5, 7]
            // plus criteria ids [7, 9] give [5, 7, 7, 9], which becomes {5, 7, 9}.
            HashSet resIdHash = new HashSet(resIdList);
            resIdList.clear();
            resIdList.addAll(resIdHash);
            
            int resIdSize = resIdList.size();
            
      	  // When the list is empty, only the status criterion remains, so the view is not narrowed
      	  // to any resource set.
      	  if(resIdSize != 0) {

      		 Criteria cr = new Criteria(Column.getColumn("Ptrx_ResourceAccessControl", "RESOURCEID"),resIdList.toArray(),QueryConstants.IN);
      		  
      		 sQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_AccessControl", "STATUS"),acStatus , QueryConstants.EQUAL).and(cr));
      	  }
        }
        
        else if("UserAccControlResShared".equals(viewName) || "XlsUserAccControlResShared".equals(viewName))
        {
        	// Keeps shared resources that the user does not own and that are not in the user's
        	// excluded list. For example, shared [1, 2, 3], owned [2] and excluded [3] give [1].
        	ArrayList resIds = PMPNotificationUtils.getSharedResourceIds(Long.valueOf(loggedInUserId));
            ResourceUtils.isSuperAdmin(Long.parseLong(loggedInUserId));
            ArrayList accessControlExcludedResources = AccessControlUtils.getAccessControlExcludedResources(Long.parseLong(loggedInUserId));

        	ArrayList ownedResIds = AccessControlUtils.getOwnedResources(Long.valueOf(loggedInUserId));
        	 resIds.removeAll(ownedResIds);
        	 
        	int resSize = resIds.size();
        	
        	ArrayList<Long> acAccessIdList = new ArrayList<>();
        	for(int i=0; i<resSize; i++)
        	{
        		Long resIdVal = (Long) resIds.get(i);
				if(!accessControlExcludedResources.contains(resIdVal))
				{
					acAccessIdList.add(resIdVal);
				}
        	}
        	// resSize counts the shared ids after owned ids are removed and before excluded ids
        	// are filtered out.
        	if(resSize != 0) {
        		 Criteria cr = new Criteria(Column.getColumn("Ptrx_ResourceAccessControl", "RESOURCEID"),acAccessIdList.toArray(),QueryConstants.IN);
                 sQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_AccessControl", "STATUS"),acStatus , QueryConstants.EQUAL).and(cr));
        	}
        }
        
     	// The outer query reads columns by their inner aliases, so any column added to sQuery must
     	// also be added here to appear in the result.
     	SelectQuery nQuery = new SelectQueryImpl(new DerivedTable(tableAlias, sQuery));
		nQuery.addSelectColumn(Column.getColumn(tableAlias,"RESOURCEID", "RESOURCEID"));
		nQuery.addSelectColumn(Column.getColumn(tableAlias,"RESOURCENAME", "RESOURCENAME"));
		nQuery.addSelectColumn(Column.getColumn(tableAlias,"RESOURCEDESC", "RESOURCEDESC" ));
		nQuery.addSelectColumn(Column.getColumn(tableAlias,"ISDISABLED", "ISDISABLED"));
		nQuery.addSelectColumn(Column.getColumn(tableAlias,"OSID", "OSID"));
		nQuery.addSelectColumn(Column.getColumn(tableAlias,"OPERATINGSYSTEM", "OPERATINGSYSTEM"));
		nQuery.addSelectColumn(Column.getColumn(tableAlias,"ICON", "ICON"));

         return nQuery;
       }
       catch(Exception exception)
       {
    	   // Any failure while building the query, including number parsing, is logged and ends in
    	   // a null return, so callers must check for null.
    	   LOGGER.log(Level.SEVERE,"Got exception in getAccessControlEnabledListViewSQLQuery ",exception.getMessage());
       }
    	return null;
    }
	
	
	/*
	 * Lists the accounts of active access control mappings, grouped by resource
	 **/
	
	public static SelectQuery getCurrentAccessControlEnabledListViewSQLQuery()
    {
    	try {

		

		// Starts from access-control mappings and joins accounts, resources, access-control
		// records and operating-system tables, each with join type 2.
		SelectQuery sQuery = new SelectQueryImpl(new Table("Ptrx_AccessControlMapping","Ptrx_AccessControlMapping"));
		
		sQuery.addJoin(new Join(new Table("Ptrx_AccessControlMapping","Ptrx_AccessControlMapping"),new Table("Ptrx_Account","Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_AccessControlMapping", "ACCOUNTID"),Column.getColumn("Ptrx_Account", "ACCOUNTID"), QueryConstants.EQUAL),2));
		
		// The resource is reached through the account's RESOURCEID, not through any column of the
		// mapping row.
		sQuery.addJoin(new Join(new Table("Ptrx_AccessControlMapping","Ptrx_AccessControlMapping"),new Table("Ptrx_Resource","Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"),Column.getColumn("Ptrx_Resource", "RESOURCEID"), QueryConstants.EQUAL),2));
		
		sQuery.addJoin(new Join(new Table("Ptrx_AccessControlMapping","Ptrx_AccessControlMapping"),new Table("Ptrx_AccessControl","Ptrx_AccessControl"), new Criteria(Column.getColumn("Ptrx_AccessControlMapping", "ACCESSCONTROL_ID"),Column.getColumn("Ptrx_AccessControl", "ACCESSCONTROL_ID"), QueryConstants.EQUAL),2));
		sQuery.addJoin(new Join(new Table("Ptrx_AccessControlMapping","Ptrx_AccessControlMapping"),new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), QueryConstants.EQUAL),2));
		sQuery.addJoin(new Join(new Table("Ptrx_AccessControlMapping","Ptrx_AccessControlMapping"),new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OSID"),Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), QueryConstants.EQUAL),2));
		
		// STRING_AGG joins the login names within each group with a comma and a space. The type,
		// alias and data type set next let the outer query read the result as ACCOUNTNAME.
		Column acctNameCol = Column.createFunction("STRING_AGG", new Object[] { Column.getColumn("Ptrx_Account", "LOGINNAME"), ", " });
		acctNameCol.setType(-15); // NCHAR
		acctNameCol.setColumnAlias("ACCOUNTNAME");
		acctNameCol.setDataType("NCHAR");
		sQuery.addSelectColumn(acctNameCol);
		sQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME","RESOURCENAME"));
		sQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID","ACCOUNTID"));
		
	
		// Keeps only mappings whose access control has status true and whose CONFIG_TYPE is 0.
		sQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_AccessControl", "STATUS"),true, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("Ptrx_AccessControlMapping", "CONFIG_TYPE"),0, QueryConstants.EQUAL)));
		// Every plain selected column must appear here; because ACCOUNTID is a grouping key, each
		// aggregated name string covers the rows of one account on one resource.
		List<GroupByColumn>  list  = new ArrayList();
		list.add(new GroupByColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME"), false));
		list.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID"), false));
    	GroupByClause cls = new GroupByClause(list);
    	sQuery.setGroupByClause(cls);
		
    	String tableAlias = "CurrentAccessControlEnabledList";
		// Wraps the grouped query so the outer query exposes only the three aliased columns.
		SelectQuery nQuery = new SelectQueryImpl(new DerivedTable(tableAlias, sQuery));
		nQuery.addSelectColumn(Column.getColumn(tableAlias,"ACCOUNTNAME", "ACCOUNTNAME"));
		nQuery.addSelectColumn(Column.getColumn(tableAlias,"RESOURCENAME", "RESOURCENAME"));
		nQuery.addSelectColumn(Column.getColumn(tableAlias,"ACCOUNTID", "ACCOUNTID"));
       
       return nQuery;
    }
    catch(Exception exception)
    {
     // Returns null after logging, as the first method does.
     LOGGER.log(Level.SEVERE,"Got exception in getCurrentAccessControlEnabledListViewSQLQuery ",exception.getMessage());
    }
	return null;
	}

}
