/*
 * Exposes license details through the LicenseFactory interface by delegating to the Wield object
 * each wrapper gets when it is created. validateInvoke runs Wield's validation against the
 * server.home directory and its lib folder. The methods that need validated data call it first:
 * the expiry date, the shutdown-time category, the product name and getObjInstance. Failures
 * surface as RuntimeException, so validateInvoke never returns false.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.tools.prevalent.Wield;
import com.manageengine.passtrix.framework.license.LicenseFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Properties;

public class PMPWieldInstances implements LicenseFactory {

    private final Wield instance= Wield.getInstance();
    /**
     * Read once when the class loads, so a server.home value set later is not seen.
     */
    private static final String HOME_DIR = PasstrixliteUtil.getSystemProperty("server.home");
	
    public boolean getCurrModule(String moduleName){
        boolean isExists = instance.isModulePresent(moduleName);
        return isExists;
    }

    public boolean validateInvoke() {
    	try {
        	instance.validateInvoke("PasswordManagerPro", HOME_DIR, false, "lib", true);
		} catch (Exception exception) {
			throw new RuntimeException(exception);
		}
        return true;
    }

    public Properties getModuleProp(String moduleName) {
        Properties prop = instance.getModuleProperties(moduleName);
        return prop;
    }
    public String getExpiryDate() {
       String amsExpiryDate=null;
        if(validateInvoke()){
            amsExpiryDate=instance.getAMSExpiry();
        }      
        return amsExpiryDate;
    }

    public String userType() {
        String type = instance.getUserType();
        return type;
    }

    public String getAMSExp(){
        String date = instance.getAMSExpiry();
        return date;
    }

    public String evalExpiryDate(){
        String expryDate = instance.getEvaluationExpiryDate();
        return expryDate;
    }

    /**
     * Returns the Wield only when it has no product category yet and validation succeeds; if a
     * category is already set, it returns null.
     */
    @Override
    public Wield getObjInstance() {
        String licenseType = instance.getProductCategoryString();
        if(licenseType == null){
            if(validateInvoke()){
                return instance;
            }
        }
        return null;
    }


    public String getProductCategory() {
        String licenseType = instance.getProductCategoryString();
        return licenseType;
    }

    public String getProductCategoryDuringPMPServerShutdown() {
	String licenseType = null;
	if(validateInvoke()){
	    licenseType = instance.getProductCategoryString();
	}
        return licenseType;
    }
    
    public boolean changeTrialEdition(String fName){
        boolean result = instance.changeTrialEdition(fName);
        return result;
    }
    
    /**
     * When no product name is set, validation runs through a new wrapper that takes its own
     * Wield.getInstance(). The name is then read again from this wrapper's Wield.
     */
    public String getCurrentProductName() {
            if(instance.getProductName() == null) {
                    PMPWieldInstances pmpWieldInstances = new PMPWieldInstances();
            pmpWieldInstances.validateInvoke();
            }
            return instance.getProductName();
    }

    public String getCompanyName(){
        String companyName=instance.getCompanyName();
        return companyName;
    }
    public long noEvalDays() {
        return instance.getEvaluationDays();
    }
    
    public String getUserName() {
        return instance.getUserName();
    }
}
