/*
 * Refreshes the stored directory size data, then for each group of directories builds an HTML size
 * listing and sends a low-space alert when a non-external directory's free space is at or under
 * the threshold percentage. Only non-external entries are measured and listed. The first one at or
 * under the threshold supplies the total space reported in the alert, and each group sends at most
 * one mail.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.diagnostictool.DiagnosticToolUtils;
import com.adventnet.passtrix.diagnostictool.DirectoryLoadDetails;
import com.adventnet.passtrix.tasks.UpdateLoadPercentageTask;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LoadPercentageUpdateJob extends NotificationPMPRunnable {

	private static final Logger LOGGER = Logger.getLogger(LoadPercentageUpdateJob.class.getName());

	public LoadPercentageUpdateJob(final PMPJSON properties) {
		super(properties);
	}

	@Override
	public void run() {
		try {
			final Long instanceId = properties.optLongObject("INSTANCE_ID", null);
			final int LOAD_PERCENTAGE_THRESHHOLD = UpdateLoadPercentageTask.LOAD_PERCENTAGE_THRESHHOLD;
			ViewScheduleDetails.getScheduleDisplayName(instanceId);
			AuditUtils.getScheduleCreatedUserName(instanceId);
			final String auditType = AuditConstants.updateLoadPercentage;
			new Timestamp(System.currentTimeMillis());

			DiagnosticToolUtils.updateDirectoryLoadDetails();
			new Timestamp(System.currentTimeMillis());
			LOGGER.log(Level.INFO, "Load updated successfully");
			HashMap<String, ArrayList<DirectoryLoadDetails>> groupedLoadDetails = DiagnosticToolUtils.retrieveDirectoryLoadDetails();

			// Each group is handled separately, so the flags and totals below start fresh for
			// every key.
			for (String key : groupedLoadDetails.keySet()) {
				ArrayList<DirectoryLoadDetails> loadDetailslist = groupedLoadDetails.get(key);
				StringBuilder message = new StringBuilder();

				boolean canCalculateLoad = true, sendmail = false;
				Long totalOccupiedSpace = 0L, totalAvailableSpace = 0L;
				for (DirectoryLoadDetails loadDetails : loadDetailslist) {
					if (!loadDetails.getExternal()) {
						if (canCalculateLoad) {
							// The cast to double avoids integer division, and the percentage is
							// then truncated: 9.9 GB free of 100 GB gives 0.099 and so 9, which
							// alerts when the threshold is 9 or more.
							double freeSpaceRatio = (double) loadDetails.getFreeSpace() / loadDetails.getTotalSpace();
							int freeSpacePercentage = (int) (freeSpaceRatio * 100);
							if (freeSpacePercentage <= LOAD_PERCENTAGE_THRESHHOLD) {
								// Once one directory breaches, later ones are not tested, so
								// totalAvailableSpace keeps the first breaching directory's total
								// space.
								canCalculateLoad = false;
								sendmail = true;
								totalAvailableSpace = loadDetails.getTotalSpace();
							}
						}
						// Sizes are summed for every non-external entry, whether or not it
						// breached.
						totalOccupiedSpace += loadDetails.getDirectorySize();
						message.append(loadDetails.getDirectoryName()).append(" : ").append(DiagnosticToolUtils.bytesToMbOrGb(loadDetails.getDirectorySize())).append("<br>");
					}
				}
				message.append("Total Occupied Space :").append(DiagnosticToolUtils.bytesToMbOrGb(totalOccupiedSpace)).append("<br>");
				if (sendmail) {
					LOGGER.log(Level.INFO, "Going to send alert mail...");
					UpdateLoadPercentageTask.sendLoadAlertMail(message.toString(), totalAvailableSpace);
				}
			}
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
		}
	}

}
