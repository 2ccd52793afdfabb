package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONArray;
import org.json.JSONObject;

public class PMPUtils {

    public static void deleteAutoLogonHelper(String[] ids, String loginUser, String ipAddress) throws Exception {
        if (ids != null) {
            int length = ids.length;
            Criteria cr = null;
            for (int i = 0; i < length; i++) {
                // Each id must parse as a long, or the lookup throws.
                String fileName = getHelperName(ids[i]);
                // Default helpers are neither deleted nor audited. The rest are OR-ed into one
                // criteria so a single delete removes them all.
                if (!isDefaultAutoLogonHelper(fileName)) {
                    if (cr == null) {
                        cr = new Criteria(new Column("Ptrx_AutoLogonHelper", "HELPERID"), ids[i], 0);
                    } else {
                        cr = cr.or(new Criteria(new Column("Ptrx_AutoLogonHelper", "HELPERID"), ids[i], 0));
                    }
                    // The audit is written per helper before the delete runs.
                    PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.PMPUtils.fileName___Auto_Logon", fileName), I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.autoLogonHelperDeleted, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.Auto_Logon_Helper_fileName_is", new String[]{fileName}));

                }
            }
            PersistenceHandler.delete(cr);
        }
    }

    public static String getHelperName(String helperId) throws Exception {
        // Returns an empty string when no helper has this id.
        String helperName = "";
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AutoLogonHelper", "HELPERID", new Long(helperId));
        if (dataObj.containsTable("Ptrx_AutoLogonHelper")) {
            helperName = (String) dataObj.getFirstValue("Ptrx_AutoLogonHelper", "HELPERNAME");
        }
        return helperName;
    }

    public static Long getHelperId(String helperName) throws Exception {
        // Returns 0 when no helper has this name.
        Long helperId = 0l;
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AutoLogonHelper", "HELPERNAME", helperName);
        if (dataObj.containsTable("Ptrx_AutoLogonHelper")) {
            helperId = (Long) dataObj.getFirstValue("Ptrx_AutoLogonHelper", "HELPERID");
        }
        return helperId;
    }

    public static List<Long> getHelperId() throws Exception {
        // Names without a helper row are skipped, so the list can hold fewer than three ids.
        String[] helperNameArray = {"Windows Remote Desktop", "SSH", "SQL"};
        List<Long> helperList = new ArrayList<Long>();
        for (String helperName : helperNameArray) {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AutoLogonHelper", "HELPERNAME", helperName);
            if (dataObj.containsTable("Ptrx_AutoLogonHelper")) {
                helperList.add((Long) dataObj.getFirstValue("Ptrx_AutoLogonHelper", "HELPERID"));
            }
        }

        return helperList;
    }

    /**
     * Returns an empty list when the OS type has no helpers mapped.
     */
    public static List<Long> getHelperIds(Long osId) throws Exception {
        DataObject obj = PersistenceHandler.getObjects("Ptrx_ResTypeAutoLogon", "OSID", osId);
        Iterator it = obj.getRows("Ptrx_ResTypeAutoLogon");
        List<Long> helperIds = new ArrayList<Long>();
        while (it.hasNext()) {
            Row rw = (Row) it.next();
            helperIds.add((Long) rw.get("HELPERID"));
        }
        return helperIds;
    }

    public static boolean isHelperApproved(String fileName) throws Exception {
        // Returns false when no helper has this name.
        boolean isHelperApproved = false;
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AutoLogonHelper", "HELPERNAME", fileName);
        if (dataObj.containsTable("Ptrx_AutoLogonHelper")) {
            Boolean isApproved = (Boolean) dataObj.getFirstValue("Ptrx_AutoLogonHelper", "ISAPPROVED");
            isHelperApproved = isApproved;
        }
        return isHelperApproved;
    }

    /**
     * Unknown modules return null, while a known module with no rows returns an empty array. Icon
     * and type name are HTML-encoded for direct use in markup.
     */
    public static JSONArray getResourceTypesWithIcons(Long primaryKey, String module) throws Exception {
        JSONArray jArr = new JSONArray();

        String tableName = null;
        String primaryColumnName = null;
        String osidColumnName = null;
        switch (module) {
            case "PasswordResetListener":
                tableName = "Ptrx_ResTypeListener";
                primaryColumnName = "LISTENERID";
                osidColumnName = "OSID";
                break;
            case "AutoLogonHelper":
                tableName = "Ptrx_ResTypeAutoLogon";
                primaryColumnName = "HELPERID";
                osidColumnName = "OSID";
                break;
            default:
                return null;
        }
        DataObject dataObj = PersistenceHandler.getObjects(tableName, primaryColumnName, primaryKey);
        if (dataObj.containsTable(tableName)) {
            Iterator it = dataObj.getRows(tableName);
            while (it.hasNext()) {
                JSONObject jObj = new JSONObject();
                Row row = (Row) it.next();
                Long osId = (Long) row.get(osidColumnName);

                DataObject dObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", "OSID", osId);
                Row r1 = dObj.getFirstRow("Ptrx_ResourceSystem");

                String os = (String) r1.get("OPERATINGSYSTEM");
                String icon = (String) r1.get("ICON");

                jObj.put("icon", PasstrixliteUtil.encodeHTMLAttribute(icon));
                jObj.put("resourceType", PasstrixliteUtil.encodeHTML(os));
                jArr.put(jObj);
            }
        }
        return jArr;
    }

    public static String getExecutableName(String helperId, String osType, Long resourceId, Long accountId, int isCmd, String ipAddress, String reason, String helpdeskRequestId) throws Exception {

        String userName = PasstrixliteUtil.getLoginName();
        Long userId = PersistenceHandler.getUserId(userName);
        Long passwdId = PersistenceHandler.getPasswordId(accountId);
        String resourceName = PersistenceHandler.getResourceName(resourceId);
        String dnsName = ResourceUtils.getDNSName(resourceId);
        String accountName = getAccountName(accountId);
        long accessControlId = AccessControlUtils.getAccessControlId(accountId);
        boolean retrievalReason = isSettingEnabled("RETRIEVALREASON") ? true : false;
        //helpdesk integration for automatic auto logon - START
        boolean retrievalHelpDesk = HelpDeskUtil.isRetrievalHelpDeskEnabledOnAccount(userId, accountId);
        if (retrievalReason) {
            retrievalReason = isUserOptionEnabled(userId, "RETRIEVALREASON") ? true : false;
        }
        // A blank reason gets a "not entered" text only when no reason is required, so the audit
        // message always has a value to show.
        if ((reason == null || reason.trim().equals("")) && !retrievalReason) {
            reason = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Not_Entered");
        }

        boolean helpdeskRetrieve = HelpDeskUtil.isHelpDeskRetrieve(userId);
        // Helpdesk retrieval forces the reason-bearing audit message even when the
        // retrieval-reason setting is off.
        retrievalReason = retrievalReason | helpdeskRetrieve;

        if (helpdeskRetrieve && autoLogonIsAudit(helperId, osType)) {
            HashMap resultMap = null;
            String auditReason = null;
            String hdReason = "";
            if ((helpdeskRequestId != null && !"".equals(helpdeskRequestId.trim()))
                    || retrievalHelpDesk) {
                resultMap = HelpDeskUtil.checkViewHelpDesk(helpdeskRequestId, passwdId, userId, "AUTOLOGON");
                auditReason = (String) resultMap.get("AUDITREASON");
                hdReason = auditReason + " - ";
            } else {
                // Without a request id or an account-level helpdesk rule, the audit shows a "not
                // entered" text in place of the id.
                helpdeskRequestId = I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.Not_Entered");
            }
            // The reason is rebuilt as "<audit reason> - <request id label>:<id> - <reason
            // label>:<reason>". The first part is present only when a request was checked.
            hdReason = hdReason + I18NUtil.getMsg("jsp.admin.HelpDeskIntegrate.helpdesk_request_id") + ":" + helpdeskRequestId + " - " + I18NUtil.getMsg("java.PasswordRotationUtil.Reason") + ":" + reason;
            reason = hdReason;
        }
        //helpdesk integration for automatic auto logon - END
        String password = "";
        String executable = "";
        String helperName = "";
        boolean isPasswordAudit = false;
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AutoLogonHelper", "HELPERID", new Long(helperId));
        if (dataObj.containsTable("Ptrx_AutoLogonHelper")) {
            // osType is matched in lower case ("windows", "linux"), unlike getClientOS values
            // compared in the request-based lookup. Any other osType returns an empty string with
            // no audit.
            if (osType != null && osType.equals("windows")) {
                helperName = (String) dataObj.getFirstValue("Ptrx_AutoLogonHelper", "HELPERNAME");
                executable = (String) dataObj.getFirstValue("Ptrx_AutoLogonHelper", "COMMAND_WINDOWS");
                // Placeholders are replaced with HTML-encoded values, and the password placeholder
                // is handled after the names so its check sees the final command text.
                executable = executable.replaceAll("\\%RESOURCE_NAME\\%", PasstrixliteUtil.encodeHTML(resourceName));
                executable = executable.replaceAll("\\%DNS_NAME\\%", PasstrixliteUtil.encodeHTML(dnsName));
                executable = executable.replaceAll("\\%ACCOUNT_NAME\\%", PasstrixliteUtil.encodeHTML(accountName));

                if (executable.indexOf("%PASSWORD%") != -1) {
                    // When a request is required and its status is not PASSWORD_CAN_BE_USED,
                    // password stays empty and the placeholder is replaced with an empty string.
                    if (AccessControlUtils.isRequestRequired(accessControlId, resourceId, userId)) {
                        int status = AccessControlUtils.getRequestStatus(passwdId, userId);
                        if (status == AccessControlUtils.AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber) {
                            password = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accountId));
                        }
                    } else {
                        password = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accountId));
                    }

                    executable = executable.replaceAll("\\%PASSWORD\\%", PasstrixliteUtil.encodeHTML(password));
                    isPasswordAudit = true;
                }
                // isCmd 1 keeps only the first space-separated token, the program to launch, and
                // records no access. For "mstsc /v:host", isCmd 1 gives "mstsc" and isCmd 2 gives
                // " /v:host". Any other value keeps the whole command. Access is audited only for
                // isCmd 2 or other values.
                if (isCmd == 1) {
                    String[] exec = executable.split(" ");
                    if (exec != null) {
                        executable = exec[0];
                    }
                } else if (isCmd == 2) {
                    // Each argument keeps a leading space, so the result starts with a space. The
                    // argument part carries the password, which is why this call records the
                    // access.
                    String[] exec = executable.split(" ");
                    if (exec != null) {
                        executable = "";
                        for (int i = 1; i < exec.length; i++) {
                            executable += " " + exec[i];
                        }
                        if (isPasswordAudit) {
                            PersistenceHandler.PasswordAccessed(resourceName, accountName, userId);
                            if (retrievalReason) {
                                PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieved, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.Retrieved_by_helperName__auto_0", new String[]{helperName, reason}), null, helpdeskRequestId);
                            } else {
                                PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieved, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.Retrieved_by_helperName__auto", new String[]{helperName}), null, helpdeskRequestId);
                            }
                        }
                    }
                } else {
                    if (isPasswordAudit) {
                        PersistenceHandler.PasswordAccessed(resourceName, accountName, userId);
                        if (retrievalReason) {
                            PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieved, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.Retrieved_by_helperName__auto_0", new String[]{helperName, reason}), null, helpdeskRequestId);
                        } else {
                            PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieved, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.Retrieved_by_helperName__auto", new String[]{helperName}), null, helpdeskRequestId);
                        }
                    }
                }
            } else if (osType != null && osType.equals("linux")) {
                helperName = (String) dataObj.getFirstValue("Ptrx_AutoLogonHelper", "HELPERNAME");
                executable = (String) dataObj.getFirstValue("Ptrx_AutoLogonHelper", "COMMAND_LINUX");
                executable = executable.replaceAll("\\%RESOURCE_NAME\\%", PasstrixliteUtil.encodeHTML(resourceName));
                executable = executable.replaceAll("\\%DNS_NAME\\%", PasstrixliteUtil.encodeHTML(dnsName));
                executable = executable.replaceAll("\\%ACCOUNT_NAME\\%", PasstrixliteUtil.encodeHTML(accountName));
                if (executable.indexOf("%PASSWORD%") != -1) {

                    if (AccessControlUtils.isRequestRequired(accessControlId, resourceId, userId)) {
                        int status = AccessControlUtils.getRequestStatus(passwdId, userId);
                        if (status == AccessControlUtils.AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber) {
                            password = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accountId));
                        }
                    } else {
                        password = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accountId));
                    }
                    executable = executable.replaceAll("\\%PASSWORD\\%", PasstrixliteUtil.encodeHTML(password));
                    PersistenceHandler.PasswordAccessed(resourceName, accountName, userId);
                    if (retrievalReason) {
                        PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieved, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.Retrieved_by_helperName__auto_0", new String[]{helperName, reason}), null, helpdeskRequestId);
                    } else {
                        PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordRetrieved, I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.PMPUtils.Retrieved_by_helperName__auto", new String[]{helperName}), null, helpdeskRequestId);
                    }
                }
            }
        }
        return executable;
    }

    public static ArrayList getAutoLogonHelper(Long osId, HttpServletRequest hreq) throws Exception {
        String osType = getClientOS(hreq);
        int accountStatus = 0;
        // The account attributes are read once and cleared, so a later call on the same request
        // falls back to accountStatus 0.
        if (hreq.getAttribute("AUTO_RES_ID") != null && hreq.getAttribute("AUTO_ACC_ID") != null) {
            long accountId = (Long) hreq.getAttribute("AUTO_ACC_ID");
            hreq.setAttribute("AUTO_RES_ID", null);
            hreq.setAttribute("AUTO_ACC_ID", null);
            long passwdId = PersistenceHandler.getPasswordId(accountId);
            Long userId = PersistenceHandler.getUserId(hreq);
            accountStatus = AccessControlUtils.isChangePasswordAllowed(passwdId, userId);
        }
        Table baseTable = new Table("Ptrx_AutoLogonHelper");
        SelectQuery query = new SelectQueryImpl(baseTable);
        String[] confJoinCol1 = {"HELPERID"};
        String[] confJoinCol2 = {"HELPERID"};

        Column confColumn = new Column("Ptrx_AutoLogonHelper", "*");
        query.addSelectColumn(confColumn);
        query.addSelectColumn(new Column("Ptrx_ResTypeAutoLogon", "*"));
        Join resourceConfJoin = new Join("Ptrx_AutoLogonHelper", "Ptrx_ResTypeAutoLogon", confJoinCol1, confJoinCol2, 2);
        query.addJoin(resourceConfJoin);
        Column col = new Column("Ptrx_ResTypeAutoLogon", "OSID");

        Criteria crit = new Criteria(col, osId, 0);
        crit = crit.and(new Criteria(new Column("Ptrx_AutoLogonHelper", "ISAPPROVED"), true, 0));
        query.setCriteria(crit);

        DataObject groupDO = PersistenceHandler.persistence.get(query);

        Iterator it = groupDO.getRows("Ptrx_AutoLogonHelper");
        ArrayList al = new ArrayList();
        while (it.hasNext()) {
            Row rw = (Row) it.next();
            String id = (String) rw.get("HELPERNAME");
            // With an unknown client OS, "COMMAND" stays as the command. It is listed only when
            // the password can be used, since it holds no placeholder.
            String command = "COMMAND";
            if (osType != null && osType.equals("Linux")) {
                command = (String) rw.get("COMMAND_LINUX");
            } else if (osType != null && osType.equals("Windows")) {
                command = (String) rw.get("COMMAND_WINDOWS");
            }
            if (command != null && !command.trim().equals("")) {
                // Unless the account's password can be used, only helpers whose command carries
                // the password placeholder are offered.
                if (accountStatus != AccessControlUtils.AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber) {
                    if (command.indexOf("%PASSWORD%") != -1) {
                        al.add(id.toString());
                    }
                } else {
                    al.add(id.toString());
                }
            }
            // Built-in helpers are added by name after the command check, so one name can appear
            // twice in the result.
            if ("Windows Remote Desktop".equals(id) || "Telnet".equals(id) || "SSH".equals(id) ||
                    id.equals("RDP Console Session") || id.equals("VNC") || id.equals("SQL") || "SFTP".equals(id) || "Legacy SSH".equals(id)) {
                if (id.equals("SQL")) {
                    // SQL and SFTP are offered only to users holding the matching feature role.
                    boolean isFeatureEnabled = hreq.isUserInRole(Roles.FeatureRole.get("AutoLogon_SQL").roleName);
                    if (isFeatureEnabled) {
                        al.add(id.toString());
                    }
                } else if ("SFTP".equals(id)) {
                    if (hreq.isUserInRole(Roles.FeatureRole.get("RemoteSession_FileTransfer").roleName)) {
                        al.add(id.toString());
                    }
                } else if ("Legacy SSH".equals(id) && !FeatureEditionMapper.isPMPOnly()) {
                    al.add(id.toString());
                } else {
                    al.add(id.toString());
                }
            }
        }
        return al;
    }

    public static ArrayList getAutoLogonHelper(Long osId) throws Exception {
        Table baseTable = new Table("Ptrx_AutoLogonHelper");
        SelectQuery query = new SelectQueryImpl(baseTable);
        String[] confJoinCol1 = {"HELPERID"};
        String[] confJoinCol2 = {"HELPERID"};

        Column confColumn = new Column("Ptrx_AutoLogonHelper", "*");
        query.addSelectColumn(confColumn);
        query.addSelectColumn(new Column("Ptrx_ResTypeAutoLogon", "*"));
        Join resourceConfJoin = new Join("Ptrx_AutoLogonHelper", "Ptrx_ResTypeAutoLogon", confJoinCol1, confJoinCol2, 2);
        query.addJoin(resourceConfJoin);
        Column col = new Column("Ptrx_ResTypeAutoLogon", "OSID");

        Criteria crit = new Criteria(col, osId, 0);
        crit = crit.and(new Criteria(new Column("Ptrx_AutoLogonHelper", "ISAPPROVED"), true, 0));
        query.setCriteria(crit);

        DataObject groupDO = PersistenceHandler.persistence.get(query);

        Iterator it = groupDO.getRows("Ptrx_AutoLogonHelper");
        ArrayList al = new ArrayList();
        while (it.hasNext()) {
            Row rw = (Row) it.next();
            String id = (String) rw.get("HELPERNAME");
            String command = "COMMAND";
            // Both commands are concatenated so a password placeholder in either one qualifies. A
            // null column adds the text "null" rather than leaving command null.
            command = (String) rw.get("COMMAND_LINUX");
            command += (String) rw.get("COMMAND_WINDOWS");
            if (command != null && !command.trim().equals("") && command.indexOf("%PASSWORD%") != -1) {
                al.add(id.toString());
            }
            // Unlike the request-based lookup, this list has no SFTP or Legacy SSH entries. SQL is
            // gated by edition support, not by a user role.
            if (id.equals("Windows Remote Desktop") || id.equals("Telnet") || id.equals("SSH") ||
                    id.equals("RDP Console Session") || id.equals("VNC") || id.equals("SQL")) {
                if (id.equals("SQL")) {
                    boolean isFeatureEnabled = Roles.FeatureRole.get("AutoLogon_SQL").isEditionSupported();
                    if (isFeatureEnabled) {
                        al.add(id.toString());
                    }
                } else {
                    al.add(id.toString());
                }
            }
        }
        return al;
    }

    /**
     * Resolves the OS id from its type name and delegates to the request-based lookup.
     */
    public static ArrayList getAutoLogonHelper(String osType, HttpServletRequest hreq) throws Exception {
        Long osId = PersistenceHandler.getOsId(osType);
        return getAutoLogonHelper(osId, hreq);
    }

}
