/*
 * Moves ownership of every resource owned by one user (OLDUSERID) to another (NEW_OWNER), then
 * moves that user's PKI certificates and keys as well. The target must hold the Resource feature
 * role, or the request is audited as failed and rejected. Resource, certificate and key names are
 * HTML-encoded into comma lists. Those lists fill one notification mail to the new owner and one
 * to the old owner, using mail templates 3 and 4 when they are defined. All follow-up work happens
 * only when PersistenceHandler.changeOwner returns "SUCCESS"; any other return value is sent back
 * as the error.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MailTemplate.utils.MailTemplateDetails;
import com.adventnet.passtrix.MailTemplateUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PasswordUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChangeOwner extends DefaultViewController implements WebConstants
{
    private static Logger log = Logger.getLogger( ChangeOwner.class.getName() );
	/**
	 * Handles the view event by checking the target's role, reading the resource names, then
	 * changing ownership before the certificate and key transfers, mails, audit and reply.
	 */
	public ActionForward processViewEvent(ViewContext viewCtx,HttpServletRequest request,HttpServletResponse response,String eventType)throws Exception
	{
	    boolean isSuccess = true;
		Long newUserId = Long.valueOf( request.getParameter( "NEW_OWNER" ) );
		Long oldUserId = Long.valueOf( request.getParameter("OLDUSERID") );
        String oldUserName = PMPUtils.getUserName(oldUserId);
        String newuserName = PMPUtils.getUserName(newUserId);
        String oldUserAuditName = PMPUtils.getUserAuditName(oldUserId);
        String newuserAuditName = PMPUtils.getUserAuditName(newUserId);
        
		String loginUser = PasstrixliteUtil.getUserName(request);
		String ipAddress = ClientUtil.getRemoteHost( request );
        // The target is checked before anything changes. A failure is audited with a
        // not-applicable target and logged, and the text goes back as a failed response.
        if(!PMPUserUtil.isUserWithFeatureRole(newUserId,Roles.FeatureRole.get("Resource").roleName)){
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),loginUser,ipAddress,AuditConstants.ownershipchangeFailed, I18NUtil.getMsg("java.ChangeOwner.Fail.Target_User_No_Role",new String[]{newuserName}));
            log.log(Level.SEVERE,I18NUserUtil.getMsg("java.ChangeOwner.Fail.Target_User_No_Role",new Object[]{newuserName}));
            return WebViewAPI.sendResponse(request,response,false,I18NUserUtil.getMsg("java.ChangeOwner.Fail.Target_User_No_Role",new Object[]{newuserName}),null);
        }
        // Names are read before changeOwner runs, while they still belong to the old owner, so the
        // mails and the private-connection pass below can list them.
        ArrayList resource = PersistenceHandler.getResourceNames(oldUserId);
        String resources="<br><br>";
        // Each name is HTML-encoded and joined with " , ", with "<BR>" before every sixth entry.
        // For eight names a to h this gives "a , b , c , d , e , f<BR>g , h" after the leading
        // "<br><br>".
        for(int j=0;j<resource.size();j++)
        {
			if(j==0)
				resources=resources+PasstrixliteUtil.encodeHTML(String.valueOf(resource.get(j)));
			else if(j%6==0)
				resources=resources+"<BR>"+PasstrixliteUtil.encodeHTML(String.valueOf(resource.get(j)));
			else
	            resources=resources+" , "+PasstrixliteUtil.encodeHTML(String.valueOf(resource.get(j)));
        }
        
        String oldMail =  PersistenceHandler.getEmail(oldUserId);
        String newMail =  PersistenceHandler.getEmail(newUserId);
        // One-element array that is reused: it holds the new owner's address for the first mail
        // and the old owner's for the second.
        String[] toAddress=new String[1];
        
        String message  = PersistenceHandler.changeOwner(oldUserId,newUserId);
        
        // The PKI transfers use login ids. These default to the user ids themselves and are
        // replaced from the map when it has any entries.
        HashMap<Long,Long> loginIdMap=PMPUserUtil.getLoginIdforUserId(new ArrayList<Long>(Arrays.asList(oldUserId,newUserId)));
        Long oldLoginId = oldUserId;
        Long newLoginId = newUserId;
        if( !loginIdMap.isEmpty() && loginIdMap!= null ){
            oldLoginId=loginIdMap.get(oldUserId);
            newLoginId=loginIdMap.get(newUserId);
        }
        // Certificates and keys move only after a successful resource transfer; otherwise the
        // lists are empty and the transfer helpers are never called.
        HashMap certificateTransferMsg = message.equals("SUCCESS") ? PKIDataIntegrationUtil.transferCertificatesToAnotherUser(oldLoginId,newLoginId) : null;
        ArrayList<String> cert=message.equals("SUCCESS") ? (ArrayList<String>)certificateTransferMsg.get("Certificates") : new ArrayList<String>();
        String certs=" ";
        // Same encoding and six-per-line layout as the resource list, but starting from a single
        // space instead of line breaks.
        for(int j=0;j<cert.size();j++){
            if(j==0)
                certs=certs+PasstrixliteUtil.encodeHTML(cert.get(j));
            else if(j%6==0)
                certs=certs+"<BR>"+PasstrixliteUtil.encodeHTML(cert.get(j));
            else
                certs=certs+" , "+PasstrixliteUtil.encodeHTML(cert.get(j));
        }
        HashMap keysTranferMsg = message.equals("SUCCESS") ? PKIDataIntegrationUtil.transferKeysToAnotherUser(oldLoginId,newLoginId) : null;
        ArrayList<String> key=message.equals("SUCCESS") ? (ArrayList<String>)keysTranferMsg.get("Keys") : new ArrayList<String>();
        String keys=" ";
        for(int j=0;j<key.size();j++){
            if(j==0)
                keys=keys+PasstrixliteUtil.encodeHTML(key.get(j));
            else if(j%6==0)
                keys=keys+"<BR>"+PasstrixliteUtil.encodeHTML(key.get(j));
            else
                keys=keys+" , "+PasstrixliteUtil.encodeHTML(key.get(j));
        }
        String subject   = I18NUserUtil.getMsg("java.MailTemplateConstants.Resource_ownership_in_Password_Manager");
        // Default new-owner mail: the resource list, then key and certificate sections that stay a
        // single space when empty, then the login-to-verify line.
        String mailMessage = I18NUserUtil.getMsg("java.ChangeOwner.The_following_resources_owned_by_otheradmin",new Object[]{newuserAuditName,oldUserName,resources});
        String mailMessageForKey = " ";
        if(key.size()>0)
            mailMessageForKey = I18NUserUtil.getMsg("java.ChangeOwner.The_following_keys_owned_by_otheradmin",new Object[]{oldUserName,keys});
        String mailMessageForCert = " ";
        if(cert.size()>0)
            mailMessageForCert = I18NUserUtil.getMsg("java.ChangeOwner.The_following_certificates_owned_by_otheradmin",new Object[]{oldUserName,certs});
        String verifyMessage = I18NUserUtil.getMsg("java.ChangeOwner.Login_to_verify");
        mailMessage = mailMessage+mailMessageForKey+mailMessageForCert+verifyMessage;
		if(message.equals("SUCCESS"))
		{
            // In the RAM-only edition, each transferred resource is looked up again by name. If it
            // has a private connection, that connection is reassigned to the new owner.
            if(FeatureEditionMapper.isRAMOnly()){
                for(int j=0;j<resource.size();j++){
                    Long resId = PersistenceHandler.getResourceId(String.valueOf(resource.get(j)), null);
                    if(AMPPMPIntegUtil.isPrivateConnection(resId)) {
                        AMPConnector.ampAccess.updatePrivateConnectionDetails(resId, newUserId);
                    }
                }
            }
			// The old owner's favourite and recent password entries are cleared after the
			// transfer.
			PasswordUtils.removeAllFavouritePasswords(oldUserId);
			PasswordUtils.removeAllRecentPasswords(oldUserId);
			toAddress[0]=newMail;
     
			Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(new Long(3));
            // An empty template lookup keeps the default text. A defined template 3 replaces both
            // message and subject, filled with the new owner, old owner name and resource list.
            if(templateDetails.size()!=0) {
                mailMessage = (String)templateDetails.get("MESSAGE");
                subject  = (String)templateDetails.get("SUBJECT");
                MailTemplateDetails mailTempDetails =  MailTemplateDetails.ResTransToNewOwnerTemplate(newUserId,oldUserName,resources);
                mailMessage = MailTemplateUtils.replaceTemplateWithData(mailMessage,mailTempDetails,new Long(3),false);
                subject = MailTemplateUtils.replaceTemplateWithData(subject,mailTempDetails,new Long(3),true);       
            }
            ClientUtil.sendMail(toAddress,subject,mailMessage,null,"text/html;charset=UTF-8");
			
            // The old owner's mail is built again with different message keys. Here an empty key
            // or certificate section becomes an empty string rather than a single space.
            mailMessage = I18NUserUtil.getMsg("java.ChangeOwner.The_following_resources_owned_by",oldUserAuditName,newuserName,resources);
           
            if(key.size()>0)
            	mailMessageForKey = I18NUserUtil.getMsg("java.ChangeOwner.The_following_keys_owned_by",newuserName,keys);
            else
            	mailMessageForKey = "";

            if(cert.size()>0)
                mailMessageForCert = I18NUserUtil.getMsg("java.ChangeOwner.The_following_certificates_owned_by",newuserName,certs);
            else
            	mailMessageForCert = "";
            
            mailMessage = mailMessage+mailMessageForKey+mailMessageForCert+verifyMessage;
            // Template 4 works the same way for the old owner and is filled with the new owner's
            // name.
            templateDetails = MailTemplateUtils.getTemplateDetails(new Long(4));
            if(templateDetails.size()!=0) {                
                mailMessage = (String)templateDetails.get("MESSAGE");
                subject  = (String)templateDetails.get("SUBJECT");
                MailTemplateDetails mailTempDetails =  MailTemplateDetails.ResTransToPastOwnerTemplate(oldUserId,newuserName,resources);
                mailMessage = MailTemplateUtils.replaceTemplateWithData(mailMessage,mailTempDetails,new Long(4),false);
                subject = MailTemplateUtils.replaceTemplateWithData(subject,mailTempDetails,new Long(4),true);
            }
            toAddress[0]=oldMail;
            ClientUtil.sendMail(toAddress,subject,mailMessage,null,"text/html;charset=UTF-8");
            
            // The success audit names the new owner as the target and records the old owner's name
            // in the reason text.
            PersistenceHandler.userAudit(newuserName,loginUser,ipAddress,AuditConstants.ownershipchanged, I18NUtil.getMsg("java.ChangeOwner.Resources_transfered_from_oldUser_0")+" "+oldUserName);
            return WebViewAPI.sendResponse(request,response,isSuccess,I18NUserUtil.getMsg("java.ChangeResourceOwner.Ownership_has_been_changed_to",new Object[]{newuserName}),null);
    	}
		else
		{
			PersistenceHandler.userAudit(newuserName,loginUser,ipAddress,AuditConstants.ownershipchangeFailed);
			// On failure the text returned by changeOwner is sent to the client as the error
			// message.
			return WebViewAPI.sendResponse(request,response,false,message,null);
		}			
	}
}
