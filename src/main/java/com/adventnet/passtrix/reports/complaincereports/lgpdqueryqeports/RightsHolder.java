/*
 * Builds the query reports grouped under the "Rights of The Holder" submodule and hands them to
 * the report populator. constructReports resets the shared static map, stores reports 6241 to 6244
 * through mapReportDetails, and then links three reports with other ids to the same submodule.
 * populateReports and getReportsHashMap each call constructReports first, so the map is rebuilt on
 * every call. Every field is static, so the throwaway instances created in this class all read and
 * write the same map.
 */
package com.adventnet.passtrix.reports.complaincereports.lgpdqueryqeports;

import com.adventnet.passtrix.reports.CustomReportDetails;
import com.adventnet.passtrix.reports.CustomReportUtils;
import com.adventnet.passtrix.reports.QueryReportHandler;
import com.adventnet.passtrix.reports.QueryReportUtils;
import com.adventnet.passtrix.reports.queryreports.QueryReportsPopulator;

import java.util.HashMap;

public class RightsHolder implements QueryReportHandler
{
	/**
	 * Reports of this submodule keyed by report id. It stays null until constructReports runs, and
	 * mapReportDetails writes into it with no null check, so that method needs constructReports to
	 * have created the map first.
	 */
	public static HashMap<Long,CustomReportDetails> rightsHolderReportsHashMap			= null;
	/**
	 * Lower bound of the id window checked in mapReportDetails. The bound itself is excluded, so
	 * accepted ids run from 6241 to 6259.
	 */
	private static Long  rightsHolderReportsStartId					= 6240l;
	public static HashMap<String , int[]> uiOrderMap         = new HashMap<String , int[]>();
    
    /**
     * Runs once, when the class is first initialized, before any report is built; an instance is
     * needed because initializeReportOrderForUI is called on an object.
     */
    static
    {
    	QueryReportHandler cq = new RightsHolder();
    	cq.initializeReportOrderForUI();
    }

