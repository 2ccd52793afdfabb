/*
 * Resets, verifies and discovers PostgreSQL accounts, and checks whether a server is reachable,
 * each from a Properties bag describing one resource. Reset, verify and discovery first match the
 * DNS name against a shared host-name regex and then build a connection JSON through
 * SQLConnectionHandler. When the resource is mapped to an app gateway, the job is handed to
 * AGTaskDispatcher and the method returns at once. Otherwise the work runs locally through
 * SQLPasswordActions. Failure text is kept in the instance field errorMessage, so getErrorMessage
 * must be called on the same instance after the operation it describes.
 */
package com.adventnet.passtrix.remote.pgsql;

import com.adventnet.passtrix.AgentPasswordResetHandler;
import com.adventnet.passtrix.ChangePassword;
import com.adventnet.passtrix.I18NUserUtil;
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
import com.adventnet.persistence.DataObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostgreSQLPasswordReset implements RemotePasswordReset {

    /**
     * Shared by every operation on this instance and never cleared at the start of one; a method
     * only overwrites it when it records a failure or receives an error text, so it keeps its
     * previous value across calls.
     */
    String errorMessage = "No error occurred.";    
    private static Logger log = Logger.getLogger(PostgreSQLPasswordReset.class.getName());
    /**
     * Anchored at both ends, so find() behaves as a full match: a letter or underscore, then up to
     * 62 letters, digits or underscores, 1 to 63 characters in all. For example "sales_db"
     * matches, while "2sales" and "my-db" do not.
     */
    public static final Pattern DB_NAME_PATTERN = Pattern.compile("^[a-zA-Z_][a-zA-Z0-9_]{0,62}$");
    
    public String getType() {
        return "POSTGRESQL";
    }

    /**
     * Returns true at once when the job goes to an app gateway, so true then means "dispatched",
     * not "changed". Locally, an exception from SQLPasswordActions is caught and stored in
     * errorMessage and the method returns false. Exceptions from getConnectionCredentials are not
     * caught here and reach the caller.
     */
    @Override
    public boolean changeRemotePassword(Properties props) throws Exception {
        log.log(Level.FINEST, "Going to change the password for postgresql type");
        boolean isResetDone = false;
        String dnsName = (String)props.get("DNSNAME");
        Long resourceId = (Long) props.get("RESOURCEID");
        String syncType = (String) props.get("SYNCTYPE");
        // A missing GROUPID becomes 0. A value of any other type than Long fails the cast with
        // ClassCastException.
        Long groupId = props.containsKey("GROUPID") ? ((Long)props.get("GROUPID")).longValue() : 0L;
        PersistenceHandler.isCriteriaGroup(groupId);
        
        // Rejects the host before any connection is attempted. A missing DNSNAME is null and makes
        // matcher throw NullPointerException.
        if(!Pattern.compile(SqlPasswords.hostNameRegex).matcher(dnsName).find()) {
            log.log(Level.INFO, "Error occurred while resetting the password. Please give a valid Hostname");
            errorMessage = I18NUserUtil.getMsg("java.PasswordReset.Hostname_Error");
            return false;
        }
        // Mode 0 is used for the reset path, with SYNCTYPE passed through. On failure the returned
        // JSON carries an errorMessage key instead of usable credentials, which is checked below.
        JSONObject resetJson = SQLConnectionHandler.getConnectionCredentials(props, syncType, 0);
        // The flag is true whenever the ISSCHEDULE key is present, whatever its value.
        resetJson.put("ISSCHEDULE", props.containsKey("ISSCHEDULE"));
        if (resetJson.has("errorMessage")) {
            errorMessage = resetJson.getString("errorMessage");
            return false;
        } else {
            if(AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)){
                    AGTaskDispatcher.getInstance().dispatchJobToAppGateway(resetJson, props,"PasswordResetSql",AppGatewayJobType.CHANGE_PASSWORD);
                    return true;
            } else {
                try {
                    SQLPasswordActions passwordActions = new SQLPasswordActions(resetJson);
                    // If the result lacks isResetDone, getBoolean throws JSONException. The catch
                    // below then turns it into an error message and a false return.
                    JSONObject result = passwordActions.resetPassword();
                    isResetDone = result.getBoolean("isResetDone");
                } catch (Exception ex) {
                    log.log(Level.INFO, "Exception occurred while resetting the password ", ex);
                    errorMessage = ex.getMessage();
                }
            }
        }
        log.log(Level.FINEST, "Postgresql change password completed");
        return isResetDone;
    }

    @Override
    public String getErrorMessage() throws Exception {
        return errorMessage;
    }

    /**
     * Uses mode 1 for credential lookup. Runs the same host check as the reset path, then a
     * database-name check, before any connection is made.
     */
    public boolean isAccountSync(Properties props) throws Exception {
        log.log(Level.INFO, "Going to verify the password for postgresql type");
        boolean isAccountSync = false;
        String dnsName = (String)props.get("DNSNAME");
        Long resourceId = (Long) props.get("RESOURCEID");
        if(!Pattern.compile(SqlPasswords.hostNameRegex).matcher(dnsName).find()) {
            log.log(Level.INFO, "Error occurred while verifying the password. Please give a valid Hostname");
            errorMessage = I18NUserUtil.getMsg("java.PasswordReset.Hostname_Error");
            return false;
        }
        // Runs before the database-name and credential checks below, which read their values from
        // props.
        SQLConnectionHandler.getUserCredentials(props,"postgresql", 1);
        String db_name = props.getProperty("Default Database", null);
        // A missing or empty database name skips the check; only a non-empty name must match
        // DB_NAME_PATTERN.
        if (db_name != null && !"".equals(db_name) && !PostgreSQLPasswordReset.DB_NAME_PATTERN.matcher(db_name).find()) {
            log.log(Level.SEVERE, "java.PasswordReset_verify.DBname_Error");
            errorMessage = I18NUserUtil.getMsg("java.PasswordReset.DBname_Error");
            return false;
        }
        if (props.getProperty("ACCOUNTNAME", null) == null || props.getProperty("User Pass", null) == null) {
            log.log(Level.FINEST, "Error while verifying postgresql account. Invalid user credentials");
            errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_remote_password_reset");
        }
        JSONObject userCredentials = SQLConnectionHandler.getConnectionCredentials(props,"postgresql", 1);
        // As with reset, dispatching to the gateway returns true without waiting for the
        // verification result.
        if(AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
            AGTaskDispatcher.getInstance().dispatchJobToAppGateway(userCredentials, props,"PasswordVerifySql",AppGatewayJobType.VERIFY);
            return true;
        } else {
            SQLPasswordActions passwordActions = new SQLPasswordActions(userCredentials);
            JSONObject result = passwordActions.isPasswordInSync();
            isAccountSync = result.getBoolean("isSync");
            // Keeps the earlier errorMessage when the result carries none.
            errorMessage = result.has("errorMessage") ? result.getString("errorMessage") : errorMessage;
        }
        log.log(Level.FINEST, "Postgresql verify password completed");
        return isAccountSync;
    }

    /**
     * Does not check the host name. The port defaults to 5432 and is replaced by the PORT column
     * of the first Ptrx_ResourceSync row for the resource. For example, a stored 5433 gives port
     * 5433, while a null PORT keeps 5432.
     */
    @Override
    public boolean isDeviceAvailable(Properties props) throws Exception {
        boolean isDeviceAvailable = false;
        String dnsName = (String)props.get("DNSNAME");
        Long resourceId = (Long) props.get("RESOURCEID");
        int port = 5432;
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", "RESOURCEID", resourceId);
        log.log(Level.FINEST, "DataObject : {0}", dataObj);
        if(dataObj.containsTable("Ptrx_ResourceSync")) {
                Long portLong = (Long)dataObj.getFirstValue("Ptrx_ResourceSync", "PORT");
                if(portLong != null) {
                    port = portLong.intValue();
                }
        }
        isDeviceAvailable = SQLPasswordActions.isDeviceAvailable(port, dnsName);
        log.log(Level.FINEST, "isDeviceAvailable : {0}", isDeviceAvailable);
        return isDeviceAvailable;
    }

    /**
     * Returns a Hashtable rather than a boolean. On a validation or discovery failure STATUS is
     * FAILURE, with ERRORTEXT and ERRORMESSAGE set. A local run ends with SUCCESS or
     * ACCOUNTS_ALREADY_EXISTS. A gateway dispatch returns only appGateway = "true", with no STATUS
     * key.
     */
    public Hashtable fetchPostgreSQLAccounts(Properties props) throws Exception {
        log.log(Level.FINEST, "Going to fetch user accounts from postgresql server");
        Hashtable responsehash = new Hashtable();
        Long resourceId = (Long)props.get("RESOURCEID");
        String dnsName = (String)props.get("DNSNAME");
        String loginUser = (String)props.get("LOGINUSER");
        String ipAddress = (String)props.get("IPADDRESS");
        String osType = (String)props.get("OSTYPE");
        // Unboxing means a missing ISPASSWDRESET throws NullPointerException.
        boolean isPasswdReset = (Boolean)props.get("ISPASSWDRESET");
        String resourceName = PersistenceHandler.getResourceName(resourceId);
        if(!Pattern.compile(SqlPasswords.hostNameRegex).matcher(dnsName).find()) {
                log.log(Level.INFO, "Error occurred while fetching accounts due to invalid Hostname/DNS name");
                errorMessage = I18NUtil.getMsg("java.AccountDiscovery.Hostname_Error");
                responsehash.put("STATUS", "FAILURE");
                responsehash.put("ERRORTEXT", errorMessage);
                responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, errorMessage));
                return responsehash;
        }
        // Mode 2 is the discovery variant of the credential lookup used by the other operations.
        SQLConnectionHandler.getUserCredentials(props,"postgresql", 2);
        String db_name = props.getProperty("Default Database", null);
        if (db_name != null && !"".equals(db_name) && !PostgreSQLPasswordReset.DB_NAME_PATTERN.matcher(db_name).find()) {
            log.log(Level.INFO, "Error occurred while fetching accounts. Please give a valid Database Name");
            errorMessage  = I18NUserUtil.getMsg("java.AccountDiscovery.DBname_Error");
            responsehash.put("STATUS", "FAILURE");
            responsehash.put("ERRORTEXT", errorMessage);
            responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, errorMessage));
            return responsehash;
        }
        if (props.getProperty("ACCOUNTNAME", null) == null || props.getProperty("User Pass", null) == null) {
            log.log(Level.FINEST, "Error while discovering Postgresql accounts. Remote password reset not configured");
            errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_account_discovery");
            responsehash.put("STATUS", "FAILURE");
            responsehash.put("ERRORTEXT", errorMessage);
            responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, errorMessage));
            return responsehash;
        }
        JSONObject actionData = SQLConnectionHandler.getConnectionCredentials(props,"postgresql", 2);
        if(AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
            // The reset flag travels with the job so the gateway can decide whether to reset new
            // accounts.
            actionData.put("isPasswdReset", isPasswdReset);
            responsehash.put("appGateway", "true");
            AGTaskDispatcher.getInstance().dispatchDiscoveryJobToAppGateway((Long) props.get("DISCOVERYINSTANCEID"), actionData,"AccountDiscoverySql");
            return responsehash;
        } else {
            SQLPasswordActions passwordActions = new SQLPasswordActions(actionData);
            // Called outside the try below, so an exception here reaches the caller instead of
            // becoming a FAILURE hashtable.
            JSONObject discovery_result = passwordActions.discoverAccountsforSQL();
            int count = 0;
            StringBuffer msg = new StringBuffer();
            ArrayList<String> successAccounts = new ArrayList<>();
            ArrayList<String> failedAccounts = new ArrayList<>();
            // Supplies the policy that PasswordGenerator follows when creating passwords for newly
            // added accounts.
            Long resPolicyId=PersistenceHandler.getResourcePolicyId(resourceId);
            try {
                JSONArray accountList=discovery_result.getJSONArray("accountList");
                for (Object accountName : accountList) {
                    // Accounts already recorded for the resource are skipped entirely: they are
                    // not added, reset or counted.
                    if(!DiscoveryUtils.isAccountExists(resourceId, (String) accountName)) {
                            AgentPasswordResetHandler.addAccount(resourceId,(String) accountName,loginUser,ipAddress,null);
                            if(isPasswdReset) {
                                    String newPassword = PasswordGenerator.generatePassword(resPolicyId);
                                    // The account is added first, so the reset by resource and
                                    // account name can find it. Only the exact string "SUCCESS"
                                    // counts as success.
                                    String status = ChangePassword.ChangeRemotePassword(resourceName, (String) accountName, newPassword, I18NUtil.getMsg("java.utils.DiscoveryUtils.Password_Reset_while_auto_discovery"), "remote", loginUser, ipAddress, "false");
                                    if("SUCCESS".equals(status)) {
                                        // Entries are joined with "##___##". For example
                                        // "db1##___##alice" on success, or "db1##___##bob##___##"
                                        // followed by the returned status on failure.
                                        successAccounts.add(resourceName + "##___##" + (String) accountName);
                                    } else {
                                        failedAccounts.add(resourceName + "##___##" + (String) accountName + "##___##" + status);
                                    }
                            }
                            // Builds a comma-separated list of the new accounts. For example,
                            // alice then bob gives "alice, bob".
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
                // With no new accounts, STATUS is overwritten and the "no new accounts" text
                // becomes the whole message, since msg is still empty.
                if(count == 0) {
                        responsehash.put("STATUS", "ACCOUNTS_ALREADY_EXISTS");
                        msg.append(I18NUserUtil.getMsg("java.discoveryutils.No_new_accounts_found"));
                }
                responsehash.put("SUCCESSMESSAGE",	DiscoveryUtils.getSuccessMessage(resourceName, osType, msg.toString()));
                // Reset summaries are added only when the matching list is non-empty, so a caller
                // may find neither, one or both keys.
                if(isPasswdReset) {
                        if(successAccounts != null && successAccounts.size() > 0) {
                                responsehash.put("RESETSUCCESS", DiscoveryUtils.constructResetStatus(successAccounts, true));
                        }
                        if(failedAccounts != null && failedAccounts.size() > 0) {
                                responsehash.put("RESETFAILED", DiscoveryUtils.constructResetStatus(failedAccounts, false));
                        }
                }
                return responsehash;
            } catch (Exception ex) {
                log.log(Level.FINEST, "Exception occurred while discovering accounts {0}" , ex);
                errorMessage = ex.getMessage();
                responsehash.put("STATUS", "FAILURE");
                responsehash.put("ERRORTEXT", errorMessage);
                responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, errorMessage));
                log.log(Level.FINEST, "Postgresql discover accounts completed");
                return responsehash;
            }
        }
    }

    /**
     * Wraps isAccountSync, logging any exception and returning false. Because of this, the
     * errorMessage field may not reflect that exception.
     */
    @Override
    public boolean verifyRemotePassword(Properties props) throws Exception {
        boolean isPasswordSync = false;
        try {
            isPasswordSync = isAccountSync(props);
        } catch (Exception ex) { 
            log.log(Level.SEVERE, "Error during password verification : {0}", ex.getMessage());
        } 
        return isPasswordSync;
    }

    /**
     * Exposes the same pattern that the verify and discovery paths use to validate database names.
     */
    @Override
    public Pattern getDbNamePattern() {
        return PostgreSQLPasswordReset.DB_NAME_PATTERN;
    }
}
