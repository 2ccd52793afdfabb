package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AuditUtils {

    private static Logger log = Logger.getLogger(AuditUtils.class.getName());

    /**
     * The reference is final but the list is shared and mutable; its contents are read each time
     * the audits-feed query is built.
     */
    public static final ArrayList<String> AMP_OPERATION_TYPES = new ArrayList<>();

    /**
     * Builds a new list on each call, so a caller may change it without affecting any other
     * caller.
     */
    private static ArrayList<String> getPamAuditConstants() {
        ArrayList<String> pamAuditConstants = new ArrayList<>();
        pamAuditConstants.add("Vulnerability Scanner Settings Updated");
        pamAuditConstants.add("Vulnerability Scanner Settings Update Failed");
        pamAuditConstants.add("InsightVM Resource Type Association");
        pamAuditConstants.add("InsightVM Resource Type Association Removed");
        pamAuditConstants.add("InsightVM Credential Updated");
        pamAuditConstants.add("InsightVM Account Association Created");
        pamAuditConstants.add("InsightVM Account Association Deleted");
        pamAuditConstants.add("Sub-Node Deleted");
        pamAuditConstants.add("Sub-Node Delete Failed");
        pamAuditConstants.add("Application Scaling modified");
        pamAuditConstants.add("Application Scaling modify failed");
        pamAuditConstants.add("RPA User Added.");
        pamAuditConstants.add("RPA User Details Updated.");
        pamAuditConstants.add("RPA User Deleted.");
        pamAuditConstants.add("RPA Integration Enabled.");
        pamAuditConstants.add("RPA Integration Disabled.");
        pamAuditConstants.add("RPA User Access Request Approved.");
        pamAuditConstants.add("RPA User Access Request Rejected.");
        pamAuditConstants.add("RPA User App Token Expired.");
        pamAuditConstants.add("Unauthorized Access from the Integrated RPA Tool.");
        pamAuditConstants.add("Robotic Process Integration Accessed From an Unknown Host.");
        pamAuditConstants.add("Account Privilege Elevated");
        pamAuditConstants.add("Account Privilege Elevation Failed");
        pamAuditConstants.add("Account Privilege Elevation Revoked");
        pamAuditConstants.add("Account Privilege Elevation Revoke Failed");
        pamAuditConstants.add("Audits Fetched");
        pamAuditConstants.add("Audits Fetch Failed");
        pamAuditConstants.add("Remote App Only Share Given");
        pamAuditConstants.add("Remote App Only Share Revoked");
        pamAuditConstants.add("RemoteApp Associated");
        pamAuditConstants.add("RemoteApp Association Failed");
        pamAuditConstants.add("RemoteApp Created");
        pamAuditConstants.add("RemoteApp Creation Failed");
        pamAuditConstants.add("RemoteApp Deleted");
        pamAuditConstants.add("RemoteApp Deletion Failed");
        pamAuditConstants.add("RemoteApp Disassociated");
        pamAuditConstants.add("RemoteApp Modification Failed");
        pamAuditConstants.add("RemoteApp Modified");
        pamAuditConstants.add("Authorized App Privilege Elevated");
        pamAuditConstants.add("Authorized App Privilege Elevation Failed");
        pamAuditConstants.add("Authorized App Privilege Elevation Triggered");
        pamAuditConstants.add("Self Service Privilege Elevation");
        pamAuditConstants.add("Unauthorized App Elevation Triggered");
        pamAuditConstants.add("Linux Agent Installed");
        pamAuditConstants.add("Linux Agent Started");
        pamAuditConstants.add("Linux Agent Stopped");
        pamAuditConstants.add("Linux Agent Updated");
        pamAuditConstants.add("Self-Service Privilege Elevation Configured");
        pamAuditConstants.add("Self-Service Privilege Elevation Removed");
        pamAuditConstants.add("Self-Service Privilege Elevation Modified");
        pamAuditConstants.add("Unauthorized Command Elevation Triggered");
        pamAuditConstants.add("Agent Resource Added");
        pamAuditConstants.add("Agent Installation Failed");
        pamAuditConstants.add("Agent Installed");
        pamAuditConstants.add("Agent Modules Modified");
        pamAuditConstants.add("Kubernetes Cluster Added");
        pamAuditConstants.add("Kubernetes Cluster Deleted");
        pamAuditConstants.add("Kubernetes Cluster Modified");
        pamAuditConstants.add("Access Policy Added");
        pamAuditConstants.add("Access Policy Modified");
        pamAuditConstants.add("Access Policy Approved");
        pamAuditConstants.add("Access Policy Rejected");
        pamAuditConstants.add("Access Policy Deleted");
        pamAuditConstants.add("Zero Trust Violation");
        pamAuditConstants.add("Resource Trust Score Configuration");
        pamAuditConstants.add("Resource Trust Score Weightage");
        pamAuditConstants.add("User Trust Score Configuration");
        pamAuditConstants.add("User Trust Score Weightage");
        pamAuditConstants.add("User Trust Score");
        pamAuditConstants.add("Resource Trust Score");
        pamAuditConstants.add("User Agent Configured");
        pamAuditConstants.add("Application Details Modified");
        return pamAuditConstants;
    }

    /**
     * Returns, per audit configuration CONF_ID, a one-entry map from the translated operation
     * label to its audits-feed flag, for enabled audits of the given type and category.
     */
    public static LinkedHashMap<Long, HashMap<String, Boolean>> getAuditOperationTypeForAuditsFeed(String auditType, String category, String userName) throws Exception {
        // Labels are matched and sorted in this user's language.
        String langId = I18NUtil.getLanguageId(userName);
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_LanguageMapping"));
        Column selColumn = new Column("Ptrx_LanguageMapping", "*");
        query.addSelectColumn(selColumn);
        query.addSelectColumn(new Column("Ptrx_AuditConfiguration", "*"));
        // Comparator 0 tests equality; below, 12 and 13 test that the translated text contains or
        // does not contain a word, and 8 tests membership in an array.
        Criteria crit = new Criteria(new Column("Ptrx_AuditConfiguration", "AUDIT_TYPE"), auditType, 0);
        // Join type 2 is an inner join, so only language rows whose base text equals a configured
        // operation type are returned.
        Join join = new Join("Ptrx_LanguageMapping", "Ptrx_AuditConfiguration", new String[]{"BASELANGUAGE"}, new String[]{"OPERATION_TYPE"}, 2);
        query.addJoin(join);
        String[] otString = new String[AMP_OPERATION_TYPES.size()];
        // This copies the shared list at call time; the copy is used only by the RAM-only filter.
        otString = AMP_OPERATION_TYPES.toArray(otString);
        query.addSortColumn(new SortColumn(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), true));
        if ("Account".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Account", 12));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Password", 13));
        } else if ("Password".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Password", 12));
            // Each and/or wraps the whole criterion built so far, so these alternatives are ORed
            // with the combined audit-type-and-Password test rather than nested under the
            // audit-type test.
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "License", 12));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "File", 12));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Key", 12));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Certificate", 12));
        } else if ("Resource".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Resource", 12));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Resource Group", 13));
        } else if ("ResourceGroup".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Resource Group", 12));
        } else if ("Connection".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Connection", 12));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Connection Group", 13));
        } else if ("ConnectionGroup".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Connection Group", 12));
        } else if ("Session".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Session", 12));
        } else if ("General".equals(category) && "ResourceAudit".equals(auditType)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Account", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Resource", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Session", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "License", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Password", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Key", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Certificate", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "File", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Connection", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Connection Group", 13));
        } else if ("User".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "User", 12));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "User Group", 13));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Password", 12));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Ownership", 12));
            // This audit-type test is ANDed onto the whole chain above, so it also binds the
            // Password and Ownership alternatives added by or.
            crit = crit.and(new Criteria(new Column("Ptrx_AuditConfiguration", "AUDIT_TYPE"), "UserAudit", 0));
        } else if ("UserGroup".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "User Group", 12));
        } else if ("UserAudit".equals(auditType) && "Organization".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_AuditConfiguration", "ISMSPAUDITTYPE"), true, 0));
        } else if ("UserAudit".equals(auditType) && "General".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "User", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Password", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Role", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Ownership", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_AuditConfiguration", "ISMSPAUDITTYPE"), false, 0));
        } else if ("Role".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Role", 12));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "User", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "User Group", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Password", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), "Ownership", 13));
            crit = crit.and(new Criteria(new Column("Ptrx_AuditConfiguration", "AUDIT_TYPE"), "UserAudit", 0));
        }
        // These tests wrap every branch above, OR alternatives included. A null or unmatched
        // category, or General with an audit type other than ResourceAudit or UserAudit, adds no
        // category filter at all.
        crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "LANGUAGEID"), langId, 0));
        crit = crit.and(new Criteria(new Column("Ptrx_AuditConfiguration", "ISAUDIT"), true, 0));
        if (FeatureEditionMapper.isRAMOnly()) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"), otString, 8));
        }
        query.setCriteria(crit);
        DataObject auditDO = PersistenceHandler.persistence.get(query);
        Iterator<?> it = auditDO.getRows("Ptrx_LanguageMapping");
        // The LinkedHashMap keeps rows in the order getRows returns them, which the sort on
        // translated text is meant to set.
        LinkedHashMap<Long, HashMap<String, Boolean>> auditMap = new LinkedHashMap<>();
        while (it.hasNext()) {
            Row languageRow = (Row) it.next();
            String translatedType = (String) languageRow.get("TRANSLATEDLANGUAGE");
            Row auditConfiguration = auditDO.getRow("Ptrx_AuditConfiguration", languageRow);
            Boolean isChecked = false;
            Long conf_Id = (Long) auditConfiguration.get("CONF_ID");
            // A null ISAUDITSFEED counts as not checked.
            isChecked = auditConfiguration.get("ISAUDITSFEED") != null ? (Boolean) auditConfiguration.get("ISAUDITSFEED") : false;
            HashMap<String, Boolean> baseLanguageAndCheckedMap = new HashMap<>();
            baseLanguageAndCheckedMap.put(translatedType, isChecked);
            // A repeated CONF_ID keeps its first position in the LinkedHashMap but takes the later
            // value.
            auditMap.put(conf_Id, baseLanguageAndCheckedMap);
        }
        return auditMap;
    }

    /**
     * Returns the number of active sessions, either overall or for one role, where Super
     * Administrator is a special case.
     */
    public static int getLoggedInUserCount(boolean isRole, String roleName) throws Exception {
        Table baseTable = new Table("AaaAccSession", "AaaAccSession");
        SelectQuery query = new SelectQueryImpl(baseTable);
        // This counts session rows, so an account with two active sessions counts twice.
        Column accountIdCountColumn = Column.getColumn("AaaAccSession", "ACCOUNT_ID").count();
        // -5 is java.sql.Types.BIGINT.
        accountIdCountColumn.setType(-5);
        query.addSelectColumn(accountIdCountColumn);
        query.setCriteria(
                new Criteria(Column.getColumn("AaaAccSession", "STATUS"), "ACTIVE", 0)
        );
        // With isRole false, the base query counts every active session whatever the role, and
        // roleName is ignored.
        if (isRole) {
            if ("Super Administrator".equals(roleName)) {
                // Handling for Super Admin.
                query = new SelectQueryImpl(baseTable);
                // A new query keeps a second count column and the base criteria off it. The chain
                // runs from session to account to login to Ptrx_SuperAdmin, so super
                // administrators are found by the ISSUPERADMIN flag, not by an AaaRole name.
                query.addJoin(new Join(baseTable, new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaAccSession", "ACCOUNT_ID"), Column.getColumn("AaaAccount", "ACCOUNT_ID"), 0), 2));
                query.addJoin(new Join(baseTable, new Table("AaaLogin", "AaaLogin"), new Criteria(Column.getColumn("AaaAccount", "LOGIN_ID"), Column.getColumn("AaaLogin", "LOGIN_ID"), 0), 2));
                query.addJoin(new Join(baseTable, new Table("Ptrx_SuperAdmin", "Ptrx_SuperAdmin"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_SuperAdmin", "USERID"), 0), 2));
                accountIdCountColumn = Column.getColumn("AaaAccSession", "ACCOUNT_ID").count();
                accountIdCountColumn.setType(-5);
                query.addSelectColumn(accountIdCountColumn);
                query.setCriteria(
                        new Criteria(Column.getColumn("AaaAccSession", "STATUS"), "ACTIVE", 0)
                                .and(new Criteria(Column.getColumn("Ptrx_SuperAdmin", "ISSUPERADMIN"), true, 0))
                );
            } else {
                // Handling for rest of the roles.
                query = new SelectQueryImpl(baseTable);
                // Inner joins drop sessions whose account holds no authorized role; the role name
                // must match exactly.
                query.addJoin(new Join(baseTable, new Table("AaaAuthorizedRole", "AaaAuthorizedRole"), new Criteria(Column.getColumn("AaaAccSession", "ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole", "ACCOUNT_ID"), 0), 2));
                query.addJoin(new Join(baseTable, new Table("AaaRole", "AaaRole"), new Criteria(Column.getColumn("AaaAuthorizedRole", "ROLE_ID"), Column.getColumn("AaaRole", "ROLE_ID"), 0), 2));
                accountIdCountColumn = Column.getColumn("AaaAccSession", "ACCOUNT_ID").count();
                accountIdCountColumn.setType(-5);
                query.addSelectColumn(accountIdCountColumn);
                query.setCriteria(
                        new Criteria(Column.getColumn("AaaRole", "NAME"), roleName, 0)
                                .and(new Criteria(Column.getColumn("AaaAccSession", "STATUS"), "ACTIVE", 0))
                );
            }
        }
        int loggedInUserCount = 0;
        try (
                SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
                // Execute the generated Select Query
                DataSet dataSet = selectQueryUtil.execute(query);
        ) {
            while (dataSet.next()) {
                // A count with no grouping yields one row, so the loop keeps that single value;
                // the BIGINT column is read back as an int.
                loggedInUserCount = dataSet.getResultSetAdapter().getInt(1);
            }
        } catch (Exception exception) {
            // A failed execution is logged and the method returns 0, the same as when no session
            // is active.
            log.log(Level.FINEST, exception.getMessage(), exception);
        }
        return loggedInUserCount;
    }

    /**
     * Returns the host names of the user's active sessions joined by " , ", or "-" when there are
     * none or the lookup fails; never null.
     */
    public static String getActiveSessionUserHost(Long userId) throws Exception {
        try {
            String userHostList = null;
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("AaaAccSession"));
            Column col = new Column("AaaAccSession", "*");
            queryImpl.addSelectColumn(col);
            Join join = null;
            join = new Join("AaaAccSession", "AaaAccount", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, 2);
            queryImpl.addJoin(join);
            join = new Join("AaaAccount", "AaaLogin", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2);
            queryImpl.addJoin(join);
            Criteria criteria = null;
            criteria = new Criteria(new Column("AaaLogin", "USER_ID"), userId, 0);
            criteria = criteria.and(new Criteria(new Column("AaaAccSession", "STATUS"), "Active", 0));
            queryImpl.setCriteria(criteria);
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            Iterator it = obj.getRows("AaaAccSession");
            while (it.hasNext()) {
                Row rw = (Row) it.next();
                String userHost = (String) rw.get("USER_HOST_NAME");
                // A null host on the first row leaves the list unset, so the next row starts it
                // again; a null host on a later row is appended as the text "null".
                if (userHostList == null) {
                    userHostList = userHost;
                } else {
                    // Hosts are not deduplicated, so each session adds its own entry.
                    userHostList = userHostList + " , " + userHost;
                }
            }
            if (userHostList == null) {
                userHostList = "-";
            }
            return userHostList;
        } catch (Exception e) {
            return "-";
        }
    }

}
