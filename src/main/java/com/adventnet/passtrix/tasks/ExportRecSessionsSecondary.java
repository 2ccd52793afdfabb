/*
 * Copies recorded-session files from organization "1"'s external primary location to its backup
 * location, once the primary-location thread held by RecordingAutoLogonUtil has stopped. It polls
 * that thread, then resolves both folders and creates the backup folder. It then checks file
 * access on both folders and either writes an access-forbidden user audit or copies the whole
 * tree.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.RecordingAutoLogonUtil;
import com.adventnet.passtrix.security.PMPCodeViolationCheck;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class ExportRecSessionsSecondary implements Runnable
{
	private Logger log = Logger.getLogger(ExportRecSessionsSecondary.class.getName());

	@Override
	public void run() {
		log.info("ExportRecSessionsSecondary : Task called. ");
		// wait while the primary location thread is running
		while ((RecordingAutoLogonUtil.primaryLocationThread.isAlive())) {
			try {
				// Polls every 300000 ms, which is five minutes, so the copy can start up to five
				// minutes after the primary thread ends. An interrupt is only printed, and the
				// loop keeps waiting.
				Thread.sleep(300000);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		String oldLocation_dir = PMPUtils.getExternalRecSessionLocation("1");
		String newLocation_dir = PMPUtils.getBackupExternalRecSessionLocation("1");
		// NOTSET means no backup location is set, so nothing is created or copied.
		if ("NOTSET".equals(newLocation_dir)) {
			return;
		}
		
		File oldLocation = new File(oldLocation_dir);
		File newLocation = new File(newLocation_dir);
		try {
			// The result of mkdirs is ignored, so the exists check below is what catches a backup
			// folder that could not be made.
			newLocation.mkdirs();
			if (oldLocation.exists() && newLocation.exists()) {
				// The organization is set on this thread before the access checks and the audit
				// call run.
				PMPThreadLocal.setOrganization("1");
				if(!PMPCodeViolationCheck.isFileAccessAllowed(oldLocation_dir, oldLocation_dir, true, true) || !PMPCodeViolationCheck.isFileAccessAllowed(newLocation_dir, newLocation_dir, false)){
					String userName = PasstrixliteUtil.getLoginName();
					String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
					PersistenceHandler.userAudit("System", userName, ipAddress, AuditConstants.accessForbidden, "Tried to access unauthorized files while exporting recorded sessions from external primary location to specified backup location.");
					// Throwing sends control to the catch below, so the copy never runs after the
					// forbidden-access audit entry.
					throw new Exception("Tried to access unauthorized files while exporting recorded sessions from external primary location to specified backup location.");
				}
				log.info("Copying all recorded sessions from \"" + oldLocation + "\" to \"" + newLocation + "\"");
				// If the backup folder already holds files, copyDirectory merges into it: files
				// with the same name are overwritten and other files are kept.
				FileUtils.copyDirectory(oldLocation, newLocation);
			} else {
				log.severe("Primary directory or/and backup directory does not exist");
			}
		}
		catch (Exception ex) {
			// The log message looks both paths up again instead of reusing the local values.
			log.log(Level.SEVERE, "Exception while copying primary directory : {0} to backup directory : {1}", new Object[] { PMPUtils.getExternalRecSessionLocation("1"),
					PMPUtils.getBackupExternalRecSessionLocation("1") });
			ex.printStackTrace();
		}
	}

}
