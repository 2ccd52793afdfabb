/*
 * Builds a report file from request parameters and mails it to the addresses named in the request,
 * then answers the browser with a success message. The single handler first works out the company
 * name, subject and file names under the server's reports directory, and checks both target paths
 * before writing anything. It then writes a PDF or Excel file through one of several generators,
 * optionally wraps it in a password-protected zip, and picks a localized mail body from a long
 * chain keyed mostly on REPORTTYPE. Generation must finish and the stream must be closed before
 * the zip step and the mail step read the file.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.client.util.pdf.PDFUtil;
import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.audit.util.AuditSummaryUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.PrivacySettingUtil;
import com.adventnet.passtrix.client.xls.CustomInventoryAsExcel;
import com.adventnet.passtrix.client.xls.PMPExportAsExcel;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.reports.CustomReportUsingJasper;
import com.adventnet.passtrix.reports.ResourceGroupReportUtils;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.adventnet.passtrix.security.PMPSecurityUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.compress.archivers.zip.Zip64Mode;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * Generates the requested report (PDF or Excel) and mails it to the addresses given in the request
 */
public class MailReport extends DefaultViewController implements WebConstants {

    /**
     * Shared by every request this controller handles; only used here for one INFO entry per call.
     */
    private static Logger log = Logger.getLogger(MailReport.class.getName());

