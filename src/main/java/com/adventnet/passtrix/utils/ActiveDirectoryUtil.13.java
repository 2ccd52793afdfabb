package com.adventnet.passtrix.utils;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ViewScheduleDetails;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.Iterator;

public class ActiveDirectoryUtil
{
    
/**
 * Saves edited domain settings and, if the domain name changed, rewrites stored paths, group names
 * and schedule display names that embed it. Returns 1 when the name changed, otherwise 0. Expects
 * the ActiveDirectoryInfo row for domainId to exist, since oldDomainName is read only from it and
 * is dereferenced later.
 */
public static Long updateDomainDetails(Long domainId,String domainName,String serverName,String secondaryServerName,boolean isssl,String userName,String passWord,Long resId,Long accId,String ipAddress,String loginUser)throws Exception
	{
        Criteria crit=null;
		DataObject db = null;
		String oldDomainName=null;
		
		Long response = new Long(0);
		crit=new Criteria(new Column("ActiveDirectoryInfo","AD_ID"),domainId,2);
		db = PersistenceHandler.getObjects("ActiveDirectoryInfo",crit);
		if(db.containsTable("ActiveDirectoryInfo"))
		{
			Row row = db.getFirstRow("ActiveDirectoryInfo");
			oldDomainName=(String)row.get("DEFAULTDOMAIN");
			// Both blank means the stored credentials are kept. If either one is given, USERNAME
			// is overwritten, even with an empty string.
			if("".equals(userName) && "".equals(passWord))
			{
				if(!(oldDomainName.equals(domainName)))
				{
					row.set("DEFAULTDOMAIN",domainName);
					response = new Long(1);
				}
				row.set("SERVERNAME",serverName);
				row.set("SECONDARYSERVERNAME",secondaryServerName);
				row.set("ISSSL",new Boolean(isssl));
				db.updateRow(row);
			}
			else
			{
				if(!(oldDomainName.equals(domainName)))
				{
					row.set("DEFAULTDOMAIN",domainName);
					response = new Long(1);
				}
				row.set("SERVERNAME",serverName);
				row.set("SECONDARYSERVERNAME",secondaryServerName);
				row.set("ISSSL",new Boolean(isssl));
				row.set("USERNAME",userName);
				// An empty password leaves the stored one untouched, so the username can change
				// alone.
				if(!"".equals(passWord))
				{
				// The password is encrypted twice: first by AuthUtil, then by the PMP encryptor.
				// Reading it back must undo both layers in reverse order.
				row.set("PASSWORD",PMPAPI.getInstance().getPMPED().encryptPassword(AuthUtil.encryptString(passWord)));	
				}
				db.updateRow(row);
			}
		}
		// Runs even when no row matched; the DataObject then carries no changes.
		PersistenceHandler.persistence.update(db);
		
		crit=new Criteria(new Column("Ptrx_ActiveDirectoryInfo","AD_ID"),domainId,0);
		db = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo",crit);
		if(db.containsTable("Ptrx_ActiveDirectoryInfo"))
		{
			Row row = db.getFirstRow("Ptrx_ActiveDirectoryInfo");
			row.set("RESOURCEID",resId);
			row.set("ACCOUNTID",accId);
			// This table's SERVERNAME takes the secondary server, not the primary one.
			row.set("SERVERNAME",secondaryServerName);
			if (isssl)
			    row.set("AUTHENTICATION","SSL");
            else
                row.set("AUTHENTICATION","SIMPLE");
			db.updateRow(row);
		}
		PersistenceHandler.persistence.update(db);
		
		
		// All four blocks below run only on a rename. Each sync-detail row gets its path, its
		// schedule name and its linked group renamed together.
		if(!(oldDomainName.equals(domainName)))
		{
			//For Users Sync Display Name update
			{
				Criteria userGroupCriteria=new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails","DOMAIN_ID"),domainId,0);
				userGroupCriteria = userGroupCriteria.and(new Criteria ( new Column ("Ptrx_ActiveDirectoryGroupSyncDetails","IMPORTTYPE"),new Long(0),0 )); //Import Users
				DataObject dob =PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails",userGroupCriteria);

				if(dob.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails"))
				{
					Iterator iterator=dob.getRows("Ptrx_ActiveDirectoryGroupSyncDetails");
					while(iterator.hasNext())
					{
						Row row=(Row)iterator.next();
						Long groupId=((Long)row.get("GROUP_ID")).longValue();
						Long scheduleId=((Long)row.get("SCHEDULE_ID")).longValue();
						String adsPath=(String)row.get("ADSPATH");
						// The new path is the new domain, a backslash, then whatever
						// removeDomainName returns for the old path.
						String newAdsPath=removeDomainName(adsPath);

						newAdsPath=domainName + "\\" + newAdsPath;
						row.set("ADSPATH",newAdsPath);
						dob.updateRow(row);

						Long instanceId=scheduleId;						
                        String msg = newAdsPath.concat(" - ").concat(domainName).concat(" ").concat(I18NUtil.getMsg("jsp.ad.group.user.sync"));
						// The display name reads "<newPath> - <domain> <localized suffix>".
						ViewScheduleDetails.updateScheduleDisplayName(instanceId,msg,205,false,domainName,true);

						userGroupCriteria = new Criteria(new Column("Ptrx_UserGroup","USERGROUPID"),groupId,0);
						DataObject userGroupDob=PersistenceHandler.getObjects("Ptrx_UserGroup",userGroupCriteria);
						if(userGroupDob.containsTable("Ptrx_UserGroup"))
						{
							Row userGroupRow=userGroupDob.getFirstRow("Ptrx_UserGroup");
							String displayName=(String)userGroupRow.get("GROUPNAME");
							// Only the part before the first backslash is replaced: "OLD\Admins"
							// with domain NEW becomes "NEW\Admins". A name with no backslash is
							// written back unchanged.
							int index=displayName.indexOf("\\");
							if(index!=-1)
							{
								newAdsPath=displayName.substring((displayName.indexOf("\\")+1),(displayName.length()));
								newAdsPath=domainName + "\\" + newAdsPath;
							}
							else
							{
								newAdsPath=displayName;
							}

							userGroupRow.set("GROUPNAME",newAdsPath);
							userGroupDob.updateRow(userGroupRow);
							// Each group is saved as soon as it is renamed. The sync-detail rows
							// are saved once, after the loop.
							PersistenceHandler.update(userGroupDob);
						}
					}
					PersistenceHandler.update(dob);
				}
			}
			
			//For Users OU Sync Display Name update
			{
				Criteria userOuCriteria=new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails","DOMAIN_ID"),domainId,0);
				userOuCriteria = userOuCriteria.and(new Criteria( new Column("Ptrx_ActiveDirectoryOUSyncDetails","IMPORTTYPE"),new Long(0),0)); //Import Users

				DataObject dob =PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails",userOuCriteria);

				if(dob.containsTable("Ptrx_ActiveDirectoryOUSyncDetails"))
				{
					Iterator irt=dob.getRows("Ptrx_ActiveDirectoryOUSyncDetails");
					while(irt.hasNext())
					{
						Row row=(Row)irt.next();
						Long groupId=((Long)row.get("GROUP_ID")).longValue();
						Long scheduleId=((Long)row.get("SCHEDULE_ID")).longValue();
						String adsPath=(String)row.get("ADSPATH");

						int index=adsPath.indexOf("@");
						String newAdsPath="";
						if(index!=-1)
						{
							newAdsPath=adsPath.substring(0,index);
						}
						newAdsPath=newAdsPath + "@" + domainName;

						row.set("ADSPATH",newAdsPath);
						dob.updateRow(row);

						Long instanceId=scheduleId;
						String msg = newAdsPath.concat(" - ").concat(domainName).concat(" ").concat(I18NUtil.getMsg("jsp.ad.ou.user.sync"));
						ViewScheduleDetails.updateScheduleDisplayName(instanceId,msg,205,false,domainName,true);

						userOuCriteria=new Criteria(new Column("Ptrx_UserGroup","USERGROUPID"),groupId,0);
						DataObject userGroupDob=PersistenceHandler.getObjects("Ptrx_UserGroup",userOuCriteria);
						if(userGroupDob.containsTable("Ptrx_UserGroup"))
						{
							Row userGroupRow=userGroupDob.getFirstRow("Ptrx_UserGroup");
							String displayName=(String)userGroupRow.get("GROUPNAME");
							// Group names follow the same "@" rule, except a name without "@" is
							// left unchanged.
							index=displayName.indexOf("@");
							if(index!=-1)
							{
								newAdsPath=displayName.substring(0,index);
								newAdsPath=newAdsPath + "@" + domainName;
							}
							else
							{
								newAdsPath=displayName;
							}

							userGroupRow.set("GROUPNAME",newAdsPath);
							userGroupDob.updateRow(userGroupRow);
							PersistenceHandler.update(userGroupDob);
						}
					}
					PersistenceHandler.update(dob);
				}
			}
						
			//For Resources Sync Display Name update
			{
				// Same backslash rewrite as the user group block, applied to resource groups
				// (IMPORTTYPE 1).
				Criteria resourceGroupCriteria=new Criteria(new Column("Ptrx_ActiveDirectoryGroupSyncDetails","DOMAIN_ID"),domainId,0);
				resourceGroupCriteria = resourceGroupCriteria.and(new Criteria( new Column("Ptrx_ActiveDirectoryGroupSyncDetails","IMPORTTYPE"),new Long(1),0));  //Import Resources
				DataObject dob =PersistenceHandler.getObjects("Ptrx_ActiveDirectoryGroupSyncDetails",resourceGroupCriteria);
				if(dob.containsTable("Ptrx_ActiveDirectoryGroupSyncDetails"))
				{
					Iterator irt=dob.getRows("Ptrx_ActiveDirectoryGroupSyncDetails");
					while(irt.hasNext())
					{
					 Row row=(Row)irt.next();
					 Long groupId=((Long)row.get("GROUP_ID")).longValue();
					 Long scheduleId=((Long)row.get("SCHEDULE_ID")).longValue();
					 String adsPath=(String)row.get("ADSPATH");
					 String newAdsPath=removeDomainName(adsPath);

					 newAdsPath=domainName + "\\" + newAdsPath;
					 row.set("ADSPATH",newAdsPath);
					 dob.updateRow(row);

					 Long instanceId=scheduleId;					 
			         String msg = newAdsPath.concat(" - ").concat(domainName).concat(" ").concat(I18NUtil.getMsg("jsp.ad.group.resource.sync"));
					 ViewScheduleDetails.updateScheduleDisplayName(instanceId,msg,205,false,domainName,true);

					 resourceGroupCriteria = new Criteria(new Column("Ptrx_ResourceGroup","GROUPID"),groupId,0);
					 DataObject resGroupDob=PersistenceHandler.getObjects("Ptrx_ResourceGroup",resourceGroupCriteria);
					 if(resGroupDob.containsTable("Ptrx_ResourceGroup"))
					 {
						 Row resGroupRow=resGroupDob.getFirstRow("Ptrx_ResourceGroup");
						 String displayName=(String)resGroupRow.get("GROUPNAME");
						 int index=displayName.indexOf("\\");
						 if(index!=-1)
						 {
							 newAdsPath=displayName.substring((displayName.indexOf("\\")+1),(displayName.length()));
							 newAdsPath=domainName + "\\" + newAdsPath;
						 }
						 else
						 {
							 newAdsPath=displayName;
						 }

						 resGroupRow.set("GROUPNAME",newAdsPath);
						 resGroupDob.updateRow(resGroupRow);
						 PersistenceHandler.update(resGroupDob);
					 }
					}
					PersistenceHandler.update(dob);
				}
				
			}
			//For Resources OU Sync Display Name update
			{
				// Same "@" rewrite as the user OU block, applied to resource groups.
				Criteria resourceOUCriteria=new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails","DOMAIN_ID"),domainId,0);
				resourceOUCriteria = resourceOUCriteria.and(new Criteria( new Column("Ptrx_ActiveDirectoryOUSyncDetails","IMPORTTYPE"),new Long(1),0));  //Import Resources

				DataObject dob =PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails",resourceOUCriteria);

				if(dob.containsTable("Ptrx_ActiveDirectoryOUSyncDetails"))
				{
					Iterator irt=dob.getRows("Ptrx_ActiveDirectoryOUSyncDetails");
					while(irt.hasNext())
					{
						Row row=(Row)irt.next();
						Long groupId=((Long)row.get("GROUP_ID")).longValue();
						Long scheduleId=((Long)row.get("SCHEDULE_ID")).longValue();
						String adsPath=(String)row.get("ADSPATH");

						int index=adsPath.indexOf("@");
						String newAdsPath="";
						if(index!=-1)
						{
							newAdsPath=adsPath.substring(0,index);
						}
						newAdsPath=newAdsPath + "@" + domainName;

						row.set("ADSPATH",newAdsPath);
						dob.updateRow(row);

						Long instanceId=scheduleId;						
						String msg = newAdsPath.concat(" - ").concat(domainName).concat(" ").concat(I18NUtil.getMsg("jsp.ad.ou.resource.sync"));
						ViewScheduleDetails.updateScheduleDisplayName(instanceId,msg,205,false,domainName,true);

						resourceOUCriteria = new Criteria(new Column("Ptrx_ResourceGroup","GROUPID"),groupId,0);
						DataObject resGroupDob=PersistenceHandler.getObjects("Ptrx_ResourceGroup",resourceOUCriteria);
						if(resGroupDob.containsTable("Ptrx_ResourceGroup"))
						{
							Row resGroupRow=resGroupDob.getFirstRow("Ptrx_ResourceGroup");
							String displayName=(String)resGroupRow.get("GROUPNAME");
							index=displayName.indexOf("@");
							if(index!=-1)
							{
								newAdsPath=displayName.substring(0,index);
								newAdsPath=newAdsPath + "@" + domainName;
							}
							else
							{
								newAdsPath=displayName;
							}

							resGroupRow.set("GROUPNAME",newAdsPath);
							resGroupDob.updateRow(resGroupRow);
							PersistenceHandler.update(resGroupDob);
						}
					}
					PersistenceHandler.update(dob);
				}
			}
		}
		// The audit entry is written on every call, even when nothing changed, and records the
		// domain name from before the edit.
		PersistenceHandler.resourceAudit(I18NUtil.getMsg("java.ActiveDicretoryUtils.Domain_Info_Modified",new String[]{oldDomainName}), I18NUtil.getMsg("java.AddAccountAction.NA"), loginUser, ipAddress,AuditConstants.domianDetailsModified);
		return response;
	}
}
