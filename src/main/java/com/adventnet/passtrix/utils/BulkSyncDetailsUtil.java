/*
 * Stores how each managed resource's passwords are synchronised remotely and helps pick accounts
 * for bulk sync. Most update methods share one path: getAccountId resolves account login names to
 * ids within a resource, deleteResourceSync clears that resource's old Ptrx_ResourceSync rows, new
 * rows are built in a fresh DataObject and persisted, and the method returns "SUCCESS" or a
 * localized failure message. Network-device methods also write Ptrx_RouterConfiguration, and some
 * mark the chosen account through PKIDataProcessor.updateAccountAsRoot. Deletion runs as its own
 * statement before the new rows are saved, so a later failure can leave a resource with no sync
 * rows. Other methods update auto-logon ports and accounts, and build an HTML autocomplete list of
 * login names for resources chosen directly or through groups.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.pki.PKIDataProcessor;
import com.adventnet.passtrix.remote.cisco.CiscoResourceDetails;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stateless static helpers; no instance state, and the only shared field is the logger.
 */
public class BulkSyncDetailsUtil {
    /**
     * Used only by updateSAPSyncDetails, the one method here that catches its own exceptions
     * instead of throwing them.
     */
    private static Logger log = Logger.getLogger(BulkSyncDetailsUtil.class.getName());

    /**
     * Merges the resource ids of every given group through the single-group overload below,
     * collapsing ids shared by several groups. For example, groups returning [1,2] and [2,3] give
     * {1,2,3}. Null or empty groupId yields an empty list. A group id that is not numeric makes
     * new Long throw NumberFormatException before any lookup.
     */
    public static ArrayList getResourceIdList(Long userId, String[] groupId) throws Exception {
        ArrayList resourceIdList = new ArrayList();
        HashSet tempResIdList = new HashSet();
        if (groupId != null && groupId.length > 0) {
            int count = groupId.length;
            for (int i = 0; i < count; i++) {
                Long grpId = new Long(groupId[i]);
                ArrayList resIdList = getResourceIdList(userId, grpId);
                tempResIdList.addAll(new HashSet(resIdList));

            }
        }
        // The list takes the HashSet's iteration order, so the result does not follow group order.
        resourceIdList = new ArrayList(tempResIdList);
        return resourceIdList;
    }

    /**
     * Builds up to three sync rows for a Cisco IOS device: the login account ("user"), the enable
     * password account and the enable secret account, each only if its name resolves to an account
     * on this resource. Nothing is persisted unless the login account resolves, and then the
     * method also creates or updates the resource's router configuration. A null cRd returns the
     * localized message without touching the database.
     */
    public static String updateCiscoIOSSyncDetails(Long resourceId, CiscoResourceDetails cRd, Boolean removeEnter) throws Exception {
        String result = I18NUtil.getMsg("java.BulkSyncDetailsUtil.Cisco_Router_Resource_Sync_Update");
        String remoteMethod = null;
        String enableSecretAccount = null;
        String enablePasswordAccount = null;
        String loginAccount = null;
        String enableSecretPrompt = null;
        String loginPrompt = null;
        String startupConfig = null;
        boolean isLoginUserMode = false;
        boolean isSecretUserMode = false;
        boolean isPasswordUserMode = false;
        String configPrompt = null;
        // Overwritten before each row is written: 400 when that account's user-mode flag is set,
        // otherwise 500. For example, isLoginUserMode false gives the login row SYNCMODE 500.
        long syncMode = 200;

        if (cRd != null) {
            remoteMethod = cRd.getRemoteMethod();
            enableSecretAccount = cRd.getEnableSecretAccount();
            enablePasswordAccount = cRd.getEnablePasswordAccount();
            loginAccount = cRd.getLoginAccount();
            enableSecretPrompt = cRd.getEnableSecretPrompt();
            loginPrompt = cRd.getLoginPrompt();
            startupConfig = cRd.getStartupConfig();
            isLoginUserMode = cRd.isLoginUserMode();
            isSecretUserMode = cRd.isSecretUserMode();
            isPasswordUserMode = cRd.isPasswordUserMode();
            startupConfig = cRd.getStartupConfig();
            configPrompt = cRd.getConfigPrompt();
            // Each lookup returns null when no account with that login name exists on this
            // resource; the null checks below decide which rows are built.
            Long loginAccId = getAccountId(resourceId, loginAccount);
            DataObject dataObj = PersistenceHandler.persistence.constructDataObject();
            Long enablePassAccId = getAccountId(resourceId, enablePasswordAccount);
            Long enableSecretAccId = getAccountId(resourceId, enableSecretAccount);
            Long sshTelnetPort = cRd.getSSHTelnetPort();
            Long raccountId = null;

            // All old sync rows of the resource are removed only when the login account resolves,
            // so an unresolved login name leaves the existing configuration untouched.
            if (loginAccId != null) {
                deleteResourceSync(resourceId);
            }

            if (loginAccId != null) {
                Row remote = new Row("Ptrx_ResourceSync");
                remote.set("ACCOUNTID", loginAccId);
                remote.set("RESOURCEID", resourceId);
                remote.set("PROTOCOL", remoteMethod);
                syncMode = 400;
                if (isLoginUserMode == false) syncMode = 500;
                remote.set("SYNCMODE", Long.valueOf(syncMode));
                remote.set("ACCOUNTTYPE", "user");
                remote.set("PROMPTS", loginPrompt);
                remote.set("PORT", sshTelnetPort);
                remote.set("REMOVEENTER", removeEnter);
                dataObj.addRow(remote);
            }

            if (enablePassAccId != null) {
                Row remote = new Row("Ptrx_ResourceSync");
                remote.set("ACCOUNTID", enablePassAccId);
                remote.set("RESOURCEID", resourceId);
                remote.set("PROTOCOL", remoteMethod);
                syncMode = 400;
                if (isPasswordUserMode == false) syncMode = 500;
                remote.set("SYNCMODE", Long.valueOf(syncMode));
                remote.set("ACCOUNTTYPE", "enablepassword");
                // Both enable rows store the enable prompt taken from getEnableSecretPrompt, and
                // the login row stores the login prompt.
                remote.set("PROMPTS", enableSecretPrompt);
                remote.set("PORT", sshTelnetPort);
                remote.set("REMOVEENTER", removeEnter);
                dataObj.addRow(remote);
                // Remembered so the enable account can be marked as root at the end; when both
                // enable accounts resolve, the enable secret assignment below wins because it runs
                // later.
                raccountId = enablePassAccId;
            }
            if (enableSecretAccId != null) {
                Row remote = new Row("Ptrx_ResourceSync");
                remote.set("ACCOUNTID", enableSecretAccId);
                remote.set("RESOURCEID", resourceId);
                remote.set("PROTOCOL", remoteMethod);
                syncMode = 400;
                if (isSecretUserMode == false) syncMode = 500;
                remote.set("SYNCMODE", Long.valueOf(syncMode));
                remote.set("ACCOUNTTYPE", "enablesecret");
                remote.set("PROMPTS", enableSecretPrompt);
                remote.set("PORT", sshTelnetPort);
                remote.set("REMOVEENTER", removeEnter);
                dataObj.addRow(remote);
                raccountId = enableSecretAccId;
            }

            // The rows added to dataObj above are saved only inside this block, so enable rows
            // built without a resolved login account are dropped.
            if (loginAccId != null) {
                Criteria crit = new Criteria(new Column("Ptrx_RouterConfiguration", "RESOURCEID"), resourceId, 0);
                DataObject dObj = PersistenceHandler.getObjects("Ptrx_RouterConfiguration", crit);

                // An existing router configuration row is edited in place; otherwise a new one is
                // added. In both branches the router configuration is saved before the sync rows.
                if (dObj.containsTable("Ptrx_RouterConfiguration") == true) {
                    Row remote = dObj.getFirstRow("Ptrx_RouterConfiguration");
                    remote.set("RESOURCEID", resourceId);
                    remote.set("LOGINPROMPT", loginPrompt);
                    remote.set("ENABLEPROMPT", enableSecretPrompt);
                    remote.set("CONFIGPROMPT", configPrompt);
                    Boolean stConfig = null;
                    // Only the exact string "on" sets STARTUPCONFIG true; null or any other value
                    // stores false.
                    if (startupConfig != null && startupConfig.equals("on"))
                        stConfig = new Boolean(true);
                    else
                        stConfig = new Boolean(false);
                    remote.set("STARTUPCONFIG", stConfig);
                    dObj.updateRow(remote);
                    PersistenceHandler.persistence.update(dObj);
                    PersistenceHandler.persistence.update(dataObj);
                    result = "SUCCESS";
                } else {
                    Row remote = new Row("Ptrx_RouterConfiguration");
                    remote.set("RESOURCEID", resourceId);
                    remote.set("LOGINPROMPT", loginPrompt);
                    remote.set("ENABLEPROMPT", enableSecretPrompt);
                    remote.set("CONFIGPROMPT", configPrompt);
                    Boolean stConfig = null;
                    if (startupConfig != null && startupConfig.equals("on"))
                        stConfig = new Boolean(true);
                    else
                        stConfig = new Boolean(false);
                    remote.set("STARTUPCONFIG", stConfig);
                    dObj.addRow(remote);
                    PersistenceHandler.persistence.update(dObj);
                    PersistenceHandler.persistence.update(dataObj);
                    result = "SUCCESS";
                }
            }
            // Runs whenever an enable account resolved, whether or not the login account did.
            if (raccountId != null)
                PKIDataProcessor.updateAccountAsRoot(resourceId, raccountId);
        }
        return result;
    }

