/*
 * Handles an Active Directory import request by resolving the connection credentials, turning each
 * selected OU into an ADS path and collecting that path's users into a map from user to group node
 * name. Each collected user, or each user named in the USERS list, is then looked up in AD and
 * added locally with a generated password and the default role. Every processed user is also
 * placed in a user group named domain_group by createUserGroup. Progress is kept in a per-user
 * import message log and an import status (NOTSTARTED, RUNNING, COMPLETED). Persistence logging
 * points to an import error file for the duration of the request, and the domain connection
 * settings are saved when any user's AD details were fetched.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.authentication.lm.ADHandler;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.client.util.web.WebConstants;
import com.adventnet.client.view.web.DefaultViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPReplicator;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.ActiveDirectoryUtil;
import com.adventnet.passtrix.utils.ClientLogUtil;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.passtrix.utils.UserSharingUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceUtil;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.cache.CacheManager;
import com.adventnet.servicedesk.asset.util.WorkStationDiscoverUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.ActionForward;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Controller class to import users from Active Directory. Users are
 * fetched from the selected OUs of the domain and each imported user
 * is added to a user group named after the domain and the Active
 * Directory group. If a group with the same name already exists then
 * the user just be added as a member of that group
 */
public class ImportFromADController extends DefaultViewController implements WebConstants
{
	private static Logger logger = Logger.getLogger(ImportFromADController.class.getName());

