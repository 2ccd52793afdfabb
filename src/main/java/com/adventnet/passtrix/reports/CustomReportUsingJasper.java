/*
 * Exports a stored custom SQL report as PDF, XLS or HTML, either to the servlet output stream or
 * to a given file. The request overload only picks the mode from whether a file was passed. The
 * main overload resolves the query id, from QUERY or from the view's id, into SQL and expands its
 * expressions. Before running the query, it deletes any existing file named after the view in a
 * reports directory beside the working directory. That deletion only proceeds if the path resolves
 * inside that directory and passes the access check; otherwise the attempt is audited and an
 * exception is thrown.
 */
package com.adventnet.passtrix.reports;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.adventnet.passtrix.utils.QueryUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;

public class CustomReportUsingJasper {

	public static Logger logger = Logger.getLogger(CustomReportUsingJasper.class.getName());

	/**
	 * Generates a custom SQL report from the request parameters.
	 * 
	 * @param req
	 * @param out : Outstream object
	 * @throws Exception
	 */
	public static void generateSQLReport(HttpServletRequest req, ServletOutputStream out, String reportName, File file)
			throws Exception {
		// A null file means the report is written straight to the response stream.
		if (file == null) {
			generateSQLReport(req.getParameter("VIEWNAME"), req.getParameter("QUERY"), req.getParameter("EXPORTTYPE"),
					out, reportName, false, null);
		} else {
			generateSQLReport(req.getParameter("VIEWNAME"), req.getParameter("QUERY"), req.getParameter("EXPORTTYPE"),
					out, reportName, true, file);
		}
	}

	public static void generateSQLReport(String viewname, String query, String exporttype, ServletOutputStream out,
			String reportName, boolean isFile, File outputFile) throws Exception {
		// Without an explicit query id, the view's stored report id is used; either way the value
		// must parse as a decimal long.
		if (query == null) {
			query = CustomReportUtils.getCRViewID(viewname).toString();
		}
		query = QueryReportUtils.getCRQuery(Long.parseLong(query, 10));
		query = QueryReportUtils.replaceSQLExpressionsAndAddSPCriteria(query);
		// A null query after expansion ends the export quietly, writing nothing.
		if (query == null) {
			logger.log(Level.INFO, "query Report is unable to add in Zip ");
			return;
		}
		String workingDir = PasstrixliteUtil.getSystemProperty("user.dir");// NO I18N
		String jasper_file = workingDir + File.separator + ".." + File.separator + "reports";// NO I18N
		String reportHome = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "reports";// NO I18N
		if (!new File(jasper_file).isDirectory()) {
			new File(jasper_file).mkdirs();
		}
		File reportsDir = new File(jasper_file);
		String out_file = jasper_file + File.separator + viewname;
		jasper_file = jasper_file + File.separator + viewname;// NO I18N
		File file = new File(jasper_file);
		// Canonical paths are compared so a view name such as ../x, which resolves outside the
		// reports directory, is refused before anything is deleted.
		if (file.exists()) {
			if (!isInsideDirectory(reportsDir, file)
					|| !PMPCodeViolationCheck.isFileAccessAllowed(reportHome, jasper_file, false)) {
				String userName = PasstrixliteUtil.getLoginName();
				String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
				PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, // NO I18N
						"Tried to access unauthorized files while deleting report " + jasper_file);
				throw new Exception("Tried to access unauthorized files while deleting report " + jasper_file);
			}
			file.delete();
		}
		QueryUtil quObj = new QueryUtil();
		ResultSet rs = null;
		try {
			// Other databases get the query wrapped as a derived table with its own alias.
			if (!PersistenceHandler.isMSSQL && !PersistenceHandler.isPGSQL) {
				query = "Select * from ( " + query + " ) as mysqlQRTable";
			}
			rs = quObj.executeQuery(query);
			// The file stream is closed below; the servlet stream is left open for the caller.
			OutputStream targetOut = isFile ? new FileOutputStream(outputFile) : out;
			// Any other export type runs the query but writes no output.
			if ("PDF".equals(exporttype)) {
				TableReportExporter.writePdf(rs, reportName, targetOut);
			} else if ("XLS".equals(exporttype)) {
				TableReportExporter.writeXls(rs, reportName, targetOut);
			} else if ("HTML".equals(exporttype)) {
				TableReportExporter.writeHtml(rs, reportName, targetOut);
			}
			if (isFile && targetOut != null) {
				targetOut.close();
			}
		} catch (Exception e) {
			logger.log(Level.FINEST, "Exception at CustomReportUsingJasper", e);// No I18N
			throw e;
		} finally {
			// The result set is closed whether the export succeeded or threw.
			quObj.safeClose(rs);
		}
	}

	private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
		String base = baseDir.getCanonicalPath();
		String path = target.getCanonicalPath();
		// Adding the separator stops a sibling such as /a/reports2 from matching the base
		// /a/reports.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}
}