    /**
     * Writes one "user" sync row for an HP ProCurve switch when the manager account resolves on
     * the resource. SYNCMODE is 400 when hpmanagermode is "on", else 500. hpenableprompt serves as
     * the sync prompt and as both the login and enable prompts in the router configuration. The
     * router configuration is touched only when one already exists; no new one is created here. A
     * non-matching account name returns the failure message with nothing changed.
     */
    public static String updateHPProCurveSyncDetails(Long resourceId, String hpswitchmode, String hpmanageracc, String hpmanagermode, String hpenableprompt,
                                                     String hpconfigprompt, String hpstartup, long hpSSHTelnetPort, Boolean removeEnter) throws Exception {
        Long accountId = null;
        String result = I18NUtil.getMsg("java.BulkSyncDetailsUtil.HPProCurve_Resource_Sync_Update_Failed");
        accountId = getAccountId(resourceId, hpmanageracc);
        long syncMode = 200;
        boolean isUserNameUsed = false;
        if (hpmanagermode != null && hpmanagermode.equals("on")) isUserNameUsed = true;
        if (accountId != null) {
            deleteResourceSync(resourceId);
            DataObject dataObj = PersistenceHandler.persistence.constructDataObject();
            Row remote = new Row("Ptrx_ResourceSync");
            remote.set("ACCOUNTID", accountId);
            remote.set("RESOURCEID", resourceId);
            remote.set("PROTOCOL", hpswitchmode);
            syncMode = 400;
            if (isUserNameUsed == false) syncMode = 500;
            remote.set("SYNCMODE", Long.valueOf(syncMode));
            remote.set("ACCOUNTTYPE", "user");
            remote.set("PROMPTS", hpenableprompt);
            remote.set("PORT", Long.valueOf(hpSSHTelnetPort));
            remote.set("REMOVEENTER", removeEnter);
            dataObj.addRow(remote);


//	Adding an entry into Ptrx_RouterConfiguration:
            Criteria crit = new Criteria(new Column("Ptrx_RouterConfiguration", "RESOURCEID"), resourceId, 0);
            DataObject dObj = PersistenceHandler.getObjects("Ptrx_RouterConfiguration", crit);

            if (dObj.containsTable("Ptrx_RouterConfiguration") == true) {
                // A fresh row keyed by RESOURCEID is built and handed to updateRow instead of
                // editing the row that was fetched.
                remote = new Row("Ptrx_RouterConfiguration");
                remote.set("RESOURCEID", resourceId);
                remote.set("LOGINPROMPT", hpenableprompt);
                remote.set("ENABLEPROMPT", hpenableprompt);
                remote.set("CONFIGPROMPT", hpconfigprompt);
                Boolean stConfig = null;
                if (hpstartup != null && hpstartup.equals("on"))
                    stConfig = new Boolean(true);
                else
                    stConfig = new Boolean(false);
                remote.set("STARTUPCONFIG", stConfig);
                dObj.updateRow(remote);
                PersistenceHandler.persistence.update(dObj);
            }

            // Sync rows are saved after the router configuration update, and the account is then
            // marked as root.
            PersistenceHandler.persistence.update(dataObj);
            if (accountId != null)
                PKIDataProcessor.updateAccountAsRoot(resourceId, accountId);
            result = "SUCCESS";
        }
        return result;
    }

    /**
     * Returns null, not a message, when resourceId is null or neither userAccount nor wdResourceId
     * is given. The login account comes from the Windows domain resource when wdResourceId is set,
     * otherwise from this resource; the root account is always looked up on this resource. Unlike
     * the other update methods, only the rows of the account types being replaced are deleted, so
     * changing just the root account keeps the existing user row.
     */
    public static String updateLinuxSyncDetails(Long resourceId, String userAccount, String rootAccount, String authType, String elevationType, String remoteMode, Long syncMode, long port, String userPrompt, String rootUserPrompt, String wdResourceId, String wdUserAccount, Boolean removeEnter) throws Exception {
        Long accountId = null;
        String result = null;
        if (resourceId != null && (userAccount != null || wdResourceId != null)) {
            result = I18NUtil.getMsg("java.BulkSyncDetailsUtil.Linux_Resource_Sync_Update_Failed");
            DataObject dataObj = PersistenceHandler.persistence.constructDataObject();
            Long raccountId = null;
            if (userAccount != null || ((wdResourceId != null) && (wdUserAccount != null))) {
                // wdResourceId is parsed with Long.parseLong, so a non-numeric value throws
                // NumberFormatException. When it is set, the domain lookup is used even if
                // userAccount was also supplied.
                accountId = (wdResourceId != null) ? getAccountId(Long.parseLong(wdResourceId), wdUserAccount) :
                        getAccountId(resourceId, userAccount);
            }
            // A root account name that is blank after trimming is ignored, as if none were given.
            if (rootAccount != null && !rootAccount.trim().equals(""))
                raccountId = getAccountId(resourceId, rootAccount);

            // Using the same account as root and login is rejected only while the REMOTELINUXSYNC
            // setting is on; the method then returns the localized message and writes nothing.
            boolean isSameRootNotAllowed = (raccountId != null && accountId != null && raccountId.equals(accountId) && PMPUtils.isSettingEnabled("REMOTELINUXSYNC"));
            if (isSameRootNotAllowed) {
                return I18NUserUtil.getMsg("jsp.resources.CreateResource.Root_and_remote_login_accounts_for_UNIX_Linux_resources"); //Root and remote login accounts cannot be same for UNIX/Linux resources
            }

            // After the early return above, this condition holds whenever at least one account
            // resolved. For example, root 7 and login 7 with the setting off pass through
            // !isSameRootNotAllowed, and root 7 with no login passes the second clause. If neither
            // account resolves, the failure message is returned.
            if ((raccountId == null && accountId != null) || (raccountId != null && accountId == null) || (raccountId != null && accountId != null && (!raccountId.equals(accountId) || !isSameRootNotAllowed))) {
                if (raccountId != null) {
                    // This deletion runs at once, separate from the update below, so the old root
                    // row is already gone if building or saving the new rows fails.
                    deleteResourceSync(resourceId, "root");
					Row remote = new Row("Ptrx_ResourceSync");
					remote.set("ACCOUNTID", raccountId);
					remote.set("RESOURCEID", resourceId);
					remote.set("PROTOCOL", remoteMode);
					// The caller's syncMode and port are stored unchanged; SYNCMODE may be null if
					// the caller passes null.
					remote.set("SYNCMODE", syncMode);
					remote.set("ACCOUNTTYPE", "root");
					remote.set("PROMPTS", rootUserPrompt);
					remote.set("PORT", port);
					remote.set("REMOVEENTER", removeEnter);
					dataObj.addRow(remote);
                }
                if (accountId != null) {
                    deleteResourceSync(resourceId, "user");
					Row remote = new Row("Ptrx_ResourceSync");
					remote.set("ACCOUNTID", accountId);
					remote.set("RESOURCEID", resourceId);
					remote.set("PROTOCOL", remoteMode);
					remote.set("SYNCMODE", syncMode);
					remote.set("ACCOUNTTYPE", "user");
					remote.set("PROMPTS", userPrompt);
					remote.set("PORT", port);
					remote.set("REMOVEENTER", removeEnter);
					dataObj.addRow(remote);
                }
				PersistenceHandler.persistence.update(dataObj);
				if (raccountId != null)
					PKIDataProcessor.updateAccountAsRoot(resourceId, raccountId);
                result = "SUCCESS";
            }
        }
        return result;
    }

