package com.adventnet.passtrix.utils;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Util class to perform common activity while process with Help Desk requests.
 */
public class HelpDeskUtil {
	
	private static Logger log = Logger.getLogger(HelpDeskUtil.class.getName());
	
	public static Hashtable getHelpDeskAdvancedConfigDetails() throws Exception {
		Hashtable result = new Hashtable();
		try {
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskApps"));
			Column column = new Column("Ptrx_HelpDeskApps", "*");
			queryImpl.addSelectColumn(column);
			Criteria criteria = null;
			// Only the app row flagged ISCONF is read; if several rows carry the flag, the first
			// row returned wins.
			criteria = new Criteria(new Column("Ptrx_HelpDeskApps", "ISCONF"), Boolean.valueOf(true), 0);
			queryImpl.setCriteria(criteria);
			String temp = "";
			DataObject obj = PersistenceHandler.persistence.get(queryImpl);
			if(obj.containsTable("Ptrx_HelpDeskApps")) {
				Row r = obj.getFirstRow("Ptrx_HelpDeskApps");
				// Each text setting is stored as "" when its column is null, so callers always get
				// a String for these four keys.
				temp = (String) r.get("PMPHELPDESKCRITERIA");                        
				if(temp == null) {
					result.put("PMPHELPDESKCRITERIA","");
				}else {
					result.put("PMPHELPDESKCRITERIA",temp);
				}
				temp = (String) r.get("HELPDESKPMPCRITERIA");
				if(temp == null) {
					result.put("HELPDESKPMPCRITERIA","");
				}else {
					result.put("HELPDESKPMPCRITERIA",temp);
				}
				// The HELPDESKCRITERIA column is exposed under the key HELPDESKVALUECRITERIA, and
				// CHANGEIDSTATUS below under HELPDESKCHANGEIDSTATUS; callers must use the key
				// names, not the column names.
				temp = (String) r.get("HELPDESKCRITERIA");
				if(temp == null) {
					result.put("HELPDESKVALUECRITERIA","");
				}
				else {
					result.put("HELPDESKVALUECRITERIA",temp);
				}

				temp = (String) r.get("CHANGEIDSTATUS");
				if(temp == null) {
					result.put("HELPDESKCHANGEIDSTATUS","");
				}
				else {
					result.put("HELPDESKCHANGEIDSTATUS",temp);
				}
				// The flags are put as read, and Hashtable rejects a null value with
				// NullPointerException; the catch then returns the map holding only the keys put
				// so far.
				result.put("ISPMPHELPDESKCRITERIA",r.get("ISPMPHELPDESKCRITERIACONF"));
				result.put("ISHELPDESKPMPCRITERIACONF",r.get("ISHELPDESKPMPCRITERIACONF"));
				result.put("ISHELPDESKVALUECRITERIA",r.get("ISHELPDESKCRITERIACONF"));
				result.put("ISHELPDESKCHANGEIDSTATUS",r.get("ISCHANGEIDSTATUSCONF"));
			}
			return result;
		}
		catch(Exception ex) {                
			log.log(Level.FINEST,ex.getMessage(),ex);
			return result;
		}
	}

	/**
	 * This method is used to get the first column ID from the column list
         * of help desk app.
	 *
	 * @param Long appId help desk application id to get the columns
	 * @return columnId the first column id from the column list
	 */
	public static Long getHelpDeskFirstColumnId(Long appId) {
		try {
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskAppColumns"));
			Column column = new Column("Ptrx_HelpDeskAppColumns", "*");
			queryImpl.addSelectColumn(column);
			Criteria criteria = null;
			criteria = new Criteria(new Column("Ptrx_HelpDeskAppColumns", "APP_ID"),appId, 0);
			queryImpl.setCriteria(criteria);
			// Ascending sort on APPCOLUMN_ID makes "first column" mean the lowest column id of the
			// app.
			queryImpl.addSortColumn(new SortColumn(new Column("Ptrx_HelpDeskAppColumns", "APPCOLUMN_ID"), true));
			DataObject obj = PersistenceHandler.persistence.get(queryImpl);
			// null is returned both when the app has no columns and when the lookup fails.
			if(!obj.containsTable("Ptrx_HelpDeskAppColumns")) {
				return null;
			}
			Row r = obj.getFirstRow("Ptrx_HelpDeskAppColumns");
			return (Long) r.get("APPCOLUMN_ID");      
		}
		catch(Exception ex) {                
			log.log(Level.FINEST,ex.getMessage(),ex);
			return null;
		}
	}

