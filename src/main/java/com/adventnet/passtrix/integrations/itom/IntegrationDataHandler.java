/*
 * Stores and reads the records that link this server to the external app named "ITOM". Three
 * tables are involved: the app row in Ptrx_IntegrationAppDetails, a companion row in
 * Ptrx_IntegrationMappingAppDetails keyed by the same APPID, and per-account rows in
 * Ptrx_IntegrationAccountMapDetails. Setup runs through updateITOMIntegrationDetails, which writes
 * the encrypted API key and then calls saveIntegrationAppDetails for the companion row. Deletion
 * may first probe the remote side through ITOMConnector, then removes the app row and writes an
 * audit entry. When a password changes, updateAccountPasswordsToITOM finds each synced app mapped
 * to the account and either pushes the new password or drops the mapping. Every method is static,
 * and they share only the logger and the persistence handles.
 */
package com.adventnet.passtrix.integrations.itom;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.PersistenceUtil;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.oauthexternal.OAuthAppUtils;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntegrationDataHandler
{
	private static Logger logger = Logger.getLogger(IntegrationDataHandler.class.getName());
	/**
	 * These are result codes compared with the value from ITOMConnector.isPMPConfiguredInITOM.
	 * Deletion accepts NOT_CONFIGURED and SUCCESS_CONFIGURED as a reachable remote and treats
	 * every other code as a failed connection.
	 */
	public static final Integer NOT_CONFIGURED = 1;
	public static final Integer SUCCESS_CONFIGURED = 2;
	public static final Integer FAILURE = 3;
	public static final Integer UNKNOWN_HOST = 4;
	public static final Integer SSL_EXCEPTION_RESULT = 5;

	/**
	 * Get App Details as JSON object
	 */
	public static JSONObject getIntegrationAppDetailsAsJson(String appID, String appName) throws Exception
	{
		JSONObject appDetails = null;

		try
		{
			SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_IntegrationAppDetails"));
			Criteria crit = new Criteria(new Column("Ptrx_IntegrationAppDetails", "APPID"), appID, QueryConstants.EQUAL);
			Criteria crit1 = new Criteria(new Column("Ptrx_IntegrationAppDetails", "APPNAME"), appName, QueryConstants.EQUAL);
			selectQuery.setCriteria(crit.and(crit1));
			// This is an inner join, so an app that has no row in
			// Ptrx_IntegrationMappingAppDetails gives no result. The method then returns null,
			// just as it does for an unknown APPID or a name that doesn't match.
			final Join join=new Join("Ptrx_IntegrationAppDetails", "Ptrx_IntegrationMappingAppDetails", new String[] { "APPID" }, new String[] { "APPID" }, Join.INNER_JOIN);
			selectQuery.addJoin(join);
			selectQuery.addSelectColumn(new Column("Ptrx_IntegrationAppDetails", "APPID"));
			selectQuery.addSelectColumn(new Column("Ptrx_IntegrationAppDetails", "APPURL"));
			selectQuery.addSelectColumn(new Column("Ptrx_IntegrationAppDetails", "APPNAME"));
			selectQuery.addSelectColumn(new Column("Ptrx_IntegrationAppDetails", "USERID"));
			selectQuery.addSelectColumn(new Column("Ptrx_IntegrationAppDetails", "APPPORT"));
			selectQuery.addSelectColumn(new Column("Ptrx_IntegrationAppDetails", "EXTERNALAPPTOKEN"));
			selectQuery.addSelectColumn(new Column("Ptrx_IntegrationMappingAppDetails", "APPID"));
			selectQuery.addSelectColumn(new Column("Ptrx_IntegrationMappingAppDetails", "ACCOUNTSYNCSTATUS"));
			selectQuery.addSelectColumn(new Column("Ptrx_IntegrationMappingAppDetails", "SERVERNAME"));
			DataObject dataObj = PersistenceUtil.persistence.get(selectQuery);

			if (dataObj.containsTable("Ptrx_IntegrationAppDetails")) {

				// Both criteria must match, so only rows for this APPID and name come back, and
				// the first of them is used.
				Row appRow = dataObj.getFirstRow("Ptrx_IntegrationAppDetails");
				
				appDetails = new JSONObject();
				appDetails.put("APPNAME", appRow.get("APPNAME"));
				appDetails.put("APPPORT", appRow.get("APPPORT"));
				appDetails.put("APPURL", appRow.get("APPURL"));
				appDetails.put("USERID", appRow.get("USERID"));
				// The token is returned still encrypted. deleteIntegrationByAppID decrypts it
				// before use.
				appDetails.put("EXTERNALAPPTOKEN", appRow.get("EXTERNALAPPTOKEN"));

				// getRow with appRow finds the mapping row joined to it by APPID. The inner join
				// ensures such a row was returned.
				Row appDetailsRow = dataObj.getRow("Ptrx_IntegrationMappingAppDetails",appRow);
				appDetails.put("SERVERNAME", appDetailsRow.get("SERVERNAME"));
				// The value is exposed under the key SYNCSTATUS rather than the column name
				// ACCOUNTSYNCSTATUS, so callers must read SYNCSTATUS.
				appDetails.put("SYNCSTATUS", appDetailsRow.get("ACCOUNTSYNCSTATUS"));
				
			}

		}
		catch (Exception e)
		{
			// Errors are logged and swallowed, so a caller gets null both when nothing matches and
			// when the query fails.
			logger.log(Level.SEVERE, "Exception while getting app details : " + e.getMessage(), e);
		}
		return appDetails;
	}

	/**
	 * Builds a map from app name to an object holding APPNAME and APPURL, for every app whose
	 * ISINTEGRATIONENABLED is true. When none match or the query fails, it returns an empty
	 * object, not null.
	 */
	public static JSONObject getEnabledIntegrationAppDetailsAsJson() throws Exception
	{
		JSONObject enabledAppDetails = new JSONObject();

		try
		{
			SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_IntegrationAppDetails"));
			Criteria crit = new Criteria(new Column("Ptrx_IntegrationAppDetails", "ISINTEGRATIONENABLED"), Boolean.TRUE, QueryConstants.EQUAL);
			selectQuery.setCriteria(crit);
			selectQuery.addSelectColumn(new Column("Ptrx_IntegrationAppDetails", "APPID"));
			selectQuery.addSelectColumn(new Column("Ptrx_IntegrationAppDetails", "APPURL"));
			selectQuery.addSelectColumn(new Column("Ptrx_IntegrationAppDetails", "APPNAME"));
			DataObject dataObj = PersistenceUtil.persistence.get(selectQuery);

			if (dataObj.containsTable("Ptrx_IntegrationAppDetails")) {

				Iterator iteratorObj = dataObj.getRows("Ptrx_IntegrationAppDetails");

				while (iteratorObj.hasNext()) {
					JSONObject appDetails = null;
					Row appRow = (Row) iteratorObj.next();
					appDetails = new JSONObject();
					String appname = (String) appRow.get("APPNAME");
					appDetails.put("APPNAME", appname);
					appDetails.put("APPURL", appRow.get("APPURL"));
					// Entries are keyed by APPNAME, so two enabled apps with the same name
					// collapse into whichever one is iterated last.
					enabledAppDetails.put(appname, appDetails);
				}
			}

		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "Exception while getting app details : " + e.getMessage(), e);
		}
		return enabledAppDetails;
	}
	/**
	 * This overload checks the name against all apps, with none excluded.
	 */
	public static boolean isExistsAppServerName(String serverName) throws DataAccessException{
		return isExistsAppServerName(serverName,null);
	}
	public static boolean isExistsAppServerName(String serverName, Long appId) throws DataAccessException
	{
		//check whether the server name is already used in Ptrx_IntegrationMappingAppDetails, excluding the given app when an app ID is passed
		SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_IntegrationMappingAppDetails"));
		Criteria crit=new Criteria(new Column("Ptrx_IntegrationMappingAppDetails","SERVERNAME"),serverName,QueryConstants.EQUAL);
		Column column=new Column("Ptrx_IntegrationMappingAppDetails","APPID");
		// For example, if only app 5 holds "srv1", the call returns false with appId 5 and true
		// with appId 7 or with null.
		crit=appId !=null? crit.and(new Criteria(new Column("Ptrx_IntegrationMappingAppDetails","APPID"),appId,QueryConstants.NOT_EQUAL)):crit;
		selectQuery.addSelectColumn(column);
		selectQuery.setCriteria(crit);
		DataObject dataObject = PersistenceUtil.persistence.get(selectQuery);
		// Any matching row makes the table appear in the result, so a match is detected without
		// counting rows.
		if (dataObject.containsTable("Ptrx_IntegrationMappingAppDetails"))
		{
			return true;
		}
		return false;

	}

	/*
	 * Delete App Details based on app ID.Delete the row in Ptrx_IntegrationAppDetails if app ID is exist
	 * @params HttpServletRequest request
	 * @return JSONObject status, message
	 */
	public static JSONObject deleteIntegrationByAppID(HttpServletRequest request) throws Exception {
		// APPID arrives as a string. It is looked up as a string first and parsed with
		// Long.valueOf later, which throws NumberFormatException when the value is missing or not
		// numeric.
		String appId=request.getParameter("APPID");
		// A missing CONNECTIONCHECK parameter parses as false, and false enables the reachability
		// probe below.
		boolean connectionCheck=Boolean.parseBoolean(request.getParameter("CONNECTIONCHECK"));
		JSONObject ITOMDetails=getIntegrationAppDetailsAsJson(appId,"ITOM");
		// The probe runs only when a valid API key is stored and the caller didn't set
		// CONNECTIONCHECK. An app with no token goes straight to deletion.
		if(ITOMDetails != null && ITOMDetails.has("EXTERNALAPPTOKEN") && StringUtil.isValid(ITOMDetails.getString("EXTERNALAPPTOKEN")) && !connectionCheck){
			Integer checkAliveStatus=ITOMConnector.isPMPConfiguredInITOM(ITOMDetails.getString("APPURL"),(Integer) ITOMDetails.get("APPPORT"),PMPAPI.getInstance().getPMPED().decryptPassword(ITOMDetails.getString("EXTERNALAPPTOKEN")));
			// Any other status, such as failure, unknown host or an SSL error, stops the deletion.
			// The method returns status false with a connection-failure message, and nothing is
			// deleted.
			if(checkAliveStatus != NOT_CONFIGURED && checkAliveStatus != SUCCESS_CONFIGURED){
				JSONObject json=new JSONObject();
				json.put("status", false);
				json.put("message",I18NUtil.getMsg("java.Integration.ITOM_Integration.connection_fail_while_deletion"));
				return json;
			}
		}
		Long userId = PersistenceHandler.getUserId(request);
		String ipAddress = ClientUtil.getRemoteHost(request);
		// Passing true here asks deleteITOMIntegration to also tell the remote side to remove the
		// integration.
		return deleteITOMIntegration(Long.valueOf(appId),userId,ipAddress,true);
	}
	/**
	 * Returns status true only when appId names an existing row whose APPNAME is "ITOM" and that
	 * row is deleted. Any other APPNAME, a missing row or an exception gives status false with the
	 * deletion-failed message.
	 */
	public static JSONObject deleteITOMIntegration(Long appId, Long userId,String ipAddress, boolean connectionCheck){
		JSONObject json=new JSONObject();	
		try{
			String loginUser=PMPUtils.getUserName(userId);
			SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_IntegrationAppDetails"));
			Criteria crit = new Criteria(new Column("Ptrx_IntegrationAppDetails", "APPID"), appId,QueryConstants.EQUAL);
			selectQuery.setCriteria(crit);
			selectQuery.addSelectColumn(new Column("Ptrx_IntegrationAppDetails","APPID"));
			selectQuery.addSelectColumn(new Column("Ptrx_IntegrationAppDetails","APPNAME"));
			selectQuery.addSelectColumn(new Column("Ptrx_IntegrationAppDetails","EXTERNALAPPTOKEN"));
			selectQuery.addSelectColumn(new Column("Ptrx_IntegrationAppDetails","APPURL"));
			selectQuery.addSelectColumn(new Column("Ptrx_IntegrationAppDetails","APPPORT"));

			DataObject dataObject = PersistenceUtil.persistence.get(selectQuery);
			// The APPNAME check keeps this method from deleting an integration of a different app
			// that happens to share the ID.
			if(dataObject.containsTable("Ptrx_IntegrationAppDetails") && dataObject.getFirstRow("Ptrx_IntegrationAppDetails").get("APPNAME").equals("ITOM"))
			{
				Row row = dataObject.getFirstRow("Ptrx_IntegrationAppDetails");
				String itomApiKey = (String)row.get("EXTERNALAPPTOKEN");
				String itomHostName = row.getString("APPURL");
				// The server name is read before the delete so that the audit entry below can name
				// it.
				String serverName = getAppServerNameByAppId(appId);
				Integer portNo = row.getInt("APPPORT");
				// Remote removal runs only when requested and a key is stored. Its outcome isn't
				// checked, so the local row is deleted either way. If the call throws, though, the
				// delete is skipped and the failure reply is returned.
				if(connectionCheck && StringUtil.isValid(itomApiKey)){
					itomApiKey = PMPAPI.getInstance().getPMPED().decryptPassword(itomApiKey);
					ITOMConnector.deleteITOMIntegration(itomHostName,portNo,itomApiKey);	
				}
				String reason=I18NUtil.getMsg("java.Integration.Deletesuccess"); 
				// This method deletes only the Ptrx_IntegrationAppDetails row and does not touch
				// the mapping row itself.
				PersistenceHandler.persistence.delete(dataObject.getFirstRow("Ptrx_IntegrationAppDetails"));
				PersistenceHandler.resourceAudit(serverName,I18NUserUtil.getMsg("java.AddAccountAction.NA"),loginUser,ipAddress,AuditConstants.mESettingsUpdated,reason);
				json.put("status", true);
				json.put("message",I18NUtil.getMsg("java.Integration.Deletesuccess"));
				return json;
			}
		}catch(Exception e){
			logger.log(Level.SEVERE,"Exception in  deleteITOMIntegration : "+e.getMessage(),e);
		}	
		json.put("status", false);
		json.put("message",I18NUtil.getMsg("java.Integration.Deletionfailed"));
		return json;
	}	

	/**
	 * Creates or updates the ITOM app row, then its server-name mapping. On success it returns
	 * status true with the dialog flags; on failure it logs and returns status false.
	 */
	public static JSONObject updateITOMIntegrationDetails(IntegrationDetails details,String loginUser,Long loggedInUserId,String pamAuthKey)
	{
		JSONObject json=new JSONObject();	
		String message=null;
		try{

			String ITOMHostname = details.getHostName();
			Integer ITOMPort=details.getPort();
			String appServerName=details.getAppServerName();
			String appId=details.getAppId();

			DataObject dataObj=new WritableDataObject();

			// Without an appId, the empty WritableDataObject fails the next containsTable check,
			// so a new row is inserted.
			if(appId!=null){
				Criteria crit = new Criteria(Column.getColumn("Ptrx_IntegrationAppDetails", "APPNAME"), "ITOM", QueryConstants.EQUAL);    
				crit = crit.and(new Criteria(Column.getColumn("Ptrx_IntegrationAppDetails", "APPID"), appId, QueryConstants.EQUAL));

				dataObj=PersistenceHandler.getObjects("Ptrx_IntegrationAppDetails", crit);
			}
			if (!dataObj.containsTable("Ptrx_IntegrationAppDetails"))
			{
				Row row = new Row("Ptrx_IntegrationAppDetails");
				row.set("APPPORT", ITOMPort);
				row.set("USERNAME", loginUser);
				row.set("APPURL", ITOMHostname);
				row.set("USERID", loggedInUserId);
				row.set("APPNAME", "ITOM");
				// The API key is stored encrypted, and readers decrypt it through the same PMPED
				// instance.
				String password = PMPAPI.getInstance().getPMPED().encryptPassword(details.getApiKey());
				row.set("EXTERNALAPPTOKEN", password);
				// The auth key is stored encrypted, together with a salt from
				// PMPAPIUtil.getDBSaltValue.
				row.set("APPTOKEN", PMPAPIUtil.getEncryptedAuthToke(pamAuthKey));
				row.set("SALT", PMPAPIUtil.getDBSaltValue());
				row.set("ISINTEGRATIONENABLED", Boolean.valueOf(true));

				dataObj.addRow(row);
				PersistenceHandler.persistence.add(dataObj);
				// APPID is read from the row after it is added, and that value links the mapping
				// row to the new app.
				saveIntegrationAppDetails((Long)row.get("APPID"),appServerName);
			} else
			{
				Row row = dataObj.getFirstRow("Ptrx_IntegrationAppDetails");
				row.set("APPPORT", ITOMPort);
				row.set("USERNAME", loginUser);
				row.set("APPURL", ITOMHostname);
				row.set("USERID", loggedInUserId);
				// The API key is encrypted again and overwritten on every update.
				String password = PMPAPI.getInstance().getPMPED().encryptPassword(details.getApiKey());
				row.set("EXTERNALAPPTOKEN", password);
				// A null or empty auth key leaves the existing APPTOKEN in place. SALT is not
				// touched on this update path.
				if(pamAuthKey != null && !"".equals(pamAuthKey)) {
					row.set("APPTOKEN", PMPAPIUtil.getEncryptedAuthToke(pamAuthKey));
				}
				row.set("ISINTEGRATIONENABLED", Boolean.valueOf(true));
				dataObj.updateRow(row);
				PersistenceHandler.persistence.update(dataObj);
				saveIntegrationAppDetails((Long) row.get("APPID"),appServerName);

			}
			json.put("message",message);
			json.put("appName","ITOM");		
			json.put("status", true);
			json.put("isDisable", false);
			json.put("isCloseDialog", true);
		}catch(Exception ex){
			// Failures are logged at INFO and reported as status false, with the same null message
			// field.
			logger.log(Level.INFO,"Failed to enable ITOMIntegration "+ex.getMessage(),ex);
			json.put("message",message);
			json.put("status", false);
		}
		return json;
	} 
	/**
	 * Inserts an APPID and ACCOUNTID pair only when that pair isn't already stored, so repeated
	 * calls for the same pair leave a single row.
	 */
	protected static void saveIntegrationAccountMappingByAccIds(Long accountId, Long appId) throws DataAccessException{
		SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_IntegrationAccountMapDetails"));
		selectQuery.addSelectColumn(new Column("Ptrx_IntegrationAccountMapDetails","APPID"));
		selectQuery.addSelectColumn(new Column("Ptrx_IntegrationAccountMapDetails","ACCOUNTID"));
		Criteria criteria = new Criteria(new Column("Ptrx_IntegrationAccountMapDetails","ACCOUNTID"), accountId, QueryConstants.EQUAL);
		criteria = criteria.and(new Criteria(new Column("Ptrx_IntegrationAccountMapDetails","APPID"), appId, QueryConstants.EQUAL));
		selectQuery.setCriteria(criteria);
		DataObject dobj = PersistenceHandler.persistence.get(selectQuery);
		Iterator iterator = dobj.getRows("Ptrx_IntegrationAccountMapDetails");
		if(!iterator.hasNext())
		{
			Row row = new Row("Ptrx_IntegrationAccountMapDetails");
			row.set("APPID",appId);
			row.set("ACCOUNTID",accountId);
			dobj.addRow(row);
			PersistenceHandler.persistence.update(dobj);
		}
	}
	
	/**
	 * operator is applied to the whole accountIds array. updateAccountPasswordsToITOM passes
	 * QueryConstants.IN to remove one account's mapping. The APPID criterion always limits the
	 * delete to a single app.
	 */
	protected static void deleteIntegrationAccountMappingByAccIds(Long[] accountIds,Long appId,int operator) throws DataAccessException 
	{
		DeleteQuery deleteQuery = new DeleteQueryImpl("Ptrx_IntegrationAccountMapDetails");
		Criteria criteria = new Criteria(new Column("Ptrx_IntegrationAccountMapDetails","ACCOUNTID"), accountIds, operator);
		criteria=criteria.and(new Criteria(new Column("Ptrx_IntegrationAccountMapDetails","APPID"), appId, QueryConstants.EQUAL));
		deleteQuery.setCriteria(criteria);
		PersistenceHandler.persistence.delete(deleteQuery);
	}

	/**
	 * Deletes this app's mappings for every account on the given resources. It joins to
	 * Ptrx_Account so it can filter by RESOURCEID, and IntegrationAPIUtil.getLongListFromJson
	 * turns resourceIds into a list of longs first.
	 */
	protected static void deleteIntegrationAccountMappingByResIds(JSONArray resourceIds,Long appId) throws DataAccessException 
	{
		DeleteQuery deleteQuery = new DeleteQueryImpl("Ptrx_IntegrationAccountMapDetails");
		Join join = new Join("Ptrx_IntegrationAccountMapDetails", "Ptrx_Account", new String[] { "ACCOUNTID" }, new String[] { "ACCOUNTID" }, Join.INNER_JOIN);
		Criteria criteria = new Criteria(new Column("Ptrx_Account","RESOURCEID"), IntegrationAPIUtil.getLongListFromJson(resourceIds), QueryConstants.IN);
		Criteria criteria1 = new Criteria(new Column("Ptrx_IntegrationAccountMapDetails","APPID"), appId, QueryConstants.EQUAL);
		deleteQuery.setCriteria(criteria.and(criteria1));
		deleteQuery.addJoin(join);
		PersistenceHandler.persistence.delete(deleteQuery);
	}

	/**
	 * Upserts the mapping row for appId. A new row starts with ACCOUNTSYNCSTATUS true, while an
	 * existing row keeps its sync status and only has SERVERNAME replaced.
	 */
	public static void saveIntegrationAppDetails(Long appId, String serverName) throws Exception {
		Criteria crit = new Criteria(Column.getColumn("Ptrx_IntegrationMappingAppDetails", "APPID"), appId, QueryConstants.EQUAL);
		DataObject dataObj=PersistenceHandler.getObjects("Ptrx_IntegrationMappingAppDetails", crit);
		if(!dataObj.containsTable("Ptrx_IntegrationMappingAppDetails")){
			Row row = new Row("Ptrx_IntegrationMappingAppDetails");
			row.set("APPID",appId);
			row.set("ACCOUNTSYNCSTATUS",Boolean.valueOf(true));
			row.set("SERVERNAME",serverName);
			dataObj.addRow(row);
			PersistenceHandler.persistence.add(dataObj);
		}else{
			Row row = dataObj.getFirstRow("Ptrx_IntegrationMappingAppDetails");
			row.set("SERVERNAME",serverName);
			dataObj.updateRow(row);
			PersistenceHandler.persistence.update(dataObj);
		}
	}
	/**
	 * Unlike saveIntegrationAppDetails, this only updates. If appId has no mapping row, nothing is
	 * written.
	 */
	public static void updateServerNameByAppId(Long appId, String serverName) throws Exception {
		Criteria crit = new Criteria(Column.getColumn("Ptrx_IntegrationMappingAppDetails", "APPID"), appId, QueryConstants.EQUAL);
		DataObject dataObj=PersistenceHandler.getObjects("Ptrx_IntegrationMappingAppDetails", crit);
		if(dataObj.containsTable("Ptrx_IntegrationMappingAppDetails")){
			Row row = dataObj.getFirstRow("Ptrx_IntegrationMappingAppDetails");
			row.set("SERVERNAME",serverName);
			dataObj.updateRow(row);
			PersistenceHandler.persistence.update(dataObj);
		}
	}	

	/**
	 * Pushes a changed account password to each app that maps the account and has sync turned on,
	 * writing one audit entry per app for the outcome. Nothing is thrown to the caller.
	 */
	public static void updateAccountPasswordsToITOM(String accountName,Long accountId,String password, String loginName,String ipAddress){
		try
		{
			// Nothing is done when MSP mode is enabled.
			if(!MSPUtil.isMSPEnabled)
			{
				SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_IntegrationAppDetails"));
				selectQuery.addSelectColumn(new Column("Ptrx_IntegrationAppDetails","APPID"));
				selectQuery.addSelectColumn(new Column("Ptrx_IntegrationAppDetails","APPURL"));
				selectQuery.addSelectColumn(new Column("Ptrx_IntegrationAppDetails","APPPORT"));
				selectQuery.addSelectColumn(new Column("Ptrx_IntegrationAppDetails","USERID"));
				selectQuery.addSelectColumn(new Column("Ptrx_IntegrationAppDetails","EXTERNALAPPTOKEN"));
				selectQuery.addSelectColumn(new Column("Ptrx_IntegrationMappingAppDetails","APPID"));
				selectQuery.addSelectColumn(new Column("Ptrx_IntegrationMappingAppDetails","SERVERNAME"));
				// There are two inner joins. The account map keeps only apps mapped to accountId.
				// The mapping-app join supplies SERVERNAME and the ACCOUNTSYNCSTATUS filter, so an
				// app with sync off or with no mapping row is skipped.
				Join join = new Join("Ptrx_IntegrationAppDetails","Ptrx_IntegrationAccountMapDetails",new String[]{"APPID"},new String[]{"APPID"},Join.INNER_JOIN);
				selectQuery.addJoin(join);
				Criteria criteria = new Criteria(new Column("Ptrx_IntegrationAccountMapDetails","ACCOUNTID"), accountId,QueryConstants.EQUAL);
				join = new Join("Ptrx_IntegrationAppDetails","Ptrx_IntegrationMappingAppDetails",new String[]{"APPID"},new String[]{"APPID"},Join.INNER_JOIN);
				selectQuery.addJoin(join);
				Criteria criteria1 = new Criteria(new Column("Ptrx_IntegrationMappingAppDetails","ACCOUNTSYNCSTATUS"), Boolean.valueOf(true),QueryConstants.EQUAL);
				selectQuery.setCriteria(criteria1.and(criteria));
				DataObject dataObj = PersistenceHandler.persistence.get(selectQuery);
				if (dataObj.containsTable("Ptrx_IntegrationAppDetails"))
				{
					Iterator<Row> iterator = dataObj.getRows("Ptrx_IntegrationAppDetails");
					// The resource name is looked up once, outside the loop, because every app row
					// refers to the same account.
					String resourceName = ResourceUtils.getResourceNameByAccountId(accountId);
					while(iterator.hasNext())
					{
						Row row = iterator.next();
						Long appID = row.getLong("APPID");
						String itomHostName = row.getString("APPURL");
						Integer portNo = row.getInt("APPPORT");
						Long integrationOwner = row.getLong("USERID");
						String serverName = dataObj.getRow("Ptrx_IntegrationMappingAppDetails",row).getString("SERVERNAME");
						String apiKey = row.getString("EXTERNALAPPTOKEN");
						// The key is decrypted for each app row. An exception here or in any later
						// call exits the loop through the outer catch, so the remaining apps are
						// not processed.
						apiKey = PMPAPI.getInstance().getPMPED().decryptPassword(apiKey);
						// The integration owner, the USERID that configured the app, decides one
						// of three outcomes. If the owner is not a super admin and can read the
						// account, the password is synced. If the owner is not a super admin and
						// can't read the account, the mapping is dropped. If the owner is a super
						// admin, only a failure audit is written.
						if(!ResourceUtils.isSuperAdmin(integrationOwner))
						{
							if(AuthorizationUtil.isAccountAccessible(integrationOwner,"readonly",accountId))
							{
								logger.log(Level.FINEST,"[ITOM APP SYNCPASSWORD NOTIFY TRIGGERD][APP SERVERNAME]:{0}",serverName);
								// The boolean returned by syncPasswordToITOM decides whether the
								// audit records an approved or a failed notification.
								boolean isNotify = ITOMConnector.syncPasswordToITOM(itomHostName,portNo,apiKey,accountId,password); 
								if(isNotify)
								{
									logger.log(Level.FINEST,"[ITOM APP SYNCPASSWORD NOTIFY][APP SERVERNAME][SUCCESS]:{0}",serverName);
									String message = I18NUtil.getMsg("java.Integration.ITOM_Integration.Password_change_Notify",new String[]{serverName}); 
									PersistenceHandler.resourceAudit(resourceName,accountName,loginName,ipAddress,AuditConstants.passwordChangeNotifyApproved,message);		
								}
								else
								{
									logger.log(Level.FINEST,"[ITOM APP SYNCPASSWORD NOTIFY][APP SERVERNAME][FAILURE]:{0}",serverName);
									String message= I18NUtil.getMsg("java.Integration.ITOM_Integration.Password_change_Notify_failed",new String[]{serverName});
									PersistenceHandler.resourceAudit(resourceName,accountName,loginName,ipAddress,AuditConstants.passwordChangeNotifyFailed,message);
								}
							}
							else
							{	
								logger.log(Level.INFO,"[ITOM APP SYNCPASSWORD NOTIFY][APP SERVERNAME][FAILURE]:{0}",serverName);
								logger.log(Level.INFO,"{0} - The account is not accessible for the integration owner, so we will delete the integration mapping.",PMPUtils.getAccountName(accountId));
								String message= I18NUtil.getMsg("java.Integration.ITOM_Integration.Password_change_Notify_failed_notAccessible",new String[]{serverName,loginName});
								PersistenceHandler.resourceAudit(resourceName,accountName,loginName,ipAddress,AuditConstants.passwordChangeNotifyFailed,message);
								// The mapping is removed locally first and the remote side is told
								// afterwards, so later password changes to this account skip this
								// app.
								IntegrationDataHandler.deleteIntegrationAccountMappingByAccIds(new Long[]{accountId},appID,QueryConstants.IN);
								ITOMConnector.deleteAccountMappingNotifyToITOM(itomHostName,portNo,apiKey,accountId);
							}
						}
						else
						{
							logger.log(Level.INFO,"[ITOM APP SYNCPASSWORD NOTIFY][APP SERVERNAME][FAILURE]:{0}",serverName);
							String message = I18NUtil.getMsg("java.admin.ME_Integration.user_status_Supe_rAdmin", new String[]{serverName,loginName});
							PersistenceHandler.resourceAudit(resourceName,accountName,loginName,ipAddress,AuditConstants.passwordChangeNotifyFailed,message);

						}
					}	
				}
			}

		}
		catch(Exception e)
		{
			// Every error is logged at INFO and swallowed.
			logger.log(Level.INFO,e.getMessage(),e);
		}	
	}	
	/**
	 * Returns SERVERNAME from the app's mapping row, or null when the app has no mapping row.
	 */
	public static String getAppServerNameByAppId(Long appId) throws Exception{
		Criteria criteria=new Criteria(new Column("Ptrx_IntegrationMappingAppDetails","APPID"),appId,QueryConstants.EQUAL);
		DataObject dataObject=PersistenceHandler.persistence.get("Ptrx_IntegrationMappingAppDetails",criteria);
		if(dataObject.containsTable("Ptrx_IntegrationMappingAppDetails")){
			return (String)dataObject.getFirstRow("Ptrx_IntegrationMappingAppDetails").get("SERVERNAME");
		}
		return null;
	}
	/**
	 * Returns false when the app has no mapping row. The cast unboxes the stored value, so a null
	 * ACCOUNTSYNCSTATUS would throw NullPointerException.
	 */
	public static boolean getAppSyncStatus(Long appId) throws DataAccessException{
		Criteria criteria=new Criteria(new Column("Ptrx_IntegrationMappingAppDetails","APPID"),appId,QueryConstants.EQUAL);
		DataObject dataObject=PersistenceHandler.persistence.get("Ptrx_IntegrationMappingAppDetails",criteria);
		if(dataObject.containsTable("Ptrx_IntegrationMappingAppDetails")){
			return (Boolean)dataObject.getFirstRow("Ptrx_IntegrationMappingAppDetails").get("ACCOUNTSYNCSTATUS");
		}
		return false;
	}	
	 /**
	  * Sets ACCOUNTSYNCSTATUS, the flag that updateAccountPasswordsToITOM filters on. An app with
	  * no mapping row is left unchanged.
	  */
	 public static void updateAppSyncStatus(Long appId,boolean status) throws Exception{
		    Criteria crit = new Criteria(Column.getColumn("Ptrx_IntegrationMappingAppDetails", "APPID"), appId, QueryConstants.EQUAL);
			DataObject dataObj=PersistenceHandler.getObjects("Ptrx_IntegrationMappingAppDetails", crit);
			if(dataObj.containsTable("Ptrx_IntegrationMappingAppDetails")){
				Row row = dataObj.getFirstRow("Ptrx_IntegrationMappingAppDetails");
				row.set("ACCOUNTSYNCSTATUS",status);
				dataObj.updateRow(row);
				PersistenceHandler.persistence.update(dataObj);
			}
	    }	 	
		/**
		 * Maps each USER_ID, as a string key, to the login NAME for every user who is not marked
		 * as a super admin.
		 */
		public static JSONObject getUserListData() throws DataAccessException
		{
			JSONObject jsonObject = new JSONObject();
			SelectQuery selectQuery = new SelectQueryImpl(new Table("AaaLogin"));
			selectQuery.addSelectColumn(new Column("AaaLogin","NAME"));
			selectQuery.addSelectColumn(new Column("AaaLogin","LOGIN_ID"));
			selectQuery.addSelectColumn(new Column("AaaLogin","USER_ID"));
			selectQuery.addSelectColumn(new Column("AaaLogin","DOMAINNAME"));
			selectQuery.addSelectColumn(new Column("AaaUser","USER_ID"));
			selectQuery.addJoin(new Join("AaaLogin", "AaaUser", new String[]{"USER_ID"}, new String[]{"USER_ID"}, Join.INNER_JOIN));
			// The left join keeps users who have no Ptrx_SuperAdmin row. The null branch of the
			// criteria is what admits those users, alongside rows with ISSUPERADMIN false.
			Join join = new Join("AaaUser","Ptrx_SuperAdmin",new String[]{"USER_ID"},new String[]{"USERID"},Join.LEFT_JOIN);
			selectQuery.addJoin(join);
			selectQuery.addSelectColumn(new Column("Ptrx_SuperAdmin","USERID"));
			selectQuery.addSelectColumn(new Column("Ptrx_SuperAdmin","ISSUPERADMIN"));
			Criteria criteria = new Criteria(new Column("Ptrx_SuperAdmin","ISSUPERADMIN"),Boolean.FALSE,QueryConstants.EQUAL);
			selectQuery.setCriteria(criteria.or(new Criteria(new Column("Ptrx_SuperAdmin","ISSUPERADMIN"),null,QueryConstants.EQUAL)));
			DataObject dataObj = PersistenceHandler.persistence.get(selectQuery);
		    if (dataObj.containsTable("AaaLogin")){
		    	Iterator<Row> iterator = dataObj.getRows("AaaLogin");
				 while(iterator.hasNext())
				 {
					 Row row = iterator.next();
					 // If a user has several logins, there are several rows, and the NAME iterated
					 // last wins for that USER_ID.
					 jsonObject.put(row.get("USER_ID").toString(),row.get("NAME"));
				 }
		    }
		    return jsonObject;
		}
		
		/**
		 * Returns one object with AccountName and ResourceName for each account found among
		 * accountIds. IDs with no matching account are simply absent from the result.
		 */
		public static JSONArray getResourceDetailsForAudit(ArrayList<Long> accountIds)throws DataAccessException
		{
			SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_Account"));
			Criteria criteria = new Criteria(new Column("Ptrx_Account","ACCOUNTID"),accountIds.toArray(),QueryConstants.IN);
			Join join = new Join("Ptrx_Account","Ptrx_Resource",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},Join.INNER_JOIN);
			selectQuery.setCriteria(criteria);
			selectQuery.addSelectColumn(new Column("Ptrx_Account","RESOURCEID"));
			selectQuery.addSelectColumn(new Column("Ptrx_Account","ACCOUNTID"));
			selectQuery.addSelectColumn(new Column("Ptrx_Account","PASSWDID"));
			selectQuery.addSelectColumn(new Column("Ptrx_Account","LOGINNAME"));
			selectQuery.addSelectColumn(new Column("Ptrx_Resource","RESOURCEID"));
			selectQuery.addSelectColumn(new Column("Ptrx_Resource","RESOURCENAME"));
			selectQuery.addJoin(join);
			DataObject dobj = PersistenceHandler.persistence.get(selectQuery);
			JSONObject object = null;
			JSONArray array = new JSONArray();
			Iterator iterator = dobj.getRows("Ptrx_Account");
			while(iterator.hasNext())
			{
				Row row = (Row)iterator.next();
				object = new JSONObject();
				object.put("AccountName",row.get("LOGINNAME"));
				// getRow finds the resource row joined to this account by RESOURCEID. The inner
				// join drops any account that has no resource row.
				object.put("ResourceName",dobj.getRow("Ptrx_Resource",row).get("RESOURCENAME"));
				array.put(object);
			}
			return array;
		}

		
		/**
		 * Returns true when the user configured at least one integration app of any name, since
		 * USERID records the configuring user.
		 */
		public static boolean isIntegrationOwner(Long userId)throws Exception
		{
			DataObject dataObject = PersistenceHandler.getObjects("Ptrx_IntegrationAppDetails",new Criteria(new Column("Ptrx_IntegrationAppDetails","USERID"),userId,QueryConstants.EQUAL));
			return dataObject.containsTable("Ptrx_IntegrationAppDetails");
		}

		/**
		 * Four conditions must all hold: the ENABLEJITVIAPTA setting is on, an MSP org is bound to
		 * the current thread, the named OAuth app reports an enabled status, and the host runs
		 * Windows. Any exception counts as disabled.
		 */
		public static boolean isJITViaPTAEnabled() {
			try {
				return PMPUtils.isSettingEnabled("ENABLEJITVIAPTA") && MSPUtil.isMSPOrgInThread() && OAuthAppUtils.getOAuthAppDetailsStatus("ZohoCircuits") && ClientUtil.isWindows;
			} catch (Exception e) {
				logger.log(Level.SEVERE,"Exception while checking JIT via PTA enabled : "+e.getMessage(),e);
			}
			return false;
		}
		/**
		 * Packs the arguments into the input object used by password-reset notify integrations. A
		 * null syncType falls back to the resource's OS type from PersistenceHandler.getOSType.
		 * Any exception while building the object returns null.
		 */
		public static JSONObject constructJSONObjectForPwdResetNotifyIntegrations(Long accountId, Long resourceId, String loginUser, String ipaddress, String resourceName, String accountName, String newPassword, String syncType) {
	        try{
	            JSONObject inputObject=new JSONObject();
	            inputObject.put("accountId",accountId);
	            inputObject.put("resourceId",resourceId);
	            inputObject.put("loginUser",loginUser);
	            inputObject.put("ipAddress",ipaddress);
	            inputObject.put("resourceName",resourceName);
	            inputObject.put("accountName",accountName);
	            inputObject.put("newPassword",newPassword);
	            inputObject.put("SYNC_TYPE",syncType==null?PersistenceHandler.getOSType(resourceId):syncType);
	            return inputObject;
	        }catch (Exception e){
	            logger.log(Level.INFO,"Exception in construct json method constructJSONObjectForPwdResetNotifyIntegrations()",e);
	            return null;
	        }
	    }
}
