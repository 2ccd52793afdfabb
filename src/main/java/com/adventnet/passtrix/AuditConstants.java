/*
 * Resolves a long list of message keys to text once, when the class is initialized, by passing
 * each fixed key literal to getI18NMsg. getI18NMsg asks I18NUtil for the text and, if that lookup
 * throws, prints the stack trace and returns the key itself. The results sit in public static
 * String fields for other code to read. Eight final date-pattern strings, an array listing them in
 * order, and the AuditType enum supply fixed values that need no lookup. Apart from that array, no
 * initializer reads another field, so the only ordering that matters is that all lookups finish
 * during class initialization.
 */
package com.adventnet.passtrix;

import com.adventnet.passtrix.utils.I18NUtil;

import java.util.ResourceBundle;

/**
 * Has only static members and declares no constructor, so Java supplies a public no-argument one.
 * An instance would carry no state; every value is reached through the class itself.
 */
public class AuditConstants
{
    /**
     * Every non-final String field in this class is filled by a one-argument getI18NMsg call in
     * its initializer. The JVM runs these initializers once, top to bottom, when the class is
     * first initialized, even if several threads touch it at the same moment. That happens, for
     * example, on the first read of any such field or the first call to getI18NMsg. So reading
     * accountModificationFailed also resolves every other key in the class at that point.
     */
    public static String accountModificationFailed = getI18NMsg("java.AuditConstants.Account_Modification_Failed");
    /**
     * If I18NUtil.getMsg throws for this key, getI18NMsg prints the trace and returns its
     * argument. resourceModificationFailed would then hold the literal
     * "java.AuditConstants.Resource_Modification_Failed" rather than a resolved text. A caller
     * can't tell the two apart except by comparing against the key.
     */
    public static String resourceModificationFailed = getI18NMsg("java.AuditConstants.Resource_Modification_Failed");
    /**
     * Each initializer is a separate getI18NMsg call with its own try/catch. An exception while
     * resolving queryReportCreated therefore doesn't stop class initialization, and
     * queryReportDeleted and every later field are still looked up.
     */
    public static String queryReportCreated = getI18NMsg("java.AuditConstants.Query_Report_Created");
    public static String queryReportDeleted = getI18NMsg("java.AuditConstants.Query_Report_Deleted");
    /**
     * The key is passed exactly as written; nothing here derives a key from a field name. Renaming
     * queryReportModified leaves its lookup unchanged, while editing the literal changes which
     * entry is requested.
     */
    public static String queryReportModified = getI18NMsg("java.AuditConstants.Query_Report_Modifed");
    /**
     * This literal and the one used for externalRecordedSessionLocation share the start
     * "java.AuditConstants.external_rec_sessions" but are different strings. They are two
     * independent lookups that may resolve to different texts.
     */
    public static String externalRecordedSessionLocationStatus = getI18NMsg("java.AuditConstants.external_rec_sessions_location_status");

