/*
 * Holds the localised failure message for adding a user through the API; the lookup runs once,
 * when the class is first initialised.
 */
package com.adventnet.passtrix.mobileapi;

import com.adventnet.passtrix.AuditConstants;

/**
 * Messages of the user operations of the API. (com.adventnet.passtrix.user.UserConstants holds
 * the keys of the user data, not messages, so the two stay apart.)
 */
public class UserConstants {

	public static final String CREATE_USER_FAILURE_MESSAGE = AuditConstants.getI18NMsg("java.AddUser.User_Addition_Failed");
}
