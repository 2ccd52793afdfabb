/*
 * Ends the live remote sessions tied to a password's account and resource, recording each as
 * terminated with the password check-in message. terminateActiveRemoteSessions joins the audit
 * table to the recorded-session table, filters by account, resource and a FILENAME condition, and
 * dispatches each row by TYPE to the RDP/VNC, SSH/Telnet or SQL terminator. Each terminator saves
 * the thread's organization settings on entry and restores them in finally, then ends the session
 * through its own channel. It writes a sessionTerminated audit entry with the operator and the
 * formatted last-access time. Exceptions inside a terminator are logged at INFO and swallowed, so
 * that row does not stop the rows after it.
 */
package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.appgateway.general.AppGatewayMappingUtils;
import com.adventnet.passtrix.appgateway.general.AppgatewayUIUtils;
import com.adventnet.passtrix.client.action.HandshakeManager;
import com.adventnet.passtrix.client.util.SQLPasswordUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.appgateway.cli.components.connection.socket.session.AgServerSessionAPI;
import com.sshtools.terminal.vt.VirtualTerminal;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PasswordCheckoutUtil {

    private static Logger log = Logger.getLogger(PasswordCheckoutUtil.class.getName());

    /**
     * Table names are resolved through MSPUtil at call time rather than fixed.
     */
    public static void terminateActiveRemoteSessions(Long passwordId){
        try
        {
            Long accountId = ResourceUtils.getAccountId(passwordId);
            Long resourceId = ResourceUtils.getResourceId(passwordId);
            String recSessionTableName = MSPUtil.getRecordedSessionTableName();
            String auditTableName = MSPUtil.getAuditTableName();
            // Only AUDITID from the audit table and every recorded-session column are selected;
            // the terminators read TYPE, ISSPARKSSH, ISALIVE, AUDITID and SESSIONID from these
            // rows.
            SelectQuery queryImpl = new SelectQueryImpl(new Table(auditTableName));
            Column column = new Column(auditTableName, "AUDITID");
            queryImpl.addSelectColumn(column);
            Join join = new Join(auditTableName,recSessionTableName,new String[] {"AUDITID"}, new String[] {"AUDITID"}, 2);
            queryImpl.addJoin(join);
            queryImpl.addSelectColumn(new Column(recSessionTableName, "*"));
            Criteria cr1 = new Criteria(new Column(auditTableName, "ACCOUNTID"), accountId, 0);
            Criteria cr2 = new Criteria(new Column(auditTableName, "RESOURCEID"), resourceId, 0);
            Criteria cr = new Criteria(new Column(recSessionTableName, "FILENAME"), null, 1);
            cr1 = cr1.and(cr2).and(cr);
            queryImpl.setCriteria(cr1);
            // A DataAccessException is only logged and leaves dob null; the isEmpty call then
            // throws, the outer catch logs it, and nothing is terminated.
            DataObject dob = null;
            try{
                dob = PersistenceHandler.persistence.get(queryImpl);
            }catch(DataAccessException e){
                log.log(Level.INFO,e.getMessage());
            }
            if(!dob.isEmpty())
            {
                Iterator it = dob.getRows(recSessionTableName);
                Row rw =null;
                while (it.hasNext()){
                    rw = (Row)it.next();
                    String type = rw.get("TYPE").toString();
                    // ISSPARKSSH is unboxed, so it must be non-null; SSH rows with the flag take
                    // the RDP route, and those without it fall to the SSH/Telnet branch.
                    boolean isSparkSSH = (Boolean)  rw.get("ISSPARKSSH");
                    if("RDP".equals(type) || ("SSH".equals(type) && isSparkSSH) || ("VNC".equals(type))) { //HandshakeRDP
                        // The gateway is looked up per row by resource. An id of 0 means no
                        // mapping, and a mapped gateway that is not used for connections is also
                        // reset to 0, so termination goes through the local manager.
                        long agServerId = AppGatewayMappingUtils.getGatewayIdMappedWithResource(new Long(resourceId));
                        boolean isAGMappedForResource = agServerId != 0;
                        boolean isConnectionViaAG = isAGMappedForResource && AppGatewayMappingUtils.isServerUsedForConnection(agServerId);
                        if(!isConnectionViaAG) agServerId = 0;
                        // Rows whose ISALIVE is null are still terminated.
                        if(!Boolean.FALSE.equals(rw.get("ISALIVE"))) {
                            terminateRDPSession(rw,agServerId);
                        }
                    }
                    else if(type.equals("SSH") || type.equals("Telnet")){ //SSH
                        // SSH rows without the ISSPARKSSH flag and Telnet rows reach this call
                        // whatever their ISALIVE value; the terminator checks liveness itself.
                        terminateSSHTelnetSession(rw);
                    }
                    else if(type.equals("SQL")){ //SQL
                        terminateSQLSession(rw);
                    }
                }
            }
        }
        catch(Exception e){
            log.log(Level.INFO,e.getMessage());
        }
    }

    /**
     * Asks the agent for the organization held in thread-local state whether the SQL session is
     * alive. Only then does it terminate the session, mark its recorded-session row ISALIVE false
     * and write the audit entry; a dead session is left untouched and not audited.
     */
    private static void terminateSQLSession(Row rw) {
        // Captured before any work and restored in finally, so the thread leaves with the
        // organization settings it came in with, whatever the calls below do to them.
        Map<String, Object> orgThreadProps = MSPUtil.getAllOrgSettingsThread();
        try
        {
            String auditId = rw.get("AUDITID").toString();
            if(SQLPasswordUtil.getSessionAlive(auditId,
                    OrganizationUtil.getAgentKeyForOrgId(MSPUtil.getOrgIdFromThreadLocal()))) {
            log.info("Going to terminate SQL session with audit id : "+auditId);
                SQLPasswordUtil.terminateSQLSession(auditId,
                        OrganizationUtil.getAgentKeyForOrgId(MSPUtil.getOrgIdFromThreadLocal()));
            Properties props = AutoLogonHelperUtil.getAuditValues((Long)rw.get("AUDITID"));
            // LASTACCESSEDTIME is epoch milliseconds as text; a missing value makes parseLong
            // throw, and the audit and ISALIVE update are skipped even though the session was
            // already terminated.
            Long time = Long.parseLong(props.getProperty("LASTACCESSEDTIME"));
            // The pattern gives the abbreviated month, day, year, 12-hour time and AM/PM marker in
            // the default locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
            String userSessionTime = dateFormat.format(time);
            String resourceName = props.getProperty("RESOURCENAME");
            String loginName =  props.getProperty("LOGINNAME");
            String operatedBy = props.getProperty("OPERATEDBY");
                String recSessionTableName = MSPUtil.getRecordedSessionTableName();
                // The row is re-read by AUDITID, and only the first matching row is set not alive.
                DataObject dObj = PersistenceHandler.getObjects(recSessionTableName, "AUDITID", auditId);
                if(dObj.containsTable(recSessionTableName)) {
                    Row row = dObj.getFirstRow(recSessionTableName);
                    row.set("ISALIVE",false);
                    dObj.updateRow(row);
                    PersistenceHandler.update(dObj);
                }
            PersistenceHandler.resourceAudit(resourceName,loginName,"System","localhost" ,AuditConstants.sessionTerminated,I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.Session_Termination.done_due_to_Password_checkin",new String[] { operatedBy, userSessionTime }));
            }
        }
        catch(Exception e){
            log.log(Level.INFO,e.getMessage());
        }
        finally {
            MSPUtil.setAllOrgSettingsFromThread(orgThreadProps);
        }
    }

    /**
     * Takes one of two paths. A virtual terminal held for the audit id is sent a notice, given ten
     * seconds, then disconnected; otherwise the row's ISALIVE text decides whether the session is
     * ended through HandshakeManager by SESSIONID. An audit entry is written only when a session
     * is ended.
     */
    private static void terminateSSHTelnetSession(Row rw) {
        Map<String, Object> orgThreadProps = MSPUtil.getAllOrgSettingsThread();
        try
        {
            String auditId = rw.get("AUDITID").toString();
            if(PMPUtils.hasVirtualTerminal(auditId)){
            log.info("Going to terminate SSH / Telnet session with audit id : "+auditId);
            VirtualTerminal vt = PMPUtils.removeVirtualTerminal(auditId);
            Properties props = AutoLogonHelperUtil.getAuditValues((Long)rw.get("AUDITID"));
            Long time = Long.parseLong(props.getProperty("LASTACCESSEDTIME"));
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
            String userSessionTime = dateFormat.format(time);
            String resourceName = props.getProperty("RESOURCENAME");
            String loginName =  props.getProperty("LOGINNAME");
            String operatedBy = props.getProperty("OPERATEDBY");
            // The audit is written before the notice and the disconnect, so a failure in those
            // later steps still leaves it recorded.
            PersistenceHandler.resourceAudit(resourceName,loginName,"System","localhost" ,AuditConstants.sessionTerminated,I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.Session_Termination.done_due_to_Password_checkin",new String[] { operatedBy, userSessionTime }));
            String sessionTerminationMessage = I18NUserUtil.getMsg("java.TerminateSSHSession.PasswordCheckIn");
            vt.getEmulation().writeString("\n"+sessionTerminationMessage);
            // The 10,000 ms sleep blocks the calling thread, and with it every later row in
            // terminateActiveRemoteSessions, giving the user time to read the notice.
            Thread.sleep(10000);
            vt.disconnect(true,null);
            }
            else {
                // Boolean.valueOf gives true only for "true" in any case; a null ISALIVE throws on
                // toString and is caught below.
                boolean isalive=Boolean.valueOf(rw.get("ISALIVE").toString());
                if(isalive){
                    log.info("Going to terminate spark SSH session with audit id : "+rw.get("AUDITID").toString());
                    HandshakeManager.manager.terminateSession(rw.get("SESSIONID").toString());
                    Properties props = AutoLogonHelperUtil.getAuditValues((Long)rw.get("AUDITID"));
                    Long time = Long.parseLong(props.getProperty("LASTACCESSEDTIME"));
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
                    String userSessionTime = dateFormat.format(time);
                    String resourceName = props.getProperty("RESOURCENAME");
                    String loginName =  props.getProperty("LOGINNAME");
                    String operatedBy = props.getProperty("OPERATEDBY");
                    PersistenceHandler.resourceAudit(resourceName,loginName,"System","localhost" ,AuditConstants.sessionTerminated,I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.Session_Termination.done_due_to_Password_checkin",new String[] { operatedBy, userSessionTime }));
                }
            }

        }
        catch(Exception e){
            log.log(Level.INFO,e.getMessage());
        }
        finally {
            MSPUtil.setAllOrgSettingsFromThread(orgThreadProps);
        }
    }

    /**
     * With a non-zero gatewayId, "terminate:<SESSIONID>" is sent to that gateway and its name is
     * recorded as doneVia. With 0, the local manager is used and doneVia stays null. The caller
     * skips sessions whose ISALIVE is false.
     */
    private static void terminateRDPSession(Row recordedSessionRow, long gatewayId) {
        // Unlike the other terminators, this one neither checks liveness nor updates ISALIVE, and
        // it audits through appgatewayResourceAudit with doneVia.
        Map<String, Object> orgThreadProps = MSPUtil.getAllOrgSettingsThread();
        try
        {
            log.info("Going to terminate Spark session with audit id : "+recordedSessionRow.get("AUDITID").toString());
            String doneVia = null;
            if(gatewayId != 0) {
                AgServerSessionAPI.getSparkSessionByGatewayId(gatewayId).sendMessageToServer("terminate:"+recordedSessionRow.get("SESSIONID").toString());
                doneVia = AppgatewayUIUtils.getAppGatewayName(gatewayId);
            } else {
                HandshakeManager.manager.terminateSession(recordedSessionRow.get("SESSIONID").toString());
            }

            // The audit is read and written only after the terminate request goes out; if sending
            // throws, no audit entry is made.
            Properties props = AutoLogonHelperUtil.getAuditValues((Long)recordedSessionRow.get("AUDITID"));
            Long time = Long.parseLong(props.getProperty("LASTACCESSEDTIME"));
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
            String userSessionTime = dateFormat.format(time);
            String resourceName = props.getProperty("RESOURCENAME");
            String loginName =  props.getProperty("LOGINNAME");
            String operatedBy = props.getProperty("OPERATEDBY");
            PersistenceHandler.appgatewayResourceAudit(resourceName,loginName,"System","localhost" ,AuditConstants.sessionTerminated,I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.Session_Termination.done_due_to_Password_checkin",new String[] { operatedBy, userSessionTime }),doneVia);
        }
        catch(Exception e){
            log.log(Level.INFO,e.getMessage());
        }
        finally {
            MSPUtil.setAllOrgSettingsFromThread(orgThreadProps);
        }
    }


}
