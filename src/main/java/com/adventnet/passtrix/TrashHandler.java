/*
 * Keeps deleted resources, accounts and users in the Ptrx_Trash table and brings them back. Each
 * source row is serialized to JSON and stored as one trash entry tagged with a table id, a primary
 * id (resource or user), a secondary id (account), owner, deleter, timestamp, org and a small
 * display JSON. The trash methods collect entries into a shared trashDataObject through the
 * moveToTrash overloads and commit them with one PersistenceHandler.update, while updateTrash
 * rewrites entries that already exist. Restores read the entries back, turn the JSON into rows
 * again, adjust names, policies, OS ids, roles and command sets to fit the live data, write them,
 * then delete the entries. Other methods list, search, delete or empty entries, gate some actions
 * on OWNEDBY matching the logged-in user, audit each action, and strip email ids from notification
 * lists and sessions.
 */
package com.adventnet.passtrix;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.utils.CLICommandsUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.json.Do2JsonConverter;
import com.adventnet.persistence.json.Json2DoConverter;
import com.adventnet.persistence.xml.DynamicValueHandlingException;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Every member is static, so callers use the class as a set of helpers; the only shared state is
 * the logger and the persistence handle below.
 */
public class TrashHandler {

	/**
	 * Most methods catch every exception, log it here at FINE or SEVERE and return a default such
	 * as null, false, an empty result or a FAILED status, so failures reach callers only through
	 * those values.
	 */
	private static Logger log = Logger.getLogger(TrashHandler.class.getName());

	/**
	 * Taken from PersistenceHandler.persistence when the class is initialized; the select, update
	 * and delete queries built in this class run through it or through that same
	 * PersistenceHandler field.
	 */
	public static Persistence persistence = PersistenceHandler.persistence;

	/**
	 * Runs one select over table, adding all columns of the base table and of every extra table,
	 * with the given criteria and joins. Returns null when the base table has no rows or the query
	 * throws, so every caller treats null as not found and never checks sizes. Example:
	 * (Ptrx_Password, [Ptrx_PassBasedAuthen], account criteria, two joins) returns the password
	 * row together with its auth row.
	 */
	public static DataObject getProcessedDataObject(String table, String[] extraColumns, Criteria criteria, Join[] joinArray) {
		try {
			DataObject dob = PersistenceHandler.getNewDO();
			SelectQuery query = new SelectQueryImpl(new Table(table));
			query.addSelectColumn(new Column(table, "*"));
			// Each entry is used as a table name, not a column name; all of that table's columns
			// are added to the select list.
			for (String column : extraColumns) {
				query.addSelectColumn(new Column(column, "*"));
			}
			query.setCriteria(criteria);
			// Joins are added in array order; callers pass an empty array when only the base table
			// is read.
			for (Join join : joinArray) {
				query.addJoin(join);
			}
			dob = persistence.get(query);
			// Only the base table's size is checked; a result with zero base rows is reported as
			// null.
			if (dob.size(table) <= 0) {
				return null;
			}
			return dob;
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Returns true when table has at least one row whose column equals resourceId, also requiring
	 * TABLEID to equal tableId when that is given. Callers use it both on live tables, e.g.
	 * (Ptrx_Resource, RESOURCEID, null), and on the trash, e.g. (Ptrx_Trash, PRIMARYID,
	 * PTRX_OWNER), to learn whether an entry already exists. Any failure returns false.
	 */
	public static Boolean isResourceExist(Long resourceId, String table, String column, Long tableId) {
		try {
			Criteria criteria = new Criteria(new Column(table, column), resourceId, 0);
			// A null tableId drops the TABLEID filter, which lets the same check run against
			// tables that have no such column.
			if (tableId != null) {
				criteria = criteria.and(new Column(table, "TABLEID"), tableId, 0);
			}
			DataObject dob = TrashHandler.getProcessedDataObject(table, new String[0], criteria, new Join[0]);
			if (dob != null) {
				return true;
			}
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}

		return false;
	}

	/**
	 * Decides whether a trashed resource uses certificate authentication by reading OSTYPE from
	 * the display JSON that getDisplayData stored on its PTRX_RESOURCE entry and passing it to
	 * ResourceUtils. Returns false when no such entry exists, when the JSON lacks OSTYPE, or on
	 * any failure.
	 */
	public static Boolean isCertBasedAuthen(Long resourceId) {

		Boolean isCertBasedAuthen = false;
		try {
			Criteria criteria = new Criteria(new Column("Ptrx_Trash", "PRIMARYID"), resourceId, 0);
			criteria = criteria.and(new Criteria(new Column("Ptrx_Trash", "TABLEID"), TrashConstant.PTRX_RESOURCE, 0));

			DataObject dobj = PersistenceHandler.getObjects("Ptrx_Trash", criteria);
			// With several matching entries only the first row is read.
			if (dobj.containsTable("Ptrx_Trash")) {
				Row row = dobj.getFirstRow("Ptrx_Trash");

				InputStream displayData = (InputStream) row.get("DISPLAYDATA");
				String osType = getStringFromJSON(displayData, "OSTYPE");

				isCertBasedAuthen = ResourceUtils.isCertificateType(osType);
			}
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}

		return isCertBasedAuthen;
	}

	/**
	 * Returns true when the resource belongs to a resource group whose sync details have
	 * IMPORTTYPE 1. Group members are joined to the sync details on GROUPID = GROUP_ID, so a
	 * resource in no synced group, or only in groups with another import type, yields false, as
	 * does any failure.
	 */
	public static Boolean isImportedResource(Long resourceId) {

		Boolean isImported = false;
		try {
			Criteria criteria = new Criteria(new Column("Ptrx_ResourceGroupMembers", "RESOURCEID"), resourceId, 0);
			criteria = criteria.and(new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "IMPORTTYPE"), 1, 0));

			Join join = new Join("Ptrx_ResourceGroupMembers", "Ptrx_ActiveDirectoryGroupSyncDetails", new String[] { "GROUPID" }, new String[] { "GROUP_ID" },
					2);
			DataObject dob = TrashHandler.getProcessedDataObject("Ptrx_ResourceGroupMembers", new String[] { "Ptrx_ActiveDirectoryGroupSyncDetails" }, criteria,
					new Join[] { join });
			if (dob != null) {
				if ((dob != null) && dob.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails")) {
					isImported = true;
				}
			}
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}

		return isImported;
	}

	/**
	 * Returns USERID of the first Ptrx_Owner row for the resource, or null when there is none or
	 * the lookup fails. Both trash overloads store this value as OWNEDBY, which the owner checks
	 * and the owner-filtered deletes and restores later compare with the logged-in user.
	 */
	public static Long getResourceOwnerId(Long resourceId) {

		Long ownerId = null;
		try {
			Criteria criteria = new Criteria(new Column("Ptrx_Owner", "RESOURCEID"), resourceId, 0);
			DataObject dob = TrashHandler.getProcessedDataObject("Ptrx_Owner", new String[0], criteria, new Join[0]);
			if (dob != null) {
				Row row = dob.getFirstRow("Ptrx_Owner");
				ownerId = (Long) row.get("USERID");
			}
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}

		return ownerId;
	}

	/**
	 * Finds the resource of an account that is already in the trash: account entries carry the
	 * account in SECONDARYID and the resource in PRIMARYID, so the first matching PTRX_ACCOUNT
	 * entry yields the resource id. Returns null for an account with no trash entry or on failure.
	 */
	public static Long getResourceId(Long accountId) {

		Long resourceId = null;
		try {
			Criteria criteria = new Criteria(new Column("Ptrx_Trash", "SECONDARYID"), accountId, 0);
			criteria = criteria.and(new Column("Ptrx_Trash", "TABLEID"), TrashConstant.PTRX_ACCOUNT, 0);

			DataObject dob = TrashHandler.getProcessedDataObject("Ptrx_Trash", new String[0], criteria, new Join[0]);
			if (dob != null) {
				Row row = dob.getFirstRow("Ptrx_Trash");
				resourceId = (Long) row.get("PRIMARYID");
			}
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}

		return resourceId;
	}

	/**
	 * Reads the resource name from the DISPLAYNAME key of the resource's PTRX_RESOURCE trash entry
	 * rather than from the live resource table, so it answers only while that entry exists and
	 * returns null otherwise. Delete and restore methods therefore call it before removing
	 * entries.
	 */
	public static String getResourceName(Long resourceId) {

		String resourceName = null;
		try {
			Criteria criteria = new Criteria(new Column("Ptrx_Trash", "PRIMARYID"), resourceId, 0);
			criteria = criteria.and(new Column("Ptrx_Trash", "TABLEID"), TrashConstant.PTRX_RESOURCE, 0);

			DataObject dob = TrashHandler.getProcessedDataObject("Ptrx_Trash", new String[0], criteria, new Join[0]);
			if (dob != null) {
				Row row = dob.getFirstRow("Ptrx_Trash");
				InputStream displayData = (InputStream) row.get("DISPLAYDATA");
				resourceName = getStringFromJSON(displayData, "DISPLAYNAME");
			}
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}

		return resourceName;
	}

	/**
	 * Reads the account name from the DISPLAYNAME key of the account's PTRX_ACCOUNT trash entry;
	 * returns null when the account has no entry or its JSON cannot be read.
	 */
	public static String getAccountName(Long accountId) {

		String accountName = null;
		try {
			Criteria criteria = new Criteria(new Column("Ptrx_Trash", "SECONDARYID"), accountId, 0);
			criteria = criteria.and(new Column("Ptrx_Trash", "TABLEID"), TrashConstant.PTRX_ACCOUNT, 0);

			DataObject dob = TrashHandler.getProcessedDataObject("Ptrx_Trash", new String[0], criteria, new Join[0]);
			if (dob != null) {
				Row row = dob.getFirstRow("Ptrx_Trash");
				InputStream displayData = (InputStream) row.get("DISPLAYDATA");
				accountName = getStringFromJSON(displayData, "DISPLAYNAME");
			}
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}

		return accountName;
	}

