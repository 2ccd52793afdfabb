package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.SortUtil;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers that build menu actions, filter resources and accounts by access
 * rights, and assemble JSON lists of entities and account or resource names
 * for the home tab view.
 */
public class HomeTabViewUtils{

	private static Logger logger = Logger.getLogger(HomeTabViewUtils.class.getName());
	
	
	public JSONArray getJDBCPropertiesActions(HttpServletRequest request) throws JSONException,Exception {
		JSONArray propertiesActionsArray= new JSONArray();
		JSONObject propertiesActionDetails= new JSONObject();
		String property_id = request.getParameter("PROPERTY_ID");
		if(!ClientUtil.isSlave()){
			propertiesActionDetails.put("roleName", Roles.FeatureRole.get("Manage_JDBC_Properties").roleName);
    		propertiesActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Edit_Property"));
			propertiesActionDetails.put("url", "EditJDBCProperties.ec?&PROPERTY_ID="+property_id);
			propertiesActionDetails.put("action","invokeMenuAction");
			propertiesActionDetails.put("emberAction", "showUserActionInDialog");
			propertiesActionDetails.put("width", "600");
			propertiesActionDetails.put("category", "editProperty");
			propertiesActionsArray.put(propertiesActionDetails);
			
			propertiesActionDetails= new JSONObject();
			propertiesActionDetails.put("roleName", Roles.FeatureRole.get("Manage_JDBC_Properties").roleName);
    		propertiesActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Delete_Property"));
			propertiesActionDetails.put("url", "DeleteJDBCProperties.ec?&PROPERTY_ID="+property_id);
			propertiesActionDetails.put("action","invokeMenuAction");
			propertiesActionDetails.put("emberAction", "showUserActionInDialog");
			propertiesActionDetails.put("width", "600");
			propertiesActionDetails.put("category", "deleteProperty");
			propertiesActionsArray.put(propertiesActionDetails);
		} else {
			propertiesActionDetails.put("roleName", Roles.FeatureRole.get("Manage_JDBC_Properties").roleName);
			propertiesActionDetails.put("onMouseOverMethod","Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			propertiesActionDetails.put("onMouseOutMethod","UnTip(this);");
            propertiesActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Edit_Property"));
            propertiesActionDetails.put("class","disable");
			propertiesActionDetails.put("category", "editProperty");
            propertiesActionsArray.put(propertiesActionDetails);

			propertiesActionDetails = new JSONObject();
            propertiesActionDetails.put("roleName", Roles.FeatureRole.get("Manage_JDBC_Properties").roleName);
			propertiesActionDetails.put("onMouseOverMethod","Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Slave_is_not_permitted_to")+"',this);");
			propertiesActionDetails.put("onMouseOutMethod","UnTip(this);");
            propertiesActionDetails.put("title", I18NUserUtil.getMsg("pmp.mid.Delete_Property"));
            propertiesActionDetails.put("class","disable");
			propertiesActionDetails.put("category", "deleteProperty");
            propertiesActionsArray.put(propertiesActionDetails);
		}
        return checkRoleNameAndExcludeMenu(propertiesActionsArray,request);
	}
	
	public static JSONArray getManagedOwnedResourceJson(long userId, HttpServletRequest request) {
    	JSONArray resourceArray = new JSONArray();
        JSONObject resourceDetails=new JSONObject();
        SelectQuery subQuery;
        try {
            try (final SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
            	subQuery = ResourceTabHandler.getComputedSelectQuery(request,"All_Owned_And_Managed_Resources");
                String derivedTableName = "ResourceViewTable";
            	SelectQuery query = new SelectQueryImpl(new DerivedTable(derivedTableName,subQuery));
                query.addSelectColumn(Column.getColumn(derivedTableName,"RESOURCEID"));
            	try (
					DataSet dataSet = selectQueryUtil.execute(subQuery)
				) {
					while (dataSet.next()) {
						Long resourceId = dataSet.getLong(1);
						resourceDetails.put("id",resourceId);
						resourceDetails.put("resourceName",PasstrixliteUtil.encodeHTML(PersistenceHandler.getResourceName(resourceId)));
						resourceArray.put(resourceDetails);
						resourceDetails=new JSONObject();
					}
				}
                return checkRoleNameAndExcludeMenu(resourceArray,request); 
            }
        } catch(Exception exception) {
            logger.log(Level.INFO, exception.getMessage());
            return null;
        }
    }
    
