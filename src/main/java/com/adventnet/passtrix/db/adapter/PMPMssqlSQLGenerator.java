/*
 * Extends the MSSQL SQL generator so SELECT, UPDATE and DELETE statements are scoped to the
 * current organization. This applies only to client calls, meaning a non-null isClientCall
 * thread-local, that are not marked to skip the organization filter. When such a statement touches
 * a table in the segregated table-to-column map, a criterion on that column using the org's ID
 * array from OrganizationUtil is ANDed into its criteria. The map is loaded lazily from MSPUtil
 * into a static field that all instances share. SELECT alone adds MSP widening for enterprise user
 * groups of the MSP org and, when the MSP super admin setting is on, for access-control view
 * users.
 */
package com.adventnet.passtrix.db.adapter;

import com.adventnet.db.adapter.mssql.MssqlSQLGenerator;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.passtrix.MSPConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.organization.OrganizationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPMssqlSQLGenerator extends MssqlSQLGenerator
{
    /**
     * Cache of segregated table name to org ID column name; it is refetched whenever null or empty
     * and never cleared in this class.
     */
    private static Map<String, String> tabNameVsId = null;
    private static final Logger LOG= Logger.getLogger(PMPMssqlSQLGenerator.class.getName());

    /**
     * List entries that are not Table objects are skipped instead of failing the search.
     */
    private static boolean containsTableName(List tableList, String name) {
        for (Object tblObj : tableList) {
            if (tblObj instanceof Table && name.equals(((Table) tblObj).getTableName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Rewrites the SelectQuery's criteria in place before the base class generates SQL, so the
     * caller's query object is changed too.
     */
    @Override
    public String getSQLForSelect(Query query) throws QueryConstructionException {
        boolean isOrgBasedScope = false;
        Column tempColumn = null;
        try
        {
            String isClientCall = PMPThreadLocal.getIsClientCall();
            // Calls not marked as client calls get no organization filter at all.
            if(isClientCall == null){
                return super.getSQLForSelect(query);
            }
            String skipOrgFilter = PMPThreadLocal.getSkipOrganizationFilter();
            if(skipOrgFilter != null && skipOrgFilter.equals("true")){
                return super.getSQLForSelect(query);
            }
            if(tabNameVsId == null || tabNameVsId.isEmpty() || tabNameVsId.size() == 0){
                tabNameVsId = MSPUtil.getInstance().getSegregatedTableNameVsId();
            }
            if (query instanceof SelectQuery)
            {
                List<String> tableNames = new ArrayList();
                Long orgId=  null;
                Criteria orgBasedCrit = null;
                SelectQuery sq = (SelectQuery)query;
                List tableList = sq.getTableList();
                Iterator itr = tableList.iterator();
                // Only the first segregated table found drives the filter; the break ends the
                // scan, so tableNames holds only the tables up to and including that one.
                while(itr.hasNext())
                {
                    Table tbl = (Table) itr.next();
                    String tableName = tbl.getTableName();

                    tableNames.add(tableName);
                    String tableAlias = tbl.getTableAlias();

                    if(tabNameVsId.containsKey(tableName)){
                        // The org ID comes from a thread-local, so this must run on the thread
                        // that set it.
                        orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                        isOrgBasedScope = true;
                        String colName = tabNameVsId.get(tableName);
                        Column column = Column.getColumn(tableAlias, colName);
                        tempColumn = column;
                        sq.getSelectColumns();
                        HashMap orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
                        Long[] id = (Long[])orgIdRangeMap.get(orgId);
                        // A missing entry triggers one cache clear and re-read; if the org is
                        // still absent, id[0] throws, the exception is logged, and id stays null.
                        if(id == null){
                            try {
                                PMPUtils.clearCacheRepository();
                                orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
                                id = (Long[])orgIdRangeMap.get(orgId);
                                LOG.log(Level.INFO, "After clearing cache - org id range from {0} to {1}", new Object[]{id[0], id[1]});
                            } catch (Exception exp) {
                                LOG.log(Level.SEVERE, "id is null : {0} ,{1}", new Object[]{exp.getMessage(), exp});
                            }
                        }
                        // Builds the org criterion on this table's alias and mapped column with
                        // the ID array as value; every org criterion in this class uses comparator
                        // 14.
                        orgBasedCrit = new Criteria(column, id, 14);
                        // The MSP org's ID array is ORed in only when the column text contains
                        // Ptrx_UserGroup.USERGROUPID and Ptrx_OrgUserGroup appeared earlier in the
                        // scanned tables.
                        if(orgBasedCrit != null && orgBasedCrit.getColumn().toString().contains("Ptrx_UserGroup.USERGROUPID") && tableNames.contains("Ptrx_OrgUserGroup")){
                            // get the idrange of msp org and create msp criteria and or with org based criteria
                            // this block is only to consider msp org specific enterprise usergroups
                            Long[] mspIdRange =MSPUtil.getIdRangeForOrg(MSPUtil.getMSPOrgId());
                            Criteria mspOrgBasedCrit = new Criteria(column, mspIdRange, 14);
                            orgBasedCrit = orgBasedCrit.or(mspOrgBasedCrit);
                        }
                        break;
                    }
                }
                if(isOrgBasedScope)
                {
                    Criteria overallCrit = sq.getCriteria();
                    boolean mspSuperAdminOptionEnabled=PMPUtils.isSettingEnabled(MSPConstants.use_msp_super_admin_as_super_admin_for_all_org, MSPUtil.getMSPOrgId());
                    // Access-control view users are ORed in only when MSP is enabled, the super
                    // admin option is on, Ptrx_SuperAdmin appears as a table or in the criteria
                    // text, and the current org is not the MSP org.
                    if(MSPUtil.isMSPEnabled && (containsTableName(tableList, "Ptrx_SuperAdmin")|| (overallCrit!=null && overallCrit.toString().trim().contains("Ptrx_SuperAdmin"))) && mspSuperAdminOptionEnabled && orgId!=null && !MSPUtil.getMSPOrgId().equals(orgId)){
                        Criteria cri = MSPUtil.getCriteriaForACViewUserList(orgId, tempColumn.getTableAlias());
                        if(cri!=null && orgBasedCrit!=null){
                            orgBasedCrit = orgBasedCrit.or(cri);
                        }
                    }
                    // Criteria carrying the BYEPASSOVERALLCRITERIA marker text can take a separate
                    // path that ANDs a widened org criterion and returns at once.
                    if(overallCrit!=null && overallCrit.toString().trim().contains("AaaUser.DESCRIPTION != 'BYEPASSOVERALLCRITERIA'")) {
                        boolean mspSuperAdminOptionDisabled = !mspSuperAdminOptionEnabled;
                        // This path is taken when the super admin option is on, or when
                        // PMPPGSQLGenerator finds no super admin condition; otherwise the plain
                        // AND below applies.
                        if(!mspSuperAdminOptionDisabled || !PMPPGSQLGenerator.doesContainsSuperAdminCriteria(overallCrit)){
                            Criteria cri = MSPUtil.getCriteriaForACViewUserList(orgId, "AaaUser");
                            if(cri!=null) {
                                overallCrit = overallCrit.and(orgBasedCrit.or(cri));
                            } else {
                                overallCrit = overallCrit.and(orgBasedCrit);
                            }
                            sq.setCriteria(overallCrit);
                            QueryUtil.setDataType(query);
                            return super.getSQLForSelect(query);
                        }
                    }
                    // With no existing criteria, the org criterion becomes the whole condition.
                    if(overallCrit != null){
                        overallCrit = overallCrit.and(orgBasedCrit);
                    }else {
                        overallCrit = orgBasedCrit;
                    }
                    sq.setCriteria(overallCrit);
                }
            }
        }
        catch (Exception ex)
        {
            LOG.finest("Exception in MSSQL getSQLForSelect :::" + ex);
            ex.printStackTrace();
            // Any failure becomes a QueryConstructionException, so no SQL is generated from a
            // partly scoped query.
            throw new QueryConstructionException("EXCEPTION IN PMPMssqlSQLGenerator - getSQLForSelect()",ex);
        }
        QueryUtil.setDataType(query);
        return super.getSQLForSelect(query);
    }


    /**
     * Same scoping as SELECT but keyed on the single target table, with the column qualified by
     * table name and without the cache retry or MSP widening.
     */
    public String getSQLForUpdate(String tableName,Map newValues, Criteria criteria) throws QueryConstructionException
    {
        boolean isOrgBasedScope = false;
        try
        {
            String isClientCall = PMPThreadLocal.getIsClientCall();
            String skipOrgFilter = PMPThreadLocal.getSkipOrganizationFilter();
            if(isClientCall == null || (skipOrgFilter != null && skipOrgFilter.equals("true"))){
                return super.getSQLForUpdate(tableName,newValues, criteria);
            }
            if(tabNameVsId == null || tabNameVsId.isEmpty() || tabNameVsId.size() == 0){
                tabNameVsId = MSPUtil.getInstance().getSegregatedTableNameVsId();
            }
            Criteria orgBasedCrit = null;
            if(tabNameVsId.containsKey(tableName))
            {
                isOrgBasedScope = true;
                Long orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                String colName = tabNameVsId.get(tableName);
                Column column = new Column(tableName,colName);
                HashMap orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
                // Unlike SELECT, a missing org entry is not retried; a null id goes straight into
                // the criterion.
                Long[] id = (Long[])orgIdRangeMap.get(orgId);
                orgBasedCrit = new Criteria(column, id, 14);
            }
            if(isOrgBasedScope)
            {
                if (criteria != null)
                {
                    criteria = criteria.and(orgBasedCrit);
                } else
                {
                    criteria = orgBasedCrit;
                }
            }
        }
        catch (Exception ex)
        {
            LOG.finest("Exception in MSSQL getSQLForUpdate() :::" + ex);
            ex.printStackTrace();
            throw new QueryConstructionException("",ex);
        }
        // Criteria can still be null here when the table is not segregated and none was passed in.
        QueryUtil.setTypeForCriteria(criteria);
        return super.getSQLForUpdate(tableName,newValues, criteria);
    }

    /**
     * Mirrors getSQLForUpdate: a delete on a segregated table has the current org's criterion
     * ANDed into its criteria.
     */
    public String getSQLForDelete(String tableName,Criteria criteria) throws QueryConstructionException
    {
        boolean isOrgBasedScope = false;
        try
        {
            String isClientCall = PMPThreadLocal.getIsClientCall();
            String skipOrgFilter = PMPThreadLocal.getSkipOrganizationFilter();
            if(isClientCall == null || (skipOrgFilter != null && skipOrgFilter.equals("true"))){
                return super.getSQLForDelete(tableName,criteria);
            }
            if(tabNameVsId == null || tabNameVsId.isEmpty() || tabNameVsId.size() == 0){
                tabNameVsId = MSPUtil.getInstance().getSegregatedTableNameVsId();
            }
            Criteria orgBasedCrit = null;
            if(tabNameVsId.containsKey(tableName))
            {
                isOrgBasedScope = true;
                Long orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                String colName = tabNameVsId.get(tableName);
                Column column = new Column(tableName,colName);
                HashMap orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
                // As in update, a missing org entry is not retried and a null id goes into the
                // criterion.
                Long[] id = (Long[])orgIdRangeMap.get(orgId);
                orgBasedCrit = new Criteria(column, id, 14);
            }
            if(isOrgBasedScope)
            {
                if (criteria != null)
                {
                    criteria = criteria.and(orgBasedCrit);
                } else
                {
                    criteria = orgBasedCrit;
                }
            }
        }
        catch (Exception ex)
        {
            LOG.finest("Exception in MSSQL getSQLForDelete() :::" + ex);
            ex.printStackTrace();
            throw new QueryConstructionException("",ex);
        }
        QueryUtil.setTypeForCriteria(criteria);
        return super.getSQLForDelete(tableName,criteria);
    }
}
