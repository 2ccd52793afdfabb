/*
 * Registers the application's scheduled jobs as enum entries. Each entry carries a numeric type
 * id, a grouping, a per-organisation run mode, a feature role name, a workflow name, a task class
 * name and a rule for recognising the job's schedule names. Ids either come from the int constants
 * at the bottom or are one more than the previous entry's id, and the chained values agree with
 * the like-named int constants. Name rules are ScheduleDetails objects built by the assign*
 * factories in one of three formats, and each entry reaches its rule through a Supplier because
 * the enum and the outer class's static fields depend on each other during class initialisation.
 * Two static maps keyed by entry name add a display key and, for most report schedules,
 * org-specific name templates built around ORG_ID_TEMPLATE.
 */
package com.adventnet.passtrix;

import com.adventnet.passtrix.role.Roles;

import java.util.HashMap;
import java.util.function.Supplier;
import java.util.regex.Pattern;

/**
 * Holds only static members and nested types, so nothing here keeps per-instance state.
 */
public class ScheduleListConstants {
	/**
	 * Grouping stored on each ScheduleListDetails entry as its own constructor argument; it is not
	 * computed from the numeric id, so the two are kept in step by hand.
	 */
	public enum ScheduleClassification {
		SYSTEM_SCHEDULE,
		RESOURCE_GROUP_SCHEDULE,
		OTHER_USER_SCHEDULE,
		REPORT_SCHEDULE,
		ONE_FOR_ALL_USER_SCHEDULE,
		ONE_FOR_ALL_SYSTEM_SCHEDULE,
	}
	
	/**
	 * Run mode of an entry across client organisations; entries read it through
	 * isRunOnlyOnHeadServerSchedule, isOneForAllSchedule and isIndividualForAllOrgs, exactly one
	 * of which is true for a given entry.
	 */
	public enum MspScheduleType {
		INDIVIDUAL_FOR_CLIENT_ORG,
		ONE_FOR_ALL_ORG,
		RUN_ONLY_ON_HEAD_SERVER,
	}

	/**
	 * Resolves to {4, 14, 3}, the ids of DELETECUSTOMREPORT, AUDIT_COUNT_UPDATE and
	 * ARCHIVELOGFILES. As the first non-constant static field, its initialiser forces
	 * ScheduleListDetails to initialise before any *_SCHEDULE_DETAILS field below is assigned,
	 * which is why the entries hold Suppliers instead of the details objects themselves. It is a
	 * separate array from EXCLUDED_SYSTEM_SCHEDULES_IN_UI, which holds {41}.
	 */
	public static final int[] excludedSystemSchedulesInUI = {
		ScheduleListDetails.DELETECUSTOMREPORT.scheduleTypeId,
		ScheduleListDetails.AUDIT_COUNT_UPDATE.scheduleTypeId,
		ScheduleListDetails.ARCHIVELOGFILES.scheduleTypeId
	};

	/**
	 * Arguments per entry are id, classification, system flag, run mode, details supplier, feature
	 * role name, workflow name and task class name. Entries are constructed in declaration order,
	 * so a chained id such as X.scheduleTypeId+1 must name an entry declared above it. Moving the
	 * base entry below would make a simple-name reference an illegal forward reference, and a
	 * qualified one would read null during initialisation.
	 */
	public enum ScheduleListDetails {
		//SYSTEM SCHEDULES
		AGENTOPERATIONCLEANUP(SYSTEM_SCHEDULE_START,ScheduleClassification.SYSTEM_SCHEDULE, true, MspScheduleType.RUN_ONLY_ON_HEAD_SERVER,() -> AGENTOPERATIONCLEANUP_SCHEDULE_DETAILS, Roles.FeatureRole.get("PasswordAgent").roleName, "AgentOperationCleanup", "com.adventnet.passtrix.tasks.AgentOperationCleanupTask"), //No I18N
		/**
		 * Chained from AGENTOPERATIONCLEANUP, whose id is SYSTEM_SCHEDULE_START (1), so this gets
		 * 1 + 1 = 2, the same as the int constant APIKEYEXPIRY.
		 */
		APIKEYEXPIRY(AGENTOPERATIONCLEANUP.scheduleTypeId+1, ScheduleClassification.SYSTEM_SCHEDULE, true, MspScheduleType.RUN_ONLY_ON_HEAD_SERVER, () -> APIKEYEXPIRY_SCHEDULE_DETAILS, Roles.FeatureRole.get("API_REST_API").roleName, "APIKeyExpiry", "com.adventnet.passtrix.tasks.APIkeyExpiryNotification"), //No I18N
		/**
		 * Gets 2 + 1 = 3; this id is one of the three collected into excludedSystemSchedulesInUI.
		 */
		ARCHIVELOGFILES(APIKEYEXPIRY.scheduleTypeId+1, ScheduleClassification.SYSTEM_SCHEDULE, true, MspScheduleType.RUN_ONLY_ON_HEAD_SERVER, () -> ARCHIVELOGFILES_SCHEDULE_DETAILS, Roles.FeatureRole.get("AllUsers").roleName, "archive-task1", "com.adventnet.taskengine.logging.LogArchiveScheduler"), //No I18N
		/**
		 * Gets 4 and runs per client org, unlike its neighbours, which run only on the head
		 * server.
		 */
		DELETECUSTOMREPORT(ARCHIVELOGFILES.scheduleTypeId+1, ScheduleClassification.SYSTEM_SCHEDULE, true, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG, () -> DELETECUSTOMREPORT_SCHEDULE_DETAILS, Roles.FeatureRole.get("CustomReport").roleName, "CustomReportDeleteWorkFlow", "com.adventnet.passtrix.tasks.CustomReportDeleteTask"),  //No I18N
		DATABASEBACKUP(DELETECUSTOMREPORT.scheduleTypeId+1, ScheduleClassification.SYSTEM_SCHEDULE, true, MspScheduleType.RUN_ONLY_ON_HEAD_SERVER, () -> DATABASEBACKUP_SCHEDULE_DETAILS, Roles.FeatureRole.get("DBBackUp").roleName, "FWBackupTask", "com.adventnet.taskengine.backup.DbBackupTask"), //No I18N
		/**
		 * Ends the chained system block at 6; the next system entry jumps to 12 by reading a named
		 * int constant.
		 */
		LICENSEEXPIRY(DATABASEBACKUP.scheduleTypeId+1, ScheduleClassification.SYSTEM_SCHEDULE, true, MspScheduleType.RUN_ONLY_ON_HEAD_SERVER, () -> LICENSEEXPIRY_SCHEDULE_DETAILS, Roles.FeatureRole.get("AllUsers").roleName, "PMPLicenseExpiry", "com.adventnet.passtrix.tasks.LicenseExpiryTask"), //No I18N
		
		/**
		 * Inside this enum body the simple name OUTOFSYNC denotes the enum entry itself, so the
		 * int id 12 has to be reached through the qualified ScheduleListConstants.OUTOFSYNC; the
		 * same applies to every entry below that reads a like-named int.
		 */
		OUTOFSYNC(ScheduleListConstants.OUTOFSYNC, ScheduleClassification.SYSTEM_SCHEDULE, true, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG, () -> OUTOFSYNC_SCHEDULE_DETAILS, Roles.FeatureRole.get("PasswordVerification").roleName, "PMPReportWorkFlow", "com.adventnet.passtrix.tasks.PMPReportTask"), //No I18n
		/**
		 * Shares workflow name and task class with OUTOFSYNC; only the id (13), feature role and
		 * schedule name rule tell the two apart.
		 */
		PASSWORD_EXPIRY(ScheduleListConstants.PASSWORD_EXPIRY, ScheduleClassification.SYSTEM_SCHEDULE, true, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG, () -> PASSWORD_EXPIRY_SCHEDULE_DETAILS, Roles.FeatureRole.get("Report_Basic_Utils").roleName, "PMPReportWorkFlow", "com.adventnet.passtrix.tasks.PMPReportTask"), //No I18N
		/**
		 * Gets 14 and is also listed in excludedSystemSchedulesInUI.
		 */
		AUDIT_COUNT_UPDATE(ScheduleListConstants.AUDIT_COUNT_UPDATE, ScheduleClassification.SYSTEM_SCHEDULE, true, MspScheduleType.RUN_ONLY_ON_HEAD_SERVER, () -> AUDIT_COUNT_UPDATE_SCHEDULE_DETAILS,Roles.FeatureRole.get("Audit").roleName, "PMPAuditCountUpdate", "com.adventnet.passtrix.tasks.AuditCountUpdateTask"), //No I18N
		
