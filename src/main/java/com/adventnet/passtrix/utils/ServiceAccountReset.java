/*
 * Drives the update of the passwords that Windows services, scheduled tasks, IIS application pools
 * and IIS web configs run under after an account's password changes, and lists, caches and reports
 * the services tied to that account. The reset path maps an account to its linked resource groups
 * and expands them into a set of resource IDs. That set goes to one dispatcher per reset kind
 * enabled on the account. Service discovery either sends a job to an application gateway or calls
 * CppCsharpConnect and parses its lines holding SERVICE_NAME: into Hashtables, which are cached in
 * database tables. Reset output text is parsed into per-service status rows and audit entries, and
 * those rows are later joined into the HTML tables of the notification mails.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.CppCsharpConnect;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPConstants;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProcessUtil;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.AGTaskDispatcher;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.asset.util.WorkStationDiscoverUtil;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Logger;

import static java.util.logging.Level.FINEST;
import static java.util.logging.Level.INFO;
import static java.util.logging.Level.SEVERE;

import org.json.JSONObject;

/**
 * All members are static and the logger is the only field, so calls share state only through the
 * database tables they read and write.
 */
public class ServiceAccountReset {

    private static Logger log = Logger.getLogger(ServiceAccountReset.class.getName());

    /**
     * Same as the full overload with no rotation details, so the dispatchers receive null for
     * pwdDetails.
     */
    public static void changeServiceAccounts(final String resourceName, final String accountName, final String accPrincipalName,
                                             final String newPassword, final String notes, final String loginName,
                                             final String ipAddress, final String userName, final String userPass,
                                             final String dnPrincipalName) throws Exception {
        changeServiceAccounts(resourceName, accountName, accPrincipalName, newPassword, notes, loginName, ipAddress, userName, userPass,
                dnPrincipalName, null);
    }

    /**
     * The account ID comes from the resource and account names, and the resource set from every
     * group linked to that account. Each of the four reset flags is read separately, so any mix
     * can be on at once. Enabled kinds are dispatched in a fixed order: services, scheduled tasks,
     * application pools, then IIS web config. Nothing here catches, so an exception from an
     * earlier dispatch stops the later ones.
     */
    public static void changeServiceAccounts(final String resourceName, final String accountName, final String accPrincipalName,
                                             final String newPassword, final String notes, final String loginName,
                                             final String ipAddress, final String userName, final String userPass,
                                             final String dnPrincipalName, final PasswordRotationDetails pwdDetails) throws Exception {
        final Long accountId = PersistenceHandler.getResourceId(resourceName, accountName);
        HashSet resourceSet = getResourceSet(accountId);

        // The DNS list is only logged here; the dispatchers get the resource set itself.
        final ArrayList dnsNameList = getDNSNameList(resourceSet);
        log.log(FINEST, "List of dnsnames to fetch the service accounts : {0} ", dnsNameList);

        boolean isServiceReset = ServiceAccountUtils.isResetServiceEnabled(accountId);
        boolean isAppPoolReset = ServiceAccountUtils.isResetAppPoolEnabled(accountId);
        boolean isSchTaskReset = ServiceAccountUtils.isResetSchTaskEnabled(accountId);
        boolean isIisWebconfReset = ServiceAccountUtils.isResetIisWebconfEnabled(accountId);

        if (isServiceReset) {
            ProcessUtil.resetServiceAccount(resourceSet, resourceName, accountName, accPrincipalName, newPassword,
                    loginName, ipAddress, userName, userPass, dnPrincipalName, pwdDetails);
        }
        if (isSchTaskReset) {
            // Scheduled tasks, application pools and IIS web config share one dispatcher and
            // differ only in the task type string passed last.
            ServiceAccountUtils.populateRemComResetTask(resourceSet, resourceName, accountName, accPrincipalName, newPassword,
                        loginName, ipAddress, userName, userPass, dnPrincipalName, pwdDetails, "SCHTASK_RESET");
        }
        if (isAppPoolReset) {
            ServiceAccountUtils.populateRemComResetTask(resourceSet, resourceName, accountName, accPrincipalName, newPassword,
                    loginName, ipAddress, userName, userPass, dnPrincipalName, pwdDetails, "APPPOOL_RESET");
        }
        if (isIisWebconfReset) {
            ServiceAccountUtils.populateRemComResetTask(resourceSet, resourceName, accountName, accPrincipalName, newPassword,
                    loginName, ipAddress, userName, userPass, dnPrincipalName, pwdDetails, "IISWEBCONF_RESET");
        }
    }

    /**
     * Handles a single host: local services are reset first, then local scheduled tasks with the
     * same old and new passwords. Only the service reset gets resName. If the first call throws,
     * the scheduled-task reset does not run.
     */
    public static void changeLocalServiceAccounts(final String iloginName, final String ipaddress, final String accName, final String userName, final String dnsName, final String opwd, final String pwd, PasswordRotationDetails pwdDetails, String resName) throws Exception{

        ProcessUtil.resetLocalServiceAccount(accName, userName, dnsName, opwd, pwd, iloginName, ipaddress, pwdDetails, resName);

        ProcessUtil.resetLocalScheduleTasks(accName, userName, dnsName, opwd, pwd, iloginName, ipaddress, pwdDetails);

    }

    /**
     * Builds the set of resources the account's groups cover. Using a HashSet removes resources
     * that sit in more than one group; for example groups holding {1,2} and {2,3} give {1,2,3}.
     * The result is never null, and an account with no linked groups gets an empty set.
     */
    public static HashSet getResourceSet(final Long accountId) throws Exception {

        ArrayList groupIdList = getGroupListForServiceAccountReset(accountId);

        log.log(FINEST, "GroupID List :: {0}", groupIdList);
        HashSet<Long> resourceSet = new HashSet<Long>();

        if (groupIdList.isEmpty()) {
            return resourceSet;
        }

        Iterator iter = groupIdList.iterator();
        while (iter.hasNext()) {
            Long groupId = (Long) iter.next();
            // Criteria-based groups are evaluated through the report query with the group owner's
            // user ID, while other groups return their stored member list.
            if (PersistenceHandler.isCriteriaGroup(groupId)) {
                Long userId = PMPUtils.getGroupOwnerID(groupId);
                final ArrayList<Long> resourceIdList = PMPReportUtils.getCriteriaGroupResourceIds(userId, groupId);
                log.log(FINEST, "ResourceID List got from criteria based group ::: {0}", resourceIdList);
                resourceSet.addAll(resourceIdList);
            } else {
                final ArrayList<Long> resourceIdList = PMPUtils.getResourceIds(groupId);
                resourceSet.addAll(resourceIdList);
                log.log(FINEST, "ResourceID List got from Pick individually group ::: " + resourceIdList);
            }
        }
        return resourceSet;
    }

    /**
     * Keeps only resources whose sync type is windows or windowsdomain, compared ignoring case,
     * and returns each DNS name once. Order follows the HashSet's iteration, which carries no
     * meaning. A null set gives an empty list.
     */
    public static ArrayList getDNSNameList(HashSet<Long> resourceSet) throws Exception {
        ArrayList<String> dnsNameList = new ArrayList<String>();

        if (resourceSet != null) {
            Iterator iter = resourceSet.iterator();
            while (iter.hasNext()) {
                Long resourceId = (Long) iter.next();
                String syncType = PersistenceHandler.getSyncType(resourceId);
                if (!"windows".equalsIgnoreCase(syncType) && !"windowsdomain".equalsIgnoreCase(syncType)) {
                    continue;
                }
                String dnsName = PersistenceHandler.getDNSName(resourceId);
                // Two resources can share a DNS name; the contains check keeps the first and drops
                // the rest.
                if (!dnsNameList.contains(dnsName)) {
                    dnsNameList.add(dnsName);
                }
            }
        }
        return dnsNameList;
    }

    /**
     * Reads every Ptrx_AccountResGroup row for the account and returns their GROUPID values,
     * duplicates included. A null account ID skips the query and returns an empty list.
     */
    public static ArrayList getGroupListForServiceAccountReset(final Long accountId) throws Exception {
        ArrayList<Long> groupIdList = new ArrayList<Long>();
        log.log(FINEST, "GroupID List :: {0}", groupIdList);
        if (accountId != null) {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccountResGroup", "ACCOUNTID", accountId);
            Iterator it = dataObj.getRows("Ptrx_AccountResGroup");
            while (it.hasNext()) {
                Row row = (Row) it.next();
                Long groupId = (Long) row.get("GROUPID");
                groupIdList.add(groupId);
            }
        }
        return groupIdList;
    }

