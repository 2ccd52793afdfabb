package com.adventnet.passtrix;

import java.security.cert.X509Certificate;

import java.util.*;

/**
 * Sign-in with a smart card certificate.
 */
public class SmartCardUtils {

    public static void updateLDAPMappingValue(Long a0, String a1, String a2, String a3, String a4, String a5, String a6) {
        throw new UnsupportedOperationException("Not written yet: SmartCardUtils.updateLDAPMappingValue");
    }

    public static long getSmartCardUserId(String a0, String a1, int a2) {
        throw new UnsupportedOperationException("Not written yet: SmartCardUtils.getSmartCardUserId");
    }

    public static boolean isSmartCardEnabled() {
        throw new UnsupportedOperationException("Not written yet: SmartCardUtils.isSmartCardEnabled");
    }

    public static String getLDAPMappingAttribute() {
        throw new UnsupportedOperationException("Not written yet: SmartCardUtils.getLDAPMappingAttribute");
    }

    public static ArrayList getCertUserMapping() {
        throw new UnsupportedOperationException("Not written yet: SmartCardUtils.getCertUserMapping");
    }

    public static long getLocalSmartCardUserId(String a0, String a1) {
        throw new UnsupportedOperationException("Not written yet: SmartCardUtils.getLocalSmartCardUserId");
    }

    public static String getADUserCertAttribute() {
        throw new UnsupportedOperationException("Not written yet: SmartCardUtils.getADUserCertAttribute");
    }

    public static boolean isADLDAPUser(Long a0) {
        throw new UnsupportedOperationException("Not written yet: SmartCardUtils.isADLDAPUser");
    }

    public static ArrayList getOCSPDetails() {
        throw new UnsupportedOperationException("Not written yet: SmartCardUtils.getOCSPDetails");
    }

    public static String getSANValue(Collection a0, String a1) {
        throw new UnsupportedOperationException("Not written yet: SmartCardUtils.getSANValue");
    }

    public static int smartCardADAuthentication(long a0, X509Certificate a1) {
        throw new UnsupportedOperationException("Not written yet: SmartCardUtils.smartCardADAuthentication");
    }

    public static int smartCardLDAPAuthentication(long a0, X509Certificate a1) {
        throw new UnsupportedOperationException("Not written yet: SmartCardUtils.smartCardLDAPAuthentication");
    }

    public static int smartCardLocalAuthentication(long a0, X509Certificate a1) {
        throw new UnsupportedOperationException("Not written yet: SmartCardUtils.smartCardLocalAuthentication");
    }
}
