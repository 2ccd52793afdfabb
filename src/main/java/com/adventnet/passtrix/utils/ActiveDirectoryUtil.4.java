package com.adventnet.passtrix.utils;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.asset.util.WorkStationDiscoverUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActiveDirectoryUtil {

    private static Logger log = Logger.getLogger(ActiveDirectoryUtil.class.getName());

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

   
}
