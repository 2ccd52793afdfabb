/*
 * Configures an agent password-operation count for CHANGEPASSWORD with the single status
 * NOT_STARTED and an orange style. It also overrides the redirect so that the notification opens a
 * popup URL.
 */
package com.adventnet.passtrix.notification.types.bellnotification;

import com.adventnet.passtrix.notification.util.PushNotificationUtil;

import java.util.Map;

public class PasswordChangeTriggeredCount extends GenericAgentPasswordOperationCount {

    public PasswordChangeTriggeredCount(String notificationType) {
        super("CHANGEPASSWORD", notificationType, new String[]{"NOT_STARTED"}, "AgentPasswordResetTriggered", ".index.Password_reset_triggered_for",
                "icon-password-reset-triggered");
        this.levelClass = "notification-level-orange";
    }

    @Override
    public Map<String, String> getRedirectParams(Long userId,long count) throws Exception {
        // The URL embeds a fresh getTotalCount(userId) instead of the count argument; for example,
        // view V with a total of 3 gives ViewName=V&count=3. The remaining pairs are fixed popup
        // options.
        return PushNotificationUtil.mapOf("url", "/AgentOperationNotification.cc?ViewName=" + getRedirectViewName() + "&count=" + getTotalCount(userId), "name", "userrep", "x", "700", "y", "430", "scroll", "yes", "resize", "1");
    }
}
