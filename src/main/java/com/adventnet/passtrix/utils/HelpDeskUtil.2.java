package com.adventnet.passtrix.utils;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.helpdesk.HelpDeskIntegrationUtil;
import com.adventnet.passtrix.resourcegroup.ResourceGroupConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;

/**
 * Static helpers that read and write the help desk app settings and criteria tables through
 * PersistenceHandler; all methods are stateless apart from the shared logger.
 */
public class HelpDeskUtil
{
    private static Logger log = Logger.getLogger(HelpDeskUtil.class
            .getName());

    
    /**
     * Clears ISADVANCEDIMPLCONF for the given app and writes an audit entry. Returns false only
     * when an exception was caught; if no row matches, nothing changes, no audit is written, and
     * it still returns true.
     */
    public static boolean disableHelpDeskAdvancedConf(Long appId, String userName,String ipAddress)
    {
    	String otherApps = "Others";
    	String appName = "";
        try{
            
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_ID"), appId,QueryConstants.EQUAL);
            // The app named "Others" is excluded, so its flag is never cleared here and no audit
            // entry is recorded for it.
            crit = crit.and(new Criteria(new Column("Ptrx_HelpDeskApps", "APP_NAME"), otherApps,QueryConstants.NOT_EQUAL));
            DataObject data = PersistenceHandler.persistence.get("Ptrx_HelpDeskApps", crit);
            if(data.containsTable("Ptrx_HelpDeskApps")){
            	Row r = data.getFirstRow("Ptrx_HelpDeskApps");
            	r.set("ISADVANCEDIMPLCONF", false);
            	 // The name is read before the row is saved so the audit message can show the
            	 // app's display name.
            	 appName = (String) r.get("APP_NAME");
            	data.updateRow(r);
            	PersistenceHandler.persistence.update(data);
            	// The audit text is built from the default resource bundle, with the display name
            	// as its single argument.
            	PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.helpdeskSettings,
            	        I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.utils.HelpDeskUtil.HelpDesk_disabled_advanced_conf",new String[]{ HelpDeskUtil.getAppDisplayName(appName)}));
            }
        

        return true;
        }catch(Exception ex){
        	log.log(Level.FINEST,ex.getMessage(),ex);
        	return false;
        }
    }

    
    /**
     * Delegates to HelpDeskIntegrationUtil with an empty string and true as the last two
     * arguments; any exception it throws propagates.
     */
    public static boolean forceDisableHelpDesk(String userName,String ipAddress) throws Exception
    {
        return HelpDeskIntegrationUtil.forceDisableHelpDesk(userName,ipAddress,"",true);
    	
    }
    
    
    /**
     * Builds a flat table of the app's criteria rows in ascending DISPLAY_ORDER. Each key ends in
     * the zero-based row position, so three rows give SELECTCOLUMN_0 to SELECTCOLUMN_2, and
     * likewise for the other keys.
     */
    public static Hashtable getHelpDeskCriteriaDetails(String appName) throws Exception
    {
        Hashtable helpdeskCriteria = new Hashtable();
        try
        {
        	Long appId = HelpDeskUtil.getHelpDeskAppId(appName);
            SelectQuery queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCriteriaDetails"));
            Column column = new Column("Ptrx_HelpDeskCriteriaDetails","*");
            queryImpl.addSelectColumn(column);
            Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskCriteriaDetails","APP_ID"),appId,QueryConstants.EQUAL);
            queryImpl.setCriteria(criteria);
			Column col2 = new Column("Ptrx_HelpDeskCriteriaDetails","DISPLAY_ORDER");
	        SortColumn sc = new SortColumn(col2,true);
			queryImpl.addSortColumn(sc);			
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
           
            Iterator it = obj.getRows("Ptrx_HelpDeskCriteriaDetails");
            int i = 0;
            while(it.hasNext())
            {
                Row rw = (Row) it.next();
                Long columnId = (Long) rw.get("HELPDESK_COLUMN_ID");
                getHelpDeskColumnName(columnId);
                String displayName = getHelpDeskColumnDisplayName(columnId);
                // Hashtable.put throws on a null value, so a null column ends the loop. The catch
                // then returns only the entries gathered before that row.
                helpdeskCriteria.put ("SELECTCOLUMN_"+i,rw.get("CRITERIATYPE"));
                helpdeskCriteria.put ("MATCHTYPE_"+i,rw.get("LOGICALOPERATOR"));
                helpdeskCriteria.put ("PMPCOLUMN_"+i,rw.get("PMP_COLUMN"));
                helpdeskCriteria.put ("HELPDESKCOLUMNID_"+i,columnId);
                helpdeskCriteria.put ("HELPDESKCOLUMN_"+i,displayName);
                // DISPLAY_ORDER is read as an Integer and widened to Long, so a DISPLAY_ORDER of 4
                // is stored as 4L; any other stored type fails the cast.
                helpdeskCriteria.put ("CRITDISPLAYID_"+i,new Long(((Integer)rw.get("DISPLAY_ORDER")).intValue()));               
                i++;
            }           
            
            
        }
        catch(Exception e)
        {
        	  log.log(Level.FINEST,e.getMessage(),e);
        }      
        return helpdeskCriteria;
        
    }

