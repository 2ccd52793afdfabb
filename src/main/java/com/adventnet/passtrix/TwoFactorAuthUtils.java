package com.adventnet.passtrix;

import com.adventnet.passtrix.twofactor.MicrosoftSecretKey;
import com.adventnet.passtrix.twofactor.OktaVerifySecretKey;
import com.adventnet.passtrix.twofactor.OneAuthSecretKey;
import com.adventnet.passtrix.twofactor.OracleAuthSecretKey;
import com.adventnet.passtrix.twofactor.SecretKey;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

import java.util.*;

/**
 * Second factor sign-in settings of users and of the server.
 */
public class TwoFactorAuthUtils {

    public static boolean isTwoFactorEnabled(String a0) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.isTwoFactorEnabled");
    }

    public static boolean isTwoFactorEnabledGlobaly() {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.isTwoFactorEnabledGlobaly");
    }

    public static boolean isTwoFactorEnabledForUser(Long a0) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.isTwoFactorEnabledForUser");
    }

    public static boolean isTwoFactorEnabledForUser(long a0) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.isTwoFactorEnabledForUser");
    }

    public static void setTwoFactorAuth(String a0, boolean a1) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.setTwoFactorAuth");
    }

    public static String getLastOTP(Long a0, String a1) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.getLastOTP");
    }

    public static void updateLastOTP(Long a0, String a1, String a2) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.updateLastOTP");
    }

    public static String getTwoFactorName(String a0) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.getTwoFactorName");
    }

    public static String getTwoFactorName(String a0, String a1, String a2, String a3) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.getTwoFactorName");
    }

    public static String twoFactorAuthName() {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.twoFactorAuthName");
    }

    public static ArrayList getPhoneFactorAuthDetails() {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.getPhoneFactorAuthDetails");
    }

    public static void twoFactorEnabledMailMessage(Long a0) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.twoFactorEnabledMailMessage");
    }

    public static void twoFactorEnabledMailMessage(long a0) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.twoFactorEnabledMailMessage");
    }

    public static Properties getDuoProperties() {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.getDuoProperties");
    }

    public static String getDuoUserName(Long a0) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.getDuoUserName");
    }

    public static String getYubiKeyIdForUser(Long a0) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.getYubiKeyIdForUser");
    }

    public static String getYubiKeyIdForUser(long a0) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.getYubiKeyIdForUser");
    }

    public static ArrayList getUserContactInfo(Long a0) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.getUserContactInfo");
    }

    public static void updateTwoFactorEnabledUser(long a0, Long a1, String a2, boolean a3) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.updateTwoFactorEnabledUser");
    }

    public static void updateTwoFactorEnabledUser(Long a0, Long a1, String a2, Boolean a3) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.updateTwoFactorEnabledUser");
    }

    public static void updateTwoFactorDisabledUser(Long a0, Long a1, String a2) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.updateTwoFactorDisabledUser");
    }

    public static Map getTwoFactorAuthDetail() {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.getTwoFactorAuthDetail");
    }

    public static Long twoFactorEnabledId() {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.twoFactorEnabledId");
    }

    public static String twoFactorEnabledClassName() {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.twoFactorEnabledClassName");
    }

    public static String validateYubiKeyOTP(String a0) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.validateYubiKeyOTP");
    }

    public static void setYubiKeyIdForUser(Long a0, String a1) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.setYubiKeyIdForUser");
    }

    public static String getPhoneFactorCallResult(int a0) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.getPhoneFactorCallResult");
    }

    public static void updateTwoFactorProperty(boolean a0, boolean a1, boolean a2, boolean a3, boolean a4, boolean a5, boolean a6, boolean a7, boolean a8, boolean a9, boolean a10, boolean a11, boolean a12) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.updateTwoFactorProperty");
    }

    public static void UpdateTwoFactorEnabledDetails(long a0, String a1) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.UpdateTwoFactorEnabledDetails");
    }

    public static void UpdateTwoFactorDiabledDetails() {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.UpdateTwoFactorDiabledDetails");
    }

    public static JSONObject verifyTotp(HttpServletRequest a0) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.verifyTotp");
    }

    public static void updateUserOracleAuthTotpStatus(Long a0, boolean a1) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.updateUserOracleAuthTotpStatus");
    }

    public static void updateUserMSTotpStatus(Long a0, boolean a1) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.updateUserMSTotpStatus");
    }

    public static void updateOracleAuthTwoFactorDetails(OracleAuthSecretKey a0) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.updateOracleAuthTwoFactorDetails");
    }

    public static void updateUserOktaTotpStatus(Long a0, boolean a1) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.updateUserOktaTotpStatus");
    }

    public static void updateUserTotpStatus(Long a0, boolean a1) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.updateUserTotpStatus");
    }

    public static void updateUserOneAuthTotpStatus(Long a0, boolean a1) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.updateUserOneAuthTotpStatus");
    }

    public static void updateMicrosoftTwoFactorDetails(MicrosoftSecretKey a0) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.updateMicrosoftTwoFactorDetails");
    }

    public static String getUserRADIUSLoginName(Long a0) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.getUserRADIUSLoginName");
    }

    public static Properties getVascoProperties() {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.getVascoProperties");
    }

    public static String getPhoneFactorUserName(Long a0) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.getPhoneFactorUserName");
    }

    public static void UpdateGoogleTwoFactorDetails(SecretKey a0) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.UpdateGoogleTwoFactorDetails");
    }

    public static void updateOneAuthTwoFactorDetails(OneAuthSecretKey a0) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.updateOneAuthTwoFactorDetails");
    }

    public static void updateOktaVerifyTwoFactorDetails(OktaVerifySecretKey a0) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.updateOktaVerifyTwoFactorDetails");
    }

    public static void setGlobalTFA() {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.setGlobalTFA");
    }

    public static String resetMFA(Long a0, String a1, String a2, String a3, int a4) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.resetMFA");
    }

    public static boolean isTwoFactorAuthConfigureStepNeeded(Long a0, HttpServletRequest a1) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.isTwoFactorAuthConfigureStepNeeded");
    }

    public static String getMicrosoftKeyForUser(long a0) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.getMicrosoftKeyForUser");
    }

    public static String getOneAuthKeyForUser(long a0) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.getOneAuthKeyForUser");
    }

    public static String getOracleAuthKeyForUser(long a0) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.getOracleAuthKeyForUser");
    }

    public static String getOktaKeyForUser(long a0) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.getOktaKeyForUser");
    }

    public static String getPhoneFactorLicense(String a0) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.getPhoneFactorLicense");
    }

    public static String getPhoneFactorCert(String a0) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.getPhoneFactorCert");
    }

    public static void setPhoneFactorAuth(String a0, String a1, String a2, String a3, String a4, String a5, String a6, String a7, String a8, String a9, String a10) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.setPhoneFactorAuth");
    }

    public static String getUserRSALoginName(String a0) {
        throw new UnsupportedOperationException("Not written yet: TwoFactorAuthUtils.getUserRSALoginName");
    }

    public static List<String> TWO_FACTOR_AUTH_NAMES;

    public static Object authSession;

    public static Object api;

    public static Map<String, String> AUTH_NAME_IS_TO_FEATURE_EDITION_MAP;
}
