/*
 * Manages live SQL console sessions, each held as a SqlPasswords object in the shared SQLOBJECT
 * map under the key auditId + "_ORG_" + orgKey. The session must be created first with
 * sqlPasswordCreate. The request-driven methods then look up that entry again and forward the
 * database, query and paging parameters to it. The close and terminate methods end the session in
 * a fixed order: they finish the recording file if recording is on, drop the connection, clear the
 * client token and remove the map entry last. The rest are lookups of resource and account rows
 * through PersistenceHandler, plus a logout hook that hands open sessions to a background job.
 */
package com.adventnet.passtrix.client.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AutologonUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.PassTrixFilter;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.runnable.LogoutTerminateJob;
import com.adventnet.passtrix.sqlPasswords.SqlPasswords;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.Threads.PMPRunnablePriority;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class SQLPasswordUtil {
	
	/**
	 * Records from this class are logged under PersistenceHandler's logger name, not this class's
	 * name.
	 */
	private static Logger log = Logger.getLogger(PersistenceHandler.class.getName());
	
	/**
	 * Registry of every open SQL session, shared by all threads. Only get, put and remove are
	 * synchronized. Other HashMap methods, such as iteration or containsKey, are not. An entry
	 * exists from sqlPasswordCreate until a close or terminate method removes it, and every lookup
	 * here assumes it is still present.
	 */
	public static final HashMap<String, Object> SQLOBJECT=new HashMap<String, Object>() {
		@Override
		public synchronized Object get(Object key) { return super.get(key); }
		@Override
		public synchronized Object put(String key, Object value) { return super.put(key, value); }
		@Override
		public synchronized Object remove(Object key) { return super.remove(key); }
	};

	public static String initializeSqlQuery(HttpServletRequest request, String auditId) {
		String database = request.getParameter("DATABASE");
		String orgKey= request.getParameter("ORG_KEY");
		// Both DATABASE and ORG_KEY come from the request, so the caller supplies only the audit
		// id. The database name is passed to the session to re-initialize it.
		String result = ((SqlPasswords)SQLOBJECT.get(auditId+"_ORG_"+orgKey)).reInitializeSqlPasswords(database);
		return result;
	}
	
	public static String sqlPasswordCreate(String auditId, String resourceId, String accountId, String hostName, String database, String orgKey, String fileName, String userName,boolean recordEnabled,Boolean isLoggedInAccount,String loginAccountPassword,String accountName)
	{
		String result = null;
		try
		{ 
		ArrayList recLis = new ArrayList();
		// Putting a fresh SqlPasswords replaces any entry already stored under the same audit id
		// and org key.
		SQLOBJECT.put(auditId+"_ORG_"+orgKey,new SqlPasswords());
		// The key used here is the agent key for the organization in the thread-local, not the
		// orgKey argument. The two must be equal, or the lookup inside setPrivateVariables will
		// not find the entry stored on the line above.
		setPrivateVariables(auditId,OrganizationUtil.getAgentKeyForOrgId(MSPUtil.getOrgIdFromThreadLocal()),isLoggedInAccount,userName,loginAccountPassword,accountName);
		result = ((SqlPasswords)SQLOBJECT.get(auditId+"_ORG_"+orgKey)).initializeSqlPasswords(resourceId,accountId,hostName,database,auditId,orgKey,userName);
		
		// Recording starts only when initialization returned exactly "SUCCESS" and recording was
		// requested. Any other result is returned unchanged to the caller.
		if(result != null && result.equals("SUCCESS") && recordEnabled){
			String protocol = "SQL";
			// Recording files live in the "rec" folder under the server.dir system property. The
			// same path is rebuilt when the session is closed, so the full path is always dir +
			// fileName.
			final String dir = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "rec" + File.separator;
			RecordingAutoLogonUtil.recordFileOnSessionCreation(Long.valueOf(Long.parseLong(auditId)),dir+fileName, protocol);
			String welCome="";
			
			String userNameRec="";
			
			// The welcome header shows the stored account name when accountId is valid, and the
			// login userName otherwise. Each line ends with an HTML <br>.
			if(MSPUtil.isValid(accountId)){
				userNameRec =PMPUtils.getAccountName(new Long(accountId));
				welCome+=I18NUserUtil.getMsg("jsp.admin.users.UserSharing.User_Account")+userNameRec+"<br>";
			}else{
				 userNameRec=userName;
			     welCome=I18NUserUtil.getMsg("jsp.admin.users.UserSharing.User_Account")+userNameRec+ "<br>"; 
			}
			welCome+=I18NUserUtil.getMsg("jsp.reports.SecureConnection.Server_Name")+" :"+hostName+"<br>";
			recLis.add(welCome);
			((SqlPasswords)SQLOBJECT.get(auditId+"_ORG_"+orgKey)).recordInFile(recLis, recordEnabled, fileName, auditId, orgKey);	
			// Links the SSO session id held in the cookie thread-local to this session key. The
			// close path removes this link with the same key.
			AutologonUtils.addUserAndRemoteSessionMapping(PassTrixFilter.sessionIDSSOFromCookie.get(), auditId+"_ORG_"+orgKey, "SQL");
		}
	 }
     catch(Exception ex)
     {
      log.log(Level.WARNING, ex.getMessage(), ex);
      ex.printStackTrace();
       // On any failure the exception message becomes the return value. Callers therefore cannot
       // tell an error apart from a non-SUCCESS status except by its text.
       result = ex.getMessage();
     }
     return result;
  }
	
	/**
	 * Copies connection and recording settings onto an entry that already exists. Each setter
	 * repeats the map lookup for the same key.
	 */
	public static void setPrivateVariables(String adtId, String orgKey, String resourceId, String accountId, String hostName, String portNo, String fileName, boolean recordEnabled,String clientToken,String userName,String browser)
	{
		((SqlPasswords)SQLOBJECT.get(adtId+"_ORG_"+orgKey)).setClientToken(clientToken);
		((SqlPasswords)SQLOBJECT.get(adtId+"_ORG_"+orgKey)).setResourceId(resourceId);
		((SqlPasswords)SQLOBJECT.get(adtId+"_ORG_"+orgKey)).setAccountId(accountId);
		((SqlPasswords)SQLOBJECT.get(adtId+"_ORG_"+orgKey)).setHostName(hostName);
		((SqlPasswords)SQLOBJECT.get(adtId+"_ORG_"+orgKey)).setPortNo(portNo);
		((SqlPasswords)SQLOBJECT.get(adtId+"_ORG_"+orgKey)).setRecordEnabled(recordEnabled);
		((SqlPasswords)SQLOBJECT.get(adtId+"_ORG_"+orgKey)).setFileName(fileName);
		((SqlPasswords)SQLOBJECT.get(adtId+"_ORG_"+orgKey)).setSessionUserNme(userName);
		((SqlPasswords)SQLOBJECT.get(adtId+"_ORG_"+orgKey)).setBrowserType(browser);
		
	}
	/**
	 * Stores the login credentials and account name on the session entry. It is called from
	 * sqlPasswordCreate right after the entry is put into the map.
	 */
	public static  void setPrivateVariables(String adtId, String orgKey,Boolean isLoggedInAccount,String loginUserName,String loginAccountPassword,String accountName)
	{
		((SqlPasswords)SQLOBJECT.get(adtId+"_ORG_"+orgKey)).setIsLoggedInAccount(isLoggedInAccount);
		((SqlPasswords)SQLOBJECT.get(adtId+"_ORG_"+orgKey)).setLoginUserName(loginUserName);
		((SqlPasswords)SQLOBJECT.get(adtId+"_ORG_"+orgKey)).setLoginAccountPassword(loginAccountPassword);
		((SqlPasswords)SQLOBJECT.get(adtId+"_ORG_"+orgKey)).setSQLAccountName(accountName);
	}
	
	public static void setClientTokenUtil(String auditId,String orgKey, String token)
	{
		((SqlPasswords)SQLOBJECT.get(auditId+"_ORG_"+orgKey)).setClientToken(token);
	}
	
	public static JSONObject getDBName(HttpServletRequest request,String auditId){
		JSONObject DBjson=null;
		String orgKey= request.getParameter("ORG_KEY");
		// Returns the database list reported by the session, with ORG_KEY taken from the request.
		DBjson = ((SqlPasswords)SQLOBJECT.get(auditId+"_ORG_"+orgKey)).getDatabaseName();
		return DBjson;
		
	}
	
	public static JSONObject autocompleteTableName(HttpServletRequest request,String auditId){
		
		JSONObject TanleNamejson=null;
		
		String orgKey= request.getParameter("ORG_KEY");
		String database = request.getParameter("DATABASE");
		TanleNamejson = ((SqlPasswords)SQLOBJECT.get(auditId+"_ORG_"+orgKey)).getTableNames(database);
		return TanleNamejson;
		
		
	}
	public static JSONObject executeSqlQuery(HttpServletRequest request,String auditId){
		JSONObject resultJson=null;
		String query = request.getParameter("SQL_QUERY");
		String database = request.getParameter("DATABASE");
		String orgKey= request.getParameter("ORG_KEY");
		String startValue=request.getParameter("START");
		String endValue=request.getParameter("END");
		
		String token=request.getParameter("SQL_QUERY_TOKEN");
		// START and END must be numeric request parameters. Long.valueOf throws
		// NumberFormatException on a missing or non-numeric value, so no query runs.
		Long start=Long.valueOf(startValue);
		Long end=Long.valueOf(endValue);
		
		
		// SQL_QUERY_TOKEN is passed along with the query so the session can match it against its
		// own client token.
		resultJson=	((SqlPasswords)SQLOBJECT.get(auditId+"_ORG_"+orgKey)).executeQuery(database,query,start,end,token);
		
		return resultJson;		
		
	}
	
public static JSONObject getNavigResultsUtil(HttpServletRequest request,String auditId){
	JSONObject resultJson=null;
	String orgKey= request.getParameter("ORG_KEY");
	String start=request.getParameter("START");
	String end=request.getParameter("END");
	Long strt=Long.valueOf(start);
    Long ed=Long.valueOf(end);
	// Returns another page of the last query's results, bounded by the START and END row numbers.
	resultJson=	((SqlPasswords)SQLOBJECT.get(auditId+"_ORG_"+orgKey)).getNavigResults(strt,ed);
	return resultJson;
		
}

	public static void closeSqlConnection(HttpServletRequest request,String auditId){
		try{
		String orgKey= request.getParameter("ORG_KEY");
		// The record flag is read directly from the session's field. Recording cleanup happens
		// only when it was enabled at creation.
		boolean record = ((SqlPasswords)SQLOBJECT.get(auditId+"_ORG_"+orgKey)).record;
		if(record){
		String fileName = ((SqlPasswords)SQLOBJECT.get(auditId+"_ORG_"+orgKey)).getFileName();
		String protocol="SQL";
		final String dir = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "rec" + File.separator;
		boolean fileUpdated = false;
		try{
			// In MSP mode the organization for this agent key is set on the thread so the
			// recording update runs under that organization. The finally block clears the thread
			// settings again even if the update throws.
			if(MSPUtil.isMSPEnabled){
				String orgId = OrganizationUtil.getOrgIdForAgentKey(orgKey);
				PMPThreadLocal.setOrganization(orgId);
			}
		final String userName = PasstrixliteUtil.getUserName(request);
		final String ipAddress = ClientUtil.getRemoteHost(request);
		fileUpdated = RecordingAutoLogonUtil.updateDatabase(Long.valueOf(Long.parseLong(auditId)),dir+fileName, protocol, userName, ipAddress);
		}finally{
			PMPThreadLocal.clearClientThreadSettings();
		}
		String isDeleteFile = PasstrixliteUtil.getSystemProperty("recsession.delete");
		// The local recording file is deleted only after the database update reported success, and
		// only if recsession.delete is unset or exactly "true". For example, "TRUE" or "false"
		// keeps the file.
		if(fileUpdated && (isDeleteFile == null || "true".equals(isDeleteFile))) {
			deleteFile(dir + fileName);
		}
		}
		
           ((SqlPasswords)SQLOBJECT.get(auditId+"_ORG_"+orgKey)).removeConnObject(auditId,orgKey);
           ((SqlPasswords)SQLOBJECT.get(auditId+"_ORG_"+orgKey)).setClientToken("");
            
           // Connection removal and token clearing come before this, so the entry is already inert
           // when its SSO mapping is dropped.
           AutologonUtils.removeUserAndRemoteSessionMapping(PassTrixFilter.sessionIDSSOFromCookie.get(), new String[]{auditId+"_ORG_"+orgKey});
		   PasstrixliteUtil.removeSessionDataTypeAttribute(request, auditId+orgKey+"SQL_QUERY_SESSION_TOKEN");
		   // The audit id is removed from both the SQLSESSIONS list and the SQLSESSMAP map. Both
		   // are then written back, even if they were null.
		   ArrayList<String> sqlSessionList = (ArrayList<String>) PasstrixliteUtil.getSessionCollectionTypeAttribute(request, "SQLSESSIONS");
		   HashMap<String, String> sqlSessionMap = (HashMap<String, String>) PasstrixliteUtil.getSessionCollectionTypeAttribute(request, "SQLSESSMAP");
		   if (sqlSessionList != null && sqlSessionList.contains(auditId)) {
				sqlSessionList.remove(auditId);
			}
		   if(sqlSessionMap!= null && sqlSessionMap.containsKey(auditId)) {
				sqlSessionMap.remove(auditId);
			}
		   PasstrixliteUtil.setSessionCollectionTypeAttribute(request, "SQLSESSIONS", sqlSessionList);
		   PasstrixliteUtil.setSessionCollectionTypeAttribute(request, "SQLSESSMAP", sqlSessionMap);
           // The map entry is removed last. An exception in any earlier step is only logged, and
           // the entry stays in SQLOBJECT.
           SQLOBJECT.remove(auditId+"_ORG_"+orgKey);
		}
		catch (Exception ex){
			log.log(Level.WARNING, ex.getMessage(), ex);
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Drops only the database connection. The map entry and its token stay in place.
	 */
	public static void closeSqlConn(String auditId,String orgKey){
		
	    ((SqlPasswords)SQLOBJECT.get(auditId+"_ORG_"+orgKey)).removeConnObject(auditId,orgKey);
	}
	/**
	 * AUDIT_ID, ORG_KEY and DATABASE all come from the request. The session is asked to break the
	 * query running on that database.
	 */
	public static void breakSqlQueryUtil(HttpServletRequest request){
		
				String auditId=request.getParameter("AUDIT_ID");
				String orgKey= request.getParameter("ORG_KEY");
				String database=request.getParameter("DATABASE");
               ((SqlPasswords)SQLOBJECT.get(auditId+"_ORG_"+orgKey)).breakSqlQuery(database);
	}
	public static Long getQueryId(HttpServletRequest request) {
      
        String auditId=request.getParameter("AUDIT_ID");
		String orgKey= request.getParameter("ORG_KEY");
        return ((SqlPasswords)SQLOBJECT.get(auditId+"_ORG_"+orgKey)).getQueryId(request);
        
	}
	public static String getHelpSql(HttpServletRequest request) {

        String auditId=request.getParameter("AUDIT_ID");
		String orgKey= request.getParameter("ORG_KEY");
		return ((SqlPasswords)SQLOBJECT.get(auditId+"_ORG_"+orgKey)).getHelpSql();
	}
	public static boolean isdefDballowed(String syncType) {
		boolean isAllowed=false;
		// The match is exact and case-sensitive. "mysql" is allowed, but "MySQL" or null returns
		// false.
		String[] allwedSyncType = {"mssql","mysql","postgresql","oracle"};
		List syncTypes = Arrays.asList(allwedSyncType);
		ArrayList auditorReqTypeList = new ArrayList (syncTypes);
		if(auditorReqTypeList.contains(syncType)){
			isAllowed=true;
			return isAllowed;}
		return isAllowed;
	}
	
	// Checks whether SQL autologon is supported for the given sync type
	public static boolean isSqlAutologonSupported(String syncType) {
		boolean isAllowed=false;
		// Unlike isdefDballowed, this list also accepts "sybase".
		String[] allwedSyncType = {"mssql","mysql","sybase","oracle","postgresql"};
		List syncTypes = Arrays.asList(allwedSyncType);
		ArrayList auditorReqTypeList = new ArrayList (syncTypes);
		if(auditorReqTypeList.contains(syncType)){
			isAllowed=true;
			return isAllowed;}
		return isAllowed;
	}
	
	public static String getResSyncType(Long osId) {
		String syncType=null;
		try {
			DataObject obj = PersistenceHandler.getObjects("Ptrx_ResourceSystem","OSID",osId);
			Iterator it= obj.getRows("Ptrx_ResourceSystem");
			// If several rows match the OSID, the SYNCTYPE of the last one wins. The method
			// returns null when there are no rows or a lookup fails.
			while(it.hasNext()){
				Row rw=(Row)it.next();
				syncType = (String)rw.get("SYNCTYPE");
			}
		} catch (Exception e) {
			log.log(Level.WARNING, e.getMessage(), e);
			e.printStackTrace();
		}

		return syncType;
	}
	
	public static String getDefaultDatabaseName(Long accId) {
		// Returns an empty string, not null, when the account has no default database row or the
		// lookup fails.
		String defDatabase = "";
		try {
			DataObject obj = PersistenceHandler.getObjects("Ptrx_AccDefaultDatabase","ACCOUNTID", accId);
			Iterator it= obj.getRows("Ptrx_AccDefaultDatabase");
			while(it.hasNext()){
				Row rw=(Row)it.next();
				defDatabase = (String)rw.get("DEFAULTDATABASE");
			}
		} catch (Exception e) {
			log.log(Level.WARNING, e.getMessage(), e);
			e.printStackTrace();
		}
		return defDatabase;
	}
	
	public static String getResourceDNSName(Long resourceId) {
		String domainName=null;
		try {
			Column col1 = new Column("Ptrx_Resource","RESOURCEID");
			Criteria crit = new Criteria(col1,resourceId,0);
			DataObject dataObj = PersistenceHandler.persistence.get("Ptrx_Resource",crit);
			// Returns the IPADDRESS column of the matching resource row, or null if the lookup
			// throws.
			domainName = (String)dataObj.getValue("Ptrx_Resource", "IPADDRESS", (Criteria) null);

		} catch (Exception e) {
			log.log(Level.WARNING, e.getMessage(), e);
			e.printStackTrace();
		}

		return domainName;
	}
	public static String getResourceDomainName(String resourceId) {
		String domainName=null;
		try {
			Column col1 = new Column("Ptrx_ResourceSync","RESOURCEID");
			Criteria crit = new Criteria(col1,resourceId,0);
			DataObject dataObj = PersistenceHandler.persistence.get("Ptrx_ResourceSync",crit);
			// Reads DOMAINNAME from the sync row matching the resource id string, or returns null
			// if the lookup throws.
			domainName = (String)dataObj.getValue("Ptrx_ResourceSync", "DOMAINNAME", (Criteria) null);

		} catch (Exception e) {
			log.log(Level.WARNING, e.getMessage(), e);
			e.printStackTrace();
		}

		return domainName;
	}
	/**
	 * Variant for callers outside a request. It passes recSessionTable to the recording update and
	 * does not set the thread organization.
	 */
	public static void terminateSQLSession (String auditId, String orgKey, String recSessionTable, String userName, String ipAddress)
	{
	   boolean record = ((SqlPasswords)SQLOBJECT.get(auditId+"_ORG_"+orgKey)).record;
		if(record){
			String fileName = ((SqlPasswords)SQLOBJECT.get(auditId+"_ORG_"+orgKey)).fileName;
			final String dir = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "rec" + File.separator;
			final String protocol = "SQL";
			boolean fileUpdated =  RecordingAutoLogonUtil.updateDatabase(Long.valueOf(Long.parseLong(auditId)),dir+fileName, protocol, recSessionTable, userName, ipAddress);
			
			String isDeleteFile = PasstrixliteUtil.getSystemProperty("recsession.delete");
			if(fileUpdated && (isDeleteFile == null || "true".equals(isDeleteFile))) {
				deleteFile(dir + fileName);
			}
			  }
	  ((SqlPasswords)SQLOBJECT.get(auditId+"_ORG_"+orgKey)).removeConnObject(auditId,orgKey);
	  ((SqlPasswords)SQLOBJECT.get(auditId+"_ORG_"+orgKey)).setClientToken("");
	  ((SqlPasswords)SQLOBJECT.get(auditId+"_ORG_"+orgKey)).sessionAlive=false;
	  SQLOBJECT.remove(auditId+"_ORG_"+orgKey);
	 }
	
	
	public static void terminateSQLSession (String auditId,String orgKey)
	{
	 terminateSQLSession (auditId+"_ORG_"+orgKey);
	}
	public static void terminateSQLSession (String sessionKey) {
		boolean record = ((SqlPasswords)SQLOBJECT.get(sessionKey)).record;
		// Splits the key back into its parts. For example, "42_ORG_k1" gives auditId "42" and
		// orgKey "k1". A key without "_ORG_" leaves no second element.
		String tempArr[] = sessionKey.split("_ORG_");
		String auditId = tempArr[0];
		String orgKey = tempArr[1];
		if(record){
			String fileName = ((SqlPasswords)SQLOBJECT.get(sessionKey)).fileName;
			final String dir = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "rec" + File.separator;
			final String protocol = "SQL";
			boolean fileUpdated = false;
			try{
				if(MSPUtil.isMSPEnabled){
					String orgId = OrganizationUtil.getOrgIdForAgentKey(orgKey);
					PMPThreadLocal.setOrganization(orgId);
				}
			// User name and host are taken from the thread context, not from a request. This is
			// why the method can run from a job.
			final String userName = PasstrixliteUtil.getLoginName();
			final String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
			fileUpdated = RecordingAutoLogonUtil.updateDatabase(Long.valueOf(Long.parseLong(auditId)),dir+fileName,protocol,userName,ipAddress);
			}finally{
				PMPThreadLocal.clearClientThreadSettings();
				// After the thread settings are cleared, the organization for this agent key is
				// set again. The calling thread keeps that organization after the method returns.
				PMPThreadLocal.setOrganization(OrganizationUtil.getOrgIdForAgentKey(orgKey));
			}
			String isDeleteFile = PasstrixliteUtil.getSystemProperty("recsession.delete");
			if(fileUpdated && (isDeleteFile == null || "true".equals(isDeleteFile))) {
				deleteFile(dir + fileName);
			}
		}

		((SqlPasswords)SQLOBJECT.get(sessionKey)).removeConnObject(sessionKey);
		((SqlPasswords)SQLOBJECT.get(sessionKey)).setClientToken("");
		((SqlPasswords)SQLOBJECT.get(sessionKey)).sessionAlive=false;
		SQLOBJECT.remove(sessionKey);             
	}


	public static Properties getTerminateProp() {
		// Always returns null.
		return null;
	}


	public static boolean getSessionAlive(String auditId,String orgKey) {

	return getSessionAlive(auditId+"_ORG_"+orgKey);

	}

	public static boolean getSessionAlive(String sessionKey) {

		// Reads the sessionAlive flag of the stored entry. The terminate methods set it to false
		// before the entry is removed.
		if(((SqlPasswords)SQLOBJECT.get(sessionKey)).sessionAlive)
			return true;
		else
			return false;
	}

	public static Long getPort(String resId) throws Exception{
		Long port = null;
		Long resourceId = Long.parseLong(resId);
		Criteria cr1 = new Criteria(new Column("Ptrx_ResourceSync","RESOURCEID"),resourceId, 0);
		DataObject dObj1 = PersistenceHandler.persistence.get("Ptrx_ResourceSync", cr1);
		// Returns null when no sync row exists for the resource, and otherwise the PORT of the
		// first row. A non-numeric resId throws NumberFormatException to the caller.
		if(!dObj1.isEmpty()){
			Row r = dObj1.getRow("Ptrx_ResourceSync");
			port = (Long)r.get("PORT");
		}
		return port;
	}
	
	/* Deletes the source recording file, or schedules it for deletion on exit */
	
	private static void deleteFile(String f){
		try {
			File file = new File(f);
			boolean isDeleted;
			isDeleted = file.delete();
			if(!isDeleted) {
				// If an immediate delete fails, deletion is deferred until the JVM exits.
				// Exceptions are logged at SEVERE and not rethrown.
				file.deleteOnExit();
			}
		} catch (Exception e) {
			log.log(Level.SEVERE, "Exception occurred while deleting the source file "+f , e);
		}
	}
	
	
	public static String getSqlErrorMsg(String syncType,String resourceId,String port,String accountId)
	{
		String outputMsg=null;
		// The host lookup runs outside the try block. A non-numeric resourceId therefore throws
		// NumberFormatException to the caller instead of returning null.
		String hostName= getResourceDNSName(new Long(resourceId));			
		try {
			String accountName =PMPUtils.getAccountName(Long.valueOf(accountId));
			// The account name is HTML-encoded before it is placed into the localized message with
			// the host and port.
			outputMsg = I18NUserUtil.getMsg("java.sqlConsole.errorMsg",hostName,port,PasstrixliteUtil.encodeHTML(accountName));						
		} catch (Exception e) {
			log.log(Level.WARNING, e.getMessage(), e);
			e.printStackTrace();
		}
		return outputMsg;
	}
	public static String getSqlErrorMsg(String resourceId,String port,String userName)
	{
		String outputMsg=null;
		String hostName= getResourceDNSName(new Long(resourceId));						
		try {
			outputMsg = I18NUserUtil.getMsg("java.sqlConsole.errorMsg",hostName,port,PasstrixliteUtil.encodeHTML(userName));						
		} catch (Exception e) {
			log.log(Level.WARNING, e.getMessage(), e);
			e.printStackTrace();
		}
		return outputMsg;
	}
	
	public static Long getAutologonHelperId(String helperName) {
		try {
			Criteria crit = new Criteria(new Column("Ptrx_AutoLogonHelper", "HELPERNAME"), helperName,0);

			DataObject dobj = PersistenceHandler.getObjects("Ptrx_AutoLogonHelper",crit);
			Row row = dobj.getRow("Ptrx_AutoLogonHelper");
			// Returns the HELPERID of the matching helper row, or null when no row matches or the
			// lookup fails.
			return row !=null ? (Long)row.get("HELPERID"): null;
		} catch (Exception e) {
			log.log(Level.WARNING, e.getMessage(), e);
			e.printStackTrace();
		}
		return null;
	}
	public static void terminateWhileLogOut(ArrayList sqlSessAlValue, HashMap sqlSessHashMap){
		// The user name and remote host are captured on the logging-out thread. The job runs later
		// on another thread, where that context is gone.
		final String userName = PasstrixliteUtil.getLoginName();
		final String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
		PMPJSON jobProperties = new PMPJSON();
		jobProperties.put("USER_NAME",userName);
		jobProperties.put("IPADDRESS",ipAddress);
		jobProperties.putArrayList("SQL_SESSIONS_LIST", sqlSessAlValue);
		jobProperties.putHashMap("SQL_SESSIONS_MAP", sqlSessHashMap);
	    	
		LogoutTerminateJob job= new LogoutTerminateJob(jobProperties);
		job.setPriority(PMPRunnablePriority.ANONYMOUS);
		// The sessions list and map are handed over as job properties. The LogoutTerminateJob
		// decides which sessions to terminate.
		PasstrixAPIFactory.getThreadsApi().postNewJob(job, 1L);
	}
}
