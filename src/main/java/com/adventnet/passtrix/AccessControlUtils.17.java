package com.adventnet.passtrix;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.fw.string.StringUtil;
import com.adventnet.passtrix.mobileapi.PMPAPIPasswordUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccessControlUtils
{
	private static Logger log = Logger.getLogger(AccessControlUtils.class.getName());

	/**
	 * Returns SERVERID from the first Ptrx_RequestRelease row that matches both the password and
	 * the user. Returns 0 when there is no row, the column is null, or the query fails.
	 */
	private static Long getServerIdBasedOnRequestId(long passwdId, long userId) throws DataAccessException
	{
		Long serverId = 0l;
		try
        {
            Criteria serverIdCrit = (new Criteria(new Column("Ptrx_RequestRelease", "PASSWDID"), passwdId, 0)).and(new Criteria(new Column("Ptrx_RequestRelease", "USER_ID"), userId, 0));
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("Ptrx_RequestRelease"));
            selectQuery.addSelectColumn(new Column("Ptrx_RequestRelease","REQUESTID"));
            selectQuery.addSelectColumn(new Column("Ptrx_RequestRelease","SERVERID"));
            selectQuery.setCriteria(serverIdCrit);

            DataObject dataObject = PersistenceHandler.persistence.get(selectQuery);
            if (dataObject != null && dataObject.containsTable("Ptrx_RequestRelease"))
            {
                Row serverIdRow = dataObject.getRow("Ptrx_RequestRelease");
                serverId = (Long) serverIdRow.get("SERVERID");

                if (serverId == null)
                {
                    serverId = 0l;
                }
            }
        }
		catch (Exception ex)
        {
        	log.log(Level.SEVERE,"Error occurred while getting a serverid for admin checkout so returning 0L", ex);
        }
		return serverId;
	}
    
    /**
     * Builds the display JSON for one audited request. If there is no audit row for the id, the
     * JSON comes back empty.
     */
    public static JSONObject getCompletedAccessRequestDetails(Long requestId) throws Exception
    {
    	
        JSONObject accessRequestDetailJson = new JSONObject();
        
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
        
        DataObject requestObj = PersistenceHandler.getObjects("Ptrx_RequestReleaseAudit", "REQUESTID", requestId);
        SimpleDateFormat dateFormatUI = new SimpleDateFormat("MMM dd, yyyy");
        SimpleDateFormat timeFormatUI = new SimpleDateFormat("hh:mm a");
        if(requestObj.containsTable("Ptrx_RequestReleaseAudit"))
        {
            Row requestRow = requestObj.getRow("Ptrx_RequestReleaseAudit");
            Long paswdId = Long.valueOf(requestRow.get("PASSWDID").toString());
            Long status = (Long)requestRow.get("STATUS");
            // ISSERVERCHECKIN, and ISADMINCHECKIN just below, are unboxed directly, so the audit
            // row must carry both flags.
            boolean isServerCheckin = (Boolean)requestRow.get("ISSERVERCHECKIN");
            String accountName = ResourceUtils.getAccountName(paswdId);
            String resourceName = ResourceUtils.getResourceName(paswdId);
            String userName = PersistenceHandler.getUserName((Long)requestRow.get("USER_ID"));
            Boolean isAdminCheckin = (Boolean)requestRow.get("ISADMINCHECKIN");
            
            // The check-in user is the admin when an admin checked in, "PMP" when the server
            // checked in, and otherwise the requester.
            String checkInUserName = isAdminCheckin? PersistenceHandler.getUserName((Long) requestRow.get("ADMINCHECKIN_USERID")): isServerCheckin?"PMP":userName;
            
            boolean isCanceled = status!=null && new Long(AccessControlState.REQUEST_CANCELED.stateIndentificationNumber).equals(status);

            // Comparing the boxed STATUS with the primitive unboxes it, so this compares values,
            // not object identity.
            boolean isRejected = ((Long) requestRow.get("STATUS")) == AccessControlState.REQUEST_REJECTED.stateIndentificationNumber;

            boolean isCheckedIn = ((Long) requestRow.get("STATUS")) == AccessControlState.REQUEST_COMPLETED.stateIndentificationNumber;

            Long lastStatus = (Long) requestRow.get("LASTSTATUS");

            String reason = (String) requestRow.get("REASON");
            // An empty or invalid reason is replaced by the localized N/A text.
            reason = StringUtil.isValid(reason) ? reason : I18NUserUtil.getMsg("java.AddAccountAction.NA");

            Timestamp startTime = (Timestamp) requestRow.get("STARTTIME");
            String startTimeformat = startTime == null ? "N/A" : dateFormat.format(startTime);

            Timestamp endTime = (Timestamp) requestRow.get("ENDTIME");
            String endTimeformat = endTime == null ? "N/A" : dateFormat.format(endTime);

            Timestamp checkOutTime = (Timestamp) requestRow.get("CHECKOUTTIME");
            // A null value given to put on an org.json object removes the key. So CHECKOUT and
            // COMPLETEDTIME are left out when missing, while STARTTIME and ENDTIME show "N/A".
            String checkOutformat = checkOutTime == null ? null : dateFormat.format(checkOutTime);

            Timestamp checkInTime = (Timestamp) requestRow.get("COMPLETEDTIME");
            String checkInformat = checkInTime == null ? null : dateFormat.format(checkInTime);

            // The checkout user is the requester, and only once a checkout time exists.
            String checkOutUsername = checkOutTime == null ? null : userName;
            String totalAccessedTime = I18NUserUtil.getMsg("java.AddAccountAction.NA");

            if (checkOutTime != null && checkInTime != null)
            {
                long timeDiff = checkInTime.getTime() - checkOutTime.getTime();
                // Integer division truncates toward zero. Checkout 10:00:00 and check-in 10:02:30
                // give 150000 ms, which is 2 minutes. A zero or negative gap stays as it is.
                long totalAccessTimeMinutes = timeDiff / (1000 * 60);
                
                // any positive access shorter than a minute counts as one minute
                totalAccessTimeMinutes = timeDiff > 0 && totalAccessTimeMinutes == 0 ? 1 : totalAccessTimeMinutes;
                
                totalAccessedTime = convertMinutes(totalAccessTimeMinutes);

            }

            Timestamp requestCreatedTimestamp = (Timestamp)requestRow.get("CREATEDTIME");

            accessRequestDetailJson.put("RequestId", requestRow.get("REQUESTID"));
            accessRequestDetailJson.put("PASSWDID", paswdId);
            accessRequestDetailJson.put("resourceName", resourceName);
            accessRequestDetailJson.put("accountName", accountName);
            accessRequestDetailJson.put("USERNAME", userName);
            accessRequestDetailJson.put("REASON", reason);
            accessRequestDetailJson.put("STARTTIME", startTimeformat);
            accessRequestDetailJson.put("ENDTIME", endTimeformat);
            accessRequestDetailJson.put("REMINDERTIME", requestRow.get("REMINDERTIME"));
            accessRequestDetailJson.put("ADMINREASON", requestRow.get("ADMIN_REASON"));
            accessRequestDetailJson.put("COMPLETEDTIME", checkInformat);
            accessRequestDetailJson.put("CHECKOUT", checkOutformat);
            accessRequestDetailJson.put("CHECKOUTUSERNAME", checkOutUsername);
            // CREATEDTIME is formatted without a null check, unlike the UI fields below, so every
            // audit row is expected to carry it.
            accessRequestDetailJson.put("CREATEDTIME", dateFormat.format(requestRow.get("CREATEDTIME")));
            accessRequestDetailJson.put("CHECKINUSERNAME", checkInUserName);
            accessRequestDetailJson.put("HELPDESKREQUESTID", requestRow.get("HELPDESKREQUESTID"));
            accessRequestDetailJson.put("ISADMINCHECKIN", isAdminCheckin);
            accessRequestDetailJson.put("isCanceled", isCanceled);
            accessRequestDetailJson.put("isRejected", isRejected);
            accessRequestDetailJson.put("isCheckedIn", isCheckedIn);
            accessRequestDetailJson.put("totalAccessedTime", totalAccessedTime);
            
            String startTimeUI = (startTime == null ? "N/A" : timeFormatUI.format (startTime));
            String startDateUI = (startTime == null ? "N/A" : dateFormatUI.format (startTime));
            accessRequestDetailJson.put("startTimeUI", startTimeUI);
            accessRequestDetailJson.put("startDateUI", startDateUI);

            String endTTimeUI = (endTime == null ? "N/A" : timeFormatUI.format (endTime));
            String endTDateUI = (endTime == null ? "N/A" : dateFormatUI.format (endTime));
            accessRequestDetailJson.put("endTTimeUI", endTTimeUI);
            accessRequestDetailJson.put("endTDateUI", endTDateUI);
            
            String requestCreatedTimeUI = (requestCreatedTimestamp == null ? "N/A" : timeFormatUI.format (requestCreatedTimestamp));
            String requestCreatedDateUI = (requestCreatedTimestamp == null ? "N/A" : dateFormatUI.format (requestCreatedTimestamp));
            accessRequestDetailJson.put("requestCreatedTimeUI", requestCreatedTimeUI);
            accessRequestDetailJson.put("requestCreatedDateUI", requestCreatedDateUI);

            
            String checkoutTimeUI = (checkOutTime == null ? "N/A" : timeFormatUI.format (checkOutTime));
            String checkoutDateUI = (checkOutTime == null ? "N/A" : dateFormatUI.format (checkOutTime));
            accessRequestDetailJson.put("checkoutTimeUI", checkoutTimeUI);
            accessRequestDetailJson.put("checkoutDateUI", checkoutDateUI);

            String completedTimeUI = (checkInTime == null ? "N/A" : timeFormatUI.format (checkInTime));
            String completedDateUI = (checkInTime == null ? "N/A" : dateFormatUI.format (checkInTime));
            accessRequestDetailJson.put("completedTimeUI", completedTimeUI);
            accessRequestDetailJson.put("completedDateUI", completedDateUI);
            
            JSONArray approverArray = new JSONArray();
            // Sorted by action time, so approvers are listed in the order they acted.
            SortColumn actionPerformTime = new SortColumn(Column.getColumn("Ptrx_DualApproval", "TIMESTAMP"), true);
            Criteria criteria = new Criteria(Column.getColumn("Ptrx_DualApproval", "REQUESTID"), requestId, 0);
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Ptrx_DualApproval"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_DualApproval", "*"));
            selectQuery.setCriteria(criteria);
            selectQuery.addSortColumn(actionPerformTime);
            
            DataObject requestApproverObj = PersistenceHandler.persistence.get(selectQuery);

            if(requestApproverObj.containsTable("Ptrx_DualApproval"))
            {
                Iterator requestApproverIte = requestApproverObj.getRows("Ptrx_DualApproval");

                while(requestApproverIte.hasNext())
                {
                    JSONObject approverDetailJson = new JSONObject();
                    Row requestApproverRow = (Row)requestApproverIte.next();
                    String approverName = PersistenceHandler.getUserName((Long)requestApproverRow.get("APPROVER_ID"));
                    String adminReason = (String) requestApproverRow.get("ADMIN_REASON");
                    adminReason = StringUtil.isValid(adminReason) ? adminReason : I18NUserUtil.getMsg("java.AddAccountAction.NA");

                    Timestamp approvedTime = (Timestamp) requestApproverRow.get("TIMESTAMP");
                    Long approveStatus = (Long) requestApproverRow.get("STATUS");
                    String approvedTimeformat = approvedTime == null ? null : dateFormat.format(approvedTime);

                    // Approver STATUS 1 means approved. Every other value is shown as rejected.
                    String approveTitle = approveStatus == 1 ? I18NUtil.getMsg("java.AccessControlUtils.Approved") : I18NUtil.getMsg("java.AccessControlUtils.Rejected");
                    String approveClass = approveStatus == 1 ? "approved" : "rejected";

                    approverDetailJson.put("APPROVERNAME", approverName);
                    approverDetailJson.put("APPROVEREDTIME", approvedTimeformat);
                    
                    String approvedDateUI = (approvedTime == null ? "N/A" : dateFormatUI.format (approvedTime));
                    String approvedTimeUI = (approvedTime == null ? "N/A" : timeFormatUI.format (approvedTime));
                    
                    approverDetailJson.put("approvedDateUI", approvedDateUI);
                    approverDetailJson.put("approvedTimeUI", approvedTimeUI);
                    
                    approverDetailJson.put("adminReason", adminReason);
                    approverDetailJson.put("APPROVEREDSTATUS", approveTitle);
                    approverDetailJson.put("APPROVECLASS", approveClass);
                    approverArray.put(approverDetailJson);
                }
            }
            else
            {
                String systemRejectOrApproveReason = (String)requestRow.get("ADMIN_REASON");

                boolean isSystemDecision = false;

                boolean isSystemDecidesApproval = false;

                Timestamp timestamp = null;

                if (status == AccessControlState.REQUEST_REJECTED.stateIndentificationNumber && isServerCheckin)
                {
                    // no approver rows: the request was rejected by the system
                    isSystemDecidesApproval = false;
                    isSystemDecision = true;

                    // A system rejection is stamped with the completion time, while a system
                    // approval uses the request creation time.
                    timestamp = checkInTime;
                }
                // a last status of 2 or more with a reason means the system took the approval step
                else if (lastStatus != null && lastStatus >= 2 && (systemRejectOrApproveReason != null))
                {
                    isSystemDecidesApproval = true;
                    isSystemDecision = true;

                    timestamp = requestCreatedTimestamp;
                }

                if (isSystemDecision)
                {
                    JSONObject approverDetailJson = new JSONObject();

                    String approvedTimeformat = timestamp == null ? null : dateFormat.format(timestamp);
                    String approveTitle = isSystemDecidesApproval ? I18NUtil.getMsg("java.AccessControlUtils.Approved") : I18NUtil.getMsg("java.AccessControlUtils.Rejected");
                    String approveClass = isSystemDecidesApproval ? "approved" : "rejected";

                    approverDetailJson.put("APPROVERNAME", "PMP");
                    approverDetailJson.put("APPROVEREDTIME", approvedTimeformat);
                    
                    String approvedDateUI = (timestamp == null ? "N/A" : dateFormatUI.format (timestamp));
                    String approvedTimeUI = (timestamp == null ? "N/A" : timeFormatUI.format (timestamp));
                    
                    approverDetailJson.put("approvedDateUI", approvedDateUI);
                    approverDetailJson.put("approvedTimeUI", approvedTimeUI);
                    
                    approverDetailJson.put("adminReason", systemRejectOrApproveReason);
                    approverDetailJson.put("APPROVEREDSTATUS", approveTitle);
                    approverDetailJson.put("APPROVECLASS", approveClass);
                    approverDetailJson.put("APPROVEREDTIME", approvedTimeformat);
                    approverDetailJson.put("isSystemDecision", isSystemDecision);
                    approverArray.put(approverDetailJson);
                }
            }

            // A share revoke is a completed, server-side check-in, not by an admin, that carries
            // an admin reason. That reason is shown as CHECKIN_REASON.
            boolean isShareRevoke = !isRejected && !isAdminCheckin && isCheckedIn && isServerCheckin && (requestRow.get("ADMIN_REASON")!=null);

            if(isShareRevoke)
            {
                String shareRevokeReason = (String)requestRow.get("ADMIN_REASON");
                accessRequestDetailJson.put("CHECKIN_REASON", shareRevokeReason);
            }

            accessRequestDetailJson.put("APPROVERDETAILS", approverArray);
            
        }
        
        return accessRequestDetailJson;
    }
    
	/**
	 * Builds the hover text from the request's time window and reason. Any failure is logged and
	 * an empty string is returned.
	 */
	public static String getRequestDetailsForToolTip( Long passwordId, Long userId) throws Exception
	{
		String toolTipMes="";
		try{
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
			JSONObject requestDetails = AccessControlUtils.getStartAndEndTimeOfPasswordRequest(passwordId,userId,simpleDateFormat);
			String reason = (String)requestDetails.get("REASON");
			String fromTime = (String)requestDetails.get("STARTTIME");
			String toTime = (String)requestDetails.get("ENDTIME");
			toolTipMes = I18NUserUtil.getMsg("java.AccessControlUtils._BRBR_Access_time_from_to", fromTime ,toTime);
			toolTipMes = toolTipMes +"\n"+ I18NUtil.getMsg("java.ProcessUtil.Reason") + " " + reason;
			// JavaScript escaping is applied first and HTML-attribute escaping last, because the
			// browser decodes the attribute before the script sees the string.
			toolTipMes= PasstrixliteUtil.encodeHTMLAttribute(PasstrixliteUtil.encodeJavaScript(toolTipMes));
		}catch(Exception  exception){
			log.log(Level.INFO,"Exception while adding hover mes of status");
		}
		return toolTipMes;
	}
	
    /**
     * Deletes access-control rows that no account link or resource link refers to. A failure is
     * only logged at INFO and is not thrown.
     */
    public static void deleteOldAccessControlTableData()
	{
		String query = "delete from Ptrx_Accesscontrol where Ptrx_Accesscontrol.ACCESSCONTROL_ID NOT IN (select access.ACCESSCONTROL_ID from Ptrx_Accesscontrol as access INNER JOIN PTRX_ACCOUNTACCESSCONTROL as accountaccess on access.ACCESSCONTROL_ID=accountaccess.ACCESSCONTROL_ID UNION select access.ACCESSCONTROL_ID from Ptrx_Accesscontrol as access INNER JOIN PTRX_RESOURCEACCESSCONTROL as resaccess on access.ACCESSCONTROL_ID=resaccess.ACCESSCONTROL_ID)";
		try
		{
			RelationalAPI relAPI = RelationalAPI.getInstance();
			relAPI.execute(query);
		}
		catch(Exception accessexcept)
		{
			log.log(Level.INFO,accessexcept.getMessage(),accessexcept);
		}
	}
    
    /**
     * Returns a window that starts now and lasts the checkout timeout plus any grace minutes, both
     * as minute-precision Dates.
     */
    public static JSONObject getRequestNowTimeInterval(Long accessControlId) throws Exception
    {
        
    	JSONObject resultIntervalJSON = new JSONObject();

        Calendar curTime = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        // Formatting and reparsing with a minute pattern drops seconds and milliseconds. At
        // 10:07:45 this gives 10:07, and the end time is cut the same way.
        Date startDateTime = simpleDateFormat.parse(simpleDateFormat.format(curTime.getTime()));
        int accessTime = getCheckoutTimeout(accessControlId);
        int possibleTime = accessTime;
        int graceMins = 0;

        // Grace minutes are added only when this access control has grace time set and grace time
        // is also enabled for the whole product.
        boolean isGraceTime = isGraceTimeChecked(accessControlId) && PMPUtils.isGraceTimeEnabledGlobally();

        if (isGraceTime)
        {
            graceMins = getGraceTime(accessControlId);
            possibleTime += graceMins;
        }

        // possibleTime already includes the access time
        curTime.add(Calendar.MINUTE, possibleTime);
        
        Date endDateTime = simpleDateFormat.parse(simpleDateFormat.format(curTime.getTime()));
        
        resultIntervalJSON.put("STARTTIME", startDateTime);
        resultIntervalJSON.put("ENDTIME", endDateTime);
        
        return resultIntervalJSON;
    }
    
    /**
     * STATUS is false with a message when the given slot overlaps any booked slot of the password,
     * and true otherwise.
     */
    public static JSONObject getTimeSlotAvailabilityJSON(Long passwordId, Date startTime, Date endTime) throws Exception
    {
    	JSONObject resultJSON = new JSONObject();
    	JSONObject givenTimeInterval = new JSONObject();
    	
    	givenTimeInterval.put("STARTTIME", startTime);
    	givenTimeInterval.put("ENDTIME", endTime);
    	
    	HashMap<Integer, JSONArray> bookedTimeSlots = getPasswordInuseTimeList(passwordId);
    	Set<Integer> keySet = bookedTimeSlots.keySet();
    	
    	if (keySet.size() == 0)
    	{
    		resultJSON.put("STATUS", true);
    		resultJSON.put("STATUS_MES", "");
    		return resultJSON;
    	}
    	
    	for (Integer i: keySet)
    	{
    		JSONArray bookedSlotsArray = bookedTimeSlots.get(i);
    		// Only the first interval in each booked array is checked against the requested slot.
    		// An empty map means no bookings, so the slot is reported free.
    		JSONObject bookedTimeInterval = (JSONObject) bookedSlotsArray.get(0);
    		
    		if (doesTimeIntervalCollide(givenTimeInterval, bookedTimeInterval))
    		{
    			resultJSON.put("STATUS", false);
        		resultJSON.put("STATUS_MES", I18NUtil.getMsg("java.access.control.Time.slots.is.currently.assigned.to.some.user"));
        		return resultJSON;
    		}
    		
    	}
    	
    	resultJSON.put("STATUS", true);
		resultJSON.put("STATUS_MES", "");
    	return resultJSON;
    	
    }
    
    /**
     * Two slots collide only when they truly overlap; slots that just touch do not. Requested
     * 10:00–11:00 against booked 11:00–12:00 gives no collision, but 10:00–11:01 does. All four
     * Date values must be present.
     */
    public static Boolean doesTimeIntervalCollide(JSONObject requestedTimeSlot, JSONObject bookedTimeSlot)
    {
    	Date requestedStartTime = (Date) requestedTimeSlot.get("STARTTIME");
    	Date requestedEndTime = (Date) requestedTimeSlot.get("ENDTIME");
    	
    	Date bookedStartTime = (Date) bookedTimeSlot.get("STARTTIME");
    	Date bookedEndTime = (Date) bookedTimeSlot.get("ENDTIME");
    	
    	return (requestedStartTime.before(bookedEndTime) && requestedEndTime.after(bookedStartTime) && !requestedStartTime.equals(bookedEndTime) && !requestedEndTime.equals(bookedStartTime));
    }
    
    /**
     * Delegates the check and reads STATUS, which must hold a Boolean.
     */
    public static boolean validateAccessTimeInterval(Date startTime, Date endTime) throws Exception
	{
		JSONObject resultJson = PMPAPIPasswordUtil.validateAccessTimeInterval(startTime, endTime);
		
		return (Boolean) resultJson.get("STATUS");
		
	}
}
