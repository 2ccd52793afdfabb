/*
 * Most work is done by static helpers. Reads of the organization, admin and user-group tables go
 * through orgRows, adminRows and userGroupRows, which switch off the thread's organization filter
 * and skip MSP criteria, so rows of every organization are seen. Managing is modelled by rows in
 * Ptrx_OrganizationAdmin and Ptrx_OrgUserGroup, which count as approved once APPROVEDBY is set,
 * plus the MANAGERID of the organization row. A user belongs to the organization whose
 * IDRANGESTART..IDRANGEEND holds the user's id. Reads log failures and return null, false or what
 * was gathered so far; writes throw.
 */
package com.adventnet.passtrix.organization;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.manageengine.passtrix.framework.license.LicenseManager;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;
import org.json.JSONObject;

/**
 * Organizations of a multi-organization (MSP) setup: their details from Ptrx_OrganizationDetails,
 * who manages them (Ptrx_OrganizationAdmin, Ptrx_OrgUserGroup), and running code for one, some or
 * all organizations by setting the organization of the thread. getInstance() gives the single
 * organization variant (OrganizationUtilNonMSP) when MSP is not enabled.
 */
public class OrganizationUtil {

    private static Logger log = Logger.getLogger(OrganizationUtil.class.getName());

    /** The number of ids set aside for each organization. */
    protected static Long orgIdRange = 10000000000000L;

    private static final String ORG_TABLE = "Ptrx_OrganizationDetails"; //No I18N
    private static final String ORG_ADMIN_TABLE = "Ptrx_OrganizationAdmin"; //No I18N
    private static final String ORG_UG_TABLE = "Ptrx_OrgUserGroup"; //No I18N

    /**
     * One cached instance per mode. getInstance creates it lazily and clearObjUtilCache drops it,
     * both under the class monitor.
     */
    private static OrganizationUtil mspInstance = null;
    private static OrganizationUtil nonMspInstance = null;

    /** Code run for an organization, with the organization of the thread set to it. */
    @FunctionalInterface
    public interface OrgAction {
        /**
         * doThisForGivenOrg passes the organization id as the only argument, and
         * doThisWhileSkippingOrganizationFilter passes none. The non-MSP branch of doThisForAllOrg
         * passes the id the instance reports for a null user.
         */
        Object perform(Object... args) throws Exception;
    }

    /**
     * MSPUtil.isMSPEnabled is read on every call, so after the mode changes the other cached
     * instance is returned without the cache being cleared.
     */
    public static synchronized OrganizationUtil getInstance() {
        if (MSPUtil.isMSPEnabled) {
            if (mspInstance == null) {
                mspInstance = new OrganizationUtil();
            }
            return mspInstance;
        }
        if (nonMspInstance == null) {
            nonMspInstance = new OrganizationUtilNonMSP();
        }
        return nonMspInstance;
    }

    public static void clearObjUtilCache() {
        // Locks the class object, the same monitor that getInstance holds, so a reset cannot
        // interleave with lazy creation. The next getInstance call builds a new instance.
        synchronized (OrganizationUtil.class) {
            mspInstance = null;
            nonMspInstance = null;
        }
    }

    // ---------------------------------------------------------------- running code per org

    /**
     * Runs the action with the thread's organization set to orgId, and puts the thread's
     * organization back afterwards, also when the action throws.
     */
    public static Object doThisForGivenOrg(OrgAction action, Long orgId) throws Exception {
        // The previous organization is kept as text and put back in finally, so nested calls
        // restore the outer organization. A null orgId is passed as null both to setOrganization
        // and to the action.
        String previous = PMPThreadLocal.getOrganization();
        try {
            PMPThreadLocal.clearOrgIdFromThread();
            PMPThreadLocal.setOrganization(orgId == null ? null : String.valueOf(orgId));
            return action.perform(orgId);
        }
        finally {
            PMPThreadLocal.clearOrgIdFromThread();
            PMPThreadLocal.setOrganization(previous);
        }
    }

    public static void doThisForGivenOrgs(OrgAction action, Collection<Long> orgIds) throws Exception {
        // Runs one organization after another on the calling thread. An exception from one
        // organization stops the loop, so the organizations after it are not run.
        for (Long orgId : orgIds) {
            doThisForGivenOrg(action, orgId);
        }
    }

    public static void doThisForAllOrg(OrgAction action) throws Exception {
        // Without MSP, the action runs once and the thread's organization is not set. With MSP, it
        // runs for every organization, the MSP's own included.
        if (!MSPUtil.isMSPEnabled) {
            action.perform(getInstance().getOrganizationIdWhereUserBelongs(null));
            return;
        }
        doThisForGivenOrgs(action, getOrganizationIdList());
    }

    /**
     * Runs the action for every organization except the MSP's own.
     */
    public static void doThisForAllClientOrg(OrgAction action) throws Exception {
        if (!MSPUtil.isMSPEnabled) {
            return;
        }
        // Ids are compared as text against getMSPOrgId, which falls back to MSPConstants.MSPORGID
        // when MSPUtil has none. Without MSP, nothing runs.
        String mspOrgId = getMSPOrgId();
        List<Long> clients = new ArrayList<>();
        for (Long orgId : getOrganizationIdList()) {
            if (!String.valueOf(orgId).equals(mspOrgId)) {
                clients.add(orgId);
            }
        }
        doThisForGivenOrgs(action, clients);
    }

    /**
     * Runs the action with the organization filter of the queries switched off, and switches it
     * back to what it was afterwards.
     */
    public static Object doThisWhileSkippingOrganizationFilter(OrgAction action) throws Exception {
        // The earlier value, possibly null, is restored exactly as read, so calls may be nested.
        String previous = PMPThreadLocal.getSkipOrganizationFilter();
        try {
            PMPThreadLocal.setSkipOrganizationFilter("true"); //No I18N
            return action.perform();
        }
        finally {
            PMPThreadLocal.setSkipOrganizationFilter(previous);
        }
    }

    // ---------------------------------------------------------------- organization details

    private static DataObject orgRows(Criteria criteria) throws Exception {
        // Every read of the organization table goes through here, and callers pass null to read
        // all rows. The action's Object result is cast back to DataObject.
        return (DataObject) doThisWhileSkippingOrganizationFilter(ignored -> PersistenceHandler.getObjectsSkipMSPCriteria(ORG_TABLE, criteria));
    }

