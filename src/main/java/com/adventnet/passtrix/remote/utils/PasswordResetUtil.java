/*
 * Reads per-resource connection and account settings from the persistence tables, opens and drives
 * telnet or SSH command-line sessions, and maintains the registry that maps resource types to
 * password-reset plugin classes. A caller usually fetches settings with a get...Props or
 * get...Details method, opens a session with openCLISession, sends commands with executeCommand,
 * and releases it with closeCLISession. Plugin lookup runs from a sync type, through the fixed map
 * in getPMPDefaultResetSupportedResourceTypeList, to an OS name and OS id. A join over
 * Ptrx_ResTypeResetImpl and Ptrx_ResourceSystem_Plugin_Mapping then yields an implementation class
 * name, which getReserHandlerInstance instantiates. Every member is static, and the logger is the
 * only shared state.
 */
package com.adventnet.passtrix.remote.utils;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.cli.CLIMessage;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.CLIProtocolOptions;
import com.adventnet.cli.transport.Credentials;
import com.adventnet.cli.transport.TelnetProtocolOptionsImpl;
import com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.CppCsharpConnect;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPConstants;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.api.RemotePasswordReset;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.LandingServerUtils;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import jcifs.smb.SmbFile;

import org.json.JSONObject;

/**
 * Stateless holder of static helpers; nothing here keeps per-call state between methods, so it is
 * never instantiated for use.
 */
public class PasswordResetUtil {

    /**
     * Shared by every method. Connection and SMB failures go out at FINEST with their stack
     * traces, while plugin and persistence errors go out at SEVERE.
     */
    private static Logger log = Logger.getLogger(PasswordResetUtil.class.getName());

    /**
     * Returns the names of resources whose OS membership matches the id looked up for osType. The
     * inner join drops any resource that has no Ptrx_ResourceSystemMembers row, and an empty list
     * comes back when nothing matches.
     */
    public static ArrayList getResourceList(String osType, String searchStr) throws Exception {
        ArrayList resourceList = new ArrayList();
        Long osId = PersistenceHandler.getOsId(osType);
        Table baseTable = new Table("Ptrx_Resource");
        SelectQuery query = new SelectQueryImpl(baseTable);
        String[] confJoinCol1 = {"RESOURCEID"};
        String[] confJoinCol2 = {"RESOURCEID"};
        Column confColumn = new Column("Ptrx_ResourceSystemMembers", "OSID");
        query.addSelectColumn(confColumn);
        query.addSelectColumn(new Column("Ptrx_Resource", "RESOURCEID"));
        query.addSelectColumn(new Column("Ptrx_Resource", "RESOURCENAME"));
        Join resourceConfJoin = new Join("Ptrx_Resource", "Ptrx_ResourceSystemMembers", confJoinCol1, confJoinCol2, Join.INNER_JOIN);
        query.addJoin(resourceConfJoin);
        Column col = new Column("Ptrx_ResourceSystemMembers", "OSID");
        Criteria crit = new Criteria(col, osId, QueryConstants.EQUAL);
        if (searchStr != null) {
        	// The search text gets a trailing "*" and is compared with LIKE, so this is a pattern
        	// match on the name's beginning, not an exact match. A null searchStr leaves only the
        	// OS filter in place.
        	Criteria crit1 = new Criteria(new Column("Ptrx_Resource", "RESOURCENAME"), searchStr+"*",QueryConstants.LIKE);
        	crit = crit.and(crit1);
        }
        query.setCriteria(crit);
        DataObject dataObj = PersistenceHandler.persistence.get(query);
        // Only the RESOURCENAME values are collected, in the order the DataObject yields them; the
        // OSID and RESOURCEID columns are selected but not returned.
        Iterator it = dataObj.get("Ptrx_Resource", "RESOURCENAME");
        while (it.hasNext()) {
            String resourceName = (String) it.next();
            resourceList.add(resourceName);
        }
        return resourceList;
    }

    /**
     * Builds a flat string map from every Ptrx_ResourceSync row of the resource plus the first
     * Ptrx_RouterConfiguration row. Because the same keys are reused, a later sync row overwrites
     * PORT and PROTOCOL written by an earlier one. A null resourceId returns an empty map without
     * touching the database.
     */
    public static HashMap<String, String> getCiscoIOSProps(Long resourceId) throws Exception {
        HashMap<String, String> ciscoProps = new HashMap<String, String>();
        if (resourceId == null) {
            return ciscoProps;
        }
        Criteria crit = new Criteria(new Column("Ptrx_ResourceSync", "RESOURCEID"), resourceId, QueryConstants.EQUAL);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", crit);
        if (dataObj.containsTable("Ptrx_ResourceSync")) {
            Iterator it = dataObj.getRows("Ptrx_ResourceSync");
            while (it.hasNext()) {
                Row row = (Row) it.next();
                Long accountId = (Long) row.get("ACCOUNTID");
                Long syncMode = (Long) row.get("SYNCMODE");
                String accountType = (String) row.get("ACCOUNTTYPE");
                String protocol = (String) row.get("PROTOCOL");
                // PORT is unboxed into a long, so each sync row must carry a non-null PORT. A
                // value of 0 means no port was stored, and the PORT key is then left absent rather
                // than set to "0".
                long port = (Long) row.get("PORT");
                if (port != 0) {
                    ciscoProps.put("PORT", Long.toString(port));
                }
                if (protocol != null) {
                    ciscoProps.put("PROTOCOL", protocol);
                }
                // The account type decides which key the account's login name lands under. A
                // "user" row also supplies SYNCMODE. String.valueOf on a null Long gives the text
                // "null", so a user row without a sync mode stores "null", not an absent key.
                if (accountType != null && "user".equals(accountType)) {
                    ciscoProps.put("SYNCMODE", String.valueOf(syncMode));
                    ciscoProps.put("LOGINUSER", getAccountName(accountId));
                } else if (accountType != null && "enablepassword".equals(accountType)) {
                    ciscoProps.put("ENABLEPASSWORDUSER", getAccountName(accountId));
                } else if (accountType != null && "enablesecret".equals(accountType)) {
                    ciscoProps.put("ENABLESECRETUSER", getAccountName(accountId));
                }
            }
        }
        // Only the first router configuration row is read. Null prompt columns are stored as null
        // map values, and a null STARTUPCONFIG becomes the string "null" through
        // String.valueOf(Object).
        crit = new Criteria(new Column("Ptrx_RouterConfiguration", "RESOURCEID"), resourceId, QueryConstants.EQUAL);
        dataObj = PersistenceHandler.getObjects("Ptrx_RouterConfiguration", crit);
        if (dataObj.containsTable("Ptrx_RouterConfiguration")) {
            Row row = dataObj.getFirstRow("Ptrx_RouterConfiguration");
            String loginPrompt = (String) row.get("LOGINPROMPT");
            String enablePrompt = (String) row.get("ENABLEPROMPT");
            String configPrompt = (String) row.get("CONFIGPROMPT");
            Boolean startupConfig = (Boolean) row.get("STARTUPCONFIG");
            ciscoProps.put("LOGINPROMPT", loginPrompt);
            ciscoProps.put("ENABLEPROMPT", enablePrompt);
            ciscoProps.put("CONFIGPROMPT", configPrompt);
            ciscoProps.put("STARTUPCONFIG", String.valueOf(startupConfig));
        }
        return ciscoProps;
    }

    /**
     * Same two-table read as getCiscoIOSProps, with two differences. Any row with a non-null
     * ACCOUNTTYPE sets SYNCMODE and LOGINUSER, so with several typed rows the last one read wins.
     * The PROMPTS column is exposed under the USERPROMPT key.
     */
    public static HashMap<String, String> getHPSwitchProps(Long resourceId) throws Exception {
        HashMap<String, String> hpSwitch = new HashMap<String, String>();
        if (resourceId == null) {
            return hpSwitch;
        }
        Criteria crit = new Criteria(new Column("Ptrx_ResourceSync", "RESOURCEID"), resourceId, QueryConstants.EQUAL);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", crit);
        if (dataObj.containsTable("Ptrx_ResourceSync")) {
            Iterator it = dataObj.getRows("Ptrx_ResourceSync");
            while (it.hasNext()) {
                Row row = (Row) it.next();
                Long accountId = (Long) row.get("ACCOUNTID");
                Long syncMode = (Long) row.get("SYNCMODE");
                String accountType = (String) row.get("ACCOUNTTYPE");
                String protocol = (String) row.get("PROTOCOL");
                long port = (Long) row.get("PORT");
                String userPrompt = (String) row.get("PROMPTS");
                if (port != 0) {
                    hpSwitch.put("PORT", Long.toString(port));
                }
                if (userPrompt != null) {
                    hpSwitch.put("USERPROMPT", userPrompt);
                }
                if (protocol != null) {
                    hpSwitch.put("PROTOCOL", protocol);
                }
                if (accountType != null) {
                    hpSwitch.put("SYNCMODE", String.valueOf(syncMode));
                    hpSwitch.put("LOGINUSER", getAccountName(accountId));
                }
            }
        }
        crit = new Criteria(new Column("Ptrx_RouterConfiguration", "RESOURCEID"), resourceId, QueryConstants.EQUAL);
        dataObj = PersistenceHandler.getObjects("Ptrx_RouterConfiguration", crit);
        if (dataObj.containsTable("Ptrx_RouterConfiguration")) {
            Row row = dataObj.getFirstRow("Ptrx_RouterConfiguration");
            String loginPrompt = (String) row.get("LOGINPROMPT");
            String enablePrompt = (String) row.get("ENABLEPROMPT");
            String configPrompt = (String) row.get("CONFIGPROMPT");
            Boolean startupConfig = (Boolean) row.get("STARTUPCONFIG");
            hpSwitch.put("LOGINPROMPT", loginPrompt);
            hpSwitch.put("ENABLEPROMPT", enablePrompt);
            hpSwitch.put("CONFIGPROMPT", configPrompt);
            hpSwitch.put("STARTUPCONFIG", String.valueOf(startupConfig));
        }
        return hpSwitch;
    }

