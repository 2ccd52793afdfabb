/*
 * Builds nine HIPAA "Access establishment and modification" reports and links one report with an
 * outside id into that sub-module. The reports cover user group membership changes, access control
 * status per account, command group, command and general setting changes, AD group and user sync
 * tasks, and applications added or removed. constructReports replaces the static map, adds each
 * report through mapReportDetails, which keeps ids 6571 to 6669, and calls
 * linkDuplicateReportToSubModule last. populateReports and getReportsHashMap rebuild the map on
 * every call before using it.
 */
package com.adventnet.passtrix.reports.complaincereports.hipaaqueryreports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.complaincereports.ComplianceReportQueryConstants;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class AccessEstablishmentModification implements QueryReportHandler{
	/**
	 * Static, shared by every instance and replaced on each build. It is null until
	 * constructReports runs, so mapReportDetails called earlier throws NullPointerException.
	 */
	public static HashMap<Long, CustomReportDetails> accessEstablishmentModificationReportsHashMap = null;

	// report module start id
	private static Long accessEstablishmentModificationReportsStartId = 6570L;
	
	
	
	public static HashMap<String,int[]> uiOrderMap=new HashMap<String,int[]>();
	static {
    	// Runs once at class load; initializeReportOrderForUI is not overridden in this class.
    	QueryReportHandler object = new AccessEstablishmentModification();
    	object.initializeReportOrderForUI();
    }
	
	public AccessEstablishmentModification(){
	}
	
	@Override
	public void constructReports() {
		
		// mapReportDetails on this instance fills the static map, so any instance would do.
		QueryReportHandler object = new AccessEstablishmentModification(); 
		// Assigned before the first mapReportDetails call, which needs a non-null map.
		accessEstablishmentModificationReportsHashMap = new HashMap<Long, CustomReportDetails>();
		
		// Each call pairs a query with the sub-module name, a localized title and description, and
		// a header array. The header array's length and order follow the query's columns, so a
		// change to one needs the same change to the other.
		object.mapReportDetails(6571L, QueryReportUtils.qrCreateCustomReportDetails(ComplianceReportQueryConstants.USER_GROUP_MEMBERSHIP_CHANGE_REPORT,
				"Access establishment and modification", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.user_group_membership_change_report", null),
				CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.user_group_membership_change_report_desc", null),
	            new String[] { "UserName", "Operated By","Action Performed","Time Stamp", "IpAddress", "Reason" },76));
		
		// The joins keep only accounts whose resource has an operating system entry. The access
		// control tables are left joined, so accounts with no mapping still appear. Their STATUS
		// is then null, the CASE test is not true, and the row shows 'Disabled'. Rows are sorted
		// by resource name.
		object.mapReportDetails(6572L, QueryReportUtils.qrCreateCustomReportDetails("SELECT Ptrx_Resource.RESOURCENAME as \"Resource Name\",ptrx_account.loginname as \"Account Name\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\",Ptrx_Resource.location as \"Location\",Ptrx_Resource.resourcedesc as \"Description\",(case when PTRX_ACCESSCONTROL.STATUS=%BOOLEAN_TRUE%  then 'Enabled' else  'Disabled' end) as \"Access control Status\"  from  ptrx_account INNER JOIN Ptrx_Resource on ptrx_account.RESOURCEID = Ptrx_Resource.RESOURCEID inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID left join ptrx_accesscontrolmapping on  ptrx_account.accountid=ptrx_accesscontrolmapping.accountid left join PTRX_ACCESSCONTROL on  ptrx_accesscontrolmapping.accesscontrol_id=PTRX_ACCESSCONTROL.accesscontrol_id  ORDER BY Ptrx_Resource.RESOURCENAME",
				"Access establishment and modification", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.Access_control_enabled_disabled_report", null),
				CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.Access_control_enabled_disabled_report_desc", null),
	            new String[] { "Resource Name", "Account Name", "Resource Type","Location","Description", "Access control Status" },77));
		
		object.mapReportDetails(6573L, QueryReportUtils.qrCreateCustomReportDetails(ComplianceReportQueryConstants.LIST_OF_COMMAND_GROUP_MODIFIED,
				"Access establishment and modification", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.list_of_command_group_modified", null), 
				CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.list_of_command_group_modified_desc", null),
	            new String[] { "Resource Name", "Account Name", "Operated By","Action Performed","Time Stamp", "IpAddress", "Reason" },78));
		
		object.mapReportDetails(6574L, QueryReportUtils.qrCreateCustomReportDetails(ComplianceReportQueryConstants.LIST_OF_COMMAND_MODIFIED,
				"Access establishment and modification", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.list_of_command_modified", null), 
				CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.list_of_command_modified_desc", null),
	            new String[] { "Resource Name", "Account Name", "Operated By","Action Performed","Time Stamp", "IpAddress", "Reason" },79));
		
		// Setting changes carry no resource or account, so this report and 6580 list only five
		// headers.
		object.mapReportDetails(6575L, QueryReportUtils.qrCreateCustomReportDetails(ComplianceReportQueryConstants.LIST_OF_GENERAL_SETTING_MODIFIED,
				"Access establishment and modification", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.list_of_general_setting_modified", null),
				CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.list_of_general_setting_modified_desc", null),
	            new String[] { "Operated By","Action Performed","Time Stamp", "IpAddress", "Reason" },80));
		
		// The two sync task audits share the five task headers, which differ from the audit-trail
		// headers used elsewhere in this method.
		object.mapReportDetails(6576L, QueryReportUtils.qrCreateCustomReportDetails(ComplianceReportQueryConstants.AD_GROUP_SYNC_TASK_AUDIT,
				"Access establishment and modification", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.reports.ad_group_sync_task_audit", null),
				CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.reports.ad_group_sync_task_audit_desc", null),
	            new String[] { "Task Name", "Scheduled By","Started At","Finished At","Status" },81));
		
		object.mapReportDetails(6577L, QueryReportUtils.qrCreateCustomReportDetails(ComplianceReportQueryConstants.AD_USER_SYNC_TASK_AUDIT,
				"Access establishment and modification", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.reports.ad_user_sync_task_audit", null),
				CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.reports.ad_user_sync_task_audit_desc", null),
	            new String[] { "Task Name", "Scheduled By","Started At","Finished At","Status" },82));
		
		object.mapReportDetails(6578L, QueryReportUtils.qrCreateCustomReportDetails(ComplianceReportQueryConstants.LIST_OF_APPLICATIONS_ADDED_OR_REMOVED_SSPE,
				"Access establishment and modification", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.List_of_applications_add_or_removed", null),
				CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.List_of_applications_add_or_removed_desc", null),
	            new String[] { "Resource Name", "Account Name", "Operated By","Action Performed","Time Stamp", "IpAddress", "Reason" },83));
		
		// Id 6579 is not used. 6580 still falls inside the window and is stored.
		object.mapReportDetails(6580L, QueryReportUtils.qrCreateCustomReportDetails(ComplianceReportQueryConstants.LIST_OF_GENERAL_SETTINGS_MODIFIED,
				"Access establishment and modification", CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.General_settings_modified", null),
				CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.HIPAAReportUtil.General_settings_modified_desc", null),
	            new String[] { "Operated By","Action Performed","Time Stamp", "IpAddress", "Reason" },85));
		
		// Called after all reports are stored; it does not read or change the map.
		object.linkDuplicateReportToSubModule();

	}
	
	@Override
	public void mapReportDetails(Long reportId, CustomReportDetails crd) {
		// Both bounds are exclusive: 6570 and 6670 are dropped without notice, and a null id fails
		// on unboxing.
		if (reportId > accessEstablishmentModificationReportsStartId && reportId < accessEstablishmentModificationReportsStartId + 100) {
			accessEstablishmentModificationReportsHashMap.put(reportId, crd);
		}
	}

	@Override
	public void populateReports() {
		constructReports();
		// constructReports runs first, so the populator always receives a freshly built map with
		// the nine reports.
		QueryReportsPopulator.populateReportsFromModuleHandler(accessEstablishmentModificationReportsHashMap, "Report_ComplianceReport");
	}

	@Override
	public HashMap<Long, CustomReportDetails> getReportsHashMap() {
		// Rebuilds on every call, so a caller that kept the previous map holds a different object
		// from the one returned.
		constructReports();
	    return accessEstablishmentModificationReportsHashMap;
	}
	
	 @Override    
	    public void linkDuplicateReportToSubModule() {
	        // 5515 is below this handler's window. It is linked to the sub-module, looked up by
	        // name, rather than stored in the map.
	        QueryReportsPopulator.mappingReportToSubModule(5515L,
	                QueryReportUtils.getSubModIDBySubName("Access establishment and modification"), 64);
	       }

	

}
