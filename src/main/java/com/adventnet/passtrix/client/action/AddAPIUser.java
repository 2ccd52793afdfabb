/*
 * Handles a request to create an API user. It refuses callers without the API feature role, checks
 * every request parameter for harmful content, and validates the chosen role and the host names
 * the user may call from. It then creates the user with a generated password and registers its API
 * details. Host names may be resolved to an address and mapped back through
 * ClientUtil.getRemoteHost, and a system property allows a comma-separated list of them. Each
 * refusal writes an audit entry where the code calls userAudit, sends a failure response and
 * returns.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.passtrix.utils.UserSharingUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;

public class AddAPIUser extends Action {

	private static Logger log = Logger.getLogger(AddAPIUser.class.getName());

	/**
	 * Every exit sends one response through WebViewAPI.sendResponse. Checks run in order: feature
	 * role, parameter screening, role, host names, licence, uploaded file size. The user is
	 * created only after all of them pass.
	 */
	public void execute(ActionContext context, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if(!request.isUserInRole(Roles.FeatureRole.get("PasswordManagementAPI").roleName)){
			WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.GeneralTransformer.Operation_allowed_only_in_premium"), null);
			return;
		}
		boolean isSuccess = true;
		String loginUser = PasstrixliteUtil.getUserName(request);
		PersistenceHandler.getUserId(request);
		String ipAddress = ClientUtil.getRemoteHost(request);
		String userName=request.getParameter("user");
		String hostName = "";
		try {
			// Every parameter value is screened, not only the ones read below. The first value
			// flagged by either list check is audited with its text and ends the request before
			// anything is created.
			Enumeration reqParamNames = request.getParameterNames();
			while(reqParamNames.hasMoreElements()){
				String reqName = (String)reqParamNames.nextElement();
				if(reqName != null){
					String reqVal = request.getParameter(reqName);
					boolean xssWhiteListError = false;
					boolean xssBlackListError = false;
					if(reqVal != null){
						xssWhiteListError = ClientUtil.isWhiteListed(reqVal);
						xssBlackListError = ClientUtil.isBlackListed(reqVal);
					}
					if(xssWhiteListError || xssBlackListError){
						PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.harmfulContentEntered, I18NUtil.getMsg("java.AddAccountAction.PMP_detected_harmful_content_in")+reqVal);
						WebViewAPI.sendResponse(request, response, false,  I18NUserUtil.getMsg("java.PMPAPIUtils.PMP_detected_harmful_content_in"), null);
						return;
					}
				} 
			}
			String emailAddress = request.getParameter("mail");
			String ptrx_roleId = request.getParameter("ROLE");
			// ROLE must be a numeric role id. A missing or non-numeric value throws
			// NumberFormatException, which the generic handler at the end turns into a failure
			// response.
			String role = RoleUtil.getUserRoleName(Long.parseLong(ptrx_roleId));
			String policy = request.getParameter("Rule");
			String dept = request.getParameter("dept");
			String location = request.getParameter("location");
			Boolean isConnectionTypeRole = com.adventnet.passtrix.AMPPMPIntegUtil.isConnectionTypeRole(com.adventnet.passtrix.role.util.PMPRoleUtil.getPtrxRoleId(role));
			// The allowed count is looked up only in the PAM edition. Elsewhere it stays null, so
			// isConnUserAllowed is false and any connection-type role is refused below.
			Long allowedConnectionUserCount = FeatureEditionMapper.isPAM() ? com.adventnet.passtrix.AMPPMPIntegUtil.getAllowedConnectionUserCount():null;
			boolean isConnUserAllowed = allowedConnectionUserCount != null && allowedConnectionUserCount > 0;
			// A role literally named Connection User is always refused for API users, whatever the
			// licence allows.
			if("Connection User".equals(role)){
				PersistenceHandler.userAudit(userName, loginUser, ipAddress, AuditConstants.userAdditionFailed, I18NUtil.getMsg("java.AddAPIUser.API_User_addtion_failed_connection_user_Role"));
				WebViewAPI.sendResponse(request, response, false,  I18NUserUtil.getMsg("java.AddAPIUser.API_User_addtion_failed_connection_user_Role"), null);
				return;
			}else if(isConnectionTypeRole && !isConnUserAllowed){
				PersistenceHandler.userAudit(userName, loginUser, ipAddress, AuditConstants.userAdditionFailed, I18NUserUtil.getMsg("java.role.ChangeRoles.Not_enough_ConnectionUsers"));
				log.log(Level.SEVERE,"No more connection user can be added as the no of users has exceeded license.");
				WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AddAPIUser.Need_more_Connection_Users_Contact_passwordmanagerprosupportmanageenginecom"), null);
				return;
			}
			if(role.equals("Password Auditor")){
				PersistenceHandler.userAudit(userName, loginUser, ipAddress, AuditConstants.userAdditionFailed, I18NUtil.getMsg("java.AddAPIUser.API_User_addtion_failed_Auditor_Role"));
				WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AddAPIUser.API_User_addtion_failed_Auditor_Role"), null);
				return;
			}
			// hostCheck stays false unless the parameter is present; Boolean.valueOf treats any
			// text other than "true" (ignoring case) as false.
			Boolean hostCheck=false;
			if(request.getParameter("hostCheck")!=null){
				hostCheck=Boolean.valueOf(request.getParameter("hostCheck"));
			}
			hostName = request.getParameter("remote_dns");
			boolean enforce_apiuser_hostname_check = com.adventnet.passtrix.PMPUtils.isSettingEnabled("ENFORCE_APIUSER_HOSTNAME_CHECK");
			// The host name is mandatory when either the global setting or the request's hostCheck
			// is on. For example, setting off and hostCheck false skips this check.
			if (!(!enforce_apiuser_hostname_check && !hostCheck) && !StringUtil.isValid(hostName) ){
				WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.User.HostName_Mandatory"), null);
				return;
			}
			String dnsName = "";
			boolean checkIp = true ;
			// Resolving names is on by default and is turned off only when the property is exactly
			// "false".
			if("false".equals(PasstrixliteUtil.getSystemProperty("apiuser.checkip"))) {
				checkIp = false;
			}
			if("true".equals(PasstrixliteUtil.getSystemProperty("restapi.hostname.csv"))) {
				// The LinkedHashSet drops repeated names but keeps their order, so "a,b,a" counts
				// as two hosts. Entries are not trimmed.
				LinkedHashSet<String> dnsArray = new LinkedHashSet<String>(Arrays.asList(hostName.split(",")));
				// The limit defaults to 3 and stays 3 when the property is missing or not a
				// number, because the parse exception is swallowed.
				int allowedHostCount=3;
				try{
					allowedHostCount = Integer.parseInt(PasstrixliteUtil.getSystemProperty("restapi.hostname.allowedcount"));
				}catch(Exception e){}
				// With the default limit, four distinct names are refused and three are accepted.
				if(dnsArray.size() > allowedHostCount){
					String message=I18NUserUtil.getMsg("java.APIUser.Hostname_Allowed_Count",allowedHostCount);
					PersistenceHandler.userAudit(userName, loginUser, ipAddress, AuditConstants.userAdditionFailed, message);
					WebViewAPI.sendResponse(request, response, false, message, null);
					return;
				}

				Iterator dnsIterator = dnsArray.iterator();
				while(dnsIterator.hasNext()) {
					String dns = (String) dnsIterator.next();
					// Each name is resolved to an IP address and then mapped through
					// getRemoteHost. A name that cannot be resolved raises UnknownHostException,
					// handled at the end.
					if(checkIp) {
						InetAddress address = InetAddress.getByName(dns);
						String hostAddress = address.getHostAddress();
						dns = ClientUtil.getRemoteHost(hostAddress);
					}
					// Builds a comma-separated list of the processed names, with no comma before
					// the first.
					if (dnsName == "") {
						dnsName += dns;
					} else {
						dnsName +=","+dns;
					}

				}
			} else {
				// Without the CSV property the whole parameter is treated as a single host,
				// resolved in the same way unless resolution is turned off.
				if("false".equals(PasstrixliteUtil.getSystemProperty("apiuser.checkip"))) {
					dnsName = hostName;
				} else {
					dnsName = hostName;
					InetAddress address = InetAddress.getByName(dnsName);
					dnsName = address.getHostAddress();
					dnsName = ClientUtil.getRemoteHost(dnsName);
				}
			}
			String fname = request.getParameter("full_name");
			String lname = null;
			int serverPort = request.getServerPort();
			// The initial password is generated from the password policy named in the Rule
			// parameter.
			String password = PasswordGenerator.generatePassword(policy);
			int availableAdminCount = MSPUtil.getAvailableAdminCount();
			boolean roleCountedForLicense = RoleUtil.isRoleCountedForLicense(role);
			// The request is refused when the role counts toward the licence and no administrator
			// slots remain, or when no role name was found.
			if(role == null || (roleCountedForLicense && availableAdminCount <= 0) ){
				PersistenceHandler.userAudit(userName, loginUser, ipAddress, AuditConstants.userAdditionFailed, I18NUtil.getMsg("java.AddAPIUser.API_User_addtion_failed"));
				WebViewAPI.sendResponse(request, response, false,  I18NUserUtil.getMsg("java.AddAPIUser.Need_more_Administrators_Contact_passwordmanagerprosupportmanageenginecom"), null);
				return;
			}
			byte[] pkData = null;
			InputStream pkDataIns = null;
			byte[] xmlrpcCert = null;
			InputStream xmlrpcCertIns = null;

			// The multipart attribute, when present, holds the list of uploaded files. Only the
			// PUBLIC_KEY and XMLRPC_CERT fields are used, and others are ignored.
			if(request.getAttribute("MULTIPART_FORM_REQUEST")!= null){
				ArrayList<UploadedFileItem> filesList = (ArrayList<UploadedFileItem>) request.getAttribute("MULTIPART_FORM_REQUEST");
				for (UploadedFileItem uploadedFileItem : filesList)
				{
					File f = uploadedFileItem.getUploadedFile();
					String fieldName = uploadedFileItem.getFieldName();
					// The whole file is read into memory first. The size check then uses
					// available() on a fresh stream against 16 MiB, that is 16777216 bytes.
					if ("PUBLIC_KEY".equals(fieldName)) {
						pkData = FileUtils.readFileToByteArray(f);
						pkDataIns = new FileInputStream(f);
						if ( pkDataIns != null){
							byte[] b = new byte[pkDataIns.available()];
							safeClose(pkDataIns);
							if(b.length >1024*1024*16) {
								PersistenceHandler.userAudit(userName, loginUser, ipAddress, AuditConstants.userAdditionFailed, I18NUtil.getMsg("java.AddResourceAction.Resource_addition_failed_16mb"));
								WebViewAPI.sendResponse(request, response, false,  I18NUserUtil.getMsg("java.AddResourceAction.Resource_addition_failed_16mb"), null);
								return;
							}
						}
					}
					if ("XMLRPC_CERT".equals(fieldName)) {
						xmlrpcCert = FileUtils.readFileToByteArray(f);
						xmlrpcCertIns = new FileInputStream(f);
						if (xmlrpcCertIns != null){
							byte[] b = new byte[xmlrpcCertIns.available()];
							safeClose(xmlrpcCertIns);
							if(b.length >1024*1024*16) {
								PersistenceHandler.userAudit(userName, loginUser, ipAddress, AuditConstants.userAdditionFailed, I18NUtil.getMsg("java.AddResourceAction.Resource_addition_failed_16mb"));
								WebViewAPI.sendResponse(request, response, false,  I18NUserUtil.getMsg("java.AddResourceAction.Resource_addition_failed_16mb"), null);
								return;
							}
						}
					}
				}

			}
			// The user name also serves as login name and display name, and no last name is
			// passed. Any result other than "SUCCESS" is sent to the client as the failure
			// message.
			String message=PersistenceHandler.addNewUser(userName, userName, emailAddress, password, policy, role, dept, location, serverPort, fname, lname,false,userName,true);
			if(message.equals("SUCCESS")){
				// The new user's id is looked up within the organisation held in the thread-local
				// context, so that context must be set for this request.
				Long orgId=Long.valueOf(MSPUtil.getOrgIdFromThreadLocal().toString());
				long userId1=MSPUtil.getUserId(userName, orgId);
				// Registers the API side of the user with its resolved host list, optional key and
				// certificate bytes, and the hostCheck flag.
				PMPAPIUtils.AddCLIUser(userId1,fname,dnsName, pkData,xmlrpcCert,hostCheck);
				safeClose(pkDataIns);
				safeClose(xmlrpcCertIns);
				// In RAM-only editions the new user is also given global ownership.
				if (FeatureEditionMapper.isRAMOnly()) {
					UserSharingUtil.performGlobalOwnership(userId1);
				}
				PersistenceHandler.userAudit(userName, loginUser, ipAddress,AuditConstants.userAdded);
				WebViewAPI.sendResponse(request, response, isSuccess,  I18NUserUtil.getMsg("java.AddAPIUser.API_User__userName_has", userName), null);
				return;
			}else{
				PersistenceHandler.userAudit(userName, loginUser, ipAddress,AuditConstants.userAdditionFailed, I18NUtil.getMsg("java.AddAPIUser.API_User_addtion_failed"));
				WebViewAPI.sendResponse(request, response, false, message, null);
				return;
			}

		}catch (UnknownHostException uexp) {
			PersistenceHandler.userAudit(userName, loginUser, ipAddress,AuditConstants.userAdditionFailed, I18NUtil.getMsg("java.ImportResourcesAction.Unknown_host_name")+uexp.getMessage());
			WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.ImportResourcesAction.Unknown_host_name")+uexp.getMessage(), null);
			return;
		}catch (Exception exp) {
			log.log(Level.INFO,exp.getMessage());
			PersistenceHandler.userAudit(userName, loginUser, ipAddress, AuditConstants.userAdditionFailed,I18NUtil.getMsg("java.AddAPIUser.API_User_addtion_failed"));
			WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AddUser.User_Addition_Failed"), null);
			return;
		}
	}
	/**
	 * Null streams are ignored, and a failed close is logged instead of thrown, so cleanup never
	 * aborts the response.
	 */
	private void safeClose(InputStream input){
		try{
			if (input != null) {
				input.close();
			}
		} catch (Exception e) {
			log.log(Level.INFO,"Exception occured while try to close inputstream objects : "+e.getMessage());
			log.log(Level.FINEST, "Exception occured while try to close inputstream objects : "+e.getMessage(), e);
		}
	}
}