	public static JSONArray checkRoleNameAndExcludeMenu(JSONArray menuArray, HttpServletRequest request) throws JSONException{
		JSONArray resultArray= new JSONArray();
		JSONArray roleList= new JSONArray();
		String prevCategory=null;
		boolean addMenuItem=false;
		for(int i=0;i<menuArray.length();i++){
			JSONObject menuObject= menuArray.getJSONObject(i);
			if(menuObject.has("roleName")){
				Object value =menuObject.get("roleName");
				if(value instanceof String){
					roleList.put(value.toString());
				}else{
					roleList= (JSONArray)value;
				}
				addMenuItem=false;
				for(int j=0;j<roleList.length();j++){
					addMenuItem=false;
					String roleName=roleList.getString(j);
					if(request.isUserInRole(roleName)){
						addMenuItem=true;
					}
				}	
			} else {
				addMenuItem=true;
			}
			if(addMenuItem){
				if(menuObject.has("category")){
					if(prevCategory==null){
						prevCategory=menuObject.getString("category");
					}else{
						String currentCategory=menuObject.getString("category");
						if(!prevCategory.equals(currentCategory)){
							menuObject.put("isSeperator",true);
							prevCategory=currentCategory;
						}
					}
				}
				resultArray.put(menuObject);
			}
		}
		return resultArray;
	}
	
	public static HashMap<String,Long[]> filterAccessibleResources(Long[] resourceIds,String permissionLevel,HttpServletRequest request){
    	HashMap<String,Long[]> authorizedResult=null;
		try{
			Long loggedInUserId = PersistenceHandler.getUserId(request);
			if(resourceIds !=null) {
				if(resourceIds.length > 0) {
					authorizedResult =  AuthorizationUtil.isResourceAccessible(loggedInUserId,permissionLevel,resourceIds);
				}
			}
	    } catch(Exception e){
	    	e.printStackTrace();
	    	return null;
	    }
	    return authorizedResult;  
    }
	
	public static HashMap<String,Long[]> filterAccessibleAccounts(Long[] accountIds,String permissionLevel,HttpServletRequest request){
		HashMap<String,Long[]> authorizedResult=null;
    	try{
    		Long loggedInUserId = PersistenceHandler.getUserId(request);
    		if(accountIds !=null) {
    			if(accountIds.length > 0) {
        			authorizedResult =  AuthorizationUtil.isAccountAccessible(loggedInUserId,permissionLevel,accountIds);
        		}
        	}   
    	 } catch(Exception e){
          	e.printStackTrace();
            return null;
          }
    	 return authorizedResult;  
	}
	
