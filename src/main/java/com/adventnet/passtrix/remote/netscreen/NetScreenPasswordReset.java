/*
 * Resets and verifies account passwords on NetScreen-type devices through the RemotePasswordReset
 * contract. changeRemotePassword needs a Ptrx_ResourceSync row and a non-blank BeanShell script
 * for the OS type. It then either hands the reset to an AppGateway or runs the script in-process.
 * isAccountSync logs in over a CLI session with the stored, decrypted password and runs "show
 * version" to judge whether that password still works. The errorMessage field is per-instance
 * state written by changeRemotePassword and read by getErrorMessage, so the message belongs to the
 * last reset made on the same instance.
 */
package com.adventnet.passtrix.remote.netscreen;

import com.adventnet.cli.CLISession;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MailTemplateConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.actions.BashCodePasswordResetActions;
import com.adventnet.passtrix.actions.LinuxPasswordActions;
import com.adventnet.passtrix.api.RemotePasswordReset;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.AGTaskDispatcher;
import com.adventnet.passtrix.appgateway.task.AppGatewayJobType;
import com.adventnet.passtrix.cli.CliSessionUtil;
import com.adventnet.passtrix.remote.RemoteHelper;
import com.adventnet.passtrix.remote.utils.PasswordResetUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;

import java.net.InetAddress;
import java.net.Socket;
import java.util.Properties;
import java.util.logging.Level;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class NetScreenPasswordReset implements RemotePasswordReset {

    private static java.util.logging.Logger log = java.util.logging.Logger.getLogger(NetScreenPasswordReset.class.getName());
    /**
     * Starts as "NETSCREEN"; isAccountSync replaces it with the OS type looked up for the
     * account's resource.
     */
    String resourceType = "NETSCREEN";
    /**
     * Generic fallback message, kept when the script result reports an empty errorMessage.
     */
    String errorMessage = MailTemplateConstants.getI18NMsg("java.HPProcurvePasswordReset.Error_occurred_while_trying_to");

    @Override
    public boolean changeRemotePassword(Properties prop) throws Exception {

        boolean isResetDone = false;
        String osType = (String) prop.get("OSTYPE");
        Long osId = PersistenceHandler.getOsId(osType);
        String bshCode = PasswordResetUtil.getBeanShellCode(osId);
        Long resourceId = (Long) prop.get("RESOURCEID");
        Column col = new Column("Ptrx_ResourceSync", "RESOURCEID");
        Criteria crit = new Criteria(col, resourceId, 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", crit);
        // Without a sync-details row there are no credentials to reset with, so the method stops
        // here with a specific message and never looks at the script.
        if (!dataObj.containsTable("Ptrx_ResourceSync")) {
            errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_remote_password_reset");
            return false;
        }
        // A null or blank script skips both paths, so the method returns false with errorMessage
        // left as it was.
        if (bshCode != null && !"".equals(bshCode.trim())) {
            // Device mapped to AppGateway
            if(AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
                // The builder's return value is ignored and true is returned at once, so true here
                // only means the work was passed to the gateway path, not that the device password
                // was changed.
                RemoteHelper.buildResetBashCodeCommonJson(bshCode, prop, "NetscreenPasswordReset", true);
                return true;
            }
            try {
                JSONObject resetDetails = RemoteHelper.buildResetBashCodeCommonJson(bshCode, prop, null, false);
                JSONObject result = BashCodePasswordResetActions.resetPasswordWithBashCode(resetDetails);
                isResetDone = result.getBoolean("isResetDone");
                // A non-empty message from the script result replaces the current one, even when
                // isResetDone is true; an empty one keeps the existing text.
                errorMessage = !"".equals(result.getString("errorMessage")) ? result.getString("errorMessage") : errorMessage;
            } catch (Exception exception) {
                log.log(Level.SEVERE, "Error occurred while executing bsh code : {0}", exception.getMessage());
                // Joins four localized messages into one troubleshooting text; isResetDone stays
                // false, so the caller sees a failed reset.
                errorMessage = I18NUserUtil.getMsg("java.HPProcurvePasswordReset.Error_connecting_to_the_device") + I18NUserUtil.getMsg("java.CiscoPasswordReset.br1Check_whether_the_device_is") + I18NUserUtil.getMsg("java.HPProcurvePasswordReset.br2Check_whether_the_SSHTelnet_is") + I18NUserUtil.getMsg("java.HPProcurvePasswordReset.br3Check_remote_sync_details_are");
            }
        }
        return isResetDone;
    }

    @Override
    public String getErrorMessage() throws Exception {
        return errorMessage;
    }

    /**
     * credName, suUserName and suPasswd stay null, so the CLI session is built from the account's
     * own login name and password only. A gateway-mapped resource returns true as soon as the job
     * is dispatched; any exception yields false.
     */
    public boolean isAccountSync(Long resourceId, Long accountId, String osType, Properties props) throws Exception {
        boolean isAccountSync = false;
        // Fetching remote sync details
        Properties syncProps = PersistenceHandler.getRemoteSyncDetails(resourceId);
        // Fetching account details
        DataObject accData = PersistenceHandler.getPassWordDetails(accountId);
        log.log(Level.FINEST, "Account Details : {0}", accData);
        CLISession cliSession = null;
        try {
            String hostAddr = null;
            String credName = null;
            String userName = null;
            String password = null;
            String suUserName = null;
            String suPasswd = null;
            // The port is looked up with the resourceId passed in, before it is replaced by the
            // account's own RESOURCEID below.
            int port = PersistenceHandler.getSSHTelnetPort(resourceId.toString());
            String prompts = null;
            boolean telnet = false;
            String userSyncMode = "100";
            if (accData.containsTable("Ptrx_Account")) { // NO I18N
                Row accRow = accData.getFirstRow("Ptrx_Account");  // NO I18N
                userName = (String) accRow.get("LOGINNAME");  // NO I18N
                // From here on the session JSON and the gateway check use the resource recorded on
                // the account row, not the argument.
                resourceId = (Long) accRow.get("RESOURCEID"); // NO I18N
                resourceType = PersistenceHandler.getOSType(resourceId);
            }
            // Fetching account password
            if (accData.containsTable("Ptrx_PassBasedAuthen")) {
                Row passRow = accData.getFirstRow("Ptrx_PassBasedAuthen");
                password = (String) passRow.get("PASSWORD");
                // The stored value is encrypted; it is decrypted so the CLI login gets the plain
                // password.
                password = PasstrixCryptoUtil.decrypt(password);
            }
            // Replaces the default "100" with the stored mode, which is null if the property is
            // absent; a null syncProps throws here and ends in the catch block.
            userSyncMode = syncProps.getProperty("USERSYNCMODE");
            hostAddr = syncProps.getProperty("IPADDRESS");
            String protocol = syncProps.getProperty("PROTOCOL");
            prompts = syncProps.getProperty("PROMPTS");
            // The match is case-sensitive, so "TELNET" leaves telnet false.
            if (protocol != null && protocol.indexOf("telnet") != -1) {
                telnet = true;
            }
            JSONObject cliJson = new JSONObject();
            cliJson.put("cliSession", CliSessionUtil.getClisessionJson(hostAddr, credName, userName, password, suUserName, suPasswd, port, prompts, telnet, userSyncMode, osType, resourceId, accountId, false));
            // The command's output is only logged; the syncStatus returned for it is what decides
            // the answer.
            cliJson.put("command", "show version");
            if(AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
                AGTaskDispatcher.getInstance().dispatchJobToAppGateway(cliJson, props, "NetscreenPasswordVerify", AppGatewayJobType.VERIFY);
                // True means the verify job was dispatched, not that the password was confirmed.
                return true;
            } else {
                JSONObject resultData = LinuxPasswordActions.verifyPasswordForNonLinux(cliJson);
                isAccountSync = resultData.getBoolean("syncStatus");
                String result = resultData.getString("result");
                log.log(Level.FINEST, "Got the show version result >> {0}", result);   
            }
        } catch (Exception ex) {
            // Connection, decryption or lookup failures are turned into false instead of being
            // thrown to the caller.
            log.log(Level.SEVERE, "Exception occurred while opening cliSession. Error message : {0}", ex.getMessage());
            log.log(Level.SEVERE, "Exception trace : {0}", ex);
            isAccountSync = false;
        }

        return isAccountSync;
    }

    @Override
    public boolean isDeviceAvailable(Properties props) throws Exception {
        boolean isDeviceAvailable = false;
        String dnsName = (String) props.get("DNSNAME");
        Long resourceId = (Long) props.get("RESOURCEID");
        int port = PersistenceHandler.getSSHTelnetPort(resourceId.toString());
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", "RESOURCEID", resourceId);
        log.log(Level.FINEST, "DataObject : {0}", dataObj);
        if (dataObj.containsTable("Ptrx_ResourceSync")) {
            String firstValue = (String) dataObj.getFirstValue("Ptrx_ResourceSync", "PROTOCOL");
        }
        Socket sock = null;
        try {
            log.log(Level.FINEST, "Going to connect the device {0}", dnsName);
            sock = new Socket(InetAddress.getByName(dnsName), port);
            log.log(Level.FINEST, "Successfully connect the device {0}", dnsName);
            isDeviceAvailable = true;
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Error connecting the device : {0}", ex.getMessage());
            log.log(Level.SEVERE, "Exception trace : {0}", ex);
        } finally {
            if (sock != null) {
                // Closes the socket only if the connect succeeded; a failed connect leaves sock
                // null.
                sock.close();
            }
        }
        log.log(Level.FINEST, "isDeviceAvailable : {0}", isDeviceAvailable);
        return isDeviceAvailable;
    }

    @Override
    public boolean verifyRemotePassword(Properties props) throws Exception {
        boolean isPasswordSync = false;
        try {
            Long rId = (Long) props.get("RESOURCEID");
            Long accountId = (Long) props.get("ACCOUNTID");
            String resType = (String) props.get("OSTYPE");
            isPasswordSync = isAccountSync(rId, accountId, resType, props);
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Error during password verification : {0}", ex.getMessage());
        }
        return isPasswordSync;
    }

    @Override
    public Pattern getDbNamePattern() {
        // This device type has no database-name pattern, so null is returned.
        return null;
    }
}
