/*
 * Applies an uploaded license file and brings the server's state in line with the edition it
 * grants, and stores license-derived values in the Ptrx_Configuration table. UpgradeLicense checks
 * the MSP rule, validates and copies the file, then runs postLicenseUpgradeAction. That method
 * refreshes the product model, reassigns roles and features against the edition captured when this
 * class loaded, and reconciles schedules against the edition stored in the database before
 * overwriting that stored edition and product model. Configuration values go through
 * getDecryptedConfValue and setEncryptedConfValue, which keep CONFENCVALUE encrypted under a
 * CONFKEY. licenseBasedStartUpOperations starts edition-specific operations, and two further
 * methods save and read an encrypted JSON of installation and license details.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.UserDefinedFields;
import com.adventnet.passtrix.client.controller.LicenseController;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.passtrix.tasks.LicenseExpiryTask;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.tools.prevalent.CMDClass;
import com.adventnet.tools.prevalent.DataClass;
import com.adventnet.tools.prevalent.Details;
import com.adventnet.tools.prevalent.InputFileParser;
import com.adventnet.tools.prevalent.Validation;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.license.LicenseManager;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class LicenseUtil {

	private static Logger log = Logger.getLogger(LicenseUtil.class.getName());

	/**
	 * Snapshot taken when the class loads; postLicenseUpgradeAction recomputes it after a new
	 * license is applied.
	 */
	private static boolean isMSPEdition = PMPLicenseUtil.isMSPEdition();

	/**
	 * Edition string and product-model byte as they were when this class loaded. Nothing in this
	 * class reassigns them, so postLicenseUpgradeAction compares the new license against these
	 * values to decide which roles and features change.
	 */
	private static String oldEditionLicenseString = FeatureEditionMapper.getCurrentEditionString();

	private static byte oldProductModel = FeatureEditionMapper.getCurrentProductModel().productComponents;

	/**
	 * Returns JSON with status false and a message when the MSP check fails, validation fails or
	 * any step throws; on success nothing is put into it, so the caller gets an empty object.
	 */
	public static JSONObject UpgradeLicense(String new_license_dir) throws Exception {

		JSONObject responseJson = new JSONObject();
		try {
			// The current license is looked up under the server directory, passed with a trailing
			// separator.
			String existing_license_dir = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator;
			boolean pmpMspConditionCheck = isValidToApply(new_license_dir);

			if (!pmpMspConditionCheck) {
				log.log(Level.INFO, I18NUserUtil.getMsg("java.LicenseController.MSP.License_condition_failed"));
				responseJson.put("message", I18NUtil.getMsg("java.LicenseController.MSP.License_condition_failed"));
				responseJson.put("status", false);
				return responseJson;

			}
			boolean isAMSLicense = PMPLicenseUtil.isAMSLicense(new_license_dir);
			CMDClass cmd = new CMDClass();
			boolean success = false;
			// Captured before validation and copying so the audit text can describe the license
			// being replaced.
			String oldLicenseDetails = LicenseUtil.getAuditLicenseDetails();
			Validation valid = Validation.getInstance();
			// Validation runs for the first user listed in the new license file; an empty list
			// throws, and the catch below turns that into a failure response.
			String user = (String) cmd.getUserList(new_license_dir).elementAt(0);
			success = valid.doValidation(existing_license_dir, user, new_license_dir, false);
 
			if (success) { //if license is valid

				valid.copyLicenseFile(existing_license_dir, new_license_dir);
				LicenseManager.validateInvoke();
				postLicenseUpgradeAction(new_license_dir, oldLicenseDetails, isAMSLicense);

			} else {
				String auditMessage = I18NUtil.getMsg("java.LicenseController.Invalid_License_File_Please_contact")
						+ " sales@vendor.example.";
				// validateInvoke is called here as well as on the success path, even though no
				// file was copied.
				LicenseManager.validateInvoke();
				responseJson.put("message", auditMessage);
				responseJson.put("status", false);
			}

		} catch (Exception ex) {

			String auditMessage = I18NUtil.getMsg("java.LicenseController.Invalid_License_File_Please_contact")
					+ " sales@vendor.example.";
			log.log(Level.SEVERE, "Exception while updating License File : {0}  " + ex.getMessage(), ex);
			responseJson.put("message", auditMessage);
			responseJson.put("status", false);

		}

		return responseJson;
	}

	/**
	 * Order matters: roles and features are compared against the class-load snapshot, and the
	 * edition in the database is read before setEditionChangesInDB overwrites it. If the write
	 * came first, the old and new editions would match and schedule and two-factor changes would
	 * be skipped. Any exception ends the remaining steps and is not passed on.
	 */
	public static void postLicenseUpgradeAction(String new_license_dir, String oldLicenseDetails, boolean isAMSLicense) {
		try {

			FeatureEditionMapper.setCurrentProductModel();
			isMSPEdition = PMPLicenseUtil.isMSPEdition();
			if (isMSPEdition) {

				MSPUtil.setIsMSP(true);
				UserDefinedFields.updateUserListViewWithOrgName();
				LicenseUtil.handleMSPFreeLicenseXML();
				AuditUtils.setScopeColumnVisible(false);
			}

			// True only when the product-model byte differs from the one captured at class load.
			LicenseUtil.assignRolesBasedOnLicense(oldProductModel != FeatureEditionMapper.getCurrentProductModel().productComponents);
			LicenseUtil.assignFeatures(oldEditionLicenseString);

			String oldEditionFromDB = LicenseController.getEditionFromDB();
			byte oldEditionNumber = FeatureEditionMapper.getEditionNumber(oldEditionFromDB);
			byte currentEditionNumber = FeatureEditionMapper.getCurrentEdition();
			// Edition-dependent schedules and two-factor settings change only when the edition
			// number moved, and only on the head server.
			if (oldEditionNumber != currentEditionNumber && ServerUtil.performThisOnlyOnHeadServer()) {

				LicenseController.assignSchedulesBasedOnLicense();
				LicenseController.enableOrDisableTwoFactorAuthenticationBasedOnFeatureEdition();

			}
			Properties prop = LicenseManager.getModuleProp("Users");
			String val = prop.getProperty("LocalizedPMP");
			// The bundle is reset along with the language flag. That flag follows the LocalizedPMP
			// property of the Users module, and any value other than "true", including a missing
			// property, turns languages off.
			I18NUtil.defaultResBundle = null;
			if ("true".equals(val)) {

				I18NUtil.isLanguageAllowed = true;
			} else {
				I18NUtil.isLanguageAllowed = false;
			}

			LicenseUtil.setEditionChangesInDB();
			String loginUser = PasstrixliteUtil.getLoginName();
			Long loginUserId = PersistenceHandler.getUserId(loginUser);
			// When no user id is found for the login name, LICENSE_APPLIED_USERID keeps its
			// earlier value.
			if (loginUserId != null) {

				PMPUtils.updateConfiguration("LICENSE_APPLIED_USERID", loginUserId.toString());

			}

			StringBuilder stBuilder = new StringBuilder(I18NUserUtil.getMsg("java.LicenseController.License_applied_successfully", PMPLicenseUtil.getLicenseTypeDisplayName()));
			stBuilder.append(" ").append(I18NUserUtil.getMsg("java.LicenseController.License_applied_successfully_log_out"));
			if (Roles.FeatureRole.get("HighAvailability").isEditionSupported()) {
				// -1 is the starting value and is treated as no replication status. The
				// secondary-server note is added only when a status was found and this server is
				// neither kind of slave.
				long slaveStatus = -1;
				if (!PersistenceHandler.isMSSQL && !PersistenceHandler.isPGSQL) {
					// Databases other than MSSQL and PostgreSQL use the generic slave status;
					// PostgreSQL queries the slave or master side depending on this server's role.
					slaveStatus = HAUtils.getSlaveStatus(true, true);
				} else if (PersistenceHandler.isPGSQL) {
					if (ClientUtil.isPGSQLSlave) {
						slaveStatus = HAUtils.getPGSQLSlaveStatus();
					} else {
						slaveStatus = HAUtils.getPGSQLMasterStatus();
					}
				} else {
					slaveStatus = HAUtils.getMSSQLReplicationStatus();
				}
				if (slaveStatus != -1L && !ClientUtil.isMSSQLSlave && !ClientUtil.isSlave) {
					stBuilder.append(" ");
					stBuilder.append(I18NUserUtil.getMsg("java.LicenseController.License_Secondary_Message"));
				}
			}

			String newLicenseDetails = LicenseUtil.getAuditLicenseDetails();

			String auditMessage = "";
			// New details come first, then old, and a null part is skipped; for example, new " : X
			// - Perpetual Edition. " with null old gives only the New_License label plus that
			// text. An AMS license replaces both the whole audit text and the success text.
			auditMessage = (newLicenseDetails != null ? auditMessage + I18NUtil.getMsg("java.admin.LicenseController.New_License") + newLicenseDetails : auditMessage);
			auditMessage = (oldLicenseDetails != null ? auditMessage + I18NUtil.getMsg("java.admin.LicenseController.Old_License") + oldLicenseDetails : auditMessage);
			auditMessage = (isAMSLicense) ? I18NUtil.getMsg("jsp.admin.AMS_License_Applied") : auditMessage;
			stBuilder = (isAMSLicense) ? new StringBuilder(I18NUtil.getMsg("jsp.admin.AMS_License_Applied.success")) : stBuilder;

			log.log(Level.INFO, "Applied License Type : " + PMPLicenseUtil.getProductCategory());
		} catch (Exception e) {
		}
	}

	/**
	 * An AMS license is always allowed. Otherwise, when MSP is currently enabled, the file's
	 * category must be one of the five MSP categories, and a category that could not be read
	 * (null) is let through; on a non-MSP install every file passes. For example, with MSP enabled
	 * "MSPStandardNG" returns true, while any category outside the five returns false.
	 */
	private static boolean isValidToApply(String filePath) {

		if (PMPLicenseUtil.isAMSLicense(filePath)) {
			return true;
		} else {
			boolean oldMSPValue = MSPUtil.isMSPEnabled;
			String newProdCategory = getProductCategoryFromLicFile(filePath);

			if (oldMSPValue && newProdCategory != null
					&& (!(newProdCategory.equals("MSPPremium") || newProdCategory.equals("MSPStandardNG") || newProdCategory.equals("MSPPremiumNG") || newProdCategory.equals("MSPEnterprise") || newProdCategory.equals("MSPStandard")))) {
				return false;
			} else {
				return true;
			}
		}

	}

	/**
	 * A relative path is resolved against the process working directory before parsing. Returns
	 * the category from the "ID" details, or null if any step throws.
	 */
	private static String getProductCategoryFromLicFile(String filePath) {
		String productCategory = null;

		InputFileParser parser = null;
		File file = null;
		String licenseFile = null;
		try {
			file = new File(filePath);
			if (!file.isAbsolute()) {
				licenseFile = file.getAbsolutePath();
			} else {
				licenseFile = filePath;
			}
			parser = new InputFileParser(licenseFile);

			DataClass data = parser.getDataClass();

			Details detailsObj = data.getDetails("ID");

			productCategory = detailsObj.getProductCategory();

			return productCategory;

		} catch (Exception exp) {

		}
		return null;

	}

	/**
	 * Returns a fragment starting with " : " that follows a label in postLicenseUpgradeAction. An
	 * expiry of "never" marks a perpetual license and any other value a subscription showing that
	 * date; a null expiry gives null, so that part of the audit text is left out.
	 */
	private static String getAuditLicenseDetails() {
		String message = null;
		String licExp = LicenseManager.evalExpiryDate();
		if (licExp != null && "never".equals(licExp)) {
			message = " : " + LicenseManager.getProductCategory() + " - Perpetual Edition. ";
		} else if (licExp != null) {
			message = " : " + LicenseManager.getProductCategory() + " - Subscription Edition. " + I18NUtil.getMsg("java.ReportUtil.Expiry_Date") + " - " + licExp + ". ";
		}
		return message;
	}

	public static String getProductModelFromDB() {
		return LicenseUtil.getDecryptedConfValue("PRODUCT_MODEL");
	}

	public static String getEditionFromDB() {
		return LicenseUtil.getDecryptedConfValue("LICENSECATEGORY");
	}

	/**
	 * Reads CONFENCVALUE from the row whose CONFKEY matches confKey and decrypts it. Returns null
	 * when there is no row or when lookup or decryption throws.
	 */
	public static String getDecryptedConfValue(String confKey) {
		DataObject dObj = null;
		try {
			dObj = PersistenceHandler.getObjects("Ptrx_Configuration", new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), confKey, 0));
			if (!dObj.containsTable("Ptrx_Configuration")) {
				return null;
			}
			String encryptedValue = (String) dObj.getFirstValue("Ptrx_Configuration", "CONFENCVALUE");
			// From here on the variable holds the decrypted value despite its name.
			encryptedValue = PasstrixCryptoUtil.decrypt(encryptedValue);
			return encryptedValue;
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage());
			return null;
		}
	}

	private static void handleMSPFreeLicenseXML() {
		//1. Check if MSPFree XML is available or not
		//	If not, then skip this.
		//2. If available, then rename MSPFree to Free.
		//3. check if the existing Free XML is there. If yes. rename it to Old Free.

		try {
			String home = PasstrixliteUtil.getSystemProperty("server.dir");
			String licFileFolder = home + File.separator + "lib" + File.separator;
			String stdFreeLicFile = licFileFolder.concat("Free.xml");
			String mspFreeLicFile = licFileFolder.concat("MSPFree.xml");

			File stdLicFile = new File(stdFreeLicFile);
			File mspLicFile = new File(mspFreeLicFile);
			File dummyLicFile = new File(licFileFolder.concat("OldFree.xml"));

			// Free.xml is moved aside to OldFree.xml first because File.renameTo onto an existing
			// file can fail on some platforms. When MSPFree.xml is absent, nothing is renamed.
			if (mspLicFile.exists()) {
				if (stdLicFile.exists()) {
					stdLicFile.renameTo(dummyLicFile);
				}
				mspLicFile.renameTo(stdLicFile);

				log.finest("Free license files moved");
			}
		} catch (Exception ex) {
			log.finest(" Error occured while moving Free License files " + ex.getMessage());
		}

	}

	/**
	 * Assigns roles based on the license; skipped on a slave server.
	 * 
	 * @param productModelChange
	 */
	public static void assignRolesBasedOnLicense(boolean productModelChange) {
		try {
			if(!ClientUtil.isSlaveServer){
				RoleUtil.assignRolesBasedOnLicense(productModelChange);
			}
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage());
		}
	}

	private static void assignFeatures(String oldLicenseString) {
		assignFeatures(oldLicenseString, false);
	}

	/**
	 * On upgrade, the switch on the old edition falls through. An old edition other than 2 or 4
	 * adds nothing when the new one is 2 or lower; otherwise it joins case 2, which adds premium
	 * features plus enterprise ones unless the new edition is 4. Examples: 1 to 8 adds both, 2 to
	 * 4 adds premium only, 4 to 8 adds enterprise only, and 1 to 2 adds nothing.
	 */
	public static void assignFeatures(String oldLicenseString, boolean isTrialLicense) {
		byte oldEditionNumber = FeatureEditionMapper.getEditionNumber(oldLicenseString);

		byte currentEditionNumber = FeatureEditionMapper.getCurrentEdition();
		if (oldEditionNumber != currentEditionNumber) {
			if (oldEditionNumber < currentEditionNumber) {
				// edition upgrade: cases fall through deliberately
				switch (oldEditionNumber) {
					default:
						if (currentEditionNumber <= 2) {
							break;
						}
					case 2:
						LicenseController.addPremiumFeatures();
						if (currentEditionNumber != 4) {
							LicenseController.addEnterpriseFeatures();
						}
						break;
					case 4:
						LicenseController.addEnterpriseFeatures();
						break;
				}

			} else {
				// On downgrade, the new edition decides. A target of 1 or 2 removes premium
				// features and also enterprise ones unless the old edition was 4, and a target of
				// 4 removes enterprise ones. For example, 8 to 2 removes both, 4 to 1 removes
				// premium only, 16 to 4 removes enterprise only, and other targets remove nothing.
				switch (currentEditionNumber) {
					case 1:
					case 2:
						LicenseController.removePremiumFeatures();
						byte oldType = (oldEditionNumber>0)?oldEditionNumber:currentEditionNumber;
						if (4 != oldType) {
							LicenseController.removeEnterpriseFeatures();
						}
						break;
					case 4:
						LicenseController.removeEnterpriseFeatures();
						break;
					default:
						break;
				}
			}
			// The cache is cleared only when the edition number changed.
			PMPUtils.clearCacheRepository();
		}
	}

	/**
	 * Writes the edition, then the product model; postLicenseUpgradeAction calls this only after
	 * reading the old edition from the database.
	 */
	public static void setEditionChangesInDB() {
		setEditionInfoInDB();
		setProductModelInDB();
	}

	public static void setProductModelInDB() {
		LicenseUtil.setEncryptedConfValue("PRODUCT_MODEL", FeatureEditionMapper.getCurrentProductModelString());
	}

	public static void setEditionInfoInDB() {

		String prodType = FeatureEditionMapper.getCurrentEditionString();

		// A null or empty edition string leaves the stored LICENSECATEGORY untouched.
		if (prodType == null || "".equals(prodType)) {
			return;
		}
		LicenseUtil.setEncryptedConfValue("LICENSECATEGORY", prodType);

	}

	/**
	 * Inserts a new encrypted row when confKey has none; otherwise it updates CONFENCVALUE on the
	 * matching row. Failures are logged at INFO and not rethrown.
	 */
	public static void setEncryptedConfValue(String confKey, String unencryptedValue) {
		DataObject dObj = null;
		try {
			dObj = PersistenceHandler.getObjects("Ptrx_Configuration", new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), confKey, 0));
			if (!dObj.containsTable("Ptrx_Configuration")) {
				dObj = PersistenceHandler.getNewDO();
				Row rw = new Row("Ptrx_Configuration");
				rw.set("CONFKEY", confKey);
				rw.set("CONFENCVALUE", PasstrixCryptoUtil.encrypt(unencryptedValue));
				dObj.addRow(rw);
				PersistenceHandler.update(dObj);
			} else {
				UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_Configuration");
				try {
					updateQuery.setUpdateColumn("CONFENCVALUE", PasstrixCryptoUtil.encrypt(unencryptedValue));
					updateQuery.setCriteria(new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), confKey, 0));
					PersistenceHandler.persistence.update(updateQuery);
				} catch (Exception e) {
					log.log(Level.INFO, e.getMessage());
				}
			}
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage());
		}
	}

	/**
	 * Enterprise operations always start before discovery, and discovery before premium
	 * operations. When isPAM or isRAMOnly holds, only edition 2 starts anything. Other products
	 * start all three for 8 or 16, where the switch falls from case 16 into case 4, and premium
	 * operations alone for 4; other editions start nothing.
	 */
	public static void licenseBasedStartUpOperations() {
		byte currentEditionNumber = FeatureEditionMapper.getCurrentEdition();
		if (FeatureEditionMapper.isPAM()) {
			if (currentEditionNumber == 2) {
				LicenseController.addEnterpriseStartUpOperations();
				DiscoveryUtils.discoveryStartUpTimerTask();
				LicenseController.addPremiumStartUpOperations();
			}
		} else if (FeatureEditionMapper.isRAMOnly()) {
			switch (currentEditionNumber) {
				case 2:
					LicenseController.addEnterpriseStartUpOperations();
					DiscoveryUtils.discoveryStartUpTimerTask();
					LicenseController.addPremiumStartUpOperations();
					break;
				default:
					break;
			}
		} else {
			switch (currentEditionNumber) {
				case 8:
				case 16:
					LicenseController.addEnterpriseStartUpOperations();
					DiscoveryUtils.discoveryStartUpTimerTask();
				case 4:
					LicenseController.addPremiumStartUpOperations();
					break;
				default:
					break;
			}

		}
	}
	
	
	/**
	 * Refreshes an existing LICENSEEXPIRYNOTIFY row with installation time, expiry date,
	 * evaluation days and license type as encrypted JSON; this method never creates the row. The
	 * trial expiry check runs whether or not the row exists, but is skipped if an earlier step
	 * throws, and errors are logged without detail.
	 */
	public static void storeProductInstallationAndLicenseDetails() {
		try {
			
			String productInstallationDate = PMPNotificationUtils.getInstalledTime();
			String licenseExpiryDate = LicenseManager.evalExpiryDate();
			Long licenseEvalDays = LicenseManager.getEvaluationDays();
			String licenseType = LicenseManager.userType();
			
			Criteria criteria = new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), "LICENSEEXPIRYNOTIFY", 0);
			DataObject dataObject = PersistenceHandler.getObjects("Ptrx_Configuration", criteria);
			if(!dataObject.isEmpty() && dataObject.containsTable("Ptrx_Configuration")) {
				JSONObject productDetails = new JSONObject();
				productDetails.put("ProductInstallationDate", productInstallationDate);
				productDetails.put("LicenseExpiryDate", licenseExpiryDate);
				productDetails.put("LicenseEvalDays", licenseEvalDays);
				productDetails.put("LicenseType", licenseType);
				Row row = dataObject.getRow("Ptrx_Configuration");
				row.set("CONFENCVALUE", PMPAPI.getInstance().getPMPED().encryptPassword(productDetails.toString()));
				dataObject.updateRow(row);
				PersistenceHandler.update(dataObject);
			}
			LicenseExpiryTask.checkExpiryStatusAndDaysForTrialLicense(licenseExpiryDate, licenseType);
		}
		catch (Exception exception) {
			log.log(Level.INFO, "Exception occurred while getting the product installation details.");
		}
	}
	
	
	/**
	 * Decrypts the JSON saved by storeProductInstallationAndLicenseDetails. Returns an empty
	 * object when the row is absent and passes lookup or decryption errors to the caller.
	 */
	public static JSONObject getProductInstallationAndLicenseDetails() throws Exception {
		JSONObject productAndLicenseDetails = new JSONObject();

		Criteria criteria = new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), "LICENSEEXPIRYNOTIFY", 0);
		DataObject dataObject = PersistenceHandler.getObjects("Ptrx_Configuration", criteria);
		if (!dataObject.isEmpty() && dataObject.containsTable("Ptrx_Configuration")) {
			Row row = dataObject.getRow("Ptrx_Configuration");
			Object productAndLicenseDetailsObj = row.get("CONFENCVALUE");
			productAndLicenseDetails = new JSONObject(PMPAPI.getInstance().getPMPED().decryptPassword(productAndLicenseDetailsObj.toString()));
		}
		return productAndLicenseDetails;
	}
}
