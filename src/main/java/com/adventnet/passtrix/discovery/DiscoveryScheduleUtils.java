/*
 * Static helpers that persist and read scheduled resource-discovery settings and, after a
 * scheduled run, import the discovered resources and mail a report about them. A schedule row in
 * Ptrx_SchResDiscoveryTask carries an import condition code and a status, and its filter criteria
 * are stored one row per criterion in Ptrx_ScheduleDiscoveryImportCriteria. Run tasks link back to
 * their schedule through Ptrx_SchDiscoveryTasks, and scheduler instances link to schedules through
 * Ptrx_ResDiscoverySchedule. importResourcesSendNotifications drives the main flow:
 * importResourcesByCriteria reads the condition and criteria, filters each task's resources with
 * resourceCheck and imports them, then sendScheduledDiscoveryEmailNotification renders those
 * per-task results. checkResourceRequestCount keeps a separate per-host daily request counter and
 * is synchronized on the class so that concurrent calls through it update that counter one at a
 * time.
 */
package com.adventnet.passtrix.discovery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.MailTemplateConstants;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.PurePersistenceLiteHandler;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.appgateway.shared.utils.Validators;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Every member is static and the only field is the logger, so callers share no state through this
 * class apart from the database and the thread-local values that checkResourceRequestCount sets.
 */
public class DiscoveryScheduleUtils 
{		
	private static Logger logger = Logger.getLogger(DiscoveryScheduleUtils.class.getName());	

