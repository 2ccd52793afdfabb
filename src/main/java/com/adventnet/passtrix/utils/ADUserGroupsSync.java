/*
 * Imports Active Directory groups, organizational units and their computers or users into the
 * application's resource and user groups, and adds discovered accounts to resources. Directory
 * reads go through the shared static helper util or through an LDAP context built by
 * createPMPLdapContext. Results are written through PersistenceHandler and ActiveDirectoryUtil, or
 * collected in a DomainUserGroupDetails object. Group lists fetched per domain are cached in
 * static fields, and getDistinguishedName refreshes userGroupList, which isUserGroup reads later,
 * so those two must run in that order. The recursive group walkers share static parent and child
 * name fields; their list entry points reset those fields before each walk and publish
 * parent/child pairs to a thread-local entry keyed by the current organization.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.CDNServerUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProcessUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.ldap.DomainUserGroupDetails;
import com.adventnet.passtrix.ldap.PMPLdapContext;
import com.adventnet.passtrix.pki.PKIDataProcessor;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.passtrix.resourcegroup.ResourceGroupConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.asset.util.WorkStationDiscoverUtil;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingEnumeration;

import org.json.JSONArray;
import org.json.JSONObject;

public class ADUserGroupsSync {

    private static Logger log = Logger.getLogger(ADUserGroupsSync.class.getName());
    /**
     * Shared directory helper used by most lookups in this class. The static block below fills it;
     * if getInstance throws, the stack trace is printed and the field stays null.
     */
    public static WorkStationDiscoverUtil util = null;

    /**
     * Cache of raw group entries per domain, keyed by the upper-cased domain name.
     * getGroupsFromDomain fills it and getDistinguishedName reads it, so a domain's groups are
     * queried once until the entry is replaced.
     */
    public static Hashtable<String,ArrayList<Properties>> groupStore = new Hashtable<String,ArrayList<Properties>>();

    /**
     * Group entries most recently loaded by getDistinguishedName, either fetched or taken from
     * groupStore. isUserGroup scans this list, so it reflects only the domain last resolved.
     */
    public static ArrayList userGroupList = new ArrayList();

    public static JSONObject groupNameList = new JSONObject();
    /**
     * Group names from the last getFormatedUserGroup call; each call overwrites them.
     */
    public static ArrayList adGlobalGroupNameList = new ArrayList();
    static {

        try {
            util = WorkStationDiscoverUtil.getInstance();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    /**
     * Root group name and nested group names of the walk in progress. The recursive walkers set
     * them when they start at a root (parent null), and the list entry points read them after each
     * root returns. Being static, they are shared by every caller in the JVM.
     */
    private static String userGroupParentName;
    private static ArrayList userGroupChildNames = new ArrayList();
    /**
     * Root name for resource group walks; the resource walker appends its nested names to
     * userGroupChildNames as well.
     */
    private static String resourceGroupParentName;

    public static String getFormatedUserGroup(String domain, ArrayList dcList,
                                              String userName, String password, boolean isSSL, String viewName, String isTFAEnabled, String tfaStatus) throws Exception {
        // Delegates with zero role, language and rule ids, which getFormatedStringFromUGList
        // copies into every group entry.
        return getFormatedUserGroup(domain, dcList, userName, password, isSSL, viewName, isTFAEnabled, tfaStatus, 0L, 0L, 0L);
    }

    /**
     * Picks the first domain controller in dcList for which a base DN can be read with the given
     * credentials, then lists the domain's groups through it and formats them as JSON. A
     * controller whose lookup throws or yields null is skipped. If none succeeds, dcName keeps the
     * last entry and the group lookup still runs against it. An empty dcList leaves dcName null
     * and returns the empty string, and so does a null dcList.
     */
    public static String getFormatedUserGroup(String domain, ArrayList dcList,
                                              String userName, String password, boolean isSSL, String viewName, String isTFAEnabled, String tfaStatus, Long roleId, Long langId, Long ruleId) throws Exception {
        String toRet = "";
        String dcName = null;
        log.log(Level.INFO, "calling .. getFor..");
        if (dcList != null) {
            int size = dcList.size();
            for (int i = 0; i < size; i++) {
                dcName = (String) dcList.get(i);
                log.log(Level.INFO, dcName);
                // check if it is invalid, exception for wrong credentials
                try {
                    // getBaseDN serves here as a credential and reachability check for this
                    // controller.
                    String rootDNC = getBaseDN(domain, dcName, userName, password, isSSL);
                    log.log(Level.INFO, "Root DNC :{0}", new Object[]{rootDNC});
                    if (rootDNC != null) {
                        // Stops at the first controller that answers, so dcName names it.
                        break;
                    }
                } catch (Exception ex) {
                    log.log(Level.INFO, "Exception occurred for the dc name :{0}", new Object[]{dcName});
                }
            }
            if (dcName != null) {
                ArrayList list = getGroupsFromDomain(domain, dcName, userName, password, isSSL);
                // Publishes the fetched names in the static field for other readers of
                // adGlobalGroupNameList.
                adGlobalGroupNameList = list;
                toRet = getFormatedStringFromUGList(list, viewName, isTFAEnabled, tfaStatus, roleId, langId, ruleId);
            }
            return toRet;
        }

        return toRet;
    }

    /**
     * Builds a JSON array for group selection: a header object first, then one object per group,
     * or a header alone when the group count reaches the limit. The array is empty, serialized as
     * "[]", when list is null or empty or viewName is null. Each name is stored three ways:
     * HTML-attribute encoded, JavaScript encoded, and raw for searching.
     */
    public static String getFormatedStringFromUGList(ArrayList list, String viewName, String isTFAEnabled, String tfaStatus, Long roleId, Long langId, Long ruleId) throws Exception{

        JSONArray groupNameParentList = new JSONArray();

        if (list != null && !list.isEmpty() && viewName != null) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("<div id=\"selectedGroups\" class=\"customTable\">");
            int listLength = list.size();
            // Default cap of 10000 groups. The domain.group.limit system property overrides it; an
            // unparseable value is logged and the default is kept.
            int groupLimit = 10000;
            String groupLimitStr = PasstrixliteUtil.getSystemProperty("domain.group.limit");
            if(groupLimitStr != null) {
                try {
                    groupLimit = Integer.parseInt(groupLimitStr);
                    log.log(Level.FINEST,"Group Limit got from System properties : {0}", groupLimitStr);
                }
                catch(Exception ex) {
                    log.log(Level.FINEST,ex.getMessage());
                    log.log(Level.FINEST, ex.toString());
                }
            }
            log.log(Level.FINEST,"Group Limit : {0}", groupLimit);

            //include no results found div
            stringBuffer.append("<div class=\"custom-table-row hide\" id=\"noResultsFound\">" + I18NUserUtil.getMsg("java.UserSessions.NoResultsFound") +"</div>");
            // The comparison is strictly less than: with the default limit, 9999 groups are listed
            // one by one, while 10000 produce only the over-limit header.
            if( listLength < groupLimit ) {
                String groupName = null;

                //leading entry with the group count
                JSONObject groupList = new JSONObject();
                // The header holds the total count and an empty search name, so this branch always
                // yields listLength + 1 objects.
                groupList.put("noOfGroups",listLength);
                groupList.put("searchGroupName","");
                groupNameParentList.put(groupList);

                for (int i = 0; i < listLength; i++) {
                    groupName = (String) list.get(i);
                    JSONObject jObj = new JSONObject();
                    // The id is the position in the input list, so ids run from 0 to listLength -
                    // 1.
                    jObj.put("id",i);
                    jObj.put("groupName",PasstrixliteUtil.encodeHTMLAttribute(groupName));
                    jObj.put("GroupNameJSEncode", PasstrixliteUtil.encodeJavaScript(groupName));
                    jObj.put("searchGroupName",groupName);
                    jObj.put("isSelected",false);
                    // Every entry carries the same TFA flag and the same role, language and policy
                    // ids passed in; none are looked up per group.
                    jObj.put("TFAStatus", PasstrixliteUtil.encodeHTMLAttribute(isTFAEnabled));
                    jObj.put("roleId",roleId);
                    jObj.put("langId",langId);
                    jObj.put("policyId",ruleId);
                    groupNameParentList.put(jObj);
                }
            }
            else {
                //if the group count reaches the limit.. set a param which we can use to display the Large Group Div.
                JSONObject groupList = new JSONObject();
                groupList.put("noOfGroups",listLength);
                // Marker the caller checks to show the large-group view instead of individual
                // entries.
                groupList.put("LargeGroupHtmlContent","GroupLimitExceed");
                groupNameParentList.put(groupList);
            }
        }
        return groupNameParentList.toString();
    }

    /**
     * Returns the sAMAccountName of every object matching the group filter, read through a freshly
     * built LDAP context. The empty list created first is replaced by the context's result.
     */
    public static ArrayList getUserGroupsFromDomain(String domain, String domainController,
                                                    String userName, String password, boolean isSSL) throws Exception {
        log.log(Level.FINE, "Going to call getUserGroupsFromDomain");
        PMPLdapContext pContext = createPMPLdapContext(domain, domainController, userName, password, isSSL);
        String filter = "(&(objectClass=group)(objectCategory=group))";
        NamingEnumeration answer = pContext.getNamingEnumeration(filter);
        ArrayList userGroupList = new ArrayList();
        userGroupList = pContext.getPropertyListFromDomain(answer, "sAMAccountName");
        return userGroupList;
    }

    /**
     * Builds an LDAP context authenticated as userName. It reads the user's adsPath through the
     * shared helper, strips it to a distinguished name with getUserName, and finds the domain's
     * base DN. Both values are set on the context before createLdapContext is called. A missing
     * adsPath gives a null user name, and a failure in either directory read propagates to the
     * caller.
     */
    public static PMPLdapContext createPMPLdapContext(String domain, String domainController,
                                                String userName, String password, boolean isSSL) throws Exception {
        ArrayList propList = new ArrayList();
        propList.add("adsPath");
        Properties props = util.getDomainUserInfo(domain, domainController, userName, userName, password, propList, isSSL);
        String adsPath = props.getProperty("adsPath");
        String baseDN = getBaseDN(domain, domainController, userName, password, isSSL);
        String fqUserName = getUserName(adsPath);

        // initial context creation
        PMPLdapContext pContext = new PMPLdapContext(domain, domainController, userName, password, isSSL);
        pContext.setFQUserName(fqUserName);
        pContext.setBaseDN(baseDN);
        pContext.createLdapContext();
        return pContext;
    }

    /**
     * Imports computers from each selected organizational unit into a resource group named by
     * groupHash, linking the group to its parent. Returns true once any computer's properties have
     * been read. For each OU it picks the password policy id, removes the OU's current computers
     * from the group, then adds each computer and starts asynchronous account and service-account
     * discovery for it. Imported and existing counts are recorded in errDetails. A failure on one
     * computer is logged and the loop moves on.
     */
    public static boolean createResourceGroupFromOUs(boolean isSync,
            String userName, String domainName, String domainController, String loginName, String password, String ipAddress, Hashtable groupHash, String[] selectedOUs, ADErrorDetails errDetails, boolean isSSL, boolean isTree, boolean importDisabled) throws Exception {
        boolean isDomainUpdate = false;
        HashMap<String,String> ruleMap = new HashMap<String,String>();
        long ruleId = 0;
        Long resGroupId = 0L;

        // Processes the OUs in reverse order of selection; for {A, B, C} the loop visits C, then
        // B, then A.
        String[] reversedSelectedOuArray = new String[selectedOUs.length];
        for (int i = 0; i < reversedSelectedOuArray.length; i++) {
            reversedSelectedOuArray[i] = selectedOUs[((selectedOUs.length)-1)-i];
        }
        selectedOUs = reversedSelectedOuArray;

        if (selectedOUs != null) {
            int length = selectedOUs.length;
            int userCount = 0;
            int failedUserCount = 0;
            int alreadyExistingUserCount = 0;
            ArrayList<String> addedResource = new ArrayList();
            for (int i = 0; i < length; i++) {
                String searchDN = selectedOUs[i];
                String resourceGroupName = (String) groupHash.get(searchDN);
                String orgId = MSPUtil.getOrgIdFromThreadLocal();

                // During a scheduled sync, the policy comes from the stored OU sync row for this
                // group. A direct import reads it from a thread-local variable, and any other
                // import takes it from the OU's saved import details. ruleId is declared outside
                // the loop, so when none of these yields a value, the id from the previous OU
                // stays in use, or 0 for the first OU.
                boolean syncResourceSchedule = Boolean.parseBoolean(PMPThreadLocal.getCustomVariablesElement("syncResourceSchedule_"+orgId));
                if (syncResourceSchedule) {
                    resGroupId = MSPUtil.getResourceGroupId(resourceGroupName);
                    Criteria crit = new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "ADSPATH"), resourceGroupName, 0);
                    crit = crit.and(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "IMPORTTYPE"), Integer.valueOf(1), 0);
                    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails", crit);
                    if (dataObj.containsTable("Ptrx_ActiveDirectoryOUSyncDetails")) {
                        ruleId = (Long) dataObj.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "PASSWDRULEID");
                    }
                } else{
                    try {
                        boolean directResImport= Boolean.parseBoolean(PMPThreadLocal.getCustomVariablesElement("isDirectResourceOUImport_"+orgId)); 
                        if(directResImport){
                            ruleId = Long.parseLong(PMPThreadLocal.getCustomVariablesElement("PasswordPolicy_"+orgId));
                        }else{
                            String  OuId = ActiveDirectoryUtil.getOuIdForGivenGrpName(resourceGroupName,true);
                            ruleMap = ActiveDirectoryUtil.getUserImportDetails(OuId,true);
                            ruleId = Long.parseLong(ruleMap.get("getRuleName"));
                        }  
                    }catch(Exception e) {
                        log.info("Exception while finding  Org Id  password policy :"+e);
                    }
                  
                }
                // Parent resource group id used for nesting, or null when it can't be found.
                Long parentId = getParentIdForGroup(domainName, resourceGroupName, searchDN);
                String[] resources = null;
                try {
                    // A lookup failure leaves resources null, so the OU is handled as empty below.
                    resources = util.getComputersInOrgUnits(domainName, searchDN, loginName, password, "19700101000000", isSSL);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                log.log(Level.INFO, "resources.length = {0}", new Object[]{resources != null ? resources.length : 0});
                // Domain suffix of the OU, such as CORP.LOCAL for OU=Servers,DC=corp,DC=local. It
                // is used for membership removal and for the optional FQDN form of names.
                String fqdn = getFQDNFromSearchDN(searchDN);
                // Before re-adding, the OU's computers are taken out of the group. In tree mode
                // without the subou.enabled property, the group is addressed as domain\group;
                // otherwise it is addressed by its plain name.
                if (resources != null && resources.length > 0) {
                    ArrayList resourcesList = getArrayListFromArray(resources);
                    if (isTree && !"true".equals(PasstrixliteUtil.getSystemProperty("subou.enabled"))) {
                        ActiveDirectoryUtil.deleteResourcesFromGroup(domainName + "\\" + resourceGroupName, resourcesList, fqdn);
                    } else {
                        ActiveDirectoryUtil.deleteResourcesFromGroup(resourceGroupName, resourcesList, fqdn);
                    }
                }

                if (resources != null && resources.length > 0) {
                    if (!resources[0].equals(null)) {
                        int uCount = resources.length;

                        if (uCount > 0) {
                            for (int j = 0; j < uCount; j++) {
                                try {
                                    String resource = resources[j];
                                    // Reads the computer's directory attributes; if this throws,
                                    // the catch below skips just this computer.
                                    Properties props = getResourceProperties(domainName, domainController, resource, loginName, password, isSSL);
                                    isDomainUpdate = true;
                                    // With resource.fqdn set to true, the resource name becomes
                                    // the lower-case host plus the lower-case domain, so WEB01 in
                                    // CORP.LOCAL becomes web01.corp.local. Later lookups and group
                                    // membership use that name.
                                    if("true".equals(PasstrixliteUtil.getSystemProperty("resource.fqdn"))) {
                                        boolean isADPrintEnabled = Boolean.valueOf(PasstrixliteUtil.getSystemProperty("isADPrintEnabled")).booleanValue();
                                        log.log(Level.FINEST,"Going to add fqdn along with the resource {0}",resource);
                                        resource = resource.toLowerCase() + "." + fqdn.toLowerCase();
                                    }
                                    // addStatus 1 means counted as imported, which always holds in
                                    // the RAM-only edition. 0 means the add call returned false
                                    // and the computer is reported as already existing. 2 means no
                                    // add was attempted because the computer is disabled and
                                    // importDisabled is false.
                                    int addStatus = 2;
                                    boolean isDisabled = false;
                                    String userAccountControl = props.getProperty("userAccountControl");
                                    props.setProperty("PasswordPolicy", PMPUtils.getPolicyName(ruleId));
                                    // The disabled flag is derived from userAccountControl only
                                    // when that attribute holds a valid value; otherwise the
                                    // computer counts as enabled.
                                    if (MSPUtil.isValid(userAccountControl)) {
                                        isDisabled = ActiveDirectoryUtil.isResourceDisabled(Long.parseLong(userAccountControl));
                                    }
                                    if (FeatureEditionMapper.isRAMOnly()) {
                                        addStatus = 1;
                                    }
                                    else if (importDisabled || !isDisabled) {
                                        boolean isSuccess = ActiveDirectoryUtil.addResourceToPMP(props,
                                                resource, userName, ipAddress,domainName);
                                        addStatus = isSuccess ? 1 : 0;
                                    }

                                    // Account discovery runs only for resources that exist after
                                    // the add, or for every resource in the RAM-only edition. The
                                    // addedResource list limits it to one start per resource name
                                    // across all OUs of this call.
                                    if (PersistenceHandler.isResourceExists(resource) || FeatureEditionMapper.isRAMOnly()) {
                                        isDomainUpdate = true;
                                        if(!addedResource.contains(resource)) {
                                            addedResource.add(resource);
                                            ProcessUtil.addAccountAsync(userName, domainName, resource, ipAddress,loginName,password);
                                            // Service-account discovery defaults to on when
                                            // autodiscover.serviceaccount is unset.
                                            boolean addSerAcc = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("autodiscover.serviceaccount","true"));
                                            if(addSerAcc){
                                                ProcessUtil.addServiceAccountAsync(userName, domainName, resource, domainController,ipAddress,loginName,password);
                                            }
                                        }
                                            
                                        // The disabled state is refreshed only when both the name
                                        // and the properties are present.
                                        if(resource != null && props != null &&  !"".equals(resource)) {
                                           ActiveDirectoryUtil.updateIsResDisabled(resource, props);
                                        }
                                        else{
                                            log.log(Level.INFO, "Ingnored the isdisabled check due to null value in resource or props ");
                                        }
                                    }
                                    if (addStatus == 1) {
                                        userCount++;
                                        if (!isSync && !FeatureEditionMapper.isRAMOnly()) {
                                            ClientLogUtil.addImportADMessage(domainName + "_RESOURCE_" + userName, "<div class=\"green_style\"><span class=\"icon-tick hand ad_importedgroupplusminus\"></span>&nbsp;" + PasstrixliteUtil.encodeHTML(resource) + I18NUserUtil.getMsg("java.ADUserGroupsSync.Imported_from_domain") + "</div>");
                                        }
                                        String groupName = resourceGroupName;
                                        if (groupName.indexOf(domainName) == -1) {
                                            groupName = groupName + "@" + domainName.toUpperCase();
                                        }
                                        // On the imported path, group membership is skipped in the
                                        // RAM-only edition; the existing path below assigns the
                                        // group regardless.
                                        if (groupName != null && !FeatureEditionMapper.isRAMOnly()) {
                                            ActiveDirectoryUtil.createResourceGroup(userName, resource, groupName, domainName, ipAddress, parentId, isTree, true);
                                            errDetails.addUserToList(groupName, resource);
                                        }
                                    } else if (addStatus == 0) {
                                        if (!isSync && !FeatureEditionMapper.isRAMOnly()) {
                                            ClientLogUtil.addImportADMessage(domainName + "_RESOURCE_" + userName, "<div class=\"blue_style\"><span class=\"icon-seltick hand ad_importedgroupplusminus\"></span>&nbsp;" + PasstrixliteUtil.encodeHTML(resource) + I18NUserUtil.getMsg("java.ADUserGroupsSync.Resource_already_exists") + "</div>");
                                        }
                                        String groupName = resourceGroupName;
                                        if (groupName.indexOf(domainName) == -1) {
                                            groupName = groupName + "@" + domainName.toUpperCase();
                                        }
                                        if (groupName != null) {
                                            ActiveDirectoryUtil.createResourceGroup(userName, resource, groupName, domainName, ipAddress, parentId, isTree, true);
                                            errDetails.addUserToList(groupName, resource);
                                        }
                                        // The existing list in errDetails is checked so that a
                                        // computer found in several OUs is counted once.
                                        if (!errDetails.getExistingUserList().contains(resource)) {
                                            errDetails.addExistingUserToList(resource);
                                            alreadyExistingUserCount++;
                                        }
                                    }
                                } catch (Exception ex) {
                                    log.log(Level.INFO, "Exception occurred, skipping this resource processing : " + ex.getMessage(), ex);
                                }
                            }
                        }
                    }
                } else {
                    // An OU with no computers, or whose lookup failed, still gets its resource
                    // group created, with a null member.
                    String groupName = resourceGroupName;
                    if (groupName.indexOf(domainName) == -1) {
                        groupName = groupName + "@" + domainName.toUpperCase();
                    }
                    ActiveDirectoryUtil.createResourceGroup(userName, null, groupName, domainName, ipAddress, parentId, isTree, true);
                    errDetails.addUserToList(groupName, null);
                }
                // Clears the related audit ids from the thread-local once per OU.
                AuditUtils.clearRelatedAuditId();//clears the relatedaudits from thread local variable
            }
            errDetails.setImportedUserCount(userCount);
            errDetails.setExistingUserCount(alreadyExistingUserCount);
            errDetails.setFailedUserCount(failedUserCount);
        }

        return isDomainUpdate;
    }

    /**
     * Copies the array into a new list in the same order.
     */
    public static ArrayList getArrayListFromArray(String[] resources) {
        ArrayList resourcesList = new ArrayList();
        for (int i = 0; i < resources.length; i++) {
            resourcesList.add(resources[i]);
        }
        return resourcesList;
    }

    /**
     * Requests these attributes for the computer from the shared helper. userAccountControl feeds
     * the disabled check in createResourceGroupFromOUs, which also overwrites the PasswordPolicy
     * entry.
     */
    public static Properties getResourceProperties(String domainName, String domainController, String resource, String loginName, String password, boolean isSSL) throws Exception {
        ArrayList<String> aList = new ArrayList<String>();
        aList.add("mail");
        aList.add("displayName");
        aList.add("description");
        aList.add("givenName");
        aList.add("sn");
        aList.add("physicalDeliveryOfficeName");
        aList.add("department");
        aList.add("ADsPath");
        aList.add("userPrincipalName");
        aList.add("distinguishedName");
        aList.add("title");
        aList.add("location");
        aList.add("userAccountControl");
        aList.add("operatingSystem");
        aList.add("PasswordPolicy");

        Properties props = util.getDomainUserInfo(domainName, domainController, resource, loginName, password, aList, isSSL, false);
        return props;
    }

    /**
     * Resolves each requested group name to its distinguished name and walks its membership
     * through the directory helper, collecting computers into dugDetails. Names that resolve to no
     * DN are skipped. For each root with nested groups, a parentName/childNames pair is added to
     * an array. The array is stored in the thread-local under the current organization id,
     * replacing any earlier value.
     */
    public static DomainUserGroupDetails createResourceGroupFromDomain(String domain, String domainController,
                                                                       String userName, String password, ArrayList resourceGroups, boolean isSSL) throws Exception {
        String orgId = MSPUtil.getOrgIdFromThreadLocal();
        DomainUserGroupDetails dugDetails = new DomainUserGroupDetails();
        dugDetails.setSSLAuthentication(isSSL);
        if (resourceGroups != null && !resourceGroups.isEmpty()) {
            JSONArray parentSubGroupArray = new JSONArray();
            int size = resourceGroups.size();
            resourceGroupParentName = null;
            userGroupChildNames.clear();
            for (int i = 0; i < size; i++) {
                JSONObject parentSubGroupJSONObject = new JSONObject();
                String resourceGroupName = (String) resourceGroups.get(i);
                // The group name list is cleared per root, so after the loop it holds only the
                // names seen under the last root.
                dugDetails.clearUserGroupNameList();
                String dnOfGroupName = getDistinguishedName(domain, domainController, userName, password, isSSL, resourceGroupName);
                // setDNName runs for every root, so dugDetails ends up with the DN of the last
                // one, which may be null.
                dugDetails.setDNName(dnOfGroupName);
                if (dnOfGroupName != null) {
                    createResourceGroupFromDomain(domain, domainController, userName, password, resourceGroupName, dnOfGroupName, isSSL, dugDetails, null);
                    // The walk for this root reset userGroupChildNames and
                    // resourceGroupParentName, so their values here belong to this root alone.
                    if (!userGroupChildNames.isEmpty()) {
                        parentSubGroupJSONObject.put("parentName", resourceGroupParentName);
                        parentSubGroupJSONObject.put("childNames", userGroupChildNames);
                        parentSubGroupArray.put(parentSubGroupJSONObject);
                    }
                }
            }
            // The array is stored even when no root had nested groups, in which case it is empty.
            PMPThreadLocal.setCustomObjectsElement("AD_Import_Parent_SubGroup_Name_"+orgId, parentSubGroupArray);
        }
        return dugDetails;
    }

    /**
     * LDAP-based walk of a computer group. It reads the group's member DNs, recurses into members
     * that are groups, and records computer members under a path of group names joined by the
     * separator token. For root A containing group B, which contains host H, H is added under
     * A<sep>B.
     */
    public static void createResourceGroupFromDomain(PMPLdapContext pContext, String resourceGroupName,
                                               DomainUserGroupDetails dugDetails, String parent) throws Exception {
        // The group name is escaped before it enters the filter, so characters such as * or ( in a
        // name match literally.
        String filter = "(&(sAMAccountName=" + escapeLdapFilterValue(resourceGroupName) + ")(objectClass=group)(objectCategory=group))";
        NamingEnumeration answer = pContext.getNamingEnumeration(filter);
        ArrayList memberList = new ArrayList();
        memberList = pContext.getPropertyListFromDomain(answer, "member");
        if (parent == null) {
            parent = resourceGroupName;
        } else {
            parent = parent + "__PMP__" + resourceGroupName;
        }

        log.log(Level.INFO, "Members of the group : {0} : {1}", new Object[]{resourceGroupName, memberList});
        int count = memberList.size();
        // Each group visited, nested ones included, is added to the name list before its members
        // are read.
        dugDetails.addUserGroupNameToList(resourceGroupName);
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                String member = (String) memberList.get(i);
                // isDomainGroup returns the nested group's sAMAccountName, or the literal "false"
                // when the DN isn't a group.
                String ugName = isDomainGroup(pContext, member);
                if (!"false".equals(ugName)) {
                    createResourceGroupFromDomain(pContext, ugName, dugDetails, parent);
                } else {
                    // Members that are neither groups nor computers yield null here and are
                    // dropped.
                    String sAMAccountName = getComputerName(pContext, member);
                    if (sAMAccountName != null) {
                        dugDetails.addUserToGroup(parent, sAMAccountName);
                    }
                }
            }
        }
    }

    /**
     * User-group counterpart of the resource group list method. It resets the shared parent and
     * child names once, resolves each name's DN, walks it with the helper-based recursion and
     * publishes parent/child pairs to the same thread-local key. Unresolved names are skipped, and
     * the group-name list in dugDetails is cleared before each root.
     */
    public static DomainUserGroupDetails createUserGroupFromDomain(String domain, String domainController, String userName, String password, ArrayList userGroups, boolean isSSL) throws Exception {
        String orgId = MSPUtil.getOrgIdFromThreadLocal();
        DomainUserGroupDetails dugDetails = new DomainUserGroupDetails();
        dugDetails.setSSLAuthentication(isSSL);
        userGroupParentName = null;
        userGroupChildNames.clear();
        if (userGroups != null && !userGroups.isEmpty()) {
            JSONArray parentSubGroupArray = new JSONArray();
            int size = userGroups.size();
            for (int i = 0; i < size; i++) {
                JSONObject parentSubGroupJSONObject = new JSONObject();
                String userGroupName = (String) userGroups.get(i);
                dugDetails.clearUserGroupNameList();
                String dnOfGroupName = getDistinguishedName(domain, domainController, userName, password, isSSL, userGroupName);
                if (dnOfGroupName != null) {
                    createUserGroupFromDomain(domain, domainController, userName, password, isSSL, userGroupName, dnOfGroupName, dugDetails, null);
                    if (!userGroupChildNames.isEmpty()) {
                        parentSubGroupJSONObject.put("parentName", userGroupParentName);
                        parentSubGroupJSONObject.put("childNames", userGroupChildNames);
                        parentSubGroupArray.put(parentSubGroupJSONObject);
                    }
                }
            }
            // Stored even when no root had nested groups, as an empty array.
            PMPThreadLocal.setCustomObjectsElement("AD_Import_Parent_SubGroup_Name_"+orgId, parentSubGroupArray);
        }
        return dugDetails;
    }

    /**
     * Recursive walk of a user group. At each level the path gains the group name plus the
     * separator token, so root A gives A<sep> and nested B gives A<sep>B<sep>. Members whose
     * adsPath has members of its own are treated as groups and walked; the rest are added under
     * the path. Any exception is printed and swallowed, so one failing branch doesn't stop the
     * caller's loop.
     */
    public static void createUserGroupFromDomain(String domain, String domainController,
                                                 String userName, String password, boolean isSSL, String userGroupName, String dname, DomainUserGroupDetails dugDetails, String parent) throws Exception {
        try {
            boolean isRecursive = false;
            log.finest(" userGroupName : "+userGroupName+" parent : "+parent+" dugDetails : "+dugDetails);
            if (userGroupName == null) {
                return;
            }
            // If the path already contains this group, it is a cycle. The group is still recorded
            // and its direct non-group members added, but nested groups are not walked again,
            // which ends the recursion.
            if (parent != null && parent.indexOf(userGroupName+"__PMP__") != -1) {
                isRecursive = true;
                log.info(" ### Redundant AD UserGroup found ###  : " + userGroupName  + " Parent : " + parent);
            }
            // A null parent marks a root: the shared child list is reset and the root name stored.
            // Deeper levels add their names to that list, once each.
            if (parent == null) {
                parent = userGroupName+"__PMP__";
                userGroupChildNames.clear();
                userGroupParentName = userGroupName;
            } else {
                parent = parent + userGroupName+"__PMP__";
                if (!userGroupChildNames.contains(userGroupName)) {
                    userGroupChildNames.add(userGroupName);
                }
            }
            dugDetails.addUserGroupNameToList(userGroupName);
            // The helper's last flag is false here, while the resource walker passes true.
            ArrayList list = util.getUsersFromADGroup(domain, domainController, userName, password, dname, isSSL, false);
            if (!list.isEmpty()) {
                int count = list.size();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        Properties props = (Properties) list.get(i);
                        if (props.getProperty("name") != null) {
                            String name = props.getProperty("name");
                            String groupdn = props.getProperty("adsPath");
                            // isGroupInDomain is true only for DNs with at least one member, so an
                            // empty nested group falls to the else branch.
                            if (isGroupInDomain(groupdn, domain, domainController, userName, password, isSSL, false)) {
                                if(!isRecursive) {
                                    createUserGroupFromDomain(domain, domainController, userName, password, isSSL, name, groupdn, dugDetails, parent);
                                }
                            }else {
                                // An empty nested group is recognized through the group list last
                                // loaded by getDistinguishedName and reported as empty. It is also
                                // added to the path as a member name.
                                if (isUserGroup(name)) {
                                    dugDetails.addEmptyGroupList(name);
                                }
                                dugDetails.addUserToGroup(parent, props.getProperty("name"));
                            }
                        }
                    }
                }
            } else {
                // A group with no members at all is recorded as empty.
                dugDetails.addEmptyGroupList(userGroupName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * LDAP-based user group walk with the same shape as the computer walk above. Leaf members are
     * resolved through getSAMAccountName, so only objects matching the user/person filter are
     * recorded. Paths run root A, then A<sep>B, with no trailing separator.
     */
    public static void createUserGroupFromDomain(PMPLdapContext pContext, String userGroupName,
                                           DomainUserGroupDetails dugDetails, String parent) throws Exception {
        String filter = "(&(sAMAccountName=" + escapeLdapFilterValue(userGroupName) + ")(objectClass=group)(objectCategory=group))";
        NamingEnumeration answer = pContext.getNamingEnumeration(filter);
        ArrayList memberList = new ArrayList();
        memberList = pContext.getPropertyListFromDomain(answer, "member");
        log.log(Level.INFO, "User Group Name : ", userGroupName);
        log.log(Level.INFO, "Member List : ", memberList);
        int count = memberList.size();
        dugDetails.addUserGroupNameToList(userGroupName);
        if (parent == null) {
            parent = userGroupName;
        } else {
            parent = parent + "__PMP__" + userGroupName;
        }
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                String member = (String) memberList.get(i);
                String ugName = isDomainGroup(pContext, member);
                if (!"false".equals(ugName)) {
                    createUserGroupFromDomain(pContext, ugName, dugDetails, parent);
                } else {
                    String sAMAccountName = getSAMAccountName(pContext, member);
                    if (sAMAccountName != null) {
                        dugDetails.addUserToGroup(parent, sAMAccountName);
                    }
                }
            }
        }
    }

    /**
     * Looks up the DN as a computer object and returns its cn rather than its sAMAccountName; null
     * when the DN isn't a computer.
     */
    public static String getComputerName(PMPLdapContext pContext, String member) throws Exception {
        String samAccountName = null;
        String filter = "(&(distinguishedName=" + escapeLdapFilterValue(member) + ")(objectClass=computer)(objectCategory=computer))";
        NamingEnumeration answer = pContext.getNamingEnumeration(filter);
        ArrayList memberList = new ArrayList();
        memberList = pContext.getPropertyListFromDomain(answer, "cn");
        if (memberList != null && !memberList.isEmpty()) {
            samAccountName = (String)memberList.get(0);
        }
        return samAccountName;
    }

    /**
     * Returns the first sAMAccountName of a user/person object with this DN, or null when none
     * matches.
     */
    public static String getSAMAccountName(PMPLdapContext pContext, String member) throws Exception {
        String samAccountName = null;
        String filter = "(&(distinguishedName=" + escapeLdapFilterValue(member) + ")(objectClass=user)(objectCategory=person))";
        NamingEnumeration answer = pContext.getNamingEnumeration(filter);
        ArrayList memberList = new ArrayList();
        memberList = pContext.getPropertyListFromDomain(answer, "sAMAccountName");
        if (memberList != null && !memberList.isEmpty()) {
            samAccountName = (String)memberList.get(0);
        }
        return samAccountName;
    }
    /**
     * Returns the group's sAMAccountName, or the literal "false" when the DN matches no group.
     * Callers therefore compare against "false", not null.
     */
    public static String isDomainGroup(PMPLdapContext pContext, String dn) throws Exception {
        String isDomainGroup = "false";
        String filter = "(&(distinguishedName=" + escapeLdapFilterValue(dn) + ")(objectClass=group)(objectCategory=group))";
        NamingEnumeration answer = pContext.getNamingEnumeration(filter);
        ArrayList memberList = new ArrayList();
        memberList = pContext.getPropertyListFromDomain(answer, "sAMAccountName");
        if (memberList != null && !memberList.isEmpty()) {
            isDomainGroup = (String) memberList.get(0);
        }
        return isDomainGroup;
    }

    // Escapes the special characters of an LDAP filter assertion value (RFC 4515)
    private static String escapeLdapFilterValue(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
                case '\\':
                    escaped.append("\\5c");
                    break;
                case '*':
                    escaped.append("\\2a");
                    break;
                case '(':
                    escaped.append("\\28");
                    break;
                case ')':
                    escaped.append("\\29");
                    break;
                case '\0':
                    escaped.append("\\00");
                    break;
                // Other characters, including non-ASCII ones, are copied as is; for example, a(b)*
                // becomes a\28b\29\2a.
                default:
                    escaped.append(ch);
            }
        }
        return escaped.toString();
    }

    public static String getBaseDN(String domain, String domainController, String userName, String password, boolean isSSL) throws Exception {
        String baseDN = null;
        ArrayList list = new ArrayList();
        if("true".equals(PasstrixliteUtil.getSystemProperty("subou.enabled"))) {
            list = util.getOrgUnitsInDomain(domain, domainController, userName, password, isSSL, true);
        }
        else {
            list = util.getOrgUnitsInDomain(domain, domainController, userName, password, isSSL, false);
        }
        if (list != null && !list.isEmpty()) {
            Properties props = (Properties) list.get(0);
            baseDN = props.getProperty("adsPath");
            log.log(Level.INFO, "Root DN {0}", new Object[]{baseDN});
            if (baseDN != null) {
                String pLDAP = baseDN.substring(7);
                baseDN = pLDAP.substring(pLDAP.indexOf("/") + 1);
            }
        }
        return baseDN;
    }

    public static String getUserName(String distinguishedName) throws Exception {
        String userName = null;
        if (distinguishedName != null) {
            String pLDAP = distinguishedName.substring(7);
            userName = pLDAP.substring(pLDAP.indexOf("/") + 1);
        }
        return userName;
    }
    
    public static StringBuffer addAccount(String userName,String resourceName,String ipaddress,String resultStr)throws Exception {
        // Plain discovery call: no service-account handling and no gateway audit.
        return addAccount(userName,resourceName,ipaddress,resultStr, null, null, false, null, null);	
    }

    public static StringBuffer addAccount(String userName,String resourceName,String ipaddress,String resultStr,String appGatewayName, Long taskAuditId)throws Exception {
        // Same as above, but each added account is audited against the named application gateway
        // and task audit id.
        return addAccount(userName,resourceName,ipaddress,resultStr, null, null, false, appGatewayName, taskAuditId);
    }

    /**
     * Adds the discovered accounts that don't already exist on a resource, together with their
     * password rows, in one DataObject written by a single update. Returns the added names joined
     * by ", ", or "-" when none were added. For service accounts the names come from the
     * service-account map and the accounts go under the domain controller resource; otherwise they
     * are parsed from resultStr and go under resourceName. The method is synchronized on the
     * class, so calls to it run one at a time.
     */
    public static synchronized StringBuffer addAccount(String userName,String resourceName,String ipaddress,String resultStr, String resName, String domainName, boolean isServiceAccount, String appGatewayName, Long taskAuditId)throws Exception {
        log.log(Level.FINEST, "Entering into addAccount ");
        log.log(Level.FINEST, "User Name : {0}", userName);
        log.log(Level.FINEST, "Resource Name : {0}", resourceName);
        log.log(Level.FINEST, "IPAddress : {0}", ipaddress);
        log.log(Level.FINEST, "Result String : {0}", resultStr);
        ArrayList accountList = new ArrayList();
        if(isServiceAccount){
            // Map values are deduplicated, so a service account used by several services is added
            // once.
            HashMap<String,String> serAccMap = ServiceAccountUtils.getServiceAccountMap(resultStr,domainName);
            for(String serAcc:serAccMap.values()){
                if(!accountList.contains(serAcc)){
                    accountList.add(serAcc);
                }
            }
        }else{
            accountList = getAccountList(resultStr);
        }
        Long currentTime = System.currentTimeMillis();
        DataObject dataObj = PersistenceHandler.getNewDO();
        int len = accountList.size();
        Long resourceId = new Long(0l);

        if(isServiceAccount){
            resourceId = ActiveDirectoryUtil.isDomainControllerResourceExists(domainName);
        }else{
            resourceId = PersistenceHandler.getResourceId(resourceName, null);
        }

        // The resource's policy is used both for the compliance check and as each new account's
        // rule id.
        Long resPolicyId = PersistenceHandler.getResourcePolicyId(resourceId);
        StringBuffer msg = new StringBuffer();
        int c = 0;
        for (int i = 0; i < len; i++) {
            String accountName = (String) accountList.get(i);
            Long accountId = PersistenceHandler.getAccountId(resourceId,accountName);
            // Existing accounts are skipped without an audit entry and don't appear in the
            // returned message.
            if(accountId == null){
                Row pass = new Row("Ptrx_Password");
                String reason = "";
                String compliantIcon = "";
                String compliant = "";
                // The account name is checked against the resource policy as the candidate
                // password, and the same name is what gets encrypted and stored as the initial
                // password below. SUCCESS marks the account compliant; any other result becomes
                // the non-compliance reason.
                String isCompliant = ClientUtil.validatePassword(accountName,resPolicyId,accountName);
                if (isCompliant != null && "SUCCESS".equals(isCompliant)) {
                    compliant = I18NUserUtil.getMsg("java.PersistenceHandler.Compliant");
                    compliantIcon = "/themes/passtrix/images/applicable.png";
                    reason = "-";
                }else {
                    compliant = I18NUserUtil.getMsg("java.PersistenceHandler.NonCompliant");
                    compliantIcon = "/themes/passtrix/images/not_applicable.gif";
                    reason = isCompliant;
                }
                pass.set("TIMESTAMP", new Timestamp(currentTime));
                boolean isAlphaNumberic = ClientUtil.isAlphaNumericPassword(accountName);
                pass.set("PASSWDLENGTH", new Integer(accountName.length()));
                pass.set("ISALPHANUMERIC", new Boolean(isAlphaNumberic));
                dataObj.addRow(pass);
                Row passwd = new Row("Ptrx_PassBasedAuthen");
                // The three rows are linked within the same DataObject through the PASSWDID value
                // read from the password row.
                passwd.set("PASSWDID", pass.get("PASSWDID"));
                passwd.set("PASSWORD", PasstrixCryptoUtil.encrypt(accountName));
                dataObj.addRow(passwd);
                Row user = new Row("Ptrx_Account");
                user.set("LOGINNAME", accountName);
                user.set("RESOURCEID", resourceId);
                user.set("PASSWDID", pass.get("PASSWDID"));
                user.set("PASSWDRULEID", resPolicyId);
                user.set("TIMESTAMP", new Timestamp(currentTime));
                user.set("COMPLIANTSTATUS", compliant);
                user.set("COMPLIANTICON", CDNServerUtil.getFilePath(compliantIcon));
                user.set("COMPLIANTREASON", reason);
                user.set("RESTARTSERVICE", new Boolean(false));
                user.set("EXPIRYSTATUS", "Valid");
                user.set("PASSWRDSYNCSTATUS", "NotChecked");
                user.set("RESTARTAPPPOOL", Boolean.FALSE);
                dataObj.addRow(user);

                // The audit goes to the gateway audit when a gateway name is given, otherwise to
                // the regular resource audit.
                if(appGatewayName != null) {
                    PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, userName, ipaddress, AuditConstants.accountAdded, I18NUtil.getMsg("java.PMPAPIConstants.Account_Added_Success"), appGatewayName, taskAuditId);
                }
                else {
                    PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipaddress,AuditConstants.accountAdded, I18NUtil.getMsg("java.ADUserGroupSync.Account_added_during_AD_Import"));
                }
                // c counts added accounts; adding root and then admin gives "root, admin".
                if (c == 0) {
                    msg.append(accountName);
                } else {
                    msg.append(", ");
                    msg.append(accountName);
                }
                c++;
                // For service accounts, resName's resource is also associated with the domain's
                // member-server group, which is created if needed. This runs once per added
                // account, and a group id of 0 skips the association.
                if(isServiceAccount){
                    Long resId = PersistenceHandler.getResourceId(resName, null);
                    String[] resourceIds = {Long.toString(resId)};
                    long userId = PersistenceHandler.getUserId(userName);
                    long groupId = addSerAccResourceGroup(domainName,userName,ipaddress);
                    if(groupId != 0){
                        UserSharingUtil.associateResourceToGroup(resourceIds,groupId,userId,ipaddress);
                    }
                }
            }
        }
        // A single write for all rows added in the loop. The returned DataObject is used below to
        // read the generated account ids.
        dataObj = PersistenceHandler.update(dataObj);
        String osType = PersistenceHandler.getOSType(resourceId);
        Long accessControlId = AccessControlUtils.getResourceAccessControlId(resourceId);
        // The access-control mapping is refreshed only when the resource has an access-control id
        // other than 0.
        if(accessControlId != 0) {
            AccessControlUtils.updateAccessControlResourceMappingTable(accessControlId, resourceId);
        }
        // For OS types that the PKI integration supports, each account row of the written
        // DataObject is also registered with the PKI processor.
        if (PKIDataIntegrationUtil.isPkiSupportedOs(osType)) {
            Iterator<Row> itr = dataObj.getRows("Ptrx_Account");
            while (itr.hasNext()) {
                Row rw = itr.next();
                PKIDataProcessor.addAccount((Long) rw.get("RESOURCEID"), (Long) rw.get("ACCOUNTID"), (String) rw.get("LOGINNAME"));
            }
        }
        if(c == 0){
            msg.append("-");
        }
        return msg;
    }
    
    /**
     * True when the group query returns any Ptrx_ResourceGroup row; any exception is reported as
     * false.
     */
    public static boolean isResourceGroupExists(String groupName){
        try{
            Criteria criteria = new Criteria(new Column("Ptrx_ResourceGroup","GROUPNAME"),groupName,2);
            DataObject groupDO = PersistenceHandler.getObjects("Ptrx_ResourceGroup",criteria);
            if(!groupDO.containsTable("Ptrx_ResourceGroup")){
                return false;
            }
        }catch(Exception e){
            return false;  
        }
        return true;
    }

    /**
     * Finds or creates the resource group named domain + "_MemberServerGroup" and returns its id.
     * An id stored for the domain is reused only if that group row still exists. Otherwise a
     * static group is added with the default policy and audited. The resulting id is then stored
     * back for the domain.
     */
    public static long addSerAccResourceGroup(String domainName,String userName,String ipAddress)throws Exception{
        Long groupId = 0L;
        String resGrpName = domainName+"_MemberServerGroup";
        String resGrpDesc = I18NUserUtil.getMsg("java.utils.ADUserGroupSync.Added_during_Service_Account_discovery");
        String policy  = PersistenceHandler.getDefaultRule();
        long userId = PersistenceHandler.getUserId(userName);
        groupId = ActiveDirectoryUtil.isMemSerResourceGroupExists(domainName);
        if(groupId != null && groupId != 0){
            boolean isExists = false;
            // A stale stored id with no matching row is reset to 0, so the group is recreated
            // below.
            int rowCount = PersistenceHandler.getRowCount("Ptrx_ResourceGroup", "GROUPID",groupId);
            if(rowCount > 0){
                isExists = true;
            }
            if(!isExists){
                groupId = new Long(0L);
            }
        }
        if(groupId == null || groupId == 0){
            groupId = PersistenceHandler.addGroup(resGrpName, resGrpDesc, policy, Long.valueOf(userId), Long.valueOf(0L), Long.valueOf(0L), ResourceGroupConstants.STATIC_GROUP_TYPE);
            PersistenceHandler.resourceAudit(resGrpName+I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"), I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.resourceGroupAdded, I18NUtil.getMsg("java.utils.ADUserGroupSync.Resource_group_added_during_Service_Account_discovery" , new String[]{domainName}));
        }
        
        ActiveDirectoryUtil.setMemberServerGroupId(domainName,groupId);
        return groupId;
        
    }
    
    /**
     * Recursive walk of a computer group through the directory helper, mirroring the user-group
     * walk: the path grows by the name plus the separator token at each level. Nested groups with
     * members are walked unless their name is already in the path, and other members are added as
     * computers under the path. A group with an empty member list adds a null member under its
     * path, while a null list adds nothing. Exceptions are printed and swallowed.
     */
    public static void createResourceGroupFromDomain(String domain, String domainController,String userName, String password,
                                               String resourceGroupName, String dnOfGroupName, boolean isSSL,
                                               DomainUserGroupDetails dugDetails, String parent) throws Exception {
        try {
            if (resourceGroupName == null) {
                return;
            }
            if (parent == null) {
                parent = resourceGroupName+"__PMP__";
                userGroupChildNames.clear();
                resourceGroupParentName = resourceGroupName;
            } else {
                parent = parent + resourceGroupName+"__PMP__";
                if (!userGroupChildNames.contains(resourceGroupName)) {
                    userGroupChildNames.add(resourceGroupName);
                }
            }
            dugDetails.addUserGroupNameToList(resourceGroupName);
            ArrayList list = util.getUsersFromADGroup(domain, domainController, userName, password, dnOfGroupName, isSSL, true);
            if (list != null) {
                int count = list.size();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        Properties props = (Properties) list.get(i);
                        if (props.getProperty("name") != null) {
                            String name = props.getProperty("name");
                            String groupdn = props.getProperty("adsPath");
                            if (isGroupInDomain(groupdn, domain, domainController, userName, password, isSSL, true)) {
                                // Cycle guard: a group already on the path is not entered again,
                                // and its members are not added either.
                                if (parent.indexOf(name + "__PMP__") == -1) {
                                    createResourceGroupFromDomain(domain, domainController, userName, password, name, groupdn, isSSL, dugDetails, parent);
                                }
                            } else {
                                dugDetails.addUserToGroup(parent, props.getProperty("name"));
                            }
                        }
                    }
                } else {
                    // Keeps empty groups visible by registering the path with a null member.
                    dugDetails.addUserToGroup(parent, null);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Process the result string and get the account equivalent to each 
    //line in the status file
    public static ArrayList getAccountList(String resultStr)throws Exception {
        ArrayList accList = new ArrayList();
        // A null string, or one without the marker, gives an empty list.
        if(resultStr != null && resultStr.indexOf("ACCOUNT_NAME") != -1){
            String[] accNames = resultStr.split("\n");
            if(accNames == null) {
                return accList;
            }
            int len = accNames.length;
            for(int i=0;i<len;i++){
                String accName = accNames[i];
                // For a line such as ACCOUNT_NAME:admin, the text after the marker (admin) is
                // kept, including any trailing characters such as a carriage return.
                if(accName != null && accName.indexOf("ACCOUNT_NAME") != -1){
                    String[] accountName = accName.split("ACCOUNT_NAME:");
                    if(accountName != null){
                        accList.add(accountName[1]);
                    }
                }
            }
        }
        return accList;
    }

/**
 * Fetches all groups of the domain through the helper, caches the raw entries in groupStore under
 * the upper-cased domain, and returns just their names, skipping entries without one. On failure
 * the exception is printed and the names gathered so far are returned. A null helper result leaves
 * the cache untouched.
 */
public static ArrayList getGroupsFromDomain(String domain, String dcName, String userName, String password, boolean isSSL) throws Exception {
    ArrayList groups = new ArrayList();
    try {
        ArrayList grpList = util.getUserGroupsFromDomain(domain, dcName, userName, password, isSSL);
        if (grpList != null) {
            groupStore.put(domain.toUpperCase(), grpList);
            int size = grpList.size();
            for (int i = 0; i < size; i++) {
                Properties props = (Properties) grpList.get(i);
                if (props.getProperty("name") != null) {
                    groups.add(props.getProperty("name"));
                }
            }
        }
    } catch (Exception ex) {
        ex.printStackTrace();
    }
    return groups;
}

/**
 * Returns the adsPath of the first group named exactly userGroupName (case-sensitive), or null. It
 * uses the cached groups for the domain when present and otherwise fetches them without caching.
 * In both cases the list is left in the static userGroupList for isUserGroup. Failures are printed
 * and give null.
 */
public static String getDistinguishedName(String domain, String domainController, String userName, String password, boolean isSSL, String userGroupName) throws Exception {
    String dn = null;
    try {
        if (!groupStore.containsKey(domain.toUpperCase())) {
            userGroupList = util.getUserGroupsFromDomain(domain, domainController, userName, password, isSSL);
        } else {
            userGroupList = (ArrayList) groupStore.get(domain.toUpperCase());
        }
        if (userGroupList == null) {
            return dn;
        }
        int length = userGroupList.size();
        for (int i = 0; i < length; i++) {
            Properties props = (Properties) userGroupList.get(i);
            String name = props.getProperty("name");
            if (name != null && name.equals(userGroupName)) {
                dn = props.getProperty("adsPath");
                return dn;
            }
        }
    } catch (Exception ex) {
        ex.printStackTrace();
    }

    return dn;
}

/**
 * Treats a DN as a group when the helper returns at least one member for it; an empty result or
 * any exception gives false. isComputer is passed straight to the helper: the computer walker
 * passes true and the user walker false.
 */
public static boolean isGroupInDomain(String groupdn, String domain, String domainController, String userName, String password, boolean isSSL, boolean isComputer) throws Exception {
    boolean isGroupInDomain = false;
    try {
        ArrayList list = util.getUsersFromADGroup(domain, domainController, userName, password, groupdn, isSSL, isComputer);
        if (list != null && list.size() > 0) {
            isGroupInDomain = true;
        }
    } catch (Exception ex) {
        ex.printStackTrace();
    }
    return isGroupInDomain;
}
    /**
     * Finds the resource group id of an OU's parent. A subquery takes the PARENTID of the OU row
     * matching this domain and adsPath, and the outer query returns the NODENAME of the OU whose
     * OUID equals it. When no row comes back, the search DN itself serves as the name, except for
     * the bare "LDAP:" root. Returns null when an input is null, nothing matches or the query
     * fails; a failure is logged.
     */
    private static Long getParentIdForGroup(String domainName, String resourceGroupName, String searchDN) throws Exception {
        Long parentId = null;
        if (domainName != null && resourceGroupName != null && searchDN != null) {
            Table baseTable = new Table("Ptrx_ADOUDETAILS", "Ptrx_ADOUDETAILS");
            SelectQuery subQuery = new SelectQueryImpl(baseTable);
            subQuery.addSelectColumn(Column.getColumn("Ptrx_ADOUDETAILS", "PARENTID"));
            subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ADOUDETAILS", "DOMAINNAME"), domainName, 2).and(new Criteria(Column.getColumn("Ptrx_ADOUDETAILS", "ADSPATH"), searchDN, 2)));
            List<GroupByColumn> subQueryGroupByList = new ArrayList<>();
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn("Ptrx_ADOUDETAILS", "PARENTID"), false));
            subQuery.setGroupByClause(new GroupByClause(subQueryGroupByList));
            SelectQuery finalQuery = new SelectQueryImpl(baseTable);
            finalQuery.addSelectColumn(Column.getColumn("Ptrx_ADOUDetails", "NODENAME"));
            finalQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ADOUDetails", "DOMAINNAME"), domainName, 2).and(new Criteria(Column.getColumn("Ptrx_ADOUDetails", "OUID"), new DerivedColumn("DerivedColAlias", subQuery), 0)));
            List<GroupByColumn> groupByList = new ArrayList<>();
            groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_ADOUDetails", "NODENAME"), false));
            finalQuery.setGroupByClause(new GroupByClause(groupByList));

            String parentGroupName = null;
            // try-with-resources closes both the query helper and the data set.
            try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet = selectQueryUtil.execute(finalQuery)) {
                if (dataSet != null && dataSet.next()) {
                    parentGroupName = dataSet.getString("NODENAME");
                }
                else if (!"LDAP:".equals(searchDN)) {
                    parentGroupName = searchDN;
                }
                if (parentGroupName != null) {
                    // The group name is the upper-cased domain, a backslash and the node name; for
                    // example, corp.local and Servers give CORP.LOCAL\Servers.
                    String groupName = (domainName).toUpperCase() + "\\" + parentGroupName;
                    DataObject dataObj = PersistenceHandler.getSQLObjects("Ptrx_ResourceGroup", "GROUPNAME", groupName, true);
                    if (dataObj.containsTable("Ptrx_ResourceGroup")) {
                        parentId = (Long) dataObj.getFirstValue("Ptrx_ResourceGroup", "GROUPID");
                    }
                }
            } catch (Exception exception) {
                log.log(Level.WARNING, exception.getMessage());
            }
        }
        return parentId;
    }



    /**
     * Turns the DC components of a DN into a dotted upper-case domain: OU=Servers,DC=corp,DC=local
     * gives CORP.LOCAL, and spaces are removed. A DN without DC= makes substring throw; the
     * exception is printed and the empty string returned.
     */
    public static String getFQDNFromSearchDN(String searchDN) throws Exception {

        String returnStr = "";
        searchDN = searchDN.toUpperCase();
        log.log(Level.FINEST, "Search string from the resource : {0}", searchDN);
        try {
            returnStr = searchDN.substring(searchDN.indexOf("DC="));
            returnStr = returnStr.replaceAll(" ", "");
            returnStr = returnStr.replaceAll("DC=", "");
            returnStr = returnStr.replaceAll(",", ".");
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        log.log(Level.FINEST, "FQDN for the resource : {0}", returnStr);
        return returnStr;
    }

    /**
     * Checks a name, case-sensitively, against the group list last loaded by getDistinguishedName.
     * Returns false when that list is null or empty.
     */
    public static boolean isUserGroup(String userGroupName)throws Exception {
        boolean isUserGroup = false;
        if(userGroupList != null && userGroupList.size() > 0){
            for(int i=0;i<userGroupList.size();i++){
                Properties props = (Properties)userGroupList.get(i);
                String name = props.getProperty("name");
                if(name.equals(userGroupName)){
                    isUserGroup = true;
                    return isUserGroup;
                }
            }
        }
        return isUserGroup;
    }
}