    /**
     * Reads only the sync row whose ACCOUNTTYPE is "root" and takes the first match. PORT goes
     * through String.valueOf, so a null port becomes "null". The PROMPTS column is returned as the
     * connection mode under MYSQLCONNECTION.
     */
    public static HashMap<String, String> getMySQLDetails(Long resourceId) throws Exception {
        HashMap<String, String> returnMap = new HashMap<String, String>();
        if (resourceId == null) {
            return returnMap;
        }
        Table table = new Table("Ptrx_ResourceSync");
        SelectQuery query = new SelectQueryImpl(table);
        query.addSelectColumn(new Column("Ptrx_ResourceSync", "*"));
        Criteria criteria = new Criteria(new Column("Ptrx_ResourceSync", "RESOURCEID"), resourceId, QueryConstants.EQUAL);
        Criteria criteria1 = new Criteria(new Column("Ptrx_ResourceSync", "ACCOUNTTYPE"), "root", QueryConstants.EQUAL);
        criteria = criteria.and(criteria1);
        query.setCriteria(criteria);
        DataObject dataObj = PersistenceHandler.persistence.get(query);
        if (dataObj.containsTable("Ptrx_ResourceSync")) {
            Row row = dataObj.getFirstRow("Ptrx_ResourceSync");
            Long accountId = (Long) row.get("ACCOUNTID");
            String mysql_port = String.valueOf(row.get("PORT"));
            String connection_mode = (String) row.get("PROMPTS");
            String domainName = (String) row.get("DOMAINNAME");
            String accountName = getAccountName(accountId);
            returnMap.put("MYSQLPORT", mysql_port);
            returnMap.put("MYSQLACCOUNT", accountName);
            returnMap.put("MYSQLCONNECTION", connection_mode);
            returnMap.put("DOMAINNAME", domainName);
        }
        return returnMap;
    }

    /**
     * Same "root"-row read as getMySQLDetails, with the values exposed under POSTGRESQL-prefixed
     * keys. DOMAINNAME keeps its unprefixed key in both methods.
     */
    public static HashMap<String, String> getPostgreSQLDetails(Long resourceId) throws Exception {
        HashMap<String, String> returnMap = new HashMap<String, String>();
        if (resourceId == null) {
            return returnMap;
        }
        Table table = new Table("Ptrx_ResourceSync");
        SelectQuery query = new SelectQueryImpl(table);
        query.addSelectColumn(new Column("Ptrx_ResourceSync", "*"));
        Criteria criteria = new Criteria(new Column("Ptrx_ResourceSync", "RESOURCEID"), resourceId, QueryConstants.EQUAL);
        Criteria criteria1 = new Criteria(new Column("Ptrx_ResourceSync", "ACCOUNTTYPE"), "root", QueryConstants.EQUAL);
        criteria = criteria.and(criteria1);
        query.setCriteria(criteria);
        DataObject dataObj = PersistenceHandler.persistence.get(query);
        if (dataObj.containsTable("Ptrx_ResourceSync")) {
            Row row = dataObj.getFirstRow("Ptrx_ResourceSync");
            Long accountId = (Long) row.get("ACCOUNTID");
            String pgsql_port = String.valueOf(row.get("PORT"));
            String connection_mode = (String) row.get("PROMPTS");
            String domainName = (String) row.get("DOMAINNAME");
            String accountName = getAccountName(accountId);
            returnMap.put("POSTGRESQLPORT", pgsql_port);
            returnMap.put("POSTGRESQLACCOUNT", accountName);
            returnMap.put("POSTGRESQLCONNECTION", connection_mode);
            returnMap.put("DOMAINNAME", domainName);
        }
        return returnMap;
    }

    /**
     * Reads the "root" sync row, where PROTOCOL carries the authentication kind. The account's own
     * resource is resolved through PMPNotificationUtils.getResourceId and its name is stored as
     * WIN_RESNAME, so it can differ from the resource passed in. The instance name comes from the
     * resource configuration store, not from the sync row.
     */
    public static HashMap<String, String> getMSSQLProps(Long resourceId) throws Exception {
        HashMap<String, String> returnMap = new HashMap<String, String>();
        if (resourceId == null) {
            return returnMap;
        }
        Table table = new Table("Ptrx_ResourceSync");
        SelectQuery query = new SelectQueryImpl(table);
        query.addSelectColumn(new Column("Ptrx_ResourceSync", "*"));
        Criteria criteria = new Criteria(new Column("Ptrx_ResourceSync", "RESOURCEID"), resourceId, QueryConstants.EQUAL);
        Criteria criteria1 = new Criteria(new Column("Ptrx_ResourceSync", "ACCOUNTTYPE"), "root", QueryConstants.EQUAL);
        criteria = criteria.and(criteria1);
        query.setCriteria(criteria);
        DataObject dataObj = PersistenceHandler.persistence.get(query);
        if (dataObj.containsTable("Ptrx_ResourceSync")) {
            Row row = dataObj.getFirstRow("Ptrx_ResourceSync");
            String domainName = (String) row.get("DOMAINNAME");
            String mssql_auth = (String) row.get("PROTOCOL");
            Long accountId = (Long) row.get("ACCOUNTID");
            Long winResId = PMPNotificationUtils.getResourceId(accountId);
            String winResName = PersistenceHandler.getResourceName(winResId);
            String mssql_instanceName = ResourceUtils.getResourceConfigurationValue(resourceId, "MSSQL_INSTANCE_NAME");
            String mssql_port = String.valueOf(row.get("PORT"));
            String connection_mode = (String) row.get("PROMPTS");
            String accountName = getAccountName(accountId);
            returnMap.put("DOMAINNAME", domainName);
            returnMap.put("MSSQL_INSTANCE_NAME", mssql_instanceName);
            returnMap.put("MSSQL_PORT", mssql_port);
            returnMap.put("WIN_RESNAME", winResName);
            returnMap.put("MSSQL_AUTH", mssql_auth);
            returnMap.put("MSSQL_ACCNAME", accountName);
            returnMap.put("MSSQL_CONNECTION", connection_mode);
        }
        return returnMap;
    }

    /**
     * Iterates all sync rows of the resource, and later rows overwrite earlier keys. The
     * DOMAINNAME column is exposed as LDAPTYPE and PROMPTS as CONNECTION; a zero port, like a null
     * protocol, leaves its key absent.
     */
    public static HashMap<String, String> getLdapServerProps(Long resourceId) throws Exception {
        HashMap<String, String> ldapServer = new HashMap<String, String>();
        if (resourceId == null) {
            return ldapServer;
        }
        Criteria crit = new Criteria(new Column("Ptrx_ResourceSync", "RESOURCEID"), resourceId, QueryConstants.EQUAL);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", crit);
        if (dataObj.containsTable("Ptrx_ResourceSync")) {
            Iterator it = dataObj.getRows("Ptrx_ResourceSync");
            while (it.hasNext()) {
                Row row = (Row) it.next();
                Long accountId = (Long) row.get("ACCOUNTID");
                Long syncMode = (Long) row.get("SYNCMODE");
                String accountType = (String) row.get("ACCOUNTTYPE");
                String protocol = (String) row.get("PROTOCOL");
                long port = (Long) row.get("PORT");
                String connection = (String) row.get("PROMPTS");
                String ldapType = (String) row.get("DOMAINNAME");
                if (port != 0L) {
                    ldapServer.put("PORT", Long.toString(port));
                }
                if (connection != null) {
                    ldapServer.put("CONNECTION", connection);
                }
                if (protocol != null) {
                    ldapServer.put("PROTOCOL", protocol);
                }
                if (accountType != null) {
                    ldapServer.put("SYNCMODE", String.valueOf(syncMode));
                    ldapServer.put("LOGINUSER", getAccountName(accountId));
                }
                if (ldapType != null) {
                    ldapServer.put("LDAPTYPE", ldapType);
                }
            }
        }
        return ldapServer;
    }

    /**
     * Returns the LOGINNAME of the first matching Ptrx_Account row, or null when the id is null or
     * no row exists. Callers store that null directly as a map value.
     */
    public static String getAccountName(Long accountId) throws Exception {
        String accountName = null;
        if (accountId != null) {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Account", "ACCOUNTID", accountId);
            if (dataObj.containsTable("Ptrx_Account")) {
                accountName = (String) dataObj.getFirstValue("Ptrx_Account", "LOGINNAME");
            }
        }
        return accountName;
    }

    /**
     * Passes no type filter, so the first script row stored for the OS id is returned whatever its
     * TYPE.
     */
    public static String getBeanShellCode(Long osID) throws Exception {
        return getBeanShellCode(osID, null);
    }

    /**
     * Loads the encrypted script blob, decrypts it and turns the bytes into text using the
     * platform default charset. Returns an empty string, never null, when no row matches or
     * decryption yields no stream.
     */
    public static String getBeanShellCode(Long osID, String syncType) throws Exception {
        String bshCode = "";
        InputStream script = null;
        Criteria crit = new Criteria(Column.getColumn("Ptrx_RouterPwdReset", "OSID"), osID, QueryConstants.EQUAL);
        if (syncType != null) {
            crit = crit.and(new Criteria(Column.getColumn("Ptrx_RouterPwdReset", "TYPE"), syncType, QueryConstants.EQUAL));
        }
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_RouterPwdReset", crit);
        if (dataObj.containsTable("Ptrx_RouterPwdReset")) {
            Row row = dataObj.getFirstRow("Ptrx_RouterPwdReset");
            script = PasstrixCryptoUtil.decrypt((InputStream) row.get("BSHSCRIPT"));
        }
        if (script != null) {
            byte[] scriptByte = new byte[script.available()];
            script.read(scriptByte);
            bshCode = new String(scriptByte);
        }
        return bshCode;
    }

