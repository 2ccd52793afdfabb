/*
 * Passes the request straight to PasswordGroupHandler.getGroupQuery, so the resource group views
 * and the password group views use the same SQL fragment for a group and user.
 */
package com.adventnet.passtrix;

import javax.servlet.http.HttpServletRequest;

/**
 * The criteria-group fragment of the SQL views that list a resource group's resources: the one
 * PasswordGroupHandler builds for the same group (GROUPID parameter) and user.
 */
public class ResourceGroupHandler {

    public static String getGroupQuery(HttpServletRequest request) throws Exception {
        return PasswordGroupHandler.getGroupQuery(request);
    }
}
