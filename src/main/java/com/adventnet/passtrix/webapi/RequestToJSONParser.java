/*
 * Turns an HTTP request into a JSONObject and sends it to a WebJSONHandler method chosen by its
 * requestType parameter. A static initializer builds the requestType-to-method map once from
 * PMPRequest annotations. executeASJSON builds the JSON through RequestToJSON, which adds the
 * caller's user name, user id and IP address. executeRequest then invokes the matching method
 * reflectively.
 */
package com.adventnet.passtrix.webapi;

import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class RequestToJSONParser  {
	
	private static final Logger LOGGER = Logger.getLogger(RequestToJSONParser.class.getName());

	/**
	 * Filled only in the static block below and read afterwards; keys are annotation requestType
	 * values, not method names.
	 */
	static HashMap<String, Method> requestMethodMap = new HashMap<String, Method>();

	static {
		for (Method annotateMethod : WebJSONHandler.class.getDeclaredMethods()) {
			if (annotateMethod.isAnnotationPresent(PMPRequest.class)) {
				Class<?>[] paramType = annotateMethod.getParameterTypes();
				Class<?> returnType = annotateMethod.getReturnType();
				//only register methods taking a single JSONObject and returning a JSONObject
				if (paramType.length==1 && paramType[0].equals(JSONObject.class) && returnType.equals(JSONObject.class)) { 
					// If two methods share a requestType, whichever getDeclaredMethods returns
					// later wins, and that order is unspecified.
					requestMethodMap.put(annotateMethod.getAnnotation(PMPRequest.class).requestType(),annotateMethod);
				}
			}
		}
	}
	/**
	 * 1. parse the request to JSON
	 * 2. call the executeRequest() method to invoke the request methods
	 * and return the JSON
	 */
	public static JSONObject executeASJSON(HttpServletRequest request) throws Exception {
		RequestToJSON requestToJSONObj = new RequestToJSON(request);
		JSONObject requestJSON = requestToJSONObj.buildToJSON();
		return executeRequest(requestJSON);
	}
	/**
	 * 1.looks up the method under WebJSONHandler annotated with @PMPRequest whose
	 * requestType equals json.get("requestType")[0]
	 * 2.if present, invokes it with the request JSON and returns its result
	 * 3.otherwise, or if the invocation fails, returns a "Wrong Request" message
	 * @param reqJSON request in JSONObject format
	 * @return resultJSON
	 */
	private static JSONObject executeRequest(JSONObject reqJSON) {
		// Only the first value of the parameter is used; if the request had no requestType
		// parameter, get throws a JSONException.
		String requestType = ((String[]) reqJSON.get("requestType"))[0];
		if(requestMethodMap.containsKey(requestType)){
			try {
				// The receiver is null because the handlers are static methods; an exception
				// thrown inside a handler arrives wrapped by reflection and is caught below.
				return (JSONObject) requestMethodMap.get(requestType).invoke(null, reqJSON);
			} catch (Exception exception) {
				LOGGER.log(Level.SEVERE, "Exception while invoking the request::executeRequest()", exception);
			}
		}
		// Reached both for an unknown requestType and for a failed invocation, so callers get the
		// same reply in both cases.
		return new JSONObject().put("message","Wrong Request");
	}	
	
	private static class RequestToJSON {
		HttpServletRequest request;
		private String login_UserName;
		private Long loggedIn_UserId;
		private String ip_Address;

		RequestToJSON(HttpServletRequest request) throws Exception {
			this.request = request;
			setLogin_UserName();
			setLoginUserId();
			setIPAddress();
		}

		private void setLogin_UserName() {
			login_UserName = PasstrixliteUtil.getUserName(request);
		}

		private void setLoginUserId() {
			loggedIn_UserId = PersistenceHandler.getUserId(request);
		}

		private void setIPAddress() throws Exception {
			ip_Address = ClientUtil.getRemoteHost(request);
		}

		public JSONObject buildToJSON() {
			try{
				JSONObject reqParamJSON = requestToJSON();
				// Runs after the parameters are copied, so these user keys overwrite any client
				// parameter with the same name.
				loadBasicData(reqParamJSON);
				return reqParamJSON;
			}catch (Exception exception) {
				LOGGER.log(Level.SEVERE, "Exception in parsing request to JSON: ", exception);
				// An empty object has no requestType, so the later lookup in executeRequest throws
				// on it.
				return new JSONObject();
			}	
		}

		private JSONObject requestToJSON() {
			JSONObject jsonObject = new JSONObject();
			Set<String> authorizedParams = (Set<String>) request
					.getAttribute(AuthorizationUtil.EntityName.AUTHORIZED_PARAMS.name);
			Map paramMap = request.getParameterMap();
			for (Object paramKey : paramMap.keySet()) {
				String paramName = paramKey.toString();
				String[] paramValues = null;
				// Parameters named in the authorized set take their values from the request
				// attribute of the same name instead of the raw parameter.
				if (authorizedParams.contains(paramName)) {
					paramValues = (String[]) request.getAttribute(paramName);
				} else {
					paramValues = request.getParameterValues(paramName);
				}
				// Values are put as String[], which is why handlers cast them back; e.g. a=1&a=2
				// becomes a -> {"1","2"}.
				jsonObject.put(paramName, paramValues);  
			}
			return jsonObject;
		}
		
		/**
		 * adding user information by default in reqParamJSON
		 */
		private void loadBasicData(JSONObject reqParamJSON) throws Exception {
			// org.json's put removes the key when the value is null, so a null user name leaves
			// LOGIN_USERNAME absent.
			reqParamJSON.put("LOGIN_USERNAME", login_UserName);
			reqParamJSON.put("LOGGEDIN_USERID", loggedIn_UserId);
			reqParamJSON.put("IP_ADDRESS", ip_Address);
		}		
	}
}