    /**
     * Replaces the stored script for an OS id. Existing rows are deleted and persisted first, then
     * one new row is added whose TYPE is the OS name, so at most one script row per OS id results.
     * A null osID or null code returns without changes.
     */
    public static void updateBeanShellCode(Long osID, String bshCode) throws Exception {
        if ((osID == null) || (bshCode == null)) {
            return;
        }
        DataObject data = PersistenceHandler.getObjects("Ptrx_RouterPwdReset", "OSID", osID);
        if (data.containsTable("Ptrx_RouterPwdReset")) {
            // The deletion is committed before the new row is added to the same DataObject; the
            // second update then writes only the insert.
            data.deleteRows("Ptrx_RouterPwdReset", (Criteria) null);
            PersistenceHandler.update(data);
        }
        String osType = PMPUtils.getOSName(osID);
        Row row = new Row("Ptrx_RouterPwdReset");
        row.set("OSID", osID);
        row.set("TYPE", osType);
        ByteArrayInputStream bStream1 = new ByteArrayInputStream(bshCode.getBytes());
        // The encrypted stream is cast to ByteArrayInputStream, so encrypt must hand back that
        // type or a ClassCastException ends the update after the old rows are already gone.
        ByteArrayInputStream bStream = (ByteArrayInputStream) PasstrixCryptoUtil.encrypt(bStream1);
        row.set("BSHSCRIPT", bStream);
        data.addRow(row);
        PersistenceHandler.update(data);
    }

    /**
     * Delegates with isRemoteLogin false, so the LOGINNAME and PASSWORD from syncProps are used.
     */
    public static CLISession openCLISession(DataObject accData, Properties syncProps) throws Exception {
        return openCLISession(accData, syncProps, false);
    }

    /**
     * Resolves the target and credentials, then delegates to the 13-argument overload. Any
     * exception, including a failed connect from the inner overload, is caught here and null is
     * returned, so callers must treat null as failure and get no error text. cliSession is still
     * null when the inner call throws, so the close in the catch has nothing to close.
     */
    public static CLISession openCLISession(DataObject accData, Properties syncProps, boolean isRemoteLogin) throws Exception {
        CLISession cliSession = null;
        try {
            String nuserName = syncProps.getProperty("LOGINNAME");
            String npassword = syncProps.getProperty("PASSWORD");
            Long nResourceId = null;
            if (syncProps.getProperty("RESOURCEID") != null) {
                // A non-numeric RESOURCEID throws NumberFormatException, which the outer catch
                // turns into a null return.
                nResourceId = new Long(syncProps.getProperty("RESOURCEID"));
            }
            Long nAccountId = PersistenceHandler.getAccountId(nResourceId, nuserName);
            String userName = null;
            String password = null;
            Long resourceId = null;
            String resourceType = null;
            if ((accData != null) && (accData.containsTable("Ptrx_Account"))) {
                Row accRow = accData.getFirstRow("Ptrx_Account");
                userName = (String) accRow.get("LOGINNAME");
                resourceId = (Long) accRow.get("RESOURCEID");
                resourceType = PersistenceHandler.getOSType(resourceId);
            }
            if ((accData != null) && (accData.containsTable("Ptrx_PassBasedAuthen"))) {
                Row passRow = accData.getFirstRow("Ptrx_PassBasedAuthen");
                password = (String) passRow.get("PASSWORD");
                // The stored password is encrypted and must be decrypted before it can be sent to
                // the host.
                password = PasstrixCryptoUtil.decrypt(password);
            }
            // Without an account row, the resource id and type come from syncProps. resourceId
            // must end up non-null, because toString() is called on it below.
            if ((accData == null) || (!accData.containsTable("Ptrx_Account"))) {
                resourceId = nResourceId;
                resourceType = PersistenceHandler.getOSType(resourceId);
            }
            boolean telnetOpen = false;
            boolean sshOpen = false;
            String credName = null;
            // The su credentials and prompts are passed through unchanged. credName is never
            // assigned, so it stays null.
            String suUserName = syncProps.getProperty("suLOGINNAME");
            String suPasswd = syncProps.getProperty("suPASSWORD");
            String userSyncMode = syncProps.getProperty("USERSYNCMODE");
            String hostAddr = syncProps.getProperty("IPADDRESS");
            // The port comes from the resource's stored SSH/telnet setting, not from syncProps.
            int portNumber = PersistenceHandler.getSSHTelnetPort(resourceId.toString());
            String protocol = syncProps.getProperty("PROTOCOL");
            String prompts = syncProps.getProperty("PROMPTS");
            // PROTOCOL is matched by substring, so a value naming both protocols sets both flags.
            // The inner call receives only telnetOpen, so telnet wins: "telnet,ssh" opens a telnet
            // session.
            if ((protocol != null) && (protocol.indexOf("telnet") != -1)) {
                telnetOpen = true;
            }
            if ((protocol != null) && (protocol.indexOf("ssh") != -1)) {
                sshOpen = true;
            }
            if ((!telnetOpen) && (!sshOpen)) {
                log.info("Telnet and SSH not running.");
                return null;
            }
            // For a remote login the account's own stored login name and decrypted password
            // replace the values from syncProps. They are null when accData lacks the matching
            // table.
            if(isRemoteLogin){
                nuserName = userName;
                npassword = password;
            }
            // The ids passed on are the ones from syncProps (nResourceId, nAccountId), even when
            // accData named a resource. resourceType becomes the osType used for telnet prompt and
            // prefix selection.
            cliSession = openCLISession(hostAddr, credName, nuserName, npassword, suUserName, suPasswd, portNumber, prompts, telnetOpen, userSyncMode, resourceType, nResourceId,nAccountId);
        } catch (Exception ex) {
            closeCLISession(cliSession);
        }
        return cliSession;
    }

    /**
     * Passes a null osType, so the telnet login prompt stays "name:" and no login prefix is
     * applied.
     */
    public static CLISession openCLISession(String hostAddr, String credName, String userName, String password, String suUserName, String suPasswd, int port, String prompts, boolean telnet, String userSyncMode) throws Exception {
       return openCLISession(hostAddr, credName, userName, password, suUserName, suPasswd, port, prompts, telnet, userSyncMode,null);
    }
    
    /**
     * Builds telnet or SSH options from the explicit arguments and opens the session. The SSH path
     * uses password login, adding a private key file when one named credName exists under
     * server.dir/privatekeys.
     */
    public static CLISession openCLISession(String hostAddr, String credName, String userName, String password, String suUserName, String suPasswd, int port, String prompts, boolean telnet, String userSyncMode,String osType) throws Exception {
        log.fine("### openCLISession method ###");
        log.log(Level.FINEST, hostAddr);
        log.log(Level.FINEST, userName);
        log.log(Level.FINEST, suUserName);
        log.log(Level.FINEST, "" + port);
        Object o;
        CLIProtocolOptions protoOptions = null;
        // Default shell prompts. A linux.loginprompts system property replaces them entirely,
        // split on commas: "$,#,>,%" gives four prompts.
        String[] promptList = {
            "$",
            "#",
            ">"
        };
        if (PasstrixliteUtil.getSystemProperty("linux.loginprompts") != null) {
            String prmpts = PasstrixliteUtil.getSystemProperty("linux.loginprompts");
            promptList = prmpts.split(",");
        }
        if (telnet) {
            o = new TelnetProtocolOptionsImpl();
            ((TelnetProtocolOptionsImpl) o).setRemoteHost(hostAddr);
            ((TelnetProtocolOptionsImpl) o).setRemotePort(port);
            // The login name is set only when a sync mode is given and it is not "500"; a null
            // mode also leaves it unset.
            if ((userSyncMode != null) && (!"500".equals(userSyncMode))) {
                ((TelnetProtocolOptionsImpl) o).setLoginName(userName);
            }
            ((TelnetProtocolOptionsImpl) o).setPassword(password);
            ((TelnetProtocolOptionsImpl) o).setPromptList(promptList);
            
            // The telnet login prompt depends on the configured resource types
            String resTypes = PasstrixliteUtil.getSystemProperty("telnetlogin.types");
            // Default is "name:". An osType listed in telnetuser.types ends with "ser:" even if it
            // is also in telnetlogin.types, because that check runs second. The prompt strings
            // omit their first letter, so "ogin:" occurs in both "login:" and "Login:".
            String userTypes = PasstrixliteUtil.getSystemProperty("telnetuser.types");

            ((TelnetProtocolOptionsImpl) o).setLoginPrompt("name:");
            if(resTypes != null){
                String[] resTypeArr = resTypes.split(",");
                List<String> resTypeList = Arrays.asList(resTypeArr);
                // Arrays.asList(...).contains accepts a null osType and returns false, so a null
                // type keeps the default prompt.
                if(resTypeList.contains(osType)){
                ((TelnetProtocolOptionsImpl) o).setLoginPrompt("ogin:");    
                }
            }
            if(userTypes != null){
                String[] userTypeArr = userTypes.split(",");
                List<String> userTypeList = Arrays.asList(userTypeArr);
                if(userTypeList.contains(osType)){
                ((TelnetProtocolOptionsImpl) o).setLoginPrompt("ser:");    
                }
            }
            ((TelnetProtocolOptionsImpl) o).setPasswdPrompt("assword:");
            
            
            // Sets the login prefix command for telnet logins of this resource type
            if(osType != null){
            	// getLoginPreFixProp returns an empty object when no prefix row exists, so the
            	// has() check is what decides whether a prefix command is sent before login.
            	JSONObject prefixJson = getLoginPreFixProp(osType);
            	if(prefixJson != null && prefixJson.has("LOGINPREFIX")){
            		log.info("Going to set the login prefix and login prefix prompt");
            		((TelnetProtocolOptionsImpl) o).setLoginPrefix(prefixJson.getString("LOGINPREFIX"));
            		((TelnetProtocolOptionsImpl) o).setLoginPrefixPrompt(prefixJson.getString("LOGINPREFIXPROMPT"));
            	}
            }
        }
        else {
            o = new SshProtocolOptionsImpl();
            ((SshProtocolOptionsImpl) o).setRemoteHost(hostAddr);
            ((SshProtocolOptionsImpl) o).setRemotePort(port);
            if ((userSyncMode != null) && (!"500".equals(userSyncMode))) {
                ((SshProtocolOptionsImpl) o).setLoginName(userName);
            }
            ((SshProtocolOptionsImpl) o).setPassword(password);
            ((SshProtocolOptionsImpl) o).setPromptList(promptList);
            // The timeout property is trimmed and parsed as an int before any connection attempt;
            // non-numeric text throws NumberFormatException. Without the property, 5000 is used.
            String loginTimeout = PasstrixliteUtil.getSystemProperty("ssh.login.timeout");
            if (loginTimeout != null) {
                ((SshProtocolOptionsImpl) o).setLoginTimeout(Integer.parseInt(loginTimeout.trim()));
            }
            else {
                ((SshProtocolOptionsImpl) o).setLoginTimeout(5000);
            }
            String serverDir = PasstrixliteUtil.getSystemProperty("server.dir");
            // The path is built by plain concatenation, so a null credName or server.dir becomes
            // the text "null" in it. The key is attached only if that file exists.
            String file_for_pk_auth = serverDir + "/" + "privatekeys" + "/" + credName;
            File pkfile = new File(file_for_pk_auth);
            if (pkfile.exists()) {
                log.log(Level.FINEST, "Using pkfile {0}", file_for_pk_auth);
                ((SshProtocolOptionsImpl) o).setPrivateKeyFile(pkfile);
            }
        }
        // The transport class is chosen by name and must match the options type built above:
        // telnet options with the telnet transport, SSH options with the SSH provider.
        CLISession cliSession = new CLISession((CLIProtocolOptions) o);
        cliSession.setDebug(false);
        // With pooling off, each call opens its own connection, and the caller owns it until
        // closeCLISession.
        cliSession.setPooling(false);
        if (telnet) {
            cliSession.setTransportProviderClassName("com.adventnet.cli.transport.TelnetTransportImpl");
        }
        else {
            cliSession.setTransportProviderClassName("com.adventnet.cli.transport.ssh.SshTransportProviderImpl");
        }
        log.info("Opening CLI Session to " + hostAddr);
        try {
            cliSession.open();
        }
        catch (Exception ex) {
            // On a failed open, the session is closed and a new exception prefixed "1. " is
            // thrown. The original message is kept only if it mentions the host address or
            // "Login". For example, "Connection refused" becomes "1. Could not connect using SSH".
            String message = ex.getMessage();
            log.log(Level.FINEST, ex.getMessage(), ex);
            closeCLISession(cliSession);
            if (telnet) {
                if ((message.indexOf(hostAddr) == -1) && (message.indexOf("Login") == -1)) {
                    throw new Exception("1. Could not connect using TELNET");
                }
                throw new Exception("1. " + message);
            }
            else {
                if ((message.indexOf(hostAddr) == -1) && (message.indexOf("Login") == -1)) {
                    throw new Exception("1. Could not connect using SSH");
                }
                throw new Exception("1. " + message);
            }
        }
        if (telnet) {
            log.info("Telnet connection");
        }
        return cliSession;
    }
    
