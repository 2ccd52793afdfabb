/*
 * Serves integration API requests that list a user's resources and accounts, hand out account
 * passwords after a permission check, remove account-to-app mappings and update the stored ITOM
 * app settings. Request data arrives as a JSONObject. The public entry points pick a filter from
 * its keys and query the persistence layer. They build a LinkedHashMap response seeded with
 * OPERATIONSTATUS and MESSAGE, which the lower helpers overwrite or extend before
 * PMPAPIPasswordUtil.removeOperationStatus runs on it. Password retrieval first narrows the
 * requested account IDs to those the user can read, audits each refused and each granted
 * retrieval, and records a mapping from account to the calling app.
 */
package com.adventnet.passtrix.integrations.itom;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.NestedGroupUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PasswordHandler;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIPasswordUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static and the only state is the logger, so calls need no set-up and can come in
 * any order.
 */
public class IntegrationAPIUtil {
    /**
     * Written to only by fetchAccountDetailsFromResource when its query fails; the other methods
     * let exceptions propagate to their callers.
     */
    private static Logger log = Logger.getLogger(IntegrationAPIUtil.class.getName());

    /**
     * Picks one filter from the request: RESOURCEIDS wins over DNSNAMES, which wins over
     * SEARCHVALUES, so a request carrying both RESOURCEIDS and DNSNAMES is filtered by resource ID
     * alone. When none of the three keys is present, the criteria stays null and is still passed
     * on. The map starts as Success, so only a query failure below changes the status.
     */
    public static Map getAccountsDetailsFromResource(JSONObject detailsObj, Long loggedInUserId) throws Exception {
        Map resourceDetailsMap = new LinkedHashMap();
        resourceDetailsMap.put("OPERATIONSTATUS", "Success");
        resourceDetailsMap.put("MESSAGE", PMPAPIConstants.RESOURCEACCOUNTNAME_FAILURE_MESSAGE);
        String derivedTableName = "Ptrx_Pwds";
        Criteria criteria = null;
        if (detailsObj.has("RESOURCEIDS")) {
            JSONArray resourceIds = detailsObj.getJSONArray("RESOURCEIDS");
            criteria = new Criteria(Column.getColumn(derivedTableName, "PTRX_RID"), getStringArrFromJson(resourceIds), 8);
        } else if (detailsObj.has("DNSNAMES")) {
            JSONArray dnsNames = detailsObj.getJSONArray("DNSNAMES");
            criteria = new Criteria(Column.getColumn(derivedTableName, "PTRX_DNSN"), getStringArrFromJson(dnsNames), 8);
        } else if (detailsObj.has("SEARCHVALUES")) {
            // search values are matched against resource names and DNS names
            String[] searchValueArr = getStringArrFromJson(detailsObj.getJSONArray("SEARCHVALUES"));
            criteria = new Criteria(Column.getColumn(derivedTableName, "PTRX_RNAME"), searchValueArr, 8).or(new Criteria(Column.getColumn(derivedTableName, "PTRX_DNSN"), searchValueArr, 8));
        }
        // Fills resourceDetailsMap in place. A query error is not thrown here; it arrives as
        // OPERATIONSTATUS set to Failure, which removeOperationStatus then receives.
        fetchAccountDetailsFromResource(resourceDetailsMap, loggedInUserId, criteria);
        PMPAPIPasswordUtil.getInstance().removeOperationStatus(resourceDetailsMap);
        return resourceDetailsMap;
    }

