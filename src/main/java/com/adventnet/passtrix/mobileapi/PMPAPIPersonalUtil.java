/*
 * Serves the personal-password REST operations on top of PersonalUtils, PersistenceHandler and the
 * crypto utilities. Requests first go through the numbered checks, and getPersonalErrorResponse
 * and getPersonalErrorMessage turn those codes into a message and an API status code. The data
 * methods then resolve a category to its English name, choose the accounts table and the labels
 * table from that name, load the user's rows, and turn each row into an ordered map. Secret
 * columns are decrypted on the way out by value and encrypted on the way in by setValue, both with
 * the user's personal key. Rows of the four default categories are selected by user alone; other
 * categories are also filtered by UDFACCOUNTID.
 */
package com.adventnet.passtrix.mobileapi;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.PersonalUtils;
import com.adventnet.passtrix.UserDefinedFields;
import com.adventnet.passtrix.restapi.utils.PMPAPIFilterUtils;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.statuscodes.APIStatusCodes;
import com.adventnet.passtrix.utils.TOTPUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

import org.json.JSONObject;

/**
 * The personal passwords of the REST API (restapi/PersonalPasswords): checks, categories and the
 * accounts of a category. The response codes of the checks are 0 for "go on" and, for a failure,
 * the position of the failure in the 51xxx block of APIStatusCodes plus one: 1 passphrase
 * incorrect, 2 personal tab disabled, 3 disabled for the user, 4 passphrase not set up, 5 category
 * not owned, 6 search text not proper, 7 account not owned, 8 passphrase not sent, 9 limit, 10
 * start index, 11 sort order, 12 offline cache disabled, 13 category not proper.
 */
public class PMPAPIPersonalUtil {

	private static Logger logger = Logger.getLogger(PMPAPIPersonalUtil.class.getName());

	private static PMPAPIPersonalUtil instance = null;

	/**
	 * Order matters. ERROR_MESSAGES[code - 1] is the message for check code "code", and code - 1
	 * is also added to APIStatusCodes.PASSPHRASE_INCORRECT. A new entry must therefore go at the
	 * end and follow the order of the status codes.
	 */
	private static final String[] ERROR_MESSAGES = {PMPAPIConstants.PASSPHRASE_INCORRECT, PMPAPIConstants.PERSONAL_TAB_DISABLED, PMPAPIConstants.PERSONAL_TAB_DISABLED_USER,
		PMPAPIConstants.PASSPHRASE_SETUP, PMPAPIConstants.CATEGORY_NOT_OWNED, PMPAPIConstants.SEARCH_STRING_NOT_PROPER, PMPAPIConstants.ACCOUNT_NOT_OWNED,
		PMPAPIConstants.PASSPHRASE_NOT_SENT, PMPAPIConstants.LIMIT_VALUE_NOT_PROPER, PMPAPIConstants.STARTINDEX_VALUE_NOT_PROPER, PMPAPIConstants.SORTORDER_VALUE_NOT_PROPER,
		PMPAPIConstants.PERSONAL_OFFLINE_CACHE_DISABLED, PMPAPIConstants.CATEGORY_NOT_PROPER};

	/** The plain fields of the default categories, in display order; the secret ones are kept encrypted. */
	private static final Map<String, String[]> DEFAULT_FIELDS = new LinkedHashMap<String, String[]>();
	/**
	 * Columns stored encrypted with the user's personal key. value and setValue also treat every
	 * COLUMN_SCHAR custom column as secret.
	 */
	private static final List<String> SECRET_FIELDS = Arrays.asList("PASSWORD", "ACCOUNTNUMBER", "CARDNUMBER", "KEYCODE", "TOTP_SECRET", "TOTP_ALGORITHM", "TOTP_DIGITS", "TOTP_VALIDITY");
	/**
	 * The TOTP columns of a web account. They are also secret, are written only when present in
	 * the request, and never appear in DEFAULT_FIELDS.
	 */
	private static final List<String> TOTP_FIELDS = Arrays.asList("TOTP_SECRET", "TOTP_ALGORITHM", "TOTP_DIGITS", "TOTP_VALIDITY");

	static {
		// Keys are category English names as stored in ENGNAME, and
		// DEFAULT_FIELDS.containsKey(engName) is how the code tells a default category from a
		// user-made one. The first field of each array is the field a new account must have and
		// the field accounts are sorted by.
		DEFAULT_FIELDS.put("Web Accounts", new String[] {"SERVICENAME", "SERVICEURL", "LOGINNAME", "PASSWORD", "TAGS"});
		DEFAULT_FIELDS.put("Banking", new String[] {"BANKNAME", "ACCOUNTNUMBER", "BRANCH", "ADDRESS", "BANKCONTACT", "PHONENUMBER", "TAGS"});
		DEFAULT_FIELDS.put("Credit Cards", new String[] {"CARDNAME", "TYPE", "CARDNUMBER", "KEYCODE", "PHONENUMBER", "TAGS"});
		DEFAULT_FIELDS.put("Contacts", new String[] {"CONTACTNAME", "ORGANIZATION", "EMAIL", "PHONENUMBER", "MOBILEPHONE", "ADDRESS", "DATEOFBIRTH", "TAGS"});
	}

