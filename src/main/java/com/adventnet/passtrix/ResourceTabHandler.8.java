package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.passtrix.resourcegroup.utils.ResourceGroupDBUtil;
import com.adventnet.passtrix.role.util.PMPUser;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ResourceTabHandler {

	// Maps an access code to its label: "1" owned, "2" full access, the listed even codes modify, anything else view.
	public static String getAccessType(String access) throws Exception {
		String[] complete = { "2" };
		String[] readwrite = { "4", "6", "8", "10", "12", "14" };
		List completeList = Arrays.asList(complete);
		List readwriteList = Arrays.asList(readwrite);
		String accessType = "Full Access";
		// A null code keeps the Full Access default. Matching is exact, so any other unlisted
		// string, including a padded " 2", becomes View password.
		if (access != null) {
			if (access.equals("1")) {
				accessType = "Owned";
			} else if (completeList.contains(access)) {
				accessType = "Full Access";
			} else if (readwriteList.contains(access)) {
				accessType = "Modify password";
			} else {
				accessType = "View password";
			}
		}
		return accessType;
	}

	// Builds a query over the static group members and the resources matched by each criteria group,
	// returning resid, accid and grpid from a derived table.
	public static SelectQuery getAccIdsOfGroups(String grpIds) throws Exception {
		SelectQuery selectQuery = null;
		UnionQuery unionQuery = null;
		SelectQuery subQuery1 = null;
		if (grpIds != null) {
			subQuery1 = new SelectQueryImpl(new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"));
			subQuery1.addJoin(new Join(new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), 0), 2));
			subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID", "resid"));
			subQuery1.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
			subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID", "grpid"));
			// grpIds is a comma-separated list; a member row matches when its GROUPID is any of
			// the listed ids.
			subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), PMPUtils.getValidLongArrayFromStringArray(grpIds.split(",")), 8));
			selectQuery = (SelectQuery) subQuery1.clone();
		}
		if (grpIds != null) {
			Table baseTable = new Table("Ptrx_CriteriaGroup");
			SelectQueryImpl query = new SelectQueryImpl(baseTable);
			query.addJoin(new Join("Ptrx_CriteriaGroup", "Ptrx_ResourceGroup",
					new String[]{"GROUPID"}, new String[]{"GROUPID"}, 2));
			query.addJoin(new Join("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroupLogic",
					new String[]{"GROUPID"}, new String[]{"GROUPID"}, 2));
			query.addSelectColumn(new Column("Ptrx_CriteriaGroup", "*"));
			query.addSelectColumn(new Column("Ptrx_ResourceGroup", "*"));
			query.addSelectColumn(new Column("Ptrx_CriteriaGroupLogic", "*"));
			query.setCriteria(new Criteria(new Column("Ptrx_CriteriaGroup", "GROUPID"), PMPUtils.getValidLongArrayFromStringArray(grpIds.split(",")), 8));
			// Fetched once before the loop and reused for every group's getCriteriaGroupOwners
			// call.
			ArrayList superAdmins = PMPNotificationUtils.getSuperAdminUserIds(true);
			ArrayList<Long> technicians = new ArrayList<>(PMPUser.getResourceOwners());
			DataObject dataObj = PersistenceHandler.persistence.get(query);
			// With no criteria group rows, only the static members query goes into the result.
			if (dataObj.containsTable("Ptrx_CriteriaGroup")) {
				for (Iterator<Row> groupLogicItr = dataObj.getRows("Ptrx_CriteriaGroupLogic"); groupLogicItr.hasNext(); ) {
					Row row = groupLogicItr.next();
					Long grpId = (Long) row.get("GROUPID");
					// The owning user is read from the group's Ptrx_ResourceGroup row with the
					// same GROUPID.
					Row ownerRow = dataObj.getRow("Ptrx_ResourceGroup", new Criteria(new Column(
							"Ptrx_ResourceGroup", "GROUPID"), grpId, 0));
					Long ownerId = (Long) ownerRow.get("USERID");
					String criteriaQueryLogic = row.getString("CRITERIAQUERY");
					boolean isSuperAdminShared = false;
					ArrayList<Long> userIds = getCriteriaGroupOwners(ownerId, grpId, superAdmins, technicians);
					// No owner list means the group is not restricted to particular owners
					if (userIds == null) {
						isSuperAdminShared = true;
					}
					Criteria criteriaQuery = ResourceGroupDBUtil.getDeserializedDynamicGroupCriteria(criteriaQueryLogic);
					SelectQuery subQuery2;
					if (isSuperAdminShared) {
						// Password, Owner and system tables are joined but not selected; only
						// resid and accid come out, filtered by the stored criteria.
						subQuery2 = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
						subQuery2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
								new Table("Ptrx_Account", "Ptrx_Account"),
								new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
										Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
						// This join's condition refers to Ptrx_Account, so it must come after the
						// Account join. The ResourceSystem join likewise needs
						// ResourceSystemMembers joined first.
						subQuery2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
								new Table("Ptrx_Password", "Ptrx_Password"),
								new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"),
										Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 2));
						subQuery2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
								new Table("Ptrx_Owner", "Ptrx_Owner"),
								new Criteria(Column.getColumn("Ptrx_Owner", "RESOURCEID"),
										Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
						subQuery2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
								new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
								new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
										Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
						subQuery2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
								new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
								new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"),
										Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2));
						subQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "resid"));
						subQuery2.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
						// Constant BIGINT column carrying the group id
						Column groupIdCol = Column.createFunction("DUMMY_COL", new Object[]{grpId});
						groupIdCol.setType(-5);
						groupIdCol.setColumnAlias("grpid");
						// Every union member must give the same three columns. Static members take
						// grpid from their table, so each criteria subquery supplies it as a
						// constant instead.
						subQuery2.addSelectColumn(groupIdCol);
						subQuery2.setCriteria(criteriaQuery);
					} else {
						subQuery2 = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
						subQuery2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
								new Table("Ptrx_Account", "Ptrx_Account"),
								new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
										Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
						subQuery2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
								new Table("Ptrx_Password", "Ptrx_Password"),
								new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"),
										Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 2));
						subQuery2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
								new Table("Ptrx_Owner", "Ptrx_Owner"),
								new Criteria(Column.getColumn("Ptrx_Owner", "RESOURCEID"),
										Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
						subQuery2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
								new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
								new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
										Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
						subQuery2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
								new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
								new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"),
										Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2));
						subQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "resid"));
						subQuery2.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
						// Constant BIGINT column carrying the group id
						Column groupIdCol = Column.createFunction("DUMMY_COL", new Object[]{grpId});
						groupIdCol.setType(-5);
						groupIdCol.setColumnAlias("grpid");
						subQuery2.addSelectColumn(groupIdCol);
						// Owned groups match only resources whose Ptrx_Owner user is in the owner
						// list, and the stored group criteria must hold as well.
						subQuery2.setCriteria(
								new Criteria(Column.getColumn("Ptrx_Owner", "USERID"),
										userIds.toArray(new Long[0]), 8).and(criteriaQuery));
					}
					if (selectQuery == null) {
						selectQuery = (SelectQuery) subQuery2.clone();
					} else if (unionQuery == null) {
						unionQuery = new UnionQueryImpl(selectQuery, (SelectQuery) subQuery2.clone(), true);
					} else {
						unionQuery = unionQuery.union(subQuery2, true);
					}
				}
			}
		}
		String derivedTableName = "derived_table";
		// The derived table wraps either the union or the single query, so the outer select can
		// pick columns by alias.
		SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, (unionQuery != null) ? unionQuery : selectQuery));
		// On MSSQL a NEWID() column is added ahead of resid, accid and grpid, so anything reading
		// the result by position sees it first there.
		if (PersistenceHandler.isMSSQL) {
			finalQuery.addSelectColumn(Column.createFunction("NEWID", new Object[0]));
		}
		finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "resid"));
		finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "accid"));
		finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "grpid"));
		return finalQuery;
	}

}
