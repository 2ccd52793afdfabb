/*
 * Builds the JSON shown when a user opens one schedule's details, and carries out the schedule
 * actions behind that view: deletion, enabling and disabling, owner transfer, display-name storage
 * and next-run time formatting. viewScheduleDetails branches on a numeric schedule type id, which
 * getScheduleTypeId reads from the SCHEDULETYPEID column of Ptrx_ScheduleDisplayName; the delete
 * and toggle methods branch on the same id. Display names are stored as default-bundle text and
 * joined to Ptrx_LanguageMapping rows for translation, so the add and update methods write both
 * tables. The static grpOwnerID is set by getResourceGroupDetails and later read by
 * getNotifyDetails, so the group lookup must come first. Before they change anything, delete and
 * toggle check the caller's roles, the caller's managed groups and whether the server is a
 * secondary.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.azuread.AzureADUtil;
import com.adventnet.passtrix.azuread.AzureImportProperties;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.client.util.SortUtil;
import com.adventnet.passtrix.discovery.DiscoveryScheduleUtils;
import com.adventnet.passtrix.domainaccounts.DiscoverDomainAccounts;
import com.adventnet.passtrix.ldap.util.LDAPUtils;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.schedule.ScheduleDataHandler;
import com.adventnet.passtrix.tasks.ExportGroupPasswordsTask;
import com.adventnet.passtrix.tasks.GroupAccountDiscoveryTask;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.LDAPImport;
import com.adventnet.passtrix.utils.MessageBoardUtils;
import com.adventnet.passtrix.utils.PMPApplicationResourcesUtil;
import com.adventnet.passtrix.utils.PMPOfflineUtils;
import com.adventnet.passtrix.utils.PasswordRotationUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class holds utility methods related to View Schedule Details
 */
public class ViewScheduleDetails {

  private static Logger log      = Logger.getLogger(ViewScheduleDetails.class.getName());
  /**
   * Owner of the resource group most recently looked up by getResourceGroupDetails.
   * getNotifyDetails adds it to its notified set when notify code "2" is set, so it is only
   * meaningful after a group lookup in the same flow. Being static, one value is shared by every
   * caller and thread.
   */
  public static Long    grpOwnerID;

  /**
   * Schedule type ids that deleteScheduleUpdatingPurge and toggleEnableDisableSchedule refuse when
   * ClientUtil.isPGSQLSlave is set. Going by the branch comments in viewScheduleDetails, 101 and
   * 102 are resource-group password rotation schedules and 104 is resource-group account
   * discovery. The list is filled once, when the class loads.
   */
  private static ArrayList<Integer> skipPgSlaveServerList = new ArrayList<Integer>();

  static {
    skipPgSlaveServerList.addAll(Arrays.asList(101, 102, 104));
  }