	@Override
	public void constructReports() 
	{
		// A fresh instance receives the calls below; since the map and the id bound are static,
		// this has the same effect as calling them on this.
		QueryReportHandler rs = new RightsHolder();
		// The map is replaced on each run, so entries from an earlier build never remain, and it
		// must exist before the first mapReportDetails call below.
		rightsHolderReportsHashMap = new HashMap<Long,CustomReportDetails>();

		// For each user, lists every resource or account they can reach. t1 unions six grant
		// paths: resource to user, account to user, resource group to user, resource to user
		// group, account to user group, and resource group to user group. Union drops repeated
		// rows. Resource-level paths left-join ptrx_account, so a resource without accounts still
		// appears with a null account name. The later inner joins drop rows that lack an OS
		// membership, password rule, login, account or role, and a user holding two roles gets two
		// rows. Owner comes from a per-row subquery on ptrx_owner keyed by t1.resourceid.
		rs.mapReportDetails(6241l,
				QueryReportUtils.qrCreateCustomReportDetails("select aaalogin.name as \"User Login Name\", ptrx_resource.resourcename as \"Resource Name\", ptrx_resource.ipaddress as \"IP Address\", ptrx_resource.department as \"Department\", ptrx_resource.domainname as \"Domain Name\", ptrx_resourcesystem.operatingsystem as \"Resource Type\", aaapasswordrule.name as \"Password Rule\", accountname as \"Account Name\", aaarole.name as \"Role\", accesstype as \"Access Type\", (select aaalogin.name from ptrx_owner inner join aaauser on ptrx_owner.userid = aaauser.user_id inner join aaalogin on aaauser.user_id = aaalogin.user_id where ptrx_owner.resourceid = t1.resourceid) as \"Owner\" from((select aaauser.user_id as \"userid\", ptrx_resource.resourceid as \"resourceid\", ptrx_account.loginname as \"accountname\", ptrx_resourceuser.accesstype as \"accesstype\" from ptrx_resource left join ptrx_account on ptrx_resource.resourceid = ptrx_account.resourceid inner join ptrx_resourceuser on ptrx_resource.resourceid = ptrx_resourceuser.resourceid inner join aaauser on ptrx_resourceuser.shareduserid = aaauser.user_id) union (select aaauser.user_id as \"userid\", ptrx_resource.resourceid as \"resourceid\", ptrx_account.loginname as \"accountname\", ptrx_accountuser.accesstype as \"accesstype\" from ptrx_resource inner join ptrx_account on ptrx_resource.resourceid = ptrx_account.resourceid inner join ptrx_accountuser on ptrx_account.accountid = ptrx_accountuser.accountid inner join aaauser on ptrx_accountuser.shareduserid = aaauser.user_id) union (select aaauser.user_id as \"userid\", ptrx_resource.resourceid as \"resourceid\", ptrx_account.loginname as \"accountname\", ptrx_resgrpuser.accesstype as \"accesstype\" from ptrx_resource left join ptrx_account on ptrx_resource.resourceid = ptrx_account.resourceid inner join ptrx_resourcegroupmembers on ptrx_resource.resourceid = ptrx_resourcegroupmembers.resourceid inner join ptrx_resgrpuser on ptrx_resourcegroupmembers.groupid = ptrx_resgrpuser.groupid inner join aaauser on ptrx_resgrpuser.shareduserid = aaauser.user_id) union (select aaauser.user_id as \"userid\", ptrx_resource.resourceid as \"resourceid\", ptrx_account.loginname as \"accountname\", ptrx_resusergroup.accesstype as \"accesstype\" from ptrx_resource left join ptrx_account on ptrx_resource.resourceid = ptrx_account.resourceid inner join ptrx_resusergroup on ptrx_resource.resourceid = ptrx_resusergroup.resourceid inner join ptrx_usergroupmembers on ptrx_resusergroup.usergroupid = ptrx_usergroupmembers.usergroupid inner join aaauser on ptrx_usergroupmembers.userid = aaauser.user_id) union (select aaauser.user_id as \"userid\", ptrx_resource.resourceid as \"resourceid\", ptrx_account.loginname as \"accountname\", ptrx_accountusergroup.accesstype as \"accesstype\" from ptrx_resource inner join ptrx_account on ptrx_resource.resourceid = ptrx_account.resourceid inner join ptrx_accountusergroup on ptrx_account.accountid = ptrx_accountusergroup.accountid inner join ptrx_usergroupmembers on ptrx_accountusergroup.usergroupid = ptrx_usergroupmembers.usergroupid inner join aaauser on ptrx_usergroupmembers.userid = aaauser.user_id) union (select aaauser.user_id as \"userid\", ptrx_resource.resourceid as \"resourceid\", ptrx_account.loginname as \"accountname\", ptrx_resgrpusergroup.accesstype as \"accesstype\" from ptrx_resource left join ptrx_account on ptrx_resource.resourceid = ptrx_account.resourceid inner join ptrx_resourcegroupmembers on ptrx_resource.resourceid = ptrx_resourcegroupmembers.resourceid inner join ptrx_resgrpusergroup on ptrx_resourcegroupmembers.groupid = ptrx_resgrpusergroup.groupid inner join ptrx_usergroupmembers on ptrx_resgrpusergroup.usergroupid = ptrx_usergroupmembers.usergroupid inner join aaauser on ptrx_usergroupmembers.userid = aaauser.user_id)) as t1 inner join ptrx_resource on ptrx_resource.resourceid = t1.resourceid inner join ptrx_resourcesystemmembers on ptrx_resource.resourceid = ptrx_resourcesystemmembers.resourceid inner join ptrx_resourcesystem on ptrx_resourcesystemmembers.osid = ptrx_resourcesystem.osid inner join aaapasswordrule on ptrx_resource.passwdruleid = aaapasswordrule.passwdrule_id inner join aaalogin on t1.userid = aaalogin.user_id inner join aaaaccount on aaalogin.login_id = aaaaccount.login_id inner join aaaauthorizedrole on aaaaccount.account_id = aaaauthorizedrole.account_id inner join aaarole on aaaauthorizedrole.role_id = aaarole.role_id;",
						"select aaalogin.name as \"User Login Name\", ptrx_resource.resourcename as \"Resource Name\", ptrx_resource.ipaddress as \"IP Address\", ptrx_resource.department as \"Department\", ptrx_resource.domainname as \"Domain Name\", ptrx_resourcesystem.operatingsystem as \"Resource Type\", aaapasswordrule.name as \"Password Rule\", accountname as \"Account Name\", aaarole.name as \"Role\", accesstype as \"Access Type\", (select aaalogin.name from ptrx_owner inner join aaauser on ptrx_owner.userid = aaauser.user_id inner join aaalogin on aaauser.user_id = aaalogin.user_id where ptrx_owner.resourceid = t1.resourceid) as \"Owner\" from((select aaauser.user_id as \"userid\", ptrx_resource.resourceid as \"resourceid\", ptrx_account.loginname as \"accountname\", ptrx_resourceuser.accesstype as \"accesstype\" from ptrx_resource left join ptrx_account on ptrx_resource.resourceid = ptrx_account.resourceid inner join ptrx_resourceuser on ptrx_resource.resourceid = ptrx_resourceuser.resourceid inner join aaauser on ptrx_resourceuser.shareduserid = aaauser.user_id) union (select aaauser.user_id as \"userid\", ptrx_resource.resourceid as \"resourceid\", ptrx_account.loginname as \"accountname\", ptrx_accountuser.accesstype as \"accesstype\" from ptrx_resource inner join ptrx_account on ptrx_resource.resourceid = ptrx_account.resourceid inner join ptrx_accountuser on ptrx_account.accountid = ptrx_accountuser.accountid inner join aaauser on ptrx_accountuser.shareduserid = aaauser.user_id) union (select aaauser.user_id as \"userid\", ptrx_resource.resourceid as \"resourceid\", ptrx_account.loginname as \"accountname\", ptrx_resgrpuser.accesstype as \"accesstype\" from ptrx_resource left join ptrx_account on ptrx_resource.resourceid = ptrx_account.resourceid inner join ptrx_resourcegroupmembers on ptrx_resource.resourceid = ptrx_resourcegroupmembers.resourceid inner join ptrx_resgrpuser on ptrx_resourcegroupmembers.groupid = ptrx_resgrpuser.groupid inner join aaauser on ptrx_resgrpuser.shareduserid = aaauser.user_id) union (select aaauser.user_id as \"userid\", ptrx_resource.resourceid as \"resourceid\", ptrx_account.loginname as \"accountname\", ptrx_resusergroup.accesstype as \"accesstype\" from ptrx_resource left join ptrx_account on ptrx_resource.resourceid = ptrx_account.resourceid inner join ptrx_resusergroup on ptrx_resource.resourceid = ptrx_resusergroup.resourceid inner join ptrx_usergroupmembers on ptrx_resusergroup.usergroupid = ptrx_usergroupmembers.usergroupid inner join aaauser on ptrx_usergroupmembers.userid = aaauser.user_id) union (select aaauser.user_id as \"userid\", ptrx_resource.resourceid as \"resourceid\", ptrx_account.loginname as \"accountname\", ptrx_accountusergroup.accesstype as \"accesstype\" from ptrx_resource inner join ptrx_account on ptrx_resource.resourceid = ptrx_account.resourceid inner join ptrx_accountusergroup on ptrx_account.accountid = ptrx_accountusergroup.accountid inner join ptrx_usergroupmembers on ptrx_accountusergroup.usergroupid = ptrx_usergroupmembers.usergroupid inner join aaauser on ptrx_usergroupmembers.userid = aaauser.user_id) union (select aaauser.user_id as \"userid\", ptrx_resource.resourceid as \"resourceid\", ptrx_account.loginname as \"accountname\", ptrx_resgrpusergroup.accesstype as \"accesstype\" from ptrx_resource left join ptrx_account on ptrx_resource.resourceid = ptrx_account.resourceid inner join ptrx_resourcegroupmembers on ptrx_resource.resourceid = ptrx_resourcegroupmembers.resourceid inner join ptrx_resgrpusergroup on ptrx_resourcegroupmembers.groupid = ptrx_resgrpusergroup.groupid inner join ptrx_usergroupmembers on ptrx_resgrpusergroup.usergroupid = ptrx_usergroupmembers.usergroupid inner join aaauser on ptrx_usergroupmembers.userid = aaauser.user_id)) as t1 inner join ptrx_resource on ptrx_resource.resourceid = t1.resourceid inner join ptrx_resourcesystemmembers on ptrx_resource.resourceid = ptrx_resourcesystemmembers.resourceid inner join ptrx_resourcesystem on ptrx_resourcesystemmembers.osid = ptrx_resourcesystem.osid inner join aaapasswordrule on ptrx_resource.passwdruleid = aaapasswordrule.passwdrule_id inner join aaalogin on t1.userid = aaalogin.user_id inner join aaaaccount on aaalogin.login_id = aaaaccount.login_id inner join aaaauthorizedrole on aaaaccount.account_id = aaaauthorizedrole.account_id inner join aaarole on aaaauthorizedrole.role_id = aaarole.role_id;",
						"Rights of The Holder",
						CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.LGPDReportUtil.userAccessReport",null),
						CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.LGPDReportUtil.userAccessReport.desc",null),
						new String[] 
								{
								"User Login Name", 
								"Resource Name", 
								"IP Address", 
								"Department",
								"Domain Name",
								"Resource Type",
								"Password Rule",
								"Account Name",
								"Role",
								"Access Type",  
								"Owner",
								},2));
			
		// Report 6242 takes its SQL from LGPDQueryConstants, with the same constant passed for
		// both query arguments. The column names here are written out apart from that SQL and are
		// not derived from it.
		rs.mapReportDetails(6242l,
				QueryReportUtils.qrCreateCustomReportDetails(LGPDQueryConstants.PASSWORD_NOT_RETRIEVED,
						LGPDQueryConstants.PASSWORD_NOT_RETRIEVED,
						"Rights of The Holder",
						CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.LGPDReportUtil.notPasswordRetrieved",null),
						CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.LGPDReportUtil.notPasswordRetrieved.desc",null),
						new String[] 
								{
								"Resource Name", 
								"Account Name", 
								"Account Description", 
								"Resource Type"
								}, 3));
		
		// Id 6243 falls inside the 6241–6259 window. Its trailing value is 8, while the other
		// reports here use 2, 3 and 4, and linkDuplicateReportToSubModule uses 1, 6 and 7.
		rs.mapReportDetails(6243l,
				QueryReportUtils.qrCreateCustomReportDetails(LGPDQueryConstants.RESOURCE_ACCOUNT_DELETED,
						LGPDQueryConstants.RESOURCE_ACCOUNT_DELETED,
						"Rights of The Holder",
						CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.LGPDReportUtil.resource_Account_deleted",null),
						CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.LGPDReportUtil.resource_Account_deleted.desc",null),
						new String[]
								{
								"Resource Name", 
								"Account Name", 
								"Operated By", 
								"Deletion Time",
								"Resource Type"
								}, 8));
		
		// Id 6244 is the last report built here. An id of 6240, or of 6260 or above, would be
		// dropped without any error by the check in mapReportDetails.
		rs.mapReportDetails(6244l,
				QueryReportUtils.qrCreateCustomReportDetails(LGPDQueryConstants.SESSION_TERMINATION_BY_ACCESS_CONTROL,
						LGPDQueryConstants.SESSION_TERMINATION_BY_ACCESS_CONTROL,
						"Rights of The Holder",
						CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.LGPDReportUtil.session_Termination_By_access_control",null),
						CustomReportUtils.getI18nMsg(QueryReportsPopulator.isI18n, "java.LGPDReportUtil.session_Termination_By_access_control.desc",null),
						new String[] 
								{
								"Resource Name", 
								"Account Name", 
								"Operated By", 
								"Resource Type",
								"Reason",
								"Session Termination Time"},4));
		
		// Linking runs after the four reports are stored and repeats on every constructReports
		// call, so each rebuild registers the three linked reports again.
		rs.linkDuplicateReportToSubModule();
	
	}