	public static JSONObject getListOfApplicableEntitiesJson(HttpServletRequest request) throws Exception{
    	JSONObject model= new  JSONObject();
    	String entityType=""; 
    	Long loggedInUserId = PersistenceHandler.getUserId(request);
    	boolean isSuperAdmin=ResourceUtils.isSuperAdmin(loggedInUserId.longValue());
		String shareType=request.getParameter("shareType");
   		String description=request.getParameter("description");
		HashMap<String,List<String>> entityMethodMapping= new HashMap<String,List<String>>();
    	entityMethodMapping.put("RESOURCE",Arrays.asList(new String[]{"RESOURCEID"}));
    	entityMethodMapping.put("ACCOUNT",Arrays.asList(new String[]{"ACCOUNTID"}));
		String entityName=request.getParameter("entity");
       	String[] entityIdString= request.getParameterValues(entityName);
       	Iterator entityMethodMapIterator= entityMethodMapping.entrySet().iterator();
       	ArrayList<String>entityNamesList= new ArrayList<String>();
       	while (entityMethodMapIterator.hasNext()) {
    		Map.Entry pair = (Map.Entry)entityMethodMapIterator.next();
    		List<String> list=(List<String>)pair.getValue();
    		if(list.contains(entityName)){
    			entityType=(String)pair.getKey();
    		}
    	}
    	Long[] entityIds = new Long[entityIdString.length];
        for (int i=0; i<entityIdString.length; i++)
            entityIds[i] = Long.parseLong(entityIdString[i]);
       	HashMap<String,Long[]> entityIdMap=null;
       	ArrayList<Long>idList= new ArrayList<Long>();
       	Long[] entityId=null;
       	switch(entityType){
    		case "RESOURCE" :
    			if(isSuperAdmin){
					int size=entityIds.length;	
					ArrayList<Long>idsWithoutDuplicates= new  ArrayList<Long>();
					idsWithoutDuplicates.add(entityIds[0]);
					for(int i=1;i<size;i++){
						Long e=entityIds[i];
						if(!idsWithoutDuplicates.contains(e)) {
							idsWithoutDuplicates.add(entityIds[i]);
						}
					}
					entityId=idsWithoutDuplicates.toArray(new Long[idsWithoutDuplicates.size()]);
				}else{
    				entityIdMap=filterAccessibleResources(entityIds,shareType,request);
    				entityId=entityIdMap.get("AUTHORIZED");
    			}
    			for (Long element : entityId) {
    			   entityNamesList.add(PersistenceHandler.getResourceName((Long)element));
				}
    			break;
    		case "ACCOUNT":
    			if(isSuperAdmin){
					int size=entityIds.length;	
					ArrayList<Long>idsWithoutDuplicates= new  ArrayList<Long>();
					idsWithoutDuplicates.add(entityIds[0]);
					for(int i=1;i<size;i++){
						Long e=entityIds[i];
						if(!idsWithoutDuplicates.contains(e)) {
							idsWithoutDuplicates.add(entityIds[i]);
						}
					}
					entityId=idsWithoutDuplicates.toArray(new Long[idsWithoutDuplicates.size()]);
				}else{
					entityIdMap=filterAccessibleAccounts(entityIds,shareType,request);
					entityId=entityIdMap.get("AUTHORIZED");
				}
				description=I18NUserUtil.getMsg("jsp.resources.set_password_policy.Operation_applicableAccounts");
				for (Long element : entityId) {
				   idList.add((Long)element);
    			}
    			break;
    	}
		ArrayList<String>updatedEntityList= null;
		ArrayList<String>getEntityList= getAccountResourceNameList(idList);
		try{
			updatedEntityList=SortUtil.sortArrayList(entityNamesList);
		}catch (Exception e){
			updatedEntityList=entityNamesList;
			e.printStackTrace();
		}
    	updatedEntityList=entityType.equals("ACCOUNT") ? getEntityList : updatedEntityList;
        model.put("entityList", updatedEntityList);
        model.put("description", description);
        return model;
    }
    
	public static JSONObject getListOfEntitiesJson(HttpServletRequest request){
    	try{
    		JSONObject model= new  JSONObject();
    		String entityType="";
    		String shareType=request.getParameter("shareType");
    		String description=PasstrixliteUtil.encodeHTML(request.getParameter("description"));
		HashMap<String,List<String>> entityMethodMapping= new HashMap<String,List<String>>();
    		entityMethodMapping.put("RESOURCEGROUP",Arrays.asList(new String[]{"RESOURCEGROUPID"}));
    		entityMethodMapping.put("RESOURCE",Arrays.asList(new String[]{"RESOURCEID"}));
		String entityName=request.getParameter("entity");
        	String entityIdString= request.getParameter(entityName);
		Iterator entityMethodMapIterator= entityMethodMapping.entrySet().iterator();
		JSONArray entityNamesList= new JSONArray();
		while (entityMethodMapIterator.hasNext()) {
    			Map.Entry pair = (Map.Entry)entityMethodMapIterator.next();
    			List<String> list=(List<String>)pair.getValue();
    			if(list.contains(entityName)){
    				entityType=(String)pair.getKey();
    			}
    		}
    		Long entityId=null;
			entityId = Long.parseLong(entityIdString);
			ArrayList<Long>idList= new ArrayList<Long>();
			switch(entityType){
				case "RESOURCEGROUP" :
					entityNamesList=getListOfResourceNames(entityId);
					break;
				case "RESOURCE":
					entityNamesList=getListOfAccounts(entityId);
					break;
		}
			model.put("entityList", entityNamesList);
			model.put("description", description);
			return model;
		}catch(Exception ex){
    		ex.printStackTrace();
    		return null;
    	}
    }
    
