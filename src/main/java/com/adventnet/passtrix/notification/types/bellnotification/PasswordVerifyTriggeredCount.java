/*
 * Configures the shared agent password operation count for verifications still at NOT_STARTED on
 * VERIFYPASSWORD, shown at orange level, and opens a popup window when clicked.
 */
package com.adventnet.passtrix.notification.types.bellnotification;

import com.adventnet.passtrix.notification.util.PushNotificationUtil;

import java.util.Map;

public class PasswordVerifyTriggeredCount extends GenericAgentPasswordOperationCount {

    public PasswordVerifyTriggeredCount(String featureRoleName) {
        super("VERIFYPASSWORD", featureRoleName, new String[]{"NOT_STARTED"},
                "AgentPasswordVerifyTriggered", ".index.Password_verify_triggered_for", "icon-password-verify-triggered");
        this.levelClass = "notification-level-orange";
    }

    @Override
    public Map<String, String> getRedirectParams(Long userId, long count) throws Exception {
        // The count in the URL is fetched fresh through getTotalCount, so the count argument is
        // ignored. The remaining pairs set the popup's name, its 700 by 430 size, scrolling and
        // resizing.
        return PushNotificationUtil.mapOf("url", "/AgentOperationNotification.cc?ViewName=" + this.getRedirectViewName() + "&count=" + this.getTotalCount(userId),
                "name", "userrep", "x", "700", "y", "430", "scroll", "yes", "resize", "1");
    }
}
