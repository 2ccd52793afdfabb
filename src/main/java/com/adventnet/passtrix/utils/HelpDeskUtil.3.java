package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MailTemplate.utils.MailTemplateDetails;
import com.adventnet.passtrix.MailTemplateUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers for help desk integration settings kept in the Ptrx_HelpDesk* tables and for the
 * help desk flags in Ptrx_AccessControl. Most lookups catch their own exceptions and report false,
 * an empty table or null.
 */
public class HelpDeskUtil {

    private static Logger log = Logger.getLogger(HelpDeskUtil.class.getName());

    public static void clearOldHelpDeskPmpCriteriaConfig(Long appId) throws Exception {
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskApps"));
        Column column = new Column("Ptrx_HelpDeskApps", "*");
        queryImpl.addSelectColumn(column);
        Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_ID"), appId, 0);
        queryImpl.setCriteria(criteria);
        DataObject obj = PersistenceHandler.persistence.get(queryImpl);
        // The flag and criteria text are cleared before the detail rows are deleted. If the delete
        // fails, the app row already reads as not configured while detail rows remain.
        if (obj.containsTable("Ptrx_HelpDeskApps")) {
            Row firstRow = obj.getFirstRow("Ptrx_HelpDeskApps");
            firstRow.set("PMPHELPDESKCRITERIA", "");
            firstRow.set("ISPMPHELPDESKCRITERIACONF", Boolean.valueOf(false));
            obj.updateRow(firstRow);
        }
        // This runs even when no app row matched. In that case it writes back an unchanged, empty
        // result.
        PersistenceHandler.persistence.update(obj);
        Criteria crit = new Criteria(new Column("Ptrx_HelpDeskPmpCriteriaDetails", "APP_ID"), appId,
                0);
        PersistenceHandler.delete(crit);
    }

    public static void clearOldHelpDeskCnCriteriaConfig(Long appId) throws Exception {
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskApps"));
        Column column = new Column("Ptrx_HelpDeskApps", "*");
        queryImpl.addSelectColumn(column);
        Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_ID"), appId, 0);
        queryImpl.setCriteria(criteria);
        DataObject obj = PersistenceHandler.persistence.get(queryImpl);
        // The flag and criteria text are cleared before the detail rows are deleted. If the delete
        // fails, the app row already reads as not configured while detail rows remain.
        if (obj.containsTable("Ptrx_HelpDeskApps")) {
            Row r = obj.getFirstRow("Ptrx_HelpDeskApps");
            r.set("HELPDESKCRITERIA", "");
            r.set("ISHELPDESKCRITERIACONF", Boolean.valueOf(false));
            obj.updateRow(r);
        }
        PersistenceHandler.persistence.update(obj);
        Criteria crit = new Criteria(new Column("Ptrx_HelpDeskCnCriteriaDetails", "APP_ID"), appId,
                0);
        PersistenceHandler.delete(crit);
    }

