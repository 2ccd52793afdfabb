/*
 * Decides whether a request's user may see a view type or run an action type, using role lists
 * taken from the UserTableDetails enums. The static block fills the restricted-role lists and the
 * two maps, then sets the three public lambdas that callers invoke. A failure in the first part is
 * logged and keeps whatever was built so far, and the lambdas are still set. Both role checks walk
 * a role list in order and stop at the first role that is either held by the user, which allows,
 * or restricted for the current build or organization, which denies.
 */
package com.adventnet.passtrix.client.controller.UserTableView.core;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.client.controller.UserTableView.UserTableDetails;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.role.RoleConstants;
import com.adventnet.passtrix.role.util.RoleUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

public class UserTableRoleManager {
    private static final Logger LOGGER = Logger.getLogger(UserTableRoleManager.class.getName());
    /**
     * These start as empty lists, so if the static block fails before reassigning them, the
     * contains checks below match nothing and restrict no role.
     */
    private static List<String> restrictedClientFeatureRoles = new ArrayList<>();
    private static List<String> restrictedMSPFeatureRolesForNonMSPBuild = new ArrayList<>();
    private static List<String> restrictViewCheckAndEnforceActionCheck = new ArrayList<>();
    private static final HashMap<String, ArrayList<String>> ACTION_ROLE_MAP = new HashMap<>();
    private static final HashMap<String, ArrayList<String>> VIEW_ROLE_MAP = new HashMap<>();

    public static BiFunction<HttpServletRequest, String, Boolean> isUserInRoleForActionType;
    public static BiFunction<HttpServletRequest, String, Boolean> isUserInRoleForViewType;
    public static Predicate<String> isViewCheckRestrictedAndActionCheckEnforced;
    static{
        try {
            restrictedClientFeatureRoles = Collections.unmodifiableList(RoleUtil.removeHelperFeatureRolesFromList(RoleUtil.getFeatureRolesMappedToGivenCategories(RoleConstants.CATEGORIES_DISABLED_IN_CLIENT_ORG)));
            restrictedMSPFeatureRolesForNonMSPBuild = Collections.unmodifiableList(RoleUtil.removeHelperFeatureRolesFromList(RoleUtil.getFeatureRolesMappedToGivenCategories(RoleConstants.CATEGORIES_DISABLED_IN_NON_MSP_BUILD)));
            // These four view types are never granted by isUserInRoleForViewType, and
            // isViewCheckRestrictedAndActionCheckEnforced returns true for them.
            restrictViewCheckAndEnforceActionCheck = Collections.unmodifiableList(Arrays.asList("UserListTable","UserListBulkNotifyTable","UserGroupListTable","UserGroupBulkNotifyTable"));
            loadActionRoleMap();
            loadViewRoleMap();
        }
        catch(Exception e){
            // Logged at INFO with only the message. A failure inside a loader leaves its map
            // partly filled.
            LOGGER.log(Level.INFO,"Exception in static block : "+e.getMessage());
        }
        isUserInRoleForActionType=(request, actionType)->{
            ArrayList<String> roles = ACTION_ROLE_MAP.getOrDefault(actionType,new ArrayList<>());
            boolean allow = false;
            // roles can still be null when an enum constant maps its key to a null list, because
            // getOrDefault substitutes only for missing keys.
            if(roles != null && !roles.isEmpty()) {
                // Order decides the result. With roles [A, B], MSP enabled, no MSP org in the
                // thread and A in restrictedClientFeatureRoles, the result is false even if the
                // user holds B. If A is unrestricted and held, B is never checked and the result
                // is true.
                for (String role : roles) {
                    if(MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread() && restrictedClientFeatureRoles.contains(role)) {
                        allow=false;
                        break;
                    }
                    if(!MSPUtil.isMSPEnabled && restrictedMSPFeatureRolesForNonMSPBuild.contains(role)) {
                        allow=false;
                        break;
                    }
                    if (request.isUserInRole(role)) {
                        allow = true;
                        break;
                    }
                }
            }
            return allow;
        };

        isUserInRoleForViewType=(request, viewType)->{
            ArrayList<String> roles = VIEW_ROLE_MAP.getOrDefault(viewType, new ArrayList<>());
            boolean allow = false;
            // Apart from the check against the restricted view list, this repeats the loop of the
            // action check.
            if (roles != null && !roles.isEmpty() && !restrictViewCheckAndEnforceActionCheck.contains(viewType)) {
                for (String role : roles) {
                    if(MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread() && restrictedClientFeatureRoles.contains(role)) {
                        allow=false;
                        break;
                    }
                    if(!MSPUtil.isMSPEnabled && restrictedMSPFeatureRolesForNonMSPBuild.contains(role)) {
                        allow=false;
                        break;
                    }
                    if (request.isUserInRole(role)) {
                        allow = true;
                        break;
                    }
                }
            }
            return allow;
        };
        isViewCheckRestrictedAndActionCheckEnforced = viewType->{
            // contains is called with the untrimmed value, so " UserListTable" passes the blank
            // check yet returns false.
            return viewType != null && !viewType.trim().isEmpty() && restrictViewCheckAndEnforceActionCheck.contains(viewType);
        };
    }

    private static void loadActionRoleMap(){
        for(UserTableDetails.ActionTypes keyValPair: UserTableDetails.ActionTypes.values()){
            // A later constant with the same actionType replaces the role list of the earlier one.
            ACTION_ROLE_MAP.put(keyValPair.actionType,keyValPair.roleList);
        }
    }

    private static void loadViewRoleMap(){
        for(UserTableDetails.ViewType keyValPair : UserTableDetails.ViewType.values()){
            VIEW_ROLE_MAP.put(keyValPair.viewType,keyValPair.roleList);
        }
    }
}
