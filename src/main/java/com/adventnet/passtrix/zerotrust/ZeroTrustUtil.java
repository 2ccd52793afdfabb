package com.adventnet.passtrix.zerotrust;

import java.sql.Timestamp;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

import java.util.*;

/**
 * Zero trust scores of users and devices.
 */
public class ZeroTrustUtil {

    public static void generateUserAuthTrustScore(Long a0, HttpServletRequest a1) {
        throw new UnsupportedOperationException("Not written yet: ZeroTrustUtil.generateUserAuthTrustScore");
    }

    public static org.json.JSONObject getScoreJSOn(long a0, Long a1) {
        throw new UnsupportedOperationException("Not written yet: ZeroTrustUtil.getScoreJSOn");
    }

    public static org.json.JSONObject getZTUserAuthConfigurationModel() {
        throw new UnsupportedOperationException("Not written yet: ZeroTrustUtil.getZTUserAuthConfigurationModel");
    }

    public static org.json.JSONObject getZTUserDeviceConfigurationModel() {
        throw new UnsupportedOperationException("Not written yet: ZeroTrustUtil.getZTUserDeviceConfigurationModel");
    }

    public static org.json.JSONObject getZTDeviceConfigurationModel() {
        throw new UnsupportedOperationException("Not written yet: ZeroTrustUtil.getZTDeviceConfigurationModel");
    }

    public static JSONObject updateUserTrustWeight(HttpServletRequest a0) {
        throw new UnsupportedOperationException("Not written yet: ZeroTrustUtil.updateUserTrustWeight");
    }

    public static JSONObject updateDeviceTrustWeight(HttpServletRequest a0) {
        throw new UnsupportedOperationException("Not written yet: ZeroTrustUtil.updateDeviceTrustWeight");
    }

    public static JSONObject updateUserDeviceTrustWeight(HttpServletRequest a0) {
        throw new UnsupportedOperationException("Not written yet: ZeroTrustUtil.updateUserDeviceTrustWeight");
    }

    public static JSONObject updateNetworkTrustWeight(HttpServletRequest a0) {
        throw new UnsupportedOperationException("Not written yet: ZeroTrustUtil.updateNetworkTrustWeight");
    }

    public static JSONObject addManageTime(HttpServletRequest a0) {
        throw new UnsupportedOperationException("Not written yet: ZeroTrustUtil.addManageTime");
    }

    public static JSONObject editManageTime(HttpServletRequest a0) {
        throw new UnsupportedOperationException("Not written yet: ZeroTrustUtil.editManageTime");
    }

    public static JSONObject updateUserAuthConf(HttpServletRequest a0) {
        throw new UnsupportedOperationException("Not written yet: ZeroTrustUtil.updateUserAuthConf");
    }

    public static JSONObject updateUserDeviceConf(HttpServletRequest a0) {
        throw new UnsupportedOperationException("Not written yet: ZeroTrustUtil.updateUserDeviceConf");
    }

    public static JSONObject updateDeviceConf(HttpServletRequest a0) {
        throw new UnsupportedOperationException("Not written yet: ZeroTrustUtil.updateDeviceConf");
    }

    public static JSONObject getZTConfigurationModel(HttpServletRequest a0) {
        throw new UnsupportedOperationException("Not written yet: ZeroTrustUtil.getZTConfigurationModel");
    }

    public static JSONObject getZTConfUserGroups() {
        throw new UnsupportedOperationException("Not written yet: ZeroTrustUtil.getZTConfUserGroups");
    }

    public static String deleteManageTime(String[] a0, String a1, String a2) {
        throw new UnsupportedOperationException("Not written yet: ZeroTrustUtil.deleteManageTime");
    }

    public static boolean checkToAddOsQueryJson(String a0) {
        throw new UnsupportedOperationException("Not written yet: ZeroTrustUtil.checkToAddOsQueryJson");
    }

    public static JSONObject getOSQueryJSOn(String a0) {
        throw new UnsupportedOperationException("Not written yet: ZeroTrustUtil.getOSQueryJSOn");
    }

    public static Timestamp getOSQueryTimeStampJSOn() {
        throw new UnsupportedOperationException("Not written yet: ZeroTrustUtil.getOSQueryTimeStampJSOn");
    }

    public static org.json.JSONObject constructAgentOSQueryUserLinJSON() {
        throw new UnsupportedOperationException("Not written yet: ZeroTrustUtil.constructAgentOSQueryUserLinJSON");
    }

    public static org.json.JSONObject constructAgentOSQueryUserWinJSON() {
        throw new UnsupportedOperationException("Not written yet: ZeroTrustUtil.constructAgentOSQueryUserWinJSON");
    }

    public static org.json.JSONObject constructAgentOSQueryLinJSON() {
        throw new UnsupportedOperationException("Not written yet: ZeroTrustUtil.constructAgentOSQueryLinJSON");
    }

    public static org.json.JSONObject constructAgentOSQueryWinJSON() {
        throw new UnsupportedOperationException("Not written yet: ZeroTrustUtil.constructAgentOSQueryWinJSON");
    }

    public static void updateAgentUserTrustScore(long a0, JSONObject a1) {
        throw new UnsupportedOperationException("Not written yet: ZeroTrustUtil.updateAgentUserTrustScore");
    }

    public static void updateAgentResourceTrustScore(long a0, JSONObject a1) {
        throw new UnsupportedOperationException("Not written yet: ZeroTrustUtil.updateAgentResourceTrustScore");
    }
}
