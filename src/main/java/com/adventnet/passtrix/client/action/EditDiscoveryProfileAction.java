/*
 * Handles a request to edit an existing discovery profile: it reads the profile ID, name,
 * description and type, then branches on the type strings "2" through "6". Each branch first calls
 * DiscoveryUtils.editDiscoveryProfile to update the shared profile fields. Only if that succeeds
 * does it check the type-specific credential parameters and call the matching DiscoveryUtils edit
 * method. The two boolean results are combined at the end, which writes one audit record and sends
 * one response through WebViewAPI.sendResponse. Branches "4" to "6" can instead return a failure
 * response early, and those paths write no audit record.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * View controller whose only override is processViewEvent; it keeps no fields, so all state lives
 * in locals for one request.
 */
public class EditDiscoveryProfileAction extends DefaultViewController implements WebConstants {
    /**
     * Returns whatever WebViewAPI.sendResponse produces, success or failure, with a localized
     * message. The eventType argument is not read, so every event on this view is treated as an
     * edit.
     */
    @Override
	public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String eventType)
			throws Exception{
		String user = PasstrixliteUtil.getUserName(request);
		String ipAddress=ClientUtil.getRemoteHost(request);
		String profileStr = request.getParameter("profileId");
		// A missing or non-numeric profileId makes Long.parseLong throw NumberFormatException
		// before anything is changed.
		Long profileId = Long.parseLong(profileStr);
		String profile = request.getParameter("PROF_NAME");
		profile = profile.trim();
		String profileDesc = request.getParameter("PROF_DESC");
		String profileType = request.getParameter("profileType");
		// The profileType parameter must be present, since trim() on null throws. A value matching
		// none of "2" to "6" skips every branch and leaves both flags false, so the request ends
		// in the failure audit and response at the bottom.
		profileType = profileType.trim();
		// isSuccess tracks the type-specific edit and isDiscoverySuccess the shared-field edit;
		// only both true counts as success.
		boolean isSuccess = false;
		boolean isDiscoverySuccess = false;
		
		if(profileType.equals("2")) { //No I18N
			// The shared fields are written before the type-specific fields are validated. If
			// validation or the type-specific edit then fails, this method does not undo that
			// first edit.
			isDiscoverySuccess = DiscoveryUtils.editDiscoveryProfile(profileId,profile,profileDesc,new Long(2L)); //No I18N
			if(isDiscoverySuccess){
				String snmpVersion = request.getParameter("snmp_version"); //No I18N
				String snmpPort = request.getParameter("snmp_port"); //No I18N
				String read = request.getParameter("snmp_readcommunity"); //No I18N
				String write = request.getParameter("snmp_writecommunity"); //No I18N

				String snmpUserName = request.getParameter("snmp_username"); //No I18N
				String context = request.getParameter("snmp_contextname"); //No I18N
				String authProtocol = request.getParameter("snmp_authprotocol"); //No I18N
				String authPassword = request.getParameter("snmp_authpassword"); //No I18N
				String privProtocol = request.getParameter("snmp_privprotocol"); //No I18N
				String privPassword = request.getParameter("snmp_privpassword"); //No I18N
				String authResourceId = request.getParameter("SNMP_PR_AUTHPASSWORD_SysName"); //No I18N
				String authAccountId = request.getParameter("SNMP_PR_AUTHPASSWORD_accName"); //No I18N
				String privResourceId = request.getParameter("SNMP_PR_PRIVPASSWORD_SysName"); //No I18N
				String privAccountId = request.getParameter("SNMP_PR_PRIVPASSWORD_accName"); //No I18N

				// Passes when the port is non-empty and either the version is "1" or "2" with a
				// non-empty read community, or the version is "3" with a non-empty user name, an
				// auth protocol that is neither empty nor "-", and either an auth password or both
				// auth resource and account IDs. For example, version "3" with protocol "-" fails
				// and isSuccess stays false. A missing snmp_version throws on equals.
				if(
				((((snmpVersion.equals("1"))||(snmpVersion.equals("2"))) && (read!=null) &&(!read.equals("")))
				||((snmpVersion.equals("3")) && ((snmpUserName != null)&&(!snmpUserName.equals("")))&&((authProtocol != null) && (!authProtocol.equals(""))&&(!authProtocol.equals("-")))&& (((authPassword!= null)&&(!authPassword.equals("")))|| (((authResourceId!= null)&&(!authResourceId.equals("")))&&((authAccountId!= null)&&(!authAccountId.equals("")))))
				))&&(snmpPort != null)&&(!snmpPort.equals("")))//No I18N
				{
					isSuccess = DiscoveryUtils.editSNMPProfile(profileId,user,ipAddress,snmpVersion,snmpPort,read,write,snmpUserName,context,authProtocol,authPassword,privProtocol,privPassword, authResourceId, authAccountId, privResourceId, privAccountId );
				}
			}
		}
		else if(profileType.equals("3")) { //No I18N
			isDiscoverySuccess = DiscoveryUtils.editDiscoveryProfile(profileId,profile,profileDesc,new Long(3L));
			if(isDiscoverySuccess){
				String vmwarePort = request.getParameter("vmware_port"); //No I18N
				String vmUserName = request.getParameter("VM_USER_NAME"); //No I18N
				String vmPassword = request.getParameter("VM_PASSWD"); //No I18N
				String resourceId = request.getParameter("vm_SysName"); //No I18N
				String accountId = request.getParameter("vm_accName"); //No I18N

				// Needs a non-empty port and user name, plus either a non-empty password or both
				// resource and account IDs. Because && binds tighter than ||, a password alone
				// satisfies the last part.
				if( vmwarePort != null && !vmwarePort.equals("") && vmUserName != null && !vmUserName.equals("")&&((vmPassword != null && !vmPassword.equals(""))|| ((resourceId!= null)&&(!resourceId.equals("")))&&((accountId!= null)&&(!accountId.equals("")))))

				{
					isSuccess = DiscoveryUtils.editVmwareProfile(profileId,user,ipAddress,vmwarePort,vmUserName,vmPassword, resourceId, accountId);
				}
			}
		}
		else if("4".equals(profileType)) { //No I18N
			HashMap linuxProfileData = new HashMap();
			isDiscoverySuccess = DiscoveryUtils.editDiscoveryProfile(profileId,profile,profileDesc,new Long(4L));
			// Unlike branches "2" and "3", a failed shared edit returns at once with the generic
			// failure message, so no audit record is written.
			if(!isDiscoverySuccess) {
				return WebViewAPI.sendResponse(request, response, isSuccess && isDiscoverySuccess, I18NUserUtil.getMsg("java.client.action.DiscoveryProfileAction.Discovery_profile_failed"), null);
			}

			String linuxSshPort=request.getParameter("linux_port");
			// An absent or empty SSH port falls back to "22". Any other non-numeric value makes
			// Long.parseLong below throw.
			if(linuxSshPort==null||"".equals(linuxSshPort)) {
				linuxSshPort="22";
			}

			String temp;
			boolean checkAuthFlagUsr = false;
			// The four ID keys and the elevation type are given defaults, so they exist in the map
			// even when password or key auth is chosen. The pmpaccount case or the su path may
			// replace them.
			linuxProfileData.put("linuxUserResourceId", 0L);
			linuxProfileData.put("linuxUserAccountId", 0L);
			linuxProfileData.put("linuxRootResourceId", 0L);
			linuxProfileData.put("linuxRootAccountId", 0L);
			linuxProfileData.put("linuxElevationType", "user");
			// The stored profileId is looked up again by profile name and type 4 rather than taken
			// from the request parameter.
			linuxProfileData.put("profileId", DiscoveryUtils.getDiscoveryId(profile,new Long(4L)));
			linuxProfileData.put("linuxSshPort" , Long.parseLong(linuxSshPort));
			linuxProfileData.put("linuxUserName" , request.getParameter("LINUX_USER_NAME")); //No I18N
			linuxProfileData.put("linuxUserPrompt" , request.getParameter("linux_user_prompt")); //No I18N


			temp = request.getParameter("linux_user_rbutton1"); //No I18N
			linuxProfileData.put("userAuthType" , temp);
			// Switching on a null String throws NullPointerException, so the auth-type radio
			// parameter must be sent. An unrecognized value reaches default and fails the check
			// below.
			switch(temp){
			case "pmpaccount": //No I18N
				linuxProfileData.put("linuxUserResourceId" , Long.parseLong(request.getParameter("linux_user_SysName"))); //No I18N
				linuxProfileData.put("linuxUserAccountId" , Long.parseLong(request.getParameter("linux_user_accName"))); //No I18N
				checkAuthFlagUsr = true;
				break;

			case "linuxuserpasswd": //No I18N
				linuxProfileData.put("linuxUserPassword" , request.getParameter("LINUX_USER_PASSWD")); //No I18N
				checkAuthFlagUsr = true;
				break;

			case "linuxuserpki": //No I18N
				// If the license check fails, checkAuthFlagUsr stays false and the request ends
				// with the failure response at the end of this branch.
				if(PKIDataIntegrationUtil.isKeyAdditionAllowedBasedOnLicense()){

					ArrayList multipartreq = (ArrayList) request.getAttribute("MULTIPART_FORM_REQUEST");
					byte[] keyFile = DiscoveryUtils.convertKeyFiletoBinaryArray(multipartreq , "PRIVATEKEY");
					// A non-null key file adds its name, passphrase and bytes to the map. With no
					// file, the request fails only when the form marks a new key as wished;
					// otherwise it proceeds with no key entries in the map.
					if(keyFile != null){
						linuxProfileData.put("linuxprivatekeyFileName" , request.getParameter("SSHPRIVKEYFILENAME")); //No I18N
						linuxProfileData.put("linuxprivatekeyPass" , request.getParameter("PRIVATEKEYPASS")); //No I18N
						linuxProfileData.put("linuxprivatekeyFile" , keyFile); //No I18N
						checkAuthFlagUsr = true;
					}
					else if("NewSSHKeyISWished".equals(request.getParameter("checkLinuxSSH"))) { //No I18N
						checkAuthFlagUsr = false;
						return WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AddResourceAction.Resource_addition_failed_16mb"), null);
					}
					else{
						checkAuthFlagUsr = true;
					}
				}
				break;
			default:
				checkAuthFlagUsr = false;
				break;
			}

			// Root credentials are checked only when account discovery is "enable"; otherwise this
			// stays true. With "enable", "sudo" passes, and "su" passes only with root auth
			// "linuxrootpasswd" or "pmpaccount". Any other elevation value, or null, fails.
			boolean checkAuthFlagRoot = true;
			temp = request.getParameter("accountDiscoveryCheck");
			linuxProfileData.put("accountDiscoveryCheck", temp); //No I18N
			if(temp != null && "enable".equals(temp))
			{
				checkAuthFlagRoot = false;
				temp = request.getParameter("elevationType");
				linuxProfileData.put("linuxElevationType", temp); //No I18N
				if(temp!= null && "su".equals(temp))
				{
					temp = request.getParameter("linux_root_rbutton1");
					linuxProfileData.put("linuxRootName" , request.getParameter("LINUX_ROOT_NAME")); //No I18N
					linuxProfileData.put("linuxRootPrompt" , request.getParameter("linux_root_prompt")); //No I18N
					linuxProfileData.put("linuxRootAuthType" , temp); //No I18N
					if("linuxrootpasswd".equals(temp))
					{
						linuxProfileData.put("linuxRootPassword" , request.getParameter("LINUX_ROOT_PASSWD")); //No I18N
						checkAuthFlagRoot = true;
					}
					else if("pmpaccount".equals(temp))
					{
						// Unlike the user IDs, which go through Long.parseLong, the root resource
						// and account IDs go into the map as the raw parameter strings.
						linuxProfileData.put("linuxRootResourceId" , request.getParameter("linux_root_SysName"));  //No I18N
						linuxProfileData.put("linuxRootAccountId" , request.getParameter("linux_root_accName")); //No I18N
						checkAuthFlagRoot = true;
					}
					else
					{
						checkAuthFlagRoot = false;
					}
				}
				else if(temp!= null && "sudo".equals(temp))
				{
					checkAuthFlagRoot = true;
				}
			}
			// Both the user and root checks must pass before editLinuxProfile runs. Otherwise the
			// request returns early, and because isSuccess is still false the response reports
			// failure.
			if(checkAuthFlagUsr && checkAuthFlagRoot){
				isSuccess = DiscoveryUtils.editLinuxProfile(linuxProfileData);
			}
			else

			{
				return WebViewAPI.sendResponse(request, response, isSuccess && isDiscoverySuccess, I18NUserUtil.getMsg("java.client.action.DiscoveryProfileAction.Discovery_profile_failed"), null);
			}
		}
		else if("5".equals(profileType)) //No I18N
		{

			HashMap AwsProfileData = new HashMap();
			isDiscoverySuccess = DiscoveryUtils.editDiscoveryProfile(profileId,profile,profileDesc,new Long(5L));
			if(!isDiscoverySuccess) {
				return WebViewAPI.sendResponse(request, response, isSuccess && isDiscoverySuccess, I18NUserUtil.getMsg("java.client.action.DiscoveryProfileAction.Discovery_profile_failed"), null);
			}
			// profileId is replaced by the ID looked up by name and type 5, and that value is what
			// the map carries.
			profileId = DiscoveryUtils.getDiscoveryId(profile,new Long(5L));
			AwsProfileData.put("profileId",profileId);
			String temp;
			boolean checkAuthFlagUsr = false;
			AwsProfileData.put("AwsUserResourceId", 0L);
			AwsProfileData.put("AwsUserAccountId", 0L);
			AwsProfileData.put("profileId", DiscoveryUtils.getDiscoveryId(profile,new Long(5L)));
			AwsProfileData.put("AwsUserName" , request.getParameter("AWS_USER_NAME")); //No I18N


			temp = request.getParameter("aws_dis_rbutton"); //No I18N
			AwsProfileData.put("userAuthType" , temp);
			// Same dispatch as the branch above: pmpaccount parses both IDs as longs, a password
			// is stored as given, and the key option depends on the license check and an uploaded
			// file. A missing or unknown choice leaves the flag false.
			switch(temp){
				case "pmpaccount": //No I18N
					AwsProfileData.put("AwsUserResourceId" , Long.parseLong(request.getParameter("aws_SysName"))); //No I18N
					AwsProfileData.put("AwsUserAccountId" , Long.parseLong(request.getParameter("aws_accName"))); //No I18N
					checkAuthFlagUsr = true;
					break;

				case "awsuserpasswd": //No I18N
					AwsProfileData.put("AwsUserPassword" , request.getParameter("AWS_USER_PASSWD")); //No I18N
					checkAuthFlagUsr = true;
					break;

				case "awsuserpki": //No I18N
					if(PKIDataIntegrationUtil.isKeyAdditionAllowedBasedOnLicense()){

						ArrayList multipartreq = (ArrayList) request.getAttribute("MULTIPART_FORM_REQUEST");
						byte[] keyFile = DiscoveryUtils.convertKeyFiletoBinaryArray(multipartreq , "AWSPRIVATEKEY");
						if(keyFile != null){

							AwsProfileData.put("AwsprivatekeyFileName" , request.getParameter("AWSPRIVKEYFILENAME")); //No I18N
							String pass = request.getParameter("AWSPRIVATEKEYPASS");
							// A non-empty passphrase, or an absent one (null), is stored as given.
							// Only an empty string is replaced by the value of the
							// AWSPRIVKEYFILENAME parameter.
							if(!"".equals(pass)) {
									AwsProfileData.put("AwsprivatekeyPass" , pass); //No I18N
							}
							else{
								AwsProfileData.put("AwsprivatekeyPass" , request.getParameter("AWSPRIVKEYFILENAME")); //No I18N
							}
							AwsProfileData.put("AwsprivatekeyFile" , keyFile); //No I18N
							checkAuthFlagUsr = true;
						}
						else if("NewAwsKeyISWished".equals(request.getParameter("checkAwsKey"))) { //No I18N
							checkAuthFlagUsr = false;
							return WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AddResourceAction.Resource_addition_failed_16mb"), null);
						}
						else{
							checkAuthFlagUsr = true;
						}
					}
					break;
				default:
					checkAuthFlagUsr = false;
					break;
			}

			// With no root or elevation step in this branch, the user credential check alone
			// decides whether editAwsProfile runs.
			if(checkAuthFlagUsr ){
				isSuccess = DiscoveryUtils.editAwsProfile(AwsProfileData);
			}
			else
			{
				return WebViewAPI.sendResponse(request, response, isSuccess && isDiscoverySuccess, I18NUserUtil.getMsg("java.client.action.DiscoveryProfileAction.Discovery_profile_failed"), null);
			}
		}
		else if("6".equals(profileType)) //No I18N
		{

			HashMap azureProfileData = new HashMap();
			isDiscoverySuccess = DiscoveryUtils.editDiscoveryProfile(profileId,profile,profileDesc,new Long(6L));
			if(!isDiscoverySuccess) {
				return WebViewAPI.sendResponse(request, response, isSuccess && isDiscoverySuccess, I18NUserUtil.getMsg("java.client.action.DiscoveryProfileAction.Discovery_profile_failed"), null);
			}
			// This lookup uses type 5. The profileId key it sets is replaced two lines below by
			// the lookup with type 6, so the map carries the type-6 ID.
			profileId = DiscoveryUtils.getDiscoveryId(profile,new Long(5L));
			azureProfileData.put("profileId",profileId);
			String temp;
			boolean checkAuthFlagUsr = false;
			azureProfileData.put("azureUserResourceId", 0L);
			azureProfileData.put("azureUserAccountId", 0L);
			azureProfileData.put("profileId", DiscoveryUtils.getDiscoveryId(profile,new Long(6L)));
			azureProfileData.put("azureUserName" , request.getParameter("AZURE_USER_NAME")); //No I18N


			temp = request.getParameter("azure_user_rbutton1"); //No I18N
			azureProfileData.put("userAuthType" , temp);
			// The Azure choices mirror the other credential branches, with their own parameter
			// names and the AZUREPRIVATEKEY multipart field. A missing radio value throws, and an
			// unknown one fails the check.
			switch(temp){
				case "pmpaccount": //No I18N
					azureProfileData.put("azureUserResourceId" , Long.parseLong(request.getParameter("azure_user_SysName"))); //No I18N
					azureProfileData.put("azureUserAccountId" , Long.parseLong(request.getParameter("azure_user_accName"))); //No I18N
					checkAuthFlagUsr = true;
					break;

				case "azureuserpasswd": //No I18N
					azureProfileData.put("azureUserPassword" , request.getParameter("AZURE_USER_PASSWD")); //No I18N
					checkAuthFlagUsr = true;
					break;

				case "azureuserpki": //No I18N
					if(PKIDataIntegrationUtil.isKeyAdditionAllowedBasedOnLicense()){

						ArrayList multipartreq = (ArrayList) request.getAttribute("MULTIPART_FORM_REQUEST");
						byte[] keyFile = DiscoveryUtils.convertKeyFiletoBinaryArray(multipartreq , "AZUREPRIVATEKEY");
						if(keyFile != null){

							azureProfileData.put("azureprivatekeyFileName" , request.getParameter("AZURESSHPRIVKEYFILENAME")); //No I18N
							azureProfileData.put("azureprivatekeyPass" , request.getParameter("AZUREPRIVATEKEYPASS")); //No I18N
							azureProfileData.put("azureprivatekeyFile" , keyFile); //No I18N
							checkAuthFlagUsr = true;
						}
						else if("NewAzureSSHKeyISWished".equals(request.getParameter("checkAzureSSH"))) { //No I18N
							checkAuthFlagUsr = false;
							return WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AddResourceAction.Resource_addition_failed_16mb"), null);
						}
						else{
							checkAuthFlagUsr = true;
						}
					}
					break;
				default:
					checkAuthFlagUsr = false;
					break;
			}

			// editAzureProfile runs only when a credential option passed; otherwise the request
			// returns the generic failure without an audit record.
			if(checkAuthFlagUsr ){
				isSuccess = DiscoveryUtils.editAzureProfile(azureProfileData);
			}
			else
			{
				return WebViewAPI.sendResponse(request, response, isSuccess && isDiscoverySuccess, I18NUserUtil.getMsg("java.client.action.DiscoveryProfileAction.Discovery_profile_failed"), null);
			}
		}

		// Branches "2" and "3" always reach this point, as do "4" to "6" once their type-specific
		// edit has run. Either the success or the failure audit record is written with the profile
		// name before the matching response is sent.
		if(isSuccess && isDiscoverySuccess)
		{
			// The audit detail is built with I18NUtil, while the response message below uses
			// I18NUserUtil, even though both use the same message key.
			PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Profile")+" : "+profile,I18NUserUtil.getMsg("java.AddAccountAction.NA"), user, ipAddress, AuditConstants.discoveryProfileEdited,I18NUtil.getMsg("java.client.action.EditDiscoveryProfileAction.Edit_Discovery_profile_success"));
			return WebViewAPI.sendResponse(request, response, isSuccess&&isDiscoverySuccess, I18NUserUtil.getMsg("java.client.action.EditDiscoveryProfileAction.Edit_Discovery_profile_success"), null);
		} else {
			PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Profile")+" : "+profile,I18NUserUtil.getMsg("java.AddAccountAction.NA"), user, ipAddress, AuditConstants.discoveryProfileEditingFailed,I18NUtil.getMsg("java.client.action.EditDiscoveryProfileAction.Edit_Discovery_profile_failed"));
			return WebViewAPI.sendResponse(request, response, isSuccess&&isDiscoverySuccess, I18NUserUtil.getMsg("java.client.action.EditDiscoveryProfileAction.Edit_Discovery_profile_failed"), null);
		}
	}
}