    /**
     * Configures password reset for an MSSQL server in one of two ways. "mssql_auth" uses an
     * account of this resource with protocol MSSQL_AUTH. "win_auth" uses the id returned by
     * PersistenceHandler.getResourceId for the given Windows resource and account names, with
     * protocol WIN_AUTH, and requires the current user to have readonly access to that account.
     * Any other auth value leaves the sync rows unchanged but still updates the instance name.
     */
    public static String updateMSSQLSyncDetails(Long resourceId, String mssqlauth, String mssqlInstanceName, String mssqlport, String mssqlaccounts, String winAuthResName, String winAuthAccName, String connectionmode) throws Exception {
        String result = I18NUtil.getMsg("java.BulkSyncDetailsUtil.MSSQL_Server_Sync_Details_Update");
        Long accountId = getAccountId(resourceId, mssqlaccounts);
        Long userId = PasstrixliteUtil.getUserId();
        DataObject dataObj = PersistenceHandler.persistence.constructDataObject();
        // Looked up before the auth type is known, so it runs even for SQL authentication.
        Long winAccId = PersistenceHandler.getResourceId(winAuthResName, winAuthAccName);
        if (mssqlauth != null && accountId != null && mssqlauth.equals("mssql_auth") && mssqlport != null) {
            deleteResourceSync(resourceId);
            Row remote = new Row("Ptrx_ResourceSync");
            remote.set("ACCOUNTID", accountId);
            remote.set("RESOURCEID", resourceId);
            remote.set("PROTOCOL", "MSSQL_AUTH");
            remote.set("SYNCMODE", new Long(200));
            remote.set("ACCOUNTTYPE", "root");
            remote.set("PROMPTS", connectionmode);
            // A non-numeric port makes Long.valueOf throw NumberFormatException, after the
            // resource's old sync rows were already deleted above.
            remote.set("PORT", Long.valueOf(mssqlport));
            dataObj.addRow(remote);
            PersistenceHandler.persistence.update(dataObj);
            result = "SUCCESS";
        } else if (mssqlauth != null && mssqlauth.equals("win_auth") && winAccId != null && mssqlport != null) {
            // Returns before deleting anything when access is denied, which also skips the
            // instance-name update at the end.
            if (AuthorizationUtil.isAccountAccessible(userId, "readonly", winAccId) == false) {
                return result; // unauthorized
            }
            deleteResourceSync(resourceId);
            Row remote = new Row("Ptrx_ResourceSync");
            remote.set("ACCOUNTID", winAccId);
            remote.set("RESOURCEID", resourceId);
            remote.set("PROTOCOL", "WIN_AUTH");
            remote.set("SYNCMODE", new Long(200));
            remote.set("ACCOUNTTYPE", "root");
            remote.set("PROMPTS", connectionmode);
            remote.set("PORT", Long.valueOf(mssqlport));
            // The literal text "DOMAINNAME" is what this row stores in that column.
            remote.set("DOMAINNAME", "DOMAINNAME");
            dataObj.addRow(remote);
            PersistenceHandler.persistence.update(dataObj);
            result = "SUCCESS";
        }
        // Runs whatever the auth branch, unless the access check above returned early.
        ResourceUtils.updateResourceConfiguration(resourceId, "MSSQL_INSTANCE_NAME", mssqlInstanceName, "PASSWORD RESET - MSSQL named instance name");
        return result;
    }

    /**
     * Replaces the resource's sync rows with one "root" row for the resolved account using
     * protocol MYSQL and the given port. It needs both a matching account name and a port string;
     * otherwise it returns the failure message unchanged.
     */
    public static String updateMySQLSyncDetails(Long resourceId, String mysqlport, String mysqlaccounts, String mysqlconnectionmode) throws Exception {
        String result = I18NUtil.getMsg("java.BulkSyncDetailsUtil.Oracle_Sync_Details_Update_Failed");
        Long accountId = null;
        accountId = getAccountId(resourceId, mysqlaccounts);
        if (accountId != null && mysqlport != null) {
            deleteResourceSync(resourceId);
            DataObject dataObj = PersistenceHandler.persistence.constructDataObject();
            Row remote = new Row("Ptrx_ResourceSync");
            remote.set("ACCOUNTID", accountId);
            remote.set("RESOURCEID", resourceId);
            remote.set("PROTOCOL", "MYSQL");
            remote.set("SYNCMODE", new Long(200));
            remote.set("ACCOUNTTYPE", "root");
            remote.set("PROMPTS", mysqlconnectionmode);
            remote.set("PORT", Long.valueOf(mysqlport));
            dataObj.addRow(remote);
            PersistenceHandler.persistence.update(dataObj);
            result = "SUCCESS";
        }
        return result;
    }
    
    /**
     * Same flow as the MySQL method with protocol POSTGRESQL. The port string is parsed only after
     * the old rows are deleted, so a non-numeric port leaves the resource without sync rows.
     */
    public static String updatePostgreSQLSyncDetails(Long resourceId, String pgsqlport, String pgsqlaccounts, String pgsqlconnectionmode) throws Exception {
        String result = I18NUtil.getMsg("java.BulkSyncDetailsUtil.PostgreSQL_Sync_Details_Update_Failed");
        Long accountId = null;
        accountId = getAccountId(resourceId, pgsqlaccounts);
        if (accountId != null && pgsqlport != null) {
            deleteResourceSync(resourceId);
            DataObject dataObj = PersistenceHandler.persistence.constructDataObject();
            Row remote = new Row("Ptrx_ResourceSync");
            remote.set("ACCOUNTID", accountId);
            remote.set("RESOURCEID", resourceId);
            remote.set("PROTOCOL", "POSTGRESQL");
            remote.set("SYNCMODE", new Long(200));
            remote.set("ACCOUNTTYPE", "root");
            remote.set("PROMPTS", pgsqlconnectionmode);
            remote.set("PORT", Long.valueOf(pgsqlport));
            dataObj.addRow(remote);
            PersistenceHandler.persistence.update(dataObj);
            result = "SUCCESS";
        }
        return result;
    }

