/*
 * Carries no state of its own; depending on its flags, a constructor may write an error response
 * straight to the servlet response before the exception is thrown.
 */
package com.adventnet.passtrix.restapi.utils;

import com.adventnet.passtrix.mobileapi.PMPAPIUtil;

import javax.servlet.http.HttpServletResponse;

public class PMPAPIFilterException extends Exception {

	public PMPAPIFilterException(boolean sendResponseToApi, boolean isJson, String status, String operationName, String message, HttpServletResponse response, int statusCode, boolean isScim) throws Exception{
    	if(sendResponseToApi){
    		PMPAPIUtil.getInstance().sendErrorResponse(isJson, status, operationName, message, response, statusCode, isScim);
    	}
	}
	/**
	 * Writes the raw message with the status code only for mobile API requests; other requests get
	 * no output here.
	 */
	public PMPAPIFilterException(String errMessage, HttpServletResponse res,int statusCode, boolean isMobileApiRequest) throws Exception {
    	if(isMobileApiRequest){
    		PMPAPIUtil.getInstance().writeOutputResponse(errMessage, res, statusCode);
    	}
    }
	
    public PMPAPIFilterException(boolean isApiRequest){}
    public PMPAPIFilterException() {
	}
	
}
