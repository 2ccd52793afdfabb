/*
 * Builds the data for a dialog that transfers one user's responsibilities to another user, then
 * carries out that transfer. getUserAccountabilitiesDetails checks the source user and returns its
 * role, entity, equivalent-user and access-status data, plus the template and layout names for
 * rendering. updateUserAccountabilities re-checks both users through a chain of nested conditions
 * and calls TransferUserResponsibilitiesUtil to perform the transfer only when every check passes,
 * then audits it and mails the operating user. Each failed check writes an audit entry with a
 * localized reason and returns a JSON object whose "Message" is "Failure". Both methods take the
 * acting user from AuthUtil's credential and share the static transferEntities collection.
 */
package com.adventnet.passtrix.transferuserresponsibilities.controller;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.user.util.UserUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.TransferUserResponsibilitiesUtil;
import com.adventnet.passtrix.utils.UserUtils;

import java.io.File;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransferUserResponsibilitiesController {
	private static final Logger LOGGER = Logger.getLogger(TransferUserResponsibilitiesController.class.getName());
	
	/**
     * Gets user accountabilities details.
     * @param userId
     * @param ipAddress
     * @return JSON Object which contains user accountabilities details.
     * @throws Exception
     */
    public static JSONObject getUserAccountabilitiesDetails(Long userId, String ipAddress) throws Exception {
        JSONObject menuDetails = new JSONObject();
        // The operator's login name is recorded as the acting user in every audit entry written
        // below.
        Long loggedInUserId = AuthUtil.getUserCredential().getUserId();
        String getLoginUserName = AuthUtil.getUserCredential().getLoginName();
        String userName = PMPUtils.getUserName(userId);
        // A user cannot open a transfer of their own responsibilities. Objects.equals compares the
        // Long values, so two distinct Long objects holding the same id still count as equal.
        if (!Objects.equals(loggedInUserId, userId)) {
            boolean isMSPUser = OrganizationUtil.getInstance().isMSPUser(userId);
            // The dialog is refused only when all five conditions hold. For example, an MSP user
            // returned by getOrgsForAccMgr who manages zero organizations still reaches the
            // dialog.
            if(!(MSPUtil.isMSPEnabled && isMSPUser && !MSPUtil.isMSPOrgInThread() && OrganizationUtil.getOrgsForAccMgr(userId).size() > 0 && OrganizationUtil.User.getManagingOrganizations(userId).length > 0)) {
                Object []user = new Object[0];
                // The user name is sent to the client as a one-element String array.
                user = new String[]{userName};
                long oldUser_aaaRoleId = PMPUserUtil.getAAARoleIdOfUser(userId);
                // These role names both fill the dialog and select the candidate users who may
                // receive the transfer.
                Set equivalentRoleNames = PMPRoleUtil.getEquivalentRoleNames(oldUser_aaaRoleId);
                
                TransferUserResponsibilitiesUtil.UserAccessStatus oldUserAccessStatus = TransferUserResponsibilitiesUtil.userApplicableAccessStatus(userId);
                JSONArray equivalentRoleUsers = TransferUserResponsibilitiesUtil.getEquivalentUsers(equivalentRoleNames,oldUserAccessStatus,userId);
                Set<String> userAccessStatusList = TransferUserResponsibilitiesUtil.allowableUserAccessStatus(oldUserAccessStatus);
                // transferEntities is a static collection filled on the first request that finds
                // it empty; later calls reuse the same contents.
                if (TransferUserResponsibilitiesUtil.transferEntities.size() == 0) {
                    TransferUserResponsibilitiesUtil.setTransferEntities();
                }

                menuDetails.put("oldUserId", userId);
                menuDetails.put("userName", user);
                menuDetails.put("equivalentRoleNames", equivalentRoleNames);
                menuDetails.put("transferEntities", TransferUserResponsibilitiesUtil.transferEntities);
                menuDetails.put("usersContainingEquivalentRole", equivalentRoleUsers);
                menuDetails.put("isEnabled", false);
                menuDetails.put("oldUserAccessStatus", oldUserAccessStatus);
                menuDetails.put("userAccessStatusList", userAccessStatusList);
                // The client renders the confirmation dialog from this template and layout.
                menuDetails.put("templateName", "components/TransferResponsibilitiesConfirmation");
                menuDetails.put("layoutName", "components/transfer-responsibilities-confirmation-dialog");
            } else {
                PersistenceHandler.userAudit(userName, getLoginUserName, ipAddress, AuditConstants.transferUserAccountabilitiesFailed, I18NUtil.getMsg("java.GeneralTransformer.User_is_OrgAccountManager"));
                menuDetails.put("Message", "Failure");
            }
        } else {
            PersistenceHandler.userAudit(userName, getLoginUserName, ipAddress, AuditConstants.transferUserAccountabilitiesFailed, I18NUtil.getMsg("java.accountabilities.cannot.transfer.to.loggedInUser"));
            menuDetails.put("Message", "Failure");
        }
        return menuDetails;
    }

	/**
	 * Updates user accountabilities
	 *
	 * @param oldUserId
	 * @param newUserId
	 * @param isCheckBoxChecked
	 * @param ipAddress
	 * @param file
	 * @return JSON Object which contains result of update.
	 * @throws Exception
	 */
	 public static JSONObject updateUserAccountabilities(Long oldUserId, Long newUserId, Boolean isCheckBoxChecked, String ipAddress, File file) throws Exception {
		 JSONObject menuDetails = new JSONObject();
		 Long loggedInUserId = AuthUtil.getUserCredential().getUserId();
		 String getLoginUserName = AuthUtil.getUserCredential().getLoginName();
		 String oldUserName = "";
		 String newUserName = "";
		 // MSP status of both users is read before the id checks, so it is computed even for ids
		 // rejected next.
		 boolean isOldUserMSP = OrganizationUtil.getInstance().isMSPUser(oldUserId);
		 boolean isNewUserMSP = OrganizationUtil.getInstance().isMSPUser(newUserId);
		 // Comparing a Long with 0 unboxes it, so a null id throws NullPointerException here.
		 // Names are still empty at this point, so this audit entry carries an empty user name.
		 if(oldUserId == 0 || newUserId == 0 || oldUserId.equals(newUserId)){
			 PersistenceHandler.userAudit(oldUserName, getLoginUserName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AuditConstants.Access_Forbidden"));
			 menuDetails.put("Message", "Failure");
		 } else {
			 boolean isDisabledUser = UserUtils.isDisabledUser(newUserId);
			 // The operator's address is the only recipient of the success mail.
			 String operatedUserMailId = PersistenceHandler.getEmail(loggedInUserId);
			 String[] toAddress1 = new String[1];
			 toAddress1[0] = operatedUserMailId;
			 newUserName = PMPUtils.getUserName(newUserId);
			 oldUserName = PMPUtils.getUserName(oldUserId);
			 
			 long oldUser_aaaRoleId = PMPUserUtil.getAAARoleIdOfUser(oldUserId);
			 Set equivalentRoleNames = PMPRoleUtil.getEquivalentRoleNames(oldUser_aaaRoleId);
			 PMPUserUtil.getUserRoleDisplayName(newUserId);
			 
			 boolean isCliOldUser = UserUtil.isCliUser(oldUserId);
			 boolean isCliNewUser = UserUtil.isCliUser(newUserId);
			 
			 // Inside an MSP organization context, both users must be MSP users. Outside it, only
			 // the old user must be non-MSP. For example, a non-MSP old user and an MSP new user
			 // pass when no MSP org is in the thread.
			 if ((MSPUtil.isMSPOrgInThread() && isOldUserMSP && isNewUserMSP) || (!MSPUtil.isMSPOrgInThread() && !isOldUserMSP)) {
				 // An unticked checkbox falls to the same "cannot transfer to logged-in user"
				 // audit as choosing the operator as the new user.
				 if (isCheckBoxChecked && !loggedInUserId.equals(newUserId)) {
					 // The operator may not give away their own responsibilities either.
					 if (!loggedInUserId.equals(oldUserId)) {
						 // Unlike the dialog check, either non-empty organization list is enough
						 // to block the transfer here.
						 if (MSPUtil.isMSPEnabled && isOldUserMSP && !MSPUtil.isMSPOrgInThread() && (OrganizationUtil.getOrgsForAccMgr(oldUserId).size() > 0 || OrganizationUtil.User.getManagingOrganizations(oldUserId).length > 0)) {
							 PersistenceHandler.userAudit(newUserName, getLoginUserName, ipAddress, AuditConstants.transferUserAccountabilitiesFailed, I18NUtil.getMsg("java.GeneralTransformer.User_is_OrgAccountManager"));
							 menuDetails.put("Message","Failure");
						 } else {
							 // The transfer is refused if either user is a CLI user.
							 if (!isCliOldUser && !isCliNewUser) {
								 TransferUserResponsibilitiesUtil.UserAccessStatus oldUserAccessStatus = TransferUserResponsibilitiesUtil.userApplicableAccessStatus(oldUserId);
								 // Decides whether the new user's access fits the old user's
								 // access status; the disabled check below runs before this result
								 // is used.
								 boolean isAccessAllowed = TransferUserResponsibilitiesUtil.getUserAccessStatus(oldUserAccessStatus,newUserId);
								 if(!isDisabledUser) {
									 if(isAccessAllowed) {
										 if(oldUserId!=newUserId) {
											 JSONArray equivalentRoleUsers = TransferUserResponsibilitiesUtil.getEquivalentUsers(equivalentRoleNames,oldUserAccessStatus,oldUserId);
											 // The new user must qualify among the equivalent-role
											 // users, as judged for MSP client transfer.
											 boolean isUserAllowedForTransfer = TransferUserResponsibilitiesUtil.isUserAllowedForMSPClientTransfer(equivalentRoleUsers,newUserId);
											 if (isUserAllowedForTransfer) {
												 // If the transfer throws, the error is logged and
												 // the result is Failure, without the audit and mail
												 // below.
												 try {
													 // Success is set only after this call returns. On an
													 // exception, the early return below skips the audit
													 // and mail.
													 TransferUserResponsibilitiesUtil.generateAllowedTablesListForTransferResponsibilities(oldUserId,newUserId);
													 menuDetails.put("Message","Success");
												 } catch (Exception e) {
													 LOGGER.log(Level.SEVERE, "Exception while updating the user", e);
													 menuDetails.put("Message","Failure");
													 return menuDetails;
												 }

												 // The audit and mail name the old user, the new user
												 // and, in the mail only, the operator. The mail is
												 // sent as UTF-8 HTML with the given file attached.
												 PersistenceHandler.userAudit(oldUserName, getLoginUserName, ipAddress, AuditConstants.transferUserAccountabilities,I18NUtil.getMsg("java.Transfer.User.responsibilities.Audit",new String[]{oldUserName, newUserName}));
												 ClientUtil.sendMail(toAddress1, AuditConstants.transferUserAccountabilities, I18NUtil.getMsg("java.mail.message.transfer.user.accountabilities.success",new String[]{oldUserName, newUserName, getLoginUserName }), file, "text/html;charset=UTF-8", false);

											 } else {
												 PersistenceHandler.userAudit(oldUserName, getLoginUserName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AuditConstants.Access_Forbidden"));
												 menuDetails.put("Message","Failure");
											 }
										 } else {
											 PersistenceHandler.userAudit(oldUserName, getLoginUserName, ipAddress, AuditConstants.transferUserAccountabilitiesFailed, I18NUtil.getMsg("java.Transfer.User.Responsibilities.Warning.Message"));
											 menuDetails.put("Message","Failure");
										 }
									 } else {
										 // The audit reason comes from the old user's access
										 // status rather than a fixed message key.
										 String message = TransferUserResponsibilitiesUtil.getAccessRestrictedMessage(oldUserAccessStatus);
										 PersistenceHandler.userAudit(oldUserName, getLoginUserName, ipAddress, AuditConstants.transferUserAccountabilitiesFailed, message);
										 menuDetails.put("Message","Failure");
									 }
								 } else {
									 PersistenceHandler.userAudit(oldUserName, getLoginUserName, ipAddress, AuditConstants.transferUserAccountabilitiesFailed, I18NUtil.getMsg("java.access.status.disabled"));
									 menuDetails.put("Message","Failure");
								 }
							 } else {
								 PersistenceHandler.userAudit(oldUserName, getLoginUserName, ipAddress, AuditConstants.transferUserAccountabilitiesFailed, I18NUtil.getMsg("java.accountabilities.transfer.disaled.for.cliuser"));
								 menuDetails.put("Message","Failure");
							 }
						 }
					 } else {
						 PersistenceHandler.userAudit(oldUserName, getLoginUserName, ipAddress, AuditConstants.transferUserAccountabilitiesFailed, I18NUtil.getMsg("java.loggedin.user.cannot.transfer.accountablities"));
						 menuDetails.put("Message","Failure");
					 }
				 } else {
					 PersistenceHandler.userAudit(oldUserName, getLoginUserName, ipAddress, AuditConstants.transferUserAccountabilitiesFailed, I18NUtil.getMsg("java.accountabilities.cannot.transfer.to.loggedInUser"));
					 menuDetails.put("Message","Failure");
				 }
			 } else {
				 // Pairings that break the MSP rule are recorded as access forbidden, not as a
				 // failed transfer.
				 PersistenceHandler.userAudit(oldUserName, getLoginUserName, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.transfer.MspApprovers.to.MSPUser"));
				 menuDetails.put("Message","Failure");
			 }
		 }
		 return menuDetails;
	 }

}
