/*
 * Supplies the keystore name and password to the async web server from the server configuration
 * properties. getKeyStoreName reads keystoreFile and builds the name. It also loads keystorePass
 * into a field, decrypting it first when keystorePassEncrypted is true. getKeyStorePass only
 * returns that field, so it yields null until getKeyStoreName has run.
 */
package com.adventnet.passtrix.appgateway.utils;

import com.adventnet.passtrix.ed.PassTrixOnPremUtil;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.zoho.wms.asyncweb.server.KeyStoreLoader;

import java.io.File;
import java.util.Hashtable;

public class SSLKeystoreLoader implements KeyStoreLoader {
	
	private String keyStoreName;
	private String keyStorePass;
	

	public String getKeyStoreName(String keyStorePath) {
		try{
			Hashtable hash = PassTrixOnPremUtil.getServerConfigurationProperties();
			keyStorePath = hash.get("keystoreFile").toString();
			int lastIndex=keyStorePath.lastIndexOf("/");
			// Keeps only the part after the last '/' and prefixes the parent directory; for
			// example, conf/server.keystore becomes ../server.keystore when the separator is '/'.
			keyStoreName = ".."+ File.separator +keyStorePath.substring(lastIndex+1);
			boolean isKeystorePassEncrypted = Boolean.parseBoolean((String)hash.get("keystorePassEncrypted"));
			keyStorePass = isKeystorePassEncrypted ? PasstrixCryptoUtil.decryptStandAlone((String)hash.get("keystorePass")) : (String)hash.get("keystorePass");
		}catch(Exception e){
			throw new RuntimeException(e);
		}
		return this.keyStoreName;
	}


	public String getKeyStorePass(String keyStorePass) {
		return this.keyStorePass;
	}

	
}
