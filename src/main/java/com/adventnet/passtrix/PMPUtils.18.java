package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.resourcegroup.ResourceGroupConstants;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.SettingsReplicationUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;

public class PMPUtils {

    private static Logger log = Logger.getLogger(com.adventnet.passtrix.PMPUtils.class.getName());
    /**
     * Reads the value stored under the CONFKEY "APPROVAL_ADMIN_COUNT" in the configuration
     * table. When MSP is enabled and the organization in the current thread is not the
     * default one (id 1), the key carries the organization id as suffix.
     * @return the approval admin count stored in the DB
     * @throws Exception if the configuration cannot be read
     */
    public static String getPasswordAdminApprovalCount() throws Exception {
        String approvalAdminCount = null;
        String settingType = "APPROVAL_ADMIN_COUNT";
        if(MSPUtil.isMSPEnabled){
            Long orgId = null;
            orgId = MSPUtil.getOrgIdFromThreadLocal();
            // Organization 1 uses the bare key, and every other organization reads its own
            // suffixed key, for example "APPROVAL_ADMIN_COUNT_5" for organization 5.
            if ( orgId != 1) {
                settingType += "_" + orgId;
            }
        }
        Column column = new Column("Ptrx_Configuration", "CONFKEY");
        Criteria crit = new Criteria(column, settingType, 0);
        DataObject dataObj = PersistenceHandler.getObjects("Ptrx_Configuration", crit);
        approvalAdminCount = (String)dataObj.getValue("Ptrx_Configuration", "CONFVALUE", (Criteria) null);
        return approvalAdminCount;
    }

    public static int getDefaultPasswordRequestOption() {
        // LATER stays the result when the setting is missing or not a number. A parsed value is
        // passed through getValidOption before it is returned.
        int defaultOption = AccessControlUtils.PasswordAccessOption.LATER.option;
        try {
            defaultOption = Integer.parseInt(getGeneralsettingOption("DEFAULT_PASSWORD_ACCESS_OPTION"));
            defaultOption = AccessControlUtils.PasswordAccessOption.getValidOption(defaultOption);
        } catch (Exception exception) {
            log.log(Level.INFO, "Exception while getting default option for password access option");
        }
        return defaultOption;
    }

    public static void setDefaultPasswordRequestOption(int option) throws Exception {
        // The option is normalized first, so the comparison with the stored option and the value
        // written both use the same form.
        option = AccessControlUtils.PasswordAccessOption.getValidOption(option);

        if (getDefaultPasswordRequestOption() == option) {
            return;
        }
        generalSetting("DEFAULT_PASSWORD_ACCESS_OPTION", String.valueOf(option));
    }

    public static boolean getPassRequestAccessTimeExtendOption() {
        boolean isExtend = false;
        try {
            // parseBoolean gives false for null or for anything but "true" in any case, so a
            // missing setting reads as false.
            isExtend = Boolean.parseBoolean(getGeneralsettingOption("EXTEND_PASSWORD_ACCESS_TIME"));
        } catch (Exception exception) {
            log.log(Level.INFO, "Exception while getting Extend Access time for password access option");
        }
        return isExtend;
    }

    public static void setPassRequestAccessTimeExtendOption(boolean isExtend) throws Exception {
        if (getPassRequestAccessTimeExtendOption() == isExtend) {
            return;
        }
        generalSetting("EXTEND_PASSWORD_ACCESS_TIME", String.valueOf(isExtend));
    }

    public static boolean isNowRequestOptionDisabled() {
        try {
            return Boolean.parseBoolean(getGeneralsettingOption("IS_NOW_REQUEST_ACCESS_DISABLED"));
        } catch (Exception e) {
            log.log(Level.INFO, "Exception while getting isNowRequestOptionDisabled value", e);
        }
        return false;
    }

    public static void enableOrDisableNowOption(boolean isEnable) throws Exception {
        // The argument is stored as the disabled flag itself, so passing true marks the Now option
        // disabled. Nothing is written when the stored flag already equals the argument.
        if (isNowRequestOptionDisabled() == isEnable) {
            return;
        }
        generalSetting("IS_NOW_REQUEST_ACCESS_DISABLED", Boolean.toString(isEnable));
    }

