/*
 * Exports recorded sessions stored in the database on behalf of the user and IP address passed to
 * the constructor. It marks the export as started and may first store left-out session files. The
 * export itself runs only when the database count is above zero.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.client.util.RecordingAutoLogonUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.logging.Logger;

public class ExportRecordedSessionsTask implements Runnable
{
	private Logger log = Logger.getLogger(ExportRecordedSessionsTask.class.getName());
	String userName = "";
	String ipAddress = "";
	
	public ExportRecordedSessionsTask(String userName, String ipAddress) {
		this.userName = userName;
		this.ipAddress = ipAddress;
	}
	@Override
	public void run() {
		try {
			RecordingAutoLogonUtil.setExportStatus("STARTED");
			log.finer("Export Recorded Sessions : Task called. ");
			log.finer("Storing left out sessions");
			String isDeleteFile = PasstrixliteUtil.getSystemProperty("recsession.delete");
			// A missing recsession.delete property counts as true, so left-out files are stored
			// unless the property holds some other value.
			if ((isDeleteFile == null) || "true".equals(isDeleteFile)) {
				RecordingAutoLogonUtil.storeLefoutFilesOnRestart(null);
			}
			log.info("Exporting sessions from DB");
			int exportCount = RecordingAutoLogonUtil.getExportCount();
			if (exportCount > 0) {
				log.info("Exporting " + exportCount + " sessions from DB");
				String status = RecordingAutoLogonUtil.exportRecordedSessionsFromDB(userName, ipAddress);
				if (status.equals("FOLDERS_NOT_CREATED")) {
					log.severe("CANT CREATE THE REQUIRED FOLDERS AS MENTIONED IN THE EXTERNAL PATH");
				}
			}
			else {
				log.finer("There are no sessions in DB to export");
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			// Thread-local client settings are cleared only in MSP mode, and this runs even after
			// a failure.
			if (MSPUtil.isMSPEnabled) {
				PMPThreadLocal.clearClientThreadSettings();
			}
		}
	}
}