    /**
     * From here on many keys start with something other than "java.AuditConstants.". The prefix is
     * only part of the literal; getI18NMsg gives it no special handling, so keys from any prefix
     * can sit side by side in this class.
     */
    public static String reportCategoryDeleted = getI18NMsg("java.BulkAccessControlAction.Report_Category_Deleted");
    public static String reportCategoryAdded = getI18NMsg("java.BulkAccessControlAction.Report_Category_Added");
    public static String accessControlChanged = getI18NMsg("java.BulkAccessControlAction.Access_Control_Changed");
	/**
	 * These fields are public static but not final, so they are not compile-time constants. Other
	 * classes read their current value at run time, and an assignment made anywhere after
	 * initialization is what every later reader sees.
	 */
	public static String accessControlChangeFailed = getI18NMsg("java.BulkAccessControlAction.Access_Control_Change_failed");
	public static String accessControlApproverChanged = getI18NMsg("java.BulkAccessControlAction.Access_Control_Approver_Changed");
	public static String accessControlDeactivated = getI18NMsg("java.AuditConstants.Access_Control_Deactivated");
	/**
	 * Only an exception triggers the fallback to the key. If I18NUtil.getMsg returns null for a
	 * key without throwing, getI18NMsg passes that null through, and a field such as accountAdded
	 * would stay null.
	 */
	public static String accountAdded = getI18NMsg("java.AddResourceAction.Account_Added");
	public static String accountDeleted = getI18NMsg("java.PersistenceHandler.Account_Deleted");
	public static String accountModified = getI18NMsg("java.PersistenceHandler.Account_Modified");
	public static String accountUserGroupShareChanged = getI18NMsg("java.EventLoggingUtils.Account_User_Group_Share_Changed");
	public static String accountUserShareChanged = getI18NMsg("java.EventLoggingUtils.Account_User_Share_Changed");
    /**
     * Keys for related fields don't share one prefix. Added and Modified here use
     * "java.AutoLogonHelperController.", Approved and Suspended use "java.AuditConstants.", and
     * Deleted uses "java.PMPUtils.". To find a field's entry, search for the full literal rather
     * than a common stem.
     */
    public static String autoLogonHelperAdded = getI18NMsg("java.AutoLogonHelperController.Auto_Logon_Helper_Added");
    public static String autoLogonHelperApproved = getI18NMsg("java.AuditConstants.Auto_Logon_Helper_Approved");
    public static String autoLogonHelperDeleted = getI18NMsg("java.PMPUtils.Auto_Logon_Helper_Deleted");
    public static String autoLogonHelperModified = getI18NMsg("java.AutoLogonHelperController.Auto_Logon_Helper_Modified");
    public static String autoLogonHelperSuspended = getI18NMsg("java.AuditConstants.Auto_Logon_Helper_Suspended");
    public static String certificateChanged = getI18NMsg("java.ResourceUtils.Certificate_Changed");
	public static String eMailTemplateModified = getI18NMsg("java.AuditConstants.EMail_Template_Modified");
	public static String accessControlTemplateModified = getI18NMsg("java.AuditConstants.AccessControl_Template_Modified");
	public static String eventLoggingConfigurationModified = getI18NMsg("java.EventLoggingUtils.Event_Logging_Configuration_Modified");
	/**
	 * Each failing lookup prints one stack trace through printStackTrace while the class is being
	 * initialized. A widespread lookup problem therefore shows up as a burst of traces at the
	 * class's first use, not when a particular field is later read.
	 */
	public static String fileRetrieved = getI18NMsg("java.AuditConstants.File_Retrieved");
	public static String highAvailabilityAlive = getI18NMsg("java.HAUtils.High_Availability_Alive");
	public static String highAvailabilityFailed = getI18NMsg("java.HAUtils.High_Availability_Failed");
    public static String importFailed = getI18NMsg("java.CustomImportResourcesAction.Import_Failed");
    public static String importResourceFailed = getI18NMsg("java.ImportResourcesAction.Import_Resource_failed");
    public static String integrityCheckScheduleChanged = getI18NMsg("java.AuditConstants.Integrity_Check_Schedule_Changed");
	/**
	 * The literal "java.AuditConstants.Key_Retrieved" differs from the one used by
	 * userAccountkeyRetrieved, "java.AuditConstants.KeyRetrieved", only by an underscore. Keys are
	 * matched as exact strings, so these are separate lookups.
	 */
	public static String keyRetrieved = getI18NMsg("java.AuditConstants.Key_Retrieved");
	public static String licenseRetrieved = getI18NMsg("java.AuditConstants.License_Retrieved");
	public static String passwordApproved = getI18NMsg("java.AuditConstants.Password_Approved");
	public static String passwordChangeFailed = getI18NMsg("java.ChangePassword.Password_Change_Failed");
	public static String passwordChanged = getI18NMsg("java.ReportUtil.Password_Changed");
	public static String passwordCheckedIn = getI18NMsg("java.CheckoutTimeout.Password_Checked_In");
	public static String passwordCheckedOut = getI18NMsg("java.AuditConstants.Password_Checked_Out");
	public static String passwordRequestCanceled = getI18NMsg("java.AuditConstants.Password_Cancel_password_request");
    public static String passwordRequestCancelationFailed = getI18NMsg("java.AuditConstants.Password_Cancel_password_request_failed");
    /**
     * A dotted, lowercase key such as "java.resource.password.checkout.fails" goes through exactly
     * the same call as the underscore-style keys around it. Dots and underscores are just
     * characters in the string handed to I18NUtil.getMsg.
     */
    public static String passwordCheckOutFailed = getI18NMsg("java.resource.password.checkout.fails");
	public static String passwordPolicyAdded = getI18NMsg("java.PasswordSetting.Password_Policy_Added");
	public static String passwordPolicyDeleted = getI18NMsg("java.AuditConstants.Password_Policy_Deleted");
	public static String passwordPolicyModified = getI18NMsg("java.EditRule.Password_Policy_Modified");
	public static String passwordRejected = getI18NMsg("java.VoidPasswordRequest.Password_Rejected");
    public static String passwordRetrieveFailed = getI18NMsg("java.AuditConstants.Password_Retrieve_Failed");
    public static String passwordRequested = getI18NMsg("java.AuditConstants.Password_Requested");
	public static String passwordResetListenerAdded = getI18NMsg("java.ListenerDetailsController.Password_Reset_Listener_Added");
	public static String passwordResetListenerApproved = getI18NMsg("java.AuditConstants.Password_Reset_Listener_Approved");
	public static String passwordResetListenerDeleted = getI18NMsg("java.PMPUtils.Password_Reset_Listener_Deleted");
	public static String passwordResetListenerInvoked = getI18NMsg("java.AuditConstants.Password_Reset_Listener_Invoked");
	public static String passwordResetListenerModified = getI18NMsg("java.ListenerDetailsController.Password_Reset_Listener_Modified");
	public static String passwordResetListenerSuspended = getI18NMsg("java.AuditConstants.Password_Reset_Listener_Suspended");
	/**
	 * Apart from the date-format array, no initializer reads another field of this class. Fields
	 * can be added, removed or reordered without changing any resolved value; only the order of
	 * the lookups, and of any printed traces, follows the order of the text.
	 */
	public static String passwordRetrieved = getI18NMsg("java.PMPUtils.Password_Retrieved");
	public static String policyChanged = getI18NMsg("java.PersistenceHandler.Policy_Changed");
    public static String resourceAdded = getI18NMsg("java.PersistenceHandler.Resource_Added");
	public static String resourceAdditionFailed = getI18NMsg("java.AuditConstants.Resource_Addition_Failed");
	public static String resourceDeleted = getI18NMsg("java.PersistenceHandler.Resource_Deleted");
	public static String resourceExported = getI18NMsg("java.ExportGroupResources.Resource_Exported");
	public static String resourceGroupAdded = getI18NMsg("java.AddGroupByCriteria.Resource_Group_Added");
	public static String resourceGroupDeleted = getI18NMsg("java.AuditConstants.Resource_Group_Deleted");
	public static String resourceGroupModified = getI18NMsg("java.EditResourceGroup.Resource_Group_Modified");
	public static String resourceGroupShareChanged = getI18NMsg("java.EventLoggingUtils.Resource_Group_Share_Changed");
	public static String resourceGroupUserGroupShareChanged = getI18NMsg("java.EventLoggingUtils.Resource_Group_User_Group_Share");
	public static String resourceModified = getI18NMsg("java.PersistenceHandler.Resource_Modified");
	public static String resourceTransfered = getI18NMsg("java.ChangeResourceOwner.Resource_Transfered");
	public static String resourceUserGroupShareChanged = getI18NMsg("java.EventLoggingUtils.Resource_User_Group_Share_Changed");
	public static String resourceUserShareChanged = getI18NMsg("java.EventLoggingUtils.Resource_User_Share_Changed");
	/**
	 * The values are fixed once the class is initialized. A later change in what I18NUtil.getMsg
	 * would return for scheduledTaskPasswordChanged or any other key isn't picked up unless code
	 * reassigns the field.
	 */
	public static String scheduledTaskPasswordChanged = getI18NMsg("java.ScheduledTaskUtil.Scheduled_Task_Password_Changed");
	public static String serviceAccountPasswordChanged = getI18NMsg("java.ServiceAccountReset.Service_Account_Password_Changed");
	public static String customReportCreated = getI18NMsg("java.AuditConstants.Custom_Report_Created");
	public static String customReportDeleted = getI18NMsg("java.AuditConstants.Custom_Report_Deleted");
	public static String customReportModified = getI18NMsg("java.AuditConstants.Custom_Report_Modifed");
	public static String offlineAccessConfigured = getI18NMsg("java.AuditConstants.Offline_Access_Configured");
	public static String offlineFileSynced = getI18NMsg("java.AuditConstants.Offline_File_Synced");
	public static String offlineFileSyncFailed = getI18NMsg("java.AuditConstants.Offline_File_Sync_Failed");
	public static String offlineFileDeleted = getI18NMsg("java.AuditConstants.Offline_File_Deleted");
	public static String offlineFileDeleteFailed = getI18NMsg("java.AuditConstants.Offline_File_Delete_Failed");
	public static String encryptionKeyRotated = getI18NMsg("java.AuditConstants.Encryption_Key_Rotated");
	public static String encryptionKeyRotationFailed = getI18NMsg("java.AuditConstants.Encryption_Key_Rotation_Failed");
    public static String encryptionKeyLocationChanged = getI18NMsg("java.AuditConstants.Encryption_Key_Location_Changed");
    /**
     * The share texts come as given/revoked pairs for three levels here, with a fourth pair
     * (RemoteAppOnlyShare) further down. Each member of a pair is its own lookup, so adding
     * another level means adding both fields, each with its own key.
     */
    public static String readOnlyShareGiven = getI18NMsg("java.AuditConstants.ReadOnlyShare_Given");
	public static String readOnlyShareRevoked = getI18NMsg("java.AuditConstants.ReadOnlyShare_Revoked");
	public static String readWriteShareGiven = getI18NMsg("java.AuditConstants.ReadWriteShare_Given");
	public static String readWriteShareRevoked = getI18NMsg("java.AuditConstants.ReadWriteShare_Revoked");
	public static String manageShareGiven = getI18NMsg("java.AuditConstants.ManageShare_Given");
	public static String manageShareRevoked = getI18NMsg("java.AuditConstants.ManageShare_Revoked");
	public static String passwordTriggered = getI18NMsg("java.AuditConstants.Password_Reset_Triggered");
    public static String passwordResetDropped = getI18NMsg("java.AuditConstants.Password_Reset_Dropped");
    public static String passwordVerified = getI18NMsg("java.AuditConstants.Password_Verified");
    public static String passwordVerifyFailed = getI18NMsg("java.AuditConstants.Password_Verify_Failed");
    public static String globalTreeModified = getI18NMsg("java.AuditConstants.GlobalTreeModified");
    public static String mobileAccessEnabled = getI18NMsg("java.AuditConstants.Mobile_Access_Enabled"); 
    public static String mobileAccessDisabled = getI18NMsg("java.AuditConstants.Mobile_Access_Disabled");
    public static String addonAccessEnabled = getI18NMsg("java.AuditConstants.Addon_Access_Enabled");
    public static String addonAccessDisabled = getI18NMsg("java.AuditConstants.Addon_Access_Disabled");
    public static String customListenerClassAdded = getI18NMsg("java.AuditConstants.Custom_Listener_Class_added"); 
    public static String customListenerClassDeleted = getI18NMsg("java.AuditConstants.Custom_Listener_Class_deleted"); 
    public static String customListenerClassAdditionFailed = getI18NMsg("java.AuditConstants.Custom_Listener_Class_addition_failed"); 
    /**
     * Keys beginning with "jsp." are resolved by the same getI18NMsg path as the "java." ones.
     * Their prefix doesn't route them to a different bundle inside this class.
     */
    public static String landingServerAdded = getI18NMsg("jsp.xmlhttp.AjaxResponse.Landing_Server_Added");
    public static String landingServerModified = getI18NMsg("jsp.xmlhttp.AjaxResponse.Landing_Server_Modified");
	public static String landingServerDeleted = getI18NMsg("java.AuditConstants.Landing_Server_Deleted");
	public static String landingServerResAssociation= getI18NMsg("java.AuditConstants.ResourceAssociatedWithLandingServer");
	public static String landingServerResDissociation= getI18NMsg("java.AuditConstants.ResourceDissociatedWithLandingServer");
    public static String accessForbidden = getI18NMsg("java.AuditConstants.Access_Forbidden");
    public static String resourceExportFailed = getI18NMsg("java.AuditConstants.Resource_Export_Failed");
    public static String autoSubmitBookmarkletDisabled = getI18NMsg("java.AutoLogonHelperUtil.Auto_Submit_Bookmarklet_Disabled");
    public static String autoSubmitBookmarkletEnabled = getI18NMsg("java.AutoLogonHelperUtil.Auto_Submit_Bookmarklet_Enabled");
    public static String landingServerMapAdded = getI18NMsg("java.AuditConstants.Landing_Server_Map_added");
    public static String landingServerMapModified = getI18NMsg("java.AuditConstants.Landing_Server_Map_modified");
    public static String landingServerMapDeleted = getI18NMsg("java.AuditConstants.Landing_Server_Map_deleted");
    public static String privateKeyConfiguredForAccount = getI18NMsg("java.AuditConstants.Private_key_configured_for_account"); 
    public static String accountAddedRemotely = getI18NMsg("java.PersistenceHandler.Account_Added_Remotely");
    public static String accountNotAddedRemotely = getI18NMsg("java.RemoteUserAccountHandler.Account_Not_Added_Remotely");
    public static String autoLogonConfigured = getI18NMsg("java.BulkAutoLogon.Auto_Logon_Configured");
    public static String autoLogonConfigureFailed = getI18NMsg("java.BulkAutoLogon.Auto_Logon_Configuration_Update_Failed"); 
    public static String remoteSyncDetailsUpdateSuccess = getI18NMsg("java.BulkSyncDetails.Remote_Sync_Details_Update_Success");
    public static String remoteSyncDetailsUpdateFailed = getI18NMsg("java.BulkSyncDetails.Remote_Sync_Details_Update_Failed");
    public static String importedFromActiveDirectory = getI18NMsg("java.ResourceUtils.Imported_from_Active_Directory");
    public static String passwordActionsConfigurationModified = getI18NMsg("jsp.AjaxResponse.Password_Actions_Configuration_Modified");
    public static String passwordActionsConfigured = getI18NMsg("jsp.AjaxResponse.Password_Actions_Configured");
    public static String resourceTransferFailed = getI18NMsg("java.AuditConstants.Resource_transfer_failed"); 
    public static String defaultPolicySet = getI18NMsg("java.AuditConstants.Default_policy_set");
    public static String defaultOsTypeSet = getI18NMsg("java.AuditConstants.Default_ostype_set");
    public static String resTypeFilterConfigured = getI18NMsg("java.AuditConstants.ResourceType_Filter_Configured");
    public static String sessionJoined = getI18NMsg("java.AuditConstants.Session_Joined");
    public static String sessionTerminated = getI18NMsg("java.AuditConstants.Session_Terminated");
    public static String resourceGroupTransfered = getI18NMsg("java.ChangeResourceGroupOwner.ResourceGroup_Transfered");
    public static String passwordEntered = getI18NMsg("java.PMPUtils.Password_Entered");	
    /**
     * credentialRetrieveFailed, credentialResetApproved and credentialResetDropped use lowercase
     * key segments. Because keys are matched exactly, "credential_retrieve_failed" is not
     * interchangeable with a capitalised spelling.
     */
    public static String credentialRetrieveFailed = getI18NMsg("java.AuditConstants.credential_retrieve_failed");
    public static String credentialResetApproved = getI18NMsg("java.AuditConstants.credential_reset_approved");
    public static String credentialResetDropped = getI18NMsg("java.AuditConstants.credential_reset_dropped");
    public static String passwordChangeApproved = getI18NMsg("java.AuditConstants.Password_Change_Approved");
    public static String passwordChangeDropped = getI18NMsg("java.AuditConstants.Password_Change_Dropped");	
    public static String sessionPlayback = getI18NMsg("java.AuditConstants.Session_Playback");	
    public static String chatHistory = getI18NMsg("java.AuditConstants.Chat_History");	
    public static String resourceTypeAdded = getI18NMsg("java.AuditConstants.ResourceType_Added");
    public static String resourceTypeModified =  getI18NMsg("java.AuditConstants.ResourceType_Modified");
    public static String resourceTypeDeleted =  getI18NMsg("java.AuditConstants.ResourceType_Deleted");
    public static String failoverServiceAlive = getI18NMsg("java.AuditConstants.FailoverService_Alive");
    public static String failoverServiceDown = getI18NMsg("java.AuditConstants.FailoverService_Down");
    public static String failoverServiceEnabled = getI18NMsg("java.AuditConstants.FailoverService_Enabled");
    public static String failoverServiceDisabled = getI18NMsg("java.AuditConstants.FailoverService_Disabled");
    public static String cryptographyMigrated = getI18NMsg("java.AuditConstants.Cryptography_Migrated");
    public static String migrateCryptographyFailed =  getI18NMsg("java.AuditConstants.Migrate_Cryptography_Failed");
    public static String scheduleEnabled =  getI18NMsg("java.ScheduleListTransformer.schedule_enabled");
    public static String scheduleDisabled =  getI18NMsg("java.ScheduleListTransformer.schedule_disabled");
    public static String scheduleDeleted =  getI18NMsg("java.ScheduleListTransformer.schedule_deleted");
    public static String scheduleTransfered = getI18NMsg("java.ScheduleListTransformer.schedule_transfered");
    /**
     * scheduleCreated and scheduleModified pass the same literals that userscheduleCreated and
     * userscheduleModified pass further down, so each pair comes from identical getI18NMsg calls.
     * Editing one literal without the other makes the pair diverge.
     */
    public static String scheduleCreated =  getI18NMsg("jsp.ViewScheduleDetails.schedule_created");
    public static String scheduleModified =  getI18NMsg("jsp.ViewScheduleDetails.schedule_Modified");
    public static String scheduleNameModified =  getI18NMsg("jsp.ViewScheduleDetails.schedule_Name_Modified");
    public static String scheduleTimeModified = getI18NMsg("jsp.ViewScheduleDetails.schedule_Time_Modified");
    public static String userScheduleNameModified =  getI18NMsg("jsp.ViewScheduleDetails.User_schedule_Name_Modified");
    public static String userScheduleTimeModified = getI18NMsg("jsp.ViewScheduleDetails.User_schedule_Time_Modified");
    public static String licenseApplied = getI18NMsg("java.AuditConstants.License_Applied");
    
