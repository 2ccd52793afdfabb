/*
 * Serves a view as an Excel download. It runs the view controller's pre-rendering and picks the
 * XLSTheme named by the view's "xlsClassName" feature, defaulting to ExportAsExcel. The theme
 * writes an .xlsx into a new per-request folder under a reports directory, and the response
 * carries that file, or a password-protected zip of it when encrypted export is on, before
 * post-rendering runs. The target path is checked against the reports home before writing; a
 * refusal is audited and shown as an alert page by handleException. The folder and its files are
 * removed in finally whether or not the export succeeds.
 */
package com.adventnet.passtrix.client.xls;

import com.adventnet.client.util.web.WebClientUtil;
import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.xls.ViewXLSProcessorServlet;
import com.adventnet.client.view.xls.XLSTheme;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.PrivacySettingUtil;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PMPViewXLSProcessorServlet extends ViewXLSProcessorServlet implements WebConstants
{
	public void service(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
		{
			String origView = WebClientUtil.getRequestedPathName(request);
			// A "fileName" parameter overrides the view name and becomes part of the file path,
			// which the access check below vets.
			String fileName = origView;
			if(request.getParameter("fileName") != null)
			{
				fileName = request.getParameter("fileName");
			}
			ViewContext viewCtx = null;
			FileOutputStream fileOut = null;
			File exportDir = null;
			try
			{
				viewCtx = ViewContext.getViewContext(origView, request);
				viewCtx.getModel().getController ().processPreRendering (viewCtx, request, response, null);
				// 6: XLS render type
				viewCtx.setRenderType(6);
				// A view without this feature falls back to the plain ExportAsExcel theme.
				String xlsthemeclass=(String) viewCtx.getModel().getFeatureValue("xlsClassName");
				XLSTheme xlsren;
				if(xlsthemeclass!=null) {
			    		xlsren = (XLSTheme)(WebClientUtil.createInstance(xlsthemeclass));
			    	}
				else {
			    		xlsren = (XLSTheme)(WebClientUtil.createInstance("com.adventnet.client.components.table.xls.ExportAsExcel"));
			    	}
				
				String workingDir = PasstrixliteUtil.getSystemProperty("user.dir");
				// Working files go under user.dir/../reports, created when missing.
				String tmpDirPath = workingDir + File.separator + ".." +  File.separator + "reports";
				if(!new File(tmpDirPath).isDirectory())
				{
					new File(tmpDirPath).mkdirs();
				}
				// Each request writes into its own folder, so two exports of the same name never share a file.
				exportDir = new File(tmpDirPath, UUID.randomUUID().toString());
				exportDir.mkdirs();
				// For fileName "Report" this gives <exportDir>/Report.xlsx.
				String fileNameWithPath = exportDir.getPath() + File.separator + fileName + ".xlsx";
				String reportsHome = "";
				// The reports home used for the access check sits four levels up from server.dir
				// on cloud, or directly under server.dir otherwise.
				if(StandAloneUtils.IS_CLOUD)
				{
					reportsHome = PasstrixliteUtil.getSystemProperty("server.dir") + ".." + File.separator+ ".." + File.separator+ ".." + File.separator+ ".." + File.separator + "reports";
				}
				else
				{
					reportsHome = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "reports";
				}
				// A refused path is audited with the user name and remote host, then thrown with
				// the message text handleException looks for.
				if (!PMPCodeViolationCheck.isFileAccessAllowed(reportsHome, fileNameWithPath, false))
				{
					String userName = PasstrixliteUtil.getUserName(request);
					String ipAddress = ClientUtil.getRemoteHost(request);
					PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized file " + fileNameWithPath + " while exporting report as excel.");
					throw new Exception("Tried to access unauthorized file " + fileNameWithPath + " while exporting report as excel.");
				}
				new File(fileNameWithPath);
				fileOut = new FileOutputStream(fileNameWithPath);
				// The theme writes into this stream; finally closes it again in case the theme did
				// not.
				xlsren.generateXLS(origView,request,fileOut);
				
				if(PrivacySettingUtil.isEncryptExportEnabled()) {
					long userId = PersistenceHandler.getUserId(request);
					// The zip password depends on both the requesting user and the exported view.
					String password = PrivacySettingUtil.getPasswordForExportBasedonView(userId, origView);
					// Every ".xlsx" in the path is removed, so ".../Report.xlsx" becomes
					// ".../Report_Xls.zip" in the same folder.
					String zipFileNameWithPath = fileNameWithPath.replace(".xlsx", "") +"_Xls.zip";
					PrivacySettingUtil.getPwdProtectedZipFile(new File(fileNameWithPath), password, zipFileNameWithPath,true);
					PrivacySettingUtil.writeFileInResponse(zipFileNameWithPath, "application/zip", response);
				}
				else {
					PrivacySettingUtil.writeFileInResponse(fileNameWithPath, "text/xlsx", response);
				}
				// Post-rendering runs only when the export reached the response.
				viewCtx.getModel().getController ().processPostRendering (viewCtx, request, response);
			}
			catch(Exception e)
			{
				// Set to HTML so the alert script handleException may write is rendered.
				response.setContentType("text/html");
				e.printStackTrace();
				handleException(e,request,response);
				return;
			}
			finally
			{
				if(fileOut != null)
				{
					fileOut.close();
				}
				// Files are deleted before the folder, because a non-empty folder cannot be
				// deleted. This covers both the .xlsx and the zip.
				if(exportDir != null)
				{
					File[] exportFiles = exportDir.listFiles();
					if(exportFiles != null)
					{
						for(File exportFile : exportFiles)
						{
							exportFile.delete();
						}
					}
					exportDir.delete();
				}
			}
		}

		/**
		 * The unauthorized-file case gets an alert and a redirect to the referring page, encoded
		 * for JavaScript. Any other error, including one with a null message, is rethrown as a
		 * ServletException.
		 */
		public void handleException(Exception exe, HttpServletRequest request, HttpServletResponse response) throws ServletException
		{
			try
			{
				if(exe.getMessage().contains("Tried to access unauthorized file"))
				{
					PrintWriter out = response.getWriter();
					out.println("<script type=\"text/javascript\">");
					out.println("alert('"+ "Error While Exporting" +"');");
					out.println("location='"+PasstrixliteUtil.encodeJavaScript(request.getHeader("referer"))+"';");
					out.println("</script>");
					out.close();
					return;
				}
			}
			catch(Exception newEx)
			{
				newEx.printStackTrace();
			}
			throw new ServletException(exe);
		}
}
