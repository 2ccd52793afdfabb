package com.adventnet.passtrix;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.remote.EphemeralUtils;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

/**
 * Builds the HTML for the access-control column of a password row. The markup depends on whether a
 * request workflow applies, the request state, certificate vs password accounts, secondary-server
 * restrictions and retrieval rules.
 */
public class AccessControlUtils
{
    /**
     * Returns the cell markup for one account row and user. rowIdx and viewName keep element ids
     * unique on the page. isResourceDetails selects the resource-details client functions and adds
     * the dialog param. Lookup failures propagate as exceptions.
     */
    public static String getAccessControlStatus(String viewName, long userId, long accountId, long rowIdx, boolean isResourceDetails, HttpServletRequest request, boolean isHelpDeskApproved) throws Exception
    {
        Long resourceId = PMPNotificationUtils.getResourceId(new Long(accountId));
        String sysName=PersistenceHandler.getResourceName(resourceId);
        String accountName=PMPUtils.getAccountName(accountId);
        String osType = PersistenceHandler.getOSType(resourceId);
        String colValue = "";
        String param="";
        // A non-null ephemeral state marks the account as ephemeral, and ephemeral accounts never
        // get the copy or show controls.
        boolean isEphemeral = EphemeralUtils.getEphemeralAccountState(0L, accountId) != null;
        
        Long passwdId = PersistenceHandler.getPasswordId(accountId);
        
        // Used only when no request workflow is required, to detect that the password is in use by
        // another user.
        int passwordStatus = isChangePasswordAllowed(passwdId, userId);
        // Decides both whether a request is required and whether the control is help desk SDP.
        long accessControlId = getAccessControlId(accountId);
        
        // Only takes effect on a secondary server, that is when isSlave or isMSSQLSlave is true.
        boolean restrictPwdAcsSecSrvrAcsCtrl = isAccessControlRestrictedSecondaryServer();
        String browserType = PMPUtils.getBrowserType(request);
        boolean isSlave = ClientUtil.isSlave();
        boolean isMSSQLSlave = ClientUtil.isMSSQLSlave();
        // Row- and view-scoped element ids for the visible masked span (spl3) and the hidden span
        // (sp). Example: viewName "Grid", resourceId 5, rowIdx 2 gives "Grid_5spl32" and
        // "Grid_5sp2". A null viewName gives "5spl32" and "5sp2". A null resourceId is
        // concatenated as the text "null".
        String showPasswordId = viewName != null ? viewName + "_" + resourceId + "spl3" + rowIdx : resourceId + "spl3" + rowIdx;
        String showDummyPasswordId = viewName != null ? viewName + "_" + resourceId + "sp" + rowIdx : resourceId + "sp" + rowIdx;
        HelpDeskUtil.isHelpDeskRetrieve(userId);
        
        // True when help desk retrieval is on for the user and NORETRIEVALHELPDESK is off, or when
        // the user option and the global setting RETRIEVALREASON are both on. It is passed as the
        // last argument to every client copy, show and certificate action below.
        boolean retrievalReason = (HelpDeskUtil.isRetrievalHelpDeskEnabled(userId) && !PMPUtils.isSettingEnabled("NORETRIEVALHELPDESK")) || (PMPUtils.isUserOptionEnabled(new Long(userId), "RETRIEVALREASON") && PMPUtils.isSettingEnabled("RETRIEVALREASON"));
        boolean isRemoteAppOnlyShare = FeatureEditionMapper.isPAM() && AMPPMPIntegUtil.isRemoteAppOnlyShare(new Long(accountId), new Long(userId));
        ArrayList autoLogon = PMPUtils.getAutoLogonHelper(osType, request);
        String resourceURL = PMPUtils.getresourceURL(resourceId);
        boolean isUserCheck = (!PMPUserUtil.isUserWithAdminTypeRole(userId) && ((autoLogon != null && autoLogon.size() > 0) || ClientUtil.validateInput("(?i)(http://|https://|ftp://|www\\.).*", resourceURL)));
        // Unlike isUserCheck, this ignores the user's role. When it is true and the password is
        // masked for this user and resource, the controls are replaced by the #### placeholder.
        boolean isAutoLogon = ((autoLogon != null && autoLogon.size() > 0) || (resourceURL != null && ClientUtil.validateInput("(?i)(http://|https://|ftp://|www\\.).*", resourceURL)));
        // When a request is required, the cell reflects the user's request state for this
        // password. Otherwise it reflects only whether the password is currently in use.
        if(isRequestRequired(accessControlId, resourceId, userId))
        {
            // getRequestStatus returns one of four states, so exactly one branch below assigns
            // colValue.
            int status = getRequestStatus(passwdId, userId);
            boolean isHelpDeskSDP = isHelpdeskSDP(accessControlId);
            if(isResourceDetails)
            {
                // Appended inside the dialog title argument, so every dialog opened from resource
                // details carries closePrevious=false. In other views param stays empty.
                param = ",closePrevious=false";
            }
            if(status == AccessControlState.RAISE_REQUEST.stateIndentificationNumber)
            {
                String title = I18NUserUtil.getMsg("java.AccessControlUtils.Password_Request");
                String height = "585";
        		// RAM-only editions use the request-details title instead of the password-request
        		// title.
        		if(FeatureEditionMapper.isRAMOnly()){
        			title=I18NUserUtil.getMsg("java.amp.password_request.request_details");
        			height="360";
        	        }
                // passwdId, rowIdx and isResourceDetails are numbers or booleans and are inserted
                // into the dialog URL as is.
                colValue = "<span src=\"icon-copy iconlf copy_text_to_clipboard disable\"></span><span class=\"prlabel request\"" +
					"pam-data-action=\" centreDialog('/PasswordRequest.cc?PASSWDID="+passwdId+"&ROWID="+rowIdx+"&ISRESOURCEDETAILS="+isResourceDetails+"','title="+title+param+"',1000);\"\">"+I18NUserUtil.getMsg("java.AccessControlUtils.Request_Text")+"</span>";
                // On a secondary server (isSlave or isMSSQLSlave) with the restriction on, or when
                // the access control is help desk SDP, the actionable markup built above is
                // replaced by tooltip-only markup with no pam-data-action. When both apply, the
                // SDP message wins.
                if (((isSlave || isMSSQLSlave) && restrictPwdAcsSecSrvrAcsCtrl)||(isHelpDeskSDP))
                {
                    if(isHelpDeskSDP){
                        colValue = "<span src=\"icon-copy iconlf copy_text_to_clipboard disable\"></span><span class=\"prlabel request\"" +
                        		            "  pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in_SDP")+"',this)\" pam-data-mouseout=\"customUnTip(this)\">"+I18NUserUtil.getMsg("java.AccessControlUtils.Request_Text")+"</span>";
                            
                    }
                    else {
                    colValue = "<span src=\"icon-copy iconlf copy_text_to_clipboard disable\"></span><span class=\"prlabel request\"" +
                   		           "  pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in")+"',this)\" pam-data-mouseout=\"customUnTip(this)\">"+I18NUserUtil.getMsg("java.AccessControlUtils.Request_Text")+"</span>";
                    }
                }
            }
            else if(status == AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber)
            {
                // Waiting for approval shows the pending request details as a tooltip plus a
                // cancel control that opens the cancel dialog.
                colValue = "<span src=\"icon-copy iconlf copy_text_to_clipboard disable\"></span><span pam-data-mouseover = \"Tip('" + getRequestDetailsForToolTip(passwdId,userId) + "', this, 'top')\" pam-data-mouseout = \"UnTip(this)\" style=\"color:#FF0000;\" >"+I18NUserUtil.getMsg("java.AccessControlUtils.Waiting_for_approval_Text")+"</span><span id=\"PasswordRequestCancelBtn\" pam-data-mouseover = \"Tip('"+I18NUserUtil.getMsg("Cancel")+"', this, 'top')\" pam-data-mouseout = \"UnTip(this)\" class=\"prlabel checkout icon-close\"" +
                        "pam-data-action=\"centreDialog('/PasswordRequestCancel.cc?PASSWDID="+passwdId+"&ROWID="+rowIdx+"&ISRESOURCEDETAILS="+isResourceDetails+"','title="+I18NUserUtil.getMsg("java.AccessControlUtils.Password_Cancel") + param + "', 400);\"\"> </span>";
                if ((isSlave || isMSSQLSlave) && restrictPwdAcsSecSrvrAcsCtrl || isHelpDeskSDP)
                {
                    if(isHelpDeskSDP){
                        colValue = "<span src=\"icon-copy iconlf copy_text_to_clipboard disable\"></span><span class=\"hand\" style=\"color:#6C6C71;\" "+
                        		 "pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in_SDP")+"',this)\" pam-data-mouseout=\"customUnTip(this)\">"+I18NUserUtil.getMsg("java.AccessControlUtils.Waiting_for_approval_Text")+"</span>";    
                    } 
                    else{
                        colValue = "<span src=\"icon-copy iconlf copy_text_to_clipboard disable\"></span><span class=\"hand\" style=\"color:#6C6C71;\" "+
                                "pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in")+"',this)\" pam-data-mouseout=\"customUnTip(this)\">"+I18NUserUtil.getMsg("java.AccessControlUtils.Waiting_for_approval_Text")+"</span>";    
                    }
                }
            }
            else if(status == AccessControlState.CHECKOUT_PASSWORD.stateIndentificationNumber)
            {
                PMPUtils.isSettingEnabled("AccessControl");
                // An approved request shows both Check Out and cancel, each opening its own
                // dialog.
                colValue = "<span src=\"icon-copy iconlf copy_text_to_clipboard disable\"></span><span pam-data-mouseover = \"Tip('" + getRequestDetailsForToolTip(passwdId, userId) + "', this, 'top')\" pam-data-mouseout = \"UnTip(this)\"  id=\"PasswordCheckoutBtn\" class=\"prlabel checkout\"" +
                           "pam-data-action=\"centreDialog('/PasswordCheckout.cc?PASSWDID="+passwdId+"&ROWID="+rowIdx+"&ISRESOURCEDETAILS="+isResourceDetails+"','title="+I18NUserUtil.getMsg("java.AccessControlUtils.Password_Checkout") + param + "', 400);\"\">"+I18NUserUtil.getMsg("jsp.PasswordCheckout.Check_Out")+"</span><span id=\"PasswordRequestCancelBtn\" pam-data-mouseover = \"Tip('"+I18NUserUtil.getMsg("Cancel")+"', this, 'top')\" pam-data-mouseout = \"UnTip(this)\" class=\"prlabel checkout icon-close\"" +
                   		"pam-data-action=\"centreDialog('/PasswordRequestCancel.cc?PASSWDID="+passwdId+"&ROWID="+rowIdx+"&ISRESOURCEDETAILS="+isResourceDetails+"','title="+I18NUserUtil.getMsg("java.AccessControlUtils.Password_Cancel") + param + "', 400);\"\"> </span>";
                if ((isSlave || isMSSQLSlave) && restrictPwdAcsSecSrvrAcsCtrl || isHelpDeskSDP)
                {
                    if(isHelpDeskSDP){
                        colValue = "<span src=\"icon-copy iconlf copy_text_to_clipboard disable\"></span><span id=\"PasswordCheckoutBtn\" class=\"prlabel checkout\""+
                        		"pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in_SDP")+"',this)\" pam-data-mouseout=\"customUnTip(this)\">"+I18NUserUtil.getMsg("jsp.PasswordCheckout.Check_Out")+"</span>"; 
                    }
                    else{
                        colValue = "<span src=\"icon-copy iconlf copy_text_to_clipboard disable\"></span><span id=\"PasswordCheckoutBtn\" class=\"prlabel checkout\""+
                                "pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in")+"',this)\" pam-data-mouseout=\"customUnTip(this)\">"+I18NUserUtil.getMsg("jsp.PasswordCheckout.Check_Out")+"</span>"; 
                    }
                }
            }
            else if(status == AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber)
            {
                // Certificate-type OS types show a download link named after the stored
                // certificate file instead of password controls.
                boolean isCertificateEnabled = ResourceUtils.isCertificateType(osType);
                String fileName = "certificate";
                if(isCertificateEnabled)
                {
                    fileName = ResourceUtils.getCertificateFileName(passwdId);
                    // A null certificate file name shows the NA label, since there is nothing to
                    // download.
                    if(fileName != null)
                    {
                        if(isResourceDetails)
                        {
                            // The file name is HTML-encoded as link text. The id is
                            // attribute-encoded and repeated JavaScript-escaped as the first
                            // action argument, so the client locates the element by the same id.
                            colValue = "<span class=\"blueLinks\" id="+PasstrixliteUtil.encodeHTMLAttribute(showPasswordId)+" pam-data-action=\"ShowCertificate_details('"+PasstrixliteUtil.encodeJavaScript(showPasswordId)+"','jsp/xmlhttp/DownloadCertificate.jsp?PASSWDID=" + passwdId + "&RequestType=downloadCertificate'," + retrievalReason + ")\">" + PasstrixliteUtil.encodeHTML(fileName) + "</span>";
                        }
                        else
                        {
                            colValue = "<span class=\"blueLinks\" id="+PasstrixliteUtil.encodeHTMLAttribute(showPasswordId)+" pam-data-action=\"ShowCertificate('"+PasstrixliteUtil.encodeJavaScript(showPasswordId)+"','jsp/xmlhttp/DownloadCertificate.jsp?PASSWDID=" + passwdId + "&RequestType=downloadCertificate'," + retrievalReason + ")\">" + PasstrixliteUtil.encodeHTML(fileName) + "</span>";
                        }   
                    }
                    else
                    {
                        colValue = "<span title=\""+I18NUserUtil.getMsg("java.ReportUtil.Not_Available")+"\">"+I18NUserUtil.getMsg("java.AddAccountAction.NA")+"</span>";
                    }
                }
                else{
                    String tmpPass = "****";
                    String tmpPass1 = "<img src=\"/themes/passtrix/images/copy_password_disable.gif\"><span class=\"hand\" pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.AccessControlUtils.RetrievalReasonToolTip")+"',this)\" pam-data-mouseout=\"customUnTip(this)\">####</span>";
                    // The password controls are shown only for non-ephemeral accounts the user may retrieve
                    if (!isEphemeral && (!isUserCheck || PMPUtils.isUserOptionEnabled(new Long(userId), "PASSRETRIVEDFORAUTOLOGON")) && (!isAutoLogon || !PMPUtils.isPasswordMasked(userId, resourceId)))
                    {
                    // A checked user on a remote-app-only share (PAM edition only) gets a disabled
                    // #### with the remote-app tooltip, even though the retrieval condition above
                    // passed.
                    if(isUserCheck && isRemoteAppOnlyShare){
                        String tmpRemoteAppPass = "<img src=\"/themes/passtrix/images/copy_password_disable.gif\"><span class=\"hand\" pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.AccessControlUtils.RemoteAppRetrievalReasonToolTip")+"',this)\" pam-data-mouseout=\"customUnTip(this)\">####</span>";
                        colValue = tmpRemoteAppPass ;
                    }else{
                        boolean retrievalHelpDesk = HelpDeskUtil.isRetrievalHelpDeskEnabled(userId);
	                    if(isResourceDetails)
	                    {
	                        
	                         // IE gets the copy control as a div with the icon-copy class. Other
	                         // browsers in this request branch get a copy_password.gif img.
	                         if(browserType != null && "IE".equals(browserType))
	                            {
	                                // In resource details, show and hide call ShowPass_details
	                                // with the row index and names that are URL-encoded first and
	                                // then JavaScript-escaped. JavaScript escaping must be the
	                                // outer layer because the value sits inside a quoted JS string
	                                // in an attribute. Other views call ShowPass_UserAccount with
	                                // both element ids and only JavaScript-escaped names.
	                                colValue = "<span > <div class=\"hand icon-copy iconlf\" id=\"retrievepass" + rowIdx + "\" pam-data-action=\"CopyPassword_details('retrievepass" + rowIdx + "','" + PasstrixliteUtil.encodeJavaScript(sysName) +"','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ")\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_password_to_clipboard") +"',this,'bottom');\" pam-data-mouseout=\"customUnTip(this)\" " + "></div><span pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("java.AccessControlUtils.Hide_Password") +"',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hide pam-data-action=\"ShowPass_details(" + rowIdx + ",'" + PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(sysName)) + "','" + PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(accountName)) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\"" + PasstrixliteUtil.encodeHTMLAttribute(showDummyPasswordId) + "\"></span><span pam-data-mouseover=\"Tip('" +I18NUserUtil.getMsg("java.AccessControlUtils.Show_Password")+ "',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hand pam-data-action=\"ShowPass_details(" + rowIdx + ",'" + PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(sysName)) + "','" + PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(accountName)) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\"" + PasstrixliteUtil.encodeHTMLAttribute(showPasswordId) + "\">" + PasstrixliteUtil.encodeHTML(tmpPass) + " </span><img src=\"themes/passtrix/images/show.gif\" id=\"" + rowIdx + "\" class=\"hide\" pam-data-action=\"ShowPass_UserAccount(" + rowIdx + ");\"></span>";
	                         }
	                        else{
	                         colValue = "<span > <img src=\"themes/passtrix/images/copy_password.gif\" id=\"retrievepass"+rowIdx+"\" pam-data-action=\"CopyPassword_details('retrievepass"+rowIdx+"','"+PasstrixliteUtil.encodeJavaScript(sysName)+"','"+PasstrixliteUtil.encodeJavaScript(accountName)+"',"+resourceId+","+accountId+"," + retrievalReason + ")\"  class=\"hand\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_password_to_clipboard") +"',this,'bottom');\" pam-data-mouseout=\"customUnTip(this)\"  " + "><span pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("java.AccessControlUtils.Hide_Password") +"',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hide pam-data-action=\"ShowPass_details("+rowIdx+",'"+PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(sysName))+"','"+PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(accountName))+"',"+resourceId+","+accountId+"," + retrievalReason + ");\" id=\""+PasstrixliteUtil.encodeHTMLAttribute(showDummyPasswordId)+"\"></span><span pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.AccessControlUtils.Show_Password")+"',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hand pam-data-action=\"ShowPass_details("+rowIdx+",'"+PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(sysName))+"','"+PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(accountName))+"',"+resourceId+","+accountId+"," + retrievalReason + ");\" id=\""+PasstrixliteUtil.encodeHTMLAttribute(showPasswordId)+"\">"+PasstrixliteUtil.encodeHTML(tmpPass)+" </span><img src=\"themes/passtrix/images/show.gif\" id=\""+rowIdx+"\" class=\"hide\" pam-data-action=\"ShowPass_UserAccount("+rowIdx+");\"></span>";
	                        }	
	                    }
	                    else if(browserType != null && "IE".equals(browserType))
	                    {
	                        colValue = "<span > <div class=\"hand icon-copy iconlf\" id=\"retrievepass" + rowIdx + "\" pam-data-action=\"CopyPassword('retrievepass" + rowIdx + "','" + PasstrixliteUtil.encodeJavaScript(sysName) +"','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ")\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_password_to_clipboard") +"',this,'bottom');\" pam-data-mouseout=\"customUnTip(this)\" " + " ></div><span pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("java.AccessControlUtils.Hide_Password") +"',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hide pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(showPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\"" + PasstrixliteUtil.encodeHTMLAttribute(showDummyPasswordId) + "\"></span><span pam-data-mouseover=\"Tip('" +I18NUserUtil.getMsg("java.AccessControlUtils.Show_Password")+ "',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hand pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(showPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\"" + PasstrixliteUtil.encodeHTMLAttribute(showPasswordId) + "\">" + PasstrixliteUtil.encodeHTML(tmpPass) + " </span><img src=\"themes/passtrix/images/show.gif\" id=\"" + rowIdx + "\" class=\"hide\" pam-data-action=\"ShowPass_UserAccount(" + rowIdx + ");\"></span>";
	                    }
	                    else if(retrievalReason && retrievalHelpDesk)
	                    {
	                        colValue = "<span><div class=\"hand icon-copy iconlf\" id=\"retrievepass" + rowIdx + "\" pam-data-action=\"CopyPassword('retrievepass" + rowIdx + "','" + PasstrixliteUtil.encodeJavaScript(sysName) +"','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ")\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_password_to_clipboard") +"',this,'bottom');\" pam-data-mouseout=\"customUnTip(this)\" ></div><span pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("java.AccessControlUtils.Hide_Password") +"',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hide pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(showPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\"" + PasstrixliteUtil.encodeHTMLAttribute(showDummyPasswordId) + "\"></span><span pam-data-mouseover=\"Tip('" +I18NUserUtil.getMsg("java.AccessControlUtils.Show_Password")+ "',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hand pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(showPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\"" + PasstrixliteUtil.encodeHTMLAttribute(showPasswordId) + "\">" + PasstrixliteUtil.encodeHTML(tmpPass) + " </span><img src=\"themes/passtrix/images/show.gif\" id=\"" + rowIdx + "\" class=\"hide\" pam-data-action=\"ShowPass_UserAccount(" + rowIdx + ");\"></span>";
	                    }
	                    else if(retrievalReason)
	                    {		
	                        colValue = "<span><div class=\"hand icon-copy iconlf\"  id=\"retrievepass" + rowIdx + "\" pam-data-action=\"CopyPassword('retrievepass" + rowIdx + "','" + PasstrixliteUtil.encodeJavaScript(sysName) +"','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ")\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_password_to_clipboard") +"',this,'bottom');\" pam-data-mouseout=\"customUnTip(this)\" ></div><span pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("java.AccessControlUtils.Hide_Password") +"',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hide pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(showPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\"" + PasstrixliteUtil.encodeHTMLAttribute(showDummyPasswordId) + "\"></span><span pam-data-mouseover=\"Tip('" +I18NUserUtil.getMsg("java.AccessControlUtils.Show_Password")+ "',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hand pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(showPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\"" + PasstrixliteUtil.encodeHTMLAttribute(showPasswordId) + "\">" + PasstrixliteUtil.encodeHTML(tmpPass) + " </span><img src=\"themes/passtrix/images/show.gif\" id=\"" + rowIdx + "\" class=\"hide\" pam-data-action=\"ShowPass_UserAccount(" + rowIdx + ");\"></span>";
	                    }
	                    else {
	                        colValue = "<span><div class=\"hand icon-copy iconlf copy_password_to_clipboard\" id=\"retrievepass" + rowIdx + "\"  pam-data-action=\"CopyPassword('retrievepass" + rowIdx + "','" + PasstrixliteUtil.encodeJavaScript(sysName) +"','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ")\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_password_to_clipboard") +"',this,'bottom');\" pam-data-mouseout=\"customUnTip(this)\"" + "></div><span pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("java.AccessControlUtils.Hide_Password") +"',this);\" pam-data-mouseout=\"customUnTip(this)\" class=hide pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(showPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\""+ PasstrixliteUtil.encodeHTMLAttribute(showDummyPasswordId)+"\"></span><span pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.AccessControlUtils.Show_Password")+"',this);\" pam-data-mouseout=\"customUnTip(this)\" class=hand pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(showPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\""+ PasstrixliteUtil.encodeHTMLAttribute(showPasswordId)+"\">" + PasstrixliteUtil.encodeHTML(tmpPass) + " </span><img src=\"themes/passtrix/images/show.gif\" id=\"" + rowIdx + "\" class=\"hide\" pam-data-action=\"ShowPass_UserAccount(" + rowIdx + ");\"></span>";
	                    }
	                }
                    }
                    else
                    {
                        // #### placeholder shown when the account is ephemeral or any retrieval
                        // condition above fails. Its tooltip gives the retrieval reason.
                        colValue = tmpPass1;
                    }
                }
                // The check-in control is appended after every PASSWORD_CAN_BE_USED outcome,
                // including the certificate link, the NA label and the #### placeholder. On a
                // secondary server with the restriction on, a tooltip-only Check In with no action
                // is appended instead.
                if(isSlave || isMSSQLSlave)
                {
                    if(!restrictPwdAcsSecSrvrAcsCtrl)
                    {
                        colValue += "<span id=\"PasswordCheckinBtn\" class=\"prlabel checkin\" pam-data-action=\"centreDialog('/PasswordCheckin.cc?PASSWDID=" +passwdId+ "&ROWID=" +rowIdx+ "&ISRESOURCEDETAILS=" +isResourceDetails+ "','title=" +I18NUserUtil.getMsg("java.AccessControlUtils.Password_Checkin") + param + "', 400);\"\">"+I18NUserUtil.getMsg("jsp.PasswordCheckin.Check_In")+"</span> ";
                    }
                    else
                    {
                        colValue += "<img src=\"/themes/passtrix/images/copy_password_disable.gif\"><span id=\"PasswordCheckinBtn\" class=\"prlabel checkin hand\" pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.GeneralTransformer.Operation_is_not_allowed_in")+"',this)\" pam-data-mouseout=\"customUnTip(this)\">" +I18NUserUtil.getMsg("jsp.PasswordCheckin.Check_In")+ "</span>";
                    }
                }
                else 
                {
                    colValue += "<span id=\"PasswordCheckinBtn\" class=\"prlabel checkin\" pam-data-action=\"centreDialog('/PasswordCheckin.cc?PASSWDID=" +passwdId+ "&ROWID=" +rowIdx+ "&ISRESOURCEDETAILS=" +isResourceDetails+ "','title=" +I18NUserUtil.getMsg("java.AccessControlUtils.Password_Checkin") + param + "', 400);\"\">"+I18NUserUtil.getMsg("jsp.PasswordCheckin.Check_In")+"</span> ";
                }
            }
        }
        else{
            // Without a request workflow, a password held by someone else shows In Use in red. The
            // tooltip names the current user via the two message keys.
            if(passwordStatus == AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber)
            {
                 colValue = "<img src=\"/themes/passtrix/images/copy_password_disable.gif\"><span style=\"color:#FF0000;\" pam-data-mouseover=\"Tip('" + getDisplayTextForInUseUser(passwdId,"java.AccessControlUtils.Password_is_currently_used_by", "java.AccessControlUtils.Password_is_currently_used_by.with.user.name") + "',this)\" pam-data-mouseout=\"customUnTip(this)\">" + I18NUserUtil.getMsg("java.AccessControlUtils.In_Use") + "</span>";
            }
            else {
                boolean isCertificateEnabled = ResourceUtils.isCertificateType(osType);
                String fileName = "certificate";
                if(isCertificateEnabled)
                {
                    fileName = ResourceUtils.getCertificateFileName(passwdId);
                    if(fileName != null)
                    {
                        if(isResourceDetails)
                        {
                            colValue = "<span class=\"blueLinks\" id="+PasstrixliteUtil.encodeHTMLAttribute(showPasswordId)+" pam-data-action=\"ShowCertificate_details('"+PasstrixliteUtil.encodeJavaScript(showPasswordId)+"','jsp/xmlhttp/DownloadCertificate.jsp?PASSWDID=" + passwdId + "&RequestType=downloadCertificate'," + retrievalReason + ")\">" + PasstrixliteUtil.encodeHTML(fileName) + "</span>";
                        }
                        else
                        {
                            colValue = "<span class=\"blueLinks\" id="+PasstrixliteUtil.encodeHTMLAttribute(showPasswordId)+" pam-data-action=\"ShowCertificate('"+PasstrixliteUtil.encodeJavaScript(showPasswordId)+"','jsp/xmlhttp/DownloadCertificate.jsp?PASSWDID=" + passwdId + "&RequestType=downloadCertificate'," + retrievalReason + ")\">" + PasstrixliteUtil.encodeHTML(fileName) + "</span>";
                        }   
                    }
                    else
                    {
                        colValue = "<span title=\""+I18NUserUtil.getMsg("java.ReportUtil.Not_Available")+"\">"+I18NUserUtil.getMsg("java.AddAccountAction.NA")+"</span>";
                    }
                }
                else{
                    String tmpPass = "****";
                    String tmpPass1 ="<img src=\"/themes/passtrix/images/copy_password_disable.gif\"><span class=\"hand\" pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.AccessControlUtils.RetrievalReasonToolTip")+"',this)\" pam-data-mouseout=\"customUnTip(this)\">####</span>";
                    
                    // The password controls are shown only for non-ephemeral accounts the user may retrieve
                    if (!isEphemeral && (!isUserCheck || PMPUtils.isUserOptionEnabled(new Long(userId), "PASSRETRIVEDFORAUTOLOGON")) && (!isAutoLogon || !PMPUtils.isPasswordMasked(userId, resourceId)))
                    {
                    // Same remote-app-only rule as in the request branch, so checked users on such
                    // shares never get live controls.
                    if(isUserCheck && isRemoteAppOnlyShare){
                        String tmpRemoteAppPass = "<img src=\"/themes/passtrix/images/copy_password_disable.gif\"><span class=\"hand\" pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.AccessControlUtils.RemoteAppRetrievalReasonToolTip")+"',this)\" pam-data-mouseout=\"customUnTip(this)\">####</span>";
                        colValue = tmpRemoteAppPass ;
                    }else{
		    	    if(isResourceDetails)
	                    {
	                         
	                         if(browserType != null && "IE".equals(browserType))
	                            {	
	                                colValue = "<span > <div tabindex=\"0\" class=\"hand icon-copy iconlf\" id=\"retrievepass" + rowIdx + "\"  pam-data-action=\"CopyPassword_details('retrievepass" + rowIdx + "','" + PasstrixliteUtil.encodeJavaScript(sysName) +"','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ")\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_password_to_clipboard") +"',this,'bottom');\" pam-data-mouseout=\"customUnTip(this)\" " + "></div><span tabindex=\"0\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("java.AccessControlUtils.Hide_Password") +"',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hide pam-data-action=\"ShowPass_details(" + rowIdx + ",'" + PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(sysName,false)) + "','" + PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(accountName.replaceAll("\\\\","\\\\\\\\"),false)) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\"" + PasstrixliteUtil.encodeHTMLAttribute(showDummyPasswordId) + "\"></span><span tabindex=\"0\" pam-data-mouseover=\"Tip('" +I18NUserUtil.getMsg("java.AccessControlUtils.Show_Password")+ "',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hand pam-data-action=\"ShowPass_details(" + rowIdx + ",'" + PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(sysName,false)) + "','" + PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(accountName.replaceAll("\\\\","\\\\\\\\"),false)) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\"" + PasstrixliteUtil.encodeHTMLAttribute(showPasswordId) + "\">" + PasstrixliteUtil.encodeHTML(tmpPass) + " </span><img src=\"themes/passtrix/images/show.gif\" id=\"" + rowIdx + "\" class=\"hide\" pam-data-action=\"ShowPass_UserAccount(" + rowIdx + ");\"></span>";
	                         }
	                        else{
	                         // In resource details outside IE this path also uses a div copy
	                         // control, unlike the img used in the request branch.
	                         colValue = "<span ><div tabindex=\"0\" class=\"hand icon-copy iconlf copy_password_to_clipboard\" id=\"retrievepass"+rowIdx+"\"  pam-data-action=\"CopyPassword_details('retrievepass"+rowIdx+"','"+PasstrixliteUtil.encodeJavaScript(sysName)+"','"+PasstrixliteUtil.encodeJavaScript(accountName)+"',"+resourceId+","+accountId+"," + retrievalReason + ")\"  class=\"hand\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_password_to_clipboard") +"',this,'bottom');\" pam-data-mouseout=\"customUnTip(this)\" " + "></div><span tabindex=\"0\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("java.AccessControlUtils.Hide_Password") +"',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hide pam-data-action=\"ShowPass_details("+rowIdx+",'"+PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(sysName,false))+"','"+PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(accountName,false))+"',"+resourceId+","+accountId+"," + retrievalReason + ");\" id=\""+PasstrixliteUtil.encodeHTMLAttribute(showDummyPasswordId)+"\"></span><span tabindex=\"0\" pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.AccessControlUtils.Show_Password")+"',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hand pam-data-action=\"ShowPass_details("+rowIdx+",'"+PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(sysName,false))+"','"+PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeURL(accountName,false))+"',"+resourceId+","+accountId+"," + retrievalReason + ");\" id=\""+PasstrixliteUtil.encodeHTMLAttribute(showPasswordId)+"\">"+PasstrixliteUtil.encodeHTML(tmpPass)+" </span><img src=\"themes/passtrix/images/show.gif\" id=\""+rowIdx+"\" class=\"hide\" pam-data-action=\"ShowPass_UserAccount("+rowIdx+");\"></span>";
	                        }	
	                    }else if((!PMPUtils.isSettingEnabled("NORETRIEVALHELPDESK") && HelpDeskUtil.isHelpDeskRequiredForAccount(accountId)) || PMPUtils.isUserOptionEnabled(new Long(userId), "RETRIEVALREASON") || PMPUtils.isSettingEnabled("RETRIEVALREASON"))
	                    {                               
	                             // This condition is an OR of the help desk requirement, the user
	                             // RETRIEVALREASON option and the global RETRIEVALREASON setting.
	                             // retrievalReason instead needs both RETRIEVALREASON flags
	                             // together, so this branch can be entered while retrievalReason
	                             // is false. That case falls to the last inner else, which still
	                             // passes retrievalReason through.
	                             if(browserType != null && "IE".equals(browserType))
	                            {
	                                colValue = "<span > <div tabindex=\"0\" class=\"hand icon-copy iconlf\" id=\"retrievepass" + rowIdx + "\" pam-data-action=\"CopyPassword('retrievepass" + rowIdx + "','" + PasstrixliteUtil.encodeJavaScript(sysName) +"','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ")\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_password_to_clipboard") +"',this,'bottom');\" pam-data-mouseout=\"customUnTip(this)\"  " + "></div><span tabindex=\"0\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("java.AccessControlUtils.Hide_Password") +"',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hide pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(showPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\"" + PasstrixliteUtil.encodeHTMLAttribute(showDummyPasswordId) + "\"></span><span tabindex=\"0\" pam-data-mouseover=\"Tip('" +I18NUserUtil.getMsg("java.AccessControlUtils.Show_Password")+ "',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hand pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(showPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\"" + PasstrixliteUtil.encodeHTMLAttribute(showPasswordId) + "\">" + PasstrixliteUtil.encodeHTML(tmpPass) + " </span><img src=\"themes/passtrix/images/show.gif\" id=\"" + rowIdx + "\" class=\"hide\" pam-data-action=\"ShowPass_UserAccount(" + rowIdx + ");\"></span>";
                                }
	                            else if(retrievalReason)
	                        {		
	                            // These elements carry tabindex 0 so the copy, show and hide
	                            // controls can be reached by keyboard. This holds for every
	                            // control in the direct-access branch.
	                            colValue = "<span><div tabindex=\"0\" class=\"hand icon-copy iconlf\"  id=\"retrievepass" + rowIdx + "\" pam-data-action=\"CopyPassword('retrievepass" + rowIdx + "','" + PasstrixliteUtil.encodeJavaScript(sysName) +"','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ")\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_password_to_clipboard") +"',this,'bottom');\" pam-data-mouseout=\"customUnTip(this)\" ></div><span tabindex=\"0\"pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("java.AccessControlUtils.Hide_Password") +"',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hide pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(showPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\"" + PasstrixliteUtil.encodeHTMLAttribute(showDummyPasswordId) + "\"></span><span tabindex=\"0\" pam-data-mouseover=\"Tip('" +I18NUserUtil.getMsg("java.AccessControlUtils.Show_Password")+ "',this);\" pam-data-mouseout=\"customUnTip(this)\"  class=hand pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(showPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\"" + PasstrixliteUtil.encodeHTMLAttribute(showPasswordId) + "\">" + PasstrixliteUtil.encodeHTML(tmpPass) + " </span><img src=\"themes/passtrix/images/show.gif\" id=\"" + rowIdx + "\" class=\"hide\" pam-data-action=\"ShowPass_UserAccount(" + rowIdx + ");\"></span>";
	                        }
	                        else {
	                            // Reached when reasons or help desk apply to the account but
	                            // retrievalReason is false. That false value is what is passed on
	                            // to the client.
	                            colValue = "<span><div tabindex=\"0\" class=\"hand icon-copy iconlf copy_password_to_clipboard\" id=\"retrievepass" + rowIdx + "\" pam-data-action=\"CopyPassword('retrievepass" + rowIdx + "','" + PasstrixliteUtil.encodeJavaScript(sysName) +"','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ")\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_password_to_clipboard") +"',this,'bottom');\" pam-data-mouseout=\"customUnTip(this)\" ></div><span tabindex=\"0\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("java.AccessControlUtils.Hide_Password") +"',this);\" pam-data-mouseout=\"customUnTip(this)\" class=hide pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(PasstrixliteUtil.encodeJavaScript(showPasswordId)) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\""+ PasstrixliteUtil.encodeHTMLAttribute(showDummyPasswordId)+"\"></span><span tabindex=\"0\" pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.AccessControlUtils.Show_Password")+"',this);\" pam-data-mouseout=\"customUnTip(this)\" class=hand pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(showPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + "," + retrievalReason + ");\" id=\""+ PasstrixliteUtil.encodeHTMLAttribute(showPasswordId)+"\">" + PasstrixliteUtil.encodeHTML(tmpPass) + " </span><img src=\"themes/passtrix/images/show.gif\" id=\"" + rowIdx + "\" class=\"hide\" pam-data-action=\"ShowPass_UserAccount(" + rowIdx + ");\"></span>";
	                        }
	                    }
	                    else 
	                    {
	                        // The retrieval-reason argument is the literal false here rather than
	                        // retrievalReason. No reason flag or help desk rule applies on this
	                        // path.
	                        colValue = "<span><div tabindex=\"0\" class=\"hand icon-copy iconlf copy_password_to_clipboard\" id=\"retrievepass" + rowIdx + "\" pam-data-action=\"CopyPassword('retrievepass" + rowIdx + "','" + PasstrixliteUtil.encodeJavaScript(sysName) +"','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + ",false)\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("jsp.home.ResourceDetails.Copy_password_to_clipboard") +"',this,'bottom');\" pam-data-mouseout=\"customUnTip(this)\" ></div><span tabindex=\"0\" pam-data-mouseover=\"Tip('"+ I18NUserUtil.getMsg("java.AccessControlUtils.Hide_Password") +"',this);\" pam-data-mouseout=\"customUnTip(this)\" class=hide pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(showPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + ",false);\" id=\""+ PasstrixliteUtil.encodeHTMLAttribute(showDummyPasswordId)+"\"></span><span tabindex=\"0\" pam-data-mouseover=\"Tip('"+I18NUserUtil.getMsg("java.AccessControlUtils.Show_Password")+"',this);\" pam-data-mouseout=\"customUnTip(this)\" class=hand pam-data-action=\"ShowPass_UserAccount('" + PasstrixliteUtil.encodeJavaScript(showDummyPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(showPasswordId) + "','" + PasstrixliteUtil.encodeJavaScript(sysName) + "','" + PasstrixliteUtil.encodeJavaScript(accountName) + "'," + resourceId + "," + accountId + ",false);\" id=\""+ PasstrixliteUtil.encodeHTMLAttribute(showPasswordId)+"\">" + PasstrixliteUtil.encodeHTML(tmpPass) + " </span><img src=\"themes/passtrix/images/show.gif\" id=\"" + rowIdx + "\" class=\"hide\" pam-data-action=\"ShowPass_UserAccount(" + rowIdx + ");\"></span>";
	                    } 
	                }
                    }
                    else
                    {
                        colValue = tmpPass1;
                    }
                }
            }
        }
        return colValue;
    }
    
    /**
     * Maps the stored request status for this password and user onto an AccessControlState number:
     * 0 raise request, 1 waiting for approval, 2 checkout, 3 or anything else password can be
     * used.
     */
    public static byte getRequestStatus(long passwdId, long userId) throws Exception
    {
        int status = 0;
        Row rw;
        // The table check below means an empty result is handled, but a null DataObject would
        // throw.
        DataObject dataObj = getRequestReleaseDataObject(passwdId, userId);
        if(dataObj.containsTable("Ptrx_RequestRelease"))
        {
            rw = dataObj.getRow("Ptrx_RequestRelease");
            // STATUS is read through toString and parsed as an int. A non-numeric value throws
            // NumberFormatException out of this method and out of getAccessControlStatus.
            status = Integer.parseInt(rw.get("STATUS").toString());
        }
        // With no Ptrx_RequestRelease row, status stays 0, so a user with no request on record is
        // offered Raise Request.
        if(status == 0)
        {
            return AccessControlState.RAISE_REQUEST.stateIndentificationNumber;
        }
        else if(status == 1)
        {
            return AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber;
        }
        else if(status == 2)
        {
            return AccessControlState.CHECKOUT_PASSWORD.stateIndentificationNumber;
        }
        else if(status == 3)
        {
            return AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber;
        }
        else
        {
            // Any STATUS other than 0, 1 or 2 is treated the same as 3, so an unknown or future
            // value lets the password be used rather than blocking it.
            return AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber;
        }
    }
    
	 /**
	  * Delegates with isMobileRequest false. Java picks the boolean overload below for the literal
	  * false, so a call passes through two catch layers: this one, then the one that adds a null
	  * helpdeskRequestId. Any exception is printed and turned into a null return, so callers must
	  * treat null as failure.
	  */
	 public static String sendPasswordRequest(long passwdId, long userId, String startTime, String endTime, String reason, String[] admins, int remTime, long rowIdx, boolean isResourceDetails, HttpServletRequest request)
	    {
	       try
	       {
	         return sendPasswordRequest(passwdId, userId, startTime, endTime, reason, admins, remTime, rowIdx, isResourceDetails, request,false);
	       } catch(Exception e) {
	       e.printStackTrace();
	       return null;
               }
        }
        
        /**
         * Goes straight to the twelve-argument overload with isMobileRequest false and the given
         * helpdeskRequestId. Exceptions are printed and null is returned, the same contract as the
         * other overloads.
         */
        public static String sendPasswordRequest(long passwdId, long userId, String startTime, String endTime, String reason, String[] admins, int remTime, long rowIdx, boolean isResourceDetails, HttpServletRequest request, String helpdeskRequestId)
        {
            try
            {
              return sendPasswordRequest(passwdId, userId, startTime, endTime, reason, admins, remTime, rowIdx, isResourceDetails, request,false,helpdeskRequestId);
              }
              catch(Exception e)
              {
                e.printStackTrace();
                return null;
              }
        }
        
        /**
         * Passes a null helpdeskRequestId. This is also the overload the first sendPasswordRequest
         * reaches. Exceptions become a printed stack trace and a null return.
         */
        public static String sendPasswordRequest(long passwdId, long userId, String startTime, String endTime, String reason, String[] admins, int remTime, long rowIdx, boolean isResourceDetails, HttpServletRequest request, boolean isMobileRequest)
        {
            try
            {
              return sendPasswordRequest(passwdId, userId, startTime, endTime, reason, admins, remTime, rowIdx, isResourceDetails, request,isMobileRequest,null);
              }
              catch(Exception e)
              {
                e.printStackTrace();
                return null;
              }
        }
}
