/*
 * Wraps the framework's Persistence bean in static helpers that the rest of the program calls for
 * its table reads and writes, from single-column lookups to multi-table deletes. Most lookups go
 * through getObjects and the private firstValue and columnValues helpers, so a missing row comes
 * back as null, 0 or an empty list rather than an exception. Writes build Row objects in a fresh
 * data object, pass it to update, and read generated ids back from the object update returns. The
 * add and delete paths write related tables in a fixed order and then call resourceAudit or
 * userAudit, which also send mail, syslog and SNMP notifications. The static persistence fields
 * are set once when the class loads and are shared by every thread; the only per-thread state
 * touched here is PMPThreadLocal's organization-filter flag, which each switching method puts back
 * in a finally block.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.runnable.UserAuditResourceIdUpdateJob;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import javax.servlet.http.HttpServletRequest;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The program's data layer over the persistence framework: generic reads and writes of data
 * objects, the audit writers, and the lookups and writes of resources, accounts, passwords,
 * users, user groups, policies and settings.
 *
 * Reads through getObjects carry the organization filter that the persistence layer applies in
 * MSP mode; the *SkipMSPCriteria forms switch that filter off for one call (PMPThreadLocal's
 * skip flag), restoring the caller's flag afterwards.
 */
public class PersistenceHandler {

	private static final Logger LOGGER = Logger.getLogger(PersistenceHandler.class.getName());

	/**
	 * The main handle that nearly every helper here reads and writes through; the static block
	 * falls the other handles back to it when their own bean cannot be looked up.
	 */
	public static Persistence persistence = null;
	public static Persistence persistenceNT = null;
	public static Persistence persistenceLite = null;
	/**
	 * Write handle; the static block points it at the same bean as persistence, so it is null only
	 * when the main lookup failed.
	 */
	public static Persistence wPersistence = null;
	/** The cached read-only persistence bean; callers cast it to ReadOnlyPersistence. */
	public static Object cachedPersistence = null;

	/**
	 * Written by updateDatabase in this class from the DBTYPE it stores; stays false until
	 * something sets it.
	 */
	public static boolean isPGSQL = false;
	public static boolean isMSSQL = false;

	/** Port of the web gateway; set at start and by the gateway job. 0 while unknown. */
	public static long sparkGatewayPort = 0;

	static {
		// Runs once at class load. Each lookup logs and gives null on failure instead of throwing,
		// so a missing optional bean never stops the class from loading.
		persistence = (Persistence) lookup("Persistence");
		persistenceNT = (Persistence) lookup("Persistence-NT");
		persistenceLite = (Persistence) lookup("PurePersistenceLite");
		cachedPersistence = lookup("CachedPersistence");
		// Copied before the fallbacks below, so wPersistence is the main bean itself, or null when
		// that lookup failed.
		wPersistence = persistence;
		// The non-transactional, lite and cached handles fall back to the main bean, so callers
		// can use them without null checks whenever the main lookup succeeded.
		if (persistenceNT == null) {
			persistenceNT = persistence;
		}
		if (persistenceLite == null) {
			persistenceLite = persistence;
		}
		if (cachedPersistence == null) {
			cachedPersistence = persistence;
		}
	}

	/**
	 * Wraps BeanUtil.lookup so the static initializer cannot throw: any exception is logged at
	 * SEVERE with the bean name and becomes null.
	 */
	private static Object lookup(String beanName) {
		try {
			return BeanUtil.lookup(beanName);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while looking up bean " + beanName, e);
			return null;
		}
	}

	// ------------------------------------------------------------------ generic reads and writes

	public static DataObject getNewDO() throws DataAccessException {
		// Fresh, empty data object. The write helpers below fill it with new Row objects before
		// they pass it to update.
		return persistence.constructDataObject();
	}

	/**
	 * Reads the rows of tableName that match criteria (every row for null criteria).
	 */
	public static DataObject getObjects(String tableName, Criteria criteria) throws DataAccessException {
		// A plain read through the main handle, so in MSP mode the persistence layer's
		// organization filter applies; the *SkipMSPCriteria forms are the way around it for one
		// call.
		return persistence.get(tableName, criteria);
	}

	/**
	 * The rows of tableName that match criteria, in a list (empty when none).
	 */
	public static List<Row> getRows(String tableName, Criteria criteria) throws DataAccessException {
		// The containsTable guard gives an empty list when nothing matched, without calling
		// getRows for a table the result does not hold. Rows keep the order in which the data
		// object returns them.
		DataObject dataObject = getObjects(tableName, criteria);
		List<Row> rows = new ArrayList<Row>();
		if (dataObject.containsTable(tableName)) {
			for (Iterator<?> it = dataObject.getRows(tableName); it.hasNext();) {
				rows.add((Row) it.next());
			}
		}
		return rows;
	}

	/**
	 * Reads the rows of tableName whose columnName equals value.
	 */
	public static DataObject getObjects(String tableName, String columnName, Object value) throws DataAccessException {
		// Builds an equality criteria on the single column and leaves case handling to the
		// Criteria default, unlike the four-argument form, which states it.
		return persistence.get(tableName, new Criteria(new Column(tableName, columnName), value, QueryConstants.EQUAL));
	}

	/**
	 * As getObjects(tableName, columnName, value), with the string match case sensitive or not.
	 */
	public static DataObject getObjects(String tableName, String columnName, Object value, boolean caseSensitive) throws DataAccessException {
		// Passing caseSensitive false is how the name lookups get case-insensitive matches;
		// eqIgnoreCase below builds the same criteria.
		return persistence.get(tableName, new Criteria(new Column(tableName, columnName), value, QueryConstants.EQUAL, caseSensitive));
	}

	/**
	 * Same read as getObjects(tableName, columnName, value, caseSensitive).
	 */
	public static DataObject getSQLObjects(String tableName, String columnName, Object value, boolean caseSensitive) throws DataAccessException {
		return getObjects(tableName, columnName, value, caseSensitive);
	}

	/**
	 * Every row of the table.
	 */
	public static DataObject getTable(String tableName) throws DataAccessException {
		// A null criteria reads the whole table; getLoginDomains, getOsIds, getOsValues and
		// populateCustomDB depend on that to see every row.
		return persistence.get(tableName, (Criteria) null);
	}

	/**
	 * Runs the given query with the organization filter switched off for this call.
	 */
	public static DataObject getObjectsSkipMSPCriteria(SelectQuery query) throws DataAccessException {
		// The old flag is captured before the switch and restored in finally, so nested calls and
		// exceptions leave the thread's flag as the caller had it. Outside MSP mode the flag is
		// not changed at all.
		String oldSkipFlag = skipOrganizationFilter();
		try {
			return persistence.get(query);
		} finally {
			PMPThreadLocal.setSkipOrganizationFilter(oldSkipFlag);
		}
	}

	/**
	 * Same save, switch and restore pattern as the query form, for a table and a criteria.
	 */
	public static DataObject getObjectsSkipMSPCriteria(String tableName, Criteria criteria) throws DataAccessException {
		String oldSkipFlag = skipOrganizationFilter();
		try {
			return persistence.get(tableName, criteria);
		} finally {
			PMPThreadLocal.setSkipOrganizationFilter(oldSkipFlag);
		}
	}

	/**
	 * Equality shortcut that delegates, so the flag handling lives in one place.
	 */
	public static DataObject getObjectsSkipMSPCriteria(String tableName, String columnName, Object value) throws DataAccessException {
		return getObjectsSkipMSPCriteria(tableName, new Criteria(new Column(tableName, columnName), value, QueryConstants.EQUAL));
	}

	/**
	 * Writes every added, changed and deleted row of the data object and returns it with the
	 * generated values filled in.
	 */
	public static DataObject update(DataObject dataObject) throws DataAccessException {
		// The write helpers below read generated keys such as GROUPID, RESOURCEID, PASSWDID and
		// AUDITID from the object this returns.
		return persistence.update(dataObject);
	}

	/**
	 * Writes the data object with the organization filter off and restores the flag afterwards.
	 * The object update returns is dropped, so the caller gets no generated values back.
	 */
	public static void updateSkipMSPCriteria(DataObject dataObject) throws DataAccessException {
		String oldSkipFlag = skipOrganizationFilter();
		try {
			persistence.update(dataObject);
		} finally {
			PMPThreadLocal.setSkipOrganizationFilter(oldSkipFlag);
		}
	}

	/**
	 * Bulk column update with the organization filter off; the UpdateQuery carries its own table,
	 * criteria and new values.
	 */
	public static void updateSkipMSPCriteria(UpdateQuery updateQuery) throws DataAccessException {
		String oldSkipFlag = skipOrganizationFilter();
		try {
			persistence.update(updateQuery);
		} finally {
			PMPThreadLocal.setSkipOrganizationFilter(oldSkipFlag);
		}
	}

	/**
	 * Adds the rows of the data object and returns it with the generated values filled in.
	 */
	public static DataObject addDOInPersistence(DataObject dataObject) throws DataAccessException {
		return persistence.add(dataObject);
	}

	/**
	 * Deletes the rows that match the criteria (the table is the one its columns name).
	 */
	public static void delete(Criteria criteria) throws DataAccessException {
		// One delete statement with no read first. deleteResource and deleteUser order their calls
		// so rows that point at other rows go before the rows they point at.
		persistence.delete(criteria);
	}

	/**
	 * In MSP mode, sets the thread's skip flag and returns the earlier one to restore.
	 */
	private static String skipOrganizationFilter() {
		// Reads the current flag first so the caller can put it back. When MSP is off nothing is
		// set, but the current flag is still returned, so restoring it changes nothing.
		String oldSkipFlag = PMPThreadLocal.getSkipOrganizationFilter();
		if (MSPUtil.isMSPEnabled) {
			PMPThreadLocal.setSkipOrganizationFilter("true");
		}
		return oldSkipFlag;
	}

	// ------------------------------------------------------------------------------ counts

	public static int getRowCount(String tableName, String columnName) throws Exception {
		// Counts the non-null values of the column across the whole table, because the criteria is
		// null.
		return getRowCount(tableName, columnName, (Criteria) null);
	}

	/**
	 * Counts the non-null values of columnName in the rows that match the criteria.
	 */
	public static int getRowCount(String tableName, String columnName, Criteria criteria) throws Exception {
		// Builds SELECT COUNT(column) FROM table WHERE criteria and takes the single value through
		// getIntValue. Rows whose column is null are not counted, so counting a key column gives
		// the plain row count.
		SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
		query.addSelectColumn(new Column(tableName, columnName).count());
		query.setCriteria(criteria);
		return getIntValue(query);
	}

	/**
	 * Argument-order variant that gives the same result as the (table, column, criteria) form.
	 */
	public static int getRowCount(String tableName, Criteria criteria, String columnName) throws Exception {
		return getRowCount(tableName, columnName, criteria);
	}

	/**
	 * Counts rows whose column equals value, with the counted column also being the filtered one;
	 * on a key column the result is 1 or 0.
	 */
	public static int getRowCount(String tableName, String columnName, Object value) throws Exception {
		return getRowCount(tableName, columnName, new Criteria(new Column(tableName, columnName), value, QueryConstants.EQUAL));
	}

	/**
	 * As above, with the string match case sensitive or not.
	 */
	public static int getRowCount(String tableName, String columnName, Object value, boolean caseSensitive) throws Exception {
		return getRowCount(tableName, columnName, new Criteria(new Column(tableName, columnName), value, QueryConstants.EQUAL, caseSensitive));
	}

	/**
	 * The first column of the query's first row as an int; 0 when there is no row or the value
	 * is null.
	 */
	public static int getIntValue(SelectQuery query) throws Exception {
		// Narrows the long with a plain cast, so a result beyond int range wraps instead of
		// failing.
		return (int) getLongValue(query);
	}