	/**
	 * HTML-escapes a value for the notification mail body. Null becomes the text "null" through
	 * String.valueOf. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 */
	private static String escapeHtml(Object value) {
		// String.valueOf lets callers pass raw row values, such as the IPADDRESS object taken
		// straight from a Row, without casting or null checks.
		String text = String.valueOf(value);
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
		
	/**
	 * Imports, for each run task, the resources whose discovery status is 2 and that pass the
	 * schedule's stored filter. It returns a table keyed by task id whose values are the per-task
	 * results from DiscoveryUtils.importDiscoveredResources. The import condition picks the
	 * filter: 2 keeps a host only if every criterion matches, 3 keeps it if any criterion matches,
	 * and any other non-zero value keeps every host. A condition of 0 skips all work and returns
	 * an empty table.
	 */
	public static Hashtable importResourcesByCriteria(Long schTaskId, ArrayList<Long> taskIds, String userName ,String isMSPUser) throws Exception {
        // Read once per call and reused for every task; getScheduleCriteriaChoice also gives 0
        // when the schedule row is absent, which leaves the result empty.
        int criteriaChoice = DiscoveryScheduleUtils.getScheduleCriteriaChoice(schTaskId);
        Hashtable details = new Hashtable();
        if (criteriaChoice != 0) {   
        	// Each entry has the form "name condition value" as built by getScheduleCriteria, for
        	// example "1 5 web".
        	String[] criteria = DiscoveryScheduleUtils.getScheduleCriteria(schTaskId);
        	for(Long taskId : taskIds){
        	  // The try sits inside the loop, so an exception for one task is logged and the next
        	  // task is still processed; the failed task simply has no entry in the result.
        	  try {
        		ArrayList<String> selectedDNS=new ArrayList<String>();
	            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_DiscoveryTaskMapper"));

	            Column column = new Column("Ptrx_DiscoveryTaskMapper", "*");
	            queryImpl.addSelectColumn(column);
	            column = new Column("Ptrx_ResourceDiscoveryStatus", "*");
	            queryImpl.addSelectColumn(column);
	            column = new Column("Ptrx_DiscoveryTaskStatus", "*");
	            queryImpl.addSelectColumn(column);

	            // The two joins link the mapper to the per-resource status rows by DISCOVERYID and
	            // to the task status row by TASKID, so every status row returned belongs to this
	            // task.
	            Join join = new Join("Ptrx_DiscoveryTaskMapper", "Ptrx_ResourceDiscoveryStatus", new String[] { "DISCOVERYID" }, new String[] { "DISCOVERYID" }, 2);
	            queryImpl.addJoin(join);
	            join = new Join("Ptrx_DiscoveryTaskMapper", "Ptrx_DiscoveryTaskStatus", new String[] { "TASKID" }, new String[] { "TASKID" }, 2);
	            queryImpl.addJoin(join);

	            Column col = new Column("Ptrx_DiscoveryTaskMapper", "TASKID");
	            Criteria crit = new Criteria(col, taskId, 0);
	            // Only status rows with DISCOVERYSTATUS 2 are considered, here and again in the
	            // second query, so both queries work on the same set of rows.
	            crit = crit.and(new Criteria(new Column("Ptrx_ResourceDiscoveryStatus", "DISCOVERYSTATUS"), Integer.valueOf(2), 0));
	          	queryImpl.setCriteria(crit);
	          	DataObject dob = PersistenceHandler.persistence.get(queryImpl);
	          	
	          	// When no row matched, the table is absent and the task gets no entry in the
	          	// result.
	          	if (dob.containsTable("Ptrx_ResourceDiscoveryStatus")) {
		        	 Iterator discItr = dob.getRows("Ptrx_ResourceDiscoveryStatus");
		             while (discItr.hasNext()) {
		                 Row discRow = (Row)discItr.next();
			             String resourceName = (String)discRow.get("HOSTNAME");
			             String DNS = (String)discRow.get("IPADDRESS");
			             if(criteriaChoice ==2){
			            	 boolean flag = true;
			            	 for(String cr : criteria){
			            		 // The limit of 3 keeps spaces inside the value part, so "1 3 my
			            		 // host" compares against "my host"; an entry with fewer than
			            		 // three parts throws, and the catch below then drops the whole
			            		 // task.
			            		 String [] critArr = cr.split(" ",3);
			            		 if(resourceCheck(critArr[0], critArr[1], critArr[2], resourceName, DNS))
			            			 continue;
			            		 else {
			            			flag = false;
			            			break;
		            			 }
			            	 }
			            	 // With an empty criteria array the loop never runs, flag stays true
			            	 // and every host is kept.
			            	 if(flag)
			            		 selectedDNS.add(resourceName);  
			             }
			              else  if(criteriaChoice ==3){
				         	  // Condition 3 keeps the host as soon as one criterion passes; with
				         	  // no criteria at all, flag stays false and no host is kept.
				         	  boolean flag = false;
				        	  for(String cr : criteria){
				        		  String [] critArr = cr.split(" ",3);
				        		  if(resourceCheck(critArr[0], critArr[1], critArr[2], resourceName, DNS)){
				        			  flag = true;
				        			  break;
			        			  }
			        		  }
				        	  if(flag)
				        		  selectedDNS.add(resourceName);
		        	  }
			          else {
		            	 // Any other non-zero condition, including 1, keeps every discovered host.
		            	 selectedDNS.add(resourceName);
			          }
		             }
		             // Copied into an array because the HOSTNAME restriction below takes the names
		             // as an array.
		             String[] selectedDns = new String[selectedDNS.size()];
		             for(int i=0; i<selectedDNS.size(); i++)
		            	 selectedDns[i] = selectedDNS.get(i);
		             
		             // The rows are fetched again with the same joins and filters plus a
		             // restriction on the selected host names, so the import receives only the
		             // kept resources; all rows sharing a kept hostname come back together.
		             SelectQueryImpl selectedQuery = new SelectQueryImpl(new Table("Ptrx_DiscoveryTaskMapper"));

		             Column taskMapperColumn = new Column("Ptrx_DiscoveryTaskMapper", "*");
		             selectedQuery.addSelectColumn(taskMapperColumn);
		             taskMapperColumn = new Column("Ptrx_ResourceDiscoveryStatus", "*");
		             selectedQuery.addSelectColumn(taskMapperColumn);
		             taskMapperColumn = new Column("Ptrx_DiscoveryTaskStatus", "*");
		             selectedQuery.addSelectColumn(taskMapperColumn);

		             Join selectedJoin = new Join("Ptrx_DiscoveryTaskMapper", "Ptrx_ResourceDiscoveryStatus", new String[] { "DISCOVERYID" }, new String[] { "DISCOVERYID" }, 2);
		             selectedQuery.addJoin(selectedJoin);
		             selectedJoin = new Join("Ptrx_DiscoveryTaskMapper", "Ptrx_DiscoveryTaskStatus", new String[] { "TASKID" }, new String[] { "TASKID" }, 2);
		             selectedQuery.addJoin(selectedJoin);
		             
		             Criteria crite = new Criteria(new Column("Ptrx_DiscoveryTaskMapper", "TASKID"), taskId, 0);
		             crite = crite.and(new Criteria(new Column("Ptrx_ResourceDiscoveryStatus", "DISCOVERYSTATUS"), Integer.valueOf(2), 0));
		             crite = crite.and(new Column("Ptrx_ResourceDiscoveryStatus", "HOSTNAME"), selectedDns, 8);
		             
		             selectedQuery.setCriteria(crite);
		             DataObject dataObject = PersistenceHandler.persistence.get(selectedQuery);
		             
		             // The result is stored under the task id only when it is not null, and
		             // sendScheduledDiscoveryEmailNotification later reads its SUCCESSMESSAGE and
		             // ERRORMESSAGE entries.
		             Hashtable discoveredResourcesDetails = DiscoveryUtils.importDiscoveredResources(dataObject, selectedDns, "localhost",userName,isMSPUser);
		             if(discoveredResourcesDetails !=null)
		            	 details.put(taskId, discoveredResourcesDetails);
	             } 
	          	}
        	  catch (Exception ex) 
              {
                  logger.log(Level.SEVERE, ex.getMessage(), ex);
              }
        	}
        }
        return details;
    }

	  public static boolean resourceCheck(String conType, String cond, String val, String resource, String dns)
	  {
		  String value = null;
		  if ("1".equals(conType))
			  value = resource;
		  else
			  value = dns;

		  boolean check = false;
		  int condition = Integer.parseInt(cond);
		  switch (condition)
		  {
		  case 1: 
			  check = value.contains(val); break;
		  case 2:
			  check = !value.contains(val); break;
		  case 3:
			  check = value.equals(val); break;
		  case 4:
			  check = !value.equals(val); break;
		  case 5:
			  check = value.startsWith(val); break;
		  case 6:
			  check = value.endsWith(val); break;
		  }
		  return check;
	  }
	  /**
	   * Stores the import condition code for a schedule: "all" becomes 1, "and" 2, "or" 3, and any
	   * other string, including null, becomes 0, which importResourcesByCriteria treats as no
	   * import. Only an existing row with this SCHTASKID is updated; nothing is inserted if the
	   * row is missing.
	   */
	  public static void setScheduleCriteriaChoice(Long taskId, String criteriaChoice)
			  throws DataAccessException {
				  
			UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_SchResDiscoveryTask");

			Criteria cri = new Criteria(new Column("Ptrx_SchResDiscoveryTask", "SCHTASKID"), taskId, 0);
			int importCondition = 0;
			if ("all".equals(criteriaChoice)) {
				importCondition = 1;
			}
			else if ("and".equals(criteriaChoice))	{
				importCondition = 2;
			}
			else if ("or".equals(criteriaChoice))	{
				importCondition = 3;
			}
			query.setUpdateColumn("IMPORTCONDITION", Integer.valueOf(importCondition));

			query.setCriteria(cri);
			PersistenceHandler.persistence.update(query);
			return;
		}

		/**
		 * Returns the schedule's IMPORTCONDITION, or 0 when there is no schedule row; with several
		 * matching rows only the first is read.
		 */
		public static Integer getScheduleCriteriaChoice(Long taskId) throws DataAccessException{
			
			SelectQuery selQuery = new SelectQueryImpl(new Table("Ptrx_SchResDiscoveryTask"));
			
			Column task = new Column("Ptrx_SchResDiscoveryTask", "*");
			Criteria taskCrit = new Criteria(new Column("Ptrx_SchResDiscoveryTask", "SCHTASKID"), taskId, 0);
			selQuery.addSelectColumn(task);
			selQuery.setCriteria(taskCrit);
			
			DataObject dob = PersistenceHandler.persistence.get(selQuery);
			if(dob.containsTable("Ptrx_SchResDiscoveryTask")) {
				Row taskRow = dob.getFirstRow("Ptrx_SchResDiscoveryTask");
				Integer criteriaChoice = (Integer)taskRow.get("IMPORTCONDITION");
				return criteriaChoice;
			}
			return 0;
		}
		
		/**
		 * Adds one Ptrx_ScheduleDiscoveryImportCriteria row per entry, each entry written as
		 * "name;condition;value". For example "1;5;web" stores CRITNAME 1, CRITCONDITION 5 and
		 * CRITVAL "web". Rows are only added, so criteria already stored for the schedule remain
		 * unless deleteScheduleCriteria removes them. A null array still issues an update with an
		 * empty data object.
		 */
		public static void setScheduleCriteria(Long taskId, String[] criteria) throws Exception{
			DataObject dataObj = PersistenceHandler.getNewDO();
			if(criteria!=null){
			for(String cri : criteria){
				Row criteriarw = new Row("Ptrx_ScheduleDiscoveryImportCriteria");
				criteriarw.set("SCHTASKID", taskId);
				// The limit of 3 keeps semicolons inside the value. A non-numeric name or
				// condition throws NumberFormatException and fewer than three parts throws
				// ArrayIndexOutOfBoundsException; either way no row is written, because the single
				// update runs after the loop.
				String[] crit = cri.split(";", 3);
				criteriarw.set("CRITNAME", Integer.parseInt(crit[0]));
				criteriarw.set("CRITCONDITION", Integer.parseInt(crit[1]));
				criteriarw.set("CRITVAL", crit[2]);
				dataObj.addRow(criteriarw);
			}
			}
			PersistenceHandler.update(dataObj);
		}
	
		/**
		 * Reads the schedule's criteria back as space-joined strings, the form
		 * importResourcesByCriteria splits with a limit of 3, so the stored values 1, 5 and "web"
		 * come back as "1 5 web". An empty array, not null, is returned when the schedule has no
		 * criteria.
		 */
		public static String[] getScheduleCriteria(Long taskId) throws Exception{
			String[] crit = null;
			ArrayList<String> prf = new ArrayList<String>();
			SelectQuery selQuery = new SelectQueryImpl(new Table("Ptrx_ScheduleDiscoveryImportCriteria"));
			
				Column resMap = new Column("Ptrx_ScheduleDiscoveryImportCriteria", "*");
				Criteria taskCrit = new Criteria(new Column ("Ptrx_ScheduleDiscoveryImportCriteria" , "SCHTASKID") , taskId , 0);
				selQuery.addSelectColumn(resMap);
				selQuery.setCriteria(taskCrit);
				
				DataObject dob = PersistenceHandler.persistence.get(selQuery);
				if(dob.containsTable("Ptrx_ScheduleDiscoveryImportCriteria")) {
					Iterator imprtCritItr = dob.getRows("Ptrx_ScheduleDiscoveryImportCriteria");
					while (imprtCritItr.hasNext()) {
						Row imprtCritRow = (Row)imprtCritItr.next();
						
						Integer critName = (Integer)imprtCritRow.get("CRITNAME");
						Integer critCond = (Integer)imprtCritRow.get("CRITCONDITION");
						String critVal = (String)imprtCritRow.get("CRITVAL");
						// A stored value containing spaces survives the later split because only
						// the first two spaces separate fields, and both numeric fields contain
						// none; a null CRITVAL becomes the text "null" through concatenation.
						prf.add(critName + " " + critCond + " " + critVal);
					}
				}
				crit = new String[prf.size()];
				for(int i=0; i < prf.size(); i++)
					crit[i] = prf.get(i);
				return crit;
	    }
		
		/**
		 * Deletes every stored criterion of the schedule, the rows that setScheduleCriteria adds.
		 */
		public static void deleteScheduleCriteria(Long taskId) throws Exception{
			Criteria crit = new Criteria(new Column("Ptrx_ScheduleDiscoveryImportCriteria" , "SCHTASKID") , taskId , 0);
			PurePersistenceLiteHandler.delete(crit);
		}
		
		/**
		 * Returns the ISSCHEDULE flag of the task's status row, or false when the row is missing;
		 * unlike isScheduledDiscovery it returns the stored Boolean as it is, which may be null.
		 */
		public static Boolean isDiscoverySchedule(Long taskId) throws Exception {
	          Boolean isSchedule = Boolean.valueOf(false);
	          SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_DiscoveryTaskStatus"));

	          Column column = new Column("Ptrx_DiscoveryTaskStatus", "ISSCHEDULE");
	          queryImpl.addSelectColumn(column);
	          column = new Column("Ptrx_DiscoveryTaskStatus", "TASKID");
	          queryImpl.addSelectColumn(column);

	          // column now holds TASKID, the last value assigned to it, so the filter is on the
	          // task id.
	          Criteria crit = new Criteria(column, taskId, 0);
	          queryImpl.setCriteria(crit);
	          DataObject dataObj = PersistenceHandler.persistence.get(queryImpl);
	          if (dataObj.containsTable("Ptrx_DiscoveryTaskStatus")) {
	            Row taskRow = dataObj.getFirstRow("Ptrx_DiscoveryTaskStatus");
	            isSchedule = (Boolean)taskRow.get("ISSCHEDULE");
	          }
	          return isSchedule;
	        }
		
		/**
		 * Returns SCHEDULETYPE from the first schedule row of the scheduler instance, or an empty
		 * string when the instance has no row.
		 */
		public static String getDiscoveryScheduleType(Long instanceId) throws DataAccessException{
			String schType =  "";
			SelectQuery selQuery = new SelectQueryImpl(new Table("Ptrx_ResDiscoverySchedule"));
			
			Column task = new Column("Ptrx_ResDiscoverySchedule", "*");
			Criteria instCrit = new Criteria(new Column("Ptrx_ResDiscoverySchedule", "INSTANCEID"), instanceId, 0);
			selQuery.addSelectColumn(task);
			selQuery.setCriteria(instCrit);
			
			DataObject dob = PersistenceHandler.persistence.get(selQuery);
			if(dob.containsTable("Ptrx_ResDiscoverySchedule")) {
				Row taskRow = dob.getFirstRow("Ptrx_ResDiscoverySchedule");
				schType = (String)taskRow.get("SCHEDULETYPE");
				return schType;
			}
			return schType;
		}
		
		/**
		 * Counts requests per fully qualified host name per calendar day and reports whether the
		 * daily limit is reached. With increment true it records one request and always returns
		 * false: a same-day row is raised by one, an older row is reset to today with count 1, and
		 * a missing host gets a new row with 1. With increment false it only reads, returning true
		 * when today's count is at or above the limit; with the default limit 100000 and a stored
		 * count of 100000 today, a read call returns true.
		 */
		public static synchronized Boolean checkResourceRequestCount(String ipAddress, boolean increment, Long orgId) throws Exception{
			// In MSP mode the organization context is placed in thread-locals before any query, so
			// the lookups below run for that organization; the MSP user flag is true only when
			// orgId equals the MSP organization's id. These values are not cleared here and stay
			// set on the calling thread after return.
			if(MSPUtil.isMSPEnabled && orgId != null) {
				PMPThreadLocal.setIsClientCall("true");
				PMPThreadLocal.setSkipOrganizationFilter("false");
				PMPThreadLocal.setOrganization(orgId.toString());
				String mspOgrId = OrganizationUtil.getMSPOrgId();
			    boolean isMSPOrg = (orgId.toString()).equals(mspOgrId);
			    String isMSPUser = String.valueOf(isMSPOrg);
			    PMPThreadLocal.setIsMSPUser(isMSPUser);
			}
			// A non-numeric property value makes parseInt throw NumberFormatException before any
			// counter is touched.
			String requestLimit = PasstrixliteUtil.getSystemProperty("resource.discovery.requestlimit", "100000");//If the property is not set, default limit is taken as 100000.
			int limit = Integer.parseInt(requestLimit);
			// Counters are keyed by the resolved name, so different addresses that resolve to the
			// same name share one counter.
			String dnsName = PMPDiscovery.getFullyQualifiedDomainName(ipAddress);
			
			Column column = new Column("Ptrx_ResourceRequestCount", "DNSNAME");
			Criteria crit = new Criteria(column, dnsName, 0);
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceRequestCount", crit);
			
			// Dates are stored as MM/dd/yyyy text in the default time zone and compared by string
			// equality, so a new day is detected by any change of this string.
			SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");		
			String currentDate = format.format(new Date());
			boolean limitExceeded = false;
			
			if(dataObj.containsTable("Ptrx_ResourceRequestCount")){
				// With a null criteria the values come from the row that getObjects returned for
				// this host name.
				int count = (Integer)dataObj.getValue("Ptrx_ResourceRequestCount", "REQUESTCOUNT", (Criteria)null);
				String prevDate = (String)dataObj.getValue("Ptrx_ResourceRequestCount", "CURRENTDATE", (Criteria)null);
				if(prevDate.equals(currentDate)){
					// The increment path never checks the limit; only the read path below can
					// report it exceeded.
					if(increment){
						UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_ResourceRequestCount");
						Criteria resCrit = new Criteria(new Column("Ptrx_ResourceRequestCount", "DNSNAME"), dnsName, 0);	
						
						query.setUpdateColumn("REQUESTCOUNT", Integer.valueOf(count+1));
						query.setCriteria(resCrit);
						PersistenceHandler.persistence.update(query);
					}
					else if(count >= limit){
						limitExceeded = true;
					}
				}
				//If there is no entry for a particular date, it will replace the previous date and request count with today's date and 1.
				else if(increment){
					UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_ResourceRequestCount");
					Criteria resCrit = new Criteria(new Column("Ptrx_ResourceRequestCount", "DNSNAME"), dnsName, 0);	
					query.setUpdateColumn("CURRENTDATE", currentDate);
					query.setUpdateColumn("REQUESTCOUNT", Integer.valueOf(1));
					query.setCriteria(resCrit);
					PersistenceHandler.persistence.update(query);
				}
			}
			else if(increment){
				dataObj = PersistenceHandler.getNewDO();
				Row groupRow = new Row("Ptrx_ResourceRequestCount");
				groupRow.set("DNSNAME", dnsName);
				groupRow.set("REQUESTCOUNT", Integer.valueOf(1));
				groupRow.set("CURRENTDATE", currentDate);
				dataObj.addRow(groupRow);
				PersistenceHandler.update(dataObj);				
			}
			
			return limitExceeded;
		}
		
		/**
		 * Returns true if the profile is linked to any schedule whose INSTANCEID is among the
		 * times returned by the scheduler API, and false when none is. Range(1,1) fetches at most
		 * the first row, ordered by SCHTASKID, since only existence matters. A DataAccessException
		 * is logged and answered true, so a failed check reports the profile as in use.
		 */
		public static Boolean isDiscoveryProfileUsedInSchedule(Long profileId) throws Exception{
 
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_ResDiscoverySchedule"));
			Column column = new Column("Ptrx_ResDiscoverySchedule","SCHTASKID");
			queryImpl.addSelectColumn(column);
			column = new Column("Ptrx_ResDiscoverySchedule","INSTANCEID");
			queryImpl.addSelectColumn(column);
			Join join = new Join("Ptrx_ResDiscoverySchedule","Ptrx_ScheduleProfileMapper",new String[]{"SCHTASKID"},new String[]{"SCHTASKID"},2);			
			queryImpl.addJoin(join); 
			// The instance ids from this list restrict the match to schedules whose instance the
			// scheduler currently returns.
			ArrayList<Long> instanceList = (ArrayList)PasstrixAPIFactory.getSchedulerAPI().getScheduleTimes();
			
			Criteria critProfileID = new Criteria(new Column("Ptrx_ScheduleProfileMapper","PROFILEID"),profileId,0);
			Criteria inprogress = new Criteria(new Column("Ptrx_ResDiscoverySchedule", "INSTANCEID"), instanceList.toArray(), 8);  
			queryImpl.setCriteria(critProfileID.and(inprogress));
			queryImpl.addSortColumn(new SortColumn(new Column("Ptrx_ResDiscoverySchedule","SCHTASKID"),true));
			queryImpl.setRange(new Range(1,1));
			
			DataObject dob = null;
			try{
			 dob = PersistenceHandler.persistence.get(queryImpl);
			}
			catch(DataAccessException e){
				logger.log(Level.INFO,e.getMessage(),e);
				return true;
			}
			
			if(dob.isEmpty())
				return false;
			
			return true;
	    }
		
		/**
		 * Records that run task taskId was created by schedule schTaskId, the link that
		 * getSchTaskId reads back.
		 */
		public static void updateNewTaskId(Long taskId, Long schTaskId) throws Exception{
			DataObject dataObj = PersistenceHandler.getNewDO();
			Row groupRow = new Row("Ptrx_SchDiscoveryTasks");
			groupRow.set("SCHTASKID", schTaskId);
			groupRow.set("NEWTASKID", taskId);
			dataObj.addRow(groupRow);
			PersistenceHandler.update(dataObj);
		}
		
		/**
		 * Removes every task link of the schedule written by updateNewTaskId.
		 */
		public static void deleteOldDiscoveryTaskIds(Long schTaskId) throws Exception{
			Criteria crit = new Criteria(new Column("Ptrx_SchDiscoveryTasks", "SCHTASKID"), schTaskId, 0);
			PersistenceHandler.delete(crit);
		}
		
		/**
		 * Looks up the schedule that created a run task; returns 0 rather than null when the task
		 * has no link, whereas getResourceTaskID and getInstanceId return null for a missing row.
		 */
		public static Long getSchTaskId(Long newTaskId) throws Exception{
			Long schTaskId = 0L;
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_SchDiscoveryTasks", "NEWTASKID", newTaskId);
			Row groupRow = null;
			if(dataObj.containsTable("Ptrx_SchDiscoveryTasks")){
				groupRow = dataObj.getFirstRow("Ptrx_SchDiscoveryTasks");
				schTaskId = (Long)groupRow.get("SCHTASKID");
				}
			return schTaskId;

		}
		
		/**
		 * Maps a scheduler instance id to its schedule id through Ptrx_ResDiscoverySchedule,
		 * reading the first matching row.
		 */
		public static Long getResourceTaskID(Long instanceId) throws Exception{
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResDiscoverySchedule", "INSTANCEID", instanceId);
			Row groupRow = null;
			Long taskId =  null;
			if(dataObj.containsTable("Ptrx_ResDiscoverySchedule")){
				groupRow = dataObj.getFirstRow("Ptrx_ResDiscoverySchedule");
				taskId = (Long)groupRow.get("SCHTASKID");
				}
			return taskId;

		}
		
		/**
		 * Reverse of getResourceTaskID: returns the instance id of the first schedule row with
		 * this SCHTASKID, or null.
		 */
		public static Long getInstanceId(Long schTaskId) throws Exception{
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResDiscoverySchedule",  "SCHTASKID",schTaskId);
			Row groupRow = null;
			Long instanceId = null;
			if(dataObj.containsTable("Ptrx_ResDiscoverySchedule")){
				groupRow = dataObj.getFirstRow("Ptrx_ResDiscoverySchedule");
				instanceId = (Long)groupRow.get("INSTANCEID");
				}
			return instanceId;
		}
		
		/**
		 * Builds a JSON summary of the notification settings for the schedule behind a scheduler
		 * instance. It holds two flags from PMPNotificationUtils for the stat codes "5" and "10",
		 * the notify mail ids when the first flag is set, and a single label in adminOrAuditor
		 * when the second flag is set. userGroups and users are always empty lists.
		 */
		public static JSONObject getNotificationDetails(Long instanceId) throws Exception{
			
			JSONObject notfiy = new JSONObject();
			// May be null when the instance has no schedule row; the null is still added to the
			// list passed to getResNotifiedID.
			Long taskId = getResourceTaskID(instanceId);
		    ArrayList notifyMailId = new ArrayList();
	        ArrayList resNotifyId = new ArrayList();
	        ArrayList admins = new ArrayList();

	     	resNotifyId.add(taskId);
	    	// The list is replaced by the ids PMPNotificationUtils resolves for this schedule
	    	// under the SCHEDULED_RESOURCE_DISCOVERY type, and both stat checks below use the
	    	// resolved list.
	    	resNotifyId = PMPNotificationUtils.getResNotifiedID(resNotifyId, "SCHEDULED_RESOURCE_DISCOVERY");

		     boolean notifyUserMailStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "5");
	    	 boolean notifyAdminMailStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "10");
	     