	/**
	 * This method is used to get the name of the first column of help desk app.
	 *
	 * @param String appName help desk application name
	 * @return the name of the help desk app's first column
	 */
	public static String getHelpDeskAppColumnName(String appName) {
		try {
			Long appId = getHelpDeskAppId(appName);
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskAppColumns"));
			Column column = new Column("Ptrx_HelpDeskAppColumns", "*");
			queryImpl.addSelectColumn(column);
			Criteria criteria = null;
			criteria = new Criteria(new Column("Ptrx_HelpDeskAppColumns", "APP_ID"),appId, 0);
			queryImpl.setCriteria(criteria);
			// Same filter and ordering as getHelpDeskFirstColumnId, so this name belongs to the
			// column whose id that method returns.
			queryImpl.addSortColumn(new SortColumn(new Column("Ptrx_HelpDeskAppColumns", "APPCOLUMN_ID"), true));
			DataObject obj = PersistenceHandler.persistence.get(queryImpl);
			if(!obj.containsTable("Ptrx_HelpDeskAppColumns")) {
				return null;
			}
			Row r = obj.getFirstRow("Ptrx_HelpDeskAppColumns");
			return (String) r.get("COLUMN_NAME");      
		}
		catch(Exception ex) {                
			log.log(Level.FINEST,ex.getMessage(),ex);
			return null;
		}
	}

	/**
	 * This method is used to update default help desk criteria
	 *
	 * @param appName
	 * @return true/false returns the status of updating default criteria
	 */
	public static boolean updateHelpDeskDefaultCriteria(String appName,String changeStatus) {
		try {
			Long appId = getHelpDeskAppId(appName);
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCnCriteriaDetails"));
			Column column = new Column("Ptrx_HelpDeskCnCriteriaDetails", "*");
			queryImpl.addSelectColumn(column);
			Criteria criteria = null;
			criteria = new Criteria(new Column("Ptrx_HelpDeskCnCriteriaDetails", "APP_ID"),appId, 0);
			queryImpl.setCriteria(criteria);
			DataObject obj = PersistenceHandler.persistence.get(queryImpl);
			// Only the app's first criteria row is pointed at its status column; when the app has
			// no criteria row nothing is written and true is still returned.
			if(obj.containsTable("Ptrx_HelpDeskCnCriteriaDetails")) {
				Row r = obj.getFirstRow("Ptrx_HelpDeskCnCriteriaDetails");
				r.set("HELPDESK_COLUMN_ID",getHelpDeskStatusColumnId(appName));
				obj.updateRow(r);
			PersistenceHandler.persistence.update(obj);
			}
		return true;
		} catch(Exception e) {
			e.printStackTrace(); 
		}
		return false;
	}

