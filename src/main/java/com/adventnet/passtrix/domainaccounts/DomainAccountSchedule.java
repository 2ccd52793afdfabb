/*
 * Stores and maintains scheduled domain-account sync for a domain-account group.
 * createDomainAccountSchedule first writes the group's sync-details row (occurrence, start time,
 * interval or day of month). When schedule details are present, it then replaces any scheduler
 * entry of the same name with a new one, registers a display name and user mapping for the new
 * task instance, and audits the creation or change. updateScheduleDetails,
 * enableOrDisableDomainAccountsSchedule and deleteDomainAccountSchedule each read request
 * parameters and check that the user owns the resource, is a super admin or has complete access.
 * Each returns a JSON object holding either "message" or "errorMessage".
 */
package com.adventnet.passtrix.domainaccounts;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class DomainAccountSchedule {

    private static Logger log = Logger.getLogger(DomainAccountSchedule.class.getName());

    /**
     * <p>
     * This function is used to get the schedule details and add them in the DB. Also it creates a new schedule and maps
     * the task instance ID with the required parameters.
     * </p>
     * @param scheduleDetails parameters required for creating new schedule.
     */
    public static void addScheduleDetails(Long domainId, String domainName, DataObject groupObj, HashMap scheduleDetails, 
            String userName, String ipAddress) {
        // Any failure is logged and swallowed, including a failure in scheduler creation, so
        // callers get no signal that scheduling did not happen.
        try {
            if (groupObj.containsTable("PTRX_DOMAINACCOUNT_GROUPS")) {
                Row groupRow = groupObj.getRow("PTRX_DOMAINACCOUNT_GROUPS");
                // Nothing is stored or scheduled when the group table or row is absent from the
                // supplied object.
                if (groupRow != null) {
                    Long groupId = groupRow.getLong("GROUPID");
                    Long resourceId = groupRow.getLong("RESOURCEID");
                    Long userId = groupRow.getLong("USERID");
                    String groupName = groupRow.getString("GROUPNAME");
                    createDomainAccountSchedule(domainId, groupId, groupName, 
                            resourceId, userId, scheduleDetails, userName, ipAddress);
                }
            }
        } catch (Exception exception) {
            log.log(Level.SEVERE, "Exception while adding the domain account schedule", exception);
        }
    }
    
    public static void createDomainAccountSchedule(Long domainId, Long groupId, String groupName, Long resourceId, Long userId,
            HashMap scheduleDetails, String userName, String ipAddress) throws Exception {
        // Existing sync details are matched on both group and domain. A group synced under another
        // domain therefore gets a separate row.
        Criteria syncCrit = new Criteria(new Column("PTRX_DOMAINACCOUNT_SYNCDETAILS", "GROUPID"), groupId, 0).and(
                new Criteria(new Column("PTRX_DOMAINACCOUNT_SYNCDETAILS", "DOMAIN_ID"), domainId, 0));
        DataObject syncObj = PersistenceHandler.getObjects("PTRX_DOMAINACCOUNT_SYNCDETAILS", syncCrit);
        // The sync row is persisted before any scheduler work. If scheduling later throws, the
        // stored sync settings remain.
        if (syncObj.containsTable("PTRX_DOMAINACCOUNT_SYNCDETAILS")) {
            addOrUpdateSyncDetails(syncObj, domainId, groupId, userId, scheduleDetails, true);
        } else {
            addOrUpdateSyncDetails(syncObj, domainId, groupId, userId, scheduleDetails, false);
        }
        PersistenceHandler.update(syncObj);
        // An empty details map leaves the scheduler untouched, so any existing schedule is neither
        // replaced nor removed.
        if (!scheduleDetails.isEmpty()) {
            addDomainAccountSchedule(scheduleDetails, groupName, userId, resourceId, groupId, userName, ipAddress);
        }
    }
    
    public static void addOrUpdateSyncDetails(DataObject syncObj, Long domainId, Long groupId, Long userId,
            HashMap scheduleDetails, boolean isUpdate) throws Exception {
        Row syncRow = null;
        String occurrence = (String) scheduleDetails.get("occurrence");
        if (isUpdate) {
            syncRow = syncObj.getRow("PTRX_DOMAINACCOUNT_SYNCDETAILS");
            // On update, only USERID is refreshed; the domain, group and import type already
            // stored are kept.
            Long userID = syncRow.getLong("USERID");
            if (!userID.equals(userId)) {
                syncRow.set("USERID", userId);
            }
        } else {
            syncRow = new Row("PTRX_DOMAINACCOUNT_SYNCDETAILS");
            syncRow.set("DOMAIN_ID", domainId);
            syncRow.set("GROUPID", groupId);
            syncRow.set("USERID", userId);
            syncRow.set("DOMAINACCOUNT_IMPORTTYPE", "Groups");
        }
        // When occurrence fails isValidValue, the row is never added to or updated in syncObj.
        if (DiscoverDomainAccounts.isValidValue(occurrence)) {
            // Occurrence is matched by the enum's value but stored as its order. startingDateTime
            // must be a Date object here; any other type throws ClassCastException.
            if (occurrence.equals(DiscoverDomainAccounts.Occurrence.ONCE.value)) {
                Date startingDate = (Date) scheduleDetails.get("startingDateTime");
                syncRow.set("OCCURENCE", DiscoverDomainAccounts.Occurrence.ONCE.order);
                syncRow.set("START_TIME", new Timestamp(startingDate.getTime()));
            } else if (occurrence.equals(DiscoverDomainAccounts.Occurrence.DAYS.value)) {
                Date startingDate = (Date) scheduleDetails.get("startingDateTime");
                // intervalDays must be a numeric string, otherwise NumberFormatException aborts
                // before anything is persisted.
                Integer intervalDays = Integer.parseInt((String) scheduleDetails.get("intervalDays"));
                syncRow.set("OCCURENCE", DiscoverDomainAccounts.Occurrence.DAYS.order);
                syncRow.set("START_TIME", new Timestamp(startingDate.getTime()));
                syncRow.set("INTERVAL_DAYS", intervalDays);
            }  else if (occurrence.equals(DiscoverDomainAccounts.Occurrence.MONTHLY.value)) {
                Date startingDate = (Date) scheduleDetails.get("startingDateTime");
                Integer dayOfMonth = Integer.parseInt((String) scheduleDetails.get("dayOfMonth"));
                syncRow.set("OCCURENCE", DiscoverDomainAccounts.Occurrence.MONTHLY.order);
                syncRow.set("START_TIME", new Timestamp(startingDate.getTime()));
                syncRow.set("DAY_OF_MONTH", dayOfMonth);
            }
            
            // An occurrence that passes validation but matches none of the three branches still
            // reaches this point. The row is then saved with only its IDs and user set.
            if (isUpdate) {
                syncObj.updateRow(syncRow);
            } else {
                syncObj.addRow(syncRow);
            }
        }
    }
    
    /**
     * <p>
     * This function is used to map the schedule details with the task instance ID and to add a new schedule.
     * </p>
     * @param scheduleDetails
     * @throws Exception 
     */
    public static void addDomainAccountSchedule(HashMap scheduleDetails, String groupName, Long userId, Long resourceId,
            Long groupId, String userName, String ipAddress) throws Exception {
        ScheduleUtil util = new ScheduleUtil();
        // The name combines the resource ID and group name, separated by one backslash. For
        // example, resource 42 and group Admins give "42\Admins - Domain Account Sync". In MSP
        // mode, organization 7 gives "42\Admins_7 - Domain Account Sync", while organization 1
        // gets no suffix. Renaming a group or moving it to another organization therefore produces
        // a different schedule name.
        String scheduleName = resourceId + "\\" + groupName;
        if (MSPUtil.isMSPEnabled) {
            long orgId = Long.parseLong(PMPThreadLocal.getOrganization());
            if (orgId != 1) {
                scheduleName = scheduleName + "_" + orgId;
            }
        }
        scheduleName = scheduleName + " - Domain Account Sync";
        boolean isScheduleEdit = false;
        // An existing schedule with the same name is deleted and recreated rather than edited in
        // place. isScheduleEdit only selects which audit operation is recorded.
        if (isScheduleAvailable(scheduleName)) {
            Long instanceId = ScheduleUtil.getTaskInstanceId(scheduleName);
            if (instanceId != null) {
                PasstrixAPIFactory.getSchedulerAPI().deleteScheduleByInstanceID(instanceId, false);
            }
            isScheduleEdit = true;
        }
        
        // Mapping the schedule details with the newly created task instance
        // ID.
        ScheduleContext scheduleContext = constructDomainAccountScheduleContxt(scheduleDetails, scheduleName);
        util.setScheduleContext(scheduleContext);
        // The instance ID returned here is the key shared by the task input, user mapping, display
        // name and audit lookup that follow.
        Long instanceId = PasstrixAPIFactory.getSchedulerAPI().createSchedule(scheduleContext);
        util.getDomainAccountTaskInput(instanceId, resourceId, groupId);
       
        String resourceName = PersistenceHandler.getResourceName(resourceId);
        // The display name uses the resource's name, whereas the scheduler name uses its ID.
        String scheduleDisplayName = resourceName + "\\" + groupName;
        AuditUtils.addScheduleUserMapping(instanceId, userId, scheduleDisplayName);
        ViewScheduleDetails.addScheduleDisplayName(instanceId, scheduleDisplayName, 210, false);
        //Audit
        String resAudName = ViewScheduleDetails.getResAuditSchDisplayName(instanceId);
        String operationtype = isScheduleEdit ? AuditConstants.userscheduleModified : AuditConstants.userscheduleCreated;
        PersistenceHandler.resourceAudit(resAudName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, operationtype, operationtype);
    }
    public static boolean isScheduleAvailable(String scheduleName) throws Exception {
        return PasstrixAPIFactory.getSchedulerAPI().isScheduleAvailableInSchedule(scheduleName, 0, false);
    }

    /**
     * <p>
     * This function is used to create a new context for the schedule.
     * </p>
     * @param scheduleDetails parameters required for creating new schedule
     * @return the schedule context
     * @throws Exception
     */
    public static ScheduleContext constructDomainAccountScheduleContxt(HashMap scheduleDetails, String schdeuleName) throws Exception {
        ScheduleContext scheduleContext = new ScheduleContext();
        String occurrence = (String) scheduleDetails.get("occurrence");
        // Two start keys are read from the same map: "startingDate" here must be a yyyy-MM-dd
        // string, while the sync row uses the Date stored under "startingDateTime".
        String startingDate = (String) scheduleDetails.get("startingDate");
        startingDate = convertDateString(startingDate);
        String startingHours = (String) scheduleDetails.get("startingHours");
        String startingMinutes = (String) scheduleDetails.get("startingMinutes");
        scheduleContext.setScheduleName(schdeuleName);
        scheduleContext.setWorkFlowName("DiscoverDomainAccounts");
        scheduleContext.setStartTimeH(startingHours);
        scheduleContext.setStartTimeM(startingMinutes);
        // A null occurrence throws NullPointerException. Any value matching none of the branches
        // leaves the schedule type unset.
        if (occurrence.equals(DiscoverDomainAccounts.Occurrence.ONCE.value)) {
            scheduleContext.setScheduleType("Once");
            scheduleContext.setOnceStartDate(startingDate);
        } else if (occurrence.equals(DiscoverDomainAccounts.Occurrence.DAYS.value)) {
            // The DAYS occurrence is mapped to the scheduler's "Hourly" type, and intervalDays is
            // passed as its hourly interval.
            scheduleContext.setScheduleType("Hourly");
            String intervalDays = (String) scheduleDetails.get("intervalDays");
            scheduleContext.setHourlyInterval(intervalDays);
            scheduleContext.setHourlyStartDate(startingDate);
        }  else if (occurrence.equals(DiscoverDomainAccounts.Occurrence.MONTHLY.value)) {
            // The Monthly branch sets no start date, only the hours, minutes and day of month set
            // above.
            scheduleContext.setScheduleType("Monthly");
            String dayOfMonth = (String) scheduleDetails.get("dayOfMonth");
            scheduleContext.setDayOfMonth(dayOfMonth);
        }
        return scheduleContext;
    }

    /**
     * <p>
     * This function is used to change the date String format
     * </p>
     * @param date
     * @return the changed date String format
     * @throws Exception
     */
    public static String convertDateString(String date) throws Exception {
        // The formatters are created per call because SimpleDateFormat is not thread-safe. Parsing
        // is lenient by default, so out-of-range fields roll over instead of failing. Unparseable
        // text throws ParseException.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date formatDate = dateFormat.parse(date);
        SimpleDateFormat changeFormat = new SimpleDateFormat("MM/dd/yyyy");
        String dateString = changeFormat.format(formatDate);
        return dateString;
    }
    
    /**
     * <p>
     * This function is used to update the schedule and returns the success or error message back to the user.
     * </p>
     * @param request
     * @return the JSON object that consists of the success or error messages
     * @throws Exception 
     */
    public static JSONObject updateScheduleDetails(HttpServletRequest request) throws Exception {
        // These parses sit outside the try block. A missing or non-numeric instanceId or groupId
        // therefore throws out of the method instead of returning an errorMessage.
        Long instanceId = Long.parseLong(request.getParameter("instanceId"));
        Long groupId = Long.parseLong(request.getParameter("groupId"));
        String userName = PasstrixliteUtil.getUserName(request);
        String ipAddress = ClientUtil.getRemoteIPAddress(request);
        JSONObject scheduleObj = new JSONObject();
        try {
            Criteria criteria = new Criteria(new Column("PTRX_DOMAINACCOUNT_GROUPS", "GROUPID"), groupId, 0);
            DataObject groupDO = PersistenceHandler.getObjects("PTRX_DOMAINACCOUNT_GROUPS", criteria);
            String groupName = null;
            Long resourceId = null, userId = null, domainId = null;
            // If no group row is found, the IDs stay null. isGroupOfResource then fails below and
            // the request is rejected.
            if (groupDO.containsTable("PTRX_DOMAINACCOUNT_GROUPS")) {
                Row groupRow = groupDO.getRow("PTRX_DOMAINACCOUNT_GROUPS");
                groupName = groupRow.getString("GROUPNAME");
                resourceId = groupRow.getLong("RESOURCEID");
                userId = groupRow.getLong("USERID");
                domainId = groupRow.getLong("DOMAIN_ID");
            }
            Long userID = PersistenceHandler.getUserId(userName);
            JSONObject groupDetails = DiscoverDomainAccounts.getDomainAccountGroupDetails(instanceId);
            String resName = groupDetails.getString("resourceName");
            String accessType = DiscoverDomainAccounts.getAccessType(userID, resourceId);
            // The resource is resolved from the schedule instance rather than the group row. This
            // lets the check below tie the submitted group to the resource being scheduled.
            Long instanceResourceId = PersistenceHandler.getResourceId(resName, null);
            // The user must be the resource owner, a super admin or have complete access.
            // Separately, the group must always belong to the instance's resource.
            if ((!PersistenceHandler.isResourceOwner(resName, userID) && !ResourceUtils.isSuperAdmin(userID) && !"complete".equals(accessType))
                    || !isGroupOfResource(groupId, instanceResourceId)) {
                scheduleObj.put("errorMessage", I18NUserUtil.getMsg("java.audit_reason.Https_proxy.UnAuthorised_access"));
            } else {
                HashMap scheduleDetails = DiscoverDomainAccounts.getScheduleDetailsFromRequest(request);
                // The userId passed on is the one stored on the group row, not the requesting
                // user's ID.
                createDomainAccountSchedule(domainId, groupId, groupName, 
                        resourceId, userId, scheduleDetails, userName, ipAddress);
                scheduleObj.put("message", I18NUserUtil.getMsg("java.resource.domainaccount.schedule.updatesuccess"));
            }
        } catch (Exception exception) {
            // Any failure yields the generic failure message, even though sync details may already
            // have been saved by createDomainAccountSchedule.
            scheduleObj.put("errorMessage", I18NUserUtil.getMsg("java.resource.domainaccount.schedule.update.failure"));
            log.log(Level.SEVERE, "Exception occurred while updating domain account schedule details.", exception);
        }
        return scheduleObj;
    }
    
    
    /**
     * <p>
     * This function is used to enable or disable the domain account password sync schedule and 
     * returns the success or error message back to the user. 
     * </p>
     * @param request
     * @return the JSON object consisting the success or error messages
     * @throws Exception 
     */
    public static JSONObject enableOrDisableDomainAccountsSchedule(HttpServletRequest request) throws Exception {
        JSONObject responseObj = new JSONObject();
        try {
            // Unlike the update handler, parsing happens inside the try block, so a bad instanceId
            // yields an errorMessage.
            Long instanceId = Long.parseLong(request.getParameter("instanceId"));
            String userName = PasstrixliteUtil.getUserName(request);
            Long userId = PersistenceHandler.getUserId(userName);
            JSONObject groupDetails = DiscoverDomainAccounts.getDomainAccountGroupDetails(instanceId);
            String resName = groupDetails.getString("resourceName");
            Long resourceId = PersistenceHandler.getResourceId(resName, null);
            String accessType = DiscoverDomainAccounts.getAccessType(userId, resourceId);
            // This handler applies only the owner, admin or access check. No group-to-resource
            // check is made.
            if (!PersistenceHandler.isResourceOwner(resName, userId) && !ResourceUtils.isSuperAdmin(userId) && !"complete".equals(accessType)) {
                responseObj.put("errorMessage", I18NUserUtil.getMsg("java.audit_reason.Https_proxy.UnAuthorised_access"));
            } else {
                int status = ViewScheduleDetails.toggleEnableDisableSchedule(instanceId,request);
                // Status 1 means enabled and 0 means disabled. Any other status returns a JSON
                // object with neither key.
                if(status == 1){
                    responseObj.put("message", I18NUserUtil.getMsg("java.resource.domainaccount.schedule.enabled"));
                } else if(status == 0){
                    responseObj.put("message", I18NUserUtil.getMsg("java.resource.domainaccount.schedule.disabled"));
                }
            }
        } catch (Exception exception) {
            responseObj.put("errorMessage", I18NUserUtil.getMsg("java.resource.domainaccount.schedule.exception.enableordisable"));
            log.log(Level.SEVERE, "Exception occurred while changing the status of the schedule", exception);
        }
        return responseObj;
    }
    
    /**
     * <p>
     * This function is used to delete the schedule details and returns the success or error message
     * </p>
     * @param request
     * @return the JSON object consisting of the success and error messages.
     * @throws Exception 
     */
    public static JSONObject  deleteDomainAccountSchedule(HttpServletRequest request) throws Exception {
        JSONObject scheduleObj = new JSONObject();
        try {
            String instanceId = request.getParameter("instanceId");
            Long groupId = Long.parseLong(request.getParameter("groupId"));
            String ipAddress = ClientUtil.getRemoteHost(request);
            String userName = PasstrixliteUtil.getUserName(request);
            Long userId = PersistenceHandler.getUserId(userName);
            // The audit name is fetched by instance ID before any sync row or schedule is deleted.
            String resourceName = ViewScheduleDetails.getResAuditSchDisplayName(Long.parseLong(instanceId));

            JSONObject groupDetails = DiscoverDomainAccounts.getDomainAccountGroupDetails(Long.parseLong(instanceId));
            String resName = groupDetails.getString("resourceName");
            Long resourceId = PersistenceHandler.getResourceId(resName, null);
            String accessType = DiscoverDomainAccounts.getAccessType(userId, resourceId);
            if ((!PersistenceHandler.isResourceOwner(resName, userId) && !ResourceUtils.isSuperAdmin(userId) && !"complete".equals(accessType))
                    || !isGroupOfResource(groupId, resourceId)) {
                scheduleObj.put("errorMessage", I18NUserUtil.getMsg("java.audit_reason.Https_proxy.UnAuthorised_access"));
            } else {
                // The sync row is looked up by group only, while creation matched on group and
                // domain. Only the single row returned by getRow is deleted.
                Criteria syncCriteria = new Criteria(new Column("PTRX_DOMAINACCOUNT_SYNCDETAILS", "GROUPID"), groupId, 0);
                DataObject groupObj = PersistenceHandler.getObjects("PTRX_DOMAINACCOUNT_SYNCDETAILS", syncCriteria);
                if (groupObj.containsTable("PTRX_DOMAINACCOUNT_SYNCDETAILS")) {
                    Row groupSyncRow = groupObj.getRow("PTRX_DOMAINACCOUNT_SYNCDETAILS");
                    groupObj.deleteRow(groupSyncRow);
                    PersistenceHandler.update(groupObj);
                }
                new ScheduleUtil();
                // The scheduler entry is removed even when no sync row was found.
                PasstrixAPIFactory.getSchedulerAPI().deleteScheduleByInstanceID(Long.valueOf(instanceId), false);
                PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.scheduleDeleted);
                scheduleObj.put("message", I18NUserUtil.getMsg("java.resource.domainaccount.schedule.deleted"));
            }
        } catch (Exception exception) {
            scheduleObj.put("errorMessage", I18NUserUtil.getMsg("java.resource.domainaccount.schedule.deleted.exception"));
            log.log(Level.SEVERE, "Exception while deleting domain account schedule details", exception); 
        }
        return scheduleObj;
    }

    /**
     * Returns false when either ID is null. Otherwise it returns true only when a group row
     * matches both the group and the resource.
     */
    private static boolean isGroupOfResource(Long groupId, Long resourceId) throws Exception {
        if (groupId == null || resourceId == null) {
            return false;
        }
        Criteria groupCriteria = new Criteria(new Column("PTRX_DOMAINACCOUNT_GROUPS", "GROUPID"), groupId, 0).and(
                new Criteria(new Column("PTRX_DOMAINACCOUNT_GROUPS", "RESOURCEID"), resourceId, 0));
        DataObject groupDO = PersistenceHandler.getObjects("PTRX_DOMAINACCOUNT_GROUPS", groupCriteria);
        return groupDO.containsTable("PTRX_DOMAINACCOUNT_GROUPS");
    }
}
