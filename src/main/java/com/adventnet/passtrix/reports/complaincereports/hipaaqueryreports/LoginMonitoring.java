/*
 * Supplies the Log-in monitoring group of compliance reports. constructReports replaces the static
 * map, registers two reports whose SQL comes from ComplianceReportQueryConstants, and links report
 * 6023 into the same sub-module. mapReportDetails admits only IDs inside this handler's window.
 * populateReports and getReportsHashMap both rebuild the map first, and UI ordering is set up once
 * at class load through the inherited initializeReportOrderForUI.
 */
package com.adventnet.passtrix.reports.complaincereports.hipaaqueryreports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.complaincereports.ComplianceReportQueryConstants;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class LoginMonitoring implements QueryReportHandler {

  /**
   * Accepted IDs are 6586 through 6684, so the first report here uses the lowest allowed ID.
   */
  private static Long loginMonitoringReportsStartId = 6585L;
  public static HashMap<Long, CustomReportDetails> loginMonitoringReportsHashMap = null;
  public static HashMap<String, int[]> uiOrderMap = new HashMap<String, int[]>();
  static {
    QueryReportHandler object = new LoginMonitoring();
    object.initializeReportOrderForUI();
  }

  @Override
  public void constructReports() {
    QueryReportHandler object = new LoginMonitoring();
    loginMonitoringReportsHashMap = new HashMap<Long, CustomReportDetails>();
    // Report 6586 has five headers, with UserName first, while 6587 below adds resource, account
    // and operator columns for seven. Each header array has to match the columns of its constant's
    // query.
    object.mapReportDetails(6586L,
        QueryReportUtils.qrCreateCustomReportDetails(
            ComplianceReportQueryConstants.LIST_OF_LOGIN_LOGOUT_RECORDS,
            "Log-in monitoring",
            CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
                "java.HIPAAReportUtil.list_of_login_logout_records", null),
            CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
                "java.HIPAAReportUtil.list_of_login_logout_records_desc", null),
            new String[] {"UserName", "Action Performed", "Time Stamp", "IpAddress", "Reason"},
            86));

    object.mapReportDetails(6587L,
        QueryReportUtils.qrCreateCustomReportDetails(
            ComplianceReportQueryConstants.LIST_OF_SESSION_START_SESSION_ENDED_RECORDS,
            "Log-in monitoring",
            CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
                "java.HIPAAReportUtil.list_of_session_in_session_out_records", null),
            CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
                "java.HIPAAReportUtil.list_of_session_in_session_out_records_desc", null),
            new String[] {"Resource Name", "Account Name", "Operated By", "Action Performed",
                "Time Stamp", "IpAddress", "Reason"},
            87));
    object.linkDuplicateReportToSubModule();
  }

  @Override
  public void mapReportDetails(Long reportId, CustomReportDetails crd) {
    // A null reportId throws on unboxing, and an out-of-range ID is ignored with nothing to signal
    // it.
    if ((reportId > loginMonitoringReportsStartId)
        && reportId < loginMonitoringReportsStartId + 100) {
      loginMonitoringReportsHashMap.put(reportId, crd);
    }
  }

  @Override
  public void populateReports() {
    constructReports();
    // The map is rebuilt first, so what is passed on is current and not null.
    QueryReportsPopulator.populateReportsFromModuleHandler(loginMonitoringReportsHashMap,
        "Report_ComplianceReport");
  }

  @Override
  public HashMap<Long, CustomReportDetails> getReportsHashMap() {
    // Every call builds a new map and repeats the linking step before returning.
    constructReports();
    return loginMonitoringReportsHashMap;
  }

  @Override
  public void linkDuplicateReportToSubModule() {
    // Report 6023 is outside this window and is only linked, not stored, so it does not appear in
    // the map that getReportsHashMap returns.
    QueryReportsPopulator.mappingReportToSubModule(
        6023L,
        QueryReportUtils.getSubModIDBySubName("Log-in monitoring"),
        69);
  }

}
