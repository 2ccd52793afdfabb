package com.adventnet.passtrix.notification.enums;

import com.adventnet.passtrix.notification.interfaces.IPushNotificationType;
import com.adventnet.passtrix.notification.types.associatetypes.AccessControlGroupAdminHandling;
import com.adventnet.passtrix.notification.types.associatetypes.AccessControlUserAdminHandling;
import com.adventnet.passtrix.notification.types.associatetypes.AccessControlUserGroupUserAction;
import com.adventnet.passtrix.notification.types.associatetypes.AccountAccessControlHandling;
import com.adventnet.passtrix.notification.types.associatetypes.PKiCertificateGroupUpdate;
import com.adventnet.passtrix.notification.types.associatetypes.PkiCertificateGroupRemove;
import com.adventnet.passtrix.notification.types.associatetypes.PkiCertificateGroupUserGroupShare;
import com.adventnet.passtrix.notification.types.associatetypes.PkiCertificateGroupUserShare;
import com.adventnet.passtrix.notification.types.associatetypes.PkiCertificateUserGroupAction;
import com.adventnet.passtrix.notification.types.associatetypes.PkiCertificateUserGroupShare;
import com.adventnet.passtrix.notification.types.associatetypes.PkiCertificateUserShare;
import com.adventnet.passtrix.notification.types.associatetypes.ResourceAccessControlHandling;
import com.adventnet.passtrix.notification.types.bellnotification.AccessPolicyRequest;
import com.adventnet.passtrix.notification.types.bellnotification.ConcurrentSessionUsersCount;
import com.adventnet.passtrix.notification.types.bellnotification.CurrentSessionCount;
import com.adventnet.passtrix.notification.types.bellnotification.DeleteChatRequestCount;
import com.adventnet.passtrix.notification.types.bellnotification.DeletePlayRequestCount;
import com.adventnet.passtrix.notification.types.bellnotification.ExpiredCertificatesCount;
import com.adventnet.passtrix.notification.types.bellnotification.ExpiredPasswordCount;
import com.adventnet.passtrix.notification.types.bellnotification.HelpDeskRequestCount;
import com.adventnet.passtrix.notification.types.bellnotification.NoOfImportedUsersDisabled;
import com.adventnet.passtrix.notification.types.bellnotification.NonCompliantCertificatesCount;
import com.adventnet.passtrix.notification.types.bellnotification.NonCompliantPasswordCount;
import com.adventnet.passtrix.notification.types.bellnotification.OrgManageRequestCount;
import com.adventnet.passtrix.notification.types.bellnotification.OrgManageRequestsUGCount;
import com.adventnet.passtrix.notification.types.bellnotification.OutOfSyncPasswordCount;
import com.adventnet.passtrix.notification.types.bellnotification.PKI1024KeysCount;
import com.adventnet.passtrix.notification.types.bellnotification.PKIExpiredCertificatesCount;
import com.adventnet.passtrix.notification.types.bellnotification.PasswordChangeCompletedCount;
import com.adventnet.passtrix.notification.types.bellnotification.PasswordChangeTriggeredCount;
import com.adventnet.passtrix.notification.types.bellnotification.PasswordPolicyConflictsCount;
import com.adventnet.passtrix.notification.types.bellnotification.PasswordRequestsCount;
import com.adventnet.passtrix.notification.types.bellnotification.PasswordResetListenerRequest;
import com.adventnet.passtrix.notification.types.bellnotification.PasswordVerifyCompletedCount;
import com.adventnet.passtrix.notification.types.bellnotification.PasswordVerifyTriggeredCount;
import com.adventnet.passtrix.notification.types.bellnotification.PendingDatabaseConfigTypeRequest;
import com.adventnet.passtrix.notification.types.bellnotification.PkiCertificatesPrivateKeyAccessRequestCount;
import com.adventnet.passtrix.notification.types.bellnotification.RoleCreationRequestCount;
import com.adventnet.passtrix.notification.types.bellnotification.RoleModificationRequestCount;
import com.adventnet.passtrix.notification.types.bellnotification.UnapprovedResetPluginsCount;
import com.adventnet.passtrix.notification.types.bellnotification.WebSiteSessionDeleteNotification;
import com.adventnet.passtrix.notification.types.emergency.ConnectionUserLicenseLimit;
import com.adventnet.passtrix.notification.types.emergency.DbBackUpFailed;
import com.adventnet.passtrix.notification.types.emergency.DefaultUserPasswordNotChange;
import com.adventnet.passtrix.notification.types.emergency.RecordedSessionLocationChange;
import com.adventnet.passtrix.notification.types.emergency.SmtpServerInActive;
import com.adventnet.passtrix.notification.types.emergency.TwoFactorAuthDisabled;
import com.adventnet.passtrix.notification.types.message.MessageBoardCount;
import com.adventnet.passtrix.notification.types.server.OfflineFileCount;
import com.adventnet.passtrix.notification.types.server.ServerEvent;
import com.adventnet.passtrix.notification.types.server.SuperAdminCount;