  /**
   * Returns the detail JSON for one schedule instance. Exactly one branch of the long if/else
   * chain runs, selected by scheduleTypeId, and it sets the description, edit url, dialog width,
   * required role and flags. With isTransformer set, the method returns after the basic fields
   * (description, delete and system flags, url, width, multi-edit) so callers building a list skip
   * the notification and user lookups. Types 5, 206 and 12 return even earlier with a smaller key
   * set. When userID lacks roleName, url is replaced by a permission alert.
   */
  public static JSONObject viewScheduleDetails(String schName, Long schID, Long taskID, Long instanceID, boolean isTransformer, Long userID, String scheduleCreatedUser, int scheduleTypeId, String schDisplayName) throws Exception
  {
    boolean isAuditDigest = false;
    boolean isAuditPurge = false;
    boolean isResourceGroup = false;
    boolean isAccessControl = false;
    boolean isDeleteEnable = true;
    boolean isSystemSchedule = false;
    boolean isNotify = true;
    boolean isMultiEdit = false;
    JSONObject notificationDetails = new JSONObject();
    JSONObject reportScheduleDetails = new JSONObject();
    JSONObject resourceGroupDetails = new JSONObject();
    JSONObject scheduleDetails = new JSONObject();
    ArrayList resourceGrpId = new ArrayList();
    // Default password id. Only the access-control branches for types 10 and 11 replace it, and
    // only those types pass it to getAccessControlDetails.
    Long passwdId = new Long(1);
    String url = "-";
    String roleName = null;
    int width = 0;
    String scheduleDescription = "";
    // A single space marks "not set" for these strings. scheduleSpecificDetail is published only
    // when it differs from " ", and reportType is looked up from the task when it is still " ".
    String auditType = " ";
    String userName = " ";
    String scheduleSpecificDetail = " ";
    String reportType = " ";
    String actionType = " ";

    //scheduleTypeId between 1-100 is for system schedules
    if (1 <= scheduleTypeId && scheduleTypeId <= 100) {
      isSystemSchedule = true;
    }
    // Types 901–1000 and 1001–1100 hide the delete action. The consolidated audit purge type 1001
    // is in this range and its branch leaves the flag false.
    if((1001 <= scheduleTypeId && scheduleTypeId <= 1100) || (901 <= scheduleTypeId && scheduleTypeId <= 1000)) {
      isDeleteEnable = false;
    }
    //For Resource Group - Password Rotation scheduleId is 101
    if (scheduleTypeId == 101 ) {
      isResourceGroup = true;
      isDeleteEnable = false;
      // Precondition: instanceID must map to a resource-group row, because the row is read at once
      // for GROUPID.
      Row groupRow = PasswordRotationUtil.getResourceGroupRow(instanceID);
      Long grpID = (Long)groupRow.get("GROUPID");
      // Besides returning the name, owner and description, getResourceGroupDetails sets the static
      // grpOwnerID that getNotifyDetails reads later in this call.
      resourceGroupDetails = getResourceGroupDetails(grpID, userID);
      String groupDesc = resourceGroupDetails.getString("groupDesc");
      String groupName = resourceGroupDetails.getString("resourceGroupName");
      scheduleDescription = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Description_password_reset_pre_notification",PasstrixliteUtil.encodeHTML(groupName));
      scheduleDetails.put("resourceGroupDetails", resourceGroupDetails);
      // resourceGrpId is passed to getNotifyDetails after the transformer return, where its first
      // element keys the group's notification settings.
      resourceGrpId.add(grpID);
      // The group description and name go through ClientUtil.EncodeString before they are joined
      // into the query string. isFromViewSch=true is sent as a flag with every edit link built
      // here.
      url = "PasswordRotation.ec?GROUPDESC=" + ClientUtil.EncodeString(groupDesc) + "&GROUPID=" + grpID + "&GROUPNAME=" + ClientUtil.EncodeString(groupName) + "&isFromViewSch=true";
      width = 800;
      // The action key passed to getNotifyDetails. It selects the pre-rotation notification
      // settings, as opposed to AFTER_PWD_ROTATION for type 102.
      actionType = "BEFORE_PWD_ROTATION";
      roleName = "PasswordReset_Schedule";
    }
    //For Process Issue actual
    else if (scheduleTypeId == 329) {
      isNotify = false;
      // Only the text before the first '#' is shown. A name with no '#' yields the whole name,
      // because split then returns one element.
      String[] group = schName.split("#");
      String processName = group[0];
      scheduleDescription = I18NUserUtil.getMsg("java.pta.ViewScheduleDetails.description",processName);
    }
    //For Resource Group - Password Rotation scheduleId is 102
    else if (scheduleTypeId == 102 ) {
      isResourceGroup = true;
      // Unlike type 101, the group id is read directly from the instance rather than from a group
      // row, and isDeleteEnable is taken from the group details.
      Long grpID = PasswordRotationUtil.getResourceGroupID(instanceID);
      resourceGroupDetails = getResourceGroupDetails(grpID, userID);
      String groupDesc = resourceGroupDetails.getString("groupDesc");
      String groupName = resourceGroupDetails.getString("resourceGroupName");
      isDeleteEnable = resourceGroupDetails.getBoolean("isDeleteEnable");
      scheduleDescription = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Description_password_reset_post_notification",PasstrixliteUtil.encodeHTML(groupName));
      scheduleDetails.put("resourceGroupDetails", resourceGroupDetails);
      resourceGrpId.add(grpID);
      // Points to the same edit page as type 101, with isFromRotation=true added so the rotation
      // settings can be told apart.
      url = "PasswordRotation.ec?GROUPDESC=" + ClientUtil.EncodeString(groupDesc) + "&GROUPID=" + grpID + "&GROUPNAME=" + ClientUtil.EncodeString(groupName) + "&isFromViewSch=true&isFromRotation=true";
      width = 800;
      actionType = "AFTER_PWD_ROTATION";
      roleName = "PasswordReset_Schedule";
    }
    //For Resource Group - Export To HTML scheduleId is 103
    else if (scheduleTypeId == 103) {
      isResourceGroup = true;
      isNotify = false;
      // Export schedules take their group from the export task's row. isNotify is false, so no
      // notification settings are collected for them.
      Row r = ExportGroupPasswordsTask.getResourceGroupID(instanceID);
      Long grpID = (Long) r.get("GROUPID");
      resourceGroupDetails = getResourceGroupDetails(grpID, userID);
      String groupDesc = resourceGroupDetails.getString("groupDesc");
      String groupName = resourceGroupDetails.getString("resourceGroupName");
      isDeleteEnable = resourceGroupDetails.getBoolean("isDeleteEnable");
      scheduleDescription = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Description_Export_password_schedule",PasstrixliteUtil.encodeHTML(groupName));
      url = "ExportGroupPasswords.ec?&GROUPID=" + grpID + "&GROUPNAME=" + ClientUtil.EncodeString(groupName) + "&isFromViewSch=true";
      width = 580;
      roleName = "ExportPassword_EncrytedHTML";
      scheduleDetails.put("resourceGroupDetails", resourceGroupDetails);
    }
    //For Resource Group - Account Discovery Schedule ID is 104
    else if (scheduleTypeId == 104) {
      isResourceGroup = true;
      // The group id is the fourth '_' token of schName. For example, "Account_Discovery_Group_42"
      // splits into Account, Discovery, Group, 42 and yields 42, which matches the names built in
      // deleteResGrpSchedules. A shorter name throws ArrayIndexOutOfBoundsException, and a
      // non-numeric token throws NumberFormatException.
      String[] toGetGrpId = schName.split("_");
      Long grpId = Long.parseLong(toGetGrpId[3]);
      resourceGroupDetails = getResourceGroupDetails(grpId, userID);
      String groupName = resourceGroupDetails.getString("resourceGroupName");
      isDeleteEnable = resourceGroupDetails.getBoolean("isDeleteEnable");
      scheduleDescription = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Description_Acoount_Discovery_schedule",PasstrixliteUtil.encodeHTML(groupName));
      url = "ScheduleGroupDiscovery.ec?&GROUPID=" + grpId + "&GROUPNAME=" + ClientUtil.EncodeString(groupName) + "&isFromViewSch=true";
      width = 800;
      resourceGrpId.add(grpId);
      roleName = "Discovery";
      scheduleDetails.put("resourceGroupDetails", resourceGroupDetails);
      actionType = "GROUP_ACCOUNT_DISCOVERY";
      // Replaces the literal "Discovery" set a few lines above. The feature role's name is what
      // the permission check below compares.
      roleName = Roles.FeatureRole.get("UserAccount_Discover").roleName;
    }
    //For Schedules for generating Reports
    else if (301 <= scheduleTypeId && scheduleTypeId <= 400) {
      // Report schedules read their report type string from the task. Type 326 (custom reports)
      // resolves its details from that string, because they come from a custom report view. Every
      // other report type maps by its numeric id.
      reportType = PMPNotificationUtils.getReportTypeForScheduleFromTask(instanceID);
      if (scheduleTypeId == 326) {
        reportScheduleDetails = getReportDetails(reportType);
      } else {
        reportScheduleDetails = getReportDetails(scheduleTypeId);

      }
    }
    //ScheduleTypeId 208 for Recorded Session Audit
    else if (scheduleTypeId == 208) {
      isNotify = false;
      isAuditPurge = true;
      // Both assignments happen, so roleName ends as "Audit" for the permission check after the
      // chain.
      roleName = Roles.FeatureRole.get("Audit_Configure").roleName;
      auditType = "RecordedSessionsAudit";
      scheduleDescription = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Recorded_Sessions_Audit_Purge_desc");
      roleName = "Audit";
      url = "ConfigureSessionRecording_Global.cc?isFromJsp=true&isGlobal=true";
      width = 800;
    }
     //ScheduleTypeId 1001 For Consolidated Audit Purge
    else if (scheduleTypeId == 1001) {
      String title = null;
      isMultiEdit = true;
      isNotify = false;
      isAuditPurge = true;
      roleName = Roles.FeatureRole.get("Audit_Configure").roleName;
      width = 1188;
      // Builds one edit entry per audit kind (resource, user, task, Ciem) into allEditUrls. Each
      // entry carries its own url, role, width and title. The resource entry uses width 1360 and
      // the others use the 1188 set above.
      JSONArray array = new JSONArray();
      JSONObject editUrl = null;
      auditType = "ResourceAudit";
      scheduleDescription = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Resource_Audit_Purge_desc");
      url = "ResourceAuditConf.ec?isFromViewSch=true";
      title = I18NUserUtil.getMsg("pmp.vct.Resource_Audit_Configuration");
      editUrl = new JSONObject();
      editUrl.put("url",url);
      editUrl.put("roleName", roleName);
      editUrl.put("width",1360);
      editUrl.put("title",title);
      array.put(editUrl);

      // Each block overwrites auditType, scheduleDescription and url. After the last block they
      // hold the Ciem values, and those are what getPurgeMessage and the url field receive.
      auditType = "UserAudit";
      scheduleDescription = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.User_Audit_purge_desc");
      url = "UserAuditConf.ec?isFromViewSch=true";
      title = I18NUserUtil.getMsg("pmp.vct.User_Audit_Configuration");
      editUrl = new JSONObject();
      editUrl.put("url",url);
      editUrl.put("roleName", roleName);
      editUrl.put("width",width);
      editUrl.put("title",title);
      array.put(editUrl);

      auditType = "TaskAudit";
      scheduleDescription = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Task_Audit_Purge_desc");
      url = "TaskAuditConf.ec?isFromViewSch=true";
      title = I18NUserUtil.getMsg("pmp.vct.Task_Audit_Configuration");
      editUrl = new JSONObject();
      editUrl.put("url",url);
      editUrl.put("roleName", roleName);
      editUrl.put("width",width);
      editUrl.put("title",title);
      array.put(editUrl);

      auditType = "CiemAudit";
      scheduleDescription = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Ciem_Audit_Purge_desc");
      url = "CiemAuditConf.ec?";
      title = I18NUserUtil.getMsg("pmp.vct.Ciem_Audit_Configuration");
      editUrl = new JSONObject();
      editUrl.put("url",url);
      editUrl.put("roleName", roleName);
      editUrl.put("width",width);
      editUrl.put("title",title);
      array.put(editUrl);

      scheduleDetails.put("allEditUrls", array);
    }
    // ScheduleTypeId is 5 for DB Backup
    else if (scheduleTypeId == 5) {
      isNotify = false;
      scheduleDescription = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.DB_Backup_desc");
      url = "Admin_DBBackUP.ec?isFromViewSch=true";
      roleName = "DBBackUp";
      width = 600;
      // The transformer path returns here, before the audit lookup for the backup modifier, and it
      // also carries roleName and isMultiEdit.
      if (isTransformer) {
        scheduleDetails.put("isMultiEdit", isMultiEdit);
        scheduleDetails.put("isDeleteEnable",isDeleteEnable);
        scheduleDetails.put("scheduleDescription",scheduleDescription);
        scheduleDetails.put("isSystemSchedule",isSystemSchedule);
        scheduleDetails.put("url",url);
        scheduleDetails.put("width", width);
        scheduleDetails.put("roleName", roleName);
        return scheduleDetails;
      }
      // The backup directory and modifier lines are added only when the audit lookup returns a
      // non-null name. The directory comes from PMPUtils.getBackUpPath.
      String backupModifiedUser = AuditUtils.getScheduleCreatedUserName(instanceID); //for irrespective schedule we can get user name from audit using instanceid
      if (backupModifiedUser != null) {
        String backupModDetail = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Db_Backup_Update",backupModifiedUser);
        String backupDir=PMPUtils.getBackUpPath();
        String backupDirDetail=I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Db_backupo_dir", backupDir);
        scheduleDetails.put("scheduleSpecificDetail", backupDirDetail);
        scheduleDetails.put("backupModDetails", backupModDetail);
      }
    }
    // ScheduleTypeId is 1 for agent operation cleanup
    else if (scheduleTypeId == 1) {
      isNotify = false;
      scheduleDescription = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.AgentOperationCleanup_Description");
    }
    // ScheduleTypeId is 6 for LicenseExpiry Schedule
    else if (scheduleTypeId == 6) {
      isNotify = false;
      scheduleDescription = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.License_expiry_schedule_Description");
    }
    // ScheduleTypeId is 2 for API Key Expiry Schedule
    else if (scheduleTypeId == 2) {
      isNotify = false;
      scheduleDescription = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.API_KEY_EXPIRY_Description");
    }
    // ScheduleTypeId is 3 for Archive Logs Schedule
    else if (scheduleTypeId == 3) {
      isNotify = false;
      scheduleDescription = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Archive_logs_Description");
    }
    // ScheduleTypeId is 204 for Message Board Schedule
    else if (scheduleTypeId == 204) {
      isNotify = false;
      scheduleDescription = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Message_board_description");
      userName = getMessageBoardCreatedBy();
      url = "MessageBoard.ec?isFromViewSch=true";
      width = 800;
    }
    //ScheduleTypeId is 205 for Active Directory
    else if (scheduleTypeId == 205){
      isNotify = false;
      // The first '_' token of schName is parsed as the Active Directory id. A non-numeric token
      // throws NumberFormatException before the description is set.
      String[] toGetDomain = schName.split("_");
      String domainID = toGetDomain[0];
      getDefaultDomainName(Long.parseLong(domainID));
      scheduleDescription = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Ad_sync_Description");
      // The detail line uses the caller-supplied display name, HTML-encoded, rather than anything
      // read from the directory row.
      scheduleSpecificDetail = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.ad_sync_details",PasstrixliteUtil.encodeHTML(schDisplayName));
    }
    //ScheduleTypeId is 206 for LDAP Server
    else if (scheduleTypeId == 206){
      isNotify = false;
      // The LDAP id is token 0 and the details id is token 6 when schName is split on '_'. A name
      // in the shape the delete code expects, such as "5__PMP__LDAPSync__7", splits into 5, "",
      // PMP, "", LDAPSync, "", 7, which gives ldapID 5 and detailID 7. Fewer than seven tokens
      // throws.
      String[] ldapSplit = schName.split("_");
      Long ldapID = new Long(ldapSplit[0]);
      Long detailID =  new Long(ldapSplit[6]);
      String providerUrl = LDAPImport.getProviderUrl(ldapID);
      scheduleDescription = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.LDAP_Sync_Description");
      url = "ManageImportSchedule.ec?ACTION_SOURCE=LdapDomainImportedDetails&ldapId="+ldapID+"&detailsId="+detailID;
      width = 600;
      roleName = "LDAPServer_Sync";
      // The transformer path returns before the provider url detail is built and without roleName,
      // so no permission check applies to it.
      if(isTransformer) {
        scheduleDetails.put("isDeleteEnable",isDeleteEnable);
        scheduleDetails.put("scheduleDescription",scheduleDescription);
        scheduleDetails.put("isSystemSchedule",isSystemSchedule);
        scheduleDetails.put("width", width);
        scheduleDetails.put("url",url);
       return scheduleDetails;
      }
      scheduleSpecificDetail = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Ldap_Sync_Details",providerUrl);
    }
    //ScheduleTypeId is 207 for Azure AD
    else if (scheduleTypeId == 207){
      String userGroup="";
      isNotify = false;
      // The sync id is the first '_' token of schName. The group name comes from the matching
      // Ptrx_AzureADSyncDetails row and stays empty when there is no such row.
      String[] azureSplit = schName.split("_");
      Long syncId = new Long(azureSplit[0]);
      DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AzureADSyncDetails", "SYNC_ID", syncId);
      if(dataObj.containsTable("Ptrx_AzureADSyncDetails")) {
            Row row = dataObj.getFirstRow("Ptrx_AzureADSyncDetails");
            userGroup = row.get("GROUPNAME").toString();
        }
      scheduleDescription = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Azure_Ad_sync_Description");
      scheduleSpecificDetail = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.azure_ad_sync_details",PasstrixliteUtil.encodeHTML(userGroup));

    }
    // ScheduleTypeId is 4 for Delete Custom Report Schedule
    else if (scheduleTypeId == 4) {
      isNotify = false;
      scheduleDescription = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.DeleteCustomReport_Description");
    }
    // ScheduleTypeId is 10 for Void Password Schedule

    else if (scheduleTypeId == 10) {
      isAccessControl = true;
      isNotify = false;
      isDeleteEnable = false;
      // The password id is the third '_' token of schName. Void schedules cannot be deleted from
      // this view.
      String[] requestDetails = schName.split("_");
      passwdId = new Long(requestDetails[2]);
      scheduleDescription = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Void_password_description");
    }
    // ScheduleTypeId is 11 for Check_in Schedule
    else if (scheduleTypeId == 11) {
      isAccessControl = true;
      isNotify = false;
      isDeleteEnable = false;
      // Check-in schedules look up the password through AccessControlUtils instead of parsing the
      // name, and the false flag is passed as given.
      passwdId = AccessControlUtils.getPasswordId(instanceID,false);
      scheduleDescription = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Check_in_description");
    }
    // ScheduleTypeId is 12 or 13 for Password Verification
    else if (scheduleTypeId == 12 || scheduleTypeId == 13) {
      isNotify = false;
      String reportToVerify = PMPNotificationUtils.getReportTypeFromTask(instanceID);
      if (scheduleTypeId == 12) {
        scheduleDescription = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Password_out_of_sync_description");
        url = "ScheduleIntegrityCheck.ec?isFromViewSch=true";
        width = 500;
        roleName = "PasswordVerification";
          if (isTransformer) {
            scheduleDetails.put("isDeleteEnable", isDeleteEnable);
            scheduleDetails.put("scheduleDescription",scheduleDescription);
            scheduleDetails.put("isSystemSchedule",isSystemSchedule);
            scheduleDetails.put("url",url);
            scheduleDetails.put("width", width);
            return scheduleDetails;
          }
        String outOfSyncUser = AuditUtils.getScheduleCreatedUserName(instanceID); //for irrespective schedule we can get user name from audit using instanceid
        // A "-" from the audit lookup is read as no known modifier, and scheduleSpecificDetail
        // then keeps its " " sentinel.
        if (!outOfSyncUser.equals("-")) {
          scheduleSpecificDetail = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Lastly_modifiedby",PasstrixliteUtil.encodeHTML(outOfSyncUser));
        }
      } else if (scheduleTypeId == 13) {
        scheduleDescription = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Password_expiry_check_description");
      }
    }
    //ScheduleTypeId is 220 for Ciem
    else if(scheduleTypeId == 220) {
      scheduleDescription = I18NUserUtil.getMsg("java.ciem.schedule_description");
      isDeleteEnable = false;
    }
    //105 to Resource Group - Remove Missing Passwords
    else if (scheduleTypeId == 105) {
      isNotify =false;
      isResourceGroup = true;
      // The group id is the second '_' token, for example "RESGRPINTEGRITYCHECK_42" gives 42. This
      // matches the names deleteResGrpSchedules builds for these schedules.
      String[] group = schName.split("_");
      Long grpID = new Long(group[1]);
      resourceGroupDetails = getResourceGroupDetails(grpID, userID);
      isDeleteEnable = resourceGroupDetails.getBoolean("isDeleteEnable");
      scheduleDescription = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.ResourceGroupIntegrity_Description",PasstrixliteUtil.encodeHTML(resourceGroupDetails.getString("resourceGroupName")));
    }
    //ScheduleTypeId 16 for InactiveUserLocking
    else if(scheduleTypeId == 16){
        isNotify =false;
        scheduleDescription = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.InactiveUserLocking_Description");
    }
    //ScheduleTypeId 106 for ResGroupIntegrity Check
    else if (scheduleTypeId == 106) {
    isNotify =false;
    isResourceGroup = true;
    String[] group = schName.split("_");
    Long grpID = new Long(group[1]);
    resourceGroupDetails = getResourceGroupDetails(grpID, userID);
    // Type 106 shares the description text of type 105 but adds an edit url carrying the group id
    // and ISSCHEDULE=true.
    url = "/ResGrpIntegrityCheck.ec?RESGRPID="+grpID+"&ISSCHEDULE=true";
    isDeleteEnable = resourceGroupDetails.getBoolean("isDeleteEnable");
    scheduleDescription = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.ResourceGroupIntegrity_Description",PasstrixliteUtil.encodeHTML(resourceGroupDetails.getString("resourceGroupName")));
    width = 580;
    }
    else if (scheduleTypeId == 209) {
      isResourceGroup = false;
      // Discovery schedules fill notificationDetails directly. isNotify stays true and
      // isResourceGroup false, so the value computed here is the one published.
      notificationDetails = DiscoveryScheduleUtils.getNotificationDetails(instanceID);
      isDeleteEnable = true;
      scheduleDescription = I18NUserUtil.getMsg("java.ScheduledDiscovery.schedule_for_account_discovery");
      url = "DiscoverySchedule.ec?&instanceId="+instanceID;
      width = 850;
      roleName = "Discovery";
      scheduleDetails.put("resourceGroupDetails", resourceGroupDetails);
      actionType = "GROUP_ACCOUNT_DISCOVERY";
      roleName = Roles.FeatureRole.get("UserAccount_Discover").roleName;
    }
    else if (scheduleTypeId == 210) {
      isResourceGroup = false;
      isDeleteEnable = true;
      // Group details come from the domain-account lookup for this instance. The url carries both
      // the instance id and that group id, and the detail line names the resource and the group.
      JSONObject groupDetails = DiscoverDomainAccounts.getDomainAccountGroupDetails(instanceID);
      scheduleDescription = I18NUserUtil.getMsg("java.resource.domainaccount.schedule.description");
      url = "DomainAccountsSchedule.ec?&instanceId="+instanceID+"&groupId="+groupDetails.getLong("groupId")  ;
      width = 850;
      scheduleSpecificDetail = I18NUserUtil.getMsg("java.resource.domainaccount.schedule.createdfor",PasstrixliteUtil.encodeHTML(groupDetails.getString("resourceName")),PasstrixliteUtil.encodeHTML(groupDetails.getString("groupName")));
      roleName = Roles.FeatureRole.get("UserAccount_Discover").roleName;
    }
    // A report schedule is recognised by a non-null readableName. For every non-report type
    // reportScheduleDetails is still the empty object created at the start.
    if(reportScheduleDetails.isNull("readableName")) {
      scheduleDetails.put("scheduleDescription",scheduleDescription);
    } else {
      if (reportType.equals(" ")) {
        reportType = PMPNotificationUtils.getReportTypeForScheduleFromTask(instanceID);
      }
      if(!reportScheduleDetails.getBoolean("isCrReport")){
        // Built-in reports link to the schedule-report page with only the text before the first
        // '_' of the report type. A type with no '_' is used whole.
        String[] reportTypeSplit = reportType.split("_");
        url = "ScheduleReport_ScheduleManagement.ec?reportType="+PasstrixliteUtil.encodeURL(reportTypeSplit[0])+"&isFromViewSch=true";
        width = 750;
      }else {
        url = reportScheduleDetails.getString("url");
        width = 750;
      }
      scheduleDetails.put("scheduleDescription",reportScheduleDetails.get("scheduleDescription"));
    }
    scheduleDetails.put("isDeleteEnable",isDeleteEnable);
    scheduleDetails.put("isSystemSchedule",isSystemSchedule);
    // When a role is required and the user lacks it, the link becomes a javascript: call that
    // shows a localized alert instead of opening the editor. A null roleName skips the check, so
    // the plain url is kept.
    if(roleName != null && !PMPUserUtil.isUserWithFeatureRole(userID,roleName)){ 
      url = "javascript:pmpAlertDialog('"+I18NUserUtil.getMsg("jsp.admin.managekey.Alert")+"','"+I18NUserUtil.getMsg("java.role.you_do_not_have_enough_permission")+"')";
    }
    scheduleDetails.put("url",url);
    scheduleDetails.put("width", width);
    scheduleDetails.put("isMultiEdit", isMultiEdit);
    // Everything below needs extra lookups (notification settings, audit user names) that
    // list-building callers do not need.
    if (isTransformer) { //if it is used to generate transformer DO, then returning here itself.
      return scheduleDetails;
    }
    //To Get Details for Resource Group Schedules
    if(isResourceGroup){
      if (isNotify) {
        notificationDetails = getNotifyDetails(instanceID, actionType, resourceGrpId, " ");
      }
      // For resource-group schedules, the detail line names the group owner from
      // getResourceGroupDetails, HTML-encoded.
      scheduleSpecificDetail = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.This_group_is_by",PasstrixliteUtil.encodeHTML(resourceGroupDetails.getString("resourceGroupOwner")));
    }
    // To Get Details for Schedules Generating Reports
    else if(!reportScheduleDetails.isNull("readableName")){
      String tempActionType = reportType;
      // The format type "both" or "pdf" picks its own text. Any other value, including an
      // unexpected one, is shown as the xls text.
      String reportFormatType = PMPReportUtils.getReportFormatType(reportType);
      if (reportFormatType.equals("both")) {
        scheduleSpecificDetail = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.ReportFormat_both");
      } else if (reportFormatType.equals("pdf")) {
        scheduleSpecificDetail = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.ReportFormat_pdf");
      } else {
        scheduleSpecificDetail = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.ReportFormat_xls");
      }
      if(!reportScheduleDetails.getBoolean("isCrReport")) {
        // With MSP enabled, the loop leaves tempActionType as the second-to-last '_' token. For
        // example "A_B_C" gives B, and "PASSEXPIRY_3" gives PASSEXPIRY. A single-token value is
        // left unchanged, because its only index is skipped.
        if(MSPUtil.isMSPEnabled){
          String[] temp = null;
          temp = reportType.split("_");
          int tmpVarSize = temp.length;
          int checkSize = tmpVarSize - 1;
          for (int i = 0; i < tmpVarSize; i++) {
            if (i != checkSize) {
              tempActionType = temp[i];
            }
          }
        }
        // Built-in reports use group id 1 as their notification key. Custom reports use the view
        // id from the second '_' token of the report type, under the action type CUSTOMREPORT.
        resourceGrpId.add(new Long(1));
      }else{
        String[] val = reportType.split("_");                        //Custom report schedule name                
        Long crViewId = Long.parseLong(val[1]);
        tempActionType = "CUSTOMREPORT";
        resourceGrpId.add(crViewId);
      }
      // Passing "reports" as the audit type routes getNotifyDetails into its administrator and
      // auditor flag branch for notify codes 10 and 11.
      notificationDetails = getNotifyDetails(instanceID, tempActionType, resourceGrpId, "reports");
    }
    // To Get Details for Audit Digest Schedules
    else if(isAuditDigest){
      if (!MSPUtil.isMSPEnabled) {
        scheduleSpecificDetail = getAuditDigestDetails(auditType, instanceID);
        resourceGrpId.add(new Long(1));
        notificationDetails = getNotifyDetails(instanceID, reportType, resourceGrpId, auditType);
      } else {
        isNotify = false;
      }
    }
    //To Get Details for Audit Purge Schedules
    else if (isAuditPurge){
      // Audit purge schedules (types 208 and 1001) show the purge setting of the auditType left by
      // their branch.
      scheduleSpecificDetail = getPurgeMessage(auditType);
    }
    //To Get Details for Void and Check_in Schedules
    else if ((isAccessControl)) {
      // Void and check-in schedules name the account and resource behind passwdId.
      scheduleSpecificDetail = getAccessControlDetails(passwdId);
    }
    //To Get Details for left out schedules
    if (!scheduleSpecificDetail.equals(" ")) {
      scheduleDetails.put("scheduleSpecificDetail",scheduleSpecificDetail);
    }
    // For non-system schedules, the creator shown comes from the audit trail unless a branch
    // already set it, as the message board branch does. "Administrator" and "System" are replaced
    // by a localized not-available label.
    if (!isSystemSchedule) { //other Than System Schedule trying to get the user name, for deleting schedule.
      if (userName == " ") {
      userName = AuditUtils.getScheduleCreatedUserName(instanceID); //for irrespective schedule we can get user name from audit using instanceid
      } 
      if (userName.equals("Administrator") || userName.equals("System")) {
        userName = I18NUserUtil.getMsg("java.ReportUtil.Not_Available");
      }  
    }

    scheduleDetails.put("userName",userName);
    // Types that set isNotify to false get no notificationDetails key at all, rather than an empty
    // object.
    if (isNotify) {
      scheduleDetails.put("notificationDetails", notificationDetails);
    }
    // Only branches that called getResourceGroupDetails have a group name, so only they get the
    // group name and owner at the top level.
    if(!resourceGroupDetails.isNull("resourceGroupName")){
      scheduleDetails.put("resourceGroupName", resourceGroupDetails.get("resourceGroupName"));
      scheduleDetails.put("resourceGroupOwner", resourceGroupDetails.get("resourceGroupOwner"));
    }
    if (!scheduleSpecificDetail.equals(" ")) {
      scheduleDetails.put("scheduleSpecificDetail",scheduleSpecificDetail);
    }
    return scheduleDetails;
  }

