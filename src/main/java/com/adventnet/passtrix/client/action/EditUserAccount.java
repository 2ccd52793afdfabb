/*
 * Saves edits to a user account. It gathers custom-field values and uploaded custom-field files,
 * and validates new TOTP settings when they are supplied. The update itself is delegated to
 * PersistenceHandler.editUserAccount. When that call returns "SUCCESS", the code optionally links
 * the account to a command set and stores the private-key flag. Any exception is logged and its
 * message is returned as a failure. A failed TOTP validation sends its own response and returns
 * early; every other path sends one response at the end.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.UserDefinedFields;
import com.adventnet.passtrix.utils.CLICommandsUtil;
import com.adventnet.passtrix.utils.TOTPUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class EditUserAccount extends Action {
    private static java.util.logging.Logger logger = java.util.logging.Logger.getLogger(EditUserAccount.class.getName());
    public void execute(final ActionContext context,final HttpServletRequest request,final HttpServletResponse response)
    throws Exception {
    	boolean isSuccess = true;
    	String message = I18NUserUtil.getMsg(".index.Account_modified_successfully");
        try{
        	String accountId = request.getParameter("ACCOUNTID");
        	String result = "Access Denied";
            // The map starts as the request's default custom-field values.
            HashMap udfHash = PersistenceHandler.getCustomFieldHash(request,"accountdefaultvalue");
            ArrayList list1= UserDefinedFields.addAccountAddnlFileContents(request,udfHash);
            HashMap<String, InputStream> accFileHash =new HashMap<>();
            // A non-empty list holds the updated field map at index 0 and the file streams at
            // index 1. An empty list keeps the original map and an empty file map.
            if(!list1.isEmpty()) {
                udfHash =(HashMap)list1.get(0);
                accFileHash = (HashMap)list1.get(1);
            }
        	String isTOTPEditStr = request.getParameter("isTOTPEdit");
        	// Only the exact string "true" turns TOTP editing on.
        	boolean isTOTPEdit = "true".equals(isTOTPEditStr);
        	String totpSecret = request.getParameter("totpSecret");
        	String totpAlgorithm = "";
        	String totpValidity = "";
        	String totpDigits = "";
        	// totpDetails always carries isTOTPEdit. The secret, algorithm, validity and digits
        	// are added only when editing is on and the secret is non-empty.
        	JSONObject totpDetails = new JSONObject();
        	totpDetails.put("isTOTPEdit", isTOTPEdit);
        	if(isTOTPEdit && totpSecret != null && !"".equals(totpSecret)) {
        		totpAlgorithm = request.getParameter("totpAlgorithm");
        		totpValidity = request.getParameter("totpValidity");
        		totpDigits = request.getParameter("totpDigits");
        		
        		totpDetails.put("TOTP_SECRET", totpSecret);
	        	totpDetails.put("TOTP_ALGORITHM", totpAlgorithm);
	        	totpDetails.put("TOTP_VALIDITY", totpValidity);
	        	totpDetails.put("TOTP_DIGITS", totpDigits);
        		
	        	
	        	JSONObject resultObj = TOTPUtils.validateTOTPDetails(totpDetails);
	        	
	        	// On a validation failure the validator's message is sent and the method returns
	        	// before anything is saved.
	        	if(!resultObj.getBoolean("status")) {
	        		message = resultObj.getString("message");
                    WebViewAPI.sendResponse(request, response,false,message,null);
                    return;
	        	}
        	}
            // Any result other than "SUCCESS" becomes the failure message further down.
            result  = PersistenceHandler.editUserAccount(request,udfHash,accFileHash, totpDetails);
            if("SUCCESS".equals(result)) {
            	String rId = request.getParameter("SysId");
            	String sId = request.getParameter("cmdSetId");
            	// Linking runs only when both ids are non-empty. A non-numeric value throws, and
            	// the catch below then reports failure even though the account edit has already
            	// been saved.
            	if(rId != null && sId != null && !"".equals(rId) && !"".equals(sId)) {
                    Long [] accIds = new Long[]{Long.parseLong(accountId)};
            		Long resId = Long.parseLong(rId);
            		Long setId = Long.parseLong(sId);
            		CLICommandsUtil.editAccountForCmdSet(accIds, resId, setId);
            	}
            }
            // Set only when editUserAccount succeeded. Only "on" enables it; a missing or other
            // value disables it.
            String privateKeyEnabled = request.getParameter("privatekey_checkbox");
            boolean isPrivateKeyEnabled = false;

            if("on".equals(privateKeyEnabled)) {
            	isPrivateKeyEnabled = true;
            }

            if("SUCCESS".equals(result)) {
            	ResourceUtils.setPrivateKeyEnabledForAccount(Long.valueOf(accountId), isPrivateKeyEnabled);
            } else {
            	// The failure message is the raw result string from editUserAccount.
            	isSuccess = false;
            	message = result;
            }
        }catch(Exception ex){
        	logger.log(Level.SEVERE,"Exception while adding account",ex);
            ex.printStackTrace();
            // The exception's message becomes the text of the response.
            message = ex.getMessage();
            isSuccess = false;
        }
        WebViewAPI.sendResponse(request, response,isSuccess,message,null);
    }
    
    /**
     * Returns SYNCMODE from the account's Ptrx_ResourceSync row as read by getRow. If no object or
     * table is found, it returns the initial value 200.
     */
    private Long getSyncMode(Long accountId) throws Exception{
    	Long syncMode = 200L;
        DataObject dObj    = PersistenceHandler.getObjects("Ptrx_ResourceSync","ACCOUNTID",accountId);
        
        if( dObj != null && dObj.containsTable("Ptrx_ResourceSync") ) {
        	Row r = dObj.getRow("Ptrx_ResourceSync");
        	syncMode = (Long)r.get("SYNCMODE");
        }
        
        return syncMode;
    }
}
