/*
 * Runs a bulk password reset over an array of resource ids or over a map from resource id to
 * account ids, records each account's outcome in a shared BulkPasswordChangeDetails, and then
 * mails an HTML report built from those outcomes. Both changePassword overloads open a task audit
 * and sort each resource into a with-sync or without-sync list. Accounts are reset through
 * resetPasswordForAccount, reached through resetPasswordForResource in the array form. Only after
 * the loop do the overloads store the lists and end time, send the mail and close the audit.
 * resetPasswordForAccount files each account into the details object's reset list, triggered map
 * or failed maps. constructReportDetails later reads those same collections to fill placeholders
 * in a template file, while the group helpers build the resource-to-accounts map and
 * getUniqueEmailIdList gathers the report recipients.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.ChangePassword;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MailTemplateConstants;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PasswordHandler;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.probe.AppGatewayServerUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds only static methods and keeps no state of its own, so all context for a run travels in the
 * BulkPasswordChangeDetails passed to each call.
 */
public class BulkPasswordChangeUtil
{
    private static Logger log = Logger.getLogger(BulkPasswordChangeUtil.class.getName());

    public BulkPasswordChangeUtil()
    {
    }

    /**
     * To change the password for grouped resources.
     */
    public static void changePassword(String[] resourceIds, String unique, String newPassword, String resetReason, String remote, String loginUserName, Long loginUserId, String ipAddr, String pviewStatus, BulkPasswordChangeDetails bpcDetails) throws Exception
    {
        // A null array skips everything: no audit, no timing and no mail. An empty array still
        // opens and finishes the audit and sends a report whose loop-based counts are zero.
        if (resourceIds != null)
        {
            // The start time and login user are stored before any reset. constructReportDetails
            // needs the start time for the time taken, and resetPasswordForAccount reads the login
            // user id for its access check.
            Date sTime = Calendar.getInstance().getTime();
            bpcDetails.setStartTime(sTime);
            bpcDetails.setLoginUserName(loginUserName);
            bpcDetails.setLoginUserId(loginUserId);
            bpcDetails.setClientIpAddr(ipAddr);

            // The returned id is kept to close this same audit entry once the mail has been sent.
            Long taskAuditId = AuditUtils.taskAudit_Start(AuditConstants.bulkPasswordReset, bpcDetails.getLoginUserName(), AuditConstants.bulkPasswordReset, MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Bulk_Password_Reset"));

            int length = resourceIds.length;
            // Counts every id passed in, including resources that later land in the without-sync
            // list and get no reset.
            bpcDetails.setResourceIdCount(length);

            ArrayList resIdListWithSync = new ArrayList();
            ArrayList resIdListWithoutSync = new ArrayList();
            // Sums the accounts of every resource whether or not it is synced. For example, two
            // resources with 3 and 4 accounts give 7.
            int totalAccounts = 0;

            for (int i = 0; i < length; i++)
            {
                // A non-numeric id makes the Long constructor throw NumberFormatException, which
                // ends the run after the audit has already been opened.
                Long resourceId = new Long(resourceIds[i]);
                ArrayList accountIdList = PMPNotificationUtils.getResAccountIds(resourceId);
                if (accountIdList != null) {
                    totalAccounts += accountIdList.size();
                }

                String resourceName = PersistenceHandler.getResourceName(resourceId);
                boolean isRemote = false, isUnique = false;
                // Any non-null remote value, even an empty one, selects remote mode. Only the
                // exact values "1" and "5" select unique mode. Both flags are the same on every
                // pass, so rewriting them each time stores the same values.
                if (remote != null) {
                    isRemote = true;
                }
                if ((unique != null) && ("1".equals(unique) || "5".equals(unique))) {
                    isUnique = true;
                }
                bpcDetails.setRemote(isRemote);
                bpcDetails.setUnique(isUnique);

                // Sync decision: local mode (remote null) forces sync on, and the three store OS
                // types force it off regardless. For example, remote set on a resource with sync
                // gives true, while remote null on a "Key Store" still gives false.
                String osType = PersistenceHandler.getOSType(resourceId);
                boolean isSyncAvailable = PasswordRotationUtil.isResourceSyncAvailable(resourceId);
                if (!isRemote) {
                    isSyncAvailable = true;
                }
                if (osType.equals("File Store") || osType.equals("Key Store") || osType.equals("License Store")) {
                    isSyncAvailable = false;
                }
                boolean isBRFlag = false;
                if (isSyncAvailable)
                {
                    if (isSyncAvailable) {
                        // Because the flag copies isRemote, resetPasswordForAccount takes its
                        // remote-change branch only for remote runs.
                        isBRFlag = isRemote;
                    }
                    // The resource is listed as synced before the gateway check, so a
                    // gateway-disabled resource still counts in the with-sync list.
                    resIdListWithSync.add(resourceId);
                    // A disabled gateway writes one failure audit with "N/A" as the account and
                    // resets nothing. Its accounts then appear in none of the success, triggered
                    // or failed collections.
                    if(AppGatewayServerUtils.isGatewayDisabled(resourceId))
                    {
                    	PersistenceHandler.appgatewayResourceAudit(resourceName, "N/A", loginUserName, ipAddr, AuditConstants.passwordChangeFailed, I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.AppGateway_disabled" ), null );
                    }
                    else
                    {
                    // Resets every accessible account of this resource and adds its accounts to
                    // the details object's counts and account map.
                    resetPasswordForResource(resourceId, resourceName, loginUserName, ipAddr, newPassword, isBRFlag, isUnique, resetReason, pviewStatus, bpcDetails);
                    }
                }
                else {
                    // Resources without sync get no reset. The report lists them as not supported.
                    resIdListWithoutSync.add(resourceId);
                }
            }
            // Set only after the loop, so the total covers every resource in the array.
            bpcDetails.setAccountIdCount(totalAccounts);

            bpcDetails.setResIdListWithSync(resIdListWithSync);
            bpcDetails.setResIdListWithoutSync(resIdListWithoutSync);

            Date endTime = Calendar.getInstance().getTime();
            bpcDetails.setEndTime(endTime);

            // The report is sent before the audit is finished. An exception from the mail step
            // propagates, and taskAudit_Finish is then never reached.
            sendEmailNotification(bpcDetails);

            AuditUtils.taskAudit_Finish(taskAuditId, I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success"), AuditConstants.bulkPasswordReset, AuditConstants.bulkPasswordReset, MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Bulk_Password_Reset"));

        }
    }

    /**
     * To change the password for selected accounts.
     */
    public static void changePassword(HashMap accIdHashMap, String unique, String newPassword,
                                      String resetReason, String remote, String loginUserName,
                                      Long loginUserId, String ipAddr, String pviewStatus, BulkPasswordChangeDetails bpcDetails) throws Exception
    {

        // A null or empty map skips the run entirely, with no audit and no mail.
        if ((accIdHashMap != null) && !accIdHashMap.isEmpty())
        {
            Long taskAuditId = AuditUtils.taskAudit_Start(AuditConstants.bulkPasswordReset, bpcDetails.getLoginUserName(), AuditConstants.bulkPasswordReset, MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Bulk_Password_Reset"));

            Date sTime = Calendar.getInstance().getTime();
            bpcDetails.setStartTime(sTime);
            bpcDetails.setLoginUserName(loginUserName);
            bpcDetails.setLoginUserId(loginUserId);
            bpcDetails.setClientIpAddr(ipAddr);

            boolean isRemote = false;
            boolean isUnique = false;
            if (remote != null) {
                isRemote = true;
            }
            if ((unique != null) && ("1".equals(unique) || "5".equals(unique))) {
                isUnique = true;
            }
            bpcDetails.setRemote(isRemote);
            bpcDetails.setUnique(isUnique);
            // The map is kept so constructReportDetails can walk each resource's accounts when it
            // builds the success and not-supported rows.
            bpcDetails.setAccIdHashMap(accIdHashMap);

            Set keys = accIdHashMap.keySet();
            // The resource count is the number of keys, so a resource whose list is empty still
            // counts as one.
            int resourceIdCount = keys.size();
            int accountIdCount = 0;
            // updatedPasswordCount counts the accounts attempted on synced resources, while
            // accountIdCount counts every account. For example, resource A (synced, 3 accounts)
            // and resource B (no sync, 2 accounts) give 3 and 5.
            int updatedPasswordCount = 0;

            bpcDetails.setResourceIdCount(resourceIdCount);

            Iterator itr = keys.iterator();
            ArrayList resIdListWithSync = new ArrayList();
            ArrayList resIdListWithoutSync = new ArrayList();
            while (itr.hasNext())
            {
                // Keys must be Long values; a key of any other type throws ClassCastException
                // here.
                Long resourceId = (Long)itr.next();

                String osType = PersistenceHandler.getOSType(resourceId);
                boolean isSyncAvailable = PasswordRotationUtil.isResourceSyncAvailable(resourceId);
                if (!isRemote) {
                    isSyncAvailable = true;
                }

                ArrayList accIdList = (ArrayList)accIdHashMap.get(resourceId);
                // The store OS types override the sync flag after the list lookup, matching the
                // rule in the array overload.
                if (osType.equals("File Store") || osType.equals("Key Store") || osType.equals("License Store")) {
                    isSyncAvailable = false;
                }
                boolean isBRFlag = false;
                if (isSyncAvailable)
                {
                    if (isSyncAvailable) {
                        isBRFlag = isRemote;
                    }
                    resIdListWithSync.add(resourceId);
                    // A synced resource with a null or empty list is still listed as synced, but
                    // no account is attempted.
                    if ((accIdList != null) && !accIdList.isEmpty())
                    {
                        for (int i = 0; i < accIdList.size(); i++)
                        {
                            Long accountId = (Long)accIdList.get(i);
                            // Both counters grow before the gateway check. An account skipped for
                            // a disabled gateway therefore counts as attempted, and the report's
                            // derived failed figure absorbs it.
                            updatedPasswordCount++;
                            accountIdCount++;
                            // Here the gateway check runs per account, so a disabled gateway
                            // produces one audit entry per account, each with that account's name.
                            if(AppGatewayServerUtils.isGatewayDisabled(resourceId))
                            {
                            	PersistenceHandler.appgatewayResourceAudit(PersistenceHandler.getResourceName(resourceId), PMPUtils.getAccountName(accountId), loginUserName, ipAddr, AuditConstants.passwordChangeFailed, I18NUserUtil.getMsg("jsp.xmlhttp.AjaxResponse.AppGateway_disabled" ), null );
                            }
                            else
                            {
                            resetPasswordForAccount(resourceId, accountId, loginUserName, ipAddr, newPassword, isBRFlag, isUnique, resetReason, pviewStatus, bpcDetails);
                            }
                        }
                    }
                }
                else
                {
                    // Accounts of unsynced resources add to the total but not to the attempted
                    // count; a null list adds nothing.
                    if (accIdList != null)
                    {
                        int cnt = accIdList.size();
                        accountIdCount += cnt;
                    }
                    resIdListWithoutSync.add(resourceId);
                }
            }

            bpcDetails.setResIdListWithSync(resIdListWithSync);
            bpcDetails.setResIdListWithoutSync(resIdListWithoutSync);

            Date endTime = Calendar.getInstance().getTime();
            bpcDetails.setEndTime(endTime);
            // Counts are written after the loop, so the report sees the final totals for all keys.
            bpcDetails.setAccountIdCount(accountIdCount);
            bpcDetails.setUpdatedPasswordCount(updatedPasswordCount);

            sendEmailNotification(bpcDetails);
            AuditUtils.taskAudit_Finish(taskAuditId, I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success"), AuditConstants.bulkPasswordReset, AuditConstants.bulkPasswordReset, MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Bulk_Password_Reset"));
        }
    }

    /**
     * Send Email notification regarding bulk password change.
     * @param bpcDetails - details of the bulk password change and the recipients to notify
     */
    public static void sendEmailNotification(BulkPasswordChangeDetails bpcDetails) throws Exception
    {
        // Recipients are gathered first. With an empty list the template is still read and filled,
        // but no mail is sent.
        ArrayList emailIdList = getUniqueEmailIdList(bpcDetails);
        String messageStr = "";
        String home = PasstrixliteUtil.getSystemProperty("server.dir");
        Long userId = bpcDetails.getLoginUserId();

        // The login user's language and country pick which translated report template to use.
        String langCode = I18NUtil.getUserLanguageCode(userId);
        String countryCode = I18NUtil.getCountryCode(langCode);

        String fileName = "password_reset_report.html";
        // The edition decides which web application folder under the server directory holds the
        // templates.
        String pmpORPamPath = FeatureEditionMapper.isPAM() ? "PAM360"  : "PassTrix" ;

        // A country other than "US" switches to a localized name. For example, language "fr" with
        // country "FR" gives password_reset_report_fr_FR.html. A null country or "US" keeps the
        // default file.
        if (countryCode != null && !"US".equals(countryCode))
        {
            fileName = "password_reset_" + "report_" + langCode + "_" + countryCode + ".html";
        }

        String filePath = home + File.separator + "webapps" + File.separator + pmpORPamPath +  File.separator + "html" + File.separator + fileName;
        File file = new File(filePath);
        // The path check must pass before any file is read. When it fails, only an info line is
        // logged and no mail goes out.
        if (PMPCodeViolationCheck.isFileAccessAllowed(home + File.separator + "webapps" + File.separator + pmpORPamPath +  File.separator + "html" + File.separator, filePath, false))
        {
            // A missing localized file falls back to the default template. If the default is
            // missing too, FileReader throws FileNotFoundException and the method ends with that
            // exception.
            if (file.exists())
            {
                FileReader fr = new FileReader(file);
                BufferedReader br = new BufferedReader(fr);
                String str = br.readLine();
                while (str != null)
                {
                    // Lines are appended with no separator, so line breaks in the template are
                    // dropped and each line joins the next directly.
                    messageStr += str;
                    str = br.readLine();
                }
            }
            else
            {
                fileName = "password_reset_report.html";
                filePath = home + File.separator + "webapps" + File.separator + pmpORPamPath +  File.separator + "html" + File.separator + fileName;
                file = new File(filePath);
                FileReader fr = new FileReader(file);
                BufferedReader br = new BufferedReader(fr);
                String str = br.readLine();
                while (str != null)
                {
                    messageStr += str;
                    str = br.readLine();
                }
            }
            // Placeholders are filled once, and the same body is reused for every recipient. Only
            // the greeting differs per mail.
            messageStr = constructReportDetails(messageStr, bpcDetails);

            String subject = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Password_reset_report");
            int len = emailIdList.size();
            String emailAddress = null;
            // A single-slot array is reused, so each send goes to exactly one address.
            String[] toAddress = new String[1];
            String emailUserName = null;
            for (int i = 0; i < len; i++)
            {
                emailAddress = (String)emailIdList.get(i);
                emailUserName = PMPNotificationUtils.getUserNameFromMailId(emailAddress);
                // When no user name is found for the address, the text before the first '@' is
                // used as the greeting name. Without an '@', the name stays as returned.
                if (((emailUserName == null) || ((emailUserName != null) && ("".equals(emailUserName)))) && ((emailAddress != null) && (emailAddress.indexOf("@") != -1)))
                {
                    String[] val2 = emailAddress.split("@");
                    emailUserName = val2[0];
                }
                // The greeting name is HTML-escaped because it comes from stored user data or the
                // address itself.
                String messageWithFirstName = "<span style=\"padding-bottom:20px; font:Bold 12px  Open Sans;color:#000000; line-height:25px;\">Hi " + escapeHtml(emailUserName) + ",</span>" + messageStr;
                toAddress[0] = emailAddress;
                System.out.println("Going to send mail from bulk password reset ...");
                // Null entries and the literal "Not Applicable" are skipped without a send.
                if ((emailAddress != null) && !"Not Applicable".equals(emailAddress))
                {
                    ClientUtil.sendMail(toAddress, subject, messageWithFirstName, null, "text/html;charset=UTF-8");
                }
            }
        }
        else
        {
            log.log(Level.INFO, "Incorrect path or access permission for file is restricted");
        }

    }

    /**
     * Fills the template's percent-delimited placeholders one replaceAll at a time and returns the
     * finished HTML body. The placeholder patterns hold no regex metacharacters. The generated row
     * blocks go through Matcher.quoteReplacement, so a '$' or backslash in those rows is kept
     * literally.
     */
    public static String constructReportDetails(String message, BulkPasswordChangeDetails bpcDetails) throws Exception
    {
        // Formats times as day name, day, month name, year and 24-hour time, in the JVM's default
        // locale.
        SimpleDateFormat dateformat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
        String msgString = message;

        String createdUser = bpcDetails.getLoginUserName();
        // The creator's name is escaped before insertion and is reused below as the owner value.
        msgString = msgString.replaceAll("%_CREATED_USER_%", escapeHtml(createdUser));

        Date startTime = bpcDetails.getStartTime();
        String startTimeStr = dateformat.format(startTime);
        msgString = msgString.replaceAll("%_START_TIME_%", startTimeStr);

        Date endTime = bpcDetails.getEndTime();
        String endTimeStr = dateformat.format(endTime);
        msgString = msgString.replaceAll("%_COMPLETED_TIME_%", endTimeStr);

        long ms = 0;
        long secs = 0;
        long mins = 0;
        long hrs = 0;
        // Worked example: 3,725,000 ms gives 3725 s. That splits into 62 min and 5 s, and then
        // into 1 h and 2 min, producing "1 hours 2 minutes 5 seconds".
        ms=endTime.getTime() - startTime.getTime();
        secs = ms / 1000;
        if (secs > 60) {
            mins = secs / 60;
            secs %= 60;
        }
        if (mins > 60) {
            hrs = mins / 60;
            mins %= 60;
        }
        String timeTaken = hrs + " hours " + mins + " minutes " + secs + " seconds";
        msgString = msgString.replaceAll("%_TIME_TAKEN_%", timeTaken);

        String[] groupIds = bpcDetails.getGroupIds();
        String groupStr = "N/A";
        boolean isRemote = false;
        isRemote = bpcDetails.isRemote();

        // Group ids are resolved to escaped names and joined with ", ", so two groups read "Alpha,
        // Beta". A null array leaves "N/A", and a non-numeric id throws NumberFormatException.
        if (groupIds != null)
        {
            int len = groupIds.length;
            for (int i = 0; i < len; i++)
            {
                String groupId = groupIds[i];
                Long grouplongid = new Long(groupId);
                String groupName = escapeHtml(PMPUtils.getGroupName(grouplongid));
                if (i == 0)
                {
                    groupStr = groupName;
                }
                else
                {
                    groupStr = groupStr + ", " + groupName;
                }
            }
        }
        msgString = msgString.replaceAll("%_RESOURCE_GROUPS_%", groupStr);
        msgString = msgString.replaceAll("%_OWNER_%", escapeHtml(createdUser));

        int resourceIdCount = bpcDetails.getResourceIdCount();
        String resCntStr = "" + resourceIdCount;
        msgString = msgString.replaceAll("%_NO_OF_RESOURCES_%", resCntStr);

        int accountIdCount = bpcDetails.getAccountIdCount();
        String accCntStr = "" + accountIdCount;
        msgString = msgString.replaceAll("%_NO_OF_PASSWORDS_%", accCntStr);

        int updatePwdsCnt = bpcDetails.getUpdatedPasswordCount();
        String noOfUpdatedPasswords = "" + updatePwdsCnt;
        msgString = msgString.replaceAll("%_NO_OF_UPDATED_PASSWORDS_%", noOfUpdatedPasswords);

        ArrayList passwordResetList = bpcDetails.getPasswordResetList();
        HashMap triggeredAccounts = bpcDetails.getTriggeredAccounts();

        // The failed figure is derived rather than counted: attempted minus reset minus triggered.
        // For example, 10 attempted, 7 reset and 2 triggered give 1 failed.
        int pResCount = passwordResetList.size();
        int pTgrCount = triggeredAccounts.size();
        int failedCount = updatePwdsCnt - pResCount - pTgrCount;

        int percentage = 0;
        int perTriggered = 0;
        int perFailed = 0;

        // Guards the divisions; with no attempts every percentage stays 0. Integer division
        // truncates, so 1 of 3 shows 33%.
        if (updatePwdsCnt > 0)
        {
            percentage = (pResCount * 100) / updatePwdsCnt;
            perTriggered = (pTgrCount * 100) / updatePwdsCnt;
            perFailed = (failedCount * 100) / updatePwdsCnt;
        }

        String pResCountStr = pResCount + " <span style=\"font:11px Open Sans;line-height:20px;color:#999999;\">( " + percentage + "% )</span>";
        String failedCountStr = failedCount + " <span style=\"font:11px Open Sans;line-height:20px;color:#FF0000;\">( " + perFailed + "% )</span>";

        msgString = msgString.replaceAll("%_NO_OF_PASSWORDS_UPDATED_SUCCESSFULLY_%", pResCountStr);
        msgString = msgString.replaceAll("%_NO_OF_PASSWORD_FAILED_%", failedCountStr);

        // With no triggered accounts, the triggered count placeholder is left in place and its
        // block is given display:none instead.
        if (pTgrCount != 0)
        {
            String pTgrCountStr = pTgrCount + " <span style=\"font:11px Open Sans;line-height:20px;color:#999999;\">( " + perTriggered + "% )</span>";
            msgString = msgString.replaceAll("%_NO_OF_PASSWORDS_CHANGE_TRIGGERED_%", pTgrCountStr);
            msgString = msgString.replaceAll("%_PASSWORDS_CHANGE_TRIGGERED_BLOCK_%", "");
        }
        else {
            msgString = msgString.replaceAll("%_PASSWORDS_CHANGE_TRIGGERED_BLOCK_%", "display:none");
        }
        // The mode text follows the remote flag stored by changePassword.
        if (isRemote) {
            msgString = msgString.replaceAll("%_PWD_CHANGE_MODE_%", MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Remote__Password_changed_in"));
        }
        else {
            msgString = msgString.replaceAll("%_PWD_CHANGE_MODE_%", MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Local__Password_changed_in"));
        }

        HashMap accIdHashMap = bpcDetails.getAccIdHashMap();
        ArrayList resIdListWithSync = bpcDetails.getResIdListWithSync();
        ArrayList resIdListWithoutSync = bpcDetails.getResIdListWithoutSync();
        HashMap resourceNameMap = bpcDetails.getResourceNameMap();
        HashMap accountNameMap = bpcDetails.getAccountNameMap();

        // Resource and account names for success rows come from the maps that
        // resetPasswordForAccount fills, so only accounts that passed through it have names.
        int syncLen = resIdListWithSync.size();
        String pwdResetSuccessStr ="";
        StringBuffer sb = new StringBuffer();
        // A null account map skips the whole success section. A resource in the with-sync list
        // with no account list in the map adds no rows.
        for (int i = 0; (i < syncLen) && (accIdHashMap != null); i++)
        {
            Long resourceId = (Long)resIdListWithSync.get(i);
            ArrayList accIdList = (ArrayList)accIdHashMap.get(resourceId);
            int aLen = (accIdList == null) ? 0 : accIdList.size();

            for (int j = 0; j < aLen; j++)
            {
                Long accountId = (Long)accIdList.get(j);
                // Only accounts recorded in the reset list become success rows. Triggered and
                // failed accounts of the same resource are listed in their own sections.
                if (passwordResetList.contains(accountId))
                {
                    String resourceName = (String)resourceNameMap.get(resourceId);
                    String accountName = (String)accountNameMap.get(accountId);

                    sb.append("<tr style=\"font:11px Open Sans;line-height:20px;\">");
                    sb.append("    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\">" + escapeHtml(resourceName) + "</td>");
                    sb.append("    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">" + escapeHtml(accountName) + "</td>");
                    sb.append("</tr>");
                }
            }
        }
        pwdResetSuccessStr = sb.toString();

        // An empty row block hides the whole success section through its style placeholder.
        if (pwdResetSuccessStr.equals(""))
        {
            msgString = msgString.replaceAll("%_PWD_SUCCESS_UPDATE_%", "display:none");
        }
        else {
            msgString = msgString.replaceAll("%_PWD_SUCCESS_UPDATE_%", "");
        }
        msgString = msgString.replaceAll("%_UPDATED_PASSWORD_ROWS_%", Matcher.quoteReplacement(pwdResetSuccessStr));

        int wSyncLen = resIdListWithoutSync.size();
        StringBuffer sb1 = new StringBuffer();
        // Not-supported rows list every account of each unsynced resource. Names are read from
        // persistence because resetPasswordForAccount never ran for these accounts, so the name
        // maps hold no entry for them.
        for (int i = 0; (i < wSyncLen) && (accIdHashMap != null); i++)
        {
            Long resourceId = (Long)resIdListWithoutSync.get(i);
            ArrayList accIdListWS = (ArrayList)accIdHashMap.get(resourceId);
            if (accIdListWS != null)
            {
                int len1 = accIdListWS.size();
                for (int j = 0; j < len1; j++)
                {
                    Long accountId = (Long)accIdListWS.get(j);
                    String resourceName = PersistenceHandler.getResourceName(resourceId);
                    String accountName = PMPUtils.getAccountName(accountId);
                    sb1.append("<tr style=\"font:11px Open Sans;line-height:20px;\">");
                    sb1.append("    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\">" + escapeHtml(resourceName) + "</td>");
                    sb1.append("    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">" + escapeHtml(accountName) + "</td>");
                    sb1.append("</tr>");
                }
            }
        }

        String notSupportedRows = "";
        notSupportedRows = sb1.toString();

        // As with the success section, no rows means the not-supported section is hidden.
        if (notSupportedRows.equals(""))
        {
            msgString = msgString.replaceAll("%_NOSYNC_PASSWORD_UPDATE_%", "display:none");
        }
        else {
            msgString = msgString.replaceAll("%_NOSYNC_PASSWORD_UPDATE_%", "");
        }
        msgString = msgString.replaceAll("%_NOSYNC_PASSWORD_ROWS_%", Matcher.quoteReplacement(notSupportedRows));

        HashMap failedAccounts = bpcDetails.getFailedAccounts();
        HashMap failedMessages = bpcDetails.getFailedMessages();

        // failedAccounts maps account id to resource id, so each failed account yields exactly one
        // row, whatever its resource.
        Set fkeys = failedAccounts.keySet();
        Iterator fItr = fkeys.iterator();
        StringBuffer sb2 = new StringBuffer();

        while (fItr.hasNext())
        {
            Long accountId = (Long)fItr.next();
            Long resourceId = (Long)failedAccounts.get(accountId);
            String resourceName = (String)resourceNameMap.get(resourceId);
            String accountName = (String)accountNameMap.get(accountId);
            String errMessage = (String)failedMessages.get(accountId);
            sb2.append("<tr style=\"font:11px Open Sans;line-height:20px;\">");
            sb2.append("    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" valign=\"top\" >" + escapeHtml(resourceName) + "</td>");
            sb2.append("    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\" valign=\"top\" >" + escapeHtml(accountName) + "</td>");
            // The error text is inserted unescaped, so markup such as the line break built for
            // AGENT_DROPPED renders in the mail.
            sb2.append("    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#FF0000;border-bottom:1px solid #cccccc;\" valign=\"top\" >" + errMessage + "</td>");
            sb2.append("</tr>");
        }
        String failedRowsStr = "";
        failedRowsStr = sb2.toString();

        // The failed section is hidden when no account reached the failed maps, even if the
        // derived failed count above is non-zero.
        if (failedRowsStr.equals(""))
        {
            msgString = msgString.replaceAll("%_PWD_FAILED_UPDATE_%", "display:none");
        }
        else {
            msgString = msgString.replaceAll("%_PWD_FAILED_UPDATE_%", "");
        }
        msgString = msgString.replaceAll("%_FAILED_PASSWORD_ROWS_%", Matcher.quoteReplacement(failedRowsStr));

        // Triggered rows use the same account-to-resource map shape as failed rows, with names
        // from the same lookup maps.
        Set tkeys = triggeredAccounts.keySet();
        Iterator tItr = tkeys.iterator();
        StringBuffer sb3 = new StringBuffer();

        while (tItr.hasNext())
        {
            Long accountId = (Long)tItr.next();
            Long resourceId = (Long)triggeredAccounts.get(accountId);
            String resourceName = (String)resourceNameMap.get(resourceId);
            String accountName = (String)accountNameMap.get(accountId);
            sb3.append("<tr style=\"font:11px Open Sans;line-height:20px;\">");
            sb3.append("    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\">" + escapeHtml(resourceName) + "</td>");
            sb3.append("    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">" + escapeHtml(accountName) + "</td>");
            sb3.append("</tr>");
        }
        String triggeredRowsStr = "";
        triggeredRowsStr = sb3.toString();

        if (triggeredRowsStr.equals(""))
        {
            msgString = msgString.replaceAll("%_PWD_TRIGGERED_UPDATE_%", "display:none");
        }
        else {
            msgString = msgString.replaceAll("%_PWD_TRIGGERED_UPDATE_%", "");
        }
        msgString = msgString.replaceAll("%_TRIGGERED_PASSWORD_ROWS_%", Matcher.quoteReplacement(triggeredRowsStr));

        return msgString;
    }

    /**
     * Combines two optional recipient sources: users or user groups selected in the run's
     * notification settings, and addresses typed in directly. Each source is enabled by its own
     * "on" check. Every merge goes through addEmailIdtoList, so an address appears once, at its
     * first position.
     */
    public static ArrayList getUniqueEmailIdList(BulkPasswordChangeDetails bpcDetails) throws Exception
    {
        ArrayList finalList = new ArrayList();
        String emailIdCheck = bpcDetails.getEmailIdCheck();
        String[] emailIds = bpcDetails.getEmailIds();

        String otherUsers = bpcDetails.getOtherUsersCheck();
        if ((otherUsers != null) && otherUsers.equals("on"))
        {
            String notifyUserCheck = bpcDetails.getNotifyCheck();
            Boolean notifyUsrAndUsrGrp = bpcDetails.getNotifyUserAndUserGrp();
            ArrayList notifyEmailIds = new ArrayList();
            // "notifyuser": each entry is a numeric user id, and its stored email is added unless
            // already present. A non-numeric id throws NumberFormatException.
            if ((notifyUserCheck != null) && notifyUserCheck.equals("notifyuser"))
            {
                String[] notifiedUsers = bpcDetails.getNotifiedUsers();
                if (notifiedUsers != null)
                {
                    int len = notifiedUsers.length;
                    Long userId = new Long(0L);
                    for (int i = 0; i < len; i++)
                    {
                        userId = Long.valueOf(notifiedUsers[i]);
                        String emailId = PersistenceHandler.getEmail(userId);
                        if (!notifyEmailIds.contains(emailId)) {
                            notifyEmailIds.add(emailId);
                        }
                    }
                }
                finalList = addEmailIdtoList(finalList, notifyEmailIds);
            }
            else if ((notifyUserCheck != null) && notifyUserCheck.equals("notifyusergroup"))
            {
                String[] notifiedUserGroup = bpcDetails.getNotifiedUserGroups();
                ArrayList userGrpIdList = new ArrayList();
                if (notifiedUserGroup != null)
                {
                    int len = notifiedUserGroup.length;
                    for (int i = 0; i < len; i++)
                    {
                        String userGroupId = notifiedUserGroup[i];
                        userGrpIdList.add(new Long(userGroupId));
                    }
                    ArrayList usrIdList = PMPNotificationUtils.getUserIdFrmUserGrpId(userGrpIdList);
                    int size = usrIdList.size();
                    ArrayList usrEmailList = new ArrayList();
                    for (int j = 0; j < size; j++)
                    {
                        Long userId = (Long)usrIdList.get(j);
                        String emailId = PersistenceHandler.getEmail(userId);
                        usrEmailList.add(emailId);
                    }
                    finalList = addEmailIdtoList(finalList, usrEmailList);
                }
            }
            else if (notifyUsrAndUsrGrp.booleanValue())
            {
                String[] notifiedUsers = bpcDetails.getNotifiedUsers();
                if ((bpcDetails.getNotifyUser().booleanValue()) && (notifiedUsers != null))
                {
                    int len = notifiedUsers.length;
                    for (int i = 0; i < len; i++)
                    {
                        Long userId = Long.valueOf(notifiedUsers[i]);
                        String emailId = PersistenceHandler.getEmail(userId);
                        if (!notifyEmailIds.contains(emailId)) {
                            notifyEmailIds.add(emailId);
                        }
                    }
                }

                String[] notifiedUserGroup = bpcDetails.getNotifiedUserGroups();
                if ((bpcDetails.getNotifyUserGrp().booleanValue()) && (notifiedUserGroup != null))
                {
                    int len = notifiedUserGroup.length;
                    ArrayList userGrpIdList = new ArrayList();
                    for (int i = 0; i < len; i++)
                    {
                        // Unlike the "notifyusergroup" branch, entries here are group names,
                        // resolved to ids through getUserGroupId.
                        String userGroupName = notifiedUserGroup[i];
                        userGrpIdList.add(PersistenceHandler.getUserGroupId(userGroupName));
                    }
                    ArrayList usrIdList = PMPNotificationUtils.getUserIdFrmUserGrpId(userGrpIdList);
                    int size = usrIdList.size();
                    for (int j = 0; j < size; j++)
                    {
                        Long userId = (Long)usrIdList.get(j);
                        String emailId = PersistenceHandler.getEmail(userId);
                        notifyEmailIds.add(emailId);
                    }
                }
                finalList = addEmailIdtoList(finalList, notifyEmailIds);
            }
        }

        // Typed addresses are added as given, with no format check. Repeats of addresses already
        // gathered are dropped by the merge.
        if ((emailIdCheck != null) && (emailIdCheck.equals("on")) && (emailIds != null) && (emailIds.length != 0))
        {
            ArrayList emailIdList = new ArrayList();
            String[] maildIdArr = emailIds;
            int len = maildIdArr.length;
            for (int i = 0; i < len; i++)
            {
                String emailId = maildIdArr[i];
                emailIdList.add(emailId);
            }
            finalList = addEmailIdtoList(finalList, emailIdList);
        }
        return finalList;
    }

    /**
     * Appends each entry of newList that finalList lacks, keeping first-seen order, and returns
     * the same finalList object after changing it. If either list is null, nothing is added.
     * Matching uses String equals, so addresses differing only in letter case are both kept.
     */
    public static ArrayList addEmailIdtoList(ArrayList finalList, ArrayList newList) throws Exception
    {
        if ((finalList != null) && (newList != null))
        {
            int len = newList.size();
            for (int i = 0; i < len; i++)
            {
                String emailId = (String)newList.get(i);
                if (!finalList.contains(emailId)) {
                    finalList.add(emailId);
                }
            }
        }
        return finalList;
    }

    /**
     * To get the HashMap with the key as resourceId and the value as ArrayList containing accountIds
     * @param groupId The Ids of resource groups containing resources and resource accounts
     */
    public static HashMap getAccountIdMap(Long userId, String[] groupId) throws Exception
    {
        // Merges the per-group maps into one map with no repeated account per resource. For
        // example, group 1 giving R→[a1,a2] and group 2 giving R→[a2,a3] yields R→[a1,a2,a3].
        HashMap accIdHash = new HashMap();
        if (groupId != null)
        {
            int count = groupId.length;
            for (int i = 0; i < count; i++)
            {
                Long grpId = new Long(groupId[i]);
                HashMap accIdMap = getResourceIdList(userId, grpId);
                Set keys = accIdMap.keySet();
                int length = keys.size();
                Object[] resourceIds = keys.toArray();
                for (int j = 0; j < length; j++)
                {
                    Long resourceId = (Long)resourceIds[j];
                    // The merge adds to the list object already stored for this resource, which is
                    // the list taken from an earlier group's map. The put stores that same object
                    // back.
                    if (accIdHash.containsKey(resourceId))
                    {
                        ArrayList list = (ArrayList)accIdHash.get(resourceId);
                        ArrayList list1 = (ArrayList)accIdMap.get(resourceId);
                        for (int k = 0; k < list1.size(); k++)
                        {
                            Long accountId = (Long)list1.get(k);
                            if (!list.contains(accountId)) {
                                list.add(accountId);
                            }
                        }
                        accIdHash.put(resourceId, list);
                    }
                    else
                    {
                        // The first group to contain a resource supplies its list by reference,
                        // and later groups extend that same list.
                        accIdHash.put(resourceId, accIdMap.get(resourceId));
                    }
                }
            }
        }

        return accIdHash;
    }

    /**
     * A null user or group returns an empty map. Criteria groups are resolved through the
     * user-specific share query. Other groups take every account of each member resource, and
     * userId plays no part in that branch.
     */
    private static HashMap getResourceIdList(Long userId, Long grpId) throws Exception
    {
        HashMap accIdMap = new HashMap();
        ArrayList resourceIdList = new ArrayList();
        if ((userId != null) && (grpId != null))
        {
            boolean isCriteriaGroup = PersistenceHandler.isCriteriaGroup(grpId);
            if (isCriteriaGroup)
            {
                accIdMap = getCriGrpAccIds(userId, grpId);
            }
            else
            {
                resourceIdList = PMPNotificationUtils.getResIdsOfGroups(grpId);
                int length = resourceIdList.size();
                for (int i = 0; i < length; i++)
                {
                    Long resourceId = (Long)resourceIdList.get(i);
                    ArrayList list = PersistenceHandler.getAccountId(resourceId.longValue());
                    accIdMap.put(resourceId, list);
                }
            }
        }

        return accIdMap;
    }

    /**
     * Wraps the user's group share query in a derived table and selects resource and account id
     * grouped by both, so each pair comes back once. It then collects the pairs into a map from
     * resource id to the list of its account ids.
     */
    public static HashMap getCriGrpAccIds(Long userId, Long resGrpId) throws Exception
    {
        SelectQuery passwordSubQuery = PasswordHandler.getPasswordGroupQueryGroupShareType(userId, resGrpId);
        String derivedTableName = "Ptrx_DummyPasswords";
        final DerivedTable derivedTable = new DerivedTable(derivedTableName, passwordSubQuery);
        SelectQuery passwordQuery = new SelectQueryImpl(derivedTable);
        passwordQuery.addSelectColumn(com.adventnet.ds.query.Column.getColumn(derivedTableName, "PTRX_RID"));
        passwordQuery.addSelectColumn(com.adventnet.ds.query.Column.getColumn(derivedTableName, "PTRX_AID"));

        List<GroupByColumn> groupColumnList = new ArrayList<>();
        groupColumnList.add(new GroupByColumn(com.adventnet.ds.query.Column.getColumn(derivedTableName, "PTRX_RID"), false));
        groupColumnList.add(new GroupByColumn(com.adventnet.ds.query.Column.getColumn(derivedTableName, "PTRX_AID"), false));
        passwordQuery.setGroupByClause(new GroupByClause(groupColumnList));

        HashMap accIdMap = new HashMap();
        // Try-with-resources closes the data set and then the query helper, on success and on
        // failure alike.
        try (
                SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
                DataSet dataSet = selectQueryUtil.execute(passwordQuery);
        )
        {
            Long resourceId = null;
            Long accId = null;

            while (dataSet.next())
            {
                // Columns are read by position, matching the order in which the two select columns
                // were added above.
                resourceId = dataSet.getLong(1);
                accId = dataSet.getLong(2);

                ArrayList bufList = null;
                // The first row for a resource starts a new list; later rows append to it. The put
                // re-stores the same list each time.
                if (!accIdMap.containsKey(resourceId)){
                    bufList = new ArrayList();
                }
                else{
                    bufList = (ArrayList)accIdMap.get(resourceId);
                }
                bufList.add(accId);
                accIdMap.put(resourceId, bufList);

            }

        }catch(Exception exception) {
            log.log(Level.INFO, exception.getMessage());
            return null;
        }

        return accIdMap;
    }

    /**
     * Passes null names so the full overload looks both names up from persistence.
     */
    private static String resetPasswordForAccount(Long resourceId, Long accountId, String userName, String ipAddress, String newPassword, boolean remote, boolean unique, String resetReason, String pviewStatus, BulkPasswordChangeDetails bpcDetails) throws Exception
    {
        return resetPasswordForAccount(resourceId, null, accountId, null, userName, ipAddress, newPassword, remote, unique, resetReason, pviewStatus, bpcDetails);
    }

    /**
     * Resets one account and records its outcome in bpcDetails. Success goes to the reset list, an
     * agent-triggered change to the triggered map, and any other outcome to the failed maps. The
     * returned string is "SUCCESS", "FAILURE", a validation status, an access message or whatever
     * the password change returned.
     */
    public static String resetPasswordForAccount(Long resourceId, String resourceName, Long accountId, String accountName, String userName, String ipAddress, String newPassword, boolean remote, boolean unique, String resetReason, String pviewStatus, BulkPasswordChangeDetails bpcDetails) throws Exception
    {
        // Task audit ids are put on the thread before any change is attempted, on every call, so
        // work done later on this thread runs with them set.
        PMPThreadLocal.setCustomVariablesElement("TASKAUDITID", String.valueOf(bpcDetails.getCreatedTaskAuditId()));
        PMPThreadLocal.setCustomVariablesElement("TASKAUDITTABLEID", String.valueOf(AuditUtils.AuditTableId.PTRX_TASKAUDIT.getTableId()));

        // The list obtained here is the one the details object returns, and entries are added to
        // it before it is stored back.
        ArrayList updatedPasswords = bpcDetails.getPasswordResetList();
        Long schUserId = bpcDetails.getLoginUserId();
        String errorMessage = "SUCCESS";

        HashMap messageHash = bpcDetails.getMessageHashMap();
        // Names are looked up only when the caller passed null, and are always recorded because
        // the report builds its rows from these maps.
        if (resourceName == null) {
            resourceName = PersistenceHandler.getResourceName(resourceId);
        }
        bpcDetails.setResourceName(resourceId, resourceName);
        if (accountName == null) {
            accountName = PMPUtils.getAccountName(accountId);
        }
        bpcDetails.setAccountName(accountId, accountName);

        Long passwdId = PersistenceHandler.getPasswordId(accountId);

        Long accPolicyId = ResourceUtils.getAccountPolicyId(accountId);
        // Unique mode ignores the caller's password and generates one from this account's policy.
        // Otherwise the shared password must pass the policy check. A failing check is audited and
        // written to history, and the method returns before any failed-map entry is made. The
        // account therefore shows only in the derived failed count, not as a failed row.
        if (unique) {
            newPassword = PasswordGenerator.generatePassword(accPolicyId);
        }else{
            String status = ClientUtil.validatePassword(newPassword, accPolicyId, accountName,accountId);
            if(!"SUCCESS".equals(status)){
                DataObject auditDO = PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress, AuditConstants.passwordChangeFailed, status, null, null,1);
                AutoLogonHelperUtil.updatePasswordHistory(newPassword,resourceId,accountId,status,userName, ipAddress, new Long(-4),auditDO);
                return status;
            }
        }

        // Four blocking access states each map to a message for the report. Any other status value
        // allows the change.
        int status = AccessControlUtils.isChangePasswordAllowed(passwdId, schUserId);

        boolean isAccessAllowed = false;
        String message = null;
        if(status == AccessControlUtils.AccessControlState.RAISE_REQUEST.stateIndentificationNumber)
        {
            message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Make_a_request_to_administrator");
        }
        else if(status == AccessControlUtils.AccessControlState.WAITING_FOR_APPROVAL.stateIndentificationNumber)
        {
            message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Administrators_yet_to_approve_your");
        }
        else if(status == AccessControlUtils.AccessControlState.CHECKOUT_PASSWORD.stateIndentificationNumber)
        {
            message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.You_are_yet_to_checkout");
        }
        else if(status == AccessControlUtils.AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber)
        {
            message = MailTemplateConstants.getI18NMsg("java.BulkPasswordChangeUtil.Password_is_currently_being_used");
        }
        else
        {
            isAccessAllowed = true;
        }

        // Remote mode passes "on" to the change call, and a thrown exception becomes "FAILURE".
        // The returned string then decides where the account is filed.
        if (remote)
        {
            if(isAccessAllowed)
            {
                try{
                    errorMessage = ChangePassword.ChangeRemotePassword(resourceName, accountName, newPassword, resetReason, "on", userName, ipAddress, pviewStatus);
                } catch(Exception aex){
                    log.log(Level.SEVERE, "Exception occurred while performing resetPasswordForAccount in Bulk for account : " + accountId + " Message : " + aex.getMessage());
                    errorMessage = "FAILURE";
                }
            }
            else
            {
                errorMessage = message;
            }

            if ((errorMessage != null) && (errorMessage.equals("SUCCESS")))
            {
                updatedPasswords.add(accountId);
                bpcDetails.setPasswordResetList(updatedPasswords);
            }
            else if ((errorMessage != null) && (errorMessage.equals("AGENT_SUCCESS")))
            {
                bpcDetails.addTriggeredAccountd(accountId, resourceId);
            }
            else {
                // "AGENT_DROPPED" is rewritten into a readable message naming the resource. Every
                // other unmatched string is stored as the failure message unchanged.
                if (errorMessage.equals("AGENT_DROPPED"))
                {
                    errorMessage = "Trying to use Agent Mode : <br>1. Agent not actively running in " + escapeHtml(resourceName) ;
                }
                bpcDetails.addFailedAccounts(accountId, resourceId);
                bpcDetails.addFailedMessages(accountId, errorMessage);
            }

            // Only the remote branch records its outcome in the message map, whether it succeeded
            // or failed.
            messageHash.put(accountId, errorMessage);
        }
        else if(isAccessAllowed)
        {
            try{
                // In local mode any call that returns without throwing is counted as a success,
                // whatever string it returns.
                errorMessage = ChangePassword.ChangeRemotePassword(resourceName, accountName, newPassword, resetReason, null, userName, ipAddress, pviewStatus);
                updatedPasswords.add(accountId);
                bpcDetails.setPasswordResetList(updatedPasswords);
            } catch(Exception aex){
                log.log(Level.SEVERE, "Exception occurred while performing resetPasswordForAccount in Bulk for account : " + accountId + " Message : " + aex.getMessage());
                errorMessage = "FAILURE";
                bpcDetails.addFailedAccounts(accountId, resourceId);
                bpcDetails.addFailedMessages(accountId, errorMessage);
            }
        }
        else
        {
            // A denied local change files the access message as the failure and attempts nothing.
            errorMessage = message;
            bpcDetails.addFailedAccounts(accountId, resourceId);
            bpcDetails.addFailedMessages(accountId, errorMessage);
        }

        return errorMessage;
    }

    private static void resetPasswordForResource(Long resourceId, String resourceName, String userName, String ipAddress, String newPassword, boolean remote, boolean unique, String resetReason, String pviewStatus, BulkPasswordChangeDetails bpcDetails) throws Exception
    {
        // A null account list returns at once, before the counts and account map below are
        // updated. The same holds for the empty-access return that follows.
        List<Long> accountIds = ResourceUtils.getAccountIdsBelongingToResource(resourceId);
        if (accountIds == null) {
            return;
        }

        // Only accounts the login user may read and write are kept; any others are dropped from
        // this run.
        HashMap<String, Long[]> result = AuthorizationUtil.isAccountAccessible(PersistenceHandler.getUserId(userName),"readwrite",accountIds.toArray(new Long[accountIds.size()]));
        Long[] accessibleAccountIds = result.get("AUTHORIZED");

        if (accessibleAccountIds == null || accessibleAccountIds.length == 0) {
            return;
        }

        // 8 is the IN comparator
        Criteria accessibleAccountCrit = new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accessibleAccountIds, 8);

        // Account rows are loaded to get each login name, so resetPasswordForAccount needs no
        // further name lookup per account.
        DataObject accountDO = PersistenceHandler.getObjects("Ptrx_Account", accessibleAccountCrit);
        ArrayList accountIdList = new ArrayList();
        if (accountDO.containsTable("Ptrx_Account"))
        {
            Iterator accItr = accountDO.getRows("Ptrx_Account");
            while (accItr.hasNext())
            {
                Row accRow = (Row)accItr.next();
                Long accountId = (Long)accRow.get("ACCOUNTID");
                Long ruleId = (Long)accRow.get("PASSWDRULEID");
                if (unique) {
                    newPassword = PasswordGenerator.generatePassword(ruleId);
                }
                accountIdList.add(accountId);

                String accountName = (String)accRow.get("LOGINNAME");
                resetPasswordForAccount(resourceId, resourceName, accountId, accountName, userName, ipAddress, newPassword, remote, unique, resetReason, pviewStatus, bpcDetails);
            }
        }
        // Every accessible account is counted and mapped here, whatever its reset outcome was.
        bpcDetails.addSyncSupportedAccounts(accountIdList.size());
        bpcDetails.addAccountIdMap(resourceId, accountIdList);
    }

    /**
     * Loads every user group with no filter and maps each group id to its name.
     */
    public static HashMap getUserGroupHash() throws Exception
    {
        HashMap groupHash = new HashMap();

        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UserGroup", (Criteria)null);
        if (dataObj.containsTable("Ptrx_UserGroup"))
        {
            Iterator itr = dataObj.getRows("Ptrx_UserGroup");
            while (itr.hasNext())
            {
                Row row = (Row)itr.next();
                Long ugId = (Long)row.get("USERGROUPID");
                String groupName = (String)row.get("GROUPNAME");
                groupHash.put(ugId, groupName);
            }
        }
        return groupHash;
    }

    /**
     * Escapes the five HTML-significant characters, so "a<b" becomes "a&lt;b". A null input
     * returns null.
     */
    private static String escapeHtml(String value)
    {
        if (value == null) {
            return null;
        }
        // Works one character at a time, so an existing "&amp;" becomes "&amp;amp;", and no
        // character is escaped twice within one call.
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Logs each parameter name and value at FINE level. getParameter returns only the first value
     * of a multi-valued parameter, and a null request logs nothing.
     */
    public static void printRequestParameterValues(HttpServletRequest request) throws Exception
    {
        if (request != null)
        {
            Enumeration en = request.getParameterNames();
            while (en.hasMoreElements())
            {
                String param = (String)en.nextElement();
                log.log(Level.FINE, "Request Parameter Name : {0}", param);
                log.log(Level.FINE, "Parameter Value : {0}", request.getParameter(param));
            }
        }
    }
}
