/*
 * Builds the approval request raised when someone asks to delete an organization. The constructor
 * resolves the organization's name and prepares the audit and email text. The workflow then calls
 * isExist to refuse a second waiting request, and constructDefaultAdditionalDatum to record which
 * organization the request concerns. It also calls fetchApproverList before fetchNotifierList,
 * which reuses the approvers. The static block fills in the settings shared by every request of
 * this type.
 */
package com.adventnet.passtrix.workflow.approval.impl;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.workflow.approval.RequestType;

import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

/**
 * Approval request for deleting an organization. Approvers and notifiers are the users holding
 * the approve feature role of organizations, minus the requester. One request per organization
 * may wait at a time.
 */
public final class DeleteOrganizationRequest extends RequestType.RequestTypeDefinition {
	private final Long organizationId;
	private final String organizationName;

	/**
	 * Rejects a null organization id before any lookup, because the name, the pending check and
	 * the additional datum all key on it.
	 */
	public DeleteOrganizationRequest(Long organizationId, Long requesterUserId) throws Exception {
		if (organizationId == null) {
			throw new NullPointerException("OrganizationId is null.");
		}
		this.organizationId = organizationId;
		this.organizationName = OrganizationUtil.getInstance().getOrganizationNames().get(organizationId);
		this.requesterUserId = requesterUserId;
		operation_type = AuditConstants.deleteOrganization;
		// The requester's name goes into one message, used both as the audit reason and as the
		// email body.
		auditReason = I18NUserUtil.getMsg("java.organization.Delete_Organization_Requested_By", new String[] {organizationName, PersistenceHandler.getUserName(requesterUserId)});
		email_msg = auditReason;
	}

	@Override
	protected void isExist() throws Exception {
		if (isRequestPending(organizationId)) {
			throw new Exception("A request to delete organization " + organizationName + " is already waiting for approval");
		}
	}

	@Override
	protected void constructDefaultAdditionalDatum() {
		JSONObject json = new JSONObject();
		json.put("ORGANIZATIONID", organizationId);
		json.put("ORGANIZATIONNAME", organizationName);
		additionalDatum = new AdditionalTableDatum(organizationId, organizationName, json);
	}

	@Override
	protected void fetchApproverList() throws Exception {
		@SuppressWarnings("unchecked")
		Map<Long, String[]> users = (Map<Long, String[]>) OrganizationUtil.doThisForGivenOrg(varArgs -> {
			return PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("MSPOrg_Approve").roleName);
		}, MSPUtil.getOrgIdLongFromThreadLocal());
		approverUserIdList = new ArrayList<Long>(users.keySet());
		// requesterUserId is a Long, so this removes by value rather than by index, and requesters
		// cannot approve their own request. A requester without the role leaves the list
		// unchanged.
		approverUserIdList.remove(requesterUserId);
	}

	@Override
	protected void fetchNotifierList() throws Exception {
		// Fetches the approvers first if this runs before fetchApproverList; both fields then
		// point to the same list.
		if (approverUserIdList == null) {
			fetchApproverList();
		}
		notifyUserIdList = approverUserIdList;
	}

	static {
		log = Logger.getLogger(DeleteOrganizationRequest.class.getName());
		requestType = "PENDING_ORGANIZATION_DELETE_COUNT";
		try {
			emailSubject = I18NUserUtil.getMsg("java.organization.Delete_Organization");
			auditResName = I18NUserUtil.getMsg("java.organization.Delete_Organization");
		} catch (Exception exe) {
			log.log(Level.SEVERE, "Exception while loading DeleteOrganizationRequest", exe);
		}
		approverType = APPROVER_TYPE.USER_BASED;
		notifyType = NOTIFY_TYPE.USER_BASED;
		setNoficationModulesGlobally(NOTICATION_MODULES_BIT_POSITIONS.WEB, NOTICATION_MODULES_BIT_POSITIONS.EMAIL, NOTICATION_MODULES_BIT_POSITIONS.AUDIT);
	}
}