    /**
     * Same single "root" row flow with protocol WEBLOGIC; the connection mode goes into PROMPTS.
     */
    public static String updateWebLogicSyncDetails(Long resourceId, String weblogicport, String webLogicAccounts, String webLogicConnectionMode) throws Exception {
        String result = I18NUtil.getMsg("java.BulkSyncDetailsUtil.WebLogic_Sync_Details_Update_Failed");
        Long accountId = null;
        accountId = getAccountId(resourceId, webLogicAccounts);
        if (accountId != null && weblogicport != null) {
            deleteResourceSync(resourceId);
            DataObject dataObj = PersistenceHandler.persistence.constructDataObject();
            Row remote = new Row("Ptrx_ResourceSync");
            remote.set("ACCOUNTID", accountId);
            remote.set("RESOURCEID", resourceId);
            remote.set("PROTOCOL", "WEBLOGIC");
            remote.set("SYNCMODE", new Long(200));
            remote.set("ACCOUNTTYPE", "root");
            remote.set("PROMPTS", webLogicConnectionMode);
            remote.set("PORT", Long.valueOf(weblogicport));
            dataObj.addRow(remote);
            PersistenceHandler.persistence.update(dataObj);
            result = "SUCCESS";
        }
        return result;
    }

    /**
     * Same flow as the HP ProCurve method for a NetScreen device. nsenableprompt fills the sync
     * prompt and all three router prompts, and STARTUPCONFIG is always stored false. An existing
     * router configuration is updated, and none is created.
     */
    public static String updateNetScreenSyncDetails(Long resourceId, String nsswitchmode, String nsmanageracc, String nsmanagermode, String nsenableprompt, long nsSSHTelnetPort, Boolean removeEnter) throws Exception {
        Long accountId = null;
        String result = I18NUtil.getMsg("java.BulkSyncDetailsUtil.NetScreen_Resource_Sync_Update_Failed");
        accountId = getAccountId(resourceId, nsmanageracc);
        long syncMode = 200;
        boolean isUserNameUsed = false;
        if (nsmanagermode != null && nsmanagermode.equals("on")) isUserNameUsed = true;
        if (accountId != null) {
            deleteResourceSync(resourceId);
            DataObject dataObj = PersistenceHandler.persistence.constructDataObject();
            Row remote = new Row("Ptrx_ResourceSync");
            remote.set("ACCOUNTID", accountId);
            remote.set("RESOURCEID", resourceId);
            remote.set("PROTOCOL", nsswitchmode);
            syncMode = 400;
            if (isUserNameUsed == false) syncMode = 500;
            remote.set("SYNCMODE", Long.valueOf(syncMode));
            remote.set("ACCOUNTTYPE", "user");
            remote.set("PROMPTS", nsenableprompt);
            remote.set("PORT", Long.valueOf(nsSSHTelnetPort));
            remote.set("REMOVEENTER", removeEnter);
            dataObj.addRow(remote);

//	Adding an entry into Ptrx_RouterConfiguration:

            Criteria crit = new Criteria(new Column("Ptrx_RouterConfiguration", "RESOURCEID"), resourceId, 0);
            DataObject dObj = PersistenceHandler.getObjects("Ptrx_RouterConfiguration", crit);

            if (dObj.containsTable("Ptrx_RouterConfiguration") == true) {
                remote = new Row("Ptrx_RouterConfiguration");
                remote.set("RESOURCEID", resourceId);
                remote.set("LOGINPROMPT", nsenableprompt);
                remote.set("ENABLEPROMPT", nsenableprompt);
                remote.set("CONFIGPROMPT", nsenableprompt);
                Boolean stConfig = null;
                stConfig = new Boolean(false);
                remote.set("STARTUPCONFIG", stConfig);
                dObj.updateRow(remote);
                PersistenceHandler.persistence.update(dObj);
            }

            PersistenceHandler.persistence.update(dataObj);
            if (accountId != null)
                PKIDataProcessor.updateAccountAsRoot(resourceId, accountId);
            result = "SUCCESS";
        }
        return result;
    }

    /**
     * Oracle needs the SID as well as the account and port; the SID is stored in DOMAINNAME, with
     * protocol ORACLE.
     */
    public static String updateOracleSyncDetails(Long resourceId, String oracleport, String oracleaccounts, String oracleconnectionmode, String oraclesid) throws Exception {
        String result = I18NUtil.getMsg("java.BulkSyncDetailsUtil.Oracle_Sync_Details_Update_Failed");
        Long accountId = null;
        accountId = getAccountId(resourceId, oracleaccounts);
        if (accountId != null && oraclesid != null && oracleport != null) {
            deleteResourceSync(resourceId);
            DataObject dataObj = PersistenceHandler.persistence.constructDataObject();
            Row remote = new Row("Ptrx_ResourceSync");
            remote.set("ACCOUNTID", accountId);
            remote.set("RESOURCEID", resourceId);
            remote.set("PROTOCOL", "ORACLE");
            remote.set("SYNCMODE", new Long(200));
            remote.set("ACCOUNTTYPE", "root");
            remote.set("PROMPTS", oracleconnectionmode);
            remote.set("PORT", Long.valueOf(oracleport));
            remote.set("DOMAINNAME", oraclesid);
            dataObj.addRow(remote);
            PersistenceHandler.persistence.update(dataObj);
            result = "SUCCESS";
        }
        return result;
    }

    /**
     * The two key arguments are account ids in decimal text, parsed with Long.valueOf, not key
     * material. The access-key account gets a "user" row and the secret-key account a "root" row,
     * both protocol AWSIAM with prompt "$". A non-numeric value throws NumberFormatException after
     * the old rows were deleted.
     */
    public static String updateAwsSyncDetails(Long resourceId, String awsAccessKey, String awsSecretKey) throws Exception {
        String result = I18NUserUtil.getMsg("java.BulkSyncDetailsUtil.aws_iam_Sync_Details_Update_Failed");
        if (awsAccessKey != null && awsSecretKey != null) {
            deleteResourceSync(resourceId);
            DataObject dataObj = PersistenceHandler.persistence.constructDataObject();
            Row remote = new Row("Ptrx_ResourceSync");
            remote.set("ACCOUNTID", Long.valueOf(awsAccessKey));
            remote.set("RESOURCEID", resourceId);
            remote.set("PROTOCOL", "AWSIAM");
            remote.set("SYNCMODE", new Long(200));
            remote.set("ACCOUNTTYPE", "user");
            remote.set("PROMPTS", "$");
            dataObj.addRow(remote);
            remote = new Row("Ptrx_ResourceSync");
            remote.set("ACCOUNTID", Long.valueOf(awsSecretKey));
            remote.set("RESOURCEID", resourceId);
            remote.set("PROTOCOL", "AWSIAM");
            remote.set("SYNCMODE", new Long(200));
            remote.set("ACCOUNTTYPE", "root");
            remote.set("PROMPTS", "$");
            dataObj.addRow(remote);
            PersistenceHandler.persistence.update(dataObj);
            result = "SUCCESS";
        }
        return result;
    }

    /**
     * Same single "root" row flow with protocol SYBASE.
     */
    public static String updateSybaseSyncDetails(Long resourceId, String sybaseport, String sybaseaccounts, String sybaseconnectionmode) throws Exception {
        String result = I18NUtil.getMsg("java.BulkSyncDetailsUtil.Sybase_Sync_Details_Update_Failed");
        Long accountId = null;
        accountId = getAccountId(resourceId, sybaseaccounts);
        if (accountId != null && sybaseport != null) {
            deleteResourceSync(resourceId);
            DataObject dataObj = PersistenceHandler.persistence.constructDataObject();
            Row remote = new Row("Ptrx_ResourceSync");
            remote.set("ACCOUNTID", accountId);
            remote.set("RESOURCEID", resourceId);
            remote.set("PROTOCOL", "SYBASE");
            remote.set("SYNCMODE", new Long(200));
            remote.set("ACCOUNTTYPE", "root");
            remote.set("PROMPTS", sybaseconnectionmode);
            remote.set("PORT", Long.valueOf(sybaseport));
            dataObj.addRow(remote);
            PersistenceHandler.persistence.update(dataObj);
            result = "SUCCESS";
        }
        return result;
    }

