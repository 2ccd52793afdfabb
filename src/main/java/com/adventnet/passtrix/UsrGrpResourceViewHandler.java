/*
 * Builds the select queries that list resources reachable by a user group through criteria-based
 * resource groups. For each resource group linked to the user group, getSelectQuery loads that
 * group's stored criteria logic. When rows exist, the criteria are deserialized and used to build
 * a query over Ptrx_Resource and its account and operating-system tables. That query returns
 * aliased columns plus constant columns for the account type and, in the per-resource variant,
 * STYPE. Each qualifying group replaces the query built before it, so the caller receives the
 * query for the last such group, or null when there is none.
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

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

public class UsrGrpResourceViewHandler
{
	/**
	 * USRGRPID must be present and numeric; otherwise Long.parseLong throws before any database
	 * work is done.
	 */
	public static SelectQuery getBaseSelectQuery(HttpServletRequest request) throws Exception{
		Long userGroupId = Long.parseLong(request.getParameter("USRGRPID"));
		return getBaseSelectQuery(userGroupId);
	}

	/**
	 * Example: if the user group maps to resource groups [A, B] and both have criteria rows, the
	 * returned query is B's; with an empty list, or with no criteria rows in any group, the result
	 * is null.
	 */
	public static SelectQuery getBaseSelectQuery(Long userGroupId)throws Exception{
		SelectQuery finalQuery=null;
		ArrayList<Long> resourceGroupIdList = PMPNotificationUtils.getUserGrpResGrpIds(userGroupId);

		if(!resourceGroupIdList.isEmpty()){

			for(Long resourceGroupId : resourceGroupIdList)
			{
				String accountType=PMPNotificationUtils.getResGrpUsrGrpAccType(userGroupId,resourceGroupId);
				SelectQuery selectQuery = getSelectQuery(resourceGroupId);
				Long groupOwnerId = PMPUtils.getGroupOwnerID(resourceGroupId);
				// The owner filter uses the criteria group owners plus the group owner; when no
				// owner list comes back, the list holds only 0 and the group owner is not added,
				// so Ptrx_Owner.USERID must be 0 to match.
				ArrayList<Long>  userIn = ResourceUtils.getCriteriaGroupOwners(resourceGroupId);
				if(userIn != null){
					userIn.add(groupOwnerId);
				}else{
					userIn = new ArrayList<Long>();
					userIn.add(Long.valueOf(0));
				}
				// containsTable is false when this resource group has no stored criteria logic, so
				// such groups add nothing and leave any earlier query in place.
				DataObject dataObj = PersistenceHandler.persistence.get(selectQuery);
				if(dataObj.containsTable("Ptrx_CriteriaGroupLogic")){
					String criteriaQueryLogic = "";
					Criteria dynamicGroupCriteria = null;
					Iterator<Row> groupLogicItr = dataObj.getRows("Ptrx_CriteriaGroupLogic");
					// If several logic rows exist, each one is deserialized in turn and only the
					// last criteria is kept.
					while(groupLogicItr.hasNext()){
						Row row = groupLogicItr.next();
						criteriaQueryLogic = row.getString("CRITERIAQUERY");
						dynamicGroupCriteria =  ResourceGroupDBUtil.getDeserializedDynamicGroupCriteria(criteriaQueryLogic);
					}
					Table baseTable = new Table("Ptrx_Resource", "Ptrx_Resource");

					finalQuery = new SelectQueryImpl(baseTable);
					finalQuery.addJoin(new Join(baseTable, new Table("Ptrx_Account", "Ptrx_Account"),
			  				new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"),
			 		  				Column.getColumn("Ptrx_Resource", "RESOURCEID"),0),2));

					finalQuery.addJoin(new Join(baseTable, new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
			  				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
			 		  				Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"),0),2));

					// This join's condition uses Ptrx_ResourceSystemMembers.OSID, which refers to
					// the table joined just above.
					finalQuery.addJoin(new Join(baseTable, new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
			  				new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"),
			 		  				Column.getColumn("Ptrx_ResourceSystem", "OSID"),0),2));

					// Only this method joins Ptrx_Owner; that join is what allows the USERID
					// filter in the final criteria.
					finalQuery.addJoin(new Join(baseTable, new Table("Ptrx_Owner", "Ptrx_Owner"),
			  				new Criteria(Column.getColumn("Ptrx_Owner", "RESOURCEID"),
			 		  				Column.getColumn("Ptrx_Resource", "RESOURCEID"),0),2));

					finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME","ANAME"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME","RNAME"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC","RDESC"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM","RTYPE"));

		    	  	// A function column built from the group's account type is typed as VARCHAR
		    	  	// and aliased ACCTYPE, so every result row carries the account type of the
		    	  	// resource group that produced the query.
		    	  	Column accountTypeColumn = Column.createFunction("DUMMY_COL",new Object[]{accountType});
		    	  	accountTypeColumn.setType(Types.VARCHAR);
		    	  	accountTypeColumn.setColumnAlias("ACCTYPE");
		    	  	finalQuery.addSelectColumn(accountTypeColumn);

		    	  	finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID","RID"));
		    	  	// Rows must have an owner in userIn (comparator 8 is a membership test) and
		    	  	// also satisfy the group's deserialized criteria.
		    	  	finalQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Owner","USERID"),userIn.toArray(new Long[0]),8).and(dynamicGroupCriteria));
				}
			}
		}
		return finalQuery;
	}

	/**
	 * Follows the same per-group loop as getBaseSelectQuery, with the same rule that the last
	 * group wins, but it has no owner join or owner filter and narrows the result to one resource
	 * id.
	 */
	public static SelectQuery getAccBaseSelectQuery(Long userGroupId,Long resourceId) throws Exception{
		ArrayList<Long> resourceGroupIdList = PMPNotificationUtils.getUserGrpResGrpIds(userGroupId);
		SelectQuery finalQuery= null;
		if(!resourceGroupIdList.isEmpty()){
			for(Long resourceGroupId : resourceGroupIdList)
			{
				String accountType=PMPNotificationUtils.getResGrpUsrGrpAccType(userGroupId,resourceGroupId);
				SelectQuery selectQuery = getSelectQuery(resourceGroupId);
				DataObject dataObj = PersistenceHandler.persistence.get(selectQuery);
				if(dataObj.containsTable("Ptrx_CriteriaGroupLogic")){
					String criteriaQueryLogic = "";
					Criteria dynamicGropuCriteria = null;
					Iterator<Row> groupLogicItr = dataObj.getRows("Ptrx_CriteriaGroupLogic");
					while(groupLogicItr.hasNext()){
						Row row = groupLogicItr.next();
						criteriaQueryLogic = row.getString("CRITERIAQUERY");
						dynamicGropuCriteria =  ResourceGroupDBUtil.getDeserializedDynamicGroupCriteria(criteriaQueryLogic);
					}
					Table baseTable = new Table("Ptrx_Resource", "Ptrx_Resource");
					finalQuery = new SelectQueryImpl(baseTable);
					finalQuery.addJoin(new Join(baseTable, new Table("Ptrx_Account", "Ptrx_Account"),
			  				new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"),
			 		  				Column.getColumn("Ptrx_Resource", "RESOURCEID"),0),2));

					finalQuery.addJoin(new Join(baseTable, new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
			  				new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
			 		  				Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"),0),2));

					finalQuery.addJoin(new Join(baseTable, new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
			  				new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"),
			 		  				Column.getColumn("Ptrx_ResourceSystem", "OSID"),0),2));

					finalQuery.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME","ANAME"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME","RNAME"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC","RDESC"));
					finalQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM","RTYPE"));

		    	  	Column accountTypeColumn = Column.createFunction("DUMMY_COL",new Object[]{accountType});
		    	  	accountTypeColumn.setType(Types.VARCHAR);
		    	  	accountTypeColumn.setColumnAlias("ACCTYPE");
		    	  	finalQuery.addSelectColumn(accountTypeColumn);
		    	  	finalQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID","RID"));

		    	  	// A second constant column carries the fixed text ResourceGroup, typed CHAR
		    	  	// and aliased STYPE, so each result row is marked with that source type.
		    	  	Column sTypeColumn = Column.createFunction("DUMMY_COL",new Object[]{"ResourceGroup"});
		    	  	sTypeColumn.setType(Types.CHAR);
		    	  	sTypeColumn.setColumnAlias("STYPE");
		    	  	finalQuery.addSelectColumn(sTypeColumn);

		    	  	// The resource is matched by exact RESOURCEID, and the group's criteria is
		    	  	// ANDed on, so the query returns rows only when that resource falls inside the
		    	  	// dynamic group.
		    	  	finalQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),resourceId,0).and(dynamicGropuCriteria));
				}
			}
		}
		return finalQuery;
	}

	/**
	 * Selects every column of Ptrx_CriteriaGroupLogic and Ptrx_CriteriaGroup, joined on GROUPID,
	 * for one resource group id; callers read the CRITERIAQUERY column from the logic rows.
	 */
	private static SelectQuery getSelectQuery(Long resGrpId) {
		Table baseTable = new Table("Ptrx_CriteriaGroupLogic");
		SelectQuery query = new SelectQueryImpl(baseTable);
		Column col = new Column("Ptrx_CriteriaGroupLogic", "*");
		query.addSelectColumn(col);

		col = new Column("Ptrx_CriteriaGroup", "*");
		query.addSelectColumn(col);

		Join join = null;
		join = new Join("Ptrx_CriteriaGroupLogic", "Ptrx_CriteriaGroup", new String[] {"GROUPID"},
				new String[] {"GROUPID"}, 2);
		query.addJoin(join);

		Column col1 = new Column("Ptrx_CriteriaGroupLogic", "GROUPID");
		Criteria crit = new Criteria(col1,resGrpId, 0);
		query.setCriteria(crit);

		// Because the join equates GROUPID on both tables, this criteria and the one set above
		// name the same value, so whichever one the query keeps selects the same rows.
		Column col3 = new Column("Ptrx_CriteriaGroup", "GROUPID");
		Criteria crit2 = new Criteria(col3,resGrpId, 0);
		query.setCriteria(crit2);
		return query;
	}
}
