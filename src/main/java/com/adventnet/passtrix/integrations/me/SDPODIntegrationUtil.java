/*
 * Stores a callback URL for the "SDPOnDemand" integration, issues and resolves session link IDs
 * for recorded remote sessions, and posts a session link ID to the stored callback.
 * saveCallBackURL writes the URL as UTF-8 JSON into Ptrx_IntegrationAppDetails, and
 * invokeCallBackURL reads it back and hands it to invokeCallBackUrl for the HTTP POST.
 * getSessionRecordLinkID inserts a Ptrx_RDPSessionInfo row to obtain a generated SESSIONLINK_ID.
 * getSessionLink later maps that ID to its AUDIT_ID and then combines getSessionTimings with a
 * player link from SessoinrecordedLinkID and getRecordedSessionLink. Results are reported as
 * message, statusCode and status values, and most failures are logged rather than thrown.
 */
package com.adventnet.passtrix.integrations.me;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;

public class SDPODIntegrationUtil
{
	private static Logger logger = Logger.getLogger(SDPODIntegrationUtil.class.getName());
	/**
	 * Saves CALLBACKURL from requestParams into OTHER_APP_DETAILS of every
	 * Ptrx_IntegrationAppDetails row whose APPNAME equals "SDPOnDemand". An empty string gives
	 * 60008 with the invalid-input message, and a stored value gives 60001 and "Success". Any
	 * exception is logged and leaves the initial "Failed" with 60002; this includes org.json's get
	 * throwing when the CALLBACKURL key is absent.
	 */
	public static JSONObject saveCallBackURL(JSONObject requestParams) throws Exception
	{		
		String message = PMPAPIConstants.SAVE_CALL_BACK_URL_FAILED;
		JSONObject result = new JSONObject();
		String status = "Failed";
        int statusCode = 60002;
		try
		{
			// The blob holds only the CALLBACKURL key, so it replaces whatever JSON the column
			// held before; invokeCallBackURL reads this key back.
			JSONObject url = new JSONObject();
			if(!"".equals(requestParams.get("CALLBACKURL")))
			{
				url.put("CALLBACKURL",requestParams.get("CALLBACKURL"));
				byte[] serializedJson = serializeJson(url);
				UpdateQuery update = new UpdateQueryImpl("Ptrx_IntegrationAppDetails");
				update.setUpdateColumn("OTHER_APP_DETAILS", serializedJson);
				update.setCriteria(new Criteria(Column.getColumn("Ptrx_IntegrationAppDetails", "APPNAME"),"SDPOnDemand",0));
				// "Success" is reported whenever the update call returns, whatever number of rows
				// it changed.
				PersistenceHandler.persistence.update(update);
				message = PMPAPIConstants.SAVE_CALL_BACK_URL_SUCCESS;
				statusCode = 60001;
				status = "Success";
			}
			else
			{
				message = PMPAPIConstants.SAVE_CALL_BACK_URL_INVAILD_INPUT;
				statusCode = 60008;
				status = "Failed";
			}
		}
		catch(Exception exp)
		{
			logger.log(Level.SEVERE, exp.getMessage(), exp);
		}
		result.put("message", message);
		result.put("statusCode", statusCode);
		result.put("status", status);
		return result;
	}

	/**
	 * Produces the UTF-8 bytes of the JSON text for the binary column; null is returned only if
	 * the conversion throws.
	 */
	public static byte[] serializeJson(JSONObject jsonObject) 
	{
		String jsonString = jsonObject.toString();
		try {
			return jsonString.getBytes(StandardCharsets.UTF_8);
		}
		catch(Exception e) {
			logger.log(Level.WARNING, e.getMessage(),e);
			return null;
		}
	}
	
