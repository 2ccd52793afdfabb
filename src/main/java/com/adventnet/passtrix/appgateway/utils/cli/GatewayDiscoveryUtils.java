/*
 * Builds the JSON payloads that ask an application gateway to discover resources over SSH, VMware
 * or SNMP, and queues them as gateway tasks. profileDiscoveryForAppGateway picks the protocol and
 * turns away VMware and SNMP work for gateways below version 5.0. Otherwise it calls one of three
 * send methods, each of which gets a payload from its matching builder, pushes a ONE_TO_ONE task
 * and marks the resource as sent. The builders load each profile, resolve its credentials, choose
 * a login user and copy the organization id from thread locals that their MSP block may set first.
 * IP range discovery goes instead through the schedule dispatcher, followed by task status,
 * description and mail updates.
 */
package com.adventnet.passtrix.appgateway.utils.cli;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.AppGatewayTaskUtils;
import com.adventnet.passtrix.appgateway.task.schedule.AGResourceDiscoveryData;
import com.adventnet.passtrix.appgateway.task.schedule.AGScheduleJobType;
import com.adventnet.passtrix.appgateway.task.schedule.AGScheduleTaskDispatcher;
import com.adventnet.passtrix.discovery.DiscoveryTaskDetails;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.passtrix.discovery.PMPDiscovery;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.manageengine.appgateway.cli.components.task.AgTaskPersistence;
import com.manageengine.appgateway.shared.constants.task.AgJobStyle;
import com.manageengine.appgateway.shared.dataobjects.task.AgTaskDataObject;
import com.manageengine.appgateway.shared.utils.CommonUtils;
import com.manageengine.appgateway.shared.utils.Validators;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class GatewayDiscoveryUtils {
	private static final Logger LOGGER = Logger.getLogger(GatewayDiscoveryUtils.class.getName());
    
	/**
	 * Returns a byte code: 2 once work is pushed to the gateway, 3 when the payload could not be
	 * built or the gateway is too old, and 0 for any profile type other than 4, 3 or 2. The two
	 * null arguments passed on mean no task details and no organization, so the builders skip the
	 * MSP setup and fall back to a default login user.
	 */
	public static byte profileDiscoveryForAppGateway(int profileType, Long discoveryId, ArrayList<Long> profileId, String ipAddress, Long taskId, Long gatewayId) throws Exception
	  {
	    // 4 = SSH, 3 = VMware, 2 = SNMP profile
	    if (profileType == 4)
	    {
	      return sshProfileDiscoveryForGateway(discoveryId, profileId, ipAddress, taskId, gatewayId,null,null);
	    }
	    else if (profileType == 3)
	    {
	      // The map is keyed by gateway id, so the gateway's own version is looked up here. For
	      // example, a gateway at 4.9 fails the 5.0 test, while 5.0 itself passes.
	      Map<Long, Double> versionDetails = AgTaskPersistence.fetchAgVersionDetails();
	      if (versionDetails.get(gatewayId).doubleValue() < 5.0D)
	      {
	        // For a gateway below 5.0 the resource is marked with status 3 and the upgrade failure
	        // message. The task is then closed with status 0 and the "Completed" description, so
	        // nothing is sent.
	        DiscoveryUtils.updateResourceDiscoveryStatus(discoveryId, ipAddress, "-", "-", 3, I18NUserUtil.getMsg("java.Discovery.ResourceDiscoveryStatus.Failure_Reason_AppGateway_upgrade"));
	        updateTaskStatus(taskId, I18NUserUtil.getMsg("Completed"), 0);
	        return 3;
	      }
	      return resDiscoveryForVmware(discoveryId, profileId, ipAddress, taskId, gatewayId,null,null);
	    }
	    else if (profileType == 2)
	    {
	      // The SNMP branch applies the same version 5.0 gate as the VMware branch above.
	      Map<Long, Double> versionDetails = AgTaskPersistence.fetchAgVersionDetails();
	      if (versionDetails.get(gatewayId).doubleValue() < 5.0D)
	      {
	        DiscoveryUtils.updateResourceDiscoveryStatus(discoveryId, ipAddress, "-", "-", 3, I18NUserUtil.getMsg("java.Discovery.ResourceDiscoveryStatus.Failure_Reason_AppGateway_upgrade"));
	        updateTaskStatus(taskId, I18NUserUtil.getMsg("Completed"), 0);
	        return 3;
	      }
	      return resDiscoveryForSnmp(discoveryId, profileId, ipAddress, taskId, gatewayId,null,null);
	    }
	    return 0;
	  }
	  
	  /**
	   * Returns null whenever the profile ids are null or empty or a profile lookup throws. The
	   * send method treats that null as failure code 3.
	   */
	  public static JSONObject getDataForResDiscoveryForSnmp(Long discoveryId, ArrayList<Long> profileId, String ipAddress, Long taskId, Long gatewayId, DiscoveryTaskDetails taskDetails, Long orgId)
	  {
	    JSONObject actionData = new JSONObject();
	    // Only when MSP is on and an org id is given, the thread locals are switched to that
	    // organization. The MSP user flag is "true" only when the org id string equals the MSP
	    // organization's id, for example org 1 against MSP org 1.
	    if ((MSPUtil.isMSPEnabled) && (orgId != null))
	    {
	      PMPThreadLocal.setIsClientCall("true");
	      PMPThreadLocal.setSkipOrganizationFilter("false");
	      PMPThreadLocal.setOrganization(orgId.toString());
	      String mspOgrId = OrganizationUtil.getMSPOrgId();
	      boolean isMSPOrg = orgId.toString().equals(mspOgrId);
	      String isMSPUser = String.valueOf(isMSPOrg);
	      PMPThreadLocal.setIsMSPUser(isMSPUser);
	    }
	    // Starts as the task's user and is replaced further down only if it is still exactly the
	    // empty string.
	    String loginUser = "";
	    if (taskDetails != null) {
	      loginUser = taskDetails.user;
	    }
	    ArrayList<Hashtable> profileList = new ArrayList();
	    try
	    {
	      if ((profileId == null) || (profileId.isEmpty()))
	      {
	        LOGGER.log(Level.INFO, "ProfileId is Missing or Not Valid");
	        return null;
	      }
	      for (Long prfleId : profileId) {
	        profileList.add(DiscoveryUtils.getSNMPProfileDetails(prfleId));
	      }
	    }
	    catch (Exception e)
	    {
	      LOGGER.log(Level.INFO, e.getMessage());
	      return null;
	    }
	    if (profileList == null) {
	      return null;
	    }
	    // The retry count is read from the task's RETRIES status column and must parse as an int.
	    // A non-numeric value throws out of this method, because this line sits outside both try
	    // blocks.
	    int retries = Integer.parseInt(DiscoveryUtils.getDiscoveryTaskStatusColumnValue(taskId, "RETRIES").toString());
	    JSONArray profilesArray = new JSONArray();
	    try
	    {
	      profileList.forEach(profile ->
	      {
	        try
	        {
	          // The SNMP target is built per profile with the task's timeout, or 5 when there are
	          // no task details. A profile whose target fails to build is logged and left out, so
	          // the array can hold fewer entries than profileId.
	          JSONObject profileData = PMPDiscovery.constructSnmpTargetDetails((Long)profile.get("profileId"), ipAddress, taskDetails != null ? taskDetails.timeOut : 5L);
	          profilesArray.put(profileData);
	        }
	        catch (Exception exception1)
	        {
	          LOGGER.log(Level.SEVERE, exception1.getMessage(), exception1);
	        }
	      });
	      // The fallback order for the user is the signed-in login name when credentials are
	      // available, else "System".
	      if ("".equals(loginUser)) {
	        if (PasstrixliteUtil.isCredentialAvailable()) {
	          loginUser = PasstrixliteUtil.getLoginName();
	        } else {
	          loginUser = "System";
	        }
	      }
	      actionData.put("discoveryId", discoveryId);
	      actionData.put("discoveryProfiles", profilesArray);
	      actionData.put("profileId", profileId);
	      actionData.put("taskId", taskId);
	      actionData.put("loginUser", loginUser);
	      actionData.put("hostName", ipAddress);
	      actionData.put("retries", retries);
	      actionData.put("hostName", ipAddress);
	      actionData.put("discoveryProfiles", profilesArray);
	      // The org id is taken from the thread local rather than the orgId argument, so it also
	      // picks up an organization set before this method was called.
	      if (MSPUtil.getOrgIdFromThreadLocal() != null) {
	        actionData.put("orgId", MSPUtil.getOrgIdFromThreadLocal());
	      }
	      return actionData;
	    }
	    catch (Exception exception)
	    {
	      LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
	    }
	    return null;
	  }
	  
	  /**
	   * Queues the SNMP payload for this gateway as "SnmpResourceDiscovery". The resource is then
	   * marked with status 4 and "Sent to application gateway ." before 2 is returned.
	   */
	  public static byte resDiscoveryForSnmp(Long discoveryId, ArrayList<Long> profileId, String ipAddress, Long taskId, Long gatewayId, DiscoveryTaskDetails taskDetails, Long orgId)
			    throws Exception
			  {
			    JSONObject actionData = getDataForResDiscoveryForSnmp(discoveryId, profileId, ipAddress, taskId, gatewayId, taskDetails, orgId);
			    if (actionData == null) {
			      return 3;
			    }
			    AgTaskDataObject data = new AgTaskDataObject(gatewayId, "SnmpResourceDiscovery", actionData, AgJobStyle.ONE_TO_ONE);
			    AppGatewayTaskUtils.pushWorkToGateway(data);
			    DiscoveryUtils.updateResourceDiscoveryStatus(discoveryId, ipAddress, "-", "-", 4, "Sent to application gateway .");
			    return 2;
			  }
			  
			  /**
			   * Builds the VMware payload with the same MSP, profile loading, retry and login user
			   * steps as the SNMP builder, but resolves the credentials itself.
			   */
			  public static JSONObject getVmwareDataForResDiscovery(Long discoveryId, ArrayList<Long> profileId, String ipAddress, Long taskId, Long gatewayId, DiscoveryTaskDetails taskDetails, Long orgId)
			    throws Exception
			  {
			    if ((MSPUtil.isMSPEnabled) && (orgId != null))
			    {
			      PMPThreadLocal.setIsClientCall("true");
			      PMPThreadLocal.setSkipOrganizationFilter("false");
			      PMPThreadLocal.setOrganization(orgId.toString());
			      String mspOgrId = OrganizationUtil.getMSPOrgId();
			      boolean isMSPOrg = orgId.toString().equals(mspOgrId);
			      String isMSPUser = String.valueOf(isMSPOrg);
			      PMPThreadLocal.setIsMSPUser(isMSPUser);
			    }
			    String loginUser = "";
			    if (taskDetails != null) {
			      loginUser = taskDetails.user;
			    }
			    ArrayList<Hashtable> profileList = new ArrayList();
			    try
			    {
			      if ((profileId == null) || (profileId.isEmpty()))
			      {
			        LOGGER.log(Level.INFO, "ProfileId is Missing or Not Valid");
			        return null;
			      }
			      for (Long prfleId : profileId) {
			        profileList.add(DiscoveryUtils.getVmwareDiscoveryProfile(prfleId));
			      }
			    }
			    catch (Exception e)
			    {
			      LOGGER.log(Level.INFO, e.getMessage());
			      return null;
			    }
			    if (profileList == null) {
			      return null;
			    }
			    int retries = Integer.parseInt(DiscoveryUtils.getDiscoveryTaskStatusColumnValue(taskId, "RETRIES").toString());
			    JSONArray profilesArray = new JSONArray();
			    try
			    {
			      profileList.forEach(profile ->
			      {
			        String username = "";
			        String password = "";
			        String port = "";
			        // A profile without a PORT gets "443", and one without a USERNAME gets an
			        // empty user name.
			        if (profile.get("PORT") != null) {
			          port = profile.get("PORT").toString();
			        } else {
			          port = "443";
			        }
			        if (profile.get("USERNAME") != null) {
			          username = profile.get("USERNAME").toString();
			        }
			        // A non-empty stored PASSWD wins. Otherwise, if ACCOUNTID is set, the password
			        // saved for that account is fetched. With neither, the password stays empty.
			        if ((profile.get("PASSWD") != null) && (!"".equals(profile.get("PASSWD")))) {
			          password = profile.get("PASSWD").toString();
			        } else if (profile.get("ACCOUNTID") != null) {
			          password = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(Long.parseLong(profile.get("ACCOUNTID").toString())));
			        }
			        JSONObject profileData = new JSONObject();
			        
			        profileData.put("username", username);
			        profileData.put("port", port);
			        profileData.put("password", password);
			        // Every entry carries its profile id so the gateway's reply can be matched
			        // back to the profile.
			        profileData.put("profileId", profile.get("PROFILEID"));
			        
			        profilesArray.put(profileData);
			      });
			      if ("".equals(loginUser)) {
			        if (PasstrixliteUtil.isCredentialAvailable()) {
			          loginUser = PasstrixliteUtil.getLoginName();
			        } else {
			          loginUser = "System";
			        }
			      }
			      JSONObject actionData = new JSONObject();
			      actionData.put("discoveryId", discoveryId);
			      actionData.put("discoveryProfiles", profilesArray);
			      actionData.put("profileId", profileId);
			      actionData.put("taskId", taskId);
			      actionData.put("loginUser", loginUser);
			      actionData.put("hostName", ipAddress);
			      actionData.put("retries", retries);
			      actionData.put("discoveryProfiles", profilesArray);
			      if (MSPUtil.getOrgIdFromThreadLocal() != null) {
			        actionData.put("orgId", MSPUtil.getOrgIdFromThreadLocal());
			      }
			      return actionData;
			    }
			    catch (Exception exception)
			    {
			      LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
			    }
			    return null;
			  }
			  
			  /**
			   * Same flow as resDiscoveryForSnmp, but the task name is "VMWareResourceDiscovery".
			   */
			  public static byte resDiscoveryForVmware(Long discoveryId, ArrayList<Long> profileId, String ipAddress, Long taskId, Long gatewayId, DiscoveryTaskDetails taskDetails, Long orgId)
			    throws Exception
			  {
			    JSONObject actionData = getVmwareDataForResDiscovery(discoveryId, profileId, ipAddress, taskId, gatewayId, taskDetails, orgId);
			    if (actionData == null) {
			      return 3;
			    }
			    AgTaskDataObject data = new AgTaskDataObject(gatewayId, "VMWareResourceDiscovery", actionData, AgJobStyle.ONE_TO_ONE);
			    AppGatewayTaskUtils.pushWorkToGateway(data);
			    DiscoveryUtils.updateResourceDiscoveryStatus(discoveryId, ipAddress, "-", "-", 4, "Sent to application gateway .");
			    return 2;
			  }
			  
			  /**
			   * Same flow as the SNMP and VMware senders, but the payload comes from the SSH
			   * builder and the task name is "ResourceDiscoveryLinux".
			   */
			  public static byte sshProfileDiscoveryForGateway(Long discoveryId, ArrayList<Long> profileId, String ipAddress, Long taskId, Long gatewayId, DiscoveryTaskDetails taskDetails, Long orgId)
					    throws Exception
					  {
					    JSONObject actionData = getDataForResDiscovery(discoveryId, profileId, ipAddress, taskId, gatewayId, taskDetails, orgId);
					    if (actionData == null) {
					      return 3;
					    }
					    AgTaskDataObject data = new AgTaskDataObject(gatewayId, "ResourceDiscoveryLinux", actionData, AgJobStyle.ONE_TO_ONE);
					    AppGatewayTaskUtils.pushWorkToGateway(data);
					    DiscoveryUtils.updateResourceDiscoveryStatus(discoveryId, ipAddress, "-", "-", 4, "Sent to application gateway .");
					    return 2;
					  }
					  
					  /**
					   * Builds the SSH payload for Linux discovery. Besides the per-profile
					   * credentials, it carries the two uname commands the gateway runs through a
					   * shell.
					   */
					  public static JSONObject getDataForResDiscovery(Long discoveryId, ArrayList<Long> profileId, String ipAddress, Long taskId, Long gatewayId, DiscoveryTaskDetails taskDetails, Long orgId)
					    throws Exception
					  {
					    if ((MSPUtil.isMSPEnabled) && (orgId != null))
					    {
					      PMPThreadLocal.setIsClientCall("true");
					      PMPThreadLocal.setSkipOrganizationFilter("false");
					      PMPThreadLocal.setOrganization(orgId.toString());
					      String mspOgrId = OrganizationUtil.getMSPOrgId();
					      boolean isMSPOrg = orgId.toString().equals(mspOgrId);
					      String isMSPUser = String.valueOf(isMSPOrg);
					      PMPThreadLocal.setIsMSPUser(isMSPUser);
					    }
					    ArrayList<Hashtable> profileList = new ArrayList();
					    // These two commands are copied into the payload's command array in this
					    // order.
					    String[] linuxDiscoverySshCommandArray = { "uname -o", "uname -a" };
					    String loginUser = "";
					    if (taskDetails != null) {
					      loginUser = taskDetails.user;
					    }
					    try
					    {
					      if ((profileId == null) || (profileId.isEmpty()))
					      {
					        LOGGER.log(Level.INFO, "ProfileId is Missing or Not Valid");
					        return null;
					      }
					      for (Long prfleId : profileId) {
					        profileList.add(DiscoveryUtils.getLinuxSshProfileDetails(prfleId));
					      }
					    }
					    catch (Exception e)
					    {
					      LOGGER.log(Level.INFO, e.getMessage());
					      return null;
					    }
					    if (profileList == null) {
					      return null;
					    }
					    try
					    {
					      JSONArray profilesArray = new JSONArray();
					      profileList.forEach(profile ->
					      {
					        // PORT, USERNAME, USERACCOUNTID and PASSPHRASE must be present in each
					        // profile, and USERACCOUNTID must be held as a String. Otherwise the
					        // lambda throws, and the outer catch makes this method return null.
					        int port = Integer.parseInt(profile.get("PORT").toString());
					        String usrName = profile.get("USERNAME").toString();
					        String usrPass = "";
					        Long userAccId = Long.parseLong((String) profile.get("USERACCOUNTID"));
					        // A non-empty stored USERPASSWD is used as it is. Only when it is
					        // missing does a nonzero account id replace both the password and the
					        // user name with those of the linked account.
					        if ((profile.get("USERPASSWD") != null) && (!"".equals(profile.get("USERPASSWD")))) {
					          usrPass = profile.get("USERPASSWD").toString();
					        } else if ((userAccId != null) && (userAccId.longValue() != 0L))
					        {
					          // credentials come from the linked account
					          Long accId = userAccId;
					          Long passwdid = PersistenceHandler.getPasswordId(accId);
					          usrPass = PersistenceHandler.getPassword(passwdid);
					          usrName = PMPUtils.getAccountName(accId);
					        }
					        String passPhrase = profile.get("PASSPHRASE").toString();
					        
					        // The key file is stored as a byte stream and is only read further
					        // down, when key authentication is chosen.
					        InputStream keyFile = profile.get("KEYFILE") != null ? (ByteArrayInputStream)profile.get("KEYFILE") : null;
					        JSONObject profileData = new JSONObject();
					        
					        profileData.put("usrName", usrName);
					        profileData.put("port", port);
					        profileData.put("profileId", profile.get("PROFILEID"));
					        // Password authentication takes priority. The passphrase, and the key
					        // file if present, are sent only when the password is empty and the
					        // passphrase is not. With both empty, only the user name, port and
					        // profile id are sent.
					        if (Validators.isNonEmptyString.test(usrPass))
					        {
					          profileData.put("usrPass", usrPass);
					        }
					        else if (Validators.isNonEmptyString.test(passPhrase))
					        {
					          profileData.put("passPhrase", passPhrase);
					          if (!Objects.isNull(keyFile)) {
					            try
					            {
					              // The key file's contents are sent as a string. If reading
					              // fails, the error is logged at fine level and the entry goes
					              // out without a key.
					              profileData.put("keyFileStream", 
					                CommonUtils.getStringInputStreamReader(keyFile));
					            }
					            catch (IOException exception1)
					            {
					              GatewayDiscoveryUtils.LOGGER.fine(exception1.getMessage());
					            }
					          }
					        }
					        profilesArray.put(profileData);
					      });
					      JSONObject actionData = new JSONObject();
					      
					      JSONArray commandArr = new JSONArray();
					      commandArr.put(linuxDiscoverySshCommandArray[0]);
					      commandArr.put(linuxDiscoverySshCommandArray[1]);
					      actionData.put("linuxDiscoverySshCommandArray", commandArr);
					      // The host name and discovery id are added only when they are non-null.
					      // The profile ids and the task id are always added.
					      if (ipAddress != null) {
					        actionData.put("hostName", ipAddress);
					      }
					      actionData.put("useShell", true);
					      if ("".equals(loginUser)) {
					        if (PasstrixliteUtil.isCredentialAvailable()) {
					          loginUser = PasstrixliteUtil.getLoginName();
					        } else {
					          loginUser = "System";
					        }
					      }
					      actionData.put("loginUser", loginUser);
					      actionData.put("taskId", taskId);
					      actionData.put("profileId", profileId);
					      if (discoveryId != null) {
					        actionData.put("discoveryId", discoveryId);
					      }
					      actionData.put("discoveryProfiles", profilesArray);
					      if (MSPUtil.getOrgIdFromThreadLocal() != null) {
					        actionData.put("orgId", MSPUtil.getOrgIdFromThreadLocal());
					      }
					      return actionData;
					    }
					    catch (Exception exception)
					    {
					      LOGGER.log(Level.SEVERE, exception.getMessage(), exception);
					    }
					    return null;
					  }

					/**
					 * Looks up the gateway assigned to a task in the Linux discovery task mapping
					 * table, keyed by TASKID. It returns 0 when the task has no mapping.
					 */
					public static Long getMappedGatewayIdForTaskId(Long taskId) {
						HashMap<Long, Long> dataMap = AppGatewayMappingUtils.getMappedGatewayId(new Long[]{taskId}, "Ptrx_AppGatewayLinuxDiscoveryTaskMapping", "TASKID");
				    	if(dataMap.containsKey(taskId)) {
				    		return dataMap.get(taskId);
				    	}
				    	return 0L;
					}

					/**
					 * Sends a whole IP range to the gateway as a scheduled job, then closes out
					 * the task record. The task's own taskId from taskDetails is used for the
					 * description and the mail, while the taskId argument is used for the status
					 * update.
					 */
					public static void profileDiscoveryForIpRange(ArrayList<Long> profileId, DiscoveryTaskDetails taskDetails, Long taskId, Long gatewayId, Long totalIps, String startAddress, String endAddress, int profileType, Long instanceId) throws Exception {
						boolean isAdded = addDiscoveryJobDetails(profileId, taskDetails, taskId, gatewayId, totalIps, startAddress, endAddress, profileType, instanceId);
						if(isAdded) {
						   String desc = DiscoveryUtils.getDiscoveryDescription(taskDetails.taskId);
						   // By default the task moves to status 8 and keeps its existing
						   // description.
						   int status = 8;
						   Map<Long, Double> versionDetails = AgTaskPersistence.fetchAgVersionDetails();
						   // gateways older than 5.0 cannot run the discovery, so the task is closed here
						   if(versionDetails.get(gatewayId) < 5.0D) {
							   desc = I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Task_Completed");
							   // With the gateway below 5.0 the task is marked completed with
							   // status 0, and the stop is recorded in the audit trail.
							   status = 0;
							   handleTaskAudit(taskDetails);
						   }
						   updateTaskStatus(taskId, desc, status);
						   // The mail is sent in both cases and carries whichever description was
						   // chosen above.
						   DiscoveryUtils.sendDiscoveryMailNotification(taskDetails.taskId, desc, taskDetails.user);
						}
					}


					/**
					 * Wraps the range, profile ids, total IP count, profile type and instance id
					 * into a single AGResourceDiscoveryData. It dispatches that as a
					 * RESOURCE_DISCOVERY schedule job and returns true. Any failure surfaces as an
					 * exception, not as false.
					 */
					public static boolean addDiscoveryJobDetails(ArrayList<Long> profileId, DiscoveryTaskDetails taskDetails, Long taskId, Long gatewayId, Long totalIps, String startAddress, String endAddress, int profileType, Long instanceId) throws Exception {	
						List<AGResourceDiscoveryData> ipDetails= new ArrayList<AGResourceDiscoveryData>();
						AGResourceDiscoveryData resourceDiscoveryData = new AGResourceDiscoveryData(startAddress, endAddress, taskId,profileId,taskDetails, gatewayId, totalIps, profileType, instanceId);
						ipDetails.add(resourceDiscoveryData);
						if(!ipDetails.isEmpty()) {
							AGScheduleTaskDispatcher.getInstance().sendScheduleTaskToAppGateway(ipDetails,AGScheduleJobType.RESOURCE_DISCOVERY);
						}	
						return true;
					}

					/**
					 * Sets the status, then stamps the end time, then writes the description, all
					 * for the same task.
					 */
					private static void updateTaskStatus(Long taskId,String desc,int status) throws Exception{

						DiscoveryUtils.updateDiscoveryStatus(taskId, status);
				    	DiscoveryUtils.updateDiscoveryTaskEndTime(taskId);
				    	DiscoveryUtils.updateDiscoveryDescription(taskId, desc);
						
					}

					/**
					 * Writes two audit records. The first is a resource audit, by "System" from
					 * "localhost", saying the discovery task stopped for want of a gateway
					 * upgrade. The second finishes the task audit with the success message under
					 * the schedule's name.
					 */
					private static void handleTaskAudit(DiscoveryTaskDetails taskDetails) throws Exception {
						PersistenceHandler.resourceAudit(I18NUserUtil.getMsg("java.PersistenceHandler.Discovery_Task") + " : " + taskDetails.taskName, I18NUserUtil.getMsg("java.AddAccountAction.NA"), "System", "localhost", AuditConstants.discoveryTaskStopped, I18NUtil.getMsg("java.Discovery.ResourceDiscoveryStatus.Failure_Reason_AppGateway_upgrade"));
						AuditUtils.taskAudit_Finish(taskDetails.taskAuditId, I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success"), taskDetails.schName, AuditConstants.scheduledDiscovery, taskDetails.schName);
					}

}
