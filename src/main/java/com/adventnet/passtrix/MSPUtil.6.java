package com.adventnet.passtrix;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.dbconf.util.ReplicationUtil;
import com.adventnet.passtrix.passwordpolicy.PasswordPolicyUtil;
import com.adventnet.passtrix.resourcetype.ResourceTypeUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.utils.ListenerUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Static helpers for MSP client organisation replication settings and for converting request id
 * arrays into Long lists.
 */
public class MSPUtil {

	private static Logger log = Logger.getLogger(MSPUtil.class.getName());

	/**
	 * Reads the replication checkboxes from the request and compares each one with its stored MSP
	 * configuration value. Only changed values are stored, and each change is audited; some
	 * changes also trigger replication to all client organisations. Returns a localized success or
	 * failure message rather than throwing.
	 */
	public static String updateClientOrgReplicationSettings(
			HttpServletRequest request) throws Exception {

		// The success message is returned unless the catch block replaces it.
		String msg = I18NUserUtil
				.getMsg("java.admin.ClientReplication_Setting_Success_Message");
		// Every exception raised below, from any step, ends up here. The caller gets the failure
		// message instead, so the declared throws clause never actually fires.
		try {
			/* Get old values from DB - begin */
			boolean oldUg = MSPUtil
					.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_USERGROUP.value);
			boolean oldUgSet = MSPUtil
					.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_USERGROUP_SETTINGS.value);
			boolean oldRg = MSPUtil
					.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_RESOURCEGROUP.value);
			boolean oldUgRgShare = MSPUtil
					.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_RESOURCEGROUP_SHARE.value);
			boolean oldAddnlFieldSync = MSPUtil
					.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_ADDITIONAL_FIELDS.value);
			boolean oldRoleSync = MSPUtil
					.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_ROLE.value);
			boolean oldResourceTypeSync = MSPUtil
					.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_RESOURCETYPE.value);
			boolean oldPasswdResetListenerSync = MSPUtil
					.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_PASSWORD_RESET_LISTENER.value);
			boolean oldDBAttrSettings = MSPUtil
					.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_RESOURCETYPE_DBATTR.value);
			boolean oldPasswordPolicySync = MSPUtil
					.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_PASSWORDPOLICY.value);
			boolean oldPasswordPolicyDefaultSync = MSPUtil
					.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_PASSWORDPOLICY_DEFAULT.value);
			boolean oldAuditPurgeSync = MSPUtil
					.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_AUDIT_PURGE_SETTINGS.value);
			boolean oldAuditOperationTypeSync = MSPUtil
					.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_AUDIT_OPERATIONTYPE_SETTINGS.value);
			boolean oldSessionRecStorageReplSetting = MSPUtil
					.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_SESSION_REC_STORAGE.value);
			/* Get old values from DB - end */

			boolean ugReplSetting = Boolean
					.valueOf(request.getParameter("UG"));
			boolean ugSetReplSetting = Boolean.valueOf(request
					.getParameter("UGS"));
			boolean rgReplSetting = Boolean
					.valueOf(request.getParameter("RG"));
			boolean ugrgShareReplSetting = Boolean.valueOf(request
					.getParameter("RGUGSHARE"));
			boolean isAddnlFieldSync = Boolean.valueOf(request
					.getParameter("ADDNLFIELDS"));
			boolean roleSync = Boolean.valueOf(request.getParameter("ROLE"));
			boolean resourceTypeSync = Boolean.valueOf(request
					.getParameter("RESOURCETYPE"));
			boolean passwdResetListenerSync = Boolean.valueOf(request
					.getParameter("LISTENER"));
			boolean dbAttrSettings = Boolean.valueOf(request
					.getParameter("DBATTRIBUTE"));
			boolean passwordPolicySync = Boolean.valueOf(request
					.getParameter("PASSWORDPOLICY"));
			boolean passwordPolicyDefaultSync = Boolean.valueOf(request
					.getParameter("PASSWORDPOLICY_DEFAULT"));
			boolean auditOperationTypeSync = Boolean.valueOf(request
					.getParameter("AUDIT"));
			boolean auditPurgeSync = Boolean.valueOf(request
					.getParameter("AUDITPURGE"));
			boolean sessRecStorageReplSetting = Boolean.valueOf(request
					.getParameter("SESSION_REC_STORAGE"));
			
			// This flag is read apart from the block above but follows the same rule: it is
			// written and audited only on change.
			boolean oldWinLocAccLoginRestriction = MSPUtil.getMSPConfiguration(MSPConstants.ReplicationConstants.REPLICATE_WIN_LOC_ACC_LOGIN_RESTRICTION.value);
			boolean winLocAccLoginRestriction = Boolean.valueOf(request
					.getParameter("WIN_LOC_ACC_LOGIN_RESTRICTION"));

			// The user, user id and remote host are captured once and shared by every audit entry
			// and config write in this request.
			String userName = PasstrixliteUtil.getUserName(request);
			Long loginUserId = PersistenceHandler.getUserId(request);
			String ipaddress = ClientUtil.getRemoteHost(request);

			String ugRepAuditReason = I18NUserUtil
					.getMsg("java.admin.ClientReplication_Setting_UG_Disabled");
			String ugSetRepAuditReason = I18NUserUtil
					.getMsg("java.admin.ClientReplication_Setting_UGSETTING_Disabled");
			String rgRepAuditReason = I18NUserUtil
					.getMsg("java.admin.ClientReplication_Setting_RG_Disabled");
			String rgugShareRepAuditReason = I18NUserUtil
					.getMsg("java.admin.ClientReplication_Setting_UGRGSHARE_Disabled");
			String addnlFieldsAuditReason = I18NUserUtil
					.getMsg("java.admin.ClientReplication_Additional_Fields_Sync_Disabled");
			String roleAuditReason = I18NUserUtil
					.getMsg("java.admin.ClientReplication_Role_Sync_Disabled");
			String resourceTypeReason = I18NUserUtil
					.getMsg("java.admin.ClientReplication_ResourceType_Sync_Disabled");
			String listenerReason = I18NUserUtil
					.getMsg("java.admin.ClientReplication_Listener_Sync_Disabled");
			String dbAttrSettingReason = I18NUserUtil
					.getMsg("java.admin.ClientReplication_DBAttributes_Sync_Disabled");
			String passwordpolicyReason = I18NUserUtil
					.getMsg("java.admin.ClientReplication_PasswordPolicy_Sync_Disabled");
			String passwordpolicyDefaultReason = I18NUserUtil
					.getMsg("java.admin.ClientReplication_PasswordPolicy_Default_Sync_Disabled");
			String auditPurgeReason = I18NUserUtil
					.getMsg("java.admin.ClientReplication_AuditPurge_Sync_Disabled");
			String auditOperationTypeReason = I18NUserUtil
					.getMsg("java.admin.ClientReplication_AuditOperationType_Sync_Disabled");
			String sessRecStorageReason = I18NUserUtil
					.getMsg("java.admin.ClientReplication_Session_Rec_Storage_Sync_Disabled");
			String winLocAccLoginRestrictionReason = I18NUserUtil
					.getMsg("java.admin.ClientReplication_WinLocAccLoginRestriction_Sync_Disabled");
			
			/* Add/Update new values to DB - begin */
			if (oldUg != ugReplSetting) {
				MSPUtil.addUpdateMSPConfigValue(
						MSPConstants.ReplicationConstants.REPLICATE_USERGROUP.value,
						ugReplSetting, "", loginUserId);
				// The reason variables start out holding the "Disabled" text and switch to the
				// "Enabled" text only when the new value is true. The audit entry therefore always
				// matches the direction of the change.
				ugRepAuditReason = ugReplSetting ? I18NUserUtil
						.getMsg("java.admin.ClientReplication_Setting_UG_Enabled")
						: ugRepAuditReason;
				// The audit entry comes after the config write. If the write throws, no audit
				// entry is recorded for that setting, and processing of later settings stops.
				PersistenceHandler
						.userAudit(
								I18NUserUtil
										.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
								userName,
								ipaddress,
								AuditConstants.mspClientReplicationConfigured,
								ugRepAuditReason);
			}
			if (oldUgSet != ugSetReplSetting) {
				MSPUtil.addUpdateMSPConfigValue(
						MSPConstants.ReplicationConstants.REPLICATE_USERGROUP_SETTINGS.value,
						ugSetReplSetting, "", loginUserId);
				ugSetRepAuditReason = ugSetReplSetting ? I18NUserUtil
						.getMsg("java.admin.ClientReplication_Setting_UGSETTING_Enabled")
						: ugSetRepAuditReason;
				PersistenceHandler
						.userAudit(
								I18NUserUtil
										.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
								userName,
								ipaddress,
								AuditConstants.mspClientReplicationConfigured,
								ugSetRepAuditReason);
			}
			if (oldRg != rgReplSetting) {
				MSPUtil.addUpdateMSPConfigValue(
						MSPConstants.ReplicationConstants.REPLICATE_RESOURCEGROUP.value,
						rgReplSetting, "", loginUserId);
				rgRepAuditReason = rgReplSetting ? I18NUserUtil
						.getMsg("java.admin.ClientReplication_Setting_RG_Enabled")
						: rgRepAuditReason;
				PersistenceHandler
						.userAudit(
								I18NUserUtil
										.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
								userName,
								ipaddress,
								AuditConstants.mspClientReplicationConfigured,
								rgRepAuditReason);
			}
			if (oldUgRgShare != ugrgShareReplSetting) {
				MSPUtil.addUpdateMSPConfigValue(
						MSPConstants.ReplicationConstants.REPLICATE_RESOURCEGROUP_SHARE.value,
						ugrgShareReplSetting, "", loginUserId);
				rgugShareRepAuditReason = ugrgShareReplSetting ? I18NUserUtil
						.getMsg("java.admin.ClientReplication_Setting_UGRGSHARE_Enabled")
						: rgugShareRepAuditReason;
				PersistenceHandler
						.userAudit(
								I18NUserUtil
										.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
								userName,
								ipaddress,
								AuditConstants.mspClientReplicationConfigured,
								rgugShareRepAuditReason);
			}
			if (oldAddnlFieldSync != isAddnlFieldSync) {
				MSPUtil.addUpdateMSPConfigValue(
						MSPConstants.ReplicationConstants.REPLICATE_ADDITIONAL_FIELDS.value,
						isAddnlFieldSync, "", loginUserId);
				addnlFieldsAuditReason = isAddnlFieldSync ? I18NUserUtil
						.getMsg("java.admin.ClientReplication_Additional_Fields_Sync_Enabled")
						: addnlFieldsAuditReason;
				PersistenceHandler
						.userAudit(
								I18NUserUtil
										.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
								userName,
								ipaddress,
								AuditConstants.mspClientReplicationConfigured,
								addnlFieldsAuditReason);
			}

			// Role settings are read only in editions that support role customization. Otherwise
			// the ROLE and conflict parameters are ignored and the stored values are left
			// untouched.
			if(Roles.FeatureRole.get("RoleCustomization").isEditionSupported()) {
				// The conflict mode is rewritten on every submit while role sync is on, even when
				// nothing changed. Any value other than "OVERWRITE", including a missing one, is
				// stored as "RENAME".
				if (roleSync) {
					String conflict = request
							.getParameter(MSPConstants.ReplicationConstants.REPLICATE_ROLE_CONFLICT.value);
					if (!"OVERWRITE".equals(conflict)) {
						conflict = "RENAME";
					}
					MSPUtil.addUpdateMSPConfigValue(
							"REPLICATE_ROLE_CONFLICT",
							conflict, "", loginUserId);
				}
				if (oldRoleSync != roleSync) {
					MSPUtil.addUpdateMSPConfigValue(
							MSPConstants.ReplicationConstants.REPLICATE_ROLE.value,
							roleSync, "", loginUserId);
					roleAuditReason = roleSync ? I18NUserUtil
							.getMsg("java.admin.ClientReplication_Role_Sync_Enabled")
							: roleAuditReason;
					PersistenceHandler
							.userAudit(
									I18NUserUtil
											.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
									userName,
									ipaddress,
									AuditConstants.mspClientReplicationConfigured,
									roleAuditReason);
					// A global role sync is started only when role replication is switched on, not
					// when it is switched off.
					if (roleSync) {
						RoleUtil.startGlobalRoleSync();
					}
				}
			}
			if (oldResourceTypeSync != resourceTypeSync) {
				MSPUtil.addUpdateMSPConfigValue(
						MSPConstants.ReplicationConstants.REPLICATE_RESOURCETYPE.value,
						resourceTypeSync, "", loginUserId);
				resourceTypeReason = resourceTypeSync ? I18NUserUtil
						.getMsg("java.admin.ClientReplication_ResourceType_Sync_Enabled")
						: resourceTypeReason;
				// Resource types are replicated to all client organisations on both enabling and
				// disabling.
				ResourceTypeUtil.Replication
						.replicateResuorceTypesToAllClientOrgs();
				PersistenceHandler
						.userAudit(
								I18NUserUtil
										.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
								userName,
								ipaddress,
								AuditConstants.mspClientReplicationConfigured,
								resourceTypeReason);
			}
			// The listener and DB attribute flags are considered only when resource type sync is
			// on in this request. When it is off, their stored values stay as they were, whatever
			// the request says.
			if (resourceTypeSync) {
				if (oldPasswdResetListenerSync != passwdResetListenerSync) {
					MSPUtil.addUpdateMSPConfigValue(
							MSPConstants.ReplicationConstants.REPLICATE_PASSWORD_RESET_LISTENER.value,
							passwdResetListenerSync, "", loginUserId);
					listenerReason = passwdResetListenerSync ? I18NUserUtil
							.getMsg("java.admin.ClientReplication_Listener_Sync_Enabled")
							: listenerReason;
					// Listeners are replicated whenever the flag changes, in either direction.
					ListenerUtil.replicateListenersToAllClientOrgs();
					PersistenceHandler
							.userAudit(
									I18NUserUtil
											.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
									userName,
									ipaddress,
									AuditConstants.mspClientReplicationConfigured,
									listenerReason);
				}
				if (oldDBAttrSettings != dbAttrSettings) {
					MSPUtil.addUpdateMSPConfigValue(
							MSPConstants.ReplicationConstants.REPLICATE_RESOURCETYPE_DBATTR.value,
							dbAttrSettings, "", loginUserId);
					dbAttrSettingReason = dbAttrSettings ? I18NUserUtil
							.getMsg("java.admin.ClientReplication_DBAttributes_Sync_Enabled")
							: dbAttrSettingReason;
					// DB attribute configuration is pushed only when the flag is being turned on.
					if (dbAttrSettings) {
						ReplicationUtil.DBAttributeReplication
								.replicateDBConfToAllClientOrgs();
					}
					PersistenceHandler
							.userAudit(
									I18NUserUtil
											.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
									userName,
									ipaddress,
									AuditConstants.mspClientReplicationConfigured,
									dbAttrSettingReason);
				}
			}
			// A change to the default policy flag counts only while policy sync is requested. Both
			// keys are then written together, and two audit entries are recorded. Example: stored
			// sync true/default false, request true/true, so both keys are rewritten. Stored
			// true/false, request false/true, so the block runs because sync changed, and default
			// is stored as true as well.
			if (oldPasswordPolicySync != passwordPolicySync
					|| ((passwordPolicySync) && (oldPasswordPolicyDefaultSync != passwordPolicyDefaultSync))) {
				MSPUtil.addUpdateMSPConfigValue(
						MSPConstants.ReplicationConstants.REPLICATE_PASSWORDPOLICY.value,
						passwordPolicySync, "", loginUserId);
				MSPUtil.addUpdateMSPConfigValue(
						MSPConstants.ReplicationConstants.REPLICATE_PASSWORDPOLICY_DEFAULT.value,
						passwordPolicyDefaultSync, "", loginUserId);
				passwordpolicyReason = passwordPolicySync ? I18NUserUtil
						.getMsg("java.admin.ClientReplication_PasswordPolicy_Sync_Enabled")
						: passwordpolicyReason;
				PersistenceHandler
						.userAudit(
								I18NUserUtil
										.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
								userName,
								ipaddress,
								AuditConstants.mspClientReplicationConfigured,
								passwordpolicyReason);
				passwordpolicyDefaultReason = passwordPolicyDefaultSync ? I18NUserUtil
						.getMsg("java.admin.ClientReplication_PasswordPolicy_Sync_Enabled")
						: passwordpolicyDefaultReason;
				PersistenceHandler
						.userAudit(
								I18NUserUtil
										.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
								userName,
								ipaddress,
								AuditConstants.mspClientReplicationConfigured,
								passwordpolicyDefaultReason);
				// Password policies are pushed only when policy sync ends up on.
				if (passwordPolicySync) {
					PasswordPolicyUtil.Replication
							.replicatePasswordPoliciesToAllClientOrgs();
				}
			}
			if (oldAuditPurgeSync != auditPurgeSync) {
				MSPUtil.addUpdateMSPConfigValue(
						MSPConstants.ReplicationConstants.REPLICATE_AUDIT_PURGE_SETTINGS.value,
						auditPurgeSync, "", loginUserId);
				auditPurgeReason = auditPurgeSync ? I18NUserUtil
						.getMsg("java.admin.ClientReplication_AuditPurge_Sync_Enabled")
						: auditPurgeReason;
				PersistenceHandler
						.userAudit(
								I18NUserUtil
										.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
								userName,
								ipaddress,
								AuditConstants.mspClientReplicationConfigured,
								auditPurgeReason);
				// Purge settings are replicated only on enabling. The operation type block below
				// makes no replication call at all.
				if (auditPurgeSync) {
					AuditUtils.Replication.replicateAuditPurgeSettings();
				}
			}
			if (oldAuditOperationTypeSync != auditOperationTypeSync) {
				MSPUtil.addUpdateMSPConfigValue(
						MSPConstants.ReplicationConstants.REPLICATE_AUDIT_OPERATIONTYPE_SETTINGS.value,
						auditOperationTypeSync, "", loginUserId);
				auditOperationTypeReason = auditOperationTypeSync ? I18NUserUtil
						.getMsg("java.admin.ClientReplication_AuditOperationType_Sync_Enabled")
						: auditOperationTypeReason;
				PersistenceHandler
						.userAudit(
								I18NUserUtil
										.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
								userName,
								ipaddress,
								AuditConstants.mspClientReplicationConfigured,
								auditOperationTypeReason);
			}
			if (oldSessionRecStorageReplSetting != sessRecStorageReplSetting) {
				MSPUtil.addUpdateMSPConfigValue(
						MSPConstants.ReplicationConstants.REPLICATE_SESSION_REC_STORAGE.value,
						sessRecStorageReplSetting, "", loginUserId);
				sessRecStorageReason = sessRecStorageReplSetting ? I18NUserUtil
						.getMsg("java.admin.ClientReplication_Session_Rec_Storage_Sync_Enabled")
						: sessRecStorageReason;
				PersistenceHandler
						.userAudit(
								I18NUserUtil
										.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
								userName,
								ipaddress,
								AuditConstants.mspClientReplicationConfigured,
								sessRecStorageReason);
			}
			if (oldWinLocAccLoginRestriction != winLocAccLoginRestriction) {
				MSPUtil.addUpdateMSPConfigValue(
						MSPConstants.ReplicationConstants.REPLICATE_WIN_LOC_ACC_LOGIN_RESTRICTION.value,
						winLocAccLoginRestriction, "", loginUserId);
				winLocAccLoginRestrictionReason = winLocAccLoginRestriction ? I18NUserUtil
						.getMsg("java.admin.ClientReplication_WinLocAccLoginRestriction_Sync_Enabled")
						: winLocAccLoginRestrictionReason;
				PersistenceHandler
						.userAudit(
								I18NUserUtil
										.getMsg("java.CustomImportResourcesAction.Not_Applicable"),
								userName,
								ipaddress,
								AuditConstants.mspClientReplicationConfigured,
								winLocAccLoginRestrictionReason);
			}
			
			
			/* Add/Update new values to DB - end */
		} catch (Exception e) {
			// Reaching here means processing stopped partway through. Settings handled before the
			// failure are not rolled back by this method.
			msg = I18NUserUtil
					.getMsg("java.admin.ClientReplication_Setting_Failure_Message");
		}

		return msg;
	}

	
	/**
	 * Converts each element to Long through its toString form. A null or empty array gives an
	 * empty list, and the result is never null. A null or non-numeric element ends the loop;
	 * elements converted before it are kept, and the exception is only logged.
	 */
	public static ArrayList<Long> getLongArrayListFromObjArray(Object[] objArray)
			throws Exception {
		ArrayList<Long> idLongList = new ArrayList<Long>();
		try {
			if ((objArray != null) && (objArray.length > 0)) {
				Long id = null;
				for (Object element : objArray) {
					// An element whose text is not a whole number throws here, and the outer catch
					// takes over.
					id = new Long(element.toString());
					idLongList.add(id);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return idLongList;
	}

	/**
	 * Parses each string as a Long. A null or empty array gives an empty list, and the result is
	 * never null. Parse errors are logged per element instead of stopping the loop, so the output
	 * has one entry per input element.
	 */
	public static ArrayList<Long> getLongArrayList(String[] idStrArray)
			throws Exception {
		ArrayList<Long> idLongList = new ArrayList<Long>();
		try {
			if ((idStrArray != null) && (idStrArray.length > 0)) {
				Long id = null;
				for (String element : idStrArray) {
					try {
						id = Long.valueOf(element);
					} catch (Exception e) {
						log.log(Level.FINEST, e.getMessage(), e);
					}
					idLongList.add(id);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return idLongList;
	}

	
}
