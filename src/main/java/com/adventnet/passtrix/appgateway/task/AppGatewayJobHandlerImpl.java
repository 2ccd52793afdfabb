package com.adventnet.passtrix.appgateway.task;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.appgateway.task.schedule.AGScheduleTaskDispatcher;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.schedule.ScheduleUtiles;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.persistence.DataAccessException;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

class AppGatewayJobHandlerImpl implements AppGatewayJobHandler {

	private static final Logger LOG = Logger.getLogger(AppGatewayJobHandlerImpl.class.getName());


	/*
	This method performs appending the basic credential of the AppGateway jobs
	 */
	@Override
	public void appendBasicCredentials(JSONObject data, Properties prop, String taskName) {

		//Retrieve the account_Id from the properties
		Long accountId = (Long) prop.get("ACCOUNTID");

		//Retrieve the Resource_Id From the properties
		Long resourceId = (Long) prop.get("RESOURCEID");

		// Both ids must be stored in prop as Long, or the casts above throw ClassCastException. A
		// missing key gives null, which leaves that key out of data.
		appendDetails(accountId, resourceId, data, taskName);
	}

	@Override
	public void appendAndPushDirectly(Long accountId, Long resourceId, JSONObject data, String taskName) {


		appendDetails(accountId, resourceId, data, taskName);

		AppGatewayTaskBuilder.sendJobtoAppGateway(data, taskName);

	}

	/*
	This method dispatches all the verify jobs to the AppGateway
	 */
	@Override
	public void dispatchVerifyJob(JSONObject data, Properties prop, String taskName) {

		// accountId must already be in data, as appendBasicCredentials puts it, or getLong throws.
		// When verifyInstanceId is present the job is not sent now; it is kept in
		// verifyScheduleJobsMap, one entry per accountId, so a later job for the same account
		// replaces it.
		try {
			//Verify the presence of the verifyInstanceId
			if (prop.containsKey("verifyInstanceId")) {

				//Attach the verifyInstanceId with the data object
				data.put("verifyInstanceId", prop.get("verifyInstanceId"));

				//Retrieve the account_Id from the data object
				Long accountId = data.getLong("accountId");

				//Retrieving the taskAuditId using the verify instance id
				Long taskAuditId = ScheduleUtiles.getTaskAuditIdWithInstanceId(data.getLong("verifyInstanceId"));

				//Attach the taskAuditId with the data object
				data.put("taskAuditId", taskAuditId);

				//Insert the data with the accountID and data map of the {@link AGScheduleTaskDispatcher.java::verifyScheduleJobsMap}
				AGScheduleTaskDispatcher.getInstance().verifyScheduleJobsMap.put(accountId, data);
			} else {

				AppGatewayTaskBuilder.sendJobtoAppGateway(data, taskName);
			}

		} catch (Exception exception) {
			throw new RuntimeException(exception);
		}
	}

	/*
	This method dispatches all the Reset jobs to the AppGateway
	 */
	@Override
	public void dispatchResetJob(JSONObject data, Properties prop, String taskName) {

		if (prop == null) return;

		try {
			/*
			 * by default all the Schedule value have to be set as false
			 * */
			boolean isBulkPasswordReset = false;
			boolean isCriteriaGroup = false;
			boolean isDiscoveryReset = false;
			boolean isResetPasswordAccessedByUser = false;

			// Requires accountId in data. A JSONException from getLong is rethrown as a
			// RuntimeException.
			Long accountId = data.getLong("accountId");

			//Retrieve the password_History_Id from the Properties
			Long passwordHistoryId = (Long) prop.get("passwdHistoryId");
			if (passwordHistoryId != null) {
				data.put("passwdHistoryId", passwordHistoryId);
			}
			if (prop.containsKey("ISSCHEDULE")) {
				data.put("ISSCHEDULE", prop.get("ISSCHEDULE"));
			}

			if (prop != null && prop.containsKey("DISCOVERYINSTANCEID")) {
				data.put("DISCOVERYINSTANCEID", prop.get("DISCOVERYINSTANCEID"));

				Long taskAuditId = ScheduleUtiles.getTaskAuditIdWithInstanceId((Long) prop.get("DISCOVERYINSTANCEID"));

				data.put("taskAuditId", taskAuditId);
				isDiscoveryReset = true;
			}

			if (prop.containsKey("BULKSCHEDULEINSTANCEID")) {
				// Order matters here: a PWDDETAILS instance id further down overwrites both
				// instanceId and taskAuditId. The taskAuditId set here also replaces one set for a
				// discovery reset.
				data.put("instanceId", prop.get("BULKSCHEDULEINSTANCEID"));

				Long taskAuditId = ScheduleUtiles.getTaskAuditIdWithInstanceId((Long) prop.get("BULKSCHEDULEINSTANCEID"));
				data.put("taskAuditId", taskAuditId);
				isBulkPasswordReset = true;
			}

			if (prop.containsKey("PWDDETAILS")) {
				PasswordRotationDetails passwordRotationDetails = (PasswordRotationDetails) prop.get("PWDDETAILS");
				if (passwordRotationDetails.getInstanceId() != null) {
					LOG.log(Level.INFO, "instanceId>>> {0}", passwordRotationDetails.getInstanceId());
					data.put("instanceId", passwordRotationDetails.getInstanceId());

					Long taskAuditId = ScheduleUtiles.getTaskAuditIdWithInstanceId(passwordRotationDetails.getInstanceId());
					data.put("taskAuditId", taskAuditId);
				}


			}

			// Without GROUPID, group 0 is the one checked for criteria status.
			Long groupId = prop.containsKey("GROUPID") ? (Long) prop.get("GROUPID") : 0L;

			//checks whether the group is a criteria group
			isCriteriaGroup = PersistenceHandler.isCriteriaGroup(groupId);

			//Retrieve Access control_Id From the properties
			Long accessControlId = (Long) prop.get("ACCESSCONTROLID");
			if (accessControlId != null) {
				data.put("ACCESSCONTROLID", accessControlId);
			}

			//Retrieve the client type Id from the properties
			Object clientTypeObj = prop.get("CLIENTTYPE");
			if (clientTypeObj != null) {
				// CLIENTTYPE must be stored as an Integer so the cast can unbox it.
				data.put("CLIENTTYPE", (int) clientTypeObj);
			}

			// Routing precedence: scheduled jobs first (criteria groups go to the dynamic map,
			// others to the static map), then bulk reset, then discovery reset. Only a job that
			// matches none of these is sent immediately. Each map holds one job per accountId.
			if (!isResetPasswordAccessedByUser && data.optBoolean("ISSCHEDULE")) {

				(isCriteriaGroup ? AGScheduleTaskDispatcher.getInstance().dynamicScheduleJobsMap : AGScheduleTaskDispatcher.getInstance().staticScheduleJobsMap).put(accountId, data);
				return;
			}

			if (isBulkPasswordReset) {
				AGScheduleTaskDispatcher.getInstance().bulkResetJobsMap.put(accountId, data);
				return;
			}

			if (isDiscoveryReset) {
				AGScheduleTaskDispatcher.getInstance().discoveryResetScheduleJobsMap.put(accountId, data);
				return;
			}

			AppGatewayTaskBuilder.sendJobtoAppGateway(data, taskName);

		} catch (Exception exception) {
			throw new RuntimeException(exception);
		}
	}

