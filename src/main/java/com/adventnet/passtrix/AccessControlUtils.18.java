package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.runnable.SendMailJob;
import com.adventnet.passtrix.tasks.PasswordAccessAdminReminder;
import com.adventnet.passtrix.tasks.PasswordAccessReminder;
import com.adventnet.passtrix.tasks.PasswordCheckout;
import com.adventnet.passtrix.tasks.VoidPasswordRequest;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccessControlUtils {

    private static Logger log = Logger.getLogger(AccessControlUtils.class.getName());

    public static enum AccessControlInActiveStatusCode {

        /**
         * These codes are stored in Ptrx_AccessControl.INACTIVE_STATUS_CODE and matched by value,
         * so changing a number detaches existing rows from its constant.
         */
        DISABLED_BY_SYSTEM(1L),
        DISABLED_BY_USER(2L),
        TRASH(3L)

        ;
        public final Long inactiveStatusCode;
        AccessControlInActiveStatusCode(Long inActiveStatusCode) {
            this.inactiveStatusCode=inActiveStatusCode;
        }
    }

    public static JSONObject getRequestNowAndLaterCaseUIData(Long passWdId){
        JSONObject accessControlPasswordRequestUIData = new JSONObject();
        boolean success = true;
        try {
            Long accountID = ResourceUtils.getAccountId(passWdId);
            Long accessControlId = getAccessControlId(accountID);
            HashMap<Integer, JSONArray> passwdInUseTimesMap = getPasswordInuseTimeList(passWdId);
            Calendar calendar = new GregorianCalendar();
            // Both settings must be numeric strings. A NumberFormatException here ends the method
            // with success false and none of the later keys set.
            int passwordDur = Integer.parseInt(PMPUtils.getPasswordDur());
            int requestDatePicDur = Integer.parseInt(PMPUtils.getRequestDatePickerDur());
            int accesTimeOut = getCheckoutTimeout(getAccessControlId(ResourceUtils.getAccountId(passWdId)));
            // The checkout timeout, in minutes, is capped at the maximum request duration, which
            // is in hours. With a 2-hour limit, a 180-minute timeout is sent as 120.
            accesTimeOut = accesTimeOut > (passwordDur*60) ? passwordDur*60 : accesTimeOut;
            int currentYear = calendar.get(Calendar.YEAR);
            long localCurrentTimeInMillis = calendar.getTimeInMillis();
            TimeZone calendarTimeZone = calendar.getTimeZone();
            String localTimezoneId = calendarTimeZone.getID();
            try {
                // When set, the system property overrides only the time zone id sent to the
                // client; serverTime stays in epoch milliseconds and does not depend on zone.
                localTimezoneId = System.getProperty("access.control.user.timezone", localTimezoneId);
            } catch (Exception e) {
                localTimezoneId = calendarTimeZone.getID();
                log.log(Level.SEVERE,"Exception while getting timezone",e);
            }
            boolean access =true;
            String accessControlMes = I18NUtil.getMsg("java.password.request.no.slot.available.right.now");
            int defaultPasswordRequestOption = PMPUtils.getDefaultPasswordRequestOption();
            boolean isNowOptionDisabled = PMPUtils.isNowRequestOptionDisabled();
            accessControlPasswordRequestUIData.put("accessDurLimit", passwordDur);
            accessControlPasswordRequestUIData.put("accessDayLimit",requestDatePicDur);
            accessControlPasswordRequestUIData.put("accessTime",accesTimeOut);
            accessControlPasswordRequestUIData.put("currentYear",currentYear);
            accessControlPasswordRequestUIData.put("serverTime",localCurrentTimeInMillis);
            accessControlPasswordRequestUIData.put("timeZone",localTimezoneId);
            accessControlPasswordRequestUIData.put("defaultAccessOption",defaultPasswordRequestOption);
            accessControlPasswordRequestUIData.put("isNowDisabled",isNowOptionDisabled);

            JSONObject requestNowJSON = getRequestNowTimeInterval(accessControlId);
            Date requestNowStartTime = (Date)requestNowJSON.get("STARTTIME");
            Date RequestNowEndTime = (Date)requestNowJSON.get("ENDTIME");

            boolean isRequestNowAvailable = true;
            String requestNowNotAvailableReason="";
            JSONObject requestNowAvailability = getTimeSlotAvailabilityJSON(passWdId, requestNowStartTime, RequestNowEndTime);
            isRequestNowAvailable = (Boolean)requestNowAvailability.get("STATUS");
            requestNowNotAvailableReason = (String)requestNowAvailability.get("STATUS_MES");
            // requestNowJSON is replaced so the client gets only the availability status and
            // message, not the computed now-interval.
            requestNowJSON = new JSONObject();
            requestNowJSON.put("STATUS",isRequestNowAvailable);
            requestNowJSON.put("STATUS_MES",requestNowNotAvailableReason);


            JSONObject requestLaterJSON = new JSONObject();
            JSONObject allBookedSlotsJson = new JSONObject();
            boolean isRequestLaterAvailable = true;
            String requestLaterNotAvailableReason="";

            for (Map.Entry<Integer, JSONArray> allBookedSlotsMap : passwdInUseTimesMap.entrySet()) {
                String slotNumber = String.valueOf(allBookedSlotsMap.getKey());
                JSONArray inUseTimeConf = allBookedSlotsMap.getValue();
                int length = inUseTimeConf.length();

                for(int i=0;i<length;i++){
                    JSONObject timeconf = (JSONObject)inUseTimeConf.get(i);
                    Date startTime = (Date)timeconf.get("STARTTIME");
                    Date endTime  = (Date)timeconf.get("ENDTIME");
                    JSONObject slotDetailsJSON = new JSONObject();
                    slotDetailsJSON.put("STARTTIME",startTime.getTime());
                    slotDetailsJSON.put("ENDTIME",endTime.getTime());
                    slotDetailsJSON.put("SLOTNUMBER",slotNumber);
                    // Entries are keyed by slot number, so when one slot has several in-use
                    // intervals each overwrites the previous one and only the last is sent. Times
                    // go out as epoch milliseconds.
                    allBookedSlotsJson.put(slotNumber,slotDetailsJSON);
                }
            }
            requestLaterJSON.put("STATUS",isRequestLaterAvailable);
            requestLaterJSON.put("STATUS_MES",requestLaterNotAvailableReason);
            requestLaterJSON.put("bookedSlotsMap", allBookedSlotsJson);

            access = isRequestNowAvailable || isRequestLaterAvailable;
            accessControlPasswordRequestUIData.put("ACCESS",access);
            accessControlPasswordRequestUIData.put("noAccessMes",accessControlMes);
            accessControlPasswordRequestUIData.put("requestNowJSON",requestNowJSON);
            accessControlPasswordRequestUIData.put("requestLaterJSON",requestLaterJSON);
        }catch (Exception ex){
            success = false;
            log.log(Level.SEVERE,"Exception while getting UI data for request dialog box",ex);
        }
        accessControlPasswordRequestUIData.put("success",success);
        return accessControlPasswordRequestUIData;
    }

    /**
     * Reject other request when admin granted the time slot for a user.
     * @param passwdId
     * @param startTime
     * @param endTime
     * @throws Exception
     */
    public static void deleteOverlappingPasswordRequests(Long passwdId, Date startTime, Date endTime) throws Exception {
        Long accountID = ResourceUtils.getAccountId(passwdId);
        Long accessControlId = getAccessControlId(accountID);
        String rejectReason = I18NUtil.getMsg("java.AccessControlUtils.auto.reject.admin.approves.time.slot.to.another.user");
        boolean includeGraceTime = true;
        try {
            // Boolean.parseBoolean gives true only for "true" in any letter case, so any other
            // value turns grace time off. The catch only sees failures while reading the property.
            String graceTimeValidity = PasstrixliteUtil.getSystemProperty("include.Grace.Time.for.computation","true");
            includeGraceTime = Boolean.parseBoolean(graceTimeValidity);
        } catch (Exception ex) {
            log.log(Level.SEVERE,"Invalid System Property - include.Grace.Time.for.computation",ex);
        }
        // Grace time is added only if the property, this access control's own setting and the
        // global setting all allow it.
        if (includeGraceTime&&isGraceTimeChecked(accessControlId)&&PMPUtils.isGraceTimeEnabledGlobally()) {
            int graceTime = getGraceTime(accessControlId);
            // When grace time applies, the window is widened by the grace minutes on both sides
            // before looking for clashes. For example, 10:00–11:00 with 15 minutes of grace
            // becomes 09:45–11:15. setMinutes changes the Date objects the caller passed in, and
            // Date rolls out-of-range minutes into the neighbouring hour.
            startTime.setMinutes((startTime.getMinutes()-graceTime));
            endTime.setMinutes((endTime.getMinutes()+graceTime));
        }

        SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_RequestRelease"));
        query.addSelectColumn(Column.getColumn("Ptrx_RequestRelease", "*"));
        Criteria requestReleaseCri = new Criteria(Column.getColumn("Ptrx_RequestRelease", "STATUS"), 1, QueryConstants.EQUAL);
        requestReleaseCri = requestReleaseCri.and(new Criteria(Column.getColumn("Ptrx_RequestRelease", "PASSWDID"), passwdId, QueryConstants.EQUAL));

        // Requests whose time range overlaps the given one
        Timestamp requestStartTime = new Timestamp(startTime.getTime());
        Timestamp requestEndTime = new Timestamp(endTime.getTime());
        // The comparisons are strict, so a request ending exactly at the widened start, or
        // starting exactly at its end, does not count as overlapping and is kept.
        Criteria criteria=new Criteria(Column.getColumn("Ptrx_RequestRelease","STARTTIME"),requestEndTime, QueryConstants.LESS_THAN);
        criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_RequestRelease","ENDTIME"),requestStartTime, QueryConstants.GREATER_THAN));

        requestReleaseCri = requestReleaseCri.and(criteria);
        query.setCriteria(requestReleaseCri);

        DataObject dataObject = PersistenceHandler.persistence.get(query);
        // With no matching requests, nothing is deleted and no audit update runs.
        if(dataObject.containsTable("Ptrx_RequestRelease")) {
            Iterator<Row> tableIter = dataObject.getRows("Ptrx_RequestRelease");
            while(tableIter.hasNext()){
                // Each request is handled in its own try, so a failure in lookup, audit or mail
                // for one is logged and the rest are still processed. The delete below uses the
                // same criteria rather than the rows handled here, so a row whose handling failed
                // is deleted too.
                try {
                    Row requestRow = tableIter.next();
                    Long requestUserID = (Long) requestRow.getLong("USER_ID");
                    Long requestedPasswordID = (Long) requestRow.getLong("PASSWDID");

                    String accountName = ResourceUtils.getAccountName(requestedPasswordID);
                    String resourceName = ResourceUtils.getResourceName(requestedPasswordID);
                    String rUserName = PMPUtils.getUserName(requestUserID);
                    PasswordAccessAdminReminder.deleteAdminReminderTask(requestedPasswordID,requestUserID);
                    PasswordAccessReminder.deleteUserReminderTask(requestedPasswordID,requestUserID);
                    VoidPasswordRequest.deletePasswordVoidTask(requestedPasswordID,requestUserID);
                    PasswordCheckout.deletePassCheckoutTask(requestedPasswordID,requestUserID);

                    String norole = "System";
                    String machineName = "localhost";
                    PersistenceHandler.resourceAudit(resourceName, accountName, norole, machineName, AuditConstants.passwordRejected,rejectReason,rUserName);
                    // The row is changed in this DataObject, which is passed to
                    // updateRequestAuditTablePMPReject after the delete, so the reason reaches
                    // that call even though the rows are removed.
                    requestRow.set("ADMIN_REASON", rejectReason);
                    dataObject.updateRow(requestRow);

                    String[] toAddress = new String[1];
                    toAddress[0] = PersistenceHandler.getEmail(requestUserID);

                    String subject=I18NUserUtil.getMsg("java.MailTemplateConstants.Password_Access_Request__Rejected");
                    String accName = ResourceUtils.getAccountName(requestedPasswordID);
                    String resName = ResourceUtils.getResourceName(requestedPasswordID);
                    String firstName = PMPNotificationUtils.getFirstNameFrmUsrId(requestUserID);
                    String url = getAccessUrlHrefTagForMailContent();
                    String message=I18NUserUtil.getMsg("java.AccessControlUtils.BRBRYour_request_for_accessing_password_is_auto_rejected_due_to_Busy_time_slot",firstName,accName,resName,url);

                    PMPJSON configs = new PMPJSON();
                    configs.put("MAIL_CONTENT", message);
                    configs.put("MAIL_SUBJECT", subject);
                    configs.putArray("MAIL_ADDRESS", toAddress);
                    SendMailJob sendMailjob = new SendMailJob(configs);
                    PasstrixAPIFactory.getThreadsApi().postNewJob(sendMailjob, 1L);
                } catch (Exception ex) {
                    log.log(Level.INFO, "Excpection while handling rejecting of request due to unaccpected request", ex);
                }
            }
            PersistenceHandler.delete(requestReleaseCri);
            updateRequestAuditTablePMPReject(dataObject);
        }
    }

    public static JSONObject timeSlotValidation(Long passwdId,Date startDateTime, Date endDateTime) throws Exception {
        JSONObject resultJSON = new JSONObject();
        String mes ="";
        long accessControlId = getAccessControlId(ResourceUtils.getAccountId(passwdId));
        boolean access=true;
        // The request-now interval is used only when both dates are null. If just one is null, the
        // else branch dereferences it and throws NullPointerException.
        if(startDateTime==null&& endDateTime==null) {
            JSONObject requestNowJSONDetails = getRequestNowTimeInterval(accessControlId);
            Date startDateNowCase = (Date) requestNowJSONDetails.get("STARTTIME");
            Date endDateNowCase = (Date) requestNowJSONDetails.get("ENDTIME");

            JSONObject timeSlotAvailabilityJSON = getTimeSlotAvailabilityJSON(passwdId, startDateNowCase,endDateNowCase ) ;
            boolean timeSlotAccess = (boolean) timeSlotAvailabilityJSON.get("STATUS");
            if(!timeSlotAccess) {
                access = false;
                mes = (String)timeSlotAvailabilityJSON.get("STATUS_MES");
            }
        }
        else {
            int passwordDurLim = Integer.parseInt(PMPUtils.getPasswordDur());
            int reqDatePicDurLim = Integer.parseInt(PMPUtils.getRequestDatePickerDur());

            long timeDifferenceInMillis = endDateTime.getTime() - startDateTime.getTime();
            // Partial hours round up. A 61-minute request counts as 2 hours, so it fails a 1-hour
            // limit.
            int requestHrs = (int) Math.ceil(timeDifferenceInMillis /(60.0*60*1000));

            if (requestHrs > passwordDurLim) {
                access = false;
                mes = I18NUserUtil.getMsg("java.passwordRequest.request.time.slots.out.of.maximum.requesting.range", passwordDurLim);
            }

            Date maxRequestingDate = new Date();
            // The latest allowed end is now plus the configured number of days, counted from the
            // current time and not from the requested start. Date rolls day overflow into the next
            // month.
            maxRequestingDate.setDate(maxRequestingDate.getDate() + reqDatePicDurLim);

            if (endDateTime.after(maxRequestingDate)) {
                access = false;
                mes = I18NUserUtil.getMsg("java.passwordRequest.time.slots.out.of.maximum.range", reqDatePicDurLim);
            }

            // Each failed check sets access false and overwrites mes, so when several checks fail
            // the message of the last one, slot availability, is returned.
            JSONObject timeSlotAvailabilityJSON = getTimeSlotAvailabilityJSON(passwdId, startDateTime, endDateTime) ;
            boolean timeSlotAccess = (boolean) timeSlotAvailabilityJSON.get("STATUS");
            if(!timeSlotAccess){
                access =false;
                mes = (String)timeSlotAvailabilityJSON.get("STATUS_MES");
            }
        }
        // A null status message from the availability check is sent as an empty string.
        mes = mes!=null?mes:"";
        resultJSON.put("STATUS",access);
        resultJSON.put("STATUS_MES",mes);
        return resultJSON;
    }

    public static ArrayList<Long> getAccessControlAdminGroupIdsOfUser(Long userId) throws Exception {
         return getAccessControlAdminGroupIdsOfUser(userId,true);
    }

    public static ArrayList<String> getAccessControlAdminGroupIdsOfUserForClientSide(Long userId) throws Exception {
        return getAccessControlAdminGroupIdsOfUser(userId,false);
    }

    /**
     * Returns Long group ids when isUserIdHandle is true and group names otherwise, which is why
     * the result is a raw list; the public wrappers rely on this flag for their element types. The
     * set drops duplicates and does not keep order. A user whose group list is null gets an empty
     * list.
     */
    private static ArrayList getAccessControlAdminGroupIdsOfUser(Long userId,boolean isUserIdHandle) throws Exception {
        ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
        HashSet adminGroupsOfUser = new HashSet();
        if(userGroupIds!=null) {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_AccessControlAdminGroup"));
            selectQuery.addSelectColumn(new Column("Ptrx_AccessControlAdminGroup", "ACCESSCONTROL_ID"));
            selectQuery.addSelectColumn(new Column("Ptrx_AccessControlAdminGroup", "USERGROUPID"));
            Criteria cri = new Criteria(Column.getColumn("Ptrx_AccessControlAdminGroup", "USERGROUPID"), userGroupIds.toArray(), QueryConstants.IN);
            selectQuery.setCriteria(cri);

            DataObject dataObj = PersistenceHandler.persistence.get(selectQuery);
            if (dataObj.containsTable("Ptrx_AccessControlAdminGroup")) {
                Iterator iterator = dataObj.getRows("Ptrx_AccessControlAdminGroup");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    Long groupId = (Long) row.get("USERGROUPID");
                    String groupName = getUserGroupName(groupId);
                    // Groups whose name cannot be resolved are left out of both variants,
                    // including the id list.
                    if(groupId!=null&&groupName!=null) {
                        if(isUserIdHandle)
                            adminGroupsOfUser.add(groupId);
                        else
                            adminGroupsOfUser.add(groupName);
                    }
                }
            }
        }
        return new ArrayList(adminGroupsOfUser);
    }

    public static void handlePasswordResetForResAndAccLevel(Long resourceId){
        try {
            String resourceType = PersistenceHandler.getOSType(resourceId);
            // Only certificate resources and "Web Site Accounts" resources are affected; other
            // types are left unchanged.
            if (ResourceUtils.isCertificateType(resourceType)
                    || "Web Site Accounts".equalsIgnoreCase(resourceType)) {
                ArrayList<Long> disableResetForAccessControlIds = new ArrayList();

                Long accessControlId=AccessControlUtils.getResourceAccessControlId(resourceId);
                if(accessControlId!=null && accessControlId!=0) {
                    disableResetForAccessControlIds.add(accessControlId);
                }

                List<Long> accountIds = ResourceUtils.getAccountIdsBelongingToResource(resourceId);
                if(null != accountIds){
                    List<Long> alreadyConfiguredAccountIds=AccessControlUtils.getAccessControlConfiguredAccountIds(accountIds);

                    // The resource and its accounts may add the same id twice, which the IN
                    // criteria tolerates.
                    for(Long accountId:alreadyConfiguredAccountIds) {
                        accessControlId = AccessControlUtils.getAccessControlId(accountId);
                        if (accessControlId != null && accessControlId != 0)
                            disableResetForAccessControlIds.add(accessControlId);
                    }
                }
                updateIsPasswordResetAllowed(disableResetForAccessControlIds,false);
            }
        } catch (Exception ex) {
            // Any failure is logged at INFO and swallowed, so callers cannot tell whether reset
            // was disabled.
            log.log(Level.INFO,ex.getMessage(),ex);
        }
    }

    public static void updateIsPasswordResetAllowed(Long accessControlId,boolean isEnable) throws  Exception{
        ArrayList<Long> arrayList = new ArrayList<>();
        arrayList.add(accessControlId);
        updateIsPasswordResetAllowed(arrayList,isEnable);
    }

    public static void updateIsPasswordResetAllowed(ArrayList<Long> accessControlIds,boolean isEnable) throws  Exception{
        Criteria cri = new Criteria(Column.getColumn("Ptrx_AccessControl", "ACCESSCONTROL_ID"), accessControlIds.toArray(), QueryConstants.IN);
        UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_AccessControl");
        updateQuery.setCriteria(cri);
        updateQuery.setUpdateColumn("RESET_ALLOWED",isEnable);
        PersistenceHandler.persistence.update(updateQuery);
    }

    public static DataObject getRequestReleaseDataObject(Long passwordId, Long userId) throws Exception {
        Criteria passwordRelCri = getRequestReleaseCriteria(passwordId,userId);
        DataObject dataObject = PersistenceHandler.getObjects("Ptrx_RequestRelease", passwordRelCri);
        return dataObject;
    }

    /**
     * Matches every request row for this password and user, whatever its STATUS.
     */
    public static Criteria getRequestReleaseCriteria(Long passwordId, Long userId) {
        Criteria passwordRelCri = new Criteria(new Column("Ptrx_RequestRelease", "PASSWDID"), passwordId, QueryConstants.EQUAL);
        passwordRelCri = passwordRelCri.and(new Criteria(new Column("Ptrx_RequestRelease", "USER_ID"), userId, QueryConstants.EQUAL));
        return passwordRelCri;
    }

    public static JSONObject getStartAndEndTimeOfPasswordRequest(Long passwordId,Long userID){
        // 12-hour clock with an AM/PM marker, so 14:05 is shown as 02:05 PM.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd/MM/yyyy hh:mm a");
        return getStartAndEndTimeOfPasswordRequest(passwordId, userID, simpleDateFormat);
    }

    /**
     * Only the first matching request row is read. A missing table, null columns or any error
     * leave the "N/A" defaults. SimpleDateFormat is not thread-safe, so a caller-supplied
     * formatter must not be used by other threads at the same time.
     */
    public static JSONObject getStartAndEndTimeOfPasswordRequest(Long passwordId,Long userID,SimpleDateFormat simpleDateFormat){
        JSONObject jsonObject=new JSONObject();
        String startTimestring="N/A";
        String endTimestring="N/A";
        String reason = "N/A";
        try {
            DataObject dataObject = getRequestReleaseDataObject(passwordId,userID);
            if(dataObject.containsTable("Ptrx_RequestRelease")) {
                Row row = dataObject.getFirstRow("Ptrx_RequestRelease");
                Timestamp startTime = (Timestamp) row.get("STARTTIME");
                Timestamp endTime = (Timestamp) row.get("ENDTIME");
                reason = (String) row.get("REASON");
                startTimestring=startTime!=null?simpleDateFormat.format(startTime):startTimestring;
                endTimestring=endTime!=null?simpleDateFormat.format(endTime):endTimestring;
                reason = reason !=null?reason:"N/A";
            }
        } catch (Exception ex) {
            log.log(Level.SEVERE,"Exception while getting Requested StartTime and EndTime of password request",ex);
        }
        jsonObject.put("STARTTIME",startTimestring);
        jsonObject.put("ENDTIME",endTimestring);
        jsonObject.put("REASON",reason);
        return jsonObject;
    }

    /**
     * Enables or disables the system-disabled access controls depending on whether the edition supports the feature.
     */
    public static void enableOrDisableAccessControlsOnLicenseExpiry(){
        try {
            boolean isAccessControlRoleDisabled = !Roles.FeatureRole.get("AccessControl").isEditionSupported();
            // Only access controls disabled by the system are switched; ones disabled by a user or
            // in trash keep their STATUS. STATUS becomes true when the edition supports the
            // feature and false otherwise.
            Criteria inActiveCri = new Criteria(Column.getColumn("Ptrx_AccessControl", "INACTIVE_STATUS_CODE"), AccessControlInActiveStatusCode.DISABLED_BY_SYSTEM.inactiveStatusCode, QueryConstants.EQUAL);
            UpdateQueryImpl updateQuery = new UpdateQueryImpl("Ptrx_AccessControl");
            updateQuery.setCriteria(inActiveCri);
            updateQuery.setUpdateColumn("STATUS", !isAccessControlRoleDisabled);
            // The update runs with the organization filter skipped, so matching rows of every
            // organization change at once.
            OrganizationUtil.doThisWhileSkippingOrganizationFilter(varArgs -> {
                PersistenceHandler.persistence.update(updateQuery);
                return null;});
        }catch(Exception ex){
            log.log(Level.INFO, "Exception while disabling access control", ex);
        }
    }

    public static boolean enforceOwnedApprovalPriTransferOnly() {
        boolean enforceOwnedApprovalTransferOnly = false;
        try {
            // Any value other than "true", ignoring case, leaves this false; the catch only covers
            // failures while reading the property.
            String transferOnly = PasstrixliteUtil.getSystemProperty("enforce.Owned.Approval.Pri.Only","false");
            enforceOwnedApprovalTransferOnly = Boolean.parseBoolean(transferOnly);
        } catch (Exception ex) {
            log.log(Level.INFO,"invalid value for system property \"allow.transfer.App.for.Other.Users\"");
        }
        return enforceOwnedApprovalTransferOnly;
    }

    public static String getAccessUrlHrefTagForMailContent() throws Exception{
        String url = PersistenceHandler.getAccessURL();
        // Without an access URL, the mail gets the message without a link.
        if (url != null) {
            url = I18NUserUtil.getMsg("java.AccessControlUtils.a_hrefurl_targetblankPassword_Manager_Proa", url);
        } else {
            url = I18NUserUtil.getMsg("java.AccessControlUtils.Password_Manager_Pro");
        }
        return url;
    }
}
