/*
 * Defines the system and user-created schedule list views and registers each with
 * SchViewAssembler. Each view supplies a join hook and a criteria function. Both receive a
 * ScheduleviewDetails whose `selectQuery` must already hold criteria, and they narrow that query
 * by SCHEDULETYPEID. The user view additionally limits rows to schedules tied to groups the user
 * manages or to scheduled discovery tasks. The static block picks a quote character and an AND
 * token from the database type.
 */
package com.adventnet.passtrix.schedule.ViewConstructor;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.passtrix.NestedGroupUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.discovery.DiscoveryScheduleUtils;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.schedule.ScheduleUtiles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.logging.Level;

import org.json.JSONArray;

public class ScheduleViewDataFeeder
{
    private static final Logger LOGGER;
    public static String quoteBasedOnDB;
    public static String dbAnd;
    public String viewType;
    public Consumer<ScheduleviewDetails> joinColumns;
    public Function<ScheduleviewDetails, Criteria> addCriteria;
    public JSONArray filters;
    public String allFilter;
    public String dailyFilter;
    public String weeklyFilter;
    public String monthlyFilter;
    public String hourlyFilter;
    public String yearlyFilter;
    public String onceFilter;
    
    public ScheduleViewDataFeeder() {
        // The default no-op join hook gives views that add no joins, such as the system view, a
        // callable hook.
        this.joinColumns = viewObj -> {};
        this.filters = new JSONArray();
        // Labels are resolved through `ScheduleUtiles.getMsg` once, when the feeder is built.
        this.allFilter = ScheduleUtiles.getMsg("pmp.vcd.All");
        this.dailyFilter = ScheduleUtiles.getMsg("java.ScheduleUtil.Daily");
        this.weeklyFilter = ScheduleUtiles.getMsg("java.ScheduleUtil.Weekly");
        this.monthlyFilter = ScheduleUtiles.getMsg("java.ScheduleUtil.Monthly");
        this.hourlyFilter = ScheduleUtiles.getMsg("pmp.schedulelistview.Hourly");
        this.yearlyFilter = ScheduleUtiles.getMsg("pmp.schedulelistview.Yearly");
        this.onceFilter = ScheduleUtiles.getMsg("jsp.reports.ScheduleOption.Once");
    }
    