		//RESOURCE GROUP SCHEDULES
		GRP_PASSWD_RESET_PRENOTIFICATION(RESOURCE_GROUP_SCHEDULE_START,ScheduleClassification.RESOURCE_GROUP_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG,() -> GRP_PASSWD_RESET_PRENOTIFICATION_SCHEDULE_DETAILS, Roles.FeatureRole.get("PasswordReset_Schedule").roleName, "PasswordRotationNotificationWorkFlow", "com.adventnet.passtrix.tasks.PasswordRotationNotifyTask"), //No I18N
		/**
		 * Gets 101 + 1 = 102. Its name rule and the pre-notification rule above share the prefix
		 * "Group_", so their regex patterns are what separate them.
		 */
		GRP_PASSWD_ROTATION(GRP_PASSWD_RESET_PRENOTIFICATION.scheduleTypeId+1, ScheduleClassification.RESOURCE_GROUP_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG, () -> GRP_PASSWD_ROTATION_SCHEDULE_DETAILS,Roles.FeatureRole.get("PasswordReset_Schedule").roleName, "PasswordRotationWorkFlow", "com.adventnet.passtrix.tasks.PasswordRotationTask"), //No I18N
		EXPRT_GRP_PASSWD(GRP_PASSWD_ROTATION.scheduleTypeId+1, ScheduleClassification.RESOURCE_GROUP_SCHEDULE,false,MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG, () -> EXPRT_GRP_PASSWD_SCHEDULE_DETAILS, Roles.FeatureRole.get("ExportPassword_EncrytedHTML_Schedule").roleName, "ExportGroupPasswordsWorkFlow", "com.adventnet.passtrix.tasks.ExportGroupPasswordsTask"), //No I18N
		GRP_ACCOUNT_DISCOVERY(EXPRT_GRP_PASSWD.scheduleTypeId+1, ScheduleClassification.RESOURCE_GROUP_SCHEDULE,false,MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG, () -> GRP_ACCOUNT_DISCOVERY_SCHEDULE_DETAILS, Roles.FeatureRole.get("UserAccount_Discover").roleName, "GroupAccountDiscovery", "com.adventnet.passtrix.tasks.GroupAccountDiscoveryTask"), //No I18N
		/**
		 * Gets 105. It and the next entry share workflow name and task class, and differ only in
		 * id and name prefix.
		 */
		RES_GRP_INTEGRITY_CHECK(GRP_ACCOUNT_DISCOVERY.scheduleTypeId+1, ScheduleClassification.RESOURCE_GROUP_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG, () -> RES_GRP_INTEGRITY_CHECK_SCHEDULE_DETAILS, Roles.FeatureRole.get("PasswordVerification").roleName, "ResourceGroupDemandCheckFlow", "com.adventnet.passtrix.tasks.ResGrpDemandCheckTask"), //No I18N
		RES_GRP_INTEGRITY_CHECK_SCH(RES_GRP_INTEGRITY_CHECK.scheduleTypeId+1, ScheduleClassification.RESOURCE_GROUP_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG, () -> RES_GRP_INTEGRITY_CHECK_SCH_SCHEDULE_DETAILS, Roles.FeatureRole.get("PasswordVerification").roleName, "ResourceGroupDemandCheckFlow", "com.adventnet.passtrix.tasks.ResGrpDemandCheckTask"), //No I18N

		//OTHER USER SCHEDULES
		MESSAGE_BOARD(ScheduleListConstants.MESSAGE_BOARD, ScheduleClassification.OTHER_USER_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG, () -> MESSAGE_BOARD_SCHEDULE_DETAILS, Roles.FeatureRole.get("MessageBoard").roleName, "Message_Board", "com.adventnet.passtrix.tasks.ClearMessageBoard"), //No I18N
		/**
		 * Gets 204 + 1 = 205, which equals the int constant AD_SYNC.
		 */
		AD_SYNC_USER_SYNC(MESSAGE_BOARD.scheduleTypeId+1, ScheduleClassification.OTHER_USER_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG, () -> AD_SYNC_USER_SYNC_SCHEDULE_DETAILS, Roles.FeatureRole.get("ActiveDirectory").roleName, "ADSyncWorkFlow", "com.adventnet.passtrix.tasks.ADGroupsSyncTask"), //No I18N
		/**
		 * Also chained from MESSAGE_BOARD, so it gets 205 as well. A search by id alone therefore
		 * finds two entries, which share a workflow name and task class and differ in feature role
		 * and name pattern.
		 */
		AD_SYNC_RES_SYNC(MESSAGE_BOARD.scheduleTypeId+1, ScheduleClassification.OTHER_USER_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG, () -> AD_SYNC_RES_SYNC_SCHEDULE_DETAILS, Roles.FeatureRole.get("ActiveDirectory_Resource_Sync").roleName, "ADSyncWorkFlow","com.adventnet.passtrix.tasks.ADGroupsSyncTask"), //No I18N
		/**
		 * Chained from AD_SYNC_RES_SYNC, so 205 + 1 = 206, matching the int constant LDAP_SYNC.
		 */
		LDAP_SYNC(ScheduleListDetails.AD_SYNC_RES_SYNC.scheduleTypeId+1, ScheduleClassification.OTHER_USER_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG, () -> LDAP_SYNC_SCHEDULE_DETAILS, Roles.FeatureRole.get("LDAPServer_Sync").roleName, "LDAPUserSyncWorkFlow", "com.adventnet.passtrix.tasks.LDAPUserSyncTask"), //No I18n
		AZUREAD_SYNC(ScheduleListDetails.LDAP_SYNC.scheduleTypeId+1, ScheduleClassification.OTHER_USER_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG, () -> AZUREAD_SYNC_SCHEDULE_DETAILS, Roles.FeatureRole.get("AzureAD").roleName, "AzureADSyncWorkFlow", "com.adventnet.passtrix.tasks.AzureADGroupSyncTask"), //No I18N
		RECORDED_SESSIONS_AUDIT_PURGE(ScheduleListDetails.AZUREAD_SYNC.scheduleTypeId+1, ScheduleClassification.OTHER_USER_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG, () -> RECORDED_SESSIONS_AUDIT_PURGE_SCHEDULE_DETAILS, Roles.FeatureRole.get("Audit").roleName, "Recorded_Sessions_Audit_Purge", "com.adventnet.passtrix.tasks.RecordedSessionsAuditPurge"), //No I18N
		/**
		 * Gets 209, the last id in the chained other-user block.
		 */
		SCHEDULE_ACCOUNT_DISCOVERY(ScheduleListDetails.RECORDED_SESSIONS_AUDIT_PURGE.scheduleTypeId+1, ScheduleClassification.OTHER_USER_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG, () -> SCHEDULE_ACCOUNT_DISCOVERY_SCHEDULE_DETAILS, Roles.FeatureRole.get("Resource_Discover").roleName, "ScheduleAccountDiscovery", "com.adventnet.passtrix.tasks.ScheduleAccountDiscoveryTask"), //No I18N