	/**
	 * Inserts a blank Ptrx_RDPSessionInfo row so that the persistence layer assigns its
	 * SESSIONLINK_ID, then returns that value as a string. getSessionLink later resolves the ID to
	 * an AUDIT_ID. Returns "" when the insert or the read fails.
	 */
	public static String getSessionRecordLinkID() {
	    String recordLinkId = "";
	    try {
	        Row newRow = new Row("Ptrx_RDPSessionInfo");
	        DataObject dobj = PersistenceHandler.getNewDO();
	        dobj.addRow(newRow);
	        PersistenceHandler.persistence.add(dobj);
	        // Reading from dobj after add relies on the add placing generated column values into
	        // the rows it was given.
	        Row updatedRow = dobj.getFirstRow("Ptrx_RDPSessionInfo");
	        recordLinkId = updatedRow.get("SESSIONLINK_ID").toString();
	        return recordLinkId;
	    }
	    catch(Exception e){
	    	logger.log(Level.WARNING, e.getMessage(),e);
	    }
	    return recordLinkId;
	}
	
	/**
	 * Resolves SESSIONLINKID to its recorded session by finding the Ptrx_RDPSessionInfo row,
	 * merging times from getSessionTimings and adding a player link. Returns an empty map when
	 * SESSIONLINKID is absent or empty.
	 */
	public static HashMap<String, String> getSessionLink(JSONObject requestParams){
		HashMap<String, String> resultMap = new HashMap<String, String>();
		if(requestParams.get("SESSIONLINKID") != null && !"".equals(requestParams.get("SESSIONLINKID")))
		{
			// getLong runs outside the try, so a non-numeric SESSIONLINKID throws a JSONException
			// to the caller instead of producing a status code.
			Long sessionLinkId = requestParams.getLong("SESSIONLINKID");
			String auditId= "";
			try {
				SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_RDPSessionInfo"));
				query.addSelectColumn(Column.getColumn("Ptrx_RDPSessionInfo", "SESSIONLINK_ID"));
				query.addSelectColumn(Column.getColumn("Ptrx_RDPSessionInfo", "AUDIT_ID"));
				Criteria criteria = new Criteria(Column.getColumn("Ptrx_RDPSessionInfo", "SESSIONLINK_ID"),sessionLinkId,0);
				query.setCriteria(criteria);
				DataObject dobj = PersistenceHandler.persistence.get(query);
				if(dobj.containsTable("Ptrx_RDPSessionInfo"))
				{
					Row row = dobj.getFirstRow("Ptrx_RDPSessionInfo");
					if(row.get("AUDIT_ID") != null)
					{
						auditId = row.get("AUDIT_ID").toString();
						if(auditId !=null && auditId !="")
						{
							// Timing keys are merged first, including a failed TIMEINFOSTATUS and
							// its message. The link result below then overwrites TIMEINFOSTATUS,
							// so a found link reports "Success" even when the timings failed.
							resultMap.putAll(getSessionTimings(auditId));
						}
						
						String sessionlink = SessoinrecordedLinkID(sessionLinkId.toString(),auditId);
						
						if (sessionlink != null && sessionlink != ""){
							resultMap.put("TIMEINFOSTATUS", "Success");
							resultMap.put("RecordedSessionLink", sessionlink);
						}
						else{
							resultMap.put("TIMEINFOSTATUS", "Failed");
							resultMap.put("message", PMPAPIConstants.GET_SESSIONLINK_FAILED);
				            resultMap.put("statusCode", "60005");
						}
						// This test matches exactly when the branch above stored "Failed", so the
						// final message in that case is GET_SESSIONLINK_DISABLE with 60005.
						if("Failed".equals(resultMap.get("TIMEINFOSTATUS")))
						{
							resultMap.put("message", PMPAPIConstants.GET_SESSIONLINK_DISABLE);
				            resultMap.put("statusCode", "60005");
						}
						
					}
					else
					{
						// A session link row that has no AUDIT_ID gives 60005 with the
						// not-available message.
						resultMap.put("TIMEINFOSTATUS", "Failed");
						resultMap.put("message", PMPAPIConstants.GET_SESSIONLINK_NOTAVAILABLE);
			            resultMap.put("statusCode", "60005");
					}
				}
				else
				{
					// No row for the given ID gives 60007 with the invalid-ID message.
					resultMap.put("TIMEINFOSTATUS", "Failed");
					resultMap.put("message", PMPAPIConstants.GET_SESSIONLINK_INVALIDSESSIONLINKID);
					resultMap.put("statusCode", "60007");
				}
			}
			catch (Exception e) {
					logger.log(Level.SEVERE,e.getMessage(),e);
					// TIMEINFOSTATUS is not set here; callers see message "Failed" and statusCode
					// "50000", plus any keys added before the exception.
					resultMap.put("message", "Failed");
			        resultMap.put("statusCode", "50000");
			}
		}
		return resultMap;
	}
	
