package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.client.PassTrixFilter;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.SortUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.runnable.SnmpTrapJob;
import com.adventnet.passtrix.runnable.SysLogMessageJob;
import com.adventnet.passtrix.server.util.ServerUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPOfflineUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Audit helpers: writing the audit rows for a password export, and listing the operation types
 * offered per audit type and category.
 */
public class AuditUtils {

    private static Logger log = Logger.getLogger(AuditUtils.class.getName());
    /**
     * Used in getAuditOperationType: when the edition is RAM-only, it becomes a filter on the
     * operation types, and otherwise its entries are removed from the result.
     */
    public static final ArrayList<String> AMP_OPERATION_TYPES = new ArrayList<>();


    /**
     * Writes one audit row per exported account and posts Syslog and SNMP trap jobs. Any exception
     * is logged at FINEST and swallowed, so callers never see a failure despite the throws clause.
     */
    public static void auditExportGroupPasswords(Hashtable auditHash,String loginUser,String ipAddress,String reason,
            Long userId)  throws Exception {
        DataObject auditDO = null;
        try{
        	// All three switches are read for passwordRetrieved, even for rows later recorded as
        	// fileRetrieved.
        	boolean isAuditAllowed = getAuditStatus(AuditConstants.passwordRetrieved, "ResourceAudit", false);
        	boolean isSyslogAllowed = getAuditStatus(AuditConstants.passwordRetrieved, "ResourceAudit", "SYSLOG");
        	boolean isSnmpTrapAllowed = getAuditStatus(AuditConstants.passwordRetrieved, "ResourceAudit", "SNMPTRAP");
        	String operatedBy = PMPUtils.getUserAuditName(userId);
        	// Taken once, so every row and job of this export shares the same timestamp.
        	Long currentTime = System.currentTimeMillis();

        	boolean isExportPassword = PMPOfflineUtils.isXLSPasswordsEnabled(userId);


        	String sessionSSO = PassTrixFilter.sessionIDSSOFromCookie.get();
        	Long sessionIdFromSSO = getSessionIdFromSSO(sessionSSO);
        	
        	// Each entry uses two keys, so 6 keys give 3 entries. With an odd count the last key
        	// is ignored, and indexes must run from 0 without gaps.
        	int auditHashSize=(int)auditHash.size();
        	// A blank reason, or one equal to the localized NA text, leaves only the "exported"
        	// message. Otherwise the reason is appended to it.
        	if(reason!=null && !"".equals(reason) && !I18NUserUtil.getMsg("java.AddAccountAction.NA").equals(reason))  {
        		reason = I18NUserUtil.getMsg("java.AuditUtils.Passwords_were_Exported")+". "+I18NUserUtil.getMsg("java.ProcessUtil.Reason__resultStr", reason);
        	}
        	else{
        		reason = I18NUserUtil.getMsg("java.AuditUtils.Passwords_were_Exported");
        	}
        	// Rows are built when any channel is on, but only when the user has XLS password
        	// export enabled.
        	if((isAuditAllowed || isSyslogAllowed || isSnmpTrapAllowed) && isExportPassword) {
        		auditDO = PersistenceHandler.getNewDO();
        		// each exported entry holds a RESOURCE_NAME<i> and an ACCOUNT_NAME<i> key
        		for(int i = 0; i < auditHashSize/2;i++){

        			// A missing key yields null, which is stored as RESOURCENAME and skips both id
        			// lookups.
        			String KEY1 = "RESOURCE_NAME"+i;
        			String KEY2 = "ACCOUNT_NAME"+i;

        			String sysName = (String)auditHash.get(KEY1);
        			String accountName = (String)auditHash.get(KEY2);

        			String auditTableName = MSPUtil.getAuditTableName();
        			Row audit = new Row(auditTableName);
        			audit.set("RESOURCENAME",sysName);

        			// Ids default to 0 so that failed or skipped lookups still give a non-null
        			// value for the row.
        			Long resourceId = new Long(0);
        			Long accountId = new Long(0);

        			if((sysName != null) && (!"N/A".equals(sysName))){
        				resourceId = PersistenceHandler.getResourceId(sysName,null);
        			}
        			// The account is looked up only under a resolved, non-zero resource, because
        			// account names are resolved per resource.
        			if((accountName != null) && (!"N/A".equals(accountName)) && ((resourceId != null) && (resourceId!=0))){
        				accountId = PersistenceHandler.getAccountId(resourceId,accountName);

        			}
        			if(accountId == null){
        				accountId = new Long(0);
        			}
        			if(resourceId == null){
        				resourceId = new Long(0);
        			}
        			// Runs even when accountId is 0.
        			Long passwdId = PersistenceHandler.getPasswordId(accountId);
        			String osType = PersistenceHandler.getOSType(sysName);
        			// Certificate OS types are audited as a file retrieval rather than a password
        			// retrieval.
        			String opType = ResourceUtils.isCertificateType(osType) ? AuditConstants.fileRetrieved : AuditConstants.passwordRetrieved;
        			boolean isHelpDesk = HelpDeskUtil.isExportPasswordHelpDeskAllowed(userId, accountId);
        			// Entries that fail the access check, or that go through help desk export, get
        			// no row and no Syslog or SNMP job.
        			if(AccessControlUtils.isChangePasswordAllowed(passwdId.longValue(),userId.longValue())==AccessControlUtils.AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber && !isHelpDesk) {
        				audit.set("LOGINNAME",accountName);
        				audit.set("USERNAME","N/A");
        				audit.set("NAME","N/A");
        				audit.set("LUSER",loginUser);
        				audit.set("OPERATEDBY",operatedBy);
        				audit.set("LASTACCESSEDTIME",new Timestamp(currentTime.longValue()));
        				audit.set("IPADDRESS",ipAddress);
        				audit.set("OPERATIONTYPE",getAuditOperationTypeId(opType));
        				audit.set("REASON",reason);
        				audit.set("OSTYPE",osType);
        				audit.set("RESOURCEID",resourceId);
        				audit.set("ACCOUNTID",accountId);
        				audit.set("SESSION_ID", sessionIdFromSSO);

        				// On a read-only server, the id is resolved from the server name instead.
        				// SERVER_ID stays unset unless the id is positive.
        				String serverName = ClientUtil.getServerName();
        				long serverId = ServerUtil.getServerId();
        				if(ClientUtil.isROServer()) {
        					serverId = ServerUtil.getServerId(serverName);
        				}
        				if(serverId > 0){
        					audit.set("SERVER_ID",Long.valueOf(serverId));
        				}

        				// The parent task link is set only when both thread-local values exist. A
        				// non-numeric value throws, and the outer catch then drops the whole
        				// batch.
        				if((PMPThreadLocal.getCustomVariablesElement("TASKAUDITID") != null) && (PMPThreadLocal.getCustomVariablesElement("TASKAUDITTABLEID") != null)){
        					audit.set("PARENT_AUDIT_ID",Long.valueOf(Long.parseLong(PMPThreadLocal.getCustomVariablesElement("TASKAUDITID"))));
        					audit.set("PARENT_AUDIT_TABLE_ID",Long.valueOf(Long.parseLong(PMPThreadLocal.getCustomVariablesElement("TASKAUDITTABLEID"))));
        				}
        				auditDO.addRow(audit);
        				// Jobs are posted per entry before anything is persisted, so they can go
        				// out even if a later entry fails and no rows get written.
        				if(EventLoggingUtils.isSyslogConfigured() && isSyslogAllowed){
        				  PMPJSON jobProps = new PMPJSON();
        				  jobProps.put("OPERATION_TYPE",opType);
        				  jobProps.put("OPERATED_USER",operatedBy);
        				  jobProps.put("OPERATED_TIME",new Timestamp(currentTime.longValue()).toString());
        				  jobProps.put("IPADDRESS",ipAddress);
        				  jobProps.put("RESOURCE_NAME",sysName);
        				  jobProps.put("ACCOUNT_NAME",accountName);
        				  jobProps.put("REASON",reason);
        				  jobProps.putArrayList("AUDIT_USER_NAME_LIST", new ArrayList<String>(Arrays.asList(I18NUserUtil.getMsg("java.AddAccountAction.NA"))));
        				  jobProps.put("AUDIT_TYPE","ResourceAudit");
        				  SysLogMessageJob newSysLogJob = new SysLogMessageJob(jobProps);
        				  PasstrixAPIFactory.getThreadsApi().postNewJob(newSysLogJob, 1L);
        				}
        				if(EventLoggingUtils.isSNMPTrapConfigured() && isSnmpTrapAllowed){
        				  PMPJSON jobProps = new PMPJSON();
        				  jobProps.put("OPERATION_TYPE",opType);
        				  jobProps.put("OPERATED_USER",operatedBy);
        				  jobProps.put("OPERATED_TIME",new Timestamp(currentTime.longValue()).toString());
        				  jobProps.put("IPADDRESS",ipAddress);
        				  jobProps.put("RESOURCE_NAME",sysName);
        				  jobProps.put("ACCOUNT_NAME",accountName);
        				  jobProps.put("REASON",reason);
         				  jobProps.putArrayList("AUDIT_USER_NAME_LIST", new ArrayList<String>(Arrays.asList(I18NUserUtil.getMsg("java.AddAccountAction.NA"))));
        				  jobProps.put("AUDIT_TYPE","ResourceAudit");
        				  SnmpTrapJob newSnmpJob = new SnmpTrapJob(jobProps);
        				  PasstrixAPIFactory.getThreadsApi().postNewJob(newSnmpJob, 1L);
        				}
        			}
        		}
        		// Rows collected only for Syslog or SNMP are discarded here unless auditing itself
        		// is enabled.
        		if(isAuditAllowed) {
        			PasstrixliteUtil.getROPersistenceBean().update(auditDO);
        		}
        	}
        }
        catch(Exception ex){
        	// Because the update comes after the loop, any failure means no rows from this export
        	// are stored.
        	log.log(Level.FINEST,ex.getMessage(),ex);
        }
    }

