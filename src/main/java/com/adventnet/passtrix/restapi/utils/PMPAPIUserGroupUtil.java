/*
 * Serves user-group listings to the REST API from the Ptrx_UserGroup table. Both public methods
 * start from the same base query and add a search criterion when the request asks for one. They
 * count the matches through a derived-table query and apply paging and sorting with
 * PMPAPIUtils.setLimitToQuery. The fetched rows are then mapped into ordered maps and returned
 * together with the total and fetched row counts. getAllUserGroups returns full details sorted by
 * TIMESTAMP and can add group members, while getAllUserGroupsForReports returns only the ID and
 * name sorted by USERGROUPID. Any exception is logged and returned as error 50000 with HTTP status
 * 500.
 */
package com.adventnet.passtrix.restapi.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONObject;

public class PMPAPIUserGroupUtil {
	
	/*
     * Code to implement Singleton design pattern : provide thread safe access to
     * the getInstance()
     */
	private static Logger log = Logger.getLogger(PMPAPIUserGroupUtil.class.getName());
	
	private static PMPAPIUserGroupUtil pmpApiUserGroupsUtil = null;
	
	/**
	 * Synchronized lazy creation, so concurrent first calls share a single instance.
	 */
	public static synchronized PMPAPIUserGroupUtil getInstance() {
        if (pmpApiUserGroupsUtil == null) {
        	pmpApiUserGroupsUtil = new PMPAPIUserGroupUtil();
        }
        return pmpApiUserGroupsUtil;
    }

	/**
	 * Gets a list of all the user groups
	 * 	 
	 */
	@SuppressWarnings("unchecked")
	public static JSONObject getAllUserGroups(final JSONObject requestParams) {
		List outputList = new ArrayList();
		try {
			// Defaults to false; when true, each returned group costs one extra member lookup.
			boolean includeMembers = requestParams.optBoolean("includeMembers",
					false);
			SelectQuery fetchAllUserGroupsListQuery = fetchAllUserGroupsListQueryForAPI();
			
			// The search applies only when both the column and the value are present; an
			// unsupported column yields null, and the query is left unfiltered.
			if (requestParams.has("searchColumn")
					&& requestParams.has("searchValue")) {
				Criteria fetchAllUsersCriteria = fetchAllUserGroupsListCriteriaForAPI(requestParams);
				if (fetchAllUsersCriteria != null) {
					fetchAllUserGroupsListQuery
							.setCriteria(fetchAllUsersCriteria);
				}
			}
			long rowsFetched = 0;
			// The count wraps the filtered query before the limit is applied, so totalRows is the
			// full number of matches, not the size of the page.
			final SelectQuery countQuery = new SelectQueryImpl(new DerivedTable(
					"COUNT_TABLE", fetchAllUserGroupsListQuery));
			// Refers to the column through the alias set in fetchAllUserGroupsListQueryForAPI;
			// both names must stay in step.
			Column countColumn = Column.getColumn("COUNT_TABLE",
					"PTRX_USERGROUP.USERGROUPID", "COUNT");
			countColumn = countColumn.count();
			// The count column is typed BIGINT here, while the reports variant leaves its type
			// unset.
			countColumn.setType(java.sql.Types.BIGINT);
			countColumn.setDataType("BIGINT");
			countQuery.addSelectColumn(countColumn);
			long totalRows = PersistenceHandler.getLongValue(countQuery);
			SortColumn sortcol = new SortColumn("Ptrx_UserGroup",
					"TIMESTAMP", true);
			
			// setLimitToQuery returns a JSON object with a status flag: on false, its Details
			// holds a ready-made error response that is returned as is; otherwise Details holds
			// the limited query. The count has to run before this call so that it sees the
			// unlimited query.
			final JSONObject limitObject = PMPAPIUtils.setLimitToQuery(fetchAllUserGroupsListQuery, sortcol, requestParams, totalRows);
			if (!limitObject.optBoolean("status")) {
				return limitObject.optJSONObject("Details");
			}
			fetchAllUserGroupsListQuery = (SelectQuery) limitObject.get("Details");
			DataObject dObj = PersistenceHandler.persistence.get(fetchAllUserGroupsListQuery);
			// An empty page returns success with an empty list and totalRows forced to 0, even if
			// the count was larger, for example when the requested offset lies past the last
			// match.
			if (dObj.isEmpty()) {
				totalRows = 0;
				return JSONOutputUtils.setSuccessStatusWithTotalRows(I18NUtil.getMsg("java.api.user.fetch_userGroups_success"),
						20000, Response.Status.OK,
						outputList, totalRows, rowsFetched);
			}
			
			if (!dObj.isEmpty()) {
				// rowsFetched counts only the rows on this page, while totalRows is the full match
				// count.
				rowsFetched = dObj.size("Ptrx_UserGroup");
				Iterator<Row> itr = dObj.getRows("Ptrx_UserGroup");
				while (itr.hasNext()) {
					Row currentRow = itr.next();
					// LinkedHashMap keeps the output keys in insertion order.
					Map userDetailsMap = new LinkedHashMap();
					
					String userGroupName = currentRow.getString("GROUPNAME");
					Long userGroupId = currentRow.getLong("USERGROUPID");
					
					userDetailsMap.put("userGroupId", userGroupId);
					userDetailsMap.put("userGroupName", userGroupName);
					userDetailsMap.put("description", currentRow.getString("GROUPDESC"));
					// dateCreated carries the raw TIMESTAMP value without formatting.
					userDetailsMap.put("dateCreated", currentRow.get("TIMESTAMP"));
					
					if (includeMembers) {
						ArrayList groupMembers = AccessControlUtils.getAllusersInGroup(userGroupId);
						userDetailsMap.put("groupMembers", groupMembers);
					}
					outputList.add(userDetailsMap);
				}
			}
			return JSONOutputUtils.setSuccessStatusWithTotalRows(I18NUtil.getMsg("java.api.user.fetch_userGroups_success"),
					20000, Response.Status.OK,
					outputList, totalRows, rowsFetched);
			
		 } catch (Exception exception) {
				// Logged at FINER, so it does not appear at default logging levels; the caller
				// still receives error 50000 with HTTP status 500.
				log.log(Level.FINER,
						"Exception occurred in fetching user groups(s) list: ",
						exception);
				return JSONOutputUtils.setErrorStatus(
						PMPAPIConstants.FETCH_USERS_GROUPS_FAILURE_MESSAGE,
						50000,
						Response.Status.INTERNAL_SERVER_ERROR);
			}
	}
	
