/*
 * Resets the passwords held by Windows scheduled tasks that run as a rotated local account. run
 * reads the host, login, account, resource and password values from the job properties, clears
 * this account's earlier task status and detail rows, and then picks credentials. It uses the
 * host-qualified login unless either of two system properties switches it to a domain admin
 * account. When no matching task names are found and "paexec.check" is "true", the work is handed
 * to resetLocalScheduleTasks, which sends a JSON request to a gateway or to WindowsResetUtil.
 * Otherwise run lists the account's tasks through ScheduledTaskUtil, checks each one and stores
 * the per-task results. Both paths end by storing results and, when rotation details are present,
 * sending the associated-accounts mail.
 */
package com.adventnet.passtrix.runnable;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProcessUtil;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.AGTaskDispatcher;
import com.adventnet.passtrix.fw.thread.DefaultPMPRunnable;
import com.adventnet.passtrix.remote.windows.WindowsDomainRemoteUtils;
import com.adventnet.passtrix.remote.windows.WindowsResetUtil;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.passtrix.utils.ScheduledTaskUtil;
import com.adventnet.passtrix.utils.ServiceAccountReset;
import com.adventnet.persistence.DataObject;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Job whose properties carry ACCOUNT_ID, RESOURCE_ID, DNS_NAME, loginName, ACCOUNT_NAME, PASSWORD
 * and NEW_PASSWORD, plus the optional RESOURCE_NAME, IPADDRESS, IS_RESTART_SERVICE and pwdDetails;
 * all the work is started from run.
 */
public class LocalScheduledResetJob extends DefaultPMPRunnable {
 private static final Logger LOGGER=Logger.getLogger(LocalScheduledResetJob.class.getName());
 /**
  * The properties go to the base runnable, and run reads them back through getProperties.
  */
 public LocalScheduledResetJob(PMPJSON props) {
    super(props);
  }