    public static String appPoolAccountPasswordChanged = getI18NMsg("java.ServiceAccountReset.IIS_AppPool_Account_Password_Changed");
    /**
     * These three keys, "java.SSHPrivateKey_Changed_Approved",
     * "java.SSHPrivateKey_Changed_Dropped" and "java.SSHPrivateKey_Addedd_successfully", have no
     * dot-separated class segment after "java.". They are still just literal keys passed unchanged
     * to the lookup.
     */
    public static String privateKeyChangeApproved = getI18NMsg("java.SSHPrivateKey_Changed_Approved");
    public static String privateKeyChangeDropped = getI18NMsg("java.SSHPrivateKey_Changed_Dropped");
    public static String privateKeyAdded = getI18NMsg("java.SSHPrivateKey_Addedd_successfully");
    public static String iisWebconfigPasswordChanged = getI18NMsg("java.fetchiiswebsite.IIS_Webconf_ChangePwd");
    public static String iisWebconfigPasswordChangedFailed = getI18NMsg("java.fetchiiswebsite.IIS_Webconf_ChangePwd_Fail");
    public static String iisWebconfigFailed = getI18NMsg("java.fetchiiswebsite.IIS_Webconf_Fail");
    public static String autoLogonSessionStart=getI18NMsg("java.AuditConstants.AutoLogon_Session_Start");
    public static String autoLogonSessionEnd=getI18NMsg("java.AuditConstants.AutoLogon_Session_End");
    /**
     * userAccountkeyRetrieved, keyPassphraseRetrieved and userAccountKeyDownloaded each use keys
     * distinct from keyRetrieved's above. Any of them can fall back to its raw key independently
     * of the others.
     */
    public static String userAccountkeyRetrieved = getI18NMsg("java.AuditConstants.KeyRetrieved");
    public static String keyPassphraseRetrieved = getI18NMsg("java.AuditConstants.keyPassphraseRetrieved");
    public static String userAccountKeyDownloaded = getI18NMsg("java.AuditConstants.KeyDownloaded");
    public static String groupPasswordResetTriggered = getI18NMsg("java.AuditConstants.group_password_reset_trigger");
    /**
     * The sdbms fields use "java.audit.sdbms." keys for node state (offline, online, restored,
     * deleted) and for modification. Success and failure forms, for example "modified" and
     * "modified.failed", are separate entries and separate fields.
     */
    public static String sdbmsNodeFailed = getI18NMsg("java.audit.sdbms.node.offline");
    public static String sdbmsNodeOnline = getI18NMsg("java.audit.sdbms.node.online");
    public static String sdbmsNodeRestored = getI18NMsg("java.audit.sdbms.node.restored");
    public static String singleDBMultiServerModified = getI18NMsg("java.audit.sdbms.modified");
    public static String singleDBMultiServerModifyFailed = getI18NMsg("java.audit.sdbms.modified.failed");
    public static String singleDBMultiServerDeleted = getI18NMsg("java.audit.sdbms.node.deleted");
    public static String singleDBMultiServerDeleteFailed = getI18NMsg("java.audit.sdbms.node.deleted.failed");
    public static String remoteAppOnlyShareGiven = getI18NMsg("java.AuditConstants.RemoteAppOnlyShare_Given");
	public static String remoteAppOnlyShareRevoked = getI18NMsg("java.AuditConstants.RemoteAppOnlyShare_Revoked");
	public static String ticketIDValidated = getI18NMsg("java.AuditConstants.TicketID_Validated_Successfully");
	public static String ticketIDValidationFailed = getI18NMsg("java.AuditConstants.TicketID_Validation_Failed");
	
	/**
	 * The agent fields that follow use "java.AuditConstants.agent." keys, with segments that mix
	 * dots and underscores such as "agent.installation_Failed". The whole string is the key, so
	 * both separators must match exactly.
	 */
	public static String agentInstalled = getI18NMsg("java.AuditConstants.agent.installed");
	public static String agentInstallationFailed = getI18NMsg("java.AuditConstants.agent.installation_Failed");
	public static String agentResourceAdded = getI18NMsg("java.AuditConstants.agent.Resource_Added");
	public static String agentModulesModified = getI18NMsg("java.AuditConstants.agent.Agent_Modules_Modified");
    public static String agentUserConfigured = getI18NMsg("java.AuditConstants.agent.User_Agent_Configured");
    public static String remoteHostSuccess = getI18NMsg("java.AuditConstants.Remote_Host_Success");
    public static String remoteHostFailed = getI18NMsg("java.AuditConstants.Remote_Host_Failure");
    public static String remoteHostTestSuccess = getI18NMsg("java.AuditConstants.Remote_Host_Test_Success");
    public static String remoteHostTestFailed = getI18NMsg("java.AuditConstants.Remote_Host_Test_Failure");
    public static String remoteHostDisabled = getI18NMsg("java.AuditConstants.Remote_Host_Disabled");
    public static String amsLicenseExpired= getI18NMsg("java.AuditConstants.Ams_License_Expired");
	/**
	 * The post- and pre-reset listener blocks each have Triggered, DownloadFailed, Downloaded,
	 * ExecutionFailed and Executed fields, and the pre block adds Invoked. Each field has its own
	 * key, so a missing text affects only that one field.
	 */
	public static String postPasswordResetListenerTriggered = getI18NMsg("java.AuditConstants.Post_Password_Reset_Listener_Triggered");
	public static String postPasswordResetListenerDownloadFailed = getI18NMsg("java.AuditConstants.Post_Password_Reset_Listener_Download_Failed");
	public static String postPasswordResetListenerDownloaded = getI18NMsg("java.AuditConstants.Post_Password_Reset_Listener_Downloaded");
	public static String postPasswordResetListenerExecutionFailed = getI18NMsg("java.AuditConstants.Post_Password_Reset_Listener_Execution_Failed");
    public static String postPasswordResetListenerExecuted = getI18NMsg("java.AuditConstants.Post_Password_Reset_Listener_Executed");
    public static String prePasswordResetListenerTriggered = getI18NMsg("java.AuditConstants.Pre_Password_Reset_Listener_Triggered");
    public static String prePasswordResetListenerDownloadFailed = getI18NMsg("java.AuditConstants.Pre_Password_Reset_Listener_Download_Failed");
    public static String prePasswordResetListenerDownloaded = getI18NMsg("java.AuditConstants.Pre_Password_Reset_Listener_Downloaded");
    public static String prePasswordResetListenerExecutionFailed = getI18NMsg("java.AuditConstants.Pre_Password_Reset_Listener_Execution_Failed");
    public static String prePasswordResetListenerExecuted = getI18NMsg("java.AuditConstants.Pre_Password_Reset_Listener_Executed");
    public static String prePasswordResetListenerInvoked = getI18NMsg("java.AuditConstants.Pre_Password_Reset_Listener_Invoked");
    public static String totpRetrieved = getI18NMsg("java.AuditConstants.TOTP_Retrieved");
    
    /**
     * Trash-related fields use "java.TrashHandler." keys. Field and key names don't always line
     * up, for example resourceMovedToTrash reads "Resource_Trashed", so locate an entry by the
     * literal in the initializer rather than by the field name.
     */
    public static String resourceMovedToTrash = getI18NMsg("java.TrashHandler.Resource_Trashed");
    public static String resourceMoveToTrashFailed = getI18NMsg("java.TrashHandler.Resource_Move_To_Trash_Failed");
    public static String accountMovedToTrash = getI18NMsg("java.TrashHandler.Account_Trashed");
    public static String accountMovedToTrashRemotely = getI18NMsg("java.TrashHandler.Account_Trashed_Remotely");
    public static String resourceRestoredFromTrash = getI18NMsg("java.TrashHandler.Resource_Restored");
    public static String resourceRestoredFromTrashFailed = getI18NMsg("java.TrashHandler.Resource_Restore_Failed");
    public static String accountRestoredFromTrash = getI18NMsg("java.TrashHandler.Account_Restored");
    public static String resourceDeletedFromTrash = getI18NMsg("java.TrashHandler.Trash_Resource_Deleted");
    public static String accountDeletedFromTrash = getI18NMsg("java.TrashHandler.Trash_Account_Deleted");
    public static String emptyTrash = getI18NMsg("java.TrashHandler.Empty_Trash");
    public static String passwordRetrivedFromTrash = getI18NMsg("java.TrashHandler.Password_Retrived_From_Trash");
    public static String userTrashDeleted = getI18NMsg("java.TrashHandler.User_Trash_Deleted");
    public static String userMovedToTrash = getI18NMsg("java.TrashHandler.User_Moved_To_Trash");
    public static String userMoveToTrashFailed = getI18NMsg("java.TrashHandler.User_Move_To_Trash_Failed");
    public static String userRestoredFromTrash = getI18NMsg("java.TrashHandler.User_Restored_From_Trash");
    public static String userDeletedFromTrash = getI18NMsg("java.TrashHandler.User_Deleted_From_Trash");
    public static String userDeleteFromTrashFailed = getI18NMsg("java.TrashHandler.User_Deleted_From_Trash_Failed");