	@Override
	public void linkDuplicateReportToSubModule(){
		// Ids 6221, 6027 and 5517 fall outside this class's window, so mapReportDetails would
		// discard them; they are attached to the submodule directly instead. The submodule id is
		// looked up by its literal name on each call, so that name must match the submodule string
		// given to the reports above.
		QueryReportsPopulator.mappingReportToSubModule(6221l,
				QueryReportUtils.getSubModIDBySubName("Rights of The Holder"),1);
		QueryReportsPopulator.mappingReportToSubModule(6027l,
				QueryReportUtils.getSubModIDBySubName("Rights of The Holder"),6);
		QueryReportsPopulator.mappingReportToSubModule(5517l,
				QueryReportUtils.getSubModIDBySubName("Rights of The Holder"),7);
	}
	
	@Override
	public void mapReportDetails(Long reportId, CustomReportDetails crd)
	{
		// Both bounds are exclusive. With a start of 6240, id 6241 passes (6241 > 6240 and 6241 <
		// 6260), while 6240 and 6260 are skipped without notice. Because reportId is a Long, a
		// null id throws when unboxed for the comparison.
		if((reportId > rightsHolderReportsStartId) && (reportId < (rightsHolderReportsStartId + 20l)))
		{
			// A repeated id replaces the earlier entry, since HashMap.put overwrites the value
			// stored under an existing key.
			rightsHolderReportsHashMap.put(reportId, crd);
		}
	}

	@Override
	public void populateReports()
	{
		// The map is null until constructReports runs, so it must be built before it is handed
		// over.
		constructReports();
		// The whole map is passed together with the fixed key "Report_ComplianceReport".
		QueryReportsPopulator.populateReportsFromModuleHandler(rightsHolderReportsHashMap , "Report_ComplianceReport");
	}

	@Override
	public HashMap<Long, CustomReportDetails> getReportsHashMap() {
		// Each call builds a new map and replaces the static field, so a caller keeps the map from
		// its own call while later calls get a different object.
		constructReports();
		return rightsHolderReportsHashMap;
	}
}
