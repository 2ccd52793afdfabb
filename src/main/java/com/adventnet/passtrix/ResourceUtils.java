package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.passwordpolicy.PasswordPolicyUtil;
import com.adventnet.passtrix.resourcegroup.utils.ResourceGroupDBUtil;
import com.adventnet.passtrix.utils.ResourceDetails;
import com.adventnet.passtrix.verifypassword.PasswordVerificationDetails;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.*;

/**
 * Resources, accounts, resource groups and super admins of the vault: lookups by password,
 * account and resource id, the settings kept per resource and account, and the adds and
 * changes the screens make beside PersistenceHandler's.
 *
 * The lookups log a failure and answer as for a missing row (null, false, 0 or empty).
 */
public class ResourceUtils {

    private static final Logger LOGGER = Logger.getLogger(ResourceUtils.class.getName());

    /** Expiry dates as the views read them (ViewScheduleDetails.getDateText); "-" for none. */
    private static final String DATE_FORMAT = "MM/dd/yyyy"; //No I18N

    private static final long DAY = 24L * 60 * 60 * 1000;

    /** The resource and account fields every type shows unless its Ptrx_TypeLabelMap hides them. */
    private static final String[] DEFAULT_RESOURCE_LABELS = {"DNS Name / IP Address", "Resource Description", "Department", "Location", "Resource URL", "Password Policy"}; //No I18N
    private static final String[] DEFAULT_ACCOUNT_LABELS = {"Password Policy", "Notes", "Private Key"}; //No I18N

    /** The types the vault comes with; they cannot be deleted. */
    private static final String[] DEFAULT_RESOURCE_TYPES = {"Windows", "WindowsDomain", "Linux", "Solaris", "HP UNIX", "MS SQL Server", "Oracle DB Server", "MySQL Server", "Sybase ASE", "PostgreSQL", "File Store", "Key Store", "License Store", "Unknown"}; //No I18N

    // ------------------------------------------------------------------ helpers

    private static Criteria eq(String table, String column, Object value) {
        return new Criteria(new Column(table, column), value, QueryConstants.EQUAL);
    }

    private static Row firstRow(String table, Criteria criteria) throws DataAccessException {
        DataObject dataObject = PersistenceHandler.getObjects(table, criteria);
        return dataObject.containsTable(table) ? dataObject.getFirstRow(table) : null;
    }

    /** The column of the first row of table whose keyColumn is key; null when none or on failure. */
    private static Object value(String table, String column, String keyColumn, Object key) {
        return key == null ? null : value(table, column, eq(table, keyColumn, key));
    }

    private static Object value(String table, String column, Criteria criteria) {
        try {
            Row row = firstRow(table, criteria);
            return row != null ? row.get(column) : null;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while reading " + table + "." + column, e);
            return null;
        }
    }

