package com.adventnet.passtrix.client.controller.UserTableView;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.client.controller.UserTableView.util.UserTableDataObject;
import com.adventnet.passtrix.client.controller.UserTableView.util.UserTableUtils;
import com.adventnet.passtrix.fw.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

/**
 * <h1>UserTableDetails</h1> class will used to set the operations details for
 * UserTableView.java
 */
public class UserTableDetails {

    /**
     * Shared by every instance. Only mspCriteria writes to it, when turning the select query into
     * SQL throws.
     */
    private static final Logger LOGGER = Logger.getLogger(UserTableDetails.class.getName());

    /**
     * <h1>String viewType</h1> view type of the user table
     */
    public String viewType;

    /**
     * <h1>BiFunction getUserDataObjOnViewType</h1>
     * <p>
     * Updates the {@link UserTableDataObject} for the current view type.
     * By default the given object is returned unchanged.
     * </p>
     *
     * @param userDataObject UserTable Data Object which contains details about
     *                       specific operation
     * @param request        HttpServletRequest request
     * @return {@link UserTableDataObject} for the current view type
     */
    public BiFunction<UserTableDataObject, HttpServletRequest, UserTableDataObject> getUserDataObjOnViewType = (userDataObject, request) -> userDataObject;

    /**
     * <h1>Consumer joinColumnsAndCriteria</h1> It will map the set of join criteria with specific view type
     * {@link UserTableDataObject#selectQuery}. By default it does nothing.
     */
    public Consumer<UserTableDataObject> joinColumnsAndCriteria = toggleViewUtil -> {
    };

    /**
     * <h1>Function toggleCriteria</h1>
     * <p>
     * This function returns the {@link Criteria} for the toggle operation based on the
     * {@link UserTableDataObject} object
     * </p>
     */
    public Function<UserTableDataObject, Criteria> toggleCriteria;

    /**
     * <h1>OperationType operationType</h1> used to set {@link OperationType}
     */
    public OperationType operationType;

    /**
     * <h1>Function mspCriteria</h1>
     * <p>
     * This function accesses the sql Query from an object.
     * </p>
     *
     * @param toggleViewObject UserTable Data Object
     * @return will fetch the SQL String Query from {@link UserTableDataObject#selectQuery} of the object {@link UserTableDataObject}.
     * If an exception occur, an empty string will be returned.
     */
    public Function<UserTableDataObject, String> mspCriteria = toggleViewObject -> {
        // The whole body sits inside the try, so a null toggleViewObject also ends in the catch.
        // The NullPointerException is logged and "" is returned instead of reaching the caller.
        try {
            // Uses selectQuery as it stands at call time. Joins or criteria added to it afterwards
            // are not in the returned SQL.
            return UserTableUtils.getSqlStringFromQuery(toggleViewObject.selectQuery);

        } catch (final Exception e) {
            // Only the message text goes to the logger, not the exception object.
            LOGGER.log(Level.SEVERE, e.getMessage());
        }
        // Reached only after an exception was caught; the successful path returns from inside the
        // try.
        return "";
    };

    /**
     * <h1>String allowMsg</h1>
     * <p>
     * The Message which is shown for an enabled item
     * </p>
     * <p><b>AppResources key</b> :<br> java.PciReportUtil.Enabled</p>
     */
    public String allowMsg = UserTableUtils.getMsg("java.PciReportUtil.Enabled");

    /**
     * <h1>String disAllowMsg</h1>
     * <p>
     * The Message which is shown for a disabled item
     * </p>
     * <p><b>AppResources key</b> :<br> java.PciReportUtil.Disabled</p>
     */
    public String disAllowMsg = UserTableUtils.getMsg("java.PciReportUtil.Disabled");

    /**
     * <h1>String bulkAllowMsg</h1>
     * <p>
     * The Message which is shown when multiple records are enabled
     * </p>
     * <p><b>AppResources key</b> :<br> pmp.vct.Enable_Auth</p>
     */
    public String bulkAllowMsg = UserTableUtils.getMsg("pmp.vct.Enable_Auth");

