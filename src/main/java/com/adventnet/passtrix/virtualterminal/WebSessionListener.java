/*
 * Hooks web terminal session events to store session recordings. seen registers the recording once
 * per session, once both the recorded file name and the success flag are set, and marks the
 * session ADDED_IN_DB. close then hands the recorded file over with the acting user and address,
 * or, with no recorded file in a RAM-only edition, marks the audit entry inactive. Both set the
 * organization on the thread when MSP is enabled and clear the thread settings afterwards.
 */
package com.adventnet.passtrix.virtualterminal;

import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.RecordingAutoLogonUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.integrations.me.SDPODIntegrationUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.sshtools.terminal.web.AbstractWebTerminalSession;
import com.sshtools.terminal.web.WebContextListener;

public class WebSessionListener extends WebContextListener {

	/**
	 * Shared by all sessions, so the ADDED_IN_DB check and set in seen run for one session at a
	 * time.
	 */
	private static Object syncObject = new Object();

	@Override
	public void close(AbstractWebTerminalSession session) {
		String fileName = (String) session.getAttribute("RECORDED_FILE");

		if (null != fileName) {
			Object auditId = session.getAttribute("AUDIT_ID");
			String protocol = (String) session.getAttribute("PROTOCOL");
			String resourceName = (String) session.getAttribute("RESOURCE_NAME");
			String dnsName = (String) session.getAttribute("DNS_NAME");
			String lastAccessedTime = (String) session.getAttribute("LAST_ACCESSED_TIME");

			try {
				if (MSPUtil.isMSPEnabled) {
					String orgKey = (String) session.getAttribute("ORG_KEY");
					String orgId = OrganizationUtil.getOrgIdForAgentKey(orgKey);
					PMPThreadLocal.setOrganization(orgId);
				}
				String userName = "System";
				String ipAddress = "localhost";
				// Without a logged-in credential the close is recorded as user "System" from
				// "localhost".
				if (PasstrixliteUtil.isCredentialAvailable()) {
					userName = PasstrixliteUtil.getLoginName();
					ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
				}
				if(ClientUtil.isROServer) {
					RecordingAutoLogonUtil.recordFileOnSessionClose(auditId, fileName, protocol, userName, ipAddress,
							resourceName, dnsName, lastAccessedTime, null, null);
				}
				else {
					RecordingAutoLogonUtil.recordFileOnSessionClose(auditId, fileName, protocol, userName, ipAddress);
				}
				String sessionLinkID = (String) session.getAttribute("LINK_ID");
				// The call-back runs only for sessions that carry a non-empty LINK_ID.
				if (sessionLinkID != null && !"".equals(sessionLinkID)) {
					String appName = (String) session.getAttribute("APP_NAME");
					SDPODIntegrationUtil.invokeCallBackURL(sessionLinkID, appName);
				}
			} finally {
				PMPThreadLocal.clearClientThreadSettings();
			}
		} else if (FeatureEditionMapper.isRAMOnly()) {
			String auditId = (String) session.getAttribute("AUDIT_ID");
			// AUDIT_ID must be a numeric string here; a missing or non-numeric value makes
			// Long.parseLong throw before super.close runs.
			AMPPMPIntegUtil.setIsActive(false, Long.parseLong(auditId));
		}
		super.close(session);
	}

	@Override
	public void seen(AbstractWebTerminalSession session) {
		synchronized (syncObject) {
			String addedInDB = (String) session.getAttribute("ADDED_IN_DB");
			if (addedInDB == null) {
				String sessionStatus = (String) session.getAttribute("SUCCESS");
				String fileName = (String) session.getAttribute("RECORDED_FILE");

				if (null != fileName && null != sessionStatus) {
					Boolean isSessionSuccess = Boolean.parseBoolean(sessionStatus);
					// A failed session is still registered, but with a null file name, and
					// RECORDED_FILE is cleared so close skips the recording step.
					if (!isSessionSuccess) {
						fileName = null;
						session.setAttribute("RECORDED_FILE", null);
					}
					Object auditId = session.getAttribute("AUDIT_ID");
					String protocol = (String) session.getAttribute("PROTOCOL");

					try {
						if (MSPUtil.isMSPEnabled) {
							String orgKey = (String) session.getAttribute("ORG_KEY");
							String orgId = OrganizationUtil.getOrgIdForAgentKey(orgKey);
							PMPThreadLocal.setOrganization(orgId);
						}
						RecordingAutoLogonUtil.recordFileOnSessionCreation(auditId, fileName, protocol);
						session.setAttribute("ADDED_IN_DB", "true");
					} finally {
						PMPThreadLocal.clearClientThreadSettings();
					}
				}
			}
		}
		super.seen(session);
	}
}
