/*
 * Serves a view as a downloadable PDF. It resolves the view and an output file name, runs the view
 * controller's pre-rendering, and generates the PDF into a fresh folder under a reports directory.
 * The result is sent back as is, or inside a password-protected zip when export encryption is on.
 * Before any file is opened, the output path is checked against the server's reports home; a
 * rejected path is audited and turned into an error that handleException recognises by its message
 * text. The finally block closes the stream and removes the per-request folder and its files
 * whatever the outcome.
 */
package com.adventnet.passtrix.client.pdf;

import com.adventnet.client.ClientErrorCodes;
import com.adventnet.client.ClientException;
import com.adventnet.client.util.pdf.PDFUtil;
import com.adventnet.client.util.web.JavaScriptConstants;
import com.adventnet.client.util.web.WebClientUtil;
import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.pdf.ViewPDFProcessorServlet;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.audit.meta.ResourceAuditSummaryDBMeta;
import com.adventnet.passtrix.audit.util.AuditSummaryUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.PrivacySettingUtil;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.adventnet.passtrix.security.PMPSecurityUtil;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.adventnet.persistence.PersistenceInitializer;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.UUID;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PMPViewPDFProcessorServlet extends ViewPDFProcessorServlet implements WebConstants, JavaScriptConstants
{       
    /**
     * Fails servlet startup unless the ContextPath init parameter is set, then registers this
     * servlet context under that name with WebClientUtil.
     */
    public void init()
    {
		String ctxName = getServletContext().getInitParameter("ContextPath");
		if (ctxName == null)
		{
			throw new RuntimeException("Please set the 'ContextPath' parameter in web.xml");
		}
         
		WebClientUtil.setServletContext(ctxName, getServletContext());
    }
    
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException 
    {
        FileOutputStream fileOut = null;
        File exportDir = null;
        try
        {
            // The requested path names the view; the same value is later passed to PDFUtil and to
            // the export-password lookup.
            String origView = WebClientUtil.getRequestedPathName(request);
            String fileName = request.getParameter("fileName");
            ViewContext viewCtx = ViewContext.getViewContext(origView, request);
            String viewName = viewCtx.getModel().getViewName();
            // An explicit fileName request parameter wins; otherwise a name is derived from the
            // view by getFileNameForView.
            fileName = getFileNameForView(fileName, viewName, request);
            if(!StandAloneUtils.IS_CLOUD)
            {
            	// Reloaded on every non-cloud request before rendering.
            	PersistenceInitializer.loadPersistenceConfigurations();
            }
            
            viewCtx.getModel().getController().processPreRendering(viewCtx, request, response, null);
            
            String workingDir = PasstrixliteUtil.getSystemProperty("user.dir");
            // The reports folder sits one level above the working directory and is created on
            // first use.
            String tmpDirPath = workingDir + File.separator + ".." + File.separator + "reports";
            if(!new File(tmpDirPath).isDirectory()) {
                new File(tmpDirPath).mkdirs();
            }
            
            // Each request writes into its own folder, so two exports of the same name never share a file.
            exportDir = new File(tmpDirPath, UUID.randomUUID().toString());
            exportDir.mkdirs();
            // fileName may come straight from the request, so this composed path is what the check
            // below compares against the reports home.
            String fileNameWithPath = exportDir.getPath() + File.separator + fileName;
            // Cloud and on-premise installs use different reports homes, both derived from the
            // server.dir property.
            String reportsHome = StandAloneUtils.IS_CLOUD ? (PasstrixliteUtil.getSystemProperty("server.dir") + ".." + File.separator + ".." + File.separator + ".." + File.separator +".." + File.separator + "reports") : (PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "reports");
            
            if(!PMPCodeViolationCheck.isFileAccessAllowed(reportsHome, fileNameWithPath, false))
			{
				String userName = PasstrixliteUtil.getUserName(request);
				String ipAddress = ClientUtil.getRemoteHost(request);
				
				PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden,  "Tried to access unauthorized file " + fileNameWithPath + " while exporting report as PDF.");
				// The message must keep the phrase "Tried to access unauthorized file", because
				// handleException matches on it to answer with an alert instead of a servlet
				// error.
				throw new Exception("Tried to access unauthorized file " + fileNameWithPath + " while exporting report as PDF.");
			}
			
            File reportFile = new File(fileNameWithPath);
            fileOut = new FileOutputStream(fileNameWithPath);
            // The stream stays open after generation and is closed only in the finally block.
            PDFUtil.generatePDF(origView, getServletContext(), request, fileOut);
            
            long userId = PersistenceHandler.getUserId(request); 
            if(PrivacySettingUtil.isEncryptExportEnabled())
        	{
            	String password = PrivacySettingUtil.getPasswordForExportBasedonView(userId, origView); 
            	// Every ".pdf" in the path is removed before the suffix is added, so
            	// ".../Report.pdf" becomes ".../Report_Pdf.zip" in the same per-request folder.
            	// The cleanup below deletes it too.
            	String zipFileNameWithPath = fileNameWithPath.replace(".pdf", "") + "_Pdf.zip";
            	PrivacySettingUtil.getPwdProtectedZipFile(new File(fileNameWithPath), password, zipFileNameWithPath, true);
            	PrivacySettingUtil.writeFileInResponse(zipFileNameWithPath, "application/zip", response);
        	}
        	else
        	{
        		PrivacySettingUtil.writeFileInResponse(fileNameWithPath, "application/pdf", response);
        	}
            

            // Skipped when anything above throws, because control jumps straight to the catch.
            viewCtx.getModel().getController().processPostRendering(viewCtx, request, response);
            
        }
        catch(Exception ex)
        {
            // Set before handing off, since handleException may write an HTML script or include a
            // JSP page.
            response.setContentType("text/html");
            handleException(ex, request, response);
        }
        finally 
        {
            try
            {
                if (fileOut != null)
                {
                    fileOut.close();
                } 
                if (exportDir != null)
                {
                    // Files are deleted before the folder because File.delete fails on a non-empty
                    // directory. listFiles returns null if the folder is missing, hence the check;
                    // only top-level entries are removed.
                    File[] exportFiles = exportDir.listFiles();
                    if (exportFiles != null)
                    {
                        for (File exportFile : exportFiles)
                        {
                            exportFile.delete();
                        }
                    }
                    exportDir.delete();
                }
            }
            catch(IOException ex)
            {
                response.setContentType("text/html");
                handleException(ex, request, response);
            }                
        }
    }
    
    /**
     * Produces one of three outcomes. A recursive-layout ClientException includes a dedicated
     * error page. An unauthorized-file message gets a script that alerts and sends the browser
     * back to the referring page. Anything else ends as a ServletException wrapping the original.
     * If the first two branches fail, or the message is null, that exception is printed and the
     * ServletException is still thrown.
     */
    public void handleException(Exception ex, HttpServletRequest request , HttpServletResponse response) throws ServletException {
	try
	{
	    if((ex instanceof ClientException) 
		&&  ((ClientException)ex).getErrorCode() == ClientErrorCodes.RECURSIVE_LAYOUT.getCode())
	    {
		   RequestDispatcher rd = request.getRequestDispatcher("/components/jsp/error/RecursiveLayout.jsp");
		   rd.include(request, response);
		   return;
	    }      
	    else if (ex.getMessage().contains("Tried to access unauthorized file"))
	    {
	        PrintWriter out = response.getWriter();
	        // The nonce from PMPSecurityUtil is placed on the inline script tag so a nonce-based
	        // Content Security Policy lets it run.
	        out.println("<script type=\"text/javascript\" nonce= '" + PMPSecurityUtil.getNonceValue(request) + "'>");
	        out.println("alert('Error While Exporting');");
	        // The referer header is JavaScript-encoded before being embedded inside the quoted
	        // location string.
	        out.println("location='" + PasstrixliteUtil.encodeJavaScript(request.getHeader("referer")) + "';");
	        out.println("</script>");
	        out.close();
	        return;
	    }
        } 
        catch (Exception e1)
        {
            e1.printStackTrace();
        } 
        throw new ServletException(ex);
   }
    
    /**
     * Returns the given name unchanged when present. Otherwise it defaults to Report.pdf, and only
     * the three audit-summary views get a name built from the audit's last accessed time.
     */
    public static String getFileNameForView(String fileName, String viewName, HttpServletRequest request) throws Exception {
	if(fileName != null) {
	    return fileName;
	}

	fileName = "Report.pdf";
	if (viewName != null) {

	    switch (viewName) {
		case "MSPUserAuditSummary":
		case "TaskAuditSummary":
		case "MSPResourceAuditSummary":
		    // Long.valueOf throws NumberFormatException when auditId is missing or not numeric,
		    // and that propagates to service. The same ResourceAuditSummaryDBMeta is used for all
		    // three views, and a missing value entry yields an empty string.
		    String timeStamp = (String) ((Map) AuditSummaryUtil
			    .getAuditSummaryMapI18N(Long.valueOf(request.getParameter("auditId")), new ResourceAuditSummaryDBMeta())
			    .get("LASTACCESSEDTIME"))
				.getOrDefault("value", "");
		    // Commas are dropped, whitespace becomes underscores and colons become hyphens, so
		    // "10:15 AM" turns into "10-15_AM".
		    timeStamp = timeStamp.replaceAll(",", "").replaceAll("\\s", "_").replaceAll(":", "-");
		    // An empty timestamp falls back to Report.pdf. Otherwise the localized view title,
		    // with spaces removed, is joined to the timestamp with an underscore.
		    fileName = timeStamp.isEmpty() ? "Report.pdf" : I18NUserUtil.getMsg("java.audit." + viewName).replaceAll(" ", "") + "_" + timeStamp + ".pdf";
		    break;
	    }

	}
	return fileName;
    }
}
