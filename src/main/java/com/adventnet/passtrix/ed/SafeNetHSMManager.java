/*
 * Keeps the connection to a SafeNet Luna HSM slot and the keys stored in it, all through static
 * state. The class initializer registers the Luna provider and reads the slot number and HSM
 * password from PTRX_CONFIGURATION. login() opens the slot and the Luna key store, and logout()
 * closes both. The key methods in between (hasSavedKey, getSavedKey, saveKey, saveRsaKey,
 * deleteKey) need a prior login(). The update methods rotate the key aliases inside the HSM, or
 * rewrite the stored slot and password rows.
 */
package com.adventnet.passtrix.ed;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.utils.QueryUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.safenetinc.luna.LunaSlotManager;
import com.safenetinc.luna.provider.LunaProvider;

import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.SecretKey;

public class SafeNetHSMManager {
	private static Logger logger = Logger.getLogger(SafeNetHSMManager.class.getName()); 

	private static final LunaSlotManager SLOTMANAGER = LunaSlotManager.getInstance();
	/**
	 * Set only by login() and cleared to null by logout(), so every key-store method here must run
	 * between those two calls.
	 */
	private static KeyStore keyStore;
	/**
	 * Both stay at their defaults (0 and null) if loading fails or the rows are missing, and
	 * login() then passes those values to the slot manager.
	 */
	private static int slotNumber;
	private static String password = null ;
	/**
	 * Set to true at the start of loadSafeNetHSMProperties, so it is true even when reading the
	 * configuration then fails.
	 */
	public static boolean isSafeNetHSMEncryptionEnabled = false;
	public static void loadSafeNetHSMProperties(boolean isOLDEDEngine) {
		try {
			// This runs before any database access, so a failed load still marks HSM encryption as
			// enabled.
			isSafeNetHSMEncryptionEnabled = true;
			ResultSet result = null;
			QueryUtil quObj = new QueryUtil();
			Connection conn=null;
			try {
				String query = "select CONFKEY,CONFVALUE from PTRX_CONFIGURATION where CONFKEY in ('SLOTNUMBER','SafeNetHSMPassword');"; // NO I18N
				String connParams[] = PassTrixDBOnPremUtil.getMainDatabaseConnProperties();
				Class.forName(connParams[0]);
				conn = DriverManager.getConnection(connParams[1],connParams[2], connParams[3]);
				quObj.setConnection(conn);
				result = quObj.executeQuery(query);
				// Each of the two keys is handled by its own case, and a repeated row overwrites
				// the earlier value.
				while (result.next()) {
					String key = result.getString("CONFKEY"); // NO I18N
					switch (key) {
						case "SLOTNUMBER": // NO I18N
							slotNumber = result.getInt("CONFVALUE"); // NO I18N
							break;
						case "SafeNetHSMPassword":
							String hsmPassword = result.getString("CONFVALUE");
							// The flag picks the decryption path: old-engine callers decrypt with
							// the old master key, and all others use the standalone crypto
							// utility.
							if(isOLDEDEngine){
								password = PMPAPI.getPMPEDDefault().decryptPassword(hsmPassword, PassTrixOnPremUtil.readOldMasterEncryptionKey());
							} else{
								password = PasstrixCryptoUtil.decryptStandAlone(hsmPassword);
							}
							break;
					}
				}
			} finally {
				// Closing runs in finally so the result set and the connection are released even
				// when decryption or the query throws.
				if (quObj != null) {
					quObj.safeClose(result);
				}
				if(conn != null) {
					conn.close();
				}
			}
		} catch (Exception exception) {
			// Failures are only logged at FINEST and never rethrown, so callers cannot tell from
			// this method that loading failed.
			logger.finest("Exception while loading Safenet HSM properties " + exception.getMessage());
		}
	}
	static {
		Security.addProvider(new LunaProvider());
		loadSafeNetHSMProperties(false);
	}

	public static void login() throws KeyStoreException,
			CertificateException,
			NoSuchAlgorithmException,
			java.io.IOException {

		// A false return is turned into an IOException, so the key store below is only created
		// after a successful slot login.
		boolean status = SLOTMANAGER.login(slotNumber, password);
		if (!status) {
			String message = "Unable to login to SafeNet HSM. Check the provided slot number and password."; // NO I18N
			logger.log(Level.SEVERE, message);
			throw new IOException(message);
		}

		// Loading with null stream and null password opens the store backed by the slot just
		// logged into.
		keyStore = KeyStore.getInstance("Luna");
		keyStore.load(null, null);
	}

	public static void logout() {
		SLOTMANAGER.logout();
		keyStore = null;
	}
	/**
	 * Requires both an entry under the alias and that the entry is a key entry, so an alias
	 * holding only a certificate gives false.
	 */
	public static boolean hasSavedKey(String alias) throws KeyStoreException {
		return keyStore.containsAlias(alias) && keyStore.isKeyEntry(alias);
	}