	/**
	 * Builds one {ID, NAME} object per trash id, with NAME taken from the entry's display JSON and
	 * each lookup restricted to the current org. An id without an entry in that org makes the
	 * lookup return null and the next getRow call throw, so the whole method returns null rather
	 * than a partial array.
	 */
	public static JSONObject[] getDisplayName(String[] trashId, HttpServletRequest hreq) {
		try {
			ArrayList nameArray = new ArrayList();
			PersistenceHandler.getUserId(hreq).longValue();
			// The org filter comes from MSPUtil, so an entry from another org is treated the same
			// as a missing one.
			long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
			for (String id : trashId) {
				String name = null;
				Criteria criteria1 = new Criteria(new Column("Ptrx_Trash", "TRASHID"), id, 0);
				Criteria criteria2 = new Criteria(new Column("Ptrx_Trash", "ORGID"), orgId, 0);
				Criteria criteria = criteria1.and(criteria2);

				DataObject dob = TrashHandler.getProcessedDataObject("Ptrx_Trash", new String[0], criteria, new Join[0]);
				Row row = dob.getRow("Ptrx_Trash");
				InputStream displayData = (InputStream) row.get("DISPLAYDATA");
				name = getStringFromJSON(displayData, "DISPLAYNAME");

				JSONObject idNamePair = new JSONObject();
				idNamePair.put("ID", id);
				idNamePair.put("NAME", name);
				nameArray.add(idNamePair);
			}

			return (JSONObject[]) nameArray.toArray(new JSONObject[0]);
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Maps each user id string to {USERID, USERNAME} using PMPUtils. The ids are parsed with
	 * Long.parseLong, so one non-numeric id throws and the method returns null instead of a
	 * partial array.
	 */
	public static JSONObject[] getUserName(String[] userId) {
		try {
			ArrayList<JSONObject> nameArray = new ArrayList();
			for (String id : userId) {

				String userName = PMPUtils.getUserName(Long.parseLong(id));
				JSONObject userObject = new JSONObject();
				userObject.put("USERID", id);
				userObject.put("USERNAME", userName);
				nameArray.add(userObject);
			}
			return nameArray.toArray(new JSONObject[0]);
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Reads EMAILID for a user by joining AaaUserContactInfo to AaaContactInfo on CONTACTINFO_ID;
	 * with several contact rows only the first is used. Returns null when the user has no contact
	 * row or on failure; getDisplayData stores the result as MAILID.
	 */
	public static String getEMailId(Long userId) {
		String mailId = null;

		try {

			Criteria criteria = new Criteria(new Column("AaaUserContactInfo", "USER_ID"), userId, 0);

			Join join = new Join("AaaUserContactInfo", "AaaContactInfo", new String[] { "CONTACTINFO_ID" }, new String[] { "CONTACTINFO_ID" },
					2);
			DataObject dob = TrashHandler.getProcessedDataObject("AaaUserContactInfo", new String[] { "AaaContactInfo" }, criteria, new Join[] { join });
			if (dob != null) {

				Row row = dob.getFirstRow("AaaContactInfo");
				mailId = (String) row.get("EMAILID");

			}
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}
		return mailId;
	}

	/**
	 * Builds the display JSON stored with a trash entry, which listings, searches and name lookups
	 * later read by key. Resource ids give OSTYPE and DISPLAYNAME; account ids give DISPLAYNAME
	 * and PASSWORD; AaaUser ids give DISPLAYNAME, USERNAME, ROLE and MAILID. Any other table id
	 * gives an empty object.
	 */
	public static String getDisplayData(Long id, Long tableId, Boolean isCertBasedAuthen) {

		String displayData = null;
		JSONObject displayDataObject = new JSONObject();
		try {
			/*
			 * Switch case cannot be used since the table Ids are Long type.
			 */
			if (tableId.equals(TrashConstant.PTRX_RESOURCE)) {

				// Both values come from the live resource tables through PersistenceHandler.
				String osType = PersistenceHandler.getOSType(id);
				String resourceName = PersistenceHandler.getResourceName(id);
				displayDataObject.put("OSTYPE", osType);
				displayDataObject.put("DISPLAYNAME", resourceName);
			}
			else if (tableId.equals(TrashConstant.PTRX_ACCOUNT)) {
				
				String accountName = PMPUtils.getAccountName(id);
				String password=null;
				// Only the account branch reads this flag; a null here throws on unboxing, and the
				// JSON then comes back without DISPLAYNAME or PASSWORD because both puts come
				// after it.
				if (!isCertBasedAuthen){
					// The account's password value goes into the display JSON itself, which is
					// where getPassword reads it back from once the account is in the trash.
					password = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(id));
				}
				else {
					// Certificate-based accounts store the certificate file name under the same
					// PASSWORD key.
					password = ResourceUtils.getCertificateFileName(PersistenceHandler.getPasswordId(id));
				}

				displayDataObject.put("DISPLAYNAME", accountName);
				displayDataObject.put("PASSWORD", password);
			}
			else if (tableId.equals(TrashConstant.AAAUSER)) {

				Criteria criteria = new Criteria(new Column("AaaUser", "USER_ID"), id, 0);
				DataObject dob = TrashHandler.getProcessedDataObject("AaaUser", new String[0], criteria, new Join[0]);
				Row row = dob.getFirstRow("AaaUser");

				// The AaaUser columns are used as the code reads them: MIDDLE_NAME serves as the
				// first name here and FIRST_NAME, below, as the login name stored under
				// DISPLAYNAME.
				String firstName = (String) row.get("MIDDLE_NAME");
				String lastName = (String) row.get("LAST_NAME");
				String userName = null;
				
				// Name order follows the base language: with base language code "ja", last name
				// "L" and first name "F" give "L F"; any other language gives "F L"; a null or
				// empty last name gives just "F".
				if("ja".equals(I18NUtil.getBaseLanguageCode()) && (lastName != null && !lastName.isEmpty())) {
					userName = lastName + " " + firstName;
				}else if ((lastName != null && !lastName.isEmpty())){
					userName = firstName + " " + lastName;
				}else {
					userName = firstName;
				}
				String loginName = (String) row.get("FIRST_NAME");

				String role = PMPUserUtil.getUserRole(id);
				String mailId = getEMailId(id);

				displayDataObject.put("DISPLAYNAME", loginName);
				displayDataObject.put("USERNAME", userName);
				displayDataObject.put("ROLE", role);
				displayDataObject.put("MAILID", mailId);
			}
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}

		// Serialization happens after the catch, so a failure part way still returns the keys
		// added up to that point.
		displayData = displayDataObject.toString();
		return displayData;
	}

	/**
	 * Returns the DISPLAYDATA stream of the first entry matching primary id, secondary id and
	 * table id, or null when none matches or the lookup fails; the caller reads the stream.
	 */
	public static InputStream getDisplayDataFromTrash(Long primaryId, Long secondaryId, Long tableId) {
		InputStream displayData = null;

		try {
			Criteria criteria = new Criteria(new Column("Ptrx_Trash", "PRIMARYID"), primaryId, 0);
			criteria = criteria.and(new Criteria(new Column("Ptrx_Trash", "SECONDARYID"), secondaryId, 0));
			criteria = criteria.and(new Criteria(new Column("Ptrx_Trash", "TABLEID"), tableId, 0));
			DataObject dobj = PersistenceHandler.getObjects("Ptrx_Trash", criteria);

			if (dobj != null && dobj.containsTable("Ptrx_Trash")) {
				Row row = dobj.getFirstRow("Ptrx_Trash");
				displayData = (InputStream) row.get("DISPLAYDATA");
			}

		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}

		return displayData;
	}

	/**
	 * Rewinds the stream, reads its bytes through PasstrixCryptoUtil.safeToByteArray, decodes them
	 * into a string, parses that as JSON and returns the string under key. Example: stored
	 * {"DISPLAYNAME":"web01"} with key DISPLAYNAME returns "web01". Errors are thrown to the
	 * caller, whose catch usually turns them into a default.
	 */
	public static String getStringFromJSON(InputStream displayData, String key) throws Exception {

		String data = null;
		// Rewind the stream in case it has already been read.
		displayData.reset();
		// IOUtils.toString on a byte array decodes with the platform default charset; the reset
		// before it throws if the stream does not support mark and reset.
		String displayDataString = IOUtils.toString(PasstrixCryptoUtil.safeToByteArray(displayData, 4111111L));

		JSONObject displayDataObject = new JSONObject(displayDataString);
		// getString throws when the key is missing, so an absent key never yields null here.
		data = displayDataObject.getString(key);

		return data;
	}

	/**
	 * Tells restoreUsers whether the login name of a trashed user is already taken in the current
	 * org. The name comes from DISPLAYNAME of the user's AaaUser entry and is looked up through
	 * MSPUtil.getUserId. The result starts as true, so a missing entry or any failure counts as
	 * taken and blocks the restore.
	 */
	public static Boolean isUserNameExist(Long userId) {

		Boolean isUserNameExist = true;
		try {

			Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
			Criteria criteria = new Criteria(new Column("Ptrx_Trash", "PRIMARYID"), userId, 0);
			criteria = criteria.and(new Criteria(new Column("Ptrx_Trash", "TABLEID"), TrashConstant.AAAUSER, 0));

			DataObject dob = TrashHandler.getProcessedDataObject("Ptrx_Trash", new String[0], criteria, new Join[0]);
			if (dob != null) {
				Row row = dob.getFirstRow("Ptrx_Trash");
				InputStream displayData = (InputStream) row.get("DISPLAYDATA");
				String userName = getStringFromJSON(displayData, "DISPLAYNAME");
				Long existingUserId = MSPUtil.getUserId(userName, orgId);
				// Both null and 0 from the lookup count as no live user holding the name.
				if (existingUserId == null || existingUserId.equals(new Long(0))) {
					isUserNameExist = false;
				}
			}
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}

		return isUserNameExist;
	}

	/**
	 * Adds a resource audit entry; the reason and user name are included when a user name is given.
	 */
	public static void resourceAudit(String resourceName, String accountName, String type, String reason, String userName) {
		// The acting user's login name and remote host are read before the try, so failures there
		// propagate, while failures while writing the audit are only logged.
		String loginUser = PasstrixliteUtil.getLoginName();
		String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
		try {
			// Only userName picks the longer overload; a reason passed with a null userName is not
			// recorded.
			if (userName != null) {
				PersistenceHandler.resourceAudit(resourceName, accountName, loginUser, ipAddress, type, reason, userName);
			}
			else {
				PersistenceHandler.resourceAudit(resourceName, accountName, loginUser, ipAddress, type);
			}
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}
	}

	/**
	 * Adds a user audit entry; the reason is included when given.
	 * @throws Exception
	 */
	public static void userAudit(String loginName, String type, String reason) throws Exception {
		// There is no catch here, so a failure while auditing reaches the caller; moveUserToTrash
		// also calls this from inside its own catch block.
		String loginUser = PasstrixliteUtil.getLoginName();
		String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
		if (reason != null) {
			PersistenceHandler.userAudit(loginName, loginUser, ipAddress, type, reason);
		}
		else {
			PersistenceHandler.userAudit(loginName, loginUser, ipAddress, type);
		}
	}

	/**
	 * Returns {PASSWORD} for a trashed account, but only to the user recorded as its owner. The
	 * first lookup confirms that an account entry with this id is owned by the logged-in user; if
	 * not, the attempt is logged and an empty password returned. Otherwise the password is read
	 * from the entry's display JSON, the retrieval is audited, and the value is HTML-encoded into
	 * the response.
	 */
	public static JSONObject getPassword(String accountId) {
		JSONObject response = new JSONObject();
		String password = null;
		try {
			// Without stored credentials the owner value is null instead of a user id.
			Long userId = PasstrixliteUtil.isCredentialAvailable() ? PasstrixliteUtil.getUserId() : null;
			Criteria selectCriteria = new Criteria(new Column("Ptrx_Trash", "SECONDARYID"), accountId, 0);
			selectCriteria = selectCriteria.and(new Criteria(new Column("Ptrx_Trash", "TABLEID"), TrashConstant.PTRX_ACCOUNT, 0));
			selectCriteria = selectCriteria.and(new Criteria(new Column("Ptrx_Trash", "OWNEDBY"), userId, 0));
			DataObject selectDO = PersistenceHandler.getObjects("Ptrx_Trash", selectCriteria);
			// This gate fires when the owner-filtered result has no trash rows.
			if (selectDO != null && !selectDO.containsTable("Ptrx_Trash")) {
				log.log(Level.INFO, "Unauthorized password access from trash by user " + PMPUtils.getUserAuditName(userId));
				response.put("PASSWORD", "");
				return response;
			}
			// The second lookup uses the same id and table filters without the owner term to fetch
			// the entry itself.
			Criteria criteria = new Criteria(new Column("Ptrx_Trash", "SECONDARYID"), accountId, 0);
			criteria = criteria.and(new Column("Ptrx_Trash", "TABLEID"), TrashConstant.PTRX_ACCOUNT, 0);

			DataObject dob = TrashHandler.getProcessedDataObject("Ptrx_Trash", new String[0], criteria, new Join[0]);
			if (dob != null) {
				Row row = dob.getRow("Ptrx_Trash");

				InputStream displayData = (InputStream) row.get("DISPLAYDATA");
				password = getStringFromJSON(displayData, "PASSWORD");
				Long resourceId = (Long) row.get("PRIMARYID");
				// Both names in the audit come from the trash display JSON of the resource and of
				// the account.
				resourceAudit(getResourceName(resourceId), getAccountName(Long.parseLong(accountId)), AuditConstants.passwordRetrivedFromTrash, null, null);
			}
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}

		// HTML encoding is applied to whatever was read; the refused path above returns its empty
		// string without it.
		response.put("PASSWORD", PasstrixliteUtil.encodeHTML(password));
		return response;
	}

	// Get id from some other table using id of table which is already in trash.
	public static Long getId(Long id, String table, String column, String requiredColumn) {

		// Returns requiredColumn of the first row in table whose column equals id, or null when no
		// row matches or the lookup fails. moveUserToTrash chains calls: a user id gives LOGIN_ID
		// from AaaLogin, that gives ACCOUNT_ID from AaaAccount, and that gives PASSWORD_ID from
		// AaaAccPassword.
		Long idValue = null;
		try {
			Criteria criteria = new Criteria(new Column(table, column), id, 0);
			DataObject dob = TrashHandler.getProcessedDataObject(table, new String[0], criteria, new Join[0]);
			if (dob != null) {
				Row row = dob.getFirstRow(table);
				idValue = (Long) row.get(requiredColumn);
			}

		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}
		return idValue;
	}

	/**
	 * Returns true only when the trash entry exists and its OWNEDBY equals the logged-in user's
	 * id; a missing entry, a null owner, another owner or any failure gives false.
	 */
	public static boolean isOwner(Long trashId) {
		try {
			Long loginId = PasstrixliteUtil.getUserId();
			Criteria criteria = new Criteria(new Column("Ptrx_Trash", "TRASHID"), trashId, 0);

			DataObject dob = TrashHandler.getProcessedDataObject("Ptrx_Trash", new String[0], criteria, new Join[0]);
			if (dob == null) {

				return false;
			}
			Row row = dob.getFirstRow("Ptrx_Trash");
			Long ownerId = (Long) row.get("OWNEDBY");

			if (ownerId == null || !ownerId.equals(loginId)) {

				return false;
			}
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
			return false;
		}
		return true;
	}

	/**
	 * Moves a resource and the given accounts into the trash with one shared timestamp, the acting
	 * user as DELETEDBY and the resource owner as OWNEDBY. For each account it queues the password
	 * and auth rows, extra file columns, "sap" attributes when that sync type applies, and last
	 * the account row with display JSON. Each resource-level table then gets a new queued entry
	 * or, when the trash already holds one under this resource, a rewrite in place by updateTrash.
	 * Queued entries are written together at the end.
	 */
	public static void trash(Long resourceId, Long[] accountIds, final String loginName) {
		try {
			Long currentTime = System.currentTimeMillis();
			Timestamp timestamp = new Timestamp(currentTime);
			String osType = PersistenceHandler.getOSType(resourceId);
			Criteria criteria = null;
			// The acting user and the owner can differ; owner-only actions later check OWNEDBY, so
			// the owner, not the deleter, controls these entries.
			Long deleteById = PersistenceHandler.getUserId(loginName);
			Long ownerId = getResourceOwnerId(resourceId);

			DataObject trashDataObject = PersistenceHandler.getNewDO();
			Boolean isNewRowAdded = false;

			// The sync type is read once and decides, compared case-insensitively with "sap",
			// whether the extra attribute rows are moved for the accounts and the resource.
			String syncType = PersistenceHandler.getSyncType(resourceId);

			for (Long accountId : accountIds) {
				String[] extraColumn = null;
				criteria = new Criteria(new Column("Ptrx_Account", "ACCOUNTID"), accountId, 0);
				Join join1 = new Join("Ptrx_Password", "Ptrx_Account", new String[] { "PASSWDID" }, new String[] { "PASSWDID" }, 2);
				Join join2 = null;
				String[] moveTable = null;
				Long[] moveTableId = null;
				// The OS type is fixed for the resource, so every account takes the same branch:
				// certificate types take their secret row from Ptrx_CertBasedAuthen, others from
				// Ptrx_PassBasedAuthen.
				Boolean isCertBasedAuthen = ResourceUtils.isCertificateType(osType);
				if (isCertBasedAuthen) {
					join2 = new Join("Ptrx_Password", "Ptrx_CertBasedAuthen", new String[] { "PASSWDID" }, new String[] { "PASSWDID" }, 2);
					moveTable = new String[] { "Ptrx_Password", "Ptrx_CertBasedAuthen" };
					moveTableId = new Long[] { TrashConstant.PTRX_PASSWORD, TrashConstant.PTRX_CERTBASEDAUTHEN };
					extraColumn = new String[] { "Ptrx_CertBasedAuthen" };
				}
				else {
					join2 = new Join("Ptrx_Password", "Ptrx_PassBasedAuthen", new String[] { "PASSWDID" }, new String[] { "PASSWDID" }, 2);
					moveTable = new String[] { "Ptrx_Password", "Ptrx_PassBasedAuthen" };
					moveTableId = new Long[] { TrashConstant.PTRX_PASSWORD, TrashConstant.PTRX_PASSBASEDAUTHEN };
					extraColumn = new String[] { "Ptrx_PassBasedAuthen" };
				}
				Join[] join = { join1, join2 };
				// Each row of Ptrx_Password and of the auth table becomes its own entry, tagged by
				// the table id at the same index in moveTableId, with the resource as primary and
				// the account as secondary id.
				moveToTrash(trashDataObject, "Ptrx_Password", extraColumn, criteria, join, timestamp, moveTable, moveTableId, deleteById, ownerId, resourceId,
						accountId, null, null);
				criteria = new Criteria(new Column("Ptrx_AccAddFileColumn", "ACCOUNTID"), accountId, 0);
				moveToTrash(trashDataObject, "Ptrx_AccAddFileColumn", new String[0], criteria, new Join[0], timestamp, new String[] { "Ptrx_AccAddFileColumn" },
						new Long[] { TrashConstant.PTRX_ACCADDFILECOLUMN }, deleteById, ownerId, resourceId, accountId, null, null);

				if ("sap".equalsIgnoreCase(syncType)) {
					extraColumn = new String[] {};
					criteria = new Criteria(new Column("Ptrx_SAPLogonAccountAttribute", "ACCOUNTID"), accountId, 0);
					join = new Join[] {};
					moveTable = new String[] { "Ptrx_SAPLogonAccountAttribute" };
					moveTableId = new Long[] { TrashConstant.PTRX_SAPLOGONACCOUNTATTRIBUTE };
					moveToTrash(trashDataObject, "Ptrx_SAPLogonAccountAttribute", extraColumn, criteria, join, timestamp, moveTable, moveTableId, deleteById, ownerId,
							resourceId, accountId, null, null);
				}

				// The account row is moved last and is the only per-account entry given display
				// JSON and an org id, which listings, searches and org-checked restores select on.
				moveTable = new String[] { "Ptrx_Account" };
				moveTableId = new Long[] { TrashConstant.PTRX_ACCOUNT };
				extraColumn = new String[] {};
				criteria = new Criteria(new Column("Ptrx_Account", "ACCOUNTID"), accountId, 0);
				join = new Join[] {};
				String displayData = TrashHandler.getDisplayData(accountId, TrashConstant.PTRX_ACCOUNT, isCertBasedAuthen);
				Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
				moveToTrash(trashDataObject, "Ptrx_Account", extraColumn, criteria, join, timestamp, moveTable, moveTableId, deleteById, ownerId, resourceId,
						accountId, displayData, orgId);
				// The flag is set for each processed account whether or not its queries found
				// rows, so a non-empty accountIds always leads to the final write.
				if (!isNewRowAdded) {
					isNewRowAdded = true;
				}
			}

			criteria = new Criteria(new Column("Ptrx_ResourceSync", "RESOURCEID"), resourceId, 0);

			// When the trash already holds an entry for this table under the resource, it is
			// refreshed in place rather than duplicated; otherwise a new one is queued.
			if (!isResourceExist(resourceId, "Ptrx_Trash", "PRIMARYID", TrashConstant.PTRX_RESOURCESYNC)) {

				moveToTrash(trashDataObject, "Ptrx_ResourceSync", new String[0], criteria, new Join[0], timestamp, new String[] { "Ptrx_ResourceSync" },
						new Long[] { TrashConstant.PTRX_RESOURCESYNC }, deleteById, ownerId, resourceId, null, null, null);
				if (!isNewRowAdded) {
					isNewRowAdded = true;
				}
			}
			else {

				// updateTrash runs its own update at once, outside the batched write at the end.
				updateTrash("Ptrx_ResourceSync", TrashConstant.PTRX_RESOURCESYNC, criteria, timestamp, deleteById, ownerId, resourceId, null);
			}

			criteria = new Criteria(new Column("Ptrx_ResAddFileColumn", "RESOURCEID"), resourceId, 0);
			if (!isResourceExist(resourceId, "Ptrx_Trash", "PRIMARYID", TrashConstant.PTRX_RESADDFILECOLUMN)) {

				moveToTrash(trashDataObject, "Ptrx_ResAddFileColumn", new String[0], criteria, new Join[0], timestamp, new String[] { "Ptrx_ResAddFileColumn" },
						new Long[] { TrashConstant.PTRX_RESADDFILECOLUMN }, deleteById, ownerId, resourceId, null, null, null);
				if (!isNewRowAdded) {
					isNewRowAdded = true;
				}
			}
			else {

				updateTrash("Ptrx_ResAddFileColumn", TrashConstant.PTRX_RESADDFILECOLUMN, criteria, timestamp, deleteById, ownerId, resourceId, null);
			}
			criteria = new Criteria(new Column("Ptrx_Owner", "RESOURCEID"), resourceId, 0);
			if (!isResourceExist(resourceId, "Ptrx_Trash", "PRIMARYID", TrashConstant.PTRX_OWNER)) {

				moveToTrash(trashDataObject, "Ptrx_Owner", new String[0], criteria, new Join[0], timestamp, new String[] { "Ptrx_Owner" },
						new Long[] { TrashConstant.PTRX_OWNER }, deleteById, ownerId, resourceId, null, null, null);
				if (!isNewRowAdded) {
					isNewRowAdded = true;
				}
			}
			else {

				updateTrash("Ptrx_Owner", TrashConstant.PTRX_OWNER, criteria, timestamp, deleteById, ownerId, resourceId, null);
			}
			criteria = new Criteria(new Column("Ptrx_ResourceSystemMembers", "RESOURCEID"), resourceId, 0);

			if (!isResourceExist(resourceId, "Ptrx_Trash", "PRIMARYID", TrashConstant.PTRX_RESOURCESYSTEMMEMBERS)) {

				moveToTrash(trashDataObject, "Ptrx_ResourceSystemMembers", new String[0], criteria, new Join[0], timestamp,
						new String[] { "Ptrx_ResourceSystemMembers" }, new Long[] { TrashConstant.PTRX_RESOURCESYSTEMMEMBERS }, deleteById, ownerId, resourceId,
						null, null, null);
				if (!isNewRowAdded) {
					isNewRowAdded = true;
				}
			}
			else {

				updateTrash("Ptrx_ResourceSystemMembers", TrashConstant.PTRX_RESOURCESYSTEMMEMBERS, criteria, timestamp, deleteById, ownerId, resourceId, null);
			}
			// The resource attribute entry for the "sap" sync type is only added when missing;
			// unlike the other resource tables it is never refreshed and does not set the write
			// flag.
			if ("sap".equalsIgnoreCase(syncType)) {
				if (!isResourceExist(resourceId, "Ptrx_Trash", "PRIMARYID", TrashConstant.PTRX_SAPLOGONRESOURCEATTRIBUTE)) {

					criteria = new Criteria(new Column("Ptrx_SAPLogonResourceAttribute", "RESOURCEID"), resourceId, 0);

					moveToTrash(trashDataObject, "Ptrx_SAPLogonResourceAttribute", new String[0], criteria, new Join[0], timestamp,
							new String[] { "Ptrx_SAPLogonResourceAttribute" }, new Long[] { TrashConstant.PTRX_SAPLOGONRESOURCEATTRIBUTE }, deleteById, ownerId,
							resourceId, null, null, null);
				}
			}
			criteria = new Criteria(new Column("Ptrx_Resource", "RESOURCEID"), resourceId, 0);
			// The display JSON is built up front from the live resource so both a new entry and a
			// refreshed one carry the current name and OS type.
			String displayData = TrashHandler.getDisplayData(resourceId, TrashConstant.PTRX_RESOURCE, null);
			if (!isResourceExist(resourceId, "Ptrx_Trash", "PRIMARYID", TrashConstant.PTRX_RESOURCE)) {
				Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
				moveToTrash(trashDataObject, "Ptrx_Resource", new String[0], criteria, new Join[0], timestamp, new String[] { "Ptrx_Resource" },
						new Long[] { TrashConstant.PTRX_RESOURCE }, deleteById, ownerId, resourceId, null, displayData, orgId);
				if (!isNewRowAdded) {
					isNewRowAdded = true;
				}
			}
			else {

				updateTrash("Ptrx_Resource", TrashConstant.PTRX_RESOURCE, criteria, timestamp, deleteById, ownerId, resourceId, displayData);
			}

			// In PAM editions the PAM connector may add further rows to the batch and returns the
			// updated write flag.
			if (FeatureEditionMapper.isPAM()){
				isNewRowAdded = PAMConnector.pamAccess.updateReselevationTrash(trashDataObject, timestamp, deleteById, ownerId, resourceId, null, isNewRowAdded);
			}
			
			// One update commits every queued entry; it is skipped when nothing was queued, since
			// refreshed entries were already written.
			if (isNewRowAdded) {
				moveToTrash(trashDataObject);
			}
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}
	}

	/**
	 * Moves a single account into the trash. If the resource has no PTRX_RESOURCE entry yet, the
	 * resource row, owner rows and system member rows are queued first so a later account restore
	 * can recreate the resource; then the password and auth rows, extra file columns, "sap"
	 * attributes and the account row are queued, and the batch is written unconditionally.
	 */
	public static void trash(Long accountId, final String loginName) {
		try {
			Long currentTime = System.currentTimeMillis();
			Timestamp timestamp = new Timestamp(currentTime);
			// The resource id comes from PMPNotificationUtils, and the owner stored as OWNEDBY is
			// that resource's owner.
			Long resourceId = PMPNotificationUtils.getResourceId(accountId);
			Long deleteById = PersistenceHandler.getUserId(loginName);
			Long ownerId = getResourceOwnerId(resourceId);
			Criteria criteria = null;

			DataObject trashDataObject = PersistenceHandler.getNewDO();
			Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
			// Certificate detection uses the live OS type, deciding both which auth table is moved
			// and what getDisplayData stores as PASSWORD.
			Boolean isCertBasedAuthen = ResourceUtils.isCertificateType(PersistenceHandler.getOSType(resourceId));

			// Resource-level entries are queued only once; a second account from the same resource
			// finds the PTRX_RESOURCE entry and skips this block.
			if (!isResourceExist(resourceId, "Ptrx_Trash", "PRIMARYID", TrashConstant.PTRX_RESOURCE)) {

				criteria = new Criteria(new Column("Ptrx_Resource", "RESOURCEID"), resourceId, 0);
				String displayData = TrashHandler.getDisplayData(resourceId, TrashConstant.PTRX_RESOURCE, null);
				moveToTrash(trashDataObject, "Ptrx_Resource", new String[0], criteria, new Join[0], timestamp, new String[] { "Ptrx_Resource" },
						new Long[] { TrashConstant.PTRX_RESOURCE }, deleteById, ownerId, resourceId, null, displayData, orgId);

				criteria = new Criteria(new Column("Ptrx_Owner", "RESOURCEID"), resourceId, 0);
				moveToTrash(trashDataObject, "Ptrx_Owner", new String[0], criteria, new Join[0], timestamp, new String[] { "Ptrx_Owner" },
						new Long[] { TrashConstant.PTRX_OWNER }, deleteById, ownerId, resourceId, null, null, null);

				criteria = new Criteria(new Column("Ptrx_ResourceSystemMembers", "RESOURCEID"), resourceId, 0);
				moveToTrash(trashDataObject, "Ptrx_ResourceSystemMembers", new String[0], criteria, new Join[0], timestamp,
						new String[] { "Ptrx_ResourceSystemMembers" }, new Long[] { TrashConstant.PTRX_RESOURCESYSTEMMEMBERS }, deleteById, ownerId, resourceId,
						null, null, null);
			}

			String[] extraColumn = null;
			Join join1 = new Join("Ptrx_Password", "Ptrx_Account", new String[] { "PASSWDID" }, new String[] { "PASSWDID" }, 2);
			Join join2 = null;
			String[] moveTable = null;
			Long[] moveTableId = null;
			criteria = new Criteria(new Column("Ptrx_Account", "ACCOUNTID"), accountId, 0);
			if (isCertBasedAuthen) {
				extraColumn = new String[] { "Ptrx_CertBasedAuthen" };
				join2 = new Join("Ptrx_Password", "Ptrx_CertBasedAuthen", new String[] { "PASSWDID" }, new String[] { "PASSWDID" }, 2);
				moveTable = new String[] { "Ptrx_Password", "Ptrx_CertBasedAuthen" };
				moveTableId = new Long[] { TrashConstant.PTRX_PASSWORD, TrashConstant.PTRX_CERTBASEDAUTHEN };
			}
			else {
				extraColumn = new String[] { "Ptrx_PassBasedAuthen" };
				join2 = new Join("Ptrx_Password", "Ptrx_PassBasedAuthen", new String[] { "PASSWDID" }, new String[] { "PASSWDID" }, 2);
				moveTable = new String[] { "Ptrx_Password", "Ptrx_PassBasedAuthen" };
				moveTableId = new Long[] { TrashConstant.PTRX_PASSWORD, TrashConstant.PTRX_PASSBASEDAUTHEN };
			}

			Join[] join = { join1, join2 };
			moveToTrash(trashDataObject, "Ptrx_Password", extraColumn, criteria, join, timestamp, moveTable, moveTableId, deleteById, ownerId, resourceId,
					accountId, null, null);

			criteria = new Criteria(new Column("Ptrx_AccAddFileColumn", "ACCOUNTID"), accountId, 0);
			moveToTrash(trashDataObject, "Ptrx_AccAddFileColumn", new String[0], criteria, new Join[0], timestamp, new String[] { "Ptrx_AccAddFileColumn" },
					new Long[] { TrashConstant.PTRX_ACCADDFILECOLUMN }, deleteById, ownerId, resourceId, accountId, null, null);

			String syncType = PersistenceHandler.getSyncType(resourceId);
			if ("sap".equalsIgnoreCase(syncType)) {
				extraColumn = new String[] {};
				criteria = new Criteria(new Column("Ptrx_SAPLogonAccountAttribute", "ACCOUNTID"), accountId, 0);
				join = new Join[] {};
				moveTable = new String[] { "Ptrx_SAPLogonAccountAttribute" };
				moveTableId = new Long[] { TrashConstant.PTRX_SAPLOGONACCOUNTATTRIBUTE };
				moveToTrash(trashDataObject, "Ptrx_SAPLogonAccountAttribute", extraColumn, criteria, join, timestamp, moveTable, moveTableId, deleteById, ownerId,
						resourceId, accountId, null, null);
			}

			moveTable = new String[] { "Ptrx_Account" };
			moveTableId = new Long[] { TrashConstant.PTRX_ACCOUNT };
			extraColumn = new String[] {};
			criteria = new Criteria(new Column("Ptrx_Account", "ACCOUNTID"), accountId, 0);
			join = new Join[] {};
			PMPUtils.getAccountName(accountId);

			// The account entry alone gets display JSON and the org id; the auth flag decides
			// whether it holds the password or the certificate file name.
			String displayData = TrashHandler.getDisplayData(accountId, TrashConstant.PTRX_ACCOUNT, isCertBasedAuthen);
			moveToTrash(trashDataObject, "Ptrx_Account", extraColumn, criteria, join, timestamp, moveTable, moveTableId, deleteById, ownerId, resourceId, accountId,
					displayData, orgId);

			moveToTrash(trashDataObject);
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}
	}

	/**
	 * Moves a user and the rows tied to it into the trash as one batch, keyed by the user id as
	 * PRIMARYID with the acting user as DELETEDBY and no owner. The login, account, password and
	 * org ids are resolved first, one entry is queued per row of each user table, the user's email
	 * is stripped from notification lists and sessions, and the batch is written and audited. An
	 * exception returns FAILED after a failure audit, and a failure in that audit is thrown.
	 */
	public static String moveUserToTrash(Long userId, Long contactInfoId, final Long loginUserId) throws Exception {
		String status = "SUCCESS";
		String userName = null;

		try {
			DataObject trashDataObject = PersistenceHandler.getNewDO();
			userName = PMPUtils.getUserName(userId);
			Long currentTime = System.currentTimeMillis();
			Timestamp timestamp = new Timestamp(currentTime);

			Long loginId = getId(userId, "AaaLogin", "USER_ID", "LOGIN_ID");
			Long accountId = getId(loginId, "AaaAccount", "LOGIN_ID", "ACCOUNT_ID");
			Long passwordId = getId(accountId, "AaaAccPassword", "ACCOUNT_ID", "PASSWORD_ID");
			// The org id is stored only on the AaaUser entry, which org-filtered listing, deletion
			// and restore of users select on.
			Long orgId = getId(userId, "Ptrx_UserOrgnMapping", "USERID", "ORGANIZATIONID");

			Criteria criteria = new Criteria(new Column("AaaUserContactInfo", "USER_ID"), userId, 0);
			// User entries carry a null owner; the search helpers match AaaUser entries by org and
			// table only, without an owner filter.
			moveToTrash(trashDataObject, "AaaUserContactInfo", new String[0], criteria, new Join[0], timestamp, new String[] { "AaaUserContactInfo" },
					new Long[] { TrashConstant.AAAUSERCONTACTINFO }, loginUserId, null, userId, null, null, null);

			criteria = new Criteria(new Column("AaaContactInfo", "CONTACTINFO_ID"), contactInfoId, 0);
			moveToTrash(trashDataObject, "AaaContactInfo", new String[0], criteria, new Join[0], timestamp, new String[] { "AaaContactInfo" },
					new Long[] { TrashConstant.AAACONTACTINFO }, loginUserId, null, userId, null, null, null);

			criteria = new Criteria(new Column("Ptrx_AaaContactInfo", "USERID"), userId, 0);
			moveToTrash(trashDataObject, "Ptrx_AaaContactInfo", new String[0], criteria, new Join[0], timestamp, new String[] { "Ptrx_AaaContactInfo" },
					new Long[] { TrashConstant.PTRX_AAACONTACTINFO }, loginUserId, null, userId, null, null, null);

			criteria = new Criteria(new Column("Ptrx_UserDetails", "USERID"), userId, 0);
			moveToTrash(trashDataObject, "Ptrx_UserDetails", new String[0], criteria, new Join[0], timestamp, new String[] { "Ptrx_UserDetails" },
					new Long[] { TrashConstant.PTRX_USERDETAILS }, loginUserId, null, userId, null, null, null);

			criteria = new Criteria(new Column("Ptrx_UserCert", "USERID"), userId, 0);
			moveToTrash(trashDataObject, "Ptrx_UserCert", new String[0], criteria, new Join[0], timestamp, new String[] { "Ptrx_UserCert" },
					new Long[] { TrashConstant.PTRX_USERCERT }, loginUserId, null, userId, null, null, null);

			criteria = new Criteria(new Column("Ptrx_UserStatus", "USERID"), userId, 0);
			moveToTrash(trashDataObject, "Ptrx_UserStatus", new String[0], criteria, new Join[0], timestamp, new String[] { "Ptrx_UserStatus" },
					new Long[] { TrashConstant.PTRX_USERSTATUS }, loginUserId, null, userId, null, null, null);

			criteria = new Criteria(new Column("AaaLogin", "LOGIN_ID"), loginId, 0);
			moveToTrash(trashDataObject, "AaaLogin", new String[0], criteria, new Join[0], timestamp, new String[] { "AaaLogin" },
					new Long[] { TrashConstant.AAALOGIN }, loginUserId, null, userId, null, null, null);

			criteria = new Criteria(new Column("AaaAccount", "ACCOUNT_ID"), accountId, 0);
			moveToTrash(trashDataObject, "AaaAccount", new String[0], criteria, new Join[0], timestamp, new String[] { "AaaAccount" },
					new Long[] { TrashConstant.AAAACCOUNT }, loginUserId, null, userId, null, null, null);

			criteria = new Criteria(new Column("AaaAuthorizedRole", "ACCOUNT_ID"), accountId, 0);
			moveToTrash(trashDataObject, "AaaAuthorizedRole", new String[0], criteria, new Join[0], timestamp, new String[] { "AaaAuthorizedRole" },
					new Long[] { TrashConstant.AAAAUTHORIZEDROLE }, loginUserId, null, userId, null, null, null);

			criteria = new Criteria(new Column("AaaAccPassword", "ACCOUNT_ID"), accountId, 0);
			moveToTrash(trashDataObject, "AaaAccPassword", new String[0], criteria, new Join[0], timestamp, new String[] { "AaaAccPassword" },
					new Long[] { TrashConstant.AAAACCPASSWORD }, loginUserId, null, userId, null, null, null);

			criteria = new Criteria(new Column("AaaPassword", "PASSWORD_ID"), passwordId, 0);
			moveToTrash(trashDataObject, "AaaPassword", new String[0], criteria, new Join[0], timestamp, new String[] { "AaaPassword" },
					new Long[] { TrashConstant.AAAPASSWORD }, loginUserId, null, userId, null, null, null);

			criteria = new Criteria(new Column("AaaPasswordStatus", "PASSWORD_ID"), passwordId, 0);
			moveToTrash(trashDataObject, "AaaPasswordStatus", new String[0], criteria, new Join[0], timestamp, new String[] { "AaaPasswordStatus" },
					new Long[] { TrashConstant.AAAPASSWORDSTATUS }, loginUserId, null, userId, null, null, null);

			criteria = new Criteria(new Column("AaaAccountStatus", "ACCOUNT_ID"), accountId, 0);
			moveToTrash(trashDataObject, "AaaAccountStatus", new String[0], criteria, new Join[0], timestamp, new String[] { "AaaAccountStatus" },
					new Long[] { TrashConstant.AAAACCOUNTSTATUS }, loginUserId, null, userId, null, null, null);

			criteria = new Criteria(new Column("AaaPasswordHint", "PASSWORD_ID"), passwordId, 0);
			moveToTrash(trashDataObject, "AaaPasswordHint", new String[0], criteria, new Join[0], timestamp, new String[] { "AaaPasswordHint" },
					new Long[] { TrashConstant.AAAPASSWORDHINT }, loginUserId, null, userId, null, null, null);

			criteria = new Criteria(new Column("Ptrx_UsersTwoFactorAuth", "USER_ID"), userId, 0);
			moveToTrash(trashDataObject, "Ptrx_UsersTwoFactorAuth", new String[0], criteria, new Join[0], timestamp, new String[] { "Ptrx_UsersTwoFactorAuth" },
					new Long[] { TrashConstant.PTRX_USERSTWOFACTORAUTH }, loginUserId, null, userId, null, null, null);

			criteria = new Criteria(new Column("AaaUserTwoFactorDetails", "USER_ID"), userId, 0);
			moveToTrash(trashDataObject, "AaaUserTwoFactorDetails", new String[0], criteria, new Join[0], timestamp, new String[] { "AaaUserTwoFactorDetails" },
					new Long[] { TrashConstant.AAAUSERTWOFACTORDETAILS }, loginUserId, null, userId, null, null, null);

			criteria = new Criteria(new Column("AaaAccOwnerProfile", "ACCOUNT_ID"), accountId, 0);
			moveToTrash(trashDataObject, "AaaAccOwnerProfile", new String[0], criteria, new Join[0], timestamp, new String[] { "AaaAccOwnerProfile" },
					new Long[] { TrashConstant.AAAACCOWNERPROFILE }, loginUserId, null, userId, null, null, null);

			criteria = new Criteria(new Column("Ptrx_UserOrgnMapping", "USERID"), userId, 0);
			moveToTrash(trashDataObject, "Ptrx_UserOrgnMapping", new String[0], criteria, new Join[0], timestamp, new String[] { "Ptrx_UserOrgnMapping" },
					new Long[] { TrashConstant.PTRX_USERORGNMAPPING }, loginUserId, null, userId, null, null, null);

			// Display JSON is built from the live user tables and attached only to the AaaUser
			// entry; restore checks and listings read its DISPLAYNAME.
			String displayData = TrashHandler.getDisplayData(userId, TrashConstant.AAAUSER, null);
			criteria = new Criteria(new Column("AaaUser", "USER_ID"), userId, 0);
			moveToTrash(trashDataObject, "AaaUser", new String[0], criteria, new Join[0], timestamp, new String[] { "AaaUser" }, new Long[] { TrashConstant.AAAUSER },
					loginUserId, null, userId, null, displayData, orgId);

			criteria = new Criteria(new Column("AaaAccBadLoginStatus", "ACCOUNT_ID"), accountId, 0);
			moveToTrash(trashDataObject, "AaaAccBadLoginStatus", new String[0], criteria, new Join[0], timestamp, new String[] { "AaaAccBadLoginStatus" },
					new Long[] { TrashConstant.AAAACCBADLOGINSTATUS }, loginUserId, null, userId, null, null, null);

			criteria = new Criteria(new Column("AaaUserProfile", "USER_ID"), userId, 0);
			moveToTrash(trashDataObject, "AaaUserProfile", new String[0], criteria, new Join[0], timestamp, new String[] { "AaaUserProfile" },
					new Long[] { TrashConstant.AAAUSERPROFILE }, loginUserId, null, userId, null, null, null);

			criteria = new Criteria(new Column("AaaUserStatus", "USER_ID"), userId, 0);
			moveToTrash(trashDataObject, "AaaUserStatus", new String[0], criteria, new Join[0], timestamp, new String[] { "AaaUserStatus" },
					new Long[] { TrashConstant.AAAUSERSTATUS }, loginUserId, null, userId, null, null, null);

			criteria = new Criteria(Column.getColumn("Ptrx_CLIUser", "USER_ID"), userId, 0);
			moveToTrash(trashDataObject, "Ptrx_CLIUser", new String[0], criteria, new Join[0], timestamp, new String[] { "Ptrx_CLIUser" },
					new Long[] { TrashConstant.PTRX_CLIUSER }, loginUserId, null, userId, null, null, null);

			criteria = new Criteria(Column.getColumn("Ptrx_ApiAuthKey", "USERID"), userId, 0);
			moveToTrash(trashDataObject, "Ptrx_ApiAuthKey", new String[0], criteria, new Join[0], timestamp, new String[] { "Ptrx_ApiAuthKey" },
					new Long[] { TrashConstant.PTRX_APIAUTHKEY }, loginUserId, null, userId, null, null, null);

			criteria = new Criteria(Column.getColumn("Ptrx_UserSDKAcessDetails", "USER_ID"), userId, 0);
			moveToTrash(trashDataObject, "Ptrx_UserSDKAcessDetails", new String[0], criteria, new Join[0], timestamp, new String[] { "Ptrx_UserSDKAcessDetails" },
					new Long[] { TrashConstant.PTRX_USERSDKACESSDETAILS }, loginUserId, null, userId, null, null, null);

			// Delete the email id and the unmapped session email id from other tables.
			deleteEmailId(contactInfoId);

			// The batch is written only after the email cleanup above has run.
			moveToTrash(trashDataObject);

			userAudit(userName, AuditConstants.userMovedToTrash, null);

		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
			status = "FAILED";
			userAudit(userName, AuditConstants.userMoveToTrashFailed, null);
		}
		return status;
	}

	/**
	 * Selects the rows of selectTable with its joins, then queues one trash entry per row of each
	 * table in moveTables, tagged with the table id at the same index in moveTableId, so that
	 * array needs at least as many elements. All entries get the same ids, display data and org.
	 * Example: a password query joined to the auth table yielding one row in each queues two
	 * entries, tagged PTRX_PASSWORD and PTRX_PASSBASEDAUTHEN. No matching rows queues nothing.
	 */
	public static void moveToTrash(DataObject trashDataObject, String selectTable, String[] extraColumn, Criteria criteria, Join[] join, Timestamp timestamp,
			String[] moveTables, Long[] moveTableId, Long deleteById, Long ownerId, Long primaryId, Long secondaryId, String displayData, Long orgId) {

		try {
			DataObject dataObject = getProcessedDataObject(selectTable, extraColumn, criteria, join);
			if (dataObject != null) {
				for (int i = 0; i < moveTables.length; i++) {

					Iterator<Row> selectTableIterator = dataObject.getRows(moveTables[i]);
					while (selectTableIterator.hasNext()) {
						Row row = selectTableIterator.next();
						// Each row is serialized in its own DataObject, so restore can take it
						// back as the first row of the first table in the JSON.
						DataObject dob = PersistenceHandler.getNewDO();
						dob.addRow(row);
						moveToTrash(trashDataObject, dob, moveTableId[i], deleteById, ownerId, primaryId, secondaryId, orgId, timestamp, displayData);
					}
				}
			}
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}
	}

	/**
	 * Builds one Ptrx_Trash row from dob serialized to JSON plus the given metadata and adds it to
	 * trashDataObject; nothing is written here, the caller commits the batch with the one-argument
	 * overload.
	 */
	public static void moveToTrash(DataObject trashDataObject, DataObject dob, Long tableId, Long deleteById, Long ownerId, Long primaryId, Long secondaryId,
			Long orgId, Timestamp timestamp, String displayData) {

		try {
			String data = Do2JsonConverter.getSerializedJsonString(dob);
			Row row = new Row("Ptrx_Trash");
			row.set("TABLEID", tableId);
			row.set("DELETEDBY", deleteById);
			row.set("OWNEDBY", ownerId);
			row.set("TIMESTAMP", timestamp);
			row.set("PRIMARYID", primaryId);
			row.set("SECONDARYID", secondaryId);
			row.set("DATA", data);
			row.set("DISPLAYDATA", displayData);
			row.set("ORGID", orgId);
			trashDataObject.addRow(row);
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}
	}

	/**
	 * Commits the batch with PersistenceHandler.update; a failure is only logged, so callers
	 * cannot tell whether the entries were stored.
	 */
	public static void moveToTrash(DataObject trashDataObject) {
		try {
			PersistenceHandler.update(trashDataObject);
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}
	}

	/**
	 * Rewrites the entry with PRIMARYID resourceId and TABLEID tableId using a fresh snapshot of
	 * table's rows and a new timestamp, deleter, owner and display data. The whole query result is
	 * serialized into this one entry, so several source rows end up together. If the source query
	 * finds nothing, the entry is left untouched.
	 */
	public static void updateTrash(String table, Long tableId, Criteria criteria, Timestamp timestamp, Long deleteById, Long ownerId, Long resourceId,
			String displayData) {
		try {
			UpdateQuery updateQuery = new UpdateQueryImpl("Ptrx_Trash");
			Criteria c = new Criteria(new Column("Ptrx_Trash", "PRIMARYID"), resourceId, 0);
			c = c.and(new Column("Ptrx_Trash", "TABLEID"), tableId, 0);
			updateQuery.setCriteria(c);

			DataObject dob = TrashHandler.getProcessedDataObject(table, new String[0], criteria, new Join[0]);
			if (dob != null) {
				String data = Do2JsonConverter.getSerializedJsonString(dob);
				updateQuery.setUpdateColumn("DATA", data);
				updateQuery.setUpdateColumn("TIMESTAMP", timestamp);
				updateQuery.setUpdateColumn("DELETEDBY", deleteById);
				updateQuery.setUpdateColumn("OWNEDBY", ownerId);
				updateQuery.setUpdateColumn("DATA", data);
				updateQuery.setUpdateColumn("DISPLAYDATA", displayData);
				persistence.update(updateQuery);

			}
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}
	}

	/**
	 * Deletes the trash entries selected by comparing column with the ids array, for example
	 * SECONDARYID for accounts or PRIMARYID for whole resources, and returns "SUCCESS" or
	 * "FAILED".
	 */
	public static String deleteTrash(Long[] id, String column) {
		String message = "FAILED";
		try {
			DeleteQuery query = new DeleteQueryImpl("Ptrx_Trash");
			Criteria criteria = new Criteria(new Column("Ptrx_Trash", column), id, 8);
			query.setCriteria(criteria);
			persistence.delete(query);
			message = "SUCCESS";
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}

		return message;
	}

	/**
	 * Deletes every trash entry whose PRIMARYID equals the id, whatever its table, so a resource's
	 * account entries go with it. The results are the mixed-case "Success" and "Failed", unlike
	 * the upper-case ones of the array overload.
	 */
	public static String deleteTrash(Long resourceId) {
		String message = "Failed";
		try {
			DeleteQuery query = new DeleteQueryImpl("Ptrx_Trash");
			Criteria criteria = new Criteria(new Column("Ptrx_Trash", "PRIMARYID"), resourceId, 0);
			query.setCriteria(criteria);
			persistence.delete(query);
			message = "Success";
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}

		return message;
	}

	/**
	 * delete all resources which owned by a user from trash table
	 */
	public static void deleteResourceOwnedByUser(Long userId) {
		// Deletes every entry owned by the user, whatever its table, after counting them so
		// nothing is deleted or audited when the user owns none; one audit entry names the user in
		// its reason.
		try {
			Criteria criteria = new Criteria(new Column("Ptrx_Trash", "OWNEDBY"), userId, 0);
			int count = PersistenceHandler.getRowCount("Ptrx_Trash", criteria, "OWNEDBY");
			if (count > 0) {
				DeleteQuery query = new DeleteQueryImpl("Ptrx_Trash");
				query.setCriteria(criteria);
				persistence.delete(query);
				String userName = PMPUtils.getUserName(userId);
				resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.AddAccountAction.NA"),
						AuditConstants.userTrashDeleted, I18NUtil.getMsg("java.trashAudit.user_trash_delete_reason", new String[] { userName }), userName);
			}
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}

	}

	/**
	 * Deletes whole resources from the trash: the selected entries owned by the logged-in user
	 * supply resource ids, and every entry under those ids is then removed. One audit entry per
	 * resource is written on success. When none of the ids match an owned entry, the lookup is
	 * null, iterating it throws, and the response stays FAILED.
	 */
	public static JSONObject deleteTrashResources(String[] trashIds) {

		String status = "FAILED";
		String message = I18NUtil.getMsg("java.TrashAction.Resource_delete_failed");
		JSONObject response = new JSONObject();
		try {
			ArrayList<Long> resourceId = new ArrayList<Long>();
			ArrayList<String> resourceName = new ArrayList<String>();

			Long loginId = PasstrixliteUtil.getUserId();

			Criteria criteria = new Criteria(new Column("Ptrx_Trash", "TRASHID"), trashIds, 8);
			criteria = criteria.and(new Column("Ptrx_Trash", "OWNEDBY"), loginId, 0);
			DataObject dob = TrashHandler.getProcessedDataObject("Ptrx_Trash", new String[0], criteria, new Join[0]);
			for (Iterator it = dob.getRows("Ptrx_Trash"); it.hasNext();) {
				Row row = (Row) it.next();
				Long resId = (Long) row.get("PRIMARYID");
				resourceId.add(resId);
				// Names must be read before the delete, because getResourceName looks them up in
				// the very entries being removed.
				resourceName.add(getResourceName(resId));
			}
			// Deleting by PRIMARYID also removes the account entries filed under each resource,
			// not only the selected entries.
			status = deleteTrash(resourceId.toArray(new Long[0]), "PRIMARYID");

			if ("SUCCESS".equals(status)) {
				message = I18NUtil.getMsg("java.TrashAction.Resource_delete_success");
				for (String name : resourceName) {
					resourceAudit(name, I18NUtil.getMsg("java.AddAccountAction.NA"), AuditConstants.resourceDeletedFromTrash, null, null);
				}
			}
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}

		response.put("STATUS", status);
		response.put("MESSAGE", message);
		return response;
	}

	/**
	 * Deletes accounts from the trash: the selected entries owned by the logged-in user supply
	 * account ids from SECONDARYID, and every entry with those ids is removed. Each deleted
	 * account is audited on success. If nothing matches, the null lookup throws and the response
	 * stays FAILED.
	 */
	public static JSONObject deleteTrashAccount(String[] trashIds) {

		String status = "FAILED";
		String message = I18NUtil.getMsg("java.TrashAction.Account_delete_failed");
		JSONObject response = new JSONObject();
		try {
			ArrayList<Long> accountId = new ArrayList<Long>();
			ArrayList<String> accountName = new ArrayList<String>();

			Long loginId = PasstrixliteUtil.getUserId();

			Criteria criteria = new Criteria(new Column("Ptrx_Trash", "TRASHID"), trashIds, 8);
			criteria = criteria.and(new Column("Ptrx_Trash", "OWNEDBY"), loginId, 0);
			DataObject dob = TrashHandler.getProcessedDataObject("Ptrx_Trash", new String[0], criteria, new Join[0]);
			for (Iterator it = dob.getRows("Ptrx_Trash"); it.hasNext();) {
				Row row = (Row) it.next();
				Long accId = (Long) row.get("SECONDARYID");
				accountId.add(accId);
				accountName.add(getAccountName(accId));
			}
			// The resource name comes from the first account only and is used for every audit
			// entry; like the account names it is read before the delete removes the entries it
			// depends on.
			String resourceName = getResourceName(getResourceId(accountId.get(0)));
			status = deleteTrash(accountId.toArray(new Long[0]), "SECONDARYID");

			if ("SUCCESS".equals(status)) {
				message = I18NUtil.getMsg("java.TrashAction.Account_delete_success");
				for (String name : accountName) {
					resourceAudit(resourceName, name, AuditConstants.accountDeletedFromTrash, null, null);
				}
			}

		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}

		response.put("STATUS", status);
		response.put("MESSAGE", message);
		return response;
	}

	/**
	 * Deletes trashed users selected by trash id within the current org and returns how many
	 * failed. For each entry it reads the login name from the display JSON, deletes every entry
	 * under that user id, and audits success or failure. An exception stops the loop and adds one,
	 * e.g. three ids where the second throws give 1 and leave the third untouched.
	 */
	public static Long deleteUserFromTrash(String[] trashIds) {

		String message = null;
		Long failureCount = new Long(0);
		try {
			Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
			Criteria criteria = new Criteria(new Column("Ptrx_Trash", "TRASHID"), trashIds, 8);
			criteria = criteria.and(new Criteria(new Column("Ptrx_Trash", "ORGID"), orgId, 0));
			DataObject dob = TrashHandler.getProcessedDataObject("Ptrx_Trash", new String[0], criteria, new Join[0]);

			for (Iterator it = dob.getRows("Ptrx_Trash"); it.hasNext();) {
				Row row = (Row) it.next();

				Long userId = (Long) row.get("PRIMARYID");

				InputStream displayData = (InputStream) row.get("DISPLAYDATA");
				String userName = getStringFromJSON(displayData, "DISPLAYNAME");

				message = deleteUserFromTrash(userId);
				if ("SUCCESS".equals(message)) {
					userAudit(userName, AuditConstants.userDeletedFromTrash, null);
				}
				else {
					failureCount++;
					userAudit(userName, AuditConstants.userDeleteFromTrashFailed, null);
				}
			}
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
			failureCount++;
		}
		return failureCount;
	}

	/**
	 * Deletes every trash entry whose PRIMARYID equals userId, covering all the user's tables at
	 * once, and returns "SUCCESS" or "FAILED".
	 */
	public static String deleteUserFromTrash(Long userId) {
		try {
			DeleteQuery query = new DeleteQueryImpl("Ptrx_Trash");
			Criteria criteria = new Criteria(new Column("Ptrx_Trash", "PRIMARYID"), userId, 0);
			query.setCriteria(criteria);
			persistence.delete(query);
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
			return "FAILED";
		}
		return "SUCCESS";
	}

	/**
	 * Same as the org-checked variant without the org filter.
	 */
	public static JSONObject restoreTrashResources(String[] trashIds) {
		return restoreTrashResourcesWithOrgCheck(trashIds, null);
	}

	/**
	 * Restores whole resources from the trash. Entries are selected by trash id and owner, and by
	 * org when orgId is given; their resource ids go to restoreResource. The message depends on
	 * whether every requested id matched: three ids of which two are owned restore those two with
	 * STATUS SUCCESS but the not-owned message, while zero matches gives FAILED with that message.
	 */
	public static JSONObject restoreTrashResourcesWithOrgCheck(String[] trashIds, Long orgId) {

		String status = "FAILED";
		String message = I18NUtil.getMsg("java.PMPAPIConstants.Failed");
		JSONObject response = new JSONObject();
		try {
			ArrayList<Long> resourceIds = new ArrayList<Long>();

			Long loginId = PasstrixliteUtil.getUserId();
			Criteria criteria = new Criteria(new Column("Ptrx_Trash", "TRASHID"), trashIds, 8);
			criteria = criteria.and(new Column("Ptrx_Trash", "OWNEDBY"), loginId, 0);
			if(orgId != null){
				criteria = criteria.and(Column.getColumn("Ptrx_Trash", "ORGID"), orgId, 0);
			}
			DataObject dob = TrashHandler.getProcessedDataObject("Ptrx_Trash", new String[0], criteria, new Join[0]);
			if (dob != null) {
				for (Iterator it = dob.getRows("Ptrx_Trash"); it.hasNext();) {
					Row row = (Row) it.next();
					resourceIds.add((Long) row.get("PRIMARYID"));
				}
				status = restoreResource(resourceIds.toArray(new Long[0]));
				if (status.equals("SUCCESS")) {
					if (trashIds.length == dob.size("Ptrx_Trash")) {
						message = I18NUtil.getMsg("java.TrashAction.Resource_restore_success");
					}
					else {
						message = I18NUtil.getMsg("java.trash.resource_not_owned");
						log.log(Level.SEVERE, "User tried to restore resource(s) not owned by them");
					}
				}
			}
			else {
				message = I18NUtil.getMsg("java.trash.resource_not_owned");
				log.log(Level.SEVERE, "User tried to restore resource(s) not owned by them");
			}
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}

		response.put("STATUS", status);
		response.put("MESSAGE", message);
		return response;
	}

	public static JSONObject restoreTrashAccount(String trashIds[]) {
		return restoreTrashAccountWithOrgCheck(trashIds, null);
	}

	/**
	 * Restores accounts from the trash under one resource: selected owned PTRX_ACCOUNT entries
	 * give account ids, extractDataFromTrash rebuilds the rows, recreating the resource too when
	 * it is not live, and the rows are written in one update. Then PAM connection details, audits
	 * and the access control mapping are refreshed and the account entries deleted. No matching
	 * entry gives FAILED with the not-owned message.
	 */
	public static JSONObject restoreTrashAccountWithOrgCheck(String trashIds[], Long orgId) {

		String status = "FAILED";
		String message = I18NUtil.getMsg("java.PMPAPIConstants.Failed");
		JSONObject response = new JSONObject();
		try {
			ArrayList<Long> accountIds = new ArrayList<Long>();

			Long loginId = PasstrixliteUtil.getUserId();
			Long resourceId = null;
			Criteria criteria = new Criteria(new Column("Ptrx_Trash", "TRASHID"), trashIds, 8);
			criteria = criteria.and(new Column("Ptrx_Trash", "OWNEDBY"), loginId, 0);
			criteria = criteria.and(new Column("Ptrx_Trash", "TABLEID"), TrashConstant.PTRX_ACCOUNT, 0);
			if (orgId != null) {
				criteria = criteria.and(Column.getColumn("Ptrx_Trash", "ORGID"), orgId, 0);
			}
			DataObject dob = TrashHandler.getProcessedDataObject("Ptrx_Trash", new String[0], criteria, new Join[0]);

			if (dob != null) {
				for (Iterator it = dob.getRows("Ptrx_Trash"); it.hasNext();) {
					Row row = (Row) it.next();
					accountIds.add((Long) row.get("SECONDARYID"));
					// Only the first row's PRIMARYID is kept, so all selected accounts are
					// restored as belonging to that one resource.
					resourceId = resourceId == null ? (Long) row.get("PRIMARYID") : resourceId;
				}
				dob = PersistenceHandler.getNewDO();
				extractDataFromTrash(resourceId, accountIds.toArray(new Long[0]), dob);
				if (dob != null) {
					PersistenceHandler.update(dob);
					// In PAM editions, connection details are added only when system member rows
					// were restored along with the resource.
					if (FeatureEditionMapper.isPAM() && dob.containsTable("Ptrx_ResourceSystemMembers")) {
						Long osId = (Long) dob.getFirstValue("Ptrx_ResourceSystemMembers", "OSID");
						String syncType = PMPUtils.getSyncTypeName(osId);
						AMPPMPIntegUtil.addConnectionDetails(resourceId, syncType);
					}
					// Resource and account names are read from the trash before the account
					// entries are deleted below.
					String resourceName = getResourceName(resourceId);
					for (Long id : accountIds) {
						resourceAudit(resourceName, getAccountName(id), AuditConstants.accountRestoredFromTrash, null, null);
					}
					// A result of 0 skips the access control mapping update.
					Long accessControlId = AccessControlUtils.getResourceAccessControlId(resourceId);
					if (accessControlId != 0) {
						AccessControlUtils.updateAccessControlResourceMappingTable(accessControlId, resourceId);
					}
					// Only entries whose SECONDARYID is one of the restored accounts are removed
					// here.
					deleteTrash(accountIds.toArray(new Long[0]), "SECONDARYID");

					status = "SUCCESS";
					message = I18NUtil.getMsg("java.TrashAction.Account_restore_success");
				}
			}
			else {
				status = "FAILED";
				message = I18NUtil.getMsg("java.trash.account_not_owned");
			}
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}

		response.put("STATUS", status);
		response.put("MESSAGE", message);
		return response;
	}

	/**
	 * Restores trashed users selected by trash id in the current org and returns the failure
	 * count; both FAILED and USERNAMEEXIST results from restoreUsers count as failures, and an
	 * exception adds one and stops the loop.
	 */
	public static Long restoreUserFromTrash(String[] trashIds) {

		String message = null;
		Long failureCount = new Long(0);
		try {
			Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
			Criteria criteria = new Criteria(new Column("Ptrx_Trash", "TRASHID"), trashIds, 8);
			criteria = criteria.and(new Column("Ptrx_Trash", "ORGID"), orgId, 0);
			DataObject dob = TrashHandler.getProcessedDataObject("Ptrx_Trash", new String[0], criteria, new Join[0]);
			if (dob != null) {
				for (Iterator it = dob.getRows("Ptrx_Trash"); it.hasNext();) {
					Row row = (Row) it.next();
					Long userId = (Long) row.get("PRIMARYID");
					message = restoreUsers(userId);

					if ("FAILED".equals(message)) {
						failureCount++;
						InputStream displayData = (InputStream) row.get("DISPLAYDATA");
						getStringFromJSON(displayData, "DISPLAYNAME");
					}
					else if ("USERNAMEEXIST".equals(message)) {
						failureCount++;
					}
				}
			}
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
			failureCount++;
		}
		return failureCount;
	}

	/**
	 * Strips a trailing timestamp suffix: the text after the last underscore is parsed with the
	 * month-day-year time pattern, and only when it parses are the underscore and that text
	 * removed. A name without an underscore, or with text that does not parse such as "db_main",
	 * comes back unchanged; a null name throws.
	 */
	public static String removeTimeStamp(String resourceName) {
		int index = resourceName.lastIndexOf('_');
		if (index >= 0) {
			String date = resourceName.substring(index + 1);
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d yyyy hh:mm:ss.SSS aaa");
			try {
				dateFormat.parse(date);
				resourceName = resourceName.substring(0, index);
			}
			catch (Exception e) {
				log.log(Level.FINE, e.getMessage(), e);
			}

		}
		return resourceName;
	}

	/**
	 * 
	 * Restores the resource along with the secondary entities' details. While restoring password rule is validated. If that is not exist in db, restored entity will
	 * be shifted to default policy. And restore audit for the entity is not added. Restore failure audit is added for failed entities. If restoring fails for any
	 * entity, FAILED status is obtained, otherwise SUCCESS.
	 * 
	 * @param primaryIds
	 * @return SUCCESS/FAILED
	 */
	public static String restoreResource(Long[] primaryIds) {

		// Resources are restored one by one, each inside its own try, so one failure is audited
		// and counted while the rest continue. An id is restored by rebuilding its rows with
		// extractDataFromTrash, writing them, adding PAM connection details, refreshing the access
		// control mapping and finally deleting its trash entries.
		String message = "FAILED";
		int failCount = 0;

		try {
			for (Long primaryId : primaryIds) {
				try {
					DataObject dob = PersistenceHandler.getNewDO();
					/*
					 * If password rule associated with the resource or its account is not exist, other restore audits are not intended to add here.
					 */
					boolean isAuditNeeded = extractDataFromTrash(primaryId, new Long[] {}, dob);
					// If this write throws, the audit and the trash delete below are skipped and
					// the entries stay in the trash.
					PersistenceHandler.update(dob);
					if (FeatureEditionMapper.isPAM() && dob.containsTable("Ptrx_ResourceSystemMembers")) {
						Long osId = (Long) dob.getFirstValue("Ptrx_ResourceSystemMembers", "OSID");
						String syncType = PMPUtils.getSyncTypeName(osId);
						AMPPMPIntegUtil.addConnectionDetails(primaryId, syncType);
					}
					// When extractDataFromTrash already audited a replaced password policy it
					// returns false and this plain restore audit is skipped.
					if (isAuditNeeded) {
						resourceAudit(getResourceName(primaryId), I18NUtil.getMsg("java.AddAccountAction.NA"), AuditConstants.resourceRestoredFromTrash, null, null);
					}
					Long accessControlId = AccessControlUtils.getResourceAccessControlId(primaryId);
					if (accessControlId != 0) {
						AccessControlUtils.updateAccessControlResourceMappingTable(accessControlId, primaryId);
					}
					// Every trash entry under this resource id is deleted once the write has
					// succeeded.
					deleteTrash(primaryId);
				}
				catch (Exception e) {
					log.log(Level.SEVERE, e.getMessage(), e);
					resourceAudit(getResourceName(primaryId), I18NUtil.getMsg("java.AddAccountAction.NA"), AuditConstants.resourceRestoredFromTrashFailed, null,
							null);
					failCount++;
				}

			}
			// Any failure yields FAILED; only a run with no failures yields SUCCESS.
			if (failCount == 0) {
				message = "SUCCESS";
			}
			else if (failCount < primaryIds.length) {
				message = "FAILED";
			}
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}
		return message;
	}

	/**
	 * Loads trash entries for a resource, or for given accounts of it, turns each back into a row
	 * and adds it to dataObject after fitting it to the live data. Restored resources get a
	 * "_Restore N" name, clashing account names a "(n)" suffix, a missing password policy is
	 * swapped for the default, an invalid command set is cleared, and a vanished OS id becomes the
	 * "Unknown" one. Returns false when a policy was swapped and audited here, true otherwise,
	 * including on failure.
	 */
	public static boolean extractDataFromTrash(Long primaryId, Long[] secondaryIds, DataObject dataObject) {

		boolean isAuditNeeded = true;
		try {
			Criteria criteria = null;
			boolean isResourceExist = isResourceExist(primaryId, "Ptrx_Resource", "RESOURCEID", null);

			// Without account ids all entries under the resource are read; when the resource is
			// still live, a TABLEID condition over the resource, system member and owner ids is
			// added to that filter.
			if (secondaryIds == null || secondaryIds.length == 0) {

				criteria = new Criteria(new Column("Ptrx_Trash", "PRIMARYID"), primaryId, 0);
				if (isResourceExist) {
					Long[] tableId = { TrashConstant.PTRX_RESOURCE, TrashConstant.PTRX_RESOURCESYSTEMMEMBERS, TrashConstant.PTRX_OWNER };
					criteria = criteria.and(new Column("Ptrx_Trash", "TABLEID"), tableId, 9);
				}
			}
			else {
				ArrayList<Long> accountId = new ArrayList<Long>();
				for (Long id : secondaryIds) {
					// A null account id stops the restore before any rows are added, returning
					// true with dataObject still empty.
					if (id == null) {
						log.log(Level.SEVERE, "null value found in secondaryId list. Stopping restore");
						return isAuditNeeded;
					}
					accountId.add(id);
				}
				criteria = new Criteria(new Column("Ptrx_Trash", "SECONDARYID"), accountId.toArray(new Long[0]), 8);
				// When the resource is not live, its resource, system member and owner entries are
				// read as well, so the accounts come back together with a recreated resource.
				if (!isResourceExist) {
					Long[] tableId = { TrashConstant.PTRX_RESOURCE, TrashConstant.PTRX_RESOURCESYSTEMMEMBERS, TrashConstant.PTRX_OWNER };
					Criteria resourceCriteria = new Criteria(new Column("Ptrx_Trash", "PRIMARYID"), primaryId, 0);
					resourceCriteria = resourceCriteria.and(new Column("Ptrx_Trash", "TABLEID"), tableId, 8);
					criteria = criteria.or(resourceCriteria);
				}
			}
			DataObject dob = TrashHandler.getProcessedDataObject("Ptrx_Trash", new String[0], criteria, new Join[0]);
			if (dob != null) {

				Iterator it = dob.getRows("Ptrx_Trash");
				HashMap<String, Integer> accountNameCountMap = new HashMap<String, Integer>();
				while (it.hasNext()) {
					Row row = (Row) it.next();
					Long tableId = (Long) row.get("TABLEID");
					InputStream jsonInputStream = (InputStream) row.get("DATA");
					Reader jsonReader = new InputStreamReader(jsonInputStream);
					DataObject dobj = PersistenceHandler.getNewDO();
					// Each entry holds one serialized DataObject; the first row of its first table
					// is the row to restore.
					dobj = Json2DoConverter.transform(jsonReader, false);
					ArrayList<String> tableNames = (ArrayList<String>) dobj.getTableNames();
					Row trashData = dobj.getFirstRow(tableNames.get(0));

					// A resource entry is renamed only while the resource is absent from the live
					// table; account entries are always checked for policy and name clashes.
					if (tableId != null
							&& (tableId.equals(TrashConstant.PTRX_RESOURCE)
									&& (!isResourceExist(primaryId, "Ptrx_Resource", "RESOURCEID", null)) || tableId.equals(TrashConstant.PTRX_ACCOUNT))) {

						String name = tableId.equals(TrashConstant.PTRX_RESOURCE) ? (String) trashData.get("RESOURCENAME") : (String) trashData.get("LOGINNAME");

						if (tableId.equals(TrashConstant.PTRX_RESOURCE)) {

							// Live resource names built from this name plus "_Restore " are
							// fetched sorted by name, and their suffixes give the next number.
							// Example: "web01_Restore 1" and "web01_Restore 2" give 3 and the name
							// "web01_Restore 3"; with no such names the name becomes
							// "web01_Restore 1".
							Criteria resourceNameCriteria = new Criteria(new Column("Ptrx_Resource", "RESOURCENAME"), name + "_Restore *", 2);
							SortColumn sortColumn = new SortColumn("Ptrx_Resource", "RESOURCENAME", true);
							ArrayList<String> similarResourceNames = getSimilarName("Ptrx_Resource", "RESOURCENAME", "RESOURCEID", resourceNameCriteria, sortColumn);
							int count = getRestoreTextCount(similarResourceNames);
							name = name + "_Restore " + count;

							trashData.set("RESOURCENAME", name);
						}
						else {
							// checking password policy existence while restoring an account

							Long passwordRuleId = (Long) trashData.get("PASSWDRULEID");
							// A missing policy is swapped for the default one and audited here
							// with the reason, which turns off the plain restore audit in the
							// caller.
							if (!isPasswordPolicyExist(passwordRuleId)) {
								Long defaultPasswordRuleId = PersistenceHandler.getDefaultPasswordRuleId();
								trashData.set("PASSWDRULEID", defaultPasswordRuleId);

								resourceAudit(getResourceName(primaryId), name, AuditConstants.accountRestoredFromTrash,
										I18NUtil.getMsg("java.trash.account_password_policy_changed"), I18NUtil.getMsg("java.AddAccountAction.NA"));
								log.log(Level.INFO, "Password policy for account " + name + " does not exist, so changed to default policy while restore");
								isAuditNeeded = false;
							}

							Long resourceId = (Long) trashData.get("RESOURCEID");
							String osType = PersistenceHandler.getOSType(resourceId);
							Long osId = PersistenceHandler.getOsId(osType);
							Criteria accountNameCriteria = new Criteria(new Column("Ptrx_Account", "LOGINNAME"), name, 0);
							accountNameCriteria = accountNameCriteria.and(new Criteria(new Column("Ptrx_Account", "RESOURCEID"), resourceId, 0));

							// Clashes are counted per lowercase name: the first account of a name
							// takes the live count of accounts with that login name on the
							// resource, and later ones in the same batch add one each. Example:
							// one live "root" gives "root(1)" then "root(2)"; with none, the first
							// stays "root" and a second becomes "root(1)".
							if (accountNameCountMap.containsKey(name.toLowerCase())) {
								int count = accountNameCountMap.get(name.toLowerCase());
								count++;
								accountNameCountMap.put(name.toLowerCase(), count);
								if (count > 0) {
									name = name + "(" + count + ")";
								}
							}
							else {
								int count = getNameCount("Ptrx_Account", "LOGINNAME", accountNameCriteria);
								accountNameCountMap.put(name.toLowerCase(), count);
								if (count != 0) {
									name = name + "(" + count + ")";
								}

							}
							trashData.set("LOGINNAME", name);
							Long setId = (Long) trashData.get("COMMANDSETID");
							// A command set that no longer exists or does not apply to the
							// resource's OS is replaced by 0.
							if (!CLICommandsUtil.isCmdSetExists(setId) || !CLICommandsUtil.isResourceContainCmdSet(setId, osId)) {
								trashData.set("COMMANDSETID", 0L);
							}
						}
					}
					else if (tableId.equals(TrashConstant.PTRX_RESOURCESYSTEMMEMBERS)) {
						// If the saved OS id is gone from Ptrx_ResourceSystem, the id of the row
						// whose OPERATINGSYSTEM is "Unknown" is used instead.
						Long osId = (Long) trashData.get("OSID");
						Criteria resourceSysMemberCriteria = new Criteria(new Column("Ptrx_ResourceSystem", "OSID"), osId, 0);
						int count = PersistenceHandler.getRowCount("Ptrx_ResourceSystem", "OSID", resourceSysMemberCriteria);
						if (count == 0) {
							DataObject resTypeDO = PersistenceHandler.getObjects("Ptrx_ResourceSystem",
									new Criteria(new Column("Ptrx_ResourceSystem", "OPERATINGSYSTEM"), "Unknown", 0));
							Long typeUnknownOSID = (Long) resTypeDO.getFirstValue("Ptrx_ResourceSystem", "OSID");
							trashData.set("OSID", typeUnknownOSID);
						}
					}

					// Every resource entry, renamed or not, has its password policy checked in the
					// same way as accounts.
					if (TrashConstant.PTRX_RESOURCE.equals(tableId)) {
						String resourceName = (String) trashData.get("RESOURCENAME");

						Long passwordRuleId = (Long) trashData.get("PASSWDRULEID");
						if (!isPasswordPolicyExist(passwordRuleId)) {
							Long defaultPasswordRuleId = PersistenceHandler.getDefaultPasswordRuleId();
							trashData.set("PASSWDRULEID", defaultPasswordRuleId);
							resourceAudit(getResourceName(primaryId), I18NUtil.getMsg("java.AddAccountAction.NA"), AuditConstants.resourceRestoredFromTrash,
									I18NUtil.getMsg("java.trash.account_password_policy_changed"), I18NUtil.getMsg("java.AddAccountAction.NA"));
							log.log(Level.INFO, "Password policy for resource " + resourceName + " does not exist, so changed to default policy while restore");
							isAuditNeeded = false;
						}

					}

					// Only this first row is added; nothing is written here, the caller commits
					// dataObject.
					dataObject.addRow(trashData);
				}
			}
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}
		return isAuditNeeded;
	}

	/**
	 * Restores one trashed user unless its login name is now taken in the org. All the user's
	 * entries are turned back into rows; an AaaAuthorizedRole row with no matching role gets the
	 * default "Password User" role, and admin or connection roles must still be within their
	 * limits. A new Default Group row is added, everything is written in one update, the result
	 * audited and the user's entries deleted. Returns SUCCESS, FAILED or USERNAMEEXIST.
	 */
	public static String restoreUsers(Long userId) throws Exception {
		String status = null;
		// Read outside the try, so a user with no AaaLogin entry in the trash makes this method
		// throw instead of returning FAILED.
		String userName = getUserNameFromTrash(userId);

		try {
			Boolean isUserNameExist = isUserNameExist(userId);

			if (!isUserNameExist) {
				Criteria criteria = new Criteria(new Column("Ptrx_Trash", "PRIMARYID"), userId, 0);
				DataObject trashDO = TrashHandler.getProcessedDataObject("Ptrx_Trash", new String[0], criteria, new Join[0]);
				if (trashDO != null) {
					DataObject restoreDO = PersistenceHandler.getNewDO();
					Iterator it = trashDO.getRows("Ptrx_Trash");
					Long defaultRoleId = AuthUtil.getRoleId("Password User");
					boolean isDefaultRole = false;
					while (it.hasNext()) {
						Row row = (Row) it.next();
						InputStream jsonInputStream = (InputStream) row.get("DATA");
						Reader jsonReader = new InputStreamReader(jsonInputStream);
						DataObject dobj = PersistenceHandler.getNewDO();
						dobj = Json2DoConverter.transform(jsonReader, false);
						ArrayList<String> tableNames = (ArrayList<String>) dobj.getTableNames();
						String tableName = tableNames.get(0);
						Row trashData = dobj.getFirstRow(tableName);
						if ("AaaAuthorizedRole".equals(tableName)) {
							Long aaaRoleId = (Long) trashData.get("ROLE_ID");
							Long ptrxRoleId = getPtrxRoleId(aaaRoleId);
							if (ptrxRoleId == null) {
								isDefaultRole = true;
								log.log(Level.FINE, "User role id changed to " + defaultRoleId + " while restoring.");
								trashData.set("ROLE_ID", defaultRoleId);
							}
							else {
								// Role limits are checked while rows are being collected, so a
								// refused role returns before anything is written and the entries
								// stay in the trash.
								if (!isUserRoleAllowed(ptrxRoleId)) {
									status = "FAILED";
									userAudit(userName, AuditConstants.userRestoreFailed, I18NUtil.getMsg("java.TrashHandler.No_more_admins_can_be_added"));
									return status;
								}
								if (!isConnUserRoleAllowed(ptrxRoleId)) {
									status = "FAILED";
									userAudit(userName, AuditConstants.userRestoreFailed, I18NUserUtil.getMsg("java.role.ChangeRoles.Not_enough_ConnectionUsers"));
									return status;
								}
							}
						}
						restoreDO.addRow(trashData);
					}
					// The Default Group row is created fresh rather than restored from the trash,
					// with the default password policy and the user as owner.
					Row resGrpRow = new Row("Ptrx_ResourceGroup");
					Long currentTime = System.currentTimeMillis();
					resGrpRow.set("GROUPNAME", "Default Group");
					resGrpRow.set("GROUPDESC", I18NUtil.getMsg("java.PersistenceHandler.All_the_resources_created_by"));
					resGrpRow.set("PARENT_ID", new Long(0L));
					resGrpRow.set("NO_OF_PARENTS", new Long(0L));
					resGrpRow.set("GLOBAL_PARENT_ID", new Long(0L));
					resGrpRow.set("NO_OF_GLOBAL_PARENTS", new Long(0L));
					resGrpRow.set("PASSWDRULEID", new Long(PMPUtils.getPolicyId(PersistenceHandler.getDefaultRule()).longValue()));
					resGrpRow.set("USERID", userId);
					resGrpRow.set("TIMESTAMP", new Timestamp(currentTime.longValue()));
					restoreDO.addRow(resGrpRow);
					PersistenceHandler.update(restoreDO);
					if (isDefaultRole) {
						userAudit(userName, AuditConstants.userRestoredFromTrash, I18NUtil.getMsg("java.PersistenceHandler.user_restored_with_default_role"));
					}
					else {
						userAudit(userName, AuditConstants.userRestoredFromTrash, null);
					}

					// The entries are deleted only after the write and audit above succeeded.
					deleteUserFromTrash(userId);
				}
				status = "SUCCESS";
			}
			else {
				Criteria criteria = new Criteria(new Column("Ptrx_Trash", "PRIMARYID"), userId, 0);
				criteria = criteria.and(new Criteria(new Column("Ptrx_Trash", "TABLEID"), TrashConstant.AAAUSER, 0));
				DataObject dob = TrashHandler.getProcessedDataObject("Ptrx_Trash", new String[0], criteria, new Join[0]);
				if (dob != null) {
					Row row = dob.getFirstRow("Ptrx_Trash");
					InputStream displayData = (InputStream) row.get("DISPLAYDATA");
					userName = getStringFromJSON(displayData, "DISPLAYNAME");
				}
				// The name audited here comes from DISPLAYNAME of the AaaUser entry when present,
				// otherwise from the AaaLogin entry read at the start.
				userAudit(userName, AuditConstants.userRestoreFailed, I18NUtil.getMsg("java.TrashHandler.User_Name_Already_Exist"));
				status = "USERNAMEEXIST";
			}
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
			status = "FAILED";

		}
		return status;
	}

	/**
	 * Returns the row count for criteria, or 0 when counting fails, so a failure reads as no name
	 * clash.
	 */
	private static int getNameCount(String tableName, String columnName, Criteria criteria) {
		int count = 0;
		try {
			count = PersistenceHandler.getRowCount(tableName, columnName, criteria);
		}
		catch (Exception e) {
			log.log(Level.SEVERE, e.getMessage(), e);
		}
		return count;

	}

	/**
	 * Returns the text following "_Restore " in each name that matches the criteria, in the given sort order.
	 */
	private static ArrayList<String> getSimilarName(String tableName, String columnName, String primaryKeyColumn, Criteria criteria, SortColumn sortColumn)
			throws Exception {
		// For each match the text after the first "_Restore " is kept, e.g. "web01_Restore 12"
		// gives "12"; the list keeps the sort order of the query.
		ArrayList<String> similarNameCountList = new ArrayList<String>();
		SelectQuery selectQuery = new SelectQueryImpl(new Table(tableName));
		selectQuery.addSelectColumn(new Column(tableName, primaryKeyColumn));
		selectQuery.addSelectColumn(new Column(tableName, columnName));
		selectQuery.setCriteria(criteria);
		selectQuery.addSortColumn(sortColumn);
		DataObject dobj = PersistenceHandler.persistence.get(selectQuery);
		if (dobj != null && dobj.containsTable(tableName)) {
			for (Iterator iterator = dobj.getRows(tableName); iterator.hasNext();) {
				Row row = (Row) iterator.next();
				String resourceName = (String) row.get(columnName);
				resourceName = (String) resourceName.subSequence(resourceName.indexOf("_Restore ") + "_Restore ".length(), resourceName.length());
				similarNameCountList.add(resourceName);

			}
		}
		return similarNameCountList;
	}

	/**
	 * Walks the suffixes in order, remembering each numeric one until the first non-numeric
	 * suffix, and returns the last remembered number plus one. Examples: a null or empty list
	 * gives 1, ["1","2"] gives 3, ["abc"] gives 1.
	 */
	private static int getRestoreTextCount(ArrayList<String> similarResourceName) {
		if ((similarResourceName == null) || (similarResourceName.size() == 0)) {
			return 1;
		}
		else {
			int count = 0;
			for (String number : similarResourceName) {

				if (!StringUtils.isNumeric(number)) {
					break;
				}
				count = Integer.parseInt(number);
			}
			return count + 1;
		}
	}

	// Empties the trash of the logged-in user, without key rotation.
	public static JSONObject emptyTrash() {
		return emptyTrash(false);
	}

	/**
	 * Empties the trash. Normally only the logged-in user's entries are deleted, user-related
	 * table ids excepted, and each deleted resource name is audited with the empty-trash reason.
	 * With isKeyRotate no owner or table filter is set and no audit is written. Returns {STATUS}
	 * with SUCCESS or FAILED.
	 */
	public static JSONObject emptyTrash(boolean isKeyRotate) {

		String message = "FAILED";
		JSONObject response = new JSONObject();
		try {
			DeleteQuery query = new DeleteQueryImpl("Ptrx_Trash");
			ArrayList<String> resourceNameList = new ArrayList<String>();
			Criteria criteria = (Criteria) null;
			if (!isKeyRotate) {

				Long loginId = PasstrixliteUtil.getUserId();
				criteria = new Criteria(new Column("Ptrx_Trash", "OWNEDBY"), loginId, 0);

				Criteria resourceNameCriteria = criteria
						.and(new Criteria(new Column("Ptrx_Trash", "TABLEID"), TrashConstant.PTRX_RESOURCE, 0));
				// Resource names are collected before the delete because they are read from the
				// entries being removed.
				DataObject dobj = PersistenceHandler.getObjects("Ptrx_Trash", resourceNameCriteria);
				if (dobj != null && dobj.containsTable("Ptrx_Trash")) {
					for (Iterator it = dobj.getRows("Ptrx_Trash"); it.hasNext();) {
						Row row = (Row) it.next();
						InputStream displayData = (InputStream) row.get("DISPLAYDATA");
						resourceNameList.add(getStringFromJSON(displayData, "DISPLAYNAME"));
					}
				}
				/*
				 * User related entries are kept; only the entries of the other tables are deleted.
				 */
				Long[] userTables = { TrashConstant.AAAACCOUNT, TrashConstant.AAAAUTHORIZEDROLE, TrashConstant.AAAACCOWNERPROFILE, TrashConstant.AAAACCPASSWORD,
						TrashConstant.AAACONTACTINFO, TrashConstant.AAALOGIN, TrashConstant.AAAPASSWORD, TrashConstant.AAAPASSWORDHINT,
						TrashConstant.AAAPASSWORDSTATUS, TrashConstant.AAAUSER, TrashConstant.AAAUSERCONTACTINFO, TrashConstant.AAAUSERTWOFACTORDETAILS,
						TrashConstant.PTRX_USERSTWOFACTORAUTH, TrashConstant.PTRX_USERORGNMAPPING,
						TrashConstant.PTRX_AAACONTACTINFO, TrashConstant.PTRX_USERDETAILS, TrashConstant.PTRX_USERCERT, TrashConstant.PTRX_CLIUSER,
						TrashConstant.PTRX_APIAUTHKEY, TrashConstant.PTRX_USERSDKACESSDETAILS };

				criteria = criteria.and(new Criteria(new Column("Ptrx_Trash", "TABLEID"), userTables, 9));
			}
			query.setCriteria(criteria);
			// The delete runs before the audits, so names are audited only when it did not throw.
			persistence.delete(query);

			if (!isKeyRotate) {
				for (String resourceName : resourceNameList) {
					resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), AuditConstants.resourceDeletedFromTrash, AuditConstants.emptyTrash,
							null);
				}
			}
			message = "SUCCESS";

		}
		catch (Exception e) {
			log.log(Level.SEVERE, e.getMessage(), e);
		}
		response.put("STATUS", message);
		return response;
	}

