package com.adventnet.passtrix;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.util.PMPUser;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Holds static builders of report SQL. No instance state is kept.
 */
public class ResourceTabHandler
{


    /**
     * Builds the SQL text for the password inventory export, combining the access-type
     * unions for users and user groups on accounts, resources and resource groups.
     */
    public static String NewPasswordInventoryExportQuery(String groupId, boolean needIds, Long uId) throws Exception {
        String sqlStr = "";
        boolean needEmptyResources = "true".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("report.pwdinventory.include.emptyresources", "false"));
        // 1 = left join, 2 = inner join
        int innerJoinType = needEmptyResources ? 1 : 2;
        // Both the builder arms and the hand-written outer SQL take this switch. Resources without
        // accounts therefore survive both layers only while the two stay in step. With the left
        // join, such rows carry a null accid.
        String innerJoinStr = needEmptyResources ? " left join " : " inner join ";

        // username stays null when no credential is available and is passed on to getLanguageId
        // unchanged.
        String username = null;
        if(PasstrixliteUtil.isCredentialAvailable()) {
            username = PasstrixliteUtil.getLoginName();
        }

        Long currentOrg = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
        HashMap<Long, Long[]> orgRange = OrganizationUtil.getInstance().getOrganizationIdRange();
        // If the current organization has no entry in the map, range is null and the next line
        // throws NullPointerException.
        Long[] range = orgRange.get(currentOrg);
        Long startRange  = range[0];
        Long endRange = range[1];

        // The bounds are written as quoted literals. This condition and uStr are appended only to
        // the outer select of the resource-group branch, not when groupId is null.
        String mspConStr = " AND t2.resid BETWEEN '" + startRange + "' AND '" + endRange + "'";
        String selColumn = "";
        if(needIds) {
            // The trailing comma lets this prefix the fixed column list. When needIds is false,
            // the empty string adds nothing.
            selColumn = " t2.resid as RESOURCEID, t2.accid as ACCOUNTID , t2.userid as USERID, ";
        }
        String uStr = "";
        if(uId != null) {
            // A null uId adds no user filter.
            uStr = " AND t2.userid = " + uId;
        }
        
        // The language id is concatenated unquoted into the where clause of every outer select.
        String languageIdStr = I18NUtil.getLanguageId(username);
        
        // access type codes written into the uniqueid column
        int ACC_OWNER = 1;
        // 2 is also the final else value of every access CASE below, so an access type that
        // matches neither pattern is reported with this code.
        int PASS_INT_ACCESSTYPE1 = 2;
        int ACCHAS_AP_USER_RO = 3;
        int ACCHAS_AP_USER_RW = 4;
        int ACCHAS_AP_USERGRP_RO = 5;
        int ACCHAS_AP_USERGRP_RW = 6;
        int AP_USERHAS_RES_RO = 7;
        int AP_USERHAS_RES_RW = 8;
        int AP_USERGRPHAS_RES_RO = 9;
        int AP_USERGRPHAS_RES_RW = 10;
        int RES_USERGRPHAS_AP_RO = 11;
        int RES_USERGRPHAS_AP_RW = 12;
        int RES_USERGRPHAS_AP_USERGRP_RO = 13;
        int RES_USERGRPHAS_AP_USERGRP_RW = 14;
        // ACC_ALL rows carry ACC_ALL_USERID (-1) instead of a real user id. They are produced only
        // in the report union of the resource-group branch.
        int ACC_ALL = 99;
        int ACC_ALL_USERID = -1;
        
