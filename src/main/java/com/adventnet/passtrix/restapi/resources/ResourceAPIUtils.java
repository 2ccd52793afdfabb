/*
 * Builds the JSON list of resources and their accounts that one user can see, for the REST and
 * add-on clients. The constructor caches the user id and role flags. getResourceAccountListOutput
 * checks paging input, loads the settings maps, and picks a query by view type. It adds search,
 * range and sort through ResourceQueryUtils, then runs the query once into
 * resourceAccountsDataObj. ResourceDetailsClass and AccountDetailsClass read that data object and
 * the settings maps back through this instance, so the settings load and the query must come
 * before any detail building.
 */
package com.adventnet.passtrix.restapi.resources;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.mobileapi.PMPAPIUtil;
import com.adventnet.passtrix.restapi.utils.RestAPIConstants;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Iterator;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceAPIUtils {

    /**
     * Fields are package-visible so the per-resource and per-account builders can read them
     * directly.
     */
    long userId;
    boolean isSuperAdmin;
    boolean isAdminTypeRole;
    /**
     * Holds the rows of the last query run, and is reassigned on each list call; resource and
     * account rows are later filtered from it in memory rather than fetched again.
     */
    DataObject resourceAccountsDataObj;
    /**
     * Filled by getGeneralSettingsRequired, and empty until then, so reads that unbox a value from
     * these maps need that call first.
     */
    HashMap<String, Boolean> generalSettings = new HashMap<>();
    HashMap<String, Boolean> userGeneralSettings = new HashMap<>();

    public ResourceAPIUtils(long userId)throws Exception {
        this.userId = userId;
        this.isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
        this.isAdminTypeRole = PMPUserUtil.isUserWithAdminTypeRole(userId);
    }

	/**
	 * Returns either the list JSON or an error JSON; both error cases are reported with HTTP
	 * status OK and a numeric code (40017 for a bad limit, 40039 for a bad start index).
	 */
	public JSONObject getResourceAccountListOutput(JSONObject details)throws Exception {

        int limit = details.optInt("limit", RestAPIConstants.DEFAULT_LIMIT_FOR_FETCH_APIS);
        int clientType = details.optInt("clientType");
        boolean isRequestFromAddon = PMPAPIUtil.isClientRequestFromAddon(clientType);
        // Parsed as (limit in 1..MAX) OR add-on request, so an add-on client passes with any
        // limit, e.g. 0, while other clients with limit 0 are rejected.
        if(limit > 0 && limit <= RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS || isRequestFromAddon) {
        	getGeneralSettingsRequired();
			ResourceQueryUtils resourceQuery = new ResourceQueryUtils(userId);
			SelectQuery queryImpl = getSelectQuery(details, resourceQuery);

			//SearchCriteria
			resourceQuery.addSearchCriteria(details);
			// The total count is taken after the search criteria but before the range is applied,
			// so it reports all matches, not just the page.
			int count = resourceQuery.getTotalRowsCount();
			int startIndex = details.optInt("startIndex", 0);
			// A start index equal to the count is accepted and yields an empty page; for example,
			// with count 10, startIndex 10 passes and 11 is rejected.
			if(startIndex >=0 && startIndex <= count) {
				resourceQuery.addRange(details);
				//SortColumns
				resourceQuery.addSortColumns();
				JSONObject resourceAccountList = getResourceAccountList(queryImpl , details);
				resourceAccountList.put("accountsTotalCount", count);
				return resourceAccountList;
			}
			else {
				return JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.api.startIndexExceeded", Integer.valueOf(RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS)), 40039, Response.Status.OK);
			}
        }
        else {
            return JSONOutputUtils.setErrorStatus(I18NUserUtil.getMsg("java.api.maxLimitExceeded", Integer.valueOf(RestAPIConstants.MAX_LIMIT_FOR_FETCH_APIS)), 40017, Response.Status.OK);
        }
    }

    private void getGeneralSettingsRequired() throws Exception {
        boolean helpDeskConfiguredSetting = PMPUtils.isSettingEnabled("HELPDESKCONF");
        boolean retrievePassword = !PMPUtils.isPasswordMasked(userId);

        generalSettings.put("HELPDESKCONF", helpDeskConfiguredSetting);
        generalSettings.put("RETRIEVE_PASSWORD", retrievePassword);

        boolean isAutoLogonAllowed = PMPUtils.isUserOptionEnabled(Long.valueOf(userId), "MOBILEOPENCONNECTIONACCESS");
        boolean isReasonRequired = PMPUtils.isUserOptionEnabled(Long.valueOf(userId), "RETRIEVALREASON");
        boolean passRetrieveAutoLogon = PMPUtils.isUserOptionEnabled(Long.valueOf(userId), "PASSRETRIVEDFORAUTOLOGON");

        userGeneralSettings.put("MOBILEOPENCONNECTIONACCESS", isAutoLogonAllowed);
        userGeneralSettings.put("RETRIEVALREASON", isReasonRequired);
        userGeneralSettings.put("PASSRETRIVEDFORAUTOLOGON", passRetrieveAutoLogon);
    }


    /**
     * Any viewType other than the two named ones, including a missing value that defaults to
     * allPasswords, falls back to the shared-accounts query.
     */
    private SelectQuery getSelectQuery(JSONObject details, ResourceQueryUtils resourceQuery) throws Exception {
        String viewType = details.optString("viewType", "allPasswords");
        SelectQuery queryImpl;
		switch (viewType) {
		case "favouritePasswords":
			queryImpl = resourceQuery.getFavouritePasswordsQuery();
			break;
		case "recentlyAccessedPasswords":
			queryImpl = resourceQuery.getRecentPasswordsQuery();
			break;
		default:
			queryImpl = resourceQuery.getSharedAccountsQuery();
			break;
		}
		return queryImpl;
	}


   /**
    * Entry point for callers that already hold a query; it loads the settings maps itself and
    * passes an empty details object, so no paging or integration fields apply.
    */
   public JSONObject getResourceAccountList(SelectQuery  queryImpl) throws Exception {
	   JSONObject details = new JSONObject();
	   getGeneralSettingsRequired();
	   return getResourceAccountList(queryImpl, details);
   }

   private JSONObject getResourceAccountList(SelectQuery  queryImpl, JSONObject details) throws Exception {
	  // optString gives an empty string when APP_NAME is absent, and the flag is written back into
	  // details so the resource and account builders can read it.
	  String appName = details != null ? details.optString("APP_NAME") : ""; 
	  boolean isFromIntegration = PMPAPIUtil.ACCESSCONTROLE_ACCESS_APPNAME.contains(appName);
	  details.put("isFromIntegration", isFromIntegration);
      resourceAccountsDataObj = PersistenceHandler.persistence.get(queryImpl);
      JSONObject result = new JSONObject();
      JSONArray resourceList = new JSONArray();
      if(resourceAccountsDataObj.containsTable("Ptrx_Resource")) {
          Iterator resItr = resourceAccountsDataObj.getRows("Ptrx_Resource");
          while(resItr.hasNext()) {
              Row resRow = (Row) resItr.next();
              ResourceDetailsClass resDetailsObj = new ResourceDetailsClass(this ,resRow);
              JSONObject resourceDetails = resDetailsObj.getResourceDetails(details);
              // The account list is built before the integration keys are stripped, so account
              // builders still see fields such as osId in resourceDetails.
              resourceDetails.put("accountList", getAccountList(resourceDetails, details));
			  if(isFromIntegration){
				  resourceDetails.remove("syncType");
				  resourceDetails.remove("osId");
				  resourceDetails.remove("isCertificate");
				  resourceDetails.remove("resourceOwnerId");
				  resourceDetails.remove("resourceOwnerId");
				  resourceDetails.remove("domainName");				  
			  }
              resourceList.put(resourceDetails);
          }
      }
      result.put("resourceList", resourceList);
      result.put("numberOfRowsFetched", resourceList.length());
      return result;
   }

   private JSONArray getAccountList(JSONObject resourceDetails, JSONObject details) throws Exception {
      JSONArray accountList = new JSONArray();
      // Accounts are matched to their resource by RESOURCEID within the already-fetched data
      // object; a resource with no matching account rows gets an empty array.
      long resourceId = resourceDetails.getLong("resourceId");
      Criteria accountResourceCriteria = new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Long.valueOf(resourceId), 0);
      boolean isReasonRequired = userGeneralSettings.get("RETRIEVALREASON");
      Iterator accItr = resourceAccountsDataObj.getRows("Ptrx_Account", accountResourceCriteria);
      while(accItr.hasNext()) {
          Row accountRow = (Row) accItr.next();
          AccountDetailsClass accDetailsObj = new AccountDetailsClass(this, accountRow, resourceDetails);
          JSONObject accountDetails = accDetailsObj.getAllAccountDetails(details);
          accountList.put(accountDetails);
      }
      return accountList;
   }

   /**
    * Per-resource masking check for this instance's user, unlike the global check used for
    * RETRIEVE_PASSWORD.
    */
   public boolean isPasswordMasked(long resourceId)throws Exception {
	  return PMPUtils.isPasswordMasked(userId, Long.valueOf(resourceId));
	 
  }

}
