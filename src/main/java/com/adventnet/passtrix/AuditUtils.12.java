package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.runnable.ResourceAuditJob;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AuditUtils
{
	private static Logger log = Logger.getLogger (AuditUtils.class.getName ());
	
	/**
	 * Seeds mail templates, access control templates and audit configuration from the MSP i18n
	 * file. Each table is loaded only if the database holds no rows for it, so restarts do not add
	 * duplicates.
	 */
	public static void populateMspI18NData(boolean isFirstStart) throws Exception {

		// Stored UVHValues for this file are removed before the file is read again. Failures there
		// are only logged.
		clearUVHValues("/conf/PassTrix/passtrix-data-msp-i18n.xml");
		String homeDir = PasstrixliteUtil.getSystemProperty ("server.dir");
		DataObject confData = Xml2DoConverter.transform (homeDir + File.separator + "conf"+File.separator+"PassTrix" + File.separator + "passtrix-data-msp-i18n.xml");
		DataObject data = PersistenceHandler.getObjects("Ptrx_MailTemplate", null);
		boolean isUpdate	=	false;
		
		if (!data.containsTable("Ptrx_MailTemplate") && confData != null && confData.containsTable ("Ptrx_MailTemplate")) {
			Iterator itr = confData.getRows("Ptrx_MailTemplate");
			while (itr.hasNext()) {
				Row row = (Row) itr.next();
				String message = (String) row.get("TEMPLATENAME");
				row.set("TEMPLATENAME", I18NUserUtil.getMsg(message));
				confData.updateRow (row); 
			}
			isUpdate	=	true;
		}
		
		data = PersistenceHandler.getObjects("Ptrx_AccesscontrolTemplate", null);
		if (!data.containsTable("Ptrx_AccesscontrolTemplate") && confData != null && confData.containsTable ("Ptrx_AccesscontrolTemplate")) {
			Iterator tempiter = confData.getRows("Ptrx_AccesscontrolTemplate");
			while (tempiter.hasNext()) {
				Row tempRow	=	(Row)tempiter.next();
				String message = (String)tempRow.get("MESSAGE");
				String tempName	=	(String)tempRow.get("TEMPLATENAME");
				String tempDes	=	(String)tempRow.get("TEMPLATEDESC");
				tempRow.set("TEMPLATENAME", I18NUserUtil.getMsg(tempName));
				tempRow.set("MESSAGE", I18NUserUtil.getMsg(message));
				tempRow.set("TEMPLATEDESC", I18NUserUtil.getMsg(tempDes));
				confData.updateRow(tempRow);
			}
			isUpdate	=	true;
		}
		// Matches the localized text and the raw key, so a row stored in either form counts as
		// already present and the file's rows are not localized again.
		Criteria cri	=	new Criteria(new Column("Ptrx_AuditConfiguration","OPERATION_TYPE"), I18NUtil.getMsg("java.PersistenceHandler.Resource_Added"), 0);
		cri		=	cri.or(new Criteria(new Column("Ptrx_AuditConfiguration","OPERATION_TYPE"), "java.PersistenceHandler.Resource_Added",0));
		data = PersistenceHandler.getObjects("Ptrx_AuditConfiguration",cri);
		if (!data.containsTable("Ptrx_AuditConfiguration") && confData != null && confData.containsTable ("Ptrx_AuditConfiguration")) {
			Iterator itr = confData.getRows("Ptrx_AuditConfiguration");
			while (itr.hasNext()) {
				Row row = (Row) itr.next();
				String message = (String) row.get("OPERATION_TYPE");
				row.set("OPERATION_TYPE", I18NUtil.getMsg(message));
				confData.updateRow (row); 
			}
			isUpdate	=	true;
		}
		String migrationStatus	=	PersistenceHandler.getMigrationStatus();
		// data still holds the Ptrx_AuditConfiguration lookup from above, so MSP org details are
		// updated only on a first start where no Resource_Added row was stored. The migration flag
		// is reset to "false" whenever either condition holds.
		if (( (!data.containsTable("Ptrx_AuditConfiguration") && confData != null && isFirstStart) || "true".equals(migrationStatus))) {
			if (!data.containsTable("Ptrx_AuditConfiguration") && confData != null && isFirstStart) {
				OrganizationUtil.getInstance().updateMSPOrgDetails();
			}
			PersistenceHandler.setMigrationStatus("false");
		}
		if (isUpdate) {
			// The whole transformed file is added in one call, covering every table it holds, and
			// only when at least one table was localized above.
			DataAccess.add(confData);
		}
	}
	
	public static void populateOrgData() throws Exception {
		 String homeDir = PasstrixliteUtil.getSystemProperty ("server.dir");
         String filePath = File.separator + "conf"+File.separator+"PassTrix" + File.separator + "passtrix-data-org.xml";
         boolean isUpdate = false;
         
         clearUVHValues("/conf/PassTrix/passtrix-data-org.xml");
         
         DataObject confData = Xml2DoConverter.transform (homeDir + filePath);
   
         DataObject data = PersistenceHandler.getObjects("AaaPasswordRule", null);
         // Rule names are localized only when the file has both AaaPasswordRule and
         // Ptrx_PasswordRule and the database has no password rule yet.
         if (!data.containsTable("AaaPasswordRule") && confData.containsTable("AaaPasswordRule") && confData.containsTable ("Ptrx_PasswordRule")) {
             Iterator itr = confData.getRows("Ptrx_PasswordRule");
             while (itr.hasNext()) {
                 Row row = (Row) itr.next();
                 String message = (String) row.get("PASSWDRULENAME");
                 row.set("PASSWDRULENAME", I18NUserUtil.getMsg(message));
                 confData.updateRow (row);
         }
         isUpdate   =   true;
         }
         Long orgRootNode = MSPUtil.getRootNodeIdForOrg(); 
         // MSP criteria are skipped, so the check spans all orgs. The group counts as present only
         // if its GROUPID equals the org root node id.
         data = PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_ResourceGroup",new Criteria(new Column("Ptrx_ResourceGroup","GROUPID"), orgRootNode, 0));   
          if (!data.containsTable("Ptrx_ResourceGroup") && confData != null && confData.containsTable ("Ptrx_ResourceGroup")) {
             Iterator itr = confData.getRows("Ptrx_ResourceGroup");
             while (itr.hasNext()) {
                 Row row = (Row) itr.next();
                 String name = (String) row.get("GROUPNAME");
                 row.set("GROUPNAME", I18NUserUtil.getMsg(name));
                 row.set("GROUPDESC", orgRootNode);
                 confData.updateRow (row);
             }
            isUpdate   =   true;
         }
         if (isUpdate) {
             DataAccess.add(confData);
             // The root node id is recorded only when rows were added, keeping it paired with the
             // stored group.
             MSPUtil.updateOrgRootNodeId(orgRootNode);
         }
	}

	
	/**
	 * Does nothing when no ConfFile row matches the path. A failed delete is logged at INFO and
	 * not rethrown.
	 */
	public static void clearUVHValues(String filePathUrl) {
		Long fileId = getConfFileId(filePathUrl);
		if(fileId != null) {
			Criteria criteria = new Criteria(new Column("UVHValues","FILEID"), fileId, 0);
			try {
				DataAccess.delete(criteria);
				log.info(" UVHValues CLEARED for " + filePathUrl);
			} catch (Exception e) {
				log.log(Level.INFO, e.getMessage(), e);
			}
		}
	}
	/**
	 * Returns the FILEID of the first matching ConfFile row, or null when nothing matches or the
	 * lookup throws.
	 */
	public static Long getConfFileId(String filePathUrl) {
		Long fileId = null;
		try {
			Criteria criteria = new Criteria(new Column("ConfFile","URL"), filePathUrl, 11);
		
			DataObject obj = DataAccess.get("ConfFile", criteria);
			if (obj != null && obj.containsTable("ConfFile")) {
				Row confRow = obj.getFirstRow("ConfFile");
				fileId = (Long) confRow.get("FILEID");
			}
		} catch (Exception e) {
			log.log(Level.INFO, e.getMessage(), e);
		}
		return fileId;
	}
	
	
	
	/**
	 * True if a login row exists for USER_ID 1 or 2. One of the two is enough.
	 */
	public static boolean isDefaultUserExists() throws Exception{
		boolean isExists	=	false;
		Criteria criteria	=	new Criteria(new Column("AaaUser", "USER_ID"), "1", 0);
		criteria			=	criteria.or(new Criteria(new Column("AaaUser", "USER_ID"), "2", 0));
		DataObject dataObj	=	PersistenceHandler.getObjects("AaaLogin", criteria);
		if(dataObj.containsTable("AaaLogin")){
			isExists	=	true;
		}
		return isExists;
	}
	
	/**
	 * Falls back to "System" when no NOTIFYSCHEDULE row exists or the query fails. With several
	 * rows, the last one read wins.
	 */
	public static String getNotifyScheduleCreatedBy() throws Exception {
		String userName	=	"System";
		try {
			SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_Configuration"));
			Column column = new Column("Ptrx_Configuration","*");
			queryImpl.addSelectColumn(column);
			Criteria criteria = null;
			criteria = new Criteria(new Column("Ptrx_Configuration","CONFKEY"), "NOTIFYSCHEDULE", 0);
			queryImpl.setCriteria(criteria);
			DataObject obj = PersistenceHandler.persistence.get(queryImpl);
			Iterator iterator = obj.getRows("Ptrx_Configuration");
			while(iterator.hasNext()) {
				Row row = (Row) iterator.next();
				userName	=	(String) row.get("CONFVALUE");
			}
		}
		catch (Exception ex) {
			log.log(Level.FINEST, ex.getMessage(), ex);
		}
		return userName;
	}
	
	/**
	 * Adds or removes column index 111 ("Scope") in the ACViewUserList column configuration.
	 * Adding happens only if the column is absent and removing only if it is present, so repeated
	 * calls leave one copy at most.
	 */
	public static void setScopeColumnVisible(boolean bool) throws Exception {
    	Table baseTable 	= new Table("ViewConfiguration");
		SelectQuery query 	= new SelectQueryImpl(baseTable);
		Column col 			= new Column("ViewConfiguration","*");
		query.addSelectColumn(col);

		String[] vName	= {"VIEWNAME_NO"};
		String[] name	= {"NAME"};

		Column col3		= new Column("ACTableViewConfig", "*");
		query.addSelectColumn(col3);
		query.addJoin(new Join("ViewConfiguration","ACTableViewConfig", vName, name, 2));

		String[] configname	= {"CONFIGNAME"};
		String[] columnconfiglist	= {"COLUMNCONFIGLIST"};

		Column col2	= new Column("ACColumnConfiguration","*");
		query.addSelectColumn(col2);
		query.addJoin(new Join("ACTableViewConfig","ACColumnConfiguration", columnconfiglist,configname,2));



		Column col1				= new Column("ViewConfiguration","VIEWNAME");
		Criteria crit 			= new Criteria(col1, "ACViewUserList", 0);

		Criteria crit1 			= new Criteria(new Column("ACColumnConfiguration", "COLUMNINDEX"), new Integer(111), 0);
		query.setCriteria(crit);
		DataObject dataObj		= PersistenceHandler.persistence.get(query);
		Row row					= dataObj.getRow("ACColumnConfiguration", crit1);
		// The new column joins the configuration of the first ACColumnConfiguration row found for
		// the view. With no such row this is null.
		Long cfgName			= (Long)dataObj.getFirstValue("ACColumnConfiguration", "CONFIGNAME");
		if(bool) {
			if(row == null) {
				row        = new Row("ACColumnConfiguration");
				row.set("CONFIGNAME",cfgName);
				row.set("COLUMNINDEX",new Integer(111));
				row.set("COLUMNALIAS", "Scope");
				row.set("DISPLAYNAME", "Scope");
				row.set("VISIBLE", Boolean.TRUE);
				row.set("SORTENABLED", Boolean.FALSE);
				row.set("SEARCHENABLED", Boolean.FALSE);
				row.set("MENUID", "AuditScopeMenu");
				String payLoad  = "{\"tableCellView\":\"App.AuditScopeView\"}";
				row.set("ISEXPORTABLE", false);
				row.set("PROPERTIES",payLoad);
				dataObj.addRow(row);
			}
		} else {
			if(row != null) {
				dataObj.deleteRow(row);
			}
		}
		// The update runs even when nothing was added or removed.
		PersistenceHandler.update(dataObj);
	}
	
	public static void auditConfigChanges(String auditType, String[] audit, String[] notify, String[] snmptrapNotify,String[] syslogNotify, 
	                                                                    String[] purge, String loginUser, String ipAddress) throws Exception {
	    // Replicates to every organization only when MSP is on, an org is bound to this thread and
	    // replication of the setting is enabled. Otherwise only the current org is audited.
	    if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread() && Replication.isAuditOperationTypeSettingReplicateEnabled()) {
	        OrganizationUtil.doThisForAllOrg(varArgs -> {
	            auditConfigChangesForOrg(auditType, audit, notify, snmptrapNotify, syslogNotify, purge, loginUser, ipAddress);
	            return null;
	        });
	    } else {
	        auditConfigChangesForOrg(auditType, audit, notify, snmptrapNotify, syslogNotify, purge, loginUser, ipAddress);
	    }
	}
	
	/**
	 * For each operation type of auditType, compares the stored status of each channel (AUDIT,
	 * EMAIL, SNMPTRAP, SYSLOG, PURGE) with the submitted list and writes one audit entry per
	 * change. A null array means no entry for that channel was checked, so every channel that is
	 * currently enabled is recorded as disabled.
	 */
	public static void auditConfigChangesForOrg(String auditType, String[] audit, String[] notify, String[] snmptrapNotify,
                                    String[] syslogNotify, String[] purge, String loginUser, String ipAddress) throws Exception{
		 ArrayList operationTypeList	=	getOperationType(auditType);
		 
		 ArrayList<String> auditNotifyList	=	getConvertedAuditList(audit);
		 ArrayList<String> emailNotifyList	=	getConvertedAuditList(notify);
		 ArrayList<String> snmpNotifyList	=	getConvertedAuditList(snmptrapNotify);
		 ArrayList<String> syslogNotifyList	=	getConvertedAuditList(syslogNotify);
		 ArrayList<String> purgeList		=	getConvertedAuditList(purge);
		 
		 // Each operation type is checked across all five channels before the next one, so entries
		 // come out grouped by operation type.
		 for(int i=0;i<operationTypeList.size();i++) { 	
			 String operationType	=	 (String)operationTypeList.get(i);
			 boolean auditStatus = getAuditStatus(operationType, auditType, "AUDIT");
			 boolean emailAuditStatus = getAuditStatus(operationType, auditType, "EMAIL");
			 boolean snmpTrapAuditStatus = getAuditStatus(operationType, auditType, "SNMPTRAP");
			 boolean syslogAuditStatus = getAuditStatus(operationType, auditType, "SYSLOG");
			 boolean purgeAuditStatus = getAuditStatus(operationType, auditType, "PURGE");
			 String reason = "";
			 if(audit!=null){
				// Lists are matched against the lower-cased operation type, so entries that are
				// not lower case never match and read as "not selected".
				if(!auditStatus && auditNotifyList.contains(operationType.toLowerCase())) {
					 reason	=	I18NUserUtil.getMsg("java.AuditUtils.__has_been_enabled", operationType,I18NUserUtil.getMsg(".index.Audit"));
				} else if(auditStatus && !auditNotifyList.contains(operationType.toLowerCase())) {
					reason = I18NUserUtil.getMsg("java.AuditUtils.__has_been_disabled", operationType,I18NUserUtil.getMsg(".index.Audit"));
				}
				// An empty reason means the stored and submitted states agree, so nothing is
				// audited for this channel.
				if(!"".equals(reason)) {
					PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.auditConfigurationModified, reason);
				}
			}
			else if(auditStatus){
				reason = I18NUserUtil.getMsg("java.AuditUtils.__has_been_disabled", operationType,I18NUserUtil.getMsg(".index.Audit"));
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.auditConfigurationModified, reason);
			}
			if(notify != null)
			{
				reason	=	"";
				if(!emailAuditStatus && emailNotifyList.contains(operationType.toLowerCase())) {
					 reason	=	I18NUserUtil.getMsg("java.AuditUtils.__has_been_enabled", operationType,I18NUserUtil.getMsg("java.ReportUtil.Email_Notification"));
				} else if(emailAuditStatus && !emailNotifyList.contains(operationType.toLowerCase())) {
					reason = I18NUserUtil.getMsg("java.AuditUtils.__has_been_disabled", operationType,I18NUserUtil.getMsg("java.ReportUtil.Email_Notification"));
				}
				if(!"".equals(reason)) {
					PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.auditConfigurationModified, reason);
				}
			}
			else if(emailAuditStatus){
				reason = I18NUserUtil.getMsg("java.AuditUtils.__has_been_disabled", operationType,I18NUserUtil.getMsg("java.ReportUtil.Email_Notification"));
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.auditConfigurationModified, reason);
			}
			 if(snmptrapNotify != null)
				{
					reason	=	"";
					if(!snmpTrapAuditStatus && snmpNotifyList.contains(operationType.toLowerCase())) {
						 reason	=	I18NUserUtil.getMsg("java.AuditUtils.__has_been_enabled", operationType,I18NUserUtil.getMsg("java.AuditUtils.SNMP_Trap"));
					} else if(snmpTrapAuditStatus && !snmpNotifyList.contains(operationType.toLowerCase())) {
						reason = I18NUserUtil.getMsg("java.AuditUtils.__has_been_disabled", operationType,I18NUserUtil.getMsg("java.AuditUtils.SNMP_Trap"));
					}
					if(!"".equals(reason)) {
						PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.auditConfigurationModified, reason);
					}
				}
				else if(snmpTrapAuditStatus){
					reason = I18NUserUtil.getMsg("java.AuditUtils.__has_been_disabled", operationType,I18NUserUtil.getMsg("java.AuditUtils.SNMP_Trap"));
					PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.auditConfigurationModified, reason);
				}
			 // Syslog changes are recorded only while syslog is configured, in both branches, so
			 // toggles made without a syslog target leave no audit entry.
			 if(syslogNotify != null && EventLoggingUtils.isSyslogConfigured()) {
				reason	=	"";
				if(!syslogAuditStatus && syslogNotifyList.contains(operationType.toLowerCase())) {
					 reason	=	I18NUserUtil.getMsg("java.AuditUtils.__has_been_enabled", operationType,I18NUserUtil.getMsg("java.AuditUtils.Syslog_Message"));
				} else if(syslogAuditStatus && !syslogNotifyList.contains(operationType.toLowerCase())) {
					reason = I18NUserUtil.getMsg("java.AuditUtils.__has_been_disabled", operationType,I18NUserUtil.getMsg("java.AuditUtils.Syslog_Message"));
				}
				if(!"".equals(reason)) {
					PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.auditConfigurationModified, reason);
				}
			}
			else if(syslogAuditStatus && EventLoggingUtils.isSyslogConfigured()){
				reason = I18NUserUtil.getMsg("java.AuditUtils.__has_been_disabled", operationType,I18NUserUtil.getMsg("java.AuditUtils.Syslog_Message"));
				PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.auditConfigurationModified, reason);
			}
			 if(purge != null)
				{
					reason	=	"";
					if(!purgeAuditStatus && purgeList.contains(operationType.toLowerCase())) {
						 reason	=	I18NUserUtil.getMsg("java.AuditUtils.__has_been_enabled", operationType,I18NUserUtil.getMsg("purgeaudit.operation"));
					} else if(purgeAuditStatus && !purgeList.contains(operationType.toLowerCase())) {
						reason = I18NUserUtil.getMsg("java.AuditUtils.__has_been_disabled", operationType,I18NUserUtil.getMsg("purgeaudit.operation"));
					}
					if(!"".equals(reason)) {
						PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.auditConfigurationModified, reason);
					}
				}
				else if(purgeAuditStatus){
					reason = I18NUserUtil.getMsg("java.AuditUtils.__has_been_disabled", operationType,I18NUserUtil.getMsg("purgeaudit.operation"));
					PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), loginUser, ipAddress, AuditConstants.auditConfigurationModified, reason);
				}
		 }// ends of for loop
	} // ends of method
	
	/**
	 * Same as the full overload with no account name.
	 */
	public static void populateAudit(String sysName, String userName, String loginUser, String ipAddress, String type, String reason, boolean addAuditNow, String auditType) throws Exception
        {
    		populateAudit(sysName, userName, loginUser, ipAddress, type, reason, addAuditNow, auditType, null);
        }

	public static void populateAudit(String sysName, String userName, String loginUser, String ipAddress, String type, String reason, boolean addAuditNow, String auditType, String acctName) throws Exception
	{
		// When true, the entry is written on this thread. Otherwise the same values are handed to
		// a ResourceAuditJob posted through the threads API.
		if (addAuditNow)
		{
            PersistenceHandler.resourceAudit(sysName,acctName, loginUser, ipAddress, type, reason,userName);
		}
		else
		{
			PMPJSON jsonProperties = new PMPJSON();
			jsonProperties.put("RESOURCE_NAME", sysName);
			jsonProperties.put("SHARED_USER_NAME", userName);
			// The field names cross over. userName goes to SHARED_USER_NAME and acctName goes to
			// USER_NAME, matching the argument order of resourceAudit above.
			jsonProperties.put("USER_NAME", acctName);
			jsonProperties.put("LOGIN_USER_ID",loginUser);
			jsonProperties.put("IPADDRESS",ipAddress);
			jsonProperties.put("TYPE", type);
			jsonProperties.put("REASON", reason);
			ResourceAuditJob resourceAuditJob = new ResourceAuditJob(jsonProperties);
	    	PasstrixAPIFactory.getThreadsApi().postNewJob(resourceAuditJob, 5L);
		}
	}
	
	 /**
	  * Returns 0 when no session row matches. If several match, the last row read wins.
	  */
	 public static Long getAccIdFromSessionId(Long sessionId) throws Exception
	    {
	         Long accId = new Long(0l);
	         Table t = new Table("AaaAccSession");
	         SelectQuery sq = new SelectQueryImpl(t);
	         Column c = new Column("AaaAccSession","ACCOUNT_ID");
	         sq.addSelectColumn(c);
	         c = new Column("AaaAccSession","SESSION_ID");
	         sq.addSelectColumn(c);
	         Criteria cr = new Criteria(c,sessionId,0);
	         sq.setCriteria(cr);
	         DataObject dob = PersistenceHandler.persistence.get(sq);
	         Iterator it = dob.getRows("AaaAccSession");
	         while(it.hasNext())
	         {
	                 Row rw = (Row)it.next();
	                 accId = (Long)rw.get("ACCOUNT_ID");
	         }
	         return accId;
	    }
}
