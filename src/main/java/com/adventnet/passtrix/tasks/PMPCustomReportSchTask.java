/*
 * Runs one scheduled custom report. It reads the schedule instance to find the custom report view
 * and its notification settings, builds the recipient list, and sets the credential of the
 * schedule's creator. It then writes the report into the server's reports directory as XLSX and/or
 * PDF, optionally wraps each file in a password-protected zip, and mails each resulting file to
 * the same recipients. In MSP mode, the per-thread organization settings set at the start are
 * cleared in the outer finally block, whether the run succeeds or throws, and the credential is
 * flushed there once obtained.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.util.pdf.PDFUtil;
import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.PrivacySettingUtil;
import com.adventnet.passtrix.client.xls.CustomInventoryAsExcel;
import com.adventnet.passtrix.client.xls.PMPExportAsExcel;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.reports.CustomReportUsingJasper;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.compress.archivers.zip.Zip64Mode;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * Scheduled task driven by an instance id; the report view, recipients and output format are all
 * looked up from that id rather than passed in.
 */
public class PMPCustomReportSchTask extends PMPTask {

    private Logger log = Logger.getLogger(PMPCustomReportSchTask.class.getName());

    /**
     * Returns true when the mails are sent or when instanceId is null, and false when any step
     * throws, because the outer catch swallows every exception after printing it.
     */
    public boolean executePMPTask(Long instanceId) throws Exception {
        log.log(Level.INFO, "Calling PMPCustomReportSchedule Task .....");
        Credential cr = null;
        try {
            if (instanceId != null) {
                String subject = ""; //NO18N
                String message = ""; //NO18N
                String viewName = ""; //NO18N
                // Default company name for the mail body; in MSP mode it is replaced by the name
                // of the schedule's organization.
                String companyName = PMPUtils.getCompanyName();
                Boolean isMSPAdmin = false;
                Long createdByUserId = AuditUtils.getScheduleCreatedUserId(instanceId);
                String reportType = PMPNotificationUtils.getReportTypeForScheduleFromTask(instanceId);
                // In MSP mode the thread-local settings scope later queries to the schedule's
                // organization. isMSPAdmin holds only when the creator is an MSP user and also has
                // the Report_Utils feature role.
                if (MSPUtil.isMSPEnabled) {
                    Long orgId = MSPUtil.getOrgIdForGivenId(instanceId);
                    companyName = OrganizationUtil.getInstance().getOrganizationName(orgId);
                    Boolean isMSPUser = OrganizationUtil.getInstance().isMSPUser(createdByUserId);
                    isMSPAdmin = isMSPUser && PMPUserUtil.isUserWithFeatureRole(createdByUserId, Roles.FeatureRole.get("Report_Utils").roleName);
                    PMPThreadLocal.setIsClientCall("true");
                    PMPThreadLocal.setSkipOrganizationFilter("false");
                    PMPThreadLocal.setOrganization(orgId.toString());
                    PMPThreadLocal.setIsMSPUser(String.valueOf(isMSPUser));
                    PMPThreadLocal.setIsMSPAdmin(String.valueOf(isMSPAdmin));
                }
                // The second underscore-separated token of the report type is the view id, e.g.
                // "a_1234" gives 1234. A value with no underscore or a non-numeric token throws,
                // and the outer catch turns that into a false result.
                String[] val = reportType.split("_");
                Long crViewId = Long.parseLong(val[1]);
                String crViewName = CustomReportUtils.getCRViewName(crViewId);
                String subModuleName = CustomReportUtils.getCRSubModuleName(crViewId);
                String reportName = CustomReportUtils.getCRReportName(crViewId);
                ArrayList resGrpNotifyId = new ArrayList();
                ArrayList notifiedUserId = new ArrayList();
                ArrayList<Long> resNotifyId = new ArrayList<Long>();
                ArrayList<Long> notifiedUserGrpId = new ArrayList();
                // getResNotifiedID takes a list of ids, so the single view id is wrapped in one;
                // the notification entries it returns feed every flag and lookup below.
                resGrpNotifyId.add(crViewId);
                resNotifyId = PMPNotificationUtils.getResNotifiedID(resGrpNotifyId, "CUSTOMREPORT");
                boolean notifyUserTypeStat = false;
                // Each flag tells whether the notification entries contain the given type code;
                // the flags decide which recipient sources are read below.
                notifyUserTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "3");
                boolean notifyUserOtherStat = false;
                notifyUserOtherStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "7");
                boolean notifyUserGrpTypeStat = false;
                notifyUserGrpTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "4");
                boolean notifyUserMailStat = false;
                notifyUserMailStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "5");
                boolean notifyAdminTypeStat = false;
                notifyAdminTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "10");
                boolean notifyAuditorTypeStat = false;
                notifyAuditorTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "11");
                String reportFormat = PMPReportUtils.getReportFormatType(reportType);
                // Individual users are loaded only when both type 3 and type 7 are present. Group
                // ids below likewise need both type 4 and type 7.
                if (notifyUserTypeStat == true) {//No I18
                    if (notifyUserOtherStat) {
                        notifiedUserId = PMPNotificationUtils.getNotifiedUserId(resNotifyId);
                    }
				}
                if (notifyUserGrpTypeStat == true) {
					if (notifyUserOtherStat) {
                        notifiedUserGrpId = PMPNotificationUtils.getNotifiedUserGrpId(resNotifyId);
                    }
				}
                // Group ids are appended to the user id list without a duplicate check. Later each
                // entry is cast to Long and resolved with getUsrMailIdFrmId.
                if (notifiedUserGrpId.size() != 0) {
                    int j = 0;
                    for (j = 0; j < notifiedUserGrpId.size(); j++) {
                        notifiedUserId.add(notifiedUserGrpId.get(j));
                    }
                }
                // Holders of the Report_Utils feature role are merged in, and the contains check
                // keeps a user already listed from being added twice. The auditor branch below
                // makes the same call with false as the last argument.
                if (notifyAdminTypeStat) {
                    Map<Long, String[]> admins = PMPUserUtil.getUsersContainingFeatureRole("Report_Utils", false, MSPUtil.isMSPEnabled, true);  //NO18N
                    for (Long adminId : admins.keySet()) {
                        if (!notifiedUserId.contains(adminId)) {
                            notifiedUserId.add(adminId);
                        }
                    }
                }
                if (notifyAuditorTypeStat) {
                    Map<Long, String[]> auditors = PMPUserUtil.getUsersContainingFeatureRole("Report_Utils", false, MSPUtil.isMSPEnabled, false);  //NO18N
                    for (Long adminId : auditors.keySet()) {
                        if (!notifiedUserId.contains(adminId)) {
                            notifiedUserId.add(adminId);
                        }
                    }
                }
                // ListIdToNotify refers to the same list object as notifiedUserId, not a copy.
                ArrayList ListIdToNotify = notifiedUserId;
                ArrayList notifyMailId = new ArrayList();
                ArrayList userMailId = new ArrayList();
                if (notifyUserMailStat == true) {                                       //No I18
                    notifyMailId = PMPNotificationUtils.getNotifyMailId(resNotifyId);
                }
                int i = 0;
                for (i = 0; i < notifyMailId.size(); i++) {
                    userMailId.add(notifyMailId.get(i));
                }
                String emailAddress = "";
                int l = 0;
                int mailidsize = 0;
                // The address array holds the extra mail ids first, then one address per user id.
                // For example, 2 mail ids and 3 users give length 5, with the users' addresses at
                // indexes 2, 3 and 4.
                int toAddressSize = userMailId.size() + ListIdToNotify.size();

                String[] toAddress = new String[toAddressSize];
                for (l = 0; l < userMailId.size(); l++) {
                    emailAddress = (String) userMailId.get(l);
                    toAddress[l] = emailAddress;
                }
                mailidsize = userMailId.size();
                for (int m = 0; m < ListIdToNotify.size(); m++) {
                    Long userId = (Long) ListIdToNotify.get(m);
                    int n = mailidsize + m;
                    emailAddress = PMPNotificationUtils.getUsrMailIdFrmId(userId);
                    toAddress[n] = emailAddress;
                }
                // Reports are written under server.dir/reports; mkdirs creates the directory when
                // it is absent and does nothing when it already exists.
                String home = PasstrixliteUtil.getSystemProperty("server.dir"); //NO18N
                File ftmp = new File(home + "/reports"); //NO18N
                ftmp.mkdirs();
                String domainName = "", createdByUserLoginName = "";
                domainName = ResourceUtils.getUserDomainName(createdByUserId);
                createdByUserLoginName = PMPUtils.getUserName(createdByUserId);
                // For an MSP admin the organization filter is switched off only while the
                // credential is set. The finally block writes back the earlier value, which stays
                // null when this branch is not taken.
                String oldSkipFlagValue = null;
                try {
                    if (MSPUtil.isMSPEnabled && isMSPAdmin) {
                        oldSkipFlagValue = PMPThreadLocal.getSkipOrganizationFilter();
                        PMPThreadLocal.setSkipOrganizationFilter("true");
                    }
                    // Report queries run under the schedule creator's credential. A non-null cr
                    // later makes the outer finally flush credentials.
                    PasstrixliteUtil.getAuthUtilAccessAPIImpl().setUserCredential(createdByUserLoginName, "PassTrix", domainName, createdByUserId);
                    cr = AuthUtil.getUserCredential();
                } finally {
                    PMPThreadLocal.setSkipOrganizationFilter(oldSkipFlagValue);
                }
                // Names carry a timestamp, e.g. report "Users" at 14:07:09 on 5 March gives
                // "Users-Mar_5_14_07_09.pdf"; the month abbreviation follows the default locale.
                SimpleDateFormat df = new SimpleDateFormat("MMM_d_H_mm_ss"); //No I18N
                String fname = reportName + "-" + df.format(new Date()) + ".pdf"; //NO18N
                String fname1 = reportName + "-" + df.format(new Date()) + ".xlsx"; //NO18N

                String reportHome = ftmp.getPath();
                File file = new File(ftmp, fname);
                File file1 = new File(ftmp, fname1);
                // Both output paths must pass the access check against the reports directory
                // before anything is written. A failure is audited as forbidden access and thrown,
                // so no file is created and the task returns false.
                if (!PMPCodeViolationCheck.isFileAccessAllowed(reportHome, file.getPath(), false)) {
                    String userName = PasstrixliteUtil.getLoginName();
                    String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                    PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized file "+file.getPath()+" while generating report.");
                    throw new Exception("Tried to access unauthorized file "+file.getPath()+" while generating report.");
                }
                if (!PMPCodeViolationCheck.isFileAccessAllowed(reportHome, file1.getPath(), false)) {
    		        String userName = PasstrixliteUtil.getLoginName();
                    String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                    PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized file "+file1.getPath()+" while generating report.");
                    throw new Exception("Tried to access unauthorized file "+file1.getPath()+" while generating report.");
                }
                // Text after a ";" in viewName is read as comma-separated key=value pairs, e.g.
                // "v;a=1,b=2" gives a=1 and b=2 and leaves viewName as "v". Each token must
                // contain "=".
                HashMap parameterMap = new HashMap();
                int index = viewName.indexOf(";"); //NO18N

                if (index != -1) {
                    String paramString = viewName.substring(index + 1, viewName.length());
                    viewName = viewName.substring(0, index);
                    StringTokenizer strTok = new StringTokenizer(paramString, ","); //NO18N
                    String tempStr = null;
                    int index1 = -1;
                    String key = null;
                    String value = null;
                    while (strTok.hasMoreTokens()) {
                        tempStr = strTok.nextToken();
                        index1 = tempStr.indexOf("="); //NO18N
                        key = tempStr.substring(0, index1);
                        value = tempStr.substring(index1 + 1, tempStr.length());
                        parameterMap.put(key, value);

                    }
                }

                // These fixed keys are put after parsing, so they override parsed keys with the
                // same name.
                parameterMap.put("VIEWNAME", crViewName); //NO18N
                parameterMap.put("SUBMODULENAME", subModuleName); //NO18N
                parameterMap.put("REPORTNAME", reportName); //NO18N
                // contextDIR is a JVM-wide system property chosen by edition, so it stays set
                // after this task ends.
                if (FeatureEditionMapper.isPAM()) {
                    System.setProperty("contextDIR", "PAM360");
                }
                else {
                    System.setProperty("contextDIR", "PassTrix");
                }
                // The exporters expect a request, so the parameters are wrapped in a request
                // object rooted at "/".
                HttpReqWrapper requestWrapper = new HttpReqWrapper("/", parameterMap, new HashMap()); //NO18N

                FileOutputStream fos = null;
                FileOutputStream fos1 = null;
                long reporttype = QueryReportUtils.getReportType(crViewName);
                // Whether exports are encrypted, and the zip password, are read once here and used
                // for both formats.
                boolean isEncryptExport = PrivacySettingUtil.isEncryptExportEnabled();
                String password = PrivacySettingUtil.getPasswordForEncryptedExport(MSPUtil.getLoggedInUserId());
                try {

                    fos = new FileOutputStream(file);
                    // "both" or "xls" produces the XLSX file. The PDF branch below runs for every
                    // value except "xls", so "both" yields two files and any other value yields
                    // only the PDF.
                    if (reportFormat.equals("both") || reportFormat.equals("xls")) { //NO18N

                        fos1 = new FileOutputStream(file1);
                        // report type 2 is generated through Jasper
                        if (reporttype != 2L) {

                            PMPExportAsExcel exportxls = new PMPExportAsExcel();

                            // These four submodules export through a view name prefixed with
                            // "Xls". Password Inventory builds its sheet with a streaming
                            // workbook, and Zip64Mode.AsNeeded lets very large sheets exceed the
                            // plain zip size limits.
                            if (subModuleName != null && (subModuleName.equals("Password Expiry") || subModuleName.equals("Password Inventory") || subModuleName.equals("Password Integrity") || subModuleName.equals("Password Compliance"))) {
                                if ("Password Inventory".equals(subModuleName)) {
                                    ArrayList userIds = PMPReportUtils.getPmpUserIds();
                                    CustomInventoryAsExcel exportinventoryxls = new CustomInventoryAsExcel();
                                    SXSSFWorkbook wb = new SXSSFWorkbook();
                                    wb.setZip64Mode(Zip64Mode.AsNeeded);
                                    wb = exportinventoryxls.generateWorkBook(wb, "Xls" + crViewName, userIds, null, null);
                                    wb.write(fos1);
                                } else {
                                    exportxls.generateXLS("Xls" + crViewName, requestWrapper, fos1);
                                }

                            } else {
                                exportxls.generateXLS(crViewName, requestWrapper, fos1);
                            }

                        } else {
                            CustomReportUsingJasper.generateSQLReport(crViewName, null, "XLS", null, reportName, true, file1);

                        }
                        // With encryption on, the XLSX is packed into a password-protected zip,
                        // and file1 is repointed so the mail attaches the zip, e.g.
                        // "Users_xls_-Mar_5_14_07_09.zip".
                        if (isEncryptExport) {
                            String zipFileName = ftmp + File.separator + reportName + "_xls_-" + df.format(new Date()) + ".zip";
                            PrivacySettingUtil.getPwdProtectedZipFile(file1, password, zipFileName, true);
                            file1 = new File(zipFileName);
                        }
                    }
                    if (!reportFormat.equals("xls")) { //NO18N
                        if (reporttype != 2L) {

                            // The same four submodules render their PDF through the shared
                            // "CustomReport" view instead of their own view name.
                            if (subModuleName != null && (subModuleName.equals("Password Expiry") || subModuleName.equals("Password Inventory") || subModuleName.equals("Password Integrity") || subModuleName.equals("Password Compliance"))) {
                                PDFUtil.generatePDF("CustomReport", requestWrapper, fos);
                            } else {
                                PDFUtil.generatePDF(crViewName, requestWrapper, fos);
                            }

                        } else {
                            CustomReportUsingJasper.generateSQLReport(crViewName, null, "PDF", null, reportName, true, file);
                        }
                        // Same zip wrapping as for XLSX, with "_pdf_" in the name; file then
                        // points at the zip.
                        if (isEncryptExport) {
                            String zipFileName = ftmp + File.separator + reportName + "_pdf_-" + df.format(new Date()) + ".zip";
                            PrivacySettingUtil.getPwdProtectedZipFile(file, password, zipFileName, true);
                            file = new File(zipFileName);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    throw ex;
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                    if (fos1 != null) {
                        fos1.close();
                    }
                }
                // The subject and message are shared by both mails; each mail adds a localized
                // suffix naming its format.
                subject = reportName + " Report";
                message = "Attached is the " + subject + " of " + companyName; //No I18N 


                if (reportFormat.equals("both") || reportFormat.equals("xls")) { //NO18N


                    // One mail is sent per format to the same address array, so "both" sends two
                    // separate mails.
                    ClientUtil.sendMail(toAddress, subject + I18NUserUtil.getMsg("java.PMPReportScheduleTask.__XLS"), message + I18NUserUtil.getMsg("java.PMPReportScheduleTask._in_XLS_format"), file1, "text/html;charset=UTF-8", true);
                }

                if (!reportFormat.equals("xls")) { //NO18N


                    ClientUtil.sendMail(toAddress, subject + I18NUserUtil.getMsg("java.PMPReportScheduleTask.__PDF"), message + I18NUserUtil.getMsg("java.PMPReportScheduleTask._in_PDF_format"), file, "text/html;charset=UTF-8", true);
                }
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            // Thread settings are cleared only in MSP mode because only then were they set, and
            // credentials are flushed only if one was obtained.
            if (MSPUtil.isMSPEnabled) {
                PMPThreadLocal.clearClientThreadSettings();
            }
            if (cr != null)
            {
                AuthUtil.flushCredentials();
            }

        }
    }

    /**
     * Returns an empty operation type.
     */
    @Override
    public String getTaskOperationType() {
        return "";
    }

    /**
     * Returns an empty task name.
     */
    @Override
    public String getTaskName() {
        return "";
    }

    /**
     * Selects CURRENT_ORG_FROM_INSTANCE_ID, whereas PMPReportTask selects EVERY_ORG.
     */
    @Override
    public PMPTask.Call_Execute_Task_For getExecutionOrgMode() {
        return PMPTask.Call_Execute_Task_For.CURRENT_ORG_FROM_INSTANCE_ID;
    }

    /**
     * Asks the scheduler to record a task audit for this run.
     */
    @Override
    public boolean recordTaskAudit() {
        return true;
    }

    /**
     * Only logs; report generation already in progress is not interrupted.
     */
    public void stopTask() throws Exception {
        log.log(Level.INFO, "stopTask called");
    }
}
