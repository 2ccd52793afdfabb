/*
 * Imports a root certificate uploaded in the CARoot multipart field into the server truststore
 * with keytool. The upload is copied to scripts/tempCert.cer under server.dir after a file-access
 * check. A keytool -import command is then built with a random alias and the truststore file and
 * password from the server configuration. The temp file is deleted after the command runs, and
 * success is judged from keytool's output.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProcessUtil;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ed.PassTrixOnPremUtil;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Imports an uploaded root certificate into the server truststore using keytool.
 */
public class ImportRootCert extends Action {
	private static Logger log = Logger.getLogger(ImportRootCert.class.getName());

	/**
	 * Executes the action
	 *
	 * @param     context            ActionContext object
	 * @param     request            HttpServletRequest object
	 * @param     response           HttpServletResponse object
	 * @throws    Exception          If any error occurs during execution.
	 */
	public void execute (ActionContext context, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// When several items use the CARoot field, the stream of the last one is kept.
		InputStream  licenseFileContents	=	null;

		if(request.getAttribute("MULTIPART_FORM_REQUEST")!=null){
			ArrayList<UploadedFileItem> filesList = (ArrayList<UploadedFileItem>)request.getAttribute("MULTIPART_FORM_REQUEST");
			for (UploadedFileItem uploadedFileItem : filesList) {
				File f = uploadedFileItem.getUploadedFile();
				String fieldName = uploadedFileItem.getFieldName();
				if ( "CARoot".equals( fieldName ) ) {
					licenseFileContents = new FileInputStream(f);
				}
			}
		}

		if(licenseFileContents!=null){
			// The size test uses available() and rejects anything above 16 MiB (16*1024*1024 =
			// 16,777,216 bytes) before any file is written.
			byte[] b = new byte[licenseFileContents.available()];
			if(b.length > 1024*1024*16){
				WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("java.AddResourceAction.Resource_addition_failed_16mb"), null);
				return;
			}
		}

		int data;
		String filename = "tempCert.cer";
		String home	=	PasstrixliteUtil.getSystemProperty("server.dir");

		String fileNameWithPath = home+File.separator+"scripts"+File.separator+filename;
		String scriptsHome = home+File.separator+"scripts";
		File tmpCertFile = new File(home+File.separator+"scripts"+File.separator+filename);
		FileOutputStream certFos = null;
		// The temp file is opened only inside the permitted scripts directory; otherwise the
		// attempt is audited as access forbidden and the action throws.
		if(PMPCodeViolationCheck.isFileAccessAllowed(scriptsHome, fileNameWithPath, false)) {
			certFos = new FileOutputStream(fileNameWithPath);
		} else {
			String userName = PasstrixliteUtil.getUserName(request);
			String ipAddress = ClientUtil.getRemoteHost(request);
			PersistenceHandler.userAudit("System",userName,ipAddress,AuditConstants.accessForbidden,"Tried to access unauthorized file "+fileNameWithPath+" while importing root certificate.");
			throw new Exception("Tried to access unauthorized file "+fileNameWithPath+" while importing root certificate.");
		}
		try
		{
			// Each byte (0–255) is cast to char and passed to write(int), which keeps the low 8
			// bits, so the bytes are copied unchanged.
			while((data = licenseFileContents.read())!=-1)
			{
				char c = (char) data;
				certFos.write(c);
			}
			certFos.flush();
			certFos.close();
		}
		catch ( Exception e ) {
			e.printStackTrace();
		} finally{
			certFos.close();
			if(licenseFileContents != null)
			{
				licenseFileContents.close();
			}
		}
		// Each import gets a new random integer alias, possibly negative.
		SecureRandom randAlias = new SecureRandom();
		Hashtable serverXmlHash = PassTrixOnPremUtil.getServerConfigurationProperties();
		String truststoreFile = (String)serverXmlHash.get("truststoreFile");
		String truststorePass = (String)serverXmlHash.get("truststorePass");
		String cmd="";
		// On Windows the keytool, certificate and keystore paths are quoted and the keystore
		// arguments are added only when both file and password are known; elsewhere they are added
		// without quotes.
		if ( ClientUtil.isWindows ) {
			cmd = "\""+PasstrixliteUtil.getSystemProperty("server.dir")+File.separator+"jre"+File.separator+"bin"+File.separator+"keytool"+"\""+" -import -v -alias "+randAlias.nextInt()+" -file "+ "\""+tmpCertFile+"\"" +" -keystore ";
			if(truststoreFile!=null && truststorePass!=null) {
				cmd = cmd +"\""+home+File.separator+truststoreFile+ "\"" +" -keypass "+truststorePass+" -storepass "+truststorePass+" -noprompt";
			}
		}
		else {
			cmd = PasstrixliteUtil.getSystemProperty("server.dir")+File.separator+"jre"+File.separator+"bin"+File.separator+"keytool -import -v -alias "+randAlias.nextInt()+" -file "+tmpCertFile+" -keystore "; 
			cmd = cmd +home+File.separator+truststoreFile+" -keypass "+truststorePass+" -storepass "+truststorePass+" -noprompt";
		}
		String result = ProcessUtil.execProcess(new Long(12345), cmd);
		// The temp certificate is removed whether keytool succeeded or not.
		tmpCertFile.delete();
		log.log(Level.INFO, "Certificate Import Result:::  {0}", result);
		// Success is decided only by keytool's output starting with "Certificate was added to
		// keystore".
		if(result.startsWith("Certificate was added to keystore")) {
			WebViewAPI.sendResponse(request, response, true, I18NUserUtil.getMsg("jsp.admin.smartcard.ImportRootCert.Root_Certificate_Imported_Successfully"), null);
		} else {
			WebViewAPI.sendResponse(request, response, false, I18NUserUtil.getMsg("jsp.admin.smartcard.ImportRootCert.Root_Certificate_Import_failed"), null);
		}
		return;
	}
}
