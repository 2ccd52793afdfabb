package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Function;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.me.tools.zcutil.METrack;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class PMPUtils {

		private static Logger log = Logger.getLogger(PMPUtils.class.getName());

		public static boolean isADEnabled() throws Exception{
				boolean isAdEnabled = false;
				String isAD = "ISADENABLED";
				Column column = new Column("Ptrx_Configuration", "CONFKEY");
				// In MSP mode, when the thread's org is not an MSP org, the key gets that org's id
				// as a suffix, so org 5 reads "ISADENABLED_5". Otherwise the bare key is read. The
				// setters below decide by comparing the thread org id with "1" instead.
				if(MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()){
						isAD = isAD+"_"+MSPUtil.getOrgIdFromThreadLocal();
				}		
				Criteria crit = new Criteria(column,isAD,0);			
				DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration",crit);	
				String key =(String ) dataObj.getValue("Ptrx_Configuration","CONFVALUE",(Criteria)null);
				// Only the exact, case-sensitive string "true" enables the feature. A missing row
				// or "TRUE" gives false.
				if((key != null) && key.equals("true")){
						isAdEnabled=true;
				}
				return isAdEnabled;
		}
		

		public static boolean isRADIUSEnabled() throws Exception{
				boolean isRadiusEnabled = false;
				String key =null,isRadius = "ISRADIUSENABLED";
				if(MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()){
						isRadius = isRadius+"_"+MSPUtil.getOrgIdFromThreadLocal();
				}
				Column column = new Column("Ptrx_Configuration","CONFKEY");
				Criteria crit = new Criteria(column,isRadius,0);				
				DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration",crit);	
				key =(String ) dataObj.getValue("Ptrx_Configuration","CONFVALUE",(Criteria)null);
				if((key != null) && key.equals("true")){
						isRadiusEnabled=true;
				}
				return isRadiusEnabled;
		}
		

		public static void setAzureADAuth(String status)
		{
				try{
						UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_Configuration");
						Column column = new Column("Ptrx_Configuration","CONFKEY");
						String isAzureAD = "ISAZUREADENABLED";
						String orgId = MSPUtil.getOrgIdFromThreadLocal();
						// Org "1" writes the bare key and any other org writes
						// "ISAZUREADENABLED_<orgId>". This must match the key the reader builds,
						// or the setting is written to one row and read from another.
						if(MSPUtil.isMSPEnabled && !orgId.equals("1"))
						{
								isAzureAD = isAzureAD+"_"+orgId;
						}
						Criteria criteria = new Criteria(column, isAzureAD, 0);
						updateQuery.setCriteria(criteria);
						updateQuery.setUpdateColumn("CONFVALUE", status);
						PersistenceHandler.persistence.update(updateQuery);
				}
				catch(Exception e){
						// Failures are only printed. The caller gets no signal that the setting
						// was not saved.
						e.printStackTrace();
				}
		}

		public static String getExternalRecSessionLocation(String orgId) {
        try {
						String confKey = "EXTERNALRECSESSIONDIRECTORY";
						// Uses the given orgId instead of the thread's org, so this can be called
						// outside a request. Only org "1" reads the bare key.
						if (MSPUtil.isMSPEnabled && !"1".equals(orgId)) {
								confKey += "_" + orgId;
						}
						Column column = new Column("Ptrx_Configuration", "CONFKEY");
						Criteria criteria = new Criteria(column, confKey, 0);
						DataObject dobj = PersistenceHandler.getObjects("Ptrx_Configuration", criteria);
						// Returns whatever is stored, which may be null when no value is present.
						// "NOTSET" is returned only when the lookup throws.
						String key = (String)dobj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria)null);
						return key;
        }
        catch (Exception exception) {
            log.log(Level.SEVERE, exception.getMessage(), exception);
            // Callers must handle both a null result and the "NOTSET" marker.
            return "NOTSET";
        }
		}
		

		public static String getExternalRecSessionLocation() {
				try {
						String key = null;
						String confKey = "EXTERNALRECSESSIONDIRECTORY";; 
						String orgId = MSPUtil.getOrgIdFromThreadLocal();
						if (MSPUtil.isMSPEnabled && !"1".equals(orgId)) {
								confKey += "_" + orgId;
						}
						Column column = new Column("Ptrx_Configuration", "CONFKEY");
						Criteria criteria = new Criteria(column, confKey, 0);
						DataObject dobj = PersistenceHandler.getObjects("Ptrx_Configuration", criteria);
						key	= (String)dobj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria)null);
						return key;
				}
				catch (Exception e) {
						e.printStackTrace();
						return "NOTSET";
				}
		}
		

		/**
		 * Only a row whose CONFKEY matches the org-specific key is updated. No row is inserted
		 * when none matches. Exceptions propagate to the caller.
		 */
		public static void setExternalRecSessionLocation(String extLocation) throws Exception{
				UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_Configuration");
				Column column = new Column("Ptrx_Configuration", "CONFKEY");
				String confKey = "EXTERNALRECSESSIONDIRECTORY";
				String orgId = MSPUtil.getOrgIdFromThreadLocal();
				if (MSPUtil.isMSPEnabled && !"1".equals(orgId)) {
						confKey += "_" + orgId;
				}
				Criteria criteria = new Criteria(column, confKey, 0);
				updateQuery.setCriteria(criteria);
				updateQuery.setUpdateColumn("CONFVALUE", extLocation);
				PersistenceHandler.persistence.update(updateQuery);
		}
		


		public static String getBackupExternalRecSessionLocation(String orgId) {
        try {
						String key = null;
						String confKey = "BACKUPEXTERNALRECSESSIONDIRECTORY";;
						if (MSPUtil.isMSPEnabled && !"1".equals(orgId)) {
								confKey += "_" + orgId;
						}
						Column column = new Column("Ptrx_Configuration", "CONFKEY");
						Criteria criteria = new Criteria(column, confKey, 0);
						DataObject dobj = PersistenceHandler.getObjects("Ptrx_Configuration", criteria);
						key = (String)dobj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria)null);
						return key;
        }
        catch (Exception exception) {
            log.log(Level.SEVERE, exception.getMessage(), exception);
            return "NOTSET";
        }
		}
		

		public static String getBackupExternalRecSessionLocation() {
				try {
						String key = null;
						String confKey = "BACKUPEXTERNALRECSESSIONDIRECTORY";
						String orgId = MSPUtil.getOrgIdFromThreadLocal();
						if (MSPUtil.isMSPEnabled && !"1".equals(orgId)) {
								confKey += "_" + orgId;
						}
						Column column = new Column("Ptrx_Configuration", "CONFKEY");
						Criteria criteria = new Criteria(column, confKey, 0);
						DataObject dobj = PersistenceHandler.getObjects("Ptrx_Configuration", criteria);
						key = (String)dobj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria)null);
						return key;
				}
				catch (Exception e) {
						e.printStackTrace();
						return "NOTSET";
				}
		}
		

		public static void setBackupExternalRecSessionLocation(String extLocation) throws Exception{
				UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_Configuration");
				Column column = new Column("Ptrx_Configuration", "CONFKEY");
				String confKey = "BACKUPEXTERNALRECSESSIONDIRECTORY";
				String orgId = MSPUtil.getOrgIdFromThreadLocal();
				if (MSPUtil.isMSPEnabled && !"1".equals(orgId)) {
						confKey += "_" + orgId;
				}
				Criteria criteria = new Criteria(column, confKey, 0);
				updateQuery.setCriteria(criteria);
				updateQuery.setUpdateColumn("CONFVALUE", extLocation);
				PersistenceHandler.persistence.update(updateQuery);
		}
		
		/**
		 * status is either true or false.
		 */
		public static void setADAuth(String status)
		{
				try {
						UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
						Column column = new Column("Ptrx_Configuration","CONFKEY");
						String isAD = "ISADENABLED";
						String orgId = MSPUtil.getOrgIdFromThreadLocal();
						if(MSPUtil.isMSPEnabled && !orgId.equals("1"))
						{
								isAD = isAD+"_"+orgId;
						}
						Criteria crit = new Criteria(column,isAD,0);
						query.setCriteria(crit);
						query.setUpdateColumn("CONFVALUE", status);
						PersistenceHandler.persistence.update(query);
				}
				catch (Exception e) {
						// Failures are logged at FINEST only, so a failed update goes unnoticed at
						// default log levels.
						log.log(Level.FINEST,e.getMessage(),e);
				}
		}

		/**
		 * This method identifies if the auto logon helper requires any password to work. 
		 */
		public static boolean isAutoLogonWithPassword(String helperId,String osType) throws Exception{
				boolean isWithPassword=false;
				String executable;
				// helperId must be a decimal number. Null or non-numeric text throws
				// NumberFormatException before any lookup.
				DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AutoLogonHelper","HELPERID",new Long(helperId));
				if(dataObj.containsTable("Ptrx_AutoLogonHelper"))
				{
						// Only "windows" and "linux" are recognised. Any other or null osType
						// returns false without reading a command.
						if(osType!= null && osType.equals("windows"))
						{
								executable =(String ) dataObj.getFirstValue("Ptrx_AutoLogonHelper","COMMAND_WINDOWS");
								// The helper needs a password when its command template contains
								// the %PASSWORD% placeholder.
								if(executable.indexOf("%PASSWORD%")!=-1){
										isWithPassword = true;
								}
						}
						else if(osType!= null && osType.equals("linux"))
						{
								executable =(String ) dataObj.getFirstValue("Ptrx_AutoLogonHelper","COMMAND_LINUX");
								if(executable.indexOf("%PASSWORD%")!=-1){
										isWithPassword = true;
								}
						}
				}
				
				return isWithPassword;
		}

		/**
		 * This method returns the browser type from the HttpSession. 
		 */
		public static String getBrowserType(HttpServletRequest hreq) throws Exception{
				if(PasstrixliteUtil.getSessionDataTypeAttribute(hreq,"BROWSER_TYPE") != null){
						return  (String)PasstrixliteUtil.getSessionDataTypeAttribute(hreq,"BROWSER_TYPE");
				}
				// Without a stored browser type, "IE" is assumed.
				return "IE";
		}
		
		
		/*
		 * This methods sets the browser type in the HttpSession
		 */
		public static void setBrowserType(HttpServletRequest hreq,String webBrowserType) throws Exception{
				// Only the first value set in a session is kept. Later calls never overwrite it.
				if(PasstrixliteUtil.getSessionDataTypeAttribute(hreq,"BROWSER_TYPE") == null){
						PasstrixliteUtil.setSessionDataTypeAttribute(hreq,"BROWSER_TYPE",webBrowserType);
				}
		}
		
		/**
		 * This method forms the SQL search query over the resource and account columns
		 */
		public static String  getSQLSearchCriteria( String searchText) throws Exception{
				String queryconst = "LIKE";
				//the search text is matched in upper case
				
				searchText = searchText.toUpperCase();
				// The text is upper-cased before escaping and wrapped in wildcards for a substring
				// match, so "web" becomes '%WEB%'. This method does not upper-case the columns,
				// only the search text. A null searchText throws NullPointerException here.
				String value = "%"+ClientUtil.checkAndEscapeSQLValueString(searchText)+"%";
				String tableName = AdvanceSearch.getTableName("Ptrx_Resource@RESOURCENAME");
				String criteriaQuery = "("+tableName+" "+queryconst+" '"+value+"' )  " ;
				tableName = AdvanceSearch.getTableName("Ptrx_Resource@RESOURCEDESC");
				criteriaQuery+=" OR ("+tableName+" "+queryconst+" '"+value+"' )  "; 
				tableName = AdvanceSearch.getTableName("Ptrx_Resource@IPADDRESS");
				criteriaQuery+=" OR ("+tableName+" "+queryconst+" '"+value+"' )  "; 
				tableName = AdvanceSearch.getTableName("Ptrx_Account@LOGINNAME");
				criteriaQuery+=" OR ("+tableName+" "+queryconst+" '"+value+"' )  "; 
				tableName = AdvanceSearch.getTableName("Ptrx_ResourceSystem@OPERATINGSYSTEM");
				criteriaQuery+=" OR ("+tableName+" "+queryconst+" '"+value+"' )  ";  
				tableName = AdvanceSearch.getTableName("Ptrx_Resource@DEPARTMENT");
				criteriaQuery+=" OR ("+tableName+" "+queryconst+" '"+value+"' )  ";
				tableName = AdvanceSearch.getTableName("Ptrx_Resource@LOCATION");
				criteriaQuery+=" OR ("+tableName+" "+queryconst+" '"+value+"' )  ";
		
				// The notes column is used as a literal name and is not resolved through
				// AdvanceSearch like the other columns.
				tableName = "PTRX_NOTES";
				criteriaQuery+=" OR ("+tableName+" "+queryconst+" '"+value+"' )  ";

				// The loops add 9+9+4+4 custom columns to the 8 fixed ones, so the result ORs 34
				// LIKE terms.
				for(int i=1;i<=9;i++){
						tableName = AdvanceSearch.getTableName("Ptrx_Resource@COLUMN_CHAR"+i);
						criteriaQuery += " OR ("+tableName+" "+queryconst+" '"+value+"' )  ";

				}
				for(int i=1;i<=9;i++){
						tableName = AdvanceSearch.getTableName("Ptrx_Account@COLUMN_CHAR"+i);
						criteriaQuery += " OR ("+tableName+" "+queryconst+" '"+value+"' )  ";

				}
				for(int i=1;i<=4;i++){
						tableName = AdvanceSearch.getTableName("Ptrx_Resource@COLUMN_FILE"+i);
						criteriaQuery += " OR ("+tableName+" "+queryconst+" '"+value+"' )  ";

				}
				for(int i=1;i<=4;i++){
						tableName = AdvanceSearch.getTableName("Ptrx_Account@COLUMN_FILE"+i);
						criteriaQuery += " OR ("+tableName+" "+queryconst+" '"+value+"' )  ";

				}
				return criteriaQuery; 
		}
		
		public static String  getSearchCriteria( String searchText) throws Exception{
				String queryconst = "LIKE";
				// Unlike getSQLSearchCriteria, upper-casing is left to the database: the pattern
				// goes inside UPPER('...').
				String value = " UPPER('%"+ClientUtil.checkAndEscapeSQLValueString(searchText)+"%') ";
				String tableName = AdvanceSearch.getTableName("Ptrx_Resource@RESOURCENAME");
				String criteriaQuery = "("+tableName+" "+queryconst+" "+value+" )  " ;
				tableName = AdvanceSearch.getTableName("Ptrx_Resource@RESOURCEDESC");
				criteriaQuery+=" OR ("+tableName+" "+queryconst+" "+value+" )  ";
				tableName = AdvanceSearch.getTableName("Ptrx_Resource@IPADDRESS");
				criteriaQuery+=" OR ("+tableName+" "+queryconst+" "+value+" )  " ;
				tableName = AdvanceSearch.getTableName("Ptrx_Account@LOGINNAME");
				criteriaQuery+=" OR ("+tableName+" "+queryconst+" "+value+" )  " ;
				tableName = AdvanceSearch.getTableName("Ptrx_ResourceSystem@OPERATINGSYSTEM");
				criteriaQuery+=" OR ("+tableName+" "+queryconst+" "+value+" )  " ;
				tableName = AdvanceSearch.getTableName("Ptrx_Resource@DEPARTMENT");
				criteriaQuery+=" OR ("+tableName+" "+queryconst+" "+value+" )  " ;
				tableName = AdvanceSearch.getTableName("Ptrx_Resource@LOCATION");
				criteriaQuery+=" OR ("+tableName+" "+queryconst+" "+value+" )  " ;
		
				// PostgreSQL needs the notes column name quoted
				if(PersistenceHandler.isPGSQL){
						tableName = "upper(\"PTRX_NOTES\")";
				}
				else{
						tableName = "upper(PTRX_NOTES)";
				}
				criteriaQuery+=" OR ("+tableName+" "+queryconst+" "+value+" )  ";
		
				for(int i=1;i<=9;i++){
						tableName = AdvanceSearch.getTableName("Ptrx_Resource@COLUMN_CHAR"+i);
						criteriaQuery += " OR ("+tableName+" "+queryconst+" "+value+" )  " ;
				}
				for(int i=1;i<=9;i++){
						tableName = AdvanceSearch.getTableName("Ptrx_Account@COLUMN_CHAR"+i);
						criteriaQuery += " OR ("+tableName+" "+queryconst+" "+value+" )  " ;
				}
				for(int i=1;i<=4;i++){
						tableName = AdvanceSearch.getTableName("Ptrx_Resource@COLUMN_FILE"+i);
						criteriaQuery += " OR ("+tableName+" "+queryconst+" "+value+" )  ";
				}
				for(int i=1;i<=4;i++){
						tableName = AdvanceSearch.getTableName("Ptrx_Account@COLUMN_FILE"+i);
						criteriaQuery += " OR ("+tableName+" "+queryconst+" "+value+" )  ";
				}
				// The whole OR chain is wrapped in parentheses, so a caller can AND it with other
				// conditions without changing precedence.
				return "( "+criteriaQuery+" ) "; 
		}
				
		
		/**
		 * This method forms the search criteria over the columns of the derived table
		 */
		public static Criteria getSearchCriteriaTemp(String derivedTableName,String searchText) throws Exception{
				Column column = AdvanceSearch.getTableNameTemp(derivedTableName,"Ptrx_Resource@RESOURCENAME");
				Column value = Column.createFunction("UPPER",new Object[]{"%"+ClientUtil.checkAndEscapeSQLValueString(searchText)+"%"});
				value.setType(1);
				Criteria criteria = new Criteria(column,value,2);
				column = AdvanceSearch.getTableNameTemp(derivedTableName,"Ptrx_Resource@RESOURCEDESC");
				criteria = criteria.or(new Criteria(column,value,2));
				column = AdvanceSearch.getTableNameTemp(derivedTableName,"Ptrx_Resource@IPADDRESS");
				criteria = criteria.or(new Criteria(column,value,2));
				column = AdvanceSearch.getTableNameTemp(derivedTableName,"Ptrx_Account@LOGINNAME");
				criteria = criteria.or(new Criteria(column,value,2));
				column = AdvanceSearch.getTableNameTemp(derivedTableName,"Ptrx_ResourceSystem@OPERATINGSYSTEM");
				criteria = criteria.or(new Criteria(column,value,2));
				column = AdvanceSearch.getTableNameTemp(derivedTableName,"Ptrx_Resource@DEPARTMENT");
				criteria = criteria.or(new Criteria(column,value,2));
				column = AdvanceSearch.getTableNameTemp(derivedTableName,"Ptrx_Resource@LOCATION");
				criteria = criteria.or(new Criteria(column,value,2));
				// The notes column is upper-cased through a function here. The other columns are
				// compared as AdvanceSearch returns them.
				Function ptrxNotesColumnFunc = Column.createFunction("UPPER",new Object[]{Column.getColumn(derivedTableName,"PTRX_NOTES")});
				ptrxNotesColumnFunc.setType(1);
				criteria = criteria.or(new Criteria(ptrxNotesColumnFunc,value,2));
		
				for(int i=1;i<=9;i++){
						column = AdvanceSearch.getTableNameTemp(derivedTableName,"Ptrx_Resource@COLUMN_CHAR"+i);;
						criteria = criteria.or(new Criteria(column,value,2));
				}
				for(int i=1;i<=9;i++){
						column = AdvanceSearch.getTableNameTemp(derivedTableName,"Ptrx_Account@COLUMN_CHAR"+i);;
						criteria = criteria.or(new Criteria(column,value,2));
				}
				for(int i=1;i<=4;i++){
						column = AdvanceSearch.getTableNameTemp(derivedTableName,"Ptrx_Resource@COLUMN_FILE"+i);;
						criteria = criteria.or(new Criteria(column,value,2));
				}
				for(int i=1;i<=4;i++){
						column = AdvanceSearch.getTableNameTemp(derivedTableName,"Ptrx_Account@COLUMN_FILE"+i);;
						criteria = criteria.or(new Criteria(column,value,2));
				}
				return criteria;
		}
		


		
		public static Object[]  getAllDefaultGroupIds(){
				try{			
						// Several groups can share the name "Default Group", so every matching
						// GROUPID is collected as a Long.
						DataObject obj = PersistenceHandler.getObjects("Ptrx_ResourceGroup","GROUPNAME","Default Group");
						if(obj.containsTable("Ptrx_ResourceGroup") == false)
						{
								// Returns null, not an empty array, when no default group exists
								// or the lookup fails. Callers must check for null.
								return null;
						}
						ArrayList al = new ArrayList();
						Iterator it = obj.getRows("Ptrx_ResourceGroup");
						Long groupId = null;
						while(it.hasNext())
						{
								Row rw = (Row)it.next();
								groupId = (Long)rw.get("GROUPID");
								al.add(groupId); 
						}
						Object[] defaultGroupIds = al.toArray();
						return defaultGroupIds;
				}
				catch(Exception e){
						log.log(Level.FINEST,e.getMessage(),e);
						return null;
				}
		}
		
		public static String getLoginLabel() throws Exception{
				String url =null;
				Column column = new Column("Ptrx_Configuration", "CONFKEY");
				Criteria crit = new Criteria(column,"LOGINUSERLABEL",0);
				DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration",crit);	
				url =(String ) dataObj.getValue("Ptrx_Configuration", "CONFVALUE",(Criteria)null);
				return url;
		}
		public static boolean isMETrackerEnabled() throws Exception{
				boolean isUploadUsageStatsEnabled = false;
				String key =null;
				Column column = new Column("Ptrx_Configuration", "CONFKEY");
				// METRACKER and LOGINUSERLABEL use the bare key with no org suffix, so one value
				// applies in MSP mode too.
				Criteria crit = new Criteria(column,"METRACKER",0);
				DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration",crit);	
				key =(String ) dataObj.getValue("Ptrx_Configuration","CONFVALUE",(Criteria)null);
				if((key != null) && key.equals("true")){
						isUploadUsageStatsEnabled=true;
				}
				return isUploadUsageStatsEnabled;
		}
		
		/**
		 * status is either true or false.
		 */
				
		public static void setMETracker(String status)
		{
				// Host and login name are read before the try block, so a failure here is not
				// caught by the handler below.
				String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
				String loginUser = PasstrixliteUtil.getLoginName();
				try {
						UpdateQueryImpl query = new 
									UpdateQueryImpl("Ptrx_Configuration");
						Column column = new Column("Ptrx_Configuration", "CONFKEY");
						Criteria crit = new Criteria(column, "METRACKER", 0);
						query.setCriteria(crit);
						query.setUpdateColumn("CONFVALUE", status);
						PersistenceHandler.persistence.update(query);
						// Any status other than exactly "true" takes the disable path. The
						// configuration row is updated before the audit entry and the tracker
						// call. If the tracker call fails, the stored value is already changed.
						if(status.equals("true")){
								PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),loginUser,ipAddress,
																						 AuditConstants.generalsettingchanged, 
																						 I18NUtil.getMsg("java.PMPUtils.Usage_Statistics_Collection_Enabled"));
								// The proxy properties are passed on both enable and disable.
								METrack.enable(getMETrackProxyProp());	
								log.log(Level.INFO,"ME Tracker Enabled");
						}
						else{
								PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),loginUser,ipAddress,
																						 AuditConstants.generalsettingchanged, 
																						 I18NUtil.getMsg("java.PMPUtils.Usage_Statistics_Collection_Disabled"));
								METrack.disable(getMETrackProxyProp());
								log.log(Level.INFO,"ME Tracker Disabled");
						}
				}
				catch(Exception e) {
						log.log(Level.FINEST,e.getMessage(),e);
				}
		}
}