    /**
     * <h1>String bulkDisAllowMsg</h1>
     * <p>
     * The Message which is shown when multiple records are disabled
     * </p>
     * <p><b>AppResources key</b> :<br> pmp.vct.Disable_Auth</p>
     */
    public String bulkDisAllowMsg = UserTableUtils.getMsg("pmp.vct.Disable_Auth");

    /**
     * <h1>String action</h1>
     * <p>
     * The value will be used to perform specific action<br>
     * If the action is empty, then it won't have any separate operation except Toggle
     * </p>
     */
    public String action = "";

    /**
     * <h1>String bulkEnableAction</h1><br>
     * <p>
     * on Bulk the item enables. The value will be used to perform specific action<br>
     * If the action is empty, then it won't have any separate operation except Toggle
     * </p>
     */
    public String bulkEnableAction = "";

    /**
     * <h1>String bulkDisableAction</h1><br>
     * <p>
     * on Bulk the item disable. The value will be used to perform specific action<br>
     * If the action is empty, then it won't have any separate operation except Toggle
     * </p>
     */
    public String bulkDisableAction = "";

    /**
     * <h1>Predicate isUserActionRestrict</h1>
     * <p>
     * This predicate tests whether the user action is restricted.
     * By default it returns false.
     * </p>
     *
     * @param transformerContext - Client Framework Object
     * @return true if the user action is restricted
     */
    public Predicate<TransformerContext> isUserActionRestrict = transformerContext -> false;

    /**
     * <h1>String onMouseOverMethod</h1>
     * <p>This will be used to display the extra tool tip value</p>
     * <p>
     * onMouseOverMethod is the name of the method in JS which you could
     * customize to implement any new user defined tooltip value
     * </p>
     */
    public String onMouseOverMethod = "";

    /**
     * <h1>String defaultUserFilterName</h1> default User Filter Name
     */
    public String defaultUserFilterName = UserTableUtils.getMsg("jsp.admin.MessageBoard.All_Users");

    /**
     * <h1>String enableUserFilerName</h1> User Filter Name for Enabled Users
     */
    public String enableUserFilerName = UserTableUtils.getMsg("java.PciReportUtil.Enabled");

    /**
     * <h1>String disableUserFilterName</h1> User Filter Name for Disabled Users
     */
    public String disableUserFilterName = UserTableUtils.getMsg("java.PciReportUtil.Disabled");

    /**
     * <h1>String defaultUserGrpFilterName</h1> default User Group Filter Name
     */
    public String defaultUserGrpFilterName = UserTableUtils.getMsg("pmp.usersharingxml.filter.allusergroups");

    /**
     * <h1>String enableUserGrpFilterName</h1> User Group Filter Name for Enabled User Groups
     */
    public String enableUserGrpFilterName = UserTableUtils.getMsg("java.PciReportUtil.Enabled");

    /**
     * <h1>String disableUserGrpFilterName</h1> User Group Filter Name for Disabled User Groups
     */
    public String disableUserGrpFilterName = UserTableUtils.getMsg("java.PciReportUtil.Disabled");

    /**
     * <h1>OperationType</h1> enum in UserTableDetails to maintain the user table
     * operation that is performed
     */
    public enum OperationType {
        /**
         * <h1>TOGGLE</h1> value will do normal Enabling/disabling .
         */
        TOGGLE,
        /**
         * <h1>CACHETOGGLE</h1> toggle used for filtering.
         */
        CACHETOGGLE,
        /**
         * <h1>DEFAULT</h1> default operation type.
         */
        DEFAULT
    }

    /**
     * <h1>ActionTypes</h1> the enum in UserTableDetails that maps action types with their roles
     */
    public enum ActionTypes {

        /**
         * <h1>RESOURCE_AUDIT</h1> value map the role with resource auditing operation.
         */
        RESOURCE_AUDIT(
                "RESOURCE_AUDIT", new ArrayList<String>(Arrays.asList("Audit_Configure"))
        ),

