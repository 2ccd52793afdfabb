/*
 * Queues password events as rows in Ptrx_ResGrpNotifyActionList and later turns them into
 * notification mails, events and, when shares are removed, remote password resets; it also rates
 * the password sync status of accounts. updatePasswordAction writes the queue rows, and
 * invokePasswordAction reads them in batches and hands each one to executeNotifyAction, which
 * resolves resource groups, notification settings and recipients before mailing.
 * performNotifyAction walks the agent schedule tables, uses getIntegrityStatusMap to sort accounts
 * by sync state and mails the out-of-sync report. updateIntegrityStatus classifies accounts one at
 * a time and stores the result on each Ptrx_Account row.
 */
package com.adventnet.passtrix.tasks;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.ChangePassword;
import com.adventnet.passtrix.EventLoggingUtils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPReportUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.probe.AppGatewayServerUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.remote.utils.PasswordResetUtil;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.net.InetAddress;
import java.net.Socket;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.CollectionUtils;

/**
 * All members are static and share only the logger; the class keeps no per-call state, so each
 * method gets everything it needs through its parameters or the database.
 */
public class PasswordActionNotify {

    private static Logger log = Logger.getLogger(PasswordActionNotify.class.getName());
    
    /**
     * Processes one queued action and returns true once its mails have gone out; any exception is
     * caught, printed and turned into false, so invokePasswordAction keeps the row for a later
     * run. actType keeps the code as queued and feeds the mail text, the event and the reset type,
     * while actionType is rewritten step by step into the canonical type used to look up
     * notification settings. Depending on the branch taken, accountId carries a resource id, a
     * resource group id or an account id.
     */
    public static boolean executeNotifyAction(Long accountId, String actionType,String shareUserId,
    		String operatedUserFullName, String operatedIp,String operatedTime) throws Exception { 
    
    	Long ct= System.currentTimeMillis(); 
    	try {
    		ArrayList resGrpId = new ArrayList();
    		ArrayList resAccountId = new ArrayList();
    		ArrayList resCriteriaGrpId = new ArrayList();
    		ArrayList resIdsOfGroups = new ArrayList();
    		ArrayList accofResList = new ArrayList();
    		ArrayList resPaCGrpId = new ArrayList();
    		ArrayList notifiedResGrpId = new ArrayList();
    		ArrayList resNotifyId = new ArrayList();
    		ArrayList accountSharedUsers = new ArrayList();
    		ArrayList accIds = new ArrayList();
    		String actType = actionType;
    		String message = "treee";
    		String resName ="",accountName = "",password ="";
    		// shareGrpId stays 0 unless one of the resource-group share codes below parses
    		// shareUserId into it; the value is passed to every mailMessage call.
    		Long accPolicyId = new Long(0), resId = new Long(0),userId = new Long(0),shareGrpId = new Long(0);
    		String resType ="";
    		String shareRemUsrName = "", readRemUsers = "", writeRemUsers= "", comRemUsers= "";
    		boolean isShareRemove = false;
    		// Only the share-change codes can remove sharing, so only they ask which users lost
    		// access; the answer decides isShareRemove, which later gates the remote password
    		// resets.
    		if(actionType.equals("ResUPassword Share Changed") ||actionType.equals("ResGUPassword Share Changed") || actionType.equals("UPASS_SHARE_CHANGED") ||actionType.equals("ResUGPassword Share Changed") || actionType.equals("ResGUGPassword ShareChanged") || actionType.equals("ResGUGPassword Share Changed") || actionType.equals("UGPASS_SHARE_CHANGED") )
    		{
    			shareRemUsrName = PMPNotificationUtils.getShareRemUsrName(accountId,actionType);
    			if(!shareRemUsrName.equals(""))
    			{
    				// The removal record is split on the #___# separator into read, write and
    				// combined lists, and a literal "null" in any slot counts as empty. For
    				// example "u1#___#null#___#null" gives readRemUsers "u1" and sets
    				// isShareRemove, while "null#___#null#___#null" leaves it false. A record with
    				// fewer than three parts makes the index access throw, and the call returns
    				// false.
    				String[] val2 = shareRemUsrName.split("#___#");
    				readRemUsers = val2[0];
    				writeRemUsers = val2[1];
    				comRemUsers = val2[2];
    				if(readRemUsers.equals("null"))
    					readRemUsers="";
    				if(writeRemUsers.equals("null"))
    					writeRemUsers="";
    				if(comRemUsers.equals("null"))
    					comRemUsers="";
    				if(!(readRemUsers.equals("") && writeRemUsers.equals("") && comRemUsers.equals("")))
    				{
    					isShareRemove = true;
    				}
    				
    			}
    		}
    		// Resource and resource-group share codes are replaced by message text from
    		// I18NUserUtil; the two branches below compare against the plain texts ResPassword
    		// Share Changed and ResGPassword Share Changed, so they run only when the message
    		// equals that text, and otherwise control falls to the account branch.
    		if(actionType.equals("ResUPassword Share Changed") || actionType.equals("ResUGPassword Share Changed"))
    		{
    			actionType = I18NUserUtil.getMsg("java.PasswordNotificationTask.ResPassword_Share_Changed");
    		}
    		if(actionType.equals("ResGUPassword Share Changed") || actionType.equals("ResGUGPassword Share Changed") || actionType.equals("ResGUGPassword ShareChanged"))
    		{
    			actionType = I18NUserUtil.getMsg("java.PasswordNotificationTask.ResGPassword_Share_Changed");
    		}
    		
    		// User-level share codes collapse straight to PASS_SHARE_CHANGED and then take the
    		// account branch.
    		if(actionType.equals("UPASS_SHARE_CHANGED") || actionType.equals("UGPASS_SHARE_CHANGED"))
    		{
    			actionType = "PASS_SHARE_CHANGED";
    		}
    		// Resource branch: accountId is passed to getOSType and getResourceName here, where
    		// the account branch passes a resource id, so in this case it carries the resource id.
    		if(actionType.equals("ResPassword Share Changed")) {
    			resType = PersistenceHandler.getOSType(accountId);
    			userId = PMPNotificationUtils.getResOwnerId(accountId);
    			resName = PersistenceHandler.getResourceName(accountId);
    			password ="pmp";
    			// resGrpId and resPaCGrpId start from the same lookup; resGrpId is then widened
    			// with criteria groups for the notification lookups, while resPaCGrpId keeps only
    			// the direct groups so the reset step can test them on their own.
    			resGrpId = PMPNotificationUtils.getResGrpIds(accountId);
    			resPaCGrpId = PMPNotificationUtils.getResGrpIds(accountId);
    			resAccountId = PMPNotificationUtils.getResAccountIds(accountId);
    			resCriteriaGrpId = PMPNotificationUtils.getResCriteriaGrpId(resAccountId);
    			int a=0;
    			// Criteria groups are appended without removing duplicates, so a group found both
    			// ways appears twice in the list passed to getNotifiedResGrpId.
    			for(a=0;a<resCriteriaGrpId.size();a++)
    			{
    				resGrpId.add(resCriteriaGrpId.get(a));
    			}
    			if (!resGrpId.isEmpty()) { 
    				notifiedResGrpId = PMPNotificationUtils.getNotifiedResGrpId(resGrpId);
    			}
    			// Shared users are fetched only when at least one group has notifications
    			// configured; otherwise accountSharedUsers stays empty and the recipient filter
    			// has nothing to match.
    			if((notifiedResGrpId != null && !notifiedResGrpId.isEmpty())) { 
    				accountSharedUsers = PMPReportUtils.getAccountSharedUserIds(resAccountId);	
    			}
    			// The mail text is built from the original actType before actionType is switched
    			// to PASS_SHARE_CHANGED, which is the type used for the notification lookups after
    			// the branch.
    			message = PMPNotificationUtils.mailMessage(accountId,actType,operatedUserFullName,operatedTime,operatedIp,shareGrpId);
    			actionType = "PASS_SHARE_CHANGED";
    			if((notifiedResGrpId != null && !notifiedResGrpId.isEmpty())) { 
    				EventLoggingUtils.sendPasswordActionEvent(accountId, actType, operatedTime, operatedUserFullName, operatedIp, notifiedResGrpId);
    			}
    			
    		}else if(actionType.equals("ResGPassword Share Changed"))
    		{    
    			// Resource group branch: accountId carries the group id. Accounts come from the
    			// group's resources when it has any; otherwise getCriGrpAccIds with the group
    			// owner supplies them.
    			userId = PMPNotificationUtils.getResGrpOwnerId(accountId);
    			resIdsOfGroups = PMPNotificationUtils.getResIdsOfGroups(accountId);
    			if(!resIdsOfGroups.isEmpty())
    			{	
    				accofResList = PMPNotificationUtils.getAccofResList(resIdsOfGroups);
    			}
    			else
    			{
    				accIds = PMPNotificationUtils.getCriGrpAccIds(userId, accountId);
    			}
    			int a=0;
    			if(!accofResList.isEmpty())
    			{
    				for(a=0;a<accofResList.size();a++)
    				{
    					accIds.add(accofResList.get(a));
    				}
    			}	
    			int b=0;
    			ArrayList resGrpId1,criterGrpId1,resGrpId2=new ArrayList(),criterGrpIds = new ArrayList();
    			if(!accIds.isEmpty())
    			{	
    				// For every account the direct resource groups and the criteria groups are
    				// gathered separately and merged into resGrpId afterwards, so one notified
    				// group anywhere among the accounts is enough to send notifications.
    				for(b=0;b<accIds.size();b++)
    				{	
    					resGrpId1 = PMPNotificationUtils.getResourceGrpId((Long)accIds.get(b));
    					resGrpId2.addAll(resGrpId1);
    					criterGrpId1 = PMPUtils.getAccountCriteriaGroupId((Long)accIds.get(b));
    					criterGrpIds.addAll(criterGrpId1);
    				}
    			}	
    			resGrpId.addAll(resGrpId2);
    			resGrpId.addAll(criterGrpIds);
    			if (!resGrpId.isEmpty()) { 
    				notifiedResGrpId = PMPNotificationUtils.getNotifiedResGrpId(resGrpId);
    			}
    			if((notifiedResGrpId != null && !notifiedResGrpId.isEmpty())) 
				{ 
    				accountSharedUsers = PMPReportUtils.getAccountSharedUserIds(accIds);	
				}
    			message = PMPNotificationUtils.mailMessage(accountId,actType,operatedUserFullName,operatedTime,operatedIp,shareGrpId);
    			if((notifiedResGrpId != null && !notifiedResGrpId.isEmpty())) 
				{ 
					EventLoggingUtils.sendPasswordActionEvent(accountId, actType, operatedTime, operatedUserFullName, operatedIp, notifiedResGrpId);
				}
    			actionType = "PASS_SHARE_CHANGED";
    		}else {
    			// Account branch, also reached by the user share codes and by every code not
    			// matched above. A fresh password is generated here from the account's policy; it
    			// is used only if the user-share reset at the end runs.
    			resId = PMPNotificationUtils.getResourceId(accountId);
    			resType = PersistenceHandler.getOSType(resId);
    			accountName = PMPUtils.getAccountName(accountId);
    			userId=PMPNotificationUtils.getAccountOwnerId(accountId);
    			resName = PersistenceHandler.getResourceName(resId);
    			accPolicyId = ResourceUtils.getAccountPolicyId(accountId);
    			password = PasswordGenerator.generatePassword(accPolicyId);
    			resGrpId = PMPNotificationUtils.getResourceGrpId(accountId);
    			ArrayList criterGrpId = PMPUtils.getAccountCriteriaGroupId(accountId);
    			if(!criterGrpId.isEmpty())
    			{ 	int a=0;
    				int criterGrpIdSize=criterGrpId.size();
    				for(a=0;a<criterGrpIdSize;a++)
    				{
    					resGrpId.add(criterGrpId.get(a));
    				}
    			}	
    			if (!resGrpId.isEmpty()) { 
    				notifiedResGrpId = PMPNotificationUtils.getNotifiedResGrpId(resGrpId);
    			}
    			if((notifiedResGrpId != null && !notifiedResGrpId.isEmpty())) { 
    				ArrayList accountIds = new ArrayList();
    				accountIds.add(accountId);
    				accountSharedUsers = PMPReportUtils.getAccountSharedUserIds(accountIds);	
    			}
    			// All per-share variants of a password change collapse into PASS_CHANGED for the
    			// notification lookup, while actType still holds the variant for the mail text.
    			if(actionType.equals("PASS_EXCHANGED")) {    				
    				actionType = "PASS_CHANGED";   				
    			}
    			if(actionType.equals("PASS_ASHARCHANGED")) {    				
    				actionType = "PASS_CHANGED";   				
    			}  
    			if(actionType.equals("PASS_RSHARCHANGED")) {    				
    				actionType = "PASS_CHANGED";   				
    			}
    			// For resource-group share variants shareUserId holds a number that reaches the
    			// mail text as shareGrpId; a non-numeric value throws NumberFormatException and
    			// the whole call returns false.
    			if(actionType.equals("PASS_RGSHARCHANGED")) {    				
    				actionType = "PASS_CHANGED";   	
    				if(shareUserId!=null)
    					shareGrpId=Long.parseLong(shareUserId);
    			}  
    			if(actionType.equals("PASS_AUGSHARCHANGED")) {    				
    				actionType = "PASS_CHANGED";   				
    			}    
    			if(actionType.equals("PASS_RUGSHARCHANGED")) {    				
    				actionType = "PASS_CHANGED";   				
    			}
    			if(actionType.equals("PASS_RGUGSHARCHANGED")) {    				
    				actionType = "PASS_CHANGED";   	
    				if(shareUserId!=null)
    					shareGrpId=Long.parseLong(shareUserId);
    			}    
    			message = PMPNotificationUtils.mailMessage(accountId,actType,operatedUserFullName,operatedTime,operatedIp,shareGrpId);
    			if((notifiedResGrpId != null && !notifiedResGrpId.isEmpty())) { 
    				EventLoggingUtils.sendPasswordActionEvent(accountId, actType, operatedTime, operatedUserFullName, operatedIp, notifiedResGrpId);
    			}
    		}
    		// When the branch found no notified group, the lookup is asked again with the final
    		// resGrpId before the notification ids are fetched for the canonical actionType.
    		if (!resGrpId.isEmpty()) {
    			if(notifiedResGrpId.isEmpty()) 
    				notifiedResGrpId = PMPNotificationUtils.getNotifiedResGrpId(resGrpId);
    		}
    		if(!notifiedResGrpId.isEmpty()) {
    			resNotifyId = PMPNotificationUtils.getResNotifiedID(notifiedResGrpId,actionType);
    			
    		}
    		boolean resetStat = false;
    		if (!resNotifyId.isEmpty()) { 
    			// getNotifyUserStat with code "6" over the matched notification ids sets
    			// resetStat; only when it is true do any remote password resets run.
    			resetStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId,"6");
    		}
    		
    		// usersIdToNotify holds user ids chosen from the settings, while userMailId holds
    		// plain addresses configured on the same notifications; both lists are mailed below.
    		ArrayList usersIdToNotify = getResourceGrpNotifiedUserIds(resNotifyId,actionType,shareUserId,accountSharedUsers,userId);
    		ArrayList userMailId =  getResourceGrpNotifyMailId(resGrpId,resNotifyId);
    		
    		// resetType numbers the original share code from 1 to 6 and is passed to every
    		// ChangeRemotePasswordFromSchTask call; it stays 0 for other codes, which never reach
    		// a reset. For example both "ResGUGPassword ShareChanged" and "ResGUGPassword Share
    		// Changed" give 5.
    		int resetType=0;
    		if(actType.equals("ResUPassword Share Changed"))
    		{
    			resetType = 1;
    		}
    		if(actType.equals("ResGUPassword Share Changed"))
    		{
    			resetType = 2;
    		}
    		if(actType.equals("UPASS_SHARE_CHANGED"))
    		{
    			resetType = 3;
    		}
    		if(actType.equals("ResUGPassword Share Changed"))
    		{
    			resetType = 4;
    		}
    		if(actType.equals("ResGUGPassword ShareChanged") || actType.equals("ResGUGPassword Share Changed"))
    		{
    			resetType = 5;
    		}
    		if(actType.equals("UGPASS_SHARE_CHANGED"))
    		{
    			resetType = 6;
    		}
    		if(resetStat) {
    			// Resource share removal: if a direct group of the resource has a matching
    			// notification, every account of the resource gets a new password from its own
    			// policy. Only when no direct group matches and criteria groups exist is each
    			// account tested against its own groups, and only accounts whose groups match are
    			// reset.
    			if((actType.equals("ResUPassword Share Changed") || actType.equals("ResUGPassword Share Changed"))&& isShareRemove)
    			{
    				ArrayList notifiedResPaCGrpId = new ArrayList();
    				ArrayList resPaCNotifyId = new ArrayList();
    				if (!resPaCGrpId.isEmpty()) 
    				{
    					notifiedResPaCGrpId = PMPNotificationUtils.getNotifiedResGrpId(resPaCGrpId);
    				}
    				if (!notifiedResPaCGrpId.isEmpty()) {
    					resPaCNotifyId = PMPNotificationUtils.getResNotifiedID(notifiedResPaCGrpId,actionType);
    				}
    				if (!resPaCNotifyId.isEmpty()) { 
    					ArrayList resIds = new ArrayList();
    					resIds.add(accountId);
    					accofResList = PMPNotificationUtils.getAccofResList(resIds);
    					int accofResListSize = accofResList.size();
    					for(int i=0;i<accofResListSize;i++)
    					{
    						Long accId=(Long)accofResList.get(i);

    						accPolicyId = ResourceUtils.getAccountPolicyId(accId);
    						password = PasswordGenerator.generatePassword(accPolicyId);
    						String accName	= PMPUtils.getAccountName(accId);
    						// The resource name and id passed on are those of accountId, which in
    						// this branch is the resource, while accId names the account being
    						// reset.
    						String resourceName = PersistenceHandler.getResourceName(accountId);
    						ChangePassword.ChangeRemotePasswordFromSchTask(accName,resourceName,accountId,(Long)accofResList.get(i),password,resType,true,resetType,null,null,operatedUserFullName);
    					}
    				}
    				else if (!resCriteriaGrpId.isEmpty()) {
    					int b=0;

    					if (!resAccountId.isEmpty()) {
    						int resAccountIdSize=resAccountId.size();
    						for(b=0;b<resAccountIdSize;b++)
    						{
    							ArrayList resPaCGrpId2 = new ArrayList();
    							ArrayList criterPaCGrpIds = new ArrayList();
    							ArrayList resPaCGrpId3 = new ArrayList();
    							ArrayList notifiedResPaCGrpId2 = new ArrayList();
    							ArrayList resPaCNotifyId2 = new ArrayList();
    							ArrayList resPaCGrpId1 = PMPNotificationUtils.getResourceGrpId((Long)resAccountId.get(b));
    							resPaCGrpId2.addAll(resPaCGrpId1);
    							ArrayList criterPaCGrpId1 = PMPUtils.getAccountCriteriaGroupId((Long)resAccountId.get(b));
    							criterPaCGrpIds.addAll(criterPaCGrpId1);
    							resPaCGrpId3.addAll(resPaCGrpId2);
    							resPaCGrpId3.addAll(criterPaCGrpIds);
    							if (!resPaCGrpId3.isEmpty()) 
    							{
    								notifiedResPaCGrpId2 = PMPNotificationUtils.getNotifiedResGrpId(resPaCGrpId3);
    							}
    							if (!notifiedResPaCGrpId2.isEmpty()) {
    								resPaCNotifyId2 = PMPNotificationUtils.getResNotifiedID(notifiedResPaCGrpId2,actionType);
    							}

    							if (!resPaCNotifyId2.isEmpty()) { 
    								accountName = PMPUtils.getAccountName((Long)resAccountId.get(b));	
    								accPolicyId = ResourceUtils.getAccountPolicyId((Long)resAccountId.get(b));
    								password = PasswordGenerator.generatePassword(accPolicyId);
    								// resName and resType come from the resource branch above, so
    								// every account reset in this loop shares them.
    								ChangePassword.ChangeRemotePasswordFromSchTask(accountName,resName,accountId,(Long)resAccountId.get(b),password,resType,true,resetType,null,null,operatedUserFullName);

    							}
    						}
    					}
    				}
    			}
    			// Resource group share removal: a criteria group resets the accounts from
    			// getCriGrpAccIds, any other group the accounts of its resources; for each account
    			// the resource id is looked up again by name and its OS type refreshed before the
    			// reset.
    			if((actType.equals("ResGUPassword Share Changed") || actType.equals("ResGUGPassword Share Changed") || actType.equals("ResGUGPassword ShareChanged"))&& isShareRemove)
    			{
    				if(PersistenceHandler.isCriteriaGroup(accountId)){
    					int accIdSize=accIds.size();
    					for(int i=0;i<accIdSize;i++)
    					{
    						String accName	= PMPUtils.getAccountName((Long)accIds.get(i));
    						String resourceName = PersistenceHandler.getResourceName(PMPNotificationUtils.getResourceId((Long)accIds.get(i)));
    						
    						accPolicyId = ResourceUtils.getAccountPolicyId((Long)accIds.get(i));
    						password = PasswordGenerator.generatePassword(accPolicyId);
    						Long rId = PersistenceHandler.getResourceId(resourceName, null);
    						resType = PersistenceHandler.getOSType(rId);
    						ChangePassword.ChangeRemotePasswordFromSchTask(accName,resourceName,rId,(Long)accIds.get(i),password,resType,true,resetType,null,null,operatedUserFullName);
    					}

    				}
    				else{
    					int accofResListSize=accofResList.size();
    					for(int i=0;i<accofResListSize;i++)
    					{
    						String accName	= PMPUtils.getAccountName((Long)accofResList.get(i));
    						String resourceName = PersistenceHandler.getResourceName(PMPNotificationUtils.getResourceId((Long)accIds.get(i)));
    						
    						accPolicyId = ResourceUtils.getAccountPolicyId((Long)accIds.get(i));
    						password = PasswordGenerator.generatePassword(accPolicyId);
    						Long rId = PersistenceHandler.getResourceId(resourceName, null);
    						resType = PersistenceHandler.getOSType(rId);
    						ChangePassword.ChangeRemotePasswordFromSchTask(accName,resourceName,rId,(Long)accofResList.get(i),password,resType,true,resetType,null,null,operatedUserFullName);
    					}

    				}
    			}
    			// User share removal resets only this one account, using the password generated in
    			// the account branch.
    			if((actType.equals("UPASS_SHARE_CHANGED") || actType.equals("UGPASS_SHARE_CHANGED"))&& isShareRemove)
    			{
    				ChangePassword.ChangeRemotePasswordFromSchTask(accountName,resName,resId,accountId,password,resType,true,resetType,null,null,operatedUserFullName);
    			}
    		}
    		
    		// The flag is fixed to true, so both mail loops always run.
    		boolean isSendMail=true;
    		if(isSendMail){
    			int l=0,m=0;
    			String emailAddress = "",emailUserName="",mess = "";
    			// toAddress is a single-slot array reused for every recipient, so each mail goes
    			// to exactly one address and recipients never see each other.
    			String[] toAddress = new String[1];
    			int userMailIdSize=userMailId.size();
    			for(l=0; l < userMailIdSize ; l++)
    			{
    				emailAddress = (String)userMailId.get(l);
    				// When no user owns the address, the greeting uses the part before the at
    				// sign, so an address whose local part is ops is greeted as ops.
    				emailUserName = PMPNotificationUtils.getUserNameFromMailId(emailAddress);
    				if(emailUserName == null || ((emailUserName != null) && "".equals(emailUserName)))
    				{
    					String[] val2 = emailAddress.split("@");
    					emailUserName = val2[0];
    				}
    				String message1 = I18NUserUtil.getMsg("java.PasswordRotationUtil.Hi_emailUserName",emailUserName)+",<br><br>";
    				mess = message;
    				mess = message1 + mess;
    				toAddress[0] = emailAddress;
    				// The "Not Applicable" placeholder and empty addresses are skipped.
    				if(!emailAddress.equals("Not Applicable") && (emailAddress != null && !"".equals(emailAddress)))
    				{
    					ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.PasswordRotationUtil.Password_alert_from_Password_Manager"), mess, null,"text/html;charset=UTF-8",true);
    				}
    				message1 = "";
    				mess = "";
    			}
    			int usersIdToNotifySize=usersIdToNotify.size();
    			for(m=0; m < usersIdToNotifySize ; m++)
    			{
    				// For user ids both the name and the address come from the user record; only
    				// the "Not Applicable" placeholder is skipped here.
    				userId = (Long)usersIdToNotify.get(m);
    				emailUserName = PMPNotificationUtils.getFirstNameFrmUsrId(userId);
    				emailAddress = PMPNotificationUtils.getUsrMailIdFrmId(userId);
    				String message1 = I18NUserUtil.getMsg("java.PasswordRotationUtil.Hi_emailUserName",emailUserName)+",<br><br>";	
    				mess = message;
    				mess = message1+mess;
    				toAddress[0] = emailAddress;
    				if(!emailAddress.equals("Not Applicable"))
    				{	
    					ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.PasswordRotationUtil.Password_alert_from_Password_Manager"), mess, null,"text/html;charset=UTF-8",true);
    				}
    				message1 = "";
    				mess = "";
    			}
    		}	
    		return true;
    	}
    	catch(Exception ex)
    	{
    		// Failure is reported through the return value so the caller keeps the queue row.
    		ex.printStackTrace();
    		return false;
    	}
	}
    
    /**
     * Drains one batch of queued actions. If Ptrx_ResGrpNotifyStatus has no rows, the fetched
     * batch is deleted unprocessed because no notification can match it; otherwise each row goes
     * to executeNotifyAction and is deleted only when that returns true. Rows left behind are
     * retried on the next call.
     */
    public static void invokePasswordAction()throws Exception {
		try{
    		SelectQueryImpl query1 = new SelectQueryImpl(new Table("Ptrx_ResGrpNotifyStatus"));
            Column col=new Column("Ptrx_ResGrpNotifyStatus", "*");
            query1.addSelectColumn(col);
    		SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_ResGrpNotifyActionList"));
    		Column col2=new Column("Ptrx_ResGrpNotifyActionList", "*");
            query.addSelectColumn(col2); 
            // The range starts at index 1 and covers 200 rows, and sorting on NOTIFY_ID keeps the
            // batch in queue order, so one call handles at most 200 actions.
            int nextToBeRetrievedIndex = 1;
            int dbLimit = 200;
            query.setRange(new Range(nextToBeRetrievedIndex,dbLimit));
        	query.addSortColumn(new SortColumn(new Column("Ptrx_ResGrpNotifyActionList","NOTIFY_ID"),true));
            DataObject dObj = PersistenceHandler.persistence.get(query1);
    		DataObject obj = PersistenceHandler.persistence.get(query);
    	
    		if(!dObj.containsTable("Ptrx_ResGrpNotifyStatus"))
    		{
    				obj.deleteRows("Ptrx_ResGrpNotifyActionList", (Criteria) null);
    				PersistenceHandler.persistence.update(obj);
    		}else{
    		Iterator it = obj.getRows("Ptrx_ResGrpNotifyActionList");
    		while (it.hasNext()) {
    			Row rw = (Row) it.next();
    			Long notifyId=(Long)rw.get("NOTIFY_ID");
    			Long accountId=(Long)rw.get("ACCOUNT_ID");
    			String actionType=(String)rw.get("ACTION_TYPE");
    			String shareUserId=(String)rw.get("SHARECHANGEUSER_ID");
                String operatedUserFullName=(String)rw.get("OPERATED_NAME");
                Timestamp time=(Timestamp)rw.get("OPERATED_TIME");
                // A formatter is built per row; its pattern gives date, time and milliseconds, and
                // the text is passed on unchanged to the mail and the event.
                SimpleDateFormat ft = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.SSS");
                String operatedTime = ft.format(time);
                String operatedIp=(String)rw.get("IPADDRESS");
                // In MSP mode the organization that owns the account is set on the thread before
                // each row so later lookups run in that organization; the settings are overwritten
                // per row and cleared once in the finally block.
                if(MSPUtil.isMSPEnabled){
                    Long orgId = MSPUtil.getOrgIdForGivenId(accountId);
                    PMPThreadLocal.setIsClientCall("true");
                    PMPThreadLocal.setSkipOrganizationFilter("false");
                    PMPThreadLocal.setOrganization(orgId.toString());
                    PMPThreadLocal.setIsMSPUser("false");
                    PMPThreadLocal.setIsMSPAdmin("false");
                }
                // A row whose processing fails stays queued for the next run.
                boolean stat = executeNotifyAction(accountId,actionType,shareUserId,operatedUserFullName,operatedIp,operatedTime);
    			if(stat){
    				deleteNotification(notifyId);
    			}				
    		}
    		}
    	}
    	finally{
    		if(MSPUtil.isMSPEnabled){
    		    PMPThreadLocal.clearClientThreadSettings();
    		}
    	}
    }
    
      
    /**
     * Stamps the current time and uses "-" as the reason.
     */
    public static void updatePasswordAction(Long accountId, String actionType,String shareUserId,
    		String operatedName, String operatedIp) throws Exception {
    	Long operatedTime=System.currentTimeMillis();
    	updatePasswordAction(accountId,actionType,shareUserId,operatedName, operatedIp,operatedTime,"-");
    }
    
  
    /**
     * Stamps the current time and keeps the given reason.
     */
    public static void updatePasswordAction(Long accountId, String actionType,String shareUserId,
			String operatedName, String operatedIp,String reason) throws Exception { 
		Long operatedTime=System.currentTimeMillis();
		updatePasswordAction(accountId,actionType,shareUserId,operatedName, operatedIp,operatedTime,reason);
	}
    
    
  /**
   * Keeps the given time and uses "-" as the reason.
   */
  public static void updatePasswordAction(Long accountId, String actionType,String shareUserId,
		    String operatedName, String operatedIp,Long operatedTime) throws Exception { 
				updatePasswordAction(accountId,actionType,shareUserId,operatedName, operatedIp,operatedTime,"-");
		}

    /**
     * Writes one queue row for a later invokePasswordAction run. Calls on a thread whose custom
     * string is CLIENT_REPLICATION_THREAD return without queuing anything.
     */
    public static void updatePasswordAction(Long accountId,String actionType,String shareUserId,
    		String operatedName, String operatedIp, Long operatedTime,
			String reason) throws Exception {
    	String isReplicationThread = PMPThreadLocal.getCustomString();
    	if(MSPUtil.isValid(isReplicationThread) && "CLIENT_REPLICATION_THREAD".equals(isReplicationThread)) {
    		return;
    	}
    	DataObject dataObj = PersistenceHandler.getNewDO();
        Row row = new Row("Ptrx_ResGrpNotifyActionList");
     		row.set("ACCOUNT_ID", accountId);
		    row.set("ACTION_TYPE", actionType);
     		row.set("SHARECHANGEUSER_ID", shareUserId);
     		Long operatedUserId  = PersistenceHandler.getUserId(operatedName);
     		// The audit name replaces the login name when the user is known, and the login is kept
     		// in brackets: for login admin with audit name Admin User the stored name is "Admin
     		// User (admin) ", trailing space included. A null or zero user id keeps the login
     		// unchanged.
     		String operatedUserFullName = operatedUserId != null && operatedUserId != 0L ? PMPUtils.getUserAuditName(operatedUserId) : operatedName ;
     		if(!operatedName.equals(operatedUserFullName)) {
     			operatedUserFullName = operatedUserFullName + " ("+ operatedName +") ";
			}

     		row.set("OPERATED_NAME", operatedUserFullName);
     		row.set("OPERATED_TIME", new Timestamp(operatedTime));
     		row.set("IPADDRESS",operatedIp);
     		row.set("REASON", reason);
     		dataObj.addRow(row);
     		// The row is written through the RO persistence bean of PasstrixliteUtil rather than
     		// PersistenceHandler.persistence, which this class uses for reads.
     		PasstrixliteUtil.getROPersistenceBean().update(dataObj);
    }

 
    /**
     * Removes a processed queue row; a failure is only logged at FINEST, so the row stays and its
     * action is handled again on the next run.
     */
    public static void deleteNotification(Long notifyId) throws Exception {
    	try{
    	Criteria cr = new Criteria(new Column("Ptrx_ResGrpNotifyActionList", "NOTIFY_ID"), notifyId, 0);
        PersistenceHandler.delete(cr);
    	}
    	catch(Exception e)
    	{
    		log.log(Level.FINEST,e.getMessage(),e);
    	}
    }
    
    /**
     * Returns the notification ids configured for actionType on the given groups, in the same two
     * steps executeNotifyAction uses; an empty input or any exception gives an empty list, with
     * the exception logged at INFO.
     */
    public static ArrayList getResourceGrpNotifcationId(ArrayList resGrpId,String actionType) throws Exception {
    	ArrayList resNotifyId = new ArrayList();
    	ArrayList notifiedResGrpId = new ArrayList();   
    	try {
    		if (!resGrpId.isEmpty()) {
    			if(notifiedResGrpId.isEmpty()) 
    				notifiedResGrpId = PMPNotificationUtils.getNotifiedResGrpId(resGrpId);
    		}
    		if(!notifiedResGrpId.isEmpty()) {
    			resNotifyId = PMPNotificationUtils.getResNotifiedID(notifiedResGrpId,actionType);
    		}	
    		return resNotifyId;
    	}
    	catch(Exception e) {
    		log.log(Level.INFO,e.getMessage(),e);
    		return resNotifyId;
    	}
    }
    
    /**
     * Builds the distinct user ids to mail for one action. Flags come from getNotifyUserStat codes
     * 3, 4, 5, 7 and 2 over resNotifyId, and isAccessUserNotified gives the access-user list. With
     * the NOTIFYUPONSHARE setting on and actionType PASS_SHARE_CHANGED, the comma-separated
     * shareUserId is parsed, so "12,15" adds 12 and 15. Configured users and user groups follow
     * when notifyUserOtherStat is set, then the access filter and super admins apply, and the
     * owner comes last. An exception is logged and whatever was gathered so far is returned.
     */
    public static ArrayList getResourceGrpNotifiedUserIds(ArrayList resNotifyId,String actionType,String shareUserId,ArrayList accountSharedUsers,Long userId) throws Exception {
    	boolean notifyUserTypeStat   = false;
    	boolean notifyUserGrpTypeStat   = false;
    	boolean notifyUserMailStat = false;
    	boolean notifyUserOtherStat = false; 
    	boolean notifyUserOwnStat = false;
    	ArrayList isnotifyAccessUsers = new ArrayList();
    	ArrayList notifiedUserId = new ArrayList();
    	ArrayList notifiedUserGrpId = new ArrayList();
    	ArrayList usersIdToNotify = new ArrayList();
    	try {
    		if (!resNotifyId.isEmpty()) {
    			notifyUserTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId,"3");
    			notifyUserGrpTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId,"4");
    			notifyUserMailStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId,"5");
    			notifyUserOtherStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId,"7");
    			notifyUserOwnStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId,"2");
    			isnotifyAccessUsers = PMPNotificationUtils.isAccessUserNotified(resNotifyId);
    		}	

    		boolean isNotifyUponShare = PMPUtils.isSettingEnabled("NOTIFYUPONSHARE"); 

    		if (isNotifyUponShare && (!resNotifyId.isEmpty())) {

    			if( actionType.equals("PASS_SHARE_CHANGED") && (notifyUserMailStat || notifyUserOwnStat || notifyUserOtherStat || !isnotifyAccessUsers.isEmpty()) && shareUserId != null) { 
    				String[] val = shareUserId.split(",");
    				for(int k=0; k<val.length; k++)
    					notifiedUserId.add(Long.parseLong(val[k]));
    			}	
    		}

    		if(notifyUserTypeStat && notifyUserOtherStat) {
    			notifiedUserId.addAll(PMPNotificationUtils.getNotifiedUserId(resNotifyId));
    		}
    		if(notifyUserGrpTypeStat && notifyUserOtherStat) {
    			notifiedUserGrpId = PMPNotificationUtils.getNotifiedUserGrpId(resNotifyId);
    		}	
    		// Ids from getNotifiedUserGrpId are appended as they come, into the same list as the
    		// user ids.
    		if(!notifiedUserGrpId.isEmpty()) {
    			int j=0;
    			for(j=0;j<notifiedUserGrpId.size();j++)
    				notifiedUserId.add(notifiedUserGrpId.get(j));
    		}

    		// Without access users the result is notifiedUserId itself; with them
    		// getNotifiedUserId narrows it against accountSharedUsers and every super admin not
    		// yet present is appended.
    		usersIdToNotify = notifiedUserId;
    		if(!isnotifyAccessUsers.isEmpty()) {
    			usersIdToNotify = PMPReportUtils.getNotifiedUserId(notifiedUserId,accountSharedUsers);
	    		ArrayList superAdminUserIds=PMPNotificationUtils.getSuperAdminUserIds(true);
	    		for(int n=0; n<superAdminUserIds.size();n++)
	    		{
	    			if(!usersIdToNotify.contains(superAdminUserIds.get(n)))
	    				usersIdToNotify.add((Long)superAdminUserIds.get(n));
	    		}
    		}

    		// The owner is added only when notifyUserOwnStat is set and the id is not already
    		// listed.
    		if (notifyUserOwnStat) {
    			if(!usersIdToNotify.contains(userId)) 
    				usersIdToNotify.add(userId);
    		}
    	}
    	catch(Exception e)
    	{
    		log.log(Level.INFO,e.getMessage(),e);
    	}    	
    	// Remove duplicates
    	Set<Integer> set = new HashSet<Integer>(usersIdToNotify);
    	// The HashSet drops duplicates and also the insertion order, so mails can go out in any
    	// order.
    	usersIdToNotify.clear();
    	usersIdToNotify.addAll(set);
    	return usersIdToNotify;
    }
    
    /**
     * Returns the plain mail addresses configured on the notifications, but only when code 5 is
     * set for them; empty input or a failure gives an empty list.
     */
    public static ArrayList getResourceGrpNotifyMailId(ArrayList resGrpId,ArrayList resNotifyId) throws Exception {
    	boolean notifyUserMailStat = false;
    	ArrayList notifyMailId = new ArrayList();
    	try {
    		if (!resNotifyId.isEmpty()) {
    			notifyUserMailStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId,"5");
    		}
    		if (notifyUserMailStat) {
    			notifyMailId = PMPNotificationUtils.getNotifyMailId(resNotifyId);
    		}
    		return notifyMailId;
    	}
    	catch(Exception e)
    	{
    		log.log(Level.INFO,e.getMessage(),e);
    		return notifyMailId;
    	}   	
    }
    
    
    /**
     * True when no Ptrx_PMPAgentScheduleStatus row for schId is still in the waiting status of the
     * report type, NOTCHECKED for OUTOFSYNC and NOTCHANGED for PASSWORDCHANGE; a failure is logged
     * and gives false, so the caller keeps waiting.
     */
    public static boolean isNotifyAgentOperationPerformed(Long schId,String reportType)
	{
    	try{
    		DataObject obj = null;
    		String status = null;
    		if(reportType.equals("OUTOFSYNC")) {
    			status = "NOTCHECKED";
    		}
    		else if(reportType.equals("PASSWORDCHANGE")) {
    			status = "NOTCHANGED";
    		}
    		SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_PMPAgentScheduleStatus"));
    		Column col1=new Column("Ptrx_PMPAgentScheduleStatus", "*");
    		query.addSelectColumn(col1);
    		Criteria cr = new Criteria(new Column("Ptrx_PMPAgentScheduleStatus", "SCHEDULE_STATUS"), status, 0);
    		cr=cr.and(new Criteria(new Column("Ptrx_PMPAgentScheduleStatus", "AGENT_SCHEDULE_ID"), schId, 0));
    		query.setCriteria(cr);
    		obj = PersistenceHandler.persistence.get(query);
    		boolean isOperationPerformed = true;
			if(obj.containsTable("Ptrx_PMPAgentScheduleStatus")){
				isOperationPerformed = false;
			}
    		return isOperationPerformed;
    	}catch(Exception e){
    		log.log(Level.INFO,e.getMessage(),e);
    	}
    	return false;
    }

    /**
     * Distinct ACCOUNTID values of the schedule's status rows in statType, in first-seen order. A
     * failure returns null rather than an empty list.
     */
    public static ArrayList getAgentAccountIds(Long schId,String statType)
	{
    	try{
    		DataObject obj = null;
    		ArrayList agentAccountIds = new ArrayList();
    		SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_PMPAgentScheduleStatus"));	    
    		Column col1=new Column("Ptrx_PMPAgentScheduleStatus", "*");
    		query.addSelectColumn(col1);
    		Criteria cr = new Criteria(new Column("Ptrx_PMPAgentScheduleStatus", "SCHEDULE_STATUS"), statType, 0);
    		cr=cr.and(new Criteria(new Column("Ptrx_PMPAgentScheduleStatus", "AGENT_SCHEDULE_ID"), schId, 0));
    		query.setCriteria(cr);
    		obj = PersistenceHandler.persistence.get(query);
    		
			Iterator it = obj.getRows("Ptrx_PMPAgentScheduleStatus");
			while (it.hasNext()) {
				Row rw = (Row) it.next();
				Long accountId=(Long)rw.get("ACCOUNTID");
				if(!agentAccountIds.contains(accountId))
					agentAccountIds.add(accountId);
			}
    		return agentAccountIds;
    	}catch(Exception e){
    		log.log(Level.INFO,e.getMessage(),e);
    	}
    	return null;    	
    }
    
    /**
     * Distinct AGENT_SCHEDULE_ID values of all agent schedule tasks; a failure returns null, on
     * which performNotifyAction throws when it reads the size.
     */
    public static ArrayList getAgentScheduleTaskId()
	{
    	try{
    		DataObject obj = null;
    		ArrayList agentSchIds = new ArrayList();
    		SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_PMPAgentScheduleTask"));	    
    		Column col1=new Column("Ptrx_PMPAgentScheduleTask", "*");
    		query.addSelectColumn(col1);
    		obj = PersistenceHandler.persistence.get(query);
    		
			Iterator it = obj.getRows("Ptrx_PMPAgentScheduleTask");
			while (it.hasNext()) {
				Row rw = (Row) it.next();
				Long agentSchId=(Long)rw.get("AGENT_SCHEDULE_ID");
				if(!agentSchIds.contains(agentSchId))
					agentSchIds.add(agentSchId);
			}
    		return agentSchIds;
    	}catch(Exception e){
    		log.log(Level.INFO,e.getMessage(),e);
    	}
    	return null;    	
    }

	  /**
	   * Formats the task's SCHEDULE_TIME with a 12-hour clock and an AM/PM marker; with several
	   * rows the last one wins, with none the result is null, and query errors propagate.
	   */
	  public static String getAgentNotifyScheduleTime(Long scheduleId) throws Exception {
	        String time = null;
	        DataObject obj = null;
	    	SelectQueryImpl query = new SelectQueryImpl(new Table("Ptrx_PMPAgentScheduleTask"));	    
    		Column col1=new Column("Ptrx_PMPAgentScheduleTask", "*");
    		query.addSelectColumn(col1);
    		Criteria cr = new Criteria(new Column("Ptrx_PMPAgentScheduleTask", "AGENT_SCHEDULE_ID"), scheduleId, 0);
    		query.setCriteria(cr);
    		obj = PersistenceHandler.persistence.get(query);
            
        	if(obj.containsTable("Ptrx_PMPAgentScheduleTask")){
	            Iterator it = obj.getRows("Ptrx_PMPAgentScheduleTask");
	            while ( it.hasNext() ) {
	                Row row = (Row)it.next();
	                Timestamp st = ((Timestamp)row.get("SCHEDULE_TIME"));   
	                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
	                time = dateFormat.format(st);
	            }
        	}
	        return time;
	    }

	/**
	 * Maps an agent schedule id to the scheduler's SCHEDULE_ID; the last matching row wins, and no
	 * row or a failure gives null.
	 */
	public static Long getAgentNotifyScheduleId(Long scheduleId)throws Exception {
		try{
			DataObject dObj = PersistenceHandler.getObjects("Ptrx_PMPAgentScheduleTask","AGENT_SCHEDULE_ID",scheduleId);
			Iterator it = dObj.getRows("Ptrx_PMPAgentScheduleTask");
			Long taskReportId = null;
			while(it.hasNext()){
				Row rw = (Row)it.next();
				taskReportId = (Long)rw.get("SCHEDULE_ID"); 
			}
			return taskReportId;
		}
		catch(Exception e){    	
			log.log(Level.INFO, e.getMessage(),e);
		}
		return null;
	}
	
	 /**
	  * Maps a SCHEDULE_ID back to its AGENT_SCHEDULE_ID, with the same last-row and null rules as
	  * getAgentNotifyScheduleId.
	  */
	 public static Long getAgentNotifyTaskId(Long scheduleId)throws Exception {
	    	try{
	    		DataObject dObj = PersistenceHandler.getObjects("Ptrx_PMPAgentScheduleTask","SCHEDULE_ID",scheduleId);
	    		Iterator it = dObj.getRows("Ptrx_PMPAgentScheduleTask");
	    		Long taskReportId = null;
	    		while(it.hasNext()){
	    			Row rw = (Row)it.next();
	    			taskReportId = (Long)rw.get("AGENT_SCHEDULE_ID"); 
	    		}
	    		return taskReportId;
	    	}
	    	catch(Exception e){    	
	    		log.log(Level.INFO, e.getMessage(),e);
	    	}
	    	return null;
	    }
   
	 	/**
	 	 * A failed delete is only logged at FINEST, so the task stays and performNotifyAction
	 	 * meets it again on its next run.
	 	 */
	 	public static void deleteAgentSchedule(Long scheduleId) throws Exception {

	    	try{
	    		Criteria cr =  new Criteria(new Column("Ptrx_PMPAgentScheduleTask", "AGENT_SCHEDULE_ID"), scheduleId, 0); 
	    		PersistenceHandler.delete(cr); 
	    	}
	    	catch(Exception e){
	    		log.log(Level.FINEST,e.getMessage(),e);
	    	}    	
	    }
	    
	/**
	 * For each agent schedule task, marks its unchecked accounts through
	 * updateNotifyAgentScheduleTask and waits until none are left NOTCHECKED; until then the task
	 * is kept and looked at again later. Once done, if any PASS_OUTOFSYNC channel is enabled for
	 * the resource group, accounts are classified, agent results merged in, an event sent and the
	 * report mailed; then the task row is deleted. Any exception in that part is swallowed and
	 * keeps the task.
	 */
	public static void performNotifyAction() throws Exception {
		String message = null;	
		ArrayList agentScheduleTaskId = getAgentScheduleTaskId();
		int agentScheduleTaskIdSize = agentScheduleTaskId.size();
		for (int i = 0; i < agentScheduleTaskIdSize; i++) {
			Long schId = (Long)agentScheduleTaskId.get(i);
			Long taskId = getAgentNotifyScheduleId(schId);
			
			// The name lookup sits outside the try, so a failure or a null name here ends the
			// whole run, not just this task. Schedules whose name contains Group are skipped and
			// keep their rows.
			String scheduleName=PasstrixAPIFactory.getSchedulerAPI().getScheduleNameByInstanceId(taskId);
			if(scheduleName.indexOf("Group") == -1){
				ArrayList agentnsyncAccId = new ArrayList();
				ArrayList agentnconnectionRGrpAccId = new ArrayList();
				ArrayList notifiedResGrpId = new ArrayList();
				ArrayList resGrpId = new ArrayList();
				ArrayList resNotifyId = new ArrayList();
				ArrayList nsyncAccId = new ArrayList();
				ArrayList agentAccId = getAgentAccountIds(schId,"NOTCHECKED");
				PMPNotificationUtils.updateNotifyAgentScheduleTask(schId,"OUTOFSYNC", agentAccId);
				boolean isNotifyAgentOperationPerformed = isNotifyAgentOperationPerformed(schId,"OUTOFSYNC");
				
				if (isNotifyAgentOperationPerformed) {
					try{
						if(taskId != null) {
							Long resourceGroupId = PMPNotificationUtils.getaccountIdFromTask(taskId);
							boolean isPSyncUsr1 = false; 
							boolean isPSyncUsr2 = false; 
							boolean isPSyncUsr5 = false; 
							boolean isPSyncUsr6 = false; 
							boolean isPSyncUsr7 = false; 
							boolean isPSyncUsr8 = false; 
							isPSyncUsr1 = PMPNotificationUtils.isNotifyUsrEnabled(resourceGroupId.toString(), "PASS_OUTOFSYNC", "OWNER");
							isPSyncUsr2 = PMPNotificationUtils.isNotifyUsrEnabled(resourceGroupId.toString(), "PASS_OUTOFSYNC", "SHARED_USERS");
							isPSyncUsr5 = PMPNotificationUtils.isNotifyUsrEnabled(resourceGroupId.toString(), "PASS_OUTOFSYNC", "MAILIDS");
							isPSyncUsr6 = PMPNotificationUtils.isNotifyUsrEnabled(resourceGroupId.toString(), "PASS_OUTOFSYNC", "OTHERS");
							isPSyncUsr7 = PMPNotificationUtils.isNotifyUsrEnabled(resourceGroupId.toString(), "PASS_OUTOFSYNC", "SYSLOGMESSAGE");
							isPSyncUsr8 = PMPNotificationUtils.isNotifyUsrEnabled(resourceGroupId.toString(), "PASS_OUTOFSYNC", "SNMPTRAP");
		
							// Six channels are tested, and any one of them opens the block; the
							// syslog and SNMP flags have no other use in this method.
							if (isPSyncUsr1 || isPSyncUsr2 || isPSyncUsr5 || isPSyncUsr6 || isPSyncUsr7 || isPSyncUsr8) {					
								Long userId = PMPNotificationUtils.getResGrpOwnerId(resourceGroupId);
								ArrayList resGrpAccountId = PMPNotificationUtils.getResGrpAccountId(resourceGroupId,userId);
								// Shared users are fetched only when the SHARED_USERS channel is
								// on; otherwise an empty list is passed to the recipient filter.
								ArrayList accountSharedUsers = isPSyncUsr2 ? PMPReportUtils.getAccountSharedUserIds(resGrpAccountId) : new ArrayList();
								HashMap integrityStatusMap = getIntegrityStatusMap(resGrpAccountId);
								ArrayList nRemoteSyncRGrpAccId = (ArrayList) integrityStatusMap.get("NOREMOTESYNCSUPPORTEDACCIDS");
								ArrayList nconnectionRGrpAccId = (ArrayList) integrityStatusMap.get("NOCONNECTIONACCIDS");
								// Account ids the agent reported as OUTOFSYNC and NOCONNECTION are
								// appended to the lists taken from the map, so the report covers
								// both the direct checks and the agent results.
								nsyncAccId = (ArrayList) integrityStatusMap.get("NOTINSYNCACCOUNTIDS");
								String shareUserId = PMPNotificationUtils.getSharedUserFromTask(taskId);
								agentnsyncAccId = getAgentAccountIds(schId,"OUTOFSYNC");
								agentnconnectionRGrpAccId = getAgentAccountIds(schId,"NOCONNECTION");
								int agentnsyncAccIdSize = agentnsyncAccId.size();
								int agentnconnectionRGrpAccIdSize = agentnconnectionRGrpAccId.size();
								for (int n = 0; n < agentnsyncAccIdSize; n++) {
									nsyncAccId.add((Long)agentnsyncAccId.get(n));
								}
								for (int n = 0; n < agentnconnectionRGrpAccIdSize; n++) {
									nconnectionRGrpAccId.add((Long)agentnconnectionRGrpAccId.get(n));
								}	
								message = PMPNotificationUtils.outOfSyncMailMessage(nsyncAccId,nRemoteSyncRGrpAccId,nconnectionRGrpAccId,resourceGroupId);
								EventLoggingUtils.sendPassOutofSyncEvent(resourceGroupId, nsyncAccId);
								resGrpId.add(resourceGroupId);
								 
								if (!resGrpId.isEmpty()) {
									if(notifiedResGrpId.isEmpty()) 
										notifiedResGrpId = PMPNotificationUtils.getNotifiedResGrpId(resGrpId);	
								}
								if (!notifiedResGrpId.isEmpty()) {
									resNotifyId = PMPNotificationUtils.getResNotifiedID(notifiedResGrpId,"PASS_OUTOFSYNC");
								}
								ArrayList usersIdToNotify = getResourceGrpNotifiedUserIds(resNotifyId,"PASS_OUTOFSYNC",shareUserId,accountSharedUsers,userId);
								ArrayList userMailId =  getResourceGrpNotifyMailId(resGrpId,resNotifyId);
								int l=0,m=0;
								String emailAddress = "",emailUserName="",mess = "";
								String[] toAddress = new String[1];
								int userMailIdSize = userMailId.size();
								for(l=0; l < userMailIdSize ; l++)
								{
									emailAddress = (String)userMailId.get(l);
									emailUserName = PMPNotificationUtils.getUserNameFromMailId(emailAddress);
									if(emailUserName == null || ((emailUserName != null) && "".equals(emailUserName)))
									{
										String[] val2 = emailAddress.split("@");
										emailUserName = val2[0];
									}
									String message1 = I18NUserUtil.getMsg("java.PasswordRotationUtil.Hi_emailUserName",emailUserName)+",<br><br>";
									mess = message;
									mess = message1 + mess;
									toAddress[0] = emailAddress;
									if(!emailAddress.equals("Not Applicable") && (emailAddress != null && !"".equals(emailAddress)))
									{
										ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.PasswordRotationUtil.Password_alert_from_Password_Manager"), mess, null,"text/html;charset=UTF-8",true);
									}
									message1 = "";
									mess = "";
								}
								int usersIdToNotifySize=usersIdToNotify.size();
								for(m=0; m < usersIdToNotifySize ; m++)
								{
									userId = (Long)usersIdToNotify.get(m);
									emailUserName = PMPNotificationUtils.getFirstNameFrmUsrId(userId);
									emailAddress = PMPNotificationUtils.getUsrMailIdFrmId(userId);
									String message1 = I18NUserUtil.getMsg("java.PasswordRotationUtil.Hi_emailUserName",emailUserName)+",<br><br>";	
									mess = message;
									mess = message1+mess;
									toAddress[0] = emailAddress;
									if(!emailAddress.equals("Not Applicable"))
									{	
										ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.PasswordRotationUtil.Password_alert_from_Password_Manager"), mess, null,"text/html;charset=UTF-8",true);
									}
									message1 = "";
									mess = "";
								}
							}					
						}
						// Also reached when taskId is null or no channel is enabled, so such tasks
						// are removed without any mail.
						deleteAgentSchedule(schId);
					}
					catch(Exception e){    	
					}
				}
			}
		}
	}
	
	/**
	 * Same as the two-argument form with no instance id for the gateway checks.
	 */
	public static HashMap getIntegrityStatusMap(ArrayList pmpAccountIds) throws Exception{
		return getIntegrityStatusMap(pmpAccountIds,null);
	}
	
	/**
	 * Sorts the given account ids by sync state, each stage working on what the previous one left.
	 * One-way agent accounts are set aside first; the rest are tested for remote sync support, and
	 * unsupported ones with a two-way agent are split into agents not running, counted as no
	 * connection, and running agents checked later through the agent. Of the remaining accounts,
	 * app gateway ones are set aside and the others tested for a connection. Whatever is still
	 * unplaced is checked directly, then running agents and gateway accounts are checked.
	 */
	public static HashMap getIntegrityStatusMap(ArrayList pmpAccountIds,Long instanceId) throws Exception{
		ArrayList agentNRunningRGrpAccId=new ArrayList();
		ArrayList filterdTwoWayAgentList = new ArrayList();
		ArrayList notInSyncAccIds = new ArrayList();
		String account = null, pass =null;
		
		ArrayList isOneWayAgentRGrpAccId	= Optional.of(PMPNotificationUtils.getIsOneWayAgentRGrpAccId(pmpAccountIds)).orElse(new ArrayList<>());
		ArrayList agentFilterdArrayList = Optional.of(PMPNotificationUtils.getFilterdArrayList(pmpAccountIds, isOneWayAgentRGrpAccId)).orElse(new ArrayList<>());
		ArrayList nRemoteSyncRGrpAccIds	= Optional.of(PasswordResetUtil.getRemoteSyncNotSupportedAccIds(agentFilterdArrayList)).orElse(new ArrayList<>()); 
		ArrayList isTwoWayAgentRGrpAccIds = Optional.of(PMPNotificationUtils.getIsAgentRGrpAccId(nRemoteSyncRGrpAccIds)).orElse(new ArrayList<>()); 
		if (CollectionUtils.isNotEmpty(isTwoWayAgentRGrpAccIds)) { 
			agentNRunningRGrpAccId = PMPNotificationUtils.getAgentNRunningRGrpAccId(isTwoWayAgentRGrpAccIds); 
			if(CollectionUtils.isNotEmpty(agentNRunningRGrpAccId)) {	
				filterdTwoWayAgentList = PMPNotificationUtils.getFilterdArrayList(isTwoWayAgentRGrpAccIds,agentNRunningRGrpAccId);
				nRemoteSyncRGrpAccIds = PMPNotificationUtils.getFilterdArrayList(nRemoteSyncRGrpAccIds,filterdTwoWayAgentList);	
			}
		}	
		// filterdArrayList starts from the accounts left after the one-way filter and is filtered
		// against the sync-unsupported ids, so only accounts eligible for direct sync get the
		// gateway and connection checks.
		ArrayList filterdArrayList = PMPNotificationUtils.getFilterdArrayList(agentFilterdArrayList,nRemoteSyncRGrpAccIds);

		
		ArrayList<Long> appgatewayAccountIds = AppGatewayMappingUtils.getMappedAccountIdList(filterdArrayList);

 		filterdArrayList = PMPNotificationUtils.getFilterdArrayList(filterdArrayList, appgatewayAccountIds);
		ArrayList nconnectionRGrpAccId	= PMPNotificationUtils.getNConnectionGrpAccId(filterdArrayList);
		
 
		
		// Accounts whose agent is not running are merged into the no-connection list.
		nconnectionRGrpAccId	= PMPNotificationUtils.arrayListAdd(nconnectionRGrpAccId,agentNRunningRGrpAccId);
		
		// Direct check set: all input ids minus unsupported, one-way, no-connection and running
		// two-way agent ids. For input {1,2,3,4} with one-way {1} and no connection {3}, only 2
		// and 4 go to isAccountSync, and a false result adds them to notInSyncAccIds.
		Set<Long> tempList = new HashSet(pmpAccountIds);
		
		nRemoteSyncRGrpAccIds.forEach(tempList::remove);
		
		isOneWayAgentRGrpAccId.forEach(tempList::remove);
		
		nconnectionRGrpAccId.forEach(tempList::remove);
		
		filterdTwoWayAgentList.forEach(tempList::remove);

		ArrayList<Long> remoteIntegrityCheckIds = new ArrayList<Long>(tempList);
		for(Long remoteIntegrityCheckId  : remoteIntegrityCheckIds) {
			if(!PMPNotificationUtils.isAccountSync(remoteIntegrityCheckId)) {
				notInSyncAccIds.add(remoteIntegrityCheckId);
			}
		}	
		
		int filterdAgentListSize = filterdTwoWayAgentList.size();
		for (int j = 0; j < filterdAgentListSize; j++) {
			// Each running two-way agent account is checked with its login name and decrypted
			// password against the resource's DNS name; result "1" marks it not in sync, "2" no
			// connection, and any other result leaves it to land in the in-sync list.
			Long rId = PMPNotificationUtils.getResourceId((Long)filterdTwoWayAgentList.get(j));		
        	DataObject accData = PersistenceHandler.getPassWordDetails((Long)filterdTwoWayAgentList.get(j));
        	if(accData.containsTable("Ptrx_Account")){
	           Row accDataRow = accData.getFirstRow("Ptrx_Account");
	           account = (String)accDataRow.get("LOGINNAME");
        	}
        	if(accData.containsTable("Ptrx_PassBasedAuthen")){
	           Row passRow=accData.getFirstRow("Ptrx_PassBasedAuthen");
	           pass=(String)passRow.get("PASSWORD");
	           pass = PasstrixCryptoUtil.decrypt(pass);
        	}      
		    String dnsName = PersistenceHandler.getDNSName(rId);
			String Agentport = PersistenceHandler.getAgentPort(dnsName,null,rId);
			if(Agentport != null) {
				String result = PMPNotificationUtils.checkSyncViaAgent(account, dnsName, pass);
				if ("1".equals(result)) {	
					notInSyncAccIds.add((Long)filterdTwoWayAgentList.get(j));
				} else if ("2".equals(result)) {   
					nconnectionRGrpAccId.add((Long)filterdTwoWayAgentList.get(j));
				}
	       	}	
		}	
		
		// The lambda needs an effectively final variable and nconnectionRGrpAccId was reassigned
		// above, so this alias is captured; it is the same list object, so additions made in the
		// lambda show in the map.
		ArrayList finalNconnectionRGrpAccId = nconnectionRGrpAccId;
		appgatewayAccountIds.forEach(gatewayMappedAccId -> {
			try {
				// Gateway-mapped accounts are checked with instanceId; a false result counts as no
				// connection, and an exception is logged and leaves the account unclassified.
				boolean result = PMPNotificationUtils.isAccountSync(gatewayMappedAccId,instanceId);
				if(!result) {
					finalNconnectionRGrpAccId.add(gatewayMappedAccId);
					appgatewayAccountIds.remove(appgatewayAccountIds);
				}
			}
			catch(Exception exception) {
            	log.info(exception.getMessage());
            	log.log(Level.FINE, exception.getMessage(), exception);
            }
		});
		
		// In-sync ids are the input minus unsupported, one-way, no-connection and not-in-sync ids;
		// going through a HashSet means the returned order is not that of the input.
		Set<Long> insSyncIdsSet = new HashSet(pmpAccountIds);
		nRemoteSyncRGrpAccIds.forEach(insSyncIdsSet::remove);
		isOneWayAgentRGrpAccId.forEach(insSyncIdsSet::remove);
		nconnectionRGrpAccId.forEach(insSyncIdsSet::remove);
		notInSyncAccIds.forEach(insSyncIdsSet::remove);
		
		ArrayList inSyncIds = new ArrayList(insSyncIdsSet);
		appgatewayAccountIds.forEach(insSyncIdsSet::remove);
		
		HashMap integrityStatusMap = new HashMap();
		// performNotifyAction reads the NOREMOTESYNCSUPPORTEDACCIDS, NOCONNECTIONACCIDS and
		// NOTINSYNCACCOUNTIDS entries of this map.
		integrityStatusMap.put("ONEWAYAGENTACCIDS", isOneWayAgentRGrpAccId);
		integrityStatusMap.put("NOREMOTESYNCSUPPORTEDACCIDS", nRemoteSyncRGrpAccIds);
		integrityStatusMap.put("NOCONNECTIONACCIDS", nconnectionRGrpAccId);
		integrityStatusMap.put("NOTINSYNCACCOUNTIDS", notInSyncAccIds);
		integrityStatusMap.put("INSYNCACCIDS", inSyncIds);
		integrityStatusMap.put("APPGATEWAYACCIDS", appgatewayAccountIds);
        return integrityStatusMap;
	}
	
	/**
	 * Same as the two-argument form with no instance id for the gateway checks.
	 */
	public static void updateIntegrityStatus(DataObject obj) throws Exception{
		updateIntegrityStatus(obj, null);
	}
		
	/**
	 * Works out one sync status per Ptrx_Account row in obj, sets PASSWRDSYNCSTATUS and
	 * LASTSYNCUPDATEDTIME, and writes every row in one update at the end, so an exception part way
	 * leaves nothing stored. Accounts without a one-way agent are tested for remote sync support,
	 * agent reachability, gateway state and connectivity, and then for being in sync; gateway and
	 * agent checks follow for the accounts that need them.
	 */
	public static void updateIntegrityStatus(DataObject obj,Long instanceId) throws Exception{
		Iterator<Row> accTableIterator = obj.getRows("Ptrx_Account");
		while(accTableIterator.hasNext()){
			Row accRow = accTableIterator.next();
			Long accId = (Long) accRow.get("ACCOUNTID");	
			Long resId = (Long) accRow.get("RESOURCEID");
			
			boolean isNoRemSync = false;
			boolean isNoConnection = false;
			boolean isTwoWayAgent = false;
			boolean isNotInSync = false;
			
			boolean isOneWayAgent = PMPReportUtils.isAccountOneWayAgent(accId);
			boolean isMappedWithGateway = AppGatewayMappingUtils.isResourceMappedwithGateway(resId);
			boolean syncDoneForAG = false;
			
			if(!isOneWayAgent){
				HashMap accSyncDetail = PMPReportUtils.getAccountSyncDetails(accId);
				String resType = (String) accSyncDetail.get("OSTYPE");
				String syncType = (String) accSyncDetail.get("SYNCTYPE");
				String protocol = (String) accSyncDetail.get("PROTOCOL");
				// Remote sync counts as unsupported when the protocol is the text "null" and the
				// sync type is neither contained in the word windows nor "none", when a Windows
				// sync type runs on a non-Windows server, when a WindowsDomain resource has no
				// protocol on a Windows server, or when the sync type is "none". For sync type
				// "ssh" with protocol "null" the first rule applies.
				if(syncType != null && protocol != null && ("null").equals(protocol) && "windows".indexOf(syncType) == -1 && !"none".equals(syncType)){
					isNoRemSync = true;
				}else if(syncType != null && syncType.indexOf("windows") != -1 && !ClientUtil.isWindows){
					isNoRemSync = true;
				}else if("WindowsDomain".equalsIgnoreCase(resType) && protocol == null && ClientUtil.isWindows){
					isNoRemSync = true;
				}else if(syncType != null && "none".equals(syncType)){
					isNoRemSync = true;
				}
				
				// An unsupported account can still be checked through an agent: a configured agent
				// port, or failing that a one-way agent, sends it down the agent path.
				if(isNoRemSync){
					String AgentPort = PMPReportUtils.getAccountAgentPort(accId);
					if(AgentPort != null){
						isTwoWayAgent = true;
					}
					if(!isTwoWayAgent){
						isOneWayAgent = PMPReportUtils.isAccountOneWayAgent(accId);
						if(isOneWayAgent){
							isTwoWayAgent = true;
						}
					}
				}
				
				// The agent counts as reachable only if a TCP socket to the resource's DNS name
				// and agent port opens; the port parse sits outside the try, so a missing or
				// non-numeric port ends the whole update with an exception.
				if(isTwoWayAgent){
					String dnsName = PersistenceHandler.getDNSName(resId);
					String AgentPort = PersistenceHandler.getAgentPort(dnsName,null,resId);
					int Port = new Integer (AgentPort);
					try {
						Socket sock = new Socket( dnsName , Port );
						sock.close();
					}catch (Exception e){
						isTwoWayAgent = false;
		            }
				}
				// Supported accounts without a reachable agent: a gateway-mapped resource is
				// marked no connection when its gateway is disabled, or else passed to
				// isAccountSync with instanceId and syncDoneForAG set so it is not checked again
				// below. Others get a connection test first, and only a reachable account is
				// checked for sync; an exception in the test counts as no connection.
				if(!isNoRemSync && !isTwoWayAgent) {
					if(isMappedWithGateway)
					{ 
						 if(AppGatewayServerUtils.isGatewayDisabled(resId)) {
							 isNoConnection = true;
						 }
						 else{
							 PMPNotificationUtils.isAccountSync(accId,instanceId);
							 syncDoneForAG = true;
						 }
					}
					else
					{
						log.log(Level.INFO,"Starting Connection check .........");
						boolean result = true;
						try{
							result = isAccountConnectedRemotely(accId);
						}
						catch(Exception e){
							log.log(Level.INFO,e.getMessage(),e);
							result = false;
						}
						if(!result){
							isNoConnection = true;	
						}
						log.log(Level.INFO,"Completed Connection check .........");
						if(!isNoConnection){
							result = PMPNotificationUtils.isAccountSync(accId);
							if(!result){
								isNotInSync = true;	
							}
						}	
					}
				}
			}			
			// Gateway-mapped accounts not handled above, including one-way and unsupported ones,
			// are passed to isAccountSync only if the gateway is connected and enabled; otherwise
			// they are marked no connection and isMappedWithGateway is cleared so the status does
			// not become InProgress.
			if(isMappedWithGateway && !syncDoneForAG)
			{
				if(AppGatewayServerUtils.isGatewayConnected(resId) && !AppGatewayServerUtils.isGatewayDisabled(resId))
				 {
					PMPNotificationUtils.isAccountSync(accId,instanceId);  
				 }	
				 else{
					 isNoConnection = true;
	            	 isMappedWithGateway = false;
				 }   
			}
			else if(isTwoWayAgent){
				// Two-way agent accounts are checked through the agent with the stored login name
				// and decrypted password; "1" means not in sync and "2" no connection, as in
				// getIntegrityStatusMap.
				DataObject accData = PersistenceHandler.getPassWordDetails(accId);
	            String account = null, pass =null;
            	if(accData.containsTable("Ptrx_Account")){
	                Row accDataRow = accData.getFirstRow("Ptrx_Account");
	                account = (String)accDataRow.get("LOGINNAME");
            	}
            	if(accData.containsTable("Ptrx_PassBasedAuthen")){
	                Row passRow=accData.getFirstRow("Ptrx_PassBasedAuthen");
	                pass=(String)passRow.get("PASSWORD");
	                pass = PasstrixCryptoUtil.decrypt(pass);
            	}      
            	String dnsName = PersistenceHandler.getDNSName(resId);
	    		String Agentport = PersistenceHandler.getAgentPort(dnsName,null,resId);
	    		if(Agentport!=null){
		            String result=PMPNotificationUtils.checkSyncViaAgent(account, dnsName,pass);
		            if("1".equals(result)){
		            	isNotInSync = true;
		        	}else if("2".equals(result)){
		            	isNoConnection = true;
					}
	    		}
			}
			// The first flag set decides the status: NotSupported, then NoConnection, InValid,
			// OneWayAgent, InProgress for a gateway-mapped account, and Valid when no check raised
			// a flag.
			if(isNoRemSync){
				accRow.set("PASSWRDSYNCSTATUS","NotSupported");
            }else if(isNoConnection){
            	accRow.set("PASSWRDSYNCSTATUS","NoConnection");
			}else if(isNotInSync){
            	accRow.set("PASSWRDSYNCSTATUS","InValid");
	    	}else if(isOneWayAgent){
	    		accRow.set("PASSWRDSYNCSTATUS","OneWayAgent");
	    	}else if(isMappedWithGateway){
	    		accRow.set("PASSWRDSYNCSTATUS","InProgress");
	    	}else{
            	accRow.set("PASSWRDSYNCSTATUS","Valid");
	    	}
			accRow.set("LASTSYNCUPDATEDTIME",new Timestamp(new Long(System.currentTimeMillis()).longValue())); 
			obj.updateRow(accRow);
		}
		PersistenceHandler.persistence.update(obj);
	}
	 
	
	
    /**
     * Tries three ways and stops at the first success: a TCP connection to the PORT stored in
     * Ptrx_ResourceSync for the account's resource, then InetAddress.isReachable with a 500 ms
     * timeout, then PMPReportUtils.isAccountConnectedRemotely. Each failure is only logged, so the
     * result is false only when all three fail.
     */
    public static boolean isAccountConnectedRemotely(Long accId) throws Exception{
        boolean isDeviceAvailable = false;
        Long resourceId = PMPNotificationUtils.getResourceId(accId);
        String dnsName = PersistenceHandler.getDNSName(resourceId);
        
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResourceSync","RESOURCEID",resourceId);
        
        log.log(Level.FINEST, "DataObject : {0}",dataObj);
        int port=0;

        if(dataObj.containsTable("Ptrx_ResourceSync")){
           // With no Ptrx_ResourceSync row or a null PORT the socket attempt is skipped and the
           // reachability test runs next.
           Long portLong=(Long)dataObj.getFirstValue("Ptrx_ResourceSync","PORT");
           if(portLong!=null){
               port = portLong.intValue();
               Socket sock=null;
               try{
                   
                   log.log(Level.FINEST, "Going to connect remote host {0}", dnsName );
                   
                   sock = new Socket(InetAddress.getByName(dnsName) , port);
                   
                   log.log(Level.FINEST, "Successfully connectect to remote host {0}", dnsName);
                   
                   isDeviceAvailable = true;
       
               }catch(Exception ex){
    
                   log.log(Level.INFO, "Error connecting the remote host : {0}", ex.getMessage());
                   
                   log.log(Level.FINEST,"Exception trace : {0}", ex);
    
               }finally{
           
                   // The socket only proves a connection can be made; once opened it is closed in
                   // the finally block whatever happens after.
                   if(sock != null){
                       sock.close();
                   }
               }
           }
       }    
      if(!isDeviceAvailable){
           try{
               isDeviceAvailable = InetAddress.getByName(dnsName).isReachable(500);
           }catch(Exception ex){
               
               log.log(Level.INFO, "Error connecting the remote host through ping: {0}", ex.getMessage());
           }
       }
        if(!isDeviceAvailable){
           try{
               isDeviceAvailable = PMPReportUtils.isAccountConnectedRemotely(accId);
           }catch(Exception ex){
               
               log.log(Level.INFO, "Error connecting the remote host through taking connection", ex.getMessage());
           }
       }
        return isDeviceAvailable;
    }
}
