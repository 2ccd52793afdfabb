/*
 * Checks a user's second-factor password against a RADIUS server. The first validate passes a null
 * requestFrom to the second, which reads the password, builds the RADIUS login name and hands both
 * to authenticate. authenticate maps the RADIUS result code to a boolean and, on most failure
 * codes, to a "ResultDesc" request attribute. Any failure sets the session flag PMP_LOGIN_FLAG to
 * "FALSE". When requestFrom is null, captcha tracking is updated as well.
 */
package com.adventnet.passtrix.twofactor;

import com.adventnet.authentication.twofactor.TwoFactorAuthImpl;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPCaptchaUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.PassTrixRadiusAuthenticator;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Validates the second factor password against the configured
 * RADIUS server.
 *
 */
public class VascoTwoFactorPassword extends TwoFactorAuthImpl {
	
	/**
	 * Values of the RADIUS_USER_CASE setting; any other value, including the default 0, leaves the
	 * name's case as stored.
	 */
	public static final int ALL_LOWER = 1;
	public static final int ALL_UPPER = 2;
	/**
	 * Placeholders replaced inside the RADIUS_USERNAME_PATTERN setting.
	 */
	public static final String USERNAME="%USER_NAME%";
	public static final String DOMAINNAME="%DOMAIN_NAME%";
	//This module provides Two factor authentication for RADIUS/Vasco
    private static Logger logger = Logger.getLogger(VascoTwoFactorPassword.class.getName());

    /**
     * Validates the second factor password through RADIUS.
     * @param userId - {#Long} user id
     * @return boolean validation status
     * @throws Exception
     */
    public boolean validate(final Long userId,HttpServletRequest request,HttpServletResponse response) throws Exception
    {
    	// A null requestFrom turns on the captcha check on failure and the IP removal on success.
    	return validate(userId, request, response,null);
    	
    }   
    
    public boolean validate(final Long userId,HttpServletRequest request,HttpServletResponse response,String requestFrom) throws Exception
    {
    	boolean status = false;
    	String name = "";
    	String password = request.getParameter("2factor_password");
    	// "2factor_password" is tried first; "SECONDPASSWORD" is used only when that is null or
    	// empty.
    	if (password==null || password.equals("")){
    		password = request.getParameter("SECONDPASSWORD");
    	    if (password==null || password.equals("")){
    	    	if (requestFrom == null) {
    				PMPCaptchaUtil.captchaCheck(request);
    			}
    	    	PasstrixliteUtil.setSessionDataTypeAttribute(request,"PMP_LOGIN_FLAG", "FALSE");
    	    	return  false;
    	    }	
    	}
  
    	name = PMPUtils.getUserName(userId);
    	String userCase = PMPUtils.getConfiguration("RADIUS_USER_CASE");
    	String namePattern = PMPUtils.getConfiguration("RADIUS_USERNAME_PATTERN");
    	// A missing or empty setting falls back to "0"; a non-numeric value makes parseInt throw.
    	if (userCase == null || userCase.equals("") ){
    		userCase = "0";
    	}	
 		int uCase = Integer.parseInt(userCase);
 		if(uCase == ALL_LOWER)
 		{	name = name.toLowerCase();}
 	    else if (uCase == ALL_UPPER)
 	    {	name = name.toUpperCase();}
 	    if(namePattern!=null && !namePattern.equals("") && name.indexOf("\\")!=-1)
 	    {
 	    	int lDomainName = name.indexOf("\\");
 	    	String dUserName = name.substring(lDomainName+1, name.length());
 	    	String domainName = name.substring(0, lDomainName);
 	    	namePattern=namePattern.replace(USERNAME, dUserName);
 	    	name =  namePattern.replace(DOMAINNAME, domainName);
 	    }

 		// A non-blank per-user RADIUS login name replaces the derived name entirely, so the case
 		// and pattern settings have no effect for that user.
 		Object returnObject = TwoFactorAuthUtils.getUserRADIUSLoginName(userId);
 		 if(returnObject!=null && !(returnObject.toString().trim().equals("")))
 		 {
 			 name = returnObject.toString();
 		 }
 		 
 		status = authenticate(name,password,request);
 		if (status){		
 			if (requestFrom == null) {
 				PMPCaptchaUtil.removeIPAddress(ClientUtil.getRemoteIPAddress(request));
 			}
 		}	
 		else {
 			if (requestFrom == null) {
				PMPCaptchaUtil.captchaCheck(request);
			}
 			PasstrixliteUtil.setSessionDataTypeAttribute(request,"PMP_LOGIN_FLAG", "FALSE");
 		}	
 		return status;
 		     	
    }   
    
    private boolean authenticate(String name,String password,HttpServletRequest request) throws Exception
    {
    	Properties props = TwoFactorAuthUtils.getVascoProperties();
    	boolean status = false;
    	// With no RADIUS properties the method returns false and sets no ResultDesc.
    	if (props!= null)
        {
        	try{
            	PassTrixRadiusAuthenticator rAuth = new PassTrixRadiusAuthenticator();
            	int result = rAuth.radiusAuthenticate(name, password, props);
            	
            	// Only code 2 gives success. Code 11 and any unlisted code leave status false
            	// without a ResultDesc.
            	switch (result) 
            	{
	            	case 0:
	            		logger.log(Level.SEVERE, "Received bad packet: ");
	            		request.setAttribute("ResultDesc", I18NUserUtil.getMsg("java.twofactor.radius.check_settings"));
	            		break;
	            	case -1:
	            	    request.setAttribute("ResultDesc", I18NUserUtil.getMsg("java.twofactor.connection_failed"));
	            		break;
	            	case -2:
	            	    request.setAttribute("ResultDesc", I18NUserUtil.getMsg("java.twofactor.no_response_received"));
	            		break;
	            	case 2:
	            		logger.log(Level.INFO, "Authenticated");
	            		status = true;
	            		break;
	            	case 3:
	            		logger.log(Level.SEVERE, "Failed to authenticate");
	            	    request.setAttribute("ResultDesc", I18NUserUtil.getMsg("java.twofactor.invalid_authenticator_code"));
	            		break;
	            	case 11:
	            		logger.log(Level.SEVERE, "Access was challenged. Can't handle this yet.");
	            		break;
            	}
            	
            }
    		catch(Exception e)
        	{
    			// An exception from the RADIUS call is printed and counts as a failed login.
    			e.printStackTrace();	
        	}
        }
    	return status;
    }
}
