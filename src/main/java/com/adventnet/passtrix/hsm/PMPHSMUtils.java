/*
 * Static helpers for working with hardware security module encryption. checkServerRunning and
 * getOldDBType inspect the installation, backupDatabase takes a database backup, and
 * updatePMPEDConf rewrites pmped.conf so that its EDCLASS names the implementation for a SAFENET,
 * ENTRUST or TRIDENT type code. getHSMTileData builds a UI tile for a device ID and fills its
 * details from the matching get...ServerDetails method. That method pairs four localized labels
 * with values from the device's manager class, using getDetailsRowJSON for each row. Whether a
 * device is active is decided on every call by comparing the class name read from the
 * configuration with a fixed implementation class name.
 */
package com.adventnet.passtrix.hsm;

import com.adventnet.mfw.ConsoleOut;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ed.EntrustHSMManager;
import com.adventnet.passtrix.ed.PMPEncryptDecrypt;
import com.adventnet.passtrix.ed.PassTrixOnPremUtil;
import com.adventnet.passtrix.ed.SafeNetHSMManager;
import com.adventnet.passtrix.ed.TridentHSMManager;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.utils.BackupUtil;
import com.adventnet.passtrix.utils.PMPApplicationResourcesUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class PMPHSMUtils {
	private static Logger log = Logger.getLogger(PMPHSMUtils.class.getName());
	private static Hashtable<String, String> encryptedColumns = new Hashtable();
	private static Hashtable<String, String> encryptedBlobColumns = new Hashtable();
	private static Hashtable personalEncryptedColumns = new Hashtable();
	private static Hashtable<Long, String> allUserPersonalOwnKeyStore = new Hashtable<Long, String>();

	private static PMPEncryptDecrypt pmpEncryptDecrypt = null;
	/**
	 * Type codes that updatePMPEDConf maps to an EDCLASS value.
	 */
	public static final int SAFENET = 1;
	public static final int ENTRUST = 2;
	public static final int TRIDENT = 3;

	/**
	 * A running server is detected only by the presence of bin/.lock under server.home. Any
	 * exception while building the path or checking the file yields false instead of being thrown.
	 */
	public static boolean checkServerRunning() throws Exception {
		boolean isServerRunning = false;
		try {
			File file = new File(PasstrixliteUtil.getSystemProperty("server.home") + File.separator + "bin" + File.separator + ".lock");
			if (file.exists()) {
				isServerRunning = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			isServerRunning = false;
		}
		return isServerRunning;
	}

	/**
	 * Returns 1 when both url and password are set and the url contains "mysql", and 2 when it
	 * contains "postgresql"; anything else gives 3. A url containing both substrings gives 1,
	 * because the mysql check runs first. A missing password gives 3 whatever the url is.
	 */
	public static int getOldDBType(File src) throws Exception {
		Properties prop = new Properties();
		prop.load(new FileInputStream(src));
		String url = prop.getProperty("url");
		String pwd = prop.getProperty("password");
		if (url != null && pwd != null && url.indexOf("mysql") != -1) {
			return 1;// Its Mysql db
		}
		if (url != null && pwd != null && url.indexOf("postgresql") != -1) {
			return 2;// Its Postgres db
		}
		return 3;// Any other db
	}

	/**
	 * Returns false when no backup could be taken. With the isMSSQL flag set, the result of
	 * BackupMSSQLDatabase decides. Otherwise the backup directory is created if absent,
	 * callMickeyDBBackUp writes a backup named KeyRotation_Backup, and any exception turns into
	 * false.
	 */
	public static boolean backupDatabase() throws Exception {
		boolean isBackup = true;
		String backupDir = PMPUtils.getBackUpPath();
		if (PersistenceHandler.isMSSQL) { // Backup Operation for PMP-MSSQL configuration.
			isBackup = BackupUtil.BackupMSSQLDatabase(backupDir);
			if (!isBackup) { // Unable to take Backup
				return false;
			}
		} else {
			try {
				File directory = new File(backupDir);
				if (!directory.exists()) {
					log.log(Level.FINE, " Creating a backUp director for storing DB backUp files.");
					directory.mkdir();
				}
				log.log(Level.INFO, "DB BackUp operation in Progress");
				BackupUtil.callMickeyDBBackUp(backupDir, "KeyRotation_Backup");
				log.log(Level.INFO, "DB BackUp operation completed successfully");
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;

	}

	/**
	 * Replaces the content of conf/pmped.conf under server.home with a single EDCLASS line chosen
	 * by type. The FileWriter is opened without append, so it truncates the file, and the
	 * properties loaded just before are not written back. An IOException is printed to the console
	 * and rethrown as a generic Exception naming the file. The writer is closed in finally.
	 */
	public static void updatePMPEDConf(int type) throws Exception {
		// update pmped.conf file
		String home = PasstrixliteUtil.getSystemProperty("server.home");
		String edFileName = home + File.separator + "conf" + File.separator + "pmped.conf";
		ResourceBundle rbundle = PMPApplicationResourcesUtil.getDefaultResourceBundle();
		BufferedWriter key = null;
		try {

			File file = new File(edFileName);
			Properties props = new Properties();
			// Loading first makes a missing file fail with an IOException before the writer
			// truncates or creates it.
			props.load(new FileInputStream(file));
			key = new BufferedWriter(new FileWriter(edFileName));
			if (type == SAFENET) {
				key.write("EDCLASS=com.adventnet.passtrix.ed.SafenetHSMEncryptDecryptImpl\n");
			} else if (type == ENTRUST) {
				key.write("EDCLASS=com.adventnet.passtrix.ed.EntrustHSMEncryptDecryptImpl\n");
			} else if (type == TRIDENT) {
				key.write("EDCLASS=com.adventnet.passtrix.ed.TridentHSMEncryptDecryptImpl\n");
			}
			log.log(Level.INFO, "Encryption key file has been updated with the new key successfully.");
		} catch (IOException e) {
			e.printStackTrace();
			ConsoleOut.println(PMPApplicationResourcesUtil.getMsg(rbundle, "java.KeyRotationUtils.Error_keyupdation", null) + " : " + edFileName);
			throw new Exception("Error occurred while updating the file : " + edFileName);
		} finally {
			if (key != null) {
				key.close();
			}
		}

	}
	/**
	 * Handles the device IDs "Luna", "nShield" and "Trident". Each tile gets a title, a help link
	 * chosen by FeatureEditionMapper.isPAM(), a CSS class and the four-row details array.
	 * isEnabled is set true when the configured cryptography class is the matching implementation.
	 * Any other ID gives an object holding only title. Only the "Luna" branch writes isEnabled
	 * false first; the other two leave the key absent when the device is inactive.
	 */
	public static JSONObject getHSMTileData(String domID) throws Exception {
		JSONObject tileDetails = new JSONObject();
		String edClass = PassTrixOnPremUtil.getCryptographyClassNameFromConf();
		tileDetails.put("title", domID);
		if ("Luna".equals(domID)) {
			String helpURL = FeatureEditionMapper.isPAM()
					? "https://www.vendor.example/privileged-access-management/help/safenet-hsm-encryption.html"
					: "https://www.vendor.example/products/password-manager/help/safenet-hsm-encryption.html";
			tileDetails.put("helpURL", helpURL);
			tileDetails.put("classname", "hsm-img safenetTile");
			tileDetails.put("details", getSafeNetServerDetails());
			tileDetails.put("isEnabled", false);
			if ("com.adventnet.passtrix.ed.SafenetHSMEncryptDecryptImpl".equals(edClass)) {
				tileDetails.put("isEnabled", true);
			}
		}else if ("nShield".equals(domID)) {
			String helpURL = FeatureEditionMapper.isPAM()
					? "https://www.vendor.example/privileged-access-management/help/entrust-nshield-hsm.html"
					: "https://www.vendor.example/products/password-manager/help/entrust-nshield-hsm.html";
			tileDetails.put("helpURL", helpURL);
			tileDetails.put("classname", "hsm-img entrustTile");
			tileDetails.put("details", getEntrustServerDetails());
			if ("com.adventnet.passtrix.ed.EntrustHSMEncryptDecryptImpl".equals(edClass)) {
				tileDetails.put("isEnabled", true);
			}
		}else if ("Trident".equals(domID)) {
			String helpURL = FeatureEditionMapper.isPAM()
					?"https://www.vendor.example/privileged-access-management/help/trident-hsm.html"
					:"https://www.vendor.example/products/password-manager/help/trident-hsm.html";
			tileDetails.put("helpURL", helpURL);
			tileDetails.put("classname", "hsm-img tridentTile");
			tileDetails.put("details", getTridentServerDetails());
			if ("com.adventnet.passtrix.ed.TridentHSMEncryptDecryptImpl".equals(edClass)) {
				tileDetails.put("isEnabled", true);
			}
		}
		return tileDetails;
	}
	/**
	 * Returns length decimal digits with a first digit from 1 to 9, so the number never has a
	 * leading zero; for length 3 the result lies between 100 and 999. length must be at least 1,
	 * because digits[0] is written unconditionally and length 0 throws.
	 */
	public static String generateRandom(int length) {
		SecureRandom random = new SecureRandom();
		char[] digits = new char[length];
		// nextInt(9) gives 0 to 8, which shifted by '1' becomes the characters '1' to '9'.
		digits[0] = (char) (random.nextInt(9) + '1');
		for (int i = 1; i < length; i++) {
			digits[i] = (char) (random.nextInt(10) + '0');
		}
		return new String(digits);
	}
	/**
	 * Labels and values are paired by index, so the value list must hold four entries in this
	 * order. When Entrust is not active, every value is "N/A". Values missing after a failed lookup
	 * also show as "N/A".
	 */
	public static JSONArray getEntrustServerDetails() throws Exception {
		JSONArray details = new JSONArray();
		String[] values = { I18NUserUtil.getMsg("sslstore.productname"), I18NUserUtil.getMsg("jsp.about.Version"),
				I18NUserUtil.getMsg("java.ConfigureHSM.Type"), I18NUserUtil.getMsg("java.ConfigureHSM.KeyName") };
		ArrayList<String> server = new ArrayList<String>(Arrays.asList("N/A", "N/A", "N/A", "N/A"));
		if ("com.adventnet.passtrix.ed.EntrustHSMEncryptDecryptImpl".equals(PassTrixOnPremUtil.getCryptographyClassNameFromConf())) {
			server = getEntrustProductName();
		}
		for (int keys = 0; keys < values.length; keys++) {
			details.put(getDetailsRowJSON(values[keys], keys < server.size() ? server.get(keys) : "N/A"));
		}
		return details;
	}

	/**
	 * Uses the same index-paired, four-row layout as the other detail builders, with labels for
	 * the CMAPI URL, version, user ID and key name. Real values are fetched only when the
	 * configured class is the Trident implementation.
	 */
	public static JSONArray getTridentServerDetails() throws Exception {
		JSONArray details = new JSONArray();
		String[] values = { I18NUserUtil.getMsg("java.Trident.CMAPI_URL"),
				I18NUserUtil.getMsg("jsp.about.Version"),
				I18NUserUtil.getMsg("java.Trident.userID"),
				I18NUserUtil.getMsg("java.ConfigureHSM.KeyName") };
		ArrayList<String> server = new ArrayList<String>(Arrays.asList("N/A", "N/A", "N/A", "N/A"));
		if ("com.adventnet.passtrix.ed.TridentHSMEncryptDecryptImpl".equals(PassTrixOnPremUtil.getCryptographyClassNameFromConf())) {
			server = getTridentProductName();
		}
		for (int keys = 0; keys < values.length; keys++) {
			// A shorter list, such as the empty one returned after a failed lookup, fills the
			// remaining rows with "N/A". Entries beyond the fourth are ignored.
			details.put(getDetailsRowJSON(values[keys], keys < server.size() ? server.get(keys) : "N/A"));
		}
		return details;
	}

	/**
	 * Returns the manager's list, or an empty list when getDetails throws. The exception message
	 * is passed as a log parameter rather than in the message text.
	 */
	public static ArrayList getEntrustProductName() {
		ArrayList<String> details = new ArrayList<>();
		try {
			details = EntrustHSMManager.getDetails();
		} catch (Exception exp) {
			log.log(Level.SEVERE, "Exception while getting Server details ", exp.getMessage());
		}
		return details;
	}

	/**
	 * Same fallback as getEntrustProductName, but the failure is logged at INFO with only the
	 * message.
	 */
	public static ArrayList<String> getTridentProductName() {
		ArrayList<String> details = new ArrayList<>();
		try {
			details = TridentHSMManager.getDetails();
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage());
		}
		return details;
	}

	/**
	 * Builds one row as {"key": label, "value": value}. The display order comes from the row's
	 * position in the array.
	 */
	public static JSONObject getDetailsRowJSON(String key, String value) {
		JSONObject detailsRow = new JSONObject();
		detailsRow.put("key", key);
		detailsRow.put("value", value);
		return detailsRow;
	}
	/**
	 * Labels are product name, version, slot number and key name, matched by index to the list
	 * from getSafeNetProductName.
	 */
	public static JSONArray getSafeNetServerDetails() throws Exception {
		JSONArray details = new JSONArray();
		String[] values = { I18NUserUtil.getMsg("sslstore.productname"), I18NUserUtil.getMsg("jsp.about.Version"),
				I18NUserUtil.getMsg("java.ChangeEncryptionMechanismGUI.Slot_Number"),
				I18NUserUtil.getMsg("java.ConfigureHSM.KeyName") };
		ArrayList<String> server = new ArrayList<String>(Arrays.asList("N/A", "N/A", "N/A", "N/A"));
		if ("com.adventnet.passtrix.ed.SafenetHSMEncryptDecryptImpl".equals(PassTrixOnPremUtil.getCryptographyClassNameFromConf())) {
			server = getSafeNetProductName();
		}
		for (int keys = 0; keys < values.length; keys++) {
			details.put(getDetailsRowJSON(values[keys], keys < server.size() ? server.get(keys) : "N/A"));
		}
		return details;
	}

	/**
	 * Returns an empty list on failure, which getSafeNetServerDetails turns into four "N/A" rows.
	 */
	public static ArrayList getSafeNetProductName() {
		ArrayList<String> details = new ArrayList<>();
		try {
			details = SafeNetHSMManager.getDetails();
		} catch (Exception exp) {
			log.log(Level.SEVERE, "Exception while getting Server details ", exp.getMessage());
		}

		return details;
	}

}
