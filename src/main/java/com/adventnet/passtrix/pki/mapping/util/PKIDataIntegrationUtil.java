/*
 * Links the program to the key manager's tables. The program's ids are translated into the key
 * manager's ids through the mapping tables: PKI_Resources, PKI_ResourceUsers and
 * PKI_LandingServers. SSH private keys are stored encrypted through PMPAPI's encryptor and tied to
 * accounts by PKI_KeyAccountMapping rows, and keysOfAccount is the single path from an account to
 * its key rows. Certificates are stored with one details row each holding the expiry, and their
 * share tables are resolved through AaaLogin and Ptrx_UserGroupMembers into user ids. Lookups
 * return null, 0 or empty results on failure, and writes log at INFO instead of throwing; the one
 * exception is mapKey, which lets its callers report the failure.
 */
package com.adventnet.passtrix.pki.mapping.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.pki.PKIDataProcessor;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The program's side of the key manager: its copies of resources, accounts and landing servers
 * (PKI_Resources, PKI_ResourceUsers, PKI_LandingServers, PKI_LandingServerResources), the SSH
 * private keys it keeps (PKI_SSHPrivPubKeys, encrypted) with the accounts each opens
 * (PKI_KeyAccountMapping), and the certificates it keeps (PKI_SSLCoreCertData,
 * PKI_SSLCertificateDetails) with their shares to users and user groups.
 */
public class PKIDataIntegrationUtil {

	private static Logger log = Logger.getLogger(PKIDataIntegrationUtil.class.getName());

	/**
	 * Table names used across the key, landing-server and certificate methods; KEY_ACCOUNTS rows
	 * hold PRIVATEKEYID and PMP_ACCOUNTID pairs, plus an optional COMMAND.
	 */
	private static final String KEYS = "PKI_SSHPrivPubKeys";
	private static final String KEY_ACCOUNTS = "PKI_KeyAccountMapping";
	private static final String LANDING = "PKI_LandingServers";
	private static final String LANDING_RESOURCES = "PKI_LandingServerResources";
	private static final String CERTS = "PKI_SSLCoreCertData";
	private static final String CERT_DETAILS = "PKI_SSLCertificateDetails";

	/** Sync types whose accounts sign in over SSH with keys (as ResourceUtils knows them). */
	public static boolean isPkiSupportedOs(String osType) {
		// A null type is unsupported without asking ResourceUtils.
		return osType != null && ResourceUtils.isPKIEnabledResType(ResourceUtils.getSyncType(osType));
	}

	public static HashMap<String, Boolean> isPkiSupportedSyncTypes(String[] syncTypes) {
		HashMap<String, Boolean> support = new HashMap<String, Boolean>();
		// A null array gives an empty map; repeated sync types collapse into one entry.
		for (String syncType : syncTypes != null ? syncTypes : new String[0]) {
			support.put(syncType, ResourceUtils.isPKIEnabledResType(syncType));
		}
		return support;
	}

	/** Types whose keys are deployed through the key manager's own resource list (the Unix family). */
	public static Boolean pkiSupportedOsInNewPMP(String osType) {
		String syncType = osType != null ? ResourceUtils.getSyncType(osType) : null;
		// The match ignores case, so a sync type of "Linux" or "AIX" counts; types outside these
		// five return false.
		return syncType != null && Arrays.asList("linux", "mac", "solaris", "hpux", "aix").contains(syncType.toLowerCase());
	}

	/** Types that take keys only as account credentials (network devices and the like). */
	public static Boolean pkiSupportedOsInOldPMP(String osType) {
		// Example: a type that ResourceUtils enables for keys but is not one of the five Unix
		// names gives true; "linux" gives false.
		return isPkiSupportedOs(osType) && !pkiSupportedOsInNewPMP(osType);
	}

	public static String getSshPrivPubKeysTableName() {
		return KEYS;
	}

	public static String getSshPrivPubKeysLoginIdColumnName() {
		return "LOGIN_ID";
	}

	// ------------------------------------------------------------------ mappings

	private static Long firstLong(String table, String column, String byColumn, Object value) {
		// A null lookup value returns null without a query, so callers can chain unmapped ids
		// safely through several lookups.
		try {
			if (value == null) {
				return null;
			}
			DataObject dataObject = PersistenceHandler.getObjects(table, byColumn, value);
			// Only the first matching row is read; if several rows match, the rest are ignored.
			Object found = dataObject.containsTable(table) ? dataObject.getFirstValue(table, column) : null;
			// A non-numeric stored value throws ClassCastException, which the catch turns into
			// null like a missing row.
			return found != null ? ((Number) found).longValue() : null;
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			return null;
		}
	}

	/** The key manager's id of the program's resource; null when it does not keep it. */
	public static Long getMappedPKIResourceId(Long resourceId) {
		return firstLong("PKI_Resources", "PKI_RESOURCEID", "PMP_RESOURCEID", resourceId);
	}

	/** The key manager's id of the program's account; null when it does not keep it. */
	public static Long getMappedPKIAccountId(Long accountId) {
		return firstLong("PKI_ResourceUsers", "PKI_USERID", "PMP_ACCOUNTID", accountId);
	}

