/*
 * Static helpers that build persistence queries (joins, unions, derived tables) over account,
 * resource, user, audit and scheduler tables, run them through SelectQueryUtil or
 * PersistenceHandler, and return Hashtables, lists, maps or JSON. The largest part resolves who
 * can reach an account: getAccountSharedUserIdsWithAccess unions nine access sources, widens them
 * through criteria resource groups and super admins, and getAccessBasedSharedUsersList folds the
 * triples into manage, view and view/modify lists. Other methods keep small configuration tables,
 * create and reschedule report and integrity-check tasks, run per-account PCI checks and probe
 * remote reset availability. The logger is the only field; many methods log failures and return
 * empty, default or null values.
 */
package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.entity.users.UserDetailsListQuery;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.servlet.http.HttpServletRequest;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.passtrix.entity.certificates.CertificateListPciReportView;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import java.util.Date;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import org.json.JSONObject;
import com.adventnet.client.components.table.web.TableViewModel;
import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Operation;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.passtrix.agent.AgentUtil;
import com.adventnet.passtrix.api.RemotePasswordReset;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.AppGatewayTaskUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.entity.accounts.AccountListForPCIQuery;
import com.adventnet.passtrix.remote.customCli.CustomCLIPasswordReset;
import com.adventnet.passtrix.remote.utils.PasswordResetUtil;
import com.adventnet.passtrix.utils.CLICommandsUtil;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import java.sql.Types;
import java.util.Calendar;
import java.util.Properties;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;
import org.apache.commons.lang3.StringUtils;
import com.adventnet.passtrix.client.util.SortUtil;
import com.adventnet.passtrix.fw.tree.TreeNode;
import com.adventnet.passtrix.role.RoleConstants;
import com.adventnet.passtrix.role.RoleTree;
import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.MultiMap;




/**
 * Gathers the users who can see a given account, through ownership, direct
 * shares, group shares, resource shares and super admin rights.
 */




// Report helpers that gather resource and account access data and sort shared-user lists.

public class PMPReportUtils {

	/**
	 * Shared by every method. Many failures go to this logger at FINEST with the stack trace, so
	 * they only show when that level is enabled for this class name.
	 */
	private static Logger log = Logger.getLogger(PMPReportUtils.class.getName());

	/**
	 * Collects each distinct USER_ID of AaaLogin and, in MSP mode, adds the users OrganizationUtil
	 * lists for the organisation bound to the current thread. The result keeps first-seen order
	 * and drops repeats with a linear contains check, so its cost grows with the square of the
	 * user count. On any exception it returns null rather than an empty list. getInActiveUserIds
	 * then fails inside its own try and returns null too, while getAllUserAccessResourceId ends
	 * with an empty list.
	 */
	public static ArrayList getPmpUserIds() throws Exception {
		try{
		ArrayList userIdArray = new ArrayList();
		// A null criteria loads the whole AaaLogin table. A user with more than one login row is
		// still listed once because of the contains check below.
		DataObject dataObj = PersistenceHandler.getObjects("AaaLogin",null);
		Iterator it1 = dataObj.getRows("AaaLogin");
		while(it1.hasNext()){
			Row rw1 = (Row)it1.next();
			Long userId = (Long)rw1.get("USER_ID"); 
			if(!userIdArray.contains(userId)){
				userIdArray.add(userId);
			}
		}
		if(MSPUtil.isMSPEnabled ){
			Long orgId = null;
			// In MSP mode the thread must carry an organisation ID. getOrgIdFromThreadLocal
			// returns a string, and Long.valueOf throws NumberFormatException for null or
			// non-numeric text. The catch turns that into a null result for the whole method, even
			// though the login users were already collected.
			orgId =Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
			List<Long> orgManagerUsers = OrganizationUtil.getOrganizationAccessableUsers(orgId);
			// Organisation users are appended after the login users and skipped when already
			// present, so the final list has no repeats, whichever source named the user first.
			int orgManagerUserSize = orgManagerUsers.size();
			for (int j=0;j<orgManagerUserSize;j++){
				Long manageMspUser = orgManagerUsers.get(j);
				if(!userIdArray.contains(manageMspUser)){
				userIdArray.add(manageMspUser);
				}
			}
		}
		return userIdArray;
		}
		catch(Exception e){
			log.log(Level.FINEST,e.getMessage(),e);
		}
		return null;
	}

	/**
	 * The users of getPmpUserIds who opened no session (AaaAccSession.OPENTIME) between startDate
	 * and endDate, both "yyyy-MM-dd HH:mm:ss" in the server's time zone; users who never opened
	 * one count as inactive too.
	 */
	public static ArrayList getInActiveUserIds(String startDate, String endDate) throws Exception {
		return getInActiveUserIds(startDate, endDate, true);
	}

