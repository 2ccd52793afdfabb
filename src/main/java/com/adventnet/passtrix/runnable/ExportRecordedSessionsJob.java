/*
 * Exports recorded sessions from the database and first marks the export status as STARTED. Before
 * the export it stores leftover session files, unless the recsession.delete property holds a value
 * other than "true". The database export runs only when the export count is above zero. A
 * FOLDERS_NOT_CREATED result is logged as severe. Exceptions are logged with their stack trace.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.client.util.RecordingAutoLogonUtil;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ExportRecordedSessionsJob extends DefaultPMPRunnable {

	private static final Logger LOGGER = Logger.getLogger(ExportRecordedSessionsJob.class.getName());

	public ExportRecordedSessionsJob(PMPJSON properties) {
		super(properties);
	}
	
	public void run(){
		try
		{
			String userName = properties.optString("USER_NAME", null);
			String ipAddress = properties.optString("IPADDRESS", null);

			// The status is set before any work and is not changed again in this method, even on
			// failure.
			RecordingAutoLogonUtil.setExportStatus("STARTED");
			LOGGER.finer("Export Recorded Sessions : Task called. ");

			LOGGER.finer("Storing left out sessions");
			String isDeleteFile = PasstrixliteUtil.getSystemProperty("recsession.delete");
			// An unset property counts as "true"; the match is case-sensitive, so "false" or
			// "TRUE" both skip storing the leftover files.
			if (isDeleteFile == null || "true".equals(isDeleteFile)) {
				RecordingAutoLogonUtil.storeLefoutFilesOnRestart(null);
			}

			LOGGER.info("Exporting sessions from DB");
			int exportCount = RecordingAutoLogonUtil.getExportCount();
			// A count of zero skips the export and logs only at FINER.
			if(exportCount > 0) {
				LOGGER.info("Exporting "+exportCount+" sessions from DB");
				String status = RecordingAutoLogonUtil.exportRecordedSessionsFromDB(userName, ipAddress);
				if("FOLDERS_NOT_CREATED".equals(status)) {
					LOGGER.severe("CANT CREATE THE REQUIRED FOLDERS AS MENTIONED IN THE EXTERNAL PATH");
				}
			} else {
				LOGGER.finer("There are no sessions in DB to export");
			}

		}catch(Exception exception){
			LOGGER.log(Level.SEVERE,exception.getMessage(),exception);
		}
	}
}
