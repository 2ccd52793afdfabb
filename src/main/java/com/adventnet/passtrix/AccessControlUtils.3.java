package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.user.util.UserUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

/**
 * Static helpers for access-control rows. Each getter loads the Ptrx_AccessControl row by id and
 * returns a fixed default when none exists.
 */
public class AccessControlUtils {

    private static Logger log = Logger.getLogger(AccessControlUtils.class.getName());

    /**
     * The codes are stored in INACTIVE_STATUS_CODE; disbleAccessControl writes DISABLED_BY_USER
     * (2).
     */
    public enum AccessControlInActiveStatusCode {
        DISABLED_BY_SYSTEM(1L),
        DISABLED_BY_USER(2L),
        TRASH(3L);

        public final Long inactiveStatusCode;

        AccessControlInActiveStatusCode(Long inactiveStatusCode) {
            this.inactiveStatusCode = inactiveStatusCode;
        }
    }

    @Deprecated
    public static int getRequestTimeout(long accessControId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControId);
        int timeOut = 0;
        if (obj.containsTable("Ptrx_AccessControl")) {
            Row rw = obj.getRow("Ptrx_AccessControl");
            timeOut = Integer.parseInt(rw.get("REQUEST_TIMEOUT").toString());
        }
        return timeOut;
    }

    public static int getAccessControlConfigType(long accountId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControlMapping", "ACCOUNTID", accountId);
        // 0 is returned when the account has no mapping row.
        int configType = 0;
        if (obj.containsTable("Ptrx_AccessControlMapping")) {
            Row row = obj.getRow("Ptrx_AccessControlMapping");
            configType = Integer.parseInt(row.get("CONFIG_TYPE").toString());
        }
        return configType;
    }

    public static int getCheckoutTimeout(long accessControId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControId);
        int timeOut = 0;
        if (obj.containsTable("Ptrx_AccessControl")) {
            Row rw = obj.getRow("Ptrx_AccessControl");
            timeOut = Integer.parseInt(rw.get("CHECKOUT_TIMEOUT").toString());
            // A stored timeout of zero or less falls back to the global password duration times
            // 60. For example, a duration of "30" gives 1800. A non-numeric duration throws
            // NumberFormatException.
            if (timeOut <= 0) {
                timeOut = Integer.parseInt(PMPUtils.getPasswordDur())*60;
            }
        }
        return timeOut;
    }

    public static boolean isResetAllowed(long accessControlId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);
        // When no row exists, reset is allowed by default. isReasonChecked also defaults to true,
        // unlike the other flag getters.
        boolean isReset = true;
        if (obj.containsTable("Ptrx_AccessControl")) {
            Row rw = obj.getRow("Ptrx_AccessControl");
            // Boolean.valueOf gives true only for "true" in any letter case, and any other text
            // gives false. A null column value throws NullPointerException at toString.
            isReset = Boolean.valueOf(rw.get("RESET_ALLOWED").toString());
        }
        return isReset;
    }

    public static boolean isDualApproved(long accessControlId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);
        boolean isReset = false;
        if (obj.containsTable("Ptrx_AccessControl")) {
            Row rw = obj.getRow("Ptrx_AccessControl");
            isReset = Boolean.valueOf(rw.get("DUAL_APPROVAL").toString());
        }
        return isReset;
    }

    public static boolean isEphemeralChecked(long accessControlId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);
        boolean isEphemeral = false;
        if (obj.containsTable("Ptrx_AccessControl")) {
            Row row = obj.getRow("Ptrx_AccessControl");
            // Ephemeral access counts only while the control itself is enabled, so both flags must
            // be true.
            isEphemeral = row.getBoolean("IS_EPHEMERAL") && row.getBoolean("STATUS") ;
        }
        return isEphemeral;
    }

    public static long getAccessControlAdminCount(long accessControlId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);
        long adminCount = 0;
        if (obj.containsTable("Ptrx_AccessControl")) {
            Row rw = obj.getRow("Ptrx_AccessControl");
            adminCount = (Long) rw.get("Approval_Count");
        }
        return adminCount;
    }

    public static JSONObject getAccesscontrolMiscellaneousSettings(long accessControlId) throws Exception {
        DataObject accesscontrolObj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);
        JSONObject settingJson = new JSONObject();
        if (accesscontrolObj.containsTable("Ptrx_AccessControl")) {
            Row accesscontrolRow = accesscontrolObj.getRow("Ptrx_AccessControl");
            // Without a matching row, the caller gets an empty JSONObject, not null.
            settingJson = accesscontrolRow.getAsJSON();
        }
        return settingJson;

    }

    public static boolean isReasonChecked(long accessControlId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);
        boolean isReason = true;
        if (obj.containsTable("Ptrx_AccessControl")) {
            Row rw = obj.getRow("Ptrx_AccessControl");
            isReason = Boolean.valueOf(rw.get("IS_REASON").toString());
        }
        return isReason;
    }

    public static boolean isRemindChecked(long accessControlId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);
        boolean isRemind = false;
        if (obj.containsTable("Ptrx_AccessControl")) {
            Row rw = obj.getRow("Ptrx_AccessControl");
            isRemind = Boolean.valueOf(rw.get("IS_REMIND").toString());
        }
        return isRemind;
    }

    public static boolean isGraceTimeChecked(long accessControlId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);
        boolean isGraceTime = false;
        if (obj.containsTable("Ptrx_AccessControl")) {
            Row rw = obj.getRow("Ptrx_AccessControl");
            isGraceTime = Boolean.valueOf(rw.get("IS_GRACETIME").toString());
        }
        return isGraceTime;
    }

    @Deprecated
    public static boolean autoCheckinEnabled(long accessControlId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);
        boolean autoCheckin = false;
        if (obj.containsTable("Ptrx_AccessControl")) {
            Row rw = obj.getRow("Ptrx_AccessControl");
            autoCheckin = Boolean.valueOf(rw.get("AUTO_CHECKIN").toString());
        }
        return autoCheckin;
    }

    public static int getReminderMins(long accessControlId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);
        // Defaults to 15 when no access control row exists.
        int remindMins = 15;
        if (obj.containsTable("Ptrx_AccessControl")) {
            Row rw = obj.getRow("Ptrx_AccessControl");
            remindMins = Integer.valueOf(rw.get("REMINDER_MINUTES").toString());
        }
        return remindMins;
    }

    public static int getGraceTime(long accessControlId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);
        // Defaults to 10 when no access control row exists.
        int gracetime = 10;
        if (obj.containsTable("Ptrx_AccessControl")) {
            Row rw = obj.getRow("Ptrx_AccessControl");
            gracetime = Integer.valueOf(rw.get("GRACE_TIME").toString());
        }
        return gracetime;
    }

    public static Long getPasswdReqID(long passwdID, long userID) throws Exception {
        DataObject reqDO = getRequestReleaseDataObject(passwdID, userID);
        // 0 means no request-release row exists for this password and user.
        Long reqID = 0L;
        if (reqDO.containsTable("Ptrx_RequestRelease")) {
            Row reqRow = reqDO.getRow("Ptrx_RequestRelease");
            reqID = Long.valueOf(reqRow.get("REQUESTID").toString());
        }
        return reqID;
    }

    @Deprecated
    public static int getAutoCheckInTime(long accessControlId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);
        int AutoCheckInTime = 5;
        if (obj.containsTable("Ptrx_AccessControl")) {
            Row rw = obj.getRow("Ptrx_AccessControl");
            AutoCheckInTime = Integer.valueOf(rw.get("CHECKIN_TIME").toString());
        }
        return AutoCheckInTime;
    }

    public static boolean isAccessControlAllowed(long accessControlId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);
        boolean isReset = false;
        if (obj.containsTable("Ptrx_AccessControl")) {
            Row rw = obj.getRow("Ptrx_AccessControl");
            isReset = Boolean.valueOf(rw.get("STATUS").toString());
        }
        return isReset;
    }

    public static boolean isHelpdeskSDP(long accessControlId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID", accessControlId);
        boolean isHelpdeskSDP = false;
        if (obj.containsTable("Ptrx_AccessControl")) {
            Row rw = obj.getRow("Ptrx_AccessControl");
            isHelpdeskSDP = Boolean.valueOf(rw.get("HELPDESK_APPROVAL_SDP").toString());
        }
        return isHelpdeskSDP;
    }

    public static boolean isRequestRequired(long accessControlId, long resourceId, long userId) throws Exception {
        boolean isRequest = false;
        // Super admins, and users for whom isOnlyNonRestUser is true, never need a request,
        // whatever the access control says.
        boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
        boolean isNonRestApiUser = UserUtil.isOnlyNonRestUser(userId);
        if (isSuperAdmin || isNonRestApiUser) {
            isRequest = false;
        } else {
            long ownerId = PMPUtils.getResourceOwnerId(resourceId);
            // Resource owners skip access control unless the system property includes them
            if (userId == ownerId) {
                boolean includeResOwner = false;
                // If the property cannot be read, the error is logged and includeResOwner stays
                // false, so the owner is still exempt.
                try {
                    includeResOwner = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("include.res.owner.for.accesscontrol", "false"));
                } catch (Exception ex) {
                    log.log(Level.SEVERE, "Exception : Invalid System property - include.res.owner.for.accesscontrol");
                }
                if (!includeResOwner) {
                    return isRequest;
                }
            }
            // A control whose STATUS is false needs no request. The exemption lists are consulted
            // only for enabled controls.
            if(isAccessControlAllowed(accessControlId)) {
                // Users and groups listed as exempt from access control need no request
                Column col = new Column("Ptrx_AccessControlUsers", "ACCESSCONTROL_ID");
                Criteria crit = new Criteria(col, accessControlId, 0);
                crit = crit.and(new Criteria(new Column("Ptrx_AccessControlUsers", "USER_ID"), userId, 0));
                DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccessControlUsers", crit);
                if (dataObj.containsTable("Ptrx_AccessControlUsers")) {
                    isRequest = false;
                    return isRequest;
                }
                ArrayList<Long> userGroup = PMPUtils.getUserGroupId(userId);
                Column col1 = new Column("Ptrx_AccessControlGroups", "ACCESSCONTROL_ID");
                Criteria crit1 = new Criteria(col1, accessControlId, 0);
                // Group exemption is checked with all of the user's group ids passed as one array.
                crit1 = crit1.and(new Criteria(new Column("Ptrx_AccessControlGroups", "USERGROUPID"), userGroup.toArray(), 8));
                DataObject dataObj1 = PersistenceHandler.getObjects("Ptrx_AccessControlGroups", crit1);
                if (dataObj1.containsTable("Ptrx_AccessControlGroups")) {
                    isRequest = false;
                    return isRequest;
                }
                // Reached only for an enabled control when the user is not an exempt owner, not
                // listed as an exempt user, and not matched by an exempt group.
                isRequest = true;
            }
            return isRequest;
        }
        return isRequest;
    }

    public static boolean disbleAccessControl(Long accessControlId,Long confId,String configTable) throws Exception {
        // Any table name other than Ptrx_AccountAccessControl is treated as resource-level
        // configuration keyed by RESOURCEID.
        String columnName = configTable.equals("Ptrx_AccountAccessControl") ? "ACCOUNTID" : "RESOURCEID";
        ArrayList accIdList = getAccId(columnName,confId);
        // Access control is switched off only when getAccId finds no accounts for confId, or in a
        // RAM-only edition when confId is not an owned connection. Otherwise nothing is changed
        // and false is returned.
        if(accIdList.size() == 0 || (FeatureEditionMapper.isRAMOnly() && !AMPPMPIntegUtil.isOwnedConnection(confId))) {
            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_AccessControl");
            Column column = new Column("Ptrx_AccessControl", "ACCESSCONTROL_ID");
            Criteria crit = new Criteria(column, accessControlId, 0);
            query.setCriteria(crit);
            // The row is kept but STATUS is cleared and code 2 (DISABLED_BY_USER) is recorded, so
            // isAccessControlAllowed and isEphemeralChecked report false afterwards.
            query.setUpdateColumn("STATUS",false);
            query.setUpdateColumn("INACTIVE_STATUS_CODE",AccessControlInActiveStatusCode.DISABLED_BY_USER.inactiveStatusCode);
            PersistenceHandler.persistence.update(query);
            ArrayList passwdIdList = new ArrayList();
            // For an account, its password is collected. If its resource has its own access
            // control, the account's mapping is repointed to that control.
            if(configTable.equals("Ptrx_AccountAccessControl")) {
                long paswdId = ResourceUtils.getPasswdId(confId);
                passwdIdList.add(paswdId);
                Long resaccessControlId = getResourceAccessControlId(ResourceUtils.getResourceId(paswdId));
                // A resource access control id of 0 means the resource has none, so the account
                // mapping is left unchanged.
                if(resaccessControlId != 0) {
                    changeAccessControlMapping(resaccessControlId , confId);
                }
            } else {
                passwdIdList = getPasswdId(confId);
            }
            // Requests are removed only after STATUS is cleared. For a resource, this covers every
            // password returned by getPasswdId.
            deleteAccessRequestsPasswordIdBased(passwdIdList);
            return true;
        }
        return false;
    }

    /**
     * Points the account's mapping at the given access control and sets CONFIG_TYPE to 1. A
     * DataAccessException is only printed, so the caller cannot tell that the update failed.
     */
    public static void changeAccessControlMapping(long resaccessControlId , long accountId)  {
        try {
            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_AccessControlMapping");
            Column column = new Column("Ptrx_AccessControlMapping", "ACCOUNTID");
            Criteria crit = new Criteria(column, accountId, 0);
            query.setCriteria(crit);
            query.setUpdateColumn("ACCESSCONTROL_ID", resaccessControlId);
            query.setUpdateColumn("CONFIG_TYPE", 1);
            PersistenceHandler.persistence.update(query);
        } catch(DataAccessException e) {
            e.printStackTrace();
        }
    }

    public static boolean isAccessControlRestrictedSecondaryServer() {
        // Only the exact, case-sensitive value "true" lifts the restriction. The default "false",
        // "TRUE" or any other text all leave access control restricted on the secondary server.
        if("true".equals(PasstrixliteUtil.getSystemProperty("PwdAcsSecSrvr.AcsCtrl", "false"))) {
            return false;
        } else {
            return true;
        }
    }

    public static String getAccessControlStatus(long userId, long accountId, long rowIdx, boolean isResourceDetails, HttpServletRequest request) throws Exception {
        return getAccessControlStatus(null, userId, accountId, rowIdx, isResourceDetails, request, false);
    }

    public static String getAccessControlStatus(long userId, long accountId, long rowIdx, boolean isResourceDetails, HttpServletRequest request, boolean isHelpDeskRequest) throws Exception {
        return getAccessControlStatus(null, userId, accountId, rowIdx, isResourceDetails, request, false);
    }

    public static String getAccessControlStatus(String viewName, long userId, long accountId, long rowIdx, boolean isResourceDetails, HttpServletRequest request) throws Exception {
        return getAccessControlStatus(viewName, userId, accountId, rowIdx, isResourceDetails, request, false);
    }

}