  /**
   * Every exception is caught at the end and only its message is logged, so a failure part way
   * through stops the remaining steps, while rows already deleted stay deleted.
   */
  public void run() {
    LOGGER.log(Level.INFO,"Going to call reset schtasks ....");
    Long resetDelay = new Long(1000L);
    HashMap<String, HashMap<String, String>> dnsNameMap = new HashMap<String, HashMap<String, String>>();
    try {
      // The default given is null, so a missing ACCOUNT_ID reaches the lookups below as null.
      Long accountId = getProperties().optLongObject("ACCOUNT_ID" , null);
      // Deletes every reset-status row fetched for this account and commits the deletion before
      // any task work starts.
      DataObject dataObj = PersistenceHandler.getObjects("Ptrx_LocalSchTasksResetStatus","ACCOUNTID",accountId);
      dataObj.deleteRows("Ptrx_LocalSchTasksResetStatus",(Criteria)null);
      PersistenceHandler.update(dataObj);
      // The task detail rows are cleared the same way, so both clears stay in place even if the
      // reset fails later.
      dataObj = PersistenceHandler.getObjects("Ptrx_LocalSchTasksDetails","ACCOUNTID",accountId);
      dataObj.deleteRows("Ptrx_LocalSchTasksDetails",(Criteria)null);
      PersistenceHandler.update(dataObj);
      
      String resultStr = "";
      String command = null;
      String cmdWoPwd = null;
      String changeCmdWoPwd = null;
      String changeCommand = null;      
      boolean isLocalComputer = false;
      boolean isDomainAccount = false;
      String domainAdminUserName = "";
      String domainAdminUserPassword = "";
      
      
      String idnsName = getProperties().optString("DNS_NAME" , null);
      String iloginName = getProperties().optString("loginName" , null);
      // The host name is upper-cased and joined to the login, so host01 and admin give
      // HOST01\admin. A missing DNS_NAME makes toUpperCase throw, and the outer catch ends the
      // run.
      String uName = idnsName.toUpperCase() + "\\" + iloginName;
      Long resourceId = getProperties().optLongObject("RESOURCE_ID" , null);
      
      //Domain Admin Account User Name and Password
      if ( PasstrixliteUtil.getSystemProperty("windowsreset.domainaccount") != null &&  "true".equals( PasstrixliteUtil.getSystemProperty("windowsreset.domainaccount")) ) {
    	  LOGGER.log(Level.FINEST,"System Property - Schedule Task reset through domain admin account is enabled");
          
           //Low Privilege Account Id
    	   Long alAccId = PMPUtils.getALAccountId(resourceId.toString());
    	   
           if(alAccId != null){
        	   LOGGER.log(Level.FINEST,"Resource details - Schedule Task reset through domain admin account is enabled");
        	   
        	   //Resource Id
               Long resId = PMPNotificationUtils.getResourceId(alAccId);
               
               //Resource Domain Name
               String domainName = PersistenceHandler.getResourceDomain(resId);
               
               // The domain account is used only when its domain is non-empty; otherwise the
               // host-qualified login stays in effect.
               if(domainName != null && !"".equals(domainName)){
            	   LOGGER.log(Level.FINEST,"Trying schedule task reset - Domain Admin");
            	  
            	   Long passwdId = PersistenceHandler.getPasswordId(alAccId);
            		
                   //Domain Admin Account Password
                   String passwd = PersistenceHandler.getPassword(passwdId);
                   
                   //Domain Admin Account User Name
                   String accName = ResourceUtils.getAccountName(passwdId);
                   domainAdminUserName = domainName + "\\" + accName;
                   domainAdminUserPassword = passwd;
                   isDomainAccount = true;
                   LOGGER.log(Level.FINEST,"Domain Admin Account : {0} , Password : ****",new Object[]{domainAdminUserName});
               }
           }
       }
     //Domain Admin Account User Name and Password
      if ( "true".equals( PasstrixliteUtil.getSystemProperty("windowspwdreset.adimportaccount")) ) {
    	  LOGGER.log(Level.FINEST,"System Property - Windows Password reset through domain admin account is enabled");
          
           if( resourceId != null ){
        	   LOGGER.log(Level.FINEST,"Resource details - Windows Password reset through domain admin account is enabled");
        	   
        	//Resource Domain Name
               String domainName = PersistenceHandler.getResourceDomain(resourceId);
               if(domainName != null && !"".equals(domainName)){
            	   String userName = null;
            	   String passwd = null;
            	   // Looks up directory entries by DEFAULTDOMAIN against the resource's domain;
            	   // only the AD_ID of the first row is used.
            	   Criteria crit = new Criteria( new Column("ActiveDirectoryInfo","DEFAULTDOMAIN")  , domainName , 0);
            	   DataObject dob = PersistenceHandler.getObjects("ActiveDirectoryInfo",  crit);
            	   if(dob.containsTable("ActiveDirectoryInfo")){			  			  
          			  Long domainId = (Long)dob.getFirstValue("ActiveDirectoryInfo","AD_ID");			  								
      				  //check for associated account			  
      			 	  crit = new Criteria(new Column("Ptrx_ActiveDirectoryInfo","AD_ID"),domainId,0);
      			 	  DataObject  dObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo",crit);			  
      			      if(dObj.containsTable("Ptrx_ActiveDirectoryInfo")){
      			    	// When the entry is linked to an account and a resource (both ids
      			    	// non-zero), that account's stored password is used. Otherwise the entry's
      			    	// own USERNAME and PASSWORD are read, and the password is decrypted in two
      			    	// steps.
      			    	long accId = (Long) dObj.getFirstValue("Ptrx_ActiveDirectoryInfo", "ACCOUNTID");	
      			        long reId = (Long) dObj.getFirstValue("Ptrx_ActiveDirectoryInfo", "RESOURCEID");
      			        if(reId != 0 && accId != 0){
      			        	long passwdId = PersistenceHandler.getPasswordId(accId);
      			    		userName = ResourceUtils.getAccountName(passwdId);
      			    		passwd = PersistenceHandler.getPassword(passwdId);
      			        }
      			        else
      			        {
      			    		userName = (String)dob.getFirstValue("ActiveDirectoryInfo","USERNAME");										
      			        	passwd = (String)dob.getFirstValue("ActiveDirectoryInfo","PASSWORD");				    	
      							passwd=AuthUtil.decryptString(PasstrixCryptoUtil.decrypt(passwd));
      			        }
      			    }
          		  }
                   // Without a user name nothing switches, and the domain-admin fields keep
                   // whatever the first option set, possibly empty strings.
                   if (userName != null) {
                     domainAdminUserName = domainName + "\\" + userName;
                     domainAdminUserPassword = passwd;
                     isDomainAccount = true;
                   }
                   LOGGER.log(Level.INFO,"Domain Admin Account : {0} , Password : ****",new Object[]{domainAdminUserName});
               }
           }
       }
      
      String ioldPassword = getProperties().optString("PASSWORD" , null);
      
      // By default the credentials are the host-qualified login and the old PASSWORD; a domain
      // account chosen above replaces both.
      String username = uName;
      String password = ioldPassword;
      
      if(isDomainAccount) {
    	  username = domainAdminUserName;
    	  password = domainAdminUserPassword;
  	  }
      
      // Builds the query command with the chosen credentials, a change prefix that uses the host
      // login with the old password, and a copy of the query with the password masked for logging.
      command = "schtasks.exe /Query /S "+idnsName+" /U "+username+" /P "+password+" /FO CSV /v";
      changeCommand = "schtasks /Change /S "+idnsName+" /U "+uName+" /P "+ioldPassword+" ";
      cmdWoPwd = "schtasks.exe /Query /S "+idnsName+" /U "+username+" /P ***** /FO CSV /v";
      
      String iaccountName = getProperties().optString("ACCOUNT_NAME" , null);
      String inewPassword = getProperties().optString("NEW_PASSWORD" , null);
      // When the login is the account being rotated and the directory-import option is off, the
      // change prefix switches to NEW_PASSWORD. The query also switches to it unless a domain
      // account was chosen. A null loginName throws here.
      if(iloginName.equals(iaccountName) && !"true".equals(PasstrixliteUtil.getSystemProperty("windowspwdreset.adimportaccount"))) {
    	  	
    	  if(isDomainAccount) {
    		  command = "schtasks.exe /Query /S "+idnsName+" /U "+username+" /P "+password+" /FO CSV /v";
    		  cmdWoPwd = "schtasks.exe /Query /S "+idnsName+" /U "+username+" /P ***** /FO CSV /v";		  
    	  }
    	  else {
    		command    = "schtasks.exe /Query /S "+idnsName+" /U "+uName+" /P "+inewPassword+" /FO CSV /v";
    		cmdWoPwd   = "schtasks.exe /Query /S "+idnsName+" /U "+uName+" /P ***** /FO CSV /v";
    	  }
          changeCommand = "schtasks /Change /S "+idnsName+" /U "+uName+" /P "+inewPassword+" ";     
      }
          // The masked change prefix is built in every case, so the log line below never shows a
          // password.
          changeCmdWoPwd = "schtasks /Change /S "+idnsName+" /U "+uName+" /P ***** ";
     
      
      LOGGER.log(Level.FINEST,"Going to execute the command to reset the local scheduled tasks");
      LOGGER.log(Level.FINEST, "{0}",cmdWoPwd);
      LOGGER.log(Level.FINEST, "Result : {0}",resultStr);
      // Task owners are matched both as HOST\account and as .\account; host01 and svc give
      // HOST01\svc and .\svc.
      String resetUserName = idnsName.toUpperCase() + "\\" + iaccountName;
      ArrayList<String> taskNameList = getTaskNameList(resetUserName , resultStr , ".\\"+iaccountName);

      String iresourceName = getProperties().optString("RESOURCE_NAME" , null);
      String iIpAddress = getProperties().optString("IPADDRESS" , null);
      PasswordRotationDetails iPwdDetails = (PasswordRotationDetails) getProperties().opt("pwdDetails");
      // The delegated reset runs only when no task names matched and the property is exactly
      // "true". Otherwise the in-process path below runs, even when the list is empty.
      if( taskNameList.isEmpty() && "true".equals(PasstrixliteUtil.getSystemProperty("paexec.check")) )
      {
    	  resetLocalScheduleTasks(iresourceName, iaccountName, idnsName, ioldPassword, inewPassword, iloginName, iIpAddress, iPwdDetails, resourceId, accountId);
      }
      else
      {
    	  // For a remote host the change prefix with /S and /U replaces the query command; the
    	  // other branch builds a bare local change command.
    	  if(!isLocalComputer)
        {
          command = changeCommand;
          LOGGER.log(Level.FINEST,"Command for changing the password of schtasks : {0}",changeCmdWoPwd);
        }
        else {
          command = "schtasks /Change ";
         }
         HashMap<String, String> taskResultMap = new HashMap();
         // dnsNameMap caches the task results per DNS name, so tasks for a host already in the map
         // are not listed or checked again.
         if (dnsNameMap.containsKey(idnsName)) {
              taskResultMap = (dnsNameMap.get(idnsName));
         } 
         else {
                 // Uses the rotated account's stored password to list its tasks on the resource,
                 // then asks for each task whether it qualifies for reset and stores task name to
                 // "true" or "false".
                 Long passwdId = PersistenceHandler.getPasswordId(accountId);
                 String passwordReal = PersistenceHandler.getPassword(passwdId);
                 ArrayList serviceList = ScheduledTaskUtil.getSchTasksListForResource(accountId, resourceId.longValue() , iaccountName,passwordReal,true,null,true);
                 if (!serviceList.isEmpty()) {
                    Iterator it = serviceList.iterator();
                    while (it.hasNext()) {
                       String taskName = (String) it.next();
                       Boolean checkReset = ScheduledTaskUtil.getSchTasksForReset(accountId, idnsName,iaccountName,passwordReal,true,taskName);
                       taskResultMap.put(taskName, checkReset.toString());
                    }
                 }
              // The map is cached under the host even when it is empty, and an empty map is still
              // passed to populateResult.
              dnsNameMap.put(idnsName, taskResultMap);
        }
      // The restart flag defaults to false here, while the delegated path reads it from the
      // account's configuration instead.
      boolean isRestartService = getProperties().optBoolean("IS_RESTART_SERVICE", false);
      ScheduledTaskUtil.populateResult(resourceId, taskResultMap, accountId, isRestartService, iloginName , iIpAddress , iresourceName , true);
      // Rotation details are optional; when present, the resource and account are recorded on them
      // before the associated-accounts mail is sent.
      if( iPwdDetails != null )
      {
    	  iPwdDetails.addLocalSchTaskDetails(iresourceName, iaccountName);
    	  ServiceAccountReset.sendAssociatedLocalServiceAccountsMail(iPwdDetails,iresourceName, iaccountName, true); 
      }
    }
    }
      catch (Exception e) {
      LOGGER.log(Level.SEVERE,e.getMessage());
    }
  }