		//REPORT SCHEDULES
		PASS_ACTIVITY(REPORT_SCHEDULE_START, ScheduleClassification.REPORT_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG,() -> PASS_ACTIVITY_SCHEDULE_DETAILS, Roles.FeatureRole.get("Report_PasswordActivityReport").roleName, "PMPReportScheduleWorkFlow", "com.adventnet.passtrix.tasks.PMPReportScheduleTask"), //No I18N
		/**
		 * Chained from PASS_ACTIVITY (REPORT_SCHEDULE_START, 301), so 302. Each report entry below
		 * adds one in turn, ending at 327 for UNSHARED_PASS.
		 */
		PASS_INTEGRITY(PASS_ACTIVITY.scheduleTypeId+1, ScheduleClassification.REPORT_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG,() -> PASS_INTEGRITY_SCHEDULE_DETAILS,Roles.FeatureRole.get("Report_PasswordIntegrityReport").roleName, "PMPReportScheduleWorkFlow", "com.adventnet.passtrix.tasks.PMPReportScheduleTask"),  //No I18N
		ACCESS_CONTROL(PASS_INTEGRITY.scheduleTypeId+1, ScheduleClassification.REPORT_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG, () -> ACCESS_CONTROL_SCHEDULE_DETAILS,Roles.FeatureRole.get("Report_AccessControlReport").roleName, "PMPReportScheduleWorkFlow", "com.adventnet.passtrix.tasks.PMPReportScheduleTask"),  //No I18N
		USER_ACCESS(ACCESS_CONTROL.scheduleTypeId+1, ScheduleClassification.REPORT_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG,() -> USER_ACCESS_SCHEDULE_DETAILS,Roles.FeatureRole.get("Report_UserAccessReport").roleName, "PMPReportScheduleWorkFlow", "com.adventnet.passtrix.tasks.PMPReportScheduleTask"),  //No I18N
		USER_ACTIVITY(USER_ACCESS.scheduleTypeId+1, ScheduleClassification.REPORT_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG, () -> USER_ACTIVITY_SCHEDULE_DETAILS,Roles.FeatureRole.get("Report_UserActivityReport").roleName, "PMPReportScheduleWorkFlow", "com.adventnet.passtrix.tasks.PMPReportScheduleTask"), //No I18N
		EXECUTIVE_REPORT(USER_ACTIVITY.scheduleTypeId+1, ScheduleClassification.REPORT_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG,() -> EXECUTIVE_REPORT_SCHEDULE_DETAILS,Roles.FeatureRole.get("Report_ExecutiveReport").roleName, "PMPReportScheduleWorkFlow", "com.adventnet.passtrix.tasks.PMPReportScheduleTask"), //No I18N
		PASS_DISTRIBUTION(EXECUTIVE_REPORT.scheduleTypeId+1, ScheduleClassification.REPORT_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG,() -> PASS_DISTRIBUTION_SCHEDULE_DETAILS,Roles.FeatureRole.get("Report_PasswordInventoryReport").roleName, "PMPReportScheduleWorkFlow", "com.adventnet.passtrix.tasks.PMPReportScheduleTask"), //No I18N
		PASS_COMPLIANCE(PASS_DISTRIBUTION.scheduleTypeId+1, ScheduleClassification.REPORT_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG,() -> PASS_COMPLIANCE_SCHEDULE_DETAILS,Roles.FeatureRole.get("Report_PasswordComplianceReport").roleName, "PMPReportScheduleWorkFlow", "com.adventnet.passtrix.tasks.PMPReportScheduleTask"), //No I18N
		/**
		 * Gets 309. It uses the shared report workflow and task class, as most report entries do.
		 */
		PASS_EXPIRY(PASS_COMPLIANCE.scheduleTypeId+1, ScheduleClassification.REPORT_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG,() -> PASS_EXPIRY_SCHEDULE_DETAILS,Roles.FeatureRole.get("Report_PasswordExpiryReport").roleName, "PMPReportScheduleWorkFlow", "com.adventnet.passtrix.tasks.PMPReportScheduleTask"), //No I18N
		ISO_REQUIREMENT_ALL(PASS_EXPIRY.scheduleTypeId+1, ScheduleClassification.REPORT_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG,() -> ISO_REQUIREMENT_ALL_SCHEDULE_DETAILS,Roles.FeatureRole.get("Report_ISO27001Report").roleName, "PMPReportScheduleWorkFlow", "com.adventnet.passtrix.tasks.PMPReportScheduleTask"), //No I18N
		ISO_REQUIREMENT_91(ISO_REQUIREMENT_ALL.scheduleTypeId+1, ScheduleClassification.REPORT_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG,() -> ISO_REQUIREMENT_91_SCHEDULE_DETAILS, Roles.FeatureRole.get("Report_ISO27001Report").roleName, "PMPReportScheduleWorkFlow", "com.adventnet.passtrix.tasks.PMPReportScheduleTask"), //No I18N
		ISO_REQUIREMENT_92(ISO_REQUIREMENT_91.scheduleTypeId+1, ScheduleClassification.REPORT_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG,() -> ISO_REQUIREMENT_92_SCHEDULE_DETAILS, Roles.FeatureRole.get("Report_ISO27001Report").roleName, "PMPReportScheduleWorkFlow", "com.adventnet.passtrix.tasks.PMPReportScheduleTask"), //No I18N
		ISO_REQUIREMENT_93(ISO_REQUIREMENT_92.scheduleTypeId+1, ScheduleClassification.REPORT_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG,() -> ISO_REQUIREMENT_93_SCHEDULE_DETAILS, Roles.FeatureRole.get("Report_ISO27001Report").roleName, "PMPReportScheduleWorkFlow", "com.adventnet.passtrix.tasks.PMPReportScheduleTask"), //No I18N
		ISO_REQUIREMENT_94(ISO_REQUIREMENT_93.scheduleTypeId+1, ScheduleClassification.REPORT_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG,() -> ISO_REQUIREMENT_94_SCHEDULE_DETAILS, Roles.FeatureRole.get("Report_ISO27001Report").roleName, "PMPReportScheduleWorkFlow", "com.adventnet.passtrix.tasks.PMPReportScheduleTask"), //No I18N
		/**
		 * Gets 315. This and the six SECTION entries that follow share the feature role read from
		 * "Report_PciReport".
		 */
		PCI_DSS_ALLSECTION(ISO_REQUIREMENT_94.scheduleTypeId+1, ScheduleClassification.REPORT_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG,() -> PCI_DSS_ALLSECTION_SCHEDULE_DETAILS,Roles.FeatureRole.get("Report_PciReport").roleName, "PMPReportScheduleWorkFlow", "com.adventnet.passtrix.tasks.PMPReportScheduleTask"), //No I18N
		SECTION2(PCI_DSS_ALLSECTION.scheduleTypeId+1,ScheduleClassification.REPORT_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG,() -> SECTION2_SCHEDULE_DETAILS,Roles.FeatureRole.get("Report_PciReport").roleName, "PMPReportScheduleWorkFlow", "com.adventnet.passtrix.tasks.PMPReportScheduleTask"), //No I18N
		SECTION3(SECTION2.scheduleTypeId+1, ScheduleClassification.REPORT_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG,() -> SECTION3_SCHEDULE_DETAILS,Roles.FeatureRole.get("Report_PciReport").roleName, "PMPReportScheduleWorkFlow", "com.adventnet.passtrix.tasks.PMPReportScheduleTask"), //No I18N
		SECTION7(SECTION3.scheduleTypeId+1, ScheduleClassification.REPORT_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG,() -> SECTION7_SCHEDULE_DETAILS,Roles.FeatureRole.get("Report_PciReport").roleName, "PMPReportScheduleWorkFlow", "com.adventnet.passtrix.tasks.PMPReportScheduleTask"), //No I18N
		SECTION8(SECTION7.scheduleTypeId+1,ScheduleClassification.REPORT_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG,() -> SECTION8_SCHEDULE_DETAILS,Roles.FeatureRole.get("Report_PciReport").roleName, "PMPReportScheduleWorkFlow", "com.adventnet.passtrix.tasks.PMPReportScheduleTask"), //No I18N
		SECTION10(SECTION8.scheduleTypeId+1,ScheduleClassification.REPORT_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG,() -> SECTION10_SCHEDULE_DETAILS,Roles.FeatureRole.get("Report_PciReport").roleName, "PMPReportScheduleWorkFlow", "com.adventnet.passtrix.tasks.PMPReportScheduleTask"), //No I18N
		SECTION12(SECTION10.scheduleTypeId+1, ScheduleClassification.REPORT_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG,() -> SECTION12_SCHEDULE_DETAILS,Roles.FeatureRole.get("Report_PciReport").roleName, "PMPReportScheduleWorkFlow", "com.adventnet.passtrix.tasks.PMPReportScheduleTask"), //No I18N
		/**
		 * Gets 322. It starts four NERC entries (322 to 325) that share one feature role.
		 */
		NERCALL(SECTION12.scheduleTypeId+1,ScheduleClassification.REPORT_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG,() -> NERCALL_SCHEDULE_DETAILS,Roles.FeatureRole.get("Report_NERCReport").roleName, "PMPReportScheduleWorkFlow", "com.adventnet.passtrix.tasks.PMPReportScheduleTask"), //No I18N
		NERC004(NERCALL.scheduleTypeId+1, ScheduleClassification.REPORT_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG,() -> NERC004_SCHEDULE_DETAILS,Roles.FeatureRole.get("Report_NERCReport").roleName, "PMPReportScheduleWorkFlow", "com.adventnet.passtrix.tasks.PMPReportScheduleTask"), //No I18N
		NERC005(NERC004.scheduleTypeId+1, ScheduleClassification.REPORT_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG,() -> NERC005_SCHEDULE_DETAILS,Roles.FeatureRole.get("Report_NERCReport").roleName, "PMPReportScheduleWorkFlow", "com.adventnet.passtrix.tasks.PMPReportScheduleTask"), //No I18N
		NERC007(NERC005.scheduleTypeId+1, ScheduleClassification.REPORT_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG,() -> NERC007_SCHEDULE_DETAILS,Roles.FeatureRole.get("Report_NERCReport").roleName,"PMPReportScheduleWorkFlow", "com.adventnet.passtrix.tasks.PMPReportScheduleTask"), //No I18N
		/**
		 * Gets 326. Unlike its report neighbours it uses its own workflow and task class, and its
		 * names are recognised by regex because each carries a number.
		 */
		CUSTOMREPORT(NERC007.scheduleTypeId+1, ScheduleClassification.REPORT_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG,() -> CUSTOMREPORT_SCHEDULE_DETAILS,Roles.FeatureRole.get("CustomReport").roleName,"PMPCustomReportSchWorkFlow", "com.adventnet.passtrix.tasks.PMPCustomReportSchTask"), //No I18N
		/**
		 * Gets 327, the last chained report id; appending a report entry after it would continue
		 * from here.
		 */
		UNSHARED_PASS(CUSTOMREPORT.scheduleTypeId+1, ScheduleClassification.REPORT_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG,() -> UNSHARED_PASS_SCHEDULE_DETAILS,Roles.FeatureRole.get("Report_UngroupedPasswordsReport").roleName, "PMPReportScheduleWorkFlow", "com.adventnet.passtrix.tasks.PMPReportScheduleTask"), //No I18N
		
		//ONE FOR ALL SYSTEM SCHEDULES
		AUDIT_PURGE_DIGEST(ScheduleListConstants.AUDIT_PURGE_DIGEST, ScheduleClassification.ONE_FOR_ALL_SYSTEM_SCHEDULE, false, MspScheduleType.ONE_FOR_ALL_ORG, ()->AUDIT_PURGE_DIGEST_SCHEDULE_DETAILS, Roles.FeatureRole.get("Audit_Configure").roleName, "Audit_Purge",  "com.adventnet.passtrix.tasks.AuditPurge"), //No I18N
		/**
		 * The id is a literal here rather than a named constant or chain. Classification and run
		 * mode are set independently: this entry is in the one-for-all system group yet its run
		 * mode is INDIVIDUAL_FOR_CLIENT_ORG.
		 */
		RESOURCE_GROUP_NOTIFICATION(2000001,ScheduleClassification.ONE_FOR_ALL_SYSTEM_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG, () -> RESOURCE_GROUP_NOTIFICATION_SCHEDULE_DETAILS, Roles.FeatureRole.get("PasswordNotification").roleName, "PasswordNotificationWorkFlow", "com.adventnet.passtrix.tasks.PasswordNotificationTask"), //No I18N
	
