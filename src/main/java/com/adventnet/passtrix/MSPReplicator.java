/*
 * Replicates changes made in the MSP organization to its client organizations. Most of the code
 * packs a change into a PMPJSON property bag, wraps it in a job and schedules the job one second
 * later on the shared SCHEDULER. Most methods first read an MSP configuration flag and return
 * without doing anything when it is off. The scheduling methods save the calling thread's
 * organization id, skip-organization-filter value and client-call value, then put them back in a
 * finally block, so the caller keeps its tenant context whatever the helpers change. The remaining
 * methods copy resource groups, their criteria and user-group settings straight into the current
 * organization's tables, matching parents and policies across organizations by name.
 */
package com.adventnet.passtrix;

import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.client.controller.AccountCFController;
import com.adventnet.passtrix.client.controller.ResourceCFController;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.dbconf.util.ReplicationUtil;
import com.adventnet.passtrix.fw.thread.PMPThreadUtils;
import com.adventnet.passtrix.msp.MSPReplicatorUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.passwordpolicy.PasswordPolicyUtil;
import com.adventnet.passtrix.resourcegroup.ResourceGroupConstants;
import com.adventnet.passtrix.resourcetype.ResourceTypeUtil;
import com.adventnet.passtrix.role.RoleTree;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.runnable.ADUserGroupImportJob;
import com.adventnet.passtrix.runnable.AddUserInReplicatedClientUserGrpJob;
import com.adventnet.passtrix.runnable.ResourceGroupCreateJob;
import com.adventnet.passtrix.runnable.ResourceGroupDeleteJob;
import com.adventnet.passtrix.runnable.ResourceGroupEditJob;
import com.adventnet.passtrix.runnable.ResourceGroupUpdateJob;
import com.adventnet.passtrix.runnable.ResourceGroupsSyncJob;
import com.adventnet.passtrix.runnable.ResourceGrpReplicateJob;
import com.adventnet.passtrix.runnable.ResourceGrpShareUpdateJob;
import com.adventnet.passtrix.runnable.ResourceGrpUserGrpShare;
import com.adventnet.passtrix.runnable.ResourceGrpUserGrpShareJob;
import com.adventnet.passtrix.runnable.SettingsReplicateJob;
import com.adventnet.passtrix.runnable.UserGroupDeleteJob;
import com.adventnet.passtrix.runnable.UserGroupReplicateJob;
import com.adventnet.passtrix.runnable.UserGroupUpdateJob;
import com.adventnet.passtrix.runnable.UserGroupsSyncJob;
import com.adventnet.passtrix.runnable.UserGrpCreateJob;
import com.adventnet.passtrix.runnable.UserGrpModifyJob;
import com.adventnet.passtrix.runnable.UserGrpSettingsUpdateJob;
import com.adventnet.passtrix.runnable.UserToMultiGroupAssociateJob;
import com.adventnet.passtrix.runnable.UsersToGroupAssociateJob;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.ListenerUtil;
import com.adventnet.passtrix.utils.SettingsReplicationUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.Threads.PMPRunnableWrapper;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class MSPReplicator {

	private static Logger log = Logger.getLogger(MSPReplicator.class.getName());

	/**
	 * Every scheduling method in this class hands its job or Runnable to this executor with a
	 * one-second delay. The calling method therefore returns before the job runs, and its return
	 * value says nothing about how the job turned out.
	 */
	static final ScheduledExecutorService SCHEDULER = PasstrixliteUtil.getThreadsApi().getScheduledExecutor(10,"MSP_Replicator_Executor");

	/**
	 * Assigned only in getInstance, when the singleton is first created. It is copied as
	 * MSP_ORG_ID into the add-user, new-org user-group and new-org resource-group jobs. If
	 * OrganizationUtil.getMSPOrgId throws, the instance is already assigned, so this stays null
	 * and later getInstance calls do not try again.
	 */
	private static String mspOrgId= null;

	private static MSPReplicator mspReplicatorInstance = null;

	/**
	 * Creates the single instance on the first call. Exceptions are printed and logged, not
	 * thrown, so the caller still gets the instance even when the MSP org id lookup failed.
	 */
	public static MSPReplicator getInstance() {
		try {
			if (mspReplicatorInstance == null) {
				mspReplicatorInstance = new MSPReplicator();
				mspOrgId = OrganizationUtil.getMSPOrgId();
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			log.log(Level.SEVERE, ex.getMessage(), ex);
		}
		return mspReplicatorInstance;
	}
	

/** User Groups Replication **/

	public boolean replicateAddUserGroupsInClient(String groupName, String desc, String[] userIds) {
		// Queues creation of a user group with the given name, description and member ids in the
		// client orgs. The RUN_FOR_ALL_CLIENT_ORGS wrapper added below is what runs the one job
		// for each client org. Returns false only when REPLICATE_USERGROUP is off; past that check
		// it returns true, even when building or scheduling the job threw and the exception was
		// only logged.
		String currOrgId = null;
		String previousSkipValue = null;
		String previousClientCallValue = null;
		boolean isReplicateUG = MSPUtil.getMSPConfiguration("REPLICATE_USERGROUP");

		if (!isReplicateUG) {
			return false;
		}

		try {
			// These three values are the ones the finally block writes back. They are read first
			// inside the try, so they hold the caller's state before any helper can change it.
			currOrgId = MSPUtil.getOrgIdFromThreadLocal();
			previousSkipValue = PMPThreadLocal.getSkipOrganizationFilter();
			previousClientCallValue = PMPThreadLocal.getIsClientCall();

			PMPJSON jsonProperties = new PMPJSON();

			jsonProperties.put("USER_GROUP_NAME", groupName);
			jsonProperties.put("DESCRIPTION", desc);
			jsonProperties.putArray("USER_GROUP_MEMBERS", userIds);

			UserGrpCreateJob replicatejob = new UserGrpCreateJob(jsonProperties);
			replicatejob.addRunnableWrappers(PMPRunnableWrapper.RUN_FOR_ALL_CLIENT_ORGS);

			// The job runs on a SCHEDULER thread a second later, so nothing it does can fail this
			// method. Only errors while building or scheduling the job reach the catch below.
			SCHEDULER.schedule(PMPThreadUtils.createRunnable(PMPThreadUtils.doOnPostOperations(replicatejob)), 1, TimeUnit.SECONDS);
		}catch (Exception ex) {
			log.log(Level.INFO, ex.getMessage());
			log.log(Level.FINEST, ex.getMessage(), ex);
			return true;
		} finally {
			// Runs on every exit, including the return inside the catch. It clears the thread's
			// org id, restores the organization, skip flag and client-call flag read at the top,
			// and clears the custom string, so the request thread leaves with the caller's tenant
			// context.
			PMPThreadLocal.clearOrgIdFromThread();
			PMPThreadLocal.setOrganization(currOrgId);
			PMPThreadLocal.setSkipOrganizationFilter(previousSkipValue);
			PMPThreadLocal.setIsClientCall(previousClientCallValue);
			PMPThreadLocal.clearCustomStingFromThread();
		}
		return true;
	}


    /**
     * Queues an AD user-group import for client orgs. Unlike the create path, no
     * RUN_FOR_ALL_CLIENT_ORGS wrapper is added. The job instead receives USER_GROUP_MANAGING_ORGS,
     * the map returned for this MSP group by getManagingOrgsForUserGroup, together with the
     * importing user's id. Returns false only when REPLICATE_USERGROUP is off.
     */
    public boolean importADUserGroupsInClient(String groupName, String desc, String uName) {

        String currOrgId = null;
        String previousSkipValue = null;
        String previousClientCallValue = null;
        boolean isReplicateUG = MSPUtil.getMSPConfiguration("REPLICATE_USERGROUP");

        if (!isReplicateUG) {
            return false;
        }

        try {
            currOrgId = MSPUtil.getOrgIdFromThreadLocal();
            previousSkipValue = PMPThreadLocal.getSkipOrganizationFilter();
            previousClientCallValue = PMPThreadLocal.getIsClientCall();

            // The group id, the user id and the managing-org map are all resolved in the caller's
            // org context at call time, not when the job later runs.
            Long mspGroupId = PersistenceHandler.getUserGroupId(groupName);
            Long userId = PersistenceHandler.getUserId(uName);
            Map<String, String> ugManagingOrgs = OrganizationUtil.getInstance().getManagingOrgsForUserGroup(mspGroupId);

            PMPJSON jsonProperties = new PMPJSON();
            jsonProperties.put("USER_GROUP_NAME", groupName);
            jsonProperties.put("DESCRIPTION", desc);
            jsonProperties.put("USER_ID", userId);
            jsonProperties.putMap("USER_GROUP_MANAGING_ORGS", ugManagingOrgs);

            ADUserGroupImportJob impUserGrp = new ADUserGroupImportJob(jsonProperties);

            SCHEDULER.schedule(PMPThreadUtils.createRunnable(PMPThreadUtils.doOnPostOperations(impUserGrp)), 1, TimeUnit.SECONDS);
        } catch (Exception ex) {
            log.log(Level.INFO, ex.getMessage());
            log.log(Level.FINEST, ex.getMessage(), ex);
            return true;
        } finally {
            PMPThreadLocal.clearOrgIdFromThread();
            PMPThreadLocal.setOrganization(currOrgId);
            PMPThreadLocal.setSkipOrganizationFilter(previousSkipValue);
            PMPThreadLocal.setIsClientCall(previousClientCallValue);
            PMPThreadLocal.clearCustomStingFromThread();
        }
        return true;
    }

	/**
	 * Queues an update of the client copies of the group named groupName, with the new description
	 * and member ids. Only one name is sent, so this job carries no rename; modifyUserGroup is the
	 * method that sends both an old and a new name. Return values follow the same rule as
	 * replicateAddUserGroupsInClient.
	 */
	public boolean editUserGroupsInClient(String groupName, String desc, String[] userIds) {

		String currOrgId = null;
		String previousSkipValue = null;
		String previousClientCallValue = null;
		boolean isReplicateUG = MSPUtil.getMSPConfiguration("REPLICATE_USERGROUP");

		if (!isReplicateUG) {
			return false;
		}

		try {
			currOrgId = MSPUtil.getOrgIdFromThreadLocal();
			previousSkipValue = PMPThreadLocal.getSkipOrganizationFilter();
			previousClientCallValue = PMPThreadLocal.getIsClientCall();

			PMPJSON jsonProperties = new PMPJSON();

			jsonProperties.put("USER_GROUP_NAME", groupName);
			jsonProperties.put("DESCRIPTION", desc);
			jsonProperties.putArray("USER_GROUP_MEMBERS", userIds);

			UserGroupUpdateJob userGroupUpdateJob = new UserGroupUpdateJob(jsonProperties);
			userGroupUpdateJob.addRunnableWrappers(PMPRunnableWrapper.RUN_FOR_ALL_CLIENT_ORGS);

			SCHEDULER.schedule(PMPThreadUtils.createRunnable(PMPThreadUtils.doOnPostOperations(userGroupUpdateJob)), 1, TimeUnit.SECONDS);
		}catch (Exception ex) {
			log.log(Level.INFO, ex.getMessage());
			log.log(Level.FINEST, ex.getMessage(), ex);
			return true;
		} finally {
			PMPThreadLocal.clearOrgIdFromThread();
			PMPThreadLocal.setOrganization(currOrgId);
			PMPThreadLocal.setSkipOrganizationFilter(previousSkipValue);
			PMPThreadLocal.setIsClientCall(previousClientCallValue);
			PMPThreadLocal.clearCustomStingFromThread();
		}
		return true;

	}

	/**
	 * Queues deletion of the named user groups in the client orgs. The login user name and IP
	 * address go into the job properties with the list of names, so the job has them when it runs
	 * on another thread. The method returns nothing, so the caller cannot tell a disabled flag
	 * from a scheduled job.
	 */
	public void deleteUserGroupsInClient(ArrayList<String> grpNames, String loginUser, String ipAddress) {

		String currOrgId = null;
		String previousSkipValue = null;
		String previousClientCallValue = null;
		boolean isReplicateUG = MSPUtil.getMSPConfiguration("REPLICATE_USERGROUP");

		if (!isReplicateUG) {
			return;
		}

		try {
			currOrgId = MSPUtil.getOrgIdFromThreadLocal();
			previousSkipValue = PMPThreadLocal.getSkipOrganizationFilter();
			previousClientCallValue = PMPThreadLocal.getIsClientCall();

			PMPJSON jsonProperties = new PMPJSON();

			jsonProperties.put("USER_NAME", loginUser);
			jsonProperties.put("IPADDRESS", ipAddress);

			jsonProperties.putArrayList("USER_GROUP_NAME_LIST", grpNames);

			UserGroupDeleteJob userGroupDeleteJob = new UserGroupDeleteJob(jsonProperties);
			userGroupDeleteJob.addRunnableWrappers(PMPRunnableWrapper.RUN_FOR_ALL_CLIENT_ORGS);

			SCHEDULER.schedule(PMPThreadUtils.createRunnable(PMPThreadUtils.doOnPostOperations(userGroupDeleteJob)), 1, TimeUnit.SECONDS);
		}catch (Exception ex) {
			log.log(Level.INFO, ex.getMessage());
			log.log(Level.FINEST, ex.getMessage(), ex);
			return;
		} finally {
			PMPThreadLocal.clearOrgIdFromThread();
			PMPThreadLocal.setOrganization(currOrgId);
			PMPThreadLocal.setSkipOrganizationFilter(previousSkipValue);
			PMPThreadLocal.setIsClientCall(previousClientCallValue);
			PMPThreadLocal.clearCustomStingFromThread();
		}
	}
	

	/**
	 * Resolves groupId to the group's name and queues a job that adds the users to that group in
	 * each client org, or removes them when isAssociate is false, sent as IS_ADD_TO_GROUP. The one
	 * name is stored as a plain string under USER_GROUP_NAME_LIST, and the user ids go under
	 * USER_ID_LIST.
	 */
	public void mapUsersToGroup(Long[] userIDs, Long groupId, boolean isAssociate) {

		String currOrgId = null;
		String previousSkipValue = null;
		String previousClientCallValue = null;
		boolean isReplicateUG = MSPUtil.getMSPConfiguration("REPLICATE_USERGROUP");

		if (!isReplicateUG) {
			return;
		}

		try {
			currOrgId = MSPUtil.getOrgIdFromThreadLocal();
			previousSkipValue = PMPThreadLocal.getSkipOrganizationFilter();
			previousClientCallValue = PMPThreadLocal.getIsClientCall();

			// Looked up on the caller's thread before the context is restored. The job receives
			// the group's name, not the id.
			String repliactedGroupName = PersistenceHandler.getUserGroupName(groupId);

			PMPJSON jsonProperties = new PMPJSON();

			jsonProperties.put("USER_GROUP_NAME_LIST", repliactedGroupName);
			jsonProperties.put("IS_ADD_TO_GROUP", isAssociate);

			jsonProperties.putArray("USER_ID_LIST", userIDs);

			UsersToGroupAssociateJob associteUserstoGroupJob = new UsersToGroupAssociateJob(jsonProperties);
			associteUserstoGroupJob.addRunnableWrappers(PMPRunnableWrapper.RUN_FOR_ALL_CLIENT_ORGS);

			SCHEDULER.schedule(PMPThreadUtils.createRunnable(PMPThreadUtils.doOnPostOperations(associteUserstoGroupJob)), 1, TimeUnit.SECONDS);
		} catch (Exception ex) {
			log.log(Level.INFO, ex.getMessage());
			log.log(Level.FINEST, ex.getMessage(), ex);
			return;
		} finally {
			PMPThreadLocal.clearOrgIdFromThread();
			PMPThreadLocal.setOrganization(currOrgId);
			PMPThreadLocal.setSkipOrganizationFilter(previousSkipValue);
			PMPThreadLocal.setIsClientCall(previousClientCallValue);
			PMPThreadLocal.clearCustomStingFromThread();
		}
	}
	

	/**
	 * Queues a job that, for one user, adds membership in the groups of currentGroupList and
	 * removes it from those of otherGroupList in each client org. Both arrays go through
	 * MSPUtil.getUserGroupNames, and only the resulting name lists reach the job, as
	 * ADD_GROUP_LIST and DELETE_GROUP_LIST.
	 */
	public void mapUserToMultipleGroup(Long userId, String[] currentGroupList, String[] otherGroupList) {

		String currOrgId = null;
		String previousSkipValue = null;
		String previousClientCallValue = null;
		boolean isReplicateUG = MSPUtil.getMSPConfiguration("REPLICATE_USERGROUP");

		if (!isReplicateUG) {
			return;
		}

		try {
			currOrgId = MSPUtil.getOrgIdFromThreadLocal();
			previousSkipValue = PMPThreadLocal.getSkipOrganizationFilter();
			previousClientCallValue = PMPThreadLocal.getIsClientCall();

			ArrayList<String> addedGroupList = MSPUtil.getUserGroupNames(currentGroupList);
			ArrayList<String> deletedGroupList = MSPUtil.getUserGroupNames(otherGroupList);

			PMPJSON jsonProperties = new PMPJSON();
			jsonProperties.put("USER_ID", userId);
			jsonProperties.putArrayList("ADD_GROUP_LIST", addedGroupList);
			jsonProperties.putArrayList("DELETE_GROUP_LIST", deletedGroupList);

			UserToMultiGroupAssociateJob userToMultiGroupAssociateJob = new UserToMultiGroupAssociateJob(jsonProperties);
			userToMultiGroupAssociateJob.addRunnableWrappers(PMPRunnableWrapper.RUN_FOR_ALL_CLIENT_ORGS);

			SCHEDULER.schedule(PMPThreadUtils.createRunnable(PMPThreadUtils.doOnPostOperations(userToMultiGroupAssociateJob)), 1, TimeUnit.SECONDS);
		} catch (Exception ex) {
			log.log(Level.INFO, ex.getMessage());
			log.log(Level.FINEST, ex.getMessage(), ex);
			return;
		} finally {
			PMPThreadLocal.clearOrgIdFromThread();
			PMPThreadLocal.setOrganization(currOrgId);
			PMPThreadLocal.setSkipOrganizationFilter(previousSkipValue);
			PMPThreadLocal.setIsClientCall(previousClientCallValue);
			PMPThreadLocal.clearCustomStingFromThread();
		}
	}


	/**
	 * Queues a change to a user group in the client orgs, carrying both the old and the new name
	 * plus the description. The isAdd argument is passed through as IS_GROUP_ADD for the job to
	 * act on.
	 */
	public void modifyUserGroup(String oldGroupName, String newGroupName, Long groupId, String desc, boolean isAdd) {
		String currOrgId = null;
		String previousSkipValue = null;
		String previousClientCallValue = null;
		boolean isReplicateUG = MSPUtil.getMSPConfiguration("REPLICATE_USERGROUP");

		if (!isReplicateUG) {
			return;
		}

		try {
			currOrgId = MSPUtil.getOrgIdFromThreadLocal();
			previousSkipValue = PMPThreadLocal.getSkipOrganizationFilter();
			previousClientCallValue = PMPThreadLocal.getIsClientCall();

			PMPJSON jsonProperties = new PMPJSON();

			jsonProperties.put("USER_GROUP_OLD_NAME", oldGroupName);
			jsonProperties.put("USER_GROUP_NEW_NAME", newGroupName);
			jsonProperties.put("IS_GROUP_ADD", isAdd);
			jsonProperties.put("DESCRIPTION", desc);

			UserGrpModifyJob userGrpModifyJob = new UserGrpModifyJob(jsonProperties);
			userGrpModifyJob.addRunnableWrappers(PMPRunnableWrapper.RUN_FOR_ALL_CLIENT_ORGS);

			SCHEDULER.schedule(PMPThreadUtils.createRunnable(PMPThreadUtils.doOnPostOperations(userGrpModifyJob)), 1, TimeUnit.SECONDS);
		} catch (Exception ex) {
			log.log(Level.INFO, ex.getMessage());
			log.log(Level.FINEST, ex.getMessage(), ex);
			return;
		} finally {
			PMPThreadLocal.clearOrgIdFromThread();
			PMPThreadLocal.setOrganization(currOrgId);
			PMPThreadLocal.setSkipOrganizationFilter(previousSkipValue);
			PMPThreadLocal.setIsClientCall(previousClientCallValue);
			PMPThreadLocal.clearCustomStingFromThread();
		}
	}


	/**
	 * Gated by REPLICATE_USERGROUP_SETTINGS, not REPLICATE_USERGROUP, so the two flags switch
	 * groups and their settings independently. The whole parameter map is handed to the job as
	 * USER_GROUP_HASH_MAP without being inspected.
	 */
	public void updateUserGroupSettings(HashMap<String, String> mapParameters) {
		String currOrgId = null;
		String previousSkipValue = null;
		String previousClientCallValue = null;
		boolean isReplicateUGSettings = MSPUtil.getMSPConfiguration("REPLICATE_USERGROUP_SETTINGS");

		if (!isReplicateUGSettings) {
			return;
		}

		try {
			currOrgId = MSPUtil.getOrgIdFromThreadLocal();
			previousSkipValue = PMPThreadLocal.getSkipOrganizationFilter();
			previousClientCallValue = PMPThreadLocal.getIsClientCall();
			PMPJSON jobProperties = new PMPJSON();
			jobProperties.putHashMap("USER_GROUP_HASH_MAP", mapParameters);

			UserGrpSettingsUpdateJob userGrpSettingsUpdateJob = new UserGrpSettingsUpdateJob(jobProperties);
			userGrpSettingsUpdateJob.addRunnableWrappers(PMPRunnableWrapper.RUN_FOR_ALL_CLIENT_ORGS);

			SCHEDULER.schedule(PMPThreadUtils.createRunnable(PMPThreadUtils.doOnPostOperations(userGrpSettingsUpdateJob)), 1, TimeUnit.SECONDS);

		} catch (Exception ex) {
			log.log(Level.INFO, ex.getMessage());
			log.log(Level.FINEST, ex.getMessage(), ex);
			return;
		} finally {
			PMPThreadLocal.clearOrgIdFromThread();
			PMPThreadLocal.setOrganization(currOrgId);
			PMPThreadLocal.setSkipOrganizationFilter(previousSkipValue);
			PMPThreadLocal.setIsClientCall(previousClientCallValue);
			PMPThreadLocal.clearCustomStingFromThread();
		}
	}


	/**
	 * Queues creation of a resource group in the client orgs when REPLICATE_RESOURCEGROUP is on.
	 * For a dynamic group, the table, criteria and value lists, the criteria expression and the
	 * Criteria object together carry its membership rule. The parent goes out both as PARENT_ID
	 * and as PARENT_NAME.
	 */
	public void addResourceGroupInClients(String groupName, String sysDesc, String policy, Long userId, Long parent, Long level, Long groupTypeId, ArrayList tableName, ArrayList criteria, ArrayList criteriaValue, String criteriaExpression, Criteria criteriaQuery) {

		boolean isReplicateUGSettings = MSPUtil.getMSPConfiguration("REPLICATE_RESOURCEGROUP");

		if (!isReplicateUGSettings) {
			return;
		}
		String currOrgId = null;
		String previousSkipValue = null;
		String previousClientCallValue = null;
		try{
			currOrgId = MSPUtil.getOrgIdFromThreadLocal();
			previousSkipValue = PMPThreadLocal.getSkipOrganizationFilter();
			previousClientCallValue = PMPThreadLocal.getIsClientCall();

			// A parent of 0 gives an empty PARENT_NAME with no lookup; any other id is resolved
			// through PMPUtils.getGroupName. The comparison unboxes parent, so a null parent
			// throws and ends in the catch with no job scheduled.
			String parentName = parent != 0L ? PMPUtils.getGroupName(parent) : "";

			PMPJSON jobProperties = new PMPJSON();
			jobProperties.put("RESOURCE_GROUP_NAME", groupName);
			jobProperties.put("DESCRIPTION", sysDesc);
			jobProperties.put("POLICY_NAME", policy);
			jobProperties.put("USER_ID", userId);
			jobProperties.put("PARENT_ID", parent);
			// True only when groupTypeId equals DYNAMIC_GROUP_TYPE. A null groupTypeId gives
			// false, because equals is called on the constant, not on the argument.
			jobProperties.put("IS_CRITERIA_RESOURCE_GROUP", ResourceGroupConstants.DYNAMIC_GROUP_TYPE.equals(groupTypeId));
			jobProperties.putArrayList("TABLE_NAME_LIST", tableName);
			jobProperties.putArrayList("CRITERIA_LIST", criteria);
			jobProperties.putArrayList("CRITERIA_VALUE_LIST", criteriaValue);
			jobProperties.put("PARENT_NAME", parentName);
			jobProperties.put("CRITERIA_EXPRESSION", criteriaExpression);
			jobProperties.put("GROUP_TYPE_ID", groupTypeId);
			jobProperties.put("CRITERIA_QUERY", criteriaQuery);

			ResourceGroupCreateJob resourceGroupCreateJob = new ResourceGroupCreateJob(jobProperties);
			resourceGroupCreateJob.addRunnableWrappers(PMPRunnableWrapper.RUN_FOR_ALL_CLIENT_ORGS);
			SCHEDULER.schedule(PMPThreadUtils.createRunnable(PMPThreadUtils.doOnPostOperations(resourceGroupCreateJob)), 1, TimeUnit.SECONDS);
		}catch (Exception ex) {
			log.log(Level.INFO, ex.getMessage());
			log.log(Level.FINEST, ex.getMessage(), ex);
			return;
		} finally {
			PMPThreadLocal.clearOrgIdFromThread();
			PMPThreadLocal.setOrganization(currOrgId);
			PMPThreadLocal.setSkipOrganizationFilter(previousSkipValue);
			PMPThreadLocal.setIsClientCall(previousClientCallValue);
			PMPThreadLocal.clearCustomStingFromThread();
		}
	}

	/**
	 * Queues an update of the client copies, which the job receives under the old resource group
	 * name, along with the new name and the same criteria fields as the create path. Unlike the
	 * create path, GROUP_TYPE_ID is not sent; only the derived IS_CRITERIA_RESOURCE_GROUP flag is.
	 */
	public void editResourceGroupInClients(Long groupId, String resGroupOldName, String resGroupNewName, String sysDesc, String policy, Long userId, Long parent, Long level, Long groupTypeId, ArrayList tableName, ArrayList criteria, ArrayList criteriaValue, String criteriaExpression, Criteria criteriaQuery) {
		boolean isReplicateUGSettings = MSPUtil.getMSPConfiguration("REPLICATE_RESOURCEGROUP");
		if (!isReplicateUGSettings) {
			return;
		}
		String currOrgId = null;
		String previousSkipValue = null;
		String previousClientCallValue = null;
		try{
			currOrgId = MSPUtil.getOrgIdFromThreadLocal();
			previousSkipValue = PMPThreadLocal.getSkipOrganizationFilter();
			previousClientCallValue = PMPThreadLocal.getIsClientCall();

			// Same rule as in addResourceGroupInClients: 0 gives an empty name, and any other id
			// is resolved to its group name.
			String parentName = parent != 0L ? PMPUtils.getGroupName(parent) : "";

			PMPJSON jsonProperties = new PMPJSON();

			jsonProperties.put("RESOURCE_GROUP_OLD_NAME", resGroupOldName);
			jsonProperties.put("RESOURCE_GROUP_NEW_NAME", resGroupNewName);
			jsonProperties.put("DESCRIPTION", sysDesc);
			jsonProperties.put("POLICY_NAME", policy);
			jsonProperties.put("USER_ID", userId);
			jsonProperties.put("PARENT_ID", parent);
			jsonProperties.putArrayList("TABLE_NAME_LIST", tableName);
			jsonProperties.putArrayList("CRITERIA_LIST", criteria);
			jsonProperties.putArrayList("CRITERIA_VALUE_LIST", criteriaValue);
			jsonProperties.put("CRITERIA_EXPRESSION", criteriaExpression);
			jsonProperties.put("IS_CRITERIA_RESOURCE_GROUP", ResourceGroupConstants.DYNAMIC_GROUP_TYPE.equals(groupTypeId));
			jsonProperties.put("PARENT_NAME", parentName);
			jsonProperties.put("CRITERIA_QUERY", criteriaQuery);

			ResourceGroupUpdateJob editResGroupInClientJob = new ResourceGroupUpdateJob(jsonProperties);
			editResGroupInClientJob.addRunnableWrappers(PMPRunnableWrapper.RUN_FOR_ALL_CLIENT_ORGS);

			SCHEDULER.schedule(PMPThreadUtils.createRunnable(PMPThreadUtils.doOnPostOperations(editResGroupInClientJob)), 1, TimeUnit.SECONDS);
		}catch (Exception ex) {
			log.log(Level.INFO, ex.getMessage());
			log.log(Level.FINEST, ex.getMessage(), ex);
			return;
		} finally {
			PMPThreadLocal.clearOrgIdFromThread();
			PMPThreadLocal.setOrganization(currOrgId);
			PMPThreadLocal.setSkipOrganizationFilter(previousSkipValue);
			PMPThreadLocal.setIsClientCall(previousClientCallValue);
			PMPThreadLocal.clearCustomStingFromThread();
		}
	}

	/**
	 * Queues a change to only the membership rule of a dynamic resource group, named in the job by
	 * resGrpOldName. Description, policy and parent are not sent, so the client copies keep
	 * theirs.
	 */
	public void editCriteriaOfResourceGroupInClients(String resGrpOldName, Long userId, ArrayList tableName, ArrayList criteria, ArrayList criteriaValue, String criteriaExpression, Criteria criteriaQuery) {
		boolean isReplicateUGSettings = MSPUtil.getMSPConfiguration("REPLICATE_RESOURCEGROUP");
		if(!isReplicateUGSettings){
			return;
		}
		String currOrgId = null;
		String previousSkipValue = null;
		String previousClientCallValue = null;
		try{
			currOrgId = MSPUtil.getOrgIdFromThreadLocal();
			previousSkipValue = PMPThreadLocal.getSkipOrganizationFilter();
			previousClientCallValue = PMPThreadLocal.getIsClientCall();
			PMPJSON jobProperties = new PMPJSON();
			jobProperties.put("RESOURCE_GROUP_OLD_NAME",resGrpOldName);
			jobProperties.put("CRITERIA_EXPRESSION",criteriaExpression);
			jobProperties.put("USER_ID",userId);
			jobProperties.put("CRITERIA_QUERY",criteriaQuery);
			jobProperties.putArrayList("TABLE_NAME_LIST",tableName);
			jobProperties.putArrayList("CRITERIA_LIST",criteria);
			jobProperties.putArrayList("CRITERIA_VALUE_LIST",criteriaValue);

			ResourceGroupEditJob resourceGroupEditJob = new ResourceGroupEditJob(jobProperties);
			resourceGroupEditJob.addRunnableWrappers(PMPRunnableWrapper.RUN_FOR_ALL_CLIENT_ORGS);
			SCHEDULER.schedule(PMPThreadUtils.createRunnable(PMPThreadUtils.doOnPostOperations(resourceGroupEditJob)), 1, TimeUnit.SECONDS);

		}catch (Exception ex) {
			log.log(Level.INFO, ex.getMessage());
			log.log(Level.FINEST, ex.getMessage(), ex);
			return;
		} finally {
			// As in the other methods, the caller's saved values are put back on this thread.
			PMPThreadLocal.clearOrgIdFromThread();
			PMPThreadLocal.setOrganization(currOrgId);
			PMPThreadLocal.setSkipOrganizationFilter(previousSkipValue);
			PMPThreadLocal.setIsClientCall(previousClientCallValue);
			PMPThreadLocal.clearCustomStingFromThread();
		}
	}

	/**
	 * Resolves the login user's id from the name, then queues deletion of the named resource
	 * groups in the client orgs. Both the user name and the id are sent, together with the IP
	 * address.
	 */
	public void deleteResourceGroupsInClients(ArrayList<String> rgNameList, String loginUser, String ipAddress) {
		String currOrgId = null;
		String previousSkipValue = null;
		String previousClientCallValue = null;
		boolean isReplicateUGSettings = MSPUtil.getMSPConfiguration("REPLICATE_RESOURCEGROUP");
		if (!isReplicateUGSettings) {
			return;
		}
		try{
			Long userId = PersistenceHandler.getUserId(loginUser);
			currOrgId = MSPUtil.getOrgIdFromThreadLocal();
			previousSkipValue = PMPThreadLocal.getSkipOrganizationFilter();
			previousClientCallValue = PMPThreadLocal.getIsClientCall();
			PMPJSON jsonProperties = new PMPJSON();
			jsonProperties.put("USER_ID",userId);
			jsonProperties.put("USER_NAME",loginUser);
			jsonProperties.putArrayList("RESOURCE_GROUP_LIST",rgNameList);
			jsonProperties.put("IPADDRESS",ipAddress);

			ResourceGroupDeleteJob resourceGroupDeleteJob = new ResourceGroupDeleteJob(jsonProperties);
			resourceGroupDeleteJob.addRunnableWrappers(PMPRunnableWrapper.RUN_FOR_ALL_CLIENT_ORGS);
			SCHEDULER.schedule(PMPThreadUtils.createRunnable(PMPThreadUtils.doOnPostOperations(resourceGroupDeleteJob)), 1, TimeUnit.SECONDS);
		}catch (Exception ex) {
			log.log(Level.INFO, ex.getMessage());
			log.log(Level.FINEST, ex.getMessage(), ex);
			return;
		}  finally {
			PMPThreadLocal.clearOrgIdFromThread();
			PMPThreadLocal.setOrganization(currOrgId);
			PMPThreadLocal.setSkipOrganizationFilter(previousSkipValue);
			PMPThreadLocal.setIsClientCall(previousClientCallValue);
			PMPThreadLocal.clearCustomStingFromThread();
		}

	}

	/**
	 * Overload taking Long id arrays. Each of the six new and old read, write and complete lists
	 * is turned into user-group names, and the resource group id into its name, before they go
	 * into the job. The IP address comes from the host name through ClientUtil.getRemoteHost, not
	 * from a request.
	 */
	public void updateResourceGroupUserGroupShare(Long groupId, String lUser, Long loginUserId, Long[] readUserGrpId, Long[] writeUserGrpId,Long[] completeUserGrpId,Long[] readUGOld, Long[] writeUGOld,Long[] completeUGOld, String notifyUponShare) {
		String currOrgId = null;
		String previousSkipValue = null;
		String previousClientCallValue = null;
		boolean isReplicateUGSettings = MSPUtil.getMSPConfiguration("REPLICATE_RESOURCEGROUP_SHARE");
		if (!isReplicateUGSettings) {
			return;
		}
		try {
			ArrayList<String> readUsers = MSPUtil.getUserGroupNames(readUserGrpId);
			ArrayList<String> writeUsers = MSPUtil.getUserGroupNames(writeUserGrpId);
			ArrayList<String> completeUsers = MSPUtil.getUserGroupNames(completeUserGrpId);
			ArrayList<String> readold = MSPUtil.getUserGroupNames(readUGOld);
			ArrayList<String> writeold = MSPUtil.getUserGroupNames(writeUGOld);
			ArrayList<String> completeold = MSPUtil.getUserGroupNames(completeUGOld);
			PMPJSON jsonProperties = new PMPJSON();
			jsonProperties.put("RESOURCE_GROUP_NAME",PMPUtils.getGroupName(groupId));
			jsonProperties.put("USER_NAME",lUser);
			jsonProperties.put("IPADDRESS", ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName()));
			jsonProperties.put("USER_ID",loginUserId);
			jsonProperties.put("NOTIFY_UPON_SHARE", notifyUponShare);

			jsonProperties.putArrayList("READ_USER_LIST",readUsers);
			jsonProperties.putArrayList("WRITE_USER_LIST",writeUsers);
			jsonProperties.putArrayList("COMPLETE_USER_LIST",completeUsers);
			jsonProperties.putArrayList("READ_OLD_USER_LIST",readold);
			jsonProperties.putArrayList("WRITE_OLD_USER_LIST",writeold);
			jsonProperties.putArrayList("COMPLETE_OLD_USER_LIST",completeold);

			ResourceGrpUserGrpShare resourceGrpUserGrpShare = new ResourceGrpUserGrpShare(jsonProperties);
			resourceGrpUserGrpShare.addRunnableWrappers(PMPRunnableWrapper.RUN_FOR_ALL_CLIENT_ORGS);
			SCHEDULER.schedule(PMPThreadUtils.createRunnable(PMPThreadUtils.doOnPostOperations(resourceGrpUserGrpShare)), 1, TimeUnit.SECONDS);
			currOrgId = MSPUtil.getOrgIdFromThreadLocal();
			previousSkipValue = PMPThreadLocal.getSkipOrganizationFilter();
			previousClientCallValue = PMPThreadLocal.getIsClientCall();

		} catch (Exception ex) {
			log.log(Level.INFO, ex.getMessage());
			log.log(Level.FINEST, ex.getMessage(), ex);
			return;
		} finally {
			PMPThreadLocal.clearOrgIdFromThread();
			PMPThreadLocal.setOrganization(currOrgId);
			PMPThreadLocal.setSkipOrganizationFilter(previousSkipValue);
			PMPThreadLocal.setIsClientCall(previousClientCallValue);
			PMPThreadLocal.clearCustomStingFromThread();
		}
	}

	/**
	 * Overload for a single share change on one resource group, whose id arrives as a numeric
	 * string. accessType and operationType are passed through to the job unread. Each shareIds
	 * entry is parsed as a user-group id and turned into its name, and SHARE_ID_LIST_LENGTH
	 * records the count; for example, shareIds {"3","8"} gives two names and a length of 2.
	 */
	public void updateResourceGroupUserGroupShare(String groupId, String filter, String userName, Long loggedInUserId, String ipAddress, String[] shareIds, String accessType, String operationType, String notifyUponShare) {
		String currOrgId = null;
		String previousSkipValue = null;
		String previousClientCallValue = null;
		boolean isReplicateUGSettings = MSPUtil.getMSPConfiguration("REPLICATE_RESOURCEGROUP_SHARE");
		if (!isReplicateUGSettings) {
			return;
		}
		try{
			currOrgId = MSPUtil.getOrgIdFromThreadLocal();
			previousSkipValue = PMPThreadLocal.getSkipOrganizationFilter();
			previousClientCallValue = PMPThreadLocal.getIsClientCall();

			// new Long(groupId) throws NumberFormatException for a non-numeric string, and so does
			// a non-numeric share id in the loop below. Either one ends in the catch, and no job
			// is scheduled.
			String groupName = PMPUtils.getGroupName(new Long(groupId));
			Long userId = PersistenceHandler.getUserId(userName);

			ArrayList<String> userGroupNames = new ArrayList<String>();
			for(String uGId : shareIds) {
				userGroupNames.add(PersistenceHandler.getUserGroupName(new Long(uGId)));
			}

			PMPJSON jsonProperties = new PMPJSON();
			jsonProperties.put("RESOURCE_GROUP_NAME",groupName);
			jsonProperties.put("USER_ID",userId);
			jsonProperties.putArrayList("USER_GROUP_NAME_LIST",userGroupNames);
			jsonProperties.put("SHARE_ID_LIST_LENGTH",shareIds.length);
			jsonProperties.put("FILTER",filter);
			jsonProperties.put("USER_NAME",userName);
			jsonProperties.put("LOGIN_USER_ID",loggedInUserId);
			jsonProperties.put("IPADDRESS",ipAddress);
			jsonProperties.put("ACCESS_TYPE",accessType);
			jsonProperties.put("OPERATION_TYPE",operationType);
			jsonProperties.put("NOTIFY_UPON_SHARE",notifyUponShare);

			ResourceGrpUserGrpShareJob resourceGrpUserGrpShareJob = new ResourceGrpUserGrpShareJob(jsonProperties);
			resourceGrpUserGrpShareJob.addRunnableWrappers(PMPRunnableWrapper.RUN_FOR_ALL_CLIENT_ORGS);
			SCHEDULER.schedule(PMPThreadUtils.createRunnable(PMPThreadUtils.doOnPostOperations(resourceGrpUserGrpShareJob)), 1, TimeUnit.SECONDS);

		}catch (Exception ex) {
			log.log(Level.INFO, ex.getMessage());
			log.log(Level.FINEST, ex.getMessage(), ex);
			return;
		} finally {
			PMPThreadLocal.clearOrgIdFromThread();
			PMPThreadLocal.setOrganization(currOrgId);
			PMPThreadLocal.setSkipOrganizationFilter(previousSkipValue);
			PMPThreadLocal.setIsClientCall(previousClientCallValue);
			PMPThreadLocal.clearCustomStingFromThread();
		}
	}

	/**
	 * Overload given a resource group name and string arrays. Unlike the Long overload, the arrays
	 * go into the job as they are, with no name lookup. The login user goes under LOGIN_USER
	 * instead of USER_NAME.
	 */
	public void updateResourceGroupUserGroupShare(String groupName, String lUser, Long loginUserId, String[] readUserGrpId, String[] writeUserGrpId,String[] completeUserGrpId,String[] readUGOld, String[] writeUGOld,String[] completeUGOld, String notifyUponShare) {
		String currOrgId = null;
		String previousClientCallValue = null;
		String previousSkipValue = null; 
		boolean isReplicateUGSettings = MSPUtil.getMSPConfiguration("REPLICATE_RESOURCEGROUP_SHARE");
		if (!isReplicateUGSettings) {
			return;
		}
		try{	
			currOrgId = MSPUtil.getOrgIdFromThreadLocal();
			previousSkipValue = PMPThreadLocal.getSkipOrganizationFilter();
			previousClientCallValue = PMPThreadLocal.getIsClientCall();
			PMPJSON jobProperties = new PMPJSON();
			jobProperties.put("RESOURCE_GROUP_NAME",groupName);
			jobProperties.put("LOGIN_USER_ID",loginUserId);
			jobProperties.put("LOGIN_USER",lUser);
			jobProperties.put("IPADDRESS", ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName()));

			jobProperties.putArray("READ_USER_LIST", readUserGrpId);
			jobProperties.putArray("WRITE_USER_LIST", writeUserGrpId);
			jobProperties.putArray("COMPLETE_USER_LIST", completeUserGrpId);
			jobProperties.put("NOTIFY_UPON_SHARE", notifyUponShare);
			jobProperties.putArray("READ_OLD_USER_LIST", readUGOld);
			jobProperties.putArray("WRITE_OLD_USER_LIST", writeUGOld);
			jobProperties.putArray("COMPLETE_OLD_USER_LIST", completeUGOld);
			ResourceGrpShareUpdateJob resourceGrpShareUpdateJob = new ResourceGrpShareUpdateJob(jobProperties);
			resourceGrpShareUpdateJob.addRunnableWrappers(PMPRunnableWrapper.RUN_FOR_ALL_CLIENT_ORGS);
			SCHEDULER.schedule(PMPThreadUtils.createRunnable(PMPThreadUtils.doOnPostOperations(resourceGrpShareUpdateJob)), 1, TimeUnit.SECONDS);
		}catch (Exception ex) {
			log.log(Level.INFO, ex.getMessage());
			log.log(Level.FINEST, ex.getMessage(), ex);
			return;
		} finally {
			PMPThreadLocal.clearOrgIdFromThread();
			PMPThreadLocal.setOrganization(currOrgId);
			PMPThreadLocal.setSkipOrganizationFilter(previousSkipValue);
			PMPThreadLocal.setIsClientCall(previousClientCallValue);
			PMPThreadLocal.clearCustomStingFromThread();
		}		
	}
	
	/**
	 * Replays the request's resource additional-field configuration in each client org. It calls
	 * ResourceCFController directly from a one-off Runnable instead of using a job object.
	 */
	public void configureResAdditionalFieldsInClientOrgs(HttpServletRequest request) {
		String currOrgId=null; 
		String previousClientCallValue=null;
		String previousSkipValue=null;		
		boolean isReplicateAddnlFields = MSPUtil.getMSPConfiguration("REPLICATE_ADDITIONAL_FIELDS");	
		if (!isReplicateAddnlFields) {
			return;
		}
		try {
			currOrgId = MSPUtil.getOrgIdFromThreadLocal();
			previousSkipValue = PMPThreadLocal.getSkipOrganizationFilter();
			previousClientCallValue = PMPThreadLocal.getIsClientCall();
			final HttpServletRequest requestObj = request;
			// The delayed task reads parameters only from this wrapper, which is built from the
			// request's parameter map while the request is still being handled.
			final HttpReqWrapper requestWrapper = new HttpReqWrapper("/", request.getParameterMap(), new HashMap());
			SCHEDULER.schedule(new Runnable() {
				@Override
				public void run(){
					// The client org list is read when the task runs, not when it is scheduled, so
					// it reflects the orgs that exist a second after this call.
					HashMap<String, String> clientOrgDetails = OrganizationUtil.getInstance().getClientOrgDispNames();
					Iterator<String> orgKeyItr = clientOrgDetails.keySet().iterator();
					while (orgKeyItr.hasNext()){
						try{
							String cliOrgId = orgKeyItr.next();	
							// Before each controller call the loop sets a full client context: org
							// id cleared, client call "true", skip filter "false", organization
							// set to this client, and the replication marker string set. The
							// controller therefore runs under this client's org id with the
							// organization filter not skipped.
							PMPThreadLocal.clearOrgIdFromThread();							 
							PMPThreadLocal.setIsClientCall("true");
							PMPThreadLocal.setSkipOrganizationFilter("false");
							PMPThreadLocal.setOrganization(cliOrgId);
							PMPThreadLocal.setCustomString("CLIENT_REPLICATION_THREAD");						
							
							ResourceCFController.addResAdditionalFields(requestWrapper);
							
						}catch(Exception ex){							
							log.log(Level.INFO, ex.getMessage());
							log.log(Level.FINEST, ex.getMessage(), ex);
						} finally {
							PMPThreadLocal.clearOrgIdFromThread();
						}
					}
				}
			}, 1, TimeUnit.SECONDS);
		}catch (Exception ex) {
			log.log(Level.INFO, ex.getMessage());
			log.log(Level.FINEST, ex.getMessage(), ex);
			return;
		} finally {
			PMPThreadLocal.clearOrgIdFromThread();
			PMPThreadLocal.setOrganization(currOrgId);
			PMPThreadLocal.setSkipOrganizationFilter(previousSkipValue);
			PMPThreadLocal.setIsClientCall(previousClientCallValue);
			PMPThreadLocal.clearCustomStingFromThread();
		}
	}
	
	/**
	 * Same flow as configureResAdditionalFieldsInClientOrgs, but it replays account additional
	 * fields through AccountCFController. Both methods are gated by REPLICATE_ADDITIONAL_FIELDS.
	 */
	public void configureAccAdditionalFieldsInClientOrgs(HttpServletRequest request) {	
		String currOrgId=null;
		String previousSkipValue=null;
		String previousClientCallValue=null;
		boolean isReplicateAddnlFields = MSPUtil.getMSPConfiguration("REPLICATE_ADDITIONAL_FIELDS");
		if (!isReplicateAddnlFields) {
			return;
		}
		try {	
			currOrgId = MSPUtil.getOrgIdFromThreadLocal();
			previousSkipValue = PMPThreadLocal.getSkipOrganizationFilter();
			previousClientCallValue = PMPThreadLocal.getIsClientCall();
			final HttpServletRequest requestObj = request;
			final HttpReqWrapper requestWrapper = new HttpReqWrapper("/", request.getParameterMap(), new HashMap());	
			SCHEDULER.schedule(new Runnable() {
				@Override
				public void run(){
					// Same per-org loop as in the resource version: the org list is read when the
					// task runs, and each org has its own try, so one failure does not stop the
					// rest.
					HashMap<String, String> clientOrgDetails = OrganizationUtil.getInstance().getClientOrgDispNames();
					Iterator<String> orgKeyItr = clientOrgDetails.keySet().iterator();
					while (orgKeyItr.hasNext()){
						try{
							String cliOrgId = orgKeyItr.next();
							PMPThreadLocal.clearOrgIdFromThread();							 
							PMPThreadLocal.setIsClientCall("true");
							PMPThreadLocal.setSkipOrganizationFilter("false");
							PMPThreadLocal.setOrganization(cliOrgId);
							PMPThreadLocal.setCustomString("CLIENT_REPLICATION_THREAD");
							AccountCFController.addAccAdditionalFields(requestWrapper);
						}catch(Exception ex){							
							log.log(Level.INFO, ex.getMessage());
							log.log(Level.FINEST, ex.getMessage(), ex);
						} finally {
							PMPThreadLocal.clearOrgIdFromThread();	
						}
					}
				}
			}, 1, TimeUnit.SECONDS);
		}catch (Exception ex) {
			log.log(Level.INFO, ex.getMessage());
			log.log(Level.FINEST, ex.getMessage(), ex);
			return;
		} finally {
			PMPThreadLocal.clearOrgIdFromThread();
			PMPThreadLocal.setOrganization(currOrgId);
			PMPThreadLocal.setSkipOrganizationFilter(previousSkipValue);
			PMPThreadLocal.setIsClientCall(previousClientCallValue);
			PMPThreadLocal.clearCustomStingFromThread();
		}
	}	

	/**
	 * Queues a job for the single client org given by orgId. The job carries the org admin id and
	 * the MSP org id cached by getInstance, and no RUN_FOR_ALL_CLIENT_ORGS wrapper is added.
	 * Returns false only when REPLICATE_USERGROUP is off, and true otherwise, even after a logged
	 * failure.
	 */
	public boolean addUserInReplicatedClientUserGroups(Long orgId, Long manageAdminId) {
		String currOrgId = null;
		String previousSkipValue = null;
		String previousClientCallValue = null;

		boolean isReplicateUG = MSPUtil.getMSPConfiguration("REPLICATE_USERGROUP");

		if (!isReplicateUG) {
			return false;
		}

		try {
			currOrgId = MSPUtil.getOrgIdFromThreadLocal();
			previousSkipValue = PMPThreadLocal.getSkipOrganizationFilter();
			previousClientCallValue = PMPThreadLocal.getIsClientCall();

			PMPJSON jobProperties = new PMPJSON();
			jobProperties.put("CLIENT_ORG_ID", orgId);
			jobProperties.put("ORG_ADMIN_ID", manageAdminId);
			jobProperties.put("MSP_ORG_ID", mspOrgId);

			AddUserInReplicatedClientUserGrpJob job = new AddUserInReplicatedClientUserGrpJob(jobProperties);

			SCHEDULER.schedule(PMPThreadUtils.createRunnable(PMPThreadUtils.doOnPostOperations(job)), 1, TimeUnit.SECONDS);
		} catch (Exception ex) {
			log.log(Level.INFO, ex.getMessage());
			log.log(Level.FINEST, ex.getMessage(), ex);
			return true;
		} finally {
			PMPThreadLocal.clearOrgIdFromThread();
			PMPThreadLocal.setOrganization(currOrgId);
			PMPThreadLocal.setSkipOrganizationFilter(previousSkipValue);
			PMPThreadLocal.setIsClientCall(previousClientCallValue);
			PMPThreadLocal.clearCustomStingFromThread();
		}
		return true;
	}

	/**
	 * Keeps only the userIds whose numeric value is in the collection MSPUtil.getMSPUserListArray
	 * returns for orgId, in input order. Null or empty input gives an empty array with no lookup.
	 * A non-numeric orgId or entry throws NumberFormatException to the caller. Example: userIds
	 * {"5","9","5"} with a list of {5,7} gives {"5","5"}, because duplicates are not removed.
	 */
	public String[] getApprovedUsersList(String orgId,String[] userIds)  throws Exception {
		ArrayList<String> approvedUsersList = new ArrayList<String>();		
		if(userIds!=null && userIds.length >0){									
			Collection<Long> mspUserIdsArray = MSPUtil.getMSPUserListArray(Long.valueOf(orgId));
			for(String userId:userIds)
			{			
				if(mspUserIdsArray.contains(Long.parseLong(userId)))
				{
					approvedUsersList.add(userId);
				}
			}										
		}		
		return approvedUsersList.toArray(new String[]{});
	}
	
	
	/**
	 * This method is used to replicate the settings of the MSP Admin to the client orgs.
	 * @param clientOrgIds List of the client organization Id's
	 */
	public void replicateSettingsForClientOrgs(String[] clientOrgIds)
	{
		// No configuration flag gates the first two steps. Unless an exception intervenes, the
		// settings job is scheduled for the given ids and the global role sync is started. Only
		// the Windows local-account login restriction sync depends on
		// REPLICATE_WIN_LOC_ACC_LOGIN_RESTRICTION.
		String currOrgId = null;
		String previousClientCallValue = null; 
		String previousSkipValue = null;
		try{
			currOrgId = MSPUtil.getOrgIdFromThreadLocal();
			previousSkipValue = PMPThreadLocal.getSkipOrganizationFilter();
			previousClientCallValue = PMPThreadLocal.getIsClientCall();         
			PMPJSON jobProperties = new PMPJSON();  
			jobProperties.putArray("CLIENT_ORG_ID_LIST",clientOrgIds);
			SettingsReplicateJob settingsReplicateJob = new SettingsReplicateJob(jobProperties);
			SCHEDULER.schedule(PMPThreadUtils.createRunnable(PMPThreadUtils.doOnPostOperations(settingsReplicateJob)), 1, TimeUnit.SECONDS);
			log.finest("Role global sync triggered");
			// Called right away on this thread, while the settings job scheduled above waits out
			// its one-second delay.
			RoleUtil.startGlobalRoleSync();
			if (MSPUtil.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_WIN_LOC_ACC_LOGIN_RESTRICTION.value)) {	
				SettingsReplicationUtils.syncDefaultWinLocAccLoginRolesToClientOrgs(clientOrgIds);
			}
		}catch (Exception ex) {
			log.log(Level.INFO, ex.getMessage());
			log.log(Level.FINEST, ex.getMessage(), ex);
			return;
		} finally {
			PMPThreadLocal.clearOrgIdFromThread();
			PMPThreadLocal.setOrganization(currOrgId);
			PMPThreadLocal.setSkipOrganizationFilter(previousSkipValue);
			PMPThreadLocal.setIsClientCall(previousClientCallValue);
			PMPThreadLocal.clearCustomStingFromThread();
		}
	}

	
	/**
	 * Queues one UserGroupsSyncJob carrying the whole list of client org ids. The ids travel in
	 * the properties, and no RUN_FOR_ALL_CLIENT_ORGS wrapper is added.
	 */
	public void syncUserGroupsForClientOrgs(String[] clientIds)
	{
		String currOrgId = null;
		String previousSkipValue = null;
		String previousClientCallValue = null;
		boolean isReplicateUG = MSPUtil.getMSPConfiguration("REPLICATE_USERGROUP");
		if(!isReplicateUG){
			return;
		}
		try{	
			currOrgId = MSPUtil.getOrgIdFromThreadLocal();
			previousSkipValue = PMPThreadLocal.getSkipOrganizationFilter();
			previousClientCallValue = PMPThreadLocal.getIsClientCall();				
			PMPJSON jobProperties = new PMPJSON();		
			jobProperties.putArray("CLIENT_ORG_ID_LIST",clientIds);								
			UserGroupsSyncJob userGroupsSyncJob = new UserGroupsSyncJob(jobProperties);
			SCHEDULER.schedule(PMPThreadUtils.createRunnable(PMPThreadUtils.doOnPostOperations(userGroupsSyncJob)), 1, TimeUnit.SECONDS);			
		}catch (Exception ex) {
			log.log(Level.INFO, ex.getMessage());
			log.log(Level.FINEST, ex.getMessage(), ex);
			return;
		} finally {
			PMPThreadLocal.clearOrgIdFromThread();
			PMPThreadLocal.setOrganization(currOrgId);
			PMPThreadLocal.setSkipOrganizationFilter(previousSkipValue);
			PMPThreadLocal.setIsClientCall(previousClientCallValue);
			PMPThreadLocal.clearCustomStingFromThread();
		}
	}	
	
	
	/**
	 * Resource-group counterpart of syncUserGroupsForClientOrgs, gated by REPLICATE_RESOURCEGROUP.
	 * When the flag is off it logs at INFO before returning.
	 */
	public void syncResourceGroupsInClientOrgs(String[] clientIds)
	{
		String currOrgId = null;
		String previousSkipValue = null;
		String previousClientCallValue = null;
		boolean isReplicateRG = MSPUtil.getMSPConfiguration("REPLICATE_RESOURCEGROUP");
		if(!isReplicateRG){
			log.info(" REPLICATE RESOURCEGROUP - is not enabled.");
			return;
		}
		try{	
			currOrgId = MSPUtil.getOrgIdFromThreadLocal();
			previousSkipValue = PMPThreadLocal.getSkipOrganizationFilter();
			previousClientCallValue = PMPThreadLocal.getIsClientCall();				
			PMPJSON jobProperties = new PMPJSON();		
			jobProperties.putArray("CLIENT_ORG_ID_LIST",clientIds);								
			ResourceGroupsSyncJob resourceGroupsSyncJob = new ResourceGroupsSyncJob(jobProperties);
			SCHEDULER.schedule(PMPThreadUtils.createRunnable(PMPThreadUtils.doOnPostOperations(resourceGroupsSyncJob)), 1, TimeUnit.SECONDS);			
		}catch (Exception ex) {
			log.log(Level.INFO, ex.getMessage());
			log.log(Level.FINEST, ex.getMessage(), ex);
			return;
		} finally {
			PMPThreadLocal.clearOrgIdFromThread();
			PMPThreadLocal.setOrganization(currOrgId);
			PMPThreadLocal.setSkipOrganizationFilter(previousSkipValue);
			PMPThreadLocal.setIsClientCall(previousClientCallValue);
			PMPThreadLocal.clearCustomStingFromThread();
		}
	}		
	
