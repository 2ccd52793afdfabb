/*
 * Builds the LGPD compliance query report on personal data processing agents and hands it to
 * QueryReportsPopulator. constructReports fills a static map from report id to CustomReportDetails
 * through mapReportDetails. mapReportDetails keeps only ids in this handler's window.
 * constructReports then attaches reports held elsewhere to the "Personal Data Processing Agents"
 * sub-module by id. populateReports and getReportsHashMap both rebuild the map first, so each call
 * repeats the construction and the linking.
 */
package com.adventnet.passtrix.reports.complaincereports.lgpdqueryqeports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class PersonalDataAgents implements QueryReportHandler {
    /**
     * Null until constructReports runs. Each call replaces it with a fresh map, so a reference
     * taken earlier keeps the old contents. mapReportDetails writes into it and needs it to be
     * non-null.
     */
    public static HashMap<Long, CustomReportDetails> personalDataAgentsReportsHashMap = null;
    /**
     * Exclusive lower bound of this handler's id window; with the +20 in mapReportDetails the
     * accepted ids are 6261 to 6279.
     */
    private static Long personalDataAgentsReportsStartId = 6260L;
    /**
     * Declared before the static block, so it is already an empty map when
     * initializeReportOrderForUI runs during class initialization.
     */
    public static HashMap<String, int[]> uiOrderMap = new HashMap<>();

    
    static {
        // Runs once when the class is initialized; an instance is needed because
        // initializeReportOrderForUI is reached through the QueryReportHandler interface.
        QueryReportHandler object = new PersonalDataAgents();
        object.initializeReportOrderForUI();
    }
    
    @Override
    public void constructReports() {
        // The instance only routes the interface calls; the reports land in the static map, not in
        // the instance.
        QueryReportHandler object = new PersonalDataAgents();
        personalDataAgentsReportsHashMap = new HashMap<Long, CustomReportDetails>();
        
        {
            // Lists users holding a role whose category label is
            // ALLOW_USER_TO_JOIN_AN_ACTIVE_SESSION, with the role name taken from the language
            // mapping with LANGUAGEID 1. The join to ptrx_featurerolemapping can yield several
            // rows per user, and the GROUP BY collapses them. Both query slots hold the same text,
            // and the five headers follow the SELECT aliases in order.
            object.mapReportDetails(6261L,
                    QueryReportUtils.qrCreateCustomReportDetails("SELECT AAALOGIN.NAME AS \"Username\",  %FULLNAMECONCAT%  AS \"Full Name\",PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\",AAACONTACTINFO.EMAILID AS \"MailId\",AAACONTACTINFO.LANDLINE AS \"Landline No\" FROM AAALOGIN INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID  inner join ptrx_rolecategorymapping on ptrx_rolecategorymapping.roleid=ptrx_role.roleid inner join Ptrx_RoleTree on Ptrx_RoleCategoryMapping.CATEGORYID=Ptrx_RoleTree.CATEGORYID inner join  ptrx_featurerolemapping on ptrx_featurerolemapping.CATEGORYID=Ptrx_RoleTree.CATEGORYID where Ptrx_RoleTree.categorylabel in ('ALLOW_USER_TO_JOIN_AN_ACTIVE_SESSION') AND PTRX_LANGUAGEMAPPING.LANGUAGEID=1 group by AAALOGIN.NAME,AaaUser.MIDDLE_NAME,AaaUser.LAST_NAME,PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE,AAACONTACTINFO.EMAILID,AAACONTACTINFO.LANDLINE ORDER BY AAALOGIN.NAME",
                            "SELECT AAALOGIN.NAME AS \"Username\",  %FULLNAMECONCAT%  AS \"Full Name\",PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\",AAACONTACTINFO.EMAILID AS \"MailId\",AAACONTACTINFO.LANDLINE AS \"Landline No\" FROM AAALOGIN INNER JOIN  AAAACCOUNT ON AAAACCOUNT.LOGIN_ID=AAALOGIN.LOGIN_ID INNER JOIN AAAUSER ON AAALOGIN.USER_ID=AAAUSER.USER_ID INNER JOIN AAAAUTHORIZEDROLE ON AAAACCOUNT.ACCOUNT_ID=AAAAUTHORIZEDROLE.ACCOUNT_ID INNER JOIN AAAROLE ON AAAAUTHORIZEDROLE.ROLE_ID=AAAROLE.ROLE_ID INNER JOIN PTRX_LANGUAGEMAPPING ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE INNER JOIN AAAUSERCONTACTINFO ON AAAUSERCONTACTINFO.USER_ID=AAALOGIN.USER_ID INNER JOIN AAACONTACTINFO ON AAAUSERCONTACTINFO.CONTACTINFO_ID=AAACONTACTINFO.CONTACTINFO_ID INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID  inner join ptrx_rolecategorymapping on ptrx_rolecategorymapping.roleid=ptrx_role.roleid inner join Ptrx_RoleTree on Ptrx_RoleCategoryMapping.CATEGORYID=Ptrx_RoleTree.CATEGORYID inner join  ptrx_featurerolemapping on ptrx_featurerolemapping.CATEGORYID=Ptrx_RoleTree.CATEGORYID where Ptrx_RoleTree.categorylabel in ('ALLOW_USER_TO_JOIN_AN_ACTIVE_SESSION') AND PTRX_LANGUAGEMAPPING.LANGUAGEID=1 group by AAALOGIN.NAME,AaaUser.MIDDLE_NAME,AaaUser.LAST_NAME,PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE,AAACONTACTINFO.EMAILID,AAACONTACTINFO.LANDLINE ORDER BY AAALOGIN.NAME",
                            "Processing Of Personal Data",
                            CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.LGPDReportUtil.user_access_Monitoring_session", null),
                            CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n,"java.LGPDReportUtil.user_access_Monitoring_session.desc", null),
                            new String[]{"Username", "Full Name", "Role", "MailId", "Landline No"}, 5));

        } 

        // Runs after the local report is mapped.
        object.linkDuplicateReportToSubModule();
    }
    
   
    @Override
    public void linkDuplicateReportToSubModule(){
        // These ids lie outside 6261 to 6279, so they are attached by id rather than built here;
        // the sub-module id is looked up by name on each of the four calls.
        QueryReportsPopulator.mappingReportToSubModule(6021L,QueryReportUtils.getSubModIDBySubName("Personal Data Processing Agents"),2);
        QueryReportsPopulator.mappingReportToSubModule(6023L,QueryReportUtils.getSubModIDBySubName("Personal Data Processing Agents"),3);
        QueryReportsPopulator.mappingReportToSubModule(6027L,QueryReportUtils.getSubModIDBySubName("Personal Data Processing Agents"),4);
        QueryReportsPopulator.mappingReportToSubModule(5709L,QueryReportUtils.getSubModIDBySubName("Personal Data Processing Agents"),5);
       
    }
    @Override
    public void mapReportDetails(Long reportId, CustomReportDetails crd) {
        // only ids in this handler's reserved range are kept
        if (reportId > personalDataAgentsReportsStartId && reportId < personalDataAgentsReportsStartId + 20) {
            // For example, 6261 satisfies 6260 < 6261 < 6280 and is stored, while an id such as
            // 6021 is dropped without error.
            personalDataAgentsReportsHashMap.put(reportId, crd);
        }
    }

    @Override
    public void populateReports() {
        // Rebuilds first, so the populator receives the current report set.
        constructReports();
        QueryReportsPopulator.populateReportsFromModuleHandler(personalDataAgentsReportsHashMap, "Report_ComplianceReport");
    }
    @Override
    public HashMap<Long, CustomReportDetails> getReportsHashMap() {
        // Each call rebuilds the map and re-links the sub-module reports before returning the new
        // map.
        constructReports();
        return personalDataAgentsReportsHashMap;
    }
}
