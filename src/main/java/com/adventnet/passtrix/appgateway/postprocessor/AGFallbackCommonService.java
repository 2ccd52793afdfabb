/*
 * Records, in the product's database and in the job trackers, the outcome of password reset,
 * password verification and account discovery tasks that an application gateway ran. Each public
 * method takes the task's JSON input and resolves the account and resource names from the account
 * id. It writes a resource audit row that names the gateway, then updates either the password
 * history (reset outcomes, through updatePasswordHistoryTable) or the account's sync status
 * (verify outcomes, through updateSyncStatus). Afterwards it reports the account's result to the
 * scheduled, bulk or discovery job that started the task, when there is one. Instance methods are
 * synchronized, so calls on one service object run one at a time. Reset and verify methods rethrow
 * failures as unchecked exceptions, while the JIT delegation, access-control mail and discovery
 * helpers log failures and return.
 */
package com.adventnet.passtrix.appgateway.postprocessor;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AccessControlUtils;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.MailTemplate.utils.MailTemplateDetails;
import com.adventnet.passtrix.MailTemplateUtils;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.probe.AppGatewayServerUtils;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.logging.Logger;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.ScheduleAccountDiscoveryFallbackDaemon;
import com.adventnet.passtrix.fw.thread.daemon.impl.reset.fallback.ScheduleResetFallbackHandler;
import com.adventnet.passtrix.fw.thread.daemon.impl.verify.fallback.ScheduleVerifyFallbackHandler;
import com.adventnet.passtrix.integrations.IntegrationPasswordResetHandler;
import com.adventnet.passtrix.pam.PAMConnector;
import com.adventnet.passtrix.pki.PKIDataProcessor;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.runnable.SendMailJob;
import com.adventnet.passtrix.tasks.GroupAccountDiscoveryDetails;
import com.adventnet.passtrix.tasks.PasswordActionNotify;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.ListenerUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.appgateway.cli.components.probe.AgServerAPI;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.logging.Level;

import org.json.JSONObject;

public class AGFallbackCommonService
{
    private static final Logger LOGGER = Logger.getLogger(AGFallbackCommonService.class.getName());
    /**
     * Placeholder text passed in the same argument slot to the password change, password history
     * and password-action notify calls.
     */
    private static final String NOTAPPLICABLE = "N/A";
    /**
     * Replaces the pending history row identified by passwdHistoryId with a final one and returns
     * the new row's PASSWDID. When no row with that id exists, the fetched object lacks the table,
     * nothing is written, and null is returned. The value given as oldPassword is stored with the
     * new row together with status. The success path passes the old password here, while both
     * failure paths pass the new password. The new row is tied to auditDO, so the caller must
     * create the audit row first.
     */
    public synchronized Long updatePasswordHistoryTable( DataObject auditDO, String oldPassword, Long passwdHistoryId, String accountName, Long resourceId, Long accountId, String loginUser, String ipAddress, Long status ) throws Exception
    {
        Long pwdHistoryId = null;
        final Criteria criteria = new Criteria( Column.getColumn( "Ptrx_PasswordHistory", "PASSWDID" ), passwdHistoryId, 0 );
        DataObject pwdHisDataObj = PersistenceHandler.getObjects( "Ptrx_PasswordHistory", criteria );
        if ( pwdHisDataObj.containsTable( "Ptrx_PasswordHistory" ) )
        {
            Row pwdHisRow = pwdHisDataObj.getFirstRow( "Ptrx_PasswordHistory" );
            if ( pwdHisRow != null )
            {
                LOGGER.log( Level.FINEST, "Going to delete the temp pwd history row which contains the generated password for account {0}", new Object[]
                { accountName } );
                // The pending row is deleted and persisted before the replacement is written, so
                // the account never ends up with both rows.
                pwdHisDataObj.deleteRow( pwdHisRow );
                PersistenceHandler.persistence.update( pwdHisDataObj );
            }
            // The fresh history entry is written with the caller's status, for example 2 for a
            // manual success or -3 for a scheduled failure.
            pwdHisDataObj = AutoLogonHelperUtil.updatePasswordHistory( oldPassword, resourceId, accountId, AGFallbackCommonService.NOTAPPLICABLE, loginUser, ipAddress, status, auditDO );
            if ( pwdHisDataObj.containsTable( "Ptrx_PasswordHistory" ) )
            {
                pwdHisRow = pwdHisDataObj.getFirstRow( "Ptrx_PasswordHistory" );
                // This assumes a present table has at least one row. The new entry just written
                // should satisfy that.
                pwdHistoryId = pwdHisRow.getLong( "PASSWDID" );
            }
        }
        return pwdHistoryId;

    }

    /**
     * Only acts when orgId is non-null and MSP mode is on. In that case the calling context is
     * marked as a client call with organization filtering enabled and scoped to orgId.
     */
    public synchronized void setOrgIdInThreadLocal( String orgId )
    {
        if ( orgId != null )
        {
            // The MSP user and admin flags are captured before setOrganization and written back
            // after it, so they keep their earlier values whatever setOrganization does to them.
            final String isMSPUser = PMPThreadLocal.getIsMSPUser();
            final String isMSPAdmin = PMPThreadLocal.getIsMSPAdmin();
            if ( MSPUtil.isMSPEnabled )
            {
                PMPThreadLocal.setIsClientCall( "true" );
                PMPThreadLocal.setSkipOrganizationFilter( "false" );

                PMPThreadLocal.setOrganization( orgId );
                PMPThreadLocal.setIsMSPUser( isMSPUser );
                PMPThreadLocal.setIsMSPAdmin( isMSPAdmin );
            }
        }
    }