    /**
     * Returns operation types of auditType, narrowed by category, as a map from base name to the
     * label in the user's language. A category matching no branch applies no category filter.
     */
    public static HashMap<String, String> getAuditOperationType(String auditType, String category, String userName) throws Exception {
        String langId = I18NUtil.getLanguageId(userName);
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_LanguageMapping"));
        Column selColumn = new Column("Ptrx_LanguageMapping","*");
        query.addSelectColumn(selColumn);
        // Joined rows pair a language mapping whose BASELANGUAGE equals the configuration's
        // OPERATION_TYPE.
        Criteria crit = new Criteria(new Column("Ptrx_AuditConfiguration","AUDIT_TYPE"),auditType,0);
        Join join = new Join("Ptrx_LanguageMapping","Ptrx_AuditConfiguration",new String[]{"BASELANGUAGE"},new String[]{"OPERATION_TYPE"},2);
        query.addJoin(join);
        String[] otString = new String[AMP_OPERATION_TYPES.size()];
        otString = AMP_OPERATION_TYPES.toArray(otString);
        // The "Account" branch for CiemAudit further down is reached only because this one
        // excludes CiemAudit.
        if ("Account".equals(category) && !"CiemAudit".equals(auditType)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Account",12));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Password",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Key",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Database",13));
            crit =crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"JDBC Properties",13));
        } else if("Password".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Password",12));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"License",12));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"File",12));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Key",12));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Certificate",12));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Database",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"JDBC Properties",13));
        }
        else if("Resource".equals(category)){
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Resource",12));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Resource Group",13));
            crit =crit.or(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Database",12));
            crit =crit.or(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"JDBC Properties",12));
        }
        else if("ResourceGroup".equals(category)){
        	crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Resource Group",12));
        }
        else if("Connection".equals(category)){
        	crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Connection",12));
        	crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Connection Group",13));
        }
        else if("Session".equals(category)){
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Session",12));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Command Executed",0));
        } 
        else if("ConnectionGroup".equals(category)){
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Connection Group",12));
        }
        else if("General".equals(category) && "ResourceAudit".equals(auditType)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Account",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Resource",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"License",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Password",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Session",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Key",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Certificate",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"File",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Connection",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Connection Group",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Database",13));
            crit =crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"JDBC Properties",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Command Executed",1));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"*HTTPS Gateway*",2));
        }
        else if("User".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"User",12));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"User Group",13));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Password",12));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Ownership",12));
            crit = crit.and(new Criteria(new Column("Ptrx_AuditConfiguration","AUDIT_TYPE"),"UserAudit",0));
        }
        else if("UserGroup".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"User Group",12));
        }
        else if ("UserAudit".equals(auditType) && "Organization".equals(category)) {
            crit=crit.and(new Criteria(new Column("Ptrx_AuditConfiguration","ISMSPAUDITTYPE"),Boolean.valueOf(true),0));
        }
        else if ("UserAudit".equals(auditType) && "General".equals(category)) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"User",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Password",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Role",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Ownership",13));
            crit = crit.and(new Criteria(new Column("Ptrx_AuditConfiguration","ISMSPAUDITTYPE"),Boolean.valueOf(false),0));
        }
        else if("Role".equals(category)){
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Role",12));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"User",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"User Group",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Password",13));
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Ownership",13));
            crit = crit.and(new Criteria(new Column("Ptrx_AuditConfiguration","AUDIT_TYPE"),"UserAudit",0));
        }
        else if("Account".equals(category) && "CiemAudit".equals(auditType)){
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Account",12));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Cloud",12));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"On-Demand",12));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Permissions Viewed",12));
            crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"Unmanaged",12));
        }
        else if("email".equals(category)){
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"email",12));
        }
        else if("remediation".equals(category) && "CiemAudit".equals(auditType)){
			crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"remediat",12));
			crit = crit.or(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),"revert",12));
        }
        // On RAM-only editions, only labels in AMP_OPERATION_TYPES are kept.
        if(FeatureEditionMapper.isRAMOnly()) {
            crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","TRANSLATEDLANGUAGE"),otString,8));
        }
        // Applied again after the category filters, so that rows let in through an or() branch
        // above still belong to auditType.
        crit = crit.and(new Criteria(new Column("Ptrx_AuditConfiguration","AUDIT_TYPE"),auditType,0));
        // Filters and keys use the rows with LANGUAGEID "1". Each of these is translated
        // separately below under the user's langId.
        crit = crit.and(new Criteria(new Column("Ptrx_LanguageMapping","LANGUAGEID"),"1",0));
        query.setCriteria(crit);
        DataObject auditDO = PersistenceHandler.persistence.get(query);
        Iterator<?> it = (Iterator<?>)auditDO.getRows("Ptrx_LanguageMapping");
        HashMap<String, String> auditMap = new HashMap<String, String>();
        while(it.hasNext()){
            Row rw = (Row)it.next();
            String operationType = (String)rw.get("BASELANGUAGE");
            String translatedType = operationType;
            // One extra query per operation type. When no row exists for langId, the base name is
            // kept as the label.
            Criteria cr = new Criteria(new Column("Ptrx_LanguageMapping","BASELANGUAGE"),operationType,0);
            cr = cr.and(new Column("Ptrx_LanguageMapping","LANGUAGEID"),langId,0);
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_LanguageMapping", cr);
            if(dataObj.containsTable("Ptrx_LanguageMapping")) {
                Row row = dataObj.getFirstRow("Ptrx_LanguageMapping");
                translatedType = (String)row.get("TRANSLATEDLANGUAGE");
            }
            auditMap.put(operationType, translatedType);
        }
        // Operation types of PAM features are hidden on editions without PAM.
        if(!FeatureEditionMapper.isPAM()){
        	ArrayList<String> pamAuditConstants = getPamAuditConstants();
        	for(String pamAudit : pamAuditConstants){
        		auditMap.remove(pamAudit);
        	}
        }
        // AMP operation types appear only on RAM-only editions.
        if(!FeatureEditionMapper.isRAMOnly()){
        	ArrayList<String> getAmpAuditConstants =  getAmpAuditConstants();
        	for(String ampAudit : getAmpAuditConstants){
        		auditMap.remove(ampAudit);
        	}
        }
        // Reordered by the translated labels, because those are what the user sees.
        auditMap = SortUtil.sortHashMapByValues(auditMap);
        return auditMap;
    }

}