    public static JSONObject getAccountNames(HttpServletRequest request) throws Exception {
    
    SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_Account", "Ptrx_Account"));
Column accountid = Column.getColumn("Ptrx_Account", "ACCOUNTID");
selectQuery.addSelectColumn(accountid);
Column loginname = Column.getColumn("Ptrx_Account", "LOGINNAME");
selectQuery.addSelectColumn(loginname);

Column accountid1 = Column.getColumn("Ptrx_Account", "ACCOUNTID");
String[] accountIds = AuthorizationUtil.getParameterValues(request, "ACCOUNTID");
Criteria crit0;
if(accountIds != null && accountIds.length != 0)
crit0 = new Criteria(accountid1, Arrays.stream(accountIds).mapToLong(Long::parseLong).toArray(), 8);
else
crit0 = new Criteria(accountid1, new long[]{-1}, 8);
selectQuery.setCriteria(crit0);

List<SortColumn> orderbyList0 = new ArrayList<SortColumn>();
Column loginname1 = Column.getColumn("Ptrx_Account", "LOGINNAME");
SortColumn sc0 = new SortColumn(loginname1, true, false, null);
orderbyList0.add(sc0);
selectQuery.addSortColumns(orderbyList0);        
    	JSONArray accountNameList = new JSONArray();
	 

		try(SelectQueryUtil selectQueryUtil  = new SelectQueryUtil();DataSet dataSet = selectQueryUtil.execute(selectQuery);) {
			while (dataSet.next()) { 
							accountNameList.put(PasstrixliteUtil.encodeHTML(dataSet.getString(2)));   
						}
		}
	catch (Exception exception) {
            logger.log(Level.INFO, exception.getMessage());     
	}
	JSONObject resultObject = new JSONObject();
    resultObject.put("header", I18NUserUtil.getMsg("jsp.Bulk_Edit.The_operation_will_applicable_over_accounts"));	
	resultObject.put("accountList",accountNameList );
	return resultObject;
    }
    
public static JSONObject getResourceWithAccessibleAccountList(HttpServletRequest request) throws JSONException {
    
    SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
		Column resourceid = Column.getColumn("Ptrx_Resource", "RESOURCEID");
		selectQuery.addSelectColumn(resourceid);
		Column resourcename = Column.getColumn("Ptrx_Resource", "RESOURCENAME");
		selectQuery.addSelectColumn(resourcename);

		Column resourceid1 = Column.getColumn("Ptrx_Resource", "RESOURCEID");
		String[] resourceIdArr = AuthorizationUtil.getParameterValues(request, "RESOURCEID");
		Criteria crit0;
		if(resourceIdArr != null && resourceIdArr.length != 0)
		crit0 = new Criteria(resourceid1, Arrays.stream(resourceIdArr).mapToLong(Long::parseLong).toArray(), 8);
		else
		crit0 = new Criteria(resourceid1, new long[]{-1}, 8);
		selectQuery.setCriteria(crit0);

		List<SortColumn> orderbyList0 = new ArrayList<SortColumn>();
		Column resourcename1 = Column.getColumn("Ptrx_Resource", "RESOURCENAME");
		SortColumn sc0 = new SortColumn(resourcename1, true, false, null);
		orderbyList0.add(sc0);
		selectQuery.addSortColumns(orderbyList0);   
		JSONArray resourceWithAccountList = new JSONArray();
		Long userId = PersistenceHandler.getUserId(request);

		try(final SelectQueryUtil selectQueryUtil  = new SelectQueryUtil();final DataSet dataSet = selectQueryUtil.execute(selectQuery);) {
				while (dataSet.next()) { 
				Long resourceId  = dataSet.getLong(1);
				String resourceName = dataSet.getString(2);
				List<Long> accountIds = ResourceUtils.getAccountIdsBelongingToResource(resourceId);
				JSONArray accountIdArray = new JSONArray();
				if(accountIds != null) {
					HashMap<String,Long[]> result = AuthorizationUtil.isAccountAccessible(userId, "readwrite", (Long[])accountIds.toArray(new Long[accountIds.size()]));
					Long[] authorizedAccIds = result.get("AUTHORIZED");
					accountIdArray = new JSONArray(Arrays.asList(authorizedAccIds));	
				}
				JSONObject resourceAccountPair = new JSONObject();
				resourceAccountPair.put("resourceName", PasstrixliteUtil.encodeHTML(resourceName));
				resourceAccountPair.put("accountList", accountIdArray);
				resourceWithAccountList.put(resourceAccountPair);
				
				}
		}
	catch (Exception exception) {
            logger.log(Level.INFO, exception.getMessage());     
	}
	JSONObject resultObject = new JSONObject();
	resultObject.put("description", PasstrixliteUtil.encodeHTML(request.getParameter("description")));	
	resultObject.put("resourceAccList",resourceWithAccountList);
	return resultObject;
    }
}
