/*
 * Adds a user group, or renames and redescribes one. updateViewModel prepares nothing.
 * processViewEvent counts existing groups with the submitted name. An edit updates the group given
 * by GROUPID and replies at once. An add with an unused name creates the group, calls
 * ADSyncDetails.updateUserGroupId, replicates when the MSP checks pass, and writes the id and
 * encoded name as plain text before the success reply. A taken or missing name gets a failure
 * reply.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPReplicator;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.ADSyncDetails;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.io.PrintWriter;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AddUserGroup extends DefaultViewController implements WebConstants {

	/**
	 * No view model is needed for this form.
	 */
	@Override
	public void updateViewModel(ViewContext viewCtx) throws Exception {

	}

	private static Logger log = Logger.getLogger(AddUserGroup.class.getName());

	@Override
	public ActionForward processViewEvent(ViewContext viewCtx,
			HttpServletRequest request, HttpServletResponse response,
			String eventType) throws Exception {
		String sysName = request.getParameter("group");
		boolean isSuccess = true;
		String sysDesc = request.getParameter("desc");
		request.getParameter("operation");
		PasstrixliteUtil.getUserName(request);
		viewCtx.getModel().getViewName();
		ClientUtil.getRemoteHost(request);
		int rowCount = 0;
		// The name count is taken before branching but only used by the add path, so an edit may
		// give a group a name another group already has.
		rowCount = PersistenceHandler.getRowCount("Ptrx_UserGroup", "GROUPNAME",
				sysName);
		boolean isEdit = "edit".equals(request.getParameter("operation"));
		// On edit GROUPID must be numeric, since the Long constructor throws on null or other
		// text.
		if (isEdit) {
			String sysId = request.getParameter("GROUPID");
			Long userGroupId = new Long(sysId);
			PersistenceHandler.updateUserGroup(sysName, sysDesc, userGroupId);
			return WebViewAPI.sendResponse(request, response, isSuccess,
					I18NUserUtil
							.getMsg("java.EditResourceGroup.Group__sysName__has", sysName),
					null);
		}else if (sysName != null) {
			if (rowCount == 0) {
				// The group row is added first. updateUserGroupId is then called with the same
				// name.
				Long groupId = PersistenceHandler.addUserGroup(sysName, sysDesc);
				ADSyncDetails.updateUserGroupId(sysName);
				// Replication runs only when MSP is enabled and the current thread has an MSP org.
				if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
					MSPReplicator repObj = MSPReplicator.getInstance();
					repObj.replicateAddUserGroupsInClient(sysName, sysDesc, null);
				}
				String messageToDisplay = null;
				if (messageToDisplay == null) {
					// The body is the new id, a newline and the HTML-encoded name, for example
					// "7\nAdmins". It is written before sendResponse is called.
					response.setHeader("Content-Type", "text/plain");
					PrintWriter writer = response.getWriter();
					writer.print(groupId);
					writer.print("\n");
					writer.print(PasstrixliteUtil.encodeHTML(sysName));
					writer.close();
				}
				return WebViewAPI.sendResponse(request, response, isSuccess,
						I18NUserUtil
								.getMsg("java.AddUserGroup.Group__sysName_has_been", sysName),
						null);
			} else {
				// A name that already exists is not added, and a failure message is sent.
				return WebViewAPI.sendResponse(
						request,
						response,
						false,
						I18NUserUtil
								.getMsg("java.AddUserGroup.Group__sysName_already_exists", sysName),
						null);
			}
		} else {
			// A missing group parameter on a non-edit request adds nothing and reports failure.
			return WebViewAPI.sendResponse(request, response, false, I18NUserUtil
					.getMsg("java.AddUserGroup.No_Group_added"), null);
		}
	}

}
