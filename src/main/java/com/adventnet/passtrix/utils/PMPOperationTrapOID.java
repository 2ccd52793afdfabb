/*
 * Builds one process-wide lookup table that pairs operation-name strings with Long numbers, and
 * answers lookups against it. The static initializer fills the single shared map with 592 put
 * calls when the JVM first initializes the class. getOidForOperation then reads the map with a
 * plain get, and because class initialization finishes before any static method can run, callers
 * always see the complete table. The keys are String constants from AuditConstants and
 * PrivacySettingUtil, so their actual text lives in those classes. Two constants with equal text
 * share one slot. A string with no entry yields null rather than a default number.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.client.util.PrivacySettingUtil;

import java.util.HashMap;

/**
 * Declares only static members and no instance state, so every caller in the program reads the
 * same table through the class itself. Nothing here resets or rebuilds the table after
 * initialization.
 */
public class PMPOperationTrapOID {
	
	/**
	 * Field initializers and static blocks run in textual order, so this declaration must stay
	 * above the static block: the puts below rely on the map already existing. A default HashMap
	 * starts with 16 buckets and doubles each time the size passes three quarters of capacity.
	 * Storing 13 keys grows it to 32, 25 keys to 64, and once more than 384 distinct keys are
	 * stored it settles at 1024 buckets.
	 */
	public static HashMap<String, Long> operationToOidMap = new HashMap<String, Long>();
	
