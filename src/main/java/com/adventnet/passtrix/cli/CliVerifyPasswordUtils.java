/*
 * Builds the JSON that describes a CLI connection for checking an account's credentials during a
 * sync, using the account's stored rows and the sync properties. The account row supplies the
 * login name, the resource and the account id, and the password row supplies the stored password,
 * which is decrypted before use. The protocol and prompts come from the properties, plus prompts
 * stored for the resource. The result takes one of two shapes: a privileged mode that opens the
 * session with the properties' login and carries the account's own credentials alongside, or a
 * direct mode that opens the session with the account's credentials.
 */
package com.adventnet.passtrix.cli;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CliVerifyPasswordUtils {
    private static Logger log = Logger.getLogger(CliVerifyPasswordUtils.class.getName());

    /**
     * Without the Ptrx_Account and Ptrx_PassBasedAuthen tables, userName and password stay null.
     * RESOURCEID must parse as a long and PROMPTS is used without a null check. Any exception is
     * logged and rethrown to the caller.
     */
    public static JSONObject getCLIJsonForIsSync(DataObject accData, Properties syncProps) throws Exception {
        JSONObject cliObject = new JSONObject();
        try {
            String nuserName = syncProps.getProperty("LOGINNAME");
            String npassword = syncProps.getProperty("PASSWORD");
            String userName = null;
            String password = null;
            Long nAccountId = null;
            // The property value is only a fallback, because the account row's RESOURCEID replaces
            // it whenever that table is present.
            Long resourceId = Long.parseLong(syncProps.getProperty("RESOURCEID"));
            if (accData.containsTable("Ptrx_Account")) {
                Row accRow = accData.getFirstRow("Ptrx_Account");
                userName = (String)accRow.get("LOGINNAME");
                resourceId = (Long)accRow.get("RESOURCEID");
                nAccountId = accRow.getLong("ACCOUNTID");
                cliObject.put("hasPtrxAccountTable", true);
                cliObject.put("accUserName", ResourceUtils.getAccountName(PersistenceHandler.getPasswordId((Long)accRow.get("ACCOUNTID"))));
            }
            if (accData.containsTable("Ptrx_PassBasedAuthen")) {
                Row passRow = accData.getFirstRow("Ptrx_PassBasedAuthen");
                password = (String)passRow.get("PASSWORD");
                // The plaintext from here ends up in the JSON in privileged mode, or in the
                // session in direct mode.
                password = PasstrixCryptoUtil.decrypt(password);
            }
            boolean telnetOpen = false;
            boolean sshOpen = false;
            String credName = null;
            String suUserName = syncProps.getProperty("suLOGINNAME");
            String suPasswd = syncProps.getProperty("suPASSWORD");
            String hostAddr = syncProps.getProperty("IPADDRESS");
            int portNumber = PersistenceHandler.getSSHTelnetPort(resourceId.toString());
            String protocol = syncProps.getProperty("PROTOCOL");
            String prompts = syncProps.getProperty("PROMPTS");
            String userPrompt = PersistenceHandler.getUserPrompt(resourceId.toString(), "user");
            String rootUserPrompt = PersistenceHandler.getUserPrompt(resourceId.toString(), "root");
            // add the resource specific prompts to the prompt list if they are not already there
            if (MSPUtil.isValid(userPrompt) && !prompts.contains("," + userPrompt + ",")) {
                prompts = prompts + "," + userPrompt;
            }
            if (MSPUtil.isValid(rootUserPrompt) && !prompts.contains("," + rootUserPrompt + ",")) {
                prompts = prompts + "," + rootUserPrompt;
            }
            cliObject.put("useSSHProtocol", false);
            cliObject.put("connectionProtocol", protocol);
            cliObject.put("suUserName", suUserName);
            cliObject.put("nuserName", nuserName);
            cliObject.put("userName", userName);
            if (MSPUtil.getOrgIdFromThreadLocal() != null) {
                cliObject.put("orgId", MSPUtil.getOrgIdFromThreadLocal());
            }
            // Protocols are matched by substring, so a value that names both, such as
            // "ssh,telnet", sets both flags and leaves useSSHProtocol true.
            if (protocol != null && protocol.indexOf("telnet") != -1) {
                telnetOpen = true;
            }
            if (protocol != null && protocol.indexOf("ssh") != -1) {
                cliObject.put("useSSHProtocol", true);
                sshOpen = true;
            }
            if (!(telnetOpen || sshOpen)) {
                log.log(Level.SEVERE, "Telnet and SSH not running or not configured.");
                return null;
            }
            // && binds tighter than ||, so this holds when the account login equals the su login
            // but differs from the properties' login, or whenever linuxpki.verify is "true"; e.g.
            // userName "root", suUserName "root", nuserName "admin" gives privileged mode.
            if (userName.equals(suUserName) && !suUserName.equals(nuserName) || "true".equals(PasstrixliteUtil.getSystemProperty("linuxpki.verify"))) {
                cliObject.put("linuxpkiVerify", true);
                cliObject.put("ssh.use.su_as_root", Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("ssh.use.su_as_root", "false").trim()));
                cliObject.put("userName", userName);
                // For resources mapped to a gateway, the decrypted password is left out of the
                // JSON.
                if (!AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
                    cliObject.put("password", password);
                }
                Long naccId = null;
                // N_ACCID is passed on only when the account row supplied no account id, so it is
                // ignored whenever Ptrx_Account is present.
                if (syncProps.get("N_ACCID") != null) {
                    log.log(Level.FINEST, ">>>> NEWFIX 2 >>>> ");
                    if (nAccountId == null) {
                        naccId = (Long)syncProps.get("N_ACCID");
                    }
                }
                // credName is never assigned, so it is always null here. The session opens with
                // the properties' login and password, not the account's.
                cliObject.put("cliSession", CliSessionUtil.buildOpenCliSessionJSON(hostAddr, credName, nuserName, npassword, suUserName, suPasswd, portNumber, prompts, telnetOpen, syncProps, "sync", null, null, naccId));
                Boolean suMode = Boolean.FALSE;
                log.log(Level.FINEST, ">>>> Commands : su - _SUACCNAME_,_SUPASSWORD_");
                // Five entries in a fixed order: two fixed strings, a repeated ">", then the
                // resource's user and root prompts, either of which may be null.
                JSONArray promptArray = new JSONArray();
                promptArray.put("word:");
                promptArray.put(">");
                promptArray.put(">");
                promptArray.put(userPrompt);
                promptArray.put(rootUserPrompt);
                cliObject.put("promptString", promptArray);
                cliObject.put("suMode", suMode);
                cliObject.put("telnetOpen", telnetOpen);
                cliObject.put("linuxpkimode", true);
            } else {
                Long naccId = null;
                if (syncProps.get("N_ACCID") != null) {
                    log.log(Level.FINEST, ">>>> NEWFIX 3 >>>> ");
                    if (nAccountId == null) {
                        naccId = (Long)syncProps.get("N_ACCID");
                    }
                }
                cliObject.put("isNPasswordRequired", false);
                // In direct mode the session logs in with the account's own decrypted credentials.
                cliObject.put("cliSession", CliSessionUtil.buildOpenCliSessionJSON(hostAddr, credName, userName, password, suUserName, suPasswd, portNumber, prompts, telnetOpen, syncProps, "sync", null, null, naccId));
            }
            return cliObject;
        }
        catch (Exception exception) {
            // The full stack trace is logged only at FINEST. Rethrowing lets the caller see the
            // failure instead of getting a partial JSON.
            log.log(Level.INFO, exception.getMessage());
            log.log(Level.FINEST, exception.getMessage(), exception);
            throw exception;
        }
    }
}
