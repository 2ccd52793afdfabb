/*
 * Static helpers that read and change which role each user holds, working over the join of
 * AaaUser, AaaLogin, AaaAccount, AaaAuthorizedRole and AaaRole. Most lookups start from the join
 * built by getUserQueryWithoutSelectionList or getUserQuery, add role, feature-role, user-id or
 * organization criteria, then trim the select list with stripSelectColumnsAndAddGiven before
 * buildUserDetailsMap or buildUserDetailsMapBasedOnRole turns rows into maps keyed by user id or
 * role name. When MSP mode applies and the thread is not in the MSP organization, many lookups
 * also run a managed-users query under the MSP organization id and merge those users in.
 * updateUserRoles and changeRoles check admin seats, connection-user limits and feature-role
 * constraints before rewriting AaaAuthorizedRole, then mail and audit the change. The remaining
 * methods count users, test one user's role, record imported users, build the user-list API query
 * and work out local password expiry.
 */
package com.adventnet.passtrix.role.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.passtrix.AMPPMPIntegUtil;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.MailTemplate.utils.MailTemplateDetails;
import com.adventnet.passtrix.MailTemplateUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.PersistenceUtil;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.notification.util.PushNotificationUtil;
import com.adventnet.passtrix.organization.OrganizationUserUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.role.RoleConstants;
import com.adventnet.passtrix.role.RoleTree;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.runnable.SendMailJob;
import com.adventnet.passtrix.sdk.SDKUtil;
import com.adventnet.passtrix.utils.AutoLogonHelperUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.passtrix.utils.PMPLicenseUtil;
import com.adventnet.passtrix.utils.UserUtils;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.Threads.PMPJSON;
import com.manageengine.passtrix.framework.Threads.PMPRunnablePriority;
import com.manageengine.passtrix.framework.factory.PasstrixAPIFactory;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

public class PMPUserUtil {

    /**
     * Shared logger for every method here; most failures are logged at INFO or FINEST and then
     * turned into a null, false or FAILURE result instead of being rethrown.
     */
    public static final Logger LOG = Logger.getLogger(PMPUserUtil.class.getName());

    /**
     * Passing null as the id filter counts admin-type users across all users rather than within a
     * given list.
     */
    public static int getAdminCount() throws Exception {
        return getAdminCount(null);
    }

    /**
     * Counts AaaUser rows that match a fixed criteria on USER_ID against zero, with the
     * organization filter switched off for the duration of the lambda. The row count comes back as
     * a long; Math.toIntExact throws ArithmeticException if it does not fit in an int, which is
     * why that exception is declared.
     */
    public static int getAllUsersCountSkipMSPCriteria() throws Exception, ArithmeticException {
        long userCount = (long) OrganizationUtil.doThisWhileSkippingOrganizationFilter (ignored -> {
            return PersistenceUtil.getRowCountWithCriteria("AaaUser", new Criteria(Column.getColumn("AaaUser", "USER_ID"), Integer.valueOf(0),5));
        });
        return Math.toIntExact(userCount);
    }

    /**
     * Runs the count with the organization filter skipped, so admins in every organization are
     * counted. A null array counts all admin-type users, while an empty array yields 0 without a
     * query.
     */
    public static int getAdminCount(Long[] userId) throws Exception {
        return (int)OrganizationUtil.doThisWhileSkippingOrganizationFilter(ignored -> {
            return getAdminCountForCurrentOrg(userId);
        });
    }