	public static Long getHelpDeskRequesterColumnId(Long appId,String appName) throws Exception {
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskAppColumns"));
		Column column = new Column("Ptrx_HelpDeskAppColumns", "*");
		queryImpl.addSelectColumn(column);

		String temp = null;
		// appName must not be null, since several branches call equals on it. A name not listed
		// leaves temp null, so the column match is made against null.
		if(appName.equals("ServiceNow")) {
			temp = "sys_created_by";
		} else if("SDPOD".equals(appName)) {
			temp = "name@requester";                
		} if("SDPOP".equals(appName)) {
			temp = "name@requester";
		} else if(appName.equals("SDPMSP")) {
			temp = "name@requester";
		} else if(appName.equals("JiraServiceDesk")) {
			temp = "displayName@reporter";
		} else if(appName.equals("JiraOP")) {
			temp = "displayName@reporter";
		}
		else if ("BMC".equals(appName)) {
			temp = "requestedBy";
		}
		else if ("TopDesk".equals(appName)) {
			temp = "dynamicName@caller";
		}
		else if ("GLPI".equals(appName)) {
			temp = "users_id_recipient";
		}
		else if ("BMCHelix".equals(appName)) {
			temp = "Status";
		}
		else if ("SalesforceITSM".equals(appName)) {
			temp = "ContactEmail";
		}

		Criteria criteria = null;
		criteria = new Criteria(new Column("Ptrx_HelpDeskAppColumns", "APP_ID"),appId, 0);
		criteria = criteria.and(new Criteria(new Column("Ptrx_HelpDeskAppColumns", "COLUMN_NAME"),temp, 0));
		queryImpl.setCriteria(criteria);
		DataObject obj = PersistenceHandler.persistence.get(queryImpl);
		// The first row matching both the app and the column name supplies the id.
		Row r = obj.getFirstRow("Ptrx_HelpDeskAppColumns");
		Long columnId = (Long) r.get("APPCOLUMN_ID");
		return columnId;
	}

	public static Long getHelpDeskStatusColumnId(String appName) throws Exception {
		// Resolves the app id by name first, so this costs one query more than the two-argument
		// form.
		return getHelpDeskStatusColumnId(getHelpDeskAppId(appName),appName);
	}


	/**
	 * Get the appColumnId of the status column for the given help desk app.
         *
	 * @param Long appId help desk app id
         * @param String appName help desk app name
	 * @return Long the app column id of the status column
	 */
	public static Long getHelpDeskStatusColumnId(Long appId, String appName) throws Exception {
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskAppColumns"));
		Column column = new Column("Ptrx_HelpDeskAppColumns", "*");
		queryImpl.addSelectColumn(column);

		String temp = null;
		if(appName.equals("ServiceNow")) {
			temp = "state";
		} else if("SDPOD".equals(appName)) {
			temp = "internal_name@status";
		} else if("SDPOP".equals(appName)) {
			temp = "name@status";
                        // For SDPOP with change status enabled, the change status column replaces
                        // the request status column; this reads Ptrx_HelpDeskApps on every call.
                        if (appName.equals("SDPOP") && isChangeEnabledforApp(appName)) {
				temp = "PMP_SDP_CHANGE$_name@status";
			}
		} else if(appName.equals("SDPMSP")) {
			temp = "name@status";
		} else if(appName.equals("JiraServiceDesk")) {
			temp = "status@currentStatus";
		} else if(appName.equals("JiraOP")) {
			temp = "name@status";
		} else if ("BMC".equals(appName)) {
			temp = "status";
		} else if ("TopDesk".equals(appName)) {
			temp = "status";
		} else if ("GLPI".equals(appName)) {
			temp = "status";
		} else if ("BMCHelix".equals(appName)) {
			temp = "Status";
		}
		else if ("SalesforceITSM".equals(appName)) {
			temp = "Status";
		}
		Criteria criteria = null;
		criteria = new Criteria(new Column("Ptrx_HelpDeskAppColumns", "APP_ID"),appId, 0);
		criteria = criteria.and(new Criteria(new Column("Ptrx_HelpDeskAppColumns", "COLUMN_NAME"),temp, 0));
		queryImpl.setCriteria(criteria);
		DataObject obj = PersistenceHandler.persistence.get(queryImpl);
		Row r = obj.getFirstRow("Ptrx_HelpDeskAppColumns");
		Long columnId = (Long) r.get("APPCOLUMN_ID");
		return columnId;
	}

