/*
 * Resets and verifies account passwords on an ALOM resource, and checks that it can be reached.
 * changeRemotePassword finds the stored script code for the resource's OS type. A gateway-mapped
 * resource hands that code to RemoteHelper and gets success at once; any other resource runs it
 * locally through BashCodePasswordResetActions. verifyRemotePassword delegates to isAccountSync,
 * which reads the account's login and decrypted password, builds a CLI session description, and
 * either dispatches a verify job to the gateway or verifies locally. errorMessage is per-instance
 * state written by the reset path, so getErrorMessage must be called on the same instance after
 * changeRemotePassword.
 */
package com.adventnet.passtrix.remote.oracle;

import com.adventnet.cli.CLISession;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MailTemplateConstants;
import com.adventnet.passtrix.PMPUtils;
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
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ALOMPasswordReset implements RemotePasswordReset
{

    private static Logger log = Logger.getLogger(ALOMPasswordReset.class.getName());

    /**
     * isAccountSync overwrites this with the OS type looked up for the account's resource.
     */
    String resourceType = "Oracle ALOM";
    /**
     * Default message returned by getErrorMessage before any reset, and kept when a reset result
     * carries an empty errorMessage.
     */
    String errorMessage = MailTemplateConstants.getI18NMsg("java.HPProcurvePasswordReset.Error_occurred_while_trying_to");

    @Override
    public boolean changeRemotePassword(Properties prop) throws Exception
    {
        boolean isResetDone = false;
        String osType = (String) prop.get("OSTYPE");
        Long osId = PersistenceHandler.getOsId(osType);
        String bshCode = PasswordResetUtil.getBeanShellCode(osId);
        Long resourceId = (Long) prop.get("RESOURCEID");
        Long accountId = (Long) prop.get("ACCOUNTID");
        String changepassword = (String) prop.get("NEWPASSWORD");
        // An absent GROUPID becomes 0L, so isCriteriaGroup never receives null from this path.
        Long groupId = prop.containsKey("GROUPID") ? (Long) prop.get("GROUPID") : 0L;
        boolean isGroupRes = PersistenceHandler.isCriteriaGroup(groupId);

        // Missing or blank script code skips all work, so the method returns false and
        // errorMessage keeps its current text.
        if ((bshCode != null) && (!"".equals(bshCode.trim())))
        {
            // For a gateway-mapped resource the helper is called with the job name
            // "AlomPasswordReset" and true, its return is discarded, and true is returned without
            // knowing the reset outcome.
            if (AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId))
            {
                RemoteHelper.buildResetBashCodeCommonJson(bshCode, prop, "AlomPasswordReset", true);
                return true;
            }

            try
            {
                JSONObject resetDetails = RemoteHelper.buildResetBashCodeCommonJson(bshCode, prop, null, false);

                JSONObject result = BashCodePasswordResetActions.resetPasswordWithBashCode(resetDetails);

                isResetDone = result.getBoolean("isResetDone");

                // An empty errorMessage in the result keeps the previous text; for example
                // {isResetDone:true, errorMessage:""} leaves the default message.
                errorMessage = (!"".equals(result.getString("errorMessage")) ? result.getString("errorMessage") : errorMessage);
            }
            catch (Exception exception)
            {
                log.log(Level.SEVERE, "Error occurred while executing bsh code : {0}", exception.getMessage());

                // Four localized troubleshooting lines are joined into one message; isResetDone
                // stays false, so the caller sees a failure.
                errorMessage = I18NUserUtil.getMsg("java.HPProcurvePasswordReset.Error_connecting_to_the_device") + I18NUserUtil.getMsg("java.CiscoPasswordReset.br1Check_whether_the_device_is") + I18NUserUtil.getMsg("java.HPProcurvePasswordReset.br2Check_whether_the_SSHTelnet_is") + I18NUserUtil.getMsg("java.HPProcurvePasswordReset.br3Check_remote_sync_details_are");
            }
        }
        return isResetDone;
    }

    @Override
    public String getErrorMessage() throws Exception
    {
        return errorMessage;
    }

    public boolean isAccountSync(Long resourceId, Long accountId, String osType, Properties props) throws Exception
    {
        boolean isAccountSync = false;
        DataObject accData = PersistenceHandler.getPassWordDetails(accountId);
        CLISession cliSession = null;
        try
        {
            String hostAddr = null;
            String credName = null;
            String userName = null;
            String password = null;
            String suUserName = null;
            String suPasswd = null;
            // The port is looked up with the caller's resourceId, before the account row may
            // replace that id below.
            int port = PMPUtils.getSSHPort(resourceId.toString());
            String prompts = null;
            boolean telnet = false;
            String userSyncMode = "100";
            if (accData.containsTable("Ptrx_Account"))
            {
                Row accRow = accData.getFirstRow("Ptrx_Account");
                userName = (String) (accRow.get("LOGINNAME"));
                // The parameter is replaced by the account's own resource, so the DNS lookup and
                // the gateway check use this id, while the port above used the caller's value.
                resourceId = (Long) (accRow.get("RESOURCEID"));
                resourceType = PersistenceHandler.getOSType(resourceId);
            }
            if (accData.containsTable("Ptrx_PassBasedAuthen"))
            {
                Row passRow = accData.getFirstRow("Ptrx_PassBasedAuthen");
                password = (String) (passRow.get("PASSWORD"));
                // The stored password is encrypted and is decrypted before it goes into the
                // session JSON; without a Ptrx_PassBasedAuthen row it stays null.
                password = PasstrixCryptoUtil.decrypt(password);
            }

            hostAddr = PersistenceHandler.getDNSName(resourceId);
            prompts = "";

            JSONObject cliJson = new JSONObject();

            cliJson.put("cliSession", CliSessionUtil.getClisessionJson(hostAddr, credName, userName, password, suUserName, suPasswd, port, prompts, telnet, userSyncMode, osType, resourceId, accountId, false));

            if (AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId))
            {
                // Returns true right after dispatch; the real sync result comes from the gateway,
                // not from this call.
                AGTaskDispatcher.getInstance().dispatchJobToAppGateway(cliJson, props, "AlomPasswordVerify", AppGatewayJobType.VERIFY);

                return true;
            }
            JSONObject resultData = LinuxPasswordActions.verifyPasswordForAlom(cliJson);

            // If syncStatus is missing, getBoolean throws, and the catch below turns that into
            // false.
            isAccountSync = resultData.getBoolean("syncStatus");

        }
        catch (Exception ex)
        {
            log.log(Level.SEVERE, "Exception occurred while opening cliSession. Error message : {0}", ex.getMessage());
            log.log(Level.SEVERE, "Exception trace : {0}", ex);
            isAccountSync = false;
        }
        return isAccountSync;
    }

    /**
     * Availability means a TCP connection to DNSNAME on the resource's SSH port succeeds. Lookups
     * before the try can throw to the caller, whereas connect failures are logged and give false.
     */
    @Override
    public boolean isDeviceAvailable(Properties props) throws Exception
    {
        boolean isDeviceAvailable = false;

        Long resourceId = (Long) props.get("RESOURCEID");
        Properties syncProps = PersistenceHandler.getRemoteSyncDetails(resourceId);
        String protocol = syncProps.getProperty("PROTOCOL");
        int port = PMPUtils.getSSHPort(resourceId.toString());
        Socket sock = null;
        String dnsName = (String) props.get("DNSNAME");
        try
        {
            log.log(Level.FINEST, "Going to connect the cisco device {0}", dnsName);
            sock = new Socket(InetAddress.getByName(dnsName), port);
            log.log(Level.FINEST, "Successfully connect the cisco device {0}", dnsName);
            isDeviceAvailable = true;
        }
        catch (Exception ex)
        {
            log.log(Level.SEVERE, "Error connecting the cisco device : {0}", ex.getMessage());
            log.log(Level.SEVERE, "Exception trace : {0}", ex);
        }
        finally
        {
            if (sock != null)
            {
                // Closes the probe socket so that each availability check releases its connection.
                sock.close();
            }
        }
        log.log(Level.FINEST, "isDeviceAvailable : {0}", isDeviceAvailable);
        return isDeviceAvailable;
    }

    /**
     * Reads RESOURCEID, ACCOUNTID and OSTYPE and delegates; any exception becomes false.
     */
    @Override
    public boolean verifyRemotePassword(Properties props) throws Exception
    {
        boolean isPasswordSync = false;
        try
        {
            Long rId = (Long) props.get("RESOURCEID");
            Long accountId = (Long) props.get("ACCOUNTID");
            String resType = (String) props.get("OSTYPE");

            isPasswordSync = isAccountSync(rId, accountId, resType, props);
        }
        catch (Exception ex)
        {
            log.log(Level.SEVERE, "Error during password verification : {0}", ex.getMessage());
        }
        return isPasswordSync;
    }

    @Override
    public Pattern getDbNamePattern()
    {
        // No database-name pattern applies to this resource type, so callers receive null.
        return null;
    }

}
