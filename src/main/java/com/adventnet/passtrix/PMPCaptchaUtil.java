/*
 * Guards login with a captcha and counts attempts per client IP address in the Ptrx_CaptchaDetails
 * table. The request-level validateCaptcha checks that the captcha ID sent with the form matches
 * the one held in the session. It then passes the ID and the typed characters to the string
 * overload, which asks PMPCaptchaService to verify them. captchaCheck raises the attempt count for
 * the caller's IP and inserts a row the first time that address is seen. doCaptchaRelatedStuffs
 * either marks the session for a captcha and fails the login, or clears the session flags and the
 * IP's row.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.octo.captcha.service.CaptchaServiceException;

import java.io.IOException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PMPCaptchaUtil {

    private static Logger log = Logger.getLogger(PMPCaptchaUtil.class.getName());

    /**
     * Validates the Captcha text entered by user against the captcha ID stored in the session.
     */
    public static boolean validateCaptcha(HttpServletRequest request,HttpServletResponse response)  throws ServletException, IOException {
        // Demo builds accept every captcha without reading the request.
        if(ClientUtil.isDemo){
            return true;
        }
        Map paramMap=request.getParameterMap();
        // A request with no parameters cannot carry a captcha, so it fails at once.
        if(paramMap.isEmpty()){
                return false;
        }
        String[] captchaIdParams=(String[])paramMap.get("hidCaptchaID");
        String[] captchaCharsParams=(String[])paramMap.get("inCaptchaChars");
        if(captchaIdParams == null || captchaCharsParams == null){
            return false;
        }
        String captchaIdFromSession=(String)PasstrixliteUtil.getSessionDataTypeAttribute(request, "captchaID");
        // An empty parameter array becomes the empty string, so the comparison and the service
        // call below get a non-null value.
        String incomingCaptchaId = captchaIdParams.length>0?captchaIdParams[0]:"";
        String inputChars=captchaCharsParams.length>0?captchaCharsParams[0]:"";
        // The submitted ID must equal the one stored in the session under captchaID. A missing
        // session value or any mismatch fails, so an ID issued to a different session is not
        // accepted here.
        if(captchaIdFromSession==null || incomingCaptchaId==null || (!captchaIdFromSession.equals(incomingCaptchaId))){
            return false;
        }

        return validateCaptcha(incomingCaptchaId, inputChars);
    }


    /**
     * Validates the Captcha text entered by user for the given captcha ID.
     */  
    public static boolean validateCaptcha(String captchaId,String inputChars)    {
        // Starts false, so a CaptchaServiceException counts as a failed check and is printed
        // rather than passed to the caller.
        boolean bValidated = false;
        try {
            bValidated = PMPCaptchaService.getInstance().validateResponseForID(captchaId, inputChars);
        }
        catch (CaptchaServiceException cse) {
            cse.printStackTrace();
        }
        return bValidated;
    }

    public static void doCaptchaRelatedStuffs(boolean passedCaptcha, HttpServletRequest request, String loginName) throws LoginException {
        // On failure the session gets isCaptcha set to "true" and the login is rejected. The
        // LoginException thrown inside the try is caught below and rethrown with the same message,
        // so the caller sees a LoginException carrying the localized captcha error.
        if (!passedCaptcha) {
            try {
                log.log(Level.INFO, I18NUserUtil.getMsg("jsp.login.captcha.errorMsg") + " :- " + loginName);
                PasstrixliteUtil.setSessionDataTypeAttribute(request, "isCaptcha", "true");
                throw new LoginException(I18NUserUtil.getMsg("jsp.login.captcha.errorMsg"));
            } catch (Exception exception) {
                throw new LoginException(exception.getMessage());
            }
        }
        // After a passed captcha the session flags are cleared and the IP's attempt row is
        // deleted, which resets the counter for that address.
        PasstrixliteUtil.removeSessionDataTypeAttribute(request, "isLogin");
        PasstrixliteUtil.removeSessionDataTypeAttribute(request, "isCaptcha");
        removeIPAddress(ClientUtil.getRemoteIPAddress(request));
    }

    /**
     * Returns the stored NOOFATTEMPT for the address, or null when no row exists or the lookup
     * throws. captchaCheck treats null as a first attempt.
     */
    public static Long getNoOfAttempt(String ipAddress) {
        try {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_CaptchaDetails", "IPADDRESS", ipAddress);
            if(!dataObj.containsTable("Ptrx_CaptchaDetails")) {
                return null;
            }
            Row row = dataObj.getFirstRow("Ptrx_CaptchaDetails");
            return (Long) row.get("NOOFATTEMPT");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void addIPAddress(String ipAddress) {
        try {
            DataObject dataObj = PersistenceHandler.getNewDO();
            Row row = new Row("Ptrx_CaptchaDetails");
            row.set("IPADDRESS", ipAddress);
            // A new row starts at 1, counting the current attempt.
            row.set("NOOFATTEMPT", new Long(1));
            dataObj.addRow(row);
            // Rows are written only when ClientUtil.isROServer() returns false; otherwise the
            // table is left unchanged. The update and delete below follow the same rule.
            if (!ClientUtil.isROServer()) {
                PasstrixliteUtil.getROPersistenceBean().update(dataObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateNoOfAttempt(String ipAddress, Long noOfAttempt) {
        try{
            UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_CaptchaDetails");
            Column column = new Column("Ptrx_CaptchaDetails", "IPADDRESS");
            // Limits the update to rows whose IPADDRESS column matches the given address.
            Criteria criteria = new Criteria(column, ipAddress, 0);
            updateQuery.setCriteria(criteria);
            updateQuery.setUpdateColumn("NOOFATTEMPT", noOfAttempt);
            if (!ClientUtil.isROServer()) {
                PasstrixliteUtil.getROPersistenceBean().update(updateQuery);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeIPAddress(String ipAddress) {
        try {
            DeleteQuery deleteQuery = new DeleteQueryImpl("Ptrx_CaptchaDetails");
            // Limits the delete to the row for this address, so other clients keep their counts.
            Criteria crit = new Criteria(new Column("Ptrx_CaptchaDetails", "IPADDRESS"), ipAddress, 0);
            deleteQuery.setCriteria(crit);
            if (!ClientUtil.isROServer()) {
                PasstrixliteUtil.getROPersistenceBean().delete(deleteQuery);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, an address already stored with 3 attempts is updated to 4, while an unseen
     * address gets a new row with 1. Nothing is recorded in demo mode.
     */
    public static void captchaCheck(HttpServletRequest request) {
        if(!ClientUtil.isDemo) {
            String ipAddr = ClientUtil.getRemoteIPAddress(request);      //Get Remote IPAddress
            Long noOfAttempt = getNoOfAttempt(ipAddr);                  //Get NoOfAttempt for ipAddress

            long newNoOfAttempt = 0;
            if(noOfAttempt == null) {
                addIPAddress(ipAddr);
            } else {
                newNoOfAttempt = noOfAttempt.longValue();        //Increase no of attempt
                newNoOfAttempt++;
                updateNoOfAttempt(ipAddr, new Long(newNoOfAttempt));
            }
        }
    }
}
