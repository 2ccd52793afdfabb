/*
 * Builds the Preliminary Provisions set of LGPD compliance query reports and passes it to the
 * shared report populator. constructReports resets the static map and defines four SQL reports. It
 * stores them through mapReportDetails, which keeps only ids in this class's window. It then
 * attaches six reports whose ids lie outside that window to the Preliminary Provisions sub-module.
 * populateReports and getReportsHashMap both rebuild the map before using it, so each call works
 * on a fresh map held in a static field that every instance shares.
 */
package com.adventnet.passtrix.reports.complaincereports.lgpdqueryqeports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

/**
 *This is query report for Preliminary Provisions.
 *Gives details of roles,requests,rejected by admins,approved by admins 
 *
 **/
 
public class PreliminaryProvisions implements QueryReportHandler{
	
	/**
	 * Null until constructReports first runs; each run replaces it with a new map, so a caller
	 * holding an earlier map keeps the old contents.
	 */
	public static HashMap<Long, CustomReportDetails> preliminaryProvisionsHashMap=null;
	
	/**
	 * Lower bound of the accepted id window: mapReportDetails keeps ids strictly above this value
	 * and strictly below it plus 20, that is 6201 through 6219.
	 */
	private static Long preliminaryProvisionsStartId=6200L;
	
	public static HashMap<String, int[]> uiOrderMap = new HashMap<>();
	
	static {
		// Runs once when the class is loaded, through a throwaway instance, so
		// initializeReportOrderForUI is called before any instance method can run.
		QueryReportHandler prelimaryProvisionsRedirect = new PreliminaryProvisions();
		prelimaryProvisionsRedirect.initializeReportOrderForUI();
	}
	
