package com.adventnet.passtrix;

import com.adventnet.client.components.table.web.TableViewModel;
import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Operation;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.passtrix.agent.AgentUtil;
import com.adventnet.passtrix.api.RemotePasswordReset;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.task.AppGatewayTaskUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.ScheduleUtil;
import com.adventnet.passtrix.entity.accounts.AccountListForPCIQuery;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.remote.customCli.CustomCLIPasswordReset;
import com.adventnet.passtrix.remote.utils.PasswordResetUtil;
import com.adventnet.passtrix.utils.CLICommandsUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import com.manageengine.passtrix.framework.scheduler.ScheduleContext;

import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class PMPReportUtils
{
	private static Logger log=Logger.getLogger(PMPReportUtils.class.getName());

	public static long getViewRowCount(String viewname)
	{
		try{
			// A placeholder request lets the view model be built outside a real HTTP request.
			HttpServletRequest req = new HttpReqWrapper("dummy");
			
			ViewContext viewContext = ViewContext.getViewContext(viewname, req);
			TableViewModel viewModel = (TableViewModel)viewContext.getViewModel(false);

			TableNavigatorModel t = (TableNavigatorModel)viewModel.getTableModel();
			return t.getTotalRecordsCount();
		}
		catch(Exception e)
		{
			log.log(Level.FINEST, e.getMessage(), e);
		}
		// Any failure to build or count the view reports zero rows.
		return (new Long(0)).longValue();
	}

	public static int getPMPPCIViolatedAccCount() 
	{
	SelectQuery accountListForPCIViewSQLQuery = AccountListForPCIQuery.getAccountListForPCIViewSQLQuery();
		   
		Calendar today = Calendar.getInstance();
        Calendar previousDate = (Calendar) today.clone();
        previousDate.add(Calendar.DAY_OF_YEAR,-90);

        SimpleDateFormat outputFormat = new SimpleDateFormat ("yyyy-MM-dd");
        String startDate = outputFormat.format(previousDate.getTime());
        outputFormat.format(today.getTime());
        
        startDate = startDate + " 00:00:00";
        
		int violatedAccountsIds = 0;
		
		try(
				SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
				DataSet dataSet = selectQueryUtil.execute(accountListForPCIViewSQLQuery);

				)
		{
			while (dataSet.next())
			{
				// Column 2 of the PCI view query holds the account id.
				Long accountId = (Long)dataSet.getLong(2);
				boolean PasswordNeverChanged = isPasswordNeverChanged(accountId);
				boolean nonAlphaNumericPassword = isNonAlphaNumericPassword(accountId);
	            boolean histCount	= isPasswordHistLessThanFour(accountId);
	            // startDate is midnight 90 days before today, written as "yyyy-MM-dd 00:00:00" for
	            // comparison with stored times.
	            boolean passChangedDays = isPasswordNotChangedForDays(accountId, startDate);
	            boolean passLength = isPasswordLengthBelowLimit(accountId);
	            boolean passOverWrite = isPasswordChangedSecurely(accountId);
	            // An account counts once if any rule fails; passOverWrite is negated because it
	            // reports the passing condition.
	            if ( PasswordNeverChanged || nonAlphaNumericPassword || histCount || passChangedDays || passLength || !passOverWrite)
	            {
	            	violatedAccountsIds = violatedAccountsIds+1;
	            }
	            
				
			}
		}

		catch(Exception exception) {
			log.log(Level.FINEST, exception.getMessage(), exception);
			}

		return violatedAccountsIds;
	}

	public static String getPolicyLastChangedTime(String policyName) throws Exception {

		String auditTableName = MSPUtil.getAuditTableName();
		Table baseTable = new Table(auditTableName,auditTableName);

		SelectQuery query = new SelectQueryImpl(baseTable);

		// MAX gives a single row, whose value is null when no audit entry matches; the "NA"
		// default is then kept.
		Column lastAccessedTime = Column.getColumn(auditTableName,"LASTACCESSEDTIME").maximum();
		lastAccessedTime.setType(Types.DATE);

		query.addSelectColumn(lastAccessedTime);

		query.setCriteria(new Criteria(Column.getColumn(auditTableName,"RESOURCENAME"), policyName+" (Password Policy)", QueryConstants.LIKE));

		String time = I18NUserUtil.getMsg("java.AddAccountAction.NA"); // Default
		try(
				SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
				DataSet dataSet = selectQueryUtil.execute(query);

				)
		{

			while(dataSet.next()) {

				Timestamp timeStamp = dataSet.getResultSetAdapter().getTimestamp(1);
				if(timeStamp !=null) {
					// Output is month abbreviation, day, year and 12-hour time with an AM/PM
					// marker, in the server's default locale.
					SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");			
					time = dateFormat.format(timeStamp);
				}
			}
		}

		catch(Exception e) {		
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return time;
	}
	
	public static Hashtable getPMPUserWithRole() throws Exception
	{
		Hashtable resultHashTable = new Hashtable();
		String loginUserName = null;
	if(PasstrixliteUtil.isCredentialAvailable()){	
		loginUserName = PasstrixliteUtil.getLoginName();
	}
		// Roles are shown in the login user's language; with no credential available the lookup
		// gets a null login name.
		String languageId = I18NUtil.getLanguageId(loginUserName);
		
		Table baseTable = new Table("AaaLogin", "AaaLogin");

		SelectQuery query = new SelectQueryImpl(baseTable);

		query.addJoin(new Join(baseTable, new Table("AaaAccount", "AaaAccount"),new Criteria(Column.getColumn("AaaLogin","LOGIN_ID"), Column.getColumn("AaaAccount","LOGIN_ID"),QueryConstants.EQUAL) ,Join.INNER_JOIN));

		query.addJoin(new Join(baseTable, new Table("AaaAuthorizedRole","AaaAuthorizedRole"),new Criteria(Column.getColumn("AaaAccount","ACCOUNT_ID"), Column.getColumn("AaaAuthorizedRole","ACCOUNT_ID"),QueryConstants.EQUAL) ,Join.INNER_JOIN));

		query.addJoin(new Join(baseTable, new Table("AaaRole","AaaRole"),new Criteria(Column.getColumn("AaaAuthorizedRole","ROLE_ID"), Column.getColumn("AaaRole","ROLE_ID"),QueryConstants.EQUAL) ,Join.INNER_JOIN));

		query.addJoin(new Join(baseTable, new Table("AaaUser","AaaUser"),new Criteria(Column.getColumn("AaaLogin","USER_ID"), Column.getColumn("AaaUser","USER_ID"),QueryConstants.EQUAL) ,Join.INNER_JOIN));
		
		// Inner joins drop users that have no role or no language mapping for their role name.
		query.addJoin(new Join(baseTable, new Table("Ptrx_LanguageMapping","Ptrx_LanguageMapping"),new Criteria(Column.getColumn("AaaRole","NAME"), Column.getColumn("Ptrx_LanguageMapping","BASELANGUAGE"),QueryConstants.EQUAL) ,Join.INNER_JOIN));
		
		
		if(PersistenceHandler.isMSSQL){
			
			// Full name is the middle name if present, otherwise the first name, then a space and
			// the last name; a null last name becomes an empty string.
			Column firstNameCol = Column.createFunction("ISNULL", new Object[] {Column.getColumn("AaaUser", "MIDDLE_NAME"),Column.getColumn("AaaUser", "FIRST_NAME") });
			firstNameCol.setType(Types.CHAR);
			Column middleColumn = Column.createOperation(Operation.operationType.ADD, firstNameCol, " ");
			middleColumn.setType(Types.CHAR);
			
			Column fullNameCol = Column.createFunction("ISNULL", new Object[] {Column.getColumn("AaaUser", "LAST_NAME"),"" });
			fullNameCol.setType(Types.CHAR);			
			Column column = Column.createOperation(Operation.operationType.ADD, middleColumn, fullNameCol);		
			column.setType(Types.BIGINT);
			column.setColumnAlias("FULLNAME");
			query.addSelectColumn(column);
		}
		else if(PersistenceHandler.isPGSQL){
		
			Column middleColumn=Column.createFunction("COALESCE",new Object[]{Column.getColumn("AaaUser","MIDDLE_NAME"),Column.getColumn("AaaUser","FIRST_NAME")});
			middleColumn.setType(Types.CHAR);
		
			// CONCAT_WS skips a null last name, so no trailing value is added for it.
			Column column = Column.createFunction("CONCAT_WS",new Object[]{" ",middleColumn,Column.getColumn("AaaUser","LAST_NAME")});
			column.setType(Types.CHAR);
			column.setColumnAlias("FULLNAME");
			query.addSelectColumn(column);
			query.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE","ROLE"));
		}
		
		
		Criteria langCriteria = new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), languageId,QueryConstants.EQUAL);

		query.setCriteria(langCriteria);
		
		
		try(
				SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
				DataSet dataSet = selectQueryUtil.execute(query);

				)
			{
			int index = 0;
			while (dataSet.next())
			{
				String userName = (String)dataSet.getString(1);
				String roleName = (String)dataSet.getString(2);

				// Entries are stored as numbered pairs USERNAME0/ROLE0, USERNAME1/ROLE1 and so on,
				// in result order with no gaps.
				resultHashTable.put("USERNAME"+index, userName);
				resultHashTable.put("ROLE"+index, roleName);
				index ++;
			}
		}

		catch(Exception exception) {
			log.log(Level.FINEST, exception.getMessage(), exception);
		}
		
		return resultHashTable;
	}
	
	public static void setIntegrityCheck(boolean passIntegrity) throws Exception{
		try{
			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_PasswordCheck", null);
			if(dataObj.containsTable("Ptrx_PasswordCheck")){  
			    // The update has no criteria, so it sets PASSINTEGRITY on every existing row; a
			    // row is inserted only when the table is empty.
			    UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_PasswordCheck");
				query.setUpdateColumn("PASSINTEGRITY", passIntegrity);
				PersistenceHandler.persistence.update(query);
				
			}else{                                            
				DataObject dobj = PersistenceHandler.getNewDO();
				Row actionRow2 = new Row("Ptrx_PasswordCheck");
				actionRow2.set("PASSINTEGRITY",passIntegrity);
				dobj.addRow(actionRow2);
				PersistenceHandler.persistence.update(dobj);			
			}
			
			if(passIntegrity){
				ScheduleUtil util = new ScheduleUtil();
				ScheduleContext shC = util.constructScheduleContext();
               	// The millisecond suffix gives each on-demand check its own schedule name, so
               	// repeated enables do not clash.
               	String schName = "IntegrityCheck_"+System.currentTimeMillis();
			    shC.setScheduleName(schName);
			    shC.setWorkFlowName("PMPDemandCheckFlow");
			    Long instanceID = PasstrixAPIFactory.getSchedulerAPI().createSchedule(shC);
				String schedulekey = "INTEGRITYCHECK";
				// With MSP enabled, the schedule key carries the current thread's org id so that
				// checks stay apart per organization.
				if(MSPUtil.isMSPEnabled){
				    String orgId = MSPUtil.getOrgIdFromThreadLocal();
					schedulekey = "INTEGRITYCHECK_"+orgId;
				}
				Long loginUserId = PersistenceHandler.getUserId(PasstrixliteUtil.getLoginName());
				AuditUtils.addScheduleUserMapping(instanceID,loginUserId,schedulekey);
			}

		} catch(Exception e){
			log.log(Level.FINEST, e.getMessage(), e);
		}
	}
	
	public static Boolean getIntegrityCheckStatus() throws Exception
	{
		try{
			boolean isCheckEnabled = false;
			new Column("Ptrx_PasswordCheck", "DEMANDID");

			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_PasswordCheck", null);
			// No stored row means the check is off.
			if(dataObj.containsTable("Ptrx_PasswordCheck"))  {
				Row rw = dataObj.getRow("Ptrx_PasswordCheck");
				isCheckEnabled =(Boolean)rw.get("PASSINTEGRITY");	
			}
			return isCheckEnabled;
		} catch(Exception e){
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return false;
	}

	public static void resetIntegrityCheck() {
		try{
			boolean passIntegrity = false;
			new Column("Ptrx_PasswordCheck", "DEMANDID");

			DataObject dataObj = PersistenceHandler.getObjects("Ptrx_PasswordCheck", null);
			// Only clears an existing flag; when no row exists nothing is inserted, and the status
			// already reads false.
			if(dataObj.containsTable("Ptrx_PasswordCheck"))  {
				UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_PasswordCheck");
				query.setUpdateColumn("PASSINTEGRITY", passIntegrity);
				PersistenceHandler.persistence.update(query);
			}
		} catch(Exception e){
			log.log(Level.FINEST, e.getMessage(), e);
		}
	}	
	
	public static boolean isAccountConnectedRemotely(Long accId) throws Exception{
		boolean isDeviceAvailable=false;
		try{
				Long rId=PMPNotificationUtils.getResourceId(accId);
				String resType=PersistenceHandler.getOSType(rId);
				String syncType = ResourceUtils.getSyncType(resType);
				String account=null;
				String password=null;
				Long osId=PersistenceHandler.getOsId(resType);		
				DataObject accData=PersistenceHandler.getPassWordDetails(accId);
				if(accData.containsTable("Ptrx_Account")){
					Row accDataRow=accData.getFirstRow("Ptrx_Account");
					account=(String)accDataRow.get("LOGINNAME");
				}
				if(accData.containsTable("Ptrx_PassBasedAuthen")){
					Row passRow=accData.getFirstRow("Ptrx_PassBasedAuthen");
					password=(String)passRow.get("PASSWORD");
					password = PasstrixCryptoUtil.decrypt(password);
				}
				String dnsName=PersistenceHandler.getDNSName(rId);
				String hostName=PersistenceHandler.getResourceName(rId);
				Properties resetMap=new Properties();
				resetMap.put("RESOURCEID",rId);
				resetMap.put("ACCOUNTID",accId);
				// Old and new password are both the stored password, so the map carries no new
				// credential; it is passed only to isDeviceAvailable.
				resetMap.put("OLDPASSWORD",password);
				resetMap.put("NEWPASSWORD",password);
				resetMap.put("SYNCTYPE",syncType);
				resetMap.put("RESOURCENAME",hostName);
				resetMap.put("DNSNAME",dnsName);
				resetMap.put("ACCOUNTNAME",account);
				resetMap.put("OSTYPE",resType);
				resetMap.put("OSID",osId);
				resetMap.put("NOTES","");
				resetMap.put("LOGINNAME","");
				resetMap.put("IPADDRESS","");
				resetMap.put("RESOURCEDETAILS", ResourceUtils.getResourceDetails(rId,(byte)0));
				Criteria crit=new Criteria(new Column("Ptrx_ResourceSync","RESOURCEID"),rId,QueryConstants.EQUAL);
				DataObject dObj=PersistenceHandler.getObjects("Ptrx_ResourceSync",crit);
				if(dObj.containsTable("Ptrx_ResourceSync")){
					String domainName=(String)dObj.getFirstValue("Ptrx_ResourceSync","DOMAINNAME");
					if(domainName!=null){
						resetMap.put("DOMAINNAME",domainName);
					}
				}
		
				// When this server is not on Windows, Windows, Office 365 and Windows domain sync
				// types are reported as not connected without a probe; AWS IAM is never probed.
				if(!ClientUtil.isWindows && "windows".equalsIgnoreCase(syncType)) {
					return false;
				}
				
				if("awsiam".equalsIgnoreCase(syncType)){
					return false;
				}
				if(!ClientUtil.isWindows && "office365".equalsIgnoreCase(syncType)) {
					return false;
				}
				if(!ClientUtil.isWindows &&  "windowsdomain".equalsIgnoreCase(syncType)) {
					return false;
				}	

				//Find out the implementation class with osType.

				String implClassOsName = resType;

				// ResetPlugin and custom CLI sync types look up the handler by the resource's OS
				// type; every other sync type first maps to the OS name registered for it.
				if(!"ResetPlugin".equals(syncType)) {
					if(!CLICommandsUtil.isCustomCli(syncType)){
						implClassOsName = PasswordResetUtil.getOsNameForGivenSyncType(syncType);
					}
				}
				String implClass = PasswordResetUtil.getResetImplementationClassGivenOsName(implClassOsName, true);
				
				if(implClass == null || implClass.isEmpty() || "none".equals(implClass)) {
					log.log(Level.INFO,I18NUserUtil.getMsg("java.resetHandler.No_implClass_found"));
				}

				if("none".equals(implClass) && !CLICommandsUtil.isCustomCli(syncType)) {
					return isDeviceAvailable;
				}

		            RemotePasswordReset resetHandler;

		            if(CLICommandsUtil.isCustomCli(syncType)){
		                resetHandler = new CustomCLIPasswordReset();
		            }else {
		            	//sap
		             if("sap".equals(syncType.toLowerCase())) {
		            	 if(!PasswordResetUtil.isSAPJARAvailable()) {
		            		 log.severe("SAP dependency files missing.");
		            		 // A SAP resource whose library files are missing is reported as
		            		 // connected rather than unreachable, and no probe is made.
		            		 return true;
		            	 }
		             }
		            	resetHandler = PasswordResetUtil.getReserHandlerInstance(implClass);
		            }

				if(resetHandler!=null){
						// A resource mapped to an app gateway is reported as available without
						// asking the handler to probe the device.
						if(AppGatewayMappingUtils.isResourceMappedwithGateway(rId)){
							isDeviceAvailable=true;
							return isDeviceAvailable;
						}
					isDeviceAvailable=resetHandler.isDeviceAvailable(resetMap);
					return isDeviceAvailable;
								
				}else{
					
					log.log(Level.INFO,I18NUserUtil.getMsg("java.helpdesk.HelpDeskExceptionConstants.ClassNotFound"));
					return false;
				}
		}
		catch(Exception e) {
			log.log(Level.FINEST, e.getMessage(), e);
		}
		return isDeviceAvailable;
	}	
	
public static boolean isRemoteSyncAvailable(Long accountId,boolean isAccId) throws Exception{
	
	boolean isRemoteSynAvailable =false;
	
	try{
	Long rId=0l;
	
	// isAccId picks how accountId is read: as an account whose resource is looked up, or directly
	// as a resource id.
	if(isAccId){
		rId=PMPNotificationUtils.getResourceId(accountId);
	}
	else {
		rId=accountId;	
	}
	String resType=PersistenceHandler.getOSType(rId);
	String dnsName=PersistenceHandler.getDNSName(rId);
	Properties syncProps = PersistenceHandler.getRemoteSyncDetails(rId);
	String syncType =ResourceUtils.getSyncType(resType);
	String protocol= syncProps.getProperty("PROTOCOL");
	
	// Resource types without a built-in reset plugin are reported as syncable here, before the DNS
	// name or protocol are looked at.
	if(!PasswordResetUtil.isPMPDefaultSupportedResetPluginAvailable(resType)){
		isRemoteSynAvailable = true;
		return isRemoteSynAvailable;
	}
	if((dnsName==null)||(dnsName!=null && dnsName.isEmpty())){ 	//Checking whether the dnsName is empty
		isRemoteSynAvailable = false;
		return isRemoteSynAvailable;
	}
	  	// These three sync types are treated as available before the protocol check, so a missing
	  	// PROTOCOL never rejects them.
	  	if(("as400".equals(syncType) || ("alom".equals(syncType)) || ("sap".equalsIgnoreCase(syncType)))){
	    	return true;
	    	}
	    // A null protocol means no remote connection is configured, so only Windows types and
	    // "none" may continue past this check.
	    if(protocol==null && syncType.indexOf("windows")==-1 && !"none".equals(syncType) && syncType.indexOf("as400")==-1 && !"none".equals(syncType))
	      {
	    	return false;
	      }
		// Without a gateway, Windows sync types need this server to run on Windows, and a
		// WindowsDomain resource also needs a configured protocol.
		if(AppGatewayMappingUtils.isResourceMappedwithGateway(rId)==false){
		if((syncType.indexOf("windows")!=-1) && !ClientUtil.isWindows){
	    	return false;
	    }
	    if("WindowsDomain".equalsIgnoreCase(resType) && (protocol==null) && ClientUtil.isWindows){
	    	 return false;
	    }
		}
		else
	       if("none".equals(syncType)){
	    	   return false;
	         }
		// For gateway-mapped resources the gateway's platform decides: a Windows gateway can reach
		// every type, while any other gateway can reach every type except the Windows ones.
		if(AppGatewayMappingUtils.isResourceMappedwithGateway(rId)){
		   boolean isAGWindows = AppGatewayTaskUtils.isAGWindows(AppGatewayMappingUtils.getGatewayIdMappedWithResource(rId));
		    if (isAGWindows)
		    	return true;
		    if((syncType.indexOf("windows")!=-1) && (isAGWindows==false)){
		    	return false;
		    }
		    if("WindowsDomain".equalsIgnoreCase(resType) && (protocol==null) && (isAGWindows)){
		    	 return false;
		     }
		  	isRemoteSynAvailable=true;
			return true;
		}
	    // Last fallback: the resource counts as syncable only if agentless reset supports its type
	    // and sync type.
	    if (PasswordResetUtil.isAgentLessResetSupported(resType, syncType)){ // agentLess reset supported resources
	    	isRemoteSynAvailable = true;
			return true;
	    }
	    isRemoteSynAvailable = false;
    	return isRemoteSynAvailable;
	}
	catch(Exception e){
		log.log(Level.FINEST, e.getMessage(), e);
	}
	return isRemoteSynAvailable;
}

	public static boolean isAgentRunning(Long accountId) throws Exception {
		boolean isAgent = false;
	try{		
		Long rId = PMPNotificationUtils.getResourceId(accountId);
		String syncType = PersistenceHandler.getSyncType(rId);
		// Only Windows, Windows domain and Linux resources can have an agent; every other type
		// reports false.
		if("windows".equalsIgnoreCase(syncType) || "windowsdomain".equalsIgnoreCase(syncType)  || "linux".equalsIgnoreCase(syncType)){
			String dnsName = PersistenceHandler.getDNSName(rId);
			String AgentPort = PersistenceHandler.getAgentPort(dnsName,null,rId);
			Long schTime = AgentPasswordResetHandler.getAgentScheduleTime(dnsName,rId);	
			// Either a recorded agent schedule time or a known agent port counts as a running
			// agent.
			if(schTime!=null || AgentPort!=null){
				isAgent = true;
			}
	
		}
	}
	catch(Exception e){
		log.log(Level.FINEST, e.getMessage(), e);
	}
	return isAgent;
}

	/**
	 * Returns a status word rather than a flag: "sync", "outofsync", "droppedAgent",
	 * "triggeredviaagent", or "noconnection" on any exception.
	 */
	public static String isAccountSyncViaAgent(Long accountId,String loginName,String clientIp,boolean isOneWayAgent) throws Exception{
		String isAgentSync = "sync";	
		String account="";
		String pass = "";
	try{
		DataObject accData=PersistenceHandler.getPassWordDetails(accountId);
		if(accData.containsTable("Ptrx_Account")){
			Row accDataRow=accData.getFirstRow("Ptrx_Account");
			account=(String)accDataRow.get("LOGINNAME");
		}
		if(accData.containsTable("Ptrx_PassBasedAuthen")){
			Row passRow=accData.getFirstRow("Ptrx_PassBasedAuthen");
			pass = (String)passRow.get("PASSWORD");
			pass = PasstrixCryptoUtil.decrypt(pass);
		}
		Long resourceId = PMPNotificationUtils.getResourceId(accountId);
		String dnsName = PersistenceHandler.getDNSName(resourceId);		
		if(isOneWayAgent){
			Long agentId = AgentPasswordResetHandler.getAgentIDFromResourceID(resourceId);
			boolean isDisassociated = false;
			// A resource with no agent id is treated as still associated, so a verify operation is
			// queued for it.
			if(agentId!=null){
				isDisassociated = AgentUtil.getInstance().isAgentDisassociated(agentId,null);
		    	}
				if(isDisassociated){
				isAgentSync="droppedAgent";
			}else{
			Properties props = new Properties();
			props.setProperty("Account", account);
			props.setProperty("HostName", dnsName);
			props.setProperty("LoginName", loginName);
			props.setProperty("IpAddress", clientIp);
			// A one-way agent cannot answer now; a VERIFYPASSWORD operation is queued and the
			// result reports only that it was triggered.
			PersistenceHandler.initiateAgentOperation(accountId,pass,props,"VERIFYPASSWORD",false);
			isAgentSync="triggeredviaagent";
			}
		}
		else{
		String result = PMPNotificationUtils.checkSyncViaAgent(account,dnsName,pass);
		
		// Any result other than "0" is reported as out of sync.
		if(!"0".equals(result)){
			isAgentSync = "outofsync";
		  }
		}
		
   }
	catch (Exception e)	{
		log.log(Level.FINEST, e.getMessage(), e);
		isAgentSync = "noconnection";
		}
	return isAgentSync;
	}

}