	/**
	 * As above; with includeNeverLoggedIn false, users who never opened a session at all are left
	 * out. Returns null if anything throws.
	 */
	public static ArrayList getInActiveUserIds(String startDate, String endDate, boolean includeNeverLoggedIn) throws Exception {
		try {
			// Both bounds are parsed in the server's default time zone. A string that does not fit
			// the pattern throws ParseException, and the method ends through its catch. The parsed
			// bounds are epoch milliseconds, the same unit the OPENTIME maximum is compared with
			// below.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long start = format.parse(startDate).getTime();
			long end = format.parse(endDate).getTime();
			Table sessionTable = new Table("AaaAccSession", "AaaAccSession");
			SelectQuery query = new SelectQueryImpl(sessionTable);
			// The two joins map each session to its account and then to the login row, so every
			// session can be attributed to a USER_ID.
			query.addJoin(new Join(sessionTable, new Table("AaaAccount", "AaaAccount"), new Criteria(Column.getColumn("AaaAccSession", "ACCOUNT_ID"), Column.getColumn("AaaAccount", "ACCOUNT_ID"), 0), 2));
			query.addJoin(new Join(sessionTable, new Table("AaaLogin", "AaaLogin"), new Criteria(Column.getColumn("AaaAccount", "LOGIN_ID"), Column.getColumn("AaaLogin", "LOGIN_ID"), 0), 2));
			query.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID"));
			// MAX(OPENTIME) per user, typed java.sql.Types.BIGINT (-5) so it is read as a long,
			// and aliased back to OPENTIME for the grouped result.
			Column lastOpenTime = Column.getColumn("AaaAccSession", "OPENTIME").maximum();
			lastOpenTime.setType(-5);
			lastOpenTime.setColumnAlias("OPENTIME");
			query.addSelectColumn(lastOpenTime);
			// Sessions opened after the window are left out, so the latest one left tells whether
			// the user opened any inside it.
			query.setCriteria(new Criteria(Column.getColumn("AaaAccSession", "OPENTIME"), end, 6));
			// Grouping by USER_ID leaves one row per user. Column 1 is the user and column 2 the
			// latest session time that passed the OPENTIME criterion.
			List<GroupByColumn> groupByColumns = new ArrayList<>();
			groupByColumns.add(new GroupByColumn(Column.getColumn("AaaLogin", "USER_ID"), false));
			query.setGroupByClause(new GroupByClause(groupByColumns));
			Set<Long> activeUsers = new HashSet<Long>();
			Set<Long> loggedInUsers = new HashSet<Long>();
			try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(query)) {
				// Trace with start = 1000 and end = 5000. A user whose latest kept session is 4000
				// goes into both sets and is active. A user whose latest is 500 is only in
				// loggedInUsers, so that user counts as inactive but also as logged in for the
				// includeNeverLoggedIn test.
				while (dataSet.next()) {
					Long userId = dataSet.getLong(1);
					loggedInUsers.add(userId);
					if (dataSet.getLong(2) >= start) {
						activeUsers.add(userId);
					}
				}
			}
			ArrayList inActiveUserIds = new ArrayList();
			// Users absent from activeUsers are inactive. With includeNeverLoggedIn false, a user
			// is kept only if loggedInUsers holds them, so users with no session passing the
			// OPENTIME criterion drop out entirely. The result follows getPmpUserIds order.
			for (Object userId : getPmpUserIds()) {
				if (!activeUsers.contains(userId) && (includeNeverLoggedIn || loggedInUsers.contains(userId))) {
					inActiveUserIds.add(userId);
				}
			}
			return inActiveUserIds;
		}
		catch(Exception e){
			log.log(Level.FINEST,e.getMessage(),e);
		}
		return null;
	}

	/**
	 * Reads one user's row through UserDetailsListQuery, with the role shown in the logged-in
	 * user's language. Returns USRNAME, ROLE, FNAME, MAILID and CREATEDTIME. An unknown user gives
	 * an empty table and a query failure gives null. getAccountSharedUsers calls this once per
	 * listed user, so building a name list costs one query per user.
	 */
	public static Hashtable getPMPUserDetails(Long userId) throws Exception {
		Hashtable resultHashTable = new Hashtable();
		// Without credentials in the current context, loggedInUser stays null and the language ID
		// is looked up for null. That lookup and its Long.parseLong run before the try. A failure
		// there therefore reaches the caller instead of producing null.
		String loggedInUser=null;
		if(PasstrixliteUtil.isCredentialAvailable()){
			loggedInUser = PasstrixliteUtil.getLoginName();
		}
		SelectQuery query = UserDetailsListQuery.getQuery(Long.parseLong(I18NUtil.getLanguageId(loggedInUser)), userId);
		try{
			try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(query, true)){
				// CREATEDTIME starts as the localised 'NA' text and is only replaced when a
				// creation time is found.
				String time = I18NUserUtil.getMsg("java.AddAccountAction.NA");
				while(dataSet.next()) {
					// Positions follow UserDetailsListQuery's select list: 1 login name, 2 role, 3
					// full name, 5 creation time in epoch milliseconds, 6 mail address. Column 4
					// is not read here.
					String userName = dataSet.getString(1);
					String role = dataSet.getString(2);
					String fullName = dataSet.getString(3);
					String mailId = dataSet.getString(6);
					Long date = dataSet.getLong(5);
					if(date != null){
						// Formats as abbreviated month, day, year and 12-hour time with an AM/PM
						// marker, in the JVM default locale and time zone.
						SimpleDateFormat dateFormat  = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
						Timestamp timestamp = new Timestamp(date);
						time = dateFormat.format(timestamp);
					}
					// With several result rows, each put overwrites the previous one, so the table
					// holds the last row. Hashtable rejects null values: a null name, role or mail
					// column throws NullPointerException, and the method returns null through its
					// catch.
					resultHashTable.put("USRNAME",userName);
					resultHashTable.put("ROLE",role);
					resultHashTable.put("FNAME",fullName);
					resultHashTable.put("MAILID",mailId);
					resultHashTable.put("CREATEDTIME",time);
				}
			}
			return resultHashTable;
		}
		catch(Exception exception){
			log.log(Level.FINEST,exception.getMessage(),exception);
		}
		return null;
	}

	/**
	 * True only when getReportIdFromTask finds a task row for actionType (in MSP mode, within the
	 * current organisation's ID range) and the scheduler still has that instance as a schedule in
	 * its task input. No row means false without asking the scheduler. Exceptions from the
	 * scheduler call reach the caller.
	 */
	public static boolean isReportScheduled(String actionType) throws Exception{
		boolean isAvailable=false;
		Long instanceId=getReportIdFromTask(actionType);
		if(instanceId != null){
			isAvailable =(PasstrixAPIFactory.getSchedulerAPI().isScheduleAvailableInTaskInput(instanceId));
		}
		return isAvailable;
	}
	
	/**
	 * Creates, at most once per report, the system schedules of the out-of-sync and expiry reports
	 * for the current organisation, both running the PMPReportWorkFlow workflow. A report is
	 * skipped when it is already scheduled, when generateScheduleName gives no name, or when its
	 * feature is not supported in this edition. resetIntegrityCheck calls this when no out-of-sync
	 * task exists yet and then looks the task up again. Failures here are logged at INFO and
	 * swallowed.
	 */
	public static void addPMPReportWorkFlowSchedules(){
		try{
			boolean isOutOfSyncScheduled = PMPReportUtils.isReportScheduled("OUTOFSYNCREPORT");
			boolean isExpirtReportScheduled = PMPReportUtils.isReportScheduled("EXPIRYREPORT");
			ScheduleUtil util = new ScheduleUtil();
			ScheduleContext shC =null;
			String schName=null;
			Long instanceId= -1l;
			String msg=null;
			// The organisation ID drives both schedule names. Without a numeric ID on the thread,
			// Long.valueOf throws and neither schedule is created.
			Long currentOrgId =Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
			String outOfSynSchName = PMPReportUtils.generateScheduleName("OUTOFSYNCREPORT",currentOrgId);
			String expRepSchName = PMPReportUtils.generateScheduleName("EXPIRYREPORT",currentOrgId);
			// The out-of-sync check depends on the PasswordVerification feature and the expiry
			// report on Report_Basic_Utils, each checked through Roles.FeatureRole for the current
			// edition.
			if(!isOutOfSyncScheduled && Roles.FeatureRole.get("PasswordVerification").isEditionSupported() && outOfSynSchName!=null){
				shC = util.constructSystemScheduleContext("OUTOFSYNCREPORT");
				schName = outOfSynSchName;
				shC.setScheduleName(schName);
				shC.setWorkFlowName("PMPReportWorkFlow");
				// The instance ID returned by createSchedule keys everything that follows: the
				// report task input and the display name shown in the schedule list.
				instanceId =PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC);
				util.getPMPReportTaskInput(instanceId,"OUTOFSYNCREPORT");
				msg = "jsp.ViewScheduleDetails.Password_out_of_sync_check";
				ViewScheduleDetails.addScheduleDisplayName(instanceId,msg,12,true);
			}

			if( !isExpirtReportScheduled && expRepSchName!=null && Roles.FeatureRole.get("Report_Basic_Utils").isEditionSupported()){
				shC = util.constructSystemScheduleContext("EXPIRYREPORT");
				schName = expRepSchName;
				shC.setScheduleName(schName);
				shC.setWorkFlowName("PMPReportWorkFlow");
				instanceId= PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC);
				util.getPMPReportTaskInput(instanceId,"EXPIRYREPORT");
				msg = "jsp.ViewScheduleDetails.Password_expiry_check";
				ViewScheduleDetails.addScheduleDisplayName(instanceId,msg,13,true);
			}
			// Reached on every call that gets past both checks, whether or not a schedule was
			// created.
			PersistenceHandler.setPMPReportKey("1234");
		}catch (Exception exp){
			log.log(Level.INFO, "Exception occured while adding pmp report work flow ",exp);
		}
	}

	/**
	 * Deletes the scheduler instance recorded for actionType, then its Ptrx_PMPReportTask rows.
	 * The first lookup compares TASKREPORT_TYPE with actionType under comparator 2 and keeps only
	 * the first row's TASKREPORT_ID. The second lookup reloads the rows with that ID, so every
	 * row's instance is removed from the scheduler before PersistenceHandler.delete removes the
	 * rows with the same criteria. Exceptions reach the caller.
	 */
	public static void deletePmpReportTaskSchedules(String actionType) throws Exception{
		Criteria criteria=null;
		ArrayList<Long> reportIds = new ArrayList<>();
		criteria = new Criteria(new Column("Ptrx_PMPReportTask","TASKREPORT_TYPE"),actionType,2);
		DataObject dObj=  PersistenceHandler.getObjects("Ptrx_PMPReportTask",criteria);
		// When no row matches, reportIds stays empty and the second criterion is built from an
		// empty array.
		if(dObj.containsTable("Ptrx_PMPReportTask")){
			Row row = dObj.getFirstRow("Ptrx_PMPReportTask");
			Long instanceId = (Long)row.get("TASKREPORT_ID");
			reportIds.add(instanceId);
		}

		criteria = new Criteria(new Column("Ptrx_PMPReportTask","TASKREPORT_ID"),reportIds.toArray(new Long[0]),8);
		dObj =  PersistenceHandler.getObjects("Ptrx_PMPReportTask",criteria);
		if(dObj.containsTable("Ptrx_PMPReportTask")){
			Iterator<Row> rowIterator = dObj.getRows("Ptrx_PMPReportTask");
			while (rowIterator.hasNext()) {	
				Row row = rowIterator.next();
				Long instanceId = (Long)row.get("TASKREPORT_ID");
				PasstrixAPIFactory.getSchedulerAPI().deleteScheduleByInstanceID(instanceId, false);
			}
		}
		// The scheduler instances go first. The task rows are deleted last, with the ID criteria
		// of the second lookup.
		PersistenceHandler.delete(criteria);
	}
	/**
	 * Stores the mail report format for a report type in Ptrx_MailReportFormat. An existing row's
	 * REPORT_FORMAT is overwritten with an update query; otherwise one row is inserted.
	 * getReportFormatType reads the value back. Failures are logged and swallowed, so the caller
	 * cannot tell whether the format was saved.
	 */
	public static  void addReportFormatType(String reportType,String reportFormat)throws Exception{
		try{
			
			Column column = new Column("Ptrx_MailReportFormat", "REPORT_TYPE");
			Criteria crit = new Criteria(column, reportType, 0);		
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_MailReportFormat", crit);
			// containsTable serves as the 'row found' test here, as in the other lookups of this
			// class.
			if(dataObj.containsTable("Ptrx_MailReportFormat")){
				// The update matches on REPORT_TYPE again, so every row of that type gets the new
				// format.
				UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_MailReportFormat");
				Criteria crit1 = new Criteria(new Column("Ptrx_MailReportFormat","REPORT_TYPE"),reportType,0);
				query.setCriteria(crit1);
				query.setUpdateColumn("REPORT_FORMAT",reportFormat);
				PersistenceHandler.persistence.update(query);
			}
			else{
				DataObject dobj = PersistenceHandler.getNewDO();
				Row actionRow = new Row("Ptrx_MailReportFormat");
				actionRow.set("REPORT_TYPE",reportType);
				actionRow.set("REPORT_FORMAT",reportFormat);
				dobj.addRow(actionRow);
				PersistenceHandler.persistence.update(dobj);
			}
		}catch(Exception e){
			log.log(Level.FINEST,e.getMessage(),e);
		}
	}

	/**
	 * Returns the stored REPORT_FORMAT for reportType, or 'pdf' when no row exists or the lookup
	 * fails. With several rows the last one read wins, and a null column returns null.
	 */
	public static String getReportFormatType(String reportType) throws Exception{
		String reportFormat = "pdf";
		try{
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_MailReportFormat"));
			Column column = new Column("Ptrx_MailReportFormat","*");
			queryImpl.addSelectColumn(column);
			Criteria criteria = null;
			criteria = new Criteria(new Column("Ptrx_MailReportFormat","REPORT_TYPE"),reportType,0); 
			queryImpl.setCriteria(criteria);
			DataObject obj=PersistenceHandler.persistence.get(queryImpl);
			
			Iterator iterator = obj.getRows("Ptrx_MailReportFormat");
			while(iterator.hasNext()){
				Row row =(Row)iterator.next();
				reportFormat=(String)row.get("REPORT_FORMAT");
			}
		}catch(Exception e){
			log.log(Level.FINEST,e.getMessage(),e);
		}
		return reportFormat;
	}
	
	/**
	 * Maps an export name to the ordered list of sub-views the spreadsheet export is built from. A
	 * name with no case of its own maps to itself. Callers receive the views in the order of the
	 * add calls. Branches are compared with equals, so matching is case-sensitive and the first
	 * matching branch wins.
	 */
	public static ArrayList getXlsSubView(String viewName, HttpServletRequest request) throws Exception
	{
		ArrayList viewAl = new ArrayList();
		try
		{
			// A null viewName passes every equals test, because equals is called on the literal,
			// and then throws at startsWith. The catch returns an empty list.
			if("XlsPassDashBrdUnsharedDetails".equals(viewName))
			{
				viewAl.add("XlsPassDashBrdUnsharedDetails");
			}
			else if("RoleReport".equals(viewName))
			{
				viewAl.add("UserListForRole");
				viewAl.add("XlsRoleFeaturesList");
			}
			else if("XlsPasswordCompliance".equals(viewName))
			{
				viewAl.add("XlsPasswordRule");
				viewAl.add("XlsPassComplianceReports");
			}
			else if("XlsUserAccessReport".equals(viewName))
			{
				// The user access report combines the password list with the three share views
				// that link users, user groups and resource groups.
				viewAl.add("XlsUsersPasswordList");
				viewAl.add("XlsUserResGrpShared");
				viewAl.add("XlsUserGroupMemberList");
				viewAl.add("XlsUsrGrpResGrpList");
			}
			else if("XlsResourceReport".equals(viewName))
			{
				viewAl.add("XlsResAccessPasswordList");
				viewAl.add("ResourceSharedUsers");
				viewAl.add("XlsResSharedUserGrpList");
				viewAl.add("XlsResourceAuditForReport");
			}
			else if("XlsAccountReport".equals(viewName))
			{
				// All six views of the account report carry the XlsCurr or XlsCurrent prefix,
				// unlike the general access control views used by the compliance branches further
				// down.
				viewAl.add("XlsCurrentAccountAccessControlEnabledList");
				viewAl.add("XlsCurrentAccAccessControlAdmins");
				viewAl.add("XlsCurrentAccountAccessControlAdminGroups");
				viewAl.add("XlsCurrAccountAccessControlExcludedUsers");
				viewAl.add("XlsCurrAccAccessControlExcludedGroups");
				viewAl.add("XlsCurrAccAccessControlAutoApproveList");
			}
			else if("XlsUserReport".equals(viewName))
			{
				viewAl.add("UserGroupListOfUser");
				viewAl.add("XlsUserAccessPasswordList");
				// XlsUserReport needs a numeric USERID request parameter. If it is missing,
				// parseLong throws after the first two views were added, and the list comes back
				// with only UserGroupListOfUser and XlsUserAccessPasswordList.
				Long userId = Long.parseLong(request.getParameter("USERID"));
				// Super admins get XlsResGrpSharedToSuperUser instead of XlsResGrpSharedToUser.
				// The rest of the list is the same for both.
				boolean isSuperAdmin= ResourceUtils.isSuperAdmin(userId.longValue());
				if(!isSuperAdmin){
					viewAl.add("XlsResGrpSharedToUser");
				}
				else{
					viewAl.add("XlsResGrpSharedToSuperUser");
				}
				viewAl.add("XlsUsersAccessControlList");
				viewAl.add("XlsUserAccControlResShared");
				viewAl.add("UsersResourceAuditForReport");
				viewAl.add("UserAuditForReport");
				
			}
			else if("XlsOrganizationReport".equals(viewName))
			{
				// The ID parameter is the organisation. For the MSP organisation itself only
				// UsersWithOrganizationAccess is listed; other organisations also get the
				// user-level and user-group access views.
				Long orgId=Long.parseLong(request.getParameter("ID"));
				Long mspOrgId=MSPUtil.getMSPOrgId();
				viewAl.add("UsersWithOrganizationAccess");
				if(!mspOrgId.equals(orgId))
				{
					viewAl.add("UsersWithUserLevelOrganizationAccess");
					viewAl.add("UserGroupsWithOrganizationAccess");
				}
			}
			else if("XlsResourceGroupReport".equals(viewName))
			{
				viewAl.add("ResGroupPasswords");
				// Of the resource group views, only this one goes through MSPUtil.getViewName, as
				// do the export entries further down. The other names are used as written.
				viewAl.add(MSPUtil.getViewName("XlsResGrpPasswordList"));
				viewAl.add("XlsResGrpSharedUsersList");
				viewAl.add("XlsResGrpSharedUserGrpList");
				viewAl.add("XlsResourceGroupAudit");
				viewAl.add("XlsRecordedSessionsAudit");
				viewAl.add("XlsResGrpAccessControlList");
				viewAl.add("XlsResGrpAccessControlAdmins");
				viewAl.add("XlsResGrpAccessControlExcludedUsers");
			}
			else if("XlsUserGroupReport".equals(viewName))
			{
				viewAl.add("XlsUserGroupMembers");
				viewAl.add("XlsUserGrpResShared");
				viewAl.add("XlsUsrGrpResGrp");
			}
			else if("XlsExpiry".equals(viewName))
			{
				viewAl.add("XlsPassExpiryReports");
			}
			else if("XlsIntegrity".equals(viewName))
			{
				viewAl.add("XlsPassOutOfSyncReports");
			}
			else if(viewName.startsWith("XlsPassActivity"))
			{
				viewAl.add("XlsPassActivityView");
			}
			else if("XlsUserActivity".equals(viewName))
			{
				viewAl.add("UserActivityUserList");
			}
			else if("XlsInventory".equals(viewName))
			{
				viewAl.add("XlsUsersPasswordList");
			}
			else if("XlsRequirement3".equals(viewName))
			{
				viewAl.add("CeritificateListView");
			}
			else if("XlsRequirement2".equals(viewName))
			{
				viewAl.add("XlsPasswordNotChangedList");
				viewAl.add("XlsPasswordSecureChangeList");
				viewAl.add("XlsTelnetPasswordChangeList");
				viewAl.add("XlsPciLandingServerReport");
			}
			else if("XlsRequirement7".equals(viewName))
			{
				viewAl.add("XlsAllUserAccesedResource");
				viewAl.add("XlsAdminUserList");
				viewAl.add("XlsSuperAdminUserList");
			}
			else if("XlsRequirement8".equals(viewName))
			{
				// Requirement 8 lists three password views and the inactive user list. Only the
				// last goes through MSPUtil.getViewName.
				viewAl.add("XlsPasswdNotWithHistoryFour");
				viewAl.add("XlsNonAlphaNumericPasswds");
				viewAl.add("XlsPasswordLengthBelowLimit");
				viewAl.add(MSPUtil.getViewName("XlsInactiveUserList"));
			}
			else if("XlsRequirement10".equals(viewName))
			{
				viewAl.add("XlsAuditUserList");
			}
			else if("XlsRequirement12".equals(viewName))
			{
				viewAl.add("XlsPasswordAuditForPci");
				viewAl.add("XlsPasswordDeletedAuditForPci");
				viewAl.add("XlsPasswordModifiedAuditForPci");
				viewAl.add("XlsConfigurationApprovalList");
				viewAl.add("XlsAlertListFor7Days");
			}	
			else if("XlsPciReport".equals(viewName))
			{
				viewAl.add("XlsAccountListForPCI");
			}
			else if("XlsISO27001Requirement".equals(viewName))
			{
				// The ISO 27001 variants draw on one pool. The full requirement lists imported
				// users, password rule, access control, access requests, checkouts and compliance.
				// 9_1 keeps the rule, access control and password list. 9_2 drops only the
				// compliance view. 9_3 keeps the three imported-user views. 9_4 keeps the password
				// list, rule and compliance.
				viewAl.add("XlsUserImportedFromAD");
				viewAl.add("XlsUserImportedFromAzureAD");
				viewAl.add("XlsUserImportedFromLDAP");
				viewAl.add("XlsPasswordRule");
				viewAl.add("XlsAccessControlEnabledList");
				viewAl.add("XlsAccessControlAdmins");
				viewAl.add("XlsAccountAccessControlExcludedUsers");
				viewAl.add("XlsAccessControlAdminGroups");
				viewAl.add("XlsAccAccessControlExcludedGroups");
				viewAl.add("XlsAccessControlExcludedUsers");
				viewAl.add("XlsAccessControlAutoApproveList");
				viewAl.add("XlsAccessControlNotEnabledList");
				viewAl.add("XlsAccessControlDisabledList");
				viewAl.add("XlsAccountAccessControlEnabledList");
				viewAl.add("XlsAccountAccessControlAdmins");
				viewAl.add("XlsAccountAccessControlAdminGroups");
				viewAl.add("XlsAccountAccessControlAutoApproveList");
				viewAl.add("XlsAccountAccessControlDisabledList");
				viewAl.add("XlsUsersPasswordList");
				viewAl.add("XlsAccessRequests");
				viewAl.add("XlsAccessRequestsApproved");
				viewAl.add("XlsAccessRequestsDenied");
				viewAl.add("XlsPasswordsCheckedOut");
				viewAl.add("XlsPasswordsCheckedIn");
				viewAl.add("XlsPassComplianceReports");
			}
			else if("XlsISO27001Requirement9_1".equals(viewName))
			{
				viewAl.add("XlsPasswordRule");
				viewAl.add("XlsAccessControlEnabledList");
				viewAl.add("XlsAccessControlAdmins");
				viewAl.add("XlsAccountAccessControlExcludedUsers");
				viewAl.add("XlsAccessControlAdminGroups");
				viewAl.add("XlsAccAccessControlExcludedGroups");
				viewAl.add("XlsAccessControlExcludedUsers");
				viewAl.add("XlsAccessControlAutoApproveList");
				viewAl.add("XlsAccessControlNotEnabledList");
				viewAl.add("XlsAccessControlDisabledList");
				viewAl.add("XlsAccountAccessControlEnabledList");
				viewAl.add("XlsAccountAccessControlAdmins");
				viewAl.add("XlsAccountAccessControlAdminGroups");
				viewAl.add("XlsAccountAccessControlAutoApproveList");
				viewAl.add("XlsAccountAccessControlDisabledList");
				viewAl.add("XlsUsersPasswordList");
				
			}
			else if("XlsISO27001Requirement9_2".equals(viewName))
			{
				viewAl.add("XlsUserImportedFromAD");
				viewAl.add("XlsUserImportedFromAzureAD");
				viewAl.add("XlsUserImportedFromLDAP");
				viewAl.add("XlsPasswordRule");
				viewAl.add("XlsAccessControlEnabledList");
				viewAl.add("XlsAccessControlAdmins");
				viewAl.add("XlsAccountAccessControlExcludedUsers");
				viewAl.add("XlsAccessControlAdminGroups");
				viewAl.add("XlsAccAccessControlExcludedGroups");
				viewAl.add("XlsAccessControlExcludedUsers");
				viewAl.add("XlsAccessControlAutoApproveList");
				viewAl.add("XlsAccessControlNotEnabledList");
				viewAl.add("XlsAccessControlDisabledList");
				viewAl.add("XlsAccountAccessControlEnabledList");
				viewAl.add("XlsAccountAccessControlAdmins");
				viewAl.add("XlsAccountAccessControlAdminGroups");
				viewAl.add("XlsAccountAccessControlAutoApproveList");
				viewAl.add("XlsAccountAccessControlDisabledList");
				
				viewAl.add("XlsAccessRequests");
				viewAl.add("XlsAccessRequestsApproved");
				viewAl.add("XlsAccessRequestsDenied");
				viewAl.add("XlsPasswordsCheckedOut");
				viewAl.add("XlsPasswordsCheckedIn");
				viewAl.add("XlsUsersPasswordList");

			}
			else if("XlsISO27001Requirement9_3".equals(viewName))
			{
				viewAl.add("XlsUserImportedFromAD");
				viewAl.add("XlsUserImportedFromAzureAD");
				viewAl.add("XlsUserImportedFromLDAP");
			}
			else if("XlsISO27001Requirement9_4".equals(viewName))
			{
				viewAl.add("XlsUsersPasswordList");
				viewAl.add("XlsPasswordRule");
				viewAl.add("XlsPassComplianceReports");
			}
			else if("XlsNERCRequirement".equals(viewName))
			{        
				// The NERC lists share the access control, access request and checkout views. The
				// general requirement adds the password rule, the user share views and the
				// imported users. CIP-004 and CIP-005 add imported users but not the rule or share
				// views. CIP-007 adds the rule and share views but not the imported users.
				viewAl.add("XlsUsersPasswordList");
				viewAl.add("XlsAccessControlEnabledList");
				viewAl.add("XlsAccessControlAdmins");
				viewAl.add("XlsAccountAccessControlExcludedUsers");
				viewAl.add("XlsAccessControlAdminGroups");
				viewAl.add("XlsAccAccessControlExcludedGroups");
				viewAl.add("XlsAccessControlExcludedUsers");
				viewAl.add("XlsAccessControlAutoApproveList");
				viewAl.add("XlsAccessControlNotEnabledList");
				viewAl.add("XlsAccessControlDisabledList");
				viewAl.add("XlsAccountAccessControlEnabledList");
				viewAl.add("XlsAccountAccessControlAdmins");
				viewAl.add("XlsAccountAccessControlAdminGroups");
				viewAl.add("XlsAccountAccessControlAutoApproveList");
				viewAl.add("XlsAccountAccessControlDisabledList");
				viewAl.add("XlsAccessRequests");
				viewAl.add("XlsAccessRequestsApproved");
				viewAl.add("XlsAccessRequestsDenied");
				viewAl.add("XlsPasswordsCheckedOut");
				viewAl.add("XlsPasswordsCheckedIn");
				viewAl.add("XlsPasswordRule");
				viewAl.add("XlsUserResGrpShared");
				viewAl.add("XlsUserGroupMemberList");
				viewAl.add("XlsUsrGrpResGrpList");
				
				viewAl.add("XlsUserImportedFromAD");
				viewAl.add("XlsUserImportedFromAzureAD");
				viewAl.add("XlsUserImportedFromLDAP");
				
			}
			else if("XlsNERC_CIP-004-3a".equals(viewName))
			{
				viewAl.add("XlsUsersPasswordList");
				viewAl.add("XlsAccessControlEnabledList");
				viewAl.add("XlsAccessControlAdmins");
				viewAl.add("XlsAccountAccessControlExcludedUsers");
				viewAl.add("XlsAccessControlAdminGroups");
				viewAl.add("XlsAccAccessControlExcludedGroups");
				viewAl.add("XlsAccessControlExcludedUsers");
				viewAl.add("XlsAccessControlAutoApproveList");
				viewAl.add("XlsAccessControlNotEnabledList");
				viewAl.add("XlsAccessControlDisabledList");
				viewAl.add("XlsAccountAccessControlEnabledList");
				viewAl.add("XlsAccountAccessControlAdmins");
				viewAl.add("XlsAccountAccessControlAdminGroups");
				viewAl.add("XlsAccountAccessControlAutoApproveList");
				viewAl.add("XlsAccountAccessControlDisabledList");
				viewAl.add("XlsAccessRequests");
				viewAl.add("XlsAccessRequestsApproved");
				viewAl.add("XlsAccessRequestsDenied");
				viewAl.add("XlsPasswordsCheckedOut");
				viewAl.add("XlsPasswordsCheckedIn");
				
				viewAl.add("XlsUserImportedFromAD");
				viewAl.add("XlsUserImportedFromAzureAD");
				viewAl.add("XlsUserImportedFromLDAP");
				
			}
			else if("XlsNERC_CIP-005-3a".equals(viewName))
			{
				viewAl.add("XlsUsersPasswordList");
				viewAl.add("XlsAccessControlEnabledList");
				viewAl.add("XlsAccessControlAdmins");
				viewAl.add("XlsAccountAccessControlExcludedUsers");
				viewAl.add("XlsAccessControlAdminGroups");
				viewAl.add("XlsAccAccessControlExcludedGroups");
				viewAl.add("XlsAccessControlExcludedUsers");
				viewAl.add("XlsAccessControlAutoApproveList");
				viewAl.add("XlsAccessControlNotEnabledList");
				viewAl.add("XlsAccessControlDisabledList");
				viewAl.add("XlsAccountAccessControlEnabledList");
				viewAl.add("XlsAccountAccessControlAdmins");
				viewAl.add("XlsAccountAccessControlAdminGroups");
				viewAl.add("XlsAccountAccessControlAutoApproveList");
				viewAl.add("XlsAccountAccessControlDisabledList");
				viewAl.add("XlsAccessRequests");
				viewAl.add("XlsAccessRequestsApproved");
				viewAl.add("XlsAccessRequestsDenied");
				viewAl.add("XlsPasswordsCheckedOut");
				viewAl.add("XlsPasswordsCheckedIn");
				viewAl.add("XlsUserImportedFromAD");
				viewAl.add("XlsUserImportedFromAzureAD");
				viewAl.add("XlsUserImportedFromLDAP");
				
			}
			else if("XlsNERC_CIP-007-3a".equals(viewName))
			{
				viewAl.add("XlsUsersPasswordList");
				viewAl.add("XlsAccessControlEnabledList");
				viewAl.add("XlsAccessControlAdmins");
				viewAl.add("XlsAccountAccessControlExcludedUsers");
				viewAl.add("XlsAccessControlAdminGroups");
				viewAl.add("XlsAccAccessControlExcludedGroups");
				viewAl.add("XlsAccessControlExcludedUsers");
				viewAl.add("XlsAccessControlAutoApproveList");
				viewAl.add("XlsAccessControlNotEnabledList");
				viewAl.add("XlsAccessControlDisabledList");
				viewAl.add("XlsAccountAccessControlEnabledList");
				viewAl.add("XlsAccountAccessControlAdmins");
				viewAl.add("XlsAccountAccessControlAdminGroups");
				viewAl.add("XlsAccountAccessControlAutoApproveList");
				viewAl.add("XlsAccountAccessControlDisabledList");
				viewAl.add("XlsAccessRequests");
				viewAl.add("XlsAccessRequestsApproved");
				viewAl.add("XlsAccessRequestsDenied");
				viewAl.add("XlsPasswordsCheckedOut");
				viewAl.add("XlsPasswordsCheckedIn");
				viewAl.add("XlsPasswordRule");
				viewAl.add("XlsUserResGrpShared");
				viewAl.add("XlsUserGroupMemberList");
				viewAl.add("XlsUsrGrpResGrpList");
			}
			else if("XlsGroupResourceExport".equals(viewName))
			{
				// Each export entry maps to one view name resolved through MSPUtil.getViewName.
				viewAl.add(MSPUtil.getViewName("XlsGroupPasswords"));
			}
			else if("XlsAllResourceExport".equals(viewName))
			{
				viewAl.add(MSPUtil.getViewName("XlsAllResources"));
			}
			else if("XlsExportPasswordView".equals(viewName))
			{
				viewAl.add(MSPUtil.getViewName("ExportPasswordView"));
			}
			else if("XlsExportFavPasswords".equals(viewName))
			{
				viewAl.add(MSPUtil.getViewName("ExportFavouritePasswords"));
			}
			else if("XlsExportRecPasswords".equals(viewName))
			{
				viewAl.add(MSPUtil.getViewName("ExportRecentPasswords"));
			}
			else if("XlsResGrpPassCompliance".equals(viewName))
			{
				// Resource group compliance and expiry exports both lead with XlsPasswordRule
				// before their own view.
				viewAl.add("XlsPasswordRule");
				viewAl.add("XlsResGrpPassComplianceView");
			}
			else if("XlsResGrpPassExpiry".equals(viewName))
			{
				viewAl.add("XlsPasswordRule");
				viewAl.add("XlsResGrpPassExpiryView");
			}
			else if("XlsAccessControlReport".equals(viewName))
			{
				viewAl.add("XlsAccessControlEnabledList");
				viewAl.add("XlsAccessControlAdmins");
				viewAl.add("XlsAccessControlAdminGroups");
				viewAl.add("XlsAccessControlExcludedUsers");
				viewAl.add("XlsAccessControlExcludedGroups");
				viewAl.add("XlsAccessControlAutoApproveList");
				viewAl.add("XlsAccessControlNotEnabledList");
				viewAl.add("XlsAccessControlDisabledList");
				viewAl.add("XlsCurrentAccountAccessControlEnabledList");
				viewAl.add("XlsAccessRequests");
				viewAl.add("XlsAccessRequestsApproved");
				viewAl.add("XlsAccessRequestsDenied");
				viewAl.add("XlsPasswordsCheckedOut");
				viewAl.add("XlsPasswordsCheckedIn");
			}	
			else if("XlsAccountAccessControlReport".equals(viewName))
			{
				viewAl.add("XlsAccountAccessControlExcludedUsers");
				viewAl.add("XlsAccAccessControlExcludedGroups");
				viewAl.add("XlsAccountAccessControlEnabledList");
				viewAl.add("XlsAccountAccessControlAdmins");
				viewAl.add("XlsAccountAccessControlAdminGroups");
				viewAl.add("XlsAccountAccessControlAutoApproveList");
				viewAl.add("XlsAccountAccessControlDisabledList");
				viewAl.add("XlsAccessRequests");
				viewAl.add("XlsAccessRequestsApproved");
				viewAl.add("XlsAccessRequestsDenied");
				viewAl.add("XlsPasswordsCheckedOut");
				viewAl.add("XlsPasswordsCheckedIn");
			}
			else if("XlsLandingServerReport".equals(viewName))
			{
				viewAl.add("XlsLSReportResources");
				viewAl.add("XlsLSReportResAssociation");
			}
			else if("XlsAccessControlReport".equals(viewName))
			{
				viewAl.add("XlsAccessControlEnabledList");
				viewAl.add("XlsAccessControlAutoApproveList");
				viewAl.add("XlsAccessControlNotEnabledList");
				viewAl.add("XlsAccessControlDisabledList");
				viewAl.add("XlsAccountAccessControlEnabledList");
				viewAl.add("XlsAccountAccessControlAutoApproveList");
				viewAl.add("XlsAccountAccessControlDisabledList");
				viewAl.add("XlsAccessRequests");
				viewAl.add("XlsAccessRequestsApproved");
				viewAl.add("XlsAccessRequestsDenied");
				viewAl.add("XlsPasswordsCheckedOut");
				viewAl.add("XlsPasswordsCheckedIn");
			}
			else if("XlsAccountAccessControlReport".equals(viewName))
			{
				viewAl.add("XlsAccountAccessControlEnabledList");
				viewAl.add("XlsAccountAccessControlAutoApproveList");
				viewAl.add("XlsAccountAccessControlDisabledList");
				viewAl.add("XlsAccessRequests");
				viewAl.add("XlsAccessRequestsApproved");
				viewAl.add("XlsAccessRequestsDenied");
				viewAl.add("XlsPasswordsCheckedOut");
				viewAl.add("XlsPasswordsCheckedIn");
			}
			else if("SXlsUsersPasswordList".equals(viewName))
			{
				viewAl.add("XlsUsersPasswordList");
			}
			else if("SXlsResourceNotInResourceGroup".equals(viewName))
			{
				viewAl.add("XlsResourceNotInResourceGroup");
			}
			else if("SXlsResGrpUsersPasswordList".equals(viewName))
			{
				viewAl.add("XlsResGrpUsersPasswordList");
			}
			else if("ExportXLSUserFolderView".equals(viewName))
			{
				// Exports of a user's folder reuse the same password view as
				// XlsExportPasswordView.
				viewAl.add(MSPUtil.getViewName("ExportPasswordView"));
			}
			else
			{
				// Any other name is treated as a single view of its own, so an export with one
				// view needs no branch here.
				viewAl.add(viewName);
			}
		}
		catch(Exception e)
		{
			// Failures are logged, and the views collected so far are returned; the result is
			// never null.
			log.log(Level.FINEST, e.getMessage(),e);
		}
		return viewAl;
	}
	/**
	 * Returns the MAILID of the Ptrx_MailSettings row whose MAILSERVER equals mailServer, the last
	 * one read when several match. It returns 0 both when nothing matches and when the lookup
	 * fails, so 0 is the only 'not found' signal.
	 */
	public static Long getMailSettingId(String mailServer) throws Exception
	{
		Long mailSettingId = new Long(0);
		try
		{
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_MailSettings"));
			Column column = new Column("Ptrx_MailSettings","*");
			queryImpl.addSelectColumn(column);
			Criteria criteria = null;
			// 0 is the equality comparator
			criteria = new Criteria(new Column("Ptrx_MailSettings","MAILSERVER"),mailServer,0);
			queryImpl.setCriteria(criteria);

			DataObject obj = PersistenceHandler.persistence.get(queryImpl);
			for(Iterator iterator=obj.getRows("Ptrx_MailSettings");iterator.hasNext();)
			{
				Row row = (Row) iterator.next();
				mailSettingId = (Long)row.get("MAILID");
			}
			return mailSettingId;
		}
		catch (Exception e)
		{
			log.log(Level.FINEST, e.getMessage(),e);
		}
		return mailSettingId;
	}

    /**
     * Replaces the resource and account pair stored for a mail setting. Existing rows for
     * mailSettingId are deleted first and one new row is inserted, so a setting keeps a single
     * pair. If the delete fails, deleteMailAuthCredential swallows the error and the insert still
     * runs. A failing insert is logged and swallowed here.
     */
    public static void setMailAuthCredential(final Long mailSettingId, final Long resId, final Long accId) throws Exception {
        try {
            final Column column = new Column("Ptrx_MailSettingAuthDetails", "MAILID");
            final Criteria crit = new Criteria(column, mailSettingId, 0);
            final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_MailSettingAuthDetails", crit);
            if (dataObj.containsTable("Ptrx_MailSettingAuthDetails")) {
                deleteMailAuthCredential(mailSettingId);
            }
            final DataObject dobj = PersistenceHandler.getNewDO();
            final Row actionRow = new Row("Ptrx_MailSettingAuthDetails");
            actionRow.set("MAILID", mailSettingId);
            actionRow.set("RESOURCEID", resId);
            actionRow.set("ACCOUNTID", accId);
            dobj.addRow(actionRow);
            PersistenceHandler.persistence.update(dobj);
        }
        catch (Exception e) {
            PMPReportUtils.log.log(Level.FINEST, e.getMessage(), e);
        }
    }

    /**
     * Removes every Ptrx_MailSettingAuthDetails row of the mail setting. Errors are only logged,
     * so callers proceed as if it worked.
     */
    public static void deleteMailAuthCredential(final Long mailSettingId) throws Exception {
        try {
            Criteria cr = null;
            cr = new Criteria(new Column("Ptrx_MailSettingAuthDetails", "MAILID"), mailSettingId, 0);
            PersistenceHandler.delete(cr);
        }
        catch (Exception e) {
            PMPReportUtils.log.log(Level.FINEST, e.getMessage(), e);
        }
    }

    /**
     * True when any auth-details row exists for the mail setting. Unlike the getters around it,
     * this has no catch, so a persistence error reaches the caller.
     */
    public static boolean isPMPAccountForMail(final Long mailSettingId) throws Exception {
        boolean isPMPAccountForMail = false;
        final DataObject schObj = PersistenceHandler.getObjects("Ptrx_MailSettingAuthDetails", "MAILID", mailSettingId);
        if (schObj.containsTable("Ptrx_MailSettingAuthDetails")) {
            isPMPAccountForMail = true;
        }
        return isPMPAccountForMail;
    }

    /**
     * Returns the RESOURCEID and ACCOUNTID stored for the mail setting, from the last row when
     * several exist, or an empty table when there are none. Hashtable rejects null values: a row
     * with a null column throws NullPointerException, and the catch returns what was put so far,
     * for example only RESOURCEID.
     */
    public static Hashtable getMailSettingCredential(final Long mailSettingId) throws Exception {
        final Hashtable mailSetingCred = new Hashtable<>();
        try {
            final SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_MailSettingAuthDetails"));
            final Column column = new Column("Ptrx_MailSettingAuthDetails", "*");
            queryImpl.addSelectColumn(column);
            Criteria criteria = null;
            criteria = new Criteria(new Column("Ptrx_MailSettingAuthDetails", "MAILID"), mailSettingId, 0);
            queryImpl.setCriteria(criteria);
            final DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            final Iterator iterator = obj.getRows("Ptrx_MailSettingAuthDetails");
            while (iterator.hasNext()) {
                final Row row = (Row) iterator.next();
                final Long resId = (Long) row.get("RESOURCEID");
                final Long accId = (Long) row.get("ACCOUNTID");
                mailSetingCred.put("RESOURCEID", resId);
                mailSetingCred.put("ACCOUNTID", accId);
            }
            return mailSetingCred;
        }
        catch (Exception e) {
            PMPReportUtils.log.log(Level.FINEST, e.getMessage(), e);
            return mailSetingCred;
        }
    }

    /**
     * Same lookup as getMailSettingCredential, keyed by the RADIUSSERVER name in
     * Ptrx_RadiusConfig. Empty when the server has no stored account or on error.
     */
    public static Hashtable getRadiusConfigCredential(final String serverName) throws Exception {
        final Hashtable radiusConfigCred = new Hashtable<>();
        try {
            final SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_RadiusConfig"));
            final Column column = new Column("Ptrx_RadiusConfig", "*");
            queryImpl.addSelectColumn(column);
            Criteria criteria = null;
            criteria = new Criteria(new Column("Ptrx_RadiusConfig", "RADIUSSERVER"), serverName, 0);
            queryImpl.setCriteria(criteria);
            final DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            final Iterator it = obj.getRows("Ptrx_RadiusConfig");
            while (it.hasNext()) {
                final Row rw = (Row) it.next();
                final Long resId = (Long) rw.get("RESOURCEID");
                final Long accId = (Long) rw.get("ACCOUNTID");
                radiusConfigCred.put("RESOURCEID", resId);
                radiusConfigCred.put("ACCOUNTID", accId);
            }
            return radiusConfigCred;
        }
        catch (Exception e) {
            PMPReportUtils.log.log(Level.FINEST, e.getMessage(), e);
            return radiusConfigCred;
        }
    }

    /**
     * True when Ptrx_RadiusConfig has a row for the server name. Persistence errors reach the
     * caller.
     */
    public static boolean isPMPAccountForRadius(final String serverName) throws Exception {
        boolean isPMPAccountForRadius = false;
        final DataObject schObj = PersistenceHandler.getObjects("Ptrx_RadiusConfig", "RADIUSSERVER", serverName);
        if (schObj.containsTable("Ptrx_RadiusConfig")) {
            isPMPAccountForRadius = true;
        }
        return isPMPAccountForRadius;
    }

    /**
     * True when Ptrx_VascoAccountConfig has a row for the VASCOSERVER name. Persistence errors
     * reach the caller.
     */
    public static boolean isPMPAccountForVasco(final String serverName) throws Exception {
        boolean isPMPAccount = false;
        final DataObject schObj = PersistenceHandler.getObjects("Ptrx_VascoAccountConfig", "VASCOSERVER", serverName);
        if (schObj.containsTable("Ptrx_VascoAccountConfig")) {
            isPMPAccount = true;
        }
        return isPMPAccount;
    }

    /**
     * Returns the RESOURCEID and ACCOUNTID stored for the VASCOSERVER name, last row winning. It
     * declares no checked exception because every failure is caught and yields the table built so
     * far.
     */
    public static Hashtable getVascoConfigCredential(final String serverName) {
        final Hashtable vascoConfigCred = new Hashtable<>();
        try {
            final SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_VascoAccountConfig"));
            final Column column = new Column("Ptrx_VascoAccountConfig", "*");
            queryImpl.addSelectColumn(column);
            Criteria criteria = null;
            criteria = new Criteria(new Column("Ptrx_VascoAccountConfig", "VASCOSERVER"), serverName, 0);
            queryImpl.setCriteria(criteria);
            final DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            final Iterator it = obj.getRows("Ptrx_VascoAccountConfig");
            while (it.hasNext()) {
                final Row rw = (Row) it.next();
                final Long resId = (Long) rw.get("RESOURCEID");
                final Long accId = (Long) rw.get("ACCOUNTID");
                vascoConfigCred.put("RESOURCEID", resId);
                vascoConfigCred.put("ACCOUNTID", accId);
            }
            return vascoConfigCred;
        }
        catch (Exception e) {
            PMPReportUtils.log.log(Level.FINEST, e.getMessage(), e);
            return vascoConfigCred;
        }
    }

    /**
     * Builds the opening HTML of a collapsible report section: a header row with the link heading,
     * the heading and a count badge, then a hidden row whose cell the caller fills. The badge is
     * red for any non-zero count and green for 0. Arguments are inserted verbatim into the markup
     * and the inline action, so id must work both as an element id and inside a single-quoted
     * JavaScript string.
     */
    public static String getSwipeTable(final String linkheading, final String heading, final int count, final String id, final String styleClass, final String swipeHeadSize) throws Exception {
        String color = "#bf0303";
        if (count == 0) {
            color = "#76b103";
        }
        final String countStr = "" + count;
        final StringBuffer strBuff = new StringBuffer();
        // The header action toggles the sectionheadbg class on the row, shows or hides the row
        // with this id, and swaps the swipeclose_big and swipeopen_big classes on the cell id +
        // '_img'.
        final String table1 = "<table class='" + styleClass + "' align='center' width='99%' cellspacing='0' cellpadding='0' ><tr pam-data-action=\"toggleObjClass(this,'','sectionheadbg');hideShow('" + id + "'); toggleClass('" + id + "_img','swipeclose_big','swipeopen_big');\" ><td  id='" + id + "_img' class='swipeclose_big'   width='2%'></td><td class='sectionhead1' valign='middle' nowrap width='10%'  ><b style='cursor:pointer;'>";
        strBuff.append(table1);
        strBuff.append(linkheading);
        strBuff.append("</b></td><td width='84%'  align='left' class='section1Desc' ><b style='cursor:pointer;'>");
        strBuff.append(heading);
        strBuff.append("</b></td><td align='right' valign='top' width='5%' ><div style='vertical-align:top;padding-bottom:3px;padding-top:3px;text-align:right;color:#ffffff;padding-right:4px;font:Bold 12px Open Sans;background-color:" + color + ";' >");
        strBuff.append(countStr);
        strBuff.append("</div></td>");
        // The string ends inside an open td, tr and table. The caller appends the section content
        // and must close them with </td></tr></table>.
        strBuff.append("</tr><tr id='" + id + "' class='hide' ><td valign='bottom' ></td><td style='padding-top:10px;padding-bottom:5px;padding-right:2px;padding-left2px;' colspan='3' >");
        return strBuff.toString();
    }

    /**
     * Opening HTML of a plain bordered section with a header row of link heading and heading. Like
     * getSwipeTable, it ends inside an open td, tr and table that the caller closes, but the
     * content row is always visible and spans two columns.
     */
    public static String getSectionTable(final String linkheading, final String heading, final String styleClass, final String contentfont) throws Exception {
        final StringBuffer strBuff = new StringBuffer();
        strBuff.append("<table align='center' width='100%'  class='border_box_grey' cellspacing='0' cellpadding='0' ><tr class='" + styleClass + "' height='25' ><td  width='12'>&nbsp;</td><td valign='top' nowrap width='95' class='" + contentfont + "'  >");
        strBuff.append(linkheading);
        strBuff.append("</td><td  align='left' class='patch_dfont' >");
        strBuff.append(heading);
        strBuff.append("</td>");
        strBuff.append("</tr><tr><td valign='bottom' ></td><td style='padding:4px;' colspan='2' >");
        return strBuff.toString();
    }

    /**
     * Lists the users named in audit records whose operation type contains operationType, plus
     * 'Role Changed' records when operationType is AuditConstants.userModified, restricted to rows
     * with RESOURCENAME 'N/A'. Each distinct pair of audit NAME and USERNAME gives USERNAME<i> and
     * ROLE<i> from i = 0, in USERNAME order. The role is the user's current role or, for users who
     * no longer resolve, the one getDeletedUserRole finds.
     */
    public static Hashtable getUserDetailsReport(final String operationType) throws Exception {
        // MSPUtil.getAuditTableName picks the audit table, the same call every audit query in this
        // class uses.
        final String auditTableName = MSPUtil.getAuditTableName();
        final Table baseTable = new Table(auditTableName);
        final SelectQuery subQuery = new SelectQueryImpl(baseTable);
        subQuery.addJoin(new Join(baseTable, new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"), new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"), Column.getColumn(auditTableName, "OPERATIONTYPE"), 0), 2));
        subQuery.addSelectColumn(Column.getColumn(auditTableName, "NAME"));
        subQuery.addSelectColumn(Column.getColumn(auditTableName, "REASON"));
        subQuery.addSelectColumn(Column.getColumn(auditTableName, "USERNAME"));
        subQuery.addSelectColumn(Column.getColumn(auditTableName, "LASTACCESSEDTIME"));
        // operationType is wrapped in '*' on both sides before the comparison with OPERATION_TYPE,
        // and so is the 'Role Changed' text.
        final Criteria userModifiedCriteria = new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), "*" + operationType + "*", 2);
        final Criteria roleChangedCriteria = new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), "*Role Changed*", 2);
        subQuery.setCriteria(operationType.equals(AuditConstants.userModified) ? userModifiedCriteria.or(roleChangedCriteria) : userModifiedCriteria);
        // This second setCriteria ANDs the RESOURCENAME filter onto whichever criteria the call
        // above chose, so the two calls must stay in this order.
        subQuery.setCriteria(subQuery.getCriteria().and(new Criteria(Column.getColumn(auditTableName, "RESOURCENAME"), "N/A", 0)));
        // On PostgreSQL the inner query carries a sort on LASTACCESSEDTIME. Other databases leave
        // the inner order open.
        if (PersistenceHandler.isPGSQL) {
            subQuery.addSortColumn(new SortColumn(Column.getColumn(auditTableName, "LASTACCESSEDTIME"), true));
        }
        final String derivedTableName = "Audit";
        final SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
        finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "NAME"));
        finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERNAME"));
        // MAX(LASTACCESSEDTIME), typed java.sql.Types.DATE (91), is selected and sorted on only
        // for SQL Server. Elsewhere the outer query returns just the two grouped columns, which is
        // all the loop below reads.
        final Column lastAccessedTimeColumn = Column.getColumn(derivedTableName, "LASTACCESSEDTIME").maximum();
        lastAccessedTimeColumn.setType(91);
        lastAccessedTimeColumn.setColumnAlias("LASTACCESSEDTIME");
        if (PersistenceHandler.isMSSQL) {
            finalQuery.addSelectColumn(lastAccessedTimeColumn);
        }
        final List<GroupByColumn> groupByList = new ArrayList<>();
        groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "NAME"), false));
        groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "USERNAME"), false));
        finalQuery.setGroupByClause(new GroupByClause(groupByList));
        finalQuery.addSortColumn(new SortColumn(Column.getColumn(derivedTableName, "USERNAME"), true, false, null));
        if (PersistenceHandler.isMSSQL) {
            finalQuery.addSortColumn(new SortColumn(lastAccessedTimeColumn, true, false, null));
        }
        final Hashtable resultHashTable = new Hashtable<>();
        try (final SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
             final DataSet dataSet = selectQueryUtil.execute(finalQuery, true)) {
            // The organisation ID is used to resolve audit user names to IDs. With no numeric ID
            // on the thread, Long.valueOf throws and the catch returns the table as built so far.
            final Long orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
            int i = 0;
            while (dataSet.next()) {
                // Column 1 is the audit NAME, stored under USERNAME<i>. Column 2 is the audit
                // USERNAME, the login resolved to a user ID in the current organisation.
                final String userName = dataSet.getString(1);
                final String name = dataSet.getString(2);
                final Long usrId = MSPUtil.getUserId(name, orgId);
                String roleName = PMPUserUtil.getUserRoleDisplayName(usrId);
                // A null display role means the login no longer maps to a user with a role, so the
                // deletion audit is searched instead; that search yields '-' when it finds
                // nothing.
                if (roleName == null) {
                    roleName = getDeletedUserRole(name);
                }
                resultHashTable.put("USERNAME" + i, userName);
                resultHashTable.put("ROLE" + i, roleName);
                // Each row writes both keys before i advances, so readers can loop while
                // USERNAME<i> exists.
                ++i;
            }
        }
        catch (Exception exception) {
            PMPReportUtils.log.log(Level.FINEST, exception.getMessage(), exception);
        }
        return resultHashTable;
    }

    /**
     * Recovers a deleted user's role from the audit trail. It finds the newest audit row whose
     * operation type contains AuditConstants.userDeleted, with RESOURCENAME 'N/A' and USERNAME
     * equal to userName, and returns its REASON column. The result is '-' when no row is found,
     * when REASON reads 'null', or when the query fails.
     */
    public static String getDeletedUserRole(final String userName) throws Exception {
        final String auditTableName = MSPUtil.getAuditTableName();
        final String operationType = "*" + AuditConstants.userDeleted + "*";
        final Table baseTable = new Table(auditTableName);
        // Three nested queries: subQuery2 takes MAX(LASTACCESSEDTIME) of the matching rows,
        // subQuery1 finds the AUDITID of the matching row at that time, and the final query reads
        // that row.
        final SelectQuery subQuery1 = new SelectQueryImpl(baseTable);
        subQuery1.addJoin(new Join(baseTable, new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"), new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"), Column.getColumn(auditTableName, "OPERATIONTYPE"), 0), 2));
        subQuery1.addSelectColumn(Column.getColumn(auditTableName, "AUDITID"));
        final SelectQuery subQuery2 = new SelectQueryImpl(baseTable);
        subQuery2.addJoin(new Join(baseTable, new Table("Ptrx_AuditConfiguration", "Ptrx_AuditConfiguration"), new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "CONF_ID"), Column.getColumn(auditTableName, "OPERATIONTYPE"), 0), 2));
        final Column lastAccessTimeColumn = Column.getColumn(auditTableName, "LASTACCESSEDTIME").maximum();
        lastAccessTimeColumn.setType(91);
        subQuery2.addSelectColumn(lastAccessTimeColumn);
        subQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), operationType, 2).and(new Criteria(Column.getColumn(auditTableName, "RESOURCENAME"), "N/A", 0)).and(new Criteria(Column.getColumn(auditTableName, "USERNAME"), userName, 0)));
        final List<GroupByColumn> groupByList = new ArrayList<>();
        groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), false));
        // subQuery2 is grouped by OPERATION_TYPE, so it returns the latest time for each matching
        // operation type.
        subQuery2.setGroupByClause(new GroupByClause(groupByList));
        subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_AuditConfiguration", "OPERATION_TYPE"), operationType, 2).and(new Criteria(Column.getColumn(auditTableName, "RESOURCENAME"), "N/A", 0)).and(new Criteria(Column.getColumn(auditTableName, "USERNAME"), userName, 0)).and(new Criteria(Column.getColumn(auditTableName, "LASTACCESSEDTIME"), new DerivedColumn("DerivedColAlias1", subQuery2), 0)));
        final SelectQuery finalQuery = new SelectQueryImpl(baseTable);
        finalQuery.addSelectColumn(Column.getColumn(auditTableName, "NAME"));
        finalQuery.addSelectColumn(Column.getColumn(auditTableName, "REASON"));
        finalQuery.addSelectColumn(Column.getColumn(auditTableName, "USERNAME"));
        finalQuery.addSelectColumn(Column.getColumn(auditTableName, "LASTACCESSEDTIME"));
        // The final criterion compares AUDITID with subQuery1 through a DerivedColumn, so the
        // outer query reads only rows picked by the two inner queries.
        finalQuery.setCriteria(new Criteria(Column.getColumn(auditTableName, "AUDITID"), new DerivedColumn("DerivedColAlias2", subQuery1), 0));
        String roleName = "-";
        try (final SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
             final DataSet dataSet = selectQueryUtil.execute(finalQuery, true)) {
            while (dataSet.next()) {
                // Column 2 is REASON. With several rows the last one read wins.
                roleName = dataSet.getString(2);
                if ("null".equals(roleName)) {
                    roleName = "-";
                }
            }
        }
        catch (Exception exception) {
            PMPReportUtils.log.log(Level.FINEST, exception.getMessage(), exception);
        }
        return roleName;
    }

    /**
     * Maps each Ptrx_Configuration key containing PURGE to a localised sentence. '-1' becomes the
     * 'not purged' message; any other value is passed to the 'purged every' message as its day
     * count, so '30' fills the message with 30. The result is empty when no key matches or on
     * error; getAuditPurgeSettingReport supplies defaults in that case.
     */
    public static Hashtable getAuditPurgeForReport() throws Exception {
        final Hashtable auditPurgeDetails = new Hashtable<>();
        try {
            final String critVar = "*PURGE*";
            final SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_Configuration"));
            final Column column = new Column("Ptrx_Configuration", "*");
            queryImpl.addSelectColumn(column);
            Criteria criteria = null;
            criteria = new Criteria(new Column("Ptrx_Configuration", "CONFKEY"), critVar, 2);
            queryImpl.setCriteria(criteria);
            final DataObject obj = PersistenceHandler.persistence.get(queryImpl);
            final Iterator iterator = obj.getRows("Ptrx_Configuration");
            while (iterator.hasNext()) {
                final Row row = (Row) iterator.next();
                final String auditType = (String) row.get("CONFKEY");
                String purgeDay = (String) row.get("CONFVALUE");
                // Calling equals on the literal keeps a null CONFVALUE on the 'purged every'
                // branch instead of throwing.
                if (!"-1".equals(purgeDay)) {
                    purgeDay = I18NUserUtil.getMsg("java.PMPReportUtils.Audit_record_is_purged_every", purgeDay);
                }
                else {
                    purgeDay = I18NUserUtil.getMsg("java.PMPReportUtils.Audit_record_is_not_purged");
                }
                auditPurgeDetails.put(auditType, purgeDay);
            }
            return auditPurgeDetails;
        }
        catch (Exception e) {
            PMPReportUtils.log.log(Level.FINEST, e.getMessage(), e);
            return auditPurgeDetails;
        }
    }

    /**
     * The LDAP servers: PROVIDERURL<i> and CONNECTIONMODE<i> (AaaLDAPAdapter
     * SECURITY_AUTHENTICATION, "SSL" for a secure connection; "" when unset), i from 0.
     */
    public static Hashtable getLdapDetails() throws Exception {
        Hashtable resultHashTable = new Hashtable();
        // No filter and no catch: every LDAP adapter row is listed, and a persistence error
        // reaches the caller.
        DataObject dataObject = PersistenceHandler.getObjects("AaaLDAPAdapter", null);
        Iterator rows = dataObject.getRows("AaaLDAPAdapter");
        // The counter advances once per row after both keys are written, so PROVIDERURL<i> and
        // CONNECTIONMODE<i> always come in pairs.
        int i = 0;
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            resultHashTable.put("PROVIDERURL" + i, valueOrEmpty(row.get("PROVIDER_URL")));
            resultHashTable.put("CONNECTIONMODE" + i, valueOrEmpty(row.get("SECURITY_AUTHENTICATION")));
            ++i;
        }
        return resultHashTable;
    }

    /**
     * The Active Directory domains, five keys each from i = 0: DOMAIN<i>, DOMAINCONTROLLER<i>,
     * SECONDARYDOMAINCONTROLLER<i>, USERNAME<i> and CONNECTIONMODE<i> (Ptrx_ActiveDirectoryInfo
     * AUTHENTICATION, "SSL" for a secure connection); "" for a value not set.
     */
    public static Hashtable getADDetails() throws Exception {
        Hashtable resultHashTable = new Hashtable();
        Table adTable = new Table("ActiveDirectoryInfo", "ActiveDirectoryInfo");
        SelectQuery selectQuery = new SelectQueryImpl(adTable);
        // Ptrx_ActiveDirectoryInfo is joined on AD_ID to supply the AUTHENTICATION column reported
        // as the connection mode.
        selectQuery.addJoin(new Join(adTable, new Table("Ptrx_ActiveDirectoryInfo", "Ptrx_ActiveDirectoryInfo"), new Criteria(Column.getColumn("ActiveDirectoryInfo", "AD_ID"), Column.getColumn("Ptrx_ActiveDirectoryInfo", "AD_ID"), 0), 2));
        selectQuery.addSelectColumn(Column.getColumn("ActiveDirectoryInfo", "DEFAULTDOMAIN"));
        selectQuery.addSelectColumn(Column.getColumn("ActiveDirectoryInfo", "SERVERNAME"));
        selectQuery.addSelectColumn(Column.getColumn("ActiveDirectoryInfo", "SECONDARYSERVERNAME"));
        selectQuery.addSelectColumn(Column.getColumn("ActiveDirectoryInfo", "USERNAME"));
        selectQuery.addSelectColumn(Column.getColumn("Ptrx_ActiveDirectoryInfo", "AUTHENTICATION"));
        // The data set is closed by try-with-resources, but query errors are not caught and reach
        // the caller.
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(selectQuery)) {
            int i = 0;
            while (dataSet.next()) {
                resultHashTable.put("DOMAIN" + i, valueOrEmpty(dataSet.getString(1)));
                resultHashTable.put("DOMAINCONTROLLER" + i, valueOrEmpty(dataSet.getString(2)));
                resultHashTable.put("SECONDARYDOMAINCONTROLLER" + i, valueOrEmpty(dataSet.getString(3)));
                resultHashTable.put("USERNAME" + i, valueOrEmpty(dataSet.getString(4)));
                resultHashTable.put("CONNECTIONMODE" + i, valueOrEmpty(dataSet.getString(5)));
                ++i;
            }
        }
        return resultHashTable;
    }

    /** Hashtable takes no null, so a value not set is kept as "". */
    private static String valueOrEmpty(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * Lists the accounts of the PCI certificate list view as RNAME<i>, ANAME<i>, RID<i>, AID<i>
     * and RTYPE<i> from i = 0, in the view's row order. Returns null when the query fails, so
     * callers must check before reading.
     */
    public static Hashtable getCertificateAccounts() {
        final SelectQuery certificateListViewSQLQuery = CertificateListPciReportView.getCertificateListViewSQLQuery();
        final Hashtable resultHashTable = new Hashtable<>();
        try (final SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
             final DataSet dataSet = selectQueryUtil.execute(certificateListViewSQLQuery)) {
            int index = 0;
            while (dataSet.next()) {
                // Positions in the view: 1 account name, 2 resource name, 3 resource type, 4
                // account ID, 5 resource ID.
                final String accountName = dataSet.getString(1);
                final Long resourceId = dataSet.getLong(5);
                final Long accountId = dataSet.getLong(4);
                final String resourceName = dataSet.getString(2);
                final String resourceType = dataSet.getString(3);
                resultHashTable.put("RNAME" + index, resourceName);
                resultHashTable.put("ANAME" + index, accountName);
                resultHashTable.put("RID" + index, resourceId);
                resultHashTable.put("AID" + index, accountId);
                resultHashTable.put("RTYPE" + index, resourceType);
                ++index;
            }
        }
        catch (Exception exception) {
            PMPReportUtils.log.log(Level.FINEST, exception.getMessage(), exception);
            return null;
        }
        return resultHashTable;
    }

    /**
     * Builds comma-separated user lists for one account under READONLY, READWRITE and MANAGE. Each
     * level comes from getAccountSharedUsers as full names, not IDs. The list from
     * PMPNotificationUtils.getSuperAdminUserIds() is filtered out of each level and then appended
     * to the manage list. Empty lists become the localised 'no users' message, while a failure
     * writes the fixed English 'No users available' to all three keys.
     */
    public static Hashtable getUsersByPermission(final Long accId, final Long resId) throws Exception {
        final Hashtable hash = new Hashtable<>();
        try {
            // resId is passed on, but the five-argument getAccountSharedUsers resolves access from
            // the account alone.
            ArrayList readOnlyUsers = getAccountSharedUsers(accId, resId, "readonly", false, false);
            ArrayList readWriteUsers = getAccountSharedUsers(accId, resId, "readwrite", false, false);
            ArrayList completeUsers = getAccountSharedUsers(accId, resId, "complete", false, false);
            final ArrayList superAdminUsers = PMPNotificationUtils.getSuperAdminUserIds();
            readOnlyUsers = PMPNotificationUtils.getFilterdArrayList(readOnlyUsers, superAdminUsers);
            readWriteUsers = PMPNotificationUtils.getFilterdArrayList(readWriteUsers, superAdminUsers);
            completeUsers = PMPNotificationUtils.getFilterdArrayList(completeUsers, superAdminUsers);
            completeUsers.addAll(superAdminUsers);
            String viewUsers = "";
            String viewModifyUsers = "";
            String manageUsers = "";
            final int readOnlyUsersSize = readOnlyUsers.size();
            for (int k = 0; k < readOnlyUsersSize; ++k) {
                // The first element is added as is and later ones are prefixed with ' , ', so [A,
                // B, C] gives 'A , B , C'.
                if (k == 0) {
                    viewUsers += readOnlyUsers.get(k);
                }
                else {
                    viewUsers = viewUsers + " , " + readOnlyUsers.get(k);
                }
            }
            final int readWriteUsersSize = readWriteUsers.size();
            for (int k = 0; k < readWriteUsersSize; ++k) {
                if (k == 0) {
                    viewModifyUsers += readWriteUsers.get(k);
                }
                else {
                    viewModifyUsers = viewModifyUsers + " , " + readWriteUsers.get(k);
                }
            }
            // count ends equal to completeUsers.size(), so the manage list falls back to the
            // message exactly when it is empty, matching the size tests of the other two lists.
            int count = 0;
            for (int completeUsersSize = completeUsers.size(), k = 0; k < completeUsersSize; ++k, ++count) {
                if (k == 0) {
                    manageUsers += completeUsers.get(k);
                }
                else {
                    manageUsers = manageUsers + " , " + completeUsers.get(k);
                }
            }
            if (readWriteUsersSize == 0) {
                viewModifyUsers = I18NUserUtil.getMsg("java.PMPReportUtils.No_users_available");
            }
            if (readOnlyUsersSize == 0) {
                viewUsers = I18NUserUtil.getMsg("java.PMPReportUtils.No_users_available");
            }
            if (count == 0) {
                manageUsers = I18NUserUtil.getMsg("java.PMPReportUtils.No_users_available");
            }
            hash.put("READONLY", viewUsers);
            hash.put("READWRITE", viewModifyUsers);
            hash.put("MANAGE", manageUsers);
        }
        catch (Exception exc) {
            PMPReportUtils.log.log(Level.FINEST, exc.getMessage(), exc);
            hash.put("READONLY", "No users available");
            hash.put("READWRITE", "No users available");
            hash.put("MANAGE", "No users available");
        }
        return hash;
    }

    /**
     * True when the stored PASSWORD value of the account is shorter than 7 characters, measured in
     * SQL with LEN on SQL Server and LENGTH elsewhere. The value measured is the column as stored
     * in Ptrx_PassBasedAuthen, which isAccountConnectedRemotely decrypts before use. No matching
     * row, or any error, gives false.
     */
    public static boolean isPasswordLengthBelowLimit(Long accountId) {
        String sqlLengthFunction = PersistenceHandler.isMSSQL ? "LEN" : "LENGTH";
        SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"));
        // The joins reach the account through its PASSWDID and then its resource and
        // resource-system rows, so the ACCOUNTID criterion can select the password.
        selectQuery.addJoin(new Join(new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID"), Column.getColumn("Ptrx_Account", "PASSWDID"), 0), 2));
        selectQuery.addJoin(new Join(new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
        selectQuery.addJoin(new Join(new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
        selectQuery.addJoin(new Join(new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2));
        Column passwordCol = Column.createFunction(sqlLengthFunction, new Object[]{Column.getColumn("Ptrx_PassBasedAuthen", "PASSWORD")});
        // Typed java.sql.Types.BIGINT (-5) so getLong reads the length directly.
        passwordCol.setType(-5);
        passwordCol.setColumnAlias("LENGTH");
        selectQuery.addSelectColumn(passwordCol);
        Criteria passLenCriteria = new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0);
        selectQuery.setCriteria(passLenCriteria);
        boolean flag = false;
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(selectQuery, true)) {
            while (dataSet.next()) {
                long passLen = dataSet.getLong(1);
                // Any row under 7 sets the flag; rows of 7 or more never clear it.
                if (passLen < 7) {
                    flag = true;
                }
            }
        } catch (Exception exp) {
            log.log(Level.FINEST, exp.getMessage(), exp);
        }
        return flag;
    }

    /**
     * Starts true and turns false once the grouped query returns any row, meaning a
     * Ptrx_PasswordHistory entry of the account passes the TIMESTAMP comparison against timeStamp,
     * given as 'yyyy-MM-dd HH:mm:ss'. getPMPPCIViolatedAccCount passes midnight 90 days back. A
     * parse failure or query error leaves true, so that count treats the account as failing the
     * check.
     */
    public static boolean isPasswordNotChangedForDays(Long accountId, String timeStamp) {
        boolean flag = true;
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_PasswordHistory", "Ptrx_PasswordHistory"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_PasswordHistory", "PASSWDID"));
            // MAX(TIMESTAMP) per PASSWDID, typed DATE. Only the presence of a row matters; the
            // value is never read.
            Column col = Column.getColumn("Ptrx_PasswordHistory", "TIMESTAMP").maximum();
            col.setType(91);
            col.setColumnAlias("time");
            selectQuery.addSelectColumn(col);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = sdf.parse(timeStamp);
            Criteria criteria = new Criteria(Column.getColumn("Ptrx_PasswordHistory", "TIMESTAMP"), d, 5).and(new Criteria(Column.getColumn("Ptrx_PasswordHistory", "ACCOUNTID"), accountId, 0));
            selectQuery.setCriteria(criteria);
            List<GroupByColumn> groupByColumns = new ArrayList<>();
            groupByColumns.add(new GroupByColumn(Column.getColumn("Ptrx_PasswordHistory", "PASSWDID"), false));
            GroupByClause groupByClause = new GroupByClause(groupByColumns);
            selectQuery.setGroupByClause(groupByClause);
            DataSet dataSet = selectQueryUtil.execute(selectQuery);
            while (dataSet.next()) {
                flag = false;
            }
        } catch (Exception exp) {
            log.log(Level.FINEST, exp.getMessage(), exp);
        }
        return flag;
    }

    /**
     * True when the account's password rule, joined through PASSWDRULEID, has an OLDPASSWDNUM that
     * passes the comparison with 4 under comparator 7. No row, or an error, gives false.
     */
    public static boolean isPasswordHistLessThanFour(Long accountId) {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_PasswordRule", "Ptrx_PasswordRule"));
        selectQuery.addJoin(new Join(new Table("Ptrx_PasswordRule", "Ptrx_PasswordRule"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_PasswordRule", "PASSWDRULEID"), Column.getColumn("Ptrx_Account", "PASSWDRULEID"), 0), 2));
        Column passwordRuleIdCol = Column.getColumn("Ptrx_PasswordRule", "PASSWDRULEID");
        selectQuery.addSelectColumn(passwordRuleIdCol);
        Criteria passHistoryCriteria = new Criteria(Column.getColumn("Ptrx_PasswordRule", "OLDPASSWDNUM"), 4, 7).and(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));
        selectQuery.setCriteria(passHistoryCriteria);
        boolean flag = false;
        try {
            try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(selectQuery, true)) {
                // Reads at most one row: the first row sets the flag and breaks, and an empty
                // result breaks at once.
                while (true) {
                    if (!dataSet.next()) {
                        break;
                    }
                    flag = true;
                    break;
                }
            }
            return flag;
        } catch (Exception exp) {
            log.log(Level.FINEST, exp.getMessage(), exp);
            return false;
        }
    }

    /**
     * Checks whether the stored password has neither a letter or space nor a digit, using database
     * pattern functions on the account's PASSWORD column. On SQL Server PATINDEX must return 0 for
     * both patterns; on PostgreSQL both regexp calls must be false. The first returned row makes
     * the result true. Errors give false.
     */
    public static boolean isNonAlphaNumericPassword(Long accountId) {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"));
        selectQuery.addJoin(new Join(new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID"), Column.getColumn("Ptrx_Account", "PASSWDID"), 0), 2));
        selectQuery.addJoin(new Join(new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
        selectQuery.addJoin(new Join(new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
        selectQuery.addJoin(new Join(new Table("Ptrx_PassBasedAuthen", "Ptrx_PassBasedAuthen"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2));
        Column passwidCol = Column.getColumn("Ptrx_PassBasedAuthen", "PASSWDID");
        selectQuery.addSelectColumn(passwidCol);
        boolean flag = false;
        if (PersistenceHandler.isMSSQL) {
            // PATINDEX returns the 1-based position of the first match and 0 when there is none.
            // '%[a-z A-Z]%' matches a letter or a space, and '%[0-9]%' matches a digit.
            Column patindex = Column.createFunction("PATINDEX", new Object[]{"%[a-z A-Z]%", Column.getColumn("Ptrx_PassBasedAuthen", "PASSWORD")});
            patindex.setType(-5);
            Column patindex2 = Column.createFunction("PATINDEX", new Object[]{"%[0-9]%", Column.getColumn("Ptrx_PassBasedAuthen", "PASSWORD")});
            patindex2.setType(-5);
            Criteria criteria = new Criteria(patindex, 0, 0).and(new Criteria(patindex2, 0, 0)).and(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));
            selectQuery.setCriteria(criteria);
        } else if (PersistenceHandler.isPGSQL) {
            // 'regexp' is the function name handed to the query layer, with the password first and
            // the pattern second. It is typed java.sql.Types.BOOLEAN (16) so it can be compared
            // with false.
            Column regexp1 = Column.createFunction("regexp", new Object[]{Column.getColumn("Ptrx_PassBasedAuthen", "PASSWORD"), "[a-z A-Z]"});
            regexp1.setType(16);
            Column regexp2 = Column.createFunction("regexp", new Object[]{Column.getColumn("Ptrx_PassBasedAuthen", "PASSWORD"), "[0-9]"});
            regexp2.setType(16);
            Criteria criteria2 = new Criteria(regexp1, false, 0).and(new Criteria(regexp2, false, 0)).and(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));
            selectQuery.setCriteria(criteria2);
        }
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(selectQuery, true)) {
            while (true) {
                if (!dataSet.next()) {
                    break;
                }
                flag = true;
                break;
            }
        } catch (Exception exp) {
            log.log(Level.FINEST, exp.getMessage(), exp);
        }
        return flag;
    }

    /**
     * True when the account has no Ptrx_PasswordHistory row at all. The history table is joined on
     * ACCOUNTID, and the criterion keeps only rows where the joined PASSWDID is null, which is how
     * a missing history shows in the joined result.
     */
    public static boolean isPasswordNeverChanged(Long accountId) {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_Account", "Ptrx_Account"));
        selectQuery.addJoin(new Join(new Table("Ptrx_Account", "Ptrx_Account"), new Table("Ptrx_PasswordHistory", "Ptrx_PasswordHistory"), new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_PasswordHistory", "ACCOUNTID"), 0), 1));
        selectQuery.addJoin(new Join(new Table("Ptrx_Account", "Ptrx_Account"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1));
        selectQuery.addJoin(new Join(new Table("Ptrx_Account", "Ptrx_Account"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
        selectQuery.addJoin(new Join(new Table("Ptrx_Account", "Ptrx_Account"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2));
        Column resourceidCol = Column.getColumn("Ptrx_Account", "ACCOUNTID");
        selectQuery.addSelectColumn(resourceidCol);
        Criteria passwordChangedCriteria = new Criteria(Column.getColumn("Ptrx_PasswordHistory", "PASSWDID"), null, 0).and(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));
        selectQuery.setCriteria(passwordChangedCriteria);
        boolean flag = false;
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(selectQuery, true)) {
            while (true) {
                if (!dataSet.next()) {
                    break;
                }
                flag = true;
                break;
            }
        } catch (Exception exp) {
            log.log(Level.FINEST, exp.getMessage(), exp);
        }
        return flag;
    }

    /**
     * Whether the account's password is reset over an encrypted channel: its remote password reset
     * uses SSH or SSL prompts, as in the PCI report's list of accounts whose passwords change
     * securely (requirements 2.3 and 8.4). False otherwise and on errors.
     */
    public static boolean isPasswordChangedSecurely(Long accountId) {
        SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_ResourceSync", "Ptrx_ResourceSync"));
        selectQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceSync", "ACCOUNTID"));
        // 'ssh' is compared with PROTOCOL and 'SSL' with PROMPTS, each in the case written here.
        // The account filter is ANDed around the OR.
        Criteria secureCriteria = new Criteria(Column.getColumn("Ptrx_ResourceSync", "PROTOCOL"), "ssh", 0).or(new Criteria(Column.getColumn("Ptrx_ResourceSync", "PROMPTS"), "SSL", 0));
        selectQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceSync", "ACCOUNTID"), accountId, 0).and(secureCriteria));
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(selectQuery, true)) {
            // next() is true on the first matching row. Returning inside the try still closes both
            // the data set and SelectQueryUtil.
            return dataSet.next();
        } catch (Exception exp) {
            log.log(Level.FINEST, exp.getMessage(), exp);
        }
        return false;
    }

    /**
     * Lists the accounts of one resource that userId can see, using PasswordHandler's per-user
     * password query as the derived table Ptrx_Pwds. Returns accName<i>, accType<i> (the
     * PTRX_ATYPE column) and accId<i> from i = 0, sorted by resource name and then account name.
     * Empty when resourceId is null or 0; null when the query fails.
     */
    public static Hashtable getUserResAccDetails(Long userId, Long resourceId) throws Exception {
        Hashtable resultHashMap = new Hashtable<String, Object>();
        SelectQuery finalQuery = null;
        DataSet dataSet = null;
        // The early return covers both null and 0, so neither reaches the query.
        if (resourceId == null || resourceId == 0) {
        	return resultHashMap;
        }

            String derivedTableName = "Ptrx_Pwds";

            SelectQuery subQuery = PasswordHandler.getComputedSelectQuery(userId, false);

            List<GroupByColumn> subQueryGroupByList = new ArrayList<GroupByColumn>();
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "DOMAINNAME"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_PWD"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C1"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C2"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C3"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C4"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C5"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C6"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C7"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C8"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C9"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C10"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C11"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C12"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C13"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C14"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C15"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C16"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C17"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C18"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C19"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C20"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C21"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C22"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C23"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C24"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A1"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A2"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A3"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A4"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A5"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A6"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A7"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A8"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A9"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A10"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A11"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A12"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A13"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A14"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A15"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A16"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A17"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A18"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A19"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A20"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A21"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A22"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A23"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A24"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"), false));
            if (FeatureEditionMapper.isRAMOnly()){
                subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "CONNECTION_TYPE"), false));
            }
            subQuery.setGroupByClause(new GroupByClause(subQueryGroupByList));

            subQuery.setCriteria(new Criteria(Column.getColumn(derivedTableName, "PTRX_RID"),resourceId, 0).and(new Criteria(Column.getColumn(derivedTableName, "PTRX_AID"), null, 1)));

            derivedTableName = "GROUPPASSWORDS";
            // The outer query wraps the grouped rows as GROUPPASSWORDS and groups again on the
            // columns it shows, so each account of the resource appears once.
            finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RID"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_AID"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DESC"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "DOMAINNAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"));
            // The outer query selects an empty DUMMY_COL aliased PTRX_PWD, so no password value
            // leaves the query while later columns keep their positions: 2 account ID, 6 account
            // name, 8 access type.
            Column ptrxPwdDummyColumn = Column.createFunction("DUMMY_COL", new Object[]{""});
            ptrxPwdDummyColumn.setType(1);
            ptrxPwdDummyColumn.setColumnAlias("PTRX_PWD");
            finalQuery.addSelectColumn(ptrxPwdDummyColumn);
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"));

            List<GroupByColumn> groupByList = new ArrayList<GroupByColumn>();
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "DOMAINNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
            finalQuery.setGroupByClause(new GroupByClause(groupByList));

            List<SortColumn> orderByList = new ArrayList<SortColumn>();
            orderByList.add(new SortColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), true, false, null));
            orderByList.add(new SortColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), true, false, null));
            finalQuery.addSortColumns(orderByList);

            try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
                dataSet = selectQueryUtil.execute(finalQuery);
                String accountName = null;
                String accountType = null;
                Long accId = null;
                int index = 0;
                while (dataSet.next()) {
                    accountName = dataSet.getString(6);
                    accountType = dataSet.getString(8);
                    accId = (Long) dataSet.getLong(2);
                    resultHashMap.put("accName" + index, accountName);
                    resultHashMap.put("accType" + index, accountType);
                    resultHashMap.put("accId" + index, accId);
                    index++;
                }
            } catch (Exception ex) {
                log.log(Level.FINEST, ex.getMessage(), ex);
                return null;
            }
        return resultHashMap;
    }
    
    /**
     * Same query as getUserResAccDetails, but for the resId request parameter and the requesting
     * user. Returns a JSON object that maps each account ID, as a string, to its account name. A
     * missing resId gives an empty object; a non-numeric one throws inside the try and also
     * returns the empty object.
     */
    public static JSONObject getResAccJson(HttpServletRequest request){
        String resourceIdStr = request.getParameter("resId");
        Long userId = PersistenceHandler.getUserId(request);
        JSONObject manageResourceAccountJson = new JSONObject();
        if (resourceIdStr == null) {
            return manageResourceAccountJson;
        }
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
            String derivedTableName = "Ptrx_Pwds";
            SelectQuery subQuery = PasswordHandler.getComputedSelectQuery(userId, false);
            List<GroupByColumn> subQueryGroupByList = new ArrayList<GroupByColumn>();
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "DOMAINNAME"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_PWD"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C1"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C2"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C3"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C4"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C5"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C6"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C7"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C8"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C9"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C10"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C11"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C12"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C13"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C14"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C15"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C16"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C17"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C18"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C19"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C20"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C21"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C22"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C23"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C24"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A1"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A2"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A3"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A4"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A5"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A6"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A7"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A8"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A9"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A10"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A11"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A12"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A13"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A14"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A15"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A16"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A17"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A18"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A19"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A20"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A21"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A22"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A23"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A24"), false));
            subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"), false));
            subQuery.setGroupByClause(new GroupByClause(subQueryGroupByList));
            subQuery.setCriteria(new Criteria(Column.getColumn(derivedTableName, "PTRX_RID"), Long.parseLong(resourceIdStr), 0).and(new Criteria(Column.getColumn(derivedTableName, "PTRX_AID"), null, 1)));
            derivedTableName = "GROUPPASSWORDS";
            SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RID"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_AID"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DESC"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "DOMAINNAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"));
            Column dummyPasswordColumn = Column.createFunction("DUMMY_COL", new Object[]{""});
            // Here the dummy column's type is set with setDataType("CHAR"), where
            // getUserResAccDetails uses setType(1).
            dummyPasswordColumn.setDataType("CHAR");
            dummyPasswordColumn.setColumnAlias("PTRX_PWD");
            finalQuery.addSelectColumn(dummyPasswordColumn);
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"));
            List<GroupByColumn> groupByList = new ArrayList<GroupByColumn>();
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "DOMAINNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
            finalQuery.setGroupByClause(new GroupByClause(groupByList));
            finalQuery.addSortColumn(new SortColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), true, false, null));
            try (DataSet dataSet = selectQueryUtil.execute(finalQuery)) {
                while (dataSet.next()) {
                    // Column 2 is the account ID and column 6 the account name. A repeated ID
                    // simply overwrites its entry.
                    manageResourceAccountJson.put(dataSet.getString(2), dataSet.getString(6));
                }
            }
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
            return manageResourceAccountJson;
        }
        return manageResourceAccountJson;
    }

	/**
	 * Counts the rows of a client table view by building its ViewContext with a new HttpReqWrapper
	 * and reading the total from its TableNavigatorModel. Returns 0 on any failure. That includes
	 * a view whose model is not a TableViewModel, or whose table model is not a
	 * TableNavigatorModel, since the casts throw inside the try.
	 */
	public static long getViewRowCount(String viewname)
	{
		try{
			HttpServletRequest req = new HttpReqWrapper("dummy");
			
			ViewContext viewContext = ViewContext.getViewContext(viewname, req);
			TableViewModel viewModel = (TableViewModel)viewContext.getViewModel(false);

			TableNavigatorModel t = (TableNavigatorModel)viewModel.getTableModel();
			return t.getTotalRecordsCount();
		}
		catch(Exception e)
		{
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return (new Long(0)).longValue();
	}

	/**
	 * Counts the accounts of the PCI account list that fail at least one check: never changed, no
	 * letters and no digits, the history rule against 4, no history entry passing the 90-day
	 * cutoff, stored length under 7, or no SSH or SSL reset. Each account costs six separate
	 * queries, run while the outer data set is still open. An error stops the scan and returns the
	 * count reached so far.
	 */
	public static int getPMPPCIViolatedAccCount() 
	{
	// The PCI account list query supplies the accounts; its rows drive the six per-account checks
	// below.
	SelectQuery accountListForPCIViewSQLQuery = AccountListForPCIQuery.getAccountListForPCIViewSQLQuery();
		   
		Calendar today = Calendar.getInstance();
        Calendar previousDate = (Calendar) today.clone();
        // The cutoff is 90 days before now, truncated to midnight by formatting only the date and
        // appending ' 00:00:00', the format isPasswordNotChangedForDays parses.
        previousDate.add(Calendar.DAY_OF_YEAR,-90);

        SimpleDateFormat outputFormat = new SimpleDateFormat ("yyyy-MM-dd");
        String startDate = outputFormat.format(previousDate.getTime());
        outputFormat.format(today.getTime());
        
        startDate = startDate + " 00:00:00";
        
		int violatedAccountsIds = 0;
		
		try(
				SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
				DataSet dataSet = selectQueryUtil.execute(accountListForPCIViewSQLQuery);

				)
		{
			while (dataSet.next())
			{
				// Column 2 of the PCI account list query is the account ID.
				Long accountId = (Long)dataSet.getLong(2);
				boolean PasswordNeverChanged = isPasswordNeverChanged(accountId);
				boolean nonAlphaNumericPassword = isNonAlphaNumericPassword(accountId);
	            boolean histCount	= isPasswordHistLessThanFour(accountId);
	            boolean passChangedDays = isPasswordNotChangedForDays(accountId, startDate);
	            boolean passLength = isPasswordLengthBelowLimit(accountId);
	            boolean passOverWrite = isPasswordChangedSecurely(accountId);
	            // isPasswordChangedSecurely is negated: an account reset over SSH or SSL passes
	            // that check, and every other account counts as failing it.
	            if ( PasswordNeverChanged || nonAlphaNumericPassword || histCount || passChangedDays || passLength || !passOverWrite)
	            {
	            	violatedAccountsIds = violatedAccountsIds+1;
	            }
	            
				
			}
		}

		catch(Exception exception) {
			log.log(Level.FINEST, exception.getMessage(), exception);
			}

		return violatedAccountsIds;
	}

	/**
	 * Returns the latest audit LASTACCESSEDTIME among rows whose RESOURCENAME matches policyName
	 * followed by ' (Password Policy)' under LIKE, formatted as in getPMPUserDetails. MAX without
	 * a GROUP BY always gives one row, whose value is null when nothing matched. The localised
	 * 'NA' text is kept in that case, and also on a query failure.
	 */
	public static String getPolicyLastChangedTime(String policyName) throws Exception {

		String auditTableName = MSPUtil.getAuditTableName();
		Table baseTable = new Table(auditTableName,auditTableName);

		SelectQuery query = new SelectQueryImpl(baseTable);

		Column lastAccessedTime = Column.getColumn(auditTableName,"LASTACCESSEDTIME").maximum();
		lastAccessedTime.setType(Types.DATE);

		query.addSelectColumn(lastAccessedTime);

		query.setCriteria(new Criteria(Column.getColumn(auditTableName,"RESOURCENAME"), policyName+" (Password Policy)", QueryConstants.LIKE));

		String time = I18NUserUtil.getMsg("java.AddAccountAction.NA"); // Default
		try(
				SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
				DataSet dataSet = selectQueryUtil.execute(query);

				)
		{

			while(dataSet.next()) {

				Timestamp timeStamp = dataSet.getResultSetAdapter().getTimestamp(1);
				if(timeStamp !=null) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");			
					time = dateFormat.format(timeStamp);
				}
			}
		}

		catch(Exception e) {		
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return time;
	}
	
	/**
	 * Lists each user with a role: the full name under USERNAME<i> and the role name translated
	 * into the logged-in user's language under ROLE<i>, from i = 0. A user with several authorised
	 * roles appears once per role. Select columns are added only for SQL Server and PostgreSQL,
	 * each building the full name differently.
	 */
	public static Hashtable getPMPUserWithRole() throws Exception
	{
		Hashtable resultHashTable = new Hashtable();
		String loginUserName = null;
	if(PasstrixliteUtil.isCredentialAvailable()){	
		loginUserName = PasstrixliteUtil.getLoginName();
	}
		String languageId = I18NUtil.getLanguageId(loginUserName);
		
		Table baseTable = new Table("AaaLogin", "AaaLogin");

		SelectQuery query = new SelectQueryImpl(baseTable);

		query.addJoin(new Join(baseTable, new Table("AaaAccount", "AaaAccount"),new Criteria(Column.getColumn("AaaLogin","LOGIN_ID"), Column.getColumn("AaaAccount","LOGIN_ID"),QueryConstants.EQUAL) ,Join.INNER_JOIN));

		query.addJoin(new Join(baseTable, new Table("AaaAuthorizedRole","AaaAuthorizedRole"),new Criteria(Column.getColumn("AaaAccount","ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole","ACCOUNT_ID"),QueryConstants.EQUAL) ,Join.INNER_JOIN));

		query.addJoin(new Join(baseTable, new Table("AaaRole","AaaRole"),new Criteria(Column.getColumn("AaaAuthorizedRole","ROLE_ID"), Column.getColumn("AaaRole","ROLE_ID"),QueryConstants.EQUAL) ,Join.INNER_JOIN));

		query.addJoin(new Join(baseTable, new Table("AaaUser","AaaUser"),new Criteria(Column.getColumn("AaaLogin","USER_ID"), Column.getColumn("AaaUser","USER_ID"),QueryConstants.EQUAL) ,Join.INNER_JOIN));
		
		// Roles are matched to Ptrx_LanguageMapping by role NAME equal to BASELANGUAGE, with inner
		// joins, and filtered to the current language ID. A role with no mapping for that language
		// therefore removes its users from the list.
		query.addJoin(new Join(baseTable, new Table("Ptrx_LanguageMapping","Ptrx_LanguageMapping"),new Criteria(Column.getColumn("AaaRole","NAME"), Column.getColumn("Ptrx_LanguageMapping","BASELANGUAGE"),QueryConstants.EQUAL) ,Join.INNER_JOIN));
		
		
		if(PersistenceHandler.isMSSQL){
			
			// SQL Server builds ISNULL(MIDDLE_NAME, FIRST_NAME) + ' ' + ISNULL(LAST_NAME, '').
			// With first 'A', no middle name and last 'B' this gives 'A B'. With a middle name 'M'
			// it gives 'M B', because the middle name replaces the first.
			Column firstNameCol = Column.createFunction("ISNULL", new Object[] {Column.getColumn("AaaUser", "MIDDLE_NAME"),Column.getColumn("AaaUser", "FIRST_NAME") });
			firstNameCol.setType(Types.CHAR);
			Column middleColumn = Column.createOperation(Operation.operationType.ADD, firstNameCol, " ");
			middleColumn.setType(Types.CHAR);
			
			Column fullNameCol = Column.createFunction("ISNULL", new Object[] {Column.getColumn("AaaUser", "LAST_NAME"),"" });
			fullNameCol.setType(Types.CHAR);			
			Column column = Column.createOperation(Operation.operationType.ADD, middleColumn, fullNameCol);		
			column.setType(Types.BIGINT);
			column.setColumnAlias("FULLNAME");
			query.addSelectColumn(column);
			query.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE","ROLE"));
		}
		else if(PersistenceHandler.isPGSQL){
		
			Column middleColumn=Column.createFunction("COALESCE",new Object[]{Column.getColumn("AaaUser","MIDDLE_NAME"),Column.getColumn("AaaUser","FIRST_NAME")});
			middleColumn.setType(Types.CHAR);
		
			// PostgreSQL builds CONCAT_WS(' ', COALESCE(MIDDLE_NAME, FIRST_NAME), LAST_NAME).
			// CONCAT_WS skips null arguments, so a missing last name leaves no trailing space.
			Column column = Column.createFunction("CONCAT_WS",new Object[]{" ",middleColumn,Column.getColumn("AaaUser","LAST_NAME")});
			column.setType(Types.CHAR);
			column.setColumnAlias("FULLNAME");
			query.addSelectColumn(column);
			query.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE","ROLE"));
		}
		
		
		// The language ID is compared as the string I18NUtil.getLanguageId returned; it is not
		// parsed to a number here.
		Criteria langCriteria = new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId,QueryConstants.EQUAL);

		query.setCriteria(langCriteria);
		
		
		try(
				SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
				DataSet dataSet = selectQueryUtil.execute(query);

				)
			{
			int index = 0;
			while (dataSet.next())
			{
				// Column 1 is the FULLNAME expression, stored under USERNAME<i>, and column 2 the
				// translated role.
				String userName = dataSet.getString(1);
				String roleName = dataSet.getString(2);

				resultHashTable.put("USERNAME"+index, userName);
				resultHashTable.put("ROLE"+index, roleName);
				index ++;
			}
		}

		catch(Exception exception) {
			log.log(Level.FINEST, exception.getMessage(), exception);
		}
		
		return resultHashTable;
	}
	
	/**
	 * Stores the PASSINTEGRITY flag in Ptrx_PasswordCheck. Every existing row is updated (the
	 * update has no criteria), or one row is inserted into an empty table. When the flag is true
	 * it also starts a run: a schedule named IntegrityCheck_ plus the current milliseconds, on the
	 * PMPDemandCheckFlow workflow, mapped to the logged-in user. Failures are logged and
	 * swallowed.
	 */
	public static void setIntegrityCheck(boolean passIntegrity) throws Exception{
		try{
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_PasswordCheck", null);
			if(dataObj.containsTable("Ptrx_PasswordCheck")){  
			    UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_PasswordCheck");
				query.setUpdateColumn("PASSINTEGRITY", passIntegrity);
				PersistenceHandler.persistence.update(query);
				
			}else{                                            
				DataObject dobj = PersistenceHandler.getNewDO();
				Row actionRow2 = new Row("Ptrx_PasswordCheck");
				actionRow2.set("PASSINTEGRITY",passIntegrity);
				dobj.addRow(actionRow2);
				PersistenceHandler.persistence.update(dobj);			
			}
			
			if(passIntegrity){
				ScheduleUtil util = new ScheduleUtil();
				ScheduleContext shC = util.constructScheduleContext();
               	// The millisecond suffix keeps every on-demand schedule name distinct, for example
               	// IntegrityCheck_12345.
               	String schName = "IntegrityCheck_"+System.currentTimeMillis();
			    shC.setScheduleName(schName);
			    shC.setWorkFlowName("PMPDemandCheckFlow");
			    Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC);
				// The key stored with the user mapping is INTEGRITYCHECK, or INTEGRITYCHECK_<org
				// ID> in MSP mode, so organisation 7 gives INTEGRITYCHECK_7.
				String schedulekey = "INTEGRITYCHECK";
				if(MSPUtil.isMSPEnabled){
				    String orgId = MSPUtil.getOrgIdFromThreadLocal();
					schedulekey = "INTEGRITYCHECK_"+orgId;
				}
				Long loginUserId = PersistenceHandler.getUserId(PasstrixliteUtil.getLoginName());
				AuditUtils.addScheduleUserMapping(instanceID,loginUserId,schedulekey);
			}

		} catch(Exception e){
			log.log(Level.FINEST, e.getMessage(), e);
		}
	}
	
	/**
	 * Reads PASSINTEGRITY from the Ptrx_PasswordCheck row; false when the table is empty or on
	 * error. A null column fails the unboxing to boolean and also ends as false through the catch.
	 */
	public static Boolean getIntegrityCheckStatus() throws Exception
	{
		try{
			boolean isCheckEnabled = false;
			new Column("Ptrx_PasswordCheck", "DEMANDID");

			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_PasswordCheck", null);
			if(dataObj.containsTable("Ptrx_PasswordCheck"))  {
				Row rw = dataObj.getRow("Ptrx_PasswordCheck");
				isCheckEnabled =(Boolean)rw.get("PASSINTEGRITY");	
			}
			return isCheckEnabled;
		} catch(Exception e){
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return false;
	}

	/**
	 * Clears PASSINTEGRITY on every Ptrx_PasswordCheck row without touching any schedule. An empty
	 * table stays empty, and getIntegrityCheckStatus returns false in both cases.
	 */
	public static void resetIntegrityCheck() {
		try{
			boolean passIntegrity = false;
			new Column("Ptrx_PasswordCheck", "DEMANDID");

			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_PasswordCheck", null);
			if(dataObj.containsTable("Ptrx_PasswordCheck"))  {
				UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_PasswordCheck");
				query.setUpdateColumn("PASSINTEGRITY", passIntegrity);
				PersistenceHandler.persistence.update(query);
			}
		} catch(Exception e){
			log.log(Level.FINEST, e.getMessage(), e);
		}
	}	
	
	/**
	 * Tests whether the device behind an account can be reached for password reset. It builds the
	 * properties a RemotePasswordReset handler takes, with the current decrypted password as both
	 * old and new value, picks the handler for the sync type and asks isDeviceAvailable. Platform
	 * rules return false first. Gateway-mapped resources return true without contacting the
	 * device, a 'sap' resource whose dependency files are missing returns true, and any error
	 * returns false.
	 */
	public static boolean isAccountConnectedRemotely(Long accId) throws Exception{
		boolean isDeviceAvailable=false;
		try{
				Long rId=PMPNotificationUtils.getResourceId(accId);
				String resType=PersistenceHandler.getOSType(rId);
				String syncType = ResourceUtils.getSyncType(resType);
				String account=null;
				String password=null;
				Long osId=PersistenceHandler.getOsId(resType);		
				DataObject accData=PersistenceHandler.getPassWordDetails(accId);
				if(accData.containsTable("Ptrx_Account")){
					Row accDataRow=accData.getFirstRow("Ptrx_Account");
					account=(String)accDataRow.get("LOGINNAME");
				}
				if(accData.containsTable("Ptrx_PassBasedAuthen")){
					Row passRow=accData.getFirstRow("Ptrx_PassBasedAuthen");
					password=(String)passRow.get("PASSWORD");
					// The stored password is decrypted so the handler receives the plain value.
					password = PasstrixCryptoUtil.decrypt(password);
				}
				String dnsName=PersistenceHandler.getDNSName(rId);
				String hostName=PersistenceHandler.getResourceName(rId);
				// Properties rejects null values. An account without a password row (password
				// null), a null DNS name or a null sync type therefore throws here, and the method
				// returns false through its catch.
				Properties resetMap=new Properties();
				resetMap.put("RESOURCEID",rId);
				resetMap.put("ACCOUNTID",accId);
				// Old and new password are the same value, and the map is only handed to
				// isDeviceAvailable below.
				resetMap.put("OLDPASSWORD",password);
				resetMap.put("NEWPASSWORD",password);
				resetMap.put("SYNCTYPE",syncType);
				resetMap.put("RESOURCENAME",hostName);
				resetMap.put("DNSNAME",dnsName);
				resetMap.put("ACCOUNTNAME",account);
				resetMap.put("OSTYPE",resType);
				resetMap.put("OSID",osId);
				resetMap.put("NOTES","");
				resetMap.put("LOGINNAME","");
				resetMap.put("IPADDRESS","");
				resetMap.put("RESOURCEDETAILS", ResourceUtils.getResourceDetails(rId,(byte)0));
				// DOMAINNAME is taken from the first Ptrx_ResourceSync row of the resource, and
				// added only when set because Properties would reject null.
				Criteria crit=new Criteria(new Column("Ptrx_ResourceSync","RESOURCEID"),rId,QueryConstants.EQUAL);
				DataObject dObj=PersistenceHandler.getObjects("Ptrx_ResourceSync",crit);
				if(dObj.containsTable("Ptrx_ResourceSync")){
					String domainName=(String)dObj.getFirstValue("Ptrx_ResourceSync","DOMAINNAME");
					if(domainName!=null){
						resetMap.put("DOMAINNAME",domainName);
					}
				}
		
				// The windows, office365 and windowsdomain sync types can only be checked when the
				// server itself runs on Windows. The awsiam sync type is never checked this way.
				if(!ClientUtil.isWindows && "windows".equalsIgnoreCase(syncType)) {
					return false;
				}
				
				if("awsiam".equalsIgnoreCase(syncType)){
					return false;
				}
				if(!ClientUtil.isWindows && "office365".equalsIgnoreCase(syncType)) {
					return false;
				}
				if(!ClientUtil.isWindows &&  "windowsdomain".equalsIgnoreCase(syncType)) {
					return false;
				}	

				//Find out the implementation class with osType.

				String implClassOsName = resType;

				// Except for ResetPlugin and custom CLI sync types, the implementation class is
				// found through the OS name that PasswordResetUtil maps the sync type to. Those
				// two keep the resource's own OS type.
				if(!"ResetPlugin".equals(syncType)) {
					if(!CLICommandsUtil.isCustomCli(syncType)){
						implClassOsName = PasswordResetUtil.getOsNameForGivenSyncType(syncType);
					}
				}
				String implClass = PasswordResetUtil.getResetImplementationClassGivenOsName(implClassOsName, true);
				
				// A missing class is only logged. The literal 'none' ends the check with false,
				// except for custom CLI sync types, which use CustomCLIPasswordReset.
				if(implClass == null || implClass.isEmpty() || "none".equals(implClass)) {
					log.log(Level.INFO,I18NUserUtil.getMsg("java.resetHandler.No_implClass_found"));
				}

				if("none".equals(implClass) && !CLICommandsUtil.isCustomCli(syncType)) {
					return isDeviceAvailable;
				}

		            RemotePasswordReset resetHandler;

		            if(CLICommandsUtil.isCustomCli(syncType)){
		                resetHandler = new CustomCLIPasswordReset();
		            }else {
		            	//sap
		             if("sap".equals(syncType.toLowerCase())) {
		            	 // For the 'sap' sync type, the handler is only built when
		            	 // PasswordResetUtil finds the dependency JARs. Otherwise a severe message
		            	 // is logged and true is returned.
		            	 if(!PasswordResetUtil.isSAPJARAvailable()) {
		            		 log.severe("SAP dependency files missing.");
		            		 return true;
		            	 }
		             }
		            	resetHandler = PasswordResetUtil.getReserHandlerInstance(implClass);
		            }

				if(resetHandler!=null){
						// A resource mapped to an application gateway counts as reachable without
						// calling the handler.
						if(AppGatewayMappingUtils.isResourceMappedwithGateway(rId)){
							isDeviceAvailable=true;
							return isDeviceAvailable;
						}
					isDeviceAvailable=resetHandler.isDeviceAvailable(resetMap);
					return isDeviceAvailable;
								
				}else{
					
					log.log(Level.INFO,I18NUserUtil.getMsg("java.helpdesk.HelpDeskExceptionConstants.ClassNotFound"));
					return false;
				}
		}
		catch(Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return isDeviceAvailable;
	}	
	
/**
 * Decides whether remote password sync can be offered for a resource. It takes an account ID
 * (isAccId true, resolved to its resource) or a resource ID. The checks run in a fixed order and
 * the first one that matches decides. Errors give false.
 */
public static boolean isRemoteSyncAvailable(Long accountId,boolean isAccId) throws Exception{
	
	boolean isRemoteSynAvailable =false;
	
	try{
	Long rId=0l;
	
	if(isAccId){
		rId=PMPNotificationUtils.getResourceId(accountId);
	}
	else {
		rId=accountId;	
	}
	String resType=PersistenceHandler.getOSType(rId);
	String dnsName=PersistenceHandler.getDNSName(rId);
	Properties syncProps = PersistenceHandler.getRemoteSyncDetails(rId);
	String syncType =ResourceUtils.getSyncType(resType);
	String protocol= syncProps.getProperty("PROTOCOL");
	
	// Resource types for which isPMPDefaultSupportedResetPluginAvailable is false are accepted at
	// once, before the DNS name and protocol are looked at.
	if(!PasswordResetUtil.isPMPDefaultSupportedResetPluginAvailable(resType)){
		isRemoteSynAvailable = true;
		return isRemoteSynAvailable;
	}
	// A null or empty DNS name rules out remote sync for every remaining type.
	if((dnsName==null)||(dnsName!=null && dnsName.isEmpty())){ 	//Checking whether the dnsName is empty
		isRemoteSynAvailable = false;
		return isRemoteSynAvailable;
	}
	  	// as400, alom and sap need no protocol check and are accepted here. sap is matched in any
	  	// case; the other two must match exactly.
	  	if(("as400".equals(syncType) || ("alom".equals(syncType)) || ("sap".equalsIgnoreCase(syncType)))){
	    	return true;
	    	}
	    // For other types a missing PROTOCOL is fatal, unless the sync type contains windows or
	    // as400 or equals 'none'.
	    if(protocol==null && syncType.indexOf("windows")==-1 && !"none".equals(syncType) && syncType.indexOf("as400")==-1 && !"none".equals(syncType))
	      {
	    	return false;
	      }
		// Without a gateway mapping, Windows sync types need a Windows server host, and a
		// WindowsDomain resource with no protocol is rejected on a Windows host. With a mapping, a
		// 'none' sync type is rejected.
		if(AppGatewayMappingUtils.isResourceMappedwithGateway(rId)==false){
		if((syncType.indexOf("windows")!=-1) && !ClientUtil.isWindows){
	    	return false;
	    }
	    if("WindowsDomain".equalsIgnoreCase(resType) && (protocol==null) && ClientUtil.isWindows){
	    	 return false;
	    }
		}
		else
	       if("none".equals(syncType)){
	    	   return false;
	         }
		// Gateway-mapped resources follow the gateway's platform. A Windows gateway accepts
		// everything that got this far; a non-Windows gateway rejects sync types containing
		// windows and accepts the rest.
		if(AppGatewayMappingUtils.isResourceMappedwithGateway(rId)){
		   boolean isAGWindows = AppGatewayTaskUtils.isAGWindows(AppGatewayMappingUtils.getGatewayIdMappedWithResource(rId));
		    if (isAGWindows)
		    	return true;
		    if((syncType.indexOf("windows")!=-1) && (isAGWindows==false)){
		    	return false;
		    }
		    if("WindowsDomain".equalsIgnoreCase(resType) && (protocol==null) && (isAGWindows)){
		    	 return false;
		     }
		  	isRemoteSynAvailable=true;
			return true;
		}
	    // Resources without a gateway are decided last by
	    // PasswordResetUtil.isAgentLessResetSupported for their type and sync type.
	    if (PasswordResetUtil.isAgentLessResetSupported(resType, syncType)){ // agentLess reset supported resources
	    	isRemoteSynAvailable = true;
			return true;
	    }
	    isRemoteSynAvailable = false;
    	return isRemoteSynAvailable;
	}
	catch(Exception e){
		log.log(Level.FINEST, e.getMessage(), e);
	}
	return isRemoteSynAvailable;
}

	/**
	 * True for the windows, windowsdomain or linux sync types (any case) when the resource has an
	 * agent port or an agent schedule time on record. Every other sync type, and any error, gives
	 * false.
	 */
	public static boolean isAgentRunning(Long accountId) throws Exception {
		boolean isAgent = false;
	try{		
		Long rId = PMPNotificationUtils.getResourceId(accountId);
		String syncType = PersistenceHandler.getSyncType(rId);
		if("windows".equalsIgnoreCase(syncType) || "windowsdomain".equalsIgnoreCase(syncType)  || "linux".equalsIgnoreCase(syncType)){
			String dnsName = PersistenceHandler.getDNSName(rId);
			String AgentPort = PersistenceHandler.getAgentPort(dnsName,null,rId);
			Long schTime = AgentPasswordResetHandler.getAgentScheduleTime(dnsName,rId);	
			if(schTime!=null || AgentPort!=null){
				isAgent = true;
			}
	
		}
	}
	catch(Exception e){
		log.log(Level.FINEST, e.getMessage(), e);
	}
	return isAgent;
}

	/**
	 * Verifies an account's password through the agent on its host and returns a status word:
	 * 'sync', 'outofsync', 'droppedAgent', 'triggeredviaagent', or 'noconnection' on any error.
	 * With a one-way agent nothing is checked here: unless the agent is disassociated, a
	 * VERIFYPASSWORD operation is started through initiateAgentOperation with the requesting login
	 * name and client IP. Otherwise PMPNotificationUtils.checkSyncViaAgent is asked, and any
	 * result other than '0' means out of sync.
	 */
	public static String isAccountSyncViaAgent(Long accountId,String loginName,String clientIp,boolean isOneWayAgent) throws Exception{
		String isAgentSync = "sync";	
		String account="";
		String pass = "";
	try{
		DataObject accData=PersistenceHandler.getPassWordDetails(accountId);
		if(accData.containsTable("Ptrx_Account")){
			Row accDataRow=accData.getFirstRow("Ptrx_Account");
			account=(String)accDataRow.get("LOGINNAME");
		}
		if(accData.containsTable("Ptrx_PassBasedAuthen")){
			Row passRow=accData.getFirstRow("Ptrx_PassBasedAuthen");
			pass = (String)passRow.get("PASSWORD");
			pass = PasstrixCryptoUtil.decrypt(pass);
		}
		Long resourceId = PMPNotificationUtils.getResourceId(accountId);
		String dnsName = PersistenceHandler.getDNSName(resourceId);		
		if(isOneWayAgent){
			Long agentId = AgentPasswordResetHandler.getAgentIDFromResourceID(resourceId);
			boolean isDisassociated = false;
			if(agentId!=null){
				isDisassociated = AgentUtil.getInstance().isAgentDisassociated(agentId,null);
		    	}
				if(isDisassociated){
				isAgentSync="droppedAgent";
			}else{
			// Properties rejects null values, so a null account name, DNS name, login name or
			// client IP throws here and the result becomes 'noconnection'.
			Properties props = new Properties();
			props.setProperty("Account", account);
			props.setProperty("HostName", dnsName);
			props.setProperty("LoginName", loginName);
			props.setProperty("IpAddress", clientIp);
			PersistenceHandler.initiateAgentOperation(accountId,pass,props,"VERIFYPASSWORD",false);
			isAgentSync="triggeredviaagent";
			}
		}
		else{
		String result = PMPNotificationUtils.checkSyncViaAgent(account,dnsName,pass);
		
		if(!"0".equals(result)){
			isAgentSync = "outofsync";
		  }
		}
		
   }
	catch (Exception e)	{
		log.log(Level.FINEST, e.getMessage(), e);
		isAgentSync = "noconnection";
		}
	return isAgentSync;
	}

    /**
     * Counts the resource's accounts whose PASSWRDSYNCSTATUS is 'InValid' by walking the fetched
     * rows. Errors return 0 without being logged.
     */
    public static int getOutOfSyncPasswords(Long resourceId) {
        try {
            Column col = new Column("Ptrx_Account", "PASSWRDSYNCSTATUS");
            Criteria crit = new Criteria(col, "InValid", 0);

            Column col1 = new Column("Ptrx_Account", "RESOURCEID");
            crit = crit.and(new Criteria(col1, resourceId, 0));

            DataObject accountDO = PersistenceHandler.getObjects("Ptrx_Account", crit);
            Iterator it = accountDO.getRows("Ptrx_Account");
            int noOfPasswords = 0;
            while (it.hasNext()) {
                it.next();
                noOfPasswords++;
            }
            return noOfPasswords;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Same count, limited to the accounts of one resource group as listed for the group's owner by
     * getResGrpAccountId. An empty group builds the ACCOUNTID criterion from an empty array.
     */
    public static int getOutOfSyncPasswords(Long resourceId, Long resourceGroupId) {

        try {
            Long userId = PMPUtils.getGroupOwnerID(resourceGroupId);
            ArrayList accountIds = PMPNotificationUtils.getResGrpAccountId(resourceGroupId, userId);
            Long[] accIds = new Long[accountIds.size()];
            accIds = (Long[]) accountIds.toArray(accIds);
            Column col = new Column("Ptrx_Account", "PASSWRDSYNCSTATUS");
            Criteria crit = new Criteria(col, "InValid", 0);

            Column col1 = new Column("Ptrx_Account", "RESOURCEID");
            crit = crit.and(new Criteria(col1, resourceId, 0));

            Column col2 = new Column("Ptrx_Account", "ACCOUNTID");
            crit = crit.and(new Criteria(col2, accIds, 8));

            DataObject accountDO = PersistenceHandler.getObjects("Ptrx_Account", crit);
            Iterator it = accountDO.getRows("Ptrx_Account");
            int noOfPasswords = 0;
            while (it.hasNext()) {
                it.next();
                noOfPasswords++;
            }
            return noOfPasswords;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Same count across several resource groups. The account IDs of all groups are merged into a
     * set first, so an account in two groups is counted once.
     */
    public static int getOutOfSyncPasswords(Long resourceId, Long[] resourceGroupIds) {

        try {
            ArrayList accountIds = new ArrayList();
            for (Long resourceGroupId : resourceGroupIds) {
                Long userId = PMPUtils.getGroupOwnerID(resourceGroupId);
                accountIds.addAll(PMPNotificationUtils.getResGrpAccountId(resourceGroupId, userId));
            }
            Set<Long> accIdsSet = new HashSet<Long>();
            accIdsSet.addAll(accountIds);
            Long[] accIds = new Long[accIdsSet.size()];
            accIds = accIdsSet.toArray(accIds);
            Column col = new Column("Ptrx_Account", "PASSWRDSYNCSTATUS");
            Criteria crit = new Criteria(col, "InValid", 0);

            Column col1 = new Column("Ptrx_Account", "RESOURCEID");
            crit = crit.and(new Criteria(col1, resourceId, 0));

            Column col2 = new Column("Ptrx_Account", "ACCOUNTID");
            crit = crit.and(new Criteria(col2, accIds, 8));

            DataObject accountDO = PersistenceHandler.getObjects("Ptrx_Account", crit);
            Iterator it = accountDO.getRows("Ptrx_Account");
            int noOfPasswords = 0;
            while (it.hasNext()) {
                it.next();
                noOfPasswords++;
            }
            return noOfPasswords;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Distinct LOGINNAMEs of the resource's 'InValid' accounts, in fetch order; an empty list on
     * error. The contains check keeps a login name once when several accounts share it.
     */
    public static ArrayList getOutOfSyncAccountName(Long resourceId) {
        ArrayList outOfSyncAccountList = new ArrayList();
        try {
            Column col = new Column("Ptrx_Account", "PASSWRDSYNCSTATUS");
            Criteria crit = new Criteria(col, "InValid", 0);

            Column col1 = new Column("Ptrx_Account", "RESOURCEID");
            crit = crit.and(new Criteria(col1, resourceId, 0));

            DataObject accountDO = PersistenceHandler.getObjects("Ptrx_Account", crit);
            Iterator it = accountDO.getRows("Ptrx_Account");
            while (it.hasNext()) {
                Row rw = (Row) it.next();
                String accountName = (String) rw.get("LOGINNAME");
                if(!outOfSyncAccountList.contains(accountName)) {
                    outOfSyncAccountList.add(accountName);
                }
            }
            return outOfSyncAccountList;
        } catch (Exception e) {
        }
        return outOfSyncAccountList;
    }

    /**
     * Distinct LOGINNAMEs of the resource's accounts whose COMPLIANTSTATUS is exactly
     * 'Non-Compliant'; an empty list on error.
     */
    public static ArrayList getPolicyViolatedAccountName(Long resourceId) {
        ArrayList violatedAccountList = new ArrayList();
        try {
            Column col = new Column("Ptrx_Account", "COMPLIANTSTATUS");
            Criteria crit = new Criteria(col, "Non-Compliant", 0);

            Column col1 = new Column("Ptrx_Account", "RESOURCEID");
            crit = crit.and(new Criteria(col1, resourceId, 0));

            DataObject accountDO = PersistenceHandler.getObjects("Ptrx_Account", crit);
            Iterator it = accountDO.getRows("Ptrx_Account");
            while (it.hasNext()) {
                Row rw = (Row) it.next();
                String accountName = (String) rw.get("LOGINNAME");
                if(!violatedAccountList.contains(accountName)) {
                    violatedAccountList.add(accountName);
                }
            }
            return violatedAccountList;
        } catch (Exception e) {
        }
        return violatedAccountList;
    }

    /**
     * Distinct LOGINNAMEs of the resource's accounts whose EXPIRYSTATUS is exactly 'Expired'; an
     * empty list on error.
     */
    public static ArrayList getExpiredAccountName(Long resourceId) {
        ArrayList expiredAccountList = new ArrayList();
        try {
            Column col = new Column("Ptrx_Account", "EXPIRYSTATUS");
            Criteria crit = new Criteria(col, "Expired", 0); // No i18n

            Column col1 = new Column("Ptrx_Account", "RESOURCEID");
            crit = crit.and(new Criteria(col1, resourceId, 0));

            DataObject accountDO = PersistenceHandler.getObjects("Ptrx_Account", crit);
            Iterator it = accountDO.getRows("Ptrx_Account");
            while (it.hasNext()) {
                Row rw = (Row) it.next();
                String accountName = (String) rw.get("LOGINNAME");
                if(!expiredAccountList.contains(accountName)) {
                    expiredAccountList.add(accountName);
                }
            }
            return expiredAccountList;
        } catch (Exception e) {
        }
        return expiredAccountList;
    }

    /**
     * Full names of the users holding accessType on the account. resourceId is passed along but
     * not used by the lookup. This form only adds a catch, since the four-argument form declares
     * Exception.
     */
    public static ArrayList getAccountSharedUsers(Long accountId, Long resourceId, String accessType) {
        ArrayList userNames = new ArrayList();
        try {
            return getAccountSharedUsers(accountId, resourceId, accessType, false);
        } catch (Exception ex) {
            log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return userNames;
    }
    /**
     * isUserName true returns login names instead of full names.
     */
    public static ArrayList getAccountSharedUsers(Long accId, Long resId, String accType, boolean isUserName) throws Exception {
        return getAccountSharedUsers(accId, resId, accType, isUserName, false);
    }
    /**
     * The core lookup. getAccountSharedUserIdsWithAccess gathers every (user, access type, level)
     * triple for the account, and getAccessBasedSharedUsersList reduces them to manage,
     * view/modify and view lists. The list for accType ('readonly', 'readwrite' or 'complete', any
     * case) is returned as IDs, login names or full names. isUserId wins over isUserName, and an
     * unknown accType gives an empty list.
     */
    public static ArrayList getAccountSharedUsers(Long accId, Long resId, String accType, boolean isUserName,boolean isUserId) throws Exception {
        ArrayList userNames = new ArrayList();
        try {
            Hashtable sharedUsers = getAccountSharedUserIdsWithAccess(accId);
            Hashtable sharedUsersList = getAccessBasedSharedUsersList(sharedUsers);
            ArrayList userList = new ArrayList();

            if ("readonly".equalsIgnoreCase(accType)) {
                userList = (ArrayList) sharedUsersList.get("VIEWUSERS");
            } else if ("readwrite".equalsIgnoreCase(accType)) {
                userList = (ArrayList) sharedUsersList.get("VIEWMODIFYUSERS");
            } else if ("complete".equalsIgnoreCase(accType)) {
                userList = (ArrayList) sharedUsersList.get("MANAGEUSERS");
            }

            // If the reduction failed and the key is missing, userList is null and size() throws.
            // The catch then returns the empty list.
            int userListSize = userList.size();

            for (int j = 0; j < userListSize; j++) {
                Long userId = (Long)userList.get(j);
                if(isUserId) {
                    if (!userNames.contains(userId)) {
                        userNames.add(userId);
                    }
                } else {
                    // getPMPUserDetails returns null on failure, so hash.get throws and the catch
                    // returns the names collected so far.
                    Hashtable hash = getPMPUserDetails(userId);
                    String userLoginName = (String) hash.get("USRNAME");
                    String userFullName = (String) hash.get("FNAME");
                    // Names are deduplicated, so two users with the same full name appear once.
                    if (!isUserName) {
                        if (!userNames.contains(userFullName)) {
                            userNames.add(userFullName);
                        }
                    } else {
                        if (!userNames.contains(userLoginName)) {
                            userNames.add(userLoginName);
                        }
                    }
                }
            }
            return userNames;
        } catch (Exception exc) {
            log.log(Level.FINEST, exc.getMessage(), exc);
        }

        return userNames;
    }

    /**
     * Returns the TASKREPORT_ID of the Ptrx_PMPReportTask row for reportType, the last one read if
     * several match, or null when none is found or on error. In MSP mode the ID is also compared
     * with the current organisation's ID range under comparator 14, so each organisation finds its
     * own task.
     */
    public static Long getReportIdFromTask(String reportType) throws Exception {

        try {
            Long taskReportId = null;
            Column col = new Column("Ptrx_PMPReportTask", "TASKREPORT_TYPE");
            Criteria crit = new Criteria(col, reportType, 0);
            if (MSPUtil.isMSPEnabled) {
                Long orgId = null;
                orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
                HashMap<Long, Long[]> orgIdRangeMap = OrganizationUtil.getInstance().getOrganizationIdRange();
                Long[] idRange = orgIdRangeMap.get(orgId);
                Column col1 = new Column("Ptrx_PMPReportTask", "TASKREPORT_ID");
                crit = crit.and(new Criteria(col1, idRange, 14));
            }
            DataObject obj = PersistenceHandler.getObjects("Ptrx_PMPReportTask", crit);
            Iterator iterator = obj.getRows("Ptrx_PMPReportTask");
            Row row;
            while (iterator.hasNext()) {
                row = (Row) iterator.next();
                taskReportId = (Long) row.get("TASKREPORT_ID");
            }
            return taskReportId;
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Describes the out-of-sync report schedule as JSON. On success it holds status 'Success' and
     * the run time as HH:mm. When the calendar lookup also succeeds it adds schType and, for
     * Daily, days = SKIPFREQUENCY + 1 (a skip frequency of 0 means every 1 day), or for MONTHLY
     * the day of month as dom, with schType renamed 'Monthly'. Other schedule types pass through
     * without extra fields. A failed first lookup gives status 'failed'.
     */
    public static JSONObject getIntegrityCheckScheduledTime() throws Exception {
        String time = null;
        Long scheduleID = null;
        JSONObject resultJson = new JSONObject();
        Long instanceID = getReportIdFromTask("OUTOFSYNCREPORT");
        JSONObject taskInstanceDetails = PasstrixAPIFactory.getSchedulerAPI().getScheduleTimeByInstanceID(instanceID);
        if ("Success".equals(taskInstanceDetails.getString("status"))) {
            Timestamp timestamp = (Timestamp) taskInstanceDetails.get("schTime");
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            time = dateFormat.format(timestamp);
            scheduleID = (Long) taskInstanceDetails.get("SCHEDULEID");
            resultJson.put("status", "Success");
            resultJson.put("time", time);
            JSONObject calenderDetails = PasstrixAPIFactory.getSchedulerAPI().getCalendarbySchId(scheduleID);
            if ("Success".equals(calenderDetails.getString("status"))) {
                String schType = calenderDetails.getString("SCHEDULETYPE");
                if ("Daily".equals(schType)) {
                    resultJson.put("days", (Integer) calenderDetails.get("SKIPFREQUENCY") + 1);
                } else if ("MONTHLY".equals(schType)) {
                    schType = "Monthly";
                    resultJson.put("dom", calenderDetails.getString("DAYOFMONTH"));
                }
                resultJson.put("schType", schType);
            }
            return resultJson;
        } else {
            resultJson.put("status", "failed");
            return resultJson;
        }
    }

    /**
     * Enables the scheduled integrity check at schHour:schMin, leaving schedule type, hourly
     * interval and day of month unset.
     */
    public static void resetIntegrityCheck(String schHour, String schMin) throws Exception {
        resetIntegrityCheck(schHour, schMin, true, null, null, null);
    }

    /**
     * Reschedules or disables the out-of-sync report task. Hour and minute are integer strings.
     * With checkStatus true, the task's admin status and calendar are updated; with false, only
     * the admin status. Either way a resource audit entry and the schedule-user mapping are
     * written. When no task exists yet, the report schedules are created first. Errors, including
     * non-numeric times, are logged and swallowed.
     */
    public static void resetIntegrityCheck(String schHour, String schMin, boolean checkStatus, String scheduleType, String hourlyInterval, String dayOfMonth) throws Exception {
        try {
            int hr = new Integer(schHour).intValue();
            int mnt = new Integer(schMin).intValue();
            int sec = 0;
            // Seconds since midnight for the calendar, so 02:30 gives 2*3600 + 30*60 = 9000.
            Long timeinsecs = new Long(hr * 60 * 60 + mnt * 60 + sec);
            Calendar cal = new GregorianCalendar();
            cal.get(Calendar.MINUTE);
            // Only hours are compared below. At 10:40, a schedule for 10:15 still gets today's
            // date, while one for 9:15 gets tomorrow's.
            int orgHour = cal.get(Calendar.HOUR_OF_DAY);
            int schedulrHour = Integer.parseInt(schHour);
            Calendar now = Calendar.getInstance();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Calendar working = (Calendar) now.clone();
            formatter.format(working.getTime());
            formatter.format(now.getTime());

            // A scheduled hour already past today moves the first run to tomorrow
            if (schedulrHour < orgHour) {
                working.add(Calendar.DAY_OF_YEAR, 1);
            }
            String scheduleDate = formatter.format(working.getTime());
            // schHour and schMin are inserted as given, so '9' and '5' give '<date> 9:5:00'. The
            // 'yyyy-MM-dd HH:mm' parser accepts the single digits here and ignores the trailing
            // ':00'.
            scheduleDate = scheduleDate + " " + schHour + ":" + schMin + ":00";
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = dateFormat.parse(scheduleDate);
            Timestamp st = new Timestamp(date.getTime());

            Long taskId = getReportIdFromTask("OUTOFSYNCREPORT");
            String reason = null;
            String interval = null;
            if (taskId == null) { // no report task yet: create the report schedules and look it up again
                addPMPReportWorkFlowSchedules();
                taskId = getReportIdFromTask("OUTOFSYNCREPORT");
            }
            // Nothing changes when the task is still missing after the creation attempt, or when
            // the scheduler has no schedule for it in its task input.
            if (taskId != null && PasstrixAPIFactory.getSchedulerAPI().isScheduleAvailableInTaskInput(taskId)) {
                if (checkStatus) {
                    PasstrixAPIFactory.getSchedulerAPI().updateAdminStatus(null, taskId, new Integer(3), st);
                    JSONObject jsonObject = PasstrixAPIFactory.getSchedulerAPI().updateCalendarBySchId(taskId, scheduleType, hourlyInterval, dayOfMonth, timeinsecs, -1, -1);
                    // The scheduler's reply names the message key of the audit text, which is then
                    // filled with the interval, hour and minute.
                    reason = jsonObject.getString("reason");
                    // The audit shows the hourly interval plus one, so '0' becomes '1'. Without an
                    // interval, the first message argument is null.
                    interval = hourlyInterval == null ? null : String.valueOf(Long.parseLong(hourlyInterval) + 1);
                    String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                    String loginUser = PasstrixliteUtil.getLoginName();
                    PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.integrityCheckScheduleChanged,
                            I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), reason, new String[] { interval, schHour, schMin }));
                } else {
                    PasstrixAPIFactory.getSchedulerAPI().updateAdminStatus(null, taskId, new Integer(4), null);
                    String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                    String loginUser = PasstrixliteUtil.getLoginName();
                    PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.integrityCheckScheduleChanged,
                            I18NUtil.getMsg("java.PMPReportUtils.Integrity_check_disabled"));
                }

                // Record the user who created the schedule
                Long createdUserId = PasstrixliteUtil.getUserId();
                String scheduleKey = PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByInstanceId(taskId);
                AuditUtils.addScheduleUserMapping(taskId, createdUserId, scheduleKey);
            }
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
        }
    }

    /**
     * Returns SYNCTYPE, OSTYPE (the OPERATINGSYSTEM column) and PROTOCOL for the account's
     * resource, taken from the last row. HashMap accepts null values, so missing sync details come
     * back as null entries. An account with no row gives an empty map; query errors are logged and
     * give an empty or partial map.
     */
    public static HashMap getAccountSyncDetails(Long accId) throws Exception {
        HashMap accSyncDetail = new HashMap();
        SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_Account"));
        Column col1 = new Column("Ptrx_ResourceSystem", "SYNCTYPE");
        Column col2 = new Column("Ptrx_ResourceSystem", "OPERATINGSYSTEM");
        Column col3 = new Column("Ptrx_ResourceSystemMembers", "OSID");
        Column col4 = new Column("Ptrx_Account", "ACCOUNTID");
        Column col5 = new Column("Ptrx_ResourceSync", "PROTOCOL");

        ArrayList colList = new ArrayList();
        colList.add(col1);
        colList.add(col2);
        colList.add(col3);
        colList.add(col4);
        colList.add(col5);
        query.addSelectColumns(colList);

        Join join = null;
        join = new Join("Ptrx_Account", "Ptrx_ResourceSync", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1);
        query.addJoin(join);

        join = new Join("Ptrx_Account", "Ptrx_ResourceSystemMembers", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2);
        query.addJoin(join);

        join = new Join("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystem", new String[] { "OSID" }, new String[] { "OSID" }, 2);
        query.addJoin(join);

        Column col6 = new Column("Ptrx_Account", "ACCOUNTID");
        Criteria crit = new Criteria(col6, accId, 0);
        query.setCriteria(crit);

        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(query)) {
            while (dataSet.next()) {
                String syncType = dataSet.getString(1);
                // Column 5 is PROTOCOL and column 2 OPERATINGSYSTEM. Columns 3 and 4 are selected
                // but not read.
                String protocol = dataSet.getString(5);
                String osType = dataSet.getString(2);
                accSyncDetail.put("SYNCTYPE", syncType);
                accSyncDetail.put("OSTYPE", osType);
                accSyncDetail.put("PROTOCOL", protocol);
            }
        } catch (Exception exception) {
            log.log(Level.FINEST, exception.getMessage(), exception);
        }
        return accSyncDetail;
    }

    /**
     * Returns the PORT of the agent-port row of the account's resource, reached through the
     * resource joins, or null when none exists or on error.
     */
    public static String getAccountAgentPort(Long accId) {
        try {
            DataObject obj = null;
            SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_Resource"));
            Column col1 = new Column("Ptrx_ResourceAgentPort", "*");
            query.addSelectColumn(col1);
            Join join = new Join("Ptrx_Resource", "Ptrx_ResourceAgentPort", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2);
            query.addJoin(join);
            join = new Join("Ptrx_Resource", "Ptrx_Account", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2);
            query.addJoin(join);
            Criteria cr = new Criteria(new Column("Ptrx_Account", "ACCOUNTID"), accId, 0);
            query.setCriteria(cr);
            obj = PersistenceHandler.persistence.get(query);
            String port = null;
            if (obj.containsTable("Ptrx_ResourceAgentPort")) {
                Row rw = obj.getRow("Ptrx_ResourceAgentPort");
                port = (String) rw.get("PORT");
            }
            return port;
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Sets RESOURCEID and ACCOUNTID to 0 in every audit row with this RESOURCENAME; the names stay
     * in the rows. This overload updates through the main persistence bean, while the Long
     * overload and updateUserAuditAccountId use PasstrixliteUtil.getROPersistenceBean().
     */
    public static void updateUserAuditResourceId(String resourceName) throws Exception {
        try {
            String auditTableName = MSPUtil.getAuditTableName();
            Column column = new Column(auditTableName, "RESOURCENAME");
            Criteria crit = new Criteria(column, resourceName, 0);
            // The fetch only tests whether any row matches. The update then runs with the same
            // criteria.
            DataObject dataObj = PersistenceHandler.getObjects(auditTableName, crit);

            if (dataObj.containsTable(auditTableName)) {
                UpdateQueryImpl query = new UpdateQueryImpl(auditTableName);
                query.setCriteria(crit);
                query.setUpdateColumn("RESOURCEID", new Long(0));
                query.setUpdateColumn("ACCOUNTID", new Long(0));
                PersistenceHandler.persistence.update(query);
            }
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
        }
    }

    /**
     * Same as the name-based form, but selects the audit rows by RESOURCEID.
     */
    public static void updateUserAuditResourceId(Long resourceId) throws Exception {
        try {
            String auditTableName = MSPUtil.getAuditTableName();
            Column column = new Column(auditTableName, "RESOURCEID");
            Criteria crit = new Criteria(column, resourceId, 0);
            DataObject dataObj = PersistenceHandler.getObjects(auditTableName, crit);

            if (dataObj.containsTable(auditTableName)) {
                UpdateQueryImpl query = new UpdateQueryImpl(auditTableName);
                query.setCriteria(crit);
                query.setUpdateColumn("RESOURCEID", new Long(0));
                query.setUpdateColumn("ACCOUNTID", new Long(0));
                PasstrixliteUtil.getROPersistenceBean().update(query);
            }
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
        }
    }

    /**
     * Sets ACCOUNTID to 0 in the audit rows of one account name on one resource name; RESOURCEID
     * is kept.
     */
    public static void updateUserAuditAccountId(String accountName, String resourceName) throws Exception {
        try {
            String auditTableName = MSPUtil.getAuditTableName();
            Column column = new Column(auditTableName, "RESOURCENAME");
            Column column1 = new Column(auditTableName, "LOGINNAME");
            Criteria crit = new Criteria(column, resourceName, 0);
            crit = crit.and(new Criteria(column1, accountName, 0));
            DataObject dataObj = PersistenceHandler.getObjects(auditTableName, crit);

            if (dataObj.containsTable(auditTableName)) {
                UpdateQueryImpl query = new UpdateQueryImpl(auditTableName);
                query.setCriteria(crit);
                query.setUpdateColumn("ACCOUNTID", new Long(0));
                PasstrixliteUtil.getROPersistenceBean().update(query);
            }
        } catch (Exception e) {
            log.log(Level.FINEST, e.getMessage(), e);
        }
    }

    /**
     * Remove duplicate IDs and return a single List in which the IDs are No
     * Duplicates
     *
     * @param notifiedUserId
     * @param sharedUsers
     * @return the IDs of both lists without duplicates
     */
    public static ArrayList getNotifiedUserId(ArrayList notifiedUserId, ArrayList sharedUsers) {
        // A HashSet keeps each Long once by value but loses the input order, so the returned list
        // has no defined order.
        Set<Long> removeDuplicates = new HashSet<Long>();
        removeDuplicates.addAll(notifiedUserId);
        removeDuplicates.addAll(sharedUsers);
        return new ArrayList<Long>(removeDuplicates);
    }
    /**
     * Returns the distinct user IDs that can reach one account, without access levels. Sources are
     * owners, direct and user-group shares on the account, its resource and the resource groups
     * holding it, the users recorded on resource group shares, then users reached through criteria
     * groups, and finally every super admin. Each query runs inside
     * OrganizationUtil.doThisWhileSkippingOrganizationFilter. Owners seed the manage list that
     * drives the criteria-group step. Any failure returns the list built so far.
     */
    public static ArrayList getAccountSharedUserIds(Long accountId)throws Exception
    {
        //Owner of the account
        SelectQuery accountOwnerQuery  = new SelectQueryImpl(new Table("AaaLogin","AaaLogin"));
        Join ownerJoin=new Join(new Table("AaaLogin", "AaaLogin"),new Table("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_Owner", "USERID"), 0), 2);
        accountOwnerQuery.addJoin(ownerJoin);
        Join ownerAccountJoin=new Join(new Table("AaaLogin", "AaaLogin"),new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Owner", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2);
        accountOwnerQuery.addJoin(ownerAccountJoin);
        
        Column accountOwner_col1  = Column.getColumn("AaaLogin","USER_ID","USERID");
        accountOwnerQuery.addSelectColumn(accountOwner_col1);
        // Every branch of the union returns the same two columns, aliased USERID and ACCESSLEVEL.
        // Owners get the constant 'owned', which is how they are picked out below.
        Column accountOwner_col2  = Column.createFunction("DUMMY_COL", new Object[]{"owned"});
        accountOwner_col2.setDataType("CHAR");//No I18N
        accountOwner_col2.setColumnAlias("ACCESSLEVEL");//No I18N
        accountOwnerQuery.addSelectColumn(accountOwner_col2);
        accountOwnerQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Account","ACCOUNTID") , accountId, 0)); 
        
SelectQuery accountToUserShareQuery  = new SelectQueryImpl(new Table("Ptrx_AccountUser","Ptrx_AccountUser"));
        Column accountToUserShare_col1  = Column.getColumn("Ptrx_AccountUser","SHAREDUSERID","USERID");
        accountToUserShareQuery.addSelectColumn(accountToUserShare_col1);
        Column accountToUserShare_col2  = Column.getColumn("Ptrx_AccountUser","ACCESSTYPE","ACCESSLEVEL");
         accountToUserShareQuery.addSelectColumn(accountToUserShare_col2);
    
        Criteria account_cri=new Criteria(Column.getColumn("Ptrx_AccountUser","ACCOUNTID") , accountId, 0); 
        accountToUserShareQuery.setCriteria(account_cri);
        
        //Group shared
        SelectQuery accountToUserGroupShareQuery  = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers","Ptrx_UserGroupMembers"));
        Join  join_grp_shared=new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"),new Table("Ptrx_AccountUserGroup", "Ptrx_AccountUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_AccountUserGroup", "USERGROUPID"), 0), 2);
        accountToUserGroupShareQuery.addJoin(join_grp_shared);
        
        Column groupShare_col1  = Column.getColumn("Ptrx_UserGroupMembers","USERID","USERID");
        accountToUserGroupShareQuery.addSelectColumn(groupShare_col1);
        Column groupShare_col2  = Column.getColumn("Ptrx_AccountUserGroup","ACCESSTYPE","ACCESSLEVEL");
         accountToUserGroupShareQuery.addSelectColumn(groupShare_col2);
        accountToUserGroupShareQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountUserGroup","ACCOUNTID") , accountId, 0)); 
       
        SelectQuery resourceToUserShareQuery   = new SelectQueryImpl(new Table("Ptrx_ResourceUser","Ptrx_ResourceUser"));
        Join joinResourceUser=new Join(new Table("Ptrx_ResourceUser", "Ptrx_ResourceUser"),new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_ResourceUser", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2);
        resourceToUserShareQuery.addJoin(joinResourceUser);
        
        Column resourceToUserShare_col1  = Column.getColumn("Ptrx_ResourceUser","SHAREDUSERID","USERID");
        resourceToUserShareQuery.addSelectColumn(resourceToUserShare_col1);
        Column resourceToUserShare_col2  = Column.getColumn("Ptrx_ResourceUser","ACCESSTYPE","ACCESSLEVEL");
        resourceToUserShareQuery.addSelectColumn(resourceToUserShare_col2);
        resourceToUserShareQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Account","ACCOUNTID") , accountId, 0)); 
       
        
        //Group shared
        SelectQuery resourceToUserGroupShareQuery  = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers","Ptrx_UserGroupMembers"));
        Join  join_resgrp_shared=new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"),new Table("Ptrx_ResUserGroup", "Ptrx_ResUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResUserGroup", "USERGROUPID"), 0), 2);
        resourceToUserGroupShareQuery.addJoin(join_resgrp_shared);
        
        Join join_owner=new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"),new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2);
         resourceToUserGroupShareQuery.addJoin(join_owner);
        
        Column resourceToUserGroupShare_col1  = Column.getColumn("Ptrx_UserGroupMembers","USERID","USERID");
        resourceToUserGroupShareQuery.addSelectColumn(resourceToUserGroupShare_col1);
        Column resourceToUserGroupShare_col2  = Column.getColumn("Ptrx_ResUserGroup","ACCESSTYPE","ACCESSLEVEL");
         resourceToUserGroupShareQuery.addSelectColumn(resourceToUserGroupShare_col2);
        resourceToUserGroupShareQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Account","ACCOUNTID") , accountId, 0)); 
       
        SelectQuery resourceGroupToUserShareQuery  = new SelectQueryImpl(new Table("Ptrx_ResGrpUser","Ptrx_ResGrpUser"));
        
        Join resourceGroupToUserShareJoin=new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"),new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2);
        resourceGroupToUserShareQuery.addJoin(resourceGroupToUserShareJoin);
        
        Join join_resource=new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"),new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2);
         resourceGroupToUserShareQuery.addJoin(join_resource);
        
        Column resourceGroupToUserShare_col1 = Column.getColumn("Ptrx_ResGrpUser","SHAREDUSERID","USERID");
        resourceGroupToUserShareQuery.addSelectColumn(resourceGroupToUserShare_col1);
        Column resourceGroupToUserShare_col2 = Column.getColumn("Ptrx_ResGrpUser","ACCESSTYPE","ACCESSLEVEL");
         resourceGroupToUserShareQuery.addSelectColumn(resourceGroupToUserShare_col2);
        resourceGroupToUserShareQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Account","ACCOUNTID") , accountId, 0)); 
       
        
        //Group shared
        SelectQuery resourceGroupToUserGroupShareQuery  = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers","Ptrx_UserGroupMembers"));
        Join  join_resgrp_shared_to_grp=new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"),new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 2);
        resourceGroupToUserGroupShareQuery.addJoin(join_resgrp_shared_to_grp);
        
        Join join_resource_grp=new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"),new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2);
         resourceGroupToUserGroupShareQuery.addJoin(join_resource_grp);
         
         Join join_account=new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"),new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2);
         resourceGroupToUserGroupShareQuery.addJoin(join_account);
        
        Column resourceGroupToUserGroupShare_col1  = Column.getColumn("Ptrx_UserGroupMembers","USERID","USERID");
        resourceGroupToUserGroupShareQuery.addSelectColumn(resourceGroupToUserGroupShare_col1);
        Column resourceGroupToUserGroupShare_col2  = Column.getColumn("Ptrx_ResGrpUserGroup","ACCESSTYPE","ACCESSLEVEL");
        resourceGroupToUserGroupShareQuery.addSelectColumn(resourceGroupToUserGroupShare_col2);
        resourceGroupToUserGroupShareQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Account","ACCOUNTID") , accountId, 0)); 
         
// query to get the all shared users for the password owner 
        SelectQuery userSharedResourceOwnerQuery  = new SelectQueryImpl(new Table("Ptrx_ResGrpUser","Ptrx_ResGrpUser"));
        
        Join userSharedResourceOwnerJoin=new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"),new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2);
         userSharedResourceOwnerQuery.addJoin(userSharedResourceOwnerJoin);
         
        Join userSharedResourceOwnerJoin1=new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"),new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2);
         userSharedResourceOwnerQuery.addJoin(userSharedResourceOwnerJoin1);
         
        Column userSharedResourceOwnerQuery_col1 = Column.getColumn("Ptrx_ResGrpUser","USERID","USERID");
        userSharedResourceOwnerQuery.addSelectColumn(userSharedResourceOwnerQuery_col1);
        // This branch reads USERID rather than SHAREDUSERID of the resource group share rows and
        // labels it 'complete'.
        Column userSharedResourceOwnerQuery_col2 = Column.createFunction("DUMMY_COL", new Object[]{"complete"});
        userSharedResourceOwnerQuery_col2.setDataType("CHAR");//No I18N
        userSharedResourceOwnerQuery_col2.setColumnAlias("ACCESSLEVEL");//No I18N
        userSharedResourceOwnerQuery.addSelectColumn(userSharedResourceOwnerQuery_col2);
        userSharedResourceOwnerQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Account","ACCOUNTID") , accountId, 0)); 
         
    // query to get the all the user group shared to group for the password owner
        SelectQuery userGroupSharedResourceGroupOwnerQuery  = new SelectQueryImpl(new Table("Ptrx_ResGrpUserGroup","Ptrx_ResGrpUserGroup"));
        
        Join userGroupSharedResourceGroupOwnerJoin=new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"),new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2);
         userGroupSharedResourceGroupOwnerQuery.addJoin(userGroupSharedResourceGroupOwnerJoin);
         
        Join userGroupSharedResourceGroupOwnerJoin1=new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"),new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2);
         userGroupSharedResourceGroupOwnerQuery.addJoin(userGroupSharedResourceGroupOwnerJoin1);
         
        Column userGroupSharedResourceGroupOwnerQuery_col1 = Column.getColumn("Ptrx_ResGrpUserGroup","USERID","USERID");
        userGroupSharedResourceGroupOwnerQuery.addSelectColumn(userGroupSharedResourceGroupOwnerQuery_col1);
        Column userGroupSharedResourceGroupOwnerQuery_col2 = Column.createFunction("DUMMY_COL", new Object[]{"complete"});
        userGroupSharedResourceGroupOwnerQuery_col2.setDataType("CHAR");//No I18N
        userGroupSharedResourceGroupOwnerQuery_col2.setColumnAlias("ACCESSLEVEL");//No I18N
        userGroupSharedResourceGroupOwnerQuery.addSelectColumn(userGroupSharedResourceGroupOwnerQuery_col2);
        userGroupSharedResourceGroupOwnerQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Account","ACCOUNTID") , accountId, 0)); 
        
        // All branches are combined with the flag true, while getAccountSharedUserIdsWithAccess
        // passes false. The outer GROUP BY on USERID and ACCESSLEVEL leaves one row per pair
        // either way.
        UnionQuery bufUnionQuery = new UnionQueryImpl(accountOwnerQuery,accountToUserShareQuery,true);
       bufUnionQuery = bufUnionQuery.union(accountToUserGroupShareQuery,true);
       bufUnionQuery = bufUnionQuery.union(resourceToUserShareQuery,true);
       bufUnionQuery = bufUnionQuery.union(resourceToUserGroupShareQuery,true);
       bufUnionQuery = bufUnionQuery.union(resourceGroupToUserShareQuery,true);
       bufUnionQuery = bufUnionQuery.union(resourceGroupToUserGroupShareQuery,true);
       bufUnionQuery = bufUnionQuery.union(userSharedResourceOwnerQuery,true);
       bufUnionQuery = bufUnionQuery.union(userGroupSharedResourceGroupOwnerQuery,true);
       
       String table = "Ptrx_SharedUsers";
       SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(table,bufUnionQuery));
       finalQuery.addSelectColumn(Column.getColumn(table,"USERID"));
       finalQuery.addSelectColumn(Column.getColumn(table,"ACCESSLEVEL"));
                        
       java.util.List<GroupByColumn> groupByList = new java.util.ArrayList<GroupByColumn>();
       groupByList.add(new GroupByColumn(Column.getColumn(table,"USERID"),false));
       groupByList.add(new GroupByColumn(Column.getColumn(table,"ACCESSLEVEL"),false));
       finalQuery.setGroupByClause(new GroupByClause(groupByList));
  
 
       // accountOwnerSuperAdminIdList holds the owners of this account who are super admins. When
       // it is not empty, every criteria-group user found below becomes a manager.
       ArrayList superAdminIdList = PMPNotificationUtils.getSuperAdminUserIds(true);
       ArrayList accountOwnerSuperAdminIdList = getSuperAdminOwnerList(new Long[]{accountId});
       ArrayList totalSharedUserIdList = new ArrayList();
       ArrayList manageShareUserIdList = new ArrayList();
       try{
       final SelectQuery queryToExecute1 = finalQuery;
       // The lambda returns null and fills the two lists it captures. Neither list is reassigned,
       // which is what allows the lambda to capture and add to them.
       OrganizationUtil.doThisWhileSkippingOrganizationFilter(dummyValue->{
       try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet1 = selectQueryUtil.execute(queryToExecute1);){
       while(dataSet1.next()){
       Long userId1 = dataSet1.getLong(1);
       String accessType = dataSet1.getString(2);
                if(!totalSharedUserIdList.contains(userId1)){
       totalSharedUserIdList.add(userId1);
       }
        // Only owner rows seed manageShareUserIdList; a complete share alone does not.
        if("owned".equals(accessType)){
        if(!manageShareUserIdList.contains(userId1)){
       manageShareUserIdList.add(userId1);
       }
         } 
        }
        }
        return null;
       });
        
 // Criteria groups come from PMPUtils.getCriteriaGroupID. Only those for which
 // isCriteriaGroupShared holds for this account are kept, with one call per group.
 ArrayList totalDynamicResourceGroupIdList = PMPUtils.getCriteriaGroupID(); // to get all the dynamic group id
        List dynamicResourceGroupIdList = new ArrayList();
        for(Object resourceGroupId : totalDynamicResourceGroupIdList){
        if( PMPUtils.isCriteriaGroupShared(accountId, (Long) resourceGroupId)){
        if(!dynamicResourceGroupIdList.contains(resourceGroupId)){
        dynamicResourceGroupIdList.add(resourceGroupId);
        }
        }
        }
        dynamicResourceGroupIdList.add(new Long(0)); // group id 0 is always included

     // For those groups, collects (USERID, GROUPID) pairs: users with a complete share, directly
     // or through user groups, plus each group's owner.
     SelectQuery userSharedResourceGroupQuery  = new SelectQueryImpl(new Table("Ptrx_ResGrpUser","Ptrx_ResGrpUser"));
     Column col1_1 = Column.getColumn("Ptrx_ResGrpUser","SHAREDUSERID","USERID");
     userSharedResourceGroupQuery.addSelectColumn(col1_1);
     Column col1_2 = Column.getColumn("Ptrx_ResGrpUser","GROUPID","GROUPID");
     userSharedResourceGroupQuery.addSelectColumn(col1_2);
     Criteria groupid_cri1 = new Criteria(Column.getColumn("Ptrx_ResGrpUser","GROUPID"),dynamicResourceGroupIdList.toArray(new Long[0]),8);
     Criteria  acccess_cri = new Criteria(Column.getColumn("Ptrx_ResGrpUser","ACCESSTYPE"), "complete", 0); 
     userSharedResourceGroupQuery.setCriteria(groupid_cri1.and(acccess_cri));
     
     SelectQuery userGroupSharedResourceGroupQuery  = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers","Ptrx_UserGroupMembers"));
     Join join_userGroup = new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"),new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 2);
     userGroupSharedResourceGroupQuery.addJoin(join_userGroup);

     Column col2_1 = Column.getColumn("Ptrx_UserGroupMembers","USERID","USERID");
     userGroupSharedResourceGroupQuery.addSelectColumn(col2_1);
     Column col2_2 = Column.getColumn("Ptrx_ResGrpUserGroup","GROUPID","GROUPID");
     userGroupSharedResourceGroupQuery.addSelectColumn(col2_2);
     Criteria groupid_cri2 = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup","GROUPID"),dynamicResourceGroupIdList.toArray(new Long[0]),8);
     Criteria acccess_cri2 = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup","ACCESSTYPE"), "complete", 0); 
     userGroupSharedResourceGroupQuery.setCriteria(groupid_cri2.and(acccess_cri2)); 
    
     SelectQuery resourceGroupOwnerQuery  = new SelectQueryImpl(new Table("Ptrx_ResourceGroup","Ptrx_ResourceGroup"));
     Column col3_1 = Column.getColumn("Ptrx_ResourceGroup","USERID");
     resourceGroupOwnerQuery.addSelectColumn(col3_1);
     Column col3_2 = Column.getColumn("Ptrx_ResourceGroup","GROUPID");
     resourceGroupOwnerQuery.addSelectColumn(col3_2);
     Criteria groupIdCri3 = new Criteria(Column.getColumn("Ptrx_ResourceGroup","GROUPID"),dynamicResourceGroupIdList.toArray(new Long[0]),8);
    
     resourceGroupOwnerQuery.setCriteria(groupIdCri3);
     
     UnionQuery finalUnionQuery = new UnionQueryImpl(userSharedResourceGroupQuery,userGroupSharedResourceGroupQuery,true);
     finalUnionQuery = finalUnionQuery.union(resourceGroupOwnerQuery,true);
     table = "Ptrx_SharedUser";
     finalQuery = new SelectQueryImpl(new DerivedTable(table,finalUnionQuery));
     finalQuery.addSelectColumn(Column.getColumn(table,"USERID"));
     finalQuery.addSelectColumn(Column.getColumn(table,"GROUPID"));
                        
      groupByList = new java.util.ArrayList<GroupByColumn>();
      groupByList.add(new GroupByColumn(Column.getColumn(table,"USERID"),false));
      groupByList.add(new GroupByColumn(Column.getColumn(table,"GROUPID"),false));
      finalQuery.setGroupByClause(new GroupByClause(groupByList));
       ArrayList<Long> manageShareResourceGroupIdTable = new ArrayList<Long>();
       // rows are stored as USERID<n> / GROUPID<n> pairs
       Hashtable manageShareUserIdTable = new Hashtable();
       final SelectQuery queryToExecute2 = finalQuery;
       // The count is taken per row, not per user. Below, only whether it is above zero matters.
       int manageShareSuperAdminCount = (Integer)OrganizationUtil.doThisWhileSkippingOrganizationFilter(dummyValue->{
       int lambdaManageShareSuperAdminCount = 0;
       try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet1 = selectQueryUtil.execute(queryToExecute2);){
        int rowIndex = 0;
        while(dataSet1.next()){
       Long userId1 = dataSet1.getLong(1);
       Long resourceGroupId1 = dataSet1.getLong(2);
       if(ResourceUtils.isSuperAdmin(userId1.longValue())){
       lambdaManageShareSuperAdminCount++;
       }
       manageShareUserIdTable.put("USERID"+rowIndex, userId1);
       manageShareUserIdTable.put("GROUPID"+rowIndex, resourceGroupId1);
       rowIndex++;
       }
       }
       return lambdaManageShareSuperAdminCount;
       });
       
        Long userId;
        Long resourceGroupId;
        int manageShareUserIdCount = manageShareUserIdTable.size();
        Long superAdminId = null;
        int l;
        int count = 0;
         // First pass. With owner U1 (not a super admin) and rows (U1,G5), (U2,G5) and (U3,G6),
         // only (U1,G5) has a manager, so count becomes 1 and G5 is marked shared. If a super
         // admin owned the account, all three users would first become managers and both groups
         // would be marked.
         for(int i=0;i<manageShareUserIdCount/2;i++){
      userId = (Long) manageShareUserIdTable.get("USERID"+i);
      resourceGroupId = (Long) manageShareUserIdTable.get("GROUPID"+i);
      if (!accountOwnerSuperAdminIdList.isEmpty() || manageShareSuperAdminCount > 0){
      if(!totalSharedUserIdList.contains(userId)){
      totalSharedUserIdList.add(userId);
       }
       if(!manageShareUserIdList.contains(userId)){
       manageShareUserIdList.add(userId);
       }
       }
       if(manageShareUserIdList.contains(userId)){
       count++;
       if(!manageShareResourceGroupIdTable.contains(resourceGroupId)){
       manageShareResourceGroupIdTable.add(resourceGroupId);
       }
       }
       }
       // Second pass: collects users listed for a marked group who already reach the account. In
       // the example, if U2 was also shared the account directly, sharedUserId becomes {U1, U2}.
       ArrayList sharedUserId = new ArrayList();
         for(int i=0;i<manageShareUserIdCount/2;i++){
         userId = (Long) manageShareUserIdTable.get("USERID"+i);
         resourceGroupId = (Long) manageShareUserIdTable.get("GROUPID"+i);
         if(manageShareResourceGroupIdTable.contains(resourceGroupId)){
         if(totalSharedUserIdList.contains(userId)&&!sharedUserId.contains(userId)){
         sharedUserId.add(userId);
         }   
         }
         }
         // Third pass: every row of those users counts and marks its group, so a row (U2,G7) would
         // add G7 to the shared groups.
         for(int i=0;i<manageShareUserIdCount/2;i++){
        userId = (Long) manageShareUserIdTable.get("USERID"+i);
        resourceGroupId = (Long) manageShareUserIdTable.get("GROUPID"+i);
        if(sharedUserId.contains(userId)){
        count++;
        if(!manageShareResourceGroupIdTable.contains(resourceGroupId)){
        manageShareResourceGroupIdTable.add(resourceGroupId);
        }
       }
      }
       
       // Criteria groups owned by a super admin are also marked shared, each one adding to count.
       table = "Ptrx_SharedUser";
     finalQuery = new SelectQueryImpl(new DerivedTable(table,resourceGroupOwnerQuery));
     finalQuery.addSelectColumn(Column.getColumn(table,"USERID"));
     finalQuery.addSelectColumn(Column.getColumn(table,"GROUPID"));
      groupByList = new java.util.ArrayList<GroupByColumn>();
      groupByList.add(new GroupByColumn(Column.getColumn(table,"USERID"),false));
      groupByList.add(new GroupByColumn(Column.getColumn(table,"GROUPID"),false));
      finalQuery.setGroupByClause(new GroupByClause(groupByList));
       final SelectQuery queryToExecute3 = finalQuery;
      count += (Integer)OrganizationUtil.doThisWhileSkippingOrganizationFilter(dummyValue->{
       int lambdaCount = 0;
       try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet1 = selectQueryUtil.execute(queryToExecute3);){
       while(dataSet1.next()){
       Long userId1 = dataSet1.getLong(1);
        Long groupId = dataSet1.getLong(2);
       if(superAdminIdList.contains(userId1)){
      lambdaCount++;
      manageShareResourceGroupIdTable.add(groupId);
       }
       } }
      return lambdaCount;
       });
     List resourceGroupIds = new ArrayList();
     resourceGroupIds.add(new Long(0)); // group id 0 is always included
     resourceGroupIds.addAll(manageShareResourceGroupIdTable);
     
     // With any shared group, everyone with a share on those groups or on group 0, plus each
     // group's owner, is added. When count is 0 this query is skipped.
     if(count!=0){
         resourceGroupToUserShareQuery  = new SelectQueryImpl(new Table("Ptrx_ResGrpUser","Ptrx_ResGrpUser"));
        Column resgrptousershare1 = Column.getColumn("Ptrx_ResGrpUser","SHAREDUSERID","USERID");
        resourceGroupToUserShareQuery.addSelectColumn(resgrptousershare1);
        Criteria groupId_cri1 = new Criteria(Column.getColumn("Ptrx_ResGrpUser","GROUPID"),resourceGroupIds.toArray(new Long[0]),8);
        resourceGroupToUserShareQuery.setCriteria(groupId_cri1); 
        
        resourceGroupToUserGroupShareQuery  = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers","Ptrx_UserGroupMembers"));
        Join join_ug=new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"),new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 2);
        resourceGroupToUserGroupShareQuery.addJoin(join_ug);
        
        Column resgrpToUsergrp1 = Column.getColumn("Ptrx_UserGroupMembers","USERID","USERID");
        resourceGroupToUserGroupShareQuery.addSelectColumn(resgrpToUsergrp1);
        Criteria groupId_cri2 = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup","GROUPID"),resourceGroupIds.toArray(new Long[0]),8);
        resourceGroupToUserGroupShareQuery.setCriteria(groupId_cri2); 
        
        resourceGroupOwnerQuery  = new SelectQueryImpl(new Table("Ptrx_ResourceGroup","Ptrx_ResourceGroup"));
        Column resgrprOwner1 = Column.getColumn("Ptrx_ResourceGroup","USERID");
        resourceGroupOwnerQuery.addSelectColumn(resgrprOwner1);
        Criteria groupId_cri3 = new Criteria(Column.getColumn("Ptrx_ResourceGroup","GROUPID"),resourceGroupIds.toArray(new Long[0]),8);
        
        resourceGroupOwnerQuery.setCriteria(groupId_cri3);
        
        UnionQuery unionQuery = new UnionQueryImpl(resourceGroupToUserShareQuery,resourceGroupToUserGroupShareQuery,true);
        unionQuery = unionQuery.union(resourceGroupOwnerQuery,true);
        table = "Ptrx_SharedUser";
        SelectQuery query = new SelectQueryImpl(new DerivedTable(table,unionQuery));
        query.addSelectColumn(Column.getColumn(table,"USERID"));
        groupByList = new java.util.ArrayList<GroupByColumn>();
        groupByList.add(new GroupByColumn(Column.getColumn(table,"USERID"),false));
        query.setGroupByClause(new GroupByClause(groupByList)); 
     final SelectQuery queryToExecute4 = query;
        OrganizationUtil.doThisWhileSkippingOrganizationFilter(dummyValue->{
  
        try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();DataSet dataSet1 = selectQueryUtil.execute(queryToExecute4);){
        while(dataSet1.next()){
        Long userId1  = dataSet1.getLong(1);
         if(!totalSharedUserIdList.contains(userId1)){
         totalSharedUserIdList.add(userId1);
         }
        } }
        return null;
        });
     
     

         }
         // Super admins are appended last, so they appear in every result.
         for(l=0;l<superAdminIdList.size();l++){
         superAdminId = (Long) superAdminIdList.get(l);
         if(!totalSharedUserIdList.contains(superAdminId)){
         totalSharedUserIdList.add(superAdminId);
         }
       }
      }
      catch (Exception exception){
      log.log(Level.FINEST, exception.getMessage(), exception);
      } 
      return totalSharedUserIdList;
                }

   /**
    * Get the hash table of users who have access to a particular account
    * @param accountId
    * @return hashtable
    */
   public static Hashtable getAccountSharedUserIdsWithAccess(Long accountId) throws Exception {
       // The result is a flat table of triples USERID<m>, ACCTYPE<m> and ACCLEVEL<m>. m must
       // advance only after all three keys are written, or the triples read later shift. One user
       // can appear in several triples with different types and levels.
       Hashtable accountSharedUserIdHash = new Hashtable();
       ArrayList accountManageSharedUserId = new ArrayList();

       // The super admins fetched here mark super-admin-owned criteria groups and get their own
       // triples at the end.
       ArrayList superAdminUsers = PMPNotificationUtils.getSuperAdminUserIds(true);
       // Owners of this account who are super admins; a non-empty list makes every criteria-group
       // user a manager below.
       ArrayList superAdminOwnerList = getSuperAdminOwnerList(new Long[] { accountId });
       SelectQuery subQuery1;
       Column dummyCol;
       SelectQuery subQuery2;
       SelectQuery subQuery3;
       SelectQuery subQuery4;
       SelectQuery subQuery5;
       SelectQuery subQuery6;
       SelectQuery subQuery7;
       SelectQuery subQuery8;
       SelectQuery subQuery9;

       // Account owner details.
       subQuery1 = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
       subQuery1.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn(
           "AaaLogin", "USER_ID"), Column.getColumn("Ptrx_Owner", "USERID"), 0), 2));
       subQuery1.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn(
           "Ptrx_Owner", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0),
           2));
       subQuery1.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID", "USERID"));

       // ACCESSTYPE says what the user may do: 'owned', or the share's own type such as
       // 'readonly', 'readwrite' or 'complete'. ACCESSLEVEL says where it comes from: 'created',
       // 'account', 'resource' or 'resgroup', with 'superadmin' added at the end.
       dummyCol = Column.createFunction("DUMMY_COL", new Object[] { "owned" });
       dummyCol.setType(Types.VARCHAR);
       dummyCol.setColumnAlias("ACCESSTYPE");
       subQuery1.addSelectColumn(dummyCol);

       dummyCol = Column.createFunction("DUMMY_COL", new Object[] { "created" });
       dummyCol.setType(Types.VARCHAR);
       dummyCol.setColumnAlias("ACCESSLEVEL");
       subQuery1.addSelectColumn(dummyCol);
       subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));

       // Shared users (on this account) information.
       subQuery2 = new SelectQueryImpl(new Table("Ptrx_AccountUser", "Ptrx_AccountUser"));
       subQuery2.addSelectColumn(Column.getColumn("Ptrx_AccountUser", "SHAREDUSERID", "USERID"));
       subQuery2.addSelectColumn(Column.getColumn("Ptrx_AccountUser", "ACCESSTYPE", "ACCESSTYPE"));

       dummyCol = Column.createFunction("DUMMY_COL", new Object[] { "account" });
       dummyCol.setType(Types.VARCHAR);
       dummyCol.setColumnAlias("ACCESSLEVEL");
       subQuery2.addSelectColumn(dummyCol);

       subQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountUser", "ACCOUNTID"), accountId, 0));

       // SHARED GROUPS USERS (on this account) information.
       subQuery3 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
       subQuery3.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_AccountUserGroup", "Ptrx_AccountUserGroup"), new Criteria(
           Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_AccountUserGroup",
               "USERGROUPID"), 0), 2));
       subQuery3.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "USERID"));
       subQuery3.addSelectColumn(Column.getColumn("Ptrx_AccountUserGroup", "ACCESSTYPE", "ACCESSTYPE"));

       dummyCol = Column.createFunction("DUMMY_COL", new Object[] { "account" });
       dummyCol.setType(Types.VARCHAR);
       dummyCol.setColumnAlias("ACCESSLEVEL");
       subQuery3.addSelectColumn(dummyCol);

       subQuery3.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountUserGroup", "ACCOUNTID"), accountId,
           0));

       // for the resource users (on this account)
       subQuery4 = new SelectQueryImpl(new Table("Ptrx_ResourceUser", "Ptrx_ResourceUser"));
       subQuery4.addJoin(new Join(new Table("Ptrx_ResourceUser", "Ptrx_ResourceUser"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column
           .getColumn("Ptrx_ResourceUser", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"),
           0), 2));
       subQuery4.addSelectColumn(Column.getColumn("Ptrx_ResourceUser", "SHAREDUSERID", "USERID"));
       subQuery4.addSelectColumn(Column.getColumn("Ptrx_ResourceUser", "ACCESSTYPE", "ACCESSTYPE"));

       dummyCol = Column.createFunction("DUMMY_COL", new Object[] { "resource" });
       dummyCol.setType(Types.VARCHAR);
       dummyCol.setColumnAlias("ACCESSLEVEL");
       subQuery4.addSelectColumn(dummyCol);
       subQuery4.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));

       // for Resource User Groups
       subQuery5 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
       subQuery5.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResUserGroup", "Ptrx_ResUserGroup"), new Criteria(
           Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResUserGroup",
               "USERGROUPID"), 0), 2));
       subQuery5.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column
           .getColumn("Ptrx_ResUserGroup", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"),
           0), 2));
       subQuery5.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "USERID"));
       subQuery5.addSelectColumn(Column.getColumn("Ptrx_ResUserGroup", "ACCESSTYPE", "ACCESSTYPE"));

       dummyCol = Column.createFunction("DUMMY_COL", new Object[] { "resource" });
       dummyCol.setType(Types.VARCHAR);
       dummyCol.setColumnAlias("ACCESSLEVEL");
       subQuery5.addSelectColumn(dummyCol);

       subQuery5.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));

       // for the Resource Group Users
       subQuery6 = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));
       subQuery6.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(
           Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"),
           0), 2));
       subQuery6.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column
           .getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"),
           0), 2));
       subQuery6.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID", "USERID"));
       subQuery6.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE", "ACCESSTYPE"));

       dummyCol = Column.createFunction("DUMMY_COL", new Object[] { "resgroup" });
       dummyCol.setType(Types.VARCHAR);
       dummyCol.setColumnAlias("ACCESSLEVEL");
       subQuery6.addSelectColumn(dummyCol);

       subQuery6.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));

       // for the Resource User Group Users
       subQuery7 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
       subQuery7.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Criteria(
           Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup",
               "USERGROUPID"), 0), 2));
       subQuery7.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(
           Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"),
           0), 2));
       subQuery7.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column
           .getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"),
           0), 2));
       subQuery7.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "USERID"));
       subQuery7.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"));

       dummyCol = Column.createFunction("DUMMY_COL", new Object[] { "resgroup" });
       dummyCol.setType(Types.VARCHAR);
       dummyCol.setColumnAlias("ACCESSLEVEL");
       subQuery7.addSelectColumn(dummyCol);
       subQuery7.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));

       // for the owners of the ResourceGroup
       subQuery8 = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));
       subQuery8.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(
           Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"),
           0), 2));
       subQuery8.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column
           .getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"),
           0), 2));
       // This branch reports the USERID of the resource group share rows rather than SHAREDUSERID,
       // with type 'complete' and level 'resgroup'.
       subQuery8.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "USERID", "USERID"));

       dummyCol = Column.createFunction("DUMMY_COL", new Object[] { "complete" });
       dummyCol.setType(Types.VARCHAR);
       dummyCol.setColumnAlias("ACCESSTYPE");
       subQuery8.addSelectColumn(dummyCol);

       dummyCol = Column.createFunction("DUMMY_COL", new Object[] { "resgroup" });
       dummyCol.setType(Types.VARCHAR);
       dummyCol.setColumnAlias("ACCESSLEVEL");
       subQuery8.addSelectColumn(dummyCol);
       subQuery8.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));

       // for the owners of the ResourceGroup
       subQuery9 = new SelectQueryImpl(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"));
       subQuery9.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(
           Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"),
           0), 2));
       subQuery9.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column
           .getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"),
           0), 2));
       // Same for user-group shares on resource groups: their USERID column is reported with type
       // 'complete' and level 'resgroup'.
       subQuery9.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "USERID", "USERID"));

       dummyCol = Column.createFunction("DUMMY_COL", new Object[] { "complete" });
       dummyCol.setType(Types.VARCHAR);
       dummyCol.setColumnAlias("ACCESSTYPE");
       subQuery9.addSelectColumn(dummyCol);

       dummyCol = Column.createFunction("DUMMY_COL", new Object[] { "resgroup" });
       dummyCol.setType(Types.VARCHAR);
       dummyCol.setColumnAlias("ACCESSLEVEL");
       subQuery9.addSelectColumn(dummyCol);
       subQuery9.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountId, 0));

       // The nine branches must keep the same three columns in the same order for the union to
       // line up.
       UnionQuery bufUnionQuery = new UnionQueryImpl(subQuery1, subQuery2, false);
       bufUnionQuery = bufUnionQuery.union(subQuery3, false);
       bufUnionQuery = bufUnionQuery.union(subQuery4, false);
       bufUnionQuery = bufUnionQuery.union(subQuery5, false);
       bufUnionQuery = bufUnionQuery.union(subQuery6, false);
       bufUnionQuery = bufUnionQuery.union(subQuery7, false);
       bufUnionQuery = bufUnionQuery.union(subQuery8, false);
       bufUnionQuery = bufUnionQuery.union(subQuery9, false);

       String derivedTableName = "Ptrx_SharedUsers";
       SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, bufUnionQuery));

       finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERID"));
       finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ACCESSTYPE"));
       finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ACCESSLEVEL"));

       List<GroupByColumn> groupByList = new ArrayList<>();

       groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "USERID"), false));
       groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "ACCESSTYPE"), false));
       groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "ACCESSLEVEL"), false));

       // Grouping by all three columns leaves one row per distinct triple.
       finalQuery.setGroupByClause(new GroupByClause(groupByList));
       int m = 0;

       try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(finalQuery, true)) {
           while (dataSet.next()) {
               Long userId = dataSet.getLong(1);
               String accessType = dataSet.getString(2);
               String accessLevel = dataSet.getString(3);
               accountSharedUserIdHash.put("USERID" + m, userId);
               accountSharedUserIdHash.put("ACCTYPE" + m, accessType);
               accountSharedUserIdHash.put("ACCLEVEL" + m, accessLevel);
               // Owners seed accountManageSharedUserId, which decides below which criteria groups
               // count as shared.
               if ("owned".equals(accessType) && !accountManageSharedUserId.contains(userId)) {
                   accountManageSharedUserId.add(userId);
               }
               m++;
           }

           // List criteria groups which has this account
           ArrayList<Long> criteriaGroupId = PMPUtils.getCriteriaGroupID();
           ArrayList accountsCriteriaGrpId = new ArrayList(); // criteria group id which have this account
           List<Long> accountsCriteriaGroupIdList = new ArrayList<>();
           accountsCriteriaGroupIdList.add(0L);

           for (Long groupId : criteriaGroupId) {
               if (PMPUtils.isCriteriaGroupShared(accountId, groupId) && !accountsCriteriaGrpId.contains(groupId)) {
                   accountsCriteriaGrpId.add(groupId);
                   accountsCriteriaGroupIdList.add(groupId);
               }
           }

           // First get the shared users from which can be access the criteria groups
           // Get the users from the Ptrx_ResGrpUser table
           subQuery1 = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));
           subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID", "USERID"));
           subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"));
           subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), accountsCriteriaGroupIdList
               .toArray(new Long[0]), 8).and(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"),
               "complete", 0)));

           // Get the users from the user groups from the Ptrx_ResGrpUserGroup table
           subQuery2 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
           subQuery2.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Criteria(
               Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup",
                   "USERGROUPID"), 0), 2));
           subQuery2.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "USERID"));
           subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID", "GROUPID"));
           subQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), accountsCriteriaGroupIdList
               .toArray(new Long[0]), 8).and(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup",
               "ACCESSTYPE"), "complete", 0)));

           // Get the owner of the group
           subQuery3 = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
           subQuery3.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID"));
           subQuery3.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"));
           subQuery3.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), accountsCriteriaGroupIdList
               .toArray(new Long[0]), 8));

           bufUnionQuery = new UnionQueryImpl(subQuery1, subQuery2, false);
           bufUnionQuery = bufUnionQuery.union(subQuery3, false);

           // Report queries
           derivedTableName = "Ptrx_SharedUser";

           finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, bufUnionQuery));
           finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERID"));
           finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "GROUPID"));

           groupByList = new ArrayList<>();
           groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "USERID"), false));
           groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "GROUPID"), false));
           finalQuery.setGroupByClause(new GroupByClause(groupByList));

           // The nested data sets reuse the SelectQueryUtil opened above. Each is closed by its
           // own try block.
           try (DataSet dataSet1 = selectQueryUtil.execute(finalQuery, true)) {
               Hashtable manageUserIdHash = new Hashtable();
               ArrayList<Long> sharedGroupId = new ArrayList<>();
               int nCount = 0;
               int manUserSuperAdminCount = 0;

               while (dataSet1.next()) {
                   Long userId = dataSet1.getLong(1);
                   Long groupId = dataSet1.getLong(2);
                   boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId.longValue());
                   if (isSuperAdmin) {
                       manUserSuperAdminCount++;
                   }
                   manageUserIdHash.put("USERID" + nCount, userId);
                   manageUserIdHash.put("GROUPID" + nCount, groupId);
                   nCount++;
               }

               int manageUserIdHashSize = manageUserIdHash.size();
               int superAdminOwnerListSize = superAdminOwnerList.size();
               int count = 0;

               for (int j = 0; j < manageUserIdHashSize / 2; j++) {
                   Long manageUsr = (Long) manageUserIdHash.get("USERID" + j);
                   Long manageGrpId = (Long) manageUserIdHash.get("GROUPID" + j);
                   // If an owner of the account is a super admin, or any listed criteria-group
                   // user is one, every listed user gets a complete/resgroup triple.
                   if (superAdminOwnerListSize > 0 || manUserSuperAdminCount > 0) {
                       accountSharedUserIdHash.put("USERID" + m, manageUsr);
                       accountSharedUserIdHash.put("ACCTYPE" + m, "complete");
                       accountSharedUserIdHash.put("ACCLEVEL" + m, "resgroup");
                       m++;
                   }
                   if (accountManageSharedUserId.contains(manageUserIdHash.get("USERID" + j))) { // User also owns the account
                       count++;
                       if (!sharedGroupId.contains(manageGrpId)) {
                           sharedGroupId.add(manageGrpId);
                       }
                   }
               }

               // For checking if any owned users are in the criteria group and owned by the accounts shared users.
               ArrayList sharedUserId = new ArrayList();
               for (int j = 0; j < manageUserIdHashSize / 2; j++) { // Collect the shared user ids are in the criteria group
                   Long manageUsr = (Long) manageUserIdHash.get("USERID" + j);
                   Long manageGrpId = (Long) manageUserIdHash.get("GROUPID" + j);
                   // containsValue scans all values of the table, ACCTYPE and ACCLEVEL strings
                   // included. Only a Long can equal manageUsr, so this tests whether the user
                   // already has any triple.
                   if (sharedGroupId.contains(manageGrpId) && accountSharedUserIdHash.containsValue(manageUsr) && !sharedUserId.contains(manageUsr)) { // User is in a shared group and already has access to the account
                       sharedUserId.add(manageUsr);
                   }
               }

               for (int j = 0; j < manageUserIdHashSize / 2; j++) { // Continue checking the criteria users using shared user id if shared users inside criteria group.
                   Long manageUsr = (Long) manageUserIdHash.get("USERID" + j);
                   Long manageGrpId = (Long) manageUserIdHash.get("GROUPID" + j);
                   if (sharedUserId.contains(manageUsr)) { // User was collected above
                       count++;
                       if (!sharedGroupId.contains(manageGrpId)) {
                           sharedGroupId.add(manageGrpId);
                       }
                   }
               }

               // List all the group id created by superadmin. Add superadmin group id as shared also
               SelectQuery subQuery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
               subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID"));
               subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"));
               // The criteria group owners are read again on their own, to find the groups owned
               // by super admins.
               subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), accountsCriteriaGroupIdList
                   .toArray(new Long[0]), 8));

               finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
               finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERID"));
               finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "GROUPID"));

               groupByList = new ArrayList<>();
               groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "USERID"), false));
               groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "GROUPID"), false));
               finalQuery.setGroupByClause(new GroupByClause(groupByList));

               try (DataSet dataSet2 = selectQueryUtil.execute(finalQuery, true)) {
                   while (dataSet2.next()) {
                       Long userId = dataSet2.getLong(1);
                       Long groupId = dataSet2.getLong(2);
                       if (superAdminUsers.contains(userId)) { // Group owned by a super admin
                           count++;
                           sharedGroupId.add(groupId);
                       }
                   }

                   // Group 0 heads the shared list. The query below runs only when count is not 0.
                   List<Long> sharedGroupIdList = new ArrayList<>();
                   sharedGroupIdList.add(0L);
                   sharedGroupIdList.addAll(sharedGroupId);

                   if (count != 0) { // Users from criteria group present in managed users hash
                       subQuery1 = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));
                       subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID", "USERID"));
                       subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"));
                       subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), sharedGroupIdList
                           .toArray(new Long[0]), 8));

                       subQuery2 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
                       subQuery2.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"),
                           new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn(
                               "Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 2));
                       subQuery2.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "USERID"));
                       subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE", "ACCESSTYPE"));
                       subQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"),
                           sharedGroupIdList.toArray(new Long[0]), 8));

                       subQuery3 = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
                       subQuery3.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID"));

                       dummyCol = Column.createFunction("DUMMY_COL", new Object[] { "complete" });
                       dummyCol.setType(Types.VARCHAR);
                       dummyCol.setColumnAlias("ACCESSTYPE");
                       subQuery3.addSelectColumn(dummyCol);
                       subQuery3.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), sharedGroupIdList
                           .toArray(new Long[0]), 8));

                       bufUnionQuery = new UnionQueryImpl(subQuery1, subQuery2, false);
                       bufUnionQuery = bufUnionQuery.union(subQuery3, false);

                       finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, bufUnionQuery));
                       finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERID"));
                       finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ACCESSTYPE"));
                       groupByList = new ArrayList<>();
                       groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "USERID"), false));
                       groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "ACCESSTYPE"), false));
                       finalQuery.setGroupByClause(new GroupByClause(groupByList));

                       try (DataSet dataSet3 = selectQueryUtil.execute(finalQuery, true)) {
                           // add these users to the accountSharedUser id table with complete access and level as ResGroup
                           while (dataSet3.next()) {
                               Long userId = dataSet3.getLong(1);
                               String accessType = dataSet3.getString(2);
                               accountSharedUserIdHash.put("USERID" + m, userId);
                               accountSharedUserIdHash.put("ACCTYPE" + m, accessType);
                               accountSharedUserIdHash.put("ACCLEVEL" + m, "resgroup");
                               m++;
                           }
                       }
                   }
                   // Every super admin gets a complete/superadmin triple last, so
                   // getAccessBasedSharedUsersList puts them in the manage list.
                   int superAdminUsersSize = superAdminUsers.size();
                   for (int l = 0; l < superAdminUsersSize; l++) {
                       Long userId = (Long) superAdminUsers.get(l);
                       accountSharedUserIdHash.put("USERID" + m, userId);
                       accountSharedUserIdHash.put("ACCTYPE" + m, "complete");
                       accountSharedUserIdHash.put("ACCLEVEL" + m, "superadmin");
                       m++;
                   }
               }
           }
       } catch (Exception exception) {
           log.log(Level.FINEST, exception.getMessage(), exception);
       }
       return accountSharedUserIdHash;
   }

	/*
	 * Builds the comma-separated user name lists for the shared-account access
	 * groups (view, view/modify, manage) and records the size of each group.
	 */
	public static Hashtable getAccessBasedSharedUsersHash(Hashtable sharedUsersHash)throws Exception{
		Hashtable accessBasedSharedUsers =  new Hashtable();
		try{
		String viewUsers="";
		String viewModifyUsers="";
		String manageUsers="";
		// IDs are turned into display names with PMPUtils.getUserAuditName, one lookup per ID.
		Hashtable accessBasedSharedUsrList = getAccessBasedSharedUsersList(sharedUsersHash);	
		ArrayList completeUsers = (ArrayList)accessBasedSharedUsrList.get("MANAGEUSERS");
		ArrayList readOnlyUsers = (ArrayList)accessBasedSharedUsrList.get("VIEWUSERS");
		ArrayList readWriteUsers = (ArrayList)accessBasedSharedUsrList.get("VIEWMODIFYUSERS");
		String usrFullName="";
		// If getAccessBasedSharedUsersList failed and left its table empty, readOnlyUsers is null
		// here. The catch then returns an empty table without the size keys.
		int readOnlyUsersSize = readOnlyUsers.size();                
		for(int i=0;i<readOnlyUsersSize;i++){
			usrFullName = PMPUtils.getUserAuditName(((Long)readOnlyUsers.get(i)));  
	   if(i==0){
				viewUsers+=usrFullName;
			}else{
				viewUsers+=" , "+usrFullName;
			}			
		}
		int readWriteUsersSize = readWriteUsers.size();		
		for(int i=0;i<readWriteUsersSize;i++){
			usrFullName = PMPUtils.getUserAuditName(((Long)readWriteUsers.get(i)));  
	   if(i==0){
				viewModifyUsers+=usrFullName;
			}else{
				viewModifyUsers+=" , "+usrFullName;
			}
		}
		int completeUsersSize = completeUsers.size();		
		for(int i=0;i<completeUsersSize;i++){
			usrFullName = PMPUtils.getUserAuditName(((Long)completeUsers.get(i)));  
	   		if(i==0){
				manageUsers+=usrFullName;
			}else{
				manageUsers+=" , "+usrFullName;
			}
		}
		if(readWriteUsersSize ==0){
			viewModifyUsers = I18NUserUtil.getMsg("java.PMPReportUtils.No_users_available");
		}
		if(readOnlyUsersSize ==0){
			viewUsers = I18NUserUtil.getMsg("java.PMPReportUtils.No_users_available");
		}                
		if(completeUsersSize ==0){
			manageUsers = I18NUserUtil.getMsg("java.PMPReportUtils.No_users_available");
		}	
		
		accessBasedSharedUsers.put("MANAGEUSERS",manageUsers);
		accessBasedSharedUsers.put("VIEWUSERS",viewUsers);
		accessBasedSharedUsers.put("VIEWMODIFYUSERS",viewModifyUsers);
		// The sizes count IDs, so callers can tell an empty list apart from its localised message.
		accessBasedSharedUsers.put("MANAGEUSERSSIZE",completeUsersSize);
		accessBasedSharedUsers.put("VIEWUSERSSIZE",readOnlyUsersSize);
		accessBasedSharedUsers.put("VIEWMODIFYUSERSSIZE",readWriteUsersSize);
		}catch(Exception e)
		{
			log.log(Level.FINEST,e.getMessage(), e);
		}
		return accessBasedSharedUsers;
	}

    /**
     * Get the list of userId with access to selected accounts
     */
    public static Hashtable getAccountSharedUserIdsWithAccess(ArrayList accIdsArr) throws Exception {
        Hashtable accountSharedUserIdHash = new Hashtable();
        ArrayList accountManageSharedUserId = new ArrayList();
        ArrayList manusergrpid ;
        ArrayList sharedGrpUserId ;
        Hashtable manageUserIdHash;
        ArrayList superAdminUsers = PMPNotificationUtils.getSuperAdminUserIds(true);
        // Works like the single-account form, but every criterion takes the whole list of
        // accounts. The triples of all the accounts therefore mix, and the result says who reaches
        // any of them.
        int accIdsArrSize = accIdsArr.size();
        List<Long> accountIdList = new ArrayList<>();

        //add dummy value as the list needs atleast one element to query
        accountIdList.add(0L);
        for (int i = 0; i < accIdsArrSize; i++) {
            accountIdList.add((Long) accIdsArr.get(i));
        }

        // Super admin owners of any of the accounts make every criteria-group user a manager
        // below.
        ArrayList superAdminOwnerList = getSuperAdminOwnerList(accountIdList.toArray(new Long[0]));


        SelectQuery subQuery1 = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
        subQuery1.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Owner", "Ptrx_Owner"),
                new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_Owner", "USERID"), 0),
                2));

        subQuery1.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Account", "Ptrx_Account"),
                new Criteria(Column.getColumn("Ptrx_Owner", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0),
                2));

        subQuery1.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID", "USERID"));

        Column accessTypeColumn = Column.createFunction("DUMMY_COL", new Object[]{"owned"});
        accessTypeColumn.setType(java.sql.Types.VARCHAR);
        accessTypeColumn.setColumnAlias("ACCESSTYPE");
        subQuery1.addSelectColumn(accessTypeColumn);

        Column accessLevelColumn = Column.createFunction("DUMMY_COL", new Object[]{"created"});
        accessLevelColumn.setType(java.sql.Types.VARCHAR);
        accessLevelColumn.setColumnAlias("ACCESSLEVEL");
        subQuery1.addSelectColumn(accessLevelColumn);

        // After the outer GROUP BY, each distinct triple appears once across all the accounts,
        // whichever account gave it.
        subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));

        SelectQuery subQuery2 = new SelectQueryImpl(new Table("Ptrx_AccountUser", "Ptrx_AccountUser"));
        subQuery2.addSelectColumn(Column.getColumn("Ptrx_AccountUser", "SHAREDUSERID", "USERID"));
        subQuery2.addSelectColumn(Column.getColumn("Ptrx_AccountUser", "ACCESSTYPE", "ACCESSTYPE"));

        accessLevelColumn = Column.createFunction("DUMMY_COL", new Object[]{"account"});
        accessLevelColumn.setType(java.sql.Types.VARCHAR);
        accessLevelColumn.setColumnAlias("ACCESSLEVEL");
        subQuery2.addSelectColumn(accessLevelColumn);

        subQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountUser", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));

        SelectQuery subQuery3 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
        subQuery3.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_AccountUserGroup", "Ptrx_AccountUserGroup"),
                new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_AccountUserGroup", "USERGROUPID"), 0),
                2));
        subQuery3.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "USERID"));
        subQuery3.addSelectColumn(Column.getColumn("Ptrx_AccountUserGroup", "ACCESSTYPE", "ACCESSTYPE"));

        accessLevelColumn = Column.createFunction("DUMMY_COL", new Object[]{"account"});
        accessLevelColumn.setType(java.sql.Types.VARCHAR);
        accessLevelColumn.setColumnAlias("ACCESSLEVEL");
        subQuery3.addSelectColumn(accessLevelColumn);
        subQuery3.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountUserGroup", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));

        SelectQuery subQuery4 = new SelectQueryImpl(new Table("Ptrx_ResourceUser", "Ptrx_ResourceUser"));
        subQuery4.addJoin(new Join(new Table("Ptrx_ResourceUser", "Ptrx_ResourceUser"), new Table("Ptrx_Account", "Ptrx_Account"),
                new Criteria(Column.getColumn("Ptrx_ResourceUser", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0),
                2));
        subQuery4.addSelectColumn(Column.getColumn("Ptrx_ResourceUser", "SHAREDUSERID", "USERID"));
        subQuery4.addSelectColumn(Column.getColumn("Ptrx_ResourceUser", "ACCESSTYPE", "ACCESSTYPE"));

        accessLevelColumn = Column.createFunction("DUMMY_COL", new Object[]{"resource"});
        accessLevelColumn.setType(java.sql.Types.VARCHAR);
        accessLevelColumn.setColumnAlias("ACCESSLEVEL");
        subQuery4.addSelectColumn(accessLevelColumn);
        subQuery4.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));

        SelectQuery subQuery5 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
        subQuery5.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResUserGroup", "Ptrx_ResUserGroup"),
                new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResUserGroup", "USERGROUPID"), 0),
                2));

        subQuery5.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_Account", "Ptrx_Account"),
                new Criteria(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0),
                2));

        subQuery5.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "USERID"));
        subQuery5.addSelectColumn(Column.getColumn("Ptrx_ResUserGroup", "ACCESSTYPE", "ACCESSTYPE"));
        accessLevelColumn = Column.createFunction("DUMMY_COL", new Object[]{"resource"});
        accessLevelColumn.setType(java.sql.Types.VARCHAR);
        accessLevelColumn.setColumnAlias("ACCESSLEVEL");
        subQuery5.addSelectColumn(accessLevelColumn);

        subQuery5.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));

        SelectQuery subQuery6 = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));
        subQuery6.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"),
                new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0),
                2));

        subQuery6.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_Account", "Ptrx_Account"),
                new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0),
                2));

        subQuery6.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID", "USERID"));
        subQuery6.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE", "ACCESSTYPE"));

        accessLevelColumn = Column.createFunction("DUMMY_COL", new Object[]{"resgroup"});
        accessLevelColumn.setType(java.sql.Types.VARCHAR);
        accessLevelColumn.setColumnAlias("ACCESSLEVEL");
        subQuery6.addSelectColumn(accessLevelColumn);

        subQuery6.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));

        SelectQuery subQuery7 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
        subQuery7.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"),
                new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0),
                2));
        subQuery7.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"),
                new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0),
                2));
        subQuery7.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_Account", "Ptrx_Account"),
                new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0),
                2));

        subQuery7.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "USERID"));
        subQuery7.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"));

        accessLevelColumn = Column.createFunction("DUMMY_COL", new Object[]{"resgroup"});
        accessLevelColumn.setType(java.sql.Types.VARCHAR);
        accessLevelColumn.setColumnAlias("ACCESSLEVEL");
        subQuery7.addSelectColumn(accessLevelColumn);

        subQuery7.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));

        SelectQuery subQuery8 = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));
        subQuery8.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"),
                new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0),
                2));
        subQuery8.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_Account", "Ptrx_Account"),
                new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0),
                2));

        subQuery8.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "USERID", "USERID"));

        accessTypeColumn = Column.createFunction("DUMMY_COL", new Object[]{"complete"});
        accessTypeColumn.setType(java.sql.Types.VARCHAR);
        accessTypeColumn.setColumnAlias("ACCESSTYPE");
        subQuery8.addSelectColumn(accessTypeColumn);

        accessLevelColumn = Column.createFunction("DUMMY_COL", new Object[]{"resgroup"});
        accessLevelColumn.setType(java.sql.Types.VARCHAR);
        accessLevelColumn.setColumnAlias("ACCESSLEVEL");
        subQuery8.addSelectColumn(accessLevelColumn);

        subQuery8.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));

        SelectQuery subQuery9 = new SelectQueryImpl(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"));
        subQuery9.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"),
                new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0),
                2));
        subQuery9.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_Account", "Ptrx_Account"),
                new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0),
                2));

        subQuery9.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "USERID", "USERID"));

        accessTypeColumn = Column.createFunction("DUMMY_COL", new Object[]{"complete"});
        accessTypeColumn.setType(java.sql.Types.VARCHAR);
        accessTypeColumn.setColumnAlias("ACCESSTYPE");
        subQuery9.addSelectColumn(accessTypeColumn);

        accessLevelColumn = Column.createFunction("DUMMY_COL", new Object[]{"resgroup"});
        accessLevelColumn.setType(java.sql.Types.VARCHAR);
        accessLevelColumn.setColumnAlias("ACCESSLEVEL");
        subQuery9.addSelectColumn(accessLevelColumn);

        subQuery9.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));

        UnionQuery bufUnionQuery = new UnionQueryImpl(subQuery1, subQuery2, false);
        bufUnionQuery = bufUnionQuery.union(subQuery3, false);
        bufUnionQuery = bufUnionQuery.union(subQuery4, false);
        bufUnionQuery = bufUnionQuery.union(subQuery5, false);
        bufUnionQuery = bufUnionQuery.union(subQuery6, false);
        bufUnionQuery = bufUnionQuery.union(subQuery7, false);
        bufUnionQuery = bufUnionQuery.union(subQuery8, false);
        bufUnionQuery = bufUnionQuery.union(subQuery9, false);

        String derivedTableName = "Ptrx_SharedUsers";
        SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, bufUnionQuery));

        finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERID"));
        finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ACCESSTYPE"));
        finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ACCESSLEVEL"));

        List<GroupByColumn> groupByList = new ArrayList<>();
        groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "USERID"), false));
        groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "ACCESSTYPE"), false));
        groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "ACCESSLEVEL"), false));
        finalQuery.setGroupByClause(new GroupByClause(groupByList));

        int m = 0;
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
             DataSet dataSet = selectQueryUtil.execute(finalQuery, true)) {
            while (dataSet.next()) {
                Long userId = (Long) dataSet.getLong(1);
                String accessType = dataSet.getString(2);
                String accessLevel = dataSet.getString(3);
                accountSharedUserIdHash.put("USERID" + m, userId);
                accountSharedUserIdHash.put("ACCTYPE" + m, accessType);
                accountSharedUserIdHash.put("ACCLEVEL" + m, accessLevel);
                if ("owned".equals(accessType)) {
                    if (!accountManageSharedUserId.contains(userId)) {
                        accountManageSharedUserId.add(userId);
                    }
                }
                m++;
            }

            ArrayList<Long> criteriaGroupId = PMPUtils.getCriteriaGroupID();
            ArrayList accountsCriteriaGrpId = new ArrayList();
            List<Long> accountsCriteriaGroupIdList = new ArrayList<>();
            accountsCriteriaGroupIdList.add(0L);

            int criteriaGroupIdSize = criteriaGroupId.size();
            for (int i = 0; i < criteriaGroupIdSize; i++) {
                // A criteria group is kept when isCriteriaGroupShared holds for any of the
                // accounts. The call is made for every pair of group and account, groups ×
                // accounts calls in all.
                for (int j = 0; j < accIdsArrSize; j++) {
                    if (PMPUtils.isCriteriaGroupShared((Long) accIdsArr.get(j), criteriaGroupId.get(i))) {
                        if (!accountsCriteriaGrpId.contains(criteriaGroupId.get(i))) {
                            accountsCriteriaGrpId.add(criteriaGroupId.get(i));
                            accountsCriteriaGroupIdList.add(criteriaGroupId.get(i));
                        }
                    }
                }
            }

            subQuery1 = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));
            subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID", "USERID"));
            subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"));
            subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), accountsCriteriaGroupIdList.toArray(new Long[0]), 8)
                    .and(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), "complete", 0)));

            subQuery2 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
            subQuery2.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"),
                    new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0),
                    2));
            subQuery2.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "USERID"));
            subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID", "GROUPID"));
            subQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), accountsCriteriaGroupIdList.toArray(new Long[0]), 8)
                    .and(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "complete", 0)));

            subQuery3 = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
            subQuery3.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID"));
            subQuery3.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"));
            subQuery3.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), accountsCriteriaGroupIdList.toArray(new Long[0]), 8));

            bufUnionQuery = new UnionQueryImpl(subQuery1, subQuery2, false);
            bufUnionQuery = bufUnionQuery.union(subQuery3, false);
            derivedTableName = "Ptrx_SharedUser";
            finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, bufUnionQuery));

            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERID"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "GROUPID"));

            groupByList = new ArrayList<>();
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "USERID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "GROUPID"), false));
            finalQuery.setGroupByClause(new GroupByClause(groupByList));

            Long userId;
            Long groupId;
            try (DataSet dataSet1 = selectQueryUtil.execute(finalQuery, true)) {
                manageUserIdHash = new Hashtable();
                manusergrpid = new ArrayList();
                int n = 0;
                int manUserSuperAdminCount = 0;
                boolean isSuperAdmin;
                while (dataSet1.next()) {
                    userId = (Long) dataSet1.getLong(1);
                    groupId = (Long) dataSet1.getLong(2);
                    isSuperAdmin = ResourceUtils.isSuperAdmin(userId.longValue());
                    if (isSuperAdmin) {
                        manUserSuperAdminCount++;
                    }
                    manageUserIdHash.put("USERID" + n, userId);
                    manageUserIdHash.put("GROUPID" + n, groupId);
                    n++;
                }

                int j;
                int count = 0;
                Long manageUsr;
                Long manageGrpId;
                int manageUserIdHashSize = manageUserIdHash.size();

                int superAdminOwnerListSize = superAdminOwnerList.size();
                for (j = 0; j < (manageUserIdHashSize / 2); j++) {
                    manageUsr = (Long) manageUserIdHash.get("USERID" + j);
                    manageGrpId = (Long) manageUserIdHash.get("GROUPID" + j);
                    if (superAdminOwnerListSize > 0 || manUserSuperAdminCount > 0) {
                        accountSharedUserIdHash.put("USERID" + m, manageUsr);
                        accountSharedUserIdHash.put("ACCTYPE" + m, "complete");
                        accountSharedUserIdHash.put("ACCLEVEL" + m, "resgroup");
                        m++;
                    }

                    if (accountManageSharedUserId.contains(manageUserIdHash.get("USERID" + j))) {
                        count++;
                        if (!manusergrpid.contains(manageGrpId)) {
                            manusergrpid.add(manageGrpId);
                        }
                    }
                }

                sharedGrpUserId = new ArrayList();
                for (j = 0; j < (manageUserIdHashSize / 2); j++) {
                    manageUsr = (Long) manageUserIdHash.get("USERID" + j);
                    manageGrpId = (Long) manageUserIdHash.get("GROUPID" + j);
                    if (manusergrpid.contains(manageGrpId)) {
                        // As in the single-account form, containsValue asks whether the user
                        // already has any triple in the result.
                        if (accountSharedUserIdHash.containsValue(manageUsr)) {
                            if (!sharedGrpUserId.contains(manageUsr)) {
                                sharedGrpUserId.add(manageUsr);
                            }
                        }
                    }
                }

                for (j = 0; j < (manageUserIdHashSize / 2); j++) {
                    manageUsr = (Long) manageUserIdHash.get("USERID" + j);
                    manageGrpId = (Long) manageUserIdHash.get("GROUPID" + j);
                    if (sharedGrpUserId.contains(manageUsr)) {
                        count++;
                        if (!manusergrpid.contains(manageGrpId)) {
                            manusergrpid.add(manageGrpId);
                        }
                    }
                }

                SelectQuery subQuery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
                subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID"));
                subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"));
                subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), accountsCriteriaGroupIdList.toArray(new Long[0]), 8));
                finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));

                finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERID"));
                finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "GROUPID"));

                groupByList = new ArrayList<>();
                groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "USERID"), false));
                groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "GROUPID"), false));
                finalQuery.setGroupByClause(new GroupByClause(groupByList));

                try (DataSet dataSet2 = selectQueryUtil.execute(finalQuery, true)) {
                    while (dataSet2.next()) {

                        userId = (Long) dataSet2.getLong(1);
                        groupId = (Long) dataSet2.getLong(2);

                        // Groups owned by super admins are marked shared and raise count.
                        if (superAdminUsers.contains(userId)) {
                            count++;
                            manusergrpid.add(groupId);
                        }
                    }

                    List<Long> sharedGroupIdList = new ArrayList<>();
                    sharedGroupIdList.add(0L);
                    sharedGroupIdList.addAll(manusergrpid);
                    if (count != 0) {
                        subQuery1 = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));
                        subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID", "USERID"));
                        subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"));
                        subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), sharedGroupIdList.toArray(new Long[0]), 8));

                        subQuery2 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
                        subQuery2.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"),
                                new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0),
                                2));
                        subQuery2.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "USERID"));
                        subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE", "ACCESSTYPE"));
                        subQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), sharedGroupIdList.toArray(new Long[0]), 8));

                        subQuery3 = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
                        subQuery3.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID"));

                        accessTypeColumn = Column.createFunction("DUMMY_COL", new Object[]{"complete"});
                        accessTypeColumn.setType(java.sql.Types.VARCHAR);
                        accessTypeColumn.setColumnAlias("ACCESSTYPE");
                        subQuery3.addSelectColumn(accessTypeColumn);
                        subQuery3.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), sharedGroupIdList.toArray(new Long[0]), 8));

                        bufUnionQuery = new UnionQueryImpl(subQuery1, subQuery2, false);
                        bufUnionQuery = bufUnionQuery.union(subQuery3, false);
                        finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, bufUnionQuery));

                        finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERID"));
                        finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ACCESSTYPE"));

                        groupByList = new ArrayList<>();
                        groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "USERID"), false));
                        groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "ACCESSTYPE"), false));
                        finalQuery.setGroupByClause(new GroupByClause(groupByList));

                        Long userids;
                        String accessType;
                        try (DataSet dataSet3 = selectQueryUtil.execute(finalQuery, true)) {
                            while (dataSet3.next()) {

                                userids = (Long) dataSet3.getLong(1);
                                accessType = dataSet3.getString(2);

                                accountSharedUserIdHash.put("USERID" + m, userids);
                                accountSharedUserIdHash.put("ACCTYPE" + m, accessType);
                                accountSharedUserIdHash.put("ACCLEVEL" + m, "resgroup");
                                m++;
                            }
                        }
                    }

                    //Adding superadmin userid into the sharedUserId hash map
                    int superAdminUsersSize = superAdminUsers.size();
                    // Super admins are appended as complete/superadmin triples after everything
                    // else.
                    for (int l = 0; l < superAdminUsersSize; l++) {
                        userId = (Long) superAdminUsers.get(l);
                        accountSharedUserIdHash.put("USERID" + m, userId);
                        accountSharedUserIdHash.put("ACCTYPE" + m, "complete");
                        accountSharedUserIdHash.put("ACCLEVEL" + m, "superadmin");
                        m++;
                    }

                }
            }

        } catch (Exception exception) {
            log.log(Level.FINEST, exception.getMessage(), exception);
        }
        return accountSharedUserIdHash;
    }

	/**
	 * This is the method to get all shared user for given account ids
	 * 
	 * @param accountIdArr - List of account ids for whom you want to get the shared user
	 * 
	 * @return ArrayList - List of shared userids
	 * 
	 * @throws Exception if it fails to get the details.
	 */
	public static ArrayList getAccountSharedUserIds(ArrayList accountIdArr) throws Exception {
		ArrayList accountSharedUserId = new ArrayList();
		ArrayList accountManageSharedUserId = new ArrayList();
		ArrayList superAdminUsers = PMPNotificationUtils.getSuperAdminUserIds(true);
		
		
		int accIdsArrSize = accountIdArr.size();
		
		List<Long> accountIdList = new ArrayList();
		accountIdList.add(0L);
		for(int i=0; i < accIdsArrSize; i++)
		{	
			accountIdList.add((Long)accountIdArr.get(i));
		}
		
		ArrayList superAdminOwnerList = getSuperAdminOwnerList(accountIdList.toArray(new Long[0]));
		
	  SelectQuery subQuery1 = new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
	  subQuery1.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), Column.getColumn("Ptrx_Owner", "USERID"), 0), 2));
	  subQuery1.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Owner", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
	  subQuery1.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID", "USERID"));
	  // Here the second union column carries the access type under the alias ACCESSLEVEL, with
	  // owners labelled 'owned'. Type 12 is java.sql.Types.VARCHAR.
	  Column accessLevelColumn = Column.createFunction("DUMMY_COL", new Object[] { "owned" });
	  accessLevelColumn.setType(12);
	  accessLevelColumn.setColumnAlias("ACCESSLEVEL");
	  subQuery1.addSelectColumn(accessLevelColumn);
	  subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));
	    
	  SelectQuery subQuery2 = new SelectQueryImpl(new Table("Ptrx_AccountUser", "Ptrx_AccountUser"));
	  subQuery2.addSelectColumn(Column.getColumn("Ptrx_AccountUser", "SHAREDUSERID", "USERID"));
	  subQuery2.addSelectColumn(Column.getColumn("Ptrx_AccountUser", "ACCESSTYPE", "ACCESSLEVEL"));
	  subQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountUser", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));
	    
	  SelectQuery subQuery3 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
	  subQuery3.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_AccountUserGroup", "Ptrx_AccountUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_AccountUserGroup", "USERGROUPID"), 0), 2));
	  subQuery3.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "USERID"));
	  subQuery3.addSelectColumn(Column.getColumn("Ptrx_AccountUserGroup", "ACCESSTYPE", "ACCESSLEVEL"));
	  subQuery3.setCriteria(new Criteria(Column.getColumn("Ptrx_AccountUserGroup", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));
	    
	  SelectQuery subQuery4 = new SelectQueryImpl(new Table("Ptrx_ResourceUser", "Ptrx_ResourceUser"));
	  subQuery4.addJoin(new Join(new Table("Ptrx_ResourceUser", "Ptrx_ResourceUser"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_ResourceUser", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
	  subQuery4.addSelectColumn(Column.getColumn("Ptrx_ResourceUser", "SHAREDUSERID", "USERID"));
	  subQuery4.addSelectColumn(Column.getColumn("Ptrx_ResourceUser", "ACCESSTYPE", "ACCESSLEVEL"));
	  subQuery4.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));
	    
	  SelectQuery subQuery5 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
	  subQuery5.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResUserGroup", "Ptrx_ResUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResUserGroup", "USERGROUPID"), 0), 2));
	  subQuery5.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
	  subQuery5.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "USERID"));
	  subQuery5.addSelectColumn(Column.getColumn("Ptrx_ResUserGroup", "ACCESSTYPE", "ACCESSLEVEL"));
	  subQuery5.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));
	    
	  SelectQuery subQuery6 = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));
	  subQuery6.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2));
	  subQuery6.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
	  subQuery6.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID", "USERID"));
	  subQuery6.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE", "ACCESSLEVEL"));
	  subQuery6.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));
	    
	  SelectQuery subQuery7 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));	    
	  subQuery7.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 2));
	  subQuery7.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2));
	  subQuery7.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
	  subQuery7.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "USERID"));
	  subQuery7.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE", "ACCESSLEVEL"));
	  subQuery7.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));
	    
	  SelectQuery subQuery8 = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));
	  subQuery8.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2));
	  subQuery8.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
	  subQuery8.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "USERID", "USERID"));
	  accessLevelColumn = Column.createFunction("DUMMY_COL", new Object[] { "complete" });
	  accessLevelColumn.setType(12);
	  accessLevelColumn.setColumnAlias("ACCESSLEVEL");
	  subQuery8.addSelectColumn(accessLevelColumn);
	  subQuery8.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));
	    
	  SelectQuery subQuery9 = new SelectQueryImpl(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"));
	  subQuery9.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2));
	  subQuery9.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
	  subQuery9.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "USERID", "USERID"));
	  accessLevelColumn = Column.createFunction("DUMMY_COL", new Object[] { "complete" });
	  accessLevelColumn.setType(12);
	  accessLevelColumn.setColumnAlias("ACCESSLEVEL");
	  subQuery9.addSelectColumn(accessLevelColumn);
	  subQuery9.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), accountIdList.toArray(new Long[0]), 8));
	   	
	  
	  // All union branches pass true. The outer grouping on USERID and ACCESSLEVEL leaves one row
	  // per pair.
	  UnionQuery bufUnionQuery = new UnionQueryImpl(subQuery1, subQuery2, true);
	  bufUnionQuery = bufUnionQuery.union(subQuery3, true);
	  bufUnionQuery = bufUnionQuery.union(subQuery4, true);
	  bufUnionQuery = bufUnionQuery.union(subQuery5, true);
	  bufUnionQuery = bufUnionQuery.union(subQuery6, true);
	  bufUnionQuery = bufUnionQuery.union(subQuery7, true);
	  bufUnionQuery = bufUnionQuery.union(subQuery8, true);
	  bufUnionQuery = bufUnionQuery.union(subQuery9, true);
	  
	  String derivedTableName = "Ptrx_SharedUsers";
	  SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, bufUnionQuery));
	  finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "USERID"));
	  finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ACCESSLEVEL"));
	  List<GroupByColumn> groupByList = new ArrayList();
	  groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "USERID"), false));
	  groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "ACCESSLEVEL"), false));
	  finalQuery.setGroupByClause(new GroupByClause(groupByList));
	  

  
		try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
		    DataSet dataSet = selectQueryUtil.execute(finalQuery, true))

		{
			while(dataSet.next()) {
				Long userId = dataSet.getLong(1);
				String accessType = dataSet.getString(2);
				// Every union row adds its user once, whatever the access type.
				if(!accountSharedUserId.contains(userId))
				{
					accountSharedUserId.add(userId);
				}		
				if("owned".equals(accessType))
				{
					if(!accountManageSharedUserId.contains(userId))
					{
						accountManageSharedUserId.add(userId);
					}
				}	
			}
			
			ArrayList<Long> criteriaGroupId = PMPUtils.getCriteriaGroupID();
			ArrayList accountsCriteriaGrpId = new ArrayList();
			
		
			List<Long> accountsCriteriaGroupIdList = new ArrayList();
			accountsCriteriaGroupIdList.add(0L);
			
			int criteriaGroupIdSize = criteriaGroupId.size();
			
			for(int i=0; i < criteriaGroupIdSize; i++)
			{
				for(int j=0; j < accIdsArrSize; j++)
				{
					if(PMPUtils.isCriteriaGroupShared((Long)accountIdArr.get(j) , criteriaGroupId.get(i)) && !accountsCriteriaGrpId.contains(criteriaGroupId.get(i)))
					{
						accountsCriteriaGrpId.add(criteriaGroupId.get(i));
						accountsCriteriaGroupIdList.add(criteriaGroupId.get(i));
					}
				}
			}
				  
			  subQuery1 = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));
			  subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID", "USERID"));
			  subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "GROUPID", "GROUPID"));
			  subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), accountsCriteriaGroupIdList.toArray(new Long[0]), 8).and(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), "complete", 0)));
			    
			  subQuery2 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
			  subQuery2.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 2));
			  subQuery2.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "USERID"));
			  subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID", "GROUPID"));
			  subQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), accountsCriteriaGroupIdList.toArray(new Long[0]), 8).and(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "complete", 0)));
			    
			  subQuery3 = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
			  subQuery3.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID"));
			  subQuery3.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"));
			  subQuery3.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), accountsCriteriaGroupIdList.toArray(new Long[0]), 8));
			   	
			  bufUnionQuery = new UnionQueryImpl(subQuery1, subQuery2, true);
			  bufUnionQuery = bufUnionQuery.union(subQuery3, true);
			  finalQuery = new SelectQueryImpl(new DerivedTable("Ptrx_SharedUser", bufUnionQuery));
			  finalQuery.addSelectColumn(Column.getColumn("Ptrx_SharedUser", "USERID"));
			  finalQuery.addSelectColumn(Column.getColumn("Ptrx_SharedUser", "GROUPID"));
			  groupByList = new ArrayList();
			  groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_SharedUser", "USERID"), false));
			  groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_SharedUser", "GROUPID"), false));
			  finalQuery.setGroupByClause(new GroupByClause(groupByList));
			  
		
			Long userId;
			Long groupId;
	  		try(DataSet dataSet1 = selectQueryUtil.execute(finalQuery, true))
			{	
	  			Hashtable manageUserIdHash = new Hashtable();
	  			ArrayList sharedGroupId = new ArrayList();
	  			int n = 0;
	  			int manUserSuperAdminCount = 0;
				while(dataSet1.next())
				{			
					userId = dataSet1.getLong(1);
					groupId = dataSet1.getLong(2);
					boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId.longValue());
					if(isSuperAdmin)
					{
						manUserSuperAdminCount++;
					}
					manageUserIdHash.put("USERID"+n,userId);
					manageUserIdHash.put("GROUPID"+n,groupId);
					n++;
				}
						
				int count = 0;
		  		int manageUserIdHashSize = manageUserIdHash.size();
		  		int superAdminOwnerListSize = superAdminOwnerList.size();
		  		for(int j=0;j < manageUserIdHashSize/2; j++)
		  		{	  		
		  			  Long manageUsr = (Long)manageUserIdHash.get("USERID"+j);
		  			  Long manageGrpId = (Long)manageUserIdHash.get("GROUPID"+j);
		  			  // When an owner of the accounts, or a listed criteria-group user, is a super
		  			  // admin, every listed user is added both to the result and to the manage
		  			  // list.
		  			  if(superAdminOwnerListSize>0 || manUserSuperAdminCount>0)
		  			  {
		  				 if(!accountSharedUserId.contains(manageUsr))
							{
								accountSharedUserId.add(manageUsr);
							}
						   
			  			  if(!accountManageSharedUserId.contains(manageUsr))
			  			  {
			  				accountManageSharedUserId.add(manageUsr);
			  			  }
		  			  }
		  			  if(accountManageSharedUserId.contains(manageUsr))
		  			  {	  				  				  
		  				count++;
		  				if(!sharedGroupId.contains(manageGrpId))
		  				{
		  					sharedGroupId.add(manageGrpId);
		  				}		  				
		  			  }
		  		 }
		  		
		  		ArrayList sharedUserId = new ArrayList();
		  		for(int j=0;j < manageUserIdHashSize/2; j++)
		  		{
		  			      Long manageUsr = (Long)manageUserIdHash.get("USERID"+j);
			  			  Long manageGrpId = (Long)manageUserIdHash.get("GROUPID"+j);
			  			  // Unlike the triple-building forms, membership is checked against the
			  			  // plain ID list collected so far.
			  			  if(sharedGroupId.contains(manageGrpId) && accountSharedUserId.contains(manageUsr) && !sharedUserId.contains(manageUsr))
			  			  {	
			  				  sharedUserId.add(manageUsr);
			  			  }		  				
		  		}
		  		  
		  		for(int j=0;j < manageUserIdHashSize/2; j++)
		  		{  
			  			  Long manageUsr = (Long)manageUserIdHash.get("USERID"+j);
			  			  Long manageGrpId = (Long)manageUserIdHash.get("GROUPID"+j);
			  			  if(sharedUserId.contains(manageUsr))
			  			  {
			  				count++;
			  				if(!sharedGroupId.contains(manageGrpId))
			  				{
			  					sharedGroupId.add(manageGrpId);
			  				}
			  			  }
		  			  	
		  		 }	  		   
					
		   
		  		  SelectQuery subQuery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
				  subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID"));
				  subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"));
				  subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), accountsCriteriaGroupIdList.toArray(new Long[0]), 8));
				   	
				  finalQuery = new SelectQueryImpl(new DerivedTable("Ptrx_SharedUser", subQuery));
				  finalQuery.addSelectColumn(Column.getColumn("Ptrx_SharedUser", "USERID"));
				  finalQuery.addSelectColumn(Column.getColumn("Ptrx_SharedUser", "GROUPID"));
				  groupByList = new ArrayList();
				  groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_SharedUser", "USERID"), false));
				  groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_SharedUser", "GROUPID"), false));
				  finalQuery.setGroupByClause(new GroupByClause(groupByList));
			 
		   		  try(DataSet dataSet2 = selectQueryUtil.execute(finalQuery, true))
				  {
					 while(dataSet2.next())
					 {			
						userId = dataSet2.getLong(1);
						groupId = dataSet2.getLong(2);
						if(superAdminUsers.contains(userId))
						{
							count++;
							sharedGroupId.add(groupId);
						}							   		   
					 } 
				
		   		  int sharedGroupIdSize = sharedGroupId.size();
		   		  List<Long> sharedGroupIdList = new ArrayList();
		   		  sharedGroupIdList.add(0L);
		   		         		   		
					for(int i=0; i < sharedGroupIdSize; i++)
					{
						sharedGroupIdList.add((Long)sharedGroupId.get(i));
					} 
	   		
		   		    // With count 0 no extra query runs; the super admins below are still added.
		   		    if(count != 0){
			   		 subQuery1 = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));
					 subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID", "USERID"));
					 subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), sharedGroupIdList.toArray(new Long[0]), 8));
								    
					 subQuery2 = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"));
					 subQuery2.addJoin(new Join(new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 2));
					 subQuery2.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "USERID"));
					 subQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), sharedGroupIdList.toArray(new Long[0]), 8));
					    
					 subQuery3 = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
					 subQuery3.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "USERID"));
					 subQuery3.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), sharedGroupIdList.toArray(new Long[0]), 8));
	  
					 bufUnionQuery = new UnionQueryImpl(subQuery1, subQuery2, true);
					 bufUnionQuery = bufUnionQuery.union(subQuery3, true);
					 finalQuery = new SelectQueryImpl(new DerivedTable("Ptrx_SharedUser", bufUnionQuery));
					 finalQuery.addSelectColumn(Column.getColumn("Ptrx_SharedUser", "USERID"));
					 groupByList = new ArrayList();
					 groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_SharedUser", "USERID"), false));
					 finalQuery.setGroupByClause(new GroupByClause(groupByList));
	  			   	  
					 try(DataSet dataSet3 = selectQueryUtil.execute(finalQuery, true))
					 {	
						 while(dataSet3.next())
						 {
							userId = dataSet3.getLong(1);
							if(!accountSharedUserId.contains(userId))
							{
								accountSharedUserId.add(userId);
							}
						  }	   
					    }
		   			 }
		
						// Super admins are appended last if not yet present.
						int superAdminUsersSize = superAdminUsers.size();
						  for(int k=0;k < superAdminUsersSize; k++)
						  {
							   userId = (Long)superAdminUsers.get(k);
							   if(!accountSharedUserId.contains(userId))
							   {
								accountSharedUserId.add(userId);
							   }
						  }
				   }
					  
			  }
			  }
		catch(Exception exp)
		{
			log.log(Level.FINEST, exp.getMessage(),exp);
		}
		return accountSharedUserId;
	
	}
    
    /**
     * True only when the scheduler reports status 3 for the out-of-sync report task, the value
     * resetIntegrityCheck passes to updateAdminStatus when checkStatus is true. Any exception,
     * including one caused by a missing task, gives false.
     */
    public static boolean isIntegrityCheckEnabled() throws Exception {
        final boolean integCheckStatus = false;
        try {
            final Long taskId = getReportIdFromTask("OUTOFSYNCREPORT");
            final int status = PasstrixAPIFactory.getSchedulerAPI().getTaskStatus(taskId);
            if (status == 3) {
                return true;
            }
            return false;
        }
        catch (final Exception ex) {
            PMPReportUtils.log.log(Level.FINEST, ex.getMessage(), ex);
        }
        return integCheckStatus;
    }
    
   
    public static void licenseExpNotifyDetails(final boolean isAdmin, final boolean isNotifyEmailIds, final String emailIds) throws Exception {
        try {
            final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_LicenseExpNotifyDetail", (Criteria)null);
            dataObj.deleteRows("Ptrx_LicenseExpNotifyDetail", (Criteria)null);
            PersistenceHandler.persistence.update(dataObj);
            final DataObject dobj = PersistenceHandler.getNewDO();
            final Row actionRow = new Row("Ptrx_LicenseExpNotifyDetail");
            actionRow.set("ISADMIN", isAdmin);
            if (isNotifyEmailIds) {
                actionRow.set("MAILIDTONOTIFY", (Object)emailIds);
            }
            else {
                actionRow.set("MAILIDTONOTIFY", (Object)"");
            }
            dobj.addRow(actionRow);
            PersistenceHandler.persistence.update(dobj);
        }
        catch (final Exception ex) {
            PMPReportUtils.log.log(Level.FINEST, ex.getMessage(), ex);
        }
    }
    
    public static boolean isNotifiedonLicenseExp(final String userType) throws Exception {
        boolean isNotifyEnabled = true;
        final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_LicenseExpNotifyDetail", (Criteria)null);
        if (dataObj.containsTable("Ptrx_LicenseExpNotifyDetail")) {
            if ("ADMIN".equals(userType)) {
                final Boolean isAdminNotified = (Boolean)dataObj.getValue("Ptrx_LicenseExpNotifyDetail", "ISADMIN", (Criteria)null);
                if (!isAdminNotified) {
                    isNotifyEnabled = false;
                }
            }
            else {
                final String emailIds = (String)dataObj.getValue("Ptrx_LicenseExpNotifyDetail", "MAILIDTONOTIFY", (Criteria)null);
                if (emailIds == null || "".equals(emailIds.trim())) {
                    isNotifyEnabled = false;
                }
            }
        }
        else if (!"ADMIN".equals(userType)) {
            isNotifyEnabled = false;
        }
        return isNotifyEnabled;
    }
    
    public static void updateLicenseNotifyDetail(final String isNotifiedonLicenseExp, final boolean isNotifyAdmin, final boolean isNotifyEmailIds, final String[] notifyMailIdsArr) throws Exception {
        try {
            final String licenseExpiryNotify = PMPUtils.getGeneralsettingOption("LICENSEEXPIRYNOTIFY");
            boolean isAdminNotified = false;
            boolean isEmailIdsNotified = false;
            String notifyMailIds = null;
            if (notifyMailIdsArr != null && notifyMailIdsArr.length != 0) {
                notifyMailIds = StringUtils.join((Object[])notifyMailIdsArr, ",");
            }
            final String notifiedMailIds = getLicenseNotifiedMailIds();
            if ("true".equals(licenseExpiryNotify)) {
                isAdminNotified = isNotifiedonLicenseExp("ADMIN");
                isEmailIdsNotified = isNotifiedonLicenseExp("EMAILIDS");
            }
            if (!isNotifiedonLicenseExp.equals(licenseExpiryNotify)) {
                PMPUtils.generalSetting("LICENSEEXPIRYNOTIFY", isNotifiedonLicenseExp);
            }
            if ("false".equals(isNotifiedonLicenseExp)) {
                final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_LicenseExpNotifyDetail", (Criteria)null);
                dataObj.deleteRows("Ptrx_LicenseExpNotifyDetail", (Criteria)null);
                PersistenceHandler.persistence.update(dataObj);
            }
            else if (isAdminNotified != isNotifyAdmin || isEmailIdsNotified != isNotifyEmailIds || (notifiedMailIds != null && !notifiedMailIds.equals(notifyMailIds))) {
                licenseExpNotifyDetails(isNotifyAdmin, isNotifyEmailIds, notifyMailIds);
            }
        }
        catch (final Exception ex) {
            PMPReportUtils.log.log(Level.FINEST, ex.getMessage(), ex);
        }
    }
    
    public static String getLicenseNotifiedMailIds() throws Exception {
        String emailIds = null;
        final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_LicenseExpNotifyDetail", (Criteria)null);
        if (dataObj.containsTable("Ptrx_LicenseExpNotifyDetail")) {
            emailIds = (String)dataObj.getValue("Ptrx_LicenseExpNotifyDetail", "MAILIDTONOTIFY", (Criteria)null);
        }
        return emailIds;
    }
    
    public static ArrayList getSuperAdminOwnerList(final Long[] accountIdArr) throws Exception {
        final ArrayList ownerIdList = new ArrayList();
        try {
            final SelectQuery query = (SelectQuery)new SelectQueryImpl(new Table("AaaLogin", "AaaLogin"));
            query.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), (Object)Column.getColumn("Ptrx_Owner", "USERID"), 0), 2));
            query.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Owner", "RESOURCEID"), (Object)Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
            query.addJoin(new Join(new Table("AaaLogin", "AaaLogin"), new Table("Ptrx_SuperAdmin", "Ptrx_SuperAdmin"), new Criteria(Column.getColumn("AaaLogin", "USER_ID"), (Object)Column.getColumn("Ptrx_SuperAdmin", "USERID"), 0), 2));
            query.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID", "USERID"));
            query.setCriteria(new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), (Object)accountIdArr, 8).and(new Criteria(Column.getColumn("Ptrx_SuperAdmin", "ISSUPERADMIN"), (Object)true, 0)));
            try (final SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {
                try (final DataSet dataSet = selectQueryUtil.execute(query, true)) {
                    while (dataSet.next()) {
                        final Long userId = dataSet.getLong(1);
                        if (!ownerIdList.contains(userId)) {
                            ownerIdList.add(userId);
                        }
                    }
                }
            }
        }
        catch (final Exception exception) {
            PMPReportUtils.log.log(Level.FINEST, exception.getMessage(), exception);
        }
        return ownerIdList;
    }
    
    public static ArrayList getCriteriaGroupResourceIds(final Long userId, final Long resGrpId) throws Exception {
        PMPReportUtils.log.log(Level.FINEST, "Going to fetch the list of resources for the group : {0}", resGrpId);
        ArrayList resourceIdList = new ArrayList();
        try {
            resourceIdList = PMPNotificationUtils.getCriGrpAccIds(userId, resGrpId, true);
        }
        catch (final Exception exc) {
            PMPReportUtils.log.log(Level.FINEST, exc.getMessage(), exc);
        }
        return resourceIdList;
    }
    
    public static boolean isAccountOneWayAgent(final Long accId) {
        boolean isoneway = false;
        try {
            DataObject obj = null;
            final SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_Resource"));
            final Column col1 = new Column("Ptrx_ResourceAgentPort", "*");
            query.addSelectColumn(col1);
            Join join = new Join("Ptrx_Resource", "Ptrx_ResourceAgentPort", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2);
            query.addJoin(join);
            join = new Join("Ptrx_Resource", "Ptrx_Account", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2);
            query.addJoin(join);
            final Criteria cr = new Criteria(new Column("Ptrx_Account", "ACCOUNTID"), (Object)accId, 0);
            query.setCriteria(cr);
            obj = PersistenceHandler.persistence.get((SelectQuery)query);
            if (obj.containsTable("Ptrx_ResourceAgentPort")) {
                final Row row = obj.getRow("Ptrx_ResourceAgentPort");
                isoneway = (boolean)row.get("ISONEWAYAGENT");
            }
        }
        catch (final Exception e) {
            PMPReportUtils.log.log(Level.FINEST, e.getMessage(), e);
        }
        return isoneway;
    }
    
    public static boolean isScheduleAgentAccountVerified(final Long agentScheduleId) {
        try {
            DataObject obj = null;
            final SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_PMPAgentScheduleStatus"));
            final Column col1 = new Column("Ptrx_PMPAgentScheduleStatus", "*");
            query.addSelectColumn(col1);
            Criteria cr = new Criteria(new Column("Ptrx_PMPAgentScheduleStatus", "AGENT_SCHEDULE_ID"), (Object)agentScheduleId, 0);
            cr = cr.and(new Criteria(new Column("Ptrx_PMPAgentScheduleStatus", "SCHEDULE_STATUS"), (Object)"NOTCHECKED", 0));
            query.setCriteria(cr);
            obj = PersistenceHandler.persistence.get((SelectQuery)query);
            boolean isVerified = true;
            if (obj.containsTable("Ptrx_PMPAgentScheduleStatus")) {
                isVerified = false;
            }
            return isVerified;
        }
        catch (final Exception e) {
            PMPReportUtils.log.log(Level.FINEST, e.getMessage(), e);
            return false;
        }
    }
    
    public static boolean isScheduleAvailableForTask(final String scheduleName) throws Exception {
        boolean isScheduleAvailable = false;
        isScheduleAvailable = PasstrixAPIFactory.getSchedulerAPI().isScheduleAvailableInTaskInput(scheduleName);
        return isScheduleAvailable;
    }
    
    public static void setResourceGroupIntegrityCheck(final Long groupId) throws Exception {
        try {
            final boolean isScheduleAvailable = isScheduleAvailableForTask("RESGRPINTEGRITYCHECK_" + groupId);
            if (!isScheduleAvailable) {
                PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchName("RESGRPINTEGRITYCHECK_" + groupId, false, 0);
                final String groupName = PMPUtils.getGroupName(groupId);
                final ScheduleUtil scheduleUtil = new ScheduleUtil();
                final ScheduleContext scheduleContext = scheduleUtil.constructScheduleContext();
                final String schName = "RESGRPINTEGRITYCHECK_" + groupId;
                scheduleContext.setScheduleName(schName);
                scheduleContext.setWorkFlowName("ResourceGroupDemandCheckFlow");
                final Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(scheduleContext);
                final String loginUser = PasstrixliteUtil.getLoginName();
                final Long loginUserId = PersistenceHandler.getUserId(loginUser);
                String modGroupName = groupName;
                AuditUtils.addScheduleUserMapping(instanceID, loginUserId, schName);
                final String msg = "jsp.ViewScheduleDetails.ResourceGroupIntegrity_check_for";
                if ("Default Group".equals(groupName)) {
                    final Long ownerId = PMPUtils.getGroupOwnerID(groupId);
                    final String ownerName = PMPUtils.getUserAuditName(ownerId);
                    modGroupName = modGroupName + " (" + ownerName + ")";
                }
                ViewScheduleDetails.addScheduleDisplayName(instanceID, msg, 105, true, modGroupName, true);
                ViewScheduleDetails.addScheduleGroupMapping(instanceID, groupId);
                final String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
                PersistenceHandler.resourceAudit(String.valueOf(groupName) + I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"), I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress, AuditConstants.resourceGroupDemandCheckTriggered, I18NUtil.getMsg("java.reports.IntegrityCheck.Integrity_check_audit_logs"));
            }
        }
        catch (final Exception e) {
            PMPReportUtils.log.log(Level.FINEST, e.getMessage(), e);
        }
    }
    
    public static ArrayList getPmpResourceGroupIds(final boolean isGroupTypeNeeded) throws Exception {
        try {
            final ArrayList groupList = new ArrayList();
            new Column("Ptrx_ResourceGroup", "GROUPID");
            final Column groupNameCol = new Column("Ptrx_ResourceGroup", "GROUPNAME");
            final Criteria crit = new Criteria(groupNameCol, (Object)"Default Group", 1);
            final DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup", crit);
            final Iterator rowIterator = dataObj.getRows("Ptrx_ResourceGroup");
            while (rowIterator.hasNext()) {
                final Row row = (Row)rowIterator.next();
                final Long groupId = (Long)row.get("GROUPID");
                final Long groupType = (Long)row.get("GROUPTYPE");
                if (!groupList.contains(groupId)) {
                    if (isGroupTypeNeeded) {
                        final HashMap<String, Long> groupIdAndTypeMap = new HashMap<String, Long>();
                        groupIdAndTypeMap.put("GROUPID", groupId);
                        groupIdAndTypeMap.put("GROUPTYPE", groupType);
                        groupList.add(groupIdAndTypeMap);
                    }
                    else {
                        groupList.add(groupId);
                    }
                }
            }
            return groupList;
        }
        catch (final Exception e) {
            PMPReportUtils.log.log(Level.FINEST, e.getMessage(), e);
            return null;
        }
    }


	    public static ArrayList  getAllUserAccessResourceId(){
		//Construct the sub query for getting the list of all passwords related columns

		String derivedTableName = "Ptrx_Pwds";
		List<GroupByColumn> subQueryGroupByList = new ArrayList<GroupByColumn>();
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RID"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "DOMAINNAME"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_PWD"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DNSN"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RURL"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C1"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C2"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C3"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C4"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C5"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C6"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C7"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C8"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C9"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C10"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C11"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C12"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C13"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C14"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C15"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C16"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C17"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C18"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C19"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C20"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C21"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C22"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C23"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "C24"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A1"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A2"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A3"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A4"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A5"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A6"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A7"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A8"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A9"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A10"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A11"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A12"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A13"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A14"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A15"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A16"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A17"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A18"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A19"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A20"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A21"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A22"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A23"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "A24"), false));
		subQueryGroupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"), false));

	    ArrayList resourceIdList = new ArrayList();
		 try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil()){
		 	    HashMap userAccountMap = new HashMap();

			for (Long userId : (ArrayList<Long>)PMPReportUtils.getPmpUserIds()) {

				SelectQuery subQuery = PasswordHandler.getComputedSelectQuery(userId,false);
			        subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Pwds", "PTRX_AID"), null, 1));
				subQuery.setGroupByClause(new GroupByClause(subQueryGroupByList));
				derivedTableName = "GROUPPASSWORDS";
				SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_AID"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_RNAME", "'Resource Name'"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DESC", "'Resource Description'"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_LNAME", "'Account Name'"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE", "'Access Type'"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_DEPT", "'Department'"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_LOTN", "'Location'"));
				finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE", "'Resource Type'"));
				List<GroupByColumn> groupByList = new ArrayList<GroupByColumn>();
				groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_AID"), false));
				groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), false));
				groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DESC"), false));
				groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"), false));
				groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_ATYPE"), false));
				groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_DEPT"), false));
				groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_LOTN"), false));
				groupByList.add(new GroupByColumn(Column.getColumn(derivedTableName, "PTRX_OSTYPE"), false));
				finalQuery.setGroupByClause(new GroupByClause(groupByList));
				finalQuery.addSortColumn(new SortColumn(Column.getColumn(derivedTableName, "PTRX_RNAME"), true, false, null));
				ArrayList accountIdList = new ArrayList();

				    DataSet dataSet  = selectQueryUtil.execute(finalQuery);


				while(dataSet.next()){
					Long accountId = dataSet.getLong(1);
					if(!accountIdList.contains(accountId)){
						accountIdList.add(accountId);
					}
				}
				    userAccountMap.put(userId.toString(),accountIdList);
			}

		    // keep only the accounts that every user can access
		    ArrayList<Long> pmpAccountIdList = PMPNotificationUtils.getPmpAccIds();
		    for(Long accountId:pmpAccountIdList){
			int count=0;
			for(String label:(Set<String>)userAccountMap.keySet()){
				    ArrayList accountIdList = (ArrayList)userAccountMap.get(label);
				if(accountIdList.contains(accountId)){
					count++;
				}

			    }
				if(count == userAccountMap.size()){
					resourceIdList.add(accountId);
				}
		    }
		}catch(Exception exception){
			log.log(Level.INFO,exception.getMessage());
		}
		return resourceIdList;


	    }


	public static Hashtable getAccessBasedSharedUsersList(Hashtable sharedUsersHash) throws Exception{
		Hashtable accessBasedSharedUsers = new Hashtable();
		try{
			ArrayList accreadOnlyUsers = new ArrayList();
			ArrayList accreadWriteUsers = new ArrayList();
			ArrayList acccompleteUsers = new ArrayList();
			ArrayList resreadOnlyUsers = new ArrayList();
			ArrayList resreadWriteUsers = new ArrayList();
			ArrayList rescompleteUsers = new ArrayList();
			ArrayList resgrpreadOnlyUsers = new ArrayList();
			ArrayList resgrpreadWriteUsers = new ArrayList();
			ArrayList resgrpcompleteUsers = new ArrayList();
			ArrayList superadminUsers = new ArrayList();

			ArrayList readOnlyUsers = new ArrayList();
			ArrayList readWriteUsers = new ArrayList();
			ArrayList completeUsers = new ArrayList();
			ArrayList ownedUsers = new ArrayList();
			int sharedUsersHashSize = sharedUsersHash.size();
			// each shared entry is stored as three keys: USERID, ACCTYPE and ACCLEVEL
			for(int i=0;i<(sharedUsersHashSize/3);i++){
				String KEY1 = "USERID"+i;
				String KEY2 = "ACCTYPE"+i;
				String KEY3 = "ACCLEVEL" + i;
				Long usrId = (Long)sharedUsersHash.get(KEY1);
				String accessType = (String)sharedUsersHash.get(KEY2);
				String accessLevel = (String)sharedUsersHash.get(KEY3);
				if("readonly".equals(accessType)){
					if("account".equals(accessLevel)){
						if(!accreadOnlyUsers.contains(usrId)){
							accreadOnlyUsers.add(usrId);
						}
					}else if("resource".equals(accessLevel)){
						if(!resreadOnlyUsers.contains(usrId)){
							resreadOnlyUsers.add(usrId);
						}
					}else if("resgroup".equals(accessLevel)){
						if(!resgrpreadOnlyUsers.contains(usrId)){
							resgrpreadOnlyUsers.add(usrId);
						}
					}
				}else if("readwrite".equals(accessType)){
					if("account".equals(accessLevel)){
						if(!accreadWriteUsers.contains(usrId)){
							accreadWriteUsers.add(usrId);
						}
					}else if("resource".equals(accessLevel)){
						if(!resreadWriteUsers.contains(usrId)){
							resreadWriteUsers.add(usrId);
						}
					}else if("resgroup".equals(accessLevel)){
						if(!resgrpreadWriteUsers.contains(usrId)){
							resgrpreadWriteUsers.add(usrId);
						}
					}
				}else if("complete".equals(accessType)){
					if("account".equals(accessLevel)){
						if(!acccompleteUsers.contains(usrId)){
							acccompleteUsers.add(usrId);
						}
					}else if("resource".equals(accessLevel)){
						if(!rescompleteUsers.contains(usrId)){
							rescompleteUsers.add(usrId);
						}
					}else if("resgroup".equals(accessLevel)){
						if(!resgrpcompleteUsers.contains(usrId)){
							resgrpcompleteUsers.add(usrId);
						}
					}else if("superadmin".equals(accessLevel)){
						if(!superadminUsers.contains(usrId)){
							superadminUsers.add(usrId);
						}
					}
				}else if("owned".equals(accessType)){
					if(!ownedUsers.contains(usrId)){
						ownedUsers.add(usrId);
					}
				}
			}
			completeUsers = PMPNotificationUtils.arrayListAdd(resgrpcompleteUsers,superadminUsers);
			completeUsers = PMPNotificationUtils.arrayListAdd(completeUsers,rescompleteUsers);
			completeUsers = PMPNotificationUtils.arrayListAdd(completeUsers,acccompleteUsers);
			accreadOnlyUsers = PMPNotificationUtils.getFilterdArrayList(accreadOnlyUsers,completeUsers);
			resreadOnlyUsers = PMPNotificationUtils.getFilterdArrayList(resreadOnlyUsers,completeUsers);
			resreadOnlyUsers = PMPNotificationUtils.getFilterdArrayList(resreadOnlyUsers,accreadWriteUsers);
			resgrpreadOnlyUsers = PMPNotificationUtils.getFilterdArrayList(resgrpreadOnlyUsers,completeUsers);
			resgrpreadOnlyUsers = PMPNotificationUtils.getFilterdArrayList(resgrpreadOnlyUsers,accreadWriteUsers);
			resgrpreadOnlyUsers = PMPNotificationUtils.getFilterdArrayList(resgrpreadOnlyUsers,resreadWriteUsers);
			resgrpreadOnlyUsers = PMPNotificationUtils.getFilterdArrayList(resgrpreadOnlyUsers,resgrpreadWriteUsers);

			readOnlyUsers = PMPNotificationUtils.arrayListAdd(accreadOnlyUsers,resreadOnlyUsers);
			readOnlyUsers = PMPNotificationUtils.arrayListAdd(readOnlyUsers,resgrpreadOnlyUsers);
			accreadWriteUsers = PMPNotificationUtils.getFilterdArrayList(accreadWriteUsers,completeUsers);
			accreadWriteUsers = PMPNotificationUtils.getFilterdArrayList(accreadWriteUsers,readOnlyUsers);
			resreadWriteUsers = PMPNotificationUtils.getFilterdArrayList(resreadWriteUsers,completeUsers);
			resreadWriteUsers = PMPNotificationUtils.getFilterdArrayList(resreadWriteUsers,readOnlyUsers);
			resgrpreadWriteUsers = PMPNotificationUtils.getFilterdArrayList(resgrpreadWriteUsers,completeUsers);
			resgrpreadWriteUsers = PMPNotificationUtils.getFilterdArrayList(resgrpreadWriteUsers,readOnlyUsers);
			readWriteUsers = PMPNotificationUtils.arrayListAdd(accreadWriteUsers,resreadWriteUsers);
			readWriteUsers = PMPNotificationUtils.arrayListAdd(readWriteUsers,resgrpreadWriteUsers);
			completeUsers = PMPNotificationUtils.getFilterdArrayList(completeUsers,ownedUsers);
			readWriteUsers = PMPNotificationUtils.getFilterdArrayList(readWriteUsers,ownedUsers);
			readOnlyUsers = PMPNotificationUtils.getFilterdArrayList(readOnlyUsers,ownedUsers);
			readOnlyUsers = SortUtil.sortArrayList(readOnlyUsers);
			readWriteUsers = SortUtil.sortArrayList(readWriteUsers);
			completeUsers = SortUtil.sortArrayList(completeUsers);
			accessBasedSharedUsers.put("MANAGEUSERS",completeUsers);
			accessBasedSharedUsers.put("VIEWUSERS",readOnlyUsers);
			accessBasedSharedUsers.put("VIEWMODIFYUSERS",readWriteUsers);
		}catch(Exception e){
			log.log(Level.FINEST,e.getMessage(),e);
		}
		return accessBasedSharedUsers;
	}



	/**
	 * getAllResourceDetails() method
	 * To get details of all resourceId, resouceDesc, resourceName, resourceType, owner from Ptrx_Resource, ResourceSystem, ResourceSystemMembers and AaaLogin
	 */
		public static Hashtable getAllResourceDetails(){

		Table baseTable = new Table("Ptrx_Resource", "Ptrx_Resource");

		SelectQuery query = new SelectQueryImpl(baseTable);
		query.addJoin(new Join(baseTable, new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers")
			,new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
					Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
		query.addJoin(new Join(baseTable, new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem")
				,new Criteria(Column.getColumn("Ptrx_ResourceSystem", "OSID"),
						Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), 0), 2));
		query.addJoin(new Join(baseTable, new Table("Ptrx_Owner", "Ptrx_Owner")
				,new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
						Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2));
		query.addJoin(new Join(baseTable, new Table("AaaLogin", "AaaLogin")
				,new Criteria(Column.getColumn("Ptrx_Owner", "USERID"),
						Column.getColumn("AaaLogin", "USER_ID"), 0), 2));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEDESC"));
		query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCENAME"));
		query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "OPERATINGSYSTEM"));
		query.addSelectColumn(Column.getColumn("AaaLogin", "NAME"));
		query.addSortColumn(new SortColumn(Column.getColumn("Ptrx_Resource","RESOURCENAME"), true, false, null));
		Hashtable<String, String> resultHashTable = new Hashtable<String, String>();
		try{

	    	if(PMPUtils.isSettingEnabled("HIDEDISABLEDRESOURCE")){

	    		query.setCriteria(new Criteria(Column.getColumn("Ptrx_Resource", "ISDISABLED"), false, 0));

	    	}
		try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(query)){

	    	int i = 0;
			while(dataSet.next()){

				resultHashTable.put("resId"+i, dataSet.getString(1));
				resultHashTable.put("resDesc"+i, dataSet.getString(2));
				resultHashTable.put("resName"+i, dataSet.getString(3));
				resultHashTable.put("resType"+i, dataSet.getString(4));
				resultHashTable.put("resOwner"+i, dataSet.getString(5));
				i++;
			}
			return resultHashTable;
		}
		}catch(Exception exception){
			log.log(Level.INFO,"Exception Occured at PMPReportUtils.getAllResourceDetails : {0}",new Object[]{exception.getMessage()});
			log.log(Level.FINEST,"Exception Occured at PMPReportUtils.getAllResourceDetails : {0} {1}",new Object[]{exception.getMessage(),exception});
			return null;
		}
    }

    public static MultiMap getAllAccountDetails() {
        try {
            MultiMap resultMap = new MultiHashMap();

            SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Account", "Ptrx_Account"));
            query.addJoin(new Join(new Table("Ptrx_Account", "Ptrx_Account"), new Table("Ptrx_AccessedTime", "Ptrx_AccessedTime"), new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_AccessedTime", "ACCOUNTID"), 0), 1));
            query.addJoin(new Join(new Table("Ptrx_Account", "Ptrx_Account"), new Table("Ptrx_PasswordHistory", "Ptrx_PasswordHistory"), new Criteria(Column.getColumn("Ptrx_Account", "ACCOUNTID"), Column.getColumn("Ptrx_PasswordHistory", "ACCOUNTID"), 0), 1));
            query.addSelectColumn(Column.getColumn("Ptrx_Account", "RESOURCEID"));
            query.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID"));
            query.addSelectColumn(Column.getColumn("Ptrx_Account", "LOGINNAME"));
            Column timeStampColumn = Column.getColumn("Ptrx_AccessedTime", "TIMESTAMP").maximum();
            timeStampColumn.setType(91);
            query.addSelectColumn(timeStampColumn);

            timeStampColumn = Column.getColumn("Ptrx_PasswordHistory", "TIMESTAMP").maximum();
            timeStampColumn.setType(91);
            query.addSelectColumn(timeStampColumn);
            List<GroupByColumn> groupByList = new ArrayList<>();
            groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "RESOURCEID"), false));
            groupByList.add(new GroupByColumn(Column.getColumn("Ptrx_Account", "LOGINNAME"), false));
            query.setGroupByClause(new GroupByClause(groupByList));
            query.addSortColumn(new SortColumn(Column.getColumn("Ptrx_Account", "LOGINNAME"), true, false, null));
            try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(query);) {
                while (dataSet.next()) {
                    Hashtable resultHash = new Hashtable<>();
                    String temp = "";
                    resultHash.put("accId", dataSet.getString(2));
                    resultHash.put("accName", dataSet.getString(3));

                    Timestamp timeStamp = dataSet.getResultSetAdapter().getTimestamp(4);
                    if (timeStamp != null) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
                        temp = dateFormat.format(timeStamp);
                    } else {
                        temp = "N/A";
                    }
                    resultHash.put("lastAccessed", temp);

                    timeStamp = dataSet.getResultSetAdapter().getTimestamp(5);
                    if (timeStamp != null) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
                        temp = dateFormat.format(timeStamp);
                    } else {
                        temp = "N/A";
                    }
                    resultHash.put("lastModified", temp);

                    resultMap.put(dataSet.getLong(1), resultHash);
                }
            }
            return resultMap;
        } catch (Exception exception) {
            log.log(Level.INFO, "Exception Occured at PMPReportUtils.getAllAccountDetails : {0}", new Object[]{exception.getMessage()});
            log.log(Level.FINEST, "Exception Occured at PMPReportUtils.getAllAccountDetails : {0} {1}", new Object[]{exception.getMessage(), exception});
        }
        return null;
    }

    public static ArrayList<Long> getAllAccountIds() throws Exception {
        ArrayList<Long> accountIds = new ArrayList<>();
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_Account"));
        queryImpl.addSelectColumn(new Column("Ptrx_Account", "ACCOUNTID"));
        DataObject dObj = PersistenceHandler.persistence.get(queryImpl);
        if (dObj.containsTable("Ptrx_Account")) {
            Iterator it = dObj.getRows("Ptrx_Account");
            while (it.hasNext()) {
                Row r = (Row) it.next();
                accountIds.add((Long) r.get("ACCOUNTID"));
            }
        }
        return accountIds;
    }

    public static HashMap getPassActivityDetails(String operationType, ArrayList<Long> accIds) throws Exception {
        HashMap resultHash = new HashMap<>();
        int size = accIds.size();
        for (int i = 0; i < size; i++) {
            resultHash.put(accIds.get(i), 0);
        }
        try {
            operationType = "*" + operationType + "*";
            int count = 0;

            String auditTableName = MSPUtil.getAuditTableName();

            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table(auditTableName));

            Column col1 = new Column(auditTableName, "AUDITID");

            col1 = col1.count();

            Column col2 = new Column(auditTableName, "ACCOUNTID");

            ArrayList colList = new ArrayList<>();
            colList.add(col1);
            colList.add(col2);

            queryImpl.addSelectColumns(colList);

            Join join = null;

            join = new Join(auditTableName, "Ptrx_AuditConfiguration", new String[]{"OPERATIONTYPE"}, new String[]{"CONF_ID"}, 2);

            queryImpl.addJoin(join);

            Criteria criteria = null;

            criteria = new Criteria(new Column("Ptrx_AuditConfiguration", "OPERATION_TYPE"), operationType, 2);
            if (operationType.equals("*" + I18NUtil.getMsg("java.ReportUtil.Password_Changed") + "*")) {
                criteria = criteria.or(new Column("Ptrx_AuditConfiguration", "OPERATION_TYPE"), "*" + I18NUtil.getMsg("java.ResourceUtils.Certificate_Changed") + "*", 2);
            }
            if (operationType.equals("*" + I18NUtil.getMsg("java.PMPUtils.Password_Retrieved") + "*")) {
                criteria = criteria.or(new Column("Ptrx_AuditConfiguration", "OPERATION_TYPE"), "*" + I18NUtil.getMsg("java.AuditConstants.File_Retrieved") + "*", 2);
                criteria = criteria.or(new Column("Ptrx_AuditConfiguration", "OPERATION_TYPE"), "*" + I18NUtil.getMsg("java.AuditConstants.License_Retrieved") + "*", 2);
                criteria = criteria.or(new Column("Ptrx_AuditConfiguration", "OPERATION_TYPE"), "*" + I18NUtil.getMsg("java.AuditConstants.Key_Retrieved") + "*", 2);
            }
            criteria = criteria.and(new Column(auditTableName, "ACCOUNTID"), accIds.toArray(new Long[0]), 8);

            queryImpl.setCriteria(criteria);

            List groupList = new ArrayList<>();
            groupList.add(new Column(auditTableName, "ACCOUNTID"));

            GroupByClause gr = new GroupByClause(groupList);
            queryImpl.setGroupByClause(gr);

            try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(queryImpl);) {
                while (dataSet.next()) {
                    count = dataSet.getResultSetAdapter().getInt(1);
                    resultHash.put(dataSet.getLong(2), count);
                }
            } catch (Exception exception) {
                log.log(Level.INFO, exception.getMessage());
                log.log(Level.FINEST, exception.getMessage(), exception);
            }
            return resultHash;
        } catch (Exception e) {
            return null;
        }
    }

    public static ArrayList getXlsRoleFeaturesList(TreeNode treeNode, List<Long> indices, ArrayList features) throws Exception {
        RoleConstants.TreeNodeData dataNode = (RoleConstants.TreeNodeData) treeNode.getData();
        long uniqueNodeIndex = dataNode.uniqueNodeIndex;
        String categoryLabel = dataNode.categoryLabel;

        if (!MSPUtil.isMSPEnabled && RoleConstants.CATEGORIES_DISABLED_IN_NON_MSP_BUILD.contains(categoryLabel)) {
            return features;
        }

        if (MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread() && RoleConstants.CATEGORIES_DISABLED_IN_CLIENT_ORG.contains(categoryLabel)) {
            return features;
        }

        if (uniqueNodeIndex != 1L && !indices.contains(uniqueNodeIndex)) {
            return features;
        }

        Iterator childIterator = treeNode.children();
        boolean hasChildren = childIterator.hasNext();

        if (!hasChildren) {
            features.add(RoleTree.getCategoryDisplayText(Long.valueOf(uniqueNodeIndex)));
        }
        while (childIterator.hasNext()) {
            features = getXlsRoleFeaturesList((TreeNode) childIterator.next(), indices, features);
        }
        return features;
    }

    public static Hashtable getAuditPurgeSettingReport() throws Exception {
        Hashtable auditPurgeDetails = getAuditPurgeForReport();
        if (auditPurgeDetails.size() == 0) {
            auditPurgeDetails.put("RESOURCE_AUDIT_PURGE", I18NUserUtil.getMsg("java.PciReportUtil.Resource_audit_record_is_not"));
            auditPurgeDetails.put("USER_AUDIT_PURGE", I18NUserUtil.getMsg("java.PciReportUtil.User_audit_record_is_not"));
            auditPurgeDetails.put("TASK_AUDIT_PURGE", I18NUserUtil.getMsg("java.PciReportUtil.Task_audit_record_is_not"));
        }
        return auditPurgeDetails;
    }

    /** The Ptrx_Configuration value of the key, as updateOrganisationDet stores it; "" when not set. */
    public static String getConfigurationValue(String key) throws Exception {
        DataObject dataObject = PersistenceHandler.getObjects("Ptrx_Configuration", new Criteria(Column.getColumn("Ptrx_Configuration", "CONFKEY"), key, 0));
        Object value = dataObject.containsTable("Ptrx_Configuration") ? dataObject.getFirstRow("Ptrx_Configuration").get("CONFVALUE") : null;
        return value == null ? "" : value.toString();
    }

    /**
     * Stores who made a compliance report and for whom, the author details shown on it, under
     * <report>CREATEDBY and <report>CREATEDFOR (PCIReport: PCICREATEDBY and PCICREATEDFOR) in
     * Ptrx_Configuration, adding the keys when missing. False when it could not be stored.
     */
    public static boolean updateOrganisationDet(String createdBy, String createdFor, String reportName) {
        try {
            String prefix = reportName.replace("Report", "").toUpperCase();
            setConfigurationValue(prefix + "CREATEDBY", createdBy);
            setConfigurationValue(prefix + "CREATEDFOR", createdFor);
            return true;
        } catch (Exception exception) {
            log.log(Level.SEVERE, exception.getMessage(), exception);
        }
        return false;
    }

    private static void setConfigurationValue(String key, String value) throws Exception {
        DataObject dataObject = PersistenceHandler.getObjects("Ptrx_Configuration", new Criteria(Column.getColumn("Ptrx_Configuration", "CONFKEY"), key, 0));
        if (dataObject.containsTable("Ptrx_Configuration")) {
            Row row = dataObject.getFirstRow("Ptrx_Configuration");
            row.set("CONFVALUE", value);
            dataObject.updateRow(row);
        } else {
            Row row = new Row("Ptrx_Configuration");
            row.set("CONFKEY", key);
            row.set("CONFVALUE", value);
            dataObject.addRow(row);
        }
        PersistenceHandler.update(dataObject);
    }

    private static String generateScheduleName(String reportType, Long orgId) {
        if (orgId == null) {
            return null;
        }
        Long mspOrgId = MSPUtil.getMSPOrgId();
        String outOfSyncReport = "OUTOFSYNCREPORT";
        String passExpiryReport = "EXPIRYREPORT";
        String scheduleName = null;
        if (orgId.equals(mspOrgId)) {
            if (outOfSyncReport.equals(reportType)) {
                return outOfSyncReport;
            }
            if (passExpiryReport.equals(reportType)) {
                return passExpiryReport;
            }
            return null;
        }
        if (outOfSyncReport.equals(reportType)) {
            scheduleName = outOfSyncReport + "_" + orgId;
        }
        if (passExpiryReport.equals(reportType)) {
            scheduleName = passExpiryReport + "_" + orgId;
        }
        return scheduleName;
    }
}
