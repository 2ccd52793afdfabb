/*
 * Evaluates zero-trust access policy conditions for a user acting on a resource account, and
 * writes the follow-up audit entry and notification mail. checkAccessPolicyActionForGivenOperation
 * reads the account's mapped policy, the trust scores from getDeviceTrustScore and
 * getUserTrustScore, and each condition's JSON model, then returns an action id. isGreaterThan,
 * isLessThan and isBetween compare those scores with the condition thresholds.
 * performAuditActionForAccessPolicy and performMailActionForAccessPolicy share one set of
 * operation keys, such as RDP, SQL, SSH and LANDINGSERVER, and map each key to localized text. All
 * state lives in the persistence layer; the class itself holds only a logger.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AccessPolicyUtil;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.passwordpolicy.PasswordPolicyUtil;
import com.adventnet.passtrix.runnable.SendMailJob;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Stateless holder of static helpers; no instance is ever needed.
 */
public class AccessPolicyConditionUtil
{
    /**
     * Shared by both action methods to log failures they swallow instead of rethrowing.
     */
    private static Logger logger;
    
    static {
        AccessPolicyConditionUtil.logger = Logger.getLogger(AccessPolicyConditionUtil.class.getName());
    }
    
    /**
     * Reads the resource's device trust score row and parses Score through its string form.
     * Returns -1 when no row exists, unlike getUserAuthTrustScore and getNetworkTrustScore, which
     * return 0 for a missing row.
     */
    public static Long getDeviceTrustScore(final Long resId) throws Exception {
        Long deviceScore = 0L;
        final DataObject trustObj = PersistenceHandler.getObjects("Ptrx_DeviceTrustScore", "Resource_ID", resId);
        if (trustObj.containsTable("Ptrx_DeviceTrustScore")) {
            final Row scoreRow = trustObj.getRow("Ptrx_DeviceTrustScore");
            deviceScore = Long.valueOf(scoreRow.get("Score").toString());
        }
        else {
            deviceScore = -1L;
        }
        return deviceScore;
    }
    
    /**
     * Same lookup as getDeviceTrustScore but keyed by user, again giving -1 when the user has no
     * score row.
     */
    public static Long getUserTrustScore(final Long userId) throws Exception {
        Long userScore = 0L;
        final DataObject trustObj = PersistenceHandler.getObjects("Ptrx_UserTrustScore", "User_ID", userId);
        if (trustObj.containsTable("Ptrx_UserTrustScore")) {
            final Row scoreRow = trustObj.getRow("Ptrx_UserTrustScore");
            userScore = Long.valueOf(scoreRow.get("Score").toString());
        }
        else {
            userScore = -1L;
        }
        return userScore;
    }
    
    /**
     * Returns 0, not -1, when the user has no auth trust score row.
     */
    public static Long getUserAuthTrustScore(final Long userId) throws Exception {
        Long userAuthScore = 0L;
        final DataObject trustObj = PersistenceHandler.getObjects("Ptrx_UserAuthTrustScore", "User_ID", userId);
        if (trustObj.containsTable("Ptrx_UserAuthTrustScore")) {
            final Row scoreRow = trustObj.getRow("Ptrx_UserAuthTrustScore");
            userAuthScore = Long.valueOf(scoreRow.get("Score").toString());
        }
        return userAuthScore;
    }
    
    /**
     * Returns 0 when the user has no network trust score row; Score is parsed through its string
     * form.
     */
    public static Long getNetworkTrustScore(final Long userId) throws Exception {
        Long networkScore = 0L;
        final DataObject scoreRow = PersistenceHandler.getObjects("Ptrx_NetworkTrustScore", "User_ID", userId);
        if (scoreRow.containsTable("Ptrx_NetworkTrustScore")) {
            final Row policyRow = scoreRow.getRow("Ptrx_NetworkTrustScore");
            networkScore = Long.valueOf(policyRow.get("Score").toString());
        }
        return networkScore;
    }
    
    /**
     * If several resources share the IP address, the loop keeps the last row iterated. No match,
     * or any lookup failure, yields 0.
     */
    public static Long getResourceId(final String ipAddress) throws Exception {
        try {
            final DataObject dataobj = PersistenceHandler.getObjects("Ptrx_Resource", "IPADDRESS", ipAddress);
            final Iterator itera = dataobj.getRows("Ptrx_Resource");
            Long resourceId = new Long(0L);
            while (itera.hasNext()) {
                final Row resRow = (Row)itera.next();
                resourceId = (Long)resRow.get("RESOURCEID");
            }
            return resourceId;
        }
        catch (final Exception e) {
            return 0L;
        }
    }
    