    /**
     * userRestoreFailed's key "java.TrashHandler.User_Restore_From_Trash_Failed" differs from
     * userRestoredFromTrash's key only in its Restore and Failed parts. Each resolves on its own.
     */
    public static String userRestoreFailed = getI18NMsg("java.TrashHandler.User_Restore_From_Trash_Failed");
    
	public static String passwordResetHandlerAdded = getI18NMsg("java.AddResetHandlerDetails.Password_Reset_Handler_Added");
	public static String passwordResetHandlerApproved = getI18NMsg("java.AuditConstants.Password_Reset_Handler_Approved");
	/**
	 * passwordResetHandlerDeleted resolves "java.PasswordResetUtil.ResetHandler_is_deleted", while
	 * Added and Modified use "java.AddResetHandlerDetails." and Approved, Suspended and Invoked
	 * use "java.AuditConstants.". This family spans three prefixes.
	 */
	public static String passwordResetHandlerDeleted = getI18NMsg("java.PasswordResetUtil.ResetHandler_is_deleted");
	public static String passwordResetHandlerModified = getI18NMsg("java.AddResetHandlerDetails.Password_Reset_Handler_Modified");
	public static String passwordResetHandlerSuspended = getI18NMsg("java.AuditConstants.Password_Reset_Handler_Suspended");
	
	public static String passwordResetHandlerInvoked = getI18NMsg("java.AuditConstants.Password_Reset_Handler_Invoked");
	public static String systemConfigurationModified = getI18NMsg("java.AuditConstants.System_Configuration_Modification");
	/**
	 * The role fields all use "java.role.audit." keys. The outcomes created, modified, deleted,
	 * approved, rejected, denied and their failed forms each get their own field, so callers
	 * choose the exact outcome text rather than composing it.
	 */
	public static String roleCreated = getI18NMsg("java.role.audit.Role_created");
	public static String roleCreationFailed = getI18NMsg("java.role.audit.Role_creation_failed");
	public static String roleModified = getI18NMsg("java.role.audit.Role_modified");
	public static String roleModificationFailed = getI18NMsg("java.role.audit.Role_modification_failed");
	public static String roleDeleted = getI18NMsg("java.role.audit.Role_deleted");
	public static String roleDeletionFailed = getI18NMsg("java.role.audit.Role_deletion_failed");
	public static String roleCreationApproved = getI18NMsg("java.role.audit.Role_creation_approved");
    public static String roleCreationRejected = getI18NMsg("java.role.audit.Role_creation_rejected");
    public static String roleModificationApproved = getI18NMsg("java.role.audit.Role_modification_approved");
    public static String roleModificationDenied = getI18NMsg("java.role.audit.Role_modification_denied");
    public static String roleCreationApprovedFailed = getI18NMsg("java.role.audit.Role_creation_approved_failed");
    public static String roleCreationRejectedFailed = getI18NMsg("java.role.audit.Role_creation_rejected_failed");
    public static String roleModificationApprovedFailed = getI18NMsg("java.role.audit.Role_modification_approved_failed");
    /**
     * roleModificationRejectedFailed resolves the key ending "Role_modification_denied_failed".
     * Its field name and key wording differ, and only the literal decides which text it holds.
     */
    public static String roleModificationRejectedFailed = getI18NMsg("java.role.audit.Role_modification_denied_failed"); 
    public static String roleFilterEnabled = getI18NMsg("java.role.audit.Role_filter_enabled");
    public static String roleFilterDisabled = getI18NMsg("java.role.audit.Role_filter_disabled");
    public static String roleFilterChanged = getI18NMsg("java.role.audit.Role_filter_changed");
    public static String roleFilterChangeFailed = getI18NMsg("java.role.audit.Role_filter_change_failed");
    public static String rebrand = getI18NMsg("jsp.admin.admin.Rebrand");
    
    /**
     * From here, keys such as "java.EditAPIUser.Access_Scope_Changed" and
     * "java.UserAuditConfiguration.Audit_Configuration_Modified" are looked up exactly like the
     * rest. A lookup that throws leaves that raw string in the field.
     */
    public static String helpdeskSettings = getI18NMsg("java.AuditConstants.helpdesk_settings");
    public static String accessScopeChanged = getI18NMsg("java.EditAPIUser.Access_Scope_Changed");
    public static String auditConfigurationModified = getI18NMsg("java.UserAuditConfiguration.Audit_Configuration_Modified");
    public static String generalsettingchanged = getI18NMsg("java.PMPUtils.General_setting_changed");
    
    public static String exportsettingchanged = getI18NMsg("java.PMPUtils.Export_setting_changed");
    public static String exportsettingchangedFailed = getI18NMsg("java.PMPUtils.Export_setting_changed_failed");
    public static String exportPasswordRetrieved = getI18NMsg("java.export_password_retrieved");
    public static String harmfulContentEntered = getI18NMsg("java.Passwords.Harmful_Content_Entered");
    public static String urlPatternMissmatch = getI18NMsg("java.Passwords.Url_Pattern_Mismatch");
    
    public static String messagePosted = getI18NMsg("java.MessageBoardUtils.Message_Posted");
    public static String ownershipchangeFailed = getI18NMsg("java.ChangeResourceOwner.Ownership_change_Failed");
    public static String ownershipchanged = getI18NMsg("java.ChangeOwner.Ownership_changed");
    public static String roleChanged  = getI18NMsg("java.AuditConstants.Role_Changed");
    public static String sSHDServerStarted  = getI18NMsg("java.AuditConstants.SSHD_Server_Started");
    public static String sSHDServerStopped  = getI18NMsg("java.AuditConstants.SSHD_Server_Stopped");
    
    public static String twofactorAuthenticationDisabled = getI18NMsg("java.AuditConstants.Twofactor_Authentication_Disabled");
    public static String twofactorAuthenticationEnabled = getI18NMsg("java.AuditConstants.Twofactor_Authentication_Enabled");
    public static String twofactorAuthenticationModified = getI18NMsg("java.AuditConstants.Twofactor_Authentication_Modified");
    /**
     * The user fields that follow cover each sign-in source with a separate key, for example PMP,
     * AD, LDAP, Azure AD, Radius, smart card, SAML and QR further down. Nothing in this class
     * chooses among them; the field that is read decides the text.
     */
    public static String userAdded = getI18NMsg("java.ImportUsersAction.User_Added");
    public static String userAdditionFailed = getI18NMsg("java.AddUser.User_Addition_Failed");
    public static String userAuthenticationChanged = getI18NMsg("java.ChangeUserAuth.User_Authentication_Changed");
    public static String userAuthenticationFailed = getI18NMsg("java.AuditConstants.User_Authentication_Failed");
    public static String userAuthenticationSuccess = getI18NMsg("java.AuditConstants.User_Authentication_Success");
    public static String userDeleted = getI18NMsg("java.ReportUtil.User_Deleted");
    public static String userGroupAdded = getI18NMsg("java.AuditConstants.User_Group_Added");
    public static String userGroupDeletionFailed = getI18NMsg("java.AuditConstants.User_Group_Deletion_Failed");
    public static String userGroupDeleted = getI18NMsg("java.AuditConstants.User_Group_Deleted");
    public static String userGroupModified = getI18NMsg("java.AuditConstants.User_Group_Modified");
    public static String usergroupsettingChanged = getI18NMsg("java.PMPUtils.User_group_setting_Changed");
    public static String userimportfromActiveDirectoryFailed = getI18NMsg("java.ActiveDirectoryUtil.User_import_from_Active_Directory");
    public static String userimportfromAzureADFailed = getI18NMsg("java.AzureADUtil.User_Imported_from_Azure_AD_Failed");
    public static String userimportfromLDAPFailed = getI18NMsg("java.LDAPImport.User_import_from_LDAP_Failed");
    public static String userImported = getI18NMsg("java.ReportUtil.User_Imported");
    public static String userImportedfromActiveDirectory = getI18NMsg("java.ActiveDirectoryUtil.User_Imported_from_Active_Directory");
    public static String userImportedfromAzureAD = getI18NMsg("java.AzureADUtil.User_Imported_from_Azure_AD");
    public static String userImportedfromLDAP = getI18NMsg("java.LDAPImport.User_Imported_from_LDAP");
    /**
     * userLoggedin uses a "java.ChartController." key while the source-specific variants use
     * "java.AuditConstants." keys. The generic and specific forms are unrelated lookups.
     */
    public static String userLoggedin = getI18NMsg("java.ChartController.User_Logged_in");
    public static String userLoggedinPMP  = getI18NMsg("java.AuditConstants.User_Logged_in_PMP");
    public static String userLoggedinAD  = getI18NMsg("java.AuditConstants.User_Logged_in_AD");
    public static String userLoggedinLDAP  = getI18NMsg("java.AuditConstants.User_Logged_in_LDAP");
    public static String userLoggedinAzureAD  = getI18NMsg("java.AuditConstants.User_Logged_in_AzureAD");
    public static String userLoggedinRadius  = getI18NMsg("java.AuditConstants.User_Logged_in_Radius");
    public static String userLoggedout = getI18NMsg("java.DMNotificationListener.User_Logged_out");
    public static String userModified = getI18NMsg("java.EditAPIUser.User_Modified");
    public static String personalsettingchanged = getI18NMsg("java.I18NUtil.Personal_setting_changed");
    public static String userLoggedinSmartCard  = getI18NMsg("java.AuditConstants.User_Logged_in_Smart_Card");
    public static String userLoggedinSAML  = getI18NMsg("java.AuditConstants.User_Logged_in_SAML_SSO");
    public static String superAdminSettingChanged  = getI18NMsg("java.AuditConstants.SuperAdmin_Setting_Changed");
    public static String autologonDenied  = getI18NMsg("java.PMPAPIUtils.AutoLogonDenied");
    public static String userDeletionFailed  = getI18NMsg("java.AuditConstants.User_Deletion_Failed");
    public static String userLoginEnabled  = getI18NMsg("java.AuditConstants.User_Login_Enabled");
    public static String userLoginDisabled  = getI18NMsg("java.AuditConstants.User_Login_Disabled");
    public static String resetPersonalPassphrase  = getI18NMsg("java.personal.ResetPassphrase_Audit");
    public static String inactiveUserLocking = getI18NMsg("java.auditconstant.inactiveUserLockingSchedule");
    public static String sessionRecordingEnabled = getI18NMsg("java.AuditConstants.SessionRecordingEnabled");
    public static String sessionRecordingDisabled = getI18NMsg("java.AuditConstants.SessionRecordingDisabled");
    public static String gatewayServiceEnabled= getI18NMsg("java.AuditConstants.gatewayServiceEnabled");
    public static String gatewayServiceDisabled= getI18NMsg("java.AuditConstants.gatewayServiceDisabled");
    public static String sshAutoLogonEnabled = getI18NMsg("java.AuditConstants.sshAutoLogonEnabled");
    public static String sshAutoLogonDisabled = getI18NMsg("java.AuditConstants.sshAutoLogonDisabled");
    