	/**
	 * The first column of the query's first row as a long; 0 when there is no row or the value
	 * is null.
	 */
	public static long getLongValue(SelectQuery query) throws Exception {
		// SelectQueryUtil and the DataSet are both closed by try-with-resources, even when parsing
		// throws. Only the first column of the first row is read: numbers convert directly, and
		// other values are parsed from their trimmed text, so " 42 " gives 42 and non-numeric text
		// throws NumberFormatException.
		try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
			 DataSet dataSet = selectQueryUtil.execute(query)) {
			if (dataSet.next()) {
				Object value = dataSet.getValue(1);
				if (value instanceof Number) {
					return ((Number) value).longValue();
				}
				if (value != null) {
					return Long.parseLong(value.toString().trim());
				}
			}
		}
		// Reached when the result has no row or its first value is null.
		return 0L;
	}

	/**
	 * The number of rows of tableName in the data object.
	 */
	public static Long getCount(DataObject dataObject, String tableName) throws Exception {
		// A null data object and a table it does not hold both count as 0, so callers need no
		// check before asking.
		if (dataObject == null || !dataObject.containsTable(tableName)) {
			return 0L;
		}
		return Long.valueOf(dataObject.size(tableName));
	}

	/**
	 * The first row of tableName whose columnName equals value, further narrowed by criteria
	 * when given; null when none matches.
	 */
	public static Row getValueFromTable(String tableName, String columnName, Object value, Criteria criteria) throws DataAccessException {
		// The equality on columnName always applies; the extra criteria can only narrow it, since
		// the two are joined with AND.
		Criteria crit = new Criteria(new Column(tableName, columnName), value, QueryConstants.EQUAL);
		if (criteria != null) {
			crit = crit.and(criteria);
		}
		DataObject dataObject = getObjects(tableName, crit);
		// getFirstRow is only called when the table is present. With several matches, the first
		// row the persistence layer returns wins.
		return dataObject.containsTable(tableName) ? dataObject.getFirstRow(tableName) : null;
	}

	/**
	 * Value of column in the first row of tableName matching the criteria, or null.
	 */
	private static Object firstValue(String tableName, String column, Criteria criteria) throws DataAccessException {
		// Core of the single-value lookups: one read, then the column of the first matching row.
		// It gives null both when no row matches and when that column is null, so callers cannot
		// tell the two apart.
		DataObject dataObject = getObjects(tableName, criteria);
		if (!dataObject.containsTable(tableName)) {
			return null;
		}
		return dataObject.getFirstRow(tableName).get(column);
	}

	private static Object firstValue(String tableName, String column, String keyColumn, Object key) throws DataAccessException {
		// A null key gives null without a query. That is what lets the chained lookups such as
		// getAaaAccountId and getUserIdFromAccountId stop cleanly when an earlier step found
		// nothing.
		if (key == null) {
			return null;
		}
		return firstValue(tableName, column, eq(tableName, keyColumn, key));
	}

	private static Criteria eq(String tableName, String column, Object value) {
		// Equality criteria with the framework's default case handling, used for ids and exact
		// values.
		return new Criteria(new Column(tableName, column), value, QueryConstants.EQUAL);
	}

	private static Criteria eqIgnoreCase(String tableName, String column, Object value) {
		// Equality with case sensitivity off, used for user, resource, group, type and policy
		// names, so "Admin" and "admin" find the same row.
		return new Criteria(new Column(tableName, column), value, QueryConstants.EQUAL, false);
	}

	/**
	 * Normalizes ids that may come as any Number or as text. Null and blank text give null.
	 * Numbers go through longValue, so 12.9 becomes 12. Other text goes to Long.valueOf, which
	 * throws NumberFormatException on input such as "abc".
	 */
	private static Long toLong(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		String s = value.toString().trim();
		return s.isEmpty() ? null : Long.valueOf(s);
	}

	private static List<Object> columnValues(DataObject dataObject, String tableName, String column) throws DataAccessException {
		// Collects one column from every row of the table in the data object's row order, keeping
		// nulls and duplicates; an absent table gives an empty list.
		List<Object> values = new ArrayList<Object>();
		if (dataObject.containsTable(tableName)) {
			Iterator<?> rows = dataObject.getRows(tableName);
			while (rows.hasNext()) {
				values.add(((Row) rows.next()).get(column));
			}
		}
		return values;
	}

	public static boolean isValid(String value) {
		// Rejects null, blank text and the literal text "null" in any case with spaces around it,
		// so " NULL " is invalid.
		return value != null && !value.trim().isEmpty() && !"null".equalsIgnoreCase(value.trim());
	}

	// ------------------------------------------------------------------------------ audits

	public static DataObject userAudit(String userName, String loginUser, String ipAddress, String type) {
		// Audits one user operation. Any exception is logged and becomes null, so a failing audit
		// never aborts the caller's operation.
		try {
			return AuditUtils.userAudit(new AuditUtils.UserAuditUtil(loginUser, ipAddress, type, new String[] {userName}));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in userAudit", e);
			return null;
		}
	}

	/**
	 * Adds a reason to the audit, with the same catch-and-null contract as the other userAudit
	 * forms.
	 */
	public static DataObject userAudit(String userName, String loginUser, String ipAddress, String type, String reason) {
		try {
			return AuditUtils.userAudit(new AuditUtils.UserAuditUtil(loginUser, ipAddress, type, reason, new String[] {userName}));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in userAudit", e);
			return null;
		}
	}

	/**
	 * Adds operatedTime and clientType. Callers such as addUserGroup pass REASON_TBC and a null
	 * time. The user name goes in as a single trailing argument rather than the array the shorter
	 * forms build.
	 */
	public static DataObject userAudit(String userName, String loginUser, String ipAddress, String type, String reason, Long operatedTime, int clientType) {
		try {
			return AuditUtils.userAudit(new AuditUtils.UserAuditUtil(loginUser, ipAddress, type, reason, operatedTime, clientType, userName));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in userAudit", e);
			return null;
		}
	}

	/**
	 * Lets the caller choose the audit table; organizationAudit uses this form to write into the
	 * MSP organization audit table.
	 */
	public static DataObject userAudit(String userName, String loginUser, String ipAddress, String type, String reason, Long operatedTime, String auditTableName, int clientType) {
		try {
			return AuditUtils.userAudit(new AuditUtils.UserAuditUtil(loginUser, ipAddress, type, reason, operatedTime, auditTableName, clientType, userName));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in userAudit", e);
			return null;
		}
	}

	/**
	 * Carries a session id into the audit, on top of the table choice and client type.
	 */
	public static DataObject userAudit(String userName, String loginUser, String ipAddress, String type, String reason, Long operatedTime, String auditTableName, int clientType, Long sessionId) {
		try {
			return AuditUtils.userAudit(new AuditUtils.UserAuditUtil(loginUser, ipAddress, type, reason, operatedTime, auditTableName, clientType, sessionId, userName));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in userAudit", e);
			return null;
		}
	}

	/**
	 * An audit of an organization: a user audit row in the MSP organization's audit table whose
	 * name is the organization's.
	 */
	public static DataObject organizationAudit(String organizationName, String loginUser, String ipAddress, String type, String reason) {
		try {
			// Client type 1 and no operated time are fixed here, and the organization name fills
			// the user-name slot of the audit.
			return userAudit(organizationName, loginUser, ipAddress, type, reason, null, MSPUtil.getMSPOrgAuditTableName(), 1);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in organizationAudit", e);
			return null;
		}
	}

	public static DataObject resourceAudit(String sysName, String userName, String loginUser, String ipAddress, String type) {
		// REASON_TBC marks that there is no reason. The main resourceAudit turns it into a null
		// REASON column and "-" for the mail notification.
		return resourceAudit(sysName, userName, loginUser, ipAddress, type, "REASON_TBC");
	}

	public static DataObject resourceAudit(String sysName, String userName, String loginUser, String ipAddress, String type, String reason) {
		// Each shorter resourceAudit overload fills the remaining arguments with null and client
		// type 1, then delegates down the chain to the sixteen-argument form.
		return resourceAudit(sysName, userName, loginUser, ipAddress, type, reason, (String) null);
	}

	public static DataObject resourceAudit(String sysName, String userName, String loginUser, String ipAddress, String type, String reason, String sharedUserName) {
		return resourceAudit(sysName, userName, loginUser, ipAddress, type, reason, sharedUserName, null, null, 1, null);
	}

	/**
	 * Variant with an explicit client type and no shared user or time.
	 */
	public static DataObject resourceAudit(String sysName, String userName, String loginUser, String ipAddress, String type, String reason, int clientType) {
		return resourceAudit(sysName, userName, loginUser, ipAddress, type, reason, null, null, null, clientType, null);
	}

	/**
	 * The argument order puts operatedTime before reason here, unlike the later overloads, where
	 * reason comes first.
	 */
	public static DataObject resourceAudit(String sysName, String userName, String loginUser, String ipAddress, String type, Long operatedTime, String reason) {
		return resourceAudit(sysName, userName, loginUser, ipAddress, type, reason, null, operatedTime, null, 1, null);
	}

	/**
	 * Adds a helpdesk request id, which ends up in HELPDESKREQUESTID.
	 */
	public static DataObject resourceAudit(String sysName, String userName, String loginUser, String ipAddress, String type, String reason, String sharedUserName, String helpdeskRequestId) {
		return resourceAudit(sysName, userName, loginUser, ipAddress, type, reason, sharedUserName, null, null, 1, helpdeskRequestId);
	}

	public static DataObject resourceAudit(String sysName, String userName, String loginUser, String ipAddress, String type, String reason, String sharedUserName, Long operatedTime, int clientType) {
		return resourceAudit(sysName, userName, loginUser, ipAddress, type, reason, sharedUserName, operatedTime, null, clientType, null);
	}

	public static DataObject resourceAudit(String sysName, String userName, String loginUser, String ipAddress, String type, String reason, String sharedUserName, Long operatedTime, String auditTableName) {
		return resourceAudit(sysName, userName, loginUser, ipAddress, type, reason, sharedUserName, operatedTime, auditTableName, 1, null);
	}

	public static DataObject resourceAudit(String sysName, String userName, String loginUser, String ipAddress, String type, String reason, String sharedUserName, Long operatedTime, int clientType, String helpdeskRequestId) {
		// Client type and helpdesk id with the default audit table.
		return resourceAudit(sysName, userName, loginUser, ipAddress, type, reason, sharedUserName, operatedTime, null, clientType, helpdeskRequestId);
	}

	public static DataObject resourceAudit(String sysName, String userName, String loginUser, String ipAddress, String type, String reason, String sharedUserName, Long operatedTime, String auditTableName, int clientType) {
		return resourceAudit(sysName, userName, loginUser, ipAddress, type, reason, sharedUserName, operatedTime, auditTableName, clientType, null);
	}

	public static DataObject resourceAudit(String sysName, String userName, String loginUser, String ipAddress, String type, String reason, String sharedUserName, Long operatedTime, String auditTableName, int clientType, String helpdeskRequestId) {
		return resourceAudit(sysName, userName, loginUser, ipAddress, type, reason, sharedUserName, operatedTime, auditTableName, clientType, helpdeskRequestId, null);
	}

	public static DataObject resourceAudit(String sysName, String userName, String loginUser, String ipAddress, String type, String reason, String sharedUserName, Long operatedTime, String auditTableName, int clientType, String helpdeskRequestId, Long sessionId) {
		// Leaves the auto-logon session, server id, DONE_VIA and parent task audit unset.
		return resourceAudit(sysName, userName, loginUser, ipAddress, type, reason, sharedUserName, operatedTime, auditTableName, clientType, helpdeskRequestId, sessionId, null, null, null, null);
	}

	/**
	 * Writes one resource audit row (RESOURCENAME, the account as LOGINNAME, the shared user as
	 * USERNAME, "N/A" when none) when the audit type is switched on, and sends the mail, syslog
	 * and SNMP notifications the audit configuration asks for. "REASON_TBC" stands for no reason:
	 * the row gets none and the notifications get "-" / NA. Returns the written data object, an
	 * empty one when auditing of this type is off.
	 */
	public static DataObject resourceAudit(String sysName, String userName, String loginUser, String ipAddress, String type, String reason, String sharedUserName, Long operatedTime, String auditTableName, int clientType, String helpdeskRequestId, Long sessionId, String autoLogonSessionId, Long serverId, String doneVia, Long taskAuditId) {
		try {
			// This empty object is returned as is when the audit type is off, so callers get a
			// non-null result either way unless something throws.
			DataObject audit = getNewDO();
			String rowReason = reason;
			String notifyReason = reason;
			// Null, empty and REASON_TBC all mean that there is no reason: REASON stays null, the
			// mail notification gets "-", and syslog and SNMP later get "NA".
			if (reason == null || "REASON_TBC".equals(reason) || "".equals(reason)) {
				rowReason = null;
				notifyReason = "-";
			}
			// A null table name means the current audit table from MSPUtil; a caller that passes
			// its own table writes there instead.
			if (auditTableName == null) {
				auditTableName = MSPUtil.getAuditTableName();
			}
			// One timestamp serves the row and every notification, so all channels report the same
			// operation time.
			long currentTime = operatedTime != null ? operatedTime : System.currentTimeMillis();
			String operatedTimeStr = new Timestamp(currentTime).toString();
			// getUserId gives 0 for an unknown or null login user, and in that case the raw login
			// name is recorded as OPERATEDBY instead of the audit name.
			Long loginUserId = getUserId(loginUser);
			String operatedBy = loginUserId != null && loginUserId != 0 ? PMPUtils.getUserAuditName(loginUserId) : loginUser;
			String sharedUser = sharedUserName != null ? sharedUserName : "N/A";

			// Four separate switches for the type: the false and true forms guard the audit row
			// and the mail notification, and the text forms guard syslog and SNMP traps. Each
			// channel is decided on its own, so mail can go out while the row is not written.
			boolean isAuditAllowed = AuditUtils.getAuditStatus(type, "ResourceAudit", false);
			boolean isNotifyAllowed = AuditUtils.getAuditStatus(type, "ResourceAudit", true);
			boolean isSyslogAllowed = AuditUtils.getAuditStatus(type, "ResourceAudit", "SYSLOG");
			boolean isSnmpTrapAllowed = AuditUtils.getAuditStatus(type, "ResourceAudit", "SNMPTRAP");
			Long auditId = null;

			if (isAuditAllowed) {
				Long resourceId = 0L;
				Long accountId = 0L;
				// Ids are looked up by name when the audit is written. "N/A", null or an unknown
				// name leave 0, and the account is only looked up once a resource was found.
				if (sysName != null && !"N/A".equals(sysName)) {
					Long id = getResourceId(sysName, null);
					resourceId = id != null ? id : 0L;
				}
				if (userName != null && !"N/A".equals(userName) && resourceId != 0) {
					Long id = getAccountId(resourceId, userName);
					accountId = id != null ? id : 0L;
				}
				// With no session id given, for client types of 1 and below or 9 and above, the id
				// is taken from the single sign-on value that
				// PassTrixFilter.sessionIDSSOFromCookie holds; other client types keep a null
				// session.
				if (sessionId == null && (clientType <= 1 || clientType >= 9)) {
					sessionId = AuditUtils.getSessionIdFromSSO(com.adventnet.passtrix.client.PassTrixFilter.sessionIDSSOFromCookie.get());
				}
				// USERNAME and NAME both get the shared user ("N/A" when none), while LOGINNAME
				// carries the account name passed as userName.
				Row row = new Row(auditTableName);
				row.set("RESOURCENAME", sysName);
				row.set("LOGINNAME", userName);
				row.set("USERNAME", sharedUser);
				row.set("NAME", sharedUser);
				row.set("LUSER", loginUser);
				row.set("OPERATEDBY", operatedBy);
				row.set("LASTACCESSEDTIME", new Timestamp(currentTime));
				row.set("IPADDRESS", ipAddress);
				row.set("OPERATIONTYPE", AuditUtils.getAuditOperationTypeId(type));
				row.set("REASON", rowReason);
				// OSTYPE needs a resource; with id 0 it stays null and no type lookup is made.
				row.set("OSTYPE", resourceId != 0 ? getOSType(resourceId) : null);
				row.set("RESOURCEID", resourceId);
				row.set("ACCOUNTID", accountId);
				row.set("CLIENTTYPE", clientType);
				// A missing helpdesk request id is stored as an empty string, not null.
				row.set("HELPDESKREQUESTID", helpdeskRequestId != null ? helpdeskRequestId : "");
				row.set("SESSION_ID", sessionId);
				row.set("DONE_VIA", doneVia);
				// SERVER_ID comes from the argument or from ServerUtil, and is written only when
				// it is positive.
				long serverIdValue = serverId != null ? serverId : com.adventnet.passtrix.server.util.ServerUtil.getServerId();
				if (serverIdValue > 0) {
					row.set("SERVER_ID", serverIdValue);
				}
				// The parent audit link: an explicit task audit id wins and points at the task
				// audit table. Otherwise both TASKAUDITID and TASKAUDITTABLEID must be valid in
				// the thread's custom variables; Long.valueOf throws on non-numeric text, and the
				// outer catch turns that into null.
				if (taskAuditId != null) {
					row.set("PARENT_AUDIT_ID", taskAuditId);
					row.set("PARENT_AUDIT_TABLE_ID", AuditUtils.AuditTableId.PTRX_TASKAUDIT.getTableId());
				} else if (isValid(PMPThreadLocal.getCustomVariablesElement("TASKAUDITID")) && isValid(PMPThreadLocal.getCustomVariablesElement("TASKAUDITTABLEID"))) {
					row.set("PARENT_AUDIT_ID", Long.valueOf(PMPThreadLocal.getCustomVariablesElement("TASKAUDITID")));
					row.set("PARENT_AUDIT_TABLE_ID", Long.valueOf(PMPThreadLocal.getCustomVariablesElement("TASKAUDITTABLEID")));
				}
				audit.addRow(row);
				// The write returns the object with AUDITID generated, and syslog receives it
				// below; when auditing is off, auditId stays null.
				audit = update(audit);
				auditId = toLong(audit.getFirstRow(auditTableName).get("AUDITID"));
			}

			// Mail goes out only when the global ResourceAudit notify setting is the text "true"
			// and this type's notify switch is on, whether or not the row was written.
			String isNotifyGloballyAllowed = AuditUtils.getAuditNotify("ResourceAudit");
			if ("true".equals(isNotifyGloballyAllowed) && isNotifyAllowed) {
				AuditUtils.resourceAuditNotify(sysName, userName, operatedBy, operatedTimeStr, ipAddress, type, notifyReason, sharedUser);
			}
			String eventReason = rowReason != null ? rowReason : "NA";
			// Syslog and SNMP also need their channel configured. The syslog message also carries
			// the audit id and the auto-logon session id; the trap carries neither.
			if (isSyslogAllowed && EventLoggingUtils.isSyslogConfigured()) {
				EventLoggingUtils.sendSyslogMessage(type, operatedBy, operatedTimeStr, ipAddress, sysName, userName, eventReason, "NA", "ResourceAudit", sharedUser, auditId, autoLogonSessionId);
			}
			if (isSnmpTrapAllowed && EventLoggingUtils.isSNMPTrapConfigured()) {
				EventLoggingUtils.sendSnmpTrap(type, operatedBy, operatedTimeStr, ipAddress, sysName, userName, eventReason, "NA", "ResourceAudit");
			}
			return audit;
		} catch (Exception e) {
			// Any exception, including one in a notification after the row was written, gives
			// null; a row already written stays.
			LOGGER.log(Level.SEVERE, "Exception in resourceAudit", e);
			return null;
		}
	}

	/**
	 * A resource audit of an operation done through an application gateway; the gateway is
	 * recorded as DONE_VIA. The JSON form carries resourceName, accountName, userName,
	 * ipAddress, type, reason, helpdeskRequestId, appGatewayName and clientType.
	 */
	public static DataObject appgatewayResourceAudit(org.json.JSONObject params) {
		try {
			// Missing keys fall back to null, except reason (REASON_TBC) and clientType (1). The
			// gateway name goes into doneVia, and the row goes to the current audit table.
			return resourceAudit(params.optString("resourceName", null), params.optString("accountName", null), params.optString("userName", null),
					params.optString("ipAddress", null), params.optString("type", null), params.optString("reason", "REASON_TBC"), null, null,
					MSPUtil.getAuditTableName(), params.optInt("clientType", 1), params.optString("helpdeskRequestId", null), null, null, null,
					params.optString("appGatewayName", null), null);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in appgatewayResourceAudit", e);
			return null;
		}
	}

	public static DataObject appgatewayResourceAudit(String sysName, String userName, String loginUser, String ipAddress, String type, String reason, String gatewayName) {
		try {
			// Client type 1 and no task audit id.
			return appgatewayResourceAudit(sysName, userName, loginUser, ipAddress, type, reason, gatewayName, null, 1);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in appgatewayResourceAudit", e);
			return null;
		}
	}

	public static DataObject appgatewayResourceAudit(String sysName, String userName, String loginUser, String ipAddress, String type, String reason, String gatewayName, Long taskAuditId) {
		try {
			// Adds a task audit id, which the main resourceAudit records as the parent audit.
			return appgatewayResourceAudit(sysName, userName, loginUser, ipAddress, type, reason, gatewayName, taskAuditId, 1);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in appgatewayResourceAudit", e);
			return null;
		}
	}

	public static DataObject appgatewayResourceAudit(String sysName, String userName, String loginUser, String ipAddress, String type, String reason, String gatewayName, Long taskAuditId, int clientType) {
		try {
			// Passes the gateway as doneVia and the task audit id as parent, so the row links to
			// the task audit table; null shared user, time, helpdesk id and session.
			return resourceAudit(sysName, userName, loginUser, ipAddress, type, reason, null, null, MSPUtil.getAuditTableName(), clientType, null, null, null, null, gatewayName, taskAuditId);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in appgatewayResourceAudit", e);
			return null;
		}
	}


	// ------------------------------------------------------------------------------ users

	/**
	 * The id of the user signed in on the request; 0 when unknown.
	 */
	public static Long getUserId(HttpServletRequest request) {
		try {
			// The name comes from PasstrixliteUtil for the request; a failure gives 0, the same as
			// the other getUserId forms.
			return getUserId(PasstrixliteUtil.getUserName(request));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in getUserId", e);
			return 0L;
		}
	}

	/**
	 * The id of the user with this login name (AaaLogin.NAME, case insensitive); 0 when none.
	 */
	public static Long getUserId(String loginName) {
		try {
			// Reads with the organization filter in force.
			return getUserId(loginName, false);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in getUserId", e);
			return 0L;
		}
	}

	public static Long getUserId(String loginName, boolean skipMSPCriteria) {
		try {
			// A null login gives 0 without a query. The name match ignores case; with several
			// matches the first row's USER_ID is used. A missing or null USER_ID also gives 0, so
			// callers test against 0, not null.
			if (loginName == null) {
				return 0L;
			}
			Criteria criteria = eqIgnoreCase("AaaLogin", "NAME", loginName);
			DataObject dataObject = skipMSPCriteria ? getObjectsSkipMSPCriteria("AaaLogin", criteria) : getObjects("AaaLogin", criteria);
			if (!dataObject.containsTable("AaaLogin")) {
				return 0L;
			}
			Long userId = toLong(dataObject.getFirstRow("AaaLogin").get("USER_ID"));
			return userId != null ? userId : 0L;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in getUserId", e);
			return 0L;
		}
	}

	/**
	 * The login name of the user (AaaLogin.NAME); null when none.
	 */
	public static String getUserName(Long userId) throws Exception {
		// Null when the id is null (no query) or when no login has that id.
		return (String) firstValue("AaaLogin", "NAME", "USER_ID", userId);
	}

	public static boolean isUserExists(String loginName) throws Exception {
		// Relies on getUserId giving 0 for an unknown name.
		return getUserId(loginName) != 0;
	}

	/**
	 * The e-mail address of the user (AaaUserContactInfo -> AaaContactInfo.EMAILID); null when
	 * none.
	 */
	public static String getEmail(Long userId) throws Exception {
		// Joins the user's contact link to the contact row. A user without contact details gives
		// null; with several contacts, the first one's address is returned.
		if (userId == null) {
			return null;
		}
		SelectQuery query = new SelectQueryImpl(Table.getTable("AaaUserContactInfo"));
		query.addJoin(new Join("AaaUserContactInfo", "AaaContactInfo", new String[] {"CONTACTINFO_ID"}, new String[] {"CONTACTINFO_ID"}, Join.INNER_JOIN));
		query.addSelectColumn(new Column("AaaUserContactInfo", "*"));
		query.addSelectColumn(new Column("AaaContactInfo", "*"));
		query.setCriteria(eq("AaaUserContactInfo", "USER_ID", userId));
		DataObject dataObject = persistence.get(query);
		if (!dataObject.containsTable("AaaContactInfo")) {
			return null;
		}
		return (String) dataObject.getFirstRow("AaaContactInfo").get("EMAILID");
	}

	/**
	 * The AaaAccount id of the user's login; null when none.
	 */
	public static Long getAaaAccountId(Long userId) throws Exception {
		// Two hops: USER_ID to LOGIN_ID in AaaLogin, then LOGIN_ID to ACCOUNT_ID in AaaAccount. A
		// missing hop gives null through firstValue's null-key short-circuit.
		Object loginId = firstValue("AaaLogin", "LOGIN_ID", "USER_ID", userId);
		return toLong(firstValue("AaaAccount", "ACCOUNT_ID", "LOGIN_ID", loginId));
	}

	/**
	 * The user owning the AaaAccount; null when none.
	 */
	public static Long getUserIdFromAccountId(Long accountId) throws Exception {
		// The reverse of getAaaAccountId: ACCOUNT_ID to LOGIN_ID, then LOGIN_ID to USER_ID.
		Object loginId = firstValue("AaaAccount", "LOGIN_ID", "ACCOUNT_ID", accountId);
		return toLong(firstValue("AaaLogin", "USER_ID", "LOGIN_ID", loginId));
	}

	/**
	 * The AaaAccount of the session that carries this single sign-on id; null when none.
	 */
	public static Long getAccountIdFromSsoId(String ssoId) throws Exception {
		// SSO id to HTTP session, then session to account; a null at either step gives null.
		Object sessionId = firstValue("AaaAccHttpSession", "SESSION_ID", "SSO_ID", ssoId);
		return toLong(firstValue("AaaAccSession", "ACCOUNT_ID", "SESSION_ID", sessionId));
	}

	/**
	 * The data object of the user's rows: AaaUser with AaaLogin and the contact details.
	 * A null name gives every user.
	 */
	public static DataObject getAllUserInfoDO(String loginName) {
		try {
			// A null login name means no criteria, so every user; exceptions are logged and give
			// null.
			Criteria criteria = loginName != null ? eqIgnoreCase("AaaLogin", "NAME", loginName) : null;
			return getAllUserInfoDO(criteria);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in getAllUserInfoDO", e);
			return null;
		}
	}

	/**
	 * The data object of users; with a null name, those whose ids are in userIds (all of them
	 * when userIds is null), with the organization filter skipped when skipMSPCriteria is set.
	 */
	public static DataObject getAllUserInfoDO(String loginName, boolean skipMSPCriteria, long[] userIds) {
		try {
			// The name and id filters are joined with AND; when both are null, every user is read.
			Criteria criteria = loginName != null ? eqIgnoreCase("AaaLogin", "NAME", loginName) : null;
			if (userIds != null) {
				// The primitive ids are boxed into a Long[] because the IN criteria takes an
				// object array; an empty userIds array still adds an IN with no values.
				Long[] ids = new Long[userIds.length];
				for (int i = 0; i < userIds.length; i++) {
					ids[i] = userIds[i];
				}
				Criteria idCriteria = new Criteria(new Column("AaaUser", "USER_ID"), ids, QueryConstants.IN);
				criteria = criteria != null ? criteria.and(idCriteria) : idCriteria;
			}
			// Without the skip flag this is a plain read; otherwise the same save, switch and
			// restore pattern as getObjectsSkipMSPCriteria.
			if (!skipMSPCriteria) {
				return getAllUserInfoDO(criteria);
			}
			String oldSkipFlag = skipOrganizationFilter();
			try {
				return getAllUserInfoDO(criteria);
			} finally {
				PMPThreadLocal.setSkipOrganizationFilter(oldSkipFlag);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in getAllUserInfoDO", e);
			return null;
		}
	}

	private static DataObject getAllUserInfoDO(Criteria criteria) throws Exception {
		// AaaLogin is an inner join, so users without a login never appear. The contact tables are
		// left joins, so users without contact details still do.
		SelectQuery query = new SelectQueryImpl(Table.getTable("AaaUser"));
		query.addJoin(new Join("AaaUser", "AaaLogin", new String[] {"USER_ID"}, new String[] {"USER_ID"}, Join.INNER_JOIN));
		query.addJoin(new Join("AaaUser", "AaaUserContactInfo", new String[] {"USER_ID"}, new String[] {"USER_ID"}, Join.LEFT_JOIN));
		query.addJoin(new Join("AaaUserContactInfo", "AaaContactInfo", new String[] {"CONTACTINFO_ID"}, new String[] {"CONTACTINFO_ID"}, Join.LEFT_JOIN));
		query.addSelectColumn(new Column("AaaUser", "*"));
		query.addSelectColumn(new Column("AaaLogin", "*"));
		query.addSelectColumn(new Column("AaaUserContactInfo", "*"));
		query.addSelectColumn(new Column("AaaContactInfo", "*"));
		query.setCriteria(criteria);
		return persistence.get(query);
	}

	/**
	 * Whether some user of this login domain exists (AaaLogin.DOMAINNAME).
	 */
	public static boolean isUserExistInDomain(String domainName) throws Exception {
		// A null domain answers false without a query; the match ignores case.
		if (domainName == null) {
			return false;
		}
		return getObjects("AaaLogin", eqIgnoreCase("AaaLogin", "DOMAINNAME", domainName)).containsTable("AaaLogin");
	}

	/**
	 * Whether the user owns any resource (Ptrx_Owner).
	 */
	public static boolean isOwner(Long userId) throws Exception {
		// One Ptrx_Owner row is enough. deleteUser uses this check to refuse to delete resource
		// owners.
		return getObjects("Ptrx_Owner", eq("Ptrx_Owner", "USERID", userId)).containsTable("Ptrx_Owner");
	}

	/**
	 * Whether the user owns a resource in some client organization: the ownership is looked up
	 * with the organization filter skipped.
	 */
	public static boolean isClientOrgResourceOwner(Long userId) throws Exception {
		// The same check as isOwner with the organization filter off, so ownership rows of other
		// organizations count too.
		return getObjectsSkipMSPCriteria("Ptrx_Owner", eq("Ptrx_Owner", "USERID", userId)).containsTable("Ptrx_Owner");
	}

	/**
	 * The login domains users can choose at sign-in: the distinct AaaLogin.DOMAINNAME values
	 * other than the local one.
	 */
	public static ArrayList<String> getLoginDomains() throws Exception {
		ArrayList<String> domains = new ArrayList<String>();
		// Reads every login, keeps the order in which domains are first seen, and drops null,
		// blank, duplicates and "-", the domain addNewUser gives local users. Example: domains
		// "-", "CORP", "CORP", "LAB" give [CORP, LAB].
		for (Object value : columnValues(getTable("AaaLogin"), "AaaLogin", "DOMAINNAME")) {
			String domain = (String) value;
			if (domain != null && !"-".equals(domain) && !"".equals(domain.trim()) && !domains.contains(domain)) {
				domains.add(domain);
			}
		}
		return domains;
	}

	// ------------------------------------------------------------------------------ user groups

	public static String getUserGroupName(Long userGroupId) throws Exception {
		// A null id gives null without a query.
		return (String) firstValue("Ptrx_UserGroup", "GROUPNAME", "USERGROUPID", userGroupId);
	}

	/**
	 * The id of the user group of this name (case insensitive); null when none.
	 */
	public static Long getUserGroupId(String groupName) throws Exception {
		// Case-insensitive name match; when names differ only in case, the first row wins.
		return toLong(firstValue("Ptrx_UserGroup", "USERGROUPID", eqIgnoreCase("Ptrx_UserGroup", "GROUPNAME", groupName)));
	}

	// ------------------------------------------------------------------------------ resources

	/**
	 * With accountName null, the id of the resource of this name; otherwise the id of that
	 * account of the resource. 0 when none.
	 */
	public static Long getResourceId(String resourceName, String accountName) {
		try {
			// The resource name match ignores case, and a name with no match gives 0. With an
			// account name, the return value becomes that account's ACCOUNTID, so callers must
			// know which one they asked for: getResourceId("web01", "root") gives the root
			// account's id, or 0 when either is missing.
			Long resourceId = toLong(firstValue("Ptrx_Resource", "RESOURCEID", eqIgnoreCase("Ptrx_Resource", "RESOURCENAME", resourceName)));
			if (resourceId == null) {
				return 0L;
			}
			if (accountName == null) {
				return resourceId;
			}
			Long accountId = getAccountId(resourceId, accountName);
			return accountId != null ? accountId : 0L;
		} catch (Exception e) {
			// Any exception gives 0, the same as no match.
			LOGGER.log(Level.SEVERE, "Exception in getResourceId", e);
			return 0L;
		}
	}

	public static String getResourceName(Long resourceId) {
		try {
			// Null on no match or on any exception; deleteResource relies on that to skip ids that
			// no longer exist.
			return (String) firstValue("Ptrx_Resource", "RESOURCENAME", "RESOURCEID", resourceId);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in getResourceName", e);
			return null;
		}
	}

	/**
	 * The names of the resources the user owns.
	 */
	public static ArrayList<String> getResourceNames(Long userId) throws Exception {
		ArrayList<String> names = new ArrayList<String>();
		// One Ptrx_Owner read, then one getResourceName query per owned resource. Ids whose
		// resource row is gone are skipped.
		for (Object resourceId : columnValues(getObjects("Ptrx_Owner", eq("Ptrx_Owner", "USERID", userId)), "Ptrx_Owner", "RESOURCEID")) {
			String name = getResourceName(toLong(resourceId));
			if (name != null) {
				names.add(name);
			}
		}
		return names;
	}

	public static boolean isResourceExists(String resourceName) throws Exception {
		// Relies on getResourceId giving 0 when there is no match.
		return getResourceId(resourceName, null) != 0;
	}

	/**
	 * The DNS name or IP address of the resource (Ptrx_Resource.IPADDRESS).
	 */
	public static String getDNSName(Long resourceId) throws Exception {
		return (String) firstValue("Ptrx_Resource", "IPADDRESS", "RESOURCEID", resourceId);
	}

	public static String getResourceDomain(Long resourceId) throws Exception {
		return (String) firstValue("Ptrx_Resource", "DOMAINNAME", "RESOURCEID", resourceId);
	}

	/**
	 * Whether the user owns the resource of this name (Ptrx_Owner).
	 */
	public static boolean isResourceOwner(String resourceName, Long userId) throws Exception {
		// An unknown resource or a null user answers false without querying Ptrx_Owner.
		Long resourceId = getResourceId(resourceName, null);
		if (resourceId == 0 || userId == null) {
			return false;
		}
		Criteria criteria = eq("Ptrx_Owner", "RESOURCEID", resourceId).and(eq("Ptrx_Owner", "USERID", userId));
		return getObjects("Ptrx_Owner", criteria).containsTable("Ptrx_Owner");
	}

	public static boolean isResourceOwner(String resourceName, String userName) throws Exception {
		// The user name is resolved with getUserId, which gives 0 for an unknown name.
		return isResourceOwner(resourceName, getUserId(userName));
	}

	/**
	 * The number of resources in the build.
	 */
	public static long resourceCount() throws Exception {
		// Counts non-null RESOURCEID values, that is every resource row, widened from int.
		return getRowCount("Ptrx_Resource", "RESOURCEID");
	}

	/**
	 * The number of resources of the resource types that sync this way (Ptrx_ResourceSystem
	 * SYNCTYPE, e.g. "windowsdomain").
	 */
	public static int getResourceCount(String syncType) throws Exception {
		// Counts the membership rows joined to the type table, so each resource of a matching type
		// counts once per membership row. The sync type match ignores case.
		SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResourceSystemMembers"));
		query.addJoin(new Join("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystem", new String[] {"OSID"}, new String[] {"OSID"}, Join.INNER_JOIN));
		query.addSelectColumn(new Column("Ptrx_ResourceSystemMembers", "RESOURCEID").count());
		query.setCriteria(eqIgnoreCase("Ptrx_ResourceSystem", "SYNCTYPE", syncType));
		return getIntValue(query);
	}

	/**
	 * The password policy id of the resource (Ptrx_Resource.PASSWDRULEID).
	 */
	public static Long getResourcePolicyId(Long resourceId) throws Exception {
		// Null when the resource is unknown or has no policy.
		return toLong(firstValue("Ptrx_Resource", "PASSWDRULEID", "RESOURCEID", resourceId));
	}

	/**
	 * The password policy name of the resource.
	 */
	public static String getResourcePolicy(Long resourceId) throws Exception {
		// A null policy id makes getRuleName return null without a query.
		return getRuleName(getResourcePolicyId(resourceId));
	}

	// ------------------------------------------------------------------------------ resource types

	/**
	 * The row of the resource's type (Ptrx_ResourceSystemMembers -> Ptrx_ResourceSystem), or
	 * null.
	 */
	private static Row getResourceSystemRow(Long resourceId) throws Exception {
		// A null id gives null. Otherwise two lookups: the resource's OSID from the membership
		// table, then the type row; if a resource has several memberships, the first one wins.
		if (resourceId == null) {
			return null;
		}
		Object osId = firstValue("Ptrx_ResourceSystemMembers", "OSID", "RESOURCEID", resourceId);
		if (osId == null) {
			return null;
		}
		DataObject dataObject = getObjects("Ptrx_ResourceSystem", eq("Ptrx_ResourceSystem", "OSID", osId));
		return dataObject.containsTable("Ptrx_ResourceSystem") ? dataObject.getFirstRow("Ptrx_ResourceSystem") : null;
	}

	/**
	 * The resource type name (OPERATINGSYSTEM) of the resource.
	 */
	public static String getOSType(Long resourceId) throws Exception {
		Row row = getResourceSystemRow(resourceId);
		return row != null ? (String) row.get("OPERATINGSYSTEM") : null;
	}

	public static String getOSType(String resourceName) throws Exception {
		Long resourceId = getResourceId(resourceName, null);
		// An id of 0 from getResourceId means there is no such resource, and the answer is null.
		return resourceId != 0 ? getOSType(resourceId) : null;
	}

	/**
	 * The sync type of the resource's type (Ptrx_ResourceSystem.SYNCTYPE).
	 */
	public static String getSyncType(Long resourceId) throws Exception {
		Row row = getResourceSystemRow(resourceId);
		// Null when the resource has no type row.
		return row != null ? (String) row.get("SYNCTYPE") : null;
	}

	/**
	 * The id of the resource type of this name (case insensitive); null when none.
	 */
	public static Long getOsId(String osType) {
		try {
			// Case-insensitive. addResource treats null here as an unknown type and refuses the
			// resource.
			return toLong(firstValue("Ptrx_ResourceSystem", "OSID", eqIgnoreCase("Ptrx_ResourceSystem", "OPERATINGSYSTEM", osType)));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in getOsId", e);
			return null;
		}
	}

	/**
	 * The ids of every resource type.
	 */
	public static ArrayList<Long> getOsIds() throws Exception {
		ArrayList<Long> ids = new ArrayList<Long>();
		// Ids in the table's row order; a null OSID becomes a null entry.
		for (Object id : columnValues(getTable("Ptrx_ResourceSystem"), "Ptrx_ResourceSystem", "OSID")) {
			ids.add(toLong(id));
		}
		return ids;
	}

	/**
	 * The names of every resource type.
	 */
	public static ArrayList<String> getOsValues() throws Exception {
		ArrayList<String> names = new ArrayList<String>();
		// Names in row order, nulls kept.
		for (Object name : columnValues(getTable("Ptrx_ResourceSystem"), "Ptrx_ResourceSystem", "OPERATINGSYSTEM")) {
			names.add((String) name);
		}
		return names;
	}

	public static DataObject getResourceTypeDO() throws Exception {
		return getTable("Ptrx_ResourceSystem");
	}

	// ------------------------------------------------------------------------------ accounts and passwords

	/**
	 * The id of the account of this login name (case insensitive) on the resource; null when
	 * none.
	 */
	public static Long getAccountId(Long resourceId, String accountName) throws Exception {
		// Either argument being null gives null without a query. The resource id must match
		// exactly, while the login name ignores case.
		if (resourceId == null || accountName == null) {
			return null;
		}
		Criteria criteria = eq("Ptrx_Account", "RESOURCEID", resourceId).and(eqIgnoreCase("Ptrx_Account", "LOGINNAME", accountName));
		return toLong(firstValue("Ptrx_Account", "ACCOUNTID", criteria));
	}

	/**
	 * The ids of the resource's accounts.
	 */
	public static ArrayList<Long> getAccountId(long resourceId) throws Exception {
		// Ids of every account row of the resource, in row order; deleteResource and getAccountIds
		// use this list.
		ArrayList<Long> ids = new ArrayList<Long>();
		for (Object id : columnValues(getObjects("Ptrx_Account", eq("Ptrx_Account", "RESOURCEID", resourceId)), "Ptrx_Account", "ACCOUNTID")) {
			ids.add(toLong(id));
		}
		return ids;
	}

	/**
	 * Whether the resource of this name has an account of this name.
	 */
	public static boolean getAccountStatus(String resourceName, String accountName) throws Exception {
		Long resourceId = getResourceId(resourceName, null);
		// Short-circuits when the resource is unknown, so getAccountId is never called with 0.
		return resourceId != 0 && getAccountId(resourceId, accountName) != null;
	}

	/**
	 * The password id of the account; 0 when none.
	 */
	public static Long getPasswordId(Long accountId) {
		try {
			// Gives 0 rather than null when the account or its password id is missing, matching
			// getUserId's contract; getPassword then receives 0.
			Long id = toLong(firstValue("Ptrx_Account", "PASSWDID", "ACCOUNTID", accountId));
			return id != null ? id : 0L;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in getPasswordId", e);
			return 0L;
		}
	}

	/**
	 * The login names of the accounts that use this password.
	 */
	public static String[] getAccountName(Long passwdId) throws Exception {
		// Several accounts can share a PASSWDID, hence an array; a null LOGINNAME stays as a null
		// element.
		List<Object> names = columnValues(getObjects("Ptrx_Account", eq("Ptrx_Account", "PASSWDID", passwdId)), "Ptrx_Account", "LOGINNAME");
		return names.toArray(new String[names.size()]);
	}

	public static String[] getAccountName(String passwdId) throws Exception {
		// The text id is parsed by toLong: blank gives null and non-numeric text throws.
		return getAccountName(toLong(passwdId));
	}

	/**
	 * The account's password, decrypted; null when it has none.
	 */
	public static String getPassword(Long passwdId) {
		try {
			// Reads the stored cipher text for the password id and decrypts it with
			// PasstrixCryptoUtil. Any exception, including one from decryption, is logged and
			// gives null.
			Object encrypted = firstValue("Ptrx_PassBasedAuthen", "PASSWORD", "PASSWDID", passwdId);
			return encrypted != null ? PasstrixCryptoUtil.decrypt((String) encrypted) : null;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in getPassword", e);
			return null;
		}
	}

	/**
	 * The account (Ptrx_Account) with its password rows (Ptrx_Password, Ptrx_PassBasedAuthen,
	 * the password still encrypted).
	 */
	public static DataObject getPassWordDetails(Long accountId) throws Exception {
		SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Account"));
		// Ptrx_Password is an inner join, so an account whose password row is missing returns no
		// Ptrx_Account row either. Ptrx_PassBasedAuthen is a left join, so a password with no
		// stored text still returns the account.
		query.addJoin(new Join("Ptrx_Account", "Ptrx_Password", new String[] {"PASSWDID"}, new String[] {"PASSWDID"}, Join.INNER_JOIN));
		query.addJoin(new Join("Ptrx_Password", "Ptrx_PassBasedAuthen", new String[] {"PASSWDID"}, new String[] {"PASSWDID"}, Join.LEFT_JOIN));
		query.addSelectColumn(new Column("Ptrx_Account", "*"));
		query.addSelectColumn(new Column("Ptrx_Password", "*"));
		query.addSelectColumn(new Column("Ptrx_PassBasedAuthen", "*"));
		query.setCriteria(eq("Ptrx_Account", "ACCOUNTID", accountId));
		return persistence.get(query);
	}

	/**
	 * The accounts of the resource.
	 */
	public static DataObject getAccountDO(Long resourceId) throws Exception {
		return getObjects("Ptrx_Account", eq("Ptrx_Account", "RESOURCEID", resourceId));
	}

	public static DataObject getUserAccountDO(String resourceId) throws Exception {
		// Parses the text resource id first.
		return getAccountDO(toLong(resourceId));
	}

	/**
	 * The login names of the resource's accounts.
	 */
	public static ArrayList<String> getUserAccounts(String resourceId) throws Exception {
		ArrayList<String> names = new ArrayList<String>();
		// Names only, in row order.
		for (Object name : columnValues(getAccountDO(toLong(resourceId)), "Ptrx_Account", "LOGINNAME")) {
			names.add((String) name);
		}
		return names;
	}

	// ------------------------------------------------------------------------------ remote sync

	/**
	 * The remote password reset settings of the resource from Ptrx_ResourceSync: PROTOCOL,
	 * PORT, PROMPTS, DOMAINNAME and the rest of the "user" row, the account's LOGINNAME and
	 * decrypted PASSWORD; the same of the "root" row prefixed with "su"; the resource's
	 * RESOURCEID and IPADDRESS.
	 */
	public static Properties getRemoteSyncDetails(Long resourceId) throws Exception {
		// The result always has RESOURCEID and, when set, IPADDRESS, even when the resource has no
		// sync rows; a null id gives an empty set.
		Properties props = new Properties();
		if (resourceId == null) {
			return props;
		}
		props.put("RESOURCEID", resourceId.toString());
		String dnsName = getDNSName(resourceId);
		if (dnsName != null) {
			props.put("IPADDRESS", dnsName);
		}
		DataObject dataObject = getObjects("Ptrx_ResourceSync", eq("Ptrx_ResourceSync", "RESOURCEID", resourceId));
		if (!dataObject.containsTable("Ptrx_ResourceSync")) {
			return props;
		}
		Iterator<?> rows = dataObject.getRows("Ptrx_ResourceSync");
		while (rows.hasNext()) {
			Row row = (Row) rows.next();
			// Each sync row's columns are copied under their own names, with the prefix "su" for
			// the row whose ACCOUNTTYPE is root in any case. Example: a root row with PORT 22 adds
			// suPORT=22 next to the user row's PORT. A later row with the same prefix overwrites
			// earlier keys.
			String prefix = "root".equalsIgnoreCase((String) row.get("ACCOUNTTYPE")) ? "su" : "";
			for (Object column : row.getColumns()) {
				Object value = row.get((String) column);
				// The stored PASSWORD column is never copied; the key is filled in below from the
				// linked account's decrypted password instead.
				if (value != null && !"PASSWORD".equals(column)) {
					props.put(prefix + column, value.toString());
				}
			}
			Long accountId = toLong(row.get("ACCOUNTID"));
			if (accountId != null) {
				String loginName = (String) firstValue("Ptrx_Account", "LOGINNAME", "ACCOUNTID", accountId);
				// The login name and password come from the account the sync row points to, so the
				// properties follow that account's current password.
				String password = getPassword(getPasswordId(accountId));
				if (loginName != null) {
					props.put(prefix + "LOGINNAME", loginName);
				}
				if (password != null) {
					props.put(prefix + "PASSWORD", password);
				}
			}
		}
		return props;
	}

	/**
	 * The account through which the Windows (domain) resource's passwords are reset: USERNAME,
	 * USERPASSWORD (decrypted), PASSWORD (the same), LOGINNAME, ACCOUNTID, ACCOUNTTYPE,
	 * DOMAINNAME. Empty when the resource has no such setting.
	 */
	public static HashMap<String, Object> getWindowsDomainProperties(Long resourceId) throws Exception {
		HashMap<String, Object> props = new HashMap<String, Object>();
		if (resourceId == null) {
			return props;
		}
		DataObject dataObject = getObjects("Ptrx_ResourceSync", eq("Ptrx_ResourceSync", "RESOURCEID", resourceId));
		if (!dataObject.containsTable("Ptrx_ResourceSync")) {
			return props;
		}
		// Only the first sync row is used, whatever its account type.
		Row row = dataObject.getFirstRow("Ptrx_ResourceSync");
		Long accountId = toLong(row.get("ACCOUNTID"));
		String userName = (String) row.get("USERNAME");
		// A password stored on the sync row itself is decrypted and preferred; the account's own
		// password is used only when the row has none. A missing user name falls back to the
		// account's login name.
		String password = row.get("PASSWORD") != null ? PasstrixCryptoUtil.decrypt((String) row.get("PASSWORD")) : null;
		if (accountId != null && accountId != 0) {
			String loginName = (String) firstValue("Ptrx_Account", "LOGINNAME", "ACCOUNTID", accountId);
			props.put("LOGINNAME", loginName);
			props.put("ACCOUNTID", accountId);
			if (userName == null) {
				userName = loginName;
			}
			if (password == null) {
				password = getPassword(getPasswordId(accountId));
			}
		}
		// USERPASSWORD and PASSWORD hold the same value. HashMap keeps null values, so these keys
		// are present even when unknown.
		props.put("USERNAME", userName);
		props.put("USERPASSWORD", password);
		props.put("PASSWORD", password);
		props.put("ACCOUNTTYPE", row.get("ACCOUNTTYPE"));
		props.put("DOMAINNAME", row.get("DOMAINNAME"));
		return props;
	}

	/**
	 * The prompt of the resource's "user" or "root" sync account (Ptrx_ResourceSync.PROMPTS).
	 */
	public static String getUserPrompt(String resourceId, String accountType) throws Exception {
		// The resource id must match exactly and the account type ignores case; a blank id gives a
		// null id and a non-numeric one throws.
		Criteria criteria = eq("Ptrx_ResourceSync", "RESOURCEID", toLong(resourceId)).and(eqIgnoreCase("Ptrx_ResourceSync", "ACCOUNTTYPE", accountType));
		return (String) firstValue("Ptrx_ResourceSync", "PROMPTS", criteria);
	}

	/**
	 * The SSH/Telnet port of the resource (Ptrx_ResourceSync.PORT); 0 when not set.
	 */
	public static int getSSHTelnetPort(String resourceId) throws Exception {
		// Uses the first sync row's PORT. Stored text such as "22" goes through toLong; a missing
		// port gives 0.
		Object port = firstValue("Ptrx_ResourceSync", "PORT", "RESOURCEID", toLong(resourceId));
		Long value = toLong(port);
		return value != null ? value.intValue() : 0;
	}

	// ------------------------------------------------------------------------------ policies

	/**
	 * The name of the password policy (AaaPasswordRule.NAME); null when none.
	 */
	public static String getRuleName(Long ruleId) throws Exception {
		// A null rule id gives null without a query.
		return (String) firstValue("AaaPasswordRule", "NAME", "PASSWDRULE_ID", ruleId);
	}

	public static String getPasswordRule(Long ruleId) throws Exception {
		// Same lookup as getRuleName.
		return getRuleName(ruleId);
	}

	public static boolean isPolicyExists(String policyName) throws Exception {
		// Case-insensitive name match; any existing row counts.
		return firstValue("AaaPasswordRule", "PASSWDRULE_ID", eqIgnoreCase("AaaPasswordRule", "NAME", policyName)) != null;
	}

	/**
	 * The name of the default password policy: the one named by the DEFAULT_PASSWORD_POLICY
	 * setting, "Strong" when the setting is absent.
	 */
	public static String getDefaultRule() throws Exception {
		// getDefaultPasswordRuleId and deleteRule both go through this method, so the policy named
		// here is the fallback for new groups, resources, accounts and users, and deleteRule never
		// deletes it.
		String defaultRule = PMPUtils.getConfiguration("DEFAULT_PASSWORD_POLICY");
		return defaultRule != null ? defaultRule : "Strong";
	}

	public static Long getDefaultPasswordRuleId() throws Exception {
		// Looks up the default name's id, ignoring case; null when that policy row is missing.
		return toLong(firstValue("AaaPasswordRule", "PASSWDRULE_ID", eqIgnoreCase("AaaPasswordRule", "NAME", getDefaultRule())));
	}

	/**
	 * The names of every password policy.
	 */
	public static ArrayList<String> getCustomRuleName() throws Exception {
		ArrayList<String> names = new ArrayList<String>();
		// Names in row order.
		for (Object name : columnValues(getCustomRuleDO(), "AaaPasswordRule", "NAME")) {
			names.add((String) name);
		}
		return names;
	}

	public static DataObject getCustomRuleDO() throws Exception {
		return getTable("AaaPasswordRule");
	}

	// ------------------------------------------------------------------------------ sharing

	/**
	 * The access ("readonly", "readwrite", "complete") the user has on the resource or account
	 * through the given kind of share: resourceUserShare, accountUserShare (the user's own
	 * share), resourceUserGroupShare, accountUserGroupShare (through the user's groups, the
	 * widest one). Null when there is none.
	 */
	public static String getAccessType(Long userId, Long id, String shareType) throws Exception {
		// Each share type picks its table and the column holding the shared object's id; an
		// unknown type returns null before any query.
		String tableName;
		String idColumn;
		boolean groupShare = false;
		if ("resourceUserShare".equals(shareType)) {
			tableName = "Ptrx_ResourceUser";
			idColumn = "RESOURCEID";
		} else if ("accountUserShare".equals(shareType)) {
			tableName = "Ptrx_AccountUser";
			idColumn = "ACCOUNTID";
		} else if ("resourceUserGroupShare".equals(shareType)) {
			tableName = "Ptrx_ResUserGroup";
			idColumn = "RESOURCEID";
			groupShare = true;
		} else if ("accountUserGroupShare".equals(shareType)) {
			tableName = "Ptrx_AccountUserGroup";
			idColumn = "ACCOUNTID";
			groupShare = true;
		} else {
			return null;
		}
		Criteria criteria = eq(tableName, idColumn, id);
		if (groupShare) {
			// Group shares first collect every user group the user belongs to. No membership means
			// no group share, and the answer is null without reading the share table.
			List<Object> groupIds = columnValues(getObjects("Ptrx_UserGroupMembers", eq("Ptrx_UserGroupMembers", "USERID", userId)), "Ptrx_UserGroupMembers", "USERGROUPID");
			if (groupIds.isEmpty()) {
				return null;
			}
			// An IN over the user's group ids; for user shares the row must name the user directly
			// in SHAREDUSERID.
			criteria = criteria.and(new Criteria(new Column(tableName, "USERGROUPID"), groupIds.toArray(), QueryConstants.IN));
		} else {
			criteria = criteria.and(eq(tableName, "SHAREDUSERID", userId));
		}
		String accessType = null;
		// Several rows can match, one per group or a duplicate share, and the widest access wins.
		// Example: rows readonly and readwrite give readwrite, since accessRank ranks them 1 and 2
		// against the starting 0 for null.
		for (Object value : columnValues(getObjects(tableName, criteria), tableName, "ACCESSTYPE")) {
			if (accessRank((String) value) > accessRank(accessType)) {
				accessType = (String) value;
			}
		}
		return accessType;
	}

	private static int accessRank(String accessType) {
		// complete 3, readwrite 2, readonly 1; anything else, null included, is 0, so an unknown
		// value never replaces a known one.
		if ("complete".equals(accessType)) {
			return 3;
		}
		if ("readwrite".equals(accessType)) {
			return 2;
		}
		return "readonly".equals(accessType) ? 1 : 0;
	}

	/**
	 * The ids of the users the resource, account or resource group (operationType
	 * resourceUserShare, accountUserShare, groupUserShare) is shared with at this access.
	 */
	public static ArrayList<Long> getsharedUsers(String accessType, String id, String operationType) throws Exception {
		// shareTable returns null for an unknown operation type, which gives an empty list.
		return sharedIds(shareTable(operationType), accessType, id, "SHAREDUSERID");
	}

	/**
	 * The ids of the user groups the resource, account or resource group (operationType
	 * resourceUserGroupShare, accountUserGroupShare, groupUserGroupShare; the user-share names
	 * are taken as their group counterparts) is shared with at this access.
	 */
	public static ArrayList<Long> getsharedGroupsId(String accessType, String id, String operationType) throws Exception {
		// Turns a user-share name into its group counterpart, so "resourceUserShare" becomes
		// "resourceUserGroupShare". Names already containing "UserGroup" pass through unchanged,
		// and null stays null and gives an empty list.
		String[] table = shareTable(operationType != null && !operationType.contains("UserGroup") ? operationType.replace("UserShare", "UserGroupShare") : operationType);
		return sharedIds(table, accessType, id, "USERGROUPID");
	}

	/** The ids in the column of the share table's rows (table, id column) of the id at this access; none without a table. */
	private static ArrayList<Long> sharedIds(String[] table, String accessType, String id, String column) throws Exception {
		ArrayList<Long> ids = new ArrayList<Long>();
		if (table == null) {
			return ids;
		}
		// Matches the access type exactly, unlike getAccessType, which ranks. The text id goes
		// through toLong; each value of the chosen column is converted the same way.
		Criteria criteria = eq(table[0], table[1], toLong(id)).and(eq(table[0], "ACCESSTYPE", accessType));
		for (Object value : columnValues(getObjects(table[0], criteria), table[0], column)) {
			ids.add(toLong(value));
		}
		return ids;
	}

	private static String[] shareTable(String operationType) {
		// Maps an operation type to its share table and the column holding the shared object's id:
		// element 0 is the table, element 1 the id column.
		if ("resourceUserShare".equals(operationType)) {
			return new String[] {"Ptrx_ResourceUser", "RESOURCEID"};
		}
		if ("accountUserShare".equals(operationType)) {
			return new String[] {"Ptrx_AccountUser", "ACCOUNTID"};
		}
		if ("groupUserShare".equals(operationType)) {
			return new String[] {"Ptrx_ResGrpUser", "GROUPID"};
		}
		if ("resourceUserGroupShare".equals(operationType)) {
			return new String[] {"Ptrx_ResUserGroup", "RESOURCEID"};
		}
		if ("accountUserGroupShare".equals(operationType)) {
			return new String[] {"Ptrx_AccountUserGroup", "ACCOUNTID"};
		}
		if ("groupUserGroupShare".equals(operationType)) {
			return new String[] {"Ptrx_ResGrpUserGroup", "GROUPID"};
		}
		return null;
	}


	// ------------------------------------------------------------------------------ resource groups

	/** Name of the resource group every user gets, holding the resources the user adds. */
	private static final String DEFAULT_GROUP_NAME = "Default Group";

	/**
	 * The id of the user's default resource group ("Default Group" of that owner); null when
	 * none.
	 */
	public static Long getDefaultGroupId(Long userId) {
		try {
			// Exact match on the name "Default Group", so a group that was renamed, or that
			// differs only in case, is not found.
			Criteria criteria = eq("Ptrx_ResourceGroup", "USERID", userId).and(eq("Ptrx_ResourceGroup", "GROUPNAME", DEFAULT_GROUP_NAME));
			return toLong(firstValue("Ptrx_ResourceGroup", "GROUPID", criteria));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in getDefaultGroupId", e);
			return null;
		}
	}

	public static Long getDefaultGroupId(String userName) {
		try {
			// An unknown user name gives id 0 here, which is then used as the owner in the lookup.
			return getDefaultGroupId(getUserId(userName));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in getDefaultGroupId", e);
			return null;
		}
	}

	/**
	 * Whether the resource group is a criteria (dynamic) group: it has rows in
	 * Ptrx_CriteriaGroup.
	 */
	public static boolean isCriteriaGroup(Long groupId) {
		try {
			// Any criteria row makes the group dynamic; an exception is logged and reported as not
			// a criteria group.
			return getObjects("Ptrx_CriteriaGroup", eq("Ptrx_CriteriaGroup", "GROUPID", groupId)).containsTable("Ptrx_CriteriaGroup");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in isCriteriaGroup", e);
			return false;
		}
	}

	public static DataObject getCriteriaGroupDO(Long groupId) throws Exception {
		// The criteria rows of the group, in one read.
		return getObjects("Ptrx_CriteriaGroup", eq("Ptrx_CriteriaGroup", "GROUPID", groupId));
	}

	public static ArrayList<String> getCriteriaTableName(Long groupId) throws Exception {
		return criteriaColumn(groupId, "TABLENAME");
	}

	public static ArrayList<String> getGroupCriteria(Long groupId) throws Exception {
		return criteriaColumn(groupId, "CRITERIA");
	}

	public static ArrayList<String> getCriteriaValue(Long groupId) throws Exception {
		return criteriaColumn(groupId, "CRITERIAVALUE");
	}

	/**
	 * One column of every criteria row, in row order. getCriteriaTableName, getGroupCriteria and
	 * getCriteriaValue each read the rows again, and their lists line up index by index when the
	 * rows come back in the same order.
	 */
	private static ArrayList<String> criteriaColumn(Long groupId, String column) throws Exception {
		ArrayList<String> values = new ArrayList<String>();
		for (Object value : columnValues(getCriteriaGroupDO(groupId), "Ptrx_CriteriaGroup", column)) {
			values.add((String) value);
		}
		return values;
	}

	/**
	 * The password policy name of the resource group.
	 */
	public static String getGroupPolicy(String groupId) throws Exception {
		// Group to PASSWDRULEID, then the rule name; an unknown group gives null.
		return getRuleName(toLong(firstValue("Ptrx_ResourceGroup", "PASSWDRULEID", "GROUPID", toLong(groupId))));
	}

	public static String getGroupDesc(Long groupId) throws Exception {
		return (String) firstValue("Ptrx_ResourceGroup", "GROUPDESC", "GROUPID", groupId);
	}

	/**
	 * The ids of the resource groups the user owns.
	 */
	public static ArrayList<Long> getResGroupId(Long userId) throws Exception {
		ArrayList<Long> ids = new ArrayList<Long>();
		// Every group row whose USERID is the owner, Default Group included.
		for (Object id : columnValues(getObjects("Ptrx_ResourceGroup", eq("Ptrx_ResourceGroup", "USERID", userId)), "Ptrx_ResourceGroup", "GROUPID")) {
			ids.add(toLong(id));
		}
		return ids;
	}

	public static ArrayList<Long> getGroupId(Long userId) throws Exception {
		// Same list as getResGroupId.
		return getResGroupId(userId);
	}

	/**
	 * Whether the owner has a resource group of this name (case insensitive).
	 */
	public static boolean isResourceGroupExists(String groupName, Long ownerId) throws Exception {
		// Group names are unique per owner only and compared ignoring case; the owner id must
		// match exactly.
		Criteria criteria = eqIgnoreCase("Ptrx_ResourceGroup", "GROUPNAME", groupName).and(eq("Ptrx_ResourceGroup", "USERID", ownerId));
		return getObjects("Ptrx_ResourceGroup", criteria).containsTable("Ptrx_ResourceGroup");
	}

	public static boolean ResourceGroupCheck(String groupName, Long ownerId) throws Exception {
		// Same check as isResourceGroupExists.
		return isResourceGroupExists(groupName, ownerId);
	}

	public static Long addGroup(String groupName, String groupDesc, String policyName, Long ownerId, Long parentId, Long level, Long groupType) throws Exception {
		// Origin type 0.
		return addGroup(groupName, groupDesc, policyName, ownerId, parentId, level, 0, groupType);
	}

	/**
	 * Adds a resource group of the owner under parentId (0 for the top) at the level below the
	 * parent's; the policy is looked up by name (the default one when unknown). Returns the new
	 * group id.
	 */
	public static Long addGroup(String groupName, String groupDesc, String policyName, Long ownerId, Long parentId, Long level, int originType, Long groupType) throws Exception {
		// A missing or unknown policy name falls back to the default policy; a policy id of 0
		// counts as unknown.
		Long policyId = policyName != null ? PMPUtils.getPolicyId(policyName) : null;
		if (policyId == null || policyId == 0) {
			policyId = getDefaultPasswordRuleId();
		}
		// A null parent means a top-level group. NO_OF_PARENTS is the parent's level plus one:
		// parentId 7 with level 2 gives 3, and a top-level group gets 0 whatever level says. The
		// global parent columns get the same values.
		long parent = parentId != null ? parentId : 0L;
		DataObject dataObject = getNewDO();
		Row row = new Row("Ptrx_ResourceGroup");
		row.set("GROUPNAME", groupName);
		row.set("GROUPDESC", groupDesc);
		row.set("USERID", ownerId);
		row.set("PARENT_ID", parent);
		row.set("GLOBAL_PARENT_ID", parent);
		row.set("NO_OF_PARENTS", parent != 0 ? (level != null ? level : 0L) + 1 : 0L);
		row.set("NO_OF_GLOBAL_PARENTS", parent != 0 ? (level != null ? level : 0L) + 1 : 0L);
		row.set("PASSWDRULEID", policyId);
		row.set("GROUPTYPE", groupType);
		row.set("GROUPORIGINTYPE", originType);
		row.set("TIMESTAMP", new Timestamp(System.currentTimeMillis()));
		dataObject.addRow(row);
		dataObject = update(dataObject);
		// GROUPID is generated by the write and read from the data object it returns.
		return toLong(dataObject.getFirstRow("Ptrx_ResourceGroup").get("GROUPID"));
	}

	/**
	 * Adds the resources to the resource group (those already in it are left as they are).
	 */
	public static void addGroup(Long groupId, String[] resourceIds) throws Exception {
		// Text ids go through toLong, and blank ones are skipped.
		addMembers("Ptrx_ResourceGroupMembers", "GROUPID", groupId, "RESOURCEID", resourceIds);
	}

	/** Adds a row of the group's id and the member's for each member not in the group yet. */
	private static void addMembers(String tableName, String groupColumn, Long groupId, String memberColumn, String[] memberIds) throws Exception {
		// A null list adds nothing; an empty one ends in an update with no rows.
		if (memberIds == null) {
			return;
		}
		// Current members are read once, and each new id is added to that list too, so a duplicate
		// inside memberIds is written only once.
		List<Object> present = columnValues(getObjects(tableName, eq(tableName, groupColumn, groupId)), tableName, memberColumn);
		DataObject dataObject = getNewDO();
		for (String memberId : memberIds) {
			Long id = toLong(memberId);
			if (id == null || present.contains(id)) {
				continue;
			}
			present.add(id);
			Row row = new Row(tableName);
			row.set(groupColumn, groupId);
			row.set(memberColumn, id);
			dataObject.addRow(row);
		}
		update(dataObject);
	}

	/**
	 * Stores the criteria of a criteria group: one Ptrx_CriteriaGroup row per table name,
	 * criteria and value, and the expression that combines them with the query built from it,
	 * serialized as JSON.
	 */
	public static void addGroupByCriteriaSerialized(Long groupId, List<?> tableNames, List<?> criteria, List<?> criteriaValues, String criteriaExpression, Criteria criteriaQuery) throws Exception {
		DataObject dataObject = getNewDO();
		// One logic row holds the expression that combines the criteria and, when given, the
		// criteria converted to JSON by QueryUtil; a null criteria leaves CRITERIAQUERY null.
		Row logicRow = new Row("Ptrx_CriteriaGroupLogic");
		logicRow.set("GROUPID", groupId);
		logicRow.set("LOGICVALUE", criteriaExpression);
		logicRow.set("CRITERIAQUERY", criteriaQuery != null ? com.adventnet.ds.query.util.QueryUtil.criteriaToJson(criteriaQuery).toString() : null);
		dataObject.addRow(logicRow);
		// The three lists are read at the same index up to tableNames.size(), so criteria and
		// criteriaValues must be at least as long; a shorter one throws IndexOutOfBoundsException
		// before the write, so nothing is stored.
		for (int i = 0; i < tableNames.size(); i++) {
			Row row = new Row("Ptrx_CriteriaGroup");
			row.set("GROUPID", groupId);
			row.set("TABLENAME", tableNames.get(i));
			row.set("CRITERIA", criteria.get(i));
			row.set("CRITERIAVALUE", criteriaValues.get(i));
			dataObject.addRow(row);
		}
		update(dataObject);
	}

	/**
	 * Changes the resource group's name, description, policy (by name) and parent.
	 */
	public static void updateGroup(String groupName, String groupDesc, String policyName, Long groupId, Long parentId, Long level) throws Exception {
		// A missing group makes this return without any change.
		DataObject dataObject = getObjects("Ptrx_ResourceGroup", eq("Ptrx_ResourceGroup", "GROUPID", groupId));
		if (!dataObject.containsTable("Ptrx_ResourceGroup")) {
			return;
		}
		// An unknown policy name keeps the current policy, unlike addGroup, which falls back to
		// the default one.
		Long policyId = policyName != null ? PMPUtils.getPolicyId(policyName) : null;
		long parent = parentId != null ? parentId : 0L;
		Row row = dataObject.getFirstRow("Ptrx_ResourceGroup");
		row.set("GROUPNAME", groupName);
		row.set("GROUPDESC", groupDesc);
		if (policyId != null && policyId != 0) {
			row.set("PASSWDRULEID", policyId);
		}
		// Only PARENT_ID and NO_OF_PARENTS change here; GLOBAL_PARENT_ID and NO_OF_GLOBAL_PARENTS
		// keep their stored values. The name and description are written even when null.
		row.set("PARENT_ID", parent);
		row.set("NO_OF_PARENTS", parent != 0 ? (level != null ? level : 0L) + 1 : 0L);
		row.set("TIMESTAMP", new Timestamp(System.currentTimeMillis()));
		dataObject.updateRow(row);
		update(dataObject);
	}

	/**
	 * Removes every resource from the resource group.
	 */
	public static void deleteGroupMembers(String groupId) throws Exception {
		// The text id is parsed; the group row itself stays.
		delete(eq("Ptrx_ResourceGroupMembers", "GROUPID", toLong(groupId)));
	}

	/**
	 * Removes the criteria of a criteria group.
	 */
	public static void deleteCriteriaGroupMembers(String groupId) throws Exception {
		// Removes both the criteria rows and the logic row that addGroupByCriteriaSerialized
		// writes.
		delete(eq("Ptrx_CriteriaGroup", "GROUPID", toLong(groupId)));
		delete(eq("Ptrx_CriteriaGroupLogic", "GROUPID", toLong(groupId)));
	}

	public static boolean deleteGroup(List<String> groupIds, String ipAddress, String loginUser) throws Exception {
		// Audits by default.
		return deleteGroup(groupIds, ipAddress, loginUser, true);
	}

	/**
	 * Deletes the resource groups (their rows, members and criteria follow by cascade) except
	 * default groups, auditing each one. Returns whether every deletion succeeded.
	 */
	public static boolean deleteGroup(List<String> groupIds, String ipAddress, String loginUser, boolean audit) throws Exception {
		boolean status = true;
		for (String id : groupIds) {
			// Each id is handled in its own try, so a failure sets the result to false and the
			// loop moves on to the next id.
			Long groupId = toLong(id);
			try {
				DataObject dataObject = getObjects("Ptrx_ResourceGroup", eq("Ptrx_ResourceGroup", "GROUPID", groupId));
				if (!dataObject.containsTable("Ptrx_ResourceGroup")) {
					continue;
				}
				Row row = dataObject.getFirstRow("Ptrx_ResourceGroup");
				// Default groups are skipped by exact name, so every user's Default Group survives
				// this call.
				if (DEFAULT_GROUP_NAME.equals(row.get("GROUPNAME"))) {
					continue;
				}
				// Criteria, then members, then the group row; the row read above keeps the name
				// for the audit after deletion.
				deleteCriteriaGroupMembers(id);
				deleteGroupMembers(id);
				delete(eq("Ptrx_ResourceGroup", "GROUPID", groupId));
				if (audit) {
					// The audit's resource slot gets the group name plus a localized suffix, with
					// the localized N/A as the account.
					resourceAudit(row.get("GROUPNAME") + I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"), I18NUserUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.resourceGroupDeleted);
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while deleting resource group " + id, e);
				status = false;
			}
		}
		return status;
	}

	// ------------------------------------------------------------------------------ user groups (writes)

	public static Long addUserGroup(String groupName, String groupDesc) throws Exception {
		// No IP address and client type 1.
		return addUserGroup(groupName, groupDesc, null, 1);
	}

	public static Long addUserGroup(String groupName, String groupDesc, String ipAddress) throws Exception {
		// Client type 1.
		return addUserGroup(groupName, groupDesc, ipAddress, 1);
	}

	/**
	 * Adds a user group and audits it as done by the signed-in user; returns its id.
	 */
	public static Long addUserGroup(String groupName, String groupDesc, String ipAddress, Integer clientType) throws Exception {
		// A null client type defaults to 1, and the origin is 0.
		return addUserGroup(groupName, groupDesc, ipAddress, 0, clientType != null ? clientType : 1);
	}

	/**
	 * As addUserGroup, recording the group's origin (GROUPORIGINTYPE: 0 local).
	 */
	public static Long addUserGroup(String groupName, String groupDesc, String ipAddress, int originType, int clientType) throws Exception {
		DataObject dataObject = getNewDO();
		Row row = new Row("Ptrx_UserGroup");
		row.set("GROUPNAME", groupName);
		row.set("GROUPDESC", groupDesc);
		row.set("TIMESTAMP", new Timestamp(System.currentTimeMillis()));
		row.set("GROUPORIGINTYPE", originType);
		dataObject.addRow(row);
		dataObject = update(dataObject);
		// The audit names the signed-in user, or "System" with "localhost" when getLoginName and
		// the IP are null. It runs after the write, so a write that throws is never audited.
		String loginUser = PasstrixliteUtil.getLoginName();
		userAudit(groupName, loginUser != null ? loginUser : "System", ipAddress != null ? ipAddress : "localhost", AuditConstants.userGroupAdded, "REASON_TBC", null, clientType);
		// USERGROUPID comes from the data object the write returned.
		return toLong(dataObject.getFirstRow("Ptrx_UserGroup").get("USERGROUPID"));
	}

	/**
	 * Adds the users to the user group (those already in it are left as they are).
	 */
	public static void addUserInUserGroup(Long userGroupId, String[] userIds) throws Exception {
		// Same de-duplication as the resource group member add.
		addMembers("Ptrx_UserGroupMembers", "USERGROUPID", userGroupId, "USERID", userIds);
	}

	/**
	 * Removes every user from the user group and returns the ids of the users removed.
	 */
	public static ArrayList<Long> deleteUserGroupMembers(String userGroupId) throws Exception {
		// Member ids are read before the delete so they can be returned.
		Criteria criteria = eq("Ptrx_UserGroupMembers", "USERGROUPID", toLong(userGroupId));
		ArrayList<Long> userIds = new ArrayList<Long>();
		for (Object id : columnValues(getObjects("Ptrx_UserGroupMembers", criteria), "Ptrx_UserGroupMembers", "USERID")) {
			userIds.add(toLong(id));
		}
		delete(criteria);
		return userIds;
	}

	public static void updateUserGroup(String groupName, String groupDesc, Long userGroupId) throws Exception {
		// No IP and client type 1.
		updateUserGroup(groupName, groupDesc, userGroupId, null, 1);
	}

	/**
	 * Renames the user group and, when groupDesc is given, changes its description; audited.
	 */
	public static void updateUserGroup(String groupName, String groupDesc, Long userGroupId, String ipAddress, int clientType) throws Exception {
		DataObject dataObject = getObjects("Ptrx_UserGroup", eq("Ptrx_UserGroup", "USERGROUPID", userGroupId));
		if (!dataObject.containsTable("Ptrx_UserGroup")) {
			return;
		}
		Row row = dataObject.getFirstRow("Ptrx_UserGroup");
		// A null name or description keeps the stored value; the audit uses the stored name after
		// the change.
		if (groupName != null) {
			row.set("GROUPNAME", groupName);
		}
		if (groupDesc != null) {
			row.set("GROUPDESC", groupDesc);
		}
		dataObject.updateRow(row);
		update(dataObject);
		String loginUser = PasstrixliteUtil.getLoginName();
		userAudit((String) row.get("GROUPNAME"), loginUser != null ? loginUser : "System", ipAddress != null ? ipAddress : "localhost", AuditConstants.userGroupModified, "REASON_TBC", null, clientType);
	}

	public static void deleteUserGroup(String[] userGroupIds, String loginUser, String ipAddress) throws Exception {
		// Client type 1; the status map is dropped.
		deleteUserGroupAndReturnStatus(userGroupIds, loginUser, ipAddress, 1);
	}

	/**
	 * Deletes the user groups with their members, auditing each. The map carries "status"
	 * (Boolean, false when any failed) and, per failed id, its message.
	 */
	public static HashMap<String, Object> deleteUserGroupAndReturnStatus(String[] userGroupIds, String loginUser, String ipAddress, int clientType) throws Exception {
		HashMap<String, Object> result = new HashMap<String, Object>();
		boolean status = true;
		for (String id : userGroupIds) {
			Long userGroupId = toLong(id);
			// The name lookup sits outside the try: an exception there leaves the method instead
			// of being recorded for that id.
			String groupName = getUserGroupName(userGroupId);
			try {
				// An unknown id becomes a failure whose message is the localized N/A text.
				if (groupName == null) {
					throw new Exception(I18NUserUtil.getMsg("java.AddAccountAction.NA"));
				}
				// Members go first, then the group row, then the audit with the name read
				// beforehand.
				deleteUserGroupMembers(id);
				delete(eq("Ptrx_UserGroup", "USERGROUPID", userGroupId));
				userAudit(groupName, loginUser, ipAddress, AuditConstants.userGroupDeleted, "REASON_TBC", null, clientType);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while deleting user group " + id, e);
				status = false;
				result.put(id, e.getMessage());
			}
		}
		// Added after the loop; the messages of failed ids share the map with this key.
		result.put("status", Boolean.valueOf(status));
		return result;
	}

	// ------------------------------------------------------------------------------ deletes of resources, accounts and users

	public static boolean deleteAccounts(String[] accountIds, String loginUser, String ipAddress) throws Exception {
		// Neither a reason nor a delete type.
		return deleteAccounts(accountIds, loginUser, ipAddress, null, null);
	}

	public static boolean deleteAccounts(String[] accountIds, String loginUser, String ipAddress, String reason) throws Exception {
		// A reason and no delete type.
		return deleteAccounts(accountIds, loginUser, ipAddress, reason, null);
	}

	public static boolean deleteAccounts(String[] accountIds, String loginUser, String ipAddress, Long deleteType) throws Exception {
		// A delete type and no reason.
		return deleteAccounts(accountIds, loginUser, ipAddress, null, deleteType);
	}

	/**
	 * Deletes the accounts (by ACCOUNTID) with their passwords, auditing each; with deleteType 1
	 * each is first moved to the trash. Returns whether every deletion succeeded.
	 */
	public static boolean deleteAccounts(String[] accountIds, String loginUser, String ipAddress, String reason, Long deleteType) throws Exception {
		boolean status = true;
		for (String id : accountIds) {
			Long accountId = toLong(id);
			try {
				// A missing account is skipped without changing the status.
				DataObject dataObject = getObjects("Ptrx_Account", eq("Ptrx_Account", "ACCOUNTID", accountId));
				if (!dataObject.containsTable("Ptrx_Account")) {
					continue;
				}
				Row account = dataObject.getFirstRow("Ptrx_Account");
				// The resource name and password id are read before the delete, for the audit and
				// the password cleanup.
				String resourceName = getResourceName(toLong(account.get("RESOURCEID")));
				Long passwdId = toLong(account.get("PASSWDID"));
				// deleteType 1 moves the account to the trash before its rows go; any other value,
				// null included, deletes outright.
				if (deleteType != null && deleteType == 1L) {
					TrashHandler.trash(accountId, loginUser);
				}
				delete(eq("Ptrx_Account", "ACCOUNTID", accountId));
				// The password rows go only when no remaining account shares the PASSWDID, so a
				// password used by another account is kept.
				if (passwdId != null && !getObjects("Ptrx_Account", eq("Ptrx_Account", "PASSWDID", passwdId)).containsTable("Ptrx_Account")) {
					delete(eq("Ptrx_PassBasedAuthen", "PASSWDID", passwdId));
					delete(eq("Ptrx_Password", "PASSWDID", passwdId));
				}
				// A null reason is audited as REASON_TBC, which means no reason.
				resourceAudit(resourceName, (String) account.get("LOGINNAME"), loginUser, ipAddress, AuditConstants.accountDeleted, reason != null ? reason : "REASON_TBC");
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while deleting account " + id, e);
				status = false;
			}
		}
		return status;
	}

	public static boolean deleteResource(Long[] resourceIds, String ipAddress, String loginUser, boolean audit) throws Exception {
		// Client type 1 and no trash.
		return deleteResource(resourceIds, ipAddress, loginUser, audit, 1, null);
	}

	/**
	 * Deletes the resources with their accounts, passwords, ownership, type and group
	 * memberships, auditing each when asked; with deleteType 1 each is first moved to the
	 * trash. Returns whether every deletion succeeded.
	 */
	public static boolean deleteResource(Long[] resourceIds, String ipAddress, String loginUser, boolean audit, int clientType, Long deleteType) throws Exception {
		boolean status = true;
		for (Long resourceId : resourceIds) {
			try {
				// A resource that no longer exists is skipped without a failure.
				String resourceName = getResourceName(resourceId);
				if (resourceName == null) {
					continue;
				}
				// Account ids are gathered before anything is deleted, so the trash receives the
				// full list.
				ArrayList<Long> accountIds = getAccountId(resourceId.longValue());
				if (deleteType != null && deleteType == 1L) {
					TrashHandler.trash(resourceId, accountIds.toArray(new Long[accountIds.size()]), loginUser);
				}
				// Password ids are read before the accounts go, since afterwards nothing links to
				// them; they are then removed with IN, nulls included.
				List<Object> passwdIds = columnValues(getAccountDO(resourceId), "Ptrx_Account", "PASSWDID");
				delete(eq("Ptrx_Account", "RESOURCEID", resourceId));
				if (!passwdIds.isEmpty()) {
					delete(new Criteria(new Column("Ptrx_PassBasedAuthen", "PASSWDID"), passwdIds.toArray(), QueryConstants.IN));
					delete(new Criteria(new Column("Ptrx_Password", "PASSWDID"), passwdIds.toArray(), QueryConstants.IN));
				}
				// Sync settings, group memberships, the type link and ownership all go before the
				// resource row.
				delete(eq("Ptrx_ResourceSync", "RESOURCEID", resourceId));
				delete(eq("Ptrx_ResourceGroupMembers", "RESOURCEID", resourceId));
				delete(eq("Ptrx_ResourceSystemMembers", "RESOURCEID", resourceId));
				delete(eq("Ptrx_Owner", "RESOURCEID", resourceId));
				delete(eq("Ptrx_Resource", "RESOURCEID", resourceId));
				// the user audit keeps the deleted resource's name, no longer its id
				PMPJSON job = new PMPJSON();
				// The posted job gets the deleted resource's id under RESOURCE_ID.
				job.put("RESOURCE_ID", resourceId);
				PasstrixliteUtil.getThreadsApi().postNewJob(new UserAuditResourceIdUpdateJob(job), 1L);
				if (audit) {
					// Audited with the client type given and no shared user or time.
					resourceAudit(resourceName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.resourceDeleted, "REASON_TBC", null, null, clientType);
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while deleting resource " + resourceId, e);
				status = false;
			}
		}
		return status;
	}

	public static String deleteUser(String[] userIds, String ipAddress, String loginUser) throws Exception {
		return deleteUser(userIds, ipAddress, loginUser, true);
	}

	/**
	 * Deletes the users (not the signed-in one, nor an owner of resources): their group
	 * memberships, logins, contact details and user rows, each audited as deleted (or as failed,
	 * whose audit text then appears in the message). Returns the messages, one a line.
	 */
	public static String deleteUser(String[] userIds, String ipAddress, String loginUser, boolean audit) throws Exception {
		StringBuilder message = new StringBuilder();
		// The signed-in user's id, 0 when unknown, checked so a user cannot delete their own
		// account here.
		Long loginUserId = getUserId(loginUser);
		for (String id : userIds) {
			Long userId = toLong(id);
			String userName = getUserName(userId);
			// Unknown or blank ids are skipped without a message line.
			if (userName == null) {
				continue;
			}
			String type = AuditConstants.userDeleted;
			try {
				// The signed-in user and any resource owner are refused: nothing is deleted, and
				// the failure type goes to the audit and the message.
				if (userId.equals(loginUserId) || isOwner(userId)) {
					type = AuditConstants.userDeletionFailed;
				} else {
					// Contact ids are read before the link rows are removed; the contact rows
					// themselves are then deleted with IN.
					List<Object> contactIds = columnValues(getObjects("AaaUserContactInfo", eq("AaaUserContactInfo", "USER_ID", userId)), "AaaUserContactInfo", "CONTACTINFO_ID");
					delete(eq("Ptrx_UserGroupMembers", "USERID", userId));
					delete(eq("AaaUserContactInfo", "USER_ID", userId));
					if (!contactIds.isEmpty()) {
						delete(new Criteria(new Column("AaaContactInfo", "CONTACTINFO_ID"), contactIds.toArray(), QueryConstants.IN));
					}
					// AaaAccount rows are removed by LOGIN_ID before the AaaLogin rows that hold
					// those ids, and the AaaUser row goes last.
					List<Object> loginIds = columnValues(getObjects("AaaLogin", eq("AaaLogin", "USER_ID", userId)), "AaaLogin", "LOGIN_ID");
					if (!loginIds.isEmpty()) {
						delete(new Criteria(new Column("AaaAccount", "LOGIN_ID"), loginIds.toArray(), QueryConstants.IN));
					}
					delete(eq("AaaLogin", "USER_ID", userId));
					delete(eq("AaaUser", "USER_ID", userId));
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while deleting user " + id, e);
				type = AuditConstants.userDeletionFailed;
			}
			// Audited whether the deletion succeeded or not, with the type chosen above.
			if (audit) {
				userAudit(userName, loginUser, ipAddress, type);
			}
			// One line per user in the form "name : type".
			message.append(userName).append(" : ").append(type).append("\n");
		}
		return message.toString();
	}


	// ------------------------------------------------------------------------------ passwords (writes)

	public static boolean ChangePassword(String accountName, String resourceName, String oldPassword, String newPassword, String notes, String loginName, String ipAddress) throws Exception {
		// No account id, so the account is found by name on the resource.
		return ChangePassword(accountName, null, resourceName, oldPassword, newPassword, notes, loginName, ipAddress, false);
	}

	public static boolean ChangePassword(String accountName, String resourceName, String oldPassword, String newPassword, String notes, String loginName, String ipAddress, boolean isRemote) throws Exception {
		// Same path, with the remote flag given.
		return ChangePassword(accountName, null, resourceName, oldPassword, newPassword, notes, loginName, ipAddress, isRemote);
	}

	public static boolean ChangePassword(String accountName, String resourceName, String oldPassword, String newPassword, String notes, String loginName, String ipAddress, boolean isRemote, boolean isAgent) throws Exception {
		return ChangePassword(accountName, null, resourceName, oldPassword, newPassword, notes, loginName, ipAddress, isRemote);
	}

	/**
	 * Stores the account's new password, encrypted, with its length, kind, time and its
	 * compliance with the account's policy. The account is the one given by id or, when the id
	 * is null, found by name on the named resource. The caller audits and keeps the history.
	 * Returns false when there is no such account.
	 */
	public static boolean ChangePassword(String accountName, Long accountId, String resourceName, String oldPassword, String newPassword, String notes, String loginName, String ipAddress, boolean isRemote) throws Exception {
		// A null or 0 id triggers the lookup by name; an unknown resource leaves the id null.
		if (accountId == null || accountId == 0) {
			Long resourceId = getResourceId(resourceName, null);
			accountId = resourceId != 0 ? getAccountId(resourceId, accountName) : null;
		}
		// A null new password or an account that was not found returns false with nothing written.
		if (accountId == null || newPassword == null) {
			return false;
		}
		DataObject dataObject = getPassWordDetails(accountId);
		if (!dataObject.containsTable("Ptrx_Account")) {
			return false;
		}
		Row account = dataObject.getFirstRow("Ptrx_Account");
		Long passwdId = toLong(account.get("PASSWDID"));
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// The stored cipher text is replaced in place, or a new row is added when the password has
		// none yet.
		if (dataObject.containsTable("Ptrx_PassBasedAuthen")) {
			Row passRow = dataObject.getFirstRow("Ptrx_PassBasedAuthen");
			passRow.set("PASSWORD", PasstrixCryptoUtil.encrypt(newPassword));
			dataObject.updateRow(passRow);
		} else {
			Row passRow = new Row("Ptrx_PassBasedAuthen");
			passRow.set("PASSWDID", passwdId);
			passRow.set("PASSWORD", PasstrixCryptoUtil.encrypt(newPassword));
			dataObject.addRow(passRow);
		}
		// The length and alphanumeric flag describe the new password; TIMESTAMP moves to now.
		if (dataObject.containsTable("Ptrx_Password")) {
			Row password = dataObject.getFirstRow("Ptrx_Password");
			password.set("TIMESTAMP", now);
			password.set("PASSWDLENGTH", Integer.valueOf(newPassword.length()));
			password.set("ISALPHANUMERIC", com.adventnet.passtrix.client.util.ClientUtil.isAlphaNumericPassword(newPassword));
			dataObject.updateRow(password);
		}
		// Compliance is checked against the account's own policy and login name, and the account's
		// TIMESTAMP moves to now as well.
		setCompliance(account, newPassword, toLong(account.get("PASSWDRULEID")), (String) account.get("LOGINNAME"));
		account.set("TIMESTAMP", now);
		dataObject.updateRow(account);
		// All three tables are written in one update call.
		update(dataObject);
		return true;
	}

	/**
	 * Sets COMPLIANTSTATUS, COMPLIANTICON and COMPLIANTREASON of the account row from the
	 * password's check against the policy.
	 */
	private static void setCompliance(Row account, String password, Long policyId, String accountName) throws Exception {
		// "SUCCESS" from validatePassword means compliant; any other text is the reason and is
		// stored as COMPLIANTREASON with the non-compliant status and icon.
		String result = com.adventnet.passtrix.client.util.ClientUtil.validatePassword(password, policyId, accountName);
		if ("SUCCESS".equals(result)) {
			account.set("COMPLIANTSTATUS", I18NUserUtil.getMsg("java.PersistenceHandler.Compliant"));
			account.set("COMPLIANTICON", CDNServerUtil.getFilePath("/themes/passtrix/images/applicable.png"));
			account.set("COMPLIANTREASON", "-");
		} else {
			account.set("COMPLIANTSTATUS", I18NUserUtil.getMsg("java.PersistenceHandler.NonCompliant"));
			account.set("COMPLIANTICON", CDNServerUtil.getFilePath("/themes/passtrix/images/not_applicable.gif"));
			account.set("COMPLIANTREASON", result);
		}
	}

	/**
	 * Records that the user retrieved the account's password: the account is in the user's
	 * recent passwords (Ptrx_RecentPasswords) and its access time (Ptrx_AccessedTime.TIMESTAMP)
	 * is now.
	 */
	public static void PasswordAccessed(String resourceName, String accountName, Long userId) throws Exception {
		// An unknown resource, unknown account or null user writes nothing.
		Long resourceId = getResourceId(resourceName, null);
		Long accountId = resourceId != 0 ? getAccountId(resourceId, accountName) : null;
		if (accountId == null || userId == null) {
			return;
		}
		DataObject dataObject = getNewDO();
		Criteria recent = eq("Ptrx_RecentPasswords", "USERID", userId).and(eq("Ptrx_RecentPasswords", "ACCOUNTID", accountId));
		// The recent-password row is added only once per user and account.
		if (!getObjects("Ptrx_RecentPasswords", recent).containsTable("Ptrx_RecentPasswords")) {
			Row row = new Row("Ptrx_RecentPasswords");
			row.set("USERID", userId);
			row.set("ACCOUNTID", accountId);
			dataObject.addRow(row);
		}
		Timestamp now = new Timestamp(System.currentTimeMillis());
		Criteria accessed = eq("Ptrx_AccessedTime", "USERID", userId).and(eq("Ptrx_AccessedTime", "ACCOUNTID", accountId));
		DataObject accessedDO = getObjects("Ptrx_AccessedTime", accessed);
		// An existing access row is updated with its own write. A new one joins the
		// recent-password row in the final write, which may hold no rows at all.
		if (accessedDO.containsTable("Ptrx_AccessedTime")) {
			Row row = accessedDO.getFirstRow("Ptrx_AccessedTime");
			row.set("TIMESTAMP", now);
			accessedDO.updateRow(row);
			update(accessedDO);
		} else {
			Row row = new Row("Ptrx_AccessedTime");
			row.set("USERID", userId);
			row.set("ACCOUNTID", accountId);
			row.set("TIMESTAMP", now);
			dataObject.addRow(row);
		}
		update(dataObject);
	}

	public static void PasswordAccessed(String resourceName, String accountName, long userId) throws Exception {
		// Boxes the primitive id.
		PasswordAccessed(resourceName, accountName, Long.valueOf(userId));
	}


	// ------------------------------------------------------------------------------ resources and accounts (writes)

	/**
	 * Adds the resource described by rDetails (name, DNS name, description, department,
	 * location, domain, URL, policy name and type) owned by its login user, in that user's
	 * default resource group, and audits it. Returns "SUCCESS", or the reason it was not added.
	 */
	public static String addResource(com.adventnet.passtrix.utils.ResourceDetails rDetails) throws Exception {
		String resourceName = rDetails.getResourceName();
		// Checks in order: a valid name, no resource of that name (ignoring case), a known type.
		// Each failure returns a localized message with nothing written.
		if (!isValid(resourceName)) {
			return I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed");
		}
		if (isResourceExists(resourceName)) {
			return I18NUserUtil.getMsg("java.AddResourceAction.Resource_already_Exists");
		}
		Long osId = getOsId(rDetails.getResourceType());
		if (osId == null) {
			return I18NUserUtil.getMsg("java.PMPAPIUtils.ERROR_Resource_addition_failed");
		}
		// A missing or unknown policy falls back to the default one.
		Long policyId = rDetails.getPolicy() != null ? PMPUtils.getPolicyId(rDetails.getPolicy()) : null;
		if (policyId == null || policyId == 0) {
			policyId = getDefaultPasswordRuleId();
		}
		// The owner is the details' login user; 0 when unknown, in which case no owner or group
		// row is added.
		Long ownerId = getUserId(rDetails.getLoginUser());
		DataObject dataObject = getNewDO();
		Row resource = new Row("Ptrx_Resource");
		resource.set("RESOURCENAME", resourceName);
		resource.set("IPADDRESS", rDetails.getDnsName());
		resource.set("RESOURCEDESC", rDetails.getDescription());
		resource.set("DEPARTMENT", rDetails.getDepartment());
		resource.set("LOCATION", rDetails.getLocation());
		resource.set("DOMAINNAME", rDetails.getDomainName());
		resource.set("RESOURCEURL", rDetails.getResourceURL());
		resource.set("PASSWDRULEID", policyId);
		resource.set("TIMESTAMP", new Timestamp(System.currentTimeMillis()));
		dataObject.addRow(resource);
		// The first write creates the resource so the link rows can use its generated RESOURCEID.
		// The id is also set back on rDetails, where importResource reads it.
		dataObject = update(dataObject);
		Long resourceId = toLong(dataObject.getFirstRow("Ptrx_Resource").get("RESOURCEID"));
		rDetails.setResourceId(resourceId);

		// The type link, the owner and the default group membership go in a second write.
		DataObject links = getNewDO();
		Row type = new Row("Ptrx_ResourceSystemMembers");
		type.set("RESOURCEID", resourceId);
		type.set("OSID", osId);
		links.addRow(type);
		if (ownerId != null && ownerId != 0) {
			Row owner = new Row("Ptrx_Owner");
			owner.set("RESOURCEID", resourceId);
			owner.set("USERID", ownerId);
			links.addRow(owner);
			Long groupId = getDefaultGroupId(ownerId);
			if (groupId != null) {
				Row member = new Row("Ptrx_ResourceGroupMembers");
				member.set("GROUPID", groupId);
				member.set("RESOURCEID", resourceId);
				links.addRow(member);
			}
		}
		update(links);
		// Audited after both writes, with the localized N/A as the account.
		resourceAudit(resourceName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), rDetails.getLoginUser(), rDetails.getIpAddress(), AuditConstants.resourceAdded);
		return "SUCCESS";
	}

	/** The resource of the details (by its id, else by its name) as read from Ptrx_Resource. */
	private static DataObject resourceObject(com.adventnet.passtrix.utils.ResourceDetails rDetails) throws Exception {
		// The id comes first; when it is null or 0 the name is looked up, and an unknown name
		// gives 0.
		Long resourceId = rDetails.getResourceId();
		if (resourceId == null || resourceId == 0) {
			resourceId = getResourceId(rDetails.getResourceName(), null);
		}
		return getObjects("Ptrx_Resource", eq("Ptrx_Resource", "RESOURCEID", resourceId));
	}

	/**
	 * Changes the resource's name, DNS name, description, department, location, domain, URL and
	 * policy to those of rDetails (by its resource id, or its name when the id is unset) and
	 * audits it. Returns whether the resource was found.
	 */
	public static boolean updateResource(com.adventnet.passtrix.utils.ResourceDetails rDetails) throws Exception {
		// Null fields of rDetails keep the stored values, because of setIfNotNull.
		DataObject dataObject = resourceObject(rDetails);
		if (!dataObject.containsTable("Ptrx_Resource")) {
			return false;
		}
		Row row = dataObject.getFirstRow("Ptrx_Resource");
		setIfNotNull(row, "RESOURCENAME", rDetails.getResourceName());
		setIfNotNull(row, "IPADDRESS", rDetails.getDnsName());
		setIfNotNull(row, "RESOURCEDESC", rDetails.getDescription());
		setIfNotNull(row, "DEPARTMENT", rDetails.getDepartment());
		setIfNotNull(row, "LOCATION", rDetails.getLocation());
		setIfNotNull(row, "DOMAINNAME", rDetails.getDomainName());
		setIfNotNull(row, "RESOURCEURL", rDetails.getResourceURL());
		// An unknown policy name keeps the current policy.
		Long policyId = rDetails.getPolicy() != null ? PMPUtils.getPolicyId(rDetails.getPolicy()) : null;
		if (policyId != null && policyId != 0) {
			row.set("PASSWDRULEID", policyId);
		}
		dataObject.updateRow(row);
		update(dataObject);
		// The audit uses the stored name after the change.
		resourceAudit((String) row.get("RESOURCENAME"), I18NUserUtil.getMsg("java.AddAccountAction.NA"), rDetails.getLoginUser(), rDetails.getIpAddress(), AuditConstants.resourceModified);
		return true;
	}

	/**
	 * Adds the resource when it does not exist yet, otherwise changes it. Returns whether it
	 * succeeded.
	 */
	public static boolean updateResourceDetails(com.adventnet.passtrix.utils.ResourceDetails rDetails, HttpServletRequest request, boolean isEdit) throws Exception {
		// With isEdit false and no resource of that name, the resource is added; otherwise it is
		// updated, so an edit of a name that does not exist returns false.
		if (!isEdit && !isResourceExists(rDetails.getResourceName())) {
			return "SUCCESS".equals(addResource(rDetails));
		}
		return updateResource(rDetails);
	}

	/**
	 * Stores the remote password reset settings of the resource (its DNS name and domain, and
	 * the sync row of its accounts as set on rDetails). Returns whether the resource was found.
	 */
	public static boolean updateResourceSyncDetails(com.adventnet.passtrix.utils.ResourceDetails rDetails) throws Exception {
		// Only IPADDRESS and DOMAINNAME are written, and nothing is audited.
		DataObject dataObject = resourceObject(rDetails);
		if (!dataObject.containsTable("Ptrx_Resource")) {
			return false;
		}
		Row row = dataObject.getFirstRow("Ptrx_Resource");
		setIfNotNull(row, "IPADDRESS", rDetails.getDnsName());
		setIfNotNull(row, "DOMAINNAME", rDetails.getDomainName());
		dataObject.updateRow(row);
		update(dataObject);
		return true;
	}

	private static void setIfNotNull(Row row, String column, Object value) {
		// Lets partial updates keep stored values: null means keep.
		if (value != null) {
			row.set(column, value);
		}
	}

	/**
	 * Sets the custom field values (column name to value) on the row: COLUMN_LONG* as numbers,
	 * COLUMN_DATE* as times (milliseconds or yyyy-MM-dd), the rest as text.
	 */
	public static Row setResourceValue(Row row, HashMap<?, ?> customFieldData) throws Exception {
		// Each entry is set on its own, and a blank value clears the column.
		for (java.util.Map.Entry<?, ?> entry : customFieldData.entrySet()) {
			String column = String.valueOf(entry.getKey());
			Object value = entry.getValue();
			if (value == null || "".equals(value.toString().trim())) {
				row.set(column, null);
			} else if (column.startsWith("COLUMN_LONG")) {
				// COLUMN_LONG values go through toLong, so non-numeric text throws.
				row.set(column, toLong(value));
			} else if (column.startsWith("COLUMN_DATE")) {
				String text = value.toString().trim();
				// All-digit text is taken as milliseconds. Anything else must parse as an ISO date
				// and becomes midnight of that day in the JVM's zone; other text throws.
				row.set(column, text.matches("\\d+") ? new Timestamp(Long.parseLong(text)) : Timestamp.valueOf(java.time.LocalDate.parse(text).atStartOfDay()));
			} else {
				row.set(column, value.toString());
			}
		}
		return row;
	}

	/**
	 * The custom field values posted with the request: every COLUMN_* parameter.
	 */
	public static HashMap<String, String> getCustomFieldHash(HttpServletRequest request) throws Exception {
		HashMap<String, String> hash = new HashMap<String, String>();
		// Only names starting with COLUMN_ are kept, and getParameter gives the first value of
		// each.
		java.util.Enumeration<String> names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			if (name.startsWith("COLUMN_")) {
				hash.put(name, request.getParameter(name));
			}
		}
		return hash;
	}

	/**
	 * The resource's custom field values posted with the request; a field left empty takes its
	 * posted default (resourcedefaultvalue + field name).
	 */
	public static HashMap<String, String> getResourceCustomFieldHash(HttpServletRequest request) throws Exception {
		return getCustomFieldHash(request, "resourcedefaultvalue");
	}

	/**
	 * As getCustomFieldHash; a field left empty takes the value posted as
	 * defaultValuePrefix + field name, when there is one.
	 */
	public static HashMap<String, String> getCustomFieldHash(HttpServletRequest request, String defaultValuePrefix) throws Exception {
		HashMap<String, String> hash = getCustomFieldHash(request);
		// Only blank or missing values are replaced, and only when the default parameter exists.
		// Example: COLUMN_CHAR1 posted empty with resourcedefaultvalueCOLUMN_CHAR1=x gives x.
		// Replacing through setValue while iterating is allowed for HashMap entries.
		for (java.util.Map.Entry<String, String> entry : hash.entrySet()) {
			if (entry.getValue() == null || entry.getValue().trim().isEmpty()) {
				String defaultValue = request.getParameter(defaultValuePrefix + entry.getKey());
				if (defaultValue != null) {
					entry.setValue(defaultValue);
				}
			}
		}
		return hash;
	}

	/**
	 * The custom field values posted for several accounts: each COLUMN_* parameter with all
	 * its values, one per account.
	 */
	public static HashMap<String, String[]> getCustomFieldArrayHash(HttpServletRequest request) throws Exception {
		// All values of each parameter, so index i belongs to the i-th account.
		HashMap<String, String[]> hash = new HashMap<String, String[]>();
		java.util.Enumeration<String> names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			if (name.startsWith("COLUMN_")) {
				hash.put(name, request.getParameterValues(name));
			}
		}
		return hash;
	}

	private static String at(String[] values, int i) {
		// A null array or an index out of range gives null, so shorter optional arrays leave later
		// accounts without the value.
		return values != null && i < values.length ? values[i] : null;
	}

	private static Object settingAt(Object[] settings, int i) {
		// The same bounds check for the varargs settings; callers that pass fewer settings leave
		// the rest unset.
		return settings != null && i < settings.length ? settings[i] : null;
	}

	/**
	 * The account's flag from a map of account names to "on" (as the add-account forms post
	 * them): null when no map was passed.
	 */
	private static Boolean isOn(Object settings, String accountName) {
		// Null when the setting is not a Map, so the flag is left alone; otherwise true only for
		// the exact text "on", and false for anything else, a missing name included.
		return settings instanceof java.util.Map ? Boolean.valueOf("on".equals(((java.util.Map<?, ?>) settings).get(accountName))) : null;
	}

	/** The Ptrx_Account columns of the account flags the callers pass, by their place in otherSettings. */
	private static final String[] ACCOUNT_FLAG_COLUMNS = {"RESTARTSERVICE", "RESETLOCALSERVICE", null, null, null, null, null, "RECORDRDPSESSION", null,
			"RECORDCLISESSION", null, "RESTARTAPPPOOL", null, "RESETSERVICE", "RESETAPPPOOL", "RESETSCHTASK", "RESETIISWEBCONF", null, null, null, null,
			"WEB_SESSION_RECORDING", "HTTPS_GATEWAY_RECORDING"};

	/**
	 * Adds the accounts named in userLists to the resource, with the password, policy (by
	 * name), description and domain of the same index, passwords encrypted, compliance checked,
	 * custom fields from udfHash, each audited. otherSettings are, in the callers' order: maps of
	 * account names to "on" (restart services, reset local services), the resource groups of each
	 * account, command-line options, -, the LDAP DNs (by index), key files, RDP recording, its old
	 * value, CLI recording, its old value, restart application pools, whether the REST API asks,
	 * reset services, application pools, scheduled tasks and IIS web.config files, the REST API's
	 * custom fields (by index), password resets allowed ("on"/"off"), the secret ids (by index),
	 * the TOTP details (by index), web and gateway session recording, SAP user types. Returns
	 * "SUCCESS", or the reasons of the accounts not added; for the REST API a JSON object of each
	 * account's result.
	 */
	public static String addAccounts(String resourceId, String resourceName, String[] pviewStatus, String[] userLists, String[] password, String[] accPolicy, String[] notes,
			String[] defaultDB, String[] domain, String loginUser, String ipAddress, HashMap udfHash, Object... otherSettings) throws Exception {
		// The text resource id is parsed once for all accounts.
		Long resId = toLong(resourceId);
		StringBuilder errors = new StringBuilder();
		// Setting 12 equal to Boolean.TRUE switches the return value to a JSON string.
		boolean isRestApi = Boolean.TRUE.equals(settingAt(otherSettings, 12));
		org.json.JSONObject results = new org.json.JSONObject();
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// userLists drives the loop; the other arrays are read at the same index through at, so
		// they may be shorter or null.
		for (int i = 0; userLists != null && i < userLists.length; i++) {
			String accountName = userLists[i];
			// Invalid names are skipped with no message.
			if (!isValid(accountName)) {
				continue;
			}
			// An existing account of the name (ignoring case) is reported as failed and skipped.
			if (getAccountId(resId, accountName) != null) {
				errors.append(accountName).append(" : ").append(I18NUserUtil.getMsg("java.AuditConstants.Account_Modification_Failed")).append("\n");
				results.put(accountName, I18NUserUtil.getMsg("java.AuditConstants.Account_Modification_Failed"));
				continue;
			}
			// A missing password is stored as the empty string, with length 0.
			String accountPassword = at(password, i) != null ? at(password, i) : "";
			// The policy is the named one at the same index, else the resource's own policy.
			Long policyId = at(accPolicy, i) != null ? PMPUtils.getPolicyId(at(accPolicy, i)) : null;
			if (policyId == null || policyId == 0) {
				policyId = getResourcePolicyId(resId);
			}
			// the REST API's custom fields (by label) first: a value they refuse leaves no row behind
			Row account = new Row("Ptrx_Account");
			// Setting 17 is a Map keyed by the account's index (Integer i), not by its name.
			Object customFields = settingAt(otherSettings, 17);
			if (customFields instanceof java.util.Map && ((java.util.Map<?, ?>) customFields).get(i) instanceof HashMap) {
				HashMap<?, ?> result = com.adventnet.passtrix.utils.PMPAPIUtils.addAdditionalFields(account, (HashMap<?, ?>) ((java.util.Map<?, ?>) customFields).get(i), false, true);
				if (result.get("message") != null && !"success".equals(result.get("message"))) {
					errors.append(accountName).append(" : ").append(result.get("message")).append("\n");
					results.put(accountName, result.get("message"));
					continue;
				}
			}
			// encrypted first: a password that cannot be encrypted leaves no row behind
			String encrypted = PasstrixCryptoUtil.encrypt(accountPassword);
			// The password row is written on its own first, so its generated PASSWDID can be set
			// on the authentication and account rows.
			DataObject passwordDO = getNewDO();
			Row pass = new Row("Ptrx_Password");
			pass.set("TIMESTAMP", now);
			pass.set("PASSWDLENGTH", Integer.valueOf(accountPassword.length()));
			pass.set("ISALPHANUMERIC", com.adventnet.passtrix.client.util.ClientUtil.isAlphaNumericPassword(accountPassword));
			passwordDO.addRow(pass);
			passwordDO = update(passwordDO);
			Long passwdId = toLong(passwordDO.getFirstRow("Ptrx_Password").get("PASSWDID"));

			// Everything else for the account goes in a single second write.
			DataObject dataObject = getNewDO();
			Row auth = new Row("Ptrx_PassBasedAuthen");
			auth.set("PASSWDID", passwdId);
			auth.set("PASSWORD", encrypted);
			dataObject.addRow(auth);
			account.set("LOGINNAME", accountName);
			account.set("RESOURCEID", resId);
			account.set("PASSWDID", passwdId);
			account.set("PASSWDRULEID", policyId);
			account.set("TIMESTAMP", now);
			account.set("DESCRIPTION", at(notes, i));
			account.set("DOMAINNAME", at(domain, i));
			account.set("EXPIRYSTATUS", "Valid");
			account.set("PASSWRDSYNCSTATUS", "NotChecked");
			// Compliance is checked against the chosen policy and the account name.
			setCompliance(account, accountPassword, policyId, accountName);
			if (udfHash != null && !udfHash.isEmpty()) {
				// The same custom fields apply to every account in the call.
				setResourceValue(account, udfHash);
			}
			// Flags at the positions listed in ACCOUNT_FLAG_COLUMNS; a position that is not a Map
			// leaves its column unset. Example: a Map {acct1=on} at index 7 sets RECORDRDPSESSION
			// true for acct1 and false for any other account added in the same call.
			for (int setting = 0; setting < ACCOUNT_FLAG_COLUMNS.length; setting++) {
				if (ACCOUNT_FLAG_COLUMNS[setting] != null && isOn(settingAt(otherSettings, setting), accountName) != null) {
					account.set(ACCOUNT_FLAG_COLUMNS[setting], isOn(settingAt(otherSettings, setting), accountName));
				}
			}
			// Setting 19 is an array by index; an invalid entry leaves SECRETID unset.
			if (settingAt(otherSettings, 19) instanceof String[] && isValid(at((String[]) settingAt(otherSettings, 19), i))) {
				account.set("SECRETID", at((String[]) settingAt(otherSettings, 19), i));
			}
			dataObject.addRow(account);
			// The linked rows take the ACCOUNTID the account row holds before the write, which
			// ties them to it within this data object.
			if (settingAt(otherSettings, 5) instanceof String[] && isValid(at((String[]) settingAt(otherSettings, 5), i))) {
				Row distinguishedName = new Row("Ptrx_LDAPAccountDN");
				distinguishedName.set("ACCOUNTID", account.get("ACCOUNTID"));
				distinguishedName.set("DISTINGUISHEDNAME", at((String[]) settingAt(otherSettings, 5), i));
				dataObject.addRow(distinguishedName);
			}
			// Setting 18 is keyed by account name; any value other than "off" allows resets.
			Object resetsAllowed = settingAt(otherSettings, 18) instanceof java.util.Map ? ((java.util.Map<?, ?>) settingAt(otherSettings, 18)).get(accountName) : null;
			if (resetsAllowed != null) {
				Row properties = new Row("Ptrx_AccountProperties");
				properties.set("ACCOUNTID", account.get("ACCOUNTID"));
				properties.set("ISRESETALLOWED", Boolean.valueOf(!"off".equals(resetsAllowed)));
				dataObject.addRow(properties);
			}
			// Setting 2 maps the account name to a List of group names, each looked up by MSPUtil;
			// any other value adds no group.
			Object groups = settingAt(otherSettings, 2) instanceof java.util.Map ? ((java.util.Map<?, ?>) settingAt(otherSettings, 2)).get(accountName) : null;
			for (Object group : groups instanceof List ? (List<?>) groups : new ArrayList<Object>()) {
				Row accountGroup = new Row("Ptrx_AccountResGroup");
				accountGroup.set("ACCOUNTID", account.get("ACCOUNTID"));
				accountGroup.set("GROUPID", MSPUtil.getResourceGroupId(String.valueOf(group)));
				dataObject.addRow(accountGroup);
			}
			// Setting 23 is keyed by account name.
			Object userType = settingAt(otherSettings, 23) instanceof java.util.Map ? ((java.util.Map<?, ?>) settingAt(otherSettings, 23)).get(accountName) : null;
			if (userType != null) {
				Row sapAccount = new Row("Ptrx_SAPLogonAccountAttribute");
				sapAccount.set("ACCOUNTID", account.get("ACCOUNTID"));
				sapAccount.set("USER_TYPE", userType);
				dataObject.addRow(sapAccount);
			}
			// Setting 20 is a JSONObject array by index; an entry without a valid TOTP_SECRET adds
			// nothing. Algorithm, digits and validity default to SHA1, 6 and 30, stored as text,
			// and the secret is encrypted.
			org.json.JSONObject totp = settingAt(otherSettings, 20) instanceof org.json.JSONObject[] && i < ((org.json.JSONObject[]) settingAt(otherSettings, 20)).length
					? ((org.json.JSONObject[]) settingAt(otherSettings, 20))[i] : null;
			if (totp != null && isValid(totp.optString("TOTP_SECRET", null))) {
				Row totpRow = new Row("Ptrx_TOTP_Details");
				totpRow.set("ACCOUNTID", account.get("ACCOUNTID"));
				totpRow.set("TOTP_SECRET", PasstrixCryptoUtil.encrypt(totp.getString("TOTP_SECRET")));
				totpRow.set("TOTP_ALGORITHM", totp.optString("TOTP_ALGORITHM", "SHA1"));
				totpRow.set("TOTP_DIGITS", totp.optString("TOTP_DIGITS", "6"));
				totpRow.set("TOTP_VALIDITY", totp.optString("TOTP_VALIDITY", "30"));
				dataObject.addRow(totpRow);
			}
			update(dataObject);
			// File data (setting 6) is stored after the write, with the ACCOUNTID the account row
			// holds at that point.
			if (settingAt(otherSettings, 6) instanceof HashMap) {
				UserDefinedFields.addAccAddnlFileColumnData(account.get("ACCOUNTID"), (HashMap<String, java.io.InputStream>) settingAt(otherSettings, 6), false);
			}
			results.put(accountName, I18NUserUtil.getMsg("java.ProcessUtil.Account__added_successfully"));
			// Each account is audited right after its own write.
			resourceAudit(resourceName, accountName, loginUser, ipAddress, AuditConstants.accountAdded);
		}
		// REST callers get every account's outcome; other callers get SUCCESS or one "name :
		// reason" line per failure.
		if (isRestApi) {
			return results.toString();
		}
		return errors.length() == 0 ? "SUCCESS" : errors.toString();
	}

	/** The Ptrx_Account columns of the account flags ("on"/"off") updateAccount's callers pass, by their place in otherSettings. */
	private static final String[] UPDATED_ACCOUNT_FLAG_COLUMNS = {null, "RESTARTSERVICE", null, "RESETLOCALSERVICE", null, null, "RECORDRDPSESSION",
			"RECORDCLISESSION", "RESTARTAPPPOOL", "RESETSERVICE", "RESETAPPPOOL", "RESETSCHTASK", "RESETIISWEBCONF", null, null, null,
			"WEB_SESSION_RECORDING", "HTTPS_GATEWAY_RECORDING"};

	/**
	 * Changes the account's name, policy (by name), description and domain and its custom
	 * fields, and audits it. otherSettings are, in the callers' order: the resource group names,
	 * restart services ("on"/"off"), command-line options, reset local services, the LDAP DN, key
	 * files, RDP and CLI recording, restart application pools, reset services, application pools,
	 * scheduled tasks and IIS web.config files, password resets allowed ("on"/"off", else kept),
	 * the secret id, the TOTP details (as TOTPUtils.updateTOTPDetails takes them), web and gateway
	 * session recording; a null one is kept. Returns "SUCCESS", or the reason it was not changed.
	 */
	public static String updateAccount(Long accountId, String accountName, String[] accPolicy, String description, String domainName, String defaultDb, HashMap udfHash,
			String ipAddress, String loginUser, String resourceName, Object... otherSettings) throws Exception {
		// A missing account returns the localized failure message before anything changes.
		DataObject dataObject = getObjects("Ptrx_Account", eq("Ptrx_Account", "ACCOUNTID", accountId));
		if (!dataObject.containsTable("Ptrx_Account")) {
			return I18NUserUtil.getMsg("java.AuditConstants.Account_Modification_Failed");
		}
		Row row = dataObject.getFirstRow("Ptrx_Account");
		// A null name, description or domain keeps the stored value.
		setIfNotNull(row, "LOGINNAME", accountName);
		// Only the last entry of accPolicy counts, and an unknown name keeps the current policy.
		String policy = accPolicy != null && accPolicy.length > 0 ? accPolicy[accPolicy.length - 1] : null;
		Long policyId = policy != null ? PMPUtils.getPolicyId(policy) : null;
		if (policyId != null && policyId != 0) {
			row.set("PASSWDRULEID", policyId);
		}
		setIfNotNull(row, "DESCRIPTION", description);
		setIfNotNull(row, "DOMAINNAME", domainName);
		if (udfHash != null && !udfHash.isEmpty()) {
			setResourceValue(row, udfHash);
		}
		// Flags at the UPDATED_ACCOUNT_FLAG_COLUMNS positions are set only when passed as text:
		// "on" gives true, any other text false, and null keeps the value.
		for (int setting = 0; setting < UPDATED_ACCOUNT_FLAG_COLUMNS.length; setting++) {
			if (UPDATED_ACCOUNT_FLAG_COLUMNS[setting] != null && settingAt(otherSettings, setting) instanceof String) {
				row.set(UPDATED_ACCOUNT_FLAG_COLUMNS[setting], Boolean.valueOf("on".equals(settingAt(otherSettings, setting))));
			}
		}
		// Setting 14; null keeps the stored SECRETID.
		setIfNotNull(row, "SECRETID", settingAt(otherSettings, 14));
		dataObject.updateRow(row);
		update(dataObject);
		// A String[] at setting 0 replaces all group links: the existing rows are deleted, then
		// each named group is added through ResourceUtils.addOrUpdate.
		if (settingAt(otherSettings, 0) instanceof String[]) {
			delete(eq("Ptrx_AccountResGroup", "ACCOUNTID", accountId));
			for (String group : (String[]) settingAt(otherSettings, 0)) {
				ResourceUtils.addOrUpdate("Ptrx_AccountResGroup", eq("Ptrx_AccountResGroup", "ACCOUNTID", accountId).and(eq("Ptrx_AccountResGroup", "GROUPID", MSPUtil.getResourceGroupId(group))),
						ResourceUtils.map("ACCOUNTID", accountId, "GROUPID", MSPUtil.getResourceGroupId(group)), ResourceUtils.map());
			}
		}
		// Setting 4 must be valid text to change the DN.
		if (settingAt(otherSettings, 4) instanceof String && isValid((String) settingAt(otherSettings, 4))) {
			ResourceUtils.addOrUpdate("Ptrx_LDAPAccountDN", eq("Ptrx_LDAPAccountDN", "ACCOUNTID", accountId), ResourceUtils.map("ACCOUNTID", accountId),
					ResourceUtils.map("DISTINGUISHEDNAME", settingAt(otherSettings, 4)));
		}
		// Setting 13 acts only on exactly "on" or "off"; anything else keeps the stored value.
		if ("on".equals(settingAt(otherSettings, 13)) || "off".equals(settingAt(otherSettings, 13))) {
			ResourceUtils.addOrUpdate("Ptrx_AccountProperties", eq("Ptrx_AccountProperties", "ACCOUNTID", accountId), ResourceUtils.map("ACCOUNTID", accountId),
					ResourceUtils.map("ISRESETALLOWED", Boolean.valueOf("on".equals(settingAt(otherSettings, 13)))));
		}
		// Setting 5 is file data, passed with true, unlike the add path.
		if (settingAt(otherSettings, 5) instanceof HashMap) {
			UserDefinedFields.addAccAddnlFileColumnData(accountId, (HashMap<String, java.io.InputStream>) settingAt(otherSettings, 5), true);
		}
		// Setting 15 goes to TOTPUtils whole.
		if (settingAt(otherSettings, 15) instanceof org.json.JSONObject) {
			com.adventnet.passtrix.utils.TOTPUtils.updateTOTPDetails(accountId, (org.json.JSONObject) settingAt(otherSettings, 15));
		}
		// Audited with the stored login name after the change.
		resourceAudit(resourceName, (String) row.get("LOGINNAME"), loginUser, ipAddress, AuditConstants.accountModified);
		return "SUCCESS";
	}

	/**
	 * Adds a resource with one account from an import row, in the importing user's name.
	 * otherSettings are, in the callers' order: command-line options, the account's LDAP DN (or
	 * a table of it under LDAPACCOUNTDN), the sharing, the file format, the resource group name,
	 * its ResGroupHandlerForResImport, the resource's and the account's password policy ids.
	 * Returns "SUCCESS", or the reason it was not added.
	 */
	public static String importResource(String resourceName, String dnsName, String description, String department, String location, String osType,
			String accountName, String password, String resourceNameAgain, String accountDesc, String loginUser, String ipAddress, HashMap importHash,
			String resourceUrl, Object... otherSettings) throws Exception {
		// Builds the same ResourceDetails that addResource takes; no domain name is set here.
		com.adventnet.passtrix.utils.ResourceDetails rDetails = new com.adventnet.passtrix.utils.ResourceDetails();
		rDetails.setResourceName(resourceName);
		rDetails.setDnsName(dnsName);
		rDetails.setDescription(description);
		rDetails.setDepartment(department);
		rDetails.setLocation(location);
		rDetails.setResourceType(osType);
		rDetails.setResourceURL(resourceUrl);
		rDetails.setLoginUser(loginUser);
		rDetails.setIpAddress(ipAddress);
		// Setting 6 is the resource policy id, turned back into a name because addResource looks
		// policies up by name.
		if (settingAt(otherSettings, 6) instanceof Long) {
			rDetails.setPolicy(PMPUtils.getPolicyName((Long) settingAt(otherSettings, 6)));
		}
		// A failed resource add returns its message, and the account is then not attempted.
		String result = addResource(rDetails);
		if (!"SUCCESS".equals(result)) {
			return result;
		}
		Long resourceId = rDetails.getResourceId();
		// The resource group (setting 4, valid text) is handled only when a
		// ResGroupHandlerForResImport is passed at setting 5.
		if (settingAt(otherSettings, 5) instanceof com.adventnet.passtrix.resourcegroup.utils.ResGroupHandlerForResImport && settingAt(otherSettings, 4) instanceof String
				&& isValid((String) settingAt(otherSettings, 4))) {
			((com.adventnet.passtrix.resourcegroup.utils.ResGroupHandlerForResImport) settingAt(otherSettings, 5)).handleResGroupAddOrUpdate(loginUser, ipAddress,
					(String) settingAt(otherSettings, 4), getUserId(loginUser), getResourcePolicyId(resourceId), resourceId);
		}
		// Without a valid account name, the resource alone is the result.
		if (!isValid(accountName)) {
			return result;
		}
		return addImportedAccount(resourceId, resourceName, accountName, password, accountDesc, loginUser, ipAddress, importHash, otherSettings);
	}

	/** Adds the account of an import row with its LDAP DN and password policy (otherSettings as importResource takes them). */
	private static String addImportedAccount(Long resourceId, String resourceName, String accountName, String password, String accountDesc, String loginUser,
			String ipAddress, HashMap importHash, Object... otherSettings) throws Exception {
		// Setting 1 is either a Map holding LDAPACCOUNTDN or the DN itself; only a String is used.
		Object distinguishedName = settingAt(otherSettings, 1) instanceof java.util.Map ? ((java.util.Map<?, ?>) settingAt(otherSettings, 1)).get("LDAPACCOUNTDN") : settingAt(otherSettings, 1);
		// Setting 7 is the account policy id, turned back into a name.
		String accountPolicy = settingAt(otherSettings, 7) instanceof Long ? PMPUtils.getPolicyName((Long) settingAt(otherSettings, 7)) : null;
		// The five nulls fill settings 0 to 4, so the DN array lands at setting 5, where
		// addAccounts reads LDAP DNs.
		return addAccounts(String.valueOf(resourceId), resourceName, null, new String[] {accountName}, new String[] {password}, new String[] {accountPolicy},
				new String[] {accountDesc}, null, null, loginUser, ipAddress, importHash, null, null, null, null, null,
				new String[] {distinguishedName instanceof String ? (String) distinguishedName : null});
	}

	/**
	 * As importResource, but an existing resource of the name gets the account added (or its
	 * password changed when it has it already).
	 */
	public static String importResourceUpdate(String resourceName, String dnsName, String description, String department, String location, String osType,
			String accountName, String password, String resourceNameAgain, String accountDesc, String loginUser, String ipAddress, HashMap importHash,
			String resourceUrl, Object... otherSettings) throws Exception {
		// A resource unknown by name goes through the full import path.
		Long resourceId = getResourceId(resourceName, null);
		if (resourceId == 0) {
			return importResource(resourceName, dnsName, description, department, location, osType, accountName, password, resourceNameAgain, accountDesc, loginUser, ipAddress, importHash, resourceUrl,
					otherSettings);
		}
		// Without a valid account name, the existing resource is left alone and SUCCESS is
		// returned.
		if (!isValid(accountName)) {
			return "SUCCESS";
		}
		Long accountId = getAccountId(resourceId, accountName);
		// An existing account only has its password replaced through ChangePassword; the other
		// import columns are not applied to it.
		if (accountId != null) {
			return ChangePassword(accountName, accountId, resourceName, null, password, accountDesc, loginUser, ipAddress, false) ? "SUCCESS" : I18NUserUtil.getMsg("java.AuditConstants.Account_Modification_Failed");
		}
		// A new account on the existing resource.
		return addImportedAccount(resourceId, resourceName, accountName, password, accountDesc, loginUser, ipAddress, importHash, otherSettings);
	}

	/**
	 * Moves the resource to the new owner: Ptrx_Owner and the resource's membership of the old
	 * owner's default group, which becomes the new owner's default group. Returns a message.
	 */
	public static String changeResourceOwner(Long resourceId, Long oldUserId, Long newUserId, Object[] defaultGroupIds) throws Exception {
		// Both the resource and the old owner must match; otherwise the localized N/A text comes
		// back and nothing changes.
		DataObject dataObject = getObjects("Ptrx_Owner", eq("Ptrx_Owner", "RESOURCEID", resourceId).and(eq("Ptrx_Owner", "USERID", oldUserId)));
		if (!dataObject.containsTable("Ptrx_Owner")) {
			return I18NUserUtil.getMsg("java.AddAccountAction.NA");
		}
		Row owner = dataObject.getFirstRow("Ptrx_Owner");
		owner.set("USERID", newUserId);
		dataObject.updateRow(owner);
		update(dataObject);
		Long oldGroup = getDefaultGroupId(oldUserId);
		Long newGroup = getDefaultGroupId(newUserId);
		// The default-group move happens only when both owners have a default group: the resource
		// leaves the old one and joins the new one, unless it is already a member there.
		if (oldGroup != null && newGroup != null) {
			delete(eq("Ptrx_ResourceGroupMembers", "GROUPID", oldGroup).and(eq("Ptrx_ResourceGroupMembers", "RESOURCEID", resourceId)));
			addGroup(newGroup, new String[] {String.valueOf(resourceId)});
		}
		return "SUCCESS";
	}

	/**
	 * Moves every resource of the old owner to the new one. Returns a message.
	 */
	public static String changeOwner(Long oldUserId, Long newUserId) throws Exception {
		// One changeResourceOwner call per resource the old owner holds; their messages are not
		// collected.
		for (Object resourceId : columnValues(getObjects("Ptrx_Owner", eq("Ptrx_Owner", "USERID", oldUserId)), "Ptrx_Owner", "RESOURCEID")) {
			changeResourceOwner(toLong(resourceId), oldUserId, newUserId, null);
		}
		return "SUCCESS";
	}

	/**
	 * Adds a resource for an agent-managed device of the given type, owned by the user, and
	 * returns whether it was created now, with its id.
	 */
	public static java.util.AbstractMap.SimpleEntry<Boolean, Long> addAgent(String resourceName, String dnsName, String description, String resourceType, Long userId) throws Exception {
		Long resourceId = getResourceId(resourceName, null);
		// An existing resource of that name returns false with its id, left as it is.
		if (resourceId != 0) {
			return new java.util.AbstractMap.SimpleEntry<Boolean, Long>(false, resourceId);
		}
		com.adventnet.passtrix.utils.ResourceDetails rDetails = new com.adventnet.passtrix.utils.ResourceDetails();
		rDetails.setResourceName(resourceName);
		rDetails.setDnsName(dnsName);
		rDetails.setDescription(description);
		rDetails.setResourceType(resourceType);
		// The owner goes in as a login name, since addResource looks owners up by name; an unknown
		// id gives a null name and no owner.
		rDetails.setLoginUser(getUserName(userId));
		rDetails.setIpAddress("localhost");
		boolean created = "SUCCESS".equals(addResource(rDetails));
		// The id is read again by name; 0 when the add failed.
		return new java.util.AbstractMap.SimpleEntry<Boolean, Long>(created, getResourceId(resourceName, null));
	}


	// ------------------------------------------------------------------------------ users (writes)

	/**
	 * Adds a local user (domain "-") with login name, e-mail, password, policy, role,
	 * department, location and names. Returns "SUCCESS", or the reason it was not added.
	 */
	public static String addNewUser(String userName, String loginName, String email, String password, String policy, String role, String dept, String location,
			int serverPort, String firstName, String lastName, Object... otherSettings) throws Exception {
		// its callers (ImportFromADController, AddAPIUser) pass no mail flag: their settings from the landline on stand one place earlier
		Object[] settings = otherSettings;
		// Only arrays longer than two are shifted: elements 0 and 1 stay, a null goes to index 2,
		// and the rest move up one. Example: [a, b, c, d] becomes [a, b, null, c, d].
		if (otherSettings != null && otherSettings.length > 2) {
			settings = new Object[otherSettings.length + 1];
			System.arraycopy(otherSettings, 0, settings, 0, 2);
			System.arraycopy(otherSettings, 2, settings, 3, otherSettings.length - 2);
		}
		// Local domain (null).
		return addNewUser(userName, null, loginName, email, password, policy, role, dept, location, serverPort, firstName, lastName, settings);
	}

	/**
	 * Adds a user of the login domain (local when null): the user, login, account with its
	 * role and password, e-mail contact, details and the user's default resource group, then
	 * audits it. Returns "SUCCESS", or the reason it was not added.
	 */
	public static String addNewUser(String userName, String domainName, String loginName, String email, String password, String policy, String role, String dept,
			String location, int serverPort, String firstName, String lastName, Object... otherSettings) throws Exception {
		// An invalid login name returns the user-addition-failed audit type, an existing one a
		// localized message; nothing is written in either case.
		if (!isValid(loginName)) {
			return AuditConstants.userAdditionFailed;
		}
		if (isUserExists(loginName)) {
			return I18NUserUtil.getMsg("java.ActiveDirectoryUtil.User_already_exists");
		}
		// Same policy fallback as addGroup.
		Long policyId = policy != null ? PMPUtils.getPolicyId(policy) : null;
		if (policyId == null || policyId == 0) {
			policyId = getDefaultPasswordRuleId();
		}
		DataObject dataObject = getNewDO();
		Row userRow = new Row("AaaUser");
		// FIRST_NAME holds the login name and MIDDLE_NAME the first name.
		userRow.set("FIRST_NAME", loginName);
		userRow.set("MIDDLE_NAME", firstName);
		userRow.set("LAST_NAME", lastName);
		userRow.set("CREATEDTIME", System.currentTimeMillis());
		dataObject.addRow(userRow);

		Row contactRow = new Row("AaaContactInfo");
		contactRow.set("EMAILID", email != null ? email.trim() : null);
		dataObject.addRow(contactRow);
		Row userContactRow = new Row("AaaUserContactInfo");
		// The dependent rows take the ids held by the rows created above, before anything is
		// written, so all of them reach the store through one data object.
		userContactRow.set("USER_ID", userRow.get("USER_ID"));
		userContactRow.set("CONTACTINFO_ID", contactRow.get("CONTACTINFO_ID"));
		dataObject.addRow(userContactRow);

		Row detailsRow = new Row("Ptrx_UserDetails");
		detailsRow.set("USERID", userRow.get("USER_ID"));
		detailsRow.set("DEPT", dept);
		detailsRow.set("LOCATION", location);
		// Web access on by default (1).
		detailsRow.set("WEBACCESSSTATUS", 1L);
		dataObject.addRow(detailsRow);

		Row loginRow = new Row("AaaLogin");
		loginRow.set("USER_ID", userRow.get("USER_ID"));
		loginRow.set("NAME", loginName);
		// Domain names are stored trimmed and in upper case; an invalid one becomes "-", the local
		// domain.
		loginRow.set("DOMAINNAME", isValid(domainName) ? domainName.trim().toUpperCase() : "-");
		dataObject.addRow(loginRow);

		Row accountRow = new Row("AaaAccount");
		accountRow.set("LOGIN_ID", loginRow.get("LOGIN_ID"));
		// Service, profile and role ids are looked up by AuthUtil by name.
		accountRow.set("SERVICE_ID", com.adventnet.authentication.util.AuthUtil.getServiceId("System"));
		accountRow.set("ACCOUNTPROFILE_ID", com.adventnet.authentication.util.AuthUtil.getAccountProfileId("Profile 1"));
		dataObject.addRow(accountRow);

		Row roleRow = new Row("AaaAuthorizedRole");
		roleRow.set("ACCOUNT_ID", accountRow.get("ACCOUNT_ID"));
		roleRow.set("ROLE_ID", com.adventnet.authentication.util.AuthUtil.getRoleId(role));
		dataObject.addRow(roleRow);

		Row passwordRow = new Row("AaaPassword");
		passwordRow.set("PASSWORD", password);
		passwordRow.set("PASSWDPROFILE_ID", com.adventnet.authentication.util.AuthUtil.getPasswordProfileId("Profile 1"));
		passwordRow.set("PASSWDRULE_ID", policyId);
		dataObject.addRow(passwordRow);
		Row accPasswordRow = new Row("AaaAccPassword");
		accPasswordRow.set("ACCOUNT_ID", accountRow.get("ACCOUNT_ID"));
		accPasswordRow.set("PASSWORD_ID", passwordRow.get("PASSWORD_ID"));
		dataObject.addRow(accPasswordRow);

		// Every new user gets a top-level Default Group with the chosen policy; addResource later
		// puts the user's resources in it.
		Row groupRow = new Row("Ptrx_ResourceGroup");
		groupRow.set("GROUPNAME", DEFAULT_GROUP_NAME);
		groupRow.set("GROUPDESC", I18NUserUtil.getMsg("java.PersistenceHandler.All_the_resources_created_by"));
		groupRow.set("PARENT_ID", 0L);
		groupRow.set("NO_OF_PARENTS", 0L);
		groupRow.set("GLOBAL_PARENT_ID", 0L);
		groupRow.set("NO_OF_GLOBAL_PARENTS", 0L);
		groupRow.set("PASSWDRULEID", policyId);
		groupRow.set("USERID", userRow.get("USER_ID"));
		groupRow.set("TIMESTAMP", new Timestamp(System.currentTimeMillis()));
		dataObject.addRow(groupRow);

		// AuthUtil.createUserAccount receives every row at once; the settings and then the audit
		// follow only when it returns.
		com.adventnet.authentication.util.AuthUtil.createUserAccount(dataObject);
		// USER_ID is read from the user row after createUserAccount.
		setUserSettings(toLong(userRow.get("USER_ID")), otherSettings);
		String operator = PasstrixliteUtil.getLoginName();
		userAudit(loginName, operator != null ? operator : "System", "localhost", AuditConstants.userAdded);
		return "SUCCESS";
	}

	/** The Ptrx_AaaContactInfo columns of the phone settings addNewUser's and updateUser's callers pass, from otherSettings[3]. */
	private static final String[] USER_CONTACT_COLUMNS = {"LANDLINE_COUNTRYCODE", "LANDLINE", "EXTENSION", "MOBILE_COUNTRYCODE", "MOBILE", "PRIMARYCONTACT"};

	/**
	 * Stores the user settings the callers of addNewUser and updateUser pass after the names, in
	 * their order: two-factor authentication on, the RSA SecurID name, whether to mail the user,
	 * landline country code, landline, extension, mobile country code, mobile, primary contact,
	 * the PhoneFactor name, -, -, the RADIUS name, -, -, -, -, web access (1 or 0), REST API access
	 * (1 or 0), the new REST API token, its expiry, host name check, allowed host names, -, -, -,
	 * the token's validity in days. A setting not passed is kept.
	 */
	private static void setUserSettings(Long userId, Object... otherSettings) throws Exception {
		// Phone columns come from settings 3 to 8. Only String values are written, so a null keeps
		// the stored value.
		java.util.Map<String, Object> contact = new java.util.LinkedHashMap<String, Object>();
		for (int i = 0; i < USER_CONTACT_COLUMNS.length; i++) {
			if (settingAt(otherSettings, 3 + i) instanceof String) {
				contact.put(USER_CONTACT_COLUMNS[i], settingAt(otherSettings, 3 + i));
			}
		}
		if (!contact.isEmpty()) {
			// ResourceUtils.addOrUpdate with the key map and the values.
			ResourceUtils.addOrUpdate("Ptrx_AaaContactInfo", eq("Ptrx_AaaContactInfo", "USERID", userId), ResourceUtils.map("USERID", userId), contact);
		}
		java.util.Map<String, Object> details = new java.util.LinkedHashMap<String, Object>();
		// The RSA, PhoneFactor and RADIUS names sit at 1, 9 and 12.
		String[] names = {"RSAUSERNAME", "PHONEFACTORUSERNAME", "RADIUSUSERNAME"};
		int[] places = {1, 9, 12};
		for (int i = 0; i < names.length; i++) {
			if (settingAt(otherSettings, places[i]) instanceof String) {
				details.put(names[i], settingAt(otherSettings, places[i]));
			}
		}
		// Web access (setting 17) must be a Long.
		if (settingAt(otherSettings, 17) instanceof Long) {
			details.put("WEBACCESSSTATUS", settingAt(otherSettings, 17));
		}
		if (!details.isEmpty()) {
			ResourceUtils.addOrUpdate("Ptrx_UserDetails", eq("Ptrx_UserDetails", "USERID", userId), ResourceUtils.map("USERID", userId), details);
		}
		// Setting 0 as a Boolean or text: "true" in any case turns two-factor authentication on,
		// anything else turns it off; other types, null included, leave it as it is.
		Object twoFactor = settingAt(otherSettings, 0);
		if (twoFactor instanceof Boolean || twoFactor instanceof String) {
			if (Boolean.parseBoolean(String.valueOf(twoFactor))) {
				TwoFactorAuthUtils.updateTwoFactorEnabledUser(userId, null, "localhost", (Boolean) null);
			} else {
				TwoFactorAuthUtils.updateTwoFactorDisabledUser(userId, null, "localhost");
			}
		}
		// A token is stored only when setting 19 is text and settings 18 and 20 are Longs; the
		// host name check (21) is true only for Boolean.TRUE, and setting 26 is passed only when
		// it is a Long.
		if (settingAt(otherSettings, 19) instanceof String && settingAt(otherSettings, 18) instanceof Long && settingAt(otherSettings, 20) instanceof Long) {
			// hashed as the program stores a user's REST API token (UserDataRequestMethods)
			com.adventnet.passtrix.mobileapi.PMPAPIUtil.addApiAuthToken(com.adventnet.passtrix.mobileapi.PMPAPIUtil.getAPIEncryptedAuthToken((String) settingAt(otherSettings, 19), "SHA-512"),
					userId, com.adventnet.passtrix.mobileapi.PMPAPIUtil.getDBSaltValue(), (Long) settingAt(otherSettings, 20), Boolean.TRUE.equals(settingAt(otherSettings, 21)),
					(String) settingAt(otherSettings, 22), (Long) settingAt(otherSettings, 18), false, com.adventnet.passtrix.mobileapi.PMPAPIUtil.PMP_REST_API, false, false,
					settingAt(otherSettings, 26) instanceof Long ? (Long) settingAt(otherSettings, 26) : null);
		}
	}

	/**
	 * Changes the user of this login name: e-mail, department, location, names and, when
	 * given, the login domain, password, password policy (by name), role and the otherSettings of
	 * addNewUser. Returns "SUCCESS", or the reason it was not changed.
	 */
	public static String updateUser(String userName, String domainName, String loginName, String email, String password, String policy, String role, String dept,
			String location, int serverPort, String firstName, String lastName, Object... otherSettings) throws Exception {
		// Users are found by login name ignoring case; unknown ones return the localized
		// import-failed message.
		Long userId = getUserId(loginName);
		if (userId == 0) {
			return I18NUserUtil.getMsg("java.ImportUsersAction.Users_import_failed");
		}
		// Name and e-mail change through the joined user data object. A null first or last name
		// keeps the stored one, and the e-mail changes only when the user has a contact row.
		DataObject dataObject = getAllUserInfoDO(loginName);
		if (dataObject.containsTable("AaaUser")) {
			Row userRow = dataObject.getFirstRow("AaaUser");
			setIfNotNull(userRow, "MIDDLE_NAME", firstName);
			setIfNotNull(userRow, "LAST_NAME", lastName);
			dataObject.updateRow(userRow);
		}
		if (email != null && dataObject.containsTable("AaaContactInfo")) {
			Row contactRow = dataObject.getFirstRow("AaaContactInfo");
			contactRow.set("EMAILID", email.trim());
			dataObject.updateRow(contactRow);
		}
		update(dataObject);
		// Department and location change only when a details row exists.
		DataObject details = getObjects("Ptrx_UserDetails", eq("Ptrx_UserDetails", "USERID", userId));
		if (details.containsTable("Ptrx_UserDetails")) {
			Row row = details.getFirstRow("Ptrx_UserDetails");
			setIfNotNull(row, "DEPT", dept);
			setIfNotNull(row, "LOCATION", location);
			details.updateRow(row);
			update(details);
		}
		// A valid domain is stored trimmed and in upper case on every login of the user.
		if (isValid(domainName)) {
			ResourceUtils.addOrUpdate("AaaLogin", eq("AaaLogin", "USER_ID", userId), ResourceUtils.map(), ResourceUtils.map("DOMAINNAME", domainName.trim().toUpperCase()));
		}
		Long policyId = policy != null ? PMPUtils.getPolicyId(policy) : null;
		// The login password row is reached through user, AaaAccount and AaaAccPassword. Nothing
		// changes unless it exists and a valid password or a known policy was given.
		Object passwordId = firstValue("AaaAccPassword", "PASSWORD_ID", "ACCOUNT_ID", getAaaAccountId(userId));
		if (passwordId != null && (isValid(password) || (policyId != null && policyId != 0))) {
			DataObject passwords = getObjects("AaaPassword", eq("AaaPassword", "PASSWORD_ID", passwordId));
			Row row = passwords.getFirstRow("AaaPassword");
			if (isValid(password)) {
				// salted and hashed as PMPAuthenticator stores a sign-in password
				String salt = com.adventnet.passtrix.utils.PasswordGenerator.generatePassword(15, 15, false, false, 0, false, true);
				// A fresh 15-character salt for each change; ALGORITHM, SALT and PASSWORD are set
				// together so they stay consistent.
				row.set("ALGORITHM", "SHA-512");
				row.set("SALT", salt);
				row.set("PASSWORD", com.adventnet.authentication.util.AuthUtil.getEncryptedPassword(password, salt, "SHA-512"));
			}
			if (policyId != null && policyId != 0) {
				row.set("PASSWDRULE_ID", policyId);
			}
			passwords.updateRow(row);
			update(passwords);
		}
		// A role change rewrites the first AaaAuthorizedRole row of the account.
		if (role != null) {
			Long accountId = getAaaAccountId(userId);
			DataObject roles = getObjects("AaaAuthorizedRole", eq("AaaAuthorizedRole", "ACCOUNT_ID", accountId));
			if (roles.containsTable("AaaAuthorizedRole")) {
				Row row = roles.getFirstRow("AaaAuthorizedRole");
				row.set("ROLE_ID", com.adventnet.authentication.util.AuthUtil.getRoleId(role));
				roles.updateRow(row);
				update(roles);
			}
		}
		// The settings and the audit follow every change above.
		setUserSettings(userId, otherSettings);
		String operator = PasstrixliteUtil.getLoginName();
		userAudit(loginName, operator != null ? operator : "System", "localhost", AuditConstants.userModified);
		return "SUCCESS";
	}

	/**
	 * The name of the password policy of the user's login password (AaaPassword.PASSWDRULE_ID).
	 */
	public static String getUserPolicy(Long userId) throws Exception {
		// Three hops: user to AaaAccount, to AaaAccPassword, to AaaPassword's rule; a missing link
		// falls back to the default policy name.
		Long accountId = getAaaAccountId(userId);
		Object passwordId = firstValue("AaaAccPassword", "PASSWORD_ID", "ACCOUNT_ID", accountId);
		String policy = getRuleName(toLong(firstValue("AaaPassword", "PASSWDRULE_ID", "PASSWORD_ID", passwordId)));
		return policy != null ? policy : getDefaultRule();
	}

	// ------------------------------------------------------------------------------ policies (writes)

	/**
	 * Stores the settings of the password policy (AaaPasswordRule and Ptrx_PasswordRule).
	 */
	public static void PasswordRuleSetting(Long ruleId, String name, String description, int minLength, int maxLength, String mixedCase, int noOfLower, int noOfUpper,
			int noOfNumbers, int noOfSpecial, String beginChar, String reqSpecial, String allowName, int oldPasswordNo, int expiryDays, String allowNumber,
			String charsNotAllowed) throws Exception {
		// An unknown rule id is ignored.
		DataObject dataObject = getObjects("AaaPasswordRule", eq("AaaPasswordRule", "PASSWDRULE_ID", ruleId));
		if (!dataObject.containsTable("AaaPasswordRule")) {
			return;
		}
		// Name, description, lengths and expiry go to AaaPasswordRule; the character rules go to
		// Ptrx_PasswordRule.
		Row rule = dataObject.getFirstRow("AaaPasswordRule");
		rule.set("NAME", name);
		rule.set("DESCRIPTION", description);
		rule.set("MIN_LENGTH", minLength);
		rule.set("MAX_LENGTH", maxLength);
		rule.set("EXP_AFTER", expiryDays);
		dataObject.updateRow(rule);
		update(dataObject);
		DataObject ptrxRule = getObjects("Ptrx_PasswordRule", eq("Ptrx_PasswordRule", "PASSWDRULEID", ruleId));
		boolean existingRule = ptrxRule.containsTable("Ptrx_PasswordRule");
		Row row;
		// A missing Ptrx_PasswordRule row is created. Only an existing one is marked updated,
		// since a row added to the data object is written as new.
		if (ptrxRule.containsTable("Ptrx_PasswordRule")) {
			row = ptrxRule.getFirstRow("Ptrx_PasswordRule");
		} else {
			row = new Row("Ptrx_PasswordRule");
			row.set("PASSWDRULEID", ruleId);
			ptrxRule.addRow(row);
		}
		row.set("MIXEDCASE", mixedCase);
		row.set("NOOFLOWER", noOfLower);
		row.set("NOOFUPPER", noOfUpper);
		row.set("NOOFNUMBERS", noOfNumbers);
		row.set("NOOFSPECIAL", noOfSpecial);
		row.set("BEGINCHAR", beginChar);
		row.set("REQSPECIAL", reqSpecial);
		row.set("ALLOWNAME", allowName);
		row.set("OLDPASSWDNUM", oldPasswordNo);
		row.set("ALLOWNUMBER", allowNumber);
		row.set("REQNOTCHARS", charsNotAllowed);
		if (existingRule) {
			ptrxRule.updateRow(row);
		}
		update(ptrxRule);
	}

	/**
	 * Deletes the password policies that nothing uses and that are not the default one,
	 * auditing each. Returns a message naming those deleted and those kept.
	 */
	public static String deleteRule(String[] ruleIds, String loginUser, String ipAddress) throws Exception {
		StringBuilder deleted = new StringBuilder();
		StringBuilder kept = new StringBuilder();
		// Read once, before the loop.
		String defaultRule = getDefaultRule();
		for (String id : ruleIds) {
			Long ruleId = toLong(id);
			String name = getRuleName(ruleId);
			// Unknown ids are skipped.
			if (name == null) {
				continue;
			}
			// A policy is kept when it is the default one or when any resource, account or
			// resource group uses it.
			boolean used = name.equals(defaultRule)
					|| getObjects("Ptrx_Resource", eq("Ptrx_Resource", "PASSWDRULEID", ruleId)).containsTable("Ptrx_Resource")
					|| getObjects("Ptrx_Account", eq("Ptrx_Account", "PASSWDRULEID", ruleId)).containsTable("Ptrx_Account")
					|| getObjects("Ptrx_ResourceGroup", eq("Ptrx_ResourceGroup", "PASSWDRULEID", ruleId)).containsTable("Ptrx_ResourceGroup");
			if (used) {
				kept.append(kept.length() > 0 ? ", " : "").append(name);
				continue;
			}
			// Ptrx_PasswordRule goes first, then AaaPasswordRule.
			delete(eq("Ptrx_PasswordRule", "PASSWDRULEID", ruleId));
			delete(eq("AaaPasswordRule", "PASSWDRULE_ID", ruleId));
			deleted.append(deleted.length() > 0 ? ", " : "").append(name);
			resourceAudit(name + I18NUserUtil.getMsg("java.EditRule._Password_Policy"), I18NUserUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.passwordPolicyDeleted);
		}
		// SUCCESS when nothing was kept; otherwise the deleted names, " / ", and the kept names,
		// e.g. "B / Strong" when B was deleted and the default Strong kept.
		return kept.length() == 0 ? "SUCCESS" : deleted + " / " + kept;
	}

	/**
	 * Deletes the resource types that no resource is of.
	 */
	public static void deleteType(String[] osIds) throws Exception {
		for (String id : osIds) {
			Long osId = toLong(id);
			// A type that any resource still belongs to stays, and nothing reports that.
			if (!getObjects("Ptrx_ResourceSystemMembers", eq("Ptrx_ResourceSystemMembers", "OSID", osId)).containsTable("Ptrx_ResourceSystemMembers")) {
				delete(eq("Ptrx_ResourceSystem", "OSID", osId));
			}
		}
	}

	// ------------------------------------------------------------------------------ group deletes by accounts

	/**
	 * The ids of the resources of the resource group.
	 */
	public static String[] getcommonIds(String groupId) throws Exception {
		// Ids as text, in row order.
		List<Object> ids = columnValues(getObjects("Ptrx_ResourceGroupMembers", eq("Ptrx_ResourceGroupMembers", "GROUPID", toLong(groupId))), "Ptrx_ResourceGroupMembers", "RESOURCEID");
		String[] result = new String[ids.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = String.valueOf(ids.get(i));
		}
		return result;
	}

	/**
	 * The ids of the accounts of these resources.
	 */
	public static String[] getAccountIds(String[] resourceIds) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (String resourceId : resourceIds) {
			// Long.parseLong throws on non-numeric ids.
			for (Long id : getAccountId(Long.parseLong(resourceId))) {
				ids.add(String.valueOf(id));
			}
		}
		return ids.toArray(new String[ids.size()]);
	}

	// ------------------------------------------------------------------------------ sharing (writes)

	/**
	 * Shares the resource group with user groups: the given read-only, read-write and full
	 * access groups replace the old ones (Ptrx_ResGrpUserGroup), then the change is audited.
	 */
	public static void groupUserGroupShare(Object groupId, String loginUser, Long userId, String ipAddress, Object[] readGroups, Object[] writeGroups,
			Object[] completeGroups, Object[] readOld, Object[] writeOld, Object[] completeOld, String notifyShare) throws Exception {
		// The group id may be text or a number.
		Long resGroupId = toLong(groupId);
		List<Object> old = new ArrayList<Object>();
		// All old shares, at any access, are gathered into one id list and removed together.
		for (Object[] ids : new Object[][] {readOld, writeOld, completeOld}) {
			if (ids != null) {
				for (Object id : ids) {
					old.add(toLong(id));
				}
			}
		}
		// With no old groups nothing is deleted, so the new rows are added next to the existing
		// ones.
		if (!old.isEmpty()) {
			delete(eq("Ptrx_ResGrpUserGroup", "GROUPID", resGroupId).and(new Criteria(new Column("Ptrx_ResGrpUserGroup", "USERGROUPID"), old.toArray(), QueryConstants.IN)));
		}
		DataObject dataObject = getNewDO();
		String[] accessTypes = {"readonly", "readwrite", "complete"};
		Object[][] groups = {readGroups, writeGroups, completeGroups};
		// The three arrays map to readonly, readwrite and complete by position, and each row also
		// records userId.
		for (int i = 0; i < accessTypes.length; i++) {
			if (groups[i] == null) {
				continue;
			}
			for (Object id : groups[i]) {
				Row row = new Row("Ptrx_ResGrpUserGroup");
				row.set("GROUPID", resGroupId);
				row.set("USERGROUPID", toLong(id));
				row.set("ACCESSTYPE", accessTypes[i]);
				row.set("USERID", userId);
				dataObject.addRow(row);
			}
		}
		// All new rows go in one write, then the audit under the group name plus the localized
		// suffix.
		update(dataObject);
		String groupName = (String) firstValue("Ptrx_ResourceGroup", "GROUPNAME", "GROUPID", resGroupId);
		resourceAudit(groupName + I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"), I18NUserUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.resourceGroupUserGroupShareChanged);
	}

	// ------------------------------------------------------------------------------ agents and remote reset

	/**
	 * The PORT of the resource's two-way agent (its row in Ptrx_ResourceAgentPort; the resource
	 * found by its DNS name when resourceId is null), else null: one-way agents have no port.
	 */
	public static String getAgentPort(String dnsName, String domainName, Long resourceId) throws Exception {
		// When no id is given, the resource is found by exact DNS name, and the first match wins.
		if (resourceId == null) {
			resourceId = toLong(firstValue("Ptrx_Resource", "RESOURCEID", "IPADDRESS", dnsName));
		}
		// PORT is cast to String; an unknown resource gives null.
		return resourceId == null ? null : (String) firstValue("Ptrx_ResourceAgentPort", "PORT", eq("Ptrx_ResourceAgentPort", "RESOURCEID", resourceId).and(eq("Ptrx_ResourceAgentPort", "ISONEWAYAGENT", Boolean.FALSE)));
	}

	/**
	 * Queues the operation (CHANGEPASSWORD, VERIFYPASSWORD) for the agent of the account's
	 * resource (Ptrx_AgentOperation), TRIGGERED, as the agent's poll (AgentDBUtil) and the
	 * completion (AgentPasswordResetHandler) read it. Returns "AGENT_SUCCESS", or the reason it was not queued.
	 */
	public static String initiateAgentOperation(Long accountId, String newPassword, Properties passwordProps, String operation, boolean isRetry) throws Exception {
		// An account whose resource has no Ptrx_ResourceAgentPort row is refused with the
		// agent-not-running message, and nothing is queued.
		Long resourceId = toLong(firstValue("Ptrx_Account", "RESOURCEID", "ACCOUNTID", accountId));
		if (firstValue("Ptrx_ResourceAgentPort", "AGENT_ID", "RESOURCEID", resourceId) == null) {
			return I18NUserUtil.getMsg("java.PasswordChangeNotify.Agent_Not_Running");
		}
		DataObject dataObject = getNewDO();
		Row row = new Row("Ptrx_AgentOperation");
		row.set("ACCOUNTID", accountId);
		row.set("OPERATIONTYPE", operation);
		row.set("OPERATIONSTATUS", "TRIGGERED");
		row.set("OPERATIONINITIATETIME", System.currentTimeMillis());
		row.set("TMPPASSWORD", newPassword);
		// Host, login, IP, notes and view status come from the properties by exact key; missing
		// keys leave the columns null, and pwdHistoryId goes through toLong.
		row.set("HOSTNAME", passwordProps.getProperty("HostName"));
		row.set("LOGINNAME", passwordProps.getProperty("LoginName"));
		row.set("IPADDRESS", passwordProps.getProperty("IpAddress"));
		row.set("NOTES", passwordProps.getProperty("Notes"));
		row.set("PVIEWSTATUS", passwordProps.getProperty("pviewStatus"));
		row.set("PWD_HISTORY_ID", toLong(passwordProps.getProperty("pwdHistoryId")));
		dataObject.addRow(row);
		update(dataObject);
		return "AGENT_SUCCESS";
	}

	/**
	 * Queues a password change of the account for the resource's agent. Returns "SUCCESS", or
	 * the reason it was not queued.
	 */
	public static String ChangeAgentPassword(String accountName, String resourceName, String dnsName, String newPassword, boolean isRetry) throws Exception {
		// The account is found by name on the named resource.
		Long resourceId = getResourceId(resourceName, null);
		Long accountId = resourceId != 0 ? getAccountId(resourceId, accountName) : null;
		if (accountId == null) {
			return I18NUserUtil.getMsg("java.AuditConstants.Account_Modification_Failed");
		}
		// Queued with empty properties; AGENT_SUCCESS is reported as SUCCESS, and anything else is
		// passed on.
		String result = initiateAgentOperation(accountId, newPassword, new Properties(), "CHANGEPASSWORD", isRetry);
		return "AGENT_SUCCESS".equals(result) ? "SUCCESS" : result;
	}

	/**
	 * The password ids of the AWS resource's access key and secret key accounts (ACCESSKEY,
	 * SECRETKEY), read from the resource's sync settings.
	 */
	public static HashMap<String, Long> getAWSProperties(Long resourceId) throws Exception {
		HashMap<String, Long> props = new HashMap<String, Long>();
		DataObject dataObject = getObjects("Ptrx_ResourceSync", eq("Ptrx_ResourceSync", "RESOURCEID", resourceId));
		if (!dataObject.containsTable("Ptrx_ResourceSync")) {
			return props;
		}
		Iterator<?> rows = dataObject.getRows("Ptrx_ResourceSync");
		while (rows.hasNext()) {
			Row row = (Row) rows.next();
			String type = (String) row.get("ACCOUNTTYPE");
			Long accountId = toLong(row.get("ACCOUNTID"));
			// Only rows whose type is ACCESSKEY or SECRETKEY, in any case, count, stored under the
			// upper-case type.
			if (accountId != null && ("ACCESSKEY".equalsIgnoreCase(type) || "SECRETKEY".equalsIgnoreCase(type))) {
				props.put(type.toUpperCase(), getPasswordId(accountId));
			}
		}
		return props;
	}

	// ------------------------------------------------------------------------------ personal passwords

	/**
	 * The user's personal encryption key (Ptrx_PersonalSettings.KEY), decrypted.
	 */
	public static String getPersonalKey(Long userId) throws Exception {
		// Null when the user has no settings row or no key.
		Object key = firstValue("Ptrx_PersonalSettings", "KEY", "USERID", userId);
		return key != null ? PasstrixCryptoUtil.decrypt((String) key) : null;
	}

	/**
	 * The stored pass phrase check of the user's personal passwords (Ptrx_PersonalSettings
	 * .UNPACKKEY); "" when none is set.
	 */
	public static String getUnpackKey(Long userId) throws Exception {
		Object key = firstValue("Ptrx_PersonalSettings", "UNPACKKEY", "USERID", userId);
		return key != null ? (String) key : "";
	}

	public static void setUnpackKey(Long userId, String unpackKey) throws Exception {
		// An upsert through setValue.
		setValue("Ptrx_PersonalSettings", "USERID", userId, "UNPACKKEY", unpackKey);
	}

	/** Sets the column of the table's row whose keyColumn holds the key; adds that row when there is none. */
	private static void setValue(String tableName, String keyColumn, Object key, String column, Object value) throws Exception {
		// Reads by key; the first match is changed, otherwise a new row holding the key and value
		// is added. One write either way.
		DataObject dataObject = getObjects(tableName, eq(tableName, keyColumn, key));
		if (dataObject.containsTable(tableName)) {
			Row row = dataObject.getFirstRow(tableName);
			row.set(column, value);
			dataObject.updateRow(row);
		} else {
			Row row = new Row(tableName);
			row.set(keyColumn, key);
			row.set(column, value);
			dataObject.addRow(row);
		}
		update(dataObject);
	}

	/**
	 * Where the user's personal key is kept (Ptrx_PersonalSettings.STORAGETYPE).
	 */
	public static String getStorageType(Long userId) throws Exception {
		return (String) firstValue("Ptrx_PersonalSettings", "STORAGETYPE", "USERID", userId);
	}

	private static Long personalRow(String tableName, String idColumn, Object id, String userName, String[] columns, Object[] values, HashMap udfHash) throws Exception {
		// With an id, the row must have that id and belong to the named user, otherwise null is
		// returned and nothing changes. Without one, a new row for that user is added. The columns
		// are set by parallel index, the custom fields after them, and the id column of the
		// written row is returned.
		Long userId = getUserId(userName);
		DataObject dataObject;
		Row row;
		if (id != null) {
			dataObject = getObjects(tableName, eq(tableName, idColumn, toLong(id)).and(eq(tableName, "USERID", userId)));
			if (!dataObject.containsTable(tableName)) {
				return null;
			}
			row = dataObject.getFirstRow(tableName);
		} else {
			dataObject = getNewDO();
			row = new Row(tableName);
			row.set("USERID", userId);
			dataObject.addRow(row);
		}
		for (int i = 0; i < columns.length; i++) {
			row.set(columns[i], values[i]);
		}
		if (udfHash != null && !udfHash.isEmpty()) {
			setResourceValue(row, udfHash);
		}
		if (id != null) {
			// Only an existing row is marked updated.
			dataObject.updateRow(row);
		}
		dataObject = update(dataObject);
		return toLong(dataObject.getFirstRow(tableName).get(idColumn));
	}

	private static String encryptPersonal(String userName, String value) throws Exception {
		// Null stays null. With a personal key, the value is encrypted under it; otherwise the
		// default encryption is used.
		if (value == null) {
			return null;
		}
		String key = getPersonalKey(getUserId(userName));
		return key != null ? PasstrixCryptoUtil.encrypt(value, com.adventnet.passtrix.ed.PassTrixEncryptionManager.convertStringToSecretKey.apply(key)) : PasstrixCryptoUtil.encrypt(value);
	}

	public static void addCredit(String userName, String cardName, String type, String keyCode, String cardNumber, String phoneNumber, String tags, HashMap udfHash) throws Exception {
		// The key code and card number are encrypted.
		personalRow("Ptrx_CreditCards", "CREDITCARDID", null, userName, new String[] {"CARDNAME", "TYPE", "KEYCODE", "CARDNUMBER", "PHONENUMBER", "TAGS"},
				new Object[] {cardName, type, encryptPersonal(userName, keyCode), encryptPersonal(userName, cardNumber), phoneNumber, tags}, udfHash);
	}

	public static boolean editCreditAccount(String creditCardId, String userName, String cardName, String type, String keyCode, String cardNumber, String phoneNumber, String tags, HashMap udfHash) throws Exception {
		// Returns false when the card is not the user's.
		return personalRow("Ptrx_CreditCards", "CREDITCARDID", creditCardId, userName, new String[] {"CARDNAME", "TYPE", "KEYCODE", "CARDNUMBER", "PHONENUMBER", "TAGS"},
				new Object[] {cardName, type, encryptPersonal(userName, keyCode), encryptPersonal(userName, cardNumber), phoneNumber, tags}, udfHash) != null;
	}

	public static void addBankAccount(String userName, String bankName, String address, String accountNumber, String branch, String bankContact, String phoneNumber, String tags, HashMap udfHash) throws Exception {
		// The account number is encrypted.
		personalRow("Ptrx_Banking", "MAILID", null, userName, new String[] {"BANKNAME", "ADDRESS", "ACCOUNTNUMBER", "BRANCH", "BANKCONTACT", "PHONENUMBER", "TAGS"},
				new Object[] {bankName, address, encryptPersonal(userName, accountNumber), branch, bankContact, phoneNumber, tags}, udfHash);
	}

	public static void addContact(String userName, String name, String address, String organization, String phone, String mobile, String email, String dateOfBirth, String tags, HashMap udfHash) throws Exception {
		// No column is encrypted here.
		personalRow("Ptrx_Contacts", "MAILID", null, userName, new String[] {"CONTACTNAME", "ADDRESS", "ORGANIZATION", "PHONENUMBER", "MOBILEPHONE", "EMAIL", "DATEOFBIRTH", "TAGS"},
				new Object[] {name, address, organization, phone, mobile, email, dateOfBirth, tags}, udfHash);
	}

	public static boolean editContactAccount(String contactId, String userName, String name, String address, String organization, String phone, String mobile, String email, String dateOfBirth, String tags, HashMap udfHash) throws Exception {
		return personalRow("Ptrx_Contacts", "MAILID", contactId, userName, new String[] {"CONTACTNAME", "ADDRESS", "ORGANIZATION", "PHONENUMBER", "MOBILEPHONE", "EMAIL", "DATEOFBIRTH", "TAGS"},
				new Object[] {name, address, organization, phone, mobile, email, dateOfBirth, tags}, udfHash) != null;
	}

	public static boolean editMailAccount(String mailId, String userName, String serviceName, String serviceUrl, String loginName, String password, String tags, HashMap udfHash, org.json.JSONObject totpDetails) throws Exception {
		// The password is encrypted, with the user's personal key when there is one.
		Long id = personalRow("Ptrx_MailAccount", "MAILID", mailId, userName, new String[] {"SERVICENAME", "SERVICEURL", "LOGINNAME", "PASSWORD", "TAGS"},
				new Object[] {serviceName, serviceUrl, loginName, encryptPersonal(userName, password), tags}, udfHash);
		// The TOTP details go into the same row by a second write, only when the first one
		// succeeded and TOTP_SECRET is present.
		if (id != null && totpDetails != null && totpDetails.has("TOTP_SECRET")) {
			personalRow("Ptrx_MailAccount", "MAILID", String.valueOf(id), userName, new String[] {"TOTP_SECRET", "TOTP_ALGORITHM", "TOTP_DIGITS", "TOTP_VALIDITY"},
					new Object[] {encryptPersonal(userName, totpDetails.optString("TOTP_SECRET")), totpDetails.opt("TOTP_ALGORITHM"), totpDetails.opt("TOTP_DIGITS"), totpDetails.opt("TOTP_VALIDITY")}, null);
		}
		return id != null;
	}

	public static void addUDFAccDetails(String userName, String tags, HashMap udfHash) throws Exception {
		personalRow("Ptrx_UDFAccDetails", "DUMMYID", null, userName, new String[] {"TAGS"}, new Object[] {tags}, udfHash);
	}

	public static boolean editUDFAccDetails(String dummyId, String userName, String tags, HashMap udfHash) throws Exception {
		return personalRow("Ptrx_UDFAccDetails", "DUMMYID", dummyId, userName, new String[] {"TAGS"}, new Object[] {tags}, udfHash) != null;
	}

	/**
	 * Deletes the user's entries of the custom personal account type.
	 */
	public static boolean deleteUDFAccDetails(Long udfAccountId, String[] dummyIds, Long userId) throws Exception {
		// Matching ids of this custom type and user are removed in one delete; the method returns
		// true whenever it does not throw.
		delete(new Criteria(new Column("Ptrx_UDFAccDetails", "DUMMYID"), toLongs(dummyIds), QueryConstants.IN)
				.and(eq("Ptrx_UDFAccDetails", "UDFACCOUNTID", udfAccountId)).and(eq("Ptrx_UDFAccDetails", "USERID", userId)));
		return true;
	}

	private static Long[] toLongs(Object[] ids) {
		// Every id goes through toLong, so blank ones become null and non-numeric ones throw.
		Long[] result = new Long[ids.length];
		for (int i = 0; i < ids.length; i++) {
			result[i] = toLong(ids[i]);
		}
		return result;
	}

	private static boolean deletePersonal(String tableName, String idColumn, Object[] ids, Long userId) throws Exception {
		// The USERID match leaves other users' rows out of the delete.
		delete(new Criteria(new Column(tableName, idColumn), toLongs(ids), QueryConstants.IN).and(eq(tableName, "USERID", userId)));
		return true;
	}

	public static boolean deleteContact(Object[] ids, Long userId) throws Exception {
		return deletePersonal("Ptrx_Contacts", "MAILID", ids, userId);
	}

	public static boolean deleteBank(Object[] ids, Long userId) throws Exception {
		return deletePersonal("Ptrx_Banking", "MAILID", ids, userId);
	}

	public static boolean deleteMail(Object[] ids, Long userId) throws Exception {
		return deletePersonal("Ptrx_MailAccount", "MAILID", ids, userId);
	}

	public static boolean deleteCredit(Object[] ids, Long userId) throws Exception {
		return deletePersonal("Ptrx_CreditCards", "CREDITCARDID", ids, userId);
	}

	/**
	 * Changes the personal account posted with the request (SysId, name, notes) and its custom
	 * fields. Returns "SUCCESS", or the reason it was not changed.
	 */
	public static String editUserAccount(HttpServletRequest request, HashMap udfHash, HashMap<String, java.io.InputStream> accFileHash, org.json.JSONObject totpDetails) throws Exception {
		// ACCOUNTID comes from the request; a missing account returns the localized failure
		// message.
		Long accountId = toLong(request.getParameter("ACCOUNTID"));
		DataObject dataObject = getObjects("Ptrx_Account", eq("Ptrx_Account", "ACCOUNTID", accountId));
		if (!dataObject.containsTable("Ptrx_Account")) {
			return I18NUserUtil.getMsg("java.AuditConstants.Account_Modification_Failed");
		}
		Row row = dataObject.getFirstRow("Ptrx_Account");
		// Only the notes and custom fields change.
		setIfNotNull(row, "DESCRIPTION", request.getParameter("notes"));
		if (udfHash != null && !udfHash.isEmpty()) {
			setResourceValue(row, udfHash);
		}
		dataObject.updateRow(row);
		update(dataObject);
		// Audited as the request's user, from the client address.
		resourceAudit(getResourceName(toLong(row.get("RESOURCEID"))), (String) row.get("LOGINNAME"), PasstrixliteUtil.getUserName(request), request.getRemoteAddr(), AuditConstants.accountModified);
		return "SUCCESS";
	}

	// ------------------------------------------------------------------------------ settings

	/**
	 * Inserts or changes the setting in Ptrx_Configuration.
	 */
	private static void setConfiguration(String key, String value) throws Exception {
		// Keyed by CONFKEY: an existing row has CONFVALUE replaced, otherwise one is added.
		setValue("Ptrx_Configuration", "CONFKEY", key, "CONFVALUE", value);
	}

	/**
	 * The URL users reach the server at (ACCESSURL setting, per organization in MSP mode).
	 */
	public static String getAccessURL() {
		try {
			// PMPUtils looks the value up; exceptions give null.
			return PMPUtils.getConfiguration("ACCESSURL");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in getAccessURL", e);
			return null;
		}
	}

	/**
	 * The server's own ACCESSURL setting, not an organization's.
	 */
	public static String getAccessURLWithOutOrg() {
		try {
			// Reads the table directly instead of going through PMPUtils.getConfiguration.
			return (String) firstValue("Ptrx_Configuration", "CONFVALUE", "CONFKEY", "ACCESSURL");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in getAccessURLWithOutOrg", e);
			return null;
		}
	}

	/**
	 * The access URL of the secondary (high availability) server, null when there is none.
	 */
	public static String verifySecondaryServerExists() throws Exception {
		return PMPUtils.getConfiguration("ACCESSURL_SLAVE");
	}

	public static String getProductBuildNumber() throws Exception {
		return PMPUtils.getConfiguration("BUILDNUMBER");
	}

	public static String getProductVersion() throws Exception {
		return PMPUtils.getConfiguration("PRODUCTVERSION");
	}

	/** Import status keys of Ptrx_Configuration. */
	private static final String USER_IMPORT_STATUS = "USERIMPORTSTATUS";
	private static final String RESOURCE_IMPORT_STATUS = "RESOURCEIMPORTSTATUS";
	private static final String AD_IMPORT_STATUS = "ADIMPORTSTATUS";

	public static void resetImportUserStatus(String status) {
		try {
			// Failures are only logged.
			setConfiguration(USER_IMPORT_STATUS, status);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in resetImportUserStatus", e);
		}
	}

	public static void resetResImportStatus(String status) {
		try {
			// Failures are only logged.
			setConfiguration(RESOURCE_IMPORT_STATUS, status);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in resetResImportStatus", e);
		}
	}

	/**
	 * Sets the AD import status of the user (of every user when null).
	 */
	public static void resetADImportUserStatus(String userName, String status) {
		try {
			if (userName != null) {
				// Per-user key: the name x gives ADIMPORTSTATUS_x.
				setConfiguration(AD_IMPORT_STATUS + "_" + userName, status);
				return;
			}
			// For a null user, every key LIKE the pattern ADIMPORTSTATUS* gets the status in one
			// write; when none is present, nothing is written.
			DataObject dataObject = getObjects("Ptrx_Configuration", new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), AD_IMPORT_STATUS + "*", QueryConstants.LIKE));
			if (dataObject.containsTable("Ptrx_Configuration")) {
				Iterator<?> rows = dataObject.getRows("Ptrx_Configuration");
				while (rows.hasNext()) {
					Row row = (Row) rows.next();
					row.set("CONFVALUE", status);
					dataObject.updateRow(row);
				}
				update(dataObject);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in resetADImportUserStatus", e);
		}
	}

	public static String getMigrationStatus() throws Exception {
		return PMPUtils.getConfiguration("MIGRATIONSTATUS");
	}

	public static void setMigrationStatus(String status) throws Exception {
		setConfiguration("MIGRATIONSTATUS", status);
	}

	/**
	 * Stores the key the report workflow was set up with.
	 */
	public static void setPMPReportKey(String key) throws Exception {
		setConfiguration("PMPREPORTKEY", key);
	}

	/** Whether a database backup is being written now. */
	private static volatile boolean processFileFlag = false;

	public static void setProcessFileFlag(boolean flag) {
		// The flag is volatile, so a change made on one thread is seen by others that read
		// getDBBackUpStatus.
		processFileFlag = flag;
	}

	public static boolean getDBBackUpStatus() {
		return processFileFlag;
	}

	/**
	 * Whether a mail server is configured (MAILSERVER setting).
	 */
	public static boolean isMailConfigured() throws Exception {
		return isValid(PMPUtils.getConfiguration("MAILSERVER"));
	}

	/**
	 * Whether an SMS gateway is configured for one-time passwords (Ptrx_SMSAPISettings).
	 */
	public static boolean isOTPSmsConfigured() throws Exception {
		return getTable("Ptrx_SMSAPISettings").containsTable("Ptrx_SMSAPISettings");
	}

	/**
	 * Records the class that authenticates through this authenticator (AUTH_<name> setting).
	 */
	public static void updateAuthConfig(String authenticator, String className) throws Exception {
		setConfiguration("AUTH_" + authenticator, className);
	}

	/**
	 * Records the database type the server runs on (DBTYPE setting) and sets isPGSQL/isMSSQL.
	 */
	public static void updateDatabase(String dbType) throws Exception {
		// postgres or pgsql in any case sets isPGSQL, and mssql sets isMSSQL; anything else clears
		// both. They are set before the write, so they change even if storing DBTYPE fails.
		isPGSQL = "postgres".equalsIgnoreCase(dbType) || "pgsql".equalsIgnoreCase(dbType);
		isMSSQL = "mssql".equalsIgnoreCase(dbType);
		setConfiguration("DBTYPE", dbType);
	}

	/**
	 * Encrypts the setting values the data population left in plain text (CONFVALUE with
	 * CONFENCVALUE empty, for the keys whose values are secrets: those ending with "KEY" or
	 * "PASSPHRASE").
	 */
	public static void handleScharXmlPopulatedValues() throws Exception {
		DataObject dataObject = getTable("Ptrx_Configuration");
		if (!dataObject.containsTable("Ptrx_Configuration")) {
			return;
		}
		boolean changed = false;
		Iterator<?> rows = dataObject.getRows("Ptrx_Configuration");
		while (rows.hasNext()) {
			Row row = (Row) rows.next();
			String key = (String) row.get("CONFKEY");
			String value = (String) row.get("CONFVALUE");
			// Only rows whose key ends with ENCKEY or PASSPHRASE, that have a value and no
			// encrypted value yet, are changed: the encrypted text goes to CONFENCVALUE and
			// CONFVALUE is cleared. Running it again changes nothing.
			if (key != null && value != null && row.get("CONFENCVALUE") == null && (key.endsWith("ENCKEY") || key.endsWith("PASSPHRASE"))) {
				row.set("CONFENCVALUE", PasstrixCryptoUtil.encrypt(value));
				row.set("CONFVALUE", null);
				dataObject.updateRow(row);
				changed = true;
			}
		}
		// One write, only when a row changed.
		if (changed) {
			update(dataObject);
		}
	}

	/**
	 * Adds the missing label rows of the custom fields: one row (COLUMNNAME, empty label) per
	 * custom column COLUMN_CHAR1-9, COLUMN_LONG1-4, COLUMN_SCHAR1-3, COLUMN_DATE1-4 and, for
	 * the resource and account tables, COLUMN_FILE1-4. A null table name does both of them.
	 */
	public static void populateCustomDB(String tableName) throws Exception {
		// The default pair is the resource and account custom attribute tables.
		String[] tables = tableName != null ? new String[] {tableName} : new String[] {"Ptrx_ResCustAtri", "Ptrx_AccountCustomAttribute"};
		for (String table : tables) {
			List<String> columns = new ArrayList<String>();
			addColumns(columns, "COLUMN_CHAR", 9);
			addColumns(columns, "COLUMN_LONG", 4);
			addColumns(columns, "COLUMN_SCHAR", 3);
			addColumns(columns, "COLUMN_DATE", 4);
			// Twenty columns per table, and twenty-four for the resource and account tables, which
			// also get the file columns.
			if ("Ptrx_ResCustAtri".equals(table) || "Ptrx_AccountCustomAttribute".equals(table)) {
				addColumns(columns, "COLUMN_FILE", 4);
			}
			// Only names not yet present are added, so running it again adds nothing.
			List<Object> present = columnValues(getTable(table), table, "COLUMNNAME");
			DataObject dataObject = getNewDO();
			for (String column : columns) {
				if (!present.contains(column)) {
					Row row = new Row(table);
					row.set("COLUMNNAME", column);
					row.set("LABELNAME", "");
					dataObject.addRow(row);
				}
			}
			update(dataObject);
		}
	}

	private static void addColumns(List<String> columns, String prefix, int count) {
		// Numbering starts at 1: COLUMN_LONG with count 4 gives COLUMN_LONG1 to COLUMN_LONG4.
		for (int i = 1; i <= count; i++) {
			columns.add(prefix + i);
		}
	}

	/**
	 * Every resource with its type, owner and accounts (of these resources when resourceIds is
	 * given).
	 */
	public static DataObject getAllResourceInfoDO(Long[] resourceIds) throws Exception {
		SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Resource"));
		// Left joins, so resources without a type, owner or accounts still appear; with an id
		// list, only those resources are read.
		query.addJoin(new Join("Ptrx_Resource", "Ptrx_ResourceSystemMembers", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, Join.LEFT_JOIN));
		query.addJoin(new Join("Ptrx_Resource", "Ptrx_Owner", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, Join.LEFT_JOIN));
		query.addJoin(new Join("Ptrx_Resource", "Ptrx_Account", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, Join.LEFT_JOIN));
		query.addSelectColumn(new Column("Ptrx_Resource", "*"));
		query.addSelectColumn(new Column("Ptrx_ResourceSystemMembers", "*"));
		query.addSelectColumn(new Column("Ptrx_Owner", "*"));
		query.addSelectColumn(new Column("Ptrx_Account", "*"));
		if (resourceIds != null) {
			query.setCriteria(new Criteria(new Column("Ptrx_Resource", "RESOURCEID"), resourceIds, QueryConstants.IN));
		}
		return persistence.get(query);
	}

}
