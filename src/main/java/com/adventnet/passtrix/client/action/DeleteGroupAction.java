/*
 * Deletes the resource groups listed in the GROUPID parameters in two passes, after writing one
 * bulk-operation audit entry. The first pass deletes the accounts under each selected group except
 * the one named Default Group. The second pass collects the non-default ids, fetches their names,
 * deletes those groups and, when MSP is enabled for an organization in this thread, removes the
 * same groups from client organizations. The response sent at the end carries true, and the
 * outcome is reported only in the message text.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPReplicator;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.util.ArrayList;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteGroupAction extends Action {

	private static Logger log = Logger.getLogger(DeleteGroupAction.class.getName());
	@Override
	public void execute(ActionContext context, HttpServletRequest request, HttpServletResponse response) throws Exception {

		String[] ids = AuthorizationUtil.getParameterValues(request,"GROUPID");
		String ipAddress = ClientUtil.getRemoteIPAddress(request);
		ipAddress = ClientUtil.getRemoteHost(ipAddress);
		String loginUser = PasstrixliteUtil.getUserName(request);
		String netResult= I18NUserUtil.getMsg("java.DeleteGroupAction.Groups_Deleted_Successfully");
		boolean isSuccess = false;
		String type = AuditConstants.bulkResourceGroupOperationTriggered;
		String reason = I18NUserUtil.getMsg("java.reason.bulk_resource_groups_deleted");
		PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.operation.bulk_operation"),"N/A",loginUser,ipAddress,type,reason,null,null,1);
		// isSuccess holds only the latest group's result. An error message set for any failed
		// group stays in netResult unless the second pass below replaces it.
		for(int i=0; i< ids.length; i++){
			// Accounts are deleted for every selected id except the Default Group. When
			// getcommonIds returns none, the group counts as a success.
			if(PMPUtils.getGroupName(new Long(ids[i])).equals("Default Group"))
				continue;
			String[] commonIds= PersistenceHandler.getcommonIds(ids[i]);
			if (commonIds.length != 0)
			{
				String[] account_ids=PersistenceHandler.getAccountIds(commonIds);
				isSuccess = PersistenceHandler.deleteAccounts(account_ids, loginUser, ipAddress);
			}
			else
				isSuccess = true;
			if (!isSuccess)
				netResult= I18NUserUtil.getMsg("java.DeleteGroupAction.Error_in_Deleting_Groups");
		}

		if (ids == null || ids.length == 0){
		}
		else {
			ArrayList<String> idList = new ArrayList<String>();
			int count = ids.length;
			for (int i = 0; i < count; i++) {
				// Example: ids {defaultId, 5} give idList [5] and the "except Default" message.
				// ids {defaultId} alone leave idList empty and end with the "not allowed" message,
				// replacing any earlier text.
				String groupName = PMPUtils.getGroupName(new Long(ids[i]));
				if(!groupName.equals("Default Group")) {
					idList.add(ids[i]);
				}
				else {
					netResult = I18NUserUtil.getMsg("java.DeleteGroupAction.Groups_deleted_Sucessfully_except_Default");
				}
			}
			if(idList.isEmpty()){
				netResult = I18NUserUtil.getMsg("java.DeleteGroupAction.Delete_operation_is_not_allowed");
			}
			// Group names are fetched before deleteGroup runs, and they are what the MSP
			// replication step receives.
			ArrayList<String> resGrpNameList = MSPUtil.getResGroupNames(idList);
			PersistenceHandler.deleteGroup(idList, ipAddress, loginUser);
			if(MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread())
			{
				MSPReplicator.getInstance().deleteResourceGroupsInClients(resGrpNameList, loginUser, ipAddress);
			}
		}
		WebViewAPI.sendResponse(request,response,true,netResult,null);
	}
}