	/**
	 * Builds the user group list criteria based on user search
	 * 	
	 */
	private static Criteria fetchAllUserGroupsListCriteriaForAPI(JSONObject requestParams) {
		Criteria criteria = new Criteria();
		// The operator text defaults to empty and is mapped by convertOperator; it is used only
		// for the name and description searches.
		String searchOperatorString = requestParams.optString(
                "searchOperator", "");
        final int searchOperator = PMPAPIUtils
                .convertOperator(searchOperatorString);
		String searchColumn = requestParams.optString("searchColumn");
		// The column name is matched case-insensitively. The ID search uses the fixed comparator 0
		// and ignores searchOperator, and a non-numeric value reads as 0 through optLong.
		if (searchColumn.equalsIgnoreCase("userGroupId")) {
			Long searchVale = requestParams.optLong("searchValue");
			criteria = new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"),
					searchVale, 0, false);
		} else if (searchColumn.equalsIgnoreCase("userGroupName")) {
			String searchVale = requestParams.optString("searchValue");
			criteria = new Criteria(Column.getColumn("Ptrx_UserGroup", "GROUPNAME"),
					searchVale, searchOperator, false);	
		} else if (searchColumn.equalsIgnoreCase("description")) {
			String searchVale = requestParams.optString("searchValue");
			criteria = new Criteria(Column.getColumn("Ptrx_UserGroup", "GROUPDESC"),
					searchVale, searchOperator, false);	
		} else {
			// null marks an unsupported column; both callers check for it and skip setCriteria.
			criteria = null;
		}
		return criteria;
	}
	
	
	/**
	 * Builds the query that fetches all the user groups
	 * 
	 */
	private static SelectQuery fetchAllUserGroupsListQueryForAPI() {
		SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_UserGroup"));
		// The alias PTRX_USERGROUP.USERGROUPID is the name the count queries use inside
		// COUNT_TABLE, so renaming it breaks both counts.
		query.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "USERGROUPID","PTRX_USERGROUP.USERGROUPID"));
		query.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPNAME"));
		query.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "GROUPDESC"));
		query.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "TIMESTAMP"));
		return query;
	}
	
	
	/**
	 * Gets a list of all the user groups for reports API
	 * 	 
	 */
	@SuppressWarnings("unchecked")
	public static JSONObject getAllUserGroupsForReports(final JSONObject requestParams) {
		List outputList = new ArrayList();
		try {
			// Follows the same steps as getAllUserGroups except that it never adds members,
			// returns only ID and name, and sorts by USERGROUPID.
			SelectQuery fetchAllUserGroupsListQuery = fetchAllUserGroupsListQueryForAPI();
			
			if (requestParams.has("searchColumn")
					&& requestParams.has("searchValue")) {
				Criteria fetchAllUsersCriteria = fetchAllUserGroupsListCriteriaForAPI(requestParams);
				if (fetchAllUsersCriteria != null) {
					fetchAllUserGroupsListQuery
							.setCriteria(fetchAllUsersCriteria);
				}
			}
			long rowsFetched = 0;
			final SelectQuery countQuery = new SelectQueryImpl(new DerivedTable(
					"COUNT_TABLE", fetchAllUserGroupsListQuery));
			// Uses the same alias dependency as the other count; the column type is not set here.
			Column countColumn = Column.getColumn("COUNT_TABLE",
					"PTRX_USERGROUP.USERGROUPID", "COUNT");
			countColumn = countColumn.count();
			countQuery.addSelectColumn(countColumn);
			long totalRows = PersistenceHandler.getLongValue(countQuery);
			SortColumn sortcol = new SortColumn("Ptrx_UserGroup",
					"USERGROUPID", true);
			
			final JSONObject limitObject = PMPAPIUtils.setLimitToQuery(fetchAllUserGroupsListQuery, sortcol, requestParams, totalRows);
			if (!limitObject.optBoolean("status")) {
				return limitObject.optJSONObject("Details");
			}
			fetchAllUserGroupsListQuery = (SelectQuery) limitObject.get("Details");
			DataObject dObj = PersistenceHandler.persistence.get(fetchAllUserGroupsListQuery);
			// As in getAllUserGroups, an empty page returns success with totalRows reset to 0.
			if (dObj.isEmpty()) {
				totalRows = 0;
				return JSONOutputUtils.setSuccessStatusWithTotalRows(I18NUtil.getMsg("java.api.user.fetch_userGroups_success"),
						20000, Response.Status.OK,
						outputList, totalRows, rowsFetched);
			}
			
			if (!dObj.isEmpty()) {
				rowsFetched = dObj.size("Ptrx_UserGroup");
				Iterator<Row> itr = dObj.getRows("Ptrx_UserGroup");
				while (itr.hasNext()) {
					Row currentRow = itr.next();
					Map userDetailsMap = new LinkedHashMap();
					
					userDetailsMap.put("userGroupId", currentRow.getLong("USERGROUPID"));
					userDetailsMap.put("userGroupName", currentRow.getString("GROUPNAME"));
					outputList.add(userDetailsMap);
				}
			}
			return JSONOutputUtils.setSuccessStatusWithTotalRows(I18NUtil.getMsg("java.api.user.fetch_userGroups_success"),
					20000, Response.Status.OK,
					outputList, totalRows, rowsFetched);
			
		 } catch (Exception exception) {
				// Logged at FINER, the same as the other listing; the caller receives error 50000
				// with HTTP status 500.
				log.log(Level.FINER,
						"Exception occurred in fetching user groups(s) list: ",
						exception);
				return JSONOutputUtils.setErrorStatus(
						PMPAPIConstants.FETCH_USERS_GROUPS_FAILURE_MESSAGE,
						50000,
						Response.Status.INTERNAL_SERVER_ERROR);
			}
	}
	

}
