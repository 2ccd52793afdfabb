package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import java.util.Arrays;

public class ResourceTabHandler{

	// Inner Select query
	public static SelectQuery getCriteriaSelectQuery (String derivedTableName, String grpId, boolean isNotIn, boolean isUserShare) throws Exception {
		// Every join matches the base table's GROUPID to the joined table's GROUPID.
		String[] joinKeyUser = {"GROUPID"};
		String[] joinKeyCriteriaGroupLogic  = {"GROUPID"};
		String[] joinKeyResourceGroup  = {"GROUPID"};
		String[] joinKeyCriteriaGroup  = {"GROUPID"};	
		String[] joinKeyUserGroup = {"GROUPID"};
		SelectQuery criteriaQuery;
			// isUserShare only chooses the base table. Both branches build the same joins and
			// criteria on it.
			if (isUserShare) {
				Table baseTable = new Table ("Ptrx_ResGrpUser");
				SelectQueryImpl query = new SelectQueryImpl (baseTable);
				query.addSelectColumn(new Column ("Ptrx_ResGrpUser","*"));
				query.addSelectColumn(new Column ("Ptrx_ResourceGroup","*"));
				query.addSelectColumn(new Column ("Ptrx_CriteriaGroupLogic","*"));
				query.addSelectColumn(new Column ("Ptrx_CriteriaGroup","*"));

				query.addJoin(new Join("Ptrx_ResGrpUser", "Ptrx_ResourceGroup", joinKeyUser, joinKeyResourceGroup, 2));
				query.addJoin(new Join("Ptrx_ResGrpUser", "Ptrx_CriteriaGroup", joinKeyUser, joinKeyCriteriaGroup, 2));
				query.addJoin(new Join("Ptrx_ResGrpUser", "Ptrx_CriteriaGroupLogic", joinKeyUser, joinKeyCriteriaGroupLogic, 2));
				
				// A null grpId sets no criteria, so every row of the base table is read and
				// isNotIn has no effect. Otherwise isNotIn picks comparator 9 over 8.
				if (grpId != null && isNotIn) {
					// grpId must be comma-separated longs with no spaces or empty entries. For
					// example, "3,7" gives {3, 7}, while "3, 7" or "" throws NumberFormatException
					// out of this method.
					long[] groupIdArr = Arrays.stream(grpId.split(",")).mapToLong(Long::parseLong).toArray();	
					query.setCriteria(new Criteria(new Column ("Ptrx_ResGrpUser","GROUPID"), groupIdArr,9 ));
                } else if (grpId != null) {
                	long[] groupIdArr = Arrays.stream(grpId.split(",")).mapToLong(Long::parseLong).toArray();	
					query.setCriteria(new Criteria(new Column ("Ptrx_ResGrpUser","GROUPID"), groupIdArr,8 ));
                }
				// The query runs here, and its result rows, not the query itself, are handed on
				// with derivedTableName.
				DataObject dataObj = PersistenceHandler.persistence.get(query);
				criteriaQuery = getCriteriaQueryObj(dataObj, isUserShare, derivedTableName);
			}
			else {
				Table baseTable = new Table ("Ptrx_ResGrpUserGroup");
				SelectQueryImpl query = new SelectQueryImpl (baseTable);
				query.addSelectColumn(new Column ("Ptrx_ResGrpUserGroup","*"));
				query.addSelectColumn(new Column ("Ptrx_ResourceGroup","*"));
				query.addSelectColumn(new Column ("Ptrx_CriteriaGroupLogic","*"));
				query.addSelectColumn(new Column ("Ptrx_CriteriaGroup","*"));

				query.addJoin(new Join("Ptrx_ResGrpUserGroup", "Ptrx_ResourceGroup", joinKeyUserGroup, joinKeyResourceGroup, 2));
				query.addJoin(new Join("Ptrx_ResGrpUserGroup", "Ptrx_CriteriaGroup", joinKeyUserGroup, joinKeyCriteriaGroup, 2));
				query.addJoin(new Join("Ptrx_ResGrpUserGroup", "Ptrx_CriteriaGroupLogic", joinKeyUserGroup, joinKeyCriteriaGroupLogic, 2));

				if (grpId != null && isNotIn) {
					long[] groupIdArr = Arrays.stream(grpId.split(",")).mapToLong(Long::parseLong).toArray();	
					query.setCriteria(new Criteria(new Column ("Ptrx_ResGrpUserGroup","GROUPID"), groupIdArr,9 ));
                } else if (grpId != null) {
                	long[] groupIdArr = Arrays.stream(grpId.split(",")).mapToLong(Long::parseLong).toArray();	
					query.setCriteria(new Criteria(new Column ("Ptrx_ResGrpUserGroup","GROUPID"), groupIdArr,8 ));
                }
				DataObject dataObj = PersistenceHandler.persistence.get(query);
				criteriaQuery = getCriteriaQueryObj(dataObj, isUserShare, derivedTableName);	
			}
			return criteriaQuery;
	}
}
