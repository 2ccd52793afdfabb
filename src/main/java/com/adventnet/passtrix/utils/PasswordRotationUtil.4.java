package com.adventnet.passtrix.utils;

import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PasswordRotationUtil 
{
	private static Logger log = Logger.getLogger(PasswordRotationUtil.class.getName());
	public static ArrayList getServiceAccountMap(Long wdAccountId) throws Exception
	{
		return getServiceAccountMap(wdAccountId,"windowsdomain");
	}


	public static ArrayList getServiceAccountMap(Long wdAccountId, String syncType) throws Exception
	{
  
	  ArrayList saDetails = new ArrayList();
  
	  if(syncType != null && "windows".equals(syncType))
	  {
	    saDetails = getLocalServiceAccountMap(wdAccountId);
	  }
	  else
	  {
  
		  String accountName = PMPUtils.getAccountName(wdAccountId);
		  Long passwdId = PersistenceHandler.getPasswordId(wdAccountId);
		  String password = PersistenceHandler.getPassword(passwdId);
		  HashSet resourceList = ServiceAccountReset.getResourceSet(wdAccountId);
		  if(resourceList.isEmpty())
		  {
			  return saDetails;
		  }
		  for (Iterator iterator = resourceList.iterator(); iterator.hasNext();)
		  {
			  Long resourceId = (Long)iterator.next();
			  String resourceName = PersistenceHandler.getResourceName(resourceId);
			  ArrayList serviceList = ServiceAccountReset.getServiceListForResource(wdAccountId,resourceId,accountName,password);
			  if(!serviceList.isEmpty())
			  {
				  for(Iterator it = serviceList.iterator();it.hasNext();)
				  {
					  Hashtable hash = (Hashtable)it.next();
					  // entries are "<resource name>__PMP__<service name>"
					  saDetails.add(resourceName+"__PMP__"+hash.get("SERVICE_NAME"));
				  }
			  }
		  }
	  }
	  return saDetails;
	}
	
	public static String getLocalServiceAccountMessage(Long resourceId, Long wdAccountId, Long instanceId)
	{
	  String toReturn = "";

	  try
	  {

	      StringBuffer sb = new StringBuffer();

	      String accountName = PMPUtils.getAccountName(wdAccountId);
		  Long passwdId = PersistenceHandler.getPasswordId(wdAccountId);
		  String password = PersistenceHandler.getPassword(passwdId);
		  String dnsName = PersistenceHandler.getDNSName(resourceId);
		  String resourceName = PersistenceHandler.getResourceName(resourceId);

		  ArrayList<String> serviceList = new ArrayList<String>();

		  if(AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId))
		  {
				serviceList = ServiceAccountReset.getLocalServiceAccountDetailsFromDB(resourceId, wdAccountId);
		  }
		  else				
		  {
				serviceList = ServiceAccountReset.getLocalServiceListForResource(resourceId,wdAccountId,dnsName,accountName,password,instanceId);
		  }

		  if(!serviceList.isEmpty())
		  {
		      for(Iterator it = serviceList.iterator();it.hasNext();)
		      {
			  Hashtable hash = (Hashtable)it.next();

			  sb.append(resourceName+"\\"+hash.get("SERVICE_NAME") );

		          if(it.hasNext())
			  {
			      sb.append(", ");
			  }
		      }
		  }

		  toReturn = sb.toString();

	  }
	  catch(Exception ex)
	  {
		  log.log(Level.SEVERE,ex.getMessage(),ex);
	  }

	  return toReturn;
	}

	public static String getServiceAccountMessage(Long wdResourceId, Long wdAccountId)
	{
	  String toReturn = "";

	  try
	  {

	      StringBuffer sb = new StringBuffer();

	      String accountName = PMPUtils.getAccountName(wdAccountId);
		  Long passwdId = PersistenceHandler.getPasswordId(wdAccountId);
		  String password = PersistenceHandler.getPassword(passwdId);
		  HashSet resourceList = ServiceAccountReset.getResourceSet(wdAccountId);
		  if(resourceList.isEmpty())
		  {
	              sb.append("None");
		  }
		  for (Iterator iterator = resourceList.iterator(); iterator.hasNext();)
		  {
			  Long resourceId = (Long)iterator.next();
			  String resourceName = PersistenceHandler.getResourceName(resourceId);

		      ArrayList serviceList = new ArrayList();

		      if(AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId))
		      {
		            serviceList = ServiceAccountReset.getServiceAccountDetails(resourceId, wdAccountId);
		      }
		      else
		      {
		            serviceList = ServiceAccountReset.getServiceListForResource(wdAccountId,resourceId,accountName,password);
		      } 

			  if(!serviceList.isEmpty())
			  {
			      for(Iterator it = serviceList.iterator();it.hasNext();)
			      {
				  Hashtable hash = (Hashtable)it.next();

				  sb.append(resourceName+"\\"+hash.get("SERVICE_NAME") );

				      if(it.hasNext())
				  {
				      sb.append(", ");
				  }
			      }
			  }

			  if(iterator.hasNext())
			  {
			      sb.append("<br>");
			  }
		  }

		  toReturn = sb.toString();

	  }
	  catch(Exception ex)
	  {
		  log.log(Level.SEVERE,ex.getMessage(),ex);
	  }

	  return toReturn;
	}

	public static String getResourcetableForGroup(Long groupId) throws Exception
	{
		ArrayList list  = PMPUtils.getResourceIds(new Long(groupId.longValue()));
		String message = "";
		String nmessage = "";
		if(!list.isEmpty())
		{
			message += "<span style=\"font:Bold 12px Open Sans;color:#3366FF; line-height:30px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Password_reset_supported_for")+"</span>";
			message += "<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\">"+
			"<tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;padding-left:5px;\"  height=\"30\">Resource Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">Account Name</td></tr><tr><td colspan=2><div class=\"sch_resource_details\"><table width=\"100%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;\">";
			int size = list.size();
			for(int i=0;i<size;i++)
			{
				Long resourceId = (Long)list.get(i);
				String resourceName = PersistenceHandler.getResourceName((Long)list.get(i));
				boolean isSync = false;
				if(isResourceSyncAvailable((Long)list.get(i)))
				{
					isSync = true;
				}

				ArrayList accList = PMPNotificationUtils.getResAccountIds(resourceId);
				int count = accList.size();
				for(int j=0;j<count;j++)
				{
					Long accountId = (Long)accList.get(j);
					String accName = PMPUtils.getAccountName(accountId);
				if(accName != null && isSync)
				{
					message += "<tr style=\"font:11px Open Sans;line-height:20px;\">";
					message +=
						"    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\">"+resourceName+"</td>";
					message +=
						"    <td style=\"font:11px Open Sans;line-height:20px;padding-left:3px;color:#257d02;border-bottom:1px solid #cccccc;\">"+accName+"</td>";
					message+=
						"</tr>";
				}
				else 
				{
					if(accName != null)
					{
						nmessage += "<tr style=\"font:11px Open Sans;line-height:20px;\">";
						nmessage +=
							"    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\">"+resourceName+"</td>";
						nmessage +=
							"    <td style=\"font:11px Open Sans;line-height:20px;padding-left:3px;color:#257d02;border-bottom:1px solid #cccccc;\">"+accName+"</td>";
						nmessage+=
							"</tr>";
					}
				}
				}	
			}
			message+=
			"</table></div></td></tr></table><br>";
			message += "<span style=\"font:Bold 12px Open Sans;color:#3366FF; line-height:30px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Password_reset_not_supported_for")+"</span>";
			message+=
			"<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\">"+
			"<tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;padding-left:5px;\"  height=\"30\">Resource Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">Account Name</td></tr><tr><td colspan=2><div class=\"sch_resource_details\"><table width=\"100%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;\">";
			message+= 
			nmessage;
			message+=
			"</table></div></td></tr></table>";
		}
		return message;
	}

	public static String getResourceTableForCriGroup(Long groupId) throws Exception
	{
		Long userId = null;
		userId = PasstrixliteUtil.getUserId(); 
		// non-admin users see the group as its owner does
		if(!ResourceUtils.isSuperAdmin(userId.longValue())) {
			userId = getOwnerForGroup(groupId);
		}
		ArrayList accList = PMPNotificationUtils.getCriGrpAccIds(userId,groupId);
		int accSize = accList.size();
		Hashtable hash = new Hashtable();
		for(int k=0; k<accSize; k++)
		{
			Long accountId = (Long)accList.get(k);
			Long resourceId = PMPNotificationUtils.getResourceId(accountId);
			hash.put(accountId, resourceId);
		}
		ArrayList resIdList = getResourceIdListFromHash(hash);
		int resSize = resIdList.size();
		String message = "";
		String smessage = "";
		String nmessage = "";
		if(resSize > 0)
		{
			for(int m=0; m<resSize; m++)
			{
				Long resourceId = (Long)resIdList.get(m);
				String resourceName = PersistenceHandler.getResourceName(resourceId);
				boolean isSync = false;
				if(isResourceSyncAvailable(resourceId))
				{
					isSync = true;
				}
				ArrayList accList1 = getAccountIdList(hash,resourceId);
				int aSize = accList1.size();
				for(int n=0; n<aSize; n++)
				{
					Long accountId = (Long)accList1.get(n);
					String accName = PMPUtils.getAccountName(accountId);
					if(isSync)
					{
						smessage += "<tr style=\"font:11px Open Sans;line-height:20px;\">";
						smessage +=
							"    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\">"+resourceName+"</td>";
						smessage +=
							"    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">"+accName+"</td>";
						smessage+=
							"</tr>";
					}
					else 
					{
						nmessage += "<tr style=\"font:11px Open Sans;line-height:20px;\">";
							nmessage +=
								"    <td style=\"font:11px Open Sans;line-height:20px;border-bottom:1px solid #cccccc;\">"+resourceName+"</td>";
							nmessage +=
								"    <td style=\"font:11px Open Sans;line-height:20px;padding-right:25px;color:#257d02;border-bottom:1px solid #cccccc;\">"+accName+"</td>";
							nmessage+=
								"</tr>";
					}
				}	
			}
						message += "<span style=\"font:Bold 12px Open Sans;color:#3366FF; line-height:30px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Password_reset_supported_for")+"</span>";
						message+=
						"<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\">"+
						"<tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;padding-left:5px;\" height=\"30\">Resource Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">Account Name</td></tr><tr><td colspan=2><div class=\"sch_resource_details\"><table width=\"100%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;\">";
						message+= 
						smessage;
						message+=
						"</table></div></td></tr></table><br>";
						message += "<span style=\"font:Bold 12px Open Sans;color:#3366FF; line-height:30px;\">"+I18NUserUtil.getMsg("java.PasswordRotationUtil.Password_reset_not_supported_for")+"</span>";
						message+=
						"<table width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;border:1px solid #90c4f4;\">"+
						"<tr><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;padding-left:5px;\"  height=\"30\">Resource Name</td><td style=\"font:11px Open Sans;line-height:20px;color:#222425;font-weight:bold;background:#dde8f1;padding-right:25px;\">Account Name</td></tr><tr><td colspan=2><div class=\"sch_resource_details\"><table width=\"100%\" border=\"0\" cellpadding=\"5\" cellspacing=\"0\" style=\"font:11px Open Sans;line-height:20px;\">";
						message+= 
						nmessage;
						message+=
						"</table></div></td></tr></table>";
		}
		return message;
	}

	public static ArrayList getResourceIdListFromHash (Hashtable hash) throws Exception
	{
		ArrayList list = new ArrayList();
		for(Enumeration keys = hash.keys(); keys.hasMoreElements();)
		{
			Long accountId = (Long)keys.nextElement();
			Long resourceId = (Long)hash.get(accountId);
			if(!list.contains(resourceId))
			{
				list.add(resourceId);
			}
		}
		return list;
	}

	public static ArrayList getAccountIdList(Hashtable hash, Long resourceId) throws Exception
	{
		Enumeration keys = hash.keys();
		ArrayList list = new ArrayList();
		while(keys.hasMoreElements())
		{
			Long key = (Long)keys.nextElement();
			Long resId = (Long)hash.get(key);
			if(resId.longValue() == resourceId.longValue())
			{
				list.add(key);
			}
		}
		return list;
	}

	public static Set<Long> getConsolidatedUsers(Set<Long> usersToNotify,PasswordRotationDetails pwdRotDetails,Long groupId) throws Exception
	{
		Set<Long> consolidatedUsersToNotify = new HashSet<Long>();
		ArrayList listro = new ArrayList();
		ArrayList listrw = new ArrayList();
		ArrayList listcomplete = new ArrayList();
		ArrayList listgroupUsers = new ArrayList();
		boolean isCriteria = PersistenceHandler.isCriteriaGroup(groupId);
		if(isCriteria)
		{
			Long userId = getOwnerForGroup(groupId);
			ArrayList accList = PMPNotificationUtils.getCriGrpAccIds(userId,groupId);
			int accSize = accList.size();
			Hashtable hash = new Hashtable();
			for(int k=0; k<accSize; k++)
			{
				Long accountId = (Long)accList.get(k);
				Long resourceId = PMPNotificationUtils.getResourceId(accountId);
				hash.put(accountId, resourceId);
			}
			ArrayList resIdList = getResourceIdListFromHash(hash);
			int resSize = resIdList.size();
			if(resSize > 0)
			{
				for(int m=0; m<resSize; m++)
				{
					Long resourceId = (Long)resIdList.get(m);
					ArrayList accList1 = getAccountIdList(hash,resourceId);
					int aSize = accList1.size();
					for(int n=0; n<aSize; n++)
					{
						Long accountId = (Long)accList1.get(n);
						ArrayList listro1 = PMPNotificationUtils.getSharedUsersId(accountId,resourceId,"readonly");
						listro.addAll(listro1);
						ArrayList listrw1 = PMPNotificationUtils.getSharedUsersId(accountId,resourceId,"readwrite");
						listrw.addAll(listrw1);
						ArrayList listcomplete1 = PMPNotificationUtils.getSharedUsersId(accountId,resourceId,"complete");
						listcomplete.addAll(listcomplete1);
						ArrayList listgroupUsers1 = PMPNotificationUtils.getSharedUsersId(accountId,resourceId,"group");
						listgroupUsers.addAll(listgroupUsers1);
					}	
				}
			}
		}
		else{
			ArrayList list = PMPUtils.getResourceIds(groupId);
			if(!list.isEmpty())
			{
				int size = list.size();
				if(size > 0)
				{
					for(int i=0;i<size;i++)
					{
						Long resourceId = (Long)list.get(i);					
						ArrayList accList = PMPNotificationUtils.getResAccountIds(resourceId);
						int count = accList.size();
						for(int j=0;j<count;j++)
						{
							Long accountId = (Long)accList.get(j);
							ArrayList listro1 = PMPNotificationUtils.getSharedUsersId(accountId,resourceId,"readonly");
							listro.addAll(listro1); 	
							ArrayList listrw1 = PMPNotificationUtils.getSharedUsersId(accountId,resourceId,"readwrite");
							listrw.addAll(listrw1);
							ArrayList listcomplete1 = PMPNotificationUtils.getSharedUsersId(accountId,resourceId,"complete");
							listcomplete.addAll(listcomplete1);
							ArrayList listgroupUsers1 = PMPNotificationUtils.getSharedUsersId(accountId,resourceId,"group");
							listgroupUsers.addAll(listgroupUsers1);
						}
					}
				}						
			}
		}
		consolidatedUsersToNotify = PMPNotificationUtils.getusersIdToNotify(usersToNotify,listro,listrw,listcomplete,listgroupUsers);
		return consolidatedUsersToNotify;
	}


	public static PasswordRotationDetails resetPasswordForAccounts(PasswordRotationDetails pwdDetails, ArrayList accList, Long genPassword, String password) throws Exception 
	{
		return resetPasswordForAccounts(pwdDetails, accList, genPassword, password, false, 0,null, null);
	}

	public static PasswordRotationDetails resetPasswordForAccounts(PasswordRotationDetails pwdDetails, ArrayList accList, Long genPassword, String password, String operatedName) throws Exception 
	{
		return resetPasswordForAccounts(pwdDetails, accList, genPassword, password, false, 0,null, operatedName);
	}
	
	public static PasswordRotationDetails resetPasswordForAccounts(PasswordRotationDetails pwdDetails, ArrayList accList, Long genPassword, String password , boolean isReset, int resetType, Long groupId, String operatedName) throws Exception  
	{
		return resetPasswordForAccounts(pwdDetails, accList, genPassword, password, isReset, resetType, groupId, operatedName, "", null);
	}
}
