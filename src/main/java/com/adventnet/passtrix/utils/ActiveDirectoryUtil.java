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
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Map;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.servicedesk.utils.ADAuthenticationUtil;
import java.sql.Types;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.security.AuthorizationUtil;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;
import org.json.JSONArray;
import org.json.JSONObject;
import com.adventnet.passtrix.CDNServerUtil;
import com.adventnet.passtrix.ProcessUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.ldap.DomainUserGroupDetails;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.user.additionalfield.ActiveDirectoryFieldSource;
import com.adventnet.passtrix.user.additionalfield.UserAdditionalFieldService;
import java.util.Date;
import java.util.List;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.persistence.cache.CacheManager;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;
import com.adventnet.passtrix.MSPReplicator;
import com.adventnet.passtrix.resourcegroup.ResourceGroupConstants;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.SmartCardUtils;
import java.util.function.Predicate;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.passwordpolicy.PasswordPolicyUtil;
import com.adventnet.passtrix.UserDefinedFields;
import com.adventnet.passtrix.server.util.ServerUtil;
import java.util.Arrays;
import java.util.HashSet;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.tasks.ADGroupsSyncTask;
import java.util.LinkedHashSet;

/**
 * Static helpers that import Active Directory users for the org taken from the current thread.
 */

/**
 * Helpers for importing Active Directory users and placing them in user groups.
 */

/**
 * Static helpers that turn Active Directory imports into resource groups, user groups and user
 * properties.
 */

/**
 * Builds the schedule details JSON for an Active Directory sync, covering both
 * OU-based and group-based imports, and gathers the rule, language and role lists it includes.
 */

/**
 * Active Directory helper methods, including updating an existing directory sync schedule
 * for an OU or group, applying changed settings, renaming the related user or resource group,
 * and recording the resulting audit entries.
 */

// Helpers that read and update Active Directory domain settings, count and delete
// disabled users, mark imported users by their source, discover Windows domains,
// and resolve import details for groups and OUs.

public class ActiveDirectoryUtil {

    /**
     * Maps an OU's ADS path to its tree node ID; it is static and shared by all callers, and this
     * class never clears it.
     */
    public static Hashtable hash = new Hashtable();

    /**
     * Set from the available license counts before each new user is added, and incremented after a
     * licensed or connection-type user is added.
     */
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
        return OrgUnitsTreeUtil.getOUsInDomain(domainName, dcList, loginName, password, isSSL);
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
        String rootNodeName = rootNode.getProperty("name");
        String rootNodePath = rootNode.getProperty("adsPath");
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
                            orgUnit = tempStr.substring(ouIndex+3, tempStr.indexOf(",", ouIndex)) + "\\" + orgUnit ;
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

    /**
     * Each distinct group named in the values of resourceHash is handled once. A null hash does
     * nothing.
     */
    private static void deleteResourcesFromGroup(String domainName, Hashtable resourceHash) throws Exception {
        ArrayList groupList = new ArrayList();
        if (resourceHash == null) {
            return;
        }
        Enumeration en = resourceHash.keys();
        while (en.hasMoreElements()) {
            String userName = (String) en.nextElement();
            String groupName = (String) resourceHash.get(userName);
            if (!groupList.contains(groupName)) {
                groupList.add(groupName);
            }
        }
        int size = groupList.size();
        for (int i = 0; i < size; i++) {
            String grpName = (String) groupList.get(i);
            // PGSQL and MSSQL need the backslash escaped in the group name
            if (!PersistenceHandler.isPGSQL && !PersistenceHandler.isMSSQL) {
                grpName = domainName + "\\" + grpName;
            } else {
                grpName = domainName + "\\\\" + grpName;
            }
            deleteResourcesFromGroup(grpName);
        }
    }

    private static ArrayList deleteUsersFromGroup(String groupName, ArrayList<String> usersList, Hashtable userHash, boolean isFromOU) throws Exception {
        log.log(Level.FINEST, "Inside deleteUsersFromGroup method");
        log.log(Level.FINEST, "groupName = {0}", new Object[]{groupName});
        log.log(Level.FINEST, "userHash = {0}", new Object[]{userHash});
        ArrayList<String> userList = new ArrayList<String>();
        // Supplied names are lowercased before comparison. A null list behaves like an empty one.
        if (usersList != null) {
            for (String user : usersList) {
                userList.add(user.toLowerCase());
            }
        }
        log.log(Level.FINEST, "userList = {0}", new Object[]{userList});
        Hashtable userMap = new Hashtable();
        ArrayList retrievedUserList;
        if (isFromOU) {
            retrievedUserList = retrievedUsersFromOU(groupName, userMap);
        } else {
            retrievedUserList = retrievedUsersFromGroup(groupName, userMap);
        }
        String domainName = null;
        if (groupName.contains("\\\\")) {
            // The regex "\\\\\\\\" matches two backslash characters. It turns the doubled form
            // "domain\\\\group" back into "domain\group" for the audit text. The lookups above
            // still used the doubled form.
            String[] splitString = groupName.split("\\\\\\\\");
            domainName = splitString[0];
            String userGroupName = splitString[1];
            groupName = domainName + "\\" + userGroupName;
        } else if (groupName.contains("@")) {
            domainName = groupName.substring(groupName.lastIndexOf("@") + 1);
        }
        log.log(Level.FINEST, "retrievedUserList = {0}", new Object[]{retrievedUserList});
        ArrayList deletedUser = new ArrayList();
        // In OU mode a member is kept only if its name is a key of userHash. The values of
        // userHash are OU paths, not users.
        if (isFromOU && userHash != null) {
            if (retrievedUserList != null) {
                for (int i = 0; i < retrievedUserList.size(); i++) {
                    if (!userHash.containsKey(retrievedUserList.get(i))) {
                        deletedUser.add(retrievedUserList.get(i));
                    }
                }
            }
        } else if (userList != null && userList.size() > 0) {
            if (retrievedUserList != null) {
                for (Object obj : retrievedUserList) {
                    if (!userList.contains(obj)) {
                        deletedUser.add(obj);
                    }
                }
            }
        } else if (retrievedUserList != null) {
            for (Object obj : retrievedUserList) {
                deletedUser.add(obj);
            }
        }
        log.log(Level.FINEST, "deleted user list = {0}", new Object[]{deletedUser});
        ArrayList deletedUserIDList = new ArrayList();
        for (Object userName : deletedUser) {
            Object deleteUser = userMap.get(userName);
            if (deleteUser != null) {
                deletedUserIDList.add(deleteUser);
            }
        }
        log.log(Level.FINEST, "deleted user ids = {0}", new Object[]{deletedUserIDList});
        log.log(Level.FINEST, "deleted user list size = {0}", new Object[]{deletedUserIDList.size()});
        // the group id is stored in the user map under the "groupId" key
        Long userGroupId = (Long) userMap.get("groupId");
        if (userGroupId != null) {
            // Rows are matched on both the collected user ids and this group's id, so membership
            // in other groups is untouched.
            Criteria deleteCrit = new Criteria(new Column("Ptrx_UserGroupMembers", "USERID"), deletedUserIDList.toArray(new Long[0]), 8).and(new Criteria(new Column("Ptrx_UserGroupMembers", "USERGROUPID"), userGroupId, 0));
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UserGroupMembers", null);
            log.log(Level.FINEST, "PTRX_USERGROUPMEMBERS size = {0}", new Object[]{dataObj.size("Ptrx_UserGroupMembers")});
            if (dataObj.containsTable("Ptrx_UserGroupMembers")) {
                dataObj.deleteRows("Ptrx_UserGroupMembers", deleteCrit);
                PersistenceHandler.persistence.update(dataObj);
                // One audit entry is written per name in deletedUser, with domainName prefixed
                // when one was found.
                for (Object userName : deletedUser) {
                    String user = domainName == null ? (String) userName : domainName + "\\" + userName;
                    String reason = I18NUtil.getMsg("java.usergroup.user_removed_from_group", new String[]{user, groupName});
                    PersistenceHandler.userAudit(groupName + " (" + I18NUtil.getMsg("java.ReportUtil.Group_Name") + ")", "System", "localhost", AuditConstants.userGroupModified, reason, null, MSPUtil.getAuditTableName(), 1);
                }
            }
        }
        return retrievedUserList;
    }

    /**
     * Returns null when no group name matches, and only the first matching group is used. Callers
     * must handle a null list.
     */
    private static ArrayList retrievedUsersFromGroup(String userGroupName, Hashtable userMap) throws Exception {
        DataObject data;
        Criteria crit;
        ArrayList userList = null;
        crit = new Criteria(new Column("Ptrx_UserGroup", "GROUPNAME"), userGroupName, 2);
        data = PersistenceHandler.getObjects("Ptrx_UserGroup", crit);
        if (data.containsTable("Ptrx_UserGroup")) {
            Long userGroupId = (Long) data.getFirstValue("Ptrx_UserGroup", "USERGROUPID");
            userList = retrieveUsersFromDB(userGroupId, true, userMap);
        }
        return userList;
    }

    /**
     * Only sync rows with IMPORTTYPE 0 are considered. Returns null when there is no row or its
     * GROUP_ID is null.
     */
    private static ArrayList retrievedUsersFromOU(String userGroupName, Hashtable userMap) throws Exception {
        Criteria crit3 = new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "ADSPATH"), userGroupName, 2);
        Criteria crit4 = new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "IMPORTTYPE"), 0, 0);
        crit3 = crit3.and(crit4);
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails", crit3);
        ArrayList userList = null;
        if (dObj.containsTable("Ptrx_ActiveDirectoryOUSyncDetails")) {
            Long groupId = (Long) dObj.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "GROUP_ID");
            if (groupId != null) {
                userList = retrieveUsersFromDB(groupId, true, userMap);
            }
        }
        return userList;
    }

    /**
     * Reads the members of a group, filling userMap with name to user id. There is one AaaUser
     * query per member, and members without an AaaUser row are skipped.
     */
    public static ArrayList retrieveUsersFromDB(Long userGroupId, boolean isFromAD, Hashtable userMap) throws Exception {
        ArrayList<String> userList = new ArrayList<String>();
        log.log(Level.FINEST, "Inside retrieveUsersFromDB method....");
        DataObject data = PersistenceHandler.getObjects("Ptrx_UserGroupMembers", "USERGROUPID", userGroupId);
        if (data.containsTable("Ptrx_UserGroupMembers")) {
            DataObject retrievedUsersDob;
            Iterator iterator = data.getRows("Ptrx_UserGroupMembers");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                Long userId = (Long) row.get("USERID");
                retrievedUsersDob = PersistenceHandler.getObjects("AaaUser", "USER_ID", userId);
                if (retrievedUsersDob.containsTable("AaaUser")) {
                    String userName = (String) retrievedUsersDob.getFirstValue("AaaUser", "FIRST_NAME");
                    // For directory groups the same removeDomainName form goes into both the list
                    // and the map. Later lookups by list entry then find the id.
                    if (isFromAD) {
                        userList.add(ActiveDirectoryUtil.removeDomainName(userName));
                        userMap.put(ActiveDirectoryUtil.removeDomainName(userName), userId);
                        continue;
                    }
                    userList.add(userName);
                    userMap.put(userName, userId);
                }
            }
            // "groupId" is put after the member names. A member literally named groupId is
            // therefore overwritten by the group id. This key is only written when the group has
            // member rows, so for an empty group the caller finds no id and skips deletion and
            // auditing.
            userMap.put("groupId", userGroupId);
        }
        return userList;
    }

    private static ArrayList deleteUsersFromGroup(String userGroupName) throws Exception {
        Criteria crit = null;
        ArrayList userList = null;
        // The operator here pairs with how the caller built the name. PGSQL and MSSQL get the
        // doubled backslash and this other operator. Change both together or the group will not be
        // found.
        if (!PersistenceHandler.isMSSQL && !PersistenceHandler.isPGSQL) {
            crit = new Criteria(new Column("Ptrx_UserGroup", "GROUPNAME"), userGroupName, 0);
        } else {
            crit = new Criteria(new Column("Ptrx_UserGroup", "GROUPNAME"), userGroupName, 2);
        }
        DataObject data = PersistenceHandler.getObjects("Ptrx_UserGroup", crit);
        if (data.containsTable("Ptrx_UserGroup")) {
            Long userGroupId = (Long) data.getFirstValue("Ptrx_UserGroup", "USERGROUPID");
            userList = deleteUsersFromGroup(userGroupId);
        }
        return userList;
    }

    private static ArrayList deleteUsersFromGroup(Long userGroupId) throws Exception {
        ArrayList userList = ActiveDirectoryUtil.retrieveUsersFromGroup(userGroupId, true);
        // Member names are read before any row is removed, so the returned list shows the
        // membership as it was. Rows are only deleted when this system property parses as true.
        // Boolean.parseBoolean gives false for a missing property, so by default nothing is
        // deleted.
        if (Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("usergroup.memebers.delete"))) {
            DataObject data = PersistenceHandler.getObjects("Ptrx_UserGroupMembers", "USERGROUPID", userGroupId);
            if (data.containsTable("Ptrx_UserGroupMembers")) {
                data.deleteRows("Ptrx_UserGroupMembers", (Criteria) null);
                PersistenceHandler.persistence.update(data);
            }
        }
        return userList;
    }

    /**
     * Same walk as retrieveUsersFromDB, but it fills no map.
     */
    public static ArrayList retrieveUsersFromGroup(Long userGroupId, boolean isFromAD) throws Exception {
        ArrayList userList = new ArrayList();
        DataObject data = PersistenceHandler.getObjects("Ptrx_UserGroupMembers", "USERGROUPID", userGroupId);
        if (data.containsTable("Ptrx_UserGroupMembers")) {
            Row row;
            Iterator ir = data.getRows("Ptrx_UserGroupMembers", (Criteria) null);
            while (ir.hasNext()) {
                row = (Row) ir.next();
                Long userId = (Long) row.get("USERID");
                DataObject retrievedUsersDob = PersistenceHandler.getObjects("AaaUser", "USER_ID", userId);
                if (retrievedUsersDob.containsTable("AaaUser")) {
                    String userName = (String) retrievedUsersDob.getFirstValue("AaaUser", "FIRST_NAME");
                    if (isFromAD) {
                        userList.add(ActiveDirectoryUtil.removeDomainName(userName));
                        continue;
                    }
                    userList.add(userName);
                }
            }
        }
        return userList;
    }

    /**
     * Disables local users whose directory account is gone. It then mails holders of the
     * User_Import_AD role, but only if at least one user changed.
     */
    private static void deleteUsersDeletedFromAD(ArrayList retrievedUserList, ArrayList userList, Hashtable userHash,
            String domainName, String domainController, String password, boolean isSSL, String loginName, String ipAddress, String loginUser, boolean isFromOU) throws Exception {
        ArrayList deletedUser = new ArrayList();
        // In OU mode a user survives only if its name is a key of userHash, and that match is
        // case-sensitive. With no OU data and an empty or null directory list, every stored user
        // becomes a candidate.
        if (isFromOU && userHash != null) {
            for (int i = 0; i < retrievedUserList.size(); i++) {
                if (!userHash.containsKey(retrievedUserList.get(i))) {
                    deletedUser.add(retrievedUserList.get(i));
                }
            }
        } else if (userList != null && userList.size() > 0) {
            // The comparison against the directory list ignores case. Only String entries can
            // match, so a non-String entry is always treated as removed.
            for (Object dbUser : retrievedUserList) {
                boolean found = false;
                for (Object adUser : userList) {
                    if (dbUser instanceof String && adUser instanceof String
                            && ((String) dbUser).equalsIgnoreCase((String) adUser)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    deletedUser.add(dbUser);
                }
            }
        } else {
            deletedUser.addAll(retrievedUserList);
        }
        ArrayList<String> listOfUser = new ArrayList<String>();
        // When this property names an OU node for the domain, every user in that OU is queued for
        // disabling. These users skip the whitelist check and the per-user directory lookup below.
        String deleteUsersFromOU = PasstrixliteUtil.getSystemProperty("userstodelete.fromOU");
        if (deleteUsersFromOU != null) {
            Criteria domainNameCriteria = new Criteria(new Column("Ptrx_ADOUImportDetails", "DOMAINNAME"), domainName, 0);
            Criteria nodeNameCriteria = new Criteria(new Column("Ptrx_ADOUImportDetails", "NODENAME"), deleteUsersFromOU, 0);
            DataObject adsPathDataObj = PersistenceHandler.getObjects("Ptrx_ADOUImportDetails", domainNameCriteria.and(nodeNameCriteria));
            if (adsPathDataObj.containsTable("Ptrx_ADOUImportDetails")) {
                Row adsPathRow = adsPathDataObj.getFirstRow("Ptrx_ADOUImportDetails");
                String adsPath = (String) adsPathRow.get("ADSPATH");
                String[] usersInOU = WorkStationDiscoverUtil.getInstance()
                        .getADUsersFromDomain(domainName, adsPath, loginName, password, "19700101000000", isSSL);
                for (String element : usersInOU) {
                    String duser = domainName + "\\" + element;
                    listOfUser.add(duser);
                }
            }
        }
        Map<Long, String[]> users = PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("User_Import_AD").roleName);
        String toAddress[] = new String[users.size()];
        int m = 0;
        SelectQueryImpl queryImp = new SelectQueryImpl(new Table("AaaUserContactInfo"));
        queryImp.addJoin(new Join("AaaUserContactInfo", "AaaContactInfo", new String[]{"CONTACTINFO_ID"},
                new String[]{"CONTACTINFO_ID"}, 2));
        Criteria criteria = new Criteria(Column.getColumn("AaaUserContactInfo", "USER_ID"), users.keySet().toArray(new Long[0]), 8);
        queryImp.setCriteria(criteria);
        queryImp.addSelectColumn(Column.getColumn("AaaUserContactInfo", "*"));
        queryImp.addSelectColumn(Column.getColumn("AaaContactInfo", "*"));
        DataObject retrievedUsersDo = PersistenceHandler.persistence.get(queryImp);
        if (!retrievedUsersDo.isEmpty()) {
            Iterator itr = retrievedUsersDo.getRows("AaaContactInfo");
            Row temp = null;
            while (itr.hasNext()) {
                temp = (Row) itr.next();
                try {
                    String toAdd = (String) temp.get("EMAILID");
                    toAddress[m] = toAdd;
                } catch (Exception e) {
                    log.log(Level.INFO, e.getMessage());
                }
                // m advances even when reading a row fails, so that row's slot stays null.
                ++m;
            }
        }
        String subject = I18NUserUtil.getMsg("java.user.disabled_user_mail_subject");
        String message = I18NUserUtil.getMsg("java.user.disabled_user_mail_content");
        // With MSP enabled, the body names the organisation from the thread's org id. The name is
        // empty when no organisation row exists.
        if (MSPUtil.isMSPEnabled) {
            String orgName = "";
            Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
            Criteria cr1 = new Criteria(Column.getColumn("Ptrx_OrganizationDetails", "ORGANIZATIONID"), orgId, 0);
            DataObject orgNameDob = PersistenceHandler.getObjects("Ptrx_OrganizationDetails", cr1);
            if (orgNameDob.containsTable("Ptrx_OrganizationDetails")) {
                orgName = (String) orgNameDob.getFirstValue("Ptrx_OrganizationDetails", "ORGANIZATIONNAME");
            }
            message = I18NUserUtil.getMsg("java.user.disabled_user_mail_content_org", new String[]{orgName});
        }
        boolean isNewUserDeleted = false;
        for (int k = 0; k < deletedUser.size(); ++k) {
            WorkStationDiscoverUtil util = WorkStationDiscoverUtil.getInstance();
            String propKey = getPropKey();
            if (!isWhiteOrBlackListed((String) deletedUser.get(k), loginUser, ipAddress)) {
                ArrayList<String> aList = new ArrayList<String>();
                aList.add("mail");
                aList.add("displayName");
                aList.add("givenName");
                aList.add("sn");
                aList.add("physicalDeliveryOfficeName");
                aList.add("department");
                aList.add("ADsPath");
                aList.add("userPrincipalName");
                aList.add("distinguishedName");
                aList.add("objectGUID");
                aList.add("mobile");
                aList.add("mobile_countrycode");
                // propKey is added as an extra directory attribute unless it is null, the text
                // "null", blank, or USERPRINCIPALNAME. That last one is already in the list.
                if (propKey != null && (!"null".equals(propKey)) && (!"".equals(propKey.trim())) && (!("USERPRINCIPALNAME").equals(propKey.toUpperCase()))) {
                    aList.add(propKey);
                }
                // Candidates are only disabled when the directory returns no properties for them.
                // Whitelisted or blacklisted users are never looked up.
                Properties props = util.getDomainUserInfo(domainName, domainController, (String) deletedUser.get(k),
                        loginName, password, aList, isSSL);
                // a user no longer found in the directory is marked for disabling
                if (props == null || props.size() <= 0) {
                    String duser = domainName + "\\" + deletedUser.get(k);
                    listOfUser.add(duser);
                }
            }
        }
        String status1 = "DISABLED";
        // All status changes in this run share one timestamp. UPDATEDUSER -1 marks a change made
        // by the system rather than by a user.
        Long currentTime = System.currentTimeMillis();
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("AaaUser"));
        queryImpl.addJoin(new Join("AaaUser", "Ptrx_UserStatus", new String[]{"USER_ID"},
                new String[]{"USERID"}, 1));
        Criteria c1 = new Criteria(Column.getColumn("AaaUser", "FIRST_NAME"), listOfUser.toArray(new String[0]), 8);
        queryImpl.setCriteria(c1);
        queryImpl.addSelectColumn(Column.getColumn("AaaUser", "*"));
        queryImpl.addSelectColumn(Column.getColumn("Ptrx_UserStatus", "*"));
        DataObject retrievedUsersDob = PersistenceHandler.persistence.get(queryImpl);
        Long userId = new Long(0);
        if (!retrievedUsersDob.isEmpty()) {
            Iterator itr = retrievedUsersDob.getRows("AaaUser");
            Row temp = null;
            while (itr.hasNext()) {
                temp = (Row) itr.next();
                userId = (Long) temp.get("USER_ID");
                String firstName = (String) temp.get("FIRST_NAME");
                String status = null;
                Row statusRow = retrievedUsersDob.getRow("Ptrx_UserStatus", new Criteria(Column.getColumn("Ptrx_UserStatus", "USERID"), userId, 0));
                if (statusRow != null) {
                    status = (String) statusRow.get("STATUS");
                    // A missing status value counts as active. Users already DISABLED are left
                    // alone, get no audit entry and do not by themselves trigger the mail.
                    boolean isActiveUser = status == null || !"DISABLED".equals(status);
                    if (isActiveUser) {
                        statusRow.set("STATUS", status1);
                        statusRow.set("UPDATEDTIME", new Timestamp(currentTime));
                        statusRow.set("UPDATEDUSER", -1);
                        retrievedUsersDob.updateRow(statusRow);
                        isNewUserDeleted = true;
                        String reason = I18NUserUtil.getMsg("java.user.AD_user_disabled_reason");
                        PersistenceHandler.userAudit(firstName, loginUser, ipAddress, AuditConstants.userLoginDisabled, reason);
                    }
                } else {
                    // Users with no status row get a new DISABLED row.
                    Row actionRow = new Row("Ptrx_UserStatus");
                    actionRow.set("USERID", userId);
                    actionRow.set("STATUS", status1);
                    actionRow.set("UPDATEDTIME", new Timestamp(currentTime));
                    actionRow.set("UPDATEDUSER", -1);
                    retrievedUsersDob.addRow(actionRow);
                    isNewUserDeleted = true;
                    String reason = I18NUserUtil.getMsg("java.user.AD_user_disabled_reason");
                    PersistenceHandler.userAudit(firstName, loginUser, ipAddress, AuditConstants.userLoginDisabled, reason);
                }
            }
            // All status changes are written in a single update.
            PersistenceHandler.update(retrievedUsersDob);
        }
        if (isNewUserDeleted) {
            ClientUtil.sendMail(toAddress, subject, message, null, "text/html;charset=UTF-8", false);
        }
    }

    /**
     * Group-based variant that does not use OU mode.
     */
    private static ArrayList deleteUsersFromGroup(String domainName, Hashtable userHash) throws Exception {
        ArrayList deletedUserList = deleteUsersFromGroup(domainName, userHash, false);
        return deletedUserList;
    }

    /**
     * Returns an empty list for a null hash. In OU mode the hash values are OU paths passed on
     * unchanged, and the lists from all of them are combined.
     */
    private static ArrayList deleteUsersFromGroup(String domainName, Hashtable userHash, boolean isFromOU) throws Exception {
        ArrayList groupList = new ArrayList();
        ArrayList retrivedUserList = new ArrayList();
        if (userHash == null) {
            return retrivedUserList;
        }
        Enumeration en = userHash.keys();
        while (en.hasMoreElements()) {
            String userName = (String) en.nextElement();
            String groupName = (String) userHash.get(userName);
            if (!groupList.contains(groupName)) {
                groupList.add(groupName);
            }
        }
        int size = groupList.size();
        for (int i = 0; i < size; i++) {
            String grpName = (String) groupList.get(i);
            if (isFromOU) {
                ArrayList userList = deleteUsersFromGroup(grpName, null, userHash, isFromOU);
                if (userList != null && !userList.isEmpty()) {
                    for (int l = 0; l < userList.size(); l++) {
                        retrivedUserList.add(userList.get(l));
                    }
                }
            } else {
                // Group names are prefixed with the domain, with the backslash doubled for PGSQL
                // and MSSQL to match the lookup operator.
                if (!PersistenceHandler.isPGSQL && !PersistenceHandler.isMSSQL) {
                    grpName = domainName + "\\" + grpName;
                } else {
                    grpName = domainName + "\\\\" + grpName;
                }
                retrivedUserList = ActiveDirectoryUtil.deleteUsersFromGroup(grpName);
            }
        }
        return retrivedUserList;
    }

	/**
	 * Looks up the group by ADSPATH and delegates with the first matching GROUP_ID. Returns an
	 * empty list when nothing matches.
	 */
	public static ArrayList deleteUsersFromGroup(String domainName,
			String grpName) throws Exception {
		ArrayList deletedUserList = new ArrayList();
		Criteria crit3 = new Criteria(new Column(
				"Ptrx_ActiveDirectoryOUSyncDetails", "ADSPATH"), grpName,
				2);
		DataObject dObj = PersistenceHandler.getObjects(
				"Ptrx_ActiveDirectoryOUSyncDetails", crit3);
		if (dObj.containsTable("Ptrx_ActiveDirectoryOUSyncDetails")) {
			Long groupId = (Long) dObj.getFirstValue(
					"Ptrx_ActiveDirectoryOUSyncDetails", "GROUP_ID");
			if (groupId != null) {
				deletedUserList = deleteUsersFromGroup(groupId);
			}
		}
		return deletedUserList;
	}

	public static String getHtmlTree(String domainName, Hashtable hash,
			String rootKey, String htmlContent, ArrayList domainOUs,
			boolean isTree, boolean isWithinLimit, String nonceValue)
			throws Exception {
		return getHtmlTree(domainName, hash, rootKey, htmlContent, domainOUs,
				isTree, isWithinLimit, false, nonceValue);
	}

	public static String getHtmlTree(String domainName, Hashtable hash,
			String rootKey, String htmlContent, ArrayList domainOUs,
			boolean isTree, boolean isWithinLimit, boolean isSubOU, String nonceValue)
			throws Exception {
		String baseDn = null;
		rootKey = rootKey.replaceAll("LDAP://", "");
		baseDn = rootKey.substring(rootKey.indexOf("/") + 1, rootKey.length());
		if (!isWithinLimit) {// OU limit exceeded: show the limit message
			// instead of the tree
			htmlContent = "<table><tr align='left'><td  class='verificationfailed' align='left' style='padding-left:30px;'>"
					+ I18NUserUtil
							.getMsg("java.ActiveDirectoryUtil.DomainOULimitTitle")
					+ "</td></tr>"
					+ "<tr><td class=\"login_bshad\" height=\"11\"></td></tr>"
					+ "<tr><td style=\"padding-top:10px;padding-bottom:15px;line-height:22px;\">"
					+ I18NUserUtil
							.getMsg("java.ActiveDirectoryUtil.DomainOULimitMessage")
					+ "</td></tr>"
					+ "<tr><td class=\"login_bshad\" height=\"11\"></td></tr></table>";
			return htmlContent;
		}
		StringBuilder sb = new StringBuilder();
		int maxOUid = 0;
		if(isSubOU && "true".equals(PasstrixliteUtil.getSystemProperty("subou.enabled"))){
			maxOUid = getMaxOUId(domainName);
			// Sub-OU mode keeps only the part from the first "DC=" (case-insensitive), so only
			// domain components are stripped from paths. A baseDn without "DC=" makes substring
			// throw.
			baseDn = baseDn.substring(baseDn.toUpperCase().indexOf("DC="), baseDn.length());
		}
		// Index 0 of domainOUs is skipped; with sub-OU mode off, element i gets key i+1.
		for (int i = 1; i < domainOUs.size(); i++) {
			Properties propObject = (Properties) domainOUs.get(i);
			String nodeName = propObject.getProperty("name");
			String adsPath = propObject.getProperty("adsPath");
			String groupName = adsPath;
			groupName = groupName.replaceAll("LDAP://", "");
			// baseDn is used as a regular expression by replaceAll, so any regex metacharacters in
			// the DN are matched as regex syntax, not literally.
			groupName = groupName.replaceAll(baseDn, "");
			groupName = groupName.substring(groupName.indexOf("/") + 1,
					groupName.length());
			groupName = groupName.replaceAll(",OU=", "@");
			groupName = groupName.replaceAll(", OU=", "@");
			groupName = groupName.replaceAll("OU=", "");
			groupName = groupName.replaceAll(",CN=", "@");
			groupName = groupName.replaceAll(", CN=", "@");
			groupName = groupName.replaceAll("CN=", "");
			groupName = groupName.replaceAll(",", "");
			groupName = groupName + "@" + domainName;
			String nodeKey = "" + (i + 1);// Key for creating tree

			if(isSubOU && "true".equals(PasstrixliteUtil.getSystemProperty("subou.enabled"))){
				// In sub-OU mode keys continue after the highest OUID already stored for the
				// domain, e.g. maxOUid 40 and i 3 give "43", so new nodes do not reuse stored ids.
				nodeKey = "" + (maxOUid + i);// Key for creating tree
			}
			String parentKey = "" + i;// Key for creating tree
			String parent = getParent(adsPath);

			// A node whose parent path is already in hash is registered under its own path so its
			// children can find it. Otherwise the parent path is recorded with key i, and the node
			// keeps parentKey i.
			if (hash.containsKey(parent)) {
				parentKey = (String) hash.get(parent);
				hash.put(adsPath, nodeKey);
			} else {
				hash.put(parent, "" + i);
			}
			if (parentKey != null) {
				// A failure to store one node is printed and the loop continues with the next.
				try {
					addADOUDetails(nodeKey, domainName, adsPath, parentKey,
							nodeName, groupName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isTree) {
					// With the property on, tree lines are "nodeKey,parentKey,name". In sub-OU
					// mode "__PMP__" separates the fields instead.
					if("true".equals(PasstrixliteUtil.getSystemProperty("subou.enabled"))){
						sb.append(nodeKey);
						if(isSubOU){
							sb.append("__PMP__");
						} else {
							sb.append(",");
						}
						sb.append(parentKey);
						if(isSubOU){
							sb.append("__PMP__");
						} else {
							sb.append(",");
						}
						sb.append(PasstrixliteUtil.encodeHTML(escapeQuote(nodeName)));
						sb.append("\n");
					} else {
						// The nonce lets the inline script run under a content security policy.
						// The name sits in a single-quoted JS string, so it is JS-escaped.
						htmlContent += "<script nonce='"+nonceValue+"'>createNode('"
							+ escapeJsString(nodeName) + "','" + nodeKey + "','"
							+ parentKey + "','" + nodeKey + "',false);</script>";
					}

				} else {
					if("true".equals(PasstrixliteUtil.getSystemProperty("subou.enabled"))){
						sb.append("<br><input type=\"checkbox\" name=\"selectedOUs\" value=\"");
						sb.append(nodeKey);
						sb.append("\"/>");
						sb.append(PasstrixliteUtil.encodeHTML(groupName));
					} else {
						htmlContent += "<br><input type=\"checkbox\" name=\"selectedOUs\" value=\""
								+ nodeKey
								+ "\"/>"
								+ PasstrixliteUtil.encodeHTML(groupName);
					}
				}
			}
		}
		// sb holds output only when the property is on. Otherwise content was appended to
		// htmlContent inside the loop.
		if("true".equals(PasstrixliteUtil.getSystemProperty("subou.enabled"))){
			htmlContent += sb.toString();
		}
		return htmlContent;
	}

	private static String getLDAPString(String adsPath) {
		boolean iterate = true;
		String ldapString = null;
		while (iterate) {
			int lastIndex = adsPath.lastIndexOf('/');
			// A path with no '/' or a '/' at index 0 makes charAt throw.
			char charAtPrevPos = adsPath.charAt(lastIndex - 1);
			if (charAtPrevPos == '\\') { // Escaped slash, not a split point
				adsPath = adsPath.substring(0, lastIndex - 1);
				iterate = true;
			} else {
				iterate = false;
				ldapString = adsPath.substring(0, lastIndex + 1); // LDAP
			}
		}
		return ldapString;
	}

	/**
	 * Returns 0 when domainName is null. Any query or parse failure is logged and also leaves 0.
	 */
	public static int getMaxOUId(String domainName) {
		int maxOUId = 0;
		if (domainName != null) {
			SelectQuery query = new SelectQueryImpl(new Table(
					"Ptrx_ADOUDetails", "Ptrx_ADOUDetails"));
			Column ouIdColumn = Column.getColumn("Ptrx_ADOUDetails", "OUID")
					.maximum();
			ouIdColumn.setType(Types.BIGINT);
			ouIdColumn.setColumnAlias("OUID");
			query.addSelectColumn(ouIdColumn);
			query.setCriteria(new Criteria(Column.getColumn("Ptrx_ADOUDetails",
					"DOMAINNAME"), domainName, 2));
			try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
					DataSet dataSet = selectQueryUtil.execute(query, true)) {
				while (dataSet.next()) {
					String maxStr = dataSet.getString("OUID");
					maxOUId = Integer.parseInt(maxStr);
				}
			} catch (Exception exception) {
				log.log(Level.WARNING, exception.getMessage());
			}
		}
		return maxOUId;
	}

	/**
	 * Returns the text after the first comma not preceded by a backslash. Example:
	 * "OU=A\,B,OU=C,DC=x" gives "OU=C,DC=x". Without any comma the whole path is returned.
	 */
	private static String getParentString(String adsPath) {
		int firstIndex = adsPath.indexOf(',');
		String parentPath = adsPath.substring(firstIndex + 1);
		if (firstIndex > 0) {
			char charAtPrevPos = adsPath.charAt(firstIndex - 1);
			while (charAtPrevPos == '\\') {
				firstIndex = parentPath.indexOf(',');
				// If no further comma follows an escaped one, indexOf returns -1 and charAt
				// throws.
				charAtPrevPos = parentPath.charAt(firstIndex - 1);
				parentPath = parentPath.substring(firstIndex + 1);
			}
		}
		return parentPath;
	}

	/**
	 * Rebuilds the parent's adsPath so it matches the key under which the parent was stored in
	 * hash.
	 */
	private static String getParent(String adsPath) {
		String ldapString = getLDAPString(adsPath);
		String parentPath = getParentString(adsPath);
		String parent = ldapString + parentPath;
		return parent;
	}

	// For importing the OU details into the backend details.
	public static void addADOUDetails(String ouId, String domainName,
			String adsPath, String parentKey, String nodeName, String groupName)
			throws Exception {

		Column column = new Column("Ptrx_ADOUDetails", "DOMAINNAME");
		Criteria crit = new Criteria(column, domainName, 0);
		String adsPathForChecking = null;
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ADOUDetails",
				(Criteria) null);

		Criteria cr1 = new Criteria(new Column("Ptrx_ADOUDetails", "OUID"),
				ouId, 0);

		cr1 = crit.and(cr1);

		DataObject dataObj1 = PersistenceHandler.getObjects(
				"Ptrx_ADOUDetails", cr1);

		if (dataObj1.containsTable("Ptrx_ADOUDetails")) {
			Row r = dataObj1.getFirstRow("Ptrx_ADOUDetails");
			adsPathForChecking = (String) r.get("ADSPATH");
		}
		// An existing row for this domain and OUID is left unchanged, even if its ADSPATH differs.
		// The import table is updated either way.
		if (adsPathForChecking == null) {
			Row row = new Row("Ptrx_ADOUDetails");

			// ouId and parentKey must be numeric; otherwise Long construction throws.
			row.set("OUID", new Long(ouId));
			row.set("PARENTID", new Long(parentKey));
			row.set("DOMAINNAME", domainName);
			row.set("ADSPATH", adsPath);
			row.set("NODENAME", nodeName);
			row.set("GROUPNAME", groupName);
			// The row is added to the whole table loaded above and saved with it.
			dataObj.addRow(row);
			PersistenceHandler.update(dataObj);
		}
		addADOUImportDetails(ouId, domainName, adsPath, parentKey, nodeName,
				groupName);
	}

	public static void addADOUImportDetails(String ouId, String domainName,
			String adsPath, String parentKey, String nodeName, String groupName)
			throws Exception {

		Column column = new Column("Ptrx_ADOUImportDetails", "DOMAINNAME");
		Criteria crit = new Criteria(column, domainName, 0);
		Long ouIds = Long.valueOf(ouId);
		String adsPathForChecking = null;
		DataObject dataObj = PersistenceHandler.getObjects(
				"Ptrx_ADOUImportDetails", (Criteria) null);

		Criteria cr1 = new Criteria(new Column("Ptrx_ADOUImportDetails",
				"OUID"), ouId, 0);

		cr1 = crit.and(cr1);

		DataObject dataObj1 = PersistenceHandler.getObjects(
				"Ptrx_ADOUImportDetails", cr1);

		if (dataObj1.containsTable("Ptrx_ADOUImportDetails")) {
			Row r = dataObj1.getFirstRow("Ptrx_ADOUImportDetails");
			long parentId = ((Long) r.get("PARENTID")).longValue();

			// Same OUID and same parent count as already imported, so nothing is inserted.
			if (parentId == Long.valueOf(parentKey).longValue()) {
				adsPathForChecking = (String) r.get("ADSPATH");
			} else {
				// The same OUID is already stored under a different parent, so the row gets a
				// fresh id. getMaxOUId reads Ptrx_ADOUDetails, not this table.
				int maxOUId = getMaxOUId(domainName);
				// The int max is added to a Long, so the sum is computed as a long and boxed. Max
				// 40 gives OUID 41.
				ouIds = (maxOUId + new Long(1l));
			}
		}
		if (adsPathForChecking == null) {
			Row row = new Row("Ptrx_ADOUImportDetails");

			row.set("OUID", ouIds);
			row.set("PARENTID", new Long(parentKey));
			row.set("DOMAINNAME", domainName);
			row.set("ADSPATH", adsPath);
			row.set("NODENAME", nodeName);
			row.set("GROUPNAME", groupName);
			dataObj.addRow(row);
			PersistenceHandler.update(dataObj);
		}
	}

	/**
	 * Returns null when no resource group has this name.
	 */
	public static Long getResourceGroupId(String resourceGroupName,
			String userName) throws Exception {
		Long groupId = null;
		MSPUtil.getUserId(userName, Long.valueOf(MSPUtil
				.getOrgIdFromThreadLocal()));
		Table table = new Table("Ptrx_ResourceGroup");
		SelectQuery query = new SelectQueryImpl(table);
		Column col = new Column("Ptrx_ResourceGroup", "*");
		query.addSelectColumn(col);
		Column col1 = new Column("Ptrx_ResourceGroup", "GROUPNAME");
		Criteria crit = new Criteria(col1, resourceGroupName,
				0);
		query.setCriteria(crit);
		DataObject dataObj = PersistenceHandler.persistence.get(query);
		if (dataObj.containsTable("Ptrx_ResourceGroup")) {
			Row row = dataObj.getFirstRow("Ptrx_ResourceGroup");
			groupId = (Long) row.get("GROUPID");
		}
		return groupId;
	}

	public static void addResourceToGroup(String userName, String resourceGroupName, String resourceName) {

		try {
			// Proceeds only when the resource exists and userName owns it. All errors are logged,
			// not thrown.
			if (PersistenceHandler.isResourceExists(resourceName)) {
				if (PersistenceHandler.isResourceOwner(resourceName, userName)) {
					Long groupId = getResourceGroupId(resourceGroupName,
							userName);
					Long userId = null;
					// An MSP admin working in another organisation is resolved under the MSP
					// organisation id.
					if (MSPUtil.isMSPAdminOnOtherOrg()) {
						userId = MSPUtil.getUserId(userName, Long.valueOf(OrganizationUtil
								.getMSPOrgId()));
					} else {
						userId = MSPUtil.getUserId(userName, Long.valueOf(MSPUtil
								.getOrgIdFromThreadLocal()));
					}
					Long resourceId = PersistenceHandler.getResourceId(
							resourceName, null);
					Column col = new Column("Ptrx_ResourceGroupMembers",
							"GROUPID");
					Criteria crit = new Criteria(col, groupId,
							0);
					DataObject data = PersistenceHandler.getObjects(
							"Ptrx_ResourceGroupMembers", crit);
					Criteria cr1 = new Criteria(new Column(
							"Ptrx_ResourceGroupMembers", "USERID"), userId,
							0);
					Criteria cr2 = new Criteria(new Column(
							"Ptrx_ResourceGroupMembers", "RESOURCEID"),
							resourceId, 0);
					crit = crit.and(cr1);
					crit = crit.and(cr2);
					try {
						DataObject dObj1 = PersistenceHandler.getObjects(
								"Ptrx_ResourceGroupMembers", crit);
						// Inserts and audits only when this group, user and resource combination
						// is not yet present.
						if (dObj1.isEmpty()) {
							Row row = new Row("Ptrx_ResourceGroupMembers");
							row.set("GROUPID", groupId);
							row.set("USERID", userId);
							row.set("RESOURCEID", resourceId);
							data.addRow(row);
							PersistenceHandler.persistence.update(data);
							String reason = I18NUtil
									.getMsg(
											"java.group.resource_added_to_group",
											new String[] { resourceName });
							PersistenceHandler
									.resourceAudit(
											resourceGroupName
													+ I18NUserUtil
															.getMsg("java.AddGroupByCriteria._Group_Name"),
											I18NUtil
													.getMsg("java.AddAccountAction.NA"),
											"System", "localhost",
											AuditConstants.resourceGroupModified,
											reason);
						}
					} catch (Exception ex) {
						log.log(Level.ALL, ex.getMessage(), ex);
						ex.printStackTrace();
					}
				}
			}
		} 
		catch (Exception e) {
			log.log(Level.INFO,
					"Exception occurred while adding resource to the resource group : {0}",
					new Object[] { e.getMessage() });
			e.printStackTrace();
		}
	}

	public static void addUserToUserGroup(String userGroupName, String userName) {
		String orgId = MSPUtil.getOrgIdFromThreadLocal();
		try {
			if (PersistenceHandler.isUserExists(userName)) {

				Long groupId = PersistenceHandler
						.getUserGroupId(userGroupName);
				Long userId = MSPUtil.getUserId(userName, Long.valueOf(MSPUtil
						.getOrgIdFromThreadLocal()));
				Column col = new Column("Ptrx_UserGroupMembers", "USERGROUPID");
				Criteria crit = new Criteria(col, groupId, 0);
				Criteria crit1 = new Criteria(new Column(
						"Ptrx_UserGroupMembers", "USERID"), userId,
						0);
				crit = crit.and(crit1);
				DataObject data = PersistenceHandler.getObjects(
						"Ptrx_UserGroupMembers", crit);
				if (!data.containsTable("Ptrx_UserGroupMembers")) {
					Row row = new Row("Ptrx_UserGroupMembers");
					row.set("USERGROUPID", groupId);
					row.set("USERID", userId);
					data.addRow(row);
					PersistenceHandler.update(data);
					//add audit here 
					String isAuditForAD=PMPThreadLocal.getCustomVariablesElement("isImportFromAD_"+orgId);
					// The flag is reset right after the audit, so one audit entry is written each
					// time the flag is set to "1".
					if("1".equals(isAuditForAD)){
					String reason = I18NUtil.getMsg(
						"java.active.directory.useradded_to_group",
						new String[] { userName });
					PersistenceHandler.userAudit(userGroupName, "System",
						"localhost", AuditConstants.userGroupModified,
						reason, null, MSPUtil.getAuditTableName(),1);
					PMPThreadLocal.setCustomVariablesElement("isImportFromAD_"+orgId,"0");
					}
				}
			} 
		}

		catch (Exception e) {
			log.log(Level.INFO,
					"Exception occurred while adding user to the user group : {0}",
					new Object[] { e.getMessage() });
		   }
	}
	/**
	 * Escapes only single quotes, e.g. O'Neil becomes O\'Neil.
	 */
	public static String escapeQuote(String str) {
		if (str != null) {
			str = str.replace("'", "\\'");
		} else {
			return null;
		}
		return str;
	}

	private static String escapeJsString(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '\\' || c == '\'' || c == '"') {
				out.append('\\').append(c);
			} else if (c == '<' || c == '>' || c == '&' || c < 0x20
					|| c == 0x2028 || c == 0x2029) {
				out.append(String.format("\\u%04X", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
	/**
	 * Function to verify the domain controller name, automating in case the given name is not correct
	 * @param domainController
	 * @param sList - Servers list
	 * @param domainName
	 * @param loginName
	 * @param password
	 * @param util - work station discovery util
	 * @param isSSL
	 * @return the domain controller that authenticated, or the last one tried
	 * @throws Exception
	 */
	public static String isDomainAvailable(String domainController, ArrayList sList, String domainName, String loginName, String password, WorkStationDiscoverUtil util, boolean isSSL) throws Exception {
		boolean isAuth = false;
		ADAuthenticationUtil authUtil = ADAuthenticationUtil.getInstance();
		try {
			log.log(Level.FINER, "DomainName {0}", new Object[] { domainName });
			log.log(Level.FINER, "DCNAME {0}", new Object[] { domainController });
			log.log(Level.FINER, "UserName : {0}", new Object[] { loginName });
			isAuth = authUtil.authenticateUserInAD(domainController, domainName, loginName, password, isSSL);
			log.log(Level.FINER, "DomainController : {0}", new Object[] { domainController });
			if(isAuth) {
				return domainController;
			}
		} catch(Exception e) {
		}
		if(isAuth == false) {
			int _size = sList.size();
			for(int i = 0; i < _size; i++) {
				domainController = (String) sList.get(i);
				domainController = domainController.trim();
				try {
					isAuth = authUtil.authenticateUserInAD(domainController, domainName, loginName, password, isSSL);
					log.log(Level.FINER, "DomainController : {0}", new Object[] { domainController });
					if(isAuth) {
						return domainController;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return domainController;
	}
	/**
	 * Trims every value of the array in place
	 * 
	 * @param stringArray -
	 *            String[] to be trimmed
	 * @return String[] - Trimmed array
	 */
	public static String[] trimArrayValue(String[] stringArray) {
		// Trims the array in place and returns the same array. A null element throws.
		if (stringArray != null && stringArray.length > 0) {
			for (int i = 0; i < stringArray.length; i++) {
				stringArray[i] = stringArray[i].trim();
			}
		}
		return stringArray;
	}

    public static String importResourcesFromDomain(HttpServletRequest request)
            throws Exception {
        String orgId = MSPUtil.getOrgIdFromThreadLocal();
        HashMap<String, Object> customObjectsMap = new HashMap<>();
        PMPThreadLocal.setCustomVariablesElement("syncResourceSchedule_" + orgId, "false");
        String toReturn = I18NUserUtil.getMsg("java.CustomImportResourcesAction.FAILURE");
        Calendar.getInstance().getTime();
        new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");

        String userName = PasstrixliteUtil.getUserName(request);
        String ipAddress = ClientUtil.getRemoteHost(request);
        String domainName = request.getParameter("DOMAINNAME");
        // DOMAINNAME is required. Upper-casing it keeps every key built from it the same whatever
        // case was entered.
        domainName = domainName.toUpperCase();
        String domainController = request.getParameter("DCNAME");
        String secDCName = request.getParameter("SECDCNAME");
        String loginName = request.getParameter("LOGINNAME");
        AMPPMPIntegUtil.pmpLoginUser = PasstrixliteUtil.getUserName(request);
        String password = request.getParameter("PASSWORD");
        String passwdRuleName = request.getParameter("PASSWDRULEID");
        String[] cUsersArray = AuthorizationUtil.getParameterValues(request, "USERS");
        String[] cUserGroupsArray = AuthorizationUtil.getParameterValues(request, "CUGVALUE");
        cUserGroupsArray = trimArrayValue(cUserGroupsArray);
        String[] cOUs = AuthorizationUtil.getParameterValues(request, "COUSVALUE");
        String[] passwdRuleNameArray = AuthorizationUtil.getParameterValues(request, "_PASSWDRULEID");
        cOUs = trimArrayValue(cOUs);
        String isUserGroup = request.getParameter("ADIMPORTTYPE");
        String day = request.getParameter("DAY");
        String min = "0";
        String hour = request.getParameter("HOUR");
        String resId = request.getParameter("RESOURCEID");
        String accId = request.getParameter("ACCOUNTID");
        // Editions without the sync feature always store a zero schedule.
        if (!Roles.FeatureRole.get("ActiveDirectory_Resource_Sync").isEditionSupported()) {
            day = "0";
            min = "0";
            hour = "0";
        }
        String ignoreDisabled = request.getParameter("IGNOREDISABLED");
        boolean importDisabled = true;
        // Disabled computers are imported unless IGNOREDISABLED is exactly "true".
        if ("true".equals(ignoreDisabled)) {
            importDisabled = false;
        }


        // A missing id stays 0, which means none. A non-numeric id throws NumberFormatException.
        long resourceId = 0;
        long accountId = 0;
        if (resId != null) {
            resourceId = Long.parseLong(resId);
        }
        if (accId != null) {
            accountId = Long.parseLong(accId);
        }

        // When both ids are given, the stored account's name and password replace LOGINNAME and
        // PASSWORD from the request.
        if (resourceId != 0 && accountId != 0) {
            long passwdId = PersistenceHandler.getPasswordId(accountId);
            loginName = ResourceUtils.getAccountName(passwdId);
            password = PersistenceHandler.getPassword(passwdId);
        }
        


        // DAY and HOUR must parse as longs, so a missing or non-numeric value throws here.
        long iday = Long.parseLong(day);
        long ihour = Long.parseLong(hour);
        long imin = Long.parseLong(min);
        if ((iday < 8 && ihour < 24) || imin < 60) {

            boolean isDomainUpdate = false;
            boolean isSingleUser = false;
            boolean isGroup = false;
            boolean isCSV = false;
            boolean isGroupCSV = false;
            boolean isOuCsv = false;
            boolean isSSL = false;
            String connection_mode = request.getParameter("connection_mode");
            String sslMode = request.getParameter("ISSSL");
            // connection_mode takes precedence over ISSSL. Either one counts as true only for
            // "true", ignoring case.
            if(connection_mode!=null){
                isSSL = new Boolean(connection_mode);
            }else if(sslMode!=null){
                isSSL = Boolean.parseBoolean(sslMode);
            }                        
            ArrayList<String> selectedOUs = new ArrayList<>();
            String[] sOUArray = AuthorizationUtil.getParameterValues(request, "selectedOUs");
            if (sOUArray != null && sOUArray.length > 0) {
                for (String element : sOUArray) {
                    selectedOUs.add(element);
                }
            }
            String[] userGrpList = null;
            userGrpList = AuthorizationUtil.getParameterValues(request, "_USERGROUPS");
            ArrayList sList = new ArrayList();
            if (secDCName != null) {
                // SECDCNAME is comma-separated. For example, "dc2, dc3" gives [dc2, dc3].
                // StringTokenizer drops empty tokens.
                StringTokenizer domainTokens = new StringTokenizer(secDCName, ",");
                while (domainTokens.hasMoreElements()) {
                    String _dc = (String) domainTokens.nextElement();
                    _dc = _dc.trim();
                    sList.add(_dc);
                }
            }

            String[] cOUsArray = null;
            // CSV groups replace the _USERGROUPS list and mark the run as a group CSV import.
            if (cUserGroupsArray != null && cUserGroupsArray.length != 0) {
                userGrpList = cUserGroupsArray;
                isGroupCSV = true;
            }
            if (cOUs != null && cOUs.length != 0) {
                cOUsArray = cOUs;
                isOuCsv = true;

            }
            ADErrorDetails errDetails = new ADErrorDetails(domainName, userName);
            errDetails.setDomainAdminName(loginName);
            errDetails.setDomainAdminPassword(password);
            request.setAttribute("_IS_NOT_AD_IMPORT", "true");
            ClientLogUtil.addImportADMessage(domainName + "_RESOURCE_" + userName, I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Importing_computers_from_domain_started"));
            boolean addSerAcc = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("autodiscover.serviceaccount", "true"));
            // The domain itself is added as a resource only for a new import (resourceId 0). This
            // happens unless autodiscover.serviceaccount is set to something other than "true",
            // ignoring case.
            if (addSerAcc && resourceId == 0) {
                Properties props = ADUserGroupsSync.getResourceProperties(domainName, domainController, domainController, loginName, password, isSSL);
                addResourceToPMP(props, false, userName, domainName, domainController, errDetails, ipAddress, domainController, "WindowsDomain");
            }
            ArrayList list1 = new ArrayList();
            WorkStationDiscoverUtil util = WorkStationDiscoverUtil.getInstance();
            // Keeps the primary controller before the fallback loop overwrites domainController.
            // The primary is what updateDomainDetails stores, while the imports use whichever
            // controller answered.
            String primaryDC = domainController;
            try {
                // Sub-OUs are included only when subou.enabled is exactly "true".
                if ("true".equals(PasstrixliteUtil.getSystemProperty("subou.enabled"))) {
                    list1 = util.getOrgUnitsInDomain(domainName, domainController, loginName, password, isSSL, true);
                } else {
                    list1 = util.getOrgUnitsInDomain(domainName, domainController, loginName, password, isSSL, false);
                }
            } catch (Exception e) {
            }

            // Secondary controllers are tried in SECDCNAME order only when the primary returned no
            // OUs or threw. The loop stops at the first one that returns OUs. If none do,
            // domainController is left at the last one tried.
            if (list1 == null || (list1 != null && list1.isEmpty())) {
                int _size = sList.size();
                for (int i = 0; i < _size; i++) {
                    domainController = (String) sList.get(i);
                    domainController = domainController.trim();
                    try {
                        if ("true".equals(PasstrixliteUtil.getSystemProperty("subou.enabled"))) {
                            list1 = util.getOrgUnitsInDomain(domainName, domainController, loginName, password, isSSL, true);
                        } else {
                            list1 = util.getOrgUnitsInDomain(domainName, domainController, loginName, password, isSSL, false);
                        }
                    } catch (Exception e) {
                    }
                    if (list1 != null && !list1.isEmpty()) {
                        break;
                    }
                }
            }

            JSONArray jsonArray = new JSONArray();
            // Branch order decides the policy mapping: per-group rules, then one rule for CSV
            // groups, then per-OU rules, then one rule for CSV OUs, then one rule per listed
            // computer. passwdRuleNameArray is read with the same index as userGrpList or
            // sOUArray, so it must be at least as long.
            if((userGrpList !=null && passwdRuleNameArray !=null) && passwdRuleName != null){                   
                PMPThreadLocal.setCustomVariablesElement( "isDirectResourceOUImport_" +orgId, "false");
                for (int i = 0; i < userGrpList.length; i++) {
                    JSONObject jsonRoleLang = new JSONObject();
                    jsonRoleLang.put("groupName", userGrpList[i]);
                    jsonRoleLang.put("passwdRuleName", passwdRuleNameArray[i]);
                    jsonRoleLang.put("user", "group");
                    jsonArray.put(jsonRoleLang); 
                }
                customObjectsMap.put("Resources_Password_policy_" +orgId, jsonArray);                           
            }
            else if(cUserGroupsArray != null && passwdRuleName != null){
                PMPThreadLocal.setCustomVariablesElement( "isDirectResourceOUImport_" +orgId, "false");
                PMPThreadLocal.setCustomVariablesElement( "PasswordPolicy_" +orgId, passwdRuleName);
                for (int i = 0; i < cUserGroupsArray.length; i++) {
                    JSONObject jsonRoleLang = new JSONObject();
                    jsonRoleLang.put("groupName", cUserGroupsArray[i]);
                    jsonRoleLang.put("passwdRuleName", passwdRuleName);
                    jsonRoleLang.put("user", "group");
                    jsonArray.put(jsonRoleLang); 
                }
                customObjectsMap.put("Resources_Password_policy_" +orgId, jsonArray);   
            }
            else if(sOUArray != null && passwdRuleName != null  && passwdRuleNameArray !=null){
                PMPThreadLocal.setCustomVariablesElement( "isDirectResourceOUImport_" +orgId, "false");
                
                for (int i = 0; i < sOUArray.length; i++) {
                    JSONObject jsonRoleLang = new JSONObject();
                    jsonRoleLang.put("groupName", sOUArray[i]);
                    jsonRoleLang.put("passwdRuleName", passwdRuleNameArray[i]);                        
                    jsonRoleLang.put("user", "ou");
                    jsonArray.put(jsonRoleLang); 
                }
                customObjectsMap.put("Resources_Password_policy_" +orgId, jsonArray); 
            }
            else if(cOUs != null && passwdRuleName != null){
                 // Only the CSV-OU branch sets isDirectResourceOUImport to true.
                 PMPThreadLocal.setCustomVariablesElement( "isDirectResourceOUImport_" +orgId, "true");
                PMPThreadLocal.setCustomVariablesElement( "PasswordPolicy_" +orgId, passwdRuleName);
                for (int i = 0; i < cOUs.length; i++) {
                    JSONObject jsonRoleLang = new JSONObject();
                    // The OU name is qualified with the domain, e.g. "Finance" in CORP gives
                    // "Finance@CORP".
                    String ouName = cOUs[i] + "@" + domainName;
                    jsonRoleLang.put("groupName", ouName);
                    jsonRoleLang.put("passwdRuleName", passwdRuleName); 
                    jsonRoleLang.put("user", "ou");
                    jsonArray.put(jsonRoleLang); 
                }
                customObjectsMap.put("Resources_Password_policy_" +orgId, jsonArray); 
            }else{
                PMPThreadLocal.setCustomVariablesElement( "isDirectResourceOUImport_" +orgId, "false");
                // This branch dereferences cUsersArray, so USERS is expected to be present when no
                // other branch applies.
                for (int i = 0; i < cUsersArray.length; i++) {
                    JSONObject jsonRoleLang = new JSONObject();
                    jsonRoleLang.put("groupName", cUsersArray[i]);
                    jsonRoleLang.put("passwdRuleName", passwdRuleName);
                    jsonRoleLang.put("user", "singleOrMultipleUser");
                    jsonArray.put(jsonRoleLang); 
                }
                customObjectsMap.put("Resources_Password_policy_" +orgId, jsonArray);
            }
            PMPThreadLocal.setCustomObjectsElement("ImportResource_" +orgId, customObjectsMap);
            log.log(Level.INFO, "Check for import ous from the first screen");
            int OrgUnitCount = list1.size();
            boolean isTree = true;
            // CSV OUs replace the OUs selected in the tree with the stored OUIDs they resolve to.
            if (cOUsArray != null) {
                selectedOUs = getSelectedOUsArray(cOUsArray, domainName);
            }
            log.log(Level.INFO, "DomainController ...{0}", new Object[]{domainController});
            ArrayList cUserList = new ArrayList();
            if (cUsersArray != null && cUsersArray.length > 0) {
                for (String element : cUsersArray) {
                    cUserList.add(element.trim());
                }
            }
            // Only one import runs, chosen in this order: explicit computers, then groups, then
            // selected OUs.
            if (!cUserList.isEmpty()) {
                request.setAttribute("ADIMPORT", "RUNNING");
                isDomainUpdate = importResourcesFromCSR(userName, domainName, domainController, loginName, password, errDetails, cUserList, ipAddress, isSSL);
                isCSV = true;
            }else if ((isUserGroup != null && "USERGROUPS".equals(isUserGroup)) || (userGrpList != null && userGrpList.length > 0)) {
                    importResourcesFromGroups(false, userName, domainName, domainController, loginName, password, errDetails, userGrpList, ipAddress, isSSL, importDisabled);
                    isGroup = true;
                }            
                else if (!selectedOUs.isEmpty()) {
                    // Defaults to 50 when domain.ou.count is missing or not an integer. If the
                    // domain has more OUs than this, the import is flagged as not a tree.
                    int ouCountProp = 50;
                    try {
                        String ouCountStr = PasstrixliteUtil.getSystemProperty("domain.ou.count");
                        if (ouCountStr != null) {
                            ouCountProp = Integer.parseInt(ouCountStr);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ouCountProp = 50;
                    }
                    if (OrgUnitCount > ouCountProp) {
                        isTree = false;
                    }
                    importResourcesFromOUs(false, userName, domainName, domainController, loginName, password, errDetails, selectedOUs, ipAddress, isSSL, isTree, true, importDisabled);
                }
            // Groups recorded on the request during the import are copied into errDetails. The
            // attribute is then removed from the request.
            Set<String> adImportedGroups = (Set) request.getAttribute("_AD_IMPORT_GROUPS");
            if (adImportedGroups != null) {
                for (String g : adImportedGroups) {
                    errDetails.addADImportedGroupNames(g);
                }
                request.removeAttribute("_AD_IMPORT_GROUPS");
            }
            // The session key mirrors the progress-message key. For domain CORP and user admin, it
            // is "_IMPORT_ERROR_CORP_RESOURCE_admin".
            PasstrixliteUtil.setSessionCollectionTypeAttribute(request, "_IMPORT_ERROR_" + domainName + "_RESOURCE_" + userName, errDetails);
            ClientLogUtil.removeADImportMessage(domainName + "_RESOURCE_" + userName);
            isDomainUpdate = true;
            if (isDomainUpdate) {
                // With stored credentials, empty strings go to updateDomainDetails in their place,
                // and the resource and account ids identify the account instead.
                if (resourceId != 0 && accountId != 0) {
                    loginName = "";
                    password = "";
                }                
                updateDomainDetails(true, userName, domainName, primaryDC, loginName, password, resourceId, accountId, secDCName, day, hour, min, userGrpList, selectedOUs, isGroup, isCSV, isSingleUser, isGroupCSV, isOuCsv, isSSL, null, isTree, ipAddress, importDisabled);
            }
            PersistenceHandler.resetADImportUserStatus(userName, "COMPLETED");           
        } else {
            toReturn = I18NUserUtil.getMsg("java.CustomImportResourcesAction.FAILURE");
        }
        return toReturn;
    }

    /**
     * Turns CSV OU paths into the ids stored for this domain and records, per org, which ids came
     * from which input OU.
     */
    private static ArrayList<String> getSelectedOUsArray(String[] usArray, String domainName) throws Exception {
        String orgId = MSPUtil.getOrgIdFromThreadLocal();
        ArrayList<String> selectedOUsList = new ArrayList<>();
        ArrayList<String> oUsList = new ArrayList<>();
        String parentName = null;
        JSONArray parentSubOUArray = new JSONArray();
        if (usArray != null) {
            int len = usArray.length;
            for (int i = 0; i < len; i++) {
                String ou = usArray[i];
                // The regex matches one backslash. A multi-level path is rebuilt innermost-first
                // as a DN fragment, e.g. "Sales\East" gives "OU=East,OU=Sales,", trailing comma
                // included. A single segment is kept as entered.
                String[] arr = ou.split("\\\\");

                if (arr != null && arr.length > 1) {
                    int len1 = arr.length;
                    ou = "";
                    for (int j = (len1 - 1); j > -1; j--) {
                        ou = (ou + "OU=" + arr[j] + ",");
                    }
                }
                oUsList.add(ou);
            }
        }

        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ADOUDetails", "DOMAINNAME", domainName);
        // Every input OU adds one JSON object, even an empty one when no stored row matches, so
        // parentSubOUArray stays aligned with the input order. The first matching OUID becomes
        // parentName. An OUID matched by several inputs appears more than once in the returned
        // list.
        for (int j = 0; j < oUsList.size(); j++) {
            ArrayList<String> tempArrayList = new ArrayList<>();
            ArrayList<String> childList = new ArrayList<>();
            tempArrayList.add(oUsList.get(j));
            JSONObject parentSubOUJSONObject = new JSONObject();
            if (dataObj.containsTable("Ptrx_ADOUDetails")) {
                Iterator iter = dataObj.getRows("Ptrx_ADOUDetails");
                while (iter.hasNext()) {
                    Row row = (Row) iter.next();
                    String nodeName = (String) row.get("ADSPATH");
                    if (isInOUList(tempArrayList, nodeName)) {
                        childList.add(String.valueOf(row.get("OUID")));
                        selectedOUsList.add(String.valueOf(row.get("OUID")));
                        parentSubOUJSONObject.put("parentName", childList.get(0));
                        parentSubOUJSONObject.put("childList", childList);
                    }
                }
            }
            parentSubOUArray.put(parentSubOUJSONObject);
        }
        PMPThreadLocal.setCustomObjectsElement("AD_Import_Parent_SubOU_Name_" + orgId, parentSubOUArray);
        return selectedOUsList;
    }

    /**
     * @param userName
     * @param domainName
     * @param domainController
     * @param loginName
     * @param password
     * @param errDetails
     * @return returns true if resources were imported
     * @throws Exception
     */
    public static boolean importResourcesFromCSR(String userName, String domainName, String domainController, String loginName, String password, ADErrorDetails errDetails, ArrayList cUserList, String ipAddress, boolean isSSL) throws Exception {
        boolean isDomainUpdate = false;
        HashMap<String, String> ruleMap = new HashMap<>();
        // The caller sets this status to COMPLETED after its update.
        PersistenceHandler.resetADImportUserStatus(userName, "RUNNING");
        int uSize = cUserList.size();
        int resourceCount = 0;
        int failedResCount = 0;
        int alreadyExistCount = 0;
        for (int i = 0; i < uSize; i++) {
            String computerName = (String) cUserList.get(i);
            ruleMap = getUserImportDetails(computerName, true);
            String ruleName = ruleMap.get("getRuleName");
            long ruleId = Long.parseLong(ruleMap.get("getRuleName"));
            if (!isWhiteOrBlackListed(computerName, userName, ipAddress)) {
                Properties props = ADUserGroupsSync.getResourceProperties(domainName, domainController, computerName, loginName, password, isSSL);
                if (!props.isEmpty()) {
                    if (computerName == null || !isWhiteOrBlackListed(computerName, loginName, ipAddress)) {
                        props.setProperty("PasswordPolicy", PMPUtils.getPolicyName(ruleId));                        
                        // A true result counts as newly added, and false counts as already
                        // existing. Either way the domain details are marked for update.
                        if ( addResourceToPMP(props, false, userName, domainName, computerName, errDetails, ipAddress, domainController) ) {
                            resourceCount++;
                        }else{
                            alreadyExistCount++;
                        }
                        isDomainUpdate = true;
                    }
                } else {
                    // The computer name is HTML-encoded because it is embedded in markup.
                    ClientLogUtil.addImportADMessage(domainName + "_RESOURCE_" + userName, "<div class=\"red_style\"><span class=\"icon-clear hand ad_importedgroupplusminus\"></span>&nbsp;" + PasstrixliteUtil.encodeHTML(computerName) + I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Failed_to_import_the") + "</div>");                    
                    PersistenceHandler.resourceAudit(computerName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.importResourceFailed);
                    errDetails.addFailedUserToList(computerName);
                    failedResCount++;
                }
            }
        }
        errDetails.setImportedUserCount(resourceCount);
        errDetails.setExistingUserCount(alreadyExistCount);
        errDetails.setFailedUserCount(failedResCount);
        return isDomainUpdate;
    }
    
    /**
     * Delegates with null for the final argument.
     */
    public static boolean addResourceToPMP(Properties props, String resourceName, String loginUser, String ipAddress, String domainName) throws Exception {
        return addResourceToPMP(props, resourceName, loginUser, ipAddress, domainName, null);
    }

    /**
     * Returns true only when a new resource was created. An existing resource is updated in place
     * and yields false.
     */
    public static boolean addResourceToPMP(Properties props, String resourceName, String loginUser, String ipAddress, String domainName, String resourceType) throws Exception {
        boolean isResourceAdded = false;
        String description = props.getProperty("description");
        String displayName = props.getProperty("displayName");
        String department = props.getProperty("department");
        String location = props.getProperty("location");
        String userAccountControl = props.getProperty("userAccountControl");
        String operatingSystem = props.getProperty("operatingSystem");
        String passwdPolicy = props.getProperty("PasswordPolicy");
        boolean isResDisabled = false;
        if (MSPUtil.isValid(userAccountControl)) {
            isResDisabled = isResourceDisabled(Long.valueOf(userAccountControl));
        }
        log.log(Level.INFO, "isResDisabled = {0}", new Object[]{Boolean.valueOf(isResDisabled)});
        // An empty description, or "resource.description" set to "false", replaces the AD
        // description with the imported-from-domain message followed by the domain name.
        if (description == null || description.isEmpty() || "false".equals(PasstrixliteUtil.getSystemProperty("resource.description"))) {
            description = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Resource_imported_from_domain") + domainName;
        }
        if (displayName == null || displayName.isEmpty() || "false".equals(PasstrixliteUtil.getSystemProperty("resource.displayname"))) {
            displayName = resourceName;
        }
        if (!MSPUtil.isValid(department)) {
            department = "";
        }
        if (!MSPUtil.isValid(location)) {
            location = "";
        }
        // This runs after the display name fallback. So a domain controller always gets "<DOMAIN>
        // - <label>" and the default password rule, whatever the properties hold.
        if ("WindowsDomain".equals(resourceType)) {
            displayName = domainName.toUpperCase() + " - " + I18NUserUtil.getMsg("java.PciReportUtil.Domain_Controller");
            passwdPolicy = PersistenceHandler.getDefaultRule();
        }
        // Existence is checked by display name, while the stored ISDISABLED, DEPARTMENT and
        // LOCATION values are read by resourceName.
        boolean isResourceExists = PersistenceHandler.isResourceExists(displayName);
        if (isResourceExists) {
            // audit a change of the disabled state of an existing resource
            boolean old_IsResDisabled = ResourceUtils.getResourceBooleanValue(resourceName, "ISDISABLED");
            if (old_IsResDisabled != isResDisabled) {
                if (isResDisabled) {
                    PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), "System", "localhost", AuditConstants.resourceDisabled, I18NUtil.getMsg("java.ADUserGroupSync.Resource_disabled_during_AD_Import"));
                } else {
                    PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), "System", "localhost", AuditConstants.resourceEnabled, I18NUtil.getMsg("java.ADUserGroupSync.Resource_enabled_during_AD_Import"));
                }
            }
        }
        // For an existing resource, only description, department and location are refreshed. An
        // empty AD value, or a system property set to "false", keeps the stored value. Returning
        // false makes callers report the resource as already existing.
        if (isResourceExists) {
            if (!MSPUtil.isValid(department) || "false".equals(PasstrixliteUtil.getSystemProperty("resource.department"))) {
                department = ResourceUtils.getResourcePropertyValue(resourceName, "DEPARTMENT");
            }
            if (!MSPUtil.isValid(location) || "false".equals(PasstrixliteUtil.getSystemProperty("resource.location"))) {
                location = ResourceUtils.getResourcePropertyValue(resourceName, "LOCATION");
            }
            updateResourceProps(displayName, description, department, location);
            return false;
        }
        String policy = passwdPolicy;
        // 3389 is the standard RDP port.
        Long rdpPort = Long.valueOf("3389");
        if ("WindowsDomain".equals(resourceType)) {
            Long resId = isDomainControllerResourceExists(domainName);
            // A stored domain controller id whose Ptrx_Resource row is gone is reset to 0, so a
            // new domain controller resource is added. If the row exists, nothing is added and
            // false is returned.
            if (resId != null && resId.longValue() != 0L) {
                boolean isExists = false;
                int rowCount = PersistenceHandler.getRowCount("Ptrx_Resource", "RESOURCEID", resId);
                if (rowCount > 0) {
                    isExists = true;
                }
                if (!isExists) {
                    resId = new Long(0L);
                }
            }
            if (resId == null || resId.longValue() == 0L) {
                description = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Resource_added_during_discovery_of_domain", domainName.toUpperCase());
                isResourceAdded = ResourceUtils.addResource(displayName, resourceName, Long.valueOf(22L), rdpPort, null, description, policy, department, location, "WindowsDomain", CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/windows.png"), "Default Group", null, null, null, null, null, loginUser, ipAddress, null, null, null, null, null, null, null, null, true, true, null, domainName, null, null, isResDisabled, operatingSystem);
            }
        } else {
            isResourceAdded = ResourceUtils.addResource(displayName, resourceName, Long.valueOf(22L), rdpPort, null, description, policy, department, location, "Windows", CDNServerUtil.getFilePath("/themes/passtrix/images/resource_type/windows.png"), "Default Group", null, null, null, null, null, loginUser, ipAddress, null, null, null, null, null, null, null, null, true, true, null, domainName, null, null, isResDisabled, operatingSystem);
        }
        return isResourceAdded;
    }

    /**
     * Updates the first Ptrx_Resource row matching the name and writes only if a value differs. A
     * different comparison constant is used on MSSQL and PostgreSQL. Description, department and
     * location must be non-null once a row is found, otherwise equals throws. A stored null counts
     * as different and is overwritten.
     */
    public static void updateResourceProps(String resourceName, String description, String department, String location) throws Exception {
        if (resourceName != null) {
            Criteria crit = null;
            Column col = new Column("Ptrx_Resource", "RESOURCENAME");
            if (!PersistenceHandler.isMSSQL && !PersistenceHandler.isPGSQL) {
                crit = new Criteria(col, resourceName, 0);
            } else {
                crit = new Criteria(col, resourceName, 2);
            }
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Resource", crit);
            boolean isUpdate = false;
            if (dataObj.containsTable("Ptrx_Resource")) {
                Row row = dataObj.getFirstRow("Ptrx_Resource");
                if (!description.equals(row.get("RESOURCEDESC"))) {
                    row.set("RESOURCEDESC", description);
                    isUpdate = true;
                }
                if (!department.equals(row.get("DEPARTMENT"))) {
                    row.set("DEPARTMENT", department);
                    isUpdate = true;
                }
                if (!location.equals(row.get("LOCATION"))) {
                    row.set("LOCATION", location);
                    isUpdate = true;
                }
                if (isUpdate) {
                    dataObj.updateRow(row);
                    PersistenceHandler.update(dataObj);
                }
            }
        }
    }

    /**
     * A null resourceType means any type other than "WindowsDomain".
     */
    public static boolean addResourceToPMP(Properties props, boolean isSync,
            String userName, String domainName, String resourceName, ADErrorDetails errDetails, String ipAddress, String domainController) throws Exception {
        return addResourceToPMP(props, isSync, userName, domainName, resourceName, errDetails, ipAddress, domainController, null);
    }

    public static boolean addResourceToPMP(Properties props, boolean isSync,
            String userName, String domainName, String resourceName, ADErrorDetails errDetails, String ipAddress, String domainController, String resourceType) throws Exception{
        boolean toRet = true;
        boolean isAMP = FeatureEditionMapper.isRAMOnly();
        // In the RAM-only edition nothing is added here. The resource is treated as added, but no
        // client message is shown.
        boolean isResourceAdded = isAMP ? isAMP : addResourceToPMP(props, resourceName, userName, ipAddress, domainName,resourceType);
        // Domain controller imports and scheduled syncs produce no per-resource message and leave
        // the errDetails lists untouched.
        if (!isSync && !"WindowsDomain".equals(resourceType)) {
            if (isResourceAdded) {
                if(!isAMP){
                    ClientLogUtil.addImportADMessage(domainName + "_RESOURCE_" + userName, "<div class=\"green_style\"><span class=\"icon-tick hand ad_importedgroupplusminus\"></span>&nbsp;" + PasstrixliteUtil.encodeHTML(resourceName) + I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Resource_imported_from_domain") + "</div>");
                }
                errDetails.addUserToList(resourceName);
            } else {
                if(!isAMP){
                    ClientLogUtil.addImportADMessage(domainName + "_RESOURCE_" + userName, "<div class=\"blue_style\"><span class=\"icon-seltick hand ad_importedgroupplusminus\"></span>&nbsp;" + PasstrixliteUtil.encodeHTML(resourceName) + I18NUserUtil.getMsg("java.ADUserGroupsSync.Resource_already_exists") + "</div>");
                }
                // Returns false only the first time a resource is recorded as existing. A repeat
                // of an already listed resource keeps true.
                if (!errDetails.getExistingUserList().contains(resourceName)) {
                    errDetails.addExistingUserToList(resourceName);
                    toRet = false;
                }
            }
        }
        // Account and service account discovery run asynchronously for every non-domain resource,
        // added or not. They use the domain admin credentials held in errDetails.
        if (!"WindowsDomain".equals(resourceType)) {
            boolean addSerAcc = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("autodiscover.serviceaccount",
                    "true"));
            ProcessUtil.addAccountAsync(userName, domainName, resourceName, ipAddress, errDetails.getDomainAdminName(), errDetails.getDomainAdminPassword());
            if (addSerAcc) {
                ProcessUtil.addServiceAccountAsync(userName, domainName, resourceName, domainController, ipAddress, errDetails.getDomainAdminName(), errDetails.getDomainAdminPassword());
            }
        }
        return toRet;
    }

    public static boolean importResourcesFromGroups(boolean isSync, String userName, String domainName, String domainController, String loginName, String password, ADErrorDetails errDetails, String[] userGrpList, String ipAddress, boolean isSSL, boolean importDisabled) throws Exception {
        HashMap<String, String> ruleMap = new HashMap<>();
        boolean isDomainUpdate = false;
        ArrayList resourceGroups = new ArrayList();
        long ruleId = 0;
        Long resGroupId=0L;
        if (userGrpList != null) {
            int size = userGrpList.length;
            for (int i = 0; i < size; i++) {
                if (!isWhiteOrBlackListed(userGrpList[i], loginName, ipAddress)) {
                    resourceGroups.add(userGrpList[i]);
                }
            }
        }
        if (!isSync) {
            PersistenceHandler.resetADImportUserStatus(userName, "RUNNING");
        }
        DomainUserGroupDetails dugDetails = ADUserGroupsSync.createResourceGroupFromDomain(domainName, domainController, loginName, password, resourceGroups, isSSL);
        // An empty group list ends a manual import with an error, and the status is reset to
        // NOTSTARTED. A sync goes on and processes nothing.
        if(dugDetails.getUserGroupNameList().isEmpty() && !isSync) {
                String toRet = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Error_occurred_while_getting_the");
                errDetails.setErrorMessage(toRet);
                ClientLogUtil.addImportADMessage(domainName + "_" + userName, I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Error_occurred_while_getting_the"));
                ClientLogUtil.removeADImportMessage(domainName + "_RESOURCE_" + userName);
                PersistenceHandler.resetADImportUserStatus(userName, "NOTSTARTED");
        } else {
            int userCount = 0;
            int failedUserCount = 0;
            int alreadyExistingUserCount = 0;
            if(!isSync){
                PersistenceHandler.resetADImportUserStatus(userName, "RUNNING");
            }
            ArrayList resourceGroupList = dugDetails.getUserGroups();
            int ugCount = resourceGroupList.size();
            for (int i = 0; i < ugCount; i++) {
                String resourceGroupName = null;
                resourceGroupName = (String) resourceGroupList.get(i);
                String orgId = MSPUtil.getOrgIdFromThreadLocal();
                Criteria crit;
                // The password rule for a group comes from one of three places. A scheduled sync
                // reads the rule stored for "domain\group" with IMPORTTYPE 1. A direct OU import
                // uses the thread-local policy. Otherwise it comes from the group's import
                // details. If no sync row matches, ruleId keeps the previous group's value, which
                // starts at 0.
                boolean syncResourceSchedule = Boolean.parseBoolean(PMPThreadLocal.getCustomVariablesElement("syncResourceSchedule_" + orgId));
                if (syncResourceSchedule) {
                    resGroupId = MSPUtil.getResourceGroupId(domainName+"\\"+resourceGroupName);
                    crit = new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "ADSPATH"), domainName + "\\" + resourceGroupName, 0);
                    crit = crit.and(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "IMPORTTYPE"), 1, 0);
                    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails", crit);
                    if (dataObj.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails")) {
                        ruleId = (Long) dataObj.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "PASSWDRULEID");
                    }
                } else {
                    boolean directResImport = Boolean.parseBoolean(PMPThreadLocal.getCustomVariablesElement("isDirectResourceOUImport_" + orgId));
                    if (directResImport) {
                        // A missing or non-numeric value throws NumberFormatException here. This
                        // is outside the per-resource try block, so it ends the whole import.
                        ruleId = Long.parseLong(PMPThreadLocal.getCustomVariablesElement("PasswordPolicy_" + orgId));
                    } else {
                        ruleMap = getUserImportDetails(resourceGroupName, true);
                        // The same applies here: a missing "getRuleName" entry throws and aborts
                        // every remaining group.
                        ruleId = Long.parseLong(ruleMap.get("getRuleName"));
                    }
                }
                if (!isWhiteOrBlackListed(resourceGroupName, userName, ipAddress)) {
                    ArrayList resourceList = dugDetails.getUsersFromGroup(resourceGroupName);
                    String fqdn = ADUserGroupsSync.getFQDNFromSearchDN(dugDetails.getDNName());
                    // A list that is null, empty or holds a null entry is handled the same way:
                    // the group's stored resources are deleted and the group is recreated with no
                    // resource.
                    if (resourceList != null && !resourceList.isEmpty() && !resourceList.contains(null)) {
                        int uCount = resourceList.size();
                        if (uCount > 0) {
                            log.info("Going to use the new method to delete the resources...");
                            // Called once per group, before any of its resources are processed.
                            deleteResourcesFromGroup(domainName + "\\" + resourceGroupName, resourceList, fqdn);
                        }
                        for (int j = 0; j < uCount; j++) {
                            // A failure on one resource is logged, and the loop moves on to the
                            // next resource of the group.
                            try {
                                String resource = null;
                                resource = (String) resourceList.get(j);
                                if (!isWhiteOrBlackListed(resource, userName, ipAddress)) {
                                isDomainUpdate = true;
                                // addStatus 2 is the default. It means a disabled resource skipped
                                // because importDisabled is false, and such a resource is neither
                                // counted nor reported. 1 means added, or always in the RAM-only
                                // edition. 0 means addResourceToPMP returned false.
                                int addStatus = 2;
                                Properties props = ADUserGroupsSync.getResourceProperties(domainName, domainController, resource, loginName, password, isSSL);
                                // Resource properties were fetched with the bare name above. Only
                                // the stored name is qualified, e.g. "WEB01" with FQDN
                                // "Corp.Example.com" becomes "web01.corp.example.com".
                                if ("true".equals(PasstrixliteUtil.getSystemProperty("resource.fqdn"))) {
                                    resource = resource.toLowerCase() + "." + fqdn.toLowerCase();
                                }
                                boolean isDisabled = false;
                                String userAccountControl = props.getProperty("userAccountControl");
                                props.setProperty("PasswordPolicy", PMPUtils.getPolicyName(ruleId));
                                if (MSPUtil.isValid(userAccountControl)) {
                                    isDisabled = isResourceDisabled(Long.parseLong(userAccountControl));
                                }
                                if (FeatureEditionMapper.isRAMOnly()) {
                                    addStatus = 1;
                                } else if (importDisabled || !isDisabled) {
                                    boolean isSuccess = addResourceToPMP(props, resource, userName, ipAddress, domainName);
                                    addStatus = isSuccess ? 1 : 0;
                                }
                                // Account discovery also runs for a resource skipped as disabled
                                // if it already exists from an earlier import. updateIsResDisabled
                                // then brings its disabled flag in line with AD.
                                if (PersistenceHandler.isResourceExists(resource) || (FeatureEditionMapper.isRAMOnly())) {
                                    ProcessUtil.addAccountAsync(userName, domainName, resource, ipAddress, loginName, password);
                                    boolean addSerAcc = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("autodiscover.serviceaccount", "true"));
                                    if (addSerAcc) {
                                        ProcessUtil.addServiceAccountAsync(userName, domainName, resource, domainController, ipAddress, loginName, password);
                                    }
                                    if (resource == null || props == null || "".equals(resource)) {
                                        log.log(Level.INFO, "Ingnored the isdisabled check due to null value in resource or props ");
                                    } else {
                                    updateIsResDisabled(resource, props);
                                    }
                                }
                                if (addStatus == 1) {
                                    userCount++;
                                    if (!isSync && !FeatureEditionMapper.isRAMOnly()) {
                                        ClientLogUtil.addImportADMessage(domainName + "_RESOURCE_" + userName, "<div class=\"green_style\"><span class=\"icon-tick hand ad_importedgroupplusminus\"></span>&nbsp;" + PasstrixliteUtil.encodeHTML(resource) + I18NUserUtil.getMsg("java.ADUserGroupsSync.Imported_from_domain") + "</div>");
                                    }
                                    String groupName = resourceGroupName;
                                    if (groupName != null && !FeatureEditionMapper.isRAMOnly()) {
                                        createResourceGroup(userName,resource,groupName,domainName,ipAddress,true,false);
                                        errDetails.addUserToList(groupName, resource);
                                    }

                                } else {
                                    if (addStatus == 0) {
                                        if (!isSync && !FeatureEditionMapper.isRAMOnly()) {
                                            ClientLogUtil.addImportADMessage(domainName + "_RESOURCE_" + userName, "<div class=\"blue_style\"><span class=\"icon-seltick hand ad_importedgroupplusminus\"></span>&nbsp;" + PasstrixliteUtil.encodeHTML(resource) + I18NUserUtil.getMsg("java.ADUserGroupsSync.Resource_already_exists") + "</div>");
                                        }
                                        String groupName = resourceGroupName;
                                        if (groupName != null) {
                                            createResourceGroup(userName,resource,groupName,domainName,ipAddress,true,false);
                                            errDetails.addUserToList(groupName, resource);
                                        }
                                        // A resource found in several groups counts as existing
                                        // only once, because the list in errDetails is shared
                                        // across groups.
                                        if (!errDetails.getExistingUserList().contains(resource)) {
                                            errDetails.addExistingUserToList(resource);
                                            alreadyExistingUserCount++;
                                        }
                                    }
                                }
                         }
                        } catch (Exception ex) {
                                log.log(Level.INFO, "Exception occurred, skipping this resource processing : " + ex.getMessage(), ex);
                            }
                        }
                    } else {
                        String groupName = resourceGroupName;
                        deleteResourcesFromGroup(domainName+"\\"+groupName);
                        createResourceGroup(userName,null,groupName,domainName,ipAddress,true,false);
                    }
                }
            }
            // The counts are set only when groups were read. On the error path errDetails keeps
            // its earlier counts.
            errDetails.setImportedUserCount(userCount);
            errDetails.setExistingUserCount(alreadyExistingUserCount);
            errDetails.setFailedUserCount(failedUserCount);
        }
        return isDomainUpdate;
    }

    public static boolean importResourcesFromOUs(boolean isSync, String userName, String domainName, String domainController, String loginName, String password, ADErrorDetails errDetails, ArrayList selectedOUs, String ipAddress, boolean isSSL, boolean isTree, boolean isFirstSync, boolean importDisabled) throws Exception {
        String orgId = MSPUtil.getOrgIdFromThreadLocal();
        boolean isDomainUpdate = false;
        Hashtable groupHash = new Hashtable();
        String[] adsPaths = null;
        if (selectedOUs != null) {
            int len = selectedOUs.size();
            adsPaths = new String[len];
            JSONArray jsonOUIdArray=new JSONArray();
            for (int i = 0; i < len; i++) {
                String adsPath = null;
                // On a first sync the selected entries are turned into ADS paths. Later syncs pass
                // ADS paths directly.
                if(isFirstSync){
                    adsPath = getADSPath(domainName,(String)selectedOUs.get(i),false,isFirstSync);
                }
                else{
                    adsPath = (String) selectedOUs.get(i);
                }
                String nodeName = "";
                nodeName = getNodeName(isSync,domainName, adsPath,true,true,isFirstSync);
                JSONObject jsonRoleLang=new JSONObject();
                jsonRoleLang.put("nodeName", nodeName);
                // The "orgId" key holds the selected OU entry as given, not the organisation id.
                jsonRoleLang.put("orgId", selectedOUs.get(i));
                jsonOUIdArray.put(jsonRoleLang);
                adsPaths[i] = adsPath;
                // Hashtable rejects null keys and values with a NullPointerException, so an OU
                // whose path or node name is null stays in adsPaths but gets no group entry. A
                // repeated path keeps the last node name.
                if (nodeName != null && adsPath != null) {
                    groupHash.put(adsPath, nodeName);
                }
            }
            // Stored per organisation in the thread-local, so concurrent imports for different
            // organisations keep separate lists.
            PMPThreadLocal.setCustomObjectsElement("AD_Import_Resource_OrgId_NodeName_" + orgId, jsonOUIdArray);
        }
        isDomainUpdate = ADUserGroupsSync.createResourceGroupFromOUs(isSync,userName, domainName, domainController, loginName, password, ipAddress, groupHash, adsPaths, errDetails, isSSL, isTree,importDisabled);
        // Only manual imports update the user's import status.
        if(!isSync){
            PersistenceHandler.resetADImportUserStatus(userName,"RUNNING");
        } 
        return isDomainUpdate;
    }

	public static boolean importADGroupUsers(HttpServletRequest request, ArrayList sList, ADErrorDetails errDetails, String prefix, boolean isSuccess, String message) throws Exception {
		log.info("Inside importADGroupUsers method....");
		String toRet = "SUCCESS";
		boolean isDomainUpdate = false;
		request.setAttribute("_IS_NOT_AD_IMPORT", "true");
		String userName = PasstrixliteUtil.getUserName(request);
		String domainController = request.getParameter("DCNAME");
		String domainName = request.getParameter("DOMAINNAME");
		String loginName = request.getParameter("LOGINNAME");
		String password = request.getParameter("PASSWORD");
		String resId = request.getParameter("RESOURCEID");
		String accId = request.getParameter("ACCOUNTID");
		long resourceId = 0;
		long accountId = 0;
		boolean isPrintEnabled = Boolean.valueOf(PasstrixliteUtil.getSystemProperty("isADPrintEnabled"));
		if(resId != null){
			resourceId = Long.parseLong(resId);
		}
		if(accId != null){
			accountId = Long.parseLong(accId);
		}
		if(resourceId != 0 && accountId != 0){

			long passwdId = PersistenceHandler.getPasswordId(accountId);
			loginName = ResourceUtils.getAccountName(passwdId);
			password = PersistenceHandler.getPassword(passwdId);
		}
		int serverPort = request.getServerPort();
		String ipAddress = ClientUtil.getRemoteHost(request);
		String[] userGrpList = null;
		userGrpList = AuthorizationUtil.getParameterValues(request,"_USERGROUPS");
		String[] cUserGroupsArray=AuthorizationUtil.getParameterValues(request,"CUGVALUE");
		WorkStationDiscoverUtil util = WorkStationDiscoverUtil.getInstance();
		String primaryDC= domainController;
		boolean isSSL = false;
		String connection_mode = request.getParameter("connection_mode");
		connection_mode = request.getParameter("ISSSL");
		if(connection_mode!=null){
			isSSL = new Boolean(connection_mode);
		}
		domainController = isDomainAvailable(primaryDC,sList,domainName,loginName,password,util,isSSL);
		if(userGrpList == null){
			userGrpList = cUserGroupsArray;
		}
		if(userGrpList!=null){

			ArrayList ugList=new ArrayList();
			int length=userGrpList.length;
			for (int i=0; i<length; i++)
			{
				ugList.add(userGrpList[i]);
			}
			request.setAttribute("_IS_NOT_AD_IMPORT", "true");
			DomainUserGroupDetails dugDetails = ADUserGroupsSync.createUserGroupFromDomain(domainName, domainController, loginName, password, ugList,isSSL);
			dugDetails.setSSLAuthentication(isSSL);
			// no user groups could be fetched from the domain: record the error and reset the import status
			if(dugDetails.getUserGroupNameList().isEmpty()){
				toRet = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Error_occurred_while_getting_the");
				errDetails.setErrorMessage(toRet);
				if(isPrintEnabled){
					ClientLogUtil.addImportADMessage(domainName+"_"+userName, I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Error_occurred_while_getting_the"));
				}
				request.setAttribute("_AD_IMPORT_ERRMSG", toRet);
				ClientLogUtil.removeADImportMessage(domainName+"_"+userName);
				PersistenceHandler.resetADImportUserStatus(userName,"NOTSTARTED");
			}else{
				isDomainUpdate = importADUserGroups(false,prefix,message,errDetails,ipAddress,serverPort,userName,domainName,domainController,loginName,password,dugDetails);
			}
		}
		return isDomainUpdate;
	}
	
    // Imports the Active Directory user groups and their users, creating or updating users and group mappings
    public static boolean importADUserGroups( boolean isSync,String prefix,String message,ADErrorDetails errDetails,String ipAddress,int serverPort,String userName,String domainName,String domainController,String loginName,String password, DomainUserGroupDetails dugDetails) throws Exception {
        // Returns true once any group was handled, whether empty or not, or any user's AD details
        // were fetched. Returns false only when there was nothing to import.
        log.info("Inside importADUserGroups method....");

        boolean isDomainUpdate = false;
        String groupName=null;
        boolean isEmail = errDetails.isEmailNotify();

        // An absent property parses as false, which turns off the extra logging.
        boolean isPrintEnabled = Boolean.valueOf(PasstrixliteUtil.getSystemProperty("isADPrintEnabled")).booleanValue();
        int userCount = 0;
        // These counts run across all groups, not per group. A user in several groups may be
        // counted once per group.
        int failedUserCount = 0,alreadyExistingUserCount = 0;
        boolean isPAM = FeatureEditionMapper.isPAM();
        boolean twoFactorAuthStatus = TwoFactorAuthUtils.isTwoFactorEnabledGlobaly();
        DataObject dataObj = null;
        
        WorkStationDiscoverUtil util = WorkStationDiscoverUtil.getInstance();
        
        String propKey = getPropKey();
        
        HashMap<String, String> rolelangMap = new HashMap<String, String>();
        
        // Only interactive imports mark the import status as RUNNING; scheduled syncs leave it
        // alone.
        if(!isSync) {
        	PersistenceHandler.resetADImportUserStatus(userName, "RUNNING");
        }
        
        ArrayList emptyGroupList = dugDetails.getEmptyGroupList();
        
        if(!(emptyGroupList.isEmpty())) {
        	for (int i = 0; i < emptyGroupList.size(); i++) {
        		String  userGroupName = (String) (emptyGroupList.get(i));
				String ugName = domainName + "\\" + userGroupName;
				// Same doubled-backslash rule as for the queried group name further down, for
				// example CORP\\Admins instead of CORP\Admins.
				if(PersistenceHandler.isPGSQL || PersistenceHandler.isMSSQL) {
					ugName = domainName + "\\\\" + userGroupName;
				}
        		ArrayList userList = dugDetails.getUsersFromGroup(userGroupName);
        		if(userList.isEmpty()) {
        			PersistenceHandler.userAudit(domainName.toUpperCase() + "\\"+ userGroupName, loginName, ipAddress,AuditConstants.userGroupModified,I18NUserUtil.getMsg("java.empty.user.groups.audit.notify"));
        		}
        		ArrayList retrievedUserList = deleteUsersFromGroup(ugName, userList,null, false);
        		boolean isSSL = dugDetails.isSSLAuthentication();
        		Boolean disableUserLock                   = Boolean.valueOf(PMPUtils.getGeneralsettingOption("ADSYNC_USER_LOCK"));
        		// Users removed from AD are handled only when the ADSYNC_USER_LOCK setting is
        		// true. There must also be retrieved users left over, or the userstodelete.fromOU
        		// property must be set.
        		if(disableUserLock &&((retrievedUserList != null && !retrievedUserList.isEmpty()) || PasstrixliteUtil.getSystemProperty("userstodelete.fromOU") != null)) {
        			deleteUsersDeletedFromAD(retrievedUserList,userList,null,domainName,domainController,password,isSSL,loginName,ipAddress,userName,false);
        		}
        		
        		// A group listed as empty is still created locally with no members and reported to
        		// errDetails, which makes the result true.
        		groupName = (domainName.toUpperCase() + "\\" + userGroupName);
				if(groupName != null) {
					createUserGroup(null, groupName, domainName);
					errDetails.addUserToList(groupName, null);
					isDomainUpdate = true;
				}
        	}
        	
        }
        String user=null;
        // roleId and languageId, like twoFactorAuthStatus, are declared outside the group loop. A
        // scheduled-sync group with no matching row, or whose read throws, keeps the previous
        // group's values. The first group instead keeps 0, 0 and the global two-factor setting.
        long roleId=0l;
        long languageId=0l;
        
        ArrayList userGroupList = dugDetails.getUserGroups();
        if(userGroupList != null && !userGroupList.isEmpty())
        {
            int ugCount = userGroupList.size();
            isDomainUpdate = true;
            String userGroupName = null;
            
            String policy = PersistenceHandler.getDefaultRule();
            
            Long defPolicyId = PersistenceHandler.getDefaultPasswordRuleId();
            
            Criteria crit =null;
            for(int i = 0; i < ugCount; i++)
            {
            	boolean isSSL = dugDetails.isSSLAuthentication();
            	userGroupName = (String)userGroupList.get(i);
            	
            	String org_Id  = MSPUtil.getOrgIdFromThreadLocal();
            	
            	// Role, language and two-factor settings per group come from one of three sources.
            	// Scheduled syncs read the stored group sync row with IMPORTTYPE 0. A direct OU
            	// import reads per-org thread-local values. Anything else uses
            	// getUserImportDetails.
            	boolean syncUserSchedule = Boolean.parseBoolean( PMPThreadLocal.getCustomVariablesElement("syncUserSchedule_"+org_Id));
            	
            	if(syncUserSchedule)
            	{
            		crit = new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "ADSPATH"), (domainName + "\\" + userGroupName), 0);
            		
            		crit = crit.and(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "IMPORTTYPE"), 0,0);

            		dataObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails",crit);

            		if(dataObj.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails"))
            		{
            			try 
            			{
           					// A null column makes the unboxing cast throw. The exception is only
           					// logged, so earlier values remain.
           					roleId=(long)dataObj.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails","ROLEID");
           					languageId = (long)dataObj.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "LANGUAGEID");
           					twoFactorAuthStatus= (boolean)dataObj.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "ISTFAENABLED");
						} 
            			catch (Exception ex) 
            			{
            				log.log(Level.INFO, ex.getMessage());
            				log.log(Level.INFO, ex.toString());
						}
            		}
            	}
            	else
            	{
            		String orgId = MSPUtil.getOrgIdFromThreadLocal();
            		boolean isDirectUserOUImport = Boolean.parseBoolean(PMPThreadLocal.getCustomVariablesElement("isDirectUserOUImport_"+orgId));

            		if(isDirectUserOUImport)
            		{
            			// Long.parseLong throws NumberFormatException when the thread-local value
            			// is absent. That exception is not caught here and ends the whole import.
            			roleId = Long.parseLong(PMPThreadLocal.getCustomVariablesElement("RoleId_"+orgId));
            			languageId = Long.parseLong(PMPThreadLocal.getCustomVariablesElement("LangId_"+orgId));
            			twoFactorAuthStatus = Boolean.parseBoolean(PMPThreadLocal.getCustomVariablesElement("TFAStatus_"+orgId));
            		}
            		else
            		{
            			rolelangMap = getUserImportDetails(userGroupName,false);
            			// The map must hold getRoleId and getLangId. A missing entry makes
            			// parseLong throw and ends the import.
            			roleId = Long.parseLong(rolelangMap.get("getRoleId")); 
            			languageId = Long.parseLong(rolelangMap.get("getLangId"));
            			twoFactorAuthStatus = Boolean.parseBoolean(rolelangMap.get("getTFAStatus"));

            		}
            	}
            	// Listed groups are skipped before any membership cleanup, so their local members
            	// are left untouched.
            	if(isWhiteOrBlackListed(userGroupName, userName, ipAddress))
                    continue;
            	ArrayList userList = dugDetails.getUsersFromGroup(userGroupName);
            	int uCount = userList.size();
				
				String ugName = domainName + "\\" + userGroupName;
				if(PersistenceHandler.isPGSQL || PersistenceHandler.isMSSQL) { // query should be domainName\\GroupName for meta of mssql and pgsql
					ugName = domainName + "\\\\" + userGroupName;
				}
				
				ArrayList retrievedUserList = deleteUsersFromGroup(ugName, userList, null,false);
				
				Boolean disableUserLock                   = Boolean.valueOf(PMPUtils.getGeneralsettingOption("ADSYNC_USER_LOCK"));
				if(disableUserLock &&((retrievedUserList != null && !retrievedUserList.isEmpty()) || PasstrixliteUtil.getSystemProperty("userstodelete.fromOU") != null)) {
					deleteUsersDeletedFromAD(retrievedUserList,userList,null,domainName,domainController,password,isSSL,loginName,ipAddress,userName,false);
				}

				
				if(userList != null && !(userList.isEmpty()))
				{
					for(int j = 0; j < uCount; j++)
					{
						user = (String)userList.get(j);
						if(isWhiteOrBlackListed(user, userName, ipAddress))
							continue;
						ArrayList<String> aList = new ArrayList<String>();
						
						aList.add("mail");
						aList.add("displayName");
						aList.add("givenName");
						aList.add("sn");
						aList.add("physicalDeliveryOfficeName");
						aList.add("department");
						aList.add("ADsPath");
						aList.add("userPrincipalName");
						aList.add("distinguishedName");
						aList.add("objectGUID");
						aList.add("mobile");			
	                    aList.add("mobile_countrycode");

						
	                    // propKey adds a custom attribute to fetch, compared case-insensitively.
	                    // It is skipped when blank or when it names userPrincipalName, which is
	                    // already requested.
	                    if(propKey != null && !"".equals(propKey.trim()) && !"USERPRINCIPALNAME".equals(propKey.toUpperCase())){
	                    	aList.add(propKey);
	                    }
						
	                // Attributes mapped to additional user fields are appended only if not already
	                // requested, so the list holds no duplicates.
	                for(String extraAttr : ActiveDirectoryFieldSource.getInstance().getMapping().keySet()) {
	                	if(!aList.contains(extraAttr)) {
	                		aList.add(extraAttr);
	                	}
	                }
                 
						Properties props = util.getDomainUserInfo(domainName, domainController, user, loginName, password, aList,isSSL);
						
						
						String phoneFactorUserName = user;
						String twoFactorUser=null;
						String rsaUserName = null;
						String radiusUserName = null;
						// The raw name is used only for the AD lookup above. From here on the user
						// is always domain plus backslash plus the lowercased name, for example
						// CORP\jdoe.
						user = domainName + "\\" + user.toLowerCase();
						
						twoFactorUser = TwoFactorAuthUtils.getTwoFactorName(user);
						
						rsaUserName = twoFactorUser;
						radiusUserName = twoFactorUser;
						// Null or empty properties mean the lookup found nothing, and the user is
						// recorded as failed.
						if(props !=null && props.size() > 0)
						{
							isDomainUpdate = true;
							String emailAddress=null;
							String firstName = user;
							String lastName = null;
							
							emailAddress = I18NUserUtil.getMsg("java.ReportUtil.Not_Available");
							emailAddress = props.getProperty("mail");
							
							// Each AD attribute is screened in turn against the white/black list,
							// and a null attribute always passes. A matching attribute skips the
							// user silently, so the user is counted as neither imported, existing
							// nor failed.
							if(emailAddress == null || !isWhiteOrBlackListed(emailAddress, userName, ipAddress))
							{
								
								lastName = props.getProperty("sn");
								
								if(lastName == null || !isWhiteOrBlackListed(lastName, userName, ipAddress))
								{
									firstName = props.getProperty("givenName");
									
									if(firstName == null || !isWhiteOrBlackListed(firstName, userName, ipAddress))
									{
										
										String department = props.getProperty("department");
										
										if(department == null || !isWhiteOrBlackListed(department, userName, ipAddress))
										{
											
											String location = props.getProperty("physicalDeliveryOfficeName");
											
											if(location == null || !isWhiteOrBlackListed(location, userName, ipAddress))
											{
											
												String landline_countrycode = null;
												String landline = props.getProperty("telephoneNumber");
											
												if(landline == null || !isWhiteOrBlackListed(landline, userName, ipAddress))
												{
													// A blank number is treated as absent, so
													// primaryContact prefers a non-blank landline, then
													// a non-blank mobile.
													if(landline != null && "".equals(landline.trim()))
											    		landline = null;
													String landline_ext = null; 
											
													String mobile_countrycode = props.getProperty("mobile_countrycode");
													String mobile = props.getProperty("mobile");
											
													if(mobile == null || !isWhiteOrBlackListed(mobile, userName, ipAddress))
													{
														if(mobile != null && "".equals(mobile.trim()))
															mobile = null;
											    	
														String primaryContact = null;
														if(landline != null)
															primaryContact = "landline";
														else if(mobile != null)
															primaryContact = "mobile";					
											    
														boolean isTwoFactorEnabled=twoFactorAuthStatus;
														try
														{
															String isSuccess =null;
															if(!"".equals(user.trim()) && !PersistenceHandler.isUserExists(user)) {
																String password1 = PasswordGenerator.generatePassword(defPolicyId);
																String defRole = null;
																// A role id of 0 means no role was chosen for the
																// group, so the default role is used.
																if(roleId != 0l) {
																	defRole = RoleUtil.getUserRoleName(roleId);
																}
																else {
																	defRole = RoleUtil.getDefaultRole();
																}
																int availableAdminCount = MSPUtil.getAvailableAdminCount();
																Long connectionUserCount = isPAM ? AMPPMPIntegUtil.getAllowedConnectionUserCount().longValue() : 0l;
																boolean roleCountedForLicense = RoleUtil.isRoleCountedForLicense(defRole);
																long role_Id = PMPRoleUtil.getPtrxRoleId(defRole);
																boolean isConnectionTypeRole = AMPPMPIntegUtil.isConnectionTypeRole(role_Id);
																
																// Both counters are reset from the live counts
																// before every new user. An increment after
																// addNewUser therefore lasts only until the next
																// user is processed, and totalLicense always equals
																// availableAdminCount here.
																recentLicenseCount.set(availableAdminCount);
																recentConnectionUserCount.set(connectionUserCount);
																
																int totalLicense = recentLicenseCount.get();
																long totalConnectionUser = recentConnectionUserCount.get();
																if(defRole!=null)
																{
																	if((roleCountedForLicense && availableAdminCount > 0) || (isConnectionTypeRole && connectionUserCount > 0)) {
																		//specify userrole
																		isSuccess = PersistenceHandler.addNewUser(user,domainName,user,emailAddress,password1, policy, defRole, department, location, serverPort, firstName, lastName,isTwoFactorEnabled,rsaUserName,Boolean.valueOf(isEmail),null,null,null,mobile_countrycode,mobile,null,null,null,rsaUserName,false,new Long(1L).longValue());
																		if(roleCountedForLicense) {
																			recentLicenseCount.getAndIncrement();
																		}
																		else if(isConnectionTypeRole) {
																			recentConnectionUserCount.getAndIncrement();
																		}
																	}
																	else if((roleCountedForLicense && availableAdminCount == 0 && totalLicense == 0) || (isConnectionTypeRole && connectionUserCount == 0 && totalConnectionUser == 0)) {
																		isSuccess = PersistenceHandler.addNewUser(user,domainName,user,emailAddress,password1, policy, defRole, department, location, serverPort, firstName, lastName,isTwoFactorEnabled,rsaUserName,Boolean.valueOf(isEmail),null,null,null,mobile_countrycode,mobile,null,null,null,rsaUserName,false,new Long(1L).longValue());
																	}
																	else {
																		isSuccess = PersistenceHandler.addNewUser(user,domainName,user,emailAddress,password1, policy, defRole, department, location, serverPort, firstName, lastName,isTwoFactorEnabled,rsaUserName,Boolean.valueOf(isEmail),null,null,null,mobile_countrycode,mobile,null,null,null,rsaUserName,false,new Long(1L).longValue());
																	}
																}
																else {
																	PersistenceHandler.userAudit(user,userName, ipAddress, AuditConstants.userAdditionFailed);
																}
															}
															else { //update the user details
																
																// An existing user is updated in place and isSuccess
																// stays null. The user then falls into the "already
																// exists" branch below rather than the imported
																// branch.
																updateUserDetails(user,emailAddress,firstName,lastName,department,location,mobile_countrycode,mobile,props);
																addUserPrincipalName(user,propKey,props);
															}
													    
															String loginUser1 	  = userName;
													    
															Long loginUserId =PasstrixliteUtil.isCredentialAvailable() ?
																                  PasstrixliteUtil.getUserId() : null;
															// Only the exact string SUCCESS counts as a new
															// import. Any other value, including null from the
															// update path, goes to the existing-user branch.
															if(isSuccess != null && "SUCCESS".equals(isSuccess))
															{
																Long orgId=Long.valueOf(MSPUtil.getOrgIdFromThreadLocal().toString());
																long userId = MSPUtil.getUserId(user, orgId);
																
																PMPUserUtil.addUpdateImportedUserMapping(userId, 1L);
																if(props != null)
																	UserAdditionalFieldService.applyForUser(userId, ActiveDirectoryFieldSource.getInstance(), props);
																
																String langCode = null;
																
																// The group's language is used only when one was set
																// and multiple languages are allowed. Otherwise the
																// configured default user language is used.
																if(languageId != 0 && I18NUtil.isLanguageAllowed)
																	langCode = I18NUtil.getLanguageAndCountryCode(languageId).get(languageId)[0];
																else
														    		langCode = PMPUtils.getConfiguration("DEFAULTUSERLANGUAGE");
																I18NUtil.addLanguageCode(userId, langCode);
																
																UserUtils.updateUserStatus(userId,true,loginUserId);
																
																addUserPrincipalName(user,propKey,props);
																addObjectGUID(user,props);
																
																if(FeatureEditionMapper.isRAMOnly()) {
																	UserSharingUtil.performGlobalOwnership(userId);
																}
																userCount++;
																// Progress messages go only to interactive imports,
																// never to scheduled syncs. The user name is
																// HTML-encoded because it is embedded in markup.
																if(!isSync)
																	ClientLogUtil.addImportADMessage(domainName+"_"+userName,"<div class=\"green_style\"><span class=\"icon-tick hand ad_importedgroupplusminus\"></span>&nbsp;"+PasstrixliteUtil.encodeHTML(user)+I18NUserUtil.getMsg("java.ResourceUtils.Imported_from_Active_Directory")+"</div>");
																groupName = (domainName.toUpperCase() + "\\" + userGroupName);
																if(groupName != null) {
																	createUserGroup(user, groupName, domainName);
																	errDetails.addUserToList(groupName, user);															
																}
																PersistenceHandler.userAudit(user,loginUser1,ipAddress, AuditConstants.userImportedfromActiveDirectory);
															}
															else
															{
																if(isPrintEnabled)
																{
																    if(!isSync)
																    	ClientLogUtil.addImportADMessage(domainName+"_"+userName, "<div class=\"blue_style\"><span class=\"icon-seltick hand ad_importedgroupplusminus\"></span>&nbsp;"+PasstrixliteUtil.encodeHTML(user)+I18NUserUtil.getMsg("java.ActiveDirectoryUtil.User_already_exists")+"</div>");
																	log.log(Level.INFO, "Importing user failed {0}", new Object[]{isSuccess});
																}
																// The imported audit entry is written here only if
																// the user still does not exist, and never in the
																// RAM-only edition.
																if(!PersistenceHandler.isUserExists(user) && !FeatureEditionMapper.isRAMOnly())
																    PersistenceHandler.userAudit(user,loginUser1,ipAddress, AuditConstants.userImportedfromActiveDirectory);
																groupName = (domainName.toUpperCase() + "\\" + userGroupName);
																if(groupName != null) {
																	createUserGroup(user, groupName, domainName);
																	errDetails.addUserToList(groupName, user);
																}
																// The existing-user list is checked first, so a user
																// found through several groups is counted as
																// existing only once.
																if(!(errDetails.getExistingUserList().contains(user)))
																{
																	errDetails.addExistingUserToList(user);
																	alreadyExistingUserCount++;
																}
															}
															
														}
														catch (Exception ex) {
															message = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Error_occurred_in_adding_users");
															if(isPrintEnabled)
															{
																log.log(Level.INFO, "Import AD User Failed. Reason : {0}", new Object[]{(ex.getMessage())});
															}
															ex.printStackTrace();
														}
														
													}
												}
											}
										}
									}
								}
								
							}
						}
						// Unable to fetch the user's details from AD
						else
						{
							if(isPrintEnabled)
							{
								log.log(Level.INFO, "Import AD User : Failed. Unable to fetch the details from AD ");
							}
							if(!isSync)
								ClientLogUtil.addImportADMessage(domainName+"_"+userName,"<div class=\"red_style\"><span class=\"icon-clear hand ad_importedgroupplusminus\"></span>&nbsp;"+PasstrixliteUtil.encodeHTML(user)+ I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Failed_to_import_the")+"</div>");
							errDetails.addFailedUserToList(user);
							failedUserCount++;
						}
					}
					
					// This compares the group size with the failure count accumulated across all
					// groups so far.
					if(uCount == failedUserCount) {

						PersistenceHandler.userAudit(domainName.toUpperCase() + "\\"+ userGroupName, loginName, ipAddress,AuditConstants.userGroupModified,I18NUserUtil.getMsg("java.empty.user.groups.audit.notify"));
					}
					
				}
				else {
					// A group with no users is still created without members and audited as empty.
					groupName = (domainName.toUpperCase() + "\\" + userGroupName);
					if(groupName != null) {
						createUserGroup(null, groupName, domainName);
						errDetails.addUserToList(groupName, null);
					}
					PersistenceHandler.userAudit(groupName, loginName, ipAddress,AuditConstants.userGroupModified,I18NUserUtil.getMsg("java.empty.user.groups.audit.notify"));
				}
            }
        }
        
        // Totals are reported through errDetails. The return value only tells whether the domain
        // changed.
        errDetails.setImportedUserCount(userCount);
        errDetails.setExistingUserCount(alreadyExistingUserCount);
        errDetails.setFailedUserCount(failedUserCount);
        
        return isDomainUpdate;
     }

	private static boolean isSingleOrMultipleUser = false;

	/**
	 * Reads the import form, stores the per-org role, language and TFA choices in the
	 * thread-local, fetches org units with fallback to secondary DCs, imports by group or OU, then
	 * saves the domain details and the result for the session.
	 */
	public static String importADUsers(HttpServletRequest request) throws Exception { // Method to import AD user

		HashMap<String, Object> customObjectsMap = new HashMap<String, Object>();
		String orgId = MSPUtil.getOrgIdFromThreadLocal();
		log.info("Inside importADUsers method....");
		// Keys are suffixed with orgId so each org's import settings are kept apart; these mark
		// the run as a manual import rather than a scheduled sync.
		PMPThreadLocal.setCustomVariablesElement("syncUserSchedule_" + orgId, "false");
		PMPThreadLocal.setCustomVariablesElement("isImportFromAD_" + orgId, "1");

		String toReturn = I18NUserUtil.getMsg("java.CustomImportResourcesAction.FAILURE");
		Date today = java.util.Calendar.getInstance().getTime();
		// The time part uses hyphens rather than colons; the result opens the bracketed prefix of
		// date, user and address.
		java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		String datenewformat= formatter.format(today);
		String userName = PasstrixliteUtil.getUserName(request);
		String ipAddress1 = ClientUtil.getRemoteIPAddress(request);
		int serverPort = request.getServerPort();
		String ipAddress = ClientUtil.getRemoteHost(request);
		String prefix = "[ "+datenewformat+" ] [ "+userName+" ] [ "+ipAddress1+" ] ";
		boolean isSuccess = false;
		boolean isGroup = false;
		boolean isCSV = false;
		boolean isGroupCSV = false;
		boolean isOuCsv = false;
		boolean isSSL = false;
		boolean isEmail = false;
		String connection_mode = request.getParameter("connection_mode");
		connection_mode = request.getParameter("ISSSL");
		if(connection_mode != null)
		{
			// new Boolean(String) is true only for "true" in any case; any other ISSSL value gives
			// false.
			isSSL = new Boolean(connection_mode).booleanValue();
		}

		String send_email = request.getParameter("SEND_EMAIL");
		// Only the exact lowercase "true" turns on email notification.
		if(send_email!=null && "true".equals(send_email))
		{
			isEmail = true;
		}

		String domainName=request.getParameter("DOMAINNAME");
		// DOMAINNAME is required; a missing value throws a NullPointerException here.
		domainName=domainName.toUpperCase();
		String domainController=request.getParameter("DCNAME");
		String secDCName = request.getParameter("SECDCNAME");
		log.log(Level.INFO,"Secondary DC Name : {0}",new Object[]{secDCName});
		String day = request.getParameter("DAY");
		String min = "0";
		String hour= request.getParameter("HOUR");
		String ignoreDisabled = request.getParameter("IGNOREDISABLED");
		String roleId = request.getParameter("ROLEID");
		String langId = request.getParameter("LANGUAGEID");
		String isTFAEnabled = request.getParameter("isTFAEnabled");
		boolean importDisabled = true;

		// An explicit "true" skips disabled users; otherwise the setting stored for the domain
		// decides.
		if("true".equals(ignoreDisabled))
		{
			importDisabled = false;
		}
		else
		{
			importDisabled = !(Boolean.parseBoolean(getIgnoreDisabled(domainName)));
		}

		String[] userGrpList = AuthorizationUtil.getParameterValues(request,"_USERGROUPS");
		String[] cUserGroups = AuthorizationUtil.getParameterValues(request,"CUGVALUE");
		String[] cOUS = AuthorizationUtil.getParameterValues(request,"COUSVALUE");
		String[] selectedOUs = AuthorizationUtil.getParameterValues(request,"selectedOUs");
		String[] cUsersArrayImport = AuthorizationUtil.getParameterValues(request,"USERS");

		String[] roleIDs = AuthorizationUtil.getParameterValues(request,"_ROLEID");
		String[] languageIDs = AuthorizationUtil.getParameterValues(request,"_LANGUAGEID");
		String[] tfaIds = AuthorizationUtil.getParameterValues(request,"_isTFAEnabled");
		// DAY and HOUR must be numeric; a missing or non-numeric value throws before any import
		// work starts.
		long iday = Long.parseLong(day);
		long ihour = Long.parseLong(hour);
		long imin = Long.parseLong(min);
		if((iday<8 && ihour<24)||(imin<60))
		{
			ArrayList sList = new ArrayList();
			JSONArray jsonArray = new JSONArray();

			// Branches are tried in this order: per-row groups, CSV groups, per-row OUs, CSV OUs,
			// then direct users. The per-row arrays, including tfaIds, are read by index, so they
			// must be at least as long as the name list.
			if(userGrpList != null && roleIDs != null && languageIDs != null)
			{
				PMPThreadLocal.setCustomVariablesElement("isSingleOrMultipleUser_" + orgId, "false");
				PMPThreadLocal.setCustomVariablesElement("isDirectUserOUImport_" + orgId, "false");
				for(int i=0;i<userGrpList.length;i++)
				{
					JSONObject jsonRoleLang = new JSONObject();
					jsonRoleLang.put("groupName", userGrpList[i]);
					jsonRoleLang.put("roleId", roleIDs[i]);
					jsonRoleLang.put("langId", languageIDs[i]);
					jsonRoleLang.put("TFAStatus", tfaIds[i]);
					jsonRoleLang.put("user", "group");
					jsonArray.put(jsonRoleLang);
				}
				customObjectsMap.put("AD_Import_User_Role_Lang_" + orgId, jsonArray);
			}
			else if(cUserGroups != null && roleId != null && langId != null)
			{
				// CSV imports share one role, language and TFA value, so these are also stored per
				// org alongside the per-group rows.
				PMPThreadLocal.setCustomVariablesElement("isSingleOrMultipleUser_" + orgId, "false");
				PMPThreadLocal.setCustomVariablesElement("isDirectUserOUImport_" + orgId, "true");
				PMPThreadLocal.setCustomVariablesElement("RoleId_" + orgId, roleId);
				PMPThreadLocal.setCustomVariablesElement("LangId_" + orgId, langId);
				PMPThreadLocal.setCustomVariablesElement("TFAStatus_" + orgId, isTFAEnabled);
				for(int i=0;i<cUserGroups.length;i++)
				{
					JSONObject jsonRoleLang = new JSONObject();
					jsonRoleLang.put("groupName", cUserGroups[i]);
					jsonRoleLang.put("roleId", roleId);
					jsonRoleLang.put("langId", langId);
					jsonRoleLang.put("TFAStatus", isTFAEnabled);
					jsonRoleLang.put("user", "group");
					jsonArray.put(jsonRoleLang);
				}
				customObjectsMap.put("AD_Import_User_Role_Lang_" + orgId, jsonArray);
			}
			else if(selectedOUs != null && roleIDs != null && languageIDs != null)
			{
				PMPThreadLocal.setCustomVariablesElement("isSingleOrMultipleUser_" + orgId, "false");
				PMPThreadLocal.setCustomVariablesElement("isDirectUserOUImport_" + orgId, "false");
				for(int i=0;i<selectedOUs.length;i++)
				{
					JSONObject jsonRoleLang = new JSONObject();
					jsonRoleLang.put("groupName", selectedOUs[i]);
					jsonRoleLang.put("roleId", roleIDs[i]);
					jsonRoleLang.put("langId", languageIDs[i]);
					jsonRoleLang.put("TFAStatus", tfaIds[i]);
					jsonRoleLang.put("user", "ou");
					jsonArray.put(jsonRoleLang);
				}
				customObjectsMap.put("AD_Import_User_Role_Lang_" + orgId, jsonArray);
			}
			else if(cOUS != null && roleId != null && langId != null)
			{
				PMPThreadLocal.setCustomVariablesElement("isSingleOrMultipleUser_" + orgId, "false");
				PMPThreadLocal.setCustomVariablesElement("isDirectUserOUImport_" + orgId, "true");
				PMPThreadLocal.setCustomVariablesElement("RoleId_" + orgId, roleId);
				PMPThreadLocal.setCustomVariablesElement("LangId_" + orgId, langId);
				PMPThreadLocal.setCustomVariablesElement("TFAStatus_" + orgId, isTFAEnabled);
				for(int i=0;i<cOUS.length;i++)
				{
					JSONObject jsonRoleLang = new JSONObject();
					//for ou id and name
					JSONObject ouIdandPId = new JSONObject();
					String OuId = "";
					String ouName = cOUS[i];
					// Looks up the OU by "name@DOMAIN", e.g. OU "Sales" in domain "CORP" gives
					// "Sales@CORP".
					String adsPath = fetchADsPath(domainName, cOUS[i]+"@"+domainName);
					ouIdandPId = OrgUnitsTreeUtil.getOuIdOfOU(adsPath, ouName);
					// Throws if the returned object has no "id" entry.
					OuId = ouIdandPId.get("id").toString();
					jsonRoleLang.put("groupName", OuId);
					jsonRoleLang.put("roleId", roleId);
					jsonRoleLang.put("langId", langId);
					jsonRoleLang.put("TFAStatus", isTFAEnabled);
					jsonRoleLang.put("user", "ou");
					jsonArray.put(jsonRoleLang);
				}
				customObjectsMap.put("AD_Import_User_Role_Lang_" + orgId, jsonArray);
			}
			else
			{
				PMPThreadLocal.setCustomVariablesElement("isSingleOrMultipleUser_" + orgId, "true");
				PMPThreadLocal.setCustomVariablesElement("isDirectUserOUImport_" + orgId, "false");

				// Reached when no group or OU input is complete, so USERS must be present here.
				for(int i=0;i<cUsersArrayImport.length;i++)
				{
					JSONObject jsonRoleLang = new JSONObject();
					jsonRoleLang.put("groupName", cUsersArrayImport[i]);
					jsonRoleLang.put("roleId", roleId);
					jsonRoleLang.put("langId", langId);
					jsonRoleLang.put("TFAStatus", isTFAEnabled);
					jsonRoleLang.put("user", "singleOrMultipleUser");
					jsonArray.put(jsonRoleLang);
				}
				customObjectsMap.put("AD_Import_User_Role_Lang_" + orgId, jsonArray);
			}
			// The same customObjectsMap is stored here and later receives the OU node details, so
			// entries added after this line are visible through this key too.
			PMPThreadLocal.setCustomObjectsElement("ImportUsers_" + orgId, customObjectsMap);
			if(secDCName != null)
			{
				// SECDCNAME is a comma-separated list; "dc2, dc3" becomes ["dc2", "dc3"] after
				// trimming.
				StringTokenizer domainTokens = new StringTokenizer(secDCName,",");
				while(domainTokens.hasMoreElements())
				{
					String _dc = (String)domainTokens.nextElement();
					_dc = _dc.trim();
					sList.add(_dc);
				}
			}

			String loginName = request.getParameter("LOGINNAME");
			String password = request.getParameter("PASSWORD");
			String resId = request.getParameter("RESOURCEID");
			String accId = request.getParameter("ACCOUNTID");

			long resourceId  = 0;
			long accountId = 0;
			if(resId!=null){
				resourceId = Long.parseLong(resId);
			}
			if(accId!=null){
				accountId = Long.parseLong(accId);
			}

			// When both ids are non-zero, the stored account's name and password replace LOGINNAME
			// and PASSWORD.
			if(resourceId!=0 && accountId!=0){
				long passwdId = PersistenceHandler.getPasswordId(accountId);
				loginName = ResourceUtils.getAccountName( passwdId );
				password = PersistenceHandler.getPassword(passwdId);
			}

			String[] cUsersArray = AuthorizationUtil.getParameterValues(request,"USERS");
			ArrayList cUserList = new ArrayList();
			if(cUsersArray!=null && cUsersArray.length >0){
				for(String element: cUsersArray)
				{
					cUserList.add(element);
				}
				isCSV = true;
			}
			String[] cOUsArray = null;
			// CSV groups take precedence over CSV OUs; replacing userGrpList makes the group
			// import path below run.
			if(cUserGroups != null && cUserGroups.length != 0)
			{
				userGrpList = cUserGroups;
				isGroupCSV = true;
			}
			else if(cOUS != null && cOUS.length != 0)
			{
				cOUsArray = cOUS;
				isOuCsv = true;
			}
			ADErrorDetails errDetails = new ADErrorDetails(domainName, userName);
			ClientLogUtil.addImportADMessage(domainName+"_"+userName,I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Importing_AD_user_started"));
			String message = "";
			String isUserGroup = request.getParameter("ADIMPORTTYPE");
			boolean isDomainUpdate = false;
			ArrayList list1 = new ArrayList();
			WorkStationDiscoverUtil util = WorkStationDiscoverUtil.getInstance();
			String errorMsg = "";
			// getting User Organizational Units
			String primaryDC = domainController;

			try{
				if("true".equals(PasstrixliteUtil.getSystemProperty("subou.enabled")))
				{
					list1 = util.getOrgUnitsInDomain(domainName, domainController,loginName,password,isSSL,true);
				}
				else
				{
					list1 = util.getOrgUnitsInDomain(domainName, domainController,loginName,password,isSSL,false);
				}

			}catch(Exception ex){
				log.log(Level.SEVERE,"Exception while getting org units in domain",ex.getMessage());
			}

			// Secondary DCs are tried in listed order and the loop stops at the first one
			// returning org units; an exception from one DC moves on to the next.
			if((list1 == null) || ((list1 != null) && list1.isEmpty()))
			{
				int _size = sList.size();
				for(int i=0;i<_size;i++)
				{
					domainController = (String) sList.get(i);
					domainController = domainController.trim();

					try
					{
						if("true".equals(PasstrixliteUtil.getSystemProperty("subou.enabled")))
						{
							list1 = util.getOrgUnitsInDomain(domainName, domainController,loginName,password,isSSL,true);
						}
						else
						{
							list1 = util.getOrgUnitsInDomain(domainName, domainController,loginName,password,isSSL,false);
						}

					}catch(Exception e){}
					if(!((list1 == null) || ((list1 != null) && list1.isEmpty())))
					{
						break;
					}
				}
			}
			log.log(Level.INFO,"DomainController...{0}",new Object[]{domainController});

			ArrayList userlist = new ArrayList();
			int OrgUnitCount = list1.size();
			boolean isTree = true;

			int count=0;

			String userName1 = PasstrixliteUtil.getUserName(request);

			ArrayList<String> selectedOUList = new ArrayList<String> ();

			// The group import runs when ADIMPORTTYPE is USERGROUPS or any group list was
			// supplied; otherwise users are imported by OU.
			if((isUserGroup != null && "USERGROUPS".equals(isUserGroup)) || (userGrpList!=null && userGrpList.length > 0))
			{
				errDetails.setEmailNotify(isEmail);
				isDomainUpdate = importADGroupUsers(request,sList,errDetails,prefix,isSuccess,message);
				isGroup = true;
				log.log(Level.INFO,"Domain Update : {0}",new Object[]{isDomainUpdate});
			}
			else
			{

				request.setAttribute("_IS_NOT_AD_IMPORT","true");
				//Array containing the selected organizational units to import
				if(selectedOUs == null)
				{
					ArrayList sOUsList = getSelectedOUsArray(cOUsArray, domainName);
					int len = sOUsList.size();
					selectedOUs = new String[len];
					int i = 0;
					for( Iterator iter = sOUsList.iterator(); iter.hasNext(); )
					{
						String _sou = (String) iter.next();
						selectedOUs[i] = _sou;
						i++;
					}
				}
				Hashtable groupHash = new Hashtable();
				HashMap ldapStrMap = new HashMap();

				if(selectedOUs != null)
				{
					int len = selectedOUs.length;
					JSONArray jsonOUIdArray = new JSONArray();
					for(int i=0;i<len;i++){
						String adsPath = getADSPath(domainName,selectedOUs[i],true,true);
						String nodeName = getNodeName(false, domainName, selectedOUs[i], false, true,true);
						// node name and OU id of the selected OU
						JSONObject jsonRoleLang = new JSONObject();
						jsonRoleLang.put("nodeName", nodeName);
						jsonRoleLang.put("orgId", selectedOUs[i]);
						jsonOUIdArray.put(jsonRoleLang);
						// Each entry of selectedOUs is overwritten with its ADs path, so the fetch
						// loop below uses paths and looks them up as keys in groupHash.
						selectedOUs[i]= adsPath;
						selectedOUList.add(adsPath);
						if(nodeName != null && adsPath != null){
							groupHash.put(adsPath,nodeName);
							ldapStrMap.put(adsPath,nodeName);
						}
					}
					customObjectsMap.put("AD_Import_OrgId_NodeName_" + orgId, jsonOUIdArray);
					PMPThreadLocal.setCustomObjectsElement("NodeDetails_" + orgId, customObjectsMap);
					errDetails.setLDAPStringToGroup(ldapStrMap);
				}

				Hashtable userHash = new Hashtable();
				ArrayList<String> emptyOrgUnitNames = new ArrayList<String>();
				if(selectedOUs != null)
				{
					int iCount = selectedOUs.length; // firstly get the users from ActiveDirectory by using WorkStationDiscoverUtil
					request.setAttribute("ADIMPORT","RUNNING");
					for(int i=0;i<iCount;i++){
						String groupName = (String)groupHash.get(selectedOUs[i]);
						String[] users = null;
						try{
							users = util.getADUsersFromDomain(domainName, selectedOUs[i], loginName, password, "19700101000000",isSSL);
						}catch(Exception ex){
							// A failure on one OU is appended to errorMsg and the loop goes on
							// with the next OU.
							ex.printStackTrace();
							errorMsg = errorMsg+I18NUserUtil.getMsg("java.ADGroupsSyncTask.brError_occurred_while_getting_the")+groupName;
							errDetails.setErrorMessage(errorMsg);
						}
						if(users!=null && users.length > 0){
							for(String user: users){
								if(user != null){
									if(!(userHash.containsKey(user.toLowerCase())) && userHash.containsKey(user.toLowerCase())){
										if(!emptyOrgUnitNames.contains(groupName) && !userHash.containsValue(groupName)){
											emptyOrgUnitNames.add(groupName);
										}
										continue;
									}
									// Names are stored lowercased, so a user found in two OUs
									// keeps only the OU fetched last.
									userHash.put(user.toLowerCase(),groupName);
								}
							}
						}else{
							// An OU that returns no users still adds an entry under the empty key,
							// so userHash is non-empty whenever any selected OU was queried; the
							// empty key holds only the last such OU, while emptyOrgUnitNames lists
							// them all.
							userHash.put("",groupName);
							if(!emptyOrgUnitNames.contains(groupName)){
								emptyOrgUnitNames.add(groupName);
							}
						}
					}
				}

				// no users fetched
				message="";
				// The fetch error is reported only when nothing was collected and at least one OU
				// fetch failed.
				if(userHash.isEmpty() && !"".equals(errorMsg))
				{
					message = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Error_occurred_while_getting_the");
					errDetails.setErrorMessage(message);
					ClientLogUtil.addImportADMessage(domainName+"_"+userName, I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Error_occurred_while_getting_the"));
					request.setAttribute("_AD_IMPORT_ERRMSG", errorMsg);
					ClientLogUtil.removeADImportMessage(domainName+"_"+userName);
					PersistenceHandler.resetADImportUserStatus(userName1,"NOTSTARTED");
				}
				if(userHash.isEmpty() && cUserList.isEmpty()){
					message = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.No_Users_Present_in_the");
					errDetails.setErrorMessage(message);
					ClientLogUtil.addImportADMessage(domainName+"_"+userName,I18NUserUtil.getMsg("java.ActiveDirectoryUtil.No_Users_Present_in_the"));
					PersistenceHandler.resetADImportUserStatus(userName1,"NOTSTARTED");
				}
				else
				{
					errDetails.setEmailNotify(isEmail);
					//Getting the users from OU and updating the details in database
					int ouCountProp = 50;
					try{
						String ouCountStr = PasstrixliteUtil.getSystemProperty("domain.ou.count");
						if(ouCountStr!=null){
							ouCountProp = Integer.parseInt(ouCountStr);
							if(OrgUnitCount > ouCountProp)
							{
								isTree = false;
							}
						}
					}catch(Exception ex){
						ex.printStackTrace();
						isTree = true; //default has tree structure
					}
					isDomainUpdate = importADUsersFromOU(false,prefix,ipAddress,isDomainUpdate,userName,"success",serverPort,errDetails,userName1,userHash,cUserList,domainName,domainController,loginName,password,isSSL,emptyOrgUnitNames);
				}
			}
			isDomainUpdate = true ;
			if(isDomainUpdate)
			{
				log.log(Level.INFO,"Going to update the domain details");
				// With a stored account in use, the credentials are blanked so only the resource
				// and account ids go to updateDomainDetails.
				if(resourceId!=0 && accountId!=0){
					loginName = "";
					password = "";
				}
				updateDomainDetails(false,userName,domainName,primaryDC,loginName,password,resourceId,accountId,secDCName,day,hour,min,userGrpList,selectedOUList,isGroup,isCSV,false,isGroupCSV,isOuCsv,isSSL,errDetails,isTree,ipAddress,importDisabled);
			}
			if(count == 0)
			{
				isSuccess = true;
				message = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.No_Users_Present_in_the",domainName);
				PersistenceHandler.resetADImportUserStatus(userName1,"NOTSTARTED");
			}
			else if(count == 0 && !userlist.isEmpty())
			{
				isSuccess = true;
				message = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Users_Already_Imported_From",domainName);
				PersistenceHandler.resetADImportUserStatus(userName1,"COMPLETED");
			}
			else
			{
				isSuccess = true;
				message = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Successfully_added_the__domainName",domainName);
				PersistenceHandler.resetADImportUserStatus(userName1,"COMPLETED");
			}
			// The groups imported are left in a request attribute; they are copied into errDetails
			// and the attribute removed so it does not carry into a later step.
			Set<String> adImportedGroups =  (Set<String>) request.getAttribute("_AD_IMPORT_GROUPS");
			if(adImportedGroups != null)
			{
				for(String g : adImportedGroups)
				{
					errDetails.addADImportedGroupNames(g);
				}
				request.removeAttribute("_AD_IMPORT_GROUPS");
			}
			// Results are kept in the session per domain and user, e.g.
			// "_IMPORT_ERROR_CORP_admin".
			PasstrixliteUtil.setSessionCollectionTypeAttribute(request, "_IMPORT_ERROR_"+domainName+"_"+userName, errDetails);
			ClientLogUtil.removeADImportMessage(domainName+"_"+userName);
		}
		else
		{
			toReturn = I18NUserUtil.getMsg("java.CustomImportResourcesAction.FAILURE");
		}

		return toReturn;
	}

	/**
	 * Imports the users collected from the selected OUs by delegating to the
	 * full overload with an empty list and null as the last two arguments.
	 */

	public static boolean importADUsersFromOU(boolean isSync,String prefix,String ipAddress,boolean isDomainUpdate,String userName,String message,int serverPort,ADErrorDetails errDetails
											  ,String userName1,Hashtable userHash,ArrayList cUserList,String domainName,String domainController,String loginName,String password,boolean isSSL,ArrayList emptyOrgUnitNames)
			throws Exception{
		return importADUsersFromOU(isSync, prefix, ipAddress, isDomainUpdate, userName, message, serverPort, errDetails, userName1, userHash, cUserList, domainName, domainController, loginName, password, isSSL, emptyOrgUnitNames,new ArrayList(),null);
	}

    /**
     * Imports or refreshes the AD users in userHash, or in cUserList when that is non-empty, and
     * places them in their groups. Per-user results and counts are recorded in errDetails. Returns
     * true once any user details were fetched or any group was created, and otherwise returns the
     * isDomainUpdate passed in.
     */
    public static boolean importADUsersFromOU(boolean isSync, String prefix, String ipAddress, boolean isDomainUpdate, String userName, String message, int serverPort, ADErrorDetails errDetails, String userName1, Hashtable userHash, ArrayList cUserList, String domainName, String domainController, String loginName, String password, boolean isSSL, ArrayList emptyOrgUnitNames, List<String> additionalGroups, String isGroupOrOU) throws Exception {
        boolean isPAM = FeatureEditionMapper.isPAM();
        WorkStationDiscoverUtil util = WorkStationDiscoverUtil.getInstance();
        new OrgUnitsTreeUtil();
        boolean isPrintEnabled = Boolean.valueOf(PasstrixliteUtil.getSystemProperty("isADPrintEnabled"));
        boolean isEmail = errDetails.isEmailNotify();
        HashMap<String, String> rolelangMap = new HashMap<String, String>();
        // roleId, languageId and twoFactorAuthStatus are declared outside the loop. When a lookup
        // for a user finds no row or fails and is logged, the values from the previous user, or
        // these initial values, are used instead.
        long roleId = 0;
        long languageId = 0;
        boolean twoFactorAuthStatus = TwoFactorAuthUtils.isTwoFactorEnabledGlobaly();
        message = "success";
        // The login name is lower-cased once and used as given for every AD query and audit entry
        // below.
        loginName = loginName.toLowerCase();

        DataObject dataObj = null;
        // The RUNNING status is set only for an interactive import, not for sync.
        if (!isSync) {
            PersistenceHandler.resetADImportUserStatus(userName1, "RUNNING");
        }

        int length = 0;
        Enumeration en1 = null;
        boolean isFromAD = true;
        // When cUserList is non-empty it drives the loop, and the hashtable enumeration is not
        // consumed. Otherwise exactly userHash.size() keys are read from en1.
        length = userHash.size();
        en1 = userHash.keys();
        if (cUserList.isEmpty()) {
            length = userHash.size();
        } else {
            length = cUserList.size();
            isFromAD = false;
        }

        int userCount = 0;
        int failedUserCount = 0;
        int alreadyExistingUserCount = 0;

        ArrayList retrievedUserList = deleteUsersFromGroup(domainName, userHash, true);
        Boolean disableUserLock = Boolean.valueOf(PMPUtils.getGeneralsettingOption("ADSYNC_USER_LOCK"));

        // The parentheses make this "lock enabled AND (users returned OR userstodelete.fromOU
        // set)". Removal of users deleted from AD happens only when ADSYNC_USER_LOCK is true.
        if (disableUserLock && (retrievedUserList != null && !retrievedUserList.isEmpty() || PasstrixliteUtil.getSystemProperty("userstodelete.fromOU") != null)) {
            deleteUsersDeletedFromAD(retrievedUserList, null, userHash, domainName, domainController, password, isSSL, loginName, ipAddress, userName, true);
        }

        // The property key and password policy are read once and reused for every user.
        String propKey = getPropKey();
        String policy = PersistenceHandler.getDefaultRule();
        Long policyId = PersistenceHandler.getDefaultPasswordRuleId();

        // Each empty OU is audited once, before any user is processed.
        if (!emptyOrgUnitNames.isEmpty()) {
            for (int k = 0; k < emptyOrgUnitNames.size(); k++) {
                PersistenceHandler.userAudit((String) emptyOrgUnitNames.get(k), loginName, ipAddress, AuditConstants.userGroupModified, I18NUserUtil.getMsg("java.empty.user.groups.audit.notify"));
            }
        }

        for (int i = 0; i < length; i++) {
            String user = null;
            String groupName = null;
            String OuId = "";
            String ouNameWithDomain = null;

            // users come from the hashtable keys unless an explicit user list was given
            if (isFromAD)
            {
                user = (String) en1.nextElement();
            } else {
                user = (String) cUserList.get(i);
            }

            // This runs on every pass of the user loop, so each empty OU group is created and
            // registered once per user. With no users to process, these groups are audited at 89
            // but never created.
            if (!(emptyOrgUnitNames.isEmpty())) {
                for (int k = 0; k < emptyOrgUnitNames.size(); k++) {
                    createUserGroup(null, emptyOrgUnitNames.get(k).toString(), domainName);

                    final Long groupId = PMPNotificationUtils.getUserGroupID(emptyOrgUnitNames.get(k).toString());
                    errDetails.addGroupIdToGroup(emptyOrgUnitNames.get(k).toString(), groupId);
                    isDomainUpdate = true;
                }
            }

            if (user == "") {
                groupName = (String) userHash.get(user);
                if (groupName != null) {
                    createUserGroup(null, groupName, domainName);
                    final Long groupId = PMPNotificationUtils.getUserGroupID(groupName);
                    errDetails.addGroupIdToGroup(groupName, groupId);
                    isDomainUpdate = true;
                }
            } else if (user == null || isWhiteOrBlackListed(user, userName, ipAddress) == false) {
                user = user.trim();
                try {
                    new JSONObject();
                    String orgId = MSPUtil.getOrgIdFromThreadLocal();
                    // Import options are read from thread-local custom variables suffixed with the
                    // org id. A missing value parses as false, which selects the OU-based lookup.
                    boolean isSingleOrMultipleUser = Boolean.parseBoolean(PMPThreadLocal.getCustomVariablesElement("isSingleOrMultipleUser_" + orgId));

                    if (isSingleOrMultipleUser) {
                        rolelangMap = getUserImportDetails(user, false);
                        roleId = Long.parseLong(rolelangMap.get("getRoleId"));
                        languageId = Long.parseLong(rolelangMap.get("getLangId"));
                        twoFactorAuthStatus = Boolean.parseBoolean(rolelangMap.get("getTFAStatus"));
                    } else {
                        ouNameWithDomain = (String) userHash.get(user);
                        boolean syncUserSchedule = Boolean.parseBoolean(PMPThreadLocal.getCustomVariablesElement("syncUserSchedule_" + orgId));
                        if (syncUserSchedule) {
                            // Sync settings come from the first row whose ADSPATH equals the
                            // user's OU and whose IMPORTTYPE is 0. If there is no such row, the
                            // previous values are kept.
                            Criteria crit = new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "ADSPATH"), ouNameWithDomain, 0);
                            crit = crit.and(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "IMPORTTYPE"), Integer.valueOf(0), 0);
                            dataObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails", crit);
                            if ((dataObj.containsTable("Ptrx_ActiveDirectoryOUSyncDetails"))) {
                                try {
                                    Row adRow = dataObj.getFirstRow("Ptrx_ActiveDirectoryOUSyncDetails");
                                    roleId = (Long) adRow.get("ROLEID");
                                    languageId = (Long) adRow.get("LANGUAGEID");
                                    twoFactorAuthStatus = (Boolean) adRow.get("ISTFAENABLED");
                                } catch (Exception ex) {
                                    log.log(Level.INFO, ex.toString());
                                    log.log(Level.INFO, ex.getMessage());
                                }
                            }
                        } else {
                            try {
                                boolean isDirectUserOUImport = Boolean.parseBoolean(PMPThreadLocal.getCustomVariablesElement("isDirectUserOUImport_" + orgId));
                                if (isDirectUserOUImport) {
                                    roleId = Long.parseLong(PMPThreadLocal.getCustomVariablesElement("RoleId_" + orgId));
                                    languageId = Long.parseLong(PMPThreadLocal.getCustomVariablesElement("LangId_" + orgId));
                                    twoFactorAuthStatus = Boolean.parseBoolean(PMPThreadLocal.getCustomVariablesElement("TFAStatus_" + orgId));
                                } else {
                                    ouNameWithDomain = (String) userHash.get(user);
                                    OuId = getOuIdForGivenGrpName(ouNameWithDomain, false);
                                    rolelangMap = getUserImportDetails(OuId, false);
                                    roleId = Long.parseLong(rolelangMap.get("getRoleId"));
                                    languageId = Long.parseLong(rolelangMap.get("getLangId"));
                                    twoFactorAuthStatus = Boolean.parseBoolean(rolelangMap.get("getTFAStatus"));
                                }
                            } catch (Exception ex) {
                                log.log(Level.INFO, ex.toString());
                                log.log(Level.INFO, ex.getMessage());
                            }

                        }
                    }

                } catch (Exception e) {
                    throw new Exception();
                }

                ArrayList<String> aList = new ArrayList<String>();
                aList.add("mail");
                aList.add("displayName");
                aList.add("givenName");
                aList.add("sn");
                aList.add("physicalDeliveryOfficeName");
                aList.add("department");
                aList.add("ADsPath");
                aList.add("userPrincipalName");
                aList.add("distinguishedName");
                aList.add("objectGUID");
                aList.add("mobile");
                aList.add("mobile_countrycode");
                // userPrincipalName is already requested, so the configured key is added only when
                // it is non-blank and differs from it ignoring case.
                if ((propKey != null) && (!"".equals(propKey.trim())) && (!"USERPRINCIPALNAME".equals(propKey.toUpperCase()))) {
                    aList.add(propKey);
                }

                // Attributes mapped as additional user fields are requested too, with no
                // duplicates in the list.
                Set<String> extraAttrSet = ActiveDirectoryFieldSource.getInstance().getMapping().keySet();
                for (String extraAttr : extraAttrSet) {
                    if (!aList.contains(extraAttr)) {
                        aList.add(extraAttr);
                    }
                }


                Properties props = util.getDomainUserInfo(domainName, domainController, user, loginName, password, aList, isSSL);
                // The AD lookup above uses the bare account name. From here on, user is
                // "domain\lowercase", for example "CORP" and "JSmith" give "CORP\jsmith". Lookups
                // in userHash must strip the prefix again with removeDomainName.
                user = domainName + "\\" + user.toLowerCase();
                String rsaUserName = TwoFactorAuthUtils.getTwoFactorName(user);

                // A null or empty result means AD returned nothing for this account, and the user
                // is recorded as failed.
                if (props != null && props.size() > 0) {
                    isDomainUpdate = true;
                    String emailAddress = I18NUserUtil.getMsg("java.ReportUtil.Not_Available");
                    String firstName = user; //By default, first name will be user account name
                    String lastName = null;

                    // If any fetched attribute matches the white/black list, the user is skipped
                    // with continue. Such a user is not counted as imported, existing or failed,
                    // and is not added to any list in errDetails.
                    emailAddress = props.getProperty("mail");
                    if (emailAddress != null && isWhiteOrBlackListed(emailAddress, userName, ipAddress)) {
                        continue;
                    }
                    lastName = props.getProperty("sn");
                    if (lastName != null && isWhiteOrBlackListed(lastName, userName, ipAddress)) {
                        continue;
                    }
                    firstName = props.getProperty("givenName");
                    if (firstName != null && isWhiteOrBlackListed(firstName, userName, ipAddress)) {
                        continue;
                    }
                    String department = props.getProperty("department");
                    if (department != null && isWhiteOrBlackListed(department, userName, ipAddress)) {
                        continue;
                    }
                    String location = props.getProperty("physicalDeliveryOfficeName");
                    if (location != null && isWhiteOrBlackListed(location, userName, ipAddress)) {
                        continue;
                    }
                    String landline = props.getProperty("telephoneNumber");
                    if (landline != null && isWhiteOrBlackListed(landline, userName, ipAddress)) {
                        continue;
                    }
                    if (landline != null && ("".equals(landline.trim()))) {
                        landline = null;
                    }
                    String mobile_countrycode = props.getProperty("mobile_countrycode");
                    String mobile = props.getProperty("mobile");
                    if (mobile != null && isWhiteOrBlackListed(mobile, userName, ipAddress)) {
                        continue;
                    }
                    // A blank mobile number is stored as absent rather than as whitespace.
                    if (mobile != null && ("".equals(mobile.trim()))) {
                        mobile = null;
                    }
                    boolean isTwoFactorEnabled = twoFactorAuthStatus;
                    try {
                        String isSuccess = null;
                        // Only a non-blank name that does not exist yet creates a user. Otherwise
                        // the existing record is refreshed from AD.
                        if (!("".equals(user.trim())) && (!PersistenceHandler.isUserExists(user))) {
                            // insert new user
                            String generatedPassword = PasswordGenerator.generatePassword(policyId);
                            String defRole = null;
                            // A roleId of 0 means no role was configured for this user or OU, so
                            // the default role is used.
                            if (roleId != 0) {
                                defRole = RoleUtil.getUserRoleName(roleId);
                            } else {
                                defRole = RoleUtil.getDefaultRole();
                            }
                            int availableAdminCount = MSPUtil.getAvailableAdminCount();
                            boolean roleCountedForLicense = RoleUtil.isRoleCountedForLicense(defRole);
                            // Both counters are reset from the current available counts before
                            // every new user. An increment from the previous user is therefore
                            // overwritten, and totalLicense always equals availableAdminCount at
                            // the check below.
                            recentLicenseCount.set(availableAdminCount);
                            // Connection users are counted only in the PAM edition and are 0
                            // otherwise.
                            Long connectionUserCount = isPAM ? AMPPMPIntegUtil.getAllowedConnectionUserCount().longValue() : 0L;
                            long role_Id = PMPRoleUtil.getPtrxRoleId(defRole);
                            boolean isConnectionTypeRole = AMPPMPIntegUtil.isConnectionTypeRole(role_Id);
                            recentConnectionUserCount.set(connectionUserCount);
                            int totalLicense = recentLicenseCount.get();
                            long totalConnectionUser = recentConnectionUserCount.get();

                            if (defRole != null) {
                                // Check the availability of license
                                if ((roleCountedForLicense && availableAdminCount > 0) || (isConnectionTypeRole && connectionUserCount > 0L)) {
                                    isSuccess = PersistenceHandler.addNewUser(user, domainName, user, emailAddress, generatedPassword, policy, defRole, department, location, serverPort, firstName, lastName, isTwoFactorEnabled, rsaUserName, isEmail, null, null, null, mobile_countrycode, mobile, null, null, null, rsaUserName, Boolean.FALSE, new Long(1).longValue()); // No I8N
                                    if (roleCountedForLicense) { // only roles counted for license increase the license count
                                        recentLicenseCount.getAndIncrement();
                                    } else if (isConnectionTypeRole) {
                                        recentConnectionUserCount.getAndIncrement();
                                    }
                                } else if ((roleCountedForLicense && (availableAdminCount == 0 && totalLicense == 0)) || (isConnectionTypeRole && (connectionUserCount == 0 && totalConnectionUser == 0))) {
                                    isSuccess = PersistenceHandler.addNewUser(user, domainName, user, emailAddress, generatedPassword, policy, defRole, department, location, serverPort, firstName, lastName, isTwoFactorEnabled, rsaUserName, isEmail, null, null, null, mobile_countrycode, mobile, null, null, null, rsaUserName, Boolean.FALSE, new Long(1).longValue()); // No I8N
                                } else {
                                    isSuccess = PersistenceHandler.addNewUser(user, domainName, user, emailAddress, generatedPassword, policy, defRole, department, location, serverPort, firstName, lastName, isTwoFactorEnabled, rsaUserName, isEmail, null, null, null, mobile_countrycode, mobile, null, null, null, rsaUserName, Boolean.FALSE, new Long(1).longValue()); // No I8N
                                }
                            } else {
                                // With no role resolved, isSuccess stays null. The user then falls
                                // into the branch at 371 and is counted as already existing.
                                PersistenceHandler.userAudit(user, userName, ipAddress, AuditConstants.userAdditionFailed);
                            }
                        } else {
                            //If user exists, update the user details
                            updateUserDetails(user, emailAddress, firstName, lastName, department, location, mobile_countrycode, mobile, props);
                            addUserPrincipalName(user, propKey, props);
                        }

                        // Only the exact string "SUCCESS" counts as a new import.
                        if ((isSuccess != null) && ("SUCCESS".equals(isSuccess))) {
                            Long loginUserId = null;
                            // With no logged-in credential, for example during a scheduled sync,
                            // loginUserId stays null when the status is updated.
                            if (PasstrixliteUtil.isCredentialAvailable()) {
                                loginUserId = PasstrixliteUtil.getUserId();
                            }
                            Long orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal().toString());
                            long userId = MSPUtil.getUserId(user, orgId);
                            PMPUserUtil.addUpdateImportedUserMapping(userId, 1L);// marks the user as imported from Active Directory

                            // For new users the details are written after the insert, once the
                            // user id exists.
                            updateUserDetails(user, emailAddress, firstName, lastName, department, location, mobile_countrycode, mobile, props);
                            String langCode = null;
                            // The configured language is used only when one was set and languages
                            // are allowed. Element 0 of the returned array is the language code;
                            // otherwise the default user language applies.
                            if (languageId != 0 && I18NUtil.isLanguageAllowed) {
                                langCode = I18NUtil.getLanguageAndCountryCode(languageId).get(languageId)[0];
                            } else {
                                langCode = PMPUtils.getConfiguration("DEFAULTUSERLANGUAGE");
                            }
                            I18NUtil.addLanguageCode(userId, langCode);

                            UserUtils.updateUserStatus(userId, true, loginUserId);
                            addUserPrincipalName(user, propKey, props);
                            addObjectGUID(user, props);
                            if (FeatureEditionMapper.isRAMOnly()) {
                                UserSharingUtil.performGlobalOwnership(userId);
                            }
                            userCount++;
                            // Success messages are shown only during sync. The existing-user and
                            // failure messages below are shown only outside sync.
                            if (isSync) {
                                ClientLogUtil.addImportADMessage(domainName + "_" + userName, "<div class=\"green_style\"><span class=\"icon-tick hand ad_importedgroupplusminus\"></span>&nbsp;" + PasstrixliteUtil.encodeHTML(user) + I18NUserUtil.getMsg("java.ResourceUtils.Imported_from_Active_Directory") + "</div>");
                            }
                            groupName = (String) userHash.get(removeDomainName(user));
                            if (groupName != null && groupName.indexOf(domainName) == -1) {
                                groupName = (String) userHash.get(removeDomainName(user)) + "@" + domainName.toUpperCase();
                            }
                            if (groupName != null) {
                                createUserGroup(user, groupName, domainName);
                                final Long groupId = PMPNotificationUtils.getUserGroupID(groupName);
                                errDetails.addGroupIdToGroup(groupName, groupId);
                            }

                            // The user is listed even when groupName is null.
                            errDetails.addUserToList(groupName, user);
                            // isGroupOrOU selects how each additional group is matched. "API"
                            // tries AD groups first and then OUs, "group" only groups, and "ou"
                            // only OUs. Names that match neither list are ignored.
                            for (final String otherGroupName : additionalGroups) {
                                final int atIndex = otherGroupName.indexOf("@");
                                if ("API".equalsIgnoreCase(isGroupOrOU)) {
                                    if (ADUserGroupsSync.adGlobalGroupNameList.contains(removeDomainName(otherGroupName))) {
                                        // Groups are created as "domain\name", but the group id is
                                        // read back by the name as given in additionalGroups.
                                        final String adGroupName = domainName + "\\" + removeDomainName(otherGroupName);
                                        createUserGroup(user, adGroupName, domainName);
                                        final Long groupId = PMPNotificationUtils.getUserGroupID(otherGroupName);
                                        errDetails.addGroupIdToGroup(otherGroupName, groupId);
                                        errDetails.addUserToList(otherGroupName, user);
                                    } else if (OrgUnitsTreeUtil.adGlobalOUNameList.contains((atIndex != -1) ? otherGroupName.substring(0, atIndex) : otherGroupName)) {
                                        final String adOUName = (atIndex != -1) ? otherGroupName.substring(0, atIndex) + "@" + domainName : otherGroupName + "@" + domainName;
                                        createUserGroup(user, adOUName, domainName);
                                        final Long groupId = PMPNotificationUtils.getUserGroupID(otherGroupName);
                                        errDetails.addGroupIdToGroup(otherGroupName, groupId);
                                        errDetails.addUserToList(otherGroupName, user);
                                    }
                                } else if ("group".equalsIgnoreCase(isGroupOrOU) && ADUserGroupsSync.adGlobalGroupNameList.contains(removeDomainName(otherGroupName))) {
                                    final String adGroupName = domainName + "\\" + removeDomainName(otherGroupName);
                                    createUserGroup(user, adGroupName, domainName);
                                    final Long groupId = PMPNotificationUtils.getUserGroupID(otherGroupName);
                                    errDetails.addGroupIdToGroup(otherGroupName, groupId);
                                    errDetails.addUserToList(otherGroupName, user);
                                } else if ("ou".equalsIgnoreCase(isGroupOrOU) && OrgUnitsTreeUtil.adGlobalOUNameList.contains((atIndex != -1) ? otherGroupName.substring(0, atIndex) : otherGroupName)) {
                                    final String adOUName = (atIndex != -1) ? otherGroupName.substring(0, atIndex) + "@" + domainName : otherGroupName + "@" + domainName;
                                    createUserGroup(user, adOUName, domainName);
                                    final Long groupId = PMPNotificationUtils.getUserGroupID(otherGroupName);
                                    errDetails.addGroupIdToGroup(otherGroupName, groupId);
                                    errDetails.addUserToList(otherGroupName, user);
                                }

                            }
                            PersistenceHandler.userAudit(user, userName, ipAddress, AuditConstants.userImportedfromActiveDirectory);
                        } else {
                            // This branch covers existing users, failed additions and users with
                            // no role. All of them increase alreadyExistingUserCount.
                            alreadyExistingUserCount++;
                            if (isPrintEnabled) {
                                if (!isSync) {
                                    ClientLogUtil.addImportADMessage(domainName + "_" + userName, "<div class=\"blue_style\"><span class=\"icon-seltick hand ad_importedgroupplusminus\"></span>&nbsp;" + PasstrixliteUtil.encodeHTML(user) + I18NUserUtil.getMsg("java.ActiveDirectoryUtil.User_already_exists") + "</div>");
                                }
                                log.log(Level.INFO, "Importing user failed {0}", new Object[]{isSuccess});
                            }
                            // A user is still missing here only if the add did not return SUCCESS.
                            // The import is audited for that user anyway, except in the RAM-only
                            // edition.
                            if (!PersistenceHandler.isUserExists(user) && !FeatureEditionMapper.isRAMOnly()) {
                                PersistenceHandler.userAudit(user, userName, ipAddress, AuditConstants.userImportedfromActiveDirectory);
                            }
                            groupName = (String) userHash.get(removeDomainName(user));
                            if (groupName != null && groupName.indexOf(domainName) == -1) {
                                groupName = (String) userHash.get(removeDomainName(user)) + "@" + domainName.toUpperCase();
                            }
                            // Only this path checks the group name against the white/black list.
                            // Newly added users are put into their group without that check.
                            if (groupName == null || isWhiteOrBlackListed(groupName, userName, ipAddress) == false) {
                                if (groupName != null) {
                                    createUserGroup(user, groupName, domainName);
                                    final Long groupId = PMPNotificationUtils.getUserGroupID(groupName);
                                    errDetails.addGroupIdToGroup(groupName, groupId);
                                }
                                errDetails.addUserToList(groupName, user);
                                errDetails.addExistingUserToList(user);
                                for (final String otherGroupName : additionalGroups) {
                                    final int atIndex = otherGroupName.indexOf("@");
                                    if ("API".equalsIgnoreCase(isGroupOrOU)) {
                                        if (ADUserGroupsSync.adGlobalGroupNameList.contains(removeDomainName(otherGroupName))) {
                                            final String adGroupName = domainName + "\\" + removeDomainName(otherGroupName);
                                            createUserGroup(user, adGroupName, domainName);
                                            final Long groupId = PMPNotificationUtils.getUserGroupID(otherGroupName);
                                            errDetails.addGroupIdToGroup(otherGroupName, groupId);
                                            errDetails.addUserToList(otherGroupName, user);
                                        } else if (OrgUnitsTreeUtil.adGlobalOUNameList.contains((atIndex != -1) ? otherGroupName.substring(0, atIndex) : otherGroupName)) {
                                            final String adOUName = (atIndex != -1) ? otherGroupName.substring(0, atIndex) + "@" + domainName : otherGroupName + "@" + domainName;
                                            createUserGroup(user, adOUName, domainName);
                                            final Long groupId = PMPNotificationUtils.getUserGroupID(otherGroupName);
                                            errDetails.addGroupIdToGroup(otherGroupName, groupId);
                                            errDetails.addUserToList(otherGroupName, user);
                                        }
                                    } else if ("group".equalsIgnoreCase(isGroupOrOU) && ADUserGroupsSync.adGlobalGroupNameList.contains(removeDomainName(otherGroupName))) {
                                        final String adGroupName = domainName + "\\" + removeDomainName(otherGroupName);
                                        createUserGroup(user, adGroupName, domainName);
                                        final Long groupId = PMPNotificationUtils.getUserGroupID(otherGroupName);
                                        errDetails.addGroupIdToGroup(otherGroupName, groupId);
                                        errDetails.addUserToList(otherGroupName, user);
                                    } else if ("ou".equalsIgnoreCase(isGroupOrOU) && OrgUnitsTreeUtil.adGlobalOUNameList.contains((atIndex != -1) ? otherGroupName.substring(0, atIndex) : otherGroupName)) {
                                        final String adOUName = (atIndex != -1) ? otherGroupName.substring(0, atIndex) + "@" + domainName : otherGroupName + "@" + domainName;
                                        createUserGroup(user, adOUName, domainName);
                                        final Long groupId = PMPNotificationUtils.getUserGroupID(otherGroupName);
                                        errDetails.addGroupIdToGroup(otherGroupName, groupId);
                                        errDetails.addUserToList(otherGroupName, user);
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        message = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Error_occurred_in_adding_users");
                        if (isPrintEnabled) {
                            log.log(Level.INFO, "Import AD User Failed. Reason : {0}", new Object[]{ex.getMessage()});
                        }
                        ex.printStackTrace();
                    }
                } else {

                    //failed to fetch details from AD
                    if (isPrintEnabled) {
                        log.log(Level.INFO, "Import AD User Failed. Unable to fetch the details from AD ");
                    }
                    if (!isSync) {
                        ClientLogUtil.addImportADMessage(domainName + "_" + userName, "<div class=\"red_style\"><span class=\"icon-clear hand ad_importedgroupplusminus\"></span>&nbsp;" + PasstrixliteUtil.encodeHTML(user) + I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Failed_to_import_the") + "</div>");
                    }
                    // Failed users are recorded with the domain prefix.
                    errDetails.addFailedUserToList(user);
                    failedUserCount++;
                }
            }
        }
        // The three counts need not add up to the number of users processed, because users skipped
        // by the list check and users that raised an error are left out.
        errDetails.setImportedUserCount(userCount);
        errDetails.setExistingUserCount(alreadyExistingUserCount);
        errDetails.setFailedUserCount(failedUserCount);
        return isDomainUpdate;
    }

    /**
     * Returns the string "true" only when the domain's stored AUTHENTICATION is exactly "SSL". A
     * null domain name, an unknown domain or a missing detail row gives "false".
     */
    public static String getSSLDetails(String domainName) throws Exception{
        String toRet = "false";
        if(domainName != null){
            DataObject dataObj = PersistenceHandler.getObjects("ActiveDirectoryInfo", "DEFAULTDOMAIN", domainName);
            if(dataObj.containsTable("ActiveDirectoryInfo")){
                Long ad_id = (Long) dataObj.getFirstValue("ActiveDirectoryInfo", "AD_ID");
                DataObject pDO = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo", "AD_ID", ad_id);
                if(pDO.containsTable("Ptrx_ActiveDirectoryInfo")){
                    String auth = (String) pDO.getFirstValue("Ptrx_ActiveDirectoryInfo", "AUTHENTICATION");
                    if(auth != null && ("SSL").equals(auth)){
                        toRet = "true";
                    }
                }
            }

        }
        return toRet;
    }

    /**
     * Returns the sync interval as "DD,HH,MM", with each part zero-padded to two digits: 3 days,
     * 12 hours and 5 minutes gives "03,12,05". Values above 99 keep all their digits. Returns ""
     * when the domain or its sync row is missing.
     */
    public static String getSyncDetails(String domainName) throws Exception{
        String toRet = "";
        DataObject dObj  = PersistenceHandler.getObjects("ActiveDirectoryInfo", "DEFAULTDOMAIN", domainName);
        if(dObj.containsTable("ActiveDirectoryInfo")){
            Long domain_id = (Long) dObj.getFirstValue("ActiveDirectoryInfo", "AD_ID");
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ADSyncDetails", "DOMAIN_ID", domain_id);
            if(dataObj.containsTable("Ptrx_ADSyncDetails")){
                Row row = dataObj.getFirstRow("Ptrx_ADSyncDetails");
                Long day = (Long) row.get("DAYS");
                Long hour = (Long) row.get("HOURS");
                Long min = (Long) row.get("MINS");
                if(day.intValue() <= 9){
                    toRet = toRet  + "0" + day + ",";
                }else{
                    toRet = toRet + day + ",";
                }
                if(hour.intValue() <= 9){
                    toRet = toRet + "0" + hour + ",";
                }else{
                    toRet = toRet + hour + ",";
                }
                if(min.intValue() <= 9){
                    toRet = toRet + "0" + min;
                }else{
                    toRet = toRet + min;
                }
            }
        }
        return toRet;
    }


    /*To get full name for the given user.*/
    public static String getFullNameForUser(String firstName, String lastName, String fullName, String user)
    throws Exception {
        // With no lastName, fullName is returned as is. The firstName argument comes back only
        // when lastName and fullName are both null. A non-null lastName with a null fullName, or
        // with a fullName that does not contain it, yields user.
        if(lastName != null){
            if(fullName != null){
                if(fullName.indexOf(lastName) != -1){
                    int index = fullName.indexOf(lastName);
                    if(index >= 0){
                        int lastIndex = 0;
                        if(index > 0){
                            // The first occurrence of lastName is used. When it is not at the
                            // start, the text before it, minus one separator character, becomes
                            // the first name: "John Smith" with "Smith" gives index 5 and "John".
                            lastIndex = index - 1;
                        }
                        firstName = fullName.substring(0, lastIndex);
                        String fName = "";
                        if(index == 0){
                            // When fullName starts with lastName, the rest is trimmed after
                            // dropping one optional leading comma, so "Smith, John" gives "John".
                            fName = fullName.substring(lastName.length(), fullName.length());
                            if(fName.startsWith(",")){
                                fName = fName.substring(1);
                            }
                            fName = fName.trim();
                        }
                        if(fName != null && !"".equals(fName.trim())){ 
                            firstName = fName;
                        }else{
                            // When neither form leaves a non-blank first name, as when fullName
                            // equals lastName, user is returned.
                            if("".equals(firstName.trim())){
                                firstName = user;
                                lastName = null;
                            }
                        }
                    }else{
                        firstName = user;
                        lastName = null;
                    }
                }else{
                    firstName = user;
                    lastName = null;
                }
            }else{
                firstName = user;
                lastName = null;
            }
        }else if(fullName != null){
            firstName = fullName;
        }

        return firstName;

    }


    public static void updateDomainDetails(boolean isResource, String userName, String domainName, String primaryDC, String loginName,
            String password , long resourceId , long accountId, String secDCName,String day,String hour,String min,String[] userGrpList, ArrayList selectedOUList,
            boolean isGroup, boolean isCSV, boolean isSave,  boolean isGroupCSV, boolean isOuCsv,boolean isSSL,ADErrorDetails errDetails, boolean isTree, String ipAddress,boolean importDisRes)
    throws Exception {

        ActiveDirectoryUtil activeDirectoryUtil = new ActiveDirectoryUtil();
        ArrayList list = new ArrayList();
        list.add("ActiveDirectoryInfo");
        Criteria crit = new Criteria(new Column("ActiveDirectoryInfo", "DEFAULTDOMAIN"), domainName,0);
        DataObject dataObj = PersistenceHandler.getObjects("ActiveDirectoryInfo", crit);
        DataObject  d = null;
        Row row = null;
        Long userId = PersistenceHandler.getUserId(userName);

        String email = "mail";
        String displayName = "displayName" ;
        String firstName = "givenName";
        String lastName = "sn";
        String title = "physicalDeliveryOfficeName";
        String department = "department";
        String adsPathAttr = "ADsPath";
        String principalNameAttr = "userPrincipalName";
        String distinguishedNameAttr = "distinguishedName";

        String mobile = "mobile";
        String mobile_countrycode = "mobile_countrycode";
        // These attributes are requested from the directory; only ADsPath is read back here.
        ArrayList<String> aList = new ArrayList<String>();
        aList.add(email);
        aList.add(displayName);
        aList.add(firstName);
        aList.add(lastName);
        aList.add(title);
        aList.add(department);
        aList.add(adsPathAttr);
        aList.add(principalNameAttr);
        aList.add(distinguishedNameAttr);
        aList.add(mobile);
        aList.add(mobile_countrycode);

        // When both a resource and an account are given, the stored account's name and password
        // replace the supplied ones for the directory query.
        if (resourceId != 0 && accountId != 0) {
            long passwdId = PersistenceHandler.getPasswordId(accountId);
            loginName = ResourceUtils.getAccountName(passwdId);
            password = PersistenceHandler.getPassword(passwdId);
        }
        WorkStationDiscoverUtil util = WorkStationDiscoverUtil.getInstance();
        Properties props = util.getDomainUserInfo(domainName , primaryDC , loginName,  loginName, password, aList, isSSL) ;

        String adsPath =  props.getProperty("ADsPath");
        if(adsPath != null){
            adsPath = adsPath.substring(adsPath.indexOf("CN="));
        }

        // Credentials taken from a stored account are not saved with the domain
        if (resourceId != 0 && accountId != 0) {
            loginName = "";
            password = "";
        }

        String baseDN = getBaseDN(adsPath);

        if(dataObj.containsTable("ActiveDirectoryInfo")){
            row = dataObj.getFirstRow("ActiveDirectoryInfo");
            row.set("USERNAME", loginName);
            // The password is encrypted twice, first with AuthUtil and then with
            // PasstrixCryptoUtil, so reading it back has to undo both in reverse order. When a
            // stored account supplied the credentials, this stores an encrypted empty string.
            row.set("PASSWORD", PasstrixCryptoUtil.encrypt(AuthUtil.encryptString(password)));
            row.set("SERVERNAME", primaryDC);
            dataObj.updateRow(row);
            PersistenceHandler.persistence.update(dataObj);

            Long ad_id = (Long) dataObj.getFirstValue("ActiveDirectoryInfo", "AD_ID");

            d = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo", "AD_ID", ad_id);
            if(d.containsTable("Ptrx_ActiveDirectoryInfo")){
                row = d.getFirstRow("Ptrx_ActiveDirectoryInfo");
                row.set("SERVERNAME", secDCName);
                row.set("ADSPATH", adsPath);
                row.set("BASEDN", baseDN);
                row.set("RESOURCEID", resourceId);
                row.set("ACCOUNTID", accountId);
                if(isSSL){
                    row.set("AUTHENTICATION", "SSL");
                }else{
                    row.set("AUTHENTICATION", "SIMPLE");
                }
                row.set("IMPORTDISABLED",importDisRes);
                d.updateRow(row);
            }else{
                row = new Row("Ptrx_ActiveDirectoryInfo");
                row.set("AD_ID", ad_id);
                row.set("SERVERNAME", secDCName);
                row.set("ADSPATH", adsPath);
                row.set("BASEDN", baseDN);
                row.set("RESOURCEID", resourceId);
                row.set("ACCOUNTID", accountId);
                if(isSSL){
                    row.set("AUTHENTICATION", "SSL");
                }else{
                    row.set("AUTHENTICATION", "SIMPLE");
                }
                row.set("IMPORTDISABLED",importDisRes);
                d.addRow(row);
            }

            PersistenceHandler.persistence.update(d);

            if(!isCSV){
                // day, hour and min must be numeric strings. Null or non-numeric input throws
                // NumberFormatException before any sync row is read or written.
                long iday = Long.parseLong(day);
                long ihour = Long.parseLong(hour);
                long imin = Long.parseLong(min);

                dataObj = PersistenceHandler.getObjects("Ptrx_ADSyncDetails", "DOMAIN_ID", ad_id);
                if(dataObj.containsTable("Ptrx_ADSyncDetails")){
                    row = dataObj.getFirstRow("Ptrx_ADSyncDetails");
                }else{
                    row = new Row("Ptrx_ADSyncDetails");
                    row.set("DOMAIN_ID", ad_id);
                }
                // For resource sync the interval is written only if the edition supports resource
                // sync; otherwise the stored values are left as they were.
                if(isResource){
                    if(Roles.FeatureRole.get("ActiveDirectory_Resource_Sync").isEditionSupported()){
                        row.set("DAYS", iday);
                        row.set("HOURS", ihour);
                        row.set("MINS", imin);
                    }
                }else{
                    row.set("DAYS", iday);
                    row.set("HOURS", ihour);
                    row.set("MINS", imin);
                }
                row.set("ISTREE",isTree);
                // Only an import, not a save, records the acting user and the import type, so a
                // save keeps the import type already stored. GROUPS_CSV wins over OU_CSV, which
                // wins over OU. GROUPS is used when no CSV flag is set and isGroup is true.
                if(!isSave){
                    row.set("USERID", userId);
                    String importType = "GROUPS";
                    if(isGroupCSV){
                        importType = "GROUPS_CSV";
                    }else if(isOuCsv){
                        importType = "OU_CSV";
                    }else if(!isGroup){
                        importType = "OU";
                    }
                    if(isResource){
                        row.set("RESIMPORTTYPE", importType);
                    }else {
                        row.set("USERIMPORTTYPE", importType);
                    }
                }
                if(dataObj.containsTable("Ptrx_ADSyncDetails")){
                    dataObj.updateRow(row);
                }else{
                    dataObj.addRow(row);
                }
                PersistenceHandler.persistence.update(dataObj);
                String userAudName = PMPUtils.getUserAuditName(userId);

                String prevResAudName = "";
                // This is read before the sync call below, so it tells whether a domain-wide
                // schedule existed before this update. It decides both whether a save is audited
                // and whether the audit says created or modified.
                boolean isScheduleAvailable = PasstrixAPIFactory.getSchedulerAPI().isScheduleAvailableInSchedule(ad_id+"__PMP__"+"ADGroupSync", 0, false);
                // An all-zero interval skips the sync call. Only the display name of the current
                // domain schedule is captured, so the deletion audit below can name it.
                if(iday == 0 && ihour == 0 && imin == 0){
                    Long schInstance = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(ad_id+"__PMP__"+"ADGroupSync");
                    if(schInstance != null){
                        prevResAudName = ViewScheduleDetails.getResAuditSchDisplayName(schInstance);
                    }
                }else{
                    ADSyncDetails.syncADdetails(domainName, isResource, isGroup, ad_id, userGrpList,selectedOUList, iday, ihour, imin, userId, activeDirectoryUtil);
                }

                // A fresh import is always audited, while a plain save is audited only when a
                // schedule already existed. Any save, or any existing schedule, records the
                // operation as modified; otherwise it is recorded as created.
                if(!isSave || isSave && isScheduleAvailable){
                    String operationtype = AuditConstants.scheduleCreated;
                    if(isSave || isScheduleAvailable){
                        operationtype = AuditConstants.scheduleModified;
                    }

                    if(iday == 0 && ihour == 0 && imin == 0 && isScheduleAvailable){
                        PersistenceHandler.resourceAudit(prevResAudName, I18NUtil.getMsg("java.AddAccountAction.NA"), userAudName, ipAddress, AuditConstants.scheduleDeleted);
                    }

                    String scheduleName = null;
                    if(isResource){
                        // The interval is in minutes: 1 day, 2 hours and 30 minutes gives 1440 +
                        // 120 + 30 = 1590, so domain 5 yields "5_ADResourceSync_1590". Only an
                        // existing schedule under exactly this name is audited.
                        long hrlyInt = iday*24*60  + ihour*60 + imin;
                        scheduleName = ad_id+"_ADResourceSync_"+hrlyInt;
                    }else{
                        long hrlyInt = iday*24*60  + ihour*60 + imin;
                        scheduleName = ad_id+"_ADUserSync_"+hrlyInt;
                    }
                    Long instanceId = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(scheduleName);
                    if(instanceId != null){
                        String resAudName = ViewScheduleDetails.getResAuditSchDisplayName(instanceId);
                        PersistenceHandler.resourceAudit(resAudName, I18NUtil.getMsg("java.AddAccountAction.NA"), userAudName, ipAddress, operationtype);
                    }

                    // Audit the schedules of the directly imported resource and user groups
                    Set<Long> resGrpIdsForAudit = activeDirectoryUtil.getResourceGrpIdsForAudit();
                    addAuditForADSchedulesDirectImport(resGrpIdsForAudit,"_ADResourceSync_",ad_id,userAudName,ipAddress,operationtype);
                    Set<Long> userGrpIdsForAudit = activeDirectoryUtil.getUserGrpIdsForAudit();
                    addAuditForADSchedulesDirectImport(userGrpIdsForAudit,"_ADUserSync_",ad_id,userAudName,ipAddress,operationtype);
                }
            }
        }else{
            row = new Row("ActiveDirectoryInfo");
            row.set("SERVERNAME", primaryDC);
            row.set("DEFAULTDOMAIN", domainName);
            row.set("USERNAME", loginName);
            row.set("PASSWORD", PasstrixCryptoUtil.encrypt(AuthUtil.encryptString(password)));
            dataObj.addRow(row);
            PersistenceHandler.persistence.update(dataObj);

            // AD_ID is never set on the new row; it is read back after the row has been persisted.
            Long ad_id = (Long) dataObj.getFirstValue("ActiveDirectoryInfo", "AD_ID");

            row = new Row("Ptrx_ActiveDirectoryInfo");
            row.set("AD_ID", ad_id);
            row.set("ADSPATH", adsPath);
            row.set("BASEDN", baseDN);
            row.set("RESOURCEID", resourceId);
            row.set("ACCOUNTID", accountId);
            row.set("SERVERNAME", secDCName);
            if(isSSL){
                row.set("AUTHENTICATION", "SSL");
            }else{
                row.set("AUTHENTICATION", "SIMPLE");
            }
            row.set("IMPORTDISABLED",importDisRes);
            dataObj.addRow(row);
            PersistenceHandler.persistence.update(dataObj);
            // The domain controller resource is found by its display name, which is the
            // upper-cased domain plus " - " and the localized label.
            if(isResource){
                String msg = I18NUserUtil.getMsg("java.PciReportUtil.Domain_Controller");
                String displayName1 = domainName.toUpperCase() + " - " +  msg;
                Long resId = PersistenceHandler.getResourceId(displayName1, null);
                setDomainControllerResId(domainName, resId);
            }

            if(!isCSV){
                long iday = Long.parseLong(day);
                long ihour = Long.parseLong(hour);
                long imin = Long.parseLong(min);

                dataObj = PersistenceHandler.getObjects("Ptrx_ADSyncDetails",  null);
                row = new Row("Ptrx_ADSyncDetails");
                row.set("DOMAIN_ID", ad_id);
                row.set("DAYS", iday);
                row.set("HOURS", ihour);
                row.set("MINS",imin);
                row.set("ISTREE",isTree);
                if(!isSave){
                    row.set("USERID", userId);
                    String importType = "GROUPS";
                    if(isGroupCSV){
                        importType = "GROUPS_CSV";
                    }else if(isOuCsv){
                        importType = "OU_CSV";
                    }else if(!isGroup){
                        importType = "OU";
                    }
                    if(isResource){
                        row.set("RESIMPORTTYPE", importType);
                    }else {
                        row.set("USERIMPORTTYPE", importType);
                    }
                }
                dataObj.addRow(row);
                PersistenceHandler.persistence.update(dataObj);
                String userAudName = PMPUtils.getUserAuditName(userId);

                Long schedule_id = PasstrixAPIFactory.getSchedulerAPI().getScheduleIDFromScheduleName(ad_id+"__PMP__"+"ADGroupSync");		
                String prevResAudName = "";
                if(iday == 0 && ihour == 0 && imin == 0){
                    if(schedule_id != null){
                        Long schInstance = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(ad_id+"__PMP__"+"ADGroupSync");
                        if(schInstance != null){
                            prevResAudName = ViewScheduleDetails.getResAuditSchDisplayName(schInstance);
                        }
                    }
                }else{
                    ADSyncDetails.syncADdetails(domainName, isResource, isGroup, ad_id, userGrpList,selectedOUList, iday, ihour, imin, userId, activeDirectoryUtil);
                }

                if(!isSave || isSave && schedule_id != null){
                    String operationtype = AuditConstants.scheduleCreated;
                    if(isSave || schedule_id != null){
                        operationtype = AuditConstants.scheduleModified;
                    }

                    if(iday == 0 && ihour == 0 && imin == 0 && schedule_id != null){
                        PersistenceHandler.resourceAudit(prevResAudName, I18NUtil.getMsg("java.AddAccountAction.NA"), userAudName, ipAddress, AuditConstants.scheduleDeleted);
                    }

                    // For a new domain, the audit looks at the domain-wide "__PMP__ADGroupSync"
                    // schedule rather than the per-interval names used for an existing domain.
                    String scheduleName = ad_id+"__PMP__"+"ADGroupSync";
                    Long instanceId = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(scheduleName);
                    if(instanceId != null){
                        String resAudName = ViewScheduleDetails.getResAuditSchDisplayName(instanceId);
                        PersistenceHandler.resourceAudit(resAudName, I18NUtil.getMsg("java.AddAccountAction.NA"), userAudName, ipAddress, operationtype);
                    }
                }
            }
        }
        // The entry is cached under "ADINFO_" plus the domain name, with list naming
        // ActiveDirectoryInfo as the table for the entry.
        CacheManager.getCacheRepository().addToCache("ADINFO_" + domainName , dataObj, list);
    }

    /**
     * Clears the import type for one side only, resource or user, and deletes that side's rows for
     * this domain. The shared Ptrx_ADSyncDetails row and the other side's import type are kept.
     */
    public static void clearSyncTableDetails(boolean isResource, Long adID) throws Exception{
        String table = "Ptrx_ADResourceSyncDetails";
        if(!isResource){
            table = "Ptrx_ActiveDirectoryGroupSyncDetails";
        }

        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ADSyncDetails", "DOMAIN_ID", adID);
        if(dataObj.containsTable("Ptrx_ADSyncDetails")){
            Row row = dataObj.getFirstRow("Ptrx_ADSyncDetails");
            if(isResource){
                row.set("RESIMPORTTYPE", null);
            }else{
                row.set("USERIMPORTTYPE", null);
            }
            dataObj.updateRow(row);
            PersistenceHandler.persistence.update(dataObj);
        }

        dataObj = PersistenceHandler.getObjects(table, null);
        dataObj.deleteRows(table, new Criteria(new Column(table, "DOMAIN_ID"), adID, 0));
        PersistenceHandler.persistence.update(dataObj);
    }


    public static void createSyncSchedule(long iday, long ihour, long imin, Long adId, String domainName, Long userId) throws Exception{
        log.log(Level.INFO, "Calling createSyncSchedule ....");
        log.log(Level.INFO, "DomainName : {0}", new Object[]{domainName});
        // Any existing schedule is always removed first, so an all-zero interval leaves the domain
        // with no sync schedule.
        deleteSyncSchedule(adId);
        if(iday > 0 || ihour > 0 || imin > 0){
            log.log(Level.INFO, "Day : {0} Hour : {1} Min : {2}", new Object[]{iday, ihour, imin});
            // deleteSyncSchedule looks up this same name; a schedule created under a different
            // name would not be found and removed there.
            String scheduleName = adId+"__PMP__"+"ADGroupSync";
            ScheduleUtil util = new ScheduleUtil();
            ScheduleContext shC = util.constructScheduleContextForADSync();
            // setHourlyInterval is given minutes, matching the "Minutes" schedule type: 0 days, 6
            // hours and 0 minutes gives 360.
            long hrlyInt = iday*24*60  + ihour*60 + imin;
            log.log(Level.INFO, "Hourly Interval : {0}", new Object[]{hrlyInt});
            shC.setScheduleType("Minutes");
            shC.setScheduleName(scheduleName);
            shC.setWorkFlowName("ADSyncWorkFlow");
            shC.setHourlyInterval(""+hrlyInt);
            Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC);
            AuditUtils.addScheduleUserMapping(instanceID, userId, scheduleName);
            String msg = "jsp.ViewScheduleDetails.Ad_sync";
            // The domain name is escaped before it is passed as a display-name argument.
            domainName = ClientUtil.escapeString(domainName);
            ViewScheduleDetails.addScheduleDisplayName(instanceID, msg, 205, true, domainName, true);
        }
    }

    /**
     * Deletes the schedule without writing an audit entry.
     */
    public static void deleteSyncSchedule(Long ad_id) throws Exception{
        deleteSyncSchedule(ad_id, null);
    }

    public static void deleteSyncSchedule(Long ad_id, HttpServletRequest request) throws Exception{
        Long instanceID = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(ad_id+"__PMP__"+"ADGroupSync");
        // Does nothing when the domain has no sync schedule.
        if(instanceID != null){
            if(request != null) {
                // The display name is read before deletion, while the instance still exists. Only
                // a call with a request writes the audit, using the session user and the remote
                // host.
                String resAudName = ViewScheduleDetails.getResAuditSchDisplayName(instanceID);
                PasstrixAPIFactory.getSchedulerAPI().deleteScheduleByInstanceID(instanceID, false);
                Long userId = PMPUtils.getUserIdFromSession(request);
                String userName = PMPUtils.getUserAuditName(userId);
                String ipAddress  = ClientUtil.getRemoteHost(request);   
                PersistenceHandler.resourceAudit(resAudName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.scheduleDeleted);
            } else {
                PasstrixAPIFactory.getSchedulerAPI().deleteScheduleByInstanceID(instanceID, false);
            }

        }

    }
	
	public static void updateADSyncDetails(String domainName, ADErrorDetails errDetails, ArrayList selectedOUList) throws Exception {
		Criteria crit = new Criteria(new Column("ActiveDirectoryInfo","DEFAULTDOMAIN"), domainName, 0);
		DataObject dataObj = PersistenceHandler.getObjects("ActiveDirectoryInfo",crit);
		String table = "Ptrx_ADResourceSyncDetails";
		HashMap groupIdMap = null;
		if(errDetails != null) {
			groupIdMap = errDetails.getGroupIDMap();
		}
		table = "Ptrx_ActiveDirectoryGroupSyncDetails";
		// The list only gates the work, and its entries are not read here. A null or empty list
		// means nothing is changed.
		if(selectedOUList != null && !selectedOUList.isEmpty()) {
			Long adID = null;
			adID = (Long) dataObj.getFirstValue("ActiveDirectoryInfo", "AD_ID");//NO I18N
			crit = new Criteria(new Column(table,"DOMAIN_ID"), adID, 0);
			DataObject dObj = PersistenceHandler.getObjects(table,crit);
			crit = new Criteria(new Column("Ptrx_ADOUDetails","DOMAINNAME"), domainName, 2);
			DataObject adDO = PersistenceHandler.getObjects("Ptrx_ADOUDetails",crit);
			
			// For each group-sync row of this domain, the OU row matching the same domain and
			// ADSPATH supplies a GROUPNAME. That name is mapped to a group id. A row is rewritten
			// only when its GROUP_ID is null or differs from the mapped id, and it is left alone
			// when the map has no entry.
			Iterator it = dObj.getRows(table);
			while(it.hasNext()) {
				Row row = (Row)it.next();
				String adspath = (String)row.get("ADSPATH");
				Long grpId = (Long)row.get("GROUP_ID");
				Criteria cri = new Criteria(new Column("Ptrx_ADOUDetails","ADSPATH"), adspath, 2);
				// Combines the domain filter with this row's path, so an OU of the same path in
				// another domain is not picked up.
				cri = crit.and(cri);
				
				adDO = PersistenceHandler.getObjects("Ptrx_ADOUDetails", cri);
				if(adDO.containsTable("Ptrx_ADOUDetails")){
					String grpName = (String)adDO.getFirstValue("Ptrx_ADOUDetails", "GROUPNAME");
					Long groupId = (Long)groupIdMap.get(grpName);
					
					if(grpId == null && groupId != null){
						row.set("GROUP_ID", groupId);
						dObj.updateRow(row);
					}else if(grpId != null && groupId != null && grpId.longValue() != groupId.longValue()){	// group id has to be updated if it was changed...
						row.set("GROUP_ID", groupId);
						dObj.updateRow(row);
					}
				}
			}
			// All row changes are written in this single update after the loop.
			PersistenceHandler.persistence.update(dObj);
		}
	}
	
	public static String removeDomainName(String domainUser) throws Exception {
		String user = null;
		if(domainUser != null && domainUser.indexOf("\\") != -1 ) {//No I18N
			// Splits at the first backslash only: "CORP\ann" gives "ann" and "A\B\c" gives "B\c".
			// A null or unprefixed name is returned unchanged.
			user = domainUser.substring((domainUser.indexOf("\\")+1),domainUser.length());/*NO I18N*/
		} else {
			user = domainUser;
		}
		
		return user;
	}

	public static void createResourceGroup(String userName, String resourceName, String groupName, String domainName, String ipAddress, boolean isTree, boolean isFromOU) throws Exception {
		// Passes 0 as the parent id, the same value the full overload substitutes for null.
		createResourceGroup(userName, resourceName, groupName, domainName, ipAddress, new Long(0), isTree, isFromOU);
	}

	
	public static void createResourceGroup(String userName, String resourceName,String groupName, String domainName, String ipAddress, Long parentId, boolean isTree, boolean isFromOU) throws Exception {
		String orgId = MSPUtil.getOrgIdFromThreadLocal();
		HashMap<String,String> ruleMap = new HashMap<>();
		ResourceDetails rDetails = null;
		long ruleId = 0;
		Long userId = PersistenceHandler.getUserId(userName);
		Long domainId = null;
		
		// A null parent is treated as 0.
		if(parentId == null) {parentId = new Long(0);}
		
		boolean syncResourceSchedule = Boolean.parseBoolean(PMPThreadLocal.getCustomVariablesElement("syncResourceSchedule_" + orgId));/*NO I18N*/
		// The rule id must be resolved before the name is prefixed below, because the OU lookups
		// use the bare groupName. The group-sync lookup builds the "domain\group" path itself. The
		// rule id stays 0 when no sync row with IMPORTTYPE 1 matches.
		if(syncResourceSchedule){
			if (isFromOU) {
				Criteria crit = new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails","ADSPATH"), groupName, 0);	
				crit = crit.and(new Column("Ptrx_ActiveDirectoryOUSyncDetails","IMPORTTYPE"),  1, 0);
				DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails", crit);
				if(dataObj.containsTable("Ptrx_ActiveDirectoryOUSyncDetails")) {
					ruleId = (Long) dataObj.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "PASSWDRULEID");/*NO I18N*/
				}
			}else{
				Criteria crit = new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails","ADSPATH"), domainName+"\\"+groupName, 0);	
				crit = crit.and(new Column("Ptrx_ActiveDirectoryGroupSyncDetails","IMPORTTYPE"), 1, 0);
				DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails", crit);
				if(dataObj.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails")) {
					ruleId = (Long) dataObj.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "PASSWDRULEID");/*NO I18N*/
				}
			}
		}else{
			boolean isDirectResourceOUImport = Boolean.parseBoolean(PMPThreadLocal.getCustomVariablesElement("isDirectResourceOUImport_" + orgId));/*NO I18N*/
			if (isDirectResourceOUImport) {
				// A missing or non-numeric PasswordPolicy value makes Long.parseLong throw
				// NumberFormatException.
				ruleId = Long.parseLong(PMPThreadLocal.getCustomVariablesElement("PasswordPolicy_" + orgId));/*NO I18N*/
			}else{
				if(isFromOU){
					String OuId = ActiveDirectoryUtil.getOuIdForGivenGrpName(groupName, true);
					ruleMap = ActiveDirectoryUtil.getUserImportDetails(OuId,true);
					ruleId = Long.parseLong(ruleMap.get("getRuleName"));
				}else{
					ruleMap = ActiveDirectoryUtil.getUserImportDetails(groupName,true);
					ruleId = Long.parseLong(ruleMap.get("getRuleName"));
				}
			}
		}
		
		// OU imports keep the bare group name unless this is a tree import with subou.enabled not
		// set to "true". Every other case gets the domain prefix, e.g. domain "CORP" and group
		// "Sales" become "CORP\Sales".
		if (!(isTree && !"true".equals(PasstrixliteUtil.getSystemProperty("subou.enabled")) )  && isFromOU == true) {
			// OU groups keep their name without the domain prefix
		}else{
			groupName = domainName+"\\"+groupName;
		}
		Criteria crit = new Criteria(new Column("ActiveDirectoryInfo","DEFAULTDOMAIN"), domainName, 0);
		DataObject data = PersistenceHandler.getObjects("ActiveDirectoryInfo",crit);
		if (data.containsTable("ActiveDirectoryInfo")) {/*NO I18N*/
			// domainId stays null when the domain has no ActiveDirectoryInfo row.
			domainId = ((Long) data.getFirstValue("ActiveDirectoryInfo", "AD_ID")).longValue();/*NO I18N*/
		}
		
		// The existence check is scoped to the user. Otherwise the name recorded for this AD group
		// in the domain is tried before a new group is created.
		boolean isGroupExists = PersistenceHandler.isResourceGroupExists(groupName, userId);
		if(isGroupExists) {
			addResourceToGroup(userName, groupName, resourceName);
		} else {
			String grpName = ADSyncDetails.isResourceGroupExistsinAD(groupName, domainId);
			if (grpName == null) {
				// With no resource, only the empty group is created and recorded.
				if(resourceName == null) {
					String dPolicy=PMPUtils.getPolicyName(ruleId);
					PersistenceHandler.addGroup(groupName,I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Resources_from_group_groupName_of",groupName)+" "+domainName,dPolicy,userId,parentId,new Long(0), 1, ResourceGroupConstants.STATIC_GROUP_TYPE); //No i18n
					DataObject dObj =PersistenceHandler.resourceAudit(groupName+I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"), I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.resourceGroupAdded);/*NO I18N*/
					AuditUtils.getAuditIdAndSetInRelatedAuditThread(dObj,String.valueOf(AuditUtils.AuditTableId.PTRX_USERAUDIT.getTableId()), false);
					ADSyncDetails.updateResourceGroupId(groupName);
				} else {
					String dPolicy=PMPUtils.getPolicyName(ruleId);
					PersistenceHandler.addGroup(groupName, I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Resources_from_group_groupName_of",groupName)+" "+domainName,dPolicy,userId,parentId,new Long(0), 1, ResourceGroupConstants.STATIC_GROUP_TYPE);
					DataObject dObj =PersistenceHandler.resourceAudit(groupName+I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"), I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.resourceGroupAdded);/*NO I18N*/
					ADSyncDetails.updateResourceGroupId(groupName);
					AuditUtils.getAuditIdAndSetInRelatedAuditThread(dObj,String.valueOf(AuditUtils.AuditTableId.PTRX_USERAUDIT.getTableId()), false);
					addResourceToGroup(userName, groupName, resourceName);
				}				
			} else {
				addResourceToGroup(userName, grpName, resourceName);
			}
		}
	}
	

	
	public static void createUserGroup(String userName, String groupName, String domainName) throws Exception {
		log.info("Inside createUserGroup mentod....");/*NO I18N*/
		String orgId = MSPUtil.getOrgIdFromThreadLocal();
		// The import flag is set for this org before any group work and is not cleared here, so it
		// outlives the call.
		PMPThreadLocal.setCustomVariablesElement("isImportFromAD_"+orgId,"1");/*NO I18N*/
		Long domainId = null;
		String description = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Users_from_groupName_of",groupName)+ " " +domainName;

		Criteria crit = new Criteria(new Column("ActiveDirectoryInfo","DEFAULTDOMAIN"), domainName, 0);
		DataObject data = PersistenceHandler.getObjects("ActiveDirectoryInfo",crit);
		if (data.containsTable("ActiveDirectoryInfo")) {/*NO I18N*/
			domainId = ((Long) data.getFirstValue("ActiveDirectoryInfo","AD_ID")).longValue();/*NO I18N*/
		}
		
		boolean isGroupExists = PMPUtils.isUserGroupExists(groupName);/*NO I18N*/
		
		if(isGroupExists) {
			addUserToUserGroup(groupName, userName);
		} else {
			// Falls back to the name recorded for this AD group in the domain, and the user is
			// added under that name.
			String grpName = ADSyncDetails.isUserGroupExistsinAD(groupName, domainId);
			if (grpName == null) {
				if(userName == null) {
					PersistenceHandler.addUserGroup(groupName, description, null, 1);
					ADSyncDetails.updateUserGroupId(groupName);
				} else {
					PersistenceHandler.addUserGroup(groupName, description, null, 1);
					ADSyncDetails.updateUserGroupId(groupName);
					addUserToUserGroup(groupName, userName);
				}
			} else {
				addUserToUserGroup(grpName, userName);
			}
		}
		// Replication runs only when MSP is enabled and the current thread carries an MSP org.
		if(MSPUtil.isMSPEnabled) {
			if(MSPUtil.isMSPOrgInThread()) {
				//Replicate to Client
    			MSPReplicator.getInstance().importADUserGroupsInClient(groupName, description, userName);
			}
		}
	}
	
	public static String getDomainControllerName(String domainName) throws Exception {
		String dcName = null;
		DataObject dataObj = PersistenceHandler.getObjects("ActiveDirectoryInfo","DEFAULTDOMAIN",domainName);
		if (dataObj.containsTable("ActiveDirectoryInfo")) {/*NO I18N*/
			Iterator iterator = dataObj.getRows("ActiveDirectoryInfo");
			// Only the first ActiveDirectoryInfo row for the domain is read. The result is null
			// when there is none.
			if(iterator.hasNext()) {
				Row row = (Row)iterator.next();
				dcName = (String)row.get("SERVERNAME");/*NO I18N*/
			}
		}
		return dcName;
	}
	
	public static String getDomainAdminName(String domainName) throws Exception {
		String dcName = null;
		DataObject dataObj = PersistenceHandler.getObjects("ActiveDirectoryInfo","DEFAULTDOMAIN",domainName);
		if (dataObj.containsTable("ActiveDirectoryInfo")) {/*NO I18N*/
			Iterator iterator = dataObj.getRows("ActiveDirectoryInfo");
			// Reads USERNAME from the first matching row, or null when the domain is unknown.
			if(iterator.hasNext()) {
				Row row = (Row)iterator.next();
				dcName = (String)row.get("USERNAME");/*NO I18N*/
			}
		}
		return dcName;
	}
	
	public static ArrayList getUsersFromGroup(String userGroupName) throws Exception {
		ArrayList toRet = new ArrayList();
		// A null name gives an empty list. Members whose user name resolves to null are skipped.
		if(userGroupName == null) {return new ArrayList();}
		SelectQuery query = new SelectQueryImpl(new Table("Ptrx_UserGroup"));/*NO I18N*/
		Column col = new Column("Ptrx_UserGroup","USERGROUPID");/*NO I18N*/
		query.addSelectColumn(col);
		col = new Column("Ptrx_UserGroup","GROUPNAME");/*NO I18N*/
		query.addSelectColumn(col);
		Join join = new Join("Ptrx_UserGroup", "Ptrx_UserGroupMembers", new String[]{"USERGROUPID"}, new String[]{"USERGROUPID"}, 2);/*NO I18N*/
		query.addJoin(join);
		col = new Column("Ptrx_UserGroupMembers","USERGROUPID");/*NO I18N*/
		query.addSelectColumn(col);
		col = new Column("Ptrx_UserGroupMembers","USERID");/*NO I18N*/
		query.addSelectColumn(col);
		Criteria crit = new Criteria(new Column("Ptrx_UserGroup", "GROUPNAME"), userGroupName, 0);/*NO I18N*/
		query.setCriteria(crit);
		DataObject data = PersistenceHandler.persistence.get(query);
		if(data.containsTable("Ptrx_UserGroupMembers")) {
			Iterator itr = data.getRows("Ptrx_UserGroupMembers");/*NO I18N*/
			while(itr.hasNext()) {
				Row row = (Row)itr.next();
				Long userId = (Long)row.get("USERID");/*NO I18N*/
				String userName = PMPUtils.getUserName(userId);
				if(userName != null) {
					toRet.add(userName);
				}
			}
		}
		return toRet;
	}
	
	private static boolean isInOUList(ArrayList<String> oUsList,String nodeName) throws Exception {
		boolean isInOUsList = false;
		if ((oUsList != null) && (nodeName != null)) {
			Iterator iterator = oUsList.iterator();
			while (iterator.hasNext()) {
				String name = (String)iterator.next();
				// The match is by substring, not equality, so "OU=Sales" also matches
				// "OU=SalesEast". A null list or node, or an empty list, gives false.
				if(nodeName.indexOf(name) != -1){
					isInOUsList = true;
					break;
				}
			}
		}
		return isInOUsList;
	}
	
	private static void addObjectGUID(String user,Properties props)  throws Exception{	
		// An unknown user resolves to a null id, which the overload below ignores.
		Long userId = PersistenceHandler.getUserId(user);
		addObjectGUID(userId, props);
	}
	
	public static void addObjectGUID(Long userId,Properties props)  throws Exception{	
		if(userId != null) {
			String objectGUID = props.getProperty("objectGUID");/*NO I18N*/
			Criteria crit = new Criteria(new Column("AaaUserProperty","PROP_NAME"), "OBJECTGUID", 0);/*NO I18N*/
			Criteria crit1 = new Criteria(new Column("AaaUserProperty","USER_ID"), userId, 0);/*NO I18N*/
			crit = crit.and(crit1);
			DataObject dObj = PersistenceHandler.getObjects("AaaUserProperty", crit);
			// The GUID is stored only when the user has none yet, and an existing value is never
			// overwritten. A null userId does nothing.
			if(!dObj.containsTable("AaaUserProperty")) {
				Row row = new Row("AaaUserProperty");/*NO I18N*/
				row.set("USER_ID", userId);/*NO I18N*/
				row.set("PROP_NAME", "OBJECTGUID");/*NO I18N*/
				row.set("PROP_VALUE", objectGUID);/*NO I18N*/
				dObj.addRow(row);
				PersistenceHandler.update(dObj);
			}
		}
	}
	
	private static void addUserPrincipalName(String user, String propKey,Properties props)  throws Exception{
		Long userid = MSPUtil.getUserId(user, Long.valueOf(MSPUtil.getOrgIdFromThreadLocal()));
		if(userid != null && props != null) {
			String adsPath = props.getProperty("ADsPath");/*NO I18N*/
			if(adsPath != null) {
				adsPath = adsPath.substring(adsPath.indexOf("CN="));/*NO I18N*/
			}
			
			String upn = props.getProperty("userPrincipalName");/*NO I18N*/
		    
		    if(upn == null){
		        upn = props.getProperty("sn");/*NO I18N*/
		    }
		    
		    boolean isNewKey = false;
		    boolean propKeyUpdate = false;
		    // The value is read with the caller's key before the key is upper-cased, so props
		    // lookups use the original case while stored PROP_NAMEs are upper case.
		    String propValue = props.getProperty(propKey);
		    if( (propKey != null) && (!"".equals(propKey.trim())) && !(("userPrincipalName").equals(propKey)) ){
		        isNewKey = true;
		        propKey = propKey.toUpperCase();	
		    }
			// Nothing is written unless both a path and a name (UPN, else surname) are present.
			if(adsPath != null && upn != null) {
				DataObject dObj = PersistenceHandler.getObjects("AaaUserProperty","USER_ID", userid);
				if(!dObj.containsTable("AaaUserProperty")) {
					Row row = new Row("AaaUserProperty");/*NO I18N*/
					row.set("USER_ID", userid);/*NO I18N*/
					row.set("PROP_NAME", "ADSPATH");/*NO I18N*/
					row.set("PROP_VALUE", adsPath);/*NO I18N*/
					dObj.addRow(row);
					row = new Row("AaaUserProperty");/*NO I18N*/
					row.set("USER_ID", userid);/*NO I18N*/
					row.set("PROP_NAME", "USERPRINCIPALNAME");/*NO I18N*/
					row.set("PROP_VALUE", upn);/*NO I18N*/
					dObj.addRow(row);
                    
                    if(isNewKey && (propValue != null) ){
                        row = new Row("AaaUserProperty");
                        row.set("USER_ID", userid);
                        row.set("PROP_NAME", propKey);
                        row.set("PROP_VALUE", propValue);    
                        dObj.addRow(row);
                    } 
				} else {
					// Every property row of the user is marked updated, including unrelated ones.
					// Only ADSPATH, USERPRINCIPALNAME and the extra key get new values, and any of
					// them missing is appended afterwards.
					Iterator itr = dObj.getRows("AaaUserProperty");/*NO I18N*/
					boolean isADSPathUpdated = false;
					boolean isUPNUpdated = false;
					String prop_Name = "";
					while(itr.hasNext()) {
						Row row = (Row)itr.next();
						prop_Name = (String)row.get("PROP_NAME");/*NO I18N*/
						if("ADSPATH".equals(prop_Name)) {/*NO I18N*/
							row.set("PROP_VALUE", adsPath);/*NO I18N*/
							isADSPathUpdated = true;
						} else if("USERPRINCIPALNAME".equals(prop_Name)) {/*NO I18N*/
							row.set("PROP_VALUE", upn);/*NO I18N*/
							isUPNUpdated = true;
						} else if(propKey != null && (propKey.equals(prop_Name)) ) {
							row.set("PROP_VALUE", propValue);
                            propKeyUpdate = true;
						}
						dObj.updateRow(row);
					}
                    if(isNewKey && !propKeyUpdate){
                        Row row = new Row("AaaUserProperty");
                        row.set("USER_ID", userid);
                        row.set("PROP_NAME", propKey.toUpperCase());
                        row.set("PROP_VALUE", propValue);
                        dObj.addRow(row);
                    }    
					if(!isADSPathUpdated) {
						Row row = new Row("AaaUserProperty");/*NO I18N*/
						row.set("USER_ID", userid);/*NO I18N*/
						row.set("PROP_NAME", "ADSPATH");/*NO I18N*/
						row.set("PROP_VALUE", adsPath);/*NO I18N*/
						dObj.addRow(row);
					}
					if(!isUPNUpdated) {
						Row row = new Row("AaaUserProperty");/*NO I18N*/
						row.set("USER_ID", userid);/*NO I18N*/
						row.set("PROP_NAME", "USERPRINCIPALNAME");/*NO I18N*/
						row.set("PROP_VALUE", upn);/*NO I18N*/
						dObj.addRow(row);
					}
				}
				PersistenceHandler.update(dObj);
			}
		}
	}
	
	private static String getBaseDN(String adsPath) throws Exception{
		String baseDN = "";
		if(adsPath == null) return baseDN;
		adsPath = adsPath.toUpperCase();
		try {
			// Upper-cases first, so "cn=a,dc=corp,dc=local" gives "DC=CORP,DC=LOCAL". A path
			// without "DC=" throws inside the try and returns "". A null path also returns "".
			baseDN = adsPath.substring(adsPath.indexOf("DC="));
		} catch(Exception ex) {ex.printStackTrace();}
		return baseDN;
	}
	
	public static void updateUserDetails(String userName,String emailAddress,String firstName,String lastName,String department,String location,String mobile_countrycode,String mobile) throws Exception {
		// Delegates with no AD properties.
		updateUserDetails(userName,emailAddress,firstName,lastName,department,location,mobile_countrycode,mobile, (Properties)null);
	}

	public static void updateUserDetails(String userName, String emailAddress, String firstName, String lastName, String department, String location,String mobile_countrycode,String mobile_number,Properties adInfo) throws Exception {
        // The user is looked up in the organisation held by the current thread. An unknown name
        // makes the whole method do nothing.
        Long userID = MSPUtil.getUserId(userName, Long.valueOf(MSPUtil.getOrgIdFromThreadLocal()));
        if (userID != null) {
            try {
                List tables = new ArrayList();
                tables.add("AaaAccount");
                tables.add("AaaLogin");
                tables.add("AaaUser");
                tables.add("AaaUserContactInfo");
                tables.add("AaaContactInfo");
                tables.add("Ptrx_UserDetails");
                tables.add("Ptrx_UsersTwoFactorAuth");
                tables.add("Ptrx_AaaContactInfo");
				tables.add("AaaUserTwoFactorDetails");

                // One query on AaaLogin.USER_ID loads this user's rows from every listed table
                // into one DataObject, so a single update below writes them all.
                Column col = new Column("AaaLogin", "USER_ID");
                Criteria criteria = new Criteria(col, userID, QueryConstants.EQUAL);
                DataObject dobj = PersistenceHandler.persistence.get(tables, criteria);

                if (dobj.containsTable("AaaContactInfo")) {
                    Row row = dobj.getFirstRow("AaaContactInfo");
                    // The address must match this pattern before anything in AaaContactInfo
                    // changes, so MOBILE here is written only along with a valid, non-null email;
                    // otherwise the row is left as it is.
                    if (emailAddress != null && ClientUtil.validateInput("(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$", emailAddress)) {
                        row.set("EMAILID", emailAddress);
						row.set("MOBILE", mobile_number);
                        dobj.updateRow(row);
                    }
                }

                if (dobj.containsTable("AaaUser")) {
                    Row row = dobj.getFirstRow("AaaUser");
                    if (firstName != null) {
                        row.set("MIDDLE_NAME", firstName);
                    }
                    if (lastName != null) {
                        row.set("LAST_NAME", lastName);
                    }
                    dobj.updateRow(row);
                }
                if (dobj.containsTable("Ptrx_UserDetails")) {
                    Row row = dobj.getFirstRow("Ptrx_UserDetails");
                    if (department != null) {
                        row.set("DEPT", department);
                    }
                    if (location != null) {
                        row.set("LOCATION", location);
                    }
                    dobj.updateRow(row);
                }

				if(dobj.containsTable("Ptrx_AaaContactInfo")){
					Row twofactav = dobj.getFirstRow("Ptrx_AaaContactInfo");
                        // Unlike the other tables, these two fields are always set, so a null
                        // argument clears the stored value.
                        twofactav.set("MOBILE_COUNTRYCODE", mobile_countrycode);
                        twofactav.set("MOBILE", mobile_number);
                        dobj.updateRow(twofactav);
				}	

				// The row edits above only change the in-memory DataObject and reach the database
				// here. The mapping and additional fields are applied only after this call
				// succeeds.
				PersistenceHandler.update(dobj);
                PMPUserUtil.addUpdateImportedUserMapping(userID, 1L);
                // With no directory properties, the additional fields are left untouched.
                if (adInfo != null) {
                    UserAdditionalFieldService.applyForUser(userID, ActiveDirectoryFieldSource.getInstance(), adInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	private static String getPropKey() throws Exception{
		String propKey = "";
		ArrayList certAttrList = SmartCardUtils.getCertUserMapping();
		if (certAttrList != null && !certAttrList.isEmpty()){
			propKey = (String)certAttrList.get(2);
		}	
		return propKey;
	}

	private static boolean isSyncDetailsPresent(Long domainID, String  adsPath, Long groupID,String table)throws Exception{

		boolean isRowExists = false;
		DataObject syncObj = null;
		// Only the group sync table is supported; any other table name yields false without a
		// query.
		if(table.equals("Ptrx_ActiveDirectoryGroupSyncDetails")){
			// A row counts only if domain, path and group all match.
			Criteria cr = new Criteria(new Column(table, "DOMAIN_ID"),domainID,2);
			cr = cr.and(new Column(table, "ADSPATH"),adsPath,2);
			cr = cr.and(new Column(table, "GROUP_ID"),groupID,2);
			syncObj = PersistenceHandler.getObjects(table,cr);
			if(syncObj.containsTable(table))
				isRowExists = true;
		}	
		else{
			return false;
		}
		return isRowExists;
	}
	
	public static boolean isWhiteOrBlackListed(String value,String LoginUserName,String IpAddress) throws Exception
	{
		boolean isWhiteListed = false;
		boolean isBlackListed = false;
		// A null value is neither listed nor audited.
		if(value != null)
		{
			isWhiteListed = ClientUtil.isWhiteListed(value);
			isBlackListed = ClientUtil.isBlackListed(value);
		}
		// A match on either list writes an audit entry before returning true.
		if(isWhiteListed || isBlackListed)
		{
			PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable") , LoginUserName, IpAddress, AuditConstants.harmfulContentEntered,I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in")+value); //NO I18N
		}
		return isWhiteListed || isBlackListed;
	}

    public static Long[] getResourceAccountId(String domainName) throws Exception{

        // Slot 0 holds the resource ID and slot 1 the account ID. Both stay null when the domain
        // or its Ptrx row is absent; the array itself is never null.
        Long resourceAccountId[] = new Long[2];
        DataObject dObj = PersistenceHandler.getObjects("ActiveDirectoryInfo", "DEFAULTDOMAIN", domainName); //No I18N

        if (dObj.containsTable("ActiveDirectoryInfo")) {
            Long domainId = (Long) dObj.getFirstValue("ActiveDirectoryInfo", "AD_ID");//No I18N
            DataObject adObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo","AD_ID",domainId); //No I18N
            if (adObj.containsTable("Ptrx_ActiveDirectoryInfo")){
                Row r = adObj.getFirstRow("Ptrx_ActiveDirectoryInfo");//No I18N
                long resourceId = (long) r.get("RESOURCEID");//No I18N
                long accountId = (long) r.get("ACCOUNTID");//No I18N
                resourceAccountId[0] = Long.valueOf(resourceId);
                resourceAccountId[1] =Long.valueOf(accountId);
            }
        }
        return resourceAccountId;
    }
	/**
	 * The result may contain no AaaUserProperty rows when no GUID is stored.
	 */
	public static DataObject getObjectGUIDForUser(Long userId) throws Exception {
		Criteria crit = new Criteria(new Column("AaaUserProperty", "USER_ID"), userId, QueryConstants.EQUAL); //NO I18n
		Criteria criteria = new Criteria(new Column("AaaUserProperty", "PROP_NAME"), "OBJECTGUID",2); //NO I18n
		criteria = crit.and(criteria);

		DataObject dObj = PersistenceHandler.getObjects("AaaUserProperty", criteria); //NO I18n
		return dObj;
	}

	public static boolean checkObjectGUID(String pUserName, String serverName, String domain, String loginName, String userName, String userPass, boolean isSSL) throws Exception{
		Long userId = PersistenceHandler.getUserId(pUserName);
		return checkObjectGUID(userId, serverName, domain, loginName, userName, userPass, isSSL);
	}
	public static boolean checkObjectGUID(Long userId, String serverName, String domain, String loginName, String userName, String userPass, boolean isSSL) throws Exception{
		boolean isSameObjectGUID = false;
		ArrayList aList = new ArrayList();
		aList.add("objectGUID");
		WorkStationDiscoverUtil util = WorkStationDiscoverUtil.getInstance();
		Properties props = util.getDomainUserInfo(domain, serverName, loginName, userName, userPass, aList, isSSL);
		isSameObjectGUID = checkObjectGUIDWithDB(userId, props);
		return isSameObjectGUID;
	}

	/**
	 * Returns false when either argument is null. With no stored GUID for a positive user ID, the
	 * check passes and addObjectGUID is given the directory properties, so the first GUID seen is
	 * the one later logins are compared against.
	 */
	public static boolean checkObjectGUIDWithDB(Long userId, Properties props) throws Exception{
		boolean isSameObjectGUID = false;
		if(props == null || userId == null){
			return isSameObjectGUID;
		}
		String uGUID = props.getProperty("objectGUID");
		DataObject dObj = getObjectGUIDForUser(userId);
		if(dObj.containsTable("AaaUserProperty")){
			String objectGUID = (String) dObj.getFirstValue("AaaUserProperty", "PROP_VALUE");  //NO I18N
			// A missing GUID on either side counts as a mismatch.
			if(uGUID != null && objectGUID != null && uGUID.equals(objectGUID))
				isSameObjectGUID = true;
		}
		else if(userId > 0){
			isSameObjectGUID = true;
			addObjectGUID(userId, props);
		}
		return isSameObjectGUID;
	}
    public static String getDomainName(Long domainId){
        String toRet = null;
        try{
            Criteria crit = new Criteria(new Column("ActiveDirectoryInfo", "AD_ID"), domainId, QueryConstants.EQUAL);//No I18N
            DataObject dObj = PersistenceHandler.getObjects("ActiveDirectoryInfo", crit);
            if(dObj.containsTable("ActiveDirectoryInfo")){
                Row row = dObj.getFirstRow("ActiveDirectoryInfo");//No I18N
                toRet = (String) row.get("DEFAULTDOMAIN");//No I18N
            }
        }
        catch(Exception ex){
           log.log(Level.INFO, "Exception occured while fetching DomainName: {0}", new Object[]{ex.getMessage()});//No I18N
           ex.printStackTrace();
        }
        return toRet;
   }

   /**
    * Tests the account-disabled bit of the Active Directory userAccountControl flags. For example,
    * 514 (512 | 2) is disabled and 512 is not. A null argument throws on unboxing.
    */
   public static boolean isResourceDisabled(Long userAccountControl){
        if((userAccountControl & 0x0002) != 0)
            return true;
        else
            return false;
   }

   public static void updateIsResDisabled(String resource, Properties props){
       try{
           long resourceId = PersistenceHandler.getResourceId(resource, null);
           Criteria crit = new Criteria(new Column("Ptrx_Resource", "RESOURCEID"), resourceId, QueryConstants.EQUAL);//No I18N
           DataObject dObj = PersistenceHandler.getObjects("Ptrx_Resource", crit);
           if(dObj.containsTable("Ptrx_Resource")){
               Row row = dObj.getFirstRow("Ptrx_Resource");//No I18N
               boolean prevStatus = (boolean)row.get("ISDISABLED");//No I18N
               boolean newStatus = false;
               String userAccountControl = props.getProperty("userAccountControl");//No I18N
               // A missing or invalid userAccountControl leaves newStatus false, so such a
               // resource is marked enabled.
               if(MSPUtil.isValid(userAccountControl))
                   newStatus = isResourceDisabled(Long.parseLong(userAccountControl));  
               // The row is written only when the status actually changes.
               if(prevStatus!=newStatus){
                row.set("ISDISABLED", newStatus);
                dObj.updateRow(row);  
                PersistenceHandler.persistence.update(dObj);
               }
           }
       }
       catch(Exception ex){
           log.log(Level.INFO, "Exception occured while updating the disabled status of resource: {0}", new Object[]{ex.getMessage()});//No I18N
           ex.printStackTrace();
       }
   }	

   public static boolean isImportDisabled(Long domainID) throws Exception{

		boolean importDisabled = false;
		DataObject dataObj = null;
		ArrayList objectList = new ArrayList();
		dataObj  = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo","AD_ID",domainID);

		if(dataObj.containsTable("Ptrx_ActiveDirectoryInfo")){
			// Defaults to false when the domain has no Ptrx row.
			importDisabled = (Boolean) dataObj.getFirstValue("Ptrx_ActiveDirectoryInfo","IMPORTDISABLED");
		}
		
		return importDisabled;
	}

   /**
    * Returns the text "false" only when the domain's import is disabled, and "true" in every other
    * case, including a null or unknown domain.
    */
   public static String getIgnoreDisabled(String domainName) throws Exception{
       String toRet = "true";
       if(domainName != null){
            DataObject dataObj = PersistenceHandler.getObjects("ActiveDirectoryInfo", "DEFAULTDOMAIN", domainName);//No I18N
		    if(dataObj.containsTable("ActiveDirectoryInfo")){
                Long ad_id = (Long)dataObj.getFirstValue("ActiveDirectoryInfo", "AD_ID");//No I18N
                DataObject pDO = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo", "AD_ID", ad_id);
                if(pDO.containsTable("Ptrx_ActiveDirectoryInfo")){
                    boolean auth = (boolean)pDO.getFirstValue("Ptrx_ActiveDirectoryInfo", "IMPORTDISABLED");//No I18N
                    if(auth)
                        toRet = "false";
                }
            }
       }
       return toRet;
   }

   public static JSONArray getDomainId()throws Exception{

	   JSONArray arr = new JSONArray();
	   // Every domain is listed. The result is an empty array when there are none.
	   DataObject dob  =  PersistenceHandler.getObjects("ActiveDirectoryInfo",null);
	   int i=0;
	   if(dob.containsTable("ActiveDirectoryInfo")){
		   Iterator ir = dob.getRows("ActiveDirectoryInfo");
		   while(ir.hasNext()){
			   Row row = (Row) ir.next();
			   JSONObject obj = new JSONObject();
			   obj.put("domainId",row.get("AD_ID"));
               String domainName = (String)row.get("DEFAULTDOMAIN");//No I18N
			   obj.put("domainName",PasstrixliteUtil.encodeHTML(domainName));
               // The existence check gets the raw name, while only the JSON value is HTML-encoded.
               obj.put("isUserExistInDomain",PersistenceHandler.isUserExistInDomain(domainName));//No I18N
			   arr.put(i,obj);
			   i++;
		   }
	   }
	   return arr;
   }
   
   public static JSONObject getDomainDetails(Long domainId)throws Exception{
	   JSONObject obj = new JSONObject();
	   boolean isssl = false;
	   Criteria cr = new Criteria(new Column("ActiveDirectoryInfo","AD_ID"),domainId, QueryConstants.EQUAL);
	   DataObject dob = PersistenceHandler.getObjects("ActiveDirectoryInfo", cr);
	   if(dob.containsTable("ActiveDirectoryInfo")){
		   obj.put("domainId",dob.getFirstValue("ActiveDirectoryInfo","AD_ID"));
		   obj.put("domainName",PasstrixliteUtil.encodeHTML((String) dob.getFirstValue("ActiveDirectoryInfo","DEFAULTDOMAIN")));
		   obj.put("serverName",PasstrixliteUtil.encodeHTML((String) dob.getFirstValue("ActiveDirectoryInfo","SERVERNAME")));
		   obj.put("secondaryServerName",PasstrixliteUtil.encodeHTML((String) dob.getFirstValue("ActiveDirectoryInfo","SECONDARYSERVERNAME")));
		   obj.put("isssl",dob.getFirstValue("ActiveDirectoryInfo","ISSSL"));
		   obj.put("userName",PasstrixliteUtil.encodeHTML((String) dob.getFirstValue("ActiveDirectoryInfo","USERNAME")));
	   }
	   // Values from Ptrx_ActiveDirectoryInfo overwrite isssl and secondaryServerName set above
	   // when that row exists.
	   cr = new Criteria(new Column("Ptrx_ActiveDirectoryInfo","AD_ID"),domainId, QueryConstants.EQUAL);
	   dob = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo",cr);
	   if(dob.containsTable("Ptrx_ActiveDirectoryInfo")){
		   obj.put("resourceId",(Long)dob.getFirstValue("Ptrx_ActiveDirectoryInfo","RESOURCEID"));
		   obj.put("accountId",(Long) dob.getFirstValue("Ptrx_ActiveDirectoryInfo","ACCOUNTID"));
		   String authentication =  (String) dob.getFirstValue("Ptrx_ActiveDirectoryInfo","AUTHENTICATION");
		   // Only the exact text "SSL" turns SSL on; null or any other value gives false.
		   if("SSL".equals(authentication)){
			   isssl = true;
		   }
		   else{
			   isssl = false;
		   }
		   obj.put("isssl",isssl);
		   obj.put("secondaryServerName",PasstrixliteUtil.encodeHTML((String) dob.getFirstValue("Ptrx_ActiveDirectoryInfo","SERVERNAME")));
	   }
	   return obj;
   }

   /**
    * True means the value is null.
    */
   public static Predicate<Object> validateADDataForJSON = (adValue) ->
           (adValue ==null ) ;
    
/**
 * Saves edited domain settings and, if the domain name changed, rewrites stored paths, group names
 * and schedule display names that embed it. Returns 1 when the name changed, otherwise 0. Expects
 * the ActiveDirectoryInfo row for domainId to exist, since oldDomainName is read only from it and
 * is dereferenced later.
 */
public static Long updateDomainDetails(Long domainId,String domainName,String serverName,String secondaryServerName,boolean isssl,String userName,String passWord,Long resId,Long accId,String ipAddress,String loginUser)throws Exception
	{
        Criteria crit=null;
		DataObject db = null;
		String oldDomainName=null;
		
		Long response = new Long(0);
		crit=new Criteria(new Column("ActiveDirectoryInfo","AD_ID"),domainId,2);
		db = PersistenceHandler.getObjects("ActiveDirectoryInfo",crit);
		if(db.containsTable("ActiveDirectoryInfo"))
		{
			Row row = db.getFirstRow("ActiveDirectoryInfo");
			oldDomainName=(String)row.get("DEFAULTDOMAIN");
			// Both blank means the stored credentials are kept. If either one is given, USERNAME
			// is overwritten, even with an empty string.
			if("".equals(userName) && "".equals(passWord))
			{
				if(!(oldDomainName.equals(domainName)))
				{
					row.set("DEFAULTDOMAIN",domainName);
					response = new Long(1);
				}
				row.set("SERVERNAME",serverName);
				row.set("SECONDARYSERVERNAME",secondaryServerName);
				row.set("ISSSL",new Boolean(isssl));
				db.updateRow(row);
			}
			else
			{
				if(!(oldDomainName.equals(domainName)))
				{
					row.set("DEFAULTDOMAIN",domainName);
					response = new Long(1);
				}
				row.set("SERVERNAME",serverName);
				row.set("SECONDARYSERVERNAME",secondaryServerName);
				row.set("ISSSL",new Boolean(isssl));
				row.set("USERNAME",userName);
				// An empty password leaves the stored one untouched, so the username can change
				// alone.
				if(!"".equals(passWord))
				{
				// The password is encrypted twice: first by AuthUtil, then by the PMP encryptor.
				// Reading it back must undo both layers in reverse order.
				row.set("PASSWORD",PMPAPI.getInstance().getPMPED().encryptPassword(AuthUtil.encryptString(passWord)));	
				}
				db.updateRow(row);
			}
		}
		// Runs even when no row matched; the DataObject then carries no changes.
		PersistenceHandler.persistence.update(db);
		
		crit=new Criteria(new Column("Ptrx_ActiveDirectoryInfo","AD_ID"),domainId,0);
		db = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo",crit);
		if(db.containsTable("Ptrx_ActiveDirectoryInfo"))
		{
			Row row = db.getFirstRow("Ptrx_ActiveDirectoryInfo");
			row.set("RESOURCEID",resId);
			row.set("ACCOUNTID",accId);
			// This table's SERVERNAME takes the secondary server, not the primary one.
			row.set("SERVERNAME",secondaryServerName);
			if (isssl)
			    row.set("AUTHENTICATION","SSL");
            else
                row.set("AUTHENTICATION","SIMPLE");
			db.updateRow(row);
		}
		PersistenceHandler.persistence.update(db);
		
		
		// All four blocks below run only on a rename. Each sync-detail row gets its path, its
		// schedule name and its linked group renamed together.
		if(!(oldDomainName.equals(domainName)))
		{
			//For Users Sync Display Name update
			{
				Criteria userGroupCriteria=new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails","DOMAIN_ID"),domainId,0);
				userGroupCriteria = userGroupCriteria.and(new Criteria ( new Column ("Ptrx_ActiveDirectoryGroupSyncDetails","IMPORTTYPE"),new Long(0),0 )); //Import Users
				DataObject dob =PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails",userGroupCriteria);

				if(dob.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails"))
				{
					Iterator iterator=dob.getRows("Ptrx_ActiveDirectoryGroupSyncDetails");
					while(iterator.hasNext())
					{
						Row row=(Row)iterator.next();
						Long groupId=((Long)row.get("GROUP_ID")).longValue();
						Long scheduleId=((Long)row.get("SCHEDULE_ID")).longValue();
						String adsPath=(String)row.get("ADSPATH");
						// The new path is the new domain, a backslash, then whatever
						// removeDomainName returns for the old path.
						String newAdsPath=removeDomainName(adsPath);

						newAdsPath=domainName + "\\" + newAdsPath;
						row.set("ADSPATH",newAdsPath);
						dob.updateRow(row);

						Long instanceId=scheduleId;						
                        String msg = newAdsPath.concat(" - ").concat(domainName).concat(" ").concat(I18NUtil.getMsg("jsp.ad.group.user.sync"));
						// The display name reads "<newPath> - <domain> <localized suffix>".
						ViewScheduleDetails.updateScheduleDisplayName(instanceId,msg,205,false,domainName,true);

						userGroupCriteria = new Criteria(new Column("Ptrx_UserGroup","USERGROUPID"),groupId,0);
						DataObject userGroupDob=PersistenceHandler.getObjects("Ptrx_UserGroup",userGroupCriteria);
						if(userGroupDob.containsTable("Ptrx_UserGroup"))
						{
							Row userGroupRow=userGroupDob.getFirstRow("Ptrx_UserGroup");
							String displayName=(String)userGroupRow.get("GROUPNAME");
							// Only the part before the first backslash is replaced: "OLD\Admins"
							// with domain NEW becomes "NEW\Admins". A name with no backslash is
							// written back unchanged.
							int index=displayName.indexOf("\\");
							if(index!=-1)
							{
								newAdsPath=displayName.substring((displayName.indexOf("\\")+1),(displayName.length()));
								newAdsPath=domainName + "\\" + newAdsPath;
							}
							else
							{
								newAdsPath=displayName;
							}

							userGroupRow.set("GROUPNAME",newAdsPath);
							userGroupDob.updateRow(userGroupRow);
							// Each group is saved as soon as it is renamed. The sync-detail rows
							// are saved once, after the loop.
							PersistenceHandler.update(userGroupDob);
						}
					}
					PersistenceHandler.update(dob);
				}
			}
			
			//For Users OU Sync Display Name update
			{
				Criteria userOuCriteria=new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails","DOMAIN_ID"),domainId,0);
				userOuCriteria = userOuCriteria.and(new Criteria( new Column("Ptrx_ActiveDirectoryOUSyncDetails","IMPORTTYPE"),new Long(0),0)); //Import Users

				DataObject dob =PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails",userOuCriteria);

				if(dob.containsTable("Ptrx_ActiveDirectoryOUSyncDetails"))
				{
					Iterator irt=dob.getRows("Ptrx_ActiveDirectoryOUSyncDetails");
					while(irt.hasNext())
					{
						Row row=(Row)irt.next();
						Long groupId=((Long)row.get("GROUP_ID")).longValue();
						Long scheduleId=((Long)row.get("SCHEDULE_ID")).longValue();
						String adsPath=(String)row.get("ADSPATH");

						int index=adsPath.indexOf("@");
						String newAdsPath="";
						if(index!=-1)
						{
							newAdsPath=adsPath.substring(0,index);
						}
						newAdsPath=newAdsPath + "@" + domainName;

						row.set("ADSPATH",newAdsPath);
						dob.updateRow(row);

						Long instanceId=scheduleId;
						String msg = newAdsPath.concat(" - ").concat(domainName).concat(" ").concat(I18NUtil.getMsg("jsp.ad.ou.user.sync"));
						ViewScheduleDetails.updateScheduleDisplayName(instanceId,msg,205,false,domainName,true);

						userOuCriteria=new Criteria(new Column("Ptrx_UserGroup","USERGROUPID"),groupId,0);
						DataObject userGroupDob=PersistenceHandler.getObjects("Ptrx_UserGroup",userOuCriteria);
						if(userGroupDob.containsTable("Ptrx_UserGroup"))
						{
							Row userGroupRow=userGroupDob.getFirstRow("Ptrx_UserGroup");
							String displayName=(String)userGroupRow.get("GROUPNAME");
							// Group names follow the same "@" rule, except a name without "@" is
							// left unchanged.
							index=displayName.indexOf("@");
							if(index!=-1)
							{
								newAdsPath=displayName.substring(0,index);
								newAdsPath=newAdsPath + "@" + domainName;
							}
							else
							{
								newAdsPath=displayName;
							}

							userGroupRow.set("GROUPNAME",newAdsPath);
							userGroupDob.updateRow(userGroupRow);
							PersistenceHandler.update(userGroupDob);
						}
					}
					PersistenceHandler.update(dob);
				}
			}
						
			//For Resources Sync Display Name update
			{
				// Same backslash rewrite as the user group block, applied to resource groups
				// (IMPORTTYPE 1).
				Criteria resourceGroupCriteria=new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails","DOMAIN_ID"),domainId,0);
				resourceGroupCriteria = resourceGroupCriteria.and(new Criteria( new Column("Ptrx_ActiveDirectoryGroupSyncDetails","IMPORTTYPE"),new Long(1),0));  //Import Resources
				DataObject dob =PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails",resourceGroupCriteria);
				if(dob.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails"))
				{
					Iterator irt=dob.getRows("Ptrx_ActiveDirectoryGroupSyncDetails");
					while(irt.hasNext())
					{
					 Row row=(Row)irt.next();
					 Long groupId=((Long)row.get("GROUP_ID")).longValue();
					 Long scheduleId=((Long)row.get("SCHEDULE_ID")).longValue();
					 String adsPath=(String)row.get("ADSPATH");
					 String newAdsPath=removeDomainName(adsPath);

					 newAdsPath=domainName + "\\" + newAdsPath;
					 row.set("ADSPATH",newAdsPath);
					 dob.updateRow(row);

					 Long instanceId=scheduleId;					 
			         String msg = newAdsPath.concat(" - ").concat(domainName).concat(" ").concat(I18NUtil.getMsg("jsp.ad.group.resource.sync"));
					 ViewScheduleDetails.updateScheduleDisplayName(instanceId,msg,205,false,domainName,true);

					 resourceGroupCriteria = new Criteria(new Column("Ptrx_ResourceGroup","GROUPID"),groupId,0);
					 DataObject resGroupDob=PersistenceHandler.getObjects("Ptrx_ResourceGroup",resourceGroupCriteria);
					 if(resGroupDob.containsTable("Ptrx_ResourceGroup"))
					 {
						 Row resGroupRow=resGroupDob.getFirstRow("Ptrx_ResourceGroup");
						 String displayName=(String)resGroupRow.get("GROUPNAME");
						 int index=displayName.indexOf("\\");
						 if(index!=-1)
						 {
							 newAdsPath=displayName.substring((displayName.indexOf("\\")+1),(displayName.length()));
							 newAdsPath=domainName + "\\" + newAdsPath;
						 }
						 else
						 {
							 newAdsPath=displayName;
						 }

						 resGroupRow.set("GROUPNAME",newAdsPath);
						 resGroupDob.updateRow(resGroupRow);
						 PersistenceHandler.update(resGroupDob);
					 }
					}
					PersistenceHandler.update(dob);
				}
				
			}
			//For Resources OU Sync Display Name update
			{
				// Same "@" rewrite as the user OU block, applied to resource groups.
				Criteria resourceOUCriteria=new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails","DOMAIN_ID"),domainId,0);
				resourceOUCriteria = resourceOUCriteria.and(new Criteria( new Column("Ptrx_ActiveDirectoryOUSyncDetails","IMPORTTYPE"),new Long(1),0));  //Import Resources

				DataObject dob =PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails",resourceOUCriteria);

				if(dob.containsTable("Ptrx_ActiveDirectoryOUSyncDetails"))
				{
					Iterator irt=dob.getRows("Ptrx_ActiveDirectoryOUSyncDetails");
					while(irt.hasNext())
					{
						Row row=(Row)irt.next();
						Long groupId=((Long)row.get("GROUP_ID")).longValue();
						Long scheduleId=((Long)row.get("SCHEDULE_ID")).longValue();
						String adsPath=(String)row.get("ADSPATH");

						int index=adsPath.indexOf("@");
						String newAdsPath="";
						if(index!=-1)
						{
							newAdsPath=adsPath.substring(0,index);
						}
						newAdsPath=newAdsPath + "@" + domainName;

						row.set("ADSPATH",newAdsPath);
						dob.updateRow(row);

						Long instanceId=scheduleId;						
						String msg = newAdsPath.concat(" - ").concat(domainName).concat(" ").concat(I18NUtil.getMsg("jsp.ad.ou.resource.sync"));
						ViewScheduleDetails.updateScheduleDisplayName(instanceId,msg,205,false,domainName,true);

						resourceOUCriteria = new Criteria(new Column("Ptrx_ResourceGroup","GROUPID"),groupId,0);
						DataObject resGroupDob=PersistenceHandler.getObjects("Ptrx_ResourceGroup",resourceOUCriteria);
						if(resGroupDob.containsTable("Ptrx_ResourceGroup"))
						{
							Row resGroupRow=resGroupDob.getFirstRow("Ptrx_ResourceGroup");
							String displayName=(String)resGroupRow.get("GROUPNAME");
							index=displayName.indexOf("@");
							if(index!=-1)
							{
								newAdsPath=displayName.substring(0,index);
								newAdsPath=newAdsPath + "@" + domainName;
							}
							else
							{
								newAdsPath=displayName;
							}

							resGroupRow.set("GROUPNAME",newAdsPath);
							resGroupDob.updateRow(resGroupRow);
							PersistenceHandler.update(resGroupDob);
						}
					}
					PersistenceHandler.update(dob);
				}
			}
		}
		// The audit entry is written on every call, even when nothing changed, and records the
		// domain name from before the edit.
		PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.ActiveDicretoryUtils.Domain_Info_Modified",new String[]{oldDomainName}), I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress,AuditConstants.domianDetailsModified);
		return response;
	}

/**
 * Returns the sync row's schedule, owner and group together with the rule, language and role
 * lists. isFromOU picks the OU table instead of the group table. importType 0 means a user group
 * and 1 means a resource group. If no row matches domainId, adsPath and importType, the empty
 * object from the start is returned.
 */
public static JSONObject getScheduleDetails(long domainId , String adsPath,boolean isFromOU,long importType,String viewName) throws Exception {
	   JSONObject obj=new JSONObject();
	   Long idLang = null;
	   JSONArray languages = new JSONArray();
	   JSONArray adminRoles = new JSONArray();
	   JSONArray userRoles = new JSONArray();
	   JSONArray ruleList = new JSONArray();
	   long defaultPolicyRule = PersistenceHandler.getDefaultPasswordRuleId();
	   Long defaultUserRole = RoleUtil.getUserDefaultRoleId();
	   String loggedInUser = PasstrixliteUtil.getLoginName();
	   // Long.valueOf needs the language id to be numeric. The same id is also kept below as a
	   // string for userDefLang.
	   Long defaultLanguageId = Long.valueOf(I18NUtil.getLanguageId(loggedInUser));
	   String userDefLang = I18NUtil.getLanguageId(loggedInUser);
	   Map<Long,String> ruleName = PasswordPolicyUtil.getPasswordPolicyNames(); 
		boolean isPAM = FeatureEditionMapper.isPAM();
		// Outside PAM the count is 0, so every connection-type role ends up disabled.
		Long connectionUserCount = isPAM ? AMPPMPIntegUtil.getAllowedConnectionUserCount().longValue() : 0L;
		boolean showConnectionTypeUser = (connectionUserCount != null && connectionUserCount > 0L) ? true : false;
		HashMap<Long,Boolean> connectionTypeUserMap = AMPPMPIntegUtil.isConnectionTypeRoleMap();
	   for (java.util.Map.Entry<Long, String> rule:ruleName.entrySet()) {
		   JSONObject objJson = new JSONObject();
		   long rule_key = rule.getKey();
		   String rule_Name = rule.getValue();
		   objJson.put("key", rule_key);
		   objJson.put("value", rule_Name);
		   ruleList.put(objJson);
	   }
	   // idLang is still null when passed here. Index 2 of each value array is used as the display
	   // name.
	   Map<Long,String[]> langIds = I18NUtil.getLanguageAndCountryCode(idLang);   
	   for (java.util.Map.Entry<Long, String[]> lang :langIds.entrySet()) {
		   JSONObject objJson = new JSONObject();
		   long lang_key = lang.getKey();
		   String[] language_Name = lang.getValue();
		   objJson.put("key", lang_key);
		   objJson.put("value", language_Name[2]);
		   languages.put(objJson);
	   } 
	   List<Map<Long, String[]>> roles = RoleUtil.getUserRoleNames();
	   // Index 1 of the role list fills adminRoles and index 0 fills userRoles. The list must
	   // therefore hold at least two maps.
	   if(roles.get(1).size()!=0){
		   for (java.util.Map.Entry<Long, String[]> role :roles.get(1).entrySet()) {
			   JSONObject objJson = new JSONObject();
			   long roleKey = role.getKey();
			   String[] roleName = role.getValue();
			   objJson.put("key", roleKey);
			   objJson.put("value", roleName[0]);
			   adminRoles.put(objJson);
		   }
	   }
	   if(roles.get(0).size()!=0){
		   for (java.util.Map.Entry<Long, String[]> role :roles.get(0).entrySet()) {
		       JSONObject objJson = new JSONObject();
			   long roleKey = role.getKey();
			   String[] roleName = role.getValue();
			   // Without a connection-user allowance, roles in the connection-type map are still
			   // listed but disabled. Their description carries the allowed count, which is 0
			   // outside PAM.
			   if(!showConnectionTypeUser && connectionTypeUserMap.containsKey(roleKey)){
				    objJson.put("key", roleKey);
				    objJson.put("value", roleName[0]);
				    objJson.put("isEnabled", "disabled");
				    objJson.put("Description",I18NUserUtil.getMsg("java.role.type.connectionUser",new String[]{String.valueOf(connectionUserCount)}));
			   }
			   else{
						objJson.put("key", roleKey);
						objJson.put("value", roleName[0]);
						objJson.put("isEnabled", "");
					    objJson.put("Description","");
			    }
		       userRoles.put(objJson);
		   }
	   }
	   Boolean isLanguageAllowed=I18NUtil.isLanguageAllowed;
	   long adminCount=PMPLicenseUtil.getAvailableAdminCount();
	   String table="Ptrx_ActiveDirectoryGroupSyncDetails";
	   if(isFromOU){
		   table = "Ptrx_ActiveDirectoryOUSyncDetails";
		   Criteria cr = new Criteria(new Column(table, "DOMAIN_ID"),domainId,0);
		   cr = cr.and(new Column(table, "ADSPATH"),adsPath,0);
		   cr = cr.and(new Column(table,"IMPORTTYPE"),importType,0);
		   DataObject dob = PersistenceHandler.getObjects(table, cr);
		   if(dob.containsTable(table)){
	         String domainName = "";
	         String grpName = "";
	         String dispName = adsPath;
	         String loginName = "";
	         String value = "-";
	         String stringDate=" ";
	         boolean isGroupAvail = true;
	         
	         //Domain Name
			 Criteria crit = new Criteria(new Column("ActiveDirectoryInfo", "AD_ID"),domainId,0);
			 DataObject db= PersistenceHandler.getObjects("ActiveDirectoryInfo", crit);
			 if(db.containsTable("ActiveDirectoryInfo")){
	                domainName = (String)db.getFirstValue("ActiveDirectoryInfo", "DEFAULTDOMAIN");
	                // Names read from the database are HTML-encoded before they go into the JSON.
	                domainName=PasstrixliteUtil.encodeHTML(domainName);
			 }
	         
				//Group Name
			 Long grpId = (Long) dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "GROUP_ID");
			 // Only import types 0 and 1 look up a group. Any other value leaves grpName empty and
			 // isGroupAvail true.
			 if(importType==0){
				 crit =new Criteria(new Column("Ptrx_UserGroup","USERGROUPID"),grpId,0);
				 db = PersistenceHandler.getObjects("Ptrx_UserGroup", crit);
				 if(db.containsTable("Ptrx_UserGroup")){
					 grpName= (String)db.getFirstValue("Ptrx_UserGroup", "GROUPNAME");
					 grpName=PasstrixliteUtil.encodeHTML(grpName);
				 }else{
						 // When the linked group no longer exists, isGroupAvail turns false and a
						 // localized "deleted" message stands in for the name.
						 isGroupAvail = false;
						 grpName = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.User_Group_Deleted");
				 }
			 }
			 else if(importType==1){
				 crit =new Criteria(new Column("Ptrx_ResourceGroup","GROUPID"),grpId,0);
				 db = PersistenceHandler.getObjects("Ptrx_ResourceGroup", crit);
				 if(db.containsTable("Ptrx_ResourceGroup")){
					 grpName= (String) db.getFirstValue("Ptrx_ResourceGroup", "GROUPNAME");
					 grpName=PasstrixliteUtil.encodeHTML(grpName);
				 }
				 else{
					 isGroupAvail = false;
					 grpName = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Resource_Group_Deleted");
				 }
			 }

			//Schedule Next Exec Date
			Long scheduleId = (Long) dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "SCHEDULE_ID");
			stringDate  = ViewScheduleDetails.getScheduleTimeFromInstanceId(scheduleId);
					
				//Login Name 
			 Long loginId = (Long) dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "USERID");
			 crit =new Criteria(new Column("AaaLogin", "USER_ID"),loginId,0);
			 db = PersistenceHandler.getObjectsSkipMSPCriteria("AaaLogin", crit);
			 if(db.containsTable("AaaLogin")){
				 loginName= (String) db.getFirstValue("AaaLogin", "NAME");
				 loginName=PasstrixliteUtil.encodeHTML(loginName);
			 }

			obj=new JSONObject();
			obj.put("domainId", domainId);
			obj.put("domainName", domainName);
			// Turn the LDAP path into a backslash separated OU/CN path, outermost first
			if(adsPath.contains("LDAP:")){
				String orgUnit="";
				String tempStr=adsPath;
				String matchStr=null;
				int ouIndex;
				while(tempStr.contains("OU=") || tempStr.contains("CN=")){
					// OU= is searched before CN=, so a CN= is only taken once no OU= remains in
					// the rest of the path.
					matchStr=tempStr.contains("OU=") ? "OU=" : "CN=";
					ouIndex=tempStr.indexOf(matchStr);
					orgUnit=tempStr.substring(ouIndex+3, tempStr.indexOf(",",ouIndex))+"\\" +orgUnit;

					tempStr=tempStr.substring(tempStr.indexOf(",", ouIndex)+1, tempStr.length());
					
				}
				// Drops the trailing backslash, so "East\Sales\" becomes "East\Sales". A path with
				// no OU= or CN= leaves an empty string.
				adsPath=(orgUnit.length()>0) ? orgUnit.substring(0, orgUnit.length()-1) : orgUnit;
			}
			obj.put("adsPath", PasstrixliteUtil.encodeHTML(adsPath));			
			obj.put("days", dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "DAYS"));					
			obj.put("hours", dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "HOURS"));
			obj.put("mins", dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "MINS"));
			// Role and language come from the stored row only for user-group imports. Other import
			// types get the default user role and the logged-in user's language.
			if(importType==0){	
				 obj.put("defaultRole", dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "ROLEID"));
				 obj.put("defaultLanguage", dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "LANGUAGEID"));
			}else{
				obj.put("defaultRole", defaultUserRole);
				obj.put("defaultLanguage", defaultLanguageId);
			}
			// The password policy comes from the stored row only for resource-group imports.
			// Otherwise the default password rule is used.
			if(importType==1){
				 obj.put("defaultPolicy", dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "PASSWDRULEID"));				
			}else{
				obj.put("defaultPolicy", defaultPolicyRule);
			}
			obj.put("scheduleId", dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "SCHEDULE_ID"));
			obj.put("grpName", grpName);
			obj.put("groupId", grpId);
			obj.put("loginName", loginName);
			obj.put("scheduleDate", stringDate);
			obj.put("isFromOU", isFromOU);
			obj.put("importType", importType);
			obj.put("isGroupAvail", isGroupAvail);
			obj.put("languages", languages);
			obj.put("adminRoles", adminRoles);
			obj.put("userRoles", userRoles);
			obj.put("isLanguageAllowed", isLanguageAllowed);
			// The key "w3" carries the available admin count.
			obj.put("w3", adminCount);   
			obj.put("ruleName",ruleList);
			obj.put("viewName",PasstrixliteUtil.encodeHTML(viewName));
			obj.put("userDefLang",userDefLang);
		   }
		   
	   }
	   else {
		   // This branch runs the same query on the group sync table and fills the same keys. The
		   // adsPath here is sent as stored, without the OU path conversion.
		   Criteria cr = new Criteria(new Column(table, "DOMAIN_ID"),domainId,0);
		   cr = cr.and(new Column(table, "ADSPATH"),adsPath,0);
		   cr = cr.and(new Column(table,"IMPORTTYPE"),importType,0);
		   DataObject dob = PersistenceHandler.getObjects(table, cr);
   		   if (dob.containsTable(table)){
			   int index = 0;
			   String domainName = "";
			   String grpName = "";
			   String dispName = adsPath;
			   String loginName = "";
			   String stringDate=" ";
			   boolean isGroupAvail = true;
			   
			   //Domain Name
               Criteria crit = new Criteria(new Column("ActiveDirectoryInfo", "AD_ID"),domainId,0);
               DataObject db = PersistenceHandler.getObjects("ActiveDirectoryInfo", crit);
               if (db.containsTable("ActiveDirectoryInfo")) {
                       domainName = (String)db.getFirstValue("ActiveDirectoryInfo", "DEFAULTDOMAIN");
                       domainName=PasstrixliteUtil.encodeHTML(domainName);
               }
              
               	//Group Name
			 Long grpId = (Long) dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "GROUP_ID");
			 if(importType==0){
				 crit =new Criteria(new Column("Ptrx_UserGroup","USERGROUPID"),grpId,0);
				 db = PersistenceHandler.getObjects("Ptrx_UserGroup", crit);
				 if(db.containsTable("Ptrx_UserGroup")) {
					 grpName= (String)db.getFirstValue("Ptrx_UserGroup", "GROUPNAME");
					 grpName=PasstrixliteUtil.encodeHTML(grpName);
				 }
				 else {
					 isGroupAvail = false;
					 grpName = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.User_Group_Deleted");
				 }
			 }
			 else if(importType==1){
				 crit =new Criteria(new Column("Ptrx_ResourceGroup","GROUPID"),grpId,0);
				 db = PersistenceHandler.getObjects("Ptrx_ResourceGroup", crit);
				 if(db.containsTable("Ptrx_ResourceGroup"))
				 {
					 grpName= (String) db.getFirstValue("Ptrx_ResourceGroup", "GROUPNAME");
					 grpName=PasstrixliteUtil.encodeHTML(grpName);
				 }
				 else{
					 isGroupAvail = false;
					 grpName = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Resource_Group_Deleted");
				 }
			 }
			//Schedule Next exec date
			Long scheduleId = (Long) dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "SCHEDULE_ID");
			stringDate  = ViewScheduleDetails.getScheduleTimeFromInstanceId(scheduleId);
			
				//Login Name
			 Long loginId = (Long) dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "USERID");
			 crit =new Criteria(new Column("AaaLogin", "USER_ID"),loginId,0);
			 db = PersistenceHandler.getObjectsSkipMSPCriteria("AaaLogin", crit);
			 if(db.containsTable("AaaLogin")) {
				 loginName= (String) db.getFirstValue("AaaLogin", "NAME");
				 loginName=PasstrixliteUtil.encodeHTML(loginName);
			 }

			obj=new JSONObject();
			obj.put("domainId", domainId);
			obj.put("domainName", domainName);
			obj.put("adsPath", PasstrixliteUtil.encodeHTML(adsPath));			
			obj.put("days", (dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "DAYS")));
			obj.put("hours", (dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "HOURS")));
			obj.put("mins", (dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "MINS")));
			obj.put("scheduleId", dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "SCHEDULE_ID"));
			if(importType==0){
				obj.put("defaultRole", (dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "ROLEID")));
				obj.put("defaultLanguage", (dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "LANGUAGEID")));
			}
			else{
				obj.put("defaultRole", defaultUserRole);
				obj.put("defaultLanguage", defaultLanguageId);
			}
			if(importType==1){
				obj.put("defaultPolicy", (Long) dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "PASSWDRULEID"));
			}else{
				obj.put("defaultPolicy", defaultPolicyRule);
			}
			obj.put("grpName", grpName);
			obj.put("groupId", grpId);
			obj.put("loginName", loginName);
			obj.put("scheduleDate", stringDate);
			obj.put("isFromOU", isFromOU);
			obj.put("importType", importType);
			obj.put("isGroupAvail", isGroupAvail);
			obj.put("languages", languages);
			obj.put("adminRoles", adminRoles);
			obj.put("userRoles", userRoles);
			obj.put("isLanguageAllowed", isLanguageAllowed);
			obj.put("w3", adminCount);   
			obj.put("ruleName",ruleList);
			obj.put("viewName",PasstrixliteUtil.encodeHTML(viewName));
			obj.put("userDefLang",userDefLang);
		   }
		}
	   return obj;
   }
	
    
	/*
	 * ---------------------------------------------------------
	 *  Public Methods
	 * ---------------------------------------------------------
	 */

	public static String updateScheduleDetail(Long domainId, String adsPath, String dispName, Long nDay, Long nHour, boolean isFromOU, long importType, String ipAddress, Long groupId, Long scheduleId, Long roleId,  Long languageId , long passwdPolicyId) throws Exception {
		// Applies edited sync settings for one AD OU or group import, renames the linked user or
		// resource group, and writes one schedule-modified audit per accepted call.
		DataObject dob = null;
		Criteria cr = null;
		long nMin = 0;
		int changesCount = 0;
		// Language changes are stored and audited only while this flag is set; when it is clear,
		// the old LANGUAGEID stays in the row.
		Boolean isLanguageAllowed = I18NUtil.isLanguageAllowed;
		String table = "Ptrx_ActiveDirectoryGroupSyncDetails";
		String createdBy = null;
		String scheduleName = null;
		String grpName = "";
		String errorMsg = "Failure";
		String auditDetails = "";
		long days =0L;
		long hours =0L;
		// createdBy goes into every audit entry written below; calls made without a login are
		// recorded as "System".
		if(PasstrixliteUtil.isCredentialAvailable()) {
			createdBy = PasstrixliteUtil.getLoginName();
		}else {
			createdBy = "System";
		}
		// Out-of-range input changes nothing and returns "Failure"; a null nDay or nHour throws
		// when unboxed.
		if(nDay < 8L && nHour < 24L){
			String domainName = null;
			cr = new Criteria(new Column("ActiveDirectoryInfo", "AD_ID"), domainId, 0);
			dob = PersistenceHandler.getObjects("ActiveDirectoryInfo", cr);
			if(dob.containsTable("ActiveDirectoryInfo"))
			{
				domainName = (String)dob.getFirstValue("ActiveDirectoryInfo", "DEFAULTDOMAIN");
			}
			// This starts as the old schedule's name and is replaced with the new schedule's name
			// only when the sync row is rewritten; the instance id further down is looked up from
			// whichever name is current.
			scheduleName = PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByInstanceId(scheduleId);
			if(isFromOU){
				table = "Ptrx_ActiveDirectoryOUSyncDetails";
				Long schId = 0L;
				Long userId = 0L;
				Long oldRoleId = 0L;
				Long oldLangId = 0L;
				Long policyId = 0L;
				Long oldPasswdPolicy = 0L;
				String resourceGroupPolicyId = null;
				//check differences
				cr = new Criteria(new Column(table, "DOMAIN_ID"), domainId, 0);
				cr = cr.and(new Column(table, "IMPORTTYPE"), importType, 0);
				cr = cr.and(new Column(table, "GROUP_ID"), groupId, 0);

				dob = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails", cr);
				dob = PersistenceHandler.getObjects(table, cr);
				if(dob.containsTable(table))
				{
					userId = ((Long)dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "USERID")).longValue();
					String groupName = (String)dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "ADSPATH");
					hours = (Long)dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "HOURS");
					days = (Long)dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "DAYS");
					// Registers the schedule for the new interval; comparing its id with
					// scheduleId below is how a schedule change is detected.
					schId = ADSyncDetails.addSyncSchedule(nDay, nHour, nMin, domainId, domainName, userId, importType, groupId, "OU", groupName,true);
					// importType 0 imports users and anything else imports resources; only the
					// fields for that type are read, and the other old values stay 0.
					if(importType == 0L){
						oldRoleId = ((Long)dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "ROLEID")).longValue();
						oldLangId = ((Long)dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "LANGUAGEID")).longValue();
					}
					else{
						oldPasswdPolicy = ((Long)dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "PASSWDRULEID")).longValue();
					}
					// Any difference in schedule, role, language or policy rewrites the whole sync
					// row, including days, hours and the schedule id.
					if(!schId.equals(scheduleId) || !oldRoleId.equals(roleId) || !oldLangId.equals(languageId) ||( oldPasswdPolicy != passwdPolicyId)){
						Row row = dob.getFirstRow(table);
						row.set("DAYS",nDay);
						row.set("HOURS", nHour);
						row.set("MINS", nMin);
						row.set("SCHEDULE_ID", schId);
						// Minutes are always 0 here, so nDay=1, nHour=2 gives 1440+120 = 1560; the
						// largest allowed input (7 days, 23 hours) gives 11460.
						long syncIntervalInMins = nDay*24L*60L + nHour*60L + nMin;
						ScheduleUtil.updateScheduleIntervalTime(schId, syncIntervalInMins);
						auditDetails = groupName + " "+ I18NUtil.getMsg("java.edit.schedule.changes.done");
						if(importType == 0){ //Import Users
							// ROLEID is always rewritten for user imports, but an audit line is
							// added only when the role really changed.
							row.set("ROLEID", roleId);
							if(!oldRoleId.equals(roleId)){
								changesCount++;
								String oldRole = RoleUtil.getUserRoleDisplayName(oldRoleId);
								String newRole = RoleUtil.getUserRoleDisplayName(roleId);
								auditDetails = auditDetails +" - "+I18NUtil.getMsg("java.PersistenceHandler.Role_updated_from_oldRole_to", new String[] { oldRole, newRole });
							}
							if(isLanguageAllowed && !oldLangId.equals(languageId)){
								changesCount++;
								row.set("LANGUAGEID", languageId);
								Map<Long, String[]> oldLangMap = I18NUtil.getLanguageAndCountryCode(oldLangId);
								String oldLangDetails[] = oldLangMap.get(oldLangId);
								Map<Long, String[]> newLangMap = I18NUtil.getLanguageAndCountryCode(languageId);
								String newLangDetails[] = newLangMap.get(languageId);
								String oldLang = I18NUtil.getLanguage(oldLangDetails[0]);
								String newLang = I18NUtil.getLanguage(newLangDetails[0]);
								auditDetails = auditDetails +" - "+I18NUtil.getMsg("java.I18NUtil.Language_modified_to", new String[] { oldLang, newLang });
							}
						}
						else{  // import Resources
							// The sync row always takes the requested policy, but the resource
							// group's own policy is written and audited only when it differs.
							row.set("PASSWDRULEID", new Long(passwdPolicyId));
							Criteria cr1 = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groupId, 0);
							DataObject dob1 =  PersistenceHandler.getObjects("Ptrx_ResourceGroup", cr1);
							if(dob1 .containsTable("Ptrx_ResourceGroup"))
							{
								policyId = ((Long)dob1.getFirstValue("Ptrx_ResourceGroup", "PASSWDRULEID")).longValue();
							}
							if(policyId != passwdPolicyId )
							{
								changesCount++;
								Row row1 = dob1.getFirstRow("Ptrx_ResourceGroup");
								row1.set("PASSWDRULEID" , new Long(passwdPolicyId) );
								dob1.updateRow(row1);
								PersistenceHandler.persistence.update(dob1);
								Map<Long, String> passwordPolicies = PasswordPolicyUtil.getPasswordPolicyNames();
								String oldPolicy = passwordPolicies.get(policyId);
								String newPolicy = passwordPolicies.get(passwdPolicyId);
								auditDetails = auditDetails + " - "+I18NUtil.getMsg("java.passwordPolicy.changed_to", new String[] {oldPolicy, newPolicy});																		
							}
						}

						// Only days and hours are compared, because minutes are never anything but
						// 0 here.
						if(importType == 0){
							if((days != nDay)||(hours != nHour)){
								changesCount++;
								auditDetails =auditDetails + " - "+I18NUtil.getMsg("jsp.ViewScheduleDetails.User_schedule_Time_Modified");
							}
						}
						else {
							if((days != nDay)||(hours != nHour)){
								changesCount++;
								auditDetails =auditDetails + " - "+I18NUtil.getMsg("jsp.ViewScheduleDetails.schedule_Time_Modified");
							}
						}
						dob.updateRow(row);
						PersistenceHandler.persistence.update(dob);
						errorMsg = "Success";
						scheduleName = PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByInstanceId(schId);
						// In the OU branch the schedule display name is looked up, but no
						// time-modified audit is written here, unlike the group branch.
						if(importType==1){
							Long instanceId = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(scheduleName);
							if(instanceId != null){
								ViewScheduleDetails.getResAuditSchDisplayName(instanceId);
							}
						}else{
							Long instanceId = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(scheduleName);
							if(instanceId != null){
								ViewScheduleDetails.getResAuditSchDisplayName(instanceId);
							}
						}

					}
					else{
						// Nothing differed, so the call counts as successful only if the same
						// schedule came back.
						if(schId.equals(scheduleId)){
							errorMsg = "Success";
						}
					}
				}
			}

			else{
				//AD import from groups
				Long schId = 0L;
				Long userId = 0L;
				Long oldRoleId = 0L;
				Long oldLangId = 0L;
				Long policyId = 0L;
				Long oldPasswdPolicy = 0L;
				//check differences
				cr = new Criteria(new Column(table, "DOMAIN_ID"), domainId, 0);
				cr = cr.and(new Column(table, "GROUP_ID"), groupId, 0);
				cr = cr.and(new Column(table, "IMPORTTYPE"), importType, 0);
				dob = PersistenceHandler.getObjects(table, cr);
				if(dob.containsTable(table))
				{
					userId = ((Long)dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "USERID")).longValue();
					String groupName = (String)dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "ADSPATH");
					hours = (Long)dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "HOURS");
					days = (Long)dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "DAYS");
					if(importType == 0){
						oldRoleId = ((Long)dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "ROLEID")).longValue();
						oldLangId = ((Long)dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "LANGUAGEID")).longValue();
					}
					else{
						oldPasswdPolicy = ((Long)dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "PASSWDRULEID")).longValue();
					}
					// In this branch the old role, language and policy are read before the
					// schedule is registered; the comparison below uses the same inputs as the OU
					// branch.
					schId = ADSyncDetails.addSyncSchedule(nDay, nHour, nMin, domainId, domainName, userId, importType, groupId, "GROUP", groupName, true);

					if(!schId.equals(scheduleId) || !oldRoleId.equals(roleId) || !oldLangId.equals(languageId) || (oldPasswdPolicy != passwdPolicyId)){
						Row row = dob.getFirstRow(table);
						row.set("DAYS", nDay);
						row.set("HOURS", nHour);
						row.set("MINS", nMin);
						row.set("SCHEDULE_ID", schId);
	    				long syncIntervalInMins = nDay*24L*60L + nHour*60L + nMin;
	    				ScheduleUtil.updateScheduleIntervalTime(schId, syncIntervalInMins);
						auditDetails = groupName + " "+ I18NUtil.getMsg("java.edit.schedule.changes.done");
						if(importType == 0){
							row.set("ROLEID", roleId);
							if(!oldRoleId.equals(roleId)){
								changesCount++;
								String oldRole = RoleUtil.getUserRoleDisplayName(oldRoleId);
								String newRole = RoleUtil.getUserRoleDisplayName(roleId);
								auditDetails = auditDetails +" - "+I18NUtil.getMsg("java.PersistenceHandler.Role_updated_from_oldRole_to", new String[] { oldRole, newRole });
							}
							if(isLanguageAllowed && !oldLangId.equals(languageId)){
								changesCount++;
								row.set("LANGUAGEID", languageId);
								Map<Long, String[]> oldLangMap = I18NUtil.getLanguageAndCountryCode(oldLangId);
								String oldLangDetails[] = oldLangMap.get(oldLangId);
								Map<Long, String[]> newLangMap = I18NUtil.getLanguageAndCountryCode(languageId);
								String newLangDetails[] = newLangMap.get(languageId);
								String oldLang = I18NUtil.getLanguage(oldLangDetails[0]);
								String newLang = I18NUtil.getLanguage(newLangDetails[0]);
								auditDetails = auditDetails +" - "+I18NUtil.getMsg("java.I18NUtil.Language_modified_to", new String[] { oldLang, newLang });
							}
						}
						else{ // Import Resources
							row.set("PASSWDRULEID", new Long(passwdPolicyId));
							Criteria cr1 = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groupId, 0);
							DataObject dob1 =  PersistenceHandler.getObjects("Ptrx_ResourceGroup", cr1);
							if(dob1 .containsTable("Ptrx_ResourceGroup"))
							{
								policyId = ((Long)dob1.getFirstValue("Ptrx_ResourceGroup", "PASSWDRULEID")).longValue();
							}
							if(policyId != passwdPolicyId )
							{
								changesCount++;
								Row row1 = dob1.getFirstRow("Ptrx_ResourceGroup");
								row1.set("PASSWDRULEID" , new Long(passwdPolicyId) );
								dob1.updateRow(row1);
								PersistenceHandler.persistence.update(dob1);
								Map<Long, String> passwordPolicies = PasswordPolicyUtil.getPasswordPolicyNames();
								String oldPolicy = passwordPolicies.get(policyId);
								String newPolicy = passwordPolicies.get(passwdPolicyId);
								auditDetails = auditDetails + " - "+I18NUtil.getMsg("java.passwordPolicy.changed_to", new String[] {oldPolicy, newPolicy});																		
							}
						}
						if(importType == 0){
							if((days != nDay)||(hours != nHour)){
								changesCount++;
								auditDetails =auditDetails + " - "+I18NUtil.getMsg("jsp.ViewScheduleDetails.User_schedule_Time_Modified");
							}
						}
						else {
							if((days != nDay)||(hours != nHour)){
								changesCount++;
								auditDetails =auditDetails + " - "+I18NUtil.getMsg("jsp.ViewScheduleDetails.schedule_Time_Modified");
							}
						}
						dob.updateRow(row);
						PersistenceHandler.persistence.update(dob);
						errorMsg = "Success";
						scheduleName = PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByInstanceId(schId);
						if(importType==1){
							Long instanceId = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(scheduleName);
							String audName = null ;
							if(instanceId != null){
								audName = ViewScheduleDetails.getResAuditSchDisplayName(instanceId);
								// Group imports also write a separate time-modified audit, as a
								// resource audit or a user audit depending on the import type.
								PersistenceHandler.resourceAudit(audName, I18NUtil.getMsg("java.AddAccountAction.NA"), createdBy, ipAddress, AuditConstants.scheduleTimeModified);
							}
						}else{
							Long instanceId = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(scheduleName);
							String audName = null ;
							if(instanceId != null){
								audName = ViewScheduleDetails.getResAuditSchDisplayName(instanceId);
								PersistenceHandler.userAudit(audName, createdBy, ipAddress, AuditConstants.userScheduleTimeModified);
							}
						}

					}
				}
				else if(schId.equals(scheduleId))
				{
					errorMsg = "Success";
				}

			}

			// The instance id is taken from scheduleName, so a rewritten row leads to the new
			// schedule's display name and audit.
			Long instanceId = ScheduleUtil.getTaskInstanceId(scheduleName);
			if(importType == 0){
				cr = new Criteria(new Column("Ptrx_UserGroup", "USERGROUPID"), groupId , 0);//No I18n
				dob  = PersistenceHandler.getObjects("Ptrx_UserGroup", cr);
				if(dob.containsTable("Ptrx_UserGroup")){
					grpName = (String) dob.getFirstValue("Ptrx_UserGroup","GROUPNAME");
					Row r = dob.getFirstRow("Ptrx_UserGroup");
					// The name is written and persisted even when it is unchanged; only an actual
					// rename updates the schedule display name and adds to the audit.
					r.set("GROUPNAME",dispName);
					dob.updateRow(r);
					//audits for usergroup name //No I18n
					if(!grpName.equals(dispName))
					{

						// The display name takes the form "<dispName> - <domainName> <sync
						// label>", for example "Sales - corp " followed by the OU user-sync label.
						String msg = dispName.concat(" - ").concat(domainName).concat(" ");
						if(isFromOU){
							msg = msg.concat(I18NUtil.getMsg("jsp.ad.ou.user.sync"));
						}
						else
						{	
							msg = msg.concat(I18NUtil.getMsg("jsp.ad.group.user.sync"));
						}
						ViewScheduleDetails.updateScheduleDisplayName(instanceId, msg , 205, false, domainName , true);														

						changesCount++;
						auditDetails = auditDetails + " - "+I18NUtil.getMsg("java.EditUserGroup.Groupname_modified_successfully" , new String[] {grpName, dispName});															
					}
				}
				PersistenceHandler.persistence.update(dob);
				errorMsg = "Success";
			}
			else{
				cr = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groupId , 0);//No I18n
				dob = PersistenceHandler.getObjects("Ptrx_ResourceGroup", cr);
				if(dob.containsTable("Ptrx_ResourceGroup")){
					grpName = (String) dob.getFirstValue("Ptrx_ResourceGroup","GROUPNAME");
					Row r = dob.getFirstRow("Ptrx_ResourceGroup");
					r.set("GROUPNAME",dispName);
					dob.updateRow(r);
					//audits for ResourceGroup name //No I18n
					if(!grpName.equals(dispName))
					{

						String msg = dispName.concat(" - ").concat(domainName).concat(" ");
						if(isFromOU){
							msg = msg.concat(I18NUtil.getMsg("jsp.ad.ou.resource.sync"));
						}
						else
						{	
							msg = msg.concat(I18NUtil.getMsg("jsp.ad.group.resource.sync"));
						}
						ViewScheduleDetails.updateScheduleDisplayName(instanceId, msg , 205, false, domainName, true);
						changesCount++;
						auditDetails = auditDetails + " - "+I18NUtil.getMsg("java.EditUserGroup.Resourcename_modified_successfully", new String[] {grpName, dispName});															
					}
				}
				PersistenceHandler.persistence.update(dob);
				errorMsg = "Success";
			}
			// addSyncSchedule may hand back a different schedule; the old scheduleId is deleted
			// only when no OU or group sync row still points at it.
			Criteria crit = new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "SCHEDULE_ID"), scheduleId, 0);
			dob = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails", crit);
			if(!dob.containsTable("Ptrx_ActiveDirectoryOUSyncDetails")){
				crit = new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "SCHEDULE_ID"), scheduleId, 0);
				dob = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails", crit);
				if(!dob.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails")){
					PasstrixAPIFactory.getSchedulerAPI().deleteScheduleByInstanceID(scheduleId, false);
				}
			}
			// changesCount covers role, language, policy, time and rename changes; with none, the
			// same audit is written with the no-data-change message instead of the details.
			String audName = ViewScheduleDetails.getResAuditSchDisplayName(instanceId);
			if(changesCount>0){
				PersistenceHandler.resourceAudit(audName, I18NUtil.getMsg("java.AddAccountAction.NA"), createdBy, ipAddress, AuditConstants.scheduleModified, auditDetails);

			}
			else{
				String audit = I18NUtil.getMsg("java.integrations.general.No_Data_Change");
				PersistenceHandler.resourceAudit(audName, I18NUtil.getMsg("java.AddAccountAction.NA"), createdBy, ipAddress, AuditConstants.scheduleModified, audit);
			}
		}
		else{
			errorMsg = "Failure";
		}
		// Once the interval check passes, both rename branches set "Success", so "Failure" comes
		// back only when nDay is 8 or more or nHour is 24 or more; other failures surface as
		// exceptions.
		return errorMsg;

	}

    /**
     * Applies one set of edits to several OU or group sync entries. domainId, adsPath, isFromOU,
     * importType and groupId are parallel arrays read at the same index, so each must be at least
     * as long as domainId. A zero roleId, languageId, passwdPolicy or changeOwnerUserId leaves
     * that setting as stored. domainId entries must parse as longs.
     */
    public static void editSyncSchedules(String[] domainId,String[] adsPath,String[] isFromOU,long[] importType,long[] groupId,long days,long hours,String ipAddress,long roleId,long languageId,long passwdPolicy,long changeOwnerUserId,boolean isTFAEnabled) throws Exception {
    	// Minutes are not editable here, so every schedule is written with 0 minutes.
    	long mins=0;
    	int j;
    	Boolean isLanguageAllowed=(Boolean)I18NUtil.isLanguageAllowed;
    	int changesCount = 0;
    	Boolean isTFAEnabledGobally = TwoFactorAuthUtils.isTwoFactorEnabledGlobaly();
    	String createdBy = null;
    	Map<Long, String[]> users = PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("ActiveDirectory_Sync").roleName,true);
        Map<Long, String[]> resources = PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("ActiveDirectory_Resource_Sync").roleName,true);
        Long userId=Long.valueOf(0);

        // Audit entries name the logged-in user when a credential is available, otherwise
        // "System".
        if(PasstrixliteUtil.isCredentialAvailable()){
        	createdBy=PasstrixliteUtil.getLoginName();
        }
        else{
        	createdBy="System";
        }

        for( j=0;j<domainId.length;j++){

        	String auditDetails = "";
        	String scheduleType = "";
        	String groupName="";
        	String table="Ptrx_ActiveDirectoryGroupSyncDetails";
        	String domainName = "";
        	Long policyId=0L;

        	// "true".equals also accepts null. Any other value, including null, selects the group
        	// sync table.
        	if("true".equals(isFromOU[j])){
        		table="Ptrx_ActiveDirectoryOUSyncDetails";
        		Column column= new Column("ActiveDirectoryInfo", "AD_ID");
        		Criteria cr= new Criteria(column, domainId[j], 0);
        		DataObject dob = PersistenceHandler.getObjects("ActiveDirectoryInfo", cr);
        		if(dob.containsTable("ActiveDirectoryInfo"))
        		{
        			domainName = (String)dob.getFirstValue("ActiveDirectoryInfo","DEFAULTDOMAIN");
        		}
        		cr= new Criteria(new Column(table, "DOMAIN_ID"), domainId[j], 0);
        		cr=cr.and(new Column(table, "ADSPATH"), adsPath[j], 0);
        		cr=cr.and(new Column(table, "IMPORTTYPE"), importType[j], 0);
        		cr=cr.and(new Column(table, "GROUP_ID"), groupId[j], 0);
        		dob=PersistenceHandler.getObjects(table,cr);
        		// When no sync entry matches, nothing is written and groupName stays empty, but an
        		// audit entry is still recorded below.
        		if(dob.containsTable(table)){
        			userId=((Long)dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "USERID")).longValue();
        			groupName=(String)dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "ADSPATH");
        			// addSyncSchedule receives the owner read from the existing row. An allowed
        			// owner change is applied afterwards through updateScheduleOwner.
        			Long schdId=ADSyncDetails.addSyncSchedule(days,hours,mins,Long.valueOf(domainId[j]),domainName,userId,importType[j],groupId[j],"OU",groupName,true);
        			Row row=dob.getFirstRow(table);
        			auditDetails = groupName +" "+ I18NUtil.getMsg("java.edit.schedule.changes.done");
        			// An owner change is applied only if the new owner holds the feature role for
        			// the sync kind. User sync (import type 0) needs ActiveDirectory_Sync, and any
        			// other import type needs ActiveDirectory_Resource_Sync. Otherwise the owner
        			// stays and the audit records the denial.
        			if(changeOwnerUserId != 0l) {
        				if (importType[j] == 0) {
        					if (users.containsKey(changeOwnerUserId)) {
        						changesCount++;
        						row.set("USERID", changeOwnerUserId);
        						updateScheduleOwner(schdId,changeOwnerUserId,groupId[j]);
        						String userName=PMPUtils.getUserName(changeOwnerUserId);
        						auditDetails += " - "+I18NUtil.getMsg("java.ChangeOwner.Ownership_changed_to",new String[]{userName});
        					} else {
        						auditDetails += " - "+I18NUtil.getMsg("java.AuditConstants.Access_Forbidden");
        					}
        				} else {
        					if (resources.containsKey(changeOwnerUserId)) {
        						changesCount++;
        						row.set("USERID", changeOwnerUserId);
        						updateScheduleOwner(schdId,changeOwnerUserId,groupId[j]);
        						String userName=PMPUtils.getUserName(changeOwnerUserId);
        						auditDetails += " - "+I18NUtil.getMsg("java.ChangeOwner.Ownership_changed_to",new String[]{userName});
        					} else {
        						auditDetails += " - "+I18NUtil.getMsg("java.AuditConstants.Access_Forbidden");
        					}
        				}
        			}
        			if(importType[j]== 0){
        				scheduleType = I18NUserUtil.getMsg("jsp.ad.ou.user.sync");
        				if(roleId != 0l){
        					changesCount++;
        					row.set("ROLEID", roleId);
        					String newRole = RoleUtil.getUserRoleDisplayName(roleId);
        					auditDetails +=" - "+ I18NUtil.getMsg("java.Edit.AD.Role_Changed_to",new String[]{newRole});
        				}
        				if(isLanguageAllowed){
        					if(languageId != 0l){
        						changesCount++;
        						row.set("LANGUAGEID", languageId);
        						// languageId is looked up in the returned map, and the first
        						// element of its entry is the language code passed to getLanguage.
        						Map<Long, String[]> newLangMap = I18NUtil.getLanguageAndCountryCode(languageId);
        						String[] newLangDetails = newLangMap.get(languageId);
        						String newLang = I18NUtil.getLanguage(newLangDetails[0]);
        						auditDetails += " - "+I18NUtil.getMsg("java.bulk.edit.change.language_to", new String[] { newLang });
        					}
        				}
        				// When two-factor is enabled globally, the flag is written and counted as
        				// a change on every edit, even if the stored value already matches.
        				if(isTFAEnabledGobally){
        					String enableAudit = null;
        					row.set("ISTFAENABLED", isTFAEnabled);
        					if(isTFAEnabled){
        						changesCount++;
        						enableAudit = I18NUtil.getMsg("java.AuditConstants.Twofactor_Authentication_Enabled");
        					}else{
        						changesCount++;
        						enableAudit = I18NUtil.getMsg("java.AuditConstants.Twofactor_Authentication_Disabled");
        					}
        					auditDetails += " - "+enableAudit;
        				}
        			} else {
        				scheduleType = I18NUserUtil.getMsg("jsp.ad.ou.resource.sync");
        				// The sync row always takes the new policy. The resource group is updated,
        				// and the change counted, only when its stored policy differs.
        				if(passwdPolicy != 0){
        					row.set("PASSWDRULEID",passwdPolicy);
        					Criteria cr1= new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groupId[j], 0);
        					DataObject dob1=PersistenceHandler.getObjects("Ptrx_ResourceGroup",cr1);
        					if(dob1.containsTable("Ptrx_ResourceGroup")) {
        						policyId = (Long)dob1.getFirstValue("Ptrx_ResourceGroup", "PASSWDRULEID");
        					}
        					// policyId is a Long and passwdPolicy a long, so this compares their
        					// values after unboxing.
        					if(policyId != passwdPolicy){
        						changesCount++;
        						Row row1=dob1.getFirstRow("Ptrx_ResourceGroup");
        						row1.set("PASSWDRULEID",passwdPolicy);
        						dob1.updateRow(row1);
        						PersistenceHandler.persistence.update(dob1);
        						Map<Long, String> passwordPolicies = PasswordPolicyUtil.getPasswordPolicyNames();
        						String newPolicy = passwordPolicies.get(passwdPolicy);
        						auditDetails += " - "+I18NUtil.getMsg("java.bulk.edit.policy.changed_to",new String[] {newPolicy});
        					}
        				}
        			}
        			// A day count from 1 to 7, or an hour count from 1 to 23, rewrites all four
        			// schedule columns. Other values leave the stored DAYS, HOURS and SCHEDULE_ID
        			// unchanged. The two checks count separately, so days 2 with hours 5 adds 2 to
        			// changesCount.
        			if(days != 0 && days <8){
        				changesCount++;
        				row.set("DAYS",days);
        				row.set("HOURS",hours);
        				row.set("MINS",mins);
        				row.set("SCHEDULE_ID",schdId);
        			}
        			if((hours != 0) && hours <24) {
        				changesCount++;
        				row.set("DAYS",days);
        				row.set("HOURS",hours);
        				row.set("MINS",mins);
        				row.set("SCHEDULE_ID",schdId);
        			}
        			if (importType[j] == 1 && (days != 0 || hours != 0)) {
        				auditDetails += " - "+ I18NUtil.getMsg("jsp.ViewScheduleDetails.schedule_Time_Modified");
        			}
        			if(importType[j] == 0 && (days != 0 || hours != 0)) {
        				auditDetails += " - "+ I18NUtil.getMsg("jsp.ViewScheduleDetails.User_schedule_Time_Modified");
        			}
        			// The row is saved before the reference check below, so a SCHEDULE_ID written
        			// above already counts as a reference to schdId.
        			dob.updateRow(row);
        			PersistenceHandler.persistence.update(dob);
        			// Drop the schedule when no OU or group sync entry refers to it any more
        			Criteria crit= new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "SCHEDULE_ID"), schdId, 0);
        			dob=PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails",crit);
        			if(!dob.containsTable("Ptrx_ActiveDirectoryOUSyncDetails")) {
        				crit= new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "SCHEDULE_ID"), schdId, 0);
        				dob=PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails",crit);
        				if(!dob.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails")) {
        					PasstrixAPIFactory.getSchedulerAPI().deleteScheduleByInstanceID(schdId, false);
        				}
        			}
        		}
        		String scheduleDisplayName = groupName +" - "+ domainName +" ";
        		if(changesCount>0) {
        			PersistenceHandler.resourceAudit(scheduleDisplayName,I18NUtil.getMsg("java.AddAccountAction.NA"),createdBy,ipAddress,AuditConstants.scheduleModified,auditDetails);
        		}else {
        			String audit = groupName + " - "+ I18NUtil.getMsg("java.integrations.general.No_Data_Change");
        			PersistenceHandler.resourceAudit(scheduleDisplayName,I18NUtil.getMsg("java.AddAccountAction.NA"),createdBy,ipAddress,AuditConstants.scheduleModified,audit);
        		}
        	}
        	else{
        		// Same steps as the OU branch, run against the group sync table with the group
        		// schedule labels.
        		Column column= new Column("ActiveDirectoryInfo", "AD_ID");
        		Criteria cr= new Criteria(column, domainId[j], 0);
        		DataObject dob = PersistenceHandler.getObjects("ActiveDirectoryInfo", cr);
        		if(dob.containsTable("ActiveDirectoryInfo"))
        		{
        			domainName = (String)dob.getFirstValue("ActiveDirectoryInfo","DEFAULTDOMAIN");
        		}
        		cr= new Criteria(new Column(table, "DOMAIN_ID"), domainId[j], 0);
        		cr=cr.and(new Column(table, "ADSPATH"), adsPath[j], 0);
        		cr=cr.and(new Column(table, "IMPORTTYPE"), importType[j], 0);
        		cr=cr.and(new Column(table, "GROUP_ID"), groupId[j], 0);
        		dob=PersistenceHandler.getObjects(table,cr);
        		if(dob.containsTable(table)){
        			userId=((Long)dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "USERID")).longValue();
        			groupName=(String)dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "ADSPATH");
        			Long schdId=ADSyncDetails.addSyncSchedule(days,hours,mins,Long.valueOf(domainId[j]),domainName,userId,importType[j],groupId[j],"GROUP",groupName,true);
        			Row row=dob.getFirstRow(table);
        			auditDetails = groupName +" "+ I18NUtil.getMsg("java.edit.schedule.changes.done");
        			if(changeOwnerUserId != 0l) {
        				if (importType[j] == 0) {
        					if (users.containsKey(changeOwnerUserId)) {
        						changesCount++;
        						row.set("USERID", changeOwnerUserId);
        						updateScheduleOwner(schdId,changeOwnerUserId,groupId[j]);
        						String userName=PMPUtils.getUserName(changeOwnerUserId);
        						auditDetails += " - "+I18NUtil.getMsg("java.ChangeOwner.Ownership_changed_to",new String[]{userName});
        					} else {
        						auditDetails += " - "+I18NUtil.getMsg("java.AuditConstants.Access_Forbidden");
        					}
        				} else {
        					if (resources.containsKey(changeOwnerUserId)) {
        						changesCount++;
        						row.set("USERID", changeOwnerUserId);
        						updateScheduleOwner(schdId,changeOwnerUserId,groupId[j]);
        						String userName=PMPUtils.getUserName(changeOwnerUserId);
        						auditDetails += " - "+I18NUtil.getMsg("java.ChangeOwner.Ownership_changed_to",new String[]{userName});
        					} else {
        						auditDetails += " - "+I18NUtil.getMsg("java.AuditConstants.Access_Forbidden");
        					}
        				}
        			}
        			if(importType[j]== 0){
        				scheduleType = I18NUserUtil.getMsg("jsp.ad.group.user.sync");
        				if(roleId != 0l){
        					changesCount++;
        					row.set("ROLEID", roleId);
        					String newRole = RoleUtil.getUserRoleDisplayName(roleId);
        					auditDetails +=" - "+ I18NUtil.getMsg("java.Edit.AD.Role_Changed_to",new String[]{newRole});
        				}
        				if(isLanguageAllowed){
        					if(languageId != 0l){
        						changesCount++;
        						row.set("LANGUAGEID", languageId);
        						Map<Long, String[]> newLangMap = I18NUtil.getLanguageAndCountryCode(languageId);
        						String[] newLangDetails = newLangMap.get(languageId);
        						String newLang = I18NUtil.getLanguage(newLangDetails[0]);
        						auditDetails += " - "+I18NUtil.getMsg("java.bulk.edit.change.language_to", new String[] { newLang });
        					}
        				}
        				if(isTFAEnabledGobally){
        					row.set("ISTFAENABLED", isTFAEnabled);
        					String enableAudit = null;
        					if(isTFAEnabled){
        						changesCount++;
        						enableAudit = I18NUtil.getMsg("java.AuditConstants.Twofactor_Authentication_Enabled");
        					}else{
        						changesCount++;
        						enableAudit = I18NUtil.getMsg("java.AuditConstants.Twofactor_Authentication_Disabled");
        					}
        					auditDetails += " - "+enableAudit;
        				}
        			} else{
        				scheduleType = I18NUserUtil.getMsg("jsp.ad.group.resource.sync");
        				if(passwdPolicy != 0){
        					row.set("PASSWDRULEID",passwdPolicy);
        					Criteria cr1= new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groupId[j], 0);
        					DataObject dob1=PersistenceHandler.getObjects("Ptrx_ResourceGroup",cr1);
        					if(dob1.containsTable("Ptrx_ResourceGroup")) {
        						policyId = (Long)dob1.getFirstValue("Ptrx_ResourceGroup", "PASSWDRULEID");
        					}
        					if(policyId != passwdPolicy){
        						changesCount++;

        						Row row1=dob1.getFirstRow("Ptrx_ResourceGroup");
        						row1.set("PASSWDRULEID",passwdPolicy);
        						dob1.updateRow(row1);
        						PersistenceHandler.persistence.update(dob1);
        						Map<Long, String> passwordPolicies = PasswordPolicyUtil.getPasswordPolicyNames();
        						String newPolicy = passwordPolicies.get(passwdPolicy);
        						auditDetails +=" - "+ I18NUtil.getMsg("java.bulk.edit.policy.changed_to",new String[] {newPolicy});
        					}
        				}
        			}
        			if(days != 0 && days <8){
        				changesCount++;
        				row.set("DAYS",days);
        				row.set("HOURS",hours);
        				row.set("MINS",mins);
        				row.set("SCHEDULE_ID",schdId);
        			}
        			if((hours != 0) && hours <24) {
        				changesCount++;
        				row.set("DAYS",days);
        				row.set("HOURS",hours);
        				row.set("MINS",mins);
        				row.set("SCHEDULE_ID",schdId);
        			}
        			if (importType[j] == 1 && (days != 0 || hours != 0)) {
        				auditDetails += " - "+ I18NUtil.getMsg("jsp.ViewScheduleDetails.schedule_Time_Modified");
        			}
        			if(importType[j] == 0 && (days != 0 || hours != 0)) {
        				auditDetails += " - "+ I18NUtil.getMsg("jsp.ViewScheduleDetails.User_schedule_Time_Modified");
        			}
        			dob.updateRow(row);
        			PersistenceHandler.persistence.update(dob);
        			// Drop the schedule when no OU or group sync entry refers to it any more
        			Criteria crit= new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "SCHEDULE_ID"), schdId, 0);
        			dob=PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails",crit);
        			if(!dob.containsTable("Ptrx_ActiveDirectoryOUSyncDetails")) {
        				crit= new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "SCHEDULE_ID"), schdId, 0);
        				dob=PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails",crit);
        				if(!dob.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails")) {
        					PasstrixAPIFactory.getSchedulerAPI().deleteScheduleByInstanceID(schdId, false);
        				}
        			}
        		}
        	}
        	// For example, groupName "Sales" and domainName "example.local" give "Sales -
        	// example.local " followed by the schedule type label.
        	String scheduleDisplayName = groupName.concat(" - ").concat(domainName).concat(" ").concat(scheduleType);

        	if(changesCount>0) {
        		PersistenceHandler.resourceAudit(scheduleDisplayName,I18NUtil.getMsg("java.AddAccountAction.NA"),createdBy,ipAddress,AuditConstants.scheduleModified,auditDetails);
        	}else {
        		String audit = groupName + " - "+ I18NUtil.getMsg("java.integrations.general.No_Data_Change");
        		PersistenceHandler.resourceAudit(scheduleDisplayName,I18NUtil.getMsg("java.AddAccountAction.NA"),createdBy,ipAddress,AuditConstants.scheduleModified,audit);
        	}

        }
    }
   
    /**
     * Removes a domain only when its ActiveDirectoryInfo row exists and no user belongs to it.
     * Otherwise nothing is deleted and no audit is written. The domain's OU and group sync
     * schedules are removed with it, then its OU import details.
     */
    public static void deleteDomain(Long domainId,String ipAddress) throws Exception {
		  String createdBy="";
	      ArrayList<Long> selectedSchdId=new ArrayList<Long>();
		  Column column= new Column("ActiveDirectoryInfo", "AD_ID");
		  Criteria crit= new Criteria(column,domainId, 0);
		  DataObject dob=PersistenceHandler.getObjects("ActiveDirectoryInfo", crit);
		  if(dob.containsTable("ActiveDirectoryInfo") && !PersistenceHandler.isUserExistInDomain(ActiveDirectoryUtil.getDomainName(domainId)))		  
		  {
		    String domainName=(String)dob.getFirstValue("ActiveDirectoryInfo","DEFAULTDOMAIN");
		    Criteria crt= new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "DOMAIN_ID"), domainId, 0);
			dob=PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails", crt);
			   
			if(dob.containsTable("Ptrx_ActiveDirectoryOUSyncDetails"))
			{
				// Schedule IDs are gathered from both sync tables before the domain row is
				// deleted. An ID shared by several entries appears more than once in the list.
				Iterator ir = dob.getRows("Ptrx_ActiveDirectoryOUSyncDetails");
				while(ir.hasNext())
				{
					Row row = (Row)ir.next();
					Long scheduleId=(Long)row.get("SCHEDULE_ID");
			        selectedSchdId.add(scheduleId);
				}	
			}
			
			crt= new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "DOMAIN_ID"), domainId, 0);
			dob=PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails", crt);
			   
			if(dob.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails"))
			{
				Iterator ir = dob.getRows("Ptrx_ActiveDirectoryGroupSyncDetails");
				while(ir.hasNext())
				{
					Row row = (Row)ir.next();
					Long scheduleId=(Long)row.get("SCHEDULE_ID");
			        selectedSchdId.add(scheduleId);
				}	
			}
			// crit still holds the ActiveDirectoryInfo AD_ID criterion built at the start of the
			// method, so this deletes the domain row itself. The schedule IDs have already been
			// read from both sync tables.
			PersistenceHandler.delete(crit);
			
			for(Long schdId : selectedSchdId)
			  {
			    PasstrixAPIFactory.getSchedulerAPI().deleteScheduleByInstanceID(schdId, false);

			  }
		        deleteADOUImportDetails(domainName);
		        if(PasstrixliteUtil.isCredentialAvailable()){
    				createdBy=PasstrixliteUtil.getLoginName();
    			}
                else{
              	  createdBy="System";  
    			 }
		        PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.ActiveDicretoryUtils.Domain_Info_Deleted",new String[] { domainName }),
		        		I18NUtil.getMsg("java.AddAccountAction.NA"),createdBy,ipAddress,AuditConstants.domianDetailsDeleted);
			}
	        
	}
	
	/**
	 * Counts Ptrx_UserStatus rows matched on UPDATEDUSER -1 and STATUS DISABLED. Returns 0 when no
	 * row matches.
	 */
	public static int getDisabledUsersCount() throws Exception {
		int count = 0;
		Criteria disabledUserCr = new Criteria(new Column("Ptrx_UserStatus", "UPDATEDUSER"), -1, 0);
		disabledUserCr = disabledUserCr.and(new Column("Ptrx_UserStatus", "STATUS"), "DISABLED", 0);
		DataObject disabledUserListDob = PersistenceHandler.getObjects("Ptrx_UserStatus", disabledUserCr);
		if (disabledUserListDob.containsTable("Ptrx_UserStatus")) {
			Iterator ir = disabledUserListDob.getRows("Ptrx_UserStatus");
			while (ir.hasNext()) {
				count++;
				ir.next();
			}
		} else {
			return 0;
		}
		return count;
	}
	
	public static String deleteDisabledUser(String[] disabledUsers, String ipAddress, String loginUser) throws Exception {
		String response = PersistenceHandler.deleteUser(disabledUsers, ipAddress, loginUser);
		return response;
	}

	/**
	 * Resolves AD_ID from the DEFAULTDOMAIN name, then stores groupId on the first matching
	 * Ptrx_ActiveDirectoryInfo row. Exceptions are logged at INFO and never reach the caller,
	 * despite the throws clause.
	 */
	public static void setMemberServerGroupId(String domainName, Long groupId) throws Exception {
		try {
			Long domainId = null;
			Criteria domainIdCrit = new Criteria(new Column("ActiveDirectoryInfo", "DEFAULTDOMAIN"), domainName, 0);
			DataObject domainIdDob = PersistenceHandler.getObjects("ActiveDirectoryInfo", domainIdCrit);
			if(domainIdDob.containsTable("ActiveDirectoryInfo")){
				domainId = (Long) domainIdDob.getFirstValue("ActiveDirectoryInfo","AD_ID");
			}
			Criteria memSerGroupCrit = new Criteria(new Column("Ptrx_ActiveDirectoryInfo", "AD_ID"), domainId, 0);
			DataObject memSerGroupDob = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo", memSerGroupCrit);
			if (memSerGroupDob.containsTable("Ptrx_ActiveDirectoryInfo")) {
				Row rw = memSerGroupDob.getFirstRow("Ptrx_ActiveDirectoryInfo");
				rw.set("MEMBERSERVERGROUPID", groupId);
				memSerGroupDob.updateRow(rw);
			}
			PersistenceHandler.persistence.update(memSerGroupDob);
		} catch (Exception ex) {
			log.log(java.util.logging.Level.INFO, "Exception occured while updating member server group to ActiveDIretoryInfo: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Returns the stored MEMBERSERVERGROUPID for the domain. It returns 0 when the domain or its
	 * row is not found, or when the lookup throws.
	 */
	public static Long isMemSerResourceGroupExists(String domainName) throws Exception {
		Long groupId = new Long(0);
		try {
			Long domainId = null;
			Criteria domainIdCrit = new Criteria(new Column("ActiveDirectoryInfo", "DEFAULTDOMAIN"), domainName, 0);
			DataObject domainIdDob = PersistenceHandler.getObjects("ActiveDirectoryInfo", domainIdCrit);
			if(domainIdDob.containsTable("ActiveDirectoryInfo")){
				domainId = (Long) domainIdDob.getFirstValue("ActiveDirectoryInfo","AD_ID");
			}
			Criteria memSerGroupCrit = new Criteria(new Column("Ptrx_ActiveDirectoryInfo", "AD_ID"), domainId, 0);
			DataObject memSerGroupDob = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo", memSerGroupCrit);
			if (memSerGroupDob.containsTable("Ptrx_ActiveDirectoryInfo")) {
				groupId = (Long) memSerGroupDob.getFirstValue("Ptrx_ActiveDirectoryInfo", "MEMBERSERVERGROUPID");
			}
		} catch (Exception ex) {
			log.log(java.util.logging.Level.INFO, "Exception occured while checking member server group: " + ex.getMessage(), ex);
		}
		return groupId;
	}

	/**
	 * Same lookup as setMemberServerGroupId, but writes DOMAINCONTROLLERRESOURCEID. Failures are
	 * only logged.
	 */
	public static void setDomainControllerResId(String domainName, Long resId) {
		try {
			Long domainId = null;
			Criteria domainIdCrit = new Criteria(new Column("ActiveDirectoryInfo", "DEFAULTDOMAIN"), domainName, 0);
			DataObject domainIdDob = PersistenceHandler.getObjects("ActiveDirectoryInfo", domainIdCrit);
			if(domainIdDob.containsTable("ActiveDirectoryInfo")){
				domainId = (Long) domainIdDob.getFirstValue("ActiveDirectoryInfo","AD_ID");
			}
			Criteria domContResCrit = new Criteria(new Column("Ptrx_ActiveDirectoryInfo", "AD_ID"), domainId, 0);
			DataObject domContResDob = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo", domContResCrit);
			if (domContResDob.containsTable("Ptrx_ActiveDirectoryInfo")) {
				Row rw = domContResDob.getFirstRow("Ptrx_ActiveDirectoryInfo");
				rw.set("DOMAINCONTROLLERRESOURCEID", resId);
				domContResDob.updateRow(rw);
			}
			PersistenceHandler.persistence.update(domContResDob);
		} catch (Exception ex) {
			log.log(java.util.logging.Level.INFO, "Exception occured while updating domain controller resource to ActiveDIretoryInfo: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Returns 0 when no domain controller resource is recorded for the domain or the lookup fails.
	 */
	public static Long isDomainControllerResourceExists(String domainName) throws Exception {
		Long resId = new Long(0);
		try {
			Long domainId = null;
			Criteria domainIdCrit = new Criteria(new Column("ActiveDirectoryInfo", "DEFAULTDOMAIN"), domainName, 0);
			DataObject domainIdDob = PersistenceHandler.getObjects("ActiveDirectoryInfo", domainIdCrit);
			if(domainIdDob.containsTable("ActiveDirectoryInfo")){
				domainId = (Long) domainIdDob.getFirstValue("ActiveDirectoryInfo","AD_ID");
			}
			Criteria domContResCrit = new Criteria(new Column("Ptrx_ActiveDirectoryInfo", "AD_ID"), domainId, 0);
			DataObject domContResDob = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo", domContResCrit);
			if (domContResDob.containsTable("Ptrx_ActiveDirectoryInfo")) {
				resId = (Long) domContResDob.getFirstValue("Ptrx_ActiveDirectoryInfo", "DOMAINCONTROLLERRESOURCEID");
			}
		} catch (Exception ex) {
			log.log(java.util.logging.Level.INFO, "Exception occured while checking domain controller resource: " + ex.getMessage(), ex);
		}
		return resId;
	}
	
	/**
	 * Recomputes ISIMPORTEDUSER for every Ptrx_UserDetails row from AD domain name prefixes and
	 * the Azure AD and LDAP user tables.
	 */
	public static void setImportedUserCategory() throws Exception {
		ArrayList userListAD = new ArrayList();
		ArrayList userListAzureAD = new ArrayList();
		ArrayList userListLDAP = new ArrayList();
		DataObject domainsInADDob = PersistenceHandler.getObjects("ActiveDirectoryInfo", null);
		if (domainsInADDob.containsTable("ActiveDirectoryInfo")) {
			Iterator ir = domainsInADDob.getRows("ActiveDirectoryInfo");
			while (ir.hasNext()) {
				Row domainNameRow = (Row) ir.next();
				String domainName = (String) domainNameRow.get("DEFAULTDOMAIN");
				DataObject getUserDob = PersistenceHandler.getObjects("AaaUser", null);
				if (getUserDob.containsTable("AaaUser")) {
					Iterator userIr = getUserDob.getRows("AaaUser");
					while (userIr.hasNext()) {
						Row userRow = (Row) userIr.next();
						String firstName = (String) userRow.get("FIRST_NAME");
						// FIRST_NAME is matched on the substring "DOMAIN\", so a user is tagged as
						// AD if that text appears anywhere in the name. AaaUser is reloaded once
						// per domain row.
						if (firstName.contains(domainName + "\\")) {
							userListAD.add(userRow.get("USER_ID"));
						}
					}
				}
			}
		}
		DataObject userInAzureADDob = PersistenceHandler.getObjects("Ptrx_AzureADUsers", null);
		if (userInAzureADDob.containsTable("Ptrx_AzureADUsers")) {
			Iterator azureDAUsersIr = userInAzureADDob.getRows("Ptrx_AzureADUsers");
			while (azureDAUsersIr.hasNext()) {
				Row azureADUsersRow = (Row) azureDAUsersIr.next();
				userListAzureAD.add(azureADUsersRow.get("USERID"));
			}
		}
		DataObject userInLDAPDob = PersistenceHandler.getObjects("Ptrx_LDAPUsers", null);
		if (userInLDAPDob.containsTable("Ptrx_LDAPUsers")) {
			Iterator ldapUsersIr = userInLDAPDob.getRows("Ptrx_LDAPUsers");
			while (ldapUsersIr.hasNext()) {
				Row ldapUsersRow = (Row) ldapUsersIr.next();
				userListLDAP.add(ldapUsersRow.get("USERID"));
			}
		}
		DataObject userInPMPDob = PersistenceHandler.getObjects("Ptrx_UserDetails", null);
		if (userInPMPDob.containsTable("Ptrx_UserDetails")) {
			Iterator pmpUsersIr = userInPMPDob.getRows("Ptrx_UserDetails");
			while (pmpUsersIr.hasNext()) {
				Row pmpUsersRow = (Row) pmpUsersIr.next();
				// The order of checks sets the priority when a user is in more than one list: AD
				// (1) wins over Azure AD (2), which wins over LDAP (3). Users in none get 0, so
				// every row is rewritten on each run.
				if (userListAD.contains(pmpUsersRow.get("USERID"))) {
					pmpUsersRow.set("ISIMPORTEDUSER", new Long(1));
				} else if (userListAzureAD.contains(pmpUsersRow.get("USERID"))) {
					pmpUsersRow.set("ISIMPORTEDUSER", new Long(2));
				} else if (userListLDAP.contains(pmpUsersRow.get("USERID"))) {
					pmpUsersRow.set("ISIMPORTEDUSER", new Long(3));
				} else {
					pmpUsersRow.set("ISIMPORTEDUSER", new Long(0));
				}
				userInPMPDob.updateRow(pmpUsersRow);
			}
			// All category changes are written in a single update, and only when Ptrx_UserDetails
			// has rows.
			PersistenceHandler.update(userInPMPDob);
		}
	}

	public static void discoverDomainsForWindowsInstallation() {
		// Runs only on Windows and only on the head server. On other nodes it does nothing.
		if (ClientUtil.isWindows && ServerUtil.performThisOnlyOnHeadServer()) {
			try {
				Criteria cri8 = new Criteria(new Column("DiscoveredDomains", "DID"),"-1",1);
				// This delete runs before getDomains, so the selected rows are removed even when
				// discovery later returns null or throws.
				PersistenceHandler.delete(cri8);
				log.log(Level.INFO, "Starting Domain discovery..");
				WorkStationDiscoverUtil util = WorkStationDiscoverUtil.getInstance();
				String[] domains = util.getDomains();
				if (domains != null) {
					DataObject data = PersistenceHandler.getObjects("DiscoveredDomains", (Criteria) null);
					// The HashSet drops exact duplicate names. Uppercasing happens afterwards, so
					// names that differ only in case each reach the existence check.
					Set<String> hs = new HashSet<String>(Arrays.asList(domains));
					for (String dName : hs) {
						if (dName != null) {
							dName = dName.toUpperCase();
							// The existence check reads stored rows only. New rows are collected
							// in data and written together by the single update below.
							Criteria crit = UserDefinedFields.createCriteria("DiscoveredDomains", "NAME", dName);
							DataObject dataObj = PersistenceHandler.getObjects("DiscoveredDomains", crit);
							if (!dataObj.containsTable("DiscoveredDomains")) {
								Row row = new Row("DiscoveredDomains");
								row.set("NAME", dName);
								row.set("PATH", dName);
								row.set("TYPE", new Integer(1));
								data.addRow(row);
							}
						}
					}
					PersistenceHandler.persistence.update(data);
				}
			} catch (Exception ex) {
				log.log(Level.INFO, ex.getMessage(), ex);
			}
		}
	}

	/**
	 * importType is unboxed, so it must be non-null. The matching thread-local entry for the
	 * current org must already be set. When importType is true the node array is read directly.
	 * Otherwise it is taken from the NodeDetails map.
	 */
	public static String getOuIdForGivenGrpName(String groupName, Boolean importType) {
		String ouId = "";
		JSONArray parentGrpNames = null;
		String orgId = MSPUtil.getOrgIdFromThreadLocal();
		if(importType){
			parentGrpNames = (JSONArray)PMPThreadLocal.getCustomObjectElement("AD_Import_Resource_OrgId_NodeName_"+orgId);
			// No break: if several entries share the node name, the last one's orgId is returned.
			// Returns "" when none match.
			for(int i=0 ; i< parentGrpNames.length() ; i++) {
				JSONObject jsonObject = parentGrpNames.getJSONObject(i);
				String userGrp = jsonObject.getString("nodeName");
				if(userGrp.equals(groupName)) {
					ouId = jsonObject.getString("orgId");
				}
			}
		} else {
			HashMap<String, Object> getAdImportGrpDetails = (HashMap<String, Object>)PMPThreadLocal.getCustomObjectElement("NodeDetails_"+orgId);
			parentGrpNames = (JSONArray)getAdImportGrpDetails.get("AD_Import_OrgId_NodeName_"+orgId);
			for(int i=0 ; i< parentGrpNames.length() ; i++) {
				JSONObject jsonObject = parentGrpNames.getJSONObject(i);
				String userGrp = jsonObject.getString("nodeName");
				if(userGrp.equals(groupName)) {
					ouId = jsonObject.getString("orgId");
				}
			}
		}
		return ouId;
	}
	
	
	/**
	 * With importType true this returns the password rule name (getRuleName) from ImportResource.
	 * Otherwise it returns getRoleId, getLangId and getTFAStatus from ImportUsers. The
	 * thread-local data for the current org must be populated first, and each entry must carry
	 * every key read, because getString throws on a missing key.
	 */
	public static HashMap<String, String> getUserImportDetails(String userGroupName, boolean importType) throws Exception {
		HashMap<String,String> importDetailsMap = new HashMap<String,String>();
		JSONArray parentGrpNames = null;
		String orgId = MSPUtil.getOrgIdFromThreadLocal();
		String type = null;
		if(importType) {
			HashMap<String, Object> getAdImportGrpDetails = (HashMap<String, Object>)PMPThreadLocal.getCustomObjectElement("ImportResource_"+orgId);
			parentGrpNames = (JSONArray)getAdImportGrpDetails.get("Resources_Password_policy_"+orgId);
			for(int i=0 ; i< parentGrpNames.length() ; i++) {
				JSONObject jsonObject = parentGrpNames.getJSONObject(i);
				String userImportType = jsonObject.getString("user");
				// "ou" and "singleOrMultipleUser" entries are both handled as OU. Any other value
				// counts as a group.
				if("ou".equals(userImportType) || "singleOrMultipleUser".equals(userImportType)){
					// type keeps the value from the last entry processed. That value decides
					// whether the parent lookup below searches sub-groups or sub-OUs.
					type = "ou";
					String groupName = jsonObject.getString("groupName");
					if(groupName.equals(userGroupName)) {
						String passwdRuleName = jsonObject.getString("passwdRuleName");
						importDetailsMap.put("getRuleName", passwdRuleName);
					}
				} else {
					type = "group";
					String groupName = jsonObject.getString("groupName");
					if(groupName.equals(userGroupName)) {
						String passwdRuleName = jsonObject.getString("passwdRuleName");
						importDetailsMap.put("getRuleName", passwdRuleName);
					}
				}
			}
			// An empty result means no entry names this group directly. The settings are then
			// inherited from a parent group or OU.
			if(importDetailsMap.size() == 0){
				importDetailsMap = getParentGroupName(userGroupName, importType, type);
			}
		} else {
			HashMap<String, Object> getAdImportGrpDetails = (HashMap<String, Object>)PMPThreadLocal.getCustomObjectElement("ImportUsers_"+orgId);
			parentGrpNames = (JSONArray)getAdImportGrpDetails.get("AD_Import_User_Role_Lang_"+orgId);
			for(int i=0 ; i< parentGrpNames.length() ; i++) {
				JSONObject jsonObject = parentGrpNames.getJSONObject(i);
				String userImportType = jsonObject.getString("user");
				if("ou".equals(userImportType) || "singleOrMultipleUser".equals(userImportType)){
					type = "ou";
					String groupName = jsonObject.getString("groupName");
					if(groupName.equals(userGroupName)) {
						String roleId = jsonObject.getString("roleId");
						String langId = jsonObject.getString("langId");
						String tfaStatus = jsonObject.getString("TFAStatus");
						importDetailsMap.put("getRoleId", roleId);
						importDetailsMap.put("getLangId", langId);
						importDetailsMap.put("getTFAStatus", tfaStatus);
					}
				} else {
					type = "group";
					String groupName = jsonObject.getString("groupName");
					if(groupName.equals(userGroupName)) {
						String roleId = jsonObject.getString("roleId");
						String langId = jsonObject.getString("langId");
						String tfaStatus = jsonObject.getString("TFAStatus");
						importDetailsMap.put("getRoleId", roleId);
						importDetailsMap.put("getLangId", langId);
						importDetailsMap.put("getTFAStatus", tfaStatus);
					}
				}
			}
			if(importDetailsMap.size() == 0){
				importDetailsMap = getParentGroupName(userGroupName, importType, type);
			}
		}
		return importDetailsMap;
	}
	
	/**
	 * Finds parent entries whose child list contains userGroupName, then copies the settings of
	 * the import entry whose groupName equals that parent. Returns an empty map when nothing
	 * matches.
	 */
	private static HashMap<String,String> getParentGroupName(String userGroupName, boolean importType, String type) {
		HashMap<String,String> importDetailsMap = new HashMap<String,String>();
		String orgId = MSPUtil.getOrgIdFromThreadLocal();
		if(importType) {
			HashMap<String, Object> getAdImportGrpDetails = (HashMap<String, Object>)PMPThreadLocal.getCustomObjectElement("ImportResource_"+orgId);
			if("group".equals(type)){
				JSONArray parentSubGroupArray = (JSONArray)PMPThreadLocal.getCustomObjectElement("AD_Import_Parent_SubGroup_Name_"+orgId);
				JSONArray parentGroupArray = (JSONArray)getAdImportGrpDetails.get("Resources_Password_policy_"+orgId);
				for(int i=0 ; i< parentSubGroupArray.length() ; i++) {
					JSONObject groupObject = parentSubGroupArray.getJSONObject(i);
					String parentName = groupObject.getString("parentName");
					// Sub-group entries list children under "childNames", while sub-OU entries use
					// "childList".
					JSONArray childNamesArray = groupObject.getJSONArray("childNames");
					for(int k=0 ; k< parentGroupArray.length() ; k++) {
						JSONObject parentObject = parentGroupArray.getJSONObject(k);
						String orgParent = parentObject.getString("groupName");
						for(int j=0 ; j< childNamesArray.length() ; j++) {
							String childName = childNamesArray.getString(j);
							if(childName.equals(userGroupName) && parentName.equals(orgParent)) {
								String passwdRuleName = parentObject.getString("passwdRuleName");
								importDetailsMap.put("getRuleName", passwdRuleName);
								// break leaves only the child loop. Later parent or import entries
								// that also match overwrite the values put here.
								break;
							}
						}
					}
				}
			} else{
				JSONArray parentSubOUArray = (JSONArray)PMPThreadLocal.getCustomObjectElement("AD_Import_Parent_SubOU_Name_"+orgId);
				JSONArray parentOUArray = (JSONArray)getAdImportGrpDetails.get("Resources_Password_policy_"+orgId);
				for(int i=0 ; i< parentSubOUArray.length() ; i++) {
					JSONObject orgObject = parentSubOUArray.getJSONObject(i);
					String parentName = orgObject.getString("parentName");
					for(int k=0 ; k< parentOUArray.length() ; k++) {
						JSONObject parentObject = parentOUArray.getJSONObject(k);
						String orgParent = parentObject.getString("groupName");
						JSONArray childNamesArray = orgObject.getJSONArray("childList");
						for(int j=0 ; j< childNamesArray.length() ; j++) {
							String childName = childNamesArray.getString(j);
							if(childName.equals(userGroupName) && parentName.equals(orgParent)) {
								String passwdRuleName = parentObject.getString("passwdRuleName");
								importDetailsMap.put("getRuleName", passwdRuleName);
								break;
							}
						}
					}
				}
			}
		} else {
			HashMap<String, Object> getAdImportGrpDetails = (HashMap<String, Object>)PMPThreadLocal.getCustomObjectElement("ImportUsers_"+orgId);
			if("group".equals(type)){
				JSONArray parentSubGroupArray = (JSONArray)PMPThreadLocal.getCustomObjectElement("AD_Import_Parent_SubGroup_Name_"+orgId);
				JSONArray parentGroupArray = (JSONArray)getAdImportGrpDetails.get("AD_Import_User_Role_Lang_"+orgId);
				for(int i=0 ; i< parentSubGroupArray.length() ; i++) {
					JSONObject groupObject = parentSubGroupArray.getJSONObject(i);
					String parentName = groupObject.getString("parentName");
					for(int k=0 ; k< parentGroupArray.length() ; k++) {
						JSONObject parentObject = parentGroupArray.getJSONObject(k);
						String orgParent = parentObject.getString("groupName");
						String langId = parentObject.getString("langId");
						String roleId = parentObject.getString("roleId");
						String tfaStatus = parentObject.getString("TFAStatus");
						JSONArray childNamesArray = groupObject.getJSONArray("childNames");
						for(int j=0 ; j< childNamesArray.length() ; j++) {
							String childName = childNamesArray.getString(j);
							if(childName.equals(userGroupName) && parentName.equals(orgParent)) {
								importDetailsMap.put("getRoleId", roleId);
								importDetailsMap.put("getLangId", langId);
								importDetailsMap.put("getTFAStatus", tfaStatus);
								break;
							}
						}
					}
				}
			} else{
				// In this branch the sub-OU array comes from the ImportUsers map. The other
				// branches read their sub-group or sub-OU array straight from the thread-local.
				JSONArray parentSubOUArray = (JSONArray)getAdImportGrpDetails.get("AD_Import_Parent_SubOU_Name_"+orgId);
				JSONArray parentOUArray = (JSONArray)getAdImportGrpDetails.get("AD_Import_User_Role_Lang_"+orgId);
				for(int i=0 ; i< parentSubOUArray.length() ; i++) {
					JSONObject oUObject = parentSubOUArray.getJSONObject(i);
					String parentName = oUObject.getString("parentName");
					for(int k=0 ; k< parentOUArray.length() ; k++) {
						JSONObject parentObject = parentOUArray.getJSONObject(k);
						String langId = parentObject.getString("langId");
						String roleId = parentObject.getString("roleId");
						String tfaStatus = parentObject.getString("TFAStatus");
						String orgParent = parentObject.getString("groupName");
						JSONArray childNamesArray = oUObject.getJSONArray("childList");
						for(int j=0 ; j< childNamesArray.length() ; j++) {
							String childName = childNamesArray.getString(j);
							if(childName.equals(userGroupName) && parentName.equals(orgParent)) {
								importDetailsMap.put("getRoleId", roleId);
								importDetailsMap.put("getLangId", langId);
								importDetailsMap.put("getTFAStatus", tfaStatus);
								break;
							}
						}
					}
				}
			}
		}
		return importDetailsMap;
	}

    public static Row getADRow(long domainId, long groupId, long importType, Boolean isFromOU) throws Exception {
        Row adRow = null;
        // isFromOU is unboxed here, so a null value throws. The result is null when no sync row
        // matches all three keys.
        if (isFromOU) {
            Criteria crit = new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "IMPORTTYPE"), importType, 0);
            crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "GROUP_ID"), groupId, 0));
            crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "DOMAIN_ID"), domainId, 0));
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails", crit);
            if (dataObj.containsTable("Ptrx_ActiveDirectoryOUSyncDetails")) {
                adRow = dataObj.getRow("Ptrx_ActiveDirectoryOUSyncDetails");
            }
        } else {
            Criteria crit = new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "IMPORTTYPE"), importType, 0);
            crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "GROUP_ID"), groupId, 0));
            crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "DOMAIN_ID"), domainId, 0));
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails", crit);
            if (dataObj.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails")) {
                adRow = dataObj.getRow("Ptrx_ActiveDirectoryGroupSyncDetails");
            }
        }
        return adRow;
    }

    public static JSONObject importADUsersNow(Long domainId, Long groupId, boolean isFromOU, Long type) throws Exception {
        return importADUsersNow(domainId, groupId, isFromOU, type, new ActiveDirectoryImportProperties());
    }

    public static JSONObject importADUsersNow(Long domainId, Long groupId, boolean isFromOU, Long type, ActiveDirectoryImportProperties activeDirectoryImportProperties) throws Exception {
        String orgId = MSPUtil.getOrgIdFromThreadLocal();
        boolean isRunNow = true;
        HashMap<String, Object> customObj = new HashMap<>();
        JSONObject grpIdJson = new JSONObject();
        grpIdJson.put("groupId", groupId);
        grpIdJson.put("isADImportNow", "true");
        customObj.put("AD_Import_Now_Grp_Id_" + orgId, grpIdJson);
        JSONObject jsonObj = new JSONObject();
        // instanceId is passed as 0 for every run-now sync.
        long instanceId = 0, scheduleId = 0;
        DataObject dataObj;
        if (isFromOU) {
            PMPThreadLocal.setCustomVariablesElement("isGroup_" + orgId, "false");
            Criteria crit = new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "GROUP_ID"), groupId, 0);
            crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "IMPORTTYPE"), type, 0));
            DataObject dataObj1 = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails", crit);
            if (dataObj1.containsTable("Ptrx_ActiveDirectoryOUSyncDetails")) {
                // scheduleId stays 0 when no sync row matches this group and import type. Unlike
                // getADRow, this lookup does not filter by domain.
                scheduleId = (Long) dataObj1.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "SCHEDULE_ID");
            }
        } else {
            PMPThreadLocal.setCustomVariablesElement("isGroup_" + orgId, "true");
            Criteria crit = new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "GROUP_ID"), groupId, 0);
            crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "IMPORTTYPE"), type, 0));
            dataObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails", crit);
            if (dataObj.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails")) {
                scheduleId = (Long) dataObj.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "SCHEDULE_ID");
            }
        }
        // This is stored in the thread-local objects before the sync call runs. The key carries
        // the org id, so a run for one org leaves another org's entry alone.
        PMPThreadLocal.setCustomObjectsElement("RunNow_" + orgId, customObj);
        // A null domain id gives {"Key":"Failure"}. An id with no ActiveDirectoryInfo row returns
        // an empty JSON object with no "Key" at all.
        if (domainId != null) {
            dataObj = PersistenceHandler.getObjects("ActiveDirectoryInfo", "AD_ID", domainId);
            if (dataObj.containsTable("ActiveDirectoryInfo")) {
                Row row = dataObj.getFirstRow("ActiveDirectoryInfo");
                String domainName = (String) row.get("DEFAULTDOMAIN");
                String dcName = (String) row.get("SERVERNAME");
                String loginName = (String) row.get("USERNAME");
                // The stored password goes through two decryption steps, the PMP one first and
                // then AuthUtil. The order must match how it was stored.
                String password = AuthUtil.decryptString(PMPAPI.getInstance().getPMPED().decryptPassword((String) row.get("PASSWORD")));
                Long[] resourceAccountId = getResourceAccountId(domainName);
                long resourceId = 0, accountId = 0;
                // Both ids must be non-zero for the resource account override below. Otherwise the
                // domain's own stored login is used.
                if (resourceAccountId != null && resourceAccountId.length != 0) {
                    resourceId = resourceAccountId[0];
                    accountId = resourceAccountId[1];
                }
                // A mapped resource account overrides the stored domain credentials
                if (resourceId != 0 && accountId != 0) {
                    long passwdId = PersistenceHandler.getPasswordId(accountId);
                    loginName = ResourceUtils.getAccountName(passwdId);
                    password = PersistenceHandler.getPassword(passwdId);
                }
                // The flag is read back from the thread-local variable set in the branch above, so
                // those calls must stay ahead of this line. It holds "false" for an OU import and
                // "true" for a group import.
                boolean isGroup = Boolean.parseBoolean(PMPThreadLocal.getCustomVariablesElement("isGroup_" + orgId));
                // A type of 0 syncs user groups; any other value syncs resource groups. Both type
                // and isFromOU are unboxed, so a null type throws here.
                if (type == 0) {
                    ADGroupsSyncTask.syncUserGroupsFromAD(domainId, domainName, dcName, loginName, password, scheduleId, isGroup, instanceId, isRunNow, activeDirectoryImportProperties);
                    jsonObj.put("Key", "Success");
                } else {
                    ADGroupsSyncTask.syncResourceGroupsFromAD(domainId, domainName, dcName, loginName, password, scheduleId, isGroup, instanceId, isRunNow, activeDirectoryImportProperties);
                    jsonObj.put("Key", "Success");
                }
            }
        } else {
            jsonObj.put("Key", "Failure");
        }

        return jsonObj;
    }

    public static void updateScheduleOwner(Long schId, long changeOwnerUserId, long groupId) throws Exception {
        Row adRow = null;
        // Only the first mapping row for this schedule is changed. The data object is sent for
        // update even when the table is empty.
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ScheduleUserMapping", "INSTANCEID", schId);
        if (dataObj.containsTable("Ptrx_ScheduleUserMapping")) {
            adRow = dataObj.getFirstRow("Ptrx_ScheduleUserMapping");
            adRow.set("CREATEDUSERID", changeOwnerUserId);
            String userName = PersistenceHandler.getUserName(changeOwnerUserId);
            adRow.set("CREATEDUSERFULLNAME", userName);
            dataObj.updateRow(adRow);
        }
        PersistenceHandler.persistence.update(dataObj);
    }

    public static String updateTFAStatusForADSync(String loginUser, long domainId, String adsPath, boolean isFromOU, long importType, String viewName, boolean isTFAEnabled) throws Exception {
        boolean isTFAEnableGobally = TwoFactorAuthUtils.isTwoFactorEnabledGlobaly();
        String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
        String message = null;
        // Only exceptions inside this block become "Failure", logged at INFO. Failures in the TFA
        // check or host lookup above still propagate to the caller.
        try {
            message = "Success";
            // The sync row is written only while two-factor authentication is enabled globally.
            // The audit entry below is written either way.
            if (isTFAEnableGobally) {

                if (isFromOU) {
                    Criteria crit = new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "IMPORTTYPE"), importType, 0);
                    crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "ADSPATH"), adsPath, 0));
                    crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "DOMAIN_ID"), domainId, 0));
                    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails", crit);
                    if (dataObj.containsTable("Ptrx_ActiveDirectoryOUSyncDetails")) {
                        Row row = dataObj.getRow("Ptrx_ActiveDirectoryOUSyncDetails");
                        row.set("ISTFAENABLED", isTFAEnabled);
                        dataObj.updateRow(row);
                        PersistenceHandler.update(dataObj);
                    }
                } else {
                    Criteria crit = new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "IMPORTTYPE"), importType, 0);
                    crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "ADSPATH"), adsPath, 0));
                    crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "DOMAIN_ID"), domainId, 0));
                    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails", crit);
                    if (dataObj.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails")) {
                        Row row = dataObj.getRow("Ptrx_ActiveDirectoryGroupSyncDetails");
                        row.set("ISTFAENABLED", isTFAEnabled);
                        dataObj.updateRow(row);
                        PersistenceHandler.update(dataObj);
                    }
                }
            }
            if (isTFAEnabled) {
                PersistenceHandler.userAudit(adsPath, loginUser, ipAddress, AuditConstants.twofactorAuthenticationModified, I18NUtil.getMsg("java.AuditConstants.Twofactor_Authentication_Enabled"));
            } else {

                PersistenceHandler.userAudit(adsPath, loginUser, ipAddress, AuditConstants.twofactorAuthenticationModified, I18NUtil.getMsg("java.AuditConstants.Twofactor_Authentication_Disabled"));
            }

        } catch (Exception e) {
            message = "Failure";
            log.log(Level.INFO, e.getMessage());
        }
        return message;
    }

    public static void updateADSyncTables(String langCode) throws Exception {
        long langId = 0;
        Boolean isLanguageAllowed = I18NUtil.isLanguageAllowed;
        Criteria crit = new Criteria(new Column("Ptrx_SupportedLanguages", "LANGUAGECODE"), langCode, 0);
        DataObject dataObject = PersistenceHandler.getObjects("Ptrx_SupportedLanguages", crit);
        if (dataObject != null) {
            Row row = dataObject.getRow("Ptrx_SupportedLanguages");
            langId = (Long) row.get("LANGUAGEID");
        }
        // This runs only when language selection is not allowed. In that case every group and OU
        // sync row is forced to the given language id.
        if (!isLanguageAllowed) {
            DataObject dataObject1 = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails", null);
            if (dataObject1.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails")) {
                Iterator iterator = dataObject1.getRows("Ptrx_ActiveDirectoryGroupSyncDetails");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    row.set("LANGUAGEID", langId);
                    dataObject1.updateRow(row);
                }
                PersistenceHandler.persistence.update(dataObject1);
            }
            DataObject dataObject2 = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails", null);
            if (dataObject2.containsTable("Ptrx_ActiveDirectoryOUSyncDetails")) {
                Iterator iterator = dataObject2.getRows("Ptrx_ActiveDirectoryOUSyncDetails");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    row.set("LANGUAGEID", langId);
                    dataObject2.updateRow(row);
                }
                PersistenceHandler.persistence.update(dataObject2);
            }
        }

    }

    private static String fetchADsPath(String domainName, String nodeName) throws Exception {
        String str = null;
        Criteria criteria = null;
        // A group name containing a backslash is escaped before it is matched. The domain name
        // must match with comparison mode 0. The method returns null when nothing matches.
        if (nodeName.contains("\\")) {
            criteria = new Criteria(new Column("Ptrx_ADOUDetails", "GROUPNAME"), ClientUtil.escapeChars(nodeName, "\\"), 2);
        } else {
            criteria = new Criteria(new Column("Ptrx_ADOUDetails", "GROUPNAME"), nodeName, 2);
        }
        criteria = criteria.and(new Criteria(new Column("Ptrx_ADOUDetails", "DOMAINNAME"), domainName, 0));
        DataObject dob = PersistenceHandler.getObjects("Ptrx_ADOUDetails", criteria);
        if (dob.containsTable("Ptrx_ADOUDetails")) {
            str = (String) dob.getFirstValue("Ptrx_ADOUDetails", "ADSPATH");
        }
        return str;
    }

    public static long getOUId(String adsPath, String groupName) throws Exception {
        long ouId = 0;
        Criteria criteria = null;
        // The same backslash escaping is applied here as in fetchADsPath. The method returns 0
        // when no imported OU matches.
        if (groupName.contains("\\")) {
            criteria = new Criteria(new Column("Ptrx_ADOUImportDetails", "GROUPNAME"), ClientUtil.escapeChars(groupName, "\\"), 2);
        } else {
            criteria = new Criteria(new Column("Ptrx_ADOUImportDetails", "GROUPNAME"), groupName, 2);
        }
        criteria = criteria.and(new Criteria(new Column("Ptrx_ADOUImportDetails", "ADSPATH"), adsPath, 0));
        DataObject dob = PersistenceHandler.getObjects("Ptrx_ADOUImportDetails", criteria);
        if (dob.containsTable("Ptrx_ADOUImportDetails")) {
            ouId = (Long) dob.getFirstValue("Ptrx_ADOUImportDetails", "OUID");
        }
        return ouId;
    }

    public static Set<String> addUserGroupNamesForADStatusMessage(String[] userGrpList, String[] cUserGroups, String domainName) {
        // Insertion order is kept and duplicates are dropped. For example, domain CORP with group
        // Admins in both arrays yields one HTML-encoded entry, CORP\Admins. Null entries and
        // groups missing from the loaded AD list are skipped.
        Set<String> importedGroupNames = new LinkedHashSet<>();
        if (userGrpList != null && userGrpList.length > 0) {
            for (int i = 0; i < userGrpList.length; i++) {
                if (userGrpList[i] != null && isGroupPresentInAD(userGrpList[i])) {
                    importedGroupNames.add(PasstrixliteUtil.encodeHTMLAttribute(domainName + "\\" + userGrpList[i]));
                }
            }
        }
        if (cUserGroups != null && cUserGroups.length > 0) {
            for (int i = 0; i < cUserGroups.length; i++) {
                if (cUserGroups[i] != null && isGroupPresentInAD(cUserGroups[i])) {
                    importedGroupNames.add(PasstrixliteUtil.encodeHTMLAttribute(domainName + "\\" + cUserGroups[i]));
                }
            }
        }
        return importedGroupNames;
    }

    // Every group counts as present while no AD group name list has been loaded
    private static boolean isGroupPresentInAD(String groupName) {
        if (ADUserGroupsSync.adGlobalGroupNameList != null && ADUserGroupsSync.adGlobalGroupNameList.size() > 0) {
            return ADUserGroupsSync.adGlobalGroupNameList.contains(groupName);
        }
        return true;
    }

    /**
     * These per-instance sets collect group ids for a later audit. The getters return the live
     * sets, not copies.
     */
    public Set<Long> resGroupIds = new HashSet<>();
    public Set<Long> userGroupIs = new HashSet<>();

    public void setResourceGroupIdsForAudit(Long resGrpId) {
        this.resGroupIds.add(resGrpId);
    }

    public void setUserGroupIdsForAudit(Long userGrpId) {
        this.userGroupIs.add(userGrpId);
    }

    public Set<Long> getResourceGrpIdsForAudit() {
        return this.resGroupIds;
    }

    public Set<Long> getUserGrpIdsForAudit() {
        return this.userGroupIs;
    }

    public static void addAuditForADSchedulesDirectImport(Set<Long> grpIdsForAudit, String scheduleType, Long ad_id, String userAudName, String ipAddress, String operationType) throws Exception {
        String scheduleName = "";
        // With no group ids, no schedule lookup or audit happens.
        if (grpIdsForAudit.isEmpty()) {
            return;
        }

        for (Long grpId : grpIdsForAudit) {
            // The task name is the domain id, then the schedule type, then the group id. For
            // example, ad_id 3, type "T" and group 7 give "3T7". Groups with no task instance get
            // no audit entry.
            scheduleName = ad_id + scheduleType + grpId;
            Long instanceId = ScheduleUtil.getTaskInstanceId(scheduleName);

            if (instanceId != null) {
                String resAudName = ViewScheduleDetails.getResAuditSchDisplayName(instanceId);
                PersistenceHandler.resourceAudit(resAudName, I18NUtil.getMsg("java.AddAccountAction.NA"), userAudName, ipAddress, operationType);
            }
        }
    }

    public static void updateActiveDirectoryScheduleId(Long newScheduleId, Long oldScheduleId, Long importType, Long groupId, String scheduleType) throws Exception {
        // "GROUP" is matched in any case. Every other value, including null, updates the OU table.
        if ("GROUP".equalsIgnoreCase(scheduleType)) {
            // Only rows still holding the old schedule id for this import type and group are moved
            // to the new one.
            Criteria criteria = new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "SCHEDULE_ID"), oldScheduleId, 0).and(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "IMPORTTYPE"), importType, 0).and(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "GROUP_ID"), groupId, 0);
            UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_ActiveDirectoryGroupSyncDetails");
            updateQuery.setCriteria(criteria);
            updateQuery.setUpdateColumn("SCHEDULE_ID", newScheduleId);
            PersistenceHandler.persistence.update(updateQuery);
        } else {
            Criteria criteria = new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "SCHEDULE_ID"), oldScheduleId, 0).and(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "IMPORTTYPE"), importType, 0).and(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "GROUP_ID"), groupId, 0);
            UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_ActiveDirectoryOUSyncDetails");
            updateQuery.setCriteria(criteria);
            updateQuery.setUpdateColumn("SCHEDULE_ID", newScheduleId);
            PersistenceHandler.persistence.update(updateQuery);
        }
    }

    /**
     * Returns 0 rather than null when no domain controller has this server name. If several match,
     * the first one's id is returned.
     */
    public static Long getDomainControllerIdFromName(String serverName) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("ActiveDirectoryInfo", "SERVERNAME"), serverName, 0);
        DataObject dob = PersistenceHandler.getObjects("ActiveDirectoryInfo", criteria);
        if (dob.containsTable("ActiveDirectoryInfo")) {
            return (Long) dob.getFirstValue("ActiveDirectoryInfo", "AD_ID");
        }
        return 0L;
    }
}