        public static boolean enableSDPOPChange(String appName,String status,boolean rdpStatus) throws DataAccessException {
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskApps"));
        Column column = new Column("Ptrx_HelpDeskApps", "*");
        queryImpl.addSelectColumn(column);
        Criteria criteria = null;
        criteria = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_NAME"),appName, 0);
        queryImpl.setCriteria(criteria);
        DataObject obj = PersistenceHandler.persistence.get(queryImpl);
        Row r = obj.getFirstRow("Ptrx_HelpDeskApps");
        // Only the exact string "true" sets the flag; any other value, including null or "TRUE",
        // clears it.
        if("true".equals(status)){
            r.set("ISCHANGEIDSTATUSCONF",true);
        }else{
            r.set("ISCHANGEIDSTATUSCONF",false);
        }
        r.set("IS_SENDRDPSESSION_ENABLED",rdpStatus);
        obj.updateRow(r);
        PersistenceHandler.persistence.update(obj);
        // Always true; a failed read or write surfaces as DataAccessException instead.
        return true;
    }
    
    public static boolean isChangeEnabledforApp(String appName) throws DataAccessException{
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskApps"));
        Column column = new Column("Ptrx_HelpDeskApps", "*");
        queryImpl.addSelectColumn(column);
        Criteria criteria = null;
        criteria = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_NAME"),appName, 0);
        queryImpl.setCriteria(criteria);
        DataObject obj = PersistenceHandler.persistence.get(queryImpl);
        Row r = obj.getFirstRow("Ptrx_HelpDeskApps");
        return r.getBoolean("ISCHANGEIDSTATUSCONF");
    }
    
    public static boolean isRDPRecordEnabledforApp(String appName) throws DataAccessException{
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskApps"));
        Column column = new Column("Ptrx_HelpDeskApps", "*");
        queryImpl.addSelectColumn(column);
        Criteria criteria = null;
        criteria = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_NAME"),appName, 0);
        queryImpl.setCriteria(criteria);
        DataObject obj = PersistenceHandler.persistence.get(queryImpl);
        Row r = obj.getFirstRow("Ptrx_HelpDeskApps");
        // A null IS_SENDRDPSESSION_ENABLED counts as disabled.
        return (r.get("IS_SENDRDPSESSION_ENABLED") != null) ? (Boolean) r.get("IS_SENDRDPSESSION_ENABLED") : false;
    }