    public static boolean showCurrentPasswordHolderInfo() {
        try {
            return Boolean.parseBoolean(getGeneralsettingOption("DISPLAY_CURRENT_PASSWORD_HOLDER"));
        } catch (Exception e) {
            log.log(Level.INFO, "Exception while getting showCurrentPasswordHolderInfo value", e);
        }
        return false;
    }

    public static void setShowCurrentPasswordHolderInfo(boolean isEnable) throws Exception {
        if (showCurrentPasswordHolderInfo() == isEnable) {
            return;
        }
        generalSetting("DISPLAY_CURRENT_PASSWORD_HOLDER", Boolean.toString(isEnable));
    }
    
    /**
     * Returns one password id per matching account row, in row order. Rows without PASSWDID are
     * skipped, and failures give a partial or empty list.
     */
    public static ArrayList<Long> getPasswordIds(ArrayList<Long> accountIds){
        ArrayList<Long> passwordIdList = new ArrayList<Long>();
        try{
            Criteria criteria = new Criteria(new Column("Ptrx_Account", "ACCOUNTID"),accountIds.toArray(), 8);
            DataObject obj = PersistenceHandler.getObjects("Ptrx_Account", criteria);
            if (obj.containsTable("Ptrx_Account")) {
                Iterator<Row> iterator = obj.getRows("Ptrx_Account");
                while(iterator.hasNext()){
                    Row row = iterator.next();
                    Long passwordId =  (Long)row.get("PASSWDID");
                    if(passwordId != null){
                        passwordIdList.add(passwordId);
                    }
                }
            }
        }catch(Exception exception){
            log.log(Level.FINEST, exception.getMessage(), exception);
        }
        return passwordIdList;
    }
    
    public static boolean isCustomLoginAllowedForUser(Long userId){
        // An empty or unset allowlist denies custom-credential login to everyone.
        if(customAccLoginAllowedGroupIds.length == 0){
            return false;
        }
        // A lone 0 in the allowlist lets every user through. The null check keeps the unboxing
        // comparison from throwing on a null slot.
        if(customAccLoginAllowedGroupIds.length == 1 && customAccLoginAllowedGroupIds[0] != null && customAccLoginAllowedGroupIds[0] == 0L){
            return true;
        }
        List<Long> userGrpIds = PMPUtils.getUserGroupId(userId);
        return Arrays.stream(customAccLoginAllowedGroupIds).anyMatch(userGrpIds::contains);
    }
    
    /**
     * This is read once when the class is initialized, so a later change to the system property is
     * not seen by isCustomLoginAllowedForUser.
     */
    public static Long[] customAccLoginAllowedGroupIds = getCustomAccLoginAllowedGroupIds();
    
    private static Long[] getCustomAccLoginAllowedGroupIds(){
        String allowCustomLoginToGrpIds = PasstrixliteUtil.getSystemProperty("auto_logon.custom_credentials.user_group_ids_allowlist", "");

        if(!MSPUtil.isValid(allowCustomLoginToGrpIds.trim())){
            return new Long[]{};
        }

        if("0".equals(allowCustomLoginToGrpIds.trim())){
            return new Long[]{0L};
        }

        String[] groupIds = allowCustomLoginToGrpIds.split(",");
        Long[] allowedGrpIds = new Long[groupIds.length];

        for(int i=0; i<groupIds.length; i++){
            String groupId = groupIds[i].trim();

            if("0".equals(groupId.replace(" ", ""))){
                continue;
            }

            try{
                allowedGrpIds[i] = Long.parseLong(groupId);
            } catch(Exception e){
                // ids that are not numbers are skipped
            }
        }

        // Unlike getValidLongIds, a skipped entry keeps its slot as null. Example: "3, 0, x, 7"
        // gives [3, null, null, 7]. A "0" among other ids is dropped and does not grant every
        // group.
        return allowedGrpIds;
    }
    
