package com.adventnet.passtrix.restapi.utils.directories;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * Each implementation handles user import for one directory type, chosen by
 * DirectoryServiceUtilProvider.
 */
public interface DirectoryServiceUtil {

	
	/**
	 * 
	 * @param requestParams
	 * @return Result {@link JSONObject} with proper error message and statusCode or success message
	 * @throws Exception 
	 */
	public abstract JSONObject importUser( JSONObject requestParams, HttpServletRequest httpServletRequest) throws Exception;
	
	/**
	 * 
	 * @return {@link String} according to the respective directory. 
	 */
	public abstract String getDirectoryName();
	
}