  /**
   * Parses the verbose CSV output of schtasks /Query and returns the names of tasks whose run-as
   * user equals resetUserName or upn, ignoring case. The header row, the first line containing
   * both TaskName and Run As User, gives the two column indexes, and fixed column 14 is tried as a
   * second run-as column.
   */
  private ArrayList<String> getTaskNameList(String resetUserName , String result, String upn)
    throws Exception
  {
    ArrayList<String> arrayList = new ArrayList<String>();
    String[] resultArray = result.split("\n");
    // Input that never contains TaskName, such as an empty string, returns an empty list at once.
    if ((resultArray == null) || (result.indexOf("TaskName") == -1))
    {
      return arrayList;
    }
    int len = resultArray.length;

    int taskNameId = 0;
    
    int runAsUserId = 0;
    int runAsUserId1 = 0;
    int ic = 0;
    int intK = 0;

    // When no line holds both header names, intK stays 0 and parsing starts at the first line.
    for (ic = 0; ic < len; ic++)
    {
      String tempString = resultArray[ic];
      if ((tempString.indexOf("TaskName") == -1) || (tempString.indexOf("Run As User") == -1))
        continue;
      intK = ic;
      break;
    }

    for (int i = intK; i < len; i++)
    {
      Hashtable<String, String> hash = new Hashtable<String, String>();
      String tempString = resultArray[i];
      // Splits on the quote-comma-quote separator, so the first field keeps its opening quote and
      // the last field keeps its closing quote. For example, "a","b","c" yields the fields "a, b
      // and c".
      String[] a11 = tempString.split("\",\"");

      // Column indexes are read from field names only on the header row, and later rows reuse
      // them.
      if ((i == intK) && (a11 != null) && (a11.length > 1)) {
        for (int j = 0; j < a11.length; j++) {
          if ("TaskName".equals(a11[j]))
            taskNameId = j;
          if ("Run As User".equals(a11[j])) {
            runAsUserId = j;
          }
        }
      }
        // The second run-as column is fixed at index 14 for every row.
        runAsUserId1 = 14;
      
      // When both schtasks.taskname and schtasks.runasuser are set, they override the
      // header-derived indexes. A non-numeric value is logged, and if only the task name parsed,
      // only that override takes effect.
      if ((i == intK) && (PasstrixliteUtil.getSystemProperty("schtasks.runasuser") != null) && (PasstrixliteUtil.getSystemProperty("schtasks.taskname") != null)) {
        try {
          taskNameId = Integer.parseInt(PasstrixliteUtil.getSystemProperty("schtasks.taskname"));
          runAsUserId = Integer.parseInt(PasstrixliteUtil.getSystemProperty("schtasks.runasuser"));
        }
        catch (Exception ex) {
          LOGGER.log(Level.SEVERE, ex.getMessage());
        }

        LOGGER.log(Level.FINEST, "TaskNameId  {0}",taskNameId);
        LOGGER.log(Level.FINEST, "Run As User ID {0} ",runAsUserId);
      }

      // An index of 0 counts as not found, so a needed column in first position, or headers that
      // never matched, make every row skip.
      if ((taskNameId <= 0) || (runAsUserId <= 0)) {
        continue;
      }
      // A row with fewer fields than either index, including index 14, throws
      // ArrayIndexOutOfBoundsException out of this method.
      String runAsUser = a11[runAsUserId];
      String runAsUser1 = a11[runAsUserId1];
      
      // Comparison ignores case: for HOST01\svc, a Run As User value of host01\SVC matches and the
      // row's task name is added.
      if ((runAsUser != null) && ((((resetUserName != null) && (runAsUser.toUpperCase().equals(resetUserName.toUpperCase()))) || ((upn != null) && (runAsUser.toUpperCase().equals(upn.toUpperCase())))))) {
        hash.put(a11[taskNameId], a11[runAsUserId]);
        arrayList.add(a11[taskNameId]);
      } else { if (runAsUser1 == null) continue;
        if(((resetUserName != null) && (runAsUser1.toUpperCase().equals(resetUserName.toUpperCase()))) || ((upn != null) && (runAsUser1.toUpperCase().equals(upn.toUpperCase()))))
        {
          hash.put(a11[taskNameId], a11[runAsUserId1]);
          arrayList.add(a11[taskNameId]);  
        }
      }
    }
    return arrayList;
  }
  
  
  /**
   * Delegated path: it repeats run's clearing of rows and its choice of credentials, then packs
   * hosts, names, both passwords and options into a JSON request. A gateway-mapped resource gets
   * the request dispatched as a LocalScheduleTasksPasswordReset job. Otherwise
   * WindowsResetUtil.resetLocalSchTasks runs it, and the returned taskResultMap is stored as in
   * run.
   */
  private static void resetLocalScheduleTasks( String iresourceName, String iaccountName,
		 String idnsName , String ioldPassword , String inewPassword , String iloginName ,
		 String iIpAddress , PasswordRotationDetails iPwdDetails, Long resourceId, Long accountId) throws Exception
  {
	  // The restart setting comes from the account's stored configuration, not from the job
	  // properties.
	  boolean isRestartService = ProcessUtil.isRestartServiceEnabled(accountId);		
	  LOGGER.log(Level.INFO,"Going to call reset schtasks ....");
      Long resetDelay = new Long(1000L);
      HashMap<String, HashMap<String, String>> dnsNameMap = new HashMap<String, HashMap<String, String>>();
      try {
        // The status and detail rows are cleared again here, for the same account run has already
        // cleared.
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_LocalSchTasksResetStatus","ACCOUNTID",accountId);
        dataObj.deleteRows("Ptrx_LocalSchTasksResetStatus",(Criteria)null);
        PersistenceHandler.update(dataObj);
        dataObj = PersistenceHandler.getObjects("Ptrx_LocalSchTasksDetails","ACCOUNTID",accountId);
        dataObj.deleteRows("Ptrx_LocalSchTasksDetails",(Criteria)null);
        PersistenceHandler.update(dataObj);
        
        String resultStr = "";
        String command = null;
        String cmdWoPwd = null;
        String changeCmdWoPwd = null;
        String changeCommand = null;      
        boolean isDomainAccount = false;
        String domainAdminUserName = "";
        String domainAdminUserPassword = "";
        
        // Same HOST\login form and the same two domain-admin options as in run, in the same order,
        // so the second option can still replace the first.
        String uName = idnsName.toUpperCase() + "\\" + iloginName;
        //Domain Admin Account User Name and Password
        if ( PasstrixliteUtil.getSystemProperty("windowsreset.domainaccount") != null &&  "true".equals( PasstrixliteUtil.getSystemProperty("windowsreset.domainaccount")) ) {
      	  LOGGER.log(Level.FINEST,"System Property - Schedule Task reset through domain admin account is enabled");
            
             //Low Privilege Account Id
      	   Long alAccId = PMPUtils.getALAccountId(resourceId.toString());
      	   
             if(alAccId != null){
          	   LOGGER.log(Level.FINEST,"Resource details - Schedule Task reset through domain admin account is enabled");
          	   
          	   //Resource Id
                 Long resId = PMPNotificationUtils.getResourceId(alAccId);
                 
                 //Resource Domain Name
                 String domainName = PersistenceHandler.getResourceDomain(resId);
                 
                 if(domainName != null && !"".equals(domainName)){
              	   LOGGER.log(Level.FINEST,"Trying schedule task reset - Domain Admin");
              	  
              	   Long passwdId = PersistenceHandler.getPasswordId(alAccId);
              		
                     //Domain Admin Account Password
                     String passwd = PersistenceHandler.getPassword(passwdId);
                     
                     //Domain Admin Account User Name
                     String accName = ResourceUtils.getAccountName(passwdId);
                     domainAdminUserName = domainName + "\\" + accName;
                     domainAdminUserPassword = passwd;
                     isDomainAccount = true;
                     LOGGER.log(Level.FINEST,"Domain Admin Account : {0} , Password : ****",new Object[]{domainAdminUserName});
                 }
             }
         }
       //Domain Admin Account User Name and Password
        if ( "true".equals( PasstrixliteUtil.getSystemProperty("windowspwdreset.adimportaccount")) ) {
      	  LOGGER.log(Level.FINEST,"System Property - Windows Password reset through domain admin account is enabled");
            
             if( resourceId != null ){
          	   LOGGER.log(Level.FINEST,"Resource details - Windows Password reset through domain admin account is enabled");
          	   
          	//Resource Domain Name
                 String domainName = PersistenceHandler.getResourceDomain(resourceId);
                 if(domainName != null && !"".equals(domainName)){
              	   String userName = null;
              	   String passwd = null;
              	   Criteria crit = new Criteria( new Column("ActiveDirectoryInfo","DEFAULTDOMAIN")  , domainName , 0);
              	   DataObject dob = PersistenceHandler.getObjects("ActiveDirectoryInfo",  crit);
              	   if(dob.containsTable("ActiveDirectoryInfo")){			  			  
            			  Long domainId = (Long)dob.getFirstValue("ActiveDirectoryInfo","AD_ID");			  								
        				  //check for associated account			  
        			 	  crit = new Criteria(new Column("Ptrx_ActiveDirectoryInfo","AD_ID"),domainId,0);
        			 	  DataObject  dObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo",crit);			  
        			      if(dObj.containsTable("Ptrx_ActiveDirectoryInfo")){
        			    	long accId = (Long) dObj.getFirstValue("Ptrx_ActiveDirectoryInfo", "ACCOUNTID");	
        			        long reId = (Long) dObj.getFirstValue("Ptrx_ActiveDirectoryInfo", "RESOURCEID");
        			        if(reId != 0 && accId != 0){
        			        	long passwdId = PersistenceHandler.getPasswordId(accId);
        			    		userName = ResourceUtils.getAccountName(passwdId);
        			    		passwd = PersistenceHandler.getPassword(passwdId);
        			        }
        			        else
        			        {
        			    		userName = (String)dob.getFirstValue("ActiveDirectoryInfo","USERNAME");										
        			        	passwd = (String)dob.getFirstValue("ActiveDirectoryInfo","PASSWORD");				    	
        							passwd=AuthUtil.decryptString(PasstrixCryptoUtil.decrypt(passwd));
        			        }
        			    }
            		  }
                     if (userName != null) {
                       domainAdminUserName = domainName + "\\" + userName;
                       domainAdminUserPassword = passwd;
                       isDomainAccount = true;
                     }
                     LOGGER.log(Level.INFO,"Domain Admin Account : {0} , Password : ****",new Object[]{domainAdminUserName});
                 }
             }
         }          
        // The same default-or-domain credential choice as in run; the old and new passwords both
        // travel in the request so the receiver can pick between them.
        String username = uName;
        String password = ioldPassword;
        
        if(isDomainAccount) {
      	  username = domainAdminUserName;
      	  password = domainAdminUserPassword;
    	  }
        
        // paexecCheck is always true. The import-account property is sent as its raw value, and
        // org.json's put drops the key when that value is null.
        JSONObject resetData = new JSONObject();
        resetData.put("paexecCheck",true);
        resetData.put("idnsName", idnsName);
        resetData.put("userName", username);
        resetData.put("password", password);
        resetData.put("uName", uName);
        resetData.put("ioldPassword", ioldPassword);
        resetData.put("iloginName", iloginName);
        resetData.put("iaccountName", iaccountName);
        resetData.put("isDomainAccount", isDomainAccount);
        resetData.put("inewPassword", inewPassword);
        resetData.put("accountName", iaccountName);
        resetData.put("resourceName", iresourceName);
        resetData.put("isRestartService", isRestartService);
        resetData.put("windowspwdreset.adimportaccount", PasstrixliteUtil.getSystemProperty("windowspwdreset.adimportaccount"));
      // Gateway-mapped resources return right after dispatch, so populateResult and the mail step
      // below do not run for them in this method.
      if (AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
    	  AGTaskDispatcher.getInstance().dispatchJobToAppGatewayWithoutProp(accountId, resourceId, resetData,
    		        "LocalScheduleTasksPasswordReset");
    		      return;
      }
      LOGGER.log(Level.FINEST,"sent to core repo..");
      // The reply is expected to hold a taskResultMap JSON object, which is converted to a HashMap
      // before it is stored.
      JSONObject result = WindowsResetUtil.resetLocalSchTasks(resetData);
      JSONObject taskResultJson = (JSONObject) result.opt("taskResultMap");
      LOGGER.log(Level.FINEST,"result.. {0}",new Object[]{result});
      HashMap taskResultMap = WindowsDomainRemoteUtils.toHashMap(taskResultJson);
      ScheduledTaskUtil.populateResult(resourceId, taskResultMap, accountId, isRestartService, iloginName , iIpAddress , iresourceName , true);
      // Same optional rotation-details step as in run: record the resource and account, then send
      // the associated-accounts mail.
      if( iPwdDetails != null )
      {
    	  iPwdDetails.addLocalSchTaskDetails(iresourceName, iaccountName);
    	  ServiceAccountReset.sendAssociatedLocalServiceAccountsMail(iPwdDetails,iresourceName, iaccountName, true); 
      }
      LOGGER.log(Level.FINEST,"----------ENDS---------");
      }
        catch (Exception e) {
        // Any failure in clearing rows, dispatching or storing is only logged, and nothing is
        // thrown back to run.
        LOGGER.log(Level.SEVERE,e.getMessage());
      }
    }
  }
