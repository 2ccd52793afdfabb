/*
 * Runs a password reset listener command as an external process, records an audit against the
 * resource and account, then deletes the listener file. IS_PRE_LISTENER picks the pre-reset or the
 * post-reset audit type. Both the success and the failure audits use the same reason text, which
 * names the listener file. If any step in the try block throws, a failure audit is written
 * instead. An error from that failure audit is itself only logged.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProcessUtil;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.spi.reset.listener.PasswordResetListener;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AsyncProcessExecuteJob extends DefaultPMPRunnable {
	
	private static final Logger LOGGER = Logger.getLogger(AsyncProcessExecuteJob.class.getName());
	
	public AsyncProcessExecuteJob(PMPJSON properties) {
		super(properties);
	}

	public void run(){
		
		String resourceName = properties.optString("RESOURCE_NAME", null);
		String accountName = properties.optString("ACCOUNT_NAME", null);
		String loginName = properties.optString("loginName", null);
		String ipAddress = properties.optString("IPADDRESS", null);
		boolean isPreListener = properties.optBoolean("IS_PRE_LISTENER", false);
		String fileName = properties.optString("FILE_NAME", null);
		String filePath = properties.optString("LISTENER_FILE", null);

		// The reason is built outside the try block so the catch block can reuse it. An exception
		// here is not caught and leaves run.
		String reason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),
				"java.ListenerUtil.Listener_Name__fileName",new String[] {fileName});
		try {
			String[] command = properties.getStringArray("COMMAND");
			Long processId = properties.optLongObject("PROCESS_ID", null);
			
			LOGGER.log(Level.INFO, "Going to call exec process....");
			
			// The success audit below is written only after this call returns without throwing.
			ProcessUtil.execProcess(processId, command, true);
			
			String auditType = AuditConstants.postPasswordResetListenerExecuted;

			if(isPreListener) {
				auditType = AuditConstants.prePasswordResetListenerExecuted;
			}

			PersistenceHandler.resourceAudit(resourceName, accountName, loginName, ipAddress, auditType, reason);

			String home = PasstrixliteUtil.getSystemProperty("server.dir");
			String listenerHome = home + File.separator +"listeners";

			// With MSP enabled, listener files sit in a per-organization folder. For example, on a
			// Unix system with server.dir "/srv" and org id 5 the folder is "/srv/listeners/5"
			// instead of "/srv/listeners".
			if(MSPUtil.isMSPEnabled) {
				Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
				listenerHome = home + File.separator +"listeners"+ File.separator + orgId ;
			}
			// The file is deleted only on the success path. If this call or the path lookup throws
			// after the success audit, the catch block also writes a failure audit for the same
			// run.
			PasswordResetListener.deleteFile(listenerHome, filePath);

		} catch(Exception exception) {
			LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
			String auditType = AuditConstants.postPasswordResetListenerExecutionFailed;

			if(isPreListener) {
				auditType = AuditConstants.prePasswordResetListenerExecutionFailed;
			}

			try {
				PersistenceHandler.resourceAudit(resourceName, accountName, loginName, ipAddress, auditType, reason);
			} catch(Exception e) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}
}
