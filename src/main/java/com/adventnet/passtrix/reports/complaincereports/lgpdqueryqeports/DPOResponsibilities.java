/*
 * Defines the DPO Responsibilities sub module: one report of its own, id 6301, listing users whose
 * role falls in the zero-trust configuration category, plus eight existing reports attached by id.
 * constructReports swaps in a new static map, builds 6301 through QueryReportUtils, stores it via
 * mapReportDetails and then links the other reports. populateReports and getReportsHashMap both
 * call constructReports first, so every call rebuilds the map and repeats the links. The static
 * block runs initializeReportOrderForUI once at class load.
 */
package com.adventnet.passtrix.reports.complaincereports.lgpdqueryqeports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class DPOResponsibilities implements QueryReportHandler {
    public static HashMap<Long, CustomReportDetails> dpoResponsibilitiesReportsHashMap = null;
    /**
     * Exclusive lower bound of this class's id window, so mapReportDetails keeps only 6301 through
     * 6319.
     */
    private static Long dpoResponsibilitiesReportsStartId = 6300L;
    public static HashMap<String, int[]> uiOrderMap = new HashMap<String, int[]>();
    
    static {
        QueryReportHandler handler = new DPOResponsibilities();
        handler.initializeReportOrderForUI();
    }

    @Override
    public void constructReports() {
        QueryReportHandler handler = new DPOResponsibilities();
        // Must precede mapReportDetails, which puts into this map. It also discards whatever an
        // earlier call stored.
        dpoResponsibilitiesReportsHashMap = new HashMap<>();
        Long REPORT_ID = null;
        CustomReportDetails crd = null;

        REPORT_ID = 6301L;
        // Selects login, full name, translated role name, email and landline of users whose role
        // maps to a role-tree category labelled CONFIGURE_ZERO_TRUST, using the translation with
        // LANGUAGEID 1. Joining ptrx_featurerolemapping on category alone repeats a user once per
        // feature mapping, and the GROUP BY over the name and output columns folds those copies
        // into one row. Users without a contact-info row are dropped by the inner joins. The same
        // text is passed as both query arguments, and this class leaves %FULLNAMECONCAT% as it is.
        crd = QueryReportUtils.qrCreateCustomReportDetails("SELECT AAALOGIN.NAME AS \"Username\",  %FULLNAMECONCAT%  AS \"Full Name\",PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\",AAACONTACTINFO.EMAILID AS \"MailId\",AAACONTACTINFO.LANDLINE AS \"Landline No\" FROM AAALOGIN INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID  inner join ptrx_rolecategorymapping on ptrx_rolecategorymapping.roleid=ptrx_role.roleid inner join Ptrx_RoleTree on Ptrx_RoleCategoryMapping.CATEGORYID=Ptrx_RoleTree.CATEGORYID inner join  ptrx_featurerolemapping on ptrx_featurerolemapping.CATEGORYID=Ptrx_RoleTree.CATEGORYID where Ptrx_RoleTree.categorylabel in ('CONFIGURE_ZERO_TRUST') AND PTRX_LANGUAGEMAPPING.LANGUAGEID=1 group by AAALOGIN.NAME,AaaUser.MIDDLE_NAME,AaaUser.LAST_NAME,PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE,AAACONTACTINFO.EMAILID,AAACONTACTINFO.LANDLINE ORDER BY AAALOGIN.NAME",
                "SELECT AAALOGIN.NAME AS \"Username\",  %FULLNAMECONCAT%  AS \"Full Name\",PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\",AAACONTACTINFO.EMAILID AS \"MailId\",AAACONTACTINFO.LANDLINE AS \"Landline No\" FROM AAALOGIN INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID  inner join ptrx_rolecategorymapping on ptrx_rolecategorymapping.roleid=ptrx_role.roleid inner join Ptrx_RoleTree on Ptrx_RoleCategoryMapping.CATEGORYID=Ptrx_RoleTree.CATEGORYID inner join  ptrx_featurerolemapping on ptrx_featurerolemapping.CATEGORYID=Ptrx_RoleTree.CATEGORYID where Ptrx_RoleTree.categorylabel in ('CONFIGURE_ZERO_TRUST') AND PTRX_LANGUAGEMAPPING.LANGUAGEID=1 group by AAALOGIN.NAME,AaaUser.MIDDLE_NAME,AaaUser.LAST_NAME,PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE,AAACONTACTINFO.EMAILID,AAACONTACTINFO.LANDLINE ORDER BY AAALOGIN.NAME",
                "DPO Responsibilities",
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.LGPDReportUtil.zero_trust_access", null),
                CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.LGPDReportUtil.zero_trust_access.desc", null),
                new String[]{"Username", "Full Name", "Role", "MailId", "Landline No"}, 1);
        // 6301 passes 6300 < id < 6320 and is stored.
        handler.mapReportDetails(REPORT_ID, crd);

        // Runs after 6301 is mapped, and again on every rebuild.
        handler.linkDuplicateReportToSubModule();
    }

    @Override
    public void linkDuplicateReportToSubModule() {
        // Attaches eight existing reports by id, looking the sub module up by name on each call.
        // Their trailing numbers, 2 to 9, continue after the 1 given to report 6301.
        QueryReportsPopulator.mappingReportToSubModule(5801L, QueryReportUtils.getSubModIDBySubName("DPO Responsibilities"), 2);
        QueryReportsPopulator.mappingReportToSubModule(5802L, QueryReportUtils.getSubModIDBySubName("DPO Responsibilities"), 3);
        QueryReportsPopulator.mappingReportToSubModule(5407L, QueryReportUtils.getSubModIDBySubName("DPO Responsibilities"), 4);
        QueryReportsPopulator.mappingReportToSubModule(5405L, QueryReportUtils.getSubModIDBySubName("DPO Responsibilities"), 5);
        QueryReportsPopulator.mappingReportToSubModule(5406L, QueryReportUtils.getSubModIDBySubName("DPO Responsibilities"), 6);
        QueryReportsPopulator.mappingReportToSubModule(6027L, QueryReportUtils.getSubModIDBySubName("DPO Responsibilities"), 7);
        QueryReportsPopulator.mappingReportToSubModule(6087L, QueryReportUtils.getSubModIDBySubName("DPO Responsibilities"), 8);
        QueryReportsPopulator.mappingReportToSubModule(5719L, QueryReportUtils.getSubModIDBySubName("DPO Responsibilities"), 9);
    }

    @Override
    public void mapReportDetails(Long reportId, CustomReportDetails crd) {
        // Ids outside the window are ignored without error; a null reportId throws
        // NullPointerException on unboxing.
        if(reportId > dpoResponsibilitiesReportsStartId && reportId < dpoResponsibilitiesReportsStartId + 20) {
            dpoResponsibilitiesReportsHashMap.put(reportId, crd);
        }
    }

    @Override
    public void populateReports() {
        constructReports();
        // constructReports runs first so the map passed under Report_ComplianceReport is non-null
        // and freshly built.
        QueryReportsPopulator.populateReportsFromModuleHandler(dpoResponsibilitiesReportsHashMap, "Report_ComplianceReport");
    }

    @Override
    public HashMap<Long, CustomReportDetails> getReportsHashMap() {
        constructReports();
        return dpoResponsibilitiesReportsHashMap;
    }
}
