/*
 * Keeps one registry entry per view type and hands out that entry's behaviour and text on request.
 * setUserData copies a UserTableDetails into a new engine object and stores it in a static map
 * under its viewType. Each static getter looks the entry up by the same key and returns either one
 * field or a small JSONObject built from several fields. The static block runs two
 * UserTableDataHandler loaders when the class is first initialized, before any static method here
 * executes. Every getter dereferences the lookup result directly, so a view type that was never
 * registered ends in a NullPointerException.
 */
package com.adventnet.passtrix.client.controller.UserTableView.core;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.client.controller.UserTableView.UserTableDataHandler;
import com.adventnet.passtrix.client.controller.UserTableView.UserTableDetails;
import com.adventnet.passtrix.client.controller.UserTableView.util.UserTableDataObject;

import java.util.HashMap;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class UserTableDataEngine {
    /**
     * Keyed by viewType. A second setUserData call with the same viewType replaces the earlier
     * entry, and a key that was never stored yields null, which each getter then dereferences.
     */
    private static final HashMap<String , UserTableDataEngine> TOGGLEVIEWMAP = new HashMap<>();
    private String viewType;
    /**
     * Public, unlike the other fields, so callers can read it directly as well as through
     * getDataObjOnView.
     */
    public BiFunction<UserTableDataObject,HttpServletRequest, UserTableDataObject> getUserDataObjOnViewType;
    private Consumer<UserTableDataObject> joinColumnsAndCriteria;
    private Function<UserTableDataObject, Criteria> toggleCriteria;
    private UserTableDetails.OperationType operationType;
    private String allowMsg;
    private String disAllowMsg;
    private String bulkAllowMsg;
    private String bulkDisAllowMsg;
    private String action;
    private String bulkEnableAction;
    private String bulkDisableAction;
    private Predicate<TransformerContext> isUserActionRestrict;
    private String onMouseOverMethod;
    private String defaultUserFilterName;
    private String enableUserFilerName;
    private String disableUserFilterName;
    private String defaultUserGrpFilterName;
    private String enableUserGrpFilterName;
    private String disableUserGrpFilterName;
    static {
        // Java runs this block once, when the class is first initialized; loadUserListData is
        // always called before loadUserGrpData.
        UserTableDataHandler.loadUserListData();
        UserTableDataHandler.loadUserGrpData();
    }
    public static void setUserData(UserTableDetails userTableData)
    {
        // A fresh object is made on each call. The function fields are assigned by reference, so
        // the stored entry shares the lambdas held by userTableData.
        UserTableDataEngine toggleView = new UserTableDataEngine();
        toggleView.viewType = userTableData.viewType;
        toggleView.getUserDataObjOnViewType = userTableData.getUserDataObjOnViewType;
        toggleView.joinColumnsAndCriteria = userTableData.joinColumnsAndCriteria;
        toggleView.toggleCriteria = userTableData.toggleCriteria;
        toggleView.operationType = userTableData.operationType;
        toggleView.allowMsg = userTableData.allowMsg;
        toggleView.disAllowMsg = userTableData.disAllowMsg;
        toggleView.bulkAllowMsg = userTableData.bulkAllowMsg;
        toggleView.bulkDisAllowMsg = userTableData.bulkDisAllowMsg;
        toggleView.action = userTableData.action;
        toggleView.bulkEnableAction = userTableData.bulkEnableAction;
        toggleView.bulkDisableAction = userTableData.bulkDisableAction;
        toggleView.isUserActionRestrict = userTableData.isUserActionRestrict;
        toggleView.onMouseOverMethod = userTableData.onMouseOverMethod;
        toggleView.defaultUserFilterName = userTableData.defaultUserFilterName;
        toggleView.enableUserFilerName = userTableData.enableUserFilerName;
        toggleView.disableUserFilterName = userTableData.disableUserFilterName;
        toggleView.defaultUserGrpFilterName = userTableData.defaultUserGrpFilterName;
        toggleView.enableUserGrpFilterName = userTableData.enableUserGrpFilterName;
        toggleView.disableUserGrpFilterName = userTableData.disableUserGrpFilterName;
        // Stored only after every field is set. HashMap also accepts a null viewType as a key.
        TOGGLEVIEWMAP.put(toggleView.viewType, toggleView);
    }

    /**
     * Returns the lambda itself without invoking it; callers apply it to a data object and a
     * request.
     */
    public static final BiFunction<UserTableDataObject,HttpServletRequest,UserTableDataObject> getDataObjOnView(String viewType){
        return TOGGLEVIEWMAP.get(viewType).getUserDataObjOnViewType;
    }

    public static final Consumer<UserTableDataObject> getJoinColumsAndCrit(String viewType)
    {
        return TOGGLEVIEWMAP.get(viewType).joinColumnsAndCriteria;
    }

    public static final  UserTableDetails.OperationType getOperationType(String viewType){
        return TOGGLEVIEWMAP.get(viewType).operationType;
    }

    public static final Function<UserTableDataObject, Criteria> getToggleCriteria(String viewType){
        return TOGGLEVIEWMAP.get(viewType).toggleCriteria;
    }

    public static final JSONObject getMenuDetails(String viewType){
        UserTableDataEngine toggleViewData = TOGGLEVIEWMAP.get(viewType);
        JSONObject menuDetails = new JSONObject();
        // With org.json, putting a null value removes the key, so an unset message or action
        // leaves its key absent rather than present with a null value.
        menuDetails.put("allowMsg",toggleViewData.allowMsg);
        menuDetails.put("disAllowMsg",toggleViewData.disAllowMsg);
        menuDetails.put("jsAction",toggleViewData.action);
        return menuDetails;
    }

    /**
     * Uses the same allowMsg and jsAction keys as getMenuDetails, but fills them from the bulk
     * fields and leaves out disAllowMsg.
     */
    public static final JSONObject getBulkEnableMenuDetails(String viewType){
        UserTableDataEngine toggleViewData = TOGGLEVIEWMAP.get(viewType);
        JSONObject menuDetails = new JSONObject();
        menuDetails.put("allowMsg",toggleViewData.bulkAllowMsg);
        menuDetails.put("jsAction",toggleViewData.bulkEnableAction);
        return menuDetails;
    }

    /**
     * Counterpart of the bulk enable menu: only disAllowMsg and jsAction, both taken from the bulk
     * disable fields.
     */
    public static final JSONObject getBulkDisableMenudetails(String viewType){
        UserTableDataEngine toggleViewData = TOGGLEVIEWMAP.get(viewType);
        JSONObject  menuDetails = new JSONObject();
        menuDetails.put("disAllowMsg",toggleViewData.bulkDisAllowMsg);
        menuDetails.put("jsAction",toggleViewData.bulkDisableAction);
        return menuDetails;
    }

    public static final Predicate<TransformerContext> getUserActionRestrict(String viewType){
        return TOGGLEVIEWMAP.get(viewType).isUserActionRestrict;
    }

    public static final String getMouseOverMethod(String viewType){
        return TOGGLEVIEWMAP.get(viewType).onMouseOverMethod;
    }

    /**
     * Maps the three user filter names to the keys defaultfiltername, enabled and disabled.
     * getUserGrpFilterDetails uses the same keys for the group filter names.
     */
    public static final JSONObject getUserFilterDetails(String viewType){
        UserTableDataEngine toggleViewData = TOGGLEVIEWMAP.get(viewType);
        JSONObject filterDetails = new JSONObject();
        filterDetails.put("defaultfiltername",toggleViewData.defaultUserFilterName);
        filterDetails.put("enabled",toggleViewData.enableUserFilerName);
        filterDetails.put("disabled",toggleViewData.disableUserFilterName);
        return filterDetails;
    }

    public static final JSONObject getUserGrpFilterDetails(String viewType){
        UserTableDataEngine toggleViewData = TOGGLEVIEWMAP.get(viewType);
        JSONObject filterDetails = new JSONObject();
        filterDetails.put("defaultfiltername",toggleViewData.defaultUserGrpFilterName);
        filterDetails.put("enabled",toggleViewData.enableUserGrpFilterName);
        filterDetails.put("disabled",toggleViewData.disableUserGrpFilterName);
        return filterDetails;
    }
}
