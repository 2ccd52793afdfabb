/*
 * Tracks password operations that remote agents carry out on resources, using the agents' own
 * reports. Pending change and verify operations are read from Ptrx_AgentOperation and handed out
 * as '#___#'-joined strings. The agent's results come back through resetPasswordCompletion and
 * verifyPasswordCompletion, which update notifications, audits and history and then delete the
 * operation row. Service-account resets move through a status chain in Ptrx_SAAgentOperation:
 * TRIGGERED when initiated, PROCESSING once handed to the agent, and COMPLETE when the agent
 * reports back. Other methods keep agent-to-resource mappings, ping and schedule times,
 * agent-discovered accounts and the time-limited agent key in step, and the only in-memory state
 * is the static passwd map, guarded by the class lock.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.agent.AgentUtil;
import com.adventnet.passtrix.agent.utils.AgentDBUtil;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.client.util.SQLPasswordUtil;
import com.adventnet.passtrix.discovery.DiscoveryUtils;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.integrations.IntegrationPasswordResetHandler;
import com.adventnet.passtrix.integrations.itom.IntegrationDataHandler;
import com.adventnet.passtrix.pki.PKIDataProcessor;
import com.adventnet.passtrix.pki.mapping.util.PKIDataIntegrationUtil;
import com.adventnet.passtrix.remote.sap.SAPDBUtils;
import com.adventnet.passtrix.tasks.AgentKeyDeletionTask;
import com.adventnet.passtrix.tasks.PasswordActionNotify;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.ListenerUtil;
import com.adventnet.passtrix.utils.PasswordGenerator;
import com.adventnet.passtrix.utils.ServiceAccountReset;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.crypto.PasstrixCryptoUtil;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Almost everything here is static; the three instance methods work on the shared passwd cache, so
 * a caller must hold an instance (and therefore have run the constructor) before adding, reading
 * or removing cached change-password properties.
 */
public class AgentPasswordResetHandler {

    /**
     * Cache of change-password details keyed by account ID. addPasswordProps fills it,
     * resetPasswordCompletion reads the keys Account, HostName, NewPassword, Notes, LoginName,
     * IpAddress, pviewStatus and pwdHistoryId, and removePasswordProp drops the entry. Every
     * access locks on the class object, because HashMap itself is not thread-safe.
     */
    private static HashMap<Long, Properties> passwd = null;

    private final static Logger LOGGER = Logger.getLogger(AgentPasswordResetHandler.class.getName());
    
    /**
     * Creates the shared map only on the first construction; the class lock stops two threads
     * constructing at once from each creating a map and losing entries, and later instances reuse
     * the existing map with its entries intact.
     */
    public AgentPasswordResetHandler(){
        synchronized (AgentPasswordResetHandler.class) {
            if(passwd == null){
                passwd = new HashMap<Long, Properties>();
            }
        }
    }
    