	public static Long getMappedPKILandingServerId(Long landingServerId) {
		return firstLong(LANDING, "PKI_LANDINGSERVERID", "PMP_LANDINGSERVERID", landingServerId);
	}

	/** The path of the account's home on its resource, as given when it was added; "" when unknown. */
	public static String getUserPath(Long accountId) {
		try {
			DataObject dataObject = PersistenceHandler.getObjects("PKI_ResourceUsers", "PMP_ACCOUNTID", accountId);
			Object path = dataObject.containsTable("PKI_ResourceUsers") ? dataObject.getFirstValue("PKI_ResourceUsers", "USERPATH") : null;
			// Both a missing account row and a null USERPATH give "", matching the empty path that
			// addAccount stores by default.
			return path != null ? path.toString() : "";
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			return "";
		}
	}

	// ------------------------------------------------------------------ landing servers

	/**
	 * Adds the landing server (LANDINGSERVERID, NAME, DESCRIPTION, USER_NAME and the key
	 * manager's PRIMARY_SERVER_ID / PRIMARY_USER_ID / SECONDARY_SERVER_ID / SECONDARY_USER_ID).
	 */
	public static void addLandingServerDetailsInPki(HashMap details) {
		saveLandingServer(details, true);
	}

	public static void updateLandingServerDetailsInPki(HashMap details) {
		saveLandingServer(details, false);
	}

