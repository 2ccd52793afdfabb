/*
 * Changes and verifies passwords of Office 365 accounts that belong to a resource. The work is
 * either handed to an app gateway as a job or run locally. changeRemotePassword and
 * checkOffice365PasswordSync read the resource's client credentials through
 * getLoginPassWithAppDetails and build a JSON payload. Unless the resource is mapped to a gateway,
 * they pass that payload to Office365PasswordActions; isDeviceAvailable and verifyRemotePassword
 * both go through checkOffice365PasswordSync. The other overloads either drive a PowerShell
 * process with the MSOnline module or call MicrosoftGraphAuthentication. Failures are reported
 * through one static errorMessage that each path overwrites and getErrorMessage returns, and the
 * PowerShell methods keep their process and writer in instance fields that execute and close rely
 * on.
 */
package com.adventnet.passtrix.remote.office365;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProxyServerUtil;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.actions.Office365PasswordActions;
import com.adventnet.passtrix.api.RemotePasswordReset;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.AGTaskDispatcher;
import com.adventnet.passtrix.appgateway.task.AppGatewayJobType;
import com.adventnet.passtrix.azuread.MicrosoftGraphAuthentication;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class Office365PasswordReset implements RemotePasswordReset {

    /**
     * Static, so one value is shared by every instance; getErrorMessage returns whatever the most
     * recent writer on any path left here.
     */
    static String errorMessage = null;
    
    private static Logger log = Logger.getLogger(Office365PasswordReset.class.getName());
    
    /**
     * Set by both PowerShell overloads of changePassword and connectAccount just before the
     * process starts.
     */
    private ProcessBuilder pb;

    /**
     * The running PowerShell process; close waits on it, so it must have been started before close
     * is called.
     */
    Process p;
    
    /**
     * execute refuses to write while this is true.
     */
    boolean closed = false;
    
    /**
     * Auto-flushing writer onto the PowerShell process's standard input; execute needs it to be
     * set, or it fails with a NullPointerException.
     */
    PrintWriter writer;  
    
    @Override
    public boolean changeRemotePassword(Properties prop) throws Exception {
        // Preset before any work, so it stays in place on success and on the gateway path; the
        // local path replaces it on failure.
        errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_remote_password_reset");
        String dnsName = (String) prop.get("DNSNAME");
        String accountName = (String) prop.get("ACCOUNTNAME");
        String oldPassword = (String) prop.get("OLDPASSWORD");
        String newPassword = (String) prop.get("NEWPASSWORD");
        Long resourceId = (Long) prop.get("RESOURCEID");
        String loginUser = "";
        String loginPass = "";
        String tenentId = null;
        String clientId = null;
        String clientSecret = null;
        // The method returns a map that is never null, so the check narrows to whether all three
        // keys are present; otherwise the three values stay null.
        HashMap<String, String> appDetails = getLoginPassWithAppDetails(resourceId);
        JSONObject resetData = new JSONObject();
        if (appDetails != null && appDetails.containsKey("tenentId") && appDetails.containsKey("clientId") && appDetails.containsKey("clientSecret")) {
            tenentId = appDetails.get("tenentId");
            clientId = appDetails.get("clientId");
            clientSecret = appDetails.get("clientSecret");
        }
        boolean isPasswordChanged = false;
        if (!accountName.contains("@")) {
            accountName = accountName + "@" + dnsName;
        }
        // In org.json, putting a null value leaves the key out, so missing app details produce a
        // payload without these keys.
        resetData.put("tenentId", tenentId);
        resetData.put("clientId", clientId);
        resetData.put("clientSecret", clientSecret);
        resetData.put("accountName", accountName);
        resetData.put("newPassword", newPassword);
        resetData.put("oldPassword", oldPassword);
        // Gateway jobs are only dispatched here, and true is returned before any outcome is known;
        // the result comes back through the gateway job instead.
        if (AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
            AGTaskDispatcher.getInstance().dispatchJobToAppGateway(resetData, prop, "PasswordResetOffice365", AppGatewayJobType.CHANGE_PASSWORD);
            return true;
        } else {
            Office365PasswordActions office365PasswordActions = new Office365PasswordActions(resetData);
            JSONObject result = office365PasswordActions.changeRemotePassword(resetData);
            // optBoolean yields false when the key is absent, so a result without "isResetDone"
            // counts as a failure.
            isPasswordChanged = result.optBoolean("isResetDone");
            if (!isPasswordChanged) {
                String error = result.optString("error");
                // The action's own "errorMessage" is used only when "error" is empty; any
                // non-empty "error", or a missing "errorMessage", gives the generic failure text.
                if ((error == null || error.isEmpty()) && result.has("errorMessage")) {
                    errorMessage = result.optString("errorMessage");
                } else {
                    errorMessage = I18NUserUtil.getMsg("java.ChangePassword.Password_Change_Failed");
                }
            }
        }
        return isPasswordChanged;
    }
    
       /**
        * Looks up the sync rows for resourceId and, for each row of type "user", reads the secret
        * stored for that row's account plus the client and tenant IDs of the account's resource. A
        * later matching row overwrites an earlier one's entries. It returns an empty map when
        * there are no rows. It returns at once when any of the three values is empty, keeping
        * entries already put by an earlier row, and in both cases it sets errorMessage. The result
        * is never null.
        */
       public static HashMap<String, String> getLoginPassWithAppDetails(Long resourceId) throws Exception {
        HashMap<String, String> details = new HashMap<String, String>();
        String loginUser = "";
        String loginPass = "";
        String tenentId = "";
        String clientId = "";
        String clientSecret = "";
        Column col = new Column("Ptrx_ResourceSync", "RESOURCEID");
        Criteria crit = new Criteria(col, resourceId, 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync", crit);
        // A query with no matching rows gives a data object without this table.
        if (!dataObj.containsTable("Ptrx_ResourceSync")) {
            errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_remote_password_reset");
            return details;
        }
        for (Iterator itr = dataObj.getRows("Ptrx_ResourceSync"); itr.hasNext();) {
            Row row = (Row) itr.next();
            String protocol = (String) row.get("ACCOUNTTYPE");
            // Rows of any other account type are skipped and contribute nothing to the map.
            if ("user".equals(protocol)) {
                Long accountId = (Long) row.get("ACCOUNTID");
                clientSecret = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accountId));
                long resId = ResourceUtils.getResourceIdFromAccountId(accountId);
                clientId = ResourceUtils.getClientId(resId);
                tenentId = ResourceUtils.getTenantId(resId);
                // All three values must be non-empty before any of them is stored, so the map
                // holds either all three keys or none from this row.
                if (!"".equals(clientId) && !"".equals(clientSecret) && !"".equals(tenentId)) {
                    details.put("clientId", clientId);
                    details.put("clientSecret", clientSecret);
                    details.put("tenentId", tenentId);
                } else {
                    errorMessage = I18NUserUtil.getMsg("java.SyBasePasswordReset.Credentials_for_remote_password_reset");
                    return details;
                }
            }
        }
        return details;
    }

    /**
     * Reports the shared static message, which may have been written by any earlier call.
     */
    @Override
    public String getErrorMessage() throws Exception {
        return errorMessage;
    }

    /**
     * Runs the MSOnline cmdlets in a local PowerShell process and decides success from what it
     * prints. oldPassword is not used by this overload. Any exception, including the
     * RuntimeException thrown when PowerShell cannot start, ends in false with that exception's
     * message.
     */
    public boolean changePassword(String dnsName, String loginUser, String loginPassword, String accountName, String oldPassword, String newPassword) throws Exception {
        boolean isPasswordChanged = false;
        try {
            if (!accountName.endsWith("@" + dnsName)) {
                accountName = accountName + "@" + dnsName;
            }
            if (!loginUser.endsWith("@" + dnsName)) {
                loginUser = loginUser + "@" + dnsName;
            }
            
        	// "-Command -" makes PowerShell read commands from standard input, and -NoExit keeps
        	// it running until close sends "exit".
        	final String[] commandList = { "powershell.exe", "-NoExit", "-Command", "-"  };
            this.pb = new ProcessBuilder(commandList);
            try {
                this.p = this.pb.start();
            } catch (IOException ex) {
                throw new RuntimeException("Cannot execute PowerShell.exe", ex);
            }
            // Auto-flush is on, so each println in execute reaches the process without waiting for
            // the buffer.
            this.writer = new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(this.p.getOutputStream())), true);
            BufferedReader outReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            BufferedReader errReader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
            // Every value is wrapped in single quotes after escapeSingleQuotes, so quotes inside
            // passwords or names cannot end the string; the last line has no terminator because
            // println adds one.
            String scriptText = "import-module MSOnline\r\n" + "$Username = '" + escapeSingleQuotes(loginUser) + "'\r\n" + "$Password = ConvertTo-SecureString -AsPlainText '" + escapeSingleQuotes(loginPassword) + "' -Force\r\n" + "$Livecred = New-Object System.Management.Automation.PSCredential $Username, $Password\r\n" + "Connect-MsolService -Credential $Livecred\r\n" + "Set-MsolUserPassword -userprincipalname '" + escapeSingleQuotes(accountName) + "' -NewPassword '" + escapeSingleQuotes(newPassword) + "' -ForceChangePassword $false";
            execute(scriptText);
            // Both pipes are read to their end on threads of their own while close() waits for the
            // process to exit, so a full pipe cannot stop it; lines are joined with no separator.
            FutureTask<String> outRead = new FutureTask<>(() -> outReader.lines().collect(Collectors.joining()));
            FutureTask<String> errRead = new FutureTask<>(() -> errReader.lines().collect(Collectors.joining()));
            new Thread(outRead).start();
            new Thread(errRead).start();
            // Must come after both readers have started: close blocks until the process exits, and
            // the readers drain the pipes meanwhile.
            close();
            // Each get blocks until its pipe reaches end of stream, which happens once the process
            // has exited.
            String output = outRead.get();
            String error = errRead.get();
            // Success needs some standard output and no error output; when both are empty or both
            // are non-empty, the result is false and errorMessage is not changed here.
            if (!("".equals(output)) && "".equals(error)) {
                isPasswordChanged = true;
            } else if (!("".equals(error)) && "".equals(output)) {
                // Error text is matched against localized strings, one after another; the first
                // match picks the message, and if none matches, the raw error is appended to a
                // generic one.
                if (error.contains(I18NUserUtil.getMsg("java.Office365PasswordReset.no_valid_module_file"))
                        || error.contains(I18NUserUtil.getMsg("java.Office365PasswordReset.Module_is_not_configured_properly"))) {
                    errorMessage = I18NUserUtil.getMsg("java.Office365PasswordReset.Install_Windows_Azure_Active_Directory_Module_for_Windows_Powershell");
                } else if (error.contains(I18NUserUtil.getMsg("java.Office365PasswordReset.User_not_found"))
                        || error.contains(I18NUserUtil.getMsg("java.Office365PasswordReset.Usernotfound"))
                        || error.contains(I18NUserUtil.getMsg("java.Office365PasswordReset.UserNot_found"))) {
                    errorMessage = I18NUserUtil.getMsg("java.Office365PasswordReset.User_not_found");
                } else if (error.contains(I18NUserUtil.getMsg("java.Office365PasswordReset.User_name_or_password_is_incorrect"))) {
                    errorMessage = I18NUserUtil.getMsg("java.Office365PasswordReset.User_name_or_password_is_incorrect");
                } else if (error.contains("InvalidPasswordWeakException")
                        || error.contains(I18NUserUtil.getMsg("java.Office365PasswordReset.must_choose_strong_password"))) {
                    errorMessage = I18NUserUtil.getMsg("java.Office365PasswordReset.The_given_password_does_not_meet_password_complexity");
                } else if (error.contains(I18NUserUtil.getMsg("java.Office365PasswordReset.The_term_import_module_is_not_recognized_as_cmdlet"))) {
                    errorMessage = I18NUserUtil.getMsg("java.Office365PasswordReset_Powershell_20_needs_to_be_installed");
                } else {
                    errorMessage = I18NUserUtil.getMsg("java.Office365PasswordReset.Unable_to_change_office365_password") + " " + error;
                }
            }
        } catch (Exception e) {
            // Replaces any message set earlier in this call with the exception's own text.
            errorMessage = e.getMessage();
            return false;
        }
        return isPasswordChanged;
    }


    /**
     * Checks that the credentials can sign in through a local PowerShell session with MSOnline.
     * Unlike changePassword, a failure to start PowerShell is thrown to the caller as a
     * RuntimeException. Proxy settings are applied first through ProxyServerUtil.
     */
    public boolean connectAccount(String dnsName, String userName, String password) throws Exception {
        boolean isAccountConnected = false; 
        ProxyServerUtil.setProxySettingProperties();
        if (!userName.contains("@")) {
            userName = userName + "@" + dnsName;
        }
    	final String[] commandList = { "powershell.exe", "-NoExit", "-Command", "-"  };
        this.pb = new ProcessBuilder(commandList);
        try {
            this.p = this.pb.start();
        } catch (IOException ex) {
            throw new RuntimeException("Cannot execute PowerShell.exe", ex);
        }
        this.writer = new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(this.p.getOutputStream())), true);
        BufferedReader outReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
        BufferedReader errReader = new BufferedReader(new InputStreamReader(p.getErrorStream()));
        // The same sign-in script as changePassword, without the password change, so a clean
        // sign-in prints nothing.
        String scriptText = "import-module MSOnline\r\n" + "$Username = '" + escapeSingleQuotes(userName) + "'\r\n" + "$Password = ConvertTo-SecureString -AsPlainText '" + escapeSingleQuotes(password) + "' -Force\r\n" + "$Livecred = New-Object System.Management.Automation.PSCredential $Username, $Password\r\n" + "Connect-MsolService -Credential $Livecred\r\n";
        execute(scriptText);
        // As in changePassword, both pipes are read while close() waits for the process to exit.
        FutureTask<String> outRead = new FutureTask<>(() -> outReader.lines().collect(Collectors.joining()));
        FutureTask<String> errRead = new FutureTask<>(() -> errReader.lines().collect(Collectors.joining()));
        new Thread(outRead).start();
        new Thread(errRead).start();
        close();
        String output = outRead.get();
        String error = errRead.get();
        // Success here is the opposite of changePassword's rule: both pipes must be empty. Output
        // with no error gives false and leaves errorMessage unchanged.
        if ("".equals(output) && "".equals(error)) {
            isAccountConnected = true;
        } else if (!("".equals(error))) {
            if (error.contains(I18NUserUtil.getMsg("java.Office365PasswordReset.no_valid_module_file"))
                    || error.contains(I18NUserUtil.getMsg("java.Office365PasswordReset.Module_is_not_configured_properly"))) {
                errorMessage = I18NUserUtil.getMsg("java.Office365PasswordReset.Install_Windows_Azure_Active_Directory_Module_for_Windows_Powershell");
            } else if (error.contains(I18NUserUtil.getMsg("java.Office365PasswordReset.Your_password_must_be_changed"))) {
                errorMessage = I18NUserUtil.getMsg("login.secondlogin.Invalid_User_Name__Password") + ".  " + error;
            } else if (error.contains(I18NUserUtil.getMsg("java.Office365PasswordReset.User_name_or_password_is_incorrect"))) {
                errorMessage = I18NUserUtil.getMsg("java.Office365PasswordReset.User_name_or_password_is_incorrect");
            } else {
                errorMessage = I18NUserUtil.getMsg("java.Office365PasswordReset.Unable_to_change_office365_password") + " " + error;
            }
            // Only failures that produced error text are logged.
            log.log(Level.INFO, errorMessage);
        }
        return isAccountConnected;
    }

	/**
	 * Delegates to Microsoft Graph with the app's client secret; oldPassword is not passed on, and
	 * any exception becomes false with its message stored.
	 */
	public boolean changePassword(String dnsName, String loginUser, String loginPassword, String accountName, String oldPassword, String newPassword,
			String tenentId, String clientId, String clientSecret) throws Exception {
		try {
			return MicrosoftGraphAuthentication.changePasswordWithMicrosoftGraphWithClientSecret(dnsName, loginUser, loginPassword, accountName, newPassword,
					tenentId, clientId, clientSecret);
		} catch (Exception exp) {
			errorMessage = exp.getMessage();
			return false;
		}
	}

	/**
	 * A null userName is passed through without a domain being added; only a non-null name lacking
	 * "@" gets "@" plus the DNS name.
	 */
	public boolean connectAccount(String dnsName, String userName, String password, String tenentId, String clientId, String clientSecret) throws Exception {
		try {
			if (userName != null && !userName.contains("@")) {
				userName = userName + "@" + dnsName;
			}
			return MicrosoftGraphAuthentication.connectAccountWithUserNameAndPasswordInMicrosoftGraph(tenentId, clientId, clientSecret, userName, password);
		} catch (Exception exp) {
			errorMessage = exp.getMessage();
			return false;
		}
	}

    /**
     * Sends one command, or a multi-line script, as a single println and flushes it; it cannot be
     * used before a PowerShell method has set the writer.
     */
    public void execute(String command) {
        if (!(closed)) {
            writer.println(command);
            writer.flush();
        } else {
            // Message text is user-visible as written.
            throw new IllegalStateException("Power console has ben closed.");
        }
    }

    /**
     * Sends "exit" and waits for the process to end; any failure is printed and swallowed, so the
     * caller goes on to read the pipes. It does not set closed.
     */
    public void close() throws IOException {
        try {
            execute("exit");
            p.waitFor();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    // Doubles single quotes, plain and typographic, so the value stays inside a PowerShell single-quoted string.
    private static String escapeSingleQuotes(String value) {
        // Null passes through, and the string concatenation in the scripts then writes it as the
        // text null.
        if (value == null) {
            return null;
        }
        // "$0$0" repeats each matched character, e.g. "O'Brien" becomes "O''Brien"; typographic
        // quotes are doubled too because PowerShell also treats them as single quotes.
        return value.replaceAll("['\u2018\u2019\u201A\u201B]", "$0$0");
    }

    /**
     * Verifies either the app connection or a user's password, chosen by checkType. Any exception
     * is printed and gives false without touching errorMessage.
     */
    public boolean checkOffice365PasswordSync(String checkType,Properties props) throws Exception{
    	try{
    		String dnsName = (String) props.get("DNSNAME");
    		 String userName = (String) props.get("ACCOUNTNAME");
    	        String userPass = (String) props.get("OLDPASSWORD");
    	        Long resourceId = (Long) props.get("RESOURCEID");
    	        String tenentId = "";
    	        String clientId = "";
    	        String clientSecret = "";
    	        HashMap<String,String> appDetails = null;
    	        appDetails = getLoginPassWithAppDetails(resourceId);
    	        boolean isConnected = false;
    	        // An empty map from getLoginPassWithAppDetails leaves these three null.
    	        tenentId = appDetails.get("tenentId");
    	        clientId = appDetails.get("clientId");
    	        clientSecret = appDetails.get("clientSecret");
    	        // A "connection" check drops the user credentials so that only the app credentials
    	        // are tested; any other checkType, such as "sync", keeps them.
    	        if ("connection".equals(checkType)) {
    	            userName = null;
    	            userPass = null;	
				}
    	        if (userName != null && !userName.contains("@")) {
 	                 userName = userName + "@" + dnsName;
 	            }
    	        JSONObject verifyData = new JSONObject();
    	        verifyData.put("userName", userName);
    	        verifyData.put("proxyDetails", getProxyDetails());
    	        verifyData.put("tenentId", tenentId);
    	        verifyData.put("clientId", clientId);
    	        verifyData.put("clientSecret", clientSecret);
    	        // Dispatch returns true at once; the gateway carries out the check.
    	        if (AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
    	            AGTaskDispatcher.getInstance().dispatchJobToAppGateway(verifyData, props, "PasswordVerifyOffice365", AppGatewayJobType.VERIFY);
    	            return true;
    	        }
    	        // Added only after the gateway branch, so the payload sent to the gateway never
    	        // contains the password.
    	        verifyData.put("userPass", userPass);
    	        Office365PasswordActions office365PasswordActions = new Office365PasswordActions(verifyData);
    	        JSONObject result = office365PasswordActions.verifyRemotePassword(verifyData);
    	        // Success is a "status" of "SUCCESS" in any letter case; a missing status reads as
    	        // empty and counts as failure.
    	        isConnected = "SUCCESS".equalsIgnoreCase(result.optString("status"));
    	        if (!isConnected) {
                    String error = result.optString("error");
                    // A missing "error" key gives an empty string, which matches no known text and
                    // ends in the generic message.
                    processSyncErrorMessage(error);
                }
    	        return isConnected;
		}
    	catch (Exception e) {
			e.printStackTrace();
		}
    	return false;
    }

    @Override
    public boolean isDeviceAvailable(Properties props) throws Exception {
        boolean isAvailable = false;
        try {
        	isAvailable = checkOffice365PasswordSync("connection", props);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isAvailable;
    }

    @Override
    public boolean verifyRemotePassword(Properties props) throws Exception {
        boolean isPasswordSync = false;
        try {
        	isPasswordSync =  checkOffice365PasswordSync("sync", props);
        } catch (Exception ex) {
            log.log(Level.INFO, "Error during password verification : {0}", ex.getMessage());
        }
        return isPasswordSync;
    }

    @Override
    public Pattern getDbNamePattern() {
        return null;
    }

    /**
     * Wraps the proxy server details from ProxyServerUtil in a JSON array for the verification
     * payload.
     */
    public static JSONArray getProxyDetails() throws Exception {
        ArrayList<Object> proxyDetails = ProxyServerUtil.getProxyServerDetails();
        JSONArray jsonArray = new JSONArray(proxyDetails);
        return jsonArray;
    }

    /**
     * Maps a verification error to a user message with the same checks and order as
     * connectAccount, then logs the result at FINEST.
     */
    private static void processSyncErrorMessage(String error) throws Exception {
        if (error.contains(I18NUserUtil.getMsg("java.Office365PasswordReset.no_valid_module_file")) || error.contains(I18NUserUtil.getMsg("java.Office365PasswordReset.Module_is_not_configured_properly"))) {
            errorMessage = I18NUserUtil.getMsg("java.Office365PasswordReset.Install_Windows_Azure_Active_Directory_Module_for_Windows_Powershell");
        } else if (error.contains(I18NUserUtil.getMsg("java.Office365PasswordReset.Your_password_must_be_changed"))) {
            errorMessage = I18NUserUtil.getMsg("login.secondlogin.Invalid_User_Name__Password") + ".  " + error;
        } else if (error.contains(I18NUserUtil.getMsg("java.Office365PasswordReset.User_name_or_password_is_incorrect"))) {
            errorMessage = I18NUserUtil.getMsg("java.Office365PasswordReset.User_name_or_password_is_incorrect");
        } else {
            errorMessage = I18NUserUtil.getMsg("java.Office365PasswordReset.Unable_to_change_office365_password") + " " + error;
        }
        log.log(Level.FINEST, errorMessage);
    }

}
