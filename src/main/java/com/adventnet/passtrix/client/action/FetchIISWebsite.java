/*
 * Finds which IIS websites on a member server reference a domain account in their web.config files
 * and, when asked, resets that account's password in those files. A request enters through
 * execute, which passes the account id to individualFetchIISWebconfig; that method runs
 * fetchIISWebconfigActions once for each resource linked to the account. For each resource, a row
 * in Ptrx_IISWebconfcheck acts as a per-user busy marker: fetchCheck tests for it, it is added
 * before the remote work, and it is removed when the work ends or fails. The remote script runs
 * either as an app gateway job or through the local domain utilities. postIISWebConfigAction then
 * turns the script output into website rows, reset status rows, audit entries and notification
 * mail.
 */
package com.adventnet.passtrix.client.action;

import com.adventnet.client.view.web.WebViewAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.CppCsharpConnect;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProcessUtil;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.AGTaskDispatcher;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.remote.windowsdomain.WindowsDomainDiscoveryUtils;
import com.adventnet.passtrix.remote.windowsdomain.WindowsDomainResetUtils;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.passtrix.utils.ServiceAccountReset;
import com.adventnet.passtrix.utils.ServiceAccountUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.zoho.mickeyclient.action.Action;
import com.zoho.mickeyclient.action.ActionContext;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * All helpers are static and share no instance state. The only class-level field is the logger, so
 * the methods can be called from outside a request without constructing the action.
 */
public class FetchIISWebsite extends Action{

	private static Logger logger = Logger.getLogger(FetchIISWebsite.class.getName());
	
	
	@Override
	public void execute(ActionContext context, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The request always gets a response. Any exception, including a missing or non-numeric
		// ACCOUNTID from Long.parseLong, is turned into the localized failure message with
		// isSuccessMsg set to false.
		boolean isSuccessMsg = true;
		String message = "";
		String ipAddress = ClientUtil.getRemoteHost(request);
		String loginUser = PasstrixliteUtil.getUserName(request);
		logger.log(Level.INFO, "Fetching Started : {0}", loginUser);
		String accountId = request.getParameter("ACCOUNTID");
		try{
			// A plain request only discovers websites: isResetPwd is false and there are no mail
			// or user ids, so no password is changed and no mail is sent.
			message=individualFetchIISWebconfig(Long.parseLong(accountId), loginUser, ipAddress, false, null, null);
		}catch(Exception e)
		{
			isSuccessMsg = false;
			message = I18NUserUtil.getMsg("java.PMPAPIConstants.Failed");
		}
			WebViewAPI.sendResponse(request, response, isSuccessMsg, message, null);
		}
	
	/**
	 * Runs the fetch for every resource that ServiceAccountReset associates with the account. Each
	 * call writes its own rows, but the returned message comes only from the last resource
	 * processed. With two resources where the second is already being fetched, the caller sees
	 * "Already fetching" even though the first one ran.
	 */
	public static String individualFetchIISWebconfig(Long accountId, String loginUser,String  ipAddress,boolean isResetPwd,String mailIds, String userIds) throws Exception{

		HashSet<Long> resourceSet = ServiceAccountReset.getResourceSet(accountId);
		
		String message="";
		// An empty set means the account is not tied to any member server, so the not-configured
		// message is returned and no check row is written.
		if(resourceSet.size()==0) {
		return	I18NUserUtil.getMsg("java.fetchiiswebsite.Resource_not_configured");
		} 
			for(Long resId : resourceSet) 
			{
				message=fetchIISWebconfigActions(accountId, resId, loginUser, ipAddress, isResetPwd, mailIds, userIds);
			}
		return message;
		
	}
	
