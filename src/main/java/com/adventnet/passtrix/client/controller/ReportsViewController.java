/*
 * Builds the JSON model for the query report dialog from the CRVIEWID request parameter. The
 * report name, description and sub-module name are filled in only when the report is found, and
 * the date, CSRF cookie and template names are always added. Every other view gets an empty
 * object.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.complaincereports.pciqueryreports.PciReportsUtils;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class ReportsViewController extends DefaultViewController {

	/**
	 * Adds nothing of its own: it only runs the inherited model update.
	 */
	@Override
	public void updateViewModel(ViewContext viewCtx) throws Exception
	{
		super.updateViewModel(viewCtx);
	}
	
	public JSONObject getModelAsJSON(ViewContext viewContext) throws Exception {
		HttpServletRequest request =  viewContext.getRequest();
		String viewName = viewContext.getModel().getViewName();
		JSONObject menuDetails = new JSONObject();
		String csrfCookie = SecurityUtil.getCSRFCookie(request);
		if("QueryReportDialogView".equals(viewName)){
			String crViewId = request.getParameter("CRVIEWID");
			// CRVIEWID must be a number, since a missing or non-numeric value makes Long.valueOf
			// throw out of this method.
			Hashtable crViewDetails = CustomReportUtils.getCRViewDetails(Long.valueOf(crViewId));
			// Report fields are added only when the details contain CRREPORTNAME. The stored
			// SUBMODULE_ID is replaced by its sub-module name, so this key holds text rather than
			// an id.
			if(crViewDetails.containsKey("CRREPORTNAME")){
				menuDetails.put("CRVIEWNAME", crViewDetails.get("CRVIEWNAME"));
				menuDetails.put("CRVIEWID", crViewId);
				menuDetails.put("reportName", crViewDetails.get("CRREPORTNAME"));
				menuDetails.put("reportDesc", crViewDetails.get("CRREPORTDESC"));		
				String subName = PciReportsUtils.getSubModuleNameBySubModuleId(crViewDetails.get("SUBMODULE_ID").toString(),null);
				menuDetails.put("SUBMODULE_ID", subName);
			}
			menuDetails.put("currentDate", ClientUtil.getCurrentDate("EEE, d MMM yyyy HH:mm"));
			menuDetails.put("pmpcp", csrfCookie);
			menuDetails.put("templateName", "components/ReportsViewTemplate");
			menuDetails.put("layoutName","components/ReportDialogView");
		}
		return menuDetails;
	}
}
