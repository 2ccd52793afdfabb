/*
 * Builds the JSON view model for the SDK client and policy pages, choosing a branch by comparing
 * the view name in an if-else chain. Each branch sets the template and layout, then adds data that
 * SDKUtil looks up for the ids in the request parameters. Only the list, add and edit branches
 * include the CSRF cookie as pmpcp. A view name that matches no branch returns an empty object.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.i18n.I18N;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.sdk.SDKUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class ManageSDKController extends DefaultViewController {

	@Override
	public void updateViewModel(ViewContext viewCtx) throws Exception {
		super.updateViewModel(viewCtx);
	}
	
	public JSONObject getModelAsJSON(ViewContext viewContext) throws Exception {
    	 HttpServletRequest request = viewContext.getRequest();
		 String viewName = viewContext.getModel().getViewName();
         JSONObject viewModel = new JSONObject();
    	 String pmpcp = SecurityUtil.getCSRFCookie(request);
		
		if ("ManageSDKClients".equals(viewName)) {
			// SDKUtil reports whether the SDK is disabled, so the value is negated to give the
			// template a positive enabled flag.
			boolean isSDKEnabled = !SDKUtil.isSDKDisabled();
			
			viewModel.put("pmpcp", pmpcp);
			viewModel.put("templateName", "components/subForm");
			viewModel.put("layoutName", "components/sdk-client-management");
			viewModel.put("showIntroPage",true);
			viewModel.put("isSDKEnabled",isSDKEnabled);
			viewModel.put("tableName","ClientPolicies");
			viewModel.put("title",I18N.getMsg("java.role.language.category.SDK"));
	    } 
		else if ("AddSDKPolicy".equals(viewName)) {

			// Adding and editing share the add-sdk-rule layout and are told apart by isEdit and
			// the button texts; adding supplies the eligible users, while editing supplies the
			// existing policy's details.
			String generateFieldText = I18NUserUtil.getMsg("jsp.admin.createapiuser.api_key_div_message");
			String generateButtonText = I18NUserUtil.getMsg("jsp.admin.createapiuser.api_key_generate");
		
			viewModel.put("pmpcp", pmpcp);
			viewModel.put("templateName", "components/subForm");
			viewModel.put("layoutName", "components/add-sdk-rule");
			viewModel.put("isEdit",false);
			viewModel.put("generateFieldText",generateFieldText);
			viewModel.put("generateButtonText",generateButtonText);
			viewModel.put("userList",SDKUtil.getEligibleUsers());

		}
		else if ("EditSDKPolicy".equals(viewName)) {

			String generateFieldText = I18NUserUtil.getMsg("jsp.admin.editapiuser.api_key_div_message");
			String generateButtonText = I18NUserUtil.getMsg("jsp.admin.createapiuser.api_key_regenerate");
			// POLICYID must be present and numeric, because Long.parseLong throws on null or
			// non-numeric text and the exception propagates to the caller.
			long policyId = Long.parseLong(request.getParameter("POLICYID"));
			JSONObject policyDetails = SDKUtil.getPolicyDetails(policyId);

			viewModel.put("pmpcp", pmpcp);
			viewModel.put("templateName", "components/subForm");
			viewModel.put("layoutName", "components/add-sdk-rule");
			viewModel.put("isEdit",true);
			viewModel.put("generateFieldText",generateFieldText);
			viewModel.put("generateButtonText",generateButtonText);
			viewModel.put("details",policyDetails);
			
		}
		 else if ("DeleteSDKPolicies".equals(viewName)) {
			
			viewModel.put("templateName", "components/subForm");
	  	  	viewModel.put("layoutName", "components/delete-sdk");

			// Names are filled in request order, so names[i] always describes ids[i]; without
			// POLICYID the model holds only the template and layout.
			String[] policyIds = AuthorizationUtil.getParameterValues(request,"POLICYID");
			
			if (policyIds != null) {
				String[] policyNames = new String[policyIds.length];
				int count = 0;
				for (String policyId: policyIds) {
					
					policyNames[count++] = SDKUtil.getPolicyName(Long.parseLong(policyId));
				}
				viewModel.put("names",policyNames);
				viewModel.put("ids",policyIds);
				viewModel.put("deleteAnywayMessage",I18NUserUtil.getMsg("java.admin.sdk.associationDeleteAnyway"));
				// Both delete views share the delete-sdk layout, and deleteAction plus the
				// delete-anyway message tell it whether policies or clients are being removed.
				viewModel.put("deleteAction","deleteSDKPolicies");
			}
	  	} else if ("DeleteSDKClients".equals(viewName)) {
			
			viewModel.put("templateName", "components/subForm");
	  	  	viewModel.put("layoutName", "components/delete-sdk");

			// Mirrors the policy branch: client names are aligned index by index with CLIENTID
			// values, and nothing beyond the layout is added when the parameter is absent.
			String[] clientIds = AuthorizationUtil.getParameterValues(request,"CLIENTID");
			
			if (clientIds != null) {
				String[] clientNames = new String[clientIds.length];
				int count = 0;
				for (String clientId: clientIds) {
					clientNames[count++] = SDKUtil.getClientName(Long.parseLong(clientId));
				}
				viewModel.put("names",clientNames);
				viewModel.put("ids",clientIds);
				viewModel.put("deleteAnywayMessage",I18NUserUtil.getMsg("java.admin.sdk.clientDeleteAnyway"));
				viewModel.put("deleteAction","deleteSDKClients");
			}
	  	}

		else if ("ViewSdkClientDetails".equals(viewName)) {

			long clientId = Long.parseLong(request.getParameter("CLIENTID"));
			viewModel.put("templateName", "components/subForm");
	  	  	viewModel.put("layoutName", "components/sdk-client-details");
			viewModel.put("clientDetails",SDKUtil.getClientDetails(clientId));
		}	

		else if ("SdkAuditView".equals(viewName)) {

			// The audit query string is built from request values: clientId=42 gives
			// "clientId=42", and with ACTION_SOURCE=sdkClients it becomes
			// "clientId=42&originView=sdkClients". CLIENTNAME is added to the export filters only
			// when a clientId is given.
			String clientId = request.getParameter("clientId");
			String actionSource = request.getParameter("ACTION_SOURCE");
			String auditParams = null;
			
			JSONObject exportFilters = new JSONObject();
			
			if(clientId != null) {
				auditParams = "clientId="+clientId;
				exportFilters.put("CLIENTNAME",SDKUtil.getClientName(Long.parseLong(clientId)));
			}
			if("sdkClients".equals(actionSource)) {
				
				auditParams = auditParams + "&originView=sdkClients";
			}
			viewModel.put("templateName", "components/subForm");
	  	  	viewModel.put("layoutName", "components/sdk-client-audit");
			viewModel.put("exportFilters",exportFilters);

			viewModel.put("sdkAuditViewParams",auditParams);
		}	
		else if ("ViewAssociatedSdkClientDetails".equals(viewName)) {

			viewModel.put("templateName", "components/subForm");
	  	  	viewModel.put("layoutName", "components/sdk-client-for-policies");
			long policyId = Long.parseLong(request.getParameter("POLICYID"));
			// The id is parsed to confirm that it is numeric, then handed to the layout as a
			// ready-made query fragment, such as "POLICYID=7".
			viewModel.put("policyId","POLICYID=" + policyId);
		}	

		return viewModel;
		
	}
	
}
