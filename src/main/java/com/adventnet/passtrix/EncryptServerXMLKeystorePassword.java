/*
 * Updates the server's TLS settings from a keystore file name, type, password and port. It
 * encrypts the password, then rewrites the attributes of each Connector in conf/server.xml under
 * the server directory, writing the file back as indented ISO-8859-1 XML. It then updates
 * conf/gateway.conf with the same keystore details. Finally it prints a success message and ends
 * the JVM with System.exit(0).
 */
package com.adventnet.passtrix;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.mfw.ConsoleOut;
import com.adventnet.passtrix.ed.PMPAPI;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.toremote.tools.AES;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Properties;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EncryptServerXMLKeystorePassword {

	public static void updateServerConfigurations(String fileName, String keystoreType, String keystorePass, String serverPort) {
		boolean isEncrypted = false;
		// The unencrypted password is kept here because the gateway update below needs it and does
		// its own encryption.
		String plainKeystorePass = keystorePass;
		try {
			PMPAPI.initializePMPED();
			keystorePass = PasstrixCryptoUtil.encryptStandAlone(keystorePass);
			// The flag is set only if encryption succeeded. On failure keystorePass stays plain
			// and the connector is later marked keystorePassEncrypted="false".
			isEncrypted = true;
		} catch(Exception e) {
			e.printStackTrace();
		}
		FileInputStream fis = null;
		BufferedWriter writer = null;
		try {
			String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
			// server.dir takes precedence, and server.home is used only when server.dir is unset.
			// The fileName parameter does not choose this file; it names the keystore placed in
			// keystoreFile.
			String serverHome = homeDir == null ? PasstrixliteUtil.getSystemProperty("server.home") :  homeDir;
			String filename = serverHome + File.separator + "conf" + File.separator + "server.xml";
			File file = new File(filename);
			fis = new FileInputStream(file);
			Document doc = SecurityUtil.getDocumentBuilder().parse(fis);
			Element root = doc.getDocumentElement();
			NodeList connList= root.getElementsByTagName("Connector");
			int connLength = connList.getLength();
			for(int i = 0; i < connLength; i++) {
				Element connectorEle = (Element) connList.item(i);
				String keyPass = connectorEle.getAttribute("keystorePass");
				String keystoreFile = connectorEle.getAttribute("keystoreFile");
				String storeType = connectorEle.getAttribute("keystoreType");
				String clientAuth = connectorEle.getAttribute("clientAuth");
				// DOM getAttribute returns an empty string, not null, for an absent attribute, so
				// this branch turns on whether the new password is non-empty.
				if(keyPass != null && !"".equals(keystorePass)) {
					connectorEle.setAttribute("keystorePass",keystorePass);
					if(isEncrypted)
						connectorEle.setAttribute("keystorePassEncrypted", "true");
					else
						connectorEle.setAttribute("keystorePassEncrypted", "false");
				}
				// The port is changed only on connectors whose clientAuth is exactly "false", and
				// only when a non-empty port was given.
				if("false".equals(clientAuth) && !"".equals(serverPort)) {					
					connectorEle.setAttribute("port", serverPort);
				}
				// keystoreType is replaced only on connectors that already carry that attribute.
				if(!"".equals(storeType))
					connectorEle.setAttribute("keystoreType", keystoreType);
				// For example, fileName "server.keystore" gives keystoreFile
				// "conf/server.keystore" on a platform whose separator is "/".
				if(!"".equals(keystoreFile) && !"".equals(fileName))
					connectorEle.setAttribute("keystoreFile", "conf" + File.separator + fileName);
			}
			// Opening the FileWriter truncates server.xml. This is safe only because the document
			// was fully parsed into memory above.
			writer = new BufferedWriter(new FileWriter(filename));
			String encoding = "ISO-8859-1";
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			DOMSource source = new DOMSource(root);
			StreamResult result = new StreamResult(writer);
			Properties prop = new Properties();
			prop.put(OutputKeys.INDENT, "yes");
			prop.put(OutputKeys.ENCODING, encoding);
			prop.put(OutputKeys.METHOD, "xml");
			transformer.setOutputProperties(prop);
			transformer.transform(source, result);
			// Runs only after server.xml is written. The gateway receives the plain password,
			// which updateGatewayConf encrypts itself.
			updateGatewayConf(fileName,plainKeystorePass,keystoreType);
		} catch(Exception ex) {
			ConsoleOut.println("\nError occured while updating server configuration - "+ex.getMessage()+"\n");
		} finally {
			try {
				if(fis!=null) fis.close();
				if(writer!=null) writer.close();
			} catch (Exception e) {
				ConsoleOut.println("\nError occured while closing file input stream - "+e.getMessage()+"\n");
			}
		}
		// Also reached after a caught failure, so the message and exit status 0 follow either way.
		ConsoleOut.println( "\nServer configuration updated successfully!" );
		System.exit(0);
	}
	/**
	 * Updates the gateway.conf file with jks file name, password 
	 * entered to update the server config
	 * @param fileName
	 * @param password
	 * @param keystoreType
	 * @throws Exception
	 */
	public static void updateGatewayConf(String fileName, String password, String keystoreType) throws Exception {
		// Resolves the directory the same way as updateServerConfigurations, so both files are
		// read from the same conf folder.
		String homeDir = PasstrixliteUtil.getSystemProperty("server.dir");
		String serverHome = homeDir == null ? PasstrixliteUtil.getSystemProperty("server.home") : homeDir;
		BufferedReader br = null;
		BufferedWriter bw = null;
		try {
			br = new BufferedReader(new FileReader( 
					serverHome+File.separator+"conf"+File.separator+"gateway.conf"));
		    String line = null;
	        StringBuilder sb = new StringBuilder();

	        // Each line is tested against the prefixes in order, and only the first match is
	        // rewritten. "keyStorePassword=" and "keyStoreType=" lines do not start with
	        // "keyStore=", so they reach their own branches. For example, "keyStore=old.jks" with
	        // fileName "new.jks" becomes "keyStore=../conf/new.jks".
	        while((line = br.readLine()) != null) 
	        {
	            if(line.startsWith("keyStore=")
	            						&& ! "".equals(fileName) )  
	            {
		            line = "keyStore=../conf/"+fileName;
	            }
	            else if(line.startsWith("keyStorePassword=")
	            							&& ! "".equals(password) )  
	            {
					// The password is encrypted with AES and written inside double quotes.
					line = "keyStorePassword=\"" +AES.encrypt(password) + "\"";
	            }
	            else if(line.startsWith("keyStoreType=")
	            					&& ! "".equals(keystoreType))  
	            {
		            line = "keyStoreType="+keystoreType;
	            }
	            else if(line.startsWith("passwordEncryptd=false"))
	            {
	            	// The flag line is flipped to true whenever it is present, regardless of the
	            	// other inputs.
	            	line = "passwordEncryptd=true";
	            }
	            
	            // Lines are rejoined with "\n", so the rewritten file uses "\n" endings and ends
	            // with a newline.
	            sb = sb.append(line+"\n");
	        }
	        // The reader is closed and the whole file is held in memory before the FileWriter
	        // reopens the same path and truncates it.
	        br.close(); 
	        String str = sb.toString();
        	bw = new BufferedWriter(new FileWriter(serverHome+File.separator+"conf"+File.separator+"gateway.conf"));
            bw.write(str , 0 ,str.length());
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown so updateServerConfigurations' catch prints the failure.
			throw e;
		}
		finally { 
			if(br != null) try { br.close(); } catch (Exception e) {}
			if(bw != null) try { bw.close(); } catch (Exception e) {} 
		}
	}
}