    /**
     * Delegates with getPassFromParam false, so the SSH password comes from the stored
     * credentials.
     */
    public static CLISession openCLISession(String hostAddr, String credName, String userName, String password, String suUserName, String suPasswd, int port, String prompts, boolean telnet, String userSyncMode,String osType,Long resourceId,Long accountId) throws Exception {               
        return openCLISession(hostAddr, credName, userName, password, suUserName, suPasswd, port, prompts, telnet, userSyncMode,osType,resourceId,accountId, false);
    }
        
    /**
     * Telnet options are built as in the 11-argument overload. For SSH, the host, port and secrets
     * come from Credentials objects built from resourceId and accountId. When getPassFromParam is
     * true, the password argument overrides the first credential's password. Failure handling
     * matches the 11-argument overload.
     */
    public static CLISession openCLISession(String hostAddr, String credName, String userName, String password, String suUserName, String suPasswd, int port, String prompts, boolean telnet, String userSyncMode,String osType,Long resourceId,Long accountId, boolean getPassFromParam) throws Exception {               
        log.fine("### openCLISession method with resourceId and accountId###");
        log.log(Level.FINEST, hostAddr);
        log.log(Level.FINEST, userName);
        log.log(Level.FINEST, suUserName);
        log.log(Level.FINEST, "" + port);
        Object o;
        CLIProtocolOptions protoOptions = null;
        String[] promptList = {
            "$",
            "#",
            ">"
        };
        if (PasstrixliteUtil.getSystemProperty("linux.loginprompts") != null) {
            String prmpts = PasstrixliteUtil.getSystemProperty("linux.loginprompts");
            promptList = prmpts.split(",");
        }
        if (telnet) {
            o = new TelnetProtocolOptionsImpl();
            ((TelnetProtocolOptionsImpl) o).setRemoteHost(hostAddr);
            ((TelnetProtocolOptionsImpl) o).setRemotePort(port);
            if ((userSyncMode != null) && (!"500".equals(userSyncMode))) {
                ((TelnetProtocolOptionsImpl) o).setLoginName(userName);
            }
            ((TelnetProtocolOptionsImpl) o).setPassword(password);
            ((TelnetProtocolOptionsImpl) o).setPromptList(promptList);
            
            // The telnet login prompt depends on the configured resource types
            String resTypes = PasstrixliteUtil.getSystemProperty("telnetlogin.types");
            String userTypes = PasstrixliteUtil.getSystemProperty("telnetuser.types");

            ((TelnetProtocolOptionsImpl) o).setLoginPrompt("name:");
            if(resTypes != null){
                String[] resTypeArr = resTypes.split(",");
                List<String> resTypeList = Arrays.asList(resTypeArr);
                if(resTypeList.contains(osType)){
                ((TelnetProtocolOptionsImpl) o).setLoginPrompt("ogin:");    
                }
            }
            if(userTypes != null){
                String[] userTypeArr = userTypes.split(",");
                List<String> userTypeList = Arrays.asList(userTypeArr);
                if(userTypeList.contains(osType)){
                ((TelnetProtocolOptionsImpl) o).setLoginPrompt("ser:");    
                }
            }
            ((TelnetProtocolOptionsImpl) o).setPasswdPrompt("assword:");
            
            
            // Sets the login prefix command for telnet logins of this resource type
            if(osType != null){
            	JSONObject prefixJson = getLoginPreFixProp(osType);
            	if(prefixJson != null && prefixJson.has("LOGINPREFIX")){
            		((TelnetProtocolOptionsImpl) o).setLoginPrefix(prefixJson.getString("LOGINPREFIX"));
            		((TelnetProtocolOptionsImpl) o).setLoginPrefixPrompt(prefixJson.getString("LOGINPREFIXPROMPT"));
            	}
            }
        }
        else {
            o = new SshProtocolOptionsImpl();
            // Host, port and password are taken from the credentials array
            if ((userSyncMode != null) && (!"500".equals(userSyncMode))) {
                ((SshProtocolOptionsImpl) o).setLoginName(userName);
            }
            String loginTimeout = PasstrixliteUtil.getSystemProperty("ssh.login.timeout");
            if (loginTimeout != null) {
                ((SshProtocolOptionsImpl) o).setLoginTimeout(Integer.parseInt(loginTimeout.trim()));
            }
            else {
                ((SshProtocolOptionsImpl) o).setLoginTimeout(5000);
            }
            // Key authentication is considered when the sync mode is "800" or "900" or the account
            // has private keys enabled. It is used only if a key is actually available to the
            // account with view permission; otherwise password authentication is requested.
            boolean isPKIAuth = false;
            boolean isPrivateKeyEnabled = ResourceUtils.isPrivateKeyEnabledForAccount(accountId);
            if("800".equals(userSyncMode) || "900".equals(userSyncMode) || (isPrivateKeyEnabled) ) {
            	 boolean isPrivateKeyAvailable = ResourceUtils.isPrivateKeyAvailableForAccountWithViewPermission(accountId);
            	 if(isPrivateKeyAvailable) {
            		 isPKIAuth = true;
            	 }
            	 else {
            		 isPKIAuth = false;
            	 }
            }
             
            Credentials[] credArr = null;
            // A landing-server resource gets a chain of credentials. constructCredentials returns
            // null for a looping configuration, and that becomes an exception before any
            // connection is tried. Other resources get a one-element array.
            if (LandingServerUtils.isResourceAssociatedForLandingServer(resourceId)) {         	
            	credArr = LandingServerUtils.constructCredentials(resourceId, accountId, null, isPKIAuth); 
            	if(credArr==null)
            		throw new Exception ("Redundant landing servers are configured that would result in looping.  Please check your landing server configuration");                                               
           }
            else {
            	Credentials cred = LandingServerUtils.getCredentialObject(resourceId, accountId,null, false, isPKIAuth);
	            credArr = new Credentials[1];
	            credArr[0]=cred;
            }	
             // Only element 0 is changed. In a landing-server chain, the other entries keep their
             // stored passwords.
             if(getPassFromParam) {
            credArr[0].setPassword(password);
             }
             
            (((SshProtocolOptionsImpl) o)).setCredentialsArray(credArr);
            
        }
        // Same session setup, open and error mapping as the 11-argument overload, without its
        // extra telnet log line.
        CLISession cliSession = new CLISession((CLIProtocolOptions) o);
        cliSession.setDebug(false);
        cliSession.setPooling(false);
        if (telnet) {
            cliSession.setTransportProviderClassName("com.adventnet.cli.transport.TelnetTransportImpl");
        }
        else {
            cliSession.setTransportProviderClassName("com.adventnet.cli.transport.ssh.SshTransportProviderImpl");
        }
        log.info("Opening CLI Session to " + hostAddr);
        try {
            cliSession.open();
            
        }
        catch (Exception ex) {
            String message = ex.getMessage();
            log.log(Level.FINEST, ex.getMessage(), ex);
            closeCLISession(cliSession);
            if (telnet) {
                if ((message.indexOf(hostAddr) == -1) && (message.indexOf("Login") == -1)) {
                    throw new Exception("1. Could not connect using TELNET");
                }
                throw new Exception("1. " + message);
            }
            else {
                if ((message.indexOf(hostAddr) == -1) && (message.indexOf("Login") == -1)) {
                    throw new Exception("1. Could not connect using SSH");
                }
                throw new Exception("1. " + message);
            }
        }
        return cliSession;
    }