/** Replicate For New Org **/
	
	/** Replicate Settings / Configurations **/
	public void doReplicateForNewOrg(Long clientOrgId) throws Exception {
		// The steps run in order on the calling thread. First come the user-group and
		// resource-group replications, which only schedule jobs and return. Next is the role setup
		// for the new org, then the resource type, JDBC property, DB attribute, listener and
		// password policy replications. The first two steps catch their own exceptions. The later
		// calls are not wrapped here, so an exception from one of them propagates and the steps
		// after it do not run.
		log.info(" :: Replicate For New Org :: " + clientOrgId + " started.....");	
		// Replicate User Groups and Resource Groups
		replicateUserGroupsForNewClientOrg(clientOrgId, false);
		replicateResourceGroupsForNewClientOrg(clientOrgId);
		//Replicate Custom Role Settings
		OrganizationUtil.doThisForGivenOrg(varArgs -> {
			// Default roles are populated before custom roles are copied. The login restriction
			// setting is written last, from the ids getDefaultClientRoleIdsForMspRoleIds returns,
			// and only when that replication flag is on.
			RoleTree.populateDefaultRolesForOrgs(true);//Populate default roles
			RoleUtil.replicateRolesToCurrentClientOrg();// Replication of custom roles
			if(MSPUtil.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_WIN_LOC_ACC_LOGIN_RESTRICTION.value)){
				PMPUtils.generalSetting("RESTRICT_WIN_LOCAL_ACC_LOGIN_ROLES",SettingsReplicationUtils.getDefaultClientRoleIdsForMspRoleIds());
			}
			return null;
		}, clientOrgId);
		
		// Each helper below takes an array of org ids, so the single new org is wrapped in a
		// one-element array.
		Long[] clientLongArray = {clientOrgId};
		ResourceTypeUtil.Replication.replicateResorceTypesToClientOrgs(clientLongArray); 	//Replicate new Resource Types Added in MSP to Client orgs
		ReplicationUtil.JDBCPropertyReplication.replicateJDBCPropertiesToClientOrgs(clientLongArray); 	//Replicate JDBC Properties From MSP to Client organizations.
		ReplicationUtil.DBAttributeReplication.replicateDBConfToClientOrgs(clientLongArray); 		//Replicate DBAttributes
		ListenerUtil.replicateListenersToClientOrgs(clientLongArray); 		//Replicate Listeners From MSP to Client organizations.
		PasswordPolicyUtil.Replication.replicatePasswordPoliciesToClientOrgs(clientLongArray); 	//Replicate Password Policies From MSP to Client organizations.
	} 
	
    /** User Groups Replication **/
    public void replicateUserGroupsForNewClientOrg(Long clientOrgId, boolean isSyncReq) {
    	// Schedules a UserGroupReplicateJob for one client org. It passes isSyncReq through as
    	// IS_SYNC_REQUESTED, along with the cached MSP org id; doReplicateForNewOrg passes false.
    	String currOrgId = null;
    	String previousSkipValue = null;
    	String previousClientCallValue = null;
		boolean isReplicateUG = MSPUtil.getMSPConfiguration("REPLICATE_USERGROUP");
		if (!isReplicateUG) {
			log.info(" REPLICATE USERGROUP - is not enabled.");
			return;
		}
		try{
			currOrgId = MSPUtil.getOrgIdFromThreadLocal();
			previousSkipValue = PMPThreadLocal.getSkipOrganizationFilter();
			previousClientCallValue = PMPThreadLocal.getIsClientCall();
			log.info(" :: REPLICATE USERGROUP For New Org :: " + clientOrgId + " Started.....");	
			final Long newOrgId = clientOrgId;
			final boolean isSync =  isSyncReq;
			
			PMPJSON jsonProperties = new PMPJSON();
			jsonProperties.put("CLIENT_ORG_ID",clientOrgId);
			jsonProperties.put("IS_SYNC_REQUESTED",isSyncReq);
			jsonProperties.put("MSP_ORG_ID",mspOrgId);
			
			
			UserGroupReplicateJob userGroupReplicateJob = new UserGroupReplicateJob(jsonProperties);
			SCHEDULER.schedule(PMPThreadUtils.createRunnable(PMPThreadUtils.doOnPostOperations(userGroupReplicateJob)), 1, TimeUnit.SECONDS);
			// Logged as soon as the job is scheduled. The replication itself starts on the
			// SCHEDULER a second later, so this line does not mean the groups exist in the client
			// yet.
			log.info(" :: REPLICATE USERGROUP For New Org :: " + clientOrgId + " completed.....");	
		}catch (Exception ex) {
			log.log(Level.INFO, ex.getMessage());
			log.log(Level.FINEST, ex.getMessage(), ex);
			return;
		} finally {
			PMPThreadLocal.clearOrgIdFromThread();
			PMPThreadLocal.setOrganization(currOrgId);
			PMPThreadLocal.setSkipOrganizationFilter(previousSkipValue);
			PMPThreadLocal.setIsClientCall(previousClientCallValue);
			PMPThreadLocal.clearCustomStingFromThread();
		}
	}
    

	/**
	 * Copies the settings of an MSP user group to the matching client org user group.
	 * @param mspUserGroupId
	 * @param clientOrgUserGroupId
	 */
	public void replicateUserGroupSettings(Long mspUserGroupId,
			Long clientOrgUserGroupId) {
		// Runs synchronously in the current org context and saves or restores no thread-local
		// state. Each option row of the MSP group is written into the client group under the same
		// CONFKEY. Keys that exist only on the client are left alone, because only MSP keys are
		// visited. An exception is printed and ends the copy, so keys after the failing one are
		// not processed.
		boolean isReplicateUGSettings = MSPUtil.getMSPConfiguration("REPLICATE_USERGROUP_SETTINGS");
				
		if (!isReplicateUGSettings) {
			log.info(" REPLICATE USERGROUP SETTINGS - is not enabled.");
			return;
		}
		try {
			Criteria criteria = new Criteria(new Column("Ptrx_UserGroupOption","USERGROUPID"), mspUserGroupId, 0);
			DataObject ugrpSettingsDO = PersistenceHandler.getObjects("Ptrx_UserGroupOption",criteria);
			if(ugrpSettingsDO.containsTable("Ptrx_UserGroupOption")) {
				Iterator<?> itr = ugrpSettingsDO.getRows("Ptrx_UserGroupOption");
				while (itr.hasNext()) {
					Row oldRow = (Row) itr.next();
					String confKey = (String) oldRow.get("CONFKEY");
					String confValue = (String) oldRow.get("CONFVALUE");
					
					// The client rows are read per key, so each MSP option costs one read and one
					// PersistenceHandler.update. For example, three MSP keys mean three reads and
					// three updates.
					Criteria orgCrit = new Criteria(new Column("Ptrx_UserGroupOption","USERGROUPID"), clientOrgUserGroupId, 0);
					orgCrit = orgCrit.and(new Criteria(new Column("Ptrx_UserGroupOption","CONFKEY"), confKey, 0));
					
					DataObject orgObj = PersistenceHandler.getObjects("Ptrx_UserGroupOption",orgCrit);
					if(orgObj.containsTable("Ptrx_UserGroupOption")) {
						// Keep the first matching row updated and delete any duplicates
						ArrayList<Row> rowList = new ArrayList<Row>();
						Iterator<?> orgIter = orgObj.getRows("Ptrx_UserGroupOption");
						// i counts the rows seen, and only i == 0 gets the MSP value. For example,
						// with rows r1, r2 and r3 for one key, r1 is updated and r2 and r3 are
						// collected for deletion.
						int i = 0;
						while (orgIter.hasNext()) {
							Row row = (Row) orgIter.next();
							if(i != 0) {
								rowList.add(row);
							} else {
								row.set("CONFVALUE",confValue);
								orgObj.updateRow(row);
							}
							i++;
						}
						// Rows are deleted only after the loop, so orgObj is not changed while its
						// iterator is still walking the rows.
						for(Row row : rowList) {
							orgObj.deleteRow(row);
						}
					} else {
						// The client has no row for this key yet, so one is added with the client
						// group id, the key and the MSP value.
						Row row = new Row("Ptrx_UserGroupOption");
						
						row.set("USERGROUPID",clientOrgUserGroupId);
						row.set("CONFKEY",confKey);
						row.set("CONFVALUE",confValue);
						
						orgObj.addRow(row);
					}
					// Saves the updated, deleted or added rows for this key before the next MSP
					// row is read.
					PersistenceHandler.update(orgObj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
    
	/**
	 * Resource-group counterpart of replicateUserGroupsForNewClientOrg, with no sync option. It
	 * schedules a ResourceGrpReplicateJob carrying the client org id and the cached MSP org id.
	 */
	protected void replicateResourceGroupsForNewClientOrg(final Long clientOrgId) {
		String currOrgId = null;
		String previousSkipValue = null;
		String previousClientCallValue = null;
		boolean isReplicateRG = MSPUtil.getMSPConfiguration("REPLICATE_RESOURCEGROUP");
		if(!isReplicateRG) {
			log.info(" REPLICATE RESOURCEGROUP - is not enabled.");
			return;
		}
		try{
			currOrgId = MSPUtil.getOrgIdFromThreadLocal();
			previousSkipValue = PMPThreadLocal.getSkipOrganizationFilter();
			previousClientCallValue = PMPThreadLocal.getIsClientCall();
			log.info(" :: REPLICATE RESOURCEGROUP For New Org :: " + clientOrgId + " Started.....");	

			PMPJSON jobProperties = new PMPJSON();
			jobProperties.put("CLIENT_ORG_ID", clientOrgId);
			jobProperties.put("MSP_ORG_ID", mspOrgId);
			ResourceGrpReplicateJob resourceGrpReplicateJob =  new ResourceGrpReplicateJob(jobProperties);
			SCHEDULER.schedule(PMPThreadUtils.createRunnable(PMPThreadUtils.doOnPostOperations(resourceGrpReplicateJob)), 1, TimeUnit.SECONDS);

			log.info(" :: REPLICATE RESOURCEGROUP For New Org :: " + clientOrgId + " completed.....");	
		}catch (Exception ex) {
			log.log(Level.INFO, ex.getMessage());
			log.log(Level.FINEST, ex.getMessage(), ex);
			return;
		} finally {
			PMPThreadLocal.clearOrgIdFromThread();
			PMPThreadLocal.setOrganization(currOrgId);
			PMPThreadLocal.setSkipOrganizationFilter(previousSkipValue);
			PMPThreadLocal.setIsClientCall(previousClientCallValue);
			PMPThreadLocal.clearCustomStingFromThread();
		}
	}

	
	/**
	 * Copies MSP resource groups, given as Ptrx_ResourceGroup rows in allGroupsDO, into the
	 * current org. Every map is keyed by MSP group or policy id. The names and policies resolve
	 * parents and policies, and the two criteria maps hold each dynamic group's rule. A group is
	 * updated when one with the same name and owner exists and isAddOrUpdate is true; otherwise it
	 * is added, even if it already exists.
	 */
	public void addAllMSPResourceGroupsInClient(DataObject allGroupsDO, HashMap<Long, String> allResourceGroupNames,
			HashMap<Long, String> allPolicies,
								HashMap<Long, JSONObject> allDynamicGroupsCriDetails,
								HashMap<Long, ArrayList<String[]>> allCriteriaGroupValues,
								boolean isAddOrUpdate){
		Long oldResGroupId = null;
		Long newGroupId = null;
		Long resGrpOwnerId = null;
		String resGroupName = null;
		Row row=null;
		Row logicRow = null;
		Row criValuesRow=null;
		String criteriaExpression=null;
		String criteriaQuery=null;
		int count = 0;
		String[] criValuesArray = null;
		try {
			// The catch sits outside this loop, so an exception for any group ends the copy of
			// every group after it.
			Iterator it =  allGroupsDO.getRows("Ptrx_ResourceGroup");
            while(it.hasNext()){
            	row = (Row) it.next();
            	oldResGroupId = (Long) row.get("GROUPID");
            	resGroupName = (String) row.get("GROUPNAME");
            	resGrpOwnerId = (Long) row.get("USERID");
            	// Rows named "Default Group" are never copied. When such a group is a parent,
            	// addResGroup and updateExistingResGroup look up this org's own one by name and
            	// owner.
            	if (!resGroupName.equals("Default Group")) {
            		boolean isResourceGroupExists = false;
            		isResourceGroupExists = PersistenceHandler.isResourceGroupExists(resGroupName, resGrpOwnerId);
            		if (isResourceGroupExists && isAddOrUpdate) {
            			newGroupId = updateExistingResGroup(allResourceGroupNames, allPolicies, row);
            		} else {
                		newGroupId = addResGroup(allResourceGroupNames, allPolicies, row);
            		}
            		
            		// A null id means the helper returned no group id, so criteria and shares are
            		// skipped for this group.
            		if (newGroupId!=null) {
            			ArrayList<String[]> criValuesList = allCriteriaGroupValues.get(oldResGroupId);
            			// Only groups with at least one criteria entry for their MSP id get
            			// criteria rows. A group that was updated has its existing criteria
            			// members deleted first, so the new rows replace the old ones instead of
            			// adding to them.
            			if (criValuesList!=null && (criValuesList.size())>0) {
            				if (isResourceGroupExists && isAddOrUpdate) {
            					PersistenceHandler.deleteCriteriaGroupMembers(String.valueOf(newGroupId));
            				}
            				DataObject criGrpDo =PersistenceHandler.getNewDO();
                			JSONObject allCriDetails = allDynamicGroupsCriDetails.get(oldResGroupId);
                			criteriaExpression = (String) allCriDetails.get("criteriaExpression");
                			criteriaQuery = (String) allCriDetails.get("criteriaQuery");
                			/** Adding the criteria logic of the dynamic group **/
                			logicRow = new Row("Ptrx_CriteriaGroupLogic");
                			logicRow.set("GROUPID",newGroupId);
                			logicRow.set("LOGICVALUE",criteriaExpression);
                			logicRow.set("CRITERIAQUERY",criteriaQuery);
                			criGrpDo.addRow(logicRow);
                			
                			
                			// Each String[] holds the table name, criteria and value at indexes 0,
                			// 1 and 2. For example, two entries produce two Ptrx_CriteriaGroup
                			// rows, saved together with the logic row in one update.
                			count = criValuesList.size();
                			for (int i =0; i<count; i++) {
                				criValuesArray = criValuesList.get(i);
                				criValuesRow = new Row("Ptrx_CriteriaGroup");
                				criValuesRow.set("GROUPID",newGroupId);
                				criValuesRow.set("TABLENAME",criValuesArray[0]);
                				criValuesRow.set("CRITERIA",criValuesArray[1]);
                				criValuesRow.set("CRITERIAVALUE",criValuesArray[2]);
                				criGrpDo.addRow(criValuesRow);
                			}
                			PersistenceHandler.update(criGrpDo);
            			}
            			/** Resource Group User Group Share **/            				
            			MSPReplicatorUtil.replicateRGroupUserGroupShare(newGroupId,oldResGroupId, allResourceGroupNames);
            		}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Inserts a copy of an MSP resource group row into the current org and returns the GROUPID
     * read back from the update. It returns null when the update result has no Ptrx_ResourceGroup
     * row, or when an exception is thrown before the id is read. The parent, global parent and
     * policy ids are translated through their names before the row is saved.
     */
    public Long addResGroup(HashMap<Long, String> allResourceGroupNames, 
					HashMap<Long, String> allPolicies,
					Row oldRow){
		Long groupId = null;
    	try {			
			Long parentId=0L;
			Long globalParentId=0L;

			DataObject newResGrpsDO= PersistenceHandler.getNewDO();
			Row newRGRow = MSPUtil.getRowWithOutPKFK("Ptrx_ResourceGroup",oldRow);
			/** The resource group is created for the same owner as in the MSP org **/
			newRGRow.set("USERID",oldRow.get("USERID"));
			
			String resGroupName = (String) oldRow.get("GROUPNAME");
			Long oldParentId = (Long) oldRow.get("PARENT_ID");
			Long oldGlobalParentId = (Long) oldRow.get("GLOBAL_PARENT_ID");
			Long oldPolicyId = (Long) oldRow.get("PASSWDRULEID");
			
			
			// A parent of 0 stays 0. Otherwise the MSP parent's name comes from
			// allResourceGroupNames. A "Default Group" parent is resolved by name and the owner
			// that PMPUtils.getGroupOwnerID returns, with no match giving 0; any other parent is
			// resolved by name alone. For example, an MSP parent 17 named "Linux" becomes this
			// org's id for "Linux".
			if (!oldParentId.equals(0L)) {
				String oldParentName = allResourceGroupNames.get(oldParentId);
				if (oldParentName.equals("Default Group")) {
					Long parentOwnerId = PMPUtils.getGroupOwnerID(oldParentId);
					parentId = MSPUtil.getResourceGroupId(oldParentName, parentOwnerId);
					parentId = parentId==null?0L:parentId;
				} else {
					parentId = MSPUtil.getResourceGroupId(oldParentName);
				}
			}
			// A global parent of -1 is replaced by this org's root node id, 0 stays 0, and any
			// other id is translated by name, as the parent is.
			if (oldGlobalParentId.equals(-1L)) {
				
				globalParentId = MSPUtil.getRootNodeIdForOrg();
			} else if (!oldGlobalParentId.equals(0L)) {
				String oldGlobalParentName = allResourceGroupNames.get(oldGlobalParentId);
				globalParentId = MSPUtil.getResourceGroupId(oldGlobalParentName);
			}
			/** policy replication based on the name **/
			String reason = "REASON_TBC";
			// The policy is matched by name. If this org has no policy with that name, the default
			// password rule is used and the audit reason names the missing policy; otherwise the
			// reason stays REASON_TBC.
			String policyName = allPolicies.get(oldPolicyId);
			Long policyId = null;
			boolean isPolicyExists = PersistenceHandler.isPolicyExists(policyName);
			if (isPolicyExists) {
				policyId = PMPUtils.getPolicyId(policyName);
			} else {
				reason = I18NUserUtil.getMsg("java.admin.ClientReplication_ResourceGroup_Sync_Policy_NotExist",policyName);
				policyId = PersistenceHandler.getDefaultPasswordRuleId();
			}
			
			newRGRow.set("PARENT_ID", parentId);
			newRGRow.set("GLOBAL_PARENT_ID", globalParentId);
			newRGRow.set("PASSWDRULEID", policyId);
			// TIMESTAMP is set to the time of the copy, replacing whatever the copied row held.
			newRGRow.set("TIMESTAMP", new Timestamp(System.currentTimeMillis()));
			newResGrpsDO.addRow(newRGRow);
	
			
			DataObject rgDobj = PersistenceHandler.update(newResGrpsDO);
			if(rgDobj.containsTable("Ptrx_ResourceGroup")) {
				groupId = (Long) rgDobj.getFirstRow("Ptrx_ResourceGroup").get("GROUPID");
			} 
			
			// Passes the new id to MSPUtil.addResourceGroupReplicationEntry, then writes a
			// resource audit entry as System from localhost with the reason chosen above.
			MSPUtil.addResourceGroupReplicationEntry(groupId);
			
			PersistenceHandler.resourceAudit(resGroupName+I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"),I18NUtil.getMsg("java.AddAccountAction.NA"),"System","localhost",AuditConstants.resourceGroupAdded,reason);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return groupId;
	}
    
    /**
     * Finds the client group with the same name and owner as the MSP row and rewrites only its
     * parent, global parent, policy and timestamp, using the same translation rules as
     * addResGroup. Other columns of the client row are left as they were. Returns the client
     * GROUPID, or null when it cannot be read back, and audits the change as a modification.
     */
    public Long updateExistingResGroup(HashMap<Long, String> allResourceGroupNames, 
    		HashMap<Long, String> allPolicies,
    		Row oldRow){
    	Long groupId = null;
    	try {			
    		Long parentId=0L;
    		Long globalParentId=0L;
    		
    		Long resGrpOwnerId = (Long) oldRow.get("USERID");
    		String resGroupName = (String) oldRow.get("GROUPNAME");
    		Criteria clientRGCriteria = new Criteria(new Column("Ptrx_ResourceGroup","GROUPNAME"), resGroupName, 0);
    		clientRGCriteria = clientRGCriteria.and(new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), resGrpOwnerId, 0));
    		DataObject clientResGrpsDO= PersistenceHandler.getObjects("Ptrx_ResourceGroup",clientRGCriteria);
    		// Takes the first row if several groups share the name and owner.
    		// addAllMSPResourceGroupsInClient calls this method only after
    		// PersistenceHandler.isResourceGroupExists returned true for that name and owner.
    		Row newRGRow = clientResGrpsDO.getFirstRow("Ptrx_ResourceGroup");
    		
    		Long oldParentId = (Long) oldRow.get("PARENT_ID");
    		Long oldGlobalParentId = (Long) oldRow.get("GLOBAL_PARENT_ID");
    		Long oldPolicyId = (Long) oldRow.get("PASSWDRULEID");
    		
    		
    		if (!oldParentId.equals(0L)) {
    			String oldParentName = allResourceGroupNames.get(oldParentId);
    			if (oldParentName.equals("Default Group")) {
    				Long parentOwnerId = PMPUtils.getGroupOwnerID(oldParentId);
    				parentId = MSPUtil.getResourceGroupId(oldParentName, parentOwnerId);
    				parentId = parentId==null?0L:parentId;
    			} else {
    				parentId = MSPUtil.getResourceGroupId(oldParentName);
    			}
    		}
    		if (oldGlobalParentId.equals(-1L)) {
    			
    			globalParentId = MSPUtil.getRootNodeIdForOrg();
    		} else if (!oldGlobalParentId.equals(0L)) {
    			String oldGlobalParentName = allResourceGroupNames.get(oldGlobalParentId);
    			globalParentId = MSPUtil.getResourceGroupId(oldGlobalParentName);
    		}
    		/** policy replication based on the name **/
    		String reason = "REASON_TBC";
    		String policyName = allPolicies.get(oldPolicyId);
    		Long policyId = null;
    		boolean isPolicyExists = PersistenceHandler.isPolicyExists(policyName);
    		if (isPolicyExists) {
    			policyId = PMPUtils.getPolicyId(policyName);
    		} else {
    			reason = I18NUserUtil.getMsg("java.admin.ClientReplication_ResourceGroup_Sync_Policy_NotExist",policyName);
    			policyId = PersistenceHandler.getDefaultPasswordRuleId();
    		}
    		
    		newRGRow.set("PARENT_ID", parentId);
    		newRGRow.set("GLOBAL_PARENT_ID", globalParentId);
    		newRGRow.set("PASSWDRULEID", policyId);
    		newRGRow.set("TIMESTAMP", new Timestamp(System.currentTimeMillis()));
    		clientResGrpsDO.updateRow(newRGRow);
    		
    		// Only the row passed to updateRow is changed, and the id is read back from the
    		// update's result the same way addResGroup does.
    		DataObject rgDobj = PersistenceHandler.update(clientResGrpsDO);
    		if(rgDobj.containsTable("Ptrx_ResourceGroup")) {
    			groupId = (Long) rgDobj.getFirstRow("Ptrx_ResourceGroup").get("GROUPID");
    		} 
			
			MSPUtil.addResourceGroupReplicationEntry(groupId);
			
			PersistenceHandler.resourceAudit(resGroupName+I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"),I18NUtil.getMsg("java.AddAccountAction.NA"),"System","localhost",AuditConstants.resourceGroupModified,reason);

    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return groupId;
    }
}
