package com.adventnet.passtrix.utils;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.CDNServerUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProcessUtil;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.ldap.DomainUserGroupDetails;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActiveDirectoryUtil {

    private static Logger log = Logger.getLogger(ActiveDirectoryUtil.class.getName());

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

}
