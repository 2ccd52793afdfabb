/*
 * Finds Windows scheduled tasks that run under a managed account, stores the task names it finds,
 * and builds status and summary text after those tasks' passwords are reset. Discovery funnels
 * through the seven-argument getSchTasksListForResource. It works out the credentials from domain
 * properties. It then either hands the job to an app gateway, returning an empty list at once, or
 * calls a Windows discovery helper whose newline-separated output becomes the task list. The fetch
 * methods run discovery, replace the mapping rows with the store methods, stamp a fetch time and
 * write an audit entry. populateResult writes reset outcomes to status and detail tables, which
 * the getAssociated message builders read back. The class itself keeps no state but its logger;
 * everything shared lives in database tables and system properties.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.CppCsharpConnect;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPConstants;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ProcessUtil;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.AGTaskDispatcher;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.remote.windows.WindowsDiscoveryUtil;
import com.adventnet.passtrix.remote.windows.WindowsResetUtil;
import com.adventnet.passtrix.remote.windowsdomain.WindowsDomainDiscoveryUtils;
import com.adventnet.passtrix.tasks.PasswordRotationDetails;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.asset.util.WorkStationDiscoverUtil;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Static-only helper: every member, including the logger, is static, so callers never create an
 * instance.
 */
public class ScheduledTaskUtil
{
    private static Logger  log        = Logger.getLogger(ScheduledTaskUtil.class.getName());


    /**
     * Forwards every argument, plus null PasswordRotationDetails, to the eleven-argument overload.
     */
    public static void changeSchTasksPassword(String hostName, String account,String accountPrincipalName,String newPassword, String notes,String loginName,String ipAddress,String userName,String userPass, String dnPrincipalName) throws Exception
    {
        changeSchTasksPassword(hostName, account,accountPrincipalName, newPassword, notes,loginName,ipAddress,userName, userPass,dnPrincipalName, null);
    }
    	
    public static void changeSchTasksPassword(String hostName,String account, String accountPrincipalName, String newPassword,String notes, String loginName, String ipAddress, String userName, String userPass,String dnPrincipalName, PasswordRotationDetails pwdDetails) throws Exception
    {    			
       
    }
    
    
    /**
     * Runs live local discovery (isLocal true) for one resource and returns entries shaped
     * "resourceName__PMP__taskName". For example, resource "web01" and task "\Backup" give
     * "web01__PMP__\Backup". The result is empty when discovery finds nothing. resourceId is
     * unboxed to long when passed on, so a null id throws NullPointerException before any
     * discovery runs.
     */
    public static ArrayList getLocalScheduledTasksMap( Long accountId, Long resourceId ) throws Exception 
    {
    	ArrayList aList = new ArrayList() ;
    	String accountName = PMPUtils.getAccountName(accountId);
    	// The account's stored password is looked up through its password id and passed to
    	// discovery along with the account name.
    	Long passwdId = PersistenceHandler.getPasswordId(accountId);
        String password = PersistenceHandler.getPassword(passwdId);
        String resourceName =  PersistenceHandler.getResourceName(resourceId);
        ArrayList serviceList = getSchTasksListForResource(accountId,resourceId,accountName,password,true);
        if(!serviceList.isEmpty())
        {
        	for(Iterator it = serviceList.iterator();it.hasNext(); ) 
            {
                String taskName = (String)it.next();        
                aList.add(resourceName + "__PMP__" + taskName);
            }
        }
    	return aList;
    }
  
