/*
 * Changes and verifies Linux account passwords by handing props to RemotePasswordSync under the
 * job names PasswordResetLinux and PasswordVerifyLinux. Results come back as a boolean, and
 * failure text goes into a per-instance errorMessage field. A change requires a Ptrx_ResourceSync
 * row for the resource.
 */
package com.adventnet.passtrix.remote.linux;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MailTemplateConstants;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.RemotePasswordSync;
import com.adventnet.passtrix.api.RemotePasswordReset;
import com.adventnet.persistence.DataObject;

import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class LinuxPasswordReset implements RemotePasswordReset {

    /**
     * Overwritten only when a change finds no sync row or gets a reply other than success;
     * getErrorMessage returns its latest value.
     */
    String errorMessage = MailTemplateConstants.getI18NMsg("java.WindowsDomainPasswordReset.Error_Occurred");

    private static Logger log = Logger.getLogger(LinuxPasswordReset.class.getName());

    @Override
    public boolean changeRemotePassword(Properties prop) throws Exception {
        boolean isResetDone = false;
        Long resourceId = (Long) prop.get("RESOURCEID");
        Long accountId = (Long)prop.get("ACCOUNTID");
        String newPassword = (String)prop.get("NEWPASSWORD");
        
        Column col = new Column("Ptrx_ResourceSync", "RESOURCEID");
        Criteria crit = new Criteria(col, resourceId, 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", crit);
        // If passwordreset is not configured 
        if (!dataObj.containsTable("Ptrx_ResourceSync")) {
            errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_remote_password_reset");
            return false;
        }
        String result = "";
        try {
            result = RemotePasswordSync.executeChangePassword(prop, "PasswordResetLinux");
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        // Any reply other than success, compared ignoring case, is kept verbatim as the failure
        // reason.
        if (result.equalsIgnoreCase("success")) {
            isResetDone = true;
        } else {
            errorMessage = result;
        }
        return isResetDone;
    }


    @Override
    public String getErrorMessage() throws Exception {
        return errorMessage;
    }
    
    @Override
    public boolean isDeviceAvailable(Properties props) throws Exception
    {
        boolean isAvailable=false;
        try {
            Long resourceId=(Long) props.get("RESOURCEID");
            Long accountId=(Long) props.get("ACCOUNTID");
            // First tries a connection-mode run with the caller's account. If that fails, it takes
            // another account id from the resource's accounts via getInSyncAccountId and retries
            // once; exceptions are printed and give false.
            isAvailable=RemotePasswordSync.executeIsSync(resourceId, accountId, "connection", "PasswordVerifyLinux");
            if(isAvailable==false){
                ArrayList resAccountIds = PMPNotificationUtils.getResAccountIds(resourceId);
                Long conAccId = PMPNotificationUtils.getInSyncAccountId(resAccountIds, resourceId);
                if(conAccId != null)
                    isAvailable=RemotePasswordSync.executeIsSync(resourceId, conAccId, "connection", "PasswordVerifyLinux");
                }
            } catch(Exception ex){
                ex.printStackTrace();
            }
        return isAvailable;
    }
    
    @Override
    public boolean verifyRemotePassword(Properties props) throws Exception {
        boolean isPasswordSync = false;
        try {
            Long resourceId = (Long) props.get("RESOURCEID");
            Long accountId = (Long) props.get("ACCOUNTID");
            // Runs in sync mode, passing verifyInstanceId when props has it and null otherwise;
            // exceptions are logged and give false.
            isPasswordSync = RemotePasswordSync.executeIsSync(props, resourceId, accountId,
                    "sync", 
                    props.containsKey("verifyInstanceId")?(Long)props.get("verifyInstanceId"):null,
                    "PasswordVerifyLinux");
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Error during password verification : {0}", ex.getMessage());
        }
        return isPasswordSync;
    }

    @Override
    public Pattern getDbNamePattern() {
        return null;
    }
}