    /**
     * The authenticator-setup fields resolve "jsp.admin.twofactor." keys, except
     * localPasswordReset, which uses "jsp.admin.authenticator_setup". That literal sits outside
     * the twofactor segment and is a separate entry.
     */
    public static String googleAuthenticatorSetup  = getI18NMsg("jsp.admin.twofactor.authenticator_setup");
    public static String yubiKeyAuthenticatorSetup  = getI18NMsg("jsp.admin.twofactor.yubikey_authenticator_setup");
    public static String oktaVerifyAuthenticatorSetup  = getI18NMsg("jsp.admin.twofactor.authenticator_okta_setup");
    public static String microsoftAuthenticatorSetup  = getI18NMsg("jsp.admin.twofactor.authenticator_ms_setup");
    public static String oneAuthenticatorSetup  = getI18NMsg("jsp.admin.twofactor.authenticator_oneauth_setup");
    public static String oracleAuthenticatorSetup  = getI18NMsg("jsp.admin.twofactor.authenticator_oracleauth_setup");
    public static String localPasswordReset= getI18NMsg("jsp.admin.authenticator_setup");
    public static String sqlAutoLogonEnabled = getI18NMsg("java.AuditConstants.sqlAutoLogonEnabled");
    public static String sqlAutoLogonDisabled = getI18NMsg("java.AuditConstants.sqlAutoLogonDisabled");
    
    /**
     * Organization keys use "java.organization." except the manage-permission pair, which uses
     * "java.user.organization.", and importOrganizationFailed, which uses
     * "java.ImportOrganizationsAction.". A search limited to one prefix would miss some of them.
     */
    public static String addOrganizationSuccess  = getI18NMsg("java.organization.Add_Organization_Success");
    public static String addOrganizationFailed  = getI18NMsg("java.organization.Add_Organization_Failed");
    public static String editOrganizationSuccess  = getI18NMsg("java.organization.Edit_Organization_Success");
    public static String editOrganizationFailed  = getI18NMsg("java.organization.Edit_Organization_Failed");
    public static String manageOrganizationSuccess  = getI18NMsg("java.organization.Manage_Organization_Success");
    public static String managePermissionAdded  = getI18NMsg("java.user.organization.Manage_Permission_Added");
    public static String managePermissionRemoved  = getI18NMsg("java.user.organization.Manage_Permission_Removed");
    public static String manageOrganizationApproved  = getI18NMsg("java.organization.Manage_Organization_Approved");
    public static String manageOrganizationRejected  = getI18NMsg("java.organization.Manage_Organization_Rejeced");
    public static String deleteOrganization  = getI18NMsg("java.organization.Delete_Organization");
    public static String deleteOrganizationFailed  = getI18NMsg("java.organization.Delete_Organization_Failed");
    public static String importOrganizationFailed  = getI18NMsg("java.ImportOrganizationsAction.Org_Addition_Failed");
    
    public static String enabledSamlSSOAuthentication = getI18NMsg("java.AuditConstants.enabled_saml_sso");
    public static String disabledSamlSSOAuthentication = getI18NMsg("java.AuditConstants.disabled_saml_sso");
    
    public static String mspClientReplicationConfigured = getI18NMsg("java.organizations.client.replication.Configured");
    public static String mspClientReplicationTriggered = getI18NMsg("java.organizations.client.replication.Triggered"); 
    
    public static String externalRecordedSessionLocation = getI18NMsg("java.AuditConstants.external_rec_sessions");
    public static String exportRecordedSessionsFromDB = getI18NMsg("java.AuditConstants.export_rec_sessions_from_db");
    
    /**
     * userscheduleCreated and userscheduleModified repeat scheduleCreated's and scheduleModified's
     * literals exactly. After initialization each pair holds the result of two identical lookups
     * made at slightly different moments.
     */
    public static String userscheduleCreated =  getI18NMsg("jsp.ViewScheduleDetails.schedule_created");
    public static String userscheduleModified =  getI18NMsg("jsp.ViewScheduleDetails.schedule_Modified");
    /**
     * domianDetailsModified and domianDetailsDeleted use the key stem "jsp.DomianDetails.",
     * spelled as in the field names. The lookup uses the literal exactly as written.
     */
    public static String domianDetailsModified = getI18NMsg("jsp.DomianDetails.Modified");
    public static String domianDetailsDeleted = getI18NMsg("jsp.DomianDetails.Deleted");
    public static String securitySettingsUpdated = getI18NMsg("java.Audit.security_settings_updated");
    public static String breachSettingsUpdated =  getI18NMsg("java.Audit.breach_settings_updated");
    public static String securitySettingsFailed = getI18NMsg("java.Audit.security_settings_update_Failed");
    public static String breachSettingsFailed =  getI18NMsg("java.Audit.breach_settings_update_Failed");
    public static String agentKeyCopied = getI18NMsg("java.agent.Agent_key_copied");
    public static String welcomeMsgEnabled = getI18NMsg("java.AuditConstants.SessionWelcomeMsgEnabled");
    public static String welcomeMsgDisabled = getI18NMsg("java.AuditConstants.SessionWelcomeMsgDisabled");
    public static String recStatusEnabled = getI18NMsg("java.AuditConstants.SessionRecordingStatusEnabled");
    public static String recStatusDisabled = getI18NMsg("java.AuditConstants.SessionRecordingStatusDisabled");
    public static String welcomeMsgUpdated = getI18NMsg("java.AutoLogonHelperUtil.Session_welomeMessage_Updated");
    
    public static String agentDisassociated = getI18NMsg("java.audit.ManageAgents.Agents_Disassociation_Success");
    public static String agentDisassociationFailed  = getI18NMsg("java.audit.ManageAgents.Agents_Disassociation_Failed");
    public static String agentAssociated  = getI18NMsg("java.audit.ManageAgents.Agents_Association_Success");
    public static String agentAssociationFailed  = getI18NMsg("java.audit.ManageAgents.Agents_Association_Failed");
    public static String agentDeleted = getI18NMsg("java.audit.ManageAgents.Agents_Deletion_Success");
    public static String agentDeletionFailed = getI18NMsg("java.audit.ManageAgents.Agents_Deletion_Failed");
    
    /**
     * The REST API and SDK access fields come in enable/disable pairs whose keys sit under
     * different stems, "java.DisableApiAccess.", "java.EnableApiAccess." and "java.admin.sdk.".
     * The pairing exists only through the field names.
     */
    public static String restAPIAccessBlocked  = getI18NMsg("java.DisableApiAccess.Disable_Api_Access");
    public static String restAPIAccessUnblocked  = getI18NMsg("java.EnableApiAccess.Enable_Api_Access");
    public static String sdkAccessEnabled  = getI18NMsg("java.admin.sdk.sdkAccessEnabled");
    public static String sdkAccessDisabled  = getI18NMsg("java.admin.sdk.sdkAccessDisabled");
    
    public static String sdkPolicyAdded = getI18NMsg("java.sdk.auditOperationType.SdkPolicyAdded");
    public static String sdkPolicyModified = getI18NMsg("java.sdk.auditOperationType.SdkPolicyModified");
    public static String sdkPolicyDeleted = getI18NMsg("java.sdk.auditOperationType.SdkPolicyDeleted");
    public static String sdkApplicationDeleted  = getI18NMsg("java.sdk.auditOperationType.SdkApplicationDeleted");
    public static String roleChangeFailed = getI18NMsg("java.role.audit.role_change_failed");
    /**
     * The schedule-name fields take their keys from several prefixes, for example
     * "java.PasswordRotationTask." for both the AD group sync and the backup schedule. A field's
     * key prefix doesn't indicate which field group it belongs to.
     */
    public static String aDGroupSyncSchedule = getI18NMsg("java.PasswordRotationTask.AD_Group_Sync_Schedule");
    public static String aDUserSyncSchedule = getI18NMsg("java.ADGroupsSyncTask.AD_User_Sync_Schedule");
    public static String azureADUserSyncSchedule = getI18NMsg("java.AzureADGroupsSyncTask.Azure_AD_User_Sync_Schedule");
    public static String backupSchedule = getI18NMsg("java.PasswordRotationTask.Backup_Schedule");
    public static String bulkPasswordReset = getI18NMsg("java.BulkPasswordChangeUtil.Bulk_Password_Reset");
    public static String notificationSchedule = getI18NMsg("java.PasswordNotificationTask.Notification_Schedule");
    public static String passwordIntegrityCheck = getI18NMsg("java.DemandCheckTask.Password_Integrity_Check");
    public static String passwordResetSchedule = getI18NMsg("java.PasswordRotationTask.Password_Reset_Schedule");
    public static String reportSchedule = getI18NMsg("java.AuditUtils.Report_Schedule");
    public static String resourceAuditPurgeSchedule = getI18NMsg("java.AuditUtils.Resource_Audit_Purge_Schedule");
    public static String recordedSessionsAuditPurgeSchedule = getI18NMsg("java.AuditUtils.Recorded_Sessions_Audit_Purge_Schedule");
    public static String taskAuditPurgeSchedule = getI18NMsg("java.AuditUtils.Task_Audit_Purge_Schedule");
    public static String userAuditPurgeSchedule = getI18NMsg("java.AuditUtils.User_Audit_Purge_Schedule");
    public static String ldapUserSyncSchedule = getI18NMsg("java.LDAPUserSyncTask.LDAP_User_Sync_Schedule");
    public static String exportGroupSchedule = getI18NMsg("java.ExportGroupPasswordsTask.Export_Group_Schedule");
    public static String accountDiscoverySchedule = getI18NMsg("java.GroupAccountDiscoveryTask.Account_Discovery_Schedule_audit");
    public static String bulkAccountDiscovery = getI18NMsg("java.GroupAccountDiscoveryTask.Bulk_Account_Discovery");
    public static String scheduledDiscovery = getI18NMsg("java.PersistenceHandler.Scheduled_Resource_Discovery_Completed");
    public static String discoverDomainAccountsSchedule=getI18NMsg("java.resource.domainaccount.schedule");
    public static String usersAlreadyImported=getI18NMsg("java.resource.domainaccount.schedule.users.already.imported");
    /**
     * The "pmp.mid." keys in this group are resolved through the same getI18NMsg call as every
     * other field. Only the key literal distinguishes them.
     */
    public static String copyFailed = getI18NMsg("pmp.mid.Copy_Failed");//NO I18N
    public static String moveFailed = getI18NMsg("pmp.mid.Move_Failed");//NO I18N
    public static String adResourceSyncDeleted = getI18NMsg("pmp.mid.AD_Resource_Sync_Deleted");//NO I18N
    public static String adUserSyncDeleted = getI18NMsg("pmp.mid.AD_User_Sync_Deleted");//NO I18N
    public static String ldapServerConfigured = getI18NMsg("pmp.mid.LDAP_Server_Configured");//NO I18N
    public static String resourceGroupDemandCheckTriggered = getI18NMsg("java.AuditConstants.Resource_Group_DemandCheck_Triggered");
    public static String ldapServerConfigurationFailed = getI18NMsg("pmp.mid.LDAP_Server_Configured_Failed");//NO I18N
    
