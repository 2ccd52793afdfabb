/*
 * Builds the parameter holder for user and user-group table views from a servlet request in two
 * steps. A base factory reads `viewType` and `SELFILTER`, and the user variant also reads the
 * language id. `UserTableDataEngine.getDataObjOnView(viewType)` then picks a function that
 * receives the base object and the request, and whatever it returns is the result. The
 * constructors set only a few fields, so the other public fields stay null until code outside
 * these constructors assigns them.
 */
package com.adventnet.passtrix.client.controller.UserTableView.util;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.passtrix.client.controller.UserTableView.core.UserTableDataEngine;

import java.util.function.BiFunction;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;

public class UserTableDataObject
{
    public String viewType;
    public String langId;
    public String filterName;
    public String mailnotification_type;
    public String resourcegroup_id;
    public Long operatedUserId;
    public String[] selUsers;
    public String[] d_selUsers;
    public SelectQuery selectQuery;

    /**
     * Used by the user factory only, so only user objects start with a language id.
     */
    private UserTableDataObject(String viewType, String langId, String filterName){
        this.viewType = viewType;
        this.langId = langId;
        this.filterName = filterName;
    }

    /**
     * Group objects are built here, so `langId` stays null for them.
     */
    private UserTableDataObject(String viewType, String filterName){
        this.viewType = viewType;
        this.filterName = filterName;

    }

    /**
     * With no `SELFILTER` parameter, the filter falls back to "ALLUSERS". For example,
     * `viewType=X` alone gives `viewType "X"` and `filterName "ALLUSERS"`, plus the current user's
     * language id.
     */
    private static Function<HttpServletRequest, UserTableDataObject> getUserBaseDataObject = (request) ->
    {
        String viewType = request.getParameter("viewType");
        String langId = UserTableUtils.getLangIdFromReq(request);
        String filterName = request.getParameter("SELFILTER")==null ? "ALLUSERS" : request.getParameter("SELFILTER");
        return new UserTableDataObject(viewType,langId,filterName);
    };

    /**
     * Same as the user factory, but the default filter is "ALLGROUPS" and no language lookup is
     * done.
     */
    private static Function<HttpServletRequest, UserTableDataObject> getUserGrpBaseDataObject = (request) ->
    {
        String viewType = request.getParameter("viewType");
        String filterName = request.getParameter("SELFILTER") == null ? "ALLGROUPS" : request.getParameter("SELFILTER");
        return new UserTableDataObject(viewType,filterName);
    };

    /**
     * The base object must exist first because its `viewType` selects the view-specific function.
     * That function's return value, not necessarily the same object, goes back to the caller.
     */
    public static UserTableDataObject getUserDataObject(HttpServletRequest request)
    {
        UserTableDataObject userTableDataObject = UserTableDataObject.getUserBaseDataObject.apply(request);
        BiFunction<UserTableDataObject, HttpServletRequest, UserTableDataObject> userObjOnView = UserTableDataEngine.getDataObjOnView(userTableDataObject.viewType);
        return userObjOnView.apply(userTableDataObject,request);
    }

    /**
     * Uses the same engine lookup as the user path, so the selected function may receive an object
     * whose `langId` is null.
     */
    public static UserTableDataObject getUserGrpDataObject(HttpServletRequest request)
    {
        UserTableDataObject userTableDataObject = UserTableDataObject.getUserGrpBaseDataObject.apply(request);
        BiFunction<UserTableDataObject, HttpServletRequest, UserTableDataObject> userObjOnView = UserTableDataEngine.getDataObjOnView(userTableDataObject.viewType);
        return userObjOnView.apply(userTableDataObject,request);
    }
}
