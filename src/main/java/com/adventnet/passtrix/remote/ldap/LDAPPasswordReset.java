package com.adventnet.passtrix.remote.ldap;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MailTemplateConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.actions.LDAPPasswordActions;
import com.adventnet.passtrix.api.RemotePasswordReset;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.AGTaskDispatcher;
import com.adventnet.passtrix.appgateway.task.AppGatewayJobType;
import com.adventnet.passtrix.ed.PassTrixOnPremUtil;
import com.adventnet.persistence.DataObject;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class LDAPPasswordReset implements RemotePasswordReset {

    /**
     * Shared by all methods of the instance: failure paths overwrite it and success paths leave it
     * as it was, so it should be read right after the call whose failure it explains.
     */
    String errorMessage = MailTemplateConstants.getI18NMsg("java.SyBasePasswordReset.No_error_occurred");

    private static Logger log = Logger.getLogger(LDAPPasswordReset.class.getName());

    /**
     * Logs any exception from the change and rethrows it unchanged, so callers still see the
     * failure; the boolean comes straight from changeLdapPassword.
     */
    @Override
    public boolean changeRemotePassword(Properties props) throws Exception {
        try {
            return changeLdapPassword(props);
        } catch (Exception ex) {
            log.log(Level.SEVERE, ex.getMessage(), ex);
            throw ex;
        }
    }

    /**
     * Two accounts are involved: userName is the DN of the account being changed, found from
     * RESOURCEID plus ACCOUNTNAME, while userDn and userPass belong to the account recorded in the
     * resource's Ptrx_ResourceSync row, whose password is read from storage.
     */
    private boolean changeLdapPassword(Properties props) throws Exception {
        boolean isResetDone = false;
        Long resourceId = (Long) props.get("RESOURCEID");
        String dnsName = (String) props.get("DNSNAME");
        String account = (String) props.get("ACCOUNTNAME");
        String newPassword = (String) props.get("NEWPASSWORD");
        String ldapServerType = null;
        String userPass = null;
        String port = null;
        String connection = null;
        String userDn = null;
        String userName = null;


        Long accountId = PersistenceHandler.getAccountId(resourceId, account);
        userName = ResourceUtils.getLdapDistName(accountId);
        Column col = new Column("Ptrx_ResourceSync", "RESOURCEID");
        Criteria crit = new Criteria(col, resourceId, 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", crit);
        // No Ptrx_ResourceSync row means remote reset was never configured for this resource, so
        // nothing is attempted and the credentials message is reported.
        if (!dataObj.containsTable("Ptrx_ResourceSync")) {
            errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_remote_password_reset");
            return false;
        }
        Long accId = (Long) dataObj.getFirstValue("Ptrx_ResourceSync", "ACCOUNTID");
        Long portL = (Long) dataObj.getFirstValue("Ptrx_ResourceSync", "PORT");
        // A missing PORT value makes this throw, which changeRemotePassword logs and rethrows.
        port = portL.toString();
        connection = (String) dataObj.getFirstValue("Ptrx_ResourceSync", "PROMPTS");
        userPass = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accId));
        ldapServerType = (String) dataObj.getFirstValue("Ptrx_ResourceSync", "DOMAINNAME");
        userDn = ResourceUtils.getLdapDistName(accId);

        String ldapURL = "ldap://" + dnsName + ":" + port;

        JSONObject resetData = new JSONObject();
        resetData.put("userDn", userDn);
        resetData.put("userPass", userPass);
        resetData.put("ldapURL", ldapURL);
        resetData.put("ldapServerType", ldapServerType);
        resetData.put("userName", userName);
        resetData.put("connection", connection);
        // The gateway JSON carries no newPassword; the job also receives props, which hold
        // NEWPASSWORD. A true result here means the job was dispatched, not that the reset
        // finished.
        if (AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
            AGTaskDispatcher.getInstance().dispatchJobToAppGateway(resetData, props, "PasswordResetLdap", AppGatewayJobType.CHANGE_PASSWORD);
            return true;
        } else {
            try {
                resetData.put("newPassword", newPassword);
                JSONObject resultData = LDAPPasswordActions.changePasswordForLdap(resetData);
                isResetDone = resultData.getBoolean("isResetDone");
            } catch (Exception ex) {
                log.log(Level.SEVERE, "Exception occurred while reseting the password ", ex);
                errorMessage = ex.getMessage();
                // The checks look for LDAP error texts inside the exception message and swap in
                // localized messages; any other non-null text is shown as is, and an exception
                // with no message gets the generic third message.
                if (errorMessage != null && errorMessage.indexOf("LDAP: error code 49") != -1) {
                    errorMessage = I18NUserUtil.getMsg("java.ChangePassword.Error1_occurred_while_changing_ldap");
                }
                if (errorMessage != null && errorMessage.indexOf("LDAP: error code 32") != -1) {
                    errorMessage = I18NUserUtil.getMsg("java.ChangePassword.Error2_occurred_while_changing_ldap");
                }
                if (errorMessage == null) {
                    errorMessage = I18NUserUtil.getMsg("java.ChangePassword.Error3_occurred_while_changing_ldap");
                }
            }
        }
        return isResetDone;
    }

    @Override
    public String getErrorMessage() throws Exception {
        return errorMessage;
    }

    public String getType() {
        return "ORACLEID";
    }

    /**
     * Checks whether OLDPASSWORD from props still works for the account named by ACCOUNTNAME,
     * whose DN is looked up from RESOURCEID plus that name; port and connection type come from the
     * resource's sync row.
     */
    public boolean checkLdapPasswordSync(Properties props) throws Exception {
        boolean isSync = true;
        Long resourceId = (Long) props.get("RESOURCEID");
        String dnsName = (String) props.get("DNSNAME");
        String userName = null;
        String userPass = null;
        String connection = null;

        userName = (String) props.get("ACCOUNTNAME");
        userPass = (String) props.get("OLDPASSWORD");
        Long accountId = (Long) props.get("ACCOUNTID");

        String port = null;
        String userDn = null;
        
        Column col = new Column("Ptrx_ResourceSync", "RESOURCEID");
        Criteria crit = new Criteria(col, resourceId, 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", crit);
        if (!dataObj.containsTable("Ptrx_ResourceSync")) {
                errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_remote_password_reset");
            return false;
        }
        
        Long portL = (Long) dataObj.getFirstValue("Ptrx_ResourceSync", "PORT");
        port = portL.toString();
        connection = (String) dataObj.getFirstValue("Ptrx_ResourceSync", "PROMPTS");

        Long accId = PersistenceHandler.getAccountId(resourceId, userName);
        userDn = ResourceUtils.getLdapDistName(accId);

        String ldapURL = "ldap://" + dnsName + ":" + port;

        JSONObject verifyData = new JSONObject();
        verifyData.put("userDn", userDn);
        verifyData.put("ldapURL", ldapURL);
        verifyData.put("connection", connection);

        // For SSL the server's own configured keystore also serves as truststore; a keystoreFile
        // of conf/x.keystore becomes ../conf/x.keystore, resolved against the process working
        // directory.
        if (connection.equalsIgnoreCase("SSL")) {
            //getting keystore configuration details from the server configuration
            Hashtable hash = PassTrixOnPremUtil.getServerConfigurationProperties();
            String keystore = ".." + File.separator + hash.get("keystoreFile");
            String keyPass = (String) hash.get("keystorePass");

            // Setting the required system properties
            System.setProperty("javax.net.ssl.keyStore", keystore);
            System.setProperty("javax.net.ssl.keyStorePassword", keyPass);
            System.setProperty("javax.net.ssl.trustStore", keystore);
            System.setProperty("javax.net.ssl.trustStorePassword", keyPass);
        }

        // As with the reset, the gateway JSON has no userPass (OLDPASSWORD travels in props), and
        // true only means the verify job was dispatched.
        if (AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
            AGTaskDispatcher.getInstance().dispatchJobToAppGateway(verifyData, props, "PasswordVerifyLdap", AppGatewayJobType.VERIFY);
            return true;
        } else {
            try {
                verifyData.put("userPass", userPass);
                JSONObject resultData = LDAPPasswordActions.verifyPasswordForLdap(verifyData);
                isSync = resultData.getBoolean("isSync");
            } catch (Exception ex) {
                ex.printStackTrace();
                log.log(Level.SEVERE, "Exception occurred while reseting the password ", ex);
                errorMessage = ex.getMessage();
                // Any failure, a refused bind (AuthenticationException) included, reports out of
                // sync.
                isSync = false;
            }
        }

        return isSync;
    }

    /**
     * Reachability is a plain TCP connect to the configured PORT, falling back to 1521 when there
     * is no sync row or PORT is null; no LDAP exchange takes place.
     */
    @Override
    public boolean isDeviceAvailable(Properties props) throws Exception
    {
        boolean isDeviceAvailable=false;
        String dnsName = (String) props.get("DNSNAME");
        Long resourceId = (Long) props.get("RESOURCEID");

        int port =1521;
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", "RESOURCEID", resourceId);
        log.log(Level.FINEST,"DataObject : {0}",dataObj);
        if (dataObj.containsTable("Ptrx_ResourceSync")) {
            Long portLong = (Long) dataObj.getFirstValue("Ptrx_ResourceSync", "PORT");
            if(portLong!=null) port=portLong.intValue();
        }

        Socket sock = null;
        try {
            log.log(Level.FINEST, "Going to connect the ldap server {0}", dnsName);
            sock=new Socket(InetAddress.getByName(dnsName), port);
            log.log(Level.FINEST, "Successfully connect the ldap server {0}", dnsName);
            isDeviceAvailable=true;
        } catch(Exception ex) {
            log.log(Level.SEVERE, "Error connecting the ldap server : {0}", ex.getMessage());
            log.log(Level.SEVERE, "Exception trace : {0}",ex);
        } finally {
            // Closing in finally keeps a successful probe from leaving the socket open; an
            // IOException from close is not caught and propagates.
            if(sock!=null) {
                sock.close();
            }
        }
        log.log(Level.FINEST, "isDeviceAvailable : {0}",isDeviceAvailable);
        return isDeviceAvailable;
    }
    
    /**
     * Unlike changeRemotePassword, this logs and swallows exceptions, so a configuration or lookup
     * error reads as out of sync.
     */
    @Override
    public boolean verifyRemotePassword(Properties props) throws Exception {
        boolean isPasswordSync = false;
        try {
            isPasswordSync = checkLdapPasswordSync(props);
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
