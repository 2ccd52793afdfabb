package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.restapi.utils.accounts.AccessControlAPIUtils;
import com.adventnet.passtrix.user.util.UserUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Access-control lookups: pending password requests grouped by requester, audit reports of access
 * requests, and the checks that decide whether a user must raise a request before using a
 * password.
 */
public class AccessControlUtils {

    private static Logger log = Logger.getLogger(AccessControlUtils.class.getName());

    /**
     * Returns a Hashtable keyed by requester USER_ID as a string. Each value is an ordered map of
     * requester details plus PASSWORDREQUESTLIST, which maps PASSWDID as a string to that
     * request's details. Any exception is printed and null is returned, so callers must handle
     * null as well as an empty table.
     */
    public static Hashtable getAdminGroupsAccessRequest(long userId, boolean isApprovalList) throws Exception {
        try {
            Hashtable accessRequest = new Hashtable();
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_Account"));
            Column column = new Column("Ptrx_Account","*");
            queryImpl.addSelectColumn(column);

            column = new Column("Ptrx_AccessControlAdminGroup","*");
            queryImpl.addSelectColumn(column);

            column = new Column("Ptrx_Account","*");
            queryImpl.addSelectColumn(column);

            column = new Column("Ptrx_RequestRelease","*");
            queryImpl.addSelectColumn(column);

            column = new Column("Ptrx_UserGroupMembers","*");
            queryImpl.addSelectColumn(column);

            column = new Column("Ptrx_Resource","*");
            queryImpl.addSelectColumn(column);

            Join join = new Join("Ptrx_Account", "Ptrx_AccessControlMapping",new String[]{"ACCOUNTID"},new String[]{"ACCOUNTID"}, 2 );
            queryImpl.addJoin(join);

            join = new Join("Ptrx_AccessControlMapping", "Ptrx_AccessControlAdminGroup",new String[]{"ACCESSCONTROL_ID"},new String[]{"ACCESSCONTROL_ID"}, 2 );
            queryImpl.addJoin(join);

            join = new Join("Ptrx_AccessControlAdminGroup", "Ptrx_UserGroupMembers",new String[]{"USERGROUPID"},new String[]{"USERGROUPID"}, 2 );
            queryImpl.addJoin(join);

            join = new Join("Ptrx_Account", "Ptrx_Resource",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"}, 2 );
            queryImpl.addJoin(join);

            join = new Join("Ptrx_Account", "Ptrx_RequestRelease", new String[]{ "PASSWDID" }, new String[]{ "PASSWDID" }, 2);
            queryImpl.addJoin(join);

            // Only requests on accounts whose access control names a user group containing userId
            // as an admin group are returned. With isApprovalList set, only rows with request
            // STATUS 1 are kept.
            Criteria criteria  = new Criteria(new Column("Ptrx_UserGroupMembers","USERID"),Long.valueOf(userId),0);
            if(isApprovalList) {criteria = criteria.and(new Criteria(new Column("Ptrx_RequestRelease","STATUS"), new Long(1), 0));}
            queryImpl.setCriteria(criteria);

            // The loop starts a new requester map only when USER_ID differs from the previous row,
            // so it expects each requester's rows to be adjacent. If that ordering is lost, a
            // later run of rows for the same requester replaces the earlier map in accessRequest.
            SortColumn sortcol = new SortColumn("Ptrx_RequestRelease","USER_ID", true);
            queryImpl.addSortColumn(sortcol);

            DataObject ownerDO=PersistenceHandler.persistence.get(queryImpl);
            Iterator it = ownerDO.getRows("Ptrx_RequestRelease");
            Long prevUserId = null;
            Long uId = null;
            Map requestList = null;
            Map hashOutput = null;
            while(it.hasNext()){
                Row requestReleaseRow = (Row)it.next();
                Row accountRow = ownerDO.getRow("Ptrx_Account", requestReleaseRow);
                Row resourceRow = ownerDO.getRow("Ptrx_Resource", accountRow);
                uId=(Long)requestReleaseRow.get("USER_ID");
                Timestamp stamp=(Timestamp)requestReleaseRow.get("CREATEDTIME");
                // The pattern gives an abbreviated month, an unpadded day and a 12-hour clock with
                // an AM/PM marker. It also formats START_TIME and END_TIME below.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
                String time=dateFormat.format(stamp);

                // A new group begins on the first row, or when both ids are present and differ. A
                // row whose USER_ID is null after a non-null one is added to the previous
                // requester's list.
                if((prevUserId != null && uId != null && prevUserId.longValue() != uId.longValue()) || prevUserId == null)
                {
                    hashOutput = new LinkedHashMap();
                    hashOutput.put("REQUESTER USERID", uId);
                    hashOutput.put("REQUESTED BY", PMPUtils.getUserName(uId));
                    hashOutput.put("REQUESTED BY FULLNAME", PMPUtils.getUserAuditName(uId));
                    requestList = new LinkedHashMap();
                    hashOutput.put("PASSWORDREQUESTLIST", requestList);
                    accessRequest.put(uId.toString(), hashOutput);
                }
                Long passId=(Long)accountRow.get("PASSWDID");
                requestReleaseRow.get("STATUS");
                // The status shown comes from this API call for the password, requester and
                // viewing admin. It is not taken from the row's STATUS column.
                JSONObject result=AccessControlAPIUtils.getPasswordRequestStatusAPIJSON(passId, uId, userId);
                String statusVal =result.getString("message");
                int statusCode=result.getInt("statusCode");	
               	Long resourceId=(Long)resourceRow.get("RESOURCEID");
            	Long passReqId=(Long)requestReleaseRow.get("REQUESTID");

                String res_syncType=PersistenceHandler.getSyncType(resourceId);
            	boolean isWinDomain=(res_syncType!=null && "windowsdomain".equals(res_syncType)) ? true : false;
                HashMap requestDetailsHash = new HashMap();
                requestDetailsHash.put("RESOURCE NAME",resourceRow.get("RESOURCENAME"));
                requestDetailsHash.put("RESOURCE ID",resourceRow.get("RESOURCEID"));
                requestDetailsHash.put("ACCOUNT NAME",accountRow.get("LOGINNAME"));
                requestDetailsHash.put("ACCOUNT ID",accountRow.get("ACCOUNTID"));
                requestDetailsHash.put("PASSWD ID",accountRow.get("PASSWDID"));
                requestDetailsHash.put("STATUS",statusVal);
                requestDetailsHash.put("statusCode",statusCode);
                requestDetailsHash.put("REQUESTED TIME",time);
                requestDetailsHash.put("REASON",requestReleaseRow.get("REASON"));

                Timestamp startTimeStamp=(Timestamp)requestReleaseRow.get("STARTTIME");
                Timestamp endTimeStamp=(Timestamp)requestReleaseRow.get("ENDTIME");
                // Start and end are added only when both are set. One without the other leaves
                // both keys out.
                if(startTimeStamp!=null && endTimeStamp!=null){
                    String startTime=dateFormat.format(startTimeStamp);
                    String endTime=dateFormat.format(endTimeStamp);
                    requestDetailsHash.put("START_TIME",startTime);
                    requestDetailsHash.put("END_TIME",endTime);
                }
                requestDetailsHash.put("IS_WINDOWSDOMAIN_RESOURCE",isWinDomain);
                if(isWinDomain){
                	HashMap<Long,ArrayList<Long>> domainDetails=getPasswdReqDomainDetails(passReqId);
                	// Only the first key of the domain-details map is used. An empty map throws
                	// here, and the whole method then returns null.
                	Long domaianAccOption=(Long) domainDetails.keySet().toArray()[0];
                	String option="";
                	// Option 1 means the current resource and 2 means all resources. Option 3 also
                	// carries the selected resource ids. Any other value leaves the label empty.
                	if(domaianAccOption==1)
                		option="Current Resource";
                	else if(domaianAccOption==2)
                		option="All Resources";
                	else if(domaianAccOption==3){
                		option="Selected Resources";
                		requestDetailsHash.put("SELECTED_RESOURCEIDS", domainDetails.get(domaianAccOption));
                	}
                	requestDetailsHash.put("RESOURCES_TO_BE_ACCESSED", option);
                }

                // A second request by the same requester for the same PASSWDID overwrites the
                // earlier entry.
                requestList.put(passId.toString(),requestDetailsHash);
                prevUserId = uId;
            }
            return accessRequest;
        }
        catch(Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a flat Hashtable whose keys carry the row index, e.g. "RESOURCE NAME0" and "RESOURCE
     * NAME1" for two rows, plus numberOfRowsFetched. The rows are audit entries of reportType with
     * USERNAME "N/A" that userId performed, newest first.
     */
    public static Hashtable getAccessRequestReport(Long userId, String reportType, int startIndex, int limit) throws Exception {
        try {
            Hashtable accessRequest = new Hashtable();
            String userName=PMPUtils.getUserAuditName(userId);
            String auditTableName = MSPUtil.getAuditTableName();
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table(auditTableName));
            Column column = new Column(auditTableName,"*");
            queryImpl.addSelectColumn(column);

            Criteria criteria = new Criteria(new Column(auditTableName,"OPERATIONTYPE"), AuditUtils.getAuditOperationTypeId(reportType) , 0);
            criteria=criteria.and(new Criteria(new Column(auditTableName,"USERNAME"), "N/A" , 0));
            criteria=criteria.and(new Criteria(new Column(auditTableName,"OPERATEDBY"), userName , 0));

            queryImpl.setCriteria(criteria);

            SortColumn sortcol = new SortColumn(auditTableName,"LASTACCESSEDTIME", false);
            queryImpl.addSortColumn(sortcol);

            // A limit of 0 disables paging and fetches every matching row.
            if( limit != 0 ) {queryImpl.setRange(new Range(startIndex, limit));}
            DataObject userAuditDO=PersistenceHandler.persistence.get(queryImpl);
            Iterator it = userAuditDO.getRows(auditTableName);
            int rows = 0;
            while(it.hasNext()){
                Row userAuditRow = (Row)it.next();
                // Hashtable rejects null values, so a null column in any of these puts throws. The
                // catch then makes the whole call return null.
                accessRequest.put("RESOURCE NAME"+rows,userAuditRow.get("RESOURCENAME"));
                accessRequest.put("RESOURCE ID"+rows,userAuditRow.get("RESOURCEID"));
                accessRequest.put("ACCOUNT NAME"+rows,userAuditRow.get("LOGINNAME"));
                accessRequest.put("ACCOUNT ID"+rows,userAuditRow.get("ACCOUNTID"));
                accessRequest.put("OPERATED BY"+rows,userAuditRow.get("OPERATEDBY"));

                Timestamp timestamp=(Timestamp)userAuditRow.get("LASTACCESSEDTIME");
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
                String time=dateFormat.format(timestamp);
                accessRequest.put("TIMESTAMP"+ rows,time);

                String reason = (String)userAuditRow.get("REASON");
                // A null reason is replaced for the same reason, since Hashtable cannot store
                // null.
                if(reason == null){reason = "N/A";  }
                accessRequest.put("REASON"+rows,reason);
                rows++;
            }
            accessRequest.put("numberOfRowsFetched", rows);

            return accessRequest;

        }catch(Exception ex){
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Counts the rows that getAccessRequestReport would return without paging. The criteria must
     * stay identical to that method or page totals will disagree. Errors return 0, which looks the
     * same as no rows.
     */
    public static int getAccessRequestReportCount(Long userId, String reportType) throws Exception {
        try {
            int reportCount = 0;
            String userName=PMPUtils.getUserAuditName(userId);
            String auditTableName = MSPUtil.getAuditTableName();
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table(auditTableName));
            Column column = new Column(auditTableName,"*");
            queryImpl.addSelectColumn(column);

            Criteria criteria = new Criteria(new Column(auditTableName,"OPERATIONTYPE"), AuditUtils.getAuditOperationTypeId(reportType) , 0);
            criteria=criteria.and(new Criteria(new Column(auditTableName,"USERNAME"), "N/A" , 0));
            criteria=criteria.and(new Criteria(new Column(auditTableName,"OPERATEDBY"), userName , 0));

            queryImpl.setCriteria(criteria);

            SortColumn sortcol = new SortColumn(auditTableName,"LASTACCESSEDTIME", false);
            queryImpl.addSortColumn(sortcol);

            DataObject userAuditDO=PersistenceHandler.persistence.get(queryImpl);
            Iterator it = userAuditDO.getRows(auditTableName);
            while(it.hasNext()){
                it.next();
                reportCount++;
            }

            return reportCount;

        }catch(Exception ex){
            ex.printStackTrace();
            return 0;
        }
    }

    public static ArrayList getOwnedResources(Long userId) throws Exception {
        ArrayList ownedResIds = new ArrayList();
        // An empty list is returned when the user owns no resources.
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_Owner","USERID",userId);
        if(dObj.containsTable("Ptrx_Owner"))
        {
            Iterator it = dObj.getRows("Ptrx_Owner");
            while(it.hasNext())
            {
                Row r = (Row)it.next();
                Long resId = (Long)r.get("RESOURCEID");
                ownedResIds.add(resId);
            }
        }
        return ownedResIds;
    }

    /**
     * Returns a state byte from AccessControlState or getRequestStatus, or -1 when neither
     * passwdId nor accountId is given. Missing ids are derived first. From a password id the code
     * gets the account and then the resource; from an account id it gets the resource and the
     * password id.
     */
    public static byte isChangePasswordAllowedWhileAccessControlConfigured(Long resourceId, Long accountId, Long passwdId, Long userId) throws Exception
    {
        if(passwdId != null)
        {
            if(resourceId == null)
            {
                if(accountId == null)
                {
                    accountId = ResourceUtils.getAccountId(passwdId);
                }
                resourceId = PMPNotificationUtils.getResourceId(accountId);
            }
        }
        else
        {
            if(accountId == null)
            {
                return -1;
            }
            if(resourceId == null)
            {
                resourceId = PMPNotificationUtils.getResourceId(accountId);
            }
            passwdId = PersistenceHandler.getPasswordId(accountId);
        }

        long accessControlId = getAccessControlId(accountId);
        boolean isAccessControlAllowed = isAccessControlAllowed(accessControlId);
        if(isAccessControlAllowed)
        {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_RequestRelease"));
            Column column = new Column("Ptrx_RequestRelease","PASSWDID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_RequestRelease","USER_ID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_RequestRelease","REQUESTID");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_RequestRelease","STATUS");
            queryImpl.addSelectColumn(column);

            SortColumn sortcol = new SortColumn("Ptrx_RequestRelease","STATUS", false);
            queryImpl.addSortColumn(sortcol);

            // This looks for other users' requests on the same password whose STATUS passes
            // operator 5 against 2.
            Criteria criteria = new Criteria(new Column("Ptrx_RequestRelease","PASSWDID"),passwdId, 0);
            criteria = criteria.and(new Criteria(new Column("Ptrx_RequestRelease","USER_ID"),userId, 1));
            criteria = criteria.and(new Criteria(new Column("Ptrx_RequestRelease","STATUS"), Long.valueOf(2) , 5));
            queryImpl.setCriteria(criteria);

            DataObject dataObj= ((ReadOnlyPersistence)PersistenceHandler.cachedPersistence).get(queryImpl);
            // Such a request marks the password as in use only while the AccessControl setting is
            // disabled. Otherwise this user's own need to request is checked.
            if(dataObj.containsTable("Ptrx_RequestRelease") && !PMPUtils.isSettingEnabled("AccessControl")){
                return AccessControlState.PASSWORD_IS_ALREADY_IN_USE.stateIndentificationNumber;
            }else
            {
                boolean isRequestNeeded = isRequestRequiredIfAccessControlIsConfigured(accessControlId, resourceId, userId);
                if(isRequestNeeded)
                {
                    return getRequestStatus(passwdId, userId);
                }
                else
                {
                    return AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber;
                }
            }

        }
        else
        {
            return AccessControlState.PASSWORD_CAN_BE_USED.stateIndentificationNumber;
        }
    }

    /**
     * Exemptions are checked in order: super admin, user with only non-REST access, resource
     * owner, listed user, then listed group. True is returned only when none applies.
     */
    public static boolean isRequestRequiredIfAccessControlIsConfigured(long accessControlId, long resourceId, long userId) throws Exception
    {
        if(ResourceUtils.isSuperAdmin(userId))
        {
            return false;
        }
        else if(UserUtil.isOnlyNonRestUser(userId)) {
            return false;
        }
        long resourceOwnerId = PMPUtils.getResourceOwnerId(resourceId);
        if( userId == resourceOwnerId )
        {
        	boolean includeResOwner=false;
        	try{
        		// parseBoolean is true only for "true" in any case. If reading the property fails,
        		// the error is logged and the owner stays exempt.
        		includeResOwner = Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("include.res.owner.for.accesscontrol", "false"));
        	}catch(Exception exception){
        		log.log(Level.SEVERE, "Exception : Invalid System property - include.res.owner.for.accesscontrol");
        	}
        	if(!(includeResOwner))
                return false;
        }

        Column col = new Column("Ptrx_AccessControlUsers", "ACCESSCONTROL_ID");
        Criteria crit = new Criteria(col, accessControlId, 0);
        crit = crit.and(new Criteria(new Column("Ptrx_AccessControlUsers", "USER_ID"), userId, 0));
        // Only direct user entries count here; group entries are checked separately below.
        crit = crit.and(new Criteria(new Column("Ptrx_AccessControlUsers", "IS_USERGROUP"), Boolean.valueOf(false), 0));

        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccessControlUsers", crit);
        if(dataObj.containsTable("Ptrx_AccessControlUsers"))
        {//the user exists in the allowed users list.
            return false;
        }

        ArrayList<Long> userGroup = PMPUtils.getUserGroupId(userId);

        Column col1 = new Column("Ptrx_AccessControlGroups", "ACCESSCONTROL_ID");
        Criteria crit1 = new Criteria(col1, accessControlId, 0);
        // Operator 8 is applied to every group the user belongs to, so a match on any one of them
        // exempts the user.
        crit1 = crit1.and(new Criteria(new Column("Ptrx_AccessControlGroups", "USERGROUPID"), userGroup.toArray(), 8));

        DataObject dataObj1 = PersistenceHandler.getObjects("Ptrx_AccessControlGroups", crit1);
        if(dataObj1.containsTable("Ptrx_AccessControlGroups"))
        {//atleast one of the groups that the user belongs to is in the allowed groups list
            return false;
        }

        return true;//No record in either of the tables.
    }

    /**
     * When several roles are joined, the ROLE_ID of the last row read wins. With no role row, the
     * null is unboxed for the long return and throws NullPointerException.
     */
    public static long getRoleId(Long userid) throws Exception
    {
        Long roleid=null ;
        Table baseTable = new Table("AaaLogin");
        SelectQuery query = new SelectQueryImpl(baseTable) ;
        Column confColumn = new Column("AaaAuthorizedRole","*");
        query.addSelectColumn(confColumn);

        Join join = new Join("AaaLogin", "AaaAccount",new String[]{"LOGIN_ID"},new String[]{"LOGIN_ID"}, 2);
        query.addJoin(join);

        join = new Join("AaaAccount", "AaaAuthorizedRole",new String[]{"ACCOUNT_ID"},new String[]{"ACCOUNT_ID"}, 2);
        query.addJoin(join);

        join = new Join("AaaAuthorizedRole","AaaRole",new String[]{"ROLE_ID"},new String[]{"ROLE_ID"},2);
        query.addJoin(join);

        Criteria crit = new Criteria(new Column("AaaLogin","USER_ID"),userid,0);
        query.setCriteria(crit);
        DataObject dob =null;

        Boolean isMSPUser = OrganizationUtil.getInstance().isMSPUser(userid);
        if(isMSPUser)
        {
            // The organization filter is skipped for MSP users only around this one query. It is
            // reset afterwards so later queries on the thread are filtered again.
            PMPThreadLocal.setSkipOrganizationFilter("true");
            dob = PersistenceHandler.persistence.get(query);
            PMPThreadLocal.setSkipOrganizationFilter("false");
        }
        else
        {
            dob = PersistenceHandler.persistence.get(query);
        }
        Iterator it = dob.getRows("AaaAuthorizedRole");
        while(it.hasNext())
        {
            Row rw = (Row) it.next();
            roleid = (Long)rw.get("ROLE_ID");
        }
        return roleid ;
    }
    public static ArrayList getAcessControlAccountNames(Long userId) throws Exception {

        return getAcessControlAssetNames("Ptrx_AccountAccessControl", userId);

    }
    public static ArrayList getAcessControlResourceNames(Long userId) throws Exception {

        return getAcessControlAssetNames("Ptrx_ResourceAccessControl", userId);

    }
    /**
     * Despite the name, this returns RESOURCEID or ACCOUNTID values as strings. The column depends
     * on tableName, and any table other than the resource table reads ACCOUNTID. Only enabled
     * access controls where userId is an admin are read. Errors are logged at FINEST and whatever
     * was collected so far is returned.
     */
    public static ArrayList getAcessControlAssetNames(String tableName, Long userId) throws Exception {
        String columnName = tableName.equals("Ptrx_ResourceAccessControl")? "RESOURCEID":"ACCOUNTID";
        ArrayList<String> al = new ArrayList<String>();
        try
        {
            String assets = null;
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table(tableName));
            Column column = new Column(tableName,"*");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_AccessControlAdmin","*");
            queryImpl.addSelectColumn(column);
            Join join = new Join(tableName,"Ptrx_AccessControlAdmin",new String[]{"ACCESSCONTROL_ID"},new String[]{"ACCESSCONTROL_ID"},2);
            queryImpl.addJoin(join);
            join = new Join(tableName,"Ptrx_AccessControl",new String[]{"ACCESSCONTROL_ID"},new String[]{"ACCESSCONTROL_ID"},2);
            queryImpl.addJoin(join);
            Criteria criteria = new Criteria(new Column("Ptrx_AccessControl","STATUS"), true , 0);
            Criteria cri = criteria.and(new Criteria(new Column("Ptrx_AccessControlAdmin","USER_ID"), userId , 0));
            queryImpl.setCriteria(cri);
            DataObject dob = PersistenceHandler.persistence.get(queryImpl);
            Iterator iterator = dob.getRows(tableName);
            while(iterator.hasNext())
            {

                Row row = (Row)iterator.next();
                // A null id becomes the string "null".
                assets=String.valueOf(row.get(columnName));
                al.add(assets);

            }
        }
        catch(Exception e)
        {log.log(Level.FINEST, e.getMessage(), e);
        }
        return al;

    }
    public static HashMap checkForDualResourceAdminApproval(String[] resId) throws Exception {
        return checkForDualAdminApproval("Ptrx_ResourceAccessControl",resId);
    }
    public static HashMap checkForDualAccountAdminApproval(String[] accId) throws Exception {
        return checkForDualAdminApproval("Ptrx_AccountAccessControl",accId);
    }
}
