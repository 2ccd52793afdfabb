/*
 * Handles the end of a recorded session in the background. It reads the session details from its
 * properties, infers the protocol from the recording file's extension, and passes the details to
 * RecordingAutoLogonUtil. On an RO server the full set is passed; otherwise only the audit id,
 * file, protocol, user and IP are used. Failures are logged and not rethrown.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.RecordingAutoLogonUtil;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RecordFileOnSessionCloseJob extends DefaultPMPRunnable {
	private static final Logger LOGGER = Logger.getLogger(RecordFileOnSessionCloseJob.class.getName());
	
	public RecordFileOnSessionCloseJob(PMPJSON properties) {
		super(properties);
	}
	
	@Override
	public void run()
	{
		try
		{
			Object auditId = properties.opt("AUDIT_ID");
			String userName = properties.optString("USER_NAME", null);	  
			String ipAddress = properties.optString("IPADDRESS", null);
			String fileName = properties.optString("FILE_NAME", null);
			int numericId = properties.optInt("NUMERIC_ID");  
			String sessionID = properties.optString("SESSION_ID", null);
			String resourceName = properties.optString("RESOURCE_NAME", null);
			String dnsName = properties.optString("DNS_NAME", null);
			String lastAccessedTime = properties.optString("LAST_ACCESSED_TIME", null);
			
			// The protocol defaults to RDP. A name ending in .vncv gives VNC and one ending in
			// .sshv gives SSH, so "s1.sshv" yields SSH, while a null name or any other extension
			// stays RDP.
			String protocol = "RDP";
			if(fileName != null)
			{
				if(fileName.endsWith(".vncv")){
					protocol = "VNC";
				}
				if(fileName.endsWith(".sshv")){
					protocol = "SSH";
				}
			}
			if(ClientUtil.isROServer)
			{
				RecordingAutoLogonUtil.recordFileOnSessionClose(auditId, fileName, protocol, userName, ipAddress, resourceName, dnsName, lastAccessedTime, numericId, sessionID);
			}
			else
			{
				RecordingAutoLogonUtil.recordFileOnSessionClose(auditId, fileName, protocol, userName, ipAddress);
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception occurred while running recordFileOnSessionClose in a thread", e);
		}
	}

}
