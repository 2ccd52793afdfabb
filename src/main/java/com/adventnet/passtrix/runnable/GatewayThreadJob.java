/*
 * Starts the embedded SparkGateway service on a worker thread. It loads base settings from
 * ../conf/gateway.conf and sets edition-based defaults for port, TLS protocols and cipher suites.
 * On a PAM server that is not read-only, stored database settings can then override those
 * defaults. It forces a fixed set of gateway options, points the gateway at a temp directory when
 * RDP or SSH file transfer is enabled, and calls init before start. Any failure is logged and the
 * gateway is not started.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.utils.SshShellUtils;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.toremote.gateway.SparkGateway;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GatewayThreadJob extends DefaultPMPRunnable {
	private static final Logger LOGGER = Logger.getLogger(GatewayThreadJob.class.getName());
	/**
	 * Value handed to the gateway through the licenseFile property.
	 */
	private static final String LICENSE="AAAALjAsAhRsgxGbH6EPhZCwshc7POUObw4bLVSEStkC6/IEC38MwArMzKsOtM2wWvOXBIQ+GYtxz5czQZIdseSaowQ1kR8mLSJ3dD6xCAJvIgNVRcNxc0OfBRPwUNWjESQturGxXRCGMx73wZRBYOHirFnnYAZTcp0CAPCWAUUWLDQXBUQQUHEOBGKHTTGACYWURTIMGKHKCmgyJ8Plr2ErqWAMIQR8ARShMWW1FMUhRIL8DUF5ZtPvMMknMND1MXK4RvMcEIfdspNqo5TaeS2kqCKOIvIjBd1dUW8oRNWIlyCco5ghvjIXJZ8KFXFCIppPJU==";
    
    public GatewayThreadJob()
    {
        super(new PMPJSON());
    }
    
    @Override
	public void run() {
		 try{    
			 LOGGER.log(Level.INFO,"Starting Gateway Service from a new thread ...");
			 Properties props = new Properties();
		     // The path is relative, so it is resolved against the process working directory; a
		     // missing file throws and aborts startup.
		     props.load(new FileInputStream("../conf/gateway.conf"));
		     HashMap<String, String> loadFromDBProps = new HashMap<String, String>();
		     // Default port by edition: RAM-only gets 9293, otherwise PAM gets 8283, otherwise
		     // 7273.
		     String defPort = FeatureEditionMapper.isRAMOnly() ? "9293" : ( FeatureEditionMapper.isPAM() ? "8283" : "7273"); 
			 loadFromDBProps.put("port", defPort);
		     loadFromDBProps.put("sslProtocols", "TLSv1,TLSv1.1,TLSv1.2");
		     loadFromDBProps.put("cipherSuites", "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256,TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA");
		     if(!ClientUtil.isROServer() && FeatureEditionMapper.isPAM())
			 {
				Properties propsFromDB = AMPPMPIntegUtil.getGatewaySettingsFromDB();
				if(!propsFromDB.isEmpty()){
					// Only the three keys in loadFromDBProps (port, sslProtocols, cipherSuites)
					// can be overridden from the database.
					loadFromDBProps.keySet().stream().forEach(propkey->
				    {
				    	// A key is rewritten when the file lacks it or the stored value differs
				    	// from the built-in default. The stored value wins, then the file value,
				    	// then the default. For example, if the file has no port and the stored
				    	// port is 9000, props gets 9000 and sparkGatewayPort becomes 9000.
				    	if(!props.containsKey(propkey) || !loadFromDBProps.get(propkey).equals(propsFromDB.getProperty(propkey,""))){
				    		props.put(propkey,propsFromDB.getProperty(propkey,props.getProperty(propkey,loadFromDBProps.get(propkey))));
				    		if("port".equals(propkey))
								PersistenceHandler.sparkGatewayPort = Long.parseLong(propsFromDB.getProperty(propkey,defPort));
				    	}
				    });				
				}
			 }
		     // These are set after the database merge, so neither the file nor stored settings can
		     // change them.
		     props.setProperty("console", "true");
		     props.setProperty("logHttpHeader", "false");
		     props.setProperty("httpCookie", "false");
		     props.setProperty("ssh", "true"); 
		     props.setProperty("file.viewable","false");
		     props.setProperty("licenseFile", LICENSE);
		     props.setProperty("trustLocal", "false");
		     // ssh.etm is forced off only when the application reports it disabled; otherwise the
		     // file value or the gateway default stands.
		     if(!SshShellUtils.isETMEnable()){
		    	 props.setProperty("ssh.etm", "false");
		     }
		     String filePath = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "file_copy_temp_dir";
		     File dir = new File(filePath);
             if (Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("rdp.file_transfer","true").trim())||
                     Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("ssh.file_transfer","true").trim())) {
                 // mkdir returns false when the folder already exists, so exists() keeps an
                 // existing folder usable.
                 if (dir.mkdir() || dir.exists()) {
                     props.setProperty("tmpdir","../file_copy_temp_dir"); // setting custom temp directory for file copy.
                 } else {
                     LOGGER.log(Level.SEVERE,"RDP FILE TRANSFER - TEMP DIRECTORY NOT PRESENT - Cannot create temp directory for file transfer in RDP sessions");
                 }
            }
            props.put("clientHost", "${___CUSTOM_CLIENT_HOST}");
		    // init must receive the final properties before start is called.
		    SparkGateway.init(props);
		    SparkGateway.start();
		}
		catch(Exception exception)
		{
			LOGGER.log(Level.SEVERE,"Exception while starting Spark Gateway Service from a new Thread",exception);
		}
	}
}