    public static Long[] getValidLongIds(String systemPropertyKey){
        String longIds = PasstrixliteUtil.getSystemProperty(systemPropertyKey, "");

        if(!MSPUtil.isValid(longIds.trim())){
            return new Long[]{};
        }

        if("0".equals(longIds.trim())){
            return new Long[]{0L};
        }

        String[] longIdArray = longIds.split(",");
        Long[] validIds = new Long[longIdArray.length];
        int index = 0;

        for(int i=0; i<longIdArray.length; i++){
            String longId = longIdArray[i].trim();

            // A "0" entry is dropped here, even though a lone "0" above yields a single zero id.
            if("0".equals(longId.replace(" ", ""))){
                continue;
            }

            try{
                validIds[index] = Long.parseLong(longId);
                index++;
            } catch(Exception e){
                // ids that are not numbers are skipped
            }
        }

        // The array is sized by the number of comma pieces, not by the ids kept, so accepted ids
        // are packed at the front and the remaining slots stay null. Example: "5,0,abc,9" gives
        // [5, 9, null, null], so readers must stop at the first null.
        return validIds;
    }
    
    public static List<Object> getWinLocAccLoginRestrictedRoleList() {
        String restrictWinLocAccLoginRoles = (String) PMPUtils.getConfiguration("RESTRICT_WIN_LOCAL_ACC_LOGIN_ROLES");
        // The stored value must be JSON array text, otherwise the JSONArray constructor throws.
        // Elements come back as whatever types JSON parsing produced, so callers convert them to
        // Long ids.
        JSONArray winLocAccRestrictedRoleList = new JSONArray(restrictWinLocAccLoginRoles);
        return winLocAccRestrictedRoleList.toList();
    }
    public static String computeAuditReasonForRoleChange(List<Long> oldSelectedRolesList, List<Long> currentSelectedRolesList, boolean isFromReplication) {
        // An empty new selection yields no reason here even if roles were dropped.
        // getRestrictWinLocAccLoginRolesAuditMsg reports that case as the restriction being
        // disabled before it calls this method.
        if (currentSelectedRolesList == null || currentSelectedRolesList.isEmpty()) {
            return "";
        }

        String addedRoleNames = "";
        String removedRoleNames = "";
        
        // Combine all role IDs (new and old) for fetching names
        List<Long> allRoleIds = new ArrayList<>(currentSelectedRolesList);
        if (oldSelectedRolesList != null) {
            for (Long roleId : oldSelectedRolesList) {
                if (!allRoleIds.contains(roleId)) {
                    allRoleIds.add(roleId);
                }
            }
        }
        
        List<Map<Long, String>> roleList = null;
        try {
            roleList = RoleUtil.getUserRoleNames(allRoleIds.toArray(new Long[0]), false);
        } catch (Exception exception) {
            log.log(Level.SEVERE, "Exception while fetching role names for audit reason computation", exception);
            // Continue with empty role names if fetching fails
        }

        // Example: old [1, 2] and current [2, 3] give role 3 as added and role 1 as removed, while
        // role 2 is in both and is not mentioned. Names are joined with ", " in lookup order. Ids
        // the lookup returns no name for are left out, and if the lookup fails the result is "".
        if (roleList != null) {
            for (Map<Long, String> roleMap : roleList) {
                for (Long key : roleMap.keySet()) {
                    boolean wasSelected = oldSelectedRolesList != null && oldSelectedRolesList.contains(key);
                    boolean isSelected = currentSelectedRolesList.contains(key);
                    
                    if (!wasSelected && isSelected) {
                        // Added new role
                        addedRoleNames = MSPUtil.isValid(addedRoleNames) ? addedRoleNames + ", " + roleMap.get(key) : roleMap.get(key);
                    } else if (wasSelected && !isSelected) {
                        // Removed role
                        removedRoleNames = MSPUtil.isValid(removedRoleNames) ? removedRoleNames + ", " + roleMap.get(key) : roleMap.get(key);
                    }
                }
            }
        }
        
        // Build the audit message based on what happened
        if (MSPUtil.isValid(addedRoleNames) && MSPUtil.isValid(removedRoleNames)) {
            // Both added and removed
            return isFromReplication ? 
                   I18NUtil.getMsg("java.userAudit.restrict_win_loc_acc_roles_updated.reason.audit_on_repl", new String[]{addedRoleNames, removedRoleNames}) :
                   I18NUtil.getMsg("java.userAudit.restrict_win_loc_acc_roles_updated.reason.audit", new String[]{addedRoleNames, removedRoleNames});
        } else if (MSPUtil.isValid(addedRoleNames)) {
            // Only added
            return isFromReplication ? 
                   I18NUtil.getMsg("java.userAudit.restrict_win_loc_acc_roles_added.reason.audit_on_repl", new String[]{addedRoleNames}) :
                   I18NUtil.getMsg("java.userAudit.restrict_win_loc_acc_roles_added.reason.audit", new String[]{addedRoleNames});
        } else if (MSPUtil.isValid(removedRoleNames)) {
            // Only removed
            return isFromReplication ? 
                   I18NUtil.getMsg("java.userAudit.restrict_win_loc_acc_roles_removed.reason.audit_on_repl", new String[]{removedRoleNames}) :
                   I18NUtil.getMsg("java.userAudit.restrict_win_loc_acc_roles_removed.reason.audit", new String[]{removedRoleNames});
        }
        
        return "";
    }

