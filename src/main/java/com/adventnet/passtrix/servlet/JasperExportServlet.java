/*
 * Exports a custom or compliance report as a download. It first turns the VIEWNAME parameter into
 * a report name and builds a dd-MM-yyyy date stamp for the file names. When export encryption is
 * on, or a compliance report is asked for without a view, the report files are written to a
 * reports directory, zipped with the export password and sent as a zip. Otherwise the report is
 * streamed straight into the response, with the content type and file name set from EXPORTTYPE.
 * Failures are printed, and any output stream opened here is closed at the end.
 */
package com.adventnet.passtrix.servlet;

import com.adventnet.authentication.SmartCardServlet;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.PrivacySettingUtil;
import com.adventnet.passtrix.reports.CustomReportUsingJasper;
import com.adventnet.passtrix.reports.complaincereports.ComplianceReportsUtils;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet is used to export report in any of the format user needs. Accepted formats are pdf and html and xls(xlsx)
 */
public class JasperExportServlet extends HttpServlet {

    private static Logger log = Logger.getLogger(SmartCardServlet.class.getName());

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String reportName = "";
        ServletOutputStream out = null;
        FileInputStream inputSream = null;
        String zipFileName = "";
        try {
            // The view name is looked up in Ptrx_CRViewCreated to find the report name stored for
            // it.
            if (request.getParameter("VIEWNAME") != null) {
                DataObject obj = PersistenceHandler.getObjects("Ptrx_CRViewCreated", "CRVIEWNAME", request.getParameter("VIEWNAME"));
                Row rw = obj.getFirstRow("Ptrx_CRViewCreated");
                reportName = (String) rw.get("CRREPORTNAME");
            }
            // Without VIEWNAME this assigns the absent parameter, so reportName is null; the
            // compliance branch takes its names from ComplianceReportsUtils instead.
            if ("".equals(reportName)) reportName = request.getParameter("VIEWNAME");

            String dateFormat = "dd-MM-yyyy";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            String date = simpleDateFormat.format(calendar.getTime());

            String exportType = request.getParameter("EXPORTTYPE");
            boolean isComplaince = Boolean.parseBoolean(request.getParameter("isComplaince"));
            boolean isEncryptExport = PrivacySettingUtil.isEncryptExportEnabled();
            String password = null;
            // Without encryption the password stays null and is passed to the zip step as null.
            if (isEncryptExport)
                password = PrivacySettingUtil.getPasswordForEncryptedExport(MSPUtil.getLoggedInUserId());

            // encrypted exports and compliance reports are sent as a zip file
            if (isEncryptExport || (request.getParameter("VIEWNAME") == null && isComplaince)) {
                String workingDir = PasstrixliteUtil.getSystemProperty("user.dir");
                // Reports are written to a reports directory that sits beside the working
                // directory, one level up, and it is created if missing.
                String reportDir = workingDir + File.separator + ".." + File.separator + "reports";
                if (!(new File(reportDir)).isDirectory()) (new File(reportDir)).mkdirs();
                ArrayList<File> filesToAdd = new ArrayList<>();
                if (isComplaince) {
                    HashMap<String, ArrayList<File>> object = ComplianceReportsUtils.getReportsFileAsList(reportDir, date, request, response);
                    // Only the first map entry is used: its key is the zip path and its value the
                    // files to pack.
                    Map.Entry<String, ArrayList<File>> entry = object.entrySet().iterator().next();
                    zipFileName = entry.getKey();
                    filesToAdd = entry.getValue();
                } else {
                    // For example, reportName "Audit" with EXPORTTYPE "PDF" gives the file
                    // reports/Audit_<date>.pdf and the zip reports/Audit_<date>_PDF.zip.
                    String fileName = reportDir + File.separator + reportName + "_" + date;
                    zipFileName = fileName + "_" + exportType + ".zip";
                    File f = new File(fileName + "." + exportType.toLowerCase());
                    // Both the zip path and the report file path must pass the access check for
                    // reportDir; otherwise an accessForbidden audit entry is written and the throw
                    // skips report generation and zipping.
                    if (!PMPCodeViolationCheck.isFileAccessAllowed(reportDir, zipFileName, false) || !PMPCodeViolationCheck.isFileAccessAllowed(reportDir, f.getPath(), false)) {
                        String userName = PasstrixliteUtil.getUserName(request);
                        String ipAddress = ClientUtil.getRemoteHost(request);
                        PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized file " + reportDir + File.separator + zipFileName + " while exporting Report.");
                        throw new Exception("Tried to access unauthorized file " + reportDir + File.separator + zipFileName + " while exporting Report.");
                    }
                    filesToAdd.add(f);
                    // The stream is still null on this path; the report is directed at file f,
                    // which is then zipped.
                    CustomReportUsingJasper.generateSQLReport(request, out, reportName, f);
                }
                PrivacySettingUtil.getPwdProtectedZipFile(filesToAdd, password, zipFileName, true);
                PrivacySettingUtil.writeFileInResponse(zipFileName, "application/zip", response);
            } else {
                // Only PDF, XLS and HTML get a content type and file name; any other value streams
                // the report with neither.
                if (request.getParameter("EXPORTTYPE").equals("PDF")) {
                    response.setContentType("APPLICATION/PDF");
                    // URLEncoder turns spaces into "+", which are rewritten to %20 for the UTF-8
                    // filename* header, so "Audit Log" becomes Audit%20Log_<date>.pdf.
                    response.setHeader("Content-Disposition", "attachment;  filename*=UTF-8''" + URLEncoder.encode(reportName + "_" + date + ".pdf", "UTF-8").replace("+", "%20"));
                }
                if (request.getParameter("EXPORTTYPE").equals("XLS")) {
                    // reset clears any headers and buffered output already set before the Excel
                    // type and the .xlsx name are applied.
                    response.reset();
                    response.setCharacterEncoding("UTF-8");
                    response.setContentType("application/vnd.ms-excel");
                    response.setHeader("Content-Disposition", "attachment;  filename*=UTF-8''" + URLEncoder.encode(reportName + "_" + date + ".xlsx", "UTF-8").replace("+", "%20"));
                }
                if (request.getParameter("EXPORTTYPE").equals("HTML")) {
                    response.setContentType("text/HTML");
                    response.setHeader("Content-Disposition", "attachment;  filename*=UTF-8''" + URLEncoder.encode(reportName + "_" + date + ".html", "UTF-8").replace("+", "%20"));
                }
                // The stream is opened only after the headers are set, because headers can no
                // longer change once the body is written.
                out = response.getOutputStream();
                CustomReportUsingJasper.generateSQLReport(request, out, reportName, null);
            }
        } catch (Exception e) {
            // Every failure, including a refused file access, is only printed to standard error
            // here, and no error status is set on the response.
            e.printStackTrace();
        } finally {
            if (inputSream != null) {
                inputSream.close();
            }
            // Only the direct-stream path opens out; on the zip path it stays null, so there is
            // nothing to close.
            if (out != null) {
                out.close();
            }
        }
    }
}
