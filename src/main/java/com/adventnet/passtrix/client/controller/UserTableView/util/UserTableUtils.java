/*
 * Static helpers for the user table views. They resolve a resource-group id by notification type,
 * from either request parameters or a JSON map of `String` arrays. They also look up the caller's
 * language, load a `Long` column from a query, and turn a `JSONArray` into strings. For MSP setups
 * they build an organization-range criteria, optionally OR-ed with a managed-users criteria. The
 * two dialect fields are fixed once at class initialisation from the `PersistenceHandler` database
 * flags.
 */
package com.adventnet.passtrix.client.controller.UserTableView.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.organization.OrganizationUserUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserTableUtils
{
    private static final Logger LOGGER = Logger.getLogger(UserTableUtils.class.getName());
    /**
     * A single quote for PostgreSQL or MSSQL and a double quote for any other database. It is
     * computed once when the class loads.
     */
    public static String quoteBasedOnDB = !PersistenceHandler.isPGSQL && !PersistenceHandler.isMSSQL ? "\"" : "'";
    /**
     * " AND " for PostgreSQL or MSSQL and " && " otherwise, chosen the same way as the quote.
     */
    public static String dbAnd = !PersistenceHandler.isPGSQL && !PersistenceHandler.isMSSQL ? " && " : " AND ";
    /**
     * Notification types whose resource group comes from the `resgrp_id` value rather than
     * `crviewID` or the fixed "1".
     */
    private static ArrayList<String> actionTypeWithResGrpId = new ArrayList<>(Arrays.asList("PASS_ACCESSED", "PASS_CHANGED", "PASS_SHARE_CHANGED", "PASS_EXPIRED", "PASS_VIOLATED", "PASS_OUTOFSYNC", "BEFORE_PWD_ROTATION", "AFTER_PWD_ROTATION", "GROUP_ACCOUNT_DISCOVERY"));

    /**
     * For example, "CUSTOMREPORT" reads `crviewID` and "PASS_CHANGED" reads `resgrp_id`. Any other
     * type, including null, gives "1", because both checks are false for null.
     */
    public static String getResourceGrpIdFromReq(String mailNotificationType, HttpServletRequest request)
    {
        if ("CUSTOMREPORT".equals(mailNotificationType))
        {
            return request.getParameter("crviewID");
        }
        else if (actionTypeWithResGrpId.contains(mailNotificationType))
        {
            return request.getParameter("resgrp_id");
        }
        else
        {
            return "1";
        }
    }

    /**
     * Same mapping as `getResourceGrpIdFromReq`, but each JSON value must be a `String[]`, as in a
     * servlet parameter map. Its first element is returned.
     */
    public static String getResourceGrpIdFromJSON(String mailNotificationType, JSONObject requestJSON){
        if ("CUSTOMREPORT".equals(mailNotificationType))
        {
            return ((String[]) requestJSON.get("crviewID"))[0];
        }
        else if (actionTypeWithResGrpId.contains(mailNotificationType))
        {
            return ((String[]) requestJSON.get("resgrp_id"))[0];
        }
        else {
            return "1";
        }
    }

    /**
     * An unauthenticated request has no principal, so an empty user name is passed to the language
     * lookup.
     */
    public static String getLangIdFromReq(HttpServletRequest request)
    {
        String userName = "";
        if (request.getUserPrincipal() != null)
        {
            userName = PasstrixliteUtil.getUserName(request);
        }
        return I18NUtil.getLanguageId(userName);
    }

    /**
     * Runs the query and collects `columnName` from every row of `tableName`. No rows gives an
     * empty list, while a `DataAccessException` is logged and null is returned.
     */
    public static ArrayList<Long> getValues(SelectQuery selectQuery, String tableName, String columnName)
    {
        try{
            ArrayList<Long> values = new ArrayList<>();
            DataObject dataObject = PersistenceHandler.persistence.get(selectQuery);
            dataObject.getRowsAsStream(tableName).forEach(row -> values.add(row.getLong(columnName)));
            return values;
        }
        catch (DataAccessException e)
        {
            LOGGER.log(Level.SEVERE,e.getMessage());
        }
        return null;
    }

    /**
     * Each element becomes its `toString()` text, so [5, "a"] becomes {"5", "a"}.
     */
    public static String[] convertJSONtoArray(JSONArray userArray){
        List<String> userArr = userArray.toList().stream().map(Object::toString).collect(Collectors.toList());
        return userArr.toArray(new String[userArr.size()]);
    }
    /**
     * Returns null unless the name starts with "MSPCRITERIA_", MSP is enabled and the MSP map has
     * the name. The mapped value is "Table.Column", split on the dot. The organization id comes
     * from the thread-local, and its id range is looked up from the organization map.
     */
    public static Criteria getMSPCriteria(String variableName)
    {
        Hashtable<String, String> mspCriteriaDetails = new Hashtable<>();
        Criteria mspCriteria = null;
        if(variableName!= null && variableName.startsWith("MSPCRITERIA_"))
        {
            // The table is always empty at this point, so the MSP map is fetched on every
            // qualifying call.
            if(mspCriteriaDetails.isEmpty() || (mspCriteriaDetails.size()==0))
            {
                mspCriteriaDetails = MSPUtil.getInstance().getMSPCriteriaForQuery();
            }
            if (MSPUtil.isMSPEnabled && mspCriteriaDetails.containsKey(variableName))
            {
                String[] tableColumnVar = mspCriteriaDetails.get(variableName).split("\\.");
                Long orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                HashMap<Long, Long[]> orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
                Long[] idRange = orgIdRangeMap.get(orgId);
                // Only the "MSPCRITERIA_USERLOGEDIN" case with no MSP organization in the thread
                // widens the range match with an OR on the managed-users criteria.
                if(!MSPUtil.isMSPOrgInThread() && ("MSPCRITERIA_USERLOGEDIN".equals(variableName))){
                    Column column = Column.getColumn(tableColumnVar[0], tableColumnVar[1]);
                    // 14: range comparator over the organization's id range
                    mspCriteria =  new Criteria(column, idRange, 14);
                    mspCriteria = mspCriteria.or(UserTableUtils.getManagedMSPUsersSubQueryCriteriaString(orgId));
                }
                else{
                    Column column = Column.getColumn(tableColumnVar[0], tableColumnVar[1]);
                    mspCriteria =  new Criteria(column, idRange, 14);
                }

            }
        }
        return mspCriteria;
    }

    /**
     * Returns the criteria set on the `AaaLogin` query, which is the one from
     * `OrganizationUserUtil`. A failure while rendering the SQL is only logged, so the criteria is
     * still returned.
     */
    public static Criteria getManagedMSPUsersSubQueryCriteriaString(Long orgId){
        SelectQuery aaaloginQuery = new SelectQueryImpl(Table.getTable("AaaLogin"));
        aaaloginQuery.addSelectColumn(Column.getColumn("AaaLogin", "*"));
        Criteria aaaloginSubCriteria = OrganizationUserUtil.getManagedMSPUsersSubQueryCriteria(orgId);
        aaaloginQuery.setCriteria(aaaloginSubCriteria);
        String selectQuery = "";
        try {
            selectQuery = (String)OrganizationUtil.doThisWhileSkippingOrganizationFilter(varArgs -> RelationalAPI.getInstance().getSelectSQL(aaaloginQuery));
        }
        catch (Exception exp) {
            LOGGER.log(Level.SEVERE, "Exception occurred in getManagedMSPUsersSubQueryCriteriaString {0}", exp);
        }

        return aaaloginQuery.getCriteria();
    }


    /**
     * Any exception from SQL rendering propagates to the caller.
     */
    public static String getSqlStringFromQuery(SelectQuery selectQuery) throws Exception {
        return RelationalAPI.getInstance().getSelectSQL(selectQuery);
    }

    /**
     * A failed lookup yields "" instead of an exception.
     */
    public static String getMsg(String msg){
        try{
            return I18NUserUtil.getMsg(msg);
        }
        catch (Exception e){
            return "";
        }
    }
}