    /**
     * Returns the requested account IDs that userId can reach at the readonly level passed to
     * NestedGroupUtils, and writes a failed-retrieval audit entry for each requested ID left out.
     * The permission check uses userId, while the audit actor name comes from LOGGEDINUSERID in
     * params. Example: a request of [5, 7, 9] with accessible IDs [5, 9, 12] returns [5, 9] and
     * audits account 7.
     */
    private static ArrayList<Long> getAccessibleAccountList(JSONObject params, JSONArray accountList, Long userId) throws Exception {
        Long loggedInUserId = params.getLong("LOGGEDINUSERID");
        Long appId = params.getLong("APP_ID");
        String ipAddress = (String) params.get("ipAddress");
        String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
        ArrayList<Long> inputAccountIds = new ArrayList<>(Arrays.asList(getLongListFromJson(accountList)));
        ArrayList<Long> accessibleAccountIds = NestedGroupUtils.getAllAcountListForUserUptoAccessPermissionLevel(userId, "readonly");
        ArrayList<Long> accessibleAccountIdsOnly = new ArrayList<>(inputAccountIds);
        // Intersection step: keeps only the requested IDs that also appear in the accessible list.
        accessibleAccountIdsOnly.retainAll(accessibleAccountIds);
        // After this, inputAccountIds holds the refused IDs, which are the ones the loop below
        // audits.
        inputAccountIds.removeAll(accessibleAccountIdsOnly);
        // Looked up once before the loop because every audit reason names the same calling server.
        String serverName = IntegrationDataHandler.getAppServerNameByAppId(appId);
        JSONArray array = IntegrationDataHandler.getResourceDetailsForAudit(inputAccountIds);
        for (Object object : array) {
            JSONObject jsonObject = (JSONObject) object;
            String reason = I18NUtil.getMsg("java.Integration.ITOM_Integration.Password_Retrieved_failed", new String[] { serverName, loggedInUserName });
            PersistenceHandler.resourceAudit(jsonObject.getString("ResourceName"), jsonObject.getString("AccountName"), loggedInUserName, ipAddress, AuditConstants.passwordRetrieveFailed, reason);
        }
        return accessibleAccountIdsOnly;
    }

    /**
     * Parses each element through its string form, so both JSON numbers and numeric strings are
     * accepted, and a non-numeric element throws NumberFormatException. A HashSet removes
     * duplicates, so the result follows set iteration order rather than input order. The array
     * handed to toArray is sized to the input length.
     */
    public static Long[] getLongListFromJson(JSONArray inputData) {
        Long[] list = new Long[inputData.length()];
        HashSet<Long> longHashSet = new HashSet<>();
        for (Object jsonobject : inputData)
            longHashSet.add(Long.valueOf(jsonobject.toString()));
        return longHashSet.toArray(list);
    }

    /**
     * Keeps input order and duplicates, unlike getLongListFromJson. A null input gives an empty
     * array; otherwise each element is read with JSONArray.getLong.
     */
    public static long[] getLongArrFromJson(JSONArray inputData) {
        return Optional.<JSONArray>ofNullable(inputData).map(data -> IntStream.range(0, inputData.length()).mapToLong(inputData::getLong).toArray()).orElse(new long[0]);
    }

    /**
     * A null input gives an empty array; otherwise each position is read with getString, keeping
     * order and duplicates.
     */
    public static String[] getStringArrFromJson(JSONArray inputData) {
        return Optional.<JSONArray>ofNullable(inputData).map(data -> IntStream.range(0, data.length()).mapToObj(data::getString).toArray(String[]::new)).orElse(new String[0]);
    }

