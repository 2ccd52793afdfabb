/*
 * Builds database filters and id lists for dynamic resource groups. Each public method runs the
 * same query from getSelectQuery, which joins Ptrx_CriteriaGroup to Ptrx_CriteriaGroupLogic on
 * GROUPID for one group id, and then walks the Ptrx_CriteriaGroupLogic rows. getCriteriaQuery ORs
 * together the stored criteria of each row and restricts a row to its owners, group and access
 * type unless the caller is privileged. The other methods collect the criteria-group ids, or the
 * resource group ids of each row's owners. Only a static logger is shared between calls.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.resourcegroup.utils.ResourceGroupDBUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * The <code> PasswordGroupHandler </code> class contains handlers for retrival
 * of query corresponding to the resource group id
 * 
 * 
 */
public class PasswordGroupHandler
{
	private static Logger log = java.util.logging.Logger.getLogger(PasswordGroupHandler.class.getName());
	/**
	 * This method invokes the {@link #getGroupQuery(Long,Long)}
	 * 
	 * @param request
	 *               instance of <code>HttpServletRequest</code>
	 * @return instance of String
	 */
	public static String getGroupQuery(HttpServletRequest request) throws Exception
	{
		Long userId = PersistenceHandler.getUserId(request);
		// A missing or non-numeric GROUPID parameter throws NumberFormatException to the caller.
		Long groupId = new Long(request.getParameter("GROUPID"));
		return getGroupQuery(userId, groupId);
	}

	/**
	 * Iterates through the criteria group logic rows of the given group id and
	 * collects the owners of each criteria group. No query segment is appended,
	 * so the returned query is empty.
	 * 
	 * @param userId
	 *            - the user id of the user.
	 * @param groupId
	 *            - the group id for which the query is to be constructed.
	 * @return the constructed query
	 */
	public static String getGroupQuery(Long userId, Long groupId) throws Exception
	{
	    long t1 = System.currentTimeMillis();

		// The access type is looked up for the calling user before userId is overwritten with the
		// group owner on the next line.
		String accessType = PMPUtils.getAccessType(groupId, userId);

		userId = PMPUtils.getGroupOwnerID(groupId);


		if (accessType == null)
		{
			accessType = "complete";
		}

		List criList = new ArrayList();
		List grpIdList = new ArrayList();
		List accessTypeList = new ArrayList();
		String sqlQuery = "";
		String crit = "UNION";
		String totalQuery = "";
		ArrayList<Long> userIds = null;
		Row row = null;
		Iterator it = null;

		try
		{
			SelectQuery selectQuery = getSelectQuery(groupId);

			DataObject dataObj = PersistenceHandler.persistence.get(selectQuery);

			// When no row matches the group id, the table is absent and the loop is skipped.
			if (dataObj.containsTable("Ptrx_CriteriaGroup"))
			{
				it = dataObj.getRows("Ptrx_CriteriaGroupLogic");

				while (it.hasNext())
				{
					row = (Row) it.next();
					Long grpId = (Long) row.get("GROUPID");
					userIds = ResourceUtils.getCriteriaGroupOwners(grpId);

					if (userIds != null)
					{
						String userIn = "";

						// Joins the owner ids with commas, so owners [5, 9] give "5, 9".
						for (int i = 0; i < userIds.size(); i++)
						{
							if (userIn.equals(""))
							{
								userIn = userIn + userIds.get(i);
							}
							else
							{
								userIn = userIn + ", " + userIds.get(i);
							}
						}

						if (!totalQuery.equals(""))
						{
							totalQuery = totalQuery + " " + crit + " ";
						}

						totalQuery = "";

					}
				}
			}
		}
		catch (Exception ex)
		{
			// Errors are logged and swallowed, so the caller still receives a string.
			log.log(Level.SEVERE, ex.getMessage(), ex);
		}

		return totalQuery;
	}

