/*
 * Saves one server-settings form submission and then answers it with a single success or failure
 * response. It first stores the MANAGECERT flag, checks that a new web-server port is free, and
 * applies the gateway, SSH and SQL auto-logon toggles, auditing each one that changes. Then it
 * checks the netty port and, if a keystore was uploaded, loads it with the given type and password
 * and copies it into the conf directory. The resulting keystore path, password, type and port go
 * to the server configuration, to PKI and to gateway.conf through updateGatewayConf. Finally it
 * updates the access URL and the netty gateway attribute, and records an audit entry whose text
 * comes from getAuditMessage.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.appgateway.general.AppgatewayUIUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ed.PassTrixOnPremUtil;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.toremote.tools.AES;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The client framework calls execute as the entry point; copyFiles, getAuditMessage and
 * updateGatewayConf are public static and need no instance.
 */
public class ConfigureSSLAction extends Action {
    
    private static Logger log = Logger.getLogger(ConfigureSSLAction.class.getName());
    /**
     * Each return path sends exactly one response through WebViewAPI.sendResponse, but a thrown
     * exception (bad nettyPort, unknown keystore type, a line break in a setting) leaves execute
     * with no response sent.
     */
    public void execute(ActionContext context, HttpServletRequest request, HttpServletResponse response) throws Exception {
    	String userName = PasstrixliteUtil.getUserName(request);
    	String ipAddress = ClientUtil.getRemoteHost(request);
        String keystoreType = request.getParameter("KeystoreType");
        String managecert = request.getParameter("MANAGECERT");
     
    	// getRow assumes this configuration row already exists, because the update below uses the
    	// row without a null check.
    	Criteria criteria = new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), "MANAGECERT", 0);
    	DataObject dObj = PersistenceHandler.getObjects("Ptrx_Configuration",criteria);
    	boolean managecert_Boolean = false;
    	
    			// Only the checkbox value "on" counts as enabled, and an absent parameter stores
    			// false, so every submission overwrites the stored value.
    			if(managecert!= null && "on".equals(managecert))
    			{
    		       managecert_Boolean = true;
    			}
    	    	Row row = dObj.getRow("Ptrx_Configuration");
    	    	row.set("CONFVALUE", managecert_Boolean);             
    	    	dObj.updateRow(row);                 
    	    	PersistenceHandler.update(dObj);

    	
    	
    	String keystorePass =request.getParameter("KeystorePass");
    	PMPUtils.getGatewayPort();
        String loginName =  PasstrixliteUtil.getUserName(request);
        // These are the current setting values, read before the form is applied, so that only real
        // transitions are saved and audited below.
        boolean sparkGateway = PMPUtils.isSettingEnabled("GATEWAYSERVICE"); 
        boolean isSSHAutoLogonEnabled = PMPUtils.isSettingEnabled("SSHAUTOLOGON");
        boolean isSQLAutoLogonEnabled = PMPUtils.isSettingEnabled("SQLAUTOLOGON");
        ClientUtil.getServerName();
        String serverPort = ClientUtil.getServerPort();
             
        // A blank password becomes null, which downstream calls (getAuditMessage,
        // updateGatewayConf) read as "leave the password unchanged".
        if (keystorePass != null && keystorePass.trim().equals("")){
            keystorePass = null;
        }

        // A blank port becomes null, meaning no server port change is requested.
        String port = request.getParameter("Port");
        if(port != null && port.trim().equals("")){
            port = null;
        }
    	
    	request.getParameter("gatewayPort");
    	int existingNettyPort= AppgatewayUIUtils.getNettyPort();
    	
    	// A missing or non-numeric nettyPort throws NumberFormatException, and by then the
    	// MANAGECERT value has already been saved.
    	int nettyPort =Integer.parseInt(request.getParameter("nettyPort"));
    	boolean isGatewayPortChanged = false;
    	boolean isServerPortChanged = false;
    	
    	// The port is compared as text, for example current "8282" against submitted "8282"
    	// (unchanged) or "9443" (changed).
    	if(port != null && !port.equals(serverPort))
    	{
    		isServerPortChanged = true;
    	}
    	
    	
    	boolean isNettyPortChanged = existingNettyPort != nettyPort;
    	
    	// Only a new port is probed; an unchanged port skips the availability check.
    	if(port != null && isServerPortChanged){
    		boolean isPortAvailable = ClientUtil.isConnectionAvailable(Integer.parseInt(port));
    		
    		if(!isPortAvailable){
    			 WebViewAPI.sendResponse(request,response,false,I18NUserUtil.getMsg("java.ConfigureSSLAction.Port_already_in_use"),null);
                 return;
    		}
    	}

		// A checkbox that is present means enabled; the setting is written and audited only when
		// it differs from the stored state.
		boolean gatewayservice = (request.getParameter("gatewayservice") != null);
		if(sparkGateway != gatewayservice){
			PMPUtils.setConfigEnabled("GATEWAYSERVICE", gatewayservice);
			if(gatewayservice){
				PersistenceHandler.userAudit(userName, loginName, ipAddress, AuditConstants.generalsettingchanged, AuditConstants.gatewayServiceEnabled);
			}
			else
			{
				PersistenceHandler.userAudit(userName, loginName, ipAddress, AuditConstants.generalsettingchanged, AuditConstants.gatewayServiceDisabled);

			}
		}		
		boolean sshAutoLogon = (request.getParameter("sshAutoLogon") != null);
		if(isSSHAutoLogonEnabled != sshAutoLogon){
			PMPUtils.setConfigEnabled("SSHAUTOLOGON", sshAutoLogon);
			if(sshAutoLogon){
				PersistenceHandler.userAudit(userName, loginName, ipAddress, AuditConstants.generalsettingchanged, AuditConstants.sshAutoLogonEnabled);
			}
			else
			{
				PersistenceHandler.userAudit(userName, loginName, ipAddress, AuditConstants.generalsettingchanged, AuditConstants.sshAutoLogonDisabled);

			}
		}
		
		boolean sqlAutoLogon = (request.getParameter("sqlAutoLogon") != null);
		if(isSQLAutoLogonEnabled != sqlAutoLogon){
			PMPUtils.setConfigEnabled("SQLAUTOLOGON", sqlAutoLogon);
			if(sqlAutoLogon){
				PersistenceHandler.userAudit(userName, loginName, ipAddress, AuditConstants.generalsettingchanged, AuditConstants.sqlAutoLogonEnabled);
			}
			else
			{
				PersistenceHandler.userAudit(userName, loginName, ipAddress, AuditConstants.generalsettingchanged, AuditConstants.sqlAutoLogonDisabled);
			}
		}
        
     // This check runs after the three toggles are saved, so those toggles stay applied even when
     // this branch returns a failure.
     if(isNettyPortChanged && !ClientUtil.isConnectionAvailable(nettyPort) ){
            
            WebViewAPI.sendResponse(request,response,false,I18NUserUtil.getMsg("java.ConfigureSSLAction.Remote_Desktop_AG_PSM_Port_already_in_use"),null);
            return;
        }
     int auditFlag = 0;

        InputStream keystoreFileContents = null;
        String keystoreFileName = null;
        String keystoreFilePath = null;
        File f = null;
        // Each uploaded item overwrites f and keystoreFileName, so both end up holding the last
        // item's values; keystoreFileContents is opened only for the KeystoreFile field.
        if(request.getAttribute("MULTIPART_FORM_REQUEST") != null){
            ArrayList<UploadedFileItem> filesList =  (ArrayList)request.getAttribute("MULTIPART_FORM_REQUEST"); 
            for(UploadedFileItem uploadedFileItem : filesList){
            	f = uploadedFileItem.getUploadedFile();
            	String fieldName = uploadedFileItem.getFieldName();
            	keystoreFileName = uploadedFileItem.getFileName();
            	
            	if("KeystoreFile".equals(fieldName)){
            		keystoreFileContents = new FileInputStream(f);
            	}
            }
        }
        String auditMessage = "";
        boolean isValidKeystore= false;
        // For a file stream, available() reports the bytes left, so an empty upload counts as no
        // keystore.
        if(keystoreFileContents != null && keystoreFileContents.available()!= 0)
        {
        
            // The array is used only for its length, and uploads over 16 MiB (16 × 1024 × 1024
            // bytes) are rejected.
            byte[] b = new byte[keystoreFileContents.available()];
            if(b.length>16777216)
            {
                keystoreFileContents.close();
                WebViewAPI.sendResponse(request,response,false,I18NUserUtil.getMsg("java.AddResourceAction.Resource_addition_failed_16mb"),null);
                return;
            }
            
            // This lookup sits outside the try, so an unknown keystore type is thrown out of
            // execute rather than reported as an invalid keystore.
            KeyStore keystore  = KeyStore.getInstance(keystoreType);

            try
            {
                      // load reads the whole stream and checks it with the password; a corrupt
                      // file, a wrong password or a null password throws and ends in the
                      // invalid-keystore response below.
                      keystore.load(keystoreFileContents , keystorePass.toCharArray());
                      // With a blank file name the keystore is still accepted, but
                      // keystoreFilePath stays null, so the active keystore file is not switched.
                      if(!keystoreFileName.trim().equals("")){

                    	  keystoreFilePath = "conf/"+keystoreFileName;
                      
                    	  String home = PasstrixliteUtil.getSystemProperty("server.dir");
                    	  
                    	  // The existence of server_orig.keystore marks that the original keystore
                    	  // and server.xml were already backed up, so the first upload makes the
                    	  // backup and later uploads never overwrite it.
                    	  File origKeyStore = new File(home+File.separator+"conf"+File.separator+"server_orig.keystore"); 

                    	  if(!origKeyStore.exists()){
                    		  copyFiles(new File(home+File.separator+"conf"+File.separator+"server.keystore"), new File(home+File.separator+"conf"+File.separator+"server_orig.keystore"), false);
                    		  copyFiles(new File(home+File.separator+"conf"+File.separator+"server.xml"), new File(home+File.separator+"conf"+File.separator+"server_orig.xml"), false);
                    	  }

                    	  String confDirPath = home+File.separator+"conf";
                    	  String keystoreOutFilePath = confDirPath+File.separator+keystoreFileName;

                    	  // The output path must resolve inside conf; a refusal is audited and
                    	  // thrown, and the outer catch then reports it as an invalid keystore.
                    	  boolean isFileAccessAllowed = PMPCodeViolationCheck.isFileAccessAllowed(confDirPath, keystoreOutFilePath, false);

                    	  if(!isFileAccessAllowed){
                    		  PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized file "+keystoreOutFilePath+" while updating Server Settings.");
                    		  throw new Exception("Incorrect path or correct access permission for file absent");
                    	  }
                    	  
                    	  File confKeyStoreFile = new File(keystoreOutFilePath);

                    	  FileOutputStream keystoreFos = null;

                    	  keystoreFos = new FileOutputStream(confKeyStoreFile); 

                    	  // The file is reopened because the earlier load consumed the first
                    	  // stream.
                    	  keystoreFileContents = new FileInputStream(f); 

                    	  try{
                    		  int data=0;

                    		  // The file is copied one byte at a time; write(int) keeps the low
                    		  // eight bits, so the char cast does not change any byte.
                    		  while((data=keystoreFileContents.read())!=-1) {
                                  char c = (char)data;
                                  keystoreFos.write(c);
                    		  }

                    		  keystoreFos.flush();
                    		  keystoreFos.close();
                    	  }
                    	  catch(Exception e){
                    		  // On a copy failure the partial file is deleted and the exception is
                    		  // rethrown to the outer catch.
                    		  e.printStackTrace();
                    		  keystoreFos.close();
                    		  confKeyStoreFile.delete();
                    		  throw e;
                    	  }
                    	  finally
                    	  {
                    		  keystoreFos.close();
                    	  }

                      }
                  // This line is reached whenever load succeeded, including the blank-file-name
                  // case.
                  isValidKeystore = true;
                  auditMessage = getAuditMessage(isValidKeystore, keystorePass, port, String.valueOf(nettyPort), isServerPortChanged, isNettyPortChanged);
                 
            } catch (Exception e) {
                    e.printStackTrace();
                    WebViewAPI.sendResponse(request,response,false,I18NUserUtil.getMsg("java.ConfigureSSLAction.Invalid_keystore_file_password"),null);
                    return;
              }

        }
        else{
            // With no usable upload, isValidKeystore is false, so the message describes port
            // changes only.
            auditMessage = getAuditMessage(isValidKeystore, keystorePass, port, String.valueOf(nettyPort),isServerPortChanged,isNettyPortChanged);
          }

        // With no file, password or stream, keystoreType becomes null so the configuration calls
        // keep the current type; a password given without a file keeps the submitted type.
        if (keystoreFilePath == null && keystorePass == null && keystoreFileContents ==null) {
            keystoreType = null;
        }

        // Carriage returns and line feeds are rejected because these values are written into
        // line-based config files, where a line break would create extra entries.
        requireSingleLine(keystoreFileName);
        requireSingleLine(keystoreType);

        // Update server configuration
        PassTrixOnPremUtil.updateServerConfiguration( keystoreFilePath, keystorePass, keystoreType, port);
        
        // This receives the same keystore and port values that were just applied to the server
        // configuration.
        PKIDataIntegrationUtil.sendServerCertificateToPKI(keystoreFilePath, keystorePass, keystoreType, port,loginName);

        // Update Gateway Configuration
        updateGatewayConf(keystoreFilePath != null ? keystoreFileName : null, keystorePass, keystoreType);
        
        if(isServerPortChanged)
        {
        	// replace swaps every occurrence of the old port text, for example a URL ending in
        	// :8282 becomes :9443 when port is "9443".
        	String accessUrl = PersistenceHandler.getAccessURLWithOutOrg();
        	accessUrl = accessUrl.replace(serverPort, port);
        	ClientUtil.updateAccessUrl(accessUrl);
        }
        
        // The gateway attribute holds the netty port as a string in a one-entry map.
        if(isNettyPortChanged){
        	Map<String,String> data = new HashMap<String,String>();
        	data.put("nettyPort", String.valueOf(nettyPort));
        	AMPPMPIntegUtil.updateGatewayAttr(data);
        }    
        
        // Audit
        if(auditMessage!=null && !auditMessage.equals("")){
            PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.generalsettingchanged, auditMessage); 
        }
        else{
            auditMessage = I18NUserUtil.getMsg("java.ConfigureSSLAction.Server_settings_updated_successfully");
        }
        
        // This stream is open only when a KeystoreFile upload was found.
        if(keystoreFileContents!=null)
        {
            keystoreFileContents.close();
        }
        WebViewAPI.sendResponse(request,response,true,auditMessage,null);
        return;
    }

    
    
    /**
     * Copies src to dst byte by byte and deletes src only after the full copy succeeds; copy
     * errors are printed and swallowed, so callers cannot detect a failed copy.
     */
    public static void copyFiles(File src,File dst, boolean isSourceToBeDeleted) throws Exception
    { 
      FileInputStream in = new FileInputStream(src);
      FileOutputStream out = new FileOutputStream(dst);

      try{
          int data=0;

          while((data=in.read())!=-1)
          {
                      char c= (char)data;
                      out.write(c);
          }
          if(isSourceToBeDeleted)
          {
            src.delete();
          }
          in.close();
          out.close();
      }
      catch(Exception e)
      {
          e.printStackTrace();
      }
      finally
      {
          in.close();
          out.close();
      }
    }
    
    /**
     * Chooses the audit text from whether the keystore was applied and which ports changed. Within
     * execute, nettyPort always comes from String.valueOf(int) and so is never null, which means
     * only the branches with nettyPort != null can match there. For example, a valid keystore with
     * a changed server port and an unchanged netty port reaches the SSL-and-server-port message at
     * 348, while no keystore and no changes returns "".
     */
    public static String getAuditMessage(boolean isValidKeystore, String keystorePass, String port, String nettyPort ,boolean isServerPortChanged,boolean isNettyPortChanged) throws Exception{
        String auditMessage = "";
        // A port that is non-null but equal to the current one still has isServerPortChanged
        // false, which is why each branch also checks the change flags.
        if(isValidKeystore && keystorePass!=null)
        {
            if(port != null && nettyPort == null){
                auditMessage = I18NUserUtil.getMsg("java.ConfigureSSLAction.SSL_certificate_and_PMP_server_port_configured_successfully");
            }
            else if(port == null && nettyPort != null && isNettyPortChanged){
                auditMessage = I18NUserUtil.getMsg("java.ConfigureSSLAction.SSL_certificate_and_ag_psm_port_configured_successfully");
            }
            else if(port != null && nettyPort != null && isNettyPortChanged && isServerPortChanged){
                auditMessage = I18NUserUtil.getMsg("java.ConfigureSSLAction.SSL_cert_and_ag_psm_port_configured_successfully");
            }
            else if(port != null && nettyPort != null && isNettyPortChanged){
                auditMessage = I18NUserUtil.getMsg("java.ConfigureSSLAction.SSL_certificate_and_ag_psm_port_configured_successfully");
            }
            else if(port != null && nettyPort != null && isServerPortChanged){
                auditMessage = I18NUserUtil.getMsg("java.ConfigureSSLAction.SSL_certificate_and_PMP_server_port_configured_successfully");
            }
            else{
                auditMessage = I18NUserUtil.getMsg("java.ConfigureSSLAction.SSL_cert_configured_successfully");
            }
       }
       else if(port!=null && nettyPort == null )
        {
            if (isServerPortChanged){
                auditMessage = I18NUserUtil.getMsg("java.ConfigureSSLAction.PMP_server_port_changed_successfully");
            }
        }
        else if (port == null && nettyPort !=null )
        {
            if (isNettyPortChanged) {
                auditMessage = I18NUserUtil.getMsg("java.ConfigureSSLAction.AG_PSM_port_configured_successfully");
            }
        }
        else if(port != null && nettyPort != null)
        {
            	if(isNettyPortChanged && isServerPortChanged){
            		auditMessage = I18NUserUtil.getMsg("java.ConfigureSSLAction.Server_port_and_ag_psm_port_configured_successfully");
            	}
            	else if(isNettyPortChanged){
                auditMessage = I18NUserUtil.getMsg("java.ConfigureSSLAction.ag_psm_port_configured_successfully");
            	}
            	else if(isServerPortChanged)
            	{
                auditMessage = I18NUserUtil.getMsg("java.ConfigureSSLAction.PMP_server_port_changed_successfully");
            	}
        }
       
        return auditMessage;
    }
    
    /**
     * A null value passes, since null means "leave unchanged" to callers.
     */
    private static void requireSingleLine(String value) {
        if (value != null && (value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0)) {
            throw new IllegalArgumentException("Line breaks are not allowed in keystore settings");
        }
    }

    /**
     * Reads the whole of gateway.conf into memory, rewrites the keyStore, keyStorePassword and
     * keyStoreType lines when the matching argument is non-null, and writes the file back with \n
     * line endings. Keys missing from the file are not added, server.dir is preferred with
     * server.home as the fallback, and the password is stored quoted and encrypted by the AES
     * helper.
     */
    public static void updateGatewayConf(String fileName, String password, String keystoreType) throws Exception {
        requireSingleLine(fileName);
        requireSingleLine(keystoreType);
        String homeDir   = PasstrixliteUtil.getSystemProperty("server.dir");
        String serverHome = (homeDir == null) ? PasstrixliteUtil.getSystemProperty("server.home"): homeDir;
        BufferedReader br = null;
        BufferedWriter bw = null;
        try{

            br = new BufferedReader(new FileReader(serverHome + File.separator + "conf" + File.separator + "gateway.conf"));
            String line = null;
            StringBuilder sb = new StringBuilder();
            while ((line = br.readLine()) != null) {
                if (line.startsWith("keyStore=") && fileName != null) {
                    line = "keyStore=../conf/"+fileName;
                } else if (line.startsWith("keyStorePassword=") && password!=null) {
                    line = "keyStorePassword=\""+AES.encrypt(password)+"\"";
                } else if (line.startsWith("keyStoreType=") && keystoreType!=null) {
                    line = "keyStoreType="+keystoreType;
                }
                sb = sb.append(line + "\n");
            }
            // The reader is closed before the writer opens the same path, because FileWriter
            // truncates the file as it opens it.
            br.close();
            String str = sb.toString();

            bw = new BufferedWriter(new FileWriter(serverHome + File.separator + "conf" + File.separator + "gateway.conf"));
            bw.write(str, 0, str.length());
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        finally{
            if(br!=null){
                try{
                    br.close();
                }catch(Exception e){}
            }
            // Closing the BufferedWriter flushes the buffered text to the file, so the new content
            // lands only here; close errors are ignored.
            if(bw!=null){
                try{
                    bw.close();
                }catch(Exception e){}
            }
        }
    }
}