    /**
     * Lists local services on one resource that run under the given account. The login used to
     * connect is chosen in three layers, each overriding the last: dnsName1\accountName with the
     * caller's escaped password, then the resource's Windows sync credentials, then the domain
     * admin credentials when that feature is on. Gateway-mapped resources get a dispatched job and
     * an empty list back at once; other resources are queried through CppCsharpConnect and the
     * reply text is parsed.
     */
    public static ArrayList getLocalServiceListForResource(final Long resourceId,final Long accountId,final String dnsName1, final String accountName, final String password, final Long instanceId) throws Exception {
        final boolean isDomainAccount;
        String finalLoginName = "";
        String finalLoginPassword = "";
        // The system property must equal the exact lowercase string true; any other value, or no
        // value, leaves isDomainAccount false.
        if("true".equals(PasstrixliteUtil.getSystemProperty("windowspwdreset.adimportaccount"))){//when listlocalservices is called we need to check the property
            log.log(FINEST, "System Property - Windows Password reset through domain admin account is enabled");
            if(resourceId != null){
                log.log(FINEST, "Resource details - Windows Password reset through domain admin account is enabled");
                final String domainName = PersistenceHandler.getResourceDomain(resourceId);
                // A resource with no domain skips the domain admin lookup entirely and keeps the
                // sync or default credentials.
                if(domainName != null && ! domainName.equals("")){
                    String userName = null;
                    String passwd = null;
                    // The domain's directory settings row is matched on DEFAULTDOMAIN, and its
                    // AD_ID then selects the Ptrx_ActiveDirectoryInfo row that may point to a
                    // stored account.
                    Criteria crit = new Criteria(new Column("ActiveDirectoryInfo", "DEFAULTDOMAIN"), domainName, 0);
                    DataObject dob = PersistenceHandler.getObjects("ActiveDirectoryInfo", crit);
                    if(dob.containsTable("ActiveDirectoryInfo")){
                        Long domainId = (Long)dob.getFirstValue("ActiveDirectoryInfo", "AD_ID");
                        crit = new Criteria(new Column("Ptrx_ActiveDirectoryInfo", "AD_ID"), domainId, 0);
                        DataObject db= PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo",crit);
                        if(db.containsTable("Ptrx_ActiveDirectoryInfo")){
                            Long accId = (Long)db.getFirstValue("Ptrx_ActiveDirectoryInfo", "ACCOUNTID");
                            Long reId = (Long) db.getFirstValue("Ptrx_ActiveDirectoryInfo", "RESOURCEID");
                            // When that row's resource or account ID is zero, the user name and
                            // the two-step decrypted password come from the directory settings row
                            // itself; otherwise they come from the stored account's password
                            // entry.
                            if(reId == 0 || accId == 0){
                                userName =(String)dob.getFirstValue("ActiveDirectoryInfo" ,"USERNAME");
                                passwd =(String)dob.getFirstValue("ActiveDirectoryInfo" ,"PASSWORD");
                                passwd = AuthUtil.decryptString(PasstrixCryptoUtil.decrypt(passwd));
                            }else {
                                long passwdId = PersistenceHandler.getPasswordId(accId);
                                userName = ResourceUtils.getAccountName(passwdId);
                                passwd = PersistenceHandler.getPassword(passwdId);
                            }
                        }
                    }
                    // Both name and password must be non-empty. For domain corp and user admin the
                    // login becomes corp\admin; if either is missing, finalLoginName stays empty
                    // and the override further down is skipped.
                    if(userName != null && !userName.isEmpty() && passwd !=null && !passwd.isEmpty()){
                        finalLoginName = domainName+"\\"+userName;
                        finalLoginPassword = passwd;
                    }
                    isDomainAccount = true; //If any error occurs while getting the details...Go with normal way.
                    /*
                     * Setting the value to true here, because if we are checking the System property. Domain admin account settings should be present
                     * (AdImport server details).
                     * Since we are using that account for windows password reset, we need to use that account for listlocalservice().
                     */
                    log.log(INFO, "Domain Admin Account : {0} , Password : ****", finalLoginName);
                }else {
                    isDomainAccount = false;
                }
            }else {
                isDomainAccount = false;
            }
        }else{
            isDomainAccount = false;
        }

        String fileName = "listlocalservices.vbs";
        int timeout = PMPUtils.getScriptTimeOut();
        // The caller's password is escaped here, but the sync or domain admin password that may
        // replace it is used as stored.
        String userPass1 = password;
        userPass1 = ServiceAccountReset.escapeSpecialChar(userPass1);

        HashMap winProps = PersistenceHandler.getWindowsDomainProperties(resourceId);
        String syncUsername = (String) winProps.get("USERNAME");
        String syncPassword = (String) winProps.get("USERPASSWORD");
        String loginName = dnsName1 + "\\" + accountName ;
        String domainName=dnsName1;
        // Sync credentials apply only when both user name and password are present. The escaped
        // caller password is then dropped.
        if(syncUsername != null && syncPassword != null){
            userPass1 = syncPassword;
            // For a windowsdomain sync the second element returned by isWinPasswordSyncConfigured
            // is a resource whose domain becomes the login prefix; an empty or null domain falls
            // back to dnsName1.
            if("windowsdomain".equals(winProps.get("ACCOUNTTYPE"))) {
                final Long dns[] = ResourceUtils.isWinPasswordSyncConfigured(resourceId, true);
                domainName = PersistenceHandler.getResourceDomain(dns[1]);
                domainName = (domainName != null && !domainName.isEmpty()) ? domainName : dnsName1;

            }
            // Both branches of the test give domainName, so host1 with domain corp yields
            // corp\syncuser. A plain windows sync keeps domainName equal to dnsName1, giving
            // host1\syncuser.
            loginName = ((dnsName1.equals(domainName)) ? dnsName1 : domainName) + "\\" +syncUsername ;
        }

        /*
         * This is to set the domain admin password and username if the domain admin account is configured.
         */
        if(isDomainAccount && ! finalLoginName.isEmpty()){
            // Applied last, so domain admin credentials win over sync credentials. The check on
            // finalLoginName keeps the earlier choice when the lookup found nothing, even though
            // isDomainAccount is true.
            userPass1 = finalLoginPassword;
            loginName = finalLoginName;
        }

        String filePath = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "scripts" + File.separator + fileName;
        String command = "cscript //NoLogo //T:" + timeout + " \"" + filePath + "\" " + dnsName1 + " " + loginName + " \"" + userPass1 + "\" " + accountName + " \"";
        final String cmdWoPwd = "cscript //NoLogo //T:" + timeout + " \"" + filePath + "\" " + dnsName1 + " " + loginName + " \"" + "*****"+ "\" " + accountName + " \"";
        log.log(FINEST, "Going to execute the below command to fetch the local services from the resource : {0}", dnsName1);

        ArrayList serviceList = new ArrayList();

        String result="";

        // The gateway job carries the chosen login, password, names and IDs in JSON, tagged with
        // instanceId, which is null when called from getLocalServiceAccountList. No local call is
        // made and the returned list is empty, so callers see no services from this path.
        if(AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)){
            JSONObject inputData = new JSONObject();
            inputData.put("loginName",loginName);
            inputData.put("dnsName",dnsName1);
            inputData.put("accountName",accountName);
            inputData.put("domainName",domainName);
            inputData.put("userPass1",userPass1);
            inputData.put("accountId",accountId);
            inputData.put("resourceId",resourceId);
            inputData.put("accountId",accountId);
            AGTaskDispatcher.getInstance().dispatchDiscoveryJobToAppGateway(instanceId, inputData, "LocalServiceAccountDiscoveryWindows");
            return serviceList;
        }else {
            try
            {
                // loginName always holds one backslash by construction, so corp\admin splits into
                // corp and admin and the user part is sent alone, with domainName passed
                // separately.
                String[] priAcc=loginName.split("\\\\");
                String argLog =dnsName1 + " , " + priAcc[1] + " , " + "****" + " , " + accountName + " , " + domainName;
                log.log(FINEST, "Arguments for the listLocalService {0}", argLog);
                // When the dotNetVersion test fails, result stays the empty string and the method
                // returns an empty list.
                if(PMPConstants.dotNetVersion!="")
                    result=CppCsharpConnect.listLocalService(dnsName1 , priAcc[1] , userPass1 , accountName , domainName);
                log.log(INFO,"Calling listLocalService function in CppCsharpConnect.dll ");
            }
            catch(Exception ex)
            {
                log.log(INFO,"Exception occurred in listLocalService dll {0}", ex.getMessage());
            }
            catch(Error er)
            {
                log.log(INFO,"Error occurred in listLocalService dll {0}", er.getMessage());
            }
            log.log(FINEST, "Result of the command to fetch the services");
            log.log(FINEST, "{0}",result);
            String[] resultArray = result.split("\n");
            // If no line carries the marker, nothing is added. Otherwise every line adds one
            // Hashtable, and lines without the marker add an empty one; SERVICE_NAME:Spooler
            // becomes {SERVICE_NAME=Spooler}. The value is everything after the first marker,
            // including any trailing carriage return.
            if(result.contains("SERVICE_NAME")){
                for(String s : resultArray) {
                    Hashtable<String,String> hash = new Hashtable<String,String>();
                    String temp=s;
                    String[] nameParts = temp.split("SERVICE_NAME:");
                    if(nameParts.length>1) {
                        hash.put("SERVICE_NAME", nameParts[1]);
                    }
                    serviceList.add(hash);
                }
            }
        }
        log.log(FINEST, "List of services got from the resouce is {0}", serviceList);
        return serviceList;
    }

    /**
     * Loads the account's name, current password, resource and DNS name, then refreshes the cached
     * local service list and discards the list returned. Lookup failures propagate, while failures
     * inside the refresh are only logged.
     */
    public static void fetchAndUpdateLocalServiceAccounts(final Long accountId) throws Exception {
        String accountName = PMPUtils.getAccountName(accountId);
        Long passwdId = PersistenceHandler.getPasswordId(accountId);
        String password = PersistenceHandler.getPassword(passwdId);
        Long resourceId = PMPNotificationUtils.getResourceId(accountId);
        String dnsName = PersistenceHandler.getDNSName(resourceId);
        PersistenceHandler.getResourceName(resourceId);

        getLocalServiceAccountList(resourceId, accountId, dnsName, accountName,password);
    }


    /**
     * Replaces the cached service list for one resource and account. Existing rows are deleted by
     * the same criteria, and the new rows are then added to the DataObject read before the delete
     * and written with update. fromAG selects the element type: Hashtable for locally parsed
     * lists, JSONObject for gateway results.
     */
    public static void storeLocalServiceAccountList(final ArrayList serviceList, final Long resourceId, final Long accountId, boolean fromAG)
            throws Exception{
        SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_LocalServiceAccountDetails"));
        selectQuery.addSelectColumn(Column.getColumn("Ptrx_LocalServiceAccountDetails", "*"));
        Criteria criteria1 = new Criteria(Column.getColumn("Ptrx_LocalServiceAccountDetails", "RESOURCEID"), resourceId, 0);
        Criteria criteria2 = new Criteria(Column.getColumn("Ptrx_LocalServiceAccountDetails", "ACCOUNTID"), accountId, 0);
        selectQuery.setCriteria(criteria1.and(criteria2));
        DataObject dataObject = PersistenceHandler.persistence.get(selectQuery);

        if(dataObject.containsTable("Ptrx_LocalServiceAccountDetails"))
            PersistenceHandler.persistence.delete(criteria1.and(criteria2));

        Iterator it = serviceList.iterator();
        while(it.hasNext()) {
            String serviceName = "";
            if(!fromAG){
                // The empty Hashtables produced for lines without a marker give a null name here
                // and are skipped by the check below.
                Hashtable hash = (Hashtable) it.next();
                serviceName =(String) hash.get("SERVICE_NAME");
            }
            if(fromAG){
                JSONObject hash = (JSONObject) it.next();
                // org.json getString throws when the key is missing, which aborts the method
                // before update runs, after the delete has already happened.
                serviceName =hash.getString("SERVICE_NAME");
            }

            if(serviceName!=null && !serviceName.isEmpty()) {
                Row row = new Row("Ptrx_LocalServiceAccountDetails");
                row.set("RESOURCEID", resourceId);
                // The resource name is looked up again for each stored row.
                row.set("RESOURCENAME", PersistenceHandler.getResourceName(resourceId));
                row.set("SERVICE_NAME", serviceName);
                row.set("ACCOUNTID", accountId);
                dataObject.addRow(row);
            }
        }
        PersistenceHandler.persistence.update(dataObject);
    }

    /**
     * Refreshes and returns the cached list for a resource and account. Storing and the fetched
     * time happen only when the live fetch found something, so an empty, failed or gateway fetch
     * keeps the previous cache and time. The return value is always the cache, as Hashtables with
     * RESOURCE_NAME and SERVICE_NAME. Any exception, including a database read error, is logged at
     * FINEST only and yields an empty list.
     */
    public static ArrayList getLocalServiceAccountList(final Long resourceId,final Long accountId,final String dnsName1, final String accountName, final String password){
        ArrayList serviceList = new ArrayList();
        try{
            ArrayList list=ServiceAccountReset.getLocalServiceListForResource(resourceId ,accountId , dnsName1, accountName, password, null);
            if(list.size()>0) {
                ServiceAccountReset.storeLocalServiceAccountList(list, resourceId, accountId, false);
                ServiceAccountReset.updateLocalServiceAccountsFetchedTime(accountId);
            }
            serviceList = ServiceAccountReset.getLocalServiceAccountDetailsFromDB(resourceId,accountId);
        }catch(Exception exception){
            log.log(FINEST, "Exception occured while fetching the local service account list {0}", exception.getMessage());
        }
        return serviceList;
    }

    /**
     * Keeps a single fetched-time row per account: the first existing row is updated, or a new row
     * is added when there is none.
     */
    public static void updateLocalServiceAccountsFetchedTime(final Long accId) throws Exception {
        Long currentTime = System.currentTimeMillis();
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_LocalServiceAccountAttributes", new Criteria(new Column("Ptrx_LocalServiceAccountAttributes", "ACCOUNTID"), accId, 0));
        if(dataObj.containsTable("Ptrx_LocalServiceAccountAttributes")) {
            Row row = dataObj.getFirstRow("Ptrx_LocalServiceAccountAttributes");
            row.set("TASKFETCHEDTIME",new Timestamp(currentTime));
            dataObj.updateRow(row);
        }
        else {
            Row row = new Row("Ptrx_LocalServiceAccountAttributes");
            row.set("ACCOUNTID", accId);
            row.set("TASKFETCHEDTIME", new Timestamp(currentTime));
            dataObj.addRow(row);
        }
        PersistenceHandler.update(dataObj);
    }

    /**
     * Returns the fetched time as Date.toString text in the JVM's default time zone, or null when
     * the account has no attributes row.
     */
    public static String getLocalServiceAccountFetchedTime(final Long accountId) throws Exception{
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_LocalServiceAccountAttributes", "ACCOUNTID", accountId);
        String time = null;
        if(dataObj.containsTable("Ptrx_LocalServiceAccountAttributes")) {
            Row row = dataObj.getFirstRow("Ptrx_LocalServiceAccountAttributes");
            Timestamp stamp = (Timestamp) row.get("TASKFETCHEDTIME");
            Date date = new Date(stamp.getTime());
            time = date.toString();
        }
        return time;
    }

    /**
     * Reads the cached rows for the resource and account, mapping the RESOURCENAME column to the
     * RESOURCE_NAME key so the shape matches what getLocalServiceAccountList returns. No rows
     * gives an empty list.
     */
    public static ArrayList getLocalServiceAccountDetailsFromDB(final Long resourceId, final Long accountId)throws DataAccessException{
        ArrayList serviceList = new ArrayList();
        SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_LocalServiceAccountDetails"));
        selectQuery.addSelectColumn(Column.getColumn("Ptrx_LocalServiceAccountDetails", "*"));
        Criteria criteria1 = new Criteria(Column.getColumn("Ptrx_LocalServiceAccountDetails", "RESOURCEID"), resourceId, 0);
        Criteria criteria2 = new Criteria(Column.getColumn("Ptrx_LocalServiceAccountDetails", "ACCOUNTID"), accountId, 0);
        selectQuery.setCriteria(criteria1.and(criteria2));
        DataObject dataObject = PersistenceHandler.persistence.get(selectQuery);
        if(dataObject.containsTable("Ptrx_LocalServiceAccountDetails")) {
            Iterator iterator = dataObject.getRows("Ptrx_LocalServiceAccountDetails");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                Hashtable<String,String> hash = new Hashtable<String,String>();
                hash.put("RESOURCE_NAME",(row.get("RESOURCENAME").toString()));
                hash.put("SERVICE_NAME",(row.get("SERVICE_NAME").toString()));
                serviceList.add(hash);
            }
        }
        return serviceList;
    }

    /**
     * Reads Ptrx_ServiceAccountMapping rows for the resource and account. The resource name is
     * looked up from each row's RESOURCEID, and SERVICENAME is returned under the SERVICE_NAME
     * key.
     */
    public static ArrayList getServiceAccountDetails(final Long resourceId, final Long accountId)throws DataAccessException{
        ArrayList serviceList = new ArrayList();
        SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_ServiceAccountMapping"));
        selectQuery.addSelectColumn(Column.getColumn("Ptrx_ServiceAccountMapping", "*"));
        Criteria criteria1 = new Criteria(Column.getColumn("Ptrx_ServiceAccountMapping", "RESOURCEID"), resourceId, 0);
        Criteria criteria2 = new Criteria(Column.getColumn("Ptrx_ServiceAccountMapping", "ACCOUNTID"), accountId, 0);
        selectQuery.setCriteria(criteria1.and(criteria2));
        DataObject dataObject = PersistenceHandler.persistence.get(selectQuery);
        if(dataObject.containsTable("Ptrx_ServiceAccountMapping"))
        {
            Iterator iterator = dataObject.getRows("Ptrx_ServiceAccountMapping");
            while (iterator.hasNext())
            {
                Row row = (Row) iterator.next();
                Hashtable<String,String> hash = new Hashtable<String,String>();
                hash.put("RESOURCE_NAME",PersistenceHandler.getResourceName((Long)row.get("RESOURCEID")));
                hash.put("SERVICE_NAME",(row.get("SERVICENAME").toString()));
                serviceList.add(hash);
            }
        }
        return serviceList;
    }

    /**
     * Lists the services on member server memberResId that run under a domain account. The
     * account's own resource supplies the domain name, DNS name and sync credentials. The member's
     * sync credentials, when configured, replace the domain's for connecting. The reply from
     * CppCsharpConnect is parsed the same way as the local list, and an empty list is returned
     * when neither resource has sync credentials.
     */
    public static ArrayList getServiceListForResource( final Long accountId, final Long memberResId, final String accountName, final String password) throws Exception {
        String memberDnsName = PersistenceHandler.getDNSName(memberResId);
        ArrayList<Hashtable<String,String>> serviceList = new ArrayList();

        WorkStationDiscoverUtil util = WorkStationDiscoverUtil.getInstance();

        Long resourceId = PMPNotificationUtils.getResourceId(accountId);
        String domainName = PersistenceHandler.getResourceDomain(resourceId);
        String dnsName = PersistenceHandler.getDNSName(resourceId);
        boolean isSSL = false; //Enable this if the listservices should happen through ssl domain
        HashMap winProps = PersistenceHandler.getWindowsDomainProperties(resourceId);
        ArrayList<String> propList = new ArrayList<String>();
        propList.add("adsPath");
        propList.add("userPrincipalName");
        // Looks up the account's adsPath and userPrincipalName in the directory with the domain
        // resource's sync credentials. userInfo may be null, in which case a principal name is
        // built below.
        Properties userInfo = util.getDomainUserInfo(dnsName, dnsName, accountName, (String)winProps.get("USERNAME"), (String)winProps.get("USERPASSWORD"), propList, isSSL);
        log.log(FINEST, "User properties : {0}", userInfo);

        HashMap memberWinProps = PersistenceHandler.getWindowsDomainProperties(memberResId);
        boolean isMemberSync = !memberWinProps.isEmpty();

        // The prefix and the resource used for the domain lookup switch together: with member sync
        // the login is memberDns\memberSyncUser, otherwise domainName\domainSyncUser.
        String resetPrefix = isMemberSync? memberDnsName: domainName;
        Long resetResId = isMemberSync? memberResId: resourceId;
        winProps = isMemberSync? memberWinProps : winProps;

        // Checked after the switch, so the method gives up only when the member has no sync
        // properties and the domain resource has none either.
        if (winProps.isEmpty()) {
            return serviceList;
        }

        String userName1=(String)winProps.get("USERNAME");
        String userPass1=(String)winProps.get("USERPASSWORD");

        boolean isDomainSync = "windowsdomain".equals(winProps.get("ACCOUNTTYPE"));
        if (isDomainSync) {
            Long dns[] =ResourceUtils.isWinPasswordSyncConfigured(resetResId, true);
            String tempDomainName = PersistenceHandler.getResourceDomain(dns[1]);
            // The result is always tempDomainName: corp against corp stays corp, and host1 against
            // corp becomes corp.
            resetPrefix = resetPrefix.equals(tempDomainName)? resetPrefix : tempDomainName;
        }

        String rupn = null;
        if(userInfo != null){
            rupn = userInfo.getProperty("userPrincipalName");
        }
        // For domain CORP and account svc, localUser is corp\svc, and without a directory value
        // rupn falls back to svc@CORP.
        String localUser = domainName.toLowerCase() + "\\" + accountName;
        String upn = resetPrefix + "\\" + userName1;
        if(rupn == null){
            rupn = accountName + "@" + domainName;
        }

        String fileName = "listservices.vbs";
        int timeout = PMPUtils.getScriptTimeOut();
        // Only the sync password is escaped; the account's own password goes to the native call as
        // passed.
        userPass1=ServiceAccountReset.escapeSpecialChar(userPass1);
        String filePath = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "scripts" + File.separator + fileName;
        String command =  "cscript //NoLogo //T:" + timeout + " \"" + filePath + "\" " + memberDnsName + " " + upn + " \"" + userPass1 + "\" " + rupn + " \"" + password + "\" " + localUser + " true false";
        final String cmdWoPwd =  "cscript //NoLogo //T:" + timeout + " \"" + filePath + "\" " + memberDnsName + " " + upn + " \"" + "*****"+"\" "  + rupn +" \"" + "******" + "\" " + localUser + " true false";
        log.log(FINEST, "Going to execute the below command to fetch the services from the server {0} ", memberDnsName);

        String result="";

        try
        {
            final String argLog =memberDnsName + " , " + upn + " , " + "****" + " , " + rupn +  " , " + localUser + " , "+dnsName;
            log.log(FINEST, "Arguments for the listServices {0}", argLog);
            // The same dotNetVersion test applies: when it fails, result stays empty and so does
            // the list.
            if(PMPConstants.dotNetVersion!="")
                result=CppCsharpConnect.listServices(memberDnsName , upn , userPass1 , rupn , localUser, dnsName);
            log.log(INFO,"Calling listServices function in CppCsharpConnect.dll ");
        }
        catch(Exception ex)
        {
            log.log(INFO,"Exception occured in listServices dll {0}", ex.getMessage());
        }
        catch(Error er)
        {
            log.log(INFO,"Error occured in listServices dll {0}", er.getMessage());
        }
        log.log(FINEST, "Result of the executed command as below");
        log.log(FINEST, "{0}",result);

        // As in the local parse, every line adds a Hashtable once any marker is present, and lines
        // without the marker add an empty one.
        String[] resultArray = result.split("\n");
        if(result.contains("SERVICE_NAME")){
            int len = resultArray.length;
            for(int i=0; i<len;i++)
            {
                Hashtable<String,String> hash = new Hashtable<String,String>();
                String resultLine = resultArray[i];
                String[] nameParts = resultLine.split("SERVICE_NAME:");
                if(nameParts.length>1) {
                    hash.put("SERVICE_NAME", nameParts[1]);
                }
                serviceList.add(hash);
            }
        }

        log.log(FINEST, "List of services got from the result : {0}", serviceList);

        return serviceList;
    }


    /**
     * Turns local reset output into detail rows and audit entries for one resource and account.
     * With isRestartService each service takes three lines, and lines equal to NA or lacking a
     * colon are skipped one at a time. Without it, each line carrying SERVICE_NAME: is one
     * service. Each parsed service is written through addLocalServiceDetails and gets its own
     * audit entry. Null or blank output does nothing.
     */
    public static void populateLocalResult(final Long resourceId, final String resultStr, final Long accountId, final boolean isRestartService, final String iloginName, final String ipaddress, final String resName,final String gatewayName) throws Exception {
        String auditMessageReason = "";
        final String resourceName = PersistenceHandler.getResourceName(resourceId);
        final String accountName = PMPUtils.getAccountName(accountId);
        if (resultStr != null && !(resultStr.trim()).equals("")) {
            String lineStr=null;
            String[] lineArr = resultStr.split("\n");

            final int len = lineArr.length;

            int i = 0;
            while (i < len)
            {
                // The message restarts from the host name prefix on every pass, so each audit
                // entry covers exactly one service.
                auditMessageReason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.ServiceAccountReset.Hostname__resourceName", new String[] {resourceName})   ;
                if (isRestartService) {
                    // Restart output comes in blocks of three lines: name, stop status, start status
                    try
                    {
                        lineStr = lineArr[i];
                        if ((lineStr!=null) && (lineStr.trim()).equals("NA")) {
                            i++;
                            continue;
                        }
                        String serviceName = null;
                        String serviceStopped=null;
                        String serviceStarted=null;

                        if ((lineStr!=null) && ((lineStr.trim()).indexOf(":")== -1)) {
                            i++;
                            continue;
                        }

                        if((lineStr!=null) && !((lineStr.trim()).equals(""))) {
                            String[] lineParts=lineStr.split(":");

                            if (lineParts!=null) {
                                // The name is the text between the first and second colons;
                                // Name:Spooler gives Spooler, and a line ending in its only colon
                                // throws here and lands in the catch.
                                serviceName=lineParts[1];
                            }
                        }
                        lineStr=lineArr[i+1];

                        if((lineStr!=null) && !((lineStr.trim()).equals("")))
                            serviceStopped=lineStr;

                        lineStr=lineArr[i+2];
                        if((lineStr!=null) && !((lineStr.trim()).equals("")))
                            serviceStarted=lineStr;

                        if(serviceName!=null) {
                            // A block counts as restarted only if its second line contains
                            // SERVICE_STOPPED and its third contains SERVICE_STARTED. A blank
                            // status line leaves its variable null and makes this test throw, so
                            // that block gets no detail row or audit. The same happens when fewer
                            // than three lines remain.
                            if(serviceStopped.indexOf("SERVICE_STOPPED") != -1 && serviceStarted.indexOf("SERVICE_STARTED") != -1){
                                auditMessageReason+=I18NUtil.getMsg("java.ServiceAccountReset._Servicename_") + serviceName;
                            }else{
                                auditMessageReason += I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.ServiceAccountReset._Servicename__serviceName", new String[] {serviceName});
                            }
                            addLocalServiceDetails(resourceId, accountId, serviceName, serviceStopped, serviceStarted);
                        }
                    }
                    catch(Exception ex)
                    {
                        log.log(SEVERE, "Exception occured {0}", ex);
                    }
                    // The loop moves past the three-line block even after an exception, so one bad
                    // block does not stop later ones.
                    i+=3;
                    // Audit entries are written only when the message contains the substring
                    // Servicename; otherwise it is cleared and parsing continues.
                    if (auditMessageReason.indexOf("Servicename")==-1) {
                        auditMessageReason="";
                        continue;
                    }
                    if(gatewayName!=null) {
                        // With a gateway name the gateway audit receives the whole result text and
                        // resourceName; otherwise resourceAudit receives this service's message
                        // and resName.
                        PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, iloginName, ipaddress, AuditConstants.serviceAccountPasswordChanged,resultStr ,gatewayName);
                    } else {
                        PersistenceHandler.resourceAudit(resName, accountName, iloginName, ipaddress, AuditConstants.serviceAccountPasswordChanged, auditMessageReason);
                    }
                    auditMessageReason="";
                } else {
                    try {
                        lineStr = lineArr[i];
                        String serviceName = null;
                        if((lineStr!=null) && !((lineStr.trim()).equals("")))
                        {
                            // Only the text after the first SERVICE_NAME: marker is taken; a line
                            // without the marker adds nothing and leaves the message at its
                            // prefix, so no audit is written for it.
                            String[] lineParts=lineStr.split("SERVICE_NAME:");

                            if (lineParts!=null && lineParts.length>1) {
                                serviceName=lineParts[1];
                            }
                            if(serviceName!=null) {
                                auditMessageReason+=I18NUtil.getMsg("java.ServiceAccountReset._Servicename_") + serviceName;
                                addLocalServiceDetails(resourceId, accountId, serviceName, null, null);
                            }
                        }
                    }
                    catch(Exception ex)
                    {
                        log.log(SEVERE, "Exception occurred {0}", ex);
                    }

                    i+=1;
                    if (auditMessageReason.indexOf("Servicename")==-1) {
                        auditMessageReason="";
                        continue;
                    }
                    if(gatewayName!=null) {
                        PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, iloginName, ipaddress, AuditConstants.serviceAccountPasswordChanged,resultStr ,gatewayName);
                    } else {
                        PersistenceHandler.resourceAudit(resName, accountName, iloginName, ipaddress, AuditConstants.serviceAccountPasswordChanged, auditMessageReason);
                    }
                    auditMessageReason="";
                }
            }

        }
    }


    /**
     * Records one service outcome for a local account reset. A Ptrx_LAResetStatus row for the
     * resource and account is created the first time, which is what the local mail query later
     * joins from. Then a Ptrx_LocalServiceDetails row is added with the service, current time and
     * a status text picked from the stop and start lines.
     */
    public static void addLocalServiceDetails(final Long resourceId, final Long accountId, final String serviceName, final String serviceStopped, final String serviceStarted) throws Exception {
        final Long currentTime = System.currentTimeMillis();
        Criteria crit = new Criteria(new Column("Ptrx_LAResetStatus", "RESOURCEID"), resourceId, 0);
        final Criteria crit2 = new Criteria(new Column("Ptrx_LAResetStatus", "ACCOUNTID"), accountId, 0);
        crit = crit.and(crit2);
        DataObject data = PersistenceHandler.getObjects("Ptrx_LAResetStatus", crit);
        if (!data.containsTable("Ptrx_LAResetStatus")) {
            Row row1 = new Row("Ptrx_LAResetStatus");
            row1.set("RESOURCEID", resourceId);
            row1.set("ACCOUNTID", accountId);


            // The DataObject was read without that table, so this lookup checks for the row before
            // it is added.
            Row r = data.getRow("Ptrx_LAResetStatus", row1);
            if (r == null) {
                data.addRow(row1);
            }
            PersistenceHandler.update(data);
        }

        final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_LocalServiceDetails", null);
        Row row = new Row("Ptrx_LocalServiceDetails");
        row.set("RESOURCEID", resourceId);
        row.set("ACCOUNTID", accountId);
        row.set("SERVICENAME", serviceName);
        row.set("TIMESTAMP", new Timestamp(currentTime));
        // Both lines present and marked gives the changed-and-restarted text, both present but
        // unmarked gives the error text, and either one null gives the plain reset-success text.
        if (serviceStopped != null && serviceStarted != null) {
            if (serviceStopped.indexOf("SERVICE_STOPPED") != -1 && serviceStarted.indexOf("SERVICE_STARTED") != -1) {
                row.set("STATUS", I18NUtil.getMsg("java.ServiceAccountReset.Service_account_password_changed_and"));
            }
            else {
                row.set("STATUS", I18NUtil.getMsg("java.ServiceAccountReset.Service_account_password_changed_Error"));
            }
        }
        else {
            row.set("STATUS", I18NUtil.getMsg("java.ServiceAccountReset.Service_account_password_reset_success"));
        }

        // findRow skips the add when an equal row is already in the fetched object; update still
        // runs either way.
        Row r = dataObj.findRow(row);
        if (r == null) {
            dataObj.addRow(row);
        }
        PersistenceHandler.update(dataObj);
    }

    /**
     * Same as the full overload with no gateway, so audits go through resourceAudit.
     */
    public static void populateResult(final Long resourceId, final String resultStr, final Long accountId,final boolean isRestartService, final String iloginName, final String ipaddress, final String resName)  throws Exception {
        populateResult(resourceId, resultStr, accountId, isRestartService, iloginName, ipaddress, resName, null);
    }

    /**
     * Mirrors populateLocalResult for domain service accounts, writing through addServiceDetails
     * into the Ptrx_SAResetStatus and Ptrx_ServiceDetails tables. Here both audit calls receive
     * the per-service message and resName. The status rows for the account are read and written
     * back before the output is parsed.
     */
    public static void populateResult(final Long resourceId, final String resultStr, final Long accountId,final boolean isRestartService, final String iloginName, final String ipaddress, final String resName, final String gatewayName)  throws Exception {
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_SAResetStatus", "ACCOUNTID", accountId);
        String auditMessageReason = "";
        final String resourceName = PersistenceHandler.getResourceName(resourceId);
        final String accountName = PMPUtils.getAccountName(accountId);
        if (resultStr != null && !(resultStr.trim()).equals("")) {
            String lineStr=null;
            String[] lineArr = resultStr.split("\n");
            PersistenceHandler.update(dataObj);
            final int len = lineArr.length;
            int i = 0;
            while (i < len)
            {
                // This prefix is the message text followed by the resource name, rebuilt on every
                // pass so each audit covers one service.
                auditMessageReason = I18NUtil.getMsg("java.ServiceAccountReset.Hostname_") + resourceName;
                if (isRestartService) {
                    // Restart output comes in blocks of three lines: name, stop status, start status
                    try
                    {
                        lineStr = lineArr[i];

                        if ((lineStr!=null) && (lineStr.trim()).equals("NA")) {
                            i++;
                            continue;
                        }
                        String serviceName = null;
                        String serviceStopped=null;
                        String serviceStarted=null;

                        if ((lineStr!=null) && ((lineStr.trim()).indexOf(":")== -1)) {
                            i++;
                            continue;
                        }

                        if((lineStr!=null) && !((lineStr.trim()).equals(""))) {
                            String[] lineParts=lineStr.split(":");

                            if (lineParts!=null) {
                                // As in the local variant, the second colon-separated part is the
                                // name, and a short or blank status line makes the check below
                                // throw into the catch.
                                serviceName=lineParts[1];
                            }
                        }
                        lineStr=lineArr[i+1];

                        if((lineStr!=null) && !((lineStr.trim()).equals("")))
                            serviceStopped=lineStr;

                        lineStr=lineArr[i+2];
                        if((lineStr!=null) && !((lineStr.trim()).equals("")))
                            serviceStarted=lineStr;

                        if(serviceName!=null) {
                            if(serviceStopped.indexOf("SERVICE_STOPPED") != -1 && serviceStarted.indexOf("SERVICE_STARTED") != -1){
                                auditMessageReason+=I18NUtil.getMsg("java.ServiceAccountReset._Servicename_") + serviceName;
                            }else{
                                auditMessageReason += I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.ServiceAccountReset._Servicename__serviceName", new String[] {serviceName});
                            }
                            addServiceDetails(resourceId, accountId, serviceName, serviceStopped, serviceStarted);
                        }
                    }
                    catch(Exception ex)
                    {
                        log.log(SEVERE, "Exception occured", ex);
                    }
                    // Three lines are consumed per block even when the block failed to parse.
                    i+=3;
                    if (auditMessageReason.indexOf("Servicename")==-1) {
                        auditMessageReason="";
                        continue;
                    }
                    if(gatewayName!=null) {
                        PersistenceHandler.appgatewayResourceAudit(resName, accountName, iloginName, ipaddress, AuditConstants.serviceAccountPasswordChanged,auditMessageReason ,gatewayName);
                    } else {
                        PersistenceHandler.resourceAudit(resName, accountName, iloginName, ipaddress, AuditConstants.serviceAccountPasswordChanged, auditMessageReason);
                    }
                    auditMessageReason="";
                } else {
                    try {
                        lineStr = lineArr[i];
                        String serviceName = null;
                        if((lineStr!=null) && !((lineStr.trim()).equals("")))
                        {
                            // Only lines holding SERVICE_NAME: yield a service; others leave the
                            // message without Servicename and are skipped without an audit.
                            String[] lineParts=lineStr.split("SERVICE_NAME:");

                            if (lineParts!=null && lineParts.length>1) {
                                serviceName=lineParts[1];
                            }
                            if(serviceName!=null) {
                                auditMessageReason+=I18NUtil.getMsg("java.ServiceAccountReset._Servicename_") + serviceName;
                                addServiceDetails(resourceId, accountId, serviceName, null, null);
                            }
                        }
                    }
                    catch(Exception ex)
                    {
                        log.log(SEVERE, "Exception occurred  ", ex);
                    }

                    i+=1;
                    if (auditMessageReason.indexOf("Servicename")==-1) {
                        auditMessageReason="";
                        continue;
                    }

                    if(gatewayName!=null) {
                        PersistenceHandler.appgatewayResourceAudit(resName, accountName, iloginName, ipaddress, AuditConstants.serviceAccountPasswordChanged,auditMessageReason ,gatewayName);
                    } else {
                        PersistenceHandler.resourceAudit(resName, accountName, iloginName, ipaddress, AuditConstants.serviceAccountPasswordChanged, auditMessageReason);
                    }
                    auditMessageReason="";
                }
            }
        }
    }

    /**
     * Records one service outcome for a domain service account reset: ensures a Ptrx_SAResetStatus
     * row for the resource and account, then always adds a new Ptrx_ServiceDetails row. Unlike the
     * local variant there is no findRow check, so repeated calls add repeated rows.
     */
    public static void addServiceDetails(final Long resourceId, final Long accountId,final String serviceName, final String serviceStopped,final String serviceStarted) throws Exception
    {
        final Long currentTime = System.currentTimeMillis();
        Criteria crit = new Criteria(new Column("Ptrx_SAResetStatus", "RESOURCEID"),resourceId,0);
        final Criteria crit2 = new Criteria(new Column("Ptrx_SAResetStatus", "ACCOUNTID"),accountId,0);
        crit=crit.and(crit2);
        DataObject data =PersistenceHandler.getObjects("Ptrx_SAResetStatus",crit);
        if(!data.containsTable("Ptrx_SAResetStatus"))
        {
            Row row1=new Row("Ptrx_SAResetStatus");
            row1.set("RESOURCEID",resourceId);
            row1.set("ACCOUNTID",accountId);

            data.addRow(row1);
            PersistenceHandler.update(data);
        }

        final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ServiceDetails", null);
        Row row = new Row("Ptrx_ServiceDetails");
        row.set("RESOURCEID", resourceId);
        row.set("ACCOUNTID", accountId);
        row.set("SERVICENAME", serviceName);
        row.set("TIMESTAMP", new Timestamp(currentTime));

        // The status text is picked by the same rule as for local services: both lines marked,
        // both present but unmarked, or either one missing.
        if (serviceStopped != null && serviceStarted != null) {
            if (serviceStopped.indexOf("SERVICE_STOPPED") != -1 && serviceStarted.indexOf("SERVICE_STARTED") != -1) {
                row.set("STATUS", I18NUtil.getMsg("java.ServiceAccountReset.Service_account_password_changed_and"));
            } else {
                row.set("STATUS", I18NUtil.getMsg("java.ServiceAccountReset.Service_account_password_changed_Error"));
            }
        } else {
            row.set("STATUS", I18NUtil.getMsg("java.ServiceAccountReset.Service_account_password_reset_success"));
        }

        dataObj.addRow(row);
        PersistenceHandler.update(dataObj);
    }

    /**
     * Builds the HTML fragment listing the services recorded for an account, as
     * resource\service<br> per row; resource web01 with service Spooler gives web01\Spooler<br>.
     * The join matches on RESOURCEID only, so detail rows of other accounts on the same resource
     * can come back, and the ACCOUNTID check below drops them. No rows gives an empty string,
     * which the mail methods treat as nothing to send.
     */
    public static String getAssociatedServiceAccountMessage(final Long accountId) throws Exception
    {
        String message="";
        StringBuffer sb=new StringBuffer();
        final Table baseTable = new Table("Ptrx_SAResetStatus");
        final SelectQuery query = new SelectQueryImpl(baseTable);

        final String[] confJoinCol1 = { "RESOURCEID" };
        final String[] confJoinCol2 = { "RESOURCEID" };

        final Column confColumn = new Column("Ptrx_SAResetStatus", "ACCOUNTID");

        query.addSelectColumn(confColumn);
        query.addSelectColumn(new Column("Ptrx_SAResetStatus", "RESOURCEID"));
        query.addSelectColumn(new Column("Ptrx_ServiceDetails", "RESOURCEID"));
        query.addSelectColumn(new Column("Ptrx_ServiceDetails", "*"));
        final Join resourceConfJoin = new Join("Ptrx_SAResetStatus", "Ptrx_ServiceDetails", confJoinCol1, confJoinCol2, 2);
        query.addJoin(resourceConfJoin);

        final Column col = new Column("Ptrx_SAResetStatus", "ACCOUNTID");
        final Criteria crit = new Criteria(col, accountId, 0);
        query.setCriteria(crit);

        final DataObject dataObj = PersistenceHandler.persistence.get(query);
        Iterator it = dataObj.getRows("Ptrx_ServiceDetails");
        while(it.hasNext())
        {
            Row row=(Row)it.next();
            Long resourceId=(Long)row.get("RESOURCEID");
            Long accountId_=(Long)row.get("ACCOUNTID");
            if(accountId_.longValue()==accountId.longValue())
            {
                String resourceName =PersistenceHandler.getResourceName(resourceId);
                String serviceName =(String)row.get("SERVICENAME");
                // Names are HTML-escaped because the fragment goes straight into mail HTML.
                sb.append(escapeHtml(resourceName));
                sb.append("\\");
                sb.append(escapeHtml(serviceName));
                sb.append("<br>");
            }
        }
        message=sb.toString();
        return message;
    }

    /**
     * Same as getAssociatedServiceAccountMessage but over Ptrx_LAResetStatus and
     * Ptrx_LocalServiceDetails, producing resource\service<br> per matching row.
     */
    public static String getAssociatedLocalServiceAccountMessage(final Long accountId) throws Exception
    {
        String message="";
        StringBuffer sb=new StringBuffer();
        final Table baseTable = new Table("Ptrx_LAResetStatus");
        final SelectQuery query = new SelectQueryImpl(baseTable);

        final String[] confJoinCol1 = { "RESOURCEID" };
        final String[] confJoinCol2 = { "RESOURCEID" };

        final Column confColumn = new Column("Ptrx_LAResetStatus", "ACCOUNTID");

        query.addSelectColumn(confColumn);
        query.addSelectColumn(new Column("Ptrx_LAResetStatus", "RESOURCEID"));
        query.addSelectColumn(new Column("Ptrx_LocalServiceDetails", "RESOURCEID"));
        query.addSelectColumn(new Column("Ptrx_LocalServiceDetails", "*"));
        final Join resourceConfJoin = new Join("Ptrx_LAResetStatus", "Ptrx_LocalServiceDetails", confJoinCol1, confJoinCol2, 2);
        query.addJoin(resourceConfJoin);

        final Column col = new Column("Ptrx_LAResetStatus", "ACCOUNTID");
        final Criteria crit = new Criteria(col, accountId, 0);
        query.setCriteria(crit);

        final DataObject dataObj = PersistenceHandler.persistence.get(query);
        Iterator it = dataObj.getRows("Ptrx_LocalServiceDetails");
        while(it.hasNext())
        {
            Row row=(Row)it.next();
            Long resourceId=(Long)row.get("RESOURCEID");
            Long accountId_=(Long)row.get("ACCOUNTID");
            // Filters out detail rows that belong to other accounts on the same resource, since
            // the join is on resource alone.
            if(accountId_.longValue()==accountId.longValue())
            {
                String resourceName =PersistenceHandler.getResourceName(resourceId);
                String serviceName =(String)row.get("SERVICENAME");
                sb.append(escapeHtml(resourceName));
                sb.append("\\");
                sb.append(escapeHtml(serviceName));
                sb.append("<br>");
            }
        }
        message=sb.toString();
        return message;
    }

    /**
     * Blocks the calling thread for the configured report timeout, read as seconds; 30 becomes
     * 30000 milliseconds. The product is int arithmetic, so a timeout above 2147483 seconds
     * overflows to a negative value and Thread.sleep throws.
     */
    public static void sendSAReport(boolean isCriteriaGroup, PasswordRotationDetails pwdDetails, Long grId) throws Exception {
        log.log(INFO, "Entering sendSAReport");
        int timeout = PMPUtils.getServiceAccountReporttTimeOut();
        log.log(INFO, "Going to wait for the time {0} seconds", PMPUtils.getServiceAccountReporttTimeOut());
        Thread.sleep(timeout * 1000);
        log.log(INFO, "Going to fetch the data for service account reset status");
    }

    /**
     * Plain service mail: all three flags are false, so the service accounts column, subject and
     * message are used.
     */
    public static void sendAssociatedServiceAccountsMail(PasswordRotationDetails pwdRotDetails, final String accName, final String userName) throws Exception{
        sendAssociatedServiceAccountsMail(pwdRotDetails, accName, userName, false, false, false);
    }

    /**
     * Scheduled tasks mail; isSchTask takes precedence over the other two flags in every branch.
     */
    public static void sendAssociatedSchTasksMail(PasswordRotationDetails pwdRotDetails, final String accName, final String userName) throws Exception{
        sendAssociatedServiceAccountsMail(pwdRotDetails, accName, userName, true, false, false);
    }

    /**
     * Application pool mail; chosen only because isSchTask is false.
     */
    public static void sendAssociatedAppPoolMail(PasswordRotationDetails pwdRotDetails, final String accName, final String userName) throws Exception{
        sendAssociatedServiceAccountsMail(pwdRotDetails, accName, userName, false, true, false);
    }

    /**
     * IIS web config mail, which also switches the heading and the body template.
     */
    public static void sendAssociatedIisWebconfMail(PasswordRotationDetails pwdRotDetails, final String accName, final String userName) throws Exception{
        sendAssociatedServiceAccountsMail(pwdRotDetails, accName, userName, false, false, true);
    }


    /**
     * Local service mail for a single host.
     */
    public static void sendAssociatedLocalServiceAccountsMail(PasswordRotationDetails pwdRotDetails ,final String accName, final String userName)throws Exception {
        sendAssociatedLocalServiceAccountsMail(pwdRotDetails, accName, userName, false);

    }
    /**
     * Local scheduled tasks mail for a single host.
     */
    public static void sendAssociatedLocalSchTasksMail(PasswordRotationDetails pwdRotDetails ,final String accName, final String userName)throws Exception {
        sendAssociatedLocalServiceAccountsMail(pwdRotDetails, accName, userName, true);

    }

    /**
     * Builds an HTML table with one row for the account and its associated local services or
     * scheduled tasks, then mails it to every address in getUserMailIds and every user in
     * getUserIdsToNotify. An empty or blank associated message returns before any mail is sent. A
     * null message is not caught by that check and StringBuffer appends it as the text null. With
     * accName null the table has only its header.
     */
    public static void sendAssociatedLocalServiceAccountsMail(PasswordRotationDetails pwdRotDetails ,final String accName, final String userName, final boolean isSchTask)throws Exception {
        log.log(INFO, "Going to send mail for associated service account reset");
        String message="";
        String serviceAccountMessage=null;
        String scheduledAccountMessage=null;

        StringBuffer sb=new StringBuffer();
        sb.append("<br><br><span style=\"font:Bold 12px Open Sans;color:#3366FF; line-height:30px;\">" + I18NUserUtil.getMsg("java.ServiceAccountReset.Passwords_successfully_updated") + "</span>");
        sb.append("<table width=\"100%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\"><tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">Resource Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">" + I18NUserUtil.getMsg("java.ReportUtil.Account_Name_0") + "</td>");
        if(isSchTask) {
            sb.append("<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">" + I18NUserUtil.getMsg("java.ServiceAccountReset.Associated_Scheduled_Tasks_host_namescheduled")+"</td></tr>");
        }
        else{
            sb.append("<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">" + I18NUserUtil.getMsg("java.ServiceAccountReset.Associated_Service_Accounts_host_nameservice")+"</td></tr>");
        }

        sb.append("</tr>");
        // The account ID is derived from the resource and account names, the same key the reset
        // methods store rows under.
        if(!(accName==null))
        {
            Long accountId=PersistenceHandler.getResourceId(accName,userName);
            if(isSchTask){
                scheduledAccountMessage=ScheduledTaskUtil.getAssociatedLocalSchTasksMessage(accountId);
            }
            else{
                serviceAccountMessage=ServiceAccountReset.getAssociatedLocalServiceAccountMessage(accountId);
            }
            if(isSchTask && scheduledAccountMessage!=null && scheduledAccountMessage.trim().equals(""))
                return;
            if(!isSchTask && serviceAccountMessage!=null && serviceAccountMessage.trim().equals(""))
                return;
            sb.append("<tr style=\"font:11px Open Sans;line-height:20px;\">");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\">");
            sb.append(escapeHtml(accName));
            sb.append("</td>");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">");
            sb.append(escapeHtml(userName));
            sb.append("</td>");
            if(isSchTask){
                sb.append("    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">");
                sb.append(scheduledAccountMessage);
                sb.append("</td>");
            }
            else{
                sb.append("    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">");
                sb.append(serviceAccountMessage);
                sb.append("</td>");
            }
            sb.append("</tr>");
        }
        sb.append("</table>");
        message=sb.toString();

        // Passing a null account name gives the resource's own ID, whose DNS name appears bold in
        // the mail body.
        final Long resourceId=PersistenceHandler.getResourceId(accName, null);
        PersistenceHandler.getResourceId(accName,userName);
        PersistenceHandler.getResourceDomain(resourceId);

        String resources="";
        final String resName=PersistenceHandler.getDNSName(resourceId);
        resources  = "<strong>"+escapeHtml(resName)+"</strong> ";

        String emailAddressOut="";
        String emailUserName="";
        String[] toAddress=new String[1];
        String subject=I18NUserUtil.getMsg("java.ServiceAccountReset.Windows_service_account_password_reset");
        if(isSchTask)
            subject=I18NUserUtil.getMsg("java.ServiceAccountReset.Windows_scheduled_tasks_password_reset");
        String sAccounts=I18NUserUtil.getMsg("java.ServiceAccountReset.as_their_service_accounts");
        if(isSchTask)
            sAccounts=I18NUserUtil.getMsg("java.ServiceAccountReset.as_their_scheduled_accounts");
        // The body template gets the host DNS name, the account, the bold resource list and the
        // services or tasks phrase, with the names HTML-escaped.
        String body = I18NUserUtil.getMsg("java.ServiceAccountReset.brConsequent_to_the_update_of", escapeHtml(resName), escapeHtml(userName), resources, sAccounts);

        for(String emailAddress: pwdRotDetails.getUserMailIds()){
            emailUserName=PMPNotificationUtils.getUserNameFromMailId(emailAddress);

            // When no user name is linked to the address, the text before the first @ is used as
            // the greeting name.
            if( (emailUserName==null || (emailUserName!=null && "".equals(emailUserName)) )&& emailAddress!=null && emailAddress.indexOf("@")!=-1){
                String[] val2 = emailAddress.split("@");
                emailUserName=val2[0];
            }
            String val = "<span style=\"padding-bottom:20px; font:12px  Open Sans;color:#000000; line-height:20px;\">Hi ";
            String messageWithFirstName=val+escapeHtml(emailUserName)+","+body + "</span>" + message;
            toAddress[0]=emailAddress;
            // Addresses equal to Not Applicable are skipped. toAddress is reused, so each mail
            // goes to one recipient, and a person present in both lists gets two mails.
            if (emailAddress!=null && ! "Not Applicable".equals(emailAddress)) {
                ClientUtil.sendMail(toAddress,subject,messageWithFirstName,null, "text/html;charset=UTF-8");
            }
        }

        for (Long  userId : pwdRotDetails.getUserIdsToNotify()) {
            emailUserName = PMPNotificationUtils.getFirstNameFrmUsrId(userId);
            emailAddressOut=PMPNotificationUtils.getUsrMailIdFrmId(userId);
            String val = "<span style=\"padding-bottom:20px; font: 12px  Open Sans;color:#000000; line-height:20px;\">Hi ";
            String messageWithFirstName=val+escapeHtml(emailUserName)+","+body + " </span>" +message;
            toAddress[0]=emailAddressOut;
            if (emailAddressOut!=null && ! "Not Applicable".equals(emailAddressOut)) {
                ClientUtil.sendMail(toAddress,subject,messageWithFirstName,null, "text/html;charset=UTF-8");
            }
        }
    }


    /**
     * Builds and sends the mail for domain service accounts, scheduled tasks, application pools or
     * IIS web config. The flags are tested in that order, so isSchTask wins over isAppPool, which
     * wins over isIISWebconfig, and all false means services. The table has one row for the
     * account, and the body lists the DNS names of every resource in the account's groups. As in
     * the local variant, an empty or blank associated message returns without sending.
     */
    public static void sendAssociatedServiceAccountsMail(PasswordRotationDetails pwdRotDetails, final String accName, final String userName, boolean isSchTask, boolean isAppPool, boolean isIISWebconfig) throws Exception{
        log.log(INFO, "Going to send mail for associated service account reset");
        String message="";
        String errorMessage="";
        String serviceAccountMessage=null;
        String scheduledAccountMessage=null;
        String appPoolAccountMessage=null;
        String iisWebconfAccountMessage=null;

        StringBuffer sb=new StringBuffer();
        if(isIISWebconfig)
            sb.append("<br><br><span style=\"font:Bold 12px Open Sans;color:#3366FF; line-height:30px;\">" + I18NUserUtil.getMsg("java.ServiceAccountReset.password_update_completed") + "</span>");
        else
            sb.append("<br><br><span style=\"font:Bold 12px Open Sans;color:#3366FF; line-height:30px;\">" + I18NUserUtil.getMsg("java.ServiceAccountReset.Passwords_successfully_updated") + "</span>");
        sb.append("<table width=\"100%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\"><tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">Resource Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">" + I18NUserUtil.getMsg("java.ReportUtil.Account_Name_0") + "</td>");
        if(isSchTask)
            sb.append("<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">" + I18NUserUtil.getMsg("java.ServiceAccountReset.Associated_Scheduled_Tasks_host_namescheduled")+"</td></tr>");
        else if(isAppPool)
            sb.append("<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">" + I18NUserUtil.getMsg("java.ServiceAccountReset.Associated_Scheduled_Tasks_host_nameapppool")+"</td></tr>");
        else if(isIISWebconfig)
            sb.append("<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">" + I18NUserUtil.getMsg("java.ServiceAccountReset.Associated_iiswebsite")+"</td></tr>");
        else
            sb.append("<td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">" + I18NUserUtil.getMsg("java.ServiceAccountReset.Associated_Service_Accounts_host_nameservice")+"</td></tr>");


        sb.append("</tr>");
        if(!(accName==null))
        {
            Long accountId=PersistenceHandler.getResourceId(accName,userName);
            if(isSchTask){
                scheduledAccountMessage=ScheduledTaskUtil.getAssociatedSchTasksMessage(accountId);
            }
            else if(isAppPool){
                appPoolAccountMessage = ServiceAccountUtils.getAssociatedAppPoolAccountMessage(accountId);
            }
            else if(isIISWebconfig){
                // The IIS message is narrowed to the resource or account IDs carried in the
                // rotation details.
                iisWebconfAccountMessage = ServiceAccountUtils.getAssociatedIisWebconfAccountMessage(accountId,
                        pwdRotDetails.getResAccIdsToNotify());
            }
            else{
                serviceAccountMessage=ServiceAccountReset.getAssociatedServiceAccountMessage(accountId);
            }
            if(isSchTask && scheduledAccountMessage!=null && scheduledAccountMessage.trim().equals(""))
                return;
            if(isAppPool && appPoolAccountMessage!=null && appPoolAccountMessage.trim().equals(""))
                return;
            if(isIISWebconfig && iisWebconfAccountMessage!=null && iisWebconfAccountMessage.trim().equals(""))
                return;
            if(!isSchTask && !isAppPool && !isIISWebconfig && serviceAccountMessage!=null && serviceAccountMessage.trim().equals(""))
                return;
            sb.append("<tr style=\"font:11px Open Sans;line-height:20px;\">");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\">");
            sb.append(escapeHtml(accName));
            sb.append("</td>");
            sb.append("    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">");
            sb.append(escapeHtml(userName));
            sb.append("</td>");
            if(isSchTask){
                sb.append("    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">");
                sb.append(scheduledAccountMessage);
                sb.append("</td>");
            }
            else if(isAppPool){
                sb.append("    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">");
                sb.append(appPoolAccountMessage);
                sb.append("</td>");
            }
            else if(isIISWebconfig){
                sb.append("    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">");
                sb.append(iisWebconfAccountMessage);
                sb.append("</td>");
            }

            else{
                sb.append("    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">");
                sb.append(serviceAccountMessage);
                sb.append("</td>");
            }
            sb.append("</tr>");
        }
        sb.append("</table>");
        message=sb.toString()+errorMessage;


        // The body uses the domain of the account's resource, and the resource set is rebuilt from
        // the account's groups just as the reset path does.
        final Long resourceId=PersistenceHandler.getResourceId(accName, null);
        final Long accountId=PersistenceHandler.getResourceId(accName,userName);
        final String domainName =PersistenceHandler.getResourceDomain(resourceId);
        HashSet resourceSet= getResourceSet(accountId);

        String resources="";
        Iterator ir=resourceSet.iterator();
        while(ir.hasNext())
        {
            Long resId=(Long)ir.next();
            final String resName=PersistenceHandler.getDNSName(resId);
            // Each name is bold and followed by a comma and space, trailing one included; hosts a
            // and b give <strong>a</strong>, <strong>b</strong>, .
            resources += "<strong>"+escapeHtml(resName)+"</strong>, ";
        }

        String emailAddress="";
        String emailUserName="";
        String[] toAddress=new String[1];
        String subject=I18NUserUtil.getMsg("java.ServiceAccountReset.Windows_service_account_password_reset");
        if(isSchTask)
            subject=I18NUserUtil.getMsg("java.ServiceAccountReset.Windows_scheduled_tasks_password_reset");
        else if(isAppPool)
            subject=I18NUserUtil.getMsg("java.ServiceAccountReset.IIS_Application_pools_password_reset");
        else if(isIISWebconfig)
            subject=I18NUserUtil.getMsg("java.ServiceAccountReset.IIS_Website_webconf_password_reset");
        String sAccounts=I18NUserUtil.getMsg("java.ServiceAccountReset.as_their_service_accounts");
        if(isSchTask)
            sAccounts=I18NUserUtil.getMsg("java.ServiceAccountReset.as_their_scheduled_accounts");
        else if(isAppPool)
            sAccounts=I18NUserUtil.getMsg("java.ServiceAccountReset.as_their_apppool_accounts");
        else if(isIISWebconfig){
            // For IIS web config the group-wide list is replaced by the single DNS name tied to
            // the rotation details, and sAccounts is left unused because the IIS template takes no
            // such argument.
            String dnsName = PersistenceHandler.getDNSName(pwdRotDetails.getResAccIdsToNotify());
            resources="<strong>"+escapeHtml(dnsName)+"</strong>, ";
        }

        String body = I18NUserUtil.getMsg("java.ServiceAccountReset.brConsequent_to_the_update_of", escapeHtml(domainName), escapeHtml(userName), resources, sAccounts);
        if(isIISWebconfig){
            body = I18NUserUtil.getMsg("java.ServiceAccountReset.brConsequent_to_the_update_of_iiswebconfig", escapeHtml(domainName), escapeHtml(userName), resources);
        }

        for(String emailAddressIm: pwdRotDetails.getUserMailIds()){
            emailUserName=PMPNotificationUtils.getUserNameFromMailId(emailAddressIm);

            // As in the local mail, an address with no linked user name is greeted with the text
            // before its first @.
            if( (emailUserName==null || (emailUserName!=null && "".equals(emailUserName)) )&& emailAddressIm!=null && emailAddressIm.indexOf("@")!=-1){
                String[] val2 = emailAddressIm.split("@");
                emailUserName=val2[0];
            }
            // The greeting and body are wrapped by one message template and the HTML table is
            // appended after it.
            String messageWithFirstName = I18NUserUtil.getMsg("java.ServiceAccountReset.WindowsServiceAccountMessage",escapeHtml(emailUserName),body) + message;
            toAddress[0]=emailAddressIm;
            if (emailAddressIm!=null && ! "Not Applicable".equals(emailAddressIm)) {
                ClientUtil.sendMail(toAddress,subject,messageWithFirstName,null, "text/html;charset=UTF-8");
            }
        }

        for (Long  userId : pwdRotDetails.getUserIdsToNotify()) {
            emailUserName = PMPNotificationUtils.getFirstNameFrmUsrId(userId);
            emailAddress=PMPNotificationUtils.getUsrMailIdFrmId(userId);
            String messageWithFirstName = I18NUserUtil.getMsg("java.ServiceAccountReset.WindowsServiceAccountMessage",escapeHtml(emailUserName),body) + message;
            toAddress[0]=emailAddress;
            // Addresses equal to Not Applicable are skipped, and each mail carries a single
            // recipient.
            if (emailAddress!=null && ! "Not Applicable".equals(emailAddress)) {
                ClientUtil.sendMail(toAddress,subject,messageWithFirstName,null, "text/html;charset=UTF-8");
            }
        }
    }

    /**
     * Replaces every double quote with the literal token PMP_DQ_CHAR; a"b becomes aPMP_DQ_CHARb.
     * replaceAll treats the pattern as a regex, but a lone double quote has no special meaning
     * there. Null input returns null.
     */
    public static  String escapeSpecialChar(String password)throws Exception
    {
        String passwd = null;
        if(password!=null){
            passwd  =  password.replaceAll("\"","PMP_DQ_CHAR"); //escaping special character
        }
        return passwd;
    }

    /**
     * Escapes the five HTML-special characters, e.g. <a&b> becomes &lt;a&amp;b&gt;. Null returns
     * null, which StringBuffer.append then writes as the text null.
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        // The buffer starts at the input length and grows as escapes add text; & alone becomes
        // five characters.
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