  /**
   * Runs only when ClientUtil.isWindows is true; otherwise it does nothing. The target resource is
   * the one that owns the account itself. Discovered tasks replace the stored local mapping, the
   * fetch time is stamped and an audit entry is written. When nothing is found, only a "no new
   * tasks" audit is written, so the earlier mapping rows and fetch time stay as they were.
   */
  public static void fetchLocalScheduleTasks( Long accountId) throws Exception 
  {
        if(ClientUtil.isWindows) 
		{
          Long resourceId = PMPNotificationUtils.getResourceId(accountId);
          ArrayList aList = new ArrayList();
        	
          String accountName = PMPUtils.getAccountName(accountId);
          Long passwdId = PersistenceHandler.getPasswordId(accountId);
          String password = PersistenceHandler.getPassword(passwdId);
          // The requesting host and login name come from the current request context and are used
          // only in the audit entries below.
          String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
          String userName = PasstrixliteUtil.getLoginName();
          
          // An invalid or "unknown" address becomes "localhost", and an invalid or "unknown" user
          // becomes "system", so the audit entry gets a placeholder rather than a meaningless
          // value.
          ipAddress = (!MSPUtil.isValid(ipAddress) || "unknown".equalsIgnoreCase(ipAddress)) ? "localhost" : ipAddress;
          userName = (!MSPUtil.isValid(userName) || "unknown".equalsIgnoreCase(userName)) ? "system" : userName;
          
          String resourceName =  PersistenceHandler.getResourceName(resourceId);
          // A gateway-mapped resource makes discovery dispatch a job and return an empty list,
          // which lands this call in the "no new tasks" branch.
          ArrayList taskList = getSchTasksListForResource(accountId,resourceId,accountName,password,true);
            
          if(!taskList.isEmpty())
          {
              // The order matters: the mapping is replaced first, then the fetch time is stamped,
              // then the audit records the list in ArrayList.toString form, e.g. "[\Backup,
              // \Sync]".
              storeLocalScheduledTasks(taskList, accountId, resourceName);
              updateLocalScheduledTasksFetchedTime(accountId);
              PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress ,AuditConstants.accountsDiscovery , I18NUserUtil.getI18NMsg("java.application_gateway.scheduled_tasks.fetched_successfully") + " " + taskList);
	      }
          else {
        	  PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress ,AuditConstants.accountsDiscovery , I18NUserUtil.getI18NMsg("java.application_gateway.scheduled_tasks.no_new_tasks") + " ");
          }
        }
  }
  
  /**
   * Replaces the local mapping for one account and resource pair. Existing rows matching both ids
   * are deleted, then one row per task name is added to a fresh DataObject and committed in a
   * single update. The resource id is resolved from resourceName, so the name must match a stored
   * resource. Each list entry becomes its own row.
   */
  public static void storeLocalScheduledTasks( ArrayList<String> taskList, Long accId, String resourceName) throws Exception 
  {
     DataObject dObj = PersistenceHandler.getNewDO();
     Long resId = PersistenceHandler.getResourceId(resourceName,null);
     Criteria criteria = new Criteria(new Column("Ptrx_LocalScheduledTaskMapping","ACCOUNTID"),accId, 0);
     criteria = criteria.and(new Criteria(new Column("Ptrx_LocalScheduledTaskMapping","RESOURCEID"),resId, 0));
     // The delete runs before the null and empty check, so passing null or an empty list clears
     // the pair's rows and inserts nothing.
     PersistenceHandler.delete(criteria);
     if(taskList != null && !taskList.isEmpty())
     {
        Row row = null;
        for(String taskName  : taskList )
        {
          row = new Row("Ptrx_LocalScheduledTaskMapping");
          row.set("ACCOUNTID", accId);
          row.set("RESOURCEID", resId);
          row.set("TASKNAME", taskName);
          dObj.addRow(row); 
          row = null;
        }
        // The update is issued only when at least one row was added; otherwise the delete above is
        // the whole effect.
        PersistenceHandler.update(dObj);
     }
  }

    /**
     * Upserts the account's fetch-time row in Ptrx_LocalScheduledTasksAttributes. If a matching
     * row exists, the first one gets the current time; if not, a new row with the account id and
     * the current time is added.
     */
    public static void updateLocalScheduledTasksFetchedTime(Long accId) throws Exception
    {
       Long currentTime = System.currentTimeMillis();
       DataObject dataObj = PersistenceHandler.getObjects("Ptrx_LocalScheduledTasksAttributes",new Criteria(new Column("Ptrx_LocalScheduledTasksAttributes","ACCOUNTID"),accId,0));
       if (dataObj.containsTable("Ptrx_LocalScheduledTasksAttributes")) {
           Row row = dataObj.getFirstRow("Ptrx_LocalScheduledTasksAttributes");
           row.set("TASKFETCHEDTIME",new Timestamp(currentTime.longValue()));
           dataObj.updateRow(row);
        }         
        else {
            Row row = new Row("Ptrx_LocalScheduledTasksAttributes");
            row.set("ACCOUNTID",accId);
            row.set("TASKFETCHEDTIME",new Timestamp(currentTime.longValue()));
            dataObj.addRow(row);
        }
       // A single update persists either the modified row or the newly added one.
       PersistenceHandler.update(dataObj);
    }
   
  /**
   * Returns null when the account has no attributes row. Otherwise it returns
   * java.util.Date.toString of the stored timestamp, in the JVM default time zone and the "EEE MMM
   * dd HH:mm:ss zzz yyyy" pattern. A row whose TASKFETCHEDTIME is null makes stamp.getTime() throw
   * NullPointerException.
   */
  public static String getLocalScheduledTasksFetchedTime(Long accountId) throws Exception 
  {
      DataObject dataObj = PersistenceHandler.getObjects("Ptrx_LocalScheduledTasksAttributes","ACCOUNTID",accountId);
      String time = null;
      if (dataObj.containsTable("Ptrx_LocalScheduledTasksAttributes")) {
          Row row = dataObj.getFirstRow("Ptrx_LocalScheduledTasksAttributes");
          Timestamp stamp=(Timestamp)row.get("TASKFETCHEDTIME");
          Date date=new Date(stamp.getTime());
          time = date.toString();
      }            
      return time;
   }
    
  /**
   * Domain-side counterpart of getLocalScheduledTasksMap. For each resource that
   * ServiceAccountReset.getResourceSet links to the account, it runs live domain discovery
   * (isLocal false) and collects "resourceName__PMP__taskName" entries from all of them. The order
   * follows HashSet iteration, so it is not sorted. An empty resource set returns an empty list
   * before any discovery.
   */
  public static ArrayList getScheduledTasksMap( Long accountId,Long dcResId) throws Exception 
  {
        ArrayList aList = new ArrayList() ;
        String accountName = PMPUtils.getAccountName(accountId);
        Long passwdId = PersistenceHandler.getPasswordId(accountId);
        String password = PersistenceHandler.getPassword(passwdId);
        HashSet resourceList = ServiceAccountReset.getResourceSet(accountId);
        PersistenceHandler.getResourceName(dcResId);
        if (resourceList.isEmpty())
        {
          return aList;
        }
        for (Iterator iterator = resourceList.iterator(); iterator.hasNext();)
        {
          Long resourceId = (Long)iterator.next();
          PersistenceHandler.getDNSName(resourceId);
          String resourceName =  PersistenceHandler.getResourceName(resourceId);
          // isLocal false selects the domain branch of discovery. A gateway-mapped resource
          // dispatches a job and contributes no entries here.
          ArrayList serviceList = getSchTasksListForResource(accountId,resourceId,accountName,password,false);
          if(!serviceList.isEmpty())
          {    
            for(Iterator it = serviceList.iterator();it.hasNext(); ) 
            {
              String taskName = (String)it.next();        
              aList.add(resourceName + "__PMP__" + taskName);
            }
          }
        }
        return aList;
    }

	/**
	 * Reads the stored domain mapping from Ptrx_ScheduledTaskMapping instead of running discovery,
	 * and returns "resourceName__PMP__taskName" entries for one resource and account. If the
	 * account has no linked resources, it returns an empty list even when mapping rows exist.
	 * getScheduledTaskMessage uses this for gateway-mapped resources, where live discovery yields
	 * nothing at once.
	 */
	public static ArrayList getScheduleTaskList(Long resourceId, Long accountId) throws Exception
	{
	  ArrayList aList = new ArrayList() ; 
	  HashSet resourceList = ServiceAccountReset.getResourceSet(accountId);
      if (resourceList.isEmpty())
      {
        return aList;
      }
      String resourceName = PersistenceHandler.getResourceName(resourceId);
	  SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_ScheduledTaskMapping"));
      Criteria criteria = new Criteria(Column.getColumn("Ptrx_ScheduledTaskMapping", "ACCOUNTID"), accountId, 0);
      Criteria criteria2 = new Criteria(Column.getColumn("Ptrx_ScheduledTaskMapping", "RESOURCEID"), resourceId, 0);
      // Both criteria must hold, so only rows for this exact account and resource pair are read.
      Criteria cri = criteria2.and(criteria);
      selectQuery.setCriteria(cri);
      selectQuery.addSelectColumn(Column.getColumn("Ptrx_ScheduledTaskMapping", "*"));
      DataObject dobj = PersistenceHandler.persistence.get(selectQuery);
      Iterator iter = dobj.getRows("Ptrx_ScheduledTaskMapping");
      while(iter.hasNext())
      {
      	Row row = (Row)iter.next();
      	String taskName = row.getString("TASKNAME");
      	aList.add(resourceName + "__PMP__" + taskName);
      }
      return aList;
    }
    
    /**
     * Domain fetch, run only when ClientUtil.isWindows is true. With no linked resources it audits
     * "no new tasks" against the domain controller resource name and still stamps the fetch time.
     * Otherwise it discovers each resource, stores and audits the ones with results, and stamps
     * the time once after the loop. Unlike the local fetch, the time is stamped even when nothing
     * is found. A resource that returns no tasks keeps its earlier mapping rows, because store is
     * not called for it.
     */
    public static void fetchScheduleTasks(Long accountId, Long dcResId) throws Exception
    {
        if(ClientUtil.isWindows) 
		{
          String accountName = PMPUtils.getAccountName(accountId);
          Long passwdId = PersistenceHandler.getPasswordId(accountId);
          String password = PersistenceHandler.getPassword(passwdId);
          HashSet resourceList = ServiceAccountReset.getResourceSet(accountId);
          String dcResName = PersistenceHandler.getResourceName(dcResId);
          String ipAddress = ClientUtil.getRemoteHost(PasstrixliteUtil.getHostName());
          String userName = PasstrixliteUtil.getLoginName();
          
          ipAddress = (!MSPUtil.isValid(ipAddress) || "unknown".equalsIgnoreCase(ipAddress)) ? "localhost" : ipAddress;
          userName = (!MSPUtil.isValid(userName) || "unknown".equalsIgnoreCase(userName)) ? "system" : userName;
          if (resourceList.isEmpty())
          {
             PersistenceHandler.resourceAudit(dcResName, accountName, userName, ipAddress ,AuditConstants.accountsDiscovery , I18NUserUtil.getI18NMsg("java.application_gateway.scheduled_tasks.no_new_tasks") + " ");
	         updateScheduledTasksFetchedTime(accountId);
             return ;
          }
           for (Iterator iterator = resourceList.iterator(); iterator.hasNext();)
          {
              Long resourceId = (Long)iterator.next();
              PersistenceHandler.getDNSName(resourceId);
              String resourceName =  PersistenceHandler.getResourceName(resourceId);
              // dcResName is passed so that the domain discovery input carries the domain
              // controller's resource name.
              ArrayList serviceList = getSchTasksListForResource(accountId,resourceId,accountName,password,false,dcResName);
              if(!serviceList.isEmpty())
              {              	
                 // storeScheduledTasks keys the rows by the account id found under dcResName, not
                 // by the accountId passed to this method.
                 storeScheduledTasks(resourceName, accountName, dcResName, serviceList);
                 PersistenceHandler.resourceAudit(resourceName, accountName, userName, ipAddress ,AuditConstants.accountsDiscovery , I18NUserUtil.getI18NMsg("java.application_gateway.scheduled_tasks.fetched_successfully") + " " + serviceList);
               }
           }
           updateScheduledTasksFetchedTime(accountId);
       }
    }

    /**
     * Same upsert as updateLocalScheduledTasksFetchedTime, applied to
     * Ptrx_ScheduledTasksAttributes: the first matching row is updated, or a new one is added,
     * then a single update commits.
     */
    public static void updateScheduledTasksFetchedTime(Long accId) throws Exception
    {
        Long currentTime = System.currentTimeMillis();
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ScheduledTasksAttributes",new Criteria(new Column("Ptrx_ScheduledTasksAttributes","ACCOUNTID"),accId,0));
        if (dataObj.containsTable("Ptrx_ScheduledTasksAttributes")) {
            Row row = dataObj.getFirstRow("Ptrx_ScheduledTasksAttributes");
            row.set("TASKFETCHEDTIME",new Timestamp(currentTime.longValue()));
            dataObj.updateRow(row);
         }
         else {
             Row row = new Row("Ptrx_ScheduledTasksAttributes");
             row.set("ACCOUNTID",accId);
             row.set("TASKFETCHEDTIME",new Timestamp(currentTime.longValue()));
             dataObj.addRow(row);
         }
        PersistenceHandler.update(dataObj);

    }

   /**
    * Returns null without a row, or else Date.toString of the stored domain fetch time. A null
    * TASKFETCHEDTIME throws NullPointerException.
    */
   public static String getScheduledTasksFetchedTime(Long accountId) throws Exception 
   {
       DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ScheduledTasksAttributes","ACCOUNTID",accountId);
       String time = null;
       if (dataObj.containsTable("Ptrx_ScheduledTasksAttributes")) {
           Row row = dataObj.getFirstRow("Ptrx_ScheduledTasksAttributes");
           Timestamp stamp=(Timestamp)row.get("TASKFETCHEDTIME");
           Date date=new Date(stamp.getTime());
           time = date.toString();
       }
       return time;
   }

    /**
     * Replaces the domain mapping for one resource. The resource id comes from resourceName. The
     * account id is looked up by accountName under the resource named dcResName, so both names
     * must resolve. Matching rows are deleted first, even for a null or empty list, and then one
     * row per task is inserted in one update.
     */
    public static void storeScheduledTasks( String resourceName, String accountName, String dcResName, ArrayList<String> taskList) throws Exception 
    {
      DataObject dObj = PersistenceHandler.getNewDO();
      Long resId = PersistenceHandler.getResourceId(resourceName, null);
      Long dcId = PersistenceHandler.getResourceId(dcResName, null);
      Long accId = PersistenceHandler.getAccountId(dcId,accountName);
      Criteria criteria = new Criteria(new Column("Ptrx_ScheduledTaskMapping","ACCOUNTID"),accId, 0);
      criteria = criteria.and(new Criteria(new Column("Ptrx_ScheduledTaskMapping","RESOURCEID"),resId, 0));
      PersistenceHandler.delete(criteria);
      if(taskList != null && !taskList.isEmpty())
      {
        Row row = null;
        for(String taskName  : taskList )
        {
          row = new Row("Ptrx_ScheduledTaskMapping");
          row.set("ACCOUNTID", accId);
          row.set("RESOURCEID", resId);
          row.set("TASKNAME", taskName);
          dObj.addRow(row); 
          row = null;
        }
         PersistenceHandler.update(dObj);
      }
    }


    /**
     * Queries a remote host with schtasks.exe in verbose CSV form and keeps the tasks whose run-as
     * column equals HOST\accountName, ignoring case. Credentials start as the resource's domain
     * properties and fall back to the account's own. Two system properties can swap in
     * domain-admin credentials. If the list stays empty and paexec.check is "true", it retries
     * through the seven-argument overload.
     */
    public static ArrayList getLocalSchTasksListForResource(Long resourceId,Long accountId,String dnsName1,String accountName,String password) throws Exception
    {
    
        ArrayList<String> schTasksList = new ArrayList<String>();
        HashMap winProps = PersistenceHandler.getWindowsDomainProperties(resourceId);
        String userName1 = (String)winProps.get("USERNAME");
        String userPass1 = (String)winProps.get("USERPASSWORD");
        boolean isDomainAccount=false;
        // Either value missing drops both and uses the account's own name and password, so a user
        // name is never paired with a password from elsewhere.
        if(userName1== null || userPass1 == null)
        {
          userName1 = accountName;
          userPass1 = password;
        }
        // With windowsreset.domainaccount "true", the account returned by PMPUtils.getALAccountId
        // for this resource supplies the credentials, provided its resource has a non-empty
        // domain. They are marked as a domain account so no host prefix is added later.
        if( (PasstrixliteUtil.getSystemProperty("windowsreset.domainaccount") != null) && ("true".equals(PasstrixliteUtil.getSystemProperty("windowsreset.domainaccount"))))
        {
            log.log( Level.FINEST, "System Property - Schedule Task fetch through domain admin account is enabled");
	     Long alAccId = PMPUtils.getALAccountId(resourceId.toString());
	     if(alAccId != null)
	     {
	     	log.log( Level.FINEST, "Resource details - Schedule Task fetch through domain admin account is enabled");
	     	Long resId = PMPNotificationUtils.getResourceId(alAccId);
	     	String domainName = PersistenceHandler.getResourceDomain(resId);
	        if(domainName != null && !domainName.equals("")) 
	        { 
	        	log.log( Level.FINEST, "Trying schedule task fetch - Domain Admin");
	        	Long passwdId = PersistenceHandler.getPasswordId(alAccId);
	        	String passwd = PersistenceHandler.getPassword(passwdId);
	        	String accName = ResourceUtils.getAccountName(passwdId);
	        	// For example, domain "CORP" and account "admin" give "CORP\admin".
	        	userName1 = domainName+"\\"+accName;
                        userPass1 = passwd;
                        isDomainAccount=true;
	        	log.log( Level.FINEST, "Domain Admin Account : {0} , Password : ****",userName1);
	        }
	     }
       } 
       
       // A second override that runs after the first, so when both properties are enabled and both
       // find credentials, this one wins. It finds the ActiveDirectoryInfo row whose DEFAULTDOMAIN
       // equals the resource's domain, then the linked Ptrx_ActiveDirectoryInfo row.
       if("true".equals(PasstrixliteUtil.getSystemProperty("windowspwdreset.adimportaccount")))
        {
        	log.log( Level.FINEST, "System Property - Windows Password reset through domain admin account is enabled");
	     if(resourceId != null){
	     	
	     	log.log( Level.FINEST, "Resource details - Windows Password reset through domain admin account is enabled");
	     	String domainName = PersistenceHandler.getResourceDomain(resourceId);
	        if(domainName != null && !domainName.equals("")) {
	        	String userName = null;
	        	String passwd = null;
	        	Criteria crit = new Criteria(new Column("ActiveDirectoryInfo", "DEFAULTDOMAIN"), domainName, 0);
	        	DataObject dob = PersistenceHandler.getObjects("ActiveDirectoryInfo", crit);
	        	if(dob.containsTable("ActiveDirectoryInfo")){
	        		Long domainId = (Long)dob.getFirstValue("ActiveDirectoryInfo", "AD_ID");
	        		crit = new Criteria(new Column("Ptrx_ActiveDirectoryInfo", "AD_ID"), domainId, 0);
	        		DataObject db = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryInfo", crit);
	        		if(db.containsTable("Ptrx_ActiveDirectoryInfo")){
	        			Long accId = (Long)db.getFirstValue("Ptrx_ActiveDirectoryInfo", "ACCOUNTID");
	        			Long reId =  (Long)db.getFirstValue("Ptrx_ActiveDirectoryInfo", "RESOURCEID");
	        			// Non-zero account and resource ids mean a managed account is linked, and
	        			// its stored name and password are used. If either id is zero, the user
	        			// name and password stored on ActiveDirectoryInfo are used instead,
	        			// decrypted first by PasstrixCryptoUtil and then by AuthUtil.
	        			if(reId != 0 && accId != 0){
	        				long passwdId = PersistenceHandler.getPasswordId(accId);
		                    userName = ResourceUtils.getAccountName(passwdId);
		                    passwd = PersistenceHandler.getPassword(passwdId);
	        			}
	        			else{
	        				userName = (String)dob.getFirstValue("ActiveDirectoryInfo", "USERNAME");
		                	passwd = (String)dob.getFirstValue("ActiveDirectoryInfo", "PASSWORD");
		                	passwd = AuthUtil.decryptString(PasstrixCryptoUtil.decrypt(passwd));
	        			}
	        		}
	        	}
	        	// Credentials are replaced only when a user name was found. If there is no
	        	// matching directory row, the earlier choice stays.
	        	if(userName != null){
	        	userName1 = domainName  +'\\'+userName;
	        	userPass1 = passwd;
                isDomainAccount=true;
	        	}
	        	log.log( Level.INFO, "Domain Admin Account : {0} , Password : ****",userName1);
	        }
	     }
       } 
        // unprefixed user name, passed on to the paexec fallback
        String userName2 = userName1;
        // Non-domain accounts are qualified with the upper-cased host. For example, dnsName1
        // "srv01.corp" and user "admin" give "SRV01.CORP\admin".
        if(!isDomainAccount)
        {
           userName1 = dnsName1.toUpperCase()+"\\" + userName1;
        }
        // The password is a separate argument in the process command; cmdWoPwd repeats the command
        // with it masked so the log line shows no password.
        String[] command = {"schtasks.exe", "/Query", "/S", dnsName1, "/U", userName1, "/P", userPass1, "/FO", "CSV", "/V"};
        String cmdWoPwd = "schtasks.exe /Query /S "+ dnsName1 + " /U " + userName1 + " /P ***** /FO CSV /V";
        log.log(Level.FINEST,"Command going to execute {0}  ",cmdWoPwd);
        String result =ProcessUtil.execProcess(accountId,command);
        log.log(Level.FINEST,"Result of the command {0} " , result);
       // Any "ERROR:" in the output makes the query run again with no /S, /U or /P. That lists the
       // tasks of the machine running this code, and its output replaces the first result.
       if(result.indexOf("ERROR:") != -1) 
       {
        log.log(Level.FINEST , "Going to execute the command in local server");
        command = new String[] {"schtasks.exe", "/Query", "/FO", "CSV", "/V"};
        log.log(Level.FINEST , "{0}" , cmdWoPwd);
        result =ProcessUtil.execProcess(accountId,command);
        log.log(Level.FINEST,"Result of the command {0}" , result);
        }
        String[] resultArray = result.split("\n");
        if(resultArray != null)
          {
            // Parsing happens only when the output mentions "TaskName" somewhere; otherwise the
            // list stays empty and the fallback check below decides what happens.
            if(result.indexOf("TaskName") != -1)
            {
              int len = resultArray.length;
              int i = 0,j = 0;
              int taskNameId = 1;
              int runAsUserId = 0;
              int runAsUserAltId=18;
              int k = 0 ;
              // Finds the header, the first line containing both "TaskName" and "Run As User". If
              // no line has both, k stays 0 and parsing starts at the first line.
              for(i=0;i<len;i++)
              {
                 String line = resultArray[i];
                 if(line.indexOf("TaskName") != -1 && line.indexOf("Run As User") !=-1)
                 {
                    k = i;
                    break;
                 }
              }
              
              log.log( Level.FINEST , "Value of K {0}" , k );
              // The loop starts at the header row itself, so the header also goes through the
              // matching below after setting the column indexes.
              for(i=k;i<len;i++)
              {
                Hashtable<String,String> hash = new Hashtable<String,String>();
                String line = resultArray[i];
                // Splitting on the quote-comma-quote separator leaves a leading quote on the first
                // field and a trailing quote on the last. For example,
                // "\"SRV\",\"\\Backup\",\"x\"" splits into "\"SRV", "\\Backup" and "x\"".
                String[] fields = line.split("\",\"");
                // Column indexes come from the header names. If a name appears in more than one
                // field, the last match wins. For example, header fields "\"HostName", "TaskName",
                // ... give taskNameId 1.
                if(i == k && fields != null && fields.length>1)
                {
                   for(j=0;j<fields.length;j++)
                   {
                      if(fields[j].indexOf("TaskName") !=-1)
                      {
                      	taskNameId = j;
                      }
                      if(fields[j].indexOf("Run As User") !=-1)
                      {
                        runAsUserId = j;
                      }
                   }                  
                }
                // When both schtasks.taskname and schtasks.runasuser are set, they override the
                // detected indexes. If parsing fails, the stack trace is printed and any index
                // assigned before the failing parse is kept.
                if(i == k && PasstrixliteUtil.getSystemProperty("schtasks.runasuser") != null && PasstrixliteUtil.getSystemProperty("schtasks.taskname") != null){
                	try{
                		taskNameId = Integer.parseInt(PasstrixliteUtil.getSystemProperty("schtasks.taskname"));
                   		runAsUserId = Integer.parseInt(PasstrixliteUtil.getSystemProperty("schtasks.runasuser"));
                	}catch(Exception ex){
                		ex.printStackTrace();
                	}
                  log.log( Level.FINEST, "TaskNameId  {0}",taskNameId);
                  log.log( Level.FINEST, "Run As User ID {0} ",runAsUserId);
                }
                // The alternate run-as index is reset to 14 on every row, replacing the initial 18
                // before any row is compared.
                runAsUserAltId=14;
                String resetUserName = dnsName1.toUpperCase()+"\\" + accountName;
                // Matching needs both indexes to be positive. runAsUserId starts at 0, so without
                // a "Run As User" header or an override, no row is accepted.
                if(taskNameId > 0 && runAsUserId > 0){
                   String runAsUser =  fields[runAsUserId];
                   String runAsUser1 = fields[runAsUserAltId];
                   // The primary run-as column is compared first and the alternate column second.
                   // Both sides are upper-cased, so "srv01\admin" matches "SRV01\ADMIN".
                   if(runAsUser != null && resetUserName != null && runAsUser.toUpperCase().equals(resetUserName.toUpperCase()))
                   {
                    hash.put(fields[taskNameId],fields[runAsUserId]);
                    schTasksList.add(fields[taskNameId]);
                   }
                   else if(runAsUser1 != null && resetUserName != null && runAsUser1.toUpperCase().equals(resetUserName.toUpperCase()))
                   {
                    hash.put(fields[taskNameId],fields[runAsUserAltId]);
                    schTasksList.add(fields[taskNameId]);
                   }
                }
               
                
              }
            }
        }
        // The fallback gets userName2, the name before the host prefix was added, and the
        // seven-argument overload adds the prefix again for non-domain accounts.
        if(schTasksList.isEmpty()){
        	if("true".equals(PasstrixliteUtil.getSystemProperty("paexec.check")))
        	{
        		schTasksList=getLocalSchTasksListForResource(accountId,dnsName1,accountName,password,userName2,userPass1,isDomainAccount);
        	}
        }   
        	return schTasksList;
    }
    
    /**
     * Runs schtasks.exe on the remote host through the helper executable in the server's bin
     * directory, targeting "\\" plus dnsName1, and parses the CSV output the same way as the
     * five-argument overload. It also accepts a short-host form of the run-as user when dnsName1
     * is a fully qualified name. Missing credentials fall back to the account's own, and
     * non-domain names get the upper-cased host prefix.
     */
    public static ArrayList getLocalSchTasksListForResource(Long accountId,String dnsName1,String accountName,String password,String userName1,String userPass1,boolean isDomainAccount) throws Exception
    {
        ArrayList<String> schTasksList = new ArrayList<String>();
        if(userName1== null || userPass1 == null)
        {
          userName1 = accountName;
          userPass1 = password;
        }
        if(!isDomainAccount)
        {
           userName1 = dnsName1.toUpperCase()+"\\" + userName1;
        }
	// server.dir is preferred for locating the helper, and server.home is used when it is unset.
	String home = PasstrixliteUtil.getSystemProperty("server.dir");
        if(home == null){
        	home = PasstrixliteUtil.getSystemProperty("server.home");
        }
        String paExecPath = home+ File.separator+"bin"+File.separator+"paexec.exe";
        String[] command = {paExecPath, "/accepteula", "\\\\" + dnsName1, "-u", userName1, "-p", userPass1, "schtasks.exe", "/Query", "/FO", "CSV", "/V"};
        String cmdWoPwd = "\"" +paExecPath+ "\" /accepteula \\\\"+ dnsName1 + " -u " + userName1+ " -p \"*****\"" + " \"schtasks.exe\" \"/Query\" \"/FO\" \"CSV\" \"/V\"";
        log.log(Level.FINEST,"Command going to execute {0}  ",cmdWoPwd);
        String result =ProcessUtil.execProcess(accountId,command);
        log.log(Level.FINEST,"Result of the command {0} " , result);
        String[] resultArray = result.split("\n");
        if(resultArray != null)
          {
            if(result.indexOf("TaskName") != -1)
            {
              int len = resultArray.length;
              int i = 0,j = 0;
              int taskNameId = 1;
              int runAsUserId = 0;
              int runAsUserAltId=18;
              int k = 0 ;
              for(i=0;i<len;i++)
              {
                 String line = resultArray[i];
                 if(line.indexOf("TaskName") != -1 && line.indexOf("Run As User") !=-1)
                 {
                    k = i;
                    break;
                 }
              }
              
              log.log( Level.FINEST , "Value of K {0}" , k );
              for(i=k;i<len;i++)
              {
                Hashtable<String,String> hash = new Hashtable<String,String>();
                String line = resultArray[i];
                String[] fields = line.split("\",\"");
                if(i == k && fields != null && fields.length>1)
                {
                   for(j=0;j<fields.length;j++)
                   {
                      if(fields[j].indexOf("TaskName") !=-1)
                      {
                      	taskNameId = j;
                      }
                      if(fields[j].indexOf("Run As User") !=-1)
                      {
                        runAsUserId = j;
                      }
                   }                  
                }
                if(i == k && PasstrixliteUtil.getSystemProperty("schtasks.runasuser") != null && PasstrixliteUtil.getSystemProperty("schtasks.taskname") != null){
				 try{
				 taskNameId = Integer.parseInt(PasstrixliteUtil.getSystemProperty("schtasks.taskname"));
                    runAsUserId = Integer.parseInt(PasstrixliteUtil.getSystemProperty("schtasks.runasuser"));
				 }catch(Exception ex){
				 ex.printStackTrace();
				 }
                log.log( Level.FINEST, "TaskNameId  {0}",taskNameId);
                log.log( Level.FINEST, "Run As User ID {0} ",runAsUserId);
                }
                runAsUserAltId=14;
				String resetUserName = "";
                                String resetUserName1="";
				boolean fqdnToDnsBool=false;
				// A dot after the first character marks a fully qualified name. For example,
				// "srv01.corp.local" with account "admin" also accepts "srv01\admin", besides
				// "SRV01.CORP.LOCAL\admin".
				if(dnsName1.indexOf('.')>0)
				{
					resetUserName1=dnsName1.substring(0,dnsName1.indexOf('.'))+"\\"+accountName;
					fqdnToDnsBool=true;
				}
				resetUserName = dnsName1.toUpperCase()+"\\" + accountName;
				 
				log.log(Level.FINEST, "---------SCHTASK - STARTS----------");
				log.log(Level.FINEST, "SCHTASK - TASK ID : {0}",taskNameId);
				log.log(Level.FINEST, "SCHTASK - DNS NAME : {0}",dnsName1);
				log.log(Level.FINEST, "SCHTASK - ACCOUNT NAME : {0}",accountName);
				log.log(Level.FINEST, "SCHTASK - RESET USER NAME : {0}",resetUserName);
				log.log(Level.FINEST, "SCHTASK - RESET USER NAME DNS MODIFIED : {0}",resetUserName1);
                // Unlike the five-argument parser, rows that did not split into more than one
                // field are skipped before any column is read.
                if(taskNameId > 0 && runAsUserId > 0 && fields.length>1){
                   String runAsUser =  fields[runAsUserId];
                   String runAsUser1 = fields[runAsUserAltId];
				    log.log(Level.FINEST, "SCHTASK - RUN AS USER ACTUAL : {0}",runAsUser);
                                    log.log(Level.FINEST, "SCHTASK - RUN AS USER 1 : {0}",runAsUser1);
                   if(runAsUser != null && resetUserName != null && runAsUser.toUpperCase().equals(resetUserName.toUpperCase()))
                   {
                    log.log(Level.FINEST, "SCHTASK - CASE 1 SATISFIED");
                    hash.put(fields[taskNameId],fields[runAsUserId]);
                    schTasksList.add(fields[taskNameId]);
                   }
                   
                   else if(runAsUser1 != null && resetUserName != null && runAsUser1.toUpperCase().equals(resetUserName.toUpperCase()))
                   {
                    log.log(Level.FINEST, "SCHTASK - CASE 2 SATISFIED");
                    hash.put(fields[taskNameId],fields[runAsUserAltId]);
                    schTasksList.add(fields[taskNameId]);
                   }
                   
				   else if(fqdnToDnsBool)
				   {
                       if(runAsUser != null && resetUserName1 != null && runAsUser.toUpperCase().equals(resetUserName1.toUpperCase()))
                       {
                        hash.put(fields[taskNameId],fields[runAsUserId]);
                        schTasksList.add(fields[taskNameId]);
                       }

                       else if(runAsUser1 != null && resetUserName1 != null && runAsUser1.toUpperCase().equals(resetUserName1.toUpperCase()))
                       {
                        hash.put(fields[taskNameId],fields[runAsUserAltId]);
                        schTasksList.add(fields[taskNameId]);
                       }
				   }
						log.log(Level.FINEST, "---> SCHTASK - hash o/p  -  {0}   <---", hash);
						log.log(Level.FINEST, "----------SCHTASK - ENDS---------");
                }
               
                
              }
            }
        }
	log.log(Level.FINEST, "---> SCHTASK - schTasksList o/p  -  {0}  <---",schTasksList);
    return schTasksList;
    }
     
    /**
     * Forwards with a null dcResName, so the domain discovery input carries no domain controller
     * name.
     */
    public static ArrayList getSchTasksListForResource( Long accountIdRunningTask, long resourceIdWhereTaskIsRunning, String accountName,String password,boolean isLocal) throws Exception
    {
        return getSchTasksListForResource(accountIdRunningTask, resourceIdWhereTaskIsRunning, accountName,password, isLocal, null);
    }

    /**
     * Forwards with isReset false, which is written into the local discovery input.
     */
    public static ArrayList getSchTasksListForResource( Long accountIdRunningTask, long resourceIdWhereTaskIsRunning, String accountName,String password,boolean isLocal, String dcResName) throws Exception
    {
		return getSchTasksListForResource(accountIdRunningTask, resourceIdWhereTaskIsRunning, accountName, password, isLocal ,dcResName,false);
    }
    
    public static ArrayList getSchTasksListForResource( Long accountIdRunningTask, long resourceIdWhereTaskIsRunning, String accountName,String password,boolean isLocal, String dcResName, boolean isReset) throws Exception
    {
        ArrayList<String> schTasksList = new ArrayList<String>();
        String resourceName = PersistenceHandler.getResourceName(resourceIdWhereTaskIsRunning);
        WorkStationDiscoverUtil util = WorkStationDiscoverUtil.getInstance();
        String dnsName1 = PersistenceHandler.getDNSName(resourceIdWhereTaskIsRunning);
        // Two resources are involved: the one whose tasks are queried (dnsName1) and the one
        // owning the account (dnsName, domainName, winProps).
        long resourceIdOfAccIdRunningTask = PMPNotificationUtils.getResourceId(accountIdRunningTask);
        String domainName = PersistenceHandler.getResourceDomain(resourceIdOfAccIdRunningTask);
        HashMap winProps = PersistenceHandler.getWindowsDomainProperties(resourceIdOfAccIdRunningTask);
        String dnsName = PersistenceHandler.getDNSName(resourceIdOfAccIdRunningTask);
        // The identity prefix starts as the owner's DNS name for local discovery and as the
        // owner's domain for domain discovery.
        String syncDomainName = isLocal ? dnsName : domainName;
        boolean isDomainSync = "windowsdomain".equals(winProps.get("ACCOUNTTYPE"));
		// With no domain properties for the owner, nothing is run and the result is empty.
		// isDomainSync above is already false, because get on an empty map returns null.
		if (winProps.isEmpty())
        {
            return schTasksList;
		}
		// For domain-type properties, the prefix becomes the domain of the resource that
		// isWinPasswordSyncConfigured returns at index 1, if that domain is non-empty.
		if(isDomainSync){
			Long[] syncDetails = ResourceUtils.isWinPasswordSyncConfigured(resourceIdOfAccIdRunningTask, true);
            String tempSyncDomainName = PersistenceHandler.getResourceDomain(syncDetails[1]);
            syncDomainName = (tempSyncDomainName != null) && (!tempSyncDomainName.isEmpty()) ? tempSyncDomainName : syncDomainName;
		}
                String userName1 = (String)winProps.get("USERNAME");
                String userPass1 = (String)winProps.get("USERPASSWORD");
                String sid=CppCsharpConnect.readSID(dnsName, syncDomainName + "\\" + userName1, userPass1, domainName + "\\" + accountName);        
        // For domain discovery, the target resource's own domain properties, if any, replace the
        // owner's. The prefix is then recomputed: the sync resource's domain for domain-type
        // properties, or the target's DNS name otherwise.
        if(!isLocal)
        {
			HashMap winProPSync = PersistenceHandler.getWindowsDomainProperties(resourceIdWhereTaskIsRunning);
			boolean isWinPropSyncEmpty = winProPSync.isEmpty();
			winProps = isWinPropSyncEmpty ? winProps : winProPSync;
				if(!isWinPropSyncEmpty) {
			        Long[] syncDetails = ResourceUtils.isWinPasswordSyncConfigured(resourceIdOfAccIdRunningTask, true);
					String tempSyncDomainName = "";
					if("windowsdomain".equals(winProps.get("ACCOUNTTYPE")))
					{
						tempSyncDomainName = PersistenceHandler.getResourceDomain(syncDetails[1]);
						syncDomainName = (tempSyncDomainName != null) && (!tempSyncDomainName.isEmpty()) ? tempSyncDomainName : syncDomainName;
					}
					else
					{
						tempSyncDomainName = dnsName1;
						syncDomainName = tempSyncDomainName;
					}
				}
}
                
        
        // Credentials are read again because winProps may have been swapped for the target
        // resource's properties above.
        userName1 = (String)winProps.get("USERNAME");
        userPass1 = (String)winProps.get("USERPASSWORD");
        boolean isSSL=false;
        ArrayList<String> propList = new ArrayList<String>();
        propList.add("adsPath");
        propList.add("userPrincipalName");
        log.log( Level.INFO,"DEBUG_PRINT getDomainUserInfo arguments domainName [" + dnsName + "] adServerName [" + dnsName + "] samAccountName [" + accountName + "]loginName[" + userName1 + "] propList[" + propList + "]isSSL[" + isSSL);
	// The directory lookup uses the user name prefixed with the sync domain only for domain-type
	// properties; the userPrincipalName it returns is only logged here.
	Properties userInfo = util.getDomainUserInfo(dnsName,dnsName,accountName,(isDomainSync ? syncDomainName + "\\":"") + userName1,userPass1,propList,isSSL);
        log.log(Level.FINEST,"DEBUG Message Starts Here");
        log.log(Level.FINEST,"Properties of the user {0} " , userInfo);
        String rupn = null;
        if(userInfo != null)
        {
            rupn = userInfo.getProperty("userPrincipalName");
        }
	
	
        // The identity passed to the helpers, e.g. prefix "CORP" and user "svcadmin" give
        // "CORP\svcadmin".
        String upn = syncDomainName + "\\" + userName1;
        log.log(Level.FINEST,"RUPN value {0} ", rupn);
        log.log(Level.FINEST,"UPN  value {0} ", upn);
	
	if(upn == null)
        {	
            return schTasksList;
        }
	
	String result="";
	String resetuserName = "";
        String resetuserName1="";
        try {
            JSONObject inputData = new JSONObject();
            
            
            // Local input carries the identity, password, target host, account, ids, resource name
            // and the isReset flag. executeViaPowerShell is added only when schtasks.powershell is
            // set.
            if(isLocal){
                inputData.put("upn", upn);
                inputData.put("userPass1", userPass1);
                inputData.put("dnsName1", dnsName1);
                inputData.put("accountName", accountName);
                inputData.put("isLocal", isLocal);
                inputData.put("accountName", accountName);
                inputData.put("resourceId", resourceIdWhereTaskIsRunning);
                inputData.put("accountId", accountIdRunningTask);
                inputData.put("resourceName", resourceName);
                inputData.put("isReset", isReset);
                
                if (PasstrixliteUtil.getSystemProperty("schtasks.powershell") != null) {
                    inputData.put("executeViaPowerShell",true);
               }

                // Gateway-mapped targets get a "LocalScheduledTasksDiscovery" job, and the empty
                // list returns at once, skipping both the helper call and the schtasks.v2
                // fallback.
                if(AppGatewayMappingUtils.isResourceMappedwithGateway(resourceIdWhereTaskIsRunning)){
                    AGTaskDispatcher.getInstance().dispatchDiscoveryJobToAppGateway(null, inputData,"LocalScheduledTasksDiscovery");
                    return schTasksList;
               }
                // If this check fails, result stays empty and the method moves on to the fallback
                // check with no tasks.
                if(PMPConstants.dotNetVersion != "")
                {
                    JSONObject resultData= WindowsDiscoveryUtil.fetchLocalScheduleTasks(inputData);
                    result =resultData.getString("result");
                }             
            } else{
                
                inputData.put("executeViaPowerShell",PasstrixliteUtil.getSystemProperty("schtasks.powershell"));
                inputData.put("dnsName1", dnsName1);
                inputData.put("upn", upn);
                inputData.put("isLocal", isLocal);
                inputData.put("userPass1", userPass1);
                inputData.put("domainName", domainName);
                inputData.put("accountName", accountName);	
                inputData.put("sid",sid);
                inputData.put("resourceId", resourceIdWhereTaskIsRunning);
                inputData.put("accountId", accountIdRunningTask);
                inputData.put("userName", userName1);
                inputData.put("resourceName", resourceName);
                inputData.put("dcResName", dcResName);
                
                // PowerShell mode also sends the script name and the two forms of the target user,
                // "DOMAIN\account" and "account@domain".
                if (PasstrixliteUtil.getSystemProperty("schtasks.powershell") != null){
                    String fileName1 = "getschtask.ps1";
                    resetuserName = domainName+"\\"+accountName;
                    resetuserName1 = accountName+"@"+domainName;
                    inputData.put("fileName1", fileName1);
                    inputData.put("resetuserName",resetuserName);
                    inputData.put("resetuserName1",resetuserName1);                   
                }
                // Gateway-mapped targets get a "ScheduledTasksAccountDiscovery" job and the method
                // returns an empty list at once.
                if(AppGatewayMappingUtils.isResourceMappedwithGateway(resourceIdWhereTaskIsRunning)){
                    AGTaskDispatcher.getInstance().dispatchDiscoveryJobToAppGateway(null, inputData,"ScheduledTasksAccountDiscovery");
                    return schTasksList;
               }
                if(PMPConstants.dotNetVersion != "")
                {
                    JSONObject resultData = WindowsDomainDiscoveryUtils.fetchScheduledTasks(inputData);
                    result =resultData.getString("result");
                }
            }
            
        }
        catch (Exception e) {
            log.log( Level.INFO,"Exceptio occured in schedulling dll",e.getMessage());
            result=null;
        } 
        catch (Error err)
        {	
            log.log( Level.INFO, "Error occured in schedulling dll {0}", err.getMessage());
            result=null;
        }
        
        log.log(Level.INFO,"Result of the command {0}",result);
        if(PMPConstants.dotNetVersion != "")
        {
        }
        // Each output line is one task name. For example, "\Backup\n\Sync" gives two entries, and
        // an empty result gives none.
        if(result != null){
            String[] resultArray = result.split("\n");
                if (resultArray != null && !result.equals("")) {
                           for (int i=0;i<resultArray.length;i++) {
                               schTasksList.add(resultArray[i]);
                }
            }
        }
        if(schTasksList.isEmpty())
        {
           // The fallback passes the unprefixed user name and the owner's domain name, not the
           // sync prefix.
           if("true".equals(PasstrixliteUtil.getSystemProperty("schtasks.v2")))
           {
               schTasksList = getSchTasksListForResource(accountIdRunningTask,dnsName1,userName1,userPass1,domainName,accountName);
           } 
        }
        return schTasksList;
    }
   
    /**
     * Forwards with a null task list, which rules out the gateway branch.
     */
    public static boolean getSchTasksForReset( Long accountId, String dnsName1, String accountName, String password, boolean isLocal, String taskName) throws Exception {
        return getSchTasksForReset(accountId, dnsName1, accountName, password, isLocal, taskName, null);
    }
    
    /**
     * Resets the password of local scheduled tasks. It returns true after dispatching a
     * "LocalScheduleTasksPasswordReset" job when a task list is given and the resource is
     * gateway-mapped. It returns false when the owner has no domain properties, when the
     * PMPConstants.dotNetVersion check fails, or on any Exception or Error. Otherwise it returns
     * what WindowsResetUtil.resetLocalScheduleTasks returns.
     */
    public static boolean getSchTasksForReset( Long accountId, String dnsName1, String accountName, String password, boolean isLocal, String taskName, ArrayList schTaskList) throws Exception {
        // get user password
        WorkStationDiscoverUtil util = WorkStationDiscoverUtil.getInstance();
        Long resourceId = PMPNotificationUtils.getResourceId(accountId);
        PersistenceHandler.getResourceDomain(resourceId);
        HashMap winProps = PersistenceHandler.getWindowsDomainProperties(resourceId);
        String dnsName = PersistenceHandler.getDNSName(resourceId);
        ArrayList<String> propList = new ArrayList<String>();
        propList.add("adsPath");
        propList.add("userPrincipalName");
        boolean isSSL=false;
	// The directory lookup runs before the empty-properties check, with whatever USERNAME and
	// USERPASSWORD the map holds; its result is only logged.
	Properties userInfo = util.getDomainUserInfo(dnsName,dnsName,accountName,(String)winProps.get("USERNAME"),(String)winProps.get("USERPASSWORD"),propList,isSSL);
        log.log(Level.FINEST,"DEBUG Message Starts Here");
        log.log(Level.FINEST,"Properties of the user {0} " , userInfo);
		if (winProps.isEmpty())
        {
            return false;
		}
		String userName1 = (String)winProps.get("USERNAME");
        String userPass1 = (String)winProps.get("USERPASSWORD");
		boolean isDomainSync = "windowsdomain".equals(winProps.get("ACCOUNTTYPE"));
		String resetPrefix = dnsName1;
		if(isDomainSync){
			Long[] syncDetails = ResourceUtils.isWinPasswordSyncConfigured(resourceId, true);
			String syncDomainName = PersistenceHandler.getResourceDomain(syncDetails[1]);
			resetPrefix = resetPrefix.equals(syncDomainName) ? resetPrefix : syncDomainName;
        }
        String rupn = null;
        if(userInfo != null)
        {
            rupn = userInfo.getProperty("userPrincipalName");
        }
	
        String upn = resetPrefix+"\\" + userName1;
        log.log(Level.FINEST,"RUPN value {0} ", rupn);
        log.log(Level.FINEST,"UPN  value {0} ", upn);
        
                
        
        try {
            JSONObject inputData = new JSONObject();
            
            inputData.put("isExecuteViaPowerShell", PasstrixliteUtil.getSystemProperty("schtasks.powershell",null));
            inputData.put("dnsName", dnsName1);
            inputData.put("upn", upn);
            inputData.put("iaccountName", accountName);
            inputData.put("resourceId", resourceId);
            inputData.put("accountId", accountId);
            inputData.put("resourceName", PersistenceHandler.getResourceName(resourceId));
            
            boolean isRestartService =ProcessUtil.isRestartServiceEnabled(accountId);
            inputData.put("isRestartService",isRestartService);
            // Both conditions are needed. With a null list, a gateway-mapped resource falls
            // through to the direct reset call.
            if(schTaskList != null && AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
                inputData.put("schTasksList",schTaskList.toArray(new String[]{}));
                AGTaskDispatcher.getInstance().dispatchJobToAppGatewayWithoutProp(accountId, resourceId, inputData,"LocalScheduleTasksPasswordReset");
                return true;
		    }
                    
            if(PMPConstants.dotNetVersion == "")
            {
            	return false;
            }
            
            // These two keys are added only after the gateway branch has returned, so the
            // dispatched job does not carry them.
            inputData.put("userPass", userPass1);
            inputData.put("password",password);
            return WindowsResetUtil.resetLocalScheduleTasks(PasstrixliteUtil.getSystemProperty("schtasks.powershell", null), dnsName1, password, upn, userPass1, taskName);
            
        }
        catch (Exception e) {
            log.log( Level.FINEST,"Calling dll ",e.getMessage());
            return false;
           } 
        
        catch (Error err)
        {	
            log.log( Level.INFO, "Error occured in resetPwdSchTask dll {0}", err.getMessage());
            return false;
        }
    }
   
     /**
      * Runs the helper at ..\SchTasksV2\SchTasksV2.exe, resolved against the process working
      * directory, with host, user, domain and password. It keeps the tasks whose run-as user
      * equals DOMAIN\account, ignoring case. Each useful output line has the form
      * "task___PMP___runAsUser".
      */
     public static ArrayList<String> getSchTasksListForResource(Long accountId,String dnsName1,String userName1,String userPass1,String domainName,String accountName) throws Exception
     {
	ArrayList<String> schTasksList = new ArrayList<String>();
        String accountNameWithDomainName = domainName+"\\"+accountName;
        String[] command = {"..\\SchTasksV2\\SchTasksV2.exe", dnsName1, userName1, domainName, userPass1};
        String cmdWoPwd = "..\\SchTasksV2\\SchTasksV2.exe " + dnsName1 + " "+ userName1 +" " + domainName + " ********";
        log.log(Level.FINEST,"Using SchTasksV2.exe");
        log.log(Level.FINEST,"Command going to execute {0}  ",cmdWoPwd);
        String result =ProcessUtil.execProcess(accountId,command);
        log.log(Level.FINEST,"Result of the command {0} " , result );
        String[] resultArray = result.split("\n");
        
       if(resultArray != null)
       {
	 int len = resultArray.length;
         int i = 0;
         for(i=0;i<len;i++)
         {
           Hashtable<String,String> hash = new Hashtable<String,String>();
           String line = resultArray[i];
           log.log(Level.FINEST ,"Value from the line @  : {0} " , line );
	   if(line.indexOf("___PMP__") != -1)
	   {
	      // For example, "\Backup___PMP___CORP\svc" splits into task "\Backup" and run-as
	      // "CORP\svc", and matches account "svc" in domain "CORP".
	      String[] parts = line.split("___PMP___");
	      String taskName = parts[0];
	      String runAsUser = parts[1];
              if(accountNameWithDomainName != null && runAsUser.toUpperCase().equals(accountNameWithDomainName.toUpperCase()))
                  {
                   hash.put(taskName,runAsUser);
                   schTasksList.add(taskName);
                  }  
			
	   }
          }
        }	
	return schTasksList;
    
    }

  /**
   * Builds an HTML fragment listing the domain tasks reset for an account, one "resource\task" per
   * line, ending each with "<br>". The status is appended only when it contains "ERROR". For
   * example, "srv01\Backup - ERROR: denied<br>". Any exception is logged and "" is returned,
   * because message is assigned only after the loop.
   */
  public static String getAssociatedSchTasksMessage(Long accountId) 
  {
    String message = "";
    try {
    StringBuffer sb = new StringBuffer();    
    Table baseTable = new Table("Ptrx_SchTasksResetStatus");
    SelectQuery query = new SelectQueryImpl(baseTable);
    String confJoinCol1[] = {"RESOURCEID"};
    String confJoinCol2[] = {"RESOURCEID"};
    Column confColumn = new Column("Ptrx_SchTasksResetStatus", "ACCOUNTID");
    query.addSelectColumn(confColumn);
    query.addSelectColumn(new Column("Ptrx_SchTasksResetStatus", "RESOURCEID"));
    query.addSelectColumn(new Column("Ptrx_SchTasksDetails", "RESOURCEID"));
    query.addSelectColumn(new Column("Ptrx_SchTasksDetails", "*"));
    // The join matches only on RESOURCEID, so detail rows of other accounts on the same resource
    // come back too.
    Join resourceConfJoin = new Join("Ptrx_SchTasksResetStatus", "Ptrx_SchTasksDetails", confJoinCol1, confJoinCol2, 2);
    query.addJoin(resourceConfJoin);
    Column col = new Column("Ptrx_SchTasksResetStatus","ACCOUNTID");
	Criteria crit =  new Criteria(col, accountId, 0);
    query.setCriteria(crit);
    DataObject dataObj = PersistenceHandler.persistence.get(query);
    Iterator it = dataObj.getRows("Ptrx_SchTasksDetails");
    Row row = null;
    while(it.hasNext())
    {
      row = (Row)it.next();
      Long resourceId = (Long)row.get("RESOURCEID");
      Long rowAccountId = (Long)row.get("ACCOUNTID");
      // This filter drops those other accounts' detail rows that the resource-only join let
      // through.
      if(rowAccountId.longValue() == accountId.longValue())
      {
        String resourceName = PersistenceHandler.getResourceName(resourceId);
        String serviceName = (String)row.get("SCHTASKNAME");
        String reason  = (String)row.get("STATUS");
        sb.append(resourceName);
    	sb.append("\\");
    	sb.append(serviceName);
        if(reason != null && reason.indexOf("ERROR") != -1)
    	{
    		sb.append(" - ");
    		sb.append(reason);
    	}
        sb.append("<br>");  
      }
    }
    message = sb.toString();
   }
   catch(Exception exp) 
   {
    log.log(Level.SEVERE, "Error occurred while getAssociatedSchTasksMessage : "+exp.getMessage(), exp);
   }
   return message;
  }
  
