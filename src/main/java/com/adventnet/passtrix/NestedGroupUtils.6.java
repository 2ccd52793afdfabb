package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.role.util.PMPUser;
import com.adventnet.passtrix.utils.UserSharingUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers for reading, sharing and traversing nested resource groups and their access permissions.
 */
public class NestedGroupUtils
{
	
	private static Logger log = Logger.getLogger(NestedGroupUtils.class.getName());
		 
	/**
	 * Returns ids of accounts the user reaches at a given permission level. "readonly" takes every
	 * row, "readwrite" takes rows typed readwrite or complete, and "complete" takes only complete
	 * rows. Any other filter value keeps only the rows described at the user-id check below. Ids
	 * are not de-duplicated: two grouped rows with the same PTRX_AID add it twice.
	 */
	public static ArrayList getAllAcountListForUserUptoAccessPermissionLevel(Long userId, String criteriaToFilterAccountList) throws Exception{
		ArrayList accountIdList = new ArrayList();
		
		long startTime = System.currentTimeMillis();
		try(SelectQueryUtil selQuery = new SelectQueryUtil()){
			
			String derivedTablename = "Ptrx_Pwds";
			SelectQuery sq = PasswordHandler.getComputedSelectQuery(userId);
			Criteria c1 = new Criteria(Column.getColumn(derivedTablename, "PTRX_AID"), null, 1);
			sq.setCriteria(c1);
			
			// Grouping on these columns collapses rows that agree on all of them. In standard SQL,
			// every non-aggregated selected column must also appear here.
			List<GroupByColumn> groupByColumns = new ArrayList<GroupByColumn>();
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "PTRX_RID"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "PTRX_AID"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "PTRX_RNAME"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "PTRX_DESC"), false));	
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "DOMAINNAME"), false));	
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "PTRX_LNAME"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "PTRX_PWD"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "PTRX_ATYPE"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "PTRX_DNSN"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "PTRX_DEPT"), false));	
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "PTRX_LOTN"), false));	
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "PTRX_OSTYPE"), false));	
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "PTRX_RURL"), false));
			
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C1"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C2"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C3"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C4"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C5"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C6"), false));			
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C7"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C8"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C9"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C10"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C11"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C12"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C13"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C14"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C15"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C16"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C17"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C18"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C19"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C20"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C21"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C22"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C23"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "C24"), false));
			
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A1"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A2"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A3"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A4"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A5"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A6"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A7"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A8"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A9"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A10"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A11"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A12"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A13"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A14"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A15"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A16"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A17"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A18"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A19"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A20"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A21"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A22"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A23"), false));
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "A24"), false));	
			
			groupByColumns.add(new GroupByColumn(Column.getColumn(derivedTablename, "PTRX_NOTES"), false));
			sq.setGroupByClause(new GroupByClause(groupByColumns));
			
			try (DataSet dataSet = selQuery.execute(sq))
			{
				String atype;
				while(dataSet.next())
				{
					Long accountId = dataSet.getLong("PTRX_AID");	
					atype = dataSet.getString("PTRX_ATYPE");
					switch (criteriaToFilterAccountList)
					{
					// Every row qualifies, and continue skips the user-id check so the same row is
					// not added a second time.
					case "readonly":
						accountIdList.add(accountId);
						continue;
					// There is no break here on purpose: readwrite falls into the complete case,
					// so complete rows are included as well.
					case "readwrite":
						if("readwrite".equals(atype))
						{
							accountIdList.add(accountId);
						}
					case "complete":
						if("complete".equals(atype))
						{
							accountIdList.add(accountId);
						}
						break;
					default:
						break;
					}
					// Rows whose access-type column holds this user's id are added under every
					// filter except readonly, including unknown filter values.
					if( (atype.trim()).equals((userId.toString()).trim()))
					{
						accountIdList.add(accountId);
					}
				}
			}
			long endTime = System.currentTimeMillis();
			log.finest("Time taken to retreive " + accountIdList.size() + " " + criteriaToFilterAccountList + " Resources for User " + userId + " is : " + (endTime - startTime) + " ms."); //No I18N
			return accountIdList;
		} catch(Exception e)
		{
			log.log(Level.FINEST, e.getMessage(), e);
			return null;
		}

	}
	/**
	 * True when srcNodeId is already below destNodeId, so placing src under dest would close a
	 * loop.
	 */
	public static boolean isCyclicTree(long srcNodeId,long destNodeId) throws Exception
	{
		ArrayList subgrpIds = NestedGroupUtils.getSubGroupIds(destNodeId);
		if(subgrpIds.contains(srcNodeId))
		{
			return true;
		}
		return false;
	}
	
	public static void exploreTreeSharing(long parentId, long exploreTreeNodeId, long userId, String userName, String dnsName) throws Exception
	{
		updateExploreTreeNodeSharing(parentId, exploreTreeNodeId,  userId,userName,dnsName);
	}

	/**
	 * Update the children node access type with respect to parent Node Id.
	 * 
	 * @param parentId            Dragged Parent Node ParentId
	 * @param exploreTreeNodeId   Dragged Node Id
	 * @param loggedinUserId      Logged in user id
	 * @param loggedinUserName    Logged in user name
	 */
	public static void updateExploreTreeNodeSharing(long parentId, long exploreTreeNodeId, long loggedinUserId, String loggedinUserName,
			String dnsName) throws Exception
	{
		// Copies the parent's direct user shares and user-group shares onto the dragged node and,
		// through exploreTreeShareAction, onto every subgroup below it.
		DataObject dobj = getExploreTreeSharedUsers(parentId);
		
		if(dobj.containsTable("Ptrx_ResGrpUser"))
		{
			HashMap<String, List<Long>> accessTypeWithUsers=new HashMap();
			// Sharers are bucketed by access type because exploreTreeShareAction applies one
			// access type per call. For example, rows (u1, readonly), (u2, complete), (u3,
			// readonly) give {readonly: [u1, u3], complete: [u2]}, which makes two calls.
			dobj.getRowsAsStream("Ptrx_ResGrpUser").forEach(row->accessTypeWithUsers.computeIfAbsent(row.getString("ACCESSTYPE"),  k->new ArrayList<Long>()).add(row.getLong("SHAREDUSERID")));
			for(String key:accessTypeWithUsers.keySet())
			{
				String[] userIdsList=accessTypeWithUsers.get(key).stream().map(String::valueOf).toArray(String[]::new);
				// isNested is true, so every parent sharer is applied without comparing against
				// existing access. User shares pass false for isSubgroupShare.
				exploreTreeShareAction(exploreTreeNodeId, "groupUserShare", key, "ALLUSERS", userIdsList, loggedinUserId, loggedinUserName,PMPUtils.getGeneralsettingOption("NOTIFYUPONSHARE"),dnsName,false,true);

			}
		}

		// User-group shares are applied after user shares and pass true for isSubgroupShare.
		dobj = getExploreTreeSharedUserGroups(parentId);
		if(dobj.containsTable("Ptrx_ResGrpUserGroup"))
		{
			HashMap<String, List<Long>> accessTypeWithUserGroup=new HashMap();
			dobj.getRowsAsStream("Ptrx_ResGrpUserGroup").forEach(row->accessTypeWithUserGroup.computeIfAbsent(row.getString("ACCESSTYPE"),  k->new ArrayList<Long>()).add(row.getLong("USERGROUPID")));

			for (String key : accessTypeWithUserGroup.keySet()) {
				String[] userGroupIdsList = accessTypeWithUserGroup.get(key).stream().map(String::valueOf)
						.toArray(String[]::new);
				exploreTreeShareAction(exploreTreeNodeId, "groupUserGroupShare", key,
						"ALLUSERGROUPS", userGroupIdsList, loggedinUserId, loggedinUserName,
						PMPUtils.getGeneralsettingOption("NOTIFYUPONSHARE"), dnsName,true,true);
			}
		}
	}
	/**
	 * To get the shared user with their access type.
	 * @param nodeId
	 * @return
	 * @throws Exception
	 */
	public static DataObject getExploreTreeSharedUsers(long nodeId) throws Exception
	{
		Criteria cr = new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), nodeId, 0);
		return PersistenceHandler.getObjects("Ptrx_ResGrpUser",cr);
	}
	/**
	 * To get the shared user group with their access type.
	 * @param nodeId
	 * @return
	 * @throws Exception
	 */
	public static DataObject getExploreTreeSharedUserGroups(long nodeId)throws Exception
	{
		Criteria cr = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), nodeId, 0);
		return PersistenceHandler.getObjects("Ptrx_ResGrpUserGroup",cr);
	}
	/**
	 * To update the sub nodes of a dragged node of explore tree.
	 * 
	 * @param explorTreeNodeId    Explore Tree Node Id
	 * @param operationType       Type of share operation (user or user group share)
	 * @param accessType          Access Permission
	 * @param shareAllUsers       Share to all users filter
	 * @param userNameArray       User or user group ids
	 * @param loggedinUserId      Logged in user id
	 * @param loggedinUserName    Logged in user name
	 * @param notifyemail         Notify upon share option
	 * @param dnsname             Client address
	 * @param isSubgroupShare     is subgroupshare ...
	 * @param isNested            share all given ids without comparing with the parent access
	 * @return                    Update Success or Failure Message
	 * @throws Exception
	 */
	public static String exploreTreeShareAction(long explorTreeNodeId, String operationType, String accessType,
			String shareAllUsers, String[] userNameArray,
			long loggedinUserId, String loggedinUserName, String notifyemail, String dnsname, boolean isSubgroupShare,boolean isNested)
					throws Exception
	{
		String resMsg = "";
		String msg = "";
		// A non-numeric id throws NumberFormatException here, before any share is written.
		List<Long> userId = Arrays.stream(userNameArray).map(Long::valueOf) .collect(Collectors.toList());
		final Long nodeId = explorTreeNodeId;
		
		// This is an iterative depth-first walk in which each entry pairs a group id with its
		// owner id. There is no visited set, so the tree below the node must be acyclic (see
		// isCyclicTree).
		Stack<Map.Entry<Long, Long>> subResGrpStack=new Stack<>();
		AbstractMap.SimpleEntry<Long, Long> tempPair = new AbstractMap.SimpleEntry<Long, Long>(nodeId,
				PMPUtils.getGroupOwnerID(nodeId));
		subResGrpStack.push(tempPair);
		while (!subResGrpStack.isEmpty()) {
			Map.Entry<Long, Long> pair = subResGrpStack.pop();
			Long popedGrpId = pair.getKey();
			// A fresh copy is made per group so that removing one group's owner does not drop that
			// user from later groups.
			List<Long> currentIteration = new ArrayList<>(userId);
			if ("groupUserShare".equals(operationType)) {
				// For user shares, the group's own owner is never re-shared their group;
				// user-group shares keep every id.
				currentIteration.removeIf(id -> id.equals(pair.getValue()));
			}
			// When isNested is false, only the ids that pass getUserIds are shared on this group.
			List<Long> accessTypeList = isNested ? currentIteration : getUserIds(popedGrpId, Long.valueOf(explorTreeNodeId), currentIteration, operationType, accessType);
			String[] userIds = accessTypeList.stream().map(String::valueOf).toArray(String[]::new);
			msg = UserSharingUtil.updateShareAction(String.valueOf(popedGrpId), shareAllUsers,loggedinUserName,loggedinUserId,dnsname, userIds,accessType, operationType, notifyemail, false, isSubgroupShare);
			// Only the top node's result is returned. It is popped first, and later groups carry
			// other ids.
			if (popedGrpId.equals(explorTreeNodeId)) {
				resMsg = msg;
			}
			// Children are listed through the logged-in user with the "complete" filter, so only
			// those subgroups are walked.
			subResGrpStack.addAll(getSubGroupEntries(loggedinUserId, popedGrpId, "complete"));
		}
		return resMsg;
	}
	/**
	 * Get the userIds from the groups.
	 * @param exploreNodeId          Dragged node.
	 * @param parentId               Explore Tree Node Id.
	 * @param userIdList             User Id list.
	 * @param operationType          operationType.
	 * @param accessType             Access type.
	 * @return                       user id list to update.
	 * @throws Exception
	 */
	public static List<Long> getUserIds(long exploreNodeId, long parentId, List<Long> userIdList, String operationType, String accessType) throws Exception
	{
		List<Long> shareUserlist = new ArrayList<>();
		// The current group is passed as exploreNodeId and the top node as parentId.
		for (Long userId : userIdList) {
			String tableName = "groupUserShare".equals(operationType) ? "Ptrx_ResGrpUser" : "Ptrx_ResGrpUserGroup";
			String parentAcessType = PMPUtils.getRGAccessType(parentId, userId, tableName);
			String derivedAccessType= PMPUtils.getRGAccessType(exploreNodeId, userId, tableName);
			// A user is kept when the current group gives them no access type, or the same type as
			// the top node. A subgroup where they hold a different type is left alone; for
			// example, top readonly with subgroup complete is skipped, while subgroup "" is
			// shared.
			if ("".equals(derivedAccessType) || parentAcessType.equals(derivedAccessType))
			{
				shareUserlist.add(userId);
			}
		}

		return shareUserlist;
	}
	
	/**
	 * To get the sub groups along with their user Id
	 * @param userId Get sub groups from groups shared with given useid.
	 * @return Set of sub group id and owner id entries.
	 * @throws Exception 
	 */
	public static Set<Map.Entry<Long, Long>> getSubGroupEntries(Long userId, Long parentId, String accessPermission) throws Exception
	{
		Map<Long, Long> resGrpMap=getSubResGrpMap( userId, parentId,  accessPermission);
		return resGrpMap.entrySet();
	}
	/**
	 * To get the sub groups along with their user Id
	 * @param userId Get sub groups from groups shared with given useid.
	 * @return Set of sub group id with owner id.
	 * @throws Exception 
	 */
	public static Map<Long, Long> getSubResGrpMap(Long userId, Long parentId, String accessPermission) throws Exception
	{
		// Maps group id to owner id. Because the query joins share tables, a group can come back
		// in several rows; keying on GROUPID keeps one entry, and the last row wins.
		Map<Long, Long> groupsMap = new HashMap<>();
		DataObject groupsObj = getSubGroupObject(userId, parentId, accessPermission);
		if(groupsObj.containsTable("Ptrx_ResourceGroup"))
		{
			Iterator i = groupsObj.getRows("Ptrx_ResourceGroup");
			while(i.hasNext())
			{
				Row row  = (Row) i.next();
				groupsMap.put(row.getLong("GROUPID"),row.getLong("USERID"));
			}
		}
		return groupsMap;
	}

	/**
	 * 
	 * @param ownedAccessType  This permission is for the parent group of this sub-group.
	 * @param shareAccessType This permission is for the group shared with the user. 
	 * @throws Exception
	 */
	public static Map<Long, JSONObject> getSubGroupByAccessType(long userId, Long parentId,String ownedAccessType, String shareAccessType) throws Exception
	{
		// Depth-first walk from parentId. The start group is marked visited up front, so it never
		// becomes an entry. Each entry holds resGrpName, resGrpID and path, which is the list of
		// ancestor names from the start group down. For example, with A > B > C, B gets [A] and C
		// gets [A, B].
		Map<Long, JSONObject> groupInfo = new HashMap<>();
		Set<Long> visited = new HashSet<>();
		Stack<Long> subgroupIds = new Stack<>();
		subgroupIds.add(parentId);
		visited.add(parentId);
		long groupId = 0;
		// The criteria-admin option is read once for the whole walk.
		boolean isCriteriaAdmin =PMPUtils.isUserOptionEnabled(userId,"CRITERIAADMIN");
		while (!subgroupIds.isEmpty()) 
		{
			groupId = subgroupIds.pop();
			getSubGroupsId(userId, groupId, ownedAccessType, visited, groupInfo, subgroupIds,shareAccessType,isCriteriaAdmin);
		}
		return groupInfo;
	}

	/**
	 * Expands one popped group: it records and queues its unvisited children, and builds each
	 * child's path from this group's path plus this group's name.
	 */
	public static void getSubGroupsId(long userId, Long parentId, String ownedAccessType,Set<Long> visited, Map<Long, JSONObject> groupInfo, Stack<Long> subgroupIds,String shareAccessType, boolean isCriteriaAdmin) throws Exception
	{
		JSONArray groupPath = groupInfo.getOrDefault(parentId, new JSONObject()).optJSONArray("path", new JSONArray());
		// Java evaluates arguments eagerly, so the fallback name lookup runs even when the map
		// already holds a name.
		String parentName = groupInfo.getOrDefault(parentId, new JSONObject()).optString("resGrpName",PMPUtils.getGroupName(parentId));

		DataObject groupsObj = getSubGroupObject(userId, parentId, ownedAccessType);
		if(groupsObj.containsTable("Ptrx_ResourceGroup"))
		{
			Iterator groupRows = groupsObj.getRows("Ptrx_ResourceGroup");
			JSONObject groupDetails=null;
			while(groupRows.hasNext())
			{
				Row groupRow  = (Row) groupRows.next();
				groupDetails=new JSONObject();
				long groupIdFromRow = groupRow.getLong("GROUPID");
				// Criteria groups are dropped for a criteria admin asking for complete access.
				// They are neither recorded nor marked visited, so their subtrees are not walked
				// through them.
				if("complete".equals(shareAccessType))
				{
					if(PersistenceHandler.isCriteriaGroup(groupIdFromRow) && isCriteriaAdmin)
					{
						continue;
					}
				}
				// Only the first discovery is stored and queued. A group reached again through
				// another parent keeps its first path, and the details built below for it are
				// discarded.
				if(!visited.contains(groupIdFromRow))
				{
					// The object is stored before its fields are filled; the fields put below land
					// on this same stored object.
					groupInfo.put(groupIdFromRow, groupDetails);
					subgroupIds.add(groupIdFromRow);
					visited.add(groupIdFromRow);
				}
				String groupNameFromDb = groupRow.getString("GROUPNAME");
				groupDetails.put("resGrpName", groupNameFromDb); //No I18N
				groupDetails.put("resGrpID", groupIdFromRow); //No I18N
				JSONArray newPath =new JSONArray(groupPath);
				newPath.put(parentName);
				groupDetails.put("path", newPath);//No I18N
			}
		}
	}

	public static DataObject getSubGroupObject(long userId, Long parentId, String accessType) throws Exception
	{
		SelectQuery selectQuery = getManagedSubGroupQuery();
		return getSubGroupQueryByCriteria(selectQuery,  userId,  parentId,  accessType);
	}

	public static SelectQuery getManagedSubGroupQuery() 
	{
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_ResourceGroup"));
		selectQuery.addSelectColumn(new Column("Ptrx_ResourceGroup","*"));
		selectQuery.addSelectColumn(new Column("Ptrx_ResGrpUser","*")); //No I18N
		selectQuery.addSelectColumn(new Column("Ptrx_ResGrpUserGroup","*")); //No I18N
		// Both share tables are joined so that callers' criteria can filter on either one. A group
		// shared several times yields several joined rows.
		selectQuery.addJoin(new Join("Ptrx_ResourceGroup","Ptrx_ResGrpUser",new String[] {"GROUPID"}, new String[] {"GROUPID"},1));
		selectQuery.addJoin(new Join("Ptrx_ResourceGroup","Ptrx_ResGrpUserGroup",new String[] {"GROUPID"}, new String[] {"GROUPID"},1));
		return selectQuery;
	}
	/**
	 * To check whether the given user has a Default Group.
	 * @param userId CurrentLoginUser Id
	 * @return true, if Default group is present; false, otherwise
	 * @throws DataAccessException 
	 */
	public static boolean isUserHasDefaultGroups(long userId) throws DataAccessException
	{
		DataObject defGroupDO = getDefaultGroups(userId);
		return !defGroupDO.isEmpty();
	}
	
	/**
	 * Get Default groups accessible to the given user.
	 * @param userId CurrentLoginUser Id
	 * @return Data Object
	 * @throws DataAccessException 
	 */
	public static DataObject getDefaultGroups(long userId) throws DataAccessException
	{
		SelectQuery selQuery = NestedGroupUtils.getManagedSubGroupQuery();
		ArrayList userGroupIds = PMPUtils.getUserGroupId(userId);
		// Only groups named exactly "Default Group" match.
		Criteria c1 = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPNAME"), "Default Group", 0);

		Criteria c2 = new Criteria(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID"), userId, 0); 			// to Restrict the user to access the shared ones

		// Default groups the user created count only when the user is a resource group tree
		// viewer.
		if(PMPUser.isUserAResourceGroupTreeViewer(userId))
		{
			c2 = c2.or(new Criteria(Column.getColumn("Ptrx_ResourceGroup","USERID"), userId, 0));
		} 			// to Restrict the user to access the created one

		// The user-group clause is added only when the user belongs to a group, which avoids a
		// criterion on an empty id list.
		if(!userGroupIds.isEmpty())
		{
			c2 = c2.or(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), userGroupIds.toArray(new Long[0]), 8));//  to Restrict the user to access the shared ones- Groups
		}

		// The result is (shared with the user OR created by them OR shared with one of their
		// groups) AND named "Default Group".
		c1 = c2.and(c1);
		
		selQuery.setCriteria(c1);
		DataObject defGroupDO = PersistenceHandler.persistence.get(selQuery);
		return defGroupDO;
	}

}