    /**
     * Same key layout as getHelpDeskCriteriaDetails, but read from
     * Ptrx_HelpDeskPmpCriteriaDetails. On failure, the entries gathered so far are returned.
     */
    public static Hashtable getHelpDeskPmpCriteriaDetails(String appName) throws Exception
    {
        Hashtable helpdeskCriteria = new Hashtable();
        try
        {
            Long appId = HelpDeskUtil.getHelpDeskAppId(appName);
            SelectQuery queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskPmpCriteriaDetails"));
            Column column = new Column("Ptrx_HelpDeskPmpCriteriaDetails", "*");
            queryImpl.addSelectColumn(column);
            Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskPmpCriteriaDetails", "APP_ID"), appId, QueryConstants.EQUAL);
            queryImpl.setCriteria(criteria);
            Column col2 = new Column("Ptrx_HelpDeskPmpCriteriaDetails","DISPLAY_ORDER");
            SortColumn sortColumn = new SortColumn(col2,true);
            queryImpl.addSortColumn(sortColumn);            
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);           
            Iterator detailsItr = obj.getRows("Ptrx_HelpDeskPmpCriteriaDetails");
            int nextVal=0;
            while(detailsItr.hasNext())
            {
                Row nextRow = (Row) detailsItr.next();
                Long columnId = (Long)nextRow.get("HELPDESK_COLUMN_ID");               
                getHelpDeskColumnName(columnId);                
                String displayName = getHelpDeskColumnDisplayName(columnId);
                helpdeskCriteria.put ("SELECTCOLUMN_"+nextVal,nextRow.get("CRITERIATYPE"));
                helpdeskCriteria.put ("MATCHTYPE_"+nextVal,nextRow.get("LOGICALOPERATOR"));
                helpdeskCriteria.put ("PMPCOLUMN_"+nextVal,nextRow.get("PMP_COLUMN"));
                helpdeskCriteria.put ("HELPDESKCOLUMNID_"+nextVal,columnId);
                helpdeskCriteria.put ("HELPDESKCOLUMN_"+nextVal,displayName);
                helpdeskCriteria.put ("CRITDISPLAYID_"+nextVal,new Long(((Integer)nextRow.get("DISPLAY_ORDER")).intValue()));               
                nextVal++;
            }               
        }
        catch(Exception e)
        {
        	  log.log(Level.FINEST,e.getMessage(),e);
        }      
        return helpdeskCriteria;        
    }
    
    /**
     * Same key layout as getHelpDeskCriteriaDetails, except that VALUE_n takes the place of
     * PMPCOLUMN_n, because this table holds a literal value instead of a column.
     */
    public static Hashtable getHelpDeskCnCriteriaDetails(String appName) throws Exception
    {
        Hashtable helpdeskCriteria = new Hashtable();
        try
        {
        	Long appId = HelpDeskUtil.getHelpDeskAppId(appName);
            SelectQuery queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCnCriteriaDetails"));
            Column column = new Column("Ptrx_HelpDeskCnCriteriaDetails","*");
            queryImpl.addSelectColumn(column);
            Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskCnCriteriaDetails","APP_ID"),appId,QueryConstants.EQUAL);
            queryImpl.setCriteria(criteria);
			Column col2 = new Column("Ptrx_HelpDeskCnCriteriaDetails","DISPLAY_ORDER");
	        SortColumn sc = new SortColumn(col2,true);
			queryImpl.addSortColumn(sc);			
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
           
            Iterator it = obj.getRows("Ptrx_HelpDeskCnCriteriaDetails");
            int i = 0;
            while(it.hasNext())
            {
                Row rw = (Row) it.next();
                Long columnId = (Long) rw.get("HELPDESK_COLUMN_ID");
                getHelpDeskColumnName(columnId);
                String displayName = getHelpDeskColumnDisplayName(columnId);
                helpdeskCriteria.put ("SELECTCOLUMN_"+i,rw.get("CRITERIATYPE"));
                helpdeskCriteria.put ("MATCHTYPE_"+i,rw.get("LOGICALOPERATOR"));
                helpdeskCriteria.put ("VALUE_"+i,rw.get("VALUE"));
                helpdeskCriteria.put ("HELPDESKCOLUMNID_"+i,columnId);
                helpdeskCriteria.put ("HELPDESKCOLUMN_"+i,displayName);
                helpdeskCriteria.put ("CRITDISPLAYID_"+i,new Long(((Integer)rw.get("DISPLAY_ORDER")).intValue()));               
                i++;
            }           
            
            
        }
        catch(Exception e)
        {
        	  log.log(Level.FINEST,e.getMessage(),e);
        }      
        return helpdeskCriteria;
        
    }
    
    
    /**
     * Collects HELPDESK_COLUMN_ID from the criteria table and then from the Cn criteria table. No
     * sort is applied, and an id used in both tables appears twice.
     */
    public static ArrayList<Long> getHelpDeskChoosedColumnIds(String appName) throws Exception
    {
        ArrayList<Long>  columnIds = new ArrayList<Long>();
        try
        {
        	Long appId = HelpDeskUtil.getHelpDeskAppId(appName);
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCriteriaDetails"));
            Column column = new Column("Ptrx_HelpDeskCriteriaDetails","*");
            queryImpl.addSelectColumn(column);
            Criteria criteria = null; 
            criteria = new Criteria(new Column("Ptrx_HelpDeskCriteriaDetails","APP_ID"),appId,QueryConstants.EQUAL);
            queryImpl.setCriteria(criteria);
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            if(obj.containsTable("Ptrx_HelpDeskCriteriaDetails")){
                obj = PersistenceHandler.persistence.get(queryImpl);           
                Iterator it = obj.getRows("Ptrx_HelpDeskCriteriaDetails");
                
                while(it.hasNext())
                {
                    Row rw = (Row) it.next();
                    Long columnId = (Long) rw.get("HELPDESK_COLUMN_ID");
                    columnIds.add(columnId);
                }
            }
            queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCnCriteriaDetails"));
            column = new Column("Ptrx_HelpDeskCnCriteriaDetails","*");
            queryImpl.addSelectColumn(column);
            criteria = new Criteria(new Column("Ptrx_HelpDeskCnCriteriaDetails","APP_ID"),appId,QueryConstants.EQUAL);
            queryImpl.setCriteria(criteria);
            obj = PersistenceHandler.persistence.get(queryImpl);
            if(obj.containsTable("Ptrx_HelpDeskCnCriteriaDetails")){
                obj = PersistenceHandler.persistence.get(queryImpl);           
                Iterator it = obj.getRows("Ptrx_HelpDeskCnCriteriaDetails");
                while(it.hasNext())
                {
                    Row rw = (Row) it.next();
                    Long columnId = (Long) rw.get("HELPDESK_COLUMN_ID");
                    columnIds.add(columnId);
                }
            }
            return columnIds;
        }
        catch(Exception e)
        {
        	  log.log(Level.FINEST,e.getMessage(),e);
        	  return columnIds;
        }      
    }
    /**
     * Returns the GROUPID of every help desk resource group row whose joined resource group has
     * the requested type. On failure, the ids gathered so far are returned.
     */
    public static ArrayList<Long> getHelpDeskDisabledResGroupIds( boolean isStaticResGrp) throws Exception{
        
        ArrayList<Long>  columnIds = new ArrayList<Long>();
        try{
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_HelpDeskResGroupDetails"));
                selectQuery.addSelectColumn(Column.getColumn("Ptrx_HelpDeskResGroupDetails", "RESGROUPDETAILSID"));
                selectQuery.addSelectColumn(Column.getColumn("Ptrx_HelpDeskResGroupDetails", "GROUPID"));
                selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"));
                selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPTYPE"));
                selectQuery.addJoin(new Join("Ptrx_HelpDeskResGroupDetails", "Ptrx_ResourceGroup", new String[]{"GROUPID"}, new String[]{"GROUPID"}, 2));
                
                // true selects static groups and false selects dynamic ones; the filter is on
                // Ptrx_ResourceGroup, which is reachable only through the join above.
                Long groupType = isStaticResGrp?ResourceGroupConstants.STATIC_GROUP_TYPE:ResourceGroupConstants.DYNAMIC_GROUP_TYPE;
                Criteria crit = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPTYPE"),groupType, QueryConstants.EQUAL);
                selectQuery.setCriteria(crit);
                DataObject dobj = PersistenceHandler.persistence.get(selectQuery);
                if(dobj.containsTable("Ptrx_HelpDeskResGroupDetails")){
                    Iterator<?> it = dobj.getRows("Ptrx_HelpDeskResGroupDetails");
                    while(it.hasNext())
                    {
                        Row rw = (Row) it.next();
                        // GROUPID is read from the help desk row; it equals the joined group's id
                        // because that is the join column.
                        Long groupId = (Long) rw.get("GROUPID");
                        columnIds.add(groupId);
                    }
                }
            
        }catch(Exception ex){
            log.log(Level.FINEST,ex.getMessage(),ex);
        } 
        return columnIds;
    }
    

    /**
     * Lists the configured app's criteria in ascending DISPLAY_ORDER as arrays of [name, renamed
     * PMP column, help desk column name, criteria type]. On failure, the arrays built so far are
     * returned.
     */
    public static JSONArray getHelpDeskCriteriaColumns()
    {   
        JSONArray crColumns = new JSONArray();
        try
        {
             Long appId =  HelpDeskUtil.getConfiguredHelpDeskApp();
            SelectQuery queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCriteriaDetails"));
            Column column = new Column("Ptrx_HelpDeskCriteriaDetails","*");
            queryImpl.addSelectColumn(column);
            queryImpl.addSortColumn(new SortColumn(new Column("Ptrx_HelpDeskCriteriaDetails","DISPLAY_ORDER"),true));
            Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskCriteriaDetails","APP_ID"),appId,QueryConstants.EQUAL);
            queryImpl.setCriteria(criteria);
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            Iterator it = obj.getRows("Ptrx_HelpDeskCriteriaDetails");
            int i = 0;
            while(it.hasNext())
            {
            	// The counter is incremented before use, so names start at C1 (the third row
            	// becomes "C3"), unlike the zero-based keys of the Hashtable methods.
            	i++;
                Row rw = (Row) it.next();
                String criteriaName = "C"+i;
                String pmpColumn = (String) rw.get("PMP_COLUMN");
                String criteriaType = (String) rw.get("CRITERIATYPE");
                Long helpdeskColumnId = (Long) rw.get("HELPDESK_COLUMN_ID");
                JSONArray crit = new JSONArray();
                // The element positions are the format; inserting or reordering elements changes
                // what sits at each index.
                crit.add(0,criteriaName);
                crit.add(1,HelpDeskUtil.renamePMPColumn(pmpColumn));
                crit.add(2,HelpDeskUtil.getHelpDeskColumnName(helpdeskColumnId));
                crit.add(3,criteriaType);
               
                crColumns.add(crit);   
            }
            return crColumns;
        }
        catch(Exception e)
        {
        	  log.log(Level.FINEST,e.getMessage(),e);
        	  return crColumns;
        }     
    }

    /**
     * Same array layout as getHelpDeskCriteriaColumns, read from Ptrx_HelpDeskPmpCriteriaDetails,
     * with names also starting at C1.
     */
    public static JSONArray getHelpDeskPmpCriteriaColumns()
    {   
        JSONArray crColumns = new JSONArray();
        try
        {
            Long appId =  HelpDeskUtil.getConfiguredHelpDeskApp();
            SelectQuery queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskPmpCriteriaDetails"));
            Column column = new Column("Ptrx_HelpDeskPmpCriteriaDetails","*");
            queryImpl.addSelectColumn(column);
            queryImpl.addSortColumn(new SortColumn(new Column("Ptrx_HelpDeskPmpCriteriaDetails","DISPLAY_ORDER"),true));
            Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskPmpCriteriaDetails","APP_ID"),appId,QueryConstants.EQUAL);
            queryImpl.setCriteria(criteria);
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            Iterator iterator = obj.getRows("Ptrx_HelpDeskPmpCriteriaDetails");
            int incVal=0;
            while(iterator.hasNext())
            {
                incVal++;
                Row nextRow = (Row) iterator.next();
                String criteriaName = "C"+incVal;
                String pmpColumn = (String)nextRow.get("PMP_COLUMN");
                String criteriaType = (String) nextRow.get("CRITERIATYPE");
                Long helpdeskColumnId = (Long) nextRow.get("HELPDESK_COLUMN_ID");
                JSONArray crit = new JSONArray();
                crit.add(0,criteriaName);
                crit.add(1,HelpDeskUtil.renamePMPColumn(pmpColumn));
                crit.add(2,HelpDeskUtil.getHelpDeskColumnName(helpdeskColumnId));
                crit.add(3,criteriaType);               
                crColumns.add(crit);   
            }
            return crColumns;
        }
        catch(Exception e)
        {
        	  log.log(Level.FINEST,e.getMessage(),e);
        	  return crColumns;
        }     
    }
    
    /**
     * Same naming and order as the other column lists, but each array is [name, help desk column
     * name, value, criteria type]. The column name sits at index 1 here, not index 2.
     */
    public static JSONArray getHelpDeskCnCriteriaColumns()
    {   
        JSONArray crColumns = new JSONArray();
        try
        {
             Long appId =  HelpDeskUtil.getConfiguredHelpDeskApp();
            SelectQuery queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCnCriteriaDetails"));
            Column column = new Column("Ptrx_HelpDeskCnCriteriaDetails","*");
            queryImpl.addSelectColumn(column);
            queryImpl.addSortColumn(new SortColumn(new Column("Ptrx_HelpDeskCnCriteriaDetails","DISPLAY_ORDER"),true));
            Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskCnCriteriaDetails","APP_ID"),appId,QueryConstants.EQUAL);
            queryImpl.setCriteria(criteria);
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            Iterator it = obj.getRows("Ptrx_HelpDeskCnCriteriaDetails");
            int i = 0;
            while(it.hasNext())
            {
            	i++;
                Row rw = (Row) it.next();
                String criteriaName = "C"+i;
                String value = (String) rw.get("VALUE");
                String criteriaType = (String) rw.get("CRITERIATYPE");
                Long helpdeskColumnId = (Long) rw.get("HELPDESK_COLUMN_ID");
                JSONArray crit = new JSONArray();
                crit.add(0,criteriaName);
                crit.add(1,HelpDeskUtil.getHelpDeskColumnName(helpdeskColumnId));
                crit.add(2,value);
                crit.add(3,criteriaType);
               
                crColumns.add(crit);   
            }
            return crColumns;
        }
        catch(Exception e)
        {
          log.log(Level.FINEST,e.getMessage(),e);
          return crColumns;
        }     
    }
    
    

    /**
     * Returns the APP_ID of the last row whose APP_NAME matches, or null when none does. Query
     * exceptions reach the caller.
     */
    public static Long getHelpDeskAppId(String appName) throws Exception
    {
        Long appId = null;
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskApps"));
        Column column = new Column("Ptrx_HelpDeskApps","APP_ID");
        queryImpl.addSelectColumn(column);
        Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskApps","APP_NAME"),appName,QueryConstants.EQUAL);
        queryImpl.setCriteria(criteria);
        DataObject obj = PersistenceHandler.persistence.get(queryImpl);
        Iterator it = obj.getRows("Ptrx_HelpDeskApps");
        while(it.hasNext())
        {
            Row rw = (Row) it.next();
            appId = (Long) rw.get("APP_ID");           
        }
        return appId;
    }

    /**
     * Returns the APP_NAME of the last row with this APP_ID, or null when none exists. Query
     * exceptions reach the caller.
     */
    public static String getHelpDeskAppName(Long appId) throws Exception
    {
        String appName = null;
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskApps"));
        Column column = new Column("Ptrx_HelpDeskApps","*");
        queryImpl.addSelectColumn(column);
        Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskApps","APP_ID"),appId,QueryConstants.EQUAL);
        queryImpl.setCriteria(criteria);
        DataObject obj = PersistenceHandler.persistence.get(queryImpl);
        Iterator it = obj.getRows("Ptrx_HelpDeskApps");
        while(it.hasNext())
        {
            Row rw = (Row) it.next();
            appName = (String) rw.get("APP_NAME");           
        }
        return appName;
    }


    /**
     * disableHelpDeskAdvancedConf catches its own exceptions and its result is ignored, so the
     * custom implementation rows are deleted even if clearing the flag failed.
     */
    public static void clearOldHelpDeskClassConfig(Long appId, String userName,String ipAddress) throws Exception
    {
    	disableHelpDeskAdvancedConf(appId, userName,ipAddress);
        Criteria crit = new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails","APP_ID"),appId,QueryConstants.EQUAL);
        PersistenceHandler.delete(crit);
    }

    /**
     * Resets PMPHELPDESKCRITERIA to an empty string and ISPMPHELPDESKCRITERIACONF to false, then
     * deletes the app's criteria rows. The app row is saved before the delete runs.
     */
    public static void clearOldHelpDeskCriteriaConfig(Long appId) throws Exception
    {
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskApps"));
        Column column = new Column("Ptrx_HelpDeskApps","*");
        queryImpl.addSelectColumn(column);
        Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskApps","APP_ID"),appId,QueryConstants.EQUAL);
        queryImpl.setCriteria(criteria);
        DataObject obj = PersistenceHandler.persistence.get(queryImpl);
        if(obj.containsTable("Ptrx_HelpDeskApps")){
            Row r = obj.getFirstRow("Ptrx_HelpDeskApps");
            r.set("PMPHELPDESKCRITERIA","");
            r.set("ISPMPHELPDESKCRITERIACONF",false);
            obj.updateRow(r);
        }
        PersistenceHandler.persistence.update(obj);
        // Only Ptrx_HelpDeskCriteriaDetails rows are removed; the app's Pmp and Cn criteria rows
        // are left as they are.
        Criteria crit = new Criteria(new Column("Ptrx_HelpDeskCriteriaDetails", "APP_ID"), appId, QueryConstants.EQUAL);
        PersistenceHandler.delete(crit);
    }
   
   
}
