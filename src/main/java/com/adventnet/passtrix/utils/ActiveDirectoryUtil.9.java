package com.adventnet.passtrix.utils;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.TwoFactorAuthUtils;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.role.util.PMPRoleUtil;
import com.adventnet.passtrix.role.util.PMPUserUtil;
import com.adventnet.passtrix.role.util.RoleUtil;
import com.adventnet.passtrix.user.additionalfield.ActiveDirectoryFieldSource;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.asset.util.WorkStationDiscoverUtil;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Helpers for importing Active Directory users and placing them in user groups.
 */
public class ActiveDirectoryUtil {

    /**
     * Set from the available license counts before each new user is added, and incremented after a
     * licensed or connection-type user is added.
     */
    public static AtomicInteger recentLicenseCount = new AtomicInteger(0);
    public static AtomicLong recentConnectionUserCount = new AtomicLong(0);
    private static Logger log = Logger.getLogger(ActiveDirectoryUtil.class.getName());

    private static boolean isSingleOrMultipleUser = false;

    /**
     * Imports or refreshes the AD users in userHash, or in cUserList when that is non-empty, and
     * places them in their groups. Per-user results and counts are recorded in errDetails. Returns
     * true once any user details were fetched or any group was created, and otherwise returns the
     * isDomainUpdate passed in.
     */
    public static boolean importADUsersFromOU(boolean isSync, String prefix, String ipAddress, boolean isDomainUpdate, String userName, String message, int serverPort, ADErrorDetails errDetails, String userName1, Hashtable userHash, ArrayList cUserList, String domainName, String domainController, String loginName, String password, boolean isSSL, ArrayList emptyOrgUnitNames, List<String> additionalGroups, String isGroupOrOU) throws Exception {
        boolean isPAM = FeatureEditionMapper.isPAM();
        WorkStationDiscoverUtil util = WorkStationDiscoverUtil.getInstance();
        new OrgUnitsTreeUtil();
        boolean isPrintEnabled = Boolean.valueOf(PasstrixliteUtil.getSystemProperty("isADPrintEnabled"));
        boolean isEmail = errDetails.isEmailNotify();
        HashMap<String, String> rolelangMap = new HashMap<String, String>();
        // roleId, languageId and twoFactorAuthStatus are declared outside the loop. When a lookup
        // for a user finds no row or fails and is logged, the values from the previous user, or
        // these initial values, are used instead.
        long roleId = 0;
        long languageId = 0;
        boolean twoFactorAuthStatus = TwoFactorAuthUtils.isTwoFactorEnabledGlobaly();
        message = "success";
        // The login name is lower-cased once and used as given for every AD query and audit entry
        // below.
        loginName = loginName.toLowerCase();

        DataObject dataObj = null;
        // The RUNNING status is set only for an interactive import, not for sync.
        if (!isSync) {
            PersistenceHandler.resetADImportUserStatus(userName1, "RUNNING");
        }

        int length = 0;
        Enumeration en1 = null;
        boolean isFromAD = true;
        // When cUserList is non-empty it drives the loop, and the hashtable enumeration is not
        // consumed. Otherwise exactly userHash.size() keys are read from en1.
        length = userHash.size();
        en1 = userHash.keys();
        if (cUserList.isEmpty()) {
            length = userHash.size();
        } else {
            length = cUserList.size();
            isFromAD = false;
        }

        int userCount = 0;
        int failedUserCount = 0;
        int alreadyExistingUserCount = 0;

        ArrayList retrievedUserList = deleteUsersFromGroup(domainName, userHash, true);
        Boolean disableUserLock = Boolean.valueOf(PMPUtils.getGeneralsettingOption("ADSYNC_USER_LOCK"));

        // The parentheses make this "lock enabled AND (users returned OR userstodelete.fromOU
        // set)". Removal of users deleted from AD happens only when ADSYNC_USER_LOCK is true.
        if (disableUserLock && (retrievedUserList != null && !retrievedUserList.isEmpty() || PasstrixliteUtil.getSystemProperty("userstodelete.fromOU") != null)) {
            deleteUsersDeletedFromAD(retrievedUserList, null, userHash, domainName, domainController, password, isSSL, loginName, ipAddress, userName, true);
        }

        // The property key and password policy are read once and reused for every user.
        String propKey = getPropKey();
        String policy = PersistenceHandler.getDefaultRule();
        Long policyId = PersistenceHandler.getDefaultPasswordRuleId();

        // Each empty OU is audited once, before any user is processed.
        if (!emptyOrgUnitNames.isEmpty()) {
            for (int k = 0; k < emptyOrgUnitNames.size(); k++) {
                PersistenceHandler.userAudit((String) emptyOrgUnitNames.get(k), loginName, ipAddress, AuditConstants.userGroupModified, I18NUserUtil.getMsg("java.empty.user.groups.audit.notify"));
            }
        }

        for (int i = 0; i < length; i++) {
            String user = null;
            String groupName = null;
            String OuId = "";
            String ouNameWithDomain = null;

            // users come from the hashtable keys unless an explicit user list was given
            if (isFromAD)
            {
                user = (String) en1.nextElement();
            } else {
                user = (String) cUserList.get(i);
            }

            // This runs on every pass of the user loop, so each empty OU group is created and
            // registered once per user. With no users to process, these groups are audited at 89
            // but never created.
            if (!(emptyOrgUnitNames.isEmpty())) {
                for (int k = 0; k < emptyOrgUnitNames.size(); k++) {
                    createUserGroup(null, emptyOrgUnitNames.get(k).toString(), domainName);

                    final Long groupId = PMPNotificationUtils.getUserGroupID(emptyOrgUnitNames.get(k).toString());
                    errDetails.addGroupIdToGroup(emptyOrgUnitNames.get(k).toString(), groupId);
                    isDomainUpdate = true;
                }
            }

            if (user == "") {
                groupName = (String) userHash.get(user);
                if (groupName != null) {
                    createUserGroup(null, groupName, domainName);
                    final Long groupId = PMPNotificationUtils.getUserGroupID(groupName);
                    errDetails.addGroupIdToGroup(groupName, groupId);
                    isDomainUpdate = true;
                }
            } else if (user == null || isWhiteOrBlackListed(user, userName, ipAddress) == false) {
                user = user.trim();
                try {
                    new JSONObject();
                    String orgId = MSPUtil.getOrgIdFromThreadLocal();
                    // Import options are read from thread-local custom variables suffixed with the
                    // org id. A missing value parses as false, which selects the OU-based lookup.
                    boolean isSingleOrMultipleUser = Boolean.parseBoolean(PMPThreadLocal.getCustomVariablesElement("isSingleOrMultipleUser_" + orgId));

                    if (isSingleOrMultipleUser) {
                        rolelangMap = getUserImportDetails(user, false);
                        roleId = Long.parseLong(rolelangMap.get("getRoleId"));
                        languageId = Long.parseLong(rolelangMap.get("getLangId"));
                        twoFactorAuthStatus = Boolean.parseBoolean(rolelangMap.get("getTFAStatus"));
                    } else {
                        ouNameWithDomain = (String) userHash.get(user);
                        boolean syncUserSchedule = Boolean.parseBoolean(PMPThreadLocal.getCustomVariablesElement("syncUserSchedule_" + orgId));
                        if (syncUserSchedule) {
                            // Sync settings come from the first row whose ADSPATH equals the
                            // user's OU and whose IMPORTTYPE is 0. If there is no such row, the
                            // previous values are kept.
                            Criteria crit = new Criteria(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "ADSPATH"), ouNameWithDomain, 0);
                            crit = crit.and(new Column("Ptrx_ActiveDirectoryOUSyncDetails", "IMPORTTYPE"), Integer.valueOf(0), 0);
                            dataObj = PersistenceHandler.getObjects("Ptrx_ActiveDirectoryOUSyncDetails", crit);
                            if ((dataObj.containsTable("Ptrx_ActiveDirectoryOUSyncDetails"))) {
                                try {
                                    Row adRow = dataObj.getFirstRow("Ptrx_ActiveDirectoryOUSyncDetails");
                                    roleId = (Long) adRow.get("ROLEID");
                                    languageId = (Long) adRow.get("LANGUAGEID");
                                    twoFactorAuthStatus = (Boolean) adRow.get("ISTFAENABLED");
                                } catch (Exception ex) {
                                    log.log(Level.INFO, ex.toString());
                                    log.log(Level.INFO, ex.getMessage());
                                }
                            }
                        } else {
                            try {
                                boolean isDirectUserOUImport = Boolean.parseBoolean(PMPThreadLocal.getCustomVariablesElement("isDirectUserOUImport_" + orgId));
                                if (isDirectUserOUImport) {
                                    roleId = Long.parseLong(PMPThreadLocal.getCustomVariablesElement("RoleId_" + orgId));
                                    languageId = Long.parseLong(PMPThreadLocal.getCustomVariablesElement("LangId_" + orgId));
                                    twoFactorAuthStatus = Boolean.parseBoolean(PMPThreadLocal.getCustomVariablesElement("TFAStatus_" + orgId));
                                } else {
                                    ouNameWithDomain = (String) userHash.get(user);
                                    OuId = getOuIdForGivenGrpName(ouNameWithDomain, false);
                                    rolelangMap = getUserImportDetails(OuId, false);
                                    roleId = Long.parseLong(rolelangMap.get("getRoleId"));
                                    languageId = Long.parseLong(rolelangMap.get("getLangId"));
                                    twoFactorAuthStatus = Boolean.parseBoolean(rolelangMap.get("getTFAStatus"));
                                }
                            } catch (Exception ex) {
                                log.log(Level.INFO, ex.toString());
                                log.log(Level.INFO, ex.getMessage());
                            }

                        }
                    }

                } catch (Exception e) {
                    throw new Exception();
                }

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
                // userPrincipalName is already requested, so the configured key is added only when
                // it is non-blank and differs from it ignoring case.
                if ((propKey != null) && (!"".equals(propKey.trim())) && (!"USERPRINCIPALNAME".equals(propKey.toUpperCase()))) {
                    aList.add(propKey);
                }

                // Attributes mapped as additional user fields are requested too, with no
                // duplicates in the list.
                Set<String> extraAttrSet = ActiveDirectoryFieldSource.getInstance().getMapping().keySet();
                for (String extraAttr : extraAttrSet) {
                    if (!aList.contains(extraAttr)) {
                        aList.add(extraAttr);
                    }
                }


                Properties props = util.getDomainUserInfo(domainName, domainController, user, loginName, password, aList, isSSL);
                // The AD lookup above uses the bare account name. From here on, user is
                // "domain\lowercase", for example "CORP" and "JSmith" give "CORP\jsmith". Lookups
                // in userHash must strip the prefix again with removeDomainName.
                user = domainName + "\\" + user.toLowerCase();
                String rsaUserName = TwoFactorAuthUtils.getTwoFactorName(user);

                // A null or empty result means AD returned nothing for this account, and the user
                // is recorded as failed.
                if (props != null && props.size() > 0) {
                    isDomainUpdate = true;
                    String emailAddress = I18NUserUtil.getMsg("java.ReportUtil.Not_Available");
                    String firstName = user; //By default, first name will be user account name
                    String lastName = null;

                    // If any fetched attribute matches the white/black list, the user is skipped
                    // with continue. Such a user is not counted as imported, existing or failed,
                    // and is not added to any list in errDetails.
                    emailAddress = props.getProperty("mail");
                    if (emailAddress != null && isWhiteOrBlackListed(emailAddress, userName, ipAddress)) {
                        continue;
                    }
                    lastName = props.getProperty("sn");
                    if (lastName != null && isWhiteOrBlackListed(lastName, userName, ipAddress)) {
                        continue;
                    }
                    firstName = props.getProperty("givenName");
                    if (firstName != null && isWhiteOrBlackListed(firstName, userName, ipAddress)) {
                        continue;
                    }
                    String department = props.getProperty("department");
                    if (department != null && isWhiteOrBlackListed(department, userName, ipAddress)) {
                        continue;
                    }
                    String location = props.getProperty("physicalDeliveryOfficeName");
                    if (location != null && isWhiteOrBlackListed(location, userName, ipAddress)) {
                        continue;
                    }
                    String landline = props.getProperty("telephoneNumber");
                    if (landline != null && isWhiteOrBlackListed(landline, userName, ipAddress)) {
                        continue;
                    }
                    if (landline != null && ("".equals(landline.trim()))) {
                        landline = null;
                    }
                    String mobile_countrycode = props.getProperty("mobile_countrycode");
                    String mobile = props.getProperty("mobile");
                    if (mobile != null && isWhiteOrBlackListed(mobile, userName, ipAddress)) {
                        continue;
                    }
                    // A blank mobile number is stored as absent rather than as whitespace.
                    if (mobile != null && ("".equals(mobile.trim()))) {
                        mobile = null;
                    }
                    boolean isTwoFactorEnabled = twoFactorAuthStatus;
                    try {
                        String isSuccess = null;
                        // Only a non-blank name that does not exist yet creates a user. Otherwise
                        // the existing record is refreshed from AD.
                        if (!("".equals(user.trim())) && (!PersistenceHandler.isUserExists(user))) {
                            // insert new user
                            String generatedPassword = PasswordGenerator.generatePassword(policyId);
                            String defRole = null;
                            // A roleId of 0 means no role was configured for this user or OU, so
                            // the default role is used.
                            if (roleId != 0) {
                                defRole = RoleUtil.getUserRoleName(roleId);
                            } else {
                                defRole = RoleUtil.getDefaultRole();
                            }
                            int availableAdminCount = MSPUtil.getAvailableAdminCount();
                            boolean roleCountedForLicense = RoleUtil.isRoleCountedForLicense(defRole);
                            // Both counters are reset from the current available counts before
                            // every new user. An increment from the previous user is therefore
                            // overwritten, and totalLicense always equals availableAdminCount at
                            // the check below.
                            recentLicenseCount.set(availableAdminCount);
                            // Connection users are counted only in the PAM edition and are 0
                            // otherwise.
                            Long connectionUserCount = isPAM ? AMPPMPIntegUtil.getAllowedConnectionUserCount().longValue() : 0L;
                            long role_Id = PMPRoleUtil.getPtrxRoleId(defRole);
                            boolean isConnectionTypeRole = AMPPMPIntegUtil.isConnectionTypeRole(role_Id);
                            recentConnectionUserCount.set(connectionUserCount);
                            int totalLicense = recentLicenseCount.get();
                            long totalConnectionUser = recentConnectionUserCount.get();

                            if (defRole != null) {
                                // Check the availability of license
                                if ((roleCountedForLicense && availableAdminCount > 0) || (isConnectionTypeRole && connectionUserCount > 0L)) {
                                    isSuccess = PersistenceHandler.addNewUser(user, domainName, user, emailAddress, generatedPassword, policy, defRole, department, location, serverPort, firstName, lastName, isTwoFactorEnabled, rsaUserName, isEmail, null, null, null, mobile_countrycode, mobile, null, null, null, rsaUserName, Boolean.FALSE, new Long(1).longValue()); // No I8N
                                    if (roleCountedForLicense) { // only roles counted for license increase the license count
                                        recentLicenseCount.getAndIncrement();
                                    } else if (isConnectionTypeRole) {
                                        recentConnectionUserCount.getAndIncrement();
                                    }
                                } else if ((roleCountedForLicense && (availableAdminCount == 0 && totalLicense == 0)) || (isConnectionTypeRole && (connectionUserCount == 0 && totalConnectionUser == 0))) {
                                    isSuccess = PersistenceHandler.addNewUser(user, domainName, user, emailAddress, generatedPassword, policy, defRole, department, location, serverPort, firstName, lastName, isTwoFactorEnabled, rsaUserName, isEmail, null, null, null, mobile_countrycode, mobile, null, null, null, rsaUserName, Boolean.FALSE, new Long(1).longValue()); // No I8N
                                } else {
                                    isSuccess = PersistenceHandler.addNewUser(user, domainName, user, emailAddress, generatedPassword, policy, defRole, department, location, serverPort, firstName, lastName, isTwoFactorEnabled, rsaUserName, isEmail, null, null, null, mobile_countrycode, mobile, null, null, null, rsaUserName, Boolean.FALSE, new Long(1).longValue()); // No I8N
                                }
                            } else {
                                // With no role resolved, isSuccess stays null. The user then falls
                                // into the branch at 371 and is counted as already existing.
                                PersistenceHandler.userAudit(user, userName, ipAddress, AuditConstants.userAdditionFailed);
                            }
                        } else {
                            //If user exists, update the user details
                            updateUserDetails(user, emailAddress, firstName, lastName, department, location, mobile_countrycode, mobile, props);
                            addUserPrincipalName(user, propKey, props);
                        }

                        // Only the exact string "SUCCESS" counts as a new import.
                        if ((isSuccess != null) && ("SUCCESS".equals(isSuccess))) {
                            Long loginUserId = null;
                            // With no logged-in credential, for example during a scheduled sync,
                            // loginUserId stays null when the status is updated.
                            if (PasstrixliteUtil.isCredentialAvailable()) {
                                loginUserId = PasstrixliteUtil.getUserId();
                            }
                            Long orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal().toString());
                            long userId = MSPUtil.getUserId(user, orgId);
                            PMPUserUtil.addUpdateImportedUserMapping(userId, 1L);// marks the user as imported from Active Directory

                            // For new users the details are written after the insert, once the
                            // user id exists.
                            updateUserDetails(user, emailAddress, firstName, lastName, department, location, mobile_countrycode, mobile, props);
                            String langCode = null;
                            // The configured language is used only when one was set and languages
                            // are allowed. Element 0 of the returned array is the language code;
                            // otherwise the default user language applies.
                            if (languageId != 0 && I18NUtil.isLanguageAllowed) {
                                langCode = ((String[]) I18NUtil.getLanguageAndCountryCode(languageId).get(languageId))[0];
                            } else {
                                langCode = PMPUtils.getConfiguration("DEFAULTUSERLANGUAGE");
                            }
                            I18NUtil.addLanguageCode(userId, langCode);

                            UserUtils.updateUserStatus(userId, true, loginUserId);
                            addUserPrincipalName(user, propKey, props);
                            addObjectGUID(user, props);
                            if (FeatureEditionMapper.isRAMOnly()) {
                                UserSharingUtil.performGlobalOwnership(userId);
                            }
                            userCount++;
                            // Success messages are shown only during sync. The existing-user and
                            // failure messages below are shown only outside sync.
                            if (isSync) {
                                ClientLogUtil.addImportADMessage(domainName + "_" + userName, "<div class=\"green_style\"><span class=\"icon-tick hand ad_importedgroupplusminus\"></span>&nbsp;" + PasstrixliteUtil.encodeHTML(user) + I18NUserUtil.getMsg("java.ResourceUtils.Imported_from_Active_Directory") + "</div>");
                            }
                            groupName = (String) userHash.get(removeDomainName(user));
                            if (groupName != null && groupName.indexOf(domainName) == -1) {
                                groupName = (String) userHash.get(removeDomainName(user)) + "@" + domainName.toUpperCase();
                            }
                            if (groupName != null) {
                                createUserGroup(user, groupName, domainName);
                                final Long groupId = PMPNotificationUtils.getUserGroupID(groupName);
                                errDetails.addGroupIdToGroup(groupName, groupId);
                            }

                            // The user is listed even when groupName is null.
                            errDetails.addUserToList(groupName, user);
                            // isGroupOrOU selects how each additional group is matched. "API"
                            // tries AD groups first and then OUs, "group" only groups, and "ou"
                            // only OUs. Names that match neither list are ignored.
                            for (final String otherGroupName : additionalGroups) {
                                final int atIndex = otherGroupName.indexOf("@");
                                if ("API".equalsIgnoreCase(isGroupOrOU)) {
                                    if (ADUserGroupsSync.adGlobalGroupNameList.contains(removeDomainName(otherGroupName))) {
                                        // Groups are created as "domain\name", but the group id is
                                        // read back by the name as given in additionalGroups.
                                        final String adGroupName = domainName + "\\" + removeDomainName(otherGroupName);
                                        createUserGroup(user, adGroupName, domainName);
                                        final Long groupId = PMPNotificationUtils.getUserGroupID(otherGroupName);
                                        errDetails.addGroupIdToGroup(otherGroupName, groupId);
                                        errDetails.addUserToList(otherGroupName, user);
                                    } else if (OrgUnitsTreeUtil.adGlobalOUNameList.contains((atIndex != -1) ? otherGroupName.substring(0, atIndex) : otherGroupName)) {
                                        final String adOUName = (atIndex != -1) ? otherGroupName.substring(0, atIndex) + "@" + domainName : otherGroupName + "@" + domainName;
                                        createUserGroup(user, adOUName, domainName);
                                        final Long groupId = PMPNotificationUtils.getUserGroupID(otherGroupName);
                                        errDetails.addGroupIdToGroup(otherGroupName, groupId);
                                        errDetails.addUserToList(otherGroupName, user);
                                    }
                                } else if ("group".equalsIgnoreCase(isGroupOrOU) && ADUserGroupsSync.adGlobalGroupNameList.contains(removeDomainName(otherGroupName))) {
                                    final String adGroupName = domainName + "\\" + removeDomainName(otherGroupName);
                                    createUserGroup(user, adGroupName, domainName);
                                    final Long groupId = PMPNotificationUtils.getUserGroupID(otherGroupName);
                                    errDetails.addGroupIdToGroup(otherGroupName, groupId);
                                    errDetails.addUserToList(otherGroupName, user);
                                } else if ("ou".equalsIgnoreCase(isGroupOrOU) && OrgUnitsTreeUtil.adGlobalOUNameList.contains((atIndex != -1) ? otherGroupName.substring(0, atIndex) : otherGroupName)) {
                                    final String adOUName = (atIndex != -1) ? otherGroupName.substring(0, atIndex) + "@" + domainName : otherGroupName + "@" + domainName;
                                    createUserGroup(user, adOUName, domainName);
                                    final Long groupId = PMPNotificationUtils.getUserGroupID(otherGroupName);
                                    errDetails.addGroupIdToGroup(otherGroupName, groupId);
                                    errDetails.addUserToList(otherGroupName, user);
                                }

                            }
                            PersistenceHandler.userAudit(user, userName, ipAddress, AuditConstants.userImportedfromActiveDirectory);
                        } else {
                            // This branch covers existing users, failed additions and users with
                            // no role. All of them increase alreadyExistingUserCount.
                            alreadyExistingUserCount++;
                            if (isPrintEnabled) {
                                if (!isSync) {
                                    ClientLogUtil.addImportADMessage(domainName + "_" + userName, "<div class=\"blue_style\"><span class=\"icon-seltick hand ad_importedgroupplusminus\"></span>&nbsp;" + PasstrixliteUtil.encodeHTML(user) + I18NUserUtil.getMsg("java.ActiveDirectoryUtil.User_already_exists") + "</div>");
                                }
                                log.log(Level.INFO, "Importing user failed {0}", new Object[]{isSuccess});
                            }
                            // A user is still missing here only if the add did not return SUCCESS.
                            // The import is audited for that user anyway, except in the RAM-only
                            // edition.
                            if (!PersistenceHandler.isUserExists(user) && !FeatureEditionMapper.isRAMOnly()) {
                                PersistenceHandler.userAudit(user, userName, ipAddress, AuditConstants.userImportedfromActiveDirectory);
                            }
                            groupName = (String) userHash.get(removeDomainName(user));
                            if (groupName != null && groupName.indexOf(domainName) == -1) {
                                groupName = (String) userHash.get(removeDomainName(user)) + "@" + domainName.toUpperCase();
                            }
                            // Only this path checks the group name against the white/black list.
                            // Newly added users are put into their group without that check.
                            if (groupName == null || isWhiteOrBlackListed(groupName, userName, ipAddress) == false) {
                                if (groupName != null) {
                                    createUserGroup(user, groupName, domainName);
                                    final Long groupId = PMPNotificationUtils.getUserGroupID(groupName);
                                    errDetails.addGroupIdToGroup(groupName, groupId);
                                }
                                errDetails.addUserToList(groupName, user);
                                errDetails.addExistingUserToList(user);
                                for (final String otherGroupName : additionalGroups) {
                                    final int atIndex = otherGroupName.indexOf("@");
                                    if ("API".equalsIgnoreCase(isGroupOrOU)) {
                                        if (ADUserGroupsSync.adGlobalGroupNameList.contains(removeDomainName(otherGroupName))) {
                                            final String adGroupName = domainName + "\\" + removeDomainName(otherGroupName);
                                            createUserGroup(user, adGroupName, domainName);
                                            final Long groupId = PMPNotificationUtils.getUserGroupID(otherGroupName);
                                            errDetails.addGroupIdToGroup(otherGroupName, groupId);
                                            errDetails.addUserToList(otherGroupName, user);
                                        } else if (OrgUnitsTreeUtil.adGlobalOUNameList.contains((atIndex != -1) ? otherGroupName.substring(0, atIndex) : otherGroupName)) {
                                            final String adOUName = (atIndex != -1) ? otherGroupName.substring(0, atIndex) + "@" + domainName : otherGroupName + "@" + domainName;
                                            createUserGroup(user, adOUName, domainName);
                                            final Long groupId = PMPNotificationUtils.getUserGroupID(otherGroupName);
                                            errDetails.addGroupIdToGroup(otherGroupName, groupId);
                                            errDetails.addUserToList(otherGroupName, user);
                                        }
                                    } else if ("group".equalsIgnoreCase(isGroupOrOU) && ADUserGroupsSync.adGlobalGroupNameList.contains(removeDomainName(otherGroupName))) {
                                        final String adGroupName = domainName + "\\" + removeDomainName(otherGroupName);
                                        createUserGroup(user, adGroupName, domainName);
                                        final Long groupId = PMPNotificationUtils.getUserGroupID(otherGroupName);
                                        errDetails.addGroupIdToGroup(otherGroupName, groupId);
                                        errDetails.addUserToList(otherGroupName, user);
                                    } else if ("ou".equalsIgnoreCase(isGroupOrOU) && OrgUnitsTreeUtil.adGlobalOUNameList.contains((atIndex != -1) ? otherGroupName.substring(0, atIndex) : otherGroupName)) {
                                        final String adOUName = (atIndex != -1) ? otherGroupName.substring(0, atIndex) + "@" + domainName : otherGroupName + "@" + domainName;
                                        createUserGroup(user, adOUName, domainName);
                                        final Long groupId = PMPNotificationUtils.getUserGroupID(otherGroupName);
                                        errDetails.addGroupIdToGroup(otherGroupName, groupId);
                                        errDetails.addUserToList(otherGroupName, user);
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        message = I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Error_occurred_in_adding_users");
                        if (isPrintEnabled) {
                            log.log(Level.INFO, "Import AD User Failed. Reason : {0}", new Object[]{ex.getMessage()});
                        }
                        ex.printStackTrace();
                    }
                } else {

                    //failed to fetch details from AD
                    if (isPrintEnabled) {
                        log.log(Level.INFO, "Import AD User Failed. Unable to fetch the details from AD ");
                    }
                    if (!isSync) {
                        ClientLogUtil.addImportADMessage(domainName + "_" + userName, "<div class=\"red_style\"><span class=\"icon-clear hand ad_importedgroupplusminus\"></span>&nbsp;" + PasstrixliteUtil.encodeHTML(user) + I18NUserUtil.getMsg("java.ActiveDirectoryUtil.Failed_to_import_the") + "</div>");
                    }
                    // Failed users are recorded with the domain prefix.
                    errDetails.addFailedUserToList(user);
                    failedUserCount++;
                }
            }
        }
        // The three counts need not add up to the number of users processed, because users skipped
        // by the list check and users that raised an error are left out.
        errDetails.setImportedUserCount(userCount);
        errDetails.setExistingUserCount(alreadyExistingUserCount);
        errDetails.setFailedUserCount(failedUserCount);
        return isDomainUpdate;
    }

}
