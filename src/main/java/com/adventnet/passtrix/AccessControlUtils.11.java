package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.restapi.utils.accounts.AccessControlAPIUtils;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Static helpers that query access-control tables through PersistenceHandler and shape the results
 * for reports.
 */
public class AccessControlUtils
{
    private static Logger log = Logger.getLogger(AccessControlUtils.class.getName());
    /**
     * This will return a HashMap, which will have as Key the OSID, and its values as the number of resources with Access Control are enabled.
     */
    public static HashMap getAccessControlEnabledOSCount(String tableName) throws Exception
    {
        Table baseTable = new Table("Ptrx_AccessControl");
        SelectQuery query = new SelectQueryImpl(baseTable);
        String[] confJoinCol1 = new String[]{"ACCESSCONTROL_ID"};
        String[] confJoinCol2 = new String[]{"ACCESSCONTROL_ID"};
        String[] confJoinCol3 = new String[]{"RESOURCEID"};
	    String[] confJoinCol4 = new String[]{"ACCOUNTID"};
        Column confColumn = new Column("Ptrx_AccessControl", "*");
        query.addSelectColumn(confColumn);
        query.addSelectColumn(new Column("Ptrx_ResourceSystemMembers", "*"));
        
        Join resourceConfJoin = new Join("Ptrx_AccessControl", tableName, confJoinCol1, confJoinCol2, 2);
        query.addJoin(resourceConfJoin);
        // The else branch joins from Ptrx_ResourceAccessControl, so it relies on tableName naming
        // that table.
        if(tableName.equals("Ptrx_AccountAccessControl")){
	        resourceConfJoin = new Join(tableName, "Ptrx_Account", confJoinCol4, confJoinCol4, 2);
	        query.addJoin(resourceConfJoin);
	        resourceConfJoin = new Join("Ptrx_Account", "Ptrx_ResourceSystemMembers", confJoinCol3, confJoinCol3, 2);
	        query.addJoin(resourceConfJoin);
	    }else{
	    	resourceConfJoin = new Join("Ptrx_ResourceAccessControl", "Ptrx_ResourceSystemMembers", confJoinCol3, confJoinCol3, 2);
	    	query.addJoin(resourceConfJoin);
	    }

        HashMap accessControlEnabledOSTypes = new HashMap();
        ArrayList osIdList = PersistenceHandler.getOsIds();
        int osIdCount = osIdList.size();
        // The same query object is reused. setCriteria replaces the previous OS filter on each
        // pass, so one query runs per OS id and every id gets an entry, including a count of zero.
        for (int i = 0; i < osIdCount; i++) {
            Column col = new Column("Ptrx_ResourceSystemMembers", "OSID");
            Long osId = (Long) osIdList.get(i);
            Criteria crit = new Criteria(col, osId, 0);
            crit = crit.and(new Criteria(new Column("Ptrx_AccessControl", "STATUS"), Boolean.valueOf(true), 0));
            query.setCriteria(crit);
            DataObject resourceDO = PersistenceHandler.persistence.get(query);
            Long osCount = PersistenceHandler.getCount(resourceDO, "Ptrx_AccessControl");
            accessControlEnabledOSTypes.put(osId, osCount);
        }
        return accessControlEnabledOSTypes;
    }
    public static ArrayList getAccessControlSharedUserList(String readUsers, String modifyUsers, String manageUsers, Long resourceId) throws Exception
    {
        ArrayList userList = new ArrayList();
        ArrayList readOnlyUsersList = new ArrayList();
        ArrayList modifyUsersList = new ArrayList();
        ArrayList manageUsersList = new ArrayList();
        // Entries are not trimmed, so "a, b" yields " b".
        String[] users = readUsers.split(",");
        int userLength = users.length;
        for (int i = 0; i < userLength; i++) {
            // Entries equal to the localized no-users text are placeholders, not names, so they
            // are skipped. The modify and manage lists repeat the same check.
            if (!users[i].equals(I18NUserUtil.getMsg("java.PMPReportUtils.No_users_available"))) { //No I18N
                readOnlyUsersList.add(users[i]);
            }
        }
        users = modifyUsers.split(",");
        userLength = users.length;
        for (int i = 0; i < userLength; i++) {
            if (!users[i].equals(I18NUserUtil.getMsg("java.PMPReportUtils.No_users_available"))) { //No I18N
                modifyUsersList.add(users[i]);
            }
        }
        users = manageUsers.split(",");
        userLength = users.length;
        for (int i = 0; i < userLength; i++) {
            if (!users[i].equals(I18NUserUtil.getMsg("java.PMPReportUtils.No_users_available"))) { //No I18N
                manageUsersList.add(users[i]);
            }
        }
        userList.addAll(readOnlyUsersList);
        userList.addAll(modifyUsersList);
        userList.addAll(manageUsersList);
        long accessControlId = getResourceAccessControlId(resourceId);
        ArrayList excludedUsers = getAccessControlExcludedUserNames(accessControlId);
        // removeAll matches by equals, so excluded names must use the same format as the
        // shared-user strings to be removed.
        userList.removeAll(excludedUsers);
        ArrayList superAdminUsers = PMPNotificationUtils.getSuperAdminUserIds(false);
        userList.removeAll(superAdminUsers);
		// Passing the names through a HashSet drops duplicates across the three lists but also
		// loses their order.
		HashSet userNameHash = new HashSet(userList);
        userList.clear();
        userList.addAll(userNameHash);
        // After deduplication the placeholder can occur at most once, so a single remove is
        // enough.
        userList.remove(I18NUserUtil.getMsg("java.ReportUtil.No_users_available_0")); //No I18N
        return userList;
    }
    /**
     * Excluded names are the directly excluded users by audit name plus the members of excluded
     * groups.
     */
    public static ArrayList getAccessControlExcludedUserNames(long accessControlId) throws Exception
    {
        Column col = new Column("Ptrx_AccessControlUsers", "ACCESSCONTROL_ID");
        Criteria crit = new Criteria(col, Long.valueOf(accessControlId), 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccessControlUsers", crit);
        Iterator iter = dataObj.getRows("Ptrx_AccessControlUsers");
        ArrayList excludeUsers = new ArrayList();
        while (iter.hasNext()) {
            Row excludeUserRow = (Row) iter.next();
            long userId = (Long) excludeUserRow.get("USER_ID");
            excludeUsers.add(PMPUtils.getUserAuditName(Long.valueOf(userId)).toString());
        }
        //get the User Names from the excluded User Groups
        ArrayList excludeUsersInGroups = getAccessControlExcludedGroupUserNames(accessControlId);
        // Removing the group members first and then appending them lists a name only once when it
        // is excluded both directly and through a group. If the group lookup returned null,
        // removeAll throws NullPointerException.
        excludeUsers.removeAll(excludeUsersInGroups);
        excludeUsers.addAll(excludeUsersInGroups);
        return excludeUsers;
    }
    public static ArrayList getAccessControlExcludedGroupUserNames(long accessControlId) throws Exception
    {
        ArrayList excludeUserInGroupList = new ArrayList();
        Column col = new Column("Ptrx_AccessControlGroups", "ACCESSCONTROL_ID");
        Criteria crit = new Criteria(col, Long.valueOf(accessControlId), 0);

        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_AccessControlGroups", crit);
        Iterator iter = dataObj.getRows("Ptrx_AccessControlGroups");
        ArrayList excludeList = new ArrayList();
        while (iter.hasNext()) {
            Row excludeGroupRow = (Row) iter.next();
            excludeList.add((Long) excludeGroupRow.get("USERGROUPID"));
        }
        excludeUserInGroupList = getUsersInExcludeGroups(excludeList);
        return excludeUserInGroupList;
    }
     /**
      * Returns display names of users who belong to any of the given group ids.
      */
     public static ArrayList getUsersInExcludeGroups(ArrayList excludeList) throws Exception{
          

         try (SelectQueryUtil selectQuery = new SelectQueryUtil()) {
             SelectQuery queryImpl = new SelectQueryImpl(Table.getTable("AaaUser"));
             Column confColumn = new Column("Ptrx_UserGroupMembers", "USERID");
             queryImpl.addSelectColumn(confColumn.distinct());
             confColumn = new Column("AaaUser", "*");
             queryImpl.addSelectColumn(confColumn);
             confColumn = new Column("AaaLogin", "*");
             queryImpl.addSelectColumn(confColumn);
             queryImpl.addJoin(new Join("AaaUser", "Ptrx_UserGroupMembers", new String[]{"USER_ID"}, new String[]{"USERID"}, 2));
             queryImpl.addJoin(new Join("Ptrx_UserGroupMembers", "AaaLogin", new String[]{"USERID"}, new String[]{"USER_ID"}, 2));
             Criteria criteria = new Criteria(new Column("Ptrx_UserGroupMembers", "USERGROUPID"), excludeList.toArray(), 8);
             queryImpl.setCriteria(criteria);
             // The organization filter is switched off only for this fetch, so members are found
             // whatever their organization. Afterwards it is set to "false", not back to any
             // earlier value.
             PMPThreadLocal.setSkipOrganizationFilter("true");
             DataObject dataObj = PersistenceHandler.persistence.get(queryImpl);
             PMPThreadLocal.setSkipOrganizationFilter("false");
             Iterator userGroupIterator = dataObj.getRows("Ptrx_UserGroupMembers");
             ArrayList usersList = new ArrayList();
             while (userGroupIterator.hasNext()) {
                 Row excludeGroupRow = (Row) userGroupIterator.next();
                 Long userId = (Long) excludeGroupRow.get("USER_ID");
                 String fname = (String) excludeGroupRow.get("MIDDLE_NAME");
                 String lname = (String) excludeGroupRow.get("LAST_NAME");
                 String loginName = (String) dataObj.getValue("AaaLogin", "NAME", new Criteria(new Column("AaaLogin", "USER_ID"), userId, 0));
                 String userAuditName;
                 // MIDDLE_NAME serves as the first name here. It counts as present when it is
                 // non-empty, even if blank, while LAST_NAME must be non-blank after trimming.
                 // With first F and last L the result is "L F" under a Japanese base language and
                 // "F L" otherwise. A lone F stays "F", and without F the login name is used.
                 if ((fname != null) && (!"".equals(fname))) {
                     if (("ja".equals(I18NUtil.getBaseLanguageCode())) && (lname != null) && (!"".equals(lname.trim()))) {
                         userAuditName = lname.concat(" ").concat(fname);
                     } else {
                         if ((lname != null) && (!"".equals(lname.trim()))) {
                             userAuditName = fname.concat(" ").concat(lname);
                         } else {
                             userAuditName = fname;
                         }
                     }
                 } else {
                     userAuditName = loginName;
                 }

                 usersList.add(userAuditName);
             }
             return usersList;
         }catch(Exception expections){
           log.log(Level.FINEST, expections.getMessage(), expections);
         }
         return null;
     }
    /**
     * Collects requests on accounts whose access control lists userId as an admin, keyed by
     * requester id string. Each value holds the requester's id, login and display name, plus
     * PASSWORDREQUESTLIST mapping password id strings to request details.
     */
    public static Hashtable getAdminsAccessRequest(long userId, boolean isApprovalList) throws Exception
    {
        try{
            Hashtable accessRequest = new Hashtable();
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_Account"));
            Column column = new Column("Ptrx_Account", "*");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_AccessControlAdmin", "*");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_AccessControlMapping", "*");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_RequestRelease", "*");
            queryImpl.addSelectColumn(column);
            column = new Column("Ptrx_Resource", "*");
            queryImpl.addSelectColumn(column);
            Join join = new Join("Ptrx_Account", "Ptrx_AccessControlMapping", new String[]{"ACCOUNTID"}, new String[]{"ACCOUNTID"}, 2);
            queryImpl.addJoin(join);
            join = new Join("Ptrx_AccessControlMapping", "Ptrx_AccessControlAdmin", new String[]{"ACCESSCONTROL_ID"}, new String[]{"ACCESSCONTROL_ID"}, 2);
            queryImpl.addJoin(join);
            join = new Join("Ptrx_Account", "Ptrx_Resource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
            queryImpl.addJoin(join);
            join = new Join("Ptrx_Account", "Ptrx_RequestRelease", new String[]{"PASSWDID"}, new String[]{"PASSWDID"}, 2);
            queryImpl.addJoin(join);
            Criteria criteria = new Criteria(new Column("Ptrx_AccessControlAdmin", "USER_ID"), Long.valueOf(userId), 0);
            // In approval mode only requests whose STATUS equals 1 are returned.
            if(isApprovalList)
                criteria = criteria.and(new Criteria(new Column("Ptrx_RequestRelease","STATUS"),new Long(1L),0));
            queryImpl.setCriteria(criteria);
            // Sorting by requester USER_ID keeps each requester's rows together. The loop below
            // opens a new group only when the id changes, so without this order a requester seen
            // again later would get a fresh map that replaces the earlier one in accessRequest.
            SortColumn sortcol = new SortColumn("Ptrx_RequestRelease","USER_ID",true);
            queryImpl.addSortColumn(sortcol);

            DataObject ownerDO = PersistenceHandler.persistence.get(queryImpl);
            Iterator it = ownerDO.getRows("Ptrx_RequestRelease");
            Long prevUserId = null;
            Long uId = null;
            Map requestList = new LinkedHashMap();
            Map hashOutput = null;

            while(it.hasNext()){
                Row requestReleaseRow = (Row)it.next();
                Row accountRow = ownerDO.getRow("Ptrx_Account", requestReleaseRow);
                Row resourceRow = ownerDO.getRow("Ptrx_Resource", accountRow);
                uId = (Long) requestReleaseRow.get("USER_ID");
                // A new requester group starts on the first row or whenever USER_ID differs from
                // the previous row. Rows with the same id are appended to the current requestList.
                if((prevUserId != null && uId != null && prevUserId.longValue() != uId.longValue()) || (prevUserId == null)){
                    hashOutput = new LinkedHashMap();
                    hashOutput.put("REQUESTER USERID", uId);
                    hashOutput.put("REQUESTED BY",PMPUtils.getUserName(uId));
                    hashOutput.put("REQUESTED BY FULLNAME",PMPUtils.getUserAuditName(uId));
                    requestList = new LinkedHashMap();
                    hashOutput.put("PASSWORDREQUESTLIST",requestList);
                    accessRequest.put(uId.toString(),hashOutput);
                }
                Timestamp stamp = (Timestamp) requestReleaseRow.get("CREATEDTIME");
                // The pattern gives an abbreviated month in the default locale and a 12-hour clock
                // with an AM/PM marker, in the default time zone.
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
                String time = dateFormat.format(stamp);
                Long passId = (Long) accountRow.get("PASSWDID");
                //For getting the status information
                org.json.JSONObject result = AccessControlAPIUtils.getPasswordRequestStatusAPIJSON(passId, uId, userId);
                String statusVal = (String) result.get("message");
                int statusCode = result.getInt("statusCode");
                //For getting the approval admin count
                Row accessMapping = ownerDO.getFirstRow("Ptrx_AccessControlMapping");
                Long accessControlId = (Long)accessMapping.get("ACCESSCONTROL_ID");
                // One approval is assumed unless the access control is dual-approved. In that case
                // the total comes from getAccessControlAdminCount.
                long approvalAdminCount = 1;
                if(isDualApproved(accessControlId)){
                    approvalAdminCount = getAccessControlAdminCount(accessControlId);
                }
                ArrayList<Long> approvalStatus = getApprovedAdminIdList((Long)requestReleaseRow.get("REQUESTID"));
                Long resourceId = (Long)resourceRow.get("RESOURCEID");
                Long passReqId = (Long)requestReleaseRow.get("REQUESTID");
                String res_syncType = PersistenceHandler.getSyncType(resourceId);
                boolean isWinDomain = res_syncType != null && "windowsdomain".equals(res_syncType);
                HashMap requestDetailsHash = new HashMap();
                requestDetailsHash.put("RESOURCE NAME", resourceRow.get("RESOURCENAME"));
                requestDetailsHash.put("RESOURCE ID",resourceId);
                requestDetailsHash.put("ACCOUNT NAME", accountRow.get("LOGINNAME"));
                requestDetailsHash.put("ACCOUNT ID", accountRow.get("ACCOUNTID"));
                requestDetailsHash.put("PASSWD ID", accountRow.get("PASSWDID"));
                requestDetailsHash.put("STATUS", statusVal);
                requestDetailsHash.put("statusCode", statusCode);
                requestDetailsHash.put("REQUESTED TIME", time);
                requestDetailsHash.put("REASON", requestReleaseRow.get("REASON"));
                requestDetailsHash.put("TOTAL APPROVAL ADMIN COUNT", approvalAdminCount);

                Timestamp startTimeStamp = (Timestamp) requestReleaseRow.get("STARTTIME");
                Timestamp endTimeStamp = (Timestamp) requestReleaseRow.get("ENDTIME");
                // Start and end times are added only when both are set.
                if((startTimeStamp != null) && (endTimeStamp != null)){
                    String startTime = dateFormat.format(startTimeStamp);
                    String endTime = dateFormat.format(endTimeStamp);
                    requestDetailsHash.put("START_TIME", startTime);
                    requestDetailsHash.put("END_TIME", endTime);
                }
                requestDetailsHash.put("IS_WINDOWSDOMAIN_RESOURCE", isWinDomain);
                if(isWinDomain){
                    HashMap<Long,ArrayList<Long>> domainDetails = AccessControlUtils.getPasswdReqDomainDetails(passReqId);
                    // Only the first key of the returned map is read. Option values other than 1,
                    // 2 or 3 leave RESOURCES_TO_BE_ACCESSED as an empty string.
                    Long domaianAccOption = (Long)domainDetails.keySet().toArray()[0];
                    String option = "";
                    if(domaianAccOption.longValue() == 1L){
                        option = "Current Resource";
                    }else if(domaianAccOption.longValue() == 2L){
                        option = "All Resources";
                    }else if(domaianAccOption.longValue() == 3L){
                        option = "Selected Resources";
                        ArrayList<Long> resIds = domainDetails.get(domaianAccOption);
                        ArrayList<HashMap> resDetails = new ArrayList<HashMap>();
                        for(Long resId : resIds){
                            HashMap<String, String> resMap =  new HashMap<String, String>();
                            resMap.put("RESOURCEID", resId.toString());//No I18N
                            resMap.put("RESOURCENAME", PersistenceHandler.getResourceName(resId));//No I18N
                            resDetails.add(resMap);
                        }
                        requestDetailsHash.put("SELECTED_RESOURCES", resDetails);
                    }
                    requestDetailsHash.put("RESOURCES_TO_BE_ACCESSED", option);
                }
                // The approved-admin count is attached only when the status message is missing or
                // does not contain "[Check In]".
                if((statusVal == null) || (statusVal.indexOf("[Check In]") == -1))
                    requestDetailsHash.put("APPROVED ADMIN COUNT", approvalStatus.size());

                // Requests are keyed by password id, so two requests from one requester for the
                // same password keep only the later row.
                requestList.put(passId.toString(),requestDetailsHash);
                prevUserId = uId;
            }
            return accessRequest;
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

}