		/**
		 * Gets 221. It shares the feature role with OUTOFSYNC but has its own on-demand workflow
		 * and task class, and names are matched by the "IntegrityCheck_" prefix.
		 */
		OUTOFSYNC_ONDEMAND(ScheduleListConstants.OUTOFSYNC_ONDEMAND, ScheduleClassification.OTHER_USER_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG,() -> OUTOFSYNC_ONDEMAND_SCHEDULE_DETAILS, Roles.FeatureRole.get("PasswordVerification").roleName, "PMPDemandCheckFlow", "com.adventnet.passtrix.tasks.DemandCheckTask"), //No I18n
		/**
		 * Gets 222 and is flagged as a system schedule, although it runs per client org.
		 */
		OFFLINE_SYNC(ScheduleListConstants.OFFLINE_SYNC, ScheduleClassification.SYSTEM_SCHEDULE, true, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG,() -> OFFLINE_SYNC_SCHEDULE_DETAILS, Roles.FeatureRole.get("PasswordVerification").roleName, "Offline_Sync", "com.adventnet.passtrix.tasks.OfflineSyncTask"), //No I18n
		UPDATE_LOAD_PERCENTAGE(ScheduleListConstants.UPDATE_LOAD_PERCENTAGE,ScheduleClassification.SYSTEM_SCHEDULE, true, MspScheduleType.RUN_ONLY_ON_HEAD_SERVER,() -> UPDATE_LOAD_PERCENTAGE_SCHEDULE_DETAILS, Roles.FeatureRole.get("AllUsers").roleName, "UpdateLoadPercentage", "com.adventnet.passtrix.tasks.UpdateLoadPercentageTask"), //No I18N
		/**
		 * Gets 41 (WEBSITE_RECORDING_UPLOAD), the value held in EXCLUDED_SYSTEM_SCHEDULES_IN_UI.
		 * Together with AUDIT_PURGE_DIGEST it is one of the two ONE_FOR_ALL_ORG entries.
		 */
		WEBSITE_SESSION_RECORDING_UPLOAD_TASK(ScheduleListConstants.WEBSITE_RECORDING_UPLOAD, ScheduleClassification.SYSTEM_SCHEDULE, true, MspScheduleType.ONE_FOR_ALL_ORG,() -> WEBSITE_SESSION_RECORDING_UPLOAD_TASK_SCHEDULE_DETAILS, Roles.FeatureRole.get("Audit_Configure").roleName, "WebsiteSessionRecordingUploadTask", "com.manageengine.amp.websessionrecording.task.WebsiteSessionRecordingUploadTask"), //No I18N
		DISCOVER_DOMAIN_ACCOUNTS(ScheduleListConstants.DISCOVER_DOMAIN_ACCOUNTS, ScheduleClassification.OTHER_USER_SCHEDULE, false, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG,() -> DISCOVER_DOMAIN_ACCOUNTS_SCHEDULE_DETAILS, Roles.FeatureRole.get("UserAccount_Discover").roleName, "DiscoverDomainAccounts", "com.adventnet.passtrix.tasks.DomainAccountScheduleTask"), //No I18N
		/**
		 * Gets PRIVILEGED_PROCESS (329) and is classified as a report schedule, but its workflow
		 * and task class differ from the other reports.
		 */
		ZOHO_CIRCUIT_TASKS(ScheduleListConstants.PRIVILEGED_PROCESS, ScheduleClassification.REPORT_SCHEDULE, false,MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG,() -> ZOHO_CIRCUIT_TASKS_SCHEDULE_DETAILS, Roles.FeatureRole.get("PTAProcess").roleName, "ZohoCircuitTasks", "com.manageengine.pam360.integration.pta.ZohoCircuitTasks"), // No Need to tRANSLATe
		INACTIVE_USER_LOCKING(ScheduleListConstants.INACTIVE_USER_LOCKING,ScheduleClassification.SYSTEM_SCHEDULE, true, MspScheduleType.RUN_ONLY_ON_HEAD_SERVER,() -> INACTIVE_USER_LOCKING_SCHEDULE_DETAILS,Roles.FeatureRole.get("User_Lock_UnLock").roleName,"InActiveUserLocking","com.adventnet.passtrix.tasks.InActiveUserLockingTask"), //No I18N
		TASK_AUDIT_NOTIFY(ScheduleListConstants.TASK_AUDIT_NOTIFY,ScheduleClassification.SYSTEM_SCHEDULE, true, MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG,() -> TASK_AUDIT_NOTIFY_SCHEDULE_DETAILS,Roles.FeatureRole.get("Audit").roleName,"Task_Audit_Notify","com.adventnet.passtrix.tasks.TaskAuditNotifyTask"), //No I18N
		HIGH_AVAILABILITY(ScheduleListConstants.HIGH_AVAILABILITY,ScheduleClassification.SYSTEM_SCHEDULE, true, MspScheduleType.RUN_ONLY_ON_HEAD_SERVER,() -> HIGH_AVAILABILITY_SCHEDULE_DETAILS,Roles.FeatureRole.get("HighAvailability").roleName,"High_Availability","com.adventnet.passtrix.tasks.HighAvailabilityFailure"), //No I18N
		/**
		 * The semicolon closes the entry list. New entries go above it, and their ids must not
		 * collide with existing ones unless the sharing is intended, as with the two AD sync
		 * entries.
		 */
		DELETE_EPHEMERAL_ACCOUNTS(ScheduleListConstants.DELETE_EPHEMERAL_ACCOUNTS,ScheduleClassification.SYSTEM_SCHEDULE, true, MspScheduleType.RUN_ONLY_ON_HEAD_SERVER,() -> DELETE_EPHEMERAL_ACCOUNTS_SCHEDULE_DETAILS,Roles.FeatureRole.get("AllUsers").roleName,"DeleteEphemeralAccountsTask","com.adventnet.passtrix.tasks.DeleteEphemeralAccountTask"); //No I18N

		/**
		 * Private, yet read directly by sibling entries' chained ids and by the outer array
		 * initialiser, which is allowed because all of them are nested in the same top-level
		 * class.
		 */
		private final int scheduleTypeId;
		private final ScheduleClassification scheduleClassification;
		/**
		 * Boxed, but every entry passes a literal, so it is never null. Across the entries listed,
		 * it is true exactly for those classified SYSTEM_SCHEDULE, though the two values are
		 * stored separately.
		 */
		private final Boolean isSystemSchedule;
		private final MspScheduleType mspScheduleType;
		/**
		 * Public as well as exposed through getScheduleDetails. Each lambda returns one of the
		 * static *_SCHEDULE_DETAILS fields, so repeated calls yield the same shared instance.
		 */
		public final Supplier<ScheduleDetails> scheduleDetails;
		private final String workflow;
		private final String workflowClassName;
		private final String featureRoleName;

		/**
		 * Parameter order puts featureRoleName before workflow, the reverse of the field order.
		 * Both are Strings, so swapping them in an entry would compile without complaint.
		 */
		ScheduleListDetails(int scheduleTypeId, ScheduleClassification scheduleClassification, Boolean isSystemSchedule, MspScheduleType mspScheduleType, Supplier<ScheduleDetails> scheduleDetails, String featureRoleName, String workflow, String workflowClassName) {
			this.scheduleTypeId = scheduleTypeId;
			this.scheduleClassification = scheduleClassification;
			this.isSystemSchedule = isSystemSchedule;
			this.mspScheduleType = mspScheduleType;
			this.scheduleDetails = scheduleDetails;
			this.featureRoleName = featureRoleName;
			this.workflow = workflow;
			this.workflowClassName = workflowClassName;
		}
		
		/*
			To Get scheduleType Id
		 */
		public int getScheduleTypeId() {
			return this.scheduleTypeId;
		}
		
		/*
			To Check whether the schedule is a system schedule
		 */
		public Boolean isSystemSchedule() {
			// Returns the boxed flag, which is unboxed automatically when used in a condition; it
			// cannot be null for the entries declared here.
			return this.isSystemSchedule;
		}
		
		/*
			To get the feature role name of the schedule. Like PasswordAgent, PasswordReset_Schedule, ...
		 */
		public String getFeatureRoleName() {
			return this.featureRoleName;
		}
		
		/*
			Get the ScheduleDetails object for the schedule
		 */
		public ScheduleDetails getScheduleDetails() {
			// Reads the outer *_SCHEDULE_DETAILS field at call time, which first makes
			// ScheduleListConstants finish initialising. The result is non-null once that
			// initialisation is done, but code running inside that same initialisation would see
			// null.
			return this.scheduleDetails.get();
		}
		
		/**
		 * Not a unique key: "PMPReportScheduleWorkFlow" is shared by most report entries,
		 * "PMPReportWorkFlow" by OUTOFSYNC and PASSWORD_EXPIRY, and "ADSyncWorkFlow" by both AD
		 * sync entries.
		 */
		public String getWorkFlowName(){
			return this.workflow;
		}
		
		public MspScheduleType getMspScheduleType() {
			return this.mspScheduleType;
		}
		
		public Boolean isRunOnlyOnHeadServerSchedule() {
			// Every entry passes a non-null run mode, so equals is never called on null.
			// DATABASEBACKUP, for example, returns true here and false from the next two checks.
			return this.mspScheduleType.equals(MspScheduleType.RUN_ONLY_ON_HEAD_SERVER);
		}
		
		public Boolean isOneForAllSchedule() {
			// True only for AUDIT_PURGE_DIGEST and WEBSITE_SESSION_RECORDING_UPLOAD_TASK among the
			// entries declared.
			return this.mspScheduleType.equals(MspScheduleType.ONE_FOR_ALL_ORG);
		}
		
		public Boolean isIndividualForAllOrgs() {
			// Despite the method's name, it tests for INDIVIDUAL_FOR_CLIENT_ORG, the run mode of
			// most entries.
			return this.mspScheduleType.equals(MspScheduleType.INDIVIDUAL_FOR_CLIENT_ORG);
		}

		/*
			Class name of the task run by the schedule's workflow. Some schedules share the same task class. Example : PMPReportTask is used by
			both OutofSync And PasswordExpiry Schedules.
		 */
		public String getWorkflowClassName() {
			return this.workflowClassName;
		}
	}

	/**
	 * Chooses which ScheduleDetails fields a rule fills and therefore how a schedule name is to be
	 * tested against it.
	 */
	public enum ScheduleFormat {
		EXACT_NAME_AS_SCHEDULE,
		PARTIAL_NAMED_SCHEDULE,
		REGEX_PATTERNED_SCHEDULE,
	}

	/*
		This class is used to store the details of a schedule. If the name is exactly same as the schedule name, then use
		assignExactNameSchedule method to create an object for this class. If not, then there are two types of patterns that
		you can use, so its your choice to use them.
		Partial NAMED SCHEDULE TYPE:
		If the schedule has a format like Export_HTML_Group_12. The prefix Export_HTML_Group_ will be same. If the prefix alone can be used to
		identify the schedule, then use this type. The prefixes are stored as a string array, even if you have only one prefix.
		REGEX TYPE PATTERN SCHEDULE:
			In some schedules like Group_14223_Schedule_Rotation, the prefix might not be unique. For schedules like these, use this option.
			You have to create a regex pattern to identify the schedules uniquely. Also, you have to provide the prefix.
	 */
	public static class ScheduleDetails {
		/**
		 * Exact format fills only scheduleNames, partial format only partialNames, and regex
		 * format schedulePattern plus partialNames. The remaining fields stay null, so callers
		 * must check the format before reading a field.
		 */
		public final ScheduleFormat scheduleFormat;
		public final String[] scheduleNames;
		public final String[] partialNames;
		public final Pattern schedulePattern;

