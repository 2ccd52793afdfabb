package com.adventnet.passtrix;

import org.json.JSONObject;

import java.util.*;

/**
 * Access control policies of accounts and resource groups.
 */
public class AccessPolicyUtil {

    public static Long getAccountMappedPolicyId(Long a0) {
        throw new UnsupportedOperationException("Not written yet: AccessPolicyUtil.getAccountMappedPolicyId");
    }

    public static Long getAccountMappedPolicyId(long a0) {
        throw new UnsupportedOperationException("Not written yet: AccessPolicyUtil.getAccountMappedPolicyId");
    }

    public static void addGrpAccesspolicy(Long a0, Long a1) {
        throw new UnsupportedOperationException("Not written yet: AccessPolicyUtil.addGrpAccesspolicy");
    }

    public static void addGrpAccesspolicy(Long a0, long a1) {
        throw new UnsupportedOperationException("Not written yet: AccessPolicyUtil.addGrpAccesspolicy");
    }

    public static Long getPolicyOwner(Long a0) {
        throw new UnsupportedOperationException("Not written yet: AccessPolicyUtil.getPolicyOwner");
    }

    public static Long getResourceGroupPolicy(Long a0) {
        throw new UnsupportedOperationException("Not written yet: AccessPolicyUtil.getResourceGroupPolicy");
    }

    public static void updateResourceGrpMappingTable(Long a0, Long a1) {
        throw new UnsupportedOperationException("Not written yet: AccessPolicyUtil.updateResourceGrpMappingTable");
    }

    public static void updateResourceGrpMappingTable(Long a0, long a1) {
        throw new UnsupportedOperationException("Not written yet: AccessPolicyUtil.updateResourceGrpMappingTable");
    }

    public static HashMap<Long,String> getAllActiveAccessPolicy() {
        throw new UnsupportedOperationException("Not written yet: AccessPolicyUtil.getAllActiveAccessPolicy");
    }

    public static String getAccessPolicyName(Long a0) {
        throw new UnsupportedOperationException("Not written yet: AccessPolicyUtil.getAccessPolicyName");
    }

    public static long getAdminAccessPolicyCount(Long a0) {
        throw new UnsupportedOperationException("Not written yet: AccessPolicyUtil.getAdminAccessPolicyCount");
    }

    public static Long getResourceAccessPolicyID(long a0) {
        throw new UnsupportedOperationException("Not written yet: AccessPolicyUtil.getResourceAccessPolicyID");
    }

    public static boolean isApproverAdmin(Long a0, Long a1) {
        throw new UnsupportedOperationException("Not written yet: AccessPolicyUtil.isApproverAdmin");
    }

    public static String deleteAccessPolicyCondition(String[] a0, String a1, String a2) {
        throw new UnsupportedOperationException("Not written yet: AccessPolicyUtil.deleteAccessPolicyCondition");
    }

    public static String deleteAccessPolicy(String[] a0, String a1, String a2) {
        throw new UnsupportedOperationException("Not written yet: AccessPolicyUtil.deleteAccessPolicy");
    }

    public static void restoreAccessPolicy(long a0, Long a1) {
        throw new UnsupportedOperationException("Not written yet: AccessPolicyUtil.restoreAccessPolicy");
    }

    public static ArrayList<Long> getAccessPolicyConditionIds(Long a0) {
        throw new UnsupportedOperationException("Not written yet: AccessPolicyUtil.getAccessPolicyConditionIds");
    }

    public static boolean isPendingPolicy(Long a0) {
        throw new UnsupportedOperationException("Not written yet: AccessPolicyUtil.isPendingPolicy");
    }

    public static JSONObject getEditAccessPolicyConditionTempModelJson(Long a0) {
        throw new UnsupportedOperationException("Not written yet: AccessPolicyUtil.getEditAccessPolicyConditionTempModelJson");
    }

    public static ArrayList<Long> getAccessPolicyConditionUserGrpTemp(Long a0) {
        throw new UnsupportedOperationException("Not written yet: AccessPolicyUtil.getAccessPolicyConditionUserGrpTemp");
    }

    public static Long getAccessPolicyTempActionId(Long a0) {
        throw new UnsupportedOperationException("Not written yet: AccessPolicyUtil.getAccessPolicyTempActionId");
    }

    public static JSONObject getEditAccessPolicyConditionModelJson(Long a0) {
        throw new UnsupportedOperationException("Not written yet: AccessPolicyUtil.getEditAccessPolicyConditionModelJson");
    }

    public static ArrayList<Long> getAccessPolicyConditionUserGrp(Long a0) {
        throw new UnsupportedOperationException("Not written yet: AccessPolicyUtil.getAccessPolicyConditionUserGrp");
    }

    public static Long getAccessPolicyActionId(Long a0) {
        throw new UnsupportedOperationException("Not written yet: AccessPolicyUtil.getAccessPolicyActionId");
    }
}