    /**
     * Runs the caller's criteria over the computed query that PasswordHandler builds for userId on
     * the Ptrx_Pwds derived table, then nests the rows into resourceDetailsMap. Each resource gets
     * one entry keyed "resid" plus the resource ID, holding an ACCOUNTS map keyed "accounts" plus
     * the account ID. Any exception is caught, logged and reported only by setting OPERATIONSTATUS
     * to Failure, and rows already added stay in the map.
     */
    public static void fetchAccountDetailsFromResource(Map resourceDetailsMap, Long userId, Criteria criteria) {
        // The outer try-with-resources closes the SelectQueryUtil and the inner one closes the
        // DataSet, on success and on failure alike.
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
            String derivedTableName = "Ptrx_Pwds";
            SelectQuery query = PasswordHandler.getComputedSelectQuery(userId);
            // The caller's criteria is ANDed onto a fixed condition on the account ID column, so
            // it narrows the user-scoped query rather than replacing its conditions.
            query.setCriteria((new Criteria(Column.getColumn(derivedTableName, "PTRX_AID"), null, 1)).and(criteria));
            // Grouping on every listed column with no aggregate merges rows that are identical in
            // all of them, so such duplicates reach the loop below only once.
            List<GroupByColumn> groupByList = new ArrayList<>();
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "DOMAINNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_PWD"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C1"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C2"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C3"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C4"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C5"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C6"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C7"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C8"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C9"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C10"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C11"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C12"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C13"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C14"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C15"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C16"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C17"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C18"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C19"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C20"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C21"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C22"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C23"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C24"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A1"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A2"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A3"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A4"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A5"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A6"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A7"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A8"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A9"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A10"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A11"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A12"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A13"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A14"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A15"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A16"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A17"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A18"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A19"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A20"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A21"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A22"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A23"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A24"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"), false));
            // CONNECTION_TYPE joins the grouping only when FeatureEditionMapper.isRAMOnly() is
            // true; in other editions it is left out of the clause.
            if (FeatureEditionMapper.isRAMOnly())
                groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "CONNECTION_TYPE"), false));
            query.setGroupByClause(new GroupByClause(groupByList));
            try (DataSet dataSet = selectQueryUtil.execute(query)) {
                while (dataSet.next()) {
                    String resId = dataSet.getString("PTRX_RID");
                    String accId = dataSet.getString("PTRX_AID");
                    String resName = dataSet.getString("PTRX_RNAME");
                    String dnsName = dataSet.getString("PTRX_DNSN");
                    String osType = dataSet.getString("PTRX_OSTYPE");
                    String resDesc = dataSet.getString("PTRX_DESC");
                    String accName = dataSet.getString("PTRX_LNAME");
                    String domainName = dataSet.getString("DOMAINNAME");
                    Map accountsDetails = new HashMap();
                    HashMap accounts = new HashMap<>();
                    HashMap resourceMap = new HashMap();
                    // The first row for a resource fills its descriptive fields. Later rows for
                    // the same resource reuse the stored map and its ACCOUNTS map, so accounts
                    // accumulate under one resource entry.
                    if (resourceDetailsMap.get("resid" + resId) == null) {
                        resourceMap.put("RESOURCEID", resId);
                        resourceMap.put("RESOURCENAME", resName);
                        resourceMap.put("DNSNAME", dnsName);
                        resourceMap.put("RESOURCETYPE", osType);
                        resourceMap.put("DESCRIPTION", resDesc);
                        resourceMap.put("DOMAINNAME", domainName);
                    } else {
                        // The cast holds for entries made by this method, since the branch above
                        // creates each resource map as a HashMap.
                        resourceMap = (HashMap)resourceDetailsMap.get("resid" + resId);
                        accountsDetails = (Map)resourceMap.get("ACCOUNTS");
                    }
                    accounts.put("ACCOUNTID", accId);
                    accounts.put("ACCOUNTNAME", accName);
                    // Keyed by account ID, so a repeated account under the same resource replaces
                    // the earlier entry instead of adding one.
                    accountsDetails.put("accounts" + accId, accounts);
                    // Recomputed on every row from the current size. Example: rows (r1,a1),
                    // (r1,a2), (r2,a3) leave residr1 with NOOFACCOUNTS 2 and residr2 with 1.
                    resourceMap.put("NOOFACCOUNTS", Integer.valueOf(accountsDetails.size()));
                    resourceMap.put("ACCOUNTS", accountsDetails);
                    // Putting an existing key again keeps its original position in a
                    // LinkedHashMap, so with the map getAccountsDetailsFromResource passes,
                    // resources stay in order of first appearance.
                    resourceDetailsMap.put("resid" + resId, resourceMap);
                }
            }
        } catch (Exception exception) {
            resourceDetailsMap.put("OPERATIONSTATUS", "Failure");
            log.log(Level.SEVERE, "Exception in fetchAccountDetailsFromResource {0}", exception
                    .getMessage());
        }
    }

    /**
     * Without ACCOUNTIDS nothing is queried and the empty map goes straight to
     * removeOperationStatus. Otherwise the response starts as Failure and only
     * fetchAccountsPasswordFromAccountIds switches it to Success.
     */
    public static Map<Object, Map> getAccountsPasswordFromAccountIds(JSONObject detailsObj, Long userId) throws Exception {
        Map resOutput = new LinkedHashMap();
        if (detailsObj.has("ACCOUNTIDS")) {
            String message = PMPAPIConstants.ACCOUNTDETAILS_FAILURE_MESSAGE;
            resOutput.put("OPERATIONSTATUS", "Failure");
            resOutput.put("MESSAGE", message);
            JSONArray accountIds = detailsObj.getJSONArray("ACCOUNTIDS");
            ArrayList<Long> accountIdsList = getAccessibleAccountList(detailsObj, accountIds, userId);
            // When no requested account is accessible, the method returns early with the
            // permission message and skips removeOperationStatus, so Failure remains in the
            // returned map.
            if (accountIdsList.size() <= 0) {
                resOutput.put("MESSAGE", "The integration owner does not have the necessary permissions for that account.");
                return resOutput;
            }
            fetchAccountsPasswordFromAccountIds(accountIdsList, resOutput, detailsObj);
        }
        PMPAPIPasswordUtil.getInstance().removeOperationStatus(resOutput);
        return resOutput;
    }

    /**
     * ACCOUNTIDS takes precedence over RESOURCEIDS. Account IDs are deduplicated through
     * getLongListFromJson, while resource IDs are passed on as the raw JSONArray. The response is
     * seeded as Success and nothing here changes it; exceptions from IntegrationDataHandler
     * propagate.
     */
    public static Map<Object, Map> deleteIntegrationAccountMapping(JSONObject detailsObj) throws Exception {
        Map resOutput = new LinkedHashMap();
        String message = PMPAPIConstants.RESOURCEACCOUNTNAME_FAILURE_MESSAGE;
        resOutput.put("OPERATIONSTATUS", "Success");
        resOutput.put("MESSAGE", message);
        if (detailsObj.has("ACCOUNTIDS")) {
            JSONArray accountIds = detailsObj.getJSONArray("ACCOUNTIDS");
            IntegrationDataHandler.deleteIntegrationAccountMappingByAccIds(getLongListFromJson(accountIds), detailsObj.getLong("APP_ID"), 8);
        } else if (detailsObj.has("RESOURCEIDS")) {
            JSONArray resourceIds = detailsObj.getJSONArray("RESOURCEIDS");
            IntegrationDataHandler.deleteIntegrationAccountMappingByResIds(resourceIds, detailsObj.getLong("APP_ID"));
        }
        PMPAPIPasswordUtil.getInstance().removeOperationStatus(resOutput);
        return resOutput;
    }

    /**
     * Reads every granted account together with its resource in one joined query. For each account
     * row it fetches the password through PersistenceHandler.getPassword and adds an entry keyed
     * "Accounts" plus the account ID holding RESOURCEID, ACCOUNTID and PASSWORD. It then writes a
     * retrieval audit and saves the account-to-app mapping. Any exception propagates and leaves
     * entries already added in resultMap.
     */
    private static Map<Object, Map> fetchAccountsPasswordFromAccountIds(ArrayList<Long> accountList, Map resultMap, JSONObject params) throws Exception {
        String password = null;
        String message = PMPAPIConstants.ACCOUNTDETAILS_SUCCESS_MESSAGE;
        resultMap.put("OPERATIONSTATUS", "Success");
        resultMap.put("MESSAGE", message);
        Long appId = Long.valueOf(params.getLong("APP_ID"));
        SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_Account"));
        // The sole caller reaches this only with a non-empty list, because it returns early when
        // no account is accessible.
        Criteria criteria = new Criteria(new Column("Ptrx_Account", "ACCOUNTID"), accountList.toArray(), 8);
        Join join = new Join("Ptrx_Account", "Ptrx_Resource", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2);
        selectQuery.setCriteria(criteria);
        selectQuery.addSelectColumn(new Column("Ptrx_Account", "RESOURCEID"));
        selectQuery.addSelectColumn(new Column("Ptrx_Account", "ACCOUNTID"));
        selectQuery.addSelectColumn(new Column("Ptrx_Account", "PASSWDID"));
        selectQuery.addSelectColumn(new Column("Ptrx_Account", "LOGINNAME"));
        // Resource columns are selected so that dobj.getRow can resolve each account's resource
        // name inside the loop.
        selectQuery.addSelectColumn(new Column("Ptrx_Resource", "RESOURCEID"));
        selectQuery.addSelectColumn(new Column("Ptrx_Resource", "RESOURCENAME"));
        selectQuery.addJoin(join);
        DataObject dobj = PersistenceHandler.persistence.get(selectQuery);
        Iterator iterator = dobj.getRows("Ptrx_Account");
        Long loggedInUserId = Long.valueOf(params.getLong("LOGGEDINUSERID"));
        String ipAddress = (String) params.get("ipAddress");
        String loggedInUserName = PMPUtils.getUserName(loggedInUserId);
        // The user name and server name are looked up once because they are the same for every
        // audited row.
        String serverName = IntegrationDataHandler.getAppServerNameByAppId(appId);
        while (iterator.hasNext()) {
            Row row = (Row)iterator.next();
            HashMap<Object, Object> resultMap1 = new HashMap<>();
            resultMap1.put("RESOURCEID", row.get("RESOURCEID"));
            resultMap1.put("ACCOUNTID", row.get("ACCOUNTID"));
            password = PersistenceHandler.getPassword((Long)row.get("PASSWDID"));
            resultMap1.put("PASSWORD", password);
            resultMap.put("Accounts" + row.get("ACCOUNTID"), resultMap1);
            // Finds the Ptrx_Resource row joined to this account row within the same DataObject,
            // with no further query.
            Row resListIterator = dobj.getRow("Ptrx_Resource", row);
            String resourceName = (String)resListIterator.get("RESOURCENAME");
            String reason = I18NUtil.getMsg("java.Integration.ITOM_Integration.Password_Retrieved", new String[] { serverName });
            PersistenceHandler.resourceAudit(resourceName, (String)row.get("LOGINNAME"), loggedInUserName, ipAddress, AuditConstants.passwordRetrieved, reason);
            // Runs after the audit, so if the audit throws, this account stays unmapped even
            // though its password is already in resultMap.
            IntegrationDataHandler.saveIntegrationAccountMappingByAccIds((Long)row.get("ACCOUNTID"), appId);
        }
        return resultMap;
    }

    /**
     * Returns null in two cases: a non-empty SERVERNAME for which
     * IntegrationDataHandler.isExistsAppServerName returns true, or no ITOM app details row joined
     * to APP_ID. Only an APP_NAME of exactly "ITOM" leads to an update; any other name gets the
     * Success map with nothing written. APP_NAME and APP_ID must be present, because get and
     * getLong throw JSONException otherwise. Callers must tell a null result apart from a response
     * map.
     */
    public static Map<Object, Map> updateITOMAppDetails(JSONObject detailsObj) throws Exception {
        Map resOutput = new LinkedHashMap();
        String message = PMPAPIConstants.RESOURCEACCOUNTNAME_FAILURE_MESSAGE;
        resOutput.put("OPERATIONSTATUS", "Success");
        resOutput.put("MESSAGE", message);
        Criteria criteria = null;
        String appName = (String)detailsObj.get("APP_NAME");
        Long appId = Long.valueOf(detailsObj.getLong("APP_ID"));
        // Checked before anything is written, so a rejected server name leaves the stored app
        // details unchanged.
        if (detailsObj.has("SERVERNAME") && !"".equals(detailsObj.get("SERVERNAME")) && IntegrationDataHandler.isExistsAppServerName((String)detailsObj.get("SERVERNAME"), appId))
            return null;
        if (appName != null && appName.equals("ITOM")) {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_IntegrationAppDetails"));
            Criteria crit = new Criteria(Column.getColumn("Ptrx_IntegrationAppDetails", "APPNAME"), "ITOM", 0);
            Join join = new Join("Ptrx_IntegrationAppDetails", "Ptrx_IntegrationMappingAppDetails", new String[] { "APPID" }, new String[] { "APPID" }, 2);
            criteria = new Criteria(Column.getColumn("Ptrx_IntegrationMappingAppDetails", "APPID"), appId, 0);
            selectQuery.setCriteria(crit.and(criteria));
            selectQuery.addJoin(join);
            Column column = new Column("Ptrx_IntegrationAppDetails", "APPID");
            selectQuery.addSelectColumn(column);
            DataObject dataObj = PersistenceHandler.persistence.get(selectQuery);
            Row row = null;
            // No matching row means APP_ID is not mapped to an ITOM app entry, so null is returned
            // and nothing is written.
            if (!dataObj.containsTable("Ptrx_IntegrationAppDetails"))
                return null;
            row = dataObj.getFirstRow("Ptrx_IntegrationAppDetails");
            // checkAddDetails changes this same row and applies only the fields that are present
            // and non-empty in the request.
            row = checkAddDetails(row, detailsObj);
            row.set("ISINTEGRATIONENABLED", Boolean.valueOf(true));
            // The auth key is stored only in encrypted form from PMPED.encryptPassword; an absent
            // or empty AUTHKEY keeps the stored token.
            if (detailsObj.has("AUTHKEY") && !"".equals(detailsObj.get("AUTHKEY"))) {
                String authKey = PMPAPI.getInstance().getPMPED().encryptPassword(String.valueOf(detailsObj.getString("AUTHKEY")));
                row.set("EXTERNALAPPTOKEN", authKey);
            }
            dataObj.updateRow(row);
            // The row is saved before the server name update, so if updateServerNameByAppId fails,
            // the port, URL, enabled flag and token are already saved.
            PersistenceHandler.persistence.update(dataObj);
            if (detailsObj.has("SERVERNAME") && !"".equals(detailsObj.get("SERVERNAME"))) {
                IntegrationDataHandler.updateServerNameByAppId((Long)row.get("APPID"), String.valueOf(detailsObj.getString("SERVERNAME")));
            }
        }
        PMPAPIPasswordUtil.getInstance().removeOperationStatus(resOutput);
        return resOutput;
    }

    /**
     * Mutates and returns the row passed in. PORT is read with getInt and stored as a Long, so a
     * non-numeric value throws JSONException, while HOSTNAME is copied into APPURL as given.
     * Empty-string values are skipped and the stored values stay.
     */
    private static Row checkAddDetails(Row row, JSONObject detailObj) throws UnknownHostException {
        if (detailObj.has("PORT") && !"".equals(detailObj.get("PORT")))
            row.set("APPPORT", Long.valueOf(detailObj.getInt("PORT")));
        if (detailObj.has("HOSTNAME") && !"".equals(detailObj.get("HOSTNAME"))) {
            String appUrl = (String) detailObj.get("HOSTNAME");
            row.set("APPURL", appUrl);
        }
        return row;
    }
}
