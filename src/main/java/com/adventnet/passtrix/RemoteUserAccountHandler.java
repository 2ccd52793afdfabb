/*
 * Builds and runs the account creation for imports that add accounts on the host itself. On Unix
 * hosts, getAddUserCommand turns the account name, password and options into one shell line,
 * refusing malformed values before any connection is made. The line runs over a CLI session opened
 * from the resource's remote sync properties and is closed afterwards. On Windows, the account is
 * created through CppCsharpConnect with the resource's administrator credentials. Every outcome,
 * refused input included, goes through result, which audits it and packs STATUS and MESSAGE into
 * Properties.
 */
package com.adventnet.passtrix;

import com.adventnet.cli.CLISession;
import com.adventnet.passtrix.remote.utils.PasswordResetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Creates on the remote host the accounts that are imported with "add remotely": on Linux, Solaris
 * and HP UNIX over the resource's SSH or Telnet sign-in (its remote password reset settings), with
 * the home folder, shell, inactive days and expiry date of the import; on Windows through the
 * administrator account of the resource. The answer's STATUS is "true" when the account was
 * created with its password, else "false" with the reason in MESSAGE; either way it is audited.
 */
public class RemoteUserAccountHandler {

    private static final Logger LOGGER = Logger.getLogger(RemoteUserAccountHandler.class.getName());

    /** What the host prints (in lower case) once the account exists with its password. */
    static final String DONE_MARK = "pmp_account_added"; //No I18N

    /**
     * Allows 1 to 32 characters, starting with a letter, digit or underscore. A leading hyphen is
     * refused, so the name cannot be read as a useradd option.
     */
    private static final Pattern ACCOUNT_NAME = Pattern.compile("[A-Za-z0-9_][A-Za-z0-9._-]{0,31}"); //No I18N
    /**
     * Allows an optional minus and one to six digits, so "-1" and "30" pass but "1.5" and "7d" are
     * refused.
     */
    private static final Pattern NUMBER = Pattern.compile("-?[0-9]{1,6}"); //No I18N
    /**
     * Only the four-two-two digit shape is checked. The values are not checked as a calendar date,
     * so a month of 99 still passes and is left for the host to reject.
     */
    private static final Pattern DATE = Pattern.compile("[0-9]{4}-[0-9]{2}-[0-9]{2}"); //No I18N

    /**
     * Creates the account on a Unix resource. clOptions may hold home_dir, shell_file,
     * inactive_days and expire_date.
     */
    public static Properties addUserAccount(long resourceId, String resourceType, String accountName, String password,
            Map<String, String> clOptions, String userName, String ipAddress) throws Exception {
        // The name is read first so that a refusal of the input is also audited against the
        // resource.
        String resourceName = PersistenceHandler.getResourceName(resourceId);
        String command;
        try {
            // Invalid input fails here, before any session is opened; the exception's message
            // becomes the audited MESSAGE.
            command = getAddUserCommand(accountName, password, clOptions);
        } catch (IllegalArgumentException e) {
            return result(resourceName, accountName, userName, ipAddress, false, e.getMessage());
        }
        Properties syncProps = PersistenceHandler.getRemoteSyncDetails(resourceId);
        CLISession session = null;
        try {
            // The session is built from the resource's sync properties alone; the first argument
            // is passed as null.
            session = PasswordResetUtil.openCLISession(null, syncProps);
            if (session == null) {
                return result(resourceName, accountName, userName, ipAddress, false,
                        I18NUserUtil.getMsg("java.RemoteUserAccountHandler.Could_not_connect_to_the_resource"));
            }
            // su mode is on whenever the sync settings name an su login, and it is passed on to
            // executeCommand.
            boolean suMode = syncProps.getProperty("suLOGINNAME") != null;
            String answer = RemotePasswordSync.executeCommand(session, command, suMode);
            // A null answer counts as not added, and String.valueOf turns it into the message
            // "null".
            boolean added = answer != null && answer.contains(DONE_MARK);
            return result(resourceName, accountName, userName, ipAddress, added, added ? "" : String.valueOf(answer));
        } finally {
            // This runs on every path, including the early returns and exceptions, and is also
            // reached when session is still null.
            PasswordResetUtil.closeCLISession(session);
        }
    }

