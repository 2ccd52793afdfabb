/*
 * Builds the query reports grouped under the "Safety And Good Practice" submodule.
 * constructReports resets a static map, stores reports 6281 to 6283 through mapReportDetails, and
 * then links three reports whose ids fall outside its window to the same submodule.
 * populateReports and getReportsHashMap both rebuild the map before using it.
 */
package com.adventnet.passtrix.reports.complaincereports.lgpdqueryqeports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class SafetyGoodPractice implements QueryReportHandler
{
	public static HashMap<Long,CustomReportDetails> safetyGoodPracticeReportsHashMap			= null;
	/**
	 * Accepted ids run from 6281 to 6299, because both ends of the window are exclusive.
	 */
	private static Long  safetyGoodPracticeReportsStartId					= 6280l;
	public static HashMap<String , int[]> uiOrderMap         = new HashMap<String , int[]>();
    
    /**
     * Runs once, at class initialization, through a throwaway instance.
     */
    static
    {
    	QueryReportHandler cq = new SafetyGoodPractice();
    	cq.initializeReportOrderForUI();
    }
    
	@Override
	public void constructReports() 
	{
		QueryReportHandler rs = new SafetyGoodPractice();
		// The map is replaced on each run and must be created before any mapReportDetails call,
		// because that method writes to it without a null check.
		safetyGoodPracticeReportsHashMap = new HashMap<Long,CustomReportDetails>();

		// Lists resource groups with grouptype 1 that have a row in PTRX_RESGRPPASSWORDROTATION,
		// sorted by name. The inner join keeps only groups with such a row, and Group Type is the
		// literal 'Static Group'.
		rs.mapReportDetails(6281l,
				QueryReportUtils.qrCreateCustomReportDetails("select ptrx_resourcegroup.groupname as \"Group Name\",ptrx_resourcegroup.groupdesc as \"Group Description\",'Static Group' as \"Group Type\" from ptrx_resourcegroup"
						+" inner join PTRX_RESGRPPASSWORDROTATION on PTRX_RESGRPPASSWORDROTATION.groupid=ptrx_resourcegroup.groupid " 
						+" where ptrx_resourcegroup.grouptype=1 order by ptrx_resourcegroup.groupname;",
						"select ptrx_resourcegroup.groupname as \"Group Name\",ptrx_resourcegroup.groupdesc as \"Group Description\",'Static Group' as \"Group Type\" from ptrx_resourcegroup"
						+" inner join PTRX_RESGRPPASSWORDROTATION on PTRX_RESGRPPASSWORDROTATION.groupid=ptrx_resourcegroup.groupid " 
						+" where ptrx_resourcegroup.grouptype=1 order by ptrx_resourcegroup.groupname;",
						"Safety And Good Practice",
						CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.LGPDReportUtil.password_reset_scheduled_static_group",null),
						CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.LGPDReportUtil.password_reset_scheduled_static_group.desc",null),
						new String[] 
								{
								"Group Name", 
								"Group Description", 
								"Group Type"
								},5));
                                
                                // Same query for grouptype 2, with each row labelled 'Dynamic
                                // Group'.
                                rs.mapReportDetails(6282l,
				QueryReportUtils.qrCreateCustomReportDetails("select ptrx_resourcegroup.groupname as \"Group Name\",ptrx_resourcegroup.groupdesc as \"Group Description\",'Dynamic Group' as \"Group Type\" from ptrx_resourcegroup"
						+" inner join PTRX_RESGRPPASSWORDROTATION on PTRX_RESGRPPASSWORDROTATION.groupid=ptrx_resourcegroup.groupid " 
						+" where ptrx_resourcegroup.grouptype=2 order by ptrx_resourcegroup.groupname",
						"select ptrx_resourcegroup.groupname as \"Group Name\",ptrx_resourcegroup.groupdesc as \"Group Description\",'Dynamic Group' as \"Group Type\" from ptrx_resourcegroup"
						+" inner join PTRX_RESGRPPASSWORDROTATION on PTRX_RESGRPPASSWORDROTATION.groupid=ptrx_resourcegroup.groupid " 
						+" where ptrx_resourcegroup.grouptype=2 order by ptrx_resourcegroup.groupname",
						"Safety And Good Practice",
						CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.LGPDReportUtil.password_reset_scheduled_Dynamic_group",null),
						CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.LGPDReportUtil.password_reset_scheduled_Dynamic_group.desc",null),
						new String[] 
								{
								"Group Name", 
								"Group Description", 
								"Group Type"
								},6));
			
		// The SQL for 6283 comes from LGPDQueryConstants and is passed as both query arguments.
		rs.mapReportDetails(6283l,
				QueryReportUtils.qrCreateCustomReportDetails(LGPDQueryConstants.CERTIFICATES_RENEWED,
						LGPDQueryConstants.CERTIFICATES_RENEWED,
						"Safety And Good Practice",
						CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.LGPDReportUtil.certificates_renewed",null),
						CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.LGPDReportUtil.certificates_renewed.desc",null),
						new String[] 
								{
								"Operated By", 
								"Operation Type", 
								"Last Access Time",
								"Reason"
								},7));
		
		rs.linkDuplicateReportToSubModule();
	
	}

	@Override
	public void linkDuplicateReportToSubModule(){
                
		// Ids 5617, 5631 and 5632 lie outside 6281–6299, so they are attached directly with values
		// 2, 3 and 4; the reports built above use 5, 6 and 7.
		QueryReportsPopulator.mappingReportToSubModule(5617l,
				QueryReportUtils.getSubModIDBySubName("Safety And Good Practice"),2);
		QueryReportsPopulator.mappingReportToSubModule(5631l,
				QueryReportUtils.getSubModIDBySubName("Safety And Good Practice"),3);
                QueryReportsPopulator.mappingReportToSubModule(5632l,
				QueryReportUtils.getSubModIDBySubName("Safety And Good Practice"),4);
         
	}

	
	@Override
	public void mapReportDetails(Long reportId, CustomReportDetails crd)
	{
		// For example, 6283 passes (6283 > 6280 and 6283 < 6300). Ids out of range are skipped
		// without notice, and a null id throws on unboxing.
		if((reportId > safetyGoodPracticeReportsStartId) && (reportId < (safetyGoodPracticeReportsStartId+ 20l)))
		{
                    safetyGoodPracticeReportsHashMap.put(reportId, crd);
		}
	}

	@Override
	public void populateReports()
	{
		// The map is null until constructReports runs, so it is built before being passed on.
		constructReports();
                QueryReportsPopulator.populateReportsFromModuleHandler(safetyGoodPracticeReportsHashMap , "Report_ComplianceReport");
	}

	@Override
	public HashMap<Long, CustomReportDetails> getReportsHashMap() {
		// Each call replaces the static map, so earlier callers keep the map from their own call.
		constructReports();
                return safetyGoodPracticeReportsHashMap;
	}
}
