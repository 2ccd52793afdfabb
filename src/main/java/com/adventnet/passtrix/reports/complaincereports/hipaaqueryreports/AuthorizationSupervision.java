/*
 * Builds the Authorization/supervision Review group of compliance reports. constructReports swaps
 * in a fresh static map and registers two inline-SQL reports through mapReportDetails, which keeps
 * only IDs inside this handler's window. It then links already existing reports into the same
 * sub-module by ID. populateReports and getReportsHashMap both rebuild the map before using it, so
 * the linking step also runs again on every call. The static block sets up UI ordering once at
 * class load, using the initializeReportOrderForUI inherited from QueryReportHandler, since this
 * class does not override it.
 */
package com.adventnet.passtrix.reports.complaincereports.hipaaqueryreports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class AuthorizationSupervision implements QueryReportHandler {

  /**
   * Lower bound of this handler's ID window: mapReportDetails accepts only IDs strictly between
   * 6540 and 6640, that is 6541 to 6639.
   */
  private static Long authorizationSupervisionReportsStartId = 6540L;
  /**
   * Stays null until the first constructReports call and is replaced by each later one.
   * mapReportDetails writes into it, so calling that method before constructReports throws a
   * NullPointerException.
   */
  public static HashMap<Long, CustomReportDetails> authorizationSupervisionReportsHashMap = null;
  public static HashMap<String, int[]> uiOrderMap = new HashMap<String, int[]>();
  static {
    // Runs once when the class is loaded. The throwaway instance exists only as the target of the
    // instance method, since the state it touches is static.
    QueryReportHandler object = new AuthorizationSupervision();
    object.initializeReportOrderForUI();
  }

  @Override
  public void constructReports() {
    // The new instance is only a call target; the map it fills is static, so the result is the
    // same as calling on this.
    QueryReportHandler object = new AuthorizationSupervision();
    // The map is replaced rather than cleared, so a caller still holding the map from an earlier
    // getReportsHashMap call keeps the old contents.
    authorizationSupervisionReportsHashMap = new HashMap<Long, CustomReportDetails>();

    // Report 6542 lists accounts under enabled access-control entries that have dual approval on.
    // The status column is the literal 'Enabled' because the WHERE clause admits only such rows,
    // and the inner joins drop accounts whose resource has no resource-system membership. The
    // header array repeats the SQL aliases in the same order.
    object.mapReportDetails(6542L,
        QueryReportUtils.qrCreateCustomReportDetails(
            "SELECT Ptrx_Resource.RESOURCENAME as \"Resource Name\",ptrx_account.loginname as \"Account Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\",Ptrx_Resource.location as \"Location\",Ptrx_Resource.resourcedesc as \"Description\" ,'Enabled' as \"Dual Approval Status\" FROM PTRX_ACCESSCONTROL inner join ptrx_accesscontrolmapping on ptrx_accesscontrolmapping.accesscontrol_id=PTRX_ACCESSCONTROL.accesscontrol_id inner join ptrx_account on ptrx_account.accountid=ptrx_accesscontrolmapping.accountid INNER JOIN Ptrx_Resource on ptrx_account.RESOURCEID = Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID  WHERE  PTRX_ACCESSCONTROL.STATUS=%BOOLEAN_TRUE% and ptrx_accesscontrol.dual_approval=%BOOLEAN_TRUE% ORDER BY Ptrx_Resource.RESOURCENAME",
            "Authorization/supervision Review",
            CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
                "java.HIPAAReportUtil.list_of_resource_dual_approval_configured", null),
            CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
                "java.HIPAAReportUtil.list_of_resource_dual_approval_configured_desc", null),
            new String[] {"Resource Name", "Account Name", "Resource Type", "Location",
                "Description", "Dual Approval Status"},
            50));

    // Report 6543 uses the same joins but requires both auto_approve and helpdesk_approval to be
    // true, so an entry with only one of them set is left out. Its trailing order value is 55,
    // against 50 for 6542.
    object.mapReportDetails(6543L,
        QueryReportUtils.qrCreateCustomReportDetails(
            "SELECT Ptrx_Resource.RESOURCENAME as \"Resource Name\",ptrx_account.loginname as \"Account Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\",Ptrx_Resource.location as \"Location\",Ptrx_Resource.resourcedesc as \"Description\" ,'Enabled' as \"ITSM auto approval Status\" FROM PTRX_ACCESSCONTROL inner join ptrx_accesscontrolmapping on ptrx_accesscontrolmapping.accesscontrol_id=PTRX_ACCESSCONTROL.accesscontrol_id inner join ptrx_account on ptrx_account.accountid=ptrx_accesscontrolmapping.accountid INNER JOIN Ptrx_Resource on ptrx_account.RESOURCEID = Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID  WHERE  PTRX_ACCESSCONTROL.STATUS=%BOOLEAN_TRUE% and ptrx_accesscontrol.auto_approve=%BOOLEAN_TRUE% and  ptrx_accesscontrol.helpdesk_approval=%BOOLEAN_TRUE% ORDER BY Ptrx_Resource.RESOURCENAME",
            "Authorization/supervision Review",
            CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
                "java.HIPAAReportUtil.reports.List_of_resources_configured_with_ITSM_auto_approval",
                null),
            CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,
                "java.HIPAAReportUtil.reports.List_of_resources_configured_with_ITSM_auto_approval_desc",
                null),
            new String[] {"Resource Name", "Account Name", "Resource Type", "Location",
                "Description", "ITSM auto approval Status"},
            55));
    // Linking runs after both reports are registered, and it repeats on every rebuild of the map.
    object.linkDuplicateReportToSubModule();
  }

  @Override
  public void mapReportDetails(Long reportId, CustomReportDetails crd) {
    // Both bounds are exclusive. With start 6540, the IDs 6540 and 6640 are skipped without any
    // error, and a null reportId fails when it is unboxed for the comparison.
    if ((reportId > authorizationSupervisionReportsStartId)
        && reportId < authorizationSupervisionReportsStartId + 100) {
      authorizationSupervisionReportsHashMap.put(reportId, crd);
    }
  }

  @Override
  public void populateReports() {
    constructReports();
    // constructReports runs first, so the map handed over with the fixed module name
    // Report_ComplianceReport is never null here.
    QueryReportsPopulator.populateReportsFromModuleHandler(authorizationSupervisionReportsHashMap,
        "Report_ComplianceReport");
  }

  @Override
  public HashMap<Long, CustomReportDetails> getReportsHashMap() {
    // Each call rebuilds the map, so the returned map is a new object and the linking calls run
    // again.
    constructReports();
    return authorizationSupervisionReportsHashMap;
  }

  @Override
  public void linkDuplicateReportToSubModule() {
    // Attaches eighteen reports whose IDs lie outside this window to this sub-module, each with
    // its own order value (5601 gets 1, 6241 gets 58). These linked reports are never stored in
    // the map. The sub-module ID is looked up by name on every call, so renaming the sub-module
    // means changing all of these strings and the two in constructReports.
    QueryReportsPopulator.mappingReportToSubModule(5601L,
        QueryReportUtils.getSubModIDBySubName("Authorization/supervision Review"), 1);
    QueryReportsPopulator.mappingReportToSubModule(6201L,
        QueryReportUtils.getSubModIDBySubName("Authorization/supervision Review"), 15);
    QueryReportsPopulator.mappingReportToSubModule(
        6027L,
        QueryReportUtils.getSubModIDBySubName("Authorization/supervision Review"), 46);
    QueryReportsPopulator.mappingReportToSubModule(5803L,
        QueryReportUtils.getSubModIDBySubName("Authorization/supervision Review"), 47);
    QueryReportsPopulator.mappingReportToSubModule(5617L,
        QueryReportUtils.getSubModIDBySubName("Authorization/supervision Review"), 49);
    QueryReportsPopulator.mappingReportToSubModule(5631L,
        QueryReportUtils.getSubModIDBySubName("Authorization/supervision Review"), 51);
    QueryReportsPopulator.mappingReportToSubModule(5632L,
        QueryReportUtils.getSubModIDBySubName("Authorization/supervision Review"), 52);
    QueryReportsPopulator.mappingReportToSubModule(6081L,
        QueryReportUtils.getSubModIDBySubName("Authorization/supervision Review"), 53);
    QueryReportsPopulator.mappingReportToSubModule(5505L,
        QueryReportUtils.getSubModIDBySubName("Authorization/supervision Review"), 54);
    QueryReportsPopulator.mappingReportToSubModule(5405L,
        QueryReportUtils.getSubModIDBySubName("Authorization/supervision Review"), 19);
    QueryReportsPopulator.mappingReportToSubModule(5508L,
        QueryReportUtils.getSubModIDBySubName("Authorization/supervision Review"), 20);
    QueryReportsPopulator.mappingReportToSubModule(5509L,
        QueryReportUtils.getSubModIDBySubName("Authorization/supervision Review"), 21);
    QueryReportsPopulator.mappingReportToSubModule(5510L,
        QueryReportUtils.getSubModIDBySubName("Authorization/supervision Review"), 22);
    QueryReportsPopulator.mappingReportToSubModule(5511L,
        QueryReportUtils.getSubModIDBySubName("Authorization/supervision Review"), 23);
    QueryReportsPopulator.mappingReportToSubModule(5401L,
        QueryReportUtils.getSubModIDBySubName("Authorization/supervision Review"), 24);
    QueryReportsPopulator.mappingReportToSubModule(5402L,
        QueryReportUtils.getSubModIDBySubName("Authorization/supervision Review"), 25);
    QueryReportsPopulator.mappingReportToSubModule(5403L,
        QueryReportUtils.getSubModIDBySubName("Authorization/supervision Review"), 26);
    QueryReportsPopulator.mappingReportToSubModule(
        6241L,
        QueryReportUtils.getSubModIDBySubName("Authorization/supervision Review"), 58);
  }
}