	/**
	 * This method is used to get the number of unapproved HelpDesk implementation
	 * requests owned by other users
	 *
	 * @param Long userId Loggedin admin user id
	 * @return Integer number of HelpDesk implementation requests
	 */
	public static int getAdminHelpDeskAlerts(Long userId) {
		int noOfPendingRequests = 0;

		try {
			// check whether the request for approval
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCustomImplDetails"));
			Column column = new Column("Ptrx_HelpDeskCustomImplDetails", "*");
			queryImpl.addSelectColumn(column);
			Criteria crit = new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "ISAPPROVED"),false, 0);
			crit = crit.and(new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "OWNER"),userId, 1));
			queryImpl.setCriteria(crit);
			DataObject obj = PersistenceHandler.persistence.get(queryImpl);
			// Counts by walking the rows; the loop body only increments and never reads a row.
			for(Iterator it = obj.getRows("Ptrx_HelpDeskCustomImplDetails");it.hasNext();it.next()) {
				noOfPendingRequests++;
			}
		}catch(Exception ex) {
			// On failure the count reached so far, usually 0, is returned.
			log.log(Level.SEVERE,ex.getMessage(),ex);
		}
		return noOfPendingRequests;
	}

	/**
	 * This method is used to implementation requests pending approval for the user
	 *
	 * @param Long userId Loggedin user id
	 * @param Boolean admin is logged in user admin or not
	 * @return String appName encoded app name to display
	 */
	public static String getHelpDeskImplApprovalApp(Long userId, Boolean admin) {
		String appName = "";
		try {
			// check whether the request for approval
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCustomImplDetails"));
			Column column = new Column("Ptrx_HelpDeskCustomImplDetails", "*");
			queryImpl.addSelectColumn(column);
			// unapproved requests of other users for the configured app
			Criteria crit = new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "OWNER"),userId, 1);
			crit = crit.and(new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "ISAPPROVED"),false, 0));
			// Requests for the configured app are preferred; other apps are looked at only when
			// none are pending there.
			crit = crit.and(new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "APP_ID"),getConfiguredHelpDeskApp(), 0));
			queryImpl.setCriteria(crit);
			DataObject obj = PersistenceHandler.persistence.get(queryImpl);
			if(obj.containsTable("Ptrx_HelpDeskCustomImplDetails")) {
				Row r  = obj.getFirstRow("Ptrx_HelpDeskCustomImplDetails");
				appName = PasstrixliteUtil.encodeURL(getHelpDeskAppName((Long)r.get("APP_ID")));
			} else {
				queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCustomImplDetails"));
				column = new Column("Ptrx_HelpDeskCustomImplDetails", "*");
				queryImpl.addSelectColumn(column);
				crit = null;
				// For an admin the fallback query has no criteria, so it takes the first request
				// of any owner and approval state.
				if(!admin) {
					crit = new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "OWNER"),userId, 1);
					crit = crit.and(new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "ISAPPROVED"),false, 0));
				} 
				queryImpl.setCriteria(crit);
				obj = PersistenceHandler.persistence.get(queryImpl);
				if(obj.containsTable("Ptrx_HelpDeskCustomImplDetails")) {
					Row r  = obj.getFirstRow("Ptrx_HelpDeskCustomImplDetails");
					appName = PasstrixliteUtil.encodeURL(getHelpDeskAppName((Long)r.get("APP_ID")));
					// Only the admin fallback result is prefixed as a query parameter, e.g.
					// "appName=" followed by the encoded name; the first branch returns the bare
					// encoded name even for admins.
					if(admin) {
						appName = "appName="+appName;
					}
				}
			}
		}catch(Exception ex) {
			log.log(Level.SEVERE,ex.getMessage(),ex);
		}
		// "" when no request matches or the lookup fails.
		return appName;
	}

	public static boolean isHelpDeskColumnFilterEnabled(String appName) throws Exception{
		Criteria criteria1 = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_ID"), getHelpDeskAppId(appName), 0);
		// True only when the app's own row has ISCOLUMNFILTER set.
		Criteria criteria2 = new Criteria(new Column("Ptrx_HelpDeskApps", "ISCOLUMNFILTER"), true, 0);
		Criteria criteria = criteria1.and(criteria2);
		DataObject dobj = PersistenceHandler.getObjects("Ptrx_HelpDeskApps", criteria);
		return dobj.containsTable("Ptrx_HelpDeskApps");
	}

    public static HashMap<String, Properties> getSelectiveHelpDeskColumns(String appName, boolean isSelect) {
    	try {
    		Long appId = getHelpDeskAppId(appName);
    		// LinkedHashMap keeps the ascending DISPLAY_NAME order of the query in the returned
    		// map.
    		HashMap<String, Properties> selectedColumns = new LinkedHashMap<>();
    		SelectQuery query = new SelectQueryImpl(new Table("Ptrx_HelpDeskAppColumns"));
	        Column selectCols = new Column("Ptrx_HelpDeskAppColumns", "*");
	        Criteria enableCriteria = new Criteria(new Column("Ptrx_HelpDeskAppColumns", "IS_ENABLED"), true, 0);
	        SortColumn sortCol = new SortColumn("Ptrx_HelpDeskAppColumns", "DISPLAY_NAME", true);
	        ArrayList<Long> selectedColumnIdList = getHelpDeskChoosedColumnIds(appName);
	        Long[] columnIdArray = selectedColumnIdList.toArray(new Long[0]);
	        Criteria selectedCriteria = new Criteria(new Column("Ptrx_HelpDeskAppColumns", "APPCOLUMN_ID"), columnIdArray, 8);
	        // A column counts as selected when it is enabled or among the chosen ids.
	        Criteria criteria = enableCriteria.or(selectedCriteria);
	        Criteria selColumnCri;
	        if (isSelect) {
	            selColumnCri = criteria;
	        } else {
	            // With isSelect false the result is every column that is neither enabled nor
	            // chosen.
	            selColumnCri = criteria.negate();
	        }
	        // The app filter is added after the negation, so both modes stay limited to this app's
	        // columns.
	        selColumnCri = selColumnCri.and(new Criteria(new Column("Ptrx_HelpDeskAppColumns", "APP_ID"), appId, 0));
            query.addSelectColumn(selectCols);
            query.setCriteria(selColumnCri);
            query.addSortColumn(sortCol);
	        DataObject typeDO = PersistenceHandler.persistence.get(query);
	        Iterator rowItr = typeDO.getRows("Ptrx_HelpDeskAppColumns");
	        String columnName = " ";
	        String columnId = "";
	        while (rowItr.hasNext()) {
	            Row rw = (Row) rowItr.next();
	            columnName = (String) rw.get("DISPLAY_NAME");
	            // Keys are column ids as strings, e.g. 42L becomes "42".
	            columnId = String.valueOf(rw.get("APPCOLUMN_ID"));
	            Properties prop = new Properties();
	            // A null DISPLAY_NAME is stored as the text "null" because of the string
	            // concatenation.
	            prop.setProperty("columnname",""+columnName);
	            selectedColumns.put(columnId, prop);
	        }
	        return selectedColumns;
    	}catch (Exception e) {
			log.log(Level.INFO,e.getMessage(),e);
		}
    	// null is returned on any failure, so callers must check before use.
    	return null;
    }

    public static void enableColumnFilter(String appName) throws Exception {
		Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_ID"), getHelpDeskAppId(appName), 0);
		DataObject dobj = PersistenceHandler.getObjects("Ptrx_HelpDeskApps", criteria);
		// Does nothing when the app has no row.
		if(dobj.containsTable("Ptrx_HelpDeskApps")) {
			Row r  = dobj.getFirstRow("Ptrx_HelpDeskApps");
			r.set("ISCOLUMNFILTER", true);
			dobj.updateRow(r);
			PersistenceHandler.persistence.update(dobj);
		}
	}

	public static void disableColumnFilter(String appName) throws Exception {
		Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_ID"), getHelpDeskAppId(appName), 0);
		DataObject dobj = PersistenceHandler.getObjects("Ptrx_HelpDeskApps", criteria);
		if(dobj.containsTable("Ptrx_HelpDeskApps")) {
			Row r  = dobj.getFirstRow("Ptrx_HelpDeskApps");
			r.set("ISCOLUMNFILTER", false);
			dobj.updateRow(r);
			PersistenceHandler.persistence.update(dobj);
		}
	}

	/**
	 * This method is used to move the impl requests owned or approved by a user
         * to the login user.
         *
	 * @param userIdLong
	 * @param loginUser
	 * @param ipAddress
	 */
	public static void updateImplOwner(Long userIdLong, String loginUser, String ipAddress) throws Exception {
		Long newOwnerId = PersistenceHandler.getUserId(loginUser);
		Criteria crit1 = new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "OWNER"), userIdLong, 0);
		Criteria crit2 = new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "APPROVEDBY"), userIdLong, 0);
		Criteria crit = crit1.or(crit2);
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_HelpDeskCustomImplDetails", crit);
		if(dObj.containsTable("Ptrx_HelpDeskCustomImplDetails")) {
			Iterator itr = dObj.getRows("Ptrx_HelpDeskCustomImplDetails");
			while(itr.hasNext()) {
				Row row = (Row) itr.next();
				// Both owner and approver become the login user, whichever of the two matched.
				row.set("OWNER", newOwnerId);
				row.set("APPROVEDBY", newOwnerId);
				Long appId = (Long)row.get("APP_ID");
				Boolean isApproved = (Boolean) row.get("ISAPPROVED");
				// Approved requests are reset to unapproved and the app's advanced configuration
				// is disabled, once per such row, before the ownership change is saved; if that
				// call throws, none of the row changes are stored.
				if(isApproved) {
					row.set("ISAPPROVED", false);
					disableHelpDeskAdvancedConf(appId, loginUser, ipAddress);
				}
				dObj.updateRow(row);
			}
			// All changed rows are saved in a single update after the loop.
			PersistenceHandler.persistence.update(dObj);
		}
	}
}