    private static String getRestrictWinLocAccLoginRolesAuditMsg(String status, List<Long> oldSelectedRolesList, boolean isFromReplication) {
        JSONArray jsonArray = new JSONArray(status);
        // An emptied selection is reported as the restriction being disabled, whatever the
        // previous roles were.
        if (jsonArray.length() == 0) {
            return isFromReplication
                    ? I18NUtil.getMsg("java.userAudit.restrict_win_loc_acc_roles_disabled.reason.audit_on_repl")
                    : I18NUtil.getMsg("java.userAudit.restrict_win_loc_acc_roles_disabled.reason.audit");
        } 

        // The JSON elements are converted to Long role ids first, because contains() on the role
        // lists compares by type as well as value.
        List<Long> recentList = SettingsReplicationUtils.toLongRoleIdList(jsonArray.toList());        
        return computeAuditReasonForRoleChange(oldSelectedRolesList, recentList, isFromReplication);
    }
    
    /**
     * Checks whether the user may launch a Windows session with a local account of the
     * given resource, based on the roles restricted from such logins.
     *
     * @param userId the user launching the session
     * @param resourceId the resource holding the local account
     *
     * @return true if the session is allowed
     */
    public static boolean allowWinLocalAccSession(Long userId, Long resourceId) {
        // Super admins skip the role check unless the system property holds anything other than
        // "false", and resource owners are always allowed. A failure in either check falls through
        // to the role rules instead of denying.
        try {
            if (ResourceUtils.isSuperAdmin(userId) && "false".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("super_admin.apply_restrict_loc_acc_login_windows_setting", "false"))) {
                return true;
            }
            boolean isOwner = ResourceUtils.isResourceOwner(new Long(resourceId), userId);
            if (isOwner) {
                return true;
            }
        } catch (Exception exception) {
            log.log(Level.SEVERE, exception.getMessage(), exception);
        }

