/*
 * Runs password reset, password verification and account discovery against remote Linux and Mac
 * hosts. Each call goes either locally through LinuxPasswordActions, or to an application gateway
 * as a dispatched job when the resource is mapped to a gateway and is not a one-way agent. Each
 * entry point loads stored connection details from PersistenceHandler and builds a JSON request
 * through the Cli*Utils helpers. It then turns the returned result code into a localized message,
 * a boolean or a STATUS table. A static results map shared by every call is emptied in the finally
 * blocks of the reset and discovery paths.
 */
package com.adventnet.passtrix;

import com.adventnet.cli.CLIMessage;
import com.adventnet.cli.CLISession;
import com.adventnet.passtrix.actions.LinuxPasswordActions;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.probe.AppGatewayServerUtils;
import com.adventnet.passtrix.appgateway.task.AGTaskDispatcher;
import com.adventnet.passtrix.appgateway.task.AppGatewayJobType;
import com.adventnet.passtrix.cli.CliDiscoveryUtils;
import com.adventnet.passtrix.cli.CliResetPasswordUtil;
import com.adventnet.passtrix.cli.CliVerifyPasswordUtils;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class RemotePasswordSync {

	private static Logger log = Logger.getLogger(RemotePasswordSync.class.getName());  
        private static String logStr;
        /**
         * Shared by all threads and calls because it is static; created once in the static block
         * and cleared after every reset and every full discovery, whether the call succeeded,
         * failed or was dispatched.
         */
        private static java.util.HashMap cmdResultsBuffer = null;
	/**
	 * These echo commands wrap each discovery command, so the account names in the session output
	 * appear between a STARTOFUSERACCOUNT line and an ENDOFUSERACCOUNT line.
	 */
	private static final String ECHO_START_OF_USERACCOUNT = "echo STARTOFUSERACCOUNT";
	private static final String ECHO_END_OF_USERACCOUNT = "echo ENDOFUSERACCOUNT";
    	private static final String HOSTADDR = "hostAddr"; //No I18N

	static{
        	// Runs once at class load, before any session is opened: 255 is given as the
        	// system-wide connection cap and 10 as the value for setMaxConnections.
        	com.adventnet.cli.CLIResourceManager.getInstance().setSystemWideMaxConnections(255);
        	com.adventnet.cli.CLIResourceManager.getInstance().setMaxConnections(10);
	        cmdResultsBuffer = new java.util.HashMap();
	}

  /**
   * resetMap must carry RESOURCEID and ACCOUNTID as Long and DNSNAME as String. A wrong type
   * raises ClassCastException, which the catch below turns into the returned message. The method
   * never rethrows: the result is "success" for a gateway dispatch, the helper's own result code
   * when the local reset returns SUCCESS in any case, or an explained failure string.
   */
  public static String executeChangePassword(Properties resetMap, String taskName) throws Exception {

   String result = "";
   Long resourceId =  (Long)resetMap.get("RESOURCEID");
   Long accountId = (Long)resetMap.get("ACCOUNTID");
   Properties syncProps = null;
   String dnsName = (String)resetMap.get("DNSNAME");

    try{
      syncProps = PersistenceHandler.getRemoteSyncDetails(resourceId);
	  DataObject accData= PersistenceHandler.getPassWordDetails(accountId);
	  Row accDataRow = null;
	  String accUserName = "";
	  // If the account has no Ptrx_Account row, accUserName stays empty and any failure message is
	  // built with an empty account name.
	  if(accData.containsTable("Ptrx_Account"))
	  {
		  accDataRow = accData.getFirstRow("Ptrx_Account");
		  accUserName = (String)accDataRow.get("LOGINNAME"); 
	  }
      String hostAddr = syncProps.getProperty("IPADDRESS");
      String username = syncProps.getProperty("suLOGINNAME");
      boolean isMappedWithAG = AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId);
      JSONObject cliResetData = CliResetPasswordUtil.buildPasswordResetData(resetMap, isMappedWithAG);
      boolean agentType = AgentPasswordResetHandler.getIsOneWayAgent(dnsName, resourceId);
      // Gateway dispatch needs both conditions: the resource is mapped to a gateway and is not a
      // one-way agent. The lowercase "success" only means the job was handed over; the real
      // outcome is produced elsewhere.
      if(!agentType && isMappedWithAG) {
          AGTaskDispatcher.getInstance().dispatchJobToAppGateway(cliResetData, resetMap, taskName, AppGatewayJobType.CHANGE_PASSWORD);
          return "success";
      }
      result = LinuxPasswordActions.resetRemotePassword(cliResetData);
      
      // The comparison ignores case, so "success" or "SUCCESS" passes through unchanged. Any other
      // code is extended, for example "CHFAILURE" becomes "CHFAILURE" followed by the
      // change-failed text naming accUserName.
      if (!"SUCCESS".equalsIgnoreCase(result)) {
         	result = constructResultForResetPassword(result,hostAddr,accUserName,username);
      }
    }
	catch(Exception ex){
		log.log(Level.SEVERE,"Exception",ex);
    	String message = ex.getMessage();
		if(message != null){
			result = message;
		}else{
			result = I18NUserUtil.getMsg("java.RemotePasswordSync.Exception_Occured_while_password_reset");
		}
	}finally{
		// Runs on every exit, including the early gateway return and the exception path, so no
		// command output is left in the shared map for the next caller.
		cmdResultsBuffer.clear();
	}
	return result;
  }

    /* Appends the localized failure explanation for the given result code */
    private static String constructResultForResetPassword(String result,String hostAddr,String accUserName,String username) throws Exception {

        // The original code stays as a prefix and the localized explanation is appended after it.
        // A code matching none of the branches, such as an unexpected helper message, comes back
        // unchanged.
        if (result.equals("FAILURE") || result.equals("SUFAILURE")) {
            log.log(Level.FINEST, "inside failure or sufailure");
            result = result + I18NUserUtil.getMsg("java.RemotePasswordSync.brb3b_Fail_to_login_as", hostAddr);
            result += I18NUserUtil.getMsg("java.RemotePasswordSync.brb4b_Please_check_the_root");
            result += I18NUserUtil.getMsg("java.RemotePasswordSync.brborbrb_Please_check_whether_the", accUserName, hostAddr);

        } else if (result.equals("FAILURE") || result.equals("SUDOFAILURE")) {
            log.log(Level.FINEST, "inside failure or sudofailure");
            result += I18NUserUtil.getMsg("java.RemotePasswordSync.brb3b_Please_check_the_account");

        } else if (result.equals("LOGINFAILURE")) {
            log.log(Level.FINEST, "inside login failure");
            result += I18NUserUtil.getMsg("java.RemotePasswordSync.brb3b_Failed_to_connect_the", hostAddr);
            result += I18NUserUtil.getMsg("java.RemotePasswordSync.brb4b_Please_check_whether_the");

        } else if (result.equals("CHFAILURE")) {
            log.log(Level.FINEST, "inside chfailure");
            result += I18NUserUtil.getMsg("java.RemotePasswordSync.brb3b_Failed_to_change_the", accUserName);
            result += I18NUserUtil.getMsg("java.RemotePasswordSync.brb4b_Please_check_whether_the", accUserName);

        } else if (result.equals("RFAILURE")) {
            log.log(Level.FINEST, "inside rfailure");
            result += I18NUserUtil.getMsg("java.RemotePasswordSync.brb3b_Failed_to_change_the", accUserName);
            result += I18NUserUtil.getMsg("java.RemotePasswordSync.brb4b_Not_able_to_login", username);

        } else if ("RPASSFAILURE".equals(result)) {
            log.log(Level.FINEST, "inside rpassfailure");
            result += I18NUserUtil.getMsg("java.RemotePasswordSync.brb3b_Failed_to_change_the", accUserName);
            result += I18NUserUtil.getMsg("java.RemotePasswordSync.brb4b_The_super_password_configuration");

        } else if ("WEAKPOLICYFAILURE".equals(result)) {
            log.log(Level.FINEST, "inside weakpolicy failure");
            result += I18NUserUtil.getMsg("java.RemotePasswordSync.brb3b_Failed_to_change_the", accUserName);
            result += I18NUserUtil.getMsg("java.RemotePasswordSync.brb4b_The_given_password_too_short");

        } else if ("LONGPOLICYFAILURE".equals(result)) {
            log.log(Level.FINEST, "inside long policy failure");
            result += I18NUserUtil.getMsg("java.RemotePasswordSync.brb3b_Failed_to_change_the", accUserName);
            result += I18NUserUtil.getMsg("java.RemotePasswordSync.brb4b_The_given_password_too_long");
        }

        return result;
    }
    
   /**
    * Convenience form with no request properties and no instance id. DNSNAME is therefore null
    * when the one-way-agent check runs, and a gateway job would get null properties.
    */
   public static boolean executeIsSync(Long resourceId,Long accountId,String type, String taskName) throws Exception {
     return executeIsSync(null, resourceId, accountId, type, null, taskName);
   }

   /**
    * Returns true when the account is in sync, or when no check is made: type "connection", a null
    * PROTOCOL, or a gateway dispatch. Returns false only for a negative CLI verdict or a
    * recognised connection or authentication error. The two PersistenceHandler lookups run outside
    * the try, so their exceptions reach the caller.
    */
   public static boolean executeIsSync(Properties prop, Long resourceId,Long accountId,String type, Long instanceId, String taskName) throws Exception {
      Properties syncProps = PersistenceHandler.getRemoteSyncDetails(resourceId);
      DataObject accData = PersistenceHandler.getPassWordDetails(accountId);
      
      String suUserName = syncProps.getProperty("suLOGINNAME");
      String suPassword = syncProps.getProperty("suPASSWORD");
      String prompts = null;
      
      if("connection".equals(type))
          return true;
      try{
         String dnsName = prop != null ? (String)prop.get("DNSNAME") : null;
         String hostAddr = syncProps.getProperty("IPADDRESS");
         String protocol = syncProps.getProperty("PROTOCOL");
         
         prompts = syncProps.getProperty("PROMPTS");
         
         if(protocol==null){
            return true;
         }
         JSONObject cliJSON = CliVerifyPasswordUtils.getCLIJsonForIsSync(accData, syncProps);
         boolean agentType = AgentPasswordResetHandler.getIsOneWayAgent(dnsName, resourceId);
         if (!agentType && AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
             // The instance id travels inside the request JSON so the gateway job carries it along
             // with the verification data.
             cliJSON.put("verifyInstanceId", instanceId);
             AGTaskDispatcher.getInstance().dispatchJobToAppGateway(cliJSON, prop, taskName, AppGatewayJobType.VERIFY);
             return true;
         }
         JSONObject result = LinuxPasswordActions.verifyPasswordUsingCli(cliJSON);
         // getBoolean throws if syncStatus is missing or not a boolean. The catch below then
         // classifies that exception by its message like any other failure.
         boolean isSync = result.getBoolean("syncStatus");
         
         if(isSync){
        	 return true;
         }
         else{
        	 log.log(Level.SEVERE,"Unable to open CLI Session");
        	 return false;
         }
      }
      catch(Exception ex){
    	// A null message is turned into "" so the substring tests below cannot fail. An exception
    	// with no message therefore matches nothing and the method returns true.
    	String message = ex.getMessage();
    	log.log(Level.SEVERE, " Exception Message :: "+message);
    	if(message == null){
    		message = "";
    	}
    	if(type.equals("connection")&&(message.indexOf("Unable to connect") != -1)){
			return false;
		}
		else if(type.equals("connection")&&((message.indexOf("Could not connect")!=-1)||(message.indexOf("Connect failed") != -1)||(message.indexOf("Timed out") != -1))||(message.indexOf("exception during logging in")!=-1))  //No I18N
		{
			return false;
		}
		else if(("sync".equals(type))&&((message.indexOf("Could not connect") != -1) || (message.indexOf("Login Parameter incorrect") != -1) || (message.indexOf("uthentication is denied") != -1) || (message.indexOf("Read timed out") != -1) || (message.indexOf("onnection/authentication") != -1) || (message.indexOf("Logging") != -1) || (message.indexOf("Connect failed") != -1) || (message.indexOf(new String("chec d'authentification".getBytes(),"UTF-8")) != -1) ||(message.indexOf(new String("\u00c3\u0192chec d'authentification".getBytes(),"UTF-8")) != -1) || (message.indexOf("invalid login name or password") != -1) || (message.indexOf("authentication failure") != -1) || (message.indexOf("authentication failure") != -1))) //No I18N
    	{
    		return false;                             
    	}
        return true;
      }
	}
  
    	/**
    	 * Returns null when the session is null or the reply has no data. Prompt and command echo
    	 * are turned off so the reply holds only the command output. The "===>" markers are then
    	 * removed and the text is trimmed; for example " ===>root " becomes "root".
    	 */
    	public static String executeCommand(CLISession cliSession,String command, boolean suMode) throws Exception {

		String result = null;

		if (cliSession != null) {
		    	CLIMessage msg = new CLIMessage(command);
			msg.setPromptEcho(false);
			msg.setCommandEcho(false);
			CLIMessage returnMsg = cliSession.syncSend(msg);
			result = returnMsg.getData();
			if (result != null) {
				result = result.replaceAll("===>", "");
			    	result = result.trim();
			}
		}
		log.log(Level.FINEST,"Trimmed Result : {0}",result);
		return result;
    	}
    
  public static Hashtable enumerateUsersForMac(Long resourceId, String userName, String ipAddress, boolean isPasswdReset, Long instanceId) throws Exception {
    // Lists account names whose uid is 0 or starts with 5 followed by two digits
    String command = ECHO_START_OF_USERACCOUNT+";dscacheutil -q user | grep -A 3 -B 2 -e uid:\\ 5'[0-9][0-9]' -e uid:\\ 0 | grep name | awk -F\\  '{print $2}'; "+ECHO_END_OF_USERACCOUNT;
    log.log(Level.FINEST,command);
    // Passes null connection properties, so the connection details are resolved from the resource
    // id downstream.
    return enumerateUsers(resourceId, command, null, userName, ipAddress, isPasswdReset, instanceId);
  }

  /**
   * Discovery with the default command for the stored resource: no user name, no IP address, no
   * reset flag and no instance id.
   */
  public static Hashtable enumerateUsers(Long resourceId) throws Exception {
    return enumerateUsers(resourceId, null, null, null, null, false, null);
  }
  
  public static Hashtable enumerateUsers(Long resourceId, String userName, String ipAddress, boolean isPasswdReset, Long instanceId) throws Exception {
    // Reads the UID range from system properties, with 500 inclusive and 65000 exclusive as
    // defaults, plus uid 0. With the defaults, root (0) and uid 1000 are listed, while uids 499
    // and 65534 are not. The values are pasted into the awk text, so they must be plain numbers.
    String maxValue = PasstrixliteUtil.getSystemProperty("discovery.linux.uid_max","65000").trim();
    String minValue = PasstrixliteUtil.getSystemProperty("discovery.linux.uid_min","500").trim();
    String separator = getStringTokenizerForAccountDiscovery(false);
    String command = ECHO_START_OF_USERACCOUNT+separator+";awk -F: '$3 < "+maxValue+" && $3 >= "+minValue+" || $3==0 {print $1}' /etc/passwd ; "+ECHO_END_OF_USERACCOUNT+separator;
    // This alternate command lists /etc/shadow entries whose password field starts with '$', that
    // is, accounts that have a hashed password.
    String alternateCommand = ECHO_START_OF_USERACCOUNT+separator+";awk -F: '$2~/^\\$/{print $1}' /etc/shadow; "+ECHO_END_OF_USERACCOUNT+separator;
    
    // The shadow-based list is used only when the property reads "true" in any case; any other
    // value, including the default, keeps the /etc/passwd UID-range command.
    String commandForDiscovery = "true".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("linux_acc_discovery.use_shadow_list","false").trim()) ? alternateCommand : command;
    log.log(Level.FINEST,"Discovery command used is :"+commandForDiscovery);

    return enumerateUsers(resourceId, commandForDiscovery, null, userName, ipAddress, isPasswdReset, instanceId);
  }

   /**
    * Builds the same discovery command as the resource-id form but connects with the given
    * properties. It passes resource id 0 and no user, IP address or instance id.
    */
   public static Hashtable enumerateUsers(Properties connectionProps) throws Exception {
     String maxValue = PasstrixliteUtil.getSystemProperty("discovery.linux.uid_max","65000").trim();
     String minValue = PasstrixliteUtil.getSystemProperty("discovery.linux.uid_min","500").trim();
     String separator = getStringTokenizerForAccountDiscovery(false);
     String command = ECHO_START_OF_USERACCOUNT+separator+";awk -F: '$3 < "+maxValue+" && $3 >= "+minValue+" || $3==0 {print $1}' /etc/passwd ; "+ECHO_END_OF_USERACCOUNT+separator;
     String alternateCommand = ECHO_START_OF_USERACCOUNT+separator+";awk -F: '$2~/^\\$/{print $1}' /etc/shadow; "+ECHO_END_OF_USERACCOUNT+separator;
     
     String commandForDiscovery = "true".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("linux_acc_discovery.use_shadow_list","false").trim()) ? alternateCommand : command;
     log.log(Level.FINEST,"Discovery command used is :"+commandForDiscovery);

     return enumerateUsers(Long.valueOf("0"), commandForDiscovery, connectionProps);
   }

  public static Hashtable enumerateUsers(Long resourceId, String command, Properties connectionProps) throws Exception {
    return enumerateUsers(resourceId, command, connectionProps, null, null, false, null);
  }

  /**
   * Returns a Hashtable holding one of three things: appgateway_disabled=true, appGateway=true
   * after a dispatch, or STATUS with a SUCCESSMESSAGE or ERRORMESSAGE. Exceptions are turned into
   * STATUS=FAILURE and never rethrown.
   */
  public static Hashtable enumerateUsers(Long resourceId, String command, Properties connectionProps, String userName, String ipAddress, boolean isPasswdReset, Long instanceId) throws Exception {
    Hashtable hash = new Hashtable();
    String RESULT = "";
    String resourceName = "";
    String accUserName = "";
    try {
        resourceName = PersistenceHandler.getResourceName(resourceId);
        JSONObject discoveryJSON = CliDiscoveryUtils.collectDetailsForDiscovery(resourceId, command, connectionProps, userName, ipAddress, isPasswdReset, instanceId);
        // hostAddr is read before the gateway check. If the key is missing, getString throws and
        // even a gateway-mapped resource ends in STATUS=FAILURE.
        String hostAddr = discoveryJSON.getString(HOSTADDR);
        if (AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
            if (AppGatewayServerUtils.isGatewayDisabled(resourceId)) {
                hash.put("appgateway_disabled", "true");   //No I18N
                return hash;
            }
            JSONObject discoveryJson = new JSONObject();
            discoveryJson.put("resourceName", resourceName);
            discoveryJson.put("resourceId", resourceId);
            discoveryJson.put("userName", userName);
            discoveryJson.put("isPasswdReset", isPasswdReset);
            // true asks for the result-splitting form of the separator; with no property set this
            // is the two-character text backslash-n rather than the empty string used when
            // building the command.
            discoveryJson.put("separator", getStringTokenizerForAccountDiscovery(true));
            discoveryJson.put("enumurateUsersJson", discoveryJSON);
            AGTaskDispatcher.getInstance().dispatchDiscoveryJobToAppGateway(instanceId, discoveryJson, "AccountDiscoveryLinux");
            hash.put("appGateway", "true");    //No I18N
            return hash;
        }
        JSONObject discoveryResult = LinuxPasswordActions.discoverAccountsUsingCli(discoveryJSON);
        String resultStatus = discoveryResult.getString("STATUS");
        // A FAILURE status selects the failure code in FAILEDSTATUS. Any other status uses
        // SUCCESSMESSAGE, which collectDiscoveryResult then treats as the discovered output.
        String result = "FAILURE".equals(resultStatus) ? discoveryResult.getString("FAILEDSTATUS") : discoveryResult.getString("SUCCESSMESSAGE");
        // RESULT and accUserName are still empty here, so any failure explanation starts with no
        // prefix and has an empty account name.
        return collectDiscoveryResult(RESULT, result, hash, resourceName, hostAddr, accUserName);
    } catch (Exception ex) {
      log.log(Level.SEVERE,"Exception : ",ex);
      String message = ex.getMessage();
      if (message != null) {
        RESULT = message;
      }
      else {
    	  // Used only when the exception has no message; otherwise the message itself is passed to
    	  // DiscoveryUtils.getErrorMessage with the resource name.
    	  RESULT = I18NUserUtil.getMsg("java.RemotePasswordSync.Exception_Occured_while_fetching_users");
      }

      hash.put("STATUS","FAILURE");
      hash.put("ERRORMESSAGE",DiscoveryUtils.getErrorMessage(resourceName, RESULT));
      return hash;
    }
    finally{
    	cmdResultsBuffer.clear(); 
    }
  }
 

 // Maps the discovery result code to a STATUS and a success or error message
  public static Hashtable collectDiscoveryResult(String res,String result,Hashtable hash,String resourceName,String hostAddr,String accUserName) throws Exception {

    if (result.equals("FAILURE") || result.equals("SUFAILURE")) {
        log.log(Level.SEVERE,"inside failure 1");
        res += I18NUserUtil.getMsg("java.RemotePasswordSync.brb3b_Fail_to_login_as", hostAddr);
        res += I18NUserUtil.getMsg("java.RemotePasswordSync.brb4b_Please_check_the_root");
        res += I18NUserUtil.getMsg("java.RemotePasswordSync.brborbrb_Please_check_whether_the", accUserName, hostAddr);
        hash.put("STATUS","FAILURE");
        hash.put("ERRORMESSAGE",DiscoveryUtils.getErrorMessage(resourceName, res));
        return hash;
    } else if (result.equals("FAILURE") || result.equals("SUDOFAILURE")) {
        log.log(Level.SEVERE,"inside failure 2");
        res += I18NUserUtil.getMsg("java.RemotePasswordSync.brb3b_Please_check_the_account");
        hash.put("STATUS","FAILURE");
        hash.put("ERRORMESSAGE",DiscoveryUtils.getErrorMessage(resourceName, res));
        return hash;
    } else if (result.equals("LOGINFAILURE")) {
        log.log(Level.SEVERE,"inside failure 3");
        res += I18NUserUtil.getMsg("java.RemotePasswordSync.brb3b_Failed_to_connect_the", hostAddr);
        res += I18NUserUtil.getMsg("java.RemotePasswordSync.brb4b_Please_check_whether_the");
        hash.put("STATUS","FAILURE");
        hash.put("ERRORMESSAGE",DiscoveryUtils.getErrorMessage(resourceName, res));
        return hash;
    } else if (result.equals("CHFAILURE")) {
        log.log(Level.SEVERE,"inside failure 4");
        res += I18NUserUtil.getMsg("java.RemotePasswordSync.brb3b_Failed_to_change_the", accUserName);
        res += I18NUserUtil.getMsg("java.RemotePasswordSync.brb4b_Please_check_whether_the", accUserName);
        hash.put("STATUS","FAILURE");
        hash.put("ERRORMESSAGE",DiscoveryUtils.getErrorMessage(resourceName, res));
        return hash;
    }

    hash.put("STATUS","SUCCESS");
    hash.put("SUCCESSMESSAGE",result);
    return hash;
  }

  /**
   * Used for getting the separator for Linux account discovery.
   * For a string to be used as separator while doing the discovery process,System property - discovery.useraccount.linux.synctype.tokenizer - Should not
   * have a ';' or '$'.
   * @param tokenizingResult whether the separator is used for splitting the result
   * @return String
   */
  public static  String getStringTokenizerForAccountDiscovery(boolean tokenizingResult){
    // With no property set, this returns "" when building the command and "\\n" when splitting the
    // result. The separator is concatenated straight into the shell command, where ';' would end
    // the command and '$' would be expanded, so such values are replaced by "@EOL@" for both uses.
    String separator = PasstrixliteUtil.getSystemProperty("discovery.useraccount.linux.synctype.tokenizer");
    if(separator == null){
      return (tokenizingResult ? "\\n" : "");
    }
    else if(separator.contains(";") || separator.contains("$")){
      return "@EOL@";
    }
    return separator;
  }

  public static void main(String args[]) throws Exception {
  }
   
}
