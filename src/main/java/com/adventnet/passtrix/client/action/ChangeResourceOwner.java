/*
 * Transfers ownership of a resource to another user and notifies both the new and the previous
 * owner. processViewEvent refuses the transfer with a failed-ownership audit when the new owner
 * lacks the Resource feature role; otherwise PersistenceHandler.changeResourceOwner performs it
 * and returns "SUCCESS" or an error text. On success it removes the old owner's favourite and
 * recent passwords for the resource and sends one mail to each owner, using mail templates 3 and 4
 * when they have details. It then audits the transfer and updates the agent owner. A resource used
 * by settings or by the landing server gets a note appended to both mails and to the audit.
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
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.LandingServerUtils;
import com.adventnet.passtrix.utils.PasswordUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChangeResourceOwner extends DefaultViewController implements WebConstants {

    private static java.util.logging.Logger log = Logger.getLogger(ChangeResourceOwner.class.getName());

    @Override
    public ActionForward processViewEvent(ViewContext viewctx, HttpServletRequest request, HttpServletResponse response, String actionType) throws Exception { // No I18N
        boolean isSuccess = true;
        // NEW_OWNER and RESOURCEID must be numeric, because a missing or non-numeric value throws
        // NumberFormatException before anything is written.
        Long newUserId= Long.valueOf(request.getParameter("NEW_OWNER")); // No I18N
        String newUserName=PMPUtils.getUserName(newUserId);
        String loginUser=PasstrixliteUtil.getUserName(request);
        String resourceIdStr=request.getParameter("RESOURCEID"); // No I18N
        Long resourceId=new Long(resourceIdStr);
        // The old owner and both mail addresses are read before the transfer, so they describe
        // ownership as it was.
        Long oldUserId=PMPUtils.getResourceOwnerId(resourceId);
        String oldUserName=PMPUtils.getUserName(oldUserId); // No I18N
        String ipAddress= ClientUtil.getRemoteHost(request); // No I18N
        String resourceName = PersistenceHandler.getResourceName(resourceId);
        // The HTML-encoded name goes into the HTML mail bodies, while the plain name is used in
        // notes and audits.
        String mailResourceName = PasstrixliteUtil.encodeHTML(resourceName);
        String oldMail=PersistenceHandler.getEmail(oldUserId);
        String newMail= PersistenceHandler.getEmail(newUserId);
        Object[] defaultGroupIds = PMPUtils.getAllDefaultGroupIds();
        String[] toAddress = new String[1];
        String message = new String();
        // A non-empty map means a setting uses the resource, and its RESOURCETRANSFERMESSAGE entry
        // is a message key that is given the resource name.
        HashMap isResourceUsedForSetting = ResourceUtils.isResourceUsedForSettings(Long.valueOf(resourceId));
        boolean isLandingServerResource = LandingServerUtils.isLandingServerResource(Long.valueOf(resourceId).longValue());
        String  noteMsg = "";
        // The role check runs before changeResourceOwner, so a refused transfer changes nothing.
        if(!PMPUserUtil.isUserWithFeatureRole(newUserId, Roles.FeatureRole.get("Resource").roleName)){
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.ownershipchangeFailed, I18NUtil.getMsg("java.ChangeOwner.Fail.Target_User_No_Role", new String[]{newUserName}));
            log.log(Level.SEVERE, I18NUserUtil.getMsg("java.ChangeOwner.Fail.Target_User_No_Role", newUserName));
            return WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.ChangeOwner.Fail.Target_User_No_Role", newUserName), null);
        }
        message=PersistenceHandler.changeResourceOwner(resourceId, oldUserId,newUserId,defaultGroupIds);    // No I18N
        // The settings note takes precedence over the landing server note, so at most one note is
        // built, and noteMsg stays empty when neither applies.
        if(isResourceUsedForSetting != null && !isResourceUsedForSetting.isEmpty()) {
            noteMsg = I18NUserUtil.getMsg("jsp.admin.EventLoggingSettings.Note") + I18NUserUtil.getMsg((String)isResourceUsedForSetting.get("RESOURCETRANSFERMESSAGE"), resourceName);
        } else if(isLandingServerResource) { // No I18N
            noteMsg = I18NUserUtil.getMsg("jsp.admin.EventLoggingSettings.Note") + I18NUserUtil.getMsg("java.ChangeResourceOwner.Resource__used_by_Landing_Server", resourceName); // No I18N
        }

        String subject= I18NUserUtil.getMsg("java.MailTemplateConstants.Resource_ownership_in_Password_Manager");
        // This default body and the subject above are used for the new owner only when template 3
        // returns no details.
        String mailMessage= I18NUserUtil.getMsg("java.PasswordRotationUtil.Hi_emailUserName", newUserName)+",<br><br>";
        mailMessage=mailMessage+I18NUserUtil.getMsg("java.ChangeResourceOwner.Resource_bresourceNameb_owned_by_oldUser", mailResourceName,oldUserName);
        if(message.equals("SUCCESS")){ //No I18N
            PasswordUtils.removeFavouritePasswordsBelongingToResource(resourceId, oldUserId);
            PasswordUtils.removeRecentPasswordsBelongingToResource(resourceId, oldUserId);
            toAddress[0]=newMail;
            //Mail for New Owner
            Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(new Long(3L));
            // A non-empty template 3 replaces both body and subject, and its placeholders are
            // filled from the new owner id, old owner name and encoded resource name; the last
            // argument is true for the subject.
            if(templateDetails.size()!=0){
                mailMessage = (String) templateDetails.get("MESSAGE");
                subject = (String) templateDetails.get("SUBJECT");
                MailTemplateDetails mailTempDetails = MailTemplateDetails.ResTransToNewOwnerTemplate(newUserId, oldUserName, mailResourceName);
                mailMessage = MailTemplateUtils.replaceTemplateWithData(mailMessage,mailTempDetails,3L,false);
                subject = MailTemplateUtils.replaceTemplateWithData(subject,mailTempDetails,3L,true);
            }
            // The condition matches the one that builds noteMsg, so the note is appended after two
            // line breaks exactly when it is non-empty.
            mailMessage = (isResourceUsedForSetting != null && !isResourceUsedForSetting.isEmpty() || isLandingServerResource)? mailMessage+"<br><br>"+noteMsg : mailMessage;
            ClientUtil.sendMail(toAddress,subject,mailMessage, null, "text/html;charset=UTF-8");
            //Mail for Past Owner
            mailMessage= I18NUserUtil.getMsg("java.PasswordRotationUtil.Hi_emailUserName", oldUserName)+",<br><br>";
            mailMessage=mailMessage+I18NUserUtil.getMsg("java.ChangeResourceOwner.Resource_bresourceNameb_owned_by_you", mailResourceName,newUserName);
            // Without template 4 details, the old owner's mail keeps the subject chosen for the
            // new owner's mail.
            templateDetails = MailTemplateUtils.getTemplateDetails(new Long(4L));
            if(templateDetails.size()!=0){
                mailMessage = (String) templateDetails.get("MESSAGE");
                subject = (String) templateDetails.get("SUBJECT");
                MailTemplateDetails mailTempdetails = MailTemplateDetails.ResTransToPastOwnerTemplate(oldUserId, newUserName, mailResourceName);
                mailMessage = MailTemplateUtils.replaceTemplateWithData(mailMessage,mailTempdetails,4L,false);
                subject = MailTemplateUtils.replaceTemplateWithData(subject,mailTempdetails,4L,true);
            }
            mailMessage = (isResourceUsedForSetting != null && !isResourceUsedForSetting.isEmpty() || isLandingServerResource)? mailMessage+"<br><br>"+noteMsg : mailMessage;
            // The same one-element address array is reused, so the second mail goes only to the
            // old owner.
            toAddress[0]=oldMail;
            ClientUtil.sendMail(toAddress,subject,mailMessage, null, "text/html;charset=UTF-8");
            // The audit names the new owner and ends with noteMsg, which is empty when no note
            // applies.
            PersistenceHandler.resourceAudit(resourceName, null, loginUser, ipAddress, com.adventnet.passtrix.AuditConstants.resourceTransfered ,I18NUtil.getMsg("java.ResourcesTransfer.Resource_transfered_to")+" "+newUserName+". "+ noteMsg);
            if(isSuccess) {
                // The agent owner update runs after both mails and the audit and is given the
                // resource id exactly as submitted.
                AgentUtil.getInstance().updateAgentOwner(oldUserId, newUserId, resourceIdStr);
            }
            return WebViewAPI.sendResponse(request, response,isSuccess , I18NUserUtil.getMsg("java.ChangeResourceOwner.Ownership_has_been_changed_to", newUserName), null);
        }else{
            // On failure no mail is sent, and the response carries the message returned by
            // changeResourceOwner unchanged.
            PersistenceHandler.userAudit(newUserName, loginUser, ipAddress, AuditConstants.ownershipchangeFailed);
            return WebViewAPI.sendResponse(request, response,false , message, null);
        }
    }
}
