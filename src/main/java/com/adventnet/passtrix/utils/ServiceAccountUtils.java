/*
 * Discovers which Windows services and application pools on member servers run under a domain
 * account, stores those links in mapping tables, and builds display text from them. The two
 * fetchAndUpdate methods walk the account's resource set. For each resource they take sync
 * credentials from the member resource, or else from the domain controller, and either queue an
 * app gateway job or fetch directly and parse the tagged output. They then replace the account's
 * mapping rows for that resource and stamp a fetched time. Other methods read per-account flags
 * from Ptrx_Account, record application pool reset outcomes with an audit entry, queue remote
 * reset tasks, and join stored rows into "<br>"-separated messages. All state lives in tables
 * reached through PersistenceHandler; the class itself holds only a logger.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PMPConstants;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProcessUtil;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.AGTaskDispatcher;
import com.adventnet.passtrix.client.action.FetchIISWebsite;
import com.adventnet.passtrix.remote.windowsdomain.WindowsDomainDiscoveryUtils;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.asset.util.WorkStationDiscoverUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class ServiceAccountUtils {

    private static Logger log = Logger.getLogger(ServiceAccountUtils.class.getName());

    /**
     *
     * @param userName
     * @param ipAddress
     * @param resourceName
     * @param resultStr
     * @param domainController
     * @param domainName
     * @throws Exception
     */
    public static void addServiceAccountMapping(String userName, String ipAddress, String resourceName, String resultStr, String domainController, String domainName) throws Exception {
        // The account rows looked up below are keyed by the domain controller resource found from
        // domainName, not by the domainController argument.
        Long resId = PersistenceHandler.getResourceId(resourceName, null);
        Long dcId = ActiveDirectoryUtil.isDomainControllerResourceExists(domainName);

        // Every service mapping for this resource is deleted, for all accounts, so the parsed
        // result fully replaces it. If the parse yields no entries, the resource is left with no
        // mappings and nothing else is written.
        Criteria cr = new Criteria(new Column("Ptrx_ServiceAccountMapping", "RESOURCEID"), resId, QueryConstants.EQUAL);
        PersistenceHandler.delete(cr);

        DataObject dObj = PersistenceHandler.getNewDO();

        // Keys are service names and values are bare, lowercased account names, e.g. a line
        // "SERVICE_NAME:Spooler##___##SERVICE_ACCOUNT_NAME:CORP\Svc" gives Spooler -> svc.
        HashMap<String, String> serAccMap = getServiceAccountMap(resultStr, domainName);
        if (serAccMap != null && !serAccMap.isEmpty()) {
            // The resource group is created and the resource shared into it only when at least one
            // service was found.
            Long resGrpId = ADUserGroupsSync.addSerAccResourceGroup(domainName, userName, ipAddress);
            String[] resourceIds = {Long.toString(resId.longValue())};
            long userId = PersistenceHandler.getUserId(userName);
            UserSharingUtil.associateResourceToGroup(resourceIds, resGrpId, userId, ipAddress);
            for (Map.Entry<String, String> entry : serAccMap.entrySet()) {
                String serName = entry.getKey();
                String serAccountName = entry.getValue();
                // Looked up with the lowercased name from the parse, under the domain controller
                // resource.
                Long accId = PersistenceHandler.getAccountId(dcId, serAccountName);
                Row row = new Row("Ptrx_ServiceAccountMapping");
                row.set("ACCOUNTID", accId);
                row.set("RESOURCEID", resId);
                row.set("SERVICENAME", serName);
                dObj.addRow(row);
                // Read once per entry. Only a value that Boolean.parseBoolean reads as true, such
                // as "true" in any case, turns off the account-to-group link; a missing property
                // defaults to "false", so linking happens.
                boolean stopAccGrpMap = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("stop.accnt.group.map", "false"));
                if (!stopAccGrpMap) {
                    updateAccountResGroupTable(accId, resGrpId);
                }
                // Each account's fetched time is written in its own update, before the mapping
                // rows are persisted below. If a later step throws, the earlier delete and these
                // timestamps stay while no mappings are added.
                updateServiceFetchedTime(accId);
            }
            // All mapping rows collected in the loop are written in one update.
            PersistenceHandler.update(dObj);
        }
    }

    /**
     *
     * @param userName
     * @param resourceName
     * @param accountName
     * @param serviceList
     * @param domainController
     * @param domainName
     * @throws Exception
     */
    public static void updateServiceAccountMapping(String userName, String resourceName, String accountName, ArrayList<String> serviceList, String domainController, String domainName) throws Exception{
        // Replaces the mappings of one account on one resource. Unlike addServiceAccountMapping,
        // the owning resource is found by the domainController name, and rows for other accounts
        // on the resource are untouched.
        DataObject dObj = PersistenceHandler.getNewDO();
        Long resId = PersistenceHandler.getResourceId(resourceName, null);
        Long dcId = PersistenceHandler.getResourceId(domainController, null);
        Long accId = PersistenceHandler.getAccountId(dcId, accountName);
        Criteria cr = new Criteria(new Column("Ptrx_ServiceAccountMapping", "ACCOUNTID"), accId, QueryConstants.EQUAL);
        cr = cr.and(new Criteria(new Column("Ptrx_ServiceAccountMapping", "RESOURCEID"), resId, QueryConstants.EQUAL));
        PersistenceHandler.delete(cr);
        // A null or empty list leaves the account with no mappings on this resource, which is how
        // a server that no longer runs any of its services gets cleared.
        if (serviceList != null && !serviceList.isEmpty()) {
            for (String serName : serviceList) {
                Row row = new Row("Ptrx_ServiceAccountMapping");
                row.set("ACCOUNTID", accId);
                row.set("RESOURCEID", resId);
                row.set("SERVICENAME", serName);
                dObj.addRow(row);
            }
            PersistenceHandler.update(dObj);
        }
        // Stamped even when no services were found, so the fetched time records the attempt rather
        // than a non-empty result.
        updateServiceFetchedTime(accId);
    }

    /**
     *
     * @param resultStr
     * @param domainName
     * @return serAccMap
     */
    public static HashMap<String,String> getServiceAccountMap(String resultStr, String domainName) {

        // Only lines containing SERVICE_NAME are read. Each must hold a name part and an account
        // part joined by "##___##", with the text after "SERVICE_NAME:" and after
        // "SERVICE_ACCOUNT_NAME:" used as key and value. A repeated service name keeps the value
        // from its last line.
        HashMap<String, String> serAccMap = new HashMap<>();
        if (resultStr != null && resultStr.indexOf("SERVICE_NAME") != -1) {
            String[] accNames = resultStr.split("\n");
            if (accNames == null) {
                return serAccMap;
            }
            int len = accNames.length;

            for (int i = 0; i < len; i++) {
                String accName = accNames[i];
                if (accName != null && accName.indexOf("SERVICE_NAME") != -1) {
                    String[] accParts = accName.split("##___##");
                    String acc [];
                    if (accParts != null) {
                        String[] serName = accParts[0].split("SERVICE_NAME:");
                        String[] serAcc = accParts[1].split("SERVICE_ACCOUNT_NAME:");
                        // The account value is lowercased before any splitting, so stored names
                        // are lowercase while service names keep their case.
                        String lowerSerAcc = serAcc[1].toLowerCase();
                        if(lowerSerAcc.contains("@")){
                            if(lowerSerAcc.contains("@"+domainName.toLowerCase())){
                                 acc = lowerSerAcc.split("@"+domainName.toLowerCase());
                            }else {
                                acc = lowerSerAcc.split("@");
                            }
                            serAccMap.put(serName[1], acc[0]);
                        }else{
                            acc = lowerSerAcc.split("\\\\");
                            serAccMap.put(serName[1], acc[1]);
                        }
                    }
                }
            }
        }
        return serAccMap;
    }

    /**
     * Method to update the service list fetched time for the service account.
     * @param accId
     * @throws Exception
     */
    public static void updateServiceFetchedTime(Long accId) throws Exception {
            // Upserts the single attributes row of the account. The first existing row gets the
            // new time; if there is none, a row is created. The time comes from this server's
            // clock.
            Long currentTime = System.currentTimeMillis();
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ServiceAccountAttributes", new Criteria(new Column("Ptrx_ServiceAccountAttributes", "ACCOUNTID"), accId, QueryConstants.EQUAL));
            if (dataObj.containsTable("Ptrx_ServiceAccountAttributes")) {
                 Row row = dataObj.getFirstRow("Ptrx_ServiceAccountAttributes");
                 row.set("SERVICEFETCHEDTIME", new Timestamp(currentTime));
                 dataObj.updateRow(row);
            } else {
                 Row row = new Row("Ptrx_ServiceAccountAttributes");
                 row.set("ACCOUNTID", accId);
                 row.set("SERVICEFETCHEDTIME", new Timestamp(currentTime));
                 dataObj.addRow(row);
            }
            PersistenceHandler.update(dataObj);
    }

    /**
     * Method to get the time of the service account fetched from the servers.
     * @param accountId
     * @return
     * @throws Exception
     */
    public static String getServiceFetchedTime(Long accountId) throws Exception {
        // Returns null when the account has no attributes row. Otherwise it returns Date.toString
        // of the stored time, which uses the JVM's default time zone. Rows written by
        // updateServiceFetchedTime always carry a time.
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ServiceAccountAttributes", "ACCOUNTID", accountId);
        String time = null;
        if (dataObj.containsTable("Ptrx_ServiceAccountAttributes")) {
            Row row = dataObj.getFirstRow("Ptrx_ServiceAccountAttributes");
            Timestamp st = (Timestamp) row.get("SERVICEFETCHEDTIME");
            Date date = new Date(st.getTime());
            time = date.toString();
        }
        return time;
    }
    
    /**
     * Refreshes the service mappings of a domain controller account on each resource in its
     * resource set.
     */
    public static void fetchAndUpdateServiceAccount(Long wdAccountId, String userName, String dcResName, String domainName, String syncType) throws Exception {
        
        String accountName = PMPUtils.getAccountName(wdAccountId);
        Long passwdId = PersistenceHandler.getPasswordId(wdAccountId);
        // The account's own password is handed to getServiceListForResource for the remote query.
        String password = PersistenceHandler.getPassword(passwdId);
        
        HashSet resourceList = ServiceAccountReset.getResourceSet(wdAccountId);
        
        // With no resources, only the fetched time is stamped, on the account found by name under
        // the domain controller resource, and no mappings change.
        if(resourceList.isEmpty()) {
            Long resId = PersistenceHandler.getResourceId(dcResName, null);
            Long accId = PersistenceHandler.getAccountId(resId, accountName);
            updateServiceFetchedTime(accId);
            return;
        }
                
        // An exception for one resource propagates and stops the loop, so later resources are not
        // refreshed on that run.
        for (Iterator iterator = resourceList.iterator(); iterator.hasNext();) {
            Long resourceId = (Long) iterator.next();
            String resourceName = PersistenceHandler.getResourceName(resourceId);
            
            boolean mappedWithAppGateway = AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId);
            JSONObject inputData = new JSONObject();
            inputData.put("userName", userName);
            inputData.put("resourceName", resourceName);
            inputData.put("accountName", accountName);
            inputData.put("dcResName", dcResName);
            inputData.put("domainName", domainName);
            // inputData carries the names needed to match the result later;
            // getServiceListForResource adds the connection details to it.
            ArrayList<String> serviceList = getServiceListForResource(wdAccountId, resourceId, accountName, password,mappedWithAppGateway,inputData);
            // For gateway-mapped resources the list is always empty, because the work was only
            // queued, so existing mappings are left as they are instead of being cleared.
            if( ! mappedWithAppGateway){
                updateServiceAccountMapping(userName, resourceName, accountName, serviceList, dcResName, domainName);
            }
        }
        
    }
    
    public static ArrayList<String> getServiceListForResource(Long dcAccountId, Long memberResId, String accountName, String password, boolean mappedWithAppGateway,JSONObject inputData) throws Exception {
        
        // Resolves the domain controller behind dcAccountId, picks sync credentials, and either
        // queues a gateway job or fetches the service list directly. It returns an empty list
        // whenever no fetch result is parsed here.
        ArrayList<String> serviceList = new ArrayList<>();
        String memberResDns = PersistenceHandler.getDNSName(memberResId);
        WorkStationDiscoverUtil util = WorkStationDiscoverUtil.getInstance();
        Long dcResId = PMPNotificationUtils.getResourceId(dcAccountId);
        String domainName = PersistenceHandler.getResourceDomain(dcResId);
        HashMap dcWinProps = PersistenceHandler.getWindowsDomainProperties(dcResId);
        boolean isSSL = false;
        String dcDnsName = PersistenceHandler.getDNSName(dcResId);
        ArrayList<String> propList = new ArrayList<>();
        propList.add("adsPath");
        propList.add("userPrincipalName");
        // Directory lookup uses the domain controller's own sync credentials and requests adsPath
        // and userPrincipalName, without SSL because isSSL is fixed false. With no controller
        // credentials the lookup is skipped.
        Properties userInfo = dcWinProps.isEmpty() ? null : util.getDomainUserInfo(dcDnsName,dcDnsName, accountName, (String) dcWinProps.get("USERNAME"), (String) dcWinProps.get("USERPASSWORD"), propList, isSSL);
        log.log(Level.FINEST, "User properties : {0}", userInfo);
        String rupn = userInfo != null ? userInfo.getProperty("userPrincipalName") : null;
        rupn = (rupn == null) ? (accountName + "@" + domainName) : rupn;
        HashMap memberWinProps = PersistenceHandler.getWindowsDomainProperties(memberResId); //To get the member sync win props

        // Neither the member nor the controller has sync credentials, so nothing can be queried
        // and nothing is queued.
        if(memberWinProps.isEmpty() && dcWinProps.isEmpty()) {
            return serviceList;
        }
        // Member credentials win when present. Otherwise the controller's credentials are used
        // with the domain name as the login prefix.
        boolean isMemberSync = !memberWinProps.isEmpty();
        memberWinProps = isMemberSync ? memberWinProps : dcWinProps; //No i18n
        Long resetResId = isMemberSync ? memberResId : dcResId;
        String resetPrefix = isMemberSync ? memberResDns : domainName; //No i18n
        String userName = (String) memberWinProps.get("USERNAME"); //No i18n
        String userPass = (String) memberWinProps.get("USERPASSWORD"); //No i18n

        boolean isDomainSync = "windowsdomain".equals(memberWinProps.get("ACCOUNTTYPE")); //No i18n
        // For domain-type credentials the prefix becomes the domain of the resource at index 1 of
        // the sync details, if it differs from the current prefix.
        if(isDomainSync){
            Long[] syncDetails = ResourceUtils.isWinPasswordSyncConfigured(resetResId, true);
            String tempDomainName = PersistenceHandler.getResourceDomain(syncDetails[1]);
            resetPrefix = resetPrefix.equals(tempDomainName)?resetPrefix:tempDomainName;
        }
        // The Java literal puts two backslash characters between the lowercased domain and the
        // account, e.g. corp\\svc, whereas upn below has one, e.g. CORP\admin.
        String localUser = domainName.toLowerCase()+"\\\\"+accountName; //No i18n
        String upn = resetPrefix+"\\"+userName;// NO I18N
        String fileName = "listservices.vbs";//No I18N
        int timeout = PMPUtils.getScriptTimeOut();
        // The escaped form of the sync password is the one placed in inputData and used for the
        // fetch.
        userPass = ServiceAccountReset.escapeSpecialChar(userPass);
        String filePath = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "scripts" + File.separator + fileName;//No i18n
        String command = "cscript //NoLogo //T:" + timeout + " \"" + filePath + "\" " + memberResDns + " " + upn + " \"" + userPass + "\" " + rupn + " \"" + password + "\" " + localUser + " " + "true" + " " + "false";//No I18N
        // Same argument layout as the command above, with both password arguments masked so the
        // logged line shows no password text.
        String cmdWoPwd = "cscript //NoLogo //T:" + timeout + " \"" + filePath + "\" " + memberResDns + " " + upn + " \"*****\" " + rupn + " \"******\" " + localUser + " " + "true" + " " + "false"; //No I18N
        log.log(Level.FINEST, "Going to execute the below command to fetch the services from the server {0} ", memberResDns);
        log.log(Level.FINEST, "{0}", cmdWoPwd);
        String result = "";
        inputData.put("memberResDns",memberResDns);
        inputData.put("userPrefixName",upn);
        inputData.put("userPassword",userPass);
        inputData.put("userPrincipalName",rupn);
        inputData.put("dcDnsName",dcDnsName);
        inputData.put("localUser",localUser);
        inputData.put("resourceId",memberResId);
        // Gateway-mapped resources get the job queued with all of inputData, and the method
        // returns at once; the result is not awaited here.
        if(mappedWithAppGateway){
            AGTaskDispatcher.getInstance().dispatchDiscoveryJobToAppGateway(null, inputData, "ServiceAccountDiscovery");
            return serviceList;
        }
        try {
            // When the constant is empty no fetch is made and result stays empty, so the caller
            // clears this account's mappings on the resource.
            if (!"".equals(PMPConstants.dotNetVersion)) {
                JSONObject resultData = WindowsDomainDiscoveryUtils.fetchServiceAccounts(inputData);
                result = resultData.getString("result");
            }
            log.log(Level.INFO, "Calling listServices function in CppCsharpConnect.dll ");
        } catch (Exception ex) {
            log.log(Level.INFO, "Exception occured in listServices dll {0}", ex.getMessage());
            throw ex;
        } catch (Error er) {
            log.log(Level.INFO, "Error occured in listServices dll {0}", er.getMessage());
        }
        log.log(Level.FINEST, "Result of the executed command as below");
        log.log(Level.FINEST, "{0}", result);
        // Results are split on "\n" only. An empty result (for example when no fetch was
        // attempted) yields an empty list, and for a resource not on a gateway the caller then
        // deletes that account's mappings for the resource and adds none.
        String[] resultArray = result.split("\n");
        // Each line keeps its text after the first "SERVICE_NAME:" marker, untrimmed and in order,
        // with duplicates kept. If lines end in CRLF, the carriage return stays on the name
        // because only LF splits.
        if (result.contains("SERVICE_NAME")) {
            for (String service : resultArray) {
                String[] serviceParts = service.split("SERVICE_NAME:");
                if (serviceParts.length > 1) {
                    serviceList.add(serviceParts[1]);
                }
            }
        }
        log.log(Level.FINEST, "List of services got from the result : {0}", serviceList);
        return serviceList;
    }

     /**
      * True when at least one service mapping row exists for the account. A lookup failure is
      * logged at FINEST and reported as false.
      */
     public static boolean isServiceAccount(Long accId) {
            boolean toRet = false;
            try {
                DataObject dObj = PersistenceHandler.getObjects("Ptrx_ServiceAccountMapping", new Criteria(new Column("Ptrx_ServiceAccountMapping", "ACCOUNTID"), accId, QueryConstants.EQUAL));
                if (dObj.containsTable("Ptrx_ServiceAccountMapping")) {
                    toRet = true;
                }
            } catch (Exception e) {
                log.log(Level.FINEST, "Exception Occured isServiceAccount ", e);
            }
            return toRet;
    }

    /**
     * Same existence check against the local service account details table, but failures are
     * logged at SEVERE.
     */
    public static boolean isLocalServiceAccount(Long accId) {
        boolean toRet = false;
        try {
            DataObject dObj = PersistenceHandler.getObjects("Ptrx_LocalServiceAccountDetails", new Criteria(new Column("Ptrx_LocalServiceAccountDetails", "ACCOUNTID"), accId, QueryConstants.EQUAL));
            if (dObj.containsTable("Ptrx_LocalServiceAccountDetails")) {
                toRet = true;
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "Exception Occurred isLocalServiceAccount ", e);
        }
        return toRet;
    }
    
    
    
    /**
     * Inserts the account-to-group link only when that exact pair is absent, so repeated discovery
     * runs never add duplicates.
     */
    public static void updateAccountResGroupTable(Long accountId, Long resGrpId) throws Exception {
        Criteria cr = new Criteria(new Column("Ptrx_AccountResGroup", "ACCOUNTID"), accountId, QueryConstants.EQUAL);
            cr = cr.and(new Criteria(new Column("Ptrx_AccountResGroup", "GROUPID"), resGrpId, QueryConstants.EQUAL));
		
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccountResGroup", cr);
            if (!dataObj.containsTable("Ptrx_AccountResGroup")) {
                Row row = new Row("Ptrx_AccountResGroup");
                row.set("ACCOUNTID", accountId);
                row.set("GROUPID", resGrpId);
                dataObj.addRow(row);
                PersistenceHandler.update(dataObj);
            }
    }
    
    /**
     * method to parse the application pool names from the result string
     * @param inputStr
     * @return ArrayList<String>
     */
    public static ArrayList<String> getAppPoolList(String inputStr) {
        // Collects the non-blank lines between a line containing the start marker and a line
        // beginning with the end marker. The marker lines are not included, and the kept lines are
        // not trimmed. Lines split on LF or CRLF, and inputStr must be non-null. Example: "x /
        // START / Pool1 / (blank) / Pool2 / END / Pool3" gives [Pool1, Pool2].
        ArrayList<String> appPoolList = new ArrayList<>();
        boolean add = false;
        String[] inputArr = inputStr.split("\\r?\\n");
        for(String line : inputArr){
            if(!add && line.indexOf("__PMP__LIST__START__") != -1){
		add = true;
            }
            else if(add && line.indexOf("__PMP__LIST__END__") != 0 && !line.trim().equals("")){
                appPoolList.add(line);
            }
            else if(line.indexOf("__PMP__LIST__END__") != -1){
                add = false;
                break;
            }
        }
		return appPoolList;
    }
    
    /**
     * Same as the full overload with doneVia null.
     */
    public static void updateAppPoolResetStatus(final Long resourceId,final HashMap<String, String> result, final Long accountId,final String appPoolName,final boolean isRestartAppPool, final String loginName, final String ipaddress, final String resName) throws Exception {
        updateAppPoolResetStatus(resourceId, result, accountId, appPoolName, isRestartAppPool, loginName, ipaddress, resName, null);
    }
    /**
     * @param resourceId
     * @param result
     * @param accountId
     * @param appPoolName
     * @param isRestartAppPool
     * @param loginName
     * @param ipaddress
     * @param resName
     * @param doneVia
     */
    public static void updateAppPoolResetStatus(final Long resourceId,final HashMap<String, String> result, final Long accountId,final String appPoolName,final boolean isRestartAppPool, final String loginName, final String ipaddress, final String resName, String doneVia) throws Exception { //No i18n
        String auditMessageReason = "";
        String resourceName = PersistenceHandler.getResourceName(resourceId);
        String accountName = PMPUtils.getAccountName(accountId);
        String start = null;
        String stop = null;
        // An empty or null result writes neither an audit entry nor a status row.
        if(result == null || result.size() == 0){
            return;
        }
        // With restart enabled, success needs both START and STOP to be exactly "SUCCESS". A
        // missing key counts as failure. Without restart, start and stop stay null.
        if (isRestartAppPool) {
            start = result.get("START");
            stop = result.get("STOP");
            if ("SUCCESS".equals(start) && "SUCCESS".equals(stop)) { //No i18n
                auditMessageReason = I18NUtil.getMsg("java.ServiceAccountUtils.IISAppPool_changed_restart_success", new String[]{resourceName,appPoolName});
            } else {
                auditMessageReason = I18NUtil.getMsg("java.ServiceAccountUtils.IISAppPool_changed_restart_fail", new String[]{resourceName,appPoolName});
            }
        } else {
             auditMessageReason = I18NUtil.getMsg("java.ServiceAccountUtils.IISAppPool_changed", new String[]{resourceName,appPoolName});
        }
        // Gateway-mapped resources are audited through the gateway audit, which also records
        // doneVia. Both audits name the resource by resName, while the message text uses the name
        // looked up from resourceId.
        if (AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
            PersistenceHandler.appgatewayResourceAudit(resName, accountName, loginName, ipaddress, AuditConstants.appPoolAccountPasswordChanged, auditMessageReason, doneVia);
        } else {
            PersistenceHandler.resourceAudit(resName, accountName, loginName, ipaddress, AuditConstants.appPoolAccountPasswordChanged, auditMessageReason);
        }
        // populateAppPoolStatus only checks that both values are "SUCCESS", so the order of these
        // two arguments does not change the stored status.
        populateAppPoolStatus(resourceId, accountId, appPoolName, start, stop);
    }
    /**
     * This method update to Ptrx_AppPoolDetails table and given resourceId, applicationpool name and operation status
     * @param resourceId
     * @param accountId
     * @param appPoolName
     * @param appPoolStopped
     * @param appPoolStarted
     * @throws Exception 
     */
    public static void populateAppPoolStatus(Long resourceId, Long accountId, String appPoolName, String appPoolStopped, String appPoolStarted) throws Exception {
        // Appends a new status row on every call and never updates one, so the table keeps one row
        // per reset event. The fetched DataObject only carries the new row into the update.
        Long currentTime = System.currentTimeMillis();
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AppPoolDetails", null);
        Row row = new Row("Ptrx_AppPoolDetails");
        row.set("RESOURCEID", resourceId);
        row.set("ACCOUNTID", accountId);
        row.set("APPPOOLNAME", appPoolName);
        row.set("TIMESTAMP", new Timestamp(currentTime));
        // Both non-null means a restart was attempted, and the status says whether both steps
        // succeeded. If either is null, as on the no-restart path, the plain password-changed
        // status is stored.
        if (appPoolStopped != null && appPoolStarted != null) {
           if (appPoolStopped.equals("SUCCESS") && appPoolStarted.equals("SUCCESS")) {
               row.set("STATUS", I18NUtil.getMsg("java.ServiceAccountUtils.IISAppPool_account_password_changed_and_restart_success"));
           } 
           else {
               row.set("STATUS", I18NUtil.getMsg("java.ServiceAccountUtils.IISAppPool_account_password_changed_and_restart_failed"));
           }
        } else {
            row.set("STATUS", I18NUtil.getMsg("java.ServiceAccountReset.IISAppPool_account_password_changed"));
        }
        dataObj.addRow(row);
        PersistenceHandler.update(dataObj);
    }

    /**
     * Application pool counterpart of fetchAndUpdateServiceAccount. The fetched time is stamped
     * once at the end rather than per resource.
     */
    public static void fetchAndUpdateAppPoolAccount(Long wdAccountId, String userName, String dcResName, String domainName) throws Exception {
        
        String accountName = PMPUtils.getAccountName(wdAccountId);
        Long passwdId = PersistenceHandler.getPasswordId(wdAccountId);
        PersistenceHandler.getPassword(passwdId);
        HashSet resourceList = ServiceAccountReset.getResourceSet(wdAccountId);
        
        // With no resources, only the fetched time is stamped and the method returns.
        if(resourceList.isEmpty()) {
            Long resId = PersistenceHandler.getResourceId(dcResName, null);
            Long accId = PersistenceHandler.getAccountId(resId, accountName);
            updateAppPoolFetchedTime(accId);
            return;
        }
                
        for (Iterator iterator = resourceList.iterator(); iterator.hasNext();) {
            Long resourceId = (Long) iterator.next();
            String resourceName = PersistenceHandler.getResourceName(resourceId);
            ArrayList<String> appPoolList = getAppPoolListForResource(wdAccountId, resourceId, accountName, userName, dcResName, resourceName);
            // Only a non-empty list replaces mappings. Resources where nothing was found,
            // credentials were missing or a gateway job was queued keep their old mappings, unlike
            // the service path, which clears them.
            if(appPoolList != null && !appPoolList.isEmpty()) {
                updateAppPoolAccountMapping(userName, resourceName, accountName, appPoolList, dcResName, domainName);
            }
        }
        // Reached only if every resource finished without an exception.
        Long resId = PersistenceHandler.getResourceId(dcResName, null);
        Long accId = PersistenceHandler.getAccountId(resId, accountName);
        updateAppPoolFetchedTime(accId);
    }
    
    /**
     * Picks sync credentials like the service path, then queues a gateway job or fetches and
     * parses pool names directly. It returns an empty list when credentials are missing, when a
     * job is queued or when the output lacks the start marker.
     */
    public static ArrayList<String> getAppPoolListForResource(Long dcAccountId, Long memberResId, String accountName, String userName, String dcResName, String resourceName) throws Exception {
        ArrayList<String> appPoolList = new ArrayList<>();
        Long dcResId = PMPNotificationUtils.getResourceId(dcAccountId);
        String domainName = PersistenceHandler.getResourceDomain(dcResId);
        String memberDnsName = PersistenceHandler.getDNSName(memberResId);
        log.log(Level.FINEST, "Going to get the sync properties for the dnsname {0}", memberDnsName);
        
        HashMap winProps = PersistenceHandler.getWindowsDomainProperties(memberResId);
        boolean isMemberSync = !winProps.isEmpty();
        
        winProps = isMemberSync ? winProps : PersistenceHandler.getWindowsDomainProperties(dcResId);
        Long resetResId = isMemberSync ? memberResId : dcResId;
        String resetPrefix = isMemberSync ? memberDnsName : domainName; //No i18n
        
        String userName1 = (String) winProps.get("USERNAME"); //No i18n
        String userPass1 = (String) winProps.get("USERPASSWORD"); //No i18n
        boolean isDomainSync = "windowsdomain".equals(winProps.get("ACCOUNTTYPE")); //No i18n
        // Checked after the fallback, so this means neither the member nor the controller supplied
        // both a user name and a password.
        if (userName1 == null || userPass1 == null) {
            return appPoolList;
        }
        if (isDomainSync) {
            Long[] syncDetails = ResourceUtils.isWinPasswordSyncConfigured(resetResId, true);
            String tempDomainName = PersistenceHandler.getResourceDomain(syncDetails[1]);
            resetPrefix = resetPrefix.equals(tempDomainName) ? resetPrefix : tempDomainName;
        }
        // One backslash between prefix and user, e.g. CORP\admin.
        String iDnPrincipalName = resetPrefix + "\\" + userName1;
        // Keeps the domain name's case and uses one backslash, e.g. CORP\svc, unlike the
        // lowercased two-backslash form in the service path.
        String resetUserName = domainName + "\\" + accountName; //No i18n
        userPass1 = ServiceAccountReset.escapeSpecialChar(userPass1);
        
        
        // userName may be null here when called from getAppPoolAccountMessage. discoveryData holds
        // the escaped sync password and the ids needed to match a queued job's result.
        JSONObject discoveryData = new JSONObject();
        discoveryData.put("userPass1",userPass1);
        discoveryData.put("memberDnsName",memberDnsName);
        discoveryData.put("iDnPrincipalName",iDnPrincipalName);
        discoveryData.put("resetUserName",resetUserName);
        discoveryData.put("resourceId",memberResId);
        discoveryData.put("accountName",accountName);
        discoveryData.put("accountId",dcAccountId);
        discoveryData.put("dcResName",dcResName);
        discoveryData.put("resourceName", resourceName);
        discoveryData.put("userName", userName);
        discoveryData.put("domainName", domainName);
        
        if(AppGatewayMappingUtils.isResourceMappedwithGateway(memberResId)){
            AGTaskDispatcher.getInstance().dispatchDiscoveryJobToAppGateway(null, discoveryData, "AppPoolAccountDiscovery");
            return appPoolList;
        }
        JSONObject resultData = WindowsDomainDiscoveryUtils.fetchAppPoolAccounts(discoveryData);
        String resultStr = resultData.getString("resultStr");
        // Output without the start marker is treated as no pools rather than parsed.
        if (resultStr.contains("__PMP__LIST__START__")) {
            appPoolList = getAppPoolList(resultStr);
        }
        return appPoolList;
    }
    
    /**
     * Replaces the pool mappings of one account on one resource, the same way
     * updateServiceAccountMapping does for services, but it does not stamp a fetched time;
     * fetchAndUpdateAppPoolAccount does that.
     */
    public static void updateAppPoolAccountMapping(String userName, String resourceName, String accountName, ArrayList<String> appPoolList, String domainController, String domainName) throws Exception{
        DataObject dObj = PersistenceHandler.getNewDO();
        Long resId = PersistenceHandler.getResourceId(resourceName, null);
        Long dcId = PersistenceHandler.getResourceId(domainController, null);
        Long accId = PersistenceHandler.getAccountId(dcId, accountName);
        Criteria cr = new Criteria(new Column("Ptrx_AppPoolAccountMapping", "ACCOUNTID"), accId, QueryConstants.EQUAL);
        cr = cr.and(new Criteria(new Column("Ptrx_AppPoolAccountMapping", "RESOURCEID"), resId, QueryConstants.EQUAL));
        PersistenceHandler.delete(cr);
        if (appPoolList != null && !appPoolList.isEmpty()) {
            for (String serName : appPoolList) {
                Row row = new Row("Ptrx_AppPoolAccountMapping");
                row.set("ACCOUNTID", accId);
                row.set("RESOURCEID", resId);
                row.set("APPPOOLNAME", serName);
                dObj.addRow(row);
            }
            PersistenceHandler.update(dObj);
        }
    }
    
    /**
     * Reads the stored pool names for one resource and account pair without contacting the server.
     * getAppPoolAccountMessage uses it for gateway-mapped resources, where live discovery only
     * queues a job.
     */
    public static ArrayList getAppPoolDetails(Long resourceId, Long accountId) throws DataAccessException {
        ArrayList serviceList=new ArrayList();
        SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_AppPoolAccountMapping"));
        selectQuery.addSelectColumn(Column.getColumn("Ptrx_AppPoolAccountMapping", "*"));
        Criteria criteria1 = new Criteria(Column.getColumn("Ptrx_AppPoolAccountMapping", "RESOURCEID"), resourceId, QueryConstants.EQUAL);
        Criteria criteria2 = new Criteria(Column.getColumn("Ptrx_AppPoolAccountMapping", "ACCOUNTID"), accountId, QueryConstants.EQUAL);
        selectQuery.setCriteria(criteria1.and(criteria2));
        DataObject dataObject = PersistenceHandler.persistence.get(selectQuery);
        if (dataObject.containsTable("Ptrx_AppPoolAccountMapping")) {                		
            Iterator iterator = dataObject.getRows("Ptrx_AppPoolAccountMapping");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                serviceList.add(row.get("APPPOOLNAME"));
            }
        }
        return serviceList;
    }
    
    /**
     * Method to update the application pool list fetched time for the application pool service account.
     * @param accId
     * @throws Exception
     */
    public static void updateAppPoolFetchedTime(Long accId) throws Exception {
            // Upserts the account's pool fetched time exactly as updateServiceFetchedTime does for
            // services.
            Long currentTime = System.currentTimeMillis();
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AppPoolAccountAttributes", new Criteria(new Column("Ptrx_AppPoolAccountAttributes", "ACCOUNTID"), accId, QueryConstants.EQUAL));
            if (dataObj.containsTable("Ptrx_AppPoolAccountAttributes")) {
                 Row row = dataObj.getFirstRow("Ptrx_AppPoolAccountAttributes");
                 row.set("APPPOOLFETCHEDTIME", new Timestamp(currentTime));
                 dataObj.updateRow(row);
            } else {
                 Row row = new Row("Ptrx_AppPoolAccountAttributes");
                 row.set("ACCOUNTID", accId);
                 row.set("APPPOOLFETCHEDTIME", new Timestamp(currentTime));
                 dataObj.addRow(row);
            }
            PersistenceHandler.update(dataObj);
        }

    /**
     * Method to get the time of the application pool account list fetched from the servers.
     * @param accountId
     * @return
     * @throws Exception
     */
    public static String getAppPoolFetchedTime(Long accountId) throws Exception {
        // Null when no attributes row exists; otherwise Date.toString in the JVM default time
        // zone.
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AppPoolAccountAttributes", "ACCOUNTID", accountId);
        String time = null;
        if (dataObj.containsTable("Ptrx_AppPoolAccountAttributes")) {
            Row row = dataObj.getFirstRow("Ptrx_AppPoolAccountAttributes");
            Timestamp st = (Timestamp) row.get("APPPOOLFETCHEDTIME");
            Date date = new Date(st.getTime());
            time = date.toString();
        }
        return time;
    }
    
    /**
     * Method to check whether the account is IIS application pool account.
     * @param accId
     * @return boolean
     */
    public static boolean isAppPoolAccount(Long accId) {
        // True when any pool mapping row exists for the account; lookup failures are logged and
        // give false.
        boolean toRet = false;
        try {
            DataObject dObj = PersistenceHandler.getObjects("Ptrx_AppPoolAccountMapping", new Criteria(new Column("Ptrx_AppPoolAccountMapping", "ACCOUNTID"), accId, QueryConstants.EQUAL));
            if (dObj.containsTable("Ptrx_AppPoolAccountMapping")) {
                toRet = true;
            }
        } 
        catch (Exception e) {
            log.log(Level.FINEST, "Exception Occured isAppPoolAccount ", e);
        }
        return toRet;
    }

    /**
     *Method to check whether the account is IisWebsite Account.
     * @param accId
     * @return boolean
     */
    public static boolean isIISWebsiteAccount(Long accId) {
        // True when any stored website row exists for the account; lookup failures are logged and
        // give false.
        boolean toRet = false;
        try {
            DataObject dObj = PersistenceHandler.getObjects("Ptrx_IISWebsite", new Criteria(new Column("Ptrx_IISWebsite", "ACCOUNTID"), accId, QueryConstants.EQUAL));
            if (dObj.containsTable("Ptrx_IISWebsite")) {
                toRet = true;
            }
        } catch (Exception e) {
            log.log(Level.FINEST, "Exception Occured isIISWebsiteAccount ", e);
        }
        return toRet;
    }
    
    /**
     * method to fetch the associated applicationpool description.
     * @param accountId
     * @return message
     * @throws Exception
     */
    public static String getAssociatedAppPoolAccountMessage(Long accountId) throws Exception {
    	// Builds one "resource\pool<br>" entry per status row of the account.
    	// populateAppPoolStatus appends a row per reset, so a pool reset several times appears
    	// several times. The result is empty when there are no rows.
    	String message = "";
    	StringBuffer sb = new StringBuffer();
    	DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AppPoolDetails", "ACCOUNTID", accountId);

		Iterator<Row> it = dataObj.getRows("Ptrx_AppPoolDetails");
		while (it.hasNext()) {
			Row row = it.next();
			Long resourceId = (Long) row.get("RESOURCEID");
			Long rowAccountId = (Long) row.get("ACCOUNTID");
			// rowAccountId is unboxed, so this compares numeric values rather than object
			// identity.
			if (rowAccountId == accountId.longValue()) {
				String resourceName = PersistenceHandler.getResourceName(resourceId);
				String appPoolName = (String) row.get("APPPOOLNAME");
				sb.append(resourceName).append("\\").append(appPoolName);
				sb.append("<br>");
			}
		}
		message = sb.toString();
		return message;
	}
    
    /**
     * One "resource\website<br>" entry per reset status row for the pair. A row whose STATUS is
     * exactly "Failure", case-sensitive, gets a red failure note before its "<br>".
     */
    public static String getAssociatedIisWebconfAccountMessage(Long accountId, Long resourceId) throws Exception {
        String message = "";
        StringBuffer sb = new StringBuffer();
        Criteria cr = new Criteria(new Column("Ptrx_ResetIisWebconfStatus", "ACCOUNTID"), accountId, QueryConstants.EQUAL);
        cr = cr.and(new Criteria(new Column("Ptrx_ResetIisWebconfStatus", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResetIisWebconfStatus", cr);
        Iterator<Row> it = dataObj.getRows("Ptrx_ResetIisWebconfStatus");
        while (it.hasNext()) {
            Row row = it.next();
            String resourceName = PersistenceHandler.getResourceName(resourceId);
            String websiteName = (String) row.get("IISWEBSITENAME");
            String status = (String) row.get("STATUS");
            sb.append(resourceName).append("\\").append(websiteName);
            
            if ("Failure".equals(status)) {
                sb.append("-").append("<span style=\"color: rgb(255,0,0);\"><span style=\"font-family: Open Sans;\"><span style=\"font-size: 11.0px;\">Failed to update Password (See the Audit for Reasons)</span></span></span>");
            }
            sb.append("<br>");
        }
        message = sb.toString();
        return message;
    }
    
    
    /**
     * 
     * @param accountId
     * @return message
     * @throws Exception
     */
    public static String getIISWebconfigAccountMessage(Long accountId) throws Exception {
        // Runs a web.config fetch for the account first, then reads the website rows stored for
        // it.
        FetchIISWebsite.individualFetchIISWebconfig(accountId, null, null, false, null, null);
    	String message = "";
    	StringBuffer sb = new StringBuffer();
    	HashSet resourceList = ServiceAccountReset.getResourceSet(accountId);
    	
		// "None" is written when the account has no resources, but stored website rows are still
		// appended after it, so both can appear.
		if (resourceList.isEmpty()) {
			sb.append("None");
		}
    	DataObject dataObj = PersistenceHandler.getObjects("Ptrx_IISWebsite", "ACCOUNTID", accountId);
		Iterator<Row> it = dataObj.getRows("Ptrx_IISWebsite");
		while (it.hasNext()) {
			Row row = it.next();
			Long rowAccountId = (Long) row.get("ACCOUNTID");
			Long resourceId = (Long) row.get("RESOURCEID");
			String resourceName = PersistenceHandler.getResourceName(resourceId);
			if (rowAccountId == accountId.longValue()) {
				String Websitename = (String) row.get("IISWEBSITENAME");
				sb.append(resourceName).append("\\").append(Websitename);
				sb.append("<br>");
			}
		}
		message = sb.toString();
		return message;
    }

	/**
	 * Returns the RESTARTAPPPOOL flag of the account. A null id or a missing Ptrx_Account row
	 * gives false.
	 */
	public static boolean isRestartAppPoolEnabled(final Long accountId) throws Exception {
		
		boolean isRestartAppPoolEnabled = false;
		if(accountId != null){
			final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Account", "ACCOUNTID", accountId);
			if (dataObj.containsTable("Ptrx_Account")) {
				final Row row = dataObj.getFirstRow("Ptrx_Account");
				final Boolean isRestartAppPool = (Boolean) row.get("RESTARTAPPPOOL");
				// Unboxing needs the column to hold a value; a null column value would throw
				// instead of giving false. The same holds for the four methods below.
				isRestartAppPoolEnabled = isRestartAppPool;
			}
		}
		return isRestartAppPoolEnabled;
	}
        
    /**
     * Returns the RESETSERVICE flag, with false for a null id or a missing row.
     */
    public static boolean isResetServiceEnabled(final Long accountId) throws Exception {
		
		boolean isResetServiceEnabled = false;
		if(accountId != null){
			final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Account", "ACCOUNTID", accountId);
			if (dataObj.containsTable("Ptrx_Account")) {
				final Row row = dataObj.getFirstRow("Ptrx_Account");
				final Boolean isResetService = (Boolean) row.get("RESETSERVICE");
				isResetServiceEnabled = isResetService;
			}
		}
		return isResetServiceEnabled;
	}
        
        /**
         * Returns the RESETAPPPOOL flag, with false for a null id or a missing row.
         */
        public static boolean isResetAppPoolEnabled(final Long accountId) throws Exception {
		
		boolean isResetAppPoolEnabled = false;
		if(accountId != null){
			final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Account", "ACCOUNTID", accountId);
			if (dataObj.containsTable("Ptrx_Account")) {
				final Row row = dataObj.getFirstRow("Ptrx_Account");
				final Boolean isResetAppPool = (Boolean) row.get("RESETAPPPOOL");
				isResetAppPoolEnabled = isResetAppPool;
			}
		}
		return isResetAppPoolEnabled;
	}
        
        /**
         * Returns the RESETSCHTASK flag, with false for a null id or a missing row.
         */
        public static boolean isResetSchTaskEnabled(final Long accountId) throws Exception {
		
		boolean isResetSchTaskEnabled = false;
		if(accountId != null){
			final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Account", "ACCOUNTID", accountId);
			if (dataObj.containsTable("Ptrx_Account")) {
				final Row row = dataObj.getFirstRow("Ptrx_Account");
				final Boolean isResetSchTask = (Boolean) row.get("RESETSCHTASK");
				isResetSchTaskEnabled = isResetSchTask;
			}
		}
		return isResetSchTaskEnabled;
	}
        
        /**
         * Returns the RESETIISWEBCONF flag, with false for a null id or a missing row.
         */
        public static boolean isResetIisWebconfEnabled(final Long accountId) throws Exception {
		
		boolean isResetIisWebconfEnabled = false;
		if(accountId != null){
			final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Account", "ACCOUNTID", accountId);
			if (dataObj.containsTable("Ptrx_Account")) {
				final Row row = dataObj.getFirstRow("Ptrx_Account");
				final Boolean isResetIisWebconf = (Boolean) row.get("RESETIISWEBCONF");
				isResetIisWebconfEnabled = isResetIisWebconf;
			}
		}
		return isResetIisWebconfEnabled;
	}
        
        /**
         * Queues one remote reset task row per resource for the account found by name under the
         * domain controller resource named resourceName.
         */
        public static void populateRemComResetTask(HashSet<Long> resourceSet, final String resourceName, final String accountName, final String accPrincipalName, final String newPassword, final String loginName, final String ipAddress, final String userName,final String userPass, final String dnPrincipalName, PasswordRotationDetails pwdDetails,String operationType) throws Exception{
        
        DataObject dObj = null;
        Row row = null;
        Long dcResourceId = PersistenceHandler.getResourceId(resourceName, null);
        Long accId = PersistenceHandler.getAccountId(dcResourceId, accountName);
        Long userId = null;
        String mailToNotify = null;
        String usersToNotify= null;
        // The notify lists are taken from pwdDetails only when the user id and both lists are
        // present. Otherwise the user comes from loginName and both notify fields stay null.
        if(pwdDetails != null && pwdDetails.getUserId() != null && pwdDetails.getUserMailIds()!=null && pwdDetails.getUserIdsToNotify()!=null){
            userId = pwdDetails.getUserId();
            // Stored as comma-joined text, e.g. ["a@x", "b@y"] becomes "a@x,b@y";
            // getArrayListfromString splits it back.
            mailToNotify = getStringfromArrayList(pwdDetails.getUserMailIds());
            usersToNotify = getStringfromArrayList(pwdDetails.getUserIdsToNotify());
        }else{
            userId = PersistenceHandler.getUserId(loginName);
        }
        for (Long resId : resourceSet) {
            dObj = PersistenceHandler.getObjects("Ptrx_AppPoolResetTasks", new Criteria(new Column("Ptrx_AppPoolResetTasks", "RESOURCEID"), resId, QueryConstants.EQUAL));
            row = new Row("Ptrx_AppPoolResetTasks");
            row.set("USERID", userId);
            row.set("RESOURCEID", resId);
            row.set("ACCOUNTID", accId);
            row.set("LOGINNAME", loginName);
            row.set("IPADDRESS", ipAddress);
            row.set("MAILIDTONOTIFY", mailToNotify);
            row.set("USERIDTONOTIFY", usersToNotify);
            row.set("OPERATIONTYPE", operationType);
            row.set("USERPRINCIPALNAME", accPrincipalName);
            // Both branches add the row. Processing is started only when the resource had no
            // pending task rows, so a second request for a busy resource is just queued.
            if (dObj.containsTable("Ptrx_AppPoolResetTasks")) {
                dObj.addRow(row);
                PersistenceHandler.update(dObj);
            }else {
                dObj.addRow(row);
                PersistenceHandler.update(dObj);
                ProcessUtil.performRemComResetTask(resId);
            }
        }
    }
    
    /**
     * alist must be non-null. An empty collection gives "", and StringUtils.join writes null
     * elements as empty strings, e.g. [1, null, 2] becomes "1,,2".
     */
    public static String getStringfromArrayList(Collection alist){
        return StringUtils.join(alist.iterator(), ",");
    }
    
    /**
     * str must be non-null. StringTokenizer skips empty tokens and each token is trimmed, so " 3 ,
     * ,4" gives [3, 4] as Longs when convertToLong is set. A non-numeric token then throws
     * NumberFormatException.
     */
    public static ArrayList getArrayListfromString(String str, boolean convertToLong) {
       ArrayList al = new ArrayList(); 
       StringTokenizer tokenIzer = new StringTokenizer(str, ",", false);
       while(tokenIzer.hasMoreTokens()) {
           String element = tokenIzer.nextToken();
           if(convertToLong) {
               al.add(Long.parseLong(element.trim()));
           } else {
               al.add(element.trim());
           }
       }
       return al;
    }
        
    /**
     * Lists pools as "res\p1, res\p2" per resource, with "<br>" between resources. Gateway-mapped
     * resources use stored mappings, while the others are queried live on every call, and that
     * result is not saved.
     */
    public static String getAppPoolAccountMessage(Long wdResourceId, Long wdAccountId) throws Exception {
        String toReturn = "";
        StringBuffer sb = new StringBuffer();
        String accountName = PMPUtils.getAccountName(wdAccountId);
        HashSet<Long> resourceList = ServiceAccountReset.getResourceSet(wdAccountId);
        String dcResName = PersistenceHandler.getResourceName(wdResourceId);
        if (resourceList.isEmpty()) {
                sb.append("None");
        }
        
        for (Iterator<Long> iterator = resourceList.iterator(); iterator.hasNext();) {
            Long resourceId = iterator.next();
            String resourceName = PersistenceHandler.getResourceName(resourceId);
            ArrayList<String> appPoolList = new ArrayList<>();
            if (AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
                appPoolList = getAppPoolDetails(resourceId, wdAccountId);
            } else {
                // userName is null because the result is only displayed, not used to match a
                // queued job.
                appPoolList = getAppPoolListForResource(wdAccountId, resourceId, accountName, null, dcResName, resourceName);
            }
            if(!appPoolList.isEmpty()) {
                for(Iterator<String> it = appPoolList.iterator(); it.hasNext(); ) {
                    String appPoolName = it.next();
                    sb.append(resourceName+"\\"+appPoolName);
                    if(it.hasNext()) {
                        sb.append(", ");
                    }
                }
            }
            // Added even after a resource with no pools, so empty resources show as consecutive
            // "<br>" separators.
            if(iterator.hasNext()) {
                sb.append("<br>");
            }
        }
        toReturn = sb.toString();
        return toReturn;
    }
    
    /**
     * Builds the same layout as getAppPoolAccountMessage from stored website rows only, with no
     * live query, and "None" when the account has no resources.
     */
    public static String getIiswebconfAccountMessage(Long wdResourceId, Long wdAccountId) throws Exception {
        String toReturn = "";
        StringBuffer sb = new StringBuffer();
        String accountName = PMPUtils.getAccountName(wdAccountId);
        HashSet<Long> resourceList = ServiceAccountReset.getResourceSet(wdAccountId);
        String dcResName = PersistenceHandler.getResourceName(wdResourceId);
        if (resourceList.isEmpty()) {
                sb.append("None");
        }
        
        for (Iterator<Long> iterator = resourceList.iterator(); iterator.hasNext();) {
            Long resourceId = iterator.next();
            String resourceName = PersistenceHandler.getResourceName(resourceId);
            // The websites stored for the account on this resource by the last web.config fetch.
            Criteria cr = new Criteria(new Column("Ptrx_IISWebsite", "ACCOUNTID"), wdAccountId, QueryConstants.EQUAL);
            cr = cr.and(new Criteria(new Column("Ptrx_IISWebsite", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
            ArrayList<String> websiteList = new ArrayList<>();
            for (Iterator<Row> rows = PersistenceHandler.getObjects("Ptrx_IISWebsite", cr).getRows("Ptrx_IISWebsite"); rows.hasNext(); ) {
                websiteList.add((String) rows.next().get("IISWEBSITENAME"));
            }
            if(!websiteList.isEmpty()) {
                for(Iterator<String> it = websiteList.iterator(); it.hasNext(); ) {
                    String websiteName = it.next();
                    sb.append(resourceName+"\\"+websiteName);
                    if(it.hasNext()) {
                        sb.append(", ");
                    }
                }
            }
            // As in the pool message, a resource without websites still adds its separator.
            if(iterator.hasNext()) {
                sb.append("<br>");
            }
        }
        toReturn = sb.toString();
        return toReturn;
    }

}
