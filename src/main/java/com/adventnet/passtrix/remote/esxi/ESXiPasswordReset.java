/*
 * Resets, verifies and discovers accounts on ESXi hosts, taking one of two routes for each
 * resource depending on the PROTOCOL stored in Ptrx_ResourceSync. With "api", the work goes to
 * EsxiPasswordActions, to an app gateway job if the resource is mapped to one, or, for discovery,
 * straight to the vSphere web service through ServiceInstance. Any other protocol goes through the
 * generic RemotePasswordSync routines under the "PasswordResetEsxi" and "PasswordVerifyEsxi"
 * names. getVmwareESXAPIURL builds the SDK endpoint that every api call uses. Failures are
 * reported through the errorMessage field, so a caller reads getErrorMessage on the same instance
 * after the call that failed.
 */
package com.adventnet.passtrix.remote.esxi;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AgentPasswordResetHandler;
import com.adventnet.passtrix.ChangePassword;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MailTemplateConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.RemotePasswordSync;
import com.adventnet.passtrix.actions.EsxiPasswordActions;
import com.adventnet.passtrix.actions.LinuxPasswordActions;
import com.adventnet.passtrix.api.RemotePasswordReset;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.AGTaskDispatcher;
import com.adventnet.passtrix.appgateway.task.AppGatewayJobType;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.persistence.DataObject;
import com.vmware.vim25.InvalidLogin;
import com.vmware.vim25.UserSearchResult;
import com.vmware.vim25.mo.ServiceInstance;