    /**
     * Builds and runs a single COUNT(*) query over logins whose authorized role is one of the
     * admin-type AAA roles, optionally limited to the given user ids. Callers go through
     * getAdminCount, which supplies the organization-filter bypass.
     */
    private static int getAdminCountForCurrentOrg(Long[] userId) throws Exception{
        // An empty id array short-circuits to 0 so no query is issued for an empty user list.
        if (userId != null && userId.length == 0) {
            return 0;
        }
        // Admin-type role names from RoleUtil (true is passed as is) are mapped to their AAA role
        // ids; only the map's values, the AaaRole ids, are used in the criteria below.
        Collection<Long> aaaroleId = (Collection<Long>) OrganizationUtil.doThisWhileSkippingOrganizationFilter(ignored -> {
            return RoleUtil.getMappedAAARoleIds(RoleUtil.getAdminTypeUserRoleNames(true).keySet()).values();
        });
        int rowCount=0;
        SelectQueryImpl queryImpl = new SelectQueryImpl(Table.getTable("AaaLogin"));
        // A column named "*" turned into count() yields COUNT(*), so the result set has exactly
        // one column.
        Column column = new Column(null, "*");
        column = column.count();
        queryImpl.addSelectColumn(column);

        // The chain AaaLogin to AaaAccount to AaaAuthorizedRole to AaaRole ties each login to the
        // role it holds, so the role criteria below can filter logins.
        Join join = new Join("AaaLogin", "AaaAccount", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2);
        queryImpl.addJoin(join);
        join = new Join("AaaAccount", "AaaAuthorizedRole", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, 2);
        queryImpl.addJoin(join);
        join = new Join("AaaAuthorizedRole", "AaaRole", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, 2);
        queryImpl.addJoin(join);

        // Logins are restricted to the admin-type role ids; when a user id array is given, they
        // must also be among those users, so the result is how many listed users already hold an
        // admin-type role.
        Criteria roleCriteria = new Criteria(new Column("AaaRole", "ROLE_ID"), aaaroleId.toArray(new Long[aaaroleId.size()]), 8);
        if (userId != null) {
        roleCriteria = roleCriteria.and(new Criteria(new Column("AaaLogin", "USER_ID"), userId, 8));
        }
        queryImpl.setCriteria(roleCriteria);

        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
            DataSet dataSet = selectQueryUtil.execute(queryImpl);) 
            {
            // The count query returns one row, so the cursor is advanced once and the first column
            // is read as a long.
            dataSet.next();
            rowCount = (int)dataSet.getLong(1);
        } 
        catch (Exception exception) {
            // The original exception is logged only by message and replaced by a generic one;
            // callers see just "Unable to retrieve admin count".
            LOG.log(Level.INFO, exception.getMessage());
            throw new Exception("Unable to retrieve admin count");
        }
        // A negative count is clamped to 0, so callers only see values of 0 or more.
        if (rowCount < 0) {
            rowCount = 0;
        }
        return rowCount;
    }

    /**
     * Convenience overload that records the audit entries with client type 1.
     */
    public static JSONObject updateUserRoles(Long userId, Long ptrx_RoleId, String ipAddress,int serverPort) {
        return  updateUserRoles(userId, ptrx_RoleId, ipAddress,serverPort, 1);
    }
    /**
     * Moves one user to the role with the given Ptrx role id and returns a JSON object whose
     * RESULT is a Boolean and whose MESSAGE is an i18n reason or "FAILURE". Checks run in this
     * order: target role must have a display name, PAM connection-user limit, admin seats,
     * feature-role constraints, then an AAA role mapping. Only if the role actually differs is
     * AaaAuthorizedRole rewritten, the super-admin row possibly removed, a mail queued and a
     * success audit written. Each rejection except the admin-seat one also writes a
     * roleChangeFailed audit.
     */
    public static JSONObject updateUserRoles(Long userId, Long ptrx_RoleId, String ipAddress,int serverPort, int clientType) {
        JSONObject retunJSON=new JSONObject();
        try {
            Long accountId = PersistenceHandler.getAaaAccountId(userId);
            String userName = PersistenceHandler.getUserName(userId);
            String loginUser = PasstrixliteUtil.getLoginName();
            // The entry's value holds the base role name at index 0 and the translated display
            // name at index 1. If the user has no role row for the current language the entry is
            // null, and the dereference below lands in the outer catch, giving RESULT false with
            // MESSAGE "FAILURE".
            Map.Entry<Long,String[]> oldRoleData = getUserRoleProperties(userId);
            String oldRole= oldRoleData.getValue()[0];
            String oldRoleDisplayName = oldRoleData.getValue()[1];

            String newRoleName=RoleUtil.getUserRoleDisplayName(ptrx_RoleId);
            String msg="";
            // A null display name means the target Ptrx role id has no usable role, so the change
            // is refused and audited before any database write.
            if(newRoleName==null){
                msg= I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.role.audit.reason.Role_change_failed_new_role_cannot_used");
                PersistenceHandler.userAudit(userName,loginUser,ipAddress,AuditConstants.roleChangeFailed,msg,null,clientType);
                retunJSON.put("RESULT", false);
                retunJSON.put("MESSAGE",msg);
                return retunJSON;
            }
            boolean isAdminUpdateAllowed = true;
            // The user's current Ptrx role id is looked up by the old base role name; it can be
            // null if that name has no Ptrx role.
            Long oldPtrx_RoleId = RoleUtil.getUserRoleIds(Arrays.asList(oldRole)).get(oldRole);
            if(FeatureEditionMapper.isPAM()) {
                Long allowedConnectionUserCount = FeatureEditionMapper.isPAM() ? AMPPMPIntegUtil.getAllowedConnectionUserCount() : null;
		 HashMap<Long,Boolean> connectionUserRoleMap = AMPPMPIntegUtil.isConnectionTypeRoleMap();
		 // The move is refused only when the allowed connection-user count is known and at most
		 // zero and the user goes from a role outside the connection-type map into one inside it.
		 // Moving between two connection-type roles, or out of one, is still allowed since no new
		 // connection user is added.
		 if ((allowedConnectionUserCount != null && allowedConnectionUserCount <= 0 ) && (!connectionUserRoleMap.containsKey(oldPtrx_RoleId) && connectionUserRoleMap.containsKey(ptrx_RoleId))) {
				msg = I18NUserUtil.getMsg("java.role.change_role.not_allowed.connection_user_count_zero");
				PersistenceHandler.userAudit(userName,loginUser,ipAddress,AuditConstants.roleChangeFailed,msg,null,clientType);
				retunJSON.put("RESULT", false);
				retunJSON.put("MESSAGE",msg);
				return retunJSON;
		}
	    }

            // A missing old role id is replaced by -1 so the equals check and the admin-type
            // lookup below work on a non-null Long.
            if(oldPtrx_RoleId ==null){
                oldPtrx_RoleId =-1L;
            }
            // When the target role is admin type and no admin seat is free, the change is allowed
            // only if the user already holds an admin-type role. Example: 0 seats and old role
            // admin type keeps isAdminUpdateAllowed true; 0 seats and a non-admin old role sets it
            // false.
            if (ptrx_RoleId != null && RoleUtil.isRoleAdminType(ptrx_RoleId)){
                long availableAdmin = PMPLicenseUtil.getAvailableAdminCount();
                if(availableAdmin<=0 && !RoleUtil.isRoleAdminType(oldPtrx_RoleId)){
                    isAdminUpdateAllowed=false;
                }
            }
            // When the admin-seat check fails, this block is skipped and the method falls through
            // to the final RESULT false, "FAILURE" return with no audit entry.
            if(isAdminUpdateAllowed){

                // PMP constraint feature roles the user has in the old role
                List<String> violatedFeatureRoles = PMPRoleUtil.violatedPMPContraintFeatureRole(oldPtrx_RoleId,userId);

                // The old role's constraint feature roles must also be present in the new role
                // (true is passed through as given); if the new role lacks them the change is
                // refused.
                if(!violatedFeatureRoles.isEmpty()){
                    boolean avoidsCollision = PMPRoleUtil.doesRoleContainFeatureRoleGivenPtrxRoleId(ptrx_RoleId, violatedFeatureRoles.toArray(new String[violatedFeatureRoles.size()]), true);

                    if(!avoidsCollision){
                        // Only the first violated feature role chooses the extra explanation.
                        // Resource, AccessControl_Authorize, MSPOrg and SSHKey_Manage each append
                        // their own message; any other feature role leaves just the generic
                        // violation text with the new role name.
                        String featureRole = violatedFeatureRoles.get(0);
                        String violateReason = I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.role.audit.reason.Role_change_failed_new_role_cannot_used_pmp_violation",new String[] {newRoleName});
                                if (Roles.FeatureRole.get("Resource").roleName.equals(featureRole)) {
                                violateReason += I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.role.audit.reason.Role_change_failed_new_role_cannot_used_pmp_violation_Resource");
                            }
                                else if(Roles.FeatureRole.get("AccessControl_Authorize").roleName.equals(featureRole)) {
                                violateReason += I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.role.audit.reason.Role_change_failed_new_role_cannot_used_pmp_violation_Access_Control");
                            }
                                else if(Roles.FeatureRole.get("MSPOrg").roleName.equals(featureRole)) {
                                    violateReason += I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.role.audit.reason.Role_change_failed_new_role_cannot_used_pmp_violation_MSP");
                                }
                            else if (Roles.FeatureRole.get("SSHKey_Manage").roleName.equals(featureRole)) {
                                violateReason += I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.role.audit.reason.Role_change_failed_new_role_cannot_used_pmp_violation_Key");
                            }

                            PersistenceHandler.userAudit(userName, loginUser, ipAddress, AuditConstants.roleChangeFailed, violateReason, null, clientType);
                            retunJSON.put("RESULT", false);
                            retunJSON.put("MESSAGE", violateReason);
                            return retunJSON;
                        }
                    }

                // The update below writes AAA role ids, so a Ptrx role without a mapped AAA role
                // is refused with the same message as an unknown role.
                Long aaaRoleId = RoleUtil.getMappedAAARoleId(ptrx_RoleId);
                if(aaaRoleId==null) {
                    msg= I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.role.audit.reason.Role_change_failed_new_role_cannot_used");
                    PersistenceHandler.userAudit(userName,loginUser,ipAddress,AuditConstants.roleChangeFailed,msg,null,clientType);
                    retunJSON.put("RESULT", false);
                    retunJSON.put("MESSAGE",msg);
                    return retunJSON;
                }
                // Email and audit name are read before the update so the notification can be built
                // once the role row has changed.
                String emailaddress = PersistenceHandler.getEmail(userId);
                String fullName = PMPUtils.getUserAuditName(userId);

                // Nothing is written, mailed or audited when the user already holds the target
                // role; the method still reports success.
                if(!oldPtrx_RoleId.equals(ptrx_RoleId)){
                    // Every AaaAuthorizedRole row for the user's account gets the new AAA role id
                    // in a single update query.
                    UpdateQueryImpl query = new UpdateQueryImpl("AaaAuthorizedRole");
                    Column column = new Column("AaaAuthorizedRole", "ACCOUNT_ID");
                    Criteria crit = new Criteria(column, accountId, 0);
                    query.setCriteria(crit);
                    query.setUpdateColumn("ROLE_ID", aaaRoleId);

                    PersistenceHandler.persistence.update(query);
                    // Moving to a role that is not a super role removes the user's super-admin row
                    // so super-admin status does not outlive the role.
                    if(!RoleUtil.isRoleASuperRoleGivenPtrxRoleId(ptrx_RoleId)){
                        AutoLogonHelperUtil.deleteSuperAdminRow(userId);
                    }
                    String[] toAddress={ emailaddress};
                    String url = PersistenceHandler.getAccessURL();
                    String subject  = I18NUserUtil.getMsg("java.MailTemplateConstants.Change_in_your_Password_Manager");
                    // Default mail text takes full name, new role, old display name, an empty
                    // string and the access URL as its parameters, in that order.
                    String message =I18NUserUtil.getMsg("java.EditUser.Your_access_role_in_Password", new String[]{fullName, newRoleName, oldRoleDisplayName, "", url });
                    Hashtable templateDetails = MailTemplateUtils.getTemplateDetails(new Long(2L));
                    // When mail template 2 exists its subject and message replace the defaults,
                    // with placeholders filled from the user, old role, new role and URL; the
                    // subject is filled with true as the last argument and the message with false.
                    if(templateDetails.size() != 0)
                    {
                        message = (String)templateDetails.get("MESSAGE");
                        subject = (String)templateDetails.get("SUBJECT");
                        MailTemplateDetails mailTempDetails = MailTemplateDetails.UserModifyTemplate(userId, oldRoleDisplayName, newRoleName, url);
                        message = MailTemplateUtils.replaceTemplateWithData(message, mailTempDetails, 2L, false);
                        subject = MailTemplateUtils.replaceTemplateWithData(subject, mailTempDetails, 2L, true);
                    }
                    // Mail failures are caught here and only logged, so a failed notification
                    // never undoes the role change or skips the success audit below.
                    try {
                        boolean isEmailNotification = PMPUtils.isSettingEnabled("EMAILNOTIFICATION");
                        if(isEmailNotification)
                        {
                            // The mail is sent asynchronously: a SendMailJob with ANONYMOUS
                            // priority is posted to the threads API, and only when the
                            // EMAILNOTIFICATION setting is on.
                            PMPJSON jobProperties = new PMPJSON();
                            jobProperties.putArray("MAIL_ADDRESS", toAddress);
                            jobProperties.put("MAIL_SUBJECT", subject);
                            jobProperties.put("MAIL_CONTENT", message);
                            SendMailJob job = new SendMailJob(jobProperties);
                            job.setPriority(PMPRunnablePriority.ANONYMOUS);
                            PasstrixAPIFactory.getThreadsApi().postNewJob(job, 1L);
                        }
                    } catch (Exception exception) {
                        LOG.log(Level.INFO, exception.getMessage(), exception);
                    }
                    // The success audit records both the old display name and the new role name.
                    PersistenceHandler.userAudit(userName,loginUser,ipAddress,AuditConstants.roleChanged,I18NUtil.getMsg(I18NUtil.getDefaultResourceBundle(),"java.PersistenceHandler.Role_changed_from_oldRole_to",new String[] {oldRoleDisplayName,newRoleName}),null,clientType);

                }
                retunJSON.put("RESULT", true);
                retunJSON.put("MESSAGE","");
                return retunJSON;
            }
        }catch(Exception e){
            // Any exception from the steps above is logged at FINEST only and reported as RESULT
            // false with MESSAGE "FAILURE".
            LOG.log(Level.FINEST,e.getMessage(),e);
            retunJSON.put("RESULT", false);
            retunJSON.put("MESSAGE","FAILURE");
            return retunJSON;
        }
        // Reached only when the admin-seat check refused the change.
        retunJSON.put("RESULT", false);
        retunJSON.put("MESSAGE","FAILURE");
        return retunJSON;
    }

    /**
     * Base join from AaaUser through AaaLogin, AaaAccount and AaaAuthorizedRole to AaaRole with no
     * select columns and no criteria; callers add their own columns, groupings or joins.
     */
    private static SelectQuery getUserQueryWithoutSelectionList(){
        SelectQuery query = new SelectQueryImpl(Table.getTable("AaaUser"));

        query.addJoin(new Join("AaaUser", "AaaLogin", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 2));
        query.addJoin(new Join("AaaLogin", "AaaAccount", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2));
        query.addJoin(new Join("AaaAccount", "AaaAuthorizedRole", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, 2));
        query.addJoin(new Join("AaaAuthorizedRole", "AaaRole", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, 2));
        return query;
    }

    /**
     * Same join with every column of the five tables selected and rows sorted by
     * AaaUser.FIRST_NAME with true passed as the sort flag. Many callers later replace the select
     * list, but the sort column stays on the query.
     */
    public static SelectQuery getUserQuery(){
        SelectQuery query = getUserQueryWithoutSelectionList();

        query.addSelectColumn(Column.getColumn("AaaUser", "*"));
        query.addSelectColumn(Column.getColumn("AaaLogin", "*"));
        query.addSelectColumn(Column.getColumn("AaaAccount", "*"));
        query.addSelectColumn(Column.getColumn("AaaAuthorizedRole", "*"));
        query.addSelectColumn(Column.getColumn("AaaRole", "*"));

        query.addSortColumn(new SortColumn("AaaUser", "FIRST_NAME", true));

        return query;
    }
    
    /**
     * 
     * @param roleName
     * @return 
     */
    private static Map<Long,String[]> getMSPManagedUsersWithUserRole(String roleName) throws Exception {
        // The role-name query is handed to getMSPManagedUsers, so the result is empty when the
        // thread is already in the MSP organization.
        return getMSPManagedUsers(getUserQueryForGivenUserRole(roleName));
    }

    /**
     * This method returns MSP managed users details
     *
     * @return Map userDetails, key=userId, value=userName,firstName
     * @throws java.lang.Exception
     */
    public static Map<Long,String[]> getMSPManagedUsers() throws Exception {
        // A null feature-role array makes the callee use the plain user query, so every managed
        // user is returned without a feature-role filter.
        return getMSPManagedUsersContainingFeatureRole((String[]) null);
    }


    /**
     * Groups the users matched by the caller's query by role name. The map is prefilled with one
     * empty entry per default role in enum order, so those keys exist even when no user holds
     * them; roles outside the defaults are appended as they are met. Returns null on any
     * exception.
     */
    public static Map<String, Map<Long,String[]>> getUsersForNotification(SelectQuery queryImpl){

        try (SelectQueryUtil query = new SelectQueryUtil();) {

            Map<String, Map<Long,String[]>> all = new LinkedHashMap<>();

            for (RoleConstants.DefaultRoles defRole : RoleConstants.DefaultRoles.values()) {
                all.put(defRole.roleName, new LinkedHashMap<>());
            }

            // The caller's select list is replaced with the five tables' columns; AaaRole's NAME
            // is selected under the alias ROLE_NAME, which the role grouping reads.
            queryImpl = stripSelectColumnsAndAddGiven(queryImpl,Arrays.asList("AaaUser", "AaaLogin", "AaaAccount", "AaaAuthorizedRole", "AaaRole"));

            // Executed with true as the second argument, unlike getUsers, which passes none for
            // the local run.
            DataSet data = query.execute(queryImpl, true);
            if (data != null) {
                // The MSP organization suffix is requested, so managed users in the ID range get
                // their organization name appended.
                all = buildUserDetailsMapBasedOnRole(data,all,true);
            }

            return all;
        } catch(Exception e){
            LOG.log(Level.INFO, e.getMessage(), e);
            return null;
        }

    }

    /**
     * Returns the USER_ID values of the caller's query as strings. All select columns except
     * AaaLogin.USER_ID are removed, but joins and criteria stay. On an exception the ids read so
     * far are returned, possibly none.
     */
    public static ArrayList<String> getUserIdsForNotification(SelectQuery queryImpl){
        ArrayList<String> arrayList = new ArrayList<>();
        HashMap<String,List<String>> colmap = new HashMap<>();

        try (SelectQueryUtil query = new SelectQueryUtil();) {

            colmap.put("AaaLogin", Arrays.asList("USER_ID"));
            // Columns are matched by table alias, so the column is kept only when its alias is
            // exactly AaaLogin and its name is USER_ID.
            queryImpl = stripAllColumnsExceptGiven(queryImpl,colmap);

            DataSet data = query.execute(queryImpl, true);
            if (data != null) {
                while (data.next()) {
                    arrayList.add(data.getString("USER_ID"));
                }
            }
        } catch(Exception e){
            LOG.log(Level.INFO, e.getMessage(), e);

        }
        return arrayList;
    }


    /**
     * This method returns users details grouped by role
     *
     * @return Map, key=role name, value=Map with key=userId, value=userName,firstName
     *
     */
    public static Map<String,Map<Long,String[]>> getUsers(SelectQuery queryImpl)  {
        try (SelectQueryUtil query = new SelectQueryUtil();) {

            Map<String,Map<Long,String[]>> all = new LinkedHashMap<>();

            for (RoleConstants.DefaultRoles defRole : RoleConstants.DefaultRoles.values()) {
                all.put(defRole.roleName, new LinkedHashMap<>());
            }

           // The same query object is reused for both runs, so the select list set here also
           // shapes the second run.
           queryImpl = stripSelectColumnsAndAddGiven(queryImpl,Arrays.asList("AaaUser", "AaaLogin", "AaaAccount", "AaaAuthorizedRole", "AaaRole"));

            DataSet data = query.execute(queryImpl);
            if (data != null) {
                all = buildUserDetailsMapBasedOnRole(data,all,true);
            }

            // Add users for MSPorgs

            if (!MSPUtil.isMSPOrgInThread()) {
                queryImpl = stripSelectColumnsAndAddGiven(queryImpl,Arrays.asList("AaaUser", "AaaLogin", "AaaAccount", "AaaAuthorizedRole", "AaaRole"));

                // The MSP run reuses the caller's criteria unchanged and only switches the
                // organization context through the id argument.
                data = query.execute(queryImpl, MSPUtil.getMSPOrgId());

                //data is looped and inserted into allUsers for later use
                if (data != null) {
                    // The result is not reassigned because the callee fills and returns the same
                    // map object.
                    buildUserDetailsMapBasedOnRole(data,all,true);
                }
            }
            return all;
        } catch(Exception e){
            LOG.log(Level.INFO, e.getMessage(), e);
            return null;
        }
    }

    /**
     * This method returns all the users grouped by role.
     *
     * @return Map all users, key=rolename, value= Map within an entry with userId key and userdetailsas a String array (String[0] = username and String[1] = firstname)
     */
    public static Map<String, Map<Long,String[]>> getAllUsersByRole() throws Exception{
        // Includes users managed from the MSP organization by default.
        return getAllUsersByRole(true);
    }

    /**
     * This method returns all the users grouped by role.
     * @param isMSPAdminsToBeIncluded boolean
     * @return Map all users, key=rolename, value= Map within an entry with userId key and userdetailsas a String array (String[0] = username and String[1] = firstname)
     */
    public static Map<String, Map<Long,String[]>> getAllUsersByRole(boolean isMSPAdminsToBeIncluded) throws Exception{
        try (SelectQueryUtil query = new SelectQueryUtil();) {

            Map<String, Map<Long,String[]>> all = new LinkedHashMap<>();

            for (RoleConstants.DefaultRoles defRole : RoleConstants.DefaultRoles.values()) {
                all.put(defRole.roleName, new LinkedHashMap<>());
            }

            SelectQuery queryImpl = getUserQuery();
            // Only AaaLogin, AaaUser and AaaRole columns are needed, with AaaRole's NAME exposed
            // as ROLE_NAME for grouping.
            queryImpl = stripSelectColumnsAndAddGiven(queryImpl,Arrays.asList("AaaLogin", "AaaUser", "AaaRole"));

            DataSet data = query.execute(queryImpl);
            if (data != null) {
                all = buildUserDetailsMapBasedOnRole(data,all,false);
            }

            // Add users for MSPorgs

            if (isMSPAdminsToBeIncluded && !MSPUtil.isMSPOrgInThread()) {
                // A null result from the managed-users lookup, its failure value, leaves only the
                // local users.
                Map<String,Map<Long,String[]>> mspUsers=getMSPManagedUsersByRole();

                if (mspUsers != null) {
                    Map<Long,String[]> subMap ;
                        // Nested loops pair each local role key with the same MSP role key; MSP
                        // roles that have no key in the local map are not added.
                        for(Map.Entry<String,Map<Long,String[]>> oldList : all.entrySet()){

                             String roleName = oldList.getKey();

                                  for(Map.Entry<String,Map<Long,String[]>> mapList : mspUsers.entrySet()){
                                        String mspRoleNames = mapList.getKey();
                                        if(roleName.equals(mspRoleNames)){
                                             subMap = oldList.getValue();
                                            Map<Long,String[]> mspSubMap = mapList.getValue();
                                            for(Map.Entry<Long,String[]> mspSubList : mspSubMap.entrySet()) {
                                                Long userId = mspSubList.getKey();
                                                String[] names = mspSubList.getValue();
                                                // The containsKey check lets a local entry win over
                                                // the managed entry for the same user id.
                                                if(!subMap.containsKey(userId)){
                                                     subMap.put(userId, names);
                                                }
                                            }
                                        }
                                    }
                                }
                    }
                }
            return all;
        } catch(Exception e){
            LOG.log(Level.INFO, e.getMessage(), e);
            return null;
        }
    }

    /**
     * This method returns MSP managed all the users in detail with roles
     *
     * @return Map all users, key=rolename, value = Map within an entry with userId key and userdetails as a String array (String[0] = username and String[1] = firstname)
     */
    public static Map<String, Map<Long,String[]>> getMSPManagedUsersByRole() throws Exception{

        try (SelectQueryUtil query = new SelectQueryUtil();) {

            Map<String, Map<Long,String[]>> all = new LinkedHashMap<>();

            for (RoleConstants.DefaultRoles defRole : RoleConstants.DefaultRoles.values()) {
                all.put(defRole.roleName, new LinkedHashMap<>());
            }

            SelectQuery queryImpl = getUserQuery();
            queryImpl = getMSPManagedUsersQuery(queryImpl);
            queryImpl = stripSelectColumnsAndAddGiven(queryImpl,Arrays.asList("AaaLogin", "AaaUser", "AaaRole"));

            DataSet data = query.execute(queryImpl, MSPUtil.getMSPOrgId());
            // Unlike the other grouping callers, the result is used without a null check on the
            // data set.
            all = buildUserDetailsMapBasedOnRole(data,all,true);

            return all;
        } catch(Exception e){
            LOG.log(Level.INFO, e.getMessage(), e);
            return null;
        }
    }

    /**
     * This method returns the MSP admin users containing the given feature role name
     *
     * @param featureRoleNames String []
     * @return Map user details, key=userId, value= String array of user details (String[0] = username and String[1] = firstname)
     * @throws java.lang.Exception
     */
    public static Map<Long, String[]> getMSPAdminsContainingFeatureRoles(String[] featureRoleNames) throws Exception {
        // Any of the given feature roles qualifies, and no user-id filter is applied.
        return getMSPManagedUsersContainingFeatureRole(featureRoleNames, null);
    }

    /**
     * This method returns the MSP admin users containing the given feature role name
     *
     * @param featureRoleName String
     * @return Map user details, key=userId, value= String array of user details (String[0] = username and String[1] = firstname)
     * @throws java.lang.Exception
     */
    public static Map<Long, String[]> getMSPAdminsContainingFeatureRole(String featureRoleName) throws Exception {
        // Delegates with no user-id filter.
        return getMSPAdminsContainingFeatureRole(featureRoleName, null);
    }

    /**
     * This method returns the MSP admin users containing the given feature role name
     *
     * @param featureRoleName String
     * @param inGivenUserIds Long []
     * @return Map of user details, key=userId, value= String array of user details (String[0] = username and String[1] = firstname)
     * @throws java.lang.Exception
     */
    public static Map<Long, String[]> getMSPAdminsContainingFeatureRole(String featureRoleName, Long[] inGivenUserIds) throws Exception {
        // The single name is wrapped in an array, so matching uses the any-of feature-role query.
        return getMSPManagedUsersContainingFeatureRole(new String[]{featureRoleName}, inGivenUserIds);
    }

    /**
     * This method returns the MSP managed users containing the given feature role names
     *
     * @param featureRoleNames String Array
     * @return Map of user details, key=userId, value= String array of user details (String[0] = username and String[1] = firstname)
     * @throws java.lang.Exception
     */
    public static Map<Long, String[]> getMSPManagedUsersContainingFeatureRole(String[] featureRoleNames) throws Exception {
        // Delegates with no user-id filter.
        return getMSPManagedUsersContainingFeatureRole(featureRoleNames, null);
    }

    /**
     * This method returns the MSP managed users containing the given feature role names
     *
     * @param featureRoleNames String Array
     * @param inGivenUserIds Long []
     * @return Map of user details, key=userId, value= String array of user details (String[0] = username and String[1] = firstname)
     * @throws java.lang.Exception
     */
    public static Map<Long, String[]> getMSPManagedUsersContainingFeatureRole(String[] featureRoleNames, Long[] inGivenUserIds) throws Exception {
        // A null name array means no feature-role filter at all. A null or empty id array adds no
        // user filter; otherwise the id criteria is ANDed onto whatever criteria the query already
        // has.
        SelectQuery query = featureRoleNames == null ? getUserQuery() : getUserQueryForGivenFeatureRole(featureRoleNames);
        if (inGivenUserIds != null && inGivenUserIds.length > 0) {
            Criteria userIdCriteria = new Criteria(Column.getColumn("AaaLogin", "USER_ID"), inGivenUserIds, 8);
            query.setCriteria(query.getCriteria() != null ? query.getCriteria().and(userIdCriteria) : userIdCriteria);
        }
        return getMSPManagedUsers(query);
    }

    /**
     * Adds to the given query, and returns it, the criteria that limits users to those managed for
     * the thread's organization. The query is left unchanged when MSP is off or the thread is
     * already in the MSP organization.
     */
    private static SelectQuery getMSPManagedUsersQuery(SelectQuery query) throws Exception {
        if (MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread()) {
            Long orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
            Criteria mspCri = OrganizationUserUtil.getManagedMSPUsersSubQueryCriteria(orgId);
            query.setCriteria(query.getCriteria() != null ? query.getCriteria().and(mspCri) : mspCri);
        }
        return query;
    }

    /**
     * Returns an empty map when the thread is in the MSP organization. Otherwise it narrows the
     * query to managed users, keeps only AaaLogin and AaaUser columns, runs it under the MSP
     * organization id and builds the user map with the organization suffix. Exceptions propagate,
     * and the query utility is closed by try-with-resources.
     */
    private static Map<Long,String[]> getMSPManagedUsers (SelectQuery query) throws Exception {
        Map<Long,String[]> map = new LinkedHashMap<>();
        try (SelectQueryUtil queryUtil = new SelectQueryUtil();) {
            if (!MSPUtil.isMSPOrgInThread()) {
                query = getMSPManagedUsersQuery(query);
                query = stripSelectColumnsAndAddGiven(query,Arrays.asList("AaaLogin", "AaaUser"));
                DataSet data = queryUtil.execute(query, MSPUtil.getMSPOrgId());
                map = buildUserDetailsMap(data,map,true);
            }
            return map;
        }
    }

    /**
     * This method returns query for MSP managed users
     * @return SelectQuery
     */
    public static SelectQuery getMSPManagedUsersQuery() throws Exception {
        // Runs on a fresh getUserQuery, so the caller gets the full select list and the FIRST_NAME
        // sort.
        return getMSPManagedUsersQuery(getUserQuery());
    }

    /**
     * <p>This method is used to get User Query For Given FeatureRole</p>
     * @param featureRoleName String
     */
    public static SelectQuery getUserQueryForGivenFeatureRole(String featureRoleName) throws Exception {
        // Any-of matching for a single feature role name.
        return getUserQueryForGivenFeatureRole(new String[]{featureRoleName});
    }

    /**
     * <p>This method is used to get User Query For Given FeatureRoles</p>
     * @param featureRoleNames String Array
     */
    public static SelectQuery getUserQueryForGivenFeatureRole(String[] featureRoleNames) throws Exception {
        // Any-of matching: a user qualifies when their role implies at least one of the names.
        return getUserQueryForGivenFeatureRole(featureRoleNames,false);
    }

    /**
     * Builds a user query for users whose role implies the named feature roles. A subquery selects
     * AaaRole ROLE_ID by name; with mustContainAllRoles one NAME equality per name is ANDed into
     * it, otherwise NAME is matched against the whole array. The user query then joins AaaRole to
     * AaaImpliedRole and requires IMPLIEDROLE_ID to be among the subquery's ROLE_ID values.
     */
    public static SelectQuery getUserQueryForGivenFeatureRole(String[] featureRoleNames, boolean mustContainAllRoles) throws Exception {
        SelectQuery subQuery = new SelectQueryImpl(Table.getTable("AaaRole"));
        subQuery.addSelectColumn(Column.getColumn("AaaRole","ROLE_ID"));
        if(mustContainAllRoles){
            Criteria criteria=null;
            for(String featureRoleName :  featureRoleNames) {
                criteria = criteria == null ? new Criteria(Column.getColumn("AaaRole", "NAME"), featureRoleName, 0) :
                        criteria.and(new Criteria(Column.getColumn("AaaRole", "NAME"), featureRoleName, 0));
            }
            subQuery.setCriteria(criteria);
        }
        else
            subQuery.setCriteria(new Criteria(Column.getColumn("AaaRole","NAME"),featureRoleNames,8));

        SelectQuery query = getUserQuery();

        String[] confJoinCol11 = {"ROLE_ID"};
        String[] confJoinCol12 = {"ROLE_ID"};

        // Joining AaaImpliedRole can produce one row per implied role, so a user whose role
        // implies several named roles can appear more than once; the maps built from this query
        // are keyed by user id and keep one entry.
        query.addSelectColumn(new Column("AaaImpliedRole","*"));

        Join join = new Join("AaaRole","AaaImpliedRole",confJoinCol11,confJoinCol12,2);
        query.addJoin(join);

        Column col = new Column("AaaImpliedRole","IMPLIEDROLE_ID");

        Criteria crit = new Criteria(col,new DerivedColumn("ROLE_ID",subQuery),8);

        // getUserQuery sets no criteria, so here the implied-role criteria becomes the query's
        // whole criteria.
        Criteria presentcriteria = query.getCriteria();
        query.setCriteria((presentcriteria!=null) ? presentcriteria.and(crit) : crit);

        return query;
    }

    /**
     * Users whose AaaRole NAME equals the given role name exactly.
     */
    public static SelectQuery getUserQueryForGivenUserRole(String roleName) throws Exception{
        SelectQuery query = getUserQuery();
        Criteria crit = new Criteria(new Column("AaaRole","NAME"),roleName,0);

        Criteria presentcriteria = query.getCriteria();
        query.setCriteria((presentcriteria!=null) ? presentcriteria.and(crit) : crit);

        return query;

    }
    /**
     * <p>This method is used to get User Query For Given UserRoles</p>
     * @param roleName String Array
     */
    public static SelectQuery getUserQueryForGivenUserRoles(String[] roleName){
        // Users whose AaaRole NAME matches any entry of the given array.
        SelectQuery query = getUserQuery();             //Primary Query

        Criteria crit = new Criteria(new Column("AaaRole","NAME"),roleName,8);

        Criteria presentcriteria = query.getCriteria();
        query.setCriteria((presentcriteria!=null) ? presentcriteria.and(crit) : crit);

        return query;
    }

    /**
     * <p>This method returns Count of users containing the given features role.</p>
     * @param featureRoleName String
     * @return count of users
     * @throws java.lang.Exception
     */
    public static long getCountOfUsersContainingFeatureRole(String featureRoleName) throws Exception {
        // Counts with CLI users included and MSP-managed users left out.
        return getCountOfUsersContainingFeatureRole(featureRoleName, true,false);
    }

    /**
     * <p>This method returns Count of users containing the given features role.</p>
     * @param featureRoleName String
     * @return count of users
     * @throws java.lang.Exception
     */
    public static long getCountOfUsersContainingFeatureRole(String featureRoleName, boolean isCLIUserToBeIncluded,boolean isMSPAdminsToBeIncluded) throws Exception {
        // No extra criteria is applied to the count.
        return getCountOfUsersContainingFeatureRole(featureRoleName, isCLIUserToBeIncluded, isMSPAdminsToBeIncluded,(Criteria)null);
    }

    /**
     * <p>This method returns the users containing the given feature role</p>
     * @param featureRoleName String
     * @return LinkedHashMap<Long,String[]> userdata, userId = key, String[0] = username,String[1] = firstname
     */
    public static Map<Long,String[]> getUsersContainingFeatureRole(String featureRoleName){
        // CLI users are included and MSP-managed admins are not.
        return getUsersContainingFeatureRole(featureRoleName,false);
    }

    public static Map<Long,String[]> getUsersContainingFeatureRole(String featureRoleName, Long[] inTheGivenUserIds){
        // Limited to the given user ids; a null or empty array returns null instead of an empty
        // map.
        return getUsersContainingFeatureRole(featureRoleName,true,false,inTheGivenUserIds);
    }

    /**
     * <p>This method returns the users containing the given feature role</p>
     * @param featureRoleName String
     * @param isMSPAdminsTobeIncluded boolean
     * @return LinkedHashMap<Long,String[]> userdata, userId = key, String[0] = username,String[1] = firstname
     */
    public static Map<Long,String[]> getUsersContainingFeatureRole(String featureRoleName, boolean isMSPAdminsTobeIncluded) {
        return getUsersContainingFeatureRole(featureRoleName, true,isMSPAdminsTobeIncluded,(Criteria)null);
    }

    /**
     * <p>This method returns the users containing the given feature role</p>
     * @param featureRoleName String
     * @param isCLIUserToBeIncluded boolean
     * @param isMSPAdminsTobeIncluded boolean
     * @return LinkedHashMap<Long,String[]> userdata, userId = key, String[0] = username,String[1] = firstname
     */
    public static Map<Long,String[]> getUsersContainingFeatureRole(String featureRoleName, boolean isCLIUserToBeIncluded,boolean isMSPAdminsTobeIncluded) {
        return getUsersContainingFeatureRole(featureRoleName, isCLIUserToBeIncluded, isMSPAdminsTobeIncluded,(Criteria)null);
    }

  // Admin role filtration
    public static Map<Long,String[]> getUsersContainingFeatureRole(String featureRoleName, boolean isCLIUserToBeIncluded,boolean isMSPAdminsTobeIncluded,boolean isAdminRoleType){

    SelectQuery subQuery = new SelectQueryImpl(Table.getTable("Ptrx_Role"));
    subQuery.addSelectColumn(Column.getColumn("Ptrx_Role","AAAROLE_ROLEID"));
	subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Role","ROLETYPE"),isAdminRoleType?"0":"1",0));

    Column col = new Column("AaaRole","ROLE_ID");
    Criteria crit = new Criteria(col,new DerivedColumn("AAAROLE_ROLEID",subQuery),8);
	
    return getUsersContainingFeatureRole(featureRoleName, isCLIUserToBeIncluded,isMSPAdminsTobeIncluded,crit);
    }


    public static Map<Long,String[]> getUsersContainingFeatureRole(String featureRoleName, boolean isCLIUserToBeIncluded,boolean isMSPAdminsTobeIncluded,Long[] inTheGivenserIds){
        // Returns null rather than an empty map, so callers must check for null before reading the
        // result.
        if(inTheGivenserIds == null || inTheGivenserIds.length ==0){
            return null;
        }
        return getUsersContainingFeatureRole(featureRoleName,isCLIUserToBeIncluded,isMSPAdminsTobeIncluded,new Criteria(Column.getColumn("AaaLogin","USER_ID"),inTheGivenserIds,8));
    }
    private static Map<Long,String[]> getUsersContainingFeatureRole(String featureRoleName, boolean isCLIUsersToBeIncluded,boolean isMSPAdminsTobeIncluded, Criteria crit) {

        // The name is wrapped in an array and matched with any-of semantics.
        return getUsersContainingFeatureRoles(new String[]{featureRoleName},isCLIUsersToBeIncluded,isMSPAdminsTobeIncluded , crit);

    }

  public static Map<Long,String[]>  getUsersContainingFeatureRoles(String[] featureRoleNames, boolean mustContainAllRoles, Criteria criteria){
    // CLI users are included and MSP-managed admins are not.
    return getUsersContainingFeatureRoles(featureRoleNames,mustContainAllRoles,true,false,criteria);
  }

    private static Map<Long,String[]> getUsersContainingFeatureRoles(String[] featureRoleNames,boolean isCLIUsersToBeIncluded,boolean isMSPAdminsTobeIncluded, Criteria crit) {

        // Any-of feature-role matching.
        return  getUsersContainingFeatureRoles(featureRoleNames,false , isCLIUsersToBeIncluded,isMSPAdminsTobeIncluded,crit);

    }
    public static Map<Long, String[]> getAllUsersContainingFeatureRolesIncludeMsp(String[] featureRoleNames,
                                                                 boolean mustContainAllRoles, boolean adminonly) {
        // With adminonly the result is limited to the three default admin role names from
        // getAdminRolesCriteria; otherwise no role-name filter is added.
        return getAllUsersContainingFeatureRolesIncludeMsp(featureRoleNames,mustContainAllRoles,adminonly?getAdminRolesCriteria():null);
    }
    public static Map<Long, String[]> getAllUsersContainingFeatureRolesIncludeMsp(String[] featureRoleNames,
                                                                                  boolean mustContainAllRoles, Criteria criteria) {

      // CLI users are included.
      return getAllUsersContainingFeatureRolesIncludeMsp(featureRoleNames,mustContainAllRoles,true,criteria);
    }

    public static Map<Long, String[]> getAllUsersContainingFeatureRolesIncludeMsp(String[] featureRoleNames,
                                                                      boolean mustContainAllRoles, boolean isCLIUsersToBeIncluded, Criteria criteria) {

      // MSP-managed admins are always included through this entry point.
      return getUsersContainingFeatureRoles(featureRoleNames,mustContainAllRoles,isCLIUsersToBeIncluded,true,criteria);

  }
    /**
     * Main feature-role lookup. Extra criteria is ANDed onto the feature-role criteria. When CLI
     * users are excluded, Ptrx_CLIUser and Ptrx_UserDetails are joined and the row must have a
     * null Ptrx_CLIUser.USER_ID and WEBACCESSSTATUS 1. Every row must have a null or "ACTIVE"
     * Ptrx_UserStatus.STATUS. Disabled users are then dropped while building the map. Returns null
     * on any exception.
     */
    private static Map<Long,String[]> getUsersContainingFeatureRoles(String[] featureRoleNames,boolean mustContainAllRoles, boolean isCLIUsersToBeIncluded,boolean isMSPAdminsTobeIncluded, Criteria crit) {
        try (SelectQueryUtil selectQuery = new SelectQueryUtil();) {

            SelectQuery queryImpl = getUserQueryForGivenFeatureRole(featureRoleNames,mustContainAllRoles);
            Criteria criteria = queryImpl.getCriteria();

            if(crit != null){
                // getUserQueryForGivenFeatureRole always sets a criteria, so criteria is not null
                // when the extra criteria is ANDed here.
                criteria = criteria.and(crit);
            }

            if (!isCLIUsersToBeIncluded) {
                queryImpl.addJoin(new Join("AaaUser", "Ptrx_CLIUser",  new String[]{"USER_ID"}, new String[]{"USER_ID"}, 1));
                if (criteria != null) {
                    criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_CLIUser", "USER_ID"), null, 0));
                } else {
                    criteria = new Criteria(Column.getColumn("Ptrx_CLIUser", "USER_ID"), null, 0);
                }
                queryImpl.addJoin(new Join("AaaUser", "Ptrx_UserDetails",  new String[]{"USER_ID"}, new String[]{"USERID"}, 1));
                if (criteria != null) {
                    criteria = criteria.and(new Criteria(Column.getColumn("Ptrx_UserDetails", "WEBACCESSSTATUS"), Integer.valueOf(1), 0));
                } else {
                    criteria = new Criteria(Column.getColumn("Ptrx_UserDetails", "WEBACCESSSTATUS"), Integer.valueOf(1), 0);
                }
            }

            // A null status accepts users with no Ptrx_UserStatus row value, alongside those
            // marked "ACTIVE".
            Criteria userStatusCriteria = new Criteria(Column.getColumn("Ptrx_UserStatus", "STATUS"), null, 0).or(new Criteria(Column.getColumn("Ptrx_UserStatus", "STATUS"), "ACTIVE", 0));
            queryImpl.addJoin(new Join("AaaUser", "Ptrx_UserStatus", new String[]{"USER_ID"}, new String[]{"USERID"}, 1));
            if (criteria != null) {
                criteria = criteria.and(userStatusCriteria);
            } else {
                criteria = userStatusCriteria;
            }
            queryImpl.setCriteria(criteria);

            // Only AaaLogin and AaaUser columns are needed: USER_ID, the login NAME and the user's
            // name parts.
            queryImpl = stripSelectColumnsAndAddGiven(queryImpl,Arrays.asList("AaaLogin", "AaaUser"));

            Map<Long,String[]> map = new LinkedHashMap<>();

            DataSet data = selectQuery.execute(queryImpl);
            map = buildUserDetailsMap(data,map);

            // The MSP lookup uses only the feature-role names, so mustContainAllRoles, the extra
            // criteria and the CLI and status filters do not shape the merged users. putAll lets a
            // managed entry overwrite a local entry with the same id.
            if (isMSPAdminsTobeIncluded && !MSPUtil.isMSPOrgInThread()) {
                map.putAll(getMSPAdminsContainingFeatureRoles(featureRoleNames));
            }
            return map;
        } catch (Exception e) {
            LOG.log(Level.INFO, e.getMessage(), e);
            return null;
        }

    }



    /**
     * Replaces the query's select list in place and returns the same object. Each listed table is
     * added as table.*, except AaaRole, which contributes only ROLE_ID, NAME aliased as ROLE_NAME,
     * SERVICE_ID and DESCRIPTION. The alias keeps the role name apart from AaaLogin's NAME, which
     * the map builders read as the login name.
     */
    private static SelectQuery stripSelectColumnsAndAddGiven(SelectQuery queryImpl, List<String> tables) {

        for (Column selectCol : queryImpl.getSelectColumns()) {
            queryImpl.removeSelectColumn(selectCol);
        }

        for (String table : tables) {
            if(!"AaaRole".equals(table)) {
                queryImpl.addSelectColumn(Column.getColumn(table, "*"));
            }
            else {
                queryImpl.addSelectColumn(Column.getColumn(table, "ROLE_ID"));
                queryImpl.addSelectColumn(Column.getColumn(table, "NAME","ROLE_NAME"));
                queryImpl.addSelectColumn(Column.getColumn(table, "SERVICE_ID"));
                queryImpl.addSelectColumn(Column.getColumn(table, "DESCRIPTION"));
            }
        }

        return queryImpl;

    }

    /**
     * Removes every selected column except those whose table alias maps to a list that contains
     * the column name; joins, criteria and sort order are left unchanged. Mutates and returns the
     * same query.
     */
    private static SelectQuery stripAllColumnsExceptGiven(SelectQuery queryImpl, HashMap<String, List<String>> columns) {
        for (Column selectCol : queryImpl.getSelectColumns()) {
            List<String> column = columns.get(selectCol.getTableAlias());
            if (column != null &&  column.contains(selectCol.getColumnName())) {
                continue;
            }

            queryImpl.removeSelectColumn(selectCol);
        }
        return queryImpl;

    }


    private static Map<Long, String[]> buildUserDetailsMap(DataSet data, Map<Long,String[]> map) throws SQLException {
        // No organization suffix is added to names.
        return buildUserDetailsMap(data, map, false);
    }

    /**
     * Builds a userId to {login name, display name} map from the result rows, skipping disabled
     * users. The display name is MIDDLE_NAME plus a space and LAST_NAME when both are non-blank,
     * MIDDLE_NAME alone when LAST_NAME is blank, and the login name when MIDDLE_NAME is blank.
     * Example: "Ann" and "Lee" give "Ann Lee"; a blank MIDDLE_NAME with login "alee" gives "alee".
     */
    private static Map<Long, String[]> buildUserDetailsMap(DataSet data, Map<Long,String[]> map, boolean appendMSPString) throws SQLException {
        while (data.next()) {
            Long userID = data.getLong("USER_ID");
            String userName = data.getString("NAME");
            String firstName = data.getString("MIDDLE_NAME");
            String lastName = data.getString("LAST_NAME");
            firstName = firstName == null || "".equals(firstName.trim()) ? userName : lastName == null || "".equals(lastName.trim()) ? firstName : new StringBuilder(firstName).append(" ").append(lastName).toString();
            // The organization suffix applies only when requested, MSP is enabled, the thread is
            // outside the MSP organization and the user id is between 1 and ORG_UNIT_IDRANGE
            // inclusive. Example: id 5 with organization display name "Org" turns "Ann Lee" into
            // "Ann Lee (Org)".
            if (appendMSPString && MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread() && userID >= 1 && userID <= MSPConstants.ORG_UNIT_IDRANGE) {
                firstName = new StringBuilder(firstName).append(" (").append(OrganizationUtil.getOrgDisplayName(OrganizationUtil.getMSPOrgId())).append(")").toString();
            }
            // If the disabled check throws, the failure is logged and the user is kept in the map.
            boolean isDisabledUser = false;
            try {
                isDisabledUser = UserUtils.isDisabledUser(data.getLong("USER_ID"));
            } catch (Exception e) {
                LOG.log(Level.INFO,"Exception occurs while reading the status of the user : ",e.getMessage());
            }
            if (!isDisabledUser) {
                // A repeated user id overwrites the earlier value but keeps its first insertion
                // position in the LinkedHashMap.
                map.put(data.getLong("USER_ID"), new String[] {userName, firstName });
            }
        }
        return map;
    }

    private static Map<String, Map<Long, String[]>> buildUserDetailsMapBasedOnRole(DataSet data, Map<String, Map<Long, String[]>> map) throws SQLException {
        // No organization suffix is added to names.
        return buildUserDetailsMapBasedOnRole(data, map, false);
    }

    /**
     * Groups users into per-role maps keyed by the ROLE_NAME alias that
     * stripSelectColumnsAndAddGiven gives AaaRole's NAME. The other columns are read by lower-case
     * names, and the display name follows the same rule as buildUserDetailsMap. Unlike that
     * method, disabled users are not filtered out here. A role not yet in the map gets a new
     * LinkedHashMap appended after the prefilled keys.
     */
    private static Map<String, Map<Long, String[]>> buildUserDetailsMapBasedOnRole(DataSet data, Map<String, Map<Long, String[]>> map, boolean appendMSPString) throws SQLException {
        Map<Long, String[]> subMap = null;
        while (data.next()) {

            String role = data.getString("ROLE_NAME");
            Long userID = data.getLong("USER_ID".toLowerCase());
            String userName = data.getString("NAME".toLowerCase());
            String firstName = data.getString("MIDDLE_NAME".toLowerCase());
            String lastName = data.getString("LAST_NAME".toLowerCase());
            firstName = firstName == null || "".equals(firstName.trim()) ? userName : lastName == null || "".equals(lastName.trim()) ? firstName : new StringBuilder(firstName).append(" ").append(lastName).toString();
            if (appendMSPString && MSPUtil.isMSPEnabled && !MSPUtil.isMSPOrgInThread() && userID >= 1 && userID <= MSPConstants.ORG_UNIT_IDRANGE) {
                firstName = new StringBuilder(firstName).append(" (").append(OrganizationUtil.getOrgDisplayName(OrganizationUtil.getMSPOrgId())).append(")").toString();
            }
            subMap = map.get(role);
            if (subMap == null) {
                subMap = new LinkedHashMap<>();
            }
            subMap.put(data.getLong("USER_ID".toLowerCase()), new String[] {userName, firstName });
            map.put(role, subMap);
        }
        return map;
    }

    /**
     * Counts users whose role implies the feature role: first locally with the extra criteria and
     * the optional CLI filter, then, when MSP users are wanted and the thread is outside the MSP
     * organization, with a fresh query limited to managed users and counted through
     * getRowCountInMSP. The two counts are added. No user-status filter is applied here, and
     * exceptions are logged at FINEST and rethrown.
     */
    private static long getCountOfUsersContainingFeatureRole(String featureRoleName, boolean isCLIUserToBeIncluded, boolean isMSPAdminsTobeIncluded, Criteria crit) throws Exception {
        try {
            long rowCount_MSP = 0, rowCount = 0;
            SelectQuery queryImpl = getUserQueryForGivenFeatureRole(featureRoleName);
            Criteria criteria = queryImpl.getCriteria();

            if (crit != null) {
                criteria = criteria.and(crit);
            }
            // The criteria is stored on the query before the CLI block, because that block reads
            // it back from the query to extend it.
            queryImpl.setCriteria(criteria);

            /**
             * Check for the isCLIUserToBeIncluded. <br>If it is not to be
             * included, add criteria to exclude CLI Users.
             */
            if (!isCLIUserToBeIncluded) {
                queryImpl.addJoin(new Join("AaaUser", "Ptrx_CLIUser",  new String[]{"USER_ID"}, new String[]{"USER_ID"}, 1));
                Criteria criter = new Criteria(Column.getColumn("Ptrx_CLIUser", "USER_ID"), null, 0);
                criteria = queryImpl.getCriteria();
                queryImpl.setCriteria((criteria != null) ? criteria.and(criter) : criter);

                queryImpl.addJoin(new Join("AaaUser", "Ptrx_UserDetails",  new String[]{"USER_ID"}, new String[]{"USERID"}, 1));
                Criteria userDetailsCriteria = new Criteria(Column.getColumn("Ptrx_UserDetails", "WEBACCESSSTATUS"), Integer.valueOf(1), 0);
                criteria = queryImpl.getCriteria();
                queryImpl.setCriteria((criteria != null) ? criteria.and(userDetailsCriteria) : userDetailsCriteria);
            }
            //get count of local user list
            rowCount = PersistenceUtil.getRowCount(queryImpl);
            if (isMSPAdminsTobeIncluded && !MSPUtil.isMSPOrgInThread()) {
                // The MSP count starts from a new feature-role query so none of the local query's
                // joins and criteria leak into it before the same filters are added again.
                queryImpl = getMSPManagedUsersQuery(getUserQueryForGivenFeatureRole(featureRoleName));
                criteria = queryImpl.getCriteria();
                if (crit != null) {
                    criteria = criteria.and(crit);
                }
                queryImpl.setCriteria(criteria);
                /**
                 * Check for the isCLIUserToBeIncluded. <br>If it is not to be
                 * included, add criteria to exclude CLI Users.
                 */
                if (!isCLIUserToBeIncluded) {
                    queryImpl.addJoin(new Join("AaaUser", "Ptrx_CLIUser",  new String[]{"USER_ID"}, new String[]{"USER_ID"}, 1));
                    Criteria criter = new Criteria(Column.getColumn("Ptrx_CLIUser", "USER_ID"), null, 0);
                    criteria = queryImpl.getCriteria();
                    queryImpl.setCriteria((criteria != null) ? criteria.and(criter) : criter);

                    queryImpl.addJoin(new Join("AaaUser", "Ptrx_UserDetails", new String[]{"USER_ID"}, new String[]{"USERID"}, 1));
                    Criteria userDetailsCriteria = new Criteria(Column.getColumn("Ptrx_UserDetails", "WEBACCESSSTATUS"), Integer.valueOf(1), 0);
                    criteria = queryImpl.getCriteria();
                    queryImpl.setCriteria((criteria != null) ? criteria.and(userDetailsCriteria) : userDetailsCriteria);
                }
                // The MSP count goes through getRowCountInMSP rather than getRowCount.
                rowCount_MSP = PersistenceUtil.getRowCountInMSP(queryImpl);
            }
            return rowCount + rowCount_MSP;
        } catch (Exception e) {
            LOG.log(Level.FINEST, "Cannot compute getCountOfUsersContainingFeatureRole " + e.getMessage(), e);
            throw e;
        }
    }

    /**
     * This is to get all the users with the role name
     *
     */
    public static Map<Long,String[]> getUsersWithRole(String roleName) {
        // Users with exactly this role name, without MSP-managed users.
        return getUsersWithRole(roleName, false);
    }

    /**
     * Users whose role name is in the array, with disabled users dropped. When asked and outside
     * the MSP organization thread, managed users with the same role names are added, and they
     * overwrite local entries with the same id. Returns null on any exception.
     */
    public static Map<Long, String[]> getUsersWithRoles(String[] roleName, boolean isMSPAdminsTobeIncluded) {
        try (SelectQueryUtil query = new SelectQueryUtil();) {
            SelectQuery queryImpl = getUserQueryForGivenUserRoles(roleName);

            queryImpl = stripSelectColumnsAndAddGiven(queryImpl,Arrays.asList("AaaLogin", "AaaUser"));

            DataSet data = query.execute(queryImpl);
            Map<Long,String[]> map = new LinkedHashMap<>();
            map = buildUserDetailsMap(data,map);

            if (isMSPAdminsTobeIncluded && !MSPUtil.isMSPOrgInThread()) {
                map.putAll(getMSPManagedUsers(getUserQueryForGivenUserRoles(roleName)));
            }
            return map;
        } catch (Exception e) {
            LOG.log(Level.FINEST, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Same as the array form but for one exact role name, merging managed users through
     * getMSPManagedUsersWithUserRole. Returns null on any exception.
     */
    public static Map<Long,String[]> getUsersWithRole(String roleName, boolean isMSPAdminsTobeIncluded) {
        try (SelectQueryUtil query = new SelectQueryUtil();) {
            SelectQuery queryImpl = getUserQueryForGivenUserRole(roleName);

            queryImpl = stripSelectColumnsAndAddGiven(queryImpl,Arrays.asList("AaaLogin", "AaaUser"));

            DataSet data = query.execute(queryImpl);
            Map<Long,String[]> al = new LinkedHashMap<Long,String[]>();
            al = buildUserDetailsMap(data,al);

            if (isMSPAdminsTobeIncluded && !MSPUtil.isMSPOrgInThread()) {
                al.putAll(getMSPManagedUsersWithUserRole(roleName));
            }
            return al;
        } catch (Exception e) {
            LOG.log(Level.FINEST, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Users whose AaaRole ROLE_ID is among the given AAA role ids, disabled users dropped and no
     * MSP merge. Returns null on any exception.
     */
    public static Map<Long, String[]> getUsersWithRole(Long[] aaaRole_RoleIds) {
        try (SelectQueryUtil queryUtil = new SelectQueryUtil();) {
            Map<Long, String[]> al = new LinkedHashMap<>();
            SelectQuery query = getUserQuery();
            Criteria crit = new Criteria(new Column("AaaRole", "ROLE_ID"), aaaRole_RoleIds, 8);
            Criteria presentcriteria = query.getCriteria();
            query.setCriteria((presentcriteria != null) ? presentcriteria.and(crit) : crit);
            query = stripSelectColumnsAndAddGiven(query, Arrays.asList("AaaLogin", "AaaUser"));
            DataSet data = queryUtil.execute(query);
            return buildUserDetailsMap(data, al);
        } catch (Exception e) {
            LOG.log(Level.FINEST, e.getMessage(), e);
            return null;
        }
    }


    /**
     * This method is used to find whether a user has an admin type role or not
     *
     * @param userId
     */
    public static boolean isUserWithAdminTypeRole(Long userId) {

        try {

            // Ptrx_Role is joined to AaaRole through AAAROLE_ROLEID and then down the chain to
            // AaaLogin so the role type can be filtered by the login's USER_ID.
            SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("Ptrx_Role"));

            Join join0 = new Join("Ptrx_Role", "AaaRole", new String[]{"AAAROLE_ROLEID"}, new String[]{"ROLE_ID"}, 2);
            Join join1 = new Join("AaaRole", "AaaAuthorizedRole", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, 2);
            Join join2 = new Join("AaaAuthorizedRole", "AaaAccount", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, 2);
            Join join3 = new Join("AaaAccount", "AaaLogin", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2);
            Criteria crit = new Criteria(Column.getColumn("AaaLogin","USER_ID"), userId, 0);		

            sq.addJoin(join0);
            sq.addJoin(join1);
            sq.addJoin(join2);
            sq.addJoin(join3);
            sq.setCriteria(crit);
            sq.addSelectColumn(Column.getColumn("Ptrx_Role","ROLEID"));
            sq.addSelectColumn(Column.getColumn("Ptrx_Role","ROLETYPE"));

            DataObject roleDO = PersistenceHandler.getObjectsSkipMSPCriteria(sq);
            byte roleType = ((Integer)roleDO.getFirstValue("Ptrx_Role","ROLETYPE")).byteValue();

            return (roleType == Roles.Privilege.TECHNICIAN.privilegeValue);
        } catch (Exception e) {
            LOG.log(Level.INFO, e.getMessage());
        }
        return false;
    }

    /**
     * This method is used to find whether a user has the given user role or not
     *
     * @param userId
     */
    public static boolean isUserWithUserRole(Long userId, String roleName){

        try {

            SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("AaaRole"));

            Join join1 = new Join("AaaRole", "AaaAuthorizedRole", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, 2);
            Join join2 = new Join("AaaAuthorizedRole", "AaaAccount", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, 2);
            Join join3 = new Join("AaaAccount", "AaaLogin", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2);

            Criteria crit = new Criteria(Column.getColumn("AaaLogin","USER_ID"),userId, 0).and(new Criteria(Column.getColumn("AaaRole","NAME"),roleName,0));
            sq.addJoin(join1);
            sq.addJoin(join2);
            sq.addJoin(join3);
            sq.setCriteria(crit);

            sq.addSelectColumn(Column.getColumn("AaaRole","ROLE_ID"));
            sq.addSelectColumn(Column.getColumn("AaaRole","NAME"));

            DataObject roleDO = PersistenceHandler.getObjectsSkipMSPCriteria(sq);

            return roleDO.size("AaaRole")!=-1;
        } catch (Exception e) {
            LOG.log(Level.INFO, e.getMessage());

        }
        return false;
    }
    /**
     * Checks whether the user's role implies the named feature role: the user's AaaRole is joined
     * to AaaImpliedRole, and IMPLIEDROLE_ID must equal the ROLE_ID the subquery finds for that
     * name. A null or empty name returns false without a query, and any exception is logged and
     * yields false.
     */
    public static boolean isUserWithFeatureRole (Long userId,String featureRoleName){

        if(featureRoleName == null || featureRoleName.isEmpty()){
            return false;
        }
        try {

            SelectQuery aaaCrit = new SelectQueryImpl(Table.getTable("AaaRole"));
            aaaCrit.addSelectColumn(Column.getColumn("AaaRole","ROLE_ID"));
            aaaCrit.setCriteria(new Criteria(Column.getColumn("AaaRole","NAME"),featureRoleName,0));

            SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("AaaRole"));

            Join join1 = new Join("AaaRole", "AaaAuthorizedRole", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, 2);
            Join join2 = new Join("AaaAuthorizedRole", "AaaAccount", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, 2);
            Join join3 = new Join("AaaAccount", "AaaLogin", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2);

            Join join4 = new Join("AaaRole", "AaaImpliedRole", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, 2);

            Criteria crit = new Criteria(Column.getColumn("AaaLogin","USER_ID"),userId,0).
                    and(new Criteria(Column.getColumn("AaaImpliedRole","IMPLIEDROLE_ID"),
                            new DerivedColumn("ROLE_ID",aaaCrit),0));
            sq.addJoin(join1);
            sq.addJoin(join2);
            sq.addJoin(join3);
            sq.addJoin(join4);
            sq.setCriteria(crit);

            sq.addSelectColumn(Column.getColumn("AaaRole","ROLE_ID"));

            DataObject roleDO = PersistenceHandler.getObjectsSkipMSPCriteria(sq);

            return roleDO.size("AaaRole")!=-1;
        } catch (Exception e) {
            LOG.log(Level.INFO, e.getMessage());

        }
        return false;
    }

    /**
     * Returns the AaaRole ROLE_ID of the user's authorized role, read with the organization filter
     * skipped, or null when no AaaRole row comes back. If several rows come back, only the first
     * value is used.
     */
    public static Long getAAARoleIdOfUser(long userId) throws Exception {
        SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("AaaRole"));

        Join join1 = new Join("AaaRole", "AaaAuthorizedRole", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, 2);
        Join join2 = new Join("AaaAuthorizedRole", "AaaAccount", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, 2);
        Join join3 = new Join("AaaAccount", "AaaLogin", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2);

        Criteria crit = new Criteria(Column.getColumn("AaaLogin","USER_ID"),Long.valueOf(userId),0);

        sq.addJoin(join1);
        sq.addJoin(join2);
        sq.addJoin(join3);
        sq.setCriteria(crit);

        sq.addSelectColumn(Column.getColumn("AaaRole","ROLE_ID"));
        DataObject roleDO = PersistenceHandler.getObjectsSkipMSPCriteria(sq);
        return (roleDO.containsTable("AaaRole"))?(Long)roleDO.getFirstValue("AaaRole","ROLE_ID"):null;
    }

    public static List<String> getFeatureRolesOfUser(long userId) throws Exception {
        // The user's AAA role id is passed on as is, including null when the user has no role row.
        return PMPRoleUtil.getFeatureRolesOfRole(getAAARoleIdOfUser(userId));
    }

    /**
     * This method is used to find whether a user can be made DiSABLED status or not
     *
     * @param userIdUnderInspection user id to find the disable status
     * @return boolean true if we can disable the user, else false
     */
    public static boolean isUserViolatingSoloSuperAdminConstraint(Long userIdUnderInspection) {
        if (userIdUnderInspection == null) {
            return false;
        }
        try {
            if(!(AutoLogonHelperUtil.isSuperAdminSettingEnabled())) {
                return false;
            }
            SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_SuperAdmin"));
            query.addSelectColumn(Column.getColumn("Ptrx_SuperAdmin", "USERID"));
            Join webAccessJoin = new Join("Ptrx_SuperAdmin", "Ptrx_UserDetails", new String[]{"USERID"}, new String[]{"USERID"}, 1);
            query.addJoin(webAccessJoin);
            Criteria crit =  new Criteria(Column.getColumn("Ptrx_SuperAdmin", "ISSUPERADMIN"), Boolean.valueOf(true), 0)
                    .and(new Criteria(Column.getColumn("Ptrx_UserDetails", "WEBACCESSSTATUS"), Integer.valueOf(1), 0));
            query.setCriteria(crit);
            DataObject dobj = PersistenceHandler.persistence.get(query);
            if (!dobj.containsTable("Ptrx_SuperAdmin")) {
                return false;
            }
            Row rw = dobj.getRow("Ptrx_SuperAdmin", new Criteria(Column.getColumn("Ptrx_SuperAdmin", "USERID"), userIdUnderInspection, 0));
            if (rw == null) return false;
            return dobj.size("Ptrx_SuperAdmin") > 1;

        } catch (Exception e) {
            LOG.log(Level.INFO, e.getMessage());
            return true;
        }
    }

    public static String getUserRoleDisplayName(Long userId) throws Exception {
        // Returns the translated role name for the current language, or null.
        return getUserRole(userId,true);
    }

    public static String getUserRole(Long userId) throws Exception {
        // Returns the base role name, or null.
        return getUserRole(userId,false);
    }
    private static String getUserRole(Long userId,boolean returnDisplayName) throws Exception{
        Map.Entry<Long, String[]> returnData = getUserRoleProperties(userId);
        // Index 1 of the value is the translated name and index 0 the base name; a null entry
        // gives null.
        return returnData == null ? null : returnDisplayName ? returnData.getValue()[1] : returnData.getValue()[0];
    }

    /**
     * Finds the user's role together with its translation for the logged-in user's language; the
     * language is looked up with a null login name when no credential is available.
     * Ptrx_LanguageMapping is joined on AaaRole NAME equal to BASELANGUAGE and filtered by that
     * language. Returns an entry of AaaRole ROLE_ID to {BASELANGUAGE, TRANSLATEDLANGUAGE}, or null
     * when either table has no row. The query runs with the organization filter skipped.
     */
    public static Map.Entry<Long,String[]> getUserRoleProperties(Long userId) throws Exception{
        Map.Entry<Long,String[]> returnData=null;

        String loggedInUser=null;
        if(PasstrixliteUtil.isCredentialAvailable()){
            loggedInUser = PasstrixliteUtil.getLoginName();
        }
        String languageId = I18NUtil.getLanguageId(loggedInUser);
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("AaaRole"));
        Column column = new Column("AaaRole", "*");
        queryImpl.addSelectColumn(column);

        column = new Column("Ptrx_LanguageMapping", "*");
        queryImpl.addSelectColumn(column);

        Join join = null;

        join = new Join("AaaRole", "AaaAuthorizedRole", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, 2);
        queryImpl.addJoin(join);
        join = new Join("AaaAuthorizedRole", "AaaAccount", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, 2);
        queryImpl.addJoin(join);
        join = new Join("AaaAccount", "AaaLogin", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2);
        queryImpl.addJoin(join);

        join = new Join("AaaRole", "Ptrx_LanguageMapping", new String[]{"NAME"}, new String[]{"BASELANGUAGE"}, 2);
        queryImpl.addJoin(join);

        Criteria criteria = null;
        criteria = new Criteria(new Column("AaaLogin", "USER_ID"), userId, 0);
        criteria = criteria.and(new Criteria(new Column("Ptrx_LanguageMapping", "LANGUAGEID"), languageId, 0));
        queryImpl.setCriteria(criteria);



        DataObject obj = null;
        obj = PersistenceHandler.getObjectsSkipMSPCriteria(queryImpl);
        Iterator it = obj.getRows("Ptrx_LanguageMapping");
        Iterator it1 = obj.getRows("AaaRole");

        // The first row of each table is paired independently, which assumes a single role and a
        // single translation for the user.
        if (it.hasNext() && it1.hasNext()) {

            Row rw = (Row) it.next();
            Row rw1 = (Row) it1.next();

            returnData=new AbstractMap.SimpleEntry<Long,String[]>((Long) rw1.get("ROLE_ID"),new String[]{(String) rw.get("BASELANGUAGE"),(String) rw.get("TRANSLATEDLANGUAGE")});
        }
        return returnData;

    }

    /**
     * Reads rows shaped as role name, display name, count and returns them keyed by role name in
     * the order given by the query's sort. The initial capacity of 4 only sizes the map. Both the
     * query utility and the data set are closed by try-with-resources.
     */
    private static Map<String, Map.Entry<String, Long>> executeRoleBasedUserCountQuery(SelectQuery queryImpl) throws SQLException, QueryConstructionException {
        Map<String, Map.Entry<String, Long>> roleCount = new LinkedHashMap<>(4);
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
            DataSet dataSet = selectQueryUtil.execute(queryImpl);) {
            while (dataSet.next()) {
                roleCount.put(dataSet.getString(1),new AbstractMap.SimpleEntry<>(dataSet.getString(2),Long.valueOf(dataSet.getLong(3))));
            }
            return roleCount;
        }       
    }

    public static Map<String, Map.Entry<String, Long>> getNoOfUsersInEveryRole() throws SQLException, QueryConstructionException {
        return getNoOfUsersInEveryRole(false);
    }

    public static Map<String, Map.Entry<String, Long>> getNoOfLoggedInUsersInEveryRole() throws SQLException, QueryConstructionException {
        return getNoOfUsersInEveryRole(true);
    }

    /**
     * Counts users per role, grouped by role name and its translation in the current user's
     * language and sorted by count descending, with true passed as the sort flag. For logged-in
     * users only, AaaAccSession is joined and its ACCOUNT_ID is counted for sessions whose STATUS
     * is "ACTIVE", so the figure is the number of active session rows per role.
     */
    private static Map<String, Map.Entry<String, Long>> getNoOfUsersInEveryRole(boolean loggedInUsersOnly) throws SQLException, QueryConstructionException {

        SelectQuery queryImpl = getUserQueryWithoutSelectionList();
        Column count = null;

        Criteria userLanguageCriteria = new Criteria(new Column("Ptrx_LanguageMapping", "LANGUAGEID"), RoleTree.getCurrentUserLanguageId(), 0);

        if(loggedInUsersOnly){
            queryImpl.addJoin(new Join("AaaAccount", "AaaAccSession", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, 2));
            count = Column.getColumn("AaaAccSession", "ACCOUNT_ID").count();
            Criteria activeSessionCrit = new Criteria(Column.getColumn("AaaAccSession", "STATUS"), "ACTIVE", 0);
            userLanguageCriteria = userLanguageCriteria.and(activeSessionCrit);
        }else{
            // A "*" column aliased COUNT turned into count() counts every joined row per group.
            count = Column.getColumn(null,"*","COUNT").count();
        }
        Column col = Column.getColumn("AaaRole", "NAME");
        Column displayName = Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE");

        queryImpl.addSelectColumn(col);
        queryImpl.addSelectColumn(displayName);
        queryImpl.addSelectColumn(count);
        queryImpl.setGroupByClause(new GroupByClause(Arrays.asList(col,displayName)));
        queryImpl.addSortColumn(new SortColumn(count, false));
        // The language join is added after the select columns but before execution; the translated
        // name column it supplies is part of the grouping.
        queryImpl.addJoin(new Join("AaaRole", "Ptrx_LanguageMapping", new String[]{"NAME"}, new String[]{"BASELANGUAGE"}, 2));
        queryImpl.setCriteria(userLanguageCriteria);

        return executeRoleBasedUserCountQuery(queryImpl);
    }

    /**
     * Counts users whose AaaRole NAME equals the given name exactly. The role criteria replaces
     * the query's criteria, which getUserQuery leaves empty.
     */
    public static long getNoOfUsersWithRole(String userRoleName) throws SQLException, QueryConstructionException {

        SelectQuery queryImpl = getUserQuery();
        Criteria criteria = new Criteria(new Column("AaaRole", "NAME"), userRoleName, 0);
        queryImpl.setCriteria(criteria);

        return PersistenceUtil.getRowCount(queryImpl);
    }

    public static long getNoOfUsersWithSuperAdminPrivilege() throws SQLException, QueryConstructionException {
        return getNoOfUsersWithSuperAdminPrivilege(false);
    }
    public static long getNoOfLoggedInUsersWithSuperAdminPrivilege() throws SQLException, QueryConstructionException {
        return getNoOfUsersWithSuperAdminPrivilege(true);
    }
        
    /**
     * Counts accounts whose login has a Ptrx_SuperAdmin row with ISSUPERADMIN true; for logged-in
     * users only, the account must also have an AaaAccSession row with STATUS "ACTIVE".
     */
    private static long getNoOfUsersWithSuperAdminPrivilege(boolean loggedInUsersOnly) throws SQLException, QueryConstructionException {

        SelectQuery queryImpl = new SelectQueryImpl(Table.getTable("AaaAccount"));
        queryImpl.addJoin(new Join("AaaAccount", "AaaLogin", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 2));
        queryImpl.addJoin(new Join("AaaLogin", "Ptrx_SuperAdmin", new String[]{"USER_ID"}, new String[]{"USERID"}, 2));

        Criteria crit = new Criteria(new Column("Ptrx_SuperAdmin", "ISSUPERADMIN"), Boolean.valueOf(true), 0);
        
        if (loggedInUsersOnly)
        {
            queryImpl.addJoin(new Join("AaaAccount", "AaaAccSession", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, 2));
            Criteria activeSessionCrit = new Criteria(Column.getColumn("AaaAccSession", "STATUS"), "ACTIVE", 0);
            crit = crit.and(activeSessionCrit);
        }
        
        queryImpl.setCriteria(crit);

        return PersistenceUtil.getRowCount(queryImpl);
    }

    /**
     * This method is used to create a new data row in Ptrx_ImportedUsersMapping depending on the userName passed.
     * @param userName String
     * @param importId Long
     * @throws java.lang.Exception
     */
    public static void addImportedUserMapping(String userName,Long importId) throws Exception{

        // The login name is resolved to a user id, with true passed through, before the mapping is
        // written.
        addUpdateImportedUserMapping(PersistenceHandler.getUserId(userName,true),importId);
    }

    /**
     * This method creates new data entry if not, for the userId given else it updates the old one.
     * @param userId Long
     * @param importId Long
     * @throws java.lang.Exception
     */
    public static void addUpdateImportedUserMapping(Long userId,Long importId) throws Exception {
        Criteria criteria = new Criteria(new Column("Ptrx_ImportedUsersMapping", "USERID"), userId, 0);
        DataObject dataObject = PersistenceHandler.getObjects("Ptrx_ImportedUsersMapping", criteria);
        boolean updateImportedUsers = dataObject.containsTable("Ptrx_ImportedUsersMapping");
        Row row = updateImportedUsers ? dataObject.getFirstRow("Ptrx_ImportedUsersMapping") : new Row("Ptrx_ImportedUsersMapping");
        row.set("LASTSYNCTIME", new Timestamp(System.currentTimeMillis()));
        if (updateImportedUsers) {
            dataObject.updateRow(row);
        } else {
            row.set("USERID", userId);
            row.set("IMPORTTYPEID", importId);
            dataObject.addRow(row);
        }
        PersistenceHandler.persistence.update(dataObject);
    }
    
     /**
      * Assigns one role to many users and returns a message for the UI. The role id string is
      * parsed outside the try blocks, so a non-numeric value throws NumberFormatException to the
      * caller. A disabled role, or too few free admin seats, refuses the whole batch with an audit
      * entry. Each user is then updated through updateUserRoles, and the returned message reflects
      * the last user processed.
      */
     public static String changeRoles(String loginUser, String ipAddress, Long[] userIds, String roleIdStr, int serverPort) {

        Long ptrx_roleId=Long.parseLong(roleIdStr);
        String message="";
         try{
             String roleName = RoleUtil.getUserRoleName(ptrx_roleId);
            if (!RoleUtil.isRoleEnabled(ptrx_roleId)) {
                message = I18NUserUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden");
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.AddAccountAction.NA"),loginUser,ipAddress,AuditConstants.roleChangeFailed, I18NUtil.getMsg("java.AccessControlAction.Access_to_this_view_has_been_forbidden"));
                return message;
            }
            Long availableAdmins = (long) MSPUtil.getAvailableAdminCount();
            Long adminsInChangeList = (long) getAdminCount(userIds);
            // Only users not already holding an admin-type role need a new seat. Example: 5 users,
            // 2 already admins, 2 free seats gives 3 to check, and 2 < 3 refuses the batch. A null
            // userIds array fails at this length read and ends in the outer catch, which returns
            // the empty message.
            Long usersToCheck = userIds.length - adminsInChangeList;
            boolean isRoleAdminType = RoleUtil.isRoleAdminType(ptrx_roleId);
            if (isRoleAdminType &&  availableAdmins<usersToCheck){
                message = I18NUserUtil.getMsg("java.role.ChangeRoles.Not_enough_admins",availableAdmins); 
                PersistenceHandler.userAudit(I18NUserUtil.getMsg("java.AddAccountAction.NA"),loginUser,ipAddress,AuditConstants.roleChangeFailed, I18NUtil.getMsg("java.role.ChangeRoles.Not_enough_admins", new String[]{availableAdmins.toString()}));
                return message;
            }

            // This error message is returned unchanged when no user reaches updateUserRoles, such
            // as when every user fails the SDK or super-admin checks; skipped users get no audit
            // entry.
            message=I18NUserUtil.getMsg("java.AddAccountAction.Error_in_adding_account");
            JSONObject updateJSON = new JSONObject();
            try{
                if (userIds != null && userIds.length>0) {
                    for (Long userId : userIds) {
                       boolean isRoleChangeAllowed = canRoleBeUpdatedInBulk(userId,roleName,isRoleAdminType);
                        if(isRoleChangeAllowed && AutoLogonHelperUtil.isSuperAdminDeletionAllowed(userId)){
                            updateJSON=updateUserRoles(userId,ptrx_roleId, ipAddress,serverPort);

                            // Every return path of updateUserRoles sets RESULT, so the cast reads
                            // a Boolean.
                            boolean isUpdated=(Boolean)updateJSON.get("RESULT");

                            if(!isUpdated) {
                                PersistenceHandler.userAudit(PersistenceHandler.getUserName(userId), loginUser, ipAddress, AuditConstants.roleChangeFailed, I18NUtil.getMsg("java.ChangeRoles.Error_in_assigning_roles"));
                                String messageFromItem=(String)updateJSON.get("MESSAGE");
                                message=messageFromItem;
                            }
                            else {
                                message = I18NUserUtil.getMsg("java.ChangeRoles.Roles_successfully_assigned");
                                // After a successful change the authorized-admin check and the
                                // user's role-based push notifications are updated for the new
                                // role.
                                UserUtils.authorizedAdminRemoveCheck(userId, ptrx_roleId);
                                PushNotificationUtil.updateAccessibleNotificationsByRole(userId.longValue(),false);
                }
                    }
                    }
                }
                else {
                    message=I18NUserUtil.getMsg("java.ChangeRoles.Error_in_assigning_roles");
                }
            }catch(Exception ex) {
                ex.printStackTrace();
                message=I18NUserUtil.getMsg("java.ChangeRoles.Error_in_assigning_roles");
            }
                
            } catch (Exception ex) { 
                ex.printStackTrace();
            }
        return message;


    }

    /**
     * Refuses an admin-type target when the user's SDK client count, from Ptrx_SdkPolicies,
     * exceeds the system property sdk.admin.applicationcount, default "3". Example: 4 clients
     * against the default limit 3 gives false. Non-admin targets are allowed whatever the client
     * count, and roleName is not consulted.
     */
    public static boolean canRoleBeUpdatedInBulk(Long userId, String roleName, boolean isRoleAdminType)throws Exception{
        boolean isRoleChangeAllowed = true;
        org.json.JSONObject clientDetails = SDKUtil.getClientCount(new Criteria(Column.getColumn("Ptrx_SdkPolicies", "USER_ID"), userId, 0));
        Long sdkApplicationCountForAdminTypeRole =Long.valueOf(PasstrixliteUtil.getSystemProperty("sdk.admin.applicationcount", "3"));
        if(isRoleAdminType && clientDetails.getInt("clientCount") > sdkApplicationCountForAdminTypeRole ){
          isRoleChangeAllowed = false;
        }
        return isRoleChangeAllowed;
    }

    /**
     * This method returns the RAM user count
     * @return userCount
     * @throws java.lang.Exception
     */
    public static int getRAMUserCount() throws Exception {
        // Counts AaaUser rows with the same USER_ID-against-zero criteria as
        // getAllUsersCountSkipMSPCriteria, but through PersistenceHandler.getRowCount and without
        // the organization-filter bypass.
        int userCount = 0;
        Criteria userCountCri = new Criteria(new Column("AaaUser", "USER_ID"), Integer.valueOf(0), 5);
        userCount = PersistenceHandler.getRowCount("AaaUser", userCountCri, "USER_ID");
        return userCount;
    }
    


    /**
     * Maps each user id to its AaaLogin LOGIN_ID, read with the organization filter skipped.
     * Returns null for a null or empty list and when no login rows are found. If a user has
     * several login rows, the last one read wins.
     */
    public static HashMap<Long,Long> getLoginIdforUserId(List<Long> userids ) throws Exception{
        if(userids == null || userids.isEmpty()){
            return null;
        }
        HashMap<Long,Long> loginIds =new HashMap<Long,Long>();
        Criteria crt  = new Criteria(new Column("AaaLogin","USER_ID"),userids.toArray(),8);
        DataObject dobj = PersistenceHandler.getObjectsSkipMSPCriteria("AaaLogin", crt);
        if(dobj == null || dobj.isEmpty()){
            return null;
        }

        Iterator<Row> itr = dobj.getRows("AaaLogin");
        while (itr.hasNext()){
            Row loginIdRow = itr.next();
            Long loginId =  (Long) loginIdRow.get("LOGIN_ID");
            Long userId =  (Long) loginIdRow.get("USER_ID");
            loginIds.put(userId,loginId);
        }

        return loginIds;
    }

    /**
     * Keys the result by login name (index 0 of each value) and looks up each user's email one at
     * a time; two users with the same name leave the later email. Exceptions are rethrown
     * unchanged.
     */
    public static HashMap<String, String> getUserEmailMapFromUserIdUserName(Map<Long, String[]> users) throws Exception {
        HashMap<String, String> userEmailMap = new HashMap<String, String>();
        try {
            for (Map.Entry<Long, String[]> entry : users.entrySet()) {
                String userName = entry.getValue()[0];
                Long userID = entry.getKey();
                String emailId = PersistenceHandler.getEmail(userID);
                userEmailMap.put(userName, emailId);
            }
            return userEmailMap;
        }catch(Exception e){
            throw e;
        }
    }
     
    /**
     * Select columns are aliased as TableAlias.ColumnName.
     */
     public static SelectQuery fetchAllUsersListQueryForAPI(String langId) throws QueryConstructionException {
        SelectQuery query = getUserQueryWithoutSelectionList();
        
        query.addJoin(new Join("AaaUser", "Ptrx_UserDetails", new String[]{"USER_ID"}, new String[]{"USERID"}, 2));
        query.addJoin(new Join("AaaUser", "Ptrx_UserAdditionalFields", new String[]{"USER_ID"}, new String[]{"USERID"}, 1));
        query.addJoin(new Join("AaaUser", "Ptrx_CLIUser", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 1));
        query.addJoin(new Join("AaaUser", "Ptrx_ApiAuthKey", new String[]{"USER_ID"}, new String[]{"USERID"}, 1));
        query.addJoin(new Join("AaaUser", "AaaUserContactInfo", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 2));
        query.addJoin(new Join("AaaUserContactInfo", "AaaContactInfo", new String[]{"CONTACTINFO_ID"}, new String[]{"CONTACTINFO_ID"}, 2));
        query.addJoin(new Join("AaaUser", "AaaUserTwoFactorDetails", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 2));
        query.addJoin(new Join("AaaUser", "Ptrx_UsersMobileAccessDetails", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 1));
        query.addJoin(new Join("AaaUser", "Ptrx_UsersAddonAccessDetails", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 1));
        // Ptrx_LanguageMapping is joined on AaaRole NAME equal to BASELANGUAGE so each row carries
        // the role's translated name; the langId criteria keeps the translation for one language.
        query.addJoin(new Join("AaaRole", "Ptrx_LanguageMapping", new String[]{"NAME"}, new String[]{"BASELANGUAGE"}, 2));
        query.addJoin(new Join("AaaUser", "Ptrx_SuperAdmin", new String[]{"USER_ID"}, new String[]{"USERID"}, 1));
        query.addJoin(new Join("AaaUser", "Ptrx_UserStatus", new String[]{"USER_ID"}, new String[]{"USERID"}, 1));
        
        query.addSelectColumn(Column.getColumn("AaaAccount","ACCOUNT_ID","AAAACCOUNT.ACCOUNT_ID"));
        query.addSelectColumn(Column.getColumn("AaaAccount","LOGIN_ID","AAAACCOUNT.LOGIN_ID"));
        query.addSelectColumn(Column.getColumn("AaaLogin","LOGIN_ID","AAALOGIN.LOGIN_ID"));
        query.addSelectColumn(Column.getColumn("AaaLogin","USER_ID","AAALOGIN.USER_ID"));
        query.addSelectColumn(Column.getColumn("AaaLogin","NAME","AAALOGIN.NAME"));
        query.addSelectColumn(Column.getColumn("AaaUserContactInfo","USER_ID","AAAUSERCONTACTINFO.USER_ID"));
        query.addSelectColumn(Column.getColumn("AaaUserContactInfo","CONTACTINFO_ID","AAAUSERCONTACTINFO.CONTACTINFO_ID"));
        query.addSelectColumn(Column.getColumn("AaaContactInfo","CONTACTINFO_ID","AAACONTACTINFO.CONTACTINFO_ID"));
        query.addSelectColumn(Column.getColumn("AaaContactInfo","EMAILID","AAACONTACTINFO.EMAILID"));
        query.addSelectColumn(Column.getColumn("Ptrx_UserDetails","USERID","PTRX_USERDETAILS.USERID"));
        query.addSelectColumn(Column.getColumn("Ptrx_UserDetails","DEPT","PTRX_USERDETAILS.DEPT"));
        query.addSelectColumn(Column.getColumn("Ptrx_UserDetails","LOCATION","PTRX_USERDETAILS.LOCATION"));
        query.addSelectColumn(Column.getColumn("Ptrx_UserDetails","ISIMPORTEDUSER","PTRX_USERDETAILS.ISIMPORTEDUSER"));
        query.addSelectColumn(Column.getColumn("Ptrx_UserDetails","WEBACCESSSTATUS","PTRX_USERDETAILS.WEBACCESSSTATUS"));
        
        query.addSelectColumn(Column.getColumn("AaaUser", "USER_ID","AAAUSER.USER_ID"));
        query.addSelectColumn(Column.getColumn("AaaUser", "CREATEDTIME","AAAUSER.CREATEDTIME"));
        query.addSelectColumn(Column.getColumn("AaaUser", "MIDDLE_NAME","AAAUSER.MIDDLE_NAME"));
        query.addSelectColumn(Column.getColumn("AaaUser", "LAST_NAME","AAAUSER.LAST_NAME"));
        query.addSelectColumn(Column.getColumn("Ptrx_CLIUser", "*"));
        query.addSelectColumn(Column.getColumn("Ptrx_ApiAuthKey", "USERID","PTRX_APIAUTHKEY.USERID"));
        query.addSelectColumn(Column.getColumn("Ptrx_ApiAuthKey", "SCOPE","PTRX_APIAUTHKEY.SCOPE"));
        query.addSelectColumn(Column.getColumn("Ptrx_ApiAuthKey", "ADMINRESTAPISTATUS","PTRX_APIAUTHKEY.ADMINRESTAPISTATUS"));
        query.addSelectColumn(Column.getColumn("Ptrx_ApiAuthKey", "VALIDITY","PTRX_APIAUTHKEY.VALIDITY"));
        query.addSelectColumn(Column.getColumn("Ptrx_ApiAuthKey", "TOKENVALIDITYDAYS","PTRX_APIAUTHKEY.TOKENVALIDITYDAYS"));
        query.addSelectColumn(Column.getColumn("Ptrx_ApiAuthKey", "ISHOSTCHECKENABLED","PTRX_APIAUTHKEY.ISHOSTCHECKENABLED"));
        query.addSelectColumn(Column.getColumn("Ptrx_ApiAuthKey", "DNSNAME","PTRX_APIAUTHKEY.DNSNAME"));
        query.addSelectColumn(Column.getColumn("AaaAuthorizedRole","ACCOUNT_ID","AAAAUTHORIZEDROLE.ACCOUNT_ID"));
        query.addSelectColumn(Column.getColumn("AaaAuthorizedRole","ROLE_ID","AAAAUTHORIZEDROLE.ROLE_ID"));
        query.addSelectColumn(Column.getColumn("AaaRole", "ROLE_ID","AAAROLE.ROLE_ID"));
        query.addSelectColumn(Column.getColumn("AaaRole", "NAME","AAAROLE.NAME"));
        query.addSelectColumn(Column.getColumn("AaaUserTwoFactorDetails", "USER_ID","AAAUSERTWOFACTORDETAILS.USER_ID"));
        query.addSelectColumn(Column.getColumn("AaaUserTwoFactorDetails", "ENABLED","AAAUSERTWOFACTORDETAILS.ENABLED,"));
        query.addSelectColumn(Column.getColumn("Ptrx_UsersMobileAccessDetails", "ENABLED","PTRX_USERSMOBILEACCESSDETAILS.ENABLED"));
        query.addSelectColumn(Column.getColumn("Ptrx_UsersMobileAccessDetails", "USER_ID","PTRX_USERSMOBILEACCESSDETAILS.USER_ID"));
        query.addSelectColumn(Column.getColumn("Ptrx_UsersAddonAccessDetails", "ENABLED","PTRX_USERSADDONACCESSDETAILS.ENABLED"));
        query.addSelectColumn(Column.getColumn("Ptrx_UsersAddonAccessDetails", "USER_ID","PTRX_USERSADDONACCESSDETAILS.USER_ID"));
        query.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"));
        query.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "BASELANGUAGE"));
        query.addSelectColumn(Column.getColumn("Ptrx_LanguageMapping", "TRANSLATEDLANGUAGE"));
        query.addSelectColumn(Column.getColumn("Ptrx_SuperAdmin", "USERID","PTRX_SUPERADMIN.USERID"));
        query.addSelectColumn(Column.getColumn("Ptrx_SuperAdmin", "ISSUPERADMIN"));
        query.addSelectColumn(Column.getColumn("Ptrx_UserStatus", "USERID","PTRX_USERSTATUS.USERID"));
        query.addSelectColumn(Column.getColumn("Ptrx_UserStatus", "STATUS"));
        
        query.addSelectColumn(Column.getColumn("Ptrx_UserAdditionalFields", "USERID","PTRX_USERADDITIONALFIELDS.USERID"));
        // All 21 user additional-field slots (9 text, 4 long, 4 date, 4 file) are selected without
        // aliases.
        for(String slotColumn:new String[]{"COLUMN_CHAR1", "COLUMN_CHAR2", "COLUMN_CHAR3", "COLUMN_CHAR4", "COLUMN_CHAR5", "COLUMN_CHAR6", "COLUMN_CHAR7", "COLUMN_CHAR8", "COLUMN_CHAR9", "COLUMN_LONG1", "COLUMN_LONG2", "COLUMN_LONG3", "COLUMN_LONG4", "COLUMN_DATE1", "COLUMN_DATE2", "COLUMN_DATE3", "COLUMN_DATE4", "COLUMN_FILE1", "COLUMN_FILE2", "COLUMN_FILE3", "COLUMN_FILE4"}){
            query.addSelectColumn(Column.getColumn("Ptrx_UserAdditionalFields", slotColumn));
        }
        // In MSP mode each user's organization mapping is joined to the organization details so
        // the API can report the organization login URL.
        if (MSPUtil.isMSPEnabled) {
        query.addJoin(new Join("AaaUser", "Ptrx_UserOrgnMapping", new String[]{"USER_ID"}, new String[]{"USERID"}, 2));
        query.addJoin(new Join("Ptrx_UserOrgnMapping", "Ptrx_OrganizationDetails", new String[]{"ORGANIZATIONID"}, new String[]{"ORGANIZATIONID"}, 2));
        
        query.addSelectColumn(Column.getColumn("Ptrx_UserOrgnMapping", "USERID","PTRX_USERORGNMAPPING.USERID"));
        query.addSelectColumn(Column.getColumn("Ptrx_UserOrgnMapping", "ORGANIZATIONID","PTRX_USERORGNMAPPING.ORGANIZATIONID"));
        query.addSelectColumn(Column.getColumn("Ptrx_OrganizationDetails", "ORGANIZATIONID","PTRX_ORGANIZATIONDETAILS.ORGANIZATIONID"));
        query.addSelectColumn(Column.getColumn("Ptrx_OrganizationDetails", "LOGINURL","PTRX_ORGANIZATIONDETAILS.LOGINURL"));
        }
        if (FeatureEditionMapper.isPAM()) {
           query.addJoin(new Join("AaaUser", "Ptrx_UserTrustScore", new String[]{"USER_ID"}, new String[]{"User_ID"}, 1));  
        
           query.addSelectColumn(Column.getColumn("Ptrx_UserTrustScore", "User_ID","PTRX_USERTRUSTSCORE.USER_ID")); 
           query.addSelectColumn(Column.getColumn("Ptrx_UserTrustScore", "UserScore_ID")); 
           query.addSelectColumn(Column.getColumn("Ptrx_UserTrustScore", "Score")); 
        }
        
        // The thread's organization id feeds both the id-range criteria and the managed-users
        // criteria.
        Long orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
        Criteria languageCriteria = new Criteria(Column.getColumn("Ptrx_LanguageMapping", "LANGUAGEID"), langId, 0);
        Long[] idRange = MSPUtil.getIdRangeForOrg(orgId);
            Criteria idRangeCriteria = new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), idRange, 14);
            Criteria mspUsersInOrgCriteria = OrganizationUserUtil.getManagedMSPUsersSubQueryCriteria(orgId);
            // The OR of managed users and the id range is evaluated first and then ANDed with the
            // language criteria.
            query.setCriteria(mspUsersInOrgCriteria.or(idRangeCriteria).and(languageCriteria));
        return query;
    }
    
    /** 
    * Returns username and email based on given userIds
    * 
    * @param userIds
    * @return Map<Long,String[]> userDetailMap
    * @exception DataAccessException
    * 
    */    
    public static Map<Long,String[]> getUsernameEmailMap(Set<Long> userIds) throws DataAccessException{
        
        Map<Long,String[]> userDetailMap = new LinkedHashMap<>();
        SelectQueryImpl selectQry = getUsernameAndEmailSelectQuery(userIds);
        DataObject dobj = PersistenceHandler.persistence.get(selectQry);
        Iterator<Row> itr = dobj.getRows("AaaLogin");
        Row rowusrNameObj = null , rowMappingObj = null , rowEmailObj = null;
        while(itr.hasNext()){
            rowusrNameObj = itr.next();
            String userName = rowusrNameObj.getString("NAME");
            Long userId = rowusrNameObj.getLong("USER_ID");

            rowMappingObj = dobj.getRow("AaaUserContactInfo", rowusrNameObj);
            rowEmailObj = dobj.getRow("AaaContactInfo", rowMappingObj);
            
            String email = rowEmailObj.getString("EMAILID");
            
            userDetailMap.put(userId, new String[] {userName ,email});
        }
        
        return userDetailMap;
    }
    
    /** 
    * creates SelectQuery to get username and email 
    * 
    * @param userIds
    * @return SelectQuery
    * 
    */    
    private static SelectQueryImpl getUsernameAndEmailSelectQuery(Set<Long> userIds) {
        // Selects only the key and name columns needed to walk from AaaLogin to AaaContactInfo,
        // filtered by AaaUser USER_ID against the given set.
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("AaaUser"));
        queryImpl.addSelectColumn(new Column("AaaUser", "USER_ID"));
        queryImpl.addSelectColumn(new Column("AaaLogin", "USER_ID"));
        queryImpl.addSelectColumn(new Column("AaaLogin", "LOGIN_ID"));
        queryImpl.addSelectColumn(new Column("AaaLogin", "NAME"));
        queryImpl.addSelectColumn(new Column("AaaUserContactInfo", "USER_ID"));
        queryImpl.addSelectColumn(new Column("AaaUserContactInfo", "CONTACTINFO_ID"));
        queryImpl.addSelectColumn(new Column("AaaContactInfo", "CONTACTINFO_ID"));
        queryImpl.addSelectColumn(new Column("AaaContactInfo", "EMAILID"));
        
        queryImpl.addJoin(new Join("AaaUser", "AaaLogin", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 2));
        queryImpl.addJoin(new Join("AaaUser", "AaaUserContactInfo", new String[]{"USER_ID"}, new String[]{"USER_ID"}, 2));
        queryImpl.addJoin(new Join("AaaUserContactInfo", "AaaContactInfo", new String[]{"CONTACTINFO_ID"}, new String[]{"CONTACTINFO_ID"}, 2));
        
        queryImpl.setCriteria(new Criteria(new Column("AaaUser", "USER_ID"), userIds.toArray(),8));
        
        return queryImpl;
    }

    /**
     * Reports which of the given ids have no AaaLogin row, matching them against LOGIN_ID and
     * reading with the organization filter skipped. In MSP mode rows are also limited to users
     * managed for the thread's organization or inside its id range. status stays true when the row
     * count equals the array length; otherwise failedUsers lists the ids with no row. Example: ids
     * 10, 11, 12 with rows for 10 and 12 gives status false and failedUsers [11]. An empty array
     * gives status true without a query.
     */
    public static org.json.JSONObject checkUsersExistInOrg(Long[] userIds) throws Exception{

        org.json.JSONObject result = new org.json.JSONObject();
        result.put("status",true);

        if(userIds.length>0){
            SelectQuery query = new SelectQueryImpl(Table.getTable("AaaUser"));
            query.addJoin(new Join("AaaUser", "AaaLogin", new String[]{"USER_ID"}, new String[]{"USER_ID"},2));
            query.addSelectColumn(Column.getColumn("AaaUser","*"));
            query.addSelectColumn(Column.getColumn("AaaLogin","*"));
            Criteria userCheck = new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"),userIds,8);

            Long orgId = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
            if (MSPUtil.isMSPEnabled) {
                Long[] idRange = MSPUtil.getIdRangeForOrg(orgId);
                Criteria idRangeCriteria = new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), idRange,
                        14);
                Criteria mspUsersInOrgCriteria = OrganizationUserUtil.getManagedMSPUsersSubQueryCriteria(orgId);
                userCheck = mspUsersInOrgCriteria.or(idRangeCriteria).and(userCheck);
            }

            query.setCriteria(userCheck);
            DataObject userObj = PersistenceHandler.getObjectsSkipMSPCriteria(query);
            if(userObj.size("AaaLogin")!=userIds.length){
                result.put("status",false);
                ArrayList<Long> failedUsers = new ArrayList<>();
                for(Long userId : userIds){
                    Criteria userCriteria = new Criteria(Column.getColumn("AaaLogin","LOGIN_ID"),userId,0);
                    Row userRow = userObj.getRow("AaaLogin",userCriteria);
                    if(userRow==null){
                        failedUsers.add(userId);
                    }
                }
                result.put("failedUsers",failedUsers);
            }
        }
        return result;
    }

    /**
     * Matches AaaRole NAME equal to the default administrator, password_administrator or
     * privileged_administrator role name.
     */
    public static Criteria getAdminRolesCriteria(){
        Column roleColumn = new Column("AaaRole", "NAME");
        Criteria criteria=new Criteria(roleColumn,RoleConstants.DefaultRoles.administrator().roleName,0);
        for (String role : Arrays.asList(RoleConstants.DefaultRoles.password_administrator().roleName,
                RoleConstants.DefaultRoles.privileged_administrator().roleName)) {
            criteria = criteria.or(new Criteria(roleColumn,role,0));
        }
       return criteria;
     }
    /**
     * Lists USER_ID values for logins whose authorized AAA role maps to the Ptrx_Role with the
     * given ROLEID. Returns an empty list when no login matches.
     */
    public static List<Long> getUsersInRoleId(long roleId) throws Exception{
        List<Long> userIds = new ArrayList<>();
        SelectQuery select = new SelectQueryImpl(Table.getTable("AaaLogin"));
        select.addSelectColumn(Column.getColumn("AaaLogin","USER_ID"));
        select.addSelectColumn(Column.getColumn("AaaLogin","LOGIN_ID"));

        select.addSelectColumn(Column.getColumn("AaaAccount","ACCOUNT_ID"));
        select.addSelectColumn(Column.getColumn("AaaAccount","LOGIN_ID"));

        select.addSelectColumn(Column.getColumn("AaaAuthorizedRole", "*"));

        select.addSelectColumn(Column.getColumn("Ptrx_Role","AAAROLE_ROLEID"));
        select.addSelectColumn(Column.getColumn("Ptrx_Role","ROLEID"));

        select.addJoin(new Join("AaaLogin","AaaAccount",new String[]{"LOGIN_ID"},new String[]{"LOGIN_ID"},2));
        select.addJoin(new Join("AaaAccount","AaaAuthorizedRole",new String[]{"ACCOUNT_ID"},new String[]{"ACCOUNT_ID"},2));
        select.addJoin(new Join("AaaAuthorizedRole","Ptrx_Role",new String[]{"ROLE_ID"},new String[]{"AAAROLE_ROLEID"},2));

        select.setCriteria(new Criteria(Column.getColumn("Ptrx_Role","ROLEID"),Long.valueOf(roleId),0));

        DataObject dobj = PersistenceHandler.persistence.get(select);
        if(dobj != null && dobj.containsTable("AaaLogin")) {
            Iterator<Row> itr = dobj.getRows("AaaLogin");
            while (itr.hasNext()) {
                Row row = itr.next();
                Long userId = (Long) row.get("USER_ID");
                userIds.add(userId);
            }
        }
        return userIds;
    }

    // Checks whether an imported user mapping (IMPORTTYPEID 1) exists for the given first name
    public static boolean userExistInPamADLogin(String userName){
        // Returns true when at least one AaaUser row comes back for the FIRST_NAME and
        // IMPORTTYPEID 1 criteria; any exception is logged and yields false.
        boolean exist =false;
        try{
            SelectQuery adUsers = new SelectQueryImpl(Table.getTable("Ptrx_ImportedUsersMapping"));
            adUsers.addSelectColumn(Column.getColumn("Ptrx_ImportedUsersMapping","USERID"));
            adUsers.addSelectColumn(Column.getColumn("AaaUser","USER_ID"));

            adUsers.setCriteria(new Criteria(Column.getColumn("AaaUser","FIRST_NAME"),userName,0).and(Column.getColumn("Ptrx_ImportedUsersMapping","IMPORTTYPEID"), Integer.valueOf(1),0));
            adUsers.addJoin(new Join("Ptrx_ImportedUsersMapping","AaaUser",new String[]{"USERID"},new String[]{"USER_ID"},2));

            DataObject dobj = PersistenceHandler.persistence.get(adUsers);
            if(dobj != null && dobj.containsTable("AaaUser")) {
                exist = true;
            }

        }catch(Exception ex){
            LOG.log(Level.INFO,ex.getMessage());
        }
        return  exist;
    }

    /**
     * This method returns query for getting all local users including credential users.
     * @return SelectQuery query
     * @throws Exception
     */
    public static SelectQuery getAllLocalUsersQuery() throws Exception {
        SelectQuery query = PMPUserUtil.getUserQuery();
        Column column = new Column("Ptrx_UserDetails", "USERID");
        query.addSelectColumn(column);
        
        // Add status filtering to exclude disabled users
        column = new Column("Ptrx_UserStatus", "USERID");
        query.addSelectColumn(column);
        
        query.addJoin(new Join("AaaUser", "Ptrx_UserDetails", new String[]{"USER_ID"}, new String[]{"USERID"}, 2));
        query.addJoin(new Join("AaaUser", "Ptrx_UserStatus", new String[]{"USER_ID"}, new String[]{"USERID"}, 1));
        
        // Filter out disabled users: status is NULL or not "DISABLED"
        Criteria notDisabledCriteria = new Criteria(new Column("Ptrx_UserStatus", "STATUS"), "DISABLED", 1); // NOT_EQUAL
        Criteria nullStatusCriteria = new Criteria(new Column("Ptrx_UserStatus", "STATUS"), null, 0); // IS NULL
        Criteria activeUserCriteria = notDisabledCriteria.or(nullStatusCriteria);
        
        // Include all local authentication user types
        if(!PMPUtils.isLocalAuthADLDAPUsersDisabled()) {
            Criteria allLocalAuthUsersCriteria = new Criteria(new Column("Ptrx_UserDetails", "ISIMPORTEDUSER"), new Long[]{0L, 1L, 2L, 3L}, 8);
            query.setCriteria(allLocalAuthUsersCriteria.and(activeUserCriteria));
        } else {
            Criteria locaUserCriteria = new Criteria(new Column("Ptrx_UserDetails", "ISIMPORTEDUSER"), Integer.valueOf(0), 0);
            query.setCriteria(locaUserCriteria.and(activeUserCriteria));
        }
        
        return query;
    }

    /**
     * This method returns query for getting all local users password details.
     * @return SelectQuery
     * @throws Exception
     */
    public static SelectQuery getLocalUsersPwdDetailsQuery() throws Exception {
        SelectQuery query = PMPUserUtil.getAllLocalUsersQuery();
        Column column = new Column("AaaPassword", "PASSWORD_ID");
        query.addSelectColumn(column);
        column = new Column("AaaPassword", "PASSWDRULE_ID");
        query.addSelectColumn(column);
        column = new Column("AaaPassword", "PASSWDPROFILE_ID");
        query.addSelectColumn(column);
        column = new Column("AaaPassword", "CREATEDTIME");
        query.addSelectColumn(column);
        column = new Column("AaaPassword", "PASSWORD_ID");
        query.addSelectColumn(column);
        column = new Column("Ptrx_UserDetails", "ISIMPORTEDUSER");
        query.addSelectColumn(column);
        // Add AaaUser table's CREATEDTIME
        column = new Column("AaaUser", "CREATEDTIME");
        query.addSelectColumn(column);
        column = new Column("AaaAccPassword", "ACCOUNT_ID");
        query.addSelectColumn(column);
        column = new Column("AaaAccPassword", "PASSWORD_ID");
        query.addSelectColumn(column);
        query.addJoin(new Join("AaaAccount", "AaaAccPassword", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, 2));
        query.addJoin(new Join("AaaAccPassword", "AaaPassword", new String[]{"PASSWORD_ID"}, new String[]{"PASSWORD_ID"}, 2));
        return query;
    }

    /**
     * This method computes password expiry details for local users and populates
     * two maps with different structures: one for expired status and one for expiry days.
     * @param pwdDetailsOut Output map for user password expiry status (userId -> (userName, isExpired))
     * @param expiryDaysOut Output map for password expiry days (userId -> (userName, expiryDays))
     * @throws Exception
     */
    public static void computeLocalUserPwdExpiry(Map<Long, Map.Entry<String, Boolean>> pwdDetailsOut,
                                                Map<Long, Map.Entry<String, Integer>> expiryDaysOut) throws Exception {
        SelectQuery query = PMPUserUtil.getLocalUsersPwdDetailsQuery();
        // The query runs with the organization filter skipped, so local users of every
        // organization are covered.
        DataObject dobj = PersistenceHandler.getObjectsSkipMSPCriteria(query);
        if (dobj == null || !dobj.containsTable("AaaLogin")) {
            return;
        }
        Iterator<Row> itr = dobj.getRows("AaaLogin");
        while (itr.hasNext()) {
            Row row = itr.next();
            Long userId = (Long) row.get("USER_ID");
            String userName = row.getString("NAME");
            // Each AaaLogin row is followed through the data object to its account, its
            // account-password link and its password row; a user missing any of these is left out
            // of both maps.
            Row accountRow = dobj.getRow("AaaAccount", row);
            if (accountRow == null) {
                continue;
            }
            Row accPwdRow = dobj.getRow("AaaAccPassword", accountRow);
            if (accPwdRow == null) {
                continue;
            }
            Row pwdRow = dobj.getRow("AaaPassword", accPwdRow);
            if (pwdRow == null) {
                continue;
            }
            
            // Skip imported users whose password was not changed since the user was created
            Row userDetailsRow = dobj.getRow("Ptrx_UserDetails", 
                new Criteria(new Column("Ptrx_UserDetails", "USERID"), userId, 0));
            
            if (userDetailsRow != null) {
                Long importedUserType = (Long) userDetailsRow.get("ISIMPORTEDUSER");
                // Any ISIMPORTEDUSER above zero counts as imported. Example: user created at t and
                // password at t+30s gives 30 ≤ 60 and the user is skipped; a password set five
                // minutes later is kept.
                if (importedUserType != null && importedUserType > 0) { // Imported user
                    Long pwdCreatedTime = (Long) pwdRow.get("CREATEDTIME");
                    Row userRow = dobj.getRow("AaaUser", 
                        new Criteria(new Column("AaaUser", "USER_ID"), userId, 0));
                    Long userCreatedTime = userRow != null ? (Long) userRow.get("CREATEDTIME") : null;

                    if (pwdCreatedTime != null && userCreatedTime != null) {
                        long timeDiffSeconds = Math.abs(pwdCreatedTime - userCreatedTime) / 1000;
                        if (timeDiffSeconds <= 60) { // Password not changed since user creation
                            continue;
                        }
                    }
                }
            }
            
            Long pwdRuleId = (Long) pwdRow.get("PASSWDRULE_ID");
            Long pwdUpdatedTime = (Long) pwdRow.get("CREATEDTIME");
            int pwdAge = 0;
            if (pwdUpdatedTime != null) {
                long currentTime = System.currentTimeMillis();
                long diffMillis = currentTime - pwdUpdatedTime;
                // Integer division rounds down to whole days; example: 2.5 days since the password
                // was set gives an age of 2.
                pwdAge = (int) (diffMillis / (1000 * 60 * 60 * 24));
            }

            boolean isExpired = false;
            // Integer.MIN_VALUE marks "no expiry policy", which keeps the user out of the
            // expiry-days map below.
            int expiryDays = Integer.MIN_VALUE;

            // A null rule id or a non-positive policy age leaves the password not expired; a
            // failed policy lookup is logged as a warning and treated the same way.
            if (pwdRuleId != null) {
                try {
                    int policyAge = ResourceUtils.getPolicyAge(pwdRuleId);
                    if (policyAge > 0) {
                        expiryDays = policyAge - pwdAge;
                        if (pwdAge >= policyAge) {
                            isExpired = true;
                        }
                    }
                } catch (Exception e) {
                    LOG.log(Level.WARNING, "Failed to get policy age for pwdRuleId: {0}, userId: {1}", new Object[]{pwdRuleId, userId});
                }
            }
            
            // Only populate maps that were requested
            if (pwdDetailsOut != null) {
                // Every user that reaches this point gets a status entry, including those with no
                // policy, who are reported as not expired.
                pwdDetailsOut.put(userId, new AbstractMap.SimpleEntry<>(userName, isExpired));
            }
            if (expiryDaysOut != null && expiryDays != Integer.MIN_VALUE) {
                // Negative values for expired days, positive for valid days
                expiryDaysOut.put(userId, new AbstractMap.SimpleEntry<>(userName, expiryDays));
            }
        }
    }

    /**
     * This method returns the local user password details map which contains userId as key and Entry&lt;String userName,Boolean pwdExpired&gt; as value.
     * @return Map userId to userName and pwdExpired
     * @throws Exception
     */
    public static Map<Long, Map.Entry<String, Boolean>> getLocalUserPwdDetails() throws Exception {
        // Only the expiry-status map is requested; the expiry-days map is skipped by passing null.
        Map<Long, Map.Entry<String, Boolean>> userPwdDetails = new HashMap<>();
        computeLocalUserPwdExpiry(userPwdDetails, null);
        return userPwdDetails;
    }

    /**
     * Returns user password expiry days map for local users.
     * @return Map of userId to (userName, expiryDays). Positive values = days until expiry, negative values = days since expiry.
     * @throws Exception
     */
    public static Map<Long, Map.Entry<String, Integer>> getLocalUserPwdExpiryDay() throws Exception {
        // Only the expiry-days map is requested; users whose rule has no positive policy age are
        // absent from it.
        Map<Long, Map.Entry<String, Integer>> userPwdExpiryDays = new HashMap<>();
        computeLocalUserPwdExpiry(null, userPwdExpiryDays);
        return userPwdExpiryDays;
    }

}
