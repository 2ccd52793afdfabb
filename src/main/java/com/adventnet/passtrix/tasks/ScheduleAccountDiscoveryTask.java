/*
 * Runs a scheduled account discovery: from a schedule instance id it finds the schedule's
 * discovery task, loads its settings from the database, and tries to create one discovery task for
 * each stored task name. executePMPTask drives the flow. getScheduleTaskDetails builds a shared
 * template, and getScheduleTaskNameDetails supplies each name with its address range.
 * getAwsCredential or getAzureCredentials fill in cloud credentials, which
 * addAwsDiscoveryCredential or addAzureDiscoveryCredential then store against the new task id.
 * Each task is then handed to an app gateway through sendToAppGateway, or added to
 * DiscoveryService.waitingQueue to run locally. With MSP enabled, the organization context is
 * placed in PMPThreadLocal before the loop and cleared in the finally block.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.utils.cli.GatewayDiscoveryUtils;
import com.adventnet.passtrix.discovery.AzureDiscoveryUtils;
import com.adventnet.passtrix.discovery.DiscoveryScheduleUtils;
import com.adventnet.passtrix.discovery.DiscoveryService;
import com.adventnet.passtrix.discovery.DiscoveryTaskDetails;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.schedule.ScheduleUtiles;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.ip.internal.IpUtil;
import com.manageengine.appgateway.shared.utils.Validators;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Task audit entries are written by executePMPTask itself through AuditUtils.taskAudit_Start and
 * taskAudit_Finish, while recordTaskAudit returns false.
 */
public class ScheduleAccountDiscoveryTask extends PMPTask {

	private final Logger logger = Logger.getLogger(ScheduleAccountDiscoveryTask.class.getName());

