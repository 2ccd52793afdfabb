/*
 * Keeps the Active Directory sync tables and the scheduler in step for user and resource imports.
 * syncADdetails resolves each selected AD group or OU to a local user group or resource group,
 * asks addSyncSchedule for a periodic sync schedule (checkSyncSchedule decides whether one can be
 * reused), and inserts or updates one row per group in Ptrx_ActiveDirectoryGroupSyncDetails or
 * Ptrx_ActiveDirectoryOUSyncDetails. Several lookups turn names or schedule ids back into local
 * group names, and update methods relink a sync row to a group id. populateADSyncTables and its
 * four populate helpers copy rows from Ptrx_ADSyncDetails, Ptrx_ADGroupSyncDetails and
 * Ptrx_ADResourceSyncDetails into the two per-group tables. startScheduleAfterPPM swaps a
 * domain-wide schedule for per-group ones. Import details and the org id come from PMPThreadLocal,
 * so callers must set that thread state before calling syncADdetails.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.passtrix.AuditUtils;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;
import com.manageengine.pki.pmp.PKIIntegrationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Holds only static methods and a logger, so there is no instance state; everything shared between
 * calls lives in the database, the scheduler and PMPThreadLocal.
 */
public class ADSyncDetails
{
	private static Logger log = Logger.getLogger(ADSyncDetails.class.getName());

