package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AuditUtils 
{
    private static Logger log = Logger.getLogger(AuditUtils.class.getName());
    /**
     * Mails a user-audit alert to configured users, group entries, admins and auditors (as enabled
     * for "UserAudit"), then to configured plain addresses. Each mail is sent separately with its
     * own greeting.
     */
    public static void userAuditNotify(String userName, String operatedName, String operatedTime, String operatedIp, String actionType, String reason) throws Exception
    {
        ArrayList resGrpNotifyId = new ArrayList();
        ArrayList notifiedUserId = new ArrayList();
        ArrayList resNotifyId = new ArrayList();
        ArrayList notifiedUserGrpId = new ArrayList();
        ArrayList notifyMailId = new ArrayList();
        boolean notifyUserMailStat = false;
        resGrpNotifyId.add(new Long(1L));
        resNotifyId = PMPNotificationUtils.getResNotifiedID(resGrpNotifyId,"USER_AUDIT");
        boolean notifyUserTypeStat = false;
        notifyUserTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId,"3");
        boolean notifyUserOtherStat = false;
        notifyUserOtherStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId,"7");
        boolean notifyUserGrpTypeStat = false;
        notifyUserGrpTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId,"4");
        notifyUserMailStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId,"5");
        // The individual user list is fetched only when both flag "3" and flag "7" are set. The
        // group list on the next check needs flags "4" and "7".
        if(notifyUserTypeStat && notifyUserOtherStat)
        {
            notifiedUserId = PMPNotificationUtils.getNotifiedUserId(resNotifyId); 
        }
        if(notifyUserGrpTypeStat && notifyUserOtherStat)
        {
            notifiedUserGrpId = PMPNotificationUtils.getNotifiedUserGrpId(resNotifyId);
        }
        // Group ids are appended to the same list as user ids, and the send loop later treats
        // every entry as a user id.
        if(notifiedUserGrpId.size() != 0)
        {
            int j = 0;
            for(j = 0; j < notifiedUserGrpId.size(); j++)
            {
                notifiedUserId.add(notifiedUserGrpId.get(j));
            }
        }
        if(notifyUserMailStat)
        {
            notifyMailId = PMPNotificationUtils.getNotifyMailId(resNotifyId);
        }
        boolean isNotifyAdmins = AuditUtils.isNotifyAdmins("UserAudit");
        boolean isNotifyAuditors = AuditUtils.isNotifyAuditors("UserAudit");
        if(isNotifyAdmins) {
          Map<Long, String[]> admins = PMPUserUtil.getUsersContainingFeatureRole("Audit", false, MSPUtil.isMSPEnabled, true);
          // Admins are added only if absent, so a person already listed through the notification
          // settings gets one mail from this pass.
          for(Long adminId: admins.keySet()) {
            if(!notifiedUserId.contains(adminId)){
              notifiedUserId.add(adminId);
            }
          }
        }
        if(isNotifyAuditors) {
          Map<Long, String[]> auditors = PMPUserUtil.getUsersContainingFeatureRole("Audit", false, MSPUtil.isMSPEnabled, false);
          // The same de-duplication applies to auditors, which keeps a user who holds both roles
          // from being mailed twice here.
          for(Long adminId: auditors.keySet()) {
            if(!notifiedUserId.contains(adminId)){
              notifiedUserId.add(adminId);
            }
          }
        }

        ArrayList userMailId = new ArrayList();
        int k = 0;
        for(k = 0; k < notifyMailId.size(); k++)
        {
            userMailId.add(notifyMailId.get(k));
        }
        ArrayList usersIdToNotify = notifiedUserId;
        String emailAddress="";
        String emailUserName = "";
        // One single-element array is reused as the recipient for every mail, so each message goes
        // to exactly one address.
        String[] toAddress = new String[1];
                int m = 0;
                for(m = 0; m < usersIdToNotify.size(); m++)
                {    
                    String mess = "";  
                    String message = getUserAuditMailMessage(userName,operatedName,operatedIp,operatedTime,actionType,reason);
                    long userId = ((Long)usersIdToNotify.get(m)).longValue();
                    emailUserName = PMPNotificationUtils.getFirstNameFrmUsrId(userId);
                    emailAddress = PMPNotificationUtils.getUsrMailIdFrmId(userId);
                    String message1 = I18NUserUtil.getMsg("java.AuditUtils.Hi_emailUserNamebrbr",emailUserName);
                    mess = message;
                    mess = message1+mess;
                    toAddress[0] = emailAddress;
                    // Users whose stored address is "Not Applicable" are skipped rather than
                    // mailed.
                    if(!"Not Applicable".equals(emailAddress))
                    {
                    ClientUtil.sendMail(toAddress,I18NUserUtil.getMsg("java.AuditUtils.User_audit_alert_from_Password"), mess, null,"text/html;charset=utf-8");
                    }
                }                
                for(int l = 0; l < userMailId.size(); l++)
                {
                    String mess = "";
                    String message = getUserAuditMailMessage(userName,operatedName,operatedIp,operatedTime,actionType,reason);
                    emailAddress =(String)userMailId.get(l);
                    emailUserName = PMPNotificationUtils.getUserNameFromMailId(emailAddress);
                    if(emailUserName == null || (emailUserName != null && "".equals(emailUserName)))
                            {
                                 String val2[] = emailAddress.split("@");
                                 emailUserName = val2[0];
                            }
                    String message1 = I18NUserUtil.getMsg("java.AuditUtils.Hi_emailUserNamebrbr",emailUserName);
                    mess=message;
                    mess = message1+mess;
                    toAddress[0] = emailAddress;              
                    // Direct addresses are also skipped when empty.
                    if(!"Not Applicable".equals(emailAddress) && emailAddress != null && !"".equals(emailAddress))
                    {
                    ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.AuditUtils.User_audit_alert_from_Password"), mess, null,"text/html;charset=utf-8");
                    }
                }  
    }
    
    /**
     * Same recipient resolution as userAuditNotify, using the TASK_AUDIT settings and "TaskAudit"
     * admin/auditor switches.
     */
    public static void taskAuditNotify(String schName, Timestamp startTime, Timestamp endTime, String createdBy, String status,String type,String taskName) throws Exception
    {
        try
        {
        ArrayList resGrpNotifyId = new ArrayList();
        ArrayList notifiedUserId = new ArrayList();
        ArrayList resNotifyId = new ArrayList();
        ArrayList notifiedUserGrpId = new ArrayList();
        ArrayList notifyMailId = new ArrayList();
        boolean notifyUserMailStat = false;
        resGrpNotifyId.add(new Long(1L));
        resNotifyId = PMPNotificationUtils.getResNotifiedID(resGrpNotifyId,"TASK_AUDIT");
        boolean notifyUserTypeStat = false;
        notifyUserTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId,"3");
        boolean notifyUserOtherStat = false;
        notifyUserOtherStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId,"7");
        boolean notifyUserGrpTypeStat = false;
        notifyUserGrpTypeStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId,"4");
        notifyUserMailStat = PMPNotificationUtils.getNotifyUserStat(resNotifyId,"5");
        if(notifyUserTypeStat && notifyUserOtherStat)
        {
            notifiedUserId = PMPNotificationUtils.getNotifiedUserId(resNotifyId); 
        }
        if(notifyUserGrpTypeStat && notifyUserOtherStat)
        {
            notifiedUserGrpId = PMPNotificationUtils.getNotifiedUserGrpId(resNotifyId);
        }
        if(notifiedUserGrpId.size() != 0)
        {
            
            int j = 0;
            for(j = 0; j < notifiedUserGrpId.size(); j++)
            {
                notifiedUserId.add(notifiedUserGrpId.get(j));
            }
        }
        if(notifyUserMailStat)
        {
            notifyMailId = PMPNotificationUtils.getNotifyMailId(resNotifyId);
        }

        boolean isNotifyAdmins = AuditUtils.isNotifyAdmins("TaskAudit");
        boolean isNotifyAuditors = AuditUtils.isNotifyAuditors("TaskAudit");
        if(isNotifyAdmins) {
          Map<Long, String[]> admins = PMPUserUtil.getUsersContainingFeatureRole("Audit", false, MSPUtil.isMSPEnabled, true);
          for(Long adminId: admins.keySet()) {
            if(!notifiedUserId.contains(adminId)){
              notifiedUserId.add(adminId);
            }
          }
        }
        if(isNotifyAuditors) {
          Map<Long, String[]> auditors = PMPUserUtil.getUsersContainingFeatureRole("Audit", false, MSPUtil.isMSPEnabled, false);
          for(Long adminId: auditors.keySet()) {
            if(!notifiedUserId.contains(adminId)){
              notifiedUserId.add(adminId);
            }
          }
        }

        ArrayList userMailId = new ArrayList();
        int k = 0;
        for(k = 0; k < notifyMailId.size(); k++)
        {
            userMailId.add(notifyMailId.get(k));
        }
        ArrayList usersIdToNotify = notifiedUserId;
        String emailAddress="";
        String toAddress[] = new String[1];
        String emailUserName = "";
                int m = 0;
                for(m = 0; m < usersIdToNotify.size(); m++)
                { 
                    String mess = ""; 
                    String message = getTaskAuditMailMessage(schName,createdBy,startTime,endTime,status);
                    long userId = ((Long)usersIdToNotify.get(m)).longValue();
                    emailUserName = PMPNotificationUtils.getFirstNameFrmUsrId(userId);
                    emailAddress = PMPNotificationUtils.getUsrMailIdFrmId(userId);
                    // This greeting key carries no line breaks, so ",<br><br>" is appended to
                    // separate it from the body.
                    String message1 = I18NUserUtil.getMsg("java.PasswordRotationUtil.Hi_emailUserName",emailUserName) + ",<br><br>";
                    mess = message;
                    mess = message1+mess;
                    toAddress[0] = emailAddress;
                    if(!"Not Applicable".equals(emailAddress))
                    {
                    ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.TaskAuditNotify.Task_audit_alert_from_Password"),mess,null,"text/html;charset=UTF-8");
                    }
                }
                
                for(int l = 0; l < userMailId.size(); l++)
                {
                    String mess = "";
                    String message = getTaskAuditMailMessage(schName,createdBy,startTime,endTime,status);
                    emailAddress =(String)userMailId.get(l);
                    emailUserName = PMPNotificationUtils.getUserNameFromMailId(emailAddress);
                    if(emailUserName == null || (emailUserName != null && "".equals(emailUserName)))
                            {
                                 String val2[] = emailAddress.split("@");
                                 emailUserName = val2[0];
                            }
                    String message1 = I18NUserUtil.getMsg("java.PasswordRotationUtil.Hi_emailUserName",emailUserName) + ",<br><br>";
                    mess = message;
                    mess = message1+mess;
                    toAddress[0] = emailAddress;
                    if(!"Not Applicable".equals(emailAddress) && emailAddress != null && !"".equals(emailAddress))
                    {
                    ClientUtil.sendMail(toAddress, I18NUserUtil.getMsg("java.TaskAuditNotify.Task_audit_alert_from_PasswordManager"),mess,null,"text/html;charset=UTF-8");
                    }
                }  
            }catch(Exception ex)
            {
            ex.printStackTrace();
            }            
        }

    
    /**
     * Finds the reason recorded for one password action by matching every identifying audit column
     * exactly. It returns the not-applicable message when nothing matches.
     */
    public static String getReasonForPasswordAction(String actionType,String operatedName,String operatedTime,String ipAddress, String accountName,String resName) throws Exception
    {
        String auditTableName = null;
        String reason = I18NUserUtil.getMsg("java.AddAccountAction.NA");
        try
        {
        auditTableName = MSPUtil.getAuditTableName();
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table(auditTableName));
        Column column = new Column(auditTableName,"*");
        queryImpl.addSelectColumn(column);
        // Only the text before the first "(" is matched against OPERATEDBY, so "admin (Local)"
        // becomes "admin". A name with no "(" is used whole after trimming.
        String value[] = operatedName.split("\\(");
        String oName = value[0].trim();
        Criteria criteria = null;
        criteria = new Criteria(new Column(auditTableName,"OPERATIONTYPE"),AuditUtils.getAuditOperationTypeId(actionType),0);
        criteria = criteria.and(new Criteria(new Column(auditTableName,"OPERATEDBY"),oName,0));
        criteria = criteria.and(new Criteria(new Column(auditTableName,"IPADDRESS"),ipAddress,0));
        criteria = criteria.and(new Criteria(new Column(auditTableName,"LOGINNAME"),accountName,0));
        criteria = criteria.and(new Criteria(new Column(auditTableName,"RESOURCENAME"),resName,0));
        criteria = criteria.and(new Criteria(new Column(auditTableName,"LASTACCESSEDTIME"),operatedTime,0));
        queryImpl.setCriteria(criteria);
        DataObject obj = PersistenceHandler.persistence.get(queryImpl);
        Iterator it = obj.getRows(auditTableName);
        Long opTid = new Long(0);
        // If several audit rows match, the reason from the last row read wins. A null reason falls
        // back to the not-applicable message.
        while(it.hasNext())
        {
            Row rw = (Row)it.next();
            reason = (String )rw.get("REASON");
            if(reason == null)
            {
            reason = I18NUserUtil.getMsg("java.AddAccountAction.NA");
            }
        }
        }catch(Exception e)
        {
        log.log(Level.FINEST,e.getMessage(),e);
        }
        return reason;
    }
        /**
         * Returns the GROUPID values in the user's Ptrx_AuditScope. A null id gives an empty list,
         * and a non-numeric id throws NumberFormatException from the Long parse.
         */
        public static ArrayList getAuditScopeListForUser(String userId) throws Exception
        {
        ArrayList list = new ArrayList();
        if(userId != null)
        {
        Column col = new Column("Ptrx_AuditScope","USER_ID");
        Criteria crit = new Criteria(col,new Long(userId),0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AuditScope",crit);
            if(dataObj.containsTable("Ptrx_AuditScope"))
            {
                Iterator itr = dataObj.getRows("Ptrx_AuditScope");
                while(itr.hasNext())
                {
                Row row = (Row) itr.next();
                Long groupId = (Long) row.get("GROUPID");
                list.add(groupId);
                }
            }
        }
        return list;
        }
    
    /**
     * Same as getAuditScopeListForUser but reads Ptrx_UserAuditScope.
     */
    public static ArrayList getUserAuditScopeListForUser(String userId) throws Exception
    {
    ArrayList list = new ArrayList();
    if(userId != null)
        {
        Column col = new Column("Ptrx_UserAuditScope","USER_ID");
        Criteria crit = new Criteria(col,new Long(userId),0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UserAuditScope",crit);
            if(dataObj.containsTable("Ptrx_UserAuditScope"))
            {
                Iterator itr = dataObj.getRows("Ptrx_UserAuditScope");
                while(itr.hasNext())
                {
                Row row = (Row) itr.next();
                Long groupId = (Long) row.get("GROUPID");
                list.add(groupId);
                }
            }
    }
    return list;
    }
    
    /**
     * True only when the lookup result contains Ptrx_UserAuditScope rows for this user. A null id
     * gives false without a query.
     */
    public static boolean isUserGroupBasedAuditAvailable(Long userId) throws Exception
    {
        boolean isGrpBasedAudit = false;
        if(userId != null)
        {
        Column col = new Column("Ptrx_UserAuditScope","USER_ID");
        Criteria crit = new Criteria(col,userId,0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UserAuditScope",crit);
        if(dataObj.containsTable("Ptrx_UserAuditScope"))
            {
            isGrpBasedAudit = true;
            }
        }
        return isGrpBasedAudit;
    }
    
    /**
     * Same check against Ptrx_AuditScope.
     */
    public static boolean isGroupBasedAuditAvailable(Long userId) throws Exception
    {
        boolean isGrpBasedAudit = false;
        if(userId != null)
        {
        Column col = new Column("Ptrx_AuditScope","USER_ID");
        Criteria crit = new Criteria(col,userId,0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AuditScope",crit);
        if(dataObj.containsTable("Ptrx_AuditScope"))
            {
            isGrpBasedAudit = true;
            }
        }
        return isGrpBasedAudit;
    }
    /**
     * Returns the login names of the group's members as a quoted list. It returns an empty string
     * when groupID is null or the group has no member rows in AaaLogin.
     */
    public static String getUserListFromGroup(Long groupID) throws Exception
    {
        String userList = "";
        StringBuilder sb = new StringBuilder();
        if(groupID != null)
        {
            Table table = new Table("Ptrx_UserGroupMembers");
            SelectQuery query = new SelectQueryImpl(table);
            query.addSelectColumn(new Column("Ptrx_UserGroupMembers","USERGROUPID"));
            query.addSelectColumn(new Column("Ptrx_UserGroupMembers","USERID"));
            Join aaaLoginJoin = new Join("Ptrx_UserGroupMembers","AaaLogin",new String[]{"USERID"},new String[]{"USER_ID"},2);
            query.addJoin(aaaLoginJoin);
            query.addSelectColumn(new Column("AaaLogin","LOGIN_ID"));
            query.addSelectColumn(new Column("AaaLogin","USER_ID"));
            query.addSelectColumn(new Column("AaaLogin","NAME"));
            Criteria crit = new Criteria(new Column("Ptrx_UserGroupMembers","USERGROUPID"),groupID,0);
            query.setCriteria(crit);
            DataObject dataObj = PersistenceHandler.persistence.get(query);
            if(dataObj.containsTable("AaaLogin"))
            {
                Iterator itr = dataObj.getRows("AaaLogin");
                while(itr.hasNext())
                {
                Row row = (Row) itr.next();
                String user = (String)row.get("NAME");
                // Builds a quoted, comma-separated list such as 'alice','bob'. The comma is only
                // added while more rows remain, so there is never a trailing separator.
                sb.append("'");
                sb.append(ClientUtil.checkAndEscapeSQLValueString(user));
                sb.append("'");
                if(itr.hasNext())
                {
                    sb.append(",");
                }
                }
            }
        }
        userList= sb.toString();
        // Backslashes are doubled after each name has been escaped, so the returned list can be
        // embedded in a further string layer. A name like a\b comes back as 'a\\b' once the SQL
        // escaping has run.
        userList = userList.replace("\\", "\\\\");
        return userList;
    }
    public static ArrayList getUserGroupNameList() throws Exception
    {
        ArrayList list = new ArrayList();
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UserGroup",null);
        if(dataObj.containsTable("Ptrx_UserGroup"))
        {
            Iterator itr = dataObj.getRows("Ptrx_UserGroup");
            while(itr.hasNext())
            {
            Row row = (Row) itr.next();
            String groupName = (String) row.get("GROUPNAME");
            // Groups without a name are left out, so the list may be shorter than the row count.
            if(groupName != null)
            {
            list.add(groupName);
            }
            }
        }
        return list;
    }
    /**
     * Returns an empty string for a null id or when no group has that id.
     */
    public static String getUserGroupName(Long userGroupId) throws Exception {
        String userGroup = "";
        if(userGroupId != null) {
          DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UserGroup",new Criteria(new Column("Ptrx_UserGroup", "USERGROUPID"), userGroupId, 0));
          if (dataObj.containsTable("Ptrx_UserGroup")) {
            userGroup = (String) dataObj.getFirstValue("Ptrx_UserGroup","GROUPNAME");
          }
        }
        return userGroup;
    }
}
