/*
 * Handles a user's request to change their login password and, optionally, to upload a replacement
 * user certificate. Every uploaded file is first checked as an X.509 certificate, so a bad file
 * stops the request before the password changes. After that the password is changed and audited,
 * and each uploaded file is encrypted into the user's existing Ptrx_UserCert row. For users 1 and
 * 2 on a compulsory change, the language and email are also updated. The outcome flags then pick
 * the reply text, the HTTP status and an optional redirect.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.CDNServerUtil;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.security.cert.X509Certificate;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChangeLoginPassword extends Action{
    private static Logger log = Logger.getLogger(ChangeLoginPassword.class.getName());
    
	/**
	 * New-password policy checks run before any upload or persistence work, so a rejected password
	 * leaves nothing changed. Any exception inside the main try is caught and its message becomes
	 * the reply, and the two outcome flags decide success.
	 */
	public void execute(ActionContext context,HttpServletRequest request,HttpServletResponse response) throws Exception{
		String oldPassword = request.getParameter("oldPassword");
		String newPassword = request.getParameter("newPassword");
		Long userId = PersistenceHandler.getUserId(request);
        final String defaultRule = PersistenceHandler.getUserPolicy(userId);
        String loginName = PasstrixliteUtil.getUserName(request);
		Boolean isCompulsoryPassChange = ResourceUtils.isCompulsoryPassChange(userId);
        String passwordValidationStatus = ClientUtil.validatePassword(newPassword, defaultRule, loginName);
        // Any status other than the literal "SUCCESS" is itself the error text sent back to the
        // client.
        if(!"SUCCESS".equals(passwordValidationStatus)) {
           WebViewAPI.sendResponse(request,response,false,passwordValidationStatus,null);
           return;
        }
		String serviceName = "System";
		// Generic error text that is only replaced by the outcome messages below or by a caught
		// exception's message.
		String message = I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.Error_Please_check_your_Inputs");
		String ipAddress = ClientUtil.getRemoteHost(request);
        boolean isPasswordChanged = false;
        boolean isUserCertUpdated = false;
        // Stays null unless the password branch runs, so the finally block can restore the
        // organization filter flag to whatever it was before.
        String oldSkipFlagValue = null;
        String referer = request.getHeader("Referer");
        InputStream fileContents = null;
		try
		{
            // First pass over the uploads validates only. Every file must be non-empty and parse
            // as an X.509 certificate, or the request ends with status 500 before the password is
            // touched.
            if ( (request.getAttribute("MULTIPART_FORM_REQUEST") != null)) { //$NON-NLS-1$
                ArrayList<UploadedFileItem> filesList = (ArrayList)request.getAttribute("MULTIPART_FORM_REQUEST");
                for(UploadedFileItem uploadedFileItem : filesList){
                    File uploadedFile = uploadedFileItem.getUploadedFile();
                    fileContents = new FileInputStream(uploadedFile);
                    if(fileContents!=null){
                        // The buffer is sized from available() only to compare against
                        // 16*1024*1024 bytes; its contents are never read.
                        byte []userCertContent = new byte[fileContents.available()];
                        if(userCertContent.length > 16*1024*1024){
                            fileContents.close();
                            response.setStatus(500);
                            WebViewAPI.sendResponse(request,response,false,I18NUserUtil.getMsg("java.AddResourceAction.Resource_addition_failed_16mb"),null);
                            return;
                        }
                    }
                    // A zero-length upload is rejected with the same invalid-certificate reply as
                    // an unparseable one.
                    if(uploadedFileItem.getFileSize() != 0l){
                        try{
                            // Validates that the upload parses as an X.509 certificate
                            X509Certificate.getInstance(fileContents);
                        }
                        catch(Exception ex){
                            response.setStatus(500);
                            WebViewAPI.sendResponse(request,response,false,I18NUserUtil.getMsg("java.ChangeLoginPassword.Invalid_user_certificate"),null);
                            return;
                        }
                        finally{
                            if(fileContents!=null)
                            {
                                fileContents.close();
                            }
                        }
                    }
                    else{
                        response.setStatus(500);
                        WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.ChangeLoginPassword.Invalid_user_certificate"), null);
                        return;
                    }
                }
            }
            String domainName = null;
            if (userId != null) {
                domainName = ResourceUtils.getUserDomainName(userId);
            }
            // The password changes only when both old and new values are non-blank. A
            // certificate-only upload therefore skips this block and can still succeed through
            // isUserCertUpdated.
            if(oldPassword!=null && !oldPassword.trim().equals("") && newPassword!=null && !newPassword.trim().equals("")){
                oldSkipFlagValue = PMPThreadLocal.getSkipOrganizationFilter();
                // The organization filter is bypassed just for the change and the compulsory-flag
                // removal, then set to "false". The finally block puts back the saved value.
                PMPThreadLocal.setSkipOrganizationFilter("true");
                AuthUtil.changePassword(loginName,serviceName,oldPassword,newPassword,domainName);
                ResourceUtils.removeCompulsoryPassChange(userId);
                PMPThreadLocal.setSkipOrganizationFilter("false");
                String auditTableName = MSPUtil.getAuditTableName();
                // When MSP is enabled and the admin is acting in another organization, the audit
                // entry goes to that organization's audit table instead.
                if (MSPUtil.isMSPEnabled && MSPUtil.isMSPAdminOnOtherOrg()) {
                    auditTableName = MSPUtil.getMSPOrgAuditTableName();
                }
                PersistenceHandler.userAudit(loginName,loginName,ipAddress,AuditConstants.passwordChanged, "REASON_TBC",null,auditTableName,1);
                isPasswordChanged = true;
            }
            if ( (request.getAttribute("MULTIPART_FORM_REQUEST") != null)) { //$NON-NLS-1$
                ArrayList<UploadedFileItem> filesList = (ArrayList)request.getAttribute("MULTIPART_FORM_REQUEST");
                // Second pass stores each file: its stream is encrypted into the USERCERT column
                // of the user's existing Ptrx_UserCert row. If no row exists, nothing is inserted
                // and isUserCertUpdated stays false.
                for(UploadedFileItem uploadedFileItem : filesList){
                    File uploadedFile = uploadedFileItem.getUploadedFile();
                    fileContents = new FileInputStream(uploadedFile);
                    Column col = new Column("Ptrx_UserCert","USERID");
                    Criteria criteria = new Criteria(col,new Long(userId),0);
                    DataObject dObj = PersistenceHandler.getObjects("Ptrx_UserCert",criteria);
                    if(dObj.containsTable("Ptrx_UserCert")){
                        Row userCertRow = dObj.getFirstRow("Ptrx_UserCert");
                        userCertRow.set("USERCERT",PasstrixCryptoUtil.encrypt(fileContents));
                        dObj.updateRow(userCertRow);
                        PersistenceHandler.persistence.update(dObj);
                        isUserCertUpdated = true;
                    }
                }
            }
            // The last clause is true whenever isPasswordChanged is, so a compulsory change by
            // user 1 or 2 that changed the password also applies the submitted language and email.
            if(isCompulsoryPassChange && (userId == 1 || userId == 2) && (isPasswordChanged || (isPasswordChanged && isUserCertUpdated))){
                    String oldLangCode = request.getParameter("old_langcode");
                    String langCode = request.getParameter("lang_code");
                    // The language is updated only when the submitted lang_code differs from
                    // old_langcode.
                    if(!oldLangCode.equals(langCode)){
                        I18NUtil.updateLanguageCode(userId,langCode,true);
                    }
                    if( request.getParameter("Email")!=null){
                        String email= request.getParameter("Email");
                        Criteria criteria = new Criteria(new Column("AaaContactInfo","CONTACTINFO_ID"),userId,0);
                        DataObject dataObject=PersistenceHandler.getObjects("AaaContactInfo",criteria);
                        Row row=dataObject.getFirstRow("AaaContactInfo");
                        String dbEmail=row.getString("EMAILID");
                        // The email is saved and a user-modified audit entry is written only when
                        // the submitted address differs from the stored EMAILID.
                        if(!email.equals(dbEmail))
                        {
                            row.set("EMAILID",email);
                            dataObject.updateRow(row);
                            PersistenceHandler.update(dataObject);
                            PersistenceHandler.userAudit(loginName,loginName,ipAddress,AuditConstants.userModified);
                        }
                    }
            }
		}
		catch (Exception ex)
		{
			// The exception text replaces the generic message. Steps already finished before the
			// failure still count through their flags.
			message = ex.getMessage();
		}finally{
            if(fileContents!=null)
            {
                fileContents.close();
            }
            // Runs on every path after the try, including after the early returns inside it.
            PMPThreadLocal.setSkipOrganizationFilter(oldSkipFlagValue);
            // For users 1 and 2 this notification call runs whatever the outcome, including a
            // failed change.
            if(userId == 1l || userId ==2l)
                PushNotificationUtil.defaultUserPasswordNotChanged();
		}
        boolean isFailed = false;
        // The reply text follows the outcome: both changed, password only, certificate only, or
        // neither. With neither, the error message already set is kept and the request is marked
        // failed.
        if(isPasswordChanged && isUserCertUpdated){
            message = I18NUserUtil.getMsg("jsp.LoginSuccess.Your_password_and_user_certificate_has_been");
        }
        else if(isPasswordChanged){
            message = I18NUserUtil.getMsg("jsp.LoginSuccess.Your_password_has_been_changed");
        }
        else if(isUserCertUpdated){
            message = I18NUserUtil.getMsg("jsp.LoginSuccess.Your_user_certificate_used_for_smart_card");
        }
        else{
            isFailed = true;
        }
        response.getWriter().println(message);
		if(isFailed){
            // Status 500 tells the caller that neither the password nor the certificate was
            // changed.
            response.setStatus(500);
        }
		// Only a successful request that came from the ChangeLoginPassword.cc page clears the
		// session's compulsory-change flag and is redirected. The RAM-only edition goes to the
		// CDN-served AMPHome.html, all others to /PassTrixMain.cc.
		if(!isFailed && referer != null && referer.contains("/ChangeLoginPassword.cc")){
			PasstrixliteUtil.setSessionDataTypeAttribute(request, "ISCOMPULSORYPASSCHANGENEEDFORUSER", "false");
            if (FeatureEditionMapper.isRAMOnly()) {
                response.sendRedirect(CDNServerUtil.getFilePath("/AMPHome.html"));
            }
			else response.sendRedirect("/PassTrixMain.cc");
		}
	}

}