    /**
     * The twelve month names are separate fields, not an array, so turning a month number into a
     * name (3 into march, say) is left to whoever reads them. A failed lookup would leave january
     * holding "month.January".
     */
    public static String january = getI18NMsg("month.January");
    public static String february = getI18NMsg("month.February");
    public static String march = getI18NMsg("month.March");
    public static String april = getI18NMsg("month.April");
    public static String may = getI18NMsg("month.May");
    public static String june = getI18NMsg("month.June");
    public static String july = getI18NMsg("month.July");
    public static String august = getI18NMsg("month.August");
    public static String september = getI18NMsg("month.September");
    public static String october = getI18NMsg("month.October");
    public static String november = getI18NMsg("month.November");
    public static String december = getI18NMsg("month.December");
    
	/**
	 * The discovery fields use "java.PersistenceHandler." keys for profile and task events, each
	 * with a failed counterpart. Every one is an independent lookup, so one missing entry doesn't
	 * affect its pair.
	 */
	public static String discoveryProfileAdded = getI18NMsg("java.PersistenceHandler.Discovery_Profile_Added");
	public static String discoveryProfileAdditionFalied = getI18NMsg("java.PersistenceHandler.Discovery_Profile_Addition_Failed");
	public static String discoveryProfileDeleted = getI18NMsg("java.PersistenceHandler.Discovery_Profile_Deleted");
	public static String discoveryProfileDeletionFailed = getI18NMsg("java.PersistenceHandler.Discovery_Profile_Deletion_Failed");
	public static String discoveryProfileEdited = getI18NMsg("java.PersistenceHandler.Discovery_Profile_Edited");
	public static String discoveryProfileEditingFailed = getI18NMsg("java.PersistenceHandler.Discovery_Profile_Editing_Failed");
	public static String discoveryTaskAdded = getI18NMsg("java.PersistenceHandler.Discovery_Task_Added");
	public static String discoveryTaskAdditionFailed = getI18NMsg("java.PersistenceHandler.Discovery_Task_Addition_Failed");
	public static String discoveryTaskDeleted = getI18NMsg("java.PersistenceHandler.Discovery_Task_Deleted");
	public static String discoveryTaskDeletionFailed = getI18NMsg("java.PersistenceHandler.Discovery_Task_Deletion_Failed");
	public static String discoveryTaskCompleted = getI18NMsg("java.PersistenceHandler.Discovery_Task_Completed");
	public static String discoveryTaskStopped = getI18NMsg("java.PersistenceHandler.Discovery_Task_Stopped");
	public static String discoveryTaskResumed = getI18NMsg("java.PersistenceHandler.Discovery_Task_Resumed");
	public static String discoveryTaskStopFailed = getI18NMsg("java.PersistenceHandler.Discovery_Task_Stop_Failed");
	public static String discoveryTaskResumeFailed = getI18NMsg("java.PersistenceHandler.Discovery_Task_Resume_Failed");
	public static String accountsDiscovery = getI18NMsg("java.PersistenceHandler.Accounts_Discovery");
	public static String accountsDiscoveryFailed = getI18NMsg("java.PersistenceHandler.Accounts_Discovery_Failed");
	public static String userSessionTerminated = getI18NMsg("java.UserSessions.SessionTerminated");
	public static String mspUserSwitchedToClientOrg = getI18NMsg("java.UserSessions.MSPUser_Switched.To.Client_Org");
	public static String unmappedEmailIdDeleted = getI18NMsg("java.audit.unmapped_email_deleted");
	
	public static String privacySettingUpdateSuccess = getI18NMsg("java.audit.privacy_setting_update_success");
	public static String privacySettingUpdateFailed = getI18NMsg("java.audit.privacy_setting_update_failed");
    /**
     * bulkResourceOperationTriggered uses a mixed-case segment, "BulkResourceOperation_triggered",
     * while bulkResourceGroupOperationTriggered uses an all-lowercase one. Each literal must match
     * its entry exactly.
     */
    public static String bulkResourceOperationTriggered = getI18NMsg("java.audit.BulkResourceOperation_triggered");
    public static String bulkResourceGroupOperationTriggered = getI18NMsg("java.audit.bulk_resource_group_action_triggered");
    public static String adminAuthorized = getI18NMsg("java.user.audit.admin_authorized");
    public static String adminUnauthorized = getI18NMsg("java.user.audit.admin_unauthorized");
    public static String cICDSettingsUpdated = getI18NMsg("java.AuditConstants.External_Integration_Settings_Updated");
    
