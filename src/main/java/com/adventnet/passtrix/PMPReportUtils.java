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

public class PMPReportUtils {
	private static Logger log = Logger.getLogger(PMPReportUtils.class .getName());

	/**
	 * Collects distinct login user ids and, in MSP mode, adds the users the current thread's
	 * organization can access without duplicates. Returns null if anything throws, so callers must
	 * handle null.
	 */
	public static ArrayList getPmpUserIds() throws Exception {
		try{
		ArrayList userIdArray = new ArrayList();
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
			orgId =Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
			List<Long> orgManagerUsers = OrganizationUtil.getOrganizationAccessableUsers(orgId);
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
	 * Returns an empty table when the user has no rows and null on any exception. If several rows
	 * match, the last row's values are kept.
	 */
	public static Hashtable getPMPUserDetails(Long userId) throws Exception {
		Hashtable resultHashTable = new Hashtable();
		String loggedInUser=null;
		// With no credential the login name stays null and is still passed for the language
		// lookup.
		if(PasstrixliteUtil.isCredentialAvailable()){
			loggedInUser = PasstrixliteUtil.getLoginName();
		}
		SelectQuery query = UserDetailsListQuery.getQuery(Long.parseLong(I18NUtil.getLanguageId(loggedInUser)), userId);
		try{
			try(SelectQueryUtil selectQueryUtil = new SelectQueryUtil(); DataSet dataSet = selectQueryUtil.execute(query, true)){
				String time = I18NUserUtil.getMsg("java.AddAccountAction.NA");
				while(dataSet.next()) {
					String userName = dataSet.getString(1);
					String role = dataSet.getString(2);
					String fullName = dataSet.getString(3);
					String mailId = dataSet.getString(6);
					Long date = dataSet.getLong(5);
					if(date != null){
						// Twelve-hour clock with an AM/PM marker.
						SimpleDateFormat dateFormat  = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
						Timestamp timestamp = new Timestamp(date);
						time = dateFormat.format(timestamp);
					}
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
	 * False when no report id exists for the action type, without asking the scheduler.
	 */
	public static boolean isReportScheduled(String actionType) throws Exception{
		boolean isAvailable=false;
		Long instanceId=getReportIdFromTask(actionType);
		if(instanceId != null){
			isAvailable =(PasstrixAPIFactory.getSchedulerAPI().isScheduleAvailableInTaskInput(instanceId));
		}
		return isAvailable;
	}
	
	public static void addPMPReportWorkFlowSchedules(){
		try{
			boolean isOutOfSyncScheduled = PMPReportUtils.isReportScheduled("OUTOFSYNCREPORT");
			boolean isExpirtReportScheduled = PMPReportUtils.isReportScheduled("EXPIRYREPORT");
			ScheduleUtil util = new ScheduleUtil();
			ScheduleContext shC =null;
			String schName=null;
			Long instanceId= -1l;
			String msg=null;
			Long currentOrgId =Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
			String outOfSynSchName = PMPReportUtils.generateScheduleName("OUTOFSYNCREPORT",currentOrgId);
			String expRepSchName = PMPReportUtils.generateScheduleName("EXPIRYREPORT",currentOrgId);
			// A report schedule is created only when none exists yet, the edition supports the
			// feature and a schedule name was generated for the current organization.
			if(!isOutOfSyncScheduled && Roles.FeatureRole.get("PasswordVerification").isEditionSupported() && outOfSynSchName!=null){
				shC = util.constructSystemScheduleContext("OUTOFSYNCREPORT");
				schName = outOfSynSchName;
				shC.setScheduleName(schName);
				shC.setWorkFlowName("PMPReportWorkFlow");
				// The instance id returned here keys both the task input and the display name, so
				// those two calls must follow creation.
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
			// Reached only if neither schedule step threw, so the key is set only after both
			// checks finish without an exception.
			PersistenceHandler.setPMPReportKey("1234");
		}catch (Exception exp){
			log.log(Level.INFO, "Exception occured while adding pmp report work flow ",exp);
		}
	}

	public static void deletePmpReportTaskSchedules(String actionType) throws Exception{
		Criteria criteria=null;
		ArrayList<Long> reportIds = new ArrayList<>();
		criteria = new Criteria(new Column("Ptrx_PMPReportTask","TASKREPORT_TYPE"),actionType,2);
		DataObject dObj=  PersistenceHandler.getObjects("Ptrx_PMPReportTask",criteria);
		if(dObj.containsTable("Ptrx_PMPReportTask")){
			// Only the first matching row is taken, so at most one report id is collected; with no
			// match the list stays empty.
			Row row = dObj.getFirstRow("Ptrx_PMPReportTask");
			Long instanceId = (Long)row.get("TASKREPORT_ID");
			reportIds.add(instanceId);
		}

		// The row delete below reuses this criteria, so it removes exactly the task rows whose
		// schedules were just deleted; the scheduler entries go first.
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
		PersistenceHandler.delete(criteria);
	}
	/**
	 * Updates the format of an existing row for this report type, or inserts a new row if none
	 * exists. Exceptions are logged and not rethrown.
	 */
	public static  void addReportFormatType(String reportType,String reportFormat)throws Exception{
		try{
			
			Column column = new Column("Ptrx_MailReportFormat", "REPORT_TYPE");
			Criteria crit = new Criteria(column, reportType, 0);		
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_MailReportFormat", crit);
			if(dataObj.containsTable("Ptrx_MailReportFormat")){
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
	 * Falls back to "pdf" when no row matches or the query throws; if several rows match, the last
	 * one read wins.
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
}