	public static Key getSavedKey(String alias)
			throws UnrecoverableKeyException,
			NoSuchAlgorithmException,
			KeyStoreException {
		// Passing null as the key password relies on the slot login already made, not on a per-key
		// password.
		return keyStore.getKey(alias, null);
	}

	public static void saveKey(String alias, Key key)
			throws KeyStoreException {
		keyStore.setKeyEntry(alias, key, null, null);
	}

	public static void saveRsaKey(String alias, Key key, Certificate[] chain)
			throws KeyStoreException {
		keyStore.setKeyEntry(alias, key, null, chain);
	}

	public static void deleteKey(String alias) throws KeyStoreException {
		keyStore.deleteEntry(alias);
	}

	public static void setSecretKeysExtractable(boolean isExtractable) {
		SLOTMANAGER.setSecretKeysExtractable(isExtractable);
	}

	/**
	 * Returns, in order, the provider name, its version, the configured slot number and the fixed
	 * alias of the main encryption key.
	 */
	public static ArrayList<String> getDetails() {
		ArrayList<String> details = new ArrayList<>();
		LunaProvider server = new LunaProvider();
		details.add(server.getName());
		details.add(String.valueOf(server.getVersion()));
		details.add(String.valueOf(slotNumber));
		details.add("PMPEncryptionKey");
		return details;
	}
	public static void updateSafeNetRotatedKeyInHSM() throws Exception{
		try {
			login();
			// Swaps the aliases in a fixed order: the current key is copied to
			// OldPMPEncryptionKey, then NewPMPEncryptionKey is read and stored under
			// PMPEncryptionKey before it is deleted. Afterwards the new key is the main one and
			// the previous main key remains under the Old alias.
			saveKey("OldPMPEncryptionKey", getSavedKey("PMPEncryptionKey"));
			deleteKey("PMPEncryptionKey");
			saveKey("PMPEncryptionKey", getSavedKey("NewPMPEncryptionKey"));
			deleteKey("NewPMPEncryptionKey");
		}
		finally {
			logout();
		}
	}
	/**
	 * Re-encrypts the stored HSM password from oldKey to newKey, and does nothing when no
	 * SafeNetHSMPassword row exists.
	 */
	public static void updateSafeNetPasswordEncryptionInDB( SecretKey oldKey, SecretKey newKey) throws Exception{
		DataObject passwordDO = PersistenceHandler.getObjects("Ptrx_Configuration", new Criteria(new Column("Ptrx_Configuration" , "CONFKEY"), "SafeNetHSMPassword", 0)); // No I18N
		if(passwordDO.containsTable("Ptrx_Configuration")) {
			Row passwordRow = passwordDO.getFirstRow("Ptrx_Configuration");
			passwordRow.set("CONFVALUE", PasstrixCryptoUtil.encryptStandAlone(PasstrixCryptoUtil.decryptStandAlone(passwordRow.getString("CONFVALUE"), oldKey),newKey));
			passwordDO.updateRow(passwordRow);
			PersistenceHandler.update(passwordDO);
		}
	}
	/**
	 * Only existing rows are updated, with the slot number stored as given and the password
	 * encrypted. The static slotNumber and password fields are not changed, because the parameters
	 * shadow them, so they keep the old values until loadSafeNetHSMProperties runs again.
	 */
	public static void updateSafeNetCredentials(String slotNumber, String password) throws Exception{
		DataObject slotNumberDO = PersistenceHandler.getObjects("Ptrx_Configuration", new Criteria(new Column("Ptrx_Configuration" , "CONFKEY"), "SLOTNUMBER", 0)); // No I18N
		if(slotNumberDO.containsTable("Ptrx_Configuration")) {
			Row slotNumberRow = slotNumberDO.getFirstRow("Ptrx_Configuration");
			slotNumberRow.set("CONFVALUE", slotNumber);
			slotNumberDO.updateRow(slotNumberRow);
			PersistenceHandler.update(slotNumberDO);
		}

		DataObject passwordDO = PersistenceHandler.getObjects("Ptrx_Configuration", new Criteria(new Column("Ptrx_Configuration" , "CONFKEY"), "SafeNetHSMPassword", 0)); // No I18N
		if(passwordDO.containsTable("Ptrx_Configuration")) {
			Row passwordRow = passwordDO.getFirstRow("Ptrx_Configuration");
			passwordRow.set("CONFVALUE", PasstrixCryptoUtil.encryptStandAlone(password));
			passwordDO.updateRow(passwordRow);
			PersistenceHandler.update(passwordDO);
		}
	}

}
