/*
 * Adds or edits a static resource group. updateViewModel points the main content area at the
 * PassTrixResource view. processViewEvent branches on the operation parameter, and both branches
 * follow the same steps: work out the nesting level from the parent, save the group, set its
 * access policy, audit the change, update its help-desk retrieval flag, and replicate to clients
 * when the MSP checks pass. An add also writes the new group id and encoded name as a plain-text
 * body before the status response is sent.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.dynamiccontentarea.web.DynamicContentAreaAPI;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AccessPolicyUtil;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPReplicator;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.NestedGroupUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.resourcegroup.ResourceGroupConstants;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.io.PrintWriter;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AddResourceGroup extends DefaultViewController implements WebConstants {

	private static Logger log = Logger.getLogger(AddResourceGroup.class
			.getName());

	@Override
	public void updateViewModel(ViewContext viewCtx) throws Exception {

		HttpServletRequest request = viewCtx.getRequest();

		// Refreshes the MainDAC area with the PassTrixResource view before the view is built.
		DynamicContentAreaAPI.updateDynamicContentArea(request,
				"PassTrixResource", null, "MainDAC", null, false, false);

		return;
	}

	@Override
	public ActionForward processViewEvent(ViewContext viewCtx,
			HttpServletRequest request, HttpServletResponse response,
			String eventType) throws Exception {
		// Boolean.parseBoolean gives true only for "true" in any case, and false for null or
		// anything else. In the edit path this can also be switched on by a second parameter.
		boolean noHelpDeskRetrieval = Boolean
				.parseBoolean(request.getParameter("NoHelpDeskRetrieval1"));
		// -1 is passed to addGrpAccesspolicy unless the edition is PAM, the AccessPolicy feature
		// role is supported and the group is not a criteria group.
		long accessPolicy = -1L;
		String sysName = request.getParameter("group");
		boolean isSuccess = true;
		String sysDesc = request.getParameter("desc");
		String policy = request.getParameter("Rule");
		// Parent must be numeric, since a missing value makes the Long constructor throw. 0 means
		// no parent, and level then stays 0.
		long parent = (new Long(request.getParameter("Parent"))).longValue();
		String operation = request.getParameter("operation");
		String userName = PasstrixliteUtil.getUserName(request);
		String ipAddress = ClientUtil.getRemoteHost(request);
		long level = 0l;
		Long userId = PasstrixliteUtil.getUserId();
		String msgToReturn = "";
		// A missing operation throws here. Any value other than "add" or "edit" skips both
		// branches and sends isSuccess true with an empty message.
		if (operation.equals("add")) {
			// The existence check uses both the name and the user id, so the same name is only
			// rejected for this user.
			boolean isExists = PersistenceHandler.ResourceGroupCheck(sysName, userId);
			if (parent != 0) {
				// The level is the value getParentLevel returns for the parent, passed on
				// unchanged.
				level = NestedGroupUtils.getParentLevel(parent);
			}
			if (!isExists) {
				Long groupId = PersistenceHandler.addGroup(sysName, sysDesc, policy, userId,
						Long.valueOf(parent), Long.valueOf(level),
						ResourceGroupConstants.STATIC_GROUP_TYPE);
				boolean isCriteriaGroup = false;
				// The criteria check runs against the group just created, and decides whether an
				// access policy id is read from the request.
				isCriteriaGroup = PersistenceHandler.isCriteriaGroup(new Long(
						groupId));

				if (FeatureEditionMapper.isPAM()) {
					if (Roles.FeatureRole.get("AccessPolicy").isEditionSupported()) {
						if (!isCriteriaGroup){
							// The AccessPolicy parameter must be numeric here, or parseLong throws
							// after the group has already been added.
							accessPolicy = Long.parseLong(request.getParameter("AccessPolicy"));
						}
					}
				}
				AccessPolicyUtil.addGrpAccesspolicy(groupId, accessPolicy);
				PersistenceHandler.resourceAudit(sysName+I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"), I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress,
						AuditConstants.resourceGroupAdded);
				HelpDeskUtil.updateResGroupHelpDeskDisable(groupId, noHelpDeskRetrieval, true, false, userName, ipAddress);
				// The body is the id, a newline and the HTML-encoded name; for example, id 12 and
				// name "Lab" give "12\nLab".
				response.setHeader("Content-Type", "text/plain");
				PrintWriter writer = response.getWriter();
				writer.print(groupId);
				writer.print("\n");
				writer.print(PasstrixliteUtil.encodeHTML(sysName));
				writer.close();
				// Replication runs only when MSP is enabled and the current thread has an MSP org.
				if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
					MSPReplicator msp = MSPReplicator.getInstance();
					msp.addResourceGroupInClients(sysName, sysDesc, policy, userId,
							parent, level,
							ResourceGroupConstants.STATIC_GROUP_TYPE,
							null, null, null, null, null);
				}

				msgToReturn = I18NUserUtil
						.getMsg("java.AddUserGroup.Group__sysName_has_been", sysName);
			} else {
				msgToReturn = I18NUserUtil
						.getMsg("java.AddUserGroup.Group__sysName_already_exists", sysName);
			}
		} else if (operation.equals("edit")) {
			// A group id of "1" is refused and audited as unauthorized before anything is read or
			// changed.
			String sysId = request.getParameter("GROUPID");
			if (sysId.equals("1")) {
				AuthorizationUtil.unauthorizedAccessAudit(request);
				return WebViewAPI.sendResponse(request, response, false,
						AuditConstants.accessForbidden, null);
			}
			String noHelpDeskRetrievalParam = request
					.getParameter("NoHelpDeskRetrieval");
			// The edit form's checkbox sends "on"; any other value leaves the flag from
			// NoHelpDeskRetrieval1 as it was.
			if ((noHelpDeskRetrievalParam != null)
					&& (noHelpDeskRetrievalParam.equals("on"))) {
				noHelpDeskRetrieval = true;
			}
			PMPUtils.getGroupOwnerID(new Long(sysId));
			viewCtx.getModel().getViewName();
			if (parent != 0) {
				level = NestedGroupUtils.getParentLevel(parent);
			}
			// The old name is read before updateGroup so that replication can be given both the
			// old and the new name.
			String resGrpOldName = PMPUtils.getGroupName(new Long(sysId));
			PersistenceHandler.updateGroup(sysName, sysDesc, policy, new Long(sysId),
					parent, level);
			boolean isCriteriaGroup = false;
			isCriteriaGroup = PersistenceHandler.isCriteriaGroup(new Long(
					sysId));
			if (FeatureEditionMapper.isPAM()) {
				if (Roles.FeatureRole.get("AccessPolicy").isEditionSupported()) {
					if (!isCriteriaGroup){
						accessPolicy = Long.parseLong(request
								.getParameter("AccessPolicy"));
					}
				}
			}
			// As in the add path, -1 is stored unless a policy id was read above.
			AccessPolicyUtil.addGrpAccesspolicy(new Long(sysId), accessPolicy);
			PersistenceHandler.resourceAudit(sysName+I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"),I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress,
					AuditConstants.resourceGroupModified);
			HelpDeskUtil.updateResGroupHelpDeskDisable(new Long(sysId), noHelpDeskRetrieval, true, false, userName, ipAddress);
			if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
				MSPReplicator msp = MSPReplicator.getInstance();
				msp.editResourceGroupInClients(new Long(sysId),
						resGrpOldName, sysName, sysDesc, policy, userId, parent,
						level, ResourceGroupConstants.STATIC_GROUP_TYPE,
						null, null, null, null, null);
			}

			msgToReturn = I18NUserUtil
					.getMsg("java.EditResourceGroup.Group__sysName__has", sysName);
		}
		// Reached after either branch succeeds, or with an unknown operation.
		return WebViewAPI.sendResponse(request, response, isSuccess,
				msgToReturn, null);
	}
}