	@Override
	public void constructReports()
	{
		// The extra instance only serves to call the interface methods; all state lives in static
		// fields, so it fills the same map.
		QueryReportHandler preliminaryProvision=new PreliminaryProvisions();
		// The map must exist before mapReportDetails runs below, since put on a null map throws a
		// NullPointerException.
		preliminaryProvisionsHashMap=new HashMap<Long, CustomReportDetails>();
    /**
    *6201 is to get the roles of the LGPD report 
    */
	String roleQueryPostgres="select PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE AS \"Role\" from PTRX_LANGUAGEMAPPING INNER JOIN AAAROLE ON AAAROLE.NAME=PTRX_LANGUAGEMAPPING.BASELANGUAGE INNER JOIN PTRX_ROLE ON AAAROLE.ROLE_ID = PTRX_ROLE.AAAROLE_ROLEID where PTRX_LANGUAGEMAPPING.LANGUAGEID=1 order by PTRX_LANGUAGEMAPPING.TRANSLATEDLANGUAGE";
	// The same SQL is passed as both query arguments, and the alias "Role" matches the single
	// entry of the header array.
	preliminaryProvision.mapReportDetails(6201L,QueryReportUtils.qrCreateCustomReportDetails(roleQueryPostgres, roleQueryPostgres, "Preliminary Provisions", CustomReportUtils.getI18nMsg(true, "java.LGPDReportUtil.roles",null),CustomReportUtils.getI18nMsg(true, "java.LGPDReportUtil.roles.desc",null), new String[]{"Role"}, 3));
	
    /** 
    *6203 is to show list of requests raised by users
    */
	preliminaryProvision.mapReportDetails(6203L,QueryReportUtils.qrCreateCustomReportDetails(LGPDQueryConstants.LIST_OF_REQUESTS_RAISED_BY_USERS, LGPDQueryConstants.LIST_OF_REQUESTS_RAISED_BY_USERS , "Preliminary Provisions", CustomReportUtils.getI18nMsg(true, "java.LGPDReportUtil.RequestsRaisedByUsers", null), CustomReportUtils.getI18nMsg(true, "java.LGPDReportUtil.RequestsRaisedByUsers.desc",null), new String[]{"Resource Name","Login Name","Requested By","IPAddress","Operation Type","Requested Time","Reason"}, 5));

    /** 
    *6204 is to get the list of rejected requests raised by users with last 30 days data
    */
	String rejectedByAdminPostgres = "select RESOURCENAME AS \"Resource Name\",LOGINNAME AS \"Login Name\",OPERATEDBY AS \"Rejected By\",IPADDRESS AS \"IPAddress\",OPERATIONTYPE AS \"Operation Type\",LASTACCESSEDTIME AS \"Rejected Time\",REASON AS \"Reason\" from (select Ptrx_UserAudit.RESOURCENAME as RESOURCENAME,Ptrx_UserAudit.LOGINNAME as LOGINNAME,Ptrx_UserAudit.OPERATEDBY as OPERATEDBY,Ptrx_UserAudit.IPADDRESS as IPADDRESS,Ptrx_AuditConfiguration.OPERATION_TYPE as OPERATIONTYPE,Ptrx_UserAudit.LASTACCESSEDTIME as LASTACCESSEDTIME,Ptrx_UserAudit.REASON as REASON,Ptrx_UserAudit.LUSER as LUSER,Ptrx_UserAudit.USERNAME as USERNAME from ptrx_useraudit AS Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE INNER JOIN Ptrx_Resource ON Ptrx_UserAudit.RESOURCEID=Ptrx_Resource.RESOURCEID WHERE Ptrx_AuditConfiguration.OPERATION_TYPE = 'Password Rejected' AND Ptrx_UserAudit.USERNAME ='N/A' and Ptrx_UserAudit.LASTACCESSEDTIME between %CURRENTDATE-30CONCAT% AND %CURRENTDATECONCAT%) AS PTRX_PASSAUDREPORT order by RESOURCENAME";
	
	// Rows are user-audit entries with operation type 'Password Rejected' and USERNAME 'N/A', with
	// LASTACCESSEDTIME between the %CURRENTDATE-30CONCAT% and %CURRENTDATECONCAT% tokens; each
	// outer AS alias equals one header, in the same order.
	preliminaryProvision.mapReportDetails(6204L,QueryReportUtils.qrCreateCustomReportDetails(rejectedByAdminPostgres, rejectedByAdminPostgres, "Preliminary Provisions",CustomReportUtils.getI18nMsg(true, "java.LGPDReportUtil.RejectedByAdmins", null), CustomReportUtils.getI18nMsg(true, "java.LGPDReportUtil.RejectedByAdmins.desc",null), new String[]{"Resource Name","Login Name","Rejected By","IPAddress","Operation Type","Rejected Time","Reason"}, 6));
	
	/** 
    *6205 is to get the list of approved requests raised by users with last 8 days data
    */
	String approvedByAdminPostgres = "select RESOURCENAME AS \"Resource Name\",LOGINNAME AS \"Login Name\",OPERATEDBY AS \"Approved By\",IPADDRESS AS \"IPAddress\",OPERATIONTYPE AS \"Operation Type\",LASTACCESSEDTIME AS \"Approved Time\",REASON AS \"Reason\" from (select Ptrx_UserAudit.RESOURCENAME as RESOURCENAME,Ptrx_UserAudit.LOGINNAME as LOGINNAME,Ptrx_UserAudit.OPERATEDBY as OPERATEDBY,Ptrx_UserAudit.IPADDRESS as IPADDRESS,Ptrx_AuditConfiguration.OPERATION_TYPE as OPERATIONTYPE,Ptrx_UserAudit.LASTACCESSEDTIME as LASTACCESSEDTIME,Ptrx_UserAudit.REASON as REASON,Ptrx_UserAudit.LUSER as LUSER,Ptrx_UserAudit.USERNAME as USERNAME from ptrx_useraudit AS Ptrx_UserAudit INNER JOIN Ptrx_AuditConfiguration on  Ptrx_AuditConfiguration.CONF_ID=Ptrx_UserAudit.OPERATIONTYPE INNER JOIN Ptrx_Resource ON Ptrx_UserAudit.RESOURCEID=Ptrx_Resource.RESOURCEID WHERE Ptrx_AuditConfiguration.OPERATION_TYPE = 'Password Approved' AND Ptrx_UserAudit.USERNAME ='N/A' and Ptrx_UserAudit.LASTACCESSEDTIME between %CURRENTDATE-8CONCAT% AND %CURRENTDATECONCAT%) AS PTRX_PASSAUDREPORT order by RESOURCENAME";
	
	// Same query shape as 6204, but filtered on 'Password Approved' and bounded below by the
	// %CURRENTDATE-8CONCAT% token.
	preliminaryProvision.mapReportDetails(6205L,QueryReportUtils.qrCreateCustomReportDetails(approvedByAdminPostgres, approvedByAdminPostgres, "Preliminary Provisions",CustomReportUtils.getI18nMsg(true, "java.LGPDReportUtil.ApprovedByAdmins", null), CustomReportUtils.getI18nMsg(true, "java.LGPDReportUtil.ApprovedByAdmins.desc",null), new String[]{"Resource Name","Login Name","Approved By","IPAddress","Operation Type","Approved Time","Reason"}, 7));
	
	// Runs after this class's own reports are stored; the linked ids are never put into the map,
	// only attached to the sub-module.
	preliminaryProvision.linkDuplicateReportToSubModule();
  }
  @Override
  public void linkDuplicateReportToSubModule()
  {
		// The sub-module id is looked up by name on each of the six calls, and each existing
		// report id is attached together with the integer in the third argument.
		QueryReportsPopulator.mappingReportToSubModule(5507L,QueryReportUtils.getSubModIDBySubName("Preliminary Provisions"),1);
		QueryReportsPopulator.mappingReportToSubModule(5514L,QueryReportUtils.getSubModIDBySubName("Preliminary Provisions"),2);
		QueryReportsPopulator.mappingReportToSubModule(5807L,QueryReportUtils.getSubModIDBySubName("Preliminary Provisions"),4);
		QueryReportsPopulator.mappingReportToSubModule(5405L,QueryReportUtils.getSubModIDBySubName("Preliminary Provisions"),9);
		QueryReportsPopulator.mappingReportToSubModule(6062L,QueryReportUtils.getSubModIDBySubName("Preliminary Provisions"),8);
		QueryReportsPopulator.mappingReportToSubModule(5406L,QueryReportUtils.getSubModIDBySubName("Preliminary Provisions"),10);
  }

	@Override
	public void mapReportDetails(Long reportId, CustomReportDetails crd)
	{
		// Example: 6204 passes because 6204 > 6200 and 6204 < 6220, while 6220 or 5507 is dropped
		// without any error. A repeated id overwrites the earlier details.
		if(reportId >preliminaryProvisionsStartId &&  reportId < preliminaryProvisionsStartId+20){
			preliminaryProvisionsHashMap.put(reportId,crd);
		}
		
	}
	/** 
  *populating report from module handler
  */
	@Override
	public void populateReports()
	{
		// Rebuilding first keeps the populator from receiving the null map that exists before the
		// first construction.
		constructReports();
		QueryReportsPopulator.populateReportsFromModuleHandler(preliminaryProvisionsHashMap, "Report_ComplianceReport");
	}
	@Override
	public HashMap<Long, CustomReportDetails> getReportsHashMap()
	{
		// Each call rebuilds the map and repeats every mappingReportToSubModule call made by the
		// linking step.
		constructReports();
		return preliminaryProvisionsHashMap;
	}	
	
}