    /**
     * Replaces sync rows with one "root" row of protocol "smb" and prompt "#" for the named
     * administrator account of this resource; there is no port.
     */
    public static String updateWindowsSyncDetails(Long resourceId, String wAdminName) throws Exception {
        String result = I18NUtil.getMsg("java.BulkSyncDetailsUtil.Windows_Sync_Details_Update_Failed");
        Long accountId = null;
        accountId = getAccountId(resourceId, wAdminName);
        if (accountId != null && resourceId != null) {
            deleteResourceSync(resourceId);
            DataObject dataObj = PersistenceHandler.persistence.constructDataObject();
            Row remote = new Row("Ptrx_ResourceSync");
            remote.set("ACCOUNTID", accountId);
            remote.set("RESOURCEID", resourceId);
            remote.set("PROTOCOL", "smb");
            remote.set("SYNCMODE", new Long(200));
            remote.set("ACCOUNTTYPE", "root");
            remote.set("PROMPTS", "#");
            dataObj.addRow(remote);
            PersistenceHandler.persistence.update(dataObj);
            result = "SUCCESS";
        }
        return result;
    }

    /**
     * Delegates with isWindows false, so the row's ACCOUNTTYPE is "root".
     */
    public static String updateWindowsDomainSyncDetails(Long resourceId, Long wdResourceId, String wdAccountName, String connectionMode) throws Exception {
        return updateWindowsDomainSyncDetails(resourceId, wdResourceId, wdAccountName, false, connectionMode);
    }

    /**
     * Delegates with isWindows false and no connection mode, which stores prompt "#".
     */
    public static String updateWindowsDomainSyncDetails(Long resourceId, Long wdResourceId, String wdAccountName) throws Exception {
        return updateWindowsDomainSyncDetails(resourceId, wdResourceId, wdAccountName, false);
    }

    /**
     * Delegates with no connection mode, so PROMPTS becomes "#".
     */
    public static String updateWindowsDomainSyncDetails(Long resourceId, Long wdResourceId, String wdAccountName, boolean isWindows) throws Exception {
        return updateWindowsDomainSyncDetails(resourceId, wdResourceId, wdAccountName, isWindows, null);
    }

    /**
     * The account is looked up on the domain resource wdResourceId but the sync row is stored
     * under resourceId, so one domain account can serve other resources. ACCOUNTTYPE is "domain"
     * when isWindows is set, else "root".
     */
    public static String updateWindowsDomainSyncDetails(Long resourceId, Long wdResourceId, String wdAccountName, boolean isWindows, String connectionMode) throws Exception {
        String result = I18NUtil.getMsg("java.BulkSyncDetailsUtil.Windows_Domain_Sync_Details_Update_Failed");
        Long accountId = null;
        accountId = getAccountId(wdResourceId, wdAccountName);
        if (accountId != null && resourceId != null) {
            deleteResourceSync(resourceId);
            DataObject dataObj = PersistenceHandler.persistence.constructDataObject();
            Row remote = new Row("Ptrx_ResourceSync");
            remote.set("ACCOUNTID", accountId);
            remote.set("RESOURCEID", resourceId);
            remote.set("PROTOCOL", "smb");
            remote.set("SYNCMODE", new Long(200));
            remote.set("ACCOUNTTYPE", isWindows ? "domain" : "root");
            if (connectionMode != null) {
                // Only the exact value "SSL" is kept; any other non-null mode is stored as "NON
                // SSL". For example, "ssl" in lower case becomes "NON SSL".
                remote.set("PROMPTS", "SSL".equals(connectionMode) ? connectionMode : "NON SSL");
            } else {
                remote.set("PROMPTS", "#");
            }
            dataObj.addRow(remote);
            PersistenceHandler.persistence.update(dataObj);
            result = "SUCCESS";
        }
        return result;
    }


    /**
     * Deletes every sync row of the resource, whatever its account type, in its own persistence
     * call.
     */
    private static void deleteResourceSync(Long resourceId) throws Exception {
        Criteria crit = new Criteria(new Column("Ptrx_ResourceSync", "RESOURCEID"), resourceId, 0);
        PersistenceHandler.persistence.delete(crit);
    }

    /**
     * Deletes only the resource's sync rows whose ACCOUNTTYPE equals accType, such as "root" or
     * "user".
     */
    private static void deleteResourceSync(Long resourceId, String accType) throws Exception {
        Criteria crit = new Criteria(new Column("Ptrx_ResourceSync", "RESOURCEID"), resourceId, 0);
        crit = crit.and(new Criteria(new Column("Ptrx_ResourceSync", "ACCOUNTTYPE"), accType, 0));
        PersistenceHandler.persistence.delete(crit);
    }

    /**
     * Finds an account by resource id and exact login name and returns its ACCOUNTID, or null when
     * no row matches. If several rows matched, the first one in the DataObject is returned.
     */
    public static Long getAccountId(Long resourceId, String accountName) throws Exception {
        Long accountId = null;
        Criteria crit = new Criteria(new Column("Ptrx_Account", "RESOURCEID"), resourceId, 0);
        Criteria crit1 = new Criteria(new Column("Ptrx_Account", "LOGINNAME"), accountName, 0);
        crit = crit.and(crit1);
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_Account", crit);
        if (dObj.containsTable("Ptrx_Account")) {
            accountId = (Long) dObj.getFirstValue("Ptrx_Account", "ACCOUNTID");
        }
        return accountId;
    }

    /**
     * Group entry point for the account autocomplete: resolves the user id from the name, gathers
     * the resource ids of the groups and delegates with isGroup true. It returns "" when the user
     * name, groups or account text is missing or the group array is empty.
     */
    public static String getSearchString(String userName, String[] groupIdsArr, String action,
                                         String account, String id) throws Exception {
        String searchString = "";
        if (userName != null && groupIdsArr != null && groupIdsArr.length != 0 && account != null && account != null) {
            Long userId = PersistenceHandler.getUserId(userName);
            ArrayList resIdList = getResourceIdList(userId, groupIdsArr);
            Object[] resIdArr = resIdList.toArray();
            searchString = getSearchString(null, resIdArr, action, account, true, id);
        }
        return searchString;
    }

    /**
     * Joins the ids into one comma-terminated string, e.g. {"5","7"} becomes "5,7,"; the later
     * split on "," drops the trailing empty element. A null array throws NullPointerException.
     */
    public static String getSearchString(String[] resourceIds, String action,
                                         String account, String id) throws Exception {
        String resourceIdsAsString = "";
        for (int i = 0; i < resourceIds.length; i++) {
            resourceIdsAsString += resourceIds[i] + ",";
        }
        return getSearchString(resourceIdsAsString, null, action, account, false, id);
    }

