/*
 * Runs a custom post-reset listener for one account and audits the result. run loads the
 * resource's properties and adds the configured PowerShell command and the logged-in user and IP.
 * It then creates the listener from the IMPLEMENT_CLASS name and passes it the account properties,
 * the listener file and the PASSWORD value. On success it writes the executed audit and deletes
 * the listener file. On any failure it writes the failed audit instead and leaves the file in
 * place.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.listener.PMPListenerInterface;
import com.adventnet.passtrix.spi.reset.listener.PasswordResetListener;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.ListenerUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPListenerExecutionJob extends DefaultPMPRunnable {

	private static final Logger LOGGER = Logger.getLogger(PMPListenerExecutionJob.class.getName());

	public PMPListenerExecutionJob(PMPJSON properties) {
		super(properties);
	}

	@Override
	public void run() {
		String resourceName = properties.optString("RESOURCE_NAME", null);
		String accountName = properties.optString("ACCOUNT_NAME", null);
		String loginName = properties.optString("loginName", null);
		String ipAddress = properties.optString("IPADDRESS", null);
		String fileName = properties.optString("FILE_NAME", null);
		// Built before the try so that the success audit and the failure audit carry the same
		// reason text naming the file.
		String reason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.ListenerUtil.Custom_Listener_Name__fileName", new String[] {fileName});

		try {
			String listenerFile = properties.optString("LISTENER_FILE", null);
			String implClass = properties.optString("IMPLEMENT_CLASS", null);
			Long resId = properties.optLongObject("RESOURCE_ID", null);
			Long accId = properties.optLongObject("ACCOUNT_ID", null);
			String oldPass = properties.optString("PASSWORD", null);
			Properties resourceProp = ListenerUtil.getResourceProps(resId);
			String powerShellCommand = getPowerShellCommand();
			resourceProp.setProperty("powershellCommand",powerShellCommand);
			resourceProp.setProperty("LOGGED_IN_USER", loginName);
			resourceProp.setProperty("LOGGED_IN_USER_IP", ipAddress);

			// The class named in IMPLEMENT_CLASS must implement PMPListenerInterface; otherwise
			// the cast throws and the failed audit is written.
			PMPListenerInterface pmpListener = (PMPListenerInterface)AuthUtil.createInstance(implClass);
			pmpListener.executeListener(resourceProp, ListenerUtil.getAccountProps(accId), listenerFile, oldPass);

			String auditType = AuditConstants.postPasswordResetListenerExecuted;
			PersistenceHandler.resourceAudit(resourceName, accountName, loginName, ipAddress, auditType, reason);
			String home = PasstrixliteUtil.getSystemProperty("server.dir");
			String listenerHome = home + File.separator + "listeners";
			if(MSPUtil.isMSPEnabled){
				Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
				// Example: with MSP on and organization 5 in the thread-local, the file is deleted
				// from <server.dir>/listeners/5 rather than from <server.dir>/listeners.
				listenerHome = home + File.separator + "listeners" + File.separator+orgId;
			}
			PasswordResetListener.deleteFile(listenerHome, listenerFile);
		}
		catch(Exception exception) {
			LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
			String auditType = AuditConstants.postPasswordResetListenerExecutionFailed;
			// Nested try so that a failure to write the failure audit is logged instead of
			// escaping run.
			try {
				PersistenceHandler.resourceAudit(resourceName, accountName, loginName, ipAddress, auditType, reason);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	/**
	 * Looks up the POWERSHELL_COMMAND key in Ptrx_Configuration and returns CONFVALUE from the
	 * first matching row. With no matching row, the blank default is returned. A lookup failure
	 * propagates, which in run leads to the failed audit.
	 */
	public static String getPowerShellCommand() throws Exception {
		String command="";
		Criteria criteria = new Criteria(new Column("Ptrx_Configuration", "CONFKEY"),"POWERSHELL_COMMAND",2);
		DataObject dObj = PersistenceHandler.getObjects("Ptrx_Configuration", criteria);
		if(dObj.containsTable("Ptrx_Configuration")) {
			Row row = dObj.getFirstRow("Ptrx_Configuration");
			command=(String)row.get("CONFVALUE");
		}
		return command;
	}
}
