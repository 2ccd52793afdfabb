/*
 * Serves user-management actions as JSON. doGet and doPost both call getMethod, which sets a UTF-8
 * JSON response, runs XSS validation on the request, and flattens it into a JSONObject with
 * parseRequestObject. It then dispatches on the requestType parameter to one
 * UserDataRequestMethods call and writes that call's JSON result. Any exception along the way is
 * logged and answered with a generic error message.
 */
package com.adventnet.passtrix.user.controller;

import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.user.util.UserUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

public class UserFilter extends HttpServlet {
	
	private static final Logger LOGGER = Logger.getLogger(UserFilter.class.getName());
	/**
	 * Names listed here keep all their values as a String array; every other parameter keeps only
	 * its first value. The match uses the raw parameter name, before uppercasing.
	 */
	public static final List<String> ARRAY_PARAMS  = Arrays.asList("USER_ID");
	public static JSONObject parseRequestObject(HttpServletRequest request) throws Exception {
        JSONObject parsedParameters = new JSONObject();
		try {
            // Keys are uppercased, so names that differ only in case, such as "userId" and
            // "USERID", collapse onto one key, and the later one in map iteration wins.
            request.getParameterMap().forEach((key, values) -> {
                if(ARRAY_PARAMS.contains(key)){
                    String[] valueArr = AuthorizationUtil.getParameterValues(request, key);
                     parsedParameters.put(key.toUpperCase(), valueArr);
                }
                else{
                    parsedParameters.put(key.toUpperCase(), values[0]);
                }
            });
			if(request.getAttribute("MULTIPART_FORM_REQUEST") != null) {
				ArrayList<UploadedFileItem> filesList = (ArrayList<UploadedFileItem>)request.getAttribute("MULTIPART_FORM_REQUEST");
				for(UploadedFileItem uploadedFileItem : filesList) {
					File file = uploadedFileItem.getUploadedFile();
					String fieldName = uploadedFileItem.getFieldName();
					// Only an uploaded field named userCert, in any case, is used. Its content is
					// stored twice: as a byte array and as an open FileInputStream for later
					// readers.
					if("userCert".equalsIgnoreCase(fieldName)){
						parsedParameters.put("userCertData", FileUtils.readFileToByteArray(file));
						parsedParameters.put("userCertIs", new FileInputStream(file));
					}
				}
			}
        }catch(Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception in parsing the request",ex);
		}finally{
			parsedParameters.put("LOGGEDINUSERNAME", PasstrixliteUtil.getUserName(request));
			parsedParameters.put("IPADDRESS", ClientUtil.getRemoteHost(request));
			// The id is stored as a string; readers such as loadAddUserView use getLong, which
			// parses it, for example "42" to 42.
			parsedParameters.put("LOGGEDINUSERID", PersistenceHandler.getUserId(request).toString());
			parsedParameters.put("SERVERPORT", request.getServerPort());
			parsedParameters.put("ISPAM", FeatureEditionMapper.isPAM());
			parsedParameters.put("ISREQUESTFROMAPI", false);
		}
        return parsedParameters;
	}
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		getMethod(request, response);
	}
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		getMethod(request, response);
	}
	public void  getMethod(ServletRequest request, ServletResponse response) throws IOException, ServletException{
		try{
			HttpServletRequest httpRequest = (HttpServletRequest) request;
			HttpServletResponse httpResponse = (HttpServletResponse) response;
			httpResponse.setContentType("application/json");	
        	httpResponse.setCharacterEncoding("UTF-8");
			httpResponse.getWriter();
			String reqType = httpRequest.getParameter("requestType");	
			JSONObject json = new JSONObject();
			UserUtil.validateXSSInput(httpRequest);
			JSONObject requestParam = parseRequestObject(httpRequest);
			// This flag survives only in the default branch, since every other case replaces json
			// with the handler's result.
			json.put("isAdd", false);
			// With no requestType parameter, nothing is written and the response body stays empty.
			if (reqType != null) {
				switch (reqType) {
					case "addUserData":  
						// optBoolean treats a "true" string, in any case, as true; a missing or
						// other value means a new user is added.
						boolean isEdit = requestParam.optBoolean("ISEDIT");
			            if(!isEdit) {
			                json = UserDataRequestMethods.addUserData(requestParam);
		                } else {
		                    json = UserDataRequestMethods.editUser(requestParam);
		                }
						break;
					case "updateRestApiSettings" :
						json=UserDataRequestMethods.updateRestApiSettings(requestParam);
						break;
					case "updateUserSettings" :
						json=UserDataRequestMethods.updateUserSettings(requestParam);
						break;
					case "invalidateAuthtoken" :
						json=UserDataRequestMethods.invalidateAuthtoken(requestParam);
						break;
					case "blockUserRestApi" :
						json=UserDataRequestMethods.blockAPIUsers(requestParam);
						break;
					case "unblockUserRestApi":
						json=UserDataRequestMethods.unblockAPIUsers(requestParam);
						break;
					case "enableSdkAccess" :
						json=UserDataRequestMethods.enableSdkAccess(requestParam);
						break;
					case "disableSdkAccess" :
						json=UserDataRequestMethods.disableSdkAccess(requestParam);
						break;	
					default:
						json.put("message", "Wrong Request");
						break;
				}
				response.getWriter().write(json.toString());
			}
		}catch(Exception ex){
			// Failures from XSS validation, parsing or a handler all end here, and the client sees
			// only the fixed message.
			LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
			response.getWriter().write(new JSONObject().put("message", "Exception in processing the request").toString());
		}
	}

	public void destroy() { }
}
