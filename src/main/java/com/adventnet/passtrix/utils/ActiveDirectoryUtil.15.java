package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.passwordpolicy.PasswordPolicyUtil;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.Map;

/**
 * Active Directory helper methods, including updating an existing directory sync schedule
 * for an OU or group, applying changed settings, renaming the related user or resource group,
 * and recording the resulting audit entries.
 */
public class ActiveDirectoryUtil{
	
    
	/*
	 * ---------------------------------------------------------
	 *  Public Methods
	 * ---------------------------------------------------------
	 */

	public static String updateScheduleDetail(Long domainId, String adsPath, String dispName, Long nDay, Long nHour, boolean isFromOU, long importType, String ipAddress, Long groupId, Long scheduleId, Long roleId,  Long languageId , long passwdPolicyId) throws Exception {
		// Applies edited sync settings for one AD OU or group import, renames the linked user or
		// resource group, and writes one schedule-modified audit per accepted call.
		DataObject dob = null;
		Criteria cr = null;
		long nMin = 0;
		int changesCount = 0;
		// Language changes are stored and audited only while this flag is set; when it is clear,
		// the old LANGUAGEID stays in the row.
		Boolean isLanguageAllowed = I18NUtil.isLanguageAllowed;
		String table = "Ptrx_ActiveDirectoryGroupSyncDetails";
		String createdBy = null;
		String scheduleName = null;
		String grpName = "";
		String errorMsg = "Failure";
		String auditDetails = "";
		long days =0L;
		long hours =0L;
		// createdBy goes into every audit entry written below; calls made without a login are
		// recorded as "System".
		if(PasstrixliteUtil.isCredentialAvailable()) {
			createdBy = PasstrixliteUtil.getLoginName();
		}else {
			createdBy = "System";
		}
		// Out-of-range input changes nothing and returns "Failure"; a null nDay or nHour throws
		// when unboxed.
		if(nDay < 8L && nHour < 24L){
			String domainName = null;
			cr = new Criteria(new Column("ActiveDirectoryInfo", "AD_ID"), domainId, 0);
			dob = PersistenceHandler.getObjects("ActiveDirectoryInfo", cr);
			if(dob.containsTable("ActiveDirectoryInfo"))
			{
				domainName = (String)dob.getFirstValue("ActiveDirectoryInfo", "DEFAULTDOMAIN");
			}
			// This starts as the old schedule's name and is replaced with the new schedule's name
			// only when the sync row is rewritten; the instance id further down is looked up from
			// whichever name is current.
			scheduleName = PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByInstanceId(scheduleId);
			if(isFromOU){
				table = "Ptrx_ActiveDirectoryOUSyncDetails";
				Long schId = 0L;
				Long userId = 0L;
				Long oldRoleId = 0L;
				Long oldLangId = 0L;
				Long policyId = 0L;
				Long oldPasswdPolicy = 0L;
				String resourceGroupPolicyId = null;
				//check differences
				cr = new Criteria(new Column(table, "DOMAIN_ID"), domainId, 0);
				cr = cr.and(new Column(table, "IMPORTTYPE"), importType, 0);
				cr = cr.and(new Column(table, "GROUP_ID"), groupId, 0);

				dob = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails", cr);
				dob = PersistenceHandler.getObjects(table, cr);
				if(dob.containsTable(table))
				{
					userId = ((Long)dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "USERID")).longValue();
					String groupName = (String)dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "ADSPATH");
					hours = (Long)dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "HOURS");
					days = (Long)dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "DAYS");
					// Registers the schedule for the new interval; comparing its id with
					// scheduleId below is how a schedule change is detected.
					schId = ADSyncDetails.addSyncSchedule(nDay, nHour, nMin, domainId, domainName, userId, importType, groupId, "OU", groupName,true);
					// importType 0 imports users and anything else imports resources; only the
					// fields for that type are read, and the other old values stay 0.
					if(importType == 0L){
						oldRoleId = ((Long)dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "ROLEID")).longValue();
						oldLangId = ((Long)dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "LANGUAGEID")).longValue();
					}
					else{
						oldPasswdPolicy = ((Long)dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "PASSWDRULEID")).longValue();
					}
					// Any difference in schedule, role, language or policy rewrites the whole sync
					// row, including days, hours and the schedule id.
					if(schId != scheduleId || oldRoleId != roleId || oldLangId!= languageId ||( oldPasswdPolicy != passwdPolicyId)){
						Row row = dob.getFirstRow(table);
						row.set("DAYS",nDay);
						row.set("HOURS", nHour);
						row.set("MINS", nMin);
						row.set("SCHEDULE_ID", schId);
						// Minutes are always 0 here, so nDay=1, nHour=2 gives 1440+120 = 1560; the
						// largest allowed input (7 days, 23 hours) gives 11460.
						long syncIntervalInMins = nDay*24L*60L + nHour*60L + nMin;
						ScheduleUtil.updateScheduleIntervalTime(schId, syncIntervalInMins);
						auditDetails = groupName + " "+ I18NUtil.getMsg("java.edit.schedule.changes.done");
						if(importType == 0){ //Import Users
							// ROLEID is always rewritten for user imports, but an audit line is
							// added only when the role really changed.
							row.set("ROLEID", roleId);
							if(oldRoleId != roleId){
								changesCount++;
								String oldRole = RoleUtil.getUserRoleDisplayName(oldRoleId);
								String newRole = RoleUtil.getUserRoleDisplayName(roleId);
								auditDetails = auditDetails +" - "+I18NUtil.getMsg("java.PersistenceHandler.Role_updated_from_oldRole_to", new String[] { oldRole, newRole });
							}
							if(isLanguageAllowed && (oldLangId != languageId)){
								changesCount++;
								row.set("LANGUAGEID", languageId);
								Map<Long, String[]> oldLangMap = I18NUtil.getLanguageAndCountryCode(oldLangId);
								String oldLangDetails[] = oldLangMap.get(oldLangId);
								Map<Long, String[]> newLangMap = I18NUtil.getLanguageAndCountryCode(languageId);
								String newLangDetails[] = newLangMap.get(languageId);
								String oldLang = I18NUtil.getLanguage(oldLangDetails[0]);
								String newLang = I18NUtil.getLanguage(newLangDetails[0]);
								auditDetails = auditDetails +" - "+I18NUtil.getMsg("java.I18NUtil.Language_modified_to", new String[] { oldLang, newLang });
							}
						}
						else{  // import Resources
							// The sync row always takes the requested policy, but the resource
							// group's own policy is written and audited only when it differs.
							row.set("PASSWDRULEID", new Long(passwdPolicyId));
							Criteria cr1 = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groupId, 0);
							DataObject dob1 =  PersistenceHandler.getObjects("Ptrx_ResourceGroup", cr1);
							if(dob1 .containsTable("Ptrx_ResourceGroup"))
							{
								policyId = ((Long)dob1.getFirstValue("Ptrx_ResourceGroup", "PASSWDRULEID")).longValue();
							}
							if(policyId != passwdPolicyId )
							{
								changesCount++;
								Row row1 = dob1.getFirstRow("Ptrx_ResourceGroup");
								row1.set("PASSWDRULEID" , new Long(passwdPolicyId) );
								dob1.updateRow(row1);
								PersistenceHandler.persistence.update(dob1);
								Map<Long, String> passwordPolicies = PasswordPolicyUtil.getPasswordPolicyNames();
								String oldPolicy = passwordPolicies.get(policyId);
								String newPolicy = passwordPolicies.get(passwdPolicyId);
								auditDetails = auditDetails + " - "+I18NUtil.getMsg("java.passwordPolicy.changed_to", new String[] {oldPolicy, newPolicy});																		
							}
						}

						// Only days and hours are compared, because minutes are never anything but
						// 0 here.
						if(importType == 0){
							if((days != nDay)||(hours != nHour)){
								changesCount++;
								auditDetails =auditDetails + " - "+I18NUtil.getMsg("jsp.ViewScheduleDetails.User_schedule_Time_Modified");
							}
						}
						else {
							if((days != nDay)||(hours != nHour)){
								changesCount++;
								auditDetails =auditDetails + " - "+I18NUtil.getMsg("jsp.ViewScheduleDetails.schedule_Time_Modified");
							}
						}
						dob.updateRow(row);
						PersistenceHandler.persistence.update(dob);
						errorMsg = "Success";
						scheduleName = PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByInstanceId(schId);
						// In the OU branch the schedule display name is looked up, but no
						// time-modified audit is written here, unlike the group branch.
						if(importType==1){
							Long instanceId = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(scheduleName);
							if(instanceId != null){
								ViewScheduleDetails.getResAuditSchDisplayName(instanceId);
							}
						}else{
							Long instanceId = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(scheduleName);
							if(instanceId != null){
								ViewScheduleDetails.getResAuditSchDisplayName(instanceId);
							}
						}

					}
					else{
						// Nothing differed, so the call counts as successful only if the same
						// schedule came back.
						if(schId.equals(scheduleId)){
							errorMsg = "Success";
						}
					}
				}
			}

			else{
				//AD import from groups
				Long schId = 0L;
				Long userId = 0L;
				Long oldRoleId = 0L;
				Long oldLangId = 0L;
				Long policyId = 0L;
				Long oldPasswdPolicy = 0L;
				//check differences
				cr = new Criteria(new Column(table, "DOMAIN_ID"), domainId, 0);
				cr = cr.and(new Column(table, "GROUP_ID"), groupId, 0);
				cr = cr.and(new Column(table, "IMPORTTYPE"), importType, 0);
				dob = PersistenceHandler.getObjects(table, cr);
				if(dob.containsTable(table))
				{
					userId = ((Long)dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "USERID")).longValue();
					String groupName = (String)dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "ADSPATH");
					hours = (Long)dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "HOURS");
					days = (Long)dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "DAYS");
					if(importType == 0){
						oldRoleId = ((Long)dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "ROLEID")).longValue();
						oldLangId = ((Long)dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "LANGUAGEID")).longValue();
					}
					else{
						oldPasswdPolicy = ((Long)dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "PASSWDRULEID")).longValue();
					}
					// In this branch the old role, language and policy are read before the
					// schedule is registered; the comparison below uses the same inputs as the OU
					// branch.
					schId = ADSyncDetails.addSyncSchedule(nDay, nHour, nMin, domainId, domainName, userId, importType, groupId, "GROUP", groupName, true);

					if(schId != scheduleId || oldRoleId != roleId || oldLangId!= languageId || (oldPasswdPolicy != passwdPolicyId)){
						Row row = dob.getFirstRow(table);
						row.set("DAYS", nDay);
						row.set("HOURS", nHour);
						row.set("MINS", nMin);
						row.set("SCHEDULE_ID", schId);
	    				long syncIntervalInMins = nDay*24L*60L + nHour*60L + nMin;
	    				ScheduleUtil.updateScheduleIntervalTime(schId, syncIntervalInMins);
						auditDetails = groupName + " "+ I18NUtil.getMsg("java.edit.schedule.changes.done");
						if(importType == 0){
							row.set("ROLEID", roleId);
							if(oldRoleId != roleId){
								changesCount++;
								String oldRole = RoleUtil.getUserRoleDisplayName(oldRoleId);
								String newRole = RoleUtil.getUserRoleDisplayName(roleId);
								auditDetails = auditDetails +" - "+I18NUtil.getMsg("java.PersistenceHandler.Role_updated_from_oldRole_to", new String[] { oldRole, newRole });
							}
							if(isLanguageAllowed && (oldLangId != languageId)){
								changesCount++;
								row.set("LANGUAGEID", languageId);
								Map<Long, String[]> oldLangMap = I18NUtil.getLanguageAndCountryCode(oldLangId);
								String oldLangDetails[] = oldLangMap.get(oldLangId);
								Map<Long, String[]> newLangMap = I18NUtil.getLanguageAndCountryCode(languageId);
								String newLangDetails[] = newLangMap.get(languageId);
								String oldLang = I18NUtil.getLanguage(oldLangDetails[0]);
								String newLang = I18NUtil.getLanguage(newLangDetails[0]);
								auditDetails = auditDetails +" - "+I18NUtil.getMsg("java.I18NUtil.Language_modified_to", new String[] { oldLang, newLang });
							}
						}
						else{ // Import Resources
							row.set("PASSWDRULEID", new Long(passwdPolicyId));
							Criteria cr1 = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groupId, 0);
							DataObject dob1 =  PersistenceHandler.getObjects("Ptrx_ResourceGroup", cr1);
							if(dob1 .containsTable("Ptrx_ResourceGroup"))
							{
								policyId = ((Long)dob1.getFirstValue("Ptrx_ResourceGroup", "PASSWDRULEID")).longValue();
							}
							if(policyId != passwdPolicyId )
							{
								changesCount++;
								Row row1 = dob1.getFirstRow("Ptrx_ResourceGroup");
								row1.set("PASSWDRULEID" , new Long(passwdPolicyId) );
								dob1.updateRow(row1);
								PersistenceHandler.persistence.update(dob1);
								Map<Long, String> passwordPolicies = PasswordPolicyUtil.getPasswordPolicyNames();
								String oldPolicy = passwordPolicies.get(policyId);
								String newPolicy = passwordPolicies.get(passwdPolicyId);
								auditDetails = auditDetails + " - "+I18NUtil.getMsg("java.passwordPolicy.changed_to", new String[] {oldPolicy, newPolicy});																		
							}
						}
						if(importType == 0){
							if((days != nDay)||(hours != nHour)){
								changesCount++;
								auditDetails =auditDetails + " - "+I18NUtil.getMsg("jsp.ViewScheduleDetails.User_schedule_Time_Modified");
							}
						}
						else {
							if((days != nDay)||(hours != nHour)){
								changesCount++;
								auditDetails =auditDetails + " - "+I18NUtil.getMsg("jsp.ViewScheduleDetails.schedule_Time_Modified");
							}
						}
						dob.updateRow(row);
						PersistenceHandler.persistence.update(dob);
						errorMsg = "Success";
						scheduleName = PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByInstanceId(schId);
						if(importType==1){
							Long instanceId = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(scheduleName);
							String audName = null ;
							if(instanceId != null){
								audName = ViewScheduleDetails.getResAuditSchDisplayName(instanceId);
								// Group imports also write a separate time-modified audit, as a
								// resource audit or a user audit depending on the import type.
								PersistenceHandler.resourceAudit(audName, I18NUtil.getMsg("java.AddAccountAction.NA"), createdBy, ipAddress, AuditConstants.scheduleTimeModified);
							}
						}else{
							Long instanceId = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(scheduleName);
							String audName = null ;
							if(instanceId != null){
								audName = ViewScheduleDetails.getResAuditSchDisplayName(instanceId);
								PersistenceHandler.userAudit(audName, createdBy, ipAddress, AuditConstants.userScheduleTimeModified);
							}
						}

					}
				}
				else if(schId.equals(scheduleId))
				{
					errorMsg = "Success";
				}

			}

			// The instance id is taken from scheduleName, so a rewritten row leads to the new
			// schedule's display name and audit.
			Long instanceId = ScheduleUtil.getTaskInstanceId(scheduleName);
			if(importType == 0){
				cr = new Criteria(new Column("Ptrx_UserGroup", "USERGROUPID"), groupId , 0);//No I18n
				dob  = PersistenceHandler.getObjects("Ptrx_UserGroup", cr);
				if(dob.containsTable("Ptrx_UserGroup")){
					grpName = (String) dob.getFirstValue("Ptrx_UserGroup","GROUPNAME");
					Row r = dob.getFirstRow("Ptrx_UserGroup");
					// The name is written and persisted even when it is unchanged; only an actual
					// rename updates the schedule display name and adds to the audit.
					r.set("GROUPNAME",dispName);
					dob.updateRow(r);
					//audits for usergroup name //No I18n
					if(!grpName.equals(dispName))
					{

						// The display name takes the form "<dispName> - <domainName> <sync
						// label>", for example "Sales - corp " followed by the OU user-sync label.
						String msg = dispName.concat(" - ").concat(domainName).concat(" ");
						if(isFromOU){
							msg = msg.concat(I18NUtil.getMsg("jsp.ad.ou.user.sync"));
						}
						else
						{	
							msg = msg.concat(I18NUtil.getMsg("jsp.ad.group.user.sync"));
						}
						ViewScheduleDetails.updateScheduleDisplayName(instanceId, msg , 205, false, domainName , true);														

						changesCount++;
						auditDetails = auditDetails + " - "+I18NUtil.getMsg("java.EditUserGroup.Groupname_modified_successfully" , new String[] {grpName, dispName});															
					}
				}
				PersistenceHandler.persistence.update(dob);
				errorMsg = "Success";
			}
			else{
				cr = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groupId , 0);//No I18n
				dob = PersistenceHandler.getObjects("Ptrx_ResourceGroup", cr);
				if(dob.containsTable("Ptrx_ResourceGroup")){
					grpName = (String) dob.getFirstValue("Ptrx_ResourceGroup","GROUPNAME");
					Row r = dob.getFirstRow("Ptrx_ResourceGroup");
					r.set("GROUPNAME",dispName);
					dob.updateRow(r);
					//audits for ResourceGroup name //No I18n
					if(!grpName.equals(dispName))
					{

						String msg = dispName.concat(" - ").concat(domainName).concat(" ");
						if(isFromOU){
							msg = msg.concat(I18NUtil.getMsg("jsp.ad.ou.resource.sync"));
						}
						else
						{	
							msg = msg.concat(I18NUtil.getMsg("jsp.ad.group.resource.sync"));
						}
						ViewScheduleDetails.updateScheduleDisplayName(instanceId, msg , 205, false, domainName, true);
						changesCount++;
						auditDetails = auditDetails + " - "+I18NUtil.getMsg("java.EditUserGroup.Resourcename_modified_successfully", new String[] {grpName, dispName});															
					}
				}
				PersistenceHandler.persistence.update(dob);
				errorMsg = "Success";
			}
			// addSyncSchedule may hand back a different schedule; the old scheduleId is deleted
			// only when no OU or group sync row still points at it.
			Criteria crit = new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "SCHEDULE_ID"), scheduleId, 0);
			dob = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails", crit);
			if(!dob.containsTable("Ptrx_ActiveDirectoryOUSyncDetails")){
				crit = new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "SCHEDULE_ID"), scheduleId, 0);
				dob = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails", crit);
				if(!dob.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails")){
					PasstrixAPIFactory.getSchedulerAPI().deleteScheduleByInstanceID(scheduleId, false);
				}
			}
			// changesCount covers role, language, policy, time and rename changes; with none, the
			// same audit is written with the no-data-change message instead of the details.
			String audName = ViewScheduleDetails.getResAuditSchDisplayName(instanceId);
			if(changesCount>0){
				PersistenceHandler.resourceAudit(audName, I18NUtil.getMsg("java.AddAccountAction.NA"), createdBy, ipAddress, AuditConstants.scheduleModified, auditDetails);

			}
			else{
				String audit = I18NUtil.getMsg("java.integrations.general.No_Data_Change");
				PersistenceHandler.resourceAudit(audName, I18NUtil.getMsg("java.AddAccountAction.NA"), createdBy, ipAddress, AuditConstants.scheduleModified, audit);
			}
		}
		else{
			errorMsg = "Failure";
		}
		// Once the interval check passes, both rename branches set "Success", so "Failure" comes
		// back only when nDay is 8 or more or nHour is 24 or more; other failures surface as
		// exceptions.
		return errorMsg;

	}

	
}
