/*
 * Builds the database query behind the list of user-created schedules, limited by a language id
 * and by the caller's user groups. In cloud mode the query comes from a fetch based on the view
 * context, and that result is also handed to the scheduler API. Otherwise it is assembled from the
 * Schedule table and a chain of joined schedule, calendar, periodic, naming and group-mapping
 * tables. That inner query is wrapped as a derived table so the client's table filter, read from
 * the same view context, can be applied to the outer query's aliased columns. Any exception is
 * logged and turns into a null result.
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
import com.adventnet.passtrix.discovery.DiscoveryScheduleUtils;
import com.adventnet.passtrix.schedule.ViewConstructor.ScheduleviewDetails;
import com.adventnet.passtrix.utils.StandAloneUtils;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stateless holder for the static query builder; the logger is its only field.
 */
public class UserCreatedScheduleListViewQuery {
    private static final Logger LOGGER = Logger.getLogger(UserCreatedScheduleListViewQuery.class.getName());

    /**
     * Returns a query whose rows each carry a schedule's display name, language mapping, timing
     * fields and creator, plus the group or task id from whichever group table matched. languageId
     * is compared with the language mapping rows, and userGroupIdArr supplies the group ids a row
     * may match. Returns null when anything thrown while building is caught.
     */
    public static SelectQuery getUserCreatedScheduleListViewSQLQuery(ViewContext viewContext, Long languageId, Long[] userGroupIdArr) {
        try {
            // The cloud path ignores languageId and userGroupIdArr and skips the client filter
            // step further down. selectQuery is read only after the details object has been passed
            // to setViewbasedQuery.
            if (StandAloneUtils.IS_CLOUD) {
                FetchSelectQuery fetchSelectQuery = new FetchSelectQuery();
                ScheduleviewDetails scheduleviewObj = fetchSelectQuery.fetchQuery(viewContext);
                PasstrixAPIFactory.getSchedulerAPI().setViewbasedQuery(scheduleviewObj);
                return scheduleviewObj.selectQuery;
            }

            // Discovery task ids feed the last alternative of the row filter; when there are none,
            // a single -1 is added so the array handed to that criterion is never empty.
            ArrayList<Long> scheduledDiscoveryTaskIdList = DiscoveryScheduleUtils.getScheduledDiscoveryTaskIds();
            if (scheduledDiscoveryTaskIdList.isEmpty()) {
                scheduledDiscoveryTaskIdList.add(-1L);
            }

            // Schedule is the base table, and every join below names it as the left table. Several
            // join criteria still refer to columns of tables joined earlier, so the order of the
            // joins matters.
            SelectQuery sq = new SelectQueryImpl(new Table("Schedule", "Schedule"));
            sq.addJoin(new Join(new Table("Schedule", "Schedule"), new Table("Scheduled_Task", "Scheduled_Task"),
                    new Criteria(Column.getColumn("Scheduled_Task", "SCHEDULE_ID"), Column.getColumn("Schedule", "SCHEDULE_ID"), 0), 2));
            // Task_Input is matched to Scheduled_Task's SCHEDULE_ID rather than to Schedule's, so
            // this join must stay after the Scheduled_Task join.
            sq.addJoin(new Join(new Table("Schedule", "Schedule"), new Table("Task_Input", "Task_Input"),
                    new Criteria(Column.getColumn("Task_Input", "SCHEDULE_ID"), Column.getColumn("Scheduled_Task", "SCHEDULE_ID"), 0), 2));
            // The display name table links through Task_Input's INSTANCE_ID. Every later Ptrx_
            // join except the language mapping keys on this table's INSTANCEID, so it must be
            // joined before them.
            sq.addJoin(new Join(new Table("Schedule", "Schedule"), new Table("Ptrx_ScheduleDisplayName", "Ptrx_ScheduleDisplayName"),
                    new Criteria(Column.getColumn("Ptrx_ScheduleDisplayName", "INSTANCEID"), Column.getColumn("Task_Input", "INSTANCE_ID"), 0), 1));
            // The language mapping is matched by display name text against BASELANGUAGE, not by an
            // id. The row filter then compares its LANGUAGEID with languageId.
            sq.addJoin(new Join(new Table("Schedule", "Schedule"), new Table("Ptrx_LanguageMapping", "Ptrx_LanguageMapping"),
                    new Criteria(Column.getColumn("Ptrx_ScheduleDisplayName", "DISPLAYNAME"), Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"), 0), 1));
            // Calendar and Periodic key directly on Schedule's SCHEDULE_ID and do not depend on
            // the other joins.
            sq.addJoin(new Join(new Table("Schedule", "Schedule"), new Table("Calendar", "Calendar"),
                    new Criteria(Column.getColumn("Schedule", "SCHEDULE_ID"), Column.getColumn("Calendar", "SCHEDULE_ID"), 0), 1));
            sq.addJoin(new Join(new Table("Schedule", "Schedule"), new Table("Periodic", "Periodic"),
                    new Criteria(Column.getColumn("Schedule", "SCHEDULE_ID"), Column.getColumn("Periodic", "SCHEDULE_ID"), 0), 1));
            sq.addJoin(new Join(new Table("Schedule", "Schedule"), new Table("Ptrx_ScheduleUserMapping", "Ptrx_ScheduleUserMapping"),
                    new Criteria(Column.getColumn("Ptrx_ScheduleUserMapping", "INSTANCEID"), Column.getColumn("Ptrx_ScheduleDisplayName", "INSTANCEID"), 0), 1));
            sq.addJoin(new Join(new Table("Schedule", "Schedule"), new Table("Ptrx_ResGrpPasswordRotation", "Ptrx_ResGrpPasswordRotation"),
                    new Criteria(Column.getColumn("Ptrx_ScheduleDisplayName", "INSTANCEID"), Column.getColumn("Ptrx_ResGrpPasswordRotation", "INSTANCEID"), 0), 1));
            // Unlike the other group tables, notification rows are matched on NOTIFICATIONID
            // rather than INSTANCEID.
            sq.addJoin(new Join(new Table("Schedule", "Schedule"), new Table("Ptrx_ResGrpNotification", "Ptrx_ResGrpNotification"),
                    new Criteria(Column.getColumn("Ptrx_ScheduleDisplayName", "INSTANCEID"), Column.getColumn("Ptrx_ResGrpNotification", "NOTIFICATIONID"), 0), 1));
            sq.addJoin(new Join(new Table("Schedule", "Schedule"), new Table("Ptrx_ExportGrpPwdSchedule", "Ptrx_ExportGrpPwdSchedule"),
                    new Criteria(Column.getColumn("Ptrx_ScheduleDisplayName", "INSTANCEID"), Column.getColumn("Ptrx_ExportGrpPwdSchedule", "INSTANCEID"), 0), 1));
            sq.addJoin(new Join(new Table("Schedule", "Schedule"), new Table("Ptrx_GrpAccDiscoverySchedule", "Ptrx_GrpAccDiscoverySchedule"),
                    new Criteria(Column.getColumn("Ptrx_ScheduleDisplayName", "INSTANCEID"), Column.getColumn("Ptrx_GrpAccDiscoverySchedule", "INSTANCEID"), 0), 1));
            sq.addJoin(new Join(new Table("Schedule", "Schedule"), new Table("Ptrx_ResGrpIntegrityMapping", "Ptrx_ResGrpIntegrityMapping"),
                    new Criteria(Column.getColumn("Ptrx_ScheduleDisplayName", "INSTANCEID"), Column.getColumn("Ptrx_ResGrpIntegrityMapping", "INSTANCEID"), 0), 1));
            sq.addJoin(new Join(new Table("Schedule", "Schedule"), new Table("Ptrx_ResourceGroupIntegrityCheck", "Ptrx_ResourceGroupIntegrityCheck"),
                    new Criteria(Column.getColumn("Ptrx_ScheduleDisplayName", "INSTANCEID"), Column.getColumn("Ptrx_ResourceGroupIntegrityCheck", "INSTANCEID"), 0), 1));
            sq.addJoin(new Join(new Table("Schedule", "Schedule"), new Table("Ptrx_ResDiscoverySchedule", "Ptrx_ResDiscoverySchedule"),
                    new Criteria(Column.getColumn("Ptrx_ScheduleDisplayName", "INSTANCEID"), Column.getColumn("Ptrx_ResDiscoverySchedule", "INSTANCEID"), 0), 1));
            // Columns from different tables that share a name get numbered aliases: SCHEDULE_ID1
            // and 2, TASK_ID1 to 3, and GROUPID1 to 6. The outer query reads these columns only by
            // their aliases, so an alias changed here must also be changed there.
            sq.addSelectColumn(Column.getColumn("Ptrx_ScheduleDisplayName", "DISPLAYNAME", "DISPLAYNAME"));
            sq.addSelectColumn(Column.getColumn("Ptrx_ScheduleDisplayName", "SCHEDULETYPEID", "SCHEDULETYPEID"));
            sq.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE", "BASELANGUAGE"));
            sq.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE", "TRANSLATEDLANGUAGE"));
            sq.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID", "LANGUAGEID"));
            sq.addSelectColumn(Column.getColumn("Schedule", "SCHEDULE_ID", "SCHEDULE_ID1"));
            sq.addSelectColumn(Column.getColumn("Schedule", "SCHEDULE_NAME", "SCHEDULE_NAME"));
            sq.addSelectColumn(Column.getColumn("Scheduled_Task", "SCHEDULE_ID", "SCHEDULE_ID2"));
            sq.addSelectColumn(Column.getColumn("Scheduled_Task", "TASK_ID", "TASK_ID1"));
            sq.addSelectColumn(Column.getColumn("Task_Input", "INSTANCE_ID", "INSTANCE_ID"));
            sq.addSelectColumn(Column.getColumn("Task_Input", "SCHEDULE_TIME", "SCHEDULE_TIME"));
            sq.addSelectColumn(Column.getColumn("Task_Input", "ADMIN_STATUS", "ADMIN_STATUS"));
            sq.addSelectColumn(Column.getColumn("Calendar", "REPEAT_FREQUENCY", "REPEAT_FREQUENCY"));
            sq.addSelectColumn(Column.getColumn("Task_Input", "TASK_ID", "TASK_ID2"));
            sq.addSelectColumn(Column.getColumn("Calendar", "SKIP_FREQUENCY", "SKIP_FREQUENCY"));
            sq.addSelectColumn(Column.getColumn("Periodic", "TIME_PERIOD", "TIME_PERIOD"));
            sq.addSelectColumn(Column.getColumn("Periodic", "UNIT_OF_TIME", "UNIT_OF_TIME"));
            sq.addSelectColumn(Column.getColumn("Periodic", "START_DATE", "START_DATE"));
            sq.addSelectColumn(Column.getColumn("Periodic", "END_DATE", "END_DATE"));
            sq.addSelectColumn(Column.getColumn("Ptrx_ScheduleUserMapping", "CREATEDUSERID", "CREATEDUSERID"));
            sq.addSelectColumn(Column.getColumn("Ptrx_ScheduleUserMapping", "CREATEDUSERFULLNAME", "CREATEDUSERFULLNAME"));
            // Six group-mapping tables each expose a GROUPID column, and the number in the alias
            // tells which table a group id came from.
            sq.addSelectColumn(Column.getColumn("Ptrx_ResGrpPasswordRotation", "GROUPID", "GROUPID1"));
            sq.addSelectColumn(Column.getColumn("Ptrx_ResGrpNotification", "GROUPID", "GROUPID2"));
            sq.addSelectColumn(Column.getColumn("Ptrx_ExportGrpPwdSchedule", "GROUPID", "GROUPID3"));
            sq.addSelectColumn(Column.getColumn("Ptrx_GrpAccDiscoverySchedule", "GROUPID", "GROUPID4"));
            sq.addSelectColumn(Column.getColumn("Ptrx_ResGrpIntegrityMapping", "GROUPID", "GROUPID5"));
            sq.addSelectColumn(Column.getColumn("Ptrx_ResourceGroupIntegrityCheck", "GROUPID", "GROUPID6"));
            // The resource discovery table contributes SCHTASKID under the alias TASK_ID3, which
            // is what the discovery task id list is tested against.
            sq.addSelectColumn(Column.getColumn("Ptrx_ResDiscoverySchedule", "SCHTASKID", "TASK_ID3"));
            // The row filter ANDs four terms: a test of SCHEDULE_TIME against null, a test of
            // SCHEDULETYPEID against the pair 100 and 1000, the language id test, and a final OR
            // of three alternatives. Those alternatives are a test of SCHEDULETYPEID against 101
            // and 200; a nested OR of the six GROUPID columns, each tested against userGroupIdArr
            // with the same operator; and SCHTASKID tested against the discovery task ids gathered
            // above.
            sq.setCriteria(new Criteria(Column.getColumn("Task_Input", "SCHEDULE_TIME"), null, 1)
                    .and(new Criteria(Column.getColumn("Ptrx_ScheduleDisplayName", "SCHEDULETYPEID"), new long[] {100L, 1000L}, 14))
                    .and(new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0))
                    .and(new Criteria(Column.getColumn("Ptrx_ScheduleDisplayName", "SCHEDULETYPEID"), new long[] {101L, 200L}, 15)
                            .or(new Criteria(Column.getColumn("Ptrx_ResGrpPasswordRotation", "GROUPID"), userGroupIdArr, 8)
                                    .or(new Criteria(Column.getColumn("Ptrx_ResGrpNotification", "GROUPID"), userGroupIdArr, 8))
                                    .or(new Criteria(Column.getColumn("Ptrx_ExportGrpPwdSchedule", "GROUPID"), userGroupIdArr, 8))
                                    .or(new Criteria(Column.getColumn("Ptrx_GrpAccDiscoverySchedule", "GROUPID"), userGroupIdArr, 8))
                                    .or(new Criteria(Column.getColumn("Ptrx_ResGrpIntegrityMapping", "GROUPID"), userGroupIdArr, 8))
                                    .or(new Criteria(Column.getColumn("Ptrx_ResourceGroupIntegrityCheck", "GROUPID"), userGroupIdArr, 8)))
                            .or(new Criteria(Column.getColumn("Ptrx_ResDiscoverySchedule", "SCHTASKID"), scheduledDiscoveryTaskIdList.toArray(new Long[0]), 8))));
            // This name labels the derived table, and every outer column reference below must use
            // it.
            String scheduleListDetails = "ScheduleListDetails";
            // The client filter is set on this outer query, so its columns resolve against the
            // derived table's aliases rather than the joined tables underneath.
            SelectQuery finalSQ = new SelectQueryImpl(new DerivedTable(scheduleListDetails, sq));
            // The outer select repeats all 28 inner aliases one for one, in the same order as the
            // inner select.
            finalSQ.addSelectColumn(Column.getColumn(scheduleListDetails, "DISPLAYNAME", "DISPLAYNAME"));
            finalSQ.addSelectColumn(Column.getColumn(scheduleListDetails, "SCHEDULETYPEID", "SCHEDULETYPEID"));
            finalSQ.addSelectColumn(Column.getColumn(scheduleListDetails, "BASELANGUAGE", "BASELANGUAGE"));
            finalSQ.addSelectColumn(Column.getColumn(scheduleListDetails, "TRANSLATEDLANGUAGE", "TRANSLATEDLANGUAGE"));
            finalSQ.addSelectColumn(Column.getColumn(scheduleListDetails, "LANGUAGEID", "LANGUAGEID"));
            finalSQ.addSelectColumn(Column.getColumn(scheduleListDetails, "SCHEDULE_ID1", "SCHEDULE_ID1"));
            finalSQ.addSelectColumn(Column.getColumn(scheduleListDetails, "SCHEDULE_NAME", "SCHEDULE_NAME"));
            finalSQ.addSelectColumn(Column.getColumn(scheduleListDetails, "SCHEDULE_ID2", "SCHEDULE_ID2"));
            finalSQ.addSelectColumn(Column.getColumn(scheduleListDetails, "TASK_ID1", "TASK_ID1"));
            finalSQ.addSelectColumn(Column.getColumn(scheduleListDetails, "INSTANCE_ID", "INSTANCE_ID"));
            finalSQ.addSelectColumn(Column.getColumn(scheduleListDetails, "SCHEDULE_TIME", "SCHEDULE_TIME"));
            finalSQ.addSelectColumn(Column.getColumn(scheduleListDetails, "ADMIN_STATUS", "ADMIN_STATUS"));
            finalSQ.addSelectColumn(Column.getColumn(scheduleListDetails, "REPEAT_FREQUENCY", "REPEAT_FREQUENCY"));
            finalSQ.addSelectColumn(Column.getColumn(scheduleListDetails, "TASK_ID2", "TASK_ID2"));
            finalSQ.addSelectColumn(Column.getColumn(scheduleListDetails, "SKIP_FREQUENCY", "SKIP_FREQUENCY"));
            finalSQ.addSelectColumn(Column.getColumn(scheduleListDetails, "TIME_PERIOD", "TIME_PERIOD"));
            finalSQ.addSelectColumn(Column.getColumn(scheduleListDetails, "UNIT_OF_TIME", "UNIT_OF_TIME"));
            finalSQ.addSelectColumn(Column.getColumn(scheduleListDetails, "START_DATE", "START_DATE"));
            finalSQ.addSelectColumn(Column.getColumn(scheduleListDetails, "END_DATE", "END_DATE"));
            finalSQ.addSelectColumn(Column.getColumn(scheduleListDetails, "CREATEDUSERID", "CREATEDUSERID"));
            finalSQ.addSelectColumn(Column.getColumn(scheduleListDetails, "CREATEDUSERFULLNAME", "CREATEDUSERFULLNAME"));
            finalSQ.addSelectColumn(Column.getColumn(scheduleListDetails, "GROUPID1", "GROUPID1"));
            finalSQ.addSelectColumn(Column.getColumn(scheduleListDetails, "GROUPID2", "GROUPID2"));
            finalSQ.addSelectColumn(Column.getColumn(scheduleListDetails, "GROUPID3", "GROUPID3"));
            finalSQ.addSelectColumn(Column.getColumn(scheduleListDetails, "GROUPID4", "GROUPID4"));
            finalSQ.addSelectColumn(Column.getColumn(scheduleListDetails, "GROUPID5", "GROUPID5"));
            finalSQ.addSelectColumn(Column.getColumn(scheduleListDetails, "GROUPID6", "GROUPID6"));
            finalSQ.addSelectColumn(Column.getColumn(scheduleListDetails, "TASK_ID3", "TASK_ID3"));

            // A null result means there is no client filter, and the outer query is returned with
            // only the inner row filter applied.
            Criteria clientCriteria = CSRTableQueryController.getFilterCriteria(viewContext);
            if (clientCriteria != null) {
                // Any criteria already on the outer query are kept and ANDed with the client
                // filter rather than replaced.
                Criteria existCriteria = finalSQ.getCriteria();
                finalSQ.setCriteria(existCriteria != null ? existCriteria.and(clientCriteria) : clientCriteria);
            }
            return finalSQ;
        } catch (Exception e) {
            // Failures are not rethrown, so callers get null and must check for it before running
            // the query.
            LOGGER.log(Level.SEVERE, "Exception occurred at getUserCreatedScheduleListViewSQLQuery(): ", e.getMessage());
            return null;
        }
    }
}
