/*
 * Configures the shared agent password operation count for finished password verifications on
 * VERIFYPASSWORD, counting results whose status is either the localized in-sync or not-in-sync
 * text, shown at green level.
 */
package com.adventnet.passtrix.notification.types.bellnotification;

import com.adventnet.passtrix.utils.I18NUtil;

public class PasswordVerifyCompletedCount extends GenericAgentPasswordOperationCount {

    public PasswordVerifyCompletedCount(String featureRoleName) {
        super("VERIFYPASSWORD", featureRoleName, new String[]{I18NUtil.getMsg("java.notes.Password_in_Sync"),
                I18NUtil.getMsg("java.notes.Password_not_in_Sync")},
                "AgentPasswordVerifyComplete", ".index.Password_verify_status", "icon-password-verify-completed");
        this.levelClass = "notification-level-green";
    }
}
