package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.SortUtil;
import com.adventnet.passtrix.db.persistence.metadata.AuditTemplateMetaHandler;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPLicenseUtil;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MSPUtil {

	private static Logger log = Logger.getLogger(MSPUtil.class.getName());
	
	/**
	 * Gates all organization-specific handling in this class; when false only base tables and
	 * unsuffixed configuration keys are used.
	 */
	public static boolean isMSPEnabled;
    
    public static ArrayList<String> getAllRecSessionTableNames(){
		ArrayList<String> allRecSessionTables = new ArrayList<String>();
		// The base table always comes first; organization tables are added only in MSP mode and
		// only when any are registered.
		allRecSessionTables.add("Ptrx_RecordedSessionInfo");
		if(isMSPEnabled) {
			String[] templateTables = getTemplateTableNames("Ptrx_OrgRecordedSessionInfo");
			if(templateTables != null ) {
				List<String> tempTablesList = Arrays.asList(templateTables);
				allRecSessionTables.addAll(tempTablesList);		
			}	
		}
		
		return allRecSessionTables;		
	}
	
		public static ArrayList<String> getAllUserAuditTableNames(){
			ArrayList<String> allOrgUserAuditTables = new ArrayList<String>();
			allOrgUserAuditTables.add("Ptrx_UserAudit");
			if(isMSPEnabled) {
				String[] templateTables = getTemplateTableNames("Ptrx_OrgUserAudit");
				if(templateTables != null ) {
					List<String> tempTablesList = Arrays.asList(templateTables);
					allOrgUserAuditTables.addAll(tempTablesList);		
				}							
			}
			
			return allOrgUserAuditTables;		
		}
	
	public static String[] getTemplateTableNames(String templateName) {
		String[] tempTableNames = null;
		
		Criteria crit = new Criteria(new Column("Ptrx_TemplateTableList", "TEMPLATENAME"), templateName, 0);
		
		try {
			DataObject tempDo =  PersistenceHandler.getObjects("Ptrx_TemplateTableList", crit);
			if(tempDo != null && (tempDo.containsTable("Ptrx_TemplateTableList"))) {
				
				int i=0;
				tempTableNames = new String[tempDo.size("Ptrx_TemplateTableList")];
				Iterator tempRowItr =	tempDo.getRows("Ptrx_TemplateTableList");
				while(tempRowItr.hasNext()) {
					Row tempRow = (Row)tempRowItr.next();
					String tempName = (String)tempRow.get("TEMPLATENAME");
					String instanceId = tempRow.get("INSTANCEID").toString();
					
					// Each physical table is named after its template plus the organization id, so
					// template "Ptrx_OrgUserAudit" with INSTANCEID 5 gives "Ptrx_OrgUserAudit_5",
					// the same naming that validateTemplateTables checks for.
					tempTableNames[i] = tempName + "_" + instanceId;
					
					i++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Stays null when no rows match or the lookup fails, so callers must handle null rather
		// than an empty array.
		return tempTableNames;
	}
	
	public static void validateTemplateTables() throws Exception{
		if(isMSPEnabled && StandAloneUtils.IS_SLAVE) {
			if(PersistenceHandler.isPGSQL) {
				// Mapping rows are filled in first so that the loop below also creates tables for
				// templates just registered for an organization.
				validateOrganizationMapping();
			
				log.log(Level.FINEST,"Going to check and create org related template tables...");
				DataObject templateTablesDO = PersistenceHandler.getObjects("Ptrx_TemplateTableList", null);
				if(templateTablesDO.containsTable("Ptrx_TemplateTableList")){
					Iterator<Row> templateTableRowItr = templateTablesDO.getRows("Ptrx_TemplateTableList");
					while(templateTableRowItr.hasNext()){
						Row templateTableRow = (Row)templateTableRowItr.next();
						if(templateTableRow != null) {
							String tableName = (String) templateTableRow.get("TEMPLATENAME");
							Long orgID = ((Long) templateTableRow.get("INSTANCEID"));
							if(!(StandAloneUtils.isTableExists(tableName+"_"+orgID.toString()))) {
								// Only instances whose table is not present yet are created, so
								// repeated startups do not recreate existing organization tables.
								DataAccess.createTableInstance(tableName, orgID.toString(), null);
							}
						}
					}				
				}
			} 
		}
		
	}
	
	// Adds missing template table entries for every organization other than the default one
	private static void validateOrganizationMapping() throws Exception {
		
		DataObject orgMappingDo = PersistenceHandler.getObjects("Ptrx_OrganizationDetails", null);
		Iterator<Row> orgMappingItr = orgMappingDo.getRows("Ptrx_OrganizationDetails");
		ArrayList<Long> orgIds = new ArrayList<Long>();
		while(orgMappingItr.hasNext()) {
			Row orgMappingRow = orgMappingItr.next();
			if(orgMappingRow != null) {
				Long orgID = (Long) orgMappingRow.get("ORGANIZATIONID");
				// Organization id 1 and rows without an id are skipped, so only ids greater than 1
				// get template entries.
				if(null!= orgID && 1L <orgID)
					orgIds.add (orgID);
			}
		}
		orgIds.forEach(orgId -> {
			try{
				DataObject templateTablesDO = PersistenceHandler.getObjects("Ptrx_TemplateTableList", new Criteria(Column.getColumn("Ptrx_TemplateTableList", "INSTANCEID"), orgId, 0));
				ArrayList<String> templateNames = AuditTemplateMetaHandler.getTemplateTables();
				if(!(templateTablesDO.isEmpty()) || templateTablesDO.containsTable("Ptrx_TemplateTableList")){
					Iterator<Row> templateRows = templateTablesDO.getRows("Ptrx_TemplateTableList");
					while(templateRows.hasNext()) {
						Row templateRow = (Row)templateRows.next();
						if(templateRow != null) {
							String templateName = (String) templateRow.get("TEMPLATENAME");
							if(templateNames.contains(templateName)){
								templateNames.remove(templateName);
							}
						}
					}				
				}
				// Only templates not yet registered for this organization are inserted, and all of
				// them go in one update.
				if(!templateNames.isEmpty()) {
					DataObject addDO = PersistenceHandler.getNewDO();
					templateNames.forEach(newTemplateName -> {
						try {
							Row dtatRow = new Row("Ptrx_TemplateTableList");
							dtatRow.set("INSTANCEID", orgId);
							dtatRow.set("TEMPLATENAME", newTemplateName);
							addDO.addRow(dtatRow);
						} catch (DataAccessException e1) {
							throw new RuntimeException(e1);
						}
					});
					PersistenceHandler.update(addDO);
				}
			}catch (Exception e) {
				// The lambda cannot throw checked exceptions, so they are wrapped; the first
				// failing organization stops the remaining ones and the error reaches
				// validateTemplateTables.
				throw new RuntimeException(e);
			}
			
		});
							
	}
	
	
	public static boolean isValid(Object value) {
       // The text "null" counts as invalid, just like null and the empty string.
       if(value != null && !value.equals("null") && !value.equals("")) {
      		return true;
       }
       return false;	
	}
	
	public static String getSheetName(String viewName){
		String sheetName = viewName;
		// Keeps the part before the first underscore, so "Audit_Report" gives "Audit"; a name
		// without an underscore is returned unchanged.
		if (viewName.indexOf("_") != -1) {
			sheetName = viewName.substring(0, viewName.indexOf("_"));
		}
		return sheetName;
	}
	
	public static int getAvailableAdminCount() {
		int remainingAdminCount = 0;
		int createdAdminCount = 0;
		
		try {
			if (FeatureEditionMapper.isRAMOnly()) {
				createdAdminCount = PMPUserUtil.getRAMUserCount();
			} else {
				createdAdminCount = PMPUserUtil.getAdminCount();
			}
		} catch (Exception e) {
			createdAdminCount = 0;
		}
	
		remainingAdminCount = PMPLicenseUtil.getLicenseAdminCount() - createdAdminCount;

		// The count never goes below zero, e.g. a license for 10 with 12 created gives 0; if
		// counting fails, all licensed admins are reported as available.
		return (remainingAdminCount < 0 ) ? 0 :remainingAdminCount;
	}
	
	public static ArrayList<String> getAllLogoFiles() {
		ArrayList<String> logoFilesList = new ArrayList<String>();
		File logoFileDir = new File(MSPConstants.IMAGES_DIR);
		String [] fileNamesList = logoFileDir.list((file, name) -> name.startsWith("ps_logo"));
			for(String filename: fileNamesList) {
				// The path is IMAGES_DIR followed directly by the file name, with no separator
				// added.
				logoFilesList.add(MSPConstants.IMAGES_DIR.concat(filename));
			}
			return logoFilesList;
	}
	
	
	public static boolean  setDefaultResourceType(Long osId, String osName) throws Exception {
		DataObject osDobj;
		Row r;
		boolean result = false;
		String loginUser = PasstrixliteUtil.getLoginName();
		String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());

		/*
		Resetting the prev def res type.
		*/
		osDobj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", "ISDEFAULT", true);
		if (osDobj.containsTable("Ptrx_ResourceSystem")) {
			r = osDobj.getFirstRow("Ptrx_ResourceSystem");
			r.set("ISDEFAULT", false);
			osDobj.updateRow(r);
			PersistenceHandler.persistence.update(osDobj);
		}
		/*
		Setting new Def ResType
		*/
		Criteria cr = new Criteria(new Column("Ptrx_ResourceSystem", "OSID"), (Object)osId, 0);
		osDobj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", cr);
		if (osDobj.containsTable("Ptrx_ResourceSystem")) {
			r = osDobj.getFirstRow("Ptrx_ResourceSystem");
			
			r.set("ISDEFAULT", true);
			// The new default is also marked selected so that it appears in the selected resource
			// type lists.
			r.set("ISSELECTED", true);
			
			osDobj.updateRow(r);
			PersistenceHandler.update(osDobj);
			result = true;
			// The audit entry is written only when osId matched a row.
			String rTypeName = osName + " (" + I18NUserUtil.getMsg("java.ReportUtil.Resource_Type") + ") ";
		    String reason=I18NUserUtil.getMsg("java.Audit.Reason.ResourceType_has_been_set",osName);
		    PersistenceHandler.resourceAudit(rTypeName, I18NUtil.getMsg("java.AddAccountAction.NA"),loginUser, ipAddress, AuditConstants.defaultOsTypeSet, reason);
		}
		
		return result;
	}
	
	public static String getDefaultOSType() throws Exception{
		String defResType = null;
		Column osCol = new Column("Ptrx_ResourceSystem","ISDEFAULT");
		Criteria cri = new Criteria(osCol, true, 0);
		DataObject resTypeDo = PersistenceHandler.getObjects("Ptrx_ResourceSystem", cri);
		if (resTypeDo.containsTable("Ptrx_ResourceSystem")) {
			Row resTypeRow = resTypeDo.getFirstRow("Ptrx_ResourceSystem");
			// Null when no type is marked default; if several are, only the first row is used.
			defResType = (String)resTypeRow.get("OPERATINGSYSTEM");
		}
		return defResType;	
	}
	
	public static Long getDefaultOSId() throws Exception{
		Long defResId = null;
		Column osCol = new Column("Ptrx_ResourceSystem","ISDEFAULT");
		Criteria cri = new Criteria(osCol, true, 0);
		DataObject resTypeDo = PersistenceHandler.getObjects("Ptrx_ResourceSystem", cri);
		if (resTypeDo.containsTable("Ptrx_ResourceSystem")) {
			Row resTypeRow = resTypeDo.getFirstRow("Ptrx_ResourceSystem");
			defResId = (Long)resTypeRow.get("OSID");
		}
		return defResId;	
	}
	
	
	public static HashMap<String, Properties>  getSelectiveResourceTypes(boolean isSelect){
		try {
			// A LinkedHashMap keeps the ascending OPERATINGSYSTEM order from the query, keyed by
			// OSID as text.
			HashMap<String, Properties> selectedResources = new LinkedHashMap<String, Properties>();
			SelectQuery query = new SelectQueryImpl(new Table("Ptrx_ResourceSystem"));
			Column selectCols = new Column("Ptrx_ResourceSystem", "*");
			Criteria selResCri = new Criteria(new Column("Ptrx_ResourceSystem", "ISSELECTED"), isSelect, 0);
			SortColumn sortCol = new SortColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM", true);
			query.addSelectColumn(selectCols);
			query.setCriteria(selResCri);
			query.addSortColumn(sortCol);
			DataObject typeDO = PersistenceHandler.persistence.get(query);
			Iterator rowItr = typeDO.getRows("Ptrx_ResourceSystem");
			String osName=" ";String icon="";String osId = "";
			while(rowItr.hasNext()) {
                Row rw = (Row)rowItr.next();
                osName=(String)rw.get("OPERATINGSYSTEM");
                osId=String.valueOf(rw.get("OSID"));
                icon = (String)rw.get("ICON");
                if(!osName.equalsIgnoreCase("Unknown")) {
                	Properties prop = new Properties();
                	// Properties rejects null values, so concatenating with "" stores a missing
                	// icon or name as the text "null" instead of failing.
                	prop.setProperty("icon", "" + icon);
                	prop.setProperty("osname", "" + osName);
                	selectedResources.put(osId, prop);                	
                }
			}
			return selectedResources;
		}
		catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
		// Returns null on failure, unlike the list variant below which returns what it has
		// collected.
		return null;
	}
	
	public static ArrayList<String>  getSelectiveResourceTypesArrayList(boolean isSelect){
		ArrayList<String> selectedResources = new ArrayList<String>();;
		try {
			
			Criteria selResCri = new Criteria(new Column("Ptrx_ResourceSystem", "ISSELECTED"), isSelect, 0);
			DataObject typeDO = PersistenceHandler.getObjects("Ptrx_ResourceSystem",selResCri);
			Iterator rowItr = typeDO.getRows("Ptrx_ResourceSystem");
			String osName=" ";
			while(rowItr.hasNext()) {
                Row rw = (Row)rowItr.next();
                osName=(String)rw.get("OPERATINGSYSTEM");
                if(!osName.equalsIgnoreCase("Unknown")) {
                	selectedResources.add(osName);                	
                }
			}
			selectedResources = SortUtil.sortArrayList(selectedResources);
		}
		catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
		// After a failure this is the partial, unsorted list gathered before it.
		return selectedResources;
	}
	
	
	public static void systemAudit(String type, String reason){
		MSPUtil.systemAudit(type, reason, null);
	}
	
	public static void systemAudit(String type, String reason, String buildNumber){
		try {
			// An empty build number falls back to the stored one and then to the product's own.
			if (null == buildNumber || "".equals(buildNumber)) {
				buildNumber = PersistenceHandler.getProductBuildNumber();
				if (null == buildNumber || "".equals(buildNumber)) {
					buildNumber = PMPUtils.getProductBuildNumber();
				}
			}
			Long time=System.currentTimeMillis();
			DataObject sysAuditDo = PersistenceHandler.getNewDO();
			Row sysAuditRow = new Row("Ptrx_SystemAudit");
			sysAuditRow.set("TIME", new Timestamp(time));
			sysAuditRow.set("OPERATIONTYPE", type);
			sysAuditRow.set("REASON", reason);
			sysAuditRow.set("VERSION",buildNumber);
			sysAuditDo.addRow(sysAuditRow);	
			PasstrixliteUtil.getROPersistenceBean().update(sysAuditDo);
		}
		catch(Exception e){
			// Audit failures are logged at FINEST only and never reach the caller.
			log.log(Level.FINEST,e.getMessage(),e);
		}	
	}
	
	
	public static boolean isResourceTypeFilterEnabled() {
		boolean isResourceTypeFilter = false;
		String isResourceTypeFilterStr = PMPUtils.getConfiguration("ISRESOURCETYPEFILTER");
		if (isValid(isResourceTypeFilterStr)) {
			// Only the exact, case-sensitive value "true" turns the filter on.
			if (isResourceTypeFilterStr.equals("true")) {
				isResourceTypeFilter = true;
			}
		}
		return isResourceTypeFilter;
	}

	public static boolean isRoleFilterEnabled() {
		boolean isResourceTypeFilter = false;
		String isResourceTypeFilterStr = PMPUtils.getConfiguration("ISROLEFILTER");
		if (isValid(isResourceTypeFilterStr)) {
			if (isResourceTypeFilterStr.equals("true")) {
				isResourceTypeFilter = true;
			}
		}
		return isResourceTypeFilter;
	}
	
	public static ArrayList getOsTypesAddEditResource() {
		return getOsTypesAddEditResource(null);
	}
	
	public static ArrayList getOsTypesAddEditResource(String existResOsType) {
		ArrayList resTypesList = null;
		
		try {
			boolean isResourceTypeFilter = isResourceTypeFilterEnabled();
				if(isResourceTypeFilter) {
					resTypesList = MSPUtil.getSelectiveResourceTypesArrayList(true);
					// A resource being edited keeps its current type in the list even when that
					// type is no longer selected, and the list is re-sorted after adding it.
					if (isValid(existResOsType) && !resTypesList.contains(existResOsType)) {
						resTypesList.add(existResOsType);
						resTypesList = SortUtil.sortArrayList(resTypesList);
					}
				}
				else {
					resTypesList = PersistenceHandler.getOsValues();
				}
		}
		catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}

		// Null when building the list fails.
		return resTypesList;
	}
	
	public static void addUpdateConfigValue(String confKey, boolean value, String desc) throws Exception {
		String confValue = (value ? "true" : "false") ;		
		try {
			List confKeysList = Arrays.asList(MSPConstants.mspConfKeys);
			
			// Organization specific keys are stored with the org id as suffix
			if(isMSPEnabled && (confKeysList.contains(confKey))) {
				// Keys listed in MSPConstants.mspConfKeys get the organization suffix unless
				// isMSPOrgInThread is true, for example key "K" with org id 5 becomes "K_5".
				boolean isOrgAdmin = MSPUtil.isMSPOrgInThread();
				if(!isOrgAdmin) {
					String orgId = MSPUtil.getOrgIdFromThreadLocal();
					confKey = confKey + "_"+orgId;
				}
			
			}
			Column column = new Column("Ptrx_Configuration", "CONFKEY");
			Criteria crit = new Criteria(column,confKey,0);
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration",crit);
			// Existing keys only get a new value; desc is stored only when the row is first
			// inserted.
			if(dataObj.containsTable("Ptrx_Configuration"))
			{
				UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
				Criteria crit1 = new Criteria(column,confKey,0);
				query.setCriteria(crit1);
				query.setUpdateColumn("CONFVALUE", confValue);
				PersistenceHandler.persistence.update(query);
			}
			else
			{
				DataObject dobj = PersistenceHandler.getNewDO();
				Row actionRow = new Row("Ptrx_Configuration");
				actionRow.set("USERID", "1");
				actionRow.set("CONFKEY",confKey);
				actionRow.set("CONFVALUE",confValue);
				actionRow.set("CONFMESSAGE",desc);
				dobj.addRow(actionRow);
				PersistenceHandler.persistence.update(dobj);
			}
		} catch(Exception e) {
			// Failures are logged at FINEST and not rethrown, so callers are not told when the
			// value was not saved.
			log.log(Level.FINEST, e.getMessage(), e);
		}
	}
	
	/**
	 * Tries comma-separated hosts in order and returns the first trimmed one with the port open;
	 * if none answers the last host is returned, e.g. "a, b" with neither reachable gives "b", and
	 * input without tokens is returned as is.
	 */
	public static String getValidDevice(String machineNames, String port) {
		String validDevice = machineNames;
		StringTokenizer tokenIzer = new StringTokenizer(machineNames, ",", false);
		while(tokenIzer.hasMoreTokens()) {
			validDevice = tokenIzer.nextToken().trim();
			boolean isValidDevice = isDevicePortAvailable(validDevice, port);
			if(isValidDevice) {
				return validDevice;
			}
		}
		return validDevice;
	}
	
	public static boolean isDevicePortAvailable(String machineName, String port) {
		boolean isDevicePortAvailable = false;
		Socket sock = null;
		try {
			// A port that is not a number throws here and is reported as unavailable.
			int portNo = Integer.parseInt(port);
			log.log(Level.FINEST, "Going to connect the device {0} in the port {1}", new Object[] {machineName, port});
			// The socket is opened only to test reachability and no timeout is given, so an
			// unreachable host can block this call for the platform's connect timeout.
			sock = new Socket(InetAddress.getByName(machineName), portNo);
			log.log(Level.FINEST, "Successfully connected to the device {0} in the port {1}", new Object[] {machineName, port});
			isDevicePortAvailable = true;
		}
		catch(Exception ex) {
			log.log(Level.INFO, "Error connecting the device : "+machineName, ex.getMessage());
			log.log(Level.FINEST, "Exception trace : {0}", ex);
		}
		finally {
			try {
				if( sock != null) {
					sock.close();
				}
			} catch (IOException e) {
				log.log(Level.FINEST, "Exception while closing socket : {0}", e);
			}
		}
		return isDevicePortAvailable;		
	}
	
}
