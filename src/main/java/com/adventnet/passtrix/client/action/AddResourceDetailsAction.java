/*
 * Handles the form that adds a new resource or edits an existing one. The caller's role is checked
 * first: Resource_Edit for an edit and Resource_Add for an add. Request parameters are then read,
 * with default ports and flags. Certificate types are saved through a file-aware path, and all
 * other types through a fully populated ResourceDetails. After a successful save the resource's id
 * is looked up by name. That id is used to reset CLI set ids when the sync type moves away from
 * CustomCli, to map or unmap an app gateway, and to apply global ownership in RAM-only editions.
 * The reply is either a status message or, when proceed=true, the bare resource id as plain text.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.UserDefinedFields;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.utils.CLICommandsUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.ResourceDetails;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Optional;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stateless apart from the shared logger, so one instance can serve concurrent requests.
 */
public class AddResourceDetailsAction extends Action {

	private static Logger log = Logger.getLogger(AddResourceAction.class
			.getName());

	@Override
	public void execute(ActionContext context, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The user name and remote host are captured up front because the audit entry, the save
		// calls and the ResourceDetails objects all need them.
		String userName = PasstrixliteUtil.getUserName(request);
		String ipAddress = ClientUtil.getRemoteHost(request);
		String sysName = request.getParameter("SysName");
		// The trimmed name is what both the duplicate-name count and the later id-by-name lookups
		// use, so stray spaces cannot make the same name look new.
		if (sysName != null){
			sysName = sysName.trim();
		}
		boolean isSuccess = true;
		boolean isEdit = "true".equals(
				request.getParameter("isEdit"));
		Long resourceId = null;
		String oldSyncType = null;
		// The role check runs before any parameter is parsed or stored. On failure the attempt is
		// audited as access forbidden, a failure message matching add or edit is sent, and the
		// method returns.
		if (isEdit ? !request.isUserInRole("Resource_Edit") : !request.isUserInRole("Resource_Add")) {
			PersistenceHandler.userAudit(
					I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
							userName, ipAddress, AuditConstants.accessForbidden,
					I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
			WebViewAPI .sendResponse(request, response,
						false,
							isEdit ? I18NUserUtil
							.getMsg("java.PersistenceHandler.Resource_Modified_Failed")
							: I18NUserUtil
							.getMsg("java.AddResourceAction.Resource_addition_failed"),
							null);
			return;
		}
		// On edit RESOURCEID must be a number; Long.parseLong throws on null or non-numeric text,
		// which ends the request before anything is saved. The sync type is read before the update
		// so that it can be compared with the new one afterwards.
		if (isEdit) {
			String resourceIdStr = request.getParameter("RESOURCEID");
			resourceId = Long.parseLong(resourceIdStr);
			oldSyncType = PersistenceHandler.getSyncType(resourceId);
		}
		String dnsName = request.getParameter("DNSName");
		// Trimmed only when MSPUtil.isValid accepts the value; otherwise it is passed on
		// unchanged, possibly null.
		dnsName = MSPUtil.isValid(dnsName)? dnsName.trim(): dnsName;
		String sshPortString = request.getParameter("SSHPort");
		String rdpPortStr = request.getParameter("RDPPort");
		// Missing or rejected values fall back to 3389 for RDP and 5900 for VNC. A value that
		// passes isValid but is not numeric makes parseLong throw.
		Long rdpPort = MSPUtil.isValid(rdpPortStr)? Long.parseLong(rdpPortStr) : Long.valueOf(3389L);
		String vncPortStr = request.getParameter("VNCPort");
		Long vncPort = MSPUtil.isValid(vncPortStr)? Long.parseLong(vncPortStr) : Long.valueOf(5900L);
		// The VNC password is never null from here on, so the setters and addResource always
		// receive a string.
		String vncPassword = request.getParameter("VNCPassword") != null? request.getParameter("VNCPassword") : "";
		String sysType = request.getParameter("SysType");
		String sysDesc = request.getParameter("desc");
		String policy = request.getParameter("Rule");
		String Dept = request.getParameter("dept");
		// When the parameter is absent it becomes "0", which later means "remove any gateway
		// mapping" rather than "map to gateway 0".
		String appGatewayId = Optional.ofNullable(request.getParameter("appGatewayId")).orElse("0");
		String location = request.getParameter("location");
		String group = request.getParameter("group");
		String resourceURL = request.getParameter("resourceURL");
		// Checkbox-style flags are true whenever the parameter is present, whatever its value, and
		// false only when it is absent.
		boolean autologin = request.getParameter("url_autosubmit") != null;
		String icon = request.getParameter("Icon");
		String domainName = request.getParameter("res_domainname");
		String secDCName = request.getParameter("sec_dc_name");
		String tenantId = request.getParameter("tenant_id");
		String client_id = request.getParameter("client_id");
		String sapSystemId = request.getParameter("sap_id");
		String sapClientId = request.getParameter("sap_client");
		boolean domMemRDP = request.getParameter("domain_member_rdp") != null;
		boolean restrictLocAccRDP = request.getParameter("local_account_rdp") != null;
		boolean webSessionRecording = request.getParameter("web_session_recording") != null;
		boolean gatewaySessionRecording = request.getParameter("gateway_session_recording") != null;
		boolean webSessionRecordingDup = request.getParameter("web_session_recording_duplicate_tab") != null;
		boolean webSessionRecordingUrlLaunch = request.getParameter("web_session_recording_url_launch") != null;
		String result = "";
		// An SSH port that is null or empty becomes 22; for example "" gives 22 and "2222" gives
		// 2222. Non-numeric text throws.
		Long sshPort = (sshPortString != null && !sshPortString.equals("") ? Long
				.parseLong(sshPortString) : 22);
		Long aLAccountId = null;
		boolean execPwdAdm = request.getParameter("aix_pwdadm") != null;
		// The sync type comes from the submitted resource type and is compared with oldSyncType
		// once an edit has been saved.
		String syncType = ResourceUtils.getSyncType(sysType);
		ResourceUtils.isPKIEnabledResType(syncType);
		
		// Without a name nothing is stored, and the final else sends a failure.
		if (sysName != null) {
			// The count of resources with this name serves two purposes: it blocks a duplicate
			// add, and it picks the reply message further down. An edit is never rejected by it,
			// so a resource can keep its own name.
			int rowCount = PersistenceHandler.getRowCount(
					"Ptrx_Resource", "RESOURCENAME", sysName);
			HashMap resourceHash = PersistenceHandler
					.getResourceCustomFieldHash(request);
			Long returnResourceId = 0L;
			// A duplicate add skips the save and everything after it up to the message, which
			// leaves returnResourceId at 0.
			if (rowCount != 0 && !isEdit) {
				isSuccess = false;
				request.setAttribute("message", I18NUserUtil
						.getMsg("java.AddResourceAction.Resource_already_Exists"));
			} else {
				// Certificate types carry extra file contents. The helper returns the field hash
				// in slot 0 and the file streams in slot 1.
				boolean isCertificate = ResourceUtils.isCertificateType(sysType);
				if (isCertificate) {
					ArrayList list = UserDefinedFields
							.addResourceAddnlFileContents(request, resourceHash);
					HashMap<String, InputStream> fileHash = new HashMap<String, InputStream>();
					// An empty list keeps the original field hash and an empty file map.
					if (!list.isEmpty()) {
						resourceHash = (HashMap) list.get(0);
						fileHash = (HashMap) list.get(1);
					}
					// The certificate edit sets only name, type, DNS, description, policy,
					// department, location, icon, group, fields, URL, files and recording flags.
					// Ports, VNC and domain settings are not passed on this path.
					if (isEdit) {
						ResourceDetails rDetails = new ResourceDetails();
						rDetails.setResourceName(sysName);
						rDetails.setResourceType(sysType);
						rDetails.setDnsName(dnsName);
						rDetails.setDescription(sysDesc);
						rDetails.setPolicy(policy);
						rDetails.setDepartment(Dept);
						rDetails.setLocation(location);
						rDetails.setIcon(icon);
						rDetails.setGroupName(group);
						rDetails.setResourceHash(resourceHash);
						rDetails.setResourceURL(resourceURL);
						rDetails.setResAddnlFileHash(fileHash);
						rDetails.setResourceId(resourceId);
						rDetails.setIpAddress(ipAddress);
						rDetails.setLoginUser(userName);
						rDetails.setWebSessionRecording(webSessionRecording);
						rDetails.setGatewaySessionRecording(gatewaySessionRecording);
						rDetails.setWebSessionRecordingDup(webSessionRecordingDup);
						rDetails.setWebSessionRecordingUrlLaunch(webSessionRecordingUrlLaunch);
						
						isSuccess = PersistenceHandler.updateResourceDetails(rDetails,null,false);
					} else {
						isSuccess = ResourceUtils.addResource(sysName, dnsName,
								sshPort, rdpPort, null, sysDesc, policy, Dept,
								location, sysType, icon, group, null, null, null,
								null,null, userName, ipAddress, null, null,
								null, null, null, null, resourceHash,
								resourceURL, autologin, fileHash ,vncPort,vncPassword);

						// The new id is found by name, which relies on the duplicate check above.
						// The file column data is then stored against that id.
						resourceId = PersistenceHandler.getResourceId(sysName, null);
						UserDefinedFields.addResAddnlFileColumnData(resourceId,
								fileHash);
					}
				} else {
					// Every other type starts from the constructor. The file-contents helper's
					// return value replaces rDetails, so the setters that follow are applied to
					// the object it returned.
					ResourceDetails rDetails = new ResourceDetails(domainName,sysName,dnsName,sysDesc,policy,Dept,location,sysType,icon,group,null,null,null,null,null,userName,ipAddress,null,null,null,null,null,null, resourceHash,resourceURL,Boolean.valueOf(autologin),null,null,null,null);
					rDetails = UserDefinedFields.addResouceAddnlFileContents(rDetails, request, resourceHash);
					rDetails.setSshPort(sshPort);
					rDetails.setResourceType(sysType);
					rDetails.setVNCPassword(vncPassword);
					rDetails.setVNCPort(vncPort);
					rDetails.setDomainMemberRDP(domMemRDP);
					rDetails.setRestrictLocalAccRDP(restrictLocAccRDP);
					rDetails.setAutoLogonAccountId(aLAccountId);
					rDetails.setExecPwdAdm(execPwdAdm);
					// The generic port field receives the RDP port; SSH and VNC have their own
					// setters.
					rDetails.setPort(rdpPort);
					rDetails.setSecondaryDCName(secDCName);
					rDetails.setTenantId(tenantId);
					rDetails.setAzureAppClientId(client_id);
					rDetails.setSapSystemId(sapSystemId);
					rDetails.setSapClientId(sapClientId);	
					rDetails.setWebSessionRecording(webSessionRecording);
					rDetails.setGatewaySessionRecording(gatewaySessionRecording);	
					rDetails.setWebSessionRecordingDup(webSessionRecordingDup);	
					rDetails.setWebSessionRecordingUrlLaunch(webSessionRecordingUrlLaunch);	
					if (isEdit){
						rDetails.setResourceId(resourceId);
						isSuccess = PersistenceHandler.updateResourceDetails(rDetails,null,false);
					}else{
						result = PersistenceHandler.addResource(rDetails);
						// Only the exact string "SUCCESS" counts as success; any other result
						// marks the add as failed.
						if (result.equals("SUCCESS")){
							isSuccess = true;
						}else{
							isSuccess = false;
						}
					}
				}
			// The id is looked up by name after the save, so an edit that renames the resource
			// still resolves under its new name.
			returnResourceId = PersistenceHandler.getResourceId( sysName, null);
			// The CLI reset happens only after a successful edit that moves the sync type away
			// from CustomCli. For example, CustomCli to anything else triggers it, while CustomCli
			// to CustomCli does not.
			if(isSuccess && isEdit && "CustomCli".equals(oldSyncType) && !"CustomCli".equals(syncType)) {
				CLICommandsUtil.changeSetIdInAccountTo0(resourceId);
			}
			// A non-zero gateway id must be numeric, since Long.valueOf throws otherwise.
			if("0".equals(appGatewayId)) {
				AppGatewayMappingUtils.undoGatewayMapping(returnResourceId, "Ptrx_AppGatewayResMapping","RESOURCEID");
			} else {
				AppGatewayMappingUtils.bulkMapResourceToGateway(Long.valueOf(appGatewayId), returnResourceId);
			}
			if(FeatureEditionMapper.isRAMOnly()){
				ResourceUtils.performGlobalOwnership(returnResourceId);
			}
			}
			// The message depends only on isEdit and the count taken before the save; isSuccess is
			// sent separately. An add that found an existing name gets "already exists", and a new
			// name gets "added successfully".
			String messageToDisplay = isEdit ? I18NUserUtil
					.getMsg("java.PersistenceHandler.Resource_Modified_Successfully")
					: rowCount != 0 ? I18NUserUtil
							.getMsg("java.AddResourceAction.Resource_already_Exists")
					: I18NUserUtil
							.getMsg("java.PersistenceHandler.Resource_Added_Successfully");
			// With proceed=true the message is cleared, and the id is written as the plain-text
			// body instead. For example, a new resource returns its id, and a rejected duplicate
			// add returns 0.
			if("true".equals(request.getParameter("proceed"))) {
				messageToDisplay =null;
			}
			if (messageToDisplay == null) {
				response.setHeader("Content-Type", "text/plain");
				PrintWriter writer = response.getWriter();
				writer.print(returnResourceId);
				writer.close();

			}
			// This runs in every case after the optional id body, carrying isSuccess and the
			// message, which is null when proceed was set.
			WebViewAPI.sendResponse(request, response,
					isSuccess,
					messageToDisplay, null);
		} else {
			WebViewAPI
					.sendResponse(
							request,
							response,
							false,
							isEdit ? I18NUserUtil
									.getMsg("java.PersistenceHandler.Resource_Modified_Failed")
									: I18NUserUtil
											.getMsg("java.AddResourceAction.Resource_addition_failed"),
							null);
		}
	}

}