    public static void loadScheduleData() {
        ScheduleViewDataFeeder obj = new ScheduleViewDataFeeder();
        obj.viewType = "SystemScheduleListView";
        obj.addCriteria = (crtObj -> {
            // The query's existing criteria must not be null, since `and` is called on it.
            Criteria crt = crtObj.selectQuery.getCriteria();
            // The bound pairs {1,100} and {1001,1100} are ORed together, then ANDed onto the
            // existing criteria.
            Criteria syscrt = new Criteria(new Column("Ptrx_ScheduleDisplayName", "SCHEDULETYPEID"), new Long[] { new Long("1"), new Long("100") }, 14);
            syscrt = syscrt.or(new Criteria(new Column("Ptrx_ScheduleDisplayName", "SCHEDULETYPEID"), new Long[] { new Long("1001"), new Long("1100") }, 14));
            crt = crt.and(syscrt);
            return crt;
            });
        // Registered before `obj` is reassigned, so the map keeps this first feeder.
        addScheduleForView(obj);
        obj = new ScheduleViewDataFeeder();
        obj.viewType = "UserCreatedScheduleListView";
        obj.joinColumns = (joinObj -> {
            // Every join links Ptrx_ScheduleDisplayName.INSTANCEID to a related table. The one
            // exception is Ptrx_ResGrpNotification, which is joined on its NOTIFICATIONID.
            joinObj.selectQuery.addJoin(new Join("Ptrx_ScheduleDisplayName", "Ptrx_ScheduleUserMapping", new String[] { "INSTANCEID" }, new String[] { "INSTANCEID" }, 1));
            joinObj.selectQuery.addJoin(new Join("Ptrx_ScheduleDisplayName", "Ptrx_ResGrpPasswordRotation", new String[] { "INSTANCEID" }, new String[] { "INSTANCEID" }, 1));
            joinObj.selectQuery.addJoin(new Join("Ptrx_ScheduleDisplayName", "Ptrx_ResGrpNotification", new String[] { "INSTANCEID" }, new String[] { "NOTIFICATIONID" }, 1));
            joinObj.selectQuery.addJoin(new Join("Ptrx_ScheduleDisplayName", "Ptrx_ExportGrpPwdSchedule", new String[] { "INSTANCEID" }, new String[] { "INSTANCEID" }, 1));
            joinObj.selectQuery.addJoin(new Join("Ptrx_ScheduleDisplayName", "Ptrx_GrpAccDiscoverySchedule", new String[] { "INSTANCEID" }, new String[] { "INSTANCEID" }, 1));
            joinObj.selectQuery.addJoin(new Join("Ptrx_ScheduleDisplayName", "Ptrx_ResGrpIntegrityMapping", new String[] { "INSTANCEID" }, new String[] { "INSTANCEID" }, 1));
            joinObj.selectQuery.addJoin(new Join("Ptrx_ScheduleDisplayName", "Ptrx_ResourceGroupIntegrityCheck", new String[] { "INSTANCEID" }, new String[] { "INSTANCEID" }, 1));
            joinObj.selectQuery.addJoin(new Join("Ptrx_ScheduleDisplayName", "Ptrx_ResDiscoverySchedule", new String[] { "INSTANCEID" }, new String[] { "INSTANCEID" }, 1));
            joinObj.selectQuery.addSelectColumn(new Column("Ptrx_ScheduleUserMapping", "CREATEDUSERID", "CREATEDUSERID"));
            joinObj.selectQuery.addSelectColumn(new Column("Ptrx_ScheduleUserMapping", "CREATEDUSERFULLNAME", "CREATEDUSERFULLNAME"));
            // The six GROUPID columns get aliases GROUPID1 to GROUPID6 so they stay distinct in
            // the result row.
            joinObj.selectQuery.addSelectColumn(new Column("Ptrx_ResGrpPasswordRotation", "GROUPID", "GROUPID1"));
            joinObj.selectQuery.addSelectColumn(new Column("Ptrx_ResGrpNotification", "GROUPID", "GROUPID2"));
            joinObj.selectQuery.addSelectColumn(new Column("Ptrx_ExportGrpPwdSchedule", "GROUPID", "GROUPID3"));
            joinObj.selectQuery.addSelectColumn(new Column("Ptrx_GrpAccDiscoverySchedule", "GROUPID", "GROUPID4"));
            joinObj.selectQuery.addSelectColumn(new Column("Ptrx_ResGrpIntegrityMapping", "GROUPID", "GROUPID5"));
            joinObj.selectQuery.addSelectColumn(new Column("Ptrx_ResourceGroupIntegrityCheck", "GROUPID", "GROUPID6"));
            joinObj.selectQuery.addSelectColumn(new Column("Ptrx_ResDiscoverySchedule", "SCHTASKID", "TASK_ID3"));
            return;
            });
        obj.addCriteria = (critObj -> {
            Criteria crt = critObj.selectQuery.getCriteria();
            ArrayList groupids = null;
            ArrayList taskIds = null;
            // The {100,1000} pair is applied before the try block, so it still holds when the
            // group lookup fails.
            crt = crt.and(new Criteria(new Column("Ptrx_ScheduleDisplayName", "SCHEDULETYPEID"), new Long[] { new Long("100"), new Long("1000") }, 14));
            try {
                // Groups are looked up for `critObj.userID`. A null result makes `toArray` below
                // throw, which leads to the fallback.
                groupids = NestedGroupUtils.getManageGroupIds(critObj.userID);
                // placeholder id so the task id list is never empty
                taskIds = DiscoveryScheduleUtils.getScheduledDiscoveryTaskIds().size() != 0 ? DiscoveryScheduleUtils.getScheduledDiscoveryTaskIds() : new ArrayList(Collections.singletonList(-1L));
                // Starts the user condition with the {101,200} pair. Each following line ORs in a
                // match of one joined table's GROUPID against the managed group ids.
                Criteria usercrt = new Criteria(new Column("Ptrx_ScheduleDisplayName", "SCHEDULETYPEID"), new Long[] { new Long("101"), new Long("200") }, 15);
                usercrt = usercrt.or(new Criteria(new Column("Ptrx_ResGrpPasswordRotation", "GROUPID"), groupids.toArray(), 8));
                usercrt = usercrt.or(new Criteria(new Column("Ptrx_ResGrpNotification", "GROUPID"), groupids.toArray(), 8));
                usercrt = usercrt.or(new Criteria(new Column("Ptrx_ExportGrpPwdSchedule", "GROUPID"), groupids.toArray(), 8));
                usercrt = usercrt.or(new Criteria(new Column("Ptrx_GrpAccDiscoverySchedule", "GROUPID"), groupids.toArray(), 8));
                usercrt = usercrt.or(new Criteria(new Column("Ptrx_ResGrpIntegrityMapping", "GROUPID"), groupids.toArray(), 8));
                usercrt = usercrt.or(new Criteria(new Column("Ptrx_ResourceGroupIntegrityCheck", "GROUPID"), groupids.toArray(), 8));
                // Rows with a scheduled discovery task id match without the group checks, but still
                // within the query's existing criteria and the SCHEDULETYPEID bounds.
                crt = crt.and(usercrt.or(new Criteria(new Column("Ptrx_ResDiscoverySchedule", "SCHTASKID"), taskIds.toArray(), 8)));
            }
            catch (Exception ex) {
                // On any failure, only the {101,200} condition is added, so group and discovery
                // matches are dropped for that query.
                ScheduleViewDataFeeder.LOGGER.log(Level.SEVERE, "Exception in QueryConstruction", ex);
                crt = crt.and(new Criteria(new Column("Ptrx_ScheduleDisplayName", "SCHEDULETYPEID"), new Long[] { new Long("101"), new Long("200") }, 15));
            }
            return crt;
            });
        // Only the user view gets filter labels, in the order All, Daily, Weekly, Monthly, Hourly,
        // Yearly, Once. The system view's array stays empty.
        obj.filters.put((Object)obj.allFilter);
        obj.filters.put((Object)obj.dailyFilter);
        obj.filters.put((Object)obj.weeklyFilter);
        obj.filters.put((Object)obj.monthlyFilter);
        obj.filters.put((Object)obj.hourlyFilter);
        obj.filters.put((Object)obj.yearlyFilter);
        obj.filters.put((Object)obj.onceFilter);
        addScheduleForView(obj);
    }
    
    public static void addScheduleForView(final ScheduleViewDataFeeder viewData) {
        SchViewAssembler.setData(viewData);
    }
    
    static {
        LOGGER = Logger.getLogger(ScheduleViewDataFeeder.class.getName());
        // PostgreSQL and SQL Server get a single quote and " AND "; every other database gets a
        // double quote and " && ".
        ScheduleViewDataFeeder.quoteBasedOnDB = (PersistenceHandler.isPGSQL || PersistenceHandler.isMSSQL) ? "'" : "\"";
        ScheduleViewDataFeeder.dbAnd = (PersistenceHandler.isPGSQL || PersistenceHandler.isMSSQL) ? " AND " : " && ";
    }
}