    /**
     * Closes a service-account reset the agent has reported: it moves the tracking row from
     * PROCESSING to COMPLETE and, only when success is true, writes a resource audit. A failed
     * reset updates the status but leaves no audit here.
     */
    public static void resetSAPasswordCompletion(long resId, long accId, boolean success, boolean restart, String serviceName) {
        String loginName = null, ipAddress = null;
        try {
            boolean isRestartService = false;
            // The row is found by account and resource together, which matches the key used by
            // initiateAgentSAOperation when it creates or reuses the row.
            Criteria cr = new Criteria(new Column("Ptrx_SAAgentOperation", "ACCOUNTID"),accId,QueryConstants.EQUAL);
            cr = cr.and(new Criteria(new Column("Ptrx_SAAgentOperation", "RESOURCEID"),resId,QueryConstants.EQUAL));
            DataObject dObj = PersistenceHandler.getObjects("Ptrx_SAAgentOperation",cr);
            if(dObj.containsTable("Ptrx_SAAgentOperation")){
                Row row = dObj.getFirstRow("Ptrx_SAAgentOperation");
                loginName = (String) row.get("LOGINNAME");
                ipAddress = (String) row.get("IPADDRESS");
                String operationStatus = (String) row.get("OPERATIONSTATUS");
                // isRestartService stays false when no tracking row exists. In that case the audit
                // leaves out the restart outcome, and loginName and ipAddress reach the audit as
                // null.
                isRestartService = (Boolean) row.get("ISRESTARTSERVICE");
                // Only a PROCESSING row is advanced. A row that is still TRIGGERED, or already
                // COMPLETE from an earlier report, is not rewritten, so a repeated report cannot
                // push the status backwards.
                if("PROCESSING".equals(operationStatus)){
                    row.set("OPERATIONSTATUS", "COMPLETE");
                    dObj.updateRow(row);
                    PersistenceHandler.update(dObj);
                }
            }
            if (success) {
                String resName = PersistenceHandler.getResourceName(resId);
                String accountName = PMPUtils.getAccountName(accId);
                // The reason text is built in this order: host name, service name, then the
                // restart outcome only if a restart was requested for this operation, then the
                // processed-by-agent note.
                String auditMessageReason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.ServiceAccountReset.Hostname__resourceName", new String[]{resName});
                        auditMessageReason += I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.ServiceAccountReset._Servicename_") + serviceName;
                if (isRestartService) {
                    // restart is the agent's reported outcome and is consulted only when the
                    // stored row asked for a restart; otherwise it is ignored.
                    if (restart) {
                        auditMessageReason += " " + I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.ServiceAccountReset.restart_success");
                    } else {
                        auditMessageReason += " " + I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.ServiceAccountReset.restart_failed");
                    }
                }

                auditMessageReason += " " + I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(), "java.ServiceAccountReset.processed_by_agent");
                PersistenceHandler.resourceAudit(resName, accountName, loginName, ipAddress, AuditConstants.serviceAccountPasswordChanged,
                                                 auditMessageReason);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Returns pending change/verify operations for one resource as strings of the form
     * type#___#login#___#password#___#accountId. Every row returned is marked PROCESSING in the
     * same call, so the agent's later completion report is what removes it.
     */
    public static ArrayList<String> getAgentOperationDetails(long resourceId) {
        ArrayList<String> toRet = new ArrayList<String>();
        try {
            Table table = new Table("Ptrx_AgentOperation");

            // The account.limit system property, defaulting to "1", is parsed as an int and
            // becomes the upper bound of the query Range. A non-numeric value throws here, is
            // logged, and leaves the result empty.
            int range = Integer.parseInt(PasstrixliteUtil.getSystemProperty("account.limit", "1"));

            SelectQuery query = new SelectQueryImpl(table);
                
            String[] joinCol1 = {"ACCOUNTID"};
            String[] joinCol2 = {"ACCOUNTID"};
                
            query.addSelectColumn(new Column("Ptrx_AgentOperation", "ACCOUNTID"));
            query.addSelectColumn(new Column("Ptrx_AgentOperation", "OPERATIONTYPE"));
            query.addSelectColumn(new Column("Ptrx_AgentOperation", "TMPPASSWORD"));
            query.addSelectColumn(new Column("Ptrx_AgentOperation", "OPERATION_ID"));
            
            // The inner join to Ptrx_Account lets the criteria below filter operations by the
            // owning account's RESOURCEID.
            Join agentOperationJoin = new Join("Ptrx_AgentOperation", "Ptrx_Account", joinCol1, joinCol2, Join.INNER_JOIN);

            SortColumn sCol = new SortColumn(new Column("Ptrx_AgentOperation", "OPERATIONTYPE"), true);
            
            query.addJoin(agentOperationJoin);
            query.addSortColumn(sCol);
            query.setRange(new Range(1, range));
            
            Column critCol = new Column("Ptrx_Account", "RESOURCEID");
            Criteria crit = new Criteria(critCol, new Long(resourceId), QueryConstants.EQUAL);

            query.setCriteria(crit);
                
            DataObject agentOperationDO = PersistenceHandler.persistence.get(query);
                
            Iterator it = agentOperationDO.getRows("Ptrx_AgentOperation");
        
            while (it.hasNext()) {
                Row row = (Row) it.next();
                Long id = (Long) row.get("ACCOUNTID");
                String userName = PMPUtils.getAccountName(id);
                String operationType = (String) row.get("OPERATIONTYPE");
                String pass = (String) row.get("TMPPASSWORD");
                // For verification the agent must compare against the password currently stored
                // for the account, so the stored value replaces TMPPASSWORD. For a change,
                // TMPPASSWORD is sent as the new password.
                if ("VERIFYPASSWORD".equals(operationType)) {
                    pass = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(id));
                }            
                // Example: a CHANGEPASSWORD row for account 42 named admin with temporary password
                // p1 yields "CHANGEPASSWORD#___#admin#___#p1#___#42".
                toRet.add(operationType+"#___#"+userName+"#___#"+ pass + "#___#" + id );
                // The status changes are only staged on the DataObject and are written together
                // below. If an exception occurs mid-loop, the entries collected so far are still
                // returned but no status change is saved.
                row.set("OPERATIONSTATUS", "PROCESSING");
                agentOperationDO.updateRow(row);
            }

            DataAccess.update(agentOperationDO);
            
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while fetching agent operations ", e);
        }
        return toRet;
    }

    /**
     * Hands out service-account operations for a resource that are still TRIGGERED and marks them
     * PROCESSING, which is the state resetSAPasswordCompletion later expects before it marks them
     * COMPLETE.
     */
    public static ArrayList<String> getAgentSAOperationDetails(long resourceId) {
        ArrayList<String> toRet = new ArrayList<String>();
        try {
            Criteria cr = new Criteria(new Column("Ptrx_SAAgentOperation", "RESOURCEID"), new Long(resourceId), QueryConstants.EQUAL);
            cr = cr.and(new Criteria(new Column("Ptrx_SAAgentOperation", "OPERATIONSTATUS"), "TRIGGERED" , QueryConstants.EQUAL ));
            DataObject dObj = PersistenceHandler.getObjects("Ptrx_SAAgentOperation",cr);

            Iterator<Row> it = dObj.getRows("Ptrx_SAAgentOperation");
            while(it.hasNext()){
                Row row = it.next();
                String operationType = (String) row.get("OPERATIONTYPE");
                Long accId = (Long) row.get("ACCOUNTID");
                String accName = PMPUtils.getAccountName(accId);
                String domainName = (String) row.get("DOMAINNAME");
                boolean isRestart = (Boolean) row.get("ISRESTARTSERVICE");
                String pass = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accId));
                // Six fields per entry. For example, account 7 named svc in domain CORP with a
                // restart requested gives
                // "SA_CHANGE_PASSWORD#___#svc#___#<password>#___#7#___#true#___#CORP", where the
                // password is read from the store rather than from a temporary column.
                toRet.add(operationType + "#___#" + accName + "#___#" + pass + "#___#" + accId + "#___#" + isRestart + "#___#" + domainName);
                row.set("OPERATIONSTATUS", "PROCESSING");
                dObj.updateRow(row);
            }
            PersistenceHandler.update(dObj);
        } catch(Exception ex){
            LOGGER.log(Level.SEVERE, "Exception while fetching agent sa operations ",ex);
        }
        return toRet;
    }

    /**
     * Looks up the schedule time stored for the agent mapped to resId. It returns null when no
     * Ptrx_ResourceAgentPort row exists or when any step throws, and the exception is logged
     * rather than raised.
     */
    public static Long getAgentScheduleTime(String dnsName, Long resId) {
        Long toRet = null;
                    
        try {
            Long agentId = getAgentIDFromResourceID(resId);
            DataObject obj = null;
            Table baseTable = new Table("Ptrx_ResourceAgentPort");
            SelectQuery query = new SelectQueryImpl(baseTable);

            query.addSelectColumn(new Column("Ptrx_ResourceAgentPort", "RESOURCEID"));
            query.addSelectColumn(new Column("Ptrx_ResourceAgentPort", "AGENT_ID"));
            query.addSelectColumn(new Column("Ptrx_ResourceAgentPort", "SCHEDULETIME"));

            Criteria critera = new Criteria(new Column("Ptrx_ResourceAgentPort", "AGENT_ID"),agentId, QueryConstants.EQUAL);

            query.setCriteria(critera);

            obj = PersistenceHandler.persistence.get(query);

            if (obj.containsTable("Ptrx_ResourceAgentPort")) {
                Row rw = obj.getRow("Ptrx_ResourceAgentPort");
                toRet = (Long) rw.get("SCHEDULETIME");
            }

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Unable to get agent schedule time ",ex);
        }
        return toRet;
    }
    
    /**
     * Records a heartbeat for the agent serving this resource: an existing ping row gets the
     * current time, otherwise a new row is inserted with the agent ID, resource ID and time.
     */
    public static void updateAgentLastUpdateTime(Long resourceId) {
        try{
            Long agentId = getAgentIDFromResourceID(resourceId);
            Criteria crit = new Criteria(new Column("Ptrx_AgentPingStatus", "AGENT_ID"),agentId,QueryConstants.EQUAL);
            DataObject dobj = PersistenceHandler.getObjects("Ptrx_AgentPingStatus",crit);
            if (!dobj.isEmpty()) {
                dobj.set("Ptrx_AgentPingStatus", "LASTUPDATETIME", System.currentTimeMillis());
                PersistenceHandler.update(dobj);
            } else {
                // The insert path fetches a DataObject for Ptrx_AgentPingStatus with no criteria
                // only to have a container to add the new row to, then saves it through the
                // persistence handle.
                DataObject dataObj = PersistenceHandler.persistenceNT.get("Ptrx_AgentPingStatus",(Criteria) null);
                Row row = new Row("Ptrx_AgentPingStatus");
                row.set("AGENT_ID",agentId);
                row.set("RESOURCEID", resourceId);
                row.set("LASTUPDATETIME", System.currentTimeMillis());
                dataObj.addRow(row);
                PersistenceHandler.persistence.update(dataObj);
            }
        }catch(Exception exp){
             LOGGER.log(Level.SEVERE, "Unable to update agent last update time ",exp);
        }
    }
    
    /**
     * Decides whether the resource's agent has pinged recently enough, comparing the last ping
     * time with a window derived from its schedule time. It returns false when either row is
     * missing or on any exception.
     */
    public static boolean isAgentActive(Long resourceId){
        boolean toRet = false;
        try{
            DataObject obj = null;
            Table baseTable = new Table("Ptrx_ResourceAgentPort");
            SelectQuery query = new SelectQueryImpl(baseTable);
            Long agentId = getAgentIDFromResourceID(resourceId);
            String[] confJoinCol1 = {"AGENT_ID"};
            String[] confJoinCol2 = {"AGENT_ID"};
            
            query.addSelectColumn(new Column("Ptrx_ResourceAgentPort", "RESOURCEID"));
            query.addSelectColumn(new Column("Ptrx_ResourceAgentPort", "AGENT_ID"));
            query.addSelectColumn(new Column("Ptrx_ResourceAgentPort", "SCHEDULETIME"));
            
            query.addSelectColumn(new Column("Ptrx_AgentPingStatus", "RESOURCEID"));
            query.addSelectColumn(new Column("Ptrx_AgentPingStatus", "AGENT_ID"));
            query.addSelectColumn(new Column("Ptrx_AgentPingStatus", "LASTUPDATETIME"));

            // Because this is an inner join, an agent that has a schedule row but has never pinged
            // yields no rows, and the method reports it as inactive.
            Join join = new Join("Ptrx_ResourceAgentPort","Ptrx_AgentPingStatus",confJoinCol1,confJoinCol2,Join.INNER_JOIN);
            query.addJoin(join);
            
            Criteria criteria = new Criteria(new Column("Ptrx_ResourceAgentPort","AGENT_ID"),agentId,QueryConstants.EQUAL);
            query.setCriteria(criteria);
            obj = PersistenceHandler.persistence.get(query);
            
            if (obj.containsTable("Ptrx_ResourceAgentPort")) {
                long schTime = (Long) obj.getFirstValue("Ptrx_ResourceAgentPort", "SCHEDULETIME");
                long lastUpdateTime = (Long) obj.getFirstValue("Ptrx_AgentPingStatus", "LASTUPDATETIME");
                // SCHEDULETIME is treated as seconds. Above 1800 seconds the window is twice the
                // schedule: for 3600 the limit is 2*3600*1000 = 7,200,000 ms, so a ping 90 minutes
                // old still counts. At or below 1800 the window is fixed at 1,800,000 ms, which is
                // 30 minutes.
                if(schTime > 1800){
                    if((System.currentTimeMillis() - lastUpdateTime) < (2*(schTime*1000))){
                        toRet = true;
                    }else{
                        toRet = false;
                    }
                }else{
                    if((System.currentTimeMillis() - lastUpdateTime) < 1800000){
                        toRet = true;
                    }else{
                        toRet = false;
                    }
                }
            }
        }catch(Exception ex){
            LOGGER.log(Level.SEVERE, "Unable to determine isAgentActive ",ex);
        }
        return toRet;
    }
    
    /**
     * Replaces the schedule row for the named agent: any existing rows for its agent ID are
     * deleted, then one fresh row is inserted. It returns false if any step throws, in which case
     * the delete may already have taken effect.
     */
    public static boolean addAgentScheduleTime(String agent, String schTime, Long addUsrSchTime) throws Exception {
        try {
            long resourceId = PersistenceHandler.getResourceId(agent,null);
            Long agentId = AgentUtil.getInstance().getAgentId(null,agent);
            Criteria criteria = new Criteria(new Column("Ptrx_ResourceAgentPort","AGENT_ID"),agentId,QueryConstants.EQUAL);
            PersistenceHandler.delete(criteria);
            DataObject dObj = PersistenceHandler.getNewDO();
            Row row = new Row("Ptrx_ResourceAgentPort");
            row.set("RESOURCEID", resourceId);
            row.set("AGENT_ID", agentId);
            row.set("PORT", null);
            // PORT is left null and ISONEWAYAGENT is set true for every row written here. The
            // schedule value is stored as the string passed in.
            row.set("SCHEDULETIME", schTime);
            row.set("ISONEWAYAGENT", true);
            dObj.addRow(row);
            PersistenceHandler.update(dObj);
        } catch (Exception e1) {
            e1.printStackTrace();
            LOGGER.log(Level.SEVERE, "Unable to add agent schedule time ",e1);
            return false;
        }
        return true;
    }
        
    /**
     * Reads ISONEWAYAGENT for the agent of resId. It returns false when no matching row exists or
     * on error, so callers cannot tell "not one-way" apart from "unknown".
     */
    public static boolean getIsOneWayAgent(String resource, Long resId) {
        boolean toRet = false;

        try {
            DataObject obj = null;
            
            Table baseTable = new Table("Ptrx_Resource");
            Long agentId = getAgentIDFromResourceID(resId);
            
            SelectQuery query = new SelectQueryImpl(baseTable);
    
            String[] confJoinCol1 = {"RESOURCEID"};
            String[] confJoinCol2 = {"RESOURCEID"};
            
            query.addSelectColumn(new Column("Ptrx_ResourceAgentPort", "RESOURCEID"));
            query.addSelectColumn(new Column("Ptrx_ResourceAgentPort", "AGENT_ID"));
            query.addSelectColumn(new Column("Ptrx_ResourceAgentPort", "ISONEWAYAGENT"));
            
            query.addSelectColumn(new Column("Ptrx_Resource", "RESOURCEID"));
            query.addSelectColumn(new Column("Ptrx_ResourceAgentPort", "AGENT_ID"));

            Join resourceConfJoin = new Join("Ptrx_Resource", "Ptrx_ResourceAgentPort", confJoinCol1, confJoinCol2, Join.INNER_JOIN);
            query.addJoin(resourceConfJoin);

            // Both conditions must hold: the resource's IPADDRESS must equal the given string, and
            // the schedule row must belong to the agent mapped to resId.
            Criteria criteria = new Criteria(new Column("Ptrx_Resource", "IPADDRESS"), (Object)resource, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(new Column("Ptrx_ResourceAgentPort", "AGENT_ID"), (Object)agentId, QueryConstants.EQUAL));

            query.setCriteria(criteria);
            
            obj = PersistenceHandler.persistence.get(query);

            if (obj.containsTable("Ptrx_ResourceAgentPort")) {
                Row rw = obj.getRow("Ptrx_ResourceAgentPort");
                toRet = (Boolean) rw.get("ISONEWAYAGENT");
            }
            return toRet;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Unable retrive isOneWayAgent ",ex);
        }
        return false;
    }

    /**
     * Moves an account's schedule-status rows out of their not-yet-done state into the given
     * status. Rows that already carry a result are left untouched.
     */
    public static void updateAgentScheduleNotification(long accountId, String status, String operationType) {
        Table table = new Table("Ptrx_PMPAgentScheduleStatus");
        SelectQuery query = new SelectQueryImpl(table);
        query.addSelectColumn(new Column("Ptrx_PMPAgentScheduleStatus", "*"));
        Criteria crit = new Criteria(new Column("Ptrx_PMPAgentScheduleStatus", "ACCOUNTID"), new Long(accountId), QueryConstants.EQUAL);
        query.setCriteria(crit);
        try{
            boolean update = false;
            DataObject scheduleNotificationDO = PersistenceHandler.persistence.get(query);
            Iterator it = scheduleNotificationDO.getRows("Ptrx_PMPAgentScheduleStatus");
            while (it.hasNext()) {
                Row row = (Row) it.next();
                String schStatus = (String) row.get("SCHEDULE_STATUS");
                // A verify result only replaces NOTCHECKED, and a change result only replaces
                // NOTCHANGED. For example, a CHANGEPASSWORD row already at SUCCESS stays SUCCESS
                // even if FAILED is passed.
                if(("VERIFYPASSWORD".equals(operationType) && "NOTCHECKED".equals(schStatus)) || ("CHANGEPASSWORD".equals(operationType) && "NOTCHANGED".equals(schStatus))) {
                    row.set("SCHEDULE_STATUS", status);
                    scheduleNotificationDO.updateRow(row);
                    update = true;
                }
            }
            // Writing only when at least one row changed avoids an empty update call.
            if(update) {
                PersistenceHandler.persistence.update(scheduleNotificationDO);
            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception while updating the AgentScheduleNotification Table", e);
        }                
    }

    /**
     * Sets the status on the notification rows of one user, account and operation type; the user
     * is resolved from the login name. Callers pass a localized message as the status, so the
     * stored value is display text rather than a fixed code.
     */
    public static void updateAgentUserNotification(String loginName, long accountId, String status, String operationType) {
        Table table = new Table("Ptrx_AgentUserNotification");
        long userId = PersistenceHandler.getUserId(loginName);
        
        SelectQuery query = new SelectQueryImpl(table);
        Column column1 = new Column("Ptrx_AgentUserNotification", "USERID");
        Column column2 = new Column("Ptrx_AgentUserNotification", "ACCOUNTID");
        Column column3 = new Column("Ptrx_AgentUserNotification", "OPERATIONTYPE");
        Column column4 = new Column("Ptrx_AgentUserNotification", "OPERATIONSTATUS");

        query.addSelectColumn(column1);
        query.addSelectColumn(column2);
        query.addSelectColumn(column3);
        query.addSelectColumn(column4);
        
        Criteria crit = new Criteria(column1, new Long(userId), QueryConstants.EQUAL).and(new Criteria(column2, new Long(accountId), QueryConstants.EQUAL));
        Criteria crit1 = crit.and(new Criteria(column3, operationType, QueryConstants.EQUAL));
        
        query.setCriteria(crit1);
        try{
            DataObject userNotificationDO = PersistenceHandler.persistence.get(query);
            Iterator it = userNotificationDO.getRows("Ptrx_AgentUserNotification");
            while (it.hasNext()) {
                Row row = (Row) it.next();
                String oprStatus = (String) row.get("OPERATIONSTATUS");
                // Only rows whose status differs are marked as changed, although the update call
                // below runs either way.
                if(!oprStatus.equals(status)) {
                    row.set("OPERATIONSTATUS", status);
                    userNotificationDO.updateRow(row);
                }
            }
            PersistenceHandler.persistence.update(userNotificationDO);
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while updating the AgentUserNotificationTable ", e);
        }        
    }

    /**
     * Deletes the notification rows of every user for the account and operation type, not just one
     * user's.
     */
    public static void deleteAgentUserNotification(long accountId, String operationType) {
        try {
            Criteria cr = new Criteria(new Column("Ptrx_AgentUserNotification", "ACCOUNTID"), new Long(accountId), QueryConstants.EQUAL).and(new Criteria(new Column("Ptrx_AgentUserNotification", "OPERATIONTYPE"), operationType,QueryConstants.EQUAL));
            PersistenceHandler.delete(cr);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while deleting from AgentUserNotificationTable ", e);
        }
    }
    
    /**
     * Registers a user as the current requester of an operation on an account. Their row is reset
     * or created with NOT_STARTED and the given start time, and every other user's row for the
     * same account and operation type is set to DROPPED, so at most one requester per account and
     * type stays active.
     */
    public static void addAgentUserNotification(long accountId, long userId, String operationType, Long initiateTime) {
        Table table = new Table("Ptrx_AgentUserNotification");
        SelectQuery query = new SelectQueryImpl(table);
        Column column1 = new Column("Ptrx_AgentUserNotification", "USERID");
        Column column2 = new Column("Ptrx_AgentUserNotification", "ACCOUNTID");
        Column column3 = new Column("Ptrx_AgentUserNotification", "OPERATIONTYPE");
        Column column4 = new Column("Ptrx_AgentUserNotification", "OPERATIONSTATUS");

        query.addSelectColumn(column1);
        query.addSelectColumn(column2);
        query.addSelectColumn(column3);
        query.addSelectColumn(column4);
        query.addSelectColumn(new Column("Ptrx_AgentUserNotification", "OPERATIONINITIATETIME"));
        
        Criteria crit = new Criteria(column2, new Long(accountId), QueryConstants.EQUAL).and(new Criteria(column3, operationType, QueryConstants.EQUAL));
        Criteria crit1 = crit.and(new Criteria(column1, new Long(userId), QueryConstants.EQUAL));
        query.setCriteria(crit1);
        try{
            DataObject userNotificationDO = PersistenceHandler.persistence.get(query);
            // getRows is given the same criteria again, which narrows the rows held in the
            // DataObject to exactly this user, account and type.
            Iterator it = userNotificationDO.getRows("Ptrx_AgentUserNotification", crit1);
            if(it.hasNext()) {
                Row row = (Row) it.next();
                row.set("OPERATIONSTATUS", "NOT_STARTED");
                row.set("OPERATIONINITIATETIME", initiateTime);
                userNotificationDO.updateRow(row);
                PersistenceHandler.persistence.update(userNotificationDO);
                
                // The same query is reused with the wider criteria (account and type only) to find
                // rivals. Any row whose USERID differs from the requester is dropped; for example,
                // if users 3 and 5 had rows and user 5 asks, user 3's row becomes DROPPED.
                query.setCriteria(crit);
                DataObject userNotificationDO1 = PersistenceHandler.persistence.get(query);
                Iterator it1 = userNotificationDO1.getRows("Ptrx_AgentUserNotification", crit);
                boolean update = false;
                while(it1.hasNext()) {
                    Row row1 = (Row) it1.next();
                    long uId = (Long) row1.get("USERID");
                    if(uId != userId) {                    
                        row1.set("OPERATIONSTATUS", "DROPPED");
                        userNotificationDO1.updateRow(row1);
                        update = true;
                    }
                }
                if (update) {
                    PersistenceHandler.persistence.update(userNotificationDO1);
                }
            } else {
                // No row exists yet for this user: rivals are dropped first, then a new
                // NOT_STARTED row is inserted for the requester.
                query.setCriteria(crit);
                DataObject userNotificationDO1 = PersistenceHandler.persistence.get(query);
                Iterator it1 = userNotificationDO1.getRows("Ptrx_AgentUserNotification", crit);
                boolean update = false;
                if (it1.hasNext()) {
                    while (it1.hasNext()) {
                    Row row = (Row) it1.next();
                        long uId = (Long) row.get("USERID");
                        if(uId != userId) {                    
                            row.set("OPERATIONSTATUS", "DROPPED");
                            userNotificationDO1.updateRow(row);
                            update = true;
                        }
                    }
                    if (update) {
                        PersistenceHandler.persistence.update(userNotificationDO1);
                    }
                }
                
                // The fetch with no criteria only supplies a DataObject to add the new
                // notification row to before it is saved.
                DataObject notificationObject = PersistenceHandler.persistenceNT.get("Ptrx_AgentUserNotification",(Criteria) null);
                Row notification = new Row("Ptrx_AgentUserNotification");
                notification.set("ACCOUNTID",accountId);
                notification.set("OPERATIONSTATUS", "NOT_STARTED");
                notification.set("USERID", userId);
                notification.set("OPERATIONTYPE",operationType);
                notification.set("OPERATIONINITIATETIME",initiateTime);
                notificationObject.addRow(notification);
                PersistenceHandler.update(notificationObject);
            }
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while adding new entry to AgentUserNotificationTable ", e);
        }
    }

    /**
     * Counts today's notifications of one operation type for a user. For the status NOT_STARTED it
     * counts only those rows; for any other status argument it counts rows that are neither
     * DROPPED nor NOT_STARTED. It returns 0 when the count fails.
     */
    public static int getNoOfAgentOperation(long userId, String operationType, String operationStatus){
        int toRet = 0;
        Calendar cal = new GregorianCalendar();
        // The hour, minute and second are zeroed on today's date to get the cut-off time that
        // OPERATIONINITIATETIME is compared with in the criteria below.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0,0);
        long longTime = cal.getTime().getTime();
        try{
            Column col1 = new Column("Ptrx_AgentUserNotification","USERID");
            Column col2 = new Column("Ptrx_AgentUserNotification","OPERATIONTYPE");
            Column col3 = new Column("Ptrx_AgentUserNotification","OPERATIONINITIATETIME");
            Column col4 = new Column("Ptrx_AgentUserNotification","OPERATIONSTATUS");
            Criteria crit = new Criteria(col1, userId,QueryConstants.EQUAL).and(new Criteria(col2, operationType,QueryConstants.EQUAL));
            Criteria crit1 = crit.and(new Criteria(col3,longTime,5));
            Criteria crit2;
            if ("NOT_STARTED".equals(operationStatus)) {
                crit2 = crit1.and(new Criteria(col4, "NOT_STARTED",QueryConstants.EQUAL));
            } else {
                Criteria crit3 = crit1.and(new Criteria(col4, "DROPPED",QueryConstants.NOT_EQUAL));
                crit2 = crit3.and(new Criteria(col4, "NOT_STARTED",QueryConstants.NOT_EQUAL));
            }
            toRet = PersistenceHandler.getRowCount("Ptrx_AgentUserNotification",crit2,"ACCOUNTID");
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
        return toRet;
        
    }

    /**
     * Clears operations that are stuck behind unresponsive agents. It gathers every resource that
     * has pending agent operations, skips those whose agent isActive, and for the rest marks
     * schedule notifications, removes user notifications and deletes each operation with a dropped
     * audit.
     */
    public static void agentOperationCleanup() {
        try {
            Table baseTable = new Table("Ptrx_Account");
            SelectQuery query = new SelectQueryImpl(baseTable);

            Column col = new Column("Ptrx_Account", "RESOURCEID");
            // A distinct RESOURCEID through the inner join yields each resource with at least one
            // pending operation once, so every agent is checked a single time.
            query.addSelectColumn(col.distinct());
            String[] joinCol1 = {"ACCOUNTID"};
            String[] joinCol2 = {"ACCOUNTID"};
            
            Join join = new Join("Ptrx_Account", "Ptrx_AgentOperation", joinCol1, joinCol2,Join.INNER_JOIN);
            query.addJoin(join);

            List<Long> resourceList = new ArrayList<Long>();

            // try-with-resources closes the DataSet and the query helper even if reading fails,
            // before the per-resource work starts.
            try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
                    DataSet dataSet = selectQueryUtil.execute(query);
            ) {
                while (dataSet.next()) {
                    resourceList.add(dataSet.getLong(1));
                }
            }

            // This inner try wraps the whole loop, so an exception on one resource ends processing
            // of the remaining ones for this run; it is logged at INFO, with the stack trace only
            // at FINEST.
            try {
                for (Long resourceId : resourceList) {
                    if (!(AgentPasswordResetHandler.isAgentActive(resourceId))) {
                        // In multi-organization mode the thread's organization is switched to the
                        // resource's own before its operations are queried and modified.
                        if(MSPUtil.isMSPEnabled) {
                            PMPThreadLocal.setOrganization(String.valueOf(MSPUtil.getOrgIdForGivenId(resourceId)));
                        }
                        Table table = new Table("Ptrx_AgentOperation");
                        SelectQuery query1 = new SelectQueryImpl(table);
                        query1.addSelectColumn(new Column("Ptrx_AgentOperation", "*"));

                        Join join1 = new Join("Ptrx_AgentOperation", "Ptrx_Account", joinCol2, joinCol1, Join.INNER_JOIN);
                        query1.addJoin(join1);

                        Criteria crit = new Criteria(new Column("Ptrx_Account", "RESOURCEID"), (Object) resourceId, QueryConstants.EQUAL);
                        query1.setCriteria(crit);
                        DataObject agentOperationDO = PersistenceHandler.persistence.get(query1);
                        Iterator it = agentOperationDO.getRows("Ptrx_AgentOperation");
                        while (it.hasNext()) {
                            Row row = (Row) it.next();
                            Long accId = (Long) row.get("ACCOUNTID");
                            String resourceName = (String) row.get("HOSTNAME");
                            String loginName = (String) row.get("LOGINNAME");
                            String operationType = (String) row.get("OPERATIONTYPE");
                            // A change that never ran is recorded as FAILED and a verify that
                            // never ran as NOCONNECTION; any other operation type skips the
                            // schedule update but is still deleted.
                            if ("CHANGEPASSWORD".equals(operationType)) {
                                AgentPasswordResetHandler.updateAgentScheduleNotification(accId, "FAILED", operationType);
                            } else if ("VERIFYPASSWORD".equals(operationType)){
                                AgentPasswordResetHandler.updateAgentScheduleNotification(accId, "NOCONNECTION", operationType);
                            }
                            // Notifications are removed before the operation row itself;
                            // deleteAgentOperation also writes the dropped-operation audit.
                            AgentPasswordResetHandler.deleteAgentUserNotification(accId, operationType);
                            AgentPasswordResetHandler.deleteAgentOperation(resourceName, loginName, accId, operationType);
                        }
                    }
                }
            } catch (Exception ex) {
                LOGGER.log(Level.INFO, ex.getMessage());
                LOGGER.log(Level.FINEST, ex.getMessage(), ex);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
   
    /**
     * Deletes the account's pending operation of the given type and records a
     * password-reset-dropped audit from "localhost". Any failure is logged and not raised.
     */
    public static void deleteAgentOperation(String resourceName, String loginName, long accountId, String operationType) {
        try {
            // A null or empty login name is replaced with SYSTEM so the audit always has an actor.
            loginName = loginName != null && !loginName.isEmpty() ? loginName : "SYSTEM";
            Criteria cr = new Criteria(new Column("Ptrx_AgentOperation", "ACCOUNTID"), new Long(accountId), QueryConstants.EQUAL).and(new Criteria(new Column("Ptrx_AgentOperation", "OPERATIONTYPE"), operationType,QueryConstants.EQUAL));
            PersistenceHandler.delete(cr);

            String accountName = PMPUtils.getAccountName(accountId);
            PersistenceHandler.resourceAudit(resourceName, accountName, loginName, "localhost",
                                             AuditConstants.passwordResetDropped,
                                             I18NUtil.getMsg("java.BulkPasswordChangeUtil.Agent_stopped_responding"));
        } catch (Exception ex) { 
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
    
    /**
     * Resolves the resource ID from its name and delegates. In the whole addAccount chain the
     * parameter called accId is used as the resource ID: it is looked up as a resource and stored
     * in RESOURCEID.
     */
    public static void addAccount(String resourceName, String accountName, String loginUser, String ipAddress, String notes) {
        Long id = PersistenceHandler.getResourceId(resourceName,null);
        addAccount(id, accountName, loginUser, ipAddress, notes, null, null, null);
    }
    
    /**
     * Convenience overload: no status, gateway or task audit ID.
     */
    public static void addAccount(Long accId, String accountName, String loginUser, String ipAddress, String notes) {
        addAccount(accId, accountName, loginUser, ipAddress, notes, null, null, null);
    }

    /**
     * Adds only a status, which is used in the audit reason for Oracle discovery.
     */
    public static void addAccount(Long accId, String accountName, String loginUser, String ipAddress, String notes,String status) {
        addAccount(accId, accountName, loginUser, ipAddress, notes, status, null, null);
    }

    /**
     * Entry point for accounts reported through an application gateway; the gateway name and task
     * audit ID select the gateway audit path in the full overload.
     */
    public static void addAccountByAppGateway(Long accId, String accName, String loginUser, String ipAddress, String notes, String status, String gatewayName, Long taskAuditId) {
         addAccount(accId, accName, loginUser, ipAddress,notes, status, gatewayName, taskAuditId);
    }

    /**
     * Adds the gateway details but no SAP user type.
     */
    public static void addAccount(Long accId, String accName, String loginUser, String ipAddress, String notes, String status, String gatewayName, Long taskAuditId) {
    	 addAccount(accId, accName, loginUser, ipAddress, notes, status, gatewayName, taskAuditId, null);
    }

    /**
     * Creates an account on a resource together with its password, authentication, attribute and,
     * where allowed, default-database rows, then runs the PKI and SAP hooks and writes an audit.
     * Names on the white or black list, and names that already exist on the resource, are skipped
     * without any save.
     */
    public static void addAccount(Long accId, String accName, String loginUser, String ipAddress, String notes, String status, String gatewayName, Long taskAuditId, String sap_user_type) {
        try {
            if (ClientUtil.isWhiteListed(accName) || ClientUtil.isBlackListed(accName)) {
                return;
            }
            // accName may carry a comma-separated path: "svc,path" gives the account name "svc"
            // and, for PKI-capable systems, the user path "path". Only the first two parts are
            // used.
            String[] accNamePath = accName.split(",");
            String accountName = accNamePath[0];
            String resourceName = PersistenceHandler.getResourceName(accId);
            Long policyId = PersistenceHandler.getResourcePolicyId(accId);
            // Compliance is checked against the resource's password policy. For example, the
            // result "SUCCESS" gives Compliant with reason "-"; any other result becomes the
            // Non-Compliant reason text.
            String isCompliant = ClientUtil.validatePassword(accountName, policyId, accountName);
            String reason = "", compliantIcon = "", compliant = "";
            String syncType = PersistenceHandler.getSyncType(accId);
            if (isCompliant != null && isCompliant.equals("SUCCESS")) {
                compliant = "Compliant";
                compliantIcon = "/themes/passtrix/images/applicable.png";
                reason = "-";
            } else {
                compliant = "Non-Compliant";
                compliantIcon = "/themes/passtrix/images/not_applicable.gif";
                reason = isCompliant;
            }
            Long currentTime = System.currentTimeMillis();
            DataObject d1 = PersistenceHandler.getNewDO();
            Row pass = new Row("Ptrx_Password");
            // The Oracle discovery marker is not stored as the password description; it only
            // selects the audit wording further down.
            if (notes != null && !notes.equals("ORACLE_DISCOVERY_REASON")) {
                pass.set("DESCRIPTION", notes);
            }
            pass.set("TIMESTAMP", new Timestamp(currentTime));
            boolean isAlphaNumberic = ClientUtil.isAlphaNumericPassword(accountName);
            pass.set("PASSWDLENGTH", new Long(accountName.length()));
            pass.set("ISALPHANUMERIC", Boolean.valueOf(isAlphaNumberic));
            d1.addRow(pass);
            Row passwd = new Row("Ptrx_PassBasedAuthen");
            // The password and account rows take PASSWDID from the new Ptrx_Password row, and the
            // attribute row takes ACCOUNTID from the new account row, so all of them are linked
            // when the DataObject is saved together.
            passwd.set("PASSWDID", pass.get("PASSWDID"));
            passwd.set("PASSWORD", PasstrixCryptoUtil.encrypt(accountName));
            d1.addRow(passwd);
            Row user = new Row("Ptrx_Account");
            user.set("LOGINNAME", accountName);
            user.set("RESOURCEID", new Long(accId));
            user.set("PASSWDID", pass.get("PASSWDID"));
            user.set("PASSWDRULEID", policyId);
            user.set("TIMESTAMP", new Timestamp(currentTime));
            user.set("COMPLIANTSTATUS", compliant);
            user.set("COMPLIANTICON", CDNServerUtil.getFilePath(compliantIcon));
            user.set("COMPLIANTREASON", reason);
            user.set("EXPIRYSTATUS", "Valid");
            user.set("PASSWRDSYNCSTATUS", "NotChecked");
            d1.addRow(user);
            Row userAccAtri = new Row("Ptrx_UserAccountAttributes");
            userAccAtri.set("ACCOUNTID", user.get("ACCOUNTID"));
            d1.addRow(userAccAtri);
            // A default-database row with an empty value is added only when the resource's sync
            // type allows one.
            if (SQLPasswordUtil.isdefDballowed(syncType)) {
                Row defDB = new Row("Ptrx_AccDefaultDatabase");
                defDB.set("ACCOUNTID", user.get("ACCOUNTID"));
                defDB.set("DEFAULTDATABASE", "");
                d1.addRow(defDB);
            }
            // The duplicate check comes after the rows are built but before anything is saved, so
            // an existing account leaves no new rows, PKI entries, SAP details or audit.
            if (DiscoveryUtils.isAccountExists(new Long(accId), accountName)) {
                return;
            }

            // The DataObject returned by the save is used from here on, so later steps read the
            // account rows as they were stored.
            d1 = PersistenceHandler.update(d1);
            // Every stored account row is passed to the PKI processor with the path part of
            // accName, or an empty path when none was given.
            if (PKIDataIntegrationUtil.isPkiSupportedOs(PersistenceHandler.getOSType(resourceName))) {
            	Iterator<Row> itr = d1.getRows("Ptrx_Account");
				while(itr.hasNext()){
					String userPath = "";
					if(accNamePath.length > 1) {
						userPath = accNamePath[1];
					}
					Row rw = itr.next();
					PKIDataProcessor.addAccount((Long)rw.get("RESOURCEID"), (Long)rw.get("ACCOUNTID"), (String)rw.get("LOGINNAME"), userPath);
				}
            }

            // SAP details are saved only when a user type was supplied and the resource syncs as
            // SAP, case-insensitively.
            if(null != sap_user_type && "sap".equalsIgnoreCase(syncType)) {
                Row accRow = d1.getFirstRow("Ptrx_Account");
                SAPDBUtils.saveSapAccountDetails(accRow.getLong("ACCOUNTID"), sap_user_type, null);
            }

            String auditMessage = AuditConstants.accountAdded;
            String auditReason = I18NUtil.getMsg("java.PersistenceHandler.Added_By_Agent");
            // For resources without a gateway, the reason depends on notes: null gives the
            // auto-discovered text, the Oracle marker adds the account status, and any other note
            // keeps the added-by-agent text. Gateway-mapped resources always use the
            // auto-discovered text in a gateway audit.
            if (!AppGatewayMappingUtils.isResourceMappedwithGateway(PersistenceHandler.getResourceId(resourceName, null))) {
                if (notes == null) {
                    auditReason = I18NUtil.getMsg("java.utils.DiscoveryUtils.auto_discovered");
                } else if ("ORACLE_DISCOVERY_REASON".equals(notes)) {
                    auditReason = I18NUtil.getMsg("java.utils.DiscoveryUtils.auto_discovered") + ". " + I18NUserUtil.getMsg("java.oraclePasswordReset.Account_Status") + ": " + status;
                }

                PersistenceHandler.resourceAudit(resourceName, accountName, loginUser, ipAddress, auditMessage, auditReason);
            } else {
                auditReason = I18NUtil.getMsg("java.utils.DiscoveryUtils.auto_discovered");
                PersistenceHandler.appgatewayResourceAudit(resourceName, accountName, loginUser, ipAddress, auditMessage, auditReason, gatewayName, taskAuditId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Stages one account name the agent reported for a resource; agentAccountDeleteSync later
     * treats names missing from this staging table as deleted.
     */
    public static void addTempAccount(Long accId, String accountName) {
        try {
            DataObject dataObj = PersistenceHandler.getNewDO();
            Row agentAccount = new Row("Ptrx_AgentAccountSync");
            agentAccount.set("RESOURCEID", accId);
            agentAccount.set("ACCOUNTNAME", accountName);
            dataObj.addRow(agentAccount);
            PersistenceHandler.update(dataObj);
        } catch (Exception ex) {
            ex.printStackTrace();
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Reconciles a resource's accounts with the names the agent staged through addTempAccount.
     * Each stored account whose name was not staged is deleted, then the staging rows are cleared.
     * If nothing was staged, every account on the resource is deleted, so staging must finish
     * before this runs.
     */
    public static void agentAccountDeleteSync(String resourceName, String loginUser, String ipAddress) {
        try {
            Long id = PersistenceHandler.getResourceId(resourceName,null);
            ArrayList deletedAcc = new ArrayList();
            DataObject accountDO = PersistenceHandler.getObjects("Ptrx_Account", new Criteria(new Column("Ptrx_Account", "RESOURCEID"), id, QueryConstants.EQUAL));
            DataObject agentAccDO = PersistenceHandler.getObjects("Ptrx_AgentAccountSync", new Criteria(new Column("Ptrx_AgentAccountSync", "RESOURCEID"), id, QueryConstants.EQUAL));
            Iterator it = accountDO.getRows("Ptrx_Account");
            while(it.hasNext()){
                Row row = (Row) it.next();
                String loginName = (String)row.get("LOGINNAME");
                String accId = Long.toString(((Long)row.get("ACCOUNTID")));
                Row agentRow = new Row("Ptrx_AgentAccountSync");
                agentRow.set("RESOURCEID",id);
                agentRow.set("ACCOUNTNAME",loginName);
                // findRow matches the built row against the staged rows by resource ID and account
                // name, which is how a missing name is detected.
                if (agentAccDO.findRow(agentRow) == null) {
                    deletedAcc.add(accId);
                }
            }
            if (deletedAcc.size() > 0) {
                String[] ids = (String[]) deletedAcc.toArray(new String[deletedAcc.size()]);
                String auditReason = I18NUserUtil.getMsg("java.PersistenceHandler.Deleted_By_Agent");
                PersistenceHandler.deleteAccounts(ids, loginUser, ipAddress, auditReason);
            }
            // The staging rows are cleared even when nothing was deleted, so the next sync starts
            // from an empty list.
            PersistenceHandler.delete(new Criteria(new Column("Ptrx_AgentAccountSync", "RESOURCEID"), id, QueryConstants.EQUAL));
        } catch(Exception ex){
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
    
    /**
     * True only when an auto-add schedule row exists and its EXECUTETIME is already in the past.
     * It is false when no row exists or on error.
     */
    public static boolean isAddUserAccScheduled(Long resourceId) {
        boolean toRet = false;
        try {
            DataObject agentDO = PersistenceHandler.getObjects("Ptrx_AutoAccAddition", new Criteria(new Column("Ptrx_AutoAccAddition", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
            if (agentDO.containsTable("Ptrx_AutoAccAddition")) {
                Timestamp currTime = new Timestamp(Long.valueOf(System.currentTimeMillis()));
                Row row = agentDO.getFirstRow("Ptrx_AutoAccAddition");
                Timestamp dbTime = (Timestamp)row.get("EXECUTETIME");
                toRet = dbTime.before(currTime);
            }
            return toRet;
        } catch(Exception ex){
            ex.printStackTrace();
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            return false;
        }
    }
    
    /**
     * Upserts the auto-add schedule for a resource. The next run is set to now plus addUsrSchTime
     * hours; for example, 24 gives now + 24*60*60*1000 = 86,400,000 ms.
     */
    public static void modifyUserAddScheduleTime(String resourceName, long addUsrSchTime, boolean isPasswdReset) {
        try {
            Long nextExecuteTime = System.currentTimeMillis() + addUsrSchTime * 60 * 60 * 1000;
            Long resourceId = PersistenceHandler.getResourceId(resourceName,null);
            DataObject agentDO = PersistenceHandler.getObjects("Ptrx_AutoAccAddition", new Criteria(new Column("Ptrx_AutoAccAddition", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
            if (agentDO.containsTable("Ptrx_AutoAccAddition")) {
                Row row = agentDO.getFirstRow("Ptrx_AutoAccAddition");
                long dbUsrSchTime = (Long)row.get("SCHEDULETIME");
                // SCHEDULETIME is rewritten only when the interval changed, while the next execute
                // time and the reset flag are refreshed on every call.
                if(addUsrSchTime != dbUsrSchTime) {
                    row.set("SCHEDULETIME", addUsrSchTime);
                }
                row.set("EXECUTETIME", new Timestamp(nextExecuteTime));
                row.set("ISPASSWORDRESET", isPasswdReset);
                agentDO.updateRow(row);
                PersistenceHandler.update(agentDO);
            } else {
                DataObject d1 = PersistenceHandler.getNewDO();
                Row r1 = new Row("Ptrx_AutoAccAddition");
                r1.set("RESOURCEID", resourceId);
                r1.set("SCHEDULETIME",addUsrSchTime);
                r1.set("EXECUTETIME", new Timestamp(nextExecuteTime));
                r1.set("ISPASSWORDRESET", isPasswdReset);
                d1.addRow(r1);
                PersistenceHandler.update(d1);
            }
        } catch(Exception ex){
            ex.printStackTrace();
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
    
    /**
     * Starts or restarts a service-account password operation for an account on a resource by
     * leaving its tracking row in TRIGGERED, where getAgentSAOperationDetails will pick it up.
     */
    public static void initiateAgentSAOperation(long resourceId, long accountId, String loginName, String ipAddress, String domainName, boolean isDCAgent, boolean isRestartService) {
        LOGGER.log(Level.INFO,"Initiating agent service account password change operation for accountId :: " + accountId);
        try {
            Criteria cr = new Criteria(new Column("Ptrx_SAAgentOperation", "RESOURCEID"),new Long(resourceId), QueryConstants.EQUAL);
            cr = cr.and(new Criteria(new Column("Ptrx_SAAgentOperation", "ACCOUNTID"),new Long(accountId), QueryConstants.EQUAL));
            DataObject saAgentObj = PersistenceHandler.getObjects("Ptrx_SAAgentOperation",cr);
            // Re-triggering reuses the existing row, so OPERATIONTYPE and ISDCAGENT keep their
            // stored values and only the requester, domain, time and restart flag are refreshed.
            if(saAgentObj.containsTable("Ptrx_SAAgentOperation")){
                Row row1 = saAgentObj.getFirstRow("Ptrx_SAAgentOperation");
                row1.set("OPERATIONSTATUS","TRIGGERED");
                row1.set("LOGINNAME",loginName);
                row1.set("IPADDRESS",ipAddress);
                row1.set("DOMAINNAME",domainName);
                long initiateTime = System.currentTimeMillis();
                row1.set("OPERATIONINITIATETIME",initiateTime);
                row1.set("ISRESTARTSERVICE",isRestartService);
                saAgentObj.updateRow(row1);
                PersistenceHandler.update(saAgentObj);
            }else{
                Row row = new Row("Ptrx_SAAgentOperation");
                row.set("RESOURCEID", resourceId);
                row.set("ACCOUNTID",accountId);
                row.set("OPERATIONTYPE", "SA_CHANGE_PASSWORD");
                row.set("OPERATIONSTATUS","TRIGGERED");
                row.set("LOGINNAME",loginName);
                row.set("IPADDRESS",ipAddress);
                row.set("DOMAINNAME",domainName);
                long initiateTime = System.currentTimeMillis();
                row.set("OPERATIONINITIATETIME",initiateTime);
                row.set("ISDCAGENT",isDCAgent);
                row.set("ISRESTARTSERVICE",isRestartService);
                saAgentObj.addRow(row);
                PersistenceHandler.update(saAgentObj);
            }
        }catch(Exception ex){
            LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Binds an agent to its resource in Ptrx_AgentAuthTokenMapping. It returns false when either
     * ID cannot be resolved or the save fails.
     */
    public static boolean addAgentAuthTokenMapping(String agent) {
        try{
            Long resourceId = PersistenceHandler.getResourceId(agent,null);
            Long agentId = AgentUtil.getInstance().getAgentId(null,agent);
            if((agentId == null) || (resourceId == null)) {
                return false;
            }
            Criteria criteria = new Criteria(new Column("Ptrx_AgentAuthTokenMapping","RESOURCEID"),resourceId,QueryConstants.EQUAL);
            // OR matching means an existing row for either the resource or the agent is reused and
            // rewritten with both IDs, so re-registering does not add a second row for either
            // side.
            criteria = criteria.or(new Criteria(new Column("Ptrx_AgentAuthTokenMapping","AGENT_ID"),agentId,QueryConstants.EQUAL));
            DataObject agentAuthTokenDO = PersistenceHandler.getObjects("Ptrx_AgentAuthTokenMapping",criteria);
            if(agentAuthTokenDO.containsTable("Ptrx_AgentAuthTokenMapping")){
                Row agentRow = agentAuthTokenDO.getFirstRow("Ptrx_AgentAuthTokenMapping");
                agentRow.set("RESOURCEID",resourceId);
                agentRow.set("AGENT_ID",agentId);
                agentAuthTokenDO.updateRow(agentRow);
            }else{
                Row agentRow = new Row("Ptrx_AgentAuthTokenMapping");
                agentRow.set("RESOURCEID", resourceId);
                agentRow.set("AGENT_ID", agentId);
                agentAuthTokenDO.addRow(agentRow);
            }
            PersistenceHandler.update(agentAuthTokenDO);
        }catch(Exception e1){
            LOGGER.log(Level.FINEST, e1.getMessage(), e1);
            return false;
        }
        return true;
    }

    /**
     * Publishes a new agent key with an expiry autoCheckinTime hours from now, stores the key, its
     * end time and the hour count in Ptrx_Configuration, and schedules the deletion job for that
     * moment.
     */
    public static void addAgentKeySync(String key, int autoCheckinTime) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.HOUR, autoCheckinTime);
            // Formatting and reparsing drops the milliseconds. The stored text uses the same
            // dd/MM/yyyy HH:mm:ss pattern that performAgentKeyOperAtServerStart parses at startup,
            // so the two must stay in step.
            String checkInTime = simpleDateFormat.format(cal.getTime());
            Date checkinDate = simpleDateFormat.parse(checkInTime);
            
            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
            Column column = new Column("Ptrx_Configuration", "CONFKEY");
            Criteria crit = new Criteria(column, "AGENT_KEY", QueryConstants.EQUAL);
            query.setCriteria(crit);
            query.setUpdateColumn("CONFVALUE", key);
            PersistenceHandler.persistence.update(query);
            
            UpdateQueryImpl queryForInterval = new UpdateQueryImpl("Ptrx_Configuration");
            Column columnForInterval = new Column("Ptrx_Configuration", "CONFKEY");
            Criteria critForInterval = new Criteria(columnForInterval, "AGENT_KEY_ENDTIME", QueryConstants.EQUAL);
            queryForInterval.setCriteria(critForInterval);
            queryForInterval.setUpdateColumn("CONFVALUE", checkInTime);
            PersistenceHandler.persistence.update(queryForInterval);
            
            UpdateQueryImpl queryForhours = new UpdateQueryImpl("Ptrx_Configuration");
            Column columnForhours = new Column("Ptrx_Configuration", "CONFKEY");
            Criteria critForhours = new Criteria(columnForhours, "AGENT_KEY_ENDHOURS", QueryConstants.EQUAL);
            queryForhours.setCriteria(critForhours);
            queryForhours.setUpdateColumn("CONFVALUE", autoCheckinTime);
            PersistenceHandler.persistence.update(queryForhours);

            // Deletion jobs are posted under the fixed key AgentKeyDeletion, which is also the key
            // removeAgentKeyTimer cancels.
            key = "AgentKeyDeletion";
            PMPJSON jobDetails = new PMPJSON();
            jobDetails.put("KEY", key);
            AgentKeyDeletionTask deleteAgentKey =  new AgentKeyDeletionTask(jobDetails);
            PasstrixAPIFactory.getThreadsApi().postNewJobWithStrictTime(deleteAgentKey, checkinDate, key);
                
         } catch(Exception ex) {
             LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
         }
    }

    /**
     * Disables the agent key by storing "None" as its value and an empty end time, then cancels
     * the scheduled deletion job.
     */
    public static void removeAgentKeyTimer() {
         try{
            UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Configuration");
            Column column = new Column("Ptrx_Configuration", "CONFKEY");
            Criteria crit = new Criteria(column, "AGENT_KEY", QueryConstants.EQUAL);
            query.setCriteria(crit);
            query.setUpdateColumn("CONFVALUE", "None");
            PersistenceHandler.persistence.update(query);
            
            UpdateQueryImpl queryForInterval = new UpdateQueryImpl("Ptrx_Configuration");
            Column columnForInterval = new Column("Ptrx_Configuration", "CONFKEY");
            Criteria critForInterval = new Criteria(columnForInterval, "AGENT_KEY_ENDTIME", QueryConstants.EQUAL);
            queryForInterval.setCriteria(critForInterval);
            queryForInterval.setUpdateColumn("CONFVALUE", "");
            PersistenceHandler.persistence.update(queryForInterval);
                    
            PasstrixAPIFactory.getThreadsApi().cancelJobWithStrictTime("AgentKeyDeletion");
        } catch(Exception ex){
             LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Reads a configuration value and returns "None" if the read throws, the same value
     * removeAgentKeyTimer stores for a disabled key.
     */
    public static String getAgentKey(String key) {
        try {
            return PMPUtils.getConfiguration(key);
        } catch(Exception ex) {
            LOGGER.log(Level.SEVERE, "While getting agent key from Configuration Failed", ex);
            return "None";
        }
    }

    /**
     * Audits a copy of the agent key. When a key is set (anything other than "None"), the message
     * includes its end time; the read never throws because getAgentKey falls back to "None".
     */
    public static void addAuditForAgentKey(String userName, String ipAddress) throws Exception {
        String agentKey = getAgentKey("AGENT_KEY");
        String agentKeyEndTime = getAgentKey("AGENT_KEY_ENDTIME");
        String auditMessage = I18NUserUtil.getMsg("java.agent.Agent_key_copied");
        if (!"None".equals(agentKey)) {
            auditMessage = I18NUserUtil.getMsg("java.agent.Agent_key_copied_with_endtime", (Object)agentKeyEndTime);
        }
        auditMessage = auditMessage + ".";
        PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.CustomImportResourcesAction.Not_Applicable"), userName, ipAddress, AuditConstants.agentKeyCopied, auditMessage);
    }

    /**
     * Restores the agent key deletion job after a server start, based on the stored end time.
     * Nothing is scheduled when the end time is missing, empty, or exactly equal to the current
     * second.
     */
    public static void performAgentKeyOperAtServerStart() {
        try {
            String key = "";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String checkInTime = PMPUtils.getConfiguration("AGENT_KEY_ENDTIME");
            if ( checkInTime != null && !"".equals(checkInTime)) {
                Date endDate = simpleDateFormat.parse(checkInTime);
                // The current time goes through the same pattern so both dates have whole seconds
                // before they are compared.
                Date curdate = (new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")).parse(simpleDateFormat.format(new Date()));
                // An end time already in the past schedules deletion for now; a future end time
                // schedules it for that moment.
                if(curdate.after(endDate)) {
                    key = "AgentKeyDeletion";
                    PMPJSON jobDetails = new PMPJSON();
                    jobDetails.put("KEY", key);
                    AgentKeyDeletionTask deleteAgentKey =  new AgentKeyDeletionTask(jobDetails);
                    PasstrixAPIFactory.getThreadsApi().postNewJobWithStrictTime(deleteAgentKey, curdate, key);
                } else if(endDate.after(curdate)) {
                    key = "AgentKeyDeletion";
                    PMPJSON jobDetails = new PMPJSON();
                    jobDetails.put("KEY", key);
                    AgentKeyDeletionTask deleteAgentKey =  new AgentKeyDeletionTask(jobDetails);
                    PasstrixAPIFactory.getThreadsApi().postNewJobWithStrictTime(deleteAgentKey, endDate, key);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when the resource has no auth-token mapping and no agent ID can be found
     * for it, or when a lookup throws. A resource that has a mapping, or an unmapped resource
     * whose agent is known, yields true.
     */
    public static boolean isNewAgentRequest(String resource) {
        boolean toRet = false;
        try{
            Long resId = PersistenceHandler.getResourceId(resource,null);
            Criteria cri = new Criteria(new Column("Ptrx_AgentAuthTokenMapping","RESOURCEID"),resId,QueryConstants.EQUAL);
            if(PersistenceHandler.getObjects("Ptrx_AgentAuthTokenMapping",cri).isEmpty()){
               Long agentId = AgentUtil.getInstance().getAgentId(null,resource);
                if(agentId != null){
                    toRet = true;
                }
                return toRet;
             }
        }catch(Exception ex){
            LOGGER.log(Level.SEVERE, "Unable retrive PmpKmpAgent ", ex);
            return false;
        }
        return true;
    }
    
    /**
     * Despite taking an agent ID, it returns the mapped RESOURCEID, or null when the agent has no
     * mapping.
     */
    public static Long getResourceIDFromAgentName(Long agentId) throws Exception {
        Criteria criteria = new Criteria(new Column("Ptrx_AgentAuthTokenMapping","AGENT_ID"),agentId,QueryConstants.EQUAL);
        Long rescId = null;
        DataObject dobj = PersistenceHandler.getObjects("Ptrx_AgentAuthTokenMapping",criteria);
        if(dobj.containsTable("Ptrx_AgentAuthTokenMapping")){ 
            rescId = (Long) dobj.getFirstValue("Ptrx_AgentAuthTokenMapping","RESOURCEID");
        }
        return rescId;
    }
    
    /**
     * Reverse lookup of the mapping table: it returns the AGENT_ID mapped to a resource, or null.
     * Most agent queries in this class start here.
     */
    public static Long getAgentIDFromResourceID(Long resId) throws Exception {
        Criteria criteria = new Criteria(new Column("Ptrx_AgentAuthTokenMapping","RESOURCEID"),resId,QueryConstants.EQUAL);
        Long agentId = null;
        DataObject dobj = PersistenceHandler.getObjects("Ptrx_AgentAuthTokenMapping",criteria);
        if(dobj.containsTable("Ptrx_AgentAuthTokenMapping")){
            agentId = (Long) dobj.getFirstValue("Ptrx_AgentAuthTokenMapping","AGENT_ID");
        }
        return agentId;
    }
	
    /**
     * Prefers the resource an agent is mapped to, and falls back to the name passed in when no
     * mapping exists.
     */
    public static String getResourceName(String ipAddress, String resName) throws Exception {
        Long agentRescId = getResourceIDFromAgentName(AgentUtil.getInstance().getAgentId(ipAddress,resName));
        if(agentRescId != null) {
            return PersistenceHandler.getResourceName(agentRescId);
        }else{
            return resName;
        }
    }

    /**
     * Handles the end of an agent's account report: when isAgentAccDelete is set, the staged names
     * are reconciled first, then the next auto-add run is rescheduled with the password-reset flag
     * cleared.
     */
    public static void updateUserAddTime(String ipAddress, String dnsName, String loginUser, boolean isAgentAccDelete, Long userScheduleTime) throws Exception
    {
        Long agentId = AgentUtil.getInstance().getAgentId(ipAddress, dnsName);
        Long resId = getResourceIDFromAgentName(agentId);
        String resName = PersistenceHandler.getResourceName(resId);
        if (isAgentAccDelete) {
            AgentPasswordResetHandler.agentAccountDeleteSync(resName, loginUser, ipAddress);
        }
        modifyUserAddScheduleTime(resName, userScheduleTime, false);
    }

    /**
     * Handles one account name an agent reports. The account is added when the agent asks for it
     * or no auto-add schedule exists yet, and the name is staged for deletion sync when
     * isAgentAccDelete is set.
     */
    public static void addUserAccount(String ipAddress, String dnsName, boolean isAgentAccAdd, String loginUser, String userAccount, boolean isAgentAccDelete) throws Exception {
        Long agentId = AgentUtil.getInstance().getAgentId(ipAddress, dnsName);
        Long resourceId = getResourceIDFromAgentName(agentId);
        String resName = PersistenceHandler.getResourceName(resourceId);
        DataObject agentDO = PersistenceHandler.getObjects("Ptrx_AutoAccAddition", "RESOURCEID", resourceId);
        // For example, with isAgentAccAdd false and an existing schedule row, no account is added,
        // but the name can still be staged below.
        if ( isAgentAccAdd || !agentDO.containsTable("Ptrx_AutoAccAddition")){
            try {
                if (resourceId != null) {
                   DataObject accDO = PersistenceHandler.getObjects("Ptrx_Account", new Criteria(new Column("Ptrx_Account","RESOURCEID"),resourceId,QueryConstants.EQUAL).and(new Criteria(new Column("Ptrx_Account","LOGINNAME"),userAccount,QueryConstants.EQUAL)));
                   if (!accDO.containsTable("Ptrx_Account")) {
                        addAccount(resName, userAccount, loginUser,ipAddress,I18NUserUtil.getMsg("java.PersistenceHandler.Added_By_Agent"));
                        if (agentDO.containsTable("Ptrx_AutoAccAddition")) {
                            Row row = agentDO.getFirstRow("Ptrx_AutoAccAddition");
                            Boolean isPasswdReset = (Boolean) row.get("ISPASSWORDRESET");
                            // A new account is reset right away only if the schedule row asks for
                            // it; the new password is generated from the resource's policy and
                            // applied remotely.
                            if (isPasswdReset != null && isPasswdReset) {
                                String policy = PersistenceHandler.getResourcePolicy(resourceId);
                                String newPassword = PasswordGenerator.generatePassword(policy);
                                ChangePassword.ChangeRemotePassword(resName, userAccount, newPassword,
                                                                    I18NUtil.getMsg("java.utils.DiscoveryUtils.Password_Reset_while_auto_discovery"), "remote", loginUser, ipAddress, "false");
                            }
                        }
                    }
                }
            }catch(Exception ex){
                LOGGER.log(Level.SEVERE, "Exception occured in addUserAccount ", ex);
                // Unlike most methods here, failures while adding are rethrown, so the agent
                // request itself fails.
                throw ex;
            }
        }
        // Names are staged once per resource; a repeated report of the same name does not add a
        // second staging row.
        if (isAgentAccDelete){
            Criteria tempAccCri = new Criteria(new Column("Ptrx_AgentAccountSync","RESOURCEID"),resourceId,QueryConstants.EQUAL).and(new Criteria(new Column("Ptrx_AgentAccountSync","ACCOUNTNAME"),userAccount,QueryConstants.EQUAL));
            DataObject tempAccDO = PersistenceHandler.getObjects("Ptrx_AgentAccountSync",tempAccCri);
            if (!tempAccDO.containsTable("Ptrx_AgentAccountSync")){
                addTempAccount(resourceId, userAccount);
            }         
        }
    }
    
    /**
     * Translates an agent's service-account report into resetSAPasswordCompletion: only the exact
     * string SUCCESS counts as success, for the reset as well as the restart.
     */
    public static void completeSAResetJob(Long accId, String ipAddress, String dnsName, String serviceName, String value, String restartStatus) throws Exception {
        Long agentId = AgentUtil.getInstance().getAgentId(ipAddress, dnsName);
        Long resId = getResourceIDFromAgentName(agentId);
        String resName = PersistenceHandler.getResourceName(resId);
        boolean reset = "SUCCESS".equals(value) ? true : false;
        boolean restart = "SUCCESS".equals(restartStatus) ? true : false;
        try{
            AgentPasswordResetHandler.resetSAPasswordCompletion(resId,accId,reset, restart, serviceName);
        }catch(Exception ex){
            LOGGER.log(Level.SEVERE, "Exception occured in CompleteSAPasswordOperation ", ex); 
        }
    }
    
    /**
     * Finishes an agent password change for an account, using either cached properties or the
     * stored operation row. On success it saves the new password, syncs integrations, updates
     * notifications, history, listeners and task types and, for Windows domains, queues
     * service-account updates; on failure it records the failure. Both paths then delete the
     * operation row and the cache entry.
     */
    public void resetPasswordCompletion(Long accId, boolean success) {
        try {
            String account = null, hostName = null, newPassword = null, notes = null, loginName = null, ipAddress = null, pViewStatus = null;
            Long pwdHistoryId = null;
            Properties passwordProp;
            // Only the lookup is locked, and the retrieved Properties object is read outside the
            // lock.
            synchronized (AgentPasswordResetHandler.class) {
                passwordProp = passwd.get(accId);
            }
            if (passwordProp != null) {
                account = passwordProp.getProperty("Account");
                hostName = passwordProp.getProperty("HostName");
                newPassword = passwordProp.getProperty("NewPassword");
                notes = passwordProp.getProperty("Notes");
                loginName = passwordProp.getProperty("LoginName");
                ipAddress = passwordProp.getProperty("IpAddress");
                pViewStatus = passwordProp.getProperty("pviewStatus");
                pwdHistoryId = Long.parseLong(passwordProp.getProperty("pwdHistoryId"));
            } else {
                String tableName = "Ptrx_AgentOperation";
                Column criCol = new Column(tableName, "ACCOUNTID");
                Criteria criteria = new Criteria(criCol, accId, QueryConstants.EQUAL).and(new Criteria(new Column(tableName, "OPERATIONTYPE"), "CHANGEPASSWORD", QueryConstants.EQUAL));
                DataObject passwdDo = PersistenceHandler.getObjects(tableName,criteria);
                Row row = passwdDo.getRow(tableName);
                account = PMPUtils.getAccountName(accId);
                hostName = row.getString("HOSTNAME");
                newPassword = row.getString("TMPPASSWORD");
                notes = row.getString("NOTES");
                loginName = row.getString("LOGINNAME");
                ipAddress = row.getString("IPADDRESS");
                pViewStatus = row.getString("PVIEWSTATUS");
                pwdHistoryId = row.getLong("PWD_HISTORY_ID");
            }
            // The old password is read before any update so it can be passed to the change, the
            // history and the listeners.
            String oldPassword = PersistenceHandler.getPassword(PersistenceHandler.getPasswordId(accId));
            Long resourceId = PersistenceHandler.getResourceId(hostName, null);
            Long accountId = PersistenceHandler.getAccountId(resourceId, account);
            if (success) {
                Long currentTime = System.currentTimeMillis();
                
                // Updating the new password to database
                PersistenceHandler.ChangePassword(account, accountId, hostName, oldPassword, newPassword, notes, loginName, ipAddress,
                                                  false);
                
                // Syncing the new password to Integration apps (if any)
                JSONObject inputObject = IntegrationDataHandler.constructJSONObjectForPwdResetNotifyIntegrations(
                        accountId, resourceId, loginName, ipAddress, hostName, account, newPassword, null);
                // Integrations receive the new password only after it has been stored locally.
                IntegrationPasswordResetHandler.syncPasswordToIntegrationApps(inputObject, true);
                
                updateAgentUserNotification(loginName,accId,I18NUserUtil.getMsg("java.ReportUtil.Password_Changed"),"CHANGEPASSWORD");
                updateAgentScheduleNotification(accId,"SUCCESS", "CHANGEPASSWORD");
                // The temporary history entry created for this change is removed before the
                // regular history row is written.
                AgentDBUtil.deleteTempPasswordHistoryUsingPwdId(pwdHistoryId);
                DataObject auditDO = PersistenceHandler.resourceAudit(hostName, account, loginName, ipAddress,
                                                                      AuditConstants.passwordChanged, currentTime, notes);
                // The new history row's PASSWDID replaces pwdHistoryId, so the listener below gets
                // the stored history entry and not the temporary one.
                DataObject pwdHisDataObj = AutoLogonHelperUtil.updatePasswordHistory(oldPassword, resourceId, accountId,
                                                                                     notes, loginName, ipAddress,
                                                                                     6L, auditDO);
                if (pwdHisDataObj.containsTable("Ptrx_PasswordHistory")) {
                    Row pwdHisRow = pwdHisDataObj.getFirstRow("Ptrx_PasswordHistory");
                    pwdHistoryId = pwdHisRow.getLong("PASSWDID");
                }
                ListenerUtil.initiateListener(hostName,account, newPassword,resourceId,accountId,loginName,ipAddress,oldPassword,false, pwdHistoryId);
                // Later matches override earlier ones. For example, notes that contain both the
                // expiry text and the policy-violation text give PASS_VIOLCHANGED.
                String resetTypeTask = "PASS_CHANGED";
                if(notes.contains(I18NUserUtil.getMsg("java.ChangePassword.Password_changed_after_share_permission"))){
                    resetTypeTask = "PASS_RSHARCHANGED";
                }
                if(notes.contains(I18NUserUtil.getMsg("java.ChangePassword.Password_changed_after_expiry"))){
                    resetTypeTask = "PASS_EXCHANGED";
                }
                if (notes.contains(I18NUserUtil.getMsg("java.ChangePassword.Password_changed_as_it_was"))) {
                    resetTypeTask = "PASS_VIOLCHANGED";
                }
                PasswordActionNotify.updatePasswordAction(accountId, resetTypeTask, null, loginName, ipAddress, currentTime, notes);
                String osType = PersistenceHandler.getOSType(resourceId);
                // For domain accounts, each resource that runs the account as a service gets a
                // service-account operation, but only if its agent is one-way, has a schedule time
                // and is currently active.
                if ("WindowsDomain".equals(osType)) {
                    String domainName = DiscoveryUtils.getDomainName(resourceId);
                    boolean isRestartService = ProcessUtil.isRestartServiceEnabled(accountId);
                    HashSet<Long> resourceSet = ServiceAccountReset.getResourceSet(accountId);
                    for (Long resId: resourceSet) {
                        String dnsName = PersistenceHandler.getDNSName(resId);
                        Long scheduleTime = getAgentScheduleTime(dnsName,resId);
                        boolean agentType = getIsOneWayAgent(dnsName,resId);
                        boolean isAgentActive = isAgentActive(resId);
                        if(agentType && scheduleTime != null && isAgentActive) {
                            initiateAgentSAOperation(resId, accountId, loginName, ipAddress, domainName, true, isRestartService);
                        }
                    }
                }
            } else {
                // On failure the attempted new password is recorded in history, and only when the
                // host resolves to a resource ID.
                AgentDBUtil.deleteTempPasswordHistoryUsingPwdId(pwdHistoryId);
                updateAgentUserNotification(loginName,accId,I18NUserUtil.getMsg("java.ChangePassword.Password_Change_Failed"),"CHANGEPASSWORD");
                updateAgentScheduleNotification(accId,"FAILED","CHANGEPASSWORD");
                notes = I18NUtil.getMsg("java.AgentPasswordHandler.Failed_Reason");
                DataObject auditDO = PersistenceHandler.resourceAudit(hostName, account, loginName, ipAddress,
                                                                      AuditConstants.passwordChangeFailed, notes);
                if (resourceId != null) {
                    AutoLogonHelperUtil.updatePasswordHistory(newPassword, resourceId, accountId, notes, loginName, ipAddress,
                                                              -4L, auditDO);
                }
            }
            // When the generated password was flagged as viewed, an extra retrieval audit is
            // written under the actor System.
            if("true".equals(pViewStatus)){
                loginName = "System";
                PersistenceHandler.resourceAudit(hostName, account, loginName, ipAddress, AuditConstants.passwordRetrieved, 
                                                 I18NUtil.getMsg("java.ChangePassword.Auto_generated_password_retrieved_or"));
            }
            
            String tableName = "Ptrx_AgentOperation";
            Column criCol = new Column(tableName, "ACCOUNTID");
            Column operType = new Column(tableName,"OPERATIONTYPE");
            Criteria idCrit = new Criteria(criCol, accId, QueryConstants.EQUAL);
            Criteria criteria = idCrit.and(operType, "CHANGEPASSWORD", QueryConstants.EQUAL);
            // Runs on both outcomes, so the operation is never handed out again. An exception
            // earlier in the method skips this cleanup and leaves the row and the cached entry in
            // place.
            PersistenceHandler.delete(criteria);
            removePasswordProp(accId);
            } catch(Exception ex) {
                LOGGER.log(Level.SEVERE,"Exception during cpmplete change password operation ",ex);
        }
    }
   
    /**
     * Records an agent's verification result for an account: the notifications, a verification
     * audit and the account's sync status are set to in-sync or out-of-sync, then the
     * VERIFYPASSWORD operation row is deleted.
     */
    public static void verifyPasswordCompletion(Long accId, boolean result) {
        try{
            String tableName = "Ptrx_AgentOperation";
            Column criCol = new Column(tableName, "ACCOUNTID");
            Criteria criteria = new Criteria(criCol, accId, QueryConstants.EQUAL).and(new Criteria(new Column(tableName, "OPERATIONTYPE"), "VERIFYPASSWORD", QueryConstants.EQUAL));
            DataObject passwdDo = PersistenceHandler.getObjects(tableName,criteria);
            Row row = passwdDo.getRow(tableName);
            
            String account = PMPUtils.getAccountName(accId);
            String dnsName = (String)row.get("HOSTNAME");
            // The row's HOSTNAME is resolved as an agent name, then through the mapping table to
            // the resource whose name is audited.
            Long resourceID = getResourceIDFromAgentName(AgentUtil.getInstance().getAgentId(dnsName,null));
            String hostName = PersistenceHandler.getResourceName(resourceID);
            String loginName = (String)row.get("LOGINNAME");
            String ipAddress = (String)row.get("IPADDRESS");
                        
            // true gives SYNC with status Valid, false gives OUTOFSYNC with status InValid; both
            // paths write the same audit type with different notes.
            if(result){
                updateAgentUserNotification(loginName,accId,I18NUserUtil.getMsg("java.notes.Password_in_Sync"),"VERIFYPASSWORD");    
                updateAgentScheduleNotification(accId,"SYNC", "VERIFYPASSWORD");
                String notes = I18NUtil.getMsg("java.notes.Password_in_Sync");
                PersistenceHandler.resourceAudit(hostName, account, loginName, ipAddress, AuditConstants.passwordVerified, notes);
                ResourceUtils.updateSyncStatus(accId,"Valid");
            }else {
                updateAgentUserNotification(loginName,accId,I18NUserUtil.getMsg("java.notes.Password_not_in_Sync"),"VERIFYPASSWORD");    
                updateAgentScheduleNotification(accId,"OUTOFSYNC","VERIFYPASSWORD");
                String notes = I18NUtil.getMsg("java.notes.Password_not_in_Sync");
                PersistenceHandler.resourceAudit(hostName, account, loginName, ipAddress, AuditConstants.passwordVerified, notes);
                ResourceUtils.updateSyncStatus(accId,"InValid");
            }
            // The delete is reached only if everything above succeeded, so a failed completion
            // leaves the operation pending for agentOperationCleanup.
            Column criteriaColumn = new Column(tableName, "ACCOUNTID");
            Column operType = new Column(tableName,"OPERATIONTYPE");
            Criteria idCrit = new Criteria(criteriaColumn, accId, QueryConstants.EQUAL);
            Criteria crit = idCrit.and(operType, "VERIFYPASSWORD", QueryConstants.EQUAL);
            PersistenceHandler.delete(crit);
        }catch(Exception e){
                LOGGER.log(Level.SEVERE,"Exception during complete verify password operation ",e);
        } 
    }
    
    /**
     * Caches change details for later use by resetPasswordCompletion. A second call for the same
     * account replaces the earlier entry.
     */
    public void addPasswordProps(Long accId,Properties prop)
    {
        synchronized (AgentPasswordResetHandler.class) {
            passwd.put(accId,prop);
        }
    }
    
    /**
     * Drops the cached entry once a change has completed, so a later completion for the same
     * account falls back to the stored operation row.
     */
    public void removePasswordProp(Long accId)
    {
        synchronized (AgentPasswordResetHandler.class) {
            passwd.remove(accId);
        }
    }
}
