/*
 * Copies selected password accounts onto one or more destination resources in response to a web
 * view event, making up to 99 numbered duplicates per account on each resource. For each account
 * and destination pair, processViewEvent checks that the user manages or owns both resources. When
 * the caller is a super admin or owner, it skips accounts another user currently holds. It then
 * decides whether the real password may be carried over and builds new rows mirroring the source
 * account's password, settings, attributes, sharing, history and files. Each copy is persisted and
 * audited before the next one is named, and the static copyStarted flag is raised for the request
 * and lowered on every exit from the try block.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.SQLPasswordUtil;
import com.adventnet.passtrix.discovery.AMPConnector;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.pki.PKIDataProcessor;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.passtrix.remote.sap.SAPDBUtils;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.TOTPUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * View controller whose processViewEvent does all the work; apart from the shared copyStarted
 * flag, it keeps no per-request state in fields.
 */
public class CopyAccounts extends DefaultViewController implements WebConstants {
    private static Logger log = Logger.getLogger(CopyAccounts.class.getName());
    /**
     * Process-wide flag that is true while a copy request is running. It is set just before the
     * try block and cleared on each return path inside it, including the catch, so an Exception
     * does not leave it set.
     */
    public static boolean copyStarted = false;

    /**
     * share, accesscontrol, pwdHistory and commandControl are presence flags: their values are
     * only tested against null. Account ids and destination resource ids arrive as repeated
     * parameters, and the result goes back through WebViewAPI.sendResponse as a success flag with
     * a localized message.
     */
    public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String eventType) throws Exception {
        String share = request.getParameter("share");
        String accesscontrol = request.getParameter("accesscontrol");
        String pwdHistory = request.getParameter("pwdHistory");
        String[] accId = AuthorizationUtil.getParameterValues(request, "ACCOUNTID");
        String loginUser = PasstrixliteUtil.getUserName(request);
        long userId = PersistenceHandler.getUserId(request);
        String ipAddress = ClientUtil.getRemoteHost(request);
        String[] resources = AuthorizationUtil.getParameterValues(request, "DestResource");
        // These per-account arrays are indexed by the account position j. They are refilled from
        // the source account on each destination pass, so their values are the same for every
        // resource.
        String[] userList = new String[accId.length];
        String[] password = new String[accId.length];
        String[] notes = new String[accId.length];
        String[] domain = new String[accId.length];
        String[] passwdId = new String[accId.length];
        // One timestamp, taken at the start, is written to every new password and account row, so
        // all copies made by this request share the same TIMESTAMP.
        Long currentTime = System.currentTimeMillis();
        // This is parsed before the try block and before copyStarted is raised, so a missing or
        // non-numeric count throws NumberFormatException out of this method without touching the
        // flag.
        int numOfCopies = Integer.parseInt(request.getParameter("numOfCopies"));

        int numOfAccCopied = 0;
        // totAccSelected is compared with numOfAccCopied at the end to choose the all, none or
        // partial message.
        int totAccSelected = accId.length;
        boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
        // Holds the resource ids this user may manage or own; both the source and the destination
        // resource of each pair must appear in it.
        ArrayList manageOwnedResourceIds = ResourceUtils.getManagedOwnedResourceIds(userId, request);
        CopyAccounts.copyStarted = true;
        String commandControl = request.getParameter("commandControl");
        try {
            // Counts above 99 are rejected before any account is read. A count of zero or less
            // passes this check and makes the inner copy loop run no times.
            if(numOfCopies > 99) {
                CopyAccounts.copyStarted = false;
                return WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.CopyAccounts.Copying_accounts_failed_copyloop"), null);
            }
            for (int j = 0; j < accId.length; j++) {

                // Set when the source account is found in use; it ends the destination loop for
                // this account and keeps the account out of numOfAccCopied.
                boolean isAccountInUse = false;

                // Fetching the commandGroupIds configured for the account with ID accId[j]
                ArrayList<String> commandGroupIds = AMPConnector.ampAccess.getCommandGroupsForAccountAsStringArray(Long.parseLong(accId[j]));

                for (int i = 0; i < resources.length; i++) {

                    //Work flow for destination resource
                    Long resourceId = Long.valueOf(resources[i]);
                    String destResourceName = PersistenceHandler.getResourceName(resourceId);

                    // A new DataObject is created per destination resource. Rows from every copy
                    // made for this resource accumulate in it, and it is handed to persistence
                    // after each copy.
                    DataObject dataObj = PersistenceHandler.getNewDO();

                    String osType = PersistenceHandler.getOSType(resourceId);
                    String syncType = ResourceUtils.getSyncType(osType);
                    // isCertificate decides between copying the certificate row and copying the
                    // resource-group rows, and it also suppresses the PASSWDLENGTH and
                    // alphanumeric check.
                    boolean isCertificate = ResourceUtils.isCertificateType(osType);

                    //Work flow for source resource
                    String sourceResourceName = null;

                    Long accountId = Long.parseLong(accId[j]);
                    // The source resource is found through the account's password id: password id
                    // to resource name, then name to resource id. If there is no password id,
                    // sourceResourceName stays null and the resource id lookup is made with null.
                    Long passwordId = PersistenceHandler.getPasswordId(accountId);
                    if(passwordId != null) {
                        sourceResourceName = ResourceUtils.getResourceName(passwordId);
                    }
                    Long sourceResourceId = PersistenceHandler.getResourceId(sourceResourceName, null);

                    PersistenceHandler.getSyncType(sourceResourceId);

                    // Both ends must be managed or owned by the user. On failure, an
                    // access-forbidden audit entry is written and the whole request stops; copies
                    // already persisted for earlier pairs stay in place.
                    if(!manageOwnedResourceIds.contains(sourceResourceId) || !manageOwnedResourceIds.contains(resourceId)) {
                        PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.accessForbidden, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
                        log.log(Level.SEVERE, "Access to the view TwoFactorAction has been forbidden");
                        CopyAccounts.copyStarted = false;
                        return WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access"), null);
                    }
                    userList[j] = PMPUtils.getAccountName(accountId);
                    password[j] = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accountId));
                    notes[j] = PMPUtils.getAccountNotes(accountId);
                    domain[j] = ResourceUtils.getAccountDomainName(accountId);
                    // The source password id is kept as text; it is used to find the source
                    // Ptrx_PassBasedAuthen row and the active password holder.
                    passwdId[j] = Long.toString(PersistenceHandler.getPasswordId(Long.valueOf(accId[j])));
                    long resourceOwnerId = PMPUtils.getResourceOwnerId(sourceResourceId);
                    boolean isOwner = false;
                    // Ownership of the source resource, together with super-admin status, decides
                    // whether the in-use check applies and whether share permissions are checked.
                    if (resourceOwnerId == userId) {
                        isOwner = true;
                    }
                    // check whether the source account is in use by another user
                    long activePasswordHolder = AccessControlUtils.getActivePasswordHolder(Long.valueOf(passwdId[j]));
                    // The in-use check applies only to super admins and owners. If someone other
                    // than this user holds the password (holder id not 0), a copyFailed audit
                    // entry is written and break leaves the destination loop. The remaining
                    // resources are then skipped for this account, and it is not counted as
                    // copied.
                    if((isSuperAdmin || isOwner) && (activePasswordHolder != userId && (activePasswordHolder != 0L))) {
                        PersistenceHandler.resourceAudit(destResourceName, userList[j], loginUser, ipAddress, AuditConstants.copyFailed, I18NUserUtil.getMsg("java.CopyAccounts.Account_copied")+ " - "+ I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.CopyResources.Account_Used_by___user",new String[]{sourceResourceName,PMPUtils.getUserName(activePasswordHolder)}));
                        isAccountInUse = true;
                        break;
                    }
                    // When true, each copy gets its own new account name as its password instead
                    // of the source password, and neither the certificate nor the password history
                    // is copied.
                    boolean isUserNameAsPwd = false;
                    long accessControlId = AccessControlUtils.getAccountsAccessControlId(accountId);
                    boolean isAccessControlEnabled = AccessControlUtils.isRequestRequired(accessControlId, sourceResourceId, userId);
                    // Access control does not apply when the password can already be used
                    if(isAccessControlEnabled && (AccessControlUtils.isChangePasswordAllowed(passwordId, userId) == AccessControlUtils.AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber)){
                        isAccessControlEnabled = false;
                    }
                    // While access control is still in force, the copy does not receive the real
                    // password. Otherwise, a user who is neither super admin nor owner needs the
                    // account shared with "complete" permission, and help-desk retrieval on the
                    // account also forces the account-name password.
                    if(isAccessControlEnabled){
                        isUserNameAsPwd = true;
                    }else{
                        if (!isSuperAdmin && !isOwner) {
                            ArrayList completeUsers = PMPReportUtils.getAccountSharedUsers(accountId, sourceResourceId, "complete", false, true);
                            if (!completeUsers.contains(userId)) {
                                isUserNameAsPwd = true;
                            }
                        }
                        if (!isUserNameAsPwd && HelpDeskUtil.isRetrievalHelpDeskEnabledOnAccount(userId, accountId)) {
                            isUserNameAsPwd = true;
                        }
                    }
                    // dobj keeps the result of the last persistence update for this resource; the
                    // PKI step after the copy loop reads the new Ptrx_Account rows from it.
                    DataObject dobj = PersistenceHandler.getNewDO();
                    for (int k = 0; k < numOfCopies; k++) {
                        String accountName = userList[j];
                        int num = 1;
                        // The loop keeps trying " - CopyN" suffixes from 1 upward while
                        // getAccountStatus returns false for the candidate name, and num restarts
                        // at 1 for every copy. Example: if it is false for "admin" and "admin -
                        // Copy1" but true for "admin - Copy2", the copy is named "admin - Copy2".
                        while (!PersistenceHandler.getAccountStatus(destResourceName, accountName)) {
                            accountName = userList[j] + " - Copy" + num;
                            num++;
                        }

                        // The new password row's PASSWDID is also set on the Ptrx_PassBasedAuthen,
                        // Ptrx_Account and certificate rows below, which links them to this row.
                        Row pass = new Row("Ptrx_Password");
                        pass.set("DESCRIPTION", notes[j]);
                        pass.set("TIMESTAMP", new Timestamp(currentTime));
                        String passVal = password[j];

                        if (isUserNameAsPwd) {
                            passVal = accountName;
                        }
                        boolean isAlphaNumeric = true;
                        // PASSWDLENGTH is set only for non-certificate accounts with a non-null
                        // value; in every other case ISALPHANUMERIC stays true.
                        if(!isCertificate && passVal != null) {
                            isAlphaNumeric = ClientUtil.isAlphaNumericPassword(passVal);
                            pass.set("PASSWDLENGTH", passVal.length());
                        }

                        pass.set("ISALPHANUMERIC", isAlphaNumeric);
                        dataObj.addRow(pass);

                        // A Ptrx_PassBasedAuthen row is added only when the source password has
                        // one. Its value is encrypted under the same rule as passVal: the new
                        // account name or the source password.
                        DataObject passObj = PersistenceHandler.getObjects("Ptrx_PassBasedAuthen", "PASSWDID", passwdId[j]);
                        if (passObj.containsTable("Ptrx_PassBasedAuthen")) {
                            Row passwd = new Row("Ptrx_PassBasedAuthen");
                            passwd.set("PASSWDID", pass.get("PASSWDID"));
                            if(isUserNameAsPwd){
                                passwd.set("PASSWORD", PMPAPI.getInstance().getPMPED().encryptPassword(accountName));
                            } else {
                                passwd.set("PASSWORD", PMPAPI.getInstance().getPMPED().encryptPassword(password[j]));
                            }
                            dataObj.addRow(passwd);
                        }

                        // Most account settings and the custom COLUMN_* fields come from the
                        // source account's first Ptrx_Account row; RESOURCEID, PASSWDID,
                        // DOMAINNAME, LOGINNAME, TIMESTAMP and sync status are set fresh.
                        DataObject userAccountDO = PersistenceHandler.getObjects("Ptrx_Account", "ACCOUNTID", accountId);
                        Row accRow = null;
                        if (userAccountDO.containsTable("Ptrx_Account")) {
                            accRow = userAccountDO.getFirstRow("Ptrx_Account");
                        }
                        Row user = new Row("Ptrx_Account");
                        user.set("RESOURCEID", resourceId);
                        user.set("PASSWDID", pass.get("PASSWDID"));
                        user.set("PASSWDRULEID", accRow.get("PASSWDRULEID"));
                        user.set("DESCRIPTION", accRow.get("DESCRIPTION"));
                        user.set("COMPLIANTSTATUS",accRow.get("COMPLIANTSTATUS"));
                        user.set("COMPLIANTICON",accRow.get("COMPLIANTICON"));
                        user.set("COMPLIANTREASON",accRow.get("COMPLIANTREASON"));
                        user.set("EXPIRYSTATUS",accRow.get("EXPIRYSTATUS"));
                        // Sync status starts as "NotChecked" for every copy instead of being taken
                        // from the source.
                        user.set("PASSWRDSYNCSTATUS","NotChecked");
                        user.set("TIMESTAMP", new Timestamp(currentTime));
                        user.set("APPICATIONPORT",accRow.get("APPICATIONPORT"));
                        user.set("RESTARTSERVICE", accRow.get("RESTARTSERVICE"));
                        user.set("RESETLOCALSERVICE", accRow.get("RESETLOCALSERVICE"));
                        user.set("RESTARTAPPPOOL", accRow.get("RESTARTAPPPOOL"));
                        user.set("RESETSERVICE", accRow.get("RESETSERVICE"));
                        user.set("RESETAPPPOOL", accRow.get("RESETAPPPOOL"));
                        user.set("RESETSCHTASK", accRow.get("RESETSCHTASK"));
                        user.set("RESETIISWEBCONF", accRow.get("RESETIISWEBCONF"));
                        user.set("MONITORSTATUS",accRow.get("MONITORSTATUS"));
                        user.set("DOMAINNAME",domain[j]);
                        user.set("COLUMN_CHAR1",accRow.get("COLUMN_CHAR1"));
                        user.set("COLUMN_CHAR2",accRow.get("COLUMN_CHAR2"));
                        user.set("COLUMN_CHAR3",accRow.get("COLUMN_CHAR3"));
                        user.set("COLUMN_CHAR4",accRow.get("COLUMN_CHAR4"));
                        user.set("COLUMN_CHAR5",accRow.get("COLUMN_CHAR5"));
                        user.set("COLUMN_CHAR6",accRow.get("COLUMN_CHAR6"));
                        user.set("COLUMN_CHAR7",accRow.get("COLUMN_CHAR7"));
                        user.set("COLUMN_CHAR8",accRow.get("COLUMN_CHAR8"));
                        user.set("COLUMN_CHAR9",accRow.get("COLUMN_CHAR9"));
                        user.set("COLUMN_LONG1",accRow.get("COLUMN_LONG1"));
                        user.set("COLUMN_LONG2",accRow.get("COLUMN_LONG2"));
                        user.set("COLUMN_LONG3",accRow.get("COLUMN_LONG3"));
                        user.set("COLUMN_LONG4",accRow.get("COLUMN_LONG4"));
                        user.set("COLUMN_SCHAR1",accRow.get("COLUMN_SCHAR1"));
                        user.set("COLUMN_SCHAR2",accRow.get("COLUMN_SCHAR2"));
                        user.set("COLUMN_SCHAR3",accRow.get("COLUMN_SCHAR3"));
                        user.set("COLUMN_DATE1",accRow.get("COLUMN_DATE1"));
                        user.set("COLUMN_DATE2",accRow.get("COLUMN_DATE2"));
                        user.set("COLUMN_DATE3",accRow.get("COLUMN_DATE3"));
                        user.set("COLUMN_DATE4",accRow.get("COLUMN_DATE4"));
                        user.set("COLUMN_FILE1",accRow.get("COLUMN_FILE1"));
                        user.set("COLUMN_FILE2",accRow.get("COLUMN_FILE2"));
                        user.set("COLUMN_FILE3",accRow.get("COLUMN_FILE3"));
                        user.set("COLUMN_FILE4",accRow.get("COLUMN_FILE4"));
                        user.set("LOGINNAME", accountName);
                        dataObj.addRow(user);

                        //inserting sap user attribute
                        if ("sap".equalsIgnoreCase(syncType)) {
                            String sapUserType = SAPDBUtils.getSapUserType(accountId, false);
                            if (MSPUtil.isValid(sapUserType) && !SAPDBUtils.UNKNOWN.equals(sapUserType)) {
                                Row sapAccRow = new Row("Ptrx_SAPLogonAccountAttribute");
                                sapAccRow.set("ACCOUNTID", user.get("ACCOUNTID"));
                                sapAccRow.set("USER_TYPE", sapUserType);
                                dataObj.addRow(sapAccRow);
                            }
                        }

                        // inserting MSSQL user default database
                        if (SQLPasswordUtil.isdefDballowed(syncType)) {
                            DataObject userDefaultDatabaseDO = PersistenceHandler.getObjects("Ptrx_AccDefaultDatabase", "ACCOUNTID", accountId);
                            Row newDefaultDB = new Row("Ptrx_AccDefaultDatabase");
                            if (userDefaultDatabaseDO != null && userDefaultDatabaseDO.containsTable("Ptrx_AccDefaultDatabase")) {
                                Row userDefaultDBRow = userDefaultDatabaseDO.getRow("Ptrx_AccDefaultDatabase");
                                newDefaultDB.set("ACCOUNTID", user.get("ACCOUNTID"));
                                newDefaultDB.set("DEFAULTDATABASE", userDefaultDBRow.get("DEFAULTDATABASE"));
                            } else {
                                newDefaultDB.set("ACCOUNTID", user.get("ACCOUNTID"));
                                newDefaultDB.set("DEFAULTDATABASE", "");
                            }
                            dataObj.addRow(newDefaultDB);
                        }

                        // inserting user account attributes
                        DataObject userAccountAttributeDO = PersistenceHandler.getObjects("Ptrx_UserAccountAttributes", "ACCOUNTID", accountId);
                        // Only the first Ptrx_UserAccountAttributes row of the source is copied,
                        // re-pointed at the new account.
                        if (userAccountAttributeDO != null && userAccountAttributeDO.containsTable("Ptrx_UserAccountAttributes")) {
                            Row userAccAttRow = userAccountAttributeDO.getRow("Ptrx_UserAccountAttributes");
                            Row clAttributes = new Row("Ptrx_UserAccountAttributes");
                            clAttributes.set("ACCOUNTID", user.get("ACCOUNTID"));
                            clAttributes.set("REMOTEADDITIONENABLED", userAccAttRow.get("REMOTEADDITIONENABLED"));
                            clAttributes.set("USERHOMEDIRECTORY", userAccAttRow.get("USERHOMEDIRECTORY"));
                            clAttributes.set("SHELL",userAccAttRow.get("SHELL"));
                            clAttributes.set("INACTIVEDAYS", userAccAttRow.get("INACTIVEDAYS"));
                            clAttributes.set("EXPIRYTIME", userAccAttRow.get("EXPIRYTIME"));
                            dataObj.addRow(clAttributes);
                        }

                        // When the accesscontrol flag is sent and the source account has its own
                        // access control, that configuration is copied. Otherwise the destination
                        // resource's access control, if any, is mapped with CONFIG_TYPE 1.
                        if (accesscontrol != null && accessControlId != 0) {
                            // accessControlId here is the source account's own configuration, read
                            // before the copy loop, not the destination's.
                            // updateAccessControlTables returns the DataObject that replaces
                            // dataObj.
                            dataObj = AccessControlUtils.updateAccessControlTables(accessControlId, accountId, user, "Ptrx_AccountAccessControl", dataObj);
                        } else {
                            long resourceAccessControlId = AccessControlUtils.getResourceAccessControlId(resourceId);
                            if (resourceAccessControlId != 0) {
                                Row resourceAccessControl = new Row("Ptrx_AccessControlMapping");
                                resourceAccessControl.set("ACCESSCONTROL_ID", resourceAccessControlId);
                                resourceAccessControl.set("ACCOUNTID", user.get("ACCOUNTID"));
                                resourceAccessControl.set("CONFIG_TYPE", 1L);
                                dataObj.addRow(resourceAccessControl);
                            }
                        }

                        // Certificate data is not copied when the account-name password rule
                        // applies, so such copies get no Ptrx_CertBasedAuthen row.
                        if (isCertificate) {
                            DataObject certDO = PersistenceHandler.getObjects("Ptrx_CertBasedAuthen", "PASSWDID", PersistenceHandler.getPasswordId(accountId));
                            if (!isUserNameAsPwd && certDO.containsTable("Ptrx_CertBasedAuthen")) {
                                Row sourceCertRow = certDO.getRow("Ptrx_CertBasedAuthen");
                                Row certRow = new Row("Ptrx_CertBasedAuthen");
                                certRow.set("PASSWDID", pass.get("PASSWDID"));
                                certRow.set("FILENAME", sourceCertRow.get("FILENAME"));
                                certRow.set("CERTIFICATE", sourceCertRow.get("CERTIFICATE"));
                                dataObj.addRow(certRow);
                            }
                        } else {
                            // For non-certificate types, the fetched resource-group rows are
                            // reused with ACCOUNTID changed to the new account and added for
                            // insertion.
                            DataObject accResGrpDO = PersistenceHandler.getObjects("Ptrx_AccountResGroup", "ACCOUNTID", accountId);
                            if (accResGrpDO.containsTable("Ptrx_AccountResGroup")) {
                                Iterator accResGrpIterator = accResGrpDO.getRows("Ptrx_AccountResGroup");
                                while (accResGrpIterator.hasNext()) {
                                    Row accResGrpRow = (Row) accResGrpIterator.next();
                                    accResGrpRow.set("ACCOUNTID", user.get("ACCOUNTID"));
                                    dataObj.addRow(accResGrpRow);
                                }
                            }
                        }

                        // With the share flag present, every user and user-group share of the
                        // source account is carried over by re-pointing the fetched rows at the
                        // new account.
                        if (share != null) {
                            DataObject accountUserShareDO = PersistenceHandler.getObjects("Ptrx_AccountUser", "ACCOUNTID", accountId);
                            if (accountUserShareDO.containsTable("Ptrx_AccountUser")) {
                                Iterator accountUserShareIt = accountUserShareDO.getRows("Ptrx_AccountUser");
                                while (accountUserShareIt.hasNext()) {
                                    Row accountUserRow = (Row) accountUserShareIt.next();
                                    accountUserRow.set("ACCOUNTID", user.get("ACCOUNTID"));
                                    dataObj.addRow(accountUserRow);
                                }
                            }
                            DataObject accountUserGroupShareDO = PersistenceHandler.getObjects("Ptrx_AccountUserGroup", "ACCOUNTID", accountId);
                            if (accountUserGroupShareDO.containsTable("Ptrx_AccountUserGroup")) {
                                Iterator accountUserGroupShareIt = accountUserGroupShareDO.getRows("Ptrx_AccountUserGroup");
                                while (accountUserGroupShareIt.hasNext()) {
                                    Row accountUserGroupRow = (Row) accountUserGroupShareIt.next();
                                    accountUserGroupRow.set("ACCOUNTID", user.get("ACCOUNTID"));
                                    dataObj.addRow(accountUserGroupRow);
                                }
                            }
                        }

                        // History entries keep their original author, address, notes, time, status
                        // and audit id, but are bound to the destination resource and the new
                        // account.
                        if (pwdHistory != null && !isUserNameAsPwd) {
                            DataObject pwdHistoryDO = PersistenceHandler.getObjects("Ptrx_PasswordHistory", "ACCOUNTID", accountId);
                            if (pwdHistoryDO.containsTable("Ptrx_PasswordHistory")) {
                                Iterator pwdHistoryIt = pwdHistoryDO.getRows("Ptrx_PasswordHistory");
                                while (pwdHistoryIt.hasNext()) {
                                    Row oldPwdHistoryRow = (Row) pwdHistoryIt.next();
                                    Row pwdHistoryRow = new Row("Ptrx_PasswordHistory");
                                    pwdHistoryRow.set("PASSWORD", oldPwdHistoryRow.get("PASSWORD"));
                                    pwdHistoryRow.set("RESOURCEID", resourceId);
                                    pwdHistoryRow.set("ACCOUNTID", user.get("ACCOUNTID"));
                                    pwdHistoryRow.set("MODIFIEDBY", oldPwdHistoryRow.get("MODIFIEDBY"));
                                    pwdHistoryRow.set("IPADDRESS", oldPwdHistoryRow.get("IPADDRESS"));
                                    pwdHistoryRow.set("NOTES", oldPwdHistoryRow.get("NOTES"));
                                    pwdHistoryRow.set("TIMESTAMP", oldPwdHistoryRow.get("TIMESTAMP"));
                                    pwdHistoryRow.set("FILENAME", oldPwdHistoryRow.get("FILENAME"));
                                    pwdHistoryRow.set("CERTIFICATE", oldPwdHistoryRow.get("CERTIFICATE"));
                                    pwdHistoryRow.set("STATUS", oldPwdHistoryRow.get("STATUS"));
                                    pwdHistoryRow.set("AUDITID", oldPwdHistoryRow.get("AUDITID"));
                                    dataObj.addRow(pwdHistoryRow);
                                }
                            }
                        }

                        //LDAP DN
                        if(syncType.toUpperCase().equals("ORACLEID")){
                            DataObject ldapDnDO = PersistenceHandler.getObjects("Ptrx_LDAPAccountDN", "ACCOUNTID", accountId);
                            if (ldapDnDO.containsTable("Ptrx_LDAPAccountDN")) {
                                Row ldapDnDORow = ldapDnDO.getRow("Ptrx_LDAPAccountDN");
                                Row newldapDnDORow = new Row("Ptrx_LDAPAccountDN");
                                newldapDnDORow.set("ACCOUNTID", user.get("ACCOUNTID"));
                                newldapDnDORow.set("DISTINGUISHEDNAME", ldapDnDORow.get("DISTINGUISHEDNAME"));
                                dataObj.addRow(newldapDnDORow);
                            }
                        }

                        //ACC PROPERTIES
                        DataObject accAddFileObj = PersistenceHandler.getObjects("Ptrx_AccAddFileColumn","ACCOUNTID", accountId);
                        // File values are decrypted from the source row and re-encrypted with
                        // encryptCert for the new row, instead of being copied as stored bytes.
                        if (accAddFileObj.containsTable("Ptrx_AccAddFileColumn")) {
                            Iterator accAddFileIt = accAddFileObj.getRows("Ptrx_AccAddFileColumn");
                            while(accAddFileIt.hasNext()) {
                                Row r = (Row)accAddFileIt.next();
                                Row newRow = new Row("Ptrx_AccAddFileColumn");
                                newRow.set("ACCCOLUMNNAME", r.get("ACCCOLUMNNAME"));
                                newRow.set("ACCOUNTID", user.get("ACCOUNTID"));
                                InputStream certStream = PMPAPI.getInstance().getPMPED().decryptInputStream((InputStream)r.get("ACCFILEVALUE"));
                                newRow.set("ACCFILEVALUE", PMPAPI.getInstance().getPMPED().encryptCert(certStream));
                                dataObj.addRow(newRow);
                            }
                        }

                        // copying the command groups of the account
                        if (commandControl != null) {
                            // Adds the command group ids, fetched before the destination loop, to
                            // the new account rows in dataObj.
                            AMPConnector.ampAccess.updateCommandGroupIdsForAccountInDO(commandGroupIds, user, dataObj);
                        }

                        //inserting TOTP user attribute
                        TOTPUtils.updateTotpTables(dataObj, accountId, user);

                        // Persisting here, before the next copy is named, lets the name loop above
                        // see this copy. The audit entry records the new name on the destination
                        // together with the source account and resource.
                        dobj = PersistenceHandler.persistence.update(dataObj);
                        PersistenceHandler.resourceAudit(destResourceName, accountName, loginUser, ipAddress, AuditConstants.accountAdded,  I18NUtil.getMsg("java.CopyAccounts.Account_copied") + " - "+ I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.CopyAccounts.Account__copied_from__resource",new String[]{userList[j], sourceResourceName}));
                    }
                    // For PKI-supported OS types, every Ptrx_Account row in the last update result
                    // is registered with PKIDataProcessor, using the source account's private-key
                    // setting.
                    if (PKIDataIntegrationUtil.isPkiSupportedOs(osType)) {
                        Boolean isPkiEnabled = false;
                        isPkiEnabled = ResourceUtils.isPrivateKeyEnabledForAccount(accountId);
                        if (dobj.containsTable("Ptrx_Account")) {
                            Iterator it = dobj.getRows("Ptrx_Account");
                            while (it.hasNext()) {
                                Row newAccRow = (Row) it.next();
                                PKIDataProcessor.addAccount((Long) newAccRow.get("RESOURCEID"), (Long) newAccRow.get("ACCOUNTID"), (String) newAccRow.get("LOGINNAME"), isPkiEnabled);
                            }
                        }
                    }
                }
                // An account counts as copied once it passes every destination without being found
                // in use, even when numOfCopies produced no rows.
                if (!isAccountInUse) {
                    numOfAccCopied++;
                }
            }
            String message = "";
            // Example: with 3 accounts selected and 1 found in use, numOfAccCopied is 2, so the
            // partial message is built with 2 and 3.
            if (numOfAccCopied == totAccSelected) {
                message = I18NUserUtil.getMsg("java.CopyAccounts.Accounts_copied_successfully");
            } else if (numOfAccCopied == 0) {
                message = I18NUserUtil.getMsg("java.MoveAccounts._Accounts_copy_failed_ResourceAudit");
            } else {
                message = I18NUserUtil.getMsg("java.CopyAccounts._Accounts_copied_successfully_ResourceAudit",numOfAccCopied,totAccSelected);
            }

            CopyAccounts.copyStarted = false;
            return WebViewAPI.sendResponse(request, response, true, message, null);
        } catch (Exception e) {
            // Any exception during the copy ends the request with a generic failure message;
            // copies persisted earlier in the loop are not reversed here.
            e.printStackTrace();
            CopyAccounts.copyStarted = false;
            return WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.CopyAccounts.Copying_accounts_failed"), null);
        }
    }

}
