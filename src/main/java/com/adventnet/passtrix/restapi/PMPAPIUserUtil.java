/*
 * Builds the JSON responses of the user-listing API and holds a few user helpers. The two list
 * methods share one flow. They build a select query, optionally AND it with a search criterion
 * from fetchAllUsersListCriteriaForAPI, count all matches through a derived-table query, page the
 * list query with PMPAPIUtils.setLimitToQuery, and then turn the fetched DataObject rows into
 * ordered maps. Failures become a generic error JSON instead of an exception. Also present are a
 * lazily created shared instance, server-port parsing, and a helper that records an imported-user
 * mapping plus a row linking a user id to an external id.
 */
package com.adventnet.passtrix.restapi;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIConstants;
import com.adventnet.passtrix.organization.OrganizationUserUtil;
import com.adventnet.passtrix.restapi.utils.common.JSONOutputUtils;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPAPIUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.ws.rs.core.Response;

import org.json.JSONObject;

/**
 * Has no instance fields, so every method's behaviour is the same whether it is reached statically
 * or through getInstance.
 */
public class PMPAPIUserUtil {

	private static Logger log = Logger.getLogger(PMPAPIUserUtil.class.getName());

	/**
	 * Created on first use by getInstance and kept for the life of the class.
	 */
	private static PMPAPIUserUtil pmpApiUsersUtil = null;
	/**
	 * Matches a whole search-column name in any letter case. CHAR accepts slots 1 to 9, and LONG,
	 * DATE and FILE accept 1 to 4, so "column_long2" matches but "COLUMN_CHAR10" and
	 * "COLUMN_LONG5" do not.
	 */
	private static final Pattern USER_ADDITIONAL_COLUMN_PATTERN = 
			Pattern.compile("^COLUMN_(CHAR[1-9]|LONG[1-4]|DATE[1-4]|FILE[1-4])$", Pattern.CASE_INSENSITIVE);
	/**
	 * The order here sets the order of keys in each user's additionalFields map, and it lists
	 * exactly the names the pattern above accepts, in upper case.
	 */
	private static final String[] USER_ADDITIONAL_SLOT_COLUMNS = {"COLUMN_CHAR1", "COLUMN_CHAR2",
		                                                          "COLUMN_CHAR3", "COLUMN_CHAR4", "COLUMN_CHAR5", "COLUMN_CHAR6",
		                                                          "COLUMN_CHAR7", "COLUMN_CHAR8", "COLUMN_CHAR9",
		                                                          "COLUMN_LONG1", "COLUMN_LONG2", "COLUMN_LONG3", "COLUMN_LONG4",
		                                                          "COLUMN_DATE1", "COLUMN_DATE2", "COLUMN_DATE3", "COLUMN_DATE4",
		                                                          "COLUMN_FILE1", "COLUMN_FILE2", "COLUMN_FILE3", "COLUMN_FILE4"};
	private static final int OBJ_LONG = 1;
	private static final int OBJ_INTEGER = 2;

	/**
	 * The synchronized modifier keeps two threads from each creating an instance on a concurrent
	 * first call.
	 */
	public static synchronized PMPAPIUserUtil getInstance() {
		if (pmpApiUsersUtil == null) {
			pmpApiUsersUtil = new PMPAPIUserUtil();
		}
		return pmpApiUsersUtil;
	}

