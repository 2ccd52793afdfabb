/*
 * Static database helpers for truncating tables, describing a column's generated-value sequence,
 * running an update with the organization filter lifted, and counting rows. Counting builds a
 * COUNT(*) select, runs it through SelectQueryUtil, reads the single value and clamps negatives to
 * zero. Both row-count entry points and isTableEmpty end in that pattern. The shared persistence
 * field is copied once from PersistenceHandler when the class loads.
 */
package com.adventnet.passtrix;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.UniqueValueGeneration;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.internal.UniqueValueHolder;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PersistenceUtil {
	/**
	 * Captured in the static block below; reassigning PersistenceHandler.persistence later does
	 * not change this field.
	 */
	public static Persistence persistence=null;
	private static Logger log=Logger.getLogger(PersistenceUtil.class.getName());
	
	static{
		persistence=PersistenceHandler.persistence;
	}
		
	public static boolean truncateTable(String tableName){
		try{
			RelationalAPI rel = RelationalAPI.getInstance();      
			// SQL errors are logged at INFO and reported as false, so callers learn of failure
			// only through the return value.
			rel.truncateTable(tableName);
			return true;
		}catch(SQLException e){
			log.log(Level.INFO, e.getMessage());
			return false;
		}
	}
	
	public static UniqueValueHolder getUVHValueForColumn(String tableName, String columnName) throws MetaDataException{
	    TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(tableName);
	    ColumnDefinition columndefinition = tableDefinition.getColumnDefinitionByName(columnName);
	    UniqueValueGeneration uvg = columndefinition.getUniqueValueGeneration();
	    // A column with no unique value generation yields null, so callers must check before use.
	    if (uvg == null) {
	    	return null;
	    }
	    UniqueValueHolder uvh = new UniqueValueHolder();
	    // When per-instance generators are enabled, the name is built from this table and column;
	    // otherwise the shared generator name is used.
	    uvh.setGeneratorName(uvg.isInstanceSpecificSequenceGeneratorEnabled() ? uvg.getGeneratorNameForTemplateInstance(tableName, columnName) : uvg.getGeneratorName());
	    uvh.setTableName(tableName);
	    return uvh;
	}

	public static void updateSkipMSPCriteria(UpdateQueryImpl updateQuery) throws Exception{
		String oldSkipFlagValue = null;
		try{
			// With MSP on, the update runs with the organization filter skipped for this thread.
			// The previous flag value is saved first so it can be restored.
			if(MSPUtil.isMSPEnabled){
				oldSkipFlagValue = PMPThreadLocal.getSkipOrganizationFilter();
				PMPThreadLocal.setSkipOrganizationFilter("true");
			}
			persistence.update(updateQuery);
		}finally{
			// Runs even if update throws. When MSP is off the saved value is still null, so the
			// flag is set to null here.
			PMPThreadLocal.setSkipOrganizationFilter(oldSkipFlagValue);
		}
	}
	
	public static long getRowCount(String tableName) throws QueryConstructionException, SQLException{
		return getRowCountWithCriteria(tableName, null);
	}

	public static long getRowCountWithCriteria(String tableName, Criteria criteria) throws QueryConstructionException, SQLException{
		long rowCount = 0;

		SelectQueryImpl queryImpl = new SelectQueryImpl(com.adventnet.ds.query.Table.getTable(tableName));
		// Counts every row matching criteria; a null criteria counts the whole table.
		Column column=com.adventnet.ds.query.Column.getColumn(null,"*");
		column=column.count();
		queryImpl.addSelectColumn(column);
		queryImpl.setCriteria(criteria);
		
		try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
			 DataSet dataSet = selectQueryUtil.execute(queryImpl))
		{
			// COUNT(*) without grouping yields one row, so the first column of that row is the
			// total.
			dataSet.next();
			rowCount = dataSet.getLong(1);
		} 
		catch (SQLException | QueryConstructionException exception) 
		{
			log.log(Level.INFO,exception.getMessage());
			throw exception;
		}

		// A negative count is treated as 0.
		if(rowCount < 0){
			rowCount = 0;
		}

		return rowCount;
	}

	public static long getRowCountInMSP(SelectQuery queryImpl) throws Exception{
		// Runs the count inside the MSP organization's context, then unboxes the result to long.
		return (long) OrganizationUtil.doThisForGivenOrg(varArgs -> getRowCount(queryImpl), MSPUtil.getMSPOrgId());
	}

	/**
	 * Rewrites the caller's query in place: its select columns, sort columns and group-by are
	 * dropped and replaced by COUNT(*). The query cannot be reused for its original rows
	 * afterwards.
	 */
	public static long getRowCount(SelectQuery queryImpl) throws SQLException, QueryConstructionException
	{
		long rowCount = 0;

		List<Column> selectColumns = queryImpl.getSelectColumns();

		for (Column col : selectColumns) {
			queryImpl.removeSelectColumn(col);
		}
	
		List<SortColumn> sortColumns = queryImpl.getSortColumns();

		for (SortColumn sortColumn : sortColumns) {
			queryImpl.removeSortColumn(sortColumn);
		}

		// Without a group-by the count is one total. A query grouped into 3 groups would return 3
		// rows, and only the first group's count would be read.
		queryImpl.setGroupByClause(null);

		Column column=new Column(null,"*");
		column=column.count();
		queryImpl.addSelectColumn(column);
		
		try ( SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
			  DataSet dataSet = selectQueryUtil.execute(queryImpl))
		{
			dataSet.next();
			rowCount = dataSet.getLong(1);
		} catch (SQLException | QueryConstructionException exception) {
			log.log(Level.INFO, "Count not retrieve count for the given query :{0}\nException Msg :{1}", new Object[]{queryImpl,exception.getMessage()});
			throw exception;
		}

		if(rowCount < 0){
			rowCount = 0;
		}
		
		return rowCount;
	} 

	public static boolean isTableEmpty(String tableName) throws SQLException, QueryConstructionException{
		return getRowCount(tableName) == 0 ? true : false;
	}
	
	public static Set<String> getTableAliasesUsedInCriteria(Criteria crit)
    {
        // Walks the criteria tree depth-first, collecting the table alias of each node's column.
        // The set merges repeats, and a null criteria gives an empty set.
        Set<String> returnList = new HashSet<>(4);
        if (crit == null)
        {
            return returnList;
        }
        Column col = crit.getColumn();
        if (col != null && col.getTableAlias() != null)
        {
            returnList.add(col.getTableAlias());
        }
        if (crit.getLeftCriteria() != null)
        {
            returnList.addAll(getTableAliasesUsedInCriteria(crit.getLeftCriteria()));
        }
        if (crit.getRightCriteria() != null)
        {
            returnList.addAll(getTableAliasesUsedInCriteria(crit.getRightCriteria()));
        }
        return returnList;
    }
}
