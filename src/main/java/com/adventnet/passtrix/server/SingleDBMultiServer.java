/*
 * Keeps the registry of application nodes that share one database, with all state held in
 * Ptrx_ServerInfo rows plus one SingleDBMultiServer row in Ptrx_Configuration. A node row is found
 * by SERVERID, SERVER_DNS or SERVER_ALIAS. SERVER_TYPE marks it "primary-sdms" or
 * "secondary-sdms", OPERATIONS carries "enabled"/"disabled" flags and a "deleted" soft-delete
 * marker, and TIMESTAMP is a heartbeat. Writers such as updateTimeStamp, enableDisableNode,
 * deleteSecondarySDMServer and restoreDeletedAppNode change these columns, and readers such as
 * getAllServerData, getAllNodeNames and checkServerStatus interpret them. Request overloads parse
 * parameters and delegate to typed overloads, and most methods log exceptions and return null, an
 * empty value or false instead of throwing.
 */
package com.adventnet.passtrix.server;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleDBMultiServer {

	private static Logger log = Logger.getLogger(SingleDBMultiServer.class.getName());

	/**
	 * Builds one JSON object per live node for display, reading every Ptrx_ServerInfo row sorted
	 * on SERVERID. Rows whose type lacks "sdms" or whose OPERATIONS contains "deleted" are
	 * skipped. Returns null both for an empty table and for any exception, and an empty array when
	 * every row is filtered out.
	 */
	public static JSONArray getAllServerData()
	{
		try {
			int nodecount = 0;
			SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_ServerInfo"));
			selectQuery.addSelectColumn(new Column("Ptrx_ServerInfo", "*"));
			selectQuery.addSortColumn(new SortColumn("Ptrx_ServerInfo", "SERVERID", true));
			DataObject dob = PersistenceHandler.persistence.get(selectQuery);

			if(dob.isEmpty() )
			{
				return null;
			}
			JSONArray data = new JSONArray();
			Iterator<Row>itr = dob.getRows("Ptrx_ServerInfo");
			Long aliveOn = null;
			Long serverId = null;
			boolean isNodeEnabled = false;
			while(itr.hasNext())
			{
				JSONObject rowData =	new JSONObject();
				int activeUsers = 0;
				Row serverData = itr.next();
				// Parsed before the filter because isNodeEnabled needs it; a null SERVERID throws
				// here and the whole method returns null.
				serverId=Long.valueOf((serverData.get("SERVERID")).toString());
				//To remove deleted node details 
				if(serverData.get("SERVER_TYPE") != null && serverData.get("SERVER_TYPE").toString().contains("sdms") && (serverData.get("OPERATIONS") == null || !(serverData.get("OPERATIONS").toString().contains("deleted"))))
				{

					// A set alias wins over the DNS name for display, so changeNodeName changes
					// only "hostname", never "serverDNS".
					if(serverData.get("SERVER_ALIAS")!= null) {

						rowData.put("hostname", (serverData.get("SERVER_ALIAS")));
					}
					else
					{
						rowData.put("hostname", (serverData.get("SERVER_DNS")));
					}
					rowData.put("serverDNS",serverData.get("SERVER_DNS"));
					rowData.put("version", "V"+(serverData.get("SERVER_VERSION".toString())));
					// Example: SERVERID 2 gives serverId "sdms_2" and typeid "sdmsType_2", while
					// nodenum keeps the bare "2".
					rowData.put("serverId", "sdms"+"_"+serverData.get("SERVERID").toString());
					rowData.put("typeid", "sdmsType"+"_"+serverData.get("SERVERID").toString());
					rowData.put("currmillis", System.currentTimeMillis());
					if(serverData.get("TIMESTAMP") != null)
					{
						aliveOn= Long.valueOf(serverData.get("TIMESTAMP").toString());
						rowData.put("lastActiveOn", aliveOn);
					}
					// The "isnodeenabled" key is left out entirely when OPERATIONS is null, so
					// readers must treat a missing key as its own case.
					if(serverData.get("OPERATIONS") != null){
						isNodeEnabled = isNodeEnabled(serverId);
						rowData.put("isnodeenabled", isNodeEnabled);
					}

					if("primary-sdms".equals(serverData.get("SERVER_TYPE".toString()))){
						rowData.put("isPrimary", true);
					} else {
						rowData.put("isPrimary", false);
					}
					// A row with a null SERVER_DNS throws here, which sends the whole call to the
					// catch and makes it return null rather than skip that node.
					String serverDNS = serverData.get("SERVER_DNS".toString()).toString();
					Criteria crit = new Criteria(new Column("AaaAccSession", "APPLICATION_SERVER"), serverDNS,0);
					crit = crit.and(new Criteria(new Column("AaaAccSession", "STATUS"), "ACTIVE",0));
					// Counts AaaAccSession rows that match this node's DNS and the "ACTIVE"
					// status, so sessions are tied to nodes by DNS name, not by SERVERID.
					activeUsers = PersistenceHandler.getRowCount("AaaAccSession", "SESSION_ID", crit);
					rowData.put("activeUsers", activeUsers);
					// checkServerStatus and isNodeEnabled each run another query, so every listed
					// node costs extra database reads.
					rowData.put("isalive", checkServerStatus(serverData.get("SERVER_DNS").toString()));
					rowData.put("nodenum",serverData.get("SERVERID").toString() );

					data.put(rowData);
				}
			}
			return data;
		}
		catch(Exception e)
		{
			log.log(Level.WARNING, e.getMessage(),e);
			return null;
		}
	}

	/**
	 * Any missing or non-numeric parameter, or a failure in the swap, lands in the catch and
	 * returns an object with no "status" key.
	 */
	public static JSONObject changePrimarySDMServer(HttpServletRequest request)
	{
		JSONObject data = new JSONObject();
		try
		{
			Long serverId = Long.parseLong(request.getParameter("SERVERID").toString());
			Long currentId = Long.parseLong(request.getParameter("CURRENTPRIMARYID").toString());

			// "status" is true whenever the swap ran without throwing, even if it returned false
			// because no rows matched.
			data.put("isDelete", changePrimarySDMServer(serverId,currentId));
			data.put("status",true);
		}
		catch (Exception e) {
			log.log(Level.WARNING, e.getMessage(),e);
		}
		return data;
	}

	/**
	 * The row for currentId is looked up only among the rows fetched here, which are serverId's
	 * row, currentId's row and every primary row.
	 */
	public static boolean changePrimarySDMServer(Long serverId, Long currentId) throws Exception{
		boolean isChanged= false;
		// serverId only widens this fetch; the demotion below is chosen by type and the promotion
		// by currentId.
		Criteria cr = new Criteria(new Column("Ptrx_ServerInfo", "SERVERID"), serverId, 0).or(new Criteria(new Column("Ptrx_ServerInfo", "SERVER_TYPE"), "primary-sdms", 0)).or(new Criteria(new Column("Ptrx_ServerInfo", "SERVERID"), currentId, 0));
		DataObject dob = PersistenceHandler.getObjects("Ptrx_ServerInfo", cr);
		if (!dob.isEmpty())
		{	
			// Demotion runs before promotion, so if currentId is already the primary, its row is
			// set secondary and then back to primary.
			Row row = dob.getRow("Ptrx_ServerInfo", new Criteria(new Column("Ptrx_ServerInfo", "SERVER_TYPE"), "primary-sdms", 0));
			row.set("SERVER_TYPE", "secondary-sdms");
			dob.updateRow(row);	

			row = dob.getRow("Ptrx_ServerInfo", new Criteria(new Column("Ptrx_ServerInfo", "SERVERID"), currentId,0));
			row.set("SERVER_TYPE", "primary-sdms");
			dob.updateRow(row);
			// Both row changes are written in this single update. Example: with serverId 1 as
			// primary and currentId 3, row 1 becomes secondary and row 3 becomes primary together.
			PersistenceHandler.update(dob);
			isChanged = true;

		}
		return isChanged;

	}

	/**
	 * Promotes the node this process runs on, passing the current primary as serverId; any failure
	 * is logged and the registry is left unchanged.
	 */
	public static void makeCurrentServerPrimary(){
		try{
			Long serverId = SingleDBMultiServer.getPrimaryServerId();                    
			Long currentId = ServerUtil.getServerId();
			changePrimarySDMServer(serverId,currentId);
		}catch(Exception e){
			log.log(Level.WARNING, e.getMessage(), e);
		}
	}

	/**
	 * A missing or empty SERVERID returns an empty object, while a non-numeric one throws
	 * NumberFormatException to the caller.
	 */
	public static JSONObject deleteSecondarySDMServer(HttpServletRequest request) throws Exception{

		JSONObject data = new JSONObject();
		String servid = request.getParameter("SERVERID");
		if(servid != null && !"".equals(servid)) {
			data = deleteSecondarySDMServer(Long.valueOf(servid).longValue());
			if(data.has("status") ){
				if(data.getBoolean("status")) {
					// The audit entry is written only when the delete reported status true.
					PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.AddAccountAction.NA"),I18NUtil.getMsg("java.AddAccountAction.NA"),I18NUtil.getMsg("java.AddAccountAction.NA"),ClientUtil.getRemoteIPAddress(request),I18NUtil.getMsg("java.audit.sdbms.node.deleted"));
				}
			}
		}
		return data;
	}
	/**
	 * Soft delete: the row stays and OPERATIONS becomes "disabled,deleted", which the listing
	 * methods filter on and restoreDeletedAppNode later overwrites.
	 */
	public static JSONObject deleteSecondarySDMServer(long serverId){

		JSONObject data = new JSONObject();
		try
		{
			UpdateQueryImpl qObj = new UpdateQueryImpl("Ptrx_ServerInfo");
			Column critCol = new Column("Ptrx_ServerInfo","SERVERID");
			Criteria crit = new Criteria(critCol, Long.valueOf(serverId), 0);
			qObj.setCriteria(crit);
			qObj.setUpdateColumn("OPERATIONS", "disabled,deleted");//remove the server from ui also disable the server for future use
			// These keys are set before the update runs, so they are already in the returned
			// object when the update throws and is only logged.
			data.put("status", true);
			data.put("isDelete", true);
			data.put("serverId", serverId);
			DataAccess.update(qObj);

		}
		catch (Exception e) {
			log.log(Level.WARNING, e.getMessage(),e);
		}
		return data;
	}

	public static JSONObject enableSingleDBMultiServer(boolean enable, HttpServletRequest request)
	{
		String loginUser= PasstrixliteUtil.getUserName(request);
		return enableSingleDBMultiServer(enable,loginUser);
	}

	/**
	 * Stores the feature switch in the Ptrx_Configuration row, keeps ServerUtil's cached flag in
	 * step and writes an audit entry. The returned "isInEnabedState" holds the requested state,
	 * and "status" is added only when nothing threw.
	 */
	public static JSONObject enableSingleDBMultiServer(boolean enable, String loginUser)
	{
		JSONObject data = new JSONObject();
		try
		{
			DataObject dob = PersistenceHandler.getObjects("Ptrx_Configuration", "CONFKEY", "SingleDBMultiServer");
			if (!dob.isEmpty())
			{
				Row row = dob.getFirstRow("Ptrx_Configuration");
				String state = (String) row.get("CONFVALUE");
				if (enable)
				{
					// A null stored value is not overwritten here; it falls to the else branch and
					// is only logged as already enabled.
					if(state != null && !"true".equals(state))
					{
						row.set("CONFVALUE", "true");
						dob.updateRow(row);
						PersistenceHandler.update( dob);
					}
					else
					{
						log.log(Level.FINE, "[SINGLE DB MULTI SERVER]: Already in enable state");
					}
					// The cached flag and the audit run on every enable call, whether or not the
					// stored value changed.
					data.put("isInEnabedState", true);
					ServerUtil.setSingleDBMultiServerChecked(true);
					PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.AddAccountAction.NA"),
					I18NUtil.getMsg("java.AddAccountAction.NA"),
					I18NUtil.getMsg("java.AddAccountAction.NA"),
					AuditConstants.singleDBMultiServerModified,
					I18NUtil.getMsg("java.audit.sdbms.enable"));

				}

				else
				{
					// As with enabling, a null stored value is left as is.
					if(state != null && !"false".equals(state))
					{
						row.set("CONFVALUE", "false");
						dob.updateRow(row);
						PersistenceHandler.update( dob);
						// Unlike the enable path, the cached flag is set only when the stored
						// value actually changed.
						ServerUtil.setSingleDBMultiServerChecked(false);

						// Nodes are disabled only when a user name is given, so callers with no
						// user change the switch alone.
						if(loginUser != null && !"".equals(loginUser)) {

							Criteria crit = new Criteria(new Column("Ptrx_ServerInfo", "SERVER_TYPE"), "primary-sdms", 1);
							DataObject dataObject = PersistenceHandler.getObjects("Ptrx_ServerInfo", crit);
							if(!dataObject.isEmpty()) {
								Iterator<Row> itr = dataObject.getRows("Ptrx_ServerInfo");
								while(itr.hasNext())
								{
									Row serdatarow = itr.next();
									// Only an exact "enabled" value is replaced, so values such as
									// "disabled,deleted" stay as they are; a null OPERATIONS
									// throws and ends the call in the catch.
									if("enabled".equals(serdatarow.get("OPERATIONS").toString())) {
										serdatarow.set("OPERATIONS", "disabled,");
										dataObject.updateRow(serdatarow);
									}
								}
								PersistenceHandler.update(dataObject);
							}

						}

					}
					else
					{
						log.log(Level.FINE, "[SINGLE DB MULTI SERVER]: Already in disable state");
					}
					// The disable audit is written whether or not the stored value changed.
					data.put("isInEnabedState", false);
					PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.AddAccountAction.NA"),
					I18NUtil.getMsg("java.AddAccountAction.NA"),
					I18NUtil.getMsg("java.AddAccountAction.NA"),
					AuditConstants.singleDBMultiServerModified,
					I18NUtil.getMsg("java.audit.sdbms.disable"));
				}

			}
			else
			{
				// With no configuration row, one is created holding the requested state.
				Row row = new Row("Ptrx_Configuration");
				row.set("CONFVALUE", String.valueOf(enable));
				// The empty DataObject from the lookup is reused to carry the new row into the
				// update.
				ServerUtil.setSingleDBMultiServerChecked(enable);
				row.set("CONFKEY", "SingleDBMultiServer");
				dob.addRow(row);
				PersistenceHandler.update(dob);
				data.put("isInEnabedState", enable);
				PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.AddAccountAction.NA"),
				I18NUtil.getMsg("java.AddAccountAction.NA"),
					I18NUtil.getMsg("java.AddAccountAction.NA"),
					AuditConstants.singleDBMultiServerModified,
					I18NUtil.getMsg(enable ? "java.audit.sdbms.enable" : "java.audit.sdbms.disable"));

			}
			// Reached only when every step above succeeded, so an error leaves "status" absent.
			data.put("status", true);
		}
		catch (Exception e) {
			log.log(Level.WARNING, e.getMessage(),e);
		}
		return data;
	}

	/**
	 * Reports whether the node with this DNS name sent a heartbeat within the last three minutes.
	 * No matching row or a null TIMESTAMP throws inside the try and yields false.
	 */
	public static boolean checkServerStatus(String hostname) {
		boolean isActive = false;
		Long queryStartTime = null;
		try {
			Criteria crit = new Criteria(new Column("Ptrx_ServerInfo", "SERVER_DNS"),hostname,0);
			DataObject dob = PersistenceHandler.getObjects("Ptrx_ServerInfo", crit);
			Row row = dob.getRow("Ptrx_ServerInfo");
			queryStartTime = row.getLong("TIMESTAMP");
			Long timestamp = System.currentTimeMillis();
			// Example: a difference of 150000 ms gives 150000/60000 = 2 minutes, which counts as
			// alive, while 180000 ms gives 3 and does not. Integer division truncates toward zero,
			// so a timestamp up to just under a minute ahead of this clock also gives 0 and counts
			// as alive.
			long timediff = timestamp - queryStartTime;
			// alive if the last heartbeat is less than 3 minutes old
			if( (timediff / 86400000L == 0L) && (timediff / 3600000L == 0L) && ((timediff/60000L) < 3L) && ((timediff/60000L) >= 0L))

				isActive = true;
		}
		catch(Exception ex)
		{
			log.log(Level.FINEST, "Error while fetching server status", ex);
		}
		return isActive;
	}

	/**
	 * Maps each SERVERID string to its SERVER_DNS for rows picked by the SERVER_TYPE criteria.
	 * OPERATIONS is not checked, so soft-deleted nodes are included.
	 */
	public static JSONObject getAllAppNodeDNS()
	{
		JSONObject data = new JSONObject();
		try {
		SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_ServerInfo"));
		selectQuery.addSelectColumn(new Column("Ptrx_ServerInfo", "*"));
		selectQuery.addSortColumn(new SortColumn("Ptrx_ServerInfo", "SERVERID", true));
		Criteria criteria = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_TYPE"), "sdms", 22);
		selectQuery.setCriteria(criteria);
	    DataObject dob = PersistenceHandler.persistence.get(selectQuery);

			if(!dob.isEmpty() )
			{
				Iterator<Row>itr = dob.getRows("Ptrx_ServerInfo");
				while(itr.hasNext())
				{
					Row serverData = itr.next();
					// A null DNS throws here and ends the loop, so the caller gets whatever
					// entries were added before it.
					data.put(serverData.get("SERVERID").toString(),serverData.get("SERVER_DNS").toString());
				}
			}
		}
		catch(Exception exp){
			log.log(Level.FINEST, "Exception", exp);
		}
		return data;
	}

	/**
	 * Returns the empty string when no row matches or the lookup throws.
	 */
	public static String getNodeDNS(Long serverId){
		String nodeDNS="";

		try {
			Criteria crit = new Criteria(new Column("Ptrx_ServerInfo", "SERVERID"), serverId, 0);
			DataObject dob = PersistenceHandler.getObjects("Ptrx_ServerInfo", crit);
			Row row = dob.getRow("Ptrx_ServerInfo");
			nodeDNS = row.getString("SERVER_DNS");

		}
		catch(Exception exp){
			log.log(Level.FINEST, "Exception", exp);
		}
		return nodeDNS;

	}

	/**
	 * Returns null when no row has this DNS name or the lookup throws.
	 */
	public static Long getServerIdByDns(String hostname){
		Long serverId = null;
		try{
			Criteria crit = new Criteria(new Column("Ptrx_ServerInfo", "SERVER_DNS"), hostname, 0);
			DataObject dob = PersistenceHandler.getObjects("Ptrx_ServerInfo", crit);
			Row row = dob.getRow("Ptrx_ServerInfo");
			serverId = row.getLong("SERVERID");
		}
		catch(Exception exp){
			log.log(Level.FINEST, "Exception", exp);
		}
		return serverId;
	}

	/**
	 * Delegates without HTML encoding, so hostnames come back raw.
	 */
	public static JSONArray getAllNodeNames(){
		return getAllNodeNames(false);

	}

	/**
	 * Lists every non-deleted node with any non-null SERVER_TYPE, unlike getAllServerData, which
	 * also requires "sdms" in the type. Returns null on an empty table or any exception.
	 */
	public static JSONArray getAllNodeNames(boolean isEncodeNeededForHostname) {
		try {
			SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_ServerInfo"));
			selectQuery.addSelectColumn(new Column("Ptrx_ServerInfo", "*"));
			selectQuery.addSortColumn(new SortColumn("Ptrx_ServerInfo", "SERVERID", true));
			DataObject dob = PersistenceHandler.persistence.get(selectQuery);

			if(dob.isEmpty() )
			{
				return null;
			}
			JSONArray data = new JSONArray();
			Iterator<Row>itr = dob.getRows("Ptrx_ServerInfo");

			while(itr.hasNext())
			{
				JSONObject rowData =	new JSONObject();
				Row serverData = itr.next();

				// A null OPERATIONS counts as not deleted.
				boolean isdeleted = serverData.get("OPERATIONS") != null && serverData.get("OPERATIONS").toString().contains("deleted");

				//To remove deleted node details 
				if(serverData.get("SERVER_TYPE") != null  && (!isdeleted))
				{

					if(serverData.get("SERVER_ALIAS")!= null) {

						// The Object casts give both branches of the conditional one type, so the
						// same put overload takes either the encoded or the raw value.
						rowData.put("hostname", (isEncodeNeededForHostname) ? (Object) PasstrixliteUtil.encodeHTML((String)serverData.get("SERVER_ALIAS")) : (Object) serverData.get("SERVER_ALIAS"));
					}
					else {
						rowData.put("hostname", (isEncodeNeededForHostname) ? (Object) PasstrixliteUtil.encodeHTML((String)serverData.get("SERVER_DNS")) : (Object) serverData.get("SERVER_DNS"));
					}
					rowData.put("serverId", serverData.get("SERVERID").toString());
					if("primary-sdms".equals(serverData.get("SERVER_TYPE"))){
						rowData.put("isPrimary", true);
					} else {
						rowData.put("isPrimary", false);
					}
					if("secondary-sdms".equals(serverData.get("SERVER_TYPE"))){
						rowData.put("isSecondary", true);
					} else {
						rowData.put("isSecondary", false);
					}
					data.put(rowData);
				}
			}
			return data;

		} catch (Exception e) {
			log.log(Level.WARNING, e.getMessage(),e);
			return null;
		}
	}

	/**
	 * Resolves a name to a SERVERID by trying SERVER_ALIAS first and then SERVER_DNS. Example: a
	 * name that matches no alias but matches a node's DNS returns that node's id; a name matching
	 * neither returns null.
	 */
	public static Long getServerId(String hostname) {
		Long serverId = null;		
		try {
			Criteria crit = new Criteria(new Column("Ptrx_ServerInfo", "SERVER_ALIAS"), hostname, 0);
			DataObject dob = PersistenceHandler.getObjects("Ptrx_ServerInfo", crit);

			if (dob.isEmpty()) {
				Criteria criteria = new Criteria(new Column("Ptrx_ServerInfo", "SERVER_DNS"), hostname, 0);
				dob = PersistenceHandler.getObjects("Ptrx_ServerInfo", criteria);

			}

			if (!dob.isEmpty()) {
				Row row = dob.getRow("Ptrx_ServerInfo");
				serverId = row.getLong("SERVERID");
			}
			return serverId;
		} catch (Exception e) {
			log.log(Level.WARNING, e.getMessage(),e);
			return serverId;
		}
		
	}

	/**
	 * Same three-minute heartbeat rule as the DNS overload, with the row chosen by SERVERID.
	 */
	public static boolean checkServerStatus(Long serverId) {
		boolean isActive = false;
		Long queryStartTime = null;
		try {
			Criteria crit = new Criteria(new Column("Ptrx_ServerInfo", "SERVERID"),serverId,0);
			DataObject dob = PersistenceHandler.getObjects("Ptrx_ServerInfo", crit);
			Row row = dob.getRow("Ptrx_ServerInfo");
			queryStartTime = row.getLong("TIMESTAMP");
			Long timestamp = System.currentTimeMillis();
			long timediff = timestamp - queryStartTime;
			// alive if the last heartbeat is less than 3 minutes old
			if( (timediff / 86400000L == 0L) && (timediff / 3600000L == 0L) && ((timediff/60000L) < 3L) && ((timediff/60000L) >= 0L))

			isActive = true;

		}	    
		catch(Exception ex)
		{
			log.log(Level.FINEST, "Error while fetching server status", ex);
		}
		return isActive;
	}

	/**
	 * Returns null when there is no primary row, and the failure is logged at WARNING.
	 */
	public static Long getPrimaryServerId(){
		Long primaryServerId = null;
		try {
					Criteria crit = new Criteria(new Column("Ptrx_ServerInfo", "SERVER_TYPE"), "primary-sdms", 0);
			DataObject dob = PersistenceHandler.getObjects("Ptrx_ServerInfo", crit);

			Row row = dob.getRow("Ptrx_ServerInfo");
			primaryServerId =  Long.valueOf(row.get("SERVERID").toString());

		} catch (Exception e) {
			log.log(Level.WARNING, e.getMessage(),e);
		}
		return primaryServerId;
	}

	/**
	 * Returns the empty string when there is no primary row.
	 */
	public static String getPrimaryServerDNS(){
		String primaryServerDNS = "";
		try {
					Criteria crit = new Criteria(new Column("Ptrx_ServerInfo", "SERVER_TYPE"), "primary-sdms", 0);
			DataObject dob = PersistenceHandler.getObjects("Ptrx_ServerInfo", crit);

			Row row = dob.getRow("Ptrx_ServerInfo");
			primaryServerDNS =  (row.get("SERVER_DNS")).toString();

		} catch (Exception e) {
			log.log(Level.WARNING, e.getMessage(),e);
		}
		return primaryServerDNS;
	}
	/**
	 * Replaces OPERATIONS with exactly "enabled" or "disabled", which also drops any "deleted"
	 * marker on that row. A missing or unparsable SERVERID, or no matching row, returns an empty
	 * object.
	 */
	public static JSONObject enableDisableNode(boolean enable, HttpServletRequest request){
		JSONObject data = new JSONObject();
		
		try {
			Long serverId  = Long.parseLong(request.getParameter("SERVERID").toString());
			
			Criteria criteria = new Criteria(new Column("Ptrx_ServerInfo", "SERVERID"), serverId,0);
			DataObject dob = PersistenceHandler.getObjects("Ptrx_ServerInfo", criteria);

			if (!dob.isEmpty())
			{
				Row row = dob.getRow("Ptrx_ServerInfo");
				if(enable)
				{
					row.set("OPERATIONS","enabled");
					data.put("isNodeEnable", true);
				}
				else
				{
					row.set("OPERATIONS","disabled");
					data.put("isNodeEnable", false);
				}
				dob.updateRow(row);
				PersistenceHandler.update(dob);
				data.put("status",true);
				data.put("serverId", serverId);
			}
		}catch (Exception e) {
			log.log(Level.WARNING, e.getMessage(),e);
		}
		return data;
	}
	/**
	 * True only when the row's OPERATIONS contains "enabled". A null OPERATIONS throws inside the
	 * try and yields false.
	 */
	public static boolean isNodeEnabled(Long serverId) {
		boolean isNodeEnabled = false;
		try {
			Criteria criteria = new Criteria(new Column("Ptrx_ServerInfo", "SERVERID"), serverId, 0);
			DataObject dob = PersistenceHandler.getObjects("Ptrx_ServerInfo", criteria);

			if (!dob.isEmpty()) {
				Iterator<Row> itr = dob.getRows("Ptrx_ServerInfo");
				while (itr.hasNext()) {
					Row serverData = itr.next();
					// Each row overwrites the flag, so with several matching rows the last one
					// decides.
					isNodeEnabled = serverData.get("OPERATIONS").toString().contains("enabled");
				}
			}
		} catch (Exception e) {
			log.log(Level.WARNING, e.getMessage(), e);
		}
		return isNodeEnabled;
	
	
	}
	

	/**
	 * Sets SERVER_ALIAS, which the listing methods then show as the hostname and getServerId
	 * matches first.
	 */
	public static JSONObject changeNodeName(HttpServletRequest request){
		JSONObject data = new JSONObject();
		// Parsed outside the try, so a missing or non-numeric SERVERID throws to the caller.
		Long serverId  = Long.parseLong(request.getParameter("SERVERID"));
		String newServerName = request.getParameter("SERVERNAME");
		UpdateQueryImpl qObj = new UpdateQueryImpl("Ptrx_ServerInfo");
		Column critCol = new Column("Ptrx_ServerInfo","SERVERID");
		Criteria crit = new Criteria(critCol, serverId,0);
		try
		{
			qObj.setCriteria(crit) ;
			qObj.setUpdateColumn("SERVER_ALIAS",newServerName);
			PersistenceHandler.persistence.update(qObj);
		}
		catch(Exception excep)
		{
			excep.printStackTrace();
		}
		// Put after the catch, so "status" is true even when the update failed and only printed
		// its stack trace.
		data.put("status", true);
		data.put("serverId", serverId);

		return data;

	}

	/**
	 * Maps each SERVERID string to the stored STATUS column, the value written by
	 * updateServerStatus, not a heartbeat check.
	 */
	public static JSONObject getAllAppNodeStatus() {
		JSONObject data = new JSONObject();
		try {
			Criteria criteria = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVER_TYPE"), "sdms", 22);
			DataObject dob = PersistenceHandler.getObjects("Ptrx_ServerInfo",criteria);

			if(!dob.isEmpty() )
			{
				Iterator<Row>itr = dob.getRows("Ptrx_ServerInfo");
				while(itr.hasNext())
				{
					Row serverData = itr.next();
					// The Object cast selects the generic put; org.json drops the key when the
					// value is null, so nodes with no STATUS are left out.
					data.put(serverData.get("SERVERID").toString(),(Object)serverData.get("STATUS"));
				}
			}

		}
		catch(Exception excep){
			log.log(Level.FINEST, "Exception", excep);
		}
		return data;
	}

	/**
	 * Writes the heartbeat read by checkServerStatus, so a node must call this more often than
	 * every three minutes to stay alive.
	 */
	public static void updateTimeStamp(String serverDNS){
		Long timestampnow = System.currentTimeMillis();
		try
		{
			UpdateQueryImpl qObj = new UpdateQueryImpl("Ptrx_ServerInfo");
			Column critCol = new Column("Ptrx_ServerInfo","SERVER_DNS");
			Criteria crit = new Criteria(critCol, serverDNS,0);
			qObj.setCriteria(crit) ;
			qObj.setUpdateColumn("TIMESTAMP",timestampnow);
			PersistenceHandler.persistence.update(qObj);
		}
		catch(Exception exception)
		{
			log.log(Level.FINEST, "Exception", exception);
		}

	}

	/**
	 * Sets the STATUS column on every row whose SERVER_DNS matches; failures are logged at FINEST
	 * only.
	 */
	public static void updateServerStatus(String serverDNS,String status){
		try
		{
			UpdateQueryImpl qObj = new UpdateQueryImpl("Ptrx_ServerInfo");
			Column critCol = new Column("Ptrx_ServerInfo","SERVER_DNS");
			Criteria crit = new Criteria(critCol, serverDNS,0);
			qObj.setCriteria(crit) ;
			qObj.setUpdateColumn("STATUS",status);
			PersistenceHandler.persistence.update(qObj);
		}
		catch(Exception exception)
		{
			log.log(Level.FINEST, "Exception", exception);
		}

	}
	/**
	 * Same as the DNS overload but the row is chosen by SERVERID.
	 */
	public static void updateServerStatus(Long serverId,String status){
		try
		{
			UpdateQueryImpl qObj = new UpdateQueryImpl("Ptrx_ServerInfo");
			Column critCol = new Column("Ptrx_ServerInfo","SERVERID");
			Criteria crit = new Criteria(critCol, serverId,0);
			qObj.setCriteria(crit) ;
			qObj.setUpdateColumn("STATUS",status);
			PersistenceHandler.persistence.update(qObj);
		}
		catch(Exception exception)
		{
			log.log(Level.FINEST, "Exception", exception);
		}

	}
	/**
	 * Builds SERVERID to "Online"/"Offline" from heartbeats rather than the STATUS column. There
	 * is no try here, so any exception reaches the caller.
	 */
	public static JSONObject updateNodeStatusMap(){
		JSONObject data = new JSONObject();
		JSONObject serverDNSObj = getAllAppNodeDNS();
		JSONArray serverNames = serverDNSObj.names();
		int length = (serverNames == null) ? 0 : serverNames.length();
		for(int i=0; i<length; i++)
		{
			String serverName = serverDNSObj.getString(serverNames.getString(i));
			boolean isalive = checkServerStatus(serverName);
			if(isalive)
			{
				// The id is looked up again from the DNS name; if that lookup returns null,
				// toString throws out of this method.
				data.put(getServerIdByDns(serverName).toString(),"Online");
			}
			else
			{
				data.put(getServerIdByDns(serverName).toString(),"Offline");
			}
		}

		return data;
	}
	
	/**
	 * Lists only soft-deleted nodes, those with "sdms" in the type and "deleted" in OPERATIONS.
	 * Returns null on an empty result or any exception.
	 */
	public static JSONArray getAllDeletedAppNodesData()
	{
		try {
			int nodecount = 0;
			DataObject dob = PersistenceHandler.getObjects("Ptrx_ServerInfo", null);
			if(dob.isEmpty() )
			{
				return null;
			}
			JSONArray data = new JSONArray();
			Iterator<Row>itr = dob.getRows("Ptrx_ServerInfo");
			Long aliveOn = null;
			while(itr.hasNext())
			{
				JSONObject rowData =	new JSONObject();
				Row serverData = itr.next();
				if(serverData.get("SERVER_TYPE") != null && serverData.get("SERVER_TYPE").toString().contains("sdms") && serverData.get("OPERATIONS") != null && (serverData.get("OPERATIONS").toString().contains("deleted")))
				{
					if(serverData.get("SERVER_ALIAS")!= null) {

						rowData.put("hostname", (serverData.get("SERVER_ALIAS")));
					}
					else
					{
						rowData.put("hostname", (serverData.get("SERVER_DNS")));
					}					rowData.put("serverDNS",serverData.get("SERVER_DNS"));
					rowData.put("version", "V"+(serverData.get("SERVER_VERSION".toString())));
					// Here serverId is the bare SERVERID, without the "sdms_" prefix that
					// getAllServerData adds.
					rowData.put("serverId",serverData.get("SERVERID").toString() );
					rowData.put("typeid", "sdmsType"+"_"+serverData.get("SERVERID").toString());
					if(serverData.get("TIMESTAMP") != null)
					{
						aliveOn= Long.valueOf(serverData.get("TIMESTAMP").toString());
						rowData.put("lastActiveOn", aliveOn);
					}
					nodecount++;
					// nodenum is a 1-based count of the rows kept, in the order they were
					// returned. Example: deleted ids 4 and 7 get nodenum 1 and 2.
					rowData.put("nodenum", nodecount);
					data.put(rowData);
				}
			}
			return data;
		}
		catch(Exception e)
		{
			log.log(Level.WARNING, e.getMessage(),e);
			return null;
		}
	
	}
	
	/**
	 * Clears the "deleted" marker from the requested nodes, provided the node limit is not
	 * exceeded. A missing SERVERID list throws inside the try and returns an empty object.
	 */
	public static JSONObject restoreDeletedAppNode(HttpServletRequest request) {
		JSONObject data = new JSONObject();
		try {
			int nodecount = 0;
			Criteria allServerCriteria = new Criteria(Column.getColumn("Ptrx_ServerInfo", "SERVERID"), Integer.valueOf(0), 5).and(new Criteria(Column.getColumn("Ptrx_ServerInfo", "OPERATIONS"), "deleted", 13));

			DataObject dobj = DataAccess.get("Ptrx_ServerInfo", allServerCriteria);
			dobj.getRows("Ptrx_ServerInfo");
			// nodecount is the number of rows this criteria selects, and it is compared against
			// the limit below.
			DataObject serObj = DataAccess.get("Ptrx_ServerInfo", allServerCriteria);
			Iterator<Row>seritr = serObj.getRows("Ptrx_ServerInfo");
			while(seritr.hasNext()) {
				Row serw = seritr.next();
				nodecount++;
			}
			String[] serverIdlist= AuthorizationUtil.getParameterValues(request,"SERVERID");
			int deleteCount=serverIdlist.length;
			// Counts every requested id as a new node. Example: 3 counted nodes plus 2 requested
			// ids make 5, which is refused only when sdmsMaxNodes is below 5, and in that case
			// nothing is written.
			if((nodecount+deleteCount)>ServerUtil.sdmsMaxNodes)
			{
				data.put("status", false);
				data.put("isRestored", false);
				data.put("message", I18NUtil.getMsg("java.admin.admin.singledbmultiserver.restorenode.greaterThanFive"));
				return data;
			}
			// One query object is reused, but its criteria and update column are reset each pass,
			// so every update touches only that pass's SERVERID.
			UpdateQueryImpl qObj = new UpdateQueryImpl("Ptrx_ServerInfo");

			// Updates run one at a time, so a failure part way leaves the earlier nodes restored
			// and returns without a "status" key.
			for(int i=0;i<serverIdlist.length;i++) {
				Long serverId=Long.valueOf(serverIdlist[i]);
				Column critCol = new Column("Ptrx_ServerInfo","SERVERID");
				Criteria crit = new Criteria(critCol, serverId,0);
				qObj.setCriteria(crit) ;
				qObj.setUpdateColumn("OPERATIONS", "disabled");//keep the restored node disabled until the user enables it
				PersistenceHandler.persistence.update(qObj);
			}
			data.put("status", true);
			data.put("isRestored", true);
			// The audit records the client host from the request.
			PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.AddAccountAction.NA"), I18NUtil.getMsg("java.AddAccountAction.NA"),
					I18NUtil.getMsg("java.AddAccountAction.NA"), ClientUtil.getRemoteHost(request),
					AuditConstants.sdbmsNodeRestored);
		}
		catch (Exception e) {
			log.log(Level.WARNING, e.getMessage(),e);
		}
		return data;
	}
}
