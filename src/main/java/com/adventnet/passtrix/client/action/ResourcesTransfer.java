/*
 * Moves ownership of the resources chosen in the request to the user given by NEW_OWNER, then
 * writes audit entries and mails the new and old owners. The request handler first writes one
 * bulk-operation audit entry. A user who is not a super admin must own at least one of the chosen
 * resources, or the request is refused. Each transfer is done through
 * PersistenceHandler.changeResourceOwner; on success the agent owner is updated and the old
 * owner's favourite and recent password entries for that resource are removed. One mail to each
 * party and one summary response follow.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MailTemplate.utils.MailTemplateDetails;
import com.adventnet.passtrix.MailTemplateUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.agent.AgentUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.LandingServerUtils;
import com.adventnet.passtrix.utils.PasswordUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResourcesTransfer extends DefaultViewController implements WebConstants {

    private static Logger log = Logger.getLogger(ResourcesTransfer.class.getName());

    /**
     * Takes NEW_OWNER and the RESOURCEID values from the request and starts with the logged-in
     * user as the old owner. A super admin may transfer any chosen resource; other users may
     * transfer only those they own, and the rest are skipped. Unless every resource is refused,
     * the response is sent with isSuccess true, and info stays empty when no transfer succeeded.
     */
    public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String eventType) throws Exception {
        boolean isSuccess = true;

        Long newUserId = Long.valueOf(request.getParameter("NEW_OWNER"));
        Long oldUserId = PersistenceHandler.getUserId(request);

        String oldUserName = PMPUtils.getUserName(oldUserId);
        String newUserName = PMPUtils.getUserName(newUserId);
        String[] resourceID = AuthorizationUtil.getParameterValues(request, "RESOURCEID");

        String loginUser = PasstrixliteUtil.getUserName(request);
        Long loginUserId = PersistenceHandler.getUserId(request);
        String ipAddress = ClientUtil.getRemoteHost(request);

        String oldMail = PersistenceHandler.getEmail(oldUserId);
        String newMail = PersistenceHandler.getEmail(newUserId);
        boolean isSuperAdmin = ResourceUtils.isSuperAdmin(loginUserId);


        Object[] defaultGroupIds = PMPUtils.getAllDefaultGroupIds();

        String[] toAddress = new String[1];
        String url = null;
        int errorCount = 0;
        int successCount = 0;
        // Holds the HTML list of resource names used in both mails; it opens with three line
        // breaks before the first name.
        String resources = "<BR><BR><BR>";
        boolean isTransferAllowed = true;
        boolean isTransferMsg = true;
        String message = "";
        int ownedIds = 0;
        String resourceReason = "";

        String view = viewCtx.getModel().getViewName();
        String info = "";
        String type = AuditConstants.bulkResourceOperationTriggered;
        String reason = I18NUserUtil.getMsg("java.reason.bulk_transfer_ownership");
        // The bulk audit entry is written before any permission check, so it is recorded even when
        // the request is refused below.
        PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.operation.bulk_operation"), "N/A", loginUser, ipAddress, type, reason, null, null, 1);
        // Counts the chosen resources the non-super-admin owns and joins the names of the rest
        // with commas, so "A" and then "B" give "A, B".
        if (!isSuperAdmin) {
            for (int i = 0; i < resourceID.length; i++) {
                String resourceName = PersistenceHandler.getResourceName(new Long(resourceID[i]));
                String resourceOwner = PMPUtils.getResourceOwner(new Long(resourceID[i]), true);
                if (oldUserId.equals(loginUserId) && oldUserId.toString().equals(resourceOwner)) {
                    ownedIds++;
                } else {
                    if (isTransferMsg) {
                        message += resourceName;
                    } else {
                        message += (", " + resourceName);
                    }
                    isTransferMsg = false;
                }

            }
        }
        if (!isSuperAdmin) {
            // With no owned resource in the list, the handler stops here and returns a failure
            // that names every refused resource; nothing is transferred or mailed.
            if (ownedIds == 0) {
                message = I18NUserUtil.getMsg("java.ResourcesTransfer.Owner_alone_can_transfer_these") + message;
                return WebViewAPI.sendResponse(request, response, false, message, null);
            }
        }

        for (int i = 0; i < resourceID.length; i++) {
            String resourceName = PersistenceHandler.getResourceName(new Long(resourceID[i]));
            // Every sixth name starts a new line: for indexes 0 to 7 the list reads "A , B , C , D
            // , E , F<BR>G , H". Names are added before the owner check, so skipped resources are
            // listed too.
            if (i == 0) {
                resources += (resourceName);
            } else if (i % 6 == 0) {
                resources += ("<BR>" + resourceName);
            } else {
                resources += (" , " + resourceName);
            }

            String resourceOwner = PMPUtils.getResourceOwner(new Long(resourceID[i]), true);

            // For a non-super-admin only resources whose owner id equals the login user's id pass;
            // other resources get no audit entry and are not counted as errors.
            if (loginUserId.toString().equals(resourceOwner) || isSuperAdmin == true) {
                // Cleared for each resource so a reason found for an earlier one is not carried
                // into this one's audit text.
                resourceReason = "";
                // The old owner is the resource's owner, also when a super admin transfers another
                // user's resource; the mails below go to the last one read.
                if (resourceOwner != null) {
                    oldUserId = Long.valueOf(resourceOwner);
                    oldUserName = PMPUtils.getUserName(oldUserId);
                    oldMail = PersistenceHandler.getEmail(oldUserId);
                }

                // Check for resources used for settings
                HashMap isResourceUsedForSetting = ResourceUtils.isResourceUsedForSettings(Long.valueOf(resourceID[i]));
                boolean isLandingServerResource = LandingServerUtils.isLandingServerResource(Long.valueOf(resourceID[i]));
                if (isResourceUsedForSetting != null && !isResourceUsedForSetting.isEmpty()) {
                    String msg = (String) isResourceUsedForSetting.get("RESOURCETRANSFERMESSAGE");
                    resourceReason = I18NUtil.getMsg(I18NUtil.defaultResBundle, msg, new String[]{resourceName});
                } else if (isLandingServerResource) {
                    Long landingServerId = LandingServerUtils.getResourceLandingServerId(Long.valueOf(resourceID[i]));
                    String landingServerName = LandingServerUtils.getLandingServerName(landingServerId);
                    resourceReason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.ResourcesTransfer.Resource_Used_By_Landing_Server__0", new String[]{landingServerName});
                }
                // Anything other than "SUCCESS" is treated as a failure text and is written as the
                // detail of the failure audit entry.
                message = PersistenceHandler.changeResourceOwner(new Long(resourceID[i]), oldUserId, newUserId, defaultGroupIds);
                if (message.equals("SUCCESS")) {
                    successCount++;
                    // These follow-up steps run only after a successful owner change, and they act
                    // on the owner read for this resource.
                    AgentUtil.getInstance().updateAgentOwner(oldUserId, newUserId, resourceID[i]);
                    PasswordUtils.removeFavouritePasswordsBelongingToResource(new Long(resourceID[i]), oldUserId);
                    PasswordUtils.removeRecentPasswordsBelongingToResource(new Long(resourceID[i]), oldUserId);
                    String operatedBySA = "";
                    // The super admin suffix is added to both forms of the success audit text
                    // below.
                    if (isSuperAdmin) {//No i18n
                        operatedBySA = I18NUtil.getMsg("java.transferOwnerShip.BysuperAdmin");//I18N_appended_to_different_strings.
                    }
                    if ("".equals(resourceReason)) {
                        PersistenceHandler.resourceAudit(resourceName, null, loginUser, ipAddress, AuditConstants.resourceTransfered, I18NUtil.getMsg("java.ResourcesTransfer.Resource_transfered_to") + " " + newUserName + "." + operatedBySA);
                    } else {//No i18n
                        PersistenceHandler.resourceAudit(resourceName, null, loginUser, ipAddress, AuditConstants.resourceTransfered, I18NUtil.getMsg("java.ResourcesTransfer.Resource_transfered_to") + " " + newUserName + "." + I18NUtil.getMsg("jsp.admin.EventLoggingSettings.Note") + resourceReason + "." + operatedBySA);
                    }
                } else {
                    PersistenceHandler.resourceAudit(resourceName, null, loginUser, ipAddress, AuditConstants.resourceTransferFailed, message);
                    errorCount++;
                }
            }
        }
        // Mails are sent only if at least one transfer succeeded. Each mail starts from a default
        // localized text plus the resource list, and a non-empty stored template replaces both
        // message and subject.
        if (successCount > 0) {
            toAddress[0] = newMail;
            String subject = I18NUserUtil.getMsg("java.MailTemplateConstants.Resource_ownership_in_Password_Manager");
            String mailMessage = I18NUserUtil.getMsg("java.ResourcesTransfer.The_following_resources_ownership_transfered_to_you", PMPUtils.getUserAuditName(newUserId)) + resources;
            // Template 3 is for the new owner; its placeholders are filled with the old owner's
            // name and the resource list.
            Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(new Long(3L));
            if (templateDetails.size() != 0) {
                mailMessage = (String) templateDetails.get("MESSAGE");
                subject = (String) templateDetails.get("SUBJECT");
                MailTemplateDetails mailTempDetails = MailTemplateDetails.ResTransToNewOwnerTemplate(newUserId, oldUserName, resources);
                mailMessage = MailTemplateUtils.replaceTemplateWithData(mailMessage, mailTempDetails, 3L, false); // No I18N
                subject = MailTemplateUtils.replaceTemplateWithData(subject, mailTempDetails, 3L, true); // No I18N                
            }
            ClientUtil.sendMail(toAddress, subject, mailMessage, null, "text/html;charset=UTF-8", false);
            // The old owner's mail reuses the subject already set for the new owner's mail unless
            // template 4 supplies one.
            mailMessage = I18NUserUtil.getMsg("java.ResourcesTransfer.The_following_resources_ownership_has", newUserName) + resources;
            templateDetails = MailTemplateUtils.getTemplateDetails(new Long(4L));
            if (templateDetails.size() != 0) {
                mailMessage = (String) templateDetails.get("MESSAGE");
                subject = (String) templateDetails.get("SUBJECT");
                // Template 4 is for the previous owner and is filled with the new owner's name and
                // the same resource list.
                MailTemplateDetails mailTempDetails = MailTemplateDetails.ResTransToPastOwnerTemplate(oldUserId, newUserName, resources);
                mailMessage = MailTemplateUtils.replaceTemplateWithData(mailMessage, mailTempDetails, 4L, false); // No I18N
                subject = MailTemplateUtils.replaceTemplateWithData(subject, mailTempDetails, 4L, true); // No I18N                
            }
            String[] toAddress1 = new String[1];
            toAddress1[0] = oldMail;
            ClientUtil.sendMail(toAddress1, subject, mailMessage, null, "text/html;charset=UTF-8", false);
            // With no failures the summary only names the new owner; otherwise it also carries the
            // number of failed transfers.
            if (errorCount == 0) {
                info = I18NUserUtil.getMsg("java.ChangeResourceOwner.Ownership_has_been_changed_to", newUserName);
            } else {
                info = I18NUserUtil.getMsg("java.GroupTransfer.Ownership_changed_to__userName", newUserName, errorCount);
            }
        }

        return WebViewAPI.sendResponse(request, response, isSuccess, info, null);

    }
}
