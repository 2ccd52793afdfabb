/*
 * Builds the list query for scheduled resource-discovery tasks of one discovery profile type,
 * localised to one language. In cloud mode, the query comes from the view context through
 * FetchSelectQuery and is registered with the scheduler API instead. Otherwise an inner query
 * joins the display-name, task-input, schedule, calendar, periodic, user-mapping and discovery
 * tables and filters them. A derived table named "Schedule" wraps the inner query, and an outer
 * query re-selects its aliased columns and adds the view's search filter. Any exception is logged
 * and yields null.
 */
package com.adventnet.passtrix.entity.schedule;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.client.controller.CSRTableQueryController;
import com.adventnet.passtrix.client.controller.FetchSelectQuery;
import com.adventnet.passtrix.schedule.ViewConstructor.ScheduleviewDetails;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DiscoveryScheduleListQuery {
	
	private static final Logger LOGGER =  Logger.getLogger(DiscoveryScheduleListQuery.class.getName());
	
	/**
	 * This method will be used to construct SelectQuery for getting list of all scheduler
	 * based on profile type
	 * @param viewContext
	 * @param baseLanguageId
	 * @param profileType
	 * @return SelectQuery 
	 */
	public static SelectQuery getDiscoveryScheduleListViewSQLQuery(ViewContext viewContext, Long baseLanguageId, Integer profileType) {
		try {
			// In cloud mode, baseLanguageId and profileType are not used. The view details fetched
			// from the context are passed to the scheduler API before their selectQuery is
			// returned, and the search filter added further below is not applied.
			if(StandAloneUtils.IS_CLOUD) {
				FetchSelectQuery selectQuery = new FetchSelectQuery();
				ScheduleviewDetails viewDetails = selectQuery.fetchQuery(viewContext);
				PasstrixAPIFactory.getSchedulerAPI().setViewbasedQuery(viewDetails);
				return viewDetails.selectQuery;		
			}
			// Ptrx_ScheduleDisplayName is the base table. Every join below hangs off it in the
			// join list, even when its condition matches columns of a table added later in the
			// chain.
			SelectQuery resScheduleQuery = new SelectQueryImpl(new Table("Ptrx_ScheduleDisplayName", "Ptrx_ScheduleDisplayName")); //No I18N
			resScheduleQuery.addJoin(new Join(new Table("Ptrx_ScheduleDisplayName", "Ptrx_ScheduleDisplayName"), new Table("Task_Input", "Task_Input"), 
					new Criteria(Column.getColumn("Ptrx_ScheduleDisplayName", "INSTANCEID"), Column.getColumn("Task_Input", "INSTANCE_ID"),
					 0), 1));
			resScheduleQuery.addJoin(new Join(new Table("Ptrx_ScheduleDisplayName", "Ptrx_ScheduleDisplayName"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), 
					new Criteria(Column.getColumn("Ptrx_ScheduleDisplayName", "DISPLAYNAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 
					0), 1));
			// Scheduled_Task is matched through Task_Input and Schedule through Scheduled_Task,
			// and Calendar and Periodic both match on Schedule. Moving a join ahead of the one
			// that introduces the table its condition uses would leave that condition pointing at
			// a table not yet joined.
			resScheduleQuery.addJoin(new Join(new Table("Ptrx_ScheduleDisplayName", "Ptrx_ScheduleDisplayName"), new Table("Scheduled_Task", "Scheduled_Task"), 
					new Criteria(Column.getColumn("Task_Input", "SCHEDULE_ID"), Column.getColumn("Scheduled_Task", "SCHEDULE_ID"), 
					0), 2));
			resScheduleQuery.addJoin(new Join(new Table("Ptrx_ScheduleDisplayName", "Ptrx_ScheduleDisplayName"), new Table("Schedule", "Schedule"), 
					new Criteria(Column.getColumn("Scheduled_Task", "SCHEDULE_ID"), Column.getColumn("Schedule", "SCHEDULE_ID"), 
					0), 2));
			resScheduleQuery.addJoin(new Join(new Table("Ptrx_ScheduleDisplayName", "Ptrx_ScheduleDisplayName"), new Table("Calendar", "Calendar"), 
					new Criteria(Column.getColumn("Schedule", "SCHEDULE_ID"), Column.getColumn("Calendar", "SCHEDULE_ID"), 
					0), 1));
			resScheduleQuery.addJoin(new Join(new Table("Ptrx_ScheduleDisplayName", "Ptrx_ScheduleDisplayName"), new Table("Periodic", "Periodic"), 
					new Criteria(Column.getColumn("Schedule", "SCHEDULE_ID"), Column.getColumn("Periodic", "SCHEDULE_ID"), 
					0), 1));
			resScheduleQuery.addJoin(new Join(new Table("Ptrx_ScheduleDisplayName", "Ptrx_ScheduleDisplayName"), new Table("Ptrx_ScheduleUserMapping", "Ptrx_ScheduleUserMapping"), 
					new Criteria(Column.getColumn("Ptrx_ScheduleUserMapping", "INSTANCEID"), Column.getColumn("Ptrx_ScheduleDisplayName", "INSTANCEID"), 
					0), 1));
			// These two joins tie each schedule to its discovery task. The second condition uses
			// Ptrx_ResDiscoverySchedule.SCHTASKID, so it has to stay after the first.
			resScheduleQuery.addJoin(new Join(new Table("Ptrx_ScheduleDisplayName", "Ptrx_ScheduleDisplayName"), new Table("Ptrx_ResDiscoverySchedule", "Ptrx_ResDiscoverySchedule"), 
					new Criteria(Column.getColumn("Ptrx_ScheduleDisplayName", "INSTANCEID"), Column.getColumn("Ptrx_ResDiscoverySchedule", "INSTANCEID"),0), 2));
			resScheduleQuery.addJoin(new Join(new Table("Ptrx_ScheduleDisplayName", "Ptrx_ScheduleDisplayName"), new Table("Ptrx_SchResDiscoveryTask", "Ptrx_SchResDiscoveryTask"),
					new Criteria(Column.getColumn("Ptrx_SchResDiscoveryTask", "SCHTASKID"), Column.getColumn("Ptrx_ResDiscoverySchedule", "SCHTASKID"),0), 2));
			
			resScheduleQuery.addSelectColumn(Column.getColumn("Ptrx_ScheduleDisplayName", "DISPLAYNAME","DISPLAYNAME"));
			resScheduleQuery.addSelectColumn(Column.getColumn("Ptrx_ScheduleDisplayName", "SCHEDULETYPEID","SCHEDULETYPEID"));
			resScheduleQuery.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE","BASELANGUAGE"));
			resScheduleQuery.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE","TRANSLATEDLANGUAGE"));
			resScheduleQuery.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID","LANGUAGEID"));
			// The same column name occurs in several tables, so each copy gets its own alias:
			// SCHEDULE_ID1 comes from Schedule, SCHEDULE_ID2 from Scheduled_Task, TASK_ID1 from
			// Scheduled_Task and TASK_ID2 from Task_Input. Without these aliases, the derived
			// table would have clashing column names.
			resScheduleQuery.addSelectColumn(Column.getColumn("Schedule", "SCHEDULE_ID", "SCHEDULE_ID1"));
			resScheduleQuery.addSelectColumn(Column.getColumn("Schedule", "SCHEDULE_NAME", "SCHEDULE_NAME"));
			resScheduleQuery.addSelectColumn(Column.getColumn("Scheduled_Task", "SCHEDULE_ID", "SCHEDULE_ID2"));
			resScheduleQuery.addSelectColumn(Column.getColumn("Scheduled_Task", "TASK_ID","TASK_ID1"));
			resScheduleQuery.addSelectColumn(Column.getColumn(
					"Task_Input", "INSTANCE_ID", "INSTANCE_ID"));
			resScheduleQuery.addSelectColumn(Column.getColumn("Task_Input", "SCHEDULE_TIME", "SCHEDULE_TIME"));
			resScheduleQuery.addSelectColumn(Column.getColumn("Task_Input", "ADMIN_STATUS", "ADMIN_STATUS"));
			resScheduleQuery.addSelectColumn(Column.getColumn("Calendar", "REPEAT_FREQUENCY", "REPEAT_FREQUENCY"));
			resScheduleQuery.addSelectColumn(Column.getColumn("Task_Input", "TASK_ID", "TASK_ID2"));
			resScheduleQuery.addSelectColumn(Column.getColumn("Calendar", "SKIP_FREQUENCY", "SKIP_FREQUENCY"));
			resScheduleQuery.addSelectColumn(Column.getColumn("Periodic", "TIME_PERIOD", "TIME_PERIOD"));
			resScheduleQuery.addSelectColumn(Column.getColumn("Periodic", "UNIT_OF_TIME", "UNIT_OF_TIME"));
			resScheduleQuery.addSelectColumn(Column.getColumn("Periodic", "START_DATE", "START_DATE"));
			resScheduleQuery.addSelectColumn(Column.getColumn("Periodic", "END_DATE", "END_DATE"));
			resScheduleQuery.addSelectColumn(Column.getColumn("Ptrx_ScheduleUserMapping","CREATEDUSERID","CREATEDUSERID"));
			resScheduleQuery.addSelectColumn(Column.getColumn("Ptrx_ScheduleUserMapping","CREATEDUSERFULLNAME","CREATEDUSERFULLNAME"));
			
			// SCHTASKID is exposed as TASK_ID3 with an explicit BIGINT type, and SCHEDULETYPE
			// below gets an explicit CHAR type, so the outer query sees fixed types for these
			// columns.
			Column jobnamecolumn = Column.getColumn("Ptrx_ResDiscoverySchedule","SCHTASKID","TASK_ID3");
			jobnamecolumn.setType(Types.BIGINT);
			jobnamecolumn.setDataType("BIGINT"); //No I18N
			resScheduleQuery.addSelectColumn(jobnamecolumn);
			
			Column scheduletypecolumn = Column.getColumn("Ptrx_ResDiscoverySchedule","SCHEDULETYPE","SCHEDULETYPE");
			scheduletypecolumn.setType(Types.CHAR);
			scheduletypecolumn.setDataType("CHAR");		//No I18N
			resScheduleQuery.addSelectColumn(scheduletypecolumn);
			
			resScheduleQuery.addSelectColumn(Column.getColumn("Ptrx_SchResDiscoveryTask","SCHEDULE_NAME","DISCOVERY_SCHEDULE_NAME"));
			// Scheduled_Task.SCHEDULE_ID is selected a second time under the plain alias
			// SCHEDULE_ID, because the outer query reads both SCHEDULE_ID2 and SCHEDULE_ID.
			resScheduleQuery.addSelectColumn(Column.getColumn("Scheduled_Task", "SCHEDULE_ID", "SCHEDULE_ID"));
			// Three conditions must all hold: a condition on Task_Input.SCHEDULE_TIME against
			// null, a LANGUAGEID match so that TRANSLATEDLANGUAGE is in the requested language,
			// and a DISCOVERYTYPE match against profileType, which limits the list to one profile
			// type.
			resScheduleQuery.setCriteria(new Criteria(Column.getColumn("Task_Input", "SCHEDULE_TIME"),(Object)null,1).and(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"),
					baseLanguageId,0)).and(new Criteria(Column.getColumn("Ptrx_SchResDiscoveryTask", "DISCOVERYTYPE"),profileType, 0)));
					
			String tablealiasName = "Schedule";
			// The derived table reuses the name "Schedule", so from here on "Schedule" refers to
			// the inner result and not the base table. Each outer column must use an alias defined
			// in the inner select list above.
			SelectQuery sQuery = new SelectQueryImpl(new DerivedTable(tablealiasName, resScheduleQuery));
			
			sQuery.addSelectColumn(Column.getColumn(tablealiasName, "DISPLAYNAME","DISPLAYNAME"));
			sQuery.addSelectColumn(Column.getColumn(tablealiasName, "SCHEDULETYPEID","SCHEDULETYPEID")); //No I18N
			sQuery.addSelectColumn(Column.getColumn(tablealiasName, "BASELANGUAGE","BASELANGUAGE")); //No I18N
			sQuery.addSelectColumn(Column.getColumn(tablealiasName, "TRANSLATEDLANGUAGE","TRANSLATEDLANGUAGE")); //No I18N
			sQuery.addSelectColumn(Column.getColumn(tablealiasName, "LANGUAGEID","LANGUAGEID")); //No I18N
			sQuery.addSelectColumn(Column.getColumn(tablealiasName, "SCHEDULE_ID1","SCHEDULE_ID1")); //No I18N
			sQuery.addSelectColumn(Column.getColumn(tablealiasName, "SCHEDULE_NAME","SCHEDULE_NAME"));
			sQuery.addSelectColumn(Column.getColumn(tablealiasName, "SCHEDULE_ID2","SCHEDULE_ID2"));
			sQuery.addSelectColumn(Column.getColumn(tablealiasName, "TASK_ID1","TASK_ID1"));
			sQuery.addSelectColumn(Column.getColumn(tablealiasName, "INSTANCE_ID","INSTANCE_ID"));
			sQuery.addSelectColumn(Column.getColumn(tablealiasName, "SCHEDULE_TIME","SCHEDULE_TIME"));
			sQuery.addSelectColumn(Column.getColumn(tablealiasName, "ADMIN_STATUS","ADMIN_STATUS"));
			sQuery.addSelectColumn(Column.getColumn(tablealiasName, "REPEAT_FREQUENCY","REPEAT_FREQUENCY"));
			sQuery.addSelectColumn(Column.getColumn(tablealiasName, "TASK_ID2","TASK_ID2"));
			sQuery.addSelectColumn(Column.getColumn(tablealiasName, "SKIP_FREQUENCY","SKIP_FREQUENCY"));
			sQuery.addSelectColumn(Column.getColumn(tablealiasName, "TIME_PERIOD","TIME_PERIOD"));
			sQuery.addSelectColumn(Column.getColumn(tablealiasName, "UNIT_OF_TIME","UNIT_OF_TIME"));
			sQuery.addSelectColumn(Column.getColumn(tablealiasName, "START_DATE","START_DATE"));
			sQuery.addSelectColumn(Column.getColumn(tablealiasName, "END_DATE","END_DATE"));
			sQuery.addSelectColumn(Column.getColumn(tablealiasName, "CREATEDUSERID","CREATEDUSERID"));
			sQuery.addSelectColumn(Column.getColumn(tablealiasName, "CREATEDUSERFULLNAME","CREATEDUSERFULLNAME"));
			sQuery.addSelectColumn(Column.getColumn(tablealiasName, "TASK_ID3","TASK_ID3"));
			sQuery.addSelectColumn(Column.getColumn(tablealiasName, "SCHEDULETYPE","SCHEDULETYPE"));
			sQuery.addSelectColumn(Column.getColumn(tablealiasName, "DISCOVERY_SCHEDULE_NAME","DISCOVERY_SCHEDULE_NAME"));
			sQuery.addSelectColumn(Column.getColumn(tablealiasName, "SCHEDULE_ID","SCHEDULE_ID"));
			
			// The view's search filter is applied to the outer query, so it works on the derived
			// table's aliases and not the base tables. It is AND-ed with any criteria already on
			// the outer query, and when there is no filter the query stays as it is.
			Criteria searchCrit = CSRTableQueryController.getFilterCriteria(viewContext);
			if (searchCrit != null) {
				Criteria prevCrit = sQuery.getCriteria();
				if (prevCrit != null) {
					searchCrit = prevCrit.and(searchCrit);
				}
				sQuery.setCriteria(searchCrit);
			}
			
			return sQuery;
			
			}
		catch (Exception e) {
			// Only the message is logged. The method returns null, so callers must check for null.
			LOGGER.log(Level.SEVERE, "Exception occurred at getDiscoveryScheduleListViewSQLQuery(): ", e.getMessage());
			return null;
		}
		
	}
}
