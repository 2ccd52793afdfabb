/*
 * Resets and verifies passwords on a Cisco IOS device by running BeanShell code stored for the
 * device's OS type. changeRemotePassword and isAccountSync both fetch that code, then either send
 * the work to an app gateway, returning true once it is handed off, or run it through the
 * bash-code actions and read the result flags. errorMessage starts as a generic text and is
 * replaced by any non-empty error that a run reports. isDeviceAvailable only tests that a TCP
 * connection to the SSH/Telnet port opens.
 */
package com.adventnet.passtrix.remote.cisco;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MailTemplateConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.actions.BashCodePasswordResetActions;
import com.adventnet.passtrix.api.RemotePasswordReset;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.AGTaskDispatcher;
import com.adventnet.passtrix.appgateway.task.AppGatewayJobType;
import com.adventnet.passtrix.remote.RemoteHelper;
import com.adventnet.passtrix.remote.utils.PasswordResetUtil;
import com.adventnet.persistence.DataObject;

import java.net.InetAddress;
import java.net.Socket;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CiscoPasswordReset implements RemotePasswordReset {

    private static Logger log = Logger.getLogger(CiscoPasswordReset.class.getName());
    String resourceType = "CISCOIOS";
    /**
     * Default error text, kept when a run reports an empty errorMessage; it is replaced on failure
     * paths and never reset, so it carries over between calls on one instance.
     */
    String errorMessage = MailTemplateConstants.getI18NMsg("java.HPProcurvePasswordReset.Error_occurred_while_trying_to");

    public CiscoPasswordReset() {
    }

    @SuppressWarnings("unchecked")
    public boolean changeRemotePassword(Properties prop) throws Exception {
        boolean isResetDone = false;
        String osType = (String) prop.get("OSTYPE");
        Long osId = PersistenceHandler.getOsId(osType);
        String bshCode = PasswordResetUtil.getBeanShellCode(osId);
        Long resourceId = (Long) prop.get("RESOURCEID");
        Long accountId  = (Long) prop.get("ACCOUNTID");
        Column col = new Column("Ptrx_ResourceSync","RESOURCEID");
        Criteria crit = new Criteria(col, resourceId,0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", crit);
        // Without a sync record for the resource there are no login details, so the reset fails
        // before any script runs.
        if(!dataObj.containsTable("Ptrx_ResourceSync")){
           errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_remote_password_reset");
           return false;
        }
        String changepassword = (String) prop.get("NEWPASSWORD");
        // A null or blank script means nothing runs, so isResetDone stays false and the default
        // errorMessage is kept.
        if (bshCode != null && !"".equals(bshCode.trim())) {
            // On the gateway path the built JSON is discarded and true is returned at once,
            // meaning handed off rather than confirmed.
            if(AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)){
                RemoteHelper.buildResetBashCodeCommonJson(bshCode, prop, "CisoPasswordReset",true);
                return true;
            }
            try {
                JSONObject ops = RemoteHelper.buildResetBashCodeCommonJson(bshCode, prop,null,false);
                JSONObject resData = BashCodePasswordResetActions.resetPasswordWithBashCode(ops);
                isResetDone = resData.getBoolean("isResetDone");
                // A non-empty error from the run replaces the current message; an empty one keeps
                // it, so a run returning isResetDone true with an empty error leaves the default
                // text in place.
                errorMessage = !"".equals(resData.getString("errorMessage"))?resData.getString("errorMessage"):errorMessage;
            } catch (Exception exception) {
                log.log(Level.SEVERE, "Error occurred while executing bsh code : {0}", exception.getMessage());
                // Any failure, including a missing result key, yields a fixed multi-part
                // troubleshooting message; the exception text goes only to the log.
                errorMessage = I18NUserUtil.getMsg("java.HPProcurvePasswordReset.Error_connecting_to_the_device") + I18NUserUtil.getMsg("java.CiscoPasswordReset.br1Check_whether_the_device_is") + I18NUserUtil.getMsg("java.HPProcurvePasswordReset.br2Check_whether_the_SSHTelnet_is") + I18NUserUtil.getMsg("java.HPProcurvePasswordReset.br3Check_remote_sync_details_are");
            }
        }
        return isResetDone;
    }

    public String getErrorMessage() throws Exception {
        return errorMessage;
    }

    /**
     * Runs the OS script in verify mode. Unlike changeRemotePassword it does not require a sync
     * record, and on a gateway-mapped resource it returns true after dispatching, without a real
     * check.
     */
    public boolean isAccountSync(Long resourceId, Long accountId, String osType,Properties props) throws Exception{
        boolean isAccountSync = false;
        Long osId = PersistenceHandler.getOsId(osType);
        String bshCode = PasswordResetUtil.getBeanShellCode(osId);
        String changepassword = (String)props.get("NEWPASSWORD");
        if(bshCode == null || bshCode.trim().equals("")){
            return isAccountSync;
        }
        JSONObject ops = RemoteHelper.buildVerifyBashCodeCommonJson(bshCode, props);
        if(AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)){
            // Copied into the gateway job only when the caller supplied it.
            if (props.containsKey("verifyInstanceId")) {
                ops.put("verifyInstanceId", props.get("verifyInstanceId"));
            }
            AGTaskDispatcher.getInstance().dispatchJobToAppGateway(ops, props, "CiscoPasswordVerify", AppGatewayJobType.VERIFY);
            return true;
        }
        try {
            JSONObject resulData = BashCodePasswordResetActions.verifyPasswordWithBashCode(ops);
            isAccountSync = resulData.getBoolean("isAccountSync");
            errorMessage = !"".equals(resulData.getString("errorMessage"))?resulData.getString("errorMessage"):errorMessage;
        } catch (Exception ex) {
           // Errors are only logged; errorMessage is left as it was, and false is returned.
           log.log(Level.SEVERE, "Error occurred while executing bsh code : {0}", ex);
        }
        return isAccountSync;
    }

    /**
     * Opens a TCP socket to DNSNAME on the resource's SSH/Telnet port and closes it right away.
     * Any connect failure, such as an unknown host or a refused connection, yields false rather
     * than an exception.
     */
    public boolean isDeviceAvailable(Properties props) throws Exception {
        boolean isDeviceAvailable = false;
        Long resourceId = (Long) props.get("RESOURCEID");
        Long accountId  = (Long) props.get("ACCOUNTID");
        Properties syncProps =  PersistenceHandler.getRemoteSyncDetails(resourceId);
        String protocol = syncProps.getProperty("PROTOCOL");
        int port = PersistenceHandler.getSSHTelnetPort(resourceId.toString());
        Socket sock = null;
        String dnsName = (String)props.get("DNSNAME");
        try{
            log.log(Level.FINEST, "Going to connect the cisco device {0}", dnsName);
            sock = new Socket(InetAddress.getByName(dnsName) , port);
            log.log(Level.FINEST, "Successfully connect the cisco device {0}", dnsName);
            isDeviceAvailable = true;
        }catch(Exception ex){
            log.log(Level.SEVERE, "Error connecting the cisco device : {0}", ex.getMessage());
            log.log(Level.SEVERE, "Exception trace : {0}", ex);
        }finally{
            // The probe socket is closed even on success; a failure while closing propagates out
            // as the declared Exception.
            if(sock != null){
                sock.close();
            }
        }
        log.log(Level.FINEST, "isDeviceAvailable : {0}",isDeviceAvailable);
        return isDeviceAvailable;
    }

    /**
     * Delegates to isAccountSync with the ids taken from props. Any exception, including a
     * ClassCastException from a non-Long RESOURCEID, is logged and reported as false.
     */
    public boolean verifyRemotePassword(Properties props) throws Exception {
        boolean isPasswordSync = false;
	try {
            Long rId = (Long) props.get("RESOURCEID");
            Long accountId = (Long) props.get("ACCOUNTID");
            String resType = (String) props.get("OSTYPE");
            isPasswordSync = this.isAccountSync(rId, accountId, resType, props);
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
