/*
 * Handles an edit request for an API user. Every request parameter is first screened for harmful
 * content. The requested role is then checked against roles API users may not hold and against
 * connection-user and administrator license limits, and the host name is resolved when required.
 * Uploaded PUBLIC_KEY and XMLRPC_CERT files are read into byte arrays and passed with the form
 * fields to PMPAPIUtils.editCLIUser; only if that succeeds is the role changed through
 * editUserRole and an audit entry written. Every exit sends one response through
 * WebViewAPI.sendResponse, and the finally block closes any upload streams opened along the way.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

public class EditAPIUser extends Action
{
	private static Logger log = Logger.getLogger(EditAPIUser.class.getName());
	public void execute(ActionContext context, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
		String loginUser = PasstrixliteUtil.getUserName(request);
        Long loginUserId = PersistenceHandler.getUserId(request);
        ResourceUtils.isSuperAdmin(loginUserId);
        String ipAddress = ClientUtil.getRemoteHost(request);
        // USER_ID must be present and numeric; this parse happens before the try block, so a
        // NumberFormatException propagates out of execute instead of reaching the catch below.
        Long userId = new Long( request.getParameter("USER_ID"));
        String userName = PMPUtils.getUserName(userId);
        String hostName = "";
        // Declared outside the try so the finally block can close whichever streams were opened,
        // including after an early return from inside the upload loop.
        InputStream pkDataIns = null, xmlrpcCertIns = null;
        try
        {
            // Scans every parameter, not only the ones read later. The first value flagged by
            // either ClientUtil check is audited as harmful content and the request is rejected
            // before any change is made.
            Enumeration reqParamNames = request.getParameterNames();
            while(reqParamNames.hasMoreElements())
            {
                String reqName = (String)reqParamNames.nextElement();
                if(reqName != null)
                {
                    String reqVal = request.getParameter(reqName);
                    boolean xssWhiteListError = false;
                    boolean xssBlackListError = false;
                    if(reqVal != null)
                    {
                        xssWhiteListError = ClientUtil.isWhiteListed(reqVal);
                        xssBlackListError = ClientUtil.isBlackListed(reqVal);
                    }
                    if(xssWhiteListError || xssBlackListError)
                    {
                        PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),loginUser,ipAddress, AuditConstants.harmfulContentEntered, I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in")+reqVal);
                        WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.PMPAPIUtils.PMP_detected_harmful_content_in"), null);
                        return;
                    }
                }
            }
            boolean isSuccess = true;
            // ROLE is parsed inside the try, so a missing or non-numeric value ends in the generic
            // edit error from the catch block.
            long newRole_Ptrx_RoleId =  Long.parseLong(request.getParameter("ROLE"));
            RoleUtil.getMappedAAARoleId(newRole_Ptrx_RoleId);
            String newRole = RoleUtil.getUserRoleName(newRole_Ptrx_RoleId);
            // Index 0 of the returned array is the stored role name, which is compared and passed
            // to editUserRole; index 1 is the display name, used only in the audit text.
            Map.Entry<Long, String[]> oldRoleData = PMPUserUtil.getUserRoleProperties(userId);
            String oldRole = oldRoleData.getValue()[0];
            String oldRoleDisplayName = oldRoleData.getValue()[1];
            String dept = request.getParameter("DEPT");
            String location = request.getParameter("LOCATION");
            String fname = request.getParameter("full_name");
            String email = request.getParameter("email_id");
            // API users cannot be given these two roles; the test compares the exact,
            // case-sensitive role name returned by RoleUtil.
            if ("Password Auditor".equals(newRole))
            {
                WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AddAPIUser.API_User_addtion_failed_Auditor_Role"), null );
                return;
            }
            if("Connection User".equals(newRole))
            {
            	WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AddAPIUser.API_User_addtion_failed_connection_user_Role"), null );
        		return;
            }
            // In this edition, when the allowed connection-user count is missing or not positive,
            // a user may keep a connection-type role but not move into one. For example, an old
            // non-connection role, a new connection role and an allowed count of 0 give the
            // rejection below.
            if (FeatureEditionMapper.isPAM())
            {
            	boolean isOldUserConnectionType = AMPPMPIntegUtil.isConnectionTypeRole(PMPRoleUtil.getPtrxRoleId(oldRole));
            	Long allowedConnectionUserCount = AMPPMPIntegUtil.getAllowedConnectionUserCount();
            	if(allowedConnectionUserCount == null || allowedConnectionUserCount <= 0)
            	{
            		boolean isNewUserConnectionType = AMPPMPIntegUtil.isConnectionTypeRole(PMPRoleUtil.getPtrxRoleId(newRole));
            		if(!isOldUserConnectionType && isNewUserConnectionType)
            		{
            			log.log(Level.SEVERE, "No more connection user can be added as the no of users has exceeded license.");
            			WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AddAPIUser.Need_more_Connection_Users_Contact_passwordmanagerprosupportmanageenginecom"), null );
                		return;
            		}
            	}
            }
            // hostCheck stays false unless the parameter reads "true" in any case, following
            // Boolean.valueOf.
            Boolean hostCheck = false;
            if(request.getParameter("hostCheck")!=null)
                 hostCheck = Boolean.valueOf(request.getParameter("hostCheck"));
            boolean enforce_apiuser_hostname_check = PMPUtils.isSettingEnabled("ENFORCE_APIUSER_HOSTNAME_CHECK");
            hostName = request.getParameter("remote_dns");
            // A host name is mandatory whenever the enforce setting or the request's hostCheck is
            // on; with both off, the edit proceeds even with a blank remote_dns. For example,
            // enforce on, hostCheck false and an empty remote_dns reach the HostName_Mandatory
            // response. When enforcement is on, hostCheck is also forced to true for the saved
            // user.
            if((!enforce_apiuser_hostname_check && !hostCheck) || StringUtil.isValid(hostName))
            {
            	if(enforce_apiuser_hostname_check)
            	{
            		hostCheck = true;
            	}
            	String dnsName = hostName;
            	// Unless the system property apiuser.checkip is exactly "false", the name is
            	// resolved to an IP address and passed through ClientUtil.getRemoteHost. A lookup
            	// failure throws and is handled by the catch block.
            	if(!"false".equals(PasstrixliteUtil.getSystemProperty("apiuser.checkip")))
				{
            		InetAddress address = InetAddress.getByName(dnsName);
                	dnsName = address.getHostAddress();
                	dnsName = ClientUtil.getRemoteHost(dnsName);
				}
                // Only a move from an uncounted role into a counted one needs a free administrator
                // license. A user already in a counted role, or leaving one, is not limited by
                // availableAdminCount.
                int availableAdminCount              = MSPUtil.getAvailableAdminCount();
                boolean oldRoleCountedForLicense     = RoleUtil.isRoleCountedForLicense(oldRole);
                boolean roleCountedForLicense        = RoleUtil.isRoleCountedForLicenseGivenPtrxRoleId(newRole_Ptrx_RoleId);
                // moving into a license-counted role needs a free administrator license
                if(roleCountedForLicense && !oldRoleCountedForLicense && (availableAdminCount <= 0))
                {
                    WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AddAPIUser.Need_more_Administrators_Contact_passwordmanagerprosupportmanageenginecom"), null );
                    return;
                }
    			byte[] pkData = null;
    			byte[] xmlrpcCert = null;
    			// Uploaded files arrive as a list of UploadedFileItem under this request
    			// attribute. Without it, both byte arrays stay null and editCLIUser receives no
    			// key or certificate.
    			if(request.getAttribute("MULTIPART_FORM_REQUEST")!=null)
    			{
    				ArrayList<UploadedFileItem> filesList = (ArrayList)request.getAttribute("MULTIPART_FORM_REQUEST");
    				for(UploadedFileItem uploadedFileItem : filesList )
    				{
    					File f = uploadedFileItem.getUploadedFile();
    					String fieldName = uploadedFileItem.getFieldName();
    					if("PUBLIC_KEY".equals(fieldName))
    					{
    						// The whole file is read into pkData, and the size limit is then
    						// checked against the stream's available() count. Anything over 16 *
    						// 1024 * 1024 = 16777216 bytes stops the edit before anything is
    						// saved.
    						pkDataIns = new FileInputStream(f);
    						pkData = FileUtils.readFileToByteArray(f);
    						if(pkDataIns!=null)
    						{
    							byte[] b = new byte[pkDataIns.available()];
    							if(b.length > (16 * 1024 * 1024))
    							{
	                                WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AddResourceAction.Resource_addition_failed_16mb"), null);
	                                return;
	                            }
    						}
    					}
    					// Handled the same way as PUBLIC_KEY; if the field appears more than once,
    					// the later file's bytes replace the earlier ones.
    					if("XMLRPC_CERT".equals(fieldName))
                        {
    					    xmlrpcCertIns = new FileInputStream(f);
    					    xmlrpcCert = FileUtils.readFileToByteArray(f);
    					    if(xmlrpcCertIns!=null)
                            {
                                byte[] b = new byte[xmlrpcCertIns.available()];
                                if(b.length > (16 * 1024 * 1024))
                                {
                                    WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AddResourceAction.Resource_addition_failed_16mb"), null);
                                    return;
                                }
                            }
                        }
    				}		
    			}
                // The non-role fields are saved with the resolved dnsName. The role is changed
                // only after this returns true, so a failed save leaves the role untouched.
                boolean status = PMPAPIUtils.editCLIUser( userId, dnsName, fname, pkData, xmlrpcCert, dept, location, hostCheck, email);
                if ( status  )
                {
                   
                    // editUserRole reports whether the role actually changed; only then does the
                    // audit reason name the old and new role display names.
                    boolean  isRoleChanged = PMPAPIUtils.editUserRole( userId, oldRole, newRole);
                    if ( isRoleChanged)
                    {
                        PersistenceHandler.userAudit( userName, loginUser, ipAddress,AuditConstants.userModified, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.PersistenceHandler.Role_changed_from_oldRole_to", new String[] {oldRoleDisplayName, RoleUtil.getUserRoleDisplayName(newRole_Ptrx_RoleId) }) );
                    }
                    else
                    {
                        PersistenceHandler.userAudit( userName, loginUser, ipAddress,AuditConstants.userModified);
                    }
                    WebViewAPI.sendResponse(request, response, isSuccess, I18NUserUtil.getMsg("java.EditAPIUser.API_User__userName_has", userName), null);
                }
                else
                {
                    WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.EditAPIUser.Error_occurred_while_editing_the"), null);
                }
            }
            else
            {
                WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.User.HostName_Mandatory"), null);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // When the exception message equals the submitted host name, the failure is reported
            // as an unknown host with that message appended. Every other failure gets the generic
            // edit error.
            if(hostName.equals(e.getMessage()))
            {
                WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.ImportResourcesAction.Unknown_host_name")+e.getMessage(), null);
            }
            else
            {
                WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.EditAPIUser.Error_occurred_while_editing_the"), null);
            }
        }
        finally
        {
            if(pkDataIns!=null) 
            pkDataIns.close();
            if(xmlrpcCertIns != null) 
            xmlrpcCertIns.close();
        }
    }
}