	private PMPAPIPersonalUtil() {
	}

	public static synchronized PMPAPIPersonalUtil getInstance() {
		if (instance == null) {
			instance = new PMPAPIPersonalUtil();
		}
		return instance;
	}

	/** The {outputformat} of the path: "json" (any case) answers in JSON, anything else in XML. */
	public static boolean isJsonResponse(String outputFormat) {
		return "json".equalsIgnoreCase(outputFormat);
	}

	// ------------------------------------------------------------------ checks

	/** Whether the personal tab is open to the user: 2 when switched off for all, 3 when not for this user. */
	public int personalPreValidationChecks(Long userId, String passphrase) throws Exception {
		return personalPreValidationChecks(userId, passphrase, false, false);
	}

	/** As above; with isSetupNeeded a user who has not set up a passphrase yet gets 4. */
	public int personalPreValidationChecks(Long userId, String passphrase, boolean isSetupNeeded) throws Exception {
		return personalPreValidationChecks(userId, passphrase, isSetupNeeded, false);
	}

	/**
	 * As above; with isPassphraseCheck an OwnKey user must send the passphrase (8) and it must be
	 * right (1). Users whose key is kept by the server need none.
	 */
	public int personalPreValidationChecks(Long userId, String passphrase, boolean isSetupNeeded, boolean isPassphraseCheck) throws Exception {
		// Checks run in a fixed order and the first failure wins. A tab switched off for everyone
		// reports 2 even when the passphrase is also wrong.
		if (!PMPUtils.isSettingEnabled("PERSONALTAB")) {
			return 2;
		}
		if (!PMPAPIFilterUtils.isPersonalTabEnabledForUser(userId)) {
			return 3;
		}
		String keyType = getPersonalPassphraseInfo(userId);
		// A null keyType means no personal settings row exists. Without isSetupNeeded, such a user
		// passes this check.
		if (isSetupNeeded && keyType == null) {
			return 4;
		}
		// Only OwnKey users are asked for the passphrase; OwnKeyStore and PassKey users pass even
		// when none is sent.
		if (isPassphraseCheck && isPersonalPassphraseOwnKey(keyType)) {
			if (passphrase == null || passphrase.isEmpty()) {
				return 8;
			}
			if (!PersonalUtils.isPersonalPassphraseValid(userId, passphrase)) {
				return 1;
			}
		}
		return 0;
	}

	/** LIMIT must be a whole number above 0 (9), STARTINDEX 0 or more (10), SORTORDER ASC or DESC when given (11). */
	public int personalLimitStartIndexSortOrderCheck(String limit, String startIndex, String sortOrder) {
		// toInt turns null or non-numeric text into -1, so a missing LIMIT fails with 9 and a
		// missing STARTINDEX fails with 10. LIMIT " 5 " passes because the text is trimmed.
		if (toInt(limit) < 1) {
			return 9;
		}
		if (toInt(startIndex) < 0) {
			return 10;
		}
		// A missing sort order is accepted, and later means ascending.
		if (sortOrder != null && !"ASC".equalsIgnoreCase(sortOrder) && !"DESC".equalsIgnoreCase(sortOrder)) {
			return 11;
		}
		return 0;
	}