	/**
	 * Collects session start and end times, in epoch seconds, for a recorded session audit ID.
	 * TIMEINFOSTATUS starts as "Success" and is switched to "Failed" only when no mapper row
	 * exists or the query throws.
	 */
	public static HashMap<String, String> getSessionTimings(String auditId) {
	    HashMap<String, String> timingMap = new HashMap<String, String>();
	    timingMap.put("TIMEINFOSTATUS", "Success");
	    try {
	    	String logonTabletableName  = MSPUtil.getAutoLogonMapperTableName();
	    	String auditTableName  =  MSPUtil.getAuditTableName();
	        SelectQuery query = new SelectQueryImpl(Table.getTable(logonTabletableName));
	        query.addSelectColumn(Column.getColumn(logonTabletableName,"ID"));
	        query.addSelectColumn(Column.getColumn(logonTabletableName,"AUDITID"));
	        query.addSelectColumn(Column.getColumn(logonTabletableName,"RecordedSessionAuditID"));
	        query.addSelectColumn(Column.getColumn(auditTableName,"AUDITID"));
	        query.addSelectColumn(Column.getColumn(auditTableName, "LASTACCESSEDTIME"));
            query.addSelectColumn(Column.getColumn(auditTableName, "OPERATIONTYPE"));
            query.addSelectColumn(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"));
            query.addSelectColumn(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"));
	        // Mapper rows are filtered by RecordedSessionAuditID. Each mapper row's AUDITID joins
	        // to an audit row, whose OPERATIONTYPE joins to Ptrx_AuditConfiguration.CONF_ID to
	        // give the operation name.
	        Criteria criteria = new Criteria(Column.getColumn(logonTabletableName,"RecordedSessionAuditID"),auditId,0);
            query.addJoin(new Join(logonTabletableName, auditTableName, new String[] { "AUDITID" },new String[] { "AUDITID" }, 1));
            query.addJoin(new Join(auditTableName, "Ptrx_AuditConfiguration", new String[] { "OPERATIONTYPE" },new String[] { "CONF_ID" }, 2));
	        query.setCriteria(criteria);
	        DataObject dobj = PersistenceHandler.persistence.get(query);
	        if (dobj.containsTable(logonTabletableName)) {            
            	Iterator<Row>  iterator = dobj.getRows(auditTableName);
	            while(iterator.hasNext()){
	            	Row newRow = iterator.next();
	                // The configuration row is looked up inside the already fetched DataObject,
	                // without a second query.
	                Row auditConfigurationRow = dobj.getRow("Ptrx_AuditConfiguration", new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"), newRow.get("OPERATIONTYPE"), 0));
	        	String operationValue = auditConfigurationRow.getString("OPERATION_TYPE");
	    	        Timestamp timeStamp = (Timestamp) (newRow).get("LASTACCESSEDTIME");
	    	        // Converts milliseconds to seconds by integer division, so 1700000000123 ms
	    	        // becomes 1700000000.
	    	        Long epochTime = timeStamp.getTime() / 1000;
	    	        // Operations other than session start and end are skipped; if several rows
	    	        // share a type, the last one iterated wins.
	    	        if(operationValue.equals(AuditConstants.autoLogonSessionStart)){
	    	        	timingMap.put("STARTTIME", epochTime.toString());
		            }
	    	        else if (operationValue.equals(AuditConstants.autoLogonSessionEnd))
	    	        {
		    	        timingMap.put("ENDTIME", epochTime.toString());
	    	        }
	            }
	        }
            else {
	        	// No matching mapper row gives 60006 with the not-available message.
	        	timingMap.replace("TIMEINFOSTATUS", "Failed");
	            timingMap.put("message", PMPAPIConstants.GET_SESSIONLINK_TIMEING_DETAILS_NOT_AVAILABLE);
	            timingMap.put("statusCode", "60006");
	        }
	    } catch (Exception e) {
	    	// On an exception the status and message are set, but no statusCode is added.
	    	timingMap.replace("TIMEINFOSTATUS", "Failed");
            timingMap.put("message", PMPAPIConstants.GET_SESSIONLINK_GET_TIMEING_DETAILS_FAILED);
	        logger.log(Level.SEVERE, e.getMessage(),e);
	    }
	    return timingMap;
	}
	


	/**
	 * Builds a player link from the first recorded session row with this audit ID. For example,
	 * auditId 42, TYPE t and ISSPARKSSH false give accessUrl +
	 * "/RDPPlayer.cc?auditId=42&type=t&isSparkSSH=false". Returns "" when no row matches or the
	 * query throws.
	 */
	public static String getRecordedSessionLink(String auditId) {
	    String link = "";
	    try {
	        String orgName = "MSP";
	        if (MSPUtil.isMSPEnabled) {
	            String mspOrgId = MSPUtil.getOrgIdFromThreadLocal();
	            String orgName1 = OrganizationUtil.getOrgDisplayName(mspOrgId);
	            if (orgName != null && !orgName.trim().isEmpty()) {
	                orgName = orgName1;
	            }
	        }

	        String tableName = MSPUtil.getRecordedSessionTableName();
	        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
	        query.addSelectColumn(Column.getColumn(tableName, "AUDITID"));
	        query.addSelectColumn(Column.getColumn(tableName, "TYPE"));
	        query.addSelectColumn(Column.getColumn(tableName, "ISSPARKSSH"));
	        Criteria criteria = new Criteria(Column.getColumn(tableName, "AUDITID"), auditId, 0);
	        query.setCriteria(criteria);
	        DataObject dobj = PersistenceHandler.persistence.get(query);
	        if (dobj.containsTable(tableName)) {            
	            // If several rows share the audit ID, only the first is used.
	            Row row = dobj.getFirstRow(tableName);
	            String type = row.getString("TYPE");
	            boolean isSparkSSH = row.getBoolean("ISSPARKSSH");
	            String accessUrl = PersistenceHandler.getAccessURLWithOutOrg();
	            link = accessUrl +  "/RDPPlayer.cc?auditId=" +auditId + "&type=" + type + "&isSparkSSH=" +isSparkSSH;
	        }
	    }  catch (Exception e) {
	        logger.log(Level.SEVERE, e.getMessage(),e);
	    }
	    return link;
	}


	/**
	 * Returns null when sessionLinkID is null or empty; otherwise it returns
	 * getRecordedSessionLink's result, which is "" when no recording exists. getSessionLink treats
	 * both null and "" as failure.
	 */
	public static String SessoinrecordedLinkID(String sessionLinkID, String auditId) {
	    String link = null;
	    try {
	        String orgName = "MSP";
	        if (MSPUtil.isMSPEnabled) {
	            String mspOrgId = MSPUtil.getOrgIdFromThreadLocal();
	            String orgName1 = OrganizationUtil.getOrgDisplayName(mspOrgId);
	            if (orgName != null && !orgName.trim().isEmpty()) {
	                orgName = orgName1;
	            }
	        } 

	        if (sessionLinkID != null && !"".equals(sessionLinkID)) {
	            link = getRecordedSessionLink(auditId);
	        } 
	    }    	
	    catch (Exception e) {
	        logger.log(Level.SEVERE, e.getMessage(),e);
	    }
	    return link;
	}
	
	/**
	 * Finds the integration row for appName, reads CALLBACKURL from its stored JSON and posts
	 * sessionLinkId to it. Nothing is sent when appName is null, the row is missing or the URL is
	 * empty. All exceptions are logged and not rethrown, including getString throwing on a missing
	 * CALLBACKURL key.
	 */
	public static void invokeCallBackURL(String sessionLinkId, String appName) {
		 try {
			String status = null;
			JSONObject extraParam = null;
			String callBackURL = null;
			if(appName !=null) {
			Criteria criteria = new Criteria(new Column("Ptrx_IntegrationAppDetails", "APPNAME"), appName, 0);
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_IntegrationAppDetails", criteria);
			if(dataObj != null && !dataObj.isEmpty() && dataObj.containsTable("Ptrx_IntegrationAppDetails")) {
				Row row = dataObj.getFirstRow("Ptrx_IntegrationAppDetails");
				// The column holds the bytes written by saveCallBackURL; they are read as a stream
				// here and decoded back into JSON text.
				InputStream jsonInputStream = (InputStream) row.get("OTHER_APP_DETAILS");
				String viewConfList = IOUtils.toString(PasstrixCryptoUtil.safeToByteArray(jsonInputStream, 4111111L));
				extraParam = new JSONObject(viewConfList);
				if(extraParam != null && !extraParam.isEmpty()) {
					callBackURL = extraParam.getString("CALLBACKURL");
					if(callBackURL != null && !"".equals(callBackURL))
					{
						status = invokeCallBackUrl(callBackURL,sessionLinkId);
					} 
				}
			   }
			}
		}
		 catch(Exception e)
		 {
		 logger.log(Level.SEVERE, e.getMessage(),e);
		 }
		}
	
	/**
	 * Posts the session link ID and the app name as JSON and maps the reply to "Success" or
	 * "Failed". Only an IOException from closing the reader escapes the method.
	 */
	public static String invokeCallBackUrl(String callbackUrl, String sessionLinkId) throws IOException {
		URL url = null;
		HttpURLConnection connection = null;
		BufferedReader reader = null;
		// The connect timeout defaults to 5000 ms, and "connection.timeout" overrides it only when
		// it is all digits: "8000" gives 8000, while "8s" keeps 5000. A digit string beyond int
		// range makes parseInt throw before the try, so that exception reaches the caller.
		int connTimeOut =5000;
    	String cTimeout = PasstrixliteUtil.getSystemProperty("connection.timeout");
    	if(cTimeout != null && ClientUtil.validateInput("[0-9]+", cTimeout)){
    		connTimeOut = Integer.parseInt(cTimeout);
    	}
    	try 
		{
    		// A URL without the expected app segments makes getSDPODAppName throw, and the catch
    		// below then returns "Failed" before any request is sent.
    		String app_name = getSDPODAppName(callbackUrl);
    		// For ID 123 and app "demo" the body is
    		// {"input_data":{"session_link_id":123,"app_name":"demo"}}. The ID is inserted
    		// unquoted, while app_name is quoted and escaped by JSONObject.quote.
    		String input_data = "{\"input_data\":{\"session_link_id\":"+sessionLinkId+",\"app_name\":"+JSONObject.quote(app_name)+"}}";
    		StringBuilder str = new StringBuilder();
    		str.append(callbackUrl);
			url = new URL(str.toString());
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(connTimeOut);
			try (OutputStream os = connection.getOutputStream()) {
	            byte[] input = input_data.getBytes(StandardCharsets.UTF_8);
	            os.write(input, 0, input.length);
	        }
			// Statuses of 400 and above read the error stream, so an error body is still parsed;
			// the outcome depends only on its status field.
			if (connection.getResponseCode() >= 400) {
				logger.log(Level.INFO,PMPAPIConstants.INVOKE_CALLBACK_URL_FAILED);
				reader = new BufferedReader(new InputStreamReader(connection.getErrorStream(),"UTF-8"));
			} else {	
				logger.log(Level.INFO,PMPAPIConstants.INVOKE_CALLBACK_URL_SUCCESS);
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));
			}
			JSONParser jsonParser = new JSONParser();
			Object parseObj = jsonParser.parse(reader);
			org.json.simple.JSONObject responseData= (org.json.simple.JSONObject)parseObj;
			// Only an exact lowercase "success" gives "Success". A missing key, any other value,
			// non-object JSON (which causes a ClassCastException) and I/O or parse errors all give
			// "Failed".
			if(!responseData.containsKey("status")) {
		        return "Failed";
		    }
			if ("success".equals(responseData.get("status"))) {
		        return "Success";
		    } else {
		        return "Failed";
		    }
			
		} catch (Exception e) {
		    logger.log(Level.SEVERE, e.getMessage(),e);
		    return "Failed";
		} finally {
		    if (reader != null) {
		        reader.close();
		    }
		    if (connection != null) {
		        connection.disconnect();
		    }
		}
	}
	
	/**
	 * Finds the user for an email by joining AaaContactInfo to AaaUserContactInfo on
	 * CONTACTINFO_ID. It returns that USER_ID when exactly one user row matches and
	 * PMPAPIUtil.PMP_INVALID_USERID when several match. It returns 0 when none match or the query
	 * throws.
	 */
	public static Long getUserIdFromEmail(String emailId) {
	    Long userId = 0L;
	    try {
	        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AaaContactInfo"));
	        selectQuery.addSelectColumn(Column.getColumn("AaaUserContactInfo", "USER_ID"));
	        selectQuery.addSelectColumn(Column.getColumn("AaaUserContactInfo", "CONTACTINFO_ID"));
	        selectQuery.addSelectColumn(Column.getColumn("AaaContactInfo", "CONTACTINFO_ID"));
	        selectQuery.addSelectColumn(Column.getColumn("AaaContactInfo", "EMAILID"));
	        selectQuery.setCriteria(new Criteria(new Column("AaaContactInfo", "EMAILID"), emailId, 0));        
	        selectQuery.addJoin(new Join("AaaContactInfo", "AaaUserContactInfo", new String[] {"CONTACTINFO_ID"}, new String[] {"CONTACTINFO_ID"}, 2));        
	        DataObject userData = PersistenceHandler.persistence.get(selectQuery);
	        long size = userData.size("AaaUserContactInfo");
	
	        if(size == 1) {
	            Row firstRow = userData.getFirstRow("AaaUserContactInfo");
	            userId = firstRow.getLong("USER_ID");
	        }
	        else if(size > 1) {
	            userId = PMPAPIUtil.PMP_INVALID_USERID;
	        }
	    } catch (Exception e) {
	        logger.log(Level.SEVERE, e.getMessage(),e);
	    }
	
	    return userId;
	}

	/**
	 * Returns the text between the first "app/" and the next "/executefunction", so
	 * ".../app/demo/executefunction" gives "demo". The first "app/" can lie inside an earlier
	 * segment such as "webapp/". If "app/" is absent, indexOf yields -1 and the search starts at
	 * index 3. If "/executefunction" is absent, substring throws StringIndexOutOfBoundsException.
	 */
	public static String getSDPODAppName(String callBackURL) {
        String app_name = "";
        int startIndex = callBackURL.indexOf("app/") + "app/".length();
        int endIndex = callBackURL.indexOf("/executefunction", startIndex);
        app_name = callBackURL.substring(startIndex, endIndex);
        return app_name;
    }
}
