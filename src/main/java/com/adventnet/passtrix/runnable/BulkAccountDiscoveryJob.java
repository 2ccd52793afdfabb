/*
 * Starts account discovery across a list of resources. It opens a task audit. When resource ids
 * are present, it builds the discovery details and picks a random instance id. It stores the task
 * audit values and the details under that id, starts the fallback daemon for the id, and runs the
 * bulk discovery with the same id. Using one id ties together the task audit, the daemon's job
 * details and the discovery run. Exceptions are logged by message only.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.ScheduleAccountDiscoveryFallbackDaemon;
import com.adventnet.passtrix.schedule.ScheduleUtiles;
import com.adventnet.passtrix.tasks.GroupAccountDiscoveryDetails;
import com.adventnet.passtrix.utils.BulkPasswordChangeDetails;
import com.manageengine.passtrix.framework.Threads.PMPJSON;

import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class BulkAccountDiscoveryJob extends DefaultPMPRunnable {

	public BulkAccountDiscoveryJob(PMPJSON properties) {
		super(properties);
	}

	private static final Logger LOGGER = Logger.getLogger(BulkAccountDiscoveryJob.class.getName());

	public void run() {
		try {
			String loginUserName = properties.optString("USER_NAME", null);
			String ipAddr = properties.optString("IPADDRESS", null);
			boolean isPwdReset = properties.optBoolean("IS_PASSWORD_RESET");
			String resourceIds[] = properties.getStringArray("RESOURCE_ID_LIST");

			JSONObject bpcChangeDetail = properties.getJSONObject("BULK_PASSWORD_CHANGE_DETAILS");
			// The password change settings are passed through their JSON text to build the
			// BulkPasswordChangeDetails object.
			BulkPasswordChangeDetails bpcChangeDetails = BulkPasswordChangeDetails
					.getBpcObject(bpcChangeDetail.toString());

			String type = AuditConstants.bulkAccountDiscovery;
			// The task audit is opened before the null check, so a job without resource ids still
			// opens one and does nothing else.
			Long taskAuditId = AuditUtils.taskAudit_Start(type, loginUserName, type, type);
			Long currentTime = System.currentTimeMillis();

			Timestamp timeStamp = new Timestamp(currentTime.longValue());

			if (resourceIds != null) {
				SecureRandom rand = new SecureRandom();
				// nextInt(900) yields 0 to 899, so the instance id ranges from 100 to 999; for
				// example a draw of 42 gives 142.
				Long bulk_instanceId = (long) (rand.nextInt(900) + 100);
				
				GroupAccountDiscoveryDetails groupAccountDiscoveryDetails = new GroupAccountDiscoveryDetails();
				groupAccountDiscoveryDetails.loadResourceIdsFromStringArray(resourceIds);
				groupAccountDiscoveryDetails.setInstanceId(bulk_instanceId);
				groupAccountDiscoveryDetails.setLoginUserName(loginUserName);
				
				groupAccountDiscoveryDetails.setTaskAuditId(taskAuditId);
				groupAccountDiscoveryDetails.setBpcDetails(bpcChangeDetails);
				
				ScheduleUtiles.storeTaskAuditRelatedValues(bulk_instanceId, taskAuditId,
					AuditUtils.AuditTableId.PTRX_TASKAUDIT.getTableId());
				// The daemon's job details are stored under the instance id before the daemon for
				// that id is started.
				ScheduleAccountDiscoveryFallbackDaemon.updateAccountDiscoveryJobDetails(bulk_instanceId, groupAccountDiscoveryDetails);
				ScheduleAccountDiscoveryFallbackDaemon.startDaemon(bulk_instanceId);
				
				// Discovery receives the same instance id as the stored audit values and the
				// daemon.
				DiscoveryUtils.bulkAccountDiscovery(resourceIds, loginUserName, ipAddr, bpcChangeDetails, isPwdReset, bulk_instanceId);
			}
		} catch (Exception exception) {
			LOGGER.log(Level.SEVERE, exception.getMessage());
		}
	}
}
