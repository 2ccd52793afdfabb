/*
 * Reads license state from LicenseManager, or from a license file on disk, and turns it into
 * booleans, counts, dates and localized display strings. Expiry data flows from getAMSExpiryDate
 * into getAMSExpiryRemainingDays, and from there into getAMSExpiryDays (a text) or
 * getPerpetualLicenceExpireData (a JSON payload for a meter). Type checks compare the user type
 * codes "F", "T" and "R" from LicenseManager.userType(). getLicenseTypeDisplayName combines that
 * code with the product category, the eval expiry value and PKI licensing to pick one message key.
 * changeTrialEdition applies a trial license file and then reassigns roles, features and schedules
 * in a fixed order before auditing the change.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.controller.LicenseController;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.pki.PKIDataProcessor;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.tools.prevalent.DataClass;
import com.adventnet.tools.prevalent.Details;
import com.adventnet.tools.prevalent.InputFileParser;
import com.adventnet.tools.prevalent.Wield;
import com.manageengine.passtrix.framework.license.LicenseManager;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Static helper only; the logger below is its sole field, and all license state is read from
 * LicenseManager and related classes on each call.
 */
public class PMPLicenseUtil {

	private static Logger log = Logger.getLogger(PMPLicenseUtil.class.getName());

	/**
	 * Inspects a license file without applying it. The result is true only when all three hold:
	 * the "ID" details have an "AMS" component, they have no "LicenseDetails" component, and the
	 * user list contains "AddOn User". A missing file or any parse exception yields false.
	 */
	public static boolean isAMSLicense(String licFilePath){
		boolean isAMSLicense = false;
		try{
			InputFileParser parser = null;
			String licenseFile = null;
			File file = new File(licFilePath);
			if (file.exists()) {
				// A relative path is resolved against the working directory before it is given to
				// the parser.
				licenseFile = (!file.isAbsolute()) ? file.getAbsolutePath() : licFilePath;
				parser = new InputFileParser(licenseFile);
				DataClass data = parser.getDataClass();
				Details detailsObj = data.getDetails("ID");
				Properties amsProps = detailsObj.getComponentProperties("AMS");
				Properties licProps = detailsObj.getComponentProperties("LicenseDetails");
				ArrayList userList = data.getUserList();

				// A file that carries LicenseDetails is never classed this way, even if it also
				// has an AMS component.
				if (licProps == null && amsProps!=null && userList!=null && userList.contains("AddOn User")) {
					isAMSLicense = true;
				}

				log.info(" IS AMS Licence File : "+isAMSLicense);
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return isAMSLicense;
	}
	
	/**
	 * A positive count becomes the number followed by the localized "Days" word, so 12 gives "12
	 * Days". Zero or a negative count shows the expired message instead, and so does any lookup or
	 * parse failure, because that makes the count 0.
	 */
	public static String getAMSExpiryDays() {
		String remainingDaysStr = "" ;
		long remainingDays = getAMSExpiryRemainingDays();
		remainingDaysStr = remainingDays > 0 ? remainingDays + " " + I18NUtil.getMsg("Days") : I18NUtil.getMsg("jsp.admin.AMS_License_Expired");

		return remainingDaysStr;
	}

	public static long getAMSExpiryRemainingDays() {
		return getAMSExpiryRemainingDays(getAMSExpiryDate());
	}

	/**
	 * With a yyyy-MM-dd date, returns the whole days from today's midnight to that date: an expiry
	 * ten days ahead gives 10, and a past date gives a negative number. With null, it falls back
	 * to one year from the generation date, but only when no AMS module exists; otherwise the
	 * result is 0.
	 */
	public static long getAMSExpiryRemainingDays(final String amsExpiryDate) {
		long remainingDays = 0;
		try {
			Date expDate = null;
			Date licGenDate = null;
			String licGeneratedDate = null;
			long diff = 0;
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Formatting and reparsing today's date drops the time of day, so both values are
			// midnights. TimeUnit.convert then truncates any remaining fraction of a day.
			Date today = sdf.parse(sdf.format(new Date()));
			if (amsExpiryDate != null) {
				expDate = sdf.parse(amsExpiryDate);
				diff = (expDate.getTime() - today.getTime());
				remainingDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
				log.info("AMS Expiry Days Remaining: "+remainingDays);
				log.info("Today : "+today+" expDate : "+ expDate+" remaining Days is : "+remainingDays);
			}else{
				boolean isAMSModuleExists = LicenseManager.getCurrModule("AMS");
				// Without an AMS module, AMS is valid for one year from the license generation date
				if(!isAMSModuleExists){
					// Example: a generation date 100 days ago gives 365 - 100 = 265, and one more
					// than 365 days ago gives a negative count.
					licGeneratedDate = getLicenseGenerationDate();
					if(licGeneratedDate != null){
						licGenDate = sdf.parse(licGeneratedDate);
						diff = today.getTime() - licGenDate.getTime();
						remainingDays = 365L - TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
					}
				}

			}
		} catch (final Exception ex) {
			// Any parse or lookup failure is swallowed and leaves the result at 0, which
			// getAMSExpiryDays and getLicenceInfo both show as expired.
			ex.printStackTrace();
		}
		return remainingDays;
	}

	/**
	 * Prefers the AMS-specific expiry. It falls back to the overall license expiry when either
	 * that value or the AMS module properties are missing, and it may still return null.
	 */
	public static String getAMSExpiryDate(){
		String amsExpiryDate = null;
		try{
			amsExpiryDate = LicenseManager.getAMSExp();
			Properties amsProps = LicenseManager.getModuleProp("AMS");
			if(amsProps == null || amsExpiryDate == null){
				amsExpiryDate = LicenseManager.getExpiryDate();
			}
			log.info(" AMS Expiry Date ::: "+amsExpiryDate);
		}catch(Exception ex){
			ex.printStackTrace();
		}

		return amsExpiryDate;
	}

	/**
	 * Turns a raw value of three whitespace-separated numbers (year, month, day) into "MMM d,
	 * yyyy" in the default locale. Null and "never" are returned unchanged. Any other token count,
	 * or a non-numeric field, returns the raw string; number errors are logged at WARNING first.
	 */
	public static String evalExpiryDate() {
		String rawDate = LicenseManager.evalExpiryDate();
		if (rawDate == null || "never".equals(rawDate)) {
			return rawDate;
		}

		try {
			String[] parts = rawDate.trim().split("\\s+");
			if (parts.length == 3) {
				int year = Integer.parseInt(parts[0]);
				int month = Integer.parseInt(parts[1]);
				int day = Integer.parseInt(parts[2]);

				Calendar cal = Calendar.getInstance();
				// Calendar months are zero-based, hence month - 1. Calendar is lenient by default,
				// so an out-of-range day rolls into the next month instead of failing.
				cal.set(year, month - 1, day);

				// MMM d, yyyy → e.g., "Jul 9, 2026"
				SimpleDateFormat formatter = new SimpleDateFormat("MMM d, yyyy");
				return formatter.format(cal.getTime());
			}
		} catch (Exception e) {
			log.log(Level.WARNING, "Error formatting expiry date: " + rawDate, e);
		}

		// Fallback to original date if parsing fails
		return rawDate;
	}

	/**
	 * Reads GenerationDate from the LicenseDetails properties. If the properties or the value are
	 * missing, it calls getExpiryDate and then reads LicenseDetails again. The expiry value is
	 * returned only if LicenseDetails is still absent; otherwise the second GenerationDate wins,
	 * even when it is null. getAMSExpiryRemainingDays parses the result as yyyy-MM-dd.
	 */
	public static String getLicenseGenerationDate() {
		String licGeneratedDate = null;
		try {
			Properties licProps = LicenseManager.getModuleProp("LicenseDetails");
			licGeneratedDate = (licProps != null) ? licProps.getProperty("GenerationDate") : licGeneratedDate;
			if (licProps == null || licGeneratedDate == null) {
				licGeneratedDate = LicenseManager.getExpiryDate();
				licProps = LicenseManager.getModuleProp("LicenseDetails");
				licGeneratedDate = (licProps != null) ? licProps.getProperty("GenerationDate") : licGeneratedDate;
			}

			log.info(" License Generation Date ::: "+licGeneratedDate);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return licGeneratedDate;
	}

	/**
	 * Exact, case-sensitive match on "F"; null and any other code give false.
	 */
	public static boolean isFreeLicense(String type){
		boolean isFree = false;
		if (type != null && type.equals("F")) {
			isFree = true;
		}
		return isFree;
	}

	public static boolean isFreeLicense(){
		String type = LicenseManager.userType();
		return isFreeLicense(type);
	}

	public static boolean isTrialLicense(){
		return isTrialLicense(getLicenseUserType());
	}

	/**
	 * "T" always counts as trial. "R" counts only when LicenseDetails has licenseusertype
	 * "Extended", which makes an extended registered license report as trial. Null and any other
	 * code give false.
	 */
	public static boolean isTrialLicense(String type){
		boolean isTrial = false;
		if ( type != null && type.equals("T")){
			isTrial = true;
		}else if(type != null && type.equals("R")){
			Properties userTypeProp =  LicenseManager.getModuleProp("LicenseDetails");
			if (userTypeProp != null && userTypeProp.getProperty("licenseusertype") != null) {
				String licUserType = userTypeProp.getProperty("licenseusertype");
				if(licUserType != null && licUserType.equals("Extended"))isTrial = true;
			}
		}
		return isTrial;
	}

	/**
	 * Uses the shutdown-time category when the live category is null. Only the five MSP category
	 * strings listed make the result true.
	 */
	public static boolean isMSPEdition() {
		boolean isMSPEdition = false;
		String prodType = getProductCategory();
		if (prodType == null) {
			prodType = getProductCategoryDuringPMPServerShutdown();
		}
		if (prodType != null && (prodType.equals("MSPEnterprise") || prodType.equals("MSPPremiumNG") || prodType.equals("MSPPremium") || prodType.equals("MSPStandardNG") || prodType.equals("MSPStandard"))) {
			isMSPEdition = true;
		}

		return isMSPEdition;
	}

	/**
	 * The property key comes from getLicensePropertyName and the properties from
	 * getWeildProperties; both follow the current product model. Missing properties give 0, while
	 * a missing or non-numeric value throws NumberFormatException to the caller.
	 */
	public static int getLicenseAdminCount(){
		int licAdminCount = 0;
		Properties prop = getWeildProperties();
		if (prop != null) {
			licAdminCount = new Integer(prop.getProperty(getLicensePropertyName()));
		}
		return licAdminCount;
	}

	/**
	 * Returns a localized "Yes" or "No" string, not a boolean, based on LocalizedPMP being exactly
	 * "true" in the main PMP component properties.
	 */
	public static String isMultiLanguage() throws Exception {
		String multiLanguage = I18NUserUtil.getMsg("No");
		Properties prop = LicenseManager.getModuleProp(FeatureEditionMapper.ProductComponent.PMP.mainComponentName.get("ComponentName"));
		if(prop!=null){
			String localizedPMP = prop.getProperty("LocalizedPMP");
			if("true".equals(localizedPMP)){
				multiLanguage = I18NUserUtil.getMsg("Yes");
			}
		}
		return multiLanguage;
	}

	/**
	 * API to check if PMP License is of Never expire type (Perpetual license)
	 * @return boolean
	 */
	public static boolean isPerpetual(){
		boolean isPerpetual = false;
		// This is the same "never" value that getLicenseTypeDisplayName receives as its third
		// argument.
		String isPerpetualStr = LicenseManager.evalExpiryDate();
		if (isPerpetualStr != null && isPerpetualStr.equals("never")) {
			isPerpetual = true;
		}
		return isPerpetual;
	}
	public static Wield getWield(){
		// Casts whatever object LicenseManager holds, so any other type fails with
		// ClassCastException.
		return (Wield)LicenseManager.getObjInstance();
	}

	public static String getProductCategory(){
		return LicenseManager.getProductCategory();
	}

	public static String getProductCategoryDuringPMPServerShutdown(){
		return LicenseManager.getProductCategoryDuringPMPServerShutdown();
	}

	public static String getLicenseUserType(){
		return LicenseManager.userType();
	}

	/**
	 * Gathers the three inputs from live license state and delegates. The third argument is the
	 * raw eval expiry value, in which "never" marks a perpetual license.
	 */
	public static String getLicenseTypeDisplayName(){
		String type = getLicenseUserType();
		String productCategory = FeatureEditionMapper.getProductCategoryString();
		String perpetual = LicenseManager.evalExpiryDate();

		return getLicenseTypeDisplayName(type, productCategory, perpetual);
	}

	/**
	 * Starts at "NA" and has two branches, one for non-PAM and one for PAM. In each, "F" gives the
	 * free edition, "T" picks a trial key by category, and "R" picks an annual key when
	 * isPerpetual is non-null and not "never" and a perpetual key otherwise. For "R", a null
	 * isPerpetual therefore lands in the perpetual branch. Any other type stays "NA".
	 */
	public static String getLicenseTypeDisplayName(String type, String productCategory, String isPerpetual){
		String licTypeDisplayName = "NA";

		// When RAM-only, the Enterprise-family keys are swapped for Professional ones in the
		// trial, annual and perpetual groups.
		boolean isAMP = FeatureEditionMapper.isRAMOnly();
		try{
			if (!FeatureEditionMapper.isPAM()) {
				if (type != null && type.equals("F")) {
					licTypeDisplayName = I18NUserUtil.getMsg("java.CustomImportResourcesAction.Free_Edition");
				}
				else if(type != null && type.equals("T")){

					// MSP trials are tested before the plain Premium/Enterprise group. For trials,
					// PKI licensing replaces the key rather than appending to it. A trial whose
					// category matches no group keeps "NA".
					if(productCategory != null && productCategory.equals("MSPPremium") || productCategory.equals("MSPEnterprise")){
						licTypeDisplayName = I18NUserUtil.getMsg("jsp.admin.License.MSP_Enterprise_Edition__Trial_Version");
						if(PKIDataProcessor.isPKILicensed()) {
							licTypeDisplayName = I18NUserUtil.getMsg("jsp.admin.License.MSP_Enterprise_Edition_With_PKI_Trial_Version");
						}
					}
					else if(productCategory != null && ("Premium".equals(productCategory)||"Enterprise".equals(productCategory)||"Professional".equals(productCategory))){
						licTypeDisplayName = isAMP ? I18NUserUtil.getMsg("jsp.admin.License.Professional_Edition__Trial_Version") : I18NUserUtil.getMsg("jsp.admin.License.Enterprise_Edition__Trial_Version");
						if(PKIDataProcessor.isPKILicensed()) {
							licTypeDisplayName = I18NUserUtil.getMsg("jsp.admin.License.Enterprise_Edition_With_PKI_Trial_Version");
						}
					}
					else if(productCategory != null && productCategory.equals("MSPStandard") || productCategory.equals("MSPStandardNG")){
						licTypeDisplayName = I18NUserUtil.getMsg("jsp.admin.License.MSP_Standard_Edition_Trial_Version");
					}
					else if(productCategory != null && productCategory.equals("Standard") || productCategory.equals("StandardNG")){
						licTypeDisplayName = I18NUserUtil.getMsg("jsp.admin.License.Standard_Edition_Trial_Version");
					}
					else if(productCategory != null && productCategory.equals("MSPPremiumNG")){
						licTypeDisplayName = I18NUserUtil.getMsg("jsp.admin.License.MSP_Premium_Edition__Trial_Version");
					}
					else if(productCategory != null && productCategory .equals("PremiumNG")){
						licTypeDisplayName = I18NUserUtil.getMsg("jsp.admin.License.Premium_Edition__Trial_Version");
					}
				}
				else if(type != null && type.equals("R")){
					if(isPerpetual!= null && !isPerpetual.equals("never")){
						// This default annual key is overwritten by every matching category below.
						// "NA" as a category is treated like Enterprise.
						licTypeDisplayName = I18NUserUtil.getMsg("jsp.admin.License.Premium_Edition__Annual_Subscription");

						if(productCategory != null && ("Premium".equals(productCategory) || "Enterprise".equals(productCategory) || "NA".equals(productCategory) || "Professional".equals(productCategory))){
							licTypeDisplayName = isAMP ? I18NUserUtil.getMsg("jsp.admin.License.Professional_Annual_Subscription") : I18NUserUtil.getMsg("jsp.admin.License.Enterprise_Edition_Annual_Subscription");
							if(PKIDataProcessor.isPKILicensed()) {
								// In registered licenses, PKI appends the add-on text to the
								// chosen key, unlike the trial branch, which swaps in a different
								// key.
								licTypeDisplayName = licTypeDisplayName + " " + I18NUserUtil.getMsg("java.license.kmp.addon.text");
							}
						}
						else if(productCategory != null && productCategory.equals("MSPPremium") || productCategory.equals("MSPEnterprise")){
							licTypeDisplayName = I18NUserUtil.getMsg("jsp.admin.License.MSP_Enterprise_Edition_Annual_Subscription");
							if(PKIDataProcessor.isPKILicensed()) {
								licTypeDisplayName = licTypeDisplayName + " " + I18NUserUtil.getMsg("java.license.kmp.addon.text");
							}
						}
						else if(productCategory != null && productCategory.equals("PremiumNG")){
							licTypeDisplayName = I18NUserUtil.getMsg("jsp.admin.License.Premium_Edition__Annual_Subscription");
							if(PKIDataProcessor.isPKILicensed()) {
								licTypeDisplayName = licTypeDisplayName + " " + I18NUserUtil.getMsg("java.license.kmp.addon.text");
							}
						}
						else if(productCategory != null && productCategory.equals("MSPPremiumNG")){
							licTypeDisplayName = I18NUserUtil.getMsg("jsp.admin.License.MSP_Premium_Edition_Annual_Subscription");
							if(PKIDataProcessor.isPKILicensed()) {
								licTypeDisplayName = licTypeDisplayName + " " + I18NUserUtil.getMsg("java.license.kmp.addon.text");
							}
						}
						else if(productCategory != null && productCategory.equals("MSPStandard") || productCategory.equals("MSPStandardNG")){
							licTypeDisplayName = I18NUserUtil.getMsg("jsp.admin.License.MSP_Standard_Edition_Annual_Subscription");
							// The Standard families check isSSLOnlyLicensed instead of
							// isPKILicensed before appending the add-on text.
							if(PKIDataProcessor.isSSLOnlyLicensed()) {
								licTypeDisplayName = licTypeDisplayName + " " + I18NUserUtil.getMsg("java.license.kmp.addon.text");
							}
						}
						else{
							licTypeDisplayName = I18NUserUtil.getMsg("jsp.admin.License.Standard_Edition__Annual_Subscription");
							if(PKIDataProcessor.isSSLOnlyLicensed()) {
								licTypeDisplayName = licTypeDisplayName + " " + I18NUserUtil.getMsg("java.license.kmp.addon.text");
							}
						}
					}
					else{

						// The perpetual branch mirrors the annual one category by category,
						// including the PKI and SSL-only suffix rules and the Standard fallback.
						licTypeDisplayName = I18NUserUtil.getMsg("jsp.admin.License.Premium_Edition__Perpetual_License");
						if(productCategory != null&& ("Premium".equals(productCategory) || "Enterprise".equals(productCategory) || "NA".equals(productCategory) || "Professional".equals(productCategory))){
							licTypeDisplayName = isAMP ? I18NUserUtil.getMsg("jsp.admin.License.Professional_Perpetual_Subscription") : I18NUserUtil.getMsg("jsp.admin.License.Enterprise_Edition_Perpetual_Subscription");
							if(PKIDataProcessor.isPKILicensed()) {
								licTypeDisplayName = licTypeDisplayName + " " + I18NUserUtil.getMsg("java.license.kmp.addon.text");
							}
						}
						else if(productCategory != null && productCategory.equals("MSPPremium") || productCategory.equals("MSPEnterprise")){
							licTypeDisplayName = I18NUserUtil.getMsg("jsp.admin.License.MSP_Enterprise_Edition_Perpetual_Subscription");
							if(PKIDataProcessor.isPKILicensed()) {
								licTypeDisplayName = licTypeDisplayName + " " + I18NUserUtil.getMsg("java.license.kmp.addon.text");
							}
						}
						else if(productCategory != null && productCategory.equals("PremiumNG")){
							licTypeDisplayName = I18NUserUtil.getMsg("jsp.admin.License.Premium_Edition__Perpetual_License");
							if(PKIDataProcessor.isPKILicensed()) {
								licTypeDisplayName = licTypeDisplayName + " " + I18NUserUtil.getMsg("java.license.kmp.addon.text");
							}
						}
						else if(productCategory != null && productCategory.equals("MSPPremiumNG")){
							licTypeDisplayName = I18NUserUtil.getMsg("jsp.admin.License.MSP_Premium_Edition_Perpetual_License");
							if(PKIDataProcessor.isPKILicensed()) {
								licTypeDisplayName = licTypeDisplayName + " " + I18NUserUtil.getMsg("java.license.kmp.addon.text");
							}
						}
						else if(productCategory != null && productCategory.equals("MSPStandard") || productCategory.equals("MSPStandardNG")){
							licTypeDisplayName = I18NUserUtil.getMsg("jsp.admin.License.MSP_Standard_Edition_Perpetual_License");
							if(PKIDataProcessor.isSSLOnlyLicensed()) {
								licTypeDisplayName = licTypeDisplayName + " " + I18NUserUtil.getMsg("java.license.kmp.addon.text");
							}
						}
						else{
							licTypeDisplayName = I18NUserUtil.getMsg("jsp.admin.License.Standard_Edition__Perpetual_License");
							if(PKIDataProcessor.isSSLOnlyLicensed()) {
								licTypeDisplayName = licTypeDisplayName + " " + I18NUserUtil.getMsg("java.license.kmp.addon.text");
							}
						}
					}
				}
				else{
					licTypeDisplayName = "NA";
				}
			}
			else{
				// The PAM branch recognises only Enterprise, MSPEnterprise and, for "R", the "NA"
				// category. Other categories keep "NA", and no add-on suffix is ever appended
				// here.
				if (type != null && "F".equals(type)) {
					licTypeDisplayName = I18NUserUtil.getMsg("java.CustomImportResourcesAction.Free_Edition");

				}
				else if(type != null && "T".equals(type)){
					if(productCategory != null && "MSPEnterprise".equals(productCategory)){
						licTypeDisplayName = I18NUserUtil.getMsg("jsp.admin.License.MSP_Enterprise_Edition__Trial_Version");
					}else if(productCategory != null && "Enterprise".equals(productCategory)){
						licTypeDisplayName = I18NUserUtil.getMsg("jsp.admin.License.Enterprise_Edition__Trial_Version");
					}

				}else if(type != null && "R".equals(type)){
					if(isPerpetual!= null && !"never".equals(isPerpetual)){

						if(productCategory != null && ("Enterprise".equals(productCategory) || "NA".equals(productCategory))){
							licTypeDisplayName = I18NUserUtil.getMsg("jsp.admin.License.Enterprise_Edition_Annual_Subscription");
						}
						else if(productCategory != null && "MSPEnterprise".equals(productCategory)){
							licTypeDisplayName = I18NUserUtil.getMsg("jsp.admin.License.MSP_Enterprise_Edition_Annual_Subscription");
						}
					}
					else{

						if(productCategory != null && ("Enterprise".equals(productCategory) || "NA".equals(productCategory))){
							licTypeDisplayName = I18NUserUtil.getMsg("jsp.admin.License.Enterprise_Edition_Perpetual_License");
						}
						else if(productCategory != null && "MSPEnterprise".equals(productCategory)){
							licTypeDisplayName = I18NUserUtil.getMsg("jsp.admin.License.MSP_Enterprise_Edition_Perpetual_License");
						}
					}
				}else{
					licTypeDisplayName = "NA";
				}
			}
		}catch(Exception ex){
			// On any exception the value chosen so far is returned, so a partial failure can still
			// yield a key or "NA".
			log.log(Level.INFO,"Exception occured in PMPUtils.getLicenseTypeDisplayName : "+ex.getMessage());
			ex.printStackTrace();
		}
		return licTypeDisplayName;
	}


	/**
	 * Builds the switch key "<pmp>_<kmp>", with pmp defaulting to "std" and kmp to "". For
	 * example, (null, null) gives "std_" and ("pre", "ent") gives "pre_ent". Unmatched keys such
	 * as "pre_std" keep StandardTrialLicense.xml. MSP editions get an "MSP" prefix on the file
	 * name.
	 */
	public static void changeTrialEdition(String pmp_edition,String kmp_edition) {
		try{

			// The old edition string, its display name and the product model are captured before
			// the license changes, so the audit can name both editions and the role step can see
			// whether the components changed.
			String oldEditionLicenseString = FeatureEditionMapper.getCurrentEditionString();
			String oldEditionName = getEditionDisplayName(oldEditionLicenseString);
			byte oldProductModel = FeatureEditionMapper.getCurrentProductComponents();
			boolean isMSPEdition = isMSPEdition();
			String fileName = "StandardTrialLicense.xml";
			switch((pmp_edition!=null?pmp_edition:"std") + "_" + (kmp_edition!=null?kmp_edition:"") ){
			case "std_" :
				fileName = "StandardTrialLicense.xml";
				break;
			case "pre_" :
				fileName = "PremiumTrialLicense.xml";
				break;
			case "ent_" :
				fileName = "EnterpriseTrialLicense.xml";
				break;
			case "std_std" :
				fileName = "StandardTrialLicenseWithKey.xml";
				break;
			case "pre_ent" :
				fileName = "PremiumTrialLicenseWithKey.xml";
				break;
			case "ent_ent" :
				fileName = "EnterpriseTrialLicenseWithKey.xml";
				break;

			}
			fileName = isMSPEdition ? "MSP"+fileName:fileName;
			boolean result = false;
			// When this returns false, nothing else runs; exceptions anywhere are logged at INFO
			// and swallowed.
			result = LicenseManager.changeTrialEdition(fileName);
			log.info("changeTrialEdition : Applied License file : "+fileName+"  Result : "+result);
			if(result){
				// The product model is refreshed before the comparison in the next call, so roles
				// are reassigned with a flag saying whether the product components differ from
				// before.
				FeatureEditionMapper.setCurrentProductModel();
				//Auditing License Applied Event

				LicenseController.assignRolesBasedOnLicense((oldProductModel != FeatureEditionMapper.getCurrentProductComponents()));

				String loginUser = PasstrixliteUtil.getLoginName();
				String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
				String newEditionName =getEditionDisplayName(FeatureEditionMapper.getCurrentEditionString());
				String auditMessage = I18NUserUtil.getMsg("jsp.editions.switch.audit_reason",new Object[]{oldEditionName, newEditionName});
				PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),loginUser, ipAddress, AuditConstants.licenseApplied, auditMessage);

				// Features are reassigned from the old edition string, after the audit entry is
				// written.
				LicenseController.assignFeatures(oldEditionLicenseString);
				// Schedule and two-factor settings are changed only where
				// performThisOnlyOnHeadServer allows, while the other steps run on every server.
				if(ServerUtil.performThisOnlyOnHeadServer()){
					LicenseController.assignSchedulesBasedOnLicense();
					LicenseController.enableOrDisableTwoFactorAuthenticationBasedOnFeatureEdition();
				}
				LicenseController.setEditionChangesInDB();

				// Recording LICENSE_APPLIED_USERID and clearing the cache come last, so later
				// reads see the new edition.
				PMPUtils.updateConfiguration("LICENSE_APPLIED_USERID", "1");
				PMPUtils.clearCacheRepository();

			}

		}catch(Exception ex){
			log.log(Level.INFO,"Exception occured in changeTrialEdition "+ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Return edition(Standard/Premium/Enterprise, prefixed "Add-on for" when PKI is licensed) display name
	 * @param productCategory license edition string
	 * @return edition display name
	 */
	public static String getEditionDisplayName(String productCategory){

		// Later checks override earlier ones, so order matters. "PremiumNG" first matches
		// "Premium" and becomes "Enterprise", then is overridden to "Premium". "StandardNG" gives
		// "Standard", "MSPEnterprise" gives "Enterprise", and unmatched strings are returned as
		// given. PKI licensing adds the "Add-on for " prefix last.
		String editionName = productCategory;
		editionName = (productCategory.indexOf("Standard") != -1) ? "Standard" : editionName;
		editionName = (productCategory.indexOf("Premium") != -1 || productCategory.indexOf("Enterprise") != -1) ? "Enterprise" : editionName;
		editionName = (productCategory.indexOf("PremiumNG") != -1) ? "Premium" : editionName;
		if(PKIDataProcessor.isPKILicensed()) {
			editionName = "Add-on for "+editionName;
		}
		return editionName;
	}



	public static long getAvailableAdminCount(){
		return MSPUtil.getAvailableAdminCount();
	}

	/**
	 * Looks up the main component properties, using the name chosen by the current product model.
	 */
	public static Properties getWeildProperties() {
		String licenseComponentName = PMPLicenseUtil.getLicenseComponentName();
		Properties prop = LicenseManager.getModuleProp(licenseComponentName);
		return prop;
	}

	/**
	 * The PMP-family models, PAM360 included, map to the PMP component name and the RAM models map
	 * to the RAM one. Any other model gives null.
	 */
	public static String getLicenseComponentName() {
		String productComponentName = null;
		switch (FeatureEditionMapper.getCurrentProductModel()) {

		case PAM360:
		case PAM360_CLOUD:
		case PMP_StandAlone: 
		case PMP_StandAlone_CLOUD:
		case PMP_With_SSL_Only:
		case PMP_With_SSL_Only_CLOUD:
		case PMP_With_KMP_CLOUD:
		case PMP_With_KMP:
			productComponentName = FeatureEditionMapper.ProductComponent.PMP.mainComponentName.get("ComponentName");
			break;
		case RAM_StandAlone_CLOUD:
		case RAM_StandAlone:
			productComponentName = FeatureEditionMapper.ProductComponent.RAM.mainComponentName.get("ComponentName");
			break;
		default:
			break;
		}
		return productComponentName;

	}

	/**
	 * Same model mapping as getLicenseComponentName, but it yields the property key that holds the
	 * admin count read by getLicenseAdminCount.
	 */
	public static String getLicensePropertyName() {
		String productPropertyName = null;
		switch (FeatureEditionMapper.getCurrentProductModel()) {

		case PAM360:
		case PAM360_CLOUD:
		case PMP_StandAlone: 
		case PMP_StandAlone_CLOUD:
		case PMP_With_SSL_Only:
		case PMP_With_SSL_Only_CLOUD:
		case PMP_With_KMP_CLOUD:
		case PMP_With_KMP:
			productPropertyName = FeatureEditionMapper.ProductComponent.PMP.mainComponentName.get("ComponentProperty");
			break;
		case RAM_StandAlone_CLOUD:
		case RAM_StandAlone:
			productPropertyName = FeatureEditionMapper.ProductComponent.RAM.mainComponentName.get("ComponentProperty");
			break;
		default:
			break;
		}
		return productPropertyName;

	}

	public static String getCurrentProductName() {
		return LicenseManager.getCurrentProductName();
	}

	/**
	 * A resource limit is read from the Users properties only for type "F"; every other type
	 * returns -1.
	 */
	public static long getAllowedLicensedResourceCount(){
		Properties prop = LicenseManager.getModuleProp("Users");
		final String type = LicenseManager.userType();
		if ("F".equals(type)) {
			return new Long(prop.getProperty("resource"));
		}
		return -1;
	}

	public static long getAllowedLicensedOrgCount() {
		// RAM-only installs read the organization count from the product component properties; all
		// others read it from Users.
		Properties prop = FeatureEditionMapper.isRAMOnly()?getWeildProperties():LicenseManager.getModuleProp("Users");
		return new Long(prop.getProperty("organization"));
	}

	/**
	 * Parses the Users "admin" value as a long; getAllowedLicensedAdminCountint returns the same
	 * value as an int.
	 */
	public static long getAllowedLicensedAdminCount() {
		Properties prop = LicenseManager.getModuleProp("Users");
		return new Long(prop.getProperty("admin"));
	}

	public static int getAllowedLicensedAdminCountint() {
		Properties prop = LicenseManager.getModuleProp("Users");
		return new Integer(prop.getProperty("admin"));
	}

	/**
	 * True only for "R". Because isTrialLicense also accepts an extended "R", both methods can be
	 * true at once.
	 */
	public static boolean isProductRegistered() {
		boolean isRegistered = false;
		final String type = LicenseManager.userType();
		if ("R".equals(type)) {
			isRegistered = true;
		}
		return isRegistered;
	}

	/**
	 * The same "Extended" check that isTrialLicense applies for "R", but made without looking at
	 * the user type code.
	 */
	public static  boolean isExtendedUserType(){
		Properties userTypeProp =  LicenseManager.getModuleProp("LicenseDetails");
		if (userTypeProp != null && userTypeProp.getProperty("licenseusertype") != null) {
			String licUserType = userTypeProp.getProperty("licenseusertype");
			if("Extended".equals(licUserType)) return true;
		}
		return false;
	}

	public static String getCompanyName() {
		return LicenseManager.getCompanyName();
	}

	public static void  invokeWieldValidation(String dir){
		LicenseManager.validateInvoke();
	}
	
	/**
	 * Feeds the AMS remaining days straight into getLicenceInfo.
	 */
	public static JSONObject getPerpetualLicenceExpireData() {
		long days = PMPLicenseUtil.getAMSExpiryRemainingDays();
		return getLicenceInfo(days);
	}

	/**
	 * Builds the meter payload from one day count. The message key is expired for 0 or less,
	 * expiring for exactly 1 and valid-till for more. At 1 day or less the meter text joins that
	 * message with the remaining-days text; above that it uses the expires-in message with the
	 * count. The "days" field is clamped at 0.
	 */
	public static JSONObject getLicenceInfo(long days) {
		String expirationMessage = "";
		expirationMessage = I18NUserUtil.getI18NMsg(days <= 0 ? "java.AuditConstants.Ams_License_Expired" : (days <= 1 ? "java.Emergency.AMS_period_expires" : "java.Emergency.AMS_period_valid_till"));
		String remainingDaysMessage = getRemainingDaysMessage(days);
		String trialMeterValue = "";
		if (days <= 1) {
			trialMeterValue = expirationMessage + remainingDaysMessage;
		} else {
			trialMeterValue = I18NUserUtil.getI18NMsg("java.Emergency.AMS_period_expires_in", days);
		}
		String color = getColorForDays(days);
		String dayText = I18NUserUtil.getI18NMsg(days > 1 ? "jsp.resources.passwordreset.ChangePassword.days" : "jsp.admin.databasebackup.DBBackUp.Day");
		double range = 0;
		// The fill is a share of 331 days; for example, 100 days gives about 30.2. Zero, negative
		// counts and counts of 331 or more all give a full 100.
		if (days > 0 && days < 331) {
			range = ((days / (double) 331) * 100);
		} else {
			range = (double) 100;
		}
		return PushNotificationUtil.jsonOf("isLicenseInfo",true,
				"value",expirationMessage,"value1",remainingDaysMessage,"trialMeterValue",trialMeterValue,
				"range",range,"days",(days < 0)? 0L: days,"color",color,"dayText",dayText);
	}
	/**
	 * A negative count gives an empty string, 0 gives "today", 1 gives "tomorrow", and larger
	 * counts give the date that many days ahead in "MMM d, yyyy".
	 */
	private static String getRemainingDaysMessage(long days){
		if(days < 0){
			return "";
		}
		if(days == 0){
			return I18NUserUtil.getI18NMsg(".index.today");
		}
		if(days == 1){
			return I18NUserUtil.getI18NMsg(".index.tomorrow");
		}
		return DateUtil.getDateFromToday((int)days, "MMM d, yyyy");
	}

	/**
	 * Thresholds: 20 or more days is green, 10 to 19 is orange, and 9 or fewer, including
	 * negatives, is red.
	 */
	private static String getColorForDays(long days) {
		if (days > 19) {
			return "stroke_green";
		}else if (days > 9) {
			return "stroke_orange";
		} else {
			return "stroke_red";
		}

	}

}
