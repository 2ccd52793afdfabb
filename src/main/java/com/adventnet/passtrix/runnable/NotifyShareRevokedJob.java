/*
 * Sends mail about revoked password shares, reading every input from the job properties. With
 * IS_REVOKE_ACCESS_SEPARATE_MAIL set, each removed-user list (read-only, read-write, manage) goes
 * out in its own call with its own fixed code. Otherwise a single call sends SHARE_ID_LIST under
 * the ACCOUNT_TYPE value.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.utils.ShareNotificationUtil;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NotifyShareRevokedJob extends NotificationPMPRunnable {

	private static final Logger LOGGER = Logger.getLogger(NotifyShareRevokedJob.class.getName());

	public NotifyShareRevokedJob(PMPJSON properties) {
		super(properties);
	}

	@Override
	public void run() {
		boolean revokeAccessSeparateMailTemplateInThread = properties.optBoolean("IS_REVOKE_ACCESS_SEPARATE_MAIL");
		Long loginUserId = properties.optLongObject("LOGIN_USER_ID", null);
		String resourceOrAccountId = properties.optString("RESOURCE_OR_ACCOUNT_ID", null);
		int shareType = properties.optInt("SHARE_TYPE");
		// This is read as a string and turned into a Boolean with Boolean.valueOf, so only a
		// case-insensitive "true" enables it; a missing key gives null and then false.
		String notifyUponShare = properties.optString("NOTIFY_UPON_SHARE", null); 
		boolean isBulkOperation = properties.optBoolean("IS_BULK_OPERATION");
		int accType = properties.optInt("ACCOUNT_TYPE");
		int remoteAppShare = properties.optInt("IS_REMOTE");
		
		ArrayList<Long> readOnlyRemovedList = properties.getArrayList("READ_USER_LIST", Long.class);
		ArrayList<Long> readWriteRemovedList = properties.getArrayList("WRITE_USER_LIST", Long.class);
		ArrayList<Long> manageRemovedList = properties.getArrayList("MANAGE_USER_LIST", Long.class);
		ArrayList<Long> shareIdsLong = properties.getArrayList("SHARE_ID_LIST", Long.class);
		
        // CLIENT_TYPE defaults to 1 when absent, unlike the other int keys here, which are read
        // with optInt and no explicit default.
        int clientType = properties.optInt("CLIENT_TYPE", 1);
        boolean isSubGroupShare = properties.optBoolean("IS_SUB_GROUP_SHARE");
		try {
			// The three calls run in order; if one throws, the lists after it are not notified.
			if(revokeAccessSeparateMailTemplateInThread) {
				ShareNotificationUtil.sendMailNotification(shareType, 2, resourceOrAccountId, loginUserId, readOnlyRemovedList, Boolean.valueOf(notifyUponShare), isBulkOperation, remoteAppShare, clientType, isSubGroupShare);
				ShareNotificationUtil.sendMailNotification(shareType, 4, resourceOrAccountId, loginUserId, readWriteRemovedList, Boolean.valueOf(notifyUponShare), isBulkOperation, remoteAppShare, clientType, isSubGroupShare);
				ShareNotificationUtil.sendMailNotification(shareType, 6, resourceOrAccountId, loginUserId, manageRemovedList, Boolean.valueOf(notifyUponShare), isBulkOperation, remoteAppShare, clientType, isSubGroupShare);
			}
			else {
				ShareNotificationUtil.sendMailNotification(shareType, accType, resourceOrAccountId, loginUserId, shareIdsLong, Boolean.valueOf(notifyUponShare), isBulkOperation, remoteAppShare, clientType, isSubGroupShare);
			}
		} catch (Exception ex) {
			// Failures are logged only at FINEST, so they do not show at the default INFO log
			// level.
			LOGGER.log(Level.FINEST, ex.getMessage(),ex);
		}
	
	}
}
