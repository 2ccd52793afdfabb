/*
 * Gives the resource tab the same SQL fragments as the password views by delegating to
 * PasswordViewHandler. The request overloads pass the request through. The name overloads resolve
 * the user id with PersistenceHandler.getUserId and pass the view flag and password id on
 * unchanged.
 */
package com.adventnet.passtrix;

import javax.servlet.http.HttpServletRequest;

/**
 * The criteria-group fragments of the resource tab's SQL views. The resource tab lists what the
 * password views list, so the fragments are those of PasswordViewHandler, for the user named.
 */
public class ResourceTabViewHandler {

    public static String getBaseQuery(HttpServletRequest request) throws Exception {
        return PasswordViewHandler.getBaseQuery(request);
    }

    public static String getBaseQuery(String userName, boolean isPasswordView, Long passwdid) throws Exception {
        // The id is looked up from the name on every call; the flag and password id are not
        // changed.
        return PasswordViewHandler.getBaseQuery(PersistenceHandler.getUserId(userName), isPasswordView, passwdid);
    }

    public static String getResGrpUserGroupQuery(HttpServletRequest request) throws Exception {
        return PasswordViewHandler.getResGrpUserGroupQuery(request);
    }

    public static String getResGrpUserGroupQuery(String userName, boolean isPasswordView, Long passwdid) throws Exception {
        return PasswordViewHandler.getResGrpUserGroupQuery(PersistenceHandler.getUserId(userName), isPasswordView, passwdid);
    }
}
