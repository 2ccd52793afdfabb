/*
 * Builds the list-view query of schedules whose type falls in the 100–1000 range and carries
 * creator details, for one base language. In cloud mode the query comes from FetchSelectQuery and
 * the scheduler API instead. Otherwise a subquery joins the scheduler tables to display-name,
 * language and creator-mapping tables. It is wrapped as the derived table ScheduleListDetails, and
 * an outer query re-selects each aliased column. View filter criteria from CSRTableQueryController
 * are then applied to that outer query.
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

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stateless holder for one static query builder; the only state is the shared class logger.
 */
public class SuperAdminUserCreatedScheduleQuery {
    private static final Logger LOGGER = Logger.getLogger(SuperAdminUserCreatedScheduleQuery.class.getName());

    /**
     * Returns a SelectQuery ready for the view to run, or null if any step throws. baseLanguageID
     * picks which Ptrx_LanguageMapping rows survive the subquery criteria. viewContext supplies
     * both the cloud view details and the user's filter criteria.
     */
    public static SelectQuery getSuperAdminUserCreatedScheduleListViewViewSQLQuery(ViewContext viewContext, Long baseLanguageID) {
        try {
            // In cloud deployments the whole local query below is skipped. The details built from
            // the view context are first handed to the scheduler API through setViewbasedQuery.
            // Only then is their selectQuery field returned.
            if (StandAloneUtils.IS_CLOUD) {
                FetchSelectQuery fetchSelectQuery = new FetchSelectQuery();
                ScheduleviewDetails scheduleviewDetails = fetchSelectQuery.fetchQuery(viewContext);
                PasstrixAPIFactory.getSchedulerAPI().setViewbasedQuery(scheduleviewDetails);
                return scheduleviewDetails.selectQuery;
            }
            // The subquery is rooted at Schedule. Every join below names Schedule as its left
            // table, but its criteria compare columns of tables added by earlier joins. The joins
            // must therefore stay in this order.
            SelectQuery actualSubQuery = new SelectQueryImpl(new Table("Schedule", "Schedule"));
            // Of the joins, Scheduled_Task and Task_Input pass join type 2, and every later join
            // passes 1.
            actualSubQuery.addJoin(new Join(new Table("Schedule", "Schedule"), new Table("Scheduled_Task", "Scheduled_Task"), new Criteria(Column.getColumn("Scheduled_Task", "SCHEDULE_ID"), Column.getColumn("Schedule", "SCHEDULE_ID"), 0), 2));
            // Task_Input is matched on Scheduled_Task.SCHEDULE_ID, not Schedule.SCHEDULE_ID, so it
            // depends on the previous join having been added.
            actualSubQuery.addJoin(new Join(new Table("Schedule", "Schedule"), new Table("Task_Input", "Task_Input"), new Criteria(Column.getColumn("Task_Input", "SCHEDULE_ID"), Column.getColumn("Scheduled_Task", "SCHEDULE_ID"), 0), 2));
            // Display names attach through the task instance. The language mapping on the next
            // line matches Ptrx_ScheduleDisplayName.DISPLAYNAME against BASELANGUAGE, so it needs
            // this join first.
            actualSubQuery.addJoin(new Join(new Table("Schedule", "Schedule"), new Table("Ptrx_ScheduleDisplayName", "Ptrx_ScheduleDisplayName"), new Criteria(Column.getColumn("Ptrx_ScheduleDisplayName", "INSTANCEID"), Column.getColumn("Task_Input", "INSTANCE_ID"), 0), 1));
            actualSubQuery.addJoin(new Join(new Table("Schedule", "Schedule"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"), new Criteria(Column.getColumn("Ptrx_ScheduleDisplayName", "DISPLAYNAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 1));
            actualSubQuery.addJoin(new Join(new Table("Schedule", "Schedule"), new Table("Calendar", "Calendar"), new Criteria(Column.getColumn("Schedule", "SCHEDULE_ID"), Column.getColumn("Calendar", "SCHEDULE_ID"), 0), 1));
            actualSubQuery.addJoin(new Join(new Table("Schedule", "Schedule"), new Table("Periodic", "Periodic"), new Criteria(Column.getColumn("Schedule", "SCHEDULE_ID"), Column.getColumn("Periodic", "SCHEDULE_ID"), 0), 1));
            // Creator details are linked by the display-name row's INSTANCEID, which ties them to
            // the same task instance as the display name.
            actualSubQuery.addJoin(new Join(new Table("Schedule", "Schedule"), new Table("Ptrx_ScheduleUserMapping", "Ptrx_ScheduleUserMapping"), new Criteria(Column.getColumn("Ptrx_ScheduleUserMapping", "INSTANCEID"), Column.getColumn("Ptrx_ScheduleDisplayName", "INSTANCEID"), 0), 1));
            // Each column gets an explicit alias because the derived table exposes its columns by
            // these aliases. The outer query reads them back under the same names.
            actualSubQuery.addSelectColumn(Column.getColumn("Ptrx_ScheduleDisplayName", "DISPLAYNAME", "DISPLAYNAME"));
            actualSubQuery.addSelectColumn(Column.getColumn("Ptrx_ScheduleDisplayName", "SCHEDULETYPEID", "SCHEDULETYPEID"));
            actualSubQuery.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE", "BASELANGUAGE"));
            actualSubQuery.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "TRANSLATEDLANGUAGE"));
            actualSubQuery.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID", "LANGUAGEID"));
            // SCHEDULE_ID is read from both Schedule and Scheduled_Task, so the two copies are
            // aliased SCHEDULE_ID1 and SCHEDULE_ID2. Likewise TASK_ID becomes TASK_ID1 and
            // TASK_ID2, keeping every derived-table column name unique.
            actualSubQuery.addSelectColumn(Column.getColumn("Schedule", "SCHEDULE_ID", "SCHEDULE_ID1"));
            actualSubQuery.addSelectColumn(Column.getColumn("Schedule", "SCHEDULE_NAME", "SCHEDULE_NAME"));
            actualSubQuery.addSelectColumn(Column.getColumn("Scheduled_Task", "SCHEDULE_ID", "SCHEDULE_ID2"));
            actualSubQuery.addSelectColumn(Column.getColumn("Scheduled_Task", "TASK_ID", "TASK_ID1"));
            actualSubQuery.addSelectColumn(Column.getColumn("Task_Input", "INSTANCE_ID", "INSTANCE_ID"));
            actualSubQuery.addSelectColumn(Column.getColumn("Task_Input", "SCHEDULE_TIME", "SCHEDULE_TIME"));
            actualSubQuery.addSelectColumn(Column.getColumn("Task_Input", "ADMIN_STATUS", "ADMIN_STATUS"));
            actualSubQuery.addSelectColumn(Column.getColumn("Calendar", "REPEAT_FREQUENCY", "REPEAT_FREQUENCY"));
            actualSubQuery.addSelectColumn(Column.getColumn("Task_Input", "TASK_ID", "TASK_ID2"));
            actualSubQuery.addSelectColumn(Column.getColumn("Calendar", "SKIP_FREQUENCY", "SKIP_FREQUENCY"));
            actualSubQuery.addSelectColumn(Column.getColumn("Periodic", "TIME_PERIOD", "TIME_PERIOD"));
            actualSubQuery.addSelectColumn(Column.getColumn("Periodic", "UNIT_OF_TIME", "UNIT_OF_TIME"));
            actualSubQuery.addSelectColumn(Column.getColumn("Periodic", "START_DATE", "START_DATE"));
            actualSubQuery.addSelectColumn(Column.getColumn("Periodic", "END_DATE", "END_DATE"));
            actualSubQuery.addSelectColumn(Column.getColumn("Ptrx_ScheduleUserMapping", "CREATEDUSERID", "CREATEDUSERID"));
            actualSubQuery.addSelectColumn(Column.getColumn("Ptrx_ScheduleUserMapping", "CREATEDUSERFULLNAME", "CREATEDUSERFULLNAME"));
            // Three conditions are and-ed. SCHEDULE_TIME is compared with null under comparator 1,
            // and SCHEDULETYPEID is tested against the pair 100 and 1000 under comparator 14.
            // LANGUAGEID must equal baseLanguageID, so each schedule appears once per matching
            // language row rather than once per translation.
            actualSubQuery.setCriteria(new Criteria(Column.getColumn("Task_Input", "SCHEDULE_TIME"), null, 1).and(new Criteria(Column.getColumn("Ptrx_ScheduleDisplayName", "SCHEDULETYPEID"), new long[] { 100, 1000 }, 14)).and(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), baseLanguageID, 0)));
            final String derivedTableName = "ScheduleListDetails";
            // The subquery is wrapped as a derived table, so the outer query and any filter
            // applied to it see only the aliased columns, not the underlying joined tables.
            SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, actualSubQuery));
            // The outer select lists the same 21 aliases in the same order as the subquery. A
            // column added to one list must also be added to the other under the same alias, or it
            // will not reach the view.
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "DISPLAYNAME", "DISPLAYNAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "SCHEDULETYPEID", "SCHEDULETYPEID"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "BASELANGUAGE", "BASELANGUAGE"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "TRANSLATEDLANGUAGE", "TRANSLATEDLANGUAGE"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "LANGUAGEID", "LANGUAGEID"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "SCHEDULE_ID1", "SCHEDULE_ID1"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "SCHEDULE_NAME", "SCHEDULE_NAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "SCHEDULE_ID2", "SCHEDULE_ID2"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "TASK_ID1", "TASK_ID1"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "INSTANCE_ID", "INSTANCE_ID"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "SCHEDULE_TIME", "SCHEDULE_TIME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ADMIN_STATUS", "ADMIN_STATUS"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "REPEAT_FREQUENCY", "REPEAT_FREQUENCY"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "TASK_ID2", "TASK_ID2"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "SKIP_FREQUENCY", "SKIP_FREQUENCY"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "TIME_PERIOD", "TIME_PERIOD"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "UNIT_OF_TIME", "UNIT_OF_TIME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "START_DATE", "START_DATE"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "END_DATE", "END_DATE"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "CREATEDUSERID", "CREATEDUSERID"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "CREATEDUSERFULLNAME", "CREATEDUSERFULLNAME"));
            // View filters are attached to the outer query, so any column they reference must be
            // one of the derived-table aliases selected above.
            final Criteria filterCriteria = CSRTableQueryController.getFilterCriteria(viewContext);
            if (filterCriteria != null) {
                // No criteria have been set on the outer query above, so normally the filter
                // becomes its only criteria. If criteria are present, the filter is and-ed onto
                // them rather than replacing them.
                final Criteria originalCriteria = finalQuery.getCriteria();
                finalQuery.setCriteria((originalCriteria != null) ? originalCriteria.and(filterCriteria) : filterCriteria);
            }
            return finalQuery;
        } catch (final Exception ex) {
            // Any exception, including one from the cloud branch, is logged at SEVERE and turned
            // into a null return, so callers must handle null instead of catching an exception.
            SuperAdminUserCreatedScheduleQuery.LOGGER.log(Level.SEVERE, "Exception occurred at getSuperAdminUserCreatedScheduleListViewViewSQLQuery(): ", ex.getMessage());
            return null;
        }
    }
}