    /** The distinct values of column in the rows of table that match the criteria. */
    private static ArrayList<Long> ids(String table, String column, Criteria criteria) {
        ArrayList<Long> ids = new ArrayList<Long>();
        try {
            DataObject dataObject = PersistenceHandler.getObjects(table, criteria);
            if (dataObject.containsTable(table)) {
                Iterator<Row> rows = dataObject.getRows(table);
                while (rows.hasNext()) {
                    Long id = toLong(rows.next().get(column));
                    if (id != null && !ids.contains(id)) {
                        ids.add(id);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while reading " + table + "." + column, e);
        }
        return ids;
    }

    private static boolean exists(String table, Criteria criteria) {
        try {
            return PersistenceHandler.getObjects(table, criteria).containsTable(table);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while reading " + table, e);
            return false;
        }
    }

    private static Long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value != null && value.toString().trim().matches("-?[0-9]+") ? Long.valueOf(value.toString().trim()) : null; //No I18N
    }

    private static boolean isTrue(Object value) {
        return value instanceof Boolean ? (Boolean) value : value != null && "true".equalsIgnoreCase(value.toString().trim()); //No I18N
    }

    /** Sets one column of the rows of table that match the criteria. */
    private static void updateColumn(String table, String column, Object newValue, Criteria criteria) throws DataAccessException {
        UpdateQuery query = new UpdateQueryImpl(table);
        query.setUpdateColumn(column, newValue);
        query.setCriteria(criteria);
        PersistenceHandler.persistence.update(query);
    }

    /** Adds the row when no row matches the key criteria, else sets the values on the rows found. */
    static void addOrUpdate(String table, Criteria key, Map<String, Object> keyValues, Map<String, Object> values) throws DataAccessException {
        DataObject dataObject = PersistenceHandler.getObjects(table, key);
        if (dataObject.containsTable(table)) {
            Iterator<Row> rows = dataObject.getRows(table);
            while (rows.hasNext()) {
                Row row = rows.next();
                row.setAll(values);
                dataObject.updateRow(row);
            }
        } else {
            Row row = new Row(table);
            row.setAll(keyValues);
            row.setAll(values);
            dataObject.addRow(row);
        }
        PersistenceHandler.update(dataObject);
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    // ------------------------------------------------------------------ super admins

    public static boolean isSuperAdmin(Long userId) {
        return userId != null && exists("Ptrx_SuperAdmin", eq("Ptrx_SuperAdmin", "USERID", userId).and(eq("Ptrx_SuperAdmin", "ISSUPERADMIN", Boolean.TRUE)));
    }

    public static boolean isSuperAdmin(long userId) {
        return isSuperAdmin(Long.valueOf(userId));
    }

    /**
     * Makes the user a super admin (or takes it away) with the given profile
     * (Ptrx_SuperAdminProperties.PROFILE_ID; the show-all profile when null).
     */
    public static void addSuperAdmin(long userId, boolean isSuperAdmin, Long profileId) {
        try {
            if (profileId == null || profileId == 0) {
                profileId = getSuperAdminProfileIdFromProfileName("SHOW_ALL_PASSWORDS"); //No I18N
            }
            addOrUpdate("Ptrx_SuperAdmin", eq("Ptrx_SuperAdmin", "USERID", userId), map("USERID", userId), map("ISSUPERADMIN", isSuperAdmin, "PROFILE_ID", profileId)); //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in addSuperAdmin", e);
        }
    }

    /** The super admin profile of the user (Ptrx_SuperAdmin.PROFILE_ID); 0 when none. */
    public static Long getSuperAdminProfileId(Long userId) {
        Long id = toLong(value("Ptrx_SuperAdmin", "PROFILE_ID", "USERID", userId));
        return id != null ? id : 0L;
    }

    /** The id of the profile of this key (UserUtil.SUPERADMINPROPERTIES names); null when none. */
    public static Long getSuperAdminProfileIdFromProfileName(Object profileKey) {
        return toLong(value("Ptrx_SuperAdminProperties", "PROFILE_ID", "PROFILE_KEY", profileKey));
    }

    /** The key of the user's super admin profile (SHOW_ALL_PASSWORDS, MASK_ALL_PASSWORDS); null when none. */
    public static String getSuperAdminProfileKey(Long userId) {
        return (String) value("Ptrx_SuperAdminProperties", "PROFILE_KEY", "PROFILE_ID", value("Ptrx_SuperAdmin", "PROFILE_ID", "USERID", userId));
    }

    public static String getSuperAdminProfileKey(long userId) {
        return getSuperAdminProfileKey(Long.valueOf(userId));
    }

    // ------------------------------------------------------------------ accounts by password id

    /** The login name of the account that holds this password. */
    public static String getAccountName(Long passwdId) {
        return (String) value("Ptrx_Account", "LOGINNAME", "PASSWDID", passwdId);
    }

    public static String getAccountName(long passwdId) {
        return getAccountName(Long.valueOf(passwdId));
    }

    /** The account that holds this password. */
    public static Long getAccountId(Long passwdId) {
        return toLong(value("Ptrx_Account", "ACCOUNTID", "PASSWDID", passwdId));
    }

    public static Long getAccountId(long passwdId) {
        return getAccountId(Long.valueOf(passwdId));
    }

    /** The resource of the account that holds this password. */
    public static Long getResourceId(Long passwdId) {
        return toLong(value("Ptrx_Account", "RESOURCEID", "PASSWDID", passwdId));
    }

    public static Long getResourceId(long passwdId) {
        return getResourceId(Long.valueOf(passwdId));
    }

    /** The name of the resource of the account that holds this password. */
    public static String getResourceName(Long passwdId) {
        Long resourceId = getResourceId(passwdId);
        return resourceId != null ? PersistenceHandler.getResourceName(resourceId) : null;
    }

    public static String getResourceName(long passwdId) {
        return getResourceName(Long.valueOf(passwdId));
    }

    /** The names of the resources, by id. */
    public static Map<Long, String> getResourceName(Set<Long> resourceIds) {
        Map<Long, String> names = new HashMap<Long, String>();
        if (resourceIds == null || resourceIds.isEmpty()) {
            return names;
        }
        try {
            DataObject dataObject = PersistenceHandler.getObjects("Ptrx_Resource", new Criteria(new Column("Ptrx_Resource", "RESOURCEID"), resourceIds.toArray(), QueryConstants.IN));
            if (dataObject.containsTable("Ptrx_Resource")) {
                Iterator<Row> rows = dataObject.getRows("Ptrx_Resource");
                while (rows.hasNext()) {
                    Row row = rows.next();
                    names.put(toLong(row.get("RESOURCEID")), (String) row.get("RESOURCENAME"));
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in getResourceName", e);
        }
        return names;
    }

    // ------------------------------------------------------------------ accounts by account id

    public static Long getPasswdId(Long accountId) {
        return PersistenceHandler.getPasswordId(accountId);
    }

    public static Long getPasswdId(long accountId) {
        return getPasswdId(Long.valueOf(accountId));
    }

    public static Long getResourceIdFromAccountId(Long accountId) {
        return toLong(value("Ptrx_Account", "RESOURCEID", "ACCOUNTID", accountId));
    }

    public static Long getResourceIdFromAccountId(long accountId) {
        return getResourceIdFromAccountId(Long.valueOf(accountId));
    }

    public static String getResourceNameByAccountId(Long accountId) {
        Long resourceId = getResourceIdFromAccountId(accountId);
        return resourceId != null ? PersistenceHandler.getResourceName(resourceId) : null;
    }

    public static String getAccountDomainName(Long accountId) {
        return (String) value("Ptrx_Account", "DOMAINNAME", "ACCOUNTID", accountId);
    }

    public static String getAccountDomainName(long accountId) {
        return getAccountDomainName(Long.valueOf(accountId));
    }

    /** The distinguished name of the directory account (Ptrx_LDAPAccountDN). */
    public static String getLdapDistName(Long accountId) {
        return (String) value("Ptrx_LDAPAccountDN", "DISTINGUISHEDNAME", "ACCOUNTID", accountId);
    }

    public static String getLdapDistName(long accountId) {
        return getLdapDistName(Long.valueOf(accountId));
    }

    /** The ids of the resource's accounts. */
    public static List<Long> getAccountIdsBelongingToResource(Long resourceId) {
        return ids("Ptrx_Account", "ACCOUNTID", eq("Ptrx_Account", "RESOURCEID", resourceId));
    }

    public static int getNoOfAccounts(Long resourceId) {
        return getAccountIdsBelongingToResource(resourceId).size();
    }

    public static boolean hasAccounts(long resourceId) {
        return getNoOfAccounts(resourceId) > 0;
    }

    /**
     * The resource's accounts as [{ACCOUNTID, ACCOUNTNAME, SELECTED}], SELECTED for the given one.
     */
    public static JSONArray getAccountDetailsGivenResourceId(Long resourceId, long selectedAccountId) {
        JSONArray accounts = new JSONArray();
        try {
            DataObject dataObject = PersistenceHandler.getAccountDO(resourceId);
            if (dataObject.containsTable("Ptrx_Account")) {
                Iterator<Row> rows = dataObject.getRows("Ptrx_Account");
                while (rows.hasNext()) {
                    Row row = rows.next();
                    Long accountId = toLong(row.get("ACCOUNTID"));
                    accounts.put(new JSONObject().put("ACCOUNTID", accountId).put("ACCOUNTNAME", row.get("LOGINNAME")).put("SELECTED", accountId == selectedAccountId)); //No I18N
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in getAccountDetailsGivenResourceId", e);
        }
        return accounts;
    }

    /** Deletes the password rows (Ptrx_Password and its kinds) of the accounts' passwords. */
    public static void deletePasswordDetails(String[] passwdIds) {
        if (passwdIds == null || passwdIds.length == 0) {
            return;
        }
        List<Long> ids = new ArrayList<Long>();
        for (String id : passwdIds) {
            if (toLong(id) != null) {
                ids.add(toLong(id));
            }
        }
        try {
            for (String table : new String[] {"Ptrx_PassBasedAuthen", "Ptrx_CertBasedAuthen", "Ptrx_Password"}) { //No I18N
                PersistenceHandler.delete(new Criteria(new Column(table, "PASSWDID"), ids.toArray(), QueryConstants.IN));
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in deletePasswordDetails", e);
        }
    }

    // ------------------------------------------------------------------ policies and expiry

    /** The account's password policy, or its resource's when the account has none. */
    public static Long getAccountPolicyId(Long accountId) {
        Long policyId = toLong(value("Ptrx_Account", "PASSWDRULEID", "ACCOUNTID", accountId));
        return policyId != null ? policyId : toLong(value("Ptrx_Resource", "PASSWDRULEID", "RESOURCEID", getResourceIdFromAccountId(accountId)));
    }

    public static String getAccountPolicy(Long accountId) {
        try {
            return PersistenceHandler.getRuleName(getAccountPolicyId(accountId));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in getAccountPolicy", e);
            return null;
        }
    }

    /** The id of the policy of this name; null when none. */
    public static Long getRuleId(String policyName) {
        return toLong(value("AaaPasswordRule", "PASSWDRULE_ID", "NAME", policyName));
    }

    /** The days after which a password of this policy expires; 0 when it never does. */
    public static int getPolicyAge(Long policyId) {
        try {
            return Math.max(0, PasswordPolicyUtil.getPolicyRule(policyId).expiryDays);
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "No policy " + policyId, e);
            return 0;
        }
    }

    /** When the account's password expires under this policy (millis); null when it never does. */
    private static Long expiryTime(Long accountId, Long policyId) {
        int age = getPolicyAge(policyId);
        Object changed = value("Ptrx_Password", "TIMESTAMP", "PASSWDID", PersistenceHandler.getPasswordId(accountId));
        if (age <= 0 || !(changed instanceof Date)) {
            return null;
        }
        return ((Date) changed).getTime() + age * DAY;
    }

    /** The date (MM/dd/yyyy) the account's password expires; "-" when it never does. */
    public static String getExpiryDate(Long accountId) {
        Long time = expiryTime(accountId, getAccountPolicyId(accountId));
        return time != null ? new SimpleDateFormat(DATE_FORMAT).format(new Date(time)) : "-"; //No I18N
    }

    public static String getExpiryDate(Long accountId, Long resourceId) {
        return getExpiryDate(accountId);
    }

    public static boolean isExpired(Long accountId) {
        return isAccountExpired(accountId, getAccountPolicyId(accountId));
    }

    public static boolean isAccountExpired(Long accountId, Long policyId) {
        Long time = expiryTime(accountId, policyId);
        return time != null && time <= System.currentTimeMillis();
    }

    /** The number of the resource's accounts whose password is marked expired. */
    public static int getResExpiredPasswords(Long resourceId) {
        return ids("Ptrx_Account", "ACCOUNTID", eq("Ptrx_Account", "RESOURCEID", resourceId).and(eq("Ptrx_Account", "EXPIRYSTATUS", "Expired"))).size(); //No I18N
    }

    public static int getExpiredPasswords() {
        return ids("Ptrx_Account", "ACCOUNTID", eq("Ptrx_Account", "EXPIRYSTATUS", "Expired")).size(); //No I18N
    }

    /**
     * Checks the password of every account under the policy (its own or its resource's) again
     * and stores whether it complies (COMPLIANTSTATUS, COMPLIANTICON, COMPLIANTREASON).
     */
    public static void passComplianceUpdate(Long policyId) {
        try {
            List<Long> resourceIds = ids("Ptrx_Resource", "RESOURCEID", eq("Ptrx_Resource", "PASSWDRULEID", policyId));
            Criteria criteria = eq("Ptrx_Account", "PASSWDRULEID", policyId);
            if (!resourceIds.isEmpty()) {
                criteria = criteria.or(new Criteria(new Column("Ptrx_Account", "RESOURCEID"), resourceIds.toArray(), QueryConstants.IN).and(eq("Ptrx_Account", "PASSWDRULEID", null)));
            }
            DataObject dataObject = PersistenceHandler.getObjects("Ptrx_Account", criteria);
            if (!dataObject.containsTable("Ptrx_Account")) {
                return;
            }
            Iterator<Row> rows = dataObject.getRows("Ptrx_Account");
            while (rows.hasNext()) {
                Row account = rows.next();
                String password = PersistenceHandler.getPassword(toLong(account.get("PASSWDID")));
                String result = password != null ? ClientUtil.validatePassword(password, policyId, (String) account.get("LOGINNAME")) : ClientUtil.SUCCESS;
                boolean compliant = ClientUtil.SUCCESS.equals(result);
                account.set("COMPLIANTSTATUS", I18NUserUtil.getMsg(compliant ? "java.PersistenceHandler.Compliant" : "java.PersistenceHandler.NonCompliant")); //No I18N
                account.set("COMPLIANTICON", CDNServerUtil.getFilePath(compliant ? "/themes/passtrix/images/applicable.png" : "/themes/passtrix/images/not_applicable.gif")); //No I18N
                account.set("COMPLIANTREASON", compliant ? "-" : result); //No I18N
                dataObject.updateRow(account);
            }
            PersistenceHandler.update(dataObject);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in passComplianceUpdate", e);
        }
    }

    public static void passComplianceUpdate(long policyId) {
        passComplianceUpdate(Long.valueOf(policyId));
    }

    // ------------------------------------------------------------------ sync status and verification

    /** The account's password sync status (Ptrx_Account.PASSWRDSYNCSTATUS: Valid, InValid, NoConnection...). */
    public static void updateSyncStatus(Long accountId, String status) {
        try {
            updateColumn("Ptrx_Account", "PASSWRDSYNCSTATUS", status, eq("Ptrx_Account", "ACCOUNTID", accountId));
            updateColumn("Ptrx_Account", "LASTSYNCUPDATEDTIME", new Timestamp(System.currentTimeMillis()), eq("Ptrx_Account", "ACCOUNTID", accountId));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in updateSyncStatus", e);
        }
    }

    /** One more failed verification of the account (Ptrx_Account.PASSWRDFAILCOUNT). */
    public static void updateSyncFailCount(Long accountId) {
        try {
            Long count = toLong(value("Ptrx_Account", "PASSWRDFAILCOUNT", "ACCOUNTID", accountId));
            updateColumn("Ptrx_Account", "PASSWRDFAILCOUNT", (count != null ? count : 0) + 1, eq("Ptrx_Account", "ACCOUNTID", accountId));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in updateSyncFailCount", e);
        }
    }

    /**
     * Stores the outcome of a password verification of the account and audits it as done by
     * the given user from the given address.
     */
    public static void verifyPasswordAudit(Long accountId, String userName, String status, String ipAddress, PasswordVerificationDetails details) {
        updateSyncStatus(accountId, status);
        try {
            String reason = getAccountIntegrityStatusforReport(status, null);
            String operation = PasswordVerificationDetails.PASSWORDSYNCSTATUS.VALID.passwordSyncStatus.equals(status) ? AuditConstants.passwordVerified : AuditConstants.passwordVerifyFailed;
            PersistenceHandler.resourceAudit(PersistenceHandler.getResourceName(getResourceIdFromAccountId(accountId)), PMPUtils.getAccountName(accountId), userName, ipAddress, operation, reason);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in verifyPasswordAudit", e);
        }
    }

    /** The text of a sync status for the reports; one-way agents cannot be checked. */
    public static String getAccountIntegrityStatusforReport(String status, String connectionMode) {
        if ("Valid".equalsIgnoreCase(status)) { //No I18N
            return I18NUserUtil.getMsg("java.notes.Password_in_Sync"); //No I18N
        }
        if ("InValid".equalsIgnoreCase(status)) { //No I18N
            return I18NUserUtil.getMsg("java.notes.Password_not_in_Sync"); //No I18N
        }
        if ("NoConnection".equalsIgnoreCase(status)) { //No I18N
            return I18NUserUtil.getMsg("java.notes.No_connection_to_resource"); //No I18N
        }
        if ("NotSupported".equalsIgnoreCase(status) || "OneWayAgent".equalsIgnoreCase(status) || "agent".equalsIgnoreCase(connectionMode)) { //No I18N
            return I18NUserUtil.getMsg("java.notes.Resource_not_supported"); //No I18N
        }
        return I18NUserUtil.getMsg("java.AddAccountAction.NA"); //No I18N
    }

    // ------------------------------------------------------------------ resources

    public static String getDNSName(Long resourceId) {
        return (String) value("Ptrx_Resource", "IPADDRESS", "RESOURCEID", resourceId);
    }

    public static boolean isResourceExists(Long resourceId) {
        return resourceId != null && exists("Ptrx_Resource", eq("Ptrx_Resource", "RESOURCEID", resourceId));
    }

    public static boolean isResourceExists(long resourceId) {
        return isResourceExists(Long.valueOf(resourceId));
    }

    public static boolean isResourceDisabled(Long resourceId) {
        return isTrue(value("Ptrx_Resource", "ISDISABLED", "RESOURCEID", resourceId));
    }

    public static boolean isResourceDisabled(long resourceId) {
        return isResourceDisabled(Long.valueOf(resourceId));
    }

    public static boolean isResourceOwner(Long resourceId, Long userId) {
        return resourceId != null && userId != null && exists("Ptrx_Owner", eq("Ptrx_Owner", "RESOURCEID", resourceId).and(eq("Ptrx_Owner", "USERID", userId)));
    }

    public static boolean isResourceOwner(long resourceId, Long userId) {
        return isResourceOwner(Long.valueOf(resourceId), userId);
    }

    /** A text column of the resource of this name (DEPARTMENT, LOCATION...). */
    public static String getResourcePropertyValue(String resourceName, String column) {
        return (String) value("Ptrx_Resource", column, new Criteria(new Column("Ptrx_Resource", "RESOURCENAME"), resourceName, QueryConstants.EQUAL, false));
    }

    /** A flag column of the resource of this name (ISDISABLED...). */
    public static boolean getResourceBooleanValue(String resourceName, String column) {
        return isTrue(value("Ptrx_Resource", column, new Criteria(new Column("Ptrx_Resource", "RESOURCENAME"), resourceName, QueryConstants.EQUAL, false)));
    }

    public static ArrayList<Long> getAllResourceIds() {
        return ids("Ptrx_Resource", "RESOURCEID", null);
    }

    /** The resource's type id (Ptrx_ResourceSystemMembers.OSID). */
    public static Long getOsTypeIdFromResourceIdQuery(Long resourceId) {
        return toLong(value("Ptrx_ResourceSystemMembers", "OSID", "RESOURCEID", resourceId));
    }

    /** The secondary domain controllers of the domain (Ptrx_Resource.SECONDARY_DC_NAME, comma separated). */
    public static ArrayList<String> getSecondaryDCList(Long resourceId) {
        ArrayList<String> list = new ArrayList<String>();
        String names = (String) value("Ptrx_Resource", "SECONDARY_DC_NAME", "RESOURCEID", resourceId);
        if (names != null) {
            for (String name : names.split(",")) {
                if (!name.trim().isEmpty()) {
                    list.add(name.trim());
                }
            }
        }
        return list;
    }

    /** The application id of the Azure resource (Ptrx_AzureAppResourceAttribute.CLIENTID); "" when none. */
    public static String getClientId(long resourceId) {
        Object id = value("Ptrx_AzureAppResourceAttribute", "CLIENTID", "RESOURCEID", resourceId);
        return id != null ? id.toString() : ""; //No I18N
    }

    public static String getTenantId(long resourceId) {
        Object id = value("Ptrx_AzureAppResourceAttribute", "TENANTID", "RESOURCEID", resourceId);
        return id != null ? id.toString() : ""; //No I18N
    }

    /** SAPSYSTEMID and SAPCLIENT of the SAP resource (Ptrx_SAPLogonResourceAttribute SID, CLIENT). */
    public static Properties getSapDetails(Long resourceId) {
        Properties props = new Properties();
        try {
            Row row = firstRow("Ptrx_SAPLogonResourceAttribute", eq("Ptrx_SAPLogonResourceAttribute", "RESOURCEID", resourceId));
            if (row != null) {
                props.put("SAPSYSTEMID", row.get("SID") != null ? row.get("SID").toString() : ""); //No I18N
                props.put("SAPCLIENT", row.get("CLIENT") != null ? row.get("CLIENT").toString() : ""); //No I18N
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in getSapDetails", e);
        }
        return props;
    }

    /** An SAP system id is three letters or digits starting with a letter; a client is three digits. */
    public static boolean CheckValidSapresource(String systemId, String client) {
        return systemId != null && client != null && systemId.matches("[A-Za-z][A-Za-z0-9]{2}") && client.matches("[0-9]{3}"); //No I18N
    }

    /** A setting the resource keeps for one feature (Ptrx_ResourceConfiguration), e.g. MSSQL_INSTANCE_NAME. */
    public static String getResourceConfigurationValue(Long resourceId, String key) {
        return (String) value("Ptrx_ResourceConfiguration", "CONFVALUE", eq("Ptrx_ResourceConfiguration", "RESOURCEID", resourceId).and(eq("Ptrx_ResourceConfiguration", "CONFKEY", key)));
    }

    public static String getResourceConfigurationValue(long resourceId, String key) {
        return getResourceConfigurationValue(Long.valueOf(resourceId), key);
    }

    public static void updateResourceConfiguration(Long resourceId, String key, String value, String description) {
        try {
            Criteria criteria = eq("Ptrx_ResourceConfiguration", "RESOURCEID", resourceId).and(eq("Ptrx_ResourceConfiguration", "CONFKEY", key));
            addOrUpdate("Ptrx_ResourceConfiguration", criteria, map("RESOURCEID", resourceId, "CONFKEY", key), map("CONFVALUE", value, "DESCRIPTION", description)); //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in updateResourceConfiguration", e);
        }
    }

    /**
     * The settings that use the resource, so that it may not be deleted or given away: a
     * non-empty map whose MESSAGE says which (for now: a domain or directory sync signing in
     * with one of its accounts, a password reset through one of its accounts) and whose
     * RESOURCETRANSFERMESSAGE is the key of the note, on the resource's name, that a transfer
     * gives; empty when none uses it.
     */
    public static HashMap isResourceUsedForSettings(Long resourceId) {
        HashMap result = new HashMap();
        for (Long accountId : getAccountIdsBelongingToResource(resourceId)) {
            result = isAccountUsedForSettings(accountId);
            if (!result.isEmpty()) {
                result.put("RESOURCETRANSFERMESSAGE", "java.ResourceUtils.Resource_used_for_password_reset"); //No I18N
                return result;
            }
        }
        if (exists("Ptrx_ActiveDirectoryInfo", eq("Ptrx_ActiveDirectoryInfo", "RESOURCEID", resourceId)) || exists("AaaLDAPAdapter", eq("AaaLDAPAdapter", "RESOURCEID", resourceId)) || exists("Ptrx_AzureADInfo", eq("Ptrx_AzureADInfo", "RESOURCEID", resourceId))) {
            result.put("RESOURCETRANSFERMESSAGE", "java.ResourceUtils.Resource_used_for_directory_sync"); //No I18N
            result.put("MESSAGE", I18NUserUtil.getMsg("java.ResourceUtils.Resource_used_for_directory_sync", PersistenceHandler.getResourceName(resourceId))); //No I18N
        }
        return result;
    }

    /**
     * As isResourceUsedForSettings, for one account: an account through which the passwords of
     * other resources are reset (Ptrx_ResourceSync.ACCOUNTID of another resource).
     */
    public static HashMap isAccountUsedForSettings(Long accountId) {
        HashMap result = new HashMap();
        Long resourceId = getResourceIdFromAccountId(accountId);
        Criteria criteria = eq("Ptrx_ResourceSync", "ACCOUNTID", accountId);
        if (resourceId != null) {
            criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceSync", "RESOURCEID"), resourceId, QueryConstants.NOT_EQUAL));
        }
        List<Long> usedBy = ids("Ptrx_ResourceSync", "RESOURCEID", criteria);
        if (!usedBy.isEmpty()) {
            result.put("RESOURCEIDS", usedBy); //No I18N
            result.put("MESSAGE", I18NUserUtil.getMsg("java.ResourceUtils.Account_used_for_password_reset_of", PersistenceHandler.getResourceName(usedBy.get(0)))); //No I18N
        }
        return result;
    }

    /**
     * The account through which the Windows resource's passwords are reset and its resource:
     * {ACCOUNTID, RESOURCEID of that account}; {null, null} when none is configured.
     */
    public static Long[] isWinPasswordSyncConfigured(Long resourceId, boolean withResource) {
        Long accountId = toLong(value("Ptrx_ResourceSync", "ACCOUNTID", "RESOURCEID", resourceId));
        if (accountId != null && accountId == 0) {
            accountId = null;
        }
        return new Long[] {accountId, accountId != null && withResource ? getResourceIdFromAccountId(accountId) : null};
    }

    public static Long[] isWinPasswordSyncConfigured(long resourceId, boolean withResource) {
        return isWinPasswordSyncConfigured(Long.valueOf(resourceId), withResource);
    }

    /** The account through which the Windows resource's passwords are reset; null when none. */
    public static Long isWinPasswordSyncConfigured(Long resourceId) {
        return isWinPasswordSyncConfigured(resourceId, false)[0];
    }

    /** Removes the resource's remote password reset settings. Returns whether it succeeded. */
    public static boolean deleteResourceSyncDetails(Long resourceId) {
        try {
            PersistenceHandler.delete(eq("Ptrx_ResourceSync", "RESOURCEID", resourceId));
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in deleteResourceSyncDetails", e);
            return false;
        }
    }

    /** Removes the account the resource signs in with automatically (Ptrx_Resource.ALACCID). */
    public static void deleteAutologonDetails(Long resourceId) {
        try {
            updateColumn("Ptrx_Resource", "ALACCID", null, eq("Ptrx_Resource", "RESOURCEID", resourceId));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in deleteAutologonDetails", e);
        }
    }

    /** Detaches the resource from its landing servers. */
    public static void deleteLandingServerAssociation(Long resourceId) {
        try {
            PersistenceHandler.delete(eq("Ptrx_LSResAssociation", "RESOURCEID", resourceId));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in deleteLandingServerAssociation", e);
        }
    }

    /** Whether an account name must be given to open a terminal to the resource (its type prompts for none). */
    public static boolean isAccNameRequiredForLogin(long resourceId) {
        try {
            String syncType = PersistenceHandler.getSyncType(resourceId);
            return syncType == null || !"customcli".equalsIgnoreCase(syncType); //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in isAccNameRequiredForLogin", e);
            return true;
        }
    }

    // ------------------------------------------------------------------ adding resources

    /** Adds the resource as the add screen gives it (see ResourceDetails) and returns whether it was added. */
    public static boolean addResource(String resourceName, String dnsName, Long sshPort, Long rdpPort, Object unused, String description, String policy, String department, String location, String resourceType, String icon, String groupName,
            Object remoteSync, Object remoteMode, Object userAccount, Object rootAccount, Object userPrompt, String loginUser, String ipAddress,
            Object rootUserPrompt, Object authType, Object adminAccount, Object defaultDb, Object sshPortUnused, Object portUnused,
            HashMap resourceHash, String resourceURL, boolean urlAutologin, HashMap<String, InputStream> fileHash, Long vncPort, String vncPassword) {
        ResourceDetails rDetails = new ResourceDetails(null, resourceName, dnsName, description, policy, department, location, resourceType, icon, groupName,
                null, null, null, null, null, loginUser, ipAddress, null, null, null, null, sshPort, rdpPort, resourceHash, resourceURL, urlAutologin, null, null, null, null);
        rDetails.setResAddnlFileHash(fileHash);
        rDetails.setVNCPort(vncPort);
        rDetails.setVNCPassword(vncPassword);
        return addResource(rDetails, false);
    }

    /** As above, for a resource found in a domain: its domain, whether it is disabled there, and its operating system. */
    public static boolean addResource(String resourceName, String dnsName, Long sshPort, Long rdpPort, Object unused, String description, String policy, String department, String location, String resourceType, String icon, String groupName,
            Object remoteSync, Object remoteMode, Object userAccount, Object rootAccount, Object userPrompt, String loginUser, String ipAddress,
            Object rootUserPrompt, Object authType, Object adminAccount, Object defaultDb, Object sshPortUnused, Object portUnused,
            Object resourceHash, Object resourceURL, boolean urlAutologin, boolean isDiscovered, Object landingServer, String domainName, Object secondaryDC, Object tenantId, boolean isDisabled, String operatingSystem) {
        ResourceDetails rDetails = new ResourceDetails(domainName, resourceName, dnsName, description, policy, department, location, resourceType, icon, groupName,
                null, null, null, null, null, loginUser, ipAddress, null, null, null, null, sshPort, rdpPort, null, null, urlAutologin, null, null, null, null);
        boolean added = addResource(rDetails, isDisabled);
        if (added && operatingSystem != null) {
            updateResourceConfiguration(rDetails.getResourceId(), "OPERATINGSYSTEM", operatingSystem, "Operating system found in the domain"); //No I18N
        }
        return added;
    }

    private static boolean addResource(ResourceDetails rDetails, boolean isDisabled) {
        try {
            if (!"SUCCESS".equals(PersistenceHandler.addResource(rDetails))) { //No I18N
                return false;
            }
            Long resourceId = rDetails.getResourceId();
            DataObject dataObject = PersistenceHandler.getObjects("Ptrx_Resource", eq("Ptrx_Resource", "RESOURCEID", resourceId));
            Row row = dataObject.getFirstRow("Ptrx_Resource");
            row.set("SSHPORT", rDetails.getSshPort());
            row.set("ISDISABLED", isDisabled);
            dataObject.updateRow(row);
            if (rDetails.getPort() != null || rDetails.getVNCPort() != null) {
                Row vnc = new Row("Ptrx_VNCDetails");
                vnc.set("RESOURCEID", resourceId);
                vnc.set("PORT", rDetails.getVNCPort() != null ? rDetails.getVNCPort() : rDetails.getPort());
                vnc.set("PASSWD", rDetails.getVNCPassword() != null ? com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil.encrypt(rDetails.getVNCPassword()) : null);
                dataObject.addRow(vnc);
            }
            PersistenceHandler.update(dataObject);
            Long groupId = groupIdOf(rDetails.getGroupName(), PersistenceHandler.getUserId(rDetails.getLoginUser()));
            if (groupId != null) {
                PersistenceHandler.addGroup(groupId, new String[] {resourceId.toString()});
            }
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while adding resource " + rDetails.getResourceName(), e);
            return false;
        }
    }

    /** The id of the owner's resource group of this name; null when none. */
    private static Long groupIdOf(String groupName, Long ownerId) {
        return groupName == null ? null : toLong(value("Ptrx_ResourceGroup", "GROUPID", eq("Ptrx_ResourceGroup", "USERID", ownerId).and(eq("Ptrx_ResourceGroup", "GROUPNAME", groupName))));
    }

    /**
     * Adds a certificate account to the resource: the account, its password row holding the
     * certificate file, and its additional field values. Returns whether it was added.
     */
    public static boolean AddCertificateAccount(Long resourceId, String accountName, InputStream certificate, String fileName, String notes, HashMap customValues, HashMap<String, InputStream> fileHash) {
        try {
            if (PersistenceHandler.getAccountId(resourceId, accountName) != null) {
                return false;
            }
            DataObject dataObject = PersistenceHandler.getNewDO();
            Row password = new Row("Ptrx_Password");
            password.set("DESCRIPTION", notes);
            password.set("TIMESTAMP", new Timestamp(System.currentTimeMillis()));
            dataObject.addRow(password);
            Row cert = new Row("Ptrx_CertBasedAuthen");
            cert.set("PASSWDID", password.get("PASSWDID"));
            cert.set("FILENAME", fileName);
            cert.set("CERTIFICATE", certificate);
            dataObject.addRow(cert);
            Row account = new Row("Ptrx_Account");
            account.set("RESOURCEID", resourceId);
            account.set("LOGINNAME", accountName);
            account.set("PASSWDID", password.get("PASSWDID"));
            account.set("EXPIRYSTATUS", "Valid"); //No I18N
            account.set("PASSWRDSYNCSTATUS", "NotChecked"); //No I18N
            if (customValues != null) {
                PersistenceHandler.setResourceValue(account, customValues);
            }
            dataObject.addRow(account);
            PersistenceHandler.update(dataObject);
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in AddCertificateAccount", e);
            return false;
        }
    }

    // ------------------------------------------------------------------ certificates and keys

    public static String getCertificateFileName(Long passwdId) {
        return (String) value("Ptrx_CertBasedAuthen", "FILENAME", "PASSWDID", passwdId);
    }

    public static String getCertificateFileName(long passwdId) {
        return getCertificateFileName(Long.valueOf(passwdId));
    }

    /** The certificate file stored for this password; null when none. */
    public static InputStream getCertificate(Long passwdId) {
        Object certificate = value("Ptrx_CertBasedAuthen", "CERTIFICATE", "PASSWDID", passwdId);
        return certificate instanceof byte[] ? new ByteArrayInputStream((byte[]) certificate) : (InputStream) certificate;
    }

    /** The expiry date (MM/dd/yyyy) of the account's certificate (Ptrx_UserAccountAttributes.EXPIRYTIME); "-" when unknown. */
    public static String getCertificateExpiredDate(Long accountId) {
        Object time = value("Ptrx_UserAccountAttributes", "EXPIRYTIME", "ACCOUNTID", accountId);
        Long millis = time instanceof Date ? Long.valueOf(((Date) time).getTime()) : toLong(time);
        return millis != null ? new SimpleDateFormat(DATE_FORMAT).format(new Date(millis)) : "-"; //No I18N
    }

    /** Whether the account's certificate is an X.509 one (its file parses as such). */
    public static boolean isX509Certificate(Long accountId) {
        try (InputStream in = getCertificate(PersistenceHandler.getPasswordId(accountId))) {
            return in != null && java.security.cert.CertificateFactory.getInstance("X.509").generateCertificate(in) != null; //No I18N
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether the resource type (by name) holds certificates rather than passwords. */
    public static boolean isCertificateType(String osType) {
        return osType != null && isTrue(value("Ptrx_ResourceSystem", "ISCERTIFICATE", new Criteria(new Column("Ptrx_ResourceSystem", "OPERATINGSYSTEM"), osType, QueryConstants.EQUAL, false)));
    }

    /** Whether the account signs in with its private key (Ptrx_AccountProperties.ISPRIVATEKEYENABLED). */
    public static boolean isPrivateKeyEnabledForAccount(Long accountId) {
        return isTrue(value("Ptrx_AccountProperties", "ISPRIVATEKEYENABLED", "ACCOUNTID", accountId));
    }

    public static boolean isPrivateKeyEnabledForAccount(long accountId) {
        return isPrivateKeyEnabledForAccount(Long.valueOf(accountId));
    }

    public static void setPrivateKeyEnabledForAccount(Long accountId, boolean enabled) {
        if (accountId == null) {
            return;
        }
        try {
            addOrUpdate("Ptrx_AccountProperties", eq("Ptrx_AccountProperties", "ACCOUNTID", accountId), map("ACCOUNTID", accountId), map("ISPRIVATEKEYENABLED", enabled)); //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in setPrivateKeyEnabledForAccount", e);
        }
    }

    /** Whether a private key is associated with the account (Ptrx_ResourceSSHKey). */
    public static boolean isPrivateKeyAvailableForAccount(Long accountId) {
        return accountId != null && exists("Ptrx_ResourceSSHKey", eq("Ptrx_ResourceSSHKey", "ACCOUNTID", accountId));
    }

    /** As isPrivateKeyAvailableForAccount, for a key its holder may view (ISVIEWABLE not false). */
    public static boolean isPrivateKeyAvailableForAccountWithViewPermission(Long accountId) {
        return accountId != null && exists("Ptrx_ResourceSSHKey", eq("Ptrx_ResourceSSHKey", "ACCOUNTID", accountId).and(new Criteria(new Column("Ptrx_ResourceSSHKey", "ISVIEWABLE"), Boolean.FALSE, QueryConstants.NOT_EQUAL)));
    }

    public static boolean isPrivateKeyAvailableForAccountWithViewPermission(long accountId) {
        return isPrivateKeyAvailableForAccountWithViewPermission(Long.valueOf(accountId));
    }

    // ------------------------------------------------------------------ resource types

    /** The sync type of the resource type of this name (Ptrx_ResourceSystem.SYNCTYPE); null when none. */
    public static String getSyncType(String osType) {
        return (String) value("Ptrx_ResourceSystem", "SYNCTYPE", new Criteria(new Column("Ptrx_ResourceSystem", "OPERATINGSYSTEM"), osType, QueryConstants.EQUAL, false));
    }

    /** The sync type of the resource type of this id. */
    public static String getSyncType(Long osId) {
        return (String) value("Ptrx_ResourceSystem", "SYNCTYPE", "OSID", osId);
    }

    /** The distinct sync types of the resources. */
    public static ArrayList<String> getSyncTypes(Long[] resourceIds) {
        ArrayList<String> types = new ArrayList<String>();
        for (Long resourceId : resourceIds) {
            try {
                String type = PersistenceHandler.getSyncType(resourceId);
                if (type != null && !types.contains(type)) {
                    types.add(type);
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception in getSyncTypes", e);
            }
        }
        return types;
    }

    /** Sync types whose accounts can sign in with a private key over SSH. */
    public static boolean isPKIEnabledResType(String syncType) {
        return syncType != null && Arrays.asList("linux", "mac", "solaris", "hpux", "aix", "ciscoios", "ciscocatos", "ciscopix", "juniper", "hpprocurve", "esxi", "customcli", "alom").contains(syncType.toLowerCase()); //No I18N
    }

    /** Sync types with an SSH or Telnet console. */
    public static boolean isSSHTelnetEnabledResTypes(String syncType) {
        return isPKIEnabledResType(syncType) || "hpilo".equalsIgnoreCase(syncType) || "netscreen".equalsIgnoreCase(syncType); //No I18N
    }

    public static boolean isSqlSyncType(String syncType) {
        return syncType != null && Arrays.asList("mssql", "oracle", "mysql", "postgresql", "sybase").contains(syncType.toLowerCase()); //No I18N
    }

    /** Whether private keys are turned on for the resource type of this name (its sync type takes keys and its type does not hide the field). */
    public static boolean isPrivateKeyEnabledForResType(String osType) {
        Long osId = PersistenceHandler.getOsId(osType);
        return osId != null && isPKIEnabledResType(getSyncType(osId)) && !getTypeLabels(osId, false).contains("PMP__ACC__Private Key"); //No I18N
    }

    public static ArrayList<String> getPMPDefaultReourceTypes() {
        return new ArrayList<String>(Arrays.asList(DEFAULT_RESOURCE_TYPES));
    }

    /**
     * The field labels the resource type hides (Ptrx_TypeLabelMap), of resources ("PMP__RES__"
     * labels) or of accounts ("PMP__ACC__").
     */
    public static ArrayList<String> getTypeLabels(Long osId, boolean isResource) {
        ArrayList<String> labels = new ArrayList<String>();
        String prefix = isResource ? "PMP__RES__" : "PMP__ACC__"; //No I18N
        try {
            DataObject dataObject = PersistenceHandler.getObjects("Ptrx_TypeLabelMap", eq("Ptrx_TypeLabelMap", "OSID", osId));
            if (dataObject.containsTable("Ptrx_TypeLabelMap")) {
                Iterator<Row> rows = dataObject.getRows("Ptrx_TypeLabelMap");
                while (rows.hasNext()) {
                    String label = (String) rows.next().get("LABELNAME");
                    if (label != null && label.startsWith(prefix)) {
                        labels.add(label);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in getTypeLabels", e);
        }
        return labels;
    }

    /** Every field label of resources or accounts, prefixed as in Ptrx_TypeLabelMap: the defaults, then the added fields. */
    public static ArrayList<String> getResourceLabels(boolean isResource) {
        ArrayList<String> labels = getResourceLabels(isResource, "default"); //No I18N
        labels.addAll(getResourceLabels(isResource, "custom")); //No I18N
        return labels;
    }

    /** The "default" field labels, or (any other kind) the added fields' labels. */
    public static ArrayList<String> getResourceLabels(boolean isResource, String kind) {
        String prefix = isResource ? "PMP__RES__" : "PMP__ACC__"; //No I18N
        ArrayList<String> labels = new ArrayList<String>();
        if ("default".equals(kind)) { //No I18N
            for (String label : isResource ? DEFAULT_RESOURCE_LABELS : DEFAULT_ACCOUNT_LABELS) {
                labels.add(prefix + label);
            }
            return labels;
        }
        String table = isResource ? "Ptrx_ResCustAtri" : "Ptrx_AccountCustomAttribute"; //No I18N
        try {
            DataObject dataObject = PersistenceHandler.getTable(table);
            if (dataObject.containsTable(table)) {
                Iterator<Row> rows = dataObject.getRows(table);
                while (rows.hasNext()) {
                    String label = (String) rows.next().get("LABELNAME");
                    if (label != null && !label.isEmpty()) {
                        labels.add(prefix + label);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in getResourceLabels", e);
        }
        return labels;
    }

    // ------------------------------------------------------------------ resource details

    public static ResourceDetails getResourceDetails(Long resourceId) {
        return getResourceDetails(resourceId, (byte) 0);
    }

    /**
     * The resource's own values and type; with a detail level other than 0 also its remote
     * reset accounts and prompts. Null when there is no such resource.
     */
    public static ResourceDetails getResourceDetails(Long resourceId, byte detailLevel) {
        try {
            Row row = resourceId != null ? firstRow("Ptrx_Resource", eq("Ptrx_Resource", "RESOURCEID", resourceId)) : null;
            if (row == null) {
                return null;
            }
            ResourceDetails rDetails = new ResourceDetails();
            rDetails.setResourceId(resourceId);
            rDetails.setResourceName((String) row.get("RESOURCENAME"));
            rDetails.setDnsName((String) row.get("IPADDRESS"));
            rDetails.setDescription((String) row.get("RESOURCEDESC"));
            rDetails.setDepartment((String) row.get("DEPARTMENT"));
            rDetails.setLocation((String) row.get("LOCATION"));
            rDetails.setDomainName((String) row.get("DOMAINNAME"));
            rDetails.setResourceURL((String) row.get("RESOURCEURL"));
            rDetails.setPolicyId(toLong(row.get("PASSWDRULEID")));
            rDetails.setPolicy(PersistenceHandler.getRuleName(rDetails.getPolicyId()));
            rDetails.setSshPort(toLong(row.get("SSHPORT")));
            rDetails.setSecondaryDCName((String) row.get("SECONDARY_DC_NAME"));
            rDetails.setAutoLogonAccountId(toLong(row.get("ALACCID")));
            rDetails.setWebSessionRecording(isTrue(row.get("WEB_SESSION_RECORDING")));
            rDetails.setGatewaySessionRecording(isTrue(row.get("GATEWAY_SESSION_RECORDING")));
            rDetails.setResourceType(PersistenceHandler.getOSType(resourceId));
            rDetails.setResourceSyncType(PersistenceHandler.getSyncType(resourceId));
            if (detailLevel != 0) {
                Properties sync = PersistenceHandler.getRemoteSyncDetails(resourceId);
                rDetails.setUserAccount(sync.getProperty("LOGINNAME"));
                rDetails.setRootAccount(sync.getProperty("suLOGINNAME"));
                rDetails.setUserPrompt(sync.getProperty("PROMPTS"));
                rDetails.setRootUserPrompt(sync.getProperty("suPROMPTS"));
                rDetails.setRemoteMode(sync.getProperty("PROTOCOL"));
                rDetails.setSSHTelnetPort(toLong(sync.getProperty("PORT")));
            }
            return rDetails;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in getResourceDetails", e);
            return null;
        }
    }

    // ------------------------------------------------------------------ users

    /** The domain of the user (AaaLogin.DOMAINNAME). */
    public static String getUserDomainName(Long userId) {
        return (String) value("AaaLogin", "DOMAINNAME", "USER_ID", userId);
    }

    /** The domain of the user of this login name; for "DOMAIN\\name" not signed up as such, DOMAIN. */
    public static String getUserDomainName(String loginName) {
        if (loginName == null) {
            return null;
        }
        Row row;
        try {
            row = firstRow("AaaLogin", new Criteria(new Column("AaaLogin", "NAME"), loginName, QueryConstants.EQUAL, false));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in getUserDomainName", e);
            row = null;
        }
        if (row != null) {
            return (String) row.get("DOMAINNAME");
        }
        int slash = loginName.indexOf('\\');
        return slash > 0 ? loginName.substring(0, slash) : null;
    }

    /** Whether the user was added by hand rather than imported (Ptrx_UserDetails.ISIMPORTEDUSER 0). */
    public static boolean isUserAddedManual(Long userId) {
        Long imported = toLong(value("Ptrx_UserDetails", "ISIMPORTEDUSER", "USERID", userId));
        return imported == null || imported == 0;
    }

    /** Whether the user must change the login password at next sign-in (Ptrx_CompulsoryPassChange). */
    public static boolean isCompulsoryPassChange(Long userId) {
        return userId != null && exists("Ptrx_CompulsoryPassChange", eq("Ptrx_CompulsoryPassChange", "USERID", userId));
    }

    /** Why the user must change the login password (FIRST_LOGIN, PASSWORD_EXPIRED...); null when not. */
    public static String getReasonCompulsoryPassChange(Long userId) {
        return (String) value("Ptrx_CompulsoryPassChange", "REASON", "USERID", userId);
    }

    public static void setCompulsoryPassChange(Long userId, String reason) {
        try {
            addOrUpdate("Ptrx_CompulsoryPassChange", eq("Ptrx_CompulsoryPassChange", "USERID", userId), map("USERID", userId), map("REASON", reason)); //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in setCompulsoryPassChange", e);
        }
    }

    public static void removeCompulsoryPassChange(Long userId) {
        try {
            PersistenceHandler.delete(eq("Ptrx_CompulsoryPassChange", "USERID", userId));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in removeCompulsoryPassChange", e);
        }
    }

    /** The name of the user's top resource group in the tree (Ptrx_UserRootNode); "<name>'s Group" when unset. */
    public static String getRootNode(Long userId) {
        String name = (String) value("Ptrx_UserRootNode", "ROOTNODENAME", "USERID", userId);
        if (name == null) {
            try {
                name = PMPUtils.getUserAuditName(userId) + "'s Group"; //No I18N
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception in getRootNode", e);
            }
        }
        return name;
    }

    public static void setRootNode(Long userId, String name) {
        try {
            addOrUpdate("Ptrx_UserRootNode", eq("Ptrx_UserRootNode", "USERID", userId), map("USERID", userId), map("ROOTNODENAME", name)); //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in setRootNode", e);
        }
    }

    /** The members of the user group. */
    public static ArrayList<Long> getUserGroupMembers(Long userGroupId) {
        return ids("Ptrx_UserGroupMembers", "USERID", eq("Ptrx_UserGroupMembers", "USERGROUPID", userGroupId));
    }

    public static ArrayList<Long> getUserGroupMembers(long userGroupId) {
        return getUserGroupMembers(Long.valueOf(userGroupId));
    }

    // ------------------------------------------------------------------ resource groups

    /** Every resource group (what a super admin works over). */
    public static ArrayList getAllGroupIds(Long userId) {
        return ids("Ptrx_ResourceGroup", "GROUPID", null);
    }

    /** The resource groups the user owns. */
    public static ArrayList getGroupIds(Long userId) {
        return ids("Ptrx_ResourceGroup", "GROUPID", eq("Ptrx_ResourceGroup", "USERID", userId));
    }

    /** The groups the user owns that list their resources (not criteria groups). */
    public static ArrayList<Long> getAllOwnedStaticResourceGroupIds(Long userId) {
        ArrayList<Long> groups = getGroupIds(userId);
        groups.removeAll(getAllOwnedCriteriaResourceGroupIds(userId));
        return groups;
    }

    public static ArrayList<Long> getAllOwnedStaticResourceGroupIds(long userId) {
        return getAllOwnedStaticResourceGroupIds(Long.valueOf(userId));
    }

    /** The criteria groups the user owns. */
    public static ArrayList<Long> getAllOwnedCriteriaResourceGroupIds(Long userId) {
        ArrayList<Long> groups = getGroupIds(userId);
        return groups.isEmpty() ? groups : ids("Ptrx_CriteriaGroup", "GROUPID", new Criteria(new Column("Ptrx_CriteriaGroup", "GROUPID"), groups.toArray(), QueryConstants.IN));
    }

    public static ArrayList<Long> getAllOwnedCriteriaResourceGroupIds(long userId) {
        return getAllOwnedCriteriaResourceGroupIds(Long.valueOf(userId));
    }

    /** The resources listed in the group. */
    public static Collection<? extends Long> getGroupMembers(long groupId) {
        return ids("Ptrx_ResourceGroupMembers", "RESOURCEID", eq("Ptrx_ResourceGroupMembers", "GROUPID", groupId));
    }

    /**
     * Adds the resources to the group, those of them its owner owns or has been given (the
     * others are left out). The user name is the one the change is done as (for the log).
     */
    public static void addGroup(Long groupId, String[] resourceIds, Long ownerId, String userName) {
        if (resourceIds == null) {
            return;
        }
        List<String> allowed = new ArrayList<String>();
        List<Long> shared = ids("Ptrx_ResourceUser", "RESOURCEID", eq("Ptrx_ResourceUser", "SHAREDUSERID", ownerId));
        for (String id : resourceIds) {
            Long resourceId = toLong(id);
            if (resourceId != null && (isSuperAdmin(ownerId) || isResourceOwner(resourceId, ownerId) || shared.contains(resourceId))) {
                allowed.add(resourceId.toString());
            } else {
                LOGGER.log(Level.INFO, "{0}: resource {1} left out of group {2}", new Object[] {userName, id, groupId});
            }
        }
        try {
            PersistenceHandler.addGroup(groupId, allowed.toArray(new String[allowed.size()]));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in addGroup", e);
        }
    }

    /**
     * The users whose resources a criteria group of this owner can match: the owner and the
     * owners of the resources shared with the owner.
     */
    public static ArrayList<Long> getCriteriaGroupOwners(Long ownerId, Long groupId) {
        ArrayList<Long> owners = new ArrayList<Long>();
        if (ownerId == null) {
            return owners;
        }
        owners.add(ownerId);
        List<Long> shared = ids("Ptrx_ResourceUser", "RESOURCEID", eq("Ptrx_ResourceUser", "SHAREDUSERID", ownerId));
        if (!shared.isEmpty()) {
            for (Long owner : ids("Ptrx_Owner", "USERID", new Criteria(new Column("Ptrx_Owner", "RESOURCEID"), shared.toArray(), QueryConstants.IN))) {
                if (!owners.contains(owner)) {
                    owners.add(owner);
                }
            }
        }
        return owners;
    }

    /** As getCriteriaGroupOwners(owner, group) for the group's own owner. */
    public static ArrayList<Long> getCriteriaGroupOwners(Long groupId) {
        return getCriteriaGroupOwners(toLong(value("Ptrx_ResourceGroup", "USERID", "GROUPID", groupId)), groupId);
    }

    /** Whether the account falls in the criteria group (its stored criteria match the account and its resource). */
    public static boolean isCritGroupShared(Long accountId, Long groupId) {
        return matchesCriteriaGroup(groupId, eq("Ptrx_Account", "ACCOUNTID", accountId));
    }

    /** Whether the account, or with a null account the resource, falls in the criteria group. */
    public static boolean isCritGroupShared(Object accountId, Long groupId, Long resourceId) {
        return accountId != null ? isCritGroupShared(toLong(accountId), groupId) : matchesCriteriaGroup(groupId, eq("Ptrx_Resource", "RESOURCEID", resourceId));
    }

    private static boolean matchesCriteriaGroup(Long groupId, Criteria which) {
        Criteria groupCriteria = ResourceGroupDBUtil.getDeserializedDynamicGroupCriteria(ResourceGroupDBUtil.getCriteriaOfDynamicGroup(groupId));
        if (groupCriteria == null) {
            return false;
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Resource"));
        query.addJoin(new Join("Ptrx_Resource", "Ptrx_Account", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("Ptrx_Resource", "Ptrx_ResourceSystemMembers", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, Join.LEFT_JOIN));
        query.addJoin(new Join("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystem", new String[] {"OSID"}, new String[] {"OSID"}, Join.LEFT_JOIN));
        query.addSelectColumn(new Column("Ptrx_Resource", "RESOURCEID").count());
        query.setCriteria(groupCriteria.and(which));
        try {
            return PersistenceHandler.getLongValue(query) > 0;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in isCritGroupShared", e);
            return false;
        }
    }

    /**
     * Whether the resource group is shared with the user group (at any access); the shares of
     * the group then reach the group's members.
     */
    public static boolean isResGroupUGShared(Long groupId, Long userGroupId) {
        return exists("Ptrx_ResGrpUserGroup", eq("Ptrx_ResGrpUserGroup", "GROUPID", groupId).and(eq("Ptrx_ResGrpUserGroup", "USERGROUPID", userGroupId)));
    }

    // ------------------------------------------------------------------ owned and managed resources

    /**
     * The resources the user owns or manages (shared with complete access to the user, to the
     * user's groups, or through a resource group).
     */
    private static ArrayList<Long> managedOwnedResourceIds(Long userId) {
        ArrayList<Long> ids = ids("Ptrx_Owner", "RESOURCEID", eq("Ptrx_Owner", "USERID", userId));
        List<Long> managed = new ArrayList<Long>(ids("Ptrx_ResourceUser", "RESOURCEID", eq("Ptrx_ResourceUser", "SHAREDUSERID", userId).and(eq("Ptrx_ResourceUser", "ACCESSTYPE", "complete")))); //No I18N
        List<Long> groups = ids("Ptrx_ResGrpUser", "GROUPID", eq("Ptrx_ResGrpUser", "SHAREDUSERID", userId).and(eq("Ptrx_ResGrpUser", "ACCESSTYPE", "complete"))); //No I18N
        List<Long> userGroups = ids("Ptrx_UserGroupMembers", "USERGROUPID", eq("Ptrx_UserGroupMembers", "USERID", userId));
        if (!userGroups.isEmpty()) {
            Criteria inGroups = new Criteria(new Column("Ptrx_ResUserGroup", "USERGROUPID"), userGroups.toArray(), QueryConstants.IN);
            managed.addAll(ids("Ptrx_ResUserGroup", "RESOURCEID", inGroups.and(eq("Ptrx_ResUserGroup", "ACCESSTYPE", "complete")))); //No I18N
            Criteria inGroupShares = new Criteria(new Column("Ptrx_ResGrpUserGroup", "USERGROUPID"), userGroups.toArray(), QueryConstants.IN);
            groups.addAll(ids("Ptrx_ResGrpUserGroup", "GROUPID", inGroupShares.and(eq("Ptrx_ResGrpUserGroup", "ACCESSTYPE", "complete")))); //No I18N
        }
        for (Long groupId : groups) {
            managed.addAll(getGroupMembers(groupId));
        }
        for (Long id : managed) {
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    public static ArrayList getManagedOwnedResourceIds(Long userId, HttpServletRequest request) {
        return managedOwnedResourceIds(userId);
    }

    public static ArrayList getManagedOwnedResourceIds(long userId, HttpServletRequest request) {
        return managedOwnedResourceIds(userId);
    }

    /** The names of the resources the user owns or manages, by id (with their types when withType). */
    public static Hashtable getManagedOwnedResourceHash(long userId, boolean withType, HttpServletRequest request) {
        Hashtable hash = new Hashtable();
        for (Long resourceId : managedOwnedResourceIds(userId)) {
            String name = PersistenceHandler.getResourceName(resourceId);
            if (name != null) {
                hash.put(resourceId, withType ? name + " (" + getOsTypeName(resourceId) + ")" : name); //No I18N
            }
        }
        return hash;
    }

    private static String getOsTypeName(Long resourceId) {
        try {
            return PersistenceHandler.getOSType(resourceId);
        } catch (Exception e) {
            return null;
        }
    }

    /** {"resources": [{id, resourceName}]} of the signed-in user's owned and managed resources (with type when withType). */
    public static JSONObject getManagedOwnedResourceJson(boolean withType, HttpServletRequest request) {
        JSONArray resources = new JSONArray();
        for (Long resourceId : managedOwnedResourceIds(PersistenceHandler.getUserId(request))) {
            JSONObject resource = new JSONObject().put("id", resourceId).put("resourceName", PasstrixliteUtil.encodeHTML(PersistenceHandler.getResourceName(resourceId))); //No I18N
            if (withType) {
                resource.put("resourceType", getOsTypeName(resourceId)); //No I18N
            }
            resources.put(resource);
        }
        return new JSONObject().put("resources", resources); //No I18N
    }

    /** {"resourceTypes": [{osId, osType, count}]} of the signed-in user's owned and managed resources. */
    public static JSONObject getManagedOwnedResTypeData(HttpServletRequest request) {
        Map<Long, Integer> counts = new TreeMap<Long, Integer>();
        for (Long resourceId : managedOwnedResourceIds(PersistenceHandler.getUserId(request))) {
            Long osId = getOsTypeIdFromResourceIdQuery(resourceId);
            if (osId != null) {
                counts.merge(osId, 1, Integer::sum);
            }
        }
        JSONArray types = new JSONArray();
        for (Map.Entry<Long, Integer> entry : counts.entrySet()) {
            types.put(new JSONObject().put("osId", entry.getKey()).put("osType", value("Ptrx_ResourceSystem", "OPERATINGSYSTEM", "OSID", entry.getKey())).put("count", entry.getValue())); //No I18N
        }
        return new JSONObject().put("resourceTypes", types); //No I18N
    }

    /**
     * The user's resources of the types matching osCriteria and syncTypeCriteria (each a type
     * name or sync type, or null for any), by id with their names.
     */
    public static Hashtable getAllOwnedResources(Long userId, String osCriteria, String syncTypeCriteria) {
        Hashtable owned = new Hashtable();
        for (Long resourceId : ids("Ptrx_Owner", "RESOURCEID", eq("Ptrx_Owner", "USERID", userId))) {
            try {
                if ((osCriteria == null || osCriteria.equalsIgnoreCase(PersistenceHandler.getOSType(resourceId)))
                        && (syncTypeCriteria == null || syncTypeCriteria.equalsIgnoreCase(PersistenceHandler.getSyncType(resourceId)))) {
                    owned.put(resourceId, PersistenceHandler.getResourceName(resourceId));
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception in getAllOwnedResources", e);
            }
        }
        return owned;
    }

    /** The user's access to the account's resource through its access control: -1 when the resource has none. */
    public static Long getResourceAccessControlStatus(Long accountId, Long userId) {
        try {
            Long resourceId = getResourceIdFromAccountId(accountId);
            if (resourceId == null || AccessControlUtils.getResourceAccessControlId(resourceId) == 0) {
                return -1L;
            }
            return (long) AccessControlUtils.isChangePasswordAllowedWhileAccessControlConfigured(resourceId, accountId, null, userId);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in getResourceAccessControlStatus", e);
            return null;
        }
    }

    // ------------------------------------------------------------------ global ownership

    /** Whether every user is given every resource (the GLOBAL_OWNERSHIP setting). */
    public static boolean globalOwnershipEnabled() {
        try {
            return PMPUtils.isSettingEnabled("GLOBAL_OWNERSHIP"); //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in globalOwnershipEnabled", e);
            return false;
        }
    }

    /** With global ownership on, shares the resource with complete access to every other user. */
    public static void performGlobalOwnership(Long resourceId) {
        if (resourceId == null || resourceId == 0 || !globalOwnershipEnabled()) {
            return;
        }
        giveResourceToUserFullAccessShare(Collections.singletonList(resourceId), ids("AaaUser", "USER_ID", null));
    }

    /**
     * Takes back the complete-access shares that global ownership gave on the resource: the rows
     * it added, the only ones without the USERID of the owner who shared. A share given by hand
     * stays, also one that global ownership raised to complete access.
     */
    public static void removeGlobalOwnership(Long resourceId) {
        try {
            PersistenceHandler.delete(eq("Ptrx_ResourceUser", "RESOURCEID", resourceId).and(eq("Ptrx_ResourceUser", "ACCESSTYPE", "complete")).and(eq("Ptrx_ResourceUser", "USERID", null))); //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in removeGlobalOwnership", e);
        }
    }

    /** Shares each resource with each user with complete access, except with its owner and where already so shared. */
    public static void giveResourceToUserFullAccessShare(List<Long> resourceIds, List<Long> userIds) {
        try {
            DataObject dataObject = PersistenceHandler.getNewDO();
            for (Long resourceId : resourceIds) {
                for (Long userId : userIds) {
                    Criteria share = eq("Ptrx_ResourceUser", "RESOURCEID", resourceId).and(eq("Ptrx_ResourceUser", "SHAREDUSERID", userId));
                    if (isResourceOwner(resourceId, userId)) {
                        continue;
                    }
                    if (exists("Ptrx_ResourceUser", share)) {
                        updateColumn("Ptrx_ResourceUser", "ACCESSTYPE", "complete", share); //No I18N
                    } else {
                        Row row = new Row("Ptrx_ResourceUser");
                        row.set("RESOURCEID", resourceId);
                        row.set("SHAREDUSERID", userId);
                        row.set("ACCESSTYPE", "complete"); //No I18N
                        dataObject.addRow(row);
                    }
                }
            }
            PersistenceHandler.update(dataObject);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in giveResourceToUserFullAccessShare", e);
        }
    }

    /** Removes the resource from every user's favourite connections. */
    public static void removeFavouriteConnectionForResource(Long resourceId) {
        List<Long> accountIds = getAccountIdsBelongingToResource(resourceId);
        if (accountIds.isEmpty()) {
            return;
        }
        try {
            PersistenceHandler.delete(new Criteria(new Column("Ptrx_FavouritePasswords", "ACCOUNTID"), accountIds.toArray(), QueryConstants.IN));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in removeFavouriteConnectionForResource", e);
        }
    }

    // ------------------------------------------------------------------ server

    /** The tree's home view (per organization). */
    public static String getHomeView() {
        return MSPUtil.getViewName("PasswordHomeView"); //No I18N
    }

    /** The database kind and version for the logs: "<name> <product version>" of the connected database. */
    public static String getDBVersionString(String dbName) {
        try (java.sql.Connection connection = com.adventnet.db.api.RelationalAPI.getInstance().getConnection()) {
            java.sql.DatabaseMetaData meta = connection.getMetaData();
            return dbName + " " + meta.getDatabaseProductName() + " " + meta.getDatabaseProductVersion(); //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in getDBVersionString", e);
            return dbName;
        }
    }

    /** Logs whether the .NET Framework the Windows helpers need is installed (Windows only). */
    public static void checkDotNetVersion() {
        java.io.File framework = new java.io.File(System.getenv().getOrDefault("WINDIR", "C:\\Windows"), "Microsoft.NET\\Framework"); //No I18N
        String[] versions = framework.list();
        LOGGER.log(Level.INFO, ".NET Framework versions found: {0}", versions != null ? Arrays.toString(versions) : "none"); //No I18N
    }

    /**
     * Clears the marks of IIS web.config fetches in progress (Ptrx_IISWebconfcheck): at start no
     * fetch of the last run is still going on.
     */
    public static void eraseCheckEntryFetch() {
        try {
            PersistenceHandler.persistence.delete(new com.adventnet.ds.query.DeleteQueryImpl("Ptrx_IISWebconfcheck")); //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in eraseCheckEntryFetch", e);
        }
    }

    /** Whether the left container (the home tree) is shown collapsed (the ISHOMETREECOLLAPSED setting). */
    public static boolean getLeftContainerStatus() {
        try {
            return PMPUtils.isSettingEnabled("ISHOMETREECOLLAPSED"); //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in getLeftContainerStatus", e);
            return false;
        }
    }
}