	/**
	 * Runs the whole fetch in this process. It builds the command and credentials, calls
	 * connectPowershellFetch, splits the output into site, path and line lists, stores the matches
	 * and, when resetting, calls connectPowershellResetPwd for each match. It returns a localized
	 * success or failure message, or "Already fetching" when this user already holds the check row
	 * for the account and resource.
	 */
	public static String fetchIISWebconfigAction(Long accountId,Long memberResId,String loginUser,String ipAddress,boolean isResetPwd,String mailIds, String userIds) throws Exception {

		// A null user could not be matched against the check row, so the method fails before
		// touching any table.
		if( loginUser == null )
	    {
			return	I18NUserUtil.getMsg("java.fetchiiswebsite.Fetch_completed_failure");
	    }

		ArrayList<String> site = new ArrayList<String>();
		ArrayList<String> path = new ArrayList<String>();
		ArrayList<String> line = new ArrayList<String>();
		
		Long dcResId=null;
		boolean isDetails = false;
		String resetUserName="";
		try {
			// A failed lookup leaves dcResId null. The next lookups then fail inside the try, and
			// the catch removes the check row and reports failure.
			dcResId = PMPNotificationUtils.getResourceId(accountId);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		boolean fetchCheckStatus = fetchCheck(Long.toString(memberResId),Long.toString(accountId),loginUser);
		if (!fetchCheckStatus)
		{
			try {

				String iisWebconfigAccName=PMPUtils.getAccountName(accountId);

				logger.log(Level.INFO,"IIS web.config is fetching the account : {0}",iisWebconfigAccName);

				String dcResourceName=PersistenceHandler.getResourceName(dcResId);
				String domainName=PersistenceHandler.getResourceDomain(dcResId);

				// The check row is added before the first delete. Every later exit inside this try
				// must reach deleteIISWebconfcheck, either on the normal path or in the catch, or
				// this user would see "Already fetching" for the account from then on.
				addIISWebconfigCheck(memberResId, accountId, loginUser);
				String memberDnsName=PersistenceHandler.getDNSName(memberResId);

				if(isResetPwd)
				{
					// Old reset status rows are cleared only when this run will write new ones.
					// Website rows and the last-updated time are replaced on every run, and the
					// time is deleted first so the account keeps only one time row.
					deleteIISWebconf(memberResId, accountId);
				}
				deleteIISWebsite(memberResId, accountId);
				deleteLastUpdatedTime(accountId);
				addLastUpdatedTime(accountId);
				HashMap winProps = PersistenceHandler.getWindowsDomainProperties(memberResId);
				// Credential choice: if the member server has its own Windows domain properties,
				// its DNS name prefixes the login and its stored credentials are used. Otherwise
				// the domain controller's name and credentials are used. For example, with no
				// member properties, domain "corp" and USERNAME "admin", the login becomes
				// "corp\admin".
				boolean isMemberSync = !winProps.isEmpty();
				String resetPrefix=isMemberSync ? memberDnsName : domainName;
				Long resetResId = isMemberSync ? memberResId : dcResId;
				winProps =isMemberSync ? winProps  :  PersistenceHandler.getWindowsDomainProperties(dcResId);
				String userName = (String) winProps.get("USERNAME");
				String iUserPass = (String) winProps.get("USERPASSWORD");
				boolean isDomainSync = "windowsdomain".equals(winProps.get("ACCOUNTTYPE"));
				// When the credentials come from a windowsdomain account, the prefix is switched
				// to the domain of the resource in the second slot of the sync details. This keeps
				// the login qualified by the domain where that password is synchronized.
				if(isDomainSync)
				{
					Long[] syncDetails = ResourceUtils.isWinPasswordSyncConfigured(resetResId, true);			
					String tempDomainName = PersistenceHandler.getResourceDomain(syncDetails[1]);

					resetPrefix = (resetPrefix.equals(tempDomainName)) ? resetPrefix: tempDomainName;
				}
				// resetUserName is the account being searched for in the web.config files,
				// qualified by the controller's domain, e.g. "corp\svc".
				resetUserName = domainName+"\\"+iisWebconfigAccName;
				String iDnPrincipalName = resetPrefix + "\\" + userName;
				String command = null;
				String cmdWoPwd = null;

				String fileName1 = "iiswebconf.ps1";
				String psPath = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "scripts"
						+ File.separator + fileName1;

				String fileName = "RemCom.exe";
				String filePath = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "bin"
						+ File.separator + fileName;
				command = filePath + " \\\\" + memberDnsName + " /user:" + iDnPrincipalName + " /pwd:" + iUserPass
						+ " \"  powershell -command Enable-PSRemoting -Force\"";
				// This is the same command with the password replaced by asterisks. Only this
				// masked form is logged.
				cmdWoPwd = filePath + " \\\\" + memberDnsName + " /user:" + iDnPrincipalName + " /pwd: " + "*****"
						+ " \"  powershell -command Enable-PSRemoting -Force\"";
				logger.log(Level.FINEST, "Remcom command : {0}", cmdWoPwd);

				String outputResponseFetch = connectPowershellFetch(memberDnsName, iDnPrincipalName, iUserPass, psPath,
						resetUserName, command, isResetPwd, loginUser, ipAddress, dcResourceName, iisWebconfigAccName);

				// Output holds site names, then web.config paths, then matched lines, a third each
				String[] fileContent = outputResponseFetch.split("\\r?\\n");
				int fileLength=fileContent.length;

				if(fileLength>=3) {
					for(int m=0;m<fileContent.length;m++) {
						if(m<fileLength/3) {
								site.add(fileContent[m]);					
						}else if(m>=fileLength/3 && m<2*(fileLength/3)) {
							path.add(fileContent[m]);
						}else   {
								line.add(fileContent[m]);
							}
						}				
					}

				if(fileLength>=3) {
					for(int k=0;k<fileLength/3;k++) { 
						// Entries whose matched line equals "Not Exits", ignoring case, are
						// skipped. Only sites whose web.config contains the account are stored
						// and, when resetting, updated.
						if(!line.get(k).equalsIgnoreCase("Not Exits")) {
							addIISWebsite(memberResId, accountId, site.get(k), path.get(k), line.get(k));
							if(isResetPwd)
							{
								String resultMsgReset = connectPowershellResetPwd(memberDnsName, iDnPrincipalName, iUserPass, psPath,resetUserName,path.get(k),accountId,loginUser,ipAddress,dcResourceName,site.get(k),iisWebconfigAccName);
								addIISWebconfStatus(memberResId, accountId, site.get(k), path.get(k), resultMsgReset);
								// isDetails becomes true only after at least one reset status was
								// stored. This gates the mail below, so a run with no matching
								// site sends nothing even when mail or user ids are given.
								isDetails = true;
							}
						}
					}
		 			site.clear();
		 			path.clear();
		 			line.clear();
					}
				deleteIISWebconfcheck(accountId,memberResId,loginUser);

		 		// Mail ids are parsed with false and user ids with true. The two lists feed
		 		// separate recipients of the same rotation notification about this controller
		 		// account.
		 		if(isDetails && (mailIds != null || userIds != null))
		 		{
		 			PasswordRotationDetails iPwdDetails = new PasswordRotationDetails();
		 			if(mailIds != null)
		 			{
		 				ArrayList mailList = ServiceAccountUtils.getArrayListfromString(mailIds,false);
		 				iPwdDetails.setUserMailIds(mailList);
		 			}
		 			if(userIds != null)
		 			{
		 				ArrayList userList = ServiceAccountUtils.getArrayListfromString(userIds,true);
		 				iPwdDetails.setUserIdsToNotify(userList);
		 			}
		 			iPwdDetails.addIisWebconfAccountDetails(dcResourceName, iisWebconfigAccName);
		 			iPwdDetails.setResAccIdsToNotify(memberResId);
		 			ServiceAccountReset.sendAssociatedIisWebconfMail(iPwdDetails,dcResourceName,iisWebconfigAccName);
		 		}
				return I18NUserUtil.getMsg("java.fetchiiswebsite.Fetch_completed_success");
			}
			catch(Exception e)
			{	
				deleteIISWebconfcheck(accountId,memberResId,loginUser);
				return I18NUserUtil.getMsg("java.fetchiiswebsite.Fetch_completed_failure");
			}

		}
		else {
			// A duplicate request from the same user for the same account and resource returns at
			// once, without deleting or rewriting any rows.
			return "Already fetching";
		}
	}
	
	/**
	 * This is the variant used by individualFetchIISWebconfig. It prepares the same credentials
	 * and busy marker, then collects everything into one JSON input. That input is handed either
	 * to the app gateway or to the local domain reset and discovery utilities, and
	 * postIISWebConfigAction processes the result.
	 */
	public static String fetchIISWebconfigActions(Long accountId,Long memberResId,String loginUser,String ipAddress,boolean isResetPwd,String mailIds, String userIds) throws Exception {
		
		if( loginUser == null )
	    {
			return	I18NUserUtil.getMsg("java.fetchiiswebsite.Fetch_completed_failure");
	    }
		
		Long dcResId=null;
		boolean isDetails = false;
		String resetUserName="";
		JSONObject resultData = new JSONObject();
		try {
			// A lookup failure is only logged at FINEST. A null dcResId then makes the resource
			// lookups inside the try throw, which ends in the failure message with the check row
			// removed.
			dcResId = PMPNotificationUtils.getResourceId(accountId);
		} catch (Exception e1) {
			logger.log(Level.FINEST, e1.getMessage());
		}
		boolean fetchCheckStatus = fetchCheck(Long.toString(memberResId),Long.toString(accountId),loginUser);

		if (!fetchCheckStatus)
		{ 
		try {

			String iisWebconfigAccName=PMPUtils.getAccountName(accountId);
			logger.log(Level.INFO,"IIS web.config is fetching the account : {0}",iisWebconfigAccName);
			
			String dcResourceName=PersistenceHandler.getResourceName(dcResId);
			String domainName=PersistenceHandler.getResourceDomain(dcResId);
			
			// From here on, every exit must remove the check row, or the same user is blocked on
			// this account. The catch below handles failures. The gateway discovery branch removes
			// the row before returning, and postIISWebConfigAction removes it after the local run.
			addIISWebconfigCheck(memberResId, accountId, loginUser);			
			String memberDnsName=PersistenceHandler.getDNSName(memberResId);
			String memberResourceName = PersistenceHandler.getResourceName(memberResId);
			
			if(isResetPwd)
			{
				deleteIISWebconf(memberResId, accountId);
			}
				deleteIISWebsite(memberResId, accountId);
				deleteLastUpdatedTime(accountId);
				addLastUpdatedTime(accountId);
				
				HashMap winProps = PersistenceHandler.getWindowsDomainProperties(memberResId);			
				boolean isMemberSync = !winProps.isEmpty();	
				String resetPrefix=isMemberSync ? memberDnsName : domainName;
				Long resetResId = isMemberSync ? memberResId : dcResId;
					
				winProps =isMemberSync ? winProps  :  PersistenceHandler.getWindowsDomainProperties(dcResId);
				String userName = (String) winProps.get("USERNAME");
				String iUserPass = (String) winProps.get("USERPASSWORD");							
				boolean isDomainSync = "windowsdomain".equals(winProps.get("ACCOUNTTYPE"));
				
				
					if(isDomainSync)
					{
						Long[] syncDetails = ResourceUtils.isWinPasswordSyncConfigured(resetResId, true);			
						String tempDomainName = PersistenceHandler.getResourceDomain(syncDetails[1]);

						resetPrefix = (resetPrefix.equals(tempDomainName)) ? resetPrefix: tempDomainName;
					}
				resetUserName = domainName+"\\"+iisWebconfigAccName;
				String iDnPrincipalName = resetPrefix + "\\" + userName;

				Long passwdId = PersistenceHandler.getPasswordId(accountId);
				// The account's current stored password is read and sent in the input, so the
				// remote reset can write it into the matching web.config files.
				String pwdInCmd = PersistenceHandler.getPassword(passwdId);

				JSONObject inputData = new JSONObject();
				inputData.put("resetUserName",resetUserName);
				inputData.put("isResetPwd",isResetPwd);
				inputData.put("memberDnsName",memberDnsName);
				inputData.put("dcResourceName",dcResourceName);
				inputData.put("iisWebconfigAccName",iisWebconfigAccName);
				inputData.put("iDnPrincipalName",iDnPrincipalName);
				inputData.put("iUserPass",iUserPass);
				inputData.put("resourceName",memberResourceName);
				inputData.put("accountName",PMPUtils.getAccountName(accountId));
				inputData.put("pwdInCmd",pwdInCmd);		
				inputData.put("userIds",userIds);
				inputData.put("mailIds",mailIds);
				inputData.put("loginUser",loginUser);
				inputData.put("ipAddress",ipAddress);
				inputData.put("accountId",accountId);
				// The keys set here are the contract with postIISWebConfigAction. It reads
				// isResetPwd, dcResourceName, loginUser, ipAddress, iisWebconfigAccName,
				// resourceId and accountId with strict getters, so removing any of these makes it
				// throw.
				inputData.put("resourceId",memberResId);

				if(isResetPwd)
				{
					// For a gateway-mapped server, the reset is dispatched as an
					// "IISWebConfigPasswordReset" job, and success only means the job was queued.
					// No website or status rows are written in this method for that case.
					if(AppGatewayMappingUtils.isResourceMappedwithGateway(memberResId)) {
					AGTaskDispatcher.getInstance().dispatchJobToAppGatewayWithoutProp(accountId, dcResId, inputData, "IISWebConfigPasswordReset");
					return	I18NUserUtil.getMsg("java.fetchiiswebsite.Fetch_completed_success");
					}
					
					resultData = WindowsDomainResetUtils.resetIISWebConfig(inputData);
				}
				else
				{	
					if(AppGatewayMappingUtils.isResourceMappedwithGateway(memberResId)) {
						// Gateway discovery is dispatched with a null first argument. The check
						// row is removed at once because no local post-processing follows here.
						AGTaskDispatcher.getInstance().dispatchDiscoveryJobToAppGateway(null, inputData, "IISWebConfigAccountDiscovery");
						deleteIISWebconfcheck(accountId,memberResId,loginUser);
						return	I18NUserUtil.getMsg("java.fetchiiswebsite.Fetch_completed_success");
					}
					resultData = WindowsDomainDiscoveryUtils.fetchIISWebConfig(inputData);
				}
				// Both local paths share the post-processing, so the busy marker is removed and
				// any mail is sent in one place.
				postIISWebConfigAction(inputData,resultData);
				return I18NUserUtil.getMsg("java.fetchiiswebsite.Fetch_completed_success");
		}
		catch(Exception e)
		{					
				deleteIISWebconfcheck(accountId,memberResId,loginUser);
				return	I18NUserUtil.getMsg("java.fetchiiswebsite.Fetch_completed_failure");
		}
	}else {
			return "Already fetching";
		}
	}
	
	/**
	 * Turns a JSON result from the reset or discovery utilities into stored rows. For a reset, the
	 * result already holds the split site, path and line lists, a fileLength, and one
	 * resultMsgReset that is recorded for every matching site. For discovery, only the raw output
	 * is given and it is split here. The busy marker is always removed afterwards, and mail goes
	 * out if a reset status was stored.
	 */
	public static void postIISWebConfigAction(JSONObject inputData, JSONObject resultData) throws Exception {
		
		boolean isResetPwd = inputData.getBoolean("isResetPwd");
		String dcResourceName = inputData.getString("dcResourceName");
		String loginUser = inputData.getString("loginUser");
		String ipAddress = inputData.getString("ipAddress");
		String iisWebconfigAccName = inputData.getString("iisWebconfigAccName");
		// optString returns "" for a missing key, so memberDnsName, userIds and mailIds are never
		// null when read this way.
		String memberDnsName = inputData.optString("memberDnsName");
		Long memberResId = inputData.getLong("resourceId");
		Long accountId = inputData.getLong("accountId");
		String userIds = inputData.optString("userIds");
		String mailIds = inputData.optString("mailIds");
		boolean isDetails = false;
		int fileLength = 0;
		String resultMsgReset = null;
		ArrayList<String> site = new ArrayList<String>();
		ArrayList<String> path = new ArrayList<String>();
		ArrayList<String> line = new ArrayList<String>();

		String outputResponseFetch = resultData.optString("outputResponseFetch");
		if(isResetPwd) {
			fileLength = resultData.getInt("fileLength");
			resultMsgReset = resultData.getString("resultMsgReset");
			site = (ArrayList) resultData.getJSONArray("site").toList();
			path = (ArrayList) resultData.getJSONArray("path").toList();
			line = (ArrayList) resultData.getJSONArray("line").toList();
			// An empty output is audited as a connection failure against the controller account.
			// The website rows below still depend only on fileLength and the lists.
			if("".equals(outputResponseFetch)){
	        	PersistenceHandler.resourceAudit(dcResourceName,iisWebconfigAccName, loginUser, ipAddress, AuditConstants.iisWebconfigFailed, "Host Name : "+memberDnsName+" : Connection Failed");
	 	 		}
	 	 	else if(outputResponseFetch == null)
	 	 	{
	 	 		PersistenceHandler.resourceAudit(dcResourceName,iisWebconfigAccName, loginUser, ipAddress, AuditConstants.iisWebconfigFailed, "Host Name : "+memberDnsName+" : Failed");
	 	 	}
			if(fileLength>=3) {
				for(int k=0;k<fileLength/3;k++) { 
					if(!"Not Exits".equalsIgnoreCase(line.get(k))) {
						addIISWebsite(memberResId, accountId, site.get(k), path.get(k), line.get(k));
						// For a reset, each non-skipped site gets a status row with the shared
						// resultMsgReset. It is audited as changed unless that message is empty or
						// exactly "Failure".
						if(isResetPwd && resultMsgReset!=null)
						{
							addIISWebconfStatus(memberResId, accountId, site.get(k), path.get(k), resultMsgReset);
							isDetails = true;
							if(!"".equals(resultMsgReset) && !"Failure".equals(resultMsgReset)){	
								PersistenceHandler.resourceAudit(dcResourceName,iisWebconfigAccName, loginUser, ipAddress, AuditConstants.iisWebconfigPasswordChanged, "Host Name : "+memberDnsName+" Website Name : "+site.get(k));
							}else {
								PersistenceHandler.resourceAudit(dcResourceName,iisWebconfigAccName, loginUser, ipAddress, AuditConstants.iisWebconfigPasswordChangedFailed, "Host Name : "+memberDnsName+" Website Name : "+site.get(k));
							}


						}
					}
				}				
				site.clear();
				path.clear();
				line.clear();
			}
		}else {
			if(outputResponseFetch != "" && outputResponseFetch != null) 
			{
				// Output holds site names, then web.config paths, then matched lines, a third each
				String[] fileContent = outputResponseFetch.split("\\r?\\n");
				fileLength = fileContent.length;

				if (fileLength >= 3) {
					for (int m = 0; m < fileContent.length; m++) {
						if (m < fileLength / 3) {
							site.add(fileContent[m]);
						} else if (m >= fileLength / 3 && m < 2 * (fileLength / 3)) {
							path.add(fileContent[m]);
						} else {
							line.add(fileContent[m]);
						}
					}
				}

				if (fileLength >= 3) {
					for(int k=0;k<fileLength/3;k++) { 
						if(!"Not Exits".equalsIgnoreCase(line.get(k))) {
							addIISWebsite(memberResId, accountId, site.get(k), path.get(k), line.get(k));
						}
					}
					site.clear();
					path.clear();
					line.clear();
				}
			}
		}
		// The marker is removed with the member resource id, matching how addIISWebconfigCheck
		// stored it.
		deleteIISWebconfcheck(accountId,memberResId,loginUser);

 		// The mail is sent only when a reset status was stored; discovery alone never sets
 		// isDetails.
 		if(isDetails && (mailIds != null || userIds != null))
 		{
 			PasswordRotationDetails iPwdDetails = new PasswordRotationDetails();
 			if(mailIds != null)
 			{
 				ArrayList mailList = ServiceAccountUtils.getArrayListfromString(mailIds,false);
 				iPwdDetails.setUserMailIds(mailList);
 			}
 			if(userIds != null)
 			{
 				ArrayList userList = ServiceAccountUtils.getArrayListfromString(userIds,true);
 				iPwdDetails.setUserIdsToNotify(userList);
 			}
 			iPwdDetails.addIisWebconfAccountDetails(dcResourceName, iisWebconfigAccName);
 			iPwdDetails.setResAccIdsToNotify(memberResId);
 			ServiceAccountReset.sendAssociatedIisWebconfMail(iPwdDetails,dcResourceName,iisWebconfigAccName);
 		}
		 
	}


	/**
	 * Writes the account's current password into one web.config file on the remote host through
	 * CppCsharpConnect.remotePowershell. The script is passed "2", the file path, the account name
	 * and the new password, where the fetch passes "1" and the account name. It returns the script
	 * output, or the localized failure message when the output is empty or an exception occurs,
	 * and audits success or failure for the website in both cases.
	 */
	public static  String connectPowershellResetPwd(String dnsName,String userName,String passwd,String psPath,String resetUserName,String webconfingPath,Long accId,String loginUser,String ipAddress,String dcResourceName,String websiteName,String iiswebconfAccName) throws Exception {
		
		try {
			
			logger.log(Level.INFO,"Reset the IIS-Webconf");
			Long passwdId = PersistenceHandler.getPasswordId(accId);
			long id = 1795l;
			String loginUserName=userName;
			String loginPasswd=passwd;
			userName="$Username = '"+userName+"'";
			// changeToCmdString escapes backslashes, double quotes and single quotes, so a
			// password containing ' cannot end the single-quoted PowerShell literal.
			passwd="$Password = '"+changeToCmdString(passwd)+"'";
			String tempFileName="Response_IIWeb_Reset"+System.currentTimeMillis()+".txt";
			String tempFileWOQuot = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "scripts"	+ File.separator + tempFileName;
			String pwdInCmd = PersistenceHandler.getPassword(passwdId);
			String resetPwd = pwdInCmd;
			pwdInCmd=changeToCmdString(pwdInCmd);
			String pwdInPowershell="$pwd2= '"+pwdInCmd+"'";
			String arg="2, $webconfpath ,"+resetUserName+",$pwd2";
			String ps1File = " $filee = '\""+changeToCmdString(psPath)+"\"' ; $webconfpath = '\""+changeToCmdString(webconfingPath)+"\"' ; $out = '\""+changeToCmdString(tempFileWOQuot)+"\"' ; ";
			// The log line replaces the new password with asterisks.
			logger.log(Level.FINEST, "Argument for powershell : 2,"+webconfingPath+","+resetUserName+",****");
			String poershellCmd=userName+";"+passwd+";"+ps1File+"$pass = ConvertTo-SecureString -AsPlainText $Password -Force;"+pwdInPowershell+";$Cred = New-Object System.Management.Automation.PSCredential -ArgumentList $Username,$pass;";
			poershellCmd = poershellCmd+" Invoke-Command -ComputerName "+changeToCmdString(dnsName)+" -FilePath $filee -ArgumentList "+arg+" -credential $Cred";
			poershellCmd = "powershell -command $job = Start-Job -ScriptBlock {"+ poershellCmd +" | Out-File -encoding Default $out };$outjob = Wait-Job $job -Timeout 180 ;cls;Stop-Job $job ;Receive-Job $job ;Remove-Job $job";
			String resultStr =CppCsharpConnect.remotePowershell(dnsName, loginUserName, loginPasswd, psPath, "2,"+ webconfingPath+"," + resetUserName + "," + resetPwd);
			String resultStrUTF8="";
		    
	   	     if(resultStr!=null) {				
					// Unicode format characters, category Cf, are stripped, so invisible marks in
					// the remote output are not stored with the status. The UTF-8 encode and
					// decode round trip keeps the text as it is.
					resultStr=resultStr.replaceAll("[\\p{Cf}]", "");
					byte[] bytes = resultStr.getBytes("UTF-8");
				    resultStrUTF8 = new String(bytes,"UTF-8");
				}
	   	  else{
   	    	resultStr="";
   	    }
			// A null or empty result is treated as failure and audited against this website. Any
			// other output counts as success and is returned as the status text.
			if("".equals(resultStrUTF8) && "".equals(resultStr)) {
				PersistenceHandler.resourceAudit(dcResourceName,iiswebconfAccName, loginUser, ipAddress, AuditConstants.iisWebconfigPasswordChangedFailed, "Host Name : "+dnsName+" Website Name : "+websiteName);
				return I18NUserUtil.getMsg("java.EventLoggingUtils.Failure");
			}
				PersistenceHandler.resourceAudit(dcResourceName,iiswebconfAccName, loginUser, ipAddress, AuditConstants.iisWebconfigPasswordChanged, "Host Name : "+dnsName+" Website Name : "+websiteName);

				return resultStrUTF8.toString(); 
		}
		catch (Exception e)
		{
			// If even the failure audit throws, the failure message is still returned, so callers
			// always get a status string.
			try {
				PersistenceHandler.resourceAudit(dcResourceName,iiswebconfAccName, loginUser, ipAddress, AuditConstants.iisWebconfigPasswordChangedFailed, "Host Name : "+dnsName+" Website Name : "+websiteName);
			} catch (Exception e1) {
				e1.printStackTrace();
				return I18NUserUtil.getMsg("java.EventLoggingUtils.Failure");
			}
			return I18NUserUtil.getMsg("java.EventLoggingUtils.Failure");
		}
		
	}
	/**
	 * Runs the discovery script against the member host and returns its cleaned output. It first
	 * sets the current user's execution policy and runs the script file locally through
	 * ProcessUtil, then calls CppCsharpConnect.remotePowershell with "1" and the account name. On
	 * exception it returns the localized failure message, which the caller then splits like any
	 * other output.
	 */
	public static String connectPowershellFetch(String dnsName, String userName, String passwd, String psPath,
			String resetUserName, String command,boolean isResetPwd,String loginUser,String ipAddress,String dcResourceName,String iiswebconfAccName) throws Exception {

		try {
			long id = 1790l;
			ProcessUtil.execProcess(id," powershell -command Set-ExecutionPolicy -Scope CurrentUser Unrestricted -force ", true, false, false, null);
			String tempFileName="Result_IIWeb_"+System.currentTimeMillis()+".txt";
			String tempFileWOQuot = PasstrixliteUtil.getSystemProperty("server.dir") + File.separator + "scripts"	+ File.separator + tempFileName;
			String remotePass = "powershell.exe -executionpolicy bypass -windowstyle hidden -noninteractive -nologo -file  \""+changeToCmdString(psPath)+"\"";
			ProcessUtil.execProcess(id, remotePass, true, false, false, null);
			String loginUserName=userName;
		    userName="$Username = '"+userName+"'";
			String ps1File = " $filee = '\""+changeToCmdString(psPath)+"\"' ; $out = '\""+changeToCmdString(tempFileWOQuot)+"\"' ;";
			String password=passwd;
			passwd="$Password = '"+changeToCmdString(passwd)+"'";
			String arg="1,"+resetUserName;
			String powershellCmd="$job = Start-Job -ScriptBlock {"+userName+";"+passwd+";"+ps1File+" $pass = ConvertTo-SecureString -AsPlainText $Password -Force;";
		    powershellCmd = powershellCmd+"$Cred = New-Object System.Management.Automation.PSCredential -ArgumentList $Username,$pass;Invoke-Command -ComputerName "+changeToCmdString(dnsName)+" -FilePath $filee -ArgumentList "+arg+" -credential $Cred | Out-File -encoding utf8 $out};$outjob = Wait-Job $job -Timeout 180 ;Stop-Job $job ;Receive-Job $job ;Remove-Job $job;if($outjob) {Write-Output \"Command_Executed\"}";
			// This copy of the command has the password replaced by asterisks, for display or
			// logging.
			String logPsCmd = "$job = Start-Job -ScriptBlock {"+userName+";$Password = '****';"+ps1File+"$pass = ConvertTo-SecureString -AsPlainText $Password -Force;$Cred = New-Object System.Management.Automation.PSCredential -ArgumentList $Username,$pass;Invoke-Command -ComputerName "+changeToCmdString(dnsName)+" -FilePath $filee -ArgumentList "+arg+" -credential $Cred | Out-File -encoding utf8 $out}; $outjob = Wait-Job $job -Timeout 180 ;Stop-Job $job ;Receive-Job $job ;Remove-Job $job;if($outjob) {Write-Output \"Command_Executed\"}";
			powershellCmd = "powershell -command "+ powershellCmd;
			String resultStr =CppCsharpConnect.remotePowershell(dnsName, loginUserName, password, psPath, "1," + resetUserName);
			String resultStrUTF8="";
			if(resultStr!=null) {				
				resultStr=resultStr.replaceAll("[\\p{Cf}]", "");
				byte[] bytes = resultStr.getBytes("UTF-8");
			    resultStrUTF8 = new String(bytes,"UTF-8");
			}
			// Audits are written only during a reset: an empty result is recorded as a connection
			// failure. A plain discovery returns "" silently, and the caller then stores no
			// website rows because the split yields fewer than three lines.
			if(isResetPwd)
			{
				if("".equals(resultStrUTF8.toString()) && "".equals(resultStr)) {
					PersistenceHandler.resourceAudit(dcResourceName,iiswebconfAccName, loginUser, ipAddress, AuditConstants.iisWebconfigFailed, "Host Name : "+dnsName+" : Connection Failed");
				}else if (resultStr == null) {
					PersistenceHandler.resourceAudit(dcResourceName,iiswebconfAccName, loginUser, ipAddress, AuditConstants.iisWebconfigFailed, "Host Name : "+dnsName+" : Failed");
				}
			}
			return resultStrUTF8.toString();

		} catch(Exception e) {
			e.printStackTrace();
			try {
				if(isResetPwd)
				{
					PersistenceHandler.resourceAudit(dcResourceName,iiswebconfAccName, loginUser, ipAddress, AuditConstants.iisWebconfigFailed, "Host Name : "+dnsName+" : Failed");
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				return I18NUserUtil.getMsg("java.EventLoggingUtils.Failure");
			}
			return I18NUserUtil.getMsg("java.EventLoggingUtils.Failure");
		}
	}
	
	/**
	 * Escapes a value for use inside a PowerShell string. Backslashes must be doubled first, or
	 * the backslash added before each double quote would be doubled too. Example: a\b"c'd becomes
	 * a\\b\"c''d.
	 */
	public static String changeToCmdString(String str) {
		str = str.replace("\\", "\\\\"); // \ to \\
		str = str.replace("\"", "\\\"");  // " to \"
		str = str.replace("\'", "''");  // ' to ''    *** Specific to powershell command strings ***
		return str;
	}
				
	/**
	 * Stores one reset outcome per website and web.config path. It returns the CONFID read back
	 * from the persisted row, or null after printing the stack trace if persistence fails; callers
	 * ignore the return value.
	 */
	public static Long addIISWebconfStatus(Long resourceId, Long accountId, String iisWebsiteName, String webconfigPath, String status)
	{
		try
		{
			Long currentTime = System.currentTimeMillis();
			DataObject dobj = PersistenceHandler.getNewDO();
			Row row = new Row("Ptrx_ResetIisWebconfStatus");
			
			row.set("RESOURCEID",resourceId);
			row.set("ACCOUNTID",accountId );
			row.set("IISWEBSITENAME",iisWebsiteName);
			row.set("WEBCONFPATH",webconfigPath);
			row.set("STATUS",status);
			row.set("TIMESTAMP",new Timestamp(currentTime.longValue()));
			dobj.addRow(row);
			
			DataObject resultObj = PersistenceHandler.addDOInPersistence(dobj);
			return (Long)resultObj.getRow("Ptrx_ResetIisWebconfStatus").get("CONFID");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Stores one discovered website with its web.config path and the matched line. It returns the
	 * CONFID read back from the persisted row, or null on failure. Rows for the same resource and
	 * account are cleared by deleteIISWebsite before each run.
	 */
	public static Long addIISWebsite(Long resourceId, Long accountId, String iisWebsiteName, String webconfigPath, String webconfLine)
	{
		try
		{
			Long currentTime = System.currentTimeMillis();
			DataObject dobj = PersistenceHandler.getNewDO();
			Row row = new Row("Ptrx_IISWebsite");
			
			row.set("RESOURCEID",resourceId);
			row.set("ACCOUNTID",accountId );
			row.set("IISWEBSITENAME",iisWebsiteName);
			row.set("WEBCONFPATH",webconfigPath);
			row.set("WEBCONFLINE",webconfLine);
			row.set("TIMESTAMP",new Timestamp(currentTime.longValue()));
			dobj.addRow(row);
			
			DataObject resultObj = PersistenceHandler.addDOInPersistence(dobj);
			return (Long)resultObj.getRow("Ptrx_IISWebsite").get("CONFID");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Writes the busy marker checked by fetchCheck. A failure is only logged, so the fetch then
	 * runs without a marker and duplicate requests are not held back.
	 */
	public static void addIISWebconfigCheck(Long resourceId, Long accountId, String loginName)
	{
		try
		{
			DataObject dobj = PersistenceHandler.getNewDO();
			Row row = new Row("Ptrx_IISWebconfcheck");
			row.set("RESOURCEID",resourceId);
			row.set("ACCOUNTID",accountId );
			row.set("USERNAME",loginName);
			dobj.addRow(row);
			PersistenceHandler.addDOInPersistence(dobj);
			logger.log(Level.INFO, "IIS-webconfig Check {0}", accountId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logger.log(Level.INFO, "Error in addIISWebconfigCheck : {0}", e.getMessage());
		}
	}
	
	/**
	 * Removes the busy marker written by addIISWebconfigCheck, matching account, resource and
	 * user. Errors are swallowed so cleanup never hides the caller's result.
	 */
	public static void deleteIISWebconfcheck(Long accountId, Long dcResId, String loginUser)
	{
		try
		{
			Criteria crit = new Criteria(new Column("Ptrx_IISWebconfcheck", "ACCOUNTID"), accountId, QueryConstants.EQUAL);
			crit = crit.and(new Criteria(new Column("Ptrx_IISWebconfcheck", "RESOURCEID"), dcResId, QueryConstants.EQUAL));
			crit = crit.and(new Criteria(new Column("Ptrx_IISWebconfcheck", "USERNAME"), loginUser, QueryConstants.EQUAL));
			PersistenceHandler.delete(crit);
			logger.log(Level.INFO, "Deleted IISWebconfcheck");
	    }
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Clears earlier discovery results for one resource and account. Errors are swallowed, and the
	 * run then continues on top of the old rows.
	 */
	public static void deleteIISWebsite(Long resId, Long accountId)
	{
		try
		{
			Criteria crit = new Criteria(new Column("Ptrx_IISWebsite", "RESOURCEID"), resId, QueryConstants.EQUAL);
			crit = crit.and(new Criteria(new Column("Ptrx_IISWebsite", "ACCOUNTID"), accountId, QueryConstants.EQUAL));
			PersistenceHandler.delete(crit);
	  	}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Removing the time row before addLastUpdatedTime keeps at most one fetch time per account.
	 */
	public static void deleteLastUpdatedTime(Long accountId)
	{
		try
		{
			Criteria crit = new Criteria(new Column("Ptrx_FetchIisWebconftime", "ACCOUNTID"), accountId, QueryConstants.EQUAL);
			PersistenceHandler.delete(crit);
	  	}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Clears earlier reset status rows for the resource and account. It is called only on reset
	 * runs, so discovery-only runs keep the last reset results.
	 */
	public static void deleteIISWebconf(Long resId, Long accountId)
	{
		try
		{
			Criteria crit = new Criteria(new Column("Ptrx_ResetIisWebconfStatus", "RESOURCEID"), resId, QueryConstants.EQUAL);
			crit = crit.and(new Criteria(new Column("Ptrx_ResetIisWebconfStatus", "ACCOUNTID"), accountId, QueryConstants.EQUAL));
			PersistenceHandler.delete(crit);
	  	}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Returns true only when this user already holds a busy marker for the account and resource.
	 * Any lookup error returns false, so a failed check lets the fetch proceed rather than
	 * blocking it.
	 */
	public static boolean fetchCheck(String resId, String accId, String user)
	{
		try
		{					
		Criteria criteria = new Criteria(new Column("Ptrx_IISWebconfcheck", "ACCOUNTID"),accId,QueryConstants.EQUAL);
		criteria = criteria.and(new Criteria(new Column("Ptrx_IISWebconfcheck", "RESOURCEID"),resId,QueryConstants.EQUAL));
		criteria = criteria.and(new Criteria(new Column("Ptrx_IISWebconfcheck", "USERNAME"),user,QueryConstants.EQUAL));
		DataObject d = PersistenceHandler.getObjects("Ptrx_IISWebconfcheck",criteria);
		
		if(!d.containsTable("Ptrx_IISWebconfcheck")) // No fetch in progress for the account
		{
			return false;
		}
		else
		{
			Row r1 = d.getFirstRow("Ptrx_IISWebconfcheck");
			String username = (String)r1.get("USERNAME");
			if(!(username.equals(user)))
			{
				return false;
			}
			return true;
		}
		}
		catch(Exception ex)
		{  
			return false;
		}
	}
	
	/**
	 * Matches on the account id alone, so a marker from any user on any resource of the account
	 * counts as a fetch in progress. A lookup error returns false.
	 */
	public static boolean fetchCheckInClient(String rsid, String accId, String user)
	{
		try
		{					
		Criteria criteria = new Criteria(new Column("Ptrx_IISWebconfcheck", "ACCOUNTID"),accId,QueryConstants.EQUAL);
		DataObject d = PersistenceHandler.getObjects("Ptrx_IISWebconfcheck",criteria);
		
		if(!d.containsTable("Ptrx_IISWebconfcheck")) // No fetch in progress for the account
		{
			return false;
		}
		else 
			return true;
		}
		catch(Exception ex)
		{  
			return false;
		}
	}
	
	/**
	 * Records the current time as the account's last fetch time. It returns the ACCOUNTID read
	 * back from the stored row, or null if the insert fails.
	 */
	public static Long addLastUpdatedTime(Long accountId)
	{
		try
		{
			Long currentTime = System.currentTimeMillis();
			DataObject dobj = PersistenceHandler.getNewDO();
			Row row = new Row("Ptrx_FetchIisWebconftime");
			
			row.set("ACCOUNTID",accountId );
			row.set("TIMESTAMP",new Timestamp(currentTime.longValue()));
			dobj.addRow(row);
			
			DataObject resultObj = PersistenceHandler.addDOInPersistence(dobj);
			return (Long)resultObj.getRow("Ptrx_FetchIisWebconftime").get("ACCOUNTID");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

}
