package com.adventnet.passtrix.utils;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.servicedesk.asset.util.WorkStationDiscoverUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers that import Active Directory users for the org taken from the current thread.
 */
public class ActiveDirectoryUtil
{

	private static Logger log = Logger.getLogger(ActiveDirectoryUtil.class.getName());

	private static boolean isSingleOrMultipleUser = false;

	/**
	 * Reads the import form, stores the per-org role, language and TFA choices in the
	 * thread-local, fetches org units with fallback to secondary DCs, imports by group or OU, then
	 * saves the domain details and the result for the session.
	 */
	public static String importADUsers(HttpServletRequest request) throws Exception { // Method to import AD user

		HashMap<String, Object> customObjectsMap = new HashMap<String, Object>();
		String orgId = MSPUtil.getOrgIdFromThreadLocal();
		log.info("Inside importADUsers method....");
		// Keys are suffixed with orgId so each org's import settings are kept apart; these mark
		// the run as a manual import rather than a scheduled sync.
		PMPThreadLocal.setCustomVariablesElement("syncUserSchedule_" + orgId, "false");
		PMPThreadLocal.setCustomVariablesElement("isImportFromAD_" + orgId, "1");

		String toReturn = I18NUserUtil.getMsg("java.CustomImportResourcesAction.FAILURE");
		Date today = java.util.Calendar.getInstance().getTime();
		// The time part uses hyphens rather than colons; the result opens the bracketed prefix of
		// date, user and address.
		java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
		String datenewformat= formatter.format(today);
		String userName = PasstrixliteUtil.getUserName(request);
		String ipAddress1 = ClientUtil.getRemoteIPAddress(request);
		int serverPort = request.getServerPort();
		String ipAddress = ClientUtil.getRemoteHost(request);
		String prefix = "[ "+datenewformat+" ] [ "+userName+" ] [ "+ipAddress1+" ] ";
		boolean isSuccess = false;
		boolean isGroup = false;
		boolean isCSV = false;
		boolean isGroupCSV = false;
		boolean isOuCsv = false;
		boolean isSSL = false;
		boolean isEmail = false;
		String connection_mode = request.getParameter("connection_mode");
		connection_mode = request.getParameter("ISSSL");
		if(connection_mode != null)
		{
			// new Boolean(String) is true only for "true" in any case; any other ISSSL value gives
			// false.
			isSSL = new Boolean(connection_mode).booleanValue();
		}

		String send_email = request.getParameter("SEND_EMAIL");
		// Only the exact lowercase "true" turns on email notification.
		if(send_email!=null && "true".equals(send_email))
		{
			isEmail = true;
		}

		String domainName=request.getParameter("DOMAINNAME");
		// DOMAINNAME is required; a missing value throws a NullPointerException here.
		domainName=domainName.toUpperCase();
		String domainController=request.getParameter("DCNAME");
		String secDCName = request.getParameter("SECDCNAME");
		log.log(Level.INFO,"Secondary DC Name : {0}",new Object[]{secDCName});
		String day = request.getParameter("DAY");
		String min = "0";
		String hour= request.getParameter("HOUR");
		String ignoreDisabled = request.getParameter("IGNOREDISABLED");
		String roleId = request.getParameter("ROLEID");
		String langId = request.getParameter("LANGUAGEID");
		String isTFAEnabled = request.getParameter("isTFAEnabled");
		boolean importDisabled = true;

		// An explicit "true" skips disabled users; otherwise the setting stored for the domain
		// decides.
		if("true".equals(ignoreDisabled))
		{
			importDisabled = false;
		}
		else
		{
			importDisabled = !(Boolean.parseBoolean(getIgnoreDisabled(domainName)));
		}

		String[] userGrpList = AuthorizationUtil.getParameterValues(request,"_USERGROUPS");
		String[] cUserGroups = AuthorizationUtil.getParameterValues(request,"CUGVALUE");
		String[] cOUS = AuthorizationUtil.getParameterValues(request,"COUSVALUE");
		String[] selectedOUs = AuthorizationUtil.getParameterValues(request,"selectedOUs");
		String[] cUsersArrayImport = AuthorizationUtil.getParameterValues(request,"USERS");

		String[] roleIDs = AuthorizationUtil.getParameterValues(request,"_ROLEID");
		String[] languageIDs = AuthorizationUtil.getParameterValues(request,"_LANGUAGEID");
		String[] tfaIds = AuthorizationUtil.getParameterValues(request,"_isTFAEnabled");
		// DAY and HOUR must be numeric; a missing or non-numeric value throws before any import
		// work starts.
		long iday = Long.parseLong(day);
		long ihour = Long.parseLong(hour);
		long imin = Long.parseLong(min);
		if((iday<8 && ihour<24)||(imin<60))
		{
			ArrayList sList = new ArrayList();
			JSONArray jsonArray = new JSONArray();

			// Branches are tried in this order: per-row groups, CSV groups, per-row OUs, CSV OUs,
			// then direct users. The per-row arrays, including tfaIds, are read by index, so they
			// must be at least as long as the name list.
			if(userGrpList != null && roleIDs != null && languageIDs != null)
			{
				PMPThreadLocal.setCustomVariablesElement("isSingleOrMultipleUser_" + orgId, "false");
				PMPThreadLocal.setCustomVariablesElement("isDirectUserOUImport_" + orgId, "false");
				for(int i=0;i<userGrpList.length;i++)
				{
					JSONObject jsonRoleLang = new JSONObject();
					jsonRoleLang.put("groupName", userGrpList[i]);
					jsonRoleLang.put("roleId", roleIDs[i]);
					jsonRoleLang.put("langId", languageIDs[i]);
					jsonRoleLang.put("TFAStatus", tfaIds[i]);
					jsonRoleLang.put("user", "group");
					jsonArray.put(jsonRoleLang);
				}
				customObjectsMap.put("AD_Import_User_Role_Lang_" + orgId, jsonArray);
			}
			else if(cUserGroups != null && roleId != null && langId != null)
			{
				// CSV imports share one role, language and TFA value, so these are also stored per
				// org alongside the per-group rows.
				PMPThreadLocal.setCustomVariablesElement("isSingleOrMultipleUser_" + orgId, "false");
				PMPThreadLocal.setCustomVariablesElement("isDirectUserOUImport_" + orgId, "true");
				PMPThreadLocal.setCustomVariablesElement("RoleId_" + orgId, roleId);
				PMPThreadLocal.setCustomVariablesElement("LangId_" + orgId, langId);
				PMPThreadLocal.setCustomVariablesElement("TFAStatus_" + orgId, isTFAEnabled);
				for(int i=0;i<cUserGroups.length;i++)
				{
					JSONObject jsonRoleLang = new JSONObject();
					jsonRoleLang.put("groupName", cUserGroups[i]);
					jsonRoleLang.put("roleId", roleId);
					jsonRoleLang.put("langId", langId);
					jsonRoleLang.put("TFAStatus", isTFAEnabled);
					jsonRoleLang.put("user", "group");
					jsonArray.put(jsonRoleLang);
				}
				customObjectsMap.put("AD_Import_User_Role_Lang_" + orgId, jsonArray);
			}
			else if(selectedOUs != null && roleIDs != null && languageIDs != null)
			{
				PMPThreadLocal.setCustomVariablesElement("isSingleOrMultipleUser_" + orgId, "false");
				PMPThreadLocal.setCustomVariablesElement("isDirectUserOUImport_" + orgId, "false");
				for(int i=0;i<selectedOUs.length;i++)
				{
					JSONObject jsonRoleLang = new JSONObject();
					jsonRoleLang.put("groupName", selectedOUs[i]);
					jsonRoleLang.put("roleId", roleIDs[i]);
					jsonRoleLang.put("langId", languageIDs[i]);
					jsonRoleLang.put("TFAStatus", tfaIds[i]);
					jsonRoleLang.put("user", "ou");
					jsonArray.put(jsonRoleLang);
				}
				customObjectsMap.put("AD_Import_User_Role_Lang_" + orgId, jsonArray);
			}
			else if(cOUS != null && roleId != null && langId != null)
			{
				PMPThreadLocal.setCustomVariablesElement("isSingleOrMultipleUser_" + orgId, "false");
				PMPThreadLocal.setCustomVariablesElement("isDirectUserOUImport_" + orgId, "true");
				PMPThreadLocal.setCustomVariablesElement("RoleId_" + orgId, roleId);
				PMPThreadLocal.setCustomVariablesElement("LangId_" + orgId, langId);
				PMPThreadLocal.setCustomVariablesElement("TFAStatus_" + orgId, isTFAEnabled);
				for(int i=0;i<cOUS.length;i++)
				{
					JSONObject jsonRoleLang = new JSONObject();
					//for ou id and name
					JSONObject ouIdandPId = new JSONObject();
					String OuId = "";
					String ouName = cOUS[i];
					// Looks up the OU by "name@DOMAIN", e.g. OU "Sales" in domain "CORP" gives
					// "Sales@CORP".
					String adsPath = fetchADsPath(domainName, cOUS[i]+"@"+domainName);
					ouIdandPId = OrgUnitsTreeUtil.getOuIdOfOU(adsPath, ouName);
					// Throws if the returned object has no "id" entry.
					OuId = ouIdandPId.get("id").toString();
					jsonRoleLang.put("groupName", OuId);
					jsonRoleLang.put("roleId", roleId);
					jsonRoleLang.put("langId", langId);
					jsonRoleLang.put("TFAStatus", isTFAEnabled);
					jsonRoleLang.put("user", "ou");
					jsonArray.put(jsonRoleLang);
				}
				customObjectsMap.put("AD_Import_User_Role_Lang_" + orgId, jsonArray);
			}
			else
			{
				PMPThreadLocal.setCustomVariablesElement("isSingleOrMultipleUser_" + orgId, "true");
				PMPThreadLocal.setCustomVariablesElement("isDirectUserOUImport_" + orgId, "false");

				// Reached when no group or OU input is complete, so USERS must be present here.
				for(int i=0;i<cUsersArrayImport.length;i++)
				{
					JSONObject jsonRoleLang = new JSONObject();
					jsonRoleLang.put("groupName", cUsersArrayImport[i]);
					jsonRoleLang.put("roleId", roleId);
					jsonRoleLang.put("langId", langId);
					jsonRoleLang.put("TFAStatus", isTFAEnabled);
					jsonRoleLang.put("user", "singleOrMultipleUser");
					jsonArray.put(jsonRoleLang);
				}
				customObjectsMap.put("AD_Import_User_Role_Lang_" + orgId, jsonArray);
			}
			// The same customObjectsMap is stored here and later receives the OU node details, so
			// entries added after this line are visible through this key too.
			PMPThreadLocal.setCustomObjectsElement("ImportUsers_" + orgId, customObjectsMap);
			if(secDCName != null)
			{
				// SECDCNAME is a comma-separated list; "dc2, dc3" becomes ["dc2", "dc3"] after
				// trimming.
				StringTokenizer domainTokens = new StringTokenizer(secDCName,",");
				while(domainTokens.hasMoreElements())
				{
					String _dc = (String)domainTokens.nextElement();
					_dc = _dc.trim();
					sList.add(_dc);
				}
			}

			String loginName = request.getParameter("LOGINNAME");
			String password = request.getParameter("PASSWORD");
			String resId = request.getParameter("RESOURCEID");
			String accId = request.getParameter("ACCOUNTID");

			long resourceId  = 0;
			long accountId = 0;
			if(resId!=null){
				resourceId = Long.parseLong(resId);
			}
			if(accId!=null){
				accountId = Long.parseLong(accId);
			}

			// When both ids are non-zero, the stored account's name and password replace LOGINNAME
			// and PASSWORD.
			if(resourceId!=0 && accountId!=0){
				long passwdId = PersistenceHandler.getPasswordId(accountId);
				loginName = ResourceUtils.getAccountName( passwdId );
				password = PersistenceHandler.getPassword(passwdId);
			}

			String[] cUsersArray = AuthorizationUtil.getParameterValues(request,"USERS");
			ArrayList cUserList = new ArrayList();
			if(cUsersArray!=null && cUsersArray.length >0){
				for(String element: cUsersArray)
				{
					cUserList.add(element);
				}
				isCSV = true;
			}
			String[] cOUsArray = null;
			// CSV groups take precedence over CSV OUs; replacing userGrpList makes the group
			// import path below run.
			if(cUserGroups != null && cUserGroups.length != 0)
			{
				userGrpList = cUserGroups;
				isGroupCSV = true;
			}
			else if(cOUS != null && cOUS.length != 0)
			{
				cOUsArray = cOUS;
				isOuCsv = true;
			}
			ADErrorDetails errDetails = new ADErrorDetails(domainName, userName);
			ClientLogUtil.addImportADMessage(domainName+"_"+userName,I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Importing_AD_user_started"));
			String message = "";
			String isUserGroup = request.getParameter("ADIMPORTTYPE");
			boolean isDomainUpdate = false;
			ArrayList list1 = new ArrayList();
			WorkStationDiscoverUtil util = WorkStationDiscoverUtil.getInstance();
			String errorMsg = "";
			// getting User Organizational Units
			String primaryDC = domainController;

			try{
				if("true".equals(PasstrixliteUtil.getSystemProperty("subou.enabled")))
				{
					list1 = util.getOrgUnitsInDomain(domainName, domainController,loginName,password,isSSL,true);
				}
				else
				{
					list1 = util.getOrgUnitsInDomain(domainName, domainController,loginName,password,isSSL,false);
				}

			}catch(Exception ex){
				log.log(Level.SEVERE,"Exception while getting org units in domain",ex.getMessage());
			}

			// Secondary DCs are tried in listed order and the loop stops at the first one
			// returning org units; an exception from one DC moves on to the next.
			if((list1 == null) || ((list1 != null) && list1.isEmpty()))
			{
				int _size = sList.size();
				for(int i=0;i<_size;i++)
				{
					domainController = (String) sList.get(i);
					domainController = domainController.trim();

					try
					{
						if("true".equals(PasstrixliteUtil.getSystemProperty("subou.enabled")))
						{
							list1 = util.getOrgUnitsInDomain(domainName, domainController,loginName,password,isSSL,true);
						}
						else
						{
							list1 = util.getOrgUnitsInDomain(domainName, domainController,loginName,password,isSSL,false);
						}

					}catch(Exception e){}
					if(!((list1 == null) || ((list1 != null) && list1.isEmpty())))
					{
						break;
					}
				}
			}
			log.log(Level.INFO,"DomainController...{0}",new Object[]{domainController});

			ArrayList userlist = new ArrayList();
			int OrgUnitCount = list1.size();
			boolean isTree = true;

			int count=0;

			String userName1 = PasstrixliteUtil.getUserName(request);

			ArrayList<String> selectedOUList = new ArrayList<String> ();

			// The group import runs when ADIMPORTTYPE is USERGROUPS or any group list was
			// supplied; otherwise users are imported by OU.
			if((isUserGroup != null && "USERGROUPS".equals(isUserGroup)) || (userGrpList!=null && userGrpList.length > 0))
			{
				errDetails.setEmailNotify(isEmail);
				isDomainUpdate = importADGroupUsers(request,sList,errDetails,prefix,isSuccess,message);
				isGroup = true;
				log.log(Level.INFO,"Domain Update : {0}",new Object[]{isDomainUpdate});
			}
			else
			{

				request.setAttribute("_IS_NOT_AD_IMPORT","true");
				//Array containing the selected organizational units to import
				if(selectedOUs == null)
				{
					ArrayList sOUsList = getSelectedOUsArray(cOUsArray, domainName);
					int len = sOUsList.size();
					selectedOUs = new String[len];
					int i = 0;
					for( Iterator iter = sOUsList.iterator(); iter.hasNext(); )
					{
						String _sou = (String) iter.next();
						selectedOUs[i] = _sou;
						i++;
					}
				}
				Hashtable groupHash = new Hashtable();
				HashMap ldapStrMap = new HashMap();

				if(selectedOUs != null)
				{
					int len = selectedOUs.length;
					JSONArray jsonOUIdArray = new JSONArray();
					for(int i=0;i<len;i++){
						String adsPath = getADSPath(domainName,selectedOUs[i],true,true);
						String nodeName = getNodeName(false, domainName, selectedOUs[i], false, true,true);
						// node name and OU id of the selected OU
						JSONObject jsonRoleLang = new JSONObject();
						jsonRoleLang.put("nodeName", nodeName);
						jsonRoleLang.put("orgId", selectedOUs[i]);
						jsonOUIdArray.put(jsonRoleLang);
						// Each entry of selectedOUs is overwritten with its ADs path, so the fetch
						// loop below uses paths and looks them up as keys in groupHash.
						selectedOUs[i]= adsPath;
						selectedOUList.add(adsPath);
						if(nodeName != null && adsPath != null){
							groupHash.put(adsPath,nodeName);
							ldapStrMap.put(adsPath,nodeName);
						}
					}
					customObjectsMap.put("AD_Import_OrgId_NodeName_" + orgId, jsonOUIdArray);
					PMPThreadLocal.setCustomObjectsElement("NodeDetails_" + orgId, customObjectsMap);
					errDetails.setLDAPStringToGroup(ldapStrMap);
				}

				Hashtable userHash = new Hashtable();
				ArrayList<String> emptyOrgUnitNames = new ArrayList<String>();
				if(selectedOUs != null)
				{
					int iCount = selectedOUs.length; // firstly get the users from ActiveDirectory by using WorkStationDiscoverUtil
					request.setAttribute("ADIMPORT","RUNNING");
					for(int i=0;i<iCount;i++){
						String groupName = (String)groupHash.get(selectedOUs[i]);
						String[] users = null;
						try{
							users = util.getADUsersFromDomain(domainName, selectedOUs[i], loginName, password, "19700101000000",isSSL);
						}catch(Exception ex){
							// A failure on one OU is appended to errorMsg and the loop goes on
							// with the next OU.
							ex.printStackTrace();
							errorMsg = errorMsg+I18NUserUtil.getMsg("java.ADGroupsSyncTask.brError_occurred_while_getting_the")+groupName;
							errDetails.setErrorMessage(errorMsg);
						}
						if(users!=null && users.length > 0){
							for(String user: users){
								if(user != null){
									if(!(userHash.containsKey(user.toLowerCase())) && userHash.containsKey(user.toLowerCase())){
										if(!emptyOrgUnitNames.contains(groupName) && !userHash.containsValue(groupName)){
											emptyOrgUnitNames.add(groupName);
										}
										continue;
									}
									// Names are stored lowercased, so a user found in two OUs
									// keeps only the OU fetched last.
									userHash.put(user.toLowerCase(),groupName);
								}
							}
						}else{
							// An OU that returns no users still adds an entry under the empty key,
							// so userHash is non-empty whenever any selected OU was queried; the
							// empty key holds only the last such OU, while emptyOrgUnitNames lists
							// them all.
							userHash.put("",groupName);
							if(!emptyOrgUnitNames.contains(groupName)){
								emptyOrgUnitNames.add(groupName);
							}
						}
					}
				}

				// no users fetched
				message="";
				// The fetch error is reported only when nothing was collected and at least one OU
				// fetch failed.
				if(userHash.isEmpty() && !"".equals(errorMsg))
				{
					message = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Error_occurred_while_getting_the");
					errDetails.setErrorMessage(message);
					ClientLogUtil.addImportADMessage(domainName+"_"+userName, I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Error_occurred_while_getting_the"));
					request.setAttribute("_AD_IMPORT_ERRMSG", errorMsg);
					ClientLogUtil.removeADImportMessage(domainName+"_"+userName);
					PersistenceHandler.resetADImportUserStatus(userName1,"NOTSTARTED");
				}
				if(userHash.isEmpty() && cUserList.isEmpty()){
					message = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.No_Users_Present_in_the");
					errDetails.setErrorMessage(message);
					ClientLogUtil.addImportADMessage(domainName+"_"+userName,I18NUserUtil.getMsg("java.ActiveDirectoryUtil.No_Users_Present_in_the"));
					PersistenceHandler.resetADImportUserStatus(userName1,"NOTSTARTED");
				}
				else
				{
					errDetails.setEmailNotify(isEmail);
					//Getting the users from OU and updating the details in database
					int ouCountProp = 50;
					try{
						String ouCountStr = PasstrixliteUtil.getSystemProperty("domain.ou.count");
						if(ouCountStr!=null){
							ouCountProp = Integer.parseInt(ouCountStr);
							if(OrgUnitCount > ouCountProp)
							{
								isTree = false;
							}
						}
					}catch(Exception ex){
						ex.printStackTrace();
						isTree = true; //default has tree structure
					}
					isDomainUpdate = importADUsersFromOU(false,prefix,ipAddress,isDomainUpdate,userName,"success",serverPort,errDetails,userName1,userHash,cUserList,domainName,domainController,loginName,password,isSSL,emptyOrgUnitNames);
				}
			}
			isDomainUpdate = true ;
			if(isDomainUpdate)
			{
				log.log(Level.INFO,"Going to update the domain details");
				// With a stored account in use, the credentials are blanked so only the resource
				// and account ids go to updateDomainDetails.
				if(resourceId!=0 && accountId!=0){
					loginName = "";
					password = "";
				}
				updateDomainDetails(false,userName,domainName,primaryDC,loginName,password,resourceId,accountId,secDCName,day,hour,min,userGrpList,selectedOUList,isGroup,isCSV,false,isGroupCSV,isOuCsv,isSSL,errDetails,isTree,ipAddress,importDisabled);
			}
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
				message = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Successfully_added_the__domainName",domainName);
				PersistenceHandler.resetADImportUserStatus(userName1,"COMPLETED");
			}
			// The groups imported are left in a request attribute; they are copied into errDetails
			// and the attribute removed so it does not carry into a later step.
			Set<String> adImportedGroups =  (Set<String>) request.getAttribute("_AD_IMPORT_GROUPS");
			if(adImportedGroups != null)
			{
				for(String g : adImportedGroups)
				{
					errDetails.addADImportedGroupNames(g);
				}
				request.removeAttribute("_AD_IMPORT_GROUPS");
			}
			// Results are kept in the session per domain and user, e.g.
			// "_IMPORT_ERROR_CORP_admin".
			PasstrixliteUtil.setSessionCollectionTypeAttribute(request, "_IMPORT_ERROR_"+domainName+"_"+userName, errDetails);
			ClientLogUtil.removeADImportMessage(domainName+"_"+userName);
		}
		else
		{
			toReturn = I18NUserUtil.getMsg("java.CustomImportResourcesAction.FAILURE");
		}

		return toReturn;
	}

	/**
	 * Imports the users collected from the selected OUs by delegating to the
	 * full overload with an empty list and null as the last two arguments.
	 */

	public static boolean importADUsersFromOU(boolean isSync,String prefix,String ipAddress,boolean isDomainUpdate,String userName,String message,int serverPort,ADErrorDetails errDetails
											  ,String userName1,Hashtable userHash,ArrayList cUserList,String domainName,String domainController,String loginName,String password,boolean isSSL,ArrayList emptyOrgUnitNames)
			throws Exception{
		return importADUsersFromOU(isSync, prefix, ipAddress, isDomainUpdate, userName, message, serverPort, errDetails, userName1, userHash, cUserList, domainName, domainController, loginName, password, isSSL, emptyOrgUnitNames,new ArrayList(),null);
	}

}
