/*
 * Handles a move-accounts view event and relocates each selected account onto the resource named
 * by the DestResource parameter. For each account ID it runs a series of eligibility checks, and
 * any failing check audits the account as moveFailed and skips it. An eligible account is rebuilt
 * as new rows in one shared DataObject, which is persisted once per eligible account; its password
 * ID is then queued for deletion. The public static moveStarted flag is raised before the work
 * starts and lowered before each of the three responses. The response message depends on how many
 * selected accounts were copied.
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
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.pki.PKIDataProcessor;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.passtrix.remote.sap.SAPDBUtils;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.LandingServerUtils;
import com.adventnet.passtrix.utils.TOTPUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Controller that moves accounts to another resource. Each selected account is copied onto the
 * destination as a new account, and the source accounts are deleted together after every account
 * has been handled, or when the request ends early.
 */
public class MoveAccounts extends DefaultViewController implements WebConstants{
    private static Logger log = Logger.getLogger(MoveAccounts.class.getName());
    /**
     * Shared across all requests through this class, because it is static and not guarded: it is
     * set true before the loop and set false on the access-denial return, the normal return and
     * the exception return.
     */
    static public boolean moveStarted = false;

    public MoveAccounts() {
    }

    /**
     * Optional flags "share", "pwdHistory", "accesscontrol" and "commandControl" take effect when
     * present with any value, since each is only tested against null. The result is always a
     * response from WebViewAPI.sendResponse whose boolean is false on access denial or an
     * exception and true otherwise, even if no account was moved.
     */
    public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String eventType)throws Exception {
        String share = request.getParameter("share");
        String accesscontrol = request.getParameter("accesscontrol");
        String pwdHistory = request.getParameter("pwdHistory");
        // Each entry is parsed with Long.parseLong inside the try block, so a non-numeric ID ends
        // the request through the catch block after deleting the sources of accounts already
        // copied.
        String[] accId = AuthorizationUtil.getParameterValues(request, "ACCOUNTID");
        String loginUser = PasstrixliteUtil.getUserName(request);
        long userId = PersistenceHandler.getUserId(request);
        Boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId);
        String ipAddress = ClientUtil.getRemoteHost(request);
        String resource = request.getParameter("DestResource");
        // These arrays are indexed by the loop counter j, so slot j always belongs to accId[j];
        // slots of skipped accounts are filled but never used afterwards.
        String[] userList = new String[accId.length];
        String[] password = new String[accId.length];
        String[] notes = new String[accId.length];
        String[] domain = new String[accId.length];
        String[] passwdId = new String[accId.length];
        // Holds the source password IDs of accounts whose copies have been saved. The deletion
        // calls after the loop, in the denial branch and in the catch block all read it, so a
        // source is only removed once its copy exists.
        ArrayList<String> passwordToBeDeleted = new ArrayList<String>();
        // Taken once, so every password row and account row created by this request shares the
        // same timestamp.
        Long currentTime = System.currentTimeMillis();
        // The destination ID comes straight from the request; a missing or non-numeric value
        // throws here, before the try block, so the catch block does not handle it.
        Long resourceId = Long.valueOf(resource);
        String osType = PersistenceHandler.getOSType(resourceId);
        Long osId = PersistenceHandler.getOsId(osType);
        String syncType = ResourceUtils.getSyncType(osType);
        ArrayList<String> autoLogonHelpers = PMPUtils.getAutoLogonHelper(osId);
		// Command groups are copied later only when this is true: the destination's OS offers an
		// SSH auto-logon helper or its sync type is windowsdomain, and the request also carries
		// commandControl.
		boolean doesDestResourceSupportCommandControl = autoLogonHelpers.contains("SSH")
				|| "windowsdomain".equals(syncType);
        String destResourceName = PersistenceHandler.getResourceName(resourceId);
        DataObject dataObj = PersistenceHandler.getNewDO();
        moveStarted = true;
        int numOfAccCopied = 0;
        int totAccSelected = accId.length;
		String commandControl = request.getParameter("commandControl");
		// Used below in contains checks against both the source and destination resource IDs; both
		// must appear in it or the request is refused.
		ArrayList manageOwnedResourceIds=ResourceUtils.getManagedOwnedResourceIds(userId, request);
		try {
        // The loop gathers details first, then checks eligibility, then builds and saves rows;
        // every continue below leaves the source account untouched and out of the deletion list.
        for (int j = 0; j < accId.length; j++) {
            Long accountId = Long.parseLong(accId[j]);
            // Read before any eligibility check, so the command groups are fetched even for
            // accounts that are later skipped.
            ArrayList<String> commandGroupIds = AMPConnector.ampAccess
                    .getCommandGroupsForAccountAsStringArray(accountId);
            // The source resource ID is found by name lookup through the account's password ID,
            // rather than read from the account row.
            String sourceResourceName = ResourceUtils.getResourceName(PersistenceHandler.getPasswordId(accountId));
            userList[j] = PMPUtils.getAccountName(accountId);
            password[j] = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accountId));
            notes[j] = PMPUtils.getAccountNotes(accountId);
            domain[j] = ResourceUtils.getAccountDomainName(accountId);
            passwdId[j] = Long.toString(PersistenceHandler.getPasswordId(accountId));
            Long sourceResourceId = PersistenceHandler.getResourceId(sourceResourceName, null);
            // Both the source and the destination must be among the user's managed or owned
            // resources. A denial ends the whole request, not just this account. The sources of
            // accounts already copied are deleted before returning.
            if(!manageOwnedResourceIds.contains(sourceResourceId)||!manageOwnedResourceIds.contains(resourceId))
            {
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"),loginUser,ipAddress,AuditConstants.accessForbidden,I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
                log.log(Level.SEVERE,"Access to the view TwoFactorAction has been forbidden");
                PersistenceHandler.deleteAccounts(passwordToBeDeleted.toArray(new String[passwordToBeDeleted.size()]), loginUser, ipAddress);
                moveStarted = false;
                return WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AccessControlAction.You_are_not_allowed_to_access"), null);
            }
            // An account counts as owned when the source resource's owner is the current user;
            // ownership changes both the password-holder check and the sharing check below.
            long resourceOwnerId = PMPUtils.getResourceOwnerId(sourceResourceId);
            boolean isOwner = false;
            boolean isLSAccount = LandingServerUtils.isAccountUsedByLandingServer(accountId);
            if (resourceOwnerId == userId)
            {
                isOwner = true;
            }
            // Zero means nobody currently holds the password. Example: owner and user 5, holder 7
            // gives a skip; holder 0 or 5 passes this check.
            long activePasswordHolder = AccessControlUtils.getActivePasswordHolder(Long.valueOf(passwdId[j]));
            HashMap isAccountUsedForSettings = ResourceUtils.isAccountUsedForSettings(accountId);
            // Only an owner is stopped here; a non-owner whose account is held by someone else is
            // not tested by this condition.
            if (isOwner && activePasswordHolder != userId && activePasswordHolder != 0)
            {
                PersistenceHandler.resourceAudit(destResourceName, userList[j], loginUser, ipAddress,
                        AuditConstants.moveFailed, I18NUtil.getMsg("java.MoveAccounts.Account_moved") + " - "
                                + I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),
                                "java.CopyResources.Account_Used_by___user_move",
                                new String[] { sourceResourceName, PMPUtils.getUserName(Long.valueOf(activePasswordHolder)) }));
                continue;
            }   
            // Accounts in use by a landing server are never moved; the audit uses the
            // delete-action message for that case.
            if (isLSAccount)
            {
                String message = I18NUserUtil
                        .getMsg("java.DeleteAccountAction.Account(s)_used_by_landing_server");
                PersistenceHandler.resourceAudit(destResourceName, userList[j], loginUser, ipAddress,
                        AuditConstants.moveFailed, message);
                continue;
            } 
            // A non-empty map means the account is referenced by some setting; its MESSAGE entry
            // is used as the audit text.
            if (isAccountUsedForSettings != null && !isAccountUsedForSettings.isEmpty())
            {
                String message = (String) isAccountUsedForSettings.get("MESSAGE");
                PersistenceHandler.resourceAudit(destResourceName, userList[j], loginUser, ipAddress,
                        AuditConstants.moveFailed, message);
                continue;
            } 
            // The private-key check runs only when SSH is licensed, so without that license
            // accounts linked to keys are not blocked here.
            if (FeatureEditionMapper.isSSHLicensed() &&
                    ResourceUtils.isPrivateKeyAvailableForAccount(accountId)) {
                String message = I18NUserUtil
                        .getMsg("java.DeleteAccountAction.Account(s)_associated_with_keys");
                PersistenceHandler.resourceAudit(destResourceName, userList[j], loginUser, ipAddress,
                        AuditConstants.moveFailed, message);
                continue;
            }
            // The same accessControlId is reused further down to decide whether the source's
            // access-control configuration is copied to the new account.
            long accessControlId = AccessControlUtils.getAccountsAccessControlId(accountId);
            boolean isAccessControlEnabled = AccessControlUtils.isRequestRequired(accessControlId, sourceResourceId, userId);
            // A required request is waived when the password is already usable by this user, that
            // is when isChangePasswordAllowed returns the PASSWORD_CAN_BE_USED state number.
            if (isAccessControlEnabled) {
                Long passwordId = PersistenceHandler.getPasswordId(accountId);
                if (AccessControlUtils.isChangePasswordAllowed(passwordId.longValue(), userId) ==
                        AccessControlUtils.AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber)
                {
                   isAccessControlEnabled = false;
                }
            }
            if (isAccessControlEnabled)
            {
                PersistenceHandler.resourceAudit(destResourceName, userList[j], loginUser, ipAddress,
                        AuditConstants.moveFailed, I18NUtil.getMsg("java.MoveAccounts.Account_moved") + " - "
                                + I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),
                                "java.CopyResources.Account_Used_by___user_move_access_control",
                                new String[] { loginUser, sourceResourceName }));
                continue;
            }
            // Super admins and owners bypass this check; anyone else must appear in the account's
            // complete-sharing user list for the source resource.
            if (!isSuperAdmin && !isOwner) {
                ArrayList completeUsers = PMPReportUtils.getAccountSharedUsers(accountId, sourceResourceId, "complete", false, true);
                if (!completeUsers.contains(userId)) {
                    PersistenceHandler.resourceAudit(destResourceName, userList[j], loginUser, ipAddress,
                            AuditConstants.moveFailed, I18NUtil.getMsg("java.MoveAccounts.Account_moved") + " - "
                                    + I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),
                                    "java.CopyResources.Account_Used_by___user_move_not_owned",
                                    new String[] { loginUser }));
                    continue;
                }
            }
            // Accounts with help-desk retrieval enabled for this user are refused.
            if (HelpDeskUtil.isRetrievalHelpDeskEnabledOnAccount(userId, accountId)) {
                PersistenceHandler.resourceAudit(destResourceName, userList[j], loginUser, ipAddress,
                        AuditConstants.moveFailed, I18NUtil.getMsg("java.MoveAccounts.Account_moved") + " - "
                                + I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),
                                "java.CopyResources.Account_Used_by___user_move_helpdesk",
                                new String[] { loginUser }));
                continue;
            }
            // Certificate sources have no usable plain password, so the password row records
            // length 0 and alphanumeric true instead of measuring the text.
            boolean isSourceTypeCertificate = ResourceUtils.isCertificateType(PersistenceHandler.getOSType(sourceResourceId));
            // New password row for the copied account
            Row pass = new Row("Ptrx_Password");
            pass.set("DESCRIPTION", notes[j]);
            pass.set("TIMESTAMP", new Timestamp(currentTime));
            if (isSourceTypeCertificate) {
                pass.set("PASSWDLENGTH", Integer.valueOf(0));
                pass.set("ISALPHANUMERIC", Boolean.TRUE);
            }
            else {
                // Example: a password "abc123" gives length 6, and the alphanumeric flag comes
                // from ClientUtil.isAlphaNumericPassword.
                String passVal = password[j];
                boolean isAlphaNumberic = ClientUtil.isAlphaNumericPassword(passVal);
                pass.set("PASSWDLENGTH", Integer.valueOf(passVal.length()));
                pass.set("ISALPHANUMERIC", Boolean.valueOf(isAlphaNumberic));
            }
            
            dataObj.addRow(pass);
            // The encrypted password is written only when the source had a password-based row; it
            // links to the new password row through pass.get("PASSWDID").
            DataObject passObj = PersistenceHandler.getObjects("Ptrx_PassBasedAuthen", "PASSWDID", passwdId[j]);
            if (passObj.containsTable("Ptrx_PassBasedAuthen")) {
                Row passwd = new Row("Ptrx_PassBasedAuthen");
                passwd.set("PASSWDID", pass.get("PASSWDID"));
                passwd.set("PASSWORD", PasstrixCryptoUtil.encrypt(password[j]));
                dataObj.addRow(passwd);
            }
            
            // Every setting below is copied from the first source account row, apart from the
            // fields this method sets itself: resource, password link, sync status, timestamp,
            // domain and login name.
            DataObject userAccountDO = PersistenceHandler.getObjects("Ptrx_Account", "ACCOUNTID", accountId);
            Row accRow = null;
            if (userAccountDO.containsTable("Ptrx_Account"))
            {
                accRow = userAccountDO.getFirstRow("Ptrx_Account");
            }
            Row user = new Row("Ptrx_Account");
            user.set("RESOURCEID", resourceId);
            user.set("PASSWDID", pass.get("PASSWDID"));
            user.set("PASSWDRULEID", accRow.get("PASSWDRULEID"));
            user.set("DESCRIPTION", accRow.get("DESCRIPTION"));
            user.set("RECORDRDPSESSION", accRow.get("RECORDRDPSESSION"));
            user.set("RECORDCLISESSION", accRow.get("RECORDCLISESSION"));
            user.set("COMPLIANTSTATUS",accRow.get("COMPLIANTSTATUS"));
            user.set("COMPLIANTICON", accRow.get("COMPLIANTICON"));
            user.set("COMPLIANTREASON", accRow.get("COMPLIANTREASON"));
            user.set("EXPIRYSTATUS", accRow.get("EXPIRYSTATUS"));
            // The sync status is reset rather than copied, because the copy on the destination has
            // not yet been checked.
            user.set("PASSWRDSYNCSTATUS", "NotChecked");
            user.set("TIMESTAMP", new Timestamp(currentTime));
            user.set("APPICATIONPORT", accRow.get("APPICATIONPORT"));
            user.set("RESTARTSERVICE", accRow.get("RESTARTSERVICE"));
            user.set("RESETLOCALSERVICE", accRow.get("RESETLOCALSERVICE"));
            user.set("RESTARTAPPPOOL", accRow.get("RESTARTAPPPOOL"));
            user.set("MONITORSTATUS", accRow.get("MONITORSTATUS"));
            user.set("DOMAINNAME", domain[j]);
            user.set("COLUMN_CHAR1", accRow.get("COLUMN_CHAR1"));
            user.set("COLUMN_CHAR2", accRow.get("COLUMN_CHAR2"));
            user.set("COLUMN_CHAR3", accRow.get("COLUMN_CHAR3"));
            user.set("COLUMN_CHAR4", accRow.get("COLUMN_CHAR4"));
            user.set("COLUMN_CHAR5", accRow.get("COLUMN_CHAR5"));
            user.set("COLUMN_CHAR6", accRow.get("COLUMN_CHAR6"));
            user.set("COLUMN_CHAR7", accRow.get("COLUMN_CHAR7"));
            user.set("COLUMN_CHAR8", accRow.get("COLUMN_CHAR8"));
            user.set("COLUMN_CHAR9", accRow.get("COLUMN_CHAR9"));
            user.set("COLUMN_LONG1", accRow.get("COLUMN_LONG1"));
            user.set("COLUMN_LONG2", accRow.get("COLUMN_LONG2"));
            user.set("COLUMN_LONG3", accRow.get("COLUMN_LONG3"));
            user.set("COLUMN_LONG4", accRow.get("COLUMN_LONG4"));
            user.set("COLUMN_SCHAR1", accRow.get("COLUMN_SCHAR1"));
            user.set("COLUMN_SCHAR2", accRow.get("COLUMN_SCHAR2"));
            user.set("COLUMN_SCHAR3", accRow.get("COLUMN_SCHAR3"));
            user.set("COLUMN_DATE1", accRow.get("COLUMN_DATE1"));
            user.set("COLUMN_DATE2", accRow.get("COLUMN_DATE2"));
            user.set("COLUMN_DATE3", accRow.get("COLUMN_DATE3"));
            user.set("COLUMN_DATE4", accRow.get("COLUMN_DATE4"));
            user.set("COLUMN_FILE1", accRow.get("COLUMN_FILE1"));
            user.set("COLUMN_FILE2", accRow.get("COLUMN_FILE2"));
            user.set("COLUMN_FILE3", accRow.get("COLUMN_FILE3"));
            user.set("COLUMN_FILE4", accRow.get("COLUMN_FILE4"));
            // Starts from the original name and appends a numbered suffix while getAccountStatus
            // returns false. Example: if "admin" and "admin - Copy1" are both taken, the loop
            // tries "admin - Copy1" and then "admin - Copy2", which it keeps.
            String accountName = userList[j];
            int num = 1;
            // Pick a name not yet used on the destination resource
            while(!PersistenceHandler.getAccountStatus(destResourceName, accountName))
            {
                accountName = userList[j]+" - "+"Copy"+num;
                num++;
            }
            user.set("LOGINNAME", accountName);
            dataObj.addRow(user);
            // The default-database row is always added for sync types that allow it; without a
            // source row the copy gets an empty string.
            if(SQLPasswordUtil.isdefDballowed(syncType))
            {
                DataObject userDefaultDatabaseDO= PersistenceHandler.getObjects("Ptrx_AccDefaultDatabase", "ACCOUNTID", accountId);
                Row newDefaultDB = new Row("Ptrx_AccDefaultDatabase");
                if(userDefaultDatabaseDO!=null && userDefaultDatabaseDO.containsTable("Ptrx_AccDefaultDatabase"))
                {
                    Row userDefaultDBRow = userDefaultDatabaseDO.getRow("Ptrx_AccDefaultDatabase");
                    newDefaultDB.set( "ACCOUNTID", user.get("ACCOUNTID"));
                    newDefaultDB.set( "DEFAULTDATABASE", userDefaultDBRow.get("DEFAULTDATABASE"));
                }
                else
                {
                    newDefaultDB.set( "ACCOUNTID", user.get("ACCOUNTID"));
                    newDefaultDB.set( "DEFAULTDATABASE", "");
                }
                dataObj.addRow(newDefaultDB);
            }
            // The SAP user type is copied only when it is valid and not SAPDBUtils.UNKNOWN.
            if("sap".equalsIgnoreCase(syncType))
            {
                String sapUserType = SAPDBUtils.getSapUserType(accountId, false);
                if (MSPUtil.isValid(sapUserType) && !SAPDBUtils.UNKNOWN.equals(sapUserType)) {
                    Row sapAccRow = new Row("Ptrx_SAPLogonAccountAttribute");
                    sapAccRow.set("ACCOUNTID", user.get("ACCOUNTID"));
                    sapAccRow.set("USER_TYPE", sapUserType);
                    dataObj.addRow(sapAccRow);

                }
            }
            // Only the first attributes row is copied, and only when the source has one.
            DataObject userAccountAttributeDO = PersistenceHandler.getObjects("Ptrx_UserAccountAttributes", "ACCOUNTID", accountId);
            if(userAccountAttributeDO!=null && userAccountAttributeDO.containsTable("Ptrx_UserAccountAttributes"))
            {
                Row userAccAttRow = userAccountAttributeDO.getRow("Ptrx_UserAccountAttributes");
                Row clAttributes = new Row("Ptrx_UserAccountAttributes");
                clAttributes.set( "ACCOUNTID", user.get("ACCOUNTID"));
                clAttributes.set( "REMOTEADDITIONENABLED", userAccAttRow.get("REMOTEADDITIONENABLED"));
                clAttributes.set( "USERHOMEDIRECTORY", userAccAttRow.get("USERHOMEDIRECTORY"));
                clAttributes.set( "SHELL", userAccAttRow.get("SHELL"));
                clAttributes.set( "INACTIVEDAYS", userAccAttRow.get("INACTIVEDAYS"));
                clAttributes.set( "EXPIRYTIME", userAccAttRow.get("EXPIRYTIME"));
                dataObj.addRow(clAttributes);
            }
            // Depends on the destination OS type, while isSourceTypeCertificate above depends on
            // the source; certificate data is copied only when the destination is a certificate
            // type.
            boolean isCertificate = ResourceUtils.isCertificateType(osType);
          //Handle Certificate values to be copied
            if(isCertificate)
            {
                DataObject certDO = PersistenceHandler.getObjects("Ptrx_CertBasedAuthen","PASSWDID",PersistenceHandler.getPasswordId(accountId));
            	if (certDO.containsTable("Ptrx_CertBasedAuthen")){
            	    // The certificate row is linked through the new password ID, not the account
            	    // ID, matching how the source row is found.
            	    Row sourceCertRow = certDO.getRow("Ptrx_CertBasedAuthen");
            	    	Row certRow = new Row("Ptrx_CertBasedAuthen");
            	    	certRow.set("PASSWDID",pass.get("PASSWDID"));
            	    	certRow.set("FILENAME", sourceCertRow.get("FILENAME"));
                        certRow.set("CERTIFICATE",sourceCertRow.get("CERTIFICATE"));
                        dataObj.addRow(certRow);
            	}
            	
            }
            else{
                // Resource-group rows fetched for the source account are repointed to the new
                // account ID and added as they are, not rebuilt.
                DataObject accResGrpDO = PersistenceHandler.getObjects("Ptrx_AccountResGroup", "ACCOUNTID", accountId);
                if(accResGrpDO.containsTable("Ptrx_AccountResGroup"))
                {
                    Iterator accResGrpIterator = accResGrpDO.getRows("Ptrx_AccountResGroup");
                    while (accResGrpIterator.hasNext()) {
                        Row accResGrpRow = (Row) accResGrpIterator.next();
                        accResGrpRow.set("ACCOUNTID", user.get("ACCOUNTID"));
                        dataObj.addRow(accResGrpRow);
                    }
                }
            }
            //Handle Sharing values to be copied
            if (share != null) {   
                // User and user-group sharing rows are repointed to the new account in the same
                // way as the resource-group rows.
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
            //Handle Password History values to be copied
            if (pwdHistory != null) {   
                // History rows keep their original timestamps, authors and audit IDs, but point to
                // the destination resource and the new account.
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
            // Handle DN for OracleID values to be copied
            if(syncType.toUpperCase().equals("ORACLEID"))
            {
            	// Only the first distinguished-name row is copied for ORACLEID sync types; the
            	// comparison uppercases syncType, so any letter case matches.
            	DataObject ldapDnDO = PersistenceHandler.getObjects("Ptrx_LDAPAccountDN", "ACCOUNTID", accountId);
            	if (ldapDnDO.containsTable("Ptrx_LDAPAccountDN")){
            		Row ldapDnDORow = ldapDnDO.getRow("Ptrx_LDAPAccountDN");
            		Row newldapDnDORow = new Row("Ptrx_LDAPAccountDN");
            		newldapDnDORow.set("ACCOUNTID",user.get("ACCOUNTID"));
            		newldapDnDORow.set("DISTINGUISHEDNAME", ldapDnDORow.get("DISTINGUISHEDNAME"));
            		dataObj.addRow(newldapDnDORow);
            	}
            }
            
            // Each additional file value is decrypted and encrypted again for the new row instead
            // of having its stored bytes copied.
            DataObject accAddFileObj = PersistenceHandler.getObjects("Ptrx_AccAddFileColumn","ACCOUNTID",accountId);
            if(accAddFileObj.containsTable("Ptrx_AccAddFileColumn")){
            	for (Iterator it=accAddFileObj.getRows("Ptrx_AccAddFileColumn");it.hasNext();){
            		Row r = (Row) it.next();
            		Row newRow = new Row("Ptrx_AccAddFileColumn");
            		newRow.set("ACCCOLUMNNAME",r.get("ACCCOLUMNNAME"));
            		newRow.set("ACCOUNTID",user.get("ACCOUNTID"));
            		InputStream certStream=PasstrixCryptoUtil.decrypt((InputStream) r.get("ACCFILEVALUE"));
            		newRow.set("ACCFILEVALUE",PasstrixCryptoUtil.encrypt(certStream));
            		dataObj.addRow(newRow);
            	}
            }
            
            // The account's own access control is carried over only when requested and present;
            // otherwise the destination resource's access control, if any, is mapped to the new
            // account.
            if (accesscontrol != null && accessControlId != 0L)
                dataObj = AccessControlUtils.updateAccessControlTables(accessControlId, accountId, user, "Ptrx_AccountAccessControl", dataObj);
            else {
                // This overwrites accessControlId for the current account only, and it is read
                // again at the top of the next iteration.
                accessControlId = AccessControlUtils.getResourceAccessControlId(resourceId);
                if (accessControlId != 0) {
                    Row resourceAccessControl = new Row("Ptrx_AccessControlMapping");
                    resourceAccessControl.set("ACCESSCONTROL_ID", Long.valueOf(accessControlId));
                    resourceAccessControl.set("ACCOUNTID", user.get("ACCOUNTID"));
                    resourceAccessControl.set("CONFIG_TYPE", Long.valueOf(1));
                    dataObj.addRow(resourceAccessControl);
                }
            }  
            // Uses the command-group IDs read at the start of this iteration for the source
            // account.
            if(commandControl!=null && doesDestResourceSupportCommandControl){
            	AMPConnector.ampAccess.updateCommandGroupIdsForAccountInDO(commandGroupIds, user, dataObj);
            }
            // TOTP tables are updated in the same DataObject, so they are saved in the same update
            // call as the account rows.
            TOTPUtils.updateTotpTables(dataObj,accountId,user);
            // dataObj is created once before the loop and never reset, so each update call
            // receives the rows added for this account along with those added in earlier
            // iterations.
            PersistenceHandler.persistence.update(dataObj);
            // PKI registration runs after the update, using the new account ID and the name picked
            // for the destination.
            if(PKIDataIntegrationUtil.isPkiSupportedOs(osType)){
                PKIDataProcessor.addAccount(resourceId,(Long)user.get("ACCOUNTID"),accountName);
            }
            // The success audit records the chosen destination name, the original account name and
            // the source resource name.
            PersistenceHandler.resourceAudit(destResourceName, accountName, loginUser, ipAddress, AuditConstants.accountAdded, I18NUtil.getMsg("java.MoveAccounts.Account_moved")+" - "+ I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.MoveAccounts.Account__moved_from__resource", new String[]{userList[j], sourceResourceName}));
            // The copy is saved; the source account is deleted after the loop
            passwordToBeDeleted.add(passwdId[j]);  
            numOfAccCopied++;
            
        }
        // The sources of all copied accounts are deleted in one call after the loop, so skipped
        // accounts keep their source.
        String [] str = new String[passwordToBeDeleted.size()];
        PersistenceHandler.deleteAccounts(passwordToBeDeleted.toArray(str), loginUser, ipAddress);
        passwordToBeDeleted.clear();
        String message = "";
        // Example: with 3 selected, 3 copied gives the success message, 0 gives the failure
        // message, and 2 gives the partial message built from 2 and 3.
        if(numOfAccCopied == totAccSelected) {
            message = I18NUserUtil.getMsg("java.MoveAccounts.Accounts_moved_successfully");
        }
        else if (numOfAccCopied == 0) {
            message = I18NUserUtil.getMsg("java.MoveAccounts._Accounts_moved_failed_ResourceAudit");
        }
        else {
            message = I18NUserUtil.getMsg("java.MoveAccounts._Accounts_moved_successfully_ResourceAudit", numOfAccCopied, totAccSelected);
        }
        moveStarted = false;
        return WebViewAPI.sendResponse(request, response, true, message, null);
    	}
        catch(Exception e) {
            e.printStackTrace();
            try {
                // Accounts whose copy was already saved still have their sources removed, so a
                // later failure does not leave both the copy and the original.
                PersistenceHandler.deleteAccounts(passwordToBeDeleted.toArray(new String[passwordToBeDeleted.size()]), loginUser, ipAddress);
            } catch (Exception ex) {
                // A deletion failure here is only logged, so the user still gets the moving-failed
                // response.
                log.log(Level.SEVERE, "Unable to delete the source accounts of the copied accounts", ex);
            }
            moveStarted = false;
            return WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.MoveAccounts.Moving_accounts_failed"), null);
        }    
    }
    
}
