/*
 * Builds the JSON view model for the agent-management pages, choosing layout, template and data by
 * the view name inside getModelAsJSON. All branches write into one shared menuDetails object,
 * which already holds the PAM edition flag and the CSRF cookie value before the switch runs. Agent
 * and resource ids come from repeated request parameters, and the list branches resolve each id to
 * a name, IP address, type or resource list through AgentUtil and PersistenceHandler. A view name
 * that matches no case returns only the shared fields.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.agent.AgentUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class ManageAgentsController extends DefaultViewController {

	@Override
	public void updateViewModel(ViewContext viewCtx) throws Exception {
		// Adds nothing to the parent's view model; the page data for these views is produced by
		// getModelAsJSON.
		super.updateViewModel(viewCtx);
	}
	
	public JSONObject getModelAsJSON(ViewContext viewContext) throws Exception {
		HttpServletRequest request = viewContext.getRequest();
		String viewName = viewContext.getModel().getViewName();
		JSONObject menuDetails = new JSONObject();
		String demoClass = ""; 
		String[] resIds = new String[0]; 
		String[] agentIds = new String[0];
		String resName = null;
		String agentIdStr = null;
		Long resId = null;
		menuDetails.put("ISPAM", FeatureEditionMapper.isPAM());
		if (ClientUtil.isDemo) {
			demoClass = "disable disabled";
		}
		ArrayList resourceIdlist = null;
		JSONObject agentDetails = new JSONObject();
		// Every view gets the CSRF cookie value under the key pmpcp, whichever branch runs below.
		String pmpcp = SecurityUtil.getCSRFCookie(request);
		menuDetails.put("pmpcp", pmpcp);
		// The version defaults to the PMP agent version and is switched to the PAM agent version
		// in the PAM edition; it fills the placeholder of the ManageAgents help text.
		String version = AgentUtil.manageAgentsVersionPMP.toString();
		if(FeatureEditionMapper.isPAM()){
			version = AgentUtil.manageAgentsVersionPAM.toString();
		}
		switch (viewName) {
		case "ManageAgents": {
			menuDetails.put("templateName", "components/subForm");
			menuDetails.put("layoutName", "components/ManageAgentsLayout");
			menuDetails.put("helpText", I18NUserUtil.getMsg("java.agent.ManageAgents.HelpText",version));
			menuDetails.put("pageTitle", I18NUtil.getMsg("java.admin.ManageAgents"));
			menuDetails.put("tableView", "AgentListTable");
			menuDetails.put("slideOpen", "false");
			break;
		}
		case "DisassociateAgent": {
			resIds = AuthorizationUtil.getParameterValues(request, "RESOURCEID");
			agentIds = AuthorizationUtil.getParameterValues(request, "AGENT_ID");
			menuDetails.put("templateName", "components/subForm");
			menuDetails.put("layoutName", "components/disassociate-agent");
			menuDetails.put("title", I18NUserUtil.getMsg("java.admin.ManageAgents.disassociateAgents"));
			ArrayList<JSONObject> nameArray = new ArrayList<JSONObject>();
			String agentName = "";
			int itr = 0;
			// Agents and resources are paired by position, so AGENT_ID=[5,7] with
			// RESOURCEID=[11,12] yields the rows (5,11) and (7,12); when resIds is null each row
			// is instead flagged useragent.
			for(String agentId: agentIds) {
				agentDetails = new JSONObject();
				agentName = AgentUtil.getInstance().getAgentName(Long.parseLong(agentId));
				agentDetails.put("agentName", agentName);
				agentDetails.put("agentId", agentId);
				if (resIds == null){  
					agentDetails.put("useragent", "true");
				}
				if(resIds != null) {
					// resIds must hold an entry at every index used for agentIds, since itr
					// indexes both lists.
					agentDetails.put("resId", Long.parseLong(resIds[itr]));
					agentDetails.put("resName",PersistenceHandler.getResourceName(Long.valueOf(Long.parseLong(resIds[itr]))));
				}
				nameArray.add(agentDetails);
				itr++;
			}
			JSONObject[] agentProperties = nameArray.toArray(new JSONObject[0]);
			menuDetails.put("AGENTPROPERTY", agentProperties);
			break;
		}
		case "RemapAgent": {
			resIds = AuthorizationUtil.getParameterValues(request, "RESOURCEID");
			agentIds = AuthorizationUtil.getParameterValues(request, "AGENT_ID");
			menuDetails.put("layoutName", "components/associate-agent");
			menuDetails.put("templateName", "components/subForm");
			menuDetails.put("title", I18NUtil.getMsg("js.manageAgents.disassociateAgents"));
			// Only the first resource id and the first agent id are used; when either list is
			// empty, AGENTPROPERTY is left out of the model.
			if (resIds.length > 0 && agentIds.length > 0) {
				resId = Long.parseLong(resIds[0]);
				agentIdStr = agentIds[0];
				resName = PersistenceHandler.getDNSName(resId);
				// The resource's DNS name and id are passed to AgentUtil, and the list it returns
				// is sent to the layout as resourceList.
				resourceIdlist = AgentUtil.getInstance().getResources(resName, resId);
				agentDetails.put("resName",resName);
				agentDetails.put("resId", resId);
				agentDetails.put("agentId", agentIdStr);
				agentDetails.put("resourceList", resourceIdlist);
				menuDetails.put("AGENTPROPERTY", agentDetails);
			}
			break;
		}
		case "DeleteAgent": {
			agentIds = AuthorizationUtil.getParameterValues(request, "AGENT_ID");
			menuDetails.put("layoutName", "components/delete-agent");
			menuDetails.put("templateName", "components/subForm");
			ArrayList<JSONObject> agentList= new ArrayList<JSONObject>();
			JSONObject agentRow = new JSONObject();
			// With no AGENT_ID values the delete view still gets AGENTPROPERTY, as an empty list.
			if(agentIds != null) {
				for(String agentId: agentIds) {
					agentRow = new JSONObject();
					String ipAddress = AgentUtil.getInstance().getAgentIPaddress(Long.parseLong(agentId));
					int agentType = AgentUtil.getInstance().getAgentType(Long.parseLong(agentId)); 
					agentRow.put("ipAddress",ipAddress);
					agentRow.put("agentId",agentId);
					agentRow.put("agentType", agentType);
					agentList.add(agentRow);
				}
			}
			menuDetails.put("table_header", I18NUtil.getMsg("jsp.resources.CreateResource.DNS_Name__IP_Address"));
			menuDetails.put("AGENTPROPERTY", agentList);
			break;
		}
		case "BulkConfigureAgent": {
			resIds = AuthorizationUtil.getParameterValues(request, "RESOURCEID");
			agentIds = AuthorizationUtil.getParameterValues(request, "AGENT_ID");
			menuDetails.put("templateName", "components/subForm");
			menuDetails.put("layoutName", "components/bulk-configure-agent");
			// The selected ids are passed through unchanged, and the form is prefilled with fixed
			// defaults; numeric settings are stored as ints and on/off settings as the strings
			// "true" or "false".
			JSONObject agentViewModel = new JSONObject();
			agentViewModel.put("RESOURCEID", resIds);
			agentViewModel.put("AGENT_ID", agentIds);
			agentViewModel.put("jobScheduleInterval",60);
			agentViewModel.put("accountDiscoveryScheduleInterval",24);
			agentViewModel.put("includeDisabledAccounts","true");
			agentViewModel.put("accountFilter","");
			agentViewModel.put("listenerTimeout",15);
			agentViewModel.put("sslCertificateEnabled","true");
			agentViewModel.put("isPasswordResetEnabled","true");
			agentViewModel.put("isSspeEnabled","true");
			agentViewModel.put("isZeroTrustEnabled","true");
			agentViewModel.put("isSensorAgentEnabled","true");
			agentViewModel.put("isSensorKeyLoggingEnabled","false");
			menuDetails.put("agentViewModel", agentViewModel);
			break;
		}
      }
      return menuDetails;
	}
}