    /**
     * Runs the whole flow in one call: derive names and paths, check paths, generate, close,
     * optionally encrypt, mail, respond. Any exception from generation or mailing leaves the
     * method before the success response is sent. REPORTTYPE must be present, because
     * reportType.equals is called on it directly and a null value would throw.
     */
    public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response, String eventType) throws Exception {

	log.log(Level.INFO, "Inside Mail Report");
        String viewName = request.getParameter("VIEWNAME");
        String subject = request.getParameter("SUBJECT");
        String title = request.getParameter("TITLE");
        String reportType = request.getParameter("REPORTTYPE");
        // All TOADDRESS values are collected as an array and handed unchanged to every sendMail
        // call below, so one request mails the same file to each listed address.
        String[] toAddress = AuthorizationUtil.getParameterValues(request, "TOADDRESS");
        String subModuleName = request.getParameter("SUBMODULENAME");
        String message = null;
	String resGrpName = null;
	// RESGRPID may repeat; when it is absent or empty, resGrpName stays null and the
	// resource-group mail bodies further down receive null as their group argument.
	String[] resGrpIdStr = AuthorizationUtil.getParameterValues(request, "RESGRPID");
        if(resGrpIdStr != null && resGrpIdStr.length > 0){
	    resGrpName = ResourceGroupReportUtils.getGrpIdsName(resGrpIdStr);
        }
        // The product-wide company name is the default; in MSP mode it is replaced by the name of
        // the organization bound to the current thread, so each tenant's mails carry its own name.
        String companyName = PMPUtils.getCompanyName();
        if(MSPUtil.isMSPEnabled) {
            // The organization id comes from thread-local state, so this only yields the right
            // tenant when it runs on the thread that is serving the request.
            Long orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
			OrganizationUtil.getInstance();
            companyName = OrganizationUtil.getOrganizationName(orgId);
        }

        // The subject from the request is extended with the localized "for" text and the company
        // name, for example "User Audit" plus that text plus " X" when the company is X.
        subject += I18NUserUtil.getMsg("java.MailReport._for")+" "+companyName;
	String home = PasstrixliteUtil.getSystemProperty("server.dir");
	// All report files, the plain one and the zip, are placed in the reports folder under the
	// server.dir system property.
	File ftmp = new File(home+"/reports");

        // Creates the folder on first use; the boolean result is ignored, and a failure shows up
        // later when the FileOutputStream is opened.
        ftmp.mkdirs();
        // Month abbreviation, day, hour, minute and second are joined by underscores, so a title
        // "Audit" at 14:07:09 on March 5 gives "Audit-Mar_5_14_07_09.pdf". The month text follows
        // the default locale.
        SimpleDateFormat df = new SimpleDateFormat("MMM_d_H_mm_ss");
        String fname = title+"-"+df.format(new Date())+".pdf";
        // Formats the date a second time for the zip name instead of reusing the first result.
        String zipFileName =ftmp+File.separator+title+"-"+df.format(new Date())+".zip";
        // The encryption setting is read once here, and that value decides the zip step after
        // generation.
        boolean isEncryptExport = PrivacySettingUtil.isEncryptExportEnabled();

        // Custom reports are Excel files named only by the title with no timestamp, so sending the
        // same custom report again writes over the earlier file and zip. Their mail body is the
        // plain English message built here and not a localized key.
        if(reportType.equals("customreport")){
            fname = title+".xlsx";
            zipFileName =ftmp+File.separator+title+".zip";
            message = "Attached is the "+title+" report of "+companyName;
        }

        String reportsHome=ftmp.getPath();
        // Both the report file and the zip path must pass the access check against the reports
        // folder before anything is opened. Both are tested because the title is taken from the
        // request and is part of each name.
        boolean isValidReportFilepath = PMPCodeViolationCheck.isFileAccessAllowed(reportsHome,reportsHome+File.separator+fname,false)
                && PMPCodeViolationCheck.isFileAccessAllowed(reportsHome,zipFileName,false);
        // On a failed check the attempt is written to the user audit log with the caller's name
        // and address, a script alert is sent to the browser, and an exception ends the request,
        // so no file is created and no mail is sent.
        if(!isValidReportFilepath){
            String userName = PasstrixliteUtil.getUserName(request);
            String ipAddress = ClientUtil.getRemoteHost(request);
            PersistenceHandler.userAudit("System",userName,ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized file "+reportsHome+File.separator+fname+" while Mailing Report.");
            PrintWriter out = response.getWriter();
            // The script tag carries the request's nonce value, which lets a page that sets a
            // nonce-based Content Security Policy run this inline alert.
            out.println("<script type=\"text/javascript\" nonce='" + PMPSecurityUtil.getNonceValue(request) +"' >");
            out.println("alert('Error While Sending Email');");
            out.println("</script>");
            out.close();
            // The exception is thrown after the alert has been written and the writer closed, so
            // the caller still sees a failure even though the browser already has a response body.
            throw (new Exception("Tried to access unauthorized file "+reportsHome+File.separator+fname+" while Mailing Report."));
        }
		// The stream is opened before the branch, so the file exists and is empty even for the
		// query report branch, which writes through the File object instead of through fos.
		File f = new File(ftmp, fname);
		FileOutputStream fos=null;
        try
        {
		    fos = new FileOutputStream(f);
            // Non-custom reports produce PDF: query reports through the Jasper SQL generator, with
            // their plain message set here, and every other type by rendering the view named in
            // VIEWNAME into fos.
            if(!reportType.equals("customreport")){
                if (reportType.equals("queryreport")){
                    message = "Attached is the "+title+" report of "+companyName;
                    // Gets the File itself with the PDF format, so fos is not written in this
                    // branch; it is still closed in the finally block.
                    CustomReportUsingJasper.generateSQLReport(viewName, null, "PDF", null,title, true, f);
                }else{
                    PDFUtil.generatePDF(viewName, request, fos);                
                }
              }
            else{
                PMPExportAsExcel exportxls = new PMPExportAsExcel();
				// These four sub-modules use the Excel view whose name is VIEWNAME with the "Xls"
				// prefix. Any other or missing SUBMODULENAME exports VIEWNAME as given.
				if(subModuleName!=null && (subModuleName.equals("Password Expiry") || subModuleName.equals("Password Inventory") || subModuleName.equals("Password Integrity") || subModuleName.equals("Password Compliance"))){
					if(subModuleName.equals("Password Inventory")){
				          // The inventory export is built from the list of product user ids
				          // instead of the request, and is written through a streaming workbook.
				          ArrayList userIds=PMPReportUtils.getPmpUserIds();
				          CustomInventoryAsExcel exportinventoryxls=new CustomInventoryAsExcel();
				        // A streaming workbook keeps only a window of rows in memory. The AsNeeded
				        // Zip64 mode lets the xlsx container switch to Zip64 records only when its
				        // size or entry count calls for them.
				        SXSSFWorkbook wb = new SXSSFWorkbook();
				        wb.setZip64Mode(Zip64Mode.AsNeeded);
				        // The generator returns the workbook to be written, so the returned
				        // reference replaces wb before writing.
				        wb = exportinventoryxls.generateWorkBook(wb,"Xls"+viewName, userIds, null, null);
				        wb.write(fos);

					}else{			
						exportxls.generateXLS("Xls"+viewName, request, fos);				
					}
				}else{			
					exportxls.generateXLS(viewName, request, fos);
				}

            }
        }catch (Exception e)
        {
            // The trace is printed and the same exception is rethrown, so the mail and zip steps
            // never run on a failed or partial file. The finally block still closes the stream.
            e.printStackTrace();
            throw e;
        }
			finally{
		    // fos is null only if opening the file failed, so closing is skipped in that case
		    // alone.
		    if(fos!=null){
		       fos.close();
		    	}
		}
        request.removeAttribute("ROOT_VIEW_CTX");
        // The export password for the logged-in user is fetched on every call, even when the
        // encryption setting is off and the value goes unused.
        String password = PrivacySettingUtil.getPasswordForEncryptedExport(MSPUtil.getLoggedInUserId());
        if(isEncryptExport) {
            // Zips the finished report under zipFileName with the user's export password. f is
            // then pointed at the zip, so every mail branch below attaches the zip instead of the
            // raw PDF or xlsx.
            PrivacySettingUtil.getPwdProtectedZipFile(f,password,zipFileName,true);
            f = new File(zipFileName);
        }
        // From here each report type picks only the localized mail body. Subject, recipients,
        // attachment and the HTML UTF-8 content type are the same in every branch, and the first
        // matching branch wins.
        if(reportType.equals("password distribution")){
           ClientUtil.sendMail(toAddress, subject, I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_password_distribution",companyName), f,"text/html;charset=UTF-8", true);   
        }
        else if("disabledResourceReport".equals(reportType)){
            ClientUtil.sendMail(toAddress, subject, I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_disabled_resources",companyName), f,"text/html;charset=UTF-8", true);
        }
        else if(reportType.equals("regrppassworddistribution"))
        {
           // The resource-group variants pass resGrpName as a second argument, and it is null when
           // the request had no RESGRPID values.
           ClientUtil.sendMail(toAddress, subject, I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_resgrp_password_distribution",companyName,resGrpName), f,"text/html;charset=UTF-8", true);
        }
        else if(reportType.equals("resgrpcompliancereport")){
           ClientUtil.sendMail(toAddress, subject, I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_resgrp_password_compliance",companyName,resGrpName), f,"text/html;charset=UTF-8", true);
        }
        else if(reportType.equals("password expiry")){
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_password_expiry",companyName),f,"text/html;charset=UTF-8",true);   
        }
        else if(reportType.equals("resgrppasswordexpiry")){
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_resgrp_password_expiry",companyName,resGrpName),f,"text/html;charset=UTF-8",true);   
        }
        else if(reportType.equals("useraudit")){
           // Audit mail bodies for users, resources and resource groups use keys that take no
           // company name.
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_user_audit"),f,"text/html;charset=UTF-8",true);   
        }
        else if(reportType.equals("resourceaudit")){
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_resource_audit"),f,"text/html;charset=UTF-8",true);
        }
        else if(reportType.equals("ResGrpAuditWithFilter")){
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_resource_group_audit"),f,"text/html;charset=UTF-8",true);
        }
        else if(reportType.equals("resourcereport")){
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_resource_report",companyName),f,"text/html;charset=UTF-8",true);   
        }
        else if(reportType.equals("userreport")){
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_user_report",companyName),f,"text/html;charset=UTF-8",true);   
        }
        else if(reportType.equals("resgrpreport")){
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_resource_group_report",companyName),f,"text/html;charset=UTF-8",true);   
        }
        else if(reportType.equals("usergrpreport")){
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_user_group_report",companyName),f,"text/html;charset=UTF-8",true);   
        }
        else if(reportType.equals("passwordintegrity")){
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_password_integrity",companyName),f,"text/html;charset=UTF-8",true);   
        }
        else if(reportType.equals("resgrppasswordintegrity")){
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_resgrp_password_integrity",companyName,resGrpName),f,"text/html;charset=UTF-8",true);   
        }
        else if(reportType.equals("executivereport")){
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_executive_report",companyName),f,"text/html;charset=UTF-8",true);
        }
        else if(reportType.equals("useractivityreport")){
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_user_activity_report",companyName),f,"text/html;charset=UTF-8",true); 
        }
        else if(reportType.equals("useraccess")){
            // This body key belongs to the scheduled-report task's message set and is used with no
            // arguments.
            ClientUtil.sendMail(toAddress, subject, I18NUserUtil.getMsg("java.PMPReportScheduleTask.Attached_is_the_report_providing_0"),f,"text/html;charset=UTF-8", true);
        }
        else if(reportType.equals("MSPResourceAuditSummary")){
            // Audit summary mails name the requesting user and the related audit task. The task is
            // looked up by the audit id from the request, table id 1 and the report type.
            String userName = PasstrixliteUtil.getUserName(request);

            Long taskAuditId = AuditSummaryUtil.getAuditIdFromRequest(request);
            Long taskAuditTableId=1L;
            String taskName = AuditUtils.getRelatedAuditTaskName(taskAuditId,taskAuditTableId,reportType);
            ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.report.audit_summary.resource.audit",new String[]{userName,taskName}),f,"text/html;charset=UTF-8",true);   
        }
        else if(reportType.equals("MSPUserAuditSummary")){
            String userName = PasstrixliteUtil.getUserName(request);
            
            Long taskAuditId = AuditSummaryUtil.getAuditIdFromRequest(request);
            Long taskAuditTableId=1L;
            String taskName = AuditUtils.getRelatedAuditTaskName(taskAuditId,taskAuditTableId,reportType);
            ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.report.audit_summary.user.audit",new String[]{userName,taskName}),f,"text/html;charset=UTF-8",true);   
        }
        else if(reportType.equals("TaskAuditSummary")){
            String userName = PasstrixliteUtil.getUserName(request);
            
            Long taskAuditId = AuditSummaryUtil.getAuditIdFromRequest(request);
            // The task audit summary uses table id 2 for the lookup, where the user and resource
            // summaries above use 1.
            Long taskAuditTableId=2L;
            String taskName = AuditUtils.getRelatedAuditTaskName(taskAuditId,taskAuditTableId,reportType);
            ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.report.audit_summary.task.audit",new String[]{userName,taskName}),f,"text/html;charset=UTF-8",true);
        }
        else if(reportType.equals("passactivityreport")){
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_password_activity_report",companyName),f,"text/html;charset=UTF-8",true); 
        }
        else if(reportType.equals("taskaudit")){
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_task_audit",companyName),f,"text/html;charset=UTF-8",true);   
        }
        else if(reportType.equals("PciRequirement12")){
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_pci_12",companyName),f,"text/html;charset=UTF-8",true);   
        }
        else if(reportType.equals("PciRequirement10")){
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_pci_10",companyName),f,"text/html;charset=UTF-8",true);   
        }
        else if(reportType.equals("PciRequirement8")){
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_pci_8",companyName),f,"text/html;charset=UTF-8",true);   
        }
        else if(reportType.equals("PciRequirement7")){
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_pci_7",companyName),f,"text/html;charset=UTF-8",true);   
        }
        else if(reportType.equals("PciRequirement3")){
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_pci_3",companyName),f,"text/html;charset=UTF-8",true);   
        }
        else if(reportType.equals("PciRequirement2")){
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_pci_2",companyName),f,"text/html;charset=UTF-8",true);   
        }
        else if(reportType.equals("PciReport")){
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_pci_all",companyName),f,"text/html;charset=UTF-8",true);   
        }
        else if(reportType.equals("ISO27001Requirement")){
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_iso27001",companyName),f,"text/html;charset=UTF-8",true);   
        }
        else if(reportType.equals("ISO27001Requirement91")){
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_iso27001_9_1",companyName),f,"text/html;charset=UTF-8",true);   
        }
        else if(reportType.equals("ISO27001Requirement92")){
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_iso27001_9_2",companyName),f,"text/html;charset=UTF-8",true);   
        }
        else if(reportType.equals("ISO27001Requirement93")){
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_iso27001_9_3",companyName),f,"text/html;charset=UTF-8",true);   
        }
        else if(reportType.equals("ISO27001Requirement94")){
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_iso27001_9_4",companyName),f,"text/html;charset=UTF-8",true);   
        }
        else if(reportType.equals("NERCRequirement")){
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_nerc",companyName),f,"text/html;charset=UTF-8",true);
        }
        else if(reportType.equals("NERCRequirement004")){
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_nerc_004",companyName),f,"text/html;charset=UTF-8",true);
        }
        else if(reportType.equals("NERCRequirement005")){
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_nerc_005",companyName),f,"text/html;charset=UTF-8",true);
        }
        else if(reportType.equals("NERCRequirement007")){
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_nerc_007",companyName),f,"text/html;charset=UTF-8",true);
        }
        else if(reportType.equals("customreport") || reportType.equals("queryreport")){
           // Uses the plain message set earlier: at the custom report check for customreport, and
           // in the generation branch for queryreport.
           ClientUtil.sendMail(toAddress,subject,message,f,"text/html;charset=UTF-8",true);
        }
        else if(reportType.equals("RESOURCENOTINGROUP")){
            ClientUtil.sendMail(toAddress, subject, I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_resource_not_in_group",companyName), f, "text/html;charset=UTF-8", true);
        }
        else if(reportType.equals("RecordedSession")){
            ClientUtil.sendMail(toAddress, subject, I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_recorded_session",companyName), f, "text/html;charset=UTF-8", true);
        }
        else if(reportType.equals("RDPGroupAudit")){
            ClientUtil.sendMail(toAddress, subject, I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_recorded_session_audit",companyName), f, "text/html;charset=UTF-8", true);
        }
        else if(reportType.equals("ACCESSCONTROLREPORT")){
            ClientUtil.sendMail(toAddress, subject, I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_the_password_request_release_snapshot",companyName), f, "text/html;charset=UTF-8", true);
        }
        else if("ACCOUNTACCESSCONTROLREPORT".equals(reportType)) {
            ClientUtil.sendMail(toAddress, subject, I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_the_password_request_release_snapshot",companyName), f, "text/html;charset=UTF-8", true);
        }
        else if(reportType.equals("LANDINGSERVERREPORT")){
            ClientUtil.sendMail(toAddress, subject, I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_landing_server_report",companyName), f, "text/html;charset=UTF-8", true);
        }
        else if(reportType.equals("UnsharedPassword")){
            ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_unshared_password_report",companyName),f,"text/html;charset=UTF-8",true);
        }
        else if ("RoleReport".equals(reportType)){
            // ROLEID must be present and numeric; Long.parseLong throws on null or non-numeric
            // text, and that ends the request after the report has already been written.
            Long roleID=Long.parseLong(request.getParameter("ROLEID"));
            String userRoleName = RoleUtil.getUserRoleDisplayName(roleID);
            ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing_role_report",userRoleName,companyName),f,"text/html;charset=UTF-8",true);
        }
        else if ("SdkClientAudit".equals(reportType)){
            ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.admin.sdk.sdkMailReportMessage",companyName),f,"text/html;charset=UTF-8",true);
        }else if ("UserTaskAuditDetails".equals(viewName)){
                    String userName = PasstrixliteUtil.getUserName(request);

                    Long taskAuditId = AuditSummaryUtil.getAuditIdFromRequest(request);
                    Long taskAuditTableId=0L;
                    String parentViewName = request.getParameter("REPORTTYPE");
                    // The comparison is case-sensitive, so "TaskAudit" does not match the earlier
                    // "taskaudit" branch and can reach this point.
                    if("TaskAudit".equals(parentViewName)){
                        taskAuditTableId=2L;
                    }else{
                        taskAuditTableId=1L;
                    }
                    String taskName = AuditUtils.getRelatedAuditTaskName(taskAuditId,taskAuditTableId,viewName);
                    if("TaskAudit".equals(parentViewName)){
                        ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.related.audit.task.audit",new String[]{userName,taskName}),f,"text/html;charset=UTF-8",true);
                    }
                    else{
                        ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.related.audit.report.mail.content.user.audit",new String[]{userName,taskName}),f,"text/html;charset=UTF-8",true);
                    }
                }
                
                else if ("ResourceTaskAuditDetails".equals(viewName)){
                    String userName = PasstrixliteUtil.getUserName(request);
        
                    Long taskAuditId = AuditSummaryUtil.getAuditIdFromRequest(request);
                    // Same parent-view rule as the user task branch, differing only in the body
                    // key used when the parent is not "TaskAudit".
                    Long taskAuditTableId=0L;
                    String parentViewName = request.getParameter("REPORTTYPE");
                    if("TaskAudit".equals(parentViewName)){
                        taskAuditTableId=2L;
                    }else{
                       taskAuditTableId=1L;
                    }
                    String taskName = AuditUtils.getRelatedAuditTaskName(taskAuditId,taskAuditTableId,viewName);
                    if("TaskAudit".equals(parentViewName)){
                         ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.related.audit.task.audit",new String[]{userName,taskName}),f,"text/html;charset=UTF-8",true);
                    }
                    else{
                         ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.related.audit.report.mail.content.resource.audit",new String[]{userName,taskName}),f,"text/html;charset=UTF-8",true);
                    }
                }
                else{
           // Any report type and view not named above gets the generic localized body with the
           // company name.
           ClientUtil.sendMail(toAddress,subject,I18NUserUtil.getMsg("java.MailReport.Attached_is_the_report_providing",companyName),f,"text/html;charset=UTF-8",true);
        }

	// Reached only after sendMail returns without throwing; the localized success text goes back
	// to the browser through the standard view response.
	return WebViewAPI.sendResponse(request,response,true,I18NUserUtil.getMsg("java.MailReport.Report_sent_successfully"),null);
	}
}