    /**
     * Creates a local account on a Windows resource. winProps holds USERNAME and USERPASSWORD (the
     * administrator), dnsName, resourceName, loginUser and ipAddress.
     */
    public static Properties addSingleWindowsRemoteAccount(Properties winProps, String accountName, String password, String homeDirectory) {
        String resourceName = winProps.getProperty("resourceName");
        String userName = winProps.getProperty("loginUser");
        String ipAddress = winProps.getProperty("ipAddress");
        // Windows names get the same pattern check as Unix names. The home directory is not
        // checked, only quoted.
        if (accountName == null || !ACCOUNT_NAME.matcher(accountName).matches()) {
            return result(resourceName, accountName, userName, ipAddress, false, I18NUserUtil.getMsg("java.RemoteUserAccountHandler.Invalid_account_name"));
        }
        String host = winProps.getProperty("dnsName");
        String admin = winProps.getProperty("USERNAME");
        String adminPassword = winProps.getProperty("USERPASSWORD");
        try {
            // The administrator account from winProps creates the local account on host dnsName.
            boolean added = CppCsharpConnect.createLocalUser(host, admin, adminPassword, accountName, password);
            // The home directory is set only after the account exists, and blank values are
            // skipped. The remotePowershell return value is not read, so only an exception from it
            // changes the result.
            if (added && homeDirectory != null && !homeDirectory.trim().isEmpty()) {
                CppCsharpConnect.remotePowershell(host, admin, adminPassword, "",
                        "net user " + quotePowershell(accountName) + " /homedir:" + quotePowershell(homeDirectory.trim())); //No I18N
            }
            return result(resourceName, accountName, userName, ipAddress, added, added ? "" : I18NUserUtil.getMsg("java.RemoteUserAccountHandler.Account_Not_Added_Remotely"));
        } catch (Throwable e) {
            LOGGER.log(Level.INFO, "Windows account {0} could not be created: {1}", new Object[] {accountName, e.getMessage()}); //No I18N
            return result(resourceName, accountName, userName, ipAddress, false, String.valueOf(e.getMessage()));
        }
    }

    /**
     * The shell command that creates the account with its options and sets its password, and then
     * prints DONE_MARK; a value that is no account name, number or date is refused.
     */
    static String getAddUserCommand(String accountName, String password, Map<String, String> options) {
        // The name is checked again because this method can be called on its own.
        if (accountName == null || !ACCOUNT_NAME.matcher(accountName).matches()) {
            throw new IllegalArgumentException(I18NUserUtil.getMsg("java.RemoteUserAccountHandler.Invalid_account_name"));
        }
        // The parts are joined with single spaces. Each option part already holds its flag and
        // value, such as "-s '/bin/bash'".
        List<String> command = new ArrayList<>();
        command.add("useradd"); //No I18N
        String home = option(options, "home_dir"); //No I18N
        if (home != null) {
            // -m asks useradd to create the home directory at the given path, and the path is
            // quoted as one word.
            command.add("-m -d " + quoteShell(home)); //No I18N
        }
        String shell = option(options, "shell_file"); //No I18N
        if (shell != null) {
            command.add("-s " + quoteShell(shell)); //No I18N
        }
        String inactiveDays = option(options, "inactive_days"); //No I18N
        if (inactiveDays != null) {
            // An empty or blank value never gets here, because option has already turned it into
            // null.
            if (!NUMBER.matcher(inactiveDays).matches()) {
                throw new IllegalArgumentException(I18NUserUtil.getMsg("java.RemoteUserAccountHandler.Invalid_inactive_days", inactiveDays));
            }
            // This is inserted unquoted; the NUMBER pattern limits it to a sign and digits.
            command.add("-f " + inactiveDays); //No I18N
        }
        String expiry = option(options, "expire_date"); //No I18N
        if (expiry != null) {
            if (!DATE.matcher(expiry).matches()) {
                throw new IllegalArgumentException(I18NUserUtil.getMsg("java.RemoteUserAccountHandler.Invalid_expiry_date", expiry));
            }
            // Also unquoted; the DATE pattern limits it to digits and hyphens.
            command.add("-e " + expiry); //No I18N
        }
        // The account name comes last, after all flags, as useradd expects.
        command.add(quoteShell(accountName));
        // For account bob, password p'w and no options, the line is: useradd 'bob' && echo
        // 'bob:p'\''w' | chpasswd && echo PMP_ACCOUNT_ADDED | tr A-Z a-z. Because of &&, the mark
        // appears only if useradd and then chpasswd both succeed. A null password becomes the
        // empty string.
        return String.join(" ", command) + " && echo " + quoteShell(accountName + ":" + (password == null ? "" : password)) //No I18N
                + " | chpasswd && echo " + DONE_MARK.toUpperCase() + " | tr A-Z a-z"; //No I18N
    }

    private static String option(Map<String, String> options, String name) {
        // A null map or a missing key gives null, and so does a value that is only whitespace. Any
        // other value is returned trimmed, so "  /bin/sh " becomes "/bin/sh".
        String value = options == null ? null : options.get(name);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    /** The value as one single-quoted shell word. */
    static String quoteShell(String value) {
        // Each single quote closes the quoted word, adds an escaped quote and reopens it, so
        // O'Neil becomes 'O'\''Neil' and the shell reads it back as one argument.
        return "'" + value.replace("'", "'\\''") + "'"; //No I18N
    }

    private static String quotePowershell(String value) {
        // PowerShell single-quoted strings escape a quote by doubling it, so O'Neil becomes
        // 'O''Neil'.
        return "'" + value.replace("'", "''") + "'"; //No I18N
    }

    private static Properties result(String resourceName, String accountName, String userName, String ipAddress, boolean added, String message) {
        // Both success and failure are audited here, so every public path of this class leaves an
        // audit entry.
        PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress,
                added ? AuditConstants.accountAddedRemotely : AuditConstants.accountNotAddedRemotely, message);
        Properties result = new Properties();
        result.setProperty("STATUS", String.valueOf(added)); //No I18N
        // A null message becomes "", so MESSAGE is always present in the returned Properties.
        result.setProperty("MESSAGE", message == null ? "" : message); //No I18N
        return result;
    }
}