        // Either result may be null, in which case its union arm is skipped. Rows from critQuery
        // are tagged with codes 9 and 10, and rows from critQueryGrp with 13 and 14.
        SelectQuery critQuery = getCriteriaSelectQuery("t", groupId, true, true); 
        SelectQuery critQueryGrp = getCriteriaSelectQuery("t", groupId, true, false);
        // This is the first union arm: one row per owner and account of every resource, tagged
        // with ACC_OWNER.
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));

        query.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), innerJoinType));
        
        query.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Owner", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
        
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "resid"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
        query.addSelectColumn(Column.getColumn("Ptrx_Owner", "USERID", "userid"));
        Column columnDummy = Column.createFunction("DUMMY_COL", new Object[] { Integer.valueOf(ACC_OWNER) });
        columnDummy.setColumnAlias("uniqueid");
        // Type 4 is java.sql.Types.INTEGER and -5 is BIGINT. The uniqueid column of each arm is
        // set to INTEGER so the arms line up in the union.
        columnDummy.setType(4);
        query.addSelectColumn(columnDummy);
        
        // Only this owner arm is filtered on ISDISABLED. The other arms join Ptrx_Resource without
        // that condition.
        if(PMPUtils.isSettingEnabled("HIDEDISABLEDRESOURCE")) {
            query.setCriteria(new Criteria(Column.getColumn("Ptrx_Resource", "ISDISABLED"), Boolean.FALSE, 0)); 
        }
        
        SelectQuery query2 = new SelectQueryImpl(new Table("Ptrx_AccountUser", "Ptrx_AccountUser"));
        
        query2.addJoin(new Join(new Table("Ptrx_AccountUser", "Ptrx_AccountUser"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_AccountUser", "ACCOUNTID"), Column.getColumn("Ptrx_Account", "ACCOUNTID"), 0), 2));
        
        // This criterion refers to Ptrx_Account, so the account join must be added before it.
        query2.addJoin(new Join(new Table("Ptrx_AccountUser", "Ptrx_AccountUser"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
        
        query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "resid"));
        query2.addSelectColumn(Column.getColumn("Ptrx_AccountUser", "ACCOUNTID", "accid"));
        query2.addSelectColumn(Column.getColumn("Ptrx_AccountUser", "SHAREDUSERID", "userid"));
        
        CaseExpression caseExpr3 = new CaseExpression("uniqueid");
        // The readonly pattern is tested before readwrite, so an access type matching both gets
        // the read-only code. The inner CASE is the else branch of the outer one, and every later
        // arm nests its CASE the same way.
        caseExpr3.addWhen(new Criteria(Column.getColumn("Ptrx_AccountUser", "ACCESSTYPE"), "*readonly*", 2), Integer.valueOf(ACCHAS_AP_USER_RO));
        CaseExpression caseExpr2 = new CaseExpression("alias");
        caseExpr2.addWhen(new Criteria(Column.getColumn("Ptrx_AccountUser", "ACCESSTYPE"), "*readwrite*", 2), Integer.valueOf(ACCHAS_AP_USER_RW));
        caseExpr2.elseVal(PASS_INT_ACCESSTYPE1);
        caseExpr3.elseVal(caseExpr2);
        caseExpr3.setType(4);
        query2.addSelectColumn(caseExpr3);
        
        // Every arm added to this union must select resid, accid, userid and uniqueid, in that
        // order, because union columns match by position.
        UnionQuery unionQ = new UnionQueryImpl(query, query2, true);
         
        query2 = new SelectQueryImpl(new Table("Ptrx_AccountUserGroup", "Ptrx_AccountUserGroup"));
        
        query2.addJoin(new Join(new Table("Ptrx_AccountUserGroup", "Ptrx_AccountUserGroup"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_AccountUserGroup", "ACCOUNTID"), Column.getColumn("Ptrx_Account", "ACCOUNTID"), 0), 2));
        
        query2.addJoin(new Join(new Table("Ptrx_AccountUserGroup", "Ptrx_AccountUserGroup"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
        
        query2.addJoin(new Join(new Table("Ptrx_AccountUserGroup", "Ptrx_AccountUserGroup"), new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Criteria(Column.getColumn("Ptrx_AccountUserGroup", "USERGROUPID"), Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), 0), 2));
        
        query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "resid"));
        query2.addSelectColumn(Column.getColumn("Ptrx_AccountUserGroup", "ACCOUNTID", "accid"));
        query2.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "userid"));
        
        CaseExpression caseExpr4 = new CaseExpression("uniqueid");
        caseExpr4.addWhen(new Criteria(Column.getColumn("Ptrx_AccountUserGroup", "ACCESSTYPE"), "*readonly*", 2), Integer.valueOf(ACCHAS_AP_USERGRP_RO));
        CaseExpression caseExpr5 = new CaseExpression("alias");
        caseExpr5.addWhen(new Criteria(Column.getColumn("Ptrx_AccountUserGroup", "ACCESSTYPE"), "*readwrite*", 2), Integer.valueOf(ACCHAS_AP_USERGRP_RW));
        // The literal 2 equals PASS_INT_ACCESSTYPE1. Changing that constant would leave this arm
        // and the two resource arms that follow on the old value.
        caseExpr5.elseVal(2);
        caseExpr4.elseVal(caseExpr5);
        caseExpr4.setType(4);
        query2.addSelectColumn(caseExpr4);
        
        unionQ = unionQ.union(query2, true);
        
        query2 = new SelectQueryImpl(new Table("Ptrx_ResourceUser", "Ptrx_ResourceUser"));
        // With the left join, a resource without accounts still yields one row, with a null accid.
        query2.addJoin(new Join(new Table("Ptrx_ResourceUser", "Ptrx_ResourceUser"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceUser", "RESOURCEID"), 0), 2));
        query2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), innerJoinType));
        query2.addSelectColumn(Column.getColumn("Ptrx_ResourceUser", "RESOURCEID", "resid"));
        query2.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
        query2.addSelectColumn(Column.getColumn("Ptrx_ResourceUser","SHAREDUSERID","userid"));
        CaseExpression caseExpr6 = new CaseExpression("uniqueid");
        caseExpr6.addWhen(new Criteria(Column.getColumn("Ptrx_ResourceUser", "ACCESSTYPE"), "*readonly*", 2), Integer.valueOf(AP_USERHAS_RES_RO));
        CaseExpression caseExpr7 = new CaseExpression("alias");
        caseExpr7.addWhen(new Criteria(Column.getColumn("Ptrx_ResourceUser", "ACCESSTYPE"), "*readwrite*", 2), Integer.valueOf(AP_USERHAS_RES_RW));
        caseExpr7.elseVal(2);
        caseExpr6.elseVal(caseExpr7);
        caseExpr6.setType(4);
        query2.addSelectColumn(caseExpr6);
        unionQ = unionQ.union(query2, true);
        
        query2 = new SelectQueryImpl(new Table("Ptrx_ResUserGroup", "Ptrx_ResUserGroup"));
        query2.addJoin(new Join(new Table("Ptrx_ResUserGroup", "Ptrx_ResUserGroup"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
        query2.addJoin(new Join(new Table("Ptrx_ResUserGroup", "Ptrx_ResUserGroup"), new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResUserGroup", "USERGROUPID"), Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), 0), 2));
        query2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), innerJoinType));
        query2.addSelectColumn(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID", "resid"));
        query2.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
        query2.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "userid"));
        CaseExpression caseExpr8 = new CaseExpression("uniqueid");
        // Direct resource user-group shares use codes 11 and 12, the same codes as the
        // resource-group user shares below.
        caseExpr8.addWhen(new Criteria(Column.getColumn("Ptrx_ResUserGroup", "ACCESSTYPE"), "*readonly*", 2), Integer.valueOf(RES_USERGRPHAS_AP_RO));
        CaseExpression caseExpr9 = new CaseExpression("alias");
        caseExpr9.addWhen(new Criteria(Column.getColumn("Ptrx_ResUserGroup", "ACCESSTYPE"), "*readwrite*", 2), Integer.valueOf(RES_USERGRPHAS_AP_RW));
        caseExpr9.elseVal(2);
        caseExpr8.elseVal(caseExpr9);
        caseExpr8.setType(4);
        query2.addSelectColumn(caseExpr8);
        unionQ = unionQ.union(query2, true);
       
        if(groupId != null)
        {
            // groupId must be a comma-separated list of numeric ids with no spaces. An empty
            // string, " 5" or any non-numeric element throws NumberFormatException before any
            // query is built.
            long[] grpIds = Arrays.stream(groupId.split(",")).mapToLong(Long::parseLong).toArray();
            query2 = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));
            
            query2.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2));
            
            query2.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), 0), 2));
            
            query2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), innerJoinType));
            
            query2.addSelectColumn(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID", "resid"));
            query2.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
            query2.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID", "userid"));
            
            CaseExpression caseExpr10 = new CaseExpression("uniqueid");
            caseExpr10.addWhen(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), "*readonly*", 2), Integer.valueOf(RES_USERGRPHAS_AP_RO));
            CaseExpression caseExpr11 = new CaseExpression("alias");
            caseExpr11.addWhen(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), "*readwrite*", 2), Integer.valueOf(RES_USERGRPHAS_AP_RW));
            caseExpr11.elseVal(PASS_INT_ACCESSTYPE1);
            caseExpr10.elseVal(caseExpr11);
            caseExpr10.setType(4);
            query2.addSelectColumn(caseExpr10);
            // The resource-group arms of the first union use comparator 9 on the selected ids. The
            // report union below uses comparator 8 on the same ids.
            query2.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUser","GROUPID"), grpIds, 9));
            
            unionQ = unionQ.union(query2, true);
        
            query2 = new SelectQueryImpl(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"));
            query2.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), 0), 2));
            query2.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), 0), 2));
            query2.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 2));
            query2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), innerJoinType));
            query2.addSelectColumn(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID", "resid"));
            query2.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
            query2.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "userid"));
            CaseExpression caseExpr12 = new CaseExpression("uniqueid");
            caseExpr12.addWhen(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "*readonly*", 2), Integer.valueOf(RES_USERGRPHAS_AP_USERGRP_RO));
            CaseExpression caseExpr13 = new CaseExpression("alias");
            caseExpr13.addWhen(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "*readwrite*", 2), Integer.valueOf(RES_USERGRPHAS_AP_USERGRP_RW));
            caseExpr13.elseVal(PASS_INT_ACCESSTYPE1);
            caseExpr12.elseVal(caseExpr13);
            caseExpr12.setType(4);
            query2.addSelectColumn(caseExpr12);

            query2.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), grpIds, 9));
            unionQ = unionQ.union(query2, true);
        }
        else
        {
            // These arms match the group branch but have no GROUPID filter, so every resource
            // group takes part.
            query2 = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));
            
            query2.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2));
            
            query2.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), 0), 2));
            
            query2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), innerJoinType));
            
            query2.addSelectColumn(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID", "resid"));
            query2.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
            query2.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID", "userid"));
            
            CaseExpression caseExpr14 = new CaseExpression("uniqueid");
            caseExpr14.addWhen(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), "*readonly*", 2), Integer.valueOf(RES_USERGRPHAS_AP_RO));
            CaseExpression caseExpr15 = new CaseExpression("alias");
            caseExpr15.addWhen(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), "*readwrite*", 2), Integer.valueOf(RES_USERGRPHAS_AP_RW));
            caseExpr15.elseVal(PASS_INT_ACCESSTYPE1);
            caseExpr14.elseVal(caseExpr15);
            caseExpr14.setType(4);
            query2.addSelectColumn(caseExpr14);
            
            unionQ = unionQ.union(query2, true);
        
            query2 = new SelectQueryImpl(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"));
            query2.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), 0), 2));
            query2.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), 0), 2));
            query2.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 2));
            query2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), innerJoinType));
            query2.addSelectColumn(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID", "resid"));
            query2.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
            query2.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "userid"));
            CaseExpression caseExpr16 = new CaseExpression("uniqueid");
            caseExpr16.addWhen(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "*readonly*", 2), Integer.valueOf(RES_USERGRPHAS_AP_USERGRP_RO));
            CaseExpression caseExpr17 = new CaseExpression("alias");
            caseExpr17.addWhen(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "*readwrite*", 2), Integer.valueOf(RES_USERGRPHAS_AP_USERGRP_RW));
            caseExpr17.elseVal(PASS_INT_ACCESSTYPE1);
            caseExpr16.elseVal(caseExpr17);
            caseExpr16.setType(4);
            query2.addSelectColumn(caseExpr16);

            unionQ = unionQ.union(query2, true);
        }
        if (critQuery != null)
        {
            // Columns are added to a clone, so the query returned by getCriteriaSelectQuery is
            // left as it was.
            query2 = (SelectQuery)critQuery.clone();
            query2.addSelectColumn(Column.getColumn("t", "resid", "resid"));
            query2.addSelectColumn(Column.getColumn("t", "accid", "accid"));
            query2.addSelectColumn(Column.getColumn("t", "userid", "userid"));
            CaseExpression caseExpr18 = new CaseExpression("uniqueid");
            caseExpr18.addWhen(new Criteria(Column.getColumn("t", "accesslevel"), "*readonly*", 2), Integer.valueOf(AP_USERGRPHAS_RES_RO));
            CaseExpression caseExpr19 = new CaseExpression("alias");
            caseExpr19.addWhen(new Criteria(Column.getColumn("t", "accesslevel"), "*readwrite*", 2), Integer.valueOf(AP_USERGRPHAS_RES_RW));
            caseExpr19.elseVal(PASS_INT_ACCESSTYPE1);
            caseExpr18.elseVal(caseExpr19);
            caseExpr18.setType(4);
            query2.addSelectColumn(caseExpr18);
            
            unionQ = unionQ.union(query2, true);
        }
        if (critQueryGrp != null)
        {
            query2 = (SelectQuery)critQueryGrp.clone();
            query2.addSelectColumn(Column.getColumn("t", "resid", "resid"));
            query2.addSelectColumn(Column.getColumn("t", "accid", "accid"));
            query2.addSelectColumn(Column.getColumn("t", "userid", "userid"));
            CaseExpression caseExpr18 = new CaseExpression("uniqueid");
            caseExpr18.addWhen(new Criteria(Column.getColumn("t", "accesslevel"), "*readonly*", 2), Integer.valueOf(RES_USERGRPHAS_AP_USERGRP_RO));
            CaseExpression caseExpr19 = new CaseExpression("alias");
            caseExpr19.addWhen(new Criteria(Column.getColumn("t", "accesslevel"), "*readwrite*", 2), Integer.valueOf(RES_USERGRPHAS_AP_USERGRP_RW));
            caseExpr19.elseVal(PASS_INT_ACCESSTYPE1);
            caseExpr18.elseVal(caseExpr19);
            caseExpr18.setType(4);
            query2.addSelectColumn(caseExpr18);
            
            unionQ = unionQ.union(query2, true);

        }
                     
        // Only this branch builds the second union, reportQ, from the selected groups. Both unions
        // go to the stored procedure. The else branch runs only the grouped first union.
        if(groupId != null)
        {
            long[] grpIds = Arrays.stream(groupId.split(",")).mapToLong(Long::parseLong).toArray();
            
            SelectQuery qry2 = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));
            qry2.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2));
            qry2.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), 0), 2));
            qry2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), innerJoinType));
            qry2.addSelectColumn(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID", "resid"));
            qry2.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
            Column col = Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID", "userid");
            // The user id is set to BIGINT to match the -1 constant user id columns of the other
            // report arms.
            col.setType(-5);
            qry2.addSelectColumn(col);
            CaseExpression caseExpr = new CaseExpression("uniqueid");
            caseExpr.addWhen(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), "*readonly*", 2), Integer.valueOf(RES_USERGRPHAS_AP_RO));
            CaseExpression caseExpr1 = new CaseExpression("alias");
            caseExpr1.addWhen(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), "*readwrite*", 2), Integer.valueOf(RES_USERGRPHAS_AP_RW));
            caseExpr1.elseVal(PASS_INT_ACCESSTYPE1);
            caseExpr.elseVal(caseExpr1);
            caseExpr.setType(4);
            qry2.addSelectColumn(caseExpr);
            
            qry2.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), grpIds, 8));
            
            query = new SelectQueryImpl(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"));
            query.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), 0), 2));
            query.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), 0), 2));
            query.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 2));
            query.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), innerJoinType));
            query.addSelectColumn(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID", "resid"));
            query.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
            Column col2 = Column.getColumn("Ptrx_UserGroupMembers", "USERID", "userid");
            col2.setType(-5);
            query.addSelectColumn(col2);
            CaseExpression caseExpr24 = new CaseExpression("uniqueid");
            caseExpr24.addWhen(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "*readonly*", 2), Integer.valueOf(RES_USERGRPHAS_AP_USERGRP_RO));
            CaseExpression caseExpr25 = new CaseExpression("alias");
            caseExpr25.addWhen(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "*readwrite*", 2), Integer.valueOf(RES_USERGRPHAS_AP_USERGRP_RW));
            caseExpr25.elseVal(PASS_INT_ACCESSTYPE1);
            caseExpr24.elseVal(caseExpr25);
            caseExpr24.setType(4);
            query.addSelectColumn(caseExpr24);
            query.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), grpIds, 8));
            
            UnionQuery reportQ = new UnionQueryImpl(qry2, query, true);
            
            // Adds one row per account of each member resource of the selected groups, with userid
            // -1 and code 99.
            SelectQuery query3 = new SelectQueryImpl(new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"));
            query3.addJoin(new Join(new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), 0), 2));
            query3.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), innerJoinType));
            query3.addSelectColumn(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID", "resid"));
            query3.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
            columnDummy = Column.createFunction("DUMMY_COL", new Object[] { Integer.valueOf(ACC_ALL_USERID) });
            columnDummy.setType(-5);
            columnDummy.setColumnAlias("userid");
            query3.addSelectColumn(columnDummy);
            columnDummy = Column.createFunction("DUMMY_COL", new Object[] { Integer.valueOf(ACC_ALL) });
            columnDummy.setType(4);
            columnDummy.setColumnAlias("uniqueid");
            query3.addSelectColumn(columnDummy);
            
            query3.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers","GROUPID"), grpIds, 8));
            
            reportQ = reportQ.union(query3, true);
            
            // These calls pass false as the third argument, where the first union's calls pass
            // true.
            SelectQuery critQueryShare = getCriteriaSelectQuery("t", groupId, false, true);
            SelectQuery critQueryGrpShare = getCriteriaSelectQuery("t", groupId, false, false);
            
            Table table = new Table("Ptrx_CriteriaGroup");
            SelectQueryImpl selectQuery = new SelectQueryImpl(table);
            selectQuery.addSelectColumn(new Column("Ptrx_CriteriaGroup", "*"));
            selectQuery.addSelectColumn(new Column("Ptrx_ResourceGroup", "*"));
            selectQuery.addSelectColumn(new Column("Ptrx_CriteriaGroupLogic", "*"));
            selectQuery.addJoin(new Join("Ptrx_CriteriaGroup", "Ptrx_ResourceGroup", new String[] {
                    "GROUPID"
            }, new String[] {
                    "GROUPID"
            }, 2));
            selectQuery.addJoin(new Join("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroupLogic", new String[] {
                    "GROUPID"
            }, new String[] {
                    "GROUPID"
            }, 2));
            // This criterion matches the raw split strings, not the parsed grpIds.
            Criteria cri = new Criteria(new Column("Ptrx_CriteriaGroup", "GROUPID"), groupId.split(","), 8);

            selectQuery.setCriteria(cri);
            ArrayList groupIdList = new ArrayList();
            // groupIdList collects only the selected ids that have a Ptrx_CriteriaGroup row with
            // matching Ptrx_ResourceGroup and Ptrx_CriteriaGroupLogic rows. It stays empty when
            // none match.
            DataObject dataObj =  PersistenceHandler.persistence.get(selectQuery);
            if(dataObj.containsTable("Ptrx_CriteriaGroup"))
            {
                Iterator<Row> groupItr = dataObj.getRows("Ptrx_CriteriaGroup");
                while(groupItr.hasNext())
                {
                    Row row = groupItr.next();
                    groupIdList.add(row.get("GROUPID"));
                }
            }
            
            ArrayList superAdmins = PMPNotificationUtils.getSuperAdminUserIds(true);
            ArrayList technicians = new ArrayList(PMPUser.getResourceOwners());

            if(groupIdList != null) {
                // The criteria are built from those groups, the super admin ids and the resource
                // owners. A null result adds no arm.
                Criteria groupQueryCrit = getCriteriaGroupQueryTemp(groupIdList, superAdmins, technicians);

                if (groupQueryCrit != null) {

                    qry2 = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));

                    qry2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2));

                    // These joins are fixed left joins and do not follow needEmptyResources.
                    qry2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1));

                    // The password criterion refers to Ptrx_Account, and the system join below
                    // refers to Ptrx_ResourceSystemMembers, so these joins must stay in this
                    // order.
                    qry2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));

                    qry2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1));

                    qry2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1));

                    qry2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "resid"));
                    qry2.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
                    // Same -1 user id and code 99 as the member-resource arm, with matching types
                    // so the report union lines up.
                    columnDummy = Column.createFunction("DUMMY_COL", new Object[]{Integer.valueOf(ACC_ALL_USERID)});
                    columnDummy.setType(-5);
                    columnDummy.setColumnAlias("userid");
                    qry2.addSelectColumn(columnDummy);
                    columnDummy = Column.createFunction("DUMMY_COL", new Object[]{Integer.valueOf(ACC_ALL)});
                    columnDummy.setType(4);
                    columnDummy.setColumnAlias("uniqueid");
                    qry2.addSelectColumn(columnDummy);
                    qry2.setCriteria(groupQueryCrit);
                    reportQ = reportQ.union(qry2, true);
                }
            }

            if (critQueryShare != null)
            {
                qry2 = (SelectQuery)critQueryShare.clone();
                qry2.addSelectColumn(Column.getColumn("t", "resid", "resid"));
                qry2.addSelectColumn(Column.getColumn("t", "accid", "accid"));
                qry2.addSelectColumn(Column.getColumn("t", "userid", "userid"));
                CaseExpression caseExpr21 = new CaseExpression("uniqueid");
                caseExpr21.addWhen(new Criteria(Column.getColumn("t", "accesslevel"), "*readonly*", 2), Integer.valueOf(AP_USERGRPHAS_RES_RO));
                CaseExpression caseExpr22 = new CaseExpression("alias");
                caseExpr22.addWhen(new Criteria(Column.getColumn("t", "accesslevel"), "*readwrite*", 2), Integer.valueOf(AP_USERGRPHAS_RES_RW));
                caseExpr22.elseVal(PASS_INT_ACCESSTYPE1);
                caseExpr22.setType(-5);
                caseExpr21.elseVal(caseExpr22);
                caseExpr21.setType(4);
                qry2.addSelectColumn(caseExpr21);
                
                reportQ = reportQ.union(qry2, true);
            }
            if (critQueryGrpShare != null)
            {
                qry2 = (SelectQuery)critQueryGrpShare.clone();
                qry2.addSelectColumn(Column.getColumn("t", "resid", "resid"));
                qry2.addSelectColumn(Column.getColumn("t", "accid", "accid"));
                qry2.addSelectColumn(Column.getColumn("t", "userid", "userid"));
                CaseExpression caseExpr22 = new CaseExpression("uniqueid");
                caseExpr22.addWhen(new Criteria(Column.getColumn("t", "accesslevel"), "*readonly*", 2), Integer.valueOf(RES_USERGRPHAS_AP_USERGRP_RO));
                CaseExpression caseExpr23 = new CaseExpression("alias");
                caseExpr23.addWhen(new Criteria(Column.getColumn("t", "accesslevel"), "*readwrite*", 2), Integer.valueOf(RES_USERGRPHAS_AP_USERGRP_RW));
                caseExpr23.elseVal(PASS_INT_ACCESSTYPE1);
                caseExpr23.setType(-5);
                caseExpr22.elseVal(caseExpr23);
                caseExpr22.setType(4);
                qry2.addSelectColumn(caseExpr22);

                reportQ = reportQ.union(qry2, true);
            }

            // the stored procedure fills the temporary password tables from both unions
            if (PersistenceHandler.isPGSQL) {
                String qry1 = RelationalAPI.getInstance().getSelectSQL(reportQ);
                // Every single quote in the generated SQL is doubled because the text goes to the
                // procedure inside a single-quoted literal. For example, WHERE x = 'a' becomes
                // WHERE x = ''a''. Without this, the literal would end at the first quote.
                qry1 = qry1.replaceAll("'", "''");
                String qry2Str = RelationalAPI.getInstance().getSelectSQL(unionQ);
                qry2Str = qry2Str.replaceAll("'", "''");
                // The procedure call is used as the derived table t2 of the outer select. Its rows
                // must therefore carry resid, accid, userid and uniqueid columns for the joins and
                // the where clause below.
                String execProc = "SELECT * FROM OptimizedInventoryProc ('INSERT INTO PTRX_DUMMYGROUPPASSWORDS (" + qry1 + ")','INSERT INTO PTRX_DUMMYPASSWORDS1 (" + qry2Str + ")')";
                // In PostgreSQL, || yields null when either side is null, so the CASE turns a
                // missing LAST_NAME into an empty string. A null MIDDLE_NAME still gives a null
                // Full Name. With uId 42 and a range of 1000 to 1999, the where clause ends with
                // AND t2.userid = 42 AND t2.resid BETWEEN '1000' AND '1999'.
                sqlStr = "select " + selColumn + " AaaLogin.NAME as \"User Name\",AaaUser.MIDDLE_NAME||' '||(case when AaaUser.LAST_NAME isnull then '' else  AaaUser.LAST_NAME end) as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\", t2.uniqueid as \"PasswdIntAccessType1\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\",Ptrx_Resource.RESOURCEDESC as \"ResourceDesc\",PTRX_RESOURCE.LOCATION as \"Location\",Ptrx_Owner.USERID as \"Owner\"  from (" + execProc + ")as t2 inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=t2.resid "+innerJoinStr+" Ptrx_Account on Ptrx_Account.ACCOUNTID=t2.accid inner join Ptrx_Owner on Ptrx_Owner.RESOURCEID=Ptrx_Resource.RESOURCEID inner join AaaLogin on AaaLogin.USER_ID=t2.userid inner join AaaUser on AaaUser.USER_ID=AaaLogin.USER_ID  inner join AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaAuthorizedRole on AaaAuthorizedRole.ACCOUNT_ID=AaaAccount.ACCOUNT_ID inner join AaaRole on AaaRole.ROLE_ID=AaaAuthorizedRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID where Ptrx_LanguageMapping.LANGUAGEID="+languageIdStr+uStr+mspConStr+" ORDER BY AAALogin.NAME";
           }
            else if(PersistenceHandler.isMSSQL)
            {
                String qry1 = RelationalAPI.getInstance().getSelectSQL(reportQ);
                qry1 = qry1.replaceAll("'", "''");
                String qry2Str = RelationalAPI.getInstance().getSelectSQL(unionQ);
                qry2Str = qry2Str.replaceAll("'", "''");
                // This select reads the #PTRX_DUMMYGROUPPASSWORDS temporary table, which the
                // procedure fills. For that reason it is passed to the procedure as text instead
                // of being run directly by the caller.
                String sqlStr2 = "select "+selColumn+" AaaLogin.NAME as \"User Name\",AaaUser.MIDDLE_NAME+' '+AaaUser.LAST_NAME as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\", CONVERT(varchar(4),t2.UNIQUEID) as \"PasswdIntAccessType1\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\",Ptrx_Resource.RESOURCEDESC as \"ResourceDesc\",Ptrx_Resource.LOCATION as \"Location\",Ptrx_Owner.USERID as \"Owner\"  from #PTRX_DUMMYGROUPPASSWORDS as t2 inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=t2.resid "+innerJoinStr+" Ptrx_Account on Ptrx_Account.ACCOUNTID=t2.accid inner join Ptrx_Owner on Ptrx_Owner.RESOURCEID=Ptrx_Resource.RESOURCEID inner join AaaLogin on AaaLogin.USER_ID=t2.USERID inner join AaaUser on AaaUser.USER_ID=AaaLogin.USER_ID  inner join AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaAuthorizedRole on AaaAuthorizedRole.ACCOUNT_ID=AaaAccount.ACCOUNT_ID inner join AaaRole on AaaRole.ROLE_ID=AaaAuthorizedRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID where Ptrx_LanguageMapping.LANGUAGEID="+languageIdStr+uStr+mspConStr;
                // Each of the three arguments is escaped exactly once. qry1 and qry2Str were
                // doubled above and sqlStr2 is doubled here, so doubling any of them again would
                // break the call.
                sqlStr = "EXEC dbo.OptimizedInventoryProc '" +qry1+"', '" +qry2Str+"', '"+sqlStr2.replaceAll("'","''")+"'";
            }
        }
        else
        {
            // The first union becomes derived table t1 so that the rows of all arms can be grouped
            // together.
            query2 = new SelectQueryImpl(new DerivedTable("t1", unionQ));
            query2.addSelectColumn(Column.getColumn("t1", "resid", "resid"));
            query2.addSelectColumn(Column.getColumn("t1", "accid", "accid"));
            query2.addSelectColumn(Column.getColumn("t1", "userid", "userid"));
            // Taking the minimum keeps one row per account, resource and user, with the lowest
            // access code. For example, a user who owns the resource (1) and also has a read-write
            // group share (6) gets 1. A read-only share (3) plus a read-write group share (6)
            // gives 3. The numeric order of the codes decides which access wins.
            Column col1 = Column.getColumn("t1", "uniqueid").minimum();
            col1.setType(-5);
            col1.setColumnAlias("accesstype");
            query2.addSelectColumn(col1);
            List<GroupByColumn> list = new ArrayList<>();
            // accid is part of the grouping key, so with the left join, accountless rows of a
            // resource still collapse to one row per user.
            list.add(new GroupByColumn(Column.getColumn("t1", "accid"), false));
            list.add(new GroupByColumn(Column.getColumn("t1", "resid"), false));
            list.add(new GroupByColumn(Column.getColumn("t1", "userid"), false));
            query2.setGroupByClause(new GroupByClause(list));
            String qry1 = RelationalAPI.getInstance().getSelectSQL(query2);
            if (PersistenceHandler.isPGSQL) {
                // In this branch the names are joined without a separator, and neither uStr nor
                // mspConStr is appended.
                sqlStr = "select "+selColumn+" AaaLogin.NAME as \"User Name\",AaaUser.MIDDLE_NAME||AaaUser.LAST_NAME as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\", t2.accesstype as \"PasswdIntAccessType1\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\",Ptrx_Resource.RESOURCEDESC as \"ResourceDesc\",PTRX_RESOURCE.LOCATION as \"Location\",Ptrx_Owner.USERID as \"Owner\"  from ("+qry1+" ) as t2 inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=t2.resid "+innerJoinStr+" Ptrx_Account on Ptrx_Account.ACCOUNTID=t2.accid inner join Ptrx_Owner on Ptrx_Owner.RESOURCEID=Ptrx_Resource.RESOURCEID inner join AaaLogin on AaaLogin.USER_ID=t2.userid inner join AaaUser on AaaUser.USER_ID=AaaLogin.USER_ID  inner join AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaAuthorizedRole on AaaAuthorizedRole.ACCOUNT_ID=AaaAccount.ACCOUNT_ID inner join AaaRole on AaaRole.ROLE_ID=AaaAuthorizedRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID where Ptrx_LanguageMapping.LANGUAGEID="+languageIdStr+" ORDER BY AAALogin.NAME";
            }
            else if(PersistenceHandler.isMSSQL) {
                // Access codes run from 1 to 99, so four characters hold any of them.
                sqlStr = "select "+selColumn+" AaaLogin.NAME as \"User Name\",AaaUser.MIDDLE_NAME+AaaUser.LAST_NAME as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\", CONVERT(varchar(4),t2.accesstype) as \"PasswdIntAccessType1\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\",Ptrx_Resource.RESOURCEDESC as \"ResourceDesc\",Ptrx_Resource.LOCATION as \"Location\",Ptrx_Owner.USERID as \"Owner\"  from ("+qry1+" ) as t2 inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=t2.resid "+innerJoinStr+" Ptrx_Account on Ptrx_Account.ACCOUNTID=t2.accid inner join Ptrx_Owner on Ptrx_Owner.RESOURCEID=Ptrx_Resource.RESOURCEID inner join AaaLogin on AaaLogin.USER_ID=t2.userid inner join AaaUser on AaaUser.USER_ID=AaaLogin.USER_ID  inner join AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaAuthorizedRole on AaaAuthorizedRole.ACCOUNT_ID=AaaAccount.ACCOUNT_ID inner join AaaRole on AaaRole.ROLE_ID=AaaAuthorizedRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID where Ptrx_LanguageMapping.LANGUAGEID="+languageIdStr;
            }
        }

        // When the database is neither PostgreSQL nor SQL Server, sqlStr keeps its initial empty
        // string.
        return sqlStr;
    }

}