		/**
		 * Private, so only the assign* factories can build instances. Its parameter order (format,
		 * names, pattern, partials) differs from the field order.
		 */
		private ScheduleDetails(ScheduleFormat scheduleFormat, String[] scheduleNames, Pattern schedulePattern, String[] partialNames) {
			this.scheduleFormat = scheduleFormat;
			this.partialNames = partialNames;
			this.schedulePattern = schedulePattern;
			this.scheduleNames = scheduleNames;
		}

		public boolean isExactNameSchedule() {
			// Each factory passes an enum constant as the format, so this equals call never runs
			// on a null format.
			return this.scheduleFormat.equals(ScheduleFormat.EXACT_NAME_AS_SCHEDULE);
		}

		public boolean isPartialNameSchedule() {
			return this.scheduleFormat.equals(ScheduleFormat.PARTIAL_NAMED_SCHEDULE);
		}

		public boolean isRegexTypeSchedule() {
			return this.scheduleFormat.equals(ScheduleFormat.REGEX_PATTERNED_SCHEDULE);
		}
	}

	/*
		Assign Exact Name Schedule. Use this Method if the schedule name is completely unique and will be same for each org.
	 */
	public static ScheduleDetails assignExactNameSchedule(String scheduleName) {
		// Wraps the single name in a one-element array, so exact-name rules always expose names as
		// an array.
		String[] scheduleNames = {scheduleName};
		return new ScheduleDetails(ScheduleFormat.EXACT_NAME_AS_SCHEDULE, scheduleNames, null, null);
	}

	/*
		Assign Exact Name Schedule for a schedule that may run under any of several exact names.
	 */
	public static ScheduleDetails assignExactNameSchedule(String[] scheduleNames) {
		// Stores the given array itself, so later changes to that array by the caller show through
		// scheduleNames.
		return new ScheduleDetails(ScheduleFormat.EXACT_NAME_AS_SCHEDULE, scheduleNames, null, null);
	}

	/*
		Assign Partial Name Schedule. Use this method if the Schedule name is not unique but not complicated to use a Regex,
		or we want to use the schedule name under different scenarios.
	 */
	public static ScheduleDetails assignPartialNameSchedule(String partialName) {
		// Delegates to the array overload with a one-element array holding the prefix.
		String[] partialNames = {partialName};
		return assignPartialNameSchedule(partialNames);
	}
	/*
		Partial names shared by several schedules of the same type
	 */
	public static ScheduleDetails assignPartialNameSchedule(String[] partialNames) {
		// Leaves scheduleNames and schedulePattern null; only the prefixes describe the schedule.
		return new ScheduleDetails(ScheduleFormat.PARTIAL_NAMED_SCHEDULE, null, null, partialNames);
	}

	/*
		Assign Regex Name Schedule. Use this method if both the partial Name and the regex patterns should match the
		schedule.
		partialName or prefix : _ADUserSync_
		Schedule Name : 501_ADUserSync_2195804000000292343
		regex pattern : \d+_ADUserSync_\d+|\d+__PMP__ADGroupSync

		Regex above [\d+_ADUserSync_\d+|\d+__PMP__ADGroupSync] means that the schedule you are searching should either have
		'many digit + AD User Sync + many digit' format or 'many digit + Double underscore + PMP + Double underscore + ADGroupSync' format.
	 */
	public static ScheduleDetails assignRegexTypeSchedule(Pattern schedulePattern, String partialName) {
		// Wraps the single prefix in a one-element array. The pattern is stored as compiled by the
		// caller.
		String[] partialNames = {partialName};
		return new ScheduleDetails(ScheduleFormat.REGEX_PATTERNED_SCHEDULE, null, schedulePattern, partialNames);
	}
	/**
	 * Overload for rules that need several prefixes, as the AD sync and discovery rules below do.
	 */
	public static ScheduleDetails assignRegexTypeSchedule(Pattern schedulePattern, String[] partialNames) {
		return new ScheduleDetails(ScheduleFormat.REGEX_PATTERNED_SCHEDULE, null, schedulePattern, partialNames);
	}

	//System Schedules
	public static final ScheduleDetails AGENTOPERATIONCLEANUP_SCHEDULE_DETAILS = assignExactNameSchedule("AGENT_OPERATION_CLEANUP");
	public static final ScheduleDetails APIKEYEXPIRY_SCHEDULE_DETAILS = assignExactNameSchedule("APIKEY_EXPIRY_NOTIFICATION");
	public static final ScheduleDetails ARCHIVELOGFILES_SCHEDULE_DETAILS = assignExactNameSchedule("archive-schedule1");
	public static final ScheduleDetails DELETECUSTOMREPORT_SCHEDULE_DETAILS = assignExactNameSchedule("DeleteCustomReport");
	public static final ScheduleDetails DATABASEBACKUP_SCHEDULE_DETAILS = assignExactNameSchedule("FWBackupSchedule");
	public static final ScheduleDetails LICENSEEXPIRY_SCHEDULE_DETAILS = assignExactNameSchedule("PMP_LICENSE_EXPIRY");
	public static final ScheduleDetails VOID_PASSWORD_REQUEST_SCHEDULE_DETAILS = assignExactNameSchedule("");
	public static final ScheduleDetails CHECK_OUT_TIMEOUT_SCHEDULE_DETAILS = assignExactNameSchedule("");
	public static final ScheduleDetails OUTOFSYNC_SCHEDULE_DETAILS = assignExactNameSchedule("OUTOFSYNCREPORT");
	/**
	 * Differs from OUTOFSYNCREPORT even though both entries run the same task class; the schedule
	 * name is what distinguishes them.
	 */
	public static final ScheduleDetails PASSWORD_EXPIRY_SCHEDULE_DETAILS = assignExactNameSchedule("EXPIRYREPORT");
	public static final ScheduleDetails AUDIT_COUNT_UPDATE_SCHEDULE_DETAILS = assignExactNameSchedule("AUDIT_COUNT_UPDATE");

	//Resource Group Schedules
	public static final ScheduleDetails GRP_PASSWD_RESET_PRENOTIFICATION_SCHEDULE_DETAILS = assignRegexTypeSchedule(Pattern.compile("Group_\\d+_Schedule_Notification"), "Group_");
	/**
	 * "Group_7_Schedule_Rotation" matches this pattern and not the notification pattern above,
	 * although both rules carry the same "Group_" prefix.
	 */
	public static final ScheduleDetails GRP_PASSWD_ROTATION_SCHEDULE_DETAILS = assignRegexTypeSchedule(Pattern.compile("Group_\\d+_Schedule_Rotation"), "Group_");
	public static final ScheduleDetails EXPRT_GRP_PASSWD_SCHEDULE_DETAILS = assignPartialNameSchedule("Export_HTML_Group_");
	public static final ScheduleDetails GRP_ACCOUNT_DISCOVERY_SCHEDULE_DETAILS = assignPartialNameSchedule("Account_Discovery_Group_");
	/**
	 * The scheduled variant's prefix below continues "RESGRPINTEGRITYCHECK" with "S" rather than
	 * "_", so its names do not begin with this prefix.
	 */
	public static final ScheduleDetails RES_GRP_INTEGRITY_CHECK_SCHEDULE_DETAILS = assignPartialNameSchedule("RESGRPINTEGRITYCHECK_");
	public static final ScheduleDetails RES_GRP_INTEGRITY_CHECK_SCH_SCHEDULE_DETAILS = assignPartialNameSchedule("RESGRPINTEGRITYCHECKSCHEDULE_");

	// Other User Schedules
	public static final ScheduleDetails MESSAGE_BOARD_SCHEDULE_DETAILS = assignExactNameSchedule("MESSAGE_BOARD");
	/**
	 * The second alternative, such as "12__PMP__ADGroupSync", is shared with the resource sync
	 * pattern, so one such name satisfies both AD sync rules.
	 */
	public static final ScheduleDetails AD_SYNC_USER_SYNC_SCHEDULE_DETAILS = assignRegexTypeSchedule(Pattern.compile("\\d+_ADUserSync_\\d+|\\d+__PMP__ADGroupSync"), new String[] {"_ADUserSync_", "__PMP__ADGroupSync"});
	/**
	 * Same shape as the user sync rule, with "_ADResourceSync_" in the first alternative; the
	 * second alternative is identical to the user sync rule's.
	 */
	public static final ScheduleDetails AD_SYNC_RES_SYNC_SCHEDULE_DETAILS = assignRegexTypeSchedule(Pattern.compile("\\d+_ADResourceSync_\\d+|\\d+__PMP__ADGroupSync"), new String[] {"_ADResourceSync_", "__PMP__ADGroupSync"});
	/**
	 * Only the fixed "__PMP__LDAPSync" text is recorded; no regex is kept for this rule.
	 */
	public static final ScheduleDetails LDAP_SYNC_SCHEDULE_DETAILS = assignPartialNameSchedule("__PMP__LDAPSync");
	public static final ScheduleDetails AZUREAD_SYNC_SCHEDULE_DETAILS = assignPartialNameSchedule("__PMP__AzureADGroupSync");
	public static final ScheduleDetails RECORDED_SESSIONS_AUDIT_PURGE_SCHEDULE_DETAILS = assignExactNameSchedule("Recorded_Sessions_Audit_Purge");
	/**
	 * The parentheses are escaped and so match literally, and .+? needs at least one character
	 * between them. "LINUX_DISCOVERY_(hostA)" matches, while "SNMP_DISCOVERY_()" does not. The
	 * three prefixes include the opening parenthesis.
	 */
	public static final ScheduleDetails SCHEDULE_ACCOUNT_DISCOVERY_SCHEDULE_DETAILS = assignRegexTypeSchedule(Pattern.compile("(LINUX|VMWARE|SNMP)_DISCOVERY_\\(.+?\\)_?") , new String[] {"SNMP_DISCOVERY_(","VMWARE_DISCOVERY_(","LINUX_DISCOVERY_("});

