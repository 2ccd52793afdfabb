/*
 * Handles the form that edits a static resource group. Group ID "1" is refused. For any other
 * group, the code clears the group's members, reads the current name, updates the group's fields
 * and adds the submitted resources back under the group owner. It then writes an audit entry and
 * stores the help-desk retrieval flag. When MSP is enabled and the current thread belongs to an
 * MSP organisation, it replicates the edit to clients. Both return paths answer through
 * WebViewAPI.sendResponse rather than forwarding to a view.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPReplicator;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.NestedGroupUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.resourcegroup.ResourceGroupConstants;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EditResourceGroup extends DefaultViewController implements WebConstants{
    private static java.util.logging.Logger log = java.util.logging.Logger.getLogger(EditResourceGroup.class.getName());

    @Override
    public ActionForward processViewEvent(final ViewContext viewCtx, final HttpServletRequest request, final HttpServletResponse response, final String eventType)
            throws Exception {
        final String sysName = request.getParameter("group");
        final String sysId = request.getParameter("GROUPID");
        // Group ID "1" is rejected before any data changes: the attempt is audited as unauthorized
        // access and a failure response is sent.
        if(sysId.equals("1")){
            AuthorizationUtil.unauthorizedAccessAudit(request);
            return WebViewAPI.sendResponse(request, response, false, AuditConstants.accessForbidden, null);
        }
		String noHelpDeskRetrievalParam = request.getParameter("NoHelpDeskRetrieval");
        boolean noHelpDeskRetrieval = false;
        // Only the exact value "on" sets the flag; a missing parameter or any other value leaves
        // it false.
        if(noHelpDeskRetrievalParam != null && noHelpDeskRetrievalParam.equals("on")){
            noHelpDeskRetrieval = true;
        }
        final String userName=PasstrixliteUtil.getUserName(request);
        final Long userId = PersistenceHandler.getUserId(request);
        final Long groupOwnerId = PMPUtils.getGroupOwnerID(new Long(sysId));
        final String ipAddress = ClientUtil.getRemoteHost(request);
        final boolean isSuccess = true;
        final String sysDesc = request.getParameter("desc");
        final String policy = request.getParameter("Rule");
        // A missing or non-numeric Parent parameter throws here, before any data changes.
        final long parent = new Long(request.getParameter("Parent"));    
        viewCtx.getModel().getViewName();
        long level = 0;
        // A parent of 0 keeps the level at 0; any other parent takes its level from
        // NestedGroupUtils.getParentLevel.
        if(parent!=0){
 	        level = NestedGroupUtils.getParentLevel(parent);
 	    }
        final String[] ids = AuthorizationUtil.getParameterValues(request, "RESOURCEID");
        // Members are deleted first and then rebuilt from the RESOURCEID values, so any resource
        // left out of the request is no longer in the group afterwards.
        PersistenceHandler.deleteGroupMembers(sysId);
        // The name is read before updateGroup runs, so it still holds the pre-edit name; MSP
        // replication receives both this old name and the new one.
        String resGrpOldName = PMPUtils.getGroupName(new Long(sysId));
        PersistenceHandler.updateGroup(sysName, sysDesc, policy, new Long(sysId), parent,level);
        // The resources are re-added with the group owner's ID, not with the ID of the user making
        // the edit.
        ResourceUtils.addGroup(new Long(sysId), ids, groupOwnerId, userName);
        PersistenceHandler.resourceAudit(sysName+I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"), I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.resourceGroupModified);

        HelpDeskUtil.updateResGroupHelpDeskDisable(new Long(sysId),noHelpDeskRetrieval,true, false,userName,ipAddress);
        // Replication runs only when both conditions hold; otherwise the edit stays local.
        if(MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()){
            MSPReplicator.getInstance().editResourceGroupInClients(new Long(sysId),resGrpOldName,sysName,sysDesc,policy,userId,parent,level,ResourceGroupConstants.STATIC_GROUP_TYPE, null, null, null, null, null);
        }
        return WebViewAPI.sendResponse(request, response, isSuccess,I18NUserUtil.getMsg("java.EditResourceGroup.Group__sysName__has", sysName), null);
    }
}
