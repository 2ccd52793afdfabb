/*
 * Handles an AJAX request that sets which groups a user belongs to: it reads the user id and two
 * group lists from the request, passes them with the caller's address to
 * PMPUtils.associateUserGroup, and answers through WebViewAPI.sendResponse with a success flag and
 * a localized message. The message starts as the error text and is replaced only when the
 * association reports success, so a false result or any exception yields the error reply instead
 * of a thrown exception.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Class to assign and remove user groups to user
 *
 */
public class AssociateMultipleUserGroup extends DefaultViewController implements WebConstants {

	private static Logger logger = Logger.getLogger(AssociateMultipleUserGroup.class.getName());

	/**
	 * Method to process ajax request.
	 * It passes the current and other user groups
	 * retrieved from the request on for association with the user.
	 */

	public ActionForward processViewEvent(final ViewContext viewCtx, final HttpServletRequest request, final HttpServletResponse response,
			final String eventType) throws Exception {
		boolean isSuccess = false;
		PasstrixliteUtil.getUserName(request);

		String ViewName = viewCtx.getModel().getViewName();

		final String ipAddress = ClientUtil.getRemoteHost(request);
		String message = I18NUserUtil.getMsg("java.AssociateMultipleUserGroup.Error_in_user_groups");
		try {

			// Long.parseLong throws NumberFormatException when userId is absent or not numeric,
			// and the catch below turns that into the error reply.
			final long userId = Long.parseLong(request.getParameter("userId"));
			// The audit name is fetched before the association so that it can fill the success
			// message.
			final String userName = PMPUtils.getUserAuditName(userId);
			final String[] currentGroups = AuthorizationUtil.getParameterValues(request, "currentGroups");
			final String[] otherGroups = AuthorizationUtil.getParameterValues(request, "otherGroups");
			isSuccess = PMPUtils.associateUserGroup(userId, currentGroups, otherGroups, ipAddress);
			if (isSuccess) {
				message = I18NUserUtil.getMsg("java.AssociateMultipleUserGroup.User_is_assigned_to_the_selected_groups_successfully", userName);
			}
		} catch (final Exception e) {
			isSuccess = false;
			message = I18NUserUtil.getMsg("java.AssociateMultipleUserGroup.Error_in_user_groups");
			e.printStackTrace();
			logger.log(Level.SEVERE, "Exception while assigning roles", e);
		}
		// The reply goes out on every path; on failure isSuccess is false and message holds the
		// error text.
		return WebViewAPI.sendResponse(request, response, isSuccess, message, null);
	}

}