    /**
     * Writes a zeroTrustViolation resource audit entry whose reason text depends on the operation
     * key.
     */
    public static void performAuditActionForAccessPolicy(final String sysName, final String accountName, final Long userId, final String operation) throws Exception {
        try {
            final String ipAddress = "localhost";
            final JSONObject auditResounJson = new JSONObject();
            // Each reason is built as the not-allowed text, " -- Warning -- ", the reason label,
            // ":" and an operation-specific alert. Alias keys reuse a sibling's alert: Windows
            // Remote Desktop uses RDP's, SQLPasswords uses SQL's, and Telnet uses SSH's.
            auditResounJson.put("RDP", I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access") + " -- Warning -- " + I18NUserUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + I18NUserUtil.getMsg("jsp.adminTab.AccessPolicy.RDP_Alert_Message"));
            auditResounJson.put("Windows Remote Desktop", I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access") + " -- Warning -- " + I18NUserUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + I18NUserUtil.getMsg("jsp.adminTab.AccessPolicy.RDP_Alert_Message"));
            auditResounJson.put("SQL", I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access") + " -- Warning -- " + I18NUserUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + I18NUserUtil.getMsg("jsp.adminTab.AccessPolicy.SQL_Alert_Message"));
            auditResounJson.put("SQLPasswords", I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access") + " -- Warning -- " + I18NUserUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + I18NUserUtil.getMsg("jsp.adminTab.AccessPolicy.SQL_Alert_Message"));
            auditResounJson.put("SSH", I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access") + " -- Warning -- " + I18NUserUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + I18NUserUtil.getMsg("jsp.adminTab.AccessPolicy.SSH_Alert_Message"));
            auditResounJson.put("Telnet", I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access") + " -- Warning -- " + I18NUserUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + I18NUserUtil.getMsg("jsp.adminTab.AccessPolicy.SSH_Alert_Message"));
            auditResounJson.put("REMOTEAPP", I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access") + " -- Warning -- " + I18NUserUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + I18NUserUtil.getMsg("jsp.adminTab.AccessPolicy.REMOTEAPP_Alert_Message"));
            auditResounJson.put("PASSWORDRESET", I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access") + " -- Warning -- " + I18NUserUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + I18NUserUtil.getMsg("jsp.adminTab.AccessPolicy.PASSWORDRESET_Alert_Message"));
            auditResounJson.put("SSPELINUX", I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access") + " -- Warning -- " + I18NUserUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + I18NUserUtil.getMsg("jsp.adminTab.AccessPolicy.SSPELIN_Alert_Message"));
            auditResounJson.put("SSPEWINDOWS", I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access") + " -- Warning -- " + I18NUserUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + I18NUserUtil.getMsg("jsp.adminTab.AccessPolicy.SSPEWIN_Alert_Message"));
            auditResounJson.put("PRIVILEGEELEVATION", I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access") + " -- Warning -- " + I18NUserUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + I18NUserUtil.getMsg("jsp.adminTab.AccessPolicy.JIT_Alert_Message"));
            auditResounJson.put("LANDINGSERVER", I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access") + " -- Warning -- " + I18NUserUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + I18NUserUtil.getMsg("jsp.adminTab.AccessPolicy.LandingServer_Alert_Message"));
            // For an operation with no entry, getString throws JSONException; the catch below logs
            // it and no audit row is written.
            final String auditReason = auditResounJson.getString(operation);
            final String userName = "System";
            // The entry is always attributed to the fixed user "System" and address "localhost",
            // not to the acting user.
            PersistenceHandler.resourceAudit(sysName, accountName, userName, ipAddress, AuditConstants.zeroTrustViolation, auditReason);
        }
        catch (final Exception auditExcep) {
            // Failures are logged and swallowed, so callers continue even if auditing fails.
            AccessPolicyConditionUtil.logger.log(Level.SEVERE, auditExcep.getMessage(), auditExcep);
        }
    }
    
    /**
     * Mails the acting user a localized policy-violation notice chosen by operation key, using the
     * same keys and aliases as the audit method. All failures are logged, never thrown.
     */
    public static void performMailActionForAccessPolicy(final String sysName, final String accountName, final Long userId, final String operation) {
        try {
            String subject = "";
            final JSONObject mailReasonJson = new JSONObject();
            mailReasonJson.put("RDP", I18NUserUtil.getMsg("java.AccessPolicy.Mail_Message_SessionTermination_RDP"));
            mailReasonJson.put("Windows Remote Desktop", I18NUserUtil.getMsg("java.AccessPolicy.Mail_Message_SessionTermination_RDP"));
            mailReasonJson.put("SQL", I18NUserUtil.getMsg("java.AccessPolicy.Mail_Message_SessionTermination_SQL"));
            mailReasonJson.put("SQLPasswords", I18NUserUtil.getMsg("java.AccessPolicy.Mail_Message_SessionTermination_SQL"));
            mailReasonJson.put("SSH", I18NUserUtil.getMsg("java.AccessPolicy.Mail_Message_SessionTermination_SSH"));
            mailReasonJson.put("Telnet", I18NUserUtil.getMsg("java.AccessPolicy.Mail_Message_SessionTermination_SSH"));
            mailReasonJson.put("REMOTEAPP", I18NUserUtil.getMsg("java.AccessPolicy.Mail_Message_SessionTermination_REMOTEAPP"));
            mailReasonJson.put("PASSWORDRESET", I18NUserUtil.getMsg("java.AccessPolicy.Mail_Message_SessionTermination_PASSWORDRESET"));
            mailReasonJson.put("SSPELINUX", I18NUserUtil.getMsg("java.AccessPolicy.Mail_Message_SessionTermination_SSPELIN"));
            mailReasonJson.put("SSPEWINDOWS", I18NUserUtil.getMsg("java.AccessPolicy.Mail_Message_SessionTermination_SSPEWIN"));
            mailReasonJson.put("PRIVILEGEELEVATION", I18NUserUtil.getMsg("java.AccessPolicy.Mail_Message_SessionTermination_JIT"));
            mailReasonJson.put("LANDINGSERVER", I18NUserUtil.getMsg("java.AccessPolicy.Mail_Message_SessionTermination_LANDINGSERVER"));
            final JSONObject mailSubjJson = new JSONObject();
            mailSubjJson.put("RDP", I18NUserUtil.getMsg("java.AccessPolicy.Mail_Subject_Policy_Violation_RDP"));
            mailSubjJson.put("Windows Remote Desktop", I18NUserUtil.getMsg("java.AccessPolicy.Mail_Subject_Policy_Violation_RDP"));
            mailSubjJson.put("SQL", I18NUserUtil.getMsg("java.AccessPolicy.Mail_Subject_Policy_Violation_SQL"));
            mailSubjJson.put("SQLPasswords", I18NUserUtil.getMsg("java.AccessPolicy.Mail_Subject_Policy_Violation_SQL"));
            mailSubjJson.put("SSH", I18NUserUtil.getMsg("java.AccessPolicy.Mail_Subject_Policy_Violation_SSH"));
            mailSubjJson.put("Telnet", I18NUserUtil.getMsg("java.AccessPolicy.Mail_Subject_Policy_Violation_SSH"));
            mailSubjJson.put("REMOTEAPP", I18NUserUtil.getMsg("java.AccessPolicy.Mail_Subject_Policy_Violation_REMOTEAPP"));
            mailSubjJson.put("PASSWORDRESET", I18NUserUtil.getMsg("java.AccessPolicy.Mail_Subject_Policy_Violation_PASSWORDRESET"));
            mailSubjJson.put("SSPELINUX", I18NUserUtil.getMsg("java.AccessPolicy.Mail_Subject_Policy_Violation_SSPELIN"));
            mailSubjJson.put("SSPEWINDOWS", I18NUserUtil.getMsg("java.AccessPolicy.Mail_Subject_Policy_Violation_SSPEWIN"));
            mailSubjJson.put("PRIVILEGEELEVATION", I18NUserUtil.getMsg("java.AccessPolicy.Mail_Subject_Policy_Violation_JIT"));
            mailSubjJson.put("LANDINGSERVER", I18NUserUtil.getMsg("java.AccessPolicy.Mail_Subject_Policy_Violation_LANDINGSERVER"));
            // The body is the greeting, the user's first name, the line-break text and the
            // operation's termination reason. An unknown operation throws here, before any mail
            // job is created.
            final String message = I18NUserUtil.getMsg("java.AccessControlUtils.Hi") + PMPNotificationUtils.getFirstNameFrmUsrId(userId) + I18NUserUtil.getMsg("java.AccessControlUtils.BRBR") + mailReasonJson.getString(operation);
            subject = mailSubjJson.getString(operation);
            // There is exactly one recipient, the email address stored for the user.
            final String[] toAddress = { PersistenceHandler.getEmail(userId) };
            final PMPJSON jsonProperties = new PMPJSON();
            jsonProperties.put("MAIL_CONTENT", message);
            jsonProperties.put("MAIL_SUBJECT", subject);
            jsonProperties.putArray("MAIL_ADDRESS", toAddress);
            final SendMailJob sendMailjob = new SendMailJob(jsonProperties);
            // The mail is handed to the threads API as a SendMailJob rather than sent inline.
            PasstrixAPIFactory.getThreadsApi().postNewJob(sendMailjob, 1L);
        }
        catch (final Exception mailexcep) {
            AccessPolicyConditionUtil.logger.log(Level.SEVERE, mailexcep.getMessage(), mailexcep);
        }
    }
    
    /**
     * Returns 0 when the operation may proceed, otherwise the action id of the violated condition.
     * For example, the result is 4 when an applicable condition disallows the operation type, or
     * the condition's configured action when its criteria expression is false. Owners of the
     * account's resource and users in an excluded group always get 0.
     */
    public static int checkAccessPolicyActionForGivenOperation(final Long resId, Long accountId, final Long userId, final Long resScore, final String operation) throws Exception {
        int actionId = 0;
        // With no account given, the first account of the resource is used for the policy lookups
        // below.
        if (accountId == null) {
            final List<Long> accountIds = ResourceUtils.getAccountIdsBelongingToResource(resId);
            if (null != accountIds) {
                accountId = accountIds.get(0);
            }
        }
        // A resource id of 0, which getResourceId returns for an unknown IP address,
        // short-circuits to 0.
        if (resId == 0L) {
            return actionId;
        }
        // Ownership is judged on the account's own resource, and the owner bypasses every
        // condition.
        final long accountresId = PMPNotificationUtils.getResourceId(accountId);
        final long resourceOwnerId = PMPUtils.getResourceOwnerId(accountresId);
        boolean isOwner = false;
        if (resourceOwnerId == userId) {
            isOwner = true;
        }
        if (isOwner) {
            return actionId;
        }
        // Policy, password policy, access-control state and both trust scores are read once and
        // reused for every condition.
        final Long policyID = AccessPolicyUtil.getAccountMappedPolicyId(accountId);
        final String passwordPolicy = ResourceUtils.getAccountPolicy(accountId);
        final Long accessControlId = AccessControlUtils.getAccessControlId(accountId.longValue());
        final Boolean isAccessControlEnable = AccessControlUtils.isAccessControlAllowed(accessControlId);
        // A missing device or user score arrives as -1. For example, a "less than 10" condition
        // then holds, and any "greater than" threshold of -1 or more fails.
        final Long deviceScore = getDeviceTrustScore(resId);
        final Long userScore = getUserTrustScore(userId);
        final ArrayList<Long> policyIdContionIds = AccessPolicyUtil.getAccessPolicyConditionIds(policyID);
        for (final Long policyCondId : policyIdContionIds) {
            JSONObject accessPolicyConditionJson = new JSONObject();
            ArrayList<Long> policyUserGrps = new ArrayList<Long>();
            int policyCndActionId = 0;
            // For a pending policy, the temporary (edited) condition model, its user groups and
            // its action id are tried first.
            if (AccessPolicyUtil.isPendingPolicy(policyID)) {
                accessPolicyConditionJson = AccessPolicyUtil.getEditAccessPolicyConditionTempModelJson(policyCondId);
                policyUserGrps = AccessPolicyUtil.getAccessPolicyConditionUserGrpTemp(policyCondId);
                policyCndActionId = AccessPolicyUtil.getAccessPolicyTempActionId(policyCondId).intValue();
            }
            // If there is no temporary model, or the policy is not pending, the saved model,
            // groups and action id are used, replacing everything read above.
            if (accessPolicyConditionJson.isEmpty()) {
                accessPolicyConditionJson = AccessPolicyUtil.getEditAccessPolicyConditionModelJson(policyCondId);
                policyUserGrps = AccessPolicyUtil.getAccessPolicyConditionUserGrp(policyCondId);
                policyCndActionId = AccessPolicyUtil.getAccessPolicyActionId(policyCondId).intValue();
            }
            // The flag becomes true as soon as any of the user's groups is among the condition's
            // groups.
            final ArrayList<Long> userGroups = PMPUtils.getUserGroupId(userId);
            boolean isUserPresentInGroup = false;
            for (final Long userGroup : userGroups) {
                isUserPresentInGroup = policyUserGrps.contains(userGroup);
                if (isUserPresentInGroup) {
                    break;
                }
            }
            // An exclusion match ends evaluation with 0, even if an earlier condition had already
            // set an action.
            if (policyUserGrps != null && accessPolicyConditionJson.getBoolean("isExcUserGrp") && isUserPresentInGroup) {
                actionId = 0;
                break;
            }
            // A condition applies only to all users, or to listed groups that contain this user;
            // otherwise it is skipped without changing actionId.
            if (!accessPolicyConditionJson.getBoolean("isalluser") && (policyUserGrps == null || !accessPolicyConditionJson.getBoolean("isuserGrp") || !isUserPresentInGroup)) {
                continue;
            }
            // Reset so that an action left by an earlier violated condition is cleared once a
            // later applicable condition is reached.
            actionId = 0;
            // Each flag set to false forbids its operation family outright. The first match
            // returns 4 without evaluating the criteria expression.
            if (!accessPolicyConditionJson.getBoolean("isrdp") && ("RDP".equals(operation) || "Windows Remote Desktop".equals(operation))) {
                actionId = 4;
                break;
            }
            if (!accessPolicyConditionJson.getBoolean("isremoteapp") && "REMOTEAPP".equals(operation)) {
                actionId = 4;
                break;
            }
            if (!accessPolicyConditionJson.getBoolean("issql") && ("SQL".equals(operation) || "SQLPasswords".equals(operation))) {
                actionId = 4;
                break;
            }
            if (!accessPolicyConditionJson.getBoolean("isssh") && ("SSH".equals(operation) || "Telnet".equals(operation))) {
                actionId = 4;
                break;
            }
            if (!accessPolicyConditionJson.getBoolean("islandingserver") && "LANDINGSERVER".equals(operation)) {
                actionId = 4;
                break;
            }
            if (!accessPolicyConditionJson.getBoolean("ispassreset") && "PASSWORDRESET".equals(operation)) {
                actionId = 4;
                break;
            }
            if (!accessPolicyConditionJson.getBoolean("isprivilegeelev") && "PRIVILEGEELEVATION".equals(operation)) {
                actionId = 4;
                break;
            }
            if (!accessPolicyConditionJson.getBoolean("isSSPELin") && "SSPELINUX".equals(operation)) {
                actionId = 4;
                break;
            }
            if (!accessPolicyConditionJson.getBoolean("isSSPEWin") && "SSPEWINDOWS".equals(operation)) {
                actionId = 4;
                break;
            }
            // C1 holds when the account's password policy has the same name as the condition's, or
            // when its strength percentage is at least as high. For example, 80 against a required
            // 60 passes.
            final String c1Value = accessPolicyConditionJson.getString("PasswordPolicySelect");
            Boolean isC1Allowed = false;
            final Long condRuleId = PasswordPolicyUtil.getPasswordRuleId(c1Value);
            final double CondpolicyStrength = PasswordPolicyUtil.getPolicyStrengthPercentage(condRuleId.longValue());
            final Long resRuleId = PasswordPolicyUtil.getPasswordRuleId(passwordPolicy);
            final double respolicyStrength = PasswordPolicyUtil.getPolicyStrengthPercentage(resRuleId.longValue());
            if (passwordPolicy.equals(c1Value)) {
                isC1Allowed = true;
            }
            if (!isC1Allowed && respolicyStrength >= CondpolicyStrength) {
                isC1Allowed = true;
            }
            // C2 holds when the condition does not require access control (its value is not 1), or
            // when it does and the account has access control enabled.
            final Long c2Value = accessPolicyConditionJson.getLong("AccessControlSelect");
            Boolean isC2enabled = false;
            if (c2Value == 1L) {
                isC2enabled = true;
            }
            Boolean isC2Allowed = false;
            if (isC2enabled.equals(isAccessControlEnable) || !isC2enabled) {
                isC2Allowed = true;
            }
            final Long c3CriteriaType = accessPolicyConditionJson.getLong("UserTrustSelect");
            final Long c3Criteriavalue = accessPolicyConditionJson.getLong("UserTrustValue");
            final Long c3Criteriavalue2 = accessPolicyConditionJson.getLong("UserTrustValue1");
            final Long c3Criteriavalue3 = accessPolicyConditionJson.getLong("UserTrustValue2");
            final Long c4CriteriaType = accessPolicyConditionJson.getLong("DeviceTrustSelect");
            final Long c4Criteriavalue = accessPolicyConditionJson.getLong("DeviceTrustValue");
            final Long c4Criteriavalue2 = accessPolicyConditionJson.getLong("DeviceTrustValue1");
            final Long c4Criteriavalue3 = accessPolicyConditionJson.getLong("DeviceTrustValue2");
            Boolean isc3Allowed = null;
            Boolean isc4Allowed = null;
            // Type 1 means greater than, type 2 less than, and any other type means strictly
            // between the two extra values. For example, score 70 with bounds 50 and 80 passes.
            if (c3CriteriaType == 1L) {
                isc3Allowed = isGreaterThan(userScore, c3Criteriavalue);
            }
            else if (c3CriteriaType == 2L) {
                isc3Allowed = isLessThan(userScore, c3Criteriavalue);
            }
            else {
                isc3Allowed = isBetween(userScore, c3Criteriavalue2, c3Criteriavalue3);
            }
            if (c4CriteriaType == 1L) {
                isc4Allowed = isGreaterThan(deviceScore, c4Criteriavalue);
            }
            else if (c4CriteriaType == 2L) {
                isc4Allowed = isLessThan(deviceScore, c4Criteriavalue);
            }
            else {
                isc4Allowed = isBetween(deviceScore, c4Criteriavalue2, c4Criteriavalue3);
            }
            // The stored expression is rewritten into Java-style boolean text. For example, "C1
            // and C2 or C3" becomes "true && false || true", which is then evaluated by
            // PMPUtils.evaluateBooleanExpression.
            String criteriaExpersion = (String)accessPolicyConditionJson.get("CriteriaExpersion");
            criteriaExpersion = criteriaExpersion.replaceAll("and", "&&");
            criteriaExpersion = criteriaExpersion.replaceAll("or", "||");
            criteriaExpersion = criteriaExpersion.replaceAll("C1", isC1Allowed.toString());
            criteriaExpersion = criteriaExpersion.replaceAll("C2", isC2Allowed.toString());
            criteriaExpersion = criteriaExpersion.replaceAll("C3", isc3Allowed.toString());
            criteriaExpersion = criteriaExpersion.replaceAll("C4", isc4Allowed.toString());
            final Boolean isAccessPolicyStatified = PMPUtils.evaluateBooleanExpression(criteriaExpersion);
            // A satisfied condition leaves actionId as reset and moves on to the next condition.
            if (isAccessPolicyStatified) {
                continue;
            }
            // A failed condition records its action. Actions 4 and 5 stop the scan; any other
            // action may be overwritten or cleared by later applicable conditions.
            actionId = policyCndActionId;
            if (actionId != 4 && actionId != 5) {
                continue;
            }
            break;
        }
        return actionId;
    }
    
    /**
     * Both bounds are exclusive, so a value equal to min or max fails. For example, 50 is not
     * between 50 and 80.
     */
    public static Boolean isBetween(final Long value, final Long min, final Long max) {
        final Boolean isExpersionStatified = value > min && value < max;
        return isExpersionStatified;
    }
    
    /**
     * Strict comparison: a value equal to min fails. The Long arguments are unboxed, so a null
     * argument throws.
     */
    public static Boolean isGreaterThan(final Long value, final Long min) {
        final Boolean isExpersionStatified = value > min;
        return isExpersionStatified;
    }
    
    /**
     * Strict comparison: a value equal to max fails.
     */
    public static Boolean isLessThan(final Long value, final Long max) {
        final Boolean isExpersionStatified = value < max;
        return isExpersionStatified;
    }
}