	    	 if (notifyUserMailStat) {
	             notifyMailId = PMPNotificationUtils.getNotifyMailId(resNotifyId);
	         }
	         if (notifyAdminMailStat) {
	           admins.add("All administrators");
	         }
	        
		     notfiy.put("notifyAdminMailStat",notifyAdminMailStat);
		     notfiy.put("notifyUserMailStat",notifyUserMailStat);
		     notfiy.put("emails",notifyMailId);
		     notfiy.put("adminOrAuditor",admins);
		     notfiy.put("userGroups",new ArrayList());
		     notfiy.put("users",new ArrayList());

			return notfiy;
		}
	
		/**
		 * Returns the task names stored for the schedule behind the instance, in row order, or an
		 * empty list when the instance has no schedule.
		 */
		public static ArrayList<String> getDiscoveryTaskNames(Long instanceId) throws Exception{
			ArrayList<String> taskNames = new ArrayList<String>();
			
			Long taskId = getResourceTaskID(instanceId);
			
			if(taskId != null){
				DataObject dataObj = PersistenceHandler.getObjects("Ptrx_SchDiscoveryTaskNames" , "SCHTASKID", taskId);
				Iterator schDiscItr = dataObj.getRows("Ptrx_SchDiscoveryTaskNames");
				while (schDiscItr.hasNext()) {
					Row schDiscRow = (Row)schDiscItr.next(); 
					taskNames.add((String)schDiscRow.get("TASKNAME"));
				}
			}
			return taskNames;
		}
		  
		/**
		 * Returns SCHEDULE_NAME and DISCOVERY_TYPE from the schedule row, or an empty map when the
		 * schedule id matches no row.
		 */
		public static HashMap getScheduleDetails(Long schTaskId) throws Exception{
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_SchResDiscoveryTask", "SCHTASKID", schTaskId);
			Row groupRow = null;
			Long taskId = null;
			HashMap details = new HashMap();
			
			if(dataObj.containsTable("Ptrx_SchResDiscoveryTask")){
				groupRow = dataObj.getFirstRow("Ptrx_SchResDiscoveryTask");
				String schName = groupRow.getString("SCHEDULE_NAME");
				details.put("SCHEDULE_NAME", schName);	
				int discoveryType = groupRow.getInt("DISCOVERYTYPE");
				details.put("DISCOVERY_TYPE", discoveryType);
				}
			return details;
		}   
		
		/**
		 * Returns the id of the first schedule row with DISCOVERYTYPE 0 owned by the user, or null
		 * when there is none.
		 */
		public static Long isDiscoveryDetailsAdded(String userName) throws Exception{
			
			Criteria discType = new Criteria(new Column("Ptrx_SchResDiscoveryTask", "DISCOVERYTYPE"), 0, 0);
			Criteria userCrit = new Criteria(new Column("Ptrx_SchResDiscoveryTask", "USERNAME"), userName, 0);
			DataObject detailsObj = PersistenceHandler.getObjects("Ptrx_SchResDiscoveryTask", discType.and(userCrit));
			
			Long schTaskId = null;
			if(detailsObj.containsTable("Ptrx_SchResDiscoveryTask")){
				Row schRow = detailsObj.getFirstRow("Ptrx_SchResDiscoveryTask");
				schTaskId = (Long)schRow.get("SCHTASKID");
			}
			return schTaskId;
		}
		
		/**
		 * Saves a schedule's discovery settings and profile links and returns the schedule id, or
		 * 0 on any failure. A non-null, non-zero schTaskId updates the existing row and adds
		 * profile links; otherwise a new row is inserted with the given import condition and
		 * SCHEDULESTATUS 0, and its generated id is used. Zero settings fall back to defaults:
		 * timeout 5, retries 0, telnet port 23. Every exception is logged at INFO and turned into
		 * the return value 0, so 0 is the caller's only sign of failure.
		 */
		public static long addDiscoveryDetailsInSchResDiscoveryTask(DiscoveryTaskDetails taskDetails, Long schTaskId, int importCondition, String schName) {
		    try {
		    	if(schTaskId != null && schTaskId != 0L){
			    	UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_SchResDiscoveryTask");

						Criteria cri = new Criteria(new Column("Ptrx_SchResDiscoveryTask", "SCHTASKID"), schTaskId, 0);
						query.setUpdateColumn("DISCOVERYTYPE", new Long(taskDetails.discoveryType));
						query.setUpdateColumn("USERNAME", taskDetails.user);
						query.setUpdateColumn("SCHEDULE_NAME",schName);
						if (taskDetails.timeOut != 0L)
							query.setUpdateColumn("TIMEOUT", new Long(taskDetails.timeOut));
						else {
							query.setUpdateColumn("TIMEOUT", new Long(5L));
						}
						if (taskDetails.retries != 0L)
							query.setUpdateColumn("RETRIES", new Long(taskDetails.retries));
						else {
							query.setUpdateColumn("RETRIES", new Long(0L));
						}
						if (taskDetails.telnetPort != 0L)
							query.setUpdateColumn("TELNETPORT", new Long(taskDetails.telnetPort));
						else {
							query.setUpdateColumn("TELNETPORT", new Long(23L));
						}
						query.setCriteria(cri);
						PersistenceHandler.persistence.update(query);
						
						// All profile links are gathered in one new data object and written
						// together by a single update.
						DataObject profileDataObj = PersistenceHandler.getNewDO();
						if (taskDetails.profiles != null) {
							for (String profile : taskDetails.profiles)
							{
								Row profilerw = new Row("Ptrx_ScheduleProfileMapper");
								// Profile ids arrive as strings; a non-numeric one throws here,
								// after the schedule row update has already run and before any
								// link is written.
								profilerw.set("PROFILEID", new Long(profile));
								profilerw.set("SCHTASKID", schTaskId);
								profileDataObj.addRow(profilerw);
							}
						}
						PersistenceHandler.update(profileDataObj);
		    	}
		    	else{
		        
		        DataObject dataObject = PersistenceHandler.getNewDO();
		        Row schResRow = new Row("Ptrx_SchResDiscoveryTask");
		        schResRow.set("DISCOVERYTYPE", new Long(taskDetails.discoveryType));
		        schResRow.set("USERNAME", taskDetails.user);
		        schResRow.set("SCHEDULE_NAME", schName);
		        if (taskDetails.timeOut != 0L)
		          schResRow.set("TIMEOUT", new Long(taskDetails.timeOut));
		        else {
		          schResRow.set("TIMEOUT", new Long(5L));
		        }
		        if (taskDetails.retries != 0L)
		          schResRow.set("RETRIES", new Long(taskDetails.retries));
		        else {
		          schResRow.set("RETRIES", new Long(0L));
		        }
		        if (taskDetails.telnetPort != 0L)
		          schResRow.set("TELNETPORT", new Long(taskDetails.telnetPort));
		        else {
		          schResRow.set("TELNETPORT", new Long(23L));
		        }
		        schResRow.set("IMPORTCONDITION", Integer.valueOf(importCondition));
		        schResRow.set("SCHEDULESTATUS", Integer.valueOf(0));
	
		        dataObject.addRow(schResRow);
		        // The data object returned by update carries the inserted row with its generated
		        // SCHTASKID, which the profile links need, so the links are written in a second
		        // update.
		        DataObject result = PersistenceHandler.update(dataObject);
		        schTaskId = (Long)result.getFirstValue("Ptrx_SchResDiscoveryTask", "SCHTASKID");
		        
		        dataObject = PersistenceHandler.getNewDO();
			        if (taskDetails.profiles != null) {
				        for (String profile : taskDetails.profiles) {
				          Row profilerw = new Row("Ptrx_ScheduleProfileMapper");
				          profilerw.set("PROFILEID", new Long(profile));
				          profilerw.set("SCHTASKID", schTaskId);
				          dataObject.addRow(profilerw);
				        }
			        }
		        PersistenceHandler.update(dataObject);
		    	}
		        
		        // A gateway mapping is added only when both the gateway id from the task details
		        // and the schedule id pass the positive-long check.
		        if (Validators.isNonEmptyPositiveLong.test(taskDetails.appGatewayId) && Validators.isNonEmptyPositiveLong.test(schTaskId)) {
                    AppGatewayMappingUtils.mapEntityToGateway(Long.valueOf(taskDetails.appGatewayId), schTaskId, "Ptrx_AppGatewayLinuxDiscoveryScheduleTaskMapping", "SCHTASKID", false);
                }
		        return schTaskId;
		    } catch (Exception e) {
		    	logger.log(Level.INFO,e.getMessage(),e);
		    }
		    return 0L;
		}
		
		/**
		 * Stores one task name and discovery mode for a schedule; getDiscoveryTaskNames and
		 * isScheduleAvailableForTaskName read these rows.
		 */
		public static void addTaskNamesInSchDiscoveryTaskNames(Long schTaskId, String taskName, int discoveryMode) throws Exception{
			DataObject dataObject = PersistenceHandler.getNewDO();

	        Row schDiscTskNamesRow = new Row("Ptrx_SchDiscoveryTaskNames");
	        schDiscTskNamesRow.set("SCHTASKID", schTaskId);
	        schDiscTskNamesRow.set("TASKNAME", taskName);
	        schDiscTskNamesRow.set("DISCOVERYMODE",discoveryMode);
	        dataObject.addRow(schDiscTskNamesRow);

	        PersistenceHandler.update(dataObject); 	        
		}
		
		/**
		 * Builds one HTML report for all run tasks of a schedule and mails it to each recipient
		 * with a personal greeting. Recipients are the users PMPNotificationUtils reports for the
		 * discovery role plus, when the user notify flag is set, the configured notify mail ids,
		 * without duplicates. Per task the report holds a summary table, tables of status rows 2
		 * and 3, and the import results from details, or a no-resources table when there are none.
		 * Returns the result of the last sendMail call, or false if no mail was attempted.
		 */
		public static boolean sendScheduledDiscoveryEmailNotification(ArrayList<Long> taskIds, Hashtable details, Long schTaskId, String schName) throws Exception{
			
			Hashtable shaadmins = PMPNotificationUtils.getnotifiedUsers(Roles.FeatureRole.get("Discovery").roleName,"SCHEDULED_RESOURCE_DISCOVERY",schTaskId.toString());
			ArrayList<Long> resNotifyId = new ArrayList<Long>();
			ArrayList allMailIds = new ArrayList();
			// Only size()/2 entries are read, under the keys USERID_0, USERID_1 and so on; a table
			// of six entries, for example, yields USERID_0 to USERID_2. Users with a null or empty
			// email address are skipped.
			for(int i=0 ;i<(shaadmins.size()/2) ;i++){
				String email = PersistenceHandler.getEmail((Long)(shaadmins.get("USERID_"+i)));
				if(email!=null && !("").equals(email)){	
					allMailIds.add(email);
				}
			}
		        	
			ArrayList notifyMailId = new ArrayList();
        	int index=0;
			resNotifyId.add(schTaskId);
        	resNotifyId = PMPNotificationUtils.getResNotifiedID(resNotifyId, "SCHEDULED_RESOURCE_DISCOVERY");
         
        	boolean notifyUserMailStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId, "5");
        	if (notifyUserMailStat) {
            	notifyMailId = PMPNotificationUtils.getNotifyMailId(resNotifyId);
        	}
        	// An address is appended only if not already present, so a recipient found both by
        	// role and in this list gets one mail.
        	for(index=0;index<notifyMailId.size();index++){
        		if(allMailIds.contains(notifyMailId.get(index)) == false){
        			allMailIds.add(notifyMailId.get(index));
        		}
        	}
        	ArrayList taskNames = new ArrayList();
        	// A single builder collects the report for all tasks in the order of taskIds, and the
        	// same text is sent to every recipient.
        	StringBuilder messageStr = new StringBuilder();
			for(Long taskId : taskIds){
				// Positions used from this list: 11 holds the starting user id, 6 the discovery
				// type, 1 the value shown as task name, 2 and 3 the values shown as performed-at
				// and completed-at, and 5 the description.
				ArrayList<String> taskDetails = DiscoveryUtils.getTaskDetails(taskId);
				Long userId = Long.valueOf(taskDetails.get(11));
				String user = PMPUtils.getUserName(userId);
				int nextRowIndex = 1;
				// Page size for reading status rows; with 250 matching rows the pages start at 1,
				// 101 and 201, and the fourth query returns nothing and ends the loop.
				byte dbLimit = 100;
				 // One query object is reused for both status passes; only its criteria and range
				 // change between runs.
				 SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_DiscoveryTaskStatus"));

			     Column column = new Column("Ptrx_DiscoveryTaskStatus", "TASKID");
			     queryImpl.addSelectColumn(column);
			     column = new Column("Ptrx_ResourceDiscoveryStatus", "DISCOVERYID");
			     queryImpl.addSelectColumn(column);
			     // Sorting by DISCOVERYID gives the pages a fixed order, so consecutive ranges
			     // follow on from each other.
			     queryImpl.addSortColumn(new SortColumn(column, true));
			     column = new Column("Ptrx_ResourceDiscoveryStatus", "HOSTNAME");
			     queryImpl.addSelectColumn(column);
			     column = new Column("Ptrx_ResourceDiscoveryStatus", "IPADDRESS");
			     queryImpl.addSelectColumn(column);
			     column = new Column("Ptrx_ResourceDiscoveryStatus", "DISCOVERYSTATUS");
			     queryImpl.addSelectColumn(column);
			     column = new Column("Ptrx_ResourceDiscoveryStatus", "DESCRIPTION");
			     queryImpl.addSelectColumn(column);

			     Join join = new Join("Ptrx_DiscoveryTaskStatus", "Ptrx_DiscoveryTaskMapper", new String[] { "TASKID" }, new String[] { "TASKID" }, 2);
			     queryImpl.addJoin(join);

			     join = new Join("Ptrx_DiscoveryTaskMapper", "Ptrx_ResourceDiscoveryStatus", new String[] { "DISCOVERYID" }, new String[] { "DISCOVERYID" }, 2);
			     queryImpl.addJoin(join);

			     Column col = new Column("Ptrx_DiscoveryTaskStatus", "TASKID");
			     Criteria crit = new Criteria(col, taskId, 0);

			     queryImpl.setCriteria(crit);

			    logger.log(Level.FINEST,"Start of discovery taskId ::::::::::::::::::::::::::::: "+taskId);
			    String discoveryCategory=null;
			   
			    // Only types 2, 3 and 4 get a category label; any other type shows an empty
			    // category.
			    int discType =  Integer.parseInt(taskDetails.get(6));
			    
				switch (discType)
				{
				case 2:
					discoveryCategory=I18NUserUtil.getMsg("java.utils.DiscoveryUtils.Network_Devices_Profiles");
					break;
				case 3:
					discoveryCategory=I18NUserUtil.getMsg("java.utils.DiscoveryUtils.Vmware_Profiles");
					break;
				case 4:
					discoveryCategory=I18NUserUtil.getMsg("java.utils.DiscoveryUtils.Linux_Profiles");
					break;
					default:
						discoveryCategory="";
					break;	
				}
			    messageStr.append("<table border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font: 11.0px Open Sans;line-height: 20.0px;border: 1.0px solid rgb(144,196,244);\" width=\"100%\"><tbody><tr><td style=\"font: 11.0px Open Sans;line-height: 20.0px;color: rgb(34,36,37);font-weight: bold;background: rgb(221,232,241);padding-right: 25.0px;\" colspan=\"3\">");
				messageStr.append(I18NUserUtil.getMsg("java.ScheduledDiscovery.Results_from_scheduled"));
				
				// In MSP mode the organization name comes from the id in the thread-local
				// organization, which must hold a number or parseLong throws.
				if(MSPUtil.isMSPEnabled) {
					long orgId = Long.parseLong(PMPThreadLocal.getOrganization());				
				    messageStr.append("</td></tr>");
				    messageStr.append("<tr style=\"font: 11.0px Open Sans;line-height: 20.0px;\">    <td style=\"font: 11.0px Open Sans;line-height: 20.0px;border-bottom: 1.0px solid rgb(204,204,204);\">");
				    messageStr.append(I18NUserUtil.getMsg("java.ReportUtil.Organization"));
				    messageStr.append("</td>    <td style=\"font: 11.0px Open Sans;line-height: 20.0px;padding-right: 25.0px;border-bottom: 1.0px solid rgb(204,204,204);\">");
				    Long tempOrgId = Long.valueOf(orgId);
					OrganizationUtil.getInstance();
					// The organization name, schedule name, task values and host values are
					// HTML-escaped before insertion, while localized labels are inserted as
					// returned.
					messageStr.append(":   "+escapeHtml(OrganizationUtil.getOrganizationName(tempOrgId)));
				    messageStr.append("</td></tr>");
				}
				
		        messageStr.append("</td></tr>");
		        messageStr.append("<tr style=\"font: 11.0px Open Sans;line-height: 20.0px;\">    <td style=\"font: 11.0px Open Sans;line-height: 20.0px;border-bottom: 1.0px solid rgb(204,204,204);\">");
		        messageStr.append(I18NUserUtil.getMsg("pmp.schedulelist.Schedule_Name"));
		        messageStr.append("</td>    <td style=\"font: 11.0px Open Sans;line-height: 20.0px;padding-right: 25.0px;border-bottom: 1.0px solid rgb(204,204,204);\">");
		        messageStr.append(":   "+ escapeHtml(schName));
		        messageStr.append("</td></tr>");
			        
				messageStr.append("<tr style=\"font: 11.0px Open Sans;line-height: 20.0px;\">    <td style=\"font: 11.0px Open Sans;line-height: 20.0px;border-bottom: 1.0px solid rgb(204,204,204);\">");
				messageStr.append(I18NUserUtil.getMsg("jsp.audit.taskaudit.TaskAudit.Task_Name"));
				messageStr.append("</td>    <td style=\"font: 11.0px Open Sans;line-height: 20.0px;padding-right: 25.0px;border-bottom: 1.0px solid rgb(204,204,204);\">");
				messageStr.append(":   "+escapeHtml(taskDetails.get(1))); 
				messageStr.append("</td></tr>");
				
				messageStr.append("<tr style=\"font: 11.0px Open Sans;line-height: 20.0px;\">    <td style=\"font: 11.0px Open Sans;line-height: 20.0px;border-bottom: 1.0px solid rgb(204,204,204);\">");
		        messageStr.append(I18NUserUtil.getMsg("java.BulkAccountDiscovery.Discovery_started_by"));
		        messageStr.append("</td>    <td style=\"font: 11.0px Open Sans;line-height: 20.0px;padding-right: 25.0px;border-bottom: 1.0px solid rgb(204,204,204);\">");
		        messageStr.append(":   "+escapeHtml(user));
		        messageStr.append("</td></tr>");
						
				messageStr.append("<tr style=\"font: 11.0px Open Sans;line-height: 20.0px;\">    <td style=\"font: 11.0px Open Sans;line-height: 20.0px;border-bottom: 1.0px solid rgb(204,204,204);\">");
				messageStr.append(I18NUserUtil.getMsg("java.BulkAccountDiscovery.Performed_at"));
				messageStr.append("</td>    <td style=\"font: 11.0px Open Sans;line-height: 20.0px;padding-right: 25.0px;border-bottom: 1.0px solid rgb(204,204,204);\">");
				messageStr.append(":   "+escapeHtml(taskDetails.get(2)));
				messageStr.append("</td></tr>");
				
				messageStr.append("<tr style=\"font: 11.0px Open Sans;line-height: 20.0px;\">    <td style=\"font: 11.0px Open Sans;line-height: 20.0px;border-bottom: 1.0px solid rgb(204,204,204);\">");
				messageStr.append(I18NUserUtil.getMsg("java.BulkAccountDiscovery.Completed_at"));
				messageStr.append("</td>    <td style=\"font: 11.0px Open Sans;line-height: 20.0px;padding-right: 25.0px;border-bottom: 1.0px solid rgb(204,204,204);\">");
				messageStr.append(":   "+escapeHtml(taskDetails.get(3)));
				messageStr.append("</td></tr>");
				
				messageStr.append("<tr style=\"font: 11.0px Open Sans;line-height: 20.0px;\">    <td style=\"font: 11.0px Open Sans;line-height: 20.0px;border-bottom: 1.0px solid rgb(204,204,204);\">");
		        messageStr.append(I18NUserUtil.getMsg("java.ResourceDiscovery.Discovery_category"));
		        messageStr.append("</td>    <td style=\"font: 11.0px Open Sans;line-height: 20.0px;padding-right: 25.0px;border-bottom: 1.0px solid rgb(204,204,204);\">");
		        messageStr.append(":   "+discoveryCategory);
		        messageStr.append("</td></tr>");
			        
		        messageStr.append("<tr style=\"font: 11.0px Open Sans;line-height: 20.0px;\">    <td style=\"font: 11.0px Open Sans;line-height: 20.0px;border-bottom: 1.0px solid rgb(204,204,204);\">");
		        messageStr.append(I18NUserUtil.getMsg("java.ReportUtil.Description"));
		        messageStr.append("</td>    <td style=\"font: 11.0px Open Sans;line-height: 20.0px;padding-right: 25.0px;border-bottom: 1.0px solid rgb(204,204,204);\">");
		        messageStr.append(":   "+escapeHtml(taskDetails.get(5)));
		        messageStr.append("</td></tr>");
		       
		        messageStr.append("</tbody></table><br><br>");
		        
				 
				
			     // First pass: rows with DISCOVERYSTATUS 2 go into the successfully discovered
			     // table, each with the fixed success text and the row's DESCRIPTION, or "-" when
			     // it is empty.
			     Criteria success = new Criteria(new Column("Ptrx_ResourceDiscoveryStatus", "DISCOVERYSTATUS"), Integer.valueOf(2), 0);
			     queryImpl.setCriteria(crit.and(success));
			     DataObject dob =null;
					
			     queryImpl.setRange(new Range(nextRowIndex, dbLimit));
			     dob = PersistenceHandler.persistence.get(queryImpl);
			     int size = dob.size("Ptrx_ResourceDiscoveryStatus");
				 // nextRowIndex advances by the rows just read, so the next Range starts right
				 // after them.
				 nextRowIndex += size;
				 Iterator<Row> resDiscIter = null;
				 // The heading and table are written only when the first page has rows, so a task
				 // with none shows no such section.
				 if(size > 0){
				    messageStr.append("<span style=\"font-family: Open Sans;font-style: normal;font-variant: normal;font-weight: bold;font-size: 12.0px;font-size-adjust: none;font-stretch: normal;line-height:25px;\">");
				    messageStr.append(I18NUserUtil.getMsg("java.ResourceDiscovery.successfully_discovered_completed"));
				    messageStr.append("</span>");
					
					messageStr.append("<table border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font: 11.0px Open Sans;line-height: 20.0px;border: 1.0px solid rgb(144,196,244);\" width=\"100%\"><tbody>");
					messageStr.append("<tr><td style=\"font: 11.0px Open Sans;line-height: 20.0px;color: rgb(34,36,37);font-weight: bold;background: rgb(221,232,241);padding-right: 25.0px;\">");
					messageStr.append(I18NUserUtil.getMsg("java.ReportUtil.DNS_Name"));
					messageStr.append("</td><td style=\"font: 11.0px Open Sans;line-height: 20.0px;color: rgb(34,36,37);font-weight: bold;background: rgb(221,232,241);padding-right: 25.0px;\">");
					messageStr.append(I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAudit.IP_Address"));
					messageStr.append("</td><td style=\"font: 11.0px Open Sans;line-height: 20.0px;color: rgb(34,36,37);font-weight: bold;background: rgb(221,232,241);padding-right: 25.0px;\">");
					messageStr.append(I18NUserUtil.getMsg("java.ReportUtil.Status"));
					messageStr.append("</td><td style=\"font: 11.0px Open Sans;line-height: 20.0px;color: rgb(34,36,37);font-weight: bold;background: rgb(221,232,241);padding-right: 25.0px;\">");
					messageStr.append(I18NUserUtil.getMsg("java.PMPAPIConstants.Details"));
					messageStr.append("</td></tr>");
					
					resDiscIter = dob.getRows("Ptrx_ResourceDiscoveryStatus");

					// Write the rows page by page until no further rows are returned
					while (true)
					{
						while (resDiscIter.hasNext()) {
							 Row resDiscrow = resDiscIter.next(); 
							 messageStr.append("<tr style=\"font: 11.0px Open Sans;line-height: 20.0px;\">    <td style=\"font: 11.0px Open Sans;line-height: 20.0px;border-bottom: 1.0px solid rgb(204,204,204);\">");
						     String hostname = (String)resDiscrow.get("HOSTNAME");
						     // A missing or "-" hostname falls back to the IP address for the
						     // first column.
						     if ((hostname == null) || ("-").equals(hostname))
						     hostname = (String)resDiscrow.get("IPADDRESS");
						     messageStr.append(escapeHtml(hostname));
						     messageStr.append("<td style=\"font: 11.0px Open Sans;line-height: 20.0px;border-bottom: 1.0px solid rgb(204,204,204);\">");
						     messageStr.append(escapeHtml(resDiscrow.get("IPADDRESS")));
						     messageStr.append("</td><td style=\"font: 11.0px Open Sans;line-height: 20.0px;padding-right: 25.0px;color: rgb(37,125,2);border-bottom: 1.0px solid rgb(204,204,204);\">");
						     messageStr.append(I18NUserUtil.getMsg("java.LDAPUserSyncTask.Success"));
						     messageStr.append("</td><td style=\"font: 11.0px Open Sans;line-height: 20.0px;padding-right: 25.0px;color: rgb(37,125,2);border-bottom: 1.0px solid rgb(204,204,204);\">");
							 String descrip = (String)resDiscrow.get("DESCRIPTION");
							 if ((descrip != null) && (!("").equals(descrip)))
								 messageStr.append(escapeHtml(descrip));
							 else {
							     messageStr.append("-");
							     }
							 messageStr.append("</td></tr>");
						}
						// Fetch the next page from nextRowIndex; an empty page ends the loop, a
						// non-empty one refills the iterator and its rows are written on the next
						// round.
						queryImpl.setRange(new Range(nextRowIndex, dbLimit));
						dob = PersistenceHandler.persistence.get(queryImpl);
						size = dob.size("Ptrx_ResourceDiscoveryStatus");
						if (size >= 1) {
							nextRowIndex += size;
							if (!dob.isEmpty()) {
								resDiscIter = dob.getRows("Ptrx_ResourceDiscoveryStatus");
								continue;
							}
						}
						break;
					}
					messageStr.append("</tbody></table><br><br>");
				}
				
				// Second pass: paging restarts at 1 and the task criteria are combined with
				// DISCOVERYSTATUS 3 instead of the earlier status filter.
				nextRowIndex = 1;
				Criteria failure= new Criteria(new Column("Ptrx_ResourceDiscoveryStatus", "DISCOVERYSTATUS"), Integer.valueOf(3), 0);
				queryImpl.setCriteria(crit.and(failure));
					
				queryImpl.setRange(new Range(nextRowIndex, dbLimit));
				dob = PersistenceHandler.persistence.get(queryImpl);
					
				size = dob.size("Ptrx_ResourceDiscoveryStatus");
				nextRowIndex += size;
				// As in the first pass, the section appears only when the first page has rows.
				if(size > 0){
				    messageStr.append("<span style=\"font-family: Open Sans;font-style: normal;font-variant: normal;font-weight: bold;font-size: 12.0px;font-size-adjust: none;font-stretch: normal;line-height:25px;\">");
				    messageStr.append(I18NUserUtil.getMsg("java.ResourceDiscovery.Resources_failed_to_discover"));
				    messageStr.append("</span>");
				    
					messageStr.append("<table border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font: 11.0px Open Sans;line-height: 20.0px;border: 1.0px solid rgb(144,196,244);\" width=\"100%\"><tbody>");
					messageStr.append("<tr><td style=\"font: 11.0px Open Sans;line-height: 20.0px;color: rgb(34,36,37);font-weight: bold;background: rgb(221,232,241);padding-right: 25.0px;\">");
					messageStr.append(I18NUserUtil.getMsg("java.ReportUtil.DNS_Name"));
					messageStr.append("</td><td style=\"font: 11.0px Open Sans;line-height: 20.0px;color: rgb(34,36,37);font-weight: bold;background: rgb(221,232,241);padding-right: 25.0px;\">");
					messageStr.append(I18NUserUtil.getMsg("jsp.audit.resourceaudit.ResourceAudit.IP_Address"));
					messageStr.append("</td><td style=\"font: 11.0px Open Sans;line-height: 20.0px;color: rgb(34,36,37);font-weight: bold;background: rgb(221,232,241);padding-right: 25.0px;\">");
					messageStr.append(I18NUserUtil.getMsg("java.ReportUtil.Status"));
					messageStr.append("</td><td style=\"font: 11.0px Open Sans;line-height: 20.0px;color: rgb(34,36,37);font-weight: bold;background: rgb(221,232,241);padding-right: 25.0px;\">");
					messageStr.append(I18NUserUtil.getMsg("java.PMPAPIConstants.Details"));
					messageStr.append("</td></tr>");
					
					resDiscIter = dob.getRows("Ptrx_ResourceDiscoveryStatus");
					// Write the rows page by page until no further rows are returned
					while (true)
					{
						while (resDiscIter.hasNext()) {
							 Row resDiscRow = resDiscIter.next();
							 messageStr.append("<tr style=\"font: 11.0px Open Sans;line-height: 20.0px;\">    <td style=\"font: 11.0px Open Sans;line-height: 20.0px;border-bottom: 1.0px solid rgb(204,204,204);\">");
						     String hostname = (String)resDiscRow.get("HOSTNAME");
						     if ((hostname == null) || ("-").equals(hostname))
						     hostname = (String)resDiscRow.get("IPADDRESS");
						     messageStr.append(escapeHtml(hostname));
						     messageStr.append("<td style=\"font: 11.0px Open Sans;line-height: 20.0px;border-bottom: 1.0px solid rgb(204,204,204);\">");
						     messageStr.append(escapeHtml(resDiscRow.get("IPADDRESS")));
						     messageStr.append("</td><td style=\"font: 11.0px Open Sans;line-height: 20.0px;padding-right: 25.0px;color: rgb(255,0,0);border-bottom: 1.0px solid rgb(204,204,204);vertical-align:top;\">");
						     messageStr.append(I18NUserUtil.getMsg("java.EventLoggingUtils.Failure"));
						     messageStr.append("</td><td style=\"font: 11.0px Open Sans;line-height: 20.0px;padding-right: 25.0px;color: rgb(255,0,0);border-bottom: 1.0px solid rgb(204,204,204);vertical-align:top;\">");
							 // The Details text is chosen from DISCOVERYSTATUS rather than from
							 // the row's DESCRIPTION; any status without a message shows "-".
							 int status = ((Integer)resDiscRow.get("DISCOVERYSTATUS")).intValue();
							 String descrip = null;
							 if (status == 3) {
						        	descrip = I18NUserUtil.getMsg("java.Discovery.ResourceDiscoveryStatus.Failure_Reason");
								 } else if (status == 5) {
							            	descrip = I18NUserUtil.getMsg("java.discovery.resourcediscoverystatus.Manually_Stopped_by_the_user");
						    	 }
						    	 if ((descrip != null) && (!("").equals(descrip)))
								     messageStr.append(descrip);
						    	 else{
								    messageStr.append("-");
						    	 }
								messageStr.append("</td></tr>");

						}
					    queryImpl.setRange(new Range(nextRowIndex, dbLimit));
					    dob = PersistenceHandler.persistence.get(queryImpl);
					    size = dob.size("Ptrx_ResourceDiscoveryStatus");
					    if (size >= 1) {
						    nextRowIndex += size;
						    if (!dob.isEmpty()) {
						        resDiscIter = dob.getRows("Ptrx_ResourceDiscoveryStatus");
						        continue;
						    }
					    }
					    break;
					}
					messageStr.append("</tbody></table><br><br>");
				}
				
				StringBuilder successMsg = null;
				StringBuilder failureMsg = null;
				Hashtable hash = null;
				// details maps task id to a table of per-resource result tables; each result
				// contributes its SUCCESSMESSAGE or, only when that key is absent, its
				// ERRORMESSAGE. These strings are appended as they are, inside the table bodies
				// below.
				if(details.containsKey(taskId)){
					successMsg = new StringBuilder();
					failureMsg = new StringBuilder();
					hash = (Hashtable)details.get(taskId);
					Set<String> keys = hash.keySet();
					Iterator iter = keys.iterator();
					while (iter.hasNext()) {
					Hashtable result = (Hashtable)hash.get(iter.next());
					if (result.containsKey("SUCCESSMESSAGE")) { 
						successMsg.append(result.get("SUCCESSMESSAGE"));
					}
					else if (result.containsKey("ERRORMESSAGE")) {
						failureMsg.append(result.get("ERRORMESSAGE"));
					}
				   }
				}
				
				// Stays true only when this task has neither kind of import message, which
				// includes the case where details has no entry for it.
				boolean isEmptyResources = true;
				if((successMsg != null) && (successMsg.length() != 0)){
					messageStr.append("<span style=\"font-family: Open Sans;font-style: normal;font-variant: normal;font-weight: bold;font-size: 12.0px;font-size-adjust: none;font-stretch: normal;line-height:25px;\">");
					messageStr.append(I18NUserUtil.getMsg("java.ImportResourcesAction.Resources_successfully_imported"));
				    messageStr.append("</span>");
				    
					messageStr.append("<table border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font: 11.0px Open Sans;line-height: 20.0px;border: 1.0px solid rgb(144,196,244);\" width=\"100%\"><tbody>");
					messageStr.append("<tr><td style=\"font: 11.0px Open Sans;line-height: 20.0px;color: rgb(34,36,37);font-weight: bold;background: rgb(221,232,241);padding-right: 25.0px;\">");
					messageStr.append(I18NUserUtil.getMsg("java.ReportUtil.Resource_Name"));
					messageStr.append("</td><td style=\"font: 11.0px Open Sans;line-height: 20.0px;color: rgb(34,36,37);font-weight: bold;background: rgb(221,232,241);padding-right: 25.0px;\">");
					messageStr.append(I18NUserUtil.getMsg("java.ReportUtil.Resource_Type"));
					messageStr.append("</td><td style=\"font: 11.0px Open Sans;line-height: 20.0px;color: rgb(34,36,37);font-weight: bold;background: rgb(221,232,241);padding-right: 25.0px;\">");
					messageStr.append(I18NUserUtil.getMsg("java.CriteriaGroup.User_Account"));
					messageStr.append("</td></tr>");
					messageStr.append(successMsg);
					messageStr.append("</tbody></table><br><br>");
					isEmptyResources = false;
				}
				
				if((failureMsg != null) && (failureMsg.length() != 0)){
					messageStr.append("<span style=\"font-family: Open Sans;font-style: normal;font-variant: normal;font-weight: bold;font-size: 12.0px;font-size-adjust: none;font-stretch: normal;line-height:25px;\">");
					messageStr.append(I18NUserUtil.getMsg("Resources failed to get imported"));
				    messageStr.append("</span>");
				    
					messageStr.append("<table border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font: 11.0px Open Sans;line-height: 20.0px;border: 1.0px solid rgb(144,196,244);\" width=\"100%\"><tbody>");
					messageStr.append("<tr><td style=\"font: 11.0px Open Sans;line-height: 20.0px;color: rgb(34,36,37);font-weight: bold;background: rgb(221,232,241);padding-right: 25.0px;\">");
					messageStr.append(I18NUserUtil.getMsg("java.ReportUtil.Resource_Name"));
					messageStr.append("</td><td style=\"font: 11.0px Open Sans;line-height: 20.0px;color: rgb(34,36,37);font-weight: bold;background: rgb(221,232,241);padding-right: 25.0px;\">");
					messageStr.append(I18NUserUtil.getMsg("java.PasswordRotationUtil.Reason"));
					messageStr.append("</td></tr>");
					messageStr.append(failureMsg);
					messageStr.append("</tbody></table><br><br>");
					isEmptyResources = false;
				}
				
				// The fallback table shows a single localized no-resources row under the three
				// headings.
				if(isEmptyResources){
					messageStr.append("<table border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font: 11.0px Open Sans;line-height: 20.0px;border: 1.0px solid rgb(144,196,244);\" width=\"100%\"><tbody>");
					messageStr.append("<tr><td style=\"font: 11.0px Open Sans;line-height: 20.0px;color: rgb(34,36,37);font-weight: bold;background: rgb(221,232,241);padding-right: 25.0px;\">");
					messageStr.append(I18NUserUtil.getMsg("java.ReportUtil.Resource_Name"));
					messageStr.append("</td><td style=\"font: 11.0px Open Sans;line-height: 20.0px;color: rgb(34,36,37);font-weight: bold;background: rgb(221,232,241);padding-right: 25.0px;\">");
					messageStr.append(I18NUserUtil.getMsg("java.CriteriaGroup.User_Account"));
					messageStr.append("</td><td style=\"font: 11.0px Open Sans;line-height: 20.0px;color: rgb(34,36,37);font-weight: bold;background: rgb(221,232,241);padding-right: 25.0px;\">");
					messageStr.append(I18NUserUtil.getMsg("java.PasswordRotationUtil.Reason"));
					messageStr.append("</td></tr>");
					messageStr.append("<tr><td style=\"font: 11.0px Open Sans;line-height: 20.0px;color: rgb(34,36,37);font-weight: normal;padding-right: 25.0px;\">"+I18NUserUtil.getMsg("pmp.vct.emp.No_Resources_Found"));
				    messageStr.append("</td></tr>");
					messageStr.append("</tbody></table><br><br>");
				}
			}
			 // The subject is the same for every recipient.
			 String subject = MailTemplateConstants.getI18NMsg("Scheduled Account Discovery report");
		     if (allMailIds == null)
		       allMailIds = new ArrayList();
		     	int len = allMailIds.size();
		     Boolean res = Boolean.valueOf(false);
		     String[] toAddress = new String[1];
		     String emailAddress = null;
		     String emailUserName = null;
			 // Each address gets its own sendMail call, reusing the one-element recipient array
			 // across iterations.
			 for (int j = 0; j < len; j++) {
			    	 emailAddress = (String)allMailIds.get(j);
					 emailUserName = PMPNotificationUtils.getUserNameFromMailId(emailAddress);
					 if ((emailUserName == null) || ((emailUserName != null) && ("").equals(emailUserName))) {
						 if ((emailAddress != null) && (emailAddress.indexOf("@") != -1)) {
						 	String[] val2 = emailAddress.split("@");
						 	emailUserName = val2[0];
						   }
					 }
				 	// The greeting is prepended per recipient, and the shared report text follows
				 	// unchanged.
				 	String messageWithFirstName =  "<span style=\"padding-bottom:20px; font:Bold 12px  Open Sans;color:#000000; line-height:25px;\">Hi " +escapeHtml(emailUserName)+",</span>"+messageStr.toString();
			         toAddress[0] = emailAddress;
				 	// Null addresses and the literal Not Applicable are skipped; res holds only
				 	// the latest send's result.
				 	if ((emailAddress != null) && (!("Not Applicable").equals(emailAddress))) {
			        	 res = Boolean.valueOf(ClientUtil.sendMail(toAddress, subject, messageWithFirstName, null, "text/html;charset=UTF-8"));
					 }
			   }
	            
	           return res;			
		}
		
		/**
		 * Returns true when no schedule with this task name and discovery type has an instance id
		 * among the scheduler's current times, and false when one does. A DataAccessException is
		 * logged and also answered true.
		 */
		public static boolean isScheduleAvailableForTaskName(String taskName, int discoveryType) throws Exception{
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_SchResDiscoveryTask"));
			Column column = new Column("Ptrx_SchResDiscoveryTask","*");
			queryImpl.addSelectColumn(column); 
			Join join=  new Join("Ptrx_SchResDiscoveryTask","Ptrx_ResDiscoverySchedule",new String[]{"SCHTASKID"},new String[]{"SCHTASKID"},2);
			queryImpl.addJoin(join);
			ArrayList<Long> instanceList = (ArrayList)PasstrixAPIFactory.getSchedulerAPI().getScheduleTimes();

			join=  new Join("Ptrx_ResDiscoverySchedule","Ptrx_SchDiscoveryTaskNames",new String[]{"SCHTASKID"},new String[]{"SCHTASKID"},2);			
			queryImpl.addJoin(join);

			Criteria taskNameCrit = new Criteria(new Column("Ptrx_SchDiscoveryTaskNames","TASKNAME"),taskName,0);
			// Only schedules whose instance ids appear in the scheduler's list are matched, the
			// same restriction isDiscoveryProfileUsedInSchedule applies.
			Criteria taskInputCrit = new Criteria(new Column("Ptrx_ResDiscoverySchedule","INSTANCEID"),instanceList.toArray(),8);
			Criteria discoveryTypeCrit = new Criteria(new Column("Ptrx_SchResDiscoveryTask","DISCOVERYTYPE"),discoveryType,0);
			queryImpl.setCriteria(taskNameCrit.and(taskInputCrit).and(discoveryTypeCrit));
			
			DataObject taskInputObj = null;
			try{
				taskInputObj = PersistenceHandler.persistence.get(queryImpl);
			}
			catch(DataAccessException e){
				logger.log(Level.INFO,e.getMessage(),e);
				return true;
			}
			
			if(taskInputObj.isEmpty()){
				return true;
			}
						
			return false;
		}
		
		 /**
		  * Same lookup as isDiscoverySchedule but unboxed to a primitive: false when there is no
		  * row, and a null ISSCHEDULE throws NullPointerException.
		  */
		 public static boolean isScheduledDiscovery(Long taskId) throws DataAccessException{
			 boolean isSchedule = false;
		     
		     SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_DiscoveryTaskStatus"));
		     Column column = new Column("Ptrx_DiscoveryTaskStatus", "ISSCHEDULE");
		     queryImpl.addSelectColumn(column);
		     column = new Column("Ptrx_DiscoveryTaskStatus", "TASKID");
		     queryImpl.addSelectColumn(column);
		     // column holds TASKID at this point, so the filter is on the task id.
		     Criteria crit = new Criteria(column, taskId, 0);
		     queryImpl.setCriteria(crit);
		     DataObject dob = PersistenceHandler.persistence.get(queryImpl);
		     if (dob.containsTable("Ptrx_DiscoveryTaskStatus")) {
		       Row taskRow = dob.getFirstRow("Ptrx_DiscoveryTaskStatus");
			   isSchedule = ((Boolean)taskRow.get("ISSCHEDULE")).booleanValue();
		      }
		    return isSchedule;
		    
		 }
		 
		 
		 /**
		  * Overwrites SCHEDULESTATUS for the schedule; a missing row is not created.
		  */
		 public static void updateScheduleDiscoveryTaskStatus(Long schTaskId, int status) throws Exception {
		   
		       UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_SchResDiscoveryTask");

		        Criteria cri = new Criteria(new Column("Ptrx_SchResDiscoveryTask", "SCHTASKID"), schTaskId, 0);
		        query.setUpdateColumn("SCHEDULESTATUS", Integer.valueOf(status));
		        query.setCriteria(cri);
		        PersistenceHandler.persistence.update(query);
		
		    }


		 
		 /**
		  * Returns the stored SCHEDULESTATUS, or 1 when the schedule has no row; new schedules are
		  * inserted with 0 by addDiscoveryDetailsInSchResDiscoveryTask.
		  */
		 public static int getScheduleDiscoveryTaskStatus(Long schTaskId) throws Exception {
		   
		       int status = 1;
		       SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_SchResDiscoveryTask"));

		       Column column = new Column("Ptrx_SchResDiscoveryTask", "SCHEDULESTATUS");
		       queryImpl.addSelectColumn(column);
		       column = new Column("Ptrx_SchResDiscoveryTask", "SCHTASKID");
		       queryImpl.addSelectColumn(column);
		       // column holds SCHTASKID here, the last value assigned, so the filter is on the
		       // schedule id.
		       Criteria crit = new Criteria(column, schTaskId, 0);
		       queryImpl.setCriteria(crit);
		       DataObject dob = PersistenceHandler.persistence.get(queryImpl);
		       if (dob.containsTable("Ptrx_SchResDiscoveryTask")) {
		         Row schTaskRow = dob.getFirstRow("Ptrx_SchResDiscoveryTask");
		         status = ((Integer)schTaskRow.get("SCHEDULESTATUS")).intValue();
		       }
		       return status;
		    }
		 
		 
		 /**
		  * Runs the post-discovery steps in the order they need: importing first produces the
		  * per-task results the report includes, then the schedule's instance id yields the
		  * display name shown in the report.
		  */
		 public static void importResourcesSendNotifications(ArrayList<Long> taskIds, Long schTaskId, String userName ,String isMSPUser) throws Exception{
			Hashtable details = DiscoveryScheduleUtils.importResourcesByCriteria(schTaskId, taskIds, userName, isMSPUser);
			Long instanceId = DiscoveryScheduleUtils.getInstanceId(schTaskId);
			String schName = ViewScheduleDetails.getScheduleDisplayName(instanceId);
			 DiscoveryScheduleUtils.sendScheduledDiscoveryEmailNotification(taskIds, details, schTaskId, schName);
		 }
		 
		 /**
		  * Returns the SCHTASKID of every Ptrx_ResDiscoverySchedule row, unfiltered and with
		  * duplicates kept; a null SCHTASKID fails when unboxed into the long.
		  */
		 public static ArrayList getScheduledDiscoveryTaskIds() throws Exception{			 
			 ArrayList<Long> taskIds = new ArrayList<Long>(); 			 
			 long taskId;			 
			 DataObject taskOb = PersistenceHandler.getObjects("Ptrx_ResDiscoverySchedule", (Criteria)null);			 
			 Iterator resDiscIter = taskOb.getRows("Ptrx_ResDiscoverySchedule");
			 while (resDiscIter.hasNext()) { 
				Row resDiscRow = (Row)resDiscIter.next();
			  	taskId = (Long)resDiscRow.get("SCHTASKID");
			  	taskIds.add(Long.valueOf(taskId));
			 }
			 return taskIds;
	
		 }
		 /**
		  * Formats the scheduled task ids as a parenthesised, comma-separated list, for example
		  * (4,9) for ids 4 and 9, and (-1) when there are none, so the list is never empty. An
		  * exception from the lookup is printed with its stack trace.
		  */
		 public static String getScheduleTaskString(){
			
			 int index = 0;
			 ArrayList taskIds = null;
			try {
				taskIds = DiscoveryScheduleUtils.getScheduledDiscoveryTaskIds();
			} catch (Exception e) {
				e.printStackTrace();
			}
			 String criteriaScheduledTasks = "(";
			 Iterator iter = taskIds.iterator();
			 int length = taskIds.size();
			 if(length > 0){
					while (iter.hasNext()) {
						criteriaScheduledTasks = criteriaScheduledTasks + iter.next();
						// The comma follows every id except the last, tracked by index against the
						// list size.
						if(index != (length - 1)){
							criteriaScheduledTasks = criteriaScheduledTasks + ",";
						}
						index++;
					}
			}
			else {
				criteriaScheduledTasks = criteriaScheduledTasks + "-1";
			}
			criteriaScheduledTasks = criteriaScheduledTasks + ")";
			return criteriaScheduledTasks;
		 }
		 
		 /**
		  * Stores one Azure credential row for a schedule. The discovery type, credential type and
		  * schedule id are always set; "manual" adds the domain, subscription and client ids and
		  * the client secret encrypted through PMPAPI, while "frompmp" adds the domain and
		  * subscription plus resource and account ids parsed as numbers. Any other type stores
		  * only the common fields, and a non-numeric id makes Long.valueOf throw before anything
		  * is written.
		  */
		 public static void addAzureScheduleCredential(DiscoveryTaskDetails taskDetails, long schTaskId) throws Exception {
		   DataObject dataObject = PersistenceHandler.getNewDO();
		    Row azureCretendial = new Row("Ptrx_AzureScheduleCredential");
		    azureCretendial.set("DISCOVERYTYPE", taskDetails.azureDiscoveryType);
		    azureCretendial.set("CREDENTIALTYPE", taskDetails.azureCredentialType);
		    azureCretendial.set("SCHTASKID", Long.valueOf(schTaskId));
		    if("manual".equals(taskDetails.azureCredentialType)) {
		    azureCretendial.set("DOMAINNAME",taskDetails.azureDomainName);
		    azureCretendial.set("SUBCRIBTIONID",taskDetails.azureSubscriptionId);
		    azureCretendial.set("CLIENTID",taskDetails.azureApplicationId);
		   azureCretendial.set("CLIENTSECRET", PMPAPI.getInstance().getPMPED().encryptPassword(taskDetails.azureSecretKey));
		   
		   }
		   if("frompmp".equals(taskDetails.azureCredentialType)) {
		   azureCretendial.set("RESOURCEID", Long.valueOf(taskDetails.azureResourceId));
		    azureCretendial.set("DOMAINNAME",taskDetails.azureDomainName);
		    azureCretendial.set("SUBCRIBTIONID",taskDetails.azureSubscriptionId);
		    azureCretendial.set("ACCOUNTID",Long.valueOf(taskDetails.azureAccountId));
		   }
		   dataObject.addRow(azureCretendial);
		   PersistenceHandler.update(dataObject);
		}
		 /**
		  * Stores one AWS credential row for a schedule. The region is stored for every service
		  * except IAM; "manual" stores the access and secret keys encrypted through PMPAPI, and
		  * "frompmp" stores the resource id and the two account ids as numbers instead. Other
		  * credential types store only the common fields.
		  */
		 public static void addAwsScheduleCredential(DiscoveryTaskDetails taskDetails, long schTaskId, String region) throws Exception {
		   DataObject dataObject = PersistenceHandler.getNewDO();
		    Row awscredential = new Row("Ptrx_AwsScheduleCredential");
		    
		    awscredential.set("CREDENTIALTYPE", taskDetails.awsCredentialType);
		    awscredential.set("SERVICENAME",taskDetails.awsService);
		    awscredential.set("SCHTASKID", Long.valueOf(schTaskId));
		    if(!"IAM".equals(taskDetails.awsService)){
		    awscredential.set("REGION", region);
		    }
		    if("manual".equals(taskDetails.awsCredentialType)) {
		    awscredential.set("ACCESSKEY", PMPAPI.getInstance().getPMPED().encryptPassword(taskDetails.accesskey));
		    awscredential.set("SECRETKEY", PMPAPI.getInstance().getPMPED().encryptPassword(taskDetails.serectkey));
		    }
		    else if("frompmp".equals(taskDetails.awsCredentialType)) {
		   awscredential.set("RESOURCEID", Long.valueOf(taskDetails.awsResourceId));
		      awscredential.set("ACCESSKEYACTID",Long.valueOf(taskDetails.awsAccessAcId));
		    awscredential.set("SECRETKEYACID",Long.valueOf(taskDetails.awsSecretAcId));
		   }
		   dataObject.addRow(awscredential);
		   PersistenceHandler.update(dataObject);
		   
		}
	
}
