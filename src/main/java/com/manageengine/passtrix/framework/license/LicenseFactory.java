/*
 * Answers questions about the installed licence: whether a module is licensed, its properties,
 * expiry and evaluation dates, user type, and product and company names. It can also switch the
 * trial edition from a file.
 */
package com.manageengine.passtrix.framework.license;

import com.adventnet.tools.prevalent.Wield;

import java.util.Properties;

/**
 * Reads the installed licence; the install's implementation is
 * com.adventnet.passtrix.utils.PMPWieldInstances.
 */
public interface LicenseFactory {

    boolean getCurrModule(String moduleName);

    boolean validateInvoke();

    Properties getModuleProp(String moduleName);

    String getExpiryDate();

    String userType();

    String getAMSExp();

    String evalExpiryDate();

    Wield getObjInstance();

    String getProductCategory();

    String getProductCategoryDuringPMPServerShutdown();

    boolean changeTrialEdition(String fName);

    String getCurrentProductName();

    String getCompanyName();

    long noEvalDays();

    String getUserName();
}
