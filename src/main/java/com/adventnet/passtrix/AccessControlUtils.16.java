package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccessControlUtils
{
    private static Logger log = Logger.getLogger(AccessControlUtils.class.getName());

    /**
     * Removes the user's rows across every access control, but only rows whose IS_USERGROUP
     * matches isFromGroup. Rows added the other way stay.
     */
    public static void deleteExcludedUser(long userId, boolean isFromGroup) throws Exception
    {
        Criteria cr=new Criteria(new Column("Ptrx_AccessControlUsers","USER_ID"),userId,0);
        Criteria cr1=new Criteria(new Column("Ptrx_AccessControlUsers","IS_USERGROUP"),isFromGroup,0);
        cr=cr.and(cr1);
        PersistenceHandler.delete(cr);
    }

    /**
     * Adds one Ptrx_AccessControlUsers row for the user under each access control linked to
     * userGroupId. With no linked access controls, an empty DataObject is passed to update.
     */
    public static void addExcludedUser(long userGroupId,long userId,boolean isFromGroup) throws Exception
    {
        ArrayList accessControlIdList=new ArrayList();
        Criteria cr=new Criteria(new Column("Ptrx_AccessControlGroups","USERGROUPID"),userGroupId,0);
        DataObject dataObj=PersistenceHandler.getObjects("Ptrx_AccessControlGroups", cr);
        Iterator accessControlUserGroupIterator=dataObj.getRows("Ptrx_AccessControlGroups");
        while(accessControlUserGroupIterator.hasNext())
        {
            Row accessControlUserGroupRow=(Row)accessControlUserGroupIterator.next();
            long accessControlId=(Long)accessControlUserGroupRow.get("ACCESSCONTROL_ID");
            accessControlIdList.add(accessControlId);
        }
        if(accessControlIdList!=null) {
        	DataObject dObj=PersistenceHandler.getNewDO();
	        for(int i=0;i<accessControlIdList.size();i++)
	        {
	            Row excludeUserRow=new Row("Ptrx_AccessControlUsers");
	            excludeUserRow.set("ACCESSCONTROL_ID", accessControlIdList.get(i));
	            excludeUserRow.set("USER_ID",userId);
	            excludeUserRow.set("IS_USERGROUP", isFromGroup);
	            dObj.addRow(excludeUserRow);
	        }
	        PersistenceHandler.update(dObj);
        }
    }

    /**
     * True when the user administers an access control mapped to accId, either directly or through
     * an admin user group.
     */
    public static boolean isAccessControlAuthorizeAdmin(Long accId, Long userId) throws Exception
    {
        boolean isAccessControlAuthorizeAdmin = false;
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_AccessControl"));
        Column column = new Column("Ptrx_AccessControl","ACCESSCONTROL_ID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_AccessControlAdmin","USER_ID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_AccessControlAdmin","ACCESSCONTROL_ID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_AccessControlMapping","ACCOUNTID");
        queryImpl.addSelectColumn(column);
        column = new Column("Ptrx_AccessControlMapping","ACCESSCONTROL_ID");
        queryImpl.addSelectColumn(column);
        Join join = new Join("Ptrx_AccessControl","Ptrx_AccessControlMapping",new String[]{"ACCESSCONTROL_ID"},new String[]{"ACCESSCONTROL_ID"},2);
        queryImpl.addJoin(join);
        join = new Join("Ptrx_AccessControl","Ptrx_AccessControlAdmin",new String[]{"ACCESSCONTROL_ID"},new String[]{"ACCESSCONTROL_ID"},2);
        queryImpl.addJoin(join);
        Criteria criteria = new Criteria(new Column("Ptrx_AccessControlMapping","ACCOUNTID"),accId,0);
        criteria = criteria.and(new Criteria(new Column("Ptrx_AccessControlAdmin","USER_ID"),userId,0));
        queryImpl.setCriteria(criteria);
        DataObject obj = PersistenceHandler.persistence.get(queryImpl);
        // The admin table is in the result only when an admin row matched the join and criteria.
        // Its presence means the user is a direct admin of an access control mapped to this
        // account.
        if (obj.containsTable("Ptrx_AccessControlAdmin"))
        {
            isAccessControlAuthorizeAdmin = true;
        }
        else
        {
            // not a direct admin; check admin user groups the user belongs to
            queryImpl = new SelectQueryImpl(new Table("Ptrx_AccessControl"));
            column = new Column("Ptrx_AccessControl","ACCESSCONTROL_ID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_AccessControlAdminGroup","USERGROUPID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_AccessControlAdminGroup","ACCESSCONTROL_ID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_UserGroupMembers","*");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_AccessControlMapping","ACCOUNTID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_AccessControlMapping","ACCESSCONTROL_ID");
            queryImpl.addSelectColumn(column);
            join = new Join("Ptrx_AccessControl","Ptrx_AccessControlMapping",new String[]{"ACCESSCONTROL_ID"},new String[]{"ACCESSCONTROL_ID"},2);
            queryImpl.addJoin(join);
            join = new Join("Ptrx_AccessControl","Ptrx_AccessControlAdminGroup",new String[]{"ACCESSCONTROL_ID"},new String[]{"ACCESSCONTROL_ID"},2);
            queryImpl.addJoin(join);
            join = new Join("Ptrx_AccessControlAdminGroup","Ptrx_UserGroupMembers",new String[]{"USERGROUPID"},new String[]{"USERGROUPID"},2);
            queryImpl.addJoin(join);
            criteria = new Criteria(new Column("Ptrx_AccessControlMapping","ACCOUNTID"),accId,0);
            criteria = criteria.and(new Criteria(new Column("Ptrx_UserGroupMembers","USERID"),userId,0));
            queryImpl.setCriteria(criteria);
            obj = PersistenceHandler.persistence.get(queryImpl);
            if (obj.containsTable("Ptrx_UserGroupMembers"))
            {
                String userRole = PMPUserUtil.getUserRole(userId);
                // Group admins also need a role containing the AccessControl_Authorize feature
                // role, but direct admins above do not. A user with no role is never an admin
                // through a group.
                if (userRole != null && PMPRoleUtil.doesRoleContainFeatureRole(userRole, Roles.FeatureRole.get("AccessControl_Authorize").roleName))
                {
                    isAccessControlAuthorizeAdmin = true;
                }
            }
        }
        return isAccessControlAuthorizeAdmin;
    }

    /**
     * Keys run 1, 2, 3... over qualifying requests only, in the order of the STATUS sort, and each
     * value holds a single window. Requests with STATUS 1 or less, STATUS 5, or a missing start or
     * end time are left out.
     */
    public static HashMap<Integer, JSONArray> getPasswordInuseTimeList(long passwdId) throws Exception
    {
        HashMap<Integer, JSONArray> paswdInusetimes = new HashMap<Integer, JSONArray>();
        // Unboxing the account id throws if the password has no account.
        long accesscontrolId = getAccessControlId(ResourceUtils.getAccountId(passwdId).longValue());
        // Grace time applies only when it is enabled both for this access control and globally.
        // Otherwise the windows are widened by 0 minutes.
        boolean isGraceTime = isGraceTimeChecked(accesscontrolId) && PMPUtils.isGraceTimeEnabledGlobally();
        int graceMins = 0;
        if (isGraceTime)
        {
            graceMins = getGraceTime(accesscontrolId);
        }
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_RequestRelease"));
        Column column = new Column("Ptrx_RequestRelease","*");
        queryImpl.addSelectColumn(column);
        SortColumn sortcol = new SortColumn("Ptrx_RequestRelease","STATUS",false);
        queryImpl.addSortColumn(sortcol);
        Criteria criteria = new Criteria(new Column("Ptrx_RequestRelease","PASSWDID"),passwdId,0);
        queryImpl.setCriteria(criteria);
        DataObject dataObj = PersistenceHandler.persistence.get(queryImpl);
        if (dataObj.containsTable("Ptrx_RequestRelease"))
        {
            Iterator<Row> requestIterator = dataObj.getRows("Ptrx_RequestRelease");
            int requestPswdCount = 1;
            while (requestIterator.hasNext())
            {
                Row requestRow = requestIterator.next();
                long status = (Long) requestRow.get("STATUS");
                if (status > 1L && status != 5L)
                {
                    JSONArray paswdInusetimesArray = new JSONArray();
                    JSONObject paswdInusetime = new JSONObject();
                    Calendar curTime = Calendar.getInstance();
                    Timestamp startTime = (Timestamp) requestRow.get("STARTTIME");
                    Timestamp endTime = (Timestamp) requestRow.get("ENDTIME");
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                    if (startTime != null && endTime != null)
                    {
                        // widen the in-use window by the grace time on both sides, at minute precision
                        Date startDate = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(simpleDateFormat.format(startTime));
                        // Formatting through "dd/MM/yyyy HH:mm" drops the seconds. With 5 grace
                        // minutes, a start of 10:15:42 becomes 10:10 and an end of 11:00:30
                        // becomes 11:05.
                        curTime.setTime(startTime);
                        curTime.add(Calendar.MINUTE, -graceMins);
                        startDate = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(simpleDateFormat.format(curTime.getTime()));
                        Date endDate = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(simpleDateFormat.format(endTime));
                        curTime.setTime(endDate);
                        curTime.add(Calendar.MINUTE, graceMins);
                        endDate = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(simpleDateFormat.format(curTime.getTime()));
                        paswdInusetime.put("STARTTIME", startDate);
                        paswdInusetime.put("ENDTIME", endDate);
                        paswdInusetimesArray.put(paswdInusetime);
                        paswdInusetimes.put(requestPswdCount, paswdInusetimesArray);
                        requestPswdCount++;
                    }
                }
            }
        }
        return paswdInusetimes;
    }

    /**
     * These wrappers differ only in the target state and flags. 0L stands for no admin user when
     * the check-in is not done by an admin, and only the PMP variants set ISSERVERCHECKIN.
     */
    public static void updateRequestAuditTableEndUserCheckin(DataObject request)
    {   
        updateRequestAuditTable(request,AccessControlState.REQUEST_COMPLETED,false,0L,false);
    }
    public static void updateRequestAuditTablePMPReject(DataObject request)
    {
        updateRequestAuditTable(request,AccessControlState.REQUEST_REJECTED,false,0L,true);
    }
    public static void updateRequestAuditTableAdminReject(DataObject request,Long adminUserId)
    {
        updateRequestAuditTable(request,AccessControlState.REQUEST_REJECTED,true,adminUserId,false);
    }
    public static void updateRequestAuditTableForAdminCheckin(DataObject request,Long adminUserId) {
        updateRequestAuditTable(request,AccessControlState.REQUEST_COMPLETED,true,adminUserId,false);
    }
    
    public static void updateRequestAuditTableForPMPCheckin(DataObject request) {
        updateRequestAuditTable(request,AccessControlState.REQUEST_COMPLETED,false,0L,true);
    }
    public static void updateRequestAuditTableForCancel(DataObject request) {
    	updateRequestAuditTable(request,AccessControlState.REQUEST_CANCELED,false,0L,false);
    }
    /**
     * Writes one audit row per Ptrx_RequestRelease row that has a CREATEDTIME; rows without one
     * are skipped. Each row is saved on its own, so a failure stops the loop with earlier rows
     * already written. The exception is only logged and never reaches the caller.
     */
    public static void updateRequestAuditTable(DataObject request, AccessControlState accessControlState,Boolean isAdminCheckin,Long adminUserId,boolean isServerCheckin)
    {
        try {
            int status = accessControlState.stateIndentificationNumber;
            Iterator requestIterator = request.getRows("Ptrx_RequestRelease");
            while (requestIterator.hasNext()) {
                Row requestRow = (Row) requestIterator.next();
                Timestamp createdTimestamp = (Timestamp) requestRow.get("CREATEDTIME");
                if (createdTimestamp != null) {
                    Long currentTime = System.currentTimeMillis();
                    DataObject requestAuditDO = PersistenceHandler.getNewDO();
                    Row requestAuditrow = new Row("Ptrx_RequestReleaseAudit");
                    requestAuditrow.set("REQUESTID", requestRow.get("REQUESTID"));
                    requestAuditrow.set("PASSWDID", requestRow.get("PASSWDID"));
                    requestAuditrow.set("USER_ID", requestRow.get("USER_ID"));
                    requestAuditrow.set("REASON", requestRow.get("REASON"));
                    requestAuditrow.set("STATUS", status);
                    // LASTSTATUS keeps the status the request had before this transition, while
                    // STATUS gets the new state passed in.
                    requestAuditrow.set("LASTSTATUS", requestRow.get("STATUS"));
                    requestAuditrow.set("STARTTIME", requestRow.get("STARTTIME"));
                    requestAuditrow.set("ENDTIME", requestRow.get("ENDTIME"));
                    requestAuditrow.set("CHECKOUTTIME", requestRow.get("CHECKOUT"));
                    requestAuditrow.set("REMINDERTIME", requestRow.get("REMINDERTIME"));
                    requestAuditrow.set("ADMIN_REASON", requestRow.get("ADMIN_REASON"));
                    requestAuditrow.set("COMPLETEDTIME", new Timestamp(currentTime));
                    requestAuditrow.set("TIMESTAMP", requestRow.get("TIMESTAMP"));
                    requestAuditrow.set("CREATEDTIME",requestRow.get("CREATEDTIME"));                
                    requestAuditrow.set("HELPDESKREQUESTID", requestRow.get("HELPDESKREQUESTID"));      
                    requestAuditrow.set("ISADMINCHECKIN", isAdminCheckin);
                    requestAuditrow.set("ADMINCHECKIN_USERID", adminUserId); 
                    requestAuditrow.set("ISSERVERCHECKIN", isServerCheckin); 
                    requestAuditDO.addRow(requestAuditrow);
                    PersistenceHandler.update(requestAuditDO);
                }
            }
        }catch (Exception exception) {
            log.log(Level.INFO, "Exception while auditing access control", exception);
        }
    }

    /**
     * resourceName is looked up before the try, so a failure there propagates to the caller.
     * Failures inside the try are audited as a failed change, logged, and return false.
     */
    public static boolean disableAccesscontrol(long resourceId, String userName, String ipAddress) throws Exception
    {
        String resourceName = PersistenceHandler.getResourceName(resourceId);
        boolean status = false;
        try
        {
            Long accCtrlId = getResourceAccessControlId(resourceId);
            status = disbleAccessControl(accCtrlId, resourceId, "Ptrx_ResourceAccessControl");
            if (status)
            {
                PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.accessControlDeactivated);
            }
            else
            {
                PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.accessControlChangeFailed, I18NUtil.getMsg("jsp.lsp.checkout.reason"));
            }
        }
        catch (Exception e)
        {
            PersistenceHandler.resourceAudit(resourceName, I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.accessControlChangeFailed, I18NUtil.getMsg("jsp.lsp.checkout.reason"));
            log.log(Level.SEVERE, "Error occurred while disable Access Control", e);
        }
        return status;
    }

    /**
     * Every id in resIds starts out restricted. Ids are removed when the user owns the resource or
     * may reach it through access control. A null resIds throws before the try. Any later failure
     * is logged, and the list as reduced so far is returned.
     */
    public static List<Long> getRestrictedConnections(Long[] resIds, Long userId)
    {
        List<Long> restrictedIds = new ArrayList<Long>();
        restrictedIds.addAll(Arrays.asList(resIds));
        try
        {
            restrictedIds.removeAll(getOwnedResources(userId));
            // Access-control exemptions apply only when the user's passwords are not masked and
            // the auto-logon retrieval option is on. Otherwise only owned resources are lifted.
            boolean isRetrievePassword = !PMPUtils.isPasswordMasked(userId) && PMPUtils.isUserOptionEnabled(userId, "PASSRETRIVEDFORAUTOLOGON");
            if (isRetrievePassword)
            {
                SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_ResourceAccessControl"));
                query.addSelectColumn(new Column("Ptrx_ResourceAccessControl", "ACCESSCONTROL_ID"));
                query.addSelectColumn(new Column("Ptrx_ResourceAccessControl", "RESOURCEID"));
                query.addSelectColumn(new Column("Ptrx_AccessControl", "ACCESSCONTROL_ID"));
                Join join = new Join("Ptrx_ResourceAccessControl", "Ptrx_AccessControl", new String[] { "ACCESSCONTROL_ID" }, new String[] { "ACCESSCONTROL_ID" }, 2);
                query.addJoin(join);
                // Only active access controls on resources still restricted after removing owned
                // ones are fetched.
                Criteria criteria = new Criteria(new Column("Ptrx_ResourceAccessControl", "RESOURCEID"), restrictedIds.toArray(), 8);
                criteria = criteria.and(new Criteria(new Column("Ptrx_AccessControl", "STATUS"), true, 0));
                query.setCriteria(criteria);
                DataObject dataObject = PersistenceHandler.persistence.get(query);
                Iterator<Row> iterator = dataObject.getRows("Ptrx_ResourceAccessControl");
                Row row = null;
                List<Long> accessControlEnabledIds = new ArrayList<Long>();
                while (iterator.hasNext())
                {
                    row = iterator.next();
                    accessControlEnabledIds.add((Long) row.get("ACCESSCONTROL_ID"));
                }
                // If no active access control covers any of the remaining resources, the user is
                // not restricted on any of them and the list is emptied.
                if (dataObject.containsTable("Ptrx_AccessControl"))
                {
                    Column col = new Column("Ptrx_AccessControlUsers", "ACCESSCONTROL_ID");
                    Criteria crit = new Criteria(col, accessControlEnabledIds.toArray(), 8);
                    crit = crit.and(new Criteria(new Column("Ptrx_AccessControlUsers", "USER_ID"), userId, 0));
                    DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccessControlUsers", crit);
                    // Group membership is checked only when the user has no direct
                    // Ptrx_AccessControlUsers row for any of these access controls. A single
                    // direct row skips the group check for all of them.
                    if (!dataObj.containsTable("Ptrx_AccessControlUsers"))
                    {
                        SelectQuery queryImpl = new SelectQueryImpl(new Table("Ptrx_AccessControlGroups"));
                        queryImpl.addSelectColumn(new Column("Ptrx_AccessControlGroups", "ACCESSCONTROL_ID"));
                        queryImpl.addSelectColumn(new Column("Ptrx_AccessControlGroups", "USERGROUPID"));
                        queryImpl.addSelectColumn(new Column("Ptrx_UserGroupMembers", "USERID"));
                        queryImpl.addJoin(new Join("Ptrx_AccessControlGroups", "Ptrx_UserGroupMembers", new String[] { "USERGROUPID" }, new String[] { "USERGROUPID" }, 2));
                        Criteria crit1 = new Criteria(new Column("Ptrx_AccessControlGroups", "ACCESSCONTROL_ID"), accessControlEnabledIds.toArray(), 8);
                        crit1 = crit1.and(new Criteria(new Column("Ptrx_UserGroupMembers", "USERID"), userId, 0));
                        queryImpl.setCriteria(crit1);
                        DataObject ownerDO = PersistenceHandler.persistence.get(queryImpl);
                        if (ownerDO.containsTable("Ptrx_AccessControlGroups"))
                        {
                            iterator = ownerDO.getRows("Ptrx_AccessControlGroups");
                            while (iterator.hasNext())
                            {
                                row = iterator.next();
                                // These ids were limited to accessControlEnabledIds, which all
                                // come from dataObject, so this lookup finds a row. List.remove
                                // drops only the first occurrence, unlike removeAll above, so a
                                // resource id passed twice stays in the list once.
                                Row row1 = dataObject.getRow("Ptrx_ResourceAccessControl", new Criteria(new Column("Ptrx_ResourceAccessControl", "ACCESSCONTROL_ID"), (Long) row.get("ACCESSCONTROL_ID"), 0));
                                restrictedIds.remove((Long) row1.get("RESOURCEID"));
                            }
                        }
                    }
                    else
                    {
                        iterator = dataObj.getRows("Ptrx_AccessControlUsers");
                        while (iterator.hasNext())
                        {
                            row = (Row) iterator.next();
                            Row row1 = dataObject.getRow("Ptrx_ResourceAccessControl", new Criteria(new Column("Ptrx_ResourceAccessControl", "ACCESSCONTROL_ID"), (Long) row.get("ACCESSCONTROL_ID"), 0));
                            restrictedIds.remove((Long) row1.get("RESOURCEID"));
                        }
                    }
                }
                else
                {
                    restrictedIds.clear();
                }
            }
        }
        catch (Exception e)
        {
            log.log(Level.FINEST, e.getMessage(), e);
        }
        return restrictedIds;
    }

    /**
     * Any exception while checking results in false.
     */
    public static boolean isPasswordAccessible(Long passwordId, Long userId)
    {
        try
        {
            Long accountId = ResourceUtils.getAccountId(passwordId);
            Long resourceId = ResourceUtils.getResourceIdFromAccountId(accountId);
            // Resources where access control is not allowed are open to every user.
            if (!isAccessControlAllowed(resourceId))
            {
                return true;
            }
            SelectQuery select = new SelectQueryImpl(new Table("Ptrx_RequestRelease"));

            select.addSelectColumn((new Column("Ptrx_RequestRelease", "*")));
            Criteria criteria = new Criteria(new Column("Ptrx_RequestRelease", "PASSWDID"), passwordId, 0);
            select.setCriteria(criteria);

            DataObject accessControlDO = (DataObject) PersistenceHandler.persistence.get(select);
            if ((accessControlDO != null) && (accessControlDO.containsTable("Ptrx_RequestRelease")))
            {
                // A request in STATUS 3 limits the password to the user who made it. Anyone else
                // is refused, the owner included.
                Row acRow = accessControlDO.getRow("Ptrx_RequestRelease", new Criteria(Column.getColumn("Ptrx_RequestRelease", "STATUS"), Long.valueOf(3L), 0));
                if (acRow != null)
                {
                    if (acRow.get("USER_ID").equals(userId))
                    {
                        return true;
                    }
                    return false;
                }
            }
            // With no such request, only the resource owner has access. A null userId never
            // matches.
            DataObject ownerDO = PersistenceHandler.persistence.get("Ptrx_Owner", new Criteria(new Column("Ptrx_Owner", "RESOURCEID"), resourceId, 0));
            if ((ownerDO != null) && (ownerDO.containsTable("Ptrx_Owner")))
            {
                Long ownerId = (Long) ownerDO.getFirstValue("Ptrx_Owner", "USERID");
                if ((userId != null) && (userId.equals(ownerId)))
                {
                    return true;
                }
                return false;
            }
            return false;
        }
        catch (Exception e)
        {
            log.log(Level.SEVERE, e.getMessage(), e);
        }
        return false;
    }
}