	//Report Schedules
	public static final ScheduleDetails PASS_ACTIVITY_SCHEDULE_DETAILS = assignExactNameSchedule("PASSACTIVITY_Schedule_Notification");
	public static final ScheduleDetails PASS_INTEGRITY_SCHEDULE_DETAILS = assignExactNameSchedule("PASSINTEGRITY_Schedule_Notification");
	/**
	 * Two exact names in one rule; scheduleExistingMspScheduleMap lists the matching two templates
	 * in the same order.
	 */
	public static final ScheduleDetails ACCESS_CONTROL_SCHEDULE_DETAILS = assignExactNameSchedule(new String[] {"ACCESSCONTROLREPORT_Schedule_Notification", "ACCOUNTACCESSCONTROLREPORT_Schedule_Notification"});
	public static final ScheduleDetails USER_ACCESS_SCHEDULE_DETAILS = assignExactNameSchedule("USERACCESS_Schedule_Notification");
	public static final ScheduleDetails USER_ACTIVITY_SCHEDULE_DETAILS = assignExactNameSchedule("USERACTIVITY_Schedule_Notification");
	public static final ScheduleDetails EXECUTIVE_REPORT_SCHEDULE_DETAILS = assignExactNameSchedule("EXECUTIVEREPORT_Schedule_Notification");
	public static final ScheduleDetails PASS_DISTRIBUTION_SCHEDULE_DETAILS = assignExactNameSchedule("PASSDISTRIBUTION_Schedule_Notification");
	public static final ScheduleDetails PASS_COMPLIANCE_SCHEDULE_DETAILS = assignExactNameSchedule("PASSCOMPLIANCE_Schedule_Notification");
	public static final ScheduleDetails PASS_EXPIRY_SCHEDULE_DETAILS = assignExactNameSchedule("PASSEXPIRY_Schedule_Notification");
	public static final ScheduleDetails ISO_REQUIREMENT_ALL_SCHEDULE_DETAILS = assignExactNameSchedule("ISO27001Requirement_Schedule_Notification");
	public static final ScheduleDetails ISO_REQUIREMENT_91_SCHEDULE_DETAILS = assignExactNameSchedule("ISO27001Requirement91_Schedule_Notification");
	public static final ScheduleDetails ISO_REQUIREMENT_92_SCHEDULE_DETAILS = assignExactNameSchedule("ISO27001Requirement92_Schedule_Notification");
	public static final ScheduleDetails ISO_REQUIREMENT_93_SCHEDULE_DETAILS = assignExactNameSchedule("ISO27001Requirement93_Schedule_Notification");
	public static final ScheduleDetails ISO_REQUIREMENT_94_SCHEDULE_DETAILS = assignExactNameSchedule("ISO27001Requirement94_Schedule_Notification");
	public static final ScheduleDetails PCI_DSS_ALLSECTION_SCHEDULE_DETAILS = assignExactNameSchedule("ALLSECTION_Schedule_Notification");
	public static final ScheduleDetails SECTION2_SCHEDULE_DETAILS = assignExactNameSchedule("SECTION2_Schedule_Notification");
	public static final ScheduleDetails SECTION3_SCHEDULE_DETAILS = assignExactNameSchedule("SECTION3_Schedule_Notification");
	public static final ScheduleDetails SECTION7_SCHEDULE_DETAILS = assignExactNameSchedule("SECTION7_Schedule_Notification");
	public static final ScheduleDetails SECTION8_SCHEDULE_DETAILS = assignExactNameSchedule("SECTION8_Schedule_Notification");
	public static final ScheduleDetails SECTION10_SCHEDULE_DETAILS = assignExactNameSchedule("SECTION10_Schedule_Notification");
	public static final ScheduleDetails SECTION12_SCHEDULE_DETAILS = assignExactNameSchedule("SECTION12_Schedule_Notification");
	public static final ScheduleDetails NERCALL_SCHEDULE_DETAILS = assignExactNameSchedule("NERCRequirement_Schedule_Notification");
	public static final ScheduleDetails NERC004_SCHEDULE_DETAILS = assignExactNameSchedule("NERCRequirement004_Schedule_Notification");
	public static final ScheduleDetails NERC005_SCHEDULE_DETAILS = assignExactNameSchedule("NERCRequirement005_Schedule_Notification");
	public static final ScheduleDetails NERC007_SCHEDULE_DETAILS = assignExactNameSchedule("NERCRequirement007_Schedule_Notification");
	/**
	 * Requires digits after "CR_": "CR_15_Schedule_Notification" matches, while
	 * "CR__Schedule_Notification" does not.
	 */
	public static final ScheduleDetails CUSTOMREPORT_SCHEDULE_DETAILS = assignRegexTypeSchedule(Pattern.compile("CR_\\d+_Schedule_Notification"), "CR_");
	public static final ScheduleDetails UNSHARED_PASS_SCHEDULE_DETAILS = assignExactNameSchedule("UnsharedPassword_Schedule_Notification");

	//One for All System Schedules
	public static final ScheduleDetails AUDIT_PURGE_DIGEST_SCHEDULE_DETAILS = assignExactNameSchedule("Audit_Purge");
	public static final ScheduleDetails RESOURCE_GROUP_NOTIFICATION_SCHEDULE_DETAILS = assignExactNameSchedule("Notification_ResourceGroup");

	//Ondemand Schedules
	public static final ScheduleDetails OUTOFSYNC_ONDEMAND_SCHEDULE_DETAILS = assignPartialNameSchedule("IntegrityCheck_");
	public static final ScheduleDetails OFFLINE_SYNC_SCHEDULE_DETAILS = assignPartialNameSchedule("OFFLINE_");
	public static final ScheduleDetails UPDATE_LOAD_PERCENTAGE_SCHEDULE_DETAILS = assignExactNameSchedule("UPDATE_LOAD_PERCENTAGE");
	public static final ScheduleDetails WEBSITE_SESSION_RECORDING_UPLOAD_TASK_SCHEDULE_DETAILS = assignExactNameSchedule("WEBSITE_RECORDING_UPLOAD");

	//Domain Systems
	public static final ScheduleDetails DISCOVER_DOMAIN_ACCOUNTS_SCHEDULE_DETAILS = assignPartialNameSchedule("- Domain Account Sync");

	//ZOHO CIRCUIT TASKS
	public static final ScheduleDetails ZOHO_CIRCUIT_TASKS_SCHEDULE_DETAILS = assignPartialNameSchedule("#Privileged_Process_Schedule");

	public static final ScheduleDetails INACTIVE_USER_LOCKING_SCHEDULE_DETAILS = assignExactNameSchedule("INACTIVE_USER_LOCKING");
	public static final ScheduleDetails DELETE_EPHEMERAL_ACCOUNTS_SCHEDULE_DETAILS = assignExactNameSchedule("DELETE_EPHEMERAL_ACCOUNTS");
	public static final ScheduleDetails HIGH_AVAILABILITY_SCHEDULE_DETAILS = assignExactNameSchedule("High_Availability");
	/**
	 * Partial rule whose text ends in an underscore, unlike the entry's workflow name
	 * "Task_Audit_Notify".
	 */
	public static final ScheduleDetails TASK_AUDIT_NOTIFY_SCHEDULE_DETAILS = assignPartialNameSchedule("Task_Audit_Notify_");

	/*-------------- Part 2 : Common Schedule Functions -------------- */

	public static HashMap<String, String> scheduleDisplayNameMap = new HashMap<>();