	/**
	 * Writes one sync row per AD group (isGroup with userGrpList) or per OU (selectedOUList), for
	 * user groups or, when isResource is set, resource groups. The interval iday/ihour/imin
	 * becomes each group's schedule interval, and userId is the owner. A row that already exists
	 * is updated and saved at once. New rows are gathered in one DataObject and saved together at
	 * the end. Entries whose local group does not exist yet are skipped without error.
	 */
	public static void syncADdetails(String domainName, boolean isResource, boolean isGroup, Long adID, String[] userGrpList, ArrayList selectedOUList, long iday, long ihour, long imin, long userId,ActiveDirectoryUtil activeDirectoryUtil ) throws Exception
	{
				// The org id is only used to build thread-local keys such as
				// "ImportUsers_<orgId>", so the caller must have stored the import details under
				// the same org before calling.
				String orgId = MSPUtil.getOrgIdFromThreadLocal();
        String table = "Ptrx_ActiveDirectoryOUSyncDetails";

        // These values carry the role, language, 2FA flag and password rule into each row. When
        // setDomainDetails is true nothing reassigns them, so every row gets 0 and false.
        Long sch_id = 0L;
        long roleId = 0L;
        long langId = 0L;
        long passwdRuleId = 0L;
        boolean tfaStatus = false;
        //passing JSON values for roleLang Id
         org.json.JSONArray jsonRoleLangArray = null;
         org.json.JSONArray jsonResourcePolicy = null;
         // Both tables share the columns this method writes, so one table name variable serves
         // both the lookup and the new Row.
         if (isGroup)
         {
            table = "Ptrx_ActiveDirectoryGroupSyncDetails";
         }
         // Import type 0 is the user path and 1 the resource path. It becomes 1 only in the
         // resource branch below, which runs only when the setDomainDetails flag is not true. It
         // also selects the schedule name and which ADSPATH rows match.
         Long importType = new Long(0);

         // Boolean.parseBoolean returns false for a null or absent value, so a missing
         // setDomainDetails variable means the per-group import details are read from the
         // thread-local maps.
         Boolean isFromSaveDomainDetails = Boolean.parseBoolean(PMPThreadLocal.getCustomVariablesElement("setDomainDetails"));

         if(!isFromSaveDomainDetails)
        	 {
        			 if (isResource)
        			 {
            			//To get the Resource group password policies
            			importType = new Long(1);
            			// The map stored under "ImportResource_<orgId>" must exist, and its policy
            			// entry must be a JSON array text. The cast and the toString calls assume
            			// both are present.
            			HashMap<String, Object> getAdImportGrpDetails = (HashMap)PMPThreadLocal.getCustomObjectElement("ImportResource_" + orgId);
            			Object resourceGrpParentNames = getAdImportGrpDetails.get("Resources_Password_policy_" +orgId);
            			// The policy array runs parallel to userGrpList, so element i is the
            			// policy for group i. Both lists must be in the same order and have at
            			// least as many policies as groups.
            			jsonResourcePolicy = new org.json.JSONArray(resourceGrpParentNames.toString());
            		}
                // Comparing the Long with the int literal unboxes it, so this is a numeric test
                // and not a reference check.
                if (importType == 0)
                {
                      //To get the User group role and language details
                      HashMap<String, Object> getAdImportGrpDetails = (HashMap)PMPThreadLocal.getCustomObjectElement("ImportUsers_" + orgId);
                      Object parentNames = getAdImportGrpDetails.get("AD_Import_User_Role_Lang_" +orgId);
                      // Each element i of this array holds roleId, TFAStatus and langId for
                      // userGrpList[i], all as strings. The casts further down need that form.
                      jsonRoleLangArray = new org.json.JSONArray(parentNames.toString());
                }
             }

        // Collects only newly created rows. Existing rows are updated and saved one by one inside
        // the loop, so if an exception is thrown partway, the earlier updates stay saved and none
        // of the batched inserts are.
        DataObject dataObj = PersistenceHandler.getNewDO();
        
        // The group branch needs isGroup and a non-null array. Otherwise the OU branch runs only
        // for a non-empty OU list, and with neither, only the empty DataObject is saved.
        if (isGroup && userGrpList != null)
        {
            int len = userGrpList.length;
            for (int i = 0; i < len; i++)
            {

            	if(!isFromSaveDomainDetails)
            		{
            				 if (importType == 0)
            						{
            							// The (String) casts require the JSON values to have been
            							// stored as strings. A numeric JSON value here would fail
            							// the cast rather than be converted.
            							org.json.JSONObject jsonRoleLangObject = jsonRoleLangArray.getJSONObject(i);
            							roleId = Long.parseLong((String)jsonRoleLangObject.get("roleId"));
            							tfaStatus = Boolean.parseBoolean((String)jsonRoleLangObject.get("TFAStatus"));
            							// When users may not pick a language, the configured
            							// DEFAULTUSERLANGUAGE code is turned into a language id.
            							// The per-group langId is then ignored.
            							if (!I18NUtil.isLanguageAllowed) 
            							{
            								String langCode = PMPUtils.getConfiguration("DEFAULTUSERLANGUAGE");
            								langId = getClientOrgLanguageId(langCode);
            							}
            							else
            								langId = Long.parseLong((String)jsonRoleLangObject.get("langId"));
            							
            						}
            				else
            						{
            							// Despite its key name, passwdRuleName must hold a numeric
            							// rule id, because it is parsed straight into a long.
            							org.json.JSONObject jsonPasswdPolicyObject = jsonResourcePolicy.getJSONObject(i);
            							passwdRuleId = Long.parseLong((String)jsonPasswdPolicyObject.get("passwdRuleName"));
            						}
            			 }
                // Starts as a fresh row for the insert path. It is replaced by the stored row when
                // a matching sync record already exists.
                Row row = new Row(table);
                Long groupId = null;
                // Local groups are named after the upper-cased domain plus a backslash and the AD
                // name. For example, domain "corp" and group "Admins" give "CORP\Admins". The same
                // string is also the ADSPATH key of the sync row.
                String grpName = domainName.toUpperCase() + "\\" + userGrpList[i];

                if (!isResource)
                {
                    // Finds the local user group by that exact name and records its id in
                    // activeDirectoryUtil for auditing. If no group is found, groupId stays null
                    // and the entry is skipped below.
                    Criteria crit = new Criteria(new Column("Ptrx_UserGroup" , "GROUPNAME"),grpName ,0); 
                   	DataObject data = PersistenceHandler.getObjects("Ptrx_UserGroup", crit);
                   	if(data.containsTable("Ptrx_UserGroup"))
                    {
                   		groupId = (Long)(data.getFirstValue("Ptrx_UserGroup" ,"USERGROUPID"));
            			activeDirectoryUtil.setUserGroupIdsForAudit(groupId);
            		}
                }
                else
                {
                	Criteria crit = new Criteria(new Column("Ptrx_ResourceGroup" , "GROUPNAME"),grpName ,0);
                    DataObject data = PersistenceHandler.getObjects("Ptrx_ResourceGroup", crit);
                   	if(data.containsTable("Ptrx_ResourceGroup"))
                    {
                   		groupId = (Long)(data.getFirstValue("Ptrx_ResourceGroup" ,"GROUPID"));
            			activeDirectoryUtil.setResourceGroupIdsForAudit(groupId);
            		}
                }
                // A group that has not been created locally gets neither a schedule nor a sync row
                // in this pass.
                if(groupId != null)
                {
                	// Reuses the schedule already tied to this ADSPATH and import type, or one
                	// named after the domain id and group id. Otherwise it creates a new one when
                	// the interval is non-zero.
                	sch_id = addSyncSchedule(iday,ihour,imin,adID,domainName,userId,importType,groupId,"GROUP",grpName,true);
	                // Domain id, ADSPATH and import type together identify an existing row, and
	                // that decides between update and insert.
	                Criteria cr = new Criteria(new Column(table , "DOMAIN_ID"),adID ,0);
	                cr = cr.and(new Column(table , "ADSPATH") , grpName , 0);
	                cr = cr.and(new Column(table , "IMPORTTYPE") , importType , 0);
	                DataObject syncObj = PersistenceHandler.getObjects(table, cr);
	                 if(syncObj.containsTable(table))
	                 {
	                 	// The update path refreshes the interval, group link, schedule and owner,
	                 	// plus either the role, language and 2FA columns (users) or the password
	                 	// rule (resources). The row is saved immediately for this group.
	                 	row = syncObj.getFirstRow(table);
	                 	row.set("DAYS", iday);
		                row.set("HOURS", ihour);
		                row.set("MINS", imin);
		                row.set("GROUP_ID", groupId);
		                row.set("SCHEDULE_ID", sch_id);
		                row.set("USERID", userId);
		                if (!isResource)
		                {
		                	row.set("ROLEID" , roleId);
		                	row.set("LANGUAGEID" , langId);
		    				row.set("ISTFAENABLED" , tfaStatus);
		                }
		                else
		                {
		                	row.set("PASSWDRULEID",passwdRuleId);
		                }
		                
	                 	syncObj.updateRow(row);
	                 	PersistenceHandler.persistence.update(syncObj);
	                 }
                 	 else
                 	{
                 		// New rows also get the key columns DOMAIN_ID, IMPORTTYPE and ADSPATH,
                 		// which the update path leaves as they were stored.
                 		row.set("DOMAIN_ID", adID);
		                row.set("IMPORTTYPE", importType);
		                row.set("ADSPATH", grpName);
		                row.set("DAYS", iday);
		                row.set("HOURS", ihour);
		                row.set("MINS", 0);
		                row.set("GROUP_ID", groupId);
		                row.set("SCHEDULE_ID", sch_id);
		                row.set("USERID", userId);
		                if (!isResource)
		                {
		                	row.set("ROLEID" , roleId);
		                	row.set("LANGUAGEID" , langId);
		    				row.set("ISTFAENABLED" , tfaStatus);
		                }
		                else
		                {
		                	row.set("PASSWDRULEID",passwdRuleId);
		                }
		                
		                // Adds the row only if the pending batch has no row for the same GROUP_ID
		                // yet. Two AD names that resolve to one local group therefore give a
		                // single new row.
		                cr = new Criteria(new Column(table , "GROUP_ID") , groupId , 0);
		                Row rw = dataObj.getRow("Ptrx_ActiveDirectoryGroupSyncDetails", cr);
		                if (rw == null)
		                {
				            dataObj.addRow(row);
		            	}
                 		 }
                }
            }
        }else if (selectedOUList != null && !selectedOUList.isEmpty())
        {
            // For users, each OU entry is a distinguished name. For resources it is an OU id
            // string, which is later matched against OUID and parsed as a long.
            int iCount = selectedOUList.size();
            String nodeName = null;
            for (int l = 0; l < iCount; l++)
            {
            	if(!isFromSaveDomainDetails)
            	{
            		 if (importType == 0)
            		{
            			// With the direct user OU import flag set, one role, 2FA flag and language
            			// apply to every selected OU and come from thread-local scalars keyed by
            			// org id. Otherwise each OU's own import details are looked up.
            			boolean directUserImport = Boolean.parseBoolean(PMPThreadLocal.getCustomVariablesElement("isDirectUserOUImport_"+ orgId));
									if(directUserImport)
										{
											roleId = Long.parseLong(PMPThreadLocal.getCustomVariablesElement("RoleId_"+orgId));
											tfaStatus = Boolean.parseBoolean(PMPThreadLocal.getCustomVariablesElement("TFAStatus_"+orgId));
											if(!I18NUtil.isLanguageAllowed) 
											{
												String langCode = PMPUtils.getConfiguration("DEFAULTUSERLANGUAGE");
												langId = getClientOrgLanguageId(langCode);
											}
											else
												langId= Long.parseLong(PMPThreadLocal.getCustomVariablesElement("LangId_"+orgId));
										}
									else
										{
											HashMap<String, String> rolelangMap = new HashMap<String, String>();
											// Turns the distinguished name into a node name, looks
											// up the OU id by that name, and reads the role, 2FA
											// and language stored for that OU under the getRoleId,
											// getTFAStatus and getLangId keys.
											nodeName = ActiveDirectoryUtil.getNodeName(false, domainName, (String)selectedOUList.get(l), true, true, true);
											String OuId = ActiveDirectoryUtil.getOuIdForGivenGrpName(nodeName,false);
											rolelangMap = ActiveDirectoryUtil.getUserImportDetails(OuId,false);
											roleId = Long.parseLong(rolelangMap.get("getRoleId"));
											tfaStatus = Boolean.parseBoolean(rolelangMap.get("getTFAStatus"));
											if(!I18NUtil.isLanguageAllowed) 
											{
												String langCode = PMPUtils.getConfiguration("DEFAULTUSERLANGUAGE");
												langId = getClientOrgLanguageId(langCode);
											}
											else
												langId = Long.parseLong(rolelangMap.get("getLangId"));
										}
            				}
            			else
            				{
            					// A direct resource OU import applies one password policy, read
            					// from the thread, to all OUs. Otherwise the rule is looked up per
            					// OU id through getUserImportDetails with the resource flag.
            					boolean directResOUImport = Boolean.parseBoolean(PMPThreadLocal.getCustomVariablesElement("isDirectResourceOUImport_"+ orgId));
            					if (directResOUImport)
            						{
            							passwdRuleId = Long.parseLong(PMPThreadLocal.getCustomVariablesElement("PasswordPolicy_"+orgId));
            						}
            					else
            						{
            							HashMap<String, String> ruleMap = new HashMap<String, String>();
            							ruleMap = ActiveDirectoryUtil.getUserImportDetails(selectedOUList.get(l).toString(),true);
            				            passwdRuleId = Long.parseLong(ruleMap.get("getRuleName"));
            				        }
            				}
            }
                Row row = new Row(table);
                String grpName = null;
                Long groupId = null;
                if (!isResource)
                {
															// Builds a backslash path from the OU= and CN= parts
															// of the DN, innermost part last. For example,
															// "OU=Sales,OU=East,DC=corp,DC=com" first gives
															// "Sales\" and then "East\Sales\", and the loop
															// stops at the DC parts.
															String tempStr = (String)selectedOUList.get(l);
					            String ou = "";
					            String matchStr = null;
					            int ouIndex;
					            // Collect the OU/CN names of the distinguished name into a backslash-separated path
					            while(tempStr.contains("OU=") || tempStr.contains("CN="))
					            		{
					            				// On each pass an OU= anywhere in the rest is taken
					            				// before any CN=. Each taken part must be followed
					            				// by a comma, because the comma position marks the
					            				// end of the name.
					            				matchStr = tempStr.contains("OU=") ? "OU=" : "CN=";
					                  ouIndex = tempStr.indexOf(matchStr);
					                  ou = tempStr.substring(ouIndex+ 3 , tempStr.indexOf(",", ouIndex)) + "\\" + ou;
					                  tempStr = tempStr.substring(tempStr.indexOf(",", ouIndex)+1 , tempStr.length());
					            		}
					             // Drops the trailing backslash, so "East\Sales\" becomes
					             // "East\Sales". An empty result, when there is no OU or CN part,
					             // stays empty.
					             final String adsPath = (ou.length()>0) ? ou.substring(0, ou.length()-1) : ou;
					             // A backslash in the built path means at least two levels. Only
					             // then is the DN escaped with ClientUtil.escapeChars before
					             // matching ADSPATH with comparator 2. A single level matches the
					             // raw DN.
					             if(adsPath.contains("\\"))
					             		{
					             			Criteria crit = new Criteria(new Column("Ptrx_ADOUImportDetails", "ADSPATH"), ClientUtil.escapeChars((String)selectedOUList.get(l), "\\"), 2);
					                  Criteria cr = crit.and(new Criteria(new Column("Ptrx_ADOUImportDetails", "DOMAINNAME"), domainName, 0));
					             			DataObject data = PersistenceHandler.getObjects("Ptrx_ADOUImportDetails", cr);
					             			if(data.containsTable("Ptrx_ADOUImportDetails"))
					             		 	grpName = (String)data.getFirstValue("Ptrx_ADOUImportDetails", "GROUPNAME");
					             		}
					             else
					             		{
					             			Criteria crit = new Criteria(new Column("Ptrx_ADOUImportDetails", "ADSPATH"), selectedOUList.get(l), 2);
					                  Criteria cr = crit.and(new Criteria(new Column("Ptrx_ADOUImportDetails", "DOMAINNAME"), domainName, 0));
					             			DataObject data = PersistenceHandler.getObjects("Ptrx_ADOUImportDetails", cr);
					             			if(data.containsTable("Ptrx_ADOUImportDetails"))
					        		 	 	grpName = (String)data.getFirstValue("Ptrx_ADOUImportDetails", "GROUPNAME");
					             		}
					        	 // The group name stored with the OU's import details locates the
					        	 // local user group, whose id is recorded for auditing just as in
					        	 // the group branch.
					        	 Criteria crit = new Criteria(new Column("Ptrx_UserGroup" , "GROUPNAME"),grpName ,0);
					        	 DataObject data = PersistenceHandler.getObjects("Ptrx_UserGroup", crit);
					        	 	if(data.containsTable("Ptrx_UserGroup"))
					        	 		{
					        	 			groupId = (Long)(data.getFirstValue("Ptrx_UserGroup" ,"USERGROUPID"));
					        	 			activeDirectoryUtil.setUserGroupIdsForAudit(groupId);
					        	 		}
                }
                else
                {
                	// Resource OUs are matched by OUID and domain in Ptrx_ADOUDetails, and that
                	// table's GROUPNAME gives the resource group to look up.
                	Criteria crit = new Criteria(new Column("Ptrx_ADOUDetails", "OUID"), selectedOUList.get(l), 2);
                  Criteria crit1 = crit.and(new Criteria(new Column("Ptrx_ADOUDetails", "DOMAINNAME"), domainName, 0));
                    
                          
                    DataObject data = PersistenceHandler.getObjects("Ptrx_ADOUDetails", crit1);
                     if(data.containsTable("Ptrx_ADOUDetails"))
                   	 		grpName = (String)data.getFirstValue("Ptrx_ADOUDetails", "GROUPNAME");
                   crit = new Criteria(new Column("Ptrx_ResourceGroup" , "GROUPNAME"),grpName ,0);
                  data = PersistenceHandler.getObjects("Ptrx_ResourceGroup", crit);
                 	if(data.containsTable("Ptrx_ResourceGroup"))
                 		{
                 				groupId = (Long)(data.getFirstValue("Ptrx_ResourceGroup" ,"GROUPID"));
                 				activeDirectoryUtil.setResourceGroupIdsForAudit(groupId);
                    }
                 }
                if(groupId != null)
                {
                	sch_id = addSyncSchedule(iday,ihour,imin,adID,domainName,userId,importType,groupId,"OU",grpName,true);
	                Criteria cr = new Criteria(new Column(table , "DOMAIN_ID"),adID ,0);

	                // Resource rows are keyed by group name in ADSPATH, while user rows are keyed
	                // by the node name computed again from the DN here. The insert path below
	                // stores the same value, so later runs find the row.
	                if(isResource)
	                {
	                	cr = cr.and(new Column(table , "ADSPATH") , grpName , 0);
	            }
	                else
	                {
	                	nodeName = ActiveDirectoryUtil.getNodeName(false, domainName, (String)selectedOUList.get(l), true, true, true);
	                	cr = cr.and(new Column(table , "ADSPATH") , nodeName , 0);
	                }
	                cr = cr.and(new Column(table , "IMPORTTYPE") , importType , 0);
	                DataObject syncObj = PersistenceHandler.getObjects(table, cr);
	                                
                    if(syncObj.containsTable(table))
	                 {
	                 	row = syncObj.getFirstRow(table);
	                 	row.set("DAYS", iday);
		                row.set("HOURS", ihour);
		                row.set("MINS", imin);
		                row.set("GROUP_ID", groupId);
		                row.set("SCHEDULE_ID", sch_id);
		                row.set("USERID", userId);
		                if (!isResource)
		                {
		                	row.set("ROLEID" , roleId);
		                	row.set("LANGUAGEID" , langId);
		    				row.set("ISTFAENABLED" , tfaStatus);
		                                // User rows take their OUID from getOUId using the DN and
		                                // node name. Resource rows instead parse the selected
		                                // entry itself, so it must be a numeric string.
		                                long ouId = ActiveDirectoryUtil.getOUId((String)selectedOUList.get(l), nodeName);
		                                row.set("OUID",ouId);
		                }
		                else
		                {
		                	row.set("OUID",Long.parseLong((String) selectedOUList.get(l)));
		                	row.set("PASSWDRULEID",passwdRuleId);
		                }
		                
	                 	syncObj.updateRow(row);
	                 	PersistenceHandler.persistence.update(syncObj);
	                 }
                 	 else
                 	{
                 		row.set("DOMAIN_ID", adID);
		                row.set("IMPORTTYPE", importType);
		                if(isResource)
		                {
		                	row.set("ADSPATH", grpName);
		                }
		                else
		                {
		                	row.set("ADSPATH", nodeName);
		                }
		                row.set("DAYS", iday);
		                row.set("HOURS", ihour);
		                row.set("MINS", 0);
		                row.set("GROUP_ID", groupId);
		                row.set("SCHEDULE_ID", sch_id);
		                row.set("USERID", userId);
		                if (!isResource)
		                {
		                	row.set("ROLEID" , roleId);
		                	row.set("LANGUAGEID" , langId);
		    				row.set("ISTFAENABLED" , tfaStatus);
		                                long ouId = ActiveDirectoryUtil.getOUId((String)selectedOUList.get(l), nodeName);
		                                row.set("OUID",ouId);
		                }
		                else
		                {
		                	row.set("OUID",Long.parseLong((String) selectedOUList.get(l)));
		                	row.set("PASSWDRULEID",passwdRuleId);
		                }
		                
		                // Prevents two pending rows with the same GROUP_ID in this run's batch,
		                // just as in the group branch.
		                cr = new Criteria(new Column(table , "GROUP_ID") , groupId , 0);
		                Row rw = dataObj.getRow("Ptrx_ActiveDirectoryOUSyncDetails", cr);
		                if (rw == null)
		                {
				            dataObj.addRow(row);
		            	}
                 		 }
                }
            }
        }
		
        // Saves every newly created row of both branches in one call. Updated rows were already
        // saved inside the loop.
        PersistenceHandler.persistence.update(dataObj);
    }
	
