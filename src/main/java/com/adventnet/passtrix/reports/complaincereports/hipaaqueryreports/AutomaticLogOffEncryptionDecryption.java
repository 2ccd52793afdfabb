/*
 * Defines the Automatic Logoff and Encryption/Decryption group of compliance reports.
 * constructReports rebuilds a static map holding one key-rotation report, filtered by ID through
 * mapReportDetails, and then links four existing reports into the same sub-module. populateReports
 * and getReportsHashMap each rebuild the map before use. At class load the static block fills
 * uiOrderMap with two named ranges of order values, and the order numbers given to these reports
 * fall into those ranges.
 */
package com.adventnet.passtrix.reports.complaincereports.hipaaqueryreports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;
import java.util.stream.IntStream;

public class AutomaticLogOffEncryptionDecryption implements QueryReportHandler {
  /**
   * Window start: accepted IDs run from 6611 to 6709, so 6610 itself is rejected and 6611 is the
   * first usable ID.
   */
  private static Long automaticLogOffEncryptionDecryptionReportsStartId = 6610L;
  public static HashMap<Long, CustomReportDetails> automaticLogOffEncryptionDecryptionReportsHashMap =
      null;
  public static HashMap<String, int[]> uiOrderMap = new HashMap<String, int[]>();

  static {
    // uiOrderMap is declared and assigned above this block, so it already exists when
    // initializeReportOrderForUI writes into it. Putting this block above that declaration would
    // cause a NullPointerException at class load.
    QueryReportHandler object = new AutomaticLogOffEncryptionDecryption();
    object.initializeReportOrderForUI();
  }

  @Override
  public void constructReports() {
    QueryReportHandler object = new AutomaticLogOffEncryptionDecryption();
    automaticLogOffEncryptionDecryptionReportsHashMap = new HashMap<Long, CustomReportDetails>();
    // Report 6611 lists 'Encryption Key Rotated' audit rows newer than the %CURRENTDATE-90CONCAT%
    // bound. The rows are sorted by user name even though that column is not selected. Its order
    // value 11 lies in the Encryption_and_decryption range of 10 to 20.
    object.mapReportDetails(6611L, QueryReportUtils.qrCreateCustomReportDetails(
        "select ptrx_useraudit.resourcename as \"Resource Name\",ptrx_useraudit.loginname as \"User Account Name\",Ptrx_AuditConfiguration.operation_type as \"Action Performed\",ptrx_useraudit.lastaccessedtime as \"Time Stamp\",ptrx_useraudit.ipaddress as \"IpAddress\",ptrx_useraudit.reason as \"Reason\" from ptrx_useraudit  INNER JOIN Ptrx_AuditConfiguration ON Ptrx_AuditConfiguration.CONF_ID=ptrx_useraudit.OPERATIONTYPE where Ptrx_AuditConfiguration.operation_type ='Encryption Key Rotated' and ptrx_useraudit.lastaccessedtime %GREATERTHAN% %CURRENTDATE-90CONCAT%  order by ptrx_useraudit.username",
        "Automatic Logoff and Encryption/Decryption",
        CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
            "java.HIPAAReportUtil.encryption_key_rotated_last_90days", null),
        CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
            "java.HIPAAReportUtil.encryption_key_rotated_last_90days_desc", null),
        new String[] {"Resource Name", "User Account Name", "Action Performed", "Time Stamp",
            "IpAddress", "Reason"},
        11));
    object.linkDuplicateReportToSubModule();
  }

  @Override
  public void mapReportDetails(Long reportId, CustomReportDetails crd) {
    if ((reportId > automaticLogOffEncryptionDecryptionReportsStartId)
        && reportId < automaticLogOffEncryptionDecryptionReportsStartId + 100) {
      automaticLogOffEncryptionDecryptionReportsHashMap.put(reportId, crd);
    }
  }

  @Override
  public void populateReports() {
    constructReports();
    QueryReportsPopulator.populateReportsFromModuleHandler(
        automaticLogOffEncryptionDecryptionReportsHashMap,
        "Report_ComplianceReport");
  }

  @Override
  public void linkDuplicateReportToSubModule() {
    // Order values 12, 13 and 14 put these linked reports in the Encryption_and_decryption range,
    // and 31 below puts 6244 in the Automatic_logoff range of 30 to 35. None of the four is added
    // to the map.
    QueryReportsPopulator.mappingReportToSubModule(
        6084L,
        QueryReportUtils.getSubModIDBySubName(
            "Automatic Logoff and Encryption/Decryption"),
        12);
    QueryReportsPopulator.mappingReportToSubModule(
        6085L,
        QueryReportUtils.getSubModIDBySubName(
            "Automatic Logoff and Encryption/Decryption"),
        13);
    QueryReportsPopulator.mappingReportToSubModule(
        6515L,
        QueryReportUtils.getSubModIDBySubName(
            "Automatic Logoff and Encryption/Decryption"),
        14);
    QueryReportsPopulator.mappingReportToSubModule(
        6244L,
        QueryReportUtils.getSubModIDBySubName(
            "Automatic Logoff and Encryption/Decryption"),
        31);
  }

  @Override
  public HashMap<Long, CustomReportDetails> getReportsHashMap() {
    constructReports();
    return automaticLogOffEncryptionDecryptionReportsHashMap;
  }

  @Override
  public void initializeReportOrderForUI() {
    // rangeClosed includes both ends, so this line stores the 11 values 10 through 20 and the next
    // stores the 6 values 30 through 35. put replaces any array already stored under the same key.
    uiOrderMap.put("Encryption_and_decryption",
        IntStream
            .rangeClosed(10, 20)
            .toArray());
    uiOrderMap.put("Automatic_logoff",
        IntStream
            .rangeClosed(30, 35)
            .toArray());
  }
}
