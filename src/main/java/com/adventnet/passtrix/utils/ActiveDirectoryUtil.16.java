package com.adventnet.passtrix.utils;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.passwordpolicy.PasswordPolicyUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class ActiveDirectoryUtil
{

    /**
     * Applies one set of edits to several OU or group sync entries. domainId, adsPath, isFromOU,
     * importType and groupId are parallel arrays read at the same index, so each must be at least
     * as long as domainId. A zero roleId, languageId, passwdPolicy or changeOwnerUserId leaves
     * that setting as stored. domainId entries must parse as longs.
     */
    public static void editSyncSchedules(String[] domainId,String[] adsPath,String[] isFromOU,long[] importType,long[] groupId,long days,long hours,String ipAddress,long roleId,long languageId,long passwdPolicy,long changeOwnerUserId,boolean isTFAEnabled) throws Exception {
    	// Minutes are not editable here, so every schedule is written with 0 minutes.
    	long mins=0;
    	int j;
    	Boolean isLanguageAllowed=(Boolean)I18NUtil.isLanguageAllowed;
    	int changesCount = 0;
    	Boolean isTFAEnabledGobally = TwoFactorAuthUtils.isTwoFactorEnabledGlobaly();
    	String createdBy = null;
    	Map<Long, String[]> users = PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("ActiveDirectory_Sync").roleName,true);
        Map<Long, String[]> resources = PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("ActiveDirectory_Resource_Sync").roleName,true);
        Long userId=Long.valueOf(0);

        // Audit entries name the logged-in user when a credential is available, otherwise
        // "System".
        if(PasstrixliteUtil.isCredentialAvailable()){
        	createdBy=PasstrixliteUtil.getLoginName();
        }
        else{
        	createdBy="System";
        }

        for( j=0;j<domainId.length;j++){

        	String auditDetails = "";
        	String scheduleType = "";
        	String groupName="";
        	String table="Ptrx_ActiveDirectoryGroupSyncDetails";
        	String domainName = "";
        	Long policyId=0L;

        	// "true".equals also accepts null. Any other value, including null, selects the group
        	// sync table.
        	if("true".equals(isFromOU[j])){
        		table="Ptrx_ActiveDirectoryOUSyncDetails";
        		Column column= new Column("ActiveDirectoryInfo", "AD_ID");
        		Criteria cr= new Criteria(column, domainId[j], 0);
        		DataObject dob = PersistenceHandler.getObjects("ActiveDirectoryInfo", cr);
        		if(dob.containsTable("ActiveDirectoryInfo"))
        		{
        			domainName = (String)dob.getFirstValue("ActiveDirectoryInfo","DEFAULTDOMAIN");
        		}
        		cr= new Criteria(new Column(table, "DOMAIN_ID"), domainId[j], 0);
        		cr=cr.and(new Column(table, "ADSPATH"), adsPath[j], 0);
        		cr=cr.and(new Column(table, "IMPORTTYPE"), importType[j], 0);
        		cr=cr.and(new Column(table, "GROUP_ID"), groupId[j], 0);
        		dob=PersistenceHandler.getObjects(table,cr);
        		// When no sync entry matches, nothing is written and groupName stays empty, but an
        		// audit entry is still recorded below.
        		if(dob.containsTable(table)){
        			userId=((Long)dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "USERID")).longValue();
        			groupName=(String)dob.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "ADSPATH");
        			// addSyncSchedule receives the owner read from the existing row. An allowed
        			// owner change is applied afterwards through updateScheduleOwner.
        			Long schdId=ADSyncDetails.addSyncSchedule(days,hours,mins,Long.valueOf(domainId[j]),domainName,userId,importType[j],groupId[j],"OU",groupName,true);
        			Row row=dob.getFirstRow(table);
        			auditDetails = groupName +" "+ I18NUtil.getMsg("java.edit.schedule.changes.done");
        			// An owner change is applied only if the new owner holds the feature role for
        			// the sync kind. User sync (import type 0) needs ActiveDirectory_Sync, and any
        			// other import type needs ActiveDirectory_Resource_Sync. Otherwise the owner
        			// stays and the audit records the denial.
        			if(changeOwnerUserId != 0l) {
        				if (importType[j] == 0) {
        					if (users.containsKey(changeOwnerUserId)) {
        						changesCount++;
        						row.set("USERID", changeOwnerUserId);
        						updateScheduleOwner(schdId,changeOwnerUserId,groupId[j]);
        						String userName=PMPUtils.getUserName(changeOwnerUserId);
        						auditDetails += " - "+I18NUtil.getMsg("java.ChangeOwner.Ownership_changed_to",new String[]{userName});
        					} else {
        						auditDetails += " - "+I18NUtil.getMsg("java.AuditConstants.Access_Forbidden");
        					}
        				} else {
        					if (resources.containsKey(changeOwnerUserId)) {
        						changesCount++;
        						row.set("USERID", changeOwnerUserId);
        						updateScheduleOwner(schdId,changeOwnerUserId,groupId[j]);
        						String userName=PMPUtils.getUserName(changeOwnerUserId);
        						auditDetails += " - "+I18NUtil.getMsg("java.ChangeOwner.Ownership_changed_to",new String[]{userName});
        					} else {
        						auditDetails += " - "+I18NUtil.getMsg("java.AuditConstants.Access_Forbidden");
        					}
        				}
        			}
        			if(importType[j]== 0){
        				scheduleType = I18NUserUtil.getMsg("jsp.ad.ou.user.sync");
        				if(roleId != 0l){
        					changesCount++;
        					row.set("ROLEID", roleId);
        					String newRole = RoleUtil.getUserRoleDisplayName(roleId);
        					auditDetails +=" - "+ I18NUtil.getMsg("java.Edit.AD.Role_Changed_to",new String[]{newRole});
        				}
        				if(isLanguageAllowed){
        					if(languageId != 0l){
        						changesCount++;
        						row.set("LANGUAGEID", languageId);
        						// languageId is looked up in the returned map, and the first
        						// element of its entry is the language code passed to getLanguage.
        						Map<Long, String[]> newLangMap = I18NUtil.getLanguageAndCountryCode(languageId);
        						String[] newLangDetails = newLangMap.get(languageId);
        						String newLang = I18NUtil.getLanguage(newLangDetails[0]);
        						auditDetails += " - "+I18NUtil.getMsg("java.bulk.edit.change.language_to", new String[] { newLang });
        					}
        				}
        				// When two-factor is enabled globally, the flag is written and counted as
        				// a change on every edit, even if the stored value already matches.
        				if(isTFAEnabledGobally){
        					String enableAudit = null;
        					row.set("ISTFAENABLED", isTFAEnabled);
        					if(isTFAEnabled){
        						changesCount++;
        						enableAudit = I18NUtil.getMsg("java.AuditConstants.Twofactor_Authentication_Enabled");
        					}else{
        						changesCount++;
        						enableAudit = I18NUtil.getMsg("java.AuditConstants.Twofactor_Authentication_Disabled");
        					}
        					auditDetails += " - "+enableAudit;
        				}
        			} else {
        				scheduleType = I18NUserUtil.getMsg("jsp.ad.ou.resource.sync");
        				// The sync row always takes the new policy. The resource group is updated,
        				// and the change counted, only when its stored policy differs.
        				if(passwdPolicy != 0){
        					row.set("PASSWDRULEID",passwdPolicy);
        					Criteria cr1= new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groupId[j], 0);
        					DataObject dob1=PersistenceHandler.getObjects("Ptrx_ResourceGroup",cr1);
        					if(dob1.containsTable("Ptrx_ResourceGroup")) {
        						policyId = (Long)dob1.getFirstValue("Ptrx_ResourceGroup", "PASSWDRULEID");
        					}
        					// policyId is a Long and passwdPolicy a long, so this compares their
        					// values after unboxing.
        					if(policyId != passwdPolicy){
        						changesCount++;
        						Row row1=dob1.getFirstRow("Ptrx_ResourceGroup");
        						row1.set("PASSWDRULEID",passwdPolicy);
        						dob1.updateRow(row1);
        						PersistenceHandler.persistence.update(dob1);
        						Map<Long, String> passwordPolicies = PasswordPolicyUtil.getPasswordPolicyNames();
        						String newPolicy = passwordPolicies.get(passwdPolicy);
        						auditDetails += " - "+I18NUtil.getMsg("java.bulk.edit.policy.changed_to",new String[] {newPolicy});
        					}
        				}
        			}
        			// A day count from 1 to 7, or an hour count from 1 to 23, rewrites all four
        			// schedule columns. Other values leave the stored DAYS, HOURS and SCHEDULE_ID
        			// unchanged. The two checks count separately, so days 2 with hours 5 adds 2 to
        			// changesCount.
        			if(days != 0 && days <8){
        				changesCount++;
        				row.set("DAYS",days);
        				row.set("HOURS",hours);
        				row.set("MINS",mins);
        				row.set("SCHEDULE_ID",schdId);
        			}
        			if((hours != 0) && hours <24) {
        				changesCount++;
        				row.set("DAYS",days);
        				row.set("HOURS",hours);
        				row.set("MINS",mins);
        				row.set("SCHEDULE_ID",schdId);
        			}
        			if (importType[j] == 1 && (days != 0 || hours != 0)) {
        				auditDetails += " - "+ I18NUtil.getMsg("jsp.ViewScheduleDetails.schedule_Time_Modified");
        			}
        			if(importType[j] == 0 && (days != 0 || hours != 0)) {
        				auditDetails += " - "+ I18NUtil.getMsg("jsp.ViewScheduleDetails.User_schedule_Time_Modified");
        			}
        			// The row is saved before the reference check below, so a SCHEDULE_ID written
        			// above already counts as a reference to schdId.
        			dob.updateRow(row);
        			PersistenceHandler.persistence.update(dob);
        			// Drop the schedule when no OU or group sync entry refers to it any more
        			Criteria crit= new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "SCHEDULE_ID"), schdId, 0);
        			dob=PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails",crit);
        			if(!dob.containsTable("Ptrx_ActiveDirectoryOUSyncDetails")) {
        				crit= new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "SCHEDULE_ID"), schdId, 0);
        				dob=PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails",crit);
        				if(!dob.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails")) {
        					PasstrixAPIFactory.getSchedulerAPI().deleteScheduleByInstanceID(schdId, false);
        				}
        			}
        		}
        		String scheduleDisplayName = groupName +" - "+ domainName +" ";
        		if(changesCount>0) {
        			PersistenceHandler.resourceAudit(scheduleDisplayName,I18NUtil.getMsg("java.AddAccountAction.NA"),createdBy,ipAddress,AuditConstants.scheduleModified,auditDetails);
        		}else {
        			String audit = groupName + " - "+ I18NUtil.getMsg("java.integrations.general.No_Data_Change");
        			PersistenceHandler.resourceAudit(scheduleDisplayName,I18NUtil.getMsg("java.AddAccountAction.NA"),createdBy,ipAddress,AuditConstants.scheduleModified,audit);
        		}
        	}
        	else{
        		// Same steps as the OU branch, run against the group sync table with the group
        		// schedule labels.
        		Column column= new Column("ActiveDirectoryInfo", "AD_ID");
        		Criteria cr= new Criteria(column, domainId[j], 0);
        		DataObject dob = PersistenceHandler.getObjects("ActiveDirectoryInfo", cr);
        		if(dob.containsTable("ActiveDirectoryInfo"))
        		{
        			domainName = (String)dob.getFirstValue("ActiveDirectoryInfo","DEFAULTDOMAIN");
        		}
        		cr= new Criteria(new Column(table, "DOMAIN_ID"), domainId[j], 0);
        		cr=cr.and(new Column(table, "ADSPATH"), adsPath[j], 0);
        		cr=cr.and(new Column(table, "IMPORTTYPE"), importType[j], 0);
        		cr=cr.and(new Column(table, "GROUP_ID"), groupId[j], 0);
        		dob=PersistenceHandler.getObjects(table,cr);
        		if(dob.containsTable(table)){
        			userId=((Long)dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "USERID")).longValue();
        			groupName=(String)dob.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "ADSPATH");
        			Long schdId=ADSyncDetails.addSyncSchedule(days,hours,mins,Long.valueOf(domainId[j]),domainName,userId,importType[j],groupId[j],"GROUP",groupName,true);
        			Row row=dob.getFirstRow(table);
        			auditDetails = groupName +" "+ I18NUtil.getMsg("java.edit.schedule.changes.done");
        			if(changeOwnerUserId != 0l) {
        				if (importType[j] == 0) {
        					if (users.containsKey(changeOwnerUserId)) {
        						changesCount++;
        						row.set("USERID", changeOwnerUserId);
        						updateScheduleOwner(schdId,changeOwnerUserId,groupId[j]);
        						String userName=PMPUtils.getUserName(changeOwnerUserId);
        						auditDetails += " - "+I18NUtil.getMsg("java.ChangeOwner.Ownership_changed_to",new String[]{userName});
        					} else {
        						auditDetails += " - "+I18NUtil.getMsg("java.AuditConstants.Access_Forbidden");
        					}
        				} else {
        					if (resources.containsKey(changeOwnerUserId)) {
        						changesCount++;
        						row.set("USERID", changeOwnerUserId);
        						updateScheduleOwner(schdId,changeOwnerUserId,groupId[j]);
        						String userName=PMPUtils.getUserName(changeOwnerUserId);
        						auditDetails += " - "+I18NUtil.getMsg("java.ChangeOwner.Ownership_changed_to",new String[]{userName});
        					} else {
        						auditDetails += " - "+I18NUtil.getMsg("java.AuditConstants.Access_Forbidden");
        					}
        				}
        			}
        			if(importType[j]== 0){
        				scheduleType = I18NUserUtil.getMsg("jsp.ad.group.user.sync");
        				if(roleId != 0l){
        					changesCount++;
        					row.set("ROLEID", roleId);
        					String newRole = RoleUtil.getUserRoleDisplayName(roleId);
        					auditDetails +=" - "+ I18NUtil.getMsg("java.Edit.AD.Role_Changed_to",new String[]{newRole});
        				}
        				if(isLanguageAllowed){
        					if(languageId != 0l){
        						changesCount++;
        						row.set("LANGUAGEID", languageId);
        						Map<Long, String[]> newLangMap = I18NUtil.getLanguageAndCountryCode(languageId);
        						String[] newLangDetails = newLangMap.get(languageId);
        						String newLang = I18NUtil.getLanguage(newLangDetails[0]);
        						auditDetails += " - "+I18NUtil.getMsg("java.bulk.edit.change.language_to", new String[] { newLang });
        					}
        				}
        				if(isTFAEnabledGobally){
        					row.set("ISTFAENABLED", isTFAEnabled);
        					String enableAudit = null;
        					if(isTFAEnabled){
        						changesCount++;
        						enableAudit = I18NUtil.getMsg("java.AuditConstants.Twofactor_Authentication_Enabled");
        					}else{
        						changesCount++;
        						enableAudit = I18NUtil.getMsg("java.AuditConstants.Twofactor_Authentication_Disabled");
        					}
        					auditDetails += " - "+enableAudit;
        				}
        			} else{
        				scheduleType = I18NUserUtil.getMsg("jsp.ad.group.resource.sync");
        				if(passwdPolicy != 0){
        					row.set("PASSWDRULEID",passwdPolicy);
        					Criteria cr1= new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groupId[j], 0);
        					DataObject dob1=PersistenceHandler.getObjects("Ptrx_ResourceGroup",cr1);
        					if(dob1.containsTable("Ptrx_ResourceGroup")) {
        						policyId = (Long)dob1.getFirstValue("Ptrx_ResourceGroup", "PASSWDRULEID");
        					}
        					if(policyId != passwdPolicy){
        						changesCount++;

        						Row row1=dob1.getFirstRow("Ptrx_ResourceGroup");
        						row1.set("PASSWDRULEID",passwdPolicy);
        						dob1.updateRow(row1);
        						PersistenceHandler.persistence.update(dob1);
        						Map<Long, String> passwordPolicies = PasswordPolicyUtil.getPasswordPolicyNames();
        						String newPolicy = passwordPolicies.get(passwdPolicy);
        						auditDetails +=" - "+ I18NUtil.getMsg("java.bulk.edit.policy.changed_to",new String[] {newPolicy});
        					}
        				}
        			}
        			if(days != 0 && days <8){
        				changesCount++;
        				row.set("DAYS",days);
        				row.set("HOURS",hours);
        				row.set("MINS",mins);
        				row.set("SCHEDULE_ID",schdId);
        			}
        			if((hours != 0) && hours <24) {
        				changesCount++;
        				row.set("DAYS",days);
        				row.set("HOURS",hours);
        				row.set("MINS",mins);
        				row.set("SCHEDULE_ID",schdId);
        			}
        			if (importType[j] == 1 && (days != 0 || hours != 0)) {
        				auditDetails += " - "+ I18NUtil.getMsg("jsp.ViewScheduleDetails.schedule_Time_Modified");
        			}
        			if(importType[j] == 0 && (days != 0 || hours != 0)) {
        				auditDetails += " - "+ I18NUtil.getMsg("jsp.ViewScheduleDetails.User_schedule_Time_Modified");
        			}
        			dob.updateRow(row);
        			PersistenceHandler.persistence.update(dob);
        			// Drop the schedule when no OU or group sync entry refers to it any more
        			Criteria crit= new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "SCHEDULE_ID"), schdId, 0);
        			dob=PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails",crit);
        			if(!dob.containsTable("Ptrx_ActiveDirectoryOUSyncDetails")) {
        				crit= new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "SCHEDULE_ID"), schdId, 0);
        				dob=PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails",crit);
        				if(!dob.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails")) {
        					PasstrixAPIFactory.getSchedulerAPI().deleteScheduleByInstanceID(schdId, false);
        				}
        			}
        		}
        	}
        	// For example, groupName "Sales" and domainName "example.local" give "Sales -
        	// example.local " followed by the schedule type label.
        	String scheduleDisplayName = groupName.concat(" - ").concat(domainName).concat(" ").concat(scheduleType);

        	if(changesCount>0) {
        		PersistenceHandler.resourceAudit(scheduleDisplayName,I18NUtil.getMsg("java.AddAccountAction.NA"),createdBy,ipAddress,AuditConstants.scheduleModified,auditDetails);
        	}else {
        		String audit = groupName + " - "+ I18NUtil.getMsg("java.integrations.general.No_Data_Change");
        		PersistenceHandler.resourceAudit(scheduleDisplayName,I18NUtil.getMsg("java.AddAccountAction.NA"),createdBy,ipAddress,AuditConstants.scheduleModified,audit);
        	}

        }
    }
   
    /**
     * Removes a domain only when its ActiveDirectoryInfo row exists and no user belongs to it.
     * Otherwise nothing is deleted and no audit is written. The domain's OU and group sync
     * schedules are removed with it, then its OU import details.
     */
    public static void deleteDomain(Long domainId,String ipAddress) throws Exception {
		  String createdBy="";
	      ArrayList<Long> selectedSchdId=new ArrayList<Long>();
		  Column column= new Column("ActiveDirectoryInfo", "AD_ID");
		  Criteria crit= new Criteria(column,domainId, 0);
		  DataObject dob=PersistenceHandler.getObjects("ActiveDirectoryInfo", crit);
		  if(dob.containsTable("ActiveDirectoryInfo") && !PersistenceHandler.isUserExistInDomain(ActiveDirectoryUtil.getDomainName(domainId)))		  
		  {
		    String domainName=(String)dob.getFirstValue("ActiveDirectoryInfo","DEFAULTDOMAIN");
		    Criteria crt= new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "DOMAIN_ID"), domainId, 0);
			dob=PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails", crt);
			   
			if(dob.containsTable("Ptrx_ActiveDirectoryOUSyncDetails"))
			{
				// Schedule IDs are gathered from both sync tables before the domain row is
				// deleted. An ID shared by several entries appears more than once in the list.
				Iterator ir = dob.getRows("Ptrx_ActiveDirectoryOUSyncDetails");
				while(ir.hasNext())
				{
					Row row = (Row)ir.next();
					Long scheduleId=(Long)row.get("SCHEDULE_ID");
			        selectedSchdId.add(scheduleId);
				}	
			}
			
			crt= new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "DOMAIN_ID"), domainId, 0);
			dob=PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails", crt);
			   
			if(dob.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails"))
			{
				Iterator ir = dob.getRows("Ptrx_ActiveDirectoryGroupSyncDetails");
				while(ir.hasNext())
				{
					Row row = (Row)ir.next();
					Long scheduleId=(Long)row.get("SCHEDULE_ID");
			        selectedSchdId.add(scheduleId);
				}	
			}
			// crit still holds the ActiveDirectoryInfo AD_ID criterion built at the start of the
			// method, so this deletes the domain row itself. The schedule IDs have already been
			// read from both sync tables.
			PersistenceHandler.delete(crit);
			
			for(Long schdId : selectedSchdId)
			  {
			    PasstrixAPIFactory.getSchedulerAPI().deleteScheduleByInstanceID(schdId, false);

			  }
		        deleteADOUImportDetails(domainName);
		        if(PasstrixliteUtil.isCredentialAvailable()){
    				createdBy=PasstrixliteUtil.getLoginName();
    			}
                else{
              	  createdBy="System";  
    			 }
		        PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.ActiveDicretoryUtils.Domain_Info_Deleted",new String[] { domainName }),
		        		I18NUtil.getMsg("java.AddAccountAction.NA"),createdBy,ipAddress,AuditConstants.domianDetailsDeleted);
			}
	        
	}
    
}
