/*
 * Saves the audits feed settings for resource or user audits: a refresh interval and the selected
 * audit entries. The interval parameter is reduced either to a positive digit string or to "-1"
 * before it is stored under the RES_AUDITS_FEED_REFRESH_RATE or USER_AUDITS_FEED_REFRESH_RATE key,
 * and the matching selections go to AuditUtils.updateAuditsFeedConf. The reply always reports
 * success, but its message can carry a warning about a negative or non-numeric interval.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.AuditsFeedUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action class to configure the audits feed.
 *
 */

public class AuditsFeedConfiguration extends DefaultViewController implements WebConstants {

	private static Logger log = Logger.getLogger(AuditsFeedConfiguration.class.getName());

	public ActionForward processViewEvent(final ViewContext viewCtx, final HttpServletRequest request, final HttpServletResponse response,
			final String eventType) throws Exception {
		final String auditType = request.getParameter("auditType");
		final String loginUser = PasstrixliteUtil.getUserName(request);
		final Long loginUserId = PersistenceHandler.getUserId(request);
		final String ipAddress = ClientUtil.getRemoteHost(request);
		String auditsFeedRefreshInterval=request.getParameter("feed_refresh_time").trim();
		// The interval starts at 0 and stays 0 when the text does not parse, so only a parsed
		// negative number reaches the negative check.
		Long auditsFeedInterval=new Long(0);
		if(auditsFeedRefreshInterval!=null&&!auditsFeedRefreshInterval.isEmpty()){
			try{
				auditsFeedInterval=Long.parseLong(auditsFeedRefreshInterval);
			}catch(NumberFormatException e){
				// Left as 0; the digit check below handles the value.
			}
		}
		String msg = I18NUserUtil.getMsg("java.AuditsFeedConfiguration.Audits_Feed_configuration_saved_successfully");
		if(auditsFeedInterval.compareTo(new Long(0))<0){
			auditsFeedRefreshInterval="-1";
			msg=I18NUserUtil.getMsg("java.AuditsFeedConfiguration.Audits_Feed_refreshRatecannotbenegative");
		}
		// Blank input is stored as "-1".
		if(auditsFeedRefreshInterval!=null&&auditsFeedRefreshInterval.trim().equals("")){
			auditsFeedRefreshInterval = "-1";
		}
		// Anything that is not all digits, such as "abc" or "1.5", becomes "-1" and the reply
		// carries the not-a-number message.
		if(auditsFeedRefreshInterval!=null&&!ClientUtil.validateInput("[0-9]+", auditsFeedRefreshInterval)){
			auditsFeedRefreshInterval = "-1";
			msg = I18NUserUtil.getMsg("java.AuditsFeedConfiguration.Audits_Feed_refreshRateshouldbeanumber");
		}
		// Zero is also turned into "-1", so zero and blank input are stored the same way.
		if(auditsFeedRefreshInterval!=null&&auditsFeedRefreshInterval.equals("0")){
			auditsFeedRefreshInterval = "-1";
		}
		// Only the exact text "ResourceAudit" selects the resource settings; any other auditType
		// stores under the user key and reads the USER_AUDIT parameters.
		if(auditType.equals("ResourceAudit"))
		{
			AuditsFeedUtils.setFeedRefreshRate(auditsFeedRefreshInterval, "RES_AUDITS_FEED_REFRESH_RATE");
			final String audit[] = AuthorizationUtil.getParameterValues(request,"RESOURCE_AUDIT");
			AuditUtils.updateAuditsFeedConf(audit, auditType);

		}else{
			AuditsFeedUtils.setFeedRefreshRate(auditsFeedRefreshInterval, "USER_AUDITS_FEED_REFRESH_RATE");
			final String audit[] = AuthorizationUtil.getParameterValues(request,"USER_AUDIT");
			AuditUtils.updateAuditsFeedConf(audit, auditType);

		}
		return WebViewAPI.sendResponse(request, response, true, msg, null);
	}
}
