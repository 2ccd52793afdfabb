/*
 * Deletes the resource types given as TYPEID parameters. It first removes the requests of those
 * types through DBConfigurationUtil, then removes the types through PersistenceHandler. It builds
 * a result message that flags the default OS type and the built-in types from
 * ResourceUtils.getPMPDefaultReourceTypes. A resourceTypeDeleted audit entry is written for each
 * id that is outside both.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.dbconf.util.DBConfigurationUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteResourceType extends Action {

    private static Logger log = Logger.getLogger(DeleteResourceType.class.getName());

    @SuppressWarnings({ "unchecked", "unused" })
    @Override
    public void execute(ActionContext context, HttpServletRequest request, HttpServletResponse response) throws Exception {
	String[] ids = AuthorizationUtil.getParameterValues(request, "TYPEID");
	String ipAddress = ClientUtil.getRemoteHost(request);
	String loginUser = PasstrixliteUtil.getUserName(request);
	String message = I18NUserUtil.getMsg("java.DeleteResourceType.Resource_types_deleted_successfully");
	log.info("ResourceType - Delete Invoked");
	// OS names are resolved for every id before the delete calls, and the audit loop below reads
	// them from this array. A non-numeric id throws NumberFormatException before anything is
	// deleted.
	String[] osName = new String[ids.length];
	for(int i=0;i<ids.length;i++){
		osName[i] = PMPUtils.getOSName(Long.parseLong(ids[i]));
	}
	if (ids == null || ids.length == 0) {
	} else {
		DBConfigurationUtil.deleteRequestsOfType(ids);
		PersistenceHandler.deleteType(ids);
	}
	String defOsId = String.valueOf(MSPUtil.getDefaultOSId());
	List<String> osTypeIds = Arrays.asList(ids);
	// Example: with default id 3, ids [3] give the cannot-delete message, and ids [3, 7] give the
	// deleted-except-default message.
	if(osTypeIds.contains(defOsId)) {
	    message = osTypeIds.size() == 1 ? I18NUserUtil.getMsg("java.DeleteResourceType.Resource_types_default_cannot_deleted") : I18NUserUtil.getMsg("java.DeleteResourceType.Resource_types_deleted_except_default");
	}
	ArrayList<String> defaultPMPResourceTypes = ResourceUtils.getPMPDefaultReourceTypes();
	for(int i = 0; i < ids.length; i++){
		// Continuing the example, only id 7 is audited, and only if its name is not a built-in
		// type. A built-in name anywhere in the list switches the message to
		// deleted-except-default, overriding the cannot-delete text.
		if((!ids[i].equals(defOsId)) && (!defaultPMPResourceTypes.contains(osName[i]))) {
			PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.ReportUtil.Resource_Type")+" : "+osName[i],I18NUserUtil.getMsg("java.AddAccountAction.NA"),loginUser,ipAddress,AuditConstants.resourceTypeDeleted,I18NUtil.getMsg("java.AuditConstants.ResourceType_Deleted"));
		}
		if (defaultPMPResourceTypes.contains(osName[i])) {
		    message = I18NUserUtil.getMsg("java.DeleteResourceType.Resource_types_deleted_except_default");
		}
	}
	WebViewAPI.sendResponse(request, response, true, message, null);
    }
}