    /**
     * True when at least one criteria row exists for the app. Only the ID column is fetched
     * because presence is all that is checked.
     */
    public static boolean isHelpDeskCriteriaConfig(Long appId) throws Exception {
        Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskCriteriaDetails", "APP_ID"), appId,
                0);
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCriteriaDetails"));
        Column column = new Column("Ptrx_HelpDeskCriteriaDetails", "HELPDESKCRITERIA_ID");
        queryImpl.addSelectColumn(column);
        queryImpl.setCriteria(criteria);
        DataObject obj = PersistenceHandler.persistence.get(queryImpl);
        if (obj.containsTable("Ptrx_HelpDeskCriteriaDetails")) {
            return true;
        }
        return false;
    }

    /**
     * True when at least one column-criteria row exists for the app.
     */
    public static boolean isHelpDeskCnCriteriaConfig(Long appId) throws Exception {
        Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskCnCriteriaDetails", "APP_ID"), appId,
                0);
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCnCriteriaDetails"));
        Column column = new Column("Ptrx_HelpDeskCnCriteriaDetails", "HELPDESKCOLUMNCRITERIA_ID");
        queryImpl.addSelectColumn(column);
        queryImpl.setCriteria(criteria);
        DataObject obj = PersistenceHandler.persistence.get(queryImpl);
        if (obj.containsTable("Ptrx_HelpDeskCnCriteriaDetails")) {
            return true;
        }
        return false;
    }

    public static boolean isHelpDeskCustomImplConfig(Long appId) throws Exception {
        Criteria criteria = new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "APP_ID"), appId,
                0);
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCustomImplDetails"));
        Column column = new Column("Ptrx_HelpDeskCustomImplDetails", "*");
        queryImpl.addSelectColumn(column);
        queryImpl.setCriteria(criteria);
        DataObject obj = PersistenceHandler.persistence.get(queryImpl);
        if (obj.containsTable("Ptrx_HelpDeskCustomImplDetails")) {
            return true;
        }
        return false;
    }

    public static boolean isHelpDeskAdvancedImplConfig(String appName) throws Exception {
        Long appId = getHelpDeskAppId(appName);
        return isHelpDeskAdvancedImplConfig(appId);
    }

    /**
     * True only when the app's row also has ISADVANCEDIMPLCONF set.
     */
    public static boolean isHelpDeskAdvancedImplConfig(Long appId) throws Exception {
        Criteria criteria1 = new Criteria(new Column("Ptrx_HelpDeskApps", "APP_ID"), appId, 0);
        Criteria criteria2 = new Criteria(new Column("Ptrx_HelpDeskApps", "ISADVANCEDIMPLCONF"), Boolean.valueOf(true),
                0);
        Criteria criteria = criteria1.and(criteria2);
        DataObject dobj = PersistenceHandler.getObjects("Ptrx_HelpDeskApps", criteria);
        if (dobj.containsTable("Ptrx_HelpDeskApps")) {
            return true;
        }
        return false;
    }

    public static boolean isHelpDeskAdvancedImplApproved(String appName) throws Exception {
        Long appId = getHelpDeskAppId(appName);
        return isHelpDeskAdvancedImplApproved(appId);
    }

    /**
     * True only when the app's implementation row has ISAPPROVED set. A missing row gives false.
     */
    public static boolean isHelpDeskAdvancedImplApproved(Long appId) throws Exception {
        Criteria criteria1 = new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "APP_ID"), appId,
                0);
        Criteria criteria2 = new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "ISAPPROVED"),
                Boolean.valueOf(true), 0);
        Criteria criteria = criteria1.and(criteria2);
        DataObject dobj = PersistenceHandler.getObjects("Ptrx_HelpDeskCustomImplDetails", criteria);
        if (dobj.containsTable("Ptrx_HelpDeskCustomImplDetails")) {
            return true;
        }
        return false;
    }

    /**
     * True when any app is both configured and marked for advanced implementation.
     */
    public static boolean isHelpDeskAdvancedImplConfig() throws Exception {
        Criteria criteria1 = new Criteria(new Column("Ptrx_HelpDeskApps", "ISCONF"), Boolean.valueOf(true),
                0);
        Criteria criteria2 = new Criteria(new Column("Ptrx_HelpDeskApps", "ISADVANCEDIMPLCONF"), Boolean.valueOf(true),
                0);
        Criteria criteria = criteria1.and(criteria2);
        DataObject dobj = PersistenceHandler.getObjects("Ptrx_HelpDeskApps", criteria);
        if (dobj.containsTable("Ptrx_HelpDeskApps")) {
            return true;
        }
        return false;
    }

    public static boolean helpdeskClassConfigSetting(String appName, String className, String description, String owner,
            String approvalOwner, String customHelpDeskName, String userName, String ipAddress)
            throws Exception {
        try {
            if (!Roles.FeatureRole.get("HelpDeskIntegration").isEditionSupported()) {
                return false;
            }
            // A non-numeric owner makes parseLong throw; the catch below turns that into a plain
            // false with only a FINEST log entry, so callers cannot tell bad input from a failed
            // save.
            Long ownerId = Long.parseLong(owner);
            Long approvalOwnerId = null;
            // An empty approvalOwner means no approval mail is sent. A null approvalOwner is not
            // treated as empty: it reaches parseLong, throws, and the method returns false.
            if (!"".equals(approvalOwner)) {
                approvalOwnerId = Long.parseLong(approvalOwner);
            }
            DataObject data = PersistenceHandler.persistence.get("Ptrx_HelpDeskCustomImplDetails", (Criteria) null);
            PersistenceHandler.persistence.update(data);
            DataObject dobj = PersistenceHandler.getNewDO();
            Row actionRow = new Row("Ptrx_HelpDeskCustomImplDetails");
            Long appId = getHelpDeskAppId(appName);
            if (appId.equals(null)) {
                return false;
            }
            // When the "Others" app is the one currently configured, the help desk must be
            // force-disabled before its class is replaced. If that fails, nothing is changed.
            if (appName.equals("Others") && appId.equals(HelpDeskUtil.getConfiguredHelpDeskApp())) {
                boolean disableCheck = HelpDeskUtil.forceDisableHelpDesk(userName, ipAddress);
                if (!disableCheck) {
                    return false;
                }
            }
            // The previous class config for this app is cleared before the new row is added.
            // getHelpDeskCustomImplSettings keeps only the last row it reads, so several rows per
            // app would make its result depend on row order.
            clearOldHelpDeskClassConfig(appId, userName, ipAddress);
            actionRow.set("APP_ID", appId);
            actionRow.set("IMPLEMENTATION_CLASS", className);
            actionRow.set("DESCRIPTION", description);
            actionRow.set("OWNER", ownerId);
            // A newly added class always starts unapproved, so isHelpDeskAdvancedImplApproved
            // reports false for this app until the row is approved elsewhere.
            actionRow.set("APPROVEDBY", ownerId);
            actionRow.set("ISAPPROVED", Boolean.valueOf(false));
            dobj.addRow(actionRow);
            PersistenceHandler.persistence.update(dobj);
            // The custom display name is stored only for the "Others" app, and only when it
            // differs from the stored value.
            if ((customHelpDeskName != null) && (!customHelpDeskName.equals(PMPUtils.getConfiguration("HELPDESKOTHERSNAME")))
                    && appName.equals("Others")) {
                PMPUtils.updateConfiguration("HELPDESKOTHERSNAME", customHelpDeskName);
            }
            PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName,
                    ipAddress, AuditConstants.helpdeskSettings,
                    I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),
                            "java.AccessControlUtils.HelpDesk_Integration_Class_Impl_Added",
                            new String[] { HelpDeskUtil.getAppDisplayName(appName), className, description }));
            if (approvalOwnerId != null) {
                sendMailNotification(userName, appName, approvalOwnerId, className, description);
            }
            return true;
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return false;
    }

    public static boolean helpdeskClassConfigSettingUpdate(String appName, String description, String owner,
            String approvalOwner, String customHelpDeskName, String userName, String ipAddress)
            throws Exception {
        // The edition check is outside the try block, so an exception thrown by it propagates
        // instead of becoming false.
        if (!Roles.FeatureRole.get("HelpDeskIntegration").isEditionSupported()) {
            return false;
        }
        try {
            Long approvalOwnerId = null;
            if (!"".equals(approvalOwner)) {
                approvalOwnerId = Long.parseLong(approvalOwner);
            }
            Long appId = getHelpDeskAppId(appName);
            if (appId.equals(null)) {
                return false;
            }
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "APP_ID"), appId,
                    0);
            DataObject data = PersistenceHandler.getObjects("Ptrx_HelpDeskCustomImplDetails", crit);
            Row actionRow = data.getFirstRow("Ptrx_HelpDeskCustomImplDetails");
            // Only DESCRIPTION changes here. The existing implementation class is read back so the
            // audit entry and mail can name it.
            String implClass = (String) actionRow.get("IMPLEMENTATION_CLASS");
            actionRow.set("DESCRIPTION", description);
            data.updateRow(actionRow);
            PersistenceHandler.persistence.update(data);
            if ((customHelpDeskName != null) && (!customHelpDeskName.equals(PMPUtils.getConfiguration("HELPDESKOTHERSNAME")))
                    && appName.equals("Others")) {
                PMPUtils.updateConfiguration("HELPDESKOTHERSNAME", customHelpDeskName);
            }
            PersistenceHandler.userAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName,
                    ipAddress, AuditConstants.helpdeskSettings,
                    I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),
                            "java.AccessControlUtils.HelpDesk_Integration_Class_Impl_Added",
                            new String[] { HelpDeskUtil.getAppDisplayName(appName), implClass, description }));
            if (approvalOwnerId != null) {
                sendMailNotification(userName, appName, approvalOwnerId, implClass, description);
            }
            return true;
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return false;
    }

    public static void sendMailNotification(String userName, String helpdeskName, Long userId, String implClass,
            String description) throws Exception {
        // A null recipient id means no approval owner, so no mail is sent.
        if (userId == null) {
            return;
        }
        String serverName = PasstrixliteUtil.getServerName();
        String auditName = PMPUtils.getUserAuditName(userId);
        String auditUserName = PMPUtils.getUserAuditName(userName);
        String url = PersistenceHandler.getAccessURL();
        String serverPort = ClientUtil.getServerPort();
        String emailAddress = PersistenceHandler.getEmail(userId);
        String[] toAddress = { emailAddress };
        if (url == null) {
            url = "https://" + serverName + ":" + serverPort;
        }
        String subject = I18NUserUtil.getMsg("java.MailTemplateConstants.Request_for_approval_from_Password");
        String message = I18NUserUtil.getMsg("java.HelpDeskUtil.Hi_auditNamebrbrauditUserName_has_added",
                new String[] { auditName, auditUserName });
        message = message + I18NUserUtil.getMsg("java.HelpDeskUtil.brbrstrongHelpDesk_name__stronghelpdeskNamebr",
                new String[] { helpdeskName });
        message = message + I18NUserUtil.getMsg("java.ListenerUtil.strongImplementation_class",
                new String[] { implClass });
        message = message + I18NUserUtil.getMsg("java.HelpDeskUtil.strongDescription", new String[] { description });
        message = message + I18NUserUtil.getMsg("java.ListenerUtil.brbrPlease__a_hrefurl_0", new String[] { url });
        Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(new Long(23L));
        // When stored template 23 has any details, its message and subject fully replace the text
        // built above, after placeholder substitution.
        if (templateDetails.size() != 0) {
            message = (String) templateDetails.get("MESSAGE");
            subject = (String) templateDetails.get("SUBJECT");
            MailTemplateDetails mailTempDetails = MailTemplateDetails.ticketingSystemTemplate(userId, auditUserName,
                    implClass, description, helpdeskName, url);
            message = MailTemplateUtils.replaceTemplateWithData(message, mailTempDetails, 23L, false);
            subject = MailTemplateUtils.replaceTemplateWithData(subject, mailTempDetails, 23L, true);
        }
        // The mail goes only to the approver's address and is sent as UTF-8 HTML.
        ClientUtil.sendMail(toAddress, subject, message, null, "text/html;charset=UTF-8", false);
    }

    public static Hashtable getHelpDeskCustomImplSettings(String appName) throws Exception {
        Long appId = getHelpDeskAppId(appName);
        Hashtable helpdeskCred = new Hashtable();
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCustomImplDetails"));
            Column column = new Column("Ptrx_HelpDeskCustomImplDetails", "*");
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "APP_ID"), appId,
                    0);
            queryImpl.addSelectColumn(column);
            queryImpl.setCriteria(crit);
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            if (obj.containsTable("Ptrx_HelpDeskCustomImplDetails")) {
                // If several rows match, each one overwrites the same two keys, so the last row
                // read wins. Hashtable rejects null values: a row with a null DESCRIPTION throws
                // after ClassName is already stored, and the catch returns that partial map.
                Iterator it = obj.getRows("Ptrx_HelpDeskCustomImplDetails");
                while (it.hasNext()) {
                    Row rw = (Row) it.next();
                    String className = (String) rw.get("IMPLEMENTATION_CLASS");
                    String description = (String) rw.get("DESCRIPTION");
                    helpdeskCred.put("ClassName", className);
                    helpdeskCred.put("Description", description);
                }
            }
            // The result is never null. An app with no row gives an empty table.
            return helpdeskCred;
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return helpdeskCred;
    }

    public static Hashtable getHelpDeskCustomImplSettings() throws Exception {
        Hashtable helpdeskCred = new Hashtable();
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_HelpDeskCustomImplDetails"));
            Column column = new Column("Ptrx_HelpDeskCustomImplDetails", "*");
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskCustomImplDetails", "APP_ID"),
                    HelpDeskUtil.getConfiguredHelpDeskApp(), 0);
            queryImpl.addSelectColumn(column);
            queryImpl.setCriteria(crit);
            DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            if (obj.containsTable("Ptrx_HelpDeskCustomImplDetails")) {
                Iterator it = obj.getRows("Ptrx_HelpDeskCustomImplDetails");
                while (it.hasNext()) {
                    Row rw = (Row) it.next();
                    String className = (String) rw.get("IMPLEMENTATION_CLASS");
                    String description = (String) rw.get("DESCRIPTION");
                    helpdeskCred.put("ClassName", className);
                    helpdeskCred.put("Description", description);
                }
            }
            return helpdeskCred;
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return helpdeskCred;
    }

    /**
     * Returns the APP_ID of the first row with ISCONF set. Returns null when no app is configured
     * or the lookup fails. If several rows are flagged, only the first is used.
     */
    public static Long getConfiguredHelpDeskApp() throws Exception {
        Long appId = null;
        try {
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskApps", "ISCONF"), Boolean.valueOf(true),
                    0);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_HelpDeskApps", crit);
            if (dataObj.containsTable("Ptrx_HelpDeskApps")) {
                Row r = dataObj.getFirstRow("Ptrx_HelpDeskApps");
                appId = (Long) r.get("APP_ID");
            }
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return appId;
    }

    /**
     * Returns true only when the access control row exists and both HELPDESK_APPROVAL and STATUS
     * are true. Null columns count as false, and errors give false.
     */
    public static boolean isHelpDeskApproveEnabledOnRequest(long accessControlId) {
        try {
            DataObject obj = PersistenceHandler.getObjects("Ptrx_AccessControl", "ACCESSCONTROL_ID",
                    Long.valueOf(accessControlId));
            boolean helpdeskapprovalval = false;
            boolean statusval = false;
            if (!obj.containsTable("Ptrx_AccessControl")) {
                return false;
            }
            Row rw = obj.getRow("Ptrx_AccessControl");
            Boolean isHelpDeskApprove = (Boolean) rw.get("HELPDESK_APPROVAL");
            Boolean status = (Boolean) rw.get("STATUS");
            if (isHelpDeskApprove != null) {
                helpdeskapprovalval = isHelpDeskApprove.booleanValue();
            }
            if (status != null) {
                statusval = status.booleanValue();
            }
            if ((statusval == false) || (helpdeskapprovalval == false)) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return false;
    }

    /**
     * True when any access control row has both help desk approval and STATUS enabled.
     */
    public static boolean isHelpDeskAccessControlConfigured() throws Exception {
        try {
            Criteria criteria = new Criteria(new Column("Ptrx_AccessControl", "HELPDESK_APPROVAL"),
                    Boolean.valueOf(true), 0);
            Criteria criteria2 = new Criteria(new Column("Ptrx_AccessControl", "STATUS"), Boolean.valueOf(true),
                    0);
            criteria = criteria.and(criteria2);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccessControl", criteria);
            if (!dataObj.containsTable("Ptrx_AccessControl")) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return false;
    }

    /**
     * Same condition as isHelpDeskApproveEnabledOnRequest, but filtered in the query. Rows with
     * null flags do not match.
     */
    public static boolean isHelpDeskAccessControlConfigured(long accessControlId) throws Exception {
        try {
            Criteria criteria = new Criteria(new Column("Ptrx_AccessControl", "HELPDESK_APPROVAL"),
                    Boolean.valueOf(true), 0);
            Criteria criteria2 = new Criteria(new Column("Ptrx_AccessControl", "ACCESSCONTROL_ID"),
                    Long.valueOf(accessControlId), 0);
            Criteria criteria3 = new Criteria(new Column("Ptrx_AccessControl", "STATUS"), Boolean.valueOf(true),
                    0);
            criteria = criteria.and(criteria2.and(criteria3));
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccessControl", criteria);
            if (!dataObj.containsTable("Ptrx_AccessControl")) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return false;
    }

    /**
     * True when any help desk app is marked as configured.
     */
    public static boolean isHelpDeskIntegrateConfigured() throws Exception {
        try {
            Criteria crit = new Criteria(new Column("Ptrx_HelpDeskApps", "ISCONF"), Boolean.valueOf(true),
                    0);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_HelpDeskApps", crit);
            if (!dataObj.containsTable("Ptrx_HelpDeskApps")) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return false;
    }
}
