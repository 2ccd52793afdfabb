/*
 * Changes, verifies and discovers Oracle database accounts through SQL connections. Each entry
 * point checks DNSNAME against SqlPasswords.hostNameRegex and gets connection credentials from
 * SQLConnectionHandler, passing 0 on reset, 1 on a sync check and 2 on a connection check or
 * discovery. A gateway-mapped resource then has the job dispatched to the application gateway and
 * gets success; otherwise SQLPasswordActions does the work locally. isDeviceAvailable and
 * verifyRemotePassword both go through checkOraclePasswordSync with different check types.
 * errorMessage is per-instance state set on failure paths and read by getErrorMessage, so it
 * reflects the latest call on that instance.
 */
package com.adventnet.passtrix.remote.oracle;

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
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class OraclePasswordReset implements RemotePasswordReset
{

    /**
     * Default message, and the text the reset path restores when the result flag was already true
     * before an exception.
     */
    String errorMessage = MailTemplateConstants.getI18NMsg("java.SyBasePasswordReset.No_error_occurred");
    private static Logger log = Logger.getLogger(OraclePasswordReset.class.getName());
    /**
     * The whole name must be one or more letters, digits, underscores, dots or hashes; for example
     * "ORCL.world" passes and "ORCL-1" fails.
     */
    public static final Pattern DB_NAME_PATTERN = Pattern.compile("^[A-Za-z0-9_.#]+$");

    @Override
    public boolean changeRemotePassword(Properties props) throws Exception
    {
        return changeOraclePassword(props);
    }

    /**
     * Checks run in order: sync credentials exist, the host name is valid, and connection
     * credentials resolve. Only then is the reset dispatched or run, and each early exit sets
     * errorMessage and returns false.
     */
    private boolean changeOraclePassword(Properties props) throws Exception
    {

        log.log(Level.INFO, "Going to change the password for oracle type");

        boolean isResetDone = false;
        QueryUtil quObj = new QueryUtil();
        String dnsName = (String) props.get("DNSNAME");
        Long resourceId = (Long) props.get("RESOURCEID");
        Column col = new Column("Ptrx_ResourceSync", "RESOURCEID");
        Criteria crit = new Criteria(col, props.get("RESOURCEID"), 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", crit);
        // Without a Ptrx_ResourceSync row for the resource the reset fails with the
        // missing-credentials message before the host name is checked.
        if (!dataObj.containsTable("Ptrx_ResourceSync"))
        {
            errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_remote_password_reset");
            return false;
        }

        Properties conf = System.getProperties();
        if (!Pattern.compile(SqlPasswords.hostNameRegex).matcher(dnsName).find())
        {
            log.log(Level.INFO, "Error occurred while reseting the password. Please give a valid Hostname");
            errorMessage = I18NUserUtil.getMsg("java.PasswordReset.Hostname_Error");
            return false;
        }

        // Only the exact value "true" enables liberal mode; unset or any other value keeps it off.
        // The flag is used only in the catch below.
        boolean oraclePwdResetProtocolViolationLiberal = (PasstrixliteUtil.getSystemProperty("oraclePwdReset.protocolException") != null && "true".equals(PasstrixliteUtil.getSystemProperty("oraclePwdReset.protocolException")));

        if (oraclePwdResetProtocolViolationLiberal)
        {
            log.log(Level.FINEST, "Going to liberal protocol exception for Oracle Password Reset - System Property has been SET");
        }

        JSONObject resetJson = SQLConnectionHandler.getConnectionCredentials(props, "oracle", 0);
        // Credential problems come back as an errorMessage key rather than an exception; that text
        // is copied and the reset stops.
        if (resetJson.has("errorMessage"))
        {
            errorMessage = resetJson.getString("errorMessage");
            return false;
        }

        // Gateway-mapped resources return true once the job is dispatched; the outcome is not
        // known here.
        if (AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId))
        {
            AGTaskDispatcher.getInstance().dispatchJobToAppGateway(resetJson, props, "PasswordResetSql", AppGatewayJobType.CHANGE_PASSWORD);
            return true;
        }

        try
        {
            SQLPasswordActions passwordActions = new SQLPasswordActions(resetJson);

            JSONObject result = passwordActions.resetPassword();

            isResetDone = result.getBoolean("isResetDone");

            // A result without errorMessage keeps the previous text.
            errorMessage = result.has("errorMessage") ? result.getString("errorMessage") : errorMessage;
        }
        catch (Exception ex)
        {
            String expMsg = ex.getMessage();
            log.log(Level.SEVERE, "Exception occurred while reseting the password : {0}", expMsg);
            log.log(Level.SEVERE, "Exception occurred while reseting the password : " + expMsg, ex);

            quObj.safeClose();

            // In liberal mode, an exception message starting with "Protocol violation" or
            // "ORA-28002" counts as success and returns true without changing errorMessage.
            if (oraclePwdResetProtocolViolationLiberal && (expMsg != null) && (expMsg.startsWith("Protocol violation") || expMsg.startsWith("ORA-28002")))
            {
                log.log(Level.SEVERE, "Protocol Violation or ORA-28002 occured : {0}. Going to omit that and update that the password has been resetted successfully at PMP.", expMsg);

                return true;
            }

            errorMessage = expMsg;
            // This flag is true here only if the exception came after the result flag was read.
            // The message then becomes the no-error text and true is returned.
            if (isResetDone)
            {
                errorMessage = MailTemplateConstants.getI18NMsg("java.SyBasePasswordReset.No_error_occurred");
            }
        }
        log.log(Level.FINEST, "Oracle change password completed");
        return isResetDone;
    }

    @Override
    public String getErrorMessage() throws Exception
    {
        return errorMessage;
    }

    /**
     * A "connection" check asks for credentials with 2, and any other checkType with 1. The method
     * returns true for gateway-mapped resources, the isSync flag from SQLPasswordActions
     * otherwise, and false after any exception, with the exception text in errorMessage.
     */
    public boolean checkOraclePasswordSync(String checkType, Properties props) throws Exception
    {

        log.log(Level.INFO, "Going to verify the password for oracle type");

        boolean isSync = false;
        Properties conf = System.getProperties();
        String dnsName = (String) props.get("DNSNAME");
        Long resourceId = (Long) props.get("RESOURCEID");
        Pattern pattern2 = Pattern.compile(SqlPasswords.hostNameRegex);
        Matcher matcher2 = pattern2.matcher(dnsName);

        if (!matcher2.find())
        {
            log.log(Level.INFO, "Error occurred while verifying the password. Please give a valid Hostname");
            errorMessage = I18NUserUtil.getMsg("java.PasswordReset.Hostname_Error");
            return false;
        }

        JSONObject userCredentials = new JSONObject();
        if ("connection".equals(checkType))
        {
            userCredentials = SQLConnectionHandler.getConnectionCredentials(props, "oracle", 2);
        }
        else
        {
            userCredentials = SQLConnectionHandler.getConnectionCredentials(props, "oracle", 1);
        }
        if (userCredentials.has("errorMessage"))
        {
            errorMessage = userCredentials.getString("errorMessage");
            return false;
        }

        // A missing ACCOUNTNAME or User Pass only sets errorMessage; verification still goes on.
        if ((props.getProperty("ACCOUNTNAME", null) == null) || (props.getProperty("User Pass", null) == null))
        {
            log.log(Level.FINEST, "Error while verifying MSSQL account. Invalid user credentials");
            errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_remote_password_reset");
        }

        if (AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId))
        {
            AGTaskDispatcher.getInstance().dispatchJobToAppGateway(userCredentials, props, "PasswordVerifySql", AppGatewayJobType.VERIFY);

            return true;
        }
        try
        {

            SQLPasswordActions passwordActions = new SQLPasswordActions(userCredentials);

            JSONObject result = passwordActions.isPasswordInSync();

            isSync = result.getBoolean("isSync");
        }
        catch (Exception exception)
        {
            log.log(Level.INFO, "Exception occurred while verifying the password ", exception);
            errorMessage = exception.getMessage();
            // Both branches assign false, which isSync already holds, so every exception path
            // returns false whatever the message text.
            if ((errorMessage.indexOf("invalid username") == -1) && (errorMessage.indexOf("Null user or password") == -1) && ("connection".equals(checkType)))
            {
                isSync = false;
            }
            if (((errorMessage.indexOf("invalid username") != -1) || (errorMessage.indexOf("Null user or password") != -1)) && ("sync".equals(checkType)))
            {
                isSync = false;
            }
        }
        log.log(Level.FINEST, "Oracle verify password completed");
        return isSync;
    }

    @Override
    public boolean isDeviceAvailable(Properties props) throws Exception
    {
        boolean isDeviceAvailable = false;
        try
        {
            // Reachability is a "connection" credential check, so gateway-mapped resources report
            // true and exceptions report false.
            isDeviceAvailable = checkOraclePasswordSync("connection", props);
        }
        catch (Exception ex)
        {
            log.log(Level.INFO, "Exception occurred while checking for remote connection", ex);
        }
        log.log(Level.FINEST, "isDeviceAvailable : {0}", isDeviceAvailable);
        return isDeviceAvailable;
    }

    /**
     * Returns a Hashtable instead of throwing on validation failures. STATUS is FAILURE, SUCCESS
     * or ACCOUNTS_ALREADY_EXISTS, alongside ERRORTEXT and ERRORMESSAGE or SUCCESSMESSAGE, plus
     * optional RESETSUCCESS and RESETFAILED. ISPASSWDRESET must be present, because unboxing a
     * null Boolean throws.
     */
    public Hashtable fetchOracleAccounts(Properties props) throws Exception
    {
        log.log(Level.FINEST, "Going to fetch Oracle user Accounts of a resource");
        Hashtable responsehash = new Hashtable();
        Long resourceId = (Long) props.get("RESOURCEID");
        String dnsName = (String) props.get("DNSNAME");
        String loginUser = (String) props.get("LOGINUSER");
        String ipAddress = (String) props.get("IPADDRESS");
        String osType = (String) props.get("OSTYPE");
        boolean isPasswdReset = (Boolean) (props.get("ISPASSWDRESET"));
        String resourceName = PersistenceHandler.getResourceName(resourceId);
        Column col = new Column("Ptrx_ResourceSync", "RESOURCEID");
        Criteria crit = new Criteria(col, resourceId, 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", crit);
        if (!dataObj.containsTable("Ptrx_ResourceSync"))
        {
            errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_account_discovery");
            responsehash.put("STATUS", "FAILURE");
            responsehash.put("ERRORTEXT", errorMessage);
            responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, errorMessage));
            return responsehash;
        }

        Properties conf = System.getProperties();
        if (!Pattern.compile(SqlPasswords.hostNameRegex).matcher(dnsName).find())
        {
            log.log(Level.INFO, "Error occurred while fetching accounts due to invalid Hostname/DNS name");
            errorMessage = I18NUtil.getMsg("java.AccountDiscovery.Hostname_Error");
            responsehash.put("STATUS", "FAILURE");
            responsehash.put("ERRORTEXT", errorMessage);
            responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, errorMessage));
            return responsehash;
        }
        // Called before Default Database, ACCOUNTNAME and User Pass are read from props; its
        // return value is not used.
        SQLConnectionHandler.getUserCredentials(props, "oracle", 2);
        String db_name = props.getProperty("Default Database", null);
        // An absent or empty database name skips the DB_NAME_PATTERN check.
        if (!((db_name == null) || ("".equals(db_name))))
        {
            if (!DB_NAME_PATTERN.matcher(db_name).find())
            {
                log.log(Level.INFO, "Error occurred while resetting the password. Please give a valid Database Name");
                errorMessage = I18NUserUtil.getMsg("java.AccountDiscovery.DBname_Error");
                responsehash.put("STATUS", "FAILURE");
                responsehash.put("ERRORTEXT", errorMessage);
                responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, errorMessage));
                return responsehash;
            }
        }

        if ((props.getProperty("ACCOUNTNAME", null) == null) || (props.getProperty("User Pass", null) == null))
        {
            log.log(Level.FINEST, "Error while discovering Oracle accounts. Remote password reset not configured");
            errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_account_discovery");
            responsehash.put("STATUS", "FAILURE");
            responsehash.put("ERRORTEXT", errorMessage);
            responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, errorMessage));
            return responsehash;
        }

        // The service name must also match oraclesidRegex through matches(), so the whole string
        // must fit the expression.
        if (!props.get("Default Database").toString().matches(SqlPasswords.oraclesidRegex))
        {
            log.log(Level.INFO, "Error occurred while fetching accounts due to invalid Service name");
            errorMessage = I18NUtil.getMsg("java.OracleAccountDiscovery.Servicename_Error");
            responsehash.put("STATUS", "FAILURE");
            responsehash.put("ERRORTEXT", errorMessage);
            responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, errorMessage));
            return responsehash;
        }

        JSONObject discovery_result;

        JSONObject userCredentials = SQLConnectionHandler.getConnectionCredentials(props, "oracle", 2);

        if (AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId))
        {
            // The reset flag travels with the credentials so the gateway job can reset passwords
            // for newly found accounts.
            userCredentials.put("isPasswdReset", isPasswdReset);

            AGTaskDispatcher.getInstance().dispatchDiscoveryJobToAppGateway((Long) props.get("DISCOVERYINSTANCEID"), userCredentials, "AccountDiscoverySql");

            // A gateway run returns only appGateway="true" and no STATUS; results arrive through
            // the discovery instance.
            responsehash.put("appGateway", "true");

            return responsehash;
        }

        SQLPasswordActions passwordActions = new SQLPasswordActions(userCredentials);

        // Runs outside the try, so exceptions here propagate to the caller instead of becoming a
        // FAILURE entry.
        discovery_result = passwordActions.discoverAccountsforSQL();
        String accountName = null;
        int count = 0;
        StringBuffer msg = new StringBuffer();
        ArrayList<String> successAccounts = new ArrayList();
        ArrayList<String> failedAccounts = new ArrayList();

        Long resPolicyId = PersistenceHandler.getResourcePolicyId(resourceId);

        try
        {

            JSONArray accountList = discovery_result.getJSONArray("accountList");

            for (Iterator iterator = accountList.iterator(); iterator.hasNext();)
            {

                accountName = (String) iterator.next();

                // Accounts that already exist are skipped entirely: they are not counted, listed
                // or reset.
                if (!DiscoveryUtils.isAccountExists(resourceId, accountName))
                {
                    // The status comes from the discovery result as a whole, not from each
                    // account, so every new account in one run is added the same way.
                    String status = discovery_result.getString("status");

                    // A null, OPEN or EXPIRED(GRACE) status adds the account plainly; any other
                    // status adds it with the "ORACLE_DISCOVERY_REASON" reason and the status
                    // value.
                    if ((status == null) || (status.equals("OPEN")) || (status.equals("EXPIRED(GRACE)")))
                    {
                        AgentPasswordResetHandler.addAccount(resourceId, accountName, loginUser, ipAddress, null);
                    }
                    else
                    {

                        AgentPasswordResetHandler.addAccount(resourceId, accountName, loginUser, ipAddress, "ORACLE_DISCOVERY_REASON", status);
                    }

                    if (isPasswdReset)
                    {
                        // The new password follows the resource's policy; any result other than
                        // "SUCCESS" is kept as the failure reason.
                        String newPassword = PasswordGenerator.generatePassword(resPolicyId);
                        String resetStatus = ChangePassword.ChangeRemotePassword(resourceName, accountName, newPassword, I18NUtil.getMsg("java.utils.DiscoveryUtils.Password_Reset_while_auto_discovery"), "remote", loginUser, ipAddress, "false");

                        if ("SUCCESS".equals(resetStatus))
                        {
                            // Entries are joined with "##___##"; for example a failure reads
                            // "db1##___##SCOTT##___##" followed by the returned status.
                            successAccounts.add(resourceName + "##___##" + accountName);
                        }
                        else
                        {
                            failedAccounts.add(resourceName + "##___##" + accountName + "##___##" + resetStatus);
                        }
                    }
                    // Builds a comma-separated list; new accounts A then B give "A, B".
                    if (count == 0)
                    {
                        msg.append(accountName);
                    }
                    else
                    {
                        msg.append(", ");
                        msg.append(accountName);
                    }
                    count++;
                }
            }
            responsehash.put("STATUS", "SUCCESS");
            // With no new accounts, SUCCESS is replaced by ACCOUNTS_ALREADY_EXISTS and the
            // no-new-accounts text becomes the message.
            if (count == 0)
            {
                responsehash.put("STATUS", "ACCOUNTS_ALREADY_EXISTS");
                msg.append(I18NUserUtil.getMsg("java.discoveryutils.No_new_accounts_found"));
            }
            responsehash.put("SUCCESSMESSAGE", DiscoveryUtils.getSuccessMessage(resourceName, osType, msg.toString()));

            if (isPasswdReset)
            {
                if ((successAccounts != null) && (successAccounts.size() > 0))
                {
                    responsehash.put("RESETSUCCESS", DiscoveryUtils.constructResetStatus(successAccounts, true));
                }
                if ((failedAccounts != null) && (failedAccounts.size() > 0))
                {
                    responsehash.put("RESETFAILED", DiscoveryUtils.constructResetStatus(failedAccounts, false));
                }
            }
        }
        catch (Exception ex)
        {
            // An exception partway through the loop keeps the accounts added so far, but STATUS
            // becomes FAILURE, replacing any SUCCESS.
            log.log(Level.SEVERE, "Exception occurred while reseting the password ", ex);
            errorMessage = ex.getMessage();
            responsehash.put("STATUS", "FAILURE");
            responsehash.put("ERRORTEXT", errorMessage);
            responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, errorMessage));
            log.log(Level.FINEST, "Oracle discover accounts completed");
        }
        return responsehash;
    }

    @Override
    public boolean verifyRemotePassword(Properties props) throws Exception
    {
        boolean isPasswordSync = false;
        try
        {
            // Runs a "sync" check; any exception is ignored and false is returned.
            isPasswordSync = checkOraclePasswordSync("sync", props);
        }
        catch (Exception e)
        {
            // ignore
        }
        return isPasswordSync;
    }

    @Override
    public Pattern getDbNamePattern()
    {
        // Returns the shared pattern that fetchOracleAccounts also uses for Default Database.
        return DB_NAME_PATTERN;
    }

}