	/**
	 * Text too large for an int, such as 99999999999, also gives -1.
	 */
	private static int toInt(String value) {
		try {
			return value != null ? Integer.parseInt(value.trim()) : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public String getPersonalErrorResponse(boolean isJson, String operationName, int responseCode) throws Exception {
		// Code 9 gives the LIMIT_VALUE_NOT_PROPER message with status code PASSPHRASE_INCORRECT +
		// 8, and success is always false.
		return PMPAPIUtil.getInstance().getResponse(isJson, operationName, errorMessage(responseCode), false, statusCode(responseCode));
	}

	/** The error of the code as a result object for JSONOutputUtils.getResponse, with its HTTP status. */
	public static JSONObject getPersonalErrorMessage(int responseCode) {
		Response.Status httpStatus;
		// A wrong passphrase maps to 401 Unauthorized. The codes about access to the tab, a
		// category, an account or the offline cache map to 403 Forbidden. All others, including
		// codes out of range, map to 400 Bad Request.
		switch (responseCode) {
			case 1:
				httpStatus = Response.Status.UNAUTHORIZED;
				break;
			case 2:
			case 3:
			case 5:
			case 7:
			case 12:
			case 13:
				httpStatus = Response.Status.FORBIDDEN;
				break;
			default:
				httpStatus = Response.Status.BAD_REQUEST;
		}
		return JSONOutputUtils.setErrorStatus(errorMessage(responseCode), statusCode(responseCode), httpStatus);
	}

	private static String errorMessage(int responseCode) {
		// Codes outside 1 to 13, including 0, fall back to USER_NOT_PERMITTED.
		return responseCode >= 1 && responseCode <= ERROR_MESSAGES.length ? ERROR_MESSAGES[responseCode - 1] : PMPAPIConstants.USER_NOT_PERMITTED;
	}

	private static int statusCode(int responseCode) {
		// Codes out of range get status code 0, and code 1 gives exactly PASSPHRASE_INCORRECT.
		return responseCode >= 1 && responseCode <= ERROR_MESSAGES.length ? APIStatusCodes.PASSPHRASE_INCORRECT + responseCode - 1 : 0;
	}

	// ------------------------------------------------------------------ passphrase

	/** The user's key type (OwnKey, OwnKeyStore or PassKey); null when none is set up. */
	public String getPersonalPassphraseInfo(Long userId) throws Exception {
		return PersistenceHandler.getStorageType(userId);
	}

	public boolean isPersonalPassphraseOwnKey(String keyType) {
		return "OwnKey".equals(keyType);
	}

	/**
	 * Sets up the user's personal key from KEYTYPE (OWNKEY, OWNKEYSTORE or PMPKEY, as offered by
	 * the passphrase types) and PASSPHRASE. Returns "SUCCESS" or the reason it was refused.
	 */
	public String setPersonalPassphrase(Long userId, Properties details) throws Exception {
		// KEYTYPE is trimmed and upper-cased, so "ownkey" is accepted. A missing KEYTYPE becomes
		// empty text and is refused below.
		String keyType = details.getProperty("KEYTYPE", "").trim().toUpperCase();
		boolean isEncKeyAllowed = PMPUtils.isSettingEnabled("PERSONALENCRYPTIONKEY");
		boolean isOwnKeyEnforced = isEncKeyAllowed && PMPUtils.isSettingEnabled("ENFORCEPERSONALENCRYPTIONKEY");
		// OWNKEY needs PERSONALENCRYPTIONKEY. OWNKEYSTORE needs it without enforcement. PMPKEY
		// needs only no enforcement. Enforcement counts only while PERSONALENCRYPTIONKEY is on, so
		// with both settings on, only OWNKEY is allowed.
		boolean allowed = "OWNKEY".equals(keyType) ? isEncKeyAllowed
				: "OWNKEYSTORE".equals(keyType) ? isEncKeyAllowed && !isOwnKeyEnforced
				: "PMPKEY".equals(keyType) && !isOwnKeyEnforced;
		if (!allowed) {
			return PMPAPIConstants.PASSPHRASE_TYPE_INVALID;
		}
		String userName = PMPUtils.getUserName(userId);
		Row row = new Row("Ptrx_PersonalSettings");
		row.set("USERID", userId);
		// PMPKEY generates a random key, stores it encrypted in KEY and needs no passphrase;
		// UNPACKKEY is set to empty text.
		if ("PMPKEY".equals(keyType)) {
			row.set("STORAGETYPE", "PassKey");
			row.set("KEY", PasstrixCryptoUtil.encrypt(generateKey()));
			row.set("UNPACKKEY", "");
		} else {
			String passphrase = details.getProperty("PASSPHRASE");
			if (passphrase == null || passphrase.trim().isEmpty()) {
				return PMPAPIConstants.PASSPHRASE_INVALID;
			}
			// The passphrase is checked before anything is stored, so a weak one leaves the
			// settings unchanged, and its verdict text goes back to the caller.
			String verdict = PersonalUtils.validatePassphrase(passphrase, userName);
			if (!"SUCCESS".equals(verdict)) {
				return verdict;
			}
			// UNPACKKEY holds what AuthUtil.getEncryptedPassword derives from the user name and
			// passphrase. OwnKey stores no KEY, while OwnKeyStore also keeps the passphrase
			// encrypted in KEY.
			row.set("UNPACKKEY", AuthUtil.getEncryptedPassword(userName, passphrase));
			if ("OWNKEY".equals(keyType)) {
				row.set("STORAGETYPE", "OwnKey");
			} else {
				row.set("STORAGETYPE", "OwnKeyStore");
				row.set("KEY", PasstrixCryptoUtil.encrypt(passphrase));
			}
		}
		DataObject dataObject = PersistenceHandler.getNewDO();
		dataObject.addRow(row);
		PersistenceHandler.update(dataObject);
		return "SUCCESS";
	}

	/**
	 * Draws 32 characters uniformly from 62 letters and digits with SecureRandom, about 190 bits
	 * of randomness.
	 */
	private static String generateKey() {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		SecureRandom random = new SecureRandom();
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			key.append(chars.charAt(random.nextInt(chars.length())));
		}
		return key.toString();
	}

	// ------------------------------------------------------------------ categories

	private static Row category(Long userId, Long categoryId) throws Exception {
		// A null id returns null without a query, so every ownership check fails when no category
		// id is sent.
		if (categoryId == null) {
			return null;
		}
		Criteria crit = new Criteria(new Column("Ptrx_UDFAccounts", "USERID"), userId, QueryConstants.EQUAL);
		crit = crit.and(new Criteria(new Column("Ptrx_UDFAccounts", "UDFACCOUNTID"), categoryId, QueryConstants.EQUAL));
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_UDFAccounts", crit);
		// The filter uses both user and id, so another user's category id finds no row and counts
		// as not owned.
		return dObj.containsTable("Ptrx_UDFAccounts") ? dObj.getFirstRow("Ptrx_UDFAccounts") : null;
	}

	public boolean isPersonalCategoryOwned(Long userId, Long categoryId) throws Exception {
		return category(userId, categoryId) != null;
	}

	/** The English name of the category ("Web Accounts" ... for the default ones); null when not the user's. */
	public String getPersonalCategoryEngName(Long userId, Long categoryId) throws Exception {
		Row row = category(userId, categoryId);
		return row != null ? (String) row.get("ENGNAME") : null;
	}

	/** CATEGORY LIST: the user's categories by id, the page of LIMIT from STARTINDEX; TOTAL COUNT: all of them. */
	public Map getCategories(Long userId, String limit, String startIndex) throws Exception {
		Map<Long, String[]> categories = PersonalUtils.getPersonalCategoryDetails(userId);
		List<Long> ids = new ArrayList<Long>(categories.keySet());
		// Ids are sorted numerically so that each page is cut from the same order on every call.
		Collections.sort(ids);
		List<Map> list = new ArrayList<Map>();
		for (Long id : page(ids, limit, startIndex)) {
			Map<String, Object> category = new LinkedHashMap<String, Object>();
			category.put("CATEGORYID", id);
			// The details array holds the name at index 0 and the icon at index 1.
			category.put("CATEGORYNAME", categories.get(id)[0]);
			category.put("CATEGORYICON", categories.get(id)[1]);
			category.put("ISDEFAULTCATEGORY", PersonalUtils.isDefaultCategory(id, userId));
			list.add(category);
		}
		Map<String, Object> output = new LinkedHashMap<String, Object>();
		output.put("CATEGORY LIST", list);
		// TOTAL COUNT covers all categories, not just the page. Twelve categories with LIMIT 5 and
		// STARTINDEX 10 list two and report 12.
		output.put("TOTAL COUNT", ids.size());
		return output;
	}

	private static <T> List<T> page(List<T> items, String limit, String startIndex) {
		// A negative or unreadable start becomes 0. Seven items with start 5 and limit 5 give
		// items 5 and 6; start 7 gives an empty list.
		int start = Math.max(toInt(startIndex), 0);
		int count = toInt(limit);
		if (start >= items.size()) {
			return new ArrayList<T>();
		}
		// A limit below 1 returns everything from start. The sum is computed as a long so a very
		// large limit cannot wrap around.
		int end = count < 1 ? items.size() : (int) Math.min((long) start + count, items.size());
		// subList returns a view of the input list, so getCategoryAccountDetails copies it before
		// returning.
		return items.subList(start, end);
	}

	/** The table that holds the accounts of the category, and the table of its custom field labels. */
	private static String[] tables(String engName) {
		List<String> tables = UserDefinedFields.defaultPersonalAccountTables.get(engName);
		// Categories not in the default map use the shared user-defined tables. Element 0 is the
		// accounts table and element 1 is the labels table.
		return tables != null ? new String[] {tables.get(0), tables.get(1)} : new String[] {"Ptrx_UDFAccDetails", "Ptrx_UDFAccCustAtri"};
	}

	/** Custom field column (COLUMN_CHAR1 ...) to its label, for the fields the user has named. */
	private static Map<String, String> customFields(Long userId, Long categoryId, String engName) throws Exception {
		String labelTable = tables(engName)[1];
		Criteria crit = new Criteria(new Column(labelTable, "USERID"), userId, QueryConstants.EQUAL);
		// Label rows of a default category are selected by user alone. User-made categories share
		// their label table, so they are also filtered by UDFACCOUNTID.
		if (!DEFAULT_FIELDS.containsKey(engName)) {
			crit = crit.and(new Criteria(new Column(labelTable, "UDFACCOUNTID"), categoryId, QueryConstants.EQUAL));
		}
		DataObject dObj = PersistenceHandler.getObjects(labelTable, crit);
		Map<String, String> fields = new LinkedHashMap<String, String>();
		Iterator<?> rows = dObj.getRows(labelTable);
		while (rows.hasNext()) {
			Row row = (Row) rows.next();
			String label = (String) row.get("LABELNAME");
			// Unnamed columns are skipped. Column names are upper-cased to match the row column
			// names that value and setValue use.
			if (label != null && !label.trim().isEmpty()) {
				fields.put(((String) row.get("COLUMNNAME")).toUpperCase(), label);
			}
		}
		return fields;
	}

	/** DEFAULT FIELD: the fields every account of the category has; CUSTOM FIELD: the user's own fields, when there are any. */
	public Map getCategoryAccountCustomFieldDetails(Long userId, Long categoryId) throws Exception {
		String engName = getPersonalCategoryEngName(userId, categoryId);
		Map<String, Object> output = new LinkedHashMap<String, Object>();
		// A user-made category has only TAGS as a default field.
		List<String> defaults = new ArrayList<String>(Arrays.asList(DEFAULT_FIELDS.containsKey(engName) ? DEFAULT_FIELDS.get(engName) : new String[] {"TAGS"}));
		output.put("DEFAULT FIELD", defaults);
		Map<String, String> custom = customFields(userId, categoryId, engName);
		// When the user has named no fields, CUSTOM FIELD is left out entirely rather than sent
		// empty.
		if (!custom.isEmpty()) {
			List<Map> list = new ArrayList<Map>();
			for (Map.Entry<String, String> field : custom.entrySet()) {
				Map<String, String> item = new LinkedHashMap<String, String>();
				item.put("COLUMNNAME", field.getKey());
				item.put("LABELNAME", field.getValue());
				list.add(item);
			}
			output.put("CUSTOM FIELD", list);
		}
		return output;
	}

	/** The user's rows of the category's table. */
	private static List<Row> accountRows(Long userId, Long categoryId, String engName) throws Exception {
		String table = tables(engName)[0];
		Criteria crit = new Criteria(new Column(table, "USERID"), userId, QueryConstants.EQUAL);
		// Same selection rule as customFields: only user-made categories are filtered by id.
		if (!DEFAULT_FIELDS.containsKey(engName)) {
			crit = crit.and(new Criteria(new Column(table, "UDFACCOUNTID"), categoryId, QueryConstants.EQUAL));
		}
		DataObject dObj = PersistenceHandler.getObjects(table, crit);
		List<Row> rows = new ArrayList<Row>();
		Iterator<?> it = dObj.getRows(table);
		while (it.hasNext()) {
			rows.add((Row) it.next());
		}
		return rows;
	}

	private static Row accountRow(Long userId, Long categoryId, String engName, Long accountId) throws Exception {
		String table = tables(engName)[0];
		String idColumn = PersonalUtils.getPrimaryKeyColumName(table);
		for (Row row : accountRows(userId, categoryId, engName)) {
			// The user's rows are scanned for the id, so an id from another user or category never
			// matches. toLong accepts both numeric and text id values.
			if (accountId != null && accountId.equals(toLong(row.get(idColumn)))) {
				return row;
			}
		}
		return null;
	}

	private static Long toLong(Object value) {
		return value == null ? null : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
	}

	/** Whether one of the values, or of the custom field values, holds the lower-case search text. */
	private static boolean holds(Map<?, ?> values, String search) {
		for (Object value : values.values()) {
			// Nested maps such as CUSTOM FIELD are searched recursively. Other values are compared
			// as text, so booleans and ids can match too: searching for "true" matches every
			// favourite.
			if (value instanceof Map ? holds((Map<?, ?>) value, search) : String.valueOf(value).toLowerCase().contains(search)) {
				return true;
			}
		}
		return false;
	}

	public boolean isPersonalCategoryAccountOwned(Long userId, Long categoryId, Long accountId) throws Exception {
		String engName = getPersonalCategoryEngName(userId, categoryId);
		// A category the user does not own gives false before any account is looked up.
		return engName != null && accountRow(userId, categoryId, engName, accountId) != null;
	}

	/** The account as a map: id, favourite mark, the plain fields and the custom fields by label; passwords are left out. */
	private static Map<String, Object> accountMap(Long userId, Row row, String table, String engName, Map<String, String> custom) throws Exception {
		Map<String, Object> account = new LinkedHashMap<String, Object>();
		account.put("ACCOUNTID", row.get(PersonalUtils.getPrimaryKeyColumName(table)));
		// A null or non-Boolean stored value is reported as false.
		account.put("IS_FAVOURITE", Boolean.TRUE.equals(row.get("IS_FAVOURITE")));
		if (DEFAULT_FIELDS.containsKey(engName)) {
			for (String field : DEFAULT_FIELDS.get(engName)) {
				// Within this class, only getPersonalPassword returns the password.
				if (!"PASSWORD".equals(field)) {
					account.put(field, value(userId, row, field));
				}
			}
		} else {
			account.put("TAGS", value(userId, row, "TAGS"));
		}
		if ("Web Accounts".equals(engName)) {
			// Only web accounts report TOTP state, looked up by their MAILID column, which is also
			// their account id.
			account.put("ISTOTPCONFIGURED", TOTPUtils.isPersonalTOTPConfigured(userId, toLong(row.get("MAILID"))));
		}
		if (!custom.isEmpty()) {
			Map<String, String> values = new LinkedHashMap<String, String>();
			for (Map.Entry<String, String> field : custom.entrySet()) {
				// Custom values are keyed by the user's label, not the column name. COLUMN_CHAR1
				// labelled Notes appears as {"Notes": ...}.
				values.put(field.getValue(), value(userId, row, field.getKey()));
			}
			account.put("CUSTOM FIELD", values);
		}
		return account;
	}

	/** The column's value as text; the secret columns decrypted with the user's personal key. */
	private static String value(Long userId, Row row, String column) throws Exception {
		Object value = row.get(column);
		if (value == null || "".equals(value)) {
			return "";
		}
		// COLUMN_SCHAR custom columns are secret and COLUMN_CHAR ones are plain; setValue applies
		// the same rule when writing.
		if (SECRET_FIELDS.contains(column) || column.startsWith("COLUMN_SCHAR")) {
			return PersonalUtils.decryptValue(userId, value.toString());
		}
		return value.toString();
	}

	/**
	 * ACCOUNT LIST: the category's accounts, when there are any, sorted by their first field
	 * (SORTORDER, ascending by default), the page of LIMIT from STARTINDEX; with a search value
	 * only those whose plain fields or custom fields hold it (any case). TOTAL COUNT: all that
	 * matched.
	 */
	public Map getCategoryAccountDetails(Long userId, Long categoryId, String passphrase, String limit, String startIndex, String sortOrder, String searchValue) throws Exception {
		String engName = getPersonalCategoryEngName(userId, categoryId);
		String table = tables(engName)[0];
		Map<String, String> custom = customFields(userId, categoryId, engName);
		List<Map<String, Object>> accounts = new ArrayList<Map<String, Object>>();
		// The search text is trimmed and lower-cased once, and holds compares it with lower-cased
		// values, so matching ignores case. A search that is empty after trimming matches every
		// account.
		String search = searchValue != null ? searchValue.trim().toLowerCase() : null;
		for (Row row : accountRows(userId, categoryId, engName)) {
			// Filtering runs on the built maps, which hold decrypted plain fields and custom
			// values. Secret custom fields can match, but PASSWORD never can.
			Map<String, Object> account = accountMap(userId, row, table, engName, custom);
			if (search == null || holds(account, search)) {
				accounts.add(account);
			}
		}
		// Banking sorts by BANKNAME. A user-made category sorts by ACCOUNTID, compared as text
		// ignoring case, so ids 9 and 10 come out as 10, 9.
		final String sortField = DEFAULT_FIELDS.containsKey(engName) ? DEFAULT_FIELDS.get(engName)[0] : "ACCOUNTID";
		final boolean descending = "DESC".equalsIgnoreCase(sortOrder);
		// Sorting happens after filtering and before paging, so each page is a slice of the sorted
		// matches.
		Collections.sort(accounts, (a, b) -> {
			int order = String.valueOf(a.get(sortField)).compareToIgnoreCase(String.valueOf(b.get(sortField)));
			return descending ? -order : order;
		});
		Map<String, Object> output = new LinkedHashMap<String, Object>();
		// With no matches, ACCOUNT LIST is left out and only TOTAL COUNT 0 is sent.
		if (!accounts.isEmpty()) {
			// The page is copied because page returns a view of the working list.
			output.put("ACCOUNT LIST", new ArrayList<Map<String, Object>>(page(accounts, limit, startIndex)));
		}
		output.put("TOTAL COUNT", accounts.size());
		return output;
	}

	/**
	 * The web accounts of the user by account id, each with its category, name, URL and login
	 * name; with a filter only those whose URL holds the filter's host (any case).
	 */
	public Map<Object, Map> getPersonalCategoryWebisteUrls(Long userId, String passphrase, String filter) throws Exception {
		Map<Object, Map> output = new LinkedHashMap<Object, Map>();
		Long categoryId = null;
		// If several categories have the English name Web Accounts, the last one iterated is used.
		for (Map.Entry<Long, String> category : PersonalUtils.getPersonalCategories(userId).entrySet()) {
			if ("Web Accounts".equals(getPersonalCategoryEngName(userId, category.getKey()))) {
				categoryId = category.getKey();
			}
		}
		if (categoryId == null) {
			return output;
		}
		String host = filter != null ? hostOf(filter) : null;
		for (Row row : accountRows(userId, categoryId, "Web Accounts")) {
			String url = value(userId, row, "SERVICEURL");
			// Accounts without a URL are skipped even when there is no filter.
			if (url.isEmpty() || (host != null && !url.toLowerCase().contains(host))) {
				continue;
			}
			Map<String, Object> account = new LinkedHashMap<String, Object>();
			account.put("CATEGORYID", categoryId);
			account.put("ACCOUNTID", row.get("MAILID"));
			account.put("SERVICENAME", value(userId, row, "SERVICENAME"));
			account.put("SERVICEURL", url);
			account.put("LOGINNAME", value(userId, row, "LOGINNAME"));
			// Entries are keyed by the raw MAILID value, the same value as ACCOUNTID.
			output.put(row.get("MAILID"), account);
		}
		return output;
	}

	private static String hostOf(String url) {
		String host = url.trim().toLowerCase();
		int scheme = host.indexOf("://");
		if (scheme != -1) {
			host = host.substring(scheme + 3);
		}
		// Cutting at each delimiter in turn keeps only the text before the earliest one, so the
		// port goes with its colon.
		for (char end : new char[] {'/', '?', '#', ':'}) {
			int index = host.indexOf(end);
			if (index != -1) {
				host = host.substring(0, index);
			}
		}
		return host.startsWith("www.") ? host.substring(4) : host;
	}

	/** The password of the web account in plain text; null when the account is not the user's. */
	public String getPersonalPassword(Long userId, Long categoryId, Long accountId, String passphrase) throws Exception {
		// The account is looked up only as a web account, so an id from another category finds no
		// row and gives null.
		Row row = accountRow(userId, categoryId, "Web Accounts", accountId);
		return row != null ? value(userId, row, "PASSWORD") : null;
	}

	/** Marks or clears the account as favourite; false when the mark was already so or the account is not the user's. */
	public boolean setPersonalFavouritePassword(Long userId, Long categoryId, Long accountId, boolean isFavourite) throws Exception {
		String engName = getPersonalCategoryEngName(userId, categoryId);
		String table = tables(engName)[0];
		Row row = engName != null ? accountRow(userId, categoryId, engName, accountId) : null;
		// The stored mark is compared with the request, so a repeated call returns false and
		// writes nothing.
		if (row == null || Boolean.TRUE.equals(row.get("IS_FAVOURITE")) == isFavourite) {
			return false;
		}
		// The row is read again by primary key alone for the update; accountRow has already
		// confirmed ownership above.
		DataObject dObj = PersistenceHandler.getObjects(table, new Criteria(new Column(table, PersonalUtils.getPrimaryKeyColumName(table)), accountId, QueryConstants.EQUAL));
		Row stored = dObj.getFirstRow(table);
		stored.set("IS_FAVOURITE", isFavourite);
		dObj.updateRow(stored);
		PersistenceHandler.update(dObj);
		return true;
	}

	/**
	 * Adds an account to the category, or with isEdit changes the given one, from the details:
	 * the default fields by column name (SERVICENAME, PASSWORD ...), the TOTP settings of a web
	 * account (TOTP_SECRET ...) and the custom fields by label or column name. A new account needs
	 * the category's first field (and a web account its password). Returns "SUCCESS" or the reason.
	 */
	public String addOrEditPersonalAccounts(Long userId, Long categoryId, Properties details, String accountId, boolean isEdit) throws Exception {
		String engName = getPersonalCategoryEngName(userId, categoryId);
		if (engName == null) {
			return PMPAPIConstants.CATEGORY_NOT_OWNED;
		}
		String table = tables(engName)[0];
		String idColumn = PersonalUtils.getPrimaryKeyColumName(table);
		String[] fields = DEFAULT_FIELDS.containsKey(engName) ? DEFAULT_FIELDS.get(engName) : new String[] {"TAGS"};
		Map<String, String> custom = customFields(userId, categoryId, engName);
		if (!isEdit) {
			// A new Banking account needs BANKNAME, and a new Web Accounts one needs SERVICENAME
			// and PASSWORD. A user-made category needs nothing.
			String first = DEFAULT_FIELDS.containsKey(engName) ? fields[0] : null;
			if ((first != null && isBlank(details.getProperty(first))) || ("Web Accounts".equals(engName) && isBlank(details.getProperty("PASSWORD")))) {
				return PMPAPIConstants.PERSONAL_CATEGORY_ADD_ACCOUNTS_FAILURE;
			}
		}
		// The TOTP settings are validated together only when a secret is given. Missing companion
		// fields are sent as empty text.
		if ("Web Accounts".equals(engName) && !isBlank(details.getProperty("TOTP_SECRET"))) {
			JSONObject totp = new JSONObject();
			for (String field : TOTP_FIELDS) {
				totp.put(field, details.getProperty(field, ""));
			}
			JSONObject result = TOTPUtils.validateTOTPDetails(totp);
			if (!result.getBoolean("status")) {
				return result.getString("message");
			}
		}
		DataObject dObj;
		Row row;
		if (isEdit) {
			// On edit, accountId must be numeric text; otherwise Long.valueOf throws
			// NumberFormatException to the caller.
			Long id = Long.valueOf(accountId);
			if (accountRow(userId, categoryId, engName, id) == null) {
				return PMPAPIConstants.ACCOUNT_NOT_OWNED;
			}
			dObj = PersistenceHandler.getObjects(table, new Criteria(new Column(table, idColumn), id, QueryConstants.EQUAL));
			row = dObj.getFirstRow(table);
		} else {
			dObj = PersistenceHandler.getNewDO();
			row = new Row(table);
			row.set("USERID", userId);
			row.set("IS_FAVOURITE", false);
			// Only rows of user-made categories record which category they belong to; default
			// categories are kept apart by their own tables.
			if (!DEFAULT_FIELDS.containsKey(engName)) {
				row.set("UDFACCOUNTID", categoryId);
			}
		}
		List<String> columns = new ArrayList<String>(Arrays.asList(fields));
		if ("Web Accounts".equals(engName)) {
			columns.addAll(TOTP_FIELDS);
		}
		for (String column : columns) {
			// Only keys present in the details are written, so an edit leaves absent fields
			// unchanged. A number or date column sent as empty text is cleared to null.
			if (details.containsKey(column)) {
				setValue(userId, row, column, details.getProperty(column));
			}
		}
		for (Map.Entry<String, String> field : custom.entrySet()) {
			// A custom field may be sent by its label or by its column name; the label wins when
			// both are sent.
			String given = details.containsKey(field.getValue()) ? details.getProperty(field.getValue()) : details.getProperty(field.getKey());
			if (given != null) {
				setValue(userId, row, field.getKey(), given);
			}
		}
		if (isEdit) {
			// An edit updates the fetched row in place and a new account adds a row; both are
			// saved by the single update call below.
			dObj.updateRow(row);
		} else {
			dObj.addRow(row);
		}
		PersistenceHandler.update(dObj);
		return "SUCCESS";
	}

	private static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}

