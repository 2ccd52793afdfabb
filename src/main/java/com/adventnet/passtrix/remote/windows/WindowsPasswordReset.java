/*
 * Changes and verifies passwords on remote Windows accounts. changeRemotePassword collects the
 * change details and then takes one of two routes. It either hands the job to an app gateway, or,
 * when a .NET version is known, calls the local reset utility and, if that succeeds, updates the
 * local services that run under the account. The outcome message stays in errorMessage until
 * getErrorMessage reads it, so the instance holds state from one change call to the next read.
 * verifyRemotePassword routes to the gateway in the same way; on a Windows host it checks sync
 * locally and falls back to an agent. isDeviceAvailable reuses that sync check as its reachability
 * test.
 */
package com.adventnet.passtrix.remote.windows;

import com.adventnet.passtrix.AgentPasswordResetHandler;
import com.adventnet.passtrix.PMPConstants;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.api.RemotePasswordReset;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.AGTaskDispatcher;
import com.adventnet.passtrix.appgateway.task.AppGatewayJobType;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.passtrix.utils.ServiceAccountReset;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class WindowsPasswordReset  implements RemotePasswordReset  {
      
	/**
	 * Starts as "SUCCESS" and changes only when the .NET reset path runs. A gateway dispatch or a
	 * skipped reset leaves the earlier value in place.
	 */
	String errorMessage = "SUCCESS";
	private static Logger log = Logger.getLogger(WindowsPasswordReset.class.getName());


	/**
	 * Returns true as soon as the job is dispatched to a gateway. That result reports the
	 * hand-off, not a confirmed change.
	 */
	public boolean changeRemotePassword(Properties prop) throws Exception{
		
		boolean isResetDone = false;
		String account = (String) prop.get("ACCOUNTNAME");
		String dnsName = (String) prop.get("DNSNAME");
		String oldPassword = (String) prop.get("OLDPASSWORD");
		String newPassword = (String) prop.get("NEWPASSWORD");
		String resourceName = (String) prop.get("RESOURCENAME");
		String ipAddress = (String) prop.get("IPADDRESS");
		// Unboxing to long means a missing ACCOUNTID throws NullPointerException.
		long accountId = (Long) prop.get("ACCOUNTID");
		Long resourceId = (Long) prop.get("RESOURCEID");
		
		HashMap winProps = PersistenceHandler.getWindowsDomainProperties(resourceId);
		String adminLoginName = (String)winProps.get("USERNAME");
		String loginName = adminLoginName;
		String adminPassword = (String)winProps.get("USERPASSWORD");
		
		PasswordRotationDetails pwdDetails = (PasswordRotationDetails) prop.get("PWDDETAILS");
		boolean isResetLocalService = false;
		
		JSONObject changePasswordDetails = WindowsRemoteUtils.collectChangePasswordDetails(prop);
		String domainName = changePasswordDetails.optString("domainName", null);
		// The gateway route is taken only for resources that are not served by a one-way agent.
		boolean agentType = AgentPasswordResetHandler.getIsOneWayAgent(dnsName,resourceId);
		if(!agentType && AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)){
			AGTaskDispatcher.getInstance().dispatchJobToAppGateway(changePasswordDetails,
				prop, "WindowsPasswordReset", AppGatewayJobType.CHANGE_PASSWORD);
			return true;
		}
		// With an empty dotNetVersion no reset is attempted, so the method returns false and
		// leaves errorMessage unchanged.
		if(!"".equals(PMPConstants.dotNetVersion)){
			
			JSONObject resultJson = WindowsResetUtil.changeRemotePassword(changePasswordDetails);
			isResetDone = resultJson.optBoolean("isResetDone");
			errorMessage = resultJson.optString("errorMessage");
			// getBoolean and getLong throw if collectChangePasswordDetails did not set these keys.
			isResetLocalService = changePasswordDetails.getBoolean("isResetLocalService");
			Long resetSyncAccId = changePasswordDetails.getLong("resetSyncAccId");
			
			if(isResetDone){
				// When the stored admin name and password are both present, that pair is used to
				// update the services. Otherwise the account itself is used, with its old
				// password.
				if((loginName != null) && (adminPassword != null)) {
					oldPassword = adminPassword;
				} else {
					loginName = account;
				}
                // The long and the Long are compared numerically after unboxing. For example, with
                // accountId 42 and resetSyncAccId 42, the services are updated using the new
                // password.
                oldPassword = (accountId == resetSyncAccId) ? newPassword : oldPassword;
                // When domainName is null or empty, the DNS name is used instead.
                domainName = (domainName != null && !domainName.isEmpty()) ? domainName : dnsName;
				if(isResetLocalService){
					ServiceAccountReset.changeLocalServiceAccounts(loginName, ipAddress, resourceName, account, dnsName, oldPassword, newPassword, pwdDetails, domainName);
				}
			}
		}
		
		Object isResetArgs[] = new Object[] {isResetDone};
		// Logged at SEVERE whatever the outcome.
		log.log(Level.SEVERE, "ISRESETDONE - {0}",isResetArgs);
		return isResetDone;
	}
	
	
	public String getErrorMessage() throws Exception{
		return errorMessage;
	}
	
	/**
	 * Waits for the process to exit before it reads standard output. Each line is appended with a
	 * trailing newline, so no output gives "". Standard error is not read.
	 */
	private String execProcess(String command) throws Exception{
		 log.log(Level.FINEST, "in WindowsPasswordReset - execProcess");
		 String result = "";
		 BufferedReader br=null;

		 Runtime rt=Runtime.getRuntime();
		 Process proc = rt.exec(command);

		 proc.waitFor();

		 br=new BufferedReader(new InputStreamReader(proc.getInputStream()));

		 String line=br.readLine();

		 while(line!=null) {
			result += line + "\n";
			line = br.readLine();
		 }
		 
		 Object[] logArgs = new Object[] { result };
		 log.log(Level.FINEST, "Result of executing the pspasswd command:: {0}", logArgs);
		 
		 return result;
	}

	/**
	 * Returns true only for exit code 0. A process that is still running makes exitValue throw;
	 * the trace is printed and the method returns false.
	 */
	private boolean procDone(Process proc) throws Exception{
		try{
			int exitCode = proc.exitValue();
			return (exitCode == 0);
		}catch(IllegalThreadStateException itse){
			itse.printStackTrace();
		}
		return false;
	}

	/**
	 * Reports available only on a Windows host with a known .NET version, and only when
	 * verifyIsSync reports the password in sync. Any exception is printed and reported as
	 * unavailable.
	 */
	public boolean isDeviceAvailable(Properties props) throws Exception{
		boolean isAvailable = false;
		
		try{
			if(ClientUtil.isWindows){
				JSONObject verifyCredentials = WindowsRemoteUtils.collectVerifyDetails(props);
				if(!"".equals(PMPConstants.dotNetVersion)){
					JSONObject postVerifyData = WindowsResetUtil.verifyIsSync(verifyCredentials);
					boolean isSync = postVerifyData.optBoolean("isPasswordSync");
					if(isSync){
							isAvailable = true;
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return isAvailable;
	}
	
	/**
	 * A gateway dispatch returns true straight away. On a non-Windows host the method returns
	 * false without checking.
	 */
	public boolean verifyRemotePassword(Properties props)throws Exception {
		
		boolean isPasswordSync = false;
		
		try{
			JSONObject verifyCredentials = WindowsRemoteUtils.collectVerifyDetails(props);
			String dnsName = verifyCredentials.optString("dnsName");
			boolean agentType = AgentPasswordResetHandler.getIsOneWayAgent(dnsName,(Long) props.get("RESOURCEID"));
			
			if(!agentType && AppGatewayMappingUtils.isResourceMappedwithGateway((Long) props.get("RESOURCEID"))){
				AGTaskDispatcher.getInstance().dispatchJobToAppGateway(verifyCredentials,
					props, "WindowsPasswordVerify", AppGatewayJobType.VERIFY);
				return true;
			}
			
			if(ClientUtil.isWindows){
				JSONObject postVerifyData = WindowsResetUtil.verifyIsSync(verifyCredentials);
				isPasswordSync = postVerifyData.optBoolean("isPasswordSync");
				
				if(!isPasswordSync) {
					dnsName = verifyCredentials.optString("dnsName");
					String account = verifyCredentials.optString("accountName");
					String password = verifyCredentials.optString("password");
					// The agent is asked only when a port is stored for this account. Only the
					// reply "0" counts as in sync, so the default "-1" means not synced.
					String AgentPort = PersistenceHandler.getAgentPort(dnsName, account,null);
					String agentresult = "-1";
					if(AgentPort != null) {
						agentresult = PMPNotificationUtils.checkSyncViaAgent(account, dnsName,password);
					}
					isPasswordSync = "0".equals(agentresult);
				}
			}
		}catch(Exception ex){
			Object[] args = new Object[] {ex.getMessage()};
			log.log(Level.SEVERE, "Error during password verification : {0}", args);
		}
		return isPasswordSync;
	}

	/**
	 * Returns null on every call.
	 */
	public Pattern getDbNamePattern()
	{
		return null;
	}

}