        /**
         * <h1>USER_AUDIT</h1> value map the role with user auditing operation.
         */
        USER_AUDIT(
                "USER_AUDIT", new ArrayList<String>(Arrays.asList("Audit_Configure"))
        ),

        /**
         * <h1>TASK_AUDIT</h1> value map the role with task auditing operation.
         */
        TASK_AUDIT(
                "TASK_AUDIT", new ArrayList<String>(Arrays.asList("Audit_Configure"))
        ),

        /**
         * <h1>BULK_RESET_PASSWORD</h1> value map the role with bulk password
         * reset operation.
         */
        BULK_RESET_PASSWORD(
                "BULK_RESET_PASSWORD", new ArrayList<String>(Arrays.asList("PasswordReset_Bulk"))
        ),

        /**
         * <h1>BEFORE_PWD_ROTATION</h1> value map the role with password
         * pre-rotation operation.
         */
        BEFORE_PWD_ROTATION(
                "BEFORE_PWD_ROTATION", new ArrayList<String>(Arrays.asList("PasswordReset_Schedule"))
        ),

        /**
         * <h1>AFTER_PWD_ROTATION</h1> value map the role with password
         * post-rotation operation.
         */
        AFTER_PWD_ROTATION(
                "AFTER_PWD_ROTATION", new ArrayList<String>(Arrays.asList("PasswordReset_Schedule"))
        ),

        /**
         * <h1>BULK_RESOURCE_DISCOVERY</h1> value map the role with bulk resource
         * discovery operation.
         */
        BULK_RESOURCE_DISCOVERY(
                "BULK_RESOURCE_DISCOVERY", new ArrayList<String>(Arrays.asList("Resource_Discover"))
        ),

        /**
         * <h1>PASS_ACCESSED</h1> value map the role with password accessed
         * notification operation.
         */
        PASS_ACCESSED(
                "PASS_ACCESSED", new ArrayList<String>(Arrays.asList("PasswordNotification"))
        ),

        /**
         * <h1>PASS_CHANGED</h1> value map the role with password
         * changed notification operation.
         */
        PASS_CHANGED(
                "PASS_CHANGED", new ArrayList<String>(Arrays.asList("PasswordNotification"))
        ),

        /**
         * <h1>PASS_SHARE_CHANGED</h1> value map the role with password share
         * changed notification operation.
         */
        PASS_SHARE_CHANGED(
                "PASS_SHARE_CHANGED", new ArrayList<String>(Arrays.asList("PasswordNotification"))
        ),

        /**
         * <h1>PASS_EXPIRED</h1> value map the role with password
         * expired notification operation.
         */
        PASS_EXPIRED(
                "PASS_EXPIRED", new ArrayList<String>(Arrays.asList("PasswordNotification"))
        ),

        /**
         * <h1>PASS_VIOLATED</h1> value map the role with password
         * violated notification operation.
         */
        PASS_VIOLATED(
                "PASS_VIOLATED", new ArrayList<String>(Arrays.asList("PasswordNotification"))
        ),

        /**
         * <h1>PASS_OUTOFSYNC</h1> value map the role with password
         * out of sync notification operation.
         */
        PASS_OUTOFSYNC(
                "PASS_OUTOFSYNC", new ArrayList<String>(Arrays.asList("PasswordNotification"))
        ),

        /**
         * <h1>PASSDISTRIBUTION</h1> value map the role with Account Password
         * distribution report operation.
         */
        PASSDISTRIBUTION(
                "PASSDISTRIBUTION", new ArrayList<String>(Arrays.asList("Report_Utils", "ScheduleManagement"))
        ),

        /**
         * <h1>PASSCOMPLIANCE</h1> value map the role with Password
         * compliance report operation.
         */
        PASSCOMPLIANCE(
                "PASSCOMPLIANCE", new ArrayList<String>(Arrays.asList("Report_Utils", "ScheduleManagement"))
        ),

