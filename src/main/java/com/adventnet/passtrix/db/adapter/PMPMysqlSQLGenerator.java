/*
 * Builds MySQL statements that, for client calls, confine SELECT, UPDATE and DELETE to the current
 * organization's id range, and routes encrypted-column values through database cryptography SQL.
 * Each SQL method first reads two thread-local flags. With no client-call flag, or with the
 * skip-organization flag equal to "true", the query goes to the MySQL generator unchanged.
 * Otherwise the static table-to-column map is loaded from MSPUtil if needed. The current org id
 * from thread-local state selects a Long[] range from OrganizationUtil, which becomes a Criteria
 * ANDed onto the existing one, and any failure is rethrown as QueryConstructionException.
 */
package com.adventnet.passtrix.db.adapter;

import com.adventnet.db.adapter.mysql.MysqlSQLGenerator;
import com.adventnet.db.persistence.metadata.DataTypeManager;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.ed.PassTrixDBOnPremUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class PMPMysqlSQLGenerator extends MysqlSQLGenerator
{
	private static final Logger LOG = Logger.getLogger( PMPMysqlSQLGenerator.class.getName());
	/**
	 * Maps a table name to the column that carries its organization-scoped id and is shared by
	 * every instance; it is fetched on the first filtered call and fetched again on any call that
	 * finds it null or empty.
	 */
	private static Map<String, String> tabNameVsId= null;
	
	/**
	 * Registered data types with no base type supply their own encryption SQL; for any other
	 * column, an encrypted one is wrapped by PassTrixDBOnPremUtil with argument 1 and a plain one
	 * is returned unchanged.
	 */
	public String getDBSpecificEncryptionString(Column column , String value)
	{
		if(DataTypeManager.isDataTypeSupported(column.getDataType()) && DataTypeManager.getDataTypeDefinition(column.getDataType()).getBaseType() == null)
		{
			return DataTypeManager.getDataTypeDefinition(column.getDataType()).getDTSQLGenerator(dbType).getDTSpecificEncryptionString(column, value);
		}
		else
		{
			return column.isEncrypted() ? PassTrixDBOnPremUtil.getDatabaseCryptographySQL(value,1) : value;
		}
	}
	
	/**
	 * Mirrors the encryption method: registered types without a base type decide, otherwise
	 * encrypted columns are wrapped with argument 2.
	 */
	public String getDBSpecificDecryptionString( Column column , String value){
		if(DataTypeManager.isDataTypeSupported(column.getDataType()) && DataTypeManager.getDataTypeDefinition(column.getDataType()).getBaseType() == null)
		{
			return DataTypeManager.getDataTypeDefinition(column.getDataType()).getDTSQLGenerator(dbType).getDTSpecificDecryptionString(column, value);
		}
		else
		{
			return column.isEncrypted() ? PassTrixDBOnPremUtil.getDatabaseCryptographySQL(value,2) : value;
		}
	}
	
	 /**
	  * Only the first table in the table list that appears in tabNameVsId drives the filter, and
	  * the SelectQuery passed in is itself changed through setCriteria, so the caller's query
	  * keeps the added criterion.
	  */
	 @Override
	    public String getSQLForSelect(Query query) throws QueryConstructionException {
	   	 boolean isOrgBasedScope = false;
	   	 Column tempColumn = null;
	   	 try
	   	 {
	   		 // A missing client-call flag renders the query with no organization filter.
	   		 String isClientCall = PMPThreadLocal.getIsClientCall();
	   		 if(isClientCall == null )
	   			  return super.getSQLForSelect(query);
	   		 else
	   		 {
	   			 String skipOrgFilter = PMPThreadLocal.getSkipOrganizationFilter();
	   			 if(skipOrgFilter!=null && skipOrgFilter.equals("true"))
	   				 return super.getSQLForSelect(query);
	   		 }
	   		 
	   		 if(tabNameVsId==null || tabNameVsId.isEmpty() || tabNameVsId.size()==0)
	   		 {
	   			 tabNameVsId = MSPUtil.getInstance().getSegregatedTableNameVsId();
	   		 }
	   		 // Non-select queries get no filter but still pass through QueryUtil.setDataType
	   		 // below.
	   		 if(query instanceof SelectQuery)
	   		 {
	   			 Long orgId = null;
	   			 Criteria orgBasedCrit = null;
	   			 SelectQuery sq = ((SelectQuery)query); 
	   			 List tableList = sq.getTableList();
	   			 Iterator itr = tableList.iterator();
	   			 while(itr.hasNext())
	  			 {
	   				 Table tbl = (Table) itr.next();
	            		String tableName = tbl.getTableName();
	            		String tableAlias = tbl.getTableAlias();
	            		if(tabNameVsId.containsKey(tableName))
	            		{
	            			orgId = MSPUtil.getOrgIdLongFromThreadLocal();
	            			isOrgBasedScope = true;
	            			String colName = tabNameVsId.get(tableName);
	            			// The column is qualified with the table alias so the criterion refers
	            			// to the table as it appears in the query.
	            			Column column = Column.getColumn(tableAlias, colName);
	            			tempColumn = column;
	            			List<Column> colList = sq.getSelectColumns();
	            			// The range map is keyed by org id; if the current org has no entry,
	            			// id is null and that null goes into the Criteria.
	            			HashMap orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
	            			Long[] id = (Long[]) orgIdRangeMap.get(orgId);
	            			orgBasedCrit = new Criteria(column,id, 14);
	            			// Stops at the first segregated table, so later segregated tables in
	            			// the same query add no criterion.
	            			break;
	            		}
	  			 }
	   			   	
	   			if(isOrgBasedScope)
	   			{
	   				Criteria overallCrit = sq.getCriteria();
	   				// When the criteria text contains the marker AaaUser.DESCRIPTION !=
	   				// 'BYEPASSOVERALLCRITERIA', a row passes if it is in the org range or matches
	   				// the ACView user-list criterion for the found table's alias, giving C AND (O
	   				// OR A); this branch returns before the setDataType step below.
	   				if(overallCrit  != null &&  overallCrit.toString().trim().contains("AaaUser.DESCRIPTION != 'BYEPASSOVERALLCRITERIA'")) // No I18N
	               {
	   					Criteria cri = MSPUtil.getCriteriaForACViewUserList(orgId,tempColumn.getTableAlias());
	   					overallCrit = overallCrit.and(orgBasedCrit.or(cri));
	   					sq.setCriteria(overallCrit);
	                  return  super.getSQLForSelect(query);
	               }
	   				// Example: existing criteria C gives C AND O; no criteria gives just O.
	   				if(overallCrit != null)
	   				{
	   					overallCrit = overallCrit.and( orgBasedCrit);
	   				}
	   				else
	   				{
	   					overallCrit = orgBasedCrit;
	   				}
	   				sq.setCriteria(overallCrit);
	   			}
	   		 }
	   	 }
	   	 catch(Exception ex)
	   	 {
	   		 LOG.finest("Exception in MySql getSQLForSelect :::" +ex);
	   		 ex.printStackTrace();
	   		 throw new QueryConstructionException("EXCEPTION IN PassTrixMysqlSQLGenerator - getSQLForSelect()", ex);	   		 
	   	 }   	
	   	 
	   	// Reached only on filtered or non-select paths; the two bypass returns above skip this
	   	// call.
	   	QueryUtil.setDataType(query);
	        return super.getSQLForSelect(query);
	    }

	 	 /**
	 	  * Scopes an UPDATE whose target table is in tabNameVsId; with no alias available the
	 	  * column is qualified by the table name, and reassigning criteria changes only the local
	 	  * reference.
	 	  */
	 	 @Override
	    public String getSQLForUpdate(String tableName, Map newValues, Criteria criteria) throws QueryConstructionException
	   	 {
	   		 boolean isOrgBasedScope = false;
	   		 try
	   		 {
	   			 String isClientCall = PMPThreadLocal.getIsClientCall();
	   			 String skipOrgFilter = PMPThreadLocal.getSkipOrganizationFilter();
	   			 // Both flags are checked in one condition here, unlike the nested checks in
	   			 // getSQLForSelect.
	   			 if( isClientCall == null || (skipOrgFilter!=null && skipOrgFilter.equals("true")))
	   			 {
	   				 return super.getSQLForUpdate(tableName, newValues, criteria);
	   			 }
				if(tabNameVsId==null || tabNameVsId.isEmpty() || tabNameVsId.size()==0)
				{
				tabNameVsId = MSPUtil.getInstance().getSegregatedTableNameVsId();
				}
				Criteria orgBasedCrit = null;
				if(tabNameVsId.containsKey(tableName)){
					isOrgBasedScope = true;
					Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
					String colName = tabNameVsId.get(tableName);
					Column column = new Column(tableName, colName);
					HashMap orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
					Long[] id = (Long[]) orgIdRangeMap.get(orgId);
					orgBasedCrit = new Criteria(column,id, 14);
				}
				// Example: table not in the map leaves criteria as given; a segregated table with
				// null criteria gets just the org criterion; otherwise criteria AND org criterion.
				if(isOrgBasedScope)
				{
					if(criteria != null)
					{
						criteria = criteria.and(orgBasedCrit);
					}
					else
					{
						criteria = orgBasedCrit;
					}
				}
	   			 
			}
			catch(Exception ex)
			{
				LOG.finest("Exception in MySql getSQLForUpdate() :::" +ex);
				ex.printStackTrace();
				throw new QueryConstructionException("",ex);
			}
	   	// Runs for every non-bypassed update, whether or not a filter was added, and may receive a
	   	// null criteria.
	   	QueryUtil.setTypeForCriteria(criteria);
		return super.getSQLForUpdate(tableName, newValues, criteria);
	  }
	  
	/**
	 * Applies the same scoping as getSQLForUpdate to DELETE, so a client call removes rows of a
	 * segregated table only within the current org's id range.
	 */
	@Override
	public String getSQLForDelete(String tableName, Criteria criteria)
			throws QueryConstructionException 
	{
		boolean isOrgBasedScope = false;
		try
		{
			String isClientCall = PMPThreadLocal.getIsClientCall();
			String skipOrgFilter = PMPThreadLocal.getSkipOrganizationFilter();
			if( isClientCall == null || (skipOrgFilter!=null && skipOrgFilter.equals("true")))
			{
				return super.getSQLForDelete(tableName, criteria);
			}
			if(tabNameVsId==null || tabNameVsId.isEmpty() || tabNameVsId.size()==0)
			{
				tabNameVsId = MSPUtil.getInstance().getSegregatedTableNameVsId();
			}
			Criteria orgBasedCrit = null;
			if(tabNameVsId.containsKey(tableName)){
				isOrgBasedScope = true;
				Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
				String colName = tabNameVsId.get(tableName);
				Column column = new Column(tableName, colName);
				HashMap orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
				Long[] id = (Long[]) orgIdRangeMap.get(orgId);
				orgBasedCrit = new Criteria(column,id, 14);
			}
			if(isOrgBasedScope)
			{
				if(criteria != null)
				{
					criteria = criteria.and(orgBasedCrit);
				}
				else
				{
					criteria = orgBasedCrit;
				}
			}
		}
		catch(Exception ex)
		{
			LOG.finest("Exception in MySql getSQLForDelete() :::" +ex);
			ex.printStackTrace();
			throw new QueryConstructionException("",ex);
		}
		QueryUtil.setTypeForCriteria(criteria);
		return super.getSQLForDelete(tableName, criteria);	 
	}
}