  /*To Get Details of Resource Group
   *Group Owner, Group Description, Schedules Configured for the Group,Check Delete Permission
   */
  public static JSONObject getResourceGroupDetails(Long grpID, Long userID) throws Exception {
    // Runs before any lookup so that a failing lookup cannot leave the previous group's owner
    // behind.
    grpOwnerID = null; //since global varible, make it to null and then set otherwise there is a chance that after updating schedule[trasformer] with this value it will not change for different resource group updation.
    boolean isAdminResourceGrpOwner = true;
    JSONObject resourceGrpDetails = new JSONObject();
    // Sets the shared grpOwnerID before the JSON is filled. getNotifyDetails depends on this
    // value, so the group lookup has to run first. isDeleteEnable is always reported as true here.
    grpOwnerID = PMPUtils.getGroupOwnerID(grpID);
    String groupDesc = PersistenceHandler.getGroupDesc(grpID);
    String ownerName = PMPUtils.getUserAuditName(grpOwnerID);
    String resourceGrpName = PMPUtils.getGroupName(grpID);
    resourceGrpDetails.put("resourceGroupName", resourceGrpName);
    resourceGrpDetails.put("resourceGroupOwner", ownerName);
    resourceGrpDetails.put("groupDesc", groupDesc);
    resourceGrpDetails.put("isDeleteEnable",isAdminResourceGrpOwner);

    return resourceGrpDetails;
  }

  /*To Get Details of Purge Message
  */
  public static String getPurgeMessage(String auditType) throws Exception{
    String purgeMessage;
    // null, "-1" and "0" all mean purging is off. Any other value is placed into the message as
    // given, for example "30" gives the "purges audit" text with 30. deleteScheduleUpdatingPurge
    // writes "-1" when a purge schedule is removed.
    String auditPurge = AuditUtils.getAuditPurgeDateFormat(auditType,true);
    if( auditPurge==null || auditPurge.equals("-1") ||  auditPurge.equals("0")){
        purgeMessage = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Purge_not_Configured");
    }else{
      purgeMessage = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.It_purges_Audit",auditPurge);
    }
    return purgeMessage;
  }

  /*To Get Details of AuditDigest whether it is Enabled or Disabled
   */
  public static  String getAuditDigestDetails(String auditType,Long instanceID) throws Exception{

   String auditDigestDetails;
   String digestUserName = AuditUtils.getScheduleCreatedUserName(instanceID); //for irrespective schedule we can get user name from audit using instanceid

   // A "-" user means nobody has changed the digest setting yet, so the initial text is used.
   // Otherwise the enable or disable text names that user, chosen by whether getAuditDigest
   // returns the string "true".
   if (digestUserName.equals("-")) {
     auditDigestDetails = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Audit_digest_initial");
   } else {
       if (AuditUtils.getAuditDigest(auditType).equals("true")) {
         auditDigestDetails = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Audit_Digest_Enable",digestUserName);
       } else {
         auditDigestDetails = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Audit_Digest_Disable",digestUserName);
       }
   }
    return auditDigestDetails;
  }

  /*To Get UserName who Created the Message Board*/
  public static String getMessageBoardCreatedBy()throws Exception{
    // Reads Ptrx_MessageBoard without criteria and returns USERNAME from the first row. At least
    // one message board row must exist.
    DataObject dObj = PersistenceHandler.getObjects("Ptrx_MessageBoard", null);
    Row r = dObj.getFirstRow("Ptrx_MessageBoard");
    return (String) r.get("USERNAME");
   }

  /*To Get Details of Void and Check_In Schedules
   */
  public static String getAccessControlDetails(Long passwdID) throws Exception {
    // Both names are looked up by password id and filled into one localized sentence, account
    // first and resource second.
    String accountName = ResourceUtils.getAccountName(passwdID);
    String resourceName = ResourceUtils.getResourceName(passwdID);
    String accessControlDetails = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Void_password_Details",accountName,resourceName);
    return accessControlDetails;
  }
  /*To Get Notification Details
  * Users and User Groups Notified For this Schedule
  */