        /**
         * <h1>PASSEXPIRY</h1> value map the role with Password expiry
         * report operation.
         */
        PASSEXPIRY(
                "PASSEXPIRY", new ArrayList<String>(Arrays.asList("Report_Utils", "ScheduleManagement"))
        ),

        /**
         * <h1>PASSACTIVITY</h1> value map the role with Password
         * activity report operation.
         */
        PASSACTIVITY(
                "PASSACTIVITY", new ArrayList<String>(Arrays.asList("Report_Utils", "ScheduleManagement"))
        ),

        /**
         * <h1>PASSINTEGRITY</h1> value map the role with Password
         * Integrity report operation.
         */
        PASSINTEGRITY(
                "PASSINTEGRITY", new ArrayList<String>(Arrays.asList("Report_Utils", "ScheduleManagement"))
        ),

        /**
         * <h1>UNSHAREDPASSWORD</h1> value map the role with Unshared Password
         * report operation.
         */
        UNSHAREDPASSWORD(
                "UnsharedPassword", new ArrayList<String>(Arrays.asList("Report_Utils", "ScheduleManagement"))
        ),

        /**
         * <h1>DISABLEDRESOURCE</h1> value map the role with Disabled Resource
         * report operation.
         */
        DISABLEDRESOURCE(
                "DisabledResource", new ArrayList<String>(Arrays.asList("Report_Utils", "ScheduleManagement"))
        ),

        /**
         * <h1>USERACCESS</h1> value map the role with User access report operation.
         */
        USERACCESS(
                "USERACCESS", new ArrayList<String>(Arrays.asList("Report_Utils", "ScheduleManagement"))
        ),

        /**
         * <h1>USERACTIVITY</h1> value map the role with User activity report operation.
         */
        USERACTIVITY(
                "USERACTIVITY", new ArrayList<String>(Arrays.asList("Report_Utils", "ScheduleManagement"))
        ),

        /**
         * <h1>EXECUTIVEREPORT</h1> value map the role with executive
         * report operation.
         */
        EXECUTIVEREPORT(
                "EXECUTIVEREPORT", new ArrayList<String>(Arrays.asList("Report_Utils", "ScheduleManagement"))
        ),

        /**
         * <h1>CUSTOMREPORT</h1> value map the role with custom
         * report operation.
         */
        CUSTOMREPORT(
                "CUSTOMREPORT", new ArrayList<String>(Arrays.asList("QueryReport"))
        ),

        /**
         * <h1>ALLSECTION</h1> value map the role with all PCI sections
         * report operation.
         */
        ALLSECTION(
                "ALLSECTION", new ArrayList<String>(Arrays.asList("Report_Utils", "ScheduleManagement"))
        ),

        /**
         * <h1>SECTION2</h1> value map the role with PCI Section 2
         * report operation.
         */
        SECTION2(
                "SECTION2", new ArrayList<String>(Arrays.asList("Report_Utils", "ScheduleManagement"))
        ),

        /**
         * <h1>SECTION3</h1> value map the role with PCI section 3
         * report operation.
         */
        SECTION3(
                "SECTION3", new ArrayList<String>(Arrays.asList("Report_Utils", "ScheduleManagement"))
        ),

        /**
         * <h1>SECTION7</h1> value map the role with PCI section 7
         * report operation.
         */
        SECTION7(
                "SECTION7", new ArrayList<String>(Arrays.asList("Report_Utils", "ScheduleManagement"))
        ),

        /**
         * <h1>SECTION8</h1> value map the role with PCI section 8
         * report operation.
         */
        SECTION8(
                "SECTION8", new ArrayList<String>(Arrays.asList("Report_Utils", "ScheduleManagement"))
        ),

        /**
         * <h1>SECTION10</h1> value map the role with PCI section 10
         * report operation.
         */
        SECTION10(
                "SECTION10", new ArrayList<String>(Arrays.asList("Report_Utils", "ScheduleManagement"))
        ),