	/*
	This method dispatches all the Account discovery jobs to the AppGateway
	 */
	@Override
	public void dispatchAccountDiscoveryJob(Long discoveryInstanceId, JSONObject data, String taskName) {

		try {

			// accountId is passed only when it is positive. A value of 0, or no value, becomes
			// null, so accountId is left out of data. resourceId is required, and getLong throws
			// without it.
			appendDetails(
					data.optLong("accountId") > 0 ? data.optLong("accountId") : null, data.getLong("resourceId"), data, taskName);

			// Windows local service discovery takes the id as instanceId; every other task takes
			// it as DISCOVERYINSTANCEID.
			if (taskName.equals("LocalServiceAccountDiscoveryWindows")) {
				data.put("instanceId", discoveryInstanceId);

			} else {
				data.put("DISCOVERYINSTANCEID", discoveryInstanceId);
			}

			/*
			 * The task audit id is looked up only when a discovery instance id is given
			 */
			if(discoveryInstanceId!=null) {
				/*
				 * retrieve the taskAuditId with Instance id and append that in the data json Object
				 */
				Long taskAuditId = ScheduleUtiles.getTaskAuditIdWithInstanceId(discoveryInstanceId);

				//Attach the taskAuditId with the data object
				data.put("taskAuditId", taskAuditId);
			}

			//invoke the method with the json data and the task Name for dispatching into the gateway server
			AppGatewayTaskBuilder.sendJobtoAppGateway(data, taskName);

		} catch (DataAccessException exception) {
			throw new RuntimeException(exception);
		}
	}

	/**
	 * The defaults are system and localhost when no login credentials are available, and an
	 * "unknown" host or user falls back to the same values. orgId is added only when the current
	 * thread has one. Existing keys in data are overwritten.
	 */
	private void appendDetails(Long accountId, Long resourceId, JSONObject data, String taskName) {
		String loginuser = "system";
		String ipAddress = "localhost";

		if (PasstrixliteUtil.isCredentialAvailable()) {
			loginuser = PasstrixliteUtil.getLoginName();
			ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
			ipAddress = "unknown".equalsIgnoreCase(ipAddress) ? "localhost" : ipAddress;
			loginuser = "unknown".equalsIgnoreCase(loginuser) ? "system" : loginuser;
		}
		if (MSPUtil.getOrgIdFromThreadLocal() != null) {
			data.put("orgId", MSPUtil.getOrgIdFromThreadLocal());
		}
		//Put the IP Address of the Machine in the data object
		data.put("ipAddress", ipAddress)

				//Put the Login User in the data object
				.put("loginUser", loginuser)

				.put("fromAG", true).put("accountId", accountId).put("resourceId", resourceId).put("taskName", taskName);
	}

	@Override
	public void appendAndPushDirectlyWithRandomID(Long accountId, Long resourceId, JSONObject data, String taskName, String randomID) {
		appendDetails(accountId, resourceId, data, taskName);
		// This is set after appendDetails and before the send, so the pushed job carries the id
		// that the caller's future is keyed by.
		data.put("randomId",randomID);
		AppGatewayTaskBuilder.sendJobtoAppGateway(data, taskName);
	}


}
