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
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Builds the inventory query for criteria-based resource groups. Each result row carries a
 * resource id, an account id, a user id and an access level.
 */
public class ResourceTabHandler {

    /**
     * Returns a select over a derived table named derivedTableName that wraps a union of two
     * sub-queries. isUserShare picks shares to single users (Ptrx_ResGrpUser) or to user groups
     * (Ptrx_ResGrpUserGroup). Returns null when dataObj holds no Ptrx_CriteriaGroupLogic rows.
     */
    public static SelectQuery getCriteriaQueryObj(DataObject dataObj, boolean isUserShare, String derivedTableName) throws Exception {
        UnionQuery unionQuery = null;
        // The system property is read as a case-insensitive "true". When it is set, the Account
        // and Password joins use type 1. Otherwise they use 2, the same type every other join here
        // always uses.
        int joinType = "true".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("report.pwdinventory.include.emptyresources", "false")) ? 1 : 2;
        Iterator<Row> groupLogicItr = dataObj.getRows("Ptrx_CriteriaGroupLogic");
        // Each pass assigns a new union to unionQuery, so the returned query reflects only the
        // last Ptrx_CriteriaGroupLogic row.
        while (groupLogicItr.hasNext()) {
            Row row = groupLogicItr.next();
            boolean isSuperAdminShared = false;
            Long grpId = (Long) row.get("GROUPID");
            // The group row is looked up by the GROUPID of the current logic row. Its USERID is
            // the owner passed to getCriteriaGroupOwners.
            Row rw1 = dataObj.getRow("Ptrx_ResourceGroup", new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), grpId, 0));
            Long ownerId = (Long) rw1.get("USERID");
            String criteriaQueryLogic = row.getString("CRITERIAQUERY");
            ArrayList superAdmins = PMPNotificationUtils.getSuperAdminUserIds(true);
            ArrayList<Long> technicians = new ArrayList(PMPUser.getResourceOwners());
            // A null result marks the group as shared by a super admin. In that case no owner
            // filter is applied below, and userIds is never dereferenced.
            ArrayList<Long> userIds = getCriteriaGroupOwners(ownerId, grpId, superAdmins, technicians);
            if(userIds==null){
            	isSuperAdminShared=true;
            }
            // The stored CRITERIAQUERY string becomes the filter applied to both sub-queries in
            // every branch.
            Criteria criteriaQuery = ResourceGroupDBUtil.getDeserializedDynamicGroupCriteria(criteriaQueryLogic);
            SelectQuery subQuery1;
            SelectQuery subQuery2;
            if (isUserShare) {
            	if(isSuperAdminShared){
            		// If share is super admin, no need to get admins of resource
            		subQuery1 = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Account","Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),joinType));
                    // This condition refers to Ptrx_Account, so the Account join must stay ahead
                    // of it. In the same way, ResourceSystemMembers must precede ResourceSystem.
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Password","Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),0),joinType));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Owner","Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Owner","RESOURCEID"),Column.getColumn("Ptrx_Resource","RESOURCEID"),0),2));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),0),2));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),0),2));
                    // This join is tied only to grpId, not to the resource. Every resource that
                    // passes the criteria pairs with every share row of the group.
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResGrpUser","Ptrx_ResGrpUser"), new Criteria(Column.getColumn("Ptrx_ResGrpUser","GROUPID"),grpId,0),2));
                    // Both sub-queries of a union must select the same aliases in the same order:
                    // resid, accid, userid, accesslevel.
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "resid"));
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
                    // The first sub-query reports the user the group was shared to.
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID", "userid"));
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE", "accesslevel"));
                    subQuery1.setCriteria(criteriaQuery);
                    subQuery2 = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Account","Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),joinType));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Password","Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),0),joinType));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Owner","Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Owner","RESOURCEID"),Column.getColumn("Ptrx_Resource","RESOURCEID"),0),2));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),0),2));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),0),2));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResGrpUser","Ptrx_ResGrpUser"), new Criteria(Column.getColumn("Ptrx_ResGrpUser","GROUPID"),grpId,0),2));
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "resid"));
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
                    // The second sub-query reports USERID from the same share rows. The union
                    // therefore yields one row for each of the two users.
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "USERID", "userid"));
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE", "accesslevel"));
                    subQuery2.setCriteria(criteriaQuery);
                    unionQuery = new UnionQueryImpl(subQuery1, subQuery2, true);
            	}
            	else{
            		// Same query as the super-admin case, except that the results are limited to
            		// resources whose Ptrx_Owner USERID is in userIds.
            		subQuery1 = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Account","Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),joinType));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Password","Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),0),joinType));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Owner","Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Owner","RESOURCEID"),Column.getColumn("Ptrx_Resource","RESOURCEID"),0),2));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),0),2));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),0),2));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResGrpUser","Ptrx_ResGrpUser"), new Criteria(Column.getColumn("Ptrx_ResGrpUser","GROUPID"),grpId,0),2));
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "resid"));
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID", "userid"));
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE", "accesslevel"));
                    // The owner filter is ANDed with the group criteria, so a resource must
                    // satisfy both.
                    subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), userIds.toArray(new Long[0]), 8).and(criteriaQuery));
                    subQuery2 = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Account","Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),joinType));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Password","Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),0),joinType));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Owner","Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Owner","RESOURCEID"),Column.getColumn("Ptrx_Resource","RESOURCEID"),0),2));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),0),2));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),0),2));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResGrpUser","Ptrx_ResGrpUser"), new Criteria(Column.getColumn("Ptrx_ResGrpUser","GROUPID"),grpId,0),2));
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "resid"));
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "USERID", "userid"));
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE", "accesslevel"));
                    subQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), userIds.toArray(new Long[0]), 8).and(criteriaQuery));
                    unionQuery = new UnionQueryImpl(subQuery1, subQuery2, true);
            	}
            }
            else {
            	// Group shares: the first sub-query expands each shared user group into its
            	// members, and the second takes USERID straight from the share row.
            	if(isSuperAdminShared){
            		subQuery1 = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Account","Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),joinType));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Password","Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),0),joinType));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Owner","Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Owner","RESOURCEID"),Column.getColumn("Ptrx_Resource","RESOURCEID"),0),2));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),0),2));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),0),2));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResGrpUserGroup","Ptrx_ResGrpUserGroup"), new Criteria( Column.getColumn("Ptrx_ResGrpUserGroup","GROUPID"),grpId,0),2));
                    // This condition refers to Ptrx_ResGrpUserGroup, so it must come after that
                    // join. It yields one row for each member of each user group the resource
                    // group is shared with.
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_UserGroupMembers","Ptrx_UserGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup","USERGROUPID"),Column.getColumn("Ptrx_UserGroupMembers","USERGROUPID"),0),2));
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "resid"));
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "userid"));
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE", "accesslevel"));
                    subQuery1.setCriteria(criteriaQuery);

                    // There is no Ptrx_UserGroupMembers join here, because userid comes from
                    // Ptrx_ResGrpUserGroup itself.
                    subQuery2 = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Account","Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),joinType));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Password","Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),0),joinType));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Owner","Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Owner","RESOURCEID"),Column.getColumn("Ptrx_Resource","RESOURCEID"),0),2));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),0),2));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),0),2));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResGrpUserGroup","Ptrx_ResGrpUserGroup"), new Criteria( Column.getColumn("Ptrx_ResGrpUserGroup","GROUPID"),grpId,0),2));
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "resid"));
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "USERID", "userid"));
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE", "accesslevel"));
                    subQuery2.setCriteria(criteriaQuery);
                    unionQuery = new UnionQueryImpl(subQuery1, subQuery2, true);
            	}
            	else{
            		// Same query as the super-admin group-share case, plus the filter on
            		// Ptrx_Owner USERID against userIds in both sub-queries.
            		subQuery1 = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Account","Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),joinType));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Password","Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),0),joinType));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Owner","Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Owner","RESOURCEID"),Column.getColumn("Ptrx_Resource","RESOURCEID"),0),2));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),0),2));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),0),2));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResGrpUserGroup","Ptrx_ResGrpUserGroup"), new Criteria( Column.getColumn("Ptrx_ResGrpUserGroup","GROUPID"),grpId,0),2));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_UserGroupMembers","Ptrx_UserGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup","USERGROUPID"),Column.getColumn("Ptrx_UserGroupMembers","USERGROUPID"),0),2));
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "resid"));
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "userid"));
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE", "accesslevel"));
                    subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), userIds.toArray(new Long[0]), 8).and(criteriaQuery));

                    subQuery2 = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Account","Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),joinType));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Password","Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),0),joinType));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Owner","Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Owner","RESOURCEID"),Column.getColumn("Ptrx_Resource","RESOURCEID"),0),2));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),0),2));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),0),2));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResGrpUserGroup","Ptrx_ResGrpUserGroup"), new Criteria( Column.getColumn("Ptrx_ResGrpUserGroup","GROUPID"),grpId,0),2));
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "resid"));
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "USERID", "userid"));
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE", "accesslevel"));
                    subQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), userIds.toArray(new Long[0]), 8).and(criteriaQuery));
                    unionQuery = new UnionQueryImpl(subQuery1, subQuery2, true);
            	}
            }
        }
        if (unionQuery != null) {
            // The union is wrapped as a derived table under the caller's name, so the caller can
            // select from it or join it like a table.
            return new SelectQueryImpl(new DerivedTable(derivedTableName, unionQuery));
        }
        // This is reached only when the loop never ran.
        return null;
    }
}