	private static void setValue(Long userId, Row row, String column, String value) throws Exception {
		if (column.startsWith("COLUMN_LONG")) {
			// Number and date columns store null for empty text. A non-numeric value throws
			// NumberFormatException.
			row.set(column, isBlank(value) ? null : Long.valueOf(value.trim()));
		} else if (column.startsWith("COLUMN_DATE")) {
			row.set(column, isBlank(value) ? null : new java.sql.Timestamp(UserDefinedFields.getTime(value.trim())));
		} else if (SECRET_FIELDS.contains(column) || column.startsWith("COLUMN_SCHAR")) {
			// Secret columns are encrypted with the user's personal key from
			// PersistenceHandler.getPersonalKey, converted to a SecretKey.
			row.set(column, PasstrixCryptoUtil.encrypt(value, com.adventnet.passtrix.ed.PassTrixEncryptionManager.convertStringToSecretKey.apply(PersistenceHandler.getPersonalKey(userId))));
		} else {
			row.set(column, value);
		}
	}

	/** The TOTP settings of the user's web account, secret included, as a result for JSONOutputUtils.getResponse. */
	public static JSONObject getTOTPSecretKey(Long userId, Long accountId) throws Exception {
		JSONObject totp = TOTPUtils.getAllPersonalTOTPDetails(userId, accountId);
		// A failed lookup, or one without a status flag, is returned exactly as TOTPUtils gave it.
		if (!totp.optBoolean("status", false)) {
			return totp;
		}
		// A successful lookup without a secret means TOTP is not set up, and the answer carries
		// API status 41106.
		if (!totp.has("TOTP_SECRET")) {
			return JSONOutputUtils.setErrorStatus(com.adventnet.passtrix.I18NUserUtil.getMsg("java.restapi.accounts.totp.not_configured"), 41106);
		}
		// The internal status flag is removed so it does not appear inside Details.
		totp.remove("status");
		JSONObject result = JSONOutputUtils.setSuccessStatus(com.adventnet.passtrix.I18NUserUtil.getMsg("java.restapi.accounts.totp.fetch_secret_success"), 20000);
		result.put("Details", totp);
		// Only the account id is logged, never the secret.
		logger.log(Level.FINE, "TOTP secret of personal account {0} fetched", accountId);
		return result;
	}
}