	static {
		// Keys are ScheduleListDetails entry names, plus VOID_PASSWORD_REQUEST and
		// CHECK_OUT_TIMEOUT, which are int constants and not entries. Values are display keys. The
		// map is filled once when the class initialises.
		scheduleDisplayNameMap.put("AGENTOPERATIONCLEANUP","jsp.ViewScheduleDetails.Agent_operation_cleanup"); //No I18N
		scheduleDisplayNameMap.put("APIKEYEXPIRY","jsp.ViewScheduleDetails.API_KEY_EXPIRY"); //No I18N
		scheduleDisplayNameMap.put("ARCHIVELOGFILES","jsp.ViewScheduleDetails.Archive_logs"); //No I18N
		scheduleDisplayNameMap.put("DELETECUSTOMREPORT","pmp.mid.Delete_Custom_Report"); //No I18N
		scheduleDisplayNameMap.put("DATABASEBACKUP","jsp.ViewScheduleDetails.DB_Backup_schedule"); //No I18N
		scheduleDisplayNameMap.put("LICENSEEXPIRY","jsp.ViewScheduleDetails.License_Expiry_Schedule"); //No I18N
		scheduleDisplayNameMap.put("VOID_PASSWORD_REQUEST",""); //No I18N
		scheduleDisplayNameMap.put("CHECK_OUT_TIMEOUT",""); //No I18N
		scheduleDisplayNameMap.put("OUTOFSYNC","jsp.ViewScheduleDetails.Password_out_of_sync_check"); //No I18N
		scheduleDisplayNameMap.put("PASSWORD_EXPIRY","jsp.ViewScheduleDetails.Password_expiry_check"); //No I18N
		scheduleDisplayNameMap.put("AUDIT_COUNT_UPDATE","jsp.ViewScheduleDetails.Audit_Update_Schedule");
		scheduleDisplayNameMap.put("GRP_PASSWD_RESET_PRENOTIFICATION","jsp.ViewScheduleDetails.Password_reset_pre_notification"); //No I18N
		scheduleDisplayNameMap.put("GRP_PASSWD_ROTATION","jsp.ViewScheduleDetails.Password_reset_post_notification"); //No I18N
		scheduleDisplayNameMap.put("EXPRT_GRP_PASSWD","jsp.ViewScheduleDetails.Export_passwords_for"); //No I18N
		scheduleDisplayNameMap.put("GRP_ACCOUNT_DISCOVERY","jsp.ViewScheduleDetails.Account_Discovery_for"); //No I18N
		scheduleDisplayNameMap.put("RES_GRP_INTEGRITY_CHECK","jsp.ViewScheduleDetails.ResourceGroupIntegrity_check_for"); //No I18N
		scheduleDisplayNameMap.put("RES_GRP_INTEGRITY_CHECK_SCH","jsp.ViewScheduleDetails.ResourceGroupIntegrity_check_for_schedule"); //No I18N
		scheduleDisplayNameMap.put("MESSAGE_BOARD","jsp.admin.admin.Message_Board"); //No I18N
		// Both AD sync entries map to the same display key, just as they share an id.
		scheduleDisplayNameMap.put("AD_SYNC_USER_SYNC","jsp.ViewScheduleDetails.Ad_sync"); //No I18N
		scheduleDisplayNameMap.put("AD_SYNC_RES_SYNC","jsp.ViewScheduleDetails.Ad_sync"); //No I18N
		scheduleDisplayNameMap.put("LDAP_SYNC","jsp.ViewScheduleDetails.Ldap_readable_name"); //No I18N
		scheduleDisplayNameMap.put("AZUREAD_SYNC","jsp.ViewScheduleDetails.Azure_Ad_sync"); //No I18N
		scheduleDisplayNameMap.put("RECORDED_SESSIONS_AUDIT_PURGE","java.AuditUtils.Recorded_Sessions_Audit_Purge_Schedule"); //No I18N
		scheduleDisplayNameMap.put("SCHEDULE_ACCOUNT_DISCOVERY","");
		scheduleDisplayNameMap.put("PASS_ACTIVITY","java.AuditUtils.Password_Activity"); //No I18N
		scheduleDisplayNameMap.put("PASS_INTEGRITY","java.AuditUtils.Password_Integrity"); //No I18N
		scheduleDisplayNameMap.put("ACCESS_CONTROL","java.PMPReportScheduleTask.Access_Control_Report_Account"); //No I18N
		scheduleDisplayNameMap.put("USER_ACCESS","java.AuditUtils.User_Access"); //No I18N
		scheduleDisplayNameMap.put("USER_ACTIVITY","java.ReportUtil.User_Activity"); //No I18N
		scheduleDisplayNameMap.put("EXECUTIVE_REPORT","java.AuditUtils.Executive_Report"); //No I18N
		scheduleDisplayNameMap.put("PASS_DISTRIBUTION","java.AuditUtils.Password_Inventory"); //No I18N
		scheduleDisplayNameMap.put("PASS_COMPLIANCE","java.AuditUtils.Password_Compliance"); //No I18N
		scheduleDisplayNameMap.put("PASS_EXPIRY","java.AuditUtils.Password_Expiry"); //No I18N
		scheduleDisplayNameMap.put("ISO_REQUIREMENT_ALL","jsp.reports.ScheduleReport.ISO27001_Requirement_Report"); //No I18N
		scheduleDisplayNameMap.put("ISO_REQUIREMENT_91","jsp.reports.ScheduleReport.ISO27001_Requirement__9_1_Report"); //No I18N
		scheduleDisplayNameMap.put("ISO_REQUIREMENT_92","jsp.reports.ScheduleReport.ISO27001_Requirement__9_2_Report"); //No I18N
		scheduleDisplayNameMap.put("ISO_REQUIREMENT_93", "jsp.reports.ScheduleReport.ISO27001_Requirement__9_3_Report"); //No I18N
		scheduleDisplayNameMap.put("ISO_REQUIREMENT_94","jsp.reports.ScheduleReport.ISO27001_Requirement__9_4_Report"); //No I18N
		scheduleDisplayNameMap.put("PCI_DSS_ALLSECTION","java.PciReportUtil.PCI_Compliance_Report"); //No I18N
		scheduleDisplayNameMap.put("SECTION2","jsp.reports.ScheduleReport.PCI_Requirement__2_Report"); //No I18N
		scheduleDisplayNameMap.put("SECTION3","jsp.reports.ScheduleReport.PCI_Requirement__3_Report"); //No I18N
		scheduleDisplayNameMap.put("SECTION7","jsp.reports.ScheduleReport.PCI_Requirement__7_Report"); //No I18N
		scheduleDisplayNameMap.put("SECTION8","jsp.reports.ScheduleReport.PCI_Requirement__8_Report"); //No I18N
		scheduleDisplayNameMap.put("SECTION10","jsp.reports.ScheduleReport.PCI_Requirement__10_Report"); //No I18N
		scheduleDisplayNameMap.put("SECTION12","jsp.reports.ScheduleReport.PCI_Requirement__12_Report"); //No I18N
		scheduleDisplayNameMap.put("NERCALL","jsp.reports.report_header.NERC_Compliance_Report"); //No I18N
		scheduleDisplayNameMap.put("NERC004","jsp.reports.report_header.NERC_Compliance_Report_for_Requirement_004"); //No I18N
		scheduleDisplayNameMap.put("NERC005","jsp.reports.report_header.NERC_Compliance_Report_for_Requirement_005"); //No I18N
		scheduleDisplayNameMap.put("NERC007","jsp.reports.report_header.NERC_Compliance_Report_for_Requirement_007"); //No I18N
		scheduleDisplayNameMap.put("CUSTOMREPORT","");
		scheduleDisplayNameMap.put("UNSHARED_PASS","java.ReportUtil.Unshared_Passwords"); //No I18N

		scheduleDisplayNameMap.put("AUDIT_PURGE_DIGEST","java.AuditUtils.Audit_Purge_Schedule"); //No I18N
		scheduleDisplayNameMap.put("RESOURCE_GROUP_NOTIFICATION","");
		scheduleDisplayNameMap.put("INACTIVE_USER_LOCKING","jsp.ViewScheduleDetails.Inactive_user_locking"); //No I18N
	}

	/**
	 * getOrDefault with null behaves like get. HIGH_AVAILABILITY has no entry and yields null,
	 * while a key stored with an empty value, such as CUSTOMREPORT, yields that empty value rather
	 * than null.
	 */
	public static String getDisplayNameForSchedule(String scheduleConstantName) {
		return scheduleDisplayNameMap.getOrDefault(scheduleConstantName, null);
	}

	/**
	 * A compile-time constant, so each template below is folded into a single string literal. The
	 * placeholder marks where the org-specific part of a name sits between the prefix and the
	 * suffix.
	 */
	public static final String ORG_ID_TEMPLATE = "%%%ORGANIZATIONID&%%%"; //No I18N
	/**
	 * Maps report entry names to per-org name templates. PASS_INTEGRITY and CUSTOMREPORT are the
	 * report entries left out.
	 */
	public static HashMap<String, String[]> scheduleExistingMspScheduleMap = new HashMap<>();
	//put all the schedules which will have explicit schedules for each org
	static {
		// Template "PASSACTIVITY_" + placeholder + "_Schedule_Notification", the per-org form of
		// the exact name "PASSACTIVITY_Schedule_Notification".
		scheduleExistingMspScheduleMap.put("PASS_ACTIVITY", new String[]{"PASSACTIVITY_" + ORG_ID_TEMPLATE + "_Schedule_Notification"}); //No I18N
		// Two templates, in the same order as the two exact names in
		// ACCESS_CONTROL_SCHEDULE_DETAILS.
		scheduleExistingMspScheduleMap.put("ACCESS_CONTROL", new String[]{"ACCESSCONTROLREPORT_" + ORG_ID_TEMPLATE + "_Schedule_Notification", "ACCOUNTACCESSCONTROLREPORT_" + ORG_ID_TEMPLATE + "_Schedule_Notification"}); //No I18N
		scheduleExistingMspScheduleMap.put("USER_ACCESS", new String[]{"USERACCESS_" + ORG_ID_TEMPLATE + "_Schedule_Notification"}); //No I18N
		scheduleExistingMspScheduleMap.put("USER_ACTIVITY", new String[]{"USERACTIVITY_" + ORG_ID_TEMPLATE + "_Schedule_Notification"}); //No I18N
		scheduleExistingMspScheduleMap.put("EXECUTIVE_REPORT", new String[]{"EXECUTIVEREPORT_" + ORG_ID_TEMPLATE + "_Schedule_Notification"}); //No I18N
		scheduleExistingMspScheduleMap.put("PASS_DISTRIBUTION", new String[]{"PASSDISTRIBUTION_" + ORG_ID_TEMPLATE + "_Schedule_Notification"}); //No I18N
		scheduleExistingMspScheduleMap.put("PASS_COMPLIANCE", new String[]{"PASSCOMPLIANCE_" + ORG_ID_TEMPLATE + "_Schedule_Notification"}); //No I18N
		scheduleExistingMspScheduleMap.put("PASS_EXPIRY", new String[]{"PASSEXPIRY_" + ORG_ID_TEMPLATE + "_Schedule_Notification"}); //No I18N
		scheduleExistingMspScheduleMap.put("ISO_REQUIREMENT_ALL", new String[]{"ISO27001Requirement_" + ORG_ID_TEMPLATE + "_Schedule_Notification"}); //No I18N
		scheduleExistingMspScheduleMap.put("ISO_REQUIREMENT_91", new String[]{"ISO27001Requirement91_" + ORG_ID_TEMPLATE + "_Schedule_Notification"}); //No I18N
		scheduleExistingMspScheduleMap.put("ISO_REQUIREMENT_92", new String[]{"ISO27001Requirement92_" + ORG_ID_TEMPLATE + "_Schedule_Notification"}); //No I18N
		scheduleExistingMspScheduleMap.put("ISO_REQUIREMENT_93", new String[]{"ISO27001Requirement93_" + ORG_ID_TEMPLATE + "_Schedule_Notification"}); //No I18N
		scheduleExistingMspScheduleMap.put("ISO_REQUIREMENT_94", new String[]{"ISO27001Requirement94_" + ORG_ID_TEMPLATE + "_Schedule_Notification"}); //No I18N
		scheduleExistingMspScheduleMap.put("PCI_DSS_ALLSECTION", new String[]{"ALLSECTION_" + ORG_ID_TEMPLATE + "_Schedule_Notification"}); //No I18N
		scheduleExistingMspScheduleMap.put("SECTION2", new String[]{"SECTION2_" + ORG_ID_TEMPLATE + "_Schedule_Notification"}); //No I18N
		scheduleExistingMspScheduleMap.put("SECTION3", new String[]{"SECTION3_" + ORG_ID_TEMPLATE + "_Schedule_Notification"}); //No I18N
		scheduleExistingMspScheduleMap.put("SECTION7", new String[]{"SECTION7_" + ORG_ID_TEMPLATE + "_Schedule_Notification"}); //No I18N
		scheduleExistingMspScheduleMap.put("SECTION8", new String[]{"SECTION8_" + ORG_ID_TEMPLATE + "_Schedule_Notification"}); //No I18N
		scheduleExistingMspScheduleMap.put("SECTION10", new String[]{"SECTION10_" + ORG_ID_TEMPLATE + "_Schedule_Notification"}); //No I18N
		scheduleExistingMspScheduleMap.put("SECTION12", new String[]{"SECTION12_" + ORG_ID_TEMPLATE + "_Schedule_Notification"}); //No I18N
		scheduleExistingMspScheduleMap.put("NERCALL", new String[]{"NERCRequirement_" + ORG_ID_TEMPLATE + "_Schedule_Notification"}); //No I18N
		scheduleExistingMspScheduleMap.put("NERC004", new String[]{"NERCRequirement004_" + ORG_ID_TEMPLATE + "_Schedule_Notification"}); //No I18N
		scheduleExistingMspScheduleMap.put("NERC005", new String[]{"NERCRequirement005_" + ORG_ID_TEMPLATE + "_Schedule_Notification"}); //No I18N
		scheduleExistingMspScheduleMap.put("NERC007", new String[]{"NERCRequirement007_" + ORG_ID_TEMPLATE + "_Schedule_Notification"}); //No I18N
		scheduleExistingMspScheduleMap.put("UNSHARED_PASS", new String[]{"UnsharedPassword_" + ORG_ID_TEMPLATE + "_Schedule_Notification"}); //No I18N
	}