	private static void saveLandingServer(HashMap details, boolean add) {
		try {
			// The id may arrive as a number or as numeric text; toLong accepts both, e.g. "12"
			// gives 12.
			Long landingServerId = toLong(details.get("LANDINGSERVERID"));
			DataObject dataObject = PersistenceHandler.getObjects(LANDING, "PMP_LANDINGSERVERID", landingServerId);
			boolean exists = dataObject.containsTable(LANDING);
			Row row = exists ? dataObject.getFirstRow(LANDING) : new Row(LANDING);
			row.set("PMP_LANDINGSERVERID", landingServerId);
			for (String key : new String[] { "NAME", "DESCRIPTION", "USER_NAME" }) {
				// Only keys present in the map are written, so an update that leaves out
				// DESCRIPTION keeps the stored one, while a key present with a null value clears
				// it.
				if (details.containsKey(key)) {
					row.set(key, details.get(key) != null ? details.get(key).toString() : null);
				}
			}
			for (String key : new String[] { "PRIMARY_SERVER_ID", "PRIMARY_USER_ID", "SECONDARY_SERVER_ID", "SECONDARY_USER_ID" }) {
				if (details.containsKey(key)) {
					row.set(key, toLong(details.get(key)));
				}
			}
			if (exists) {
				dataObject.updateRow(row);
			} else if (add || landingServerId != null) {
				dataObject.addRow(row);
			}
			PersistenceHandler.update(dataObject);
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
	}

	public static void deleteLandingServerWithPkiId(Long pkiLandingServerId) {
		try {
			// Resource links go first so that no PKI_LandingServerResources row is left naming a
			// landing server that was already deleted.
			PersistenceHandler.delete(new Criteria(new Column(LANDING_RESOURCES, "PKI_LANDINGSERVERID"), pkiLandingServerId, QueryConstants.EQUAL));
			PersistenceHandler.delete(new Criteria(new Column(LANDING, "PKI_LANDINGSERVERID"), pkiLandingServerId, QueryConstants.EQUAL));
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
	}

	/** The resource is reached through the landing server (both as the key manager knows them). */
	public static void associateResLandingServerInPki(Long landingServerId, Long resourceId) {
		try {
			Long pkiLandingServerId = getMappedPKILandingServerId(landingServerId);
			Long pkiResourceId = getMappedPKIResourceId(resourceId);
			// Both sides must already have key-manager copies; otherwise nothing is linked and
			// nothing is logged.
			if (pkiLandingServerId == null || pkiResourceId == null) {
				return;
			}
			// Removing the resource's old link first keeps at most one landing server per
			// resource, so associating again moves it.
			PersistenceHandler.delete(new Criteria(new Column(LANDING_RESOURCES, "PKI_RESOURCEID"), pkiResourceId, QueryConstants.EQUAL));
			DataObject dataObject = PersistenceHandler.getNewDO();
			Row row = new Row(LANDING_RESOURCES);
			row.set("PKI_LANDINGSERVERID", pkiLandingServerId);
			row.set("PKI_RESOURCEID", pkiResourceId);
			dataObject.addRow(row);
			PersistenceHandler.update(dataObject);
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
	}

	public static void dissociateResLandingServerInPki(String[] resourceIds) {
		for (String resourceId : resourceIds != null ? resourceIds : new String[0]) {
			// Each id has its own try, so a non-numeric id (NumberFormatException) skips only that
			// entry and the rest are still unlinked.
			try {
				Long pkiResourceId = getMappedPKIResourceId(Long.valueOf(resourceId));
				if (pkiResourceId != null) {
					PersistenceHandler.delete(new Criteria(new Column(LANDING_RESOURCES, "PKI_RESOURCEID"), pkiResourceId, QueryConstants.EQUAL));
				}
			} catch (Exception e) {
				log.log(Level.INFO, e.getMessage(), e);
			}
		}
	}

	// ------------------------------------------------------------------ SSH keys

	private static Long toLong(Object value) {
		// Blank text and null both mean "no id", e.g. "  " gives null.
		if (value == null || value.toString().trim().isEmpty()) {
			return null;
		}
		// Numbers are narrowed with longValue; text is trimmed and parsed, so " 42 " gives 42,
		// while "abc" throws NumberFormatException to the caller.
		return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
	}

	/** Whether the licence allows one more key. */
	public static boolean isKeyAdditionAllowedBasedOnLicense() {
		// Strictly positive: with 50 licensed and 50 stored the count is 0, so no further key is
		// allowed.
		return PKIDataProcessor.getKeyMangagerAvailableLicenseCount() > 0;
	}

	/** The key's length in bits; 0 when the key cannot be read with the passphrase. */
	static int keyLength(byte[] key, String passphrase) {
		try {
			// JSch parses the private key bytes alone; no public key is given.
			KeyPair pair = KeyPair.load(new JSch(), key, null);
			// An encrypted key is decrypted with the passphrase, and a wrong passphrase returns 0.
			// An unencrypted key ignores the passphrase.
			if (pair.isEncrypted() && !pair.decrypt(passphrase)) {
				return 0;
			}
			return pair.getKeySize();
		} catch (Exception e) {
			// Parse failures are expected for bad input, so they are logged only at FINE and
			// reported as length 0.
			log.log(Level.FINE, e.getMessage(), e);
			return 0;
		}
	}

	/**
	 * Stores the private key (readable with the passphrase) under the name and maps it to the
	 * account of the resource. msg "Success" with keyId and userIdsList (the key manager's
	 * account ids), or msg giving the reason (the key id is still given when the key was stored
	 * but could not be mapped).
	 */
	public static HashMap addSSHPrivateKeyInPki(String keyName, InputStream keyStream, String passphrase, long resourceId, String accountName) {
		HashMap result = new HashMap();
		try {
			// The licence is checked before the stream is read, so a refused call consumes nothing
			// from it.
			if (!isKeyAdditionAllowedBasedOnLicense()) {
				result.put("msg", "The licence allows no more keys");
				return result;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The stream is read to its end and left open; closing it is up to the caller.
			keyStream.transferTo(bytes);
			byte[] key = bytes.toByteArray();
			int length = keyLength(key, passphrase);
			if (length == 0) {
				result.put("msg", "The private key or its passphrase is not valid");
				return result;
			}
			// The account is looked up before storing but only checked after, so a key is stored,
			// and uses up a licence slot, even when the account name is unknown.
			Long accountId = PersistenceHandler.getAccountId(resourceId, accountName);
			DataObject dataObject = PersistenceHandler.getNewDO();
			Row row = new Row(KEYS);
			row.set("KEYNAME", keyName);
			row.set("PRIVATEKEY", PMPAPI.getInstance().getPMPED().encryptPassword(new String(key, StandardCharsets.UTF_8)));
			// An empty passphrase is stored as null; decrypt later turns null back into "".
			row.set("PRIVKEYPASSWORD", passphrase == null || passphrase.isEmpty() ? null : PMPAPI.getInstance().getPMPED().encryptPassword(passphrase));
			row.set("KEYLENGTH", length);
			row.set("CREATEDTIME", System.currentTimeMillis());
			// The key's owner is the resource owner's login, which may be null when the resource
			// has no owner row or login.
			row.set("LOGIN_ID", ownerLoginId(resourceId));
			dataObject.addRow(row);
			dataObject = PersistenceHandler.update(dataObject);
			// The generated PRIVATEKEYID is read from the data object that update returns, not
			// from the row built above.
			Long keyId = ((Number) dataObject.getFirstValue(KEYS, "PRIVATEKEYID")).longValue();
			ArrayList<Long> userIds = new ArrayList<Long>();
			// userIdsList stays empty when the account has no copy in PKI_ResourceUsers, even
			// though the mapping below still uses the program's account id.
			Long pkiUserId = getMappedPKIAccountId(accountId);
			if (pkiUserId != null) {
				userIds.add(pkiUserId);
			}
			result.put("keyId", keyId);
			result.put("userIdsList", userIds);
			// This result still carries keyId, so the caller can map the stored key later with
			// mapSSHPrivateKeyInPkikey.
			if (accountId == null) {
				result.put("msg", "Account " + accountName + " not found");
				return result;
			}
			mapKey(keyId, accountId);
			result.put("msg", "Success");
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			// The message of any failure becomes msg; a key stored before the failure stays
			// stored.
			result.put("msg", e.getMessage());
		}
		return result;
	}

	private static Long ownerLoginId(long resourceId) {
		try {
			// The chain goes Ptrx_Owner USERID to AaaLogin LOGIN_ID; any failure along it gives
			// null instead of stopping the key from being stored.
			DataObject owner = PersistenceHandler.getObjects("Ptrx_Owner", "RESOURCEID", resourceId);
			Object userId = owner.containsTable("Ptrx_Owner") ? owner.getFirstValue("Ptrx_Owner", "USERID") : null;
			return userId != null ? firstLong("AaaLogin", "LOGIN_ID", "USER_ID", userId) : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static void mapKey(Long keyId, Long accountId) throws Exception {
		// Checking for the exact pair makes mapping idempotent: mapping the same key to the same
		// account twice leaves one row.
		Criteria existing = new Criteria(new Column(KEY_ACCOUNTS, "PRIVATEKEYID"), keyId, QueryConstants.EQUAL).and(new Criteria(new Column(KEY_ACCOUNTS, "PMP_ACCOUNTID"), accountId, QueryConstants.EQUAL));
		if (PersistenceHandler.getObjects(KEY_ACCOUNTS, existing).containsTable(KEY_ACCOUNTS)) {
			return;
		}
		DataObject dataObject = PersistenceHandler.getNewDO();
		Row row = new Row(KEY_ACCOUNTS);
		row.set("PRIVATEKEYID", keyId);
		row.set("PMP_ACCOUNTID", accountId);
		dataObject.addRow(row);
		PersistenceHandler.update(dataObject);
	}

	/** Maps the stored key to the key manager's accounts given: msg "Success" or the reason. */
	public static HashMap mapSSHPrivateKeyInPkikey(Long keyId, ArrayList userIds) {
		HashMap result = new HashMap();
		try {
			if (keyId == null || userIds == null || userIds.isEmpty()) {
				result.put("msg", "No key or account to map");
				return result;
			}
			for (Object userId : userIds) {
				// The ids given are key-manager account ids (PKI_USERID) and are translated back
				// to PMP_ACCOUNTID. Ids with no copy are skipped silently, so msg is "Success"
				// even if nothing was mapped.
				Long accountId = firstLong("PKI_ResourceUsers", "PMP_ACCOUNTID", "PKI_USERID", toLong(userId));
				if (accountId != null) {
					mapKey(keyId, accountId);
				}
			}
			result.put("msg", "Success");
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			// A bad id such as "x" throws from toLong and ends the loop; pairs mapped before it
			// stay mapped.
			result.put("msg", e.getMessage());
		}
		return result;
	}

	/** The stored keys of the account: id, name, content and passphrase (decrypted), command. */
	private static List<Row> keysOfAccount(Long accountId) throws Exception {
		List<Row> keys = new ArrayList<Row>();
		// Each mapping row costs one further query for its key, and keys come back in mapping-row
		// order, which getKeyAuthFileApi and ChangeSSHPrivateKeyInPki rely on for "first key".
		DataObject mappings = PersistenceHandler.getObjects(KEY_ACCOUNTS, "PMP_ACCOUNTID", accountId);
		if (!mappings.containsTable(KEY_ACCOUNTS)) {
			return keys;
		}
		Iterator<Row> rows = mappings.getRows(KEY_ACCOUNTS);
		while (rows.hasNext()) {
			Row mapping = rows.next();
			DataObject key = PersistenceHandler.getObjects(KEYS, "PRIVATEKEYID", mapping.get("PRIVATEKEYID"));
			// A mapping whose key row no longer exists is skipped rather than failing the whole
			// list.
			if (key.containsTable(KEYS)) {
				Row row = key.getFirstRow(KEYS);
				// COMMAND lives on the mapping row; it is copied onto the in-memory key row only
				// and is never written back.
				row.set("COMMAND", mapping.get("COMMAND"));
				keys.add(row);
			}
		}
		return keys;
	}

	private static String decrypt(Object value) throws Exception {
		// Null gives "" without calling the decryptor, which is what missing passphrases rely on.
		return value == null ? "" : PMPAPI.getInstance().getPMPED().decryptPassword(value.toString());
	}

	public static String[] getKeyNamesForPMPuserAcc(Long accountId) {
		return getKeyNamesForPMPuserAcc(accountId, "readonly");
	}

	/** The names of the keys that open the account. */
	public static String[] getKeyNamesForPMPuserAcc(Long accountId, String accessType) {
		try {
			List<String> names = new ArrayList<String>();
			for (Row key : keysOfAccount(accountId)) {
				// Names are returned in mapping order and may repeat if two mapped keys share a
				// name.
				names.add((String) key.get("KEYNAME"));
			}
			return names.toArray(new String[0]);
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			return new String[0];
		}
	}

	/** By key name: privateKey and passPhrase of each key that opens the account. */
	public static HashMap getKeyforPMPUserAccKey(Long accountId, String accessType) {
		HashMap keys = new HashMap();
		try {
			for (Row key : keysOfAccount(accountId)) {
				HashMap content = new HashMap();
				content.put("privateKey", decrypt(key.get("PRIVATEKEY")));
				content.put("passPhrase", decrypt(key.get("PRIVKEYPASSWORD")));
				content.put("keyId", key.get("PRIVATEKEYID"));
				// The map is keyed by name, so of two keys with the same name only the later one
				// survives.
				keys.put(key.get("KEYNAME"), content);
			}
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
		return keys;
	}

	/** By key id: the name of each key that opens the account (the view permission is the account's). */
	public static HashMap getKeyIdNameMapForPMPUserAccViewPermission(Long accountId) {
		HashMap keys = new HashMap();
		try {
			for (Row key : keysOfAccount(accountId)) {
				keys.put(key.get("PRIVATEKEYID"), key.get("KEYNAME"));
			}
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
		return keys;
	}

	/** keyslist: keyid, keyname and command of each key that opens the account. */
	public static HashMap getUserKeysWithCommandsFromPki(Long accountId) {
		HashMap result = new HashMap();
		ArrayList<org.json.JSONObject> list = new ArrayList<org.json.JSONObject>();
		try {
			for (Row key : keysOfAccount(accountId)) {
				org.json.JSONObject json = new org.json.JSONObject();
				json.put("keyid", key.get("PRIVATEKEYID"));
				json.put("keyname", key.get("KEYNAME"));
				// A missing command is sent as "" so every entry has the same three fields.
				json.put("command", key.get("COMMAND") != null ? key.get("COMMAND") : "");
				list.add(json);
			}
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
		// keyslist is always present, holding whatever was collected before any failure.
		result.put("keyslist", list);
		return result;
	}

	/**
	 * The account's first key as a file to download: Status "Success" with keyFile (its
	 * content), or Status "Failure" with Message.
	 */
	public static HashMap getKeyAuthFileApi(String accountId) {
		HashMap result = new HashMap();
		try {
			// A non-numeric accountId throws NumberFormatException here and is reported as Failure
			// with that message.
			List<Row> keys = keysOfAccount(Long.valueOf(accountId));
			if (keys.isEmpty()) {
				result.put("Status", "Failure");
				result.put("Message", "No private key is associated with the account");
			} else {
				result.put("Status", "Success");
				// Only the first mapped key is returned, decrypted to its plain text.
				result.put("keyFile", decrypt(keys.get(0).get("PRIVATEKEY")));
			}
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			result.put("Status", "Failure");
			result.put("Message", e.getMessage());
		}
		return result;
	}

	/** The names of every stored key. */
	public static List getAllSSHkeysList() {
		List<String> names = new ArrayList<String>();
		try {
			// Every stored key is listed, whatever its owner or mapping.
			DataObject keys = PersistenceHandler.getTable(KEYS);
			if (keys.containsTable(KEYS)) {
				Iterator<Row> rows = keys.getRows(KEYS);
				while (rows.hasNext()) {
					names.add((String) rows.next().get("KEYNAME"));
				}
			}
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
		return names;
	}

	/** Replaces the key that opens the account with the given one: "Success" or the reason. */
	public static String ChangeSSHPrivateKeyInPki(Long accountId, String keyContent, String passphrase, String hostName, String accountName) {
		try {
			int length = keyLength(keyContent.getBytes(StandardCharsets.UTF_8), passphrase);
			// The new key is validated before anything is read or changed, so an unreadable key
			// never replaces a stored one.
			if (length == 0) {
				return "The private key or its passphrase is not valid";
			}
			List<Row> keys = keysOfAccount(accountId);
			if (keys.isEmpty()) {
				// With no key yet, a new one is added under hostName_accountName_suffix, where the
				// suffix is the current millisecond count mod 10000, e.g. "web01_root_4567". Its
				// msg, including a licence refusal or an unknown account, is returned as is.
				HashMap added = addSSHPrivateKeyInPki(hostName + "_" + accountName + "_" + System.currentTimeMillis() % 10000, new java.io.ByteArrayInputStream(keyContent.getBytes(StandardCharsets.UTF_8)), passphrase,
						resourceOf(accountId), accountName);
				return (String) added.get("msg");
			}
			UpdateQueryImpl query = new UpdateQueryImpl(KEYS);
			query.setUpdateColumn("PRIVATEKEY", PMPAPI.getInstance().getPMPED().encryptPassword(keyContent));
			query.setUpdateColumn("PRIVKEYPASSWORD", passphrase == null || passphrase.isEmpty() ? null : PMPAPI.getInstance().getPMPED().encryptPassword(passphrase));
			query.setUpdateColumn("KEYLENGTH", length);
			// Only the first mapped key changes, and it is updated in place, so its id, name,
			// owner and account mappings are kept.
			query.setCriteria(new Criteria(new Column(KEYS, "PRIVATEKEYID"), keys.get(0).get("PRIVATEKEYID"), QueryConstants.EQUAL));
			PersistenceHandler.persistence.update(query);
			return "Success";
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			return e.getMessage();
		}
	}

	private static long resourceOf(Long accountId) throws Exception {
		DataObject account = PersistenceHandler.getObjects("Ptrx_Account", "ACCOUNTID", accountId);
		// The account's resource id is needed because addSSHPrivateKeyInPki takes a resource and
		// an account name, not an account id.
		return ((Number) account.getFirstValue("Ptrx_Account", "RESOURCEID")).longValue();
	}

	/**
	 * Rotates the keys that open the account: each is replaced by a new RSA key of the same
	 * length (at least 2048 bits) stored encrypted. The new public key is deployed on the host by
	 * the key manager's own rotation.
	 */
	public static void rotateKey(String accountId) {
		try {
			for (Row key : keysOfAccount(Long.valueOf(accountId))) {
				// The new size is never below 2048: a stored 1024 becomes 2048, a 4096 stays 4096,
				// and a missing length gives 2048.
				int bits = Math.max(2048, key.get("KEYLENGTH") != null ? ((Number) key.get("KEYLENGTH")).intValue() : 2048);
				KeyPair pair = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, bits);
				ByteArrayOutputStream privateKey = new ByteArrayOutputStream();
				ByteArrayOutputStream publicKey = new ByteArrayOutputStream();
				pair.writePrivateKey(privateKey);
				// The public key's comment is the key's name.
				pair.writePublicKey(publicKey, (String) key.get("KEYNAME"));
				UpdateQueryImpl query = new UpdateQueryImpl(KEYS);
				query.setUpdateColumn("PRIVATEKEY", PMPAPI.getInstance().getPMPED().encryptPassword(privateKey.toString(StandardCharsets.UTF_8.name())));
				query.setUpdateColumn("PUBLICKEY", publicKey.toString(StandardCharsets.UTF_8.name()));
				// The generated private key is written without a passphrase, so the stored
				// passphrase is cleared to keep the row readable by keyLength and decrypt.
				query.setUpdateColumn("PRIVKEYPASSWORD", null);
				query.setUpdateColumn("KEYLENGTH", bits);
				query.setCriteria(new Criteria(new Column(KEYS, "PRIVATEKEYID"), key.get("PRIVATEKEYID"), QueryConstants.EQUAL));
				PersistenceHandler.persistence.update(query);
				// Each key is updated on its own; a failure stops the loop, leaving earlier keys
				// rotated and later ones unchanged.
				pair.dispose();
			}
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
	}

	/** The number of keys shorter than 2048 bits (1024 and less) the user owns. */
	public static long getKeysCountOflength1024Api(String userName) {
		try {
			Long loginId = loginId(userName);
			if (loginId == null) {
				return 0L;
			}
			// The test is KEYLENGTH at most 1024, so 768 and 1024 are counted, but 1536 and 2048
			// are not.
			Criteria criteria = new Criteria(new Column(KEYS, "LOGIN_ID"), loginId, QueryConstants.EQUAL).and(new Criteria(new Column(KEYS, "KEYLENGTH"), 1024, QueryConstants.LESS_EQUAL));
			return PersistenceHandler.getRowCount(KEYS, "PRIVATEKEYID", criteria);
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			return 0L;
		}
	}

	private static Long loginId(String userName) throws Exception {
		// Users are found by their AaaLogin NAME, so an unknown name gives null and the callers
		// then return 0.
		return userName == null ? null : firstLong("AaaLogin", "LOGIN_ID", "NAME", userName);
	}

	/** Gives the keys the old owner has to the new one; Keys lists their names. */
	public static HashMap transferKeysToAnotherUser(Long oldLoginId, Long newLoginId) {
		return transfer(KEYS, "KEYNAME", oldLoginId, newLoginId, "Keys");
	}

	/** Gives the certificates the old owner has to the new one; Certificates lists their names. */
	public static HashMap transferCertificatesToAnotherUser(Long oldLoginId, Long newLoginId) {
		return transfer(CERTS, "COMMON_NAME", oldLoginId, newLoginId, "Certificates");
	}

	private static HashMap transfer(String table, String nameColumn, Long oldLoginId, Long newLoginId, String key) {
		HashMap result = new HashMap();
		ArrayList<String> names = new ArrayList<String>();
		try {
			// Names are collected before the update, since afterwards no row would match the old
			// LOGIN_ID.
			DataObject owned = PersistenceHandler.getObjects(table, "LOGIN_ID", oldLoginId);
			if (owned.containsTable(table)) {
				Iterator<Row> rows = owned.getRows(table);
				while (rows.hasNext()) {
					Object name = rows.next().get(nameColumn);
					// A nameless row is listed as "-" so the list still counts every moved item.
					names.add(name != null ? name.toString() : "-");
				}
				UpdateQueryImpl query = new UpdateQueryImpl(table);
				query.setUpdateColumn("LOGIN_ID", newLoginId);
				query.setCriteria(new Criteria(new Column(table, "LOGIN_ID"), oldLoginId, QueryConstants.EQUAL));
				// One update query moves every row at once, so the listed names and the moved rows
				// come from the same set unless rows change in between.
				PersistenceHandler.persistence.update(query);
			}
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
		// The list is always returned, empty when the old owner had nothing or the lookup failed.
		result.put(key, names);
		return result;
	}

	/** Whether the user owns a key or a certificate. */
	public static boolean isUserOwnPKIItem(Long userId) {
		try {
			Long loginId = firstLong("AaaLogin", "LOGIN_ID", "USER_ID", userId);
			// Keys are counted first, and certificates are counted only when the user owns no key.
			return loginId != null && (PersistenceHandler.getRowCount(KEYS, "LOGIN_ID", loginId) > 0 || PersistenceHandler.getRowCount(CERTS, "LOGIN_ID", loginId) > 0);
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			return false;
		}
	}

	// ------------------------------------------------------------------ certificates

	/** Whether the certificate's expiry date has passed (or it is unknown to the key manager). */
	public static boolean isCertificateExpired(Long certificateId) {
		Long expiry = firstLong(CERT_DETAILS, "EXPIRY_DATE", "SSL_RESOURCEID", certificateId);
		// Both a missing details row and a past expiry count as expired; EXPIRY_DATE is compared
		// as epoch milliseconds with the current time.
		return expiry == null || expiry < System.currentTimeMillis();
	}

	/** The number of expired certificates the user owns. */
	public static long getExpiredCertCountApi(String userName) {
		try {
			Long loginId = loginId(userName);
			long count = 0;
			DataObject owned = loginId != null ? PersistenceHandler.getObjects(CERTS, "LOGIN_ID", loginId) : null;
			if (owned != null && owned.containsTable(CERTS)) {
				Iterator<Row> rows = owned.getRows(CERTS);
				while (rows.hasNext()) {
					// Each owned certificate costs one more lookup of its details row.
					if (isCertificateExpired(toLong(rows.next().get("SSL_RESOURCEID")))) {
						count++;
					}
				}
			}
			return count;
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			return 0L;
		}
	}

	/** The user's pending requests for certificate private keys (PKI_PrivateKeyRequests of status REQUESTED). */
	public static long getCertificatePrivateKeyPendingRequestsCountApi(Long userId) {
		try {
			Long loginId = firstLong("AaaLogin", "LOGIN_ID", "USER_ID", userId);
			Criteria criteria = new Criteria(new Column("PKI_PrivateKeyRequests", "STATUS"), "REQUESTED", QueryConstants.EQUAL)
					.and(new Criteria(new Column("PKI_PrivateKeyRequests", "LOGIN_ID"), loginId, QueryConstants.EQUAL));
			// The criteria are built before the null check, but with no login nothing is counted
			// and 0 is returned.
			return loginId == null ? 0L : PersistenceHandler.getRowCount("PKI_PrivateKeyRequests", "REQUEST_ID", criteria);
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			return 0L;
		}
	}

	/** The certificate groups the certificate is a member of. */
	public static ArrayList getCertGroupIdFromCertId(Long certificateId) {
		return values("PKI_SSLResourceGroupMembers", "GROUP_ID", "SSL_RESOURCEID", certificateId);
	}

	private static ArrayList<Long> values(String table, String column, String byColumn, Object value) {
		ArrayList<Long> values = new ArrayList<Long>();
		try {
			if (value == null) {
				return values;
			}
			// An array value turns the match into IN, so one query covers several ids; any other
			// value is matched with EQUAL.
			DataObject dataObject = PersistenceHandler.getObjects(table, new Criteria(new Column(table, byColumn), value, value instanceof Object[] ? QueryConstants.IN : QueryConstants.EQUAL));
			if (dataObject.containsTable(table)) {
				Iterator<Row> rows = dataObject.getRows(table);
				while (rows.hasNext()) {
					Long found = toLong(rows.next().get(column));
					// Duplicates are dropped in first-seen order, e.g. rows 5, 7, 5 give [5, 7];
					// values that are not numbers throw and end the collection early.
					if (found != null && !values.contains(found)) {
						values.add(found);
					}
				}
			}
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
		return values;
	}

	private static Set<Long> userIdsOfLogins(List<Long> loginIds) {
		// An empty list returns at once, so no query is run with an empty IN array.
		return new LinkedHashSet<Long>(loginIds.isEmpty() ? new ArrayList<Long>() : values("AaaLogin", "USER_ID", "LOGIN_ID", loginIds.toArray(new Long[0])));
	}

	private static Set<Long> userIdsOfGroups(List<Long> userGroupIds) {
		return new LinkedHashSet<Long>(userGroupIds.isEmpty() ? new ArrayList<Long>() : values("Ptrx_UserGroupMembers", "USERID", "USERGROUPID", userGroupIds.toArray(new Long[0])));
	}

	/** The users the certificate is shared with. */
	public static Set<Long> getUserIdsSharedWithCertificate(Long certificateId) {
		// Shares name login ids, which are then translated to AaaLogin USER_IDs, the ids the
		// callers compare against.
		return userIdsOfLogins(values("PKI_CERTIFICATEUSER_SHARE", "LOGIN_ID", "CERTIFICATE_ID", certificateId));
	}

	/** The members of the user groups the certificate is shared with. */
	public static Set<Long> getUserIdsInUserGroupSharedWithCertificate(Long certificateId) {
		// Shares name user groups, which are expanded into their members through
		// Ptrx_UserGroupMembers.
		return userIdsOfGroups(values("PKI_CERTIFICATE_USERGROUP_SHARE", "USERGROUPID", "CERTIFICATE_ID", certificateId));
	}

	/** The users the certificate groups are shared with. */
	public static Set<Long> getUserIdsSharedWithCertificateGroup(ArrayList groupIds) {
		Set<Long> users = new HashSet<Long>();
		// Results are gathered into a HashSet, so users shared through several groups appear once,
		// in no particular order.
		for (Object groupId : groupIds != null ? groupIds : new ArrayList<Object>()) {
			users.addAll(userIdsOfLogins(values("PKI_CERTIFICATEGROUP_USER_SHARE", "LOGIN_ID", "CERTIFICATEGROUP_ID", toLong(groupId))));
		}
		return users;
	}

	/** The members of the user groups the certificate groups are shared with. */
	public static Set<Long> getUserIdsInUserGroupsSharedWithCertificateGroup(ArrayList groupIds) {
		Set<Long> users = new HashSet<Long>();
		for (Object groupId : groupIds != null ? groupIds : new ArrayList<Object>()) {
			users.addAll(userIdsOfGroups(values("PKI_CERTIFICATEGROUP_USERGROUP_SHARE", "USERGROUPID", "CERTIFICATEGROUP_ID", toLong(groupId))));
		}
		return users;
	}

	/**
	 * Stores the server's own certificates (each certificate entry of the keystore) as
	 * certificates of the key manager owned by the user, with their expiry dates; one already
	 * stored under the same name is updated.
	 */
	public static void sendServerCertificateToPKI(String keystorePath, String keystorePass, String keystoreType, String port, String loginName) {
		try (FileInputStream in = new FileInputStream(keystorePath)) {
			// An empty or null type falls back to the JVM's default keystore type.
			KeyStore keyStore = KeyStore.getInstance(keystoreType == null || keystoreType.isEmpty() ? KeyStore.getDefaultType() : keystoreType);
			keyStore.load(in, keystorePass != null ? keystorePass.toCharArray() : null);
			Long loginId = loginId(loginName);
			for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();) {
				String alias = aliases.nextElement();
				// Entries without an X.509 certificate are skipped.
				if (!(keyStore.getCertificate(alias) instanceof X509Certificate)) {
					continue;
				}
				X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
				// The name is the subject DN plus the port, e.g. subject "CN=pmp" and port "7272"
				// give "CN=pmp:7272". It must stay stable across runs, because storeCertificate
				// matches on it.
				String name = certificate.getSubjectX500Principal().getName() + (port != null ? ":" + port : "");
				// A failure on one alias ends the loop, so later certificates are not stored on
				// this run.
				storeCertificate(name, certificate.getNotAfter().getTime(), loginId);
			}
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
	}

	private static void storeCertificate(String name, long expiry, Long loginId) throws Exception {
		DataObject existing = PersistenceHandler.getObjects(CERTS, "COMMON_NAME", name);
		Long certificateId;
		// A certificate found by name keeps its id and its original owner; the given login is used
		// only for new rows.
		if (existing.containsTable(CERTS)) {
			certificateId = toLong(existing.getFirstValue(CERTS, "SSL_RESOURCEID"));
		} else {
			DataObject dataObject = PersistenceHandler.getNewDO();
			Row row = new Row(CERTS);
			row.set("COMMON_NAME", name);
			row.set("LOGIN_ID", loginId);
			dataObject.addRow(row);
			// The generated SSL_RESOURCEID is read from the object that update returns.
			dataObject = PersistenceHandler.update(dataObject);
			certificateId = toLong(dataObject.getFirstValue(CERTS, "SSL_RESOURCEID"));
		}
		// The old details row is deleted before the new one is added, so each certificate keeps
		// exactly one expiry row.
		PersistenceHandler.delete(new Criteria(new Column(CERT_DETAILS, "SSL_RESOURCEID"), certificateId, QueryConstants.EQUAL));
		DataObject details = PersistenceHandler.getNewDO();
		Row row = new Row(CERT_DETAILS);
		row.set("SSL_RESOURCEID", certificateId);
		row.set("EXPIRY_DATE", expiry);
		// Integer division truncates toward zero: 36 hours left gives "1", and 12 hours past
		// expiry gives "0". The value is stored as text.
		row.set("DAYS_TO_EXPIRY", String.valueOf((expiry - System.currentTimeMillis()) / 86400000L));
		details.addRow(row);
		PersistenceHandler.update(details);
	}

	/** At start: the server's own certificates (its keystore in the server settings) are stored. */
	public static void addServerCertificates() {
		try {
			java.util.Hashtable config = com.adventnet.passtrix.ed.PassTrixOnPremUtil.getServerConfigurationProperties();
			Object file = config != null ? config.get("keystoreFile") : null;
			if (file == null) {
				return;
			}
			// A relative keystoreFile is taken one level above the working directory, e.g.
			// "conf/server.keystore" becomes "../conf/server.keystore".
			String path = new java.io.File(file.toString()).isAbsolute() ? file.toString() : ".." + java.io.File.separator + file;
			// The certificates are owned by the login named "admin"; if no such login exists, they
			// are stored with no owner.
			sendServerCertificateToPKI(path, (String) config.get("keystorePass"), (String) config.get("keystoreType"), (String) config.get("port"), "admin");
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
	}
}
