package com.adventnet.passtrix.ldap.web;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ldap.util.LDAPLogger;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class LDAPUIUtil {

    private LDAPUIUtil() {
        throw new IllegalStateException("Utility class");
    }

    private static final LDAPLogger LOGGER = new LDAPLogger(LDAPUIUtil.class.getName());

    /**
     * Writes into the given ldapData, which the callers in LDAPUIHandler already hold, and also
     * returns it.
     */
    public static JSONObject getLdapDataFromDBRow(Row ldapRow, JSONObject ldapData) throws Exception {

        String secondaryProviderUrl;
        String domainName = (String) ldapRow.get("DOMAIN_NAME");
        ldapData.put("domainName", domainName);
        String providerUrl = (String) ldapRow.get("PROVIDER_URL");
        ldapData.put("priAuthSSL", ("ldaps".equals(providerUrl.split(":")[0])));
        ldapData.put("priPort", providerUrl.split(":")[2]);
        ldapData.put("priServer", providerUrl.substring(providerUrl.indexOf("//") + 2,providerUrl.lastIndexOf(":")));

        secondaryProviderUrl = (String) ldapRow.get("SECONDARY_PROVIDER_URL");
        JSONArray secUrls = getLdapSecondaryUrls(secondaryProviderUrl);

        ldapData.put("secUrls", secUrls);
        // availableCount is the number of entries produced, which is 1 for an empty secondary URL
        // string.
        ldapData.put("availableCount", secUrls.length());

        String connectionMode = (String) ldapRow.get("SECURITY_AUTHENTICATION");
        // isSSL is only ever set to true; for other modes the key is left absent rather than set
        // to false.
        if ((connectionMode != null) && ("ssl".equalsIgnoreCase(connectionMode))) {
            ldapData.put("isSSL", true);
        }
        String securityPrincipal = (String)ldapRow.get("SECURITY_PRINCIPAL");
        ldapData.put("userName", securityPrincipal);
        PasstrixCryptoUtil.decrypt((String)ldapRow.get("SECURITY_CREDENTIAL"));
        // The form's password field is always sent empty, whatever credential is stored.
        ldapData.put("password", "");
        String searchSubContext = (String) ldapRow.get("SEARCH_SUB_CONTEXT");
        ldapData.put("baseDN", searchSubContext);
        String searchFilter = (String) ldapRow.get("SEARCH_FILTER");
        ldapData.put("searchFilter", searchFilter);
        String loginAttribute = (String) ldapRow.get("LOGIN_ATTRIBUTE");
        ldapData.put("loginAttribute", loginAttribute);
        String mailAttribute = (String) ldapRow.get("MAIL_ATTRIBUTE");
        ldapData.put("mailAttribute", mailAttribute);
        String dnAttribute = (String) ldapRow.get("DN_ATTRIBUTE");
        ldapData.put("dnAttribute", dnAttribute);
        String telAttribute = (String) ldapRow.get("TELNO_ATTRIBUTE");
        ldapData.put("telAttribute", telAttribute);
        String mobAttribute = (String) ldapRow.get("MOBNO_ATTRIBUTE");
        ldapData.put("mobAttribute", mobAttribute);
        String prefix = (String) ldapRow.get("PREFIX");
        ldapData.put("prefix", prefix);
        String groupName = (String) ldapRow.get("GROUPNAME");
        ldapData.put("groupName", groupName);
        // String.valueOf turns a numeric LDAPTYPE such as 2 into "2" for matching option values. A
        // null becomes "null", which selects nothing.
        String ldapType = String.valueOf(ldapRow.get("LDAPTYPE"));
        ldapData.put("ldapTypes", getLdapServerTypes(ldapType));
        String firstName = (String) ldapRow.get("FIRST_NAME");
        ldapData.put("firstName", firstName);
        String lastName = (String) ldapRow.get("LAST_NAME");
        ldapData.put("lastName", lastName);
        String dept_attribute = (String) ldapRow.get("DEPT_ATTRIBUTE");
        ldapData.put("dept_attribute", dept_attribute);
        String location_attribute = (String) ldapRow.get("LOCATION_ATTRIBUTE");
        ldapData.put("location_attribute", PasstrixliteUtil.encodeHTML(location_attribute));
        Long resourceId = (Long) ldapRow.get("RESOURCEID");
        ldapData.put("resourceId", resourceId);
        Long accountId = (Long) ldapRow.get("ACCOUNTID");
        ldapData.put("accountId", accountId);
        // PMP resource and account names are looked up only when both ids are present and nonzero;
        // otherwise fromPMP and the name keys are left unset.
        if(resourceId != null && resourceId != 0 && accountId != null && accountId != 0) {
            ldapData.put("fromPMP", true);
            ldapData.put("showSelectedPMPRes", true);
            String accName = PMPUtils.getAccountName(accountId);
            String resourceName = PersistenceHandler.getResourceName(resourceId);
            ldapData.put("resourceName", resourceName);
            ldapData.put("accountName", accName);
        }

        return ldapData;
    }

    public static JSONArray getLdapSecondaryUrls(String secondaryProviderUrl) {

        // An AtomicInteger is used because the lambda below cannot reassign a local counter.
        AtomicInteger count = new AtomicInteger(1);
        String[] secUrls = secondaryProviderUrl.split(",");
        JSONArray secUrlsArray = new JSONArray();
        // The empty-string check makes an unset list produce one blank row with _1 ids instead of
        // trying to parse "".
        if("".equals(secondaryProviderUrl)){
            JSONObject secUrlObj = new JSONObject();
            secUrlObj.put("secAuthSSL", false);
            secUrlObj.put("secPort", "");
            secUrlObj.put("secServer", "");
            secUrlObj.put("secServerRowId", "secServerRow_"+count);
            secUrlObj.put("secServerUrlId", "secServerUrl_"+count);
            secUrlObj.put("secLdapModeId", "secLdapMode_"+count);
            secUrlObj.put("secondaryHostId", "secondaryHost_"+count);
            secUrlObj.put("secondaryPortId", "secondaryPort_"+count);
            secUrlsArray.put(secUrlObj);
            return secUrlsArray;
        }
        // A string made only of commas splits to a zero-length array, in which case an empty array
        // is returned.
        if(secUrls.length > 0) {
            Arrays.stream(secUrls).forEach(secUrl -> {
                JSONObject secUrlObj = new JSONObject();
                secUrlObj.put("secAuthSSL", ("ldaps".equals(secUrl.split(":")[0])));
                secUrlObj.put("secPort", secUrl.split(":")[2]);
                secUrlObj.put("secServer", secUrl.substring(secUrl.indexOf("//") + 2,secUrl.lastIndexOf(":")));
                secUrlObj.put("secServerRowId", "secServerRow_"+count);
                secUrlObj.put("secServerUrlId", "secServerUrl_"+count);
                secUrlObj.put("secLdapModeId", "secLdapMode_"+count);
                secUrlObj.put("secondaryHostId", "secondaryHost_"+count);
                secUrlObj.put("secondaryPortId", "secondaryPort_"+count);
                secUrlsArray.put(secUrlObj);
                count.getAndIncrement();
            });
        }
        return secUrlsArray;
    }

    /**
     * On any exception the error is logged and the returned object has no "ldapArr" key, so
     * callers must handle its absence.
     */
    public static JSONObject getLdapResourcesInPMP(Long userId, HttpServletRequest request) throws Exception {
        JSONObject ldapResources = new JSONObject();
        try {
            LOGGER.info("Inside get Ldap Resources In PMP");
            Hashtable<Object, Object> sharedResourceName =
                    PMPNotificationUtils.getSharedResourceName(userId, "LDAP Server", request);
            int arraySize = sharedResourceName.size();
            JSONArray ladpArr = new JSONArray();
            JSONObject ldapRes = new JSONObject();
            ldapRes.put("resName", "--- Select Resource ---");
            ldapRes.put("resId", 0);
            ladpArr.put(ldapRes);
            // The table holds four entries per resource, keyed by index, and only resName{j} and
            // resId{j} are read. For example, 8 entries give 2 resources plus the placeholder, 3
            // in all.
            for (int j = 0; j < (arraySize / 4); j++) {
                ldapRes = new JSONObject();
                String key1 = "resName" + j;
                String key4 = "resId" + j;
                String resName = (String) sharedResourceName.get(key1);
                Long resId = (Long) sharedResourceName.get(key4);
                ldapRes.put("resName", resName);
                ldapRes.put("resId", resId);
                ladpArr.put(ldapRes);
            }
            ldapResources.put("ldapArr", ladpArr);
        }catch(Exception exce) {
            LOGGER.severe("Error while fetching LDAP resources from PMP", exce);
        }
        return ldapResources;
    }

    /**
     * The options are listed in the order 1, 3, 2, 4. Passing "-1" leaves all of them unselected.
     * If message lookup throws, the entries added so far are returned.
     */
    public static JSONArray getLdapServerTypes(String selectedLdapId) {

        JSONArray resultArray = new JSONArray();

        try {

            JSONObject ldapType = new JSONObject();
            ldapType.put("title", I18NUserUtil.getMsg("jsp.admin.ldap.AddLDAPServer.Microsoft_Active_Directory"));
            ldapType.put("value", "1");
            ldapType.put("selected", "1".equals(selectedLdapId));
            resultArray.put(ldapType);

            ldapType = new JSONObject();
            ldapType.put("title", I18NUserUtil.getMsg("jsp.admin.ldap.AddLDAPServer.Novell_eDirectory"));
            ldapType.put("value", "3");
            ldapType.put("selected", "3".equals(selectedLdapId));
            resultArray.put(ldapType);

            ldapType = new JSONObject();
            ldapType.put("title", I18NUserUtil.getMsg("jsp.admin.ldap.AddLDAPServer.OpenLDAP"));
            ldapType.put("value", "2");
            ldapType.put("selected", "2".equals(selectedLdapId));
            resultArray.put(ldapType);

            ldapType = new JSONObject();
            ldapType.put("title", I18NUserUtil.getMsg("jsp.admin.ldap.AddLDAPServer.Others"));
            ldapType.put("value", "4");
            ldapType.put("selected", "4".equals(selectedLdapId));
            resultArray.put(ldapType);

        } catch (Exception ex) {
            LOGGER.severe("Exception in getting supported LDAP types...", ex);
        }

        return resultArray;
    }

    /**
     * Builds three search options whose values are "search", "groups" and "orgunits". As in
     * getLdapServerTypes, an exception is logged and the partly filled array is returned.
     */
    public static JSONArray getLdapSearchOptions(String selectedSearchOption) {

        JSONArray searchOptionsArray = new JSONArray();

        try {

            JSONObject searchOption = new JSONObject();
            searchOption.put("title", I18NUserUtil.getMsg("jsp.admin.ldap.AddLDAPServer.Search_filter"));
            searchOption.put("value", "search");
            searchOption.put("selected", "search".equals(selectedSearchOption));
            searchOptionsArray.put(searchOption);

            searchOption = new JSONObject();
            searchOption.put("title", I18NUserUtil.getMsg("jsp.reports.queryReports.UserGroups"));
            searchOption.put("value", "groups");
            searchOption.put("selected", "groups".equals(selectedSearchOption));
            searchOptionsArray.put(searchOption);

            searchOption = new JSONObject();
            searchOption.put("title", I18NUserUtil.getMsg("java.LDAPImport.LDAP_server.OUs"));
            searchOption.put("value", "orgunits");
            searchOption.put("selected", "orgunits".equals(selectedSearchOption));
            searchOptionsArray.put(searchOption);

        } catch (Exception ex) {
            LOGGER.severe(ex.getMessage(), ex);
        }
        return searchOptionsArray;
    }
}
