/*
 * Runs external commands and builds password-reset flows on top of them: Windows scheduled tasks,
 * IIS application pools, service accounts, local account discovery and the rubyrep replication
 * process. Most public methods do one of two things. Some pack their inputs into a PMPJSON job and
 * post it to the threads API. Others resolve credentials through PersistenceHandler, run commands
 * through execProcess or native CppCsharpConnect calls, and record the outcome for each item.
 * Every process started with a non-null id is registered in processMap under that caller-chosen
 * id, so killProcesses can destroy the whole group; commands containing wmic are also timestamped
 * in cmdStartTimes for the repeating KillerThread sweep. When a resource is mapped to an app
 * gateway, several methods hand their prepared JSON to AGTaskDispatcher instead of running
 * anything locally.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.AGTaskDispatcher;
import com.adventnet.passtrix.client.action.FetchIISWebsite;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.remote.windows.WindowsDomainRemoteUtils;
import com.adventnet.passtrix.remote.windowsdomain.WindowsDomainResetUtils;
import com.adventnet.passtrix.runnable.AccountResetJob;
import com.adventnet.passtrix.runnable.AddDomainAccountJob;
import com.adventnet.passtrix.runnable.AddServiceAccountJob;
import com.adventnet.passtrix.runnable.AsyncProcessExecuteJob;
import com.adventnet.passtrix.runnable.LocalScheduledResetJob;
import com.adventnet.passtrix.runnable.LocalServiceAccountReset;
import com.adventnet.passtrix.runnable.RemComResetJob;
import com.adventnet.passtrix.runnable.ServiceAccountResetJob;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.passtrix.utils.ADUserGroupsSync;
import com.adventnet.passtrix.utils.HAUtils;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.passtrix.utils.ScheduledTaskUtil;
import com.adventnet.passtrix.utils.ServiceAccountReset;
import com.adventnet.passtrix.utils.ServiceAccountUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProcessUtil {

    private static Logger log = Logger.getLogger(ProcessUtil.class.getName());
    /**
     * Maps a caller-chosen group id, such as 1000L for scheduled-task commands or 1510L and up for
     * app-pool commands, to the processes started under it. addProcess fills it, removeProcess
     * takes single processes out, and killProcesses destroys and drops a whole group.
     */
    static WeakHashMap<Long, List<Process>> processMap = new WeakHashMap<Long, List<Process>>();
    /**
     * Holds the start time in milliseconds for each running process whose joined command line
     * contains wmic. KillerThread scans this map. execProcess removes the process's entry in its
     * finally block, so a finished call leaves nothing behind.
     */
    static Map cmdStartTimes = Collections.synchronizedMap(new HashMap());

    static {
        log.info("Starting Killer Thread");
        // Posts one KillerThread as a repeating job when the class is first initialised, so the
        // timeout sweep needs no caller to start it.
        PasstrixAPIFactory.getThreadsApi().postNewRepetitiveJob(new KillerThread(), 0, 5);
    }

    /**
     * Queues a LocalScheduledResetJob carrying the old and new passwords, addresses and rotation
     * details, then returns as soon as the job is posted. Exceptions thrown by this method itself
     * come only from the lookups done before posting.
     */
    public static void resetLocalScheduleTasks(String resourceName, String accountName, String dnsName, String oldPassword, String newPassword, String loginName, String ipAddress, PasswordRotationDetails pwdDetails) throws Exception {

        // The resource is looked up by name with a null second argument; both RESOURCE_ID and the
        // account lookup depend on the ID returned here.
        Long resourceId = PersistenceHandler.getResourceId(resourceName, null);
        Long accountId = PersistenceHandler.getAccountId(resourceId, accountName);
        PMPJSON jobDetails = new PMPJSON();
        jobDetails.put("ACCOUNT_ID", PersistenceHandler.getAccountId(resourceId, accountName));
        jobDetails.put("ACCOUNT_NAME", accountName);
        jobDetails.put("NEW_PASSWORD", newPassword);
        jobDetails.put("DNS_NAME", dnsName);
        jobDetails.put("IPADDRESS", ipAddress);
        jobDetails.put("PASSWORD", oldPassword);
        jobDetails.put("RESOURCE_NAME", resourceName);
        jobDetails.put("loginName", loginName);
        jobDetails.put("DOMAIN_NAME", PersistenceHandler.getResourceDomain(resourceId));
        jobDetails.put("RESOURCE_ID", PersistenceHandler.getResourceId(resourceName, null));
        jobDetails.put("pwdDetails", pwdDetails);
        // IS_RESTART_SERVICE comes from isRestartServiceEnabled, which gives false when the
        // account ID is null or no Ptrx_Account row exists.
        jobDetails.put("IS_RESTART_SERVICE", ProcessUtil.isRestartServiceEnabled(accountId));
        LocalScheduledResetJob job = new LocalScheduledResetJob(jobDetails);
        PasstrixAPIFactory.getThreadsApi().postNewJob(job, 1);
    }

    public static void resetIISWebconfTasks(Long resId, Long accountId, String loginName, String ipAddress, String mailIds, String userIds) throws Exception {

        // Delegates straight to FetchIISWebsite with the fifth argument fixed to true; nothing is
        // looked up or stored here.
        FetchIISWebsite.fetchIISWebconfigActions(accountId, resId, loginName, ipAddress, true, mailIds, userIds);
    }

    /**
     * Changes the stored password of a domain account on every scheduled task of one member server
     * that runs under it, all on the calling thread. The steps are: clear earlier status and
     * detail rows, pick admin credentials, list the matching tasks, change each task's password,
     * store the outcome per task through ScheduledTaskUtil.populateResult, and optionally mail the
     * given recipients. Any exception in the body is printed and swallowed, so callers see no
     * failure even though the signature declares Exception.
     */
    public static void resetScheduleTasks(Long resId, Long accountId, String loginName, String ipAddress, String mailIds, String userIds, String userPrincipalName) throws Exception {
        Long memberResId = resId;
        log.log(Level.INFO, "Going to call reset schtasks ....");
        // Group id for processes started here; killProcesses(1000L) would destroy any of them
        // still running.
        Long cmdId = 1000L;
        // Caches task results per member DNS name for this one call only; it starts empty every
        // time the method runs.
        HashMap<String, HashMap<String, String>> dnsNameMap = new HashMap<String, HashMap<String, String>>();
        try {
            // Work proceeds only when Ptrx_AppPoolResetTasks holds rows for this resource;
            // otherwise the method ends without touching any table.
            DataObject dObj = PersistenceHandler.getObjects("Ptrx_AppPoolResetTasks", new Criteria(new Column("Ptrx_AppPoolResetTasks", "RESOURCEID"), memberResId, 0));
            if (dObj.containsTable("Ptrx_AppPoolResetTasks")) {
                String fileName = "RemCom.exe";
                String filePath = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "bin" + File.separator + fileName;
                // The account belongs to the domain controller resource, found from the account
                // ID, while resId is the member server whose tasks are changed.
                Long dcResId = PMPNotificationUtils.getResourceId(accountId);
                String accountName = PMPUtils.getAccountName(accountId);
                String dcResourceName = PersistenceHandler.getResourceName(dcResId);
                String dcDnsName = PersistenceHandler.getDNSName(dcResId);
                String memberDnsName = PersistenceHandler.getDNSName(memberResId);
                String domainName = PersistenceHandler.getResourceDomain(dcResId);
                // Old status rows and detail rows for the account are deleted before listing, so
                // the results stored later reflect only this run. The deletion happens even if
                // listing then fails.
                DataObject dataObj = PersistenceHandler.getObjects("Ptrx_SchTasksResetStatus", "ACCOUNTID", accountId);
                log.log(Level.FINEST, "Retrieved data before deleting for Account Id-" + accountId + " from PTRX_SCHTASKSRESETSTATUS is\n" + dataObj);
                dataObj.deleteRows("Ptrx_SchTasksResetStatus", (Criteria) null);
                PersistenceHandler.update(dataObj);
                dataObj = PersistenceHandler.getObjects("Ptrx_SchTasksDetails", "ACCOUNTID", accountId);
                log.log(Level.FINEST, "Retrieved data before  deleting for Account Id-" + accountId + " from PTRX_SCHTASKSDETAILS is\n" + dataObj);
                dataObj.deleteRows("Ptrx_SchTasksDetails", (Criteria) null);
                PersistenceHandler.update(dataObj);

                // Credential choice: if the member server has its own Windows sync properties,
                // those are used with the member DNS name as prefix. Otherwise the domain
                // controller's properties are used with the domain name as prefix. Example: member
                // web01 with no properties in domain CORP gives prefix CORP.
                HashMap winProps = PersistenceHandler.getWindowsDomainProperties(memberResId);
                boolean isMemberSync = !winProps.isEmpty();
                String resetPrefix = isMemberSync ? memberDnsName : domainName;
                Long resetResId = isMemberSync ? memberResId : dcResId;
                winProps = isMemberSync ? winProps : PersistenceHandler.getWindowsDomainProperties(dcResId);
                final String userName = (String) winProps.get("USERNAME");
                String iUserPass = (String) winProps.get("USERPASSWORD");

                // For a windowsdomain sync account, the prefix becomes the domain of the resource
                // at index 1 of the isWinPasswordSyncConfigured result, unless the prefix already
                // equals it.
                boolean isDomainSync = "windowsdomain".equals(winProps.get("ACCOUNTTYPE"));
                if (isDomainSync) {
                    Long[] syncDetails = ResourceUtils.isWinPasswordSyncConfigured(resetResId, true);
                    String syncDomainName = PersistenceHandler.getResourceDomain(syncDetails[1]);
                    resetPrefix = resetPrefix.equals(syncDomainName) ? resetPrefix : syncDomainName;
                }
                final String iDnPrincipalName = resetPrefix + "\\" + userName;
                // The SID of the account being reset is read through the domain controller and
                // later passed to listUserSchTask.
                String sid = CppCsharpConnect.readSID(dcDnsName, iDnPrincipalName, iUserPass, domainName + "\\" + accountName);
                // Stays empty when dotNetVersion is empty or listing throws, which later yields an
                // empty task list.
                String resultStr = "";
                String resetUserName = domainName + "\\" + accountName;
                String command = null;
                String cmdWoPwd = null;
                String[] commandv2 = null;
                String cmdWoPwdv2 = null;
                String changeCommand = null;
                String changeCmdWoPwd = null;
                // Becomes true only when the remote query reports a local connection; that
                // switches the follow-up query to the local schtasks form.
                boolean isLocalComputer = false;
                String logWrite = "Inside Iterator.\n"
                        + "resId =" + resId + "\n" + "dnsName =" + memberDnsName + "\n" + "wUserName =" + iDnPrincipalName + "\n"
                        + "resetUserName =" + resetUserName + "\n" + "isLocalComputer =" + isLocalComputer;
                log.log(Level.FINEST, logWrite);
                try {
                    // RemCom command strings; the cmdWoPwd variants replace the password with
                    // asterisks and are the only forms written to the log.
                    command = filePath + " \\\\" + memberDnsName + " /user:" + iDnPrincipalName + " /pwd:" + iUserPass + " \"schtasks.exe /Query /FO CSV /v\"";
                    changeCommand = filePath + " \\\\" + memberDnsName + " /user:" + iDnPrincipalName + " /pwd:" + iUserPass + " " + "\"schtasks /Change ";
                    cmdWoPwd = filePath + " \\\\" + memberDnsName + " /user:" + iDnPrincipalName + " /pwd:***** \"schtasks.exe /Query /FO CSV /v\"";
                    changeCmdWoPwd = filePath + " \\\\" + memberDnsName + " /user:" + iDnPrincipalName + " /pwd:***** " + "\"schtasks /Change ";
                    // Listing needs the .NET bridge. With an empty dotNetVersion neither branch
                    // runs and resultStr stays empty.
                    if (!"".equals(PMPConstants.dotNetVersion)) {
                        // With schtasks.powershell set, three steps run in order. The member host
                        // is appended to the WinRM TrustedHosts list. Then getschtask.ps1 runs
                        // remotely with the account in both DOMAIN\name and name@domain forms,
                        // joined by #. Finally the host is removed again.
                        if (PasstrixliteUtil.getSystemProperty("schtasks.powershell") != null) {

                            String resetuserName1 = "";
                            {
                                resetuserName1 = accountName + "@" + domainName;
                            }
                            String fileName1 = "getschtask.ps1";
                            String psPath = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "scripts" + File.separator + fileName1;
                            String powershellCmd = "";
                            // Group id for the TrustedHosts commands, separate from the 1000L used
                            // for schtasks queries.
                            long id = 1790L;

                            String setTrustHost = "Set-Item WSMan:\\localhost\\Client\\TrustedHosts -Value \"" + memberDnsName + "\" -Concatenate -Force";
                            powershellCmd = "powershell -command " + setTrustHost;
                            log.log(Level.FINEST, "Powershell command : {0}", powershellCmd);
                            // Goes through the String overload of execProcess, so the command is
                            // split at white space before it runs; the output is only logged.
                            log.log(Level.INFO, "Powershell command Result in set schdll  : {0}", ProcessUtil.execProcess(id, powershellCmd, true, false, false, null));

                            resultStr = CppCsharpConnect.remotePowershell(memberDnsName, iDnPrincipalName, iUserPass, psPath, (resetUserName + "#" + resetuserName1));

                            String removeTrustHost = "$newvalue = ((Get-ChildItem WSMan:\\localhost\\Client\\TrustedHosts).Value);";
                            // The removal keeps every other TrustedHosts entry. The
                            // comma-separated value is split, the member host is filtered out with
                            // -ne, and the rest is rejoined; for example, a,web01,b becomes a,b.
                            removeTrustHost = removeTrustHost + "$newvalue = (($newvalue -split ',') -ne '" + memberDnsName + "') -join ',';";
                            removeTrustHost = removeTrustHost + "Set-Item WSMan:\\localhost\\Client\\TrustedHosts $newvalue -Force";
                            powershellCmd = "powershell -command " + removeTrustHost;
                            log.log(Level.FINEST, "Powershell command : {0}", powershellCmd);
                            log.log(Level.INFO, "Powershell command Result in set schdll  : {0}", ProcessUtil.execProcess(id, powershellCmd, true, false, false, null));
                        } else {
                            // Without PowerShell, the native listUserSchTask call runs with the
                            // SID read above and the account in DOMAIN\name form.
                            resultStr = CppCsharpConnect.listUserSchTask(memberDnsName, iDnPrincipalName, false, iUserPass, domainName + "\\" + accountName, sid);
                        }
                    }
                } catch (Exception e) {
                    log.log(Level.INFO, "Exceptio occured in schedulling dll", e.getMessage());
                } catch (Error er) {
                    // Error is caught as well as Exception, so a failure inside the native call
                    // leaves resultStr as it was instead of ending the reset.
                    log.log(Level.INFO, "Error occured in listLocalService dll {0}", er.getMessage());
                }
                log.log(Level.FINEST, "Going to execute the command for schtask reset");
                log.log(Level.FINEST, "{0}", cmdWoPwd);
                log.log(Level.FINEST, "Result : {0}", resultStr);
                // Fallback when the remote call reports that the request is not supported. The
                // task list is then queried with schtasks /Query /S against the member host, using
                // the identity this service runs under.
                if (resultStr != null && resultStr.contains("The request is not supported")) {
                    log.log(Level.FINEST, "Request not supported. Going to execute the command for Windows Vista/Windows 7");
                    command = "schtasks.exe /Query /S " + memberDnsName + " /FO CSV /V";
                    log.log(Level.FINEST, "Command going to execute {0}  ", command);
                    resultStr = ProcessUtil.execProcess(cmdId, command);
                    log.log(Level.FINEST, "Result of the command {0}", resultStr);
                    changeCommand = "schtasks /Change /S " + memberDnsName + " ";
                    log.log(Level.FINEST, "Change Command modified : {0}", changeCommand);
                }

                // When the remote side refuses credentials on a local connection, the member is
                // this machine. The query then runs locally without /S, and isLocalComputer is
                // set.
                if (resultStr != null && resultStr.contains("ERROR: Passing the user credential on local connection.")) {
                    log.log(Level.FINEST, "Going to execute the command in local machine");
                    command = "schtasks.exe /Query /FO CSV /V";
                    resultStr = ProcessUtil.execProcess(cmdId, command, true);
                    log.log(Level.FINEST, "Result : {0}", resultStr);
                    isLocalComputer = true;
                } else {
                    isLocalComputer = false;
                }

                // Each output line becomes one list entry. An empty result gives an empty list,
                // and a null result is skipped.
                ArrayList<String> taskNameList = new ArrayList<String>();
                if (resultStr != null) {
                    String[] resultArray = resultStr.split("\n");
                    if (!"".equals(resultStr)) {
                        taskNameList.addAll(Arrays.asList(resultArray));
                    }
                }
                log.log(Level.FINEST, "taskNameList retrieved using schtasks = " + taskNameList);
                HashMap<String, String> taskResultMap = new HashMap<String, String>();
                // The new password is read from storage by password ID, not passed in, so it must
                // already be saved for the account before this method runs.
                Long passwdId = PersistenceHandler.getPasswordId(accountId);
                String inewPassword = PersistenceHandler.getPassword(passwdId);
                final String inewPassword1 = inewPassword;
                final String iUserName1 = userName;
                final String iUserPass1 = iUserPass;
                final String iaccountName1 = accountName;
                // The SchTasksV2 path is taken only when no tasks were found above and schtasks.v2
                // is exactly the string true. Otherwise the per-task loop below runs, and with an
                // empty list it stores nothing.
                if (taskNameList.isEmpty() && "true".equals(PasstrixliteUtil.getSystemProperty("schtasks.v2"))) {
                    log.log(Level.FINEST, "SchTasksV2 is set {0}", PasstrixliteUtil.getSystemProperty("schtasks.v2"));
                    log.log(Level.FINEST, "Params sent to retrieve taskNameList using SchTasksV2 \n"
                            + "accountId ={0}\n"
                            + "dnsName ={1}\n"
                            + "domainName ={2}\n"
                            + "iaccountName1 ={3}", new Object[]{accountId, memberDnsName, domainName, iaccountName1});
                    // The V2 lookup replaces the empty list. It uses the plain sync user name and
                    // password, not the prefixed principal.
                    taskNameList = ScheduledTaskUtil.getSchTasksListForResource(accountId, memberDnsName, iUserName1, iUserPass1, domainName, iaccountName1);
                    log.log(Level.FINEST, "taskNameList retrieved using SchTasksV2 =" + taskNameList);
                    if (!taskNameList.isEmpty()) {
                        for (String taskName : taskNameList) {
                            log.log(Level.FINEST, "Taskname : {0}", taskName);
                            // Passed as an array, so the String[] overload of execProcess keeps
                            // task names containing spaces as single arguments. The masked
                            // cmdWoPwdv2 is what gets logged, and each task's raw output is stored
                            // as its result.
                            commandv2 = new String[] {"..\\SchTasksV2\\SchTasksV2.exe", memberDnsName, iUserName1, domainName, iUserPass1, taskName, inewPassword1};
                            cmdWoPwdv2 = "..\\SchTasksV2\\SchTasksV2.exe " + memberDnsName + " " + iUserName1 + " " + domainName + " ******** " + taskName + " ********";
                            log.log(Level.FINEST, "Using SchTasksV2.exe");
                            log.log(Level.FINEST, "Going to execute the command for SchTasksv2 reset");
                            log.log(Level.FINEST, "{0}", cmdWoPwdv2);
                            resultStr = ProcessUtil.execProcess(cmdId, commandv2, true);
                            log.log(Level.FINEST, "Result from SchTasksV2 : {0}", resultStr);
                            taskResultMap.put(taskName, resultStr);
                        }
                        log.log(Level.FINEST, "taskResultMap from SchTasksV2 =" + taskResultMap);
                    }
                } else {
                    if (!isLocalComputer) {
                        command = changeCommand;
                    } else {
                        command = "schtasks /Change ";
                    }
                    log.log(Level.FINEST, "Command used to password reset for schtasks {0}", changeCmdWoPwd);
                    Boolean result1 = false;
                    String result = "";
                    if (!dnsNameMap.containsKey(memberDnsName)) {
                        int length = taskNameList.size();
                        for (int j = 0; j < length; j++) {
                            String taskName = taskNameList.get(j);
                            // With an empty dotNetVersion no change is attempted, and the task is
                            // stored with whatever result the previous task left, starting from
                            // the empty string.
                            if (!"".equals(PMPConstants.dotNetVersion)) {
                                if (PasstrixliteUtil.getSystemProperty("schtasks.powershell") != null) {
                                    String powershellCmd = "";
                                    long id = 1790L;

                                    String setTrustHost = "Set-Item WSMan:\\localhost\\Client\\TrustedHosts -Value \"" + memberDnsName + "\" -Concatenate -Force";
                                    powershellCmd = "powershell -command " + setTrustHost;
                                    log.log(Level.FINEST, "Powershell command : {0}", powershellCmd);
                                    log.log(Level.INFO, "Powershell command Result in set schdll  : {0}", ProcessUtil.execProcess(id, powershellCmd, true, false, false, null));

                                    // The new password sits inside PowerShell backtick-escaped
                                    // double quotes wrapped in single quotes, and the task name in
                                    // double quotes. The change runs remotely between adding and
                                    // removing the TrustedHosts entry, as in the listing step, and
                                    // the returned text is stored as-is.
                                    String cmd = "schtasks.exe /change  /RP `\"'" + inewPassword1 + "'`\" /TN \"" + taskName + "\"";
                                    result = CppCsharpConnect.remotePowershell(memberDnsName, iDnPrincipalName, iUserPass, cmd, "");

                                    String removeTrustHost = "$newvalue = ((Get-ChildItem WSMan:\\localhost\\Client\\TrustedHosts).Value);";
                                    removeTrustHost = removeTrustHost + "$newvalue = (($newvalue -split ',') -ne '" + memberDnsName + "') -join ',';";
                                    removeTrustHost = removeTrustHost + "Set-Item WSMan:\\localhost\\Client\\TrustedHosts $newvalue -Force";
                                    powershellCmd = "powershell -command " + removeTrustHost;
                                    log.log(Level.FINEST, "Powershell command : {0}", powershellCmd);
                                    log.log(Level.INFO, "Powershell command Result in set schdll  : {0}", ProcessUtil.execProcess(id, powershellCmd, true, false, false, null));
                                } else {
                                    // The native call returns a Boolean, which is mapped to
                                    // SUCCESS or FAILED in the result map.
                                    result1 = CppCsharpConnect.resetPwdSchTask(memberDnsName, iDnPrincipalName, false, iUserPass, taskName, inewPassword1);
                                    log.log(Level.INFO, "Dotnetwindows Result for taskname {0} result : {1}", new Object[]{taskName, result});
                                    if (result1) {
                                        result = "SUCCESS";
                                    } else {
                                        result = "FAILED";
                                    }
                                }
                            }

                            taskResultMap.put(taskName, result);
                        }
                        dnsNameMap.put(memberDnsName, taskResultMap);
                    } else {
                        taskResultMap = dnsNameMap.get(memberDnsName);
                    }
                }

                log.log(Level.FINEST, "Params for populating result \n"
                        + "resId =" + resId + "\n"
                        + "taskresultMap =" + taskResultMap + "\n"
                        + "accountId =" + accountId + "\n"
                        + "iloginName =" + loginName + "\n"
                        + "iIpAddress =" + ipAddress + "\n"
                        + "dcResourceName =" + dcResourceName);

                // Writes the outcome for each task for resId and accountId; an empty map is passed
                // as well when no tasks were found.
                ScheduledTaskUtil.populateResult(resId, taskResultMap, accountId, true, loginName, ipAddress, dcResourceName);
                Long lastCmdId = cmdId;
                cmdId = cmdId + 1;
                // Mail is sent when either recipient string is non-null. Mail IDs are parsed with
                // false as the second argument of getArrayListfromString, user IDs with true.
                if (mailIds != null || userIds != null) {
                    PasswordRotationDetails iPwdDetails = new PasswordRotationDetails();
                    if (mailIds != null) {
                        ArrayList mailList = ServiceAccountUtils.getArrayListfromString(mailIds, false);
                        iPwdDetails.setUserMailIds(mailList);
                    }
                    if (userIds != null) {
                        ArrayList userList = ServiceAccountUtils.getArrayListfromString(userIds, true);
                        iPwdDetails.setUserIdsToNotify(userList);
                    }
                    iPwdDetails.addSchTaskDetails(dcResourceName, accountName);
                    ServiceAccountReset.sendAssociatedSchTasksMail(iPwdDetails, dcResourceName, accountName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Performs the same reset as resetScheduleTasks, but delegates the work. It gathers
     * credentials and target data into one JSON object, then either runs
     * WindowsDomainResetUtils.resetSchTasks locally or dispatches the JSON to the mapped app
     * gateway as SchTasksPasswordReset. Unlike resetScheduleTasks, it always takes the domain
     * controller's sync properties. Exceptions are logged at FINEST and swallowed.
     */
    public static void resetScheduleTask(Long resId, Long accountId, String loginName, String ipAddress, String mailIds, String userIds, String userPrincipalName) throws Exception {
        Long memberResId = resId;
        log.log(Level.INFO, "Going to call reset schtasks ....");
        Long cmdId = new Long(1000L);
        try {
            DataObject dObj = PersistenceHandler.getObjects("Ptrx_AppPoolResetTasks", new Criteria(new Column("Ptrx_AppPoolResetTasks", "RESOURCEID"), memberResId, 0));
            // No rows for this resource means nothing to reset, and no tables are cleared.
            if (!dObj.containsTable("Ptrx_AppPoolResetTasks")) {
                return;
            }
            Long dcResId = PMPNotificationUtils.getResourceId(accountId);
            String accountName = PMPUtils.getAccountName(accountId);
            String dcResourceName = PersistenceHandler.getResourceName(dcResId);
            String dcDnsName = PersistenceHandler.getDNSName(dcResId);
            String dnsName = PersistenceHandler.getDNSName(memberResId);
            String domainName = PersistenceHandler.getResourceDomain(dcResId);

            // Previous status and detail rows for the account are cleared first, before either the
            // local path or the gateway path runs.
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_SchTasksResetStatus", "ACCOUNTID", accountId);
            log.log(Level.FINEST, "Retrieved data before deleting  from PTRX_SCHTASKSRESETSTATUS is\n", dataObj);
            dataObj.deleteRows("Ptrx_SchTasksResetStatus", (Criteria) null);
            PersistenceHandler.update(dataObj);
            dataObj = PersistenceHandler.getObjects("Ptrx_SchTasksDetails", "ACCOUNTID", accountId);
            log.log(Level.FINEST, "Retrieved data before  deleting from PTRX_SCHTASKSDETAILS is\n", dataObj);
            dataObj.deleteRows("Ptrx_SchTasksDetails", (Criteria) null);
            PersistenceHandler.update(dataObj);

            HashMap winProps = PersistenceHandler.getWindowsDomainProperties(dcResId);
            final String userName = (String) winProps.get("USERNAME");
            String iUserPass = (String) winProps.get("USERPASSWORD");

            // The principal is always domain\syncUser here, such as CORP\svcadmin, regardless of
            // any sync settings on the member.
            StringBuffer sb1 = new StringBuffer(domainName);
            sb1.append("\\");
            sb1.append(userName);
            final String iDnPrincipalName = sb1.toString();
            JSONObject sIdJson = new JSONObject();
            sIdJson.put("dcDnsName", dcDnsName);
            sIdJson.put("iDnPrincipalName", iDnPrincipalName);
            sIdJson.put("iUserPass", iUserPass);
            sIdJson.put("domainName", domainName);
            sIdJson.put("accountName", accountName);

            // The SID lookup goes through WindowsDomainResetUtils using the JSON just built.
            String sid = WindowsDomainResetUtils.readSid(sIdJson);
            log.log(Level.FINEST, "sId ", sid);
            String wUserName = null;
            String wPassword = null;
            String wUserNameGet = "";
            // When sync properties exist, a second credential is formed from LOGINNAME and
            // PASSWORD with the member DNS name as prefix, such as web01\localadmin. Otherwise
            // wUserName and wPassword stay null.
            if (!winProps.isEmpty()) {
                wUserNameGet = (String) winProps.get("LOGINNAME");
                StringBuffer sb2 = new StringBuffer(dnsName);
                sb2.append("\\");
                sb2.append(wUserNameGet);
                wUserName = sb2.toString();

                wPassword = (String) winProps.get("PASSWORD");
            }
            StringBuffer stringBuffer = new StringBuffer(domainName);
            stringBuffer.append("\\");
            stringBuffer.append(accountName);
            String resetUserName = stringBuffer.toString();
            boolean isLocalComputer = false;
            String domainDll = domainName + accountName;
            Long passwdId = PersistenceHandler.getPasswordId(accountId);
            // The stored new password is read here and goes into the JSON, which travels to the
            // gateway on that path.
            String inewPassword = PersistenceHandler.getPassword(passwdId);
            JSONObject schTaskJson = new JSONObject();
            // org.json's put removes a key whose value is null, so wUserName and wPassword are
            // absent from the JSON when no sync properties were found.
            schTaskJson.put("wUserName", wUserName);
            schTaskJson.put("wPassword", wPassword);
            schTaskJson.put("dnsName", dnsName);
            schTaskJson.put("domainName", domainName);
            schTaskJson.put("accountName", accountName);
            schTaskJson.put("iDnPrincipalName", iDnPrincipalName);
            schTaskJson.put("iUserPass", iUserPass);
            schTaskJson.put("sid", sid);
            schTaskJson.put("cmdId", cmdId);
            schTaskJson.put("isLocalComputer", isLocalComputer);
            schTaskJson.put("resetUserName", resetUserName);
            schTaskJson.put("inewPassword", inewPassword);
            schTaskJson.put("userName", userName);
            schTaskJson.put("accountId", accountId);
            // Both switches are copied raw from system properties; a missing property leaves its
            // key out of the JSON, because put drops null values.
            schTaskJson.put("powershell", PasstrixliteUtil.getSystemProperty("schtasks.powershell"));
            schTaskJson.put("schtasks", PasstrixliteUtil.getSystemProperty("schtasks.v2"));
            schTaskJson.put("resourceName", dcResourceName);
            schTaskJson.put("resourceId", resId);
            schTaskJson.put("ipAddress", ipAddress);
            schTaskJson.put("loginName", loginName);
            schTaskJson.put("dcDnsName", dcDnsName);
            // The org ID is added only when one is set on the current thread.
            if (MSPUtil.getOrgIdFromThreadLocal() != null) {
                schTaskJson.put("orgId", MSPUtil.getOrgIdFromThreadLocal());
            }
            log.log(Level.FINEST, "going to push to appgateway ");
            // The local path runs when the resource has no gateway mapping. Otherwise the whole
            // JSON is dispatched and nothing is recorded in this method.
            if (!AppGatewayMappingUtils.isResourceMappedwithGateway(resId)) {
                log.log(Level.FINEST, "Inside Iterator.\n"
                        + "resId ={0} dnsName={1} wUserName={2} resetUserName={3} isLocalComputer={4} ", new Object[]{resId, dnsName, wUserName, resetUserName, isLocalComputer});
                // Locally, nothing further happens when dotNetVersion is empty: no results are
                // stored and no mail is sent.
                if (PMPConstants.dotNetVersion != "") {
                    JSONObject resultJson = WindowsDomainResetUtils.resetSchTasks(schTaskJson, PMPConstants.dotNetVersion);
                    log.log(Level.FINEST, "resultJson ", resultJson);
                    // The response carries a taskResultMap object, keyed by task name, which is
                    // converted to a HashMap for populateResult.
                    JSONObject taskResultJson = (JSONObject) resultJson.opt("taskResultMap");
                    HashMap taskResultMap = WindowsDomainRemoteUtils.toHashMap(taskResultJson);
                    log.log(Level.FINEST, "Params for populating result \n"
                            + "resId ={0} taskresultMap={1} accountId={2} iloginName={3} iIpAddress={4} dcResourceName={5}", new Object[]{resId, taskResultMap, accountId, loginName, ipAddress, dcResourceName});
                    ScheduledTaskUtil.populateResult(resId, taskResultMap, accountId, true, loginName, ipAddress, dcResourceName);
                    Long lastCmdId = cmdId;
                    cmdId = cmdId + 1;
                    // Mail is skipped when neither mail IDs nor user IDs were given.
                    if (mailIds == null && userIds == null) {
                        return;
                    }
                    PasswordRotationDetails iPwdDetails = new PasswordRotationDetails();
                    if (mailIds != null) {
                        ArrayList mailList = ServiceAccountUtils.getArrayListfromString(mailIds, false);
                        iPwdDetails.setUserMailIds(mailList);
                    }
                    if (userIds != null) {
                        ArrayList userList = ServiceAccountUtils.getArrayListfromString(userIds, true);
                        iPwdDetails.setUserIdsToNotify(userList);
                    }
                    iPwdDetails.addSchTaskDetails(dcResourceName, accountName);
                    ServiceAccountReset.sendAssociatedSchTasksMail(iPwdDetails, dcResourceName, accountName);
                }
            } else {
                log.log(Level.FINEST, "inside appgateway ");
                // On the gateway path, storing results and sending mail are not done in this
                // method.
                AGTaskDispatcher.getInstance().dispatchJobToAppGatewayWithoutProp(accountId, resId, schTaskJson, "SchTasksPasswordReset");
            }
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage());
            return;
        }
    }

    /**
     * Parses schtasks /Query /FO CSV /V output and returns the names of tasks whose run-as user
     * matches resetUserName or upn, ignoring case. The header is the first line containing both
     * TaskName and Run As User. Its columns are found by splitting on the three characters quote,
     * comma, quote, so the first and last pieces keep an outer quote. A row matches first on the
     * header's Run As User column and, failing that, on the fixed column 14.
     */
    private static ArrayList<String> getTaskNameList(String resetUserName, String result, String upn) throws Exception {
        ArrayList<String> arrayList = new ArrayList<String>();
        String[] resultArray = result.split("\n");
        if (resultArray.length != 0) {
            int taskNameId = 0;
            int runAsUserId = 0;
            int runAsUserId1 = 0;
            int k = 0;
            int len = resultArray.length;

            // Locates the header line. If none is found, k stays 0 and parsing starts at the first
            // line with both column positions 0, so no row matches unless the schtasks properties
            // supply them.
            for (int ic = 0; ic < len; ic++) {
                String t1 = resultArray[ic];
                if (t1.contains("TaskName") && t1.contains("Run As User")) {
                    k = ic;
                    break;
                }
            }

            for (int i = k; i < len; i++) {
                Hashtable<String, String> hash = new Hashtable<String, String>();
                String a1 = resultArray[i];
                // Example header "HostName","TaskName","Next Run Time","Run As User","Status"
                // splits into HostName with its leading quote, TaskName, Next Run Time, Run As
                // User, and Status with its trailing quote, giving taskNameId 1 and runAsUserId 3.
                String[] a11 = a1.split("\",\"");
                if (i == k) {
                    if (a11.length > 1) {
                        for (int j = 0; j < a11.length; j++) {
                            if (a11[j].equals("TaskName")) {
                                taskNameId = j;
                            }
                            if (a11[j].equals("Run As User")) {
                                runAsUserId = j;
                            }
                        }
                    }
                }
                // Fixed second-choice column, reset on every row.
                runAsUserId1 = 14;
                // When both schtasks.runasuser and schtasks.taskname are set, they override the
                // header positions at the header row only. A non-numeric value is printed and
                // leaves the remaining positions as found so far.
                if (i == k && PasstrixliteUtil.getSystemProperty("schtasks.runasuser") != null && PasstrixliteUtil.getSystemProperty("schtasks.taskname") != null) {
                    try {
                        taskNameId = Integer.parseInt(PasstrixliteUtil.getSystemProperty("schtasks.taskname"));
                        runAsUserId = Integer.parseInt(PasstrixliteUtil.getSystemProperty("schtasks.runasuser"));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    log.log(Level.FINEST, "TaskNameId  {0}", taskNameId);
                    log.log(Level.FINEST, "Run As User ID {0} ", runAsUserId);
                }
                // Position 0 counts as not found, so a TaskName or Run As User column in the first
                // position never produces a match.
                if (taskNameId > 0 && runAsUserId > 0) {
                    // A row is considered only when it has more pieces than both indexes, so at
                    // least 15 pieces because of column 14. Shorter rows are only logged. The
                    // header row itself also passes through this check.
                    if (a11.length > runAsUserId && a11.length > runAsUserId1) {
                        String runAsUser = a11[runAsUserId];
                        String runAsUser1 = a11[runAsUserId1];
                        if (runAsUser != null && ((resetUserName != null && runAsUser.toUpperCase().equals(resetUserName.toUpperCase())) || (upn != null && runAsUser.toUpperCase().equals(upn.toUpperCase())))) {
                            hash.put(a11[taskNameId], a11[runAsUserId]);
                            arrayList.add(a11[taskNameId]);
                        } else if (runAsUser1 != null && ((resetUserName != null && runAsUser1.toUpperCase().equals(resetUserName.toUpperCase())) || (upn != null && runAsUser1.toUpperCase().equals(upn.toUpperCase())))) {
                            hash.put(a11[taskNameId], a11[runAsUserId1]);
                            arrayList.add(a11[taskNameId]);
                        }
                    } else {
                        log.log(Level.FINEST, "Run As User ID : {0}", runAsUserId);
                        log.log(Level.FINEST, "Run As User ID1 : {0}", runAsUserId1);
                        log.log(Level.FINEST, "Array Length : {0}", a11.length);
                    }
                }
            }
            return arrayList;
        }
        return arrayList;
    }

    /**
     * Repeating sweep over cmdStartTimes that destroys each timed wmic process once its elapsed
     * time passes the limit, and drops its entry.
     */
    static class KillerThread extends DefaultPMPRunnable {

        protected KillerThread() {
            // Created with an empty PMPJSON, since the sweep needs no job properties.
            super(new PMPJSON());
        }

        @Override
        public void run() {
            try {
                // Returns early when no wmic process is being timed.
                if (cmdStartTimes.isEmpty()) {
                    return;
                }
                Iterator it = cmdStartTimes.keySet().iterator();
                while (it.hasNext()) {
                    // Keys are the Process objects themselves. Removal goes through the iterator,
                    // so the map shrinks during the scan.
                    Process proc = (Process) it.next();
                    Long startTime = (Long) cmdStartTimes.get(proc);
                    Long currentTime = System.currentTimeMillis();
                    if ((currentTime - startTime) > (25 * 60)) //killing wmic command
                    {
                        log.info("Destroying Process " + proc);
                        proc.destroy();
                        it.remove();
                    }
                }
            } catch (Exception ex) {
                log.log(Level.SEVERE, ex.getMessage(), ex);
            }
        }

    }

    /**
     * Destroys every process registered under id, then drops the id entry, so later removeProcess
     * calls for those processes find no list and only log. A missing or empty list just logs and
     * returns, and exceptions are logged rather than thrown.
     */
    public static void killProcesses(Long id) {
        try {
            log.log(Level.INFO, " Going to kill process for ResourceId " + id);
            List<Process> procList = processMap.get(id);
            if (procList == null) {
                log.log(Level.INFO, "No Process List for {0}", id);
                return;
            }
            // The size is read once, so processes added to the list while this loop runs are not
            // destroyed.
            int size = procList.size();
            if (size == 0) {
                log.log(Level.INFO, "Process List is empty for {0}", id);
                return;
            }
            Process proc;
            for (int i = 0; i < size; i++) {
                proc = procList.get(i);
                log.log(Level.INFO, "Going to kill Process: {0} for id: {1}", new Object[]{proc, id});
                proc.destroy();
            }
            processMap.remove(id);
        } catch (Exception ex) {
            log.log(Level.INFO, ex.getMessage());
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
    }

    /**
     * The get-or-create step runs under a lock on processMap, so two threads adding the first
     * process for one id share one list. The add itself happens after the lock is released.
     */
    static void addProcess(Long id, Process proc) {
        List<Process> procList = null;
        synchronized (processMap) {
            procList = processMap.get(id);
            if (procList == null) {
                procList = new ArrayList<Process>();
                processMap.put(id, procList);
            }
        }
        procList.add(proc);
    }

    /**
     * A null process, which execProcess passes when exec itself failed, is ignored. An emptied
     * list stays in the map for later use.
     */
    static void removeProcess(Long id, Process proc) {
        if (proc == null) {
            return;
        }
        List<Process> procList = processMap.get(id);
        if (procList == null) {
            log.log(Level.INFO, "Process list is null during remove: {0}", id);
            return;
        }
        procList.remove(proc);
    }

    public static String execProcess(Long id, String cmd) {
        // Convenience form that returns stderr in place of stdout whenever stderr is non-empty.
        return execProcess(id, cmd, true);
    }

    public static String execProcess(Long id, String[] cmd) {
        // Array form with the same stderr rule; the array is passed as-is, so arguments containing
        // spaces are not split.
        return execProcess(id, cmd, true);
    }

    /**
     * Packs the command and listener details into an AsyncProcessExecuteJob and posts it. The
     * command array is stored with putArray, and nothing runs on the calling thread.
     */
    public static void execAsyncProcess(Long processId, String[] cmd, boolean isPreListener, String fileName, String resourceName, String accountName, String loginName, String ipAddress, String filePath) {
        PMPJSON jobProperties = new PMPJSON();
        jobProperties.put("PROCESS_ID", processId);
        jobProperties.putArray("COMMAND", cmd);
        jobProperties.put("IS_PRE_LISTENER", isPreListener);
        jobProperties.put("FILE_NAME", fileName);
        jobProperties.put("RESOURCE_NAME", resourceName);
        jobProperties.put("ACCOUNT_NAME", accountName);
        jobProperties.put("loginName", loginName);
        jobProperties.put("IPADDRESS", ipAddress);
        jobProperties.put("LISTENER_FILE", filePath);

        AsyncProcessExecuteJob asyncProcessExecuteJob = new AsyncProcessExecuteJob(jobProperties);
        PasstrixAPIFactory.getThreadsApi().postNewJob(asyncProcessExecuteJob, 1);
    }

    public static String getResult(Long id, String cmd) {
        // Returns stdout output even when stderr had text; the error is still logged at SEVERE.
        return execProcess(id, cmd, false);
    }

    public static String execProcess(Long id, String cmd, boolean returnErrorOutput) {
        return execProcess(id, cmd, returnErrorOutput, false);
    }

    public static String execProcess(Long id, String[] cmd, boolean returnErrorOutput) {
        // The array goes straight to the full overload with WMI handling off, command printing off
        // and no output file.
        return execProcess(id, cmd, returnErrorOutput, false, false, null);
    }

    public static String execProcess(Long id, String cmd, boolean returnErrorOutput, boolean isWMI) {
        // The isWMI flag makes the full overload write one carriage return to the process's stdin.
        return execProcess(id, cmd, returnErrorOutput, isWMI, false);
    }

    public static String execProcess(Long id, String cmd, boolean returnErrorOutput, boolean isWMI, boolean doNotPrintCommand) {
        return execProcess(id, cmd, returnErrorOutput, isWMI, doNotPrintCommand, null);
    }

    /** Runs the command split into its arguments at white space, as Runtime.exec(String) splits it. */
    public static String execProcess(Long id, String cmd, boolean returnErrorOutput, boolean isWMI, boolean doNotPrintCommand, String fileName) {
        // A null command is passed on as a null array. Runtime.exec then throws
        // NullPointerException, which the full overload catches and turns into NA. Example: cmd /c
        // dir becomes the three arguments cmd, /c and dir.
        return execProcess(id, cmd == null ? null : Collections.list(new StringTokenizer(cmd)).toArray(new String[0]), returnErrorOutput, isWMI, doNotPrintCommand, fileName);
    }

    /**
     * Runs one process and returns its collected output. It reads stdout, or the named file, line
     * by line with a newline after each line, then reads stderr with its lines joined without
     * separators. It returns stderr when that is non-empty and returnErrorOutput is true, NA when
     * stdout is blank or any exception occurs, and otherwise the stdout text. When id is non-null,
     * registration in processMap and cmdStartTimes is undone in finally.
     */
    public static String execProcess(Long id, String[] cmd, boolean returnErrorOutput, boolean isWMI, boolean doNotPrintCommand, String fileName) {
        BufferedReader br = null;
        BufferedReader br1 = null;
        Process proc = null;
        File f = null;
        FileReader reader = null;
        try {
            String result = "";
            Runtime rt = Runtime.getRuntime();
            proc = rt.exec(cmd);
            // Only calls with a non-null id are tracked. wmic detection looks at the command
            // joined with single spaces, so any argument containing wmic counts.
            if (id != null) {
                addProcess(id, proc);
                if (String.join(" ", cmd).indexOf("wmic") != -1) {
                    cmdStartTimes.put(proc, new Long(System.currentTimeMillis()));
                }
            }
            // Sends a single carriage return, char 13, to the child's stdin and then closes stdin.
            if (isWMI) {
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(proc.getOutputStream()));
                writer.write(13);
                writer.flush();
                writer.close();
            }
            if (fileName != null) {
                // the output is written to this file; wait until it appears
                f = new File(fileName);
                // Polls every five seconds until the file exists, with no timeout in this loop. In
                // this mode stdout is never read; only the file and stderr are.
                while (!f.exists()) {
                    Thread.sleep(5000);
                }
                reader = new FileReader(fileName);
                br = new BufferedReader(reader);
            } else {
                br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            }
            // Example: output lines a and b give a, newline, b, newline.
            String line = br.readLine();
            while (line != null) {
                result += line + "\n";
                line = br.readLine();
            }
            String error = "";
            // stderr is read only after stdout reaches end of stream. Its lines are joined with no
            // separator, so lines x and y give xy.
            br1 = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
            line = br1.readLine();
            while (line != null) {
                error += line;
                line = br1.readLine();
            }
            // waitFor runs after both streams are drained, and its exit code is not used; only the
            // collected text decides the return value.
            proc.waitFor();
            if (!error.equals("")) {
                log.log(Level.SEVERE, "Error occurred while fetching the result of the command");
                if (returnErrorOutput) {
                    return error;
                }
            }
            // Whitespace-only output counts as empty and gives NA. Callers that search the result
            // for markers, such as resetAppPoolAccount, then simply find no match.
            if (result.trim().equals("")) {
                return "NA";
            } else {
                return result;
            }
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Exception occurred while executing the command : {0} ", ex.getMessage());
            return "NA";
        } finally {
            if (id != null) {
                // Untracks the process even when exec failed; proc is then null, and removeProcess
                // ignores it.
                removeProcess(id, proc);
                cmdStartTimes.remove(proc);
            }
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ex) {
                    log.log(Level.SEVERE, "Exception occurred while closing the buffered reader");
                }
            }
            if (br1 != null) {
                try {
                    br1.close();
                } catch (Exception ex) {
                    log.log(Level.SEVERE, "Exception occurred while closing the reader ");
                }

            }
            // The output file is deleted only when it was opened for reading. If waiting or
            // opening failed, the file stays on disk.
            if (reader != null) {
                try {
                    reader.close();
                    f.delete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Command-line entry point: runs args[0] under id 1 with WMI input handling on and logs the
     * output at INFO. An empty args array throws ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) throws Exception {
        String cmd = args[0];
        String resultStr = ProcessUtil.execProcess(new Long(1), cmd, true, true);
        log.log(Level.INFO, resultStr);
    }

    /**
     * Posts a ServiceAccountResetJob for the resources in resourceSet, with the account's new
     * password and the admin credentials supplied by the caller. The script and restart timeouts
     * are read from PMPUtils at posting time.
     */
    public static void resetServiceAccount(HashSet resourceSet, String resourceName, String accountName, String accPrincipalName,
            String newPassword, String loginName, String ipAddress, final String userName, final String userPass,
            final String dnPrincipalName, PasswordRotationDetails pwdDetails) throws Exception {
        Long resourceId = PersistenceHandler.getResourceId(resourceName, null);
        Long accountId = PersistenceHandler.getAccountId(resourceId, accountName);
        PMPJSON jobDetails = new PMPJSON();
        jobDetails.put("ACCOUNT_ID", PersistenceHandler.getAccountId(resourceId, accountName));
        jobDetails.put("ACCOUNT_NAME", accountName);
        jobDetails.put("RESOURCE_ID_LIST", resourceSet);
        jobDetails.put("NEW_PASSWORD", newPassword);
        jobDetails.put("USER_NAME", userName);
        jobDetails.put("accPrincipalName", accPrincipalName);
        jobDetails.put("domaincPrincipalName", dnPrincipalName);
        jobDetails.put("IPADDRESS", ipAddress);
        jobDetails.put("PASSWORD", userPass);
        jobDetails.put("RESOURCE_NAME", resourceName);
        // Gateway-mapped resources get the rotation details as JSON from toJSON, and others get
        // the object itself. When pwdDetails is null, the key is not set at all.
        if (AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId) && pwdDetails != null) {
            jobDetails.put("pwdDetails", pwdDetails.toJSON());
        } else if (pwdDetails != null) {
            jobDetails.put("pwdDetails", pwdDetails);
        }
        jobDetails.put("TIME_OUT", PMPUtils.getScriptTimeOut());
        jobDetails.put("START_TIME", PMPUtils.getServiceAccountRestartTimeOut());
        jobDetails.put("loginName", loginName);
        jobDetails.put("DOMAIN_NAME", PersistenceHandler.getResourceDomain(resourceId));
        jobDetails.put("DNS_NAME", PersistenceHandler.getDNSName(resourceId));
        jobDetails.put("RESOURCE_ID", PersistenceHandler.getResourceId(resourceName, null));
        jobDetails.put("IS_RESTART_SERVICE", ProcessUtil.isRestartServiceEnabled(accountId));

        ServiceAccountResetJob job = new ServiceAccountResetJob(jobDetails);
        PasstrixAPIFactory.getThreadsApi().postNewJob(job, 1);
    }

    /**
     * Posts a LocalServiceAccountReset job. Unlike resetServiceAccount, it carries the old
     * password and uses the caller's domain string instead of looking up the resource's domain,
     * and its TIME_OUT holds the service-restart timeout.
     */
    public static void resetLocalServiceAccount(String resourceName, String accountName, String dnsName, String oldPassword, String newPassword, String loginName, String ipAddress, PasswordRotationDetails pwdDetails, String domain) throws Exception {

        Long resourceId = PersistenceHandler.getResourceId(resourceName, null);
        Long accountId = PersistenceHandler.getAccountId(resourceId, accountName);
        PMPJSON jobDetails = new PMPJSON();
        jobDetails.put("ACCOUNT_ID", accountId);
        jobDetails.put("ACCOUNT_NAME", accountName);
        jobDetails.put("NEW_PASSWORD", newPassword);
        jobDetails.put("OLD_PASSWORD", oldPassword);
        jobDetails.put("IPADDRESS", ipAddress);
        jobDetails.put("DNS_NAME", dnsName);
        jobDetails.put("RESOURCE_NAME", resourceName);
        jobDetails.put("TIME_OUT", PMPUtils.getServiceAccountRestartTimeOut());
        jobDetails.put("loginName", loginName);
        jobDetails.put("DOMAIN_NAME", domain);
        jobDetails.put("RESOURCE_ID", PersistenceHandler.getResourceId(resourceName, null));
        jobDetails.put("pwdDetails", pwdDetails);
        jobDetails.put("IS_RESTART_SERVICE", ProcessUtil.isRestartServiceEnabled(accountId));
        LocalServiceAccountReset job = new LocalServiceAccountReset(jobDetails);
        PasstrixAPIFactory.getThreadsApi().postNewJob(job, 1);
    }

    /**
     * Reads RESTARTSERVICE from the first Ptrx_Account row of the account; a null ID or a missing
     * row gives false.
     */
    public static boolean isRestartServiceEnabled(Long accountId) throws Exception {
        boolean isRestartServiceEnabled = false;
        if (accountId != null) {
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Account", "ACCOUNTID", accountId);
            if (dataObj.containsTable("Ptrx_Account")) {
                Row row = dataObj.getFirstRow("Ptrx_Account");
                // The cast unboxes a Boolean, so the column must hold a non-null value for this
                // line to succeed.
                isRestartServiceEnabled = (Boolean) row.get("RESTARTSERVICE");
            }
        }
        return isRestartServiceEnabled;
    }

    /**
     * Runs a synchronous app-pool password reset on one member server. It lists, through RemCom
     * and appcmd, the IIS application pools that run as the account, sets the new password on
     * each, and optionally stops and starts each pool. A status map is recorded for every pool.
     * The credential choice matches resetScheduleTasks, and exceptions are printed and swallowed.
     */
    public static void resetAppPoolAccount(Long resId, Long appPoolAccId, String loginName, String ipAddress, String mailIds, String userIds) throws Exception {
        Long memberResId = resId;
        log.log(Level.INFO, "Going to call apppool account reset process....");
        // Group id for processes started here; it is raised by one before each command inside the
        // per-pool loop.
        Long cmdId = new Long(1510L);
        String fileName = "RemCom.exe";
        String filePath = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "bin" + File.separator + fileName;
        String winDir = System.getenv("WINDIR");
        // The appcmd path comes from this machine's WINDIR environment variable; for example,
        // C:\Windows gives C:\Windows\System32\inetsrv\appcmd.
        String appCmd = winDir + File.separator + "System32" + File.separator + "inetsrv" + File.separator + "appcmd";
        try {
            DataObject dObj = PersistenceHandler.getObjects("Ptrx_AppPoolResetTasks", new Criteria(new Column("Ptrx_AppPoolResetTasks", "RESOURCEID"), memberResId, 0));
            if (dObj.containsTable("Ptrx_AppPoolResetTasks")) {
                // Earlier detail rows for the account are deleted before listing, so only this
                // run's pools remain.
                DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AppPoolDetails", "ACCOUNTID", appPoolAccId);
                dataObj.deleteRows("Ptrx_AppPoolDetails", (Criteria) null);
                PersistenceHandler.update(dataObj);

                Long dcResId = PMPNotificationUtils.getResourceId(appPoolAccId);
                String appPoolAccName = PMPUtils.getAccountName(appPoolAccId);
                String dcResourceName = PersistenceHandler.getResourceName(dcResId);
                String memberDnsName = PersistenceHandler.getDNSName(memberResId);
                String memberResName = PersistenceHandler.getResourceName(memberResId);
                String domainName = PersistenceHandler.getResourceDomain(dcResId);
                boolean isRestartAppPool = ServiceAccountUtils.isRestartAppPoolEnabled(appPoolAccId);

                log.log(Level.FINEST, "Going to get the sync properties for the dnsname {0}", memberDnsName);
                // Member-level sync properties take precedence. Without them, the domain
                // controller's properties and the domain-name prefix are used, and a windowsdomain
                // account switches the prefix to the sync domain.
                HashMap winProps = PersistenceHandler.getWindowsDomainProperties(memberResId);
                boolean isMemberSync = !winProps.isEmpty();
                Long resetResId = isMemberSync ? memberResId : dcResId;
                String resetPrefix = isMemberSync ? memberDnsName : domainName;
                winProps = isMemberSync ? winProps : PersistenceHandler.getWindowsDomainProperties(dcResId);
                String userName = (String) winProps.get("USERNAME");
                String iUserPass = (String) winProps.get("USERPASSWORD");
                boolean isDomainSync = "windowsdomain".equals(winProps.get("ACCOUNTTYPE"));
                if (isDomainSync) {
                    Long[] syncDetails = ResourceUtils.isWinPasswordSyncConfigured(resetResId, true);
                    String tempDomainName = PersistenceHandler.getResourceDomain(syncDetails[1]);
                    resetPrefix = resetPrefix.equals(tempDomainName) ? resetPrefix : tempDomainName;
                }
                String resultStr = "";
                String resetUserName = domainName + "\\" + appPoolAccName;
                String iDnPrincipalName = resetPrefix + "\\" + userName;
                String command = null;
                String cmdWoPwd = null;
                // The admin password is escaped for cmd and appcmd quoting before it is placed
                // between the /pwd quotes.
                iUserPass = ProcessUtil.encodedSpecialCharForAppCmd(iUserPass);
                command = filePath + " \\\\" + memberDnsName + " /user:" + iDnPrincipalName + " /pwd:\"" + iUserPass + "\" "
                        + "\"" + appCmd + "\" \"list\" \"apppool\" \"/text:APPPOOL.NAME\" "
                        + "\"/processModel.userName:" + resetUserName + "\"";
                cmdWoPwd = filePath + " \\\\" + memberDnsName + " /user:" + iDnPrincipalName + " /pwd:\"*******\" "
                        + "\"" + appCmd + "\" \"list\" \"apppool\" \"/text:APPPOOL.NAME\" "
                        + "\"/processModel.userName:" + resetUserName + "\"";
                log.log(Level.FINEST, "Going to execute the command to list the apppools");
                log.log(Level.FINEST, "{0}", cmdWoPwd);
                ArrayList<String> appPoolList = null;
                // apppool.fetch.retries defaults to 1. A non-numeric value throws
                // NumberFormatException, which the outer catch prints.
                int retries = Integer.parseInt(PasstrixliteUtil.getSystemProperty("apppool.fetch.retries", "1"));
                int i = 1;
                // Retries only while a list was parsed but came back empty. Output without the
                // __PMP__LIST__START__ marker leaves the list null and stops after one attempt.
                // Example with retries 3 and empty lists each time: attempts 1, 2 and 3 run, then
                // ++i reaches 4 and the loop ends.
                do {
                    resultStr = ProcessUtil.execProcess(cmdId, command, true);
                    log.log(Level.FINEST, "Result of the command : {0}", resultStr);
                    if (resultStr.contains("__PMP__LIST__START__")) {
                        appPoolList = ServiceAccountUtils.getAppPoolList(resultStr);
                    }
                } while ((++i <= retries) && ((appPoolList != null) && (appPoolList.isEmpty())));

                if (resultStr.contains("__PMP__LIST__START__")) {
                    appPoolList = ServiceAccountUtils.getAppPoolList(resultStr);
                }

                // Nothing is reset and no mail is sent when no pools were found.
                if (appPoolList != null && !appPoolList.isEmpty()) {
                    Long passwdId = PersistenceHandler.getPasswordId(appPoolAccId);
                    String inewPassword = PersistenceHandler.getPassword(passwdId);
                    // The new password is escaped the same way as the admin password, since it is
                    // also placed between quotes.
                    inewPassword = ProcessUtil.encodedSpecialCharForAppCmd(inewPassword);
                    Long loopCmdId = null;
                    for (String appPoolName : appPoolList) {
                        HashMap<String, String> resultMap = new HashMap<String, String>();
                        loopCmdId = cmdId;
                        // Each command in the loop gets its own group id. The first pool's set
                        // command runs under 1511; with restart on, its stop and start run under
                        // 1512 and 1513, and the next pool continues from 1514.
                        cmdId = cmdId + 1;
                        command = filePath + " \\\\" + memberDnsName + " /user:" + iDnPrincipalName + " /pwd:\""
                                + iUserPass + "\" " + appCmd + " set apppool \"" + appPoolName + "\" /processModel.password:\"" + inewPassword + "\"";
                        cmdWoPwd = filePath + " \\\\" + memberDnsName + " /user:" + iDnPrincipalName + " /pwd:\"*******\" "
                                + appCmd + " set apppool \"" + appPoolName + "\" /processModel.password:\"********\"";
                        log.log(Level.FINEST, "Going to execute the command to reset the apppool account");
                        log.log(Level.FINEST, "{0}", cmdWoPwd);
                        resultStr = ProcessUtil.execProcess(cmdId, command, true);
                        log.log(Level.FINEST, "Result of the command : {0}", resultStr);
                        if (resultStr.contains("APPPOOL object \"" + appPoolAccName + "\" changed")) {
                            resultMap.put("RESET", "SUCCESS");
                        } else {
                            resultMap.put("RESET", "FAILED");
                        }

                        // Stop and start run only when the account's restart-app-pool flag is on.
                        // A failed stop does not prevent the start attempt.
                        if (isRestartAppPool) {
                            Long stopCmdId = cmdId;
                            cmdId = cmdId + 1;
                            command = filePath + " \\\\" + memberDnsName + " /user:" + iDnPrincipalName + " /pwd:" + iUserPass + " "
                                    + "\"" + appCmd + "\" \"stop\" \"apppool\" \"/APPPOOL.NAME:" + appPoolName + "\"";
                            cmdWoPwd = filePath + " \\\\" + memberDnsName + " /user:" + iDnPrincipalName + " /pwd:******* "
                                    + "\"" + appCmd + "\" \"stop\" \"apppool\" \"/APPPOOL.NAME:" + appPoolName + "\"";
                            log.log(Level.FINEST, "Going to execute the command to stop the apppool");
                            log.log(Level.FINEST, "{0}", cmdWoPwd);
                            resultStr = ProcessUtil.execProcess(cmdId, command, true);
                            log.log(Level.FINEST, "Result of the command : {0}", resultStr);
                            // Stop counts as successful if the pool was already stopped; start
                            // needs the text successfully started.
                            if (resultStr.contains("successfully stopped") || resultStr.contains("already stopped")) {
                                resultMap.put("STOP", "SUCCESS");
                            } else {
                                resultMap.put("STOP", "FAILED");
                            }
                            Long startCmdId = cmdId;
                            cmdId = cmdId + 1;
                            command = filePath + " \\\\" + memberDnsName + " /user:" + iDnPrincipalName + " /pwd:\"" + iUserPass + "\" "
                                    + "\"" + appCmd + "\" \"start\" \"apppool\" \"/APPPOOL.NAME:" + appPoolName + "\"";
                            cmdWoPwd = filePath + " \\\\" + memberDnsName + " /user:" + iDnPrincipalName + " /pwd:\"*******\" "
                                    + "\"" + appCmd + "\" \"start\" \"apppool\" \"/APPPOOL.NAME:" + appPoolName + "\"";
                            log.log(Level.FINEST, "Going to execute the command to start the apppool");
                            log.log(Level.FINEST, "{0}", cmdWoPwd);
                            resultStr = ProcessUtil.execProcess(cmdId, command, true);
                            log.log(Level.FINEST, "Result of the command : {0}", resultStr);
                            if (resultStr.contains("successfully started")) {
                                resultMap.put("START", "SUCCESS");
                            } else {
                                resultMap.put("START", "FAILED");
                            }
                        }
                        // Status rows are written per pool, and the STOP and START keys are
                        // present only when a restart was attempted.
                        ServiceAccountUtils.updateAppPoolResetStatus(memberResId, resultMap, appPoolAccId, appPoolName, isRestartAppPool, loginName, ipAddress, memberResName);
                    }

                    // Mail is sent only after at least one pool was processed, and only when a
                    // mail-ID or user-ID string is non-null.
                    if (mailIds != null || userIds != null) {
                        PasswordRotationDetails iPwdDetails = new PasswordRotationDetails();
                        if (mailIds != null) {
                            ArrayList mailList = ServiceAccountUtils.getArrayListfromString(mailIds, false);
                            iPwdDetails.setUserMailIds(mailList);
                        }
                        if (userIds != null) {
                            ArrayList userList = ServiceAccountUtils.getArrayListfromString(userIds, true);
                            iPwdDetails.setUserIdsToNotify(userList);
                        }
                        iPwdDetails.addAppPoolAccountDetails(dcResourceName, appPoolAccName);
                        ServiceAccountReset.sendAssociatedAppPoolMail(iPwdDetails, dcResourceName, appPoolAccName);
                    }
                }
                Long lastCmdId = cmdId;
                cmdId = cmdId + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same preparation as resetAppPoolAccount, but delegates the listing, password
     * setting and restart. Locally it calls WindowsDomainResetUtils.resetAppPoolAccountPassword;
     * for gateway-mapped resources it dispatches the prepared JSON as AppPoolAccountPasswordReset.
     * Exceptions are logged at INFO and swallowed.
     */
    public static void resetAppPoolAccounts(Long resId, Long appPoolAccId, String loginName, String ipAddress, String mailIds, String userIds) {
        Long memberResId = resId;
        JSONObject appPoolDetails = new JSONObject();
        try {
            DataObject dObj = PersistenceHandler.getObjects("Ptrx_AppPoolResetTasks", new Criteria(new Column("Ptrx_AppPoolResetTasks", "RESOURCEID"), memberResId, 0));
            if (!dObj.containsTable("Ptrx_AppPoolResetTasks")) {
                return;
            }
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AppPoolDetails", "ACCOUNTID", appPoolAccId);
            dataObj.deleteRows("Ptrx_AppPoolDetails", (Criteria) null);
            PersistenceHandler.update(dataObj);

            Long dcResId = PMPNotificationUtils.getResourceId(appPoolAccId);
            String appPoolAccName = PMPUtils.getAccountName(appPoolAccId);
            String dcResourceName = PersistenceHandler.getResourceName(dcResId);
            String memberDnsName = PersistenceHandler.getDNSName(memberResId);
            String domainName = PersistenceHandler.getResourceDomain(dcResId);
            String memberResName = PersistenceHandler.getResourceName(memberResId);
            boolean isRestartAppPool = ServiceAccountUtils.isRestartAppPoolEnabled(appPoolAccId);

            log.log(Level.FINEST, "Going to get the sync properties for the dnsname {0}", memberDnsName);
            HashMap winProps = PersistenceHandler.getWindowsDomainProperties(memberResId);
            boolean isMemberSync = !winProps.isEmpty();
            Long resetResId = isMemberSync ? memberResId : dcResId;
            String resetPrefix = isMemberSync ? memberDnsName : domainName;
            winProps = isMemberSync ? winProps : PersistenceHandler.getWindowsDomainProperties(dcResId);
            String userName = (String) winProps.get("USERNAME");
            String iUserPass = (String) winProps.get("USERPASSWORD");
            boolean isDomainSync = "windowsdomain".equals(winProps.get("ACCOUNTTYPE"));
            if (isDomainSync) {
                Long[] syncDetails = ResourceUtils.isWinPasswordSyncConfigured(resetResId, true);
                String tempDomainName = PersistenceHandler.getResourceDomain(syncDetails[1]);
                resetPrefix = resetPrefix.equals(tempDomainName) ? resetPrefix : tempDomainName;
            }
            String resultStr = "";
            String resetUserName = domainName + "\\" + appPoolAccName;
            String iDnPrincipalName = resetPrefix + "\\" + userName;
            // Both passwords are escaped for appcmd before they enter the JSON, so whoever
            // consumes the JSON receives them already escaped.
            iUserPass = ProcessUtil.encodedSpecialCharForAppCmd(iUserPass);
            Long passwdId = PersistenceHandler.getPasswordId(appPoolAccId);
            String inewPassword = PersistenceHandler.getPassword(passwdId);
            inewPassword = ProcessUtil.encodedSpecialCharForAppCmd(inewPassword);
            // The retry count and the restart flag travel in the JSON instead of being applied
            // here.
            int retries = Integer.parseInt(PasstrixliteUtil.getSystemProperty("apppool.fetch.retries", "1"));
            appPoolDetails.put("memberDnsName", memberDnsName);
            appPoolDetails.put("resetUserName", resetUserName);
            appPoolDetails.put("iDnPrincipalName", iDnPrincipalName);
            appPoolDetails.put("iUserPass", iUserPass);
            appPoolDetails.put("inewPassword", inewPassword);
            appPoolDetails.put("isRestartAppPool", isRestartAppPool);
            appPoolDetails.put("retries", retries);
            appPoolDetails.put("accountName", appPoolAccName);
            appPoolDetails.put("resourceName", memberResName);
            appPoolDetails.put("mailIds", mailIds);
            appPoolDetails.put("userIds", userIds);
            appPoolDetails.put("appPoolAccName", appPoolAccName);
            log.log(Level.FINEST, "mailIds ", mailIds);
            log.log(Level.FINEST, "userIds ", userIds);
            // The gateway check uses resId, the member resource, which is also the resource handed
            // to the dispatcher.
            if(!AppGatewayMappingUtils.isResourceMappedwithGateway(resId)){
            JSONObject result = WindowsDomainResetUtils.resetAppPoolAccountPassword(appPoolDetails);
            log.log(Level.FINEST, "resultJson - {0} ", result);
            // Expected result shape: appPoolList holds pool names, and appPoolReset maps each name
            // to an object whose resultMap is copied into a String-valued HashMap. A missing or
            // empty list records nothing.
            if (result.has("appPoolList") && !result.getJSONArray("appPoolList").isEmpty()) {
                JSONArray appPoolList = result.getJSONArray("appPoolList");
                for (Object appPoolName : appPoolList) {
                    JSONObject appPoolReset = result.getJSONObject("appPoolReset");
                    JSONObject appPoolResult = appPoolReset.getJSONObject((String) appPoolName);
                    JSONObject jsonResult = appPoolResult.getJSONObject("resultMap");
                    HashMap<String, String> resultMap = new HashMap<String, String>();
                    // Each value is cast to String, so a non-string value in resultMap throws
                    // ClassCastException, which ends the method through the outer catch.
                    jsonResult.toMap().forEach((key, value) -> {
                        resultMap.put(key, (String) value);
                    });
                    ServiceAccountUtils.updateAppPoolResetStatus(memberResId, resultMap, appPoolAccId, (String) appPoolName, isRestartAppPool, loginName, ipAddress, memberResName);
                }
            }

            // Unlike resetAppPoolAccount, mail is attempted even when no pool was reset, as long
            // as a recipient string is given.
            if (mailIds == null && userIds == null) {
                return;
            }
            PasswordRotationDetails iPwdDetails = new PasswordRotationDetails();
            if (mailIds != null) {
                ArrayList mailList = ServiceAccountUtils.getArrayListfromString(mailIds, false);
                iPwdDetails.setUserMailIds(mailList);
            }
            if (userIds != null) {
                ArrayList userList = ServiceAccountUtils.getArrayListfromString(userIds, true);
                iPwdDetails.setUserIdsToNotify(userList);
            }
            iPwdDetails.addAppPoolAccountDetails(dcResourceName, appPoolAccName);
            ServiceAccountReset.sendAssociatedAppPoolMail(iPwdDetails, dcResourceName, appPoolAccName);
            }
            else{
                AGTaskDispatcher.getInstance().dispatchJobToAppGatewayWithoutProp(appPoolAccId, memberResId, appPoolDetails, "AppPoolAccountPasswordReset");
            }
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage());
        } 
    }

    /**
     * Posts a RemComResetJob carrying only the resource ID.
     */
    public static void performRemComResetTask(Long resId) {
        PMPJSON jobDetails = new PMPJSON();
        jobDetails.put("RESOURCE_ID", resId);
        RemComResetJob job = new RemComResetJob(jobDetails);
        PasstrixAPIFactory.getThreadsApi().postNewJob(job, 1);
    }

    /**
     * Posts an AccountResetJob for account discovery with the given login; the script timeout is
     * read at posting time.
     */
    public static void addAccountAsync(String userName, String domainName, String resourceName, String ipAddress, String loginName, String password) throws Exception {
        PMPJSON jobDetails = new PMPJSON();
        jobDetails.put("USER_NAME", userName);
        jobDetails.put("PASSWORD", password);
        jobDetails.put("IPADDRESS", ipAddress);
        jobDetails.put("RESOURCE_NAME", resourceName);
        jobDetails.put("TIME_OUT", PMPUtils.getScriptTimeOut());
        jobDetails.put("loginName", loginName);
        jobDetails.put("DOMAIN_NAME", domainName);
        AccountResetJob job = new AccountResetJob(jobDetails);
        PasstrixAPIFactory.getThreadsApi().postNewJob(job, 1);
    }

    /**
     * Discovers local accounts on a Windows resource, adds them, and returns a status table.
     * STATUS is FAILURE, SUCCESS or ACCOUNTS_ALREADY_EXISTS, with message keys; when the work was
     * dispatched, the table holds only appGateway=true. With isPasswdReset, each newly added
     * account gets a freshly generated password through ChangeRemotePassword, and the outcomes are
     * reported in RESETSUCCESS and RESETFAILED.
     */
    public static Hashtable<String, String> addAccountSync(String userName, String domainName, String resourceName, String ipAddress, String loginName, String password, boolean isPasswdReset, Long instanceId) throws Exception {

        int timeout = PMPUtils.getScriptTimeOut();
        Hashtable<String, String> responsehash = new Hashtable<String, String>();

        log.log(Level.FINEST, "Entering into account addition thread");
        // A null domain becomes the empty string before the prefix check and the JSON below.
        domainName = domainName == null ? "" : domainName;
        // A missing resource name, login or password fails at once with the discovery error
        // message, before any lookup.
        if (resourceName == null || loginName == null || password == null) {
            responsehash.put("STATUS", "FAILURE");
            responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, I18NUserUtil.getMsg("java.GroupAccountDiscoveryTask.Err_Msg")));
            responsehash.put("ERRORTEXT", I18NUtil.getMsg("java.GroupAccountDiscoveryTask.Err_Msg"));
            return responsehash;
        } else {
            Long resId = PersistenceHandler.getResourceId(resourceName, null);
            String dnsName = PersistenceHandler.getDNSName(resId);
            String resultStr = "";
            String fileName = "listuseraccounts.vbs";
            String filePath = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "scripts" + File.separator + fileName;
            boolean isNonAscii = Boolean.valueOf(PasstrixliteUtil.getSystemProperty("listuseraccount.nonascii", "false"));
            String logName = loginName;
            log.log(Level.FINEST, "loginName received : {0}", logName);
            // A login without a backslash gets the lowercased domain as prefix when
            // MSPUtil.isValid accepts the domain; for example, admin with CORP becomes corp\admin.
            // Logins that already contain a backslash are used as given.
            if (!loginName.contains("\\")) {
                if (MSPUtil.isValid(domainName)) {
                    logName = domainName.toLowerCase() + "\\" + loginName;
                }
            }
            log.log(Level.FINEST, "loginName for command : {0}", logName);
            // Gateway path: the caller gets only appGateway=true, and no STATUS key is set.
            if (AppGatewayMappingUtils.isResourceMappedwithGateway(resId)) {
                JSONObject inputData = new JSONObject();
                inputData.put("resourceId", resId);
                inputData.put("userName", userName);
                inputData.put("domainName", domainName);
                inputData.put("resourceName", resourceName);
                inputData.put("ipAddress", ipAddress);
                inputData.put("loginName", loginName);
                inputData.put("isPasswdReset", isPasswdReset);
                inputData.put("isNonAscii", isNonAscii);
                inputData.put("logName", logName);
                inputData.put("dnsName", dnsName);
                AGTaskDispatcher.getInstance().dispatchDiscoveryJobToAppGateway(instanceId, inputData, "AccountDiscoveryWindows");
                responsehash.put("appGateway", "true");
                return responsehash;
            } else {
                String cmdWoPwd;
                // Non-ASCII mode: the native call receives a timestamped temp-file path under
                // scripts. The file is then read back as UTF-8, its lines joined without line
                // breaks, and deleted.
                if(isNonAscii){
                String nonAsciifileName = "listuseraccountsnonascii.vbs";
                String nonAsciifilePath = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "scripts" + File.separator + nonAsciifileName;
                String tempFileName = "users__accounts__" + System.currentTimeMillis() + ".txt";
                String tempFile = "\"" + PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "scripts" + File.separator + tempFileName + "\"";
                String command = "cscript //NoLogo //T:" + timeout + " \"" + nonAsciifilePath + "\" "
                        + dnsName + " " + logName + " \"" + password + "\" " + tempFile;
                cmdWoPwd = "cscript //NoLogo //T:" + timeout + " \"" + nonAsciifilePath + "\" "
                        + dnsName + " " + logName + " \"*****\" " + tempFile;
                
                String tempFileWOQuot = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "scripts" + File.separator + tempFileName;
                try {
                    // The native call runs only when dotNetVersion is not the empty string. The
                    // file is read regardless, and a missing file is only logged.
                    if (PMPConstants.dotNetVersion != "") {
                        resultStr = CppCsharpConnect.listUserAccountNonAscii(dnsName, logName, password, domainName, tempFileWOQuot);
                    }
                    // Reading the file overwrites the native call's return value whenever the file
                    // can be read.
                    try {
                        File fileDir = new File(tempFileWOQuot);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(Files.newInputStream(fileDir.toPath()), StandardCharsets.UTF_8));
                        String strLine = "";
                        StringBuilder sb = new StringBuilder();
                        while ((strLine = reader.readLine()) != null) {
                            sb.append(strLine);
                        }
                        reader.close();
                        fileDir.delete();
                        byte[] bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
                        resultStr = new String(bytes, StandardCharsets.UTF_8);
                    } catch (Exception e) {
                        log.log(Level.INFO, "Exception occured in listUserAccountNonAscii dll {0}", e.getMessage());
                    }
                    log.log(Level.INFO, "Calling listuseraccountsnonascii function in CppCsharpConnect.dll ");
                } catch (Exception ex) {
                    log.log(Level.INFO, "Exception occured in listuseraccountsnonascii dll {0}", ex.getMessage());
                } catch (Error er) {
                    log.log(Level.INFO, "Error occured in listuseraccountsnonascii dll {0}", er.getMessage());
                }
                }else{
                filePath = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "scripts" + File.separator + fileName;
                String command = "cscript //NoLogo //T:" + timeout + " \"" + filePath + "\" "
                        + dnsName + " " + logName + " \"" + password + "\"";
                cmdWoPwd = "cscript //NoLogo //T:" + timeout + " \"" + filePath + "\" " + dnsName + " " + logName + " \"*****\"";
                try {
                    String argLog = dnsName + " , "
                            + logName + " , **** , " + dnsName;
                    log.log(Level.FINEST, "Arguments for the listUserAccount {0}", argLog);
                    // Without the .NET bridge, resultStr stays empty, which leads to the FAILURE
                    // branch below.
                    if (PMPConstants.dotNetVersion != "") {
                        resultStr = CppCsharpConnect.listUserAccount(dnsName, logName, password, domainName);
                    }
                    log.log(Level.INFO, "Calling listUserAccount function in CppCsharpConnect.dll ");
                } catch (Exception ex) {
                    log.log(Level.INFO, "Exception occured in listUserAccount dll {0}", ex.getMessage());
                } catch (Error er) {
                    log.log(Level.INFO, "Error occured in listUserAccount dll {0}", er.getMessage());
                    }
                }
            }
            log.log(Level.FINEST, "Result of the command : {0}", resultStr);
            try {
                // The StringBuffer from addAccount is read below as a comma-separated list of
                // added account names, with - meaning no new accounts. The success branch also
                // requires the raw listing to contain ACCOUNT_NAME.
                StringBuffer result1 = ADUserGroupsSync.addAccount(userName, resourceName, ipAddress, resultStr);
                String reason = "";
                if (resultStr != null && resultStr.contains("ACCOUNT_NAME")) {
                    ArrayList<String> successAccounts = new ArrayList<String>();
                    ArrayList<String> failedAccounts = new ArrayList<String>();
                    // Passwords are reset only when requested and when the trimmed result is not
                    // -. Names are split on commas with any surrounding spaces, so a , b gives a
                    // and b.
                    if (isPasswdReset && !"-".equals(result1.toString().trim())) {
                        Long resourceId = PersistenceHandler.getResourceId(resourceName, null);
                        List<String> items = Arrays.asList(result1.toString().split("\\s*,\\s*"));
                        for (String accountName : items) {
                            Long accountId = PersistenceHandler.getAccountId(resourceId, accountName);
                            Long accPolicyId = ResourceUtils.getAccountPolicyId(accountId);
                            // Each account gets a new password generated from its own account
                            // policy before the remote change.
                            String newPassword = PasswordGenerator.generatePassword(accPolicyId);
                            String status = ChangePassword.ChangeRemotePassword(resourceName, accountName, newPassword, I18NUtil.getMsg("java.utils.DiscoveryUtils.Password_Reset_while_auto_discovery"), "remote", userName, ipAddress, "false");
                            if ("SUCCESS".equals(status)) {
                                // Entries use ##___## as separator: resource##___##account on
                                // success, with the returned status appended on failure, for
                                // constructResetStatus.
                                successAccounts.add(resourceName + "##___##" + accountName);
                            } else {
                                failedAccounts.add(resourceName + "##___##" + accountName + "##___##" + status);
                            }
                        }
                    }
                    reason = I18NUserUtil.getMsg("java.ProcessUtil.Account__added_successfully");
                    responsehash.put("STATUS", "SUCCESS");
                    // An exact - means no account was new: STATUS is overridden to
                    // ACCOUNTS_ALREADY_EXISTS, and the no-new-accounts message is appended to the
                    // buffer used in the success message.
                    if ("-".equals(result1.toString())) {
                        responsehash.put("STATUS", "ACCOUNTS_ALREADY_EXISTS");
                        result1.append(I18NUserUtil.getMsg("java.discoveryutils.No_new_accounts_found"));
                    }
                    responsehash.put("SUCCESSMESSAGE", DiscoveryUtils.getSuccessMessage(resourceName, "Windows", result1.toString()));
                    if (isPasswdReset) {
                        if (successAccounts.size() > 0) {
                            responsehash.put("RESETSUCCESS", DiscoveryUtils.constructResetStatus(successAccounts, true));
                        }
                        if (failedAccounts.size() > 0) {
                            responsehash.put("RESETFAILED", DiscoveryUtils.constructResetStatus(failedAccounts, false));
                        }
                    }
                } else {
                    // Any result without ACCOUNT_NAME, including an empty one, is reported as
                    // FAILURE with the raw result in the reason text.
                    reason = I18NUserUtil.getMsg("java.ProcessUtil.Reason__resultStr", resultStr);
                    responsehash.put("STATUS", "FAILURE");
                    responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, reason));
                    responsehash.put("ERRORTEXT", reason);
                }
            } catch (Exception e) {
                log.log(Level.INFO, "Error occurred while adding account to the resource  : ", resourceName);
                log.log(Level.INFO, "Exception Trace : ", e.getStackTrace());
                // A failure while adding accounts or resetting passwords becomes a FAILURE status
                // with a fixed message, so the method still returns normally.
                responsehash.put("STATUS", "FAILURE");
                responsehash.put("ERRORMESSAGE", DiscoveryUtils.getErrorMessage(resourceName, "Error occurred while fetching accounts to the resource"));
                responsehash.put("ERRORTEXT", I18NUtil.getMsg("java.GroupAccountDiscoveryTask.Err_Msg"));
            }
            return responsehash;
        }
    }

    /**
     * Posts an AddServiceAccountJob. The domainController argument is stored as DNS_NAME, while
     * the domainController key holds a display label: the upper-cased domain, a dash, and the
     * localized domain-controller text. A null domainName throws NullPointerException at
     * toUpperCase.
     */
    public static void addServiceAccountAsync(String userName, String domainName, String resourceName, String domainController, String ipAddress, String loginName, String password) throws Exception {
        PMPJSON jobDetails = new PMPJSON();
        jobDetails.put("USER_NAME", userName);
        jobDetails.put("PASSWORD", password);
        jobDetails.put("IPADDRESS", ipAddress);
        jobDetails.put("RESOURCE_NAME", resourceName);
        jobDetails.put("loginName", loginName);
        jobDetails.put("domainController", domainName.toUpperCase() + " - " + I18NUserUtil.getMsg("java.PciReportUtil.Domain_Controller"));
        jobDetails.put("DOMAIN_NAME", domainName);
        jobDetails.put("DNS_NAME", domainController);
        AddServiceAccountJob job = new AddServiceAccountJob(jobDetails);
        PasstrixAPIFactory.getThreadsApi().postNewJob(job, 1);
    }

    /**
     * Runs the rubyrep replicate command with the bundled JRuby and conf/pmp_rr.conf under the
     * validated server home, logging its output until the process ends. The method is
     * synchronized, so a second call waits until the running replication returns. When id is
     * non-null, the process is tracked, and HAUtils.stopRubyrepProcess is called in finally once
     * it ends or fails.
     */
    public static synchronized void execRubyrepProcess(Long id, String serverHome) {
        BufferedReader br = null;
        BufferedReader br1 = null;
        Process proc = null;
        try {
            // Throws unless serverHome, after canonicalization, is the server.dir directory. The
            // exception is logged, and the finally block still runs.
            serverHome = validateRubyrepServerHome(serverHome);
            List<String> cmds = new ArrayList<String>();
            String cmd;
            // Windows uses jruby.exe with backslash paths; other platforms use the jruby script
            // with forward slashes.
            if (ClientUtil.isWindows) {
                cmd = serverHome + "\\rubyrep\\jruby\\bin\\jruby.exe";
                cmds.add(cmd);
            } else {
                cmd = serverHome + "/rubyrep/jruby/bin/jruby";
                cmds.add(cmd);
            }
            // Both the server.dir and server.home JVM properties point at the server home for the
            // JRuby process.
            cmds.add("-J-Dserver.dir=" + serverHome);
            cmds.add("-J-Dserver.home=" + serverHome);
            cmds.add("--server");
            cmds.add(serverHome + File.separator + "rubyrep" + File.separator + "bin" + File.separator + "rubyrep");
            cmds.add("replicate");
            cmds.add("-c");
            cmds.add(serverHome + File.separator + "conf" + File.separator + "pmp_rr.conf");
            ProcessBuilder pb = new ProcessBuilder(cmds);
            Map<String, String> environ = pb.environment();
            if (ClientUtil.isWindows) {
                String path = environ.get("PATH");
                // The PATH from pb.environment is replaced by this process's own PATH. On Windows,
                // jre\bin under the server home is then appended with the platform separator.
                path = System.getenv("PATH");
                path = path + File.pathSeparator + serverHome + File.separator + "jre" + File.separator + "bin";
                environ.put("PATH", path);
            }
            // JAVA_HOME points at the bundled jre on every platform, with a trailing separator.
            environ.put("JAVA_HOME", serverHome + File.separator + "jre" + File.separator);

            proc = pb.start();
            if (id != null) {
                addProcess(id, proc);
            }
            br = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line = br.readLine();
            while (line != null) {
                // A Starting replication line, in any case, resets HAUtils.repStartCount to 0.
                if (line.equalsIgnoreCase("Starting replication")) {
                    HAUtils.repStartCount = 0;
                }
                // Lines mentioning INSERT, UPDATE or DELETE, in any case, are logged at FINER and
                // all others at INFO.
                if ((line.toUpperCase().indexOf("INSERT") == -1) && (line.toUpperCase().indexOf("UPDATE") == -1) && (line.toUpperCase().indexOf("DELETE") == -1)) {
                    log.log(Level.INFO, "rubyrep process output: " + line);
                } else {
                    log.log(Level.FINER, "rubyrep process output: " + line);
                }
                line = br.readLine();
            }

            // stderr is read only after stdout closes, and follows the same level rule.
            br1 = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
            line = br1.readLine();
            while (line != null) {
                if ((line.toUpperCase().indexOf("INSERT") == -1) && (line.toUpperCase().indexOf("UPDATE") == -1) && (line.toUpperCase().indexOf("DELETE") == -1)) {
                    log.log(Level.INFO, "rubyrep process error: " + line);
                } else {
                    log.log(Level.FINER, "rubyrep process error: " + line);
                }
                line = br1.readLine();
            }
            proc.waitFor();
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Exception occurred while executing the command : {0} ", ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (id != null) {
                // stopRubyrepProcess runs before untracking, and only when the process was tracked
                // under an id.
                HAUtils.stopRubyrepProcess();
                removeProcess(id, proc);
                cmdStartTimes.remove(proc);
            }
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ex) {
                    log.log(Level.SEVERE, "Exception occurred while closing the buffered reader");
                }
            }
            if (br1 != null) {
                try {
                    br1.close();
                } catch (Exception ex) {
                    log.log(Level.SEVERE, "Exception occurred while closing the reader ");
                }

            }
        }
    }

    /**
     * Lists running processes with ps -few, or on Windows with tasklist from the windir directory,
     * and reports whether the rubyrep JRuby path appears in the listing. Any exception gives
     * false.
     */
    public static boolean checkProcessAlive(Long id) {
        try {
            Process process = Runtime.getRuntime().exec("ps -few");  // for linux
            if (ClientUtil.isWindows) {
                process = Runtime.getRuntime().exec(System.getenv("windir") + "\\system32\\tasklist.exe");
            }
            return isProcessAlive(process);
        } catch (Exception ex) {
            log.log(Level.INFO, ex.getMessage());
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return false;
    }

    /**
     * Reads the whole listing with line breaks dropped and looks for PMP, rubyrep and jruby joined
     * by the platform separator, for example PMP/rubyrep/jruby on Linux. The stream is read to its
     * end, so this blocks until the listing process closes its output.
     */
    public static boolean isProcessAlive(Process process) throws Exception {
        boolean isProcessAlive = false;
        StringBuilder pidInfo = new StringBuilder();

        String line;

        BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));

        while ((line = input.readLine()) != null) {
            pidInfo.append(line);
        }
        input.close();

        String processInfo = pidInfo.toString();

        String command = "PMP" + File.separator + "rubyrep" + File.separator + "jruby";

        if (processInfo.contains(command)) {
            isProcessAlive = true;
        }
        return isProcessAlive;
    }

    /**
     * Posts an AddDomainAccountJob for the given account list and resource group. The method is
     * synchronized, yet it only builds and posts the job.
     */
    public static synchronized void addDomainAccount(String userName, String resourceName, String ipaddress, ArrayList accountList, String domainName, String groupName) throws Exception {
        log.log(Level.FINEST, "Entering into addAccount ");
        log.log(Level.FINEST, "User Name : {0}", userName);
        log.log(Level.FINEST, "Resource Name : {0}", resourceName);
        log.log(Level.FINEST, "IPAddress : {0}", ipaddress);
        log.log(Level.FINEST, "Result String : {0}", accountList);
        PMPJSON jobDetails = new PMPJSON();
        jobDetails.put("USER_NAME", userName);
        jobDetails.put("RESOURCE_NAME", resourceName);
        jobDetails.put("RESOURCE_GROUP_NAME", groupName);
        jobDetails.put("IPADDRESS", ipaddress);
        jobDetails.put("DOMAIN_NAME", domainName);
        jobDetails.putArrayList("ACCOUNT_ID_LIST", accountList);
        AddDomainAccountJob job = new AddDomainAccountJob(jobDetails);
        PasstrixAPIFactory.getThreadsApi().postNewJob(job, 1);
    }

    // Escapes quotes, backslashes and cmd metacharacters in a password passed to appcmd
    public static String encodedSpecialCharForAppCmd(String password) {
        // Trailing backslashes are handled first, each doubled at the end of the result. The rest
        // is walked from the last character to the first, so each character knows whether a quote
        // follows it, and the builder is reversed at the end. Examples: x\ becomes x\\, and p^q
        // becomes p^^q.
        StringBuilder result = new StringBuilder();
        // A null password throws NullPointerException here.
        char[] passArr = password.toCharArray();
        int lastSlashCount = 0;
        String lastSlash = "";
        for (int i = passArr.length - 1; i >= 0; i--) {
            if (passArr[i] == '\\') {
                lastSlashCount += 1;
                lastSlash += "\\\\";
            } else {
                break;
            }
        }
        boolean previousQuotes = false;
        // previousQuotes stays true while the scan has just passed a quote and only backslashes
        // since, so every backslash in a run directly before a quote is expanded.
        for (int i = passArr.length - lastSlashCount - 1; i >= 0; i--) {
            result.append(passArr[i]);
            switch (passArr[i]) {
                case '<':
                case '>':
                case '(':
                case ')':
                case '&':
                case '%':
                case '^':
                case '|':
                    // The caret is appended after the character, so after reversal it precedes it:
                    // & becomes ^& and | becomes ^|.
                    result.append('^');
                    previousQuotes = false;
                    break;
                case '\\':
                    // A backslash directly before a quote becomes four backslashes after reversal;
                    // anywhere else it is left single.
                    result.append(previousQuotes ? "\\\\\\" : "");
                    break;
                case '"':
                    previousQuotes = true;
                    // A quote becomes two backslashes followed by two quotes after reversal; for
                    // example, a"b becomes a\\""b.
                    result.append("\"\\\\");
                    break;
                default:
                    previousQuotes = false;
            }
        }
        // Reversal restores the original order with each escape in front of its character, and the
        // doubled trailing backslashes are appended after.
        return result.reverse() + lastSlash;
    }

    /**
     * Accepts serverHome only if it resolves to the same canonical directory as the server.dir
     * system property, and returns that property's canonical path. A null or blank serverHome
     * means server.dir itself. An unset or blank server.dir throws IllegalStateException, and any
     * other directory throws SecurityException. getCanonicalFile resolves dot and dot-dot
     * segments, so server/bin/.. is accepted for server.
     */
    private static String validateRubyrepServerHome(String serverHome) throws Exception {
        String trustedServerDir = PasstrixliteUtil.getSystemProperty("server.dir");
        if ((trustedServerDir == null) || trustedServerDir.trim().isEmpty()) {
            throw new IllegalStateException("Server home is not configured");
        }
        File trustedServerDirFile = new File(trustedServerDir).getCanonicalFile();
        String candidateValue = serverHome != null ? serverHome.trim() : "";
        File candidateServerHome = candidateValue.isEmpty() ? trustedServerDirFile : new File(candidateValue).getCanonicalFile();
        if (!trustedServerDirFile.equals(candidateServerHome)) {
            throw new SecurityException("Untrusted serverHome passed for rubyrep execution");
        }
        return trustedServerDirFile.getPath();
    }

}