	/**
	 * Returns LOGINPREFIX and LOGINPREFIXPROMPT from the first prefix row for the OS, or an empty
	 * object when osType is null or no row exists. org.json's put removes a key for a null value,
	 * so a row with a null command leaves has("LOGINPREFIX") false for the callers.
	 */
	public static JSONObject getLoginPreFixProp(String osType) throws Exception{
		
		JSONObject prefixprops = new JSONObject();
		if(osType != null){
			Long osId = PersistenceHandler.getOsId(osType);
	        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_LoginPrefix", "OSID", osId);
	        if(dataObj.containsTable("Ptrx_LoginPrefix")){
	        	String prefix = (String) dataObj.getFirstValue("Ptrx_LoginPrefix", "LOGINCOMMAND");
				String prefixPrompt = (String) dataObj.getFirstValue("Ptrx_LoginPrefix", "LOGINPROMPT");
				prefixprops.put("LOGINPREFIX", prefix);
				prefixprops.put("LOGINPREFIXPROMPT", prefixPrompt);
	        }
		}
		return prefixprops;
	}
    
    /**
     * Probes telnet by performing a full login with a fixed "ogin:" prompt. It returns true only
     * if open completes. The finally block closes the session on both paths, and open errors are
     * logged, not thrown.
     */
    private static boolean isTelnetAvailable(String hostAddr, String userName, String password, int port) throws Exception {
        boolean isTelnetAvailable = false;
        CLIProtocolOptions protoOptions = null;
        String[] promptList = {
            "$",
            "#",
            ">"
        };
        protoOptions = new TelnetProtocolOptionsImpl();
        ((TelnetProtocolOptionsImpl) protoOptions).setRemoteHost(hostAddr);
        ((TelnetProtocolOptionsImpl) protoOptions).setRemotePort(port);
        ((TelnetProtocolOptionsImpl) protoOptions).setLoginName(userName);
        ((TelnetProtocolOptionsImpl) protoOptions).setPassword(password);
        ((TelnetProtocolOptionsImpl) protoOptions).setPromptList(promptList);
        ((TelnetProtocolOptionsImpl) protoOptions).setLoginPrompt("ogin:");
        ((TelnetProtocolOptionsImpl) protoOptions).setPasswdPrompt("assword:");

        CLISession cliSession = new CLISession(protoOptions);
        cliSession.setDebug(false);
        cliSession.setPooling(false);
        cliSession.setTransportProviderClassName("com.adventnet.cli.transport.TelnetTransportImpl");
        log.info("Opening CLI Session to " + hostAddr);
        try {
            cliSession.open();
            isTelnetAvailable = true;
        }
        catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        } finally {
            cliSession.close();
        }
        return isTelnetAvailable;
    }

    /**
     * Probes SSH by a full login with password and, if present, the credName key file under
     * server.dir/privatekeys. The timeout follows the same property rule as openCLISession, and
     * the session is always closed in finally.
     */
    private static boolean isSSHAvailable(String hostAddr, String credName, String userName, String password, int port) throws Exception {
        boolean isSSHAvailable = false;
        log.fine("### openCLISession method ###");
        Object o;
        CLIProtocolOptions protoOptions = null;
        String[] promptList = {
            "$",
            "#",
            ">"
        };
        o = new com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl();
        ((com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl) o).setRemoteHost(hostAddr);
        ((com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl) o).setRemotePort(port);
        ((com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl) o).setLoginName(userName);
        ((com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl) o).setPassword(password);
        ((com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl) o).setPromptList(promptList);
        String loginTimeout = PasstrixliteUtil.getSystemProperty("ssh.login.timeout");
        if (loginTimeout != null) {
            ((com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl) o).setLoginTimeout(Integer.parseInt(loginTimeout.trim()));
        }
        else {
            ((com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl) o).setLoginTimeout(5000);
        }
        String serverDir = PasstrixliteUtil.getSystemProperty("server.dir");
        String file_for_pk_auth = serverDir + "/" + "privatekeys" + "/" + credName;
        File pkfile = new File(file_for_pk_auth);
        if (pkfile.exists()) {
            log.log(Level.FINEST, "Using pkfile {0}", file_for_pk_auth);
            ((com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl) o).setPrivateKeyFile(pkfile);
        }
        CLISession cliSession = new CLISession((CLIProtocolOptions) o);
        cliSession.setDebug(false);
        cliSession.setPooling(false);
        cliSession.setTransportProviderClassName("com.adventnet.cli.transport.ssh.SshTransportProviderImpl");
        log.info("Opening CLI Session to " + hostAddr);
        try {
            cliSession.open();
            isSSHAvailable = true;
        }
        catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        } finally {
            cliSession.close();
        }
        return isSSHAvailable;
    }

    /**
     * Sends each command followed by "\r" and waits for promptString[i] on telnet only, so for
     * telnet promptString needs at least as many entries as commandString. Each response line is
     * scanned for known error phrases, and the first hit returns a status code at once, skipping
     * the remaining commands. Only status strings are returned, never command output.
     */
    public static String executeCommand(CLISession cliSession, String[] promptString, String[] commandString, Boolean suMode, boolean isTelnet) throws Exception {
        int cmdArrLength = commandString.length;
        String result = null;
        for (int i = 0; i < cmdArrLength; i++) {
            String cmd = commandString[i];
            CLIMessage msg = new CLIMessage(cmd + "\r");
            msg.setPromptEcho(false);
            if (isTelnet) {
                msg.setCLIPrompt(promptString[i]);
            }
            msg.setCommandEcho(false);
            CLIMessage returnMsg = cliSession.syncSend(msg);
            result = returnMsg.getData();
            log.log(Level.FINEST, "Command == {0}", commandString[i]);
            log.log(Level.FINEST, "Result == {0}", result);
            // Within a line, checks run in the order shown. The phrases omit their first letter to
            // match either case: a line "Login incorrect" returns "LOGINFAILURE", and "su:
            // incorrect password" returns "SUFAILURE".
            StringTokenizer st = new StringTokenizer(result, "\r\n");
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                if ((token != null) && (token.indexOf("does not exist") != -1)) {
                    return "FAILURE";
                }
                else if ((token != null) && (token.indexOf("ogin incorrect") != -1)) {
                    return "LOGINFAILURE";
                }
                else if ((token != null) && (token.indexOf("incorrect password") != -1)) {
                    return "SUFAILURE";
                }
                else if ((token != null) && (token.indexOf("nknown user name") != -1)) {
                    return "CHFAILURE";
                }
                else if ((token != null) && (token.indexOf("nly root can specify a user name") != -1)) {
                    return "RFAILURE";
                }
            }
        }
        // Reached only when no line of any response matched an error phrase.
        return "SUCCESS";
    }

    /**
     * Sends the command exactly as given, with no line ending appended, and returns its output.
     * Every "===>" is removed, then whitespace is trimmed: " ===> ok \n" becomes "ok". Null data
     * is returned as null.
     */
    public static String executeCommand(CLISession cliSession, String command, boolean suMode) throws Exception {
        CLIMessage msg = new CLIMessage(command);
        msg.setPromptEcho(false);
        msg.setCommandEcho(false);
        CLIMessage returnMsg = cliSession.syncSend(msg);
        String result = returnMsg.getData();
        if (result != null) {
            result = result.replaceAll("===>", "");
            result = result.trim();
        }
        log.log(Level.FINEST, "Trimmed Result : {0}", result);
        return result;
    }

    /**
     * Null-tolerant, and close errors are logged rather than thrown, so it can run inside catch
     * blocks without replacing the exception being handled.
     */
    public static void closeCLISession(CLISession cliSession) {
        if (cliSession != null) {
            try {
                cliSession.close();
            }
            catch (Exception ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }
    }

    /**
     * Returns the ids or names of the resources of the given sync type, limited to the owner's resources when a user id is given.
     */
    public static ArrayList getResourceDetails(Long userId, String osType, boolean isResourceId) throws Exception {
        // Inner joins run from resource to owner and through OS membership to the OS system. A
        // resource with no owner row is excluded even when userId is null, because the owner join
        // stays in place.
        String resource = null;
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_Resource"));
        Column column = new Column("Ptrx_Resource", "RESOURCEID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_Resource", "RESOURCENAME");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_Owner", "RESOURCEID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_Owner", "USERID");
        queryImpl.addSelectColumn(column);
        Join join = new Join("Ptrx_Resource", "Ptrx_Owner", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, Join.INNER_JOIN);
        queryImpl.addJoin(join);
        Column col1 = new Column("Ptrx_ResourceSystemMembers", "RESOURCEID");
        queryImpl.addSelectColumn(col1);
        col1 = new Column("Ptrx_ResourceSystemMembers", "OSID");
        queryImpl.addSelectColumn(col1);
        Join join1 = new Join("Ptrx_Resource", "Ptrx_ResourceSystemMembers", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, Join.INNER_JOIN);
        queryImpl.addJoin(join1);
        col1 = new Column("Ptrx_ResourceSystem", "OSID");
        queryImpl.addSelectColumn(col1);
        col1 = new Column("Ptrx_ResourceSystem", "OPERATINGSYSTEM");
        queryImpl.addSelectColumn(col1);
        col1 = new Column("Ptrx_ResourceSystem", "SYNCTYPE");
        queryImpl.addSelectColumn(col1);
        Join join2 = new Join("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystem", new String[] { "OSID" }, new String[] { "OSID" }, Join.INNER_JOIN);
        queryImpl.addJoin(join2);
        Criteria criteria = null;
        if (userId != null) {
            criteria = new Criteria(new Column("Ptrx_Owner", "USERID"), userId, QueryConstants.EQUAL);
        }
        // The osType argument is compared with the SYNCTYPE column, so callers pass a sync type
        // value here, not an operating system name.
        Criteria crit1 = new Criteria(new Column("Ptrx_ResourceSystem", "SYNCTYPE"), osType, QueryConstants.EQUAL);
        if (criteria != null) {
            criteria = criteria.and(crit1);
        }
        else {
            criteria = crit1;
        }
        queryImpl.setCriteria(criteria);
        DataObject dob = PersistenceHandler.persistence.get(queryImpl);
        Long resId = null;
        Iterator it = dob.getRows("Ptrx_Resource");
        ArrayList al = new ArrayList();
        while (it.hasNext()) {
            Row rw = (Row) it.next();
            // The flag decides the element type: Long ids when true, String names when false.
            if (isResourceId) {
                resId = (Long) rw.get("RESOURCEID");
                al.add(resId);
            }
            else {
                resource = (String) rw.get("RESOURCENAME");
                al.add(resource);
            }
        }
        return al;
    }
       
    /**
     * Follows the resource's first OS membership to its OS row. Returns true only when SYNCTYPE
     * equals "windowsdomain" exactly; a missing membership or OS row gives false.
     */
    public static boolean isWindowsDomain(Long resourceId) throws Exception {
    	boolean isWindowsDomain = false;
    	DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSystemMembers", "RESOURCEID", resourceId);
    	if(dataObj.containsTable("Ptrx_ResourceSystemMembers")) {
    		Long osId = (Long) dataObj.getFirstValue("Ptrx_ResourceSystemMembers", "OSID");
    		dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSystem", "OSID", osId);
    		if(dataObj.containsTable("Ptrx_ResourceSystem")) {
    			String syncType = (String) dataObj.getFirstValue("Ptrx_ResourceSystem", "SYNCTYPE");
    			if(syncType != null && "windowsdomain".equals(syncType)) {
    				isWindowsDomain = true;
    			}
    		}
    	}
    	return isWindowsDomain;    	
    }
    
    /**
     * Asks the native bridge to verify the credentials, passing dnsName as both host and domain.
     * Exceptions and Errors from the bridge are logged and leave result empty. Catching Error also
     * covers linkage failures of native code. The answer is true only when the returned text
     * contains "SUCCESS".
     */
    public static boolean isPasswordInSync(String dnsName, String accountName, String password) throws Exception {
    	boolean isPasswordInSync = false;
    	String fileName = "VerifyPassword.vbs";
    	String result = "";
        try {
        		// Dll calling 
        		if(PMPConstants.dotNetVersion != "")
        		{
        			result = CppCsharpConnect.verifyPassword(dnsName, accountName, password, dnsName);
        		}
        		log.log(Level.FINEST,"Calling verifyPassword function in CppCsharpConnect.dll ");
            }
            catch (Exception ex)
            {
            	log.log(Level.SEVERE,"Exception occured in verifyPassword dll {0}",ex.getMessage());
            }
            catch (Error ee)
            {
            	log.log(Level.SEVERE,"Error occured in verifyPassword dll {0}",ee.getMessage());
            }
    	if(result.indexOf("SUCCESS") != -1) {
			isPasswordInSync = true;
		}
    	return isPasswordInSync;
    } 
    
    /**
     * Tries the C$ share on the host with the given credentials, using the host name as the domain
     * too. A blank or null dnsName returns false without network access. An exception whose
     * message contains "Access is denied" also counts as present, so a host that answers but
     * refuses the share returns true.
     */
    public static boolean isSmbExists(String dnsName, String accountName, String password) throws Exception {
    	boolean isSmbExists = false;
    	if(dnsName != null && !dnsName.trim().equals("")) {
	    	try {
	    		String smburl = createSMBURL(dnsName, dnsName, accountName, password, "C$");
				SmbFile f = new SmbFile(smburl);
				if(f.exists()) {
					isSmbExists = true;					
				}		
	    	} catch(Exception ex) {
	    		String message = ex.getMessage();
	    		log.log(Level.FINEST, ex.getMessage(), ex);
		        if (message != null && message.indexOf("Access is denied") != -1) {
		        	isSmbExists = true;
		        }	    		
	    	}
    	}
    	return isSmbExists;    	    	
    }
    
    public static String createSMBURL(String domain, String host, String user, String pwd, String path) {
		domain = doURLEncoding(domain);
		host = doURLEncoding(host);
		user = doURLEncoding(user);
		pwd = doURLEncoding(pwd);
		return "smb://" + (domain != null && domain.length() != 0 ? domain
				+ ";" : "") + user + ":" + pwd + "@" + host + "/" + path;
	}
    
    /**
     * URLEncoder produces form encoding, where a space becomes "+". That plus is turned back into
     * a space and then into "%20", which URL user and password parts need. A literal "+" in the
     * input was already encoded as "%2B", so it is not affected.
     */
    private static String doURLEncoding(String str) {
		if (str == null)
			return str;
		try {
			String conv = URLEncoder.encode(str, "UTF-8");
			return conv.replace('+', ' ').replaceAll(" ", "%20");
		} catch (UnsupportedEncodingException e) {
			log.log(Level.FINEST, e.getMessage(), e);
			return str;
		}

	}
    
    /**
     * Returns the account's login name and the name of the resource it belongs to. The map is
     * empty for a null or unknown id and holds only WIN_ACCNAME when the resource row is missing.
     */
    public static HashMap<String, String> getWindowsProps(Long accId) throws Exception {
        HashMap<String, String> returnMap = new HashMap<String, String>();
        if (accId == null) {
            return returnMap;
        }
        DataObject obj = PersistenceHandler.getObjects("Ptrx_Account", "ACCOUNTID", accId);
        if (!obj.isEmpty() && obj.containsTable("Ptrx_Account")) {
        	Row rw = obj.getRow("Ptrx_Account");
        	returnMap.put("WIN_ACCNAME", (String) rw.get("LOGINNAME"));       	
        	obj = PersistenceHandler.getObjects("Ptrx_Resource", "RESOURCEID", rw.get("RESOURCEID"));
        	if(!obj.isEmpty() && obj.containsTable("Ptrx_Resource")) {
        		rw = obj.getRow("Ptrx_Resource");
        		returnMap.put("WIN_RESNAME", (String) rw.get("RESOURCENAME"));        		
        	}
        }
       
        return returnMap;
    }
    
    /**
     * Produces the same two keys from the account row and its resource row as getWindowsProps.
     */
    public static HashMap<String, String> getWindowsDomainProps(Long accId) throws Exception {
        HashMap<String, String> returnMap = new HashMap<String, String>();
        if (accId == null) {
            return returnMap;
        }
        DataObject obj = PersistenceHandler.getObjects("Ptrx_Account", "ACCOUNTID", accId);
        if (!obj.isEmpty() && obj.containsTable("Ptrx_Account")) {
        	Row rw = obj.getRow("Ptrx_Account");
        	returnMap.put("WIN_ACCNAME", (String) rw.get("LOGINNAME"));       	
        	obj = PersistenceHandler.getObjects("Ptrx_Resource", "RESOURCEID", rw.get("RESOURCEID"));
        	if(!obj.isEmpty() && obj.containsTable("Ptrx_Resource")) {
        		rw = obj.getRow("Ptrx_Resource");
        		returnMap.put("WIN_RESNAME", (String) rw.get("RESOURCENAME"));        		
        	}
        }
       
        return returnMap;
    }
    
    /**
     * Resolves the OS name to its id, then looks up the mapped implementation class.
     */
    public static String getResetImplementationClassGivenOsName(String osName,boolean doApprovalCheck) throws Exception{
    	Long osId = PersistenceHandler.getOsId(osName);
    	return getResetImplementationClass(osId, doApprovalCheck);
    }
    
    /**
     * Joins implementations to the OS-to-plugin mapping and returns RESETIMPLCLASS from the first
     * row for the OS id, or null. With doApprovalCheck, only rows with ISAPPROVED true count, so a
     * plugin awaiting approval yields null.
     */
    public static String getResetImplementationClass(Long osId, boolean doApprovalCheck) throws Exception {
		Table baseTable = new Table("Ptrx_ResTypeResetImpl");
		SelectQuery query = new SelectQueryImpl(baseTable);
		Column confColumn = new Column("Ptrx_ResTypeResetImpl", "*");
		query.addSelectColumn(confColumn);
		Join join = new Join("Ptrx_ResTypeResetImpl", "Ptrx_ResourceSystem_Plugin_Mapping", new String[] { "PLUGINID" }, new String[] { "PLUGINID" }, Join.INNER_JOIN);
        query.addJoin(join);
        Criteria cr = new Criteria(new Column("Ptrx_ResourceSystem_Plugin_Mapping", "OSID"), osId, QueryConstants.EQUAL);
        if(doApprovalCheck){
        	cr = cr.and(new Criteria(new Column("Ptrx_ResTypeResetImpl", "ISAPPROVED"), true, QueryConstants.EQUAL));
        }
        query.setCriteria(cr);
		DataObject dataObj = PersistenceHandler.persistence.get(query);
		String implClass = null;
		if (dataObj.containsTable("Ptrx_ResTypeResetImpl")){
			Row row = dataObj.getFirstRow("Ptrx_ResTypeResetImpl");
			implClass = (String)row.get("RESETIMPLCLASS");
		}
		return implClass;
	}
    
    /**
     * Takes the OS id as a String and returns the PLUGINID of the first mapping row, or null when
     * the OS has no mapping.
     */
    public static Long getResetPluginIdForGivenOsId(String osId) throws Exception{
    	Criteria cr = new Criteria(new Column("Ptrx_ResourceSystem_Plugin_Mapping", "OSID"), osId, QueryConstants.EQUAL);
		DataObject dataObj = PersistenceHandler.persistence.get("Ptrx_ResourceSystem_Plugin_Mapping", cr);
		Long pluginId = null;
		if (dataObj.containsTable("Ptrx_ResourceSystem_Plugin_Mapping")){
			Row row = dataObj.getFirstRow("Ptrx_ResourceSystem_Plugin_Mapping");
			pluginId = (Long)row.get("PLUGINID");
		}
		return pluginId;
    }
    
    /**
     * Updates the first existing mapping for the OS or inserts a new one, then persists. Any
     * exception is logged at SEVERE and reported as false; this method never throws.
     */
    public static boolean setResetPluginIdForGivenOsId(Long osId, Long pluginId){
    	try{
    	Criteria cr = new Criteria(new Column("Ptrx_ResourceSystem_Plugin_Mapping", "OSID"), osId, QueryConstants.EQUAL);
 		DataObject dataObj = PersistenceHandler.persistence.get("Ptrx_ResourceSystem_Plugin_Mapping", cr);
 		if (dataObj.containsTable("Ptrx_ResourceSystem_Plugin_Mapping")){
 			Row row = dataObj.getFirstRow("Ptrx_ResourceSystem_Plugin_Mapping");
 			row.set("PLUGINID", pluginId);
 			dataObj.updateRow(row);
 		}else{
 			Row row = new Row("Ptrx_ResourceSystem_Plugin_Mapping");
 			row.set("OSID", osId);
 			row.set("PLUGINID", pluginId);
 			dataObj.addRow(row);
 		}
 		PersistenceHandler.persistence.update(dataObj);
 		return true;
    	}catch(Exception e){
    		log.log(Level.SEVERE, "Exception while adding plugin to resourcetype : "+e);
    		return false;
    	}
    }
    
    /**
     * Creates the handler reflectively from the class name. Failures, including a class that does
     * not implement RemotePasswordReset, are logged and return null, so callers must check for
     * null.
     */
    public static RemotePasswordReset getReserHandlerInstance(String implClass) {
    	RemotePasswordReset resetHandler = null;	
    	try {
    		resetHandler = (RemotePasswordReset)AuthUtil.createInstance(implClass);	
		} catch (Exception e) {
			log.log(Level.SEVERE, e.getMessage(), e);
		}
		return resetHandler;
	}

	/**
	 * Counts unapproved plugins owned by users other than userId whose PLUGINID lies within the
	 * current organisation's id range, taken from the thread-local org id. Any exception is logged
	 * and the count returned is 0.
	 */
	public static int getUnApprovedResetPlugin(Long userId) throws DataAccessException{
		int count = 0;
		try {
			Long[] orgIdRange = MSPUtil.getIdRangeForOrg(Long.valueOf(MSPUtil.getOrgIdFromThreadLocal()));
			Criteria cr = new Criteria(new Column("Ptrx_ResTypeResetImpl", "OWNER"), userId, QueryConstants.NOT_EQUAL);
			cr = cr.and(new Criteria(new Column("Ptrx_ResTypeResetImpl", "ISAPPROVED"), false, QueryConstants.EQUAL));
			cr = cr.and(new Criteria(new Column("Ptrx_ResTypeResetImpl", "PLUGINID"), orgIdRange, QueryConstants.BETWEEN));
			 count = PersistenceHandler.getRowCount("Ptrx_ResTypeResetImpl", "PLUGINID", cr);
		} catch (Exception e) {
			log.log(Level.SEVERE, "Exception while getting unapproved reset plugin count ", e);
		}
		return count;
	}
    
    /**
     * Maps plugin id to display name for approved plugins. Rows with APPROVEDBY -1 are left out;
     * isPMPDefaultSupportedResetPluginAvailable treats those rows as built-in. The LinkedHashMap
     * keeps the order in which the rows were read.
     */
    public static HashMap<Long, String> getApprovedResetPlugins() throws DataAccessException {
    	HashMap<Long, String> resetPlugins = new LinkedHashMap<Long, String>();
    	Table baseTable = new Table("Ptrx_ResTypeResetImpl");
		SelectQuery query = new SelectQueryImpl(baseTable);
		Column confColumn = new Column("Ptrx_ResTypeResetImpl", "*");
		query.addSelectColumn(confColumn);
		Criteria cr = new Criteria(new Column("Ptrx_ResTypeResetImpl", "ISAPPROVED"), true, QueryConstants.EQUAL);
		cr = cr.and(new Criteria(new Column("Ptrx_ResTypeResetImpl", "APPROVEDBY"), -1, QueryConstants.NOT_EQUAL));
		query.setCriteria(cr);
		DataObject dataObj = PersistenceHandler.persistence.get(query);
		if (dataObj.containsTable("Ptrx_ResTypeResetImpl")){
			Iterator itr = dataObj.getRows("Ptrx_ResTypeResetImpl");
			while(itr.hasNext()){
				Row row = (Row)itr.next();
				resetPlugins.put((Long)row.get("PLUGINID"), (String)row.get("RESETIMPLNAME"));
			}
		}
		return resetPlugins;
	}
    
    /**
     * Copies five columns of the first matching plugin row; the class name is stored under the key
     * RESETIMPL, not RESETIMPLCLASS. Properties is a Hashtable, so a null in any of these columns
     * makes put throw NullPointerException. An unknown id gives an empty Properties.
     */
    public static Properties getResetPluginDetailsForGivenPluginId(String pluginId) throws Exception {
    	Properties resetImpDetail = new Properties();
    	Table baseTable = new Table("Ptrx_ResTypeResetImpl");
		SelectQuery query = new SelectQueryImpl(baseTable);
		Column confColumn = new Column("Ptrx_ResTypeResetImpl", "*");
		query.addSelectColumn(confColumn);
		Criteria cr = new Criteria(new Column("Ptrx_ResTypeResetImpl", "PLUGINID"), pluginId, QueryConstants.EQUAL);
		query.setCriteria(cr);
		DataObject dataObj = PersistenceHandler.persistence.get(query);
		if (dataObj.containsTable("Ptrx_ResTypeResetImpl")){
			Row row = dataObj.getFirstRow("Ptrx_ResTypeResetImpl");
			resetImpDetail.put("OWNER", row.get("OWNER"));
			resetImpDetail.put("APPROVEDBY", row.get("APPROVEDBY"));
			resetImpDetail.put("ISAPPROVED", row.get("ISAPPROVED"));
			resetImpDetail.put("RESETIMPL", row.get("RESETIMPLCLASS"));
			resetImpDetail.put("RESETIMPLNAME", row.get("RESETIMPLNAME"));
		}
		return resetImpDetail;
    }
    
    /**
     * True when an approved implementation class is mapped to the OS name.
     */
    public static boolean isResetImplementationAvailableForGivenOSType(String osName) throws Exception {
    	String implClass = getResetImplementationClassGivenOsName(osName,true);
    	if(implClass != null){
    		return true;
    	}else{
    		return false;
    	}
    }
    /**
     * Turns the sync type into an OS name through the fixed map, then checks for an approved
     * class. An unknown sync type maps to an empty name.
     */
    public static boolean isResetImplementationAvailableForGivenSyncType(String syncType) throws Exception {
		String osName = getOsNameForGivenSyncType(syncType);
    	String implClass = getResetImplementationClassGivenOsName(osName,true);
    	if(implClass != null){
    		return true;
    	}else{
    		return false;
    	}
    }
    // Checks for a PMP default supported reset plugin for the resource type of the given sync type
    public static boolean isPMPDefaultSupportedResetPluginAvailableForGivenSyncType(String syncType) {
        String osType = getOsNameForGivenSyncType(syncType);
        return isPMPDefaultSupportedResetPluginAvailable(osType);
    }
    
    /**
     * True only if a row joins a plugin to an OS with this OPERATINGSYSTEM name that is flagged as
     * default-supported, and the plugin's APPROVEDBY is -1. Query errors are logged and reported
     * as false.
     */
    public static boolean isPMPDefaultSupportedResetPluginAvailable(String osType) {
        try {
            Table baseTable = new Table("Ptrx_ResTypeResetImpl");
            SelectQuery query = new SelectQueryImpl(baseTable);
            Column confColumn = new Column("Ptrx_ResTypeResetImpl", "*");
            query.addSelectColumn(confColumn);
            Join join = new Join("Ptrx_ResTypeResetImpl", "Ptrx_ResourceSystem_Plugin_Mapping", new String[] {
                "PLUGINID"}, new String[] {
                "PLUGINID"}, Join.INNER_JOIN);
            query.addJoin(join);
            join = new Join("Ptrx_ResourceSystem_Plugin_Mapping", "Ptrx_ResourceSystem", new String[] {
                "OSID"}, new String[] {
                "OSID"}, Join.INNER_JOIN);
            query.addJoin(join);
            Criteria cr = new Criteria(new Column("Ptrx_ResourceSystem", "OPERATINGSYSTEM"), osType, QueryConstants.EQUAL);
            cr = cr.and(new Criteria(new Column("Ptrx_ResourceSystem", "ISPMPDEFAULTSUPPORTEDOSTYPE"), true, QueryConstants.EQUAL));
            cr = cr.and(new Criteria(new Column("Ptrx_ResTypeResetImpl", "APPROVEDBY"), -1, QueryConstants.EQUAL));
            query.setCriteria(cr);
            DataObject dataObj = PersistenceHandler.persistence.get(query);
            if (!dataObj.containsTable("Ptrx_ResTypeResetImpl")) {
                return false;
            }
        }
        catch (Exception e) {
            log.log(Level.SEVERE, "Exception while getting reset implemnetaion class", e);
            return false;
        }
        return true;
    }

    
    
	/**
	 * Registers a new plugin row that starts unapproved, with the adding user as both OWNER and
	 * APPROVEDBY. Until it is approved, getResetImplementationClass with the approval check
	 * ignores it.
	 */
	public static void addResetHandler(String restImplClass, String resetImplName, Long userId) throws Exception{
		DataObject obj = PersistenceHandler.getNewDO();
		Row resetImplRow  = new Row("Ptrx_ResTypeResetImpl");
		resetImplRow.set("OWNER", userId);
		resetImplRow.set("RESETIMPLCLASS", restImplClass);
		resetImplRow.set("RESETIMPLNAME", resetImplName);
		resetImplRow.set("ISAPPROVED", false);
		resetImplRow.set("APPROVEDBY", userId);
		obj.addRow(resetImplRow);
		PersistenceHandler.update(obj);
	}
	
	/**
	 * Any edit resets ISAPPROVED to false and makes the editor the owner and approver. An edited
	 * plugin therefore drops out of approval-checked lookups until it is approved again.
	 */
	public static void updateResetHandler(String restImplClass, String resetImplName, Long userId, Long pluginId) throws DataAccessException {
		UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_ResTypeResetImpl");
		Criteria cri = new Criteria(new Column("Ptrx_ResTypeResetImpl", "PLUGINID"), pluginId, QueryConstants.EQUAL);
		query.setUpdateColumn("RESETIMPLCLASS", restImplClass);
		query.setUpdateColumn("RESETIMPLNAME", resetImplName);
		query.setUpdateColumn("OWNER", userId);
		query.setUpdateColumn("ISAPPROVED", false);
		query.setUpdateColumn("APPROVEDBY", userId);
		query.setCriteria(cri);
		PersistenceHandler.persistence.update(query);
	}
	
	/**
	 * The rows are read before the delete so that their names are still available for the audit
	 * entries; reversing these steps would leave nothing to report. One audit record is written
	 * per deleted plugin, and a null ids array does nothing.
	 */
	public static void deleteResetHandler(String[] ids, String loginUser, String ipAddress) throws Exception{
		if(ids !=null){
			  Criteria deletePluginCriteria = new Criteria(new Column("Ptrx_ResTypeResetImpl", "PLUGINID"), ids, QueryConstants.IN);        
		      DataObject dataObj = PersistenceHandler.persistence.get("Ptrx_ResTypeResetImpl", deletePluginCriteria);
		      DeleteQuery deleteResetPluginQuery = new DeleteQueryImpl("Ptrx_ResTypeResetImpl");
		      deleteResetPluginQuery.setCriteria(deletePluginCriteria);
		      PersistenceHandler.persistence.delete(deleteResetPluginQuery);
		      if(dataObj.containsTable("Ptrx_ResTypeResetImpl")){
			      Iterator pluginItr = dataObj.getRows("Ptrx_ResTypeResetImpl");
			      while(pluginItr.hasNext()) {
			    	  Row row = (Row)pluginItr.next();
			    	  String reason = I18NUserUtil.getMsg("java.PasswordResetUtil.ResetHandler_deleted_for", row.get("RESETIMPLNAME"));
			    	  //Audit Pass_Reset_Handler_Deleted
			    	  PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.passwordResetHandlerDeleted, reason);
			      }
		      }
		}
	}

	public static void sendMailNotification(String userName, Long userId, String implClass) throws Exception {
		if(userId == null){
			return;
		}
		String serverName = PasstrixliteUtil.getServerName();
		String auditName = PMPUtils.getUserAuditName(userId);
		String auditUserName = PMPUtils.getUserAuditName(userName);
		String url = PersistenceHandler.getAccessURL();
		String serverPort = ClientUtil.getServerPort();
		String emailAddress = PersistenceHandler.getEmail(userId);
		String[] toAddress = new String[]{emailAddress};
		if (url == null) {
			url = "https://" + serverName + ":" + serverPort;
		}
		String subject = I18NUserUtil.getMsg("java.MailTemplateConstants.Request_for_approval_from_Password");
		String message = I18NUserUtil.getMsg("java.PluginUtil.Hi_auditNamebrbrauditUserName_has_added", auditName, auditUserName);
		message += I18NUserUtil.getMsg("java.ListenerUtil.brbrPlease__a_hrefurl_0", url);
		ClientUtil.sendMail(toAddress, subject, message, null, "text/html;charset=UTF-8", false);
	}
	
	/**
	 * Builds a new insertion-ordered map on each call, from sync type key to the OS display name
	 * that getOsNameForGivenSyncType hands to getOsId. The values must therefore match the stored
	 * OPERATINGSYSTEM names.
	 */
	public static Map<String, String> getPMPDefaultResetSupportedResourceTypeList()throws Exception{
		Map<String, String> resourceType = new LinkedHashMap<String, String>();
		resourceType.put("awsiam", "AWS IAM");
		resourceType.put("ciscoios", "Cisco IOS");
		resourceType.put("gapps", "Google Workspace");
		resourceType.put("hpilo", "HP iLO");
		resourceType.put("hpprocurve", "HP ProCurve");
		resourceType.put("as400", "IBM AS400");
		resourceType.put("netscreen", "Juniper NetScreen ScreenOS");
		resourceType.put("oracleid", "LDAP Server");
		resourceType.put("linux", "Linux");
		resourceType.put("office365", "Microsoft Entra ID");
		resourceType.put("mysql", "MySQL Server");
		resourceType.put("mssql", "MS SQL Server");
		resourceType.put("alom", "Oracle ALOM");
		resourceType.put("oracle", "Oracle DB Server");
		resourceType.put("postgresql", "PostgreSQL");
		resourceType.put("rackspace", "Rackspace");
		resourceType.put("salesforce", "Salesforce");
		resourceType.put("sybase", "Sybase ASE");
		resourceType.put("esxi", "VMware ESXi");
		resourceType.put("windows", "Windows");
		resourceType.put("windowsdomain", "WindowsDomain");
		resourceType.put("weblogic", "WebLogic");
		resourceType.put("rabbitmq", "RabbitMQ");
		resourceType.put("sap", "SAP");
		return resourceType;
	}
	
	/**
	 * Returns the display name for the sync type, or an empty string, never null, when the key is
	 * unknown or null. Errors are logged.
	 */
	public static String getOsNameForGivenSyncType(String syncType) {
		String result = "";
		try {
			Map<String, String> syncTypeOsTypeMap = getPMPDefaultResetSupportedResourceTypeList();
			result = syncTypeOsTypeMap.get(syncType) == null ? "" : syncTypeOsTypeMap.get(syncType);
		} catch (Exception e) {
			log.log(Level.SEVERE, "Error while getting OSName for syncType : ", e);
		}		
		return result;
	}
	
	/**
	 * Chains the sync-type map with getOsId, so an unmapped sync type is looked up under an empty
	 * name.
	 */
	public static Long getOsIdforGivenSyncType(String syncType) {
		String osName =  getOsNameForGivenSyncType(syncType);
		return PersistenceHandler.getOsId(osName);
	}
	
	/**
	 * Joins the OS table, through membership, to the account's resource and takes the OSID of the
	 * first row. It then returns that OS's approved implementation class. Without a match, a null
	 * OS id is passed on to the lookup.
	 */
	public static String getResetImplementationClassGivenAccountId(Long accountId) throws Exception {
		Table baseTable = new Table("Ptrx_ResourceSystem");
		SelectQuery query = new SelectQueryImpl(baseTable);
		Column confColumn = new Column("Ptrx_ResourceSystem", "*");
		query.addSelectColumn(confColumn);
		Join join = null;
		join = new Join("Ptrx_ResourceSystem", "Ptrx_ResourceSystemMembers", new String[] { "OSID" }, new String[] { "OSID" }, Join.INNER_JOIN);
		query.addJoin(join);
		join = new Join("Ptrx_ResourceSystemMembers", "Ptrx_Account", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, Join.INNER_JOIN);
		query.addJoin(join);
		Criteria crit = new Criteria(new Column("Ptrx_Account", "ACCOUNTID"), accountId, QueryConstants.EQUAL);
        query.setCriteria(crit);
        DataObject dataObj = PersistenceHandler.persistence.get(query);
        Long osId = null;
		if(dataObj.containsTable("Ptrx_ResourceSystem")){
			Row row = dataObj.getFirstRow("Ptrx_ResourceSystem");
			osId = (Long)row.get("OSID");
		}
		return getResetImplementationClass(osId, true);
	}
	
	/**
	 * Returns the account ids that cannot be reset remotely: those whose OS has no approved class,
	 * plus those whose class name contains either Windows reset name when ClientUtil.isWindows is
	 * false. Elements must be Long. On any exception, null is returned, not an empty list.
	 */
	public static ArrayList getRemoteSyncNotSupportedAccIds(ArrayList resGrpAccountIds) {
		try {
			String resetImplClass = null;
			ArrayList resIdsOfGroups = new ArrayList();
			for (Iterator iterator = resGrpAccountIds.iterator(); iterator.hasNext();) {
				Object object = iterator.next();
				resetImplClass = getResetImplementationClassGivenAccountId((Long) object);
				// Both names are checked because "WindowsDomainPasswordReset" does not contain
				// "WindowsPasswordReset". Example: a class named "...LinuxReset" is skipped as
				// supported, while "...WindowsPasswordReset" on a non-Windows server is added.
				if ((resetImplClass != null) && ((!(resetImplClass.contains("WindowsPasswordReset")) && !(resetImplClass.contains("WindowsDomainPasswordReset"))) || ClientUtil.isWindows)) {
					continue;
				} else {
					resIdsOfGroups.add(object);
				}
			}
			return resIdsOfGroups;
		} catch (Exception e) {
			log.log(Level.SEVERE, e.getMessage());
			log.log(Level.SEVERE, e.getMessage(), e);
		}
		return null;
	}	
	
	/**
	 * Looks up an approved class under osType first, and falls back to the display name mapped
	 * from syncType. Supported means a class was found and it is not one of the two Windows reset
	 * classes, unless ClientUtil.isWindows is true. No class means false.
	 */
	public static boolean isAgentLessResetSupported(String osType, String syncType) throws Exception {
		boolean isSyncSupported = false;
		String resetImplClass = getResetImplementationClassGivenOsName(osType,true); 
		if(resetImplClass == null) {
			String osName = getOsNameForGivenSyncType(syncType);
			resetImplClass = getResetImplementationClassGivenOsName(osName,true);
		}
		if(resetImplClass != null) {
			if((!(resetImplClass.indexOf("WindowsPasswordReset") != -1) && !(resetImplClass.indexOf("WindowsDomainPasswordReset") != -1)) || (ClientUtil.isWindows)) {
				isSyncSupported = true;
			} else {
				isSyncSupported = false;
			}
		}
        return isSyncSupported;
	}
	
	/**
	 * Always inserts a new mapping row without checking for an existing one, unlike
	 * setResetPluginIdForGivenOsId, which updates in place. Errors propagate, so a true return
	 * means the insert was persisted.
	 */
	public static boolean saveResourcePluginMapping(Long osId, String pluginId) throws Exception {
    	log.log(Level.FINER, "Entered into the saveResourcePluginMapping");
    	boolean isSuccess = false;
		DataObject dataObject = PersistenceHandler.getNewDO();
		Row row = new Row("Ptrx_ResourceSystem_Plugin_Mapping");
		row.set("OSID", osId);
		row.set("PLUGINID", pluginId);
		dataObject.addRow(row);
		PersistenceHandler.update(dataObject);
		isSuccess = true;
		return isSuccess;
	}
    
    /**
     * True only when com.sap.conn.jco.JCoDestination can be loaded from the classpath.
     * Class.forName also runs the class's static initialisation on success.
     */
    public static boolean isSAPJARAvailable() {
    	String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
		String serverHome = homeDir == null ? PasstrixliteUtil.getSystemProperty("server.home") : homeDir;
		try {
			Class.forName("com.sap.conn.jco.JCoDestination");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
    }


}
