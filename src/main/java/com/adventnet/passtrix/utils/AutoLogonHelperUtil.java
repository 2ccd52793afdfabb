/*
 * Maps resource types to auto-logon connection helpers and icons, builds the PTRX_OSTYPE filters
 * that restrict connection views, and handles related settings: per-user tab preferences, the
 * super admin scope, session recording and bookmarklet auto-submit flags, password history and
 * recorded-session lookups. Every member is static; osIconMap is filled from the database once
 * when the class loads and, together with the fixed syncTypeIconMap, serves getIconClass. View
 * filters exist in two forms: the string methods return raw SQL fragments, while the *Temp methods
 * return Criteria on a derived table's PTRX_OSTYPE column. Both forms resolve resource type names
 * through getOSTypeList or getSupportedResTypeList and compare helper IDs from PMPUtils. Changes
 * are written through PersistenceHandler, usually followed by resource or user audit entries.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUIConstants;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.RecordingAutoLogonUtil;
import com.adventnet.passtrix.client.util.SQLPasswordUtil;
import com.adventnet.passtrix.diagnostictool.DiagnosticToolUtils;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.security.score.ServerHardeningUtil;
import com.adventnet.passtrix.tasks.ExportRecSessionsPrimary;
import com.adventnet.passtrix.tasks.ExportRecSessionsSecondary;
import com.adventnet.passtrix.virtualterminal.WebTerminalController;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.MultiMap;
import org.json.JSONObject;

public class AutoLogonHelperUtil {
    /**
     * Multi-valued map from OS name to icon class names, filled once by the static block from the
     * helper mappings in the database. An OS linked to several helpers can collect several values,
     * and getIconClass treats anything but a single value as unresolved and falls back to a
     * database lookup.
     */
    private static MultiMap osIconMap = new MultiHashMap();
    /**
     * Fixed sync type to icon class table; getIconClass applies it last, so an exact sync type
     * match here overrides the substring guesses made before it.
     */
    private static HashMap<String, String> syncTypeIconMap = new HashMap<>();
    private static Logger log = Logger.getLogger(AutoLogonHelperUtil.class.getName());
    static {
        // Runs once when the class loads: reads every OS-to-helper mapping joined to its resource
        // type and caches an icon per OS name, so getIconClass can usually answer without a query.
        // Mappings written afterwards, for example by addAutoLogonHelpers or
        // deleteAutoLogonHelpers, do not update this cache.
        try {
            SelectQuery query = new
                    SelectQueryImpl(Table.getTable("Ptrx_ResTypeAutoLogon"));
            query.addSelectColumn(Column.getColumn(null, "*"));
            query.addJoin(new Join("Ptrx_ResTypeAutoLogon", "Ptrx_ResourceSystem",
                    new String[] { "OSID" },
                    new String[] { "OSID" }, 1));
            DataObject data = PersistenceHandler.persistence.get(query);
            // When either table is absent from the result, nothing is cached and every
            // getIconClass call for a named OS goes to the database.
            if(data.containsTable("Ptrx_ResTypeAutoLogon") && data.containsTable("Ptrx_ResourceSystem")) {
                Iterator<Row> itr = data.getRows("Ptrx_ResTypeAutoLogon");
                while (itr.hasNext()) {
                    Row row = itr.next();
                    // The OS name comes from the joined Ptrx_ResourceSystem rows, matched on the
                    // OSID of the current mapping row.
                    String osName = (String)data.getValue("Ptrx_ResourceSystem","OPERATINGSYSTEM", new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OSID"),row.get("OSID"),
                                    0));
                    Long helperId = (Long)row.get("HELPERID");
                    // Helper IDs 1, 2 and 4 each add their icon unconditionally, so an OS mapped
                    // to both helper 1 and helper 2 ends up with two values; any other helper ID
                    // adds nothing, except 6 below.
                    if(helperId.longValue() == 1L){
                        osIconMap.put(osName,"winrdpicon");
                    }else if(helperId.longValue() == 2L){
                        osIconMap.put(osName,"sshicon");
                    }else if(helperId.longValue() == 4L){
                        osIconMap.put(osName,"sqlpasswordsicon");
                    }else if(helperId.longValue() == 6L && !osIconMap.containsKey(osName)){
                        osIconMap.put(osName,"sqlpasswordsicon");
                    }
                }
            }
        }
        catch(Exception e) {
            // A failed query is logged at INFO and leaves osIconMap with whatever was cached so
            // far; class loading continues, and the sync type table below is still filled because
            // it sits outside the try.
            log.log(Level.INFO, e.getMessage(), e);
        }
        syncTypeIconMap.put("windows", "winrdpicon");
        syncTypeIconMap.put("windowsdomain", "winrdpicon");
        syncTypeIconMap.put("linux", "sshicon");
        syncTypeIconMap.put("ciscoios", "sshicon");
        syncTypeIconMap.put("netscreen", "sshicon");
        syncTypeIconMap.put("esxi", "sshicon");
        syncTypeIconMap.put("hpprocurve", "sshicon");
        syncTypeIconMap.put("hpilo", "sshicon");
        syncTypeIconMap.put("as400", "sshicon");
        syncTypeIconMap.put("alom", "sshicon");
        syncTypeIconMap.put("mssql", "sqlpasswordsicon");
        syncTypeIconMap.put("mysql", "sqlpasswordsicon");
        syncTypeIconMap.put("postgresql", "sqlpasswordsicon");
        syncTypeIconMap.put("oracle", "sqlpasswordsicon");
        syncTypeIconMap.put("sybase", "sqlpasswordsicon");
        syncTypeIconMap.put("CustomCli","sshicon");
    }
    
    /**
     * Reports whether the resource belongs to any group listed in the system property
     * remote.legacy_ssh.resource_group_id. Any exception is logged at SEVERE and reported as
     * false, so callers cannot tell a lookup failure from a non-member.
     */
    public static boolean isResourceInGroup(Long resourceId)
    {
    	try
    	{
    		// The property holds comma-separated group IDs.
    		String resourceIds = PasstrixliteUtil.getSystemProperty("remote.legacy_ssh.resource_group_id", "");
    		if (!MSPUtil.isValid(resourceIds))
			{
				return false;
			}
			String[] resourceIdArray = resourceIds.split(",");
			// Needed even after the validity check: a value such as "," splits into zero elements,
			// because String.split drops trailing empty strings.
			if (resourceIdArray.length<=0)
			{
				return false;
			}
			SelectQuery select = new SelectQueryImpl(new Table("PTRX_RESOURCEGROUPMEMBERS"));
	    	select.addSelectColumn(new Column("PTRX_RESOURCEGROUPMEMBERS", "*"));
	    	// One query matches the resource against every listed group at once; the group IDs
	    	// stay as the strings read from the property.
	    	select.setCriteria(new Criteria(new Column("PTRX_RESOURCEGROUPMEMBERS", "RESOURCEID"), resourceId, 0)
	    				   .and(new Criteria(new Column("PTRX_RESOURCEGROUPMEMBERS", "GROUPID"),resourceIdArray,8)));
	    	DataObject dataObject = PersistenceHandler.persistence.get(select);
	    	// Any returned membership row means the resource is in at least one of the groups.
	    	if(!dataObject.containsTable("PTRX_RESOURCEGROUPMEMBERS"))
	    	{
	    		return false;
	    	}
	    	return true;
    	}
    	catch(Exception e)
    	{
    		log.log(Level.SEVERE,e.getMessage(),e);
    	}
    	return false;
    }
	
	/**
	 * Returns the OPERATINGSYSTEM name of every Ptrx_ResourceSystem row matched on SYNCTYPE, so
	 * several resource types can share one sync type; a null syncType or no match gives an empty
	 * list, not null.
	 */
	public static ArrayList<String> getOSTypeList(String syncType) throws Exception {
		ArrayList<String> osTypeList = new ArrayList<String>();
		if (syncType != null) {
			Column column = new Column("Ptrx_ResourceSystem", "SYNCTYPE");
			Criteria criteria = new Criteria(column, syncType, 0);
			DataObject dObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", criteria);
			if (dObj.containsTable("Ptrx_ResourceSystem")) {
				Iterator<Row> rows = dObj.getRows("Ptrx_ResourceSystem");
				while (rows.hasNext()) {
					Row row = rows.next();
					String osType = (String) row.get("OPERATINGSYSTEM");
					osTypeList.add(osType);
				}
			}
		}

		return osTypeList;
	}
     
     /**
      * Builds a new list of the nine built-in connection type names on each call, so callers may
      * change the returned list without affecting other callers.
      */
     public static ArrayList getDefaultRemoteConnections()
     {
 	        ArrayList defaultList = new ArrayList();
 	        defaultList.add("Telnet");
 	        defaultList.add("SSH");
 	        defaultList.add("Windows Remote Desktop");
	 		defaultList.add("SQL");
 	        defaultList.add("VNC");
 	        defaultList.add("RDP Console Session");
 	        defaultList.add("Legacy SSH");
 	        defaultList.add("HTTPS Gateway");
 	        defaultList.add("SFTP");
 	        return defaultList;
     }
	
	
	/**
	 * Builds a raw SQL fragment restricting PTRX_OSTYPE for a view; when not empty it ends with
	 * AND so the caller can append its own conditions. With isSyncType true the filter comes from
	 * getOSTypeCriteria for that sync type; otherwise syncType names a view, and the branches
	 * below pick the resource types whose helpers suit that view. isGroupId only chooses the
	 * quoted column name.
	 */
	public static String getOSTypeCriteriaForView(String syncType,boolean isSyncType,boolean isGroupId) throws Exception {
		String osTypeCriteria ="";
		boolean isFeatureEnabled = Roles.FeatureRole.get("AutoLogon_SQL").isEditionSupported();
		if(!isFeatureEnabled && syncType.startsWith("SqlPasswords")) {
			syncType.replace("SqlPasswords", "");
		}
		
		// With isSyncType true, syncType is a sync type such as linux rather than a view name, and
		// the fragment gets a trailing AND for the caller's conditions.
		if (syncType!= null && isSyncType) {
			 osTypeCriteria = getOSTypeCriteria(syncType,"");
			 osTypeCriteria = osTypeCriteria  + " AND ";
			}
		// The quoted "PTRX_OSTYPE" form is used on PostgreSQL only, so isGroupId is forced false
		// on any other database before it reaches getOSTypeCriteria(boolean).
		if(!PersistenceHandler.isPGSQL)
		{
			isGroupId=false;
		}
		
		if(syncType != null && !isSyncType){
			
			// Search results, favourites, recents and any AutoLogonPasswords view list every
			// auto-logon capable resource type, using the broad list from
			// getOSTypeCriteria(boolean) wrapped in parentheses.
			if("SQLAdvancedALSearchResult".equals(syncType) || "AdvancedALSearchResult".equals(syncType) ||  
					   "AdvancedALPSearchResult".equals(syncType) || syncType.startsWith("AutoLogonPasswords") || "FavAutoLogons".equals(syncType)  ||  
					   "SQLFavAutoLogons".equals(syncType) || "SQLRecentAutoLogons".equals(syncType) ||  "RecentAutoLogons".equals(syncType)
					   ) {
				osTypeCriteria = "( " + getOSTypeCriteria(isGroupId) +" ) AND ";
			}else if(syncType.startsWith("WindowsRDP")){
				ArrayList<String> criteriaList = new ArrayList<> ();
				String[] osTypes = new String[]{"windows", "windowsdomain"};
				String[] helperNames = new String[]{"Windows Remote Desktop", "RDP Console Session"};
				// The names come from the database mapping of helpers to resource types rather
				// than from the osTypes array, so any resource type mapped to these helpers is
				// included.
				List<String> resTypeList = getSupportedResTypeList(helperNames);
				String criteria = getOSTypeNamesCriteria(resTypeList.toArray(new String[0]));   
				if(criteria != ""){
					criteriaList.add(criteria); 
				}
				if(criteriaList.isEmpty()){
					// no supported resource type: a condition that never matches
					osTypeCriteria = "(1 != 1) AND";
				}else{
					// The list holds at most one entry here, so the loop only adds the surrounding
					// parentheses; the OR joining would matter only if more entries were
					// collected.
					osTypeCriteria = "( ";
					for(int i=0; i<criteriaList.size(); i++){
						if(i!= 0 ){
							osTypeCriteria = osTypeCriteria + " OR ";
						}
						osTypeCriteria = osTypeCriteria + criteriaList.get(i); 
					}
					osTypeCriteria = osTypeCriteria + " ) AND ";
				}
				
				}else if(syncType.startsWith("LinuxSSH")){
				ArrayList<String> criteriaList = new ArrayList<> ();
				String[] osTypes = new String[]{"linux", "ciscoios", "netscreen", "hpprocurve", "alom", "as400", "hpilo", "esxi", "CustomCli", "ResetPlugin"};
				String[] helperNames = new String[]{"SSH"};
				List<String> resTypeList = getSupportedResTypeList(helperNames);
				String criteria = getOSTypeNamesCriteria(resTypeList.toArray(new String[0]));   
				if(criteria != ""){
					criteriaList.add(criteria); 
				}
				if(criteriaList.isEmpty()){
					// no supported resource type: a condition that never matches
					osTypeCriteria = "(1 != 1) AND";
				}else{
					osTypeCriteria = "( ";
					for(int i=0; i<criteriaList.size(); i++){
						if(i!= 0 ){
							osTypeCriteria = osTypeCriteria + " OR ";
						}
						osTypeCriteria = osTypeCriteria + criteriaList.get(i); 
					}
					osTypeCriteria = osTypeCriteria + " ) AND ";
				}
				
				}else if(syncType.startsWith("SqlPasswords")){
				ArrayList<String> criteriaList = new ArrayList<> ();
				String[] osTypes = new String[]{"sybase", "mysql", "postgresql", "mssql", "oracle"};
				String[] helperNames = new String[]{"SQL"};   
				List<String> resTypeList = getSupportedResTypeList(helperNames);
				String criteria = getOSTypeNamesCriteria(resTypeList.toArray(new String[0]));   
				if(criteria != ""){
					criteriaList.add(criteria); 
				}
				if(criteriaList.isEmpty()){
					// no supported resource type: a condition that never matches
					osTypeCriteria = "(1 != 1) AND";
				}else{
					osTypeCriteria = "( ";
					for(int i=0; i<criteriaList.size(); i++){
						if(i!= 0 ){
							osTypeCriteria = osTypeCriteria + " OR ";
						}
						osTypeCriteria = osTypeCriteria + criteriaList.get(i); 
					}
					osTypeCriteria = osTypeCriteria + " ) AND ";
				}
			
			}
	}
		// With isSyncType false, a view name that none of the branches match returns the empty
		// string and adds no filter.
		return osTypeCriteria;
}

	/**
	 * Criteria counterpart of getOSTypeCriteriaForView: the same view names select the same helper
	 * sets, but the filter is a Criteria on PTRX_OSTYPE of the given derived table instead of a
	 * SQL string. It returns null when syncType is null or no branch matches, so callers must
	 * treat null as no filter. There is no PostgreSQL quoting switch and no AutoLogon_SQL check at
	 * the top.
	 */
	public static Criteria getOSTypeCriteriaForViewTemp(String derivedTableName, String syncType,boolean isSyncType) throws Exception {
		Criteria osTypeCriteria = null;
		if (syncType != null && isSyncType) {
			osTypeCriteria = getOSTypeCriteriaTemp(derivedTableName, syncType, "");
		}

		if (syncType != null && !isSyncType) {

			if ("SQLAdvancedALSearchResult".equals(syncType) || "AdvancedALSearchResult".equals(syncType) ||
					"AdvancedALPSearchResult".equals(syncType) || syncType.startsWith("AutoLogonPasswords") || "FavAutoLogons".equals(syncType) ||
					"SQLFavAutoLogons".equals(syncType) || "SQLRecentAutoLogons".equals(syncType) || "RecentAutoLogons".equals(syncType)
			) {
				// Uses the full auto-logon resource type list, with the SQL types included only
				// when the edition supports the AutoLogon_SQL feature.
				osTypeCriteria = getOSTypeCriteriaTemp(derivedTableName);
			} else if (syncType.startsWith("WindowsRDP")) {
				ArrayList<Criteria> criteriaList = new ArrayList<>();
				String[] helperNames = new String[]{"Windows Remote Desktop", "RDP Console Session"};
				List<String> resTypeList = getSupportedResTypeList(helperNames);
				// A null Criteria here means no resource type is mapped to these helpers.
				Criteria criteria = getOSTypeNamesCriteriaTemp(derivedTableName, resTypeList.toArray(new String[0]));
				if (criteria != null) {
					criteriaList.add(criteria);
				}
				if (criteriaList.isEmpty()) {
					// With no mapped resource type, a fixed criterion on a DUMMY_COL function is
					// returned instead of null, so the caller still receives a Criteria.
					osTypeCriteria = new Criteria(Column.createFunction("DUMMY_COL", 1), 1, 1);
				} else {
					// Joins the collected criteria with OR, starting from the first one; with a
					// single entry the result is that entry itself.
					for (Criteria value : criteriaList) {
						osTypeCriteria = osTypeCriteria != null ? osTypeCriteria.or(value) : value;
					}
				}

			} else if (syncType.startsWith("LinuxSSH")) {
				ArrayList<Criteria> criteriaList = new ArrayList<>();
				String[] helperNames = new String[]{"SSH"};
				List<String> resTypeList = getSupportedResTypeList(helperNames);
				Criteria criteria = getOSTypeNamesCriteriaTemp(derivedTableName, resTypeList.toArray(new String[0]));
				if (criteria != null) {
					criteriaList.add(criteria);
				}
				if (criteriaList.isEmpty()) {
					osTypeCriteria = new Criteria(Column.createFunction("DUMMY_COL", 1), 1, 1);
				} else {
					for (Criteria value : criteriaList) {
						osTypeCriteria = osTypeCriteria != null ? osTypeCriteria.or(value) : value;
					}
				}
			} else if (syncType.startsWith("SqlPasswords")) {
				ArrayList<Criteria> criteriaList = new ArrayList<>();
				String[] helperNames = new String[]{"SQL"};
				List<String> resTypeList = getSupportedResTypeList(helperNames);
				Criteria criteria = getOSTypeNamesCriteriaTemp(derivedTableName, resTypeList.toArray(new String[0]));
				if (criteria != null) {
					criteriaList.add(criteria);
				}
				if (criteriaList.isEmpty()) {
					osTypeCriteria = new Criteria(Column.createFunction("DUMMY_COL", 1), 1, 1);
				} else {
					for (Criteria value : criteriaList) {
						osTypeCriteria = osTypeCriteria != null ? osTypeCriteria.or(value) : value;
					}
				}
			}
		}
		return osTypeCriteria;
	}
	
	
	
	
	
     /**
      * Chooses the icon class name for an OS name. A null name gives "sshicon"; a name with
      * exactly one cached icon uses it; otherwise the first Ptrx_ResourceSystem row found for the
      * name decides by its sync type, and the result stays null if no row is found.
      */
     public static String getIconClass(String osName) throws Exception {
         String iconClass = "sshicon";
         if (osName != null) {
             ArrayList<String> iconList=(ArrayList)osIconMap.get(osName);
             // A missing entry and an OS with several cached icons both fall through to the
             // database lookup, because the cache cannot choose between several values.
             if(iconList != null && iconList.size() <=1){
                 iconClass=iconList.get(0);
             }else{
                 iconClass=null;
             }
             if(iconClass == null){
                 DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", new Criteria(new Column("Ptrx_ResourceSystem", "OPERATINGSYSTEM"),osName,2));
                 if (dataObj.containsTable("Ptrx_ResourceSystem")) {
                     // Only the first matching row is read, so its sync type alone decides the
                     // icon.
                     Row row = dataObj.getFirstRow("Ptrx_ResourceSystem");
                     String syncType = (String) row.get("SYNCTYPE");
                     // The three checks run in order, and later matches overwrite earlier ones.
                     // For sync type "windowsdomain" the substring test gives "winrdpicon" and the
                     // table lookup confirms it; "mysql" skips the first test and gets
                     // "sqlpasswordsicon" from the second.
                     if ((syncType != null) && (syncType.indexOf("windows") != -1)) {
                         iconClass = "winrdpicon";
                     }
                     if ((syncType != null) && ((syncType.indexOf("mysql") != -1) || (syncType.indexOf("postgresql") != -1)|| (syncType.indexOf("mssql") != -1)||(syncType.indexOf("sybase") != -1)|| (syncType.indexOf("oracle")!= -1))) {
                         iconClass = "sqlpasswordsicon";
                     }
                     // An exact key in syncTypeIconMap has the final say; a sync type matched by
                     // none of the three checks leaves iconClass null.
                     if ((syncType != null) && (syncTypeIconMap.keySet().contains(syncType))) {
                         iconClass = syncTypeIconMap.get(syncType);
                     }
                 }
             }
         }
         return iconClass;
     }
     
     
	
	/**
	 * Returns a PTRX_OSTYPE IN filter listing those resource types of syncType whose mapped helper
	 * IDs include the ID of autoLogonHelperName, or an empty string when none qualify. Each name
	 * is escaped with checkAndEscapeSQLValueString before it is quoted.
	 */
	public static String getOSTypeCriteria(String syncType,String autoLogonHelperName) throws Exception {
		String osTypeCriteria = "";
		ArrayList<String> outputArrayList  = new ArrayList<String>();
		if (syncType != null) {
			// PostgreSQL gets the double-quoted column name.
			if (PersistenceHandler.isPGSQL) {
				osTypeCriteria = "\"PTRX_OSTYPE\" IN (";
			} else {
				osTypeCriteria = "PTRX_OSTYPE IN (";
			}
			ArrayList<String> osTypArrayList = getOSTypeList(syncType);
			for(String osType : osTypArrayList) {
				Long osId = PersistenceHandler.getOsId(osType);
				List<Long> helperIds =PMPUtils.getHelperIds(osId);
				if (helperIds != null && helperIds.contains(PMPUtils.getHelperId(autoLogonHelperName))) {
					outputArrayList.add(ClientUtil.checkAndEscapeSQLValueString(osType));
				}
			}
		}
		
		// The prefix built above is discarded when nothing qualifies, so callers receive "" rather
		// than an IN list with no values.
		if(outputArrayList.isEmpty()){
			osTypeCriteria = "";
		} else {
			// Example: qualifying types linux and esxi produce PTRX_OSTYPE IN ('linux','esxi' ),
			// with a space before the closing parenthesis.
			for(int i=0; i<outputArrayList.size(); i++){
				if( i!= 0 ){
					osTypeCriteria = osTypeCriteria + ",";
				}
				osTypeCriteria = osTypeCriteria + "'" + outputArrayList.get(i) + "'";
			}
			osTypeCriteria = osTypeCriteria + " )";
		}
			
		return osTypeCriteria;
	}

	/**
	 * Same selection as getOSTypeCriteria(String, String), but returns a Criteria on the derived
	 * table's PTRX_OSTYPE column. It always returns a Criteria, even when no type qualifies, in
	 * which case the value array is empty.
	 */
	public static Criteria getOSTypeCriteriaTemp(String derivedTableName, String syncType,String autoLogonHelperName) throws Exception {
		ArrayList<String> outputArrayList  = new ArrayList<String>();
		if (syncType != null) {
			ArrayList<String> osTypArrayList = getOSTypeList(syncType);
			for(String osType : osTypArrayList) {
				Long osId = PersistenceHandler.getOsId(osType);
				List<Long> helperIds =PMPUtils.getHelperIds(osId);
				if (helperIds != null && helperIds.contains(PMPUtils.getHelperId(autoLogonHelperName))) {
					outputArrayList.add(ClientUtil.checkAndEscapeSQLValueString(osType));
				}
			}
		}
		return new Criteria(Column.getColumn(derivedTableName,"PTRX_OSTYPE"),
				outputArrayList.toArray(new String[0]), 8);
	}
	
	   /**
	    * Returns the PTRX_OSTYPE IN filter for all auto-logon capable resource types: twelve
	    * built-in sync types, plus five SQL sync types when the edition supports the AutoLogon_SQL
	    * feature. getOSTypeCriteriaForAutoLogon expands each sync type to its resource type names.
	    * isGroupId selects the quoted column name.
	    */
	   public static String getOSTypeCriteria(boolean isGroupId) throws Exception{
		   	String osTypeCriteria = "";
		   	if(isGroupId) {
		   		osTypeCriteria = "\"PTRX_OSTYPE\" IN (";
		   	}else {
		   		osTypeCriteria = "PTRX_OSTYPE IN (";
		   	}
	        String osType[] = new String[] { "windows", "windowsdomain", "linux", "ciscoios", "netscreen","hpprocurve","hpilo","esxi","as400","alom","CustomCli", "ResetPlugin" };
	        ArrayList  osTypes = new ArrayList<>();
	        for(String osTyp : osType) {
	            osTypes.add(osTyp);
	        }
	        boolean isFeatureEnabled = Roles.FeatureRole.get("AutoLogon_SQL").isEditionSupported();
	        if(isFeatureEnabled) {
	        	String sqlOsTypes[] = new String[] {"mssql","mysql","sybase","oracle","postgresql"};
	        	int l =0;
	          // The index i only counts sqlOsTypes.length iterations; l walks sqlOsTypes from 0 to
	          // 4 and appends each SQL sync type after the base list.
	          for(int i =osType.length;i<(osType.length +sqlOsTypes.length);i++) {
	        	osTypes.add(sqlOsTypes[l]);
	        	l++;
	        }
	        }
	        // The value list from getOSTypeCriteriaForAutoLogon already carries its quotes and
	        // commas; only the closing parenthesis is added here.
	        String osTC = getOSTypeCriteriaForAutoLogon(osTypes);
	        osTypeCriteria = osTypeCriteria + osTC + " )";
		   	return osTypeCriteria;
	    }

		/**
		 * Criteria version of getOSTypeCriteria(boolean), built from the same twelve base and five
		 * SQL sync types and applied to the derived table's PTRX_OSTYPE column, without the
		 * PostgreSQL quoting switch.
		 */
		public static Criteria getOSTypeCriteriaTemp(String derivedTableName) throws Exception{
			List<String> osTypes = new ArrayList<>(Arrays.asList("windows", "windowsdomain", "linux", "ciscoios", "netscreen","hpprocurve","hpilo","esxi","as400","alom","CustomCli", "ResetPlugin"));

			boolean isFeatureEnabled = Roles.FeatureRole.get("AutoLogon_SQL").isEditionSupported();
			if(isFeatureEnabled) {
				List<String> sqlOsTypes = Arrays.asList("mssql","mysql","sybase","oracle","postgresql");
				osTypes.addAll(sqlOsTypes);
			}
			List<String> osTC = getOSTypeCriteriaForAutoLogonTemp(osTypes);
			return new Criteria(Column.getColumn(derivedTableName,"PTRX_OSTYPE"), osTC.toArray(new String[0]), 8);
		}

	    // An OS type qualifies for auto logon if any helper is associated with it.
	    public static String getOSTypeCriteriaForAutoLogon(ArrayList<String> osTypes) throws Exception{
		   	String osTypeCriteria = "";
			ArrayList<String> outputArrayList  = new ArrayList<String>();
			if (osTypes != null) {
				List<Long> arrayList = new ArrayList<Long>();
				// The full list of helper IDs is fetched once, before the loops, and reused for
				// every resource type.
				arrayList = PMPUtils.getHelperId();
				for(String osTyp : osTypes) {
					// Each input is a sync type; getOSTypeList expands it to the resource type
					// names stored in Ptrx_ResourceSystem.
					ArrayList<String> osTypArrayList = getOSTypeList(osTyp);
					for(String osType : osTypArrayList) {
						Long osId = PersistenceHandler.getOsId(osType);
						List<Long> helperIds =PMPUtils.getHelperIds(osId);
						if(helperIds != null) {
						  // A resource type is added once per matching helper ID, so a type mapped
						  // to two of the listed helpers appears twice in the value list.
						  for(Long helperId : arrayList) {
							if(helperIds.contains(helperId)) {
								outputArrayList.add(ClientUtil.checkAndEscapeSQLValueString(osType));
							 }
						  }
						}
					}
				 }
			}
			if(outputArrayList.isEmpty()){
				osTypeCriteria = "";
			} else {
				// Builds only the quoted, comma-separated values, for example 'linux','esxi'; an
				// empty list gives "", and the caller supplies the IN ( prefix and the closing
				// parenthesis.
				for(int i=0; i<outputArrayList.size(); i++){
					osTypeCriteria = osTypeCriteria + "'" + outputArrayList.get(i) + "'";
					if( i+1 < outputArrayList.size() ){
						osTypeCriteria = osTypeCriteria + ",";
					}
				}
			}
				
			return osTypeCriteria;
			}

			/**
			 * List version of getOSTypeCriteriaForAutoLogon: same expansion and helper test, but
			 * returns the escaped names unquoted for use as Criteria values, again with one entry
			 * per matching helper ID.
			 */
			public static List<String> getOSTypeCriteriaForAutoLogonTemp(List<String> osTypes) throws Exception{
				List<String> outputArrayList  = new ArrayList<String>();
				if (osTypes != null) {
					for(String osTyp : osTypes) {
						ArrayList<String> osTypArrayList = getOSTypeList(osTyp);
						for(String osType : osTypArrayList) {
							Long osId = PersistenceHandler.getOsId(osType);
							List<Long> helperIds =PMPUtils.getHelperIds(osId);
							  for(Long helperId : PMPUtils.getHelperId()) {
								if(helperIds != null && helperIds.contains(helperId)) {
										outputArrayList.add(ClientUtil.checkAndEscapeSQLValueString(osType));
								 }
							  }
						}
					}
				}

				return outputArrayList;
			}
	    
	/**
	 * Convenience overload that applies the sync-type rules of the full method, with isFromPPM
	 * false and no explicit helper ID.
	 */
	public static void addAutoLogonHelpers(Long osId, String syncType) throws Exception {
		addAutoLogonHelpers(osId, syncType, false, null);
	}

	/**
	 * Returns the distinct helper names mapped to any of the given OS IDs, in the order the rows
	 * are read. Any exception, including one from a null osIds list, is logged at INFO and turned
	 * into null, so callers must tell null (failure) from an empty list (no mappings).
	 */
	public static ArrayList<String> getAutoLogonHelpersForResTypes(ArrayList<String> osIds) {
		try {
		    SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_ResTypeAutoLogon"));
		    queryImpl.addSelectColumn((new Column("Ptrx_ResTypeAutoLogon", "OSID")));
		    queryImpl.addSelectColumn((new Column("Ptrx_ResTypeAutoLogon", "HELPERID")));
		    queryImpl.addSelectColumn((new Column("Ptrx_AutoLogonHelper", "HELPERID")));
		    queryImpl.addSelectColumn((new Column("Ptrx_AutoLogonHelper", "HELPERNAME")));
		    queryImpl.addJoin(new Join("Ptrx_ResTypeAutoLogon", "Ptrx_AutoLogonHelper",
				new String[]{"HELPERID"}, new String[]{"HELPERID"}, 1));
		    queryImpl.setCriteria(new Criteria(new Column("Ptrx_ResTypeAutoLogon", "OSID"), osIds.toArray(), 8));
		    DataObject autologonnames = PersistenceHandler.persistence.get(queryImpl);
	
		    Iterator iterator = autologonnames.getRows("Ptrx_AutoLogonHelper");
		    ArrayList<String> arrayList = new ArrayList<>();
		    while (iterator.hasNext()) {
				Row currentRow = (Row) iterator.next();
				String logonType = (String) currentRow.get("HELPERNAME");
				// A helper shared by several OS IDs is listed only once.
				if (!arrayList.contains(logonType)) {
					arrayList.add(logonType);
				}
			}
			
			return arrayList;
		} catch (Exception e) {
			log.log(Level.INFO,e.getMessage(),e);
		}
		    return null;
    }

	/**
	 * Single-OS form of getAutoLogonHelpersForResTypes, with the same distinct-name result and the
	 * same null on failure.
	 */
	public static ArrayList<String> getAutoLogonHelpersForResType(Long osId) {
		try{
		    SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_ResTypeAutoLogon"));
		    queryImpl.addSelectColumn((new Column("Ptrx_ResTypeAutoLogon", "OSID")));
		    queryImpl.addSelectColumn((new Column("Ptrx_ResTypeAutoLogon", "HELPERID")));
		    queryImpl.addSelectColumn((new Column("Ptrx_AutoLogonHelper", "HELPERID")));
		    queryImpl.addSelectColumn((new Column("Ptrx_AutoLogonHelper", "HELPERNAME")));
		    queryImpl.addJoin(new Join("Ptrx_ResTypeAutoLogon", "Ptrx_AutoLogonHelper",
				new String[]{"HELPERID"}, new String[]{"HELPERID"}, 1));
		    queryImpl.setCriteria(new Criteria(new Column("Ptrx_ResTypeAutoLogon", "OSID"), osId, 0));
		    DataObject autologonnames = PersistenceHandler.persistence.get(queryImpl);
	
		    Iterator iterator = autologonnames.getRows("Ptrx_AutoLogonHelper");
		    ArrayList<String> arrayList = new ArrayList<>();
		    while (iterator.hasNext()) {
				Row currectRow = (Row) iterator.next();
				String logonType = (String) currectRow.get("HELPERNAME");
				if (!arrayList.contains(logonType)) {
					arrayList.add(logonType);
				}
			}
			
			return arrayList;
		} catch (Exception e) {
			log.log(Level.INFO,e.getMessage(),e);
		}
		    return null;
    }

	/**
	 * Adds helper columns and joins to the caller's query and returns the distinct helper names it
	 * yields, or null on failure. The query object is modified in place, and it must already
	 * include Ptrx_ResourceSystemMembers, because the first join starts from that table.
	 */
	public static ArrayList<String> getAutoLogonHelpersForResType(SelectQueryImpl basequery) {
		try{
		    SelectQueryImpl queryImpl = basequery;
		    queryImpl.addSelectColumn((new Column("Ptrx_ResTypeAutoLogon", "OSID")));
		    queryImpl.addSelectColumn((new Column("Ptrx_ResTypeAutoLogon", "HELPERID")));
		    queryImpl.addSelectColumn((new Column("Ptrx_AutoLogonHelper", "HELPERID")));
		    queryImpl.addSelectColumn((new Column("Ptrx_AutoLogonHelper", "HELPERNAME")));
		    queryImpl.addJoin(new Join("Ptrx_ResourceSystemMembers", "Ptrx_ResTypeAutoLogon",
				new String[]{"OSID"}, new String[]{"OSID"}, 1));
		    queryImpl.addJoin(new Join("Ptrx_ResTypeAutoLogon", "Ptrx_AutoLogonHelper",
				new String[]{"HELPERID"}, new String[]{"HELPERID"}, 1));
		    DataObject autologonnames = PersistenceHandler.persistence.get(queryImpl);
	
		    Iterator iterator = autologonnames.getRows("Ptrx_AutoLogonHelper");
		    ArrayList<String> arrayList = new ArrayList<>();
		    while (iterator.hasNext()) {
				Row currentRow = (Row) iterator.next();
				String logonType = (String) currentRow.get("HELPERNAME");
				if (!arrayList.contains(logonType)) {
					arrayList.add(logonType);
				}
			}
			
			return arrayList;
		} catch (Exception e) {
			log.log(Level.INFO,e.getMessage(),e);
		}
		    return null;
    }
	
	
	/**
	 * Records in Ptrx_ResTypeAutoLogon which auto-logon helpers a resource type (osId) offers.
	 * With isFromPPM true, the single given helperId is added unless that OS/helper pair already
	 * exists. Otherwise rows follow the sync type: Windows types get Windows Remote Desktop, RDP
	 * Console Session and VNC; device CLI types get SSH and Telnet; SQL database types get SQL.
	 * Nothing happens when syncType or osId is null or the sync type matches none of these groups.
	 */
	public static void addAutoLogonHelpers(Long osId, String syncType, boolean isFromPPM, Long helperId) throws Exception {
		boolean isUpdate = false;
		if (syncType != null && osId != null) {
			// Loads every existing mapping row; new rows are added to this same DataObject before
			// it is written.
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResTypeAutoLogon", (Criteria) null);
			if(isFromPPM) {
				Row row = new Row("Ptrx_ResTypeAutoLogon");
                row.set("OSID", osId);
                row.set("HELPERID", helperId);
                // Only a pair that is not already present is added and written; an existing pair
                // leaves the table untouched.
                if (dataObj.findRow(row) == null){
                	dataObj.addRow(row);	
                    isUpdate = true;
                }
                if (isUpdate){
                    PersistenceHandler.update(dataObj);
                }	
			}
			else {
				Long hlprId = null;
				if ("windows".equals(syncType) || "windowsdomain".equals(syncType)) {
					Row row = new Row("Ptrx_ResTypeAutoLogon");
					row.set("OSID", osId);
					// Helper IDs are looked up by helper name each time, so the rows follow
					// whatever IDs the helper table holds.
					hlprId = SQLPasswordUtil.getAutologonHelperId("Windows Remote Desktop");
					row.set("HELPERID", hlprId);
					dataObj.addRow(row);
					row = new Row("Ptrx_ResTypeAutoLogon");
					row.set("OSID", osId);
					hlprId = SQLPasswordUtil.getAutologonHelperId("RDP Console Session");
					row.set("HELPERID", hlprId);
					dataObj.addRow(row);
					row = new Row("Ptrx_ResTypeAutoLogon");
					row.set("OSID", osId);
					hlprId = SQLPasswordUtil.getAutologonHelperId("VNC");
					row.set("HELPERID", hlprId);
					dataObj.addRow(row);
					PersistenceHandler.update(dataObj);
				}
				// Sync types recognised by CLICommandsUtil.isCustomCli receive the same SSH and
				// Telnet helpers as the listed device types.
				if ("linux".equals(syncType) || "ciscoios".equals(syncType) || "netscreen".equals(syncType) || "hpilo".equals(syncType) || "hpprocurve".equals(syncType) || "as400".equals(syncType)||  "alom".equals(syncType) || "esxi".equals(syncType) || CLICommandsUtil.isCustomCli(syncType)) { 
	                Row row = new Row("Ptrx_ResTypeAutoLogon");
	                row.set("OSID", osId);
	                hlprId = SQLPasswordUtil.getAutologonHelperId("SSH");
	                row.set("HELPERID", hlprId);
	                dataObj.addRow(row);
	                row = new Row("Ptrx_ResTypeAutoLogon");
	                row.set("OSID", osId);
	                hlprId = SQLPasswordUtil.getAutologonHelperId("Telnet");
	                row.set("HELPERID", hlprId);
	                dataObj.addRow(row);
	                PersistenceHandler.update(dataObj);
            	}
				if ("mssql".equals(syncType) || "mysql".equals(syncType) || "sybase".equals(syncType) || "oracle".equals(syncType)|| "postgresql".equals(syncType)){
	    			Row row = new Row("Ptrx_ResTypeAutoLogon");
					row.set("OSID", osId);
					hlprId = SQLPasswordUtil.getAutologonHelperId("SQL");
					row.set("HELPERID", hlprId);
					dataObj.addRow(row);
					PersistenceHandler.update(dataObj);
	            }
			}
        }
    }

	/**
	 * Inserts a space after every full run of 18 characters, so long resource names can break at
	 * those spaces; names of 18 characters or fewer, and null, come back unchanged.
	 */
	public static String getTrimmedMessage(String resourceName) throws Exception {
        String trimmedResName = resourceName;
        if(resourceName != null && resourceName.length() > 18){
        	// Example: a 40-character name becomes its first 18 characters, a space, the next 18,
        	// a space and the last 4; a name of exactly 36 characters also gains a trailing space.
        	trimmedResName = trimmedResName.replaceAll(".{18}", "$0 ");
        }
        return trimmedResName;
    }
    
    /**
     * Maps a default view name to its Ptrx_TabPreference column via getColumnName, resolves the
     * user ID and returns the view stored there; null when either argument is null.
     */
    public static String getUserPreference(
            	String userName, String defViewName) throws Exception {
        String viewName = null;
        if(userName != null && defViewName != null) {
            String colName = getColumnName(defViewName);
            Long userId = PersistenceHandler.getUserId(userName);
            viewName = getUserPreferredView(colName, userId);
            
        }
        return viewName;
    }
    
    /**
     * Reads the view stored in column colName of the user's Ptrx_TabPreference row for the current
     * organization; colName is used directly as the column name. For the report tab the result is
     * also checked against the user's feature roles.
     */
    public static String getUserPreferredView(String colName, Long userId) throws Exception {
        String viewName = null;
        // The organization ID comes from the thread-local MSP context and must parse as a number,
        // otherwise a NumberFormatException is thrown.
        Long orgId =   Long.parseLong(MSPUtil.getOrgIdFromThreadLocal());
        Criteria crit = new Criteria(new Column("Ptrx_TabPreference", "USERID"), userId, 0);
    	crit=crit.and(new Criteria(new Column("Ptrx_TabPreference", "ORGANIZATIONID"), orgId, 0));
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_TabPreference", crit);
        if(dataObj.containsTable("Ptrx_TabPreference")){
            Row row = dataObj.getFirstRow("Ptrx_TabPreference");
            viewName = (String) row.get(colName);
        }
		// Report tab only: an unset view falls back to PasswdReportView, and if the user lacks the
		// feature role tied to that view, the first left-pane report view whose role the user
		// holds is picked and saved as the new preference.
		if (colName.equals("REPORTTABVIEW")) {
			if (viewName == null){
				viewName = "PasswdReportView";
			}
			Map<String, String> reportsLeftPane = PMPUIConstants.getReportsLeftPaneRoles();
			if (!PMPUserUtil.isUserWithFeatureRole(userId, reportsLeftPane.get(viewName))) {
				viewName = "";
				// The first qualifying entry in the map's iteration order wins.
				for (Map.Entry<String, String> reportsleftPaneRole : reportsLeftPane.entrySet()) {
					if (PMPUserUtil.isUserWithFeatureRole(userId, reportsleftPaneRole.getValue())) {
						viewName = reportsleftPaneRole.getKey();
						break;
					}
				}
				// When the user holds none of the report roles, the empty string is returned and
				// nothing is saved.
				if(!viewName.isEmpty()) {
					updateUserPreference(userId, viewName, "REPORTTABVIEW");	
				}
			}
		}
        return viewName;
    }
    
    /**
     * True when a ViewConfiguration row with that VIEWNAME exists; false for null.
     */
    public static boolean isViewPresent(String viewName) throws Exception {
        boolean isViewPresent = false;
        if(viewName != null) {
        	Criteria criteria = new Criteria(new Column("ViewConfiguration", "VIEWNAME"), viewName, 0);
            DataObject dataObj = PersistenceHandler.getObjects("ViewConfiguration", criteria);
            if (dataObj.containsTable("ViewConfiguration")) {
                isViewPresent = true;
            }
        }
    	return isViewPresent;
    }
    
    /**
     * Returns ACCNAME from the Ptrx_UDFAccounts row matching both udfAccountId and userId; null
     * when either argument is null or no row matches.
     */
    public static String getUDFAccName(String udfAccountId, Long userId) throws Exception {
    	String udfAccName = null;
    	if (udfAccountId != null && userId != null) {
    		// udfAccountId must be numeric; otherwise the Long constructor throws
    		// NumberFormatException.
    		Long udfAccLong = new Long(udfAccountId);
    		Criteria crit = new Criteria(new Column("Ptrx_UDFAccounts", "UDFACCOUNTID"), udfAccLong, 0);
    		Criteria crit1 = new Criteria(new Column("Ptrx_UDFAccounts", "USERID"), userId, 0);
    		crit = crit.and(crit1);
    		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UDFAccounts", crit);
    		if (dataObj.containsTable("Ptrx_UDFAccounts")) {
    			udfAccName = (String) dataObj.getFirstValue("Ptrx_UDFAccounts", "ACCNAME");
    		}
    	}
    	return udfAccName;
    }
    
    /**
     * Maps a view name to the Ptrx_TabPreference column that stores it; unknown names fall back to
     * HOMETABVIEW. For example "UserAudit" gives AUDITTABVIEW and "Groups" gives RESOURCETABVIEW.
     * The if blocks test disjoint names, so their order does not change the result.
     */
    private static String getColumnName(String defViewName) throws  Exception {
        String colName = "HOMETABVIEW";
        if("AutoLogonFullView".equals(defViewName) || "ConnectionView".equals(defViewName)) {
            colName = "HOMETABVIEW";
        }
        if("resources".equals(defViewName) || "Groups".equals(defViewName)) {
            colName = "RESOURCETABVIEW";	
        }
        if("Audit".equals(defViewName)|| "UserAudit".equals(defViewName) || "TaskAuditView".equals(defViewName)) {
            colName = "AUDITTABVIEW";
        }
        if("ReportMainView".equals(defViewName) || "CustomReportListView".equals(defViewName) || "QueryReportListView".equals(defViewName)) {
            colName = "REPORTTABVIEW";
        }
        if("UserView".equals(defViewName) || "UserGroup".equals(defViewName)) {
            colName = "USERTABVIEW";
        }
        return colName;
    }
    
    /**
     * Stores viewName in column colName (upper-cased) of the user's preference row for the current
     * organization, creating the row if it is missing, and returns a localized success or failure
     * message. A null argument or ClientUtil.isSlave yields the failure message without writing.
     */
    public static String updateUserPreference(Long userId, String viewName, String colName) throws Exception {
        String message = I18NUserUtil.getMsg("java.AutoLogonHelperUtil.TabPreferenceUpdatedSuccessFully");
        // The organization is parsed before the argument check, so an unparsable organization ID
        // throws even when the arguments are null.
        Long orgId =   Long.parseLong(MSPUtil.getOrgIdFromThreadLocal());
        if(userId != null && viewName != null && colName != null && !ClientUtil.isSlave){
            Criteria crit = new Criteria(new Column("Ptrx_TabPreference", "USERID"), userId, 0);
            crit=crit.and(new Criteria(new Column("Ptrx_TabPreference", "ORGANIZATIONID"), orgId, 0));
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_TabPreference", crit);
            if(dataObj.containsTable("Ptrx_TabPreference")){
                Row row = dataObj.getFirstRow("Ptrx_TabPreference");
                row.set(colName.toUpperCase(), viewName);
                dataObj.updateRow(row);
                // Both the update path and the insert path write through
                // PasstrixliteUtil.getROPersistenceBean rather than PersistenceHandler.update.
                PasstrixliteUtil.getROPersistenceBean().update(dataObj);
            }
            else{
                Row row = new Row("Ptrx_TabPreference");
                row.set("USERID", userId);
                row.set("ORGANIZATIONID", orgId);
                row.set(colName.toUpperCase(), viewName);
                dataObj.addRow(row);
                PasstrixliteUtil.getROPersistenceBean().update(dataObj);
            }
        }
        else {
            message = I18NUserUtil.getMsg("java.AutoLogonHelperUtil.tab_preference_update_failed");
        }
        return message;
    }
    
    /**
     * Tells whether viewName is the user's chosen view in column colName. For the built-in views
     * listed below, a user with no preference row, or with that column null, counts as using it,
     * so the method returns true. Otherwise it returns true only when a preference row for the
     * current organization has that column matching viewName.
     */
    public static boolean isTabViewDefault(Long userId, String viewName, String colName) throws Exception {
        boolean isDefault = false;
        if(userId != null && viewName != null && colName != null) {
          Long orgId =   Long.parseLong(MSPUtil.getOrgIdFromThreadLocal());
            Criteria crit = new Criteria(new Column("Ptrx_TabPreference", "USERID"), userId, 0);
            crit=crit.and(new Criteria(new Column("Ptrx_TabPreference", "ORGANIZATIONID"), orgId, 0));
            Criteria crit1 = new Criteria(new Column("Ptrx_TabPreference", colName.toUpperCase()), viewName, 2);
            DataObject dataObj = null;
            // Example: a user with no preference row gets true for "AutoLogonFullView" but false
            // for "UserView", which is not in this list.
            if("AutoLogonFullView".equals(viewName) || "ConnectionView".equals(viewName) || "resources".equals(viewName) || "Audit".equals(viewName) 
            				|| "ReportMainView".equals(viewName) || "UserCreatedSchedule".equals(viewName)) {
                dataObj = PersistenceHandler.getObjects("Ptrx_TabPreference", crit);
                if(!dataObj.containsTable("Ptrx_TabPreference")) {
                    return true;
                }
                String vName = (String)dataObj.getFirstValue("Ptrx_TabPreference", colName);
                if(vName == null) {
                    return true;
                }
            }
            // The organization-scoped user criteria are narrowed to the row whose column matches
            // viewName.
            crit = crit.and(crit1);
            dataObj = PersistenceHandler.getObjects("Ptrx_TabPreference", crit);
            if(dataObj.containsTable("Ptrx_TabPreference")) {
                isDefault = true;
            }
        }
        return isDefault;
    }
    
    /**
     * Returns the distinct values of column colName across every Ptrx_AutoLogonHelper row,
     * skipping the MSP organization criteria; values are cast to Long, so colName must name a Long
     * column.
     */
    public static ArrayList getAutoLogonColumnList(String colName) throws Exception {
        ArrayList ownerList = new ArrayList();
        DataObject dataObj = PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_AutoLogonHelper", null);
        if(dataObj.containsTable("Ptrx_AutoLogonHelper")) {
            Iterator itr = dataObj.getRows("Ptrx_AutoLogonHelper");
            while(itr.hasNext()) {
                Row row = (Row) itr.next();
                Long userId = (Long) row.get(colName);
                if(!ownerList.contains(userId)) {
                	ownerList.add(userId);
                }
            }
        }
        return ownerList;
    }
    
    /**
     * Gives every user without a preference row in the current organization a row whose home tab
     * is PasswordFullView, and leaves users who already have a row as they are. New rows are
     * collected in the DataObject holding every existing preference row and written in one update
     * at the end, and only when AaaUser returned rows.
     */
    public static void setMyPasswordsForAllUsers() throws Exception {
        DataObject dataObj = PersistenceHandler.getObjects("AaaUser", (Criteria) null);
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_TabPreference", (Criteria) null);
        if (dataObj.containsTable("AaaUser")) {
            Iterator itr = dataObj.getRows("AaaUser");
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                Long userId = (Long) row.get("USER_ID");
                // Read once per user, but from the same thread-local context, so every new row
                // gets the same organization ID.
                Long orgId =   Long.parseLong(MSPUtil.getOrgIdFromThreadLocal());
                Criteria crit = new Criteria(new Column("Ptrx_TabPreference", "USERID"), userId, 0);
                crit=crit.and(new Criteria(new Column("Ptrx_TabPreference", "ORGANIZATIONID"), orgId, 0));
                DataObject prefObj = PersistenceHandler.getObjects("Ptrx_TabPreference", crit);
                if (!prefObj.containsTable("Ptrx_TabPreference")) {
                    Row nRow = new Row("Ptrx_TabPreference");
                    nRow.set("USERID", userId);
                    nRow.set("ORGANIZATIONID", orgId);
                    nRow.set("HOMETABVIEW", "PasswordFullView");
                    dObj.addRow(nRow);
                }
            }
            PersistenceHandler.update(dObj);
        }
    }

    /**
     * Reads the SUPER_ADMIN_SCOPE configuration value for the current organization, decrypts it
     * and reports whether it equals ENABLED.
     */
    public static boolean isSuperAdminSettingEnabled() throws Exception {
        boolean isSuperAdminSettingEnabled = false;
        String saScope = "SUPER_ADMIN_SCOPE";
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        String orgId = MSPUtil.getOrgIdFromThreadLocal();
        // Under MSP, every organization except "1" has its own key, for example
        // SUPER_ADMIN_SCOPE_5 for organization 5; organization 1 and non-MSP installations use the
        // bare key.
        if(MSPUtil.isMSPEnabled && !"1".equals(orgId)) {
            saScope = saScope +"_" + orgId;
        }
        Criteria crit = new Criteria(column, saScope, 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
        String encValue = (String) dataObj.getFirstValue("Ptrx_Configuration", "CONFENCVALUE");
        encValue = PasstrixCryptoUtil.decrypt(encValue);
        if(encValue != null && "ENABLED".equals(encValue)) {
            isSuperAdminSettingEnabled = true;
        }
        return isSuperAdminSettingEnabled;
    }

    /**
     * keycolumn is the CONFKEY to look up and valuecolumn is the name of the column to read from
     * that row, not a value; null in either returns null.
     */
    public static String getValueFromConfiguration(String keycolumn,String valuecolumn) throws Exception{
        String value = null;
        if(keycolumn != null && valuecolumn != null){
            Column column = new Column("Ptrx_Configuration", "CONFKEY");
            Criteria crit = new Criteria(column, keycolumn, 0);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
            value = (String) dataObj.getValue("Ptrx_Configuration",valuecolumn, (Criteria) null);
        }
        return value;
    }
    
    /**
     * Writes ENABLED or DISABLED, encrypted, to the organization's SUPER_ADMIN_SCOPE key, derived
     * the same way as in isSuperAdminSettingEnabled. Does nothing on a slave instance or when the
     * key row does not exist, since no row is created here.
     */
    public static void toggleSuperAdminScope(boolean isEnabled) throws Exception {
        if(ClientUtil.isSlave) return;
        String value = "DISABLED";
        if (isEnabled) {
            value =  "ENABLED";
        } else {
            value = "DISABLED";
        }
        String saScope = "SUPER_ADMIN_SCOPE";
        String orgId = MSPUtil.getOrgIdFromThreadLocal();
        if(MSPUtil.isMSPEnabled && !"1".equals(orgId)) {
            saScope = saScope +"_" + orgId;
        }
        Criteria crit = new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), saScope, 0);
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
        if (dObj.containsTable("Ptrx_Configuration")) {
            Row row = dObj.getFirstRow("Ptrx_Configuration");
            row.set("CONFENCVALUE", PasstrixCryptoUtil.encrypt(value));
            dObj.updateRow(row);
            PersistenceHandler.update(dObj);
            // ServerHardeningUtil.mspScore is called only after the setting has been written; it
            // is skipped when no row was found.
            ServerHardeningUtil.mspScore(true,null);
        }

    }
    
    /**
     * The CLI and REST API users from getCLIUsers, plus userId itself, form the USERID list used
     * with comparator 9 together with ISSUPERADMIN true; any matching Ptrx_SuperAdmin row returns
     * false, and no match returns true.
     */
    public static boolean isSoloSuperAdmin(Long userId) throws Exception {
        boolean isSoloSuperAdmin = true;

        ArrayList<Long> cliUsers = getCLIUsers();
        // userId is added only when it is not already one of the CLI or API users.
        if (!cliUsers.contains(userId)) {
            cliUsers.add(userId);
        }
        Criteria crit = new Criteria(new Column("Ptrx_SuperAdmin", "USERID"), cliUsers.toArray(new Long[0]),
                9);
        crit = crit.and(new Column("Ptrx_SuperAdmin", "ISSUPERADMIN"), true, 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_SuperAdmin", crit);
        if (dataObj.containsTable("Ptrx_SuperAdmin")) {
            isSoloSuperAdmin = false;
        }
        return isSoloSuperAdmin;
    }

    /**
     * Collects the user IDs from Ptrx_CLIUser together with AaaUser IDs joined to Ptrx_ApiAuthKey
     * with ADMINRESTAPISTATUS 1 and to a Ptrx_UserDetails row whose WEBACCESSSTATUS compares to 1
     * under comparator 1. Both selects feed one union query read through a DataSet.
     */
    public static ArrayList<Long> getCLIUsers() throws Exception {
        ArrayList<Long> cliUsers = new ArrayList<>();

        SelectQueryImpl cliUserQuery = new SelectQueryImpl(new Table("Ptrx_CLIUser"));
        cliUserQuery.addSelectColumn(new Column("Ptrx_CLIUser", "USER_ID"));

        SelectQueryImpl restApiUserquery = new SelectQueryImpl(new Table("AaaUser"));
        restApiUserquery.addSelectColumn(new Column("AaaUser", "USER_ID"));
        Join join = new Join("AaaUser", "Ptrx_ApiAuthKey", new String[] { "USER_ID" }, new String[] { "USERID" },
                2);
        restApiUserquery.addJoin(join);
        Criteria restApiCriteria = new Criteria(new Column("Ptrx_ApiAuthKey", "ADMINRESTAPISTATUS"), 1,
                0);
        join = new Join("AaaUser", "Ptrx_UserDetails", new String[] { "USER_ID" }, new String[] { "USERID" },
                2);
        restApiUserquery.addJoin(join);
        restApiCriteria = restApiCriteria
                .and(new Criteria(new Column("Ptrx_UserDetails", "WEBACCESSSTATUS"), 1, 1));
        restApiUserquery.setCriteria(restApiCriteria);
        UnionQuery unionQuery = new UnionQueryImpl(cliUserQuery, restApiUserquery, false);
        // try-with-resources closes the DataSet and the SelectQueryUtil even if reading a row
        // fails.
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(unionQuery)) {
            while (dataSet.next()) {
                Long userId = dataSet.getLong("USER_ID");
                cliUsers.add(userId);
            }
        }
        return cliUsers;
    }
    
    /**
     * Writes one Ptrx_PasswordHistory row holding the previous password and who changed it from
     * which address, stamped with the current time, and returns the DataObject from
     * PersistenceHandler.update.
     */
    public static DataObject updatePasswordHistory(String oldPassword, Long resourceId, Long accountId, String notes,
            String loginName, String ipAddress, Long status, DataObject auditDO) throws Exception {
        DataObject passwordHistory = PersistenceHandler.getNewDO();
        Row oldPass = new Row("Ptrx_PasswordHistory");
        oldPass.set("PASSWORD", oldPassword);
        oldPass.set("RESOURCEID", resourceId);
        oldPass.set("ACCOUNTID", accountId);
        // A null note is stored as "-".
        if(notes == null ) {
            notes = "-";
        }
        oldPass.set("NOTES", notes);
        oldPass.set("MODIFIEDBY", loginName);
        oldPass.set("IPADDRESS", ipAddress);
        oldPass.set("TIMESTAMP", new Timestamp(System.currentTimeMillis()));
        oldPass.set("STATUS", status);
        String auditTableName = MSPUtil.getAuditTableName();
        // The audit ID is linked only when auditDO contains the audit table named by
        // MSPUtil.getAuditTableName; otherwise AUDITID is left unset.
        if (auditDO != null && auditDO.containsTable(auditTableName)) {
            Long auditId =  (Long) auditDO.getFirstValue(auditTableName, "AUDITID");
            oldPass.set("AUDITID", auditId);
        }
        passwordHistory.addRow(oldPass);
        return PersistenceHandler.update(passwordHistory);
    }
    
    /**
     * Deletion is refused only when all three hold: the user is a super admin, the super admin
     * scope setting is not ENABLED, and isSoloSuperAdmin returns true. All three lookups run
     * before the check. Example: a super admin may be deleted whenever the setting is ENABLED,
     * whatever the third check says.
     */
    public static boolean isSuperAdminDeletionAllowed(Long toBeDeletedUserId) throws Exception{
        boolean isSuperAdminDeletionAllowed = true;
        boolean isSuperAdmin = ResourceUtils.isSuperAdmin(toBeDeletedUserId);
        boolean isSuperAdminSettingEnabled = isSuperAdminSettingEnabled();
        boolean isSoloSuperAdmin = isSoloSuperAdmin(toBeDeletedUserId);
        if(isSuperAdmin && !isSuperAdminSettingEnabled && isSoloSuperAdmin) {
            isSuperAdminDeletionAllowed = false;
        }
        return isSuperAdminDeletionAllowed;
    }

	/**
	 * Applies session recording settings from the request and returns a localized status message.
	 * Account IDs take precedence over resource IDs, which take precedence over group IDs; each of
	 * these sets per-account flags only. With none of them, the global configuration is written
	 * instead: recording flags, welcome message and status display, purge settings, the client
	 * storage rule, and the primary and backup recorded session locations.
	 */
	public static String enableSessionRecording(HttpServletRequest request) throws Exception {
		String msg = I18NUserUtil.getMsg("java.AutoLogonHelperUtil.SessionRecording_Success_Message");
		try {

			String rdp = request.getParameter("RDP");
			String cli = request.getParameter("CLI");
            String vnc = request.getParameter("VNC");
            String remote_connect_session_recording = request.getParameter("remote_connect_session_recording");
            String web_session_recording = request.getParameter("web_session_recording");
            String https_gateway_recording = request.getParameter("https_gateway_recording");

			String ext_location_rec_sessions = request.getParameter("ext_location_rec_sessions");
			String backup_ext_location_rec_sessions = request.getParameter("backup_ext_location_rec_sessions");
			String userName = PasstrixliteUtil.getUserName(request);
			String do_not_allow_storage_update_in_client = request.getParameter("do_not_allow_storage_update_in_client");
			// Anything MSPUtil.isValid rejects becomes "false", so the client storage rule is only
			// set when the request says so.
			do_not_allow_storage_update_in_client = MSPUtil.isValid(do_not_allow_storage_update_in_client)?do_not_allow_storage_update_in_client:"false";
	        String ipaddress = ClientUtil.getRemoteHost(request);
	        String[] resId = AuthorizationUtil.getParameterValues(request, "RESOURCEID");
	        String[] groupId = AuthorizationUtil.getParameterValues(request, "GROUPID");
	        String[] accId = AuthorizationUtil.getParameterValues(request, "ACCOUNTID");
	        String rdpAuditReason = I18NUserUtil.getMsg("java.AutoLogonHelperUtil.Session_Recording_for_RDP_Disabled");
	        String vncAuditReason = I18NUserUtil.getMsg("java.AutoLogonHelperUtil.Session_Recording_for_VNC_Disabled");
	        String cliAuditReason = I18NUserUtil.getMsg("java.AutoLogonHelperUtil.Session_Recording_for_CLI_Disabled");
			String wsrAuditReason = I18NUserUtil.getMsg("java.AutoLogonHelperUtil.Web_session_recording_Disabled");
			String proxyAuditReason = I18NUserUtil.getMsg("java.AutoLogonHelperUtil.proxy_session_recording_Disabled");
	        String rcAuditReason = I18NUserUtil.getMsg("java.AutoLogonHelperUtil.remote_connect_session_recording_Disabled");
	        // Every audit type and reason starts as disabled and switches to the enabled variant
	        // only for the exact string "true"; a missing parameter is audited as disabled.
	        String rdpType = AuditConstants.sessionRecordingDisabled;
	        String vncType = AuditConstants.sessionRecordingDisabled;
	        String cliType = AuditConstants.sessionRecordingDisabled;

	        String wsrType = AuditConstants.sessionRecordingDisabled;
			String proxyType = AuditConstants.sessionRecordingDisabled;
			String rcType = AuditConstants.sessionRecordingDisabled;

	        if ("true".equals(rdp)) {
	        	rdpAuditReason = I18NUserUtil.getMsg("java.AutoLogonHelperUtil.Session_Recording_for_RDP_Enabled");
	        	rdpType = AuditConstants.sessionRecordingEnabled;
	        }
	        if ("true".equals(cli)) {
	        	cliAuditReason = I18NUserUtil.getMsg("java.AutoLogonHelperUtil.Session_Recording_for_CLI_Enabled");
	        	cliType = AuditConstants.sessionRecordingEnabled;
	        }
	        if ("true".equals(vnc)) {
	        	vncAuditReason = I18NUserUtil.getMsg("java.AutoLogonHelperUtil.Session_Recording_for_VNC_Enabled");
	        	vncType = AuditConstants.sessionRecordingEnabled;
	        }

            if ("true".equals(web_session_recording)) {
	        	wsrAuditReason = I18NUserUtil.getMsg("java.AutoLogonHelperUtil.Web_session_recording_Enabled");
	        	wsrType = AuditConstants.sessionRecordingEnabled;
	        }

            if ("true".equals(https_gateway_recording)) {
	        	proxyAuditReason = I18NUserUtil.getMsg("java.AutoLogonHelperUtil.proxy_session_recording_Enabled");
	        	proxyType = AuditConstants.sessionRecordingEnabled;
	        }

            if ("true".equals(remote_connect_session_recording)) {
	        	rcAuditReason = I18NUserUtil.getMsg("java.AutoLogonHelperUtil.remote_connect_session_recording_Enabled");
	        	rcType = AuditConstants.sessionRecordingEnabled;
	        }

	        // VNC and remote connect recording are not passed to the per-target methods, so they
	        // change only in the global branch below.
	        if (accId != null) {
	        	setRecordingFromAccountList(accId, request, userName, ipaddress, rdp, rdpType, rdpAuditReason, cli, cliType,
					cliAuditReason, web_session_recording, wsrType, wsrAuditReason, https_gateway_recording, proxyType, proxyAuditReason);
	        }
	        else if (resId != null) {
	        	setRecordingFromResourceList(resId, request, userName, ipaddress, rdp, rdpType, rdpAuditReason, cli, cliType,
					cliAuditReason, web_session_recording, wsrType, wsrAuditReason, https_gateway_recording, proxyType, proxyAuditReason);
	        }
	        else if (groupId != null) {
	        	setRecordingFromGroupList(groupId, request, userName, ipaddress, rdp, rdpType, rdpAuditReason, cli, cliType,
					cliAuditReason, web_session_recording, wsrType, wsrAuditReason, https_gateway_recording, proxyType, proxyAuditReason);
	        }
	        else {
	        	String isShowWelcomeMsg = request.getParameter("show_welcome_msg");
				String isShowRecordingStatus = request.getParameter("show_record_status");
				String welcomeMsg = request.getParameter("welcome_msg");
	        	// Boolean.valueOf gives false for a missing parameter, so the welcome message and
	        	// recording status settings are written only when the request marks them as
	        	// updated.
	        	Boolean isWelcomeMsgSettingUpdated = Boolean.valueOf(request.getParameter("isWelcomeMsgSettingUpdated"));
	        	Boolean isRecStatusUpdated = Boolean.valueOf(request.getParameter("isRecStatusUpdated"));
	        	Boolean isWelcomeMsgUpdated = Boolean.valueOf(request.getParameter("isWelcomeMsgUpdated"));
				// Each flag is stored with the raw parameter value, and each gets its own user
				// audit entry immediately after it.
				PMPUtils.updateConfiguration("RECORDRDPSESSION", rdp);
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipaddress, rdpType, rdpAuditReason);
				PMPUtils.updateConfiguration("RECORDVNCSESSION", vnc);
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipaddress, vncType, vncAuditReason);
				PMPUtils.updateConfiguration("RECORDCLISESSION", cli);
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipaddress, cliType, cliAuditReason);

                PMPUtils.updateConfiguration("WEB_SESSION_RECORDING", web_session_recording);
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipaddress, wsrType, wsrAuditReason);
				PMPUtils.updateConfiguration("HTTPS_GATEWAY_RECORDING", https_gateway_recording);
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipaddress, proxyType, proxyAuditReason);

                PMPUtils.updateConfiguration("REMOTE_CONNECT_SESSION_RECORDING", remote_connect_session_recording);
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipaddress, rcType, rcAuditReason);
				if(isWelcomeMsgSettingUpdated) {
				PMPUtils.updateConfiguration("SHOW_WELCOME_MSG", isShowWelcomeMsg);
				if("true".equals(isShowWelcomeMsg)) {
					PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipaddress,AuditConstants.welcomeMsgEnabled, I18NUserUtil.getMsg("java.AutoLogonHelperUtil.Show_session_welome_message_Enabled"));
				}else {
					PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipaddress, AuditConstants.welcomeMsgDisabled, I18NUserUtil.getMsg("java.AutoLogonHelperUtil.Show_session_welome_message_Disabled"));
				}
				}
				if(isWelcomeMsgUpdated && welcomeMsg != null) {
					PMPUtils.updateMessage("SESSION_WELCOME_MSG", welcomeMsg);
					PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipaddress,AuditConstants.welcomeMsgUpdated,I18NUserUtil.getMsg("java.AutoLogonHelperUtil.Session_welomeMessage_Updated"));
				}
				if(isRecStatusUpdated) {
					PMPUtils.updateConfiguration("SHOW_RECORDING_STATUS", isShowRecordingStatus);
					if ("true".equals(isShowRecordingStatus)) {
						PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipaddress,AuditConstants.recStatusEnabled, I18NUserUtil.getMsg("java.AutoLogonHelperUtil.Show_session_recording_status_Enabled"));
					}else {
						PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),userName,ipaddress, AuditConstants.recStatusDisabled,I18NUserUtil.getMsg("java.AutoLogonHelperUtil.Show_session_recording_status_Disabled"));
					}
				}
				// A purge failure only replaces the message; the storage and location steps below
				// still run.
				try {
					PMPUtils.updateRecordedSessionsPurge(request);
				}
				catch (Exception e) {
					msg = I18NUserUtil.getMsg("java.AutoLogonHelperUtil.SessionRecording_Purge_Failure_Message");
				}
				String loginUser = PasstrixliteUtil.getUserName(request);
        		String ipAddress = ClientUtil.getRemoteHost(request);
				try {
					// The client storage rule is written and audited only when it differs from the
					// stored value.
					String oldAllowStorageSetting = PMPUtils.getConfiguration("DO_NOT_ALLOW_STORAGE_UPDATE_IN_CLIENTS");
					if (!oldAllowStorageSetting.equals(do_not_allow_storage_update_in_client)) {
						PMPUtils.setDontAllowStrorageUpdateInClient(do_not_allow_storage_update_in_client);
						if ("true".equals(do_not_allow_storage_update_in_client)) {
							PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.doNotAllowRecStorageUpdate, I18NUserUtil.getMsg("java.admin.ClientReplication_Session_Rec_Storage_Sync.Not_allowed"));
						}
						else {
							PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.doNotAllowRecStorageUpdate, I18NUserUtil.getMsg("java.admin.ClientReplication_Session_Rec_Storage_Sync.Allowed"));
						}
					}

					// Read before any location changes, so the decision to start the primary
					// export thread reflects the locations as they were before this request.
					boolean doesAllOrgsHaveDefaultPrimary = RecordingAutoLogonUtil.doesAllOrgsHaveDefaultLocation(true);
					// A blank location, or one equal to the default folder, is stored as NOTSET.
					if (ext_location_rec_sessions == null || ext_location_rec_sessions.trim().isEmpty()||
							ext_location_rec_sessions.trim().equals(PMPUtils.getDefaultRecSessFolder()) ) {
						ext_location_rec_sessions = "NOTSET";
					}
					else {
						// A single trailing separator is dropped, so a value such as "rec/" or one
						// ending in a backslash loses only that last character.
						if (ext_location_rec_sessions.endsWith("\\") || ext_location_rec_sessions.endsWith("/")) {
							ext_location_rec_sessions = ext_location_rec_sessions.substring(0, ext_location_rec_sessions.length() - 1);
						}
						ext_location_rec_sessions.replace("\\", "\\\\");
					}
					// When MSP is on, the current thread is in an MSP organization and clients may
					// not update storage, the location is applied to every organization through
					// doThisForAllOrg; otherwise only the current context is changed.
					if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread() && do_not_allow_storage_update_in_client != null && "true".equals(do_not_allow_storage_update_in_client)) {
						final String finalExt_location_rec_sessions1 = ext_location_rec_sessions;
						OrganizationUtil.doThisForAllOrg(varArgs->{
							// A NOTSET input leaves the stored location alone; an audit entry is
							// written only if that organization's location is already NOTSET.
							if ("NOTSET".equals(finalExt_location_rec_sessions1)) {
								String primaryLocation1 = PMPUtils.getExternalRecSessionLocation();
								if ("NOTSET".equals(primaryLocation1)) {
									PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.externalRecordedSessionLocation,
											I18NUserUtil.getMsg("java.PciReportUtil.Recorded_sessions_location_primary_not_set"));
								}
							} else {
								String prevLocation1 = PMPUtils.getExternalRecSessionLocation();
								PMPUtils.setExternalRecSessionLocation(finalExt_location_rec_sessions1);

								if (!ClientUtil.isDemo) {
									DiagnosticToolUtils.runUpdateTaskInNewThread();
								}
								// This inner doThisForAllOrg runs inside each iteration of the
								// outer one, sending the location change notification for all
								// organizations each time.
								OrganizationUtil.doThisForAllOrg(var -> {
									PushNotificationUtil.defaultLocationChange();
									return null;
								});
								// The replace collapses doubled backslashes in the audit text back
								// to single ones.
								PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.externalRecordedSessionLocation,
										I18NUserUtil.getMsg("java.PciReportUtil.Recorded_sessions_location_primary_set", new String[] {prevLocation1, finalExt_location_rec_sessions1}).replace("\\\\", "\\"));
							}
							return null;
						});
						// The primary export thread starts only in this MSP branch, and only if
						// every organization had the default location beforehand; its reference is
						// kept in RecordingAutoLogonUtil.primaryLocationThread.
						if (doesAllOrgsHaveDefaultPrimary) {
							Thread thread = new Thread(new ExportRecSessionsPrimary());
							thread.start();
							RecordingAutoLogonUtil.primaryLocationThread = thread;
						}
					}
					else {
						// Outside the MSP case the same NOTSET and set rules run once for the
						// current context, and no export thread is started.
						if ("NOTSET".equals(ext_location_rec_sessions)) {
							String primaryLocation = PMPUtils.getExternalRecSessionLocation();
							if ("NOTSET".equals(primaryLocation)) {
								PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.externalRecordedSessionLocation,
										I18NUserUtil.getMsg("java.PciReportUtil.Recorded_sessions_location_primary_not_set"));
							}
						}
						else {
							String prevLocation = PMPUtils.getExternalRecSessionLocation();
							PMPUtils.setExternalRecSessionLocation(ext_location_rec_sessions);

							if (!ClientUtil.isDemo) {
								DiagnosticToolUtils.runUpdateTaskInNewThread();
							}
							PushNotificationUtil.defaultLocationChange();
							PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.externalRecordedSessionLocation,
									I18NUserUtil.getMsg("java.PciReportUtil.Recorded_sessions_location_primary_set", new String[] {prevLocation, ext_location_rec_sessions}).replace("\\\\", "\\"));
						}
					}
				}
				catch (Exception e) {
					msg = I18NUserUtil.getMsg("java.AutoLogonHelperUtil.SessionRecording_External_Location_Failure_Message");
				}
				try {
					// Blank becomes NOTSET; unlike the primary location, a value equal to the
					// default folder is not converted here but is kept from being stored by the
					// check below.
					if (backup_ext_location_rec_sessions == null || backup_ext_location_rec_sessions.trim().isEmpty()) {
						backup_ext_location_rec_sessions = "NOTSET";
					}
					else {
						if (backup_ext_location_rec_sessions.endsWith("\\") || backup_ext_location_rec_sessions.endsWith("/")) {
							backup_ext_location_rec_sessions = backup_ext_location_rec_sessions.substring(0,
								backup_ext_location_rec_sessions.length() - 1);
						}
						backup_ext_location_rec_sessions.replace("\\", "\\\\");
					}
					// Read after the primary step above, so the comparison uses the primary
					// location as just saved.
					final String primaryLocation = PMPUtils.getExternalRecSessionLocation();
					final String defaultLocation = PMPUtils.getDefaultRecSessFolder();
					boolean doesAllOrgsHaveDefaultSecondary = RecordingAutoLogonUtil.doesAllOrgsHaveDefaultLocation(false);
					if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread() && do_not_allow_storage_update_in_client != null && "true".equals(do_not_allow_storage_update_in_client)) {
						final String finalBackup_ext_location_rec_sessions1 = backup_ext_location_rec_sessions;
						OrganizationUtil.doThisForAllOrg(varArgs->{
							String prevLocation1 = PMPUtils.getBackupExternalRecSessionLocation();
							// The backup location is stored only when it differs, ignoring case
							// and surrounding spaces, from both the primary location and the
							// default folder; the audit entry below is written either way.
							if (!finalBackup_ext_location_rec_sessions1.trim().equalsIgnoreCase(primaryLocation.trim()) &&
							!finalBackup_ext_location_rec_sessions1.trim().equalsIgnoreCase(defaultLocation.trim())) {
								PMPUtils.setBackupExternalRecSessionLocation(finalBackup_ext_location_rec_sessions1);
							}
							if ("NOTSET".equals(finalBackup_ext_location_rec_sessions1)) {
								PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.externalRecordedSessionLocation,
										I18NUserUtil.getMsg("java.PciReportUtil.Recorded_sessions_location_secondary_not_set", new String[] {prevLocation1}));
							}
							else {
								PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.externalRecordedSessionLocation,
										I18NUserUtil.getMsg("java.PciReportUtil.Recorded_sessions_location_secondary_set", new String[]{prevLocation1, finalBackup_ext_location_rec_sessions1}).replace("\\\\", "\\"));
							}
							return null;
						});
						// The secondary export thread needs a primary location other than NOTSET
						// and every organization on the default secondary location beforehand; its
						// reference goes to RecordingAutoLogonUtil.secondaryLocationThread.
						if (!"NOTSET".equals(primaryLocation) && doesAllOrgsHaveDefaultSecondary) {
							Thread exportSecondaryThread = new Thread(new ExportRecSessionsSecondary());
							exportSecondaryThread.start();
							RecordingAutoLogonUtil.secondaryLocationThread = exportSecondaryThread;
						}
					}
					else {
						// Same store-and-audit rules as the MSP branch, applied once for the
						// current context without starting the secondary export thread.
						String prevLocation = PMPUtils.getBackupExternalRecSessionLocation();
						if (!backup_ext_location_rec_sessions.trim().equalsIgnoreCase(primaryLocation.trim()) &&
							!backup_ext_location_rec_sessions.trim().equalsIgnoreCase(defaultLocation.trim())) {
							PMPUtils.setBackupExternalRecSessionLocation(backup_ext_location_rec_sessions);
						}
						if ("NOTSET".equals(backup_ext_location_rec_sessions)) {
							PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.externalRecordedSessionLocation,
									I18NUserUtil.getMsg("java.PciReportUtil.Recorded_sessions_location_secondary_not_set", new String[] {prevLocation}));
						}
						else {
							PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.externalRecordedSessionLocation,
									I18NUserUtil.getMsg("java.PciReportUtil.Recorded_sessions_location_secondary_set", new String[] {prevLocation, backup_ext_location_rec_sessions}).replace("\\\\", "\\"));
						}
					}
				}
				catch (Exception e) {
					msg = I18NUserUtil.getMsg("java.AutoLogonHelperUtil.SessionRecording_Backup_Location_Failure_Message");
				}
	        }
		}
		catch (Exception e) {
			// Any failure outside the inner try blocks replaces the message with the general
			// failure text; each inner failure sets its own message, and the last failure to occur
			// is the one returned.
			msg = I18NUserUtil.getMsg("java.AutoLogonHelperUtil.SessionRecording_Failure_Message");
    }
		return msg;
	}

    /**
     * Sets one string column of an account's Ptrx_Account row; a null account ID or value, or a
     * missing account, leaves everything unchanged. The four wrappers below differ only in the
     * column they pass.
     */
    public static void setRecording(Long accId, String column, String value) throws Exception {
        if (accId != null && value != null) {
            Criteria crit = new Criteria(new Column("Ptrx_Account", "ACCOUNTID"), accId, 0);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Account", crit);
            if (dataObj.containsTable("Ptrx_Account")) {
                Row row = dataObj.getFirstRow("Ptrx_Account");
                row.set(column, value);
                dataObj.updateRow(row);
                PersistenceHandler.update(dataObj);
            }
        }
    }

    public static void setRDPRecording(Long accId, String value) throws Exception {
    	setRecording(accId, "RECORDRDPSESSION", value);
    }

    public static void setCLIRecording(Long accId, String value) throws Exception {
    	setRecording(accId, "RECORDCLISESSION", value);
    }

    public static void setWebSessionRecording(Long accId, String value) throws Exception {

		setRecording(accId, "WEB_SESSION_RECORDING", value);
		
	}

	public static void setProxyRecording(Long accId, String value) throws Exception {

		setRecording(accId, "HTTPS_GATEWAY_RECORDING", value);
		
	}

    /**
     * For each resource, applies every non-null recording flag to all its accounts and writes two
     * resource audit entries per account: accountModified, then the flag-specific type and reason.
     * RDP applies only if the resource type offers Windows Remote Desktop, CLI only if it offers
     * Telnet, SSH or SQL; web and gateway recording apply to any resource type with at least one
     * helper. A null flag leaves that setting unchanged.
     */
    public static void setRecordingFromResourceList(
			Object [] resId, HttpServletRequest request, String userName, String ipaddress, String rdp,
			String rdpType, String rdpAuditReason, String cli, String cliType, String cliAuditReason,
            String web_session_recording, String wsrType, String wsrAuditReason, String https_gateway_recording, String proxyType, String proxyAuditReason) throws Exception {
        ArrayList accIds;
        for (Object element : resId) {
            // String concatenation accepts IDs given as String or Long objects alike.
            Long resourceId = new Long("" + element);
            String resourceName = PersistenceHandler.getResourceName(resourceId);
            String osType = PersistenceHandler.getOSType(resourceId);
            ArrayList autoLogonHelper = PMPUtils.getAutoLogonHelper("" + osType, request);
            // Resource types with no helpers are skipped entirely, including web and gateway
            // recording.
            if (autoLogonHelper != null && autoLogonHelper.size() > 0) {
                if (autoLogonHelper.indexOf("Windows Remote Desktop") != -1 && rdp != null) {

                    // The account list is fetched again for each flag that applies.
                    accIds = PersistenceHandler.getAccountId(resourceId.longValue());
                    int accLength = accIds.size();

                    for (int j = 0; j < accLength; j++) {
						Long accId = (Long) accIds.get(j);
						String account = PMPUtils.getAccountName(accId);
                        setRDPRecording(accId, rdp);
                        PersistenceHandler.resourceAudit(resourceName, account, userName, ipaddress,
                                AuditConstants.accountModified);
                        PersistenceHandler.resourceAudit(resourceName, account, userName, ipaddress, rdpType,
                                rdpAuditReason);
                    }
                }
                if ((autoLogonHelper.indexOf("Telnet") != -1 || autoLogonHelper.indexOf("SSH") != -1
                        || autoLogonHelper.indexOf("SQL") != -1) && cli != null) {
                    accIds = PersistenceHandler.getAccountId(resourceId.longValue());
                    int accLength = accIds.size();

                    for (int j = 0; j < accLength; j++) {
						Long accId = (Long) accIds.get(j);
						String account = PMPUtils.getAccountName(accId);
                        setCLIRecording(accId, cli);
                        PersistenceHandler.resourceAudit(resourceName, account, userName, ipaddress,
                                AuditConstants.accountModified);
                        PersistenceHandler.resourceAudit(resourceName, account, userName, ipaddress, cliType,
                                cliAuditReason);
                    }

                }
                if (web_session_recording != null) {

                    accIds = PersistenceHandler.getAccountId(resourceId.longValue());
                    int accLength = accIds.size();

                    for (int j = 0; j < accLength; j++) {
						Long accId = (Long) accIds.get(j);
						String account = PMPUtils.getAccountName(accId);
                        setWebSessionRecording(accId, web_session_recording);
                        PersistenceHandler.resourceAudit(resourceName, account, userName, ipaddress,
                                AuditConstants.accountModified);
                        PersistenceHandler.resourceAudit(resourceName, account, userName, ipaddress, wsrType,
                                wsrAuditReason);
                    }

                }
                if (https_gateway_recording != null) {
                    accIds = PersistenceHandler.getAccountId(resourceId.longValue());
                    int accLength = accIds.size();

                    for (int j = 0; j < accLength; j++) {
                        Long accId = (Long) accIds.get(j);
                        String account = PMPUtils.getAccountName(accId);
                        setProxyRecording(accId, https_gateway_recording);
                        PersistenceHandler.resourceAudit(resourceName, account, userName, ipaddress,
                                AuditConstants.accountModified);
                        PersistenceHandler.resourceAudit(resourceName, account, userName, ipaddress, proxyType,
                                proxyAuditReason);
                    }
                }
            }
        }
    }

    /**
     * Account-level form of setRecordingFromResourceList: each account's resource is looked up to
     * decide which flags apply, and the same two audit entries are written for each changed flag.
     */
    public static void setRecordingFromAccountList(
			Object [] accId, HttpServletRequest request, String userName, String ipaddress, String rdp,
            String rdpType, String rdpAuditReason, String cli, String cliType, String cliAuditReason,
            String web_session_recording, String wsrType, String wsrAuditReason, String https_gateway_recording, String proxyType, String proxyAuditReason) throws Exception {
        Long resourceId = null;
        for (Object element : accId) {
            Long accountId = new Long("" + element);
          String account = PMPUtils.getAccountName(accountId);
          // The resource, and through it the resource type and its helpers, is resolved per
          // account, so accounts of different resources in one request are judged separately.
          resourceId = PMPNotificationUtils.getResourceId(accountId);
          String resourceName = PersistenceHandler.getResourceName(resourceId);
          String osType = PersistenceHandler.getOSType(resourceId);
          ArrayList autoLogonHelper = PMPUtils.getAutoLogonHelper("" + osType, request);
          if (autoLogonHelper != null && autoLogonHelper.size() > 0) {
            if (autoLogonHelper.indexOf("Windows Remote Desktop") != -1 &&
                rdp != null) {
              setRDPRecording(accountId, rdp);
              PersistenceHandler.resourceAudit(resourceName, account, userName, ipaddress,
                  AuditConstants.accountModified);
              PersistenceHandler.resourceAudit(resourceName, account, userName, ipaddress, rdpType,
                  rdpAuditReason);
            }
            if ((autoLogonHelper.indexOf("Telnet") != -1 ||
                autoLogonHelper.indexOf("SSH") != -1 ||
                autoLogonHelper.indexOf("SQL") != -1) &&
                cli != null) {
              setCLIRecording(accountId, cli);
              PersistenceHandler.resourceAudit(resourceName, account, userName, ipaddress,
                  AuditConstants.accountModified);
              PersistenceHandler.resourceAudit(resourceName, account, userName, ipaddress, cliType,
                  cliAuditReason);
            }
            if (web_session_recording != null) {
              setWebSessionRecording(accountId, web_session_recording);
              PersistenceHandler.resourceAudit(resourceName, account, userName, ipaddress,
                  AuditConstants.accountModified);
              PersistenceHandler.resourceAudit(resourceName, account, userName, ipaddress, wsrType,
                  wsrAuditReason);
            }
            if (https_gateway_recording != null) {
              setProxyRecording(accountId, https_gateway_recording);
              PersistenceHandler.resourceAudit(resourceName, account, userName, ipaddress,
                  AuditConstants.accountModified);
              PersistenceHandler.resourceAudit(resourceName, account, userName, ipaddress, proxyType,
                  proxyAuditReason);
            }

          }
        }

    }
    
    /**
     * Resolves each group to its resources and delegates to setRecordingFromResourceList. For a
     * group with no direct resources, account IDs come from PMPNotificationUtils.getCriGrpAccIds
     * with the current user as owner and go to setRecordingFromAccountList.
     */
    public static void setRecordingFromGroupList( String[] groupId,
			HttpServletRequest request, String userName, String ipaddress, String rdp,
			String rdpType, String rdpAuditReason, String cli, String cliType,
            String cliAuditReason, String web_session_recording, String wsrType, String wsrAuditReason, String https_gateway_recording, String proxyType, String proxyAuditReason) throws Exception {
        for (String element : groupId) {
            // Group IDs must be numeric; Long parsing throws NumberFormatException otherwise.
            Long grpId = new Long(element);
            ArrayList<String> resourceIds = PMPUtils.getResourceIds(grpId);
            if (!resourceIds.isEmpty()) {
                Object[] resourceIdsArr = resourceIds.toArray();
                setRecordingFromResourceList(resourceIdsArr, request, userName, ipaddress, rdp, rdpType,
						rdpAuditReason, cli, cliType, cliAuditReason, web_session_recording, wsrType,
                        wsrAuditReason, https_gateway_recording, proxyType, proxyAuditReason);
            }
            else {
				long ownerId = PersistenceHandler.getUserId(userName);
				ArrayList accountIds = PMPNotificationUtils.getCriGrpAccIds(Long.valueOf(ownerId), Long.valueOf(element));
				setRecordingFromAccountList(accountIds.toArray(), request, userName, ipaddress, rdp, rdpType, rdpAuditReason, cli, cliType, cliAuditReason, web_session_recording, wsrType,
                        wsrAuditReason, https_gateway_recording, proxyType, proxyAuditReason);
            }
        }
    }
    
    /**
     * Sets the bookmarklet AUTOSUBMIT value on the requested resources, or on the resources of the
     * requested groups when no resource IDs are given, and always returns the success message.
     * With neither parameter nothing changes.
     */
    public static String enableBookmarkletAutoSubmit(
    		HttpServletRequest request) throws Exception{
    	String autosubmit = request.getParameter("AUTOSUBMIT");
		String userName = PasstrixliteUtil.getUserName(request);
		String ipaddress = ClientUtil.getRemoteHost(request);
		String[] resId = AuthorizationUtil.getParameterValues(request, "RESOURCEID");
		String[] groupId = AuthorizationUtil.getParameterValues(request, "GROUPID");
		String msg = I18NUserUtil.getMsg("java.AutoLogonHelperUtil.PMPBookmarklet_Success_Message");
		String auditReason = I18NUserUtil.getMsg("java.AutoLogonHelperUtil.Auto_Submit_Bookmarklet_Disabled_Reason");
		String type = AuditConstants.autoSubmitBookmarkletDisabled;
		if ("true".equals(autosubmit)) {
			auditReason = I18NUserUtil.getMsg("java.AutoLogonHelperUtil.Auto_Submit_Bookmarklet_Enabled_Reason");
			type = AuditConstants.autoSubmitBookmarkletEnabled;
		}
		if (resId != null) {
			setAutoSubmitFromResourceList(resId, request, userName, ipaddress, autosubmit, type, auditReason);
		}
		else if (groupId != null) {
			setAutoSubmitFromGroupList(groupId, request, userName, ipaddress, autosubmit, type, auditReason);
		}
	return msg;
    }
    
    /**
     * Writes AUTOSUBMIT on a resource and returns true only when the resource exists and has a
     * non-empty RESOURCEURL; resources without a URL, null arguments and missing rows give false
     * and are not written. Callers audit only on true.
     */
    public static boolean setAutoSubmit(Long resId, String value) throws Exception {
		if (resId != null && value != null) {
			Criteria crit = new Criteria(new Column("Ptrx_Resource", "RESOURCEID"), resId, 0);
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Resource", crit);
			if (dataObj.containsTable("Ptrx_Resource")) {
				Row row = dataObj.getFirstRow("Ptrx_Resource");
				String resourceUrl = (String) row.get("RESOURCEURL");
				if (resourceUrl == null || "".equals(resourceUrl)) {
					return false;
				}
				row.set("AUTOSUBMIT", value);
				dataObj.updateRow(row);
				PersistenceHandler.update(dataObj);
				return true;
			}
		}
		return false;
	}

    /**
     * Each resource whose AUTOSUBMIT was actually written gets two audits, resourceModified and
     * then the enabled or disabled type; a null autosubmit writes and audits nothing.
     */
    public static void setAutoSubmitFromResourceList(Object [] resId, HttpServletRequest request, String userName, String ipaddress,
			String autosubmit, String type, String auditReason) throws Exception {
		for (Object element : resId) {
			Long resourceId = new Long(element.toString());
			String resourceName = PersistenceHandler.getResourceName(resourceId);
			if (autosubmit != null && setAutoSubmit(resourceId, autosubmit)) {
				PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipaddress,
						AuditConstants.resourceModified);
				PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"),
						userName, ipaddress, type, auditReason);
			}
		}
	}

    /**
     * For groups that PersistenceHandler.isCriteriaGroup recognises, the IDs come from
     * getCriGrpAccIds with the flag true and are passed on as resource IDs; for other groups the
     * group's resources are used. Each group is processed on its own.
     */
    public static void setAutoSubmitFromGroupList(String[] groupId, HttpServletRequest request, String userName, String ipaddress,
													String autosubmit, String type, String auditReason) throws Exception {
		ArrayList<Object> resourceIds = new ArrayList<>();
		Long userId = PersistenceHandler.getUserId(userName);
		for (String element : groupId) {
			Long grpId = new Long(element);
			boolean isCriteriaGroup = PersistenceHandler.isCriteriaGroup(grpId);
			if (isCriteriaGroup) {
				resourceIds = PMPNotificationUtils.getCriGrpAccIds(userId, grpId, true);
			}
			else {
				resourceIds = PMPUtils.getResourceIds(grpId);
			}

			Object[] resourceIdsArr = resourceIds.toArray();
			setAutoSubmitFromResourceList(resourceIdsArr, request, userName, ipaddress, autosubmit, type, auditReason);
		}
	}

    /**
     * Removes the first and last characters when the name contains a double quote anywhere and is
     * longer than two characters; for example a quoted "NAME", six characters with its quotes,
     * becomes NAME, while a plain NAME is returned as is.
     */
    public static String getTrimmedColumnName(String colName) {
        if(colName != null) {
            int len = colName.length();
            if(colName.indexOf("\"") != -1 && len>2) {
                colName = colName.substring(1,len-1);
            }
        }
        return colName;
    }

    /**
     * Checks only the given user's home tab preference through getUserPreferredView; viewName must
     * not be null, since equals is called on it.
     */
    public static boolean isMyPasswordsDefaultForAllUsers(Long userId, String viewName) throws Exception {
        boolean isMyPasswordsDefaultForAllUsers = false;
        String userPreferredView = getUserPreferredView("HOMETABVIEW", userId);
        // True when the user's preferred home tab view is the given view.
        if(viewName.equals(userPreferredView)) {
            isMyPasswordsDefaultForAllUsers = true;
        }
        return isMyPasswordsDefaultForAllUsers;
    }

       /**
        * Clears HOMETABVIEW to null in one UPDATE for every preference row set to
        * PasswordDashBoard or UserDashBoard; isTabViewDefault then treats a null home tab as using
        * the default for the views it lists.
        */
       public static void removeDashbrdViewForUsers() throws Exception {
        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_TabPreference");
        Column column = new Column("Ptrx_TabPreference", "HOMETABVIEW");
        Criteria crit = new Criteria(column, "PasswordDashBoard", 0);
        crit = crit.or(new Criteria(column, "UserDashBoard", 0));
        query.setCriteria(crit);
        query.setUpdateColumn("HOMETABVIEW", null);
        PersistenceHandler.persistence.update(query);
    }
       
       
       /**
        * Looks up the AUDITID of a recorded session by its NUMERICID in the table named by
        * MSPUtil.getRecordedSessionTableName; null when numericId is null or nothing matches.
        */
       public static Long getAuditId(String numericId) throws Exception {
           Long auditId = null;
           if(numericId != null) {
        	   String recSessionTableName = MSPUtil.getRecordedSessionTableName();
               Criteria crit = new Criteria(new Column(recSessionTableName, "NUMERICID"), numericId, 0);
               DataObject dataObj = PersistenceHandler.getObjects(recSessionTableName, crit);
               if(dataObj.containsTable(recSessionTableName)) {
                   auditId = (Long) dataObj.getFirstValue(recSessionTableName, "AUDITID");
               }
           }
           return auditId;
       }
       
       /**
        * Copies resource name, login name, operator and last access time of an audit row into
        * Properties, the time as epoch milliseconds in a string. A missing audit row gives empty
        * Properties. All four columns must be non-null, since Properties rejects null values and
        * the time is read through getTime.
        */
       public static Properties getAuditValues(Long auditId) throws Exception {
    		Properties props = new Properties();
    		String tableName = MSPUtil.getAuditTableName();
    		DataObject dataObj = PersistenceHandler.getObjects(tableName, "AUDITID", auditId);
    		if (dataObj.containsTable(tableName)) {
    			Row row = dataObj.getFirstRow(tableName);
    			String resourceName = (String) row.get("RESOURCENAME");
    			String loginName = (String) row.get("LOGINNAME");
    			String operatedBy = (String) row.get("OPERATEDBY");
    			Timestamp lastAccessedTime = (Timestamp) row.get("LASTACCESSEDTIME");
    			props.setProperty("RESOURCENAME", resourceName);
    			props.setProperty("LOGINNAME", loginName);
    			props.setProperty("OPERATEDBY", operatedBy);
    			props.setProperty("LASTACCESSEDTIME", "" + lastAccessedTime.getTime());
    		}
    		return props;
    	}
       
       /**
        * Deletes every Ptrx_SuperAdmin row for the user; nothing is written when none exists.
        */
       public static void deleteSuperAdminRow(Long userId) throws Exception {
           Criteria criteria = new Criteria(new Column("Ptrx_SuperAdmin", "USERID"), userId, 0);
           DataObject dataObj = PersistenceHandler.getObjects("Ptrx_SuperAdmin", criteria);
           if (dataObj.containsTable("Ptrx_SuperAdmin")) {
               dataObj.deleteRows("Ptrx_SuperAdmin", (Criteria) null);
               PersistenceHandler.update(dataObj);
           }
       }
       
       /**
        * Returns the SYNCTYPE of the resource type, or null when osId matches no row.
        */
       public static String getSyncType(Long osId) throws Exception {
           String syncType = null;
           Criteria crit = new Criteria(new Column("Ptrx_ResourceSystem", "OSID"), osId, 0);
           DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", crit);
           if(dataObj.containsTable("Ptrx_ResourceSystem")) {
               syncType = (String) dataObj.getFirstValue("Ptrx_ResourceSystem", "SYNCTYPE");
           }
           return syncType;
       }
       
       /**
        * Removes every helper mapping of the resource type; a null osId does nothing. The
        * osIconMap cache built at class load keeps its entries.
        */
       public static void deleteAutoLogonHelpers(Long osId) throws Exception {
           if(osId != null) {
               Criteria crit = new Criteria(new Column("Ptrx_ResTypeAutoLogon", "OSID"), osId, 0);
               DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResTypeAutoLogon", crit);
               if (dataObj.containsTable("Ptrx_ResTypeAutoLogon")) {
                   dataObj.deleteRows("Ptrx_ResTypeAutoLogon", crit);
                   PersistenceHandler.update(dataObj);
               }
           }
       }
        
        /**
         * Removes every Ptrx_RouterPwdReset row for the resource type; a null osId does nothing.
         */
        public static void deleteRouterScript(Long osId) throws Exception {
            if(osId != null) {
                Criteria crit = new Criteria(new Column("Ptrx_RouterPwdReset", "OSID"), osId, 0);
                DataObject dataObj = PersistenceHandler.getObjects("Ptrx_RouterPwdReset",crit);
                if(dataObj.containsTable("Ptrx_RouterPwdReset")) {
                    dataObj.deleteRows("Ptrx_RouterPwdReset",crit);
                    PersistenceHandler.update(dataObj);
                }
            }
        }
       
       /**
        * Returns helper name to helper ID for every Ptrx_AutoLogonHelper row, or null rather than
        * an empty map when the query returns nothing; a repeated name keeps the last ID read.
        */
       public static Map<String, Long> getAutoLogonHelperIds() throws DataAccessException {

            SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_AutoLogonHelper"));
            query.addSelectColumn(Column.getColumn("Ptrx_AutoLogonHelper", "HELPERID"));
            query.addSelectColumn(Column.getColumn("Ptrx_AutoLogonHelper", "HELPERNAME"));
            DataObject dobj = PersistenceHandler.persistence.get(query);
            if(!dobj.isEmpty()) {
                Map<String, Long> returnMap = new HashMap<>(dobj.size("Ptrx_AutoLogonHelper"));
                Iterator<Row> itr = dobj.getRows("Ptrx_AutoLogonHelper");
                while(itr.hasNext()){
                    Row rw = itr.next();
                    returnMap.put( (String) rw.get("HELPERNAME"), (Long) rw.get("HELPERID"));
                }
                return returnMap;
            }
            return null;
       }

	/**
	 * Sends the IMPORT_FILE part of a multipart request to remotePath through an open web SSH
	 * terminal session, audits the outcome against the given resource and account, and returns
	 * JSON with status and a localized reason. The session is found in the HTTP session map by
	 * WEB_SESSION_ID; without a matching session the transfer counts as failed and is audited as
	 * such.
	 */
	public static JSONObject sshFileTransfer(HttpServletRequest request) throws IOException, Exception {
		JSONObject jsonResult = new JSONObject();
		InputStream fileStream = null;
		String reason = "";
		boolean status = false;
		String loginUser = PasstrixliteUtil.getUserName(request);
		String ipAddress = ClientUtil.getRemoteHost(request);
		
		if (request.getAttribute("MULTIPART_FORM_REQUEST") != null) {
			// If several parts are named IMPORT_FILE, the last one is used.
			ArrayList<UploadedFileItem> filesList = (ArrayList<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST");
			for(UploadedFileItem uploadedFileItem : filesList){
				File tempFile = uploadedFileItem.getUploadedFile();
				String fieldName = uploadedFileItem.getFieldName();
				if ("IMPORT_FILE".equals(fieldName)) {
					fileStream = new FileInputStream(tempFile);
				}
			}
		}
		// The default limit is 100 MB, 104,857,600 bytes. A system property from 1 to 5 raises it
		// to that many gigabytes, for example 2 gives 2,147,483,648 bytes; values outside that
		// range keep the default, and a non-numeric value throws NumberFormatException.
		long fileSizeForSCP = 100*1024*1024L;
		if( PasstrixliteUtil.getSystemProperty("ssh.oldterminal.filetransferlimit.ingigabytes")!=null ){
			long fileSizeFromSystemProperty = Long.parseLong( PasstrixliteUtil.getSystemProperty("ssh.oldterminal.filetransferlimit.ingigabytes") );
			if( fileSizeFromSystemProperty >=1 && fileSizeFromSystemProperty <=5 ) fileSizeForSCP = 1024*1024*1024L*fileSizeFromSystemProperty;
		}
		if (fileStream != null) {
			// The size is taken from available() on the file stream and compared with the limit;
			// an oversize file returns status false without any audit entry.
			byte[] totalbyte = new byte[fileStream.available()];
			if (totalbyte.length > fileSizeForSCP) {
				reason = I18NUserUtil.getMsg("jsp.scp.file.size.failed_100mb");		
				jsonResult.put("status",status);
				jsonResult.put("reason", reason);
				return jsonResult;
			}
		}
		String remotePath = request.getParameter("path");
		String fileName = request.getParameter("fileName");
		String account = request.getParameter("account");
		String resource = request.getParameter("resource");
		HashMap sessionMap = (HashMap) PasstrixliteUtil.getSessionCollectionTypeAttribute(request,
				"com.sshtools.terminal.web.WebSession");
		String sessionId = request.getParameter("WEB_SESSION_ID");
		WebTerminalController.DefaultWebSession session = null;
		// A missing session map, session ID or map entry leaves session null, so status stays
		// false.
		if (sessionMap != null && sessionId != null && sessionMap.containsKey(sessionId)) {
			session = (WebTerminalController.DefaultWebSession) sessionMap.get(sessionId);
		}
		if (session != null) {
			status = session.transferFile(remotePath, fileName, fileStream);
		}
		// Both outcomes write a fileTransfer resource audit entry whose message names the file and
		// the remote path.
		if(status) {
			reason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),
					"jsp.scp.file.transferfile.success",new String [] {fileName, remotePath });		
				PersistenceHandler.resourceAudit(resource,account,loginUser, ipAddress,
					AuditConstants.fileTransfer, reason);
		}else {
			reason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),
					"jsp.scp.file.transferfile.fail",new String [] {fileName, remotePath });		
				PersistenceHandler.resourceAudit(resource,account,loginUser, ipAddress,
					AuditConstants.fileTransfer, reason);
		}
		jsonResult.put("status",status);
		jsonResult.put("reason", reason);
		return jsonResult;
	}

	/**
	 * Reads ISSPARKSSH of the recorded session with the given audit ID; false when no recorded
	 * session matches.
	 */
	public static boolean isSparkSSH(String auditId) throws Exception {
		boolean isSparkSSH = false;
		String recordedSessionTableName = MSPUtil.getRecordedSessionTableName();
		Criteria crit = new Criteria(new Column(recordedSessionTableName, "AUDITID"), auditId, 0);
		DataObject dataObj = PersistenceHandler.getObjects(recordedSessionTableName, crit);
		if (dataObj.containsTable(recordedSessionTableName)) {
			isSparkSSH = (Boolean) dataObj.getFirstValue(recordedSessionTableName, "ISSPARKSSH");
		}
		return isSparkSSH;
	}

	/**
	 * Returns the TYPE of the recorded session with that audit ID, or "" when none matches or the
	 * lookup fails, which is logged at SEVERE.
	 */
	public static String getType(String auditId) {
		String type = "";
		try {
			String recordedSessionTableName = MSPUtil.getRecordedSessionTableName();
			Criteria crit = new Criteria(new Column(recordedSessionTableName, "AUDITID"), auditId, 0);
			DataObject dataObj = PersistenceHandler.getObjects(recordedSessionTableName, crit);
			if (dataObj.containsTable(recordedSessionTableName)) {
				type = (String) dataObj.getFirstValue(recordedSessionTableName, "TYPE");
			}
		} catch (Exception e) {
			log.log(Level.SEVERE,e.getMessage(), e);
		}
		return type;
	}

	/**
	 * Returns the OPERATINGSYSTEM names of resource types mapped to any of the named helpers, read
	 * from the Ptrx_ResourceSystem rows of the joined result. A query failure is logged at SEVERE
	 * and yields an empty list.
	 */
	public static List<String> getSupportedResTypeList(String[] helperNames){
		List<String> resTypeList = new ArrayList<>();
		SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResourceSystem"));
		query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OSID"));
		query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM"));
		query.addSelectColumn(Column.getColumn("Ptrx_AutoLogonHelper", "HELPERID"));
		query.addSelectColumn(Column.getColumn("Ptrx_ResTypeAutoLogon", "OSID"));
		query.addSelectColumn(Column.getColumn("Ptrx_ResTypeAutoLogon", "HELPERID"));
		query.addJoin(new Join("Ptrx_ResourceSystem", "Ptrx_ResTypeAutoLogon",
				new String[]{"OSID"}, new String[]{"OSID"}, 2));
		query.addJoin(new Join("Ptrx_ResTypeAutoLogon", "Ptrx_AutoLogonHelper",
				new String[]{"HELPERID"}, new String[]{"HELPERID"}, 2));
		query.setCriteria(new Criteria(Column.getColumn("Ptrx_AutoLogonHelper", "HELPERNAME"), helperNames, 8));
		try {
			DataObject helperDObj = PersistenceHandler.persistence.get(query);
			Iterator<Row> iterator = helperDObj.getRows("Ptrx_ResourceSystem");
			while (iterator.hasNext()) {
				Row helperRow = iterator.next();
				resTypeList.add(helperRow.getString("OPERATINGSYSTEM"));
			}
		} catch (Exception exception) {
			log.log(Level.SEVERE, exception.getMessage(), exception);
		}
		return resTypeList;
	}

	/**
	 * Builds a PTRX_OSTYPE IN filter from resource type names, escaping each; PostgreSQL gets the
	 * quoted column. An empty array returns "". Example: the single name linux gives PTRX_OSTYPE
	 * IN ('linux' ).
	 */
	public static String getOSTypeNamesCriteria(String [] osNames){
		if(osNames.length == 0){
			return "";
		}
		String osTypeCriteria = "";
		if (PersistenceHandler.isPGSQL) {
			osTypeCriteria = "\"PTRX_OSTYPE\" IN (";
		} else {
			osTypeCriteria = "PTRX_OSTYPE IN (";
		}
		for(int i=0; i<osNames.length; i++){
			if( i!= 0 ){
				osTypeCriteria = osTypeCriteria + ",";
			}
			osTypeCriteria = osTypeCriteria + "'" + ClientUtil.checkAndEscapeSQLValueString(osNames[i]) + "'";
		}
		osTypeCriteria = osTypeCriteria + " )";
		return osTypeCriteria;
	}

	/**
	 * Criteria form of getOSTypeNamesCriteria on the derived table's PTRX_OSTYPE column; returns
	 * null for an empty array, which getOSTypeCriteriaForViewTemp uses to choose its DUMMY_COL
	 * fallback.
	 */
	public static Criteria getOSTypeNamesCriteriaTemp(String derivedTableName, String [] osNames){
		if(osNames.length == 0){
			return null;
		}
		return new Criteria(Column.getColumn(derivedTableName,"PTRX_OSTYPE"),
				Arrays.stream(osNames).map(ClientUtil::checkAndEscapeSQLValueString).toArray(), 8);
	}
	
	/**
	 * True when the resource's type is mapped to the named helper, found by joining the mappings
	 * to the resource's type membership and to the helper name; false when it is not, or on any
	 * error, which is logged at INFO.
	 */
	public static Boolean isAutoLogonInResource(String helperName,long resid) {
	    try{
	        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_ResTypeAutoLogon"));

	        queryImpl.addSelectColumn((new Column("Ptrx_ResTypeAutoLogon", "OSID")));
	        queryImpl.addSelectColumn((new Column("Ptrx_ResTypeAutoLogon", "HELPERID")));
	        queryImpl.addSelectColumn((new Column("Ptrx_ResourceSystemMembers", "OSID")));
	        queryImpl.addSelectColumn((new Column("Ptrx_ResourceSystemMembers", "RESOURCEID")));
	        queryImpl.addSelectColumn((new Column("Ptrx_AutoLogonHelper", "HELPERID")));
	        queryImpl.addSelectColumn((new Column("Ptrx_AutoLogonHelper", "HELPERNAME")));

	        queryImpl.addJoin(new Join("Ptrx_ResTypeAutoLogon", "Ptrx_ResourceSystemMembers",
		    		new String[]{"OSID"}, new String[]{"OSID"}, 1));
	        queryImpl.addJoin(new Join("Ptrx_ResTypeAutoLogon", "Ptrx_AutoLogonHelper",
		    		new String[]{"HELPERID"}, new String[]{"HELPERID"}, 1));

	        queryImpl.setCriteria(new Criteria(new Column("Ptrx_AutoLogonHelper", "HELPERNAME"),helperName,0).and(new Criteria(new Column("Ptrx_ResourceSystemMembers", "RESOURCEID"), resid, 0)));
	        DataObject autologonnames = PersistenceHandler.persistence.get(queryImpl);

	        Iterator iterator = autologonnames.getRows("Ptrx_ResTypeAutoLogon");
	        
				if (iterator.hasNext()) {
					return true;
				}
				else {
					return false;
				}
	    } catch (Exception e) {
			log.log(Level.INFO,e.getMessage(),e);
		}
	    return false;
	}
}