    /**
     * Handles a reset the gateway reported as successful. It changes the stored password, audits
     * the change, finalizes the history row, notifies listeners and the password-action tracker,
     * and marks the account done in whichever discovery, scheduled or bulk job it belongs to.
     * Finally it may delegate a JIT account and syncs the password to integration apps. Any
     * exception stops the remaining steps and is rethrown wrapped in RuntimeException. Steps
     * already persisted stay in place.
     */
    public synchronized void updatePassword( JSONObject inputDO, String taskName, Long gatewayId )
    {
        try
        {
        	Long accountId = inputDO.getLong("accountId");
        	Long resourceId = ResourceUtils.getResourceIdFromAccountId( accountId);
        	String accountName = PMPUtils.getAccountName(accountId);
	        String resourceName =  PersistenceHandler.getResourceName(resourceId);
	        String oldPassword = "";
            // The key holding the current password depends on the task. For example,
            // "PasswordResetSalesForce" reads "userPass", "WindowsDomainPasswordReset" reads
            // "password", and every other task reads "oldPassword".
            if (taskName.equals("PasswordResetSalesForce")) {
                oldPassword = inputDO.getString("userPass");
            } else if (taskName.equals("WindowsDomainPasswordReset")) {
                oldPassword = inputDO.getString("password");
            } else {
                oldPassword = inputDO.getString("oldPassword");
            }
	        // optInt gives 0 when CLIENTTYPE is absent, so a missing or non-positive value falls
	        // back to 1.
	        int clientType = inputDO.optInt("CLIENTTYPE");
	        if ( clientType <= 0 )
	        {
	            clientType = 1;
	        }
	        String newPassword = inputDO.getString("newPassword");
	        String loginUser = inputDO.getString("loginUser");
	        String ipAddress = inputDO.getString("ipAddress");
	        // A reset counts as scheduled only when ISSCHEDULE is true and instanceId is above 0.
	        // Scheduled resets store history status 5 and all others store 2. Bulk requires
	        // ISSCHEDULE false, so at most one of the two schedule-handler updates below runs.
	        // With ISSCHEDULE true and instanceId 0, neither runs.
	        boolean isSchedule = inputDO.optBoolean("ISSCHEDULE") && inputDO.optLong("instanceId") > 0L;
	        Long status = isSchedule ? 5L : 2L;
	        boolean isBulkPasswordChange = inputDO.has( "instanceId" ) && ! inputDO.optBoolean("ISSCHEDULE");
            final boolean isBulkDiscoveryReset=inputDO.has("DISCOVERYINSTANCEID");
	        Long passwdHistoryId = inputDO.getLong("passwdHistoryId");
            Long currentTime = System.currentTimeMillis();
	        String gatewayName = AgServerAPI.getServerDetails(gatewayId).resultData().serverName();
	        // Starts as the caller's taskAuditId, or null. A discovery-driven reset replaces it
	        // with the discovery job's audit id so that every audit row joins that job.
	        Long taskAuditId = inputDO.optLongObject("taskAuditId", null);
	        if(isBulkDiscoveryReset)
	        {
        	  GroupAccountDiscoveryDetails groupAccountDiscoveryDetails=ScheduleAccountDiscoveryFallbackDaemon.getAccDiscoveryValue(inputDO.getLong("DISCOVERYINSTANCEID"));
        	  taskAuditId = groupAccountDiscoveryDetails.getTaskAuditId();
	        }
        	// The result only decides whether listeners fire. The audit, history and notify steps
        	// below run even when it is false.
        	boolean isPasswordChanged = PersistenceHandler.ChangePassword(accountName, accountId, resourceName, oldPassword, newPassword, AGFallbackCommonService.NOTAPPLICABLE, loginUser, ipAddress, false);
	        DataObject auditDO = PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, loginUser, ipAddress, AuditConstants.passwordChanged, I18NUserUtil.getMsg("java.ChangePassword.Password_changed_remotely"), gatewayName, taskAuditId, clientType);
        	// Returns null when the pending history row was already gone, and that null is passed
        	// on to the listener.
        	Long passwordHistoryID = updatePasswordHistoryTable(auditDO, oldPassword, passwdHistoryId, accountName, resourceId, accountId, loginUser, ipAddress, status);
	        if(isPasswordChanged)
	        {
	        	ListenerUtil.initiateListener(resourceName, accountName, newPassword, resourceId, accountId, loginUser, ipAddress, oldPassword, false, passwordHistoryID);
	        }
	        PasswordActionNotify.updatePasswordAction(accountId, "PASS_CHANGED", null, loginUser, ipAddress, currentTime, AGFallbackCommonService.NOTAPPLICABLE);
	        if(isBulkDiscoveryReset)
	        {
        	   // Keyed by resource id. The value true marks this resource's reset as successful
        	   // for the discovery job.
        	   HashMap<Long, Boolean> resetCompletedAccountsbyAg = new HashMap<Long, Boolean>(); //Resource ID
				resetCompletedAccountsbyAg.put(resourceId, true);
               ArrayList successStatus=new ArrayList();
                // Resource and account names are joined with the "##___##" separator for
                // constructResetStatus. The failure paths add a third, reason part.
                successStatus.add(resourceName + "##___##" + accountName);
                String resetSuccessMsg=DiscoveryUtils.constructResetStatus(successStatus, true);
                // The success text goes in the sixth argument. The failure paths put their text in
                // the seventh.
                ScheduleAccountDiscoveryFallbackDaemon.updateJobDetails(inputDO.getLong("DISCOVERYINSTANCEID"), null, resetCompletedAccountsbyAg, "", "", resetSuccessMsg, "");
	        }
            if (isSchedule)
	        {
	            Long instanceId = inputDO.getLong("instanceId");
				ScheduleResetFallbackHandler.getInstance(instanceId).updateResetCompletedAccountIdWithReason(instanceId, accountId, "SUCCESS", taskAuditId);
	        }
	        if(isBulkPasswordChange)
	        {
	        	ScheduleResetFallbackHandler.getInstance(inputDO.getLong("instanceId")).updateResetCompletedAccountIdWithReason(inputDO.getLong("instanceId"), accountId, "SUCCESS", taskAuditId);
	        }
            // optLong gives 0 when ACCESSCONTROLID is absent, so the positive check skips JIT
            // delegation for resets that were not started from an access-control request.
            Long accessControlID = inputDO.optLong("ACCESSCONTROLID");
            if(MSPUtil.isValid(accessControlID) && accessControlID > 0)
            {
                delegateJITAccountAfterPWDReset(accessControlID, resourceId, accountId);
            }
	       	IntegrationPasswordResetHandler.syncPasswordToIntegrationApps(inputDO,true);
        }
        catch (Exception exception)
        {
            throw new RuntimeException(exception);
        }

    }

    /**
     * Uses the default localized "Password_Reset_Failed" text as the audit reason.
     */
    public synchronized void addErrorAudit( JSONObject inputDO, String taskName, Long gatewayId, String exceptionMessage )
    {
        this.addErrorAudit( inputDO, taskName, gatewayId, exceptionMessage, null );
    }

    /**
     * Handles a reset that failed with an exception message. It writes a passwordChangeFailed
     * audit, stores the attempted new password in the history row with a failure status, and
     * records exceptionMessage as the account's reason in the discovery, scheduled or bulk job.
     * For access-control resets it also mails the admins and may delegate the JIT account. Errors
     * are rethrown wrapped in RuntimeException.
     */
    public synchronized void addErrorAudit( JSONObject inputDO, String taskName, Long gatewayId, String exceptionMessage, String auditReason )
    {
        try
        {
        	Long accountId = inputDO.optLong("accountId");
        	Long resourceId = ResourceUtils.getResourceIdFromAccountId( accountId);
        	String accountName = PMPUtils.getAccountName(accountId);
	        String resourceName =  PersistenceHandler.getResourceName(resourceId);
	        String newPassword = inputDO.getString("newPassword");
	        String loginUser = inputDO.getString("loginUser");
	        String ipAddress = inputDO.getString("ipAddress");
	        boolean isSchedule = inputDO.optBoolean("ISSCHEDULE") && inputDO.optLong("instanceId") > 0L;
	        int clientType = inputDO.optInt("CLIENTTYPE");
            // A null auditReason becomes the localized default. This text only goes into the audit
            // row, while exceptionMessage is used for the job trackers and the admin mail.
            auditReason = (auditReason == null) ? (I18NUtil.getMsg("java.AuditConstants.Password_Reset_Failed")) : auditReason;
	        if ( clientType <= 0 )
	        {
	            clientType = 1;
	        }
	        // Example: a scheduled reset stores -3 for any task. An unscheduled
	        // "WindowsPasswordReset" stores -4, and an unscheduled "PasswordResetSalesForce"
	        // stores -1.
	        Long status = 0L;
	        Long taskAuditId= (inputDO.has("taskAuditId")) ? inputDO.getLong("taskAuditId") : null;
	        // Linux and Windows reset tasks record a distinct failure status when not scheduled
	        if (taskName.equals("PasswordResetLinux") || taskName.equals("WindowsDomainPasswordReset") || taskName.equals("WindowsPasswordReset") )
	        {
		    	status = isSchedule ? -3L : -4L;
	        }
	        else
	        {
		    	status = isSchedule ? -3L : -1L;
	        }
	        
	        boolean isBulkPasswordChange = inputDO.has( "instanceId" ) && ! inputDO.optBoolean("ISSCHEDULE");
            final boolean isBulkDiscoveryReset=inputDO.has("DISCOVERYINSTANCEID");
	        Long passwdHistoryId = inputDO.getLong("passwdHistoryId");
	        String gatewayName = AgServerAPI.getServerDetails(gatewayId).resultData().serverName();
	        if(accountId == null)
	        {
		    	throw new Exception("Unable to find accountId (resultData failure)");
	        }
	        if(isBulkDiscoveryReset)
	        {
               GroupAccountDiscoveryDetails groupAccountDiscoveryDetails=ScheduleAccountDiscoveryFallbackDaemon.getAccDiscoveryValue(inputDO.getLong("DISCOVERYINSTANCEID"));
	           taskAuditId=groupAccountDiscoveryDetails.getTaskAuditId();
	        }
	        DataObject auditDO = PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, loginUser, ipAddress, AuditConstants.passwordChangeFailed, auditReason, gatewayName,taskAuditId, clientType);
	        // The raw exception text only reaches the log here. The audit row carries auditReason.
	        LOGGER.info(exceptionMessage);
	       	updatePasswordHistoryTable(auditDO, newPassword, passwdHistoryId, accountName, resourceId, accountId, loginUser, ipAddress, status);
	        if(isBulkDiscoveryReset)
	        {
        	   HashMap<Long, Boolean> resetCompletedAccountsbyAg = new HashMap<Long, Boolean>(); //Resource ID
				// false marks this resource as failed in the discovery job's completion map.
				resetCompletedAccountsbyAg.put(resourceId, false);
               ArrayList failedAccounts=new ArrayList();
                // The three-part entry carries resource, account and exceptionMessage, so the
                // discovery summary shows why this account failed.
                failedAccounts.add(resourceName + "##___##" + accountName + "##___##"+exceptionMessage);
                String resetFailureMsg=DiscoveryUtils.constructResetStatus(failedAccounts, false);
                ScheduleAccountDiscoveryFallbackDaemon.updateJobDetails(inputDO.getLong("DISCOVERYINSTANCEID"), null, resetCompletedAccountsbyAg, "", "", "", resetFailureMsg);
	        }
            if (isSchedule)
	        {
	            Long instanceId = inputDO.getLong("instanceId");
				ScheduleResetFallbackHandler.getInstance(instanceId).updateResetCompletedAccountIdWithReason(instanceId, accountId, exceptionMessage,taskAuditId);
	        }
	        if(isBulkPasswordChange)
	        {
	        	ScheduleResetFallbackHandler.getInstance(inputDO.getLong("instanceId")).updateResetCompletedAccountIdWithReason(inputDO.getLong("instanceId"), accountId, exceptionMessage, taskAuditId);
	        }
            Long accessControlID = inputDO.optLong("ACCESSCONTROLID");
            if(MSPUtil.isValid(accessControlID) && accessControlID > 0)
            {
                // Admins are mailed about the failed reset before any JIT delegation is attempted.
                // Both helpers log their own errors instead of throwing.
                accessControlPasswordErrorHandling(accountId, accessControlID, inputDO, exceptionMessage);
                delegateJITAccountAfterPWDReset(accessControlID, resourceId, accountId);
            } 
        }
        catch (Exception exception)
        {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Uses the default localized "Password_Reset_Failed" text as the audit reason.
     */
    public synchronized void addFailedAudit( JSONObject inputDO, String taskName, Long gatewayId )
    {
        this.addFailedAudit( inputDO , taskName, gatewayId, null );
    }

    /**
     * Handles a reset that failed without an exception message. Unlike addErrorAudit, the stored
     * status depends only on scheduling: -3 if scheduled and -4 otherwise. The discovery, schedule
     * and access-control reasons are always the localized default text, while auditReason reaches
     * only the audit row.
     */
    public synchronized void addFailedAudit( JSONObject inputDO, String taskName, Long gatewayId, String auditReason )
    {
        try
        {
        	Long accountId = inputDO.optLong("accountId");
        	Long resourceId = ResourceUtils.getResourceIdFromAccountId( accountId);
        	String accountName = PMPUtils.getAccountName(accountId);
	        String resourceName =  PersistenceHandler.getResourceName(resourceId);
	        String newPassword = inputDO.getString("newPassword");
	        String loginUser = inputDO.getString("loginUser");
	        String ipAddress = inputDO.getString("ipAddress");
	        boolean isSchedule = inputDO.optBoolean("ISSCHEDULE") && inputDO.optLong("instanceId") > 0L;
	        // Example: ISSCHEDULE true with instanceId 7 gives -3. ISSCHEDULE absent gives -4.
	        Long status = isSchedule ? -3L : -4L;
	        boolean isBulkPasswordChange = inputDO.has( "instanceId" ) && ! inputDO.optBoolean("ISSCHEDULE");
            final boolean isBulkDiscoveryReset=inputDO.has("DISCOVERYINSTANCEID");
	        Long passwdHistoryId = inputDO.getLong("passwdHistoryId");
	        String gatewayName = AgServerAPI.getServerDetails(gatewayId).resultData().serverName();
	        Long taskAuditId = inputDO.optLongObject("taskAuditId", null);

            auditReason = (auditReason == null) ? (I18NUtil.getMsg("java.AuditConstants.Password_Reset_Failed")) : auditReason;
	        if(isBulkDiscoveryReset)
	        {
               GroupAccountDiscoveryDetails groupAccountDiscoveryDetails=ScheduleAccountDiscoveryFallbackDaemon.getAccDiscoveryValue(inputDO.getLong("DISCOVERYINSTANCEID"));
	           taskAuditId=groupAccountDiscoveryDetails.getTaskAuditId();
	        }
	        int clientType = inputDO.optInt("CLIENTTYPE");
	        if ( clientType <= 0 )
	        {
	            clientType = 1;
	        }
	        DataObject auditDO = PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, loginUser, ipAddress, AuditConstants.passwordChangeFailed, auditReason, gatewayName, taskAuditId, clientType);
	       	// As in addErrorAudit, the attempted new password is stored in the history row.
	       	updatePasswordHistoryTable(auditDO, newPassword, passwdHistoryId, accountName, resourceId, accountId, loginUser, ipAddress, status);
	        if(isBulkDiscoveryReset)
	        {
          	   HashMap<Long, Boolean> resetCompletedAccountsbyAg = new HashMap<Long, Boolean>(); //Resource ID
  			   resetCompletedAccountsbyAg.put(resourceId, false);
                 ArrayList failedAccounts=new ArrayList();
                 failedAccounts.add(resourceName + "##___##" + accountName + "##___##"+I18NUtil.getMsg("java.AuditConstants.Password_Reset_Failed"));
                 String resetFailureMsg=DiscoveryUtils.constructResetStatus(failedAccounts, false);
                 ScheduleAccountDiscoveryFallbackDaemon.updateJobDetails(inputDO.getLong("DISCOVERYINSTANCEID"), null, resetCompletedAccountsbyAg, "", "", "", resetFailureMsg);
	        }
            if (isSchedule)
	        {
	            Long instanceId = inputDO.getLong("instanceId");
				ScheduleResetFallbackHandler.getInstance(instanceId).updateResetCompletedAccountIdWithReason(instanceId, accountId, I18NUtil.getMsg("java.AuditConstants.Password_Reset_Failed"), taskAuditId);
	        }
	        if(isBulkPasswordChange)
	        {
	        	ScheduleResetFallbackHandler.getInstance(inputDO.getLong("instanceId")).updateResetCompletedAccountIdWithReason(inputDO.getLong("instanceId"), accountId, I18NUtil.getMsg("java.AuditConstants.Password_Reset_Failed"), taskAuditId);
	        }
            Long accessControlID = inputDO.optLong("ACCESSCONTROLID");
            if(MSPUtil.isValid(accessControlID) && accessControlID > 0)
            {
                accessControlPasswordErrorHandling(accountId, accessControlID, inputDO, I18NUtil.getMsg("java.AuditConstants.Password_Reset_Failed"));
                delegateJITAccountAfterPWDReset(accessControlID, resourceId, accountId);
            } 
        }
        catch (Exception exception)
        {
            // Any failure in the steps above surfaces to the caller as an unchecked exception.
            throw new RuntimeException();
        }
        
    }

    /**
     * Records a successful verification: an audit row, a schedule progress update, and the account
     * sync status taken from the caller's status. The lookups before the try block are not
     * wrapped. A missing key or a missing cliSession object throws the JSON library's exception
     * directly, while failures inside the try are rethrown as RuntimeException.
     */
    public synchronized void verifySuccessAudit( JSONObject inputDO, String taskName, Long gatewayId, int status ) throws Exception
    {
        Long accountId = inputDO.getLong("accountId");
        String resourceName = PersistenceHandler.getResourceName(ResourceUtils.getResourceIdFromAccountId(accountId));
        String accountName = PMPUtils.getAccountName(accountId);
        String loginUser = inputDO.getString("loginUser");
        String ipAddress = inputDO.getString("ipAddress");
        String gatewayName = AgServerAPI.getServerDetails(gatewayId).resultData().serverName();
        // A verification counts as scheduled only when verifyInstanceId is present and above 0. A
        // value of 0 is treated as unscheduled.
        boolean isVerifySchedule = inputDO.has("verifyInstanceId") && inputDO.optLong("verifyInstanceId") > 0L;
        boolean isPkiAuth = false;
        Long taskAuditId = inputDO.optLongObject("taskAuditId", null);
        if (taskName.equals("PasswordVerifyLinux"))
	    {
            // Only the Linux verify task carries a cliSession object. A PKI-authenticated session
            // gets a PKI-specific success message instead of the in-sync one.
            isPkiAuth = inputDO.getJSONObject("cliSession").optBoolean("isPKIAuth");
	    }
        try
        {
            if (taskName.equals("PasswordVerifyLinux") && isPkiAuth)
            {
                PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, loginUser, ipAddress, AuditConstants.passwordVerified, I18NUserUtil.getMsg("java.ResourceUtils.PKI_Authentication_successful"), gatewayName, taskAuditId); 
            }
            else
            {
                PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, loginUser, ipAddress, AuditConstants.passwordVerified, I18NUserUtil.getMsg("java.notes.Password_in_Sync"), gatewayName, taskAuditId);
            }
            if ( isVerifySchedule )
	        {
				// Counts this account as processed by the scheduled verify instance. All three
				// verify outcomes pass 1L here.
				ScheduleVerifyFallbackHandler.getInstance(inputDO.getLong("verifyInstanceId")).updatePasswordSyncDetails(inputDO.getLong("verifyInstanceId"), 1L);
	        }
        	updateSyncStatus( accountId, status, isVerifySchedule );
        }
        catch (Exception exception)
        {
            throw new RuntimeException(exception);
        }
    }
 
    // status: 1 = in sync, 2 = out of sync, 3 = no connection, anything else = not supported
    private synchronized void updateSyncStatus( Long accountId, int status, boolean isSchedule )
    {
    	try
    	{
	    	DataObject dataObj = null;
			Table acctTable = new Table("Ptrx_Account");
			Column c = new Column("Ptrx_Account", "ACCOUNTID");
			SelectQueryImpl query = new SelectQueryImpl(acctTable);
			query.addSelectColumn(c);
			query.setCriteria(new Criteria(new Column("Ptrx_Account", "ACCOUNTID"), accountId, 0));
			dataObj = PersistenceHandler.persistence.get(query);
			if(!dataObj.isEmpty() && dataObj.containsTable("Ptrx_Account"))
			{
				Row accRow = dataObj.getFirstRow("Ptrx_Account");
				String syncStatus = "NotSupported";
				if(1 == status)
				{
					syncStatus = "Valid";
					accRow.set("LASTSYNCSUCCESSTIME", new Timestamp(new Long(System.currentTimeMillis())));
				}
				else if(2 == status)
				{
					syncStatus = "InValid";
				}
				else if(3 == status)
				{
					syncStatus = "NoConnection";
				}
				else
				{
					syncStatus = "NotSupported";
				}
				accRow.set("PASSWRDSYNCSTATUS", syncStatus);
				accRow.set("LASTSYNCUPDATEDTIME", new Timestamp(new Long(System.currentTimeMillis())));
				dataObj.updateRow(accRow);
				PersistenceHandler.persistence.update(dataObj);
			}
    	}
    	catch(Exception exception)
    	{
    		LOGGER.log(Level.INFO, exception.getMessage());
    		LOGGER.log(Level.FINEST, exception.getMessage(), exception);
    	}
    	
    }
    
    /**
     * Passing a null task name means the PKI branch is never taken, so the failure is audited with
     * exceptionMsg.
     */
    public synchronized void addVerifyErrorAudit( JSONObject inputDO, String exceptionMsg, Long gatewayId, int status ) throws Exception
    {
    	addVerifyErrorAudit( inputDO, null, exceptionMsg, gatewayId, status );
    }

    /**
     * Records a verification that failed with an error. A PKI-authenticated Linux session is
     * audited under the passwordVerified action with the PKI failure message. Every other case is
     * audited as passwordVerifyFailed with exceptionMsg. Then the schedule progress and sync
     * status are updated and ResourceUtils.updateSyncFailCount is called for the account.
     */
    public synchronized void addVerifyErrorAudit( JSONObject inputDO, String taskName, String exceptionMsg, Long gatewayId, int status ) throws Exception
    {
    	Long accountId = inputDO.getLong("accountId");
        String resourceName = PersistenceHandler.getResourceName(ResourceUtils.getResourceIdFromAccountId( accountId));
        String accountName = PMPUtils.getAccountName(accountId);
        String loginUser = inputDO.getString("loginUser");
        String ipAddress = inputDO.getString("ipAddress");
        String gatewayName = AgServerAPI.getServerDetails(gatewayId).resultData().serverName();
        boolean isVerifySchedule = inputDO.has("verifyInstanceId") && inputDO.optLong("verifyInstanceId") > 0L;
        Long taskAuditId = inputDO.optLongObject("taskAuditId", null);
        boolean isPkiAuth = false;
        if (taskName != null && taskName.equals("PasswordVerifyLinux"))
        {
        	isPkiAuth = inputDO.getJSONObject("cliSession").optBoolean("isPKIAuth");
        }
        try
        {
            if(isPkiAuth)
            {
                PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, loginUser, ipAddress, AuditConstants.passwordVerified, I18NUserUtil.getMsg("java.ResourceUtils.PKI_Authentication_failed"), gatewayName, taskAuditId);
            }
            else
            {
                PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, loginUser, ipAddress, AuditConstants.passwordVerifyFailed, exceptionMsg, gatewayName, taskAuditId);
            }
            if ( isVerifySchedule )
            {
				ScheduleVerifyFallbackHandler.getInstance(inputDO.getLong("verifyInstanceId")).updatePasswordSyncDetails(inputDO.getLong("verifyInstanceId"), 1L);
            }
        	updateSyncStatus(accountId, status, isVerifySchedule);
        	ResourceUtils.updateSyncFailCount(accountId);
        }
        catch (Exception exception)
        {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Passing a null task name means the PKI branch is never taken.
     */
    public synchronized void addVerifyFailedAudit( JSONObject inputDO, Long gatewayId, int status )  throws Exception
    {
        addVerifyFailedAudit(inputDO, null, gatewayId, status);
    }

    /**
     * Records a verification whose result was "failed" rather than an error. The audit text
     * depends on the case: PKI failure for a PKI-authenticated Linux session, no connection for
     * status 3 outside a schedule, and out of sync otherwise. Here a schedule is detected by the
     * mere presence of verifyInstanceId, without the greater-than-zero test used by the other
     * verify methods.
     */
    public synchronized void addVerifyFailedAudit( JSONObject inputDO, String taskName, Long gatewayId, int status )  throws Exception
    {
        Long accountId = inputDO.getLong( "accountId" );
        String resourceName = PersistenceHandler.getResourceName(ResourceUtils.getResourceIdFromAccountId(accountId));
        String accountName = PMPUtils.getAccountName(accountId);
        String loginUser = inputDO.getString( "loginUser" );
        String ipAddress = inputDO.getString( "ipAddress");
        String gatewayName = AgServerAPI.getServerDetails(gatewayId).resultData().serverName();
        boolean isVerifySchedule = inputDO.has( "verifyInstanceId" );
        Long taskAuditId = inputDO.optLongObject("taskAuditId", null);
        try
        {
            boolean isPkiAuth = false;
            if (taskName != null && taskName.equals("PasswordVerifyLinux"))
            {
                isPkiAuth = inputDO.getJSONObject("cliSession").optBoolean("isPKIAuth");
            }
            if(isPkiAuth)
            {
                PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, loginUser, ipAddress, AuditConstants.passwordVerified, I18NUserUtil.getMsg("java.ResourceUtils.PKI_Authentication_failed"), gatewayName, taskAuditId);
            }
            else if(status == 3 && !isVerifySchedule)
            {
            	PersistenceHandler.appgatewayResourceAudit( resourceName, accountName, loginUser, ipAddress, AuditConstants.passwordVerifyFailed, I18NUserUtil.getMsg( "java.notes.No_connection_to_resource" ), gatewayName, taskAuditId);
            }
            else
            {
            	PersistenceHandler.appgatewayResourceAudit( resourceName, accountName, loginUser, ipAddress, AuditConstants.passwordVerified, I18NUtil.getMsg( "java.notes.Password_not_in_Sync" ), gatewayName, taskAuditId);
            }
            if ( isVerifySchedule )
            {
				ScheduleVerifyFallbackHandler.getInstance(inputDO.getLong("verifyInstanceId")).updatePasswordSyncDetails(inputDO.getLong("verifyInstanceId"), 1L);
            }
        	updateSyncStatus( accountId, status, isVerifySchedule );
        	ResourceUtils.updateSyncFailCount( accountId );
        }
        catch (Exception exception)
        {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Inserts one new Ptrx_AppGatewayDependentTasks row holding the parent task id, account, task
     * name, and task JSON as UTF-8 bytes. Repeated calls add more rows. Persistence errors
     * propagate as DataAccessException.
     */
    public static void addDependentTasks( Long taskId, Long accountId, String taskName, JSONObject taskJson ) throws DataAccessException
    {
        DataObject dobj = PersistenceHandler.getNewDO();
        Row row = new Row("Ptrx_AppGatewayDependentTasks");
        row.set("PARENT_TASKID", taskId);
        row.set("ACCOUNTID", accountId);
        row.set("PARENT_TASKNAME", taskName);
        row.set("PARENT_TASKJSON", taskJson.toString().getBytes(StandardCharsets.UTF_8));
        dobj.addRow(row);
        PersistenceHandler.persistence.update(dobj);
    }
    /**
     * Delegates the account through PAM only when every condition holds. The AccessControl_LSP
     * feature must be supported by the edition, and the resource must be mapped to a gateway that
     * is not disabled. The ADMP.elevate.groups.in.connection property must be "false", and it
     * counts as "false" when unset. The access control's JIT configuration must be of type PAM
     * with domain JIT configured. Errors are logged, not thrown, so reset auditing goes on
     * regardless.
     */
    public static void delegateJITAccountAfterPWDReset(Long accessControlId, Long resourceId, Long accountId)
    {
      try 
      {
        if (Roles.FeatureRole.get("AccessControl_LSP").isEditionSupported()) 
        {
          boolean isAGResource = (AppGatewayMappingUtils.isResourceMappedwithGateway(resourceId) && !AppGatewayServerUtils.isGatewayDisabled(resourceId));
          if(isAGResource && "false".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("ADMP.elevate.groups.in.connection", "false"))){
            if ("PAM".equalsIgnoreCase(PAMConnector.pamAccess.getJITConfigurationType(accessControlId))) 
            {
              if (PAMConnector.pamAccess.isDomainJITConfigured(accessControlId)) 
              {
                PAMConnector.pamAccess.delegateAccount(resourceId, accountId);
              }
            }
          }
        }
      } 
      catch (Exception e) 
      {
          LOGGER.log(Level.INFO, e.getMessage());
          LOGGER.log(Level.FINEST, e.getMessage(), e);
      }
    } 

    /**
     * Runs after a failed reset of an exclusively accessed account. It first rotates the account's
     * SSH key where PKI applies, then emails every access-control admin and group admin that the
     * password change failed, giving result as the reason. The account, resource and OS names come
     * from inputDO, not from the database. Any exception is logged and stops the remaining mails
     * without reaching the caller.
     */
    public static void accessControlPasswordErrorHandling( final Long accountId, final Long accessControlId, final JSONObject inputDO, final String result ) throws Exception
    {
        try
        {
            String osType = inputDO.getString("osType");
            String accountName = inputDO.getString("accountName");
            String sysName = inputDO.getString("resourceName");
            
            // Rotation needs all three: an SSH license, a PKI-enabled sync type for this OS, and
            // private keys enabled for it. The key is rotated only if PKI reports a "keyslist"
            // value for the account.
            if( FeatureEditionMapper.isSSHLicensed() && ResourceUtils.isPKIEnabledResType(ResourceUtils.getSyncType(osType)) && ResourceUtils.isPrivateKeyEnabledForResType(osType) )
            {
                HashMap keyIdNameMap = PKIDataIntegrationUtil.getUserKeysWithCommandsFromPki((accountId));
                if(PKIDataProcessor.isValuePresentInPKIMap(keyIdNameMap,"keyslist"))
                {
                    PKIDataIntegrationUtil.rotateKey(String.valueOf(accountId));
                }
            }
            String loginName = inputDO.getString("loginUser");
            String url = PersistenceHandler.getAccessURL();
            // mailUrl keeps the raw access URL for the mail template. url becomes an HTML link
            // with an encoded href, or just the product label when no URL is configured.
            String mailUrl = url;
            if(url != null)
            {
              url = "<a href=\""+PasstrixliteUtil.encodeHTMLAttribute(url)+"\" target=\"blank\">"+I18NUserUtil.getMsg("java.AccessControlUtils.Password_Manager_Pro")+"</a>";
            }
            else
            {
              url =I18NUserUtil.getMsg("java.AccessControlUtils.Password_Manager_Pro");
            }

            String subject = I18NUserUtil.getMsg("java.AccessControlUtils.Password_change_failed_after_exclusive");
            String message = loginName+I18NUserUtil.getMsg("java.AccessControlUtils.s_loginName_exclusive_access_to",loginName,accountName,sysName,result,url);
            ArrayList admins = AccessControlUtils.getAccessControlAdmins(accessControlId.longValue());
            ArrayList groupAdmins = AccessControlUtils.getAccessControlGroupAdminNames(accessControlId);
            // Group admins already in the direct admin list are removed first, so each admin in
            // both lists is mailed once. For example, [a,b] and [b,c] become [a,b,c]. Duplicates
            // within a single list are not removed.
            groupAdmins.removeAll(admins);
            admins.addAll(groupAdmins);
            if(admins != null)
            {
              for(int i=0;i<admins.size();i++)
              {
                Long userID = PersistenceHandler.getUserId(admins.get(i).toString());
                String userFirstName = PMPNotificationUtils.getFirstNameFrmUsrId(userID);
                // The greeting is built per recipient with the admin's first name, followed by the
                // shared message body.
                String message1 = I18NUserUtil.getMsg("java.AccessControlUtils.Hi")+userFirstName+I18NUserUtil.getMsg("java.AccessControlUtils.BRBR")+message;

                String[] toAddress = new String[1];
                toAddress[0] = PersistenceHandler.getEmail(userID);
                // Mail template 10 is looked up for every recipient. When it is configured, its
                // message and subject are filled with this recipient's data and replace the
                // default text.
                Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(new Long(10));
                // A configured mail template overrides the default message and subject
                if(templateDetails.size()!= 0)
                {
                  message1 =(String)templateDetails.get("MESSAGE");
                  subject =(String)templateDetails.get("SUBJECT");

                  MailTemplateDetails mailTempDetails = MailTemplateDetails.passChangeFailTemplate(userID,loginName,loginName,accountName,sysName,result,mailUrl);
                  message1 = MailTemplateUtils.replaceTemplateWithData(message1,mailTempDetails,10L,false);
                  subject = MailTemplateUtils.replaceTemplateWithData(subject,mailTempDetails,10L,true);
                }
                PMPJSON jsonProperties = new PMPJSON();
                jsonProperties.put("MAIL_CONTENT", message1);
                jsonProperties.put("MAIL_SUBJECT", subject);
                jsonProperties.putArray("MAIL_ADDRESS", toAddress);

                SendMailJob sendMailjob = new SendMailJob(jsonProperties);
                // Each recipient gets a separate mail job handed to the threads API instead of
                // being sent inline.
                PasstrixAPIFactory.getThreadsApi().postNewJob(sendMailjob, 1L);
              }
            }
        } 
        catch (Exception e) 
        {
            LOGGER.log(Level.INFO, e.getMessage());
            LOGGER.log(Level.FINEST, e.getMessage(), e);
        }
    }

    /**
     * Audits a failed account discovery on a resource, using the localized "NA" text as the
     * account name. When the work belongs to a discovery job, the audit row also gets that job's
     * task audit id, and the job is told this resource is finished, with a failure message built
     * from the resource name and errorMsg. The key reads and gateway lookup before the try block
     * can throw to the caller, while errors after them are only logged.
     */
    public void doFallbackForDiscovery(JSONObject workDO,String errorMsg, Long gatewayId)
    {
        String loginUser = workDO.getString("loginUser");
        String ipAddress = workDO.getString("ipAddress");
        Long resourceId = workDO.getLong("resourceId");
        String gatewayName = AgServerAPI.getServerDetails(gatewayId).resultData().serverName();
        Long taskAuditId=null;
        try {
            if (workDO.has("DISCOVERYINSTANCEID")) {
                GroupAccountDiscoveryDetails groupAccountDiscoveryDetails = ScheduleAccountDiscoveryFallbackDaemon.getAccDiscoveryValue(workDO.getLong("DISCOVERYINSTANCEID"));
                taskAuditId = groupAccountDiscoveryDetails.getTaskAuditId();
            }
            PersistenceHandler.appgatewayResourceAudit(PersistenceHandler.getResourceName(resourceId), I18NUtil.getMsg("java.AppGatewayAction.NA"), loginUser, ipAddress, AuditConstants.accountsDiscoveryFailed, errorMsg, gatewayName, taskAuditId);
            if(workDO.has("DISCOVERYINSTANCEID"))
            {
                String failuremsg = DiscoveryUtils.getErrorMessage(PersistenceHandler.getResourceName(resourceId), errorMsg);
                Set<Long> completedResourceIds=new HashSet<Long>();
                completedResourceIds.add(resourceId);
                // Marks the resource complete in the discovery job and passes the failure text in
                // the fourth argument. The remaining message slots are left empty.
                ScheduleAccountDiscoveryFallbackDaemon.updateJobDetails(workDO.getLong("DISCOVERYINSTANCEID"), completedResourceIds, "",failuremsg, "" , "");

            }
        } catch (Exception exception) {
            LOGGER.log(Level.INFO, exception.getMessage());
            LOGGER.log(Level.FINEST, exception.getMessage(), exception);
        }
    }
}