	@Override
	public boolean executePMPTask(Long instanceId) throws Exception {
		logger.log(Level.FINE, "Calling Scheduled Account Discovery Task .....");
		try {
			if (instanceId != null) {
				Long schTaskId = DiscoveryScheduleUtils.getResourceTaskID(instanceId);
				if (schTaskId != null) {

					logger.info("Going to execute schedule account discovery task...");
					// The schedule task status is set to 1 and the old discovery task ids are
					// removed before any new task id is recorded by updateNewTaskId in the loop.
					DiscoveryScheduleUtils.updateScheduleDiscoveryTaskStatus(schTaskId, 1);
					DiscoveryScheduleUtils.deleteOldDiscoveryTaskIds(schTaskId);
					// The template carries the settings shared by every task: type, timeout,
					// retries, telnet port, gateway id and profile ids. Each task in the loop
					// starts as a copy of it.
					DiscoveryTaskDetails taskDetails = getScheduleTaskDetails(schTaskId);

					Long userId = AuditUtils.getScheduleCreatedUserId(instanceId);
					String createdBy = AuditUtils.getScheduleCreatedUserName(instanceId);
					String type = AuditConstants.scheduledDiscovery;
					String schName = ViewScheduleDetails.getScheduleDisplayName(instanceId);
					// The audit started here is finished below on the local path and on the
					// permission failure path. On the gateway path it stays open, and
					// sendToAppGateway stores its id with the instance.
					Long taskAuditId = AuditUtils.taskAudit_Start(schName, createdBy, type, schName);

					// The schedule runs with the rights of the user who created it. Without the
					// Discovery feature role, no task is created and the audit is finished with a
					// permission message naming that user.
					boolean isUserWithFeatureRole = PMPUserUtil.isUserWithFeatureRole(userId, Roles.FeatureRole
							.get("Discovery").roleName);

					if (isUserWithFeatureRole) {
						if (MSPUtil.isMSPEnabled) {
							Long orgId = MSPUtil.getOrgIdForGivenId(instanceId);
							Boolean isMSPUser = OrganizationUtil.getInstance().isMSPUser(userId);
							// isUserWithFeatureRole is already true inside this branch, so
							// isMSPAdmin always equals isMSPUser here.
							Boolean isMSPAdmin = isMSPUser && isUserWithFeatureRole;
							// These thread-local settings set the organization for the database
							// calls that follow on this thread. The finally block clears them on
							// every exit.
							PMPThreadLocal.setIsClientCall("true");
							PMPThreadLocal.setSkipOrganizationFilter("false");
							PMPThreadLocal.setOrganization(orgId.toString());
							PMPThreadLocal.setIsMSPUser(String.valueOf(isMSPUser));
							PMPThreadLocal.setIsMSPAdmin(String.valueOf(isMSPAdmin));
							// The organization settings are captured once here and copied onto
							// each per-range task further down.
							taskDetails.orgPropsToSetInThread = MSPUtil.getAllOrgSettingsThread();
						}
						String userName = PMPUtils.getUserName(userId);
						// Each returned entry holds only a task name and, for IP range types, its
						// start and end addresses. All other fields come from the template.
						ArrayList<DiscoveryTaskDetails> taskNames = getScheduleTaskNameDetails(schTaskId,
								taskDetails.discoveryType);
						for (DiscoveryTaskDetails detail : taskNames) {
							try {

								// The copy constructor starts the task from the template, and the
								// lines below overwrite its per-task fields. hostname is cleared
								// and ipAddress is fixed to localhost.
								DiscoveryTaskDetails tempTaskDetails = new DiscoveryTaskDetails(taskDetails);
								tempTaskDetails.taskName = detail.taskName;
								tempTaskDetails.hostname = "";
								tempTaskDetails.startAddress = detail.startAddress;
								tempTaskDetails.endAddress = detail.endAddress;
								tempTaskDetails.totalIps = detail.totalIps;
								tempTaskDetails.createdTime = System.currentTimeMillis();
								tempTaskDetails.discoveryType = taskDetails.discoveryType;
								tempTaskDetails.retries = taskDetails.retries;
								tempTaskDetails.timeOut = taskDetails.timeOut;
								tempTaskDetails.taskStatus = taskDetails.taskStatus;
								tempTaskDetails.ipAddress = "localhost";
								tempTaskDetails.profiles = taskDetails.profiles;
								tempTaskDetails.user = userName;
								tempTaskDetails.appGatewayId = taskDetails.appGatewayId;
                                tempTaskDetails.taskAuditId= taskAuditId;
                                tempTaskDetails.schName= schName;

								// discovery type 5 is AWS, 6 is Azure, anything else is an IP range discovery
								if (tempTaskDetails.discoveryType == 5) {
									tempTaskDetails.discoverymode = 3;
									// The credentials are read from the schedule's AWS credential
									// row onto this task. After the task id exists, they are
									// stored against it below.
									getAwsCredential(schTaskId, tempTaskDetails);
								} else if (tempTaskDetails.discoveryType == 6) {
									tempTaskDetails.discoverymode = 4;
									getAzureCredentials(schTaskId, tempTaskDetails);

								} else {
									tempTaskDetails.discoverymode = 2;
								}

								if (MSPUtil.isMSPEnabled) {
									tempTaskDetails.orgPropsToSetInThread = taskDetails.orgPropsToSetInThread;
								}

								long count = IpUtil.getAddrLong(tempTaskDetails.startAddress)
										- IpUtil.getAddrLong(tempTaskDetails.endAddress);
								if (count < 0) {
									count = count * -1;
								}
								count = count + 1;
								tempTaskDetails.totalIps = count;

								// Inserts the task status row and returns the new task id. That id
								// is then used for the credential mapper row, the schedule link,
								// the gateway handoff and the queue entry.
								tempTaskDetails.taskId = DiscoveryUtils
										.addDiscoveryDetailsInDiscoveryTaskStatus(tempTaskDetails.taskName,
												tempTaskDetails.createdTime, tempTaskDetails.discoveryType,
												tempTaskDetails.timeOut, tempTaskDetails.retries,
												tempTaskDetails.telnetPort, tempTaskDetails.discoverymode, true, userId,
												schTaskId, Long.valueOf(tempTaskDetails.appGatewayId));

								if (tempTaskDetails.discoveryType == 5) {
									addAwsDiscoveryCredential(tempTaskDetails.taskId, tempTaskDetails.accesskey,
											tempTaskDetails.serectkey, tempTaskDetails.awsRegion,
											tempTaskDetails.awsService);
								} else if (tempTaskDetails.discoveryType == 6) {
									// The Azure credentials are read again from the same schedule
									// row just before being stored against the new task id.
									getAzureCredentials(schTaskId, tempTaskDetails);
									addAzureDiscoveryCredential(tempTaskDetails.taskId,
											tempTaskDetails.azureDiscoveryType, tempTaskDetails.azureDomainName,
											tempTaskDetails.azureApplicationId, tempTaskDetails.azureSubscriptionId,
											tempTaskDetails.azureSecretKey);

								}

								// Records the newly created task id against the schedule task.
								DiscoveryScheduleUtils.updateNewTaskId(tempTaskDetails.taskId, schTaskId);

								// The gateway check uses the template's gateway id. After the
								// handoff, continue skips addDiscoveryDetails, the local queue and
								// the audit below, because sendToAppGateway writes its own
								// resource audit.
								if (Validators.isNonEmptyPositiveLong.test(taskDetails.appGatewayId)) {
									sendToAppGateway(tempTaskDetails, instanceId, taskAuditId);
									continue;
								}

								// Only IP range tasks get a discovery details row with a start
								// address. AWS and Azure tasks carry their inputs in the
								// credential mapper rows instead.
								if (tempTaskDetails.discoveryType != 5
										&& tempTaskDetails.discoveryType != 6) {
									DiscoveryUtils.addDiscoveryDetails(Long.valueOf(tempTaskDetails.taskId),
											tempTaskDetails.createdTime, tempTaskDetails.startAddress,
											tempTaskDetails.profiles, tempTaskDetails.discoveryType,
											tempTaskDetails.timeOut, tempTaskDetails.retries, tempTaskDetails.telnetPort,
											(byte) 2);
								}

								// The task is queued for DiscoveryService, and a resource audit
								// entry records that it was added.
								DiscoveryService.waitingQueue.add(tempTaskDetails);
								PersistenceHandler
										.resourceAudit(
												I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Task")
														+ " : " + tempTaskDetails.taskName,
												I18NUserUtil.getMsg("java.AddAccountAction.NA"), "System", "localhost",
												AuditConstants.discoveryTaskAdded,
												I18NUtil.getMsg("java.PersistenceHandler.Discovery_Task_Added"));

							} catch (Exception exp) {
								// A failure in one task name is logged and the remaining names are
								// still processed. On the local path, the task audit is still
								// finished with the success message afterwards.
								logger.log(Level.SEVERE, exp.getMessage(), exp);
							}
						}

						// A gateway's tasks finish the audit when the gateway reports them done.
						if (!Validators.isNonEmptyPositiveLong.test(taskDetails.appGatewayId)) {
							AuditUtils.taskAudit_Finish(taskAuditId, I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success"), schName,
									type, schName);
						}
					} else {
						AuditUtils.taskAudit_Finish(
								taskAuditId,
								I18NUserUtil.getMsg("java.role.user_do_not_have_enough_permission",
										new String[] { createdBy }), schName, type, schName);
					}
				}
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			return false;
		} finally {
			// The check matches the one that set the thread-local values, so cleanup also runs
			// after an early exit or an exception.
			if (MSPUtil.isMSPEnabled) {
				PMPThreadLocal.clearClientThreadSettings();
			}
		}

		return true;
	}

	/**
	 * Reads the schedule task row together with its profile mapper rows, filtered on SCHTASKID.
	 * taskId stays 0 in the template, because real ids are created per task. If no task row comes
	 * back, only taskStatus and ipAddress are set, and discoveryType keeps its default value.
	 */
	public DiscoveryTaskDetails getScheduleTaskDetails(Long schTaskId) throws Exception {
		DiscoveryTaskDetails taskDetails = new DiscoveryTaskDetails();
		taskDetails.taskId = 0;
		SelectQuery selQuery = new SelectQueryImpl(new Table("Ptrx_SchResDiscoveryTask"));
		Column task = new Column("Ptrx_SchResDiscoveryTask", "*");
		Column resMap = new Column("Ptrx_ScheduleProfileMapper", "*");
		Criteria schResDiscCrit = new Criteria(new Column("Ptrx_SchResDiscoveryTask", "SCHTASKID"), schTaskId,
				0);
		String[] joinCol1 = { "SCHTASKID" };
		String[] joinCol2 = { "SCHTASKID" };
		Join profileJoin = new Join("Ptrx_SchResDiscoveryTask", "Ptrx_ScheduleProfileMapper", joinCol1, joinCol2,
				1);
		selQuery.addSelectColumn(task);
		selQuery.addSelectColumn(resMap);
		selQuery.addJoin(profileJoin);
		selQuery.setCriteria(schResDiscCrit);
		DataObject dob = PersistenceHandler.persistence.get(selQuery);
		if (dob.containsTable("Ptrx_SchResDiscoveryTask")) {
			Row taskRow = dob.getFirstRow("Ptrx_SchResDiscoveryTask");
			int discType = (Integer) taskRow.get("DISCOVERYTYPE");
			taskDetails.discoveryType = discType;
			taskDetails.timeOut = (Long) taskRow.get("TIMEOUT");
			taskDetails.retries = (Long) taskRow.get("RETRIES");
			taskDetails.telnetPort = (Long) taskRow.get("TELNETPORT");
			// The gateway id comes from the Linux discovery schedule mapping table. When it fails
			// Validators.isNonEmptyPositiveLong, the caller runs the tasks locally.
			taskDetails.appGatewayId = AppGatewayMappingUtils.getMappedGatewayId(schTaskId,
					"Ptrx_AppGatewayLinuxDiscoveryScheduleTaskMapping", "SCHTASKID");

			if (dob.containsTable("Ptrx_ScheduleProfileMapper")) {
				Iterator schProfileIter = dob.getRows("Ptrx_ScheduleProfileMapper");
				// Profile ids are collected as strings. profiles stays unset when no mapper rows
				// are returned.
				ArrayList<String> prf = new ArrayList();
				while (schProfileIter.hasNext()) {
					Row schProfRw = (Row) schProfileIter.next();
					Long profId = (Long) schProfRw.get("PROFILEID");
					prf.add(String.valueOf(profId));
				}
				String[] profiles = new String[prf.size()];
				for (int i = 0; i < prf.size(); i++) {
					profiles[i] = prf.get(i);
				}
				taskDetails.profiles = profiles;
			}
		}
		// These two values are applied even when no task row was found, and every task inherits
		// them through the copy constructor.
		taskDetails.taskStatus = 7;
		taskDetails.ipAddress = "localhost";

		return taskDetails;
	}

	public ArrayList<DiscoveryTaskDetails> getScheduleTaskNameDetails(Long schTaskId, long discoveryType)
			throws Exception {
		ArrayList<DiscoveryTaskDetails> allTaskNames = new ArrayList<DiscoveryTaskDetails>();
		SelectQuery selQuery = new SelectQueryImpl(new Table("Ptrx_SchDiscoveryTaskNames"));
		Column taskNames = new Column("Ptrx_SchDiscoveryTaskNames", "*");
		Criteria schDiscTaskCrit = new Criteria(new Column("Ptrx_SchDiscoveryTaskNames", "SCHTASKID"), schTaskId,
				0);
		selQuery.addSelectColumn(taskNames);
		selQuery.setCriteria(schDiscTaskCrit);
		DataObject dob = PersistenceHandler.persistence.get(selQuery);
		if (dob.containsTable("Ptrx_SchDiscoveryTaskNames")) {
			Iterator schDiscTasksIter = dob.getRows("Ptrx_SchDiscoveryTaskNames");
			while (schDiscTasksIter.hasNext()) {
				DiscoveryTaskDetails taskDetails = new DiscoveryTaskDetails();
				Row taskRow = (Row) schDiscTasksIter.next();
				taskDetails.taskName = (String) taskRow.get("TASKNAME");
				// task names of IP range discoveries have the form "startIp - endIp"
				String[] ips = taskDetails.taskName.split("-");
				if (discoveryType != 5 && discoveryType != 6) {
					taskDetails.startAddress = ips[0].trim();
					taskDetails.endAddress = ips[1].trim();
				}
				allTaskNames.add(taskDetails);
			}
		}
		return allTaskNames;
	}

	/**
	 * Fills in the Azure fields from the first credential row of the schedule task, and leaves
	 * taskdetail untouched when there is no row. For "manual", the values come straight from the
	 * row with the client secret decrypted. For "frompmp", the client id is looked up by resource
	 * and the secret is read as a stored account password. Any other credential type sets only
	 * azureDiscoveryType.
	 */
	public static void getAzureCredentials(long schTaskId, DiscoveryTaskDetails taskdetail) throws Exception {
		String credentialType;
		Row rowData;
		SelectQuery selectAzureCredential = new SelectQueryImpl(new Table("Ptrx_AzureScheduleCredential"));
		selectAzureCredential.addSelectColumn(new Column("Ptrx_AzureScheduleCredential", "*"));
		Criteria criteria = new Criteria(new Column("Ptrx_AzureScheduleCredential", "SCHTASKID"), Long.valueOf(schTaskId), 0);

		selectAzureCredential.setCriteria(criteria);
		Persistence per = (Persistence) BeanUtil.lookup("Persistence");
		DataObject dataObject = per.get(selectAzureCredential);
		if (!dataObject.isEmpty()) {
			rowData = dataObject.getFirstRow("Ptrx_AzureScheduleCredential");
			credentialType = rowData.getString("CREDENTIALTYPE");
			taskdetail.azureDiscoveryType = rowData.getString("DISCOVERYTYPE");
			if ("manual".equals(credentialType)) {
				taskdetail.azureDomainName = rowData.getString("DOMAINNAME");
				taskdetail.azureSubscriptionId = rowData.getString("SUBCRIBTIONID");
				taskdetail.azureApplicationId = rowData.getString("CLIENTID");
				taskdetail.azureSecretKey = PMPAPI.getInstance().getPMPED().decryptPassword(rowData.getString("CLIENTSECRET"));

			} else if ("frompmp".equals(credentialType)) {
				long resourceId = ((Long) rowData.get("RESOURCEID")).longValue();
				// The stored ACCOUNTID is first mapped to its password id, and getPassword then
				// reads the secret with that id.
				long passwdId = PersistenceHandler.getPasswordId((Long) rowData.get("ACCOUNTID")).longValue();
				taskdetail.azureDomainName = rowData.getString("DOMAINNAME");
				taskdetail.azureSubscriptionId = rowData.getString("SUBCRIBTIONID");
				taskdetail.azureApplicationId = AzureDiscoveryUtils.getClientId(resourceId);
				taskdetail.azureSecretKey = PersistenceHandler.getPassword(passwdId);

			}

		}

	}

	/**
	 * Fills in the AWS fields from the first credential row of the schedule task. For every
	 * service except IAM, the region is kept both as a comma-split array and as the raw string,
	 * which is later stored as is. "manual" decrypts both keys from the row, while "frompmp" reads
	 * each key as the password of its own stored account.
	 */
	public static void getAwsCredential(long schTaskId, DiscoveryTaskDetails taskdetail) throws Exception {
		String credentialType;
		Row rowData;
		SelectQuery selectAzureCredential = new SelectQueryImpl(new Table("Ptrx_AwsScheduleCredential"));
		selectAzureCredential.addSelectColumn(new Column("Ptrx_AwsScheduleCredential", "*"));
		Criteria criteria = new Criteria(new Column("Ptrx_AwsScheduleCredential", "SCHTASKID"), Long.valueOf(schTaskId),
				0);

		selectAzureCredential.setCriteria(criteria);
		Persistence per = (Persistence) BeanUtil.lookup("Persistence");
		DataObject dataObject = per.get(selectAzureCredential);
		if (!dataObject.isEmpty()) {
			rowData = dataObject.getFirstRow("Ptrx_AwsScheduleCredential");
			credentialType = rowData.getString("CREDENTIALTYPE");
			taskdetail.awsService = rowData.getString("SERVICENAME");
			if (!"IAM".equals(taskdetail.awsService)) {
				taskdetail.region = rowData.getString("REGION").split(",");
				taskdetail.awsRegion = rowData.getString("REGION");

			}
			if ("manual".equals(credentialType)) {

				taskdetail.accesskey = PMPAPI.getInstance().getPMPED().decryptPassword(rowData.getString("ACCESSKEY"));
				taskdetail.serectkey = PMPAPI.getInstance().getPMPED().decryptPassword(rowData.getString("SECRETKEY"));

			} else if ("frompmp".equals(credentialType)) {
				long resourceId = ((Long) rowData.get("RESOURCEID")).longValue();
				long accessac = ((Long) rowData.get("ACCESSKEYACTID")).longValue();
				long secretac = ((Long) rowData.get("SECRETKEYACID")).longValue();
				taskdetail.accesskey = String.valueOf(PersistenceHandler.getPassword(accessac));
				taskdetail.serectkey = String.valueOf(PersistenceHandler.getPassword(secretac));

			}

		}

	}

	/**
	 * Writes one Azure mapper row for the task. getAzureCredentials hands back a plaintext secret,
	 * so it is encrypted again here before the row is saved.
	 */
	public static void addAzureDiscoveryCredential(long taskId, String azureDiscoveryType, String azureDomainName,
			String azureApplicationId, String azureSubscriptionId, String azureSecretKey) throws Exception {

		DataObject dataObj = PersistenceHandler.getNewDO();
		Row azureTask = new Row("Ptrx_AzureDiscoveryTaskMapper");
		azureTask.set("TASKID", taskId);
		azureTask.set("AZUREDISCOVERYTYPE", azureDiscoveryType);
		azureTask.set("AZUREDOMAINANME", azureDomainName);
		azureTask.set("AZUREAPPLICATIONID", azureApplicationId);
		azureTask.set("AZURESUBSCRIPTIONID", azureSubscriptionId);
		azureTask.set("AZURESECRETKEY", PMPAPI.getInstance().getPMPED().encryptPassword(azureSecretKey));
		dataObj.addRow(azureTask);
		PersistenceHandler.update(dataObj);
	}

	/**
	 * Writes one AWS mapper row for the task. The join parameter holds the raw comma-separated
	 * region string, and both keys are encrypted again before saving.
	 */
	public static void addAwsDiscoveryCredential(long taskId, String accesskey, String secretkey, String join,
			String awsService) throws Exception {

		DataObject dataObj = PersistenceHandler.getNewDO();
		Row awsTask = new Row("Ptrx_AWSDiscoveryTaskMapper");
		awsTask.set("TASKID", taskId);
		awsTask.set("ACCESS_KEY", PMPAPI.getInstance().getPMPED().encryptPassword(accesskey));
		awsTask.set("SERECT_KEY", PMPAPI.getInstance().getPMPED().encryptPassword(secretkey));
		awsTask.set("REGION", join);
		awsTask.set("AWSSERVICE", awsService);
		dataObj.addRow(awsTask);
		PersistenceHandler.update(dataObj);

	}

	@Override
	public void stopTask() throws Exception {
		logger.log(Level.INFO, "stop Discovery Task called");
	}

	@Override
	public boolean recordTaskAudit() {
		return false;
	}

	@Override
	public String getTaskOperationType() {
		return AuditConstants.accountDiscoverySchedule;
	}

	@Override
	public String getTaskName() {
		return "";
	}

	@Override
	public Call_Execute_Task_For getExecutionOrgMode() {
		return Call_Execute_Task_For.CURRENT_ORG_FROM_INSTANCE_ID;
	}

    /**
     * Repeats the caller's gateway id check, then converts the profile ids to longs and drops any
     * that fail to parse, so {"12", "x"} becomes [12]. It stores the audit link, writes the
     * resource audit, and passes the range, its size, the type and the instance id to
     * GatewayDiscoveryUtils.profileDiscoveryForIpRange.
     */
    private static void sendToAppGateway(DiscoveryTaskDetails tempTaskDetails, Long instanceId, Long taskAuditId) throws Exception
    {
        if (Validators.isNonEmptyPositiveLong.test(tempTaskDetails.appGatewayId)) {
            ArrayList<Long> profilesLongList = Stream.of(tempTaskDetails.profiles)
                    .map(strrrr -> {
                        try {
                            return Long.parseLong(strrrr);
                        } catch (NumberFormatException e) {
                            return null;
                        }
                    })
                    .filter(Objects::nonNull)
                    .collect(Collectors.toCollection(ArrayList::new));

            // store the schedule instance and its task audit id for the gateway task
            ScheduleUtiles.storeTaskAuditRelatedValues(instanceId, taskAuditId,AuditUtils.AuditTableId.PTRX_TASKAUDIT.getTableId());

            PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Task") + " : " + tempTaskDetails.taskName,
                    I18NUserUtil.getMsg("java.AddAccountAction.NA"), "System", "localhost", AuditConstants.discoveryTaskAdded,
                    I18NUtil.getMsg("java.PersistenceHandler.Discovery_Task_Added"));
            GatewayDiscoveryUtils.profileDiscoveryForIpRange(profilesLongList, tempTaskDetails, tempTaskDetails.taskId,
                    tempTaskDetails.appGatewayId, tempTaskDetails.totalIps, tempTaskDetails.startAddress, tempTaskDetails.endAddress,
                    tempTaskDetails.discoveryType,instanceId);
        }
    }

}
