/*
 * Saves the branding settings that a submitted form carries. Each uploaded logo image is checked
 * for type and size and written to the images directory, and an audit entry is added for each logo
 * that was saved. The legal banner, policy banner and login page text are then stored, and the
 * default login skin is set if one was chosen. The outcome is returned as a single success flag
 * with a localized message. Any exception rolls that outcome back to a generic failure.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.FormDataSource;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProductUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.internet.MimeMultipart;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is  to change cutomized logo
 *
 */
public class Rebrand extends DefaultViewController implements WebConstants {
	
	private static Logger logger = Logger.getLogger(Rebrand.class.getName());
	
	/**
	 * The response starts as a success. Each rejected or failed upload, and any exception, turns
	 * it into a failure with its own message, and a later accepted upload turns it back into a
	 * success.
	 */
	public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String eventType) throws Exception {
		FileOutputStream fos = null;
		FileInputStream imageFileContent = null;
		String message =I18NUserUtil.getMsg("java.Rebrand.Successfully_updated_the_changes");
	    boolean isSuccess = true;
		
		try{
		String requestContentType = request.getContentType();
		FormDataSource fds = new FormDataSource(request.getInputStream(), requestContentType);
		MimeMultipart mmp = new MimeMultipart(fds);
		
		String filename = "ps_logo";
		String mobileFileName = "app_logo.png";
		String orgId = MSPUtil.getOrgIdFromThreadLocal();
        // In MSP mode the main logo name carries the organisation id, for example ps_logo_12, and
        // otherwise it stays ps_logo. The mobile logo name always carries the id, as in
        // app_logo_12.png.
        if(MSPUtil.isMSPEnabled) {
        	filename = "ps_logo_" + orgId;
        }
        mobileFileName = "app_logo_" + orgId + ".png";
		
        boolean isErrorImg=false;
        String contentType=null;
        String icon=null;
        boolean isPMPLogoUpdated = false;
        boolean isMobileLogoUpdated = false;
        // The uploaded files come from this request attribute, and when it is absent no image is
        // processed at all. Each item is handled on its own, so one rejected file does not stop
        // the others.
        if(request.getAttribute("MULTIPART_FORM_REQUEST") != null) {
            ArrayList<UploadedFileItem> filesList = (ArrayList) request.getAttribute("MULTIPART_FORM_REQUEST");
            for (UploadedFileItem uploadedFileItem : filesList) {
            	File uploadedFile = uploadedFileItem.getUploadedFile();
            	String fieldName = uploadedFileItem.getFieldName();
                imageFileContent = new FileInputStream(uploadedFile);
                contentType=uploadedFileItem.getRequestContentType();
    			isErrorImg = uploadedFileItem.hasErrors();
                // Empty uploads are skipped without changing the message, because available()
                // returns 0 for them.
                if (imageFileContent != null && imageFileContent.available() > 0) {	
                	if(!isErrorImg) {
	                	// The extension is taken from the MIME type: image/png becomes png, and
	                	// image/svg+xml becomes svg+xml and then svg. The replace runs before the
	                	// lowercasing, so it only matches a lowercase image/ prefix.
	                	String format = contentType.replaceAll("image/", "").toLowerCase();
	                	format = format.replaceAll("svg\\+xml", "svg");
	                	// Only PNG, JPEG, GIF, BMP and SVG are accepted, compared without regard
	                	// to case. Any other type marks the request as failed and moves on to the
	                	// next item without writing anything.
	                	if(!"image/png".equalsIgnoreCase(contentType) && !"image/jpeg".equalsIgnoreCase(contentType) && !"image/gif".equalsIgnoreCase(contentType) && !"image/bmp".equalsIgnoreCase(contentType) && !"image/svg+xml".equalsIgnoreCase(contentType) ) { //No I18N
	                		System.out.println("Invalid image file format"); //No I18n
	                		message = I18NUserUtil.getMsg("java.Rebrand.Invalid_logo_FileError_while_saving");
	            			isSuccess = false;
	            			continue;
	                	} 
	                	// The logoimage field gets the computed extension appended, for example
	                	// ps_logo.svg. The mobilelogoimage field is always saved under the .png
	                	// name, whatever its real format. Any other field name keeps the current
	                	// filename.
	                	if(fieldName.equalsIgnoreCase("logoimage")) {
	                		filename = filename.concat(".").concat(format);
	                	} else if (fieldName.equalsIgnoreCase("mobilelogoimage")) {
	                		filename = mobileFileName;
	                	}
	                	int size = imageFileContent.available();
						byte[] fileBytes = new byte[size];
						imageFileContent.read(fileBytes);
	            		// The limit is 50*1024 = 51200 bytes, so a file of exactly 51200 bytes is
	            		// rejected. A file of 51199 bytes is written.
	            		if(fileBytes.length < 50*1024) {
	            			if(fileBytes.length != 0) {
	        					File file = new File(MSPConstants.IMAGES_DIR+ filename);
	        					fos = new FileOutputStream(file);
	        	                fos.write(fileBytes);
	        	                // Only the main logo's name is recorded through MSPUtil, and the
	        	                // mobile logo is found by its fixed name.
	        	                if(fieldName.equalsIgnoreCase("logoimage")) {
	        	                	MSPUtil.setLogoFileName(filename);
	        	                } 
	            			}
	            			// The success message and flag set here overwrite any earlier failure.
	            			// The final result therefore reflects the last file that was
	            			// processed.
	            			message = I18NUserUtil.getMsg("java.Rebrand.Successfully_updated_the_changes");
	            			if(fieldName.equalsIgnoreCase("logoimage")) {
	        	                isPMPLogoUpdated = true;
	        	            }
	            			if(fieldName.equalsIgnoreCase("mobilelogoimage")) {
	        	                isMobileLogoUpdated = true;
	        	            }
	            			isSuccess = true;
	            		} else {
	            			message = I18NUserUtil.getMsg("java.AddType.Image_size_should_not_exceed");
	            			isSuccess = false;
	            		}
                	}else {
                   		 System.out.println("Invalid image file format");//No I18n
            			 message = I18NUserUtil.getMsg("java.Rebrand.Invalid_logo_FileError_while_saving");
            			 isSuccess = false;
                	}
                }
            }
        }
        
        // The audited user, login name and client address are looked up once, and all audit
        // entries below share them.
        Long userId=PersistenceHandler.getUserId(request);
        String user = PMPUtils.getUserAuditName(userId);
        String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
        String loginUser = PasstrixliteUtil.getLoginName();
        
        // An audit entry is written only when that logo's bytes passed all checks and the update
        // flag was set.
        if(isPMPLogoUpdated) {
        	PersistenceHandler.userAudit(user,loginUser, ipAddress, AuditConstants.rebrand,I18NUtil.getMsg("java.PMPUtils.PMP_Logo_Changed"));	
        }
        if(isMobileLogoUpdated) {
        	PersistenceHandler.userAudit(user,loginUser, ipAddress, AuditConstants.rebrand,I18NUtil.getMsg("java.PMPUtils.Mobile_Logo_Changed"));	
        }
        
        String bannerLink = request.getParameter("BANNER_LINK");
        String bannerButton = request.getParameter("BANNER_BUTTON");
        String legalContent = request.getParameter("LEGAL_BANNER");
        ByteArrayInputStream legalContentStream = new ByteArrayInputStream(legalContent.getBytes("UTF-8"));
        
        String policyBannerLink = request.getParameter("POLICY_BANNER_LINK");
        String policyContent = request.getParameter("POLICY_BANNER");
        ByteArrayInputStream policyContentStream = new ByteArrayInputStream(policyContent.getBytes("UTF-8"));
        
        String loginContent = request.getParameter("LOGIN_CONTENT");
        String isLegalBannerChecked = request.getParameter("IS_LEGALBANNER");
        String isPolicyBannerChecked = request.getParameter("IS_POLICYBANNER");
        
        boolean isLegalBannerEnabled = false;
        boolean isPolicyBannerEnabled = false;

        // A checkbox counts as enabled if its parameter is present at all, even with an empty
        // value.
        if(isLegalBannerChecked != null) {
        	isLegalBannerEnabled = true;
        }
        if(isPolicyBannerChecked != null) {
        	isPolicyBannerEnabled = true;
        }
        
        String defaultSkin = request.getParameter("loginColor");
        
        // The stored login page message is used, and when none is stored the product's default
        // content is used instead.
        String loginMessage = PMPUtils.getLoginPageMessage();
        
        if(loginMessage == null){
       	 loginMessage = ProductUtil.getLoginPageContent();
        }
        
        // Only these exact tag strings are removed from the message, along with one specific
        // empty-link sentence. Other markup is left as it is.
        loginMessage = loginMessage.replace("<br>", "");
        loginMessage = loginMessage.replace("<a href=\"\">getting started guide</a>", "");
        loginMessage = loginMessage.replace("<ul>", "");
        loginMessage = loginMessage.replace("</ul>", "");
        loginMessage = loginMessage.replace("<li>", "");
        loginMessage = loginMessage.replace("</li>", "");
        
        // Fall back to the stored login page message when no login content is submitted
        if(loginContent == null) {
        	loginContent = loginMessage;
        }
        ByteArrayInputStream loginContentStream = new ByteArrayInputStream(loginContent.getBytes("UTF-8"));
        if( isLegalBannerEnabled || (loginContentStream != null && loginContentStream.available() >= 0) || (isPolicyBannerEnabled) ){
        	// Banner links, button text, all three content streams and both enabled flags are
        	// saved in one call, followed by a single login-text audit entry.
        	PMPUtils.updateLegalBannerMessage(bannerLink,policyBannerLink,bannerButton,legalContentStream,loginContentStream, policyContentStream, isLegalBannerEnabled, isPolicyBannerEnabled);
        	PersistenceHandler.userAudit(user,loginUser, ipAddress, AuditConstants.rebrand,I18NUtil.getMsg("java.PMPUtils.Login_Text_Changed"));	
        }
        // The default skin is saved only when the loginColor value is neither null nor empty, for
        // the current user and organisation.
        if(defaultSkin != null && !defaultSkin.isEmpty()) {
        	String orgIdStr = MSPUtil.getOrgIdFromThreadLocal();
        	PMPUtils.setDefaultSkin(userId, orgIdStr, defaultSkin);
        }
		}catch(Exception ex) {
			logger.log(Level.SEVERE, "Exception while saving the logo file",ex);
			message = I18NUserUtil.getMsg("java.Rebrand.Invalid_logo_FileError_while_saving");
			isSuccess = false;
		} finally {
	        // Closing in finally releases the streams on both the normal path and the error path.
	        if (imageFileContent != null) {
	            imageFileContent.close();
	        }
	 
	        if (fos != null) {
	            fos.close();
	        }
		}
		return WebViewAPI.sendResponse(request, response, isSuccess, message, null);
	}
}