	/**
	 * Returns 0 when the port lookup throws or its text is not an integer, for example an empty or
	 * non-numeric string causing NumberFormatException.
	 */
	public static int getServerPort() {
		try {
			return Integer.parseInt(ClientUtil.getServerPort());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	/**
	 * Picks a login when it is in the organization's managed-user subquery or its LOGIN_ID
	 * satisfies the range criterion built from the organization's id range. Because the two are
	 * ORed, meeting either condition is enough.
	 */
	public static SelectQuery fetchAllUsersInProdListQueryForAPI(final Long orgId) throws QueryConstructionException {
		final SelectQuery query = new SelectQueryImpl(Table.getTable("AaaLogin"));
		query.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID", "AAALOGIN.USER_ID"));
		query.addSelectColumn(Column.getColumn("AaaLogin", "LOGIN_ID", "AAALOGIN.LOGIN_ID"));
		query.addSelectColumn(Column.getColumn("AaaLogin", "NAME", "AAALOGIN.NAME"));
		final Long[] idRange = MSPUtil.getIdRangeForOrg(orgId);
		final Criteria idRangeCriteria = new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"),
				(Object[]) idRange, 14);
		final Criteria mspUsersInOrgCriteria = OrganizationUserUtil.getManagedMSPUsersSubQueryCriteria(orgId);
		query.setCriteria(mspUsersInOrgCriteria.or(idRangeCriteria));
		return query;
	}

	/**
	 * Based on JSON Request getAllUsersForReportAPI method will return the user
	 * list of the current organization
	 * 
	 * @param requestParams
	 * @return userId and userName of each user.
	 */
	public static JSONObject getAllUsersForReportAPI(JSONObject requestParams) {
		// Stays empty when nothing matches, so the success response then carries an empty list.
		ArrayList<Map<String, Object>> outputList = new ArrayList();
		try {

			// The organization id is read from thread-local state, so this must run on a thread
			// where that id has been set.
			SelectQuery fetchAllUsersListQuery = fetchAllUsersInProdListQueryForAPI(
					Long.valueOf(MSPUtil.getOrgIdFromThreadLocal()));
			// Searching needs both keys. If the column is unsupported, the criteria builder
			// returns null and the unfiltered list is returned instead of an error.
			if (requestParams.has("searchColumn") && requestParams.has("searchValue")) {
				Criteria fetchAllUsersCriteria = fetchAllUsersListCriteriaForAPI(requestParams);
				if (fetchAllUsersCriteria != null) {
					fetchAllUsersListQuery.setCriteria(fetchAllUsersListQuery.getCriteria().and(fetchAllUsersCriteria));
				}
			}
			long rowsFetched = 0;
			// Wraps the filtered list query as a derived table so the count reflects the same
			// filter but not the paging applied later.
			SelectQuery countQuery = new SelectQueryImpl(new DerivedTable("COUNT_TABLE", fetchAllUsersListQuery));
			Column countColumn = Column.getColumn("COUNT_TABLE", "AAALOGIN.USER_ID", "COUNT");
			countColumn = countColumn.count();
			countQuery.addSelectColumn(countColumn);
			// Counted before paging, so with 57 matches and a page of 10 the response reports
			// totalRows 57 and rowsFetched 10.
			long totalRows = PMPAPIUtils.getLongValueSkipMSPCriteria(countQuery);
			// Gives the paged query a fixed order by user id, so each page is cut from the same
			// ordering.
			SortColumn sortcol = new SortColumn("AaaLogin", "USER_ID", true);
			JSONObject limitObject = PMPAPIUtils.setLimitToQuery(fetchAllUsersListQuery, sortcol, requestParams,
					totalRows);
			// When status is false, Details already holds a complete error response, which is
			// returned unchanged.
			if (!limitObject.optBoolean("status")) {
				return limitObject.optJSONObject("Details");
			}
			// On success Details holds the list query with paging applied, and it replaces the
			// unpaged query.
			fetchAllUsersListQuery = (SelectQuery) limitObject.get("Details");
			DataObject dObj = PersistenceHandler.getObjectsSkipMSPCriteria(fetchAllUsersListQuery);
			// An empty page is still a success, reported with rowsFetched 0 and the full
			// totalRows.
			if (dObj.isEmpty()) {
				return JSONOutputUtils.setSuccessStatusWithTotalRows(I18NUtil.getMsg("java.api.user.fetch_users_success"),
						Integer.valueOf(20000), Response.Status.OK, outputList, totalRows, rowsFetched);
			}
			if (!dObj.isEmpty()) {
				// Counts only the rows on this page, which is why it can be smaller than
				// totalRows.
				rowsFetched = dObj.size("AaaLogin");
				Iterator<Row> itr = dObj.getRows("AaaLogin");
				while (itr.hasNext()) {
					Map<String, Object> userDetailsMap = new LinkedHashMap<>();
					final Row userRow = itr.next();
					userDetailsMap.put("userId", userRow.get("USER_ID"));
					userDetailsMap.put("userName", userRow.get("NAME"));
					outputList.add(userDetailsMap);
				}
			}
			return JSONOutputUtils.setSuccessStatusWithTotalRows(I18NUtil.getMsg("java.api.user.fetch_users_success"),
					Integer.valueOf(20000), Response.Status.OK, outputList, totalRows, rowsFetched);
		} catch (Exception exception) {
			// Only the exception text is logged, at FINER level, and the caller receives the
			// generic failure message.
			log.log(Level.FINER, "Exception occurred in fetching user(s) list: ", exception.toString());
			return JSONOutputUtils.setErrorStatus(PMPAPIConstants.FETCH_USERS_FAILURE_MESSAGE, Integer.valueOf(50000),
					Response.Status.INTERNAL_SERVER_ERROR);
		}
	}

	public static JSONObject getAllUsers(JSONObject requestParams) {
		ArrayList<Map<String, Object>> outputList = new ArrayList();
		try {

			// Read once so that every row and the orgName search branch see the same flag value
			// during this call.
			final boolean isMspEnabled = MSPUtil.isMSPEnabled;
			// optString yields an empty string when loggedInUserName is absent, and that is what
			// the language lookup then receives.
			String langId = I18NUtil.getLanguageId(requestParams.optString("loggedInUserName"));

			SelectQuery fetchAllUsersListQuery = PMPUserUtil.fetchAllUsersListQueryForAPI(langId);
			if (requestParams.has("searchColumn") && requestParams.has("searchValue")) {
				Criteria fetchAllUsersCriteria = fetchAllUsersListCriteriaForAPI(requestParams);
				if (fetchAllUsersCriteria != null) {
					fetchAllUsersListQuery.setCriteria(fetchAllUsersListQuery.getCriteria().and(fetchAllUsersCriteria));
				}
			}
			long rowsFetched = 0;
			SelectQuery countQuery = new SelectQueryImpl(new DerivedTable("COUNT_TABLE", fetchAllUsersListQuery));
			// The count refers to the column by its alias inside the derived table, so it depends
			// on the list query selecting USER_ID under that alias.
			Column countColumn = Column.getColumn("COUNT_TABLE", "AAAUSER.USER_ID", "COUNT");
			countColumn = countColumn.count();
			countQuery.addSelectColumn(countColumn);
			long totalRows = PMPAPIUtils.getLongValueSkipMSPCriteria(countQuery);
			// Pages are ordered by account creation time.
			SortColumn sortcol = new SortColumn("AaaUser", "CREATEDTIME", true);
			JSONObject limitObject = PMPAPIUtils.setLimitToQuery(fetchAllUsersListQuery, sortcol, requestParams,
					totalRows);
			if (!limitObject.optBoolean("status")) {
				return limitObject.optJSONObject("Details");
			}
			fetchAllUsersListQuery = (SelectQuery) limitObject.get("Details");
			DataObject dObj = PersistenceHandler.getObjectsSkipMSPCriteria(fetchAllUsersListQuery);
			if (dObj.isEmpty()) {
				return JSONOutputUtils.setSuccessStatusWithTotalRows(I18NUtil.getMsg("java.api.user.fetch_users_success"),
						Integer.valueOf(20000), Response.Status.OK, outputList, totalRows, rowsFetched);
			}
			if (!dObj.isEmpty()) {
				rowsFetched = dObj.size("AaaUser");
				Iterator<Row> itr = dObj.getRows("AaaUser");
				// For each user, every table in the fetched object is visited, and only the rows
				// linked to that user's row are read.
				List<String> tableList = dObj.getTableNames();
				while (itr.hasNext()) {
					/* Declaring variables for user details */
					Long userId = null;
					// Each variable below keeps its default when the user has no row in the
					// matching table. For example, a user with no trust-score row reports "N/A",
					// and one with no addon or mobile row reports access enabled.
					String userName = "";
					String firstName = "";
					String lastName = "";
					String role = "";
					String email = "";
					String department = "";
					String location = "";
					Timestamp timeCreated = null;
					Boolean isApiUser = false;
					Boolean isTfaEnabled = false;
					Boolean isAddonAccessEnabled = true;
					Boolean isMobileAccessEnabled = true;
					Boolean isSuperAdmin = false;
					Boolean isUserLocked = false;
					String trustScore = "N/A";
					String orgDisplayName = "";
					String userType = "";
					Long validity = null;
					Long validityInDays = 0L;
					Boolean isHostCheckEnabled = false;
					String dnsName = "N/A";
					Long restApiStatus = 0L;
					Boolean isWebAccessEnabled = false;
					Map<String, Object> additionalFields = new LinkedHashMap<String, Object>();

					final Row currentUserListRow = itr.next();
					for (String tableName : tableList) {
						// Returns the rows of tableName that are related to the current user row
						// in the fetched object.
						Iterator<Row> tableIterator = dObj.getRows(tableName, currentUserListRow);

						while (tableIterator.hasNext()) {
							Row temp = tableIterator.next();
							if (tableName.equals("AaaLogin")) {
								/* add userId,userName */
								userId = temp.getLong("USER_ID");
								userName = temp.getString("NAME");
								/* add role */
								Row accountRow = dObj.getRow("AaaAccount", temp);
								Row authorizedRoleRow = dObj.getRow("AaaAuthorizedRole", accountRow);
								Row roleRow = dObj.getRow("AaaRole", authorizedRoleRow);
								Row roleTranslatedLangRow = dObj.getRow("Ptrx_LanguageMapping", roleRow);
								role = roleTranslatedLangRow.getString("TRANSLATEDLANGUAGE");
								continue;
							}
							if (tableName.equals("AaaUserContactInfo")) {
								Row emailRow = dObj.getRow("AaaContactInfo", temp);
								email = emailRow.getString("EMAILID");
								continue;
							}
							if (tableName.equals("Ptrx_UserDetails")) {
								department = temp.getString("DEPT");
								location = temp.getString("LOCATION");
								// The imported-user value is reported as text through toString.
								userType = temp.get("ISIMPORTEDUSER").toString();
								// Web access counts as enabled only when the stored status is
								// exactly 1.
								if (temp.getLong("WEBACCESSSTATUS").equals(1L)) {
									isWebAccessEnabled = true;
								}
								continue;
							}
							if (tableName.equals("AaaUser")) {
								Long timeCreatedLong = temp.getLong("CREATEDTIME");
								// CREATEDTIME is milliseconds since the epoch and is wrapped as a
								// Timestamp for output.
								timeCreated = new Timestamp(timeCreatedLong);
								firstName = temp.getString("MIDDLE_NAME");
								lastName = temp.getString("LAST_NAME");
								continue;
							}
							if (tableName.equals("Ptrx_CLIUser")) {

								InputStream publicKey = (InputStream) temp.get("PUBLICKEY");
								InputStream certificate = (InputStream) temp.get("CERTIFICATE");
								// A CLI user row with neither a public key nor a certificate
								// leaves the user marked as a non-API user.
								if ((publicKey == null) && (certificate == null)) {
									continue;
								}

								isApiUser = true;
								isHostCheckEnabled = temp.getBoolean("ISHOSTCHECKENABLED");
								dnsName = temp.getString("DNSNAME");
								continue;
							}
							if (tableName.equals("AaaUserTwoFactorDetails")) {
								isTfaEnabled = temp.getBoolean("ENABLED");
								continue;
							}
							if (tableName.equals("Ptrx_UsersMobileAccessDetails")) {
								isMobileAccessEnabled = temp.getBoolean("ENABLED");
								continue;
							}
							if (tableName.equals("Ptrx_UsersAddonAccessDetails")) {
								isAddonAccessEnabled = temp.getBoolean("ENABLED");
								continue;
							}
							if (tableName.equals("Ptrx_SuperAdmin")) {
								isSuperAdmin = temp.getBoolean("ISSUPERADMIN");
								continue;
							}
							if (tableName.equals("Ptrx_UserStatus")) {
								// Any status other than ACTIVE, compared case-insensitively,
								// counts as locked, so "DISABLED" gives true.
								isUserLocked = !"ACTIVE"
										.equalsIgnoreCase(temp.getString("STATUS"));
								continue;
							}
							if (tableName.equals("Ptrx_UserTrustScore")) {
								trustScore = String.valueOf(temp.getInt("Score"));
								continue;
							}
							// Without the flag, organization rows match none of the checks below
							// and are ignored.
							if (tableName.equals("Ptrx_UserOrgnMapping") && (isMspEnabled)) {
								Row orgDetailROw = dObj.getRow("Ptrx_OrganizationDetails", temp);
								orgDisplayName = orgDetailROw.getString("LOGINURL");
								continue;
							}
							if (tableName.equals("Ptrx_ApiAuthKey")) {
								Row apiDetailROw = dObj.getRow("Ptrx_ApiAuthKey", temp);
								// Token validity, host check and DNS name are filled only when the
								// status is 1. If a CLI row also set host check and DNS, the table
								// visited later keeps its values.
								restApiStatus = temp.getLong("ADMINRESTAPISTATUS");
								if (restApiStatus.equals(1L)) {
									isApiUser = true;
									validity = apiDetailROw.getLong("VALIDITY").longValue();
									validityInDays = apiDetailROw.getLong("TOKENVALIDITYDAYS").longValue();
									isHostCheckEnabled = apiDetailROw.getBoolean("ISHOSTCHECKENABLED");
									dnsName = apiDetailROw.getString("DNSNAME");
								}
								continue;
							}
							if (tableName.equals("Ptrx_UserAdditionalFields")) {
								// Adds only the slots that hold a value and merges them into any
								// already collected.
								additionalFields.putAll(readAdditionalFieldSlots(temp));
								continue;
							}
						}
					}
					Map<String, Object> userDetailsMap = new LinkedHashMap<>();
					userDetailsMap.put("userId", userId);
					userDetailsMap.put("userName", userName);
					// Name and user-type fields appear only when the request sets isScim to true.
					if (requestParams.optBoolean("isScim", false)) {
						userDetailsMap.put("firstName", firstName);
						userDetailsMap.put("lastName", lastName);
						userDetailsMap.put("userType", userType);
					}
					userDetailsMap.put("role", role);
					userDetailsMap.put("email", email);
					userDetailsMap.put("department", department);
					userDetailsMap.put("location", location);
					userDetailsMap.put("dateCreated", timeCreated);
					userDetailsMap.put("isApiUser", isApiUser);
					userDetailsMap.put("isWebAccessEnabled", isWebAccessEnabled);
					userDetailsMap.put("isTfaEnabled", isTfaEnabled);
					// API users are always reported with addon and mobile access false, whatever
					// their stored flags say.
					if (isApiUser) {
						userDetailsMap.put("isAddonAccessEnabled", false);
						userDetailsMap.put("isMobileAccessEnabled", false);
					} else {
						userDetailsMap.put("isAddonAccessEnabled", isAddonAccessEnabled);
						userDetailsMap.put("isMobileAccessEnabled", isMobileAccessEnabled);
					}
					userDetailsMap.put("isHostNameValidationEnabled", isHostCheckEnabled);
					userDetailsMap.put("hostName", dnsName);
					// The validity value is milliseconds turned into a Timestamp, and "N/A" is
					// reported when the user has no active API key.
					if (validity != null) {
						userDetailsMap.put("authtokenAccessValidity", new Timestamp(validity));
					} else {
						userDetailsMap.put("authtokenAccessValidity", "N/A");
					}
					// Both -1 and 0 show as "N/A", so a token set to 30 days shows 30, while an
					// unlimited or unset value shows "N/A".
					if ((validityInDays == -1) || (validityInDays == 0)) {
						userDetailsMap.put("authtokenAccessValidityInDays", "N/A");
					} else {
						userDetailsMap.put("authtokenAccessValidityInDays", validityInDays);
					}
					userDetailsMap.put("isSuperAdmin", isSuperAdmin);
					userDetailsMap.put("isUserLocked", isUserLocked);
					userDetailsMap.put("trustScore", trustScore);
					// The organization name key exists only in MSP mode.
					if (isMspEnabled) {
						userDetailsMap.put("orgName", orgDisplayName);
					}
					// The key is left out entirely when no slot held a value.
					if (!additionalFields.isEmpty()) {
						userDetailsMap.put("additionalFields", additionalFields);
					}
					outputList.add(userDetailsMap);
				}
			}
			return JSONOutputUtils.setSuccessStatusWithTotalRows(I18NUtil.getMsg("java.api.user.fetch_users_success"),
					Integer.valueOf(20000), Response.Status.OK, outputList, totalRows, rowsFetched);
		} catch (Exception exception) {
			log.log(Level.FINER, "Exception occurred in fetching user(s) list: ", exception.toString());
			return JSONOutputUtils.setErrorStatus(PMPAPIConstants.FETCH_USERS_FAILURE_MESSAGE, Integer.valueOf(50000),
					Response.Status.INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Maps the searchColumn name to a criterion on the joined tables. A null result means the
	 * column is unsupported here, and callers then skip filtering.
	 */
	private static Criteria fetchAllUsersListCriteriaForAPI(final JSONObject requestParams) {
		String searchColumn = requestParams.optString("searchColumn");
		String searchOperatorString = requestParams.optString("searchOperator", "");
		// A missing searchOperator is passed on as an empty string to the converter.
		final int searchOperator = PMPAPIUtils.convertOperator(searchOperatorString);
		switch (searchColumn) {
		// The userId search ignores searchOperator and always uses comparator 0, and a non-numeric
		// searchValue becomes 0 through optLong.
		case "userId": {
			Criteria criteria = new Criteria(Column.getColumn("AaaLogin", "USER_ID"),
					Long.valueOf(requestParams.optLong("searchValue")),
					0, false);
			return criteria;
		}
		case "userName": {
			Criteria criteria = new Criteria(Column.getColumn("AaaLogin", "NAME"),
					requestParams.optString("searchValue"),
					searchOperator, false);
			return criteria;
		}
		case "email": {
			Criteria criteria = new Criteria(Column.getColumn("AaaContactInfo", "EMAILID"),
					requestParams.optString("searchValue"),
					searchOperator, false);
			return criteria;
		}
		case "role": {
			Criteria criteria = new Criteria(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"),
					requestParams.optString("searchValue"),
					searchOperator, false);
			return criteria;
		}
		case "department": {
			Criteria criteria = new Criteria(Column.getColumn("Ptrx_UserDetails", "DEPT"),
					requestParams.optString("searchValue"),
					searchOperator, false);
			return criteria;
		}
		case "location": {
			Criteria criteria = new Criteria(Column.getColumn("Ptrx_UserDetails", "LOCATION"),
					requestParams.optString("searchValue"),
					searchOperator, false);
			return criteria;
		}
		// A true search matches an admin REST API status of 1, or a CLI user row whose USER_ID
		// compared with null by comparator 1.
		case "isApiUser": {
			boolean searchValue = requestParams.optBoolean("searchValue");
			Criteria criteria;
			if (searchValue) {
				criteria = new Criteria(Column.getColumn("Ptrx_ApiAuthKey", "ADMINRESTAPISTATUS"),
						Integer.valueOf(1), 0);
				criteria = criteria.or(new Criteria(Column.getColumn("Ptrx_CLIUser", "USER_ID"), null, 1));
			} else {
				criteria = new Criteria(Column.getColumn("Ptrx_UserDetails", "WEBACCESSSTATUS"),
						Integer.valueOf(1),
						0, false);
			}
			return criteria;
		}
		case "isTfaEnabled": {
			Criteria criteria = new Criteria(Column.getColumn("AaaUserTwoFactorDetails", "ENABLED"),
					Boolean.valueOf(requestParams.optBoolean("searchValue")), 0, false);
			return criteria;
		}
		case "isSuperAdmin": {
			// A false search also matches rows where ISSUPERADMIN is null, not just rows where it
			// is stored as false.
			boolean superAdminSearchValue = requestParams.optBoolean("searchValue", false);
			Criteria criteria;
			if (superAdminSearchValue) {
				criteria = new Criteria(Column.getColumn("Ptrx_SuperAdmin", "ISSUPERADMIN"),
						Boolean.valueOf(superAdminSearchValue), 0, false);
			} else {
				criteria = new Criteria(Column.getColumn("Ptrx_SuperAdmin", "ISSUPERADMIN"),
						Boolean.valueOf(superAdminSearchValue), 0, false);
				criteria = criteria.or(new Criteria(Column.getColumn("Ptrx_SuperAdmin", "ISSUPERADMIN"),
						null, 0, false));
			}
			return criteria;
		}
		case "isUserLocked": {
			Criteria criteria;
			// A true search matches only the exact status DISABLED, while a false search matches
			// ACTIVE or a null status.
			if (requestParams.optBoolean("searchValue")) {
				criteria = new Criteria(Column.getColumn("Ptrx_UserStatus", "STATUS"),
						"DISABLED", 0, false);
			} else {
				criteria = new Criteria(Column.getColumn("Ptrx_UserStatus", "STATUS"),
						"ACTIVE", 0, false);
				criteria = criteria.or(new Criteria(Column.getColumn("Ptrx_UserStatus", "STATUS"),
						null, 0, false));
			}
			return criteria;
		}
		case "orgName": {
			// When MSP is off the result is null, so an orgName search is silently ignored.
			if (MSPUtil.isMSPEnabled) {
				Criteria criteria = new Criteria(Column.getColumn("Ptrx_OrganizationDetails", "LOGINURL"),
						requestParams.optString("searchValue"), searchOperator, false);
				return criteria;
			}
			return null;
		}
		default:
			// Anything not named above is tried as an additional-field slot name before being
			// rejected.
			if (isUserAdditionalSearchColumn(searchColumn)) {
				return getUserAdditionalSearchCriteria(searchColumn, requestParams, searchOperator);
			}
			return null;
		}
	}

	private static boolean isUserAdditionalSearchColumn(String searchColumn) {
		// A null column name yields false rather than a NullPointerException.
		return searchColumn != null && USER_ADDITIONAL_COLUMN_PATTERN.matcher(searchColumn).matches();
	}

	private static Criteria getUserAdditionalSearchCriteria(String searchColumn, JSONObject requestParams,
			int searchOperator) {
		// Upper-cased because the pattern accepted any case, so "column_date1" targets
		// COLUMN_DATE1.
		String normalizedColumn = searchColumn.toUpperCase();
		String searchValue = requestParams.optString("searchValue", "");
		Column targetColumn = Column.getColumn("Ptrx_UserAdditionalFields", normalizedColumn);
		// A LONG slot needs a numeric value, otherwise null is returned and the search is dropped.
		// Any operator other than 1 collapses to 0, so a converted operator of 5 becomes 0.
		if (normalizedColumn.startsWith("COLUMN_LONG")) {
			if (!MSPUtil.isNumeric(searchValue)) {
				return null;
			}
			int numericOperator = searchOperator == 1 ? 1 : 0;
			return new Criteria(targetColumn, Long.valueOf(Long.parseLong(searchValue)), numericOperator, false);
		}
		// A DATE slot value is read as milliseconds and compared as a Timestamp, with the same
		// operator collapsing as for LONG slots.
		if (normalizedColumn.startsWith("COLUMN_DATE")) {
			if (!MSPUtil.isNumeric(searchValue)) {
				return null;
			}
			int dateOperator = searchOperator == 1 ? 1 : 0;
			return new Criteria(targetColumn, new Timestamp(Long.parseLong(searchValue)), dateOperator, false);
		}
		// CHAR and FILE slots are compared as text with the requested operator unchanged.
		return new Criteria(targetColumn, searchValue, searchOperator, false);
	}

	private static Map<String, Object> readAdditionalFieldSlots(Row additionalFieldsRow) {
		Map<String, Object> slots = new LinkedHashMap<String, Object>();
		// A null row gives an empty map, so callers can merge the result without checking.
		if (additionalFieldsRow == null) {
			return slots;
		}
		for (String slotColumn : USER_ADDITIONAL_SLOT_COLUMNS) {
			Object slotValue = additionalFieldsRow.get(slotColumn);
			if (slotValue != null) {
				slots.put(slotColumn, slotValue);
			}
		}
		return slots;
	}

	/**
	 * Runs two separate persistence steps, first the imported-user mapping with type 3 and then
	 * the new row linking userId to azureId. If the second step throws, nothing here undoes the
	 * first.
	 */
	public static void addUserInEntraDomain(Long userId, Long azureId) throws Exception {

		// ImportedUserMappingRow
		PMPUserUtil.addUpdateImportedUserMapping(userId, 3L);

		// AzureADExternalUsersMappingRow
		final DataObject azureADObj = PersistenceHandler.getNewDO();
		final Row azureADUserRow = new Row("Ptrx_AzureADUsers");
		azureADUserRow.set("USERID", userId);
		azureADUserRow.set("AzureAD_ID", azureId);
		azureADObj.addRow(azureADUserRow);
		PersistenceHandler.update(azureADObj);
	}


}
