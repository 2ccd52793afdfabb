/*
 * Builds the query that lists the resources a user can see for a resource group. It starts from a
 * base group query and UNIONs onto it one sub-query per way the user can reach resources. Each
 * reach is filtered by a Criteria from PasswordGroupHandler, and a null Criteria skips that
 * sub-query. Super admins get a single extra sub-query, while other users get up to fifteen. The
 * whole union is wrapped as a named derived table, or the base query is returned unchanged when
 * nothing was added.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.passtrix.oldquery.PMPConstantsQuery;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SQLCriteriaGroupHandler {
	
	private static Logger log = Logger.getLogger(SQLCriteriaGroupHandler.class.getName());
	
	/**
	 * The caller supplies derivedTableName and uses it as the alias of the wrapped union. The
	 * method never throws for failures inside the try block: it logs them and returns what it has
	 * built so far.
	 */
	public static SelectQuery getSQLQuery(String derivedTableName, Long userId, Long groupId){
		SelectQuery bufSelectQuery  = null;
		UnionQuery bufUnionQuery = null;
		// The base query is built before the try block, so it always exists as a fallback and as
		// the first member of every union.
		SelectQuery initQuery =  PMPConstantsQuery.getPgsqlResourceGroupQuery1(userId,groupId);
			try{
		Criteria criteria = null;
		boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId.longValue());
		// The group id list from this call is passed, as a Long array, to each per-relationship
		// builder from Query6 onward.
		List<Long> criteriaIn = PasswordGroupHandler.getCriteriaQueryGrpIdList(groupId);
		// This owned-resource filter is computed for both branches but read only in the
		// non-super-admin branch.
		Criteria ownedCriteria = PasswordGroupHandler.getCriteriaQuery(userId,groupId,null,null,true);
		// This group list is passed only to the Query006 and Query0011 builders.
		List<Long> allGroupsIn = PasswordGroupHandler.getResourceGroupIdList(groupId);
			// Super admins skip every per-relationship sub-query and get at most one union of two
			// members.
			if(isSuperAdmin) {
						criteria = PasswordGroupHandler.getCriteriaQuery(userId,groupId,null,null);
						if(criteria != null){
							bufSelectQuery =  PMPConstantsQuery.getPgsqlSuperResourceQuery2(userId);
							bufSelectQuery.setCriteria(criteria);
							// The union is created only when the criteria is not null, otherwise
							// the base query is returned alone.
							bufUnionQuery = new UnionQueryImpl(initQuery, bufSelectQuery, true);
						}	
			}else{

				if(ownedCriteria != null){

					bufSelectQuery = PMPConstantsQuery.getPgsqlResourceQuery1(userId);
					// Combining with and() keeps the builder's own filter and narrows it to the
					// owned-resource criteria. The same step is repeated for Query2 to Query5.
					bufSelectQuery.setCriteria(ownedCriteria.and(bufSelectQuery.getCriteria()));
					// The first owned sub-query opens the union with the base query, and the next
					// four are appended to it.
					bufUnionQuery = new UnionQueryImpl(initQuery, bufSelectQuery, true);
					bufSelectQuery = PMPConstantsQuery.getPgsqlResourceQuery2(userId);
					bufSelectQuery.setCriteria(ownedCriteria.and(bufSelectQuery.getCriteria()));
					bufUnionQuery = bufUnionQuery.union(bufSelectQuery, true);
					bufSelectQuery = PMPConstantsQuery.getPgsqlResourceQuery3(userId);
					bufSelectQuery.setCriteria(ownedCriteria.and(bufSelectQuery.getCriteria()));
					bufUnionQuery = bufUnionQuery.union(bufSelectQuery, true);
					bufSelectQuery = PMPConstantsQuery.getPgsqlResourceQuery4(userId);
					bufSelectQuery.setCriteria(ownedCriteria.and(bufSelectQuery.getCriteria()));
					bufUnionQuery = bufUnionQuery.union(bufSelectQuery, true);
					bufSelectQuery = PMPConstantsQuery.getPgsqlResourceQuery5(userId);
					bufSelectQuery.setCriteria(ownedCriteria.and(bufSelectQuery.getCriteria()));
					bufUnionQuery = bufUnionQuery.union(bufSelectQuery, true);	
				}

				// Each following block asks for a criteria keyed by a column and a sharing table,
				// and it adds its sub-query only when that criteria is not null.
				criteria = PasswordGroupHandler.getCriteriaQuery(userId,groupId,Column.getColumn("Ptrx_Owner","USERID"),"Ptrx_ResGrpUser");
				if(criteria != null){
					bufSelectQuery = PMPConstantsQuery.getPgsqlResourceQuery6(userId,criteriaIn.toArray(new Long[0]),criteria);
				
					// If the owned block did not run, the first non-null criteria opens the union
					// with the base query. Every later block appends to it.
					bufUnionQuery = bufUnionQuery !=null?bufUnionQuery.union(bufSelectQuery,true):new UnionQueryImpl(initQuery, bufSelectQuery, true);
				}


				criteria = PasswordGroupHandler.getCriteriaQuery(userId,groupId,Column.getColumn("Ptrx_ResourceGroupMembers","USERID"),"Ptrx_ResGrpUser");

				if(criteria != null){
					bufSelectQuery = PMPConstantsQuery.getPgsqlResourceQuery006(userId,criteriaIn.toArray(new Long[0]),allGroupsIn.toArray(new Long[0]),criteria);
			
					bufUnionQuery = bufUnionQuery !=null?bufUnionQuery.union(bufSelectQuery,true):new UnionQueryImpl(initQuery, bufSelectQuery, true);
				}


				criteria = PasswordGroupHandler.getCriteriaQuery(userId,groupId,Column.getColumn("Ptrx_ResourceUser","SHAREDUSERID"),"Ptrx_ResGrpUser");
				if(criteria != null){
					bufSelectQuery = PMPConstantsQuery.getPgsqlResourceQuery7(userId,criteriaIn.toArray(new Long[0]),criteria);
					
					bufUnionQuery = bufUnionQuery !=null?bufUnionQuery.union(bufSelectQuery,true):new UnionQueryImpl(initQuery, bufSelectQuery, true);
				}

				criteria = PasswordGroupHandler.getCriteriaQuery(userId,groupId,Column.getColumn("Ptrx_UserGroupMembers","USERID"),"Ptrx_ResGrpUser");

				if(criteria != null){
					bufSelectQuery = PMPConstantsQuery.getPgsqlResourceQuery8(userId,criteriaIn.toArray(new Long[0]),criteria);
					
					bufUnionQuery = bufUnionQuery !=null?bufUnionQuery.union(bufSelectQuery,true):new UnionQueryImpl(initQuery, bufSelectQuery, true);
				}

				criteria = PasswordGroupHandler.getCriteriaQuery(userId,groupId,Column.getColumn("Ptrx_ResGrpUser","SHAREDUSERID"),"Ptrx_ResGrpUser");

				if(criteria != null){
					bufSelectQuery = PMPConstantsQuery.getPgsqlResourceQuery9(userId,criteriaIn.toArray(new Long[0]),criteria);
						
					bufUnionQuery = bufUnionQuery !=null?bufUnionQuery.union(bufSelectQuery,true):new UnionQueryImpl(initQuery, bufSelectQuery, true);
				}

				// This uses the same column and table pair as the Query8 block but feeds the
				// Query10 builder, so the criteria is fetched again.
				criteria = PasswordGroupHandler.getCriteriaQuery(userId,groupId,Column.getColumn("Ptrx_UserGroupMembers","USERID"),"Ptrx_ResGrpUser");

				if(criteria != null){
					bufSelectQuery =  PMPConstantsQuery.getPgsqlResourceQuery10(userId,criteriaIn.toArray(new Long[0]),criteria);

					bufUnionQuery = bufUnionQuery !=null?bufUnionQuery.union(bufSelectQuery,true):new UnionQueryImpl(initQuery, bufSelectQuery, true);
				}

				// From here on, the criteria are keyed on the user-group sharing table instead of
				// the per-user one.
				criteria = PasswordGroupHandler.getCriteriaQuery(userId,groupId,Column.getColumn("Ptrx_Owner","USERID"),"Ptrx_ResGrpUserGroup");

				if(criteria != null){
					bufSelectQuery =   PMPConstantsQuery.getPgsqlResourceQuery11(userId,criteriaIn.toArray(new Long[0]),criteria);

					bufUnionQuery = bufUnionQuery !=null?bufUnionQuery.union(bufSelectQuery,true):new UnionQueryImpl(initQuery, bufSelectQuery, true);
				}

				criteria = PasswordGroupHandler.getCriteriaQuery(userId,groupId,Column.getColumn("Ptrx_ResourceGroupMembers","USERID"),"Ptrx_ResGrpUserGroup");

				if(criteria != null){
					bufSelectQuery =  PMPConstantsQuery.getPgsqlResourceQuery0011(userId,criteriaIn.toArray(new Long[0]),allGroupsIn.toArray(new Long[0]),criteria);

					bufUnionQuery = bufUnionQuery !=null?bufUnionQuery.union(bufSelectQuery,true):new UnionQueryImpl(initQuery, bufSelectQuery, true);
				}


				criteria = PasswordGroupHandler.getCriteriaQuery(userId,groupId,Column.getColumn("Ptrx_ResourceUser","SHAREDUSERID"),"Ptrx_ResGrpUserGroup");
				if(criteria != null){
					bufSelectQuery =  PMPConstantsQuery.getPgsqlResourceQuery12(userId,criteriaIn.toArray(new Long[0]),criteria);
				
					bufUnionQuery = bufUnionQuery !=null?bufUnionQuery.union(bufSelectQuery,true):new UnionQueryImpl(initQuery, bufSelectQuery, true);
				}

				criteria = PasswordGroupHandler.getCriteriaQuery(userId,groupId,Column.getColumn("Ptrx_UserGroupMembers","USERID"),"Ptrx_ResGrpUserGroup");

				if(criteria != null){
					bufSelectQuery = PMPConstantsQuery.getPgsqlResourceQuery13(userId,criteriaIn.toArray(new Long[0]),criteria);
			
					bufUnionQuery = bufUnionQuery !=null?bufUnionQuery.union(bufSelectQuery,true):new UnionQueryImpl(initQuery, bufSelectQuery, true);
				}

				criteria = PasswordGroupHandler.getCriteriaQuery(userId,groupId,Column.getColumn("Ptrx_ResGrpUser","SHAREDUSERID"),"Ptrx_ResGrpUserGroup");

				if(criteria != null){
					bufSelectQuery = PMPConstantsQuery.getPgsqlResourceQuery14(userId,criteriaIn.toArray(new Long[0]),criteria);

					bufUnionQuery = bufUnionQuery!=null?bufUnionQuery.union(bufSelectQuery,true):new UnionQueryImpl(initQuery, bufSelectQuery, true);
				}
				// This uses the same pair as the Query13 block but feeds the Query15 builder.
				criteria = PasswordGroupHandler.getCriteriaQuery(userId,groupId,Column.getColumn("Ptrx_UserGroupMembers","USERID"),"Ptrx_ResGrpUserGroup");

				if(criteria != null){
					bufSelectQuery = PMPConstantsQuery.getPgsqlResourceQuery15(userId,criteriaIn.toArray(new Long[0]),criteria);

					bufUnionQuery =bufUnionQuery!=null? bufUnionQuery.union(bufSelectQuery,true):new UnionQueryImpl(initQuery, bufSelectQuery, true);
				}	
			}
			}catch(Exception exception){
				// The exception is logged at FINEST only. Sub-queries appended before the failure
				// stay in the returned union.
				log.log(Level.FINEST,exception.getMessage(),exception);
			}
			// For example, if only the Query7 criteria is not null, the result is SELECT over a
			// derived table named derivedTableName that holds base UNION Query7. If no criteria
			// applies, the base query comes back with no derived table.
			return bufUnionQuery!=null?new SelectQueryImpl(new DerivedTable(derivedTableName, bufUnionQuery)):initQuery;
		}

}
