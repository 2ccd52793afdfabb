/*
 * Builds the resource view for a resource-group report. It queries resources joined to their
 * password rule, owner login and resource system, and limits the result to resources that belong
 * to the given groups. getResourceIds first turns the group IDs into resource IDs through
 * ResourceGroupReportUtils and always returns at least one ID. The joined query is wrapped as the
 * derived table PTRX_RESGRPPASSREPORT, and an outer query reselects its twelve aliased columns.
 * Errors while building are logged and yield null.
 */
package com.adventnet.passtrix.entity.resourcegroups;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.reports.ResourceGroupReportUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceGroupReportQuery {

	private static final Logger LOGGER = Logger.getLogger(ResourceGroupReportQuery.class.getName());

	public static SelectQuery getResGroupResReportViewSQLQuery(String[] resGrpIdArr) {
		try {

			SelectQuery subQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
			// Every join gets Ptrx_Resource as its left table and join type code 2. The criteria
			// of each join name the tables that actually relate.
			subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
					new Table("AaaPasswordRule", "AaaPasswordRule"),
					new Criteria(Column.getColumn("Ptrx_Resource", "PASSWDRULEID"),
							Column.getColumn("AaaPasswordRule", "PASSWDRULE_ID"), 0),
					2));
			subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
					new Table("Ptrx_Owner", "Ptrx_Owner"),
					new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
							Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0),
					2));
			// This join's criteria uses Ptrx_Owner.USERID, so it must be added after the
			// Ptrx_Owner join above.
			subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
					new Table("AaaLogin", "AaaLogin"), new Criteria(Column.getColumn("Ptrx_Owner", "USERID"),
							Column.getColumn("AaaLogin", "USER_ID"), 0),
					2));
			subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
					new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
					new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
							Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0),
					2));
			// This criteria uses Ptrx_ResourceSystemMembers.OSID, so it depends on the members
			// join being added before it.
			subQuery.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
					new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
					new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"),
							Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0),
					2));

			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "RESOURCEID"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "PASSWDRULEID", "PASSWDRULEID"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC", "RESOURCEDESC"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME", "RESOURCENAME"));
			subQuery.addSelectColumn(Column.getColumn("AaaPasswordRule", "PASSWDRULE_ID", "PASSWDRULE_ID"));
			// AaaPasswordRule and AaaLogin both have a NAME column, so they get the distinct
			// aliases PASSRULE and USERNAME. The derived table exposes columns by alias, and the
			// outer query selects these names.
			subQuery.addSelectColumn(Column.getColumn("AaaPasswordRule", "NAME", "PASSRULE"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID", "OSID"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
			subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "ICON", "ICON"));
			subQuery.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID", "USERID"));
			subQuery.addSelectColumn(Column.getColumn("AaaLogin", "LOGIN_ID", "LOGINID"));
			subQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "USERNAME"));

			// The ID array is never empty: with no groups, no matching resources or a failed
			// lookup it is {0L}. The criteria therefore always gets at least one value, passed
			// with comparator code 8.
			subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), getResourceIds(resGrpIdArr), 8));

			String derivedTableName = "PTRX_RESGRPPASSREPORT";
			// The outer query selects from the derived table by alias only, so each of the twelve
			// names below must match an alias given in the subquery.
			SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));

			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEID", "RESOURCEID"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PASSWDRULEID", "PASSWDRULEID"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEDESC", "RESOURCEDESC"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCENAME", "RESOURCENAME"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PASSWDRULE_ID", "PASSWDRULE_ID"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PASSRULE", "PASSRULE"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "OSID", "OSID"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "OPERATINGSYSTEM", "OPERATINGSYSTEM"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ICON", "ICON"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERID", "USERID"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "LOGINID", "LOGINID"));
			finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERNAME", "USERNAME"));

			return finalQuery;

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred at getResGroupResReportViewSQLQuery(): ", e.getMessage());
			return null;
		}
	}

	/**
	 * Resolves group IDs to resource IDs and falls back to a single 0L whenever nothing is found.
	 * Example: null or {} is looked up as {"0"}; a lookup returning null or empty gives {0L}; a
	 * lookup that throws gives {0L}; a lookup returning [5, 9] gives {5L, 9L}.
	 */
	private static Long[] getResourceIds(String[] resGrpIdArr){
		List<Long> resourceIdList = new ArrayList<Long>();

		// A missing or empty group array is replaced by {"0"}, so the lookup is always called with
		// at least one ID.
		if(resGrpIdArr == null || resGrpIdArr.length == 0){
			resGrpIdArr = new String[]{"0"};
		}

		try{
			ArrayList<Long> resIdList = ResourceGroupReportUtils.getResGroupsResourceIds(resGrpIdArr);

			if(resIdList == null || resIdList.isEmpty()){
				resourceIdList.add(0L);
			}
			else{
				resourceIdList.addAll(resIdList);
			}
		}
		catch(Exception e){
			// A failed lookup is logged and reduced to {0L} instead of being propagated, so the
			// report query can still be built.
			LOGGER.log(Level.SEVERE, "Exception occurred at getResGroupResReportViewSQLQuery() -> getResourceIds: ", e.getMessage());
			resourceIdList.add(0L);
		}

		return resourceIdList.toArray(new Long[0]);
	}
}
