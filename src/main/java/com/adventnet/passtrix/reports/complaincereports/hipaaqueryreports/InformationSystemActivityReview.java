/*
 * Assembles the Information System Activity Review group of compliance reports. constructReports
 * swaps in a new static map, registers three reports through mapReportDetails, which drops any ID
 * outside this handler's window, and then links five existing reports into the same sub-module.
 * populateReports hands the rebuilt map to QueryReportsPopulator under Report_ComplianceReport,
 * and getReportsHashMap returns it after the same rebuild. The class-load block sets up UI
 * ordering through the inherited initializeReportOrderForUI.
 */
package com.adventnet.passtrix.reports.complaincereports.hipaaqueryreports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.complaincereports.ComplianceReportQueryConstants;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class InformationSystemActivityReview implements QueryReportHandler {

  /**
   * Accepted IDs are 6531 through 6629; the three reports here use 6531 to 6533.
   */
  private static Long informationSystemActivityReviewReportsStartId = 6530L;
  public static HashMap<Long, CustomReportDetails> informationSystemActivityReviewReportsHashMap =
      null;
  public static HashMap<String, int[]> uiOrderMap = new HashMap<String, int[]>();
  static {
    QueryReportHandler object = new InformationSystemActivityReview();
    object.initializeReportOrderForUI();
  }

  @Override
  public void constructReports() {
    QueryReportHandler object = new InformationSystemActivityReview();
    informationSystemActivityReviewReportsHashMap = new HashMap<Long, CustomReportDetails>();
    // Report 6531 turns the isaudit and isnotify flags of TaskAudit configuration rows into text.
    // Any value other than the true token, NULL included, falls to the ELSE branch and shows as
    // 'Disabled'.
    object.mapReportDetails(6531L, QueryReportUtils.qrCreateCustomReportDetails(
        "select ptrx_auditconfiguration.operation_type as \"Operation Type\", (case when isaudit=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Audit Status\",(case when isnotify=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Notify Status\"  from ptrx_auditconfiguration where audit_type='TaskAudit' ORDER BY ptrx_auditconfiguration.operation_type",
        "Information System Activity Review",
        CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
            "java.HIPAAReportUtil.Task_auditConfiguration_details", null),
        CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
            "java.HIPAAReportUtil.Task_auditConfiguration_details_desc", null),
        new String[] {"Operation Type", "Audit Status", "Notify Status"},
        41));


    // In LIKE, each underscore matches any one character and % matches any run of characters. The
    // pattern therefore needs Group, at least two more characters, Schedule, one character and
    // then Rotation; Group_5_Schedule_Rotation is one match.
    object.mapReportDetails(6532L,
        QueryReportUtils.qrCreateCustomReportDetails(
            "select ptrx_taskaudit.taskname as \"Task Name\",ptrx_taskaudit.createdby  as \"Scheduled By\",ptrx_taskaudit.schedule_start_time as \"Started At\",ptrx_taskaudit.schedule_finish_time as \"Finished At\",ptrx_taskaudit.status as \"Status\" from ptrx_taskaudit where ptrx_taskaudit.schedulename like 'Group_%_Schedule_Rotation' order by ptrx_taskaudit.taskname",
            "Information System Activity Review",
            CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
                "java.HIPAAReportUtil.periodic_password_reset_task_audit_details", null),
            CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
                "java.HIPAAReportUtil.periodic_password_reset_task_audit_details_desc", null),
            new String[] {"Task Name", "Scheduled By", "Started At", "Finished At", "Status"},
            42));

    // Report 6533 takes its SQL from ComplianceReportQueryConstants rather than inline text, so
    // its six header names have to be kept in step with the columns that constant selects.
    object.mapReportDetails(6533L,
        QueryReportUtils.qrCreateCustomReportDetails(
            ComplianceReportQueryConstants.USERS_VS_PASSWORD_ACCESS_LAST30,
            "Information System Activity Review",
            CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
                "java.HIPAAReportUtil.reports.users_vs_password_access_last30", null),
            CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
                "java.HIPAAReportUtil.reports.users_vs_password_access_last30_desc", null),
            new String[] {"Resource Name", "User Account Name", "Operation Type", "Time Stamp",
                "IpAddress", "Reason"},
            43));
    object.linkDuplicateReportToSubModule();
  }

  @Override
  public void mapReportDetails(Long reportId, CustomReportDetails crd) {
    // Both bounds are exclusive, so 6530 and 6630 are refused without any error, and a mistyped ID
    // simply drops out of the map.
    if ((reportId > informationSystemActivityReviewReportsStartId)
        && reportId < informationSystemActivityReviewReportsStartId + 100) {
      informationSystemActivityReviewReportsHashMap.put(reportId, crd);
    }
  }

  @Override
  public void populateReports() {
    constructReports();
    // The map was just rebuilt, so it is non-null and holds only the three reports registered
    // above.
    QueryReportsPopulator.populateReportsFromModuleHandler(
        informationSystemActivityReviewReportsHashMap,
        "Report_ComplianceReport");
  }

  @Override
  public HashMap<Long, CustomReportDetails> getReportsHashMap() {
    // The rebuild means the returned map is a new object and the linking in
    // linkDuplicateReportToSubModule runs again.
    constructReports();
    return informationSystemActivityReviewReportsHashMap;
  }

  @Override
  public void linkDuplicateReportToSubModule() {
    // 6084 and 6085 are also linked by AutomaticLogOffEncryptionDecryption, and 6027 by
    // AuthorizationSupervision, each under a different sub-module and order value. Here they take
    // order values 36 to 40 and are not stored in this handler's map.
    QueryReportsPopulator.mappingReportToSubModule(
        6084L,
        QueryReportUtils.getSubModIDBySubName(
            "Information System Activity Review"),
        36);
    QueryReportsPopulator.mappingReportToSubModule(
        6085L,
        QueryReportUtils.getSubModIDBySubName(
            "Information System Activity Review"),
        37);
    QueryReportsPopulator.mappingReportToSubModule(
        5719L,
        QueryReportUtils.getSubModIDBySubName(
            "Information System Activity Review"),
        38);
    QueryReportsPopulator.mappingReportToSubModule(
        5710L,
        QueryReportUtils.getSubModIDBySubName(
            "Information System Activity Review"),
        39);
    QueryReportsPopulator.mappingReportToSubModule(
        6027L,
        QueryReportUtils.getSubModIDBySubName(
            "Information System Activity Review"),
        40);
  }


}
