/*
 * Exports a table view as a CSV download. The requested view's context is resolved and its
 * controller's pre-rendering hook runs. The table is then rendered into a CSV file inside a fresh
 * per-request folder under a reports directory. That file, or a password-protected zip of it when
 * encrypted export is enabled, is streamed to the response. The controller's post-rendering hook
 * runs only after the body is written, and the finally block closes the stream and removes the
 * per-request folder whether or not the export succeeded.
 */
package com.adventnet.passtrix.client;

import com.adventnet.client.components.table.csv.TableCSVRenderer;
import com.adventnet.client.util.web.WebClientUtil;
import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.csv.ViewCSVProcessorServlet;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.PrivacySettingUtil;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PMPViewCSVProcessorServlet extends ViewCSVProcessorServlet implements WebConstants {
  public PMPViewCSVProcessorServlet(){
    super();
  }
  
	/**
	 * The requested path names the view to render and, when no fileName parameter is sent, also
	 * the exported file's base name.
	 */
	public void service(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException{
		String origView = WebClientUtil.getRequestedPathName(request);
		String fileName = origView;
		if (request.getParameter("fileName")!= null) {
			fileName = request.getParameter("fileName");

		}
		FileOutputStream fileOut = null;
		File exportDir = null;
		try{
			ViewContext viewCtx = ViewContext.getViewContext(origView,request);

			// max-age=0 makes clients revalidate rather than reuse a cached copy of an earlier
			// export.
			response.setHeader("Pragma","public");
			response.setHeader("Cache-Control","max-age=0");

			viewCtx.getModel().getController().processPreRendering(viewCtx,request,response,null);

			viewCtx.setRenderType(5);
			String workingDir = PasstrixliteUtil.getSystemProperty("user.dir");
			String tmpDirPath = workingDir + File.separator+".."+File.separator+"reports";
			if (!(new File(tmpDirPath).isDirectory())) {
				new File(tmpDirPath).mkdirs();
                        }
			// The file name comes from the "fileName" request parameter when present, otherwise
			// from the requested view name, so "users" becomes "<user.dir>/../reports/<request dir>/users.csv".
			exportDir = new File(tmpDirPath, UUID.randomUUID().toString());
			// A random UUID folder keeps concurrent exports of the same view from writing to one
			// file and bounds what the finally block deletes to this request's output.
			exportDir.mkdirs();
			String fileNameWithPath = exportDir.getPath() + File.separator + fileName + ".csv";
			String reportsDir = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "reports";
			// Reject file names that would resolve outside the reports directory
			if(!PMPCodeViolationCheck.isFileAccessAllowed(reportsDir,fileNameWithPath,false)) {
				String userName = PasstrixliteUtil.getUserName(request);
				String ipAddress = ClientUtil.getRemoteHost(request);
				PersistenceHandler.userAudit("System",userName,ipAddress,AuditConstants.accessForbidden,"Tried to access unauthorized file "+fileNameWithPath+" while exporting report as CSV.");
				throw new ServletException("Incorrect path or correct access permission for file absent");
			}


			// The stream is declared outside the try so the finally block can close it even when
			// rendering throws.
			fileOut = new FileOutputStream(fileNameWithPath);

			TableCSVRenderer csvRenderer = (TableCSVRenderer)WebClientUtil.createInstance("com.adventnet.client.components.table.csv.TableCSVRenderer");
			csvRenderer.generateCSVInOutputStream(origView,request,fileOut);

			
			if(PrivacySettingUtil.isEncryptExportEnabled()){
				long userId = PersistenceHandler.getUserId(request);
				String password=PrivacySettingUtil.getPasswordForExportBasedonView(userId,origView);

				// For example ".../users.csv" becomes ".../users_csv.zip", which sits in the same
				// per-request folder and is cleaned up with it.
				String zipFileNameWithPath = fileNameWithPath.replace(".csv", "") + "_csv.zip";

				PrivacySettingUtil.getPwdProtectedZipFile(new File(fileNameWithPath), password,zipFileNameWithPath,true);

				PrivacySettingUtil.writeFileInResponse( zipFileNameWithPath, "application/zip", response);
			}else{
				PrivacySettingUtil.writeFileInResponse( fileNameWithPath, "text/csv", response);
			}

			// Reached only when rendering and writing succeeded; any exception skips this hook.
			viewCtx.getModel().getController().processPostRendering(viewCtx,request,response);

		}catch(Exception exp){
			// The content type is reset so an error page is not labelled as CSV or zip.
			response.setContentType("text/html");
			exp.printStackTrace();
			throw new ServletException(exp);
		}finally {
			if(fileOut != null)
				fileOut.close();
			if(exportDir != null) {
				// File.delete fails on a non-empty directory, so the files go first; listFiles
				// returns null if the folder cannot be listed.
				File[] exportFiles = exportDir.listFiles();
				if(exportFiles != null) {
					for(File exportFile : exportFiles) {
						exportFile.delete();
					}
				}
				exportDir.delete();
			}
		}
	}


}
