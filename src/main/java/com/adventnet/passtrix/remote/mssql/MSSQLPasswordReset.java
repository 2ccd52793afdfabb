/*
 * Resets, verifies and discovers MSSQL login accounts on a remote resource, and probes whether the
 * server can be reached. Each credential-based entry point first checks DNSNAME against
 * SqlPasswords.hostNameRegex and then asks SQLConnectionHandler for connection credentials,
 * passing a mode number (0 for reset, 1 for sync checks, 2 for connection checks and discovery).
 * If the resource is mapped to an app gateway, the job is handed to AGTaskDispatcher and the
 * method returns at once. Otherwise SQLPasswordActions runs the work locally. Failures are kept in
 * the instance field errorMessage, so a caller reads getErrorMessage on the same instance right
 * after the operation that failed.
 */
package com.adventnet.passtrix.remote.mssql;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AgentPasswordResetHandler;
import com.adventnet.passtrix.ChangePassword;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MailTemplateConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.actions.SQLPasswordActions;
import com.adventnet.passtrix.api.RemotePasswordReset;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.AGTaskDispatcher;
import com.adventnet.passtrix.appgateway.task.AppGatewayJobType;
import com.adventnet.passtrix.dbconf.SQLConnectionHandler;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.passtrix.sqlPasswords.SqlPasswords;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.passtrix.utils.QueryUtil;
import com.adventnet.persistence.DataObject;

