/*
 * Finds Active Directory groups and their member users through a directory helper and imports
 * those users as accounts on a domain-controller resource. Along the way it saves the directory
 * credentials, the import filters, the group membership and an optional sync schedule in the
 * database. The request handlers (getADGroups, importDomainAccounts, getDomainAccountDetails,
 * getEditScheduleDetails) first require ownership, super-admin rights or "complete" share access,
 * and may replace typed credentials with a stored account's name and password. fetchADGroups must
 * run before any member lookup or group creation, because it fills the shared userGroupHash cache
 * that maps group names to directory paths for a controller. An import flows from group filtering
 * to member filtering, account and mapping rows, AD info and criteria rows, group and membership
 * rows, and finally the schedule.
 */
package com.adventnet.passtrix.domainaccounts;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.CDNServerUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProcessUtil;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.pki.PKIDataProcessor;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.ActiveDirectoryUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.asset.util.WorkStationDiscoverUtil;
import com.adventnet.servicedesk.utils.ADAuthenticationUtil;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverDomainAccounts
{
    private static Logger log = Logger.getLogger(DiscoverDomainAccounts.class.getName());
    /**
     * AD group name to ADsPath, keyed by domain controller id.
     */
    public static HashMap<Long,HashMap<String,String>> userGroupHash = new HashMap<Long,HashMap<String,String>>();
    
    /**
     * Directory helper used by every group and user lookup in this class.
     */
    public static WorkStationDiscoverUtil wUtil = null;
    /**
     * Runs once when the class loads; if getInstance throws, the error is only logged and wUtil
     * stays null, so every later directory lookup here fails on it.
     */
    static
    {
        try
        {
            wUtil = WorkStationDiscoverUtil.getInstance();
        }
        catch (Exception ex)
        {
            log.log(Level.SEVERE, "Exception occurred while initialize WorkStationDiscoverUtil", ex);
        }
    }
    
    public static JSONObject getADGroups(HttpServletRequest request)throws Exception
    {
        JSONObject adGroupsJson = new JSONObject();
        String userName = PasstrixliteUtil.getUserName(request);
        Long userId = PersistenceHandler.getUserId(userName);
        String domainName = request.getParameter("domainName");
        String dcName = request.getParameter("dcName");
        String adLoginName = request.getParameter("loginName");
        String adPassword = request.getParameter("password");
        Long resourceId = Long.parseLong(request.getParameter("resourceId"));
        
        // These parameters have no default in this handler: a missing value makes parseLong throw
        // NumberFormatException, so callers must send 0 to mean that the typed credentials are
        // used.
        Long adLoginResourceId = Long.parseLong(request.getParameter("loginResourceId"));
        Long adLoginAccountId = Long.parseLong(request.getParameter("loginAccountId"));
        // A zero in either id keeps the loginName and password exactly as the request sent them.
        if ((adLoginResourceId != 0) && (adLoginAccountId != 0))
        {
            String resName = PersistenceHandler.getResourceName(adLoginResourceId);
            String resourceAccessType = DiscoverDomainAccounts.getAccessType(userId, resourceId);
            String loginAccessType = DiscoverDomainAccounts.getAccessType(userId, adLoginResourceId);
            
            // The account-to-resource check comes first in the OR, so a mismatched account and
            // resource pair is refused even for a super admin. Otherwise the caller must own the
            // login resource, be a super admin or hold complete access to it.
            if(!isAccountOfResource(adLoginAccountId, adLoginResourceId)
                    || (!PersistenceHandler.isResourceOwner(resName, userId) && !ResourceUtils.isSuperAdmin(userId.longValue())
                    && !"complete".equals(loginAccessType)))
            {
                 adGroupsJson.put("errorMessage", I18NUserUtil.getMsg("java.audit_reason.Https_proxy.UnAuthorised_access"));
                 
                 return adGroupsJson;
            }
            // The stored credentials are reached through the account's password id and replace
            // whatever name and password the request carried.
            long passwdId = PersistenceHandler.getPasswordId(adLoginAccountId);
            
            adLoginName = ResourceUtils.getAccountName(passwdId);
            adPassword = PersistenceHandler.getPassword(passwdId);
        }
        String adGroupNameCrit = request.getParameter("adGroupNameCrit");
        String [] adGroupNameValue = AuthorizationUtil.getParameterValues(request,"adGroupNameValue");
        
        ArrayList adGroups = null;
        // Authentication doubles as the reachability test: a rejected bind and a connection
        // exception both return false and produce the same not-reachable message. Note that the
        // controller comes before the domain in this call, matching isDomainAvailable's parameter
        // order.
        boolean isConnected = isDomainAvailable(dcName, domainName, adLoginName, adPassword, false);
        if (isConnected)
        {
            // Besides returning the names, this call replaces the userGroupHash entry for this
            // controller, which member lookups and group creation read later.
            adGroups = fetchADGroups(domainName, dcName, adLoginName, adPassword, false);

            // convertArrayToString drops blank entries, so values ["admin", ""] join to "admin"
            // and filtering runs, while [""] joins to an empty string and the full list is
            // returned. The length test comes last because a null array already fails the join
            // check, so it is never dereferenced.
            if(isValidValue(adGroupNameCrit) && isValidValue(convertArrayToString(adGroupNameValue)) && adGroupNameValue.length > 0)
            {
                adGroups = filterADGroupsWithCriteria(adGroups, adGroupNameCrit, adGroupNameValue);
            }
            adGroupsJson.put("adGroups", adGroups);
        }
        else
        {
            adGroupsJson.put("errorMessage", I18NUserUtil.getMsg("java.resource.domainaccount.adserver.servernotreachable"));
            log.log(Level.SEVERE, "AD server not reachable.");
        }
        
        return adGroupsJson;
    }
    
    /**
     * Returns the distinct group names the directory reports for the domain. As a side effect it
     * stores a name-to-ADsPath map in userGroupHash, keyed by the id that ActiveDirectoryUtil
     * derives from the controller name. Entries without a name are skipped.
     */
    public static ArrayList fetchADGroups(String domainName, String domainController, String loginName, String password,boolean isSSL) throws Exception
    {
        ArrayList adGroups = new ArrayList();
        HashMap<String,String> userGroupMap = new HashMap<String,String>();
        ArrayList adUserGroups = wUtil.getUserGroupsInDomain(domainName, domainController, loginName, password, isSSL);
        for(int adGroupCount = 0; adGroupCount < adUserGroups.size(); adGroupCount++)
        {
            Properties adGroupProp = (Properties)adUserGroups.get(adGroupCount);
            String adGroupName = adGroupProp.getProperty("name");
            String adsPath = adGroupProp.getProperty("adsPath");
            // The list check keeps names unique in discovery order. Because the list and the map
            // grow together, a repeated name never reaches the map, so the first entry's path is
            // the one kept.
            if(adGroupName != null && !adGroups.contains(adGroupName))
            {
                adGroups.add(adGroupName);
                if(!userGroupMap.containsKey(adGroupName))
                {
                    userGroupMap.put(adGroupName, adsPath);
                }
            }
        }
        // The controller's whole map is replaced, not merged, so groups seen only in an earlier
        // fetch drop out of the cache after each call.
        userGroupHash.put(ActiveDirectoryUtil.getDomainControllerIdFromName(domainController), userGroupMap);
        return adGroups;
    }
    
    /**
     * Treats a directory entry as a group when a member lookup on its path returns anything. A
     * user and a group with no members both give false, so getUsersList keeps an empty group as if
     * it were a user.
     */
    public static boolean isADGroup(String domainName, String domainController, String loginName, String password,boolean isSSL,String adsPath) throws Exception
    {
        boolean isADGroup = false;
        ArrayList adUserGroups = wUtil.getUsersFromADGroup(domainName, domainController, loginName, password, adsPath, isSSL, false);
        if( adUserGroups != null && adUserGroups.size() > 0)
        {
            isADGroup = true;
        }
        
        return isADGroup;
    }
	
    /**
     * Tries to authenticate the login against the controller and returns the result. Any exception
     * is logged and becomes false, so a caller cannot tell an unreachable server from rejected
     * credentials.
     */
    public static boolean isDomainAvailable(String domainController,String domainName,String loginName,String password,boolean isSSL) throws Exception
    {
        boolean isAuth =false;
        ADAuthenticationUtil authUtil = ADAuthenticationUtil.getInstance();
        try
        {
            log.log(Level.FINER, "DomainName - {0}", domainName);
            log.log(Level.FINER, "DCNAME - {0}", domainController);
            log.log(Level.FINER, "UserName - {0}", loginName);
            isAuth = authUtil.authenticateUserInAD(domainController, domainName, loginName,password,isSSL);
            log.log(Level.FINER, "DomainController - {0}", domainController);
            if(!isAuth)
            {
                return isAuth;
            }

        }
        catch (Exception ex)
        {
            log.log(Level.SEVERE, "Exception while connecting to the AD server", ex.getMessage());
            log.log(Level.SEVERE, "Exception while connecting to the AD server", ex);
        }
        return isAuth;
    }
    
    /**
     * Keeps the groups that match the criterion against any of the given values. A null or empty
     * group list gives a new empty list. A null criterion or an empty value array returns the
     * input list itself.
     */
    public static ArrayList filterADGroupsWithCriteria(ArrayList adGroups,String adGroupNameCrit, String [] adGroupNameValue)
    {
        ArrayList adGroupsWithFilter = new ArrayList();
        if(adGroups != null && adGroups.size() > 0)
        {
            if(adGroupNameCrit == null || adGroupNameValue.length <= 0)
            {
                return adGroups;
            }
            // NotEquals is handled separately because the loop below ORs over the values. With
            // groups [A, B, C] and NotEquals [A, B], A is "not equal to B", so all three would
            // survive. Here each value is instead removed from the caller's own list with
            // List.remove, which compares exactly and with case, unlike the case-insensitive
            // NotEquals in isValueMatchCriteria.
            if("NotEquals".equals(adGroupNameCrit))
            {
                for(String adGroupPattern : adGroupNameValue)
                {
                    if(adGroups.contains(adGroupPattern))
                    {
                        adGroups.remove(adGroupPattern);
                    }
                }

                return adGroups;
            }
            // A group is added once, on its first matching value, so the result keeps directory
            // order. Example: Contains with ["adm", "ops"] keeps "Domain Admins" and "Ops Team"
            // and drops "Guests".
            for(Object adGroupObj : adGroups)
            {
                String adGroupName = (String)adGroupObj;
                for(String adGroupPattern : adGroupNameValue)
                {
                    if(isValueMatchCriteria(adGroupName, adGroupNameCrit, adGroupPattern))
                    {
                        if(!adGroupsWithFilter.contains(adGroupName))
                        {
                            adGroupsWithFilter.add(adGroupName);
                        }
                    }
                }
            }
        }
        
        return adGroupsWithFilter;
    }
    
    /**
     * Tests one value against one pattern. The text criteria lower-case both sides, so StartsWith
     * "dom" matches "Domain Users". Regex is case-sensitive and must match the whole value, so
     * "Dom.*" matches but "dom" does not. A null criterion or pattern always gives false, and a
     * null value throws.
     */
    public static boolean isValueMatchCriteria(String value,String criteria,String pattern)
    {
        if(criteria != null && pattern != null)
        {
            switch (criteria)
            {
                case "StartsWith":
                    if(value.toLowerCase().startsWith(pattern.toLowerCase()))
                    {
                        return true;
                    }
                    break;
                case "EndsWith":
                    if(value.toLowerCase().endsWith(pattern.toLowerCase()))
                    {
                        return true;
                    }
                    break;
                case "Equals":
                    if(value.equalsIgnoreCase(pattern))
                    {
                        return true;
                    }
                    break;
                case "NotEquals":
                    if(!value.equalsIgnoreCase(pattern))
                    {
                        return true;
                    }
                    break;
                case "Contains":
                    if(value.toLowerCase().contains(pattern.toLowerCase()))
                    {
                        return true;
                    }
                    break;
                case "Regex":
                    // The pattern is compiled on every call, and an invalid expression throws
                    // PatternSyntaxException to the caller.
                    Pattern patt = Pattern.compile(pattern);
                    Matcher matcher = patt.matcher(value);
                    if(matcher.matches())
                    {
                        return true;
                    }
                    break;
                // Any unrecognised criterion lets every value through. getCriteriaValue stores
                // such a name as code 1, so after a save and reload it reads back as StartsWith.
                default:
                    return true;
            }
        }
        
        return false;
    }
    
    /**
     * Saves the directory connection details for one domain-controller resource into a single
     * PTRX_DOMAINACCOUNT_ADINFO row, found by domain name plus domainControllerResourceId. It then
     * marks that domain as default and saves the import criteria. resourceId and accountId are the
     * login account's resource and account, not the controller's. Exceptions during the save are
     * logged and swallowed, and the DataObject is returned either way.
     */
    public static DataObject updateADDetails(String domainName, String domainController, String adLoginName, String adPassword,
            boolean isSSL, Long resourceId, Long accountId,String adGroupNameCrit,String adGroupNameValue,String accountNameCrit, String accountNameValue,
           String selectedADGroups,Long domainControllerResourceId,boolean domainaccountpwdresetconfirm) throws Exception
    {
        Criteria crit = new Criteria(new Column("PTRX_DOMAINACCOUNT_ADINFO","DOMAIN_NAME"),domainName,0)
                .and(new Criteria(new Column("PTRX_DOMAINACCOUNT_ADINFO","DOMAINCONTROLLERRESOURCEID"),domainControllerResourceId,0));
                
        DataObject dataObj = PersistenceHandler.getObjects("PTRX_DOMAINACCOUNT_ADINFO",crit);
        
        // Attributes requested for the login user; only ADsPath is read back below.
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
        String lookupName = adLoginName;
        String lookupPassword = adPassword;
        // When the login name is blank, as addDomainAccount makes it for a stored account, the
        // lookup uses the stored credentials for accountId. The row below still records the blank
        // name and password.
        if(!isValidValue(adLoginName) && accountId != null && accountId != 0)
        {
            long passwdId = PersistenceHandler.getPasswordId(accountId);
            lookupName = ResourceUtils.getAccountName(passwdId);
            lookupPassword = PersistenceHandler.getPassword(passwdId);
        }
        // The login name is passed both as the user to look up and as the bind name, so this reads
        // the login user's own directory entry.
        Properties props = wUtil.getDomainUserInfo(domainName, domainController, lookupName, lookupName, lookupPassword, aList,isSSL);
        String adsPath = props.getProperty("ADsPath");
        if(adsPath !=null)
        {
            adsPath = adsPath.substring(adsPath.indexOf("CN="));
        }
        // For the path above this gives "DC=EXAMPLE,DC=LOCAL"; it is an empty string when the
        // directory returned no path.
        String baseDN = getBaseDN(adsPath);
        try
        {
            Row row = null;
            boolean isAdd = false;
            // An existing row for the same domain and controller resource is overwritten in place,
            // so this method keeps at most one row per pair.
            if(dataObj.containsTable("PTRX_DOMAINACCOUNT_ADINFO"))
            {
                row = dataObj.getFirstRow("PTRX_DOMAINACCOUNT_ADINFO");
            }
            else
            {
                row = new Row("PTRX_DOMAINACCOUNT_ADINFO");
                isAdd = true;
            }
            row.set("DOMAIN_NAME",domainName);
            row.set("DOMAINCONTROLLER_NAME",domainController);
            row.set("USERNAME",adLoginName);
            // The password is encrypted twice, first with AuthUtil and then with
            // PasstrixCryptoUtil. getDomainAccountDetails undoes the two steps in reverse order,
            // so a change to either layer here needs the matching change there.
            String encrpPwd = AuthUtil.encryptString(adPassword);
            String encrpPlan = PasstrixCryptoUtil.encrypt(encrpPwd);
            row.set("PASSWORD",encrpPlan);
            row.set("ISSSL", isSSL);
            row.set("ADSPATH", adsPath); 
            row.set("BASEDN", baseDN);  
		    row.set("RESOURCEID",resourceId);
		    row.set("ACCOUNTID",accountId);
		    row.set("DOMAINCONTROLLERRESOURCEID",domainControllerResourceId);
		    // Every row saved here is marked default; updateDefaultDomain then clears the flag on
		    // the rows of other domains.
		    row.set("ISDEFAULTDOMAIN", true);
		    row.set("CREDENTIAL_USEDFOR_PWDRESET", domainaccountpwdresetconfirm);

            if(isAdd)
            {
                dataObj.addRow(row);
            }
            else
            {
                dataObj.updateRow(row);
            }
            
            // The row must be saved first, because updateDefaultDomain reads all rows back from
            // the database and would otherwise miss a newly added one.
            dataObj = PersistenceHandler.update(dataObj);
            updateDefaultDomain(domainName);
            // The criteria are keyed by the controller resource id, the same id
            // getDomainAccountDetails later uses to read them.
            updateDomainAccountCriteria(domainControllerResourceId, adGroupNameCrit, adGroupNameValue, accountNameCrit, accountNameValue, selectedADGroups);
        }
        catch (Exception ex)
        {
            log.log(Level.SEVERE,"Exception occurred while update domain account details. - {0}",ex.getMessage());
            log.log(Level.SEVERE,"Exception occurred while update domain account details.",ex);
        }
        
        return dataObj;
    }

    /**
     * Inserts or updates the import filters for a resource in PTRX_DOMAINACCOUNT_DETAILS.
     * Criterion names become integer codes through getCriteriaValue, and the value lists are
     * stored as the comma-joined strings. Example: "Equals" is stored as 3, and a null criterion
     * as 1.
     */
    private static void updateDomainAccountCriteria(Long resourceId, String adGroupNameCrit, 
            String adGroupNameValue, String accountNameCrit, String accountNameValue, 
            String selectedADGroups) throws Exception
    {
        Criteria domainAccDetCrit = new Criteria(new Column("PTRX_DOMAINACCOUNT_DETAILS","RESOURCEID"),resourceId,0);
        DataObject domainAccDetObj = PersistenceHandler.getObjects("PTRX_DOMAINACCOUNT_DETAILS",domainAccDetCrit);
        if(domainAccDetObj.containsTable("PTRX_DOMAINACCOUNT_DETAILS"))
        {
            Row domainAccDetRow = domainAccDetObj.getFirstRow("PTRX_DOMAINACCOUNT_DETAILS");
            domainAccDetRow.set("ADGROUP_CRITERIA", getCriteriaValue(adGroupNameCrit));
            domainAccDetRow.set("ADGROUP_VALUE", adGroupNameValue);
            domainAccDetRow.set("DOMAINNAME_CRITERIA", getCriteriaValue(accountNameCrit));
            domainAccDetRow.set("DOMAINNAME_VALUE", accountNameValue);
            domainAccDetRow.set("SELECTED_AD_GROUPS", selectedADGroups);
            
            domainAccDetObj.updateRow(domainAccDetRow);
        }
        else
        {
            Row domainAccDetRow = new Row("PTRX_DOMAINACCOUNT_DETAILS");
            domainAccDetRow.set("RESOURCEID", resourceId);
            domainAccDetRow.set("ADGROUP_CRITERIA", getCriteriaValue(adGroupNameCrit));
            domainAccDetRow.set("ADGROUP_VALUE", adGroupNameValue);
            domainAccDetRow.set("DOMAINNAME_CRITERIA", getCriteriaValue(accountNameCrit));
            domainAccDetRow.set("DOMAINNAME_VALUE", accountNameValue);
            domainAccDetRow.set("SELECTED_AD_GROUPS", selectedADGroups);
            
            domainAccDetObj.addRow(domainAccDetRow);
        }
        
        PersistenceHandler.update(domainAccDetObj);
    }

    /**
     * Sets ISDEFAULTDOMAIN on every AD info row, across all controller resources: true where
     * DOMAIN_NAME equals the given name exactly, with case, and false everywhere else. Only one
     * domain name is left marked default.
     */
    private static void updateDefaultDomain(String defaultDomainName) throws Exception
    {
        DataObject domainObj = PersistenceHandler.getObjects("PTRX_DOMAINACCOUNT_ADINFO",null);
        if(domainObj.containsTable("PTRX_DOMAINACCOUNT_ADINFO"))
        {
            Iterator<Row> domainObjRows = domainObj.getRows("PTRX_DOMAINACCOUNT_ADINFO");
            while(domainObjRows.hasNext())
            {
                Row domainRow = domainObjRows.next();
                String domainName = domainRow.getString("DOMAIN_NAME");
                if(domainName.equals(defaultDomainName))
                {
                    domainRow.set("ISDEFAULTDOMAIN", true);
                }
                else
                {
                    domainRow.set("ISDEFAULTDOMAIN", false);
                }
                domainObj.updateRow(domainRow);
            }
            PersistenceHandler.update(domainObj);
        }
    }
    /**
     * True only when an account row has both this account id and this resource id, so an account
     * id is accepted only together with its own resource.
     */
    private static boolean isAccountOfResource(Long accountId, Long resourceId) throws Exception
    {
        Criteria accountCrit = new Criteria(new Column("Ptrx_Account","ACCOUNTID"),accountId,0)
                .and(new Criteria(new Column("Ptrx_Account","RESOURCEID"),resourceId,0));
        DataObject accountObj = PersistenceHandler.getObjects("Ptrx_Account",accountCrit);
        return accountObj.containsTable("Ptrx_Account");
    }
    /**
     * Returns the part of the path from its first DC= onward, upper-cased. Example:
     * "CN=Admin,CN=Users,DC=example,DC=local" gives "DC=EXAMPLE,DC=LOCAL". A null path gives an
     * empty string. With no DC= present, substring throws; the exception is logged and the empty
     * string is returned.
     */
    private static String getBaseDN(String adsPath)
    {
        String baseDN = "";
        if(adsPath == null)
        {
            return baseDN;
        }
        // Upper-casing first lets a lower-case dc= be found as well, and is why a stored base DN
        // is always upper case.
        adsPath = adsPath.toUpperCase();
        try
        {
            baseDN = adsPath.substring(adsPath.indexOf("DC="));
        }
        catch (Exception ex)
        {
            log.log(Level.INFO,"Exception while getting the baseDN",ex.getMessage());
        }
        
        return baseDN;
    }
    /**
     * True for any non-null, non-empty string, so a whitespace-only string counts as valid.
     */
    public static boolean isValidValue(String value)
    {
        if(value != null && !"".equals(value))
        {
            return true;
        }
        
        return false;
    }
    /**
     * Handles an import request. It resolves credentials as getADGroups does, checks access to
     * both the login resource and the target resource, fetches the groups, then imports each
     * chosen group through addDomainAccount. Unlike in getADGroups, missing login ids default to 0
     * here. The response holds message when imports started, or errorMessage when the group fetch
     * or any import throws.
     */
    public static JSONObject importDomainAccounts(HttpServletRequest request) throws Exception
    {
        JSONObject responseJson = new JSONObject();

        String userName = PasstrixliteUtil.getUserName(request);
        Long userId = PersistenceHandler.getUserId(userName);
        String domainName = request.getParameter("domainName");
        String dcName = request.getParameter("dcName");
        String adLoginName = request.getParameter("loginName");
        String adPassword = request.getParameter("password");
        Long resourceId =Long.parseLong(request.getParameter("resourceId"));
        String resourceName=PersistenceHandler.getResourceName(resourceId);
        // Client address recorded in the audit entries written during the import.
        String ipAddress = ClientUtil.getRemoteHost(request);
        
        String resId = request.getParameter("loginResourceId");
        String accId = request.getParameter("loginAccountId");
        long adLoginResourceId = 0;
        long adLoginAccountId = 0;
        if(resId != null)
        {
            adLoginResourceId = Long.parseLong(resId);
        }
        if(accId != null)
        {
           adLoginAccountId = Long.parseLong(accId); 
        }
        
        if ((adLoginResourceId != 0) && (adLoginAccountId != 0))
        {
            String resName = PersistenceHandler.getResourceName(adLoginResourceId);
            String resourceAccessType = DiscoverDomainAccounts.getAccessType(userId, resourceId);
            String loginAccessType = DiscoverDomainAccounts.getAccessType(userId, adLoginResourceId);
            
            // The request is refused when the account is not on its resource, or when the caller
            // lacks ownership, super-admin rights or complete access on the login resource or on
            // the target resource. With typed credentials this whole block is skipped, so the
            // target resource is not checked here.
            if(!isAccountOfResource(adLoginAccountId, adLoginResourceId)
                    || (!PersistenceHandler.isResourceOwner(resName, userId) && !ResourceUtils.isSuperAdmin(userId.longValue())
                    && !"complete".equals(loginAccessType))
                    || (!PersistenceHandler.isResourceOwner(resourceName, userId) && !ResourceUtils.isSuperAdmin(userId.longValue())
                    && !"complete".equals(resourceAccessType)))
            {
                 responseJson.put("errorMessage", I18NUserUtil.getMsg("java.audit_reason.Https_proxy.UnAuthorised_access"));
                 
                 return responseJson;
            }
            long passwdId = PersistenceHandler.getPasswordId(adLoginAccountId);
            adLoginName = ResourceUtils.getAccountName(passwdId);
            adPassword = PersistenceHandler.getPassword(passwdId);
        }
        // SSL is fixed off for imports, and this flag is passed unchanged into the stored AD info.
        boolean isSSL = false;
        // Boolean.parseBoolean gives false for a missing parameter, so password-reset details are
        // written only when the request explicitly says true.
        boolean domainaccountpwdresetconfirm = Boolean.parseBoolean(request.getParameter("domainaccountpwdresetconfirm"));
        
        String accountNameCrit = request.getParameter("accNameCrit");
        String [] accountNameValue = AuthorizationUtil.getParameterValues(request,"accNameValue");
        String accNameValue = convertArrayToString(accountNameValue);
        String adGroupNameCrit = request.getParameter("adGroupNameCrit");
        String [] adGroupNameValue = AuthorizationUtil.getParameterValues(request,"adGroupNameValue");
        String adGroupNameVal = convertArrayToString(adGroupNameValue);
        String [] selectedADGroups = AuthorizationUtil.getParameterValues(request,"selectedADGroups");
        String selectedGroups = convertArrayToString(selectedADGroups);
        // The map is empty when no occurrence parameter is sent, which addDomainAccount treats as
        // an immediate import with no schedule.
        HashMap scheduleDetailsMap = getScheduleDetailsFromRequest(request);
		
        ArrayList adGroups = null;
        try
        {
            // This fetch also fills userGroupHash for the controller. addDomainAccount needs that
            // cache to find each group's path, so the fetch must come before any import.
            adGroups = fetchADGroups(domainName, dcName, adLoginName, adPassword, isSSL);
        }
        catch (Exception ex)
        {
            responseJson.put("errorMessage", I18NUserUtil.getMsg("java.resource.domainaccount.fetch.adgroups.exception"));
            log.log(Level.SEVERE, "Exception while getting AD groups from Active Directory", ex);
            return responseJson;
        }
        try
        {
            // Filter values win: when a group criterion and values are given, the groups come from
            // filtering the live directory list and selectedADGroups is ignored. Otherwise the
            // selected names are imported as sent. With neither, nothing is imported, but the
            // success message is still returned.
            if(isValidValue(adGroupNameCrit) && isValidValue(adGroupNameVal) && adGroupNameValue.length > 0)
            {
                ArrayList adGroupsWithFilter = filterADGroupsWithCriteria(adGroups, adGroupNameCrit, adGroupNameValue);
                for(Object adgroupName : adGroupsWithFilter)
                {
                    String groupName = (String)adgroupName;
                    addDomainAccount(resourceName,resourceId,userName, userId, groupName, domainName, dcName, adLoginName, adPassword, adLoginResourceId, adLoginAccountId, isSSL, accountNameCrit, accNameValue, accountNameValue, adGroupNameCrit, adGroupNameVal,selectedGroups,ipAddress,domainaccountpwdresetconfirm,scheduleDetailsMap);
                }
            }
            else if (selectedADGroups != null && isValidValue(selectedGroups))
            {
                // Selected names are not checked against the fetched list. A name missing from the
                // cache yields no members and a group row without ADSPATH.
                for(String groupName : selectedADGroups)
                {
                    addDomainAccount(resourceName,resourceId,userName, userId, groupName, domainName, dcName, adLoginName, adPassword,adLoginResourceId, adLoginAccountId,isSSL, accountNameCrit, accNameValue, accountNameValue, adGroupNameCrit, adGroupNameVal,selectedGroups,ipAddress,domainaccountpwdresetconfirm,scheduleDetailsMap);
                    
                }
            }
            responseJson.put("message",I18NUserUtil.getMsg("java.resource.domainaccount.import.triggered"));
        }
        catch (Exception ex)
        {
            // An exception from any group ends the loop; changes already saved for earlier groups
            // stay in place.
            responseJson.put("errorMessage", "Exception while importing the domain accounts.");
            log.log(Level.SEVERE,"Exception while importing the domain accounts",ex);
        }
        
        return responseJson;
    }
    
    /**
     * Imports one AD group into a target resource. With no schedule or a recurring one, the
     * group's members are fetched and filtered now, accounts no longer in the group are audited,
     * new accounts are added, and the AD details, group row and schedule are saved. With a
     * one-time schedule the member import is skipped, leaving it to the scheduled run. Both paths
     * save password-reset details last when asked to.
     */
    public static void addDomainAccount(String resourceName,Long resourceId,String userName, Long userId, String groupName,String domainName, String dcName, String adLoginName, String adPassword,Long adLoginResourceId, Long adLoginAccountId,boolean isSSL, String accountNameCrit, String accNameValue, String [] accountNameValue, String adGroupNameCrit, String adGroupNameVal,String selectedGroups,String ipAddress,boolean domainaccountpwdresetconfirm,HashMap scheduleDetailsMap)throws Exception
    {
        // An empty map means no schedule. Any occurrence other than the exact string "once",
        // including unknown values, takes the immediate-import path.
        if((scheduleDetailsMap.isEmpty()) || (!Occurrence.ONCE.value.equals(scheduleDetailsMap.get("occurrence"))))
        {
            ArrayList accountsList = getUsersFromUserGroup(groupName, domainName, dcName, adLoginName, adPassword,isSSL);
            // Account filtering needs a criterion, at least one value and a non-empty joined
            // value, so a value list holding only blanks leaves the members unfiltered.
            if(isValidValue(accountNameCrit) && accountNameValue.length > 0 && isValidValue(accNameValue))
            {
                accountsList = getUsersListWithCriteria(accountsList, accountNameCrit, accountNameValue);
            }
			// The group's members as stored in the database are compared with the fresh AD list;
			// names that left the group in AD are only audited, not removed.
			ArrayList retrivedAccountsListFromDB = retriveAccountsFromDB(groupName,resourceId);
                        DiscoverDomainAccounts.addAuditForRemovedAccountsFromAD(resourceName,accountsList,retrivedAccountsListFromDB);
            // Only names not already present as accounts on the resource are added, so importing a
            // group again adds nothing for existing accounts.
            ProcessUtil.addDomainAccount(userName, resourceName, ipAddress, accountsList, domainName, groupName);
            // With a stored login account, the name and password are blanked so the AD info row
            // keeps only the account ids. updateADDetails then reads the stored credentials itself
            // for its directory lookup.
            if ((adLoginResourceId != 0) && (adLoginAccountId != 0))
            {
                adLoginName = "";
                adPassword = "";
            }
            // Argument order matters: the login resource and account ids fill updateADDetails'
            // resourceId and accountId, and the target resource id goes last as the
            // domain-controller resource id.
            DataObject dataObject = updateADDetails(domainName, dcName, adLoginName, adPassword,isSSL,adLoginResourceId,adLoginAccountId, adGroupNameCrit, adGroupNameVal,accountNameCrit,accNameValue,selectedGroups,resourceId,domainaccountpwdresetconfirm);
            
            long domainId = 0;
            if(dataObject.containsTable("PTRX_DOMAINACCOUNT_ADINFO"))
            {
                // DOMAIN_ID is read from the DataObject that the save returned; it stays 0 when
                // that object has no AD info row.
                Row domainRow = dataObject.getLastRow("PTRX_DOMAINACCOUNT_ADINFO");
                domainId = (long)domainRow.getLong("DOMAIN_ID");
            }
            // Creates the group, or takes it over for this user, and links the imported accounts
            // to it as members.
            DataObject groupObj = createDomainAccountGroup(domainName, groupName, resourceId, userId,domainId,accountsList,dcName);
            
            DomainAccountSchedule.addScheduleDetails(domainId, domainName, groupObj, scheduleDetailsMap, userName, ipAddress);
        }
        
        else if(Occurrence.ONCE.value.equals(scheduleDetailsMap.get("occurrence")))
        {
            if ((adLoginResourceId != 0) && (adLoginAccountId != 0))
            {
                adLoginName = "";
                adPassword = "";
            }
            DataObject dataObject = updateADDetails(domainName, dcName, adLoginName, adPassword,isSSL,adLoginResourceId,adLoginAccountId, adGroupNameCrit, adGroupNameVal,accountNameCrit,accNameValue,selectedGroups,resourceId,domainaccountpwdresetconfirm);
            
            long domainId = 0;
            if(dataObject.containsTable("PTRX_DOMAINACCOUNT_ADINFO"))
            {
                Row domainRow = dataObject.getLastRow("PTRX_DOMAINACCOUNT_ADINFO");
                domainId = (long)domainRow.getLong("DOMAIN_ID");
            }
            // No accounts are passed, so the group is created or updated without members until the
            // scheduled run imports them.
            DataObject groupObj = createDomainAccountGroup(domainName, groupName, resourceId, userId,domainId,null,dcName);
            
            DomainAccountSchedule.addScheduleDetails(domainId, domainName, groupObj, scheduleDetailsMap, userName, ipAddress);
        }
        if(domainaccountpwdresetconfirm)
        {
            // Passes the login account id, which is 0 when typed credentials were used.
            setDomainAccountPwdResetDetails(resourceId,adLoginAccountId);
        }
    }
    
    /**
     * Looks up the group's ADsPath in the map that fetchADGroups cached for this controller, then
     * returns the valid user names among its members. A group missing from that map gives an empty
     * list. The controller's map itself must already exist, because the outer lookup is
     * dereferenced directly.
     */
    public static ArrayList getUsersFromUserGroup(String groupName,String domainName, String dcName, String adLoginName, String adPassword,boolean isSSL)throws Exception
    {
        ArrayList usersList = new ArrayList();
        String groupDN = userGroupHash.get(ActiveDirectoryUtil.getDomainControllerIdFromName(dcName)).get(groupName);
        if(groupDN != null)
        {
            ArrayList users = wUtil.getUsersFromADGroup(domainName, dcName, adLoginName, adPassword, groupDN, isSSL, false);
            usersList = getUsersList(users, domainName, dcName, adLoginName, adPassword, isSSL);
        }
        
        return usersList;
    }
    
    /**
     * Filters the given user names by the account criterion and adds them through the six-argument
     * overload. Filtering runs whenever the criterion is non-empty and the array has entries; the
     * values themselves are not checked for blanks.
     */
    public static void addDomainAccount(String accountNameCrit, String [] accountNameValue,ArrayList usersList,String userName,String resourceName,String ipAddress,String domainName,String groupName)
    {
        if(isValidValue(accountNameCrit) && accountNameValue.length > 0)
        {
            usersList = getUsersListWithCriteria(usersList, accountNameCrit, accountNameValue);
        }
        
        addDomainAccount(userName,resourceName,ipAddress,usersList,domainName,groupName);
    }
	
	 /**
	  * Creates accounts for the names not already on the named resource, maps each new account as
	  * a domain account, then updates access-control and PKI data. Each new account gets three
	  * rows in one DataObject: a password record, the encrypted password and the account itself,
	  * all tied together by the PASSWDID read from the new password row. Failures are logged and
	  * swallowed, so callers never see an error.
	  */
	 public static void addDomainAccount(String userName,String resourceName, String ipAddress, ArrayList accountList,String domainName,String groupName) 
     {
        try
        {
            Long currentTime = System.currentTimeMillis();
            DataObject dataObj = PersistenceHandler.getNewDO();
            int len = accountList.size();
            // The resource is found by name, so the name must identify the intended resource.
            Long resourceId = PersistenceHandler.getResourceId(resourceName,null);
            Long resPolicyId = PersistenceHandler.getResourcePolicyId(resourceId);
            StringBuffer msg = new StringBuffer();
            int count = 0;
            for (int userCount = 0; userCount < len; userCount++)
            {
                String accountName = (String) accountList.get(userCount);
                // Existing accounts are skipped entirely: they are neither updated nor reported as
                // added.
                Long accountId = PersistenceHandler.getAccountId(resourceId, accountName);
                if (accountId == null)
                {
                    Row pass = new Row("Ptrx_Password");
                    String reason = "";
                    String compliantIcon = "";
                    String compliant = "";
                    // The account name is checked against the resource's password policy as if it
                    // were the password, since it becomes the initial password below. The result
                    // decides the compliance text, icon and reason.
                    String isCompliant = ClientUtil.validatePassword(accountName, resPolicyId, accountName);
                    if((isCompliant != null) && ("SUCCESS".equals(isCompliant) == true))
                    {
                        compliant = I18NUserUtil.getMsg("java.PersistenceHandler.Compliant");
                        compliantIcon = "/themes/passtrix/images/applicable.png";
                        reason = "-";
                    }
                    else
                    {
                        compliant = I18NUserUtil.getMsg("java.PersistenceHandler.NonCompliant");
                        compliantIcon = "/themes/passtrix/images/not_applicable.gif";
                        reason = isCompliant;
                    }
                    pass.set("TIMESTAMP", new Timestamp(currentTime));
                    boolean isAlphaNumberic = ClientUtil.isAlphaNumericPassword(accountName);
                    // The length and alphanumeric flags also describe that initial password, the
                    // account name.
                    pass.set("PASSWDLENGTH", Integer.valueOf(accountName.length()));
                    pass.set("ISALPHANUMERIC", isAlphaNumberic);
                    dataObj.addRow(pass);
                    Row passwd = new Row("Ptrx_PassBasedAuthen");
                    passwd.set("PASSWDID", pass.get("PASSWDID"));
                    // The initial password is the account name, stored encrypted.
                    String key = PasstrixCryptoUtil.encrypt(accountName);
                    passwd.set("PASSWORD", key);
                    dataObj.addRow(passwd);
                    Row user = new Row("Ptrx_Account");
                    user.set("LOGINNAME", accountName);
                    user.set("RESOURCEID", resourceId);
                    user.set("PASSWDID", pass.get("PASSWDID"));
                    user.set("PASSWDRULEID",resPolicyId);
                    user.set("TIMESTAMP",new Timestamp(currentTime));
                    user.set("COMPLIANTSTATUS", compliant);
                    user.set("COMPLIANTICON",CDNServerUtil.getFilePath(compliantIcon));
                    user.set("COMPLIANTREASON", reason);
                    user.set("RESTARTSERVICE",Boolean.FALSE);
                    user.set("EXPIRYSTATUS", "Valid");
                    user.set("PASSWRDSYNCSTATUS", "NotChecked");
                    user.set("RESTARTAPPPOOL",Boolean.FALSE);
                    user.set("DOMAINNAME",domainName);
                    dataObj.addRow(user);
                    // An audit entry is written for each account as it is queued, before the batch
                    // is saved.
                    PersistenceHandler.resourceAudit(resourceName,accountName,userName,ipAddress,AuditConstants.accountAdded,I18NUtil.getMsg("java.ADUserGroupSync.Account_added_during_AD_Import"));
                    // Builds a comma-separated list of the added names, such as "user1, user2".
                    if (count == 0)
                    {
                        msg.append(accountName);
                    }
                    else
                    {
                        msg.append(", ");
                        msg.append(accountName);
                    }
                    count++;
                }
            }
            // After this save the DataObject holds only the rows added above, so the loop below
            // visits just the new accounts.
            dataObj = PersistenceHandler.update(dataObj);
			Iterator<Row> iterator = dataObj.getRows("Ptrx_Account");
			
			while(iterator.hasNext())
			{
				Row accountRow = iterator.next();
				Long accountId = accountRow.getLong("ACCOUNTID");
				// Accounts that already have a mapping are skipped; the new mapping rows are saved
				// by a second update.
				if(!isDomainAccountMapped(accountId))
				{
					Row domainAccMapRow = new Row("PTRX_DOMAINACCOUNT_MAPPING");
					domainAccMapRow.set("ACCOUNTID", accountId);
					domainAccMapRow.set("RESOURCEID", resourceId);
					dataObj.addRow(domainAccMapRow);
				}
			}

			dataObj = PersistenceHandler.update(dataObj);
            String osType = PersistenceHandler.getOSType(resourceId);
            // A zero id leaves the access-control mapping table untouched.
            Long accessControlId = AccessControlUtils.getResourceAccessControlId(resourceId);
            if (accessControlId != 0L)
            {
                AccessControlUtils.updateAccessControlResourceMappingTable(accessControlId, resourceId);
            }
            // PKI data is added only for resources whose OS type the PKI integration supports.
            if (PKIDataIntegrationUtil.isPkiSupportedOs(osType))
            {
                Iterator<Row> accountItr = dataObj.getRows("Ptrx_Account");

                while (accountItr.hasNext())
                {
                    Row row = accountItr.next();
                    PKIDataProcessor.addAccount((Long) row.get("RESOURCEID"), (Long) row.get("ACCOUNTID"), (String) row.get("LOGINNAME"));
                }
            }
                        // When no account was added, a single audit entry records that the group's
                        // users were already imported.
                        if (count == 0)
                        {
                                PersistenceHandler.resourceAudit(resourceName,I18NUserUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.usersAlreadyImported, I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Users_Already_Imported_From","'" + groupName + "'"));
                        }
        }
        catch (Exception ex)
        {
            log.log(Level.SEVERE,"Exception occurred while adding the domain account",ex);
        }
    }
    
    /**
     * Turns a group's raw member entries into distinct user names, dropping members that are
     * themselves groups with members, then keeps only the names the directory can resolve. Each
     * member costs one member lookup here and one user lookup in getValidUserList.
     */
    public static ArrayList getUsersList(ArrayList users, String domainName, String dcName, String adLoginName, String adPassword,boolean isSSL) throws Exception
    {
        ArrayList<String> usersList = new ArrayList<String>();
        for(Object userObj : users)
        {
            Properties userProp = (Properties)userObj;
            String userName = userProp.getProperty("name");
            String adsPath = userProp.getProperty("adsPath");
            if(!isADGroup(domainName, dcName, adLoginName, adPassword,isSSL,adsPath))
            {
                if(userName != null && !usersList.contains(userName))
                {
                    usersList.add(userName);
                }
            }
        }
        
        return getValidUserList(usersList, domainName, dcName, adLoginName, adPassword,isSSL);
    }
    
    /**
     * Keeps each name for which a lookup of the listed attributes returns a non-empty result,
     * preserving order and dropping duplicates and nulls. The attribute values are not used; the
     * lookup only checks that the user exists.
     */
    public static ArrayList getValidUserList(ArrayList<String> users,String domainName,String dcName,String adLoginName,String adPassword,boolean isSSL)throws Exception
    {
        ArrayList usersList = new ArrayList();
        for(String user : users)
        {
            ArrayList<String> aList = new ArrayList<String>();
            aList.add("displayName");
            aList.add("givenName");
            aList.add("sn");
            aList.add("ADsPath");
            aList.add("userPrincipalName");
            aList.add("distinguishedName");
            aList.add("objectGUID");
            Properties props = wUtil.getDomainUserInfo(domainName, dcName, user, adLoginName, adPassword, aList,isSSL);
            if(props != null && props.size() > 0 && user != null && !usersList.contains(user))
            {
                usersList.add(user);
            }
        }
        return usersList;
    }
    
    /**
     * Filters account names the same way filterADGroupsWithCriteria filters groups. Example: users
     * [svc1, svc2, admin] with StartsWith ["svc"] give a new list [svc1, svc2]. With NotEquals
     * ["admin"], the caller's own list is changed in place to [svc1, svc2] and returned.
     */
    public static ArrayList getUsersListWithCriteria(ArrayList users,String accountNameCrit, String [] accountNameValue)
    {
        ArrayList usersList = new ArrayList();
        if("NotEquals".equals(accountNameCrit))
        {
            for(String accountName : accountNameValue)
            {
                if(users.contains(accountName))
                {
                    users.remove(accountName);
                }
            }

            return users;
        }
        for(Object userObj : users)
        {
            String user = (String)userObj;
            for(String accountName : accountNameValue)
            {
                if(isValueMatchCriteria(user, accountNameCrit, accountName))
                {
                    if(!usersList.contains(user))
                    {
                        usersList.add(user);
                    }
                }
            }
        }
                
        return usersList;
    }
    
    /**
     * Joins the non-empty entries with commas and no spaces. Example: ["a", "", null, "b"] gives
     * "a,b". A null, empty or all-blank array gives an empty string. getScheduleDetails later
     * splits the stored value on the same comma.
     */
    public static String convertArrayToString(String [] stringArray)
    {
        StringBuffer value = new StringBuffer();
        if(stringArray != null && stringArray.length > 0)
        {
            for(String val : stringArray)
            {
                if(isValidValue(val))
                {
                    value.append(val).append(",");
                }
            }
        }
        // Removes the trailing comma left by the loop.
        if(value.length() > 0)
        {
            return value.substring(0,value.length() - 1);
        }
        
        return value.toString();
    }
    
	/**
	 * True when any PTRX_DOMAINACCOUNT_MAPPING row already refers to this account, on any
	 * resource.
	 */
	public static boolean isDomainAccountMapped(Long accountId)throws Exception
	{
		boolean isAccountMapped = false;
		Criteria accountMapCrit = new Criteria(new Column("PTRX_DOMAINACCOUNT_MAPPING","ACCOUNTID"), accountId, 0);
		DataObject accountMapObj = PersistenceHandler.getObjects("PTRX_DOMAINACCOUNT_MAPPING",accountMapCrit);
		if(accountMapObj.containsTable("PTRX_DOMAINACCOUNT_MAPPING"))
		{
			isAccountMapped = true;
		}
		
		return isAccountMapped;
	}
	
	/**
	 * Returns the group row for this name, domain id and resource, creating it if needed, and adds
	 * the given accounts as members. For an existing group, the owner USERID is replaced by the
	 * importing user when the two differ. A new group takes its ADSPATH from userGroupHash, so
	 * fetchADGroups must already have filled the cache for dcName.
	 */
	public static DataObject createDomainAccountGroup(String domainName,String groupName, Long resourceId, Long userId, Long domainId, ArrayList accountsList, String dcName) throws Exception
	{
		if(isDomainAccountGroupExists(groupName, domainId,resourceId))
		{
			// The existence check includes the domain id, but this reload matches only name and
			// resource, and takes the first matching row.
			Criteria groupCrit = new Criteria(new Column("PTRX_DOMAINACCOUNT_GROUPS","GROUPNAME"), groupName,0)
					.and(new Column("PTRX_DOMAINACCOUNT_GROUPS","RESOURCEID"),resourceId,0);
			DataObject groupObj = PersistenceHandler.getObjects("PTRX_DOMAINACCOUNT_GROUPS",groupCrit);
			if(groupObj.containsTable("PTRX_DOMAINACCOUNT_GROUPS"))
			{
				Row groupRow = groupObj.getFirstRow("PTRX_DOMAINACCOUNT_GROUPS");
				Long groupId = groupRow.getLong("GROUPID");
				Long userID = groupRow.getLong("USERID");
				
				// The row is written only when the owner actually changes.
				if(!userID.equals(userId))
				{
					groupRow.set("USERID", userId);
					groupObj.updateRow(groupRow);
					PersistenceHandler.update(groupObj);
				}
                                addDomainAccountToGroup(groupId,accountsList);
			}
			
			return groupObj;
		}
		
		DataObject groupObj = PersistenceHandler.getNewDO();
		Row groupRow = new Row("PTRX_DOMAINACCOUNT_GROUPS");
		groupRow.set("GROUPNAME", groupName);
		// A name missing from the cache leaves ADSPATH unset rather than failing.
		String adsPath = userGroupHash.get(ActiveDirectoryUtil.getDomainControllerIdFromName(dcName)).get(groupName);
		if(adsPath!=null)
		{
		    groupRow.set("ADSPATH", adsPath);
		}
		groupRow.set("RESOURCEID",resourceId);
		groupRow.set("USERID", userId);
		groupRow.set("DOMAIN_ID", domainId);
		
		groupObj.addRow(groupRow);
		groupObj = PersistenceHandler.update(groupObj);
		// The saved DataObject carries the new GROUPID, which the membership rows need.
		if(groupObj.containsTable("PTRX_DOMAINACCOUNT_GROUPS"))
		{
			Row newGroupRow = groupObj.getFirstRow("PTRX_DOMAINACCOUNT_GROUPS");
			Long groupId = newGroupRow.getLong("GROUPID");
			
			addDomainAccountToGroup(groupId, accountsList);
		}
		
		return groupObj;
	}
	
	/**
	 * Links accounts to a group by login name. It reads the group's resource, finds the accounts
	 * with those names on that resource, and inserts a membership row for each one not already
	 * linked. A null or empty list does nothing, which is how the one-time schedule path leaves a
	 * group without members.
	 */
	public static void addDomainAccountToGroup(Long groupId, ArrayList accountsList) throws Exception
	{
            if(accountsList != null && accountsList.size() > 0)
            {
                // Using the group's own resource keeps accounts with the same names on other
                // resources out of the group.
                DataObject ownerGroupObj = PersistenceHandler.getObjects("PTRX_DOMAINACCOUNT_GROUPS","GROUPID",groupId);
                Long groupResourceId = ownerGroupObj.getFirstRow("PTRX_DOMAINACCOUNT_GROUPS").getLong("RESOURCEID");
                Criteria accountCrit = new Criteria(new Column("Ptrx_Account","LOGINNAME"), accountsList.toArray(new String[0]),8)
                        .and(new Criteria(new Column("Ptrx_Account","RESOURCEID"),groupResourceId,0));
                DataObject accountObj = PersistenceHandler.getObjects("Ptrx_Account",accountCrit);
                if(accountObj.containsTable("Ptrx_Account"))
                {
                    Iterator<Row> iterator = accountObj.getRows("Ptrx_Account");
                    DataObject groupObj = PersistenceHandler.getNewDO();
                    while(iterator.hasNext())
                    {
                        Row accountRow = iterator.next();
                        Long accountId = accountRow.getLong("ACCOUNTID");
                        // One lookup per account stops a repeated import from inserting the same
                        // membership twice.
                        if(!isDomainAccountExistsInGroup(groupId, accountId))
                        {
                            Row accountMappingRow = new Row("PTRX_DOMAINACCOUNT_GROUPMEMBERS");
                            accountMappingRow.set("GROUPID",groupId);
                            accountMappingRow.set("ACCOUNTID",accountId);
                            groupObj.addRow(accountMappingRow);
                        }
                    }
                    PersistenceHandler.update(groupObj);
                }
            }
	}
	
	/**
	 * True when the group already has a membership row for this account.
	 */
	public static boolean isDomainAccountExistsInGroup(Long groupId, Long accountId) throws Exception
	{
		Criteria accountCrit = new Criteria(new Column("PTRX_DOMAINACCOUNT_GROUPMEMBERS","GROUPID"),groupId,0)
				.and(new Criteria(new Column("PTRX_DOMAINACCOUNT_GROUPMEMBERS","ACCOUNTID"),accountId,0));
		DataObject accountObj = PersistenceHandler.getObjects("PTRX_DOMAINACCOUNT_GROUPMEMBERS",accountCrit);
		boolean isAccountExists = false;
		if(accountObj.containsTable("PTRX_DOMAINACCOUNT_GROUPMEMBERS"))
		{
			isAccountExists = true;
		}
		
		return isAccountExists;
	}
	
	/**
	 * True when a group with this exact name, domain id and resource exists;
	 * createDomainAccountGroup uses it to choose between updating and inserting.
	 */
	public static boolean isDomainAccountGroupExists(String groupName, Long domainId, Long resourceId) throws Exception
	{
		Criteria groupCrit = new Criteria(new Column("PTRX_DOMAINACCOUNT_GROUPS","GROUPNAME"), groupName,0)
				.and(new Column("PTRX_DOMAINACCOUNT_GROUPS", "DOMAIN_ID"), domainId,0)
				.and(new Criteria(new Column("PTRX_DOMAINACCOUNT_GROUPS", "RESOURCEID"), resourceId,0));
		DataObject groupObj = PersistenceHandler.getObjects("PTRX_DOMAINACCOUNT_GROUPS",groupCrit);
		
		boolean isGroupExists = false;
		if(groupObj.containsTable("PTRX_DOMAINACCOUNT_GROUPS"))
		{
			isGroupExists = true;
		}
		
		return isGroupExists;
	}
	
	
	 /**
	  * Keeps one Ptrx_ResourceSync row per resource that names the account used for password
	  * reset. A new row gets fixed protocol, mode, account type and prompt values. An existing row
	  * has only its ACCOUNTID replaced, and its other settings stay as they were.
	  */
	 public static void setDomainAccountPwdResetDetails(Long resourceId, Long accountId) throws Exception
	 {
	     DataObject domainObj = PersistenceHandler.getObjects("Ptrx_ResourceSync","RESOURCEID", resourceId);
         if (!domainObj.containsTable("Ptrx_ResourceSync"))
         {
             Row remote = new Row("Ptrx_ResourceSync");
             remote.set("ACCOUNTID", accountId);
             remote.set("RESOURCEID", resourceId);
             remote.set("PROTOCOL", "smb");
             remote.set("SYNCMODE",200);
             remote.set("ACCOUNTTYPE","root");
             remote.set("PROMPTS","SIMPLE");
             domainObj.addRow(remote);
         }
         else
         {
             Row remote = domainObj.getFirstRow("Ptrx_ResourceSync");
             remote.set("ACCOUNTID", accountId);
             domainObj.updateRow(remote);
         }
         
         PersistenceHandler.update(domainObj);
    }
	/**
	 * Returns the login names of the accounts currently stored as members of the named group on
	 * this resource. It takes the first group row for that name and resource, collects the member
	 * account ids, and resolves them to names on the same resource. A missing group or a group
	 * with no members gives an empty list.
	 */
	public static ArrayList retriveAccountsFromDB(String groupName, Long resourceId) throws Exception
	{
		ArrayList<String> accountsList = new ArrayList<String>();
		List<Long> accountIDList = new ArrayList<Long>();
		Criteria groupCriteria = new Criteria(new Column("PTRX_DOMAINACCOUNT_GROUPS", "GROUPNAME"), groupName, 0)
				.and(new Criteria(new Column("PTRX_DOMAINACCOUNT_GROUPS", "RESOURCEID"), resourceId, 0));
		DataObject groupObj = PersistenceHandler.getObjects("PTRX_DOMAINACCOUNT_GROUPS",groupCriteria);
		if(groupObj.containsTable("PTRX_DOMAINACCOUNT_GROUPS"))
		{
			Row groupRow = groupObj.getFirstRow("PTRX_DOMAINACCOUNT_GROUPS");
			Long groupId = groupRow.getLong("GROUPID");
			
			DataObject groupMemberObj = PersistenceHandler.getObjects("PTRX_DOMAINACCOUNT_GROUPMEMBERS","GROUPID",groupId);
			if(groupMemberObj.containsTable("PTRX_DOMAINACCOUNT_GROUPMEMBERS"))
			{
				Iterator<Row> iterator = groupMemberObj.getRows("PTRX_DOMAINACCOUNT_GROUPMEMBERS");
				while(iterator.hasNext())
				{
					Row accountRow = iterator.next();
					Long accountId = accountRow.getLong("ACCOUNTID");
					accountIDList.add(accountId);
				}
			}
		}
		
		if(accountIDList.size() > 0)
		{
		   Criteria criteria = new Criteria(new Column("Ptrx_Account","ACCOUNTID") ,accountIDList.toArray(new Long[0]),8)
				.and(new Criteria(new Column("Ptrx_Account", "RESOURCEID"), resourceId, 0));		
		   DataObject accountObj = PersistenceHandler.getObjects("Ptrx_Account",criteria);
		   if(accountObj.containsTable("Ptrx_Account"))
		   {
			   Iterator<Row> iterator = accountObj.getRows("Ptrx_Account");
			   while(iterator.hasNext())
			   {
				   Row accountRow = iterator.next();
				   String accountName = accountRow.getString("LOGINNAME");
				   accountsList.add(accountName);
			   }
		   }
		}
		return accountsList;
	}
	
	/**
	 * Writes one resource audit entry, attributed to System at localhost, for each stored member
	 * name the fresh AD list no longer contains. Names are compared exactly, with case. Nothing is
	 * deleted: the accounts and memberships stay.
	 */
	public static void addAuditForRemovedAccountsFromAD(String resourceName,ArrayList<String> adAccountsList,ArrayList<String> accountListFromDB) throws Exception
	{
		for(String accountName : accountListFromDB)
		{
			if(!adAccountsList.contains(accountName))
			{
				String reason = I18NUtil.getMsg("java.resource.domainaccount.account.removed_from_group_in_ad", new String[]{accountName});
				PersistenceHandler.resourceAudit(resourceName,I18NUtil.getMsg("java.AddAccountAction.NA"),"System","localhost",AuditConstants.resourceModified,reason);
			}
		}
	}
        
        /**
         * Requires the caller to own the resource, be a super admin or hold complete access before
         * returning its domain-account details. A missing or non-numeric RESOURCEID throws.
         */
        public static JSONObject getDomainAccountDetails(HttpServletRequest request) throws Exception
        {
            Long resourceId = Long.parseLong(request.getParameter("RESOURCEID"));
            String loginUserName=PasstrixliteUtil.getUserName(request);
            long userId=PersistenceHandler.getUserId(loginUserName);
            String resName = PersistenceHandler.getResourceName(resourceId);
            if(!PersistenceHandler.isResourceOwner(resName, Long.valueOf(userId)) && !ResourceUtils.isSuperAdmin(userId)
                    && !"complete".equals(getAccessType(Long.valueOf(userId), resourceId)))
            {
                JSONObject errorObj = new JSONObject();
                errorObj.put("errorMessage", I18NUserUtil.getMsg("java.audit_reason.Https_proxy.UnAuthorised_access"));
                return errorObj;
            }
            return getDomainAccountDetails(resourceId, Long.valueOf(userId));
        }
        
        /**
         * Builds the domain-account settings for one controller resource: the saved import
         * criteria, the current schedule, the saved AD connection details, and the windowsdomain
         * resources shared with the user together with their accounts. Selection flags mark the
         * saved login resource and account.
         */
        public static JSONObject getDomainAccountDetails(Long resourceId, Long userId) throws Exception
        {
            JSONObject domainDetailsObj = new JSONObject();
            String adGroupNameCrit = null;
            String adGroupNameValue = null;
            // The criteria pairs the resource id with the details table's resource id; only the
            // details row is read.
            Criteria domainAccDetCrit = new Criteria(new Column("Ptrx_Resource","RESOURCEID"),resourceId,0)
                    .and(new Criteria(new Column("PTRX_DOMAINACCOUNT_DETAILS","RESOURCEID"),resourceId,0));

            DataObject domainAccDetObj = PersistenceHandler.getObjects("PTRX_DOMAINACCOUNT_DETAILS",domainAccDetCrit);
            if(domainAccDetObj.containsTable("PTRX_DOMAINACCOUNT_DETAILS"))
            {
                JSONObject domainAccountDetails = new JSONObject();
                Row domainAccRow = domainAccDetObj.getFirstRow("PTRX_DOMAINACCOUNT_DETAILS");
                // Stored codes are turned back into criterion names, so 3 reads as "Equals" and an
                // unknown code as "StartsWith".
                adGroupNameCrit = getCriteria(domainAccRow.getInt("ADGROUP_CRITERIA"));
                adGroupNameValue = domainAccRow.getString("ADGROUP_VALUE");
                domainAccountDetails.put("adGroupNameCriteria", adGroupNameCrit);
                domainAccountDetails.put("adGroupNameValue", adGroupNameValue);
                domainAccountDetails.put("accountNameCriteria", getCriteria(domainAccRow.getInt("DOMAINNAME_CRITERIA")));
                domainAccountDetails.put("accountNameValue", domainAccRow.getString("DOMAINNAME_VALUE"));
                domainAccountDetails.put("selectedADGroups", domainAccRow.getString("SELECTED_AD_GROUPS"));
                domainDetailsObj.put("importCriteria",domainAccountDetails);
            }
            // The group criterion and values read above, or nulls when none were saved, decide
            // which group's schedule is shown.
            JSONObject domainAccountScheduleObj = getScheduleDetails(adGroupNameCrit, adGroupNameValue, resourceId);
            boolean hasSchedule =false;
            if(!domainAccountScheduleObj.isEmpty())
            {
                hasSchedule = true;
                domainDetailsObj.put("schedule", domainAccountScheduleObj);
            }
            domainDetailsObj.put("hasSchedule", hasSchedule);
            
            // AD info rows are keyed by the controller resource, matching how updateADDetails
            // stores them.
            Criteria domainAccountADCrit = new Criteria(new Column("PTRX_DOMAINACCOUNT_ADINFO","DOMAINCONTROLLERRESOURCEID"),resourceId,0);
           
            DataObject adInfoObj = PersistenceHandler.getObjects("PTRX_DOMAINACCOUNT_ADINFO",domainAccountADCrit);
            boolean hasADDetails;
            long loginResourceId = 0;
            long loginAccountId = 0;
            if (adInfoObj.containsTable("PTRX_DOMAINACCOUNT_ADINFO"))
            {   
                hasADDetails = true;
                Row adInfoRow = adInfoObj.getFirstRow("PTRX_DOMAINACCOUNT_ADINFO");
                JSONObject adInfo = new JSONObject();
                String domainName = adInfoRow.getString("DOMAIN_NAME");
                JSONObject domainControllerDetails = getDomainControllerDetails(resourceId);
                // A blank saved domain or controller name falls back to the resource's own domain
                // name or IP address.
                if(!isValidValue(domainName))
                {
                    domainName = domainControllerDetails.getString("domainName");
                }
                adInfo.put("domainName", domainName);
                String domainControllerName = adInfoRow.getString("DOMAINCONTROLLER_NAME");
                if(!isValidValue(domainControllerName))
                {
                    domainControllerName = domainControllerDetails.getString("domainControllerName");
                }
                adInfo.put("domainControllerName", domainControllerName);
                String userName = adInfoRow.getString("USERNAME");
                adInfo.put("username", userName);
                
                // The password is decrypted in the reverse order of updateADDetails,
                // PasstrixCryptoUtil first and then AuthUtil, and the plain value is put in the
                // response.
                String password = adInfoRow.getString("PASSWORD");
                if(password != null)
                {
                    String decryptPwd = PasstrixCryptoUtil.decrypt(password);
                    password = AuthUtil.decryptString(decryptPwd);
                }
                adInfo.put("password", password);
                // This row's RESOURCEID and ACCOUNTID hold the stored login account's resource and
                // account, not the controller.
                loginResourceId = adInfoRow.getLong("RESOURCEID");
                String loginResourceName = PersistenceHandler.getResourceName(loginResourceId);
                adInfo.put("loginResourceId", loginResourceId);
                adInfo.put("loginResourceName", loginResourceName);
                loginAccountId = adInfoRow.getLong("ACCOUNTID");
                String loginAccountName = PMPUtils.getAccountName(loginAccountId);
                adInfo.put("loginAccountId", loginAccountId);
                adInfo.put("loginAccountName", loginAccountName);
                boolean isActive = adInfoRow.getBoolean("ISDEFAULTDOMAIN");
                adInfo.put("isActive", isActive);
                boolean isSSL = adInfoRow.getBoolean("ISSSL");
                adInfo.put("isSSL", isSSL);
                boolean domainaccountpwdresetconfirm = adInfoRow.getBoolean("CREDENTIAL_USEDFOR_PWDRESET");
                adInfo.put("domainaccountpwdresetconfirm", domainaccountpwdresetconfirm);
                domainDetailsObj.put("adDetails", adInfo);
            }
            else
            {
                // With no saved row, the resource's own domain name and address are offered and
                // the domain is shown as active.
                JSONObject adInfo = getDomainControllerDetails(resourceId);
                adInfo.put("isActive", true);
                domainDetailsObj.put("adDetails", adInfo);
                hasADDetails = false;
            }
            domainDetailsObj.put("hasADDetails", hasADDetails);
         
            JSONArray domainControllerResources = getDomainControllerResources(userId);
            JSONArray resourcesArr = new JSONArray();
            for(Object resourceObj : domainControllerResources)
            {
                JSONObject resource = (JSONObject)resourceObj;
                long resourceID = resource.getLong("resourceId");
                // A resource is selected when it is the saved login resource or the controller
                // itself, so two entries can be selected at once.
                if(resourceID == loginResourceId)
                {
                    resource.put("isSelected",true);
                }
                else if(resourceID == resourceId)
                {
                    resource.put("isSelected",true);
                }
                else
                {
                    resource.put("isSelected",false);
                }
                // The accounts come from a flat table of numbered keys, which
                // getAccountsFromAccountDetails converts.
                JSONArray accounts = getAccountsFromAccountDetails(PMPReportUtils.getUserResAccDetails(userId, resourceID));
                for(Object accountObj : accounts)
                {
                    JSONObject account = (JSONObject)accountObj;
                    long accountID = account.getLong("accountId");
                    if(accountID == loginAccountId)
                    {
                        account.put("isSelected",true);
                    }
                    else
                    {
                        account.put("isSelected",false);
                    }
                }
                resource.put("accounts", accounts);
                resourcesArr.put(resource);
            }
            domainDetailsObj.put("resources", resourcesArr);
            domainDetailsObj.put("resourceId", resourceId);
            domainDetailsObj.put("currentTime",convertDateTimeToTime(new Date()));
            return domainDetailsObj;
        }
        /**
         * Picks which group's schedule to show for a resource. With saved filter values, it splits
         * them on commas, tests every group of the resource against each value with the saved
         * criterion, and keeps the schedule of the last match, so later groups and values override
         * earlier ones. Without values it uses the last group row. A matched group with no sync
         * row yields an empty object, which can replace a schedule found earlier.
         */
        public static JSONObject getScheduleDetails(String adGroupNameCriteria,String adGroupNameValue,Long resourceId)throws Exception
        {
            JSONObject domainAccountScheduleObj = new JSONObject();
            Criteria groupCrit = new Criteria(new Column("PTRX_DOMAINACCOUNT_GROUPS","RESOURCEID"),resourceId,0);
            DataObject groupObj = PersistenceHandler.getObjects("PTRX_DOMAINACCOUNT_GROUPS",groupCrit);
            if(isValidValue(adGroupNameValue))
            {
                String [] adGroupNameValues = adGroupNameValue.split(",");
                for(String adGroupName : adGroupNameValues)
                {
                    if(groupObj.containsTable("PTRX_DOMAINACCOUNT_GROUPS"))
                    {
                        Iterator<Row> iterator = groupObj.getRows("PTRX_DOMAINACCOUNT_GROUPS");
                        while(iterator.hasNext())
                        {
                            Row groupRow = iterator.next();
                            String groupName = groupRow.getString("GROUPNAME");
                            // A null criterion makes isValueMatchCriteria return false, so no
                            // group matches when values were saved without a criterion.
                            if(isValueMatchCriteria(groupName, adGroupNameCriteria, adGroupName))
                            {
                                Long groupId = groupRow.getLong("GROUPID");
                                domainAccountScheduleObj = getDomainAccountScheduleDetails(groupId);
                            }
                        }
                    }
                }
            }
            else if(groupObj.containsTable("PTRX_DOMAINACCOUNT_GROUPS"))
            {
                Row groupRow = groupObj.getLastRow("PTRX_DOMAINACCOUNT_GROUPS");
                Long groupId = groupRow.getLong("GROUPID");
                domainAccountScheduleObj = getDomainAccountScheduleDetails(groupId);
            }
            
            return domainAccountScheduleObj;
        }

        public static JSONObject getDomainAccountScheduleDetails(Long groupId) throws Exception
        {
            return getDomainAccountScheduleDetails(groupId, null);
        }    
        
        /**
         * Converts a group's sync row into schedule fields named after its occurrence. Once gives
         * a date and time, days adds the interval, and monthly gives a time and day of month but
         * no date. When an instance id is given, the time comes from that task's Task_Input row
         * instead of START_TIME. With no sync row the object stays empty.
         */
        public static JSONObject getDomainAccountScheduleDetails(Long groupId,Long instanceId) throws Exception
        {
            JSONObject syncObj = new JSONObject();
            Criteria groupCrit = new Criteria(new Column("PTRX_DOMAINACCOUNT_SYNCDETAILS","GROUPID"),groupId,0);
            DataObject groupSyncObj = PersistenceHandler.getObjects("PTRX_DOMAINACCOUNT_SYNCDETAILS",groupCrit);
            if(groupSyncObj.containsTable("PTRX_DOMAINACCOUNT_SYNCDETAILS"))
            {
                Row groupSyncRow = groupSyncObj.getRow("PTRX_DOMAINACCOUNT_SYNCDETAILS");
                int occurrence = groupSyncRow.getInt("OCCURENCE");
                // OCCURENCE holds the enum's order value; a number matching none of the three
                // leaves the object empty.
                if(occurrence == Occurrence.ONCE.order)
                {
                    syncObj.put("occurrence", Occurrence.ONCE.value);
                    Date startingDateTime = groupSyncRow.getTimestamp("START_TIME");
                    if (instanceId != null)
                    {
                        startingDateTime = getScheduleTimeFromInstanceId(instanceId);
                    }
                    syncObj.put("onceStartFrom",convertDateTimeToDate(startingDateTime));
                    syncObj.put("onceFromTime",convertDateTimeToTime(startingDateTime));
                }
                else if(occurrence == Occurrence.DAYS.order)
                {
                    syncObj.put("occurrence", Occurrence.DAYS.value);
                    Date startingDateTime = groupSyncRow.getTimestamp("START_TIME");
                    if (instanceId != null)
                    {
                        startingDateTime = getScheduleTimeFromInstanceId(instanceId);
                    }
                    syncObj.put("dayStartFrom",convertDateTimeToDate(startingDateTime));
                    syncObj.put("dayFromTime",convertDateTimeToTime(startingDateTime));
                    syncObj.put("dayIntervalDays", groupSyncRow.getInt("INTERVAL_DAYS"));
                }
                else if(occurrence == Occurrence.MONTHLY.order)
                {
                    syncObj.put("occurrence", Occurrence.MONTHLY.value);
                    Date startingDateTime = groupSyncRow.getTimestamp("START_TIME");
                    if (instanceId != null)
                    {
                        startingDateTime = getScheduleTimeFromInstanceId(instanceId);
                    }
                    syncObj.put("monthlyFromTime",convertDateTimeToTime(startingDateTime));
                    syncObj.put("monthlyDayOfMonth", groupSyncRow.getInt("DAY_OF_MONTH"));
                }
            }
                        
            return syncObj;
        }
        
        /**
         * Rebuilds account objects from a flat Hashtable keyed accName0, accId0, accType0,
         * accName1 and so on. The count is the size divided by three, so six entries give accounts
         * 0 and 1. Each key is found by scanning every key, and a missing key simply leaves that
         * field out.
         */
        private static JSONArray getAccountsFromAccountDetails(Hashtable accountMap)
        {
            JSONArray accountsArr = new JSONArray();
            for(int count=0; count <(accountMap.size()/3); count++)
            {
                JSONObject account = new JSONObject();
                for(Object entry : accountMap.keySet())
                {
                    String key = (String)entry;
                    if(("accName"+count).equals(key))
                    {
                        account.put("accountName",accountMap.get(key));
                    }
                    if(("accId"+count).equals(key))
                    {
                        account.put("accountId",accountMap.get(key));
                    }
                    if(("accType"+count).equals(key))
                    {
                        account.put("accountType",accountMap.get(key));
                    }
                }
                
                accountsArr.put(account);
            }
            
            return accountsArr;
        }

        /**
         * getCriteria must stay the exact inverse of this mapping. Null and unknown names both
         * become 1, so they read back as StartsWith.
         */
        private static int getCriteriaValue(String criteria)
        {
            if(criteria != null)
            {
                switch (criteria) {
                    case "StartsWith":
                        return 1;
                    case "EndsWith":
                        return 2;
                    case "Equals":
                        return 3;
                    case "NotEquals":
                        return 4;
                    case "Contains":
                        return 5;
                    case "Regex":
                        return 6;
                    default:
                        return 1;
                }
           }
            
            return 1;
        }
        
        /**
         * Any code outside 1 to 6 reads as StartsWith.
         */
        private static String getCriteria(int value)
        {
            switch (value) {
                case 1:
                    return "StartsWith";
                case 2:
                    return "EndsWith";
                case 3:
                    return "Equals";
                case 4:
                    return "NotEquals";
                case 5:
                    return "Contains";
                case 6:
                    return "Regex";
                default:
                    return "StartsWith";
            }
        }
        
        /**
         * Lists the resources shared with the user whose sync type is windowsdomain, ignoring
         * case. The shared-resource table is flat with four keys per resource, so twelve entries
         * give indexes 0 to 2, and only resName and resId are read. Matches go into consecutive
         * positions, so skipped resources leave no gaps.
         */
        public static JSONArray getDomainControllerResources(Long userId) throws Exception
        {
            Hashtable sharedResourceName = PMPNotificationUtils.getSharedResourceName(userId, null);
            int arraySize = sharedResourceName.size();
            JSONArray resourceDetails = new JSONArray();
            long resourceId = 0;
            int count = 0;
            for(int resSize = 0; resSize < arraySize/4; resSize++)
            {
                JSONObject resourceObj = new JSONObject();
                String resNameKey = "resName" + resSize;
                String resIdKey = "resId" + resSize;
                String resourceName = (String)sharedResourceName.get(resNameKey);
                resourceId = (Long)sharedResourceName.get(resIdKey);
                String syncType = PersistenceHandler.getSyncType(resourceId);
                if("windowsdomain".equalsIgnoreCase(syncType))
                {
                    resourceObj.put("resourceId",resourceId);
                    resourceObj.put("resourceName",resourceName);
                    resourceDetails.put(count, resourceObj);
                    count++;
                }
            }

            return resourceDetails;
        }
        
        /**
         * Reads the schedule fields for the chosen occurrence into a map. Only once, days and
         * monthly add more fields; any other occurrence gives a map holding just occurrence. Dates
         * are parsed only when both date and time are present. Example: a time of "09:30" gives
         * startingHours "09" and startingMinutes "30", while "0930" has no colon and throws
         * ArrayIndexOutOfBoundsException.
         */
        public static HashMap getScheduleDetailsFromRequest(HttpServletRequest request) throws Exception
        {
            HashMap scheduleDetails = new HashMap();
            String occurrence = request.getParameter("occurrence");
            if(isValidValue(occurrence))
            {
                scheduleDetails.put("occurrence", occurrence);
                if(occurrence.equals(Occurrence.ONCE.value))
                {
                    String onceStartFrom = request.getParameter("onceStartFrom");
                    String onceFromTime = request.getParameter("onceFromTime");
                    if(isValidValue(onceStartFrom) && isValidValue(onceFromTime))
                    {
                        Date startingDate = convertStringToDateTime(onceStartFrom, onceFromTime);
                        scheduleDetails.put("startingDate", onceStartFrom);
                        scheduleDetails.put("startingDateTime", startingDate);
                    }
                    if(isValidValue(onceFromTime))
                    {
                        String startingHours = onceFromTime.split(":")[0];
                        String startingMinutes = onceFromTime.split(":")[1];
                        scheduleDetails.put("startingHours", startingHours);
                        scheduleDetails.put("startingMinutes", startingMinutes);
                    }
                }
                else if(occurrence.equals(Occurrence.DAYS.value))
                {
                    String dayStartFrom = request.getParameter("dayStartFrom");
                    String dayIntervalDays = request.getParameter("dayIntervalDays");
                    String dayFromTime = request.getParameter("dayFromTime");
                    if(isValidValue(dayStartFrom) && isValidValue(dayFromTime))
                    {
                        Date startingDateTime = convertStringToDateTime(dayStartFrom, dayFromTime);
                        scheduleDetails.put("startingDate", dayStartFrom);
                        scheduleDetails.put("startingDateTime", startingDateTime);
                    }
                    if(isValidValue(dayIntervalDays))
                    {
                        scheduleDetails.put("intervalDays", dayIntervalDays);
                    }
                    if(isValidValue(dayFromTime))
                    {
                        String startingHours = dayFromTime.split(":")[0];
                        String startingMinutes = dayFromTime.split(":")[1];
                        scheduleDetails.put("startingHours", startingHours);
                        scheduleDetails.put("startingMinutes", startingMinutes);
                    }
                }
                else if(occurrence.equals(Occurrence.MONTHLY.value))
                {
                    String monthlyDayOfMonth = request.getParameter("monthlyDayOfMonth");
                    String monthlyFromTime = request.getParameter("monthlyFromTime");
                    if(isValidValue(monthlyDayOfMonth) && isValidValue(monthlyFromTime))
                    {
                        // The day of month becomes a full date in the current month before being
                        // combined with the time, so a day already past this month still gives a
                        // date in this month.
                        Integer daysOfMonth = Integer.parseInt(monthlyDayOfMonth);
                        scheduleDetails.put("dayOfMonth", monthlyDayOfMonth);
                        String dateOfMonth = convertDayOfMonthToDate(daysOfMonth);
                        Date startingDate = convertStringToDateTime(dateOfMonth, monthlyFromTime);
                        scheduleDetails.put("startingDate", dateOfMonth);
                        scheduleDetails.put("startingDateTime", startingDate);
                    }
                    if(isValidValue(monthlyFromTime))
                    {
                        String startingHours = monthlyFromTime.split(":")[0];
                        String startingMinutes = monthlyFromTime.split(":")[1];
                        scheduleDetails.put("startingHours", startingHours);
                        scheduleDetails.put("startingMinutes", startingMinutes);
                    }
                }
            }
            return scheduleDetails;
        }
        
        /**
         * Parses "yyyy-MM-dd" and "HH:mm" joined by a space, in the server's default time zone;
         * text that does not fit the pattern throws ParseException.
         */
        public static Date convertStringToDateTime(String dateString, String startingTime) throws Exception
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = dateFormat.parse(dateString + " " + startingTime);
            return date;
        }
        
        /**
         * Sets the day on the current calendar, so the result is in the current month. Calendar is
         * lenient by default, so a day past the month's end rolls over: 31 in a 30-day month gives
         * the 1st of the next month.
         */
        public static String convertDayOfMonthToDate(Integer dayOfMonth)
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String dateOfMonth = dateFormat.format(cal.getTime());
            return dateOfMonth;
        }
        
        public static String convertDateTimeToDate(Date date)
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String dateString = dateFormat.format(date);
            return dateString;
        }
        
        /**
         * Formats in 24-hour time, so 2:05 in the afternoon gives "14:05".
         */
        public static String convertDateTimeToTime(Date date)
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            String timeString = dateFormat.format(date);
            return timeString;
        }
        
        /**
         * value is the string used in requests and JSON; order is the integer stored in the
         * OCCURENCE column and compared when reading it back.
         */
        public enum Occurrence
        {
            ONCE("once",1),
            DAYS("days",2),
            MONTHLY("monthly",3);
            
            final public String value;
            final public int order;
            
            Occurrence(String value, int order)
            {
                this.value = value;
                this.order = order;
            }
        }
        
        /**
         * Resolves a scheduled task instance to its resource and group through
         * PTRX_DOMAINACCOUNT_SCHEDULE_MAPPING. resourceName is set whenever a mapping exists, and
         * groupId and groupName only while the group row still exists. An unknown instance gives
         * an empty object.
         */
        public static JSONObject getDomainAccountGroupDetails(Long instanceId) throws Exception
        {
            JSONObject groupJSONObj = new JSONObject();
            Criteria scheduleMapCrit = new Criteria(new Column("PTRX_DOMAINACCOUNT_SCHEDULE_MAPPING","INSTANCEID"),instanceId,0);
            DataObject scheduleObj = PersistenceHandler.getObjects("PTRX_DOMAINACCOUNT_SCHEDULE_MAPPING",scheduleMapCrit);
            if(scheduleObj.containsTable("PTRX_DOMAINACCOUNT_SCHEDULE_MAPPING"))
            {
                Row scheduleMapRow = scheduleObj.getRow("PTRX_DOMAINACCOUNT_SCHEDULE_MAPPING");
                Long groupId = scheduleMapRow.getLong("GROUPID");
                Long resourceId = scheduleMapRow.getLong("RESOURCEID");
                String resourceName = PersistenceHandler.getResourceName(resourceId);
                groupJSONObj.put("resourceName",resourceName);
                Criteria groupCrit = new Criteria(new Column("PTRX_DOMAINACCOUNT_GROUPS","GROUPID"),groupId,0);
                DataObject groupObj = PersistenceHandler.getObjects("PTRX_DOMAINACCOUNT_GROUPS",groupCrit);
                if(groupObj.containsTable("PTRX_DOMAINACCOUNT_GROUPS"))
                {
                    Row groupRow = groupObj.getFirstRow("PTRX_DOMAINACCOUNT_GROUPS");
                    String groupName = groupRow.getString("GROUPNAME");
                    groupJSONObj.put("groupId", groupId);
                    groupJSONObj.put("groupName", groupName);
                }
            }
            
            return groupJSONObj;
        }
        
        /**
         * Returns a group's schedule for editing, with its times taken from the given task
         * instance. groupId and instanceId are parsed before the try, so bad values throw out of
         * the method. Access is checked against the resource found through the instance's mapping,
         * while the schedule is read for the groupId in the request.
         */
        public static JSONObject getEditScheduleDetails(HttpServletRequest request) throws Exception
        {
            Long groupId = Long.parseLong(request.getParameter("groupId"));
            Long instanceId = Long.parseLong(request.getParameter("instanceId"));
            JSONObject scheduleObj = new JSONObject();
            try
            {
                String userName = PasstrixliteUtil.getUserName(request); 
                Long userId = PersistenceHandler.getUserId(userName);
                JSONObject groupDetails = getDomainAccountGroupDetails(instanceId);
                // An instance with no mapping has no resourceName, so getString throws
                // JSONException and the catch reports the schedule error.
                String resName = groupDetails.getString("resourceName");
                Long resourceId=PersistenceHandler.getResourceId(resName,null);
                String accessType = DiscoverDomainAccounts.getAccessType(userId, resourceId);
                if(!PersistenceHandler.isResourceOwner(resName, userId) && !ResourceUtils.isSuperAdmin(userId.longValue())
                        && !"complete".equals(accessType))
                {
                    scheduleObj.put("errorMessage",I18NUserUtil.getMsg("java.audit_reason.Https_proxy.UnAuthorised_access"));
                }
                else
                {
                    scheduleObj = getDomainAccountScheduleDetails(groupId,instanceId);
                    scheduleObj.put("instanceId", instanceId);
                    scheduleObj.put("groupId", groupId);
                    scheduleObj.put("currentTime",convertDateTimeToTime(new Date()));
                }
            }
            catch (Exception ex)
            {
                scheduleObj.put("errorMessage",I18NUserUtil.getMsg("java.resource.domainaccount.schedule.exception"));
                log.log(Level.SEVERE,"Exception while getting the schedule details.",ex);
            }

            return scheduleObj;
        }
        
        /**
         * Returns the SCHEDULE_TIME of the first Task_Input row for the instance, or the current
         * time when there is none.
         */
        public static Date getScheduleTimeFromInstanceId(Long instanceId) throws Exception
        {
            DataObject dObj = PersistenceHandler.getObjects("Task_Input", "INSTANCE_ID", instanceId);
            Date scheduleTime = new Date();
            if(dObj.containsTable("Task_Input"))
            {
                Row scheduleRow = dObj.getFirstRow("Task_Input");
                scheduleTime = (Date) scheduleRow.get("SCHEDULE_TIME");
            }
            
            return scheduleTime;
        }
        
        /**
         * Reads the resource's domain name and its IPADDRESS, which is used as the controller
         * name. An unknown resource gives an empty object.
         */
        public static JSONObject getDomainControllerDetails(Long resourceId) throws Exception
        {
            JSONObject domainControllerObj = new JSONObject();
            Criteria resourceCrit = new Criteria(new Column("Ptrx_Resource","RESOURCEID"),resourceId,0);
                
            DataObject dataObject = PersistenceHandler.getObjects("Ptrx_Resource",resourceCrit);
            if(dataObject.containsTable("Ptrx_Resource"))
            {
                Row resourceRow = dataObject.getFirstRow("Ptrx_Resource");
                String domainName = resourceRow.getString("DOMAINNAME");
                String domainControllerName = resourceRow.getString("IPADDRESS");
                domainControllerObj.put("domainName",domainName);
                domainControllerObj.put("domainControllerName", domainControllerName);
            }
            
            return domainControllerObj;
        }
        
        /**
         * Adds a default AD info row from the given domain and controller names only when the
         * resource has none; an existing row, credentials included, is left unchanged.
         */
        public static void updateDomainControllerDetails(Long resourceId,JSONObject domainControllerObj) throws Exception
        {
            Criteria adInfoCrit = new Criteria(new Column("PTRX_DOMAINACCOUNT_ADINFO","DOMAINCONTROLLERRESOURCEID"),resourceId,0);
            DataObject adInfoObj = PersistenceHandler.getObjects("PTRX_DOMAINACCOUNT_ADINFO",adInfoCrit);
            if(!adInfoObj.containsTable("PTRX_DOMAINACCOUNT_ADINFO"))
            {
                Row adInfoRow = new Row("PTRX_DOMAINACCOUNT_ADINFO");
                adInfoRow.set("DOMAIN_NAME",domainControllerObj.getString("domainName"));
                adInfoRow.set("DOMAINCONTROLLER_NAME",domainControllerObj.getString("domainControllerName"));
                adInfoRow.set("DOMAINCONTROLLERRESOURCEID",resourceId);
                adInfoRow.set("ISDEFAULTDOMAIN", true);
                
                adInfoObj.addRow(adInfoRow);
                PersistenceHandler.update(adInfoObj);
            }
        }
        
        /**
         * Returns "complete" when either resource-level share is complete or any of the user's
         * groups has complete access. Otherwise it returns the last group's value, or the
         * resourceUserGroupShare value when the user is in no groups.
         */
        public static String getAccessType(Long userId,Long resourceId) throws Exception
        {
            // Order matters: the two resource-level checks return at once on complete, but the
            // group checks only break out of their own loop, so later checks can overwrite the
            // value.
            String []shareTypes = {"resourceUserShare","groupUserShare","resourceUserGroupShare","groupUserGroupShare"};
            String accessType = "";
            ArrayList<Long> groupIds = ResourceUtils.getGroupIds(userId);
            for(String shareType : shareTypes)
            {
                if("resourceUserShare".equals(shareType))
                {
                    accessType = PersistenceHandler.getAccessType(userId, resourceId, shareType);
                    if("complete".equals(accessType))
                    {
                        return accessType;
                    }
                }
                else if("resourceUserGroupShare".equals(shareType))
                {
                    accessType = PersistenceHandler.getAccessType(userId, resourceId, shareType);
                    if("complete".equals(accessType))
                    {
                        return accessType;
                    }
                }
                else if("groupUserShare".equals(shareType))
                {
                    for(Long groupId : groupIds)
                    {
                        // Both group checks make this same call with the same arguments, so the
                        // final loop ends on the same value as this one.
                        accessType = PMPUtils.getAccessType(groupId, userId);
                        if("complete".equals(accessType))
                        {
                            break;
                        }
                    }
                }
                else if("groupUserGroupShare".equals(shareType))
                {
                    for(Long groupId : groupIds)
                    {
                        accessType = PMPUtils.getAccessType(groupId, userId);
                        if("complete".equals(accessType))
                        {
                            break;
                        }
                    }
                }
            }
            
            return accessType;
        }
}
