package com.adventnet.passtrix.utils;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.NestedGroupUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.UserDefinedFields;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.mobileapi.PMPAPIException;
import com.adventnet.passtrix.mobileapi.PMPAPIJSONUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIPasswordUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.restapi.utils.RestAPIConstants;
import com.adventnet.passtrix.restapi.utils.RestAPIUtils;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class PMPAPIUtils {

    private static Logger log = Logger.getLogger(PMPAPIUtils.class.getName());

    public static Map fetchAllResourceGroupsOfUser(Map<String, Object> detailsProp) throws PMPAPIException {
        try {
            Map hashOutput = new LinkedHashMap();
            Long userId = (Long) detailsProp.get("LOGGEDINUSERID");
            int startIndex = 0;
            int limit = 100;
            if (detailsProp.get("startIndex") != null) {
                // Unlike limit, a non-numeric startIndex is not caught here. It reaches the
                // generic catch, and the method returns null.
                startIndex = Integer.parseInt(String.valueOf(detailsProp.get("startIndex")));
            }
            Object limitParam = detailsProp.get("limit");
            if (limitParam != null) {
                try {
                    limit = Integer.parseInt(String.valueOf(limitParam));
                } catch (NumberFormatException nFE) {
                    // An unparseable limit becomes -1 so that the range check below rejects it
                    // with 40017 instead of throwing.
                    limit = -1;
                }
                if (limit <= 0 || limit > RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS) {
                    Map<String, Object> errorMap = new LinkedHashMap<>();
                    errorMap.put("status", "Failed");
                    errorMap.put("message", I18NUserUtil.getMsg("java.api.maxLimitExceeded", RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS));
                    errorMap.put("errorCode", 40017);
                    return errorMap;
                }
            }
            /* Search Criterias */
            String searchColumn = (String) detailsProp.get("searchColumn");
            String searchValue = (String) detailsProp.get("searchValue");
            String searchType = (String)detailsProp.get("searchType");
            String ownership = (String)detailsProp.get("accessType");
            /*Search Type Criteria*/
            Criteria typeCriteria = null;
            /*Ownership Criteria*/
            Criteria ownershipCriteria = null;
            if(searchType != null && !"".equals(searchType.trim()) && !"all".equalsIgnoreCase(searchType.trim())){
                searchType = searchType.toUpperCase();
                // A static search keeps groups whose CRITERIAID is compared with null, dynamic
                // negates that, and any other type drops the type filter.
                typeCriteria = new Criteria(Column.getColumn("Ptrx_CriteriaGroup", "CRITERIAID"), null, 0, false);
                if("dynamic".equalsIgnoreCase(searchType)){
                    typeCriteria = typeCriteria.negate();
                }
                else if(!"static".equalsIgnoreCase(searchType)){
                    typeCriteria = null;
                }
            }
            if(ownership != null && !"".equals(ownership.trim()) && !"all".equalsIgnoreCase(ownership.trim()))
            {
                // The API names modify, view and fullaccess are mapped to the stored values
                // readwrite, readonly and complete. Other values pass through lowercased.
                if (ownership.equalsIgnoreCase("modify")) {
                    ownership = "readwrite";
                } else if (ownership.equalsIgnoreCase("view")) {
                    ownership = "readonly";
                } else if (ownership.equalsIgnoreCase("fullaccess")) {
                    ownership = "complete";
                }
                ownership =ownership.trim().toLowerCase();
                // Non-super-admins are filtered on their share access type. For complete, groups
                // they own also match through USERID.
                if(!ResourceUtils.isSuperAdmin(userId)){
                ownershipCriteria = new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), ownership,0,false);
                if(ownership.equalsIgnoreCase("complete"))
                    ownershipCriteria = ownershipCriteria.or(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), String.valueOf(userId), 0, false));
                }
                else if(ownership.equalsIgnoreCase("readonly") || ownership.equalsIgnoreCase("readwrite")){
                    // Super admins filtered by view or modify match only rows whose ACCESSTYPE
                    // equals the string "null". A super admin asking for complete gets no
                    // ownership filter.
                    ownershipCriteria = new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), "null",0,false);
                }
            }
            Criteria searchCriteria = null;
            if (searchColumn != null && searchValue != null) {
                searchCriteria = getResourceGroupSearchCriteria(searchColumn, searchValue);
            }
            getSharedResourceGroups(userId, startIndex, limit, searchCriteria, typeCriteria, ownershipCriteria, hashOutput);
            // getSharedResourceGroups always adds OPERATIONSTATUS and MESSAGE, so this map is
            // never empty here.
            if (hashOutput != null && hashOutput.size() > 0) {
                PMPAPIPasswordUtil.getInstance().removeOperationStatus(hashOutput);
            }
            return hashOutput;
        } catch (PMPAPIException apiEx) {
            throw apiEx;
        } catch (Exception exception) {
            log.log(Level.SEVERE, exception.getMessage(), exception);
            return null;
        }
    }

    public static void getSharedResourceGroups(Long userId, int startIndex, int limit, Criteria searchCriteria,
                                               Criteria typeCriteria, Criteria ownershipCriteria, Map hashOutput) throws Exception {
        Map hash = new LinkedHashMap();
        Long totalRows = 0L;
        boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
        List<String> groupIds = new ArrayList<String>();
        // The status is set before the try block. A failure inside is logged at INFO and
        // swallowed, so callers still see Success, possibly without ROWCOUNT.
        hashOutput.put("OPERATIONSTATUS", "Success");
        hashOutput.put("MESSAGE", PMPAPIConstants.RESOURCEGROUP_SUCCESS_MESSAGE);
        try {
            if (isSuperAdmin) {
                groupIds = ResourceUtils.getAllGroupIds(userId);
            } else {
                groupIds = NestedGroupUtils.getAccessibleGroups(userId);
            }
            SelectQuery dataFetchQuery = new SelectQueryImpl(Table.getTable("Ptrx_ResourceGroup"));
            dataFetchQuery.addSelectColumn(new Column("Ptrx_ResourceGroup", "*"));
            Column column = new Column("Ptrx_CriteriaGroup", "GROUPID");
            dataFetchQuery.addSelectColumn(column);
            column = new Column("Ptrx_CriteriaGroup", "CRITERIAID");
            dataFetchQuery.addSelectColumn(column);
            Join join = new Join("Ptrx_ResourceGroup", "Ptrx_CriteriaGroup", new String[]{"GROUPID"}, new String[]{"GROUPID"}, 1);
            dataFetchQuery.addJoin(join);
            Criteria dataFetchCriteria = new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), groupIds.toArray(), 8, false).and(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Integer.valueOf(0), 5));
            dataFetchQuery.setCriteria(dataFetchCriteria);
            if (searchCriteria != null) {
                dataFetchCriteria = dataFetchCriteria.and(searchCriteria);
                dataFetchQuery.setCriteria(dataFetchCriteria);
            }
            if(ownershipCriteria != null){
                dataFetchCriteria = dataFetchCriteria.and(ownershipCriteria);
                dataFetchQuery.setCriteria(dataFetchCriteria);
            }
            if (typeCriteria != null) {
                dataFetchCriteria = dataFetchCriteria.and(typeCriteria);
                dataFetchQuery.setCriteria(dataFetchCriteria);
            }
            DataObject dObj = PersistenceHandler.persistence.get(dataFetchQuery);
            if (dObj.isEmpty()) {
                hash.put("totalRows", 0L);
            } else {
                // totalRows counts the group rows of the unranged query, so ALLRESOURCECOUNT is
                // the full match count and not the page size.
                totalRows = (long) dObj.size("Ptrx_ResourceGroup");
                hash.put("totalRows", totalRows);
            }
            // The query runs twice: unranged to count every matching group, then ranged for the
            // page. Range is 1-based, so startIndex 0 with limit 100 fetches rows 1 to 100, and
            // startIndex 20 starts at row 21.
            if (limit != 0) {
                Range queryRange = new Range(startIndex + 1, limit);
                dataFetchQuery.setRange(queryRange);
                dObj = PersistenceHandler.persistence.get(dataFetchQuery);
            }
            int rowsFetched = 0;
            if (!dObj.isEmpty()) {
                Iterator<Row> itr = dObj.getRows("Ptrx_ResourceGroup");
                List<String> tableList = dObj.getTableNames();
                while (itr.hasNext()) {
                    Long resourceGroupId = null;
                    String subGroupOf = null;
                    String resourceGroupName = null;
                    String resourceGroupDescription = null;
                    Long ownerId = null;
                    Long criteriaId = null;
                    Date timeCreated = null;
                    Boolean isowner = null;
                    Row currentResourceTypeRow = itr.next();
                    for (String tableName : tableList) {
                        // This collects the rows of each fetched table that belong to the current
                        // group row.
                        Iterator<Row> tableIterator = dObj.getRows(tableName, currentResourceTypeRow);
                        while (tableIterator.hasNext()) {
                            Row temp = tableIterator.next();
                            if (tableName.equals("Ptrx_ResourceGroup")) {
                                resourceGroupId = (Long) temp.get("GROUPID");
                                // A PARENT_ID of 0 marks a top-level group and is reported as an
                                // empty subGroupOf.
                                subGroupOf = "0".equals(temp.get("PARENT_ID").toString()) ? "" : temp.get("PARENT_ID").toString();
                                resourceGroupName = (String) temp.get("GROUPNAME");
                                resourceGroupDescription = (String) temp.get("GROUPDESC");
                                ownerId = (Long) temp.get("USERID");
                                timeCreated = (Date) temp.get("TIMESTAMP");
                                isowner = userId.equals(ownerId) ? true : false;
                            } else if (tableName.equals("Ptrx_CriteriaGroup")) {
                                criteriaId = (Long) temp.get("CRITERIAID");
                            }
                        }
                    }
                    // A group with no Ptrx_CriteriaGroup row is reported as static; one with a
                    // criteria id is reported as dynamic.
                    String resourceGroupType = criteriaId == null ? "static" : "dynamic";
                    HashMap resourceIDHash = new HashMap();
                    String accessType = PMPUtils.getAccessType(resourceGroupId, userId);
                    // This maps stored access types back to the API names used by the accessType
                    // filter above.
                    if (accessType.equalsIgnoreCase("readwrite")) {
                        accessType = "modify";
                    } else if (accessType.equalsIgnoreCase("readonly")) {
                        accessType = "view";
                    }else if(accessType.equalsIgnoreCase("complete")) {
                        accessType = "fullaccess";
                    }
                    resourceIDHash.put("resourceGroupId", resourceGroupId);
                    resourceIDHash.put("subGroupOf", subGroupOf);
                    resourceIDHash.put("resourceGroupName", resourceGroupName);
                    resourceIDHash.put("resourceGroupDescription", resourceGroupDescription);
                    resourceIDHash.put("ownerId", ownerId);
                    resourceIDHash.put("accessType", accessType);
                    resourceIDHash.put("isOwner", isowner);
                    resourceIDHash.put("resourceGroupType", resourceGroupType);
                    resourceIDHash.put("timeCreated", timeCreated);
                    // Group entries are keyed by id string in the same map as the OPERATIONSTATUS,
                    // MESSAGE and ROWCOUNT entries.
                    hashOutput.put(resourceGroupId.toString(), resourceIDHash);
                    rowsFetched++;
                }
            }
            HashMap rowCountMap = new HashMap();
            rowCountMap.put("ALLRESOURCECOUNT", totalRows);
            rowCountMap.put("numberOfRowsFetched", rowsFetched);
            hashOutput.put("ROWCOUNT", rowCountMap);
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage(), e);
        }
    }

    /**
     * With "all", the name, description and owner matches are ORed together. An unrecognised
     * column returns the empty Criteria created here.
     */
    public static Criteria getResourceGroupSearchCriteria(String searchColumn, String searchValue) throws Exception {
        Criteria searchCriteria = new Criteria();
        if ("resourceGroupName".equalsIgnoreCase(searchColumn) || "all".equalsIgnoreCase(searchColumn)) {
            String searchField = "GROUPNAME";
            // The value is wrapped as *value*, so it matches anywhere in the name.
            searchCriteria = new Criteria(Column.getColumn("Ptrx_ResourceGroup", searchField), new StringBuilder().append("*").append(searchValue).append("*").toString(), 2, false);
        }
        if ("resourceGroupDescription".equalsIgnoreCase(searchColumn) || "all".equalsIgnoreCase(searchColumn)) {
            String searchField = "GROUPDESC";
            if("all".equalsIgnoreCase(searchColumn))
              searchCriteria =  searchCriteria.or(new Criteria(Column.getColumn("Ptrx_ResourceGroup", searchField), new StringBuilder().append("*").append(searchValue).append("*").toString(), 2, false));
            else
              searchCriteria = new Criteria(Column.getColumn("Ptrx_ResourceGroup", searchField), new StringBuilder().append("*").append(searchValue).append("*").toString(), 2, false);
        }
        // The owner id is matched only when the value is numeric. A non-numeric ownerId search
        // returns the empty Criteria.
        if (MSPUtil.isNumeric(searchValue) && ("ownerId".equalsIgnoreCase(searchColumn) || "all".equalsIgnoreCase(searchColumn))) {
            String searchField = "USERID";
            if ("all".equalsIgnoreCase(searchColumn)) {
                searchCriteria = searchCriteria.or(new Criteria(Column.getColumn("Ptrx_ResourceGroup", searchField), searchValue, 0, false));
            } else {
                searchCriteria = new Criteria(Column.getColumn("Ptrx_ResourceGroup", searchField), searchValue, 0, false);
            }
        }
        return searchCriteria;
    }

    public static boolean isUserExists(Long userId) throws Exception {
        boolean isExists = false;
        // A user exists if any AaaLogin row carries this USER_ID.
        int rowCount = PersistenceHandler.getRowCount("AaaLogin", "USER_ID", userId, false);
        if (rowCount > 0) {
            isExists = true;
        }
        return isExists;
    }

    public static void getAllResourcesOfUser(final Long userId, Map hashOutput, String viewType, int startIndex, int limit, String searchType, String searchColumn, String searchValue) throws Exception {
        // Unlike fetchAllResourceGroupsOfUser, an out-of-range limit here throws 40017 instead of
        // returning an error map.
        if (limit <= 0 || limit > RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS) {
            throw new PMPAPIException(40017, I18NUserUtil.getMsg("java.api.maxLimitExceeded", Integer.valueOf(RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS)));
        }
        hashOutput.put("OPERATIONSTATUS", "Success");
        hashOutput.put("MESSAGE", PMPAPIConstants.RESOURCE_SUCCESS_MESSAGE);
        Map resDetails = getSharedResourcesforApi(userId, viewType, startIndex, limit, searchType,searchColumn, searchValue, null);
        Long totalRows = (Long) resDetails.get("totalRows");
        // totalRows is taken out first so that it is not copied into the output as a resource key.
        resDetails.remove("totalRows");
        // The size is divided by eight, so it counts resources only if each resource contributes
        // exactly eight keys to resDetails; 24 keys give 3 resources, read back as resId0..resId2
        // and resName0..resName2.
        int resDetailsSize = (resDetails.size() / 8);
        HashMap rowCountMap = new HashMap();
        rowCountMap.put("ALLRESOURCECOUNT", totalRows);
        rowCountMap.put("numberOfRowsFetched", resDetailsSize);
        hashOutput.put("ROWCOUNT", rowCountMap);
        for (int i = 0; i < resDetailsSize; i++) {
            HashMap resourceIDHash = new HashMap();
            String key1 = "resId" + i;
            String key2 = "resName" + i;
            Long resID = (Long) resDetails.get(key1);
            resourceIDHash.put("resourceId", resID);
            resourceIDHash.put("resourceName", resDetails.get(key2));
            hashOutput.put(resID.toString(), resourceIDHash);
        }
    }

    /**
     * Ids whose group name is empty get a 46000 entry keyed by the id. Entries that are not
     * numeric are logged and skipped, with no entry in the output.
     */
    public static JSONObject deleteUserGroup(JSONObject detailsJson) throws Exception {
        String loginUserName = detailsJson.getString("loggedInUserName");
        String ipAddress = detailsJson.getString("ipAddress");
        int clientType = detailsJson.getInt("clientType");
        HashMap deleteUserGroupOutputMap = null;
        ArrayList<String> validUserGroupIdsList = new ArrayList<>();
        HashMap userGroupDeleteMap = new HashMap();
        userGroupDeleteMap.put("status", false);
        if (!detailsJson.has("userGroupIds")) {
            return JSONOutputUtils.setErrorStatus(I18NUtil.getMsg("java.api.organization.mandatoryParam", new String[]{"userGroupIds"}), 40010);
        }
        JSONArray jsonArray = detailsJson.getJSONArray("userGroupIds");
        for (int index = 0; index < jsonArray.length(); index++) {
            try {
                Long userGroupId = jsonArray.getLong(index);
                if (!("").equals(AccessControlUtils.getUserGroupName(userGroupId))) {
                    validUserGroupIdsList.add(String.valueOf(userGroupId));
                } else {
                    userGroupDeleteMap.put(userGroupId, RestAPIUtils.setResponseStatus(I18NUtil.getMsg("java.api.userGroupId_notFound"), 46000, false));
                }
            } catch (Exception e){
                log.log(Level.INFO,e.getMessage(),e);
            }
        }
        if (!validUserGroupIdsList.isEmpty()) {
            String[] validUserGroupIds = validUserGroupIdsList.toArray(new String[validUserGroupIdsList.size()]);
            deleteUserGroupOutputMap = PersistenceHandler.deleteUserGroupAndReturnStatus(validUserGroupIds, loginUserName, ipAddress, clientType);
            // Statuses from the delete call are merged over the per-id map and may replace the
            // initial false status.
            userGroupDeleteMap.putAll(deleteUserGroupOutputMap);
        }
        JSONObject outputDetailsJson = new JSONObject(userGroupDeleteMap);
        return outputDetailsJson;
    }

    /**
     * Command set names are compared ignoring case. Any exception, including a non-numeric command
     * set id, yields false.
     */
    public static boolean isValidCmdSetIdForOs(String cmsSetName, Long osId) {
        try {
            String[] validCommandSetsForOsId = CLICommandsUtil.getCmdSetsByOsId(osId);
            if (validCommandSetsForOsId == null) {
                return false;
            }
            for (String cmdSet : validCommandSetsForOsId) {
                if (CLICommandsUtil.getCmdSetName(Long.valueOf(cmdSet)).equalsIgnoreCase(cmsSetName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Each CUSTOMLABEL is translated to the internal column key with that label. Unknown labels
     * are skipped, and a label repeated in the input keeps the last value.
     */
    public static HashMap getAccountAdditionalFieldColumns(JSONObject detailsObj, Long accId) throws Exception {
        HashMap accountAdditionalFieldMap = new HashMap();
        Set<Map.Entry<String, String>> userDefinedColumnNamesEntries;
        ConcurrentHashMap<String, String> userDefinedColumnNames = UserDefinedFields.getCustomFieldUserDefinedColumnName("Ptrx_AccountCustomAttribute", false, accId);
        if (detailsObj.has("ACCOUNTCUSTOMFIELD")) {
            HashMap<String, HashMap> customFieldMap = PMPAPIJSONUtil.getInstance().getMapFromJsonArray(detailsObj, "ACCOUNTCUSTOMFIELD");
            Set<Map.Entry<String, HashMap>> entries = customFieldMap.entrySet();
            for (Map.Entry<String, HashMap> entry : entries) {
                HashMap customFieldValuesMap = entry.getValue();
                // This pre-check skips the column scan for labels that are not defined.
                if (userDefinedColumnNames.containsValue(customFieldValuesMap.get("CUSTOMLABEL"))) {
                    userDefinedColumnNamesEntries = userDefinedColumnNames.entrySet();
                    for (Map.Entry<String, String> columnName : userDefinedColumnNamesEntries) {
                        if (columnName.getValue().equals(customFieldValuesMap.get("CUSTOMLABEL"))) {
                            String requiredColumnName = columnName.getKey();
                            accountAdditionalFieldMap.put(requiredColumnName, customFieldValuesMap.get("CUSTOMVALUE"));
                            break;
                        }
                    }
                }

            }
        }
        return accountAdditionalFieldMap;
    }

    /**
     * A null passphrase is returned as null, and a decoding failure also returns null, so callers
     * cannot tell the two apart. URL decoding turns "a%2Bb" into "a+b" and "a+b" into "a b".
     */
    public static String decodePassphrase(String passphrase) {
        if (passphrase != null) {
            try {
                passphrase = URLDecoder.decode(passphrase, StandardCharsets.UTF_8.toString());
            } catch (Exception e) {
                return null;
            }
        }
        return passphrase;
    }

    public static int convertOperator(String operator) {
        int convertedOperator;
        // A switch on a null String throws NullPointerException. Any unknown operator falls
        // through to the code for contains.
        switch (operator) {
            case "startsWith":
                convertedOperator = 20;
                break;
            case "endsWith":
                convertedOperator = 21;
                break;
            case "notEquals":
                convertedOperator = 1;
                break;
            case "equals":
                convertedOperator = 0;
                break;
            case "doesNotContain":
                convertedOperator = 23;
                break;
            case "contains":
            default:
                convertedOperator = 22;
                break;
        }
        return convertedOperator;
    }

    /**
     * The limit defaults when absent and must lie in 1..MAX_LIMIT_FOR_FETCH_APIS. On failure,
     * Details holds the error and status is false. Otherwise Details holds the ranged, sorted
     * query.
     */
    public static JSONObject setLimitToQuery(SelectQuery selectQuery, SortColumn sortColumn, JSONObject limitParams, long totalRows) throws Exception{
        JSONObject resultObject = new JSONObject();
        int limit = limitParams.optInt("limit", RestAPIConstants.DEFAULT_LIMIT_FOR_FETCH_APIS);
        if (limit <= 0 || limit > RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS) {
            resultObject.put("Details", JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.api.maxLimitExceeded", Integer.valueOf(RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS)), 40017, Response.Status.OK));
            resultObject.put("status", false);
            return resultObject;
        }
        // A missing startIndex defaults to 0, so the range starts at row 1.
        int startIndex = limitParams.optInt("startIndex");
        Range queryRange = new Range(startIndex + 1, limit);
        selectQuery.setRange(queryRange);
        selectQuery.addSortColumn(sortColumn);
        resultObject.put("status", true);
        resultObject.put("Details", selectQuery);
        return resultObject;
    }

    /**
     * This returns the first column of the first row. It returns null when the dataset is null or
     * any exception occurs.
     */
    public static Long getLongValueSkipMSPCriteria(final SelectQuery query) {
        try {
            try (final SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
                try (final DataSet dataSet = selectQueryUtil.execute(query, true)) {

                    if (dataSet != null) {
                        dataSet.next();
                        return dataSet.getLong(1);
                    }
                }
            }
        } catch (final Exception exception) {
            log.log(Level.SEVERE, exception.getMessage(), exception);
        }
        return null;
    }

    /**
     * This checks the client type and user-agent header only, with no session check.
     */
    public static boolean isClientRequestFromMobileOrAddon(HttpServletRequest request) throws Exception{
        String userAgent = request.getHeader("user-agent");
        return PMPAPIUtil.isClientRequestFromAddon(PMPAPIUtil.getClientType(request))
                || "MOBILE".equals(PMPUtils.userAgentPlatform(userAgent));
    }

    /**
     * A mobile request needs a numeric SESSIONID header, a MOBILE user agent and a session
     * recorded as mobile for this user. Any exception yields false and is logged without a stack
     * trace.
     */
    public static boolean isRequestFromMobile(HttpServletRequest request, Long userId) {
        try{
            String userAgent = request.getHeader("user-agent");
            String sessionId = request.getHeader("SESSIONID");
            if(!MSPUtil.isNumeric(sessionId)){
                return false;
            }
            boolean userAgentHeaderCheck = "MOBILE".equals(PMPUtils.userAgentPlatform(userAgent));
            boolean sessionUserAgentCheck = isMobileSession(Long.parseLong(sessionId), userId);
            if (!(userAgentHeaderCheck && sessionUserAgentCheck)) {
                return false;
            }
            return true;
        }catch (Exception e){
            log.log(Level.SEVERE, e.getMessage());
        }
        return false;
    }
}