	/**
	 * Returns the outcome through WebViewAPI.sendResponse with isSuccess and message; eventType is
	 * not read.
	 */
	public ActionForward processViewEvent(ViewContext viewCtx, HttpServletRequest request, HttpServletResponse response,
		String eventType) throws Exception
	{
		System.out.println(">>>>>>>>>>>>>>> Inside Import From AD Controller >>>>>>>>>>>>>>>>>");
		
		// Persistence logging is redirected to logs/import_AD_users_error.txt under the server
		// home here and pointed back to logs/serverout0.txt just before returning.
		String homeDir = PasstrixliteUtil.getSystemProperty("server.home");
		Date today = Calendar.getInstance().getTime();
		// The time part uses hyphens, so a timestamp looks like yyyy-MM-dd HH-mm-ss.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");     
		String datenewformat = formatter.format(today);
		String logFileName = "/logs/import_AD_users_error.txt";
		String logFile = homeDir+logFileName;
		PersistenceUtil.initLog(logFile);
		
		String userName = PasstrixliteUtil.getUserName(request);
		
        ClientLogUtil.addImportADMessage(userName,I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Importing_AD_user_started"));
		
		
		String ipAddress1 = ClientUtil.getRemoteIPAddress(request);
		// Prefix for console lines in the form "[ time ] [ user ] [ ip ] ".
		String prefix = "[ "+datenewformat+" ] [ "+userName+" ] [ "+ipAddress1+" ] ";
		
		boolean isSuccess = false;
		String domainName = request.getParameter("DOMAINNAME");
		
		String domainController = request.getParameter("DCNAME");
		
		String loginName = request.getParameter("LOGINNAME");
		
		String password = request.getParameter("PASSWORD");
		
		String resId = request.getParameter("RESOURCEID");
		String accId = request.getParameter("ACCOUNTID");
		// Both ids default to 0, and Long.parseLong throws NumberFormatException on a non-numeric
		// value.
		long resourceId = 0;
		long accountId = 0 ;
		if(resId != null)
		{
			resourceId = Long.parseLong(resId);
		}
		if(accId != null)
		{
			accountId = Long.parseLong(accId);
		}
		// Only when both ids are non-zero do the stored account's name and password replace the
		// LOGINNAME and PASSWORD request values.
		if(resourceId !=0 && accountId != 0)
		{
			long passwdId = PersistenceHandler.getPasswordId(accountId);
			loginName = ResourceUtils.getAccountName(passwdId);
			password = PersistenceHandler.getPassword(passwdId);
		}
		// Comma-separated user names; when present it changes the getADSPath flag and replaces the
		// AD user list as the set of users to import.
		String cUsers = request.getParameter("USERS");
		
		String[] selectedOUs = AuthorizationUtil.getParameterValues(request, "selectedOUs");
		
		// Maps each ADS path to the node name later used as the group name.
		Hashtable groupHash = new Hashtable();
		if(selectedOUs != null)
		{
				
			int len = selectedOUs.length;
			for(int i=0;i<len;i++)
			{
				String adsPath = null;
				if(cUsers != null)
					adsPath = ActiveDirectoryUtil.getADSPath(domainName,selectedOUs[i],true,true);
				else
					adsPath = ActiveDirectoryUtil.getADSPath(domainName,selectedOUs[i],false,true);
				String nodeName = ActiveDirectoryUtil.getNodeName(false,domainName,selectedOUs[i], false, false,true);
				
				// Entries are overwritten in place so the next loop can key groupHash by ADS path;
				// a path whose path or node name is null gets no groupHash entry, and its users
				// then get a null group name.
				selectedOUs[i] = adsPath;
				if(nodeName != null && adsPath != null)
					groupHash.put(adsPath, nodeName);
			}
		}
	
		if(selectedOUs != null)
			System.out.println(Arrays.asList(selectedOUs));
		
		Enumeration en = request.getParameterNames();
		
		while(en.hasMoreElements())
		{
			System.out.println("Element "+en.nextElement());
		}
		
		// Tokens are trimmed, so "alice, bob" becomes [alice, bob].
		ArrayList cUserList = new ArrayList();
		if(cUsers != null)
		{
			StringTokenizer st = new StringTokenizer(cUsers,",");
			while(st.hasMoreTokens())
			{
				String usr = st.nextToken();
				usr = usr.trim();
				cUserList.add(usr);
			}
		}
		
		System.out.println(prefix+"Connect to the domain : "+domainName+" failed using the below credentials");
		System.out.println(prefix+"Domain Controller : "+domainController);
		System.out.println(prefix+"Login Name : "+loginName);
		
		String message = "";
		request.setAttribute("_IS_NOT_AD_IMPORT","true");
		String userName1 = PasstrixliteUtil.getUserName(request);
		ArrayList list = null;
		
		WorkStationDiscoverUtil util = WorkStationDiscoverUtil.getInstance();
		String errorMsg = "";
	
		ArrayList userlist = new ArrayList();
		Hashtable userHash = new Hashtable();
		// Counts users that were added successfully and decides the final message.
		int count = 0;
	
		if(selectedOUs != null)
		{
				
			int iCount = selectedOUs.length;
			request.setAttribute("ADIMPORT","RUNNING");
			for(int i=0;i<iCount;i++)
			{
				String groupName = (String) groupHash.get(selectedOUs[i]);
				String[] users = null;
				try
				{
					// A failure for one OU appends to errorMsg and the loop moves on to the next
					// OU.
					users = util.getADUsersFromDomain(domainName, selectedOUs[i], loginName, password, "19700101000000", false);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					errorMsg = errorMsg + I18NUserUtil.getMsg("java.ADGroupsSyncTask.brError_occurred_while_getting_the")+groupName;
				}
				
				if(users != null)
					System.out.println(Arrays.asList(users));
				
				if(users != null && users.length > 0)
				{
					for(int j=0;j<users.length;j++)
					{
						// A user found in several OUs keeps the group of the last OU processed,
						// because Hashtable.put overwrites.
						userHash.put(users[j],groupName);
					}
				}
			}
		}
		
		message = "";
		
		// Runs only when no users were collected and at least one OU lookup failed; the next block
		// then also runs, because userHash is still empty, and replaces message with the no-users
		// text.
		if(userHash.isEmpty() && !errorMsg.equals(""))
        {
			message = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Error_occurred_while_getting_the");
			ClientLogUtil.addImportADMessage(userName,I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Error_occurred_while_getting_the"));
	
			request.setAttribute("_AD_IMPORT_ERRMSG",errorMsg);
			ClientLogUtil.removeADImportMessage(userName);
	
			PersistenceHandler.resetADImportUserStatus(userName1,"NOTSTARTED");
        }
	
		if(userHash.isEmpty())
		{
			message = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.No_Users_Present_in_the");
			ClientLogUtil.addImportADMessage(userName,I18NUserUtil.getMsg("java.ActiveDirectoryUtil.No_Users_Present_in_the"));
	
			PersistenceHandler.resetADImportUserStatus(userName1,"NOTSTARTED");
		}
		else
		{
			message = "success";
			// The lowercased login name is the one stored in ActiveDirectoryInfo below.
			loginName = loginName.toLowerCase();
	
			PersistenceHandler.resetADImportUserStatus(userName1,"RUNNING");
	
			ADHandler adh =  new ADHandler();
			
			int length = 0;
			boolean isFromAD = true;
			
			length = userHash.size();
			Enumeration en1 = userHash.keys();
				
			// With a USERS list the loop walks cUserList instead of the AD enumeration, and length
			// follows that list's size.
			if(cUserList.isEmpty())
				length = userHash.size();
			else
			{
				length = cUserList.size();
				isFromAD = false;
			}
			
			boolean isDomainUpdate = false;
			boolean isAddFailed = false;
			
			// The default rule is the new users' policy, and its id drives the generated
			// passwords.
			String policy = PersistenceHandler.getDefaultRule();
			Long policyId = PersistenceHandler.getDefaultPasswordRuleId();
			
			for(int i=0;i<length;i++)
			{
				String user = null;
				if(isFromAD)		
					user = (String)en1.nextElement();
				else
					user = (String)cUserList.get(i);
					
				// A null result means the AD details could not be fetched; the user is skipped
				// with only a console line.
				Properties props = adh.getADUserProperty(user,domainName,domainController,loginName,password,false);
				
				if(props != null)
				{
					isDomainUpdate = true;
					Properties generalProp = (Properties)props.get("General");
					String emailAddress = null;
					if(generalProp != null)
						emailAddress = generalProp.getProperty("emailAddress");
						
					String landline_countrycode=null;
					// Blank phone values become null, and primaryContact prefers landline, then
					// mobile, and otherwise stays null.
					String landline = generalProp != null ? generalProp.getProperty("telephoneNumber") : null;
					if(landline != null && landline.trim().equals(""))
						landline = null;
					String landline_ext = null;
					String mobile_countrycode = null;
					String mobile= generalProp != null ? generalProp.getProperty("mobile") : null;
					if(mobile != null && mobile.trim().equals(""))
						mobile = null;
					
					String primaryContact = null;
					if(landline != null)
						primaryContact = "landline";
					else if(mobile != null)
						primaryContact = "mobile";
					
					boolean isTwoFactorEnabled = TwoFactorAuthUtils.isTwoFactorEnabledGlobaly();
					String twoFactorUser = TwoFactorAuthUtils.getTwoFactorName(user);
					
					// Add the user in the User table and user role table
					try
					{
						int serverPort = request.getServerPort();
						
						String isSuccess1 = null;
						
						 // A blank user name skips addNewUser, leaving isSuccess1 null, so the
						 // user is recorded as a failed import.
						 if(!user.trim().equals(""))
						 {
							String password1 = PasswordGenerator.generatePassword(policyId);
							String role = RoleUtil.getDefaultRole();
							int availableAdminCount = MSPUtil.getAvailableAdminCount();
							boolean roleCountedForLicense = RoleUtil.isRoleCountedForLicense(role);

							// A user is added only when a default role exists and either that role
							// is not counted for the license or admin slots remain; otherwise
							// isSuccess1 stays null and the user is recorded as failed.
							if(role!=null && (!roleCountedForLicense || availableAdminCount>0))
							{
								isSuccess1 = PersistenceHandler.addNewUser(user,user,emailAddress,password1,policy,role,null,null,serverPort,null,null,isTwoFactorEnabled,twoFactorUser,landline_countrycode,landline,landline_ext,mobile_countrycode,mobile,primaryContact,user,null,twoFactorUser);
							}
						 }
						
						String loginUser1 = PasstrixliteUtil.getUserName(request);
						String ipAddress = ClientUtil.getRemoteHost(request);
						if(isSuccess1 != null && isSuccess1.equals("SUCCESS"))
						{
							PMPUserUtil.addImportedUserMapping(user, 1L);
							ClientLogUtil.addImportADMessage(userName,"<span class=\"icon-tick hand ad_importedgroupplusminus\"></span>&nbsp;"+PasstrixliteUtil.encodeHTML(user)+ I18NUserUtil.getMsg("java.ImportFromADController.imported_from_AD"));
						// add user to the user group
							String groupName = (String)userHash.get(user);
							// The group name joins the domain and OU node name, so domain corp and
							// group Sales give corp_Sales.
							createUserGroup(user,domainName+"_"+groupName);
							
							if(FeatureEditionMapper.isRAMOnly())
							{
								Long userId = PersistenceHandler.getUserId(request);
								UserSharingUtil.performGlobalOwnership(userId);
							}
							PersistenceHandler.userAudit(user,loginUser1,ipAddress,AuditConstants.userImportedfromActiveDirectory);
						
							count++;
						}
						else
						{
							ClientLogUtil.addImportADMessage(userName,"<span class=\"icon-clear hand ad_importedgroupplusminus\"></span>&nbsp;"+PasstrixliteUtil.encodeHTML(user)+I18NUserUtil.getMsg("java.ImportFromADController.Importing_failed"));
							System.out.println("Importing user failed "+isSuccess1);
							PersistenceHandler.userAudit(user,loginUser1,ipAddress,AuditConstants.userimportfromActiveDirectoryFailed);
							String groupName = (String)userHash.get(user);
							// Users that failed to import are still placed in the domain group,
							// just as in the success branch.
							createUserGroup(user,domainName+"_"+groupName);
						}
					}
					catch(Exception ex)
					{
						// An exception for one user marks the whole run as failed through
						// isAddFailed, but the loop continues with the remaining users.
						message = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Error_occurred_in_adding_users");
						
						System.out.println(prefix+"Import AD User : "+user+" Failed. Reason : "+ex.getMessage());
						isSuccess = false;
						isAddFailed = true;
						ex.printStackTrace();
					}
				}
				else
				{
					System.out.println(prefix+"Import AD User : "+user+" Failed. Unable to fetch the details from AD ");
				}
			}
			
			// The connection settings are saved only when at least one user's AD properties were
			// fetched.
			if(isDomainUpdate)
			{
				ArrayList list1 = new ArrayList();
				list1.add("ActiveDirectoryInfo") ;
				Criteria crit = new Criteria( new Column("ActiveDirectoryInfo", "DEFAULTDOMAIN"), domainName, 0);
				DataObject dataObj = PersistenceHandler.getObjects("ActiveDirectoryInfo",crit);

				// With no row for this domain a new one is inserted; otherwise the first row is
				// updated. In both cases the result is cached under ADINFO_ plus the domain name.
				if ( !dataObj.containsTable("ActiveDirectoryInfo") ) 
				{
					Row row = new Row("ActiveDirectoryInfo");
					row.set("SERVERNAME",domainController);//No i18n
					row.set("DEFAULTDOMAIN",domainName);
					row.set("USERNAME",loginName);
					row.set("PASSWORD",AuthUtil.encryptString(password));
					dataObj.addRow( row );
					PersistenceHandler.persistence.update(dataObj);
					CacheManager.getCacheRepository().addToCache( "ADINFO_"+domainName, dataObj, list1 );
				}
				else{
					//update new values.
					Row row = dataObj.getFirstRow("ActiveDirectoryInfo");
					row.set("USERNAME",loginName);
					row.set("PASSWORD",AuthUtil.encryptString(password));
					row.set("SERVERNAME",domainController);
					dataObj.updateRow(row);
					PersistenceHandler.persistence.update(dataObj);
					CacheManager.getCacheRepository().addToCache( "ADINFO_"+domainName, dataObj, list1 );
				}
			}
			
			// A count of zero means no user was added, so the status goes back to NOTSTARTED; any
			// added user sets COMPLETED.
			if(count == 0)
			{
				isSuccess = true;
				
				message = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.No_Users_Present_in_the",domainName);
				
				PersistenceHandler.resetADImportUserStatus(userName1,"NOTSTARTED");
			}
			else if(count == 0 && !userlist.isEmpty())
			{
				isSuccess = true;
				
				message = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Users_Already_Imported_From",domainName);
				PersistenceHandler.resetADImportUserStatus(userName1,"COMPLETED");
			}
			else
			{
				isSuccess = true;
				
				message = I18NUserUtil.getMsg("java.ImportFromADController.Successfully_added_the__domainName",domainName);
				
				PersistenceHandler.resetADImportUserStatus(userName1,"COMPLETED");
			}
			// Any per-user exception overrides the success message and result set above.
			if(isAddFailed)
			{
				isSuccess = false;
				message = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Error_occurred_in_adding_users");
			}
		}// else
		// The accumulated import messages are printed and then cleared for this user.
		System.out.println(ClientLogUtil.getADImportMessage(userName));
		ClientLogUtil.removeADImportMessage(userName);
		logFileName = "/logs/serverout0.txt";
		logFile = homeDir+logFileName;
		PersistenceUtil.initLog(logFile);
		return WebViewAPI.sendResponse( request, response,isSuccess, message,null );
	}	
	/**
	 * Creates an user group with the specified groupName and associates the given
	 * user with the group created. But if a group all ready exist with that name
	 * then the user just be a member of that group
	 * 
	 * @param userName User who is to be added 
	 * @param groupName Name of the group
	 */
	public void createUserGroup(String userName, String groupName)throws Exception
	{
		// The user is added to the group in both branches; only the creation of the group depends
		// on whether it already exists.
		boolean isGroupExists = PMPUtils.isUserGroupExists(groupName);
		String description = I18NUserUtil.getMsg("java.ImportFromADController.New_Group_created_while_importing");
		System.out.println("Group Name : "+groupName);
		System.out.println("GroupName Exist : "+isGroupExists);
		if(isGroupExists)
		{
			// Add user to the existing group
			ActiveDirectoryUtil.addUserToUserGroup(groupName,userName);
		}
		else
		{
			// Create a user group and add the user to that
			PersistenceHandler.addUserGroup(groupName,description);
			ActiveDirectoryUtil.addUserToUserGroup(groupName,userName);
		}
		
		// When MSP is enabled and the current thread carries an MSP organization, the group and
		// membership are also replicated to the client.
		if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()){
			MSPReplicator.getInstance().importADUserGroupsInClient(groupName, description, userName);
		}
	}
}
