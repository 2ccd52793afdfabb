/*
 * Saves the resource custom-field definitions submitted in a request, then rebuilds the views and
 * reports that show them. addResAdditionalFields runs a fixed sequence: refresh the custom DB,
 * clear file-field label maps, update the Ptrx_ResCustAtri table, and remove and re-add resource
 * UDF columns across views. It then drops AC table columns from two views and their personalized
 * copies, updates custom reports, disables file fields and clears the cache. When MSP is enabled
 * and the thread belongs to an MSP org, processViewEvent replicates the same request to client
 * orgs. Failures are logged and returned as a message rather than thrown.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPReplicator;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.UserDefinedFields;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResourceCFController extends DefaultViewController implements WebConstants{

	private static Logger log = Logger.getLogger(ResourceCFController.class.getName());

	public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response,String eventType) throws Exception {

		// No exception escapes this call; failure comes back only as a different message, so the
		// replication below runs whether or not the local update succeeded.
		String message =  addResAdditionalFields(request);

		if(MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()){
			MSPReplicator.getInstance().configureResAdditionalFieldsInClientOrgs(request);
		}
		return WebViewAPI.sendResponse(request, response, true, message, null);
	}

	public static String addResAdditionalFields(HttpServletRequest request) throws Exception{
		try{
			
		    PersistenceHandler.populateCustomDB(null);
		    
		    UserDefinedFields.deleteLabelMapsAdditionalResourceFileFields();

		    UserDefinedFields.updateCustomFieldTable("Ptrx_ResCustAtri",request,false,true);

		    // View names are resolved through MSPUtil before any columns are removed.
		    String criteriaViewName = MSPUtil.getViewName("CriteriaResourceFilter");
		    String groupPasswordsViewName = MSPUtil.getViewName("GroupPasswords");
		    // Resource UDF columns are removed from every view first, then added back from the
		    // submitted request.
		    UserDefinedFields.deleteResourceUDFColumnsFromAllViews();

		    UserDefinedFields.addNewResourceUDFColumnsForAllViews(request);
		    deleteACTableColumns(criteriaViewName);
		    deleteACTableColumns(groupPasswordsViewName);

		    CustomReportUtils.addResCustomFieldForCR();

		    UserDefinedFields.disableResAddnlFileFields();

		    // The cache is cleared after all table, view and report changes.
		    PMPUtils.clearCacheRepository();
		    return I18NUserUtil.getMsg("java.UserDefinedFields.Custom_Fields_for_viewType_has", I18NUserUtil.getMsg(".index.Resources"));
		}catch(Exception ex){
			log.log(Level.SEVERE, " Exception occured while adding Resource Additional Fields.", ex);
			return I18NUserUtil.getMsg("java.ResourceCFController.AddResAdditionalFields_Failure_Message");
		}
	}

	/**
	 * Clears the AC table columns in the base view, then in each personalized view that
	 * getPersViewList returns for it. An empty list clears only the base view.
	 */
	private static void deleteACTableColumns(String viewName) throws Exception{
		UserDefinedFields.deleteACTableColumns(viewName);
		ArrayList list = UserDefinedFields.getPersViewList(viewName);
		int listSize = list.size();
		for(int i = 0; i<listSize; i++){
			String persViewName = (String)list.get(i);
			UserDefinedFields.deleteACTableColumns(persViewName);
		}
	}	
}
