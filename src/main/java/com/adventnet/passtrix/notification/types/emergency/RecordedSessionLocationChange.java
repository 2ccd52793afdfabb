/*
 * Emergency notification that the external location for recorded sessions has changed, shown in a
 * dialog. getRedirectParams supplies the dialog settings: the global session-recording
 * configuration page as url, a width of 800 and a localized title. These settings are the same for
 * any user and count.
 */
package com.adventnet.passtrix.notification.types.emergency;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.notification.enums.NotificationActionType;
import com.adventnet.passtrix.notification.enums.PushNotificationCategory;
import com.adventnet.passtrix.notification.types.core.AbstractEmergencyActionable;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.utils.I18NUtil;

import java.util.Map;

public class RecordedSessionLocationChange extends AbstractEmergencyActionable {

    public RecordedSessionLocationChange(String type) {
        super(type, PushNotificationCategory.EMERGENCY_MESSAGES, NotificationActionType.SHOW_IN_DIALOG, "RemoteSessionRecording", "themes\\passtrix\\images\\svg\\recorded-session-configure.svg");
    }

    @Override
    public String getDescription() throws Exception {
        return I18NUtil.getMsg("jsp.index.recsessions_external_location_change_msg");
    }

    @Override
    public Map<String, String> getRedirectParams(Long userId, long count) throws Exception {
        return PushNotificationUtil.mapOf("url", "/ConfigureSessionRecording_Global.cc?isFromJsp=true&isGlobal=true", "width", "800", "title", I18NUserUtil.getMsg("jsp.admin.admin.Configure_Session_Recording"));
    }
}