    public static String cICDSettingsUpdateFailed = getI18NMsg("java.AuditConstants.External_Integration_Settings_Update_Failed");
    public static String mESettingsUpdated = getI18NMsg("java.AuditConstants.ME_Integration_Settings_Updated");
    public static String mESettingsUpdateFailed = getI18NMsg("java.AuditConstants.ME_Integration_Settings_Update_Failed");
    public static String adsspPasswordResetTriggered = getI18NMsg("java.AuditConstants.ADSSP_Reset_Trigerred");
    public static String rpaHostCheckFailed = getI18NMsg("java.AuditConstants.Robotic_Process_Integration_Host_Check_Failed");
    public static String rpaValidityFailed = getI18NMsg("java.AuditConstants.Robotic_Process_Integration_Validity_Failed");
    public static String rpaUnauthorizedAccess = getI18NMsg("java.AuditConstants.Robotic_Process_Automation_Access_Forbidden");
    /**
     * Command, command-set and sequence successes use "java.resourceAudit." keys, while their
     * errors use "java.audit." keys. Paired success and error texts therefore live under different
     * prefixes.
     */
    public static String commandAdded = getI18NMsg("java.resourceAudit.cmd.add");
    public static String commandDeleted = getI18NMsg("java.resourceAudit.cmd.delete");
    public static String commandEdited = getI18NMsg("java.resourceAudit.cmd.edit");
    public static String commandSetAdded = getI18NMsg("java.resourceAudit.cmdSet.add");
    public static String commandSetDeleted = getI18NMsg("java.resourceAudit.cmdSet.delete");
    public static String commandSetEdited = getI18NMsg("java.resourceAudit.cmdSet.edit");
    public static String commandSeqAdded = getI18NMsg("java.resourceAudit.cmdSeq.add");
    public static String commandSeqEdited = getI18NMsg("java.resourceAudit.cmdSeq.edit");
    public static String commandSeqDeleted = getI18NMsg("java.resourceAudit.cmdSeq.delete");
    public static String commandSetReplicated = getI18NMsg("java.resourceAudit.cmdSet.replicate");
    public static String commandAddError = getI18NMsg("java.audit.cmd.add.error");
    public static String commandDeleteError = getI18NMsg("java.audit.cmd.delete.error");
    public static String commandEditError = getI18NMsg("java.audit.cmd.edit.error");
    public static String commandSetAddError = getI18NMsg("java.audit.cmdSet.add.error");
    public static String commandSetDeleteError = getI18NMsg("java.audit.cmdSet.delete.error");
    public static String commandSetEditError = getI18NMsg("java.audit.cmdSet.edit.error");
    public static String commandSeqAddError = getI18NMsg("java.audit.cmdSeq.add.error");
    public static String commandSeqEditError = getI18NMsg("java.audit.cmdSeq.edit.error");
    public static String commandSeqDeleteError = getI18NMsg("java.audit.cmdSeq.delete.error");
    public static String commandSetReplicateError = getI18NMsg("java.audit.cmdSet.replicate.error");
    public static String highAvailabilityServerUpdate = getI18NMsg("java.audit.ha.server.update");
    public static String uploadSFTP = getI18NMsg("java.audit.sftp.upload");
    public static String downloadSFTP = getI18NMsg("java.audit.sftp.download");
    public static String transferSFTP = getI18NMsg("java.audit.sftp.transfer");
    public static String transferSFTPFailed = getI18NMsg("java.audit.sftp.transfer_failed");
    public static String uploadSFTPFailed = getI18NMsg("java.audit.sftp.upload_failed");
    public static String downloadSFTPFailed = getI18NMsg("java.audit.sftp.download_failed");
    /**
     * The SFTP delete and folder-create fields resolve "java.sftp." keys ending in
     * "audit_message.success" or "audit_message.failure". The upload, download and transfer fields
     * above use "java.audit.sftp." keys instead.
     */
    public static String sftpDeleteSuccess = getI18NMsg("java.sftp.remove_file.audit_message.success");
    public static String sftpDeleteFailed = getI18NMsg("java.sftp.remove_file.audit_message.failure");
    public static String remoteFolderCreated = getI18NMsg("java.sftp.create_folder.audit_message.success");
    /**
     * The elevation fields have four outcomes each: elevated, elevation failed, revoked and revoke
     * failed. The user-agent set adds partially elevated and partially delegated, each with its
     * own key.
     */
    public static String accountElevated = getI18NMsg("java.audit.acc.elevated");
    public static String accountElevationFailed = getI18NMsg("java.audit.acc.elevation.failed");
    public static String accountElevationRevoked = getI18NMsg("java.audit.acc.elevation.revoked");
    public static String accountElevationRevokeFailed = getI18NMsg("java.audit.acc.elevation.revoke.failed");
    public static String userAgentAccountElevated = getI18NMsg("java.audit.useragent.elevated");
    public static String userAgentAccountElevatedFailed = getI18NMsg("java.audit.useragent.elevatedfailed");
    public static String userAgentAccountElevationRevoked = getI18NMsg("java.audit.useragent.revoked");
    public static String userAgentAccountElevationRevokedFailed = getI18NMsg("java.audit.useragent.revokedfailed");
    public static String userAgentAccountPartiallyElevated = getI18NMsg("java.audit.useragent.partially.elevated");
    public static String userAgentAccountPartiallyDelegated = getI18NMsg("java.audit.useragent.partially.delegated");
    public static String systemSchedule = getI18NMsg("java.ViewScheduleDetails.SystemSchedule");
    public static String bulkEditOperation = getI18NMsg("java.AuditConstants.Bulk_Account_Operation_Performed");
    public static String roServerActive = getI18NMsg("java.admin.ro.rostatus_active");
    public static String roServerInActive = getI18NMsg("java.admin.ro.rostatus_inactive");
    public static String fileTransfer = getI18NMsg("jsp.scp.file.transfer");
    public static String sspeAuthorizedAppPrivilegeElevated = getI18NMsg("java.sspe.AuthorizedAppPrivilegeElevated");
    public static String sspeUnauthorizedAppElevationTriggered = getI18NMsg("java.sspe.UnauthoriedAppElevationTriggered");
    public static String userFolderCreated = getI18NMsg("java.audit.userfolder.create");
    public static String userFolderModify = getI18NMsg("java.audit.userfolder.modify");
    public static String userFolderDelete = getI18NMsg("java.audit.userfolder.delete");
    public static String remoteConnectAccessEnabled = getI18NMsg("java.AuditConstants.RemoteConnect_Access_Enabled");
    public static String remoteConnectAccessDisabled = getI18NMsg("java.AuditConstants.RemoteConnect_Access_Disabled");
    public static String unauthorizedCommandExecution = getI18NMsg("amp.audit.operation_type.unauthorized_command_execution");
    public static String linuxAgentInstalled = getI18NMsg("java.AuditConstants.linuxAgentInstalled");
    public static String linuxAgentStarted = getI18NMsg("java.AuditConstants.linuxAgentStarted");
    public static String linuxAgentStopped = getI18NMsg("java.AuditConstants.linuxAgentStopped");
    public static String linuxAgentUpdated = getI18NMsg("java.AuditConstants.linuxAgentUpdated");
    public static String passwordChangeNotifyApproved = getI18NMsg("java.AuditConstants.Password_Change_Notify_Approved");
    public static String passwordChangeNotifyFailed = getI18NMsg("java.AuditConstants.Password_Change_Notify_Failed");
    public static String resourceDBConfigurationModified = getI18NMsg("java.AuditConstants.Configuration_For_DB_Resource_Modified");
    public static String resourceDBConfigurationModifyFailed = getI18NMsg("java.AuditConstants.Configuration_For_DB_Resource_Modification_Failed");
    public static String resourceTypeDBConfigurationModified = getI18NMsg("java.AuditConstants.Configuration_For_DB_ResourceType_Modified");
    public static String resourceTypeDBConfigurationModifyFailed = getI18NMsg("java.AuditConstants.Configuration_For_DB_ResourceType_Modification_Failed");
    public static String resourceTypeDBConfigurationApproved = getI18NMsg("java.resourcetype.audit.edit_dbAttributes_approved");
    public static String resourceTypeDBConfigurationRejected = getI18NMsg("java.resourcetype.audit.edit_dbAttributes_rejected");
    public static String allowedConnectedPropertiesUpdated = getI18NMsg("java.Audit.Allowed_Connection_Properties_Updated");
    public static String allowedConnectedPropertiesUpdateFailed = getI18NMsg("java.Audit.Allowed_Connection_Properties_Update_Failed");
    public static String allowedConnectedPropertiesDeleted = getI18NMsg("java.Audit.Allowed_Connection_Properties_Deleted");
    public static String allowedConnectedPropertiesDeleteFailed = getI18NMsg("java.Audit.Allowed_Connection_Properties_Delete_Failed");
    public static String dbTypeConfRequested = getI18NMsg("java.createResourceType.DatabaseResourceType_Configuration_Requested");
    /**
     * The eight AUDIT_DATE_FORMAT_n strings are final and set from literals, so they are
     * compile-time constants. The compiler copies their values into classes that use them, and
     * reading one doesn't trigger the class initialization that runs the lookups above. Changing a
     * pattern here requires recompiling the classes that reference it.
     */
    public static final String AUDIT_DATE_FORMAT_1 = "MMM d, yyyy hh:mm aaa";
    /**
     * Formats 2 and 8 end with a space, and formats 7 and 8 have two spaces before 'at'. Those
     * characters are part of the constants, so any code that formats or parses with them sees the
     * same spacing.
     */
    public static final String AUDIT_DATE_FORMAT_2 = "MMM d, yyyy HH:mm ";
    /**
     * Formats 1, 3, 6 and 8 use "hh" together with "aaa", while 2, 4, 5 and 7 use "HH" without
     * "aaa". The pattern letters differ only in these parts and in the date layout around them.
     */
    public static final String AUDIT_DATE_FORMAT_3 = "yyyy-MM-dd hh:mm:ss aaa";
    public static final String AUDIT_DATE_FORMAT_4 = "yyyy-MM-dd HH:mm:ss";
    public static final String AUDIT_DATE_FORMAT_5 = "EEE, MMM dd, yyyy 'at' HH:mm:ss"; //NO I18N
    public static final String AUDIT_DATE_FORMAT_6 = "EEE, MMM dd, yyyy 'at' hh:mm:ss aaa"; //NO I18N
    public static final String AUDIT_DATE_FORMAT_7 = "yyyy.MM.dd  'at' HH:mm:ss z"; //NO I18N
    public static final String AUDIT_DATE_FORMAT_8 = "yyyy.MM.dd  'at' hh:mm:ss aaa z "; //NO I18N
    /**
     * The array lists the eight formats in numeric order, so index i holds
     * AUDIT_DATE_FORMAT_(i+1). For example, index 4 is AUDIT_DATE_FORMAT_5, and the array's length
     * is 8. It is the one initializer that reads other fields, and it is fine here because those
     * fields are constants.
     */
    public static final String[] AUDIT_DATE_FORMAT = new String[] { AUDIT_DATE_FORMAT_1, AUDIT_DATE_FORMAT_2, AUDIT_DATE_FORMAT_3, AUDIT_DATE_FORMAT_4,AUDIT_DATE_FORMAT_5,AUDIT_DATE_FORMAT_6,AUDIT_DATE_FORMAT_7,AUDIT_DATE_FORMAT_8 };
    /**
     * The access-policy fields below resolve like the earlier ones, even though they come after
     * the final date constants. Constant fields and lookup fields may be interleaved freely in the
     * text.
     */
    public static String accessPolicyAdded = getI18NMsg("java.AuditConstants.AccessPolicy_Added");
    public static String accessPolicyModified = getI18NMsg("java.AuditConstants.AccessPolicy_Modified");
    public static String accessPolicyApproved = getI18NMsg("java.AuditConstants.AccessPolicy_Approve");
    public static String accessPolicyRejected = getI18NMsg("java.AuditConstants.AccessPolicy_Reject");
    public static String accessPolicydeleted = getI18NMsg("java.AuditConstants.AccessPolicy_Delete");
    /**
     * The trust-score fields use separate keys for the configuration, the weightage and the
     * updated score, for both users and resources. A text for one kind doesn't stand in for
     * another.
     */
    public static String zeroTrustViolation = getI18NMsg("java.AuditConstants.ZeroTrustViolation");
    public static String resourceTrustConfiguration = getI18NMsg("java.AuditConstants.ResourceTrustScoreConfiguration");
    public static String resourceTrustScoreWeightage = getI18NMsg("java.AuditConstants.ResourceTrustScoreWeightage");
    public static String userTrustConfiguration = getI18NMsg("java.AuditConstants.UserTrustScoreConfiguration");
    public static String userTrustScoreWeightage = getI18NMsg("java.AuditConstants.UserTrustScoreWeightage");
    public static String userTrustScoreUpdated = getI18NMsg("java.AuditConstants.UserTrustScore");
    public static String resourceTrustScoreUpdated = getI18NMsg("java.AuditConstants.ResourceTrustScore");
    public static String ldapUserSync = getI18NMsg("java.LDAPImport.LDAP_Server.Import.Audit");
    public static String ldapImportDeleted = getI18NMsg("java.LDAPImport.LDAP_Server.Import.Deleted.Audit");
    public static String userLoggedinQR = getI18NMsg("java.AuditConstants.User_Logged_QR_Authentication");
    public static String qrAuthenticationFailed = getI18NMsg("java.AuditConstants.qrLogin_Failed");
    public static String bulkResourceGroupTransferTriggered = getI18NMsg("java.AuditConstants.resource_group.bulk_transfer_triggered");
    public static String resourceGroupTransferFailed = getI18NMsg("java.AuditConstants.resource_group.transfer_failed");
    public static String bulkResourceGroupTransferFailed = getI18NMsg("java.AuditConstants.resource_group.bulk_transfer_failed");
    public static String resourceDisabled = getI18NMsg("java.PersistenceHandler.Resource_Disabled");
    public static String resourceEnabled = getI18NMsg("java.PersistenceHandler.Resource_Enabled");
    public static String rcTunnelAccessEnabled = getI18NMsg("java.AuditConstants.rc_tunnelaccess_enabled");
    public static String rcTunnelAccessDisabled = getI18NMsg("java.AuditConstants.rc_tunnelaccess_disabled");
    /**
     * updateLoadPercentage resolves "java.AuditConstants.Load_Percentage_Hike". The field name and
     * key wording differ, so use the literal to find its entry.
     */
    public static String updateLoadPercentage = getI18NMsg("java.AuditConstants.Load_Percentage_Hike");
    public static String jvmMemoryHikeDetected = getI18NMsg("java.AuditConstants.JVM_Memory_Hike_Detected");

