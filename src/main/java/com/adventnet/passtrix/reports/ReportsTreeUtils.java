/*
 * Builds a flat JSON array of report tree nodes, in which each node names its parent by id rather
 * than being nested in it. getTreeForQueryReports adds a root node for each report area whose
 * feature role the request holds, and getChildrenOfNodeReportTab adds that root's children.
 * getChildrenOfFoldersReportTab turns sub-module detail entries of one category into leaf nodes.
 * The custom folder is emitted empty and flagged as having children, which
 * getCustomCategoryChildren supplies on a later call. Which nodes start opened comes from a
 * per-user string of node ids, each followed by a comma.
 */
package com.adventnet.passtrix.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AjaxTreeUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportsTreeUtils 
{
	private static Logger logger =Logger.getLogger(ReportsTreeUtils.class.getName());
	/**
	 * Returns the compliance root and its children, then the query root and its children, each
	 * only when the request holds the matching feature role; with neither role the array is empty.
	 */
	public static JSONArray getTreeForQueryReports(HttpServletRequest request) throws Exception 
	{
		JSONArray jsonArray = new JSONArray();
		Long userId= PersistenceHandler.getUserId(request);
		// Ids are tested with a trailing comma so that a stored "Module_12," does not also open
		// "Module_1", since "Module_1," is not a substring of it.
		String assignResListStr = AjaxTreeUtils.getReportNodeOpen(userId);
	
		if (request.isUserInRole(Roles.FeatureRole.get("Report_ComplianceReport").roleName)) 
		{
			// Root nodes use "#" as their parent and pass isChildrenAvailable true, so they get a
			// title but no tooltip handlers.
			JSONObject complianceRoot = constructNode("#", I18NUserUtil.getMsg("jsp.reports.ReportsMainPage.Compliance_Reports"), "compliance_Reports", null, null,assignResListStr.contains("compliance_Reports,"),true);
			
			// Children go into the array before their root; the parent field, not array order,
			// links them.
			jsonArray=getChildrenOfNodeReportTab(jsonArray,"complianceReports","compliance_Reports",request,assignResListStr);
			jsonArray.put(complianceRoot);
		}
		
		if(request.isUserInRole(Roles.FeatureRole.get("QueryReport").roleName)) {
			JSONObject queryRoot= constructNode("#", I18NUserUtil.getMsg("jsp.reports.queryReports.query_Report"), "Query_Reports", null, null,assignResListStr.contains("Query_Reports,"),true);
			jsonArray=getChildrenOfNodeReportTab(jsonArray,"queryReports","Query_Reports",request,assignResListStr);
			jsonArray.put(queryRoot);
		}
		return jsonArray;
	}
	/**
	 * Appends the child nodes for one report area to jsonArray and returns that same array; an
	 * unrecognised reportName adds nothing.
	 */
	private static JSONArray getChildrenOfNodeReportTab(JSONArray jsonArray, String reportName,String parentId, HttpServletRequest request,String openReportNodeList) throws Exception 
	{
		Long moduleid = 0l;
		String icon=null;
		if("queryReports".equals(reportName))
		{
			moduleid=QueryReportUtils.getModuleIdByModuleName("Query Report");    	 
			ArrayList subModuleResult = QueryReportUtils.getSubModuleDetails(moduleid, new Long[]{QueryReportUtils.CUSTOM_CATEGORY,QueryReportUtils.DEFAULT_CATEGORY});
			JSONObject favReports=new JSONObject();    
			// The favourites node opens whenever the Query Reports root is listed as open.
			favReports=constructNode(parentId, I18NUserUtil.getMsg("java.reports.CustomReportUtils.Favourite_reports"), "subQuery_FavouriteView", "subQueryReportQuickView", "FavouriteView",openReportNodeList.contains("Query_Reports,"));    	
			jsonArray.put(favReports);
			JSONObject defaultReports= constructNode(parentId, I18NUserUtil.getMsg("java.QueryReportUtil.Default_category"), "Default_Folders", null,null,openReportNodeList.contains("Default_Folders,"));
			jsonArray=getChildrenOfFoldersReportTab("Default_Folders", jsonArray, subModuleResult, QueryReportUtils.DEFAULT_CATEGORY, "subQueryReportQuickView","Query Report");
			jsonArray.put(defaultReports);
			JSONObject folderReports= constructNode(parentId, I18NUserUtil.getMsg("java.QueryReportUtil.custom_category"), "subQuery_customFolders", null,null,openReportNodeList.contains("subQuery_customFolders,"));
			// Marks the custom folder as having children that are not included here;
			// getCustomCategoryChildren builds them under this same id.
			folderReports.put("children",true);
			jsonArray.put(folderReports);
		}
		else if("complianceReports".equals(reportName) ) 
		{
			DataObject dobj= QueryReportUtils.getModuleIdsForModuleType(2);
			JSONObject allReports= constructNode(parentId, I18NUserUtil.getMsg("jsp.reports.CustomReports.All_Reports"), "CompilanceReportView", "subReportQuickView", "CompilanceReportView",openReportNodeList.contains("CompilanceReportView,"));
			jsonArray.put(allReports);
			// Guards against a DataObject with no Ptrx_CRModule rows, in which case only the All
			// Reports node is added.
			if (dobj.containsTable("Ptrx_CRModule")) 
			{
				// Each module whose feature role the request holds yields, per matching row, a
				// module node, an All Requirements node under it, then its default-category report
				// leaves.
				for (String moduleName : QueryReportsPopulator.moduleToFeatureRoleMap.keySet()) 
				{
					String featureRole = QueryReportsPopulator.moduleToFeatureRoleMap.get(moduleName);
					if (request.isUserInRole(Roles.FeatureRole.get(featureRole).roleName))
					{
						Criteria criteria = new Criteria(new Column("Ptrx_CRModule", "MODULE_NAME"), moduleName, 0);
						Iterator row = dobj.getRows("Ptrx_CRModule", criteria);
						while(row.hasNext()) 
						{
							Row rows = (Row)row.next();
							Long module_id = (Long)rows.get("MODULE_ID");
							String display_name = (String)rows.get("DISPLAY_NAME");
							ArrayList subModuleResult= QueryReportUtils.getSubModuleDetails(module_id, new Long[]{QueryReportUtils.DEFAULT_CATEGORY});
							// Reuses the allReports variable, but the All Reports node was already
							// added, so that entry keeps its own content.
							allReports= constructNode(parentId,I18NUserUtil.getMsg(display_name),"Module_"+module_id, null, null,openReportNodeList.contains("Module_"+module_id+","),true);
							jsonArray.put(allReports);
							JSONObject allSections=constructNode("Module_"+module_id, I18NUserUtil.getMsg("jsp.reports.PciChooseSection.All_Requirements"), "AllSections_"+module_id ,"complainceReportQuickView","AllSections_"+module_id,openReportNodeList.contains("AllSections_"+module_id+","));
							jsonArray.put(allSections);
							jsonArray=getChildrenOfFoldersReportTab("Module_"+module_id, jsonArray, subModuleResult, QueryReportUtils.DEFAULT_CATEGORY, "complainceReportQuickView",moduleName);
						}
					}
				}
		    }
		}
		return jsonArray;
	}
	
	/**
	 * Overload for leaf-style nodes: no children flag, so tooltip handlers are attached.
	 */
	private static JSONObject constructNode(String parent,String description,String id,String router,String params,boolean requiredToOpen)
	{
		return constructNode(parent, description, id, router, params, requiredToOpen, false);
	}
	private static JSONObject constructNode(String parent,String description,String id,String router,String params) {
		return constructNode(parent,description,id,router,params,false,false);
	}
	/**
	 * Encodes the description as HTML for the text and title, but as JavaScript for the inline Tip
	 * handler, because it is embedded inside a quoted script argument there; router and params
	 * travel in data for the client to act on.
	 */
	private static JSONObject constructNode(String parent,String description,String id,String router,String params,Boolean isOpen,boolean isChildrenAvailable) {
		JSONObject jsonobj = new JSONObject();
		jsonobj.put("text",PasstrixliteUtil.encodeHTML(description));
		jsonobj.put("parent",parent);
		jsonobj.put("id",id);
		JSONObject data= new JSONObject();
		data.put("router",router);
		data.put("param",params);
		jsonobj.put("data",data);
		JSONObject attribute= new JSONObject();
		attribute.put("title",PasstrixliteUtil.encodeHTML(description));
		if(!isChildrenAvailable)	
			{
			attribute.put("pam-data-mouseover", "Tip('"+PasstrixliteUtil.encodeJavaScript(description)+"',this,'bottom')");
			attribute.put("pam-data-mouseout", "UnTip(this)");
			}
		jsonobj.put("a_attr", attribute);
		JSONObject state = new JSONObject();
		// A null isOpen would throw here on unboxing, so callers pass a definite value.
		if(isOpen)
			state.put("opened", true);
		else
			state.put("opened", false);
		jsonobj.put("state", state);
		return jsonobj;
	}
	
	/**
	 * Adds one leaf per entry whose MethodType equals folderType; parent becomes the node's parent
	 * id and parentId is stored as the router. For example, an entry with submodid 7 becomes id
	 * "subQuery_7" with param "7".
	 */
	private static  JSONArray getChildrenOfFoldersReportTab(String parent, JSONArray jsonArray,ArrayList subModuleResult, Long folderType,String parentId,String moduleDisplayName) 
	{
		JSONObject result=null;
		JSONObject child = null;
		for(int i=0; i<subModuleResult.size(); i++) 
		{
			result=(JSONObject)subModuleResult.get(i);
			// Any exception in this check, such as a non-Integer MethodType or a failing setting
			// lookup, is logged and the entry is skipped rather than aborting the whole tree.
			try
			{
				// Cloud Entitlements reports are hidden without CIEM report access or when CIEM is disabled
				if(folderType.equals(QueryReportUtils.DEFAULT_CATEGORY) && (QueryReportUtils.DEFAULT_CATEGORY.longValue() == ((Integer)result.get("MethodType")).intValue() && result.get("ModuleName").equals("Cloud Entitlements")) && (!PasstrixliteUtil.isUserInRole(Roles.FeatureRole.get("CIEM_ReportAccess").roleName) || !PMPUtils.isSettingEnabled("CIEM_ENABLE")))
				{
					continue;
				}
			}
			catch(Exception e)
			{
				logger.log(Level.SEVERE, "Exception while checking settings: ", 
						e);
				continue;
			}
	    	// Filtering by category here is what lets one mixed custom-and-default sub-module list
	    	// feed both the default and the custom folders.
	    	if(folderType.longValue() == ((Integer)result.get("MethodType")).intValue()) 
	    	{
	    		child = constructNode(parent, result.get("DisplayName").toString(), "subQuery_"+result.get("submodid").toString(), parentId, result.get("submodid").toString());
	    		jsonArray.put(child);
	    	}
	    }
		return jsonArray;
    }
	
	/**
	 * Reads the same Query Report sub-module list as the main tree, but keeps only custom-category
	 * entries as children of the lazily loaded custom folder node.
	 */
	public static JSONArray getCustomCategoryChildren() {
		Long moduleid= QueryReportUtils.getModuleIdByModuleName("Query Report");
		ArrayList subModuleResult = QueryReportUtils.getSubModuleDetails(moduleid, new Long[]{QueryReportUtils.CUSTOM_CATEGORY,QueryReportUtils.DEFAULT_CATEGORY});
		JSONArray customCategoryChildren= new JSONArray();    
		customCategoryChildren=getChildrenOfFoldersReportTab("subQuery_customFolders", customCategoryChildren, subModuleResult, QueryReportUtils.CUSTOM_CATEGORY, "subQueryReportQuickView","Query Report");
		return customCategoryChildren;
	}
}