        List<Long> selectedRoles = SettingsReplicationUtils.toLongRoleIdList(PMPUtils.getWinLocAccLoginRestrictedRoleList());
        // With no restricted roles, every user may open the session.
        if (selectedRoles.isEmpty()) {
            return true;
        }
        // An MSP user working outside the MSP organization is judged only by the org-admin
        // setting. The session is allowed when that setting is off, and denied when it is on or
        // cannot be read.
        if (MSPUtil.isMSPEnabled && OrganizationUtil.getInstance().isMSPUser(userId) && !MSPUtil.isMSPOrgInThread()) {
            try {
                boolean isOrgUpdated = !isSettingEnabled("RESTRICT_WIN_LOCAL_ACC_LOGIN_ROLES_TO_ORG_ADMIN");
                return isOrgUpdated;
            } catch (Exception exception) {
                log.log(Level.SEVERE, exception.getMessage(), exception);
            }
            return false;
        }
        try {
            // Only the first Ptrx role mapped from the user's AAA role is checked, and any failure
            // in that lookup denies the session.
            return selectedRoles.contains(RoleUtil.getPtrxRoleIdForAAARoleId(PMPRoleUtil.getAAARoleIdForUser(userId)).get(0)) ? false : true;
        } catch (Exception exception) {
            log.log(Level.SEVERE, exception.getMessage(), exception);
        }
        return false;
    }
    
    /**
     * The source decides precedence: ownership beats a direct share, which beats a share through a
     * user group, even when a later source carries a higher entry in SHARE_ACCESS_PRIORITY. Groups
     * the user reaches by none of the three are absent from the map.
     */
    public static Map<Long, String> getResourceGroupAccessType(Set<Long> groupIds, long userId){
        Set<Long> groupIdList = new HashSet<>(groupIds);
        Map<Long, String> groupAccessType = new HashMap<>();
        
        //owned
        groupAccessType.putAll(PMPUtils.getOwnedGroupIdsById(groupIds, userId));
        groupIdList.removeAll(groupAccessType.keySet());
        //directly shared
        groupAccessType.putAll(PMPUtils.getUserSharedGroupIdsById(groupIdList, userId));
        //group shared
        groupIdList.addAll(groupIds);
        groupIdList.removeAll(groupAccessType.keySet());
        groupAccessType.putAll(getUserGroupSharedGroupIdsById(groupIdList, userId));
        
        return groupAccessType;
    }
    
    public static Map<Long, String> getOwnedGroupIdsById(Set<Long> groupIds, long userId){
        Map<Long, String> ownedGroupIds = new HashMap<>();
        // An empty id set returns at once without querying.
        if(groupIds.isEmpty()){
            return ownedGroupIds;
        }
        
        try{
            Criteria criteria = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groupIds.toArray(new Long[]{}), 8)
                    .and(new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), userId, 0));
            DataObject obj = PersistenceHandler.getObjects("Ptrx_ResourceGroup", criteria);
            if (obj.containsTable("Ptrx_ResourceGroup")) { //No I18N
                Iterator<Row> iterator = obj.getRows("Ptrx_ResourceGroup");
                while(iterator.hasNext()){
                    Row row = iterator.next();
                    // Owned groups take the entry at index 2 of SHARE_ACCESS_PRIORITY, so
                    // reordering that list changes the access reported for owners.
                    ownedGroupIds.put(row.getLong("GROUPID"),  ResourceGroupConstants.SHARE_ACCESS_PRIORITY.get(2));
                }
            }
        } catch(Exception exception){
            // Failures are logged at FINEST and give a partial or empty map, which the caller
            // cannot tell apart from having no owned groups.
            log.log(Level.FINEST, exception.getMessage(), exception);
        }
        
        return ownedGroupIds;
    }
    
    public static Map<Long, String> getUserSharedGroupIdsById(Set<Long> groupIds, long userId){
        Map<Long, String> sharedGroups = new HashMap<>();
        if(groupIds.isEmpty()){
            return sharedGroups;
        }
        
        try{
            SelectQuery resUserShare = new SelectQueryImpl(Table.getTable("Ptrx_ResourceGroup")); //No I18N
            
            resUserShare.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "*")); //No I18N
            resUserShare.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "*")); //No I18N
            
            Criteria resUserShareCrit = new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"),
                            Column.getColumn("Ptrx_ResGrpUser", "GROUPID"),
                            0).and(
                            new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), groupIds.toArray(new Long[]{}), 8).and(
                            new Criteria(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID"), userId, 0)));
            Join join = new Join(Table.getTable("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), Table.getTable("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), resUserShareCrit, 2);
            resUserShare.addJoin(join);
            
            DataObject dataObject = PersistenceHandler.persistence.get(resUserShare);
            
            if(dataObject.containsTable("Ptrx_ResGrpUser")){
                Iterator<Row> iterator = dataObject.getRows("Ptrx_ResGrpUser");
                while(iterator.hasNext()){
                    Row row = iterator.next();
                    Long groupId = (Long) row.getLong("GROUPID");
                    String newAccessType = (String) row.getString("ACCESSTYPE");
                    if(sharedGroups.containsKey(groupId)){
                        String existingAccessType = sharedGroups.get(groupId);
                        
                        // One group can have several share rows, and the access type with the
                        // higher index in SHARE_ACCESS_PRIORITY wins. A type missing from that
                        // list has index -1, so it never replaces a listed type but is kept if it
                        // is seen first.
                        if(ResourceGroupConstants.SHARE_ACCESS_PRIORITY.indexOf(newAccessType) 
                                > ResourceGroupConstants.SHARE_ACCESS_PRIORITY.indexOf(existingAccessType)){
                            sharedGroups.put(groupId, newAccessType);
                        }
                    } else{
                        sharedGroups.put(groupId, newAccessType);
                    }
                }
            }
        } catch(Exception exception){
            log.log(Level.FINEST, exception.getMessage(), exception);
        }
        
        return sharedGroups;
    }
    
    /**
     * Finds the access the user gets through membership in user groups that the resource groups
     * are shared with. Only member rows for userId take part in the join.
     */
    public static Map<Long, String> getUserGroupSharedGroupIdsById(Set<Long> groupIds, long userId){
        Map<Long, String> sharedGroups = new HashMap<>();
        if(groupIds.isEmpty()){
            return sharedGroups;
        }
        
        try{
            SelectQuery resUserGroupShare = new SelectQueryImpl(Table.getTable("Ptrx_ResourceGroup")); //No I18N
            
            resUserGroupShare.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "*")); //No I18N
            resUserGroupShare.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "*")); //No I18N
            resUserGroupShare.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "*")); //No I18N
            
            Criteria resUserGroupShareCrit = new Criteria(
                            Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), //No I18N
                            Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), //No I18N
                            0).and(
                            new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), groupIds.toArray(new Long[]{}), 8)); //No I18N
            Join userGroupJoin = new Join(
                            Table.getTable("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), //No I18N
                            Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), //No I18N
                            resUserGroupShareCrit, 
                            2);
            resUserGroupShare.addJoin(userGroupJoin);
            
            Criteria resUserGroupUserCrit = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"),
                            Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"),
                            0)
                            .and(new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERID"), userId, 0));
            Join userGroupUserJoin = new Join(
                            Table.getTable("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), 
                            Table.getTable("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"),
                            resUserGroupUserCrit, 2);
            resUserGroupShare.addJoin(userGroupUserJoin);
            
            DataObject dataObject = PersistenceHandler.persistence.get(resUserGroupShare);
            
            if(dataObject.containsTable("Ptrx_ResGrpUserGroup")){
                Iterator<Row> iterator = dataObject.getRows("Ptrx_ResGrpUserGroup");
                while(iterator.hasNext()){
                    Row row = iterator.next();
                    Long groupId = (Long) row.getLong("GROUPID");
                    String newAccessType = (String) row.getString("ACCESSTYPE");
                    if(sharedGroups.containsKey(groupId)){
                        String existingAccessType = sharedGroups.get(groupId);
                        
                        // As with direct shares, a user in several user groups sharing the same
                        // resource group gets the highest-ranked access among them.
                        if(ResourceGroupConstants.SHARE_ACCESS_PRIORITY.indexOf(newAccessType) 
                                > ResourceGroupConstants.SHARE_ACCESS_PRIORITY.indexOf(existingAccessType)){
                            sharedGroups.put(groupId, newAccessType);
                        }
                    } else{
                        sharedGroups.put(groupId, newAccessType);
                    }
                }
            }
        } catch(Exception exception){
            log.log(Level.FINEST, exception.getMessage(), exception);
        }
        
        return sharedGroups;
    }
    
    /**
     * Returns the subset of the given ids that appear in Ptrx_CriteriaGroup. Unlike the lookups
     * above, failures propagate to the caller.
     */
    public static Set<Long> getCriteriaResGroupByGroupId(Set<Long> groupIds) throws Exception{
        Set<Long> criteriaGroup = new HashSet<>();
        Criteria criteria = new Criteria(Column.getColumn("Ptrx_CriteriaGroup", "GROUPID"), groupIds.toArray(new Long[]{}), 8); //No I18N
        DataObject dataObject = PersistenceHandler.getObjects("Ptrx_CriteriaGroup", criteria); //No I18N
        if(dataObject.containsTable("Ptrx_CriteriaGroup")){
            Iterator<Row> iterator = dataObject.getRows("Ptrx_CriteriaGroup"); //No I18N
            while(iterator.hasNext()){
                Row row = iterator.next();
                criteriaGroup.add((Long)row.getLong("GROUPID")); //No I18N
            }
        }
        return criteriaGroup;
    }
}
