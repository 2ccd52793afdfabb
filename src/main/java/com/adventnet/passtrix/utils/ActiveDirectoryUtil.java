package com.adventnet.passtrix.utils;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.asset.util.WorkStationDiscoverUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ActiveDirectoryUtil {

    /**
     * Maps an OU's ADS path to its tree node ID; it is static and shared by all callers, and this
     * class never clears it.
     */
    public static Hashtable hash = new Hashtable();

    public static AtomicInteger recentLicenseCount = new AtomicInteger(0);
    public static AtomicLong recentConnectionUserCount = new AtomicLong(0);

    private static Logger log = Logger.getLogger(ActiveDirectoryUtil.class.getName());

    /**
     * This method is to setup the Domain details to AD. DOMAINNAME, DCNAME, SECDCNAME, HOUR, LOGINNAME and PASSWORD
     * should be sent in request object
     *
     * @param request HttpServletRequest object
     * @throws Exception
     * @return "SUCCESS"
     */
    public static String setDomainDetails(HttpServletRequest request) throws Exception {
        PMPThreadLocal.setCustomVariablesElement("setDomainDetails", "true");
        String toRet = "SUCCESS";
        String userName = PasstrixliteUtil.getUserName(request);
        String domainName = request.getParameter("DOMAINNAME");
        String domainController = request.getParameter("DCNAME");
        String secDCName = request.getParameter("SECDCNAME");
        String day = request.getParameter("DAY");
        // Minutes are always "0", so only DAY and HOUR reach the schedule.
        String min = "0";
        String hour = request.getParameter("HOUR");
        String loginName = request.getParameter("LOGINNAME");
        String password = request.getParameter("PASSWORD");
        String connection_mode = request.getParameter("connection_mode");
        String isResource = request.getParameter("ISRES");
        String ignoreDisabled = request.getParameter("IGNOREDISABLED");
        boolean isRes = false;
        boolean importRes = true;
        // A resource import keeps importRes true unless IGNOREDISABLED is set; otherwise the
        // stored ignore-disabled setting for the domain decides.
        if ((isResource != null) && "true".equals(isResource)) {
            isRes = true;
        } else {
            importRes = !Boolean.parseBoolean(getIgnoreDisabled(domainName));
        }
        // IGNOREDISABLED=true turns off importRes in both cases.
        if ((ignoreDisabled != null) && "true".equals(ignoreDisabled)) {
            importRes = false;
        }
        String resId = request.getParameter("RESOURCEID");
        String accId = request.getParameter("ACCOUNTID");
        // If the edition lacks resource sync, the schedule is zeroed.
        if (isRes && !Roles.FeatureRole.get("ActiveDirectory_Resource_Sync").isEditionSupported()) {
            day = "0"; min = "0"; hour = "0";
        }
        long resourceId = 0l;
        long accountId = 0l;
        // A non-numeric RESOURCEID or ACCOUNTID throws NumberFormatException to the caller.
        if (resId != null) {
            resourceId = Long.parseLong(resId);
        }
        if (accId != null) {
            accountId = Long.parseLong(accId);
        }
        boolean isSSL = false;
        if ((connection_mode != null) && "SSL".equals(connection_mode)) { isSSL = true; }
        // When both a resource and an account ID are given, the typed login name and password are
        // blanked before the details are stored.
        if ((resourceId != 0) && (accountId != 0)) {
            loginName = "";
            password = "";
        }
        String ipAddress = ClientUtil.getRemoteHost(request);
        updateDomainDetails(isRes, userName, domainName, domainController, loginName, password, resourceId, accountId,
                            secDCName, day, hour, min, null, null, true, false, true, false, false, isSSL, null, true,
                            ipAddress, importRes);
        return toRet;
    }

    public static ArrayList getOUsInDomain(String domainName, String domainController, String loginName, String password, boolean isSSL) throws Exception {
        WorkStationDiscoverUtil util = WorkStationDiscoverUtil.getInstance();
        ArrayList list = new ArrayList();
        try {
            list = util.getOrgUnitsInDomain(domainName, domainController, loginName, password, isSSL, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    public static ArrayList getRootOUs(String domainName, String domainController, String loginName, String password, boolean isSSL) throws Exception {
        WorkStationDiscoverUtil util = WorkStationDiscoverUtil.getInstance();
        ArrayList list = new ArrayList();
        try {
            list = util.getOrgUnitsInDomain(domainName, domainController, loginName, password, isSSL, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    public static ArrayList getOUsInDomain(String domainName, ArrayList dcList, String loginName, String password, boolean isSSL) throws Exception {
        return getOUsInDomain(null, domainName, dcList, loginName, password);
    }

    public static ArrayList getOUsInDomain(HttpServletRequest request, String domainName, ArrayList dcList, String loginName, String password) throws Exception {
        boolean isSSL = false;
        // With a null request, SSL stays off and no session attribute is written.
        String connection_mode = (request != null) ? request.getParameter("connection_mode") : null;
        if ((connection_mode != null) && "SSL".equals(connection_mode)) { isSSL = true; }
        WorkStationDiscoverUtil util = WorkStationDiscoverUtil.getInstance();
        ArrayList list = new ArrayList();
        String domainController = null;
        // Controllers are tried in list order, and the first one that returns a non-empty list
        // wins; a controller that throws is logged and the next one is tried.
        int size = dcList.size();
        for (int i = 0; i < size; i++) {
            domainController = (String) dcList.get(i);
            domainController = domainController.trim();
            if (request != null) {
                Long userId = PersistenceHandler.getUserId(request);
                // The session attribute holds the controller being tried and is reset to null
                // before any return.
                PasstrixliteUtil.setSessionDataTypeAttribute(request, ("__PMP__" + userId + "__DCNAME"), domainController);
            }
            try {
                if ("true".equals(PasstrixliteUtil.getSystemProperty("subou.enabled"))) {
                    list = util.getOrgUnitsInDomain(domainName, domainController, loginName, password, isSSL, true);
                } else {
                    list = util.getOrgUnitsInDomain(domainName, domainController, loginName, password, isSSL, false);
                }
                if (list.isEmpty()) { continue; }
                else {
                    if (request != null) {
                        Long userId = PersistenceHandler.getUserId(request);
                        PasstrixliteUtil.setSessionDataTypeAttribute(request, ("__PMP__" + userId + "__DCNAME"), null);
                    }
                    return list;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (request != null) {
            Long userId = PersistenceHandler.getUserId(request);
            PasstrixliteUtil.setSessionDataTypeAttribute(request, ("__PMP__" + userId + "__DCNAME"), null);
        }
        // When every controller fails or returns nothing, the result is an empty list, never null.
        return list;
    }

    public static String getTreeFromList(ArrayList domainOUs, String domainName, String nonceValue) throws Exception {
        String htmlContent = "";
        // The first element is taken as the domain root, and its name is overwritten with
        // domainName in the caller's Properties; an empty list throws IndexOutOfBoundsException.
        Properties rootNode = (Properties) domainOUs.get(0);
        rootNode.setProperty("name", domainName);
        String rootNodeName = (String) rootNode.getProperty("name");
        String rootNodePath = (String) rootNode.getProperty("adsPath");
        String rootKey = domainName;
        int domainOUsCount = domainOUs.size();
        // Above ouCount OUs the tree script is not emitted, and above domainOuLimit nothing is
        // rendered as a tree; with the defaults, 300 OUs gives isTree false but isWithinLimit
        // true.
        int ouCount = 250;
        int domainOuLimit=10000;
        try {
            String ouCountStr = PasstrixliteUtil.getSystemProperty("domain.ou.count");
            String domainOuLimitStr = PasstrixliteUtil.getSystemProperty("domain.ou.limit");
            if (ouCountStr != null) {
                ouCount = Integer.parseInt(ouCountStr);
            }
            if(domainOuLimitStr!=null){
                domainOuLimit=Integer.parseInt(domainOuLimitStr);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Only ouCount is reset here; if the limit property is the one that fails to parse,
            // domainOuLimit keeps its default of 10000.
            ouCount = 250;
        }
        boolean isTree = true;
        boolean isWithinLimit = true;
        if (domainOUsCount > ouCount) {
            isTree = false;
        }
        if (domainOUsCount > domainOuLimit) {
            isWithinLimit = false;
        }
        if (isTree && isWithinLimit) {
            // With subou.enabled, the root is emitted as a "1,0,name" line; otherwise it is
            // emitted as a script call carrying the request's nonce.
            if ("true".equals(PasstrixliteUtil.getSystemProperty("subou.enabled"))) {
                htmlContent = htmlContent + "1,0," + PasstrixliteUtil.encodeHTML(escapeQuote(rootNodeName)) + "\n";
            } else {
                htmlContent = htmlContent + "<script nonce='" + nonceValue + "'>createNode('" + PasstrixliteUtil.encodeJavaScript(escapeQuote(rootNodeName))
                    + "','1','main','1',false);</script>";
            }
        }
        // Old OU rows for the domain are removed before the root is stored as OUID "1", so that
        // IDs start again from the root.
        deleteADOUDetails(domainName);
        addADOUDetails("1", domainName, rootNodePath, "1", rootKey, rootKey);
        // The root path is mapped to "1" so that getHtmlTree can look up the parent ID of each
        // child OU.
        hash.put(rootNodePath, "1");
        htmlContent = getHtmlTree(domainName, hash, rootNodePath, htmlContent, domainOUs, isTree, isWithinLimit, nonceValue);
        return htmlContent;
    }

    private static void deleteADOUDetails(String domainName) throws Exception {
        if (domainName != null) {
            QueryUtil quObj = new QueryUtil();
            ArrayList<Object> params = new ArrayList<Object>();
            try {
                String mspCriteria = MSPUtil.getMSPCriteriaString("DUMMYID", false);
                // The criteria string from MSPUtil is appended after the domain filter; errors are
                // printed and swallowed, and a null domain does nothing.
                String query = "DELETE FROM Ptrx_ADOUDetails WHERE DOMAINNAME = ? " + mspCriteria;
                params.add(domainName);
                quObj.execute(query, params);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                quObj.safeClose();
            }
        }
    }

    private static void deleteADOUImportDetails(String domainName) throws Exception {
        if (domainName != null) {
            QueryUtil quObj = new QueryUtil();
            ArrayList<Object> params = new ArrayList<Object>();
            try {
                String mspCriteria = MSPUtil.getMSPCriteriaString("DUMMYID", false);
                String query = "DELETE FROM Ptrx_ADOUImportDetails WHERE DOMAINNAME = ? " + mspCriteria;
                params.add(domainName);
                quObj.execute(query, params);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                quObj.safeClose();
            }
        }
    }

    public static String getNodeName(String domainName, String ouId) throws Exception {
        return getNodeName(domainName, ouId, false);
    }

    public static String getNodeName(String domainName, String ouId, boolean isPath) throws Exception {
        return getNodeName(false, domainName, ouId, isPath, false, true);
    }

    public static String getNodeName(boolean isSync, String domainName, String adsPath, boolean isPath, boolean isUserOU, boolean isFirstSync) throws Exception {
        String nodeName = null;
        Column col, col1;
        Criteria crit, crit1;
        String colName;
        DataObject dataObj = null;
        if ((domainName != null) && (adsPath != null)) {
            if (isFirstSync) {
                col = new Column("Ptrx_ADOUDetails", "DOMAINNAME");
                crit = new Criteria(col, domainName, 0);
                colName = "OUID";
                if (isPath) {
                    colName = "ADSPATH";
                }
                col1 = new Column("Ptrx_ADOUDetails", colName);
                crit1 = null;
                // The path is escaped before either criterion is built, and in the OUID case it
                // must still parse as a Long or a NumberFormatException is thrown.
                adsPath = ClientUtil.getEscapedSearchString(adsPath);
                if (isPath) {
                    crit1 = new Criteria(col1, adsPath, 2);
                } else {
                    crit1 = new Criteria(col1, new Long(adsPath), 0);
                }
                crit = crit.and(crit1);
                dataObj = PersistenceHandler.getObjects("Ptrx_ADOUDetails", crit);
                if (dataObj.containsTable("Ptrx_ADOUDetails")) {
                    Row row = dataObj.getFirstRow("Ptrx_ADOUDetails");
                    nodeName = (String) row.get("GROUPNAME");
                }
                // A non-empty group name from the group sync details overrides the OU name found
                // above.
                if (isSync && isPath) {
                    DataObject dObj = PersistenceHandler.getSQLObjects("Ptrx_ActiveDirectoryGroupSyncDetails", "ADSPATH", adsPath, true);
                    if (dObj.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails")) {
                        Long groupId = (Long) dObj.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "GROUP_ID");
                        if (groupId != null) {
                            Hashtable grpDetails = PMPNotificationUtils.getUserGroupDetails(groupId);
                            String grpNameStr = (String) grpDetails.get("GRPNAME");
                            if ((grpNameStr != null) && !("".equals(grpNameStr))) {
                                nodeName = grpNameStr;
                            }
                        }
                    }
                }
            }
            // This fallback runs only when isFirstSync is false, so a first-sync call that finds
            // no row returns null.
            if ((nodeName == null) && (!isFirstSync)) {
                if (!isUserOU) {
                                        boolean escapeCommaInOUName = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("ouimport.escapecomma", "false"));

                                        if(escapeCommaInOUName){
                                            // With ouimport.escapecomma set, every backslash is
                                            // stripped and the result is the name returned, for
                                            // example "OU=A\,B" becomes "OU=A,B".
                                            adsPath= adsPath.replaceAll("\\\\", "");
                                        }
                    // Outside user OUs, the path itself serves as the node name; no table is read.
                    nodeName = adsPath;
                } else {
                    
                    Criteria c1 = null;
                    if(adsPath.contains("LDAP:")) {
                        String orgUnit ="";
                        String matchStr = null;
                        String tempStr = adsPath;
                        while(tempStr.contains("OU=") || tempStr.contains("CN=")){
                            matchStr = (tempStr.contains("OU=") ? "OU=" : "CN=");
                            int ouIndex = tempStr.indexOf(matchStr);
                            orgUnit = (String)tempStr.substring(ouIndex+3, tempStr.indexOf(",", ouIndex)) + "\\" + orgUnit ;
                            tempStr = tempStr.substring(tempStr.indexOf(",", ouIndex)+1, tempStr.length());                            
                        }
                        // Dropping the trailing backslash leaves "A\B"; a backslash remaining
                        // means two or more levels, and only then are backslashes in the stored
                        // path escaped for the lookup.
                        String adsPathforEscapeChar = orgUnit.length() > 0 ? orgUnit.substring(0,orgUnit.length() -1) : orgUnit;
                        if(adsPathforEscapeChar.contains("\\")){
                            c1 = new Criteria(new Column("Ptrx_ADOUImportDetails", "ADSPATH") ,ClientUtil.escapeChars(adsPath, "\\"),2);
                        }
                        else{
                            c1 = new Criteria(new Column("Ptrx_ADOUImportDetails", "ADSPATH"),adsPath,2);
                        }
                    } else if (adsPath.contains("\\")) {
                        c1 = new Criteria(new Column("Ptrx_ADOUImportDetails", "GROUPNAME"),ClientUtil.escapeChars(adsPath, "\\"), 0);                        
                    }
                    else {
                        c1 = new Criteria(new Column("Ptrx_ADOUImportDetails", "GROUPNAME"),adsPath,0);
                        
                    }
                    Criteria c2 = c1.and(new Criteria(new Column("Ptrx_ADOUImportDetails", "DOMAINNAME"), domainName ,0));
                    dataObj = PersistenceHandler.getObjects("Ptrx_ADOUImportDetails", c2);
                    if (dataObj.containsTable("Ptrx_ADOUImportDetails")) {
                        nodeName = (String) dataObj.getFirstValue("Ptrx_ADOUImportDetails", "GROUPNAME");
                    }
                }
                if (isSync && isPath) {
                    DataObject dObj = PersistenceHandler.getSQLObjects("Ptrx_ActiveDirectoryGroupSyncDetails", "ADSPATH", adsPath, true);
                    if (dObj.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails")) {
                        Long groupId = (Long) dObj.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "GROUP_ID");
                        if (groupId != null) {
                            Hashtable grpDetails = PMPNotificationUtils.getUserGroupDetails(groupId);
                            String grpNameStr = (String) grpDetails.get("GRPNAME");
                            if ((grpNameStr != null) && !("".equals(grpNameStr))) {
                                nodeName = grpNameStr;
                            }
                        }
                    }
                }

            }
        }
        return nodeName;
    }

    /**
     * Returns null unless isFirstSync is true and a row matches the domain and numeric OUID.
     */
    public static String getADSPath(String domainName, String ouId, boolean isUserOU, boolean isFirstSync) throws Exception {
        String adsPath = null;
        if ((domainName != null) && (ouId != null)) {
            Column col;
            Criteria crit;
            Column col1;
            Criteria crit1;
            DataObject dataObj = null;
            if (isFirstSync) {
                col = new Column("Ptrx_ADOUDetails", "DOMAINNAME");
                crit = new Criteria(col, domainName, 0);
                col1 = new Column("Ptrx_ADOUDetails", "OUID");
                crit1 = new Criteria(col1, new Long(ouId), 0);
                crit = crit.and(crit1);
                dataObj = PersistenceHandler.getObjects("Ptrx_ADOUDetails", crit);
                if (dataObj.containsTable("Ptrx_ADOUDetails")) {
                    Row row = dataObj.getFirstRow("Ptrx_ADOUDetails");
                    adsPath = (String) row.get("ADSPATH");
                }
            }
        }
        return adsPath;
    }

    /**
     * Removes every member row of the named group, while the group row itself is kept; an unknown
     * group name does nothing.
     */
    protected static void deleteResourcesFromGroup(String resourceGroupName) throws Exception {
        DataObject data = PersistenceHandler.getObjects("Ptrx_ResourceGroup", "GROUPNAME", resourceGroupName);
        if (data.containsTable("Ptrx_ResourceGroup")) {
            Long groupId = (Long) data.getFirstValue("Ptrx_ResourceGroup", "GROUPID");
            data = PersistenceHandler.getObjects("Ptrx_ResourceGroupMembers", "GROUPID", groupId);
            if (data.containsTable("Ptrx_ResourceGroupMembers")) {
                data.deleteRows("Ptrx_ResourceGroupMembers", (Criteria) null);
                PersistenceHandler.persistence.update(data);
            }
        }
    }

    protected static void deleteResourcesFromGroup(String resourceGroupName, ArrayList resourceList, String fqdn) throws Exception {
        log.log(Level.FINEST, "Inside deleteResourcesFromGroup method...");
        log.log(Level.FINEST, "resourceGroupName = {0}", new Object[]{resourceGroupName});
        //Converting resource list to lowercase, so that comparison is not case sensitive
        ArrayList<String> adGroupResourceList = new ArrayList<String>();
        for(Object resource : resourceList) {
            String resourceName = (String)resource;
            if ("true".equals(PasstrixliteUtil.getSystemProperty("resource.fqdn"))) {
                log.log(Level.FINEST, "Going to add fqdn along with the resource {0}", resourceName);
                // With resource.fqdn set, "Web01" and "Corp.local" become "web01.corp.local", and
                // fqdn must then be non-null.
                resourceName = resourceName.toLowerCase() + "." + fqdn.toLowerCase();
                adGroupResourceList.add(resourceName);
            }
            else {
                adGroupResourceList.add(resourceName.toLowerCase());
            }
        }
        log.log(Level.FINEST, "adGroupResourceList = {0}", new Object[]{adGroupResourceList});
        ArrayList deletedResourceList = new ArrayList();
        DataObject data = PersistenceHandler.getObjects("Ptrx_ResourceGroup", "GROUPNAME", resourceGroupName);
        ArrayList groupResourceList = new ArrayList();
        Long groupId = null;
        if(data.containsTable("Ptrx_ResourceGroup")) {
            //getting resourcegroupid from the database
            groupId = (Long)data.getFirstValue("Ptrx_ResourceGroup", "GROUPID");
            data = PersistenceHandler.getObjects("Ptrx_ResourceGroupMembers", "GROUPID", groupId);
            if(data.containsTable("Ptrx_ResourceGroupMembers")) {
                //Adding resource id to the list
                Iterator iterator = data.getRows("Ptrx_ResourceGroupMembers");
                while(iterator.hasNext()) {
                    Row row = (Row)iterator.next();
                    Long resourceId = row.getLong("RESOURCEID");
                    groupResourceList.add(resourceId);
                }
            }
        }
        log.log(Level.FINEST, "groupResourceList = {0}", new Object[]{groupResourceList});
        ArrayList<String> deletedResourceNameList = new ArrayList<String>();
        Criteria resourceCrit = new Criteria(new Column("Ptrx_Resource", "RESOURCEID"), groupResourceList.toArray(new Long[0]), 8);
        DataObject resourceObj = PersistenceHandler.getObjects("Ptrx_Resource", resourceCrit);
        if(resourceObj.containsTable("Ptrx_Resource")) {
            Iterator resourceItr = resourceObj.getRows("Ptrx_Resource");
            while(resourceItr.hasNext()) {
                Row resourceRow = (Row)resourceItr.next();
                String resourceName = resourceRow.getString("RESOURCENAME");
                // Members whose name is not in the AD list, compared without case, are marked for
                // removal.
                if(!adGroupResourceList.contains(resourceName.toLowerCase())) {
                    Long resourceId = resourceRow.getLong("RESOURCEID");
                    deletedResourceList.add(resourceId);
                    deletedResourceNameList.add(resourceName);
                }
            }
        }
        log.log(Level.FINEST, "deletedResourceList = {0}", new Object[]{deletedResourceList});
        log.log(Level.FINEST, "deletedResourceNameList = {0}", new Object[]{deletedResourceNameList});
        // Without a matching group nothing is deleted or audited.
        if(groupId != null) {
            Criteria deletedResourcesCrit = new Criteria(new Column("Ptrx_ResourceGroupMembers", "RESOURCEID"), deletedResourceList.toArray(new Long[0]), 8).and(new Criteria(new Column("Ptrx_ResourceGroupMembers", "GROUPID"), groupId, 0));
            DataObject deletedResourceObj = PersistenceHandler.getObjects("Ptrx_ResourceGroupMembers", deletedResourcesCrit);
            if(deletedResourceObj.containsTable("Ptrx_ResourceGroupMembers")) {
                //deleting the rows from dataobject to db
                deletedResourceObj.deleteRows("Ptrx_ResourceGroupMembers", (Criteria)null);
                PersistenceHandler.persistence.update(deletedResourceObj);
                //audit log
                for(Object resourceName:deletedResourceNameList) {
                    String reason = I18NUtil.getMsg("java.group.resource_removed_from_group", new String[]{(String)resourceName});
                    PersistenceHandler.resourceAudit(resourceGroupName + I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"), I18NUtil.getMsg("java.AddAccountAction.NA"), "System", "localhost", AuditConstants.resourceGroupModified, reason);
                }
            }
        }
    }
}