/**
 * Local-task twin of getAssociatedSchTasksMessage, reading Ptrx_LocalSchTasksResetStatus joined
 * with Ptrx_LocalSchTasksDetails and building the same "resource\task[ - ERROR...]<br>" lines.
 */
public static String getAssociatedLocalSchTasksMessage(Long accountId) 
  {
    String message = "";
    try {
    StringBuffer sb = new StringBuffer();    
    Table baseTable = new Table("Ptrx_LocalSchTasksResetStatus");
    SelectQuery query = new SelectQueryImpl(baseTable);
    String confJoinCol1[] = {"RESOURCEID"};
    String confJoinCol2[] = {"RESOURCEID"};
    Column confColumn = new Column("Ptrx_LocalSchTasksResetStatus", "ACCOUNTID");
    query.addSelectColumn(confColumn);
    query.addSelectColumn(new Column("Ptrx_LocalSchTasksResetStatus", "RESOURCEID"));
    query.addSelectColumn(new Column("Ptrx_LocalSchTasksDetails", "RESOURCEID"));
    query.addSelectColumn(new Column("Ptrx_LocalSchTasksDetails", "*"));
    Join resourceConfJoin = new Join("Ptrx_LocalSchTasksResetStatus", "Ptrx_LocalSchTasksDetails", confJoinCol1, confJoinCol2, 2);
    query.addJoin(resourceConfJoin);
    Column col = new Column("Ptrx_LocalSchTasksResetStatus","ACCOUNTID");
	Criteria crit =  new Criteria(col, accountId, 0);
    query.setCriteria(crit);
    DataObject dataObj = PersistenceHandler.persistence.get(query);
    Iterator it = dataObj.getRows("Ptrx_LocalSchTasksDetails");
    Row row = null;
    while(it.hasNext())
    {
      row = (Row)it.next();
      Long resourceId = (Long)row.get("RESOURCEID");
      Long rowAccountId = (Long)row.get("ACCOUNTID");
      // The join is on RESOURCEID alone, so rows belonging to other accounts are skipped here.
      if(rowAccountId.longValue() == accountId.longValue())
      {
        String resourceName = PersistenceHandler.getResourceName(resourceId);
        String serviceName = (String)row.get("SCHTASKNAME");
        String reason  = (String)row.get("STATUS");
        sb.append(resourceName);
    	sb.append("\\");
    	sb.append(serviceName);
        if(reason != null && reason.indexOf("ERROR") != -1)
    	{
    		sb.append(" - ");
    		sb.append(reason);
    	}
        sb.append("<br>");  
      }
    }
    message = sb.toString();
   }
   catch(Exception exp) 
   {
    log.log(Level.SEVERE, "Error occurred while getAssociatedLocalSchTasksMessage : "+exp.getMessage(), exp);
   }
   return message;
  }

    /**
     * Forwards with isLocal false, so results go to the domain reset tables.
     */
    public static void populateResult(Long resourceId,HashMap taskResultMap,Long accountId,boolean restartService,String iloginName, String iIpAddress, String iresourceName) throws Exception
    {
        populateResult(resourceId, taskResultMap, accountId, restartService, iloginName, iIpAddress, iresourceName, false);
    }
    
   /**
    * Forwards with a null gateway name, which selects the plain resource audit.
    */
   public static void populateResult(Long resourceId,HashMap taskResultMap,Long accountId,boolean restartService,String iloginName, String iIpAddress, String iresourceName, boolean isLocal) throws Exception
   {
	   populateResult(resourceId,taskResultMap,accountId ,restartService,iloginName,iIpAddress,iresourceName, isLocal,null);
   }
   
  /**
   * Records each task's reset outcome from taskResultMap, whose keys are task names and whose
   * values are result strings. Each entry adds a detail row, creating the status row if needed, in
   * the local or domain tables. It then writes a scheduledTaskPasswordChanged audit. A null or
   * empty map records nothing.
   */
  public static void populateResult(Long resourceId,HashMap taskResultMap,Long accountId,boolean restartService,String iloginName, String iIpAddress, String iresourceName, boolean isLocal, String appGatewayName) throws Exception
  {
    DataObject dataObj =   null;
        if(isLocal){ 
            dataObj = PersistenceHandler.getObjects("Ptrx_LocalSchTasksResetStatus","ACCOUNTID",accountId);
	 }else{
        dataObj = PersistenceHandler.getObjects("Ptrx_SchTasksResetStatus","ACCOUNTID",accountId);
	 }
    String auditMessageReason = "";
     String resourceName = PersistenceHandler.getResourceName(resourceId);
     String accountName = PMPUtils.getAccountName(accountId);
     if(taskResultMap != null && !taskResultMap.isEmpty())
      {
        Set keySet = taskResultMap.keySet();
    	Iterator it = keySet.iterator();
    	keySet.size();
    	while(it.hasNext())
        {
         String taskName = (String)it.next();
         String result = (String)taskResultMap.get(taskName); 
	 
         // The audit text carries only the host-name message and the resource name, not the task
         // name or its result.
         auditMessageReason = I18NUtil.getMsg("java.ServiceAccountReset.Hostname_")+resourceName;
           try{
	    if(isLocal){
	     addLocalServiceDetails(resourceId, accountId, taskName, result);
	    }else{
             addServiceDetails(resourceId, accountId, taskName, result);
	    }
           } catch(Exception ex) {
	     log.log(Level.SEVERE,"Exception occured",ex);         
           }  

           // With no gateway name the plain resource audit is used; otherwise the gateway variant
           // records the gateway name too.
           if(appGatewayName == null){
	      PersistenceHandler.resourceAudit(resourceName, accountName, iloginName, iIpAddress,AuditConstants.scheduledTaskPasswordChanged,auditMessageReason);
          }else{
	      PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, iloginName, iIpAddress,AuditConstants.scheduledTaskPasswordChanged,auditMessageReason,appGatewayName);
          }
           auditMessageReason = "";

         }//end of while
         
                
      }
    
    
    }

    /**
     * Runs live local discovery and returns "resource\task" entries joined by ", ", for example
     * "srv01\A, srv01\B". Nothing found, or any exception, gives "". For a gateway-mapped
     * resource, discovery dispatches a job as a side effect and the message comes back empty.
     */
    public static String getLocalScheduledTaskMessage( Long resourceId, Long wdAccountId) 
    {
      String message = "";
      try {
           StringBuffer sb = new StringBuffer();
           String accountName = PMPUtils.getAccountName(wdAccountId);
           Long passwdId = PersistenceHandler.getPasswordId(wdAccountId);
           String password = PersistenceHandler.getPassword(passwdId);
           String resourceName =  PersistenceHandler.getResourceName(resourceId);
           ArrayList serviceList = getSchTasksListForResource(wdAccountId,resourceId,accountName,password,true);
           if(!serviceList.isEmpty())
           {    
            	for(Iterator it = serviceList.iterator();it.hasNext(); ) 
            	{
              		String taskName = (String)it.next();        
              		sb.append(resourceName + "\\" + taskName);
              		if (it.hasNext()) 
                            {
                             sb.append(", ");
                          }
            	}
           }
           message = sb.toString();
       
      }
      catch(Exception exp) 
      {
      	log.log(Level.SEVERE, "Error occurred while getLocalScheduledTaskMessage : "+exp.getMessage(), exp);
      }
      return message;
    }

     /**
      * Builds a summary for all resources linked to the account: each resource's tasks are joined
      * by ", " and resources are separated by "<br>". Gateway-mapped resources are read from the
      * stored mapping so no discovery job is dispatched; others run live domain discovery.
      * Exceptions are logged and "" is returned.
      */
     public static String getScheduledTaskMessage( Long wdResourceId, Long wdAccountId) 
    {
      String message = "";
      try {
           StringBuffer sb = new StringBuffer();
           String accountName = PMPUtils.getAccountName(wdAccountId);
           Long passwdId = PersistenceHandler.getPasswordId(wdAccountId);
           String password = PersistenceHandler.getPassword(passwdId);
           HashSet resourceList = ServiceAccountReset.getResourceSet(wdAccountId);
           if (resourceList.isEmpty())
           {
                // With no linked resources the loop below does not run, so the message is just
                // "None".
                sb.append("None");
           }
           for (Iterator iterator = resourceList.iterator(); iterator.hasNext();)
           {  
              Long resourceId = (Long)iterator.next();
              PersistenceHandler.getDNSName(resourceId);
              String resourceName =  PersistenceHandler.getResourceName(resourceId);
              ArrayList serviceList = new ArrayList();
	      if (AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId)) {
		     serviceList = ScheduledTaskUtil.getScheduleTaskList(resourceId, wdAccountId);              
              }
              else{
              	    serviceList = getSchTasksListForResource(wdAccountId,resourceId,accountName,password,false);
              }
              if(!serviceList.isEmpty())
              {    
            	for(Iterator it = serviceList.iterator();it.hasNext(); ) 
            	{
              		String taskName = (String)it.next();        
              		sb.append(resourceName + "\\" + taskName);
              		if (it.hasNext()) 
                            {
                             sb.append(", ");
                          }
            	}
              }
              // The separator follows each resource except the last, including resources that
              // contributed no tasks. For example, "srv01\A, srv01\B<br>srv02\C".
              if (iterator.hasNext()) {
                  sb.append("<br>");
              }           
            }
           message = sb.toString();
      }
      catch(Exception exp) 
      {
      	log.log(Level.SEVERE, "Error occurred while getScheduledTaskMessage : "+exp.getMessage(), exp);
      }
      return message;
  }

  /**
   * Makes sure a Ptrx_LocalSchTasksResetStatus row exists for the resource and account pair, then
   * appends a detail row with the task name, the current time and the raw result. Detail rows
   * accumulate: nothing earlier is deleted.
   */
  private static void addLocalServiceDetails( Long resourceId, Long accountId, String taskName, String result) throws Exception
  {
    Long currentTime = System.currentTimeMillis();
    Criteria crit =  new Criteria(new Column("Ptrx_LocalSchTasksResetStatus","RESOURCEID"), resourceId, 0);
    Criteria crit1 = new Criteria(new Column("Ptrx_LocalSchTasksResetStatus","ACCOUNTID"), accountId, 0);
    crit = crit.and(crit1);
    DataObject data = PersistenceHandler.getObjects("Ptrx_LocalSchTasksResetStatus", crit);
    if (!data.containsTable("Ptrx_LocalSchTasksResetStatus")) 
    {
      Row row1 = new Row("Ptrx_LocalSchTasksResetStatus");
      row1.set("RESOURCEID", resourceId);
      row1.set("ACCOUNTID", accountId);
      data.addRow(row1);
      PersistenceHandler.update(data);
    }
    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_LocalSchTasksDetails",null);
    Row row = new Row("Ptrx_LocalSchTasksDetails");
    row.set("RESOURCEID", resourceId);
    row.set("ACCOUNTID", accountId);
    row.set("SCHTASKNAME", taskName);
    row.set("TIMESTAMP", new Timestamp(currentTime.longValue()));
    row.set("STATUS",result);
    dataObj.addRow(row);
    PersistenceHandler.update(dataObj);
  }
  
  /**
   * Domain twin of addLocalServiceDetails. It differs in that the result passes through
   * trimSchTaskResult before it is stored as STATUS.
   */
  private static void addServiceDetails( Long resourceId, Long accountId, String taskName, String result) throws Exception
  {
    Long currentTime = System.currentTimeMillis();
    Criteria crit =  new Criteria(new Column("Ptrx_SchTasksResetStatus","RESOURCEID"), resourceId, 0);
    Criteria crit1 = new Criteria(new Column("Ptrx_SchTasksResetStatus","ACCOUNTID"), accountId, 0);
    crit = crit.and(crit1);
    DataObject data = PersistenceHandler.getObjects("Ptrx_SchTasksResetStatus", crit);
    if (!data.containsTable("Ptrx_SchTasksResetStatus")) 
    {
      Row row1 = new Row("Ptrx_SchTasksResetStatus");
      row1.set("RESOURCEID", resourceId);
      row1.set("ACCOUNTID", accountId);
      data.addRow(row1);
      PersistenceHandler.update(data);
    }
    log.log( Level.FINEST,"Before trim" +result);
    result = trimSchTaskResult(result);
    log.log( Level.FINEST,"After trim" + result);
    
    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_SchTasksDetails",null);
    Row row = new Row("Ptrx_SchTasksDetails");
    row.set("RESOURCEID", resourceId);
    row.set("ACCOUNTID", accountId);
    row.set("SCHTASKNAME", taskName);
    row.set("TIMESTAMP", new Timestamp(currentTime.longValue()));
    row.set("STATUS",result);
    dataObj.addRow(row);
    PersistenceHandler.update(dataObj);
  }
  
  /**
   * Maps a resource to its sync type by way of its OS type and OS id; a null resource id gives
   * null without any lookup.
   */
  public static String getSyncType(Long resourceId) throws Exception{
	  String syncType = null;
	   if(resourceId != null){
		   String osType = PersistenceHandler.getOSType(resourceId);
	       Long typeId = PersistenceHandler.getOsId(osType);
	       syncType = ResourceUtils.getSyncType(typeId);
	   }
	   return syncType;
  } 

     /**
      * Turns a raw reset result into a short status. Null becomes "FAILED". If the start marker is
      * present, the text between it and the end marker is returned trimmed; otherwise the whole
      * string is returned trimmed. For example, "x__PMP__LIST__START__ OK __PMP__LIST__END__y"
      * gives "OK".
      */
     private static String trimSchTaskResult(String result)
    {
       if(result == null)
       {
          return "FAILED";
       }
       String toRet = result.trim();
       if(result.contains("__PMP__LIST__START__"))
       {
          int end = result.length();
          int start = result.indexOf("__PMP__LIST__START__");
          // The start marker is 20 characters long, so adding 20 skips past it to the listed text.
          start = start + 20;
          result = result.substring(start,end);
          start = result.indexOf("__PMP__LIST__END__");
          toRet = result.substring(0,start);
       }
       return toRet.trim();
    }
}
