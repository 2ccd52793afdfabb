/*
 * Resets and verifies account passwords on remote hosts by running a mapped set of CLI commands.
 * changeRemotePassword copies the request into resetDetails and checks that sync credentials and a
 * command set exist. It then calls doReset, which builds a session JSON and either hands it to an
 * app gateway or runs it locally, turning the returned code into HTML-formatted message steps.
 * Verification makes the same gateway-or-local choice in verifyAccountSyncUsingCLI, while
 * isAccountSync only tests whether a CLI session can be opened for a few sync types. The fields
 * resetDetails, result, errorMessage and resourceType are changed by these calls, so values left
 * by one call are still there for the next call on the same instance.
 */
package com.adventnet.passtrix.remote.customCli;

import com.adventnet.cli.CLISession;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MailTemplateConstants;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.actions.CustomCliPasswordActions;
import com.adventnet.passtrix.api.RemotePasswordReset;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.AGTaskDispatcher;
import com.adventnet.passtrix.appgateway.task.AppGatewayJobType;
import com.adventnet.passtrix.appgateway.utils.cli.GatewayCustomcliUtils;
import com.adventnet.passtrix.remote.utils.PasswordResetUtil;
import com.adventnet.passtrix.utils.CLICommandsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;

import java.net.InetAddress;
import java.net.Socket;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomCLIPasswordReset implements RemotePasswordReset {

    Logger log = Logger.getLogger(CustomCLIPasswordReset.class.getName());
    /**
     * Placeholder tokens, percent signs included, that replaceCommandPlaceHolders looks for inside
     * each space-separated token of a command.
     */
    static String SULOGINUSERNAME = "%SULOGINNAME%";
    static String ENSLOGINUSERNAME = "%ENSLOGINNAME%";
    static String ENPLOGINUSERNAME = "%ENPLOGINNAME%";
    static String SUPASSWORD = "%SUPASSWORD%";
    static String ENPPASSWORD = "%ENPPASSWORD%";
    static String ENSPASSWORD = "%ENSPASSWORD%";
    static String LOGINPROMPT = "%LONGINPROMPT%";
    static String LOGINUSERNAME = "%LOGINNAME%";
    static String OLDPASSWD = "%OLDPASSWORD%";
    static String NEWPASSWD = "%NEWPASSWORD%";
    static String PREVRES = "%PREVRES%";
    /**
     * Prompt tokens are replaced only when the whole prompt equals the token; the value comes from
     * the syncProps key of the same name without the percent signs.
     */
    static String ENABLEPROMPT = "%ENABLEPROMPT%";
    static String CONFIGPROMPT = "%CONFIGPROMPT%";
    static String ROOTPROMPT = "%ROOTPROMPT%";
    static String USERPROMPT = "%USERPROMPT%";
    static String RESET = "RESET";
    static String VERIFY = "VERIFY";

    String resourceType = "";
    /**
     * Default message, kept until a specific failure overwrites it; getErrorMessage returns
     * whatever is current.
     */
    String errorMessage = MailTemplateConstants.getI18NMsg("java.HPProcurvePasswordReset.Error_occurred_while_trying_to");
    /**
     * Working copy of the request; setResetDetails fills it, and NEWPASSWORD is read from it
     * during command substitution.
     */
    Properties resetDetails = new Properties();
    /**
     * Collects HTML fragments such as "<br><b>3.</b> ..."; changeRemotePassword empties it before
     * doReset appends.
     */
    String result;
    private static int scheduledResetTaskNo = 1;
    private static JSONObject scheduleCliJson = new JSONObject();

    @Override
    public boolean changeRemotePassword(Properties prop) throws Exception {
        // Copies prop first so that doReset and the placeholder methods read the same values.
        setResetDetails(prop);
        boolean isResetDone = false;

        Long resourceId = (Long) resetDetails.get("RESOURCEID");
        Long accountId = (Long) resetDetails.get("ACCOUNTID");
        Long setId = (Long) resetDetails.get("SETID");
        Column col = new Column("Ptrx_ResourceSync", "RESOURCEID");
        Criteria crit = new Criteria(col, resourceId, 0);
        // Loads the remote sync credential rows for this resource; with no such table in the
        // result, the reset stops with a credentials message.
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", crit);

        if (!dataObj.containsTable("Ptrx_ResourceSync")) {
            errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_remote_password_reset");
            return false;
        }
        
        // A set id of 0 means no command set is mapped. Long.equals compares by value, so a null
        // SETID does not match here and continues to doReset.
        Long setIdNull = Long.valueOf(0);
        if(setIdNull.equals(setId)){
            errorMessage = I18NUserUtil.getMsg("java.cli.cmdset_not_mapped");
            return false;                    
        }
        result = "";

        // doReset returns true either on local success or as soon as a job is dispatched to a
        // gateway.
        boolean isSuccess = doReset(resourceId, accountId, setId, prop);
        PersistenceHandler.getOSType(resourceId);

        if (isSuccess) {
            isResetDone = true;
        } else {
            // This generic text replaces everything doReset appended, so result and errorMessage
            // both end up holding only it.
            result = I18NUserUtil.getMsg("java.cli.error_while_executing_cmds");
            errorMessage = result;
        }
        return isResetDone;
    }

    /**
     * Returns true only when the local CLI action reports SUCCESS, or when the job was handed to a
     * gateway; any exception is logged and gives false.
     */
    public boolean doReset(Long resourceId, Long accountId, Long setId, Properties prop) {
        CLISession cliSession = null;
        boolean isScuccess = false;
        try {
            Properties syncProps = PersistenceHandler.getRemoteSyncDetails(resourceId);
            DataObject accDataObj = PersistenceHandler.getPassWordDetails(accountId);
            // The same JSON, built from resetDetails, account rows and sync properties, is used by
            // both the gateway job and the local action.
            JSONObject cliJSON = GatewayCustomcliUtils.getCLISessionJSONForReset(resetDetails, accDataObj, syncProps);
            
            // For gateway-mapped resources the outcome is decided remotely, so true here means
            // only that the job was dispatched; the finally block still runs.
            if(AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)){
                AGTaskDispatcher.getInstance().dispatchJobToAppGateway(cliJSON, prop, "PasswordResetCustomCli",AppGatewayJobType.CHANGE_PASSWORD);
                return true;
            }
            
            String username = syncProps.getProperty("suLOGINNAME");
            String startupConfig = syncProps.getProperty("STARTUPCONFIG");
            String accUserName = null;
            String password = null;
            // Boolean.valueOf yields false for null or any text other than "true" (case ignored).
            Boolean removeEnterReq = Boolean.valueOf(syncProps.getProperty("REMOVEENTER"));
            log.info("StartUp Config : " + startupConfig);

            if (accDataObj.containsTable("Ptrx_Account")) {
                Row accRow = accDataObj.getFirstRow("Ptrx_Account");
                accUserName = (String) accRow.get("LOGINNAME");
            }
            // Stored passwords are encrypted and are decrypted before use.
            if (password == null && accDataObj.containsTable("Ptrx_PassBasedAuthen")) {
                Row passRow = accDataObj.getFirstRow("Ptrx_PassBasedAuthen");
                password = (String) passRow.get("PASSWORD");
                password = PasstrixCryptoUtil.decrypt(password);
            }

            String hostAddr = PersistenceHandler.getDNSName(resourceId);
            //------------------------Code for reading commands from Command Mapping and executing against changed password
            JSONArray seq = CLICommandsUtil.getCmdSequence(setId, 0);

            String command = "";
            String prompt = null;
            String cmdResult = null;
            Properties promptActionProps = null;
            int cmdCount = seq.length();

            // An empty set only adds a note; the local action below still runs.
            if (cmdCount == 0) {
                result = result + "<br><b>3.</b> You Dont have any commands for reset in ";
            } 

            // Maps the action's return code to message steps. For example, "LOGINFAILURE" appends
            // steps 3 and 4 about enable mode and leaves the result false.
            cmdResult = CustomCliPasswordActions.resetRemotePassword(cliJSON);

            // Only SUCCESS is matched ignoring case. An unrecognised code leaves the result false
            // and adds no message.
            if ("SUCCESS".equalsIgnoreCase(cmdResult)) {
                isScuccess = true;
            } else if ("FAILURE".equals(cmdResult) || "SUFAILURE".equals(cmdResult)) {
                result = result + "<br><b>3.</b> Fail to login as root account in the remote host " + hostAddr;
                result = result + "<br><b>4.</b> Please check the root account credentials and try again.";

            } else if ("LOGINFAILURE".equals(cmdResult)) {
                result = result + "<br><b>3.</b> Error occurring while trying to enable mode";
                result = result + "<br><b>4.</b> Please check whether the remote login account credentials are correct";

            } else if ("CHFAILURE".equals(cmdResult)) {
                result = result + "<br><b>3.</b> Failed to change the password for the " + accUserName;
                result = result + "<br><b>4.</b> Please check whether the user " + accUserName + " is present in the system";

            } else if ("RFAILURE".equals(cmdResult)) {
                result = result + "<br><b>3.</b> Failed to change the password for the " + accUserName;
                result = result + "<br><b>4.</b> Not able to login as " + username + " to perform password reset. Please verify.";

            } else if ("PIXFAILURE".equals(cmdResult)) {
                result = result + "<br><b>3.</b> Failed to change the password for the " + accUserName;
                result = result + "<br><b>4.</b> Password change is not allowed in PIX.";
            }

        } catch (Exception e) {
            log.log(Level.SEVERE, "Exception trace : {0}", e);
        } finally {
            log.log(Level.FINEST, "Going close the session ");
            // Runs on every path, including the early gateway return.
            PasswordResetUtil.closeCLISession(cliSession);
        }
        return isScuccess;
    }

    /**
     * For alom, hpilo and ciscoios, only checks that a login session opens with the stored
     * credentials. Any other sync type, including null or "null", falls through to the full CLI
     * verification.
     */
    public boolean isAccountSync(Long resourceId, Long accountId, String osType, String syncType) throws Exception {
        boolean isAccountSync = false;
        String prompts = null;

        if (isValid(syncType) && ("alom".equals(syncType) || "hpilo".equals(syncType))) {            
            // hpilo and ciscoios expect prompts ending in "#", "$" or ">"; alom passes an empty
            // prompt list.
            prompts = ("hpilo".equals(syncType)) ? "#,$,>" : "";
            isAccountSync = checkCLISession(resourceId, accountId, osType, null, prompts);
        } else if (isValid(syncType) && "ciscoios".equals(syncType)) {
            prompts = "#,$,>";
            isAccountSync = checkCLISession(resourceId, accountId, osType, null, prompts);
        } else {
            // Passes a null prop, so the verify JSON is built only from the account and sync data.
            isAccountSync = verifyAccountSyncUsingCLI(resourceId, accountId, osType, null, null);
        }
        return isAccountSync;
    }

    /**
     * Returns the "isSync" flag from the local action's result JSON. getBoolean throws when that
     * key is missing or not a boolean; the catch turns this into false.
     */
    public boolean verifyAccountSyncUsingCLI(Long resourceId, Long accountId, String osType, String pass, Properties prop) throws Exception {
        CLISession cliSession = null;
        boolean isAccountSync = false;
        try {
            Properties syncProps = PersistenceHandler.getRemoteSyncDetails(resourceId);
            DataObject accDataObj = PersistenceHandler.getPassWordDetails(accountId);
            JSONObject cliJSON = GatewayCustomcliUtils.getCLISessionJSONForVerify(prop, accDataObj, syncProps);
            
            // As with reset, a gateway-mapped resource returns true once the verify job is
            // dispatched.
            if(AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)){
                AGTaskDispatcher.getInstance().dispatchJobToAppGateway(cliJSON, prop, "PasswordVerifyCustomCli",AppGatewayJobType.VERIFY);
                return true;
            }
            
            JSONObject result = CustomCliPasswordActions.verifyPasswordUsingCli(cliJSON);
            isAccountSync = result.getBoolean("isSync");

        } catch (Exception e) {
            log.log(Level.SEVERE, "Exception trace : {0}", e);
        } finally {
            log.log(Level.FINEST, "Going close the session ");
            PasswordResetUtil.closeCLISession(cliSession);
        }
        return isAccountSync;
    }

    /**
     * Opens and immediately closes a session using the account's own login name and password.
     * Success means only that openCLISession returned a non-null session. The credential name and
     * su user fields are passed as null, the port comes from the SSH setting, and telnet is false.
     */
    public boolean checkCLISession(Long resourceId, Long accountId, String osType, String pass, String prompts) throws Exception {
        boolean isValidCLISession = false;
        DataObject accData = PersistenceHandler.getPassWordDetails(accountId);
        CLISession cliSession = null;
        //Initializing variables
        try {
            String hostAddr = null;
            String credName = null;
            String userName = null;
            String password = null;
            String suUserName = null;
            String suPasswd = null;
            boolean isPassGetFromParams = false;
            int port = PMPUtils.getSSHPort(resourceId.toString());
            boolean telnet = false;
            String userSyncMode = "100";

            if (accData.containsTable("Ptrx_Account")) {
                Row accRow = accData.getFirstRow("Ptrx_Account");
                userName = (String) accRow.get("LOGINNAME");
                // Replaces the resourceId argument with the account's own resource, so the host
                // lookup below follows the account row.
                resourceId = (Long) accRow.get("RESOURCEID");
                resourceType = PersistenceHandler.getOSType(resourceId);
            }
            //getting possword details
            if (pass == null) {
                // With no pass given, the stored encrypted password is decrypted. A given pass is
                // used as is and is flagged to openCLISession.
                if (accData.containsTable("Ptrx_PassBasedAuthen")) {
                    Row passRow = accData.getFirstRow("Ptrx_PassBasedAuthen");
                    password = (String) passRow.get("PASSWORD");
                    password	=	PasstrixCryptoUtil.decrypt(password);
                }
            }else{
                password = pass;
                isPassGetFromParams = true;
            }
            hostAddr = PersistenceHandler.getDNSName(resourceId);

            cliSession = PasswordResetUtil.openCLISession(hostAddr, credName, userName, password, suUserName, suPasswd, port, prompts, telnet, userSyncMode, osType, resourceId, accountId,isPassGetFromParams);
            if (cliSession != null) {
                isValidCLISession = true;
            } else {
                isValidCLISession = false;
            }


        } catch (Exception ex) {
            log.log(Level.SEVERE, "Exception occurred while opening cliSession. Error message : {0}", ex.getMessage());
            log.log(Level.SEVERE, "Exception trace : {0}", ex);
            isValidCLISession = false;
        } finally {
            // Always closed, so only the ability to log in is tested.
            PasswordResetUtil.closeCLISession(cliSession);
        }
        return isValidCLISession;
    }

  
    /**
     * Unlike setResetDetails, this replaces the resetDetails reference with resetMap instead of
     * copying its entries.
     */
    public String replaceCommandPlaceHolders(String command, String oldPassword, String loginUserName, String cmdResult, Properties syncProps, Properties resetMap) {
        resetDetails = resetMap;
        return replaceCommandPlaceHolders(command, oldPassword, loginUserName, cmdResult, syncProps);

    }

    /**
     * Splits on spaces, replaces the first matching placeholder in each token, and rejoins with
     * single spaces. For example, "passwd %LOGINNAME% %NEWPASSWORD%" with login "bob" and
     * NEWPASSWORD "x1" becomes "passwd bob x1". A token holding two placeholders gets only the
     * earlier-checked one replaced. A null replacement value makes String.replace throw
     * NullPointerException.
     */
    public String replaceCommandPlaceHolders(String command, String oldPassword, String loginUserName, String cmdResult, Properties syncProps) {
        String result = "";
        StringTokenizer cmds = new StringTokenizer(command, " ");
        while (cmds.hasMoreTokens()) {
            String temp = cmds.nextToken();
            // Tokens equal to "null" are dropped, but the separator below is still added.
            if (isValid(temp)) {
                if (temp.contains(LOGINUSERNAME)) {
                    result = result + temp.replace(LOGINUSERNAME, loginUserName);
                } else if (temp.contains(OLDPASSWD)) {
                    result = result + temp.replace(OLDPASSWD, oldPassword);
                } else if (temp.contains(NEWPASSWD)) {
                    String newChangepassword = (String) resetDetails.get("NEWPASSWORD");
                    result = result + temp.replace(NEWPASSWD, newChangepassword);
                } else if (temp.contains(PREVRES)) {
                    result = result + temp.replace(PREVRES, cmdResult);
                } else if (temp.contains(SULOGINUSERNAME)) {
                    result = result + temp.replace(SULOGINUSERNAME, (String) syncProps.get("suLOGINNAME"));
                } else if (temp.contains(ENPLOGINUSERNAME)) {
                    result = result + temp.replace(ENPLOGINUSERNAME, (String) syncProps.get("ENABLEPASSWORDUSER"));
                } else if (temp.contains(ENSLOGINUSERNAME)) {
                    result = result + temp.replace(ENSLOGINUSERNAME, (String) syncProps.get("ENABLESECRETUSER"));
                } else if (temp.contains(SUPASSWORD)) {
                    result = result + temp.replace(SUPASSWORD, (String) syncProps.get("suPASSWORD"));
                } else if (temp.contains(ENPPASSWORD)) {
                    result = result + temp.replace(ENPPASSWORD, (String) syncProps.get("ENABLEPASSWORDPWD"));
                } else if (temp.contains(ENSPASSWORD)) {
                    result = result + temp.replace(ENSPASSWORD, (String) syncProps.get("ENABLESECRETPWD"));
                } else {
                    result = result + temp;
                }
            }
            // Adds a space only when more tokens follow, so there is no trailing space. Runs of
            // spaces in the input collapse to one.
            if (cmds.hasMoreElements()) {
                result = result + " ";
            }
        }
        return result;
    }

    /**
     * Returns the prompt unchanged unless it is exactly one of the prompt tokens. A missing
     * syncProps value makes replace throw NullPointerException.
     */
    public String replacePromptPlaceHolders(String prompt, Properties syncProps) {
        String resultPrompt = prompt;
        if (isValid(prompt)) {

            if (prompt.equals(ENABLEPROMPT)) {
                resultPrompt = prompt.replace(ENABLEPROMPT, syncProps.getProperty("ENABLEPROMPT"));
            } else if (prompt.equals(CONFIGPROMPT)) {
                resultPrompt = prompt.replace(CONFIGPROMPT, syncProps.getProperty("CONFIGPROMPT"));
            } else if (prompt.equals(LOGINPROMPT)) {
                resultPrompt = prompt.replace(LOGINPROMPT, syncProps.getProperty("LOGINPROMPT"));
            } else if (prompt.equals(ROOTPROMPT)) {
                resultPrompt = prompt.replace(ROOTPROMPT, syncProps.getProperty("ROOTPROMPT"));
            } else if (prompt.equals(USERPROMPT)) {
                resultPrompt = prompt.replace(USERPROMPT, syncProps.getProperty("USERPROMPT"));
            }
        }
        return resultPrompt;
    }

    @Override
    public String getErrorMessage() throws Exception {
        return errorMessage;
    }

    public Properties getResetDetails() throws Exception {
        return resetDetails;
    }


    /**
     * Returns its argument as well as storing it.
     */
    public String setType(String resType) {
        resourceType = resType;
        return resType;
    }

    public String getType() {
        return resourceType;
    }

    /**
     * A null argument keeps the previous details. Otherwise the contents are cleared and copied,
     * so the field keeps its own Properties instance.
     */
    public void setResetDetails(Properties resetDetails1) throws Exception {
        if (resetDetails1 != null) {
            resetDetails.clear();
            resetDetails.putAll(resetDetails1);
        }
    }

    /**
     * Treats null, the empty string and the literal text "null" as absent. Non-String values
     * always count as valid because equals with a String fails.
     */
    public static boolean isValid(Object value) {
        return (value != null && !"null".equals(value) && !"".equals(value));
    }

    @Override
    public boolean verifyRemotePassword(Properties prop) throws Exception {
        Long resourceId = (Long) prop.get("RESOURCEID");
        Long accountId = (Long) prop.get("ACCOUNTID");
        String osType = (String) prop.get("OSTYPE");
        return verifyAccountSyncUsingCLI(resourceId, accountId, osType, null, prop);
    }

    @Override
    public boolean isDeviceAvailable(Properties props) throws Exception {
        boolean isDeviceAvailable = false;
        Long resourceId = (Long) props.get("RESOURCEID");
        int port = PersistenceHandler.getSSHTelnetPort(resourceId.toString());
        Socket sock = null;
        String dnsName = (String) props.get("DNSNAME");
        try {
            log.log(Level.FINEST, "Going to connect the cisco device {0}", dnsName);
            sock = new Socket(InetAddress.getByName(dnsName), port);
            log.log(Level.FINEST, "Successfully connect the cisco device {0}", dnsName);
            isDeviceAvailable = true;
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Error connecting the cisco device : {0}", ex.getMessage());
            log.log(Level.SEVERE, "Exception trace : {0}", ex);
        } finally {
            if (sock != null) {
                sock.close();
            }
        }
        log.log(Level.FINEST, "isDeviceAvailable : {0}", isDeviceAvailable);
        return isDeviceAvailable;

    }

    @Override
    public Pattern getDbNamePattern() {
        return null;
    }
}