import java.net.InetAddress;
import java.net.Socket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class MSSQLPasswordReset implements RemotePasswordReset {

    /**
     * Shared result slot for every operation in this class. It starts as the "no error" message,
     * failing paths overwrite it, and getErrorMessage returns it.
     */
    String errorMessage = MailTemplateConstants.getI18NMsg("java.SyBasePasswordReset.No_error_occurred");
    private static Logger log = Logger.getLogger(MSSQLPasswordReset.class.getName());

    /**
     * Entry point for a password change, run through changeMSSQLPassword.
     */
    @Override
    public boolean changeRemotePassword(Properties props)
            throws Exception {
        return changeMSSQLPassword(props);
    }

    /**
     * The checks run in a fixed order: resource sync row, hostname, then credentials. Each failure
     * sets errorMessage and returns false before anything is dispatched or run. The result is true
     * if the job was dispatched to a gateway or if the local reset reported success.
     */
    private boolean changeMSSQLPassword(Properties props)
            throws Exception {
        log.log(Level.INFO, "Going to change the password for mssql type");
        boolean isResetDone = false;

        Long resourceId = (Long) props.get("RESOURCEID");
        String dnsName = (String) props.get("DNSNAME");
        // Looks up the Ptrx_ResourceSync row for this RESOURCEID. With no row there are no reset
        // credentials, so the reset is refused.
        Column col=new Column("Ptrx_ResourceSync", "RESOURCEID");
        Criteria crit=new Criteria(col,props.get("RESOURCEID"),0);
        DataObject dataObj=PersistenceHandler.getObjects("Ptrx_ResourceSync", crit);
        if(!dataObj.containsTable("Ptrx_ResourceSync")){
            errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_remote_password_reset");
            return false;
        }
        Properties systemProps = System.getProperties();
        // find() succeeds if any part of the name matches the pattern, unless the regex itself is
        // anchored.
        Pattern pattern = Pattern.compile(SqlPasswords.hostNameRegex);
        Matcher matcher = pattern.matcher(dnsName);
        if (!matcher.find()) {
            log.log(Level.INFO, "Error occurred while resetting the password. Please give a valid Hostname");
            errorMessage = I18NUserUtil.getMsg("java.PasswordReset.Hostname_Error");
            return false;
        }

        // Credential errors come back as an "errorMessage" key inside the JSON, not as an
        // exception, so that key is checked before the JSON is used.
        JSONObject resetJson = SQLConnectionHandler.getConnectionCredentials(props, "mssql", 0);

        if(resetJson.has("errorMessage")) {
            errorMessage = resetJson.getString("errorMessage");
            return false;
        }
        // With a gateway mapping, true only means the job was dispatched. The real reset outcome
        // is decided on the gateway, and errorMessage is not touched here.
        if (AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId))
        {
            AGTaskDispatcher.getInstance().dispatchJobToAppGateway(resetJson, props, "PasswordResetSql", AppGatewayJobType.CHANGE_PASSWORD);
            return true;
        }

        // The local reset reads "isResetDone" from the result. On any exception the method returns
        // false and errorMessage holds the exception text.
        try {
            SQLPasswordActions passwordActions = new SQLPasswordActions(resetJson);
            JSONObject result = passwordActions.resetPassword();
            isResetDone = result.getBoolean("isResetDone");
        } catch (Exception ex) {
            log.log(Level.INFO, "Exception occurred while resetting the password ", ex);
            errorMessage = ex.getMessage();
        }

        log.log(Level.FINEST, "MSSQL change password completed");
        return isResetDone;
    }

    /**
     * Returns whatever the last operation on this instance stored.
     */
    @Override
    public String getErrorMessage()
            throws Exception {
        return errorMessage;
    }

    /**
     * Checks the reachable status of the mssql database
     * @param props
     * @return boolean
     * @exception Exception
     */
    @Override
    public boolean isDeviceAvailable(Properties props)
            throws Exception {
        // This check logs in with the connection-mode credentials through checkMSSQLPasswordSync.
        // It is not a socket probe; the three-argument overload does that. Exceptions are printed
        // and reported as unavailable.
        boolean isAvailable = false;
        try {
            isAvailable = checkMSSQLPasswordSync("connection",props);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isAvailable;
    }

    @Override
    public boolean verifyRemotePassword(Properties props)
            throws Exception {
        boolean isPasswordSync = false;

        try {
            // Uses "sync" mode, so the stored account credentials themselves are tested. Any
            // exception is logged and the result is false.
            isPasswordSync = checkMSSQLPasswordSync("sync",props);
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Error during password verification : {0}", ex.getMessage());
        }
        return isPasswordSync;
    }

    /**
     * checkType "connection" selects credential mode 2, and any other value selects mode 1. On a
     * gateway-mapped resource the method returns true as soon as the VERIFY job is dispatched.
     * Locally the result is the "isSync" flag. Any exception leaves it false and stores the
     * exception text in errorMessage, whatever the check type.
     */
    public boolean checkMSSQLPasswordSync(String checkType,Properties props) throws Exception {
        log.log(Level.INFO, "Going to verify the password for mssql type");
        boolean isSync = false;
        Connection con = null;

        String dnsName = (String) props.get("DNSNAME");
        // The hostname must pass the same pattern as in reset, or the method returns false without
        // contacting the server.
        Properties systemProps = System.getProperties();
        Long resourceId = (Long) props.get("RESOURCEID");
        Pattern pattern = Pattern.compile(SqlPasswords.hostNameRegex);
        Matcher matcher = pattern.matcher(dnsName);
        if (!matcher.find()) {
            log.log(Level.INFO, "Error occurred while verifying the password. Please give a valid Hostname");
            errorMessage = I18NUserUtil.getMsg("java.PasswordReset.Hostname_Error");
            return false;
        }
        JSONObject userCredentials = new JSONObject();
        if("connection".equals(checkType)){
            userCredentials = SQLConnectionHandler.getConnectionCredentials(props, "mssql", 2);
        } else {
            userCredentials = SQLConnectionHandler.getConnectionCredentials(props, "mssql", 1);
        }
        if(userCredentials.has("errorMessage")) {
            errorMessage = userCredentials.getString("errorMessage");
            return false;
        }
        if (AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId))
        {
            AGTaskDispatcher.getInstance().dispatchJobToAppGateway(userCredentials, props, "PasswordVerifySql", AppGatewayJobType.VERIFY);
            return true;
        }

        try {
            SQLPasswordActions passwordActions = new SQLPasswordActions(userCredentials);
            JSONObject result = passwordActions.isPasswordInSync();
            isSync = result.getBoolean("isSync");
        } catch (Exception exception) {
            log.log(Level.INFO, "Exception occurred while verifying the password ", exception);

            errorMessage = exception.getMessage();
            if (errorMessage.indexOf("Login failed for user") == -1 && "connection".equals(checkType)) {
                isSync = false;
            }
            if (errorMessage.indexOf("Login failed for user") != -1 && checkType.equals("sync")) {
                isSync = false;
            }
        }
        log.log(Level.FINEST, "MSSQL verify password completed");
        return isSync;
    }

    /**
     * Plain TCP reachability test with no login. The port comes from the PORT column of the
     * resource's Ptrx_ResourceSync row and defaults to 1433. For example, a row with PORT 1500
     * probes port 1500, and a missing row or null PORT probes 1433. The accountId argument plays
     * no part in the result.
     */
    public boolean isDeviceAvailable(Long resourceId, Long accountId, Properties props)
            throws Exception {

        boolean isDeviceAvailable = false;

        String dnsName = (String) props.get("DNSNAME");
        int port = 1433;

        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", "RESOURCEID", resourceId);
        log.log(Level.FINEST, "DataObject : {0}", dataObj);
        if (dataObj.containsTable("Ptrx_ResourceSync")) {
            Long portLong = (Long) dataObj.getFirstValue("Ptrx_ResourceSync", "PORT");
            if (portLong != null) {
                port = portLong.intValue();
            }
        }

        Socket sock = null;
        try {
            log.log(Level.FINEST, "Going to connect the mssql server {0}", dnsName);
            // A successful connect is the whole test. The socket is closed in finally so the probe
            // leaves no open connection, and connect or resolve failures are logged and give
            // false.
            sock = new Socket(InetAddress.getByName(dnsName), port);
            log.log(Level.FINEST, "Successfully connect the mssql server {0}", dnsName);
            isDeviceAvailable = true;
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Error connecting the mssql server : {0}", ex.getMessage());
            log.log(Level.SEVERE, "Exception trace : {0}", ex);
        } finally {
            if (sock != null) {
                sock.close();
            }
        }
        log.log(Level.FINEST, "isDeviceAvailable : {0}", isDeviceAvailable);
        return isDeviceAvailable;
    }
    /**
     * Discovers logins on the server and adds those not yet stored. If ISPASSWDRESET is true, each
     * new account's password is also reset. The result is a Hashtable whose STATUS is FAILURE,
     * SUCCESS or ACCOUNTS_ALREADY_EXISTS, with message keys to match. A gateway-mapped resource
     * gets only "appGateway". ISPASSWDRESET must be present in props, because it is unboxed to a
     * primitive.
     */
    public Hashtable fetchMSSQLAccounts(Properties props)
            throws Exception {
        log.log(Level.FINEST, "Going to fetch MSSQL user Accounts of a resource");
        Hashtable responsehash = new Hashtable();

        QueryUtil quObj = new QueryUtil();
        ResultSet dataSet = null;
        Long resourceId = (Long) props.get("RESOURCEID");
        String dnsName = (String) props.get("DNSNAME");
        String loginUser = (String) props.get("LOGINUSER");
        String ipAddress = (String) props.get("IPADDRESS");
        String osType = (String) props.get("OSTYPE");
        boolean isPasswdReset = (Boolean) props.get("ISPASSWDRESET");
        String resourceName = PersistenceHandler.getResourceName(resourceId);
        Column col=new Column("Ptrx_ResourceSync", "RESOURCEID");
        Criteria crit=new Criteria(col,resourceId,0);
        DataObject dataObj=PersistenceHandler.getObjects("Ptrx_ResourceSync", crit);
        // Without a sync row no discovery credentials are configured. The failure response carries
        // both the raw text (ERRORTEXT) and the resource-specific message from DiscoveryUtils
        // (ERRORMESSAGE).
        if(!dataObj.containsTable("Ptrx_ResourceSync")){
            errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_account_discovery");
            responsehash.put("STATUS", "FAILURE");
            responsehash.put("ERRORTEXT", errorMessage);
            responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, errorMessage));
            return responsehash;
        }
        Properties systemProps = System.getProperties();
        Pattern pattern = Pattern.compile(SqlPasswords.hostNameRegex);
        Matcher matcher = pattern.matcher(dnsName);
        if (!matcher.find()) {
            log.log(Level.INFO, "Error occurred while fetching accounts due to invalid Hostname/DNS name");
            errorMessage = I18NUtil.getMsg("java.AccountDiscovery.Hostname_Error");
            responsehash.put("STATUS", "FAILURE");
            responsehash.put("ERRORTEXT", errorMessage);
            responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, errorMessage));
            return responsehash;
        }
        // The return value is ignored. The checks that follow read "Default Database",
        // "ACCOUNTNAME" and "User Pass" from props.
        SQLConnectionHandler.getUserCredentials(props, "mssql", 2);
        String db_name = props.getProperty("Default Database", null);
        // An absent or empty database name is allowed. A given name must match DB_NAME_PATTERN:
        // "sales_db" passes, while "1db" fails because the first character must be a letter or
        // underscore.
        if(db_name != null && !"".equals(db_name) && !DB_NAME_PATTERN.matcher(db_name).find()) {
                log.log(Level.INFO, "Error occurred while resetting the password. Please give a valid Database Name");
                errorMessage = I18NUserUtil.getMsg("java.AccountDiscovery.DBname_Error");
                responsehash.put("STATUS", "FAILURE");
                responsehash.put("ERRORTEXT", errorMessage);
                responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, errorMessage));
                return responsehash;
            }
        // Both the login account name and its password are needed before any connection is tried.
        if(props.getProperty("ACCOUNTNAME", null) == null || props.getProperty("User Pass", null) == null) {
            log.log(Level.FINEST, "Error while discovering MSSQL accounts. Remote password reset not configured");
            errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_account_discovery");
            responsehash.put("STATUS", "FAILURE");
            responsehash.put("ERRORTEXT", errorMessage);
            responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, errorMessage));
            return responsehash;
        }

        JSONObject userCredentials = SQLConnectionHandler.getConnectionCredentials(props, "mssql", 2);
        if(userCredentials.has("errorMessage")) {
            errorMessage = userCredentials.getString("errorMessage");
            responsehash.put("STATUS", "FAILURE");
            responsehash.put("ERRORTEXT", errorMessage);
            responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, errorMessage));
            return responsehash;
        }
        // The gateway job is told whether to reset passwords. The response then has only
        // "appGateway" set and no STATUS, since discovery finishes elsewhere.
        if (AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId))
        {
            userCredentials.put("isPasswdReset", isPasswdReset);
            AGTaskDispatcher.getInstance().dispatchDiscoveryJobToAppGateway((Long) props.get("DISCOVERYINSTANCEID"), userCredentials, "AccountDiscoverySql");

            responsehash.put("appGateway", "true");
            return responsehash;
        }

        // These two calls sit outside the try, so an exception from them goes to the caller
        // instead of becoming a FAILURE response.
        SQLPasswordActions passwordActions = new SQLPasswordActions(userCredentials);
        JSONObject discovery_result = passwordActions.discoverAccountsforSQL();

        int count = 0;
        StringBuffer msg = new StringBuffer();
        ArrayList successAccounts = new ArrayList();
        ArrayList failedAccounts = new ArrayList();
        // Policy used to generate a password for each newly added account when reset is requested.
        Long resPolicyId = PersistenceHandler.getResourcePolicyId(resourceId);

        try {
            JSONArray accountList = discovery_result.getJSONArray("accountList");
            // Only accounts unknown for this resource are added and counted. Accounts that already
            // exist are skipped silently.
            for(Object accountName : accountList) {
                if (!DiscoveryUtils.isAccountExists(resourceId, (String) accountName)) {
                    AgentPasswordResetHandler.addAccount(resourceId, (String) accountName, loginUser, ipAddress, null);
                    if (isPasswdReset) {
                        String message = I18NUtil.getMsg("java.utils.DiscoveryUtils.Password_Reset_while_auto_discovery");
                        String newPassword = PasswordGenerator.generatePassword(resPolicyId);
                        // The account was already added above, so a failed reset leaves it stored.
                        // It is recorded in failedAccounts together with the returned status text.
                        String status = ChangePassword.ChangeRemotePassword(resourceName, (String)accountName, newPassword, message, "remote", loginUser, ipAddress, "false");
                        if ("SUCCESS".equals(status)) {
                            // Entries are joined with "##___##", for example "db1##___##sa".
                            // Failed entries add the status as a third field, and
                            // constructResetStatus turns these lists into the reset report.
                            successAccounts.add(resourceName + "##___##" +  ((String)accountName));
                        }
                        else {
                            failedAccounts.add(resourceName + "##___##" +  ((String)accountName) + "##___##" + status);
                        }
                    }
                    // Builds a comma-separated list of new names: for accounts a and b the text is
                    // "a, b".
                    if (count == 0) {
                        msg.append((String) accountName);
                    } else {
                        msg.append(", ");
                        msg.append((String) accountName);
                    }
                    count++;
                }
            }
            responsehash.put("STATUS", "SUCCESS");
            // With no new accounts the STATUS set just above is replaced, and the message becomes
            // the "no new accounts" text.
            if(count == 0) {
                responsehash.put("STATUS", "ACCOUNTS_ALREADY_EXISTS");
                msg.append(I18NUserUtil.getMsg("java.discoveryutils.No_new_accounts_found"));
            }
            responsehash.put("SUCCESSMESSAGE", DiscoveryUtils.getSuccessMessage(resourceName, osType, msg.toString()));
            if (isPasswdReset) {
                // RESETSUCCESS and RESETFAILED are added only when their lists are non-empty, so
                // callers must allow either key to be missing.
                if (successAccounts != null && successAccounts.size() > 0) {
                    responsehash.put("RESETSUCCESS", DiscoveryUtils.constructResetStatus(successAccounts, true));
                }
                if (failedAccounts != null && failedAccounts.size() > 0) {
                    responsehash.put("RESETFAILED", DiscoveryUtils.constructResetStatus(failedAccounts, false));
                }
            }
            return responsehash;

        } catch (Exception ex) {
            // On an exception the try does not return, so control falls through to the FAILURE
            // response below, with the exception text as errorMessage.
            log.log(Level.SEVERE, "Exception occurred while reseting the password ", ex);
            errorMessage = ex.getMessage();
        } finally {
            // Runs on both the success return and the exception path.
            quObj.safeClose(dataSet);
        }
        responsehash.put("STATUS", "FAILURE");
        responsehash.put("ERRORTEXT", errorMessage);
        responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, errorMessage));
        log.log(Level.FINEST, "MsSQL discover accounts completed");
        return responsehash;
    }
    /**
     * Allows 1 to 128 characters: a letter or underscore first, then letters, digits or
     * underscores only.
     */
    public static final Pattern DB_NAME_PATTERN = Pattern.compile("^[a-zA-Z_][a-zA-Z0-9_]{0,127}$");

    /**
     * Exposes the same pattern that fetchMSSQLAccounts applies to "Default Database", so other
     * callers validate names by the same rule.
     */
    @Override
    public Pattern getDbNamePattern() {
        return DB_NAME_PATTERN;
    }
}
