/*
 * Keeps the key manager's copy of the program's resources and accounts and answers its licence
 * questions. Rows in PKI_Resources are keyed by the program's resource id (PMP_RESOURCEID), and
 * rows in PKI_ResourceUsers point at them through the key manager's own id (PKI_RESOURCEID), so a
 * resource must be added before its accounts. Root flags are changed by bulk update queries. The
 * licence counts come from the module properties of the licence in force, and the stored keys are
 * counted through PKIDataIntegrationUtil. Persistence failures are logged at INFO and swallowed,
 * so callers never see an exception.
 */
package com.adventnet.passtrix.pki;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.passtrix.pki.mapping.util.PKILinuxResourceDetails;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.license.LicenseManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the key manager's copy of the program's SSH resources and accounts
 * (PKI_Resources, PKI_ResourceUsers: each linked to the program's resource or account), and
 * answers the key manager's licence questions from the licence in force.
 */
public class PKIDataProcessor {

	private static Logger log = Logger.getLogger(PKIDataProcessor.class.getName());

	/**
	 * Table names shared by every method here; USERS rows reference RESOURCES rows through
	 * PKI_RESOURCEID, not through the program's ids.
	 */
	static final String RESOURCES = "PKI_Resources";
	static final String USERS = "PKI_ResourceUsers";

	/** Adds the resource to the key manager, or updates it when it is there already. */
	public static void addResource(PKILinuxResourceDetails details) {
		try {
			// Without a program id there is nothing to key the copy on, so the call does nothing.
			if (details.getResourceId() == null) {
				return;
			}
			DataObject dataObject = PersistenceHandler.getObjects(RESOURCES, "PMP_RESOURCEID", details.getResourceId());
			// Reusing the row already found keeps one PKI_Resources row per PMP_RESOURCEID;
			// calling this twice updates rather than duplicates.
			Row row = dataObject.containsTable(RESOURCES) ? dataObject.getFirstRow(RESOURCES) : new Row(RESOURCES);
			row.set("PMP_RESOURCEID", details.getResourceId());
			row.set("RESOURCENAME", details.getResourceName());
			row.set("DNSNAME", details.getDnsName());
			row.set("SSHPORT", details.getSshPort());
			row.set("SYNCTYPE", details.getSyncType());
			if (dataObject.containsTable(RESOURCES)) {
				dataObject.updateRow(row);
			} else {
				dataObject.addRow(row);
			}
			PersistenceHandler.update(dataObject);
		} catch (Exception e) {
			// Logged and swallowed: the caller gets no sign that the copy was not written.
			log.log(Level.INFO, e.getMessage(), e);
		}
	}

	/** The resource's name, DNS name, port and sync type changed; added when not there yet. */
	public static void updateResource(PKILinuxResourceDetails details) {
		// Same upsert as addResource, so an update for a resource the key manager never saw
		// creates it.
		addResource(details);
	}

	public static void addAccount(Long resourceId, Long accountId, String loginName) {
		// The "" literal selects the String overload, so the account is stored with an empty home
		// path.
		addAccount(resourceId, accountId, loginName, "");
	}

	/** Adds the account only when isPkiEnabled is true. */
	public static void addAccount(Long resourceId, Long accountId, String loginName, Boolean isPkiEnabled) {
		// Boolean.TRUE.equals treats a null flag as false, so a null isPkiEnabled adds nothing.
		if (Boolean.TRUE.equals(isPkiEnabled)) {
			addAccount(resourceId, accountId, loginName, "");
		}
	}

	/**
	 * Adds the account, with the path of its home (userPath), to the key manager's copy of its
	 * resource; nothing when the resource is not in the key manager.
	 */
	public static void addAccount(Long resourceId, Long accountId, String loginName, String userPath) {
		try {
			Long pkiResourceId = PKIDataIntegrationUtil.getMappedPKIResourceId(resourceId);
			// The account is skipped when its resource has no copy, when no account id is given,
			// or when it is already mapped; the last check keeps one PKI_ResourceUsers row per
			// PMP_ACCOUNTID.
			if (pkiResourceId == null || accountId == null || PKIDataIntegrationUtil.getMappedPKIAccountId(accountId) != null) {
				return;
			}
			DataObject dataObject = PersistenceHandler.getNewDO();
			Row row = new Row(USERS);
			row.set("PKI_RESOURCEID", pkiResourceId);
			row.set("PMP_ACCOUNTID", accountId);
			row.set("LOGINNAME", loginName);
			row.set("USERPATH", userPath);
			// Every new account starts as non-root; only updateAccountAsRoot raises the flag.
			row.set("ISROOT", false);
			dataObject.addRow(row);
			PersistenceHandler.update(dataObject);
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
	}

	/** The resource's root account (the one keys are deployed through) becomes this one. */
	public static void updateAccountAsRoot(Long resourceId, Long accountId) {
		// Clearing first drops the flag from every account of the resource, so after the set at
		// most one account of that resource is root; reversing the order would clear the new root
		// too.
		clearAccountAsRoot(resourceId);
		// This matches on the program's account id, so it runs even when the resource has no copy
		// and the clear above did nothing.
		setRoot(new Criteria(new Column(USERS, "PMP_ACCOUNTID"), accountId, QueryConstants.EQUAL), true);
	}

	/** The resource has no root account any more. */
	public static void clearAccountAsRoot(Long resourceId) {
		Long pkiResourceId = PKIDataIntegrationUtil.getMappedPKIResourceId(resourceId);
		if (pkiResourceId != null) {
			// The clear works on the key manager's resource id, so it touches every account row of
			// that resource at once.
			setRoot(new Criteria(new Column(USERS, "PKI_RESOURCEID"), pkiResourceId, QueryConstants.EQUAL), false);
		}
	}

	private static void setRoot(Criteria criteria, boolean root) {
		try {
			UpdateQueryImpl query = new UpdateQueryImpl(USERS);
			query.setUpdateColumn("ISROOT", root);
			query.setCriteria(criteria);
			// One update query changes every matching row without loading them; failures are
			// logged only.
			PersistenceHandler.persistence.update(query);
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
	}

	/** Whether the licence in force includes the key manager (SSL certificates or SSH keys). */
	public static boolean isPKILicensed() {
		return FeatureEditionMapper.isSSLLicensed() || FeatureEditionMapper.isSSHLicensed();
	}

	/** Whether the licence in force includes SSL certificates but not SSH keys. */
	public static boolean isSSLOnlyLicensed() {
		return FeatureEditionMapper.isSSLLicensed() && !FeatureEditionMapper.isSSHLicensed();
	}

	/** The number of keys the licence in force allows (its key manager NumberOfKeys); 0 without one. */
	public static long getKeyMangagerTotalLicenseCount() {
		try {
			Properties props = LicenseManager.getModuleProp(FeatureEditionMapper.ProductComponent.SSH.mainComponentName.get("ComponentName"));
			String count = props != null ? props.getProperty(FeatureEditionMapper.ProductComponent.SSH.mainComponentName.get("ComponentProperty")) : null;
			// The property is trimmed before parsing, so " 50 " gives 50; a missing or blank value
			// gives 0, and non-numeric text throws NumberFormatException, which the catch below
			// turns into 0.
			return count != null && !count.trim().isEmpty() ? Long.parseLong(count.trim()) : 0L;
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			return 0L;
		}
	}

	/** The keys still allowed: the licensed count less the keys stored (negative when over it). */
	public static long getKeyMangagerAvailableLicenseCount() {
		try {
			// Example: a licence for 50 keys with 52 PRIVATEKEYID rows stored gives -2, which
			// isKeyAdditionAllowedBasedOnLicense reads as no room.
			return getKeyMangagerTotalLicenseCount() - PersistenceHandler.getRowCount(PKIDataIntegrationUtil.getSshPrivPubKeysTableName(), "PRIVATEKEYID");
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
			return 0L;
		}
	}

	/** Whether the key manager's answer holds a non-empty value under the key. */
	public static boolean isValuePresentInPKIMap(HashMap map, String key) {
		// A key mapped to null counts as absent here, just like a key that is missing.
		if (map == null || !map.containsKey(key)) {
			return false;
		}
		Object value = map.get(key);
		// Collections, maps and arrays count as present only when they hold at least one element.
		if (value instanceof Collection) {
			return !((Collection) value).isEmpty();
		}
		if (value instanceof Map) {
			return !((Map) value).isEmpty();
		}
		if (value instanceof Object[]) {
			return ((Object[]) value).length > 0;
		}
		// Other values go by their text, so "" is absent while 0 or false (text "0", "false") is
		// present.
		return value != null && !value.toString().isEmpty();
	}
}
