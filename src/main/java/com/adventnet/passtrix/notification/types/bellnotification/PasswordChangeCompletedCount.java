/*
 * Configures an agent password-operation count for CHANGEPASSWORD with two status strings resolved
 * at construction, plus a fixed view name, message key and icon, and sets a green style.
 */
package com.adventnet.passtrix.notification.types.bellnotification;

import com.adventnet.passtrix.utils.I18NUtil;

public class PasswordChangeCompletedCount extends GenericAgentPasswordOperationCount {

    public PasswordChangeCompletedCount(String notificationType) {
        super("CHANGEPASSWORD", notificationType, new String[]{I18NUtil.getMsg("java.ChangePassword.Password_Change_Failed"), I18NUtil.getMsg("java.ReportUtil.Password_Changed")},
                "AgentPasswordResetComplete", ".index.Password_reset_status", "icon-password-reset-completed");
        this.levelClass = "notification-level-green";
    }
}