import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ESXiPasswordReset implements RemotePasswordReset {
    
    /**
     * Starts as a generic failure text and is overwritten by changeRemotePassword and
     * fetchVMUserAccounts when they fail. It is per instance, so each instance keeps only the
     * message from its most recent failing call.
     */
    String errorMessage = MailTemplateConstants.getI18NMsg("java.WindowsDomainPasswordReset.Error_Occurred");

    private static Logger log = Logger.getLogger(ESXiPasswordReset.class.getName());


    @Override
    public boolean changeRemotePassword(Properties prop) throws Exception {
        boolean isResetDone = false;
        Long resourceId = (Long)prop.get("RESOURCEID");
        Long accountId = (Long)prop.get("ACCOUNTID");
        String newPassword = (String)prop.get("NEWPASSWORD");
        Column col = new Column("Ptrx_ResourceSync", "RESOURCEID");
        Criteria crit = new Criteria(col, resourceId, 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", crit);
        // With no sync row there are no stored credentials to reset with, so the method stops
        // before reading PROTOCOL.
        if (!dataObj.containsTable("Ptrx_ResourceSync")) {
            errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_remote_password_reset");
            return false;
        }
        String protocol = (String)dataObj.getFirstValue("Ptrx_ResourceSync", "PROTOCOL");
        String result = "";
        // The superuser login and password come from the stored remote sync details, not from
        // prop. They are the credentials the host is contacted with.
        Properties syncProps = PersistenceHandler.getRemoteSyncDetails(resourceId);
        String serverName = (String)prop.get("DNSNAME");
        String url = getVmwareESXAPIURL(serverName);
        String username = syncProps.getProperty("suLOGINNAME");
        String password = syncProps.getProperty("suPASSWORD");
        String accountName = (String)prop.get("ACCOUNTNAME");
        // This holds the same NEWPASSWORD value as newPassword.
        String accountPassword = (String)prop.get("NEWPASSWORD");
        JSONObject data = new JSONObject();
        data.put("protocol", protocol);
        data.put("dnsName", serverName);
        data.put("userName", username);
        data.put("password", password);
        data.put("accountName", accountName);
        data.put("url", url);	
        if("api".equals(protocol)){
            
            data.put("viaApi", true);
            if(AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)){
                
                // Dispatch is the last step on the gateway route, and true is returned as soon as
                // it comes back, so success here means the job was handed over, not that the host
                // accepted the password.
                AGTaskDispatcher.getInstance().dispatchJobToAppGateway(data, prop, "PasswordResetEsxi", AppGatewayJobType.CHANGE_PASSWORD);
                return true;
            
            }
            
            // The new password is put into the JSON only after the gateway branch, so the object
            // dispatched to the gateway lacks it. That call receives prop alongside.
            data.put("accountPassword", accountPassword);
            isResetDone = EsxiPasswordActions.changeRemotePassword(data);
            
        } else {
        
            try{
                // Any exception from the generic executor is caught and turned into false without
                // updating errorMessage, so getErrorMessage then returns whatever text was set
                // before.
                result = RemotePasswordSync.executeChangePassword(prop, "PasswordResetEsxi");
            } catch (Exception ex){
                ex.printStackTrace();
                return false;
            }
        
        }

        // Only a case-insensitive "success" counts as done. Any other text becomes the error
        // message the caller sees through getErrorMessage.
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
    
    /**
     * Returns whether the stored password still works, or, when isConn is true, whether the host
     * can be reached. On the api route a failure counts as success when isConn is true and as
     * failure otherwise. With no Ptrx_ResourceSync row nothing is checked and the result is false.
     */
    public static boolean isAccountSync(Properties props, Long resourceId, Long accountId, String loginName, String password, boolean isConn, Long verifyInstanceId) throws Exception {
        boolean isAccountSync = false;
        
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", "RESOURCEID", resourceId);
        String dnsName = PersistenceHandler.getDNSName(resourceId);
        
        String url = getVmwareESXAPIURL(dnsName);
        
        log.log(Level.FINEST, "DataObject : {0}", dataObj);
        
        if (dataObj.containsTable("Ptrx_ResourceSync")) {
            String protocol = (String)dataObj.getFirstValue("Ptrx_ResourceSync", "PROTOCOL");
            JSONObject data = new JSONObject();
            data.put("protocol", protocol);
            data.put("loginName", loginName);
            data.put("url", url);
            if ("api".equals(protocol)) {
                try {

                    data.put("viaApi", true);
                    // Without a gateway mapping the password is checked directly, and only this
                    // route puts the password into the JSON.
                    if(!AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)){

                        data.put("password", password);
                        isAccountSync = EsxiPasswordActions.verifyRemotePassword(data, isConn);
                    
                        return isAccountSync;
                    }
                    // verifyInstanceId is passed on only when the caller supplied one, so the
                    // gateway job can be tied back to that verification run.
                    if(verifyInstanceId != null){
                    
                        data.put("verifyInstanceId", verifyInstanceId);
                    }
                    
                    AGTaskDispatcher.getInstance().dispatchJobToAppGateway(data, props, "PasswordVerifyEsxi", AppGatewayJobType.VERIFY);
                    
                    // As with reset, true means the verify job was dispatched. The actual answer
                    // is not produced in this method.
                    return true;
                    
                } catch (Exception exception) {
                    if (isConn) {
                        isAccountSync = true;
                    } else {
                    
                        isAccountSync = false;
                    }
                        
                    log.log(Level.SEVERE, "DataObject : {0}", exception.getMessage());
                    return isAccountSync;

                }

            }
            // Non-api protocols reach this generic check. The api branch always returns before
            // this line.
            isAccountSync = RemotePasswordSync.executeIsSync(props, resourceId, accountId, "sync", null, "PasswordVerifyEsxi");

        }
        return isAccountSync;
    }
    
    /**
     * Starts from a template with a %SERVER_NAME% placeholder. A Ptrx_Configuration row with key
     * VMWARE_API_URL replaces the template, but only when serverName is non-null. The placeholder
     * is then replaced by serverName. When serverName is null the template is returned with the
     * placeholder still in it.
     */
    public static String getVmwareESXAPIURL(String serverName) throws Exception {
         
        String url = "https://%SERVER_NAME%/sdk/vim.wsdl";
        
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, "VMWARE_API_URL", 0);
        
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
        
        
        if(dataObj.containsTable("Ptrx_Configuration") && serverName != null){
        
            // The configured CONFVALUE can be null. The null check below then skips substitution
            // and null is returned.
            url = (String)dataObj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria) null);
        }	
        if(url != null && serverName != null){
            url = url.replaceAll("%SERVER_NAME%", serverName);
        }
        
        return url;
    }

    @Override
    public boolean isDeviceAvailable(Properties prop) throws Exception {
        
        boolean isDeviceAvailable = false;
        String dnsName = (String)prop.get("DNSNAME");
        Long resourceId = (Long)prop.get("RESOURCEID");
        Long accountId = (Long)prop.get("ACCOUNTID");
        // The SSH/Telnet port is read before the protocol is known, because the non-api
        // reachability check needs it.
        int port = PersistenceHandler.getSSHTelnetPort(resourceId.toString());

        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", "RESOURCEID", resourceId);
        log.log(Level.FINEST, "DataObject : {0}", dataObj);

        try {

            if (dataObj.containsTable("Ptrx_ResourceSync")) {
                String protocol = (String)dataObj.getFirstValue("Ptrx_ResourceSync", "PROTOCOL");

                if ("api".equals(protocol)) {

                    String account = (String) prop.get("ACCOUNTNAME");
                    // The api reachability check logs in with the account's current (old)
                    // password, so a wrong stored password also makes the device look unavailable.
                    String password = (String) prop.get("OLDPASSWORD");
                    String url = getVmwareESXAPIURL(dnsName);
                    JSONObject data = new JSONObject();
                    data.put("protocol", protocol);
                    data.put("url", url);
                    data.put("loginName", account);
                    data.put("password", password);
                    
                    isDeviceAvailable = EsxiPasswordActions.isDeviceAvailable(data);
                    return isDeviceAvailable;
                }
            
            }
            
            // Reached when there is no sync row or the protocol is not "api". It checks the host
            // by DNS name and port.
            isDeviceAvailable = LinuxPasswordActions.isDeviceAvailable(dnsName, port);
        
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Error connecting the device : {0}", ex.getMessage());
            log.log(Level.SEVERE, "Exception trace : {0}", ex);
        }
        
        log.log(Level.FINEST, "isDeviceAvailable : {0}", isDeviceAvailable);
        return isDeviceAvailable;
        
    }
    

    
    
  /**
   * Discovers accounts on the host, adds the ones not yet known and, if ISPASSWDRESET is set,
   * resets each newly added one. The result is a Hashtable with STATUS and either SUCCESSMESSAGE
   * or ERRORTEXT/ERRORMESSAGE, plus RESETSUCCESS/RESETFAILED after resets. ISPASSWDRESET must be
   * present, or the Boolean unboxing fails.
   */
  public java.util.Hashtable fetchVMUserAccounts(Properties props) throws Exception {
    
        Hashtable responsehash = new Hashtable();
        Long resourceId = (Long)props.get("RESOURCEID");
        String loginUser = (String)props.get("LOGINUSER");
        String ipAddress = (String)props.get("IPADDRESS");
        String osType = (String)props.get("OSTYPE");
        boolean isPasswdReset = ((Boolean)props.get("ISPASSWDRESET")).booleanValue();
        String resourceName = PersistenceHandler.getResourceName(resourceId);
        Column col = new Column("Ptrx_ResourceSync", "RESOURCEID");
        Criteria crit = new Criteria(col, resourceId, 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", crit);
        if (!dataObj.containsTable("Ptrx_ResourceSync")) {
            errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_account_discovery");
            responsehash.put("STATUS", "FAILURE");
            responsehash.put("ERRORTEXT", errorMessage);
            responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, errorMessage));
            return responsehash;
        }
        
        String protocol = (String)dataObj.getFirstValue("Ptrx_ResourceSync", "PROTOCOL");
        String result = "";
        if("api".equals(protocol)){
            
            Properties syncProps = PersistenceHandler.getRemoteSyncDetails(resourceId);
            String serverName = (String)props.get("DNSNAME");
            String url = getVmwareESXAPIURL(serverName);
           
            String username = syncProps.getProperty("suLOGINNAME");
            String password = syncProps.getProperty("suPASSWORD");
            String accName = null;
            int count = 0;
            String status;
            StringBuffer msg = new StringBuffer();
            try{
                // Logs in to the vSphere SDK with the stored superuser credentials. The final
                // false argument is the ServiceInstance flag that skips certificate checks.
                ServiceInstance si = new ServiceInstance(new URL(url), username, password, false);
                // An empty search string with exactMatch false, findUsers true and findGroups
                // false lists every user principal and no groups.
                UserSearchResult[] users = si.getUserDirectory().retrieveUserGroups(
                    null, /* domain */
                    "" , /* substring of name to search */
                    null, 
                    null,
                    false, 
                    true,
                    false);
                
                    ArrayList<String> successAccounts = new ArrayList<String>();
                    ArrayList<String> failedAccounts = new ArrayList<String>();

                Long resPolicyId =PersistenceHandler.getResourcePolicyId(resourceId);
                
                for (int u = 0; u < users.length; u++) {

                    accName = users[u].getPrincipal();
                    // Principals already recorded for the resource are skipped, so running
                    // discovery again adds nothing twice and does not reset those accounts.
                    if(!DiscoveryUtils.isAccountExists(resourceId, accName)){

                        
                        AgentPasswordResetHandler.addAccount(resourceId, accName, loginUser, ipAddress, null);
                        if(isPasswdReset){

                            // Each new account gets its own password generated from the resource's
                            // policy, fetched once before the loop.
                            String newPassword = PasswordGenerator.generatePassword(resPolicyId);
                            status = ChangePassword.ChangeRemotePassword(resourceName, accName, newPassword, I18NUtil.getMsg("java.utils.DiscoveryUtils.Password_Reset_while_auto_discovery"),
                                       "remote", loginUser, ipAddress, "false");
                            if ("SUCCESS".equals(status)) {
                                // Entries are joined with "##___##", and failed ones also carry
                                // the status text. For example, "esx01##___##root##___##<status>"
                                // is the form DiscoveryUtils.constructResetStatus receives.
                                successAccounts.add(resourceName+"##___##"+accName);
                            } else {
                                failedAccounts.add(resourceName+"##___##"+accName+"##___##"+status);
                            }
                            
                        }

                        // Builds a comma-separated list of new names. For principals root, alice
                        // and bob where root already exists, msg becomes "alice, bob" and count
                        // ends at 2.
                        if(count == 0){
                            msg.append(accName);
                        }
                        else{
                            msg.append(", ");
                            msg.append(accName);
                        }

                        count++;
                    }

                }

                    responsehash.put("STATUS", "SUCCESS");
                    // With no new accounts, STATUS is overwritten and the "no new accounts" text
                    // takes the place of the empty name list in the success message.
                    if(count == 0){
                        responsehash.put("STATUS", "ACCOUNTS_ALREADY_EXISTS");
                        msg.append(I18NUserUtil.getMsg("java.discoveryutils.No_new_accounts_found"));
                    }
                    responsehash.put("SUCCESSMESSAGE", DiscoveryUtils.getSuccessMessage(resourceName, osType, msg.toString()));
                    
                    if (isPasswdReset) {
                        if (successAccounts != null && successAccounts.size() > 0) {
                            responsehash.put("RESETSUCCESS", DiscoveryUtils.constructResetStatus(successAccounts, true));
                        }
                        if (failedAccounts != null && failedAccounts.size() > 0) {
                            responsehash.put("RESETFAILED", DiscoveryUtils.constructResetStatus(failedAccounts, false));
                        }
                    }
                        
                return responsehash;
            }
            catch(InvalidLogin loginEx){
            
                errorMessage = I18NUserUtil.getMsg("java.RemotePasswordSync.Exception_Occured_while_fetching_users");
                loginEx.printStackTrace();
                result = loginEx.getMessage();
            }
            catch(Exception ex){
                errorMessage = I18NUserUtil.getMsg("java.RemotePasswordSync.Exception_Occured_while_fetching_users");
                ex.printStackTrace();
                result = ex.getMessage();
            }
            
        }
        else{  
        
            try {

                // Non-api hosts are enumerated through the generic routine. Only a SUCCESS status
                // has its SUCCESSMESSAGE, the raw user list, handed on for adding accounts and
                // optional resets. Any other result is returned as it came back.
                responsehash = RemotePasswordSync.enumerateUsers(resourceId);
                if (responsehash != null && !responsehash.isEmpty() && responsehash.get("STATUS").equals("SUCCESS")) {
                    result = (String) responsehash.get("SUCCESSMESSAGE");
                    responsehash = DiscoveryUtils.enumerateUserAccounts(new Long(resourceId), result, osType, loginUser, ipAddress, isPasswdReset);
                }
                return responsehash;

            } catch (Exception ex) {
                errorMessage = I18NUserUtil.getMsg("java.RemotePasswordSync.Exception_Occured_while_fetching_users");
                ex.printStackTrace();
            }
        }
        // Reached only after an exception on either route. The entries go into whatever table
        // responsehash holds at that point.
        responsehash.put("STATUS", "FAILURE");
        responsehash.put("ERRORTEXT", errorMessage);
        responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, errorMessage));
        return responsehash;
    }
    
    @Override
    public boolean verifyRemotePassword(Properties props) throws Exception {
        
        boolean isPasswordSync = false;

        try {
        
                Long resourceId = (Long)props.get("RESOURCEID");
                Long accountId = (Long)props.get("ACCOUNTID");
                String account = (String)props.get("ACCOUNTNAME");
                String password = (String) props.get("OLDPASSWORD");
                
                // verifyInstanceId is optional in props and passed as null when absent.
                Long verifyInstanceId = props.containsKey("verifyInstanceId") ? (Long) props.get("verifyInstanceId") : null;
                // isConn is false, so an api-route failure counts as out of sync instead of
                // reachable.
                isPasswordSync = isAccountSync(props, resourceId, accountId, account, password, false, verifyInstanceId);
                
        } catch (Exception ex) {
                // Exceptions, including missing or wrongly typed props, are logged and reported as
                // not in sync.
                log.log(Level.SEVERE, "Error during password verification : {0}", ex.getMessage());
        }
    
        return isPasswordSync;
    }

    @Override
    public Pattern getDbNamePattern() {
        // No database name pattern is supplied for ESXi resources, so this always returns null.
        return null;
    }
  
}
