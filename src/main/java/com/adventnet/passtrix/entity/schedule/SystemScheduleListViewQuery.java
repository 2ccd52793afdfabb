/*
 * Builds the list-view query for system schedules in one base language, excluding the schedule
 * types listed in ScheduleListConstants. In cloud mode the query comes from FetchSelectQuery and
 * the scheduler API instead. Otherwise a subquery rooted at Ptrx_ScheduleDisplayName joins the
 * scheduler tables and the language mapping. It is wrapped as the derived table
 * ScheduleListDetails, and an outer query re-selects every aliased column. Unlike a view-filtered
 * builder, it merges no filter criteria into the outer query.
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
import com.adventnet.passtrix.ScheduleListConstants;
import com.adventnet.passtrix.client.controller.FetchSelectQuery;
import com.adventnet.passtrix.schedule.ViewConstructor.ScheduleviewDetails;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SystemScheduleListViewQuery
{
    /**
     * Shared logger used only by the catch block below.
     */
    private static final Logger LOGGER=Logger.getLogger(SystemScheduleListViewQuery.class.getName());
    /**
     * Returns the system-schedule SelectQuery, or null on any exception. baseLanguageID arrives as
     * a String and is compared directly against Ptrx_LanguageMapping.LANGUAGEID in the subquery
     * criteria.
     */
    public static SelectQuery getSessionRecordingViewSQLQuery(ViewContext viewContext, String baseLanguageID)
    {
        try {
            // In cloud mode the local query is not built. The view details are passed to the
            // scheduler API through setViewbasedQuery before their selectQuery field is returned.
            if (StandAloneUtils.IS_CLOUD) {
                FetchSelectQuery fetchSelectQuery=new FetchSelectQuery();
                ScheduleviewDetails scheduleviewDetails=fetchSelectQuery.fetchQuery(viewContext);
                PasstrixAPIFactory.getSchedulerAPI().setViewbasedQuery(scheduleviewDetails);
                return scheduleviewDetails.selectQuery;
            }
            // The root table here is Ptrx_ScheduleDisplayName. Each join names it as the left
            // table but compares columns of tables added earlier in the chain, so the join order
            // must be kept.
            SelectQuery actualSubQuery = new SelectQueryImpl(new Table("Ptrx_ScheduleDisplayName","Ptrx_ScheduleDisplayName"));
            // Task_Input and Ptrx_LanguageMapping hang directly off the display-name row, by
            // INSTANCEID and by DISPLAYNAME against BASELANGUAGE.
            actualSubQuery.addJoin(new Join(new Table("Ptrx_ScheduleDisplayName","Ptrx_ScheduleDisplayName"), new Table("Task_Input","Task_Input"), new Criteria(Column.getColumn("Ptrx_ScheduleDisplayName","INSTANCEID"), Column.getColumn("Task_Input","INSTANCE_ID"), 0), 1));
            actualSubQuery.addJoin(new Join(new Table("Ptrx_ScheduleDisplayName","Ptrx_ScheduleDisplayName"), new Table("Ptrx_LanguageMapping","Ptrx_LanguageMapping"), new Criteria(Column.getColumn("Ptrx_ScheduleDisplayName","DISPLAYNAME"), Column.getColumn("Ptrx_LanguageMapping","BASELANGUAGE"), 0), 1));
            // Scheduled_Task and Schedule pass join type 2, and the other joins pass 1. Schedule
            // is reached through Task_Input.SCHEDULE_ID and then Scheduled_Task.SCHEDULE_ID.
            actualSubQuery.addJoin(new Join(new Table("Ptrx_ScheduleDisplayName","Ptrx_ScheduleDisplayName"), new Table("Scheduled_Task","Scheduled_Task"), new Criteria(Column.getColumn("Task_Input","SCHEDULE_ID"), Column.getColumn("Scheduled_Task","SCHEDULE_ID"), 0), 2));
            actualSubQuery.addJoin(new Join(new Table("Ptrx_ScheduleDisplayName","Ptrx_ScheduleDisplayName"), new Table("Schedule","Schedule"), new Criteria(Column.getColumn("Scheduled_Task","SCHEDULE_ID"), Column.getColumn("Schedule","SCHEDULE_ID"), 0), 2));
            // Calendar and Periodic are both keyed on Schedule.SCHEDULE_ID, so they must come
            // after the Schedule join.
            actualSubQuery.addJoin(new Join(new Table("Ptrx_ScheduleDisplayName","Ptrx_ScheduleDisplayName"), new Table("Calendar","Calendar"), new Criteria(Column.getColumn("Schedule","SCHEDULE_ID"), Column.getColumn("Calendar","SCHEDULE_ID"), 0), 1));
            actualSubQuery.addJoin(new Join(new Table("Ptrx_ScheduleDisplayName","Ptrx_ScheduleDisplayName"), new Table("Periodic","Periodic"), new Criteria(Column.getColumn("Schedule","SCHEDULE_ID"), Column.getColumn("Periodic","SCHEDULE_ID"), 0), 1));
            // Same aliased column set as the user-created list but without the creator columns.
            // Duplicated source columns are renamed SCHEDULE_ID1/2 and TASK_ID1/2 so the derived
            // table has unique column names.
            actualSubQuery.addSelectColumn(Column.getColumn("Ptrx_ScheduleDisplayName","DISPLAYNAME","DISPLAYNAME"));
            actualSubQuery.addSelectColumn(Column.getColumn("Ptrx_ScheduleDisplayName","SCHEDULETYPEID","SCHEDULETYPEID"));
            actualSubQuery.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping","BASELANGUAGE","BASELANGUAGE"));
            actualSubQuery.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE","TRANSLATEDLANGUAGE"));
            actualSubQuery.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping","LANGUAGEID","LANGUAGEID"));            
            actualSubQuery.addSelectColumn(Column.getColumn("Schedule","SCHEDULE_ID","SCHEDULE_ID1"));
            actualSubQuery.addSelectColumn(Column.getColumn("Schedule","SCHEDULE_NAME","SCHEDULE_NAME"));
            actualSubQuery.addSelectColumn(Column.getColumn("Scheduled_Task","SCHEDULE_ID","SCHEDULE_ID2"));
            actualSubQuery.addSelectColumn(Column.getColumn("Scheduled_Task","TASK_ID","TASK_ID1"));            
            actualSubQuery.addSelectColumn(Column.getColumn("Task_Input","INSTANCE_ID","INSTANCE_ID"));
            actualSubQuery.addSelectColumn(Column.getColumn("Task_Input","SCHEDULE_TIME","SCHEDULE_TIME"));
            actualSubQuery.addSelectColumn(Column.getColumn("Task_Input","ADMIN_STATUS","ADMIN_STATUS"));
            actualSubQuery.addSelectColumn(Column.getColumn("Calendar","REPEAT_FREQUENCY","REPEAT_FREQUENCY"));
            actualSubQuery.addSelectColumn(Column.getColumn("Task_Input","TASK_ID","TASK_ID2"));            
            actualSubQuery.addSelectColumn(Column.getColumn("Calendar","SKIP_FREQUENCY","SKIP_FREQUENCY"));
            actualSubQuery.addSelectColumn(Column.getColumn("Periodic","TIME_PERIOD","TIME_PERIOD"));
            actualSubQuery.addSelectColumn(Column.getColumn("Periodic","UNIT_OF_TIME","UNIT_OF_TIME"));
            actualSubQuery.addSelectColumn(Column.getColumn("Periodic","START_DATE","START_DATE"));
            actualSubQuery.addSelectColumn(Column.getColumn("Periodic","END_DATE","END_DATE"));
            // The list of schedule type IDs to hide is read from ScheduleListConstants and passed
            // below with comparator 9 against SCHEDULETYPEID.
            int[] hideSelectiveSystemSchedules = ScheduleListConstants.EXCLUDED_SYSTEM_SCHEDULES_IN_UI;
             // The or is attached to the first SCHEDULETYPEID criterion before the and, so the
             // pairs 1–100 and 1001–1100 (comparator 14) act as alternatives. The SCHEDULE_TIME
             // test, the LANGUAGEID match and the exclusion list all stay mandatory.
             actualSubQuery.setCriteria(new Criteria(Column.getColumn("Task_Input", "SCHEDULE_TIME"), null, 1).and(new Criteria(Column.getColumn("Ptrx_ScheduleDisplayName", "SCHEDULETYPEID"), new long[]{1,100},14).or(new Criteria(Column.getColumn("Ptrx_ScheduleDisplayName", "SCHEDULETYPEID"), new long[]{1001,1100}, 14))).and(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), baseLanguageID, 0)).and(new Criteria(Column.getColumn("Ptrx_ScheduleDisplayName", "SCHEDULETYPEID"), hideSelectiveSystemSchedules, 9)));
            final String derivedTableName = "ScheduleListDetails";
            // Wrapping the subquery as a derived table means the outer query sees only the aliased
            // columns listed above.
            SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, actualSubQuery));
            // The outer select must mirror the subquery's aliases one-for-one; a column missing
            // here is dropped from the view even if the subquery selects it.
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"DISPLAYNAME","DISPLAYNAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"SCHEDULETYPEID","SCHEDULETYPEID"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"BASELANGUAGE","BASELANGUAGE"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"TRANSLATEDLANGUAGE","TRANSLATEDLANGUAGE"));            
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"LANGUAGEID","LANGUAGEID"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"SCHEDULE_ID1","SCHEDULE_ID1"));            
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"SCHEDULE_NAME","SCHEDULE_NAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"SCHEDULE_ID2","SCHEDULE_ID2"));            
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"TASK_ID1","TASK_ID1"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"INSTANCE_ID","INSTANCE_ID"));            
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"SCHEDULE_TIME","SCHEDULE_TIME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"ADMIN_STATUS","ADMIN_STATUS"));            
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"REPEAT_FREQUENCY","REPEAT_FREQUENCY"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"TASK_ID2","TASK_ID2"));            
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"SKIP_FREQUENCY","SKIP_FREQUENCY"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"TIME_PERIOD","TIME_PERIOD"));            
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"UNIT_OF_TIME","UNIT_OF_TIME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"START_DATE","START_DATE"));            
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName,"END_DATE","END_DATE"));
            // The outer query is returned with no criteria of its own, so all filtering happens
            // inside the subquery.
            return finalQuery;
        }
        catch (Exception ex) {
            // Failures, including those in the cloud branch, are logged at SEVERE and reported to
            // the caller only as a null query.
            LOGGER.log(Level.SEVERE, "Exception occurred at getSessionRecordingViewSQLQuery(): ", ex.getMessage());
            return null;
        }
    }
}
