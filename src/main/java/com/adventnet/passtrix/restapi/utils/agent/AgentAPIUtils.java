/*
 * Serves the agent-key API operation. It checks that the caller holds both required feature roles,
 * validates the requested validity period and may override it, then generates a new key or returns
 * the current one. Errors come back as status objects rather than exceptions. A PMPAPIException
 * keeps its own code and HTTP status, and any other exception becomes 40004 with
 * INTERNAL_SERVER_ERROR. requestParams must hold LOGGEDINUSERID, loggedInUserName and ipAddress as
 * RestAPIUtils.validateAndSetRequestParams puts them. validateGetAgentKeyAPIDetails may rewrite
 * validityPeriod in that same object before generateAgentKey reads it.
 */
package com.adventnet.passtrix.restapi.utils.agent;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AgentPasswordResetHandler;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.agent.AgentUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIException;
import com.adventnet.passtrix.restapi.utils.RestAPIUtils;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONObject;

public class AgentAPIUtils {
	
	private static Logger logger = Logger.getLogger(AgentAPIUtils.class.getName());
	
	public static JSONObject getAgentKeyOutputForAPI(JSONObject requestParams) throws Exception {

		try {

			// The role check comes first, so the validity period is not validated and no key is
			// touched for an unauthorized caller.
			JSONObject result = checkAgentFeatureRole(requestParams);
			if(result.getBoolean("status") == false) {
				return result;
			}
			
			// Throws PMPAPIException 50101 for an out-of-range period, which the first catch turns
			// into a BAD_REQUEST result.
			validateGetAgentKeyAPIDetails(requestParams);

			boolean generateAgentKey = requestParams.optBoolean("generateAgentKey",false);
			JSONObject detailsObj = null;
			
			if(generateAgentKey) {
				detailsObj = generateAgentKey(requestParams);
			}
			else {
				detailsObj = getAgentKey(requestParams);
			}
			String message = I18NUserUtil.getMsg("java.restapi.agent.AgentKey.Success");
			Response.Status httpStatus = Response.Status.OK;
			int statusCode = 20000;
			return JSONOutputUtils.setSuccessStatus(message,statusCode,httpStatus,detailsObj);
		}
		catch(PMPAPIException pmpapiException) {

			String message = pmpapiException.getErrorMessage();
			int statusCode = pmpapiException.getErrorCode();
			Response.Status httpStatus = pmpapiException.getHttpStatus();
			return JSONOutputUtils.setErrorStatus(message, statusCode, httpStatus);
		}
		catch(Exception ex) {

			String message = I18NUserUtil.getMsg("java.restapi.agent.AgentKey.Failure");
			int statusCode = 40004;
			Response.Status httpStatus = Response.Status.INTERNAL_SERVER_ERROR;
			return JSONOutputUtils.setErrorStatus(message, statusCode, httpStatus);
		}
	}
	
	/**
	 * The period is checked only when the caller sends one, and must be 1 to 24. A non-integer
	 * value makes getInt throw, which getAgentKeyOutputForAPI reports as 40004.
	 */
	public static void validateGetAgentKeyAPIDetails(JSONObject requestParams) throws Exception {
		if(requestParams.has("validityPeriod")){
			int validityPeriod = requestParams.getInt("validityPeriod");
			if (validityPeriod < 1 || validityPeriod > 24) {
				String message = I18NUserUtil.getMsg("java.restapi.agent.AgentKey.Enter_Valid_ValidityPeriod");
				int statusCode = 50101;
				Response.Status httpStatus = Response.Status.BAD_REQUEST;
				throw new PMPAPIException(statusCode, message, httpStatus);
			}
			
			// A valid system property value overrides the requested validity period
			String systemPropertyKeyIntervalTime=PasstrixliteUtil.getSystemProperty("agent.gpo.time");
			try {
				// Only a property value from 1 to 8760 is applied, and only when the request named
				// a period. For example, a request of 12 with the property set to 48 stores 48. A
				// non-numeric property is caught and logged, and the requested value stays.
				if ((systemPropertyKeyIntervalTime!=null && !"".equals(systemPropertyKeyIntervalTime))) {
					int systemPropertyKeyIntervalTimeInteger = Integer.parseInt(systemPropertyKeyIntervalTime);
					if(systemPropertyKeyIntervalTimeInteger > 0 && systemPropertyKeyIntervalTimeInteger <= 8760){
						requestParams.put("validityPeriod", systemPropertyKeyIntervalTimeInteger);
					}else{
						logger.log(Level.ALL, String.format("System Property [agent.gpo.time] value should be less than or equal to 8760.The value is %d.",systemPropertyKeyIntervalTimeInteger));
					}
				}
			} catch (Exception ex) {
				logger.log(Level.INFO, ex.getMessage(), ex);
			}
		}
	}
	