import java.util.Set;

import lombok.Generated;

public enum PushNotificationType {
  CURRENT_SESSION(new CurrentSessionCount("CURRENT_SESSION")),
  PASSWORD_REQUESTS(new PasswordRequestsCount("PASSWORD_REQUESTS")),
  PKI_CERTS_PRIVATE_KEY_ACCESS_REQUESTED(
      new PkiCertificatesPrivateKeyAccessRequestCount("PKI_CERTS_PRIVATE_KEY_ACCESS_REQUESTED")),
  ROLE_CREATION_REQUEST(new RoleCreationRequestCount("ROLE_CREATION_REQUEST")),
  ROLE_MODIFICATION_REQUEST(new RoleModificationRequestCount("ROLE_MODIFICATION_REQUEST")),
  ACCESS_POLICY_REQUESTS(new AccessPolicyRequest("ACCESS_POLICY_REQUESTS")),
  ORG_MANAGE_REQUEST(new OrgManageRequestCount("ORG_MANAGE_REQUEST")),
  ORG_MANAGE_REQUESTS_UG(new OrgManageRequestsUGCount("ORG_MANAGE_REQUESTS_UG")),
  HELP_DESK_REQUEST(new HelpDeskRequestCount("HELP_DESK_REQUEST")),
  DELETE_PLAY_REQUEST(new DeletePlayRequestCount("DELETE_PLAY_REQUEST")),
  DELETE_CHAT_REQUEST(new DeleteChatRequestCount("DELETE_CHAT_REQUEST")),
  UNAPPROVED_RESET_PLUGINS(new UnapprovedResetPluginsCount("UNAPPROVED_RESET_PLUGINS")),
  PENDING_DBRESOURCETYPE_CONF_COUNT(
      new PendingDatabaseConfigTypeRequest("PENDING_DBRESOURCETYPE_CONF_COUNT")),
  PASSWORD_POLICY_CONFLICTS(new PasswordPolicyConflictsCount("PASSWORD_POLICY_CONFLICTS")),
  NON_COMPLIANT_PASSWORD(new NonCompliantPasswordCount("NON_COMPLIANT_PASSWORD")),
  EXPIRED_PASSWORD(new ExpiredPasswordCount("EXPIRED_PASSWORD")),
  OUT_OF_SYNC_PASSWORD(new OutOfSyncPasswordCount("OUT_OF_SYNC_PASSWORD")),
  NON_COMPLIANT_CERTIFICATES(new NonCompliantCertificatesCount("NON_COMPLIANT_CERTIFICATES")),
  EXPIRED_CERTIFICATES(new ExpiredCertificatesCount("EXPIRED_CERTIFICATES")),
  PKI_1024_KEYS(new PKI1024KeysCount("PKI_1024_KEYS")),
  PKI_EXPIRED_CERTIFICATES(new PKIExpiredCertificatesCount("PKI_EXPIRED_CERTIFICATES")),
  PASSWORD_CHANGE_TRIGGERED(new PasswordChangeTriggeredCount("PASSWORD_CHANGE_TRIGGERED")),
  PASSWORD_VERIFY_TRIGGERED(new PasswordVerifyTriggeredCount("PASSWORD_VERIFY_TRIGGERED")),
  PASSWORD_CHANGE_COMPLETED(new PasswordChangeCompletedCount("PASSWORD_CHANGE_COMPLETED")),
  PASSWORD_VERIFY_COMPLETED(new PasswordVerifyCompletedCount("PASSWORD_VERIFY_COMPLETED")),
  NO_OF_IMPORTED_USERS_DISABLED(new NoOfImportedUsersDisabled("NO_OF_IMPORTED_USERS_DISABLED")),
  MESSAGE_BOARD(new MessageBoardCount("MESSAGE_BOARD")),