    /**
     * Builds the autocomplete markup: one list item per distinct login name among accounts that
     * match the filter. It uses resIdArr when isGroup is set and the comma string otherwise. It
     * returns "" when action or account is null, when the needed id source is null, or when no
     * account matches.
     */
    public static String getSearchString(String resourceIds, Object[] resIdArr,
                                         String action, String account, boolean isGroup, String id) throws Exception {
        String searchString = "";
        if (action != null && account != null) {
            String value = "";
            DataObject dataObj = null;
            if (isGroup && resIdArr != null) {
                dataObj = getFilteredData(resIdArr, action, account);
            } else if (resourceIds != null) {
                dataObj = getFilteredData(resourceIds, action, account);
            }
            if (dataObj != null && dataObj.containsTable("Ptrx_Account")) {

                Iterator itr = dataObj.getRows("Ptrx_Account");
                ArrayList list = new ArrayList();
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    String lname = (String) row.get("LOGINNAME");
                    // Names repeated across resources appear once, in first-seen order. id and the
                    // name are JavaScript-encoded inside the handler attribute and the name is
                    // HTML-encoded as the visible text.
                    if (!list.contains(lname)) {
                        value = value + "<li pam-data-action=\"replaceAutoCompleteText('" + PasstrixliteUtil.encodeJavaScript(id) + "','" + PasstrixliteUtil.encodeJavaScript(lname) + "')\">" + PasstrixliteUtil.encodeHTML(lname) + "</li>";
                        list.add(lname);
                    }
                }
                // The list element's id is the attribute-encoded id followed by "List".
                searchString = "<ul style=\"max-height:300px; overflow-y:auto;overflow-x:hidden;\"id=\"" + PasstrixliteUtil.encodeHTMLAttribute(id) + "List\">" + value + "</ul>";
            }
        }
        return searchString;
    }

    /**
     * Splits the comma string into ids and reuses the array query; it returns null when any
     * argument is null.
     */
    private static DataObject getFilteredData(String resourceIds, String action, String account) throws Exception {
        DataObject dob = null;
        if (resourceIds != null && account != null && action != null) {
            String[] resIdsArr = resourceIds.split(",");
            dob = getFilteredData(resIdsArr, action, account);
        }
        return dob;
    }

    /**
     * Joins Ptrx_Account to Ptrx_ResourceSystemMembers on RESOURCEID and then to
     * Ptrx_ResourceSystem on OSID, so each account carries its resource system's SYNCTYPE. The
     * criteria keep accounts of the given resources whose SYNCTYPE equals action and whose
     * LOGINNAME matches the typed account text with "*" appended. It returns null when any
     * argument is null.
     */
    private static DataObject getFilteredData(Object[] resIdsArr, String action, String account) throws Exception {
        DataObject dob = null;
        if (resIdsArr != null && action != null && account != null) {
            Table baseTable = new Table("Ptrx_Account");
            SelectQuery query = new SelectQueryImpl(baseTable);
            String[] confJoinCol2 = {"RESOURCEID"};
            String[] confJoinCol1 = {"RESOURCEID"};
            Column confColumn = new Column("Ptrx_Account", "ACCOUNTID");
            query.addSelectColumn(confColumn);
            query.addSelectColumn(new Column("Ptrx_Account", "RESOURCEID"));
            query.addSelectColumn(new Column("Ptrx_ResourceSystemMembers", "RESOURCEID"));
            query.addSelectColumn(new Column("Ptrx_ResourceSystemMembers", "OSID"));
            Join resSysMemJoin = new Join("Ptrx_Account", "Ptrx_ResourceSystemMembers", confJoinCol1, confJoinCol2, 2);
            query.addJoin(resSysMemJoin);

            String[] osJoinCol1 = {"OSID"};
            String[] osJoinCol2 = {"OSID"};
            query.addSelectColumn(new Column("Ptrx_Account", "LOGINNAME"));
            query.addSelectColumn(new Column("Ptrx_ResourceSystem", "OSID"));
            query.addSelectColumn(new Column("Ptrx_ResourceSystem", "SYNCTYPE"));
            Join resSysJoin = new Join("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystem", osJoinCol1, osJoinCol2, 2);
            query.addJoin(resSysJoin);

            Column col = new Column("Ptrx_Account", "RESOURCEID");
            // The id array is passed through
            // PMPUtils.getQuerySubstituteStringArrayForInputObjectArray before becoming the
            // RESOURCEID criterion value.
            Criteria crit = new Criteria(col, PMPUtils.getQuerySubstituteStringArrayForInputObjectArray(resIdsArr), 8);
            Criteria crit1 = new Criteria(new Column("Ptrx_ResourceSystem", "SYNCTYPE"), action, 0);
            crit = crit.and(crit1);

            Criteria crit2 = new Criteria(new Column("Ptrx_Account", "LOGINNAME"), account + "*", 2);
            crit = crit.and(crit2);

            query.setCriteria(crit);
            dob = PersistenceHandler.persistence.get(query);
        }
        return dob;
    }

    /**
     * Resolves one group: criteria groups go through getCriGrpAccIds with the user id, other
     * groups through getResIdsOfGroups, which ignores the user. A null user or group id gives an
     * empty list.
     */
    public static ArrayList getResourceIdList(Long userId, Long grpId) throws Exception {
        ArrayList resourceIdList = new ArrayList();
        if (userId != null && grpId != null) {
            boolean isCriteriaGroup = PersistenceHandler.isCriteriaGroup(grpId);
            if (isCriteriaGroup) {
                resourceIdList = PMPNotificationUtils.getCriGrpAccIds(userId, grpId, true);
            } else resourceIdList = PMPNotificationUtils.getResIdsOfGroups(grpId);
        }
        return resourceIdList;
    }

    /**
     * Needs the account, the LDAP type and the port; the type is stored in DOMAINNAME and the
     * protocol is "ldap".
     */
    public static String updateLdapServerSyncDetails(Long resourceId, String ldapport, String ldapaccounts, String ldapconnectionmode, String ldaptype) throws Exception {
        String result = I18NUtil.getMsg("java.BulkSyncDetailsUtil.LdapServer_Sync_Details_Update_Failed");
        Long accountId = null;
        accountId = getAccountId(resourceId, ldapaccounts);
        if (accountId != null && ldaptype != null && ldapport != null) {
            deleteResourceSync(resourceId);
            DataObject dataObj = PersistenceHandler.persistence.constructDataObject();
            Row remote = new Row("Ptrx_ResourceSync");
            remote.set("ACCOUNTID", accountId);
            remote.set("RESOURCEID", resourceId);
            remote.set("PROTOCOL", "ldap");
            remote.set("SYNCMODE", new Long(200));
            remote.set("ACCOUNTTYPE", "root");
            remote.set("PROMPTS", ldapconnectionmode);
            remote.set("PORT", Long.valueOf(ldapport));
            remote.set("DOMAINNAME", ldaptype);
            dataObj.addRow(remote);
            PersistenceHandler.persistence.update(dataObj);
            result = "SUCCESS";
        }
        return result;
    }


    /**
     * Writes one "user" row for the HP iLO administrator account with the caller's remote mode as
     * protocol, then marks that account as root. A non-numeric port string throws
     * NumberFormatException after the old rows were deleted.
     */
    public static String updateHPIloSyncDetails(Long resourceId, String hpilo_sshTelnetPort, String hpiloUserPrompt, String hpiloAdminAccount, String hpiloRemoteMode, Boolean removeEnter) throws Exception {
        String result = I18NUtil.getMsg("java.BulkSyncDetailsUtil.HP_iLO_sync_details_update_failed");
        Long accountId = null;
        accountId = getAccountId(resourceId, hpiloAdminAccount);

//	Begin:Creating an entry in Ptrx_ResourceSync:
        if (accountId != null) {
            deleteResourceSync(resourceId);
            DataObject dataObj = PersistenceHandler.persistence.constructDataObject();
            Row remote = new Row("Ptrx_ResourceSync");
            remote.set("ACCOUNTID", accountId);
            remote.set("RESOURCEID", resourceId);
            remote.set("PROTOCOL", hpiloRemoteMode);
            remote.set("SYNCMODE", new Long(200));
            remote.set("ACCOUNTTYPE", "user");
            remote.set("PROMPTS", hpiloUserPrompt);
            remote.set("PORT", Long.valueOf(hpilo_sshTelnetPort));
            remote.set("REMOVEENTER", removeEnter);
            dataObj.addRow(remote);
//	End:Creating an entry in Ptrx_ResourceSync ends here.

            PersistenceHandler.persistence.update(dataObj);
            if (accountId != null)
                PKIDataProcessor.updateAccountAsRoot(resourceId, accountId);
            result = "SUCCESS";
        }
        return result;
    }

    //////////////////AUTO LOGON RDP VNC SSH////////////////////////////////////////
    public static String updateWindowsAutoLogonDetails(Long resourceId, Long domainResourceId, String accountName, Long winRdpPort) throws Exception {
        String result = I18NUtil.getMsg("java.BulkSyncDetailsUtil.Windows_Auto_Logon_Update_Failed");
        Long accountId = null;
        if (domainResourceId != null)
            accountId = getAccountId(domainResourceId, accountName);
        if (accountId != null && resourceId != null) {
            DataObject obj = PersistenceHandler.getObjects("Ptrx_Resource", "RESOURCEID", resourceId);
            if (obj.isEmpty() == false && obj.containsTable("Ptrx_Resource")) {
                Row row = obj.getRow("Ptrx_Resource");
                row.set("ALACCID", accountId);
                row.set("PORT", winRdpPort);
                obj.updateRow(row);
            }
            // Saved and reported as success even when no Ptrx_Resource row was found.
            PersistenceHandler.persistence.update(obj);
            result = "SUCCESS";
        }
        if (accountId == null && winRdpPort != null) {
            DataObject obj = PersistenceHandler.getObjects("Ptrx_Resource", "RESOURCEID", resourceId);
            if (obj.isEmpty() == false && obj.containsTable("Ptrx_Resource")) {
                Row row = obj.getRow("Ptrx_Resource");
                row.set("PORT", winRdpPort);
                obj.updateRow(row);
            }
            PersistenceHandler.persistence.update(obj);
            result = "SUCCESS";
        }
        return result;
    }

    /**
     * Creates or updates the resource's Ptrx_VNCDetails row with the given port, which may be
     * null. A new row starts with PASSWD null. A null resourceId returns the failure message.
     */
    public static String updateVNCAutoLogonDetails(Long resourceId, Long winVncPort) throws Exception {
        String result = I18NUtil.getMsg("java.BulkSyncDetailsUtil.VNC_Auto_Logon_Update_Failed");
        if (resourceId != null) {
            DataObject obj = PersistenceHandler.getObjects("Ptrx_VNCDetails", "RESOURCEID", resourceId);
            if (obj.isEmpty() == false && obj.containsTable("Ptrx_VNCDetails")) {
                Row row = obj.getRow("Ptrx_VNCDetails");
                row.set("PORT", winVncPort);
                obj.updateRow(row);
            } else {
                Row row = new Row("Ptrx_VNCDetails");
                row.set("RESOURCEID", resourceId);
                row.set("PORT", winVncPort);
                row.set("PASSWD", null);
                obj.addRow(row);
            }
            PersistenceHandler.persistence.update(obj);
            result = "SUCCESS";
        }
        return result;
    }

    /**
     * lin_winResName is a resource id in decimal text, parsed with Long.parseLong. SSHPORT is
     * always overwritten, even with null, while ALACCID changes only when the account resolves.
     * Success is reported for any non-null resourceId, even if its row is missing.
     */
    public static String updateLinuxAutoLogonDetails(Long resourceId, Long linux_SSHPort, String lin_winResName, String lin_winAccName) throws Exception {
        String result = I18NUtil.getMsg("java.BulkSyncDetailsUtil.SSH_Auto_Logon_Update_Failed");
        Long accountId = ((lin_winResName != null) && (lin_winAccName != null)) ? getAccountId(Long.parseLong(lin_winResName), lin_winAccName) : null;
        if (resourceId != null) {
            DataObject obj = PersistenceHandler.getObjects("Ptrx_Resource", "RESOURCEID", resourceId);
            if (obj.isEmpty() == false && obj.containsTable("Ptrx_Resource")) {
                Row row = obj.getRow("Ptrx_Resource");
                row.set("SSHPORT", linux_SSHPort);
                if (accountId != null)
                    row.set("ALACCID", accountId);
                obj.updateRow(row);
            }

            PersistenceHandler.persistence.update(obj);
            result = "SUCCESS";
        }
        return result;
    }

    /**
     * Same single "root" row flow with protocol "http" and prompt "#" for the named administrator
     * account.
     */
    public static String updateGAppsSyncDetails(Long resourceId, String adminName) throws Exception {
        String result = I18NUtil.getMsg("java.BulkSyncDetailsUtil.Windows_Sync_Details_Update_Failed");
        Long accountId = null;
        accountId = getAccountId(resourceId, adminName);
        if (accountId != null && resourceId != null) {
            deleteResourceSync(resourceId);
            DataObject dataObj = PersistenceHandler.persistence.constructDataObject();
            Row remote = new Row("Ptrx_ResourceSync");
            remote.set("ACCOUNTID", accountId);
            remote.set("RESOURCEID", resourceId);
            remote.set("PROTOCOL", "http");
            remote.set("SYNCMODE", new Long(200));
            remote.set("ACCOUNTTYPE", "root");
            remote.set("PROMPTS", "#");
            dataObj.addRow(remote);
            PersistenceHandler.persistence.update(dataObj);
            result = "SUCCESS";
        }
        return result;
    }
    
    /**
     * clientId and clientSecret are account ids in decimal text. The clientId account gets a
     * "user" row and the clientSecret account a "root" row, both protocol HTTP with prompt "$".
     */
    public static String updateSalesforceSyncDetails(Long resourceId, String clientId, String clientSecret) throws Exception
    {
        String result = I18NUtil.getMsg("java.BulkSyncDetailsUtil.Windows_Sync_Details_Update_Failed");
        if(clientId != null && clientSecret != null) {
            deleteResourceSync(resourceId);
            DataObject dataObj = PersistenceHandler.persistence.constructDataObject();
            Row remote = new Row("Ptrx_ResourceSync");
            remote.set("ACCOUNTID", Long.valueOf(clientId));
            remote.set("RESOURCEID", resourceId);
            remote.set("SYNCMODE", new Long(200));
            remote.set("ACCOUNTTYPE", "user");
            remote.set("PROTOCOL", "HTTP");
            remote.set("PROMPTS", "$");
            dataObj.addRow(remote);
            remote = new Row("Ptrx_ResourceSync");
            remote.set("ACCOUNTID", Long.valueOf(clientSecret));
            remote.set("RESOURCEID", resourceId);
            remote.set("SYNCMODE", new Long(200));
            remote.set("ACCOUNTTYPE", "root");
            remote.set("PROTOCOL", "HTTP");
            remote.set("PROMPTS", "$");
            dataObj.addRow(remote);
            PersistenceHandler.persistence.update(dataObj);
            result = "SUCCESS";
        }
        return result;
    }

    /**
     * Lists the ACCOUNTTYPE values in Ptrx_ResourceSync that hold the root account for a sync
     * type, matching what the update methods write. Discovery widens the set for linux, esxi and
     * ciscoios to include their "user" rows. For example, ("ciscoios", false) gives
     * {"enablepassword","enablesecret"}. Unknown types yield one empty string, and a null syncType
     * throws NullPointerException from the string switch.
     */
    public static String[] getAccountTypeColValueForRootAccountInResSyncTable(
    		String syncType, boolean isDiscovery) {
    	switch (syncType) {
    		case "linux":
    			if (isDiscovery) {
    				return new String[] { "root", "user" }; // discover root on both root and pseudo user acc
    			}
    			else {
    				return new String[] { "root" };
    			}
    		case "esxi":
    			if (isDiscovery) {
    				return new String[] { "root", "user" }; // discover root on both root and pseudo user acc
    			} else  {
    				return new String[] { "root" };
    			}
    			
    		case "ciscoios":
    			if (isDiscovery) {
    				return new String[] { "enablepassword", "enablesecret", "user" };
    				// discover root on enablepassword, enablesecret and user acc
   
    			} else {
    				return new String[] { "enablepassword", "enablesecret" };
    			}
    		case "hpprocurve":
    			return new String[] { "user" };
    		case "netscreen":
    			return new String[] { "user" };
    		case "hpilo":
    			return new String[] { "user" };
    		default:
    			return new String[] { "" };
    	}
    }
    
    /**
     * Writes a single "user" row whose account id is parsed from azureAppAccNameId, with protocol
     * HTTP and prompt "$". It needs resourceId and that id; a non-numeric id throws
     * NumberFormatException after the old rows were deleted.
     */
    public static String updateOffice365SyncDetails(Long resourceId, String office365Admin, String azureAppAccNameId) throws Exception
    {
        String result = I18NUtil.getMsg("java.BulkSyncDetailsUtil.Windows_Sync_Details_Update_Failed");
        if(resourceId != null && azureAppAccNameId != null) {
	          deleteResourceSync(resourceId);
	          DataObject dataObj = PersistenceHandler.persistence.constructDataObject();
	          Row remote = new Row("Ptrx_ResourceSync");
	          remote.set("ACCOUNTID", Long.valueOf(azureAppAccNameId));
	          remote.set("RESOURCEID", resourceId);
	          remote.set("SYNCMODE", new Long(200));
	          remote.set("ACCOUNTTYPE", "user");
	          remote.set("PROTOCOL", "HTTP");
	          remote.set("PROMPTS", "$");
	          dataObj.addRow(remote);
	          PersistenceHandler.persistence.update(dataObj);
	          result = "SUCCESS";
        }
        return result;
    }
    
    /**
     * Writes one "root" row with SYNCMODE 1000, protocol HTTPS and empty strings for PROMPTS,
     * DOMAINNAME, USERNAME and PASSWORD.
     */
    public static String updateRabbitMQSyncDetails(Long resourceId, String rmqAdminAccount) throws Exception
    {
        String result = I18NUtil.getMsg("java.BulkSyncDetailsUtil.Windows_Sync_Details_Update_Failed");
        Long accountId = getAccountId(resourceId, rmqAdminAccount);
        if(accountId != null && resourceId != null) {
        	deleteResourceSync(resourceId);
        	DataObject dataObj = PersistenceHandler.persistence.constructDataObject();
        	Row remote = new Row("Ptrx_ResourceSync");
            remote.set("RESOURCEID", resourceId);
            remote.set("ACCOUNTID", accountId);
            remote.set("SYNCMODE", Long.valueOf(1000));
            remote.set("ACCOUNTTYPE", "root");
            remote.set("PROTOCOL", "HTTPS");
            remote.set("PROMPTS", "");
            remote.set("DOMAINNAME", "");
            remote.set("USERNAME", "");
            remote.set("PASSWORD", "");
            dataObj.addRow(remote);
            PersistenceHandler.persistence.update(dataObj);
            result = "SUCCESS";
       }
       return result;
    }

    /**
     * Keeps the existing sync row instead of deleting it. One query loads the resource's current
     * sync rows, or the account with the given login name on the resource, together with any SAP
     * system number row. A missing sync row is created for the named account; an existing one is
     * repointed when the name passes MSPUtil.isValid and resolves to a different account. The
     * system number row is added or changed only when it differs. Any exception is logged at
     * SEVERE and the failure message is returned.
     */
    public static String updateSAPSyncDetails(Long resourceID, String sapAdminAccount, String sapSystemNumber) {
        String result = I18NUtil.getMsg("java.BulkSyncDetailsUtil.Windows_Sync_Details_Update_Failed");
        SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Account"));
        query.addSelectColumn(Column.getColumn("Ptrx_ResourceSync", "RESOURCEID"));
        query.addSelectColumn(Column.getColumn("Ptrx_ResourceSync", "ACCOUNTID"));
        query.addSelectColumn(Column.getColumn("Ptrx_ResourceSync", "ACCOUNTTYPE"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "RESOURCEID"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME"));
        query.addSelectColumn(Column.getColumn("Ptrx_SAPLogonResourceAttribute", "RESOURCEID"));
        query.addSelectColumn(Column.getColumn("Ptrx_SAPLogonResourceAttribute", "SYSTEM_NUMBER"));

        query.addJoin(new Join("Ptrx_Account", "Ptrx_ResourceSync", new String[]{"ACCOUNTID"}, new String[]{"ACCOUNTID"}, 1));
        query.addJoin(new Join("Ptrx_Account", "Ptrx_SAPLogonResourceAttribute", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1));

        Criteria criteria = new Criteria(Column.getColumn("Ptrx_ResourceSync", "RESOURCEID"), resourceID, 0);
        Criteria criteria1 = new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), resourceID, 0);
        criteria1 = criteria1.and(new Criteria(Column.getColumn("Ptrx_Account", "LOGINNAME"), sapAdminAccount, 0));
        // The OR lets the named account appear even when no sync row exists yet, and lets existing
        // sync rows load when the name does not match.
        query.setCriteria(criteria.or(criteria1));
        try {
            DataObject dObj = PersistenceHandler.persistence.get(query);
            // Picks the named account from the loaded rows; it is null when no account of the
            // resource has that login name.
            Row accRow = dObj.getRow("Ptrx_Account", criteria1);
            if (!dObj.containsTable("Ptrx_ResourceSync")) {
                Row row = new Row("Ptrx_ResourceSync");
                row.set("RESOURCEID", resourceID);
                // If the account name did not resolve, accRow is null and this call throws; the
                // catch below turns that into the failure message with nothing saved.
                row.set("ACCOUNTID", accRow.getLong("ACCOUNTID"));
                row.set("SYNCMODE", Long.valueOf(200));
                row.set("ACCOUNTTYPE", "root");
                row.set("PROTOCOL", "SAP_SDK");
                row.set("PROMPTS", "");
                dObj.addRow(row);
            } else {
                if (MSPUtil.isValid(sapAdminAccount)) {
                    Row row = dObj.getFirstRow("Ptrx_ResourceSync");
                    if (accRow != null && !row.getLong("ACCOUNTID").equals(accRow.getLong("ACCOUNTID"))) {
                        row.set("ACCOUNTID", accRow.getLong("ACCOUNTID"));
                        dObj.updateRow(row);
                    }
                }
            }
            if (!dObj.containsTable("Ptrx_SAPLogonResourceAttribute")) {
                Row row = new Row("Ptrx_SAPLogonResourceAttribute");
                row.set("SYSTEM_NUMBER", sapSystemNumber);
                row.set("RESOURCEID", resourceID);
                dObj.addRow(row);
            } else {
                Row row = dObj.getFirstRow("Ptrx_SAPLogonResourceAttribute");
                // A null sapSystemNumber throws here when a system number row already exists; that
                // too ends in the catch.
                if (!sapSystemNumber.equals(row.getString("SYSTEM_NUMBER"))) {
                    row.set("SYSTEM_NUMBER", sapSystemNumber);
                    dObj.updateRow(row);
                }
            }
            // Inserts and updates of both tables are saved together in this single call, and only
            // then is "SUCCESS" returned.
            PersistenceHandler.persistence.update(dObj);
            result = "SUCCESS";
        } catch (Exception exception) {
            log.log(Level.SEVERE, exception.getMessage(), exception);
        }
        return result;
    }
}
