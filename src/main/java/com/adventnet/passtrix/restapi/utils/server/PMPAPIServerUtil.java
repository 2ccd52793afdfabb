/*
 * Decides whether a web resource launch should be session-recorded and reports the launch details.
 * Both public checks first resolve the URL through gateway session details. If that session maps
 * to a resource whose URL differs from the requested one, the launch counts as a gateway launch
 * and the resource URL is used for the per-URL lookup. Recording is on only when recording is
 * enabled globally for that launch type and either the requested URL is configured or the URL
 * details set urlLaunch. isUrlConfiguredForRecordingDuringLaunch wraps these flags in a success
 * response, while isRecConfiguredUnauth returns only the recording boolean.
 */
package com.adventnet.passtrix.restapi.utils.server;

import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.ResourceDetails;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONObject;

public class PMPAPIServerUtil {


	private static Logger log = Logger.getLogger(PMPAPIServerUtil.class.getName());
	
	private static PMPAPIServerUtil pmpapiServerUtil;
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized PMPAPIServerUtil getInstance() {
		
		if(pmpapiServerUtil == null) {
			pmpapiServerUtil = new PMPAPIServerUtil();
		}
		return pmpapiServerUtil;
	}
	
	public static JSONObject isUrlConfiguredForRecordingDuringLaunch(String host, String url, String jSessionSSOId, Long userId) throws Exception
    {
		JSONObject result = new JSONObject();
		
		// The key is only ever put as true, and only when this is no slave server and the edition
		// supports session recording; otherwise it is absent from the result.
		if(!ClientUtil.isSlaveServer() && Roles.FeatureRole.get("RemoteSessionRecording").isEditionSupported()) {
			result.put("isRecordingSupported", true);
			}
		
		if(StringUtil.isValid(url))
		{	
			ResourceDetails resourceDetails = PMPAPIServerUtil.getResourceDetailsFromGatewaySession(AMPConnector.ampAccess.getGatewaySessionDetails(host, url, jSessionSSOId));			
			String urlFromGatewaySession = resourceDetails != null ? resourceDetails.getResourceURL() : url;
			boolean isGateway = !urlFromGatewaySession.equals(url);		
			JSONObject urlDetailsMap = AMPConnector.ampAccess.urlDetailsMap(urlFromGatewaySession, isGateway, userId);
			// The configured-URL check uses the requested url, not the resolved one. urlLaunch
			// comes from the details of the resolved URL.
			boolean status = AMPConnector.ampAccess.isSessionRecordingEnableGlobally(isGateway) ? (AMPConnector.ampAccess.isUrlConfigured(url) || urlDetailsMap.getBoolean("urlLaunch")) : false;
			result.put("recordingStatus", status);
			// Gateway launches always allow duplicate tabs. Otherwise the value is the inverse of
			// duplicateDisable.
			result.put("duplicateTabStatus",isGateway?true:!urlDetailsMap.getBoolean("duplicateDisable"));
			result.put("resourceUrl",urlFromGatewaySession);
			result.put("isGateway",isGateway);

		}
		else
		{
			// With no URL, the global web session recording setting alone decides the status, and
			// duplicateTabStatus is left out.
			result.put("recordingStatus", PMPUtils.isSettingEnabled("WEB_SESSION_RECORDING"));
			result.put("resourceUrl",url);
			result.put("isGateway",false);
		}
		
		// 20000 is the API's success code, returned together with HTTP 200.
		return JSONOutputUtils.setSuccessStatus(I18NUtil.getMsg("java.api.recordingDetails.success"), 20000, Response.Status.OK, result);
    }
	
	public static boolean isRecConfiguredUnauth(String host, String url, String jSessionSSOId, Long userId) throws Exception
	{
		if(StringUtil.isValid(url))
		{	
			ResourceDetails resourceDetails = PMPAPIServerUtil.getResourceDetailsFromGatewaySession(AMPConnector.ampAccess.getGatewaySessionDetails(host, url, jSessionSSOId));			
			String urlFromGatewaySession = resourceDetails != null ? resourceDetails.getResourceURL() : url;
			boolean isGateway = !urlFromGatewaySession.equals(url);		
			JSONObject urlDetailsMap = AMPConnector.ampAccess.urlDetailsMap(urlFromGatewaySession, isGateway, userId);
			
			boolean rec = AMPConnector.ampAccess.isSessionRecordingEnableGlobally(isGateway) ? (AMPConnector.ampAccess.isUrlConfigured(url) || urlDetailsMap.getBoolean("urlLaunch")) : false;
			return rec;
		}
		else
		{
			// An empty or invalid URL means no recording here. The launch-time method instead
			// falls back to the global setting in that case.
			return false;
		}
	}
	
	/**
	 * Looks up the resource details for the resource id held in the given gateway session.
	 *
	 * @param connection gateway session details
	 * @return ResourceDetails, or null if there is no session or the lookup fails
	 */
	public static ResourceDetails getResourceDetailsFromGatewaySession(JSONObject connection)
	{
		try
		{
			if (connection == null)
			{
				return null;
			}
			// optLong yields 0 when resourceId is missing, so the lookup then runs with id 0.
			Long resourceId    = connection.optLong("resourceId");
			ResourceDetails resourcesDetailsInstance = ResourceUtils.getResourceDetails(resourceId,(byte) 0);
			return resourcesDetailsInstance;
		}
		catch (Exception exp)
		{
			// Any lookup failure is logged and turned into null, so callers fall back to the
			// requested URL.
			log.log(Level.WARNING, "##ING", exp.getMessage());
		}

		return null;
		}
	
			
}