	/**
	 * A missing key yields a fresh empty array rather than null, so callers can loop without a
	 * null check. The default array is created on every call, even for keys that are present. For
	 * example, "PASS_INTEGRITY" returns length 0.
	 */
	public static String[] getMspScheduleTemplateName(String scheduleConstantName) {
		return scheduleExistingMspScheduleMap.getOrDefault(scheduleConstantName, new String[0]);
	}

	public static boolean isTemplateClientSchedule(String scheduleConstantName) {
		// Agrees with getMspScheduleTemplateName: every stored array is non-empty, so this is true
		// exactly when that method returns at least one template.
		return scheduleExistingMspScheduleMap.containsKey(scheduleConstantName);
	}

	/**
	 * AGENTOPERATIONCLEANUP takes its id from here (1), and the next five system entries chain up
	 * to 6.
	 */
	public static final int SYSTEM_SCHEDULE_START = 1;
	public static final int SYSTEM_SCHEDULE_END = 100;

	/**
	 * GRP_PASSWD_RESET_PRENOTIFICATION takes 101 from here, and the resource group chain ends at
	 * 106.
	 */
	public static final int RESOURCE_GROUP_SCHEDULE_START = 101;
	public static final int RESOURCE_GROUP_SCHEDULE_END = 200;

	public static final int OTHER_USER_SCHEDULE_START = 200;
	public static final int OTHER_USER_SCHEDULE_END = 200;

	/**
	 * PASS_ACTIVITY takes 301 from here, and the report chain runs to 327.
	 */
	public static final int REPORT_SCHEDULE_START = 301;
	public static final int REPORT_SCHEDULE_END = 400;

	public static final int ONE_FOR_ALL_USER_SCHEDULE_START = 901;
	public static final int ONE_FOR_ALL_USER_SCHEDULE_END = 1000;

	/**
	 * Equal to AUDIT_PURGE_DIGEST (1001), the id given to that entry.
	 */
	public static final int ONE_FOR_ALL_SYSTEM_SCHEDULE_START = 1001;
	public static final int ONE_FOR_ALL_SYSTEM_SCHEDULE_END = 1100;


	/**
	 * Compile-time constants, inlined wherever they are used, so the enum reads them without
	 * triggering this class's static initialisation. Chained enum ids land on these same numbers,
	 * for example APIKEYEXPIRY at 2.
	 */
	public static final int AGENTOPERATIONCLEANUP = 1;
	public static final int APIKEYEXPIRY = 2;
	public static final int ARCHIVELOGFILES = 3;
	public static final int DELETECUSTOMREPORT = 4;
	public static final int DATABASEBACKUP = 5;
	public static final int LICENSEEXPIRY = 6;
	public static final int RESOURCE_AUDIT_DIGEST = 7;
	public static final int TASK_AUDIT_DIGEST = 8;
	public static final int USER_AUDIT_DIGEST = 9;
	public static final int VOID_PASSWORD_REQUEST = 10;
	public static final int CHECK_OUT_TIMEOUT = 11;
	public static final int OUTOFSYNC = 12;
	public static final int PASSWORD_EXPIRY = 13;
	public static final int AUDIT_COUNT_UPDATE = 14;
	public static final int UPDATE_LOAD_PERCENTAGE = 15;
	public static final int INACTIVE_USER_LOCKING = 16;
	public static final int DELETE_EPHEMERAL_ACCOUNTS = 17;
	public static final int HIGH_AVAILABILITY = 18;
	public static final int TASK_AUDIT_NOTIFY = 19;
	/**
	 * The id of WEBSITE_SESSION_RECORDING_UPLOAD_TASK and the only element of
	 * EXCLUDED_SYSTEM_SCHEDULES_IN_UI.
	 */
	public static final int WEBSITE_RECORDING_UPLOAD = 41;
	public static final int GRP_PASSWD_RESET_PRENOTIFICATION = 101;
	public static final int GRP_PASSWD_ROTATION = 102;
	public static final int EXPRT_GRP_PASSWD = 103;
	public static final int GRP_ACCOUNT_DISCOVERY = 104;
	public static final int RES_GRP_INTEGRITY_CHECK = 105;
	public static final int RES_GRP_INTEGRITY_CHECK_SCH = 106;
	public static final int MESSAGE_BOARD = 204;
	/**
	 * The id both AD sync entries reach through the chain from MESSAGE_BOARD.
	 */
	public static final int AD_SYNC = 205;
	public static final int LDAP_SYNC = 206;
	public static final int AZUREAD_SYNC = 207;
	public static final int RECORDED_SESSIONS_AUDIT_PURGE = 208;
	public static final int SCHEDULE_ACCOUNT_DISCOVERY = 209;
	public static final int DISCOVER_DOMAIN_ACCOUNTS = 210;
	public static final int AWS_DISCOVERY = 220;
	public static final int OUTOFSYNC_ONDEMAND = 221;
	public static final int OFFLINE_SYNC = 222;
	/**
	 * Name kept as spelled; its value 301 equals REPORT_SCHEDULE_START, the id of the
	 * PASS_ACTIVITY entry.
	 */
	public static final int PASS_ACTIVIY = 301;
	public static final int PASS_INTEGRITY = 302;
	public static final int ACCESS_CONTROL = 303;
	public static final int USER_ACCESS = 304;
	public static final int USER_ACTIVITY = 305;
	public static final int EXECUTIVE_REPORT = 306;
	public static final int PASS_DISTRIBUTION = 307;
	public static final int PASS_COMPLIANCE = 308;
	public static final int PASS_EXPIRY = 309;
	public static final int ISO_REQUIREMENT_ALL = 310;
	public static final int ISO_REQUIREMENT_91 = 311;
	public static final int ISO_REQUIREMENT_92 = 312;
	public static final int ISO_REQUIREMENT_93 = 313;
	public static final int ISO_REQUIREMENT_94 = 314;
	public static final int PCI_DSS_ALLSECTION = 315;
	public static final int SECTION2 = 316;
	public static final int SECTION3 = 317;
	public static final int SECTION7 = 318;
	public static final int SECTION8 = 319;
	public static final int SECTION10 = 320;
	public static final int SECTION12 = 321;
	public static final int NERCALL = 322;
	public static final int NERC004 = 323;
	public static final int NERC005 = 324;
	public static final int NERC007 = 325;
	/**
	 * Equal to the chained id of the CUSTOMREPORT entry (325 + 1).
	 */
	public static final int CUSTOMREPORT = 326;
	public static final int UNSHARED_PASS = 327;
	public static final int DISABLED_RESOURCES = 328;
	/**
	 * Read by the privileged-process entry as its id, which falls within the report range 301 to
	 * 400.
	 */
	public static final int PRIVILEGED_PROCESS = 329;

	/**
	 * Read by the AUDIT_PURGE_DIGEST entry through a qualified name, since the bare name inside
	 * the enum means the entry.
	 */
	public static final int AUDIT_PURGE_DIGEST = 1001;


	/**
	 * Same numbers as schedule ids 3 and 4, with no link between them, so an int alone does not
	 * tell which kind of value it is.
	 */
	public static final int ENABLE = 3;
	public static final int DISABLE = 4;

	/**
	 * Holds 41, the value of WEBSITE_RECORDING_UPLOAD. It is separate from
	 * excludedSystemSchedulesInUI, which holds {4, 14, 3}.
	 */
	public static final int[] EXCLUDED_SYSTEM_SCHEDULES_IN_UI = {41};

}