    /**
     * Relinks the user-import sync row whose ADSPATH equals grpName to the current id of the local
     * user group with that name. The group table is tried first and the OU table only when it has
     * no match. Only the first matching row changes. If no local group has the name, GROUP_ID is
     * set to null.
     */
    public static void updateUserGroupId(String grpName) throws Exception
    {
        Long groupId = null;
        Criteria crit = new Criteria(new Column("Ptrx_UserGroup" , "GROUPNAME") , grpName , 0);
        DataObject data = PersistenceHandler.getObjects("Ptrx_UserGroup", crit);
        if (data.containsTable("Ptrx_UserGroup"))
        {
            groupId = (Long)(data.getFirstValue("Ptrx_UserGroup", "USERGROUPID"));
        }
        // Import type 0 limits the match to user-import rows, so a resource row with the same path
        // is left alone.
        crit = new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "ADSPATH"), grpName, 0);
        crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "IMPORTTYPE"), 0, 0));
        data = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails", crit);
        if (!data.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails"))
        {
            crit = new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "ADSPATH"), grpName, 0);
            crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "IMPORTTYPE"), 0, 0));
            data = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails", crit);
            if (data.containsTable("Ptrx_ActiveDirectoryOUSyncDetails"))
            {
                Row rw = data.getFirstRow("Ptrx_ActiveDirectoryOUSyncDetails");
                rw.set("GROUP_ID" , groupId);
                data.updateRow(rw);
                PersistenceHandler.persistence.update(data);
            }
        }
        else
        {
            Row rw = data.getFirstRow("Ptrx_ActiveDirectoryGroupSyncDetails");
            rw.set("GROUP_ID" , groupId);
            data.updateRow(rw);
            PersistenceHandler.persistence.update(data);
        }
    }
    
    /**
     * Returns the local user group name linked to the user-import sync row with this ADSPATH and
     * domain, checking the group table before the OU table. It returns null when no row matches or
     * the linked group id has no user group.
     */
    public static String isUserGroupExistsinAD(String groupName, Long domainId) throws Exception
    {
    	String grpName = null;
        Criteria crit = new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "ADSPATH"), groupName, 0);
        crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "IMPORTTYPE"), 0, 0));
        crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "DOMAIN_ID"), domainId, 0));
        DataObject data = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails", crit);
        if (!data.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails"))
        {
            crit = new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "ADSPATH"), groupName, 0);
            crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "IMPORTTYPE"), 0, 0));
            crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "DOMAIN_ID"), domainId, 0));
            data = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails", crit);
            if (data.containsTable("Ptrx_ActiveDirectoryOUSyncDetails"))
            {
        		// The name is taken from the current user group row by id, so it reflects any
        		// rename since the sync row was written.
        		Long groupId = (Long)data.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "GROUP_ID");
        		crit = new Criteria(new Column("Ptrx_UserGroup" , "USERGROUPID") , groupId , 0);
	        	data = PersistenceHandler.getObjects("Ptrx_UserGroup", crit);
	        	if(data.containsTable("Ptrx_UserGroup"))
	        	{
	        		grpName = (String)data.getFirstValue("Ptrx_UserGroup", "GROUPNAME");
    		}
    }
        }
    	else
    	{
	        	Long groupId = (Long)data.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "GROUP_ID");
        		crit = new Criteria(new Column("Ptrx_UserGroup" , "USERGROUPID") , groupId , 0);
	        	data = PersistenceHandler.getObjects("Ptrx_UserGroup", crit);
	        	if(data.containsTable("Ptrx_UserGroup"))
	        	{
	        		grpName = (String)data.getFirstValue("Ptrx_UserGroup", "GROUPNAME");
	        	}
	        }
        return grpName;
    }

    /**
     * Resource counterpart of updateUserGroupId. It matches rows with import type 1 and looks up
     * Ptrx_ResourceGroup. Here the id starts at 0, so a missing group writes 0 rather than null.
     */
    public static void updateResourceGroupId(String grpName) throws Exception
    {    	
    	DataObject d = PersistenceHandler.getNewDO();

        Long groupId = 0L;
        Criteria crit = new Criteria(new Column("Ptrx_ResourceGroup" ,"GROUPNAME") , grpName , 0);
        DataObject data = PersistenceHandler.getObjects("Ptrx_ResourceGroup", crit);
        if (data.containsTable("Ptrx_ResourceGroup"))
        {
            groupId = (Long)(data.getFirstValue("Ptrx_ResourceGroup" ,"GROUPID"));
        }
        PersistenceHandler.update(d);
        crit = new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "ADSPATH"), grpName, 0);
        crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "IMPORTTYPE"), 1, 0));
        data = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails", crit);
        if (!data.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails"))
        {
            crit = new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "ADSPATH"), grpName, 0);
            crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "IMPORTTYPE"), 1, 0));
            data = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails", crit);
            if (data.containsTable("Ptrx_ActiveDirectoryOUSyncDetails"))
            {
                Row rw = data.getFirstRow("Ptrx_ActiveDirectoryOUSyncDetails");
                rw.set("GROUP_ID" , groupId);
                data.updateRow(rw);
                PersistenceHandler.persistence.update(data);
            }
        }
        else
        {
            Row rw = data.getFirstRow("Ptrx_ActiveDirectoryGroupSyncDetails");
            rw.set("GROUP_ID" , groupId);
            data.updateRow(rw);
            PersistenceHandler.persistence.update(data);
        }
    }
    
    /**
     * Resource counterpart of isUserGroupExistsinAD. It filters on import type 1 and the domain,
     * and resolves GROUP_ID through Ptrx_ResourceGroup. It returns null when nothing matches at
     * either step.
     */
    public static String isResourceGroupExistsinAD(String groupName, Long domainId) throws Exception
    {
    	String grpName = null;
        Criteria crit = new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "ADSPATH"), groupName, 0);
        crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "IMPORTTYPE"), 1, 0));
        crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails", "DOMAIN_ID"), domainId, 0));
        DataObject data = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails", crit);
        if (!data.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails"))
        {
            crit = new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "ADSPATH"), groupName, 0);
            crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "IMPORTTYPE"), 1, 0));
            crit = crit.and(new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "DOMAIN_ID"), domainId, 0));
            data = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails", crit);
            if (data.containsTable("Ptrx_ActiveDirectoryOUSyncDetails"))
            {
        		Long groupId = (Long)data.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "GROUP_ID");
                crit = new Criteria(new Column("Ptrx_ResourceGroup" ,"GROUPID") , groupId , 0);
                data = PersistenceHandler.getObjects("Ptrx_ResourceGroup", crit);
                if (data.containsTable("Ptrx_ResourceGroup"))
                {
                    grpName = (String)data.getFirstValue("Ptrx_ResourceGroup" ,"GROUPNAME");
               }
        }
        }
        else
        {
        	Long groupId = (Long)data.getFirstValue("Ptrx_ActiveDirectoryGroupSyncDetails", "GROUP_ID");
            crit = new Criteria(new Column("Ptrx_ResourceGroup" ,"GROUPID") , groupId , 0);
            data = PersistenceHandler.getObjects("Ptrx_ResourceGroup", crit);
            if (data.containsTable("Ptrx_ResourceGroup"))
            {
                grpName = (String)data.getFirstValue("Ptrx_ResourceGroup" ,"GROUPNAME");
             }
        }
        return grpName;
    }

    /**
     * Lists a display name for every sync row in either table that uses the given schedule, OU
     * rows first. The name comes from the linked user or resource group and falls back to the
     * row's ADSPATH when that group is gone. The list is empty when no row uses the schedule.
     */
    public static ArrayList getScheduledGroups(long schdId) throws Exception
    {
        ArrayList<String> grpName = new ArrayList<String>();
        Criteria crit = new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails" ,"SCHEDULE_ID") ,new Long(schdId) , 0);
        DataObject dob = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails", crit);
        if (dob.containsTable("Ptrx_ActiveDirectoryOUSyncDetails"))
        {
            Iterator ir = dob.getRows("Ptrx_ActiveDirectoryOUSyncDetails");
            while (ir.hasNext())
            {
                Row row = (Row)ir.next();
                Long groupId = (Long)row.get("GROUP_ID");
                Long importType = (Long)row.get("IMPORTTYPE");
                // Import type 0 resolves through user groups. Any other value is treated as a
                // resource and resolved through resource groups.
                if (importType.equals(new Long(0)))
                {
                    Criteria cr = new Criteria(new Column("Ptrx_UserGroup" , "USERGROUPID"),groupId , 0);
                    DataObject dataOb = PersistenceHandler.getObjects("Ptrx_UserGroup", cr);
                    if (dataOb.containsTable("Ptrx_UserGroup"))
                    {
                        String str = (String)dataOb.getFirstValue("Ptrx_UserGroup" ,"GROUPNAME");
                        grpName.add(str);
                    }
                    else
                    {
                        grpName.add((String)row.get("ADSPATH"));
                    }
                }
                else
                {
                    Criteria cr = new Criteria(new Column("Ptrx_ResourceGroup" ,"GROUPID") , groupId , 0);
                    DataObject dataOb = PersistenceHandler.getObjects("Ptrx_ResourceGroup", cr);
                    if (dataOb.containsTable("Ptrx_ResourceGroup"))
                    {
                        String str = (String)dataOb.getFirstValue("Ptrx_ResourceGroup" ,"GROUPNAME");
                        grpName.add(str);
                    }
                    else
                    {
                        grpName.add((String)row.get("ADSPATH"));
                    }
                }
            }
        }
        // The group table is read after the OU table, so its names come later in the returned
        // list.
        crit = new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails" ,"SCHEDULE_ID") ,new Long(schdId) , 0);
        dob = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails", crit);
        if (dob.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails"))
        {
            Iterator ir = dob.getRows("Ptrx_ActiveDirectoryGroupSyncDetails");
            while (ir.hasNext())
            {
                Row row = (Row)ir.next();
                Long groupId = (Long)row.get("GROUP_ID");
                Long importType = (Long)row.get("IMPORTTYPE");
                if (importType.equals(new Long(0)))
                {
                    Criteria cr = new Criteria(new Column("Ptrx_UserGroup" , "USERGROUPID"),groupId , 0);
                    DataObject dataOb = PersistenceHandler.getObjects("Ptrx_UserGroup", cr);
                    if (dataOb.containsTable("Ptrx_UserGroup"))
                    {
                        String str = (String)dataOb.getFirstValue("Ptrx_UserGroup" ,"GROUPNAME");
                        grpName.add(str);
                    }
                    else
                    {
                        grpName.add((String)row.get("ADSPATH"));
                    }
                }
                else
                {
                    Criteria cr = new Criteria(new Column("Ptrx_ResourceGroup" ,"GROUPID") , groupId , 0);
                    DataObject dataOb = PersistenceHandler.getObjects("Ptrx_ResourceGroup", cr);
                    if (dataOb.containsTable("Ptrx_ResourceGroup"))
                    {
                        String str = (String)dataOb.getFirstValue("Ptrx_ResourceGroup" ,"GROUPNAME");
                        grpName.add(str);
                    }
                    else
                    {
                        grpName.add((String)row.get("ADSPATH"));
                    }
                }
            }
        }
        return grpName;
    }
    
    /**
     * Returns the id of the sync schedule for one group, reusing an existing one when
     * isScheduleCheckNeeded finds it. Otherwise it creates a minute-based schedule. When nothing
     * exists and every interval part is zero, no schedule is created and the lookup result (0L
     * when the check is skipped) is returned.
     */
    public static Long addSyncSchedule(long iday, long ihour, long imin , Long adId, String domainName , Long userId,Long importType,Long groupId , String scheduleType, String groupName,boolean isScheduleCheckNeeded ) throws Exception
    {
    	log.log(Level.INFO,"Calling createSyncSchedule ....");
		log.log(Level.INFO,"DomainName : "+domainName);
		Long schId= 0L;
		if(isScheduleCheckNeeded)
		{
			schId = checkSyncSchedule(adId,domainName,iday,ihour,imin,importType,groupId,scheduleType,groupName);
		}
		// Both null and 0 mean no usable schedule was found, so creation is considered next.
		if(schId != null && schId != 0L)
		{
			// Schedule already exists: only refresh its interval and owner
			Long syncIntervalInMins = iday * 24*60 + ihour*60 + imin;
			// A zero interval leaves the existing schedule's timing and owner unchanged, and its
			// id is still returned.
			if(syncIntervalInMins != 0L)
			{
				ScheduleUtil.updateScheduleIntervalTime(schId, syncIntervalInMins);
				ActiveDirectoryUtil.updateScheduleOwner(schId, userId, groupId);
			}
			return schId;
		}
		Long instanceId = null;
		
		// A schedule is only created when at least one interval part is positive. Otherwise no
		// scheduler entry is made.
		if ((iday > 0)|| (ihour > 0) || (imin > 0))
		{
			log.log(Level.INFO,"Day : "+iday+" Hour : "+ihour+" Min : "+imin);
			ScheduleUtil util = new ScheduleUtil();
			ScheduleContext shC = util.constructScheduleContextForADSync();
			// Despite the variable name, the value is in minutes and matches the "Minutes"
			// schedule type set below. It goes to setHourlyInterval as a string.
			long hrlyInt = iday * 24*60 + ihour*60 + imin;
			log.log(Level.INFO,"Hourly Interval : "+hrlyInt);
			
			String scheduleName = null;
			// Schedule names follow "<adId>_ADUserSync_<groupId>" or
			// "<adId>_ADResourceSync_<groupId>", so AD id 3 and group 12 give "3_ADUserSync_12".
			// checkSyncSchedule rebuilds the same names to find schedules, so both formats must
			// change together.
			if(importType == 0)
			{
				scheduleName = adId + "_ADUserSync_"+groupId; 
			}
			else
			{
				scheduleName = adId + "_ADResourceSync_"+groupId; 
			}

			shC.setScheduleType("Minutes");
			shC.setScheduleName(scheduleName);
			shC.setWorkFlowName("ADSyncWorkFlow");
			shC.setHourlyInterval(""+hrlyInt);
			util.setScheduleContext(shC);

			// After the scheduler creates the instance, its id is linked to the owning user for
			// auditing and then given a display name.
			instanceId = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC);
			AuditUtils.addScheduleUserMapping(instanceId, userId,scheduleName);
			String msg = "";			
			// Builds the display prefix "<group> - <domain> ". groupName must be non-null on this
			// path, because concat is called on it.
			groupName = groupName.concat(" - ").concat(domainName).concat(" ");
		    
		    // The localized suffix is chosen by import type and by whether the schedule is for a
		    // GROUP or an OU. The key comparison ignores case.
		    if(importType == 0)
		    {
		    	if("GROUP".equalsIgnoreCase(scheduleType))
		    	{
		    		msg = groupName.concat(I18NUtil.getMsg("jsp.ad.group.user.sync"));
		    	}
		    	else
		    	{
		    		msg = groupName.concat(I18NUtil.getMsg("jsp.ad.ou.user.sync"));
		    	}
		    }
		    else
		    {
		    	if("GROUP".equalsIgnoreCase(scheduleType))
		    	{
			    	 msg = groupName.concat(I18NUtil.getMsg("jsp.ad.group.resource.sync"));
	    		}
		    	else
		    	{
		    		msg = groupName.concat(I18NUtil.getMsg("jsp.ad.ou.resource.sync"));
		    	}
		    }
		    // The domain name is escaped with ClientUtil.escapeString before it is stored with the
		    // display name.
		    domainName = ClientUtil.escapeString(domainName);
		    ViewScheduleDetails.addScheduleDisplayName(instanceId,msg,205,false,domainName,true); 
                schId = instanceId;
		}
		return schId;
	}	  
	
    /**
     * Finds an existing schedule for one group in two steps. First it looks for a sync row with
     * this ADSPATH and import type in the group or OU table and returns that row's SCHEDULE_ID.
     * Failing that, it asks the scheduler for the instance named after the domain id and group id.
     * The ADSPATH match is not limited to one domain.
     */
    public static Long checkSyncSchedule(Long domainId,String domainName,long iday,long ihour ,long imin ,Long importType , Long groupId , String scheduleType , String groupName) throws Exception
    {
    	Long schId = new Long(0);
		
				String scheduleName = null;
				String tableName = "Ptrx_ActiveDirectoryGroupSyncDetails";
				Criteria criteria = null;
				// Callers pass "GROUP" and "OU", and the comparison ignores case. Any value other
				// than group selects the OU table.
				if("Group".equalsIgnoreCase(scheduleType))
				{
					 criteria = new Criteria(new Column(tableName, "ADSPATH"), groupName, 0);
			            criteria = criteria.and(new Criteria(new Column(tableName, "IMPORTTYPE"), importType, 0));
				}
				else
				{
						tableName = "Ptrx_ActiveDirectoryOUSyncDetails";
						criteria = new Criteria(new Column(tableName, "ADSPATH"), groupName, 0);
			            criteria = criteria.and(new Criteria(new Column(tableName, "IMPORTTYPE"), importType, 0));
				}
				
				
		        DataObject dataObject = PersistenceHandler.getObjects(tableName, criteria);
		        if (dataObject != null && dataObject.containsTable(tableName))
		        {
		            // If several rows match, the first row found supplies the schedule id.
		            Row row = dataObject.getRow(tableName);
		           
		            schId = row.getLong("SCHEDULE_ID");
		            return schId;
		        }
				if(importType == 0)
				{
					scheduleName = domainId + "_ADUserSync_"+groupId; 
				}
				else
				{
					scheduleName = domainId + "_ADResourceSync_"+groupId; 
				}
			
			// The name built here must equal the one addSyncSchedule gives new schedules, or
			// existing instances will not be found.
			return PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(scheduleName);
    }
    

	/**
	 * For each organization id in the range map, sets that org on the thread, populates its
	 * default schedules through PKIIntegrationUtil, and clears the org again. With no catch, an
	 * exception still clears the org but stops the remaining organizations and reaches the caller.
	 */
	public static void populateADSchedule() throws Exception
	{
			 HashMap<Long,Long []> orgDetails  = OrganizationUtil.getInstance().getOrganizationIdRange();
			 for (Object id : orgDetails.keySet()) {
				 try{
				 Long orgID = (Long)id;
				 String orgIdStr = String.valueOf(orgID);
				 // Clearing before setting makes sure no org left by an earlier caller stays on
				 // the thread.
				 PMPThreadLocal.clearOrgIdFromThread();
				 PMPThreadLocal.setOrganization(orgIdStr);
		 				log.finest("Entering into Populating default KMP schedules for org "+orgID);  
		 				PKIIntegrationUtil.getInstance().populateKMPDefaultScheduleForClientOrg(orgID);
		 				log.finest("Completed Populating default KMP schedules for org "+orgID);
				 }
				 finally {
					 // Runs even when population fails, so the thread never keeps this org after
					 // the loop.
					 PMPThreadLocal.clearOrgIdFromThread();
				 }
	 	 }
	}

	/**
	 * For each configured AD domain, looks up the domain-wide schedule
	 * "<domainId>__PMP__ADGroupSync". If the lookup succeeds, each user-import and then
	 * resource-import sync row gets a per-group schedule id through addSyncSchedule, and the
	 * domain-wide schedule is deleted afterwards. The catch sits outside the loop, so one failing
	 * domain stops the remaining ones and the error is only logged.
	 */
	private static void startScheduleAfterPPM() throws Exception
    {
        try
        {
            DataObject dob = PersistenceHandler.getObjects("ActiveDirectoryInfo", null);
            if (dob.containsTable("ActiveDirectoryInfo"))
            {
                Iterator ir = dob.getRows("ActiveDirectoryInfo");
                while(ir.hasNext())
                {
                    Row row = (Row)ir.next();
                    final String domainName = (String)row.get("DEFAULTDOMAIN");
                    final long domainId = (Long)row.get("AD_ID");
                    log.info("Checking schedule for domain :"+ domainId);
                    Long schId = new Long(0);
                    int status = 3;
                    String scheduleName = domainId + "__PMP__ADGroupSync";
                    JSONObject taskDetails = PasstrixAPIFactory.getSchedulerAPI().getTaskInputDetailsByScheduleName(scheduleName);
                    // Only a successful lookup reads the old schedule's id and admin status and
                    // rewrites the rows. Otherwise only the delete runs for this domain.
                    if("Success".equals(taskDetails.getString("status")))
                    {
                        schId = taskDetails.getLong("SCHEDULEID");
                        status = taskDetails.getInt("ADMIN_STATUS");
                        
                        Criteria cr = new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails" , "DOMAIN_ID"),domainId ,0);
                        cr = cr.and(new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails" , "IMPORTTYPE") , new Long(0) , 0));
                        // Reassigning dob does not disturb the outer loop, because its iterator
                        // was obtained from the earlier DataObject and keeps walking those domain
                        // rows.
                        dob = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails", cr);
                        // The group table is preferred. The OU table is read for this import type
                        // only when the domain has no group rows of it.
                        if(!dob.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails"))
                        {
                            cr = new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails" , "DOMAIN_ID"),domainId ,0);
                            cr = cr.and(new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails" , "IMPORTTYPE") , new Long(0) , 0));
                            dob = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails", cr);
                            if(dob.containsTable("Ptrx_ActiveDirectoryOUSyncDetails"))
                            {
                                Iterator irt = dob.getRows("Ptrx_ActiveDirectoryOUSyncDetails");
                                while(irt.hasNext())
                                {
                                    Row rw = (Row)irt.next();
                                    Long days = (Long)rw.get("DAYS");
                                    Long hours = (Long)rw.get("HOURS");
                                    Long mins = (Long)rw.get("MINS");
                                    Long userId = (Long)rw.get("USERID");
                                    Long groupId = (Long)rw.get("GROUP_ID");
                                    Long importType = (Long)rw.get("IMPORTTYPE");
                                    String groupName = "";

                                    // The display name comes from the user or resource group by
                                    // id. It serves both as the ADSPATH key for the schedule
                                    // lookup and as the schedule's display name.
                                    if(importType == 0)
                                    {
                                        groupName = PersistenceHandler.getUserGroupName(groupId);
                                    }else
                                    {
                                        groupName = UserSharingUtil.getResourceGroupName(groupId);
                                    }
                                    Long scheduleId = addSyncSchedule(days, hours, mins, domainId, domainName, userId, new Long(0), groupId,"OU",groupName,true);
                                    // Status 4 is the value disableADSchedule writes, so a
                                    // disabled domain schedule makes the new per-group schedule
                                    // disabled as well.
                                    if(4 == status)
                                    {
                                        disableADSchedule(scheduleId);
                                    }
                                    rw.set("SCHEDULE_ID",scheduleId);
                                    dob.updateRow(rw);
                                }
                                // The rows are changed in memory and saved in one update per table
                                // after the loop.
                                PersistenceHandler.update(dob);
                            }
                        }
                        else
                        {
                            Iterator irt = dob.getRows("Ptrx_ActiveDirectoryGroupSyncDetails");
                                while(irt.hasNext())
                                {
                                    Row rw = (Row)irt.next();
                                    Long days = (Long)rw.get("DAYS");
                                    Long hours = (Long)rw.get("HOURS");
                                    Long mins = (Long)rw.get("MINS");
                                    Long userId = (Long)rw.get("USERID");
                                    Long groupId = (Long)rw.get("GROUP_ID");
                                    Long importType = (Long)rw.get("IMPORTTYPE");
                                    String groupName = "";

                                    if(importType == 0)
                                    {
                                        groupName = PersistenceHandler.getUserGroupName(groupId);
                                    }else
                                    {
                                        groupName = UserSharingUtil.getResourceGroupName(groupId);
                                    }
                                    Long scheduleId = addSyncSchedule(days, hours, mins, domainId, domainName, userId, new Long(0), groupId,"GROUP",groupName,true);
                                    if(4 == status)
                                    {
                                        disableADSchedule(scheduleId);
                                    }
                                    rw.set("SCHEDULE_ID", scheduleId);
                                    dob.updateRow(rw);
                                }
                                PersistenceHandler.update(dob);
                        }
                            
                        // Second pass for resource imports (type 1). It follows the same
                        // group-then-OU preference, and its rows get import type 1 in the schedule
                        // call.
                        cr = new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails" , "DOMAIN_ID"),domainId ,0);
                        cr = cr.and(new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails" , "IMPORTTYPE") , new Long(1) , 0));
                        dob = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails", cr);
                        if(!dob.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails"))
                        {
                            cr = new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails" , "DOMAIN_ID") ,domainId ,0);
                            cr = cr.and(new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails" , "IMPORTTYPE") , new Long(1) , 0));
                            dob = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails", cr);
                            if(dob.containsTable("Ptrx_ActiveDirectoryOUSyncDetails"))
                            {
                                Iterator irt = dob.getRows("Ptrx_ActiveDirectoryOUSyncDetails");
                                while(irt.hasNext())
                                {
                                    Row rw = (Row)irt.next();
                                    Long days = (Long)rw.get("DAYS");
                                    Long hours = (Long)rw.get("HOURS");
                                    Long mins = (Long)rw.get("MINS");
                                    Long userId = (Long)rw.get("USERID");
                                    Long groupId = (Long)rw.get("GROUP_ID");
                                    Long importType = (Long)rw.get("IMPORTTYPE");
                                    String groupName = "";

                                    if(importType == 0)
                                    {
                                        groupName = PersistenceHandler.getUserGroupName(groupId);
                                    }else
                                    {
                                        groupName = UserSharingUtil.getResourceGroupName(groupId);
                                    }
                                    Long scheduleId = addSyncSchedule(days, hours, mins, domainId, domainName, userId, new Long(1), groupId,"OU",groupName,true);
                                    if(4 == status)
                                    {
                                        disableADSchedule(scheduleId);
                                    }
                                    rw.set("SCHEDULE_ID",scheduleId);
                                    dob.updateRow(rw);
                                }
                                PersistenceHandler.update(dob);
                            }
                        }
                        else
                        {
                            Iterator irt = dob.getRows("Ptrx_ActiveDirectoryGroupSyncDetails");
                                while(irt.hasNext())
                                {
                                    Row rw = (Row)irt.next();
                                    Long days = (Long)rw.get("DAYS");
                                    Long hours = (Long)rw.get("HOURS");
                                    Long mins = (Long)rw.get("MINS");
                                    Long userId = (Long)rw.get("USERID");
                                    Long groupId = (Long)rw.get("GROUP_ID");
                                    Long importType = (Long)rw.get("IMPORTTYPE");
                                    String groupName = "";

                                    if(importType == 0)
                                    {
                                        groupName = PersistenceHandler.getUserGroupName(groupId);
                                    }else
                                    {
                                        groupName = UserSharingUtil.getResourceGroupName(groupId);
                                    }
                                    Long scheduleId = addSyncSchedule(days, hours, mins, domainId, domainName, userId, new Long(1), groupId,"GROUP",groupName,true);
                                    if(4 == status)
                                    {
                                        disableADSchedule(scheduleId);
                                    }
                                    rw.set("SCHEDULE_ID", scheduleId);
                                    dob.updateRow(rw);
                                }
                            PersistenceHandler.update(dob);
                        }
                    }
                    // Removes the domain-wide schedule by the id read above, after its rows have
                    // been moved to per-group schedule ids.
                    PasstrixAPIFactory.getSchedulerAPI().deleteSchedulebyScheduleID(schId);
                }
            }
        }
        catch(Exception e)
        {
            log.info("Exception while creating schedules after PPM :" +e);
            e.printStackTrace();
        }
    }

    /**
     * Disables a schedule by setting its admin status to 4 through the scheduler API.
     * startScheduleAfterPPM tests for the same value to carry a disabled state over.
     */
    public static void disableADSchedule(Long scheduleId)
    {
        log.info("Diableing schedule with shedule Id : " +scheduleId);
        PasstrixAPIFactory.getSchedulerAPI().updateAdminStatus(null, scheduleId, new Integer(4), null);
    }

    /**
     * Fills the newer sync tables from older per-domain data. Unless the subou.enabled property is
     * true, every Ptrx_ADOUDetails row is first copied into Ptrx_ADOUImportDetails. Then each
     * Ptrx_ADSyncDetails row sends its user and resource import types to the matching populate
     * method. Any exception is logged and swallowed, so earlier writes stay saved.
     */
    public static void populateADSyncTables() throws Exception
    {
        try
        {
        	// A missing property parses as false, so the OU copy runs unless sub-OU support is
        	// explicitly enabled.
        	boolean subOUProp = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("subou.enabled"));
        	if(!subOUProp)
        	{
        		DataObject dataob = PersistenceHandler.getObjects("Ptrx_ADOUDetails", null);
        		if(dataob.containsTable("Ptrx_ADOUDetails"))
        		{
        			DataObject dbj = PersistenceHandler.getNewDO();
		            Iterator itr = dataob.getRows("Ptrx_ADOUDetails");
		            while(itr.hasNext())
		            {
		                Row r = (Row)itr.next();
		                Long ouId = (Long)r.get("OUID");
		                Long parentId =(Long)  r.get("PARENTID");
		                String domainName = (String)r.get("DOMAINNAME");
		                String adsPath = (String)r.get("ADSPATH");
		                String nodeName = (String)r.get("NODENAME");
		                String groupName = (String)r.get("GROUPNAME");
		                
		                // Copies the six columns unchanged into a new row and saves the whole
		                // batch with one update.
		                Row row = new Row("Ptrx_ADOUImportDetails");
                row.set("OUID",ouId);
                row.set("PARENTID",parentId);
                row.set("DOMAINNAME",domainName);
                row.set("ADSPATH",adsPath);
                row.set("NODENAME",nodeName);
                row.set("GROUPNAME",groupName);	
                dbj.addRow(row);
		            }
		            PersistenceHandler.update(dbj);
        		}
        	}
            DataObject dob = PersistenceHandler.getObjects("Ptrx_ADSyncDetails", null);
            log.info("dob of PTRX_ADSYNCDETAILS : "+dob.toString());
            if(dob.containsTable("Ptrx_ADSyncDetails"))
            {
                Iterator ir = dob.getRows("Ptrx_ADSyncDetails");
                while(ir.hasNext())
                {
                    Row row = (Row)ir.next();
                    final Long domainId = (Long)row.get("DOMAIN_ID");
                    final String userImportType = (String)row.get("USERIMPORTTYPE");
                    final String resImportType = (String)row.get("RESIMPORTTYPE");
                    final Long days = (Long)row.get("DAYS");
                    final Long hours = (Long)row.get("HOURS");
                    final Long mins = (Long)row.get("MINS");
                    final Long userId = (Long)row.get("USERID");
                    // adsPath is passed as null; each populate method sets it again from its own
                    // source rows.
                    Long schId = null;
                    String adsPath = null;
                    String domainName = null;
		                // The id of the domain-wide schedule is passed as schId and written into
		                // every row the populate methods create.
		                String scheduleName = domainId + "__PMP__ADGroupSync";
		                schId = PasstrixAPIFactory.getSchedulerAPI().getInstanceIDbyScheduleName(scheduleName);
		                Criteria cr = new Criteria(new Column("ActiveDirectoryInfo" , "AD_ID"),domainId ,0);
		                DataObject dataObj = PersistenceHandler.getObjects("ActiveDirectoryInfo", cr);
		                if (dataObj.containsTable("ActiveDirectoryInfo"))
		                {
		                    domainName = (String)dataObj.getFirstValue("ActiveDirectoryInfo" , "DEFAULTDOMAIN");
		                }
                    // User and resource import types are handled independently. GROUPS and
                    // GROUPS_CSV fill the group table, OU and OU_CSV fill the OU table, and any
                    // other value adds nothing.
                    if("GROUPS".equals(userImportType) || "GROUPS_CSV".equals(userImportType))
                    {
                        populateUserGroup(domainId, domainName, adsPath, days, hours, mins, schId, userId);
                    }
                    else if("OU".equals(userImportType) || "OU_CSV".equals(userImportType))
                    {
                        populateUserOU(domainId, domainName, adsPath, days, hours, mins, schId, userId);
                    }

                    if("GROUPS".equals(resImportType) || "GROUPS_CSV".equals(resImportType))
                    {
                        populateResourceGroup(domainId, domainName, adsPath, days, hours, mins, schId, userId);
                    }
                    else if("OU".equals(resImportType) || "OU_CSV".equals(resImportType) )
                    {
                        populateResourceOU(domainId, domainName, adsPath, days, hours, mins, schId, userId);
                    }
                }
            }
        }
        catch(Exception e)
        {
            log.info("Exception in AD sync table population :" +e);
            e.printStackTrace();
        }
    }

    /**
     * Turns each Ptrx_ADGroupSyncDetails row of the domain into a user-import row in
     * Ptrx_ActiveDirectoryGroupSyncDetails, creating the local user group when it is missing. Only
     * groups whose id falls in the current org's id range are kept, and the batch is saved once.
     * Exceptions are printed and swallowed, so a failure drops the whole unsaved batch.
     */
    public static void populateUserGroup(final Long domainId,final String domainName,String adsPath,final Long days, final Long hours, final Long mins,final Long schId,final Long userId) throws Exception
    {
        try
        {
            DataObject dataObject = PersistenceHandler.getNewDO();

            Criteria cr = new Criteria(new Column("Ptrx_ADGroupSyncDetails" , "DOMAIN_ID"),domainId ,0);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ADGroupSyncDetails", cr);
            
            if(dataObj.containsTable("Ptrx_ADGroupSyncDetails"))
            {
                Iterator irt = dataObj.getRows("Ptrx_ADGroupSyncDetails");
                while(irt.hasNext())
                {
                    Long groupId = null;
                    Row rw = (Row)irt.next();
                    adsPath = (String)rw.get("ADSPATH");
                    // The local group name is the stored domain name, a backslash and the AD path.
                    // For example, "corp" and "Admins" give "corp\Admins".
                    adsPath = domainName + "\\" + adsPath ;
                    
                    cr = new Criteria(new Column("Ptrx_UserGroup" , "GROUPNAME"),adsPath ,0); 
                    // Reusing dataObj for lookups is harmless to the loop, because irt was taken
                    // from the earlier DataObject.
                    dataObj = PersistenceHandler.getObjects("Ptrx_UserGroup", cr);
                    if(dataObj.containsTable("Ptrx_UserGroup"))
                    {
                        groupId = (Long)(dataObj.getFirstValue("Ptrx_UserGroup" ,"USERGROUPID"));
                    }
                    if((adsPath == null || adsPath.isEmpty()) && groupId != null)
                    {
                        cr = new Criteria(new Column("Ptrx_UserGroup" , "USERGROUPID"),groupId ,0);
                        dataObj = PersistenceHandler.getObjects("Ptrx_UserGroup", cr);
                        if(dataObj.containsTable("Ptrx_UserGroup"))
                        {
                            adsPath = (String)(dataObj.getFirstValue("Ptrx_UserGroup" ,"GROUPNAME"));
                        }
                    }
                    if (groupId == null && (adsPath == null || adsPath.isEmpty()))
                    {
                        continue;
                    }
                    else
                    {
                        // A zero id is treated like a missing one. The group is created under the
                        // name and then looked up again to get its new id.
                        if(groupId == null || groupId == 0)
                        {
                            ActiveDirectoryUtil.createUserGroup(null,adsPath,domainName);
                            cr = new Criteria(new Column("Ptrx_UserGroup" , "GROUPNAME"),adsPath ,0); 
                            dataObj = PersistenceHandler.getObjects("Ptrx_UserGroup", cr);
                            if(dataObj.containsTable("Ptrx_UserGroup"))
                            {
                                groupId = (Long)(dataObj.getFirstValue("Ptrx_UserGroup" ,"USERGROUPID"));
                            }
                        }
                        // If creation did not produce a findable group, the entry is skipped
                        // rather than written with no id.
                        if(groupId == null)
                        {
                            continue;
                        }
                        Long[] orgIdRange = MSPUtil.getOrgIdRange();
                        Long startId = orgIdRange[0];
                        Long endId = orgIdRange[1];
                        // The range bounds are inclusive. With a range of 1000 to 1999, group 1500
                        // is kept and 2500 is skipped.
                        if (startId <= groupId && groupId <= endId)
                        {
                            Row r = new Row("Ptrx_ActiveDirectoryGroupSyncDetails");

                            r.set("DOMAIN_ID",domainId);
                            r.set("IMPORTTYPE",new Long(0));
                            r.set("DAYS",days);
                            r.set("HOURS",hours);
                            r.set("MINS",mins);
                            r.set("ADSPATH",adsPath);
                            r.set("GROUP_ID",groupId);
                            r.set("SCHEDULE_ID",schId);
                            r.set("USERID",userId);
                            // Skips a group that already has a pending row in this batch, so each
                            // GROUP_ID is inserted at most once per domain.
                            cr = new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails" , "GROUP_ID"),groupId ,0);
                            Row rowChck = dataObject.getRow("Ptrx_ActiveDirectoryGroupSyncDetails",cr);
                            if(rowChck != null)
                            {
                                continue;
                            }
                            dataObject.addRow(r);
                        }
                    }
                }
                log.info("User Group for the domain " + domainId +":"+ dataObject);
                // Runs only when the source table had rows for the domain. Otherwise nothing is
                // written.
                PersistenceHandler.update(dataObject);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * OU counterpart of populateUserGroup. It reads the same source table, but takes the group
     * name from GROUPNAME and the id from GROUP_ID instead of building a name from ADSPATH. It
     * writes user-import rows into Ptrx_ActiveDirectoryOUSyncDetails.
     */
    public static void populateUserOU(final Long domainId,final String domainName,String adsPath,final Long days, final Long hours, final Long mins,final Long schId,final Long userId) throws Exception
    {
        try
        {
            DataObject dataObject = PersistenceHandler.getNewDO();

            Criteria cr = new Criteria(new Column("Ptrx_ADGroupSyncDetails" , "DOMAIN_ID"),domainId ,0);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ADGroupSyncDetails", cr);

            if(dataObj.containsTable("Ptrx_ADGroupSyncDetails"))
            {
                Iterator irt = dataObj.getRows("Ptrx_ADGroupSyncDetails");
                while(irt.hasNext())
                {
                    Long groupId = null;
                    Row rw = (Row)irt.next();
                    adsPath = (String)rw.get("GROUPNAME");
                    if(rw.get("GROUP_ID") != null)
                    {
                        groupId = (Long)rw.get("GROUP_ID");
                    }
                    // When the source row has an id but no name, the name is read from the user
                    // group with that id.
                    if((adsPath == null || adsPath.isEmpty()) && groupId != null)
                    {
                        cr = new Criteria(new Column("Ptrx_UserGroup" , "USERGROUPID"),groupId ,0);
                        dataObj = PersistenceHandler.getObjects("Ptrx_UserGroup", cr);
                        if(dataObj.containsTable("Ptrx_UserGroup"))
                        {
                            adsPath = (String)(dataObj.getFirstValue("Ptrx_UserGroup" ,"GROUPNAME"));
                        }
                    }
                    // A row with neither a name nor an id cannot be resolved and is skipped.
                    if (groupId == null && (adsPath == null || adsPath.isEmpty()))
                    {
                        continue;
                    }
                    else
                    {
                        if(groupId == null || groupId == 0)
                        {
                            // A missing group is created under the stored name, and its id is then
                            // read back by the same name.
                            ActiveDirectoryUtil.createUserGroup(null,adsPath,domainName);
                            cr = new Criteria(new Column("Ptrx_UserGroup" , "GROUPNAME"),adsPath ,0); 
                            dataObj = PersistenceHandler.getObjects("Ptrx_UserGroup", cr);
                            if(dataObj.containsTable("Ptrx_UserGroup"))
                            {
                                groupId = (Long)(dataObj.getFirstValue("Ptrx_UserGroup" ,"USERGROUPID"));
                            }
                        }
                        if(groupId == null)
                        {
                            continue;
                        }
                        Long[] orgIdRange = MSPUtil.getOrgIdRange();
                        Long startId = orgIdRange[0];
                        Long endId = orgIdRange[1];
                        // Same inclusive org id range filter as for user groups.
                        if (startId <= groupId && groupId <= endId)
                        {
                            Row r = new Row("Ptrx_ActiveDirectoryOUSyncDetails");

                            r.set("DOMAIN_ID",domainId);
                            r.set("IMPORTTYPE",new Long(0));
                            r.set("DAYS",days);
                            r.set("HOURS",hours);
                            r.set("MINS",mins);
                            r.set("ADSPATH",adsPath);
                            r.set("GROUP_ID",groupId);
                            r.set("SCHEDULE_ID",schId);
                            r.set("USERID",userId);
                            cr = new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails" , "GROUP_ID"),groupId ,0);
                            Row rowChck = dataObject.getRow("Ptrx_ActiveDirectoryOUSyncDetails",cr);
                            if(rowChck != null)
                            {
                                continue;
                            }
                            dataObject.addRow(r);
                        }
                    }
                }
                log.info("User OU for the domain " + domainId +":"+ dataObject);
                PersistenceHandler.update(dataObject);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Resource counterpart of populateUserGroup. It reads Ptrx_ADResourceSyncDetails, names groups
     * "<domain>\<ADSPATH>", creates missing resource groups, and writes rows with import type 1
     * into Ptrx_ActiveDirectoryGroupSyncDetails.
     */
    public static void populateResourceGroup(final Long domainId,final String domainName,String adsPath,final Long days, final Long hours, final Long mins,final Long schId,final Long userId) throws Exception
    {
        try
        {
            DataObject dataObject = PersistenceHandler.getNewDO();

            String userName = null;
            Criteria cr = new Criteria(new Column("AaaLogin" , "USER_ID"),userId ,0);
            // The login name of userId is looked up without the org filter and passed as the user
            // that creates missing resource groups. It stays null when there is no login row.
            DataObject dataObj = PersistenceHandler.getObjectsSkipMSPCriteria("AaaLogin", cr);
            if (dataObj.containsTable("AaaLogin"))
            {
                userName = (String)dataObj.getFirstValue("AaaLogin" ,"NAME");
            }

            cr = new Criteria(new Column("Ptrx_ADResourceSyncDetails" , "DOMAIN_ID"),domainId ,0);
            dataObj = PersistenceHandler.getObjects("Ptrx_ADResourceSyncDetails", cr);

            if(dataObj.containsTable("Ptrx_ADResourceSyncDetails"))
            {
                Iterator irt = dataObj.getRows("Ptrx_ADResourceSyncDetails");
                while(irt.hasNext())
                {
                    Long groupId = null;
                    Row rw = (Row)irt.next();
                    adsPath = (String)rw.get("ADSPATH");
                    adsPath  = domainName + "\\" + adsPath ;

                    cr = new Criteria(new Column("Ptrx_ResourceGroup" ,"GROUPNAME") , adsPath , 0);
                    dataObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup", cr);
                    if (dataObj.containsTable("Ptrx_ResourceGroup"))
                    {
                        groupId = (Long)(dataObj.getFirstValue("Ptrx_ResourceGroup" ,"GROUPID"));
                    }
                    if((adsPath == null || adsPath.isEmpty()) && groupId != null)
                    {
                        cr = new Criteria(new Column("Ptrx_ResourceGroup" , "GROUPID"),groupId ,0);
                        dataObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup", cr);
                        if(dataObj.containsTable("Ptrx_ResourceGroup"))
                        {
                            adsPath = (String)(dataObj.getFirstValue("Ptrx_ResourceGroup" ,"GROUPNAME"));
                        }
                    }
                    if (groupId == null && (adsPath == null || adsPath.isEmpty()))
                    {
                        continue;
                    }
                    else
                    {
                        if(groupId == null || groupId == 0)
                        {
                            // Creates the missing resource group with host "localhost"; the last
                            // flag is false here and true in the OU variant.
                            ActiveDirectoryUtil.createResourceGroup(userName,null,adsPath,domainName,"localhost",false,false);
                            cr = new Criteria(new Column("Ptrx_ResourceGroup" , "GROUPNAME"),adsPath ,0);
                            dataObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup", cr);
                            if(dataObj.containsTable("Ptrx_ResourceGroup"))
                            {
                                groupId = (Long)(dataObj.getFirstValue("Ptrx_ResourceGroup" ,"GROUPID"));
                            }
                        }
                        if(groupId == null)
                        {
                            continue;
                        }
                        Long[] orgIdRange = MSPUtil.getOrgIdRange();
                        Long startId = orgIdRange[0];
                        Long endId = orgIdRange[1];
                        // Inclusive org id range filter: only resource groups inside the current
                        // org's range get a row.
                        if (startId <= groupId && groupId <= endId)
                        {
                            Row r = new Row("Ptrx_ActiveDirectoryGroupSyncDetails");

                            r.set("DOMAIN_ID",domainId);
                            r.set("IMPORTTYPE",new Long(1));
                            r.set("DAYS",days);
                            r.set("HOURS",hours);
                            r.set("MINS",mins);
                            r.set("ADSPATH",adsPath);
                            r.set("GROUP_ID",groupId);
                            r.set("SCHEDULE_ID",schId);
                            r.set("USERID",userId);
                            cr = new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails" , "GROUP_ID"),groupId ,0);
                            Row rowChck = dataObject.getRow("Ptrx_ActiveDirectoryGroupSyncDetails",cr);
                            if(rowChck != null)
                            {
                                continue;
                            }
                            dataObject.addRow(r);

                        }
                    }
                }
                log.info("Resource Group for the domain " + domainId  +":"+ dataObject);
                PersistenceHandler.update(dataObject);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * OU variant of populateResourceGroup. It takes the group name as stored in GROUPNAME, creates
     * missing groups with the last flag set to true, and writes import type 1 rows into
     * Ptrx_ActiveDirectoryOUSyncDetails.
     */
    public static void populateResourceOU(final Long domainId,final String domainName,String adsPath,final Long days, final Long hours, final Long mins,final Long schId,final Long userId) throws Exception
    {
        try
        {
            DataObject dataObject = PersistenceHandler.getNewDO();

            String userName = null;
            Criteria cr = new Criteria(new Column("AaaLogin" , "USER_ID"),userId ,0);
            DataObject dataObj = PersistenceHandler.getObjectsSkipMSPCriteria("AaaLogin", cr);
            if (dataObj.containsTable("AaaLogin"))
            {
                userName = (String)dataObj.getFirstValue("AaaLogin" ,"NAME");
            }

            cr = new Criteria(new Column("Ptrx_ADResourceSyncDetails" , "DOMAIN_ID"),domainId ,0);
            dataObj = PersistenceHandler.getObjects("Ptrx_ADResourceSyncDetails", cr);

            if(dataObj.containsTable("Ptrx_ADResourceSyncDetails"))
            {
                Iterator irt = dataObj.getRows("Ptrx_ADResourceSyncDetails");
                while(irt.hasNext())
                {
                    Long groupId = null;
                    Row rw = (Row)irt.next();
                    // The stored name is used unchanged, without the domain prefix the group
                    // variant adds.
                    adsPath = (String)rw.get("GROUPNAME");

                    cr = new Criteria(new Column("Ptrx_ResourceGroup" ,"GROUPNAME") , adsPath , 0);
                    dataObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup", cr);
                    if (dataObj.containsTable("Ptrx_ResourceGroup"))
                    {
                        groupId = (Long)(dataObj.getFirstValue("Ptrx_ResourceGroup" ,"GROUPID"));
                    }
                    if((adsPath == null || adsPath.isEmpty()) && groupId != null)
                    {
                        cr = new Criteria(new Column("Ptrx_ResourceGroup" , "GROUPID"),groupId ,0);
                        dataObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup", cr);
                        if(dataObj.containsTable("Ptrx_ResourceGroup"))
                        {
                            adsPath = (String)(dataObj.getFirstValue("Ptrx_ResourceGroup" ,"GROUPNAME"));
                        }
                    }
                    if (groupId == null && (adsPath == null || adsPath.isEmpty()))
                    {
                        continue;
                    }
                    else
                    {
                        if(groupId == null || groupId == 0)
                        {
                            ActiveDirectoryUtil.createResourceGroup(userName,null,adsPath,domainName,"localhost",false,true);
                            cr = new Criteria(new Column("Ptrx_ResourceGroup" , "GROUPNAME"),adsPath ,0);
                            dataObj = PersistenceHandler.getObjects("Ptrx_ResourceGroup", cr);
                            if(dataObj.containsTable("Ptrx_ResourceGroup"))
                            {
                                groupId = (Long)(dataObj.getFirstValue("Ptrx_ResourceGroup" ,"GROUPID"));
                            }
                        }
                        if(groupId == null)
                        {
                            continue;
                        }
                        Long[] orgIdRange = MSPUtil.getOrgIdRange();
                        Long startId = orgIdRange[0];
                        Long endId = orgIdRange[1];
                        if (startId <= groupId && groupId <= endId)
                        {
                            Row r = new Row("Ptrx_ActiveDirectoryOUSyncDetails");

                            r.set("DOMAIN_ID",domainId);
                            r.set("IMPORTTYPE",new Long(1));
                            r.set("DAYS",days);
                            r.set("HOURS",hours);
                            r.set("MINS",mins);
                            r.set("ADSPATH",adsPath);
                            r.set("GROUP_ID",groupId);
                            r.set("SCHEDULE_ID",schId);
                            r.set("USERID",userId);
                            // Skips a group that already has a pending row in this batch, so each
                            // group is inserted at most once per domain.
                            cr = new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails" , "GROUP_ID"),groupId ,0);
                            Row rowChck = dataObject.getRow("Ptrx_ActiveDirectoryOUSyncDetails",cr);
                            if(rowChck != null)
                            {
                                continue;
                            }
                            dataObject.addRow(r);

                        }
                    }
                }
                log.info("Resource OU for the domain " + domainId  +":"+ dataObject);
                PersistenceHandler.update(dataObject);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Sets CONFVALUE of the subOuEnableProperty configuration row to true and saves it. It returns
     * true when no exception occurs. If the row is missing, only the unchanged DataObject is saved
     * and true is still returned.
     */
    public static boolean disableSubOUPropEntry() throws Exception
    {
        try
        {
            Column column = new Column("Ptrx_Configuration", "CONFKEY");
            Criteria crit = new Criteria(column, "subOuEnableProperty", 0);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
            if(dataObj.containsTable("Ptrx_Configuration"))
            {
                Row rw = dataObj.getRow("Ptrx_Configuration");
                rw.set("CONFVALUE", true);
                dataObj.updateRow(rw);
            }
            PersistenceHandler.update(dataObj);
            return true;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
     * Maps a language code to its LANGUAGEID by exact match in Ptrx_SupportedLanguages, taking the
     * first matching row. The value starts at 0 before the lookup.
     */
    private static long getClientOrgLanguageId(String langCode) throws Exception
    {
            long langId = 0;
            Criteria crit = new Criteria(new Column("Ptrx_SupportedLanguages" , "LANGUAGECODE"),langCode ,0);
            DataObject dataObject = PersistenceHandler.getObjects("Ptrx_SupportedLanguages", crit);
            if(dataObject != null)
            {
                    Row row = dataObject.getRow("Ptrx_SupportedLanguages");
                    langId = (Long)row.get("LANGUAGEID");
            }
            return langId;
    }

	/**
	 * Deletes the Schedule row with this id directly through a persistence delete query rather
	 * than the scheduler API that disableADSchedule uses.
	 */
	public static void deleteADSchedule(Long scheduleId) throws DataAccessException
     {
        DeleteQuery deleteQuery = new DeleteQueryImpl("Schedule");
       	Criteria deleteCriteria = new Criteria(new Column("Schedule","SCHEDULE_ID"),scheduleId,0);
       	deleteQuery.setCriteria(deleteCriteria);
       	PersistenceHandler.persistence.delete(deleteQuery);
     }
}