    private static Row orgRow(Long orgId) throws Exception {
        // A null id returns null without a query; a missing row also gives null.
        if (orgId == null) {
            return null;
        }
        DataObject dobj = orgRows(new Criteria(new Column(ORG_TABLE, "ORGANIZATIONID"), orgId, QueryConstants.EQUAL)); //No I18N
        return dobj.containsTable(ORG_TABLE) ? dobj.getFirstRow(ORG_TABLE) : null;
    }

    private static Long toLong(Object value) {
        // Accepts numbers and numeric text, so ids read from rows, requests and JSON all compare
        // as Long. Examples: 42 gives 42, " 17 " gives 17, "12a" and null give null, and a Double
        // 3.9 gives 3. A digit string beyond the long range still matches the pattern and makes
        // Long.valueOf throw NumberFormatException.
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String s = value.toString().trim();
        return s.matches("-?[0-9]+") ? Long.valueOf(s) : null; //No I18N
    }

    /**
     * On a failure, the ids read before it are returned, so the list may be partial, and
     * getOrganizationCount counts it as it stands.
     */
    public static ArrayList<Long> getOrganizationIdList() {
        ArrayList<Long> ids = new ArrayList<>();
        try {
            DataObject dobj = orgRows(null);
            Iterator<?> it = dobj.getRows(ORG_TABLE);
            while (it.hasNext()) {
                ids.add(toLong(((Row) it.next()).get("ORGANIZATIONID"))); //No I18N
            }
        }
        catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
        }
        return ids;
    }

    /**
     * Reads every organization row on each call.
     */
    public static long getOrganizationCount() {
        return getOrganizationIdList().size();
    }

    public static String getMSPOrgId() {
        // A null from MSPUtil falls back to MSPConstants.MSPORGID. The result is text, so callers
        // compare it with String.valueOf of an id.
        Long id = MSPUtil.getMSPOrgId();
        return id == null ? String.valueOf(MSPConstants.MSPORGID) : String.valueOf(id);
    }

    public static boolean isOrganizationMSP(Long orgId) {
        try {
            Row row = orgRow(orgId);
            // ORGTYPE is matched ignoring case. A null ORGTYPE, a missing row and a lookup failure
            // all give false.
            return row != null && MSPUtil.mspOrgType.equalsIgnoreCase((String) row.get("ORGTYPE")); //No I18N
        }
        catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            return false;
        }
    }

    public static String getOrganizationName(Long orgId) {
        try {
            Row row = orgRow(orgId);
            // Returns null for a null id, an unknown id or a lookup failure.
            return row == null ? null : (String) row.get("ORGANIZATIONNAME"); //No I18N
        }
        catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            return null;
        }
    }

    /**
     * The name shown for the organization given by its id (as text); "" when there is none.
     */
    public static String getOrgDisplayName(String orgId) {
        String name = getOrganizationName(toLong(orgId));
        return name == null ? "" : name;
    }

    public static String getOrgDisplayNameForUser(Long userId) {
        // A user outside every organization's id range skips the name lookup.
        Long orgId = getInstance().getOrganizationIdWhereUserBelongs(userId);
        return orgId == null ? "" : getOrgDisplayName(String.valueOf(orgId));
    }

    /**
     * Takes the id as text. Non-numeric text gives null, as do a missing row and a failure.
     */
    public static String getAgentKeyForOrgId(String orgId) {
        try {
            Row row = orgRow(toLong(orgId));
            return row == null ? null : (String) row.get("AGENTKEY"); //No I18N
        }
        catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            return null;
        }
    }

    public static String getOrgIdForAgentKey(String agentKey) {
        // A null key returns null without a query. When several rows share a key, the first row
        // read wins.
        if (agentKey == null) {
            return null;
        }
        try {
            DataObject dobj = orgRows(new Criteria(new Column(ORG_TABLE, "AGENTKEY"), agentKey, QueryConstants.EQUAL)); //No I18N
            return dobj.containsTable(ORG_TABLE) ? String.valueOf(dobj.getFirstRow(ORG_TABLE).get("ORGANIZATIONID")) : null; //No I18N
        }
        catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Organization ids keyed to their alphanumeric agent keys.
     */
    public static BidiMap getAlphaNumericForOrganizations() {
        // Organizations without an agent key are left out. A BidiMap keeps its values unique, so
        // when two organizations share a key only the one read last stays.
        BidiMap map = new DualHashBidiMap();
        try {
            Iterator<?> it = orgRows(null).getRows(ORG_TABLE);
            while (it.hasNext()) {
                Row row = (Row) it.next();
                if (row.get("AGENTKEY") != null) { //No I18N
                    map.put(toLong(row.get("ORGANIZATIONID")), row.get("AGENTKEY")); //No I18N
                }
            }
        }
        catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
        }
        return map;
    }

    /**
     * A login URL name holds letters, digits, '-' and '_' only and names an organization.
     */
    public static boolean isValidOrgUrlName(String orgUrlName) {
        // The character check runs first, so text that could never be a login URL is refused
        // without reading the organization table. The lookup itself ignores case.
        if (orgUrlName == null || !ClientUtil.validateInput("[A-Za-z0-9_\\-]+", orgUrlName)) { //No I18N
            return false;
        }
        return getInstance().getOrganizationId(orgUrlName) != null;
    }

    public static Long getOrgnID(String orgLoginUrl) {
        return getInstance().getOrganizationId(orgLoginUrl);
    }

    public static boolean isOrganizationExists(String organizationName) {
        try {
            // Existence is judged by whether any row comes back. A lookup failure answers true, so
            // a name is never reported free when the check could not run.
            DataObject dobj = orgRows(new Criteria(new Column(ORG_TABLE, "ORGANIZATIONNAME"), organizationName, QueryConstants.EQUAL, false)); //No I18N
            return dobj.containsTable(ORG_TABLE);
        }
        catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            return true;
        }
    }

    public static boolean isOrgLoginUrlAvailable(String orgLoginUrl) {
        // Requires 1 to 100 letters, digits, '-' or '_', and no organization already using the
        // URL, compared ignoring case.
        return isValidLoginUrlText(orgLoginUrl) && getInstance().getOrganizationId(orgLoginUrl) == null;
    }

    public static boolean isOrgLoginUrlAvailableEdit(String oldOrgLoginUrl, String newLoginUrl) {
        // Keeping the current URL, in any case, is accepted without a lookup; otherwise the new
        // URL must be free. A null new URL is refused.
        if (newLoginUrl != null && newLoginUrl.equalsIgnoreCase(oldOrgLoginUrl)) {
            return true;
        }
        return isOrgLoginUrlAvailable(newLoginUrl);
    }

    private static boolean isValidLoginUrlText(String url) {
        return url != null && ClientUtil.validateInput("[A-Za-z0-9_\\-]{1,100}", url); //No I18N
    }

    /**
     * The first label of a DNS domain name: "corp.example.com" gives "corp".
     */
    public static String getTrimmedDomainName(String domainName) {
        if (domainName == null) {
            return null;
        }
        // Surrounding spaces are trimmed first. Text without a dot, or starting with one, is
        // returned whole.
        String d = domainName.trim();
        int dot = d.indexOf('.');
        return dot > 0 ? d.substring(0, dot) : d;
    }

    /**
     * The licence decides how many organizations may exist; no stand-in widens it.
     */
    public static boolean organizationLicenseCheck(long dbOrgCount) {
        // Only counts below the licence figure pass: with NumberOfOrganizations "5", a count of 4
        // passes and 5 fails, so another organization may be added only while below the limit. A
        // missing module, a missing property or a value that is not all digits fails the check.
        Properties prop = LicenseManager.getModuleProp("Users"); //No I18N
        String allowed = prop == null ? null : prop.getProperty("NumberOfOrganizations"); //No I18N
        if (allowed == null || !allowed.trim().matches("[0-9]+")) { //No I18N
            return false;
        }
        return dbOrgCount < Long.parseLong(allowed.trim());
    }

    public static boolean organizationLicenseCheck() {
        return organizationLicenseCheck(getOrganizationCount());
    }

    public static boolean organizationLimitCheck(long dbOrgCount) {
        // The limit comes from the organization.limit property and is 1000 when the property is
        // unset; a non-numeric value throws NumberFormatException. With the default, 999 passes
        // and 1000 fails.
        long limit = Long.parseLong(PasstrixliteUtil.getSystemProperty("organization.limit", "1000")); //No I18N
        return dbOrgCount < limit;
    }

    /**
     * The given configuration keys prefixed for the organization, as stored in its settings.
     */
    public static String[] getOrgConfKeys(String[] confKeys, long organizationId) {
        // Example: {"x", "y"} with id 7 gives {"x_7", "y_7"}. A null array throws
        // NullPointerException.
        String[] keys = new String[confKeys.length];
        for (int i = 0; i < confKeys.length; i++) {
            keys[i] = confKeys[i] + "_" + organizationId; //No I18N
        }
        return keys;
    }

    public static void updateDomainInLoginTable(Long orgId, String oldOrgLoginUrl, String newLoginUrl) throws Exception {
        // Selects logins by the old domain name, then renames only those whose user id belongs to
        // orgId according to MSPUtil.getOrgIdForGivenId, so another organization's logins with the
        // same domain keep it. orgId must not be null. All changes are written in one update.
        DataObject dobj = PersistenceHandler.getObjectsSkipMSPCriteria("AaaLogin", new Criteria(new Column("AaaLogin", "DOMAINNAME"), oldOrgLoginUrl, QueryConstants.EQUAL, false)); //No I18N
        Iterator<?> it = dobj.getRows("AaaLogin"); //No I18N
        while (it.hasNext()) {
            Row row = (Row) it.next();
            if (orgId.equals(MSPUtil.getOrgIdForGivenId(toLong(row.get("USER_ID"))))) { //No I18N
                row.set("DOMAINNAME", newLoginUrl); //No I18N
                dobj.updateRow(row);
            }
        }
        PersistenceHandler.persistence.update(dobj);
    }

    // ---------------------------------------------------------------- who manages what

    private static DataObject adminRows(Criteria criteria) throws Exception {
        // The same filter-skipping wrapper as orgRows, for Ptrx_OrganizationAdmin.
        return (DataObject) doThisWhileSkippingOrganizationFilter(ignored -> PersistenceHandler.getObjectsSkipMSPCriteria(ORG_ADMIN_TABLE, criteria));
    }

    private static DataObject userGroupRows(Criteria criteria) throws Exception {
        // The same filter-skipping wrapper as orgRows, for Ptrx_OrgUserGroup.
        return (DataObject) doThisWhileSkippingOrganizationFilter(ignored -> PersistenceHandler.getObjectsSkipMSPCriteria(ORG_UG_TABLE, criteria));
    }

    private static Criteria approved(String table) {
        // A row counts as approved once APPROVEDBY holds a value; pending requests leave it null.
        return new Criteria(new Column(table, "APPROVEDBY"), null, QueryConstants.NOT_EQUAL); //No I18N
    }

    /**
     * True when the user, directly or through one of the user's groups, manages the
     * organization, or is its account manager.
     */
    public static boolean isOrganizationAccessible(Long userId, Long orgId) {
        // A null user or organization is refused even without MSP, and without MSP every other
        // pair is allowed. With MSP, only approved rights count, checked through
        // getManagingOrganizations, which reads all of the user's organizations on every call.
        if (userId == null || orgId == null) {
            return false;
        }
        if (!MSPUtil.isMSPEnabled) {
            return true;
        }
        return getInstance().getManagingOrganizations(userId, true).containsKey(orgId);
    }

    /** The organizations the user may and may not work in: AUTHORIZED and UNAUTHORIZED ids. */
    public static Map<String, Long[]> isOrganizationAccessible(Long userId, Long[] orgIds) {
        List<Long> allowed = new ArrayList<>();
        List<Long> refused = new ArrayList<>();
        // Each id is checked on its own, so n ids cost n full lookups. A null id lands in
        // UNAUTHORIZED, and a null array throws NullPointerException.
        for (Long orgId : orgIds) {
            (isOrganizationAccessible(userId, orgId) ? allowed : refused).add(orgId);
        }
        Map<String, Long[]> result = new HashMap<>();
        result.put("AUTHORIZED", allowed.toArray(new Long[allowed.size()])); //No I18N
        result.put("UNAUTHORIZED", refused.toArray(new Long[refused.size()])); //No I18N
        return result;
    }

    public static boolean isUserManagingOrg(Long userId, Long orgId) {
        return isOrganizationAccessible(userId, orgId);
    }

    public static boolean isUserManagingAnyOrg(Long userId) {
        // Counts approved rights only; a null user manages no organization.
        return !getInstance().getManagingOrganizations(userId, true).isEmpty();
    }

    /**
     * The organizations whose account manager the user is.
     */
    public static List<Long> getOrgsForAccMgr(Long userId) {
        List<Long> ids = new ArrayList<>();
        try {
            // Matches on MANAGERID. On a failure, the ids read so far are returned.
            Iterator<?> it = orgRows(new Criteria(new Column(ORG_TABLE, "MANAGERID"), userId, QueryConstants.EQUAL)).getRows(ORG_TABLE); //No I18N
            while (it.hasNext()) {
                ids.add(toLong(((Row) it.next()).get("ORGANIZATIONID"))); //No I18N
            }
        }
        catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
        }
        return ids;
    }

    /**
     * The users who may work in the organization: its admins, the members of its user groups
     * and its account manager.
     */
    public static List<Long> getOrganizationAccessableUsers(Long orgId) {
        // Starts from the approved admins, then adds the members of the approved user groups and
        // the account manager, skipping duplicates with contains. The result is a new mutable
        // list, which OrganizationUserUtil.getManagedMSPUsers extends with pending requests.
        List<Long> users = new ArrayList<>(Organization.getManagers(orgId));
        try {
            Iterator<?> it = userGroupRows(new Criteria(new Column(ORG_UG_TABLE, "ORGANIZATIONID"), orgId, QueryConstants.EQUAL).and(approved(ORG_UG_TABLE))).getRows(ORG_UG_TABLE); //No I18N
            while (it.hasNext()) {
                Long groupId = toLong(((Row) it.next()).get("USERGROUPID")); //No I18N
                // Runs one member query per group.
                DataObject members = PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_UserGroupMembers", new Criteria(new Column("Ptrx_UserGroupMembers", "USERGROUPID"), groupId, QueryConstants.EQUAL)); //No I18N
                Iterator<?> mit = members.getRows("Ptrx_UserGroupMembers"); //No I18N
                while (mit.hasNext()) {
                    Long uid = toLong(((Row) mit.next()).get("USERID")); //No I18N
                    if (!users.contains(uid)) {
                        users.add(uid);
                    }
                }
            }
            Row org = orgRow(orgId);
            Long manager = org == null ? null : toLong(org.get("MANAGERID")); //No I18N
            if (manager != null && !users.contains(manager)) {
                users.add(manager);
            }
        }
        catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
        }
        return users;
    }

    public static void doPostProcessingForNewUserGroupOrgAccess(Long orgId, Long userGroupId, Long userId) throws Exception {
        // Only records an audit entry naming the user and the organization; no rows change here.
        PersistenceHandler.userAudit(PMPUtils.getUserAuditName(userId), PasstrixliteUtil.getLoginName(), ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName()), AuditConstants.managePermissionAdded, I18NUserUtil.getMsg("java.OrganizationUtil.User_can_now_manage_organization", getOrgDisplayName(String.valueOf(orgId)))); //No I18N
    }

    /**
     * After a user leaves a group, the user's own admin rows of the organization that came only
     * through that group are removed.
     */
    public static void doPostProcessingForUserGroupOrgAccessRemoval(Long userGroupId, Long orgId, Long userId) throws Exception {
        // When the user still manages the organization by another route, nothing is recorded;
        // otherwise the loss is audited. No rows change here.
        if (isOrganizationAccessible(userId, orgId)) {
            return;
        }
        PersistenceHandler.userAudit(PMPUtils.getUserAuditName(userId), PasstrixliteUtil.getLoginName(), ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName()), AuditConstants.managePermissionRemoved, I18NUserUtil.getMsg("java.OrganizationUtil.User_can_no_longer_manage_organization", getOrgDisplayName(String.valueOf(orgId)))); //No I18N
    }

    /**
     * Approves (records the approver) or rejects (removes) the request of the user or user group
     * to manage the organization. Returns whether there was such a request.
     */
    private static boolean setRequest(String table, String idColumn, Long orgId, Long requesterId, Long approverId, boolean approve) throws Exception {
        // Looks up the row for this organization and requester, and only the first match is
        // changed. Approving overwrites any earlier approver, rejecting deletes the row, and the
        // change is written before true is returned.
        Criteria crit = new Criteria(new Column(table, "ORGANIZATIONID"), orgId, QueryConstants.EQUAL).and(new Criteria(new Column(table, idColumn), requesterId, QueryConstants.EQUAL)); //No I18N
        DataObject dobj = table.equals(ORG_ADMIN_TABLE) ? adminRows(crit) : userGroupRows(crit);
        if (!dobj.containsTable(table)) {
            return false;
        }
        Row row = dobj.getFirstRow(table);
        if (approve) {
            row.set("APPROVEDBY", approverId); //No I18N
            dobj.updateRow(row);
        } else {
            dobj.deleteRow(row);
        }
        PersistenceHandler.persistence.update(dobj);
        return true;
    }

    /** The organization and user of the request: as given, or those of the request row uniqueId. */
    private static Long[] requestOf(Long orgId, Long requesterId, Long uniqueId) throws Exception {
        // When both ids are given, they are used as they are. Otherwise the pair comes from the
        // admin row whose MANAGEDADMINID is uniqueId, and a single id that was given is ignored.
        // If no such row exists, null is returned.
        if (orgId != null && requesterId != null) {
            return new Long[]{orgId, requesterId};
        }
        DataObject dobj = adminRows(new Criteria(new Column(ORG_ADMIN_TABLE, "MANAGEDADMINID"), uniqueId, QueryConstants.EQUAL)); //No I18N
        if (!dobj.containsTable(ORG_ADMIN_TABLE)) {
            return null;
        }
        Row row = dobj.getFirstRow(ORG_ADMIN_TABLE);
        return new Long[]{toLong(row.get("ORGANIZATIONID")), toLong(row.get("USERID"))}; //No I18N
    }

    public static boolean approveUserOrganizationManageRequest(Object orgId, Object requesterId, Long approverId, Long uniqueId) throws Exception {
        // Ids may arrive as numbers or as text, and toLong turns both into Long. A request that
        // cannot be found gives false.
        Long[] req = requestOf(toLong(orgId), toLong(requesterId), uniqueId);
        return req != null && setRequest(ORG_ADMIN_TABLE, "USERID", req[0], req[1], approverId, true); //No I18N
    }

    public static boolean rejectUserOrganizationManageRequest(Object orgId, Object requesterId, Long approverId, Long uniqueId) throws Exception {
        Long[] req = requestOf(toLong(orgId), toLong(requesterId), uniqueId);
        return req != null && setRequest(ORG_ADMIN_TABLE, "USERID", req[0], req[1], approverId, false); //No I18N
    }

    /** The request (made by requesterId) of the user group to manage the organization. */
    public static boolean approveUserGroupOrganizationManageRequest(long orgId, long requesterId, Long approverId, long userGroupId) throws Exception {
        // Finds the row by organization id and user group id; returns false when the group has no
        // request.
        return setRequest(ORG_UG_TABLE, "USERGROUPID", orgId, userGroupId, approverId, true); //No I18N
    }

    public static boolean rejectUserGroupOrganizationManageRequest(long orgId, long requesterId, Long approverId, long userGroupId) throws Exception {
        return setRequest(ORG_UG_TABLE, "USERGROUPID", orgId, userGroupId, approverId, false); //No I18N
    }

    /**
     * Adds and removes the organization's admins (or admin groups) one by one and tells for each
     * id whether it worked.
     */
    public static JSONObject manageOrganizationAdminWithIndividualResults(String orgId, long loginUserId, String[] addedIds, String[] removedIds, Long approverId, int accessType) throws Exception {
        // Adds and removes rows of the admin table, keyed by USERID, and stores accessType on new
        // rows.
        return manage(ORG_ADMIN_TABLE, "USERID", orgId, loginUserId, addedIds, removedIds, accessType); //No I18N
    }

    public static JSONObject manageOrganizationUserGroupWithIndividualResults(String orgId, long loginUserId, String[] addedIds, String[] removedIds, Long approverId, int accessType) throws Exception {
        return manage(ORG_UG_TABLE, "USERGROUPID", orgId, loginUserId, addedIds, removedIds, accessType); //No I18N
    }

    /**
     * Each id is handled and written on its own, so an exception partway leaves the earlier
     * changes stored and returns no result. The result has the shape {"added": {id: message},
     * "removed": {id: message}}, and a repeated id keeps its last message.
     */
    private static JSONObject manage(String table, String idColumn, String orgIdText, long loginUserId, String[] addedIds, String[] removedIds, int accessType) throws Exception {
        // Non-numeric organization text gives a null id, which is used as it is in the criteria.
        Long orgId = toLong(orgIdText);
        JSONObject results = new JSONObject();
        JSONObject added = new JSONObject();
        JSONObject removed = new JSONObject();
        for (String id : addedIds == null ? new String[0] : addedIds) {
            Long memberId = toLong(id);
            if (memberId == null) {
                // Ids that are not numbers get an error message and cause no row change.
                added.put(id, I18NUserUtil.getMsg("java.OrganizationUtil.Invalid_id")); //No I18N
                continue;
            }
            Criteria crit = new Criteria(new Column(table, "ORGANIZATIONID"), orgId, QueryConstants.EQUAL).and(new Criteria(new Column(table, idColumn), memberId, QueryConstants.EQUAL)); //No I18N
            DataObject dobj = table.equals(ORG_ADMIN_TABLE) ? adminRows(crit) : userGroupRows(crit);
            // When no row exists yet, a new one is added, already approved by the signed-in user.
            if (!dobj.containsTable(table)) {
                Row row = new Row(table);
                row.set("ORGANIZATIONID", orgId); //No I18N
                row.set(idColumn, memberId);
                row.set("APPROVEDBY", loginUserId); //No I18N
                if (table.equals(ORG_ADMIN_TABLE)) {
                    row.set("ACCESSTYPE", accessType); //No I18N
                }
                dobj.addRow(row);
                PersistenceHandler.persistence.update(dobj);
            } else if (dobj.getFirstRow(table).get("APPROVEDBY") == null) { //No I18N
                Row row = dobj.getFirstRow(table);
                row.set("APPROVEDBY", loginUserId); //No I18N
                dobj.updateRow(row);
                PersistenceHandler.persistence.update(dobj);
            }
            added.put(id, "SUCCESS"); //No I18N
        }
        for (String id : removedIds == null ? new String[0] : removedIds) {
            Long memberId = toLong(id);
            if (memberId == null) {
                removed.put(id, I18NUserUtil.getMsg("java.OrganizationUtil.Invalid_id")); //No I18N
                continue;
            }
            // Deletes by criteria and reports SUCCESS whether or not a row matched.
            PersistenceHandler.delete(new Criteria(new Column(table, "ORGANIZATIONID"), orgId, QueryConstants.EQUAL).and(new Criteria(new Column(table, idColumn), memberId, QueryConstants.EQUAL))); //No I18N
            removed.put(id, "SUCCESS"); //No I18N
        }
        results.put("added", added); //No I18N
        results.put("removed", removed); //No I18N
        return results;
    }

    public static void sendOrgWelcomeMail(String orgName, Long accountManagerId, boolean isNew) throws Exception {
        String email = PersistenceHandler.getEmail(accountManagerId);
        // With no address, no mail is sent and no error is raised.
        if (email == null || email.trim().isEmpty()) {
            return;
        }
        String subject = I18NUserUtil.getMsg("java.OrganizationUtil.Organization_welcome_subject", orgName); //No I18N
        // isNew picks the created text or the assigned text; both include the access URL.
        String message = I18NUserUtil.getMsg(isNew ? "java.OrganizationUtil.Organization_created_mail" : "java.OrganizationUtil.Organization_assigned_mail", orgName, PersistenceHandler.getAccessURL()); //No I18N
        ClientUtil.sendMail(new String[]{email}, subject, message, null, "text/html;charset=UTF-8"); //No I18N
    }

    public static void sendOrgImportWelcomeMail(String orgNames, Long loginUserId) throws Exception {
        // The signed-in user's address gets one mail listing the imported names; with no address,
        // no mail is sent.
        String email = PersistenceHandler.getEmail(loginUserId);
        if (email == null || email.trim().isEmpty()) {
            return;
        }
        ClientUtil.sendMail(new String[]{email}, I18NUserUtil.getMsg("java.OrganizationUtil.Organizations_imported_subject"), I18NUserUtil.getMsg("java.OrganizationUtil.Organizations_imported_mail", orgNames), null, "text/html;charset=UTF-8"); //No I18N
    }

    // ---------------------------------------------------------------- instance members (MSP)

    public boolean isMSPUser(Long userId) {
        // A null user counts as MSP, since getOrganizationIdWhereUserBelongs gives the MSP id for
        // null; a user outside every range does not.
        Long orgId = getOrganizationIdWhereUserBelongs(userId);
        return orgId != null && String.valueOf(orgId).equals(getMSPOrgId());
    }

    /**
     * The id range of each organization: ids from IDRANGESTART up to IDRANGEEND.
     */
    public HashMap<Long, Long[]> getOrganizationIdRange() {
        // Bounds are kept even when null. getOrganizationIdWhereUserBelongs skips such entries and
        // addOrganization ignores null ends. HashMap order is unspecified.
        HashMap<Long, Long[]> ranges = new HashMap<>();
        try {
            Iterator<?> it = orgRows(null).getRows(ORG_TABLE);
            while (it.hasNext()) {
                Row row = (Row) it.next();
                ranges.put(toLong(row.get("ORGANIZATIONID")), new Long[]{toLong(row.get("IDRANGESTART")), toLong(row.get("IDRANGEEND"))}); //No I18N
            }
        }
        catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
        }
        return ranges;
    }

    public BidiMap getOrgIdVsUrlDetails() {
        // URLs are lower-cased so that lookups can ignore case. A BidiMap keeps its values unique,
        // so among organizations that share a lower-cased URL, or that both lack one, only the one
        // read last is kept.
        BidiMap map = new DualHashBidiMap();
        try {
            Iterator<?> it = orgRows(null).getRows(ORG_TABLE);
            while (it.hasNext()) {
                Row row = (Row) it.next();
                String url = (String) row.get("LOGINURL"); //No I18N
                map.put(toLong(row.get("ORGANIZATIONID")), url == null ? null : url.toLowerCase()); //No I18N
            }
        }
        catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
        }
        return map;
    }

    public Map<Long, String> getOrganizationNames() {
        // Entries are kept in the order the rows are read.
        Map<Long, String> names = new LinkedHashMap<>();
        try {
            Iterator<?> it = orgRows(null).getRows(ORG_TABLE);
            while (it.hasNext()) {
                Row row = (Row) it.next();
                names.put(toLong(row.get("ORGANIZATIONID")), (String) row.get("ORGANIZATIONNAME")); //No I18N
            }
        }
        catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
        }
        return names;
    }

    /**
     * The organization whose login URL name (any case) is given; null when none.
     */
    public Long getOrganizationId(String organizationLoginUrl) {
        if (organizationLoginUrl == null) {
            return null;
        }
        // Rebuilds the whole id-to-URL map on every call, then looks up the lower-cased name, so
        // "Sales" finds the organization stored as "sales".
        Object id = getOrgIdVsUrlDetails().getKey(organizationLoginUrl.toLowerCase());
        return toLong(id);
    }

    public String getOrgLoginUrl(Long organizationId) {
        try {
            // Returns the URL as stored, in its original case.
            Row row = orgRow(organizationId);
            return row == null ? null : (String) row.get("LOGINURL"); //No I18N
        }
        catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            return null;
        }
    }

    public String getOrgLoginUrl(String organizationId) {
        return getOrgLoginUrl(toLong(organizationId));
    }

    public String getOrgLoginUrlLowerCase(Long organizationId) {
        String url = getOrgLoginUrl(organizationId);
        return url == null ? null : url.toLowerCase();
    }

    /**
     * The organization whose id range holds the user's id.
     */
    public Long getOrganizationIdWhereUserBelongs(Long userId) {
        // Example: with ranges 0..9999999999999 and 10000000000000..19999999999999, user
        // 10000000000005 belongs to the second organization. A null user gives the MSP
        // organization, entries with a null bound are skipped, and a user in no range gives null.
        if (userId == null) {
            return toLong(getMSPOrgId());
        }
        // Iterates in HashMap order, so if ranges overlapped, which one wins is not fixed.
        for (Map.Entry<Long, Long[]> e : getOrganizationIdRange().entrySet()) {
            Long[] range = e.getValue();
            if (range[0] != null && range[1] != null && userId >= range[0] && userId <= range[1]) {
                return e.getKey();
            }
        }
        return null;
    }

    public Long getOrganizationIdForUser(Long userId) {
        return getOrganizationIdWhereUserBelongs(userId);
    }

    public Long getOrganizationIdForUser(String userName) {
        try {
            // A failure resolving the name gives null.
            return getOrganizationIdWhereUserBelongs(PersistenceHandler.getUserId(userName));
        }
        catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
            return null;
        }
    }

    protected Object getMaxValueFromColumn(String tableName, String columnName) {
        // Delegates to MSPUtil with null as the third argument.
        return MSPUtil.getMaxIntValueFromColumn(tableName, columnName, null);
    }

    /**
     * Each organization's details (name, login URL, type, manager, address) by its id.
     */
    public HashMap<Long, Properties> getOrganizationDetails() {
        HashMap<Long, Properties> details = new HashMap<>();
        try {
            Iterator<?> it = orgRows(null).getRows(ORG_TABLE);
            while (it.hasNext()) {
                Row row = (Row) it.next();
                Properties p = new Properties();
                for (String col : new String[]{"ORGANIZATIONNAME", "LOGINURL", "ORGTYPE", "MANAGERID", "DEPT", "LOCATION", "CITY", "STATE", "COUNTRY", "ZIPCODE"}) { //No I18N
                    Object v = row.get(col);
                    // Properties is a Hashtable and throws on null values, so empty columns are
                    // left out instead of stored.
                    if (v != null) {
                        p.put(col, v);
                    }
                }
                details.put(toLong(row.get("ORGANIZATIONID")), p); //No I18N
            }
        }
        catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
        }
        return details;
    }

    /**
     * The client organizations' ids and display names.
     */
    public HashMap<String, String> getAllClientOrganizations() {
        HashMap<String, String> clients = new HashMap<>();
        String mspOrgId = getMSPOrgId();
        // Skips the MSP organization by text comparison; a client without a name maps to null.
        for (Map.Entry<Long, Properties> e : getOrganizationDetails().entrySet()) {
            if (!String.valueOf(e.getKey()).equals(mspOrgId)) {
                clients.put(String.valueOf(e.getKey()), e.getValue().getProperty("ORGANIZATIONNAME")); //No I18N
            }
        }
        return clients;
    }

    public HashMap<String, String> getClientOrgDispNames() {
        // Returns the same map as getAllClientOrganizations.
        return getAllClientOrganizations();
    }

    /**
     * The organizations the user manages (as an admin, through a user group, or as their account
     * manager), id to name; with onlyApproved the pending requests are left out.
     */
    public Map<Long, String> getManagingOrganizations(Long userId, boolean onlyApproved) {
        Map<Long, String> orgs = new LinkedHashMap<>();
        // A null user gets an empty map without any query.
        if (userId == null) {
            return orgs;
        }
        try {
            Map<Long, String> names = getOrganizationNames();
            // First source: the user's own admin rows, filtered by approval when asked.
            Criteria crit = new Criteria(new Column(ORG_ADMIN_TABLE, "USERID"), userId, QueryConstants.EQUAL); //No I18N
            if (onlyApproved) {
                crit = crit.and(approved(ORG_ADMIN_TABLE));
            }
            Iterator<?> it = adminRows(crit).getRows(ORG_ADMIN_TABLE);
            while (it.hasNext()) {
                Long orgId = toLong(((Row) it.next()).get("ORGANIZATIONID")); //No I18N
                // The name is null for an id that getOrganizationNames does not hold.
                orgs.put(orgId, names.get(orgId));
            }
            // Second source: every group the user belongs to, with the group's organizations
            // filtered by approval when asked.
            DataObject groups = PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_UserGroupMembers", new Criteria(new Column("Ptrx_UserGroupMembers", "USERID"), userId, QueryConstants.EQUAL)); //No I18N
            Iterator<?> git = groups.getRows("Ptrx_UserGroupMembers"); //No I18N
            while (git.hasNext()) {
                Long groupId = toLong(((Row) git.next()).get("USERGROUPID")); //No I18N
                for (String orgId : getManagingOrgsForUserGroup(groupId, onlyApproved).keySet()) {
                    orgs.put(Long.valueOf(orgId), names.get(Long.valueOf(orgId)));
                }
            }
            // Third source: the organizations the user is account manager of, added whatever
            // onlyApproved says. An id found by several sources keeps a single entry.
            for (Long orgId : getOrgsForAccMgr(userId)) {
                orgs.put(orgId, names.get(orgId));
            }
        }
        catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
        }
        return orgs;
    }

    public Map<String, String> getManagingOrgsForUserGroup(Long userGroupId) {
        // The public form counts approved group rights only.
        return getManagingOrgsForUserGroup(userGroupId, true);
    }

    private Map<String, String> getManagingOrgsForUserGroup(Long userGroupId, boolean onlyApproved) {
        Map<String, String> orgs = new LinkedHashMap<>();
        try {
            Criteria crit = new Criteria(new Column(ORG_UG_TABLE, "USERGROUPID"), userGroupId, QueryConstants.EQUAL); //No I18N
            if (onlyApproved) {
                crit = crit.and(approved(ORG_UG_TABLE));
            }
            Iterator<?> it = userGroupRows(crit).getRows(ORG_UG_TABLE);
            while (it.hasNext()) {
                Long orgId = toLong(((Row) it.next()).get("ORGANIZATIONID")); //No I18N
                // Each row costs a name lookup through getOrganizationName.
                orgs.put(String.valueOf(orgId), getOrganizationName(orgId));
            }
        }
        catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
        }
        return orgs;
    }

    public void addUserToOrganizationMapping(Long userId, Long orgId) throws Exception {
        Criteria crit = new Criteria(new Column(ORG_ADMIN_TABLE, "ORGANIZATIONID"), orgId, QueryConstants.EQUAL).and(new Criteria(new Column(ORG_ADMIN_TABLE, "USERID"), userId, QueryConstants.EQUAL)); //No I18N
        DataObject dobj = adminRows(crit);
        // A new mapping is stored approved by the signed-in user. An existing row, pending or not,
        // is left as it is.
        if (!dobj.containsTable(ORG_ADMIN_TABLE)) {
            Row row = new Row(ORG_ADMIN_TABLE);
            row.set("ORGANIZATIONID", orgId); //No I18N
            row.set("USERID", userId); //No I18N
            row.set("APPROVEDBY", PasstrixliteUtil.getUserId()); //No I18N
            dobj.addRow(row);
            PersistenceHandler.persistence.update(dobj);
        }
    }

    /**
     * The names of the organizations of these names that exist, by id.
     */
    public HashMap<Long, String> getOrganizationIdsFromOrgNames(String[] organizationNames) {
        HashMap<Long, String> ids = new HashMap<>();
        Map<Long, String> names = getOrganizationNames();
        // Names must match exactly, ignoring case. Unknown names are left out, and organizations
        // that share a name are all returned.
        for (String wanted : organizationNames) {
            for (Map.Entry<Long, String> e : names.entrySet()) {
                if (e.getValue() != null && e.getValue().equalsIgnoreCase(wanted)) {
                    ids.put(e.getKey(), e.getValue());
                }
            }
        }
        return ids;
    }

    /**
     * Adds a client organization with the next free id range and a new agent key; returns its id.
     */
    public Long addOrganization(String name, String loginUrl, Long managerId, String dept, String location, String city, String state, String country, String zipcode) throws Exception {
        // The new range starts one past the highest end already used, or at 0 when none exists.
        // Example: with 0..9999999999999 taken, the new organization gets
        // 10000000000000..19999999999999.
        long start = 0;
        for (Long[] range : getOrganizationIdRange().values()) {
            if (range[1] != null && range[1] >= start) {
                start = range[1] + 1;
            }
        }
        DataObject dobj = PersistenceHandler.getNewDO();
        Row row = new Row(ORG_TABLE);
        row.set("ORGANIZATIONNAME", name); //No I18N
        row.set("LOGINURL", loginUrl); //No I18N
        row.set("ORGTYPE", MSPUtil.generalOrgType); //No I18N
        row.set("MANAGERID", managerId); //No I18N
        row.set("DEPT", dept); //No I18N
        row.set("LOCATION", location); //No I18N
        row.set("CITY", city); //No I18N
        row.set("STATE", state); //No I18N
        row.set("COUNTRY", country); //No I18N
        row.set("ZIPCODE", zipcode); //No I18N
        row.set("IDRANGESTART", start); //No I18N
        row.set("IDRANGEEND", start + orgIdRange - 1); //No I18N
        row.set("AGENTKEY", newAgentKey()); //No I18N
        dobj.addRow(row);
        // The id column is filled in by the add, so it is read back from the returned object.
        dobj = PersistenceHandler.persistence.add(dobj);
        return toLong(dobj.getFirstRow(ORG_TABLE).get("ORGANIZATIONID")); //No I18N
    }

    private static String newAgentKey() {
        // Builds 20 characters, each drawn uniformly by SecureRandom from the 62 letters and
        // digits.
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"; //No I18N
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(20);
        for (int i = 0; i < 20; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * After a new organization: its account manager may manage it, the event is audited and the
     * manager told by mail. Returns the message for the user.
     */
    public String doPostProcessingForNewOrg(Long orgId, Long loginUserId, String orgName, Long managerId) throws Exception {
        // The steps run in order: mapping, audit, mail. A mail failure throws after the
        // organization and the mapping are already stored.
        if (managerId != null) {
            addUserToOrganizationMapping(managerId, orgId);
        }
        PersistenceHandler.userAudit(orgName, PasstrixliteUtil.getLoginName(), ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName()), AuditConstants.addOrganizationSuccess, I18NUserUtil.getMsg("java.OrganizationUtil.Organization_added", orgName)); //No I18N
        if (managerId != null) {
            sendOrgWelcomeMail(orgName, managerId, true);
        }
        return I18NUserUtil.getMsg("java.OrganizationUtil.Organization_added", orgName); //No I18N
    }

    /**
     * Makes sure the MSP organization's row exists and is marked as such.
     */
    public void updateMSPOrgDetails() throws Exception {
        // Only marks an existing row; when the MSP row is missing, nothing is added.
        Long mspOrgId = toLong(getMSPOrgId());
        DataObject dobj = orgRows(new Criteria(new Column(ORG_TABLE, "ORGANIZATIONID"), mspOrgId, QueryConstants.EQUAL)); //No I18N
        if (dobj.containsTable(ORG_TABLE)) {
            Row row = dobj.getFirstRow(ORG_TABLE);
            row.set("ORGTYPE", MSPUtil.mspOrgType); //No I18N
            dobj.updateRow(row);
            PersistenceHandler.persistence.update(dobj);
        }
    }

    /**
     * Gives every organization without an agent key a new one.
     */
    public void updateOrgAlphaNumKeyForOrganizations() throws Exception {
        DataObject dobj = orgRows(null);
        Iterator<?> it = dobj.getRows(ORG_TABLE);
        // Writes once, and only when at least one row got a key.
        boolean changed = false;
        while (it.hasNext()) {
            Row row = (Row) it.next();
            if (row.get("AGENTKEY") == null) { //No I18N
                row.set("AGENTKEY", newAgentKey()); //No I18N
                dobj.updateRow(row);
                changed = true;
            }
        }
        if (changed) {
            PersistenceHandler.persistence.update(dobj);
        }
    }

    /**
     * Seeds the privacy settings of the thread's organization from conf/PassTrix/privacy-settings.xml
     * under the server home, when that file is there.
     */
    public void populatePrivacySettingsXML() throws Exception {
        // When server.home is unset, "." is used, which resolves against the working directory.
        String home = PasstrixliteUtil.getSystemProperty("server.home", "."); //No I18N
        java.io.File file = new java.io.File(home + java.io.File.separator + "conf" + java.io.File.separator + "PassTrix" + java.io.File.separator + "privacy-settings.xml"); //No I18N
        if (!file.exists()) {
            log.log(Level.INFO, "No privacy settings to seed: {0} is missing", file); //No I18N
            return;
        }
        DataAccess.add(Xml2DoConverter.transform(file.getPath()));
    }

    /** The organizations a user manages. */
    public static class User {

        public static Long[] getManagingOrganizations(Long userId) {
            // Counts approved rights only, in the order getManagingOrganizations found them.
            return getInstance().getManagingOrganizations(userId, true).keySet().toArray(new Long[0]);
        }

        /**
         * Criteria that keeps the rows of the organizations the user manages.
         */
        public static Criteria managingOrgsSubQueryCriteria(Long userId) {
            Long[] orgIds = getManagingOrganizations(userId);
            // An empty result uses -1, so the IN list is never empty.
            return new Criteria(new Column(ORG_TABLE, "ORGANIZATIONID"), orgIds.length == 0 ? new Long[]{-1L} : orgIds, QueryConstants.IN); //No I18N
        }
    }

    /** The users who manage an organization. */
    public static class Organization {

        public static Collection<Long> getManagers(Long orgId) {
            List<Long> users = new ArrayList<>();
            try {
                // Reads approved admin rows only; on a failure, the users read so far are
                // returned.
                Iterator<?> it = adminRows(new Criteria(new Column(ORG_ADMIN_TABLE, "ORGANIZATIONID"), orgId, QueryConstants.EQUAL).and(approved(ORG_ADMIN_TABLE))).getRows(ORG_ADMIN_TABLE); //No I18N
                while (it.hasNext()) {
                    users.add(toLong(((Row) it.next()).get("USERID"))); //No I18N
                }
            }
            catch (Exception e) {
                log.log(Level.SEVERE, e.getMessage(), e);
            }
            return users;
        }
    }
}
