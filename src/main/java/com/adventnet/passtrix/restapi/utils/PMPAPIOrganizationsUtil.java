/*
 * Serves the organization REST API: it lists the organizations a logged-in user can reach, and it
 * grants or revokes organization rights for users and user groups across several organizations at
 * once. managePermissionForOrg runs the request checks first. It then filters the requested ids
 * through getValidIds and the database lookups, and hands the surviving ids to
 * performUserGroupManage or performUserManage. Those two call OrganizationUtil once per
 * organization and combine the answers with mergeOrgResult, and the combined answers are regrouped
 * into one map per organization id with an overall "result" flag. All methods are static, so the
 * singleton from getInstance carries no state.
 */
package com.adventnet.passtrix.restapi.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.organization.OrganizationUserUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class PMPAPIOrganizationsUtil  {

	/**
	 * Written to only by getValidIds, at FINER level, when an id element cannot be read as a long.
	 */
	private static Logger logger = Logger.getLogger(PMPAPIOrganizationsUtil.class.getName());
	private static PMPAPIOrganizationsUtil pmpapiOrganizationsUtil = null;
	
	/**
	 * Creates the instance lazily on first call; synchronized so that concurrent first calls still
	 * produce a single instance.
	 */
	public static synchronized PMPAPIOrganizationsUtil getInstance() {
		if ( pmpapiOrganizationsUtil == null ) {
			pmpapiOrganizationsUtil = new PMPAPIOrganizationsUtil();
		}
		return pmpapiOrganizationsUtil;
	}
 
	/**
	 * A missing LOGGEDINUSERID becomes 0 through optLong and is passed on as is; the list size
	 * doubles as the total-row count of the success response.
	 */
	public static JSONObject getAllAccessibleOrganizationsOfUser(JSONObject requestParams) throws Exception {
		Long userId = requestParams.optLong("LOGGEDINUSERID");
		List<Map<String, Object>> orgDetails = getManagingOrganizationsForAPI(userId);
		return JSONOutputUtils.setSuccessStatusWithTotalRows(I18NUserUtil.getMsg("java.api.organizations.fetch_organizations_success"),20000, Response.Status.OK, orgDetails, Long.parseLong(String.valueOf(orgDetails.size())), null);
	}
	
    /**
     * Builds one map per reachable organization with keys id, name and displayName, where
     * displayName is taken from the orgLoginUrl property. Every collected id is expected to have
     * an entry in getOrganizationDetails().
     */
    public static List<Map<String, Object>> getManagingOrganizationsForAPI(Long userId) throws Exception{

		List<Map<String,Object>> orgDetailsList = new ArrayList<Map<String,Object>>();
		List<Long> orgIdsList = new ArrayList<Long>();
		
		if(OrganizationUtil.getInstance().isMSPUser(userId)){
			Long[] orgIds = OrganizationUtil.User.getManagingOrganizations(userId);
			Collections.addAll(orgIdsList, orgIds);
			// The MSP organization is appended after the managed ones, so it is always the last
			// entry for an MSP user.
			orgIdsList.add(MSPUtil.getMSPOrgId());
		}
		else{
			// A non-MSP user gets exactly one entry: the organization the user belongs to.
			orgIdsList.add(OrganizationUtil.getInstance().getOrganizationIdWhereUserBelongs(userId));
		}
		
		HashMap<Long,Properties> allOrgDetailsMap = OrganizationUtil.getInstance().getOrganizationDetails();
		for(Long orgId:orgIdsList){
			Map<String,Object> individualOrgDetailsMap = new HashMap<String,Object>();
			Properties orgDetails = allOrgDetailsMap.get(orgId);
			individualOrgDetailsMap.put("id", orgId);
			individualOrgDetailsMap.put("name", orgDetails.get("name"));
			individualOrgDetailsMap.put("displayName", orgDetails.get("orgLoginUrl"));
			orgDetailsList.add(individualOrgDetailsMap);
		}
		return orgDetailsList;
	  }
    
    /**
     * status works in three states: null means nothing is decided yet, and false means some id was
     * not found or some operation failed. The returned JSON holds one key per organization id plus
     * "result", and "result" becomes false if status is still null at the end.
     */
    public static JSONObject managePermissionForOrg(JSONObject detailsObject) throws Exception
	{
    	Boolean status = null;
	    int clientType=detailsObject.getInt("clientType");
    	Long loggedInUserId = detailsObject.getLong("LOGGEDINUSERID");
		Long approvalAdminId = detailsObject.optLong("approvalAdminId");
		
		// The checks return either a JSON with STATUS true or an error JSON, which goes back to
		// the caller unchanged.
		JSONObject basicChecks = performBasicAndMandatoryChecksForManageOrgAPI(detailsObject, approvalAdminId, loggedInUserId);
		if( !basicChecks.optBoolean("STATUS")){ 
			return basicChecks;
		} 
		Map<String,HashMap> outputDetailsMap= new HashMap<String,HashMap>();
			
		JSONArray idsArray = detailsObject.getJSONArray("orgIds");
		// Non-numeric elements are dropped silently and duplicates collapse. For example, ["7", 7,
		// "x"] leaves {"7"}.
		Set <String> orgIdsSet = getValidIds(idsArray);
		Set <String> validOrgIdSet = getValidOrganizationIds(orgIdsSet.toArray( new String[0] ));
		
		// The call fails as a whole only when no requested organization exists. Otherwise each
		// missing organization gets its own 47000 entry and forces status to false.
		if (validOrgIdSet.isEmpty()){
			return RestAPIUtils.getResultJSONObject(false, 40010, I18NUtil.getMsg("java.api.organization.mandatoryParam",new String[]{"orgIds"}));

		}else{
			for(String orgId:orgIdsSet){
				if(!validOrgIdSet.contains(orgId)){
					status = false;
					outputDetailsMap.put(orgId, RestAPIUtils.setResponseStatus(I18NUtil.getMsg("java.api.orgId_notFound"), 47000, false));
				}		
			}
		}
		
		// A single not-found entry per kind is built once and shared by every unknown user or
		// group id.
		Map<String,HashMap> notFoundStatusMap = new HashMap<String,HashMap>();
		
		Set <String> userGroupIdsSet = new HashSet<String>();
		Set <String> validUserGroupIdsSet = new HashSet<String>();
		if(detailsObject.has("userGroupIds"))
		{		
			idsArray = detailsObject.getJSONArray("userGroupIds");
			userGroupIdsSet = getValidIds(idsArray);
			validUserGroupIdsSet =  getValidUserGroupIds(userGroupIdsSet.toArray( new String[0] ));
			
			notFoundStatusMap.put("userGroup", RestAPIUtils.setResponseStatus(I18NUtil.getMsg("java.api.userGroupId_notFound"), 46000, false));
		}
		
		Set <String> userIdsSet = new HashSet<String>();
		Set <String> validUserIdsSet = new HashSet<String>();
		if(detailsObject.has("userIds")){
			idsArray = detailsObject.getJSONArray("userIds");
			userIdsSet = getValidIds(idsArray);
			validUserIdsSet = getValidUserIds(userIdsSet.toArray( new String[0] ));
			
			notFoundStatusMap.put("user", RestAPIUtils.setResponseStatus(I18NUtil.getMsg("java.api.userId_notFound"), 46001, false));
		}

        HashMap OrgMap = new HashMap();
		
		// Only organizations that passed validation get an entry here; unknown ones already hold
		// their 47000 entry in outputDetailsMap.
		for(String orgId:validOrgIdSet)
		{
			OrgMap = new HashMap();
			if(detailsObject.has("userGroupIds")){
				Map userGroupOutputMap = performUserGroupManage(detailsObject, validOrgIdSet, validUserGroupIdsSet, approvalAdminId, detailsObject.optString("managePermission"), clientType);
				HashMap userGroupMap = new HashMap();

				for(String usergroupId:userGroupIdsSet)
				{
					if(validUserGroupIdsSet.contains(usergroupId)){
						// Per-item results are keyed as organization id, underscore, item id. For
						// organization "5" and group "12" the lookup key is "5_12".
						userGroupMap.put(usergroupId, userGroupOutputMap.get(orgId+"_"+Long.valueOf(usergroupId)));
					}else{
						userGroupMap.put(usergroupId, notFoundStatusMap.get("userGroup"));
						status = false;
					}
				}
				OrgMap.put("userGroup", userGroupMap);
				// status takes the operation result when still undecided, and otherwise can only
				// fall from true to false. Once false it stays false: for example, true then false
				// then true ends as false.
				if(status == null || (status && !(Boolean) userGroupOutputMap.get("result"))){
					status = (Boolean) userGroupOutputMap.get("result");
				}
			}
			if(detailsObject.has("userIds")){
				Map userOutputMap = performUserManage(detailsObject, validOrgIdSet, validUserIdsSet, approvalAdminId, detailsObject.optString("managePermission"), clientType);
				Map<String,Object> userMap= new HashMap<String,Object>();
				for(String userId:userIdsSet)
				{
					if(validUserIdsSet.contains(userId)){
						userMap.put(userId, userOutputMap.get(orgId+"_"+userId));
					}else{
						userMap.put(userId, notFoundStatusMap.get("user"));
						status = false;
					}
				}
				OrgMap.put("user", userMap);
				
				if(status == null || (status && !(Boolean)userOutputMap.get("result"))){
					status = (Boolean) userOutputMap.get("result");
				}
			}
			outputDetailsMap.put(orgId, OrgMap);
		}
		
		JSONObject manageDetailsJson = new JSONObject(outputDetailsMap);
		// A null status, meaning nothing was decided, is reported as false.
		manageDetailsJson.put("result", status==null ? false : status.booleanValue());

		return manageDetailsJson;	
	}
    
    /**
     * The checks run in order, and the first failing one decides the error. At least one of
     * userGroupIds or userIds must be present. managePermission must be grant or revoke, in any
     * case. A grant needs approvalAdminId.
     */
    private static JSONObject performBasicAndMandatoryChecksForManageOrgAPI(JSONObject detailsObject, Long approvalAdminId, Long loggedInUserId)
    {
    	if(!detailsObject.has("userGroupIds") && !detailsObject.has("userIds"))
	    {
    		return JSONOutputUtils.setErrorStatus(I18NUtil.getMsg("java.api.organization.mandatoryParam",new String[]{"userGroupIds or userIds"}),40010, Response.Status.OK);
	    }    	
    	String managePermission = detailsObject.getString("managePermission");    	
    	if(managePermission == null ||  (!"grant".equalsIgnoreCase(managePermission) && !"revoke".equalsIgnoreCase(managePermission) )){
    		return JSONOutputUtils.setErrorStatus(I18NUtil.getMsg("java.api.organization.invalid_managePermission"),40010, Response.Status.OK);
    	}
    	else if("grant".equalsIgnoreCase(managePermission) && !detailsObject.has("approvalAdminId")){
    		return JSONOutputUtils.setErrorStatus(I18NUtil.getMsg("java.api.organization.invalid_approvalAdminId"),47005, Response.Status.OK);
    	}
    	else if(!PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("MSPOrg_Approve").roleName, false,false).containsKey(approvalAdminId)  || loggedInUserId.equals(approvalAdminId)){
    	return JSONOutputUtils.setErrorStatus(I18NUtil.getMsg("java.api.organization.invalid_approvalAdminId"),47005, Response.Status.OK);
    	}
    	
    	return new JSONObject().put("STATUS", Boolean.TRUE);
	}                                                                                

    /**
     * Grant fills only the first array with the user ids and revoke fills only the second; the
     * other array stays null. The merged per-organization answers come back as a plain Map.
     */
    private static Map performUserManage(JSONObject detailsObject, Set<String> validOrgIds, Set<String> userIds, Long approvalAdminId, String operation, int clientType) throws Exception {
		JSONObject outputJson = new JSONObject();      

	 		String[] addedUserGroupIds = null;
	 		String[] removedUserGroupIds = null;
		 	if("grant".equalsIgnoreCase(operation)){
		 		addedUserGroupIds = userIds.toArray( new String[0] );
		 	}else{
			 	removedUserGroupIds = userIds.toArray( new String[0] );
			}
		 	for(String orgId:validOrgIds){
		 	 	JSONObject orgOutputJson = OrganizationUtil.manageOrganizationAdminWithIndividualResults(orgId, detailsObject.getLong("LOGGEDINUSERID"), addedUserGroupIds, removedUserGroupIds, approvalAdminId,clientType);
		 	 	mergeOrgResult(outputJson, orgOutputJson);
			}
			return outputJson.toMap();
	}
		
    /**
     * Same pattern as performUserManage, but it calls the user-group variant of the
     * OrganizationUtil operation for each organization.
     */
    private static Map performUserGroupManage(JSONObject detailsProp, Set<String> validOrgIds, Set<String> userGroupIds, Long approvalAdminId, String operation, int clientType) throws Exception {
		JSONObject outputJson = new JSONObject();      

 		String[] addedUserGroupIds = null;
 		String[] removedUserGroupIds = null;
	 	if("grant".equalsIgnoreCase(operation)){
	 		addedUserGroupIds = userGroupIds.toArray( new String[0] );
	 	}else{
		 	removedUserGroupIds = userGroupIds.toArray( new String[0] );
		}
		
	 	for(String orgId:validOrgIds){
	 		JSONObject orgOutputJson = OrganizationUtil.manageOrganizationUserGroupWithIndividualResults(orgId, detailsProp.getLong("LOGGEDINUSERID"), addedUserGroupIds, removedUserGroupIds, approvalAdminId,clientType);
	 		mergeOrgResult(outputJson, orgOutputJson);
		}
		return outputJson.toMap();
	}

	/** Adds one organization's results to outputJson; "result" stays true only while every organization's is. */
	private static void mergeOrgResult(JSONObject outputJson, JSONObject orgOutputJson) {
		// With no earlier "result", the starting value is true. For example, organization A
		// reporting true and then B reporting false leaves false. Other keys are copied over, so
		// an identical key from a later organization replaces the earlier value.
		boolean result = !outputJson.has("result") || outputJson.optBoolean("result");
		for(String key:orgOutputJson.keySet()){
			outputJson.put(key, orgOutputJson.get(key));
		}
		if(orgOutputJson.has("result")){
			outputJson.put("result", result && orgOutputJson.optBoolean("result"));
		}
	}
    
    /**
     * Each element is read with getLong, so numeric strings and numbers both pass. An element that
     * cannot be read throws, is logged and is skipped, never failing the whole call.
     */
    public static Set<String> getValidIds(JSONArray idsJsonArray)
	{
		Set<String> validIds = new HashSet<String>();
		for(int i=0; i<idsJsonArray.length();i++)
		{
			try{
				String idString = String.valueOf(idsJsonArray.getLong(i));
				if(MSPUtil.isNumeric(idString)){
					validIds.add(idString);
				}	
			}catch(Exception exception){
				logger.log(Level.FINER, "Exception occurred in validating ids", exception);
			}
			
		}
		return validIds;
	}
    
	/**
	 * Returns, as strings, those requested ids that match rows with ORGTYPE "MSP" in
	 * Ptrx_OrganizationDetails; an unmatched id is simply absent from the set.
	 */
	public static Set<String> getValidOrganizationIds(String[] validIdsArray) throws DataAccessException
	{
		Set<String> validUserGroupIds = new HashSet<String>();
		SelectQuery selQuery =  new SelectQueryImpl(new Table("Ptrx_OrganizationDetails"));
		selQuery.addSelectColumn(Column.getColumn("Ptrx_OrganizationDetails", "ORGANIZATIONID"));
		Criteria crit = new Criteria(Column.getColumn("Ptrx_OrganizationDetails", "ORGANIZATIONID"), (Object) validIdsArray, 8);
		crit = crit.and(Column.getColumn("Ptrx_OrganizationDetails", "ORGTYPE"), "MSP", 1);
		selQuery.setCriteria(crit);
	    DataObject dObj = PersistenceHandler.persistence.get(selQuery);
    	// When no row matches, the DataObject lacks the table and the set is returned empty.
    	if(dObj.containsTable("Ptrx_OrganizationDetails"))
    	{			
    		Iterator<Row>  itr = dObj.getRows("Ptrx_OrganizationDetails");
    		while(itr.hasNext()){
    			Row row = itr.next();
    			validUserGroupIds.add(String.valueOf(row.getLong("ORGANIZATIONID")));
    		}
    	}
    	return validUserGroupIds;
	}
	/**
	 * Returns, as strings, the requested ids that exist in Ptrx_UserGroup, with no organization
	 * filter.
	 */
	public static Set<String> getValidUserGroupIds(String[] validIdsArray) throws DataAccessException
	{
		Set<String> validUserGroupIds = new HashSet<String>();
		SelectQuery selQuery =  new SelectQueryImpl(new Table("Ptrx_UserGroup"));
		selQuery.addSelectColumn(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"));
		Criteria crit = new Criteria(Column.getColumn("Ptrx_UserGroup", "USERGROUPID"), (Object) validIdsArray, 8);
		selQuery.setCriteria(crit);
	    DataObject dObj = PersistenceHandler.persistence.get(selQuery);
    	if(dObj.containsTable("Ptrx_UserGroup"))
    	{			
    		Iterator<Row>  itr = dObj.getRows("Ptrx_UserGroup");
    		while(itr.hasNext()){
    			Row row = itr.next();
    			validUserGroupIds.add(String.valueOf(row.getLong("USERGROUPID")));
    		}
    	}
    	return validUserGroupIds;
	}
	
	/**
	 * The organization comes from the thread-local context, so the result depends on which
	 * organization the current request runs under.
	 */
	public static Set<String> getValidUserIds(String[] validIdsArray) throws Exception
	{
		Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();

		Set<String> validUserIds = new HashSet<String>();
		SelectQuery selQuery =  new SelectQueryImpl(new Table("AaaLogin"));
		selQuery.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID"));
		selQuery.addSelectColumn(Column.getColumn("AaaLogin", "LOGIN_ID"));
		
		Long[] idRange = MSPUtil.getIdRangeForOrg(orgId);
		Criteria idRangeCriteria = new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"),
				(Object) idRange, 14);
		Criteria mspUsersInOrgCriteria = OrganizationUserUtil.getManagedMSPUsersSubQueryCriteria(orgId);
		Criteria validIdCriteria = new Criteria(Column.getColumn("AaaLogin", "USER_ID"),(Object) validIdsArray, 8);
		
		// A user qualifies when its LOGIN_ID falls in the organization's id range, or when it is a
		// managed MSP user of that organization, and in both cases its USER_ID is among the
		// requested ids.
		selQuery.setCriteria((idRangeCriteria.or(mspUsersInOrgCriteria)).and(validIdCriteria));
	    // Fetched through getObjectsSkipMSPCriteria, with the organization restriction built
	    // explicitly in the criteria above.
	    DataObject dObj = PersistenceHandler.getObjectsSkipMSPCriteria(selQuery);
    	if(dObj.containsTable("AaaLogin"))
    	{			
    		Iterator<Row>  itr = dObj.getRows("AaaLogin");
    		while(itr.hasNext()){
    			Row row = itr.next();
    			validUserIds.add(String.valueOf(row.getLong("USER_ID")));
    		}
    	}
    	return validUserIds;
	}
	
}