	/**
	 * The handler's "None" value leads to the user's stored, unrevoked install key, which has no
	 * end time. If no such key exists, 50100 is thrown. Otherwise the handler's key is returned
	 * with its end time.
	 */
	public static JSONObject getAgentKey(JSONObject requestParams) throws Exception {
		
		JSONObject detailsObj = new JSONObject();
		
		String loggedInUserName = requestParams.getString("loggedInUserName");

		String installKey = AgentPasswordResetHandler.getAgentKey("AGENT_KEY");

		if ("None".equals(installKey)) {
			installKey = getAgentInstallKey(loggedInUserName);
			if("".equals(installKey)) {
				String message = I18NUserUtil.getMsg("java.restapi.agent.AgentKey.Generate");
				int statusCode = 50100;
				throw new PMPAPIException(statusCode, message);
			}
			detailsObj.put("agentKey", installKey);
		} 
		else {
			detailsObj.put("agentKey", installKey);
			detailsObj.put("agentKeyEndTime", AgentPasswordResetHandler.getAgentKey("AGENT_KEY_ENDTIME"));
		}
		return detailsObj;
	}

	/**
	 * The existing key timer is removed before a new key is created. The key is created under
	 * PasstrixliteUtil.getLoginName(), not the user in requestParams. The end time is read back
	 * only after addAgentKeySync has scheduled the period, and it is omitted when no period was
	 * given.
	 */
	public static JSONObject generateAgentKey(JSONObject requestParams) throws Exception {
		
		JSONObject detailsObj = new JSONObject();

		AgentPasswordResetHandler.removeAgentKeyTimer();
		String installKey = AgentUtil.getInstance().createAndAddAgentInstallKey(PasstrixliteUtil.getLoginName());
		detailsObj.put("agentKey", installKey);
		
		if(requestParams.has("validityPeriod")) {
			int validityPeriod = requestParams.getInt("validityPeriod");
			AgentPasswordResetHandler.addAgentKeySync(installKey,validityPeriod);
			detailsObj.put("agentKeyEndTime", AgentPasswordResetHandler.getAgentKey("AGENT_KEY_ENDTIME"));
		}
		return detailsObj;
	}

	/**
	 * Filters Ptrx_AgentInstallKey rows by user name and IS_REVOKED false. When several rows
	 * match, the first row is used. No match returns the empty string that getAgentKey treats as
	 * missing.
	 */
	public static String getAgentInstallKey(String loggedInUserName) throws Exception {

		String agentInstallKey = "";
		Criteria userCri = new Criteria(new Column("Ptrx_AgentInstallKey", "USERNAME"), loggedInUserName, 0);
		Criteria isRevokedCri = new Criteria(new Column("Ptrx_AgentInstallKey", "IS_REVOKED"), false, 0);
		DataObject agentDataObj = PersistenceHandler.getObjects("Ptrx_AgentInstallKey", isRevokedCri.and(userCri));

		if (!agentDataObj.isEmpty()) {
			Row agentRow = agentDataObj.getFirstRow("Ptrx_AgentInstallKey");
			agentInstallKey = (String) agentRow.get("AGENT_INSTALL_KEY");
		}
		return agentInstallKey;
	}

	/**
	 * Both roles are required and are checked in turn. The first one missing is audited once, and
	 * its 40003 result is returned without checking the second.
	 */
	public static JSONObject checkAgentFeatureRole(JSONObject requestParams) throws Exception {

		Long loggedInUserId = requestParams.getLong("LOGGEDINUSERID");
		String loggedInUserName = requestParams.getString("loggedInUserName");
		String ipAddress = requestParams.getString("ipAddress");
		String auditTableName = MSPUtil.getAuditTableName();

		String roleName = "PasswordReset_Remote";
		JSONObject result = RestAPIUtils.checkUserRoleForAPI(loggedInUserId, roleName);
		if(result.getBoolean("status") == false) {
			
			PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loggedInUserName, ipAddress, 
					AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"),
					null,auditTableName, 3);
			return result;
		}
		
		roleName = "PasswordAgent";
		result = RestAPIUtils.checkUserRoleForAPI(loggedInUserId, roleName);
		if(result.getBoolean("status") == false) {
			
			PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loggedInUserName, ipAddress, 
					AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"),
					null,auditTableName, 3);
			return result;
		}

		return JSONOutputUtils.setSuccessStatus();
	}
}