    public static String resetMessageBoard = getI18NMsg("java.reset.message.board");
    public static String configureEmailNotify = getI18NMsg("java.I18NUtil.Email_Notification_Configured");
    public static String userConnectionSettingsModified = getI18NMsg("java.I18NUtil.User_Connection_Settings_Modified");
    public static String userConnectionSettingsConfigured = getI18NMsg("java.I18NUtil.User_Connection_Settings_Configured");
    public static String transferUserAccountabilities = getI18NMsg("java.Transfer.User.Responsibilities.Success");
    public static String transferUserAccountabilitiesFailed = getI18NMsg("java.Transfer.User.Responsibilities.Failed");
    public static String securityAdvModified = getI18NMsg("java.AuditConstants.securityAdvModified");
    public static String samlServiceProviderAdded = getI18NMsg("java.admin.saml_sso.saml_sp_added");
    public static String samlServiceProviderModified = getI18NMsg("java.admin.saml_sso.saml_sp_modified");
    public static String samlServiceProviderDeleted = getI18NMsg("java.admin.saml_sso.saml_sp_deleted");
    public static String samlIdentityProviderAdded = getI18NMsg("java.admin.saml_sso.saml_idp_added");
    public static String samlIdentityProviderModified = getI18NMsg("java.admin.saml_sso.saml_idp_modified");
    public static String samlIdentityProviderDeleted = getI18NMsg("java.admin.saml_sso.saml_idp_deleted");
    public static String samlIdentityProviderConfigurationModified = getI18NMsg("java.admin.saml_sso.saml_idp_property_modified");
    /**
     * The agent job fields pair each outcome with a separate Reason key, for example
     * agentUpdateConfigJobFailed and agentUpdateConfigJobFailedReason. Both halves must resolve
     * for both texts to appear instead of raw keys.
     */
    public static String agentUpdateModuleStatusJobSuccess = getI18NMsg("java.AuditConstants.UpdateModuleStatusJob_Success");
    public static String agentUpdateModuleStatusJobFailed = getI18NMsg("java.AuditConstants.UpdateModuleStatusJob_Failed");
    public static String agentUpdateConfigJobSuccess = getI18NMsg("java.AuditConstants.UpdateConfigurationJob_Success");
    public static String agentUpdateConfigJobFailed = getI18NMsg("java.AuditConstants.UpdateConfigurationJob_Failed");
    public static String agentUpdateModuleStatusJobSuccessReason = getI18NMsg("java.AuditConstants.UpdateModuleStatusJob_Reason_Success");
    public static String agentUpdateModuleStatusJobFailedReason = getI18NMsg("java.AuditConstants.UpdateModuleStatusJob_Reason_Failed");
    public static String agentUpdateConfigJobSuccessReason = getI18NMsg("java.AuditConstants.UpdateConfigurationJob_Reason_Success");
    public static String agentUpdateConfigJobFailedReason = getI18NMsg("java.AuditConstants.UpdateConfigurationJob_Reason_Failed");
    public static String aiIntegrationEnabled = getI18NMsg("java.AuditConstants.aiIntegrationEnabled");
    public static String aiIntegrationModified = getI18NMsg("java.AuditConstants.aiIntegrationModified");
    public static String aiIntegrationDisabled = getI18NMsg("java.AuditConstants.aiIntegrationDisabled");
    public static String aiTestConnectionOperation = getI18NMsg("java.AuditConstants.aiTestConnectionOperation");
    /**
     * recordedSessionAISummary resolves "java.AuditConstants.Session_Summary", while the
     * session-summary fields further down use "java.ai." keys. The two groups don't share entries.
     */
    public static String recordedSessionAISummary = getI18NMsg("java.AuditConstants.Session_Summary");
    public static String aiIntegPrivacyNotice = getI18NMsg("java.AuditConstants.aiIntegPrivacyNotice");
    public static String applicationDetailsModified = getI18NMsg("java.ApplicationConnectionController.Application_Details_Modified");

    /**
     * The app-gateway fields cover add, modify, delete, downtime, enable, disable and resource
     * association and disassociation. Each has its own key under "java.AuditConstants.AppGateway_"
     * or "java.AuditConstants.Resource_".
     */
    public static String appGatewayAdded = getI18NMsg("java.AuditConstants.AppGateway_added");
    public static String appGatewayModified = getI18NMsg("java.AuditConstants.AppGateway_Modified");
    public static String appGatewayDeleted = getI18NMsg("java.AuditConstants.AppGateway_Deleted");
    public static String appGatewayDownTime = getI18NMsg("java.AuditConstants.AppGateway_DownTime_Alert");
    public static String appGatewayEnabled = getI18NMsg("java.AuditConstants.AppGateway_Enabled");
    public static String appGatewayDisabled = getI18NMsg("java.AuditConstants.AppGateway_Disabled");
    public static String resourceAssociatedWithAppGateway = getI18NMsg("java.AuditConstants.Resource_Associated_with_AppGateway");
    public static String resourceDisAssociatedWithAppGateway = getI18NMsg("java.AuditConstants.Resource_DisAssociated_with_AppGateway");

    public static String doNotAllowRecStorageUpdate = getI18NMsg("java.audit.operation_type.do_not_allow_rec_storage_update_in_client");
    public static String enablePamIntegInServicenow = getI18NMsg("java.AuditConstants.enablePamIntegInServicenow");
    public static String disablePamIntegInServicenow = getI18NMsg("java.AuditConstants.disablePamIntegInServicenow");
    public static String deletePamIntegInServicenow = getI18NMsg("java.AuditConstants.deletePamIntegInServicenow");
    
    public static String sensorNewWindowsSessionStarted = getI18NMsg("java.audit.sensor.new_windows_session_started");
    public static String sensorSessionMonitored = getI18NMsg("java.audit.sensor.session_is_monitored");
    public static String ephemeralAccountAddedRemotely = getI18NMsg("java.AuditConstants.Ephemeral_Account_Added_Remotely");
    public static String ephemeralAccountAddedRemotelyFailed = getI18NMsg("java.AuditConstants.Ephemeral_Account_Not_Added_Remotely");
    public static String ephemeralAccountDeletedRemotely = getI18NMsg("java.AuditConstants.Ephemeral_Account_Deleted_Remotely");
    public static String ephemeralAccountDeletedRemotelyFailed = getI18NMsg("java.AuditConstants.Ephemeral_Account_Not_Deleted_Remotely");
    /**
     * The session-summary fields use keys of the form "java.ai.<action>.operation.audit".
     * Generation, regeneration, copy and retrieval each have their own key, and most of them also
     * have a failed form.
     */
    public static String sessionSummaryGenerated = getI18NMsg("java.ai.summaryGenerated.operation.audit");
    public static String sessionSummaryGenerationFailed = getI18NMsg("java.ai.summaryGeneratedFailed.operation.audit");
    public static String sessionSummaryRegenerated = getI18NMsg("java.ai.summaryRegeneration.operation.audit");
    public static String sessionSummaryRegenerationFailed = getI18NMsg("java.ai.summaryRegenerationFailed.operation.audit");
    public static String sessionSummaryCopied = getI18NMsg("java.ai.summaryCopy.operation.audit");
    public static String sessionSummaryRetrieved = getI18NMsg("java.ai.summaryRetrieved.operation.audit");
    public static String sessionSummaryRetrievalFailed = getI18NMsg("java.ai.summaryRetrievalFailed.operation.audit");

    public static String resAdditionalFieldModified = getI18NMsg("java.audit.res.additional.field.modified");
    public static String accAdditionalFieldModified = getI18NMsg("java.audit.acc.additional.field.modified");
    /**
     * passwordExpired resolves "java.AuditConstants.localUserPasswordExpired". Like every field
     * here, it is initialized before any code outside the class can read it.
     */
    public static String passwordExpired = getI18NMsg("java.AuditConstants.localUserPasswordExpired");
    public static String concurrentLoginRestricted = getI18NMsg("java.AuditConstants.Concurrent_Login_Restricted");


    /**
     * Resolves one key through I18NUtil.getMsg and returns the text unchanged, null included. If
     * the lookup throws any Exception, it prints the stack trace and returns the key itself. Every
     * field initializer in this class uses this overload, and other code can call it with any key.
     */
    public static  String getI18NMsg(String key)
    {
        try
        {
            // Only Exception is caught. An Error thrown here propagates; inside a field
            // initializer it makes class initialization fail with ExceptionInInitializerError, and
            // any later use of the class then throws NoClassDefFoundError.
            return I18NUtil.getMsg(key);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        // Reached only when the try block threw. Returning the key gives the caller a string
        // instead of an exception, for example "month.May" in place of a translated month.
        return key;
    }
    
    /**
     * Resolves a key with substitution parameters. It first fetches I18NUtil's default resource
     * bundle and then asks I18NUtil.getMsg for the key in that bundle with the given params. An
     * exception in either step prints the trace and returns the bare key, with the params not
     * applied. None of the field initializers call this overload.
     */
    public static  String getI18NMsg(String key, String[] params)
    {
        try
        {
            // The bundle is fetched again on every call, so each call reflects what I18NUtil
            // returns at that moment. The fields above, by contrast, were resolved once at class
            // initialization.
            ResourceBundle rb = I18NUtil.getDefaultResourceBundle();
            // params is passed through unchanged. If the text comes back, whatever substitution
            // I18NUtil.getMsg performs with it is the result returned to the caller.
            return I18NUtil.getMsg(rb,key , params);
        }
        catch(Exception ex) {ex.printStackTrace();}
        return key;
    }

    /**
     * Four fixed audit categories, each carrying a string in value. For all four, value equals the
     * constant's own name; for example, UserAudit.value is "UserAudit", the same as
     * UserAudit.name(). Renaming a constant doesn't change value unless the string passed to the
     * constructor is changed too.
     */
    public enum AuditType
    {
        ResourceAudit("ResourceAudit"),
        UserAudit("UserAudit"),
        TaskAudit("TaskAudit"),
        RecordedSessionsAudit("RecordedSessionsAudit");

        /**
         * Public and final, so it is set exactly once, by the constructor, and can be read
         * directly as AuditType.TaskAudit.value.
         */
        public final String value;

        /**
         * Enum constructors can only be invoked by the constant declarations above. This one just
         * stores the given string.
         */
        private AuditType(String value)
        {
            this.value = value;
        }
    }
}
