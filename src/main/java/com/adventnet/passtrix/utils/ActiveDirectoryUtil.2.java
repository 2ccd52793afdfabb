package com.adventnet.passtrix.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.asset.util.WorkStationDiscoverUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ActiveDirectoryUtil {
    private static Logger log = Logger.getLogger(ActiveDirectoryUtil.class.getName());

    /**
     * Each distinct group named in the values of resourceHash is handled once. A null hash does
     * nothing.
     */
    private static void deleteResourcesFromGroup(String domainName, Hashtable resourceHash) throws Exception {
        ArrayList groupList = new ArrayList();
        if (resourceHash == null) {
            return;
        }
        Enumeration en = resourceHash.keys();
        while (en.hasMoreElements()) {
            String userName = (String) en.nextElement();
            String groupName = (String) resourceHash.get(userName);
            if (!groupList.contains(groupName)) {
                groupList.add(groupName);
            }
        }
        int size = groupList.size();
        for (int i = 0; i < size; i++) {
            String grpName = (String) groupList.get(i);
            // PGSQL and MSSQL need the backslash escaped in the group name
            if (!PersistenceHandler.isPGSQL && !PersistenceHandler.isMSSQL) {
                grpName = domainName + "\\" + grpName;
            } else {
                grpName = domainName + "\\\\" + grpName;
            }
            deleteResourcesFromGroup(grpName);
        }
    }

    private static ArrayList deleteUsersFromGroup(String groupName, ArrayList<String> usersList, Hashtable userHash, boolean isFromOU) throws Exception {
        log.log(Level.FINEST, "Inside deleteUsersFromGroup method");
        log.log(Level.FINEST, "groupName = {0}", new Object[]{groupName});
        log.log(Level.FINEST, "userHash = {0}", new Object[]{userHash});
        ArrayList<String> userList = new ArrayList<String>();
        // Supplied names are lowercased before comparison. A null list behaves like an empty one.
        if (usersList != null) {
            for (String user : usersList) {
                userList.add(user.toLowerCase());
            }
        }
        log.log(Level.FINEST, "userList = {0}", new Object[]{userList});
        Hashtable userMap = new Hashtable();
        ArrayList retrievedUserList;
        if (isFromOU) {
            retrievedUserList = retrievedUsersFromOU(groupName, userMap);
        } else {
            retrievedUserList = retrievedUsersFromGroup(groupName, userMap);
        }
        String domainName = null;
        if (groupName.contains("\\\\")) {
            // The regex "\\\\\\\\" matches two backslash characters. It turns the doubled form
            // "domain\\\\group" back into "domain\group" for the audit text. The lookups above
            // still used the doubled form.
            String[] splitString = groupName.split("\\\\\\\\");
            domainName = splitString[0];
            String userGroupName = splitString[1];
            groupName = domainName + "\\" + userGroupName;
        } else if (groupName.contains("@")) {
            domainName = groupName.substring(groupName.lastIndexOf("@") + 1);
        }
        log.log(Level.FINEST, "retrievedUserList = {0}", new Object[]{retrievedUserList});
        ArrayList deletedUser = new ArrayList();
        // In OU mode a member is kept only if its name is a key of userHash. The values of
        // userHash are OU paths, not users.
        if (isFromOU && userHash != null) {
            if (retrievedUserList != null) {
                for (int i = 0; i < retrievedUserList.size(); i++) {
                    if (!userHash.containsKey(retrievedUserList.get(i))) {
                        deletedUser.add(retrievedUserList.get(i));
                    }
                }
            }
        } else if (userList != null && userList.size() > 0) {
            if (retrievedUserList != null) {
                for (Object obj : retrievedUserList) {
                    if (!userList.contains(obj)) {
                        deletedUser.add(obj);
                    }
                }
            }
        } else if (retrievedUserList != null) {
            for (Object obj : retrievedUserList) {
                deletedUser.add(obj);
            }
        }
        log.log(Level.FINEST, "deleted user list = {0}", new Object[]{deletedUser});
        ArrayList deletedUserIDList = new ArrayList();
        for (Object userName : deletedUser) {
            Object deleteUser = userMap.get(userName);
            if (deleteUser != null) {
                deletedUserIDList.add(deleteUser);
            }
        }
        log.log(Level.FINEST, "deleted user ids = {0}", new Object[]{deletedUserIDList});
        log.log(Level.FINEST, "deleted user list size = {0}", new Object[]{deletedUserIDList.size()});
        // the group id is stored in the user map under the "groupId" key
        Long userGroupId = (Long) userMap.get("groupId");
        if (userGroupId != null) {
            // Rows are matched on both the collected user ids and this group's id, so membership
            // in other groups is untouched.
            Criteria deleteCrit = new Criteria(new Column("Ptrx_UserGroupMembers", "USERID"), deletedUserIDList.toArray(new Long[0]), 8).and(new Criteria(new Column("Ptrx_UserGroupMembers", "USERGROUPID"), userGroupId, 0));
            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_UserGroupMembers", null);
            log.log(Level.FINEST, "PTRX_USERGROUPMEMBERS size = {0}", new Object[]{dataObj.size("Ptrx_UserGroupMembers")});
            if (dataObj.containsTable("Ptrx_UserGroupMembers")) {
                dataObj.deleteRows("Ptrx_UserGroupMembers", deleteCrit);
                PersistenceHandler.persistence.update(dataObj);
                // One audit entry is written per name in deletedUser, with domainName prefixed
                // when one was found.
                for (Object userName : deletedUser) {
                    String user = domainName == null ? (String) userName : domainName + "\\" + userName;
                    String reason = I18NUtil.getMsg("java.usergroup.user_removed_from_group", new String[]{user, groupName});
                    PersistenceHandler.userAudit(groupName + " (" + I18NUtil.getMsg("java.ReportUtil.Group_Name") + ")", "System", "localhost", AuditConstants.userGroupModified, reason, null, MSPUtil.getAuditTableName(), 1);
                }
            }
        }
        return retrievedUserList;
    }

    /**
     * Returns null when no group name matches, and only the first matching group is used. Callers
     * must handle a null list.
     */
    private static ArrayList retrievedUsersFromGroup(String userGroupName, Hashtable userMap) throws Exception {
        DataObject data;
        Criteria crit;
        ArrayList userList = null;
        crit = new Criteria(new Column("Ptrx_UserGroup", "GROUPNAME"), userGroupName, 2);
        data = PersistenceHandler.getObjects("Ptrx_UserGroup", crit);
        if (data.containsTable("Ptrx_UserGroup")) {
            Long userGroupId = (Long) data.getFirstValue("Ptrx_UserGroup", "USERGROUPID");
            userList = retrieveUsersFromDB(userGroupId, true, userMap);
        }
        return userList;
    }

    /**
     * Only sync rows with IMPORTTYPE 0 are considered. Returns null when there is no row or its
     * GROUP_ID is null.
     */
    private static ArrayList retrievedUsersFromOU(String userGroupName, Hashtable userMap) throws Exception {
        Criteria crit3 = new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "ADSPATH"), userGroupName, 2);
        Criteria crit4 = new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "IMPORTTYPE"), 0, 0);
        crit3 = crit3.and(crit4);
        DataObject dObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails", crit3);
        ArrayList userList = null;
        if (dObj.containsTable("Ptrx_ActiveDirectoryOUSyncDetails")) {
            Long groupId = (Long) dObj.getFirstValue("Ptrx_ActiveDirectoryOUSyncDetails", "GROUP_ID");
            if (groupId != null) {
                userList = retrieveUsersFromDB(groupId, true, userMap);
            }
        }
        return userList;
    }

    /**
     * Reads the members of a group, filling userMap with name to user id. There is one AaaUser
     * query per member, and members without an AaaUser row are skipped.
     */
    public static ArrayList retrieveUsersFromDB(Long userGroupId, boolean isFromAD, Hashtable userMap) throws Exception {
        ArrayList<String> userList = new ArrayList<String>();
        log.log(Level.FINEST, "Inside retrieveUsersFromDB method....");
        DataObject data = PersistenceHandler.getObjects("Ptrx_UserGroupMembers", "USERGROUPID", userGroupId);
        if (data.containsTable("Ptrx_UserGroupMembers")) {
            DataObject retrievedUsersDob;
            Iterator iterator = data.getRows("Ptrx_UserGroupMembers");
            while (iterator.hasNext()) {
                Row row = (Row) iterator.next();
                Long userId = (Long) row.get("USERID");
                retrievedUsersDob = PersistenceHandler.getObjects("AaaUser", "USER_ID", userId);
                if (retrievedUsersDob.containsTable("AaaUser")) {
                    String userName = (String) retrievedUsersDob.getFirstValue("AaaUser", "FIRST_NAME");
                    // For directory groups the same removeDomainName form goes into both the list
                    // and the map. Later lookups by list entry then find the id.
                    if (isFromAD) {
                        userList.add(ActiveDirectoryUtil.removeDomainName(userName));
                        userMap.put(ActiveDirectoryUtil.removeDomainName(userName), userId);
                        continue;
                    }
                    userList.add(userName);
                    userMap.put(userName, userId);
                }
            }
            // "groupId" is put after the member names. A member literally named groupId is
            // therefore overwritten by the group id. This key is only written when the group has
            // member rows, so for an empty group the caller finds no id and skips deletion and
            // auditing.
            userMap.put("groupId", userGroupId);
        }
        return userList;
    }

    private static ArrayList deleteUsersFromGroup(String userGroupName) throws Exception {
        Criteria crit = null;
        ArrayList userList = null;
        // The operator here pairs with how the caller built the name. PGSQL and MSSQL get the
        // doubled backslash and this other operator. Change both together or the group will not be
        // found.
        if (!PersistenceHandler.isMSSQL && !PersistenceHandler.isPGSQL) {
            crit = new Criteria(new Column("Ptrx_UserGroup", "GROUPNAME"), userGroupName, 0);
        } else {
            crit = new Criteria(new Column("Ptrx_UserGroup", "GROUPNAME"), userGroupName, 2);
        }
        DataObject data = PersistenceHandler.getObjects("Ptrx_UserGroup", crit);
        if (data.containsTable("Ptrx_UserGroup")) {
            Long userGroupId = (Long) data.getFirstValue("Ptrx_UserGroup", "USERGROUPID");
            userList = deleteUsersFromGroup(userGroupId);
        }
        return userList;
    }

    private static ArrayList deleteUsersFromGroup(Long userGroupId) throws Exception {
        ArrayList userList = ActiveDirectoryUtil.retrieveUsersFromGroup(userGroupId, true);
        // Member names are read before any row is removed, so the returned list shows the
        // membership as it was. Rows are only deleted when this system property parses as true.
        // Boolean.parseBoolean gives false for a missing property, so by default nothing is
        // deleted.
        if (Boolean.parseBoolean(PasstrixliteUtil.getSystemProperty("usergroup.memebers.delete"))) {
            DataObject data = PersistenceHandler.getObjects("Ptrx_UserGroupMembers", "USERGROUPID", userGroupId);
            if (data.containsTable("Ptrx_UserGroupMembers")) {
                data.deleteRows("Ptrx_UserGroupMembers", (Criteria) null);
                PersistenceHandler.persistence.update(data);
            }
        }
        return userList;
    }

    /**
     * Same walk as retrieveUsersFromDB, but it fills no map.
     */
    public static ArrayList retrieveUsersFromGroup(Long userGroupId, boolean isFromAD) throws Exception {
        ArrayList userList = new ArrayList();
        DataObject data = PersistenceHandler.getObjects("Ptrx_UserGroupMembers", "USERGROUPID", userGroupId);
        if (data.containsTable("Ptrx_UserGroupMembers")) {
            Row row;
            Iterator ir = data.getRows("Ptrx_UserGroupMembers", (Criteria) null);
            while (ir.hasNext()) {
                row = (Row) ir.next();
                Long userId = (Long) row.get("USERID");
                DataObject retrievedUsersDob = PersistenceHandler.getObjects("AaaUser", "USER_ID", userId);
                if (retrievedUsersDob.containsTable("AaaUser")) {
                    String userName = (String) retrievedUsersDob.getFirstValue("AaaUser", "FIRST_NAME");
                    if (isFromAD) {
                        userList.add(ActiveDirectoryUtil.removeDomainName(userName));
                        continue;
                    }
                    userList.add(userName);
                }
            }
        }
        return userList;
    }

    /**
     * Disables local users whose directory account is gone. It then mails holders of the
     * User_Import_AD role, but only if at least one user changed.
     */
    private static void deleteUsersDeletedFromAD(ArrayList retrievedUserList, ArrayList userList, Hashtable userHash,
            String domainName, String domainController, String password, boolean isSSL, String loginName, String ipAddress, String loginUser, boolean isFromOU) throws Exception {
        ArrayList deletedUser = new ArrayList();
        // In OU mode a user survives only if its name is a key of userHash, and that match is
        // case-sensitive. With no OU data and an empty or null directory list, every stored user
        // becomes a candidate.
        if (isFromOU && userHash != null) {
            for (int i = 0; i < retrievedUserList.size(); i++) {
                if (!userHash.containsKey(retrievedUserList.get(i))) {
                    deletedUser.add(retrievedUserList.get(i));
                }
            }
        } else if (userList != null && userList.size() > 0) {
            // The comparison against the directory list ignores case. Only String entries can
            // match, so a non-String entry is always treated as removed.
            for (Object dbUser : retrievedUserList) {
                boolean found = false;
                for (Object adUser : userList) {
                    if (dbUser instanceof String && adUser instanceof String
                            && ((String) dbUser).equalsIgnoreCase((String) adUser)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    deletedUser.add(dbUser);
                }
            }
        } else {
            deletedUser.addAll(retrievedUserList);
        }
        ArrayList<String> listOfUser = new ArrayList<String>();
        // When this property names an OU node for the domain, every user in that OU is queued for
        // disabling. These users skip the whitelist check and the per-user directory lookup below.
        String deleteUsersFromOU = PasstrixliteUtil.getSystemProperty("userstodelete.fromOU");
        if (deleteUsersFromOU != null) {
            Criteria domainNameCriteria = new Criteria(new Column("Ptrx_ADOUImportDetails", "DOMAINNAME"), domainName, 0);
            Criteria nodeNameCriteria = new Criteria(new Column("Ptrx_ADOUImportDetails", "NODENAME"), deleteUsersFromOU, 0);
            DataObject adsPathDataObj = PersistenceHandler.getObjects("Ptrx_ADOUImportDetails", domainNameCriteria.and(nodeNameCriteria));
            if (adsPathDataObj.containsTable("Ptrx_ADOUImportDetails")) {
                Row adsPathRow = adsPathDataObj.getFirstRow("Ptrx_ADOUImportDetails");
                String adsPath = (String) adsPathRow.get("ADSPATH");
                String[] usersInOU = WorkStationDiscoverUtil.getInstance()
                        .getADUsersFromDomain(domainName, adsPath, loginName, password, "19700101000000", isSSL);
                for (String element : usersInOU) {
                    String duser = domainName + "\\" + element;
                    listOfUser.add(duser);
                }
            }
        }
        Map<Long, String[]> users = PMPUserUtil.getUsersContainingFeatureRole(Roles.FeatureRole.get("User_Import_AD").roleName);
        String toAddress[] = new String[users.size()];
        int m = 0;
        SelectQueryImpl queryImp = new SelectQueryImpl(new Table("AaaUserContactInfo"));
        queryImp.addJoin(new Join("AaaUserContactInfo", "AaaContactInfo", new String[]{"CONTACTINFO_ID"},
                new String[]{"CONTACTINFO_ID"}, 2));
        Criteria criteria = new Criteria(Column.getColumn("AaaUserContactInfo", "USER_ID"), users.keySet().toArray(new Long[0]), 8);
        queryImp.setCriteria(criteria);
        queryImp.addSelectColumn(Column.getColumn("AaaUserContactInfo", "*"));
        queryImp.addSelectColumn(Column.getColumn("AaaContactInfo", "*"));
        DataObject retrievedUsersDo = PersistenceHandler.persistence.get(queryImp);
        if (!retrievedUsersDo.isEmpty()) {
            Iterator itr = retrievedUsersDo.getRows("AaaContactInfo");
            Row temp = null;
            while (itr.hasNext()) {
                temp = (Row) itr.next();
                try {
                    String toAdd = (String) temp.get("EMAILID");
                    toAddress[m] = toAdd;
                } catch (Exception e) {
                    log.log(Level.INFO, e.getMessage());
                }
                // m advances even when reading a row fails, so that row's slot stays null.
                ++m;
            }
        }
        String subject = I18NUserUtil.getMsg("java.user.disabled_user_mail_subject");
        String message = I18NUserUtil.getMsg("java.user.disabled_user_mail_content");
        // With MSP enabled, the body names the organisation from the thread's org id. The name is
        // empty when no organisation row exists.
        if (MSPUtil.isMSPEnabled) {
            String orgName = "";
            Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
            Criteria cr1 = new Criteria(Column.getColumn("Ptrx_OrganizationDetails", "ORGANIZATIONID"), orgId, 0);
            DataObject orgNameDob = PersistenceHandler.getObjects("Ptrx_OrganizationDetails", cr1);
            if (orgNameDob.containsTable("Ptrx_OrganizationDetails")) {
                orgName = (String) orgNameDob.getFirstValue("Ptrx_OrganizationDetails", "ORGANIZATIONNAME");
            }
            message = I18NUserUtil.getMsg("java.user.disabled_user_mail_content_org", new String[]{orgName});
        }
        boolean isNewUserDeleted = false;
        for (int k = 0; k < deletedUser.size(); ++k) {
            WorkStationDiscoverUtil util = WorkStationDiscoverUtil.getInstance();
            String propKey = getPropKey();
            if (!isWhiteOrBlackListed((String) deletedUser.get(k), loginUser, ipAddress)) {
                ArrayList<String> aList = new ArrayList<String>();
                aList.add("mail");
                aList.add("displayName");
                aList.add("givenName");
                aList.add("sn");
                aList.add("physicalDeliveryOfficeName");
                aList.add("department");
                aList.add("ADsPath");
                aList.add("userPrincipalName");
                aList.add("distinguishedName");
                aList.add("objectGUID");
                aList.add("mobile");
                aList.add("mobile_countrycode");
                // propKey is added as an extra directory attribute unless it is null, the text
                // "null", blank, or USERPRINCIPALNAME. That last one is already in the list.
                if (propKey != null && (!"null".equals(propKey)) && (!"".equals(propKey.trim())) && (!("USERPRINCIPALNAME").equals(propKey.toUpperCase()))) {
                    aList.add(propKey);
                }
                // Candidates are only disabled when the directory returns no properties for them.
                // Whitelisted or blacklisted users are never looked up.
                Properties props = util.getDomainUserInfo(domainName, domainController, (String) deletedUser.get(k),
                        loginName, password, aList, isSSL);
                // a user no longer found in the directory is marked for disabling
                if (props == null || props.size() <= 0) {
                    String duser = domainName + "\\" + deletedUser.get(k);
                    listOfUser.add(duser);
                }
            }
        }
        String status1 = "DISABLED";
        // All status changes in this run share one timestamp. UPDATEDUSER -1 marks a change made
        // by the system rather than by a user.
        Long currentTime = System.currentTimeMillis();
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("AaaUser"));
        queryImpl.addJoin(new Join("AaaUser", "Ptrx_UserStatus", new String[]{"USER_ID"},
                new String[]{"USERID"}, 1));
        Criteria c1 = new Criteria(Column.getColumn("AaaUser", "FIRST_NAME"), listOfUser.toArray(new String[0]), 8);
        queryImpl.setCriteria(c1);
        queryImpl.addSelectColumn(Column.getColumn("AaaUser", "*"));
        queryImpl.addSelectColumn(Column.getColumn("Ptrx_UserStatus", "*"));
        DataObject retrievedUsersDob = PersistenceHandler.persistence.get(queryImpl);
        Long userId = new Long(0);
        if (!retrievedUsersDob.isEmpty()) {
            Iterator itr = retrievedUsersDob.getRows("AaaUser");
            Row temp = null;
            while (itr.hasNext()) {
                temp = (Row) itr.next();
                userId = (Long) temp.get("USER_ID");
                String firstName = (String) temp.get("FIRST_NAME");
                String status = null;
                Row statusRow = retrievedUsersDob.getRow("Ptrx_UserStatus", new Criteria(Column.getColumn("Ptrx_UserStatus", "USERID"), userId, 0));
                if (statusRow != null) {
                    status = (String) statusRow.get("STATUS");
                    // A missing status value counts as active. Users already DISABLED are left
                    // alone, get no audit entry and do not by themselves trigger the mail.
                    boolean isActiveUser = status == null || !"DISABLED".equals(status);
                    if (isActiveUser) {
                        statusRow.set("STATUS", status1);
                        statusRow.set("UPDATEDTIME", new Timestamp(currentTime));
                        statusRow.set("UPDATEDUSER", -1);
                        retrievedUsersDob.updateRow(statusRow);
                        isNewUserDeleted = true;
                        String reason = I18NUserUtil.getMsg("java.user.AD_user_disabled_reason");
                        PersistenceHandler.userAudit(firstName, loginUser, ipAddress, AuditConstants.userLoginDisabled, reason);
                    }
                } else {
                    // Users with no status row get a new DISABLED row.
                    Row actionRow = new Row("Ptrx_UserStatus");
                    actionRow.set("USERID", userId);
                    actionRow.set("STATUS", status1);
                    actionRow.set("UPDATEDTIME", new Timestamp(currentTime));
                    actionRow.set("UPDATEDUSER", -1);
                    retrievedUsersDob.addRow(actionRow);
                    isNewUserDeleted = true;
                    String reason = I18NUserUtil.getMsg("java.user.AD_user_disabled_reason");
                    PersistenceHandler.userAudit(firstName, loginUser, ipAddress, AuditConstants.userLoginDisabled, reason);
                }
            }
            // All status changes are written in a single update.
            PersistenceHandler.update(retrievedUsersDob);
        }
        if (isNewUserDeleted) {
            ClientUtil.sendMail(toAddress, subject, message, null, "text/html;charset=UTF-8", false);
        }
    }

    /**
     * Group-based variant that does not use OU mode.
     */
    private static ArrayList deleteUsersFromGroup(String domainName, Hashtable userHash) throws Exception {
        ArrayList deletedUserList = deleteUsersFromGroup(domainName, userHash, false);
        return deletedUserList;
    }

    /**
     * Returns an empty list for a null hash. In OU mode the hash values are OU paths passed on
     * unchanged, and the lists from all of them are combined.
     */
    private static ArrayList deleteUsersFromGroup(String domainName, Hashtable userHash, boolean isFromOU) throws Exception {
        ArrayList groupList = new ArrayList();
        ArrayList retrivedUserList = new ArrayList();
        if (userHash == null) {
            return retrivedUserList;
        }
        Enumeration en = userHash.keys();
        while (en.hasMoreElements()) {
            String userName = (String) en.nextElement();
            String groupName = (String) userHash.get(userName);
            if (!groupList.contains(groupName)) {
                groupList.add(groupName);
            }
        }
        int size = groupList.size();
        for (int i = 0; i < size; i++) {
            String grpName = (String) groupList.get(i);
            if (isFromOU) {
                ArrayList userList = deleteUsersFromGroup(grpName, null, userHash, isFromOU);
                if (userList != null && !userList.isEmpty()) {
                    for (int l = 0; l < userList.size(); l++) {
                        retrivedUserList.add(userList.get(l));
                    }
                }
            } else {
                // Group names are prefixed with the domain, with the backslash doubled for PGSQL
                // and MSSQL to match the lookup operator.
                if (!PersistenceHandler.isPGSQL && !PersistenceHandler.isMSSQL) {
                    grpName = domainName + "\\" + grpName;
                } else {
                    grpName = domainName + "\\\\" + grpName;
                }
                retrivedUserList = ActiveDirectoryUtil.deleteUsersFromGroup(grpName);
            }
        }
        return retrivedUserList;
    }
}