	/**
	 * Passes isOwned as false, so each row is restricted unless the caller is a super admin or the
	 * group is shared with one.
	 */
	public static Criteria getCriteriaQuery(Long userId, Long groupId, Column ptrxUserIdCol, String resGrpUserColAliasName)
	{
	    return getCriteriaQuery(userId, groupId, ptrxUserIdCol, resGrpUserColAliasName, false);
	}
        public static Criteria getCriteriaQuery(Long userId, Long groupId, Column userIdColumn, String resGrpUserColumnAlias, boolean isOwned) {
		// A null access type defaults to "complete", and it is used only in the restricted branch
		// below.
		String accessType = PMPUtils.getAccessType(groupId, userId);

		if (accessType == null) {
			accessType = "complete";
		}

		Criteria finalCriteria = null;
		Row row;
		Long criteriaGroupId;
		String criteriaGroupLogic;
		ArrayList<Long> userIds;
		Criteria dynamicGroupCriteria;
		Criteria userIdCriteria;
		Criteria groupIdCriteria;
		Criteria accessTypeCriteria;

		SelectQuery selectQuery = getSelectQuery(groupId);

		try {

			DataObject dataObj = PersistenceHandler.persistence.get(selectQuery);

			if (dataObj.containsTable("Ptrx_CriteriaGroup")) {
				Iterator<Row> groupLogicItr = dataObj.getRows("Ptrx_CriteriaGroupLogic");

				while (groupLogicItr.hasNext()) {
					row = groupLogicItr.next();
					criteriaGroupId = (Long) row.get("GROUPID");
					criteriaGroupLogic = row.getString("CRITERIAQUERY");
					userIds = ResourceUtils.getCriteriaGroupOwners(criteriaGroupId);

					/*
					 * If the caller owns the group, is a super admin, or the
					 * group is shared with a super admin, the dynamic group
					 * criteria is added without further restrictions.
					 * Otherwise it is restricted to the owners of the criteria
					 * group, the group id and the access type.
					 */
					dynamicGroupCriteria = ResourceGroupDBUtil.getDeserializedDynamicGroupCriteria(criteriaGroupLogic);
					boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
					boolean isSuperAdminShared = false;
					ArrayList superAdmins = PMPNotificationUtils.getSuperAdminUserIds(true);
					// If no super admin list comes back, the shared check is skipped and
					// isSuperAdminShared stays false.
					if(superAdmins != null){
						for (Long id:userIds) {
							if(superAdmins.contains(id)){
								isSuperAdminShared = true;
								break;
							}
						}
					}

				        // A privileged row adds its deserialized criteria with no owner, group or
				        // access-type restriction.
				        if (isOwned || isSuperAdmin || isSuperAdminShared) {
					    finalCriteria = finalCriteria != null ? finalCriteria.or(dynamicGroupCriteria) :
                                                dynamicGroupCriteria;
					}
                                        else {
					    // The owner ids are matched against userIdColumn, and GROUPID and
					    // ACCESSTYPE are compared on the table named by resGrpUserColumnAlias, so
					    // the caller's query must supply both.
					    userIdCriteria = new Criteria(userIdColumn, userIds.toArray(new Long[0]), 8);
					    groupIdCriteria = new Criteria(Column.getColumn(resGrpUserColumnAlias, "GROUPID"), criteriaGroupId, 0);
					    accessTypeCriteria = new Criteria(Column.getColumn(resGrpUserColumnAlias, "ACCESSTYPE"), accessType, 0);

					    if (finalCriteria != null) {
						// Rows are combined with OR. A privileged row C1 followed by a restricted
						// row 2 gives C1 OR (U2 AND C2 AND G2 AND A2).
						finalCriteria = finalCriteria.or(userIdCriteria.and(dynamicGroupCriteria).and(groupIdCriteria).and(accessTypeCriteria));
					    }
                                            else {
                                                   finalCriteria = userIdCriteria.and(dynamicGroupCriteria).and(groupIdCriteria).and(accessTypeCriteria);
					    }
					}

				}
			}
		}
                catch (Exception exception) {
			// After an exception, the criteria built from earlier rows is still returned.
			log.log(Level.SEVERE, exception.getMessage(), exception);
		}

		// Returns null when the group has no criteria rows, so callers must handle null.
		return finalCriteria;
	}

	/**
	 * Exceptions are logged and swallowed, so a failure yields an empty or partial list.
	 */
	public static List<Long> getCriteriaQueryGrpIdList(Long groupId)
	{
		List<Long> groupIdList = new ArrayList<>();
		Row row;
		Long criteriaGroupId;

		SelectQuery selectQuery = getSelectQuery(groupId);

		try
		{
			DataObject dataObj = PersistenceHandler.persistence.get(selectQuery);

			if (dataObj.containsTable("Ptrx_CriteriaGroup"))
			{
				Iterator<Row> groupLogicItr = dataObj.getRows("Ptrx_CriteriaGroupLogic");

				while (groupLogicItr.hasNext())
				{
					row = groupLogicItr.next();
					criteriaGroupId = (Long) row.get("GROUPID");
					groupIdList.add(criteriaGroupId);
				}
			}
		}
		catch (Exception exception)
		{
			log.log(Level.SEVERE, exception.getMessage(), exception);
		}

		return groupIdList;
	}
	
	/**
	 * get the select query.
	 * 
	 * @param groupID
	 *            Group ID
	 * @return SelectQuery
	 */
	private static SelectQuery getSelectQuery(Long groupID)
	{
		Table baseTable = new Table("Ptrx_CriteriaGroup");
		SelectQuery query = new SelectQueryImpl(baseTable);

		Column col3 = new Column("Ptrx_CriteriaGroup", "*");
		// Selects every column of both tables so that CRITERIAQUERY and GROUPID from the logic
		// rows are present in the DataObject.
		query.addSelectColumn(col3);

		Column col2 = new Column("Ptrx_CriteriaGroupLogic", "*");
		query.addSelectColumn(col2);

		Join join = new Join("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroupLogic", new String[] { "GROUPID" }, new String[] { "GROUPID" }, 2);
		query.addJoin(join);

		Column col1 = new Column("Ptrx_CriteriaGroup", "GROUPID");
		// Restricts the result to the single criteria group passed in.
		Criteria crit = new Criteria(col1, groupID, 0);
		query.setCriteria(crit);

		return query;
	}

	/**
	 * Unlike the other lookups, this method lets database errors propagate to the caller. It does
	 * not remove duplicates, so an id appears once for each owner that has it.
	 */
	public static List<Long> getResourceGroupIdList(Long groupId) throws Exception
	{
		List<Long> groupIds = new ArrayList<>();

		SelectQuery selectQuery = getSelectQuery(groupId);

		DataObject dataObj = PersistenceHandler.persistence.get(selectQuery);

		if (dataObj.containsTable("Ptrx_CriteriaGroup"))
		{
			Iterator<Row> groupLogicItr = dataObj.getRows("Ptrx_CriteriaGroupLogic");
			while (groupLogicItr.hasNext())
			{
				Row row = groupLogicItr.next();
				Long grpId = (Long) row.get("GROUPID");
				ArrayList<Long> userIds = ResourceUtils.getCriteriaGroupOwners(grpId);
				for (Long userId : userIds)
				{
					ArrayList<Long> groups = PersistenceHandler.getResGroupId(userId);
					groupIds.addAll(groups);
				}
			}
		}

		return groupIds;
	}
}
