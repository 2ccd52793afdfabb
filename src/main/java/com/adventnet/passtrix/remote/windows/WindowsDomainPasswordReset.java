/*
 * Resets and verifies Windows domain account passwords. WindowsDomainRemoteUtils builds the JSON
 * payloads. Each job then either runs locally through WindowsDomainResetUtils or, for
 * gateway-mapped resources, is dispatched to an app gateway. After a successful local reset,
 * ServiceAccountReset updates services running under the account, using sync credentials taken
 * from the resource's Windows domain properties. isDeviceAvailable and verifyRemotePassword log
 * any exception and report false.
 */
package com.adventnet.passtrix.remote.windows;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AgentPasswordResetHandler;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.api.RemotePasswordReset;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.AGTaskDispatcher;
import com.adventnet.passtrix.appgateway.task.AppGatewayJobType;
import com.adventnet.passtrix.remote.windowsdomain.WindowsDomainResetUtils;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.passtrix.utils.ServiceAccountReset;
import com.adventnet.persistence.DataObject;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class WindowsDomainPasswordReset implements RemotePasswordReset {
    private static Logger log = Logger.getLogger(WindowsDomainPasswordReset.class.getName());

    @Override
    public boolean isDeviceAvailable(Properties props) throws Exception {
        // Stays false when building the verify details or the availability check throws.
        boolean isAvailable = false;
        try{
            JSONObject verifyJson = WindowsDomainRemoteUtils.windowsDomainVerifyDetails(props);
            isAvailable = WindowsDomainResetUtils.isDeviceAvailable(verifyJson);
        }catch(Exception ex){
            log.log(Level.SEVERE, "Exception in isDeviceAvailable : {0}", ex.getMessage());
        }
        return isAvailable;
    }
    
    @Override
    public boolean changeRemotePassword(Properties prop) throws Exception {
        boolean isResetDone = false;
        Long resourceId = (Long) prop.get("RESOURCEID");
        // Unboxed into a primitive, so a missing ACCOUNTID throws a NullPointerException here.
        long accountId = (Long) prop.get("ACCOUNTID");
        String dnsName = (String) prop.get("DNSNAME");
        String account = (String) prop.get("ACCOUNTNAME");
        String newPassword = (String) prop.get("NEWPASSWORD");
        String hostName = (String) prop.get("RESOURCENAME");
        String notes = (String) prop.get("NOTES");
        String loginName = (String) prop.get("LOGINNAME");
        String ipAddress = (String) prop.get("IPADDRESS");
        PasswordRotationDetails pwdDetails = (PasswordRotationDetails) prop.get("PWDDETAILS");
        HashMap winProps = PersistenceHandler.getWindowsDomainProperties(resourceId);
        String domainName = PersistenceHandler.getResourceDomain( resourceId);
        // The sync account id is stored as a string and defaults to the account being reset. For
        // example, with accountId 42, a stored "17" gives 17 and a missing key gives 42. A
        // non-numeric value throws NumberFormatException.
        long resetSyncAccId = new Long((String)winProps.getOrDefault("ACCOUNTID", String.valueOf(accountId)));
        log.log(Level.FINEST, "Windows Domain Properties : UserName - {0}, Password - ****, Authentication - {1}", new Object[]{winProps.get("USERNAME"), winProps.get("MSSQL_CONNECTION")});
        String userName = (String)winProps.get("USERNAME");
        String userPass = (String)winProps.get("USERPASSWORD");
        // Domain sync applies only when the stored account type is "windowsdomain".
        boolean isDomainSync = "windowsdomain".equals(winProps.get("ACCOUNTTYPE"));
        
        Column col = new Column("Ptrx_ResourceSync", "RESOURCEID");
        Criteria crit = new Criteria(col, resourceId, 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", crit);

        // A resource without a sync row is not reset; the row is not read further.
        if (!dataObj.containsTable("Ptrx_ResourceSync")) {
            return false;
        }
        
        // syncDetails[1] is taken as the resource id whose domain is used; either branch of the
        // ternary leaves domainName equal to that resource's domain.
        if(isDomainSync){ 
            Long[] syncDetails = ResourceUtils.isWinPasswordSyncConfigured(resourceId, true);
            String syncDomainName = PersistenceHandler.getResourceDomain(syncDetails[1]);
            domainName = domainName.equals(syncDomainName) ? domainName : syncDomainName;
        }
        
        // Passed to ServiceAccountReset as an empty string.
        String accountPrincipalName="";
        JSONObject resetData = WindowsDomainRemoteUtils.windowsDomainResetDetails(prop);
        // One-way agent resources always take the local path, even when gateway-mapped. Mapped
        // resources without a one-way agent return true right after dispatch, before any reset
        // result exists, and skip the service-account update.
        boolean agentType = AgentPasswordResetHandler.getIsOneWayAgent(dnsName, resourceId);
        if(!agentType && AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)){
            AGTaskDispatcher.getInstance().dispatchJobToAppGateway(resetData, prop, "WindowsDomainPasswordReset", AppGatewayJobType.CHANGE_PASSWORD);
            return true;
        }
        
        JSONObject resetResult = WindowsDomainResetUtils.changeRemotePasswordWindowsDomain(resetData);
        isResetDone = resetResult.getBoolean("isResetDone");
        // Down-level logon form; for example, domain "CORP" and user "admin" give CORP\admin.
        String dnPrincipalName = domainName+"\\"+userName;
        if (isResetDone) {
            // When the reset account is the sync account, its stored password is now out of date,
            // so the new password is used for the service-account update.
            userPass=accountId==resetSyncAccId?newPassword:userPass;
            log.log(Level.FINEST, "Calling change service accounts password reset ...");
            ServiceAccountReset.changeServiceAccounts(hostName, account, accountPrincipalName, newPassword, notes, loginName, ipAddress, userName, userPass, dnPrincipalName,pwdDetails);
        }
        // Exceptions from the reset or the service-account update are not caught here and reach
        // the caller.
        return isResetDone;
    }

    @Override
    public boolean verifyRemotePassword(Properties props) throws Exception {
        boolean isPasswordSync = false;
        try{
            Long rId = (Long)props.get("RESOURCEID");
            JSONObject verifyJson = WindowsDomainRemoteUtils.windowsDomainVerifyDetails(props);
            // Gateway-mapped resources return true once the verify job is dispatched.
            if(AppGatewayMappingUtils.isResourceMappedwithGateway(rId))
            {
                AGTaskDispatcher.getInstance().dispatchJobToAppGateway(verifyJson, props, "WindowsDomainPasswordVerify" ,AppGatewayJobType.VERIFY );
                return true;
            }
            JSONObject verifyResult = WindowsDomainResetUtils.verifyIsSync(verifyJson);
            // optBoolean gives false when the result has no isPasswordSync key.
            isPasswordSync = verifyResult.optBoolean("isPasswordSync");
        }catch(Exception ex){
            log.log(Level.SEVERE, "Error during password verification : {0}", ex.getMessage());
        }
        return isPasswordSync;
    }

    @Override
    public String getErrorMessage() throws Exception {
        // Always returns the same fixed text, whatever caused the failure.
        return "FAILED";
    }

    @Override
    public Pattern getDbNamePattern() {
        return null;
    }

    
   
}