        /**
         * <h1>SECTION12</h1> value map the role with PCI section 12
         * report operation.
         */
        SECTION12(
                "SECTION12", new ArrayList<String>(Arrays.asList("Report_Utils", "ScheduleManagement"))
        ),

        /**
         * <h1>ISO27001Requirement</h1> value map the role with ISO27001Requirement
         * report operation.
         */
        ISO27001Requirement(
                "ISO27001Requirement", new ArrayList<String>(Arrays.asList("Report_Utils", "ScheduleManagement"))
        ),

        /**
         * <h1>ISO27001Requirement91</h1> value map the role with ISO27001Requirement91
         * report operation.
         */
        ISO27001Requirement91(
                "ISO27001Requirement91", new ArrayList<String>(Arrays.asList("Report_Utils", "ScheduleManagement"))
        ),

        /**
         * <h1>ISO27001Requirement92</h1> value map the role with ISO27001Requirement92
         * report operation.
         */
        ISO27001Requirement92(
                "ISO27001Requirement92", new ArrayList<String>(Arrays.asList("Report_Utils", "ScheduleManagement"))
        ),

        /**
         * <h1>ISO27001Requirement93</h1> value map the role with ISO27001Requirement93
         * report operation.
         */
        ISO27001Requirement93(
                "ISO27001Requirement93", new ArrayList<String>(Arrays.asList("Report_Utils", "ScheduleManagement"))
        ),

        /**
         * <h1>ISO27001Requirement94</h1> value map the role with ISO27001Requirement94
         * report operation.
         */
        ISO27001Requirement94(
                "ISO27001Requirement94", new ArrayList<String>(Arrays.asList("Report_Utils", "ScheduleManagement"))
        ),

        /**
         * <h1>NERCRequirement</h1> value map the role with NERCRequirement
         * report operation.
         */
        NERCRequirement(
                "NERCRequirement", new ArrayList<String>(Arrays.asList("Report_Utils", "ScheduleManagement"))
        ),

        /**
         * <h1>NERCRequirement004</h1> value map the role with NERCRequirement004
         * report operation.
         */
        NERCRequirement004(
                "NERCRequirement004", new ArrayList<String>(Arrays.asList("Report_Utils", "ScheduleManagement"))
        ),

        /**
         * <h1>NERCRequirement005</h1> value map the role with NERCRequirement005
         * report operation.
         */
        NERCRequirement005(
                "NERCRequirement005", new ArrayList<String>(Arrays.asList("Report_Utils", "ScheduleManagement"))
        ),

        /**
         * <h1>NERCRequirement007</h1> value map the role with NERCRequirement007
         * report operation.
         */
        NERCRequirement007(
                "NERCRequirement007", new ArrayList<String>(Arrays.asList("Report_Utils", "ScheduleManagement"))
        ),

        /**
         * <h1>ACCESSCONTROLREPORT</h1> value map the role with ACCESSCONTROLREPORT
         * report operation.
         */
        ACCESSCONTROLREPORT(
                "ACCESSCONTROLREPORT", new ArrayList<String>(Arrays.asList("Report_Utils", "ScheduleManagement"))
        ),

        /**
         * <h1>ACCOUNTACCESSCONTROLREPORT</h1> value map the role with ACCOUNTACCESSCONTROLREPORT
         * report operation.
         */
        ACCOUNTACCESSCONTROLREPORT(
                "ACCOUNTACCESSCONTROLREPORT", new ArrayList<String>(Arrays.asList("Report_Utils", "ScheduleManagement"))
        ),

        /**
         * <h1>GROUP_ACCOUNT_DISCOVERY</h1> value map the role with group account discovery operation.
         */
        GROUP_ACCOUNT_DISCOVERY(
                "GROUP_ACCOUNT_DISCOVERY", new ArrayList<String>(Arrays.asList("UserAccount_Discover"))
        ),