  public static JSONObject getNotifyDetails(Long instanceID,String reportType,ArrayList resGrpNotifyId,String auditType)throws Exception{
    JSONObject notifyDetails = new JSONObject();
    JSONArray adminOrAuditor = new JSONArray();
    ArrayList emailToNotify = new ArrayList();
    List<Long> notifiedUserId = new ArrayList<Long>();
    Set<Long> consolidatedNotifiedUserId = new HashSet<Long>();
    ArrayList notifiedUserGrps = new ArrayList();
    ArrayList resNotifyId = new ArrayList();
    ArrayList userNameList  = new ArrayList();
    Pattern pattern;
    Matcher matcher;
    String tempActionType = reportType;
    // The notification config ids are chosen by the group ids and the action type. Each
    // getNotifyUserStat call below asks whether a given notify-type code, passed as a string, is
    // set among those configs.
    resNotifyId = PMPNotificationUtils.getResNotifiedID(resGrpNotifyId, tempActionType);
    boolean notifyUserTypeStat = false;
    notifyUserTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "3");
    boolean notifyUserOtherStat = false;
    notifyUserOtherStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "7");
    boolean notifyUserGrpTypeStat = false;
    notifyUserGrpTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "4");
    boolean notifyUserMailStat = false;
    notifyUserMailStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "5");

    // Named users load only when codes 3 and 7 are both set, and groups only when 4 and 7 are both
    // set. The group lookup reads the first element of resGrpNotifyId, so the list must not be
    // empty when those flags hold.
    if (notifyUserTypeStat && notifyUserOtherStat) {
      notifiedUserId = PMPNotificationUtils.getNotifiedUserId(resNotifyId);
    }
    if (notifyUserGrpTypeStat && notifyUserOtherStat) {
      notifiedUserGrps = PMPNotificationUtils.getnotifiedGroups(reportType, resGrpNotifyId.get(0).toString());
    }
    // find() matches any action type that contains "AUDIT", which takes the audit branch. There
    // the labels depend on AuditUtils flags for auditType. "reports" uses codes 10 and 11. Any
    // other action type is a resource-group action.
    pattern = Pattern.compile("(.*)AUDIT");
    matcher = pattern.matcher(reportType);
    if (matcher.find()) {
      if (AuditUtils.isNotifyAdmins(auditType)) {
        adminOrAuditor.put(I18NUserUtil.getMsg("jsp.reports.ScheduleReport.All_Auditors"));
      }
      if (AuditUtils.isNotifyAuditors(auditType)) {
        adminOrAuditor.put(I18NUserUtil.getMsg("jsp.reports.ScheduleReport.All_Administrators"));
      }
    }else if(auditType.equals("reports")){
      boolean notifyAdminTypeStat = false;
      notifyAdminTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "10");
      boolean notifyAuditorTypeStat = false;
      notifyAuditorTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "11");
      if(notifyAdminTypeStat){
            adminOrAuditor.put(I18NUserUtil.getMsg("jsp.reports.ScheduleReport.All_Administrators"));
      }
      if(notifyAuditorTypeStat){
            adminOrAuditor.put(I18NUserUtil.getMsg("jsp.reports.ScheduleReport.All_Auditors"));
     }
    }else {
      // When access users are notified, the consolidated set is built from notifiedUserId plus the
      // users getConsolidatedUsers returns for the first group id, then all super admin ids.
      ArrayList isnotifyAccessUsers = PMPNotificationUtils.isAccessUserNotified(resNotifyId);
      if (isnotifyAccessUsers.size() != 0) {
        consolidatedNotifiedUserId = PasswordRotationUtil.getConsolidatedUsers(new HashSet<Long>(notifiedUserId), new PasswordRotationDetails(), (Long) resGrpNotifyId.get(0));
        ArrayList superAdminUserIds = PMPNotificationUtils.getSuperAdminUserIds(true);
        if (superAdminUserIds != null) {
          consolidatedNotifiedUserId.addAll(superAdminUserIds);
        }
      }
      boolean notifyUserOwnStat = false;
      notifyUserOwnStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "2");
      // Code 2 adds the static grpOwnerID, which is the owner of whichever group
      // getResourceGroupDetails looked up last.
      if (notifyUserOwnStat) {
        consolidatedNotifiedUserId.add(grpOwnerID);
      }
    }
    // The "users" list holds only notifiedUserId, which is filled by codes 3 and 7. Each id is
    // turned into its audit display name and the names are sorted.
    for(int i = 0; i < notifiedUserId.size(); i++ ){
      userNameList.add(PMPUtils.getUserAuditName(notifiedUserId.get(i)));
    }
    SortUtil.sortArrayList(userNameList);
    // Email addresses load only when code 5 is set. Every list is sorted before output, so the
    // dialog shows them in order.
    if (notifyUserMailStat) {
      emailToNotify = PMPNotificationUtils.getNotifyMailId(resNotifyId);
    }
    SortUtil.sortArrayList(emailToNotify);
    SortUtil.sortArrayList(notifiedUserGrps);

    // The output always has all four keys. A list whose flags were not set is empty.
    notifyDetails.put("adminOrAuditor", adminOrAuditor);
    notifyDetails.put("userGroups", notifiedUserGrps);
    notifyDetails.put("users", userNameList);
    notifyDetails.put("emails", emailToNotify);
    return notifyDetails;
   }

  /*To Get Default Domain Name for Active Directory Sync Schedule*/
  public static String getDefaultDomainName(Long aD_Id) throws Exception{
    // Returns an empty string when no ActiveDirectoryInfo row exists for the id, otherwise the
    // first row's DEFAULTDOMAIN.
    String domainName = "";
    DataObject dataObj = PersistenceHandler.getObjects("ActiveDirectoryInfo", "AD_ID", aD_Id);
    if(dataObj.containsTable("ActiveDirectoryInfo")) {
          Row r = dataObj.getFirstRow("ActiveDirectoryInfo");
          domainName = (String) r.get("DEFAULTDOMAIN");
        }
    return domainName;
   }
  /*To Get LdapSyncID for LDAP Sync Schedule*/
  public static Long getLdapSyncId(Long ldapId) throws Exception{
       // Returns 0, not null, when no Ptrx_LDAPSyncDetails row exists for the LDAP id. Otherwise
       // it returns the first row's sync id.
       Long ldapSyncId = new Long(0);
       DataObject dataObj = PersistenceHandler.getObjects("Ptrx_LDAPSyncDetails", "LDAP_ID", ldapId);
       if(dataObj.containsTable("Ptrx_LDAPSyncDetails")) {
            Row r = dataObj.getFirstRow("Ptrx_LDAPSyncDetails");
            ldapSyncId = (Long) r.get("LDAPSYNC_ID");
        }
        return ldapSyncId;
    }
    /*To Get LdapDetailsID for LDAP Sync Schedule*/
  public static Long getLdapdetailID(Long syncId) throws Exception{
     // Selects only the sync id and details id columns for the given sync id. Returns null when
     // there is no row.
     Long detailId = null;
     SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_LDAPSyncDetails"));
     selectQuery.addSelectColumn(Column.getColumn("Ptrx_LDAPSyncDetails", "LDAPSYNC_ID"));
     selectQuery.addSelectColumn(Column.getColumn("Ptrx_LDAPSyncDetails", "DETAILS_ID"));
     Criteria criteria = new Criteria(Column.getColumn("Ptrx_LDAPSyncDetails", "LDAPSYNC_ID"),syncId,0);
     selectQuery.setCriteria(criteria);
     DataObject dataObject = DataAccess.get(selectQuery);
     if (dataObject.containsTable("Ptrx_LDAPSyncDetails")) {
          Row row = dataObject.getRow("Ptrx_LDAPSyncDetails");
          detailId = row.getLong("DETAILS_ID");
      }
     return detailId;
  }
  /* deleteSchedule will remove the schedule if there exists one for the given instance
  */
  public int deleteScheduleUpdatingPurge(String instanceId,HttpServletRequest request) throws Exception{
    // Returns -1 when the deletion is refused (with an audit entry for type checks) and 0
    // otherwise, including when the caller lacks the ScheduleManagement role and nothing is
    // deleted.
    boolean isDeleteSchedule = true;
    String groupId = request.getParameter("groupId");
    // The type comes from the display-name row. It is 0 when that row is missing, and 0 skips the
    // type-based refusals below.
    int scheduleTypeId = getScheduleTypeId(Long.parseLong(instanceId));
    String ipAddress = ClientUtil.getRemoteHost(request);
    String userName = PasstrixliteUtil.getUserName(request);
    // The display name is captured before deletion and used for the final resource or user audit
    // entry.
    String resourceName = getResAuditSchDisplayName(Long.parseLong(instanceId));
    if(request.isUserInRole(Roles.FeatureRole.get("ScheduleManagement").roleName)){
        // A request with a groupId, or any type in 101–200, must come from a manager of that
        // group. A missing, "null" or "0" groupId, or one not among the user's managed group ids,
        // ends with -1.
        if(isValidId(groupId) || (scheduleTypeId > 100 && scheduleTypeId <= 200))
        {
            Long userID = new Long(0);
            userID = PMPUtils.getUserIdFromSession(request);
            ArrayList managedGroupIds = NestedGroupUtils.getManageGroupIds(userID);
            if(!isValidId(groupId) || !managedGroupIds.contains(Long.parseLong(groupId)))
            {
                isDeleteSchedule = false;
                return -1;
            }
        }

      if (scheduleTypeId != 0) {
        // Types 1–99 are refused with an access-forbidden audit entry. Type 0 and types from 100
        // upward go on to the secondary-server check.
        if (scheduleTypeId < 100) {
          String resAudName = getResAuditSchDisplayName(Long.parseLong(instanceId));
          isDeleteSchedule = false;
          PersistenceHandler.resourceAudit(resAudName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.accessForbidden, I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Unauthorized_user_trying_to_delete"));
          return -1;
        }else if(ClientUtil.isSlave || (ClientUtil.isPGSQLSlave && skipPgSlaveServerList.contains(scheduleTypeId))) {
          String resAudName = getResAuditSchDisplayName(Long.parseLong(instanceId));
          isDeleteSchedule = false;
          PersistenceHandler.resourceAudit(resAudName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.accessForbidden, I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Tryin_to_operate_schedule_inSecondary"));
          return -1;
        }
      }

      String schName = "";
      if (isDeleteSchedule) {
        new ScheduleUtil();
        Long instance = Long.parseLong(instanceId);
        schName = PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByInstanceId(instance);
        //if the schedule is audit purge, update the audit equal to -1
        Pattern patt = Pattern.compile("(.*)Audit_Purge(.*)");
        Matcher match = patt.matcher(schName);
        if (match.find()) {
          String purgeValue = "-1";
          String auditType;
          patt = Pattern.compile("User(.*)");
          match = patt.matcher(schName);
          if(match.find()) {
            auditType = "UserAudit";
          } else {
            patt = Pattern.compile("Task(.*)");
            match = patt.matcher(schName);
            if(match.find()) {
            auditType = "TaskAudit";
            } else {
            patt = Pattern.compile("Recorded(.*)");
            match = patt.matcher(schName);
            if(match.find()) {
            auditType = "RecordedSessionsAudit";
            } else {
            auditType = "ResourceAudit";
           }
          }
        }
          AuditUtils.setAuditPurgeDateFormat(auditType,purgeValue,false);
        } else {
        // Deleting a group rotation schedule also deletes that group's notification schedule, if
        // one exists, with its own audit entry. It deletes retry schedules too. The group id is
        // the second '_' token, for example "Group_42_Schedule_Rotation" gives 42 and so
        // "Group_42_Schedule_Notification".
        patt = Pattern.compile("(.*)Group(.*)Schedule_Rotation(.*)");
        match = patt.matcher(schName);
        if(match.find()) {
          String[] toGetDetails = schName.split("_");
          String grpId = toGetDetails[1];

          String notifyScheduleName = "Group_"+grpId+"_Schedule_Notification";
          Long notifyInstanceId = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(notifyScheduleName);
          String notifyInstance = notifyInstanceId != null ? notifyInstanceId.toString() : null;
          if(notifyInstance != null) {
             String notifyResourceName = getResAuditSchDisplayName(new Long(notifyInstance));
                PasstrixAPIFactory.getSchedulerAPI().deleteScheduleByInstanceID(new Long(notifyInstance),false);
            PersistenceHandler.resourceAudit(notifyResourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.scheduleDeleted);
                }

          // Retry schedules are matched by the rotation name followed by "_Retry_", and the call
          // deletes them by that name.
          String retryScheduleName = schName+"_Retry_";
          PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchNames(new ArrayList<String>(Collections.singleton(retryScheduleName)),false,12);
        }
        }

        // importType stays 0 unless an Active Directory OU sync row, or failing that a group sync
        // row, references this instance. It decides the kind of audit entry written at the end.
        Long importType = 0L;
        //it is to get whether user or group import from instance id
        Criteria crit = new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "SCHEDULE_ID"), instanceId, 0);
        DataObject dob = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails", crit);
        if (!dob.containsTable("Ptrx_ActiveDirectoryOUSyncDetails")){
          crit = new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "SCHEDULE_ID"), instanceId, 0);
          dob = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails", crit);
          if(dob.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails")){
          importType = (Long)dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails","IMPORTTYPE");
          }
        }else{
            importType = (Long)dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails","IMPORTTYPE");
        }

          // The schedule itself is deleted only after the lookups above, since the AD, LDAP and
          // Azure cleanups below parse schName read earlier.
          PasstrixAPIFactory.getSchedulerAPI().deleteScheduleByInstanceID(Long.parseLong(instanceId), false);
          if(scheduleTypeId == 204) {
                MessageBoardUtils.resetMessageBoard();
          }else if(scheduleTypeId == 205) {
            // The Active Directory id is the first '_' token of the schedule name. Its MINS, HOURS
            // and DAYS in Ptrx_ADSyncDetails are set to 0.
            String[] toGetAdId = schName.split("_");
            Long adId = Long.parseLong(toGetAdId[0]);
            UpdateQueryImpl adUpdQuery = new UpdateQueryImpl("Ptrx_ADSyncDetails");
            Criteria cr = new Criteria(new Column("Ptrx_ADSyncDetails", "DOMAIN_ID"), adId , 0);
            adUpdQuery.setCriteria(cr);
            Long updValue = new Long(0);
            adUpdQuery.setUpdateColumn("MINS", updValue);
            adUpdQuery.setUpdateColumn("HOURS", updValue);
            adUpdQuery.setUpdateColumn("DAYS", updValue);
            PersistenceHandler.persistence.update(adUpdQuery);
          }else if(scheduleTypeId == 206){
            Long userId = PersistenceHandler.getUserId(request);
            // The LDAP id is the text before "__PMP__LDAPSync__". Its sync status is set to false
            // on behalf of the requesting user.
            String[] toGetLdapId = schName.split("__PMP__LDAPSync__");
            Long ldapId = Long.parseLong(toGetLdapId[0]);
            LDAPUtils.updateLdapSyncStatus(ldapId,false,userId) ;
          }else if(scheduleTypeId == 207){
            Long userId = PersistenceHandler.getUserId(request);
            // The Azure sync id is the text before the first "__". Its three interval values are
            // set to 0 and the default import properties are applied.
            String[] toGetAzureId = schName.split("__");
            Long azureId = Long.parseLong(toGetAzureId[0]);
            Long updValue = new Long(0);
            AzureADUtil.updateSyncDetails(azureId,updValue,updValue,updValue,userId,AzureImportProperties.getDefaultAzureImportProperties(userId));
          }
            // Schedules tied to an Active Directory import (non-zero importType) are logged as
            // user audits, and all others as resource audits.
            if (importType.longValue() == 0L) {
                PersistenceHandler.resourceAudit(resourceName,I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.scheduleDeleted);
            } else {
                PersistenceHandler.userAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), ipAddress, AuditConstants.scheduleDeleted);
            }
      }
      return 0;
    }
    return 0;
  }
  /**
   * Adds one Ptrx_LanguageMapping row per supported locale that has no row for baseLang yet, so
   * repeated calls add no duplicates. BASELANGUAGE stores the default-bundle text and
   * TRANSLATEDLANGUAGE the locale's text, each with parameter as the single argument when isParam
   * is set. baseLang must equal that default-bundle text for the duplicate check to find earlier
   * rows. All rows are written in one DataAccess.add at the end.
   */
  public static void populateLanguageMapperDisplayName(String message, boolean isParam, String parameter, String baseLang) throws Exception{
    DataObject langMappingDO = DataAccess.constructDataObject();
    HashMap<Long, Locale> langCountryCodeMap = I18NUtil.getSupportedLocaleMap();
    ArrayList<Long> localeList = new ArrayList<Long>(langCountryCodeMap.keySet());
    PMPApplicationResourcesUtil resourceUtil = PMPApplicationResourcesUtil.getInstance();
    ResourceBundle resBundle = I18NUtil.getDefaultResourceBundle();
    for(int i=0 ; i<localeList.size(); i++) {
      if(!isLanguageMappingEntryPrst(localeList.get(i), baseLang)) {
        Row langRow = new Row("Ptrx_LanguageMapping");
        langRow.set("LANGUAGEID", localeList.get(i));
        ResourceBundle resBundleloc = resourceUtil.getResourceBundle(langCountryCodeMap.get(localeList.get(i)));
        String transMsg;
        if(isParam){
          langRow.set("BASELANGUAGE", I18NUtil.getMsg(resBundle, message, new String[]{parameter}));
          transMsg = I18NUtil.getMsg(resBundleloc, message, new String[]{parameter});
        } else {
          langRow.set("BASELANGUAGE", I18NUtil.getMsg(resBundle, message));
          transMsg = I18NUtil.getMsg(resBundleloc, message);
        }
          langRow.set("TRANSLATEDLANGUAGE", transMsg);
          langMappingDO.addRow(langRow);
      }
    }
    DataAccess.add(langMappingDO);
  }

  /**
   * Convenience overload for keys without an argument. The " " parameter is passed through but not
   * used when isParam is false.
   */
  public static void addScheduleDisplayName(Long instanceId, String msg, int typeId, boolean isPopulateLangMap) throws Exception {
    boolean isParam = false;
    String parameter = " ";
    addScheduleDisplayName(instanceId,msg,typeId,isParam, parameter, isPopulateLangMap);
  }
  /**
   * Inserts a Ptrx_ScheduleDisplayName row for the instance. With isPopulateLangMap set, msg is a
   * resource key: DISPLAYNAME stores its default-bundle text and per-locale translations are
   * added. Otherwise msg is stored as it is and mapped to itself for every locale.
   * getTansScheduleDisplayName joins DISPLAYNAME to BASELANGUAGE, so both tables must hold the
   * same text.
   */
  public static void addScheduleDisplayName(Long instanceId, String msg, int typeId, boolean isParam, String parameter, boolean isPopulateLangMap) throws Exception {
    String baseLang;
    DataObject scheduleDisplayDO = DataAccess.constructDataObject();
    Row displayNameRow = new Row("Ptrx_ScheduleDisplayName");
    ResourceBundle resBundle = I18NUtil.getDefaultResourceBundle();
    displayNameRow.set("INSTANCEID", instanceId);
    if(isPopulateLangMap) {
      if(isParam) {
        baseLang = I18NUtil.getMsg(resBundle, msg, new String[]{parameter});
      } else {
        baseLang = I18NUtil.getMsg(resBundle, msg);
      }
      populateLanguageMapperDisplayName(msg, isParam, parameter, baseLang);
    } else {
      baseLang = msg;
      populateLangMapSameData(msg);
    }
    ScheduleDataHandler.updatePMPMaptable(instanceId);
    displayNameRow.set("DISPLAYNAME", baseLang);
    // This type id is what getScheduleTypeId returns and what viewScheduleDetails, deletion and
    // toggling branch on.
    displayNameRow.set("SCHEDULETYPEID", typeId);
    scheduleDisplayDO.addRow(displayNameRow);
    DataAccess.add(scheduleDisplayDO);
  }

  /**
   * Rewrites only DISPLAYNAME when a row exists and leaves its type id unchanged. When there is no
   * row, it inserts one the way addScheduleDisplayName does but without calling
   * ScheduleDataHandler.updatePMPMaptable. Language rows are added in both cases.
   */
  public static void updateScheduleDisplayName(Long instanceId, String msg, int typeId, boolean isParam, String parameter, boolean isPopulateLangMap) throws Exception {
    String baseLang;
    Criteria cr = new Criteria(new Column("Ptrx_ScheduleDisplayName", "INSTANCEID"), instanceId, 0);
    DataObject scheduleIdDO = PersistenceHandler.getObjects("Ptrx_ScheduleDisplayName", cr);
    if(scheduleIdDO.containsTable("Ptrx_ScheduleDisplayName")) {
      Row displayNameRow = scheduleIdDO.getFirstRow("Ptrx_ScheduleDisplayName");
      ResourceBundle resBundle = I18NUtil.getDefaultResourceBundle();
      if(isPopulateLangMap) {
        if(isParam) {
          baseLang = I18NUtil.getMsg(resBundle, msg, new String[]{parameter});
        } else {
          baseLang = I18NUtil.getMsg(resBundle, msg);
        }
        populateLanguageMapperDisplayName(msg, isParam, parameter, baseLang);
      } else {
        baseLang = msg;
        populateLangMapSameData(msg);
      }
      displayNameRow.set("DISPLAYNAME", baseLang);
      scheduleIdDO.updateRow(displayNameRow);
      PersistenceHandler.update(scheduleIdDO);
    } else {
      DataObject scheduleDisplayDO = DataAccess.constructDataObject();
      Row displayNameRow = new Row("Ptrx_ScheduleDisplayName");
      ResourceBundle resBundle = I18NUtil.getDefaultResourceBundle();
      displayNameRow.set("INSTANCEID", instanceId);
      if(isPopulateLangMap) {
        if(isParam) {
          baseLang = I18NUtil.getMsg(resBundle, msg, new String[]{parameter});
        } else {
          baseLang = I18NUtil.getMsg(resBundle, msg);
        }
        populateLanguageMapperDisplayName(msg, isParam, parameter, baseLang);
      } else {
        baseLang = msg;
        populateLangMapSameData(msg);
      }
      displayNameRow.set("DISPLAYNAME", baseLang);
      displayNameRow.set("SCHEDULETYPEID", typeId);
      scheduleDisplayDO.addRow(displayNameRow);
      DataAccess.add(scheduleDisplayDO);
    }
  }

  /**
   * Maps msg to itself for every supported locale that has no row for it yet. Display names stored
   * as literal text therefore still match in the translation join.
   */
  public static void populateLangMapSameData(String msg) throws Exception {
    DataObject langMappingDO = DataAccess.constructDataObject();
    HashMap<Long, Locale> langCountryCodeMap = I18NUtil.getSupportedLocaleMap();
    ArrayList<Long> localeList = new ArrayList<Long>(langCountryCodeMap.keySet());
    for(int i=0 ; i<localeList.size(); i++) {
     if(!isLanguageMappingEntryPrst(localeList.get(i), msg)) {
        Row langRow = new Row("Ptrx_LanguageMapping");
        langRow.set("LANGUAGEID", localeList.get(i));
        langRow.set("BASELANGUAGE", msg);
        langRow.set("TRANSLATEDLANGUAGE", msg);
        langMappingDO.addRow(langRow);
      }
    }
    DataAccess.add(langMappingDO);
  }
  /**
   * This method will check if the schedule is already present or not
   * @param instanceId
   * @return boolean
   * @throws Exception
   */
  public static boolean isDisplayNameInstPresent(Long instanceId) throws Exception {
    // True when at least one Ptrx_ScheduleDisplayName row exists for the instance.
    boolean isInstanceAvailable = false;

    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ScheduleDisplayName", "INSTANCEID", instanceId);
    if(dataObj.containsTable("Ptrx_ScheduleDisplayName")) {
      isInstanceAvailable = true;
    }
    return isInstanceAvailable;
  }
  /**
   * Appends the localized word for "Schedule" in parentheses to the stored display name. This is
   * the name used in audit entries. With no stored name the result starts with " (".
   */
  public static String getResAuditSchDisplayName(Long instanceId) throws Exception {
    String displayName = getScheduleDisplayName(instanceId);
    displayName = displayName.concat(" (").concat(I18NUtil.getMsg("java.PasswordRotationController.Schedule")).concat(")");
    return displayName;
  }
  /**
   * Returns 0 both when no display-name row exists and when the lookup throws, which is logged at
   * INFO. Callers treat 0 as an unknown type.
   */
  public static int getScheduleTypeId(Long instanceId) throws Exception {
    int typeId = 0;
    try{
      DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ScheduleDisplayName", "INSTANCEID", instanceId);
      if(dataObj.containsTable("Ptrx_ScheduleDisplayName")) {
            Row r = dataObj.getFirstRow("Ptrx_ScheduleDisplayName");
            typeId = (Integer) r.get("SCHEDULETYPEID");
        }
    }
    catch(Exception e)
    {
      log.info("Scheduledisplayname instance not present - ptrx_Scheduledisplayname");
    }

    return typeId;
  }
  /**
   * Returns the stored display name, or an empty string when the instance has no row.
   */
  public static String getScheduleDisplayName(Long instanceId) throws Exception {
    String displayName = "";
    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ScheduleDisplayName", "INSTANCEID", instanceId);
    if(dataObj.containsTable("Ptrx_ScheduleDisplayName")) {
          Row r = dataObj.getFirstRow("Ptrx_ScheduleDisplayName");
          displayName = (String) r.get("DISPLAYNAME");
        }
    return displayName;
  }

  /**
   * Joins the display name to Ptrx_LanguageMapping on DISPLAYNAME = BASELANGUAGE and keeps only
   * rows for the requesting user's language id. It returns the first TRANSLATEDLANGUAGE, or an
   * empty string when that language has no mapping.
   */
  public static String getTansScheduleDisplayName(Long instanceId,HttpServletRequest request) throws Exception {
    String displayName = "";
    String userName = "";
    Persistence pers = PasstrixliteUtil.getPersistence();
    SelectQuery sq = new SelectQueryImpl(Table.getTable("Ptrx_ScheduleDisplayName"));
    sq.addSelectColumn(new Column("Ptrx_ScheduleDisplayName","*"));
    sq.addSelectColumn(new Column("Ptrx_LanguageMapping", "*"));
    sq.addJoin(new Join("Ptrx_ScheduleDisplayName", "Ptrx_LanguageMapping", new String[]{"DISPLAYNAME"}, new String[]{"BASELANGUAGE"}, 1));
    Criteria cr = new Criteria(new Column("Ptrx_ScheduleDisplayName", "INSTANCEID"), instanceId, 0);
    userName = PasstrixliteUtil.getUserName(request);
    // The language id is a string turned into a Long below, so a non-numeric value throws
    // NumberFormatException.
    String langId = I18NUtil.getLanguageId(userName);
    cr = cr.and(new Criteria(new Column("Ptrx_LanguageMapping", "LANGUAGEID"), new Long(langId), 0));
    sq.setCriteria(cr);
    DataObject dObj = pers.get(sq);
    if(dObj.containsTable("Ptrx_LanguageMapping")) {
      Row r = dObj.getFirstRow("Ptrx_LanguageMapping");
      displayName = (String) r.get("TRANSLATEDLANGUAGE");
    }
    return displayName;
  }
  /**
   * True when a mapping row already exists for this language id and base text. The language-map
   * methods use it to avoid adding duplicate rows.
   */
  public static boolean isLanguageMappingEntryPrst(Long langId, String baseLang) throws Exception {
    boolean isEntryPresent = false;
    Criteria cr = new Criteria(new Column("Ptrx_LanguageMapping", "LANGUAGEID"), langId, 0);
    cr = cr.and(new Column("Ptrx_LanguageMapping", "BASELANGUAGE"), baseLang, 0);
    DataObject isAvailable = PersistenceHandler.getObjects("Ptrx_LanguageMapping", cr);
    if(isAvailable.containsTable("Ptrx_LanguageMapping")) {
      isEntryPresent = true;
    }
    return isEntryPresent;
  }

