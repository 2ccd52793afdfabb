/*
 * Creates, reads and deletes scheduled LDAP user-sync jobs, one schedule per LDAP details record,
 * and keeps the Ptrx_LDAPSyncDetails table pointing at them. createSchedule builds one
 * schedule-details JSON from request parameters. For each details id it names and labels a
 * schedule, creates it through ScheduleUtil, then looks the schedule id up by name and writes it
 * back through LDAPDataController. getCurrentScheduleStatus joins the stored schedule type with
 * live timing from the scheduler API, which getScheduleDetails shapes per type. The id lookups map
 * between details ids and schedule ids in the same table, and bulkDeleteDetailsSchedules uses one
 * of them to pick the schedules to delete.
 */
package com.adventnet.passtrix.ldap.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.ldap.controller.LDAPDataController;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LDAPScheduleUtils {

	/**
	 * Throwing here stops any instance from being created, even through reflection; every member
	 * is static.
	 */
	private LDAPScheduleUtils() {
    throw new IllegalStateException("Utility class");
  }
	private static final LDAPLogger LOGGER = new LDAPLogger(LDAPScheduleUtils.class.getName());

	/**
	 * Only "Hourly", "Daily", "Monthly" and "Once" fetch timing data, and only Hourly and Monthly
	 * pass the schedule id. Any other type leaves an empty object that still gets the three marker
	 * keys. For example, "Daily" yields scheduleType "Daily", selectedSchedule "Daily" and Daily
	 * true, plus whatever getDailySchData returns.
	 */
	public static JSONObject getScheduleDetails(Timestamp temp, String schType, Long instanceId, Long schId) throws Exception{
		JSONObject schData = new JSONObject();
		if ("Hourly".equals(schType)) {
			schData = ScheduleUtil.getHourlySchData(temp, instanceId, schId);
		} else if ("Daily".equals(schType)) {
			schData = ScheduleUtil.getDailySchData(temp, instanceId);
		} else if ("Monthly".equals(schType)) {
			schData = ScheduleUtil.getMonthlySchData(temp, instanceId,schId);
		} else if ("Once".equals(schType)) {
			schData = ScheduleUtil.getOnceSchData(temp, instanceId);
		}
		schData.put("scheduleType", schType);
		schData.put("selectedSchedule", schType);
		// The type name becomes a boolean key, so a consumer can test a single flag such as
		// "Hourly" instead of comparing strings.
		schData.put(schType, true);
		return schData;
		
	}

	/**
	 * There are three outcomes, and callers must tell them apart. It returns an empty object when
	 * the scheduler reports the schedule unavailable or gives no schedule time. It returns null
	 * when no sync-details row matches both ldapId and detailsId. Otherwise it returns the shaped
	 * schedule data.
	 */
	public static JSONObject getCurrentScheduleStatus(String schName,Long ldapId,Long detailsId) throws Exception{

		JSONObject schData = new JSONObject();
			// This result gates everything else, so no database read happens for a schedule the
			// scheduler does not report.
			boolean scheduleStatus = PasstrixAPIFactory.getSchedulerAPI().isScheduleAvailableInSchedule(schName, 2, false);
						
			if(scheduleStatus){
			
				Criteria schDataCrit = new Criteria(new Column("Ptrx_LDAPSyncDetails", "LDAP_ID"), ldapId, QueryConstants.EQUAL).and(new Criteria(new Column("Ptrx_LDAPSyncDetails", "DETAILS_ID"), detailsId, QueryConstants.EQUAL));
				DataObject ldapSyncDO = PersistenceHandler.getObjects("Ptrx_LDAPSyncDetails", schDataCrit);
				// A missing table in the returned DataObject means no row matched, and this is the
				// only path that returns null rather than a JSON object.
				if (!ldapSyncDO.containsTable("Ptrx_LDAPSyncDetails")) {
					return null;
				}
			
				// Only the first matching row is read, and it supplies the stored SCHEDULETYPE.
				// Schedule id, instance id and time all come from the scheduler by name.
				Row row = ldapSyncDO.getFirstRow("Ptrx_LDAPSyncDetails");
				String schType = (String) row.get("SCHEDULETYPE");
				Long schId = PasstrixAPIFactory.getSchedulerAPI().getScheduleIDFromScheduleName(schName);
				Long instanceId = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(schName);
			    Timestamp temp = PasstrixAPIFactory.getSchedulerAPI().getScheduleTimeByScheduleName(schName);
			    // Without a schedule time there is nothing to format, so the empty object is
			    // returned.
			    if(null != temp){
			    	schData = getScheduleDetails(temp, schType, instanceId, schId);
			    }

			}
			return schData;
	}
	
	//Creates a schedule for each of the given LDAP details ids
	public static JSONObject createSchedule(Map<String, Object> parsedParams){
		// Per-id results are stored under each details id as a string key, and "success" is added
		// on failure or at the end.
		JSONObject resultJson = new JSONObject();
		try {
			// detailsIds must be a JSON array string. If parsing fails, the outer catch logs
			// it and the result carries success false.
			JSONArray detailsScheduleArray = new JSONArray((String)parsedParams.get("detailsIds"));
			Long ldapId = Long.valueOf((String) parsedParams.getOrDefault("ldapId", 0L));
			// An ldapId of 0 returns the still-empty object, skipping the final block, so the
			// caller gets neither "success" nor "message".
			if(ldapId == 0L || ldapId == null) {
				return resultJson;
			}
			
			//LDAP schedule data
			String scheduleType = (String) parsedParams.getOrDefault("scheduleType", "");
			String startDate = (String) parsedParams.getOrDefault("startDate", "");
			String hoursInterval = (String) parsedParams.getOrDefault("hoursInterval", "");
			String daysInterval =  (String) parsedParams.getOrDefault("daysInterval", "");
			String dateOfMonth = (String) parsedParams.getOrDefault("dateOfMonth", "");
			String dayOfWeek = (String) parsedParams.getOrDefault("dayOfWeek", "");
			String startHours = (String) parsedParams.getOrDefault("startHours", "");
			String startMins = (String) parsedParams.getOrDefault("startMins", "");
			// One object is shared by all details ids. The per-id keys detailsId,
			// scheduleDisplayName and scheduleName are overwritten on each pass before
			// ScheduleUtil.createSchedule is called.
			JSONObject schDetails = new JSONObject();
		
			schDetails.put("scheduleType", scheduleType);
			schDetails.put("startDate", startDate);
			schDetails.put("hoursInterval", hoursInterval);
			schDetails.put("daysInterval", daysInterval);
			schDetails.put("dateOfMonth", dateOfMonth);
			schDetails.put("dayOfWeek", dayOfWeek);
			schDetails.put("startHours", startHours);
			schDetails.put("startMins", startMins);
			schDetails.put("scheduleWorkflowName", "LDAPUserSyncWorkFlow");
			// userId must be a numeric string. A null or non-numeric value makes parseLong throw
			// before any schedule is created, and the outer catch records success false.
			schDetails.put("userId", Long.parseLong((String) parsedParams.get("userId")));
			schDetails.put("userName", parsedParams.get("userName"));
			schDetails.put("ipAddress", parsedParams.get("ipAddress"));
			
			// The domain name is read once, from the LDAP row, and reused for every display name
			// below.
			String domainName = LDAPUtils.getLDAPRow(ldapId).getString("DOMAIN_NAME");
			// Each element goes through String.valueOf and then Long.valueOf, so the array may
			// hold numbers or numeric strings, such as 7 or "7".
			detailsScheduleArray.forEach(detailsId -> {
				try {		
					schDetails.put("detailsId",Long.valueOf(String.valueOf(detailsId)));				
					schDetails.put("scheduleDisplayName",getLdapSyncDisplayName(ldapId, Long.valueOf(String.valueOf(detailsId)), domainName));
					// With ldapId 3 and detailsId 7 the name is "3__PMP__LDAPSync__7". The
					// schedule id is later found by this exact name.
					String scheduleName = ldapId +"__PMP__LDAPSync__" + String.valueOf(detailsId);
					schDetails.put("scheduleName", scheduleName);
					JSONObject scheduleResultJson = ScheduleUtil.createSchedule(schDetails, 206);
					resultJson.put(String.valueOf(detailsId), scheduleResultJson);
					Long scheduleId = null;
					// The schedule id comes from a lookup by name after creation, not from
					// scheduleResultJson, and is then stored on the details row.
					scheduleId = PasstrixAPIFactory.getSchedulerAPI().getScheduleIDFromScheduleName(scheduleName);
					//updating schedule data in LDAP details table
					LDAPDataController.updateLdapScheduleData(ldapId, Long.valueOf(String.valueOf(detailsId)), scheduleId, scheduleType);					
				}
				catch (Exception e) {
					// A failure for one id marks the whole result unsuccessful, but the loop goes
					// on. Schedules already created for earlier ids are kept.
					LOGGER.severe(e.getMessage(), e);
					resultJson.put("success", false);
				}
			});		
		} catch (Exception ex) {
      LOGGER.severe(ex.getMessage(), ex);
			resultJson.put("success", false);
		}
		// Success and the message are set only when no step above failed.
		if (!resultJson.has("success")) {
			resultJson.put("success", true);
			resultJson.put("message", AuditConstants.scheduleCreated);
		}
		return resultJson;
	}
	
	/**
	 * The label has the form "domain ( option : group )". importType 1 gives Group, 2 gives OUs,
	 * and anything else gives SearchFilter. With groupId 0, type 3 uses searchFilter, types 1 and
	 * 2 use groupBaseDn, and other types get an empty group part. A nonzero groupId uses the
	 * stored user-group name. Example: "corp" with type 2, groupId 0 and groupBaseDn "OU=Staff"
	 * gives "corp ( OUs : OU=Staff )", which is passed into the localized message. Any exception
	 * is logged and "" is returned.
	 */
	public static String getLdapSyncDisplayName(Long ldapId,Long detailsId,String domainName)
	{
		String scheudleDisplayName = "";
		try {
			JSONObject detailsJson = LDAPUtils.getDetailsDataJson(ldapId, Long.valueOf(String.valueOf(detailsId)));
				int importType = detailsJson.getInt("importType");
				String importOption = "SearchFilter";
				if(importType == 1) {
					importOption = "Group";
				}else if (importType == 2) {
					importOption = "OUs";
				}
				Long pmpUserGroupId = detailsJson.getLong("groupId");
				String pmpUserGroupName = "";
				if (pmpUserGroupId == null || pmpUserGroupId == 0L) {
					if(importType == 3) {
						pmpUserGroupName = detailsJson.getString("searchFilter");
					}
					if(importType == 2 || importType == 1) {
						pmpUserGroupName = detailsJson.getString("groupBaseDn");
					}
				}
				else {
					pmpUserGroupName = PersistenceHandler.getUserGroupName(pmpUserGroupId);
				}
			 String grpName = domainName + " ( " + importOption + " : " + pmpUserGroupName + " )";
       scheudleDisplayName = I18NUserUtil.getMsg("jsp.ViewScheduleDetails.Ldap_readable_name", new String[]{ grpName });
       
		}
		catch(Exception exce) {
      LOGGER.severe(exce.getMessage(), exce);
		}
		return scheudleDisplayName;
	}
	
	/**
	 * One IN query covers all the given details ids. Rows whose SCHEDULE_ID is null are skipped,
	 * so details ids without a schedule are absent from the map. Any failure is logged and returns
	 * the map built so far, which may be empty.
	 */
	public static Map<Long, Long> getScheduleIds(Long[] detailsId)
	{
		Map<Long,Long> scheduleIds = new HashMap<Long,Long>();
		try {
			DataObject dobj = PersistenceHandler.getObjects("Ptrx_LDAPSyncDetails",
					new Criteria(Column.getColumn("Ptrx_LDAPSyncDetails", "DETAILS_ID"),
							detailsId, QueryConstants.IN));
			Iterator<Row> itr = dobj.getRows("Ptrx_LDAPSyncDetails");
			while (itr.hasNext()) {
				Row row = itr.next();
				Long scheduleId = row.getLong("SCHEDULE_ID");
				if (scheduleId != null) {
					scheduleIds.put(row.getLong("DETAILS_ID"), scheduleId);
				}
			}
		}
		catch(Exception exce) {
      LOGGER.severe(exce.getMessage(), exce);
		}
		return scheduleIds;
	}

	//Deletes the schedules created for the given LDAP details ids
	public static void bulkDeleteDetailsSchedules(Long ldapId,Long[] detailsId)
	{
			// Only details ids that currently have a schedule id contribute, so an empty map sends
			// an empty list to the scheduler.
			Map<Long,Long> scheduleIds = getScheduleIds(detailsId);
			PasstrixAPIFactory.getSchedulerAPI().deleteScheduleBySchIds(new ArrayList<Long>(scheduleIds.values()), false, 8);

	}
	
	/**
	 * Reverse lookup from a schedule id to its LDAP_ID, DETAILS_ID and a SCHEDULETYPE flag. The
	 * flag is 1 for "Once" and 0 for any other or null type. No matching row or an exception
	 * leaves the map empty, so callers should check for the keys.
	 */
	public static Map<String,Long> getLdapAndDetailsIdFromSchedule(Long scheduleId)
	{
		Map<String,Long> returnData = new HashMap<String,Long>();
		Long isScheduleTypeOnce = 0L;
		try {
			DataObject dobj = PersistenceHandler.getObjects("Ptrx_LDAPSyncDetails",
					new Criteria(Column.getColumn("Ptrx_LDAPSyncDetails", "SCHEDULE_ID"),
							scheduleId, QueryConstants.EQUAL));
			Row row = dobj.getRow("Ptrx_LDAPSyncDetails");
			if (row != null) {
				returnData.put("LDAP_ID",row.getLong("LDAP_ID"));
				returnData.put("DETAILS_ID",row.getLong("DETAILS_ID"));
				// The type is stored as a Long flag rather than the string so it fits the
				// Map<String, Long> return type.
				if(row.get("SCHEDULETYPE") != null && "Once".equals(row.get("SCHEDULETYPE"))) {
					isScheduleTypeOnce = 1L;
				}
				returnData.put("SCHEDULETYPE", isScheduleTypeOnce);
				
			}
		}
		catch(Exception exce) {
      LOGGER.severe(exce.getMessage(), exce);
		}
		return returnData;
	}

}
