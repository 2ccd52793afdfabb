/*
 * Handles the form that creates a discovery profile. It first inserts a base profile row whose
 * numeric type comes from the profileType parameter: "2" SNMP, "3" VMware, "4" Linux, "5" AWS or
 * "6" Azure. It then looks up the new row's id by name and type, and stores type-specific
 * credentials under that id. Each branch checks its request parameters before the second insert,
 * and when the check or that insert fails, the base row is deleted again. Types 4 to 6 gather
 * settings into a HashMap for a single DiscoveryUtils call and return early on some failures,
 * while the remaining paths reach the shared tail, which deletes on failure, writes an audit
 * record and sends the response.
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
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DiscoveryProfileAction extends DefaultViewController implements WebConstants
{
	public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String eventType) throws Exception
	{
		// Stays 0 when profileType matches no branch or the base insert fails, so the tail then
		// calls deleteDiscoveryProfile(0L).
		Long profileId = 0L;
		String profile = request.getParameter("PROF_NAME");
		// PROF_NAME and profileType must be present: trim on a null parameter throws
		// NullPointerException before anything is stored.
		profile = profile.trim();
		String profileDesc = request.getParameter("PROF_DESC");
		String profileType = request.getParameter("profileType");
		profileType = profileType.trim();
		String user = PasstrixliteUtil.getUserName(request);
		String ipAddress = ClientUtil.getRemoteHost(request);
		boolean isSuccess = false;
		boolean isDiscoverySuccess = false;
		if(profileType.equals("2"))
		{
			isDiscoverySuccess = DiscoveryUtils.addDiscoveryProfile(profile,profileDesc,2L);
			if(isDiscoverySuccess)
			{
				// The id is found by the trimmed name plus type, so it must be looked up only
				// after addDiscoveryProfile has returned true.
				profileId = DiscoveryUtils.getDiscoveryId(profile,2L);
				String snmpVersion = request.getParameter("snmp_version");
				String snmpPort	= request.getParameter("snmp_port");
				String read = request.getParameter("snmp_readcommunity");
				String write = request.getParameter("snmp_writecommunity");
				String snmpUserName = request.getParameter("snmp_username");
				String context = request.getParameter("snmp_contextname");
				String authProtocol = request.getParameter("snmp_authprotocol");
				String authPassword = request.getParameter("snmp_authpassword");
				String privProtocol = request.getParameter("snmp_privprotocol");
				String privPassword = request.getParameter("snmp_privpassword");
				String authResourceId = request.getParameter("SNMP_PR_AUTHPASSWORD_SysName");
				String authAccountId = request.getParameter("SNMP_PR_AUTHPASSWORD_accName");
				String privResourceId = request.getParameter("SNMP_PR_PRIVPASSWORD_SysName");
				String privAccountId = request.getParameter("SNMP_PR_PRIVPASSWORD_accName");
				// Versions "1" and "2" need a non-empty read community. Version "3" needs a user
				// name, an auth protocol that is neither empty nor "-", and either an auth
				// password or both the auth resource id and account id. Every version needs a
				// non-empty port. For example, version "3" with user "u" and protocol "-" fails,
				// so isSuccess stays false and the tail deletes the base row.
				if((((snmpVersion.equals("1") || snmpVersion.equals("2")) && read!=null && !read.equals(""))|| (snmpVersion.equals("3") && snmpUserName!=null && !snmpUserName.equals("") && authProtocol!=null && !authProtocol.equals("") && !authProtocol.equals("-") && (authPassword!=null && !authPassword.equals("") || (authResourceId!=null && !authResourceId.equals("")&& authAccountId!=null && !authAccountId.equals(""))))) && (snmpPort!=null && !snmpPort.equals("")))
					isSuccess = DiscoveryUtils.addSNMPProfile(profileId,user,ipAddress,snmpVersion,snmpPort,read,write,snmpUserName,context,authProtocol,authPassword,privProtocol,privPassword,authResourceId,authAccountId,privResourceId,privAccountId);
			}
		}
		else if(profileType.equals("3"))
		{
			isDiscoverySuccess = DiscoveryUtils.addDiscoveryProfile(profile,profileDesc,3L);
			if(isDiscoverySuccess)
			{
				profileId = DiscoveryUtils.getDiscoveryId(profile,3L);
				String vmwarePort = request.getParameter("vmware_port");
				String vmUserName = request.getParameter("VM_USER_NAME");
				String vmPassword = request.getParameter("VM_PASSWD");
				String resourceId = request.getParameter("vm_SysName");
				String accountId = request.getParameter("vm_accName");
				// Requires port and user name, plus either a password or both resource id and
				// account id; otherwise isSuccess stays false and the tail removes the profile.
				if((vmwarePort!=null && !vmwarePort.equals("")) && (vmUserName!=null && !vmUserName.equals("")) && (vmPassword!=null && !vmPassword.equals("") || (resourceId!=null && !resourceId.equals("") && accountId!=null && !accountId.equals(""))))
					isSuccess = DiscoveryUtils.addVmwareProfile(profileId,user,ipAddress,vmwarePort,vmUserName,vmPassword,resourceId,accountId);
			}
		}
		else if("4".equals(profileType))
		{
			HashMap linuxProfileData=new HashMap();
			isDiscoverySuccess = DiscoveryUtils.addDiscoveryProfile(profile,profileDesc,4L);
			if(!isDiscoverySuccess){
				// Reached only when the base insert failed, so nothing needs deleting, isSuccess
				// is still false, and no audit record is written on this path.
				return WebViewAPI.sendResponse(request, response,isSuccess && isDiscoverySuccess, I18NUserUtil.getMsg("java.client.action.DiscoveryProfileAction.Discovery_profile_failed"), null);
			}
			
			profileId = DiscoveryUtils.getDiscoveryId(profile,4L);
			String linuxSshPort = request.getParameter("linux_port");
			// An absent or empty port falls back to the SSH default 22; any other non-numeric
			// value makes Long.parseLong below throw NumberFormatException out of the method.
			if(linuxSshPort==null || "".equals(linuxSshPort))
				linuxSshPort = "22";
			request.getParameter("linux_user_rbutton1");
			linuxProfileData.put("profileId", profileId);
			// Zero ids are placeholders for credentials that are not taken from stored accounts;
			// the pmpaccount cases overwrite the user pair.
			linuxProfileData.put("linuxUserResourceId", 0L);
			linuxProfileData.put("linuxUserAccountId", 0L);
			linuxProfileData.put("linuxRootResourceId", 0L);
			linuxProfileData.put("linuxRootAccountId", 0L);
			linuxProfileData.put("linuxElevationType", "user");
			boolean checkAuthFlagUsr=false;
			linuxProfileData.put("profileId", DiscoveryUtils.getDiscoveryId(profile,4L));
			linuxProfileData.put("linuxSshPort",Long.parseLong(linuxSshPort));
			linuxProfileData.put("linuxUserName", request.getParameter("LINUX_USER_NAME"));
			linuxProfileData.put("linuxUserPrompt", request.getParameter("linux_user_prompt"));
			String temp=request.getParameter("linux_user_rbutton1");
			linuxProfileData.put("userAuthType",temp);
			// Switching on a String throws NullPointerException when linux_user_rbutton1 is
			// absent.
			switch(temp){
			case "linuxuserpasswd":
				linuxProfileData.put("linuxUserPassword", request.getParameter("LINUX_USER_PASSWD"));
				checkAuthFlagUsr=true;
				break;

			case "pmpaccount":
				// Resource and account ids must parse as longs, or NumberFormatException
				// propagates out of processViewEvent.
				linuxProfileData.put("linuxUserResourceId", Long.parseLong(request.getParameter("linux_user_SysName")));
				linuxProfileData.put("linuxUserAccountId", Long.parseLong(request.getParameter("linux_user_accName")));
				checkAuthFlagUsr=true;
				break;

			case "linuxuserpki":
				// Reads the uploaded key from the multipart list stored as a request attribute
				// under field "PRIVATEKEY"; a null result deletes the base row and returns a
				// resource-addition failure message.
				byte[] keyFile=DiscoveryUtils.convertKeyFiletoBinaryArray((ArrayList) request.getAttribute("MULTIPART_FORM_REQUEST"), "PRIVATEKEY");
				if(keyFile!=null)
				{
					linuxProfileData.put("linuxprivatekeyFileName", request.getParameter("SSHPRIVKEYFILENAME"));
					linuxProfileData.put("linuxprivatekeyPass", request.getParameter("PRIVATEKEYPASS"));
					linuxProfileData.put("linuxprivatekeyFile",keyFile);
					checkAuthFlagUsr=true;
					break;
				}
				else
				{
					checkAuthFlagUsr=false;
					DiscoveryUtils.deleteDiscoveryProfile(profileId);
					return WebViewAPI.sendResponse(request, response,false, I18NUserUtil.getMsg("java.AddResourceAction.Resource_addition_failed_16mb"), null);
				}
			// Any unrecognised auth type leaves the user flag false, which the check after root
			// handling turns into deletion and failure.
			default:
				checkAuthFlagUsr=false;
				break;
			}

			temp=request.getParameter("accountDiscoveryCheck");
			linuxProfileData.put("accountDiscoveryCheck", temp);
			// Root credentials count as satisfied unless account discovery is "enable". Then
			// elevation "sudo" passes, "su" passes only with root auth type linuxrootpasswd or
			// pmpaccount, and any other elevation value fails.
			boolean checkAuthFlagRoot=true;
			if(temp!=null && "enable".equals(temp))
			{
				temp=request.getParameter("elevationType");
				checkAuthFlagRoot=false;
				linuxProfileData.put("linuxElevationType", temp);
				if(temp!=null && "su".equals(temp))
				{
					String rootAuthType=request.getParameter("linux_root_rbutton1");
					linuxProfileData.put("linuxRootName", request.getParameter("LINUX_ROOT_NAME"));
					linuxProfileData.put("linuxRootPrompt", request.getParameter("linux_root_prompt"));
					linuxProfileData.put("linuxRootAuthType", rootAuthType);
					if("linuxrootpasswd".equals(rootAuthType)){
						linuxProfileData.put("linuxRootPassword", request.getParameter("LINUX_ROOT_PASSWD"));
						checkAuthFlagRoot=true;
					}else if("pmpaccount".equals(rootAuthType)){
						linuxProfileData.put("linuxRootResourceId", request.getParameter("linux_root_SysName"));
						linuxProfileData.put("linuxRootAccountId", request.getParameter("linux_root_accName"));
						checkAuthFlagRoot=true;
					}else{
						checkAuthFlagRoot=false;
					}
				}else if(temp!=null && "sudo".equals(temp))
				{
					checkAuthFlagRoot=true;
				}
			}

			// Both user and root checks must pass; isSuccess is still false here, so the response
			// reports failure after the base row is deleted.
			if(!checkAuthFlagUsr || !checkAuthFlagRoot){
				DiscoveryUtils.deleteDiscoveryProfile(profileId);
				return WebViewAPI.sendResponse(request, response,isSuccess && isDiscoverySuccess, I18NUserUtil.getMsg("java.client.action.DiscoveryProfileAction.Discovery_profile_failed"), null);
			}

			// The result feeds the shared tail, which deletes the base row when this insert
			// returns false.
			isSuccess = DiscoveryUtils.addLinuxProfile(linuxProfileData);

		} else if ("5".equals(profileType))
		{
			HashMap AwsProfileData = new HashMap();
			isDiscoverySuccess = DiscoveryUtils.addDiscoveryProfile(profile, profileDesc, 5L);

			// Same early return as the Linux branch: the base insert failed, so there is nothing
			// to delete.
			if (!isDiscoverySuccess) {
				return WebViewAPI.sendResponse(request, response,
				        isSuccess && isDiscoverySuccess,
				        I18NUserUtil.getMsg("java.client.action.DiscoveryProfileAction.Discovery_profile_failed"), null);
			}

			profileId = DiscoveryUtils.getDiscoveryId(profile, 5L);
			AwsProfileData.put("profileId", profileId);
			AwsProfileData.put("AwsUserResourceId", 0L);
			AwsProfileData.put("AwsUserAccountId", 0L);
			
			AwsProfileData.put("profileId", DiscoveryUtils.getDiscoveryId(profile, 5L));
			AwsProfileData.put("AwsUserName", request.getParameter("AWS_USER_NAME"));
			String userAuthType = request.getParameter("aws_dis_rbutton");
			AwsProfileData.put("userAuthType", userAuthType);
			boolean checkAuthFlagUsr = false;
			// Throws NullPointerException when aws_dis_rbutton is missing; the three cases mirror
			// the Linux user auth types with AWS parameter names.
			switch (userAuthType) {
				case "awsuserpasswd":
					AwsProfileData.put("AwsUserPassword", request.getParameter("AWS_USER_PASSWD"));
					checkAuthFlagUsr = true;
					break;
				case "pmpaccount":
					AwsProfileData.put("AwsUserResourceId", Long.parseLong(request.getParameter("aws_SysName")));
					AwsProfileData.put("AwsUserAccountId", Long.parseLong(request.getParameter("aws_accName")));
					checkAuthFlagUsr = true;
					break;
				case "awsuserpki":
					// The key is taken from multipart field "AWSPRIVATEKEY"; without it the base
					// row is deleted and the resource-addition failure message is returned.
					byte[] AwskeyFile = DiscoveryUtils.convertKeyFiletoBinaryArray((ArrayList) request.getAttribute("MULTIPART_FORM_REQUEST"), "AWSPRIVATEKEY");
					if (AwskeyFile != null) {
						AwsProfileData.put("AwsprivatekeyFileName", request.getParameter("AWSPRIVKEYFILENAME"));
						String privKeyPass = request.getParameter("AWSPRIVATEKEYPASS");
						if (!"".equals(privKeyPass)) {
							AwsProfileData.put("AwsprivatekeyPass", privKeyPass);
						} else {
							AwsProfileData.put("AwsprivatekeyPass", request.getParameter("AWSPRIVKEYFILENAME"));
						}
						AwsProfileData.put("AwsprivatekeyFile", AwskeyFile);
						checkAuthFlagUsr = true;
						break;
					} else {
						DiscoveryUtils.deleteDiscoveryProfile(profileId);
						return WebViewAPI.sendResponse(request, response,
						        false,
						        I18NUserUtil.getMsg("java.AddResourceAction.Resource_addition_failed_16mb"), null);
					}
				default:
					checkAuthFlagUsr = false;
					break;
			}
			// Reached with a false flag only through the default case, that is, an auth type other
			// than the three handled.
			if(!checkAuthFlagUsr) {
				DiscoveryUtils.deleteDiscoveryProfile(profileId);
				return WebViewAPI.sendResponse(request, response,
				        isSuccess && isDiscoverySuccess,
				        I18NUserUtil.getMsg("java.client.action.DiscoveryProfileAction.Discovery_profile_failed"), null);
			}
			
			// Success or failure is settled in the shared tail below.
			isSuccess = DiscoveryUtils.addAwsProfile(AwsProfileData);
		} else if ("6".equals(profileType)) 
		{
			HashMap azureProfileData = new HashMap();
			isDiscoverySuccess = DiscoveryUtils.addDiscoveryProfile(profile, profileDesc, 6L);

			if (!isDiscoverySuccess) {
				return WebViewAPI.sendResponse(request, response,
				        isSuccess && isDiscoverySuccess,
				        I18NUserUtil.getMsg("java.client.action.DiscoveryProfileAction.Discovery_profile_failed"), null);
			}

			// Lookup by name and type 6 mirrors the other branches; the two zero ids stay unless
			// pmpaccount is chosen.
			profileId = DiscoveryUtils.getDiscoveryId(profile, 6L);
			azureProfileData.put("profileId", profileId);
			azureProfileData.put("azureUserResourceId", 0L);
			azureProfileData.put("azureUserAccountId", 0L);

			azureProfileData.put("azureUserName", request.getParameter("AZURE_USER_NAME"));
			String userAuthType = request.getParameter("azure_user_rbutton1");
			azureProfileData.put("userAuthType", userAuthType);
			boolean checkAuthFlagUsr = false;
			// A null azure_user_rbutton1 throws NullPointerException; each case sets the flag only
			// after storing its credential fields.
			switch (userAuthType) {
				case "azureuserpasswd":
					azureProfileData.put("azureUserPassword", request.getParameter("AZURE_USER_PASSWD"));
					checkAuthFlagUsr = true;
					break;
				case "pmpaccount":
					azureProfileData.put("azureUserResourceId", Long.parseLong(request.getParameter("azure_user_SysName")));
					azureProfileData.put("azureUserAccountId", Long.parseLong(request.getParameter("azure_user_accName")));
					checkAuthFlagUsr = true;
					break;
				case "azureuserpki":
					// Multipart field "AZUREPRIVATEKEY" supplies the key; when it is absent, the
					// profile is deleted and the resource-addition failure message is sent.
					byte[] AzurekeyFile = DiscoveryUtils.convertKeyFiletoBinaryArray((ArrayList) request.getAttribute("MULTIPART_FORM_REQUEST"), "AZUREPRIVATEKEY");
					if (AzurekeyFile != null) {
						azureProfileData.put("azureprivatekeyFileName", request.getParameter("AZURESSHPRIVKEYFILENAME"));
						azureProfileData.put("azureprivatekeyPass", request.getParameter("AZUREPRIVATEKEYPASS"));
						azureProfileData.put("azureprivatekeyFile", AzurekeyFile);
						checkAuthFlagUsr = true;
						break;
					} else {
						DiscoveryUtils.deleteDiscoveryProfile(profileId);
						return WebViewAPI.sendResponse(request, response,
						        false,
						        I18NUserUtil.getMsg("java.AddResourceAction.Resource_addition_failed_16mb"), null);
					}
				default:
					checkAuthFlagUsr = false;
					break;
			}

			// Only the default case leaves the flag false here, since the key-file failure already
			// returned.
			if (!checkAuthFlagUsr) {
				DiscoveryUtils.deleteDiscoveryProfile(profileId);
				return WebViewAPI.sendResponse(request, response,
				        isSuccess && isDiscoverySuccess,
				        I18NUserUtil.getMsg("java.client.action.DiscoveryProfileAction.Discovery_profile_failed"), null);
			}

			isSuccess = DiscoveryUtils.addAzureProfile(azureProfileData);
		} 
		// Covers every path that arrives here without a stored credential record, including an
		// unknown profileType, where profileId is still 0.
		if(!isSuccess)
			 DiscoveryUtils.deleteDiscoveryProfile(profileId);
		// isDiscoverySuccess alone is not enough: the audit and message report success only when
		// the credential insert also succeeded.
		if(isSuccess && isDiscoverySuccess)
		{
			PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Profile")+" : "+profile,I18NUserUtil.getMsg("java.AddAccountAction.NA") ,user,ipAddress,AuditConstants.discoveryProfileAdded,I18NUtil.getMsg("java.client.action.DiscoveryProfileAction.Discovery_profile_added"));
			return WebViewAPI.sendResponse(request, response,isSuccess && isDiscoverySuccess, I18NUserUtil.getMsg("java.client.action.DiscoveryProfileAction.Discovery_profile_added"), null);
		}
		else 
		{
			// Failure is audited with the same profile label, so attempts that were rolled back
			// still leave an audit trail.
			PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Profile")+" : "+profile,I18NUserUtil.getMsg("java.AddAccountAction.NA") ,user,ipAddress,AuditConstants.discoveryProfileAdditionFalied,I18NUtil.getMsg("java.PersistenceHandler.Discovery_Profile_Addition_Failed"));
			return WebViewAPI.sendResponse(request, response,isSuccess && isDiscoverySuccess, I18NUserUtil.getMsg("java.client.action.DiscoveryProfileAction.Discovery_profile_failed"), null);
		}
	}
	
	
}
