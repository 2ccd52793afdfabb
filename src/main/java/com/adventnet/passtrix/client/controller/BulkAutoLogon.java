/*
 * Applies one auto-logon setup to many resources at once. Form values for Windows, Windows domain,
 * Linux-like targets and ports are read first. The target list is either the explicit RESOURCEID
 * values or the resources the user has in the GROUPID groups. Each resource's OS type picks the
 * BulkSyncDetailsUtil update to call, and the outcome is audited and successes are counted. A
 * single message is then sent back through WebViewAPI.sendResponse.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.BulkSyncDetailsUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BulkAutoLogon extends DefaultViewController implements WebConstants {

	private static Logger logger = Logger.getLogger(BulkAutoLogon.class.getName());

	public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String eventType) throws Exception {

		String result = "";
		String winResName = request.getParameter("win_resName");    // NO I18N
		String winAccName = request.getParameter("winUserName");    // NO I18N
		String winDomainResName = request.getParameter("winDom_resName");    // NO I18N
		String winDomainAccName = request.getParameter("winDomUserName");    // NO I18N
		String lin_winResName = request.getParameter("lin_win_resName");    // NO I18N
		String lin_winAccName = request.getParameter("lin_winUserName");    // NO I18N
		String rdpPort = request.getParameter("RDPPort");                    // NO I18N
		// Default ports: RDP falls back to 3389 when MSPUtil.isValid rejects the value, SSH to 22
		// when blank, and VNC to 5900. These parses run before the try block, so a non-numeric
		// port throws out of the method.
		Long winRdpPort = MSPUtil.isValid(rdpPort)? Long.parseLong(rdpPort) : Long.valueOf("3389"); // NO I18N
		String port = request.getParameter("SSHPort");                    // NO I18N
		long linux_SSHPort = (port != null && !port.trim().equals(""))? Long.parseLong(port) : 22L; // NO I18N
		String vncPort = request.getParameter("VNCPort");
		String isVncConfigured = request.getParameter("isVncConfigured"); // NO I18N
		Long winVncPort = MSPUtil.isValid(vncPort)? Long.parseLong(vncPort) : Long.valueOf("5900");  // NO I18N
		Long userId = PersistenceHandler.getUserId(request);
		String resId[] = AuthorizationUtil.getParameterValues(request, "RESOURCEID");                     //No i18N
		String groupId[] = AuthorizationUtil.getParameterValues(request, "GROUPID");                     // NO I18N
		// The group-based list is always computed, but explicit RESOURCEID values replace it
		// below.
		ArrayList resourceIdList = BulkSyncDetailsUtil.getResourceIdList(userId, groupId);
		int count = 0;
		String message="";
		try{
			if (resId != null || !resourceIdList.isEmpty()) {
				String loginUser = PasstrixliteUtil.getUserName(request); // NO I18N
				String ipAddress = ClientUtil.getRemoteHost(request); 
				if(resId!= null){
					resourceIdList = new ArrayList();
					for (int i = 0; i < resId.length; i++) {
						// A non-numeric id throws here; the catch below then sets the failure
						// message.
						Long resourceId = new Long(resId[i]);
						resourceIdList.add(resourceId);
					}
				}
				int totalRes = resourceIdList.size();
				for (int k = 0; k < totalRes; k++) {
					Long resourceId = (Long) resourceIdList.get(k);
					// Resetting result means a resource whose sync type matches no branch gets no
					// audit entry and is not counted.
					result = null;
					String resourceName = PersistenceHandler.getResourceName(resourceId);
					String osType = PersistenceHandler.getOSType(resourceId);
					String syncType = ResourceUtils.getSyncType(osType);
					if (syncType != null && (syncType.equals("windows") || syncType.equals("windowsdomain"))) {        // NO I18N
						// When VNC is configured, Windows and Windows domain resources get only
						// the VNC port, and the RDP fields are ignored.
						if ("vnc_enabled".equalsIgnoreCase(isVncConfigured)) {          // NO I18N
							result = BulkSyncDetailsUtil.updateVNCAutoLogonDetails(resourceId, winVncPort);
						} else {
							Long domainResourceId = null;
							if (syncType.equals("windows")) {
								// "-1" and "[-Select-]" both mean no domain resource was chosen,
								// so null is passed. A missing win_resName throws here and is
								// handled by the catch below.
								if(!winResName.equals("-1") && !winResName.equals("[-Select-]")){
									domainResourceId = Long.parseLong(winResName);
								}
								result = BulkSyncDetailsUtil.updateWindowsAutoLogonDetails(resourceId, domainResourceId, winAccName, winRdpPort);
							} else {
								if(!winDomainResName.equals("-1") && !winDomainResName.equals("[-Select-]")){
									domainResourceId = Long.parseLong(winDomainResName);
								}
								// A domain resource is never configured to log on through itself.
								// It is skipped with result left null.
								if (!resourceId.equals(domainResourceId)) {
									result = BulkSyncDetailsUtil.updateWindowsAutoLogonDetails(resourceId, domainResourceId, winDomainAccName,winRdpPort);
								}
							}
						}
					} else if (syncType != null && ( syncType.equals("linux") || syncType.equals("ciscoios") 
							|| syncType.equals("hpprocurve") || syncType.equals("alom")    || syncType.equals("as400") 
							|| syncType.equals("hpilo") || syncType.equals("esxi") || syncType.equals("netscreen") ) ) {   
						// Every Linux-like type shares the same SSH port and the same lin_win
						// resource and account.
						result = BulkSyncDetailsUtil.updateLinuxAutoLogonDetails(resourceId, linux_SSHPort, lin_winResName, lin_winAccName);
					}
					// Only the exact string "SUCCESS" counts. Any other non-null result is
					// recorded in the audit as the failure reason.
					if (result != null && result.equals("SUCCESS")) {
						PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.autoLogonConfigured, I18NUtil.getMsg("java.AddAccountAction.NA"));
						count++;
					} else if (result != null) {
						PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.autoLogonConfigureFailed, result);
					}
				}
			}
			// This success text is used even when only some resources succeeded.
			message = I18NUserUtil.getMsg("java.BulkAutoLogon.Auto_Logon_details_configured_for");
		}
		catch (Exception e) {
			logger.log(Level.FINEST,e.getMessage(),e);
			message = I18NUserUtil.getMsg("acl.filter.failure");
		}
		// Zero successes replace any earlier message, including the failure message set after an
		// exception.
		if(count == 0){
			message = I18NUserUtil.getMsg("java.BulkSyncDetails.No_matching_resources_found_Please");
		}
		return WebViewAPI.sendResponse(request, response, true, message, null);
	}

}