  SMTP_SERVER_INACTIVE(new SmtpServerInActive("SMTP_SERVER_INACTIVE") {}),
  INACTIVE_SESSION(new ServerEvent("INACTIVE_SESSION") {}),
  TWO_FACTOR_AUTH_DISABLED(new TwoFactorAuthDisabled("TWO_FACTOR_AUTH_DISABLED")),
  DEFAULT_USER_PASSWORD_NOT_CHANGE(
      new DefaultUserPasswordNotChange("DEFAULT_USER_PASSWORD_NOT_CHANGE")),
  RECORDED_SESSION_LOCATION_CHANGE(
      new RecordedSessionLocationChange("RECORDED_SESSION_LOCATION_CHANGE")),
  SUPER_ADMIN_COUNT(new SuperAdminCount("SUPER_ADMIN_COUNT")),
  OFFLINE_FILE_COUNT(new OfflineFileCount("OFFLINE_FILE_COUNT")),
  CONNECTION_USER_COUNT_LIMIT(new ConnectionUserLicenseLimit("CONNECTION_USER_COUNT_LIMIT")),
  DELETE_WEB_SESSION_RECORD(
      new WebSiteSessionDeleteNotification("DELETE_WEB_SESSION_RECORD")),

  DB_BACKUP_FAILED(new DbBackUpFailed("DB_BACKUP_FAILED") {}),

  /* User-Group Actions */
  ACCESS_CONTROL_ADMIN_USER_HANDLING(
      new AccessControlUserAdminHandling("ACCESS_CONTROL_ADMIN_USER_HANDLING")),
  ACCESS_CONTROL_ADMIN_GROUP_HANDLING(
      new AccessControlGroupAdminHandling("ACCESS_CONTROL_ADMIN_GROUP_HANDLING")),
  ACCOUNT_ACCESS_CONTROL(new AccountAccessControlHandling("ACCOUNT_ACCESS_CONTROL")),
  RESOURCE_ACCESS_CONTROL(new ResourceAccessControlHandling("RESOURCE_ACCESS_CONTROL")),
  ACCESS_CONTROL_USER_GROUP_ACTION(
      new AccessControlUserGroupUserAction("ACCESS_CONTROL_USER_GROUP_ACTION")),

  /* PKI certificate user-group actions */
  PKI_CERTIFICATE_USER_GROUP_ACTION(
      new PkiCertificateUserGroupAction("PKI_CERTIFICATE_USER_GROUP_ACTION")),

  /* PKI certificate group User-Group actions */
  PKI_CERTIFICATEGROUP_REMOVE(
      new PkiCertificateGroupRemove("PKI_CERTIFICATEGROUP_REMOVE")),
  PKI_CERTIFICATEGROUP_UPDATE(
      new PKiCertificateGroupUpdate("PKI_CERTIFICATEGROUP_UPDATE")),

  /* PKI certificate Share */
  PKI_CERTIFICATE_USER_SHARE(
      new PkiCertificateUserShare("PKI_CERTIFICATE_USER_SHARE")),
  PKI_CERTIFICATE_USER_GROUP_SHARE(
      new PkiCertificateUserGroupShare("PKI_CERTIFICATE_USER_GROUP_SHARE")),

  /* PKI certificate group Share */
  PKI_CERTIFICATE_GROUP_USER_SHARE(
      new PkiCertificateGroupUserShare("PKI_CERTIFICATE_GROUP_USER_SHARE")),
  PKI_CERTIFICATEGROUP_USER_GROUP_SHARE(
      new PkiCertificateGroupUserGroupShare("PKI_CERTIFICATEGROUP_USER_GROUP_SHARE")),

  PASSWORD_RESET_LISTENER(new PasswordResetListenerRequest("PASSWORD_RESET_LISTENER")),
  CONCURRENT_SESSION_USERS(new ConcurrentSessionUsersCount("CONCURRENT_SESSION_USERS")),
  ;

  final IPushNotificationType implClass;

  PushNotificationType(IPushNotificationType implClass) {
    this.implClass = implClass;
  }

  @Generated
  public IPushNotificationType getImplClass() {
    return implClass;
  }

  @Generated
  public long getTypeId() {
    return getImplClass().getTypeId();
  }

  @Generated
  public PushNotificationCategory getCategory() {
    return getImplClass().getCategory();
  }

  @Generated
  public String getEndPoint() {
    return getImplClass().getEndPoint();
  }

  @Generated
  public Set<Long> getUserToNotify() {
    return getImplClass().getUserToNotify();
  }
}