/**
*Get Notification & Schedule Details depends Upon report type
*/
    public static JSONObject getReportDetails(String reportType) throws Exception {
    // Passing type id 0 matches none of the numeric branches, so only the report type string
    // selects the details.
    return getReportDetails(reportType, 0);
  }

  /**
   * Passing "" means only the numeric id selects a branch. An id with no branch falls into the
   * custom-report case, where splitting "" gives no second token, so the exception is printed and
   * null is returned.
   */
  public static JSONObject getReportDetails(int typeId) {
    try {
      return getReportDetails("", typeId);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Both arguments are tested in each condition, and the first branch whose type string or numeric
   * id matches wins. readableName holds a resource key for built-in reports but the report's own
   * name for custom ones. The returned typeId is the numeric id for the matched branch, and 326
   * for every custom report.
   */
  public static JSONObject getReportDetails(String reportType, int typeIdFromSchedule) throws Exception{

    JSONObject reportDetails = new JSONObject();
    String readableName = "";
    String description = "";
    boolean isCrReport = false;
    int typeId = 0;
    String url = "";

    if (reportType.equals("PASSDISTRIBUTION") || typeIdFromSchedule == 307) {
      readableName = "java.AuditUtils.Password_Inventory";
      description = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.pass_inv_Description");
      typeId = 307;

    } else if(reportType.equals("PASSCOMPLIANCE") || typeIdFromSchedule == 308) {
      readableName = "java.AuditUtils.Password_Compliance";
      description = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.pass_com_Description");
      typeId = 308;

  }else if (reportType.equals("PASSEXPIRY") || typeIdFromSchedule == 309) {
      readableName = "java.AuditUtils.Password_Expiry";
      description = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.pass_expiry_Description");
      typeId = 309;

    }else if (reportType.equals("PASSINTEGRITY") || typeIdFromSchedule == 302) {
      readableName = "java.AuditUtils.Password_Integrity";
      description = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.pass_integ_Description");
      typeId = 302;

    }else if (reportType.equals("PASSACTIVITY") || typeIdFromSchedule == 301) {
      readableName = "java.AuditUtils.Password_Activity";
      description = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.pass_act_Description");
      typeId = 301;

    }else if (reportType.equals("USERACCESS") || typeIdFromSchedule == 304) {
      readableName = "java.AuditUtils.User_Access";
      description = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.user_access_Description");
      typeId = 304;

    }else if (reportType.equals("USERACTIVITY") || typeIdFromSchedule == 305) {
      readableName = "java.ReportUtil.User_Activity";
      description = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.user_act_Description");
      typeId = 305;

    }else if (reportType.equals("EXECUTIVEREPORT") || typeIdFromSchedule == 306) {
      readableName = "java.AuditUtils.Executive_Report";
      description = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.exec_act_Description");
      typeId = 306;

    }
    //PCI Compliance Details
    else if (reportType.equals("SECTION2") || typeIdFromSchedule == 316) {
      readableName = "jsp.reports.ScheduleReport.PCI_Requirement__2_Report";
      description = I18NUserUtil.getMsg("jsp.reports.PciRequirement2.Requirement_2__Do_not");
      typeId = 316;
    }

    else if (reportType.equals("SECTION3") || typeIdFromSchedule == 317) {
      readableName = "jsp.reports.ScheduleReport.PCI_Requirement__3_Report";
      description = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.PCI_section3_Description");
      typeId = 317;
    }

    else if (reportType.equals("SECTION8") || typeIdFromSchedule == 319) {
      readableName = "jsp.reports.ScheduleReport.PCI_Requirement__8_Report";
      description = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.PCI_section8_Description");
      typeId = 319;
    }

    else if (reportType.equals("SECTION10") || typeIdFromSchedule == 320) {
      readableName = "jsp.reports.ScheduleReport.PCI_Requirement__10_Report";
      description = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.PCI_section10_Description");
      typeId = 320;
    }

    else if (reportType.equals("SECTION7") || typeIdFromSchedule == 318) {
      readableName = "jsp.reports.ScheduleReport.PCI_Requirement__7_Report";
      description = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.PCI_section7_Description");
      typeId = 318;
    }
    else if (reportType.equals("SECTION12") || typeIdFromSchedule == 321) {
      readableName = "jsp.reports.ScheduleReport.PCI_Requirement__12_Report";
      description = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.PCI_section12_Description");
      typeId = 321;
    }

    else if (reportType.equals("ALLSECTION") || typeIdFromSchedule == 315) {
      readableName = "java.PciReportUtil.PCI_Compliance_Report";
      description = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.PCI_all_Description");
      typeId = 315;
    }
    // ISO 27001 Compliance Details
    else if (reportType.equals("ISO27001Requirement") || typeIdFromSchedule == 310) {
      readableName = "jsp.reports.ScheduleReport.ISO27001_Requirement_Report";
      description = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Iso_All_control_Description");
      typeId = 310;
    }
    else if (reportType.equals("ISO27001Requirement91") || typeIdFromSchedule == 311) {
      readableName = "jsp.reports.ScheduleReport.ISO27001_Requirement__9_1_Report";
      description = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Iso_91_control_Description");
      typeId = 311;
    }
    else if (reportType.equals("ISO27001Requirement92") || typeIdFromSchedule == 312) {
      readableName = "jsp.reports.ScheduleReport.ISO27001_Requirement__9_2_Report";
      description = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Iso_92_control_Description");
      typeId = 312;
    }
    else if (reportType.equals("ISO27001Requirement93") || typeIdFromSchedule == 313) {
      readableName = "jsp.reports.ScheduleReport.ISO27001_Requirement__9_3_Report";
      description = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Iso_93_control_Description");
      typeId = 313;
    }
    else if (reportType.equals("ISO27001Requirement94") || typeIdFromSchedule == 314) {
      readableName = "jsp.reports.ScheduleReport.ISO27001_Requirement__9_4_Report";
      description = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Iso_94_control_Description");
      typeId = 314;
    }
    //NERC Compliance Details
    else if (reportType.equals("NERCRequirement") || typeIdFromSchedule == 322) {
      readableName = "jsp.reports.report_header.NERC_Compliance_Report";
      description = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Nerc_cip_all_des");
      typeId =322;
    }
    else if (reportType.equals("NERCRequirement004") || typeIdFromSchedule == 323) {
      readableName = "jsp.reports.report_header.NERC_Compliance_Report_for_Requirement_004";
      description = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Nerc_cip_004_des");
      typeId = 323;
    }
    else if (reportType.equals("NERCRequirement005") || typeIdFromSchedule == 324) {
      readableName = "jsp.reports.report_header.NERC_Compliance_Report_for_Requirement_005";
      description = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Nerc_cip_005_des");
      typeId = 324;
    }
    else if (reportType.equals("NERCRequirement007") || typeIdFromSchedule == 325) {
      readableName = "jsp.reports.report_header.NERC_Compliance_Report_for_Requirement_007";
      description = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Nerc_cip_007_des");
      typeId = 325;
    }
    else if ("ACCESSCONTROLREPORT".equals(reportType)|| typeIdFromSchedule == 303 || "ACCOUNTACCESSCONTROLREPORT".equals(reportType)) {
      if ("ACCOUNTACCESSCONTROLREPORT".equals(reportType)) {
        readableName = "java.PMPReportScheduleTask.Access_Control_Report_Account";
      } else {
        readableName = "java.PMPReportScheduleTask.Access_Control_Report_Resource";
      }
      description = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.pass_access_Description");
      typeId = 303;
    }
    // Unshared Passwords Report
    else if (reportType.equals("UnsharedPassword")|| typeIdFromSchedule == 327) {
      readableName = "java.ReportUtil.Unshared_Passwords";
      description = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.unshared_pass_Description");
      typeId = 327;
    }
    // Disabled resources report
    else if("DisabledResource".equals(reportType)|| typeIdFromSchedule == 328) {
      readableName = "java.ReportUtil.DisabledResource";
      description = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.disabled_res_Description");
      typeId = 328;
    }
    // For Custom Reports
    else {
      // Anything unmatched is treated as a custom report whose view id is the second '_' token.
      // For example, a report type "X_17" reads view 17. Missing or non-numeric tokens throw.
      isCrReport = true;
      String[] forViewId = reportType.split("_");                       //Custom report schedule name
      Long crViewId = new Long(forViewId[1]);
      Hashtable crViewDetails = CustomReportUtils.getCRViewDetails(crViewId);
      Long crReportType = (Long) crViewDetails.get("CRREPORTTYPE");
      readableName =  (String) crViewDetails.get("CRREPORTNAME");
      description = (String) crViewDetails.get("CRREPORTDESC");
      typeId = 326;
      String subModName = PasstrixliteUtil.encodeURL((String) crViewDetails.get("CRVIEWNAME"));
      Long subModId = (Long) crViewDetails.get("SUBMODULE_ID");
      // Report type 1 links to the custom report scheduler. Any other type links to the query
      // report scheduler with ISQUERYREPORT=true.
      if (!crReportType.equals(1L)) {
        url = "/ScheduleQueryReport.ec?CRVIEWID="+crViewId+"&subModuleName="+PasstrixliteUtil.encodeURL(subModName)+"&SUBMODULE_ID="+subModId+"&isFromViewSch=true&ISQUERYREPORT=true";
      }else{
        url = "/ScheduleCustomReport.ec?CRVIEWID="+crViewId+"&subModuleName="+PasstrixliteUtil.encodeURL(subModName)+"&SUBMODULE_ID="+subModId+"&isFromViewSch=true";
      }
    }
    reportDetails.put("readableName", readableName);
    reportDetails.put("scheduleDescription", description);
    reportDetails.put("typeId", typeId);
    reportDetails.put("url", url);
    reportDetails.put("isCrReport", isCrReport);
    reportDetails.put("width", 800);
    return reportDetails;
  }
   /**
   * Adds the display name for the archive logs schedule (type 3) if it is not present yet.
   */
  public static void addArchiveLogFilesSch() throws Exception{
    // Registers a display name (type 3, taken from a resource key) for the scheduler entry named
    // "archive-schedule1", but only when that entry exists and has no display name yet. Calling it
    // repeatedly is therefore harmless.
    Long instanceId = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName("archive-schedule1");
    String msg = "jsp.ViewScheduleDetails.Archive_logs";
    if(instanceId!=null && !ViewScheduleDetails.isDisplayNameInstPresent(instanceId)) {
      ViewScheduleDetails.addScheduleDisplayName(instanceId, msg, 3, true);
    }
  }
  public static boolean isReportScheduleEnabled(String reportType)throws Exception{
    //Report Type passed format is PASSDISTRIBUTION
    String schName =    reportType +"_Schedule_Notification";
    return ScheduleUtil.isScheduleEnable(schName);
  }
  public static boolean isScheduleEnable(String schName)throws Exception{
    JSONObject taskInputDetails = PasstrixAPIFactory.getSchedulerAPI().getTaskInputDetailsByScheduleName(schName);
    // True only when the lookup reports "Success" and ADMIN_STATUS is 3, which
    // toggleEnableDisableSchedule documents as enabled. Any other status or a failed lookup gives
    // false.
    if ("Success".equals(taskInputDetails.get("status"))) {
      int taskStatus = taskInputDetails.getInt("ADMIN_STATUS");
      if(taskStatus ==  3) {
        return true;
      } else {
        return false;
      }
    }
    return false;
  }

  /**
   * Records which resource group an integrity schedule belongs to. getResGrpIntegrityId reads this
   * back for types 105 and 106.
   */
  public static void addScheduleGroupMapping(Long instanceId, Long groupId) throws DataAccessException {
    DataObject resGrpMapDO = DataAccess.constructDataObject();
    Row resGrpMapRow = new Row("Ptrx_ResGrpIntegrityMapping");
    resGrpMapRow.set("INSTANCEID", instanceId);
    resGrpMapRow.set("GROUPID",groupId);
    resGrpMapDO.addRow(resGrpMapRow);
    DataAccess.add(resGrpMapDO);
  }

  /**
   * Returns null when the instance has no mapping row.
   */
  public static Long getResGrpIntegrityId(Long instanceId) throws Exception {
    DataObject dObj = PersistenceHandler.getObjects("Ptrx_ResGrpIntegrityMapping", new Criteria(new Column("Ptrx_ResGrpIntegrityMapping","INSTANCEID"), instanceId, 0));
    Long grpId = null;
    Row r;
    if(dObj.containsTable("Ptrx_ResGrpIntegrityMapping")){
      r = dObj.getFirstRow("Ptrx_ResGrpIntegrityMapping");
      grpId = (Long)r.get("GROUPID");
    }
    return grpId;
  }
  public static void assignScheduleResponsibilities(HttpServletRequest request) throws Exception{
    // Nothing changes unless the caller has the ScheduleManagement role. With isCurrent "true",
    // only the given instance moves to the new user. Otherwise, every type-range schedule created
    // by currUserId moves.
    if(request.isUserInRole(Roles.FeatureRole.get("ScheduleManagement").roleName))
	{
    ArrayList<Long> instanceList = new ArrayList<Long>();
    String ipAddress = ClientUtil.getRemoteHost(request);
    String createdUserId = request.getParameter("currUserId");
    String currUserName = PasstrixliteUtil.getUserName(request);
    Persistence pers = PasstrixliteUtil.getPersistence();
    // userId and instanceId must be numeric request parameters, or parsing throws before anything
    // is updated.
    Long userId = Long.parseLong(request.getParameter("userId"));
    String userName = PMPUtils.getUserAuditName(userId);
    String resourceName = request.getParameter("resourceName");
    String reason = request.getParameter("reason");
    Long instanceId = Long.parseLong(request.getParameter("instanceId"));
    // The resourceName request parameter is replaced by the stored display name, so audit entries
    // always use the stored name.
    resourceName = getResAuditSchDisplayName(instanceId);
    String isCurrent = request.getParameter("isCurrent");
    Iterator it;
    if(isCurrent.equals("true")) {
      UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_ScheduleUserMapping");
      Criteria cr = new Criteria(new Column("Ptrx_ScheduleUserMapping", "INSTANCEID"), instanceId, 0);
      query.setCriteria(cr);
      query.setUpdateColumn("CREATEDUSERID", userId);
      query.setUpdateColumn("CREATEDUSERFULLNAME", userName);
      pers.update(query);
      PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), currUserName, ipAddress, AuditConstants.scheduleTransfered, reason, userName);
      int scheduleTypeId = getScheduleTypeId(instanceId);
      // For Active Directory schedules the sync row's USERID moves too. The domain id is the text
      // before the first "__" in the schedule name.
      if(scheduleTypeId == 205 ) {  //For Active Directory schedules, change the AD sync owner too
        String schName = PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByInstanceId(instanceId);
        String[] toGetAdId = schName.split("__");
        Long adId = Long.parseLong(toGetAdId[0]);
        UpdateQueryImpl activeDirQuery = new UpdateQueryImpl("Ptrx_ADSyncDetails");
        Criteria crActiveDir = new Criteria(new Column("Ptrx_ADSyncDetails", "DOMAIN_ID"),adId , 0);
        activeDirQuery.setCriteria(crActiveDir);
        activeDirQuery.setUpdateColumn("USERID", userId);
        pers.update(activeDirQuery);
      }
    } else {
      int[] resSchRange = {100, 200};
      Row r;
      SelectQuery sq = new SelectQueryImpl(Table.getTable("Ptrx_ScheduleUserMapping"));
      // The bulk move only considers schedules whose SCHEDULETYPEID is checked against the range
      // {100, 200} through the join to the display-name table.
      Criteria cr = new Criteria(new Column("Ptrx_ScheduleDisplayName",  "SCHEDULETYPEID"), resSchRange, 15);
      // All of the bulk work depends on currUserId. When it is missing, instanceList stays empty
      // and no update or audit entry happens.
      if (createdUserId != null) {
        Long origCreatedUser = Long.parseLong(createdUserId);
        cr = cr.and(new Criteria(new Column("Ptrx_ScheduleUserMapping",  "CREATEDUSERID"), origCreatedUser, 0));

        ArrayList<Long> adIdList = new ArrayList<Long>();
        ArrayList<Long> adInstanceList = new ArrayList<Long>();

        sq.addSelectColumn(new Column("Ptrx_ScheduleUserMapping", "*"));
        sq.addSelectColumn(new Column("Ptrx_ScheduleDisplayName", "*"));
        sq.addJoin(new Join("Ptrx_ScheduleUserMapping", "Ptrx_ScheduleDisplayName", new String[]{"INSTANCEID"}, new String[]{"INSTANCEID"}, 1));

       // With MSP enabled, the instance ids are further limited to the id range of the
       // organization held in the thread local.
       if (MSPUtil.isMSPEnabled) {
          Long orgId = null;
          orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());

        HashMap<Long, Long[]> orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
        Long[] idRange = orgIdRangeMap.get(orgId);
        cr = cr.and(new Criteria(new Column("Ptrx_ScheduleUserMapping",  "INSTANCEID"), idRange, 14));
       }

        sq.setCriteria(cr);
        DataObject dObj = pers.get(sq);
        if (dObj.containsTable("Ptrx_ScheduleUserMapping")) {
          it = dObj.getRows("Ptrx_ScheduleUserMapping");
          int scheduleTypeId;
          while (it.hasNext()) {
            r = (Row)it.next();
            // The display-name row joined to each mapping row gives its type. Type 205 instances
            // are collected as well, so their Active Directory sync rows can be moved.
            Row schDispRow = dObj.getRow("Ptrx_ScheduleDisplayName", r);
            scheduleTypeId = (Integer)schDispRow.get("SCHEDULETYPEID");
            if (scheduleTypeId == 205) {
              adInstanceList.add((Long)r.get("INSTANCEID"));
            }
             instanceList.add((Long)r.get("INSTANCEID"));
          }
          UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_ScheduleUserMapping");
          // One update moves every collected instance. It only runs when the query returned rows,
          // so the id list is not empty here.
          Criteria updateCr = new Criteria(new Column("Ptrx_ScheduleUserMapping", "INSTANCEID"), instanceList.toArray(new Long[0]), 8);
          query.setCriteria(updateCr);
          query.setUpdateColumn("CREATEDUSERID", userId);
          query.setUpdateColumn("CREATEDUSERFULLNAME", userName);
          pers.update(query);
        }

        //For Active Directory : Get corresponding adid from scheduleName and update it with new created user id.
        ArrayList<String> resultArray = PasstrixAPIFactory.getSchedulerAPI().getScheduleNamesByInstanceIds(adInstanceList);
        for (int i = 0; i < resultArray.size(); i++) {
          String[] toGetAdId = resultArray.get(i).split("__");
          adIdList.add(Long.parseLong(toGetAdId[0]));
        }

        UpdateQueryImpl adUpdQuery = new UpdateQueryImpl("Ptrx_ADSyncDetails");
        Criteria adUpdateCr = new Criteria(new Column("Ptrx_ADSyncDetails", "DOMAIN_ID"), adIdList.toArray(new Long[0]), 8);
        adUpdQuery.setCriteria(adUpdateCr);
        adUpdQuery.setUpdateColumn("USERID", userId);

        pers.update(adUpdQuery);
      }
      // Writes one transfer audit entry per moved instance, each using that instance's display
      // name and the stated reason.
      it = instanceList.iterator();
      while(it.hasNext()) {
        resourceName = getResAuditSchDisplayName((Long)it.next());
        PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), currUserName, ipAddress, AuditConstants.scheduleTransfered, reason, userName);
      }
    }
   }
  }
  /**
   * To check if the pwd rot schedule's owner is changed needs to set new owner or not for user delete, user modify
   * @param oldUserId to get the schedule owned user id
   */
  public static void checkAndChangePwdRotScheduleOwner(Long oldUserId){
    // Moves each password rotation schedule owned by oldUserId to its group's current owner. Rows
    // whose owner is null, 0 or still oldUserId keep their USERID. MSP criteria are skipped on
    // both the read and the write, so rows from every organization are covered. Failures are
    // logged at INFO and not thrown.
    try{
      Criteria cr = new Criteria(new Column("Ptrx_PwdRotSchedule", "USERID"), oldUserId, 0);
      DataObject pwdRotSchDO = PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_PwdRotSchedule", cr);
      if(pwdRotSchDO.containsTable("Ptrx_PwdRotSchedule")){
        Iterator it = pwdRotSchDO.getRows("Ptrx_PwdRotSchedule");
        while(it.hasNext()){
          Row r  = (Row) it.next();
          Long groupId = (Long)r.get("GROUPID");
          Long ownerId = PMPNotificationUtils.getResGrpOwnerId(groupId);
          if(ownerId != null && ownerId.longValue() != 0L && !ownerId.equals(oldUserId)){ //check for valid data, in case of delete user new ownerid user is not available so we cann't assign new owner at that time, 
            r.set("USERID", ownerId);
            pwdRotSchDO.updateRow(r);
          }
        }
        PersistenceHandler.updateSkipMSPCriteria(pwdRotSchDO);
      }
    }catch (Exception e) {
      log.log(Level.INFO, e.getMessage(),e);
    }
  }

  /**
   * Get the new owner id(actually its user created the resgrp) from  resource group for resgrp based schedules
   * @param scheduleType for getting switch case scenario to get the new owner id
   * @param instanceId resgrp based schedule instance id
   * @return the resource group owner id, 0 if not found
   */
  public static Long getOwnerIdForResGrpSch(int scheduleType, Long instanceId) throws Exception {
    // Returns 0 for types outside 101–106 and when the group lookup finds nothing. Each type reads
    // its group id from the store its schedule uses.
    Long userId = new Long(0);
    if (scheduleType == 102) {
      Long grpID = PasswordRotationUtil.getResourceGroupID(instanceId);
      if (grpID != null) {
        userId = PMPUtils.getGroupOwnerID(grpID);
      }
    } else if (scheduleType == 103) {
      Row groupRow = ExportGroupPasswordsTask.getResourceGroupID(instanceId);
      if (groupRow != null) {
        Long grpID = (Long)groupRow.get("GROUPID");
        userId = PMPUtils.getGroupOwnerID(grpID);
      }
    } else if (scheduleType == 104) {
      Row groupRow = GroupAccountDiscoveryTask.getResourceGroupID(instanceId);
      if (groupRow != null) {
        Long grpID = (Long)groupRow.get("GROUPID");
        userId = PMPUtils.getGroupOwnerID(grpID);
      }
    } else if (scheduleType == 101) {
      Row groupRow = PasswordRotationUtil.getResourceGroupRow(instanceId);
      if (groupRow != null) {
        Long grpID = (Long)groupRow.get("GROUPID");
        userId = PMPUtils.getGroupOwnerID(grpID);
      }
    } else if(scheduleType == 105) {
      Long grpId = getResGrpIntegrityId(instanceId);
      if (grpId != null) {
        userId = PMPUtils.getGroupOwnerID(grpId);
      }
    } else if(scheduleType == 106) {
        Long grpId = getResGrpIntegrityId(instanceId);
        if (grpId != null) {
          userId = PMPUtils.getGroupOwnerID(grpId);
      }
    }
    return userId;
  }
  /**
   * To reassign the deleted user created schedules to current resource group owner
   * @param deltdUser deleted userid
   */
  public static void reAssignDelUserCreatedSchedules(Long deltdUser, String ipAddress) throws Exception{
    // Gathers the deleted user's schedules whose type is checked against {101, 200} and works out
    // each one's current group owner. It then groups instances by owner, so that one update and
    // one owner name lookup run per new owner.
    int[] resGrpRange = {101, 200};
    Persistence pers = PasstrixliteUtil.getPersistence();
    SelectQuery sq = new SelectQueryImpl(Table.getTable("Ptrx_ScheduleUserMapping"));
    sq.addSelectColumn(new Column("Ptrx_ScheduleUserMapping","*"));
    sq.addSelectColumn(new Column("Ptrx_ScheduleDisplayName","*"));
    Criteria cr = new Criteria(new Column("Ptrx_ScheduleUserMapping", "CREATEDUSERID"), deltdUser, 0);
    cr = cr.and(new Criteria(new Column("Ptrx_ScheduleDisplayName", "SCHEDULETYPEID"), resGrpRange, 14));
    sq.addJoin(new Join("Ptrx_ScheduleUserMapping", "Ptrx_ScheduleDisplayName", new String[]{"INSTANCEID"}, new String[]{"INSTANCEID"}, 1));
    sq.setCriteria(cr);

    Long instanceId = null;
    Long userId = null;
    DataObject dObj = null;
    Iterator it;
    dObj = pers.get(sq);
  //To get resgrps created schedules
    HashMap<Long,Long> userInstanceMap = new  HashMap<Long,Long>();
    HashMap<Long,ArrayList<Long>> userInstListMap = new HashMap<Long,ArrayList<Long>>();
    if(dObj.containsTable("Ptrx_ScheduleDisplayName") ){
      it = dObj.getRows("Ptrx_ScheduleDisplayName");
      while(it.hasNext()){
        Row scheduleDisplayRow = (Row)it.next();
        int scheduleTypeId = (Integer)scheduleDisplayRow.get("SCHEDULETYPEID");
        instanceId = (Long)scheduleDisplayRow.get("INSTANCEID");
        userId = getOwnerIdForResGrpSch(scheduleTypeId, instanceId);
        // Each instance is mapped to the owner id from getOwnerIdForResGrpSch, which is 0 when no
        // group or owner is found.
        userInstanceMap.put(instanceId,userId);
      }
    }
  //get all user group from map for specific key
    Iterator userInstIt = userInstanceMap.entrySet().iterator();
    while (userInstIt.hasNext()) {
      Map.Entry<Long, Long> userInsPair = (Map.Entry)userInstIt.next();
        // Inverts instance→owner into owner→list of instances. For example, {7→3, 8→3, 9→5}
        // becomes {3→[7, 8], 5→[9]}.
        if (!userInstListMap.containsKey(userInsPair.getValue())) {
          ArrayList<Long> instanceList = new ArrayList<Long>();
          instanceList.add(userInsPair.getKey());
          userInstListMap.put(userInsPair.getValue(), instanceList);
        }else{
          userInstListMap.get(userInsPair.getValue()).add(userInsPair.getKey());
        }
    }
  //for getting each user schedue instaceids and assign to new resgrp user id in schedulemapping table
    Iterator userInstListMapIt = userInstListMap.entrySet().iterator();
    // The single update query is reused. Each pass sets fresh criteria and column values before
    // pers.update runs.
    UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_ScheduleUserMapping");
    Criteria crUpdate = null;
    String resourceName;
    while(userInstListMapIt.hasNext()){
      crUpdate = null;
      Map.Entry<Long,ArrayList<Long>> userInstListPair = (Map.Entry)userInstListMapIt.next();
      String userName = PMPUtils.getUserAuditName(userInstListPair.getKey());
      crUpdate = new Criteria(new Column("Ptrx_ScheduleUserMapping", "INSTANCEID"), userInstListPair.getValue().toArray(new Long[0]), 8);
      query.setCriteria(crUpdate);
      query.setUpdateColumn("CREATEDUSERID", userInstListPair.getKey());
      query.setUpdateColumn("CREATEDUSERFULLNAME",userName);
      pers.update(query);
      it =userInstListPair.getValue().iterator();
      while(it.hasNext()){
          resourceName = getResAuditSchDisplayName((Long)it.next());
          // Transfers caused by a user deletion are audited under the name "System", with a fixed
          // localized reason and the new owner's name.
          PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), "System", ipAddress, AuditConstants.scheduleTransfered, I18NUserUtil.getMsg("java.ScheduleListTransformer.Schedule_Created_User_Deleted"), userName);
      }
     }
    }
    /**
     * to get user owned resource group id list
     * @param userId for get deleting user owned resource group id list
     * @return ArrayList<Long> user owned resouce group id list
     */
   public static ArrayList<Long> getUserOwnedResGrps(Long userId){
      // Reads every resource group owned by the user, with MSP criteria skipped, so groups in all
      // organizations count. Returns an empty list when the read fails.
      SelectQuery sq = new SelectQueryImpl(Table.getTable("Ptrx_ResourceGroup"));
      sq.addSelectColumn(new Column("Ptrx_ResourceGroup", "*"));
      Criteria cr = new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), userId, 0);
      sq.setCriteria(cr);
      ArrayList<Long> resGrps = new ArrayList<Long>();
      try{
        Row r = null;
        Iterator it;
        DataObject dObj = PersistenceHandler.getObjectsSkipMSPCriteria(sq);
        if (dObj.containsTable("Ptrx_ResourceGroup")) {
          it = dObj.getRows("Ptrx_ResourceGroup");
          while (it.hasNext()) {
            r = (Row)it.next();
            resGrps.add((Long) r.get("GROUPID"));
          }
        }
      }catch(Exception e){
       e.printStackTrace();
      }
    return resGrps;
  }
  /**
  * to delete the resource group schedules
  * @param resGrpIds to delete resouce group schedules
  */
  public static void deleteResGrpSchedules(ArrayList<Long> resGrpIds){
    // Builds six schedule names per group. For example, group 42 gives
    // Group_42_Schedule_Notification, Group_42_Schedule_Rotation, Export_HTML_Group_42,
    // Account_Discovery_Group_42, RESGRPINTEGRITYCHECK_42 and RESGRPINTEGRITYCHECKSCHEDULE_42.
    Iterator<Long> it = resGrpIds.iterator();
    Criteria cr = null;
    ArrayList<String> scheduleNames = new ArrayList<String>();
    Long grpId = new Long(0);
    while(it.hasNext()){
      grpId = it.next();
      scheduleNames.add("Group_" + grpId + "_Schedule_Notification");
      //delete resouce
      scheduleNames.add("Group_" + grpId + "_Schedule_Rotation");
      //delete Export group passwords
      scheduleNames.add("Export_HTML_Group_" + grpId);
      //delete Resource group Account Discover
      scheduleNames.add("Account_Discovery_Group_" + grpId);
      //delete Remove missing password
      scheduleNames.add("RESGRPINTEGRITYCHECK_" + grpId);
      scheduleNames.add("RESGRPINTEGRITYCHECKSCHEDULE_" + grpId);
    }
    // An empty group list makes no scheduler call.
    if(resGrpIds.size() > 0){
      String oldSkipFlagValue = null;
      try {
    	  	// Under MSP, the organization filter is switched off for the delete, so schedules
    	  	// outside the current organization are reached. The finally block puts back the
    	  	// previous value, which may be null, whether or not the delete failed.
    	  	if (MSPUtil.isMSPEnabled) {
            oldSkipFlagValue = PMPThreadLocal.getSkipOrganizationFilter();
            PMPThreadLocal.setSkipOrganizationFilter("true");
      	  }
        PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchNames(scheduleNames,false,8);
      }catch(Exception exe){
        log.info("problem occured during deleting schedule of resouce groups owned by user in user delete action");
      }finally {
        PMPThreadLocal.setSkipOrganizationFilter(oldSkipFlagValue);
      }
    }
  }
  /**
  *To get schedule time from instance id
  *
  */
  public static String getScheduleTimeFromInstanceId(Long instanceId) throws Exception{
    // When the instance has no next run time, an HTML fragment with the "no schedule configured"
    // message is returned instead of a date.
    String stringDate  = "<font class=\"red_link\">" +I18NUserUtil.getMsg("java.PasswordRotationUtil.No_schedule_configured_for_this") +"</font>";
    Timestamp temp = PasstrixAPIFactory.getSchedulerAPI().getScheduleTimeByInstanceId(instanceId);
    if(temp!=null){
      stringDate = getScheduleExecutionTime(temp);
    }
    return stringDate;
  }

  /* This function checks whether the schedule is available or not in ds
   * @param scheduleName to check whether the schedule is available or not
   * @return schedule availability status
   */

  public static boolean isScheduleAvailable(String scheduleName){
    // Returns false both when no Schedule row has this name and when the lookup throws.
    try {
      DataObject dObj = PersistenceHandler.getObjects("Schedule", new Criteria(new Column("Schedule", "SCHEDULE_NAME"), scheduleName, 0));
      if (!dObj.containsTable("Schedule")) {
        return false;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }
  /* This function gets the Next_schedule_dateAndTime field*/

     public static String getScheduleExecutionTime(Timestamp time){
     // With a null time, the current date's toString is returned. Otherwise hours, minutes and day
     // are padded to two digits, for example 9:05 gives "09" and "05". The month name is read from
     // PMPNotificationUtils.months using Calendar's 0-based month. Both lookups fall back quietly:
     // the month to "January", and the whole text to the plain Date string.
     String currentSchTime = new Date().toString();
     Calendar cal;
     int hrs1, mins, day, month, year;

     if(time != null){
       currentSchTime = new Date(time.getTime()).toString();
           cal = Calendar.getInstance();
           cal.setTime(new Date(time.getTime()));
           hrs1  = cal.get(Calendar.HOUR_OF_DAY);
           mins  = cal.get(Calendar.MINUTE);
           day   = cal.get(Calendar.DATE);
           month = cal.get(Calendar.MONTH);
           year  = cal.get(Calendar.YEAR);
           String hrsStr = "";
           if (hrs1 <=9 )
           {
             hrsStr = "0"+hrs1;
           }else
           {
             hrsStr = ""+hrs1;
           }
           String minStr = "";
           if (mins <=9 )
           {
             minStr = "0"+mins;
           }else
           {
             minStr = ""+mins;
           }
           String dayStr = "";
           if (day <=9 )
           {
             dayStr = "0"+day;
           }else
           {
             dayStr = ""+day;
           }
           String yearStr = ""+year;
           String monthStr = "January";

             try{
        monthStr = I18NUserUtil.getMsg(PMPNotificationUtils.months[month]);
       }catch(Exception e){
          log.info("if Exception occurs month will be printed as january");
          e.printStackTrace();
        }
       try{
        currentSchTime = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Next_Schedule_Time_display_Format",monthStr,dayStr,yearStr,hrsStr,minStr);
       }catch(Exception e){
         e.printStackTrace();
       }
     }
     return currentSchTime;
   }

  /* This function gets the Next_schedule_dateAndTime field*/

     public static String getDateText(String time){
     // Expects "month/day/year" with a 1-based month, so the month name is read from months[month
     // - 1]. Null or "-" input returns the current date's toString. Any parse or index failure
     // returns "-".
     String currentSchTime = new Date().toString();
     if(time != null && !"-".equals(time)){
       try{
       String[] splitdate = time.split("/");
       String dayStr = splitdate[1];
       String yearStr = splitdate[2];
       int month = Integer.parseInt(splitdate[0]);
           String monthStr = "January";
       monthStr = I18NUserUtil.getMsg(PMPNotificationUtils.months[month-1]);
         currentSchTime = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Next_Schedule_day_display_Format",monthStr,dayStr,yearStr);
       }catch(Exception e){
         e.printStackTrace();
         return "-";
       }
     }
     return currentSchTime;
   }

  /* This function is used to enable or disable a schedule and it returns int values to show messages
  * @param instanceId to enable or disable a schedule
  * @param request the current request
  * @return returns int value which has message
  */
  public static int toggleEnableDisableSchedule(Long instanceId,HttpServletRequest request) throws Exception{

    new ScheduleUtil();
    // Return codes: 1 enabled, 0 disabled, 4 left unchanged, -1 refused and audited, 2
    // export-to-HTML turned off, 3 when a group's rotation schedule is disabled (type 101). When a
    // paired notification schedule is toggled too, the last instance's code is returned.
    boolean isToggleSchedule = false;
    int scheduleTypeId = getScheduleTypeId(instanceId);
    Long scheduleId = PasstrixAPIFactory.getSchedulerAPI().getScheduleIdByInstanceId(instanceId);
    // Audit purge types (consolidated 1001 and recorded sessions 208) can be toggled with the
    // Audit_Configure role.
    ArrayList<Integer> purgeList = new ArrayList<Integer>();
    purgeList.add(1001);
    purgeList.add(208);
    String groupId = request.getParameter("groupId");
    String isFrom = request.getParameter("isFrom");
    String ipAddress = ClientUtil.getRemoteHost(request);
    String userName = PasstrixliteUtil.getUserName(request);
    String resourceName = getResAuditSchDisplayName(instanceId);
    Long loginUserID = PersistenceHandler.getUserId(request);
    // An export-to-HTML schedule can only be toggled when export to HTML is enabled for the user
    // and the resource group tab is enabled; otherwise the method returns 2.
    if (groupId != null && ("Export_HTML_Group_" + groupId).equals(PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByInstanceId(instanceId))) {
      if(!PMPOfflineUtils.isExportToHTMLEnabled(loginUserID) || !PMPOfflineUtils.isRGTabEnabled()){
        return 2;
      }
    }
    if (isFrom == null) {
      isFrom = "scheduleEnableDisable";
    }
    
    ArrayList<Long> instanceIdList = new ArrayList<Long>();
    ArrayList<String> resourceNameList = new ArrayList<String>();
    instanceIdList.add(instanceId);
    // task status 4 - disabled, 3 - enabled
    if (scheduleTypeId == 101) {
      String rotSchName = "Group_" + groupId + "_Schedule_Rotation";
      JSONObject taskInputDetails = PasstrixAPIFactory.getSchedulerAPI().getTaskInputDetailsByScheduleName(rotSchName);
      if ("Success".equals(taskInputDetails.getString("status"))) {
        Long rotInstance = taskInputDetails.getLong("INSTANCEID");
        int taskStatus = taskInputDetails.getInt("ADMIN_STATUS");
        if (taskStatus == 4) {
          int rotTaskStatus = PasstrixAPIFactory.getSchedulerAPI().getTaskStatus(rotInstance);
          if(rotTaskStatus == 4) {
            return 3;
          }
        }
      }
    }
    //check whether the user has permission to toggle this schedule type
    if ((purgeList.contains(scheduleTypeId) && request.isUserInRole(Roles.FeatureRole.get("Audit_Configure").roleName)) || (scheduleTypeId > 300 && scheduleTypeId <= 400 && request.isUserInRole(Roles.FeatureRole.get("Report_Utils").roleName)) || (scheduleTypeId == 12 && request.isUserInRole(Roles.FeatureRole.get("Report_Utils").roleName)) || (request.isUserInRole("Administrator") && scheduleTypeId >= 100) || (scheduleTypeId > 100 && scheduleTypeId <= 200 && request.isUserInRole(Roles.FeatureRole.get("ResourceGroup").roleName)) || (scheduleTypeId ==220 && request.isUserInRole(Roles.FeatureRole.get("Manage_Cloud_Entitlements").roleName)) || (scheduleTypeId ==205  && request.isUserInRole(Roles.FeatureRole.get("ActiveDirectory_Sync").roleName)) ||(scheduleTypeId == 207 && request.isUserInRole(Roles.FeatureRole.get("User_Import_AzureAD").roleName))  || ((scheduleTypeId == 206 && request.isUserInRole(Roles.FeatureRole.get("LDAPServer_Sync").roleName)))||(!PersistenceHandler.isPGSQL && scheduleTypeId ==5 && request.isUserInRole(Roles.FeatureRole.get("DBBackUp").roleName)) || (scheduleTypeId == 210 && request.isUserInRole(Roles.FeatureRole.get("UserAccount_Discover").roleName)) ) {
      isToggleSchedule = true;
      // Secondary servers refuse toggling the same way they refuse deletion, with an
      // access-forbidden audit entry and -1.
      if(ClientUtil.isSlave || (ClientUtil.isPGSQLSlave && skipPgSlaveServerList.contains(scheduleTypeId))) {
        String resAudName = getResAuditSchDisplayName(instanceId);
        PersistenceHandler.resourceAudit(resAudName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.accessForbidden, I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Tryin_to_operate_schedule_inSecondary"));
        return -1;
      }
      // The group check matches the one in deleteScheduleUpdatingPurge. The refusal reason says
      // enable or disable depending on whether the task is currently at status 4.
      if (isValidId(groupId) || (scheduleTypeId > 100 && scheduleTypeId <= 200))
      {
        Long userID = new Long(0);
        userID = PMPUtils.getUserIdFromSession(request);
        ArrayList managedGroupIds = NestedGroupUtils.getManageGroupIds(userID);
        if (!isValidId(groupId) || !managedGroupIds.contains(Long.parseLong(groupId))) {
          isToggleSchedule = false;
          String resAudName = getResAuditSchDisplayName(instanceId);
          String reas = "";
          int taskStat = PasstrixAPIFactory.getSchedulerAPI().getTaskStatus(instanceId);
          if (taskStat == 4) {
            reas = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Unauthorized_user_trying_to_enable");
          } else {
            reas = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Unauthorized_user_trying_to_disable");
          }
          PersistenceHandler.resourceAudit(resAudName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.accessForbidden, reas);
          return -1;
        } else {
          isToggleSchedule = true;
        }
      }
      resourceNameList.add(resourceName);
      // A rotation schedule (102) toggled with isFrom "changeEnableDisable" also takes its
      // disabled notification schedule, so both are enabled together.
      if (isFrom.equals("changeEnableDisable") && scheduleTypeId == 102) {
        String notifySchName = "Group_" + groupId + "_Schedule_Notification";
        JSONObject taskInput = PasstrixAPIFactory.getSchedulerAPI().getTaskInputDetailsByScheduleName(notifySchName);
        if ("Success".equals(taskInput.getString("status"))) {
          int status = taskInput.getInt("ADMIN_STATUS");
          if (status == 4) {
            resourceName = getResAuditSchDisplayName(taskInput.getLong("INSTANCEID"));
            instanceIdList.add(taskInput.getLong("INSTANCEID"));
            resourceNameList.add(resourceName);
          }
        }
      }
      /* If Pwd. rotation schedule is to disable and notification schedule is keeps on running, need to disable both this can avoid corruption*/
      if (scheduleTypeId == 102) {
        String notifySchName = "Group_" + groupId + "_Schedule_Notification";
        JSONObject taskInputDetails = PasstrixAPIFactory.getSchedulerAPI().getTaskInputDetailsByScheduleName(notifySchName);
        if ("Success".equals(taskInputDetails.getString("status"))) {
          Long notifyInstance = taskInputDetails.getLong("INSTANCEID");
          if (notifyInstance != null) {
            int notifyTaskStat = taskInputDetails.getInt("ADMIN_STATUS");
            int taskStatus = PasstrixAPIFactory.getSchedulerAPI().getTaskStatus(instanceId);
            // When both the rotation and its notification schedule are enabled and the request is
            // a plain toggle, the notification schedule is added, so both are disabled together.
            if (notifyTaskStat == 3 && taskStatus == 3 && "scheduleEnableDisable".equals(isFrom)) {
              resourceName = getResAuditSchDisplayName(notifyInstance);
              instanceIdList.add(notifyInstance);
              resourceNameList.add(resourceName);
            }
          }
        }
      }
      // instanceIdList and resourceNameList are filled in step, so jit.next() gives the display
      // name of the instance just read from it.
      Iterator it = instanceIdList.iterator();
      Iterator jit = resourceNameList.iterator();
      int i = -1;
      while (it.hasNext()) {
        if (isToggleSchedule) {
          instanceId = (Long) it.next();
          int taskStatus = PasstrixAPIFactory.getSchedulerAPI().getTaskStatus(instanceId);
          if (taskStatus == 4) {
            // Enabling sets status 3 and removes the user-disabled record. Disabling sets status 4
            // and records it. Both use the scheduleId looked up from the instance passed in.
            PasstrixAPIFactory.getSchedulerAPI().updateAdminStatus(null, instanceId, 3, null);
            ScheduleUtil.deleteUserDisabledScheduleInScheduleProTable(scheduleId);
            PersistenceHandler.resourceAudit((String) jit.next(), I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.scheduleEnabled);
            i = 1;
          } else if (taskStatus == 3 && "scheduleEnableDisable".equals(isFrom)) {
            PasstrixAPIFactory.getSchedulerAPI().updateAdminStatus(null, instanceId, 4, null);
            ScheduleUtil.addOrUpdateUserDisabledScheduleToSchedulePropTable(scheduleId);
            PersistenceHandler.resourceAudit((String) jit.next(), I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.scheduleDisabled);
            i = 0;
          } else {
            i = 4;
          }
          // Toggling the message board schedule (204) also resets the message board, as deleting
          // it does.
          if (scheduleTypeId == 204) {
            MessageBoardUtils.resetMessageBoard();
          }
        }
      }

      return i;
    } else {
      // Users who fail every role clause get an access-forbidden audit entry. Its reason is chosen
      // from the current task status, as in the group check.
      String resAudName = getResAuditSchDisplayName(instanceId);
      String reas = "";
      int taskStat = PasstrixAPIFactory.getSchedulerAPI().getTaskStatus(instanceId);
      if (taskStat == 4) {
        reas = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Unauthorized_user_trying_to_enable");
      } else {
        reas = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Unauthorized_user_trying_to_disable");
      }
      PersistenceHandler.resourceAudit(resAudName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.accessForbidden, reas);
      return -1;
    }
  }
  /**
  *This method will take string and escape special character
  */

  public static String escapeSpecialChars(String escapeString)
  {
    // Escapes backslashes and single quotes through ClientUtil.escapeChars, so the value can be
    // placed inside a quoted script string.
    String chars = "\\'";
    return ClientUtil.escapeChars(escapeString,chars);
  }
/**
 * A null group id, the literal "null" and "0" are invalid. Any other string passes, including "00"
 * or non-numeric text, which Long.parseLong in the callers would then reject.
 */
public static boolean isValidId(String groupId) {
  return (groupId!= null && !groupId.equals("null")&& !groupId.equals("0"));
}

  /*
   * This function gets the Next_schedule_dateAndTime field as return array field for transformer getScheduleTimeFromInstanceId.
   */
  public static String[] getScheduleTimeDetailsFromInstanceId(Long instanceId) throws Exception{
    // Returns [minutes, hours, day, month, year], each padded to two digits except the year, with
    // the month 1-based. For example, a run at 9:05 gives timeArr[0] "05" and timeArr[1] "09".
    // Returns null when the instance has no next run time.
    String[] timeArr = null;
    Timestamp time = PasstrixAPIFactory.getSchedulerAPI().getScheduleTimeByInstanceId(instanceId);
      int hrs1, mins, day, month, year;

      if(time != null){
        timeArr = new String[5];
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time.getTime()));
        hrs1  = cal.get(Calendar.HOUR_OF_DAY);
        mins  = cal.get(Calendar.MINUTE);
        day   = cal.get(Calendar.DATE);
        month = cal.get(Calendar.MONTH)+1;
        year  = cal.get(Calendar.YEAR);
        String hrsStr = "";
        if (hrs1 <=9 )
        {
          hrsStr = "0"+hrs1;
        }else
        {
          hrsStr = ""+hrs1;
        }
        String minStr = "";
        if (mins <=9 )
        {
          minStr = "0"+mins;
        }else
        {
          minStr = ""+mins;
        }
        String dayStr = "";
        if (day <=9 )
        {
          dayStr = "0"+day;
        }else
        {
          dayStr = ""+day;
        }
        String monthStr="";
        if(month<=9)
        {
            monthStr="0"+month;
        }
        else
        {
            monthStr=""+month;
        }
        String yearStr = ""+year;
        timeArr[0] = minStr;
        timeArr[1] = hrsStr;
        timeArr[2] = dayStr;
        timeArr[3] = monthStr;
        timeArr[4] = yearStr;
      }
    return timeArr;
  }
}
