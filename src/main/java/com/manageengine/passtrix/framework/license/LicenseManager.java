/*
 * Gives static access to the licence through one lazily built PMPWieldInstances. Every call goes
 * through getFactory, which is synchronized, so each call briefly takes the class lock.
 */
package com.manageengine.passtrix.framework.license;

import com.adventnet.passtrix.utils.PMPWieldInstances;

import java.util.Properties;

/**
 * Static access to the installed licence, read through the install's {@link LicenseFactory}.
 */
public class LicenseManager {

    private static LicenseFactory factory;

    private static synchronized LicenseFactory getFactory() {
        // Built on the first call, under the lock, so at most one instance is ever created.
        if (factory == null) {
            factory = new PMPWieldInstances();
        }
        return factory;
    }

    public static boolean getCurrModule(String moduleName) {
        return getFactory().getCurrModule(moduleName);
    }

    public static boolean validateInvoke() {
        return getFactory().validateInvoke();
    }

    public static Properties getModuleProp(String moduleName) {
        return getFactory().getModuleProp(moduleName);
    }

    public static String getExpiryDate() {
        return getFactory().getExpiryDate();
    }

    public static String userType() {
        return getFactory().userType();
    }

    public static String getAMSExp() {
        return getFactory().getAMSExp();
    }

    public static String evalExpiryDate() {
        return getFactory().evalExpiryDate();
    }

    public static Object getObjInstance() {
        // Returned as Object, so callers do not need the Wield type.
        return getFactory().getObjInstance();
    }

    public static String getProductCategory() {
        return getFactory().getProductCategory();
    }

    public static String getProductCategoryDuringPMPServerShutdown() {
        return getFactory().getProductCategoryDuringPMPServerShutdown();
    }

    public static boolean changeTrialEdition(String fileName) {
        // Passes the file name through to changeTrialEdition.
        return getFactory().changeTrialEdition(fileName);
    }

    public static String getCurrentProductName() {
        return getFactory().getCurrentProductName();
    }

    public static String getCompanyName() {
        return getFactory().getCompanyName();
    }

    /** Days left in the evaluation. */
    public static long getEvaluationDays() {
        return getFactory().noEvalDays();
    }

    public static String getUserName() {
        return getFactory().getUserName();
    }
}