	static {
		// Runs once during class initialization. Each put stores the literal number under the
		// current string value of the named constant. HashMap.put replaces the value for a key
		// that is equal by String.equals, so when two lines use constants with matching text, the
		// later line's number survives and the map holds one entry fewer. Line order therefore
		// matters only for such equal keys. Here the first organization outcome is stored with 1L
		// and its failed counterpart with 2L.
		operationToOidMap.put(AuditConstants.addOrganizationSuccess, 1L);
		operationToOidMap.put(AuditConstants.addOrganizationFailed, 2L);
		// Edit success and failure take 3 and 4, so success and failure of the same action are
		// separate keys with separate numbers. A caller must look up the exact outcome constant,
		// because nothing here computes one number from its partner.
		operationToOidMap.put(AuditConstants.editOrganizationSuccess, 3L);
		operationToOidMap.put(AuditConstants.editOrganizationFailed, 4L);
		operationToOidMap.put(AuditConstants.manageOrganizationSuccess, 5L);
		// Permission added and removed take 6 and 7, between the organization manage entry at 5
		// and the approval and rejection entries at 8 and 9. Editing a literal here changes only
		// what lookups return for that one constant, since every value is written directly and
		// none is derived.
		operationToOidMap.put(AuditConstants.managePermissionAdded, 6L);
		operationToOidMap.put(AuditConstants.managePermissionRemoved, 7L);
		operationToOidMap.put(AuditConstants.manageOrganizationApproved, 8L);
		operationToOidMap.put(AuditConstants.manageOrganizationRejected, 9L);
		// Replication, high availability, encryption key and server start/stop events take 10
		// through 17. As in the rest of the block, each number comes from the literal alone, so
		// moving a line changes nothing unless its key text equals another line's key.
		operationToOidMap.put(AuditConstants.mspClientReplicationConfigured, 10L);
		operationToOidMap.put(AuditConstants.highAvailabilityAlive, 11L);
		operationToOidMap.put(AuditConstants.highAvailabilityFailed, 12L);
		// The three encryption-key entries take 13, 14 and 15.
		// getOidForOperation(AuditConstants.encryptionKeyRotated) returns 14L, provided no later
		// put uses a constant with the same text.
		operationToOidMap.put(AuditConstants.encryptionKeyLocationChanged, 13L);
		operationToOidMap.put(AuditConstants.encryptionKeyRotated, 14L);
		operationToOidMap.put(AuditConstants.encryptionKeyRotationFailed, 15L);
		operationToOidMap.put(AuditConstants.sSHDServerStarted, 16L);
		operationToOidMap.put(AuditConstants.sSHDServerStopped, 17L);
		// The backup schedule entry takes 18, and the four failover service states that follow
		// take 19 to 22. Alive and down sit next to enabled and disabled, but each is looked up by
		// its own key, so callers never infer one state's number from another's.
		operationToOidMap.put(AuditConstants.backupSchedule, 18L);
		operationToOidMap.put(AuditConstants.failoverServiceAlive, 19L);
		operationToOidMap.put(AuditConstants.failoverServiceDown, 20L);
		operationToOidMap.put(AuditConstants.failoverServiceEnabled, 21L);
		operationToOidMap.put(AuditConstants.failoverServiceDisabled, 22L);
		// Cryptography migration success and failure take 23 and 24, and license application takes
		// 25. Remote account add outcomes and remote sync outcomes continue at 26 to 29. Failure
		// entries are interleaved with successes rather than kept in a separate range.
		operationToOidMap.put(AuditConstants.cryptographyMigrated, 23L);
		operationToOidMap.put(AuditConstants.migrateCryptographyFailed, 24L);
		operationToOidMap.put(AuditConstants.licenseApplied, 25L);
		operationToOidMap.put(AuditConstants.accountAddedRemotely, 26L);
		operationToOidMap.put(AuditConstants.accountNotAddedRemotely, 27L);
		operationToOidMap.put(AuditConstants.remoteSyncDetailsUpdateSuccess, 28L);
		operationToOidMap.put(AuditConstants.remoteSyncDetailsUpdateFailed, 29L);
		// Login, password and resource/account lifecycle entries start at 30. For example, looking
		// up AuditConstants.userLoggedin finds the string held in that constant and yields 30L,
		// unless a later put stores a constant with equal text.
		operationToOidMap.put(AuditConstants.userLoggedin, 30L);
		operationToOidMap.put(AuditConstants.passwordChanged, 31L);
		operationToOidMap.put(AuditConstants.resourceAdded, 32L);
		operationToOidMap.put(AuditConstants.resourceDeleted, 33L);
		operationToOidMap.put(AuditConstants.resourceModified, 34L);
		// Account added, deleted and modified take 35, 36 and 37, directly after the resource
		// entries at 32 to 34. Adding a new line between them would not shift these numbers,
		// because each literal is fixed where it is written.
		operationToOidMap.put(AuditConstants.accountAdded, 35L);//No I18N
		operationToOidMap.put(AuditConstants.accountDeleted, 36L);//No I18N
		operationToOidMap.put(AuditConstants.accountModified, 37L);//No I18N
		operationToOidMap.put(AuditConstants.passwordRetrieved, 38L);
		// Import failure, resource export, share changes, certificate change and related failures
		// take 39 to 51. Topics are mixed within this run, so a numeric range here does not
		// correspond to a single kind of operation.
		operationToOidMap.put(AuditConstants.importFailed, 39L);
		operationToOidMap.put(AuditConstants.resourceExported, 40L);
		operationToOidMap.put(AuditConstants.accountUserGroupShareChanged, 41L);
		operationToOidMap.put(AuditConstants.accountUserShareChanged, 42L);
		operationToOidMap.put(AuditConstants.certificateChanged, 43L);
		operationToOidMap.put(AuditConstants.importResourceFailed, 44L);
		operationToOidMap.put(AuditConstants.passwordChangeFailed, 45L);
		operationToOidMap.put(AuditConstants.resourceAdditionFailed, 46L);
		operationToOidMap.put(AuditConstants.resourceGroupShareChanged, 47L);
		operationToOidMap.put(AuditConstants.resourceGroupUserGroupShareChanged, 48L);
		operationToOidMap.put(AuditConstants.resourceTransfered, 49L);
		operationToOidMap.put(AuditConstants.resourceUserGroupShareChanged, 50L);
		operationToOidMap.put(AuditConstants.resourceUserShareChanged, 51L);
		// Resource group, password policy and auto logon helper entries each take a run of three:
		// 52–54, 55–57 and 58–60. Each run is ordered added, deleted, modified.
		operationToOidMap.put(AuditConstants.resourceGroupAdded, 52L);//No I18N
		operationToOidMap.put(AuditConstants.resourceGroupDeleted, 53L);//No I18N
		operationToOidMap.put(AuditConstants.resourceGroupModified, 54L);//No I18N
		operationToOidMap.put(AuditConstants.passwordPolicyAdded, 55L);//No I18N
		operationToOidMap.put(AuditConstants.passwordPolicyDeleted, 56L);//No I18N
		operationToOidMap.put(AuditConstants.passwordPolicyModified, 57L);//No I18N
		operationToOidMap.put(AuditConstants.autoLogonHelperAdded, 58L);//No I18N
		operationToOidMap.put(AuditConstants.autoLogonHelperDeleted, 59L);//No I18N
		operationToOidMap.put(AuditConstants.autoLogonHelperModified, 60L);//No I18N
		// harmfulContentEntered is stored with 61, between the helper entries at 60 and 62.
		// Numbers therefore do not fall into clean per-topic ranges, and a range check on the
		// numeric value cannot pick out one topic.
		operationToOidMap.put(AuditConstants.harmfulContentEntered, 61L);
		operationToOidMap.put(AuditConstants.autoLogonHelperSuspended, 62L);//No I18N
		operationToOidMap.put(AuditConstants.autoLogonHelperApproved, 63L);//No I18N
		// User lifecycle entries take 64 to 69: added, deleted, modified and imported, then logged
		// out at 68 and addition failure at 69. Ownership change and its failure follow at 70 and
		// 71.
		operationToOidMap.put(AuditConstants.userAdded, 64L);//No I18N
		operationToOidMap.put(AuditConstants.userDeleted, 65L);//No I18N
		operationToOidMap.put(AuditConstants.userModified, 66L);//No I18N
		operationToOidMap.put(AuditConstants.userImported, 67L);//No I18N
		operationToOidMap.put(AuditConstants.userLoggedout, 68L);
		operationToOidMap.put(AuditConstants.userAdditionFailed, 69L);
		operationToOidMap.put(AuditConstants.ownershipchanged, 70L);
		operationToOidMap.put(AuditConstants.ownershipchangeFailed, 71L);
		// Directory import outcomes come in pairs. Active Directory success and failure take 72
		// and 73, but the Azure AD pair is stored failure first (74) then success (75). The LDAP
		// pair returns to success first at 76 and 77. Order within a pair thus varies, and only
		// the key decides the number.
		operationToOidMap.put(AuditConstants.userImportedfromActiveDirectory, 72L);
		operationToOidMap.put(AuditConstants.userimportfromActiveDirectoryFailed, 73L);
		operationToOidMap.put(AuditConstants.userimportfromAzureADFailed ,74L);
		operationToOidMap.put(AuditConstants.userImportedfromAzureAD,75L);
		operationToOidMap.put(AuditConstants.userImportedfromLDAP, 76L);
		operationToOidMap.put(AuditConstants.userimportfromLDAPFailed, 77L);
		// General setting, rebrand and the three password reset listener entries take 78 to 82.
		// The listener suspend, approve and invoke entries appear later at 90 to 92, so one
		// listener's entries do not sit in one contiguous run.
		operationToOidMap.put(AuditConstants.generalsettingchanged,78L);
		operationToOidMap.put(AuditConstants.rebrand,79L);//No I18N
		operationToOidMap.put(AuditConstants.passwordResetListenerAdded,80L);
		operationToOidMap.put(AuditConstants.passwordResetListenerDeleted,81L);
		operationToOidMap.put(AuditConstants.passwordResetListenerModified,82L);
		// User group setting, role, authentication failure and access scope changes take 83 to 86.
		// The scheduling entries then take 87 to 89, with more schedule constants spread further
		// down at 95, 96, 123 to 125 and 135.
		operationToOidMap.put(AuditConstants.usergroupsettingChanged,83L);
		operationToOidMap.put(AuditConstants.roleChanged, 84L);
		operationToOidMap.put(AuditConstants.userAuthenticationFailed,85L);//No I18N
		operationToOidMap.put(AuditConstants.accessScopeChanged, 86L);
		operationToOidMap.put(AuditConstants.passwordResetSchedule, 87L);
		operationToOidMap.put(AuditConstants.aDGroupSyncSchedule, 88L);//No I18N
		operationToOidMap.put(AuditConstants.reportSchedule, 89L);
		operationToOidMap.put(AuditConstants.passwordResetListenerSuspended, 90L);
		operationToOidMap.put(AuditConstants.passwordResetListenerApproved, 91L);
		operationToOidMap.put(AuditConstants.passwordResetListenerInvoked, 92L);
		// Service account and scheduled task password changes take 93 and 94. Notification
		// schedule, AD user sync schedule and integrity check follow at 95 to 97. The user group
		// lifecycle trio is then stored with 98, 99 and 100.
		operationToOidMap.put(AuditConstants.serviceAccountPasswordChanged, 93L); 
		operationToOidMap.put(AuditConstants.scheduledTaskPasswordChanged, 94L);
		operationToOidMap.put(AuditConstants.notificationSchedule, 95L);//No I18N
		operationToOidMap.put(AuditConstants.aDUserSyncSchedule, 96L);
		operationToOidMap.put(AuditConstants.passwordIntegrityCheck, 97L);
		operationToOidMap.put(AuditConstants.userGroupAdded, 98L);//No I18N
		operationToOidMap.put(AuditConstants.userGroupDeleted, 99L);//No I18N
		operationToOidMap.put(AuditConstants.userGroupModified, 100L);//No I18N
		operationToOidMap.put(AuditConstants.messagePosted, 101L);
		operationToOidMap.put(AuditConstants.eMailTemplateModified, 102L);//No I18N
		operationToOidMap.put(AuditConstants.eventLoggingConfigurationModified, 103L);
		// License, file and key retrieval take 104, 105 and 106. Access control change at 107
		// leads into the password request workflow at 108 to 113: requested, retrieve failed,
		// approved, rejected, checked out and checked in.
		operationToOidMap.put(AuditConstants.licenseRetrieved, 104L);
		operationToOidMap.put(AuditConstants.fileRetrieved, 105L);
		operationToOidMap.put(AuditConstants.keyRetrieved, 106L);
		operationToOidMap.put(AuditConstants.accessControlChanged, 107L);
		operationToOidMap.put(AuditConstants.passwordRequested, 108L);
		operationToOidMap.put(AuditConstants.passwordRetrieveFailed, 109L);
		operationToOidMap.put(AuditConstants.passwordApproved, 110L);
		operationToOidMap.put(AuditConstants.passwordRejected, 111L);
		operationToOidMap.put(AuditConstants.passwordCheckedOut, 112L);
		operationToOidMap.put(AuditConstants.passwordCheckedIn, 113L);
		operationToOidMap.put(AuditConstants.accessControlDeactivated, 114L);
		operationToOidMap.put(AuditConstants.userAuthenticationChanged, 115L);
		// Two-factor authentication enabled and disabled take 116 and 117. A modified variant is
		// stored much later, at 349, so the three two-factor states are not adjacent numbers.
		operationToOidMap.put(AuditConstants.twofactorAuthenticationEnabled, 116L);
		operationToOidMap.put(AuditConstants.twofactorAuthenticationDisabled, 117L);
		operationToOidMap.put(AuditConstants.policyChanged, 118L);
		operationToOidMap.put(AuditConstants.integrityCheckScheduleChanged, 119L);
		operationToOidMap.put(AuditConstants.auditConfigurationModified, 120L);
		operationToOidMap.put(AuditConstants.bulkPasswordReset, 121L);
		// Login variants are spread across the table. The PMP, AD, LDAP and smart card logins take
		// 122 and 126 to 128, while RADIUS, SAML, Azure AD and QR logins come later at 147, 191,
		// 238 and 520. Any code grouping logins has to list these keys rather than rely on one
		// numeric span.
		operationToOidMap.put(AuditConstants.userLoggedinPMP, 122L);
		operationToOidMap.put(AuditConstants.resourceAuditPurgeSchedule, 123L);
		operationToOidMap.put(AuditConstants.userAuditPurgeSchedule, 124L);
		operationToOidMap.put(AuditConstants.taskAuditPurgeSchedule, 125L);
		operationToOidMap.put(AuditConstants.userLoggedinAD, 126L);
		operationToOidMap.put(AuditConstants.userLoggedinLDAP, 127L);
		operationToOidMap.put(AuditConstants.userLoggedinSmartCard, 128L);
		// Custom report created, deleted and modified take 129, 130 and 131. Query reports are
		// stored much later at 241 to 243, beside report category entries at 239 and 240.
		operationToOidMap.put(AuditConstants.customReportCreated, 129L);
		operationToOidMap.put(AuditConstants.customReportDeleted, 130L);
		operationToOidMap.put(AuditConstants.customReportModified, 131L);
		operationToOidMap.put(AuditConstants.passwordTriggered, 132L);
		operationToOidMap.put(AuditConstants.passwordResetDropped, 133L);
		operationToOidMap.put(AuditConstants.passwordVerified, 134L);
		operationToOidMap.put(AuditConstants.ldapUserSyncSchedule, 135L);
		operationToOidMap.put(AuditConstants.copyFailed, 136L);
		operationToOidMap.put(AuditConstants.moveFailed, 137L);
		operationToOidMap.put(AuditConstants.adResourceSyncDeleted, 138L);//No I18N
		operationToOidMap.put(AuditConstants.adUserSyncDeleted, 139L);
		operationToOidMap.put(AuditConstants.ldapServerConfigured, 140L);
		operationToOidMap.put(AuditConstants.resourceGroupDemandCheckTriggered, 141L);
		operationToOidMap.put(AuditConstants.offlineAccessConfigured, 142L);
		operationToOidMap.put(AuditConstants.offlineFileSynced, 143L);
		operationToOidMap.put(AuditConstants.offlineFileDeleteFailed, 144L);
		operationToOidMap.put(AuditConstants.offlineFileDeleted, 145L);
		operationToOidMap.put(AuditConstants.offlineFileSyncFailed, 146L);
		operationToOidMap.put(AuditConstants.userLoggedinRadius, 147L);
		operationToOidMap.put(AuditConstants.passwordVerifyFailed, 148L);
		operationToOidMap.put(AuditConstants.superAdminSettingChanged, 149L);
		// Share grants and revocations alternate across 150 to 155: read-only given/revoked,
		// read-write given/revoked, manage given/revoked. The remote-app-only pair is added much
		// later at 381 and 382.
		operationToOidMap.put(AuditConstants.readOnlyShareGiven, 150L);
		operationToOidMap.put(AuditConstants.readOnlyShareRevoked, 151L);
		operationToOidMap.put(AuditConstants.readWriteShareGiven, 152L);
		operationToOidMap.put(AuditConstants.readWriteShareRevoked, 153L);
		operationToOidMap.put(AuditConstants.manageShareGiven, 154L);
		operationToOidMap.put(AuditConstants.manageShareRevoked, 155L);
		operationToOidMap.put(AuditConstants.userDeletionFailed, 156L);
		operationToOidMap.put(AuditConstants.autologonDenied, 157L);//No I18N
		operationToOidMap.put(AuditConstants.sessionRecordingEnabled, 158L);
		operationToOidMap.put(AuditConstants.sessionRecordingDisabled, 159L);
		operationToOidMap.put(AuditConstants.globalTreeModified, 160L);
		operationToOidMap.put(AuditConstants.mobileAccessEnabled, 161L);
		operationToOidMap.put(AuditConstants.mobileAccessDisabled, 162L);
		operationToOidMap.put(AuditConstants.customListenerClassAdded, 163L);
		operationToOidMap.put(AuditConstants.accessForbidden, 164L);
		operationToOidMap.put(AuditConstants.exportGroupSchedule, 165L);
		operationToOidMap.put(AuditConstants.googleAuthenticatorSetup, 166L);
		operationToOidMap.put(AuditConstants.resourceExportFailed, 167L);
		// Landing server entries take 168 to 175. Server add, modify and delete come first, then
		// resource association and dissociation, then map add, modify and delete.
		operationToOidMap.put(AuditConstants.landingServerAdded, 168L);//No I18N
		operationToOidMap.put(AuditConstants.landingServerModified, 169L);//No I18N
		operationToOidMap.put(AuditConstants.landingServerDeleted, 170L);//No I18N
		operationToOidMap.put(AuditConstants.landingServerResAssociation, 171L);//No I18N
		operationToOidMap.put(AuditConstants.landingServerResDissociation, 172L);//No I18N
		operationToOidMap.put(AuditConstants.landingServerMapAdded, 173L);//No I18N
		operationToOidMap.put(AuditConstants.landingServerMapModified, 174L);//No I18N
		operationToOidMap.put(AuditConstants.landingServerMapDeleted, 175L);//No I18N
		operationToOidMap.put(AuditConstants.userLoginEnabled, 176L);
		operationToOidMap.put(AuditConstants.userLoginDisabled, 177L);
		operationToOidMap.put(AuditConstants.autoSubmitBookmarkletEnabled, 178L);
		operationToOidMap.put(AuditConstants.autoSubmitBookmarkletDisabled, 179L);
		operationToOidMap.put(AuditConstants.privateKeyConfiguredForAccount, 180L);
		operationToOidMap.put(AuditConstants.personalsettingchanged, 181L);
		operationToOidMap.put(AuditConstants.resourceTransferFailed, 182L);
		operationToOidMap.put(AuditConstants.defaultPolicySet, 183L);
		operationToOidMap.put(AuditConstants.defaultOsTypeSet, 184L);
		operationToOidMap.put(AuditConstants.resTypeFilterConfigured, 185L);
		// Resource type added, modified and deleted take 186, 187 and 188. The order here differs
		// from the resource group trio earlier, which runs added, deleted, modified. That is why
		// the number has to be looked up per key.
		operationToOidMap.put(AuditConstants.resourceTypeAdded, 186L);
		operationToOidMap.put(AuditConstants.resourceTypeModified, 187L);
		operationToOidMap.put(AuditConstants.resourceTypeDeleted, 188L);
		operationToOidMap.put(AuditConstants.disabledSamlSSOAuthentication, 189L);
		operationToOidMap.put(AuditConstants.enabledSamlSSOAuthentication, 190L);
		operationToOidMap.put(AuditConstants.userLoggedinSAML, 191L);
		operationToOidMap.put(AuditConstants.sessionJoined, 192L);
		operationToOidMap.put(AuditConstants.sessionTerminated, 193L);
		// Discovery profile entries take 194 to 199, and discovery task entries 200 to 208. The
		// profile addition failure constant keeps its name exactly as declared in AuditConstants,
		// and the key used is that constant's text whatever its spelling.
		operationToOidMap.put(AuditConstants.discoveryProfileAdded, 194L);
		operationToOidMap.put(AuditConstants.discoveryProfileAdditionFalied, 195L);
		operationToOidMap.put(AuditConstants.discoveryProfileDeleted, 196L);
		operationToOidMap.put(AuditConstants.discoveryProfileDeletionFailed, 197L);
		operationToOidMap.put(AuditConstants.discoveryProfileEdited, 198L);
		operationToOidMap.put(AuditConstants.discoveryProfileEditingFailed, 199L);
		operationToOidMap.put(AuditConstants.discoveryTaskAdded, 200L);
		operationToOidMap.put(AuditConstants.discoveryTaskDeleted, 201L);
		operationToOidMap.put(AuditConstants.discoveryTaskDeletionFailed, 202L);
		operationToOidMap.put(AuditConstants.discoveryTaskAdditionFailed, 203L);
		operationToOidMap.put(AuditConstants.discoveryTaskCompleted, 204L);
		operationToOidMap.put(AuditConstants.discoveryTaskStopped, 205L);
		operationToOidMap.put(AuditConstants.discoveryTaskResumed, 206L);
		operationToOidMap.put(AuditConstants.discoveryTaskStopFailed, 207L);
		operationToOidMap.put(AuditConstants.discoveryTaskResumeFailed, 208L);
		// Resource group transfer, password entry and auto logon configuration take 209 to 212.
		// The constant on the next line is stored with 213. Because HashMap.put keeps the last
		// value for an equal key, the number returned for a constant is the one from its last put
		// in this block.
		operationToOidMap.put(AuditConstants.resourceGroupTransfered, 209L);
		operationToOidMap.put(AuditConstants.passwordEntered, 210L);
		operationToOidMap.put(AuditConstants.autoLogonConfigured, 211L);
		operationToOidMap.put(AuditConstants.autoLogonConfigureFailed, 212L);
		operationToOidMap.put(AuditConstants.passwordChanged, 213L);
		operationToOidMap.put(AuditConstants.helpdeskSettings, 214L);
		operationToOidMap.put(AuditConstants.credentialRetrieveFailed, 215L);
		operationToOidMap.put(AuditConstants.credentialResetApproved, 216L);
		operationToOidMap.put(AuditConstants.credentialResetDropped, 217L);
		operationToOidMap.put(AuditConstants.passwordChangeDropped, 218L);
		operationToOidMap.put(AuditConstants.passwordChangeApproved, 219L);
		operationToOidMap.put(AuditConstants.sessionPlayback, 220L);
		operationToOidMap.put(AuditConstants.accountDiscoverySchedule, 221L);
		operationToOidMap.put(AuditConstants.bulkAccountDiscovery, 222L);
		operationToOidMap.put(AuditConstants.accountsDiscovery, 223L);//No I18N
		operationToOidMap.put(AuditConstants.accountsDiscoveryFailed, 224L);//No I18N
		// Schedule state entries take 225 to 230: enabled, disabled, deleted, transferred,
		// created, modified. The later name and time modification entries sit apart at 281 and
		// 282.
		operationToOidMap.put(AuditConstants.scheduleEnabled, 225L);
		operationToOidMap.put(AuditConstants.scheduleDisabled, 226L);
		operationToOidMap.put(AuditConstants.scheduleDeleted, 227L);
		operationToOidMap.put(AuditConstants.scheduleTransfered, 228L);
		operationToOidMap.put(AuditConstants.scheduleCreated, 229L);
		operationToOidMap.put(AuditConstants.scheduleModified, 230L);
		operationToOidMap.put(AuditConstants.addonAccessEnabled, 231L);
		operationToOidMap.put(AuditConstants.addonAccessDisabled, 232L);
		operationToOidMap.put(AuditConstants.appPoolAccountPasswordChanged, 233L);//No I18N
		operationToOidMap.put(AuditConstants.recordedSessionsAuditPurgeSchedule, 234L);
		operationToOidMap.put(AuditConstants.accessControlChangeFailed, 235L);//No I18N
		operationToOidMap.put(AuditConstants.accessControlApproverChanged, 236L);//No I18N
		operationToOidMap.put(AuditConstants.azureADUserSyncSchedule, 237L);//No I18N
		operationToOidMap.put(AuditConstants.userLoggedinAzureAD, 238L);//No I18N
		operationToOidMap.put(AuditConstants.reportCategoryDeleted, 239L);//No I18N
		operationToOidMap.put(AuditConstants.reportCategoryAdded, 240L);//No I18N
		operationToOidMap.put(AuditConstants.queryReportCreated, 241L);//No I18N
		operationToOidMap.put(AuditConstants.queryReportDeleted, 242L);//No I18N
		operationToOidMap.put(AuditConstants.queryReportModified, 243L);//No I18N
		operationToOidMap.put(AuditConstants.externalRecordedSessionLocation, 244L);//No I18N
		operationToOidMap.put(AuditConstants.externalRecordedSessionLocationStatus, 245L);//No I18N
		operationToOidMap.put(AuditConstants.exportRecordedSessionsFromDB, 246L);//No I18N
		operationToOidMap.put(AuditConstants.resourceModificationFailed, 247L);//No I18N
		operationToOidMap.put(AuditConstants.accountModificationFailed, 248L);//No I18N
		// Role entries take 249 to 267. They cover creation, modification and deletion with their
		// failures, then approval and rejection outcomes with their own failures, and finally
		// filter enable, disable and change. Role change failure at 265 sits between the filter
		// entries.
		operationToOidMap.put(AuditConstants.roleCreated, 249L);//No I18N
		operationToOidMap.put(AuditConstants.roleCreationFailed, 250L);//No I18N
		operationToOidMap.put(AuditConstants.roleModified, 251L);//No I18N
		operationToOidMap.put(AuditConstants.roleModificationFailed, 252L);//No I18N
		operationToOidMap.put(AuditConstants.roleDeleted, 253L);//No I18N
		operationToOidMap.put(AuditConstants.roleDeletionFailed, 254L);//No I18N
		operationToOidMap.put(AuditConstants.roleCreationApproved, 255L);//No I18N
		operationToOidMap.put(AuditConstants.roleCreationRejected, 256L);//No I18N
		operationToOidMap.put(AuditConstants.roleModificationApproved, 257L);//No I18N
		operationToOidMap.put(AuditConstants.roleModificationDenied, 258L);//No I18N
		operationToOidMap.put(AuditConstants.roleCreationApprovedFailed, 259L);//No I18N
		operationToOidMap.put(AuditConstants.roleCreationRejectedFailed, 260L);//No I18N
		operationToOidMap.put(AuditConstants.roleModificationApprovedFailed, 261L);//No I18N
		operationToOidMap.put(AuditConstants.roleModificationRejectedFailed, 262L);//No I18N
		operationToOidMap.put(AuditConstants.roleFilterEnabled, 263L);//No I18N
		operationToOidMap.put(AuditConstants.roleFilterDisabled, 264L);//No I18N
		operationToOidMap.put(AuditConstants.roleChangeFailed, 265L);//No I18N
		operationToOidMap.put(AuditConstants.roleFilterChanged, 266L);//No I18N
		operationToOidMap.put(AuditConstants.roleFilterChangeFailed, 267L);//No I18N
		operationToOidMap.put(AuditConstants.localPasswordReset, 268L);
		operationToOidMap.put(AuditConstants.mspClientReplicationTriggered, 269L);
		// IIS web.config password outcomes take 270 to 272. Auto logon session start and end take
		// 273 and 274. User group deletion failure, account key retrieval and download, and
		// passphrase retrieval follow at 275 to 278.
		operationToOidMap.put(AuditConstants.iisWebconfigPasswordChanged, 270L);//No I18N
		operationToOidMap.put(AuditConstants.iisWebconfigPasswordChangedFailed, 271L);//No I18N
		operationToOidMap.put(AuditConstants.iisWebconfigFailed, 272L);//No I18N
		operationToOidMap.put(AuditConstants.autoLogonSessionStart, 273L);//No I18N
		operationToOidMap.put(AuditConstants.autoLogonSessionEnd, 274L);//No I18N
		operationToOidMap.put(AuditConstants.userGroupDeletionFailed, 275L);//No I18N
		operationToOidMap.put(AuditConstants.userAccountkeyRetrieved, 276L);//No I18N
		operationToOidMap.put(AuditConstants.userAccountKeyDownloaded, 277L);//No I18N
		operationToOidMap.put(AuditConstants.keyPassphraseRetrieved, 278L);//No I18N
		operationToOidMap.put(AuditConstants.userSessionTerminated, 279L);//No I18N
		operationToOidMap.put(AuditConstants.mspUserSwitchedToClientOrg, 280L);//No I18N
		operationToOidMap.put(AuditConstants.scheduleNameModified, 281L);//No I18N
		operationToOidMap.put(AuditConstants.scheduleTimeModified, 282L);//No I18N
		operationToOidMap.put(AuditConstants.userscheduleCreated, 283L);//No I18N
		operationToOidMap.put(AuditConstants.userscheduleModified, 284L);//No I18N
		operationToOidMap.put(AuditConstants.domianDetailsModified, 285L);//No I18N
		operationToOidMap.put(AuditConstants.domianDetailsDeleted, 286L);//No I18N
		operationToOidMap.put(AuditConstants.userScheduleNameModified, 287L);//No I18N
		operationToOidMap.put(AuditConstants.userScheduleTimeModified, 288L);//No I18N
		// Keys from PrivacySettingUtil start here and take 289 to 310, in the same map as the
		// audit constants. A lookup therefore cannot tell which class supplied the matching
		// string. If a PrivacySettingUtil string equals an AuditConstants string, whichever put
		// runs later decides the stored number. For example, looking up PrivacySettingUtil.url
		// yields 289L when no other put shares its text.
		operationToOidMap.put(PrivacySettingUtil.url, 289L);//No I18N
		operationToOidMap.put(PrivacySettingUtil.dnsName, 290L);//No I18N
		operationToOidMap.put(PrivacySettingUtil.email, 291L);//No I18N
		operationToOidMap.put(PrivacySettingUtil.azureClientId, 292L);//No I18N
		operationToOidMap.put(PrivacySettingUtil.samlIssuer, 293L);//No I18N
		operationToOidMap.put(PrivacySettingUtil.samlLoginUrl, 294L);//No I18N
		operationToOidMap.put(PrivacySettingUtil.samlLogoutUrl, 295L);//No I18N
		operationToOidMap.put(PrivacySettingUtil.radiusServerName, 296L);//No I18N
		operationToOidMap.put(PrivacySettingUtil.proxyServerName, 297L);//No I18N
		operationToOidMap.put(PrivacySettingUtil.phoneFactorUrl, 298L);//No I18N
		operationToOidMap.put(PrivacySettingUtil.radiusServerDnsName, 299L);//No I18N
		operationToOidMap.put(PrivacySettingUtil.snmpReceiverHostName, 300L);//No I18N
		operationToOidMap.put(PrivacySettingUtil.snmpCollectorHostName, 301L);//No I18N
		operationToOidMap.put(PrivacySettingUtil.serviceDeskPlusODUrl, 302L);//No I18N
		operationToOidMap.put(PrivacySettingUtil.serviceDeskPlusMSPUrl, 303L);//No I18N
		operationToOidMap.put(PrivacySettingUtil.serviceDeskPlusUrl, 304L);//No I18N
		operationToOidMap.put(PrivacySettingUtil.serviceNowUrl, 305L);//No I18N
		operationToOidMap.put(PrivacySettingUtil.jiraSeviceDeskUrl, 306L);//No I18N
		operationToOidMap.put(PrivacySettingUtil.boxClientId, 307L);//No I18N
		operationToOidMap.put(PrivacySettingUtil.mailAccessUrl, 308L);//No I18N
		operationToOidMap.put(PrivacySettingUtil.apiHostName, 309L);//No I18N
		operationToOidMap.put(PrivacySettingUtil.mailServerMailId, 310L);//No I18N
		// Trash operations take 311 to 327, first for resources and accounts, then for users. The
		// resource-restored-from-trash success entry is not in this run; it is stored much later
		// with 496. Only its failure counterpart is here at 315.
		operationToOidMap.put(AuditConstants.resourceMovedToTrash, 311L);//No I18N
		operationToOidMap.put(AuditConstants.resourceMoveToTrashFailed, 312L);//No I18N
		operationToOidMap.put(AuditConstants.accountMovedToTrash, 313L);//No I18N
		operationToOidMap.put(AuditConstants.accountMovedToTrashRemotely, 314L);//No I18N
		operationToOidMap.put(AuditConstants.resourceRestoredFromTrashFailed, 315L);//No I18N
		operationToOidMap.put(AuditConstants.accountRestoredFromTrash, 316L);//No I18N
		operationToOidMap.put(AuditConstants.resourceDeletedFromTrash, 317L);//No I18N
		operationToOidMap.put(AuditConstants.accountDeletedFromTrash, 318L);//No I18N
		operationToOidMap.put(AuditConstants.emptyTrash, 319L);//No I18N
		operationToOidMap.put(AuditConstants.passwordRetrivedFromTrash, 320L);//No I18N
		operationToOidMap.put(AuditConstants.userTrashDeleted, 321L);//No I18N
		operationToOidMap.put(AuditConstants.userMovedToTrash, 322L);//No I18N
		operationToOidMap.put(AuditConstants.userMoveToTrashFailed, 323L);//No I18N
		operationToOidMap.put(AuditConstants.userRestoredFromTrash, 324L);//No I18N
		operationToOidMap.put(AuditConstants.userDeletedFromTrash, 325L);//No I18N
		operationToOidMap.put(AuditConstants.userDeleteFromTrashFailed, 326L);//No I18N
		operationToOidMap.put(AuditConstants.userRestoreFailed, 327L);//No I18N
		// Export setting, export password retrieval and chat history take 328 to 331. Two more
		// PrivacySettingUtil keys then take 332 and 333. This shows the two key sources are
		// interleaved rather than kept in separate ranges.
		operationToOidMap.put(AuditConstants.exportsettingchanged, 328L);//No I18N
		operationToOidMap.put(AuditConstants.exportsettingchangedFailed, 329L);//No I18N
		operationToOidMap.put(AuditConstants.exportPasswordRetrieved, 330L);//No I18N
		operationToOidMap.put(AuditConstants.chatHistory, 331L);//No I18N
		operationToOidMap.put(PrivacySettingUtil.resourcePrivateValueViewed, 332L);//No I18N
		operationToOidMap.put(PrivacySettingUtil.userPrivateValueViewed, 333L);//No I18N
		operationToOidMap.put(AuditConstants.unmappedEmailIdDeleted, 334L);//No I18N
		operationToOidMap.put(AuditConstants.privacySettingUpdateSuccess, 335L);//No I18N
		operationToOidMap.put(AuditConstants.privacySettingUpdateFailed, 336L);//No I18N
		operationToOidMap.put(AuditConstants.bulkResourceOperationTriggered, 337L);//No I18N
		operationToOidMap.put(AuditConstants.bulkResourceGroupOperationTriggered, 338L);//No I18N
		operationToOidMap.put(AuditConstants.adminAuthorized, 339L);//No I18N
		operationToOidMap.put(AuditConstants.adminUnauthorized, 340L);//No I18N
		operationToOidMap.put(AuditConstants.groupPasswordResetTriggered, 341L);//No I18N
		operationToOidMap.put(AuditConstants.passwordResetHandlerAdded, 342L);//No I18N
		operationToOidMap.put(AuditConstants.passwordResetHandlerApproved, 343L);//No I18N
		operationToOidMap.put(AuditConstants.passwordResetHandlerDeleted, 344L);//No I18N
		operationToOidMap.put(AuditConstants.passwordResetHandlerModified, 345L);//No I18N
		operationToOidMap.put(AuditConstants.passwordResetHandlerSuspended, 346L);//No I18N
		operationToOidMap.put(AuditConstants.yubiKeyAuthenticatorSetup, 347L);//No I18N
		operationToOidMap.put(AuditConstants.passwordResetHandlerInvoked, 348L);//No I18N
		operationToOidMap.put(AuditConstants.twofactorAuthenticationModified, 349L);//No I18N
		// Command, command set and command sequence entries take 350 to 371. The edit and
		// set/sequence successes come first, the error outcomes at 358 to 367, and plain command
		// added and deleted only at 370 and 371, after the CI/CD settings pair at 368 and 369.
		operationToOidMap.put(AuditConstants.commandEdited, 350L);//No I18N
		operationToOidMap.put(AuditConstants.commandSetAdded, 351L);//No I18N
		operationToOidMap.put(AuditConstants.commandSetDeleted, 352L);//No I18N
		operationToOidMap.put(AuditConstants.commandSetEdited, 353L);//No I18N
		operationToOidMap.put(AuditConstants.commandSeqAdded, 354L);//No I18N
		operationToOidMap.put(AuditConstants.commandSeqEdited, 355L);//No I18N
		operationToOidMap.put(AuditConstants.commandSeqDeleted, 356L);//No I18N
		operationToOidMap.put(AuditConstants.commandSetReplicated, 357L);//No I18N
		operationToOidMap.put(AuditConstants.commandAddError, 358L);//No I18N
		operationToOidMap.put(AuditConstants.commandDeleteError, 359L);//No I18N
		operationToOidMap.put(AuditConstants.commandEditError, 360L);//No I18N
		operationToOidMap.put(AuditConstants.commandSetAddError, 361L);//No I18N
		operationToOidMap.put(AuditConstants.commandSetDeleteError, 362L);//No I18N
		operationToOidMap.put(AuditConstants.commandSetEditError, 363L);//No I18N
		operationToOidMap.put(AuditConstants.commandSeqAddError, 364L);//No I18N
		operationToOidMap.put(AuditConstants.commandSeqEditError, 365L);//No I18N
		operationToOidMap.put(AuditConstants.commandSeqDeleteError, 366L);//No I18N
		operationToOidMap.put(AuditConstants.commandSetReplicateError, 367L);//No I18N
		operationToOidMap.put(AuditConstants.cICDSettingsUpdated, 368L);//No I18N
		operationToOidMap.put(AuditConstants.cICDSettingsUpdateFailed, 369L);//No I18N
		operationToOidMap.put(AuditConstants.commandAdded, 370L);//No I18N
		operationToOidMap.put(AuditConstants.commandDeleted, 371L);//No I18N
		operationToOidMap.put(AuditConstants.oktaVerifyAuthenticatorSetup, 372L);//No I18N
		operationToOidMap.put(AuditConstants.microsoftAuthenticatorSetup, 373L);//No I18N
		operationToOidMap.put(AuditConstants.highAvailabilityServerUpdate, 374L);//No I18N
		operationToOidMap.put(AuditConstants.ldapServerConfigurationFailed, 375L);//No I18N
		operationToOidMap.put(AuditConstants.mESettingsUpdated, 376L);//No I18N
		operationToOidMap.put(AuditConstants.mESettingsUpdateFailed, 377L);//No I18N
		operationToOidMap.put(AuditConstants.adsspPasswordResetTriggered, 378L);//No I18N
		operationToOidMap.put(AuditConstants.agentKeyCopied, 379L);//No I18N
		operationToOidMap.put(AuditConstants.fileTransfer, 380L);//No I18N
		operationToOidMap.put(AuditConstants.remoteAppOnlyShareGiven, 381L);//No I18N
		operationToOidMap.put(AuditConstants.remoteAppOnlyShareRevoked, 382L);//No I18N
		operationToOidMap.put(AuditConstants.systemSchedule, 383L);//No I18N
		operationToOidMap.put(AuditConstants.ticketIDValidated, 384L);//No I18N
		operationToOidMap.put(AuditConstants.passwordCheckOutFailed, 385L);//No I18N
		operationToOidMap.put(AuditConstants.accountElevated, 386L);//No I18N
		operationToOidMap.put(AuditConstants.accountElevationFailed, 387L);//No I18N
		operationToOidMap.put(AuditConstants.accountElevationRevoked, 388L);//No I18N
		operationToOidMap.put(AuditConstants.accountElevationRevokeFailed, 389L);//No I18N
		operationToOidMap.put(AuditConstants.urlPatternMissmatch, 390L);//No I18N
		operationToOidMap.put(AuditConstants.ticketIDValidationFailed, 391L);//No I18N
		// Two further PrivacySettingUtil keys take 392 and 393, in the middle of audit entries. As
		// before, sharing one map means key text alone decides which number a lookup returns.
		operationToOidMap.put(PrivacySettingUtil.helpdeskRedirectUrl, 392L);//No I18N
		operationToOidMap.put(PrivacySettingUtil.bmcHelpdeskUrl, 393L);//No I18N
		operationToOidMap.put(AuditConstants.accessControlTemplateModified, 394L);//No I18N
		operationToOidMap.put(AuditConstants.agentDisassociated, 395L);//No I18N
		operationToOidMap.put(AuditConstants.agentDisassociationFailed, 396L);//No I18N
		operationToOidMap.put(AuditConstants.agentAssociated, 397L);//No I18N
		operationToOidMap.put(AuditConstants.agentAssociationFailed, 398L);//No I18N
		operationToOidMap.put(AuditConstants.agentDeleted, 399L);//No I18N
		operationToOidMap.put(AuditConstants.agentDeletionFailed, 400L);//No I18N
		// Listener entries take 401 to 411. The post-reset listener takes 401 to 405: triggered,
		// download failed, downloaded, execution failed, executed. The pre-reset listener repeats
		// that order at 406 to 410 and adds an invoked entry at 411.
		operationToOidMap.put(AuditConstants.postPasswordResetListenerTriggered, 401L);//No I18N
		operationToOidMap.put(AuditConstants.postPasswordResetListenerDownloadFailed, 402L);//No I18N
		operationToOidMap.put(AuditConstants.postPasswordResetListenerDownloaded, 403L);//No I18N
		operationToOidMap.put(AuditConstants.postPasswordResetListenerExecutionFailed, 404L);//No I18N
		operationToOidMap.put(AuditConstants.postPasswordResetListenerExecuted, 405L);//No I18N
		operationToOidMap.put(AuditConstants.prePasswordResetListenerTriggered, 406L);//No I18N
		operationToOidMap.put(AuditConstants.prePasswordResetListenerDownloadFailed, 407L);//No I18N
		operationToOidMap.put(AuditConstants.prePasswordResetListenerDownloaded, 408L);//No I18N
		operationToOidMap.put(AuditConstants.prePasswordResetListenerExecutionFailed, 409L);//No I18N
		operationToOidMap.put(AuditConstants.prePasswordResetListenerExecuted, 410L);//No I18N
		operationToOidMap.put(AuditConstants.prePasswordResetListenerInvoked, 411L);//No I18N
		// Agent entries take 412 to 419: the four Linux agent states first, then install success
		// and failure, agent resource addition and module modification. Agent association and
		// deletion outcomes were stored earlier at 395 to 400.
		operationToOidMap.put(AuditConstants.linuxAgentInstalled, 412L);//No I18N
		operationToOidMap.put(AuditConstants.linuxAgentStarted, 413L);//No I18N
		operationToOidMap.put(AuditConstants.linuxAgentStopped, 414L);//No I18N
		operationToOidMap.put(AuditConstants.linuxAgentUpdated, 415L);//No I18N
		operationToOidMap.put(AuditConstants.agentInstalled, 416L);//No I18N
		operationToOidMap.put(AuditConstants.agentInstallationFailed, 417L);//No I18N
		operationToOidMap.put(AuditConstants.agentResourceAdded, 418L);//No I18N
		operationToOidMap.put(AuditConstants.agentModulesModified, 419L);//No I18N
		operationToOidMap.put(AuditConstants.userFolderCreated, 420L);//No I18N
		operationToOidMap.put(AuditConstants.userFolderModify, 421L);//No I18N
		operationToOidMap.put(AuditConstants.userFolderDelete, 422L);//No I18N
		operationToOidMap.put(AuditConstants.accessPolicyModified, 423L);//No I18N
		operationToOidMap.put(AuditConstants.accessPolicyApproved, 424L);//No I18N
		operationToOidMap.put(AuditConstants.accessPolicyAdded, 425L);//No I18N
		operationToOidMap.put(AuditConstants.accessPolicyRejected, 426L);//No I18N
		operationToOidMap.put(AuditConstants.accessPolicydeleted, 427L);//No I18N
		// REST API block and unblock take 428 and 429. SDK access enable and disable, SDK policy
		// add, modify and delete, and SDK application deletion follow at 430 to 435.
		operationToOidMap.put(AuditConstants.restAPIAccessBlocked, 428L);//No I18N
		operationToOidMap.put(AuditConstants.restAPIAccessUnblocked, 429L);//No I18N
		operationToOidMap.put(AuditConstants.sdkAccessEnabled, 430L);//No I18N
		operationToOidMap.put(AuditConstants.sdkAccessDisabled, 431L);//No I18N
		operationToOidMap.put(AuditConstants.sdkPolicyAdded, 432L);//No I18N
		operationToOidMap.put(AuditConstants.sdkPolicyModified, 433L);//No I18N
		operationToOidMap.put(AuditConstants.sdkPolicyDeleted, 434L);//No I18N
		operationToOidMap.put(AuditConstants.sdkApplicationDeleted, 435L);//No I18N
		operationToOidMap.put(AuditConstants.configureEmailNotify, 436L);//No I18N
		operationToOidMap.put(AuditConstants.userConnectionSettingsModified, 437L);//No I18N
		operationToOidMap.put(AuditConstants.userConnectionSettingsConfigured, 438L);//No I18N
		operationToOidMap.put(AuditConstants.resetMessageBoard, 439L);//No I18N
		operationToOidMap.put(AuditConstants.passwordChangeNotifyApproved, 440L);//No I18N
		operationToOidMap.put(AuditConstants.passwordChangeNotifyFailed, 441L);//No I18N
		operationToOidMap.put(AuditConstants.transferUserAccountabilities, 442L);//No I18N
		operationToOidMap.put(AuditConstants.transferUserAccountabilitiesFailed, 443L);//No I18N
		operationToOidMap.put(AuditConstants.resourceDBConfigurationModified, 444L);//No I18N
		operationToOidMap.put(AuditConstants.resourceDBConfigurationModifyFailed, 445L);//No I18N
		operationToOidMap.put(AuditConstants.resourceTypeDBConfigurationModified, 446L);//No I18N
		operationToOidMap.put(AuditConstants.resourceTypeDBConfigurationModifyFailed, 447L);//No I18N
		operationToOidMap.put(AuditConstants.resourceTypeDBConfigurationApproved, 448L);//No I18N
		operationToOidMap.put(AuditConstants.resourceTypeDBConfigurationRejected, 449L);//No I18N
		operationToOidMap.put(AuditConstants.allowedConnectedPropertiesUpdated, 450L);//No I18N
		operationToOidMap.put(AuditConstants.allowedConnectedPropertiesUpdateFailed, 451L);//No I18N
		operationToOidMap.put(AuditConstants.allowedConnectedPropertiesDeleted, 452L);//No I18N
		operationToOidMap.put(AuditConstants.allowedConnectedPropertiesDeleteFailed, 453L);//No I18N
		operationToOidMap.put(AuditConstants.dbTypeConfRequested, 454L);//No I18N
		operationToOidMap.put(AuditConstants.securityAdvModified, 455L);//No I18N
		operationToOidMap.put(AuditConstants.singleDBMultiServerModified, 456L);//No I18N
		operationToOidMap.put(AuditConstants.singleDBMultiServerModifyFailed, 457L);//No I18N
		operationToOidMap.put(AuditConstants.singleDBMultiServerDeleted, 458L);//No I18N
		// From 459 onward, successive numbers pair no longer with neighbouring topics. For
		// instance, SFTP upload takes 461 while its failure takes 475, and SQL auto logon disabled
		// takes 480 while enabled takes 492. Callers must look up each constant exactly.
		operationToOidMap.put(AuditConstants.importedFromActiveDirectory, 459L);//No I18N
		operationToOidMap.put(AuditConstants.remoteHostSuccess, 460L);//No I18N
		operationToOidMap.put(AuditConstants.uploadSFTP, 461L);//No I18N
		operationToOidMap.put(AuditConstants.userTrustConfiguration, 462L);//No I18N
		operationToOidMap.put(AuditConstants.resourceGroupTransferFailed, 463L);//No I18N
		operationToOidMap.put(AuditConstants.sdbmsNodeOnline, 464L);//No I18N
		operationToOidMap.put(AuditConstants.rcTunnelAccessEnabled, 465L);//No I18N
		operationToOidMap.put(AuditConstants.userTrustScoreWeightage, 466L);//No I18N
		operationToOidMap.put(AuditConstants.totpRetrieved, 467L);//No I18N
		operationToOidMap.put(AuditConstants.roServerActive, 468L);//No I18N
		operationToOidMap.put(AuditConstants.amsLicenseExpired, 469L);//No I18N
		operationToOidMap.put(AuditConstants.resetPersonalPassphrase, 470L);//No I18N
		operationToOidMap.put(AuditConstants.rpaUnauthorizedAccess, 471L);//No I18N
		operationToOidMap.put(AuditConstants.systemConfigurationModified, 472L);//No I18N
		operationToOidMap.put(AuditConstants.recStatusEnabled, 473L);//No I18N
		operationToOidMap.put(AuditConstants.resourceTrustScoreUpdated, 474L);//No I18N
		operationToOidMap.put(AuditConstants.uploadSFTPFailed, 475L);//No I18N
		operationToOidMap.put(AuditConstants.agentUserConfigured, 476L);//No I18N
		operationToOidMap.put(AuditConstants.remoteConnectAccessDisabled, 477L);//No I18N
		operationToOidMap.put(AuditConstants.resourceTrustScoreWeightage, 478L);//No I18N
		operationToOidMap.put(AuditConstants.remoteHostTestSuccess, 479L);//No I18N
		operationToOidMap.put(AuditConstants.sqlAutoLogonDisabled, 480L);//No I18N
		operationToOidMap.put(AuditConstants.sdbmsNodeRestored, 481L);//No I18N
		operationToOidMap.put(AuditConstants.securitySettingsUpdated, 482L);//No I18N
		operationToOidMap.put(AuditConstants.discoverDomainAccountsSchedule, 483L);//No I18N
		operationToOidMap.put(AuditConstants.bulkResourceGroupTransferFailed, 484L);//No I18N
		operationToOidMap.put(AuditConstants.sshAutoLogonDisabled, 485L);//No I18N
		operationToOidMap.put(AuditConstants.customListenerClassAdditionFailed, 486L);//No I18N
		operationToOidMap.put(AuditConstants.rcTunnelAccessDisabled, 487L);//No I18N
		operationToOidMap.put(AuditConstants.gatewayServiceEnabled, 488L);//No I18N
		operationToOidMap.put(AuditConstants.oracleAuthenticatorSetup, 489L);//No I18N
		operationToOidMap.put(AuditConstants.remoteConnectAccessEnabled, 490L);//No I18N
		operationToOidMap.put(AuditConstants.remoteHostFailed, 491L);//No I18N
		operationToOidMap.put(AuditConstants.sqlAutoLogonEnabled, 492L);//No I18N
		operationToOidMap.put(AuditConstants.jvmMemoryHikeDetected, 493L);//No I18N
		operationToOidMap.put(AuditConstants.resourceDisabled, 494L);//No I18N
		operationToOidMap.put(AuditConstants.qrAuthenticationFailed, 495L);//No I18N
		operationToOidMap.put(AuditConstants.resourceRestoredFromTrash, 496L);//No I18N
		operationToOidMap.put(AuditConstants.unauthorizedCommandExecution, 497L);//No I18N
		operationToOidMap.put(AuditConstants.sdbmsNodeFailed, 498L);//No I18N
		operationToOidMap.put(AuditConstants.breachSettingsFailed, 499L);//No I18N
		operationToOidMap.put(AuditConstants.userTrustScoreUpdated, 500L);//No I18N
		operationToOidMap.put(AuditConstants.zeroTrustViolation, 501L);//No I18N
		operationToOidMap.put(AuditConstants.bulkResourceGroupTransferTriggered, 502L);//No I18N
		operationToOidMap.put(AuditConstants.passwordActionsConfigured, 503L);//No I18N
		operationToOidMap.put(AuditConstants.sspeUnauthorizedAppElevationTriggered, 504L);//No I18N
		operationToOidMap.put(AuditConstants.resourceEnabled, 505L);//No I18N
		operationToOidMap.put(AuditConstants.sshAutoLogonEnabled, 506L);//No I18N
		operationToOidMap.put(AuditConstants.welcomeMsgUpdated, 507L);//No I18N
		operationToOidMap.put(AuditConstants.transferSFTP, 508L);//No I18N
		operationToOidMap.put(AuditConstants.roServerInActive, 509L);//No I18N
		operationToOidMap.put(AuditConstants.gatewayServiceDisabled, 510L);//No I18N
		operationToOidMap.put(AuditConstants.remoteHostTestFailed, 511L);//No I18N
		operationToOidMap.put(AuditConstants.sspeAuthorizedAppPrivilegeElevated, 512L);//No I18N
		operationToOidMap.put(AuditConstants.privateKeyChangeDropped, 513L);//No I18N
		operationToOidMap.put(AuditConstants.resourceTrustConfiguration, 514L);//No I18N
		operationToOidMap.put(AuditConstants.remoteHostDisabled, 515L);//No I18N
		operationToOidMap.put(AuditConstants.scheduledDiscovery, 516L);//No I18N
		operationToOidMap.put(AuditConstants.securitySettingsFailed, 517L);//No I18N
		operationToOidMap.put(AuditConstants.oneAuthenticatorSetup, 518L);//No I18N
		operationToOidMap.put(AuditConstants.importOrganizationFailed, 519L);//No I18N
		operationToOidMap.put(AuditConstants.userLoggedinQR, 520L);//No I18N
		operationToOidMap.put(AuditConstants.breachSettingsUpdated, 521L);//No I18N
		operationToOidMap.put(AuditConstants.ldapImportDeleted, 522L);//No I18N
		operationToOidMap.put(AuditConstants.passwordActionsConfigurationModified, 523L);//No I18N
		operationToOidMap.put(AuditConstants.privateKeyChangeApproved, 524L);//No I18N
		operationToOidMap.put(AuditConstants.recStatusDisabled, 525L);//No I18N
		operationToOidMap.put(AuditConstants.welcomeMsgEnabled, 526L);//No I18N
		operationToOidMap.put(AuditConstants.customListenerClassDeleted, 527L);//No I18N
		operationToOidMap.put(AuditConstants.rpaValidityFailed, 528L);//No I18N
		operationToOidMap.put(AuditConstants.bulkEditOperation, 529L);//No I18N
		operationToOidMap.put(AuditConstants.welcomeMsgDisabled, 530L);//No I18N
		operationToOidMap.put(AuditConstants.ldapUserSync, 531L);//No I18N
		operationToOidMap.put(AuditConstants.privateKeyAdded, 532L);//No I18N
		operationToOidMap.put(AuditConstants.updateLoadPercentage, 533L);//No I18N
		operationToOidMap.put(AuditConstants.rpaHostCheckFailed, 534L);//No I18N
		operationToOidMap.put(AuditConstants.usersAlreadyImported, 535L);//No I18N
		operationToOidMap.put(AuditConstants.singleDBMultiServerDeleteFailed, 536L);//No I18N
		operationToOidMap.put(AuditConstants.deleteOrganizationFailed, 537L);//No I18N
		operationToOidMap.put(AuditConstants.deleteOrganization, 538L);//No I18N
		// SAML entries take 539 to 545: service provider added, modified and deleted, then
		// identity provider added, modified and deleted, and identity provider configuration
		// modified.
		operationToOidMap.put(AuditConstants.samlServiceProviderAdded, 539L);//No I18N
		operationToOidMap.put(AuditConstants.samlServiceProviderModified, 540L);//No I18N
		operationToOidMap.put(AuditConstants.samlServiceProviderDeleted, 541L);//No I18N
		operationToOidMap.put(AuditConstants.samlIdentityProviderAdded, 542L);//No I18N
		operationToOidMap.put(AuditConstants.samlIdentityProviderModified, 543L);//No I18N
		operationToOidMap.put(AuditConstants.samlIdentityProviderDeleted, 544L);//No I18N
		operationToOidMap.put(AuditConstants.samlIdentityProviderConfigurationModified, 545L);//No I18N
		operationToOidMap.put(AuditConstants.sftpDeleteSuccess, 546L);//No I18N
		operationToOidMap.put(AuditConstants.sftpDeleteFailed, 547L);//No I18N
		operationToOidMap.put(AuditConstants.downloadSFTP, 548L);//No I18N
		operationToOidMap.put(AuditConstants.transferSFTPFailed, 549L);//No I18N
		// The numbers need not rise with line order. Download SFTP failure is stored with 551 and
		// recorded-session AI summary with 550 on the next line. Insertion order has no effect on
		// a HashMap lookup, so each key still returns exactly its own literal.
		operationToOidMap.put(AuditConstants.downloadSFTPFailed, 551L);//No I18N
		operationToOidMap.put(AuditConstants.recordedSessionAISummary, 550L);//No I18N
		operationToOidMap.put(AuditConstants.remoteFolderCreated, 552L);//No I18N
		operationToOidMap.put(AuditConstants.aiIntegrationEnabled, 553L);//No I18N
		operationToOidMap.put(AuditConstants.aiIntegrationDisabled, 554L);//No I18N
		operationToOidMap.put(AuditConstants.aiIntegPrivacyNotice, 555L);//No I18N
		operationToOidMap.put(AuditConstants.aiIntegrationModified, 556L);//No I18N
		// Agent update job entries take 557 to 564: module status job success and failure, config
		// job success and failure, then the same four again as separate reason keys. Each is a
		// distinct constant and so gets its own number.
		operationToOidMap.put(AuditConstants.agentUpdateModuleStatusJobSuccess, 557L);//No I18N
		operationToOidMap.put(AuditConstants.agentUpdateModuleStatusJobFailed, 558L);//No I18N
		operationToOidMap.put(AuditConstants.agentUpdateConfigJobSuccess, 559L);//No I18N
		operationToOidMap.put(AuditConstants.agentUpdateConfigJobFailed, 560L);//No I18N
		operationToOidMap.put(AuditConstants.agentUpdateModuleStatusJobSuccessReason, 561L);//No I18N
		operationToOidMap.put(AuditConstants.agentUpdateModuleStatusJobFailedReason, 562L);//No I18N
		operationToOidMap.put(AuditConstants.agentUpdateConfigJobSuccessReason, 563L);//No I18N
		operationToOidMap.put(AuditConstants.agentUpdateConfigJobFailedReason, 564L);//No I18N
		operationToOidMap.put(AuditConstants.applicationDetailsModified, 565L);//No I18N
		// App gateway entries take 566 to 573. Resource association and dissociation, enable,
		// disable, modify, delete, add and downtime are all stored under separate keys in no fixed
		// lifecycle order.
		operationToOidMap.put(AuditConstants.resourceDisAssociatedWithAppGateway, 566L);//No I18N
		operationToOidMap.put(AuditConstants.appGatewayDisabled, 567L);//No I18N
		operationToOidMap.put(AuditConstants.appGatewayModified, 568L);//No I18N
		operationToOidMap.put(AuditConstants.appGatewayDeleted, 569L);//No I18N
		operationToOidMap.put(AuditConstants.resourceAssociatedWithAppGateway, 570L);//No I18N
		operationToOidMap.put(AuditConstants.appGatewayDownTime, 571L);//No I18N
		operationToOidMap.put(AuditConstants.appGatewayEnabled, 572L);//No I18N
		operationToOidMap.put(AuditConstants.appGatewayAdded, 573L);//No I18N
		operationToOidMap.put(AuditConstants.doNotAllowRecStorageUpdate, 574L);//No I18N
		operationToOidMap.put(AuditConstants.inactiveUserLocking, 575L);//No I18N
		operationToOidMap.put(AuditConstants.passwordRequestCanceled, 576L);//No I18N
		operationToOidMap.put(AuditConstants.passwordRequestCancelationFailed, 577L);//No I18N
		operationToOidMap.put(AuditConstants.sensorNewWindowsSessionStarted, 578L);//No I18N
		operationToOidMap.put(AuditConstants.sensorSessionMonitored, 579L);//No I18N
		operationToOidMap.put(AuditConstants.aiTestConnectionOperation, 580L);//No I18N
		// Session summary entries take 581 to 587: generated and failed, regenerated and failed,
		// copied, retrieved and retrieval failed. The ServiceNow integration enable, disable and
		// delete entries follow at 588 to 590.
		operationToOidMap.put(AuditConstants.sessionSummaryGenerated, 581L);//No I18N
		operationToOidMap.put(AuditConstants.sessionSummaryGenerationFailed, 582L);//No I18N
		operationToOidMap.put(AuditConstants.sessionSummaryRegenerated, 583L);//No I18N
		operationToOidMap.put(AuditConstants.sessionSummaryRegenerationFailed, 584L);//No I18N
		operationToOidMap.put(AuditConstants.sessionSummaryCopied, 585L);//No I18N
		operationToOidMap.put(AuditConstants.sessionSummaryRetrieved, 586L);//No I18N
		operationToOidMap.put(AuditConstants.sessionSummaryRetrievalFailed, 587L);
		operationToOidMap.put(AuditConstants.enablePamIntegInServicenow, 588L);
		operationToOidMap.put(AuditConstants.disablePamIntegInServicenow, 589L);
		operationToOidMap.put(AuditConstants.deletePamIntegInServicenow, 590L);
		// The last two lines store 592 before 591. Lookups are unaffected because retrieval is by
		// key. Across the whole block the literals span 1 to 592, and 592 is the largest number
		// any lookup can return.
		operationToOidMap.put(AuditConstants.concurrentLoginRestricted, 592L);
		operationToOidMap.put(AuditConstants.passwordExpired, 591L);
	}
	
	

	/**
	 * Returns the number stored for operationType through a single HashMap.get. A string equal by
	 * String.equals to a stored key finds its number; anything else returns null, including a
	 * spelling that differs only in case. A null argument finds an entry only if some constant
	 * above held null when it was put. The boxed Long lets null mean no number, so assigning the
	 * result to a long without a null check throws NullPointerException on unboxing.
	 */
	public static Long getOidForOperation(String operationType){
		// Expected constant-time lookup; the table has been filled by the time this runs, because
		// the JVM completes the static block during class initialization before the first call.
		return operationToOidMap.get(operationType);
	}
}