	/**
	 * Removes unmapped email ids chosen from a list, each id of the form key_position: type 1
	 * edits schedule notification templates, type 2 license expiry notifications, type 3 clears
	 * EMAILID on user sessions using only the key. Example for type 1: ids "7_0", "7_2", "9_1"
	 * group into 7 with [0,2] and 9 with [1]. Other types change nothing yet return SUCCESS; an id
	 * without an underscore throws and returns FAILED.
	 */
	public static String deleteUnMappedMailId(String[] ids, Long type) {
		String message = null;
		try {
			String tableName = null;
			Criteria criteria = null;
			HashMap<String, ArrayList<String>> multipleId = new HashMap<String, ArrayList<String>>();

			if (type.equals(new Long(1))) {
				for (String id : ids) {
					// Positions for the same key are grouped so each row is read and written once.
					String[] templateId = id.split("_");
					if (multipleId.containsKey(templateId[0])) {
						multipleId.get(templateId[0]).add(templateId[1]);
					}
					else {
						ArrayList<String> positionList = new ArrayList<String>();
						positionList.add(templateId[1]);
						multipleId.put(templateId[0], positionList);
					}

				}
				updateCommaSeperatedMailId(multipleId, "Ptrx_NotifyTemplate", "TEMPLATE_ID", "MAILIDTONOTIFY",
						"java.unmapped_email.schedule_notification_emailid_delete_reason");
			}
			else if (type.equals(new Long(2))) {
				for (String id : ids) {
					String[] notifyId = id.split("_");
					if (multipleId.containsKey(notifyId[0])) {
						multipleId.get(notifyId[0]).add(notifyId[1]);
					}
					else {
						ArrayList<String> positionList = new ArrayList<String>();
						positionList.add(notifyId[1]);
						multipleId.put(notifyId[0], positionList);
					}

				}
				updateCommaSeperatedMailId(multipleId, "Ptrx_LicenseExpNotifyDetail", "NOTIFY_ID", "MAILIDTONOTIFY",
						"java.unmapped_email.license_expiry_emailid_delete_reason");
			}
			else if (type.equals(new Long(3))) {

				// Session rows are matched by the part before the first underscore, and one audit
				// entry covers them all.
				String userSessionTable = MSPUtil.getUserSessionsTableName();
				UpdateQuery updateQuery = new UpdateQueryImpl(userSessionTable);
				ArrayList<String> sessionId = new ArrayList<String>();
				for (String id : ids) {
					sessionId.add(id.split("_")[0]);
				}
				criteria = new Criteria(new Column(userSessionTable, "SESSION_ID"), sessionId.toArray(new String[0]), 8);
				updateQuery.setCriteria(criteria);
				updateQuery.setUpdateColumn("EMAILID", null);
				PersistenceHandler.persistence.update(updateQuery);
				userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.audit.unmapped_email_deleted"),
						I18NUtil.getMsg("java.unmapped_email.user_session_emailid_delete_reason"));
			}
			message = "SUCCESS";
		}
		catch (Exception e) {
			log.log(Level.SEVERE, e.getMessage(), e);
			message = "FAILED";
		}
		return message;
	}

	/**
	 * For each key, reads its comma-separated mail list, removes the given positions, writes the
	 * rest back and audits. Example: "p,q,r" with positions 0 and 2 becomes "q"; removing every
	 * entry writes null. An error, such as a null stored list, is caught outside the loop, so the
	 * remaining keys are skipped.
	 */
	private static void updateCommaSeperatedMailId(HashMap<String, ArrayList<String>> multipleId, String table, String idColumn, String mailIdColumn,
			String auditReason) {

		try {

			for (String key : multipleId.keySet()) {
				SelectQuery selectQuery = new SelectQueryImpl(new Table(table));
				Criteria criteria = new Criteria(new Column(table, idColumn), key, 0);
				selectQuery.setCriteria(criteria);
				selectQuery.addSelectColumn(new Column(table, idColumn));
				selectQuery.addSelectColumn(new Column(table, mailIdColumn));

				DataObject dobj = PersistenceHandler.persistence.get(selectQuery);
				if (dobj != null && dobj.containsTable(table)) {
					Row row = dobj.getFirstRow(table);
					String mailIds = (String) row.get(mailIdColumn);

					ArrayList<String> mailIdArray = new ArrayList<String>(Arrays.asList(mailIds.split(",")));
					deleteEmailIdFromString(mailIdArray, multipleId.get(key));
					String mailIdString = concatArray(mailIdArray);

					UpdateQuery updateQuery = new UpdateQueryImpl(table);
					updateQuery.setCriteria(criteria);
					updateQuery.setUpdateColumn(mailIdColumn, mailIdString);
					PersistenceHandler.persistence.update(updateQuery);
					userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.audit.unmapped_email_deleted"),
							I18NUtil.getMsg(auditReason));
				}

			}

		}
		catch (Exception e) {
			log.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Removes one exact entry from a comma-separated list and writes it back with an audit.
	 * Callers find rows by substring, so this exact check keeps other entries intact: searching
	 * "ann" also finds "joann,bob", but nothing is removed there. Only the first occurrence is
	 * removed; errors are only logged.
	 */
	private static void updateCommaSeperatedMailId(String table, String primaryKey, String mailidColumn, String emailId, Long id, String emailIdFromTable,
			String auditReason) {

		try {
			ArrayList<String> mailIdArray = new ArrayList<String>(Arrays.asList(emailIdFromTable.split(",")));
			if (mailIdArray.contains(emailId)) {
				mailIdArray.remove(emailId);
				String mailIdString = concatArray(mailIdArray);
				UpdateQuery updateQuery = new UpdateQueryImpl(table);
				updateQuery.setCriteria(new Criteria(new Column(table, primaryKey), id, 0));
				updateQuery.setUpdateColumn(mailidColumn, mailIdString);
				PersistenceHandler.persistence.update(updateQuery);
				userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.audit.unmapped_email_deleted"),
						I18NUtil.getMsg(auditReason));
			}
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}
	}

	/**
	 * Sorts the positions numerically in descending order, changing the caller's list, then
	 * removes each one. Integer.parseInt returns an int, so remove deletes by index rather than by
	 * value. Example: [p,q,r] with ["0","2"] sorts to ["2","0"], giving [p,q] and then [q]. A
	 * position out of range throws.
	 */
	public static void deleteEmailIdFromString(ArrayList<String> mailIdList, ArrayList<String> position) {
		// Remove from the highest position first so the lower positions stay valid.
		Collections.sort(position, (first, second) -> Integer.compare(Integer.parseInt(second), Integer.parseInt(first)));
		for (String index : position) {
			mailIdList.remove(Integer.parseInt(index));
		}
	}

	/**
	 * Joins with commas and no spaces, e.g. [p,q] gives "p,q"; an empty list gives null, which
	 * callers store as the column value.
	 */
	private static String concatArray(ArrayList<String> mailIdArray) {
		if(mailIdArray.size() == 0) {
			return null;
		}
		String mailIdString = mailIdArray.get(0);
		for (int i = 1; i < mailIdArray.size(); i++) {

			mailIdString = mailIdString + "," + mailIdArray.get(i);
		}
		return mailIdString;
	}

	/**
	 * To delete emailid from schedule notification table, license expiry notification table and also the unmapped session emailid.
	 * 
	 * @param emailId
	 */
	public static void deleteUnMappedMailId(String emailId) {
		// Searches schedule notification templates and license expiry notifications for rows whose
		// list contains the value anywhere, lets the overload remove exact matches only, and then
		// clears EMAILID on user sessions holding exactly this value. An error is logged and ends
		// the remaining steps.
		try {

			SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_NotifyTemplate"));
			Criteria criteria = new Criteria(new Column("Ptrx_NotifyTemplate", "MAILIDTONOTIFY"), "*" + emailId + "*", 2);
			selectQuery.setCriteria(criteria);
			selectQuery.addSelectColumn(new Column("Ptrx_NotifyTemplate", "*"));
			DataObject dobj = persistence.get(selectQuery);
			if (dobj != null && dobj.containsTable("Ptrx_NotifyTemplate")) {
				Iterator iterator = dobj.getRows("Ptrx_NotifyTemplate");
				while (iterator.hasNext()) {
					Row row = (Row) iterator.next();
					Long id = (Long) row.get("TEMPLATE_ID");
					String emailIdFromTable = (String) row.get("MAILIDTONOTIFY");
					updateCommaSeperatedMailId("Ptrx_NotifyTemplate", "TEMPLATE_ID", "MAILIDTONOTIFY", emailId, id, emailIdFromTable,
							"java.unmapped_email.schedule_notification_emailid_delete_reason");

				}
			}
			selectQuery = new SelectQueryImpl(new Table("Ptrx_LicenseExpNotifyDetail"));
			criteria = new Criteria(new Column("Ptrx_LicenseExpNotifyDetail", "MAILIDTONOTIFY"), "*" + emailId + "*", 2);
			selectQuery.setCriteria(criteria);
			selectQuery.addSelectColumn(new Column("Ptrx_LicenseExpNotifyDetail", "*"));
			dobj = persistence.get(selectQuery);
			if (dobj != null && dobj.containsTable("Ptrx_LicenseExpNotifyDetail")) {
				Iterator iterator = dobj.getRows("Ptrx_LicenseExpNotifyDetail");
				while (iterator.hasNext()) {
					Row row = (Row) iterator.next();
					Long id = (Long) row.get("NOTIFY_ID");
					String emailIdFromTable = (String) row.get("MAILIDTONOTIFY");
					updateCommaSeperatedMailId("Ptrx_LicenseExpNotifyDetail", "NOTIFY_ID", "MAILIDTONOTIFY", emailId, id, emailIdFromTable,
							"java.unmapped_email.license_expiry_emailid_delete_reason");

				}
			}

			String userSessionTable = MSPUtil.getUserSessionsTableName();
			DataObject dob = PersistenceHandler.getObjects(userSessionTable, new Criteria(new Column(userSessionTable, "EMAILID"), emailId, 0));
			// Sessions are updated and audited only when at least one holds this value.
			if (dob.size(userSessionTable) > 0) {
				UpdateQuery updateQuery = new UpdateQueryImpl(userSessionTable);
				criteria = new Criteria(new Column(userSessionTable, "EMAILID"), emailId, 0);
				updateQuery.setCriteria(criteria);
				updateQuery.setUpdateColumn("EMAILID", null);
				persistence.update(updateQuery);
				userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.audit.unmapped_email_deleted"),
						I18NUtil.getMsg("java.unmapped_email.user_session_emailid_delete_reason"));
			}
		}

		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}
	}

	/**
	 * Looks up EMAILID of the contact info row and removes that value from notification lists and
	 * sessions; nothing happens when the row is absent. moveUserToTrash calls it before writing
	 * its batch.
	 */
	public static void deleteEmailId(Long contactInfoId) {
		try {
			Criteria criteria = new Criteria(new Column("AaaContactInfo", "CONTACTINFO_ID"), contactInfoId, 0);

			DataObject dob = TrashHandler.getProcessedDataObject("AaaContactInfo", new String[0], criteria, new Join[0]);
			if (dob != null) {
				Row row = dob.getFirstRow("AaaContactInfo");
				String emailId = (String) row.get("EMAILID");
				deleteUnMappedMailId(emailId);
			}
		}
		catch (Exception e) {
			log.log(Level.FINE, e.getMessage(), e);
		}
	}

	/**
	 * @param resourceName
	 *            search value
	 * @param userId
	 * @param orgId
	 * @param tableId
	 * @throws IOException
	 * @throws DataAccessException
	 */
	public static ArrayList<Long> getTrashIdForSearchValue(String resourceName, Long userId, Long orgId, Long tableId, String key)
			throws DataAccessException, IOException {

		// Matches case-insensitively: the search text and each entry's value under key are
		// lowercased and a substring test picks the entry, e.g. "Web" matches "prod-web-01".
		// Entries are those of the org and table, and also of the owner unless the table is
		// AaaUser. An entry whose display JSON lacks key makes getString throw, ending the search.
		resourceName = resourceName.toLowerCase();
		ArrayList<Long> ids = new ArrayList<Long>();
		DataObject dobj = getDisplayDataForSearch(userId, orgId, tableId);

		if (dobj != null && dobj.containsTable("Ptrx_Trash")) {
			Iterator rowIterator = dobj.getRows("Ptrx_Trash");
			while (rowIterator.hasNext()) {
				Row row = (Row) rowIterator.next();
				InputStream displayData = (InputStream) row.get("DISPLAYDATA");
				String displayStringData = IOUtils.toString(PasstrixCryptoUtil.safeToByteArray(displayData, 4111111L));
				JSONObject displayDataObject = new JSONObject(displayStringData);
				String displayName = displayDataObject.getString(key);
				displayName = displayName.toLowerCase();
				if (displayName.contains(resourceName)) {
					Long trashId = (Long) row.get("TRASHID");
					ids.add(trashId);
				}
			}
		}
		return ids;
	}

	/**
	 * Builds the same select as getDisplayDataForSearch but without the DATA column, and returns
	 * it without running it.
	 */
	private static SelectQuery getDisplayDataForSearchQuery(Long userId, Long orgId, Long tableId) throws DataAccessException {

		SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_Trash"));
		selectQuery.addSelectColumn(new Column("Ptrx_Trash", "TRASHID"));
		selectQuery.addSelectColumn(new Column("Ptrx_Trash", "DISPLAYDATA"));

		Criteria orgCriteria = new Criteria(new Column("Ptrx_Trash", "ORGID"), orgId, 0);
		Criteria tableCriteria = new Criteria(new Column("Ptrx_Trash", "TABLEID"), tableId, 0);
		Criteria ownerCriteria = new Criteria(new Column("Ptrx_Trash", "OWNEDBY"), userId, 0);
		Criteria completeCriteria = orgCriteria.and(tableCriteria);
		// AaaUser entries are stored with a null owner, so they are matched on org and table only.
		if (!tableId.equals(TrashConstant.AAAUSER)) {
			completeCriteria = completeCriteria.and(ownerCriteria);
		}
		selectQuery.setCriteria(completeCriteria);
		return selectQuery;
	}

	/**
	 * Runs the search select over Ptrx_Trash for the org and table id, returning TRASHID,
	 * DISPLAYDATA and DATA; tables other than AaaUser are also limited to entries owned by userId.
	 */
	private static DataObject getDisplayDataForSearch(Long userId, Long orgId, Long tableId) throws DataAccessException {

		SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_Trash"));
		selectQuery.addSelectColumn(new Column("Ptrx_Trash", "TRASHID"));
		selectQuery.addSelectColumn(new Column("Ptrx_Trash", "DISPLAYDATA"));
		selectQuery.addSelectColumn(new Column("Ptrx_Trash", "DATA"));

		Criteria orgCriteria = new Criteria(new Column("Ptrx_Trash", "ORGID"), orgId, 0);
		Criteria tableCriteria = new Criteria(new Column("Ptrx_Trash", "TABLEID"), tableId, 0);
		Criteria ownerCriteria = new Criteria(new Column("Ptrx_Trash", "OWNEDBY"), userId, 0);
		Criteria completeCriteria = orgCriteria.and(tableCriteria);
		if (!tableId.equals(TrashConstant.AAAUSER)) {
			completeCriteria = completeCriteria.and(ownerCriteria);
		}
		selectQuery.setCriteria(completeCriteria);

		DataObject dobj = persistence.get(selectQuery);
		return dobj;
	}

	/**
	 * Returns the first Ptrx role id mapped to the AAA role, or null when RoleUtil returns no
	 * list; an empty list throws.
	 */
	private static Long getPtrxRoleId(Long aaaRoleId) throws Exception {
		Long ptrxRoleId = null;
		List<Long> ptrxRoleIdList = RoleUtil.getPtrxRoleIdForAAARoleId(aaaRoleId);
		ptrxRoleId = ptrxRoleIdList != null ? ptrxRoleIdList.get(0) : null;
		return ptrxRoleId;
	}

	/**
	 * Admin-type roles are allowed only while MSPUtil reports at least one available admin slot;
	 * other roles always pass, and a failure in the check also lets the role pass.
	 */
	private static boolean isUserRoleAllowed(Long ptrxRoleId) {
		boolean isAllowed = true;
		try {
			boolean isAdminRole = RoleUtil.isRoleAdminType(ptrxRoleId);
			if (isAdminRole) {
				int availableAdminCount = MSPUtil.getAvailableAdminCount();
				if (availableAdminCount <= 0) {
					isAllowed = false;
				}
			}
		}
		catch (Exception e) {
			log.log(Level.SEVERE, e.getMessage(), e);
		}

		return isAllowed;
	}

	/**
	 * Connection-type roles need a positive allowed connection user count, which is read only in
	 * PAM editions; outside PAM the count is null and the role is refused. Other roles pass.
	 */
	private static boolean isConnUserRoleAllowed(Long ptrxRoleId) {
		boolean isAllowed = true;
		boolean isConnectionTypeRole = AMPPMPIntegUtil.isConnectionTypeRole(ptrxRoleId);
		if (isConnectionTypeRole) {
			Long allowedConnectionUserCount = FeatureEditionMapper.isPAM() ? AMPPMPIntegUtil.getAllowedConnectionUserCount() : null;
			isAllowed = allowedConnectionUserCount == null || allowedConnectionUserCount <= 0 ? false : true;
		}
		return isAllowed;
	}

	/**
	 * Returns false only when the lookup succeeds and finds no AaaPasswordRule row with that id; a
	 * failed lookup counts as existing, so no policy is swapped.
	 */
	public static boolean isPasswordPolicyExist(Long passwordRuleId) {
		boolean isExist = true;
		try {
			DataObject aaaPasswordRuleDo = PersistenceHandler.getObjects("AaaPasswordRule",
					new Criteria(new Column("AaaPasswordRule", "PASSWDRULE_ID"), passwordRuleId, 0));
			if (aaaPasswordRuleDo == null || !aaaPasswordRuleDo.containsTable("AaaPasswordRule")) {
				isExist = false;
			}
		}
		catch (Exception e) {
			log.log(Level.SEVERE, e.getMessage(), e);
		}
		return isExist;
	}

	/**
	 * Reads the user's login NAME from the serialized AaaLogin row in the trash. Nothing is caught
	 * here: a user without that entry makes the null lookup throw to the caller.
	 */
	private static String getUserNameFromTrash(Long userId) throws Exception {
		String userName = null;
		Criteria criteria = new Criteria(new Column("Ptrx_Trash", "PRIMARYID"), userId, 0);
		criteria = criteria.and(new Criteria(new Column("Ptrx_Trash", "TABLEID"), TrashConstant.AAALOGIN, 0));
		DataObject trashDO = TrashHandler.getProcessedDataObject("Ptrx_Trash", new String[0], criteria, new Join[0]);
		Row row = trashDO.getRow("Ptrx_Trash");
		InputStream jsonInputStream = (InputStream) row.get("DATA");
		Reader jsonReader = new InputStreamReader(jsonInputStream);
		DataObject dobj = Json2DoConverter.transform(jsonReader, false);
		Row trashData = dobj.getFirstRow("AaaLogin");
		userName = (String) trashData.get("NAME");
		return userName;
	}

	/**
	 * Returns the corresponding account id given a user id
	 * 
	 * @param userId
	 * @return accountId
	 */
	public static Long getAccountIdFromUserId(Long userId) throws Exception {
		// Joins AaaAccount to AaaLogin on LOGIN_ID and filters by the login's USER_ID; returns the
		// first ACCOUNT_ID, or null when none is found.
		SelectQuery select = new SelectQueryImpl(Table.getTable("AaaAccount"));
		select.addSelectColumn(Column.getColumn("AaaAccount", "*"));
		select.addSelectColumn(Column.getColumn("AaaLogin", "*"));
		select.addJoin(new Join("AaaAccount", "AaaLogin", new String[] { "LOGIN_ID" }, new String[] { "LOGIN_ID" }, 2));
		select.setCriteria(new Criteria(Column.getColumn("AaaLogin", "USER_ID"), userId, 0));
		DataObject aaaaccountDo = PersistenceHandler.persistence.get(select);
		if (aaaaccountDo != null && aaaaccountDo.containsTable("AaaAccount")) {
			Long accountId = (Long) aaaaccountDo.getFirstValue("AaaAccount", "ACCOUNT_ID");
			return accountId;
		}
		return null;
	}

	/*
	 * Returns the trash id with the corresponding resource name and account name for the given user id, org id and table id.
	 */
	public static ArrayList<JSONObject> getTrashDetailsForApi(Long userId, Long orgId, Long tableId, String key) 
			throws DataAccessException, IOException, DynamicValueHandlingException {
		
		// Builds one JSON object per trash entry of the org and table, with owner filtering as in
		// getDisplayDataForSearch. Each object holds trashId plus either resourceName taken from
		// the display value under key, or, in the account branch, accountName from that value and
		// resourceName looked up through the resource's trash entry.
		ArrayList<JSONObject> ids = new ArrayList<JSONObject>();
		DataObject dataObject = getDisplayDataForSearch(userId, orgId, tableId);
		
		if (dataObject != null && dataObject.containsTable("Ptrx_Trash")) {
			Iterator rowIterator = dataObject.getRows("Ptrx_Trash");
			
			while ( rowIterator.hasNext() ) {
				Row row = (Row) rowIterator.next();
				InputStream displayData = (InputStream) row.get("DISPLAYDATA");
				String displayStringData = IOUtils.toString(PasstrixCryptoUtil.safeToByteArray(displayData, 4111111L));
				JSONObject displayDataObject = new JSONObject(displayStringData);
				// A display JSON without key makes getString throw and ends the listing.
				String displayName = displayDataObject.getString(key);
				
				
				Long trashId = (Long) row.get("TRASHID");
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("trashId",trashId);
				
				// This branch decodes the entry's DATA to find RESOURCEID; resourceName is added
				// only when the serialized row is a Ptrx_Account row, and it is null when the
				// resource has no trash entry.
				if (tableId == TrashConstant.PTRX_ACCOUNT) {
					InputStream jsonInputStream = (InputStream) row.get("DATA");
					Reader jsonReader = new InputStreamReader(jsonInputStream);
					DataObject dobj1 = PersistenceHandler.getNewDO();
					dobj1 = Json2DoConverter.transform(jsonReader, false);
					ArrayList<String> tableNames = (ArrayList<String>) dobj1.getTableNames();
					String tableName = tableNames.get(0);
					Row trashData = dobj1.getFirstRow(tableName);
				
					if ("Ptrx_Account".equals(tableName)) {
						Long resourceId = (Long) trashData.get("RESOURCEID");
						String resourceName = getResourceName(resourceId);
						
						jsonObject.put("resourceName", resourceName);
					} 
					jsonObject.put("accountName", displayName);
				} else {
					jsonObject.put("resourceName", displayName);
				}
				ids.add(jsonObject);
			} 
		} 
		return ids;
	}

}
