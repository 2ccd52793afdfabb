/*
 * Tracks RO servers and reports their replication status. startROServerTimerTask posts a repeating
 * ROJob under TIMER_NAME, and stopROTimerTask cancels it. getROServerDetails builds the status
 * payload. It takes configured names from the ROINFO table (getROServerNames) and live sessions
 * from PostgreSQL's pg_stat_activity joined with pg_replication_slots (getROServerStatus), keyed
 * by client address. mapStatusWithServer then matches each name against those keys, so a server
 * shows as active only if its stored name equals its replication client address.
 * checkAndUpdateROStatusAudit writes an audit entry only when the status differs from the last
 * recorded active/inactive audit for that address, or when none exists.
 */
package com.adventnet.passtrix.ro;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.runnable.ROJob;
import com.adventnet.passtrix.utils.HAUtils;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.QueryUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.sql.ResultSet;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ROServer {

	private static Logger log = Logger.getLogger(ROServer.class.getName());

	/**
	 * Shared key between the post in startROServerTimerTask and the cancel in stopROTimerTask; if
	 * the two used different names, the job could not be cancelled.
	 */
	private static final String TIMER_NAME = "RO_TIMER";

	/**
	 * This method is used for starting RO server thread
	 */
	public static void startROServerTimerTask() {
		int delay 		= 10;
		// The property value is multiplied by 60 before use as the period, so a value of 5 gives
		// 300, in the same unit as delay.
		String duration = PasstrixliteUtil.getSystemProperty("ro.timertask.interval");
		// The job is scheduled only when the interval property is non-empty and this node is not
		// itself an RO server. A non-numeric value makes Long.valueOf throw NumberFormatException.
		if (!"".equals(duration) && duration != null && !ClientUtil.isROServer()) {
                long period = Long.valueOf(duration) * 60;
                PasstrixAPIFactory.getThreadsApi().postNewRepetitiveJobWithStrictTime(new ROJob(), delay, period, TIMER_NAME);
        }
	}

	/**
	 * This method is used for stopping RO server timer thread
	 */
	public static void stopROTimerTask() {
		PasstrixAPIFactory.getThreadsApi().cancelRepetitiveJob(TIMER_NAME);
	}

	/**
	 * This method is used to get RO server details
	 *
	 * @return JSONObject - RO server Status Object
	 * @throws Exception
	 */
	public static JSONObject getROServerDetails() throws Exception {

		JSONObject roServerDetailsObj 	= new JSONObject(); //To hold the details of RO servers
		JSONArray roServerNames 		= getROServerNames();
		JSONObject statusObj 			= getROServerStatus();
		boolean isROConfigured 			= false;

		// Configured means at least one non-null ROINFO row was read. A read error also yields
		// false, because getROServerNames swallows exceptions.
		if(roServerNames.length() > 0){
			isROConfigured = true;
		}
		roServerDetailsObj.put("isROConfigured", isROConfigured);
		
		// Defaults to "false", so the redirect-hostname option is shown unless the property is
		// "true" in any letter case.
		boolean isRedirectDisabled = "true".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("server.redirect.disabled", "false"));
		roServerDetailsObj.put("showRedirectHostnameOption", !isRedirectDisabled);
		
		roServerDetailsObj.put("mainserver", getMainServerName());
		roServerDetailsObj.put("roservers", roServerNames);
		// True only on PostgreSQL with a database that the adapter does not report as bundled.
		roServerDetailsObj.put("is_pgsql_or_is_Bundled", PersistenceHandler.isPGSQL && !RelationalAPI.getInstance().getDBAdapter().isBundledDB() );

		// Get redirect hostname and serverid from Ptrx_ServerInfo directly
		Row mainServerRow = getMainServerInfoRow();
		// A non-blank alias wins over the DNS name and is trimmed: alias " hostA " gives "hostA",
		// while alias "  " falls back to SERVER_DNS. Empty strings are put instead of null so that
		// both keys are always present.
		if (mainServerRow != null) {
			String alias = mainServerRow.getString("SERVER_ALIAS");
			String dns = mainServerRow.getString("SERVER_DNS");
			String redirectHostname;
			if (alias != null && !alias.trim().isEmpty()) {
				redirectHostname = alias.trim();
			} else {
				redirectHostname = dns;
			}
			roServerDetailsObj.put("redirecthostname", redirectHostname != null ? redirectHostname : "");
			Object serverId = mainServerRow.get("SERVERID");
			roServerDetailsObj.put("serverid", serverId != null ? serverId : "");
		} else {
			roServerDetailsObj.put("redirecthostname", "");
			roServerDetailsObj.put("serverid", "");
		}
        
		// Uses the same name list and status map read above, so the rostatus entries line up
		// one-to-one with roservers.
		roServerDetailsObj.put("rostatus", mapStatusWithServer(roServerNames, statusObj));

		return roServerDetailsObj;

	}

	/**
	 * Returns the Ptrx_ServerInfo row for the current server (by SERVER_DNS), or null.
	 */
	private static Row getMainServerInfoRow() {
		// Any lookup failure is logged and turned into null, so getROServerDetails simply emits
		// empty redirect fields.
		try {
			String serverName = ClientUtil.getServerName();
			if (serverName == null) {
				return null;
			}
			// Filters Ptrx_ServerInfo on SERVER_DNS against this server's own name.
			Criteria criteria = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_DNS"), serverName, 0);
			DataObject dobj = DataAccess.get("Ptrx_ServerInfo", criteria);
			if (dobj == null || dobj.size("Ptrx_ServerInfo") <= 0) {
				return null;
			}
			// If several rows share the DNS name, only the first one returned is used.
			Row row = dobj.getFirstRow("Ptrx_ServerInfo");
			return row;
		} catch (Exception ex) {
			log.log(Level.WARNING, "Exception while getting main server info row", ex.getMessage());
			return null;
		}
	}

	public static String getMainServerName() throws Exception {

		String mainServerIPAddr 	= null;
		String serverName 			= null;

		// On an RO or slave server no lookup is done and null is returned.
		if (!ClientUtil.isROServer && !ClientUtil.isSlaveServer) {
			serverName 			= ClientUtil.getServerName();
			mainServerIPAddr 	= HAUtils.getIPV4Address(serverName);
		}
		// Prefers the IPv4 address and falls back to the plain server name when the lookup returns
		// null.
		if(mainServerIPAddr != null){
			return mainServerIPAddr;
		}else{
			return serverName;
		}
	}

	public static JSONArray getROServerNames() throws Exception {

		JSONArray serverNamesArr = new JSONArray(); //To hold the RO server names

		//Get the ROServer details from DB
		try{
			// Exceptions here and in the loop are logged rather than thrown, so callers get an
			// empty or partly filled array instead of an error.
			DataObject roDO = PersistenceHandler.getObjects("ROINFO", null);
			if(roDO.containsTable("ROINFO")){
				for(Iterator roRowItr = roDO.getRows("ROINFO"); roRowItr.hasNext(); ){
					Row roRow = (Row) roRowItr.next();
					// Null rows are skipped. A SERVER value that is not a String fails the cast,
					// is caught below, and ends the loop with the names gathered so far.
					if(roRow != null){
						serverNamesArr.put((String)roRow.get("SERVER"));
					}
				}
			}
		}catch(Exception ex){
			log.log(Level.SEVERE, "Exception while getting RO server names", ex.getMessage());
		}

		return serverNamesArr;
	}

	//From database - get the replication status details from pg_stat_activity joined with pg_replication_slots
	public static JSONObject getROServerStatus() throws Exception {

		// Keyed by client_addr so that mapStatusWithServer can look a server up by its configured
		// name.
		JSONObject roServerStatusObj = new JSONObject();
		JSONArray roServerDetails = new JSONArray();

		QueryUtil quObj = new QueryUtil();
		ResultSet dataSet = null;
		try{
			String selQuery = "select * from pg_stat_activity inner join pg_replication_slots on pg_replication_slots.active_pid = pg_stat_activity.pid";
			dataSet = quObj.executeQuery(selQuery);
            while (dataSet.next()) {
            	String pid					= dataSet.getString("pid");
                String clientAddr 			= dataSet.getString("client_addr");
                String state 				= dataSet.getString("state");
                String queryStart 			= dataSet.getString("query_start");
                String stateChange 			= dataSet.getString("state_change");
                String query 				= dataSet.getString("query");
                String username 			= dataSet.getString("usename");
                
                boolean isActive = false;
                // Only the states "active" and "idle" count as active. Any other state, or null,
                // is reported as inactive.
                if ("active".equals(state) || "idle".equals(state)) {
                	isActive = true;
                }

                JSONObject statusObj = new JSONObject();
                statusObj.put("pid", pid);
                statusObj.put("isActive", isActive);
                statusObj.put("queryStart", queryStart);
                statusObj.put("stateChange", stateChange);
                statusObj.put("query", query);
                statusObj.put("username", username);
                statusObj.put("roserver", clientAddr);
                roServerDetails.put(statusObj);
                // If two slots share a client address, the later row overwrites the earlier entry.
                roServerStatusObj.put(clientAddr, statusObj);
            }
		} catch(Exception ex) {
			log.info("Exception while getting RO server status");
			log.log(Level.SEVERE, "Exception while getting RO server status", ex.getMessage());
		} finally{
			// Runs on both success and failure, so the result set is always released.
			quObj.safeClose(dataSet);
		}

		return roServerStatusObj;
	}


	//map the status with each ro servers
	public static JSONArray mapStatusWithServer(JSONArray roServers, JSONObject statusObject) throws Exception {

		// Returns one entry per input name, in input order. isActive is false when the status map
		// is null or has no key for that name. For example, names ["a","b"] with status
		// {"a":{isActive:true}} give [{roserver:"a",isActive:true},{roserver:"b",isActive:false}].
		JSONArray statusMappingArray = new JSONArray();
		if (roServers != null) {
			for (Object roServerObj : roServers) {
				String roServer 	= (String) roServerObj;
				JSONObject mapObj 	= new JSONObject();
				if (statusObject != null) {
					boolean isActive = false;
					if (statusObject.has(roServer)) {
						JSONObject roObj = statusObject.getJSONObject(roServer);
						isActive 		 = roObj.getBoolean("isActive");
						mapObj.put("roserver", roServer);
						mapObj.put("isActive", isActive);
					} else {
						mapObj.put("roserver", roServer);
						mapObj.put("isActive", isActive);
					}
				} else {
					mapObj.put("roserver", roServer);
					mapObj.put("isActive", false);
				}
				statusMappingArray.put(mapObj);
			}
		}
		return statusMappingArray;
	}
	
	
	public static void checkAndUpdateROStatusAudit(JSONObject roStatusObj) throws Exception {
		
		Long activeOperationType = AuditUtils.getAuditOperationTypeId(AuditConstants.roServerActive);
		Long inActiveOperationType = AuditUtils.getAuditOperationTypeId(AuditConstants.roServerInActive);
		// roStatusObj must carry "roserver"; getString throws if it is missing.
		String roIPAddress = roStatusObj.getString("roserver");
		// Matches audit rows whose operation type is either RO active or RO inactive, restricted
		// to this RO address.
		Criteria activeORInactiveCrit = new Criteria(new Column("Ptrx_UserAudit", "OPERATIONTYPE"), activeOperationType, 0).or(new Column("Ptrx_UserAudit", "OPERATIONTYPE"), inActiveOperationType, 0);
        activeORInactiveCrit = activeORInactiveCrit.and(new Criteria(new Column("Ptrx_UserAudit", "IPADDRESS"), roIPAddress, 0));
		DataObject activeORInactiveDataObj = HAUtils.getDOForHAAliveFailTime(activeORInactiveCrit);
		if(activeORInactiveDataObj.size("Ptrx_UserAudit") > 0){
			// The first returned row is taken as the previously recorded status for this address.
			Row activeORInactiveRow = activeORInactiveDataObj.getFirstRow("Ptrx_UserAudit");
			if(activeORInactiveRow != null){
    		    Long operationType 	= activeORInactiveRow.getLong("OPERATIONTYPE");
    	        // Audits only transitions. A previous inactive audit with isActive now true writes
    	        // an active entry, the reverse writes an inactive entry, and an unchanged status
    	        // writes nothing.
    	        if(roStatusObj.has("isActive") && roStatusObj.getBoolean("isActive") && operationType.equals(inActiveOperationType)){
    	        	//Audit inactive to active status change
    	        	PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "System", roIPAddress, AuditConstants.roServerActive, I18NUtil.getMsg("java.admin.ro.rostatus_active.message"));
    	        }else if(roStatusObj.has("isActive") && !roStatusObj.getBoolean("isActive") && operationType.equals(activeOperationType)){
    	        	//Audit active to inactive status change
    	       	    PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "System", roIPAddress, AuditConstants.roServerInActive, I18NUtil.getMsg("java.admin.ro.rostatus_inactive.message"));
    	        }
			}
		}else{
			// With no earlier audit for this address, an entry is always written. A missing
			// isActive key is recorded as inactive.
			if(roStatusObj.has("isActive") && roStatusObj.getBoolean("isActive")){
				//Audit active status
	       	    PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "System", roIPAddress, AuditConstants.roServerActive, I18NUtil.getMsg("java.admin.ro.rostatus_active.message"));
			}else{
				//Audit inactive status
	       	    PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), "System", roIPAddress, AuditConstants.roServerInActive, I18NUtil.getMsg("java.admin.ro.rostatus_inactive.message"));
			}
		}
		
	}

	/**
	 * This method is used for checking RO is configured or not.
	 * @return true or false
	 * @throws Exception
	 */
	public static boolean isROConfigured() throws Exception {
		// Same rule as isROConfigured in getROServerDetails: at least one name in ROINFO. A read
		// error yields false.
		boolean isROConfigured = false;

		//Get the ROServer details from DB
		JSONArray roServerNamesArr = getROServerNames();

		if(roServerNamesArr.length() > 0){
			isROConfigured = true;
		}
		return isROConfigured;
	}

	/**
	 * This method is used to get IP Address of RO Server
	 * @return String roIPAddress
	 * @throws Exception
	 */
	public static String getROIPAddress() throws Exception{
		// Stays null unless this node is an RO server, in which case it is the IPv4 lookup of the
		// node's own server name.
		String roIPAddress = null;
		if (ClientUtil.isROServer()) {
    		String roServerName = ClientUtil.getServerName();
    		roIPAddress = HAUtils.getIPV4Address(roServerName);
    	}

		return roIPAddress;
	}

}