        /**
         * <h1>CIEM_AUDIT</h1> value map the role with CIEM auditing operation.
         */
        CIEM_AUDIT(
                "CIEM_AUDIT", new ArrayList<String>(Arrays.asList("Audit"))
        );


        /**
         * This string differs from name() for two constants: UNSHAREDPASSWORD carries
         * "UnsharedPassword" and DISABLEDRESOURCE carries "DisabledResource". A lookup by this
         * field and a lookup by name() are therefore not interchangeable. The field is public and
         * not final, so an assignment changes the value for the whole JVM.
         */
        public String actionType;
        /**
         * Many constants hold the same role names. Every report constant except CUSTOMREPORT lists
         * Report_Utils and ScheduleManagement, yet each constant has its own list. The list is
         * public and mutable and lives as long as the enum, so adding or removing an entry at
         * runtime changes it for every later caller.
         */
        public ArrayList<String> roleList;

        /**
         * Keeps the list reference as passed, without a copy. Each constant passes a newly built
         * ArrayList, so no two constants share one list instance.
         */
        ActionTypes(final String actionType, final ArrayList<String> roleList) {
            this.actionType = actionType;
            this.roleList = roleList;
        }
    }

    /**
     * <h1>ViewType</h1> the enum in UserTableDetails that maps view types with their roles.
     */
    public enum ViewType {
        /**
         * <h1>LOCKUSER</h1> value map the role with LOCKUSER view type.
         */
        LOCKUSER(
                "LockUser", new ArrayList<String>(Arrays.asList("User_Lock_UnLock"))),

        /**
         * <h1>RESTRICTMOBILEACCESS</h1> value map the role with RESTRICTMOBILEACCESS view type.
         */
        RESTRICTMOBILEACCESS(
                "RestrictMobileAccess", new ArrayList<String>(Arrays.asList("MobileAccess"))),

        /**
         * <h1>RESTRICTBROWSEREXTENSION</h1> value map the role with RESTRICTBROWSEREXTENSION view type.
         */
        RESTRICTBROWSEREXTENSION(
                "RestrictBrowserExtension", new ArrayList<String>(Arrays.asList("MobileAccess", "BrowserAddon"))),

        /**
         * <h1>ASSOCIATEMULTIPLEUSERGRP</h1> value map the role with ASSOCIATEMULTIPLEUSERGRP view type.
         */
        ASSOCIATEMULTIPLEUSERGRP(
                "associateMultipleUserGrp", new ArrayList<String>(Arrays.asList("UserGroup_Edit"))),

        /**
         * <h1>RESTRICTREMOTECONNECTACCESS</h1> value map the role with RESTRICTREMOTECONNECTACCESS view type.
         */
        RESTRICTREMOTECONNECTACCESS(
                "RestrictRemoteConnect", new ArrayList<String>(Arrays.asList("ManageRemoteConnect"))),

        /**
         * <h1>RESTRICTREMOTECONNECTPROXYACCESS</h1> value map the role with RESTRICTREMOTECONNECTPROXYACCESS view type.
         */
        RESTRICTREMOTECONNECTPROXYACCESS(
                "RestrictRemoteConnectProxy", new ArrayList<String>(Arrays.asList("ManageRemoteConnectProxyServer")));

        /**
         * The string differs from the constant name in case and sometimes in wording. LOCKUSER
         * carries "LockUser" and RESTRICTREMOTECONNECTACCESS carries "RestrictRemoteConnect". A
         * view type compared against these must use this field, not name(). The field is public
         * and not final, so an assignment is seen JVM-wide.
         */
        public String viewType;
        /**
         * RESTRICTBROWSEREXTENSION is the only view type with two roles; the others list one. As
         * with ActionTypes, the list is public and mutable, one per constant, and changes made at
         * runtime are seen by every later caller.
         */
        public ArrayList<String> roleList;

        /**
         * Stores the list reference without copying it, the same as the ActionTypes constructor.
         */
        ViewType(final String viewType, final ArrayList<String> roleList) {
            this.viewType = viewType;
            this.roleList = roleList;
        }
    }
}
