/*
 * Builds the database queries behind the resource listing, the per-group resource views and the
 * password inventory export, deciding for a given user which resources may be shown. The
 * request-based entry points resolve a user id from the session name or request attributes, check
 * super-admin status and the GROUPID parameter, and then either fill placeholders in SQL templates
 * or ask SPMPConstantsQuery for SelectQuery objects. Criteria groups become filters in several
 * steps. Their shares are read, the owners and complete-access sharers are collected, and each
 * group's stored criteria is combined with a restriction on the resource owner id. Groups touched
 * by a super admin get their criteria with no owner restriction. Most logic exists twice, as SQL
 * text and as Criteria objects, and long id lists are shortened into IN and BETWEEN parts.
 */
package com.adventnet.passtrix;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.ed.PMPAPI;
import com.adventnet.passtrix.ed.PassTrixEncryptionManager;
import com.adventnet.passtrix.oldquery.SPMPConstantsQuery;
import com.adventnet.passtrix.role.util.PMPUser;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import com.adventnet.passtrix.resourcegroup.utils.ResourceGroupDBUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Arrays;
import java.util.HashSet;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UnionQueryImpl;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.utils.I18NUtil;



/**
 * Holds only static methods, so no per-call state lives in instances. Every caller passes the
 * request, user id or group ids explicitly, and each database read goes through
 * PersistenceHandler.persistence or PersistenceHandler helpers at the moment of the call.
 */
public class ResourceTabHandler {
    private static Logger log = Logger.getLogger(ResourceTabHandler.class.getName());

    public static String resourceId = null;

    /**
     * Uses the view name ResourceView. Because that is not All_Owned_And_Managed_Resources, a
     * non-super-admin whose GROUPID is absent or equals 'all owned resources' is routed to the
     * resource tab template in the string builder below.
     */
    public static String getComputedQuery(HttpServletRequest request) throws Exception {
        return getComputedQuery(request, "ResourceView"); //NO I18N
    }

    /**
     * Object counterpart of the method above. With the default view, a non-super-admin with no
     * GROUPID gets SPMPConstantsQuery.getPgsqlResourceTabQuery for their user id.
     */
    public static SelectQuery getComputedSelectQuery(HttpServletRequest request) throws Exception {
        return getComputedSelectQuery(request, "ResourceView"); //NO I18N
    }

    /**
     * Returns SQL text for the resource tab, or null when anything inside the branch selection
     * throws. Branch order matters. Super admins are handled first unless GROUPID asks for owned
     * or disabled resources. Next come owned-resource views, then disabled resources, then the
     * criteria-aware template when at least one criteria group exists, and finally the same
     * template with its criteria slots blanked.
     */
    public static String getComputedQuery(HttpServletRequest request, String viewName) throws Exception {
        Long userIdVal = null;
        Long userId = null;
        // An empty session user name switches to request attributes. LOGGEDINUSERID must then be a
        // numeric string, because Long.parseLong throws on null or non-digits, and this happens
        // outside the try block, so the exception reaches the caller.
        String userName = PasstrixliteUtil.getUserName(request);
        if (userName.isEmpty()) {
            userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID")); //NO I18N
            if (userId != null) {
                userIdVal = userId;
            }

            // OWNERNAMEUSERID, when present, must already be a Long. It only changes which user id
            // is turned into a name on the next line, while userIdVal keeps the logged-in id.
            if (request.getAttribute("OWNERNAMEUSERID") != null) { //NO I18N
                userId = (Long) request.getAttribute("OWNERNAMEUSERID"); //NO I18N
            }

            userName = PMPUtils.getUserName(userId);
        }
        userId = PersistenceHandler.getUserId(userName);
        // the logged-in user id from the request takes precedence over the looked-up one
        if (userIdVal != null) {
            userId = userIdVal;
        }

        // GROUPID chooses the listing. Null means the default listing, 'all owned resources' and
        // 'disabled resources' are special values, and any other value falls through to the
        // criteria-group branches at the end.
        String groupId = request.getParameter("GROUPID"); //NO I18N
        // userId must be non-null here. Unboxing it happens before the try block, so a failed
        // lookup surfaces as an exception rather than as a null result.
        boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId.longValue());
        String selectQuery = "";
        try {
            // Example: a super admin whose GROUPID is 'all owned resources' skips this branch.
            // With the default view they fall into the owned-resources branch. With 'disabled
            // resources' they reach the disabled branch, which has its own super-admin template.
            if (isSuperAdmin && (groupId == null || !(groupId.equals("all owned resources") || "disabled resources".equals(groupId)))) { //NO I18N
                // The template placeholder ${USER:USER_ID} is matched as a regular expression,
                // which is why $, { and } are escaped. The user id is a number, so its digits are
                // inserted unchanged as replacement text.
                selectQuery = PMPConstants.getSuperResourceQuery().replaceAll("\\$\\{USER\\:USER_ID\\}", userId.toString()); //NO I18N
                try {
                    // The database data key is converted to a string and placed into ${KEY}. If
                    // obtaining or converting it fails, the placeholder is replaced with an empty
                    // string and a warning is logged, so a query is still returned instead of
                    // null.
                    selectQuery = selectQuery.replaceAll("\\$\\{KEY\\}", ((PassTrixEncryptionManager.convertSecretKeyToString).apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey()))); //NO I18N
                } catch (Exception exception) {
                    selectQuery = selectQuery.replaceAll("\\$\\{KEY\\}", ""); //NO I18N
                    log.log(Level.WARNING, exception.getMessage(), exception);
                }
                // The text returned by MSPUtil for the qualified Ptrx_Resource.RESOURCEID column
                // is appended after the filled template. The template must therefore end at a
                // point where further conditions can follow.
                selectQuery += MSPUtil.getMSPCriteriaString("Ptrx_Resource.RESOURCEID"); //NO I18N
            } else if ((groupId == null || groupId.equals("all owned resources")) && viewName != null && !viewName.equals("All_Owned_And_Managed_Resources")) { //NO I18N
                // Owned-resources branch. It uses the resource tab template, and both criteria
                // slots are cleared below, so no criteria-group access is added to what the user
                // owns or holds through direct shares.
                selectQuery = SPMPConstants.getResourceTabQuery().replaceAll("\\$\\{USER\\:USER_ID\\}", userId.toString()); //NO I18N
                try {
                    selectQuery = selectQuery.replaceAll("\\$\\{KEY\\}", PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey())); //NO I18N
                } catch (Exception exception) {
                    selectQuery = selectQuery.replaceAll("\\$\\{KEY\\}", ""); //NO I18N
                    log.log(Level.WARNING, exception.getMessage(), exception);
                }
                selectQuery = selectQuery.replaceAll("\\$\\{CRITERIA\\}", "");
                selectQuery = selectQuery.replaceAll("\\$\\{CRITERIA1\\}", "");
                selectQuery += MSPUtil.getMSPCriteriaString("Ptrx_Resource.RESOURCEID", false); //NO I18N
            } else if ("disabled resources".equals(groupId)) {
                if (isSuperAdmin) {
                    selectQuery = SPMPConstants.getSuperResTabDisabledQuery().replaceAll("\\$\\{USER\\:USER_ID\\}", userId.toString()); //NO I18N
                    try {
                        selectQuery = selectQuery.replaceAll("\\$\\{KEY\\}", PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey())); //NO I18N
                    } catch (Exception exception) {
                        selectQuery = selectQuery.replaceAll("\\$\\{KEY\\}", ""); //NO I18N
                        log.log(Level.WARNING, exception.getMessage(), exception);
                    }
                    // On PostgreSQL with MSP disabled, the quoted bare column "RESOURCEID" is
                    // passed to MSPUtil. Every other combination passes the table-qualified name.
                    // The second argument is false in this super-admin sub-branch.
                    if (PersistenceHandler.isPGSQL && !MSPUtil.isMSPEnabled) {
                        selectQuery += MSPUtil.getMSPCriteriaString("\"RESOURCEID\"", false); //NO I18N
                    } else {
                        selectQuery += MSPUtil.getMSPCriteriaString("Ptrx_Resource.RESOURCEID", false); //NO I18N
                    }
                } else {
                    // Non-super-admins get their criteria-group access as SQL text. It is empty
                    // when the user is in the super-admin list or has no shared criteria groups.
                    // Otherwise it starts with ' OR ', because the string builder is called with
                    // prefixOR true, so it can follow an existing condition in the template.
                    String criteria = constructResGrpUserIdsHashCriteria(userId);
                    selectQuery = SPMPConstants.getResTabDisabledQuery().replaceAll("\\$\\{USER\\:USER_ID\\}", userId.toString()); //NO I18N
                    try {
                        selectQuery = selectQuery.replaceAll("\\$\\{KEY\\}", PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey())); //NO I18N
                    } catch (Exception exception) {
                        selectQuery = selectQuery.replaceAll("\\$\\{KEY\\}", ""); //NO I18N
                        log.log(Level.WARNING, exception.getMessage(), exception);
                    }
                    // The generated criteria is passed through ClientUtil.escapeString before it
                    // replaces ${CRITERIA}. The same escaping is applied in the criteria-group
                    // branch below.
                    selectQuery = selectQuery.replaceAll("\\$\\{CRITERIA\\}", ClientUtil.escapeString(criteria)); //NO I18N
                    // PostgreSQL gets the quoted bare column name and other databases the bare
                    // name, both with the flag true. The flag is the same one used in the two
                    // branches that follow.
                    if (PersistenceHandler.isPGSQL) {
                        selectQuery += MSPUtil.getMSPCriteriaString("\"RESOURCEID\"", true); //NO I18N
                    } else {
                        selectQuery += MSPUtil.getMSPCriteriaString("RESOURCEID", true); //NO I18N
                    }
                }
            } else if (!isCriGrpNotExists()) {
                String criteria = constructResGrpUserIdsHashCriteria(userId);
                // criteria1 stays empty, so ${CRITERIA1} is cleared exactly as in the final
                // branch, and only ${CRITERIA} carries the user's criteria-group access.
                String criteria1 = "";
                selectQuery = SPMPConstants.getResQueryWithOutCriGrp().replaceAll("\\$\\{USER\\:USER_ID\\}", userId.toString()); //NO I18N
                try {
                    selectQuery = selectQuery.replaceAll("\\$\\{KEY\\}", PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey())); //NO I18N
                } catch (Exception exception) {
                    selectQuery = selectQuery.replaceAll("\\$\\{KEY\\}", ""); //NO I18N
                    log.log(Level.WARNING, exception.getMessage(), exception);
                }
                selectQuery = selectQuery.replaceAll("\\$\\{CRITERIA\\}", ClientUtil.escapeString(criteria)); //NO I18N
                selectQuery = selectQuery.replaceAll("\\$\\{CRITERIA1\\}", ClientUtil.escapeString(criteria1)); //NO I18N
                if (PersistenceHandler.isPGSQL) {
                    selectQuery += MSPUtil.getMSPCriteriaString("\"RESOURCEID\"", true); //NO I18N
                } else {
                    selectQuery += MSPUtil.getMSPCriteriaString("RESOURCEID", true); //NO I18N
                }
            } else {
                // No criteria group exists at all. The same template is used with both criteria
                // slots blanked, so only the template's own access rules apply.
                selectQuery = SPMPConstants.getResQueryWithOutCriGrp().replaceAll("\\$\\{USER\\:USER_ID\\}", userId.toString()); //NO I18N
                try {
                    selectQuery = selectQuery.replaceAll("\\$\\{KEY\\}", PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey())); //NO I18N
                } catch (Exception exception) {
                    selectQuery = selectQuery.replaceAll("\\$\\{KEY\\}", ""); //NO I18N
                    log.log(Level.WARNING, exception.getMessage(), exception);
                }
                selectQuery = selectQuery.replaceAll("\\$\\{CRITERIA\\}", "");
                selectQuery = selectQuery.replaceAll("\\$\\{CRITERIA1\\}", "");
                if (PersistenceHandler.isPGSQL) {
                    selectQuery += MSPUtil.getMSPCriteriaString("\"RESOURCEID\"", true); //NO I18N
                } else {
                    selectQuery += MSPUtil.getMSPCriteriaString("RESOURCEID", true); //NO I18N
                }
            }
        } catch (Exception exc) {
            log.log(Level.INFO, "Exception occured at getComputedQuery : " + exc.getMessage()); //NO I18N
            log.log(Level.FINEST, "Exception occured at getComputedQuery : " + exc.getMessage(), exc); //NO I18N
            selectQuery = null;
        }
        return selectQuery;
    }

    /**
     * Object form of the string builder above. The user resolution and branch order are the same.
     * Each branch asks an SPMPConstantsQuery builder for a SelectQuery, and Criteria objects
     * replace the escaped SQL criteria text.
     */
    public static SelectQuery getComputedSelectQuery(HttpServletRequest request, String viewName) throws Exception {
		String userName = PasstrixliteUtil.getUserName(request);
		Long userIdVal = null;
		Long userId = null;
		if (userName.isEmpty()) {
			userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID")); //NO I18N
			userIdVal = userId;
			if (request.getAttribute("OWNERNAMEUSERID") != null) { //NO I18N
				userId = (Long) request.getAttribute("OWNERNAMEUSERID"); //NO I18N
			}
			userName = PMPUtils.getUserName(userId);
		}
		// As in the string form, the id resolved from the user name is replaced by the logged-in
		// id from the request whenever the session gave no name.
		userId = PersistenceHandler.getUserId(userName);
		if (userIdVal != null) {
			userId = userIdVal;
		}

        String groupId = request.getParameter("GROUPID"); //NO I18N
        boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId.longValue());
        SelectQuery selectQuery = null;
        try {
            // Equivalent to the string form's test. Example: a super admin with GROUPID 'disabled
            // resources' fails here and gets getPgsqlResTabSuperDisabledQuery in the disabled
            // branch below.
            if (isSuperAdmin && !"all owned resources".equals(groupId) && !"disabled resources".equals(groupId)) { //NO I18N
                selectQuery = SPMPConstantsQuery.getPgsqlSuperResourceQuery(userId);
            } else if ((groupId == null || "all owned resources".equals(groupId)) && viewName != null && !"All_Owned_And_Managed_Resources".equals(viewName)) { //NO I18N
                selectQuery = SPMPConstantsQuery.getPgsqlResourceTabQuery(userId);
            } else if ("disabled resources".equals(groupId)) {
                if (isSuperAdmin) {
                    selectQuery = SPMPConstantsQuery.getPgsqlResTabSuperDisabledQuery(userId);
                } else {
                    // The Criteria is null when the user is in the super-admin list or has no
                    // shared criteria groups. It is passed to the builder together with the ' OR '
                    // joiner.
                    Criteria criteria = constructResGrpUserIdsHashCriteriaObj(userId);
                    selectQuery = SPMPConstantsQuery.getPgsqlResTabDisabledQuery(userId, criteria, " OR "); //NO I18N
                }
            } else if (!isCriGrpNotExists()) {
                Criteria criteria = constructResGrpUserIdsHashCriteriaObj(userId);
                selectQuery = SPMPConstantsQuery.getPgsqlResQueryWithOutCriGrp(userId, criteria, " OR ");
            } else {
                // No criteria groups exist, so both the criteria and the joiner are null. This
                // matches the blanked placeholders of the string form.
                selectQuery = SPMPConstantsQuery.getPgsqlResQueryWithOutCriGrp(userId, null, null);
            }

        } catch (Exception exc) {
            // Failures become a null result. The message is logged at INFO and the details at
            // FINEST through parameterized log records.
            log.log(Level.INFO, "Exception occured at getComputedQuery : {0}", exc.getMessage()); //NO I18N
            log.log(Level.FINEST, "Exception occured at getComputedQuery : {0}, {1}", new Object[]{exc.getMessage(), exc}); //NO I18N
            selectQuery = null;
        }
        return selectQuery;
    }

    /**
     * Resolves the user the same way as the request methods above, but ignores OWNERNAMEUSERID,
     * and then builds the listing for the single resource group groupId.
     */
    public static String getComputedQuery(HttpServletRequest request, Long groupId) throws Exception {
        Long userIdVal = null;
        Long userId = null;
        String userName = PasstrixliteUtil.getUserName(request);
        if (userName.isEmpty()) {
            userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID")); //NO I18N
            userIdVal = userId;
            userName = PMPUtils.getUserName(userId);
        }
        userId = PersistenceHandler.getUserId(userName);
        if (userIdVal != null) {
            userId = userIdVal;
        }
        return getComputedQuery(userId, groupId);
    }

    /**
     * Object form of the group listing. The user is resolved as in the string form, and
     * SelectQuery building is delegated to the (userId, groupId) overload.
     */
    public static SelectQuery getComputedSelectQuery(HttpServletRequest request, Long groupId) throws Exception {
        Long userIdVal = null;
        Long userId = null;
        String userName = PasstrixliteUtil.getUserName(request);

        if (userName.isEmpty()) {
            userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID")); //NO I18N
            userIdVal = userId;
            userName = PMPUtils.getUserName(userId);
        }
        userId = PersistenceHandler.getUserId(userName);
        if (userIdVal != null) {
            userId = userIdVal;
        }
        return getComputedSelectQuery(userId, groupId);
    }

    /**
     * Returns SQL text listing the resources of one group, or null if building fails. A criteria
     * group fills ${CRITERIA} with its stored criteria, restricted to eligible owners. A static
     * group fills ${GROUP:GROUP_ID} with the id.
     */
    public static String getComputedQuery(Long userId, Long groupId) throws Exception {
        String selectQuery = "";
        // Super admins and resource owners are fetched before the try block. A failure here
        // therefore propagates to the caller instead of turning into a null result.
        ArrayList superAdmins = PMPNotificationUtils.getSuperAdminUserIds(true);
        // The resource-owner collection is copied into an ArrayList, the parameter type
        // getCriteriaQuery declares.
        ArrayList technicians = new ArrayList(PMPUser.getResourceOwners());
        try {
            if (PersistenceHandler.isCriteriaGroup(groupId)) {
                // An empty string here means none of the group's logic rows produced criteria
                // text. It is still escaped and substituted into the template.
                String criteria = getCriteriaQuery(groupId, superAdmins, technicians);
                selectQuery = SPMPConstants.getCriteriaGroupQuery().replaceAll("\\$\\{USER\\:USER_ID\\}", userId.toString()); //NO I18N
                try {
                    selectQuery = selectQuery.replaceAll("\\$\\{KEY\\}", ((PassTrixEncryptionManager.convertSecretKeyToString).apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey()))); //NO I18N
                } catch (Exception exception) {
                    selectQuery = selectQuery.replaceAll("\\$\\{KEY\\}", ""); //NO I18N
                    log.log(Level.WARNING, exception.getMessage(), exception);
                }
                selectQuery = selectQuery.replaceAll("\\$\\{CRITERIA\\}", ClientUtil.escapeString(criteria)); //NO I18N
                selectQuery += MSPUtil.getMSPCriteriaString("Ptrx_Resource.RESOURCEID", false); //NO I18N
            } else {
                selectQuery = SPMPConstants.getResourceGroupQuery1().replaceAll("\\$\\{USER\\:USER_ID\\}", userId.toString()); //NO I18N
                try {
                    selectQuery = selectQuery.replaceAll("\\$\\{KEY\\}", ((PassTrixEncryptionManager.convertSecretKeyToString).apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey()))); //NO I18N
                } catch (Exception exception) {
                    selectQuery = selectQuery.replaceAll("\\$\\{KEY\\}", ""); //NO I18N
                    log.log(Level.WARNING, exception.getMessage(), exception);
                }
                // groupId is a Long, so only its decimal digits, and a sign if it is negative, are
                // written into the SQL for ${GROUP:GROUP_ID}.
                selectQuery = selectQuery.replaceAll("\\$\\{GROUP\\:GROUP_ID\\}", groupId.toString()); //NO I18N
                selectQuery = selectQuery + MSPUtil.getMSPCriteriaString("Ptrx_Resource.RESOURCEID", false); //NO I18N
            }
        } catch(Exception exc) {
            log.log(Level.FINEST, exc.getMessage(), exc);
            selectQuery = null;
        }
        return selectQuery;
    }

    /**
     * Object form. A criteria group yields a Criteria from getCriteriaQueryTemp, and static groups
     * go to getPgsqlResourceGroupQuery1. Any failure inside the try block returns null.
     */
    public static SelectQuery getComputedSelectQuery(Long userId, Long groupId) throws Exception {
        SelectQuery selectQuery = null;
        ArrayList superAdmins = PMPNotificationUtils.getSuperAdminUserIds(true);
        ArrayList technicians = new ArrayList(PMPUser.getResourceOwners());
        try {
            if (PersistenceHandler.isCriteriaGroup(groupId)) {
                // The Criteria is null when the group has no logic row or no criteria could be
                // built. The builder receives it as it is.
                Criteria criteria = getCriteriaQueryTemp(groupId, superAdmins, technicians);
                selectQuery = SPMPConstantsQuery.getPgsqlCriteriaGroupQuery(userId, criteria);
            } else {
                selectQuery = SPMPConstantsQuery.getPgsqlResourceGroupQuery1(userId, groupId);
            }
        } catch (Exception exc) {
            log.log(Level.FINEST, exc.getMessage(), exc);
            selectQuery = null;
        }
        return selectQuery;
    }

    /**
     * Loads the criteria groups linked to the user through Ptrx_ResGrpUser at one access type,
     * then folds their stored criteria and owner restrictions into a single Criteria. The result
     * is null when nothing applies.
     */
    public static Criteria getResGrpUserQuery(Long userId, List superAdmins, List technicians, String accessType) throws Exception {
        SelectQuery query = getResGrpUserDO(userId, accessType);
        return getCriteriaValueObj(query, superAdmins, technicians);
    }

    /**
     * Same as above, with a list of access types. A null or empty array applies no access-type
     * filter.
     */
    public static Criteria getResGrpUserQuery(Long userId, List superAdmins, List technicians, String[] accessTypeList) throws Exception {
        SelectQuery query = getResGrpUserDO(userId, accessTypeList);
        return getCriteriaValueObj(query, superAdmins, technicians);
    }

    /**
     * Builds a select over Ptrx_ResourceGroup with inner joins (type 2) to Ptrx_ResGrpUser,
     * Ptrx_CriteriaGroup and Ptrx_CriteriaGroupLogic. Only criteria groups that have a logic row
     * and a user-level share row therefore come back.
     */
    public static SelectQuery getResGrpUserDO(Long userId, String[] accessTypeList) throws Exception {
        com.adventnet.ds.query.Table baseTable = new com.adventnet.ds.query.Table("Ptrx_ResourceGroup");
        SelectQuery query = new SelectQueryImpl(baseTable);
        com.adventnet.ds.query.Column col = new com.adventnet.ds.query.Column("Ptrx_ResourceGroup", "*");
        query.addSelectColumn(col);
        col = new com.adventnet.ds.query.Column("Ptrx_ResGrpUser", "*");
        query.addSelectColumn(col);
        String[] grpId = {"GROUPID"}; //NO I18N
        String[] grpId1 = {"GROUPID"}; //NO I18N
        Column col3 = new Column("Ptrx_CriteriaGroup", "*");
        query.addSelectColumn(col3);
        query.addJoin(new Join("Ptrx_ResourceGroup","Ptrx_ResGrpUser",grpId,grpId1,2));

        String[] grpId2 = {"GROUPID"}; //NO I18N
        col3 = new Column("Ptrx_CriteriaGroup", "*"); //NO I18N
        query.addSelectColumn(col3);
        query.addJoin(new Join("Ptrx_ResGrpUser","Ptrx_CriteriaGroup",grpId1,grpId2,2));

        String[] grpId3 = {"GROUPID"}; //NO I18N
        Column col2 = new Column("Ptrx_CriteriaGroupLogic", "*"); //NO I18N
        query.addSelectColumn(col2);
        query.addJoin(new Join("Ptrx_CriteriaGroup","Ptrx_CriteriaGroupLogic",grpId2,grpId3,2));

        Column col1 = new Column("Ptrx_ResGrpUser","SHAREDUSERID");   //NO I18N
        // A share row matches when the user is its target (SHAREDUSERID) or its USERID. The access
        // filter is then ANDed onto this combined OR.
        Criteria crit = new Criteria(col1,userId,0);
        crit = crit.or(new Criteria(new Column("Ptrx_ResGrpUser","USERID"),userId,0));  //NO I18N
        // A null or empty access list leaves the access type unrestricted, so shares of every kind
        // count.
        if (accessTypeList != null && accessTypeList.length != 0) {
            crit = crit.and(new Criteria(new Column("Ptrx_ResGrpUser","ACCESSTYPE"),accessTypeList,8)); //NO I18N
        }
        query.setCriteria(crit);

        return query;
    }

    /**
     * Single access-type variant with the same joins. The access type is always added as a value
     * match here, with no empty check.
     */
    public static SelectQuery getResGrpUserDO(Long userId, String accessType) throws Exception {
        com.adventnet.ds.query.Table baseTable = new com.adventnet.ds.query.Table("Ptrx_ResourceGroup");
        SelectQuery query = new SelectQueryImpl(baseTable);
        com.adventnet.ds.query.Column col = new com.adventnet.ds.query.Column("Ptrx_ResourceGroup", "*");
        query.addSelectColumn(col);
        col = new com.adventnet.ds.query.Column("Ptrx_ResGrpUser", "*");
        query.addSelectColumn(col);
        String[] grpId = {"GROUPID"}; //NO I18N
        String[] grpId1 = {"GROUPID"}; //NO I18N
        Column col3 = new Column("Ptrx_CriteriaGroup", "*");
        query.addSelectColumn(col3);
        query.addJoin(new Join("Ptrx_ResourceGroup","Ptrx_ResGrpUser",grpId,grpId1,2));

        String[] grpId2 = {"GROUPID"}; //NO I18N
        col3 = new Column("Ptrx_CriteriaGroup", "*"); //NO I18N
        query.addSelectColumn(col3);
        query.addJoin(new Join("Ptrx_ResGrpUser","Ptrx_CriteriaGroup",grpId1,grpId2,2));

        String[] grpId3 = {"GROUPID"}; //NO I18N
        Column col2 = new Column("Ptrx_CriteriaGroupLogic", "*"); //NO I18N
        query.addSelectColumn(col2);
        query.addJoin(new Join("Ptrx_CriteriaGroup","Ptrx_CriteriaGroupLogic",grpId2,grpId3,2));

        Column col1 = new Column("Ptrx_ResGrpUser","SHAREDUSERID");   //NO I18N
        Criteria crit = new Criteria(col1,userId,0);
        crit = crit.or(new Criteria(new Column("Ptrx_ResGrpUser","USERID"),userId,0));  //NO I18N
        crit = crit.and(new Criteria(new Column("Ptrx_ResGrpUser","ACCESSTYPE"),accessType,0)); //NO I18N
        query.setCriteria(crit);
        return query;
    }
    /**
     * Finds criteria groups shared through user groups. The user's own user groups qualify (code
     * 8, the IN code used by getCompactCriteriaString), and so do shares whose USERID is the user.
     * The first join is type 1, which the export method notes as a left join. The where clause on
     * Ptrx_ResGrpUserGroup columns still requires a share row.
     */
    public static SelectQuery getResGrpUserGroupDO(Long userId, List groupIds, String[] accessTypeList) {
        ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
        SelectQuery query = null;

        query = new SelectQueryImpl(new Table("Ptrx_ResourceGroup"));
        query.addSelectColumn(new Column(null, "*"));

        query.addJoin(new Join("Ptrx_ResourceGroup", "Ptrx_ResGrpUserGroup", new String[]{"GROUPID"}, new String[]{"GROUPID"}, 1));
        query.addJoin(new Join("Ptrx_ResGrpUserGroup", "Ptrx_CriteriaGroup", new String[]{"GROUPID"}, new String[]{"GROUPID"}, 2));
        query.addJoin(new Join("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroupLogic", new String[]{"GROUPID"}, new String[]{"GROUPID"}, 2));

        Criteria ownerCrit = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "USERID"), userId, 0);
        // If the user belongs to no user group, only the USERID match remains. Otherwise the
        // condition is USERGROUPID in the user's groups OR USERID equal to the user.
        Criteria crit = (userGroupIds != null && !userGroupIds.isEmpty()) ? (new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), userGroupIds.toArray(new Long[0]), 8)).or(ownerCrit) : ownerCrit;
        if (accessTypeList != null && accessTypeList.length != 0) {
            crit = crit.and(new Criteria(new Column("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), accessTypeList, 8));
        }
        // groupIds are excluded rather than included. Code 9 is the NOT IN code, by the pairing in
        // getCompactCriteriaString.
        if (groupIds != null && !groupIds.isEmpty()) {
            crit = crit.and(new Criteria(new Column("Ptrx_ResGrpUserGroup", "GROUPID"), PMPUtils.getQuerySubstituteStringArrayForInputObjectArray(groupIds.toArray()), 9));
        }

        query.setCriteria(crit);

        return query;
    }

    /**
     * Single access-type variant. It returns null when the user belongs to no user group, so in
     * that case no query is run for shares whose USERID is the user.
     */
    public static SelectQuery getResGrpUserGroupDO(Long userId, List groupIds, String accessType) {
        ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
        SelectQuery query = null;
        if (userGroupIds != null && !userGroupIds.isEmpty()) {
            Table baseTable = new Table("Ptrx_ResourceGroup");
            query = new SelectQueryImpl(baseTable);
            Column resGroupCol = new Column("Ptrx_ResourceGroup", "*");
            query.addSelectColumn(resGroupCol);
            resGroupCol = new Column("Ptrx_ResGrpUserGroup", "*");
            query.addSelectColumn(resGroupCol);
            String resGrpKeys[] = {"GROUPID"};
            String resGrpUserKeys[] = {"GROUPID"};
            query.addJoin(new Join("Ptrx_ResourceGroup", "Ptrx_ResGrpUserGroup", resGrpKeys, resGrpUserKeys, 1));
            String userCriteriaKeys[] = {"GROUPID"};
            String criteriaLogicKeys[] = {"GROUPID"};
            Column criteriaGroupCol = new Column("Ptrx_CriteriaGroup", "*");
            query.addSelectColumn(criteriaGroupCol);
            query.addJoin(new Join("Ptrx_ResGrpUserGroup", "Ptrx_CriteriaGroup", resGrpUserKeys, userCriteriaKeys, 2));
            Column criteriaLogicCol = new Column("Ptrx_CriteriaGroupLogic", "*");
            query.addSelectColumn(criteriaLogicCol);
            query.addJoin(new Join("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroupLogic", userCriteriaKeys, criteriaLogicKeys, 2));
            Column userGroupIdCol = new Column("Ptrx_ResGrpUserGroup", "USERGROUPID");
            // Combines as (USERGROUPID in the user's groups OR USERID = user) AND ACCESSTYPE =
            // accessType. groupIds, when given, are then excluded with code 9.
            Criteria crit = new Criteria(userGroupIdCol, userGroupIds.toArray(new Long[0]), 8);
            crit = crit.or(new Criteria(new Column("Ptrx_ResGrpUserGroup", "USERID"), userId, 0));
            crit = crit.and(new Criteria(new Column("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), accessType, 0));

            if (groupIds != null && !groupIds.isEmpty()) {
                crit = crit.and(new Criteria(new Column("Ptrx_ResGrpUserGroup", "GROUPID"), PMPUtils.getQuerySubstituteStringArrayForInputObjectArray(groupIds.toArray()), 9));
            }
            query.setCriteria(crit);
        }
        return query;
    }

    /**
     * this method is for getting Resource Group Query for a given User Id.
     *
     * @param userId
     * @param groupIds
     * @param superAdmins
     * @param technicians
     * @return Criteria.
     * @throws Exception
     */
    public static Criteria getResGroupUserGroupQuery(Long userId, List groupIds, List superAdmins, List technicians, String accessType) throws Exception {
        // A null query means the user has no user groups. In that case the method returns null
        // without touching the database.
        SelectQuery query = getResGrpUserGroupDO(userId, groupIds, accessType);
        return (query != null) ? getCriteriaValueObj(query, superAdmins, technicians) : null;
    }

    /**
     * this method is for getting ResourceGroup Query for a given UserId and the list of accessType.
     *
     * @param userId
     * @param groupIds
     * @param superAdmins
     * @param technicians
     * @param accessTypeList the list of accessType possible for the groups that need to be fetched. ex : access_type in {secretview,secretremove}
     * @return Criteria Object
     * @throws Exception
     */
    public static Criteria getResGroupUserGroupQuery(Long userId, List groupIds, List superAdmins, List technicians, String[] accessTypeList) throws Exception {
        // The array form of getResGrpUserGroupDO always constructs a query, so it is used without
        // a null check.
        SelectQuery query = getResGrpUserGroupDO(userId, groupIds, accessTypeList);
        return (getCriteriaValueObj(query, superAdmins, technicians));
    }

    /**
     * This method returns the SelectQuery Object for fetching the resourceGroups with the given list of groupIds.
     *
     * @param groupIds
     * @return SelectQuery
     */
    public static SelectQuery getCriteriaGroupDO(List groupIds) {
        SelectQuery query = null;
        Table baseTable = new Table("Ptrx_ResourceGroup");
        query = new SelectQueryImpl(baseTable);
        Column resGroupCol = new Column("Ptrx_ResourceGroup", "*");
        query.addSelectColumn(resGroupCol);
        String resGroupKeys[] = {"GROUPID"};
        String criteriaGroupKeys[] = {"GROUPID"};
        String criteriaLogicKeys[] = {"GROUPID"};
        Column criteriaGroupCol = new Column("Ptrx_CriteriaGroup", "*");
        query.addSelectColumn(criteriaGroupCol);
        query.addJoin(new Join("Ptrx_ResourceGroup", "Ptrx_CriteriaGroup", resGroupKeys, criteriaGroupKeys, 2));
        Column criteriaLogicCol = new Column("Ptrx_CriteriaGroupLogic", "*");
        query.addSelectColumn(criteriaLogicCol);
        query.addJoin(new Join("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroupLogic", criteriaGroupKeys, criteriaLogicKeys, 2));
        // groupIds must be non-null, because toArray is called on it directly. The ids are
        // converted by PMPUtils before the IN match (code 8).
        Criteria crit = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"),PMPUtils.getQuerySubstituteStringArrayForInputObjectArray(groupIds.toArray()), 8);
        query.setCriteria(crit);
        return query;
    }

    /**
     * For fetching the Join Query of Criteria Group Logic and criteria Group.
     *
     * @param groupId
     * @param superAdmins
     * @param technicians
     * @return
     * @throws Exception
     */
    public static Criteria getCriteriaGroupQuery(Long groupId, List superAdmins, List technicians) throws Exception {
        // Wraps the single id in a list so that the list-based Criteria builder can be reused for
        // one group.
        List data = new ArrayList();
        Collections.addAll(data, new Long[]{groupId});
        return getCriteriaGroupQueryTemp(data, superAdmins, technicians);
    }

    /**
     * This method returns the Join Query as String values For fetching the Join Query of Criteria Group Logic and criteria Group.
     *
     * @param groupIds
     * @param superAdmins
     * @param technicians
     * @return
     * @throws Exception
     */
    public static String getCriteriaGroupQuery(List groupIds, List superAdmins, List technicians) throws Exception {
        SelectQuery query = getCriteriaGroupDO(groupIds);
        String totalQuery = "";
        if (query != null) {
            // prefixOR false means the first clause is not preceded by ' OR ', so the text can
            // stand alone in a where clause.
            totalQuery = getCriteriaValue(query, superAdmins, technicians, false);
        }
        return totalQuery;
    }

    /**
     * This method returns the Join Query as Criteria values For fetching the Join Query of Criteria Group Logic and criteria Group.
     *
     * @param groupIds
     * @param superAdmins
     * @param technicians
     * @return
     * @throws Exception
     */
    public static Criteria getCriteriaGroupQueryTemp(List groupIds, List superAdmins, List technicians) throws Exception {
        SelectQuery query = getCriteriaGroupDO(groupIds);
        // Returns null only if no query was built; otherwise the Criteria form of the groups'
        // owner-restricted criteria, which can itself be null.
        return (query != null) ? getCriteriaValueObj(query, superAdmins, technicians) : null;
    }

    public static Map<Long,Long> groupValuesIntoRange(List<Long> list){
        // Uses a threshold of 10. A run is kept as one range only when its last value minus its
        // first is at least 10. Example: 1..11 becomes {1=11}, while 1..10 (span 9) is split into
        // ten single entries, unless it is the final run.
        return groupValuesIntoRange(list, (byte)10);
    }

    /**
     * Sorts the list and maps each start of a run of consecutive values to its end; runs shorter
     * than minRangeValue are split into single values (key equal to value).
     */
    public static Map<Long,Long> groupValuesIntoRange(List<Long> list, byte minRangeValue){
        Map<Long,Long> returnMap = new LinkedHashMap<>();
        // Sorting changes the caller's list in place. A list that cannot be modified would throw
        // here.
        Collections.sort(list);
        final Long unitValue = 1L;

        Iterator<Long> itr = list.iterator();
        Long previousValue = null;
        Long startOfNewRange = null;
        // The first value opens a run and is provisionally mapped to itself. A one-element list
        // [7] therefore ends as {7=7}.
        if(itr.hasNext()){
            startOfNewRange = previousValue = itr.next();
            returnMap.put(startOfNewRange,startOfNewRange);
        }
        while(itr.hasNext()){
            Long currentValue = itr.next();
            // The long difference is compared with the unboxed unit value, so the test is numeric.
            // A duplicate gives 0 and ends the run. For [5,5], 5=5 is stored, a new run starts at
            // the second 5, and the result is {5=5}.
            if(currentValue - previousValue != unitValue){
                //broken range 
                if(previousValue - startOfNewRange < minRangeValue){
                    for(Long rangeMember = startOfNewRange;rangeMember <= previousValue; rangeMember++){
                        returnMap.put(rangeMember,rangeMember);
                    }
                }
                else{
                    // Long run: a single entry from start to end. Example: 100..120 spans 20,
                    // which is at least 10, so it is stored as 100=120.
                    returnMap.put(startOfNewRange,previousValue);
                }
                startOfNewRange = currentValue;
            }
            previousValue = currentValue;
        }
        // The last run is always stored as start to end, even when short. Trailing 7,8 gives 7=8.
        // For an empty list both values are null and null=null is stored; the compact builders
        // only call this with more than 20 ids.
        returnMap.put(startOfNewRange,previousValue);

        return returnMap;
    }

    /**
     * Returns null for null ids. Up to 20 ids become one IN (code 8) or NOT IN (code 9) Criteria.
     * Larger lists are grouped into ranges, and long runs become BETWEEN (14) or NOT_BETWEEN (15)
     * parts, ORed with one list of the single ids.
     */
    public static Criteria getCompactCriteriaString(Column column, List<Long> ids, boolean inTypeCriteria){
        if (ids == null){
            return null;
        }
        int inTypeQueryConstant = (inTypeCriteria)?8:9;
        int betweenTypeQueryConstant = (inTypeCriteria)?14:15;
        if (ids.size() <= 20){
            return new Criteria(column,ids.toArray(new Long[0]),inTypeQueryConstant);
        }
        // Example: ids 1..25 plus 40 (26 ids) give {1=25, 40=40}. With inTypeCriteria true the
        // result is IN(40) OR BETWEEN(1,25).
        Map<Long,Long> compactIds = groupValuesIntoRange(ids);
        List<Long> inList = new ArrayList<>();
        Criteria betweenOrCriteria = null;
        for (Iterator<Map.Entry<Long, Long>> itr = compactIds.entrySet().iterator(); itr.hasNext();) {
            Map.Entry<Long, Long> entry = itr.next();
            if (entry.getKey() != entry.getValue()){
                Criteria bet = new Criteria(column,new Long[]{entry.getKey(),entry.getValue()},betweenTypeQueryConstant);
                betweenOrCriteria = (betweenOrCriteria!=null)?betweenOrCriteria.or(bet):bet;
            }
            else{
                inList.add(entry.getKey());
            }
        }

        Criteria returnCriteria = null;
        if (!inList.isEmpty()){
            // Single ids form the first part and the chain of range parts is ORed after them. Each
            // part can be absent, but at least one exists for a non-empty list.
            returnCriteria = new Criteria(column,(inList.toArray(new Long[0])),inTypeQueryConstant);
        }
        if (betweenOrCriteria != null){
            returnCriteria = (returnCriteria == null) ? betweenOrCriteria : returnCriteria.or(betweenOrCriteria);
        }        
        return returnCriteria;
    }

    /**
     * String form of the compact criteria. Null ids give an empty string. Up to 20 ids give
     * columnName, the operator and the ids joined by PMPUtils.getCSVString in the caller's order,
     * without outer parentheses. Larger lists are sorted, grouped and wrapped in parentheses.
     */
    public static String getCompactCriteriaString(String columnName, List<Long> ids, boolean inTypeCriteria){
        if (ids == null){
            return "";
        }
        String inTypeQueryConstant = (inTypeCriteria)?" IN ":" NOT IN ";
        String betweenTypeQueryConstant = (inTypeCriteria)?" BETWEEN ":" NOT_BETWEEN ";
        if (ids.size() <= 20){
            return columnName+inTypeQueryConstant+" ("+PMPUtils.getCSVString(ids)+")";
        }
        // Example: ids 1..25 plus 40 with inTypeCriteria true give '(col IN  (40) OR col BETWEEN 1
        // AND 25)'. The double space comes from joining the ' IN ' and ' (' literals.
        Map<Long,Long> compactIds = groupValuesIntoRange(ids);
        String inCriteria = columnName+inTypeQueryConstant+" (";
        String betweenOrCriteria = null;
        for (Iterator<Map.Entry<Long, Long>> itr = compactIds.entrySet().iterator(); itr.hasNext();) {
            Map.Entry<Long, Long> entry = itr.next();
            if (entry.getKey() != entry.getValue()){
                String bet = columnName+betweenTypeQueryConstant+String.valueOf(entry.getKey())+" AND "+String.valueOf(entry.getValue());
                betweenOrCriteria =(betweenOrCriteria!=null)?betweenOrCriteria+" OR "+bet : bet;
            }
            else{
                // Single ids are appended comma-separated. The trailing '(' shows that no id has
                // been written yet.
                inCriteria = (inCriteria.endsWith("("))?(inCriteria+String.valueOf(entry.getKey())):(inCriteria+","+String.valueOf(entry.getKey()));
            }
        }

        String returnCriteria = "";
        // If there are no single ids, the IN part is left out entirely instead of being emitted as
        // an empty list.
        if (!inCriteria.endsWith("(")){
            returnCriteria = inCriteria.concat(")");            
        }
        if (betweenOrCriteria != null){
            returnCriteria = (returnCriteria.isEmpty()) ? betweenOrCriteria : returnCriteria + " OR " + betweenOrCriteria;
        }
        return "("+returnCriteria+")";
    }

    /**
     * Same behaviour as the Column-based getCompactCriteriaString above. The only difference is
     * that range bounds are passed as a primitive long[] pair instead of a Long[] pair.
     */
    public static Criteria getCompactCriteria(Column column, List<Long> ids, boolean inTypeCriteria){
        int inTypeQueryConstant = (inTypeCriteria)?8:9;
        int betweenTypeQueryConstant = (inTypeCriteria)?14:15;
        List<Long> inCriteriaIdList = new ArrayList<>();
        Criteria finalBetweenCriteria = null;
        Criteria finalCriteria = null;
        if (ids == null){
            return null;
        }
        if (ids.size() <= 20){
            return new Criteria(column,ids.toArray(new Long[0]),inTypeQueryConstant);
        }
        Map<Long,Long> compactIds = groupValuesIntoRange(ids);
        for (Map.Entry<Long, Long> entry : compactIds.entrySet()) {
            Long key = entry.getKey();
            Long value = entry.getValue();
            if (key != value){
                Criteria betweenCriteria = new Criteria(column,new long[]{key,value},betweenTypeQueryConstant);
                finalBetweenCriteria = (finalBetweenCriteria != null)?(finalBetweenCriteria.or(betweenCriteria)) : betweenCriteria;
            }
            else{
                inCriteriaIdList.add(key);
            }
        }
        if (!inCriteriaIdList.isEmpty()){
            finalCriteria = new Criteria(column,inCriteriaIdList.toArray(new Long[0]),inTypeQueryConstant);
        }
        if (finalBetweenCriteria != null){
            finalCriteria = (finalCriteria == null) ? finalBetweenCriteria : finalCriteria.or(finalBetweenCriteria);
        }
        return finalCriteria;
    }

    /**
     * Runs query, a resource group joined to its criteria group and logic rows, and returns SQL
     * text. For each logic row it ORs the group's criteria built by
     * PasswordViewHandler.constructCriteriaGroupCriteria, restricted to the group's eligible
     * owners unless the group is super-admin shared.
     */
    public static String getCriteriaValue(SelectQuery query, List superAdmins, List technicians, boolean prefixOR) throws Exception {
        DataObject dataObj = PersistenceHandler.persistence.get(query);
        StringBuilder totalQuery= new StringBuilder();
        int count = 0;
        boolean isSuperAdminShared = false;
        ArrayList userIds = null;
        if (dataObj.containsTable("Ptrx_CriteriaGroupLogic")) {
            for (Iterator it = dataObj.getRows("Ptrx_CriteriaGroupLogic"); it.hasNext();) {
                Row row = (Row) it.next();
                Long grpId = (Long) row.get("GROUPID");
                // The owner is read from the Ptrx_ResourceGroup rows fetched by the same query, so
                // the query must select that table's columns.
                Long ownerId = getResGrpOwnerId(dataObj, grpId);
                String logic = (String) row.get("LOGICVALUE");
                Criteria crit = new Criteria(new Column("Ptrx_CriteriaGroup", "GROUPID"), grpId, 0);
                
                // Null from getCriteriaGroupOwners means a super admin owns the group or holds a
                // complete-access share on it. The criteria then applies to resources of any
                // owner.
                userIds = getCriteriaGroupOwners(ownerId, grpId, superAdmins, technicians);

                isSuperAdminShared = (userIds == null);
                // The loop body runs exactly once. The row iterator for this group is handed to
                // the builder, and the loop breaks after the first pass whether or not any text
                // was produced.
                for (Iterator itr = dataObj.getRows("Ptrx_CriteriaGroup", crit); /* Do Nothing */; )  {
                    String criteriaQuery = PasswordViewHandler.constructCriteriaGroupCriteria(itr, logic);

                    if(!criteriaQuery.equals("")){
                        // A leading ' OR ' is written when prefixOR is set or when an earlier
                        // clause exists, so the text can be appended after an existing condition.
                        if (prefixOR || count != 0) {
                            totalQuery.append(" OR ");
                        }
                        if(isSuperAdminShared){
                            totalQuery.append(" (").append(criteriaQuery).append(" ) ");
                        }else{
                            // Restricted form: the owner-id text from getCompactCriteriaString,
                            // then AND, then the criteria in parentheses. Example: owners 4 and 7
                            // with criteria X give the IN list of 4 and 7 ANDed with (X ).
                            totalQuery.append("(").append(getCompactCriteriaString("Ptrx_Owner.USERID",userIds,true)).append(" AND (").append(criteriaQuery).append(" )) ");
                            count++;
                        }
                        count++;
                    }
                    break;
                }
            }
        }
        return totalQuery.toString();
    }

    /**
     * Object form. Each logic row's CRITERIAQUERY is deserialized into a Criteria.
     * Super-admin-shared groups are ORed in unchanged, and other groups are ORed in as the
     * owner-id compact criteria AND the group criteria. The result is null when no row yields
     * criteria.
     */
    public static Criteria getCriteriaValueObj(SelectQuery query, List superAdmins, List technicians) throws Exception {
        boolean isSuperAdminShared = false;
        Criteria finalCriteria = null;
        DataObject dataObj = PersistenceHandler.persistence.get(query);
        if (dataObj.containsTable("Ptrx_CriteriaGroupLogic")) {
            for (Iterator groupLogicItr = dataObj.getRows("Ptrx_CriteriaGroupLogic"); groupLogicItr.hasNext(); /*Do nothing*/) {
                Row row = (Row) groupLogicItr.next();
                Long grpId = (Long) row.get("GROUPID");
                Long ownerId = getResGrpOwnerId(dataObj, grpId);
                String criteriaQuery = row.getString("CRITERIAQUERY");
                ArrayList<Long> userIds = getCriteriaGroupOwners(ownerId, grpId, superAdmins, technicians);
                isSuperAdminShared = (userIds == null);
                Criteria bufferCriteria = ResourceGroupDBUtil.getDeserializedDynamicGroupCriteria(criteriaQuery); // converts the string to criteria object
                // Rows whose stored criteria deserializes to null add nothing, not even an owner
                // restriction.
                if(bufferCriteria != null){
                    if(isSuperAdminShared){
                        finalCriteria = (finalCriteria != null)?finalCriteria.or(bufferCriteria):bufferCriteria;
                    }
                    else{
                        Criteria compactCriteria = getCompactCriteria(Column.getColumn("Ptrx_Owner", "USERID"),userIds,true);
                        if(finalCriteria != null && compactCriteria != null ) {
                            finalCriteria = finalCriteria.or(compactCriteria.and(bufferCriteria));
                        }
                        else if (compactCriteria != null) {
                            finalCriteria = compactCriteria.and(bufferCriteria);
                        }
                    }                        
                }
            }
        }
        return finalCriteria;
    }

    /**
     * Turns a map of owner-key to group ids into SQL text. For each key, the criteria of its
     * groups are ORed together and then wrapped in an owner filter chosen by the key's form. Keys
     * come from the share analysis in constructResGrpUserIdsHashCriteria.
     */
    public static String getCriteriaValue(HashMap<String,Set<Long>> usrIdsGrpIdMap, SelectQuery criteriaGroupLogic, boolean prefixOR) throws Exception {
        StringBuilder totalQuery= new StringBuilder();
        DataObject dObjCriGrpLogic = PersistenceHandler.persistence.get(criteriaGroupLogic);
        int count = 0;
        Iterator<Map.Entry<String,Set<Long>>>hashMapItr = usrIdsGrpIdMap.entrySet().iterator();
        while(hashMapItr.hasNext()){
            Map.Entry<String,Set<Long>> entry = hashMapItr.next();
            String userIds = entry.getKey();
            Set<Long> groupIds = entry.getValue();
            int groupIdCount = 0;
            StringBuilder criteriaQuery = new StringBuilder();
            for(Long groupId :groupIds){
                // Only the first logic row of each group is read, because both inner loops break
                // after a single pass.
                for (Iterator it = dObjCriGrpLogic.getRows("Ptrx_CriteriaGroupLogic",new Criteria(new Column("Ptrx_CriteriaGroupLogic","GROUPID"),groupId,0)); it.hasNext();) {
                    Row row = (Row) it.next();
                    String logic = (String) row.get("LOGICVALUE");
                    Criteria crit = new Criteria(new Column("Ptrx_CriteriaGroup", "GROUPID"), groupId, 0);
                    for (Iterator itr = dObjCriGrpLogic.getRows("Ptrx_CriteriaGroup", crit); /*Do Nothing*/; ) {
                        String resultQuery = PasswordViewHandler.constructCriteriaGroupCriteria(itr, logic);
                        // groupIdCount is reset for each key, so ' OR ' separates the groups that
                        // share one owner key. Example: groups 11 and 12 under one key give ' (
                        // c11 )  OR  ( c12 ) '.
                        if(groupIdCount != 0){
                            criteriaQuery.append(" OR ");
                        }
                        criteriaQuery.append(" ( ");
                        criteriaQuery.append(resultQuery);
                        criteriaQuery.append(" ) ");
                        groupIdCount++;
                        break;
                    }
                    break;
                }
            }

            // count spans the whole map, so every key after the first, or the first too when
            // prefixOR is set, starts with ' OR '.
            if ((count != 0) || prefixOR) {
                totalQuery.append(" OR ");
            }
            // The reserved super-admin key gets its groups' criteria with no owner filter, because
            // those groups may match resources of any owner.
            if(userIds.equals("SUPER_ADMIN_MANAGE_OWNED")){
                totalQuery.append(" ( ");
                totalQuery.append(criteriaQuery);
                totalQuery.append(" ) ");        
            }
            else{
                // A key in parentheses holds several owner ids and becomes an IN list. Any other
                // key is a single owner id and becomes an equality, e.g. key '5' gives '
                // (Ptrx_Owner.USERID = 5 AND ( ... )) '.
                if(userIds.startsWith("(")){
                    totalQuery.append(" (Ptrx_Owner.USERID IN ");   
                }
                else{
                    totalQuery.append(" (Ptrx_Owner.USERID = ");
                }

                totalQuery.append(userIds);
                totalQuery.append(" AND ( ");
                totalQuery.append(criteriaQuery);
                totalQuery.append(" )) ");
            }
            count++;
        }

        return totalQuery.toString();
    }

    /**
     * Builds the combined criteria from the map of owner user ids to resource group ids.
     */
    public static Criteria getCriteriaValueObj(HashMap<String, Set<Long>> usrIdsGrpIdMap, SelectQuery criteriaGroupLogic) throws Exception {
        // Object form of the map-based builder. Each key yields (owner filter AND the OR of its
        // groups' criteria), and these are ORed together. The super-admin key contributes its
        // criteria without an owner filter.
        Criteria finalCriteria = null;
        
        // Loads all criteria groups and their logic rows once. The loop below then filters this
        // DataObject in memory per group id instead of querying again.
        DataObject dObjCriGrpLogic = PersistenceHandler.persistence.get(criteriaGroupLogic);
        
        String userIds;
        Set<Long> groupIds;
        
        Criteria ownerIdCriteria;
        
        for (Map.Entry<String, Set<Long>> entry : usrIdsGrpIdMap.entrySet()) {
            userIds = entry.getKey();
            groupIds = entry.getValue();
                
            Criteria bufferCriteria = null;
            for(Long groupId: groupIds) {
                Iterator<Row> groupLogicItr = dObjCriGrpLogic.getRows("Ptrx_CriteriaGroupLogic", new Criteria(new Column("Ptrx_CriteriaGroupLogic", "GROUPID"), groupId, 0));
                
                // Only the first logic row of a group is used. A group without one adds nothing to
                // its key's criteria.
                if(groupLogicItr.hasNext()) {
                    Row row = groupLogicItr.next();
                    String criteriaQuery = row.getString("CRITERIAQUERY");
                    Criteria dynamicCriteria = ResourceGroupDBUtil.getDeserializedDynamicGroupCriteria(criteriaQuery);
                    if(bufferCriteria != null) {
                        bufferCriteria = bufferCriteria.or(dynamicCriteria);
                    } else {
                        bufferCriteria = dynamicCriteria;
                    }
                }
            }
            
            // Super-admin-shared groups are ORed in with no owner restriction. continue skips the
            // parsing below, because this key is not a number.
            if("SUPER_ADMIN_MANAGE_OWNED".equals(userIds)) {
                finalCriteria = finalCriteria != null ? finalCriteria.or(bufferCriteria) : bufferCriteria;
                continue;
            }
            
            // A key in parentheses is a comma list of owner ids, e.g. '(3,8)' gives {3,8} for an
            // IN match (code 8). Empty parentheses are replaced by -1, so the IN list is never
            // empty.
            if(userIds.startsWith("(")){
                userIds = userIds.substring(userIds.indexOf('(')+1, userIds.indexOf(')')).trim();
                long[] userIdArr = new long[] {-1L};
                if(!userIds.isEmpty()){
                    userIdArr = Arrays.stream(userIds.split(",")).mapToLong(Long::parseLong).toArray();
                }
                ownerIdCriteria = new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), userIdArr , 8);
            }else{
                // Any other key is parsed as a single owner id and matched by value.
                ownerIdCriteria = new Criteria(Column.getColumn("Ptrx_Owner", "USERID"),Long.parseLong(userIds), 0);
            }
                
            // Each key adds (owner filter AND its groups' criteria), ORed with everything built so
            // far.
            finalCriteria = finalCriteria != null ? finalCriteria.or(ownerIdCriteria.and(bufferCriteria)) : ownerIdCriteria.and(bufferCriteria);
        }
        
        return finalCriteria;
    }
    
    
    /*
     * Summary: 
     (ALL the condition given in the select table with where condition are all "AND" conditions)
     SELECT RESOURCEGROUP.GROUPID,RESOURCEGROUP.USERID,USERLEVEL.ACCESSTYPE,USERLEVEL.GROUPID,USERLEVEL.SHAREDUSERID 
     FROM RESOURCEGROUP JOIN USERLEVEL ON RESOURCEGROUP.GROUPID=USERLEVEL.GROUPID 
     where (USERLEVEL.ACCESSTYPE = accessType AND USERLEVEL.GROUPID IN(groupIdsToBeChecked[]) 
                    AND 
(USERLEVEL.SHAREDUSERID = userId or USERLEVEL.USERID = userId))
     */
    
    public static SelectQuery getCriteriaResGrpUsrOwnersDO(Long userId, String accessType) throws Exception{
        // Defaults: match the user's own shares, apply no technician filter and no group filter.
        // This is the first step of the share analysis.
        return getCriteriaResGrpUsrOwnersDO(userId, accessType, true, null, null);
    }
    
    /**
     * Returns user-level share rows for criteria groups. The inner join to Ptrx_CriteriaGroupLogic
     * drops plain static groups. Rows are filtered by access type and, optionally, by the share
     * target being a technician, by the group being one of groupIdsToBeChecked, and by the user's
     * own involvement.
     */
    public static SelectQuery getCriteriaResGrpUsrOwnersDO(Long userId, String accessType, boolean isUsrShrApply,ArrayList technicians, Set<Long> groupIdsToBeChecked) throws Exception{
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_ResourceGroup"));
        Column selCol1 = new Column("Ptrx_ResourceGroup","GROUPID");
        Column selCol2 = new Column("Ptrx_ResourceGroup","USERID");
        Column selCol3 = new Column("Ptrx_ResGrpUser","*");
        Column selCol4 = new Column("Ptrx_CriteriaGroupLogic", "LOGICID");
        query.addSelectColumn(selCol1);
        query.addSelectColumn(selCol2);
        query.addSelectColumn(selCol3);
        query.addSelectColumn(selCol4);

        String[] rgId = {"GROUPID"};
        String[] rguId = {"GROUPID"};
        String[] cglId = {"GROUPID"};

        query.addJoin(new Join("Ptrx_ResourceGroup","Ptrx_ResGrpUser", rgId, rguId,2));
        query.addJoin(new Join("Ptrx_ResGrpUser", "Ptrx_CriteriaGroupLogic", rguId, cglId, 2));
        Criteria crit = new Criteria(new Column("Ptrx_ResGrpUser","ACCESSTYPE"),accessType,0);
        // With isUsrShrApply false and technicians given, every technician share of the listed
        // groups is returned, whoever the current user is. The caller uses these rows to collect
        // all owners eligible under each group.
        if(technicians != null && !technicians.isEmpty()){
            crit = crit.and(new Criteria(new Column("Ptrx_ResGrpUser", "SHAREDUSERID"), PMPUtils.getQuerySubstituteStringArrayForInputObjectArray(technicians.toArray()), 8));
        }
        if(groupIdsToBeChecked != null && !groupIdsToBeChecked.isEmpty()){
            crit = crit.and(new Criteria(new Column("Ptrx_ResGrpUser", "GROUPID"), groupIdsToBeChecked.toArray(new Long[0]), 8));
        }   
        if(isUsrShrApply){
            Criteria UsrShrCrit = new Criteria(new Column("Ptrx_ResGrpUser","SHAREDUSERID"),userId,0);
            UsrShrCrit = UsrShrCrit.or(new Criteria(new Column("Ptrx_ResGrpUser","USERID"),userId,0));
            crit = crit.and(UsrShrCrit);
        }
        query.setCriteria(crit);
        return query;
    }

    /*
     * Summary: Query for get the owners of usergroup level shares
SELECT RESOURCEGROUP.GROUPID,RESOURCEGROUP.USERID,USERGROUPLEVEL.*,USERGROUPMEMBERS.* 
FROM RESOURCEGROUP JOIN USERGROUPLEVEL ON RESOURCEGROUP.GROUPID=USERGROUPLEVEL.GROUPID 
JOIN USERGROUPMEMBERS ON USERGROUPLEVEL.USERGROUPID=USERGROUPMEMBERS.USERGROUPID where (USERGROUPLEVEL.ACCESSTYPE= accessType AND USERGROUPLEVEL.GROUPID IN(groupIdsToBeChecked[]) 
                AND
               (USERGROUPMEMBERS.USERID = userId or USERGROUPLEVEL.USERID = userId) )
     */

    public static SelectQuery getCriteriaResGrpUsrGrpOwnersDO(Long userId, String accessType) throws Exception{
        // Defaults for the user-group share step: match the user's user groups or USERID, with no
        // technician, group or exclusion filter.
        return getCriteriaResGrpUsrGrpOwnersDO(userId, accessType, true, null, null,null);
    }
    
    /**
     * User-group counterpart of the query above. Ptrx_ResGrpUserGroup is joined to the members of
     * each user group, so one member row exists per member. Groups in superAdminSharedGroupIds are
     * excluded with code 9, and groupIdsToBeChecked is kept with code 8.
     */
    public static SelectQuery getCriteriaResGrpUsrGrpOwnersDO(Long userId, String accessType, boolean isUsrShrApply,ArrayList technicians, Set<Long> groupIdsToBeChecked, Set<Long> superAdminSharedGroupIds) throws Exception{
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_ResourceGroup"));
        Column selCol1 = new Column("Ptrx_ResourceGroup","GROUPID");
        Column selCol2 = new Column("Ptrx_ResourceGroup","USERID");
        Column selCol3 = new Column("Ptrx_ResGrpUserGroup", "*");
        Column selCol4 = new Column("Ptrx_UserGroupMembers", "*");
        Column selCol5 = new Column("Ptrx_CriteriaGroupLogic", "LOGICID");

        query.addSelectColumn(selCol1);
        query.addSelectColumn(selCol2);
        query.addSelectColumn(selCol3);
        query.addSelectColumn(selCol4);
        query.addSelectColumn(selCol5);

        String[] rgId = {"GROUPID"};
        String[] rgugId = {"GROUPID"};
        String[] cglId = {"GROUPID"};
        String[] rgugUGId = {"USERGROUPID"};
        String[] ugmUGId = {"USERGROUPID"};

        query.addJoin(new Join("Ptrx_ResourceGroup","Ptrx_ResGrpUserGroup",rgId,rgugId, 1));
        query.addJoin(new Join("Ptrx_ResGrpUserGroup", "Ptrx_CriteriaGroupLogic", rgugId, cglId, 2));
        query.addJoin(new Join("Ptrx_ResGrpUserGroup","Ptrx_UserGroupMembers",rgugUGId,ugmUGId,2));
        Criteria crit = new Criteria(new Column("Ptrx_ResGrpUserGroup","ACCESSTYPE"),accessType, 0);
        if(technicians != null && !technicians.isEmpty()){
            // The technician filter applies to the members, so only members who are resource
            // owners are returned.
            crit = crit.and(new Criteria(new Column("Ptrx_UserGroupMembers", "USERID"), PMPUtils.getQuerySubstituteStringArrayForInputObjectArray(technicians.toArray()), 8));
        }
        if(superAdminSharedGroupIds != null && !superAdminSharedGroupIds.isEmpty()){
            crit = crit.and(new Criteria(new Column("Ptrx_ResGrpUserGroup", "GROUPID"), superAdminSharedGroupIds.toArray(new Long[0]), 9));
        }
        if(groupIdsToBeChecked != null && !groupIdsToBeChecked.isEmpty()){
            crit = crit.and(new Criteria(new Column("Ptrx_ResGrpUserGroup", "GROUPID"), groupIdsToBeChecked.toArray(new Long[0]), 8));
        }   
        if(isUsrShrApply){
            // With isUsrShrApply, shares to any user group the user belongs to, or shares whose
            // USERID is the user, qualify.
            ArrayList<Long> userGroupIds = PMPUtils.getUserGroupId(userId);
            Criteria UsrShrCrit = new Criteria(new Column("Ptrx_ResGrpUserGroup","USERGROUPID"), userGroupIds.toArray(new Long[0]), 8);
            UsrShrCrit = UsrShrCrit.or(new Criteria(new Column("Ptrx_ResGrpUserGroup","USERID"),userId,0));
            crit = crit.and(UsrShrCrit);
        }
        query.setCriteria(crit);
        return query;
    }
    
    /**
     * Selects the criteria groups with their inner-joined logic rows for the given ids. Callers
     * build it only after checking that groupIds is non-empty, and the map-based builders then
     * filter its rows per group.
     */
    public static SelectQuery getCriteriaGroupLogic(Set<Long> groupIds) throws Exception{
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_CriteriaGroup"));
        Column selCol1 = new Column("Ptrx_CriteriaGroup","*");
        query.addSelectColumn(selCol1);

        Column selCol2 = new Column("Ptrx_CriteriaGroupLogic","*");
        query.addSelectColumn(selCol2);

        
        Join join = new Join("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroupLogic",
                new String[] { "GROUPID" }, new String[] { "GROUPID" }, 2);
        query.addJoin(join);

        Criteria crit = new Criteria(new Column("Ptrx_CriteriaGroup","GROUPID"), groupIds.toArray(new Long[0]) , 8);
        query.setCriteria(crit);
        return query;
    }

    /**
     * Reads resource owners and super admins fresh on every call, then uses the 'complete' access
     * type through the overloads below.
     */
    public static String constructResGrpUserIdsHashCriteria(Long userId) throws Exception {
        ArrayList<Long> technicians = new ArrayList<>(PMPUser.getResourceOwners());
        ArrayList<Long> superAdmins = PMPNotificationUtils.getSuperAdminUserIds(true);
        return constructResGrpUserIdsHashCriteria(userId, superAdmins, technicians);
    }
    
    public static Criteria constructResGrpUserIdsHashCriteriaObj(Long userId) throws Exception {
        ArrayList<Long> technicians = new ArrayList<>(PMPUser.getResourceOwners());
        ArrayList<Long> superAdmins = PMPNotificationUtils.getSuperAdminUserIds(true);
        return constructResGrpUserIdsHashCriteriaObj(userId, superAdmins, technicians);
    }
    
    public static String constructResGrpUserIdsHashCriteria(Long userId, ArrayList superAdmins, ArrayList technicians) throws Exception {
        return constructResGrpUserIdsHashCriteria(userId, superAdmins, technicians, "complete");
    }
    
    public static Criteria constructResGrpUserIdsHashCriteriaObj(Long userId, ArrayList superAdmins, ArrayList technicians) throws Exception {
        return constructResGrpUserIdsHashCriteriaObj(userId, superAdmins, technicians, "complete");
    }
    
    /**
     * String form of the share analysis. Returns '' for a super admin or when no criteria group is
     * shared with the user. Otherwise it returns text starting with ' OR ' that limits each shared
     * criteria group's matches to resources owned by the group owner or by technicians with a
     * complete-access share on it.
     */
    public static String constructResGrpUserIdsHashCriteria(Long userId, ArrayList superAdmins, ArrayList technicians, String accessType) throws Exception {
        if (superAdmins.contains(userId)) {
			return "";
        }
        // Groups are keyed by the string form of their sorted eligible owner list. Groups with
        // identical owner sets therefore share a single owner filter in the generated SQL.
        HashMap<String, Set<Long>> usrIdsGrpIdMap = new HashMap<>();
        // Collects groups that a super admin owns or holds a complete-access share on. They end up
        // under the SUPER_ADMIN_MANAGE_OWNED key and get no owner filter.
        Set<Long> superAdminSharedGroupIds = new HashSet<>();
        
        // grpIdUsrMap holds group to owner plus complete-access sharers from user-level shares;
        // grpIdUsrGrpMap holds the same from user-group shares.
        HashMap<Long, Set<Long>> grpIdUsrMap = new HashMap<>();
        HashMap<Long, Set<Long>> grpIdUsrGrpMap = new HashMap<>();
        
        //Get all the Set of groupIds that the user has explicit access to
        //The set is collected in two parts: user level and user group level shares
        Set<Long> groupIdsToBeProcessed = new HashSet<>();
        
        //Resource access at user level
        SelectQuery shareUsrQuery = ResourceTabHandler.getCriteriaResGrpUsrOwnersDO(userId, accessType);
        // Step 1: the criteria groups shared with the user directly at the requested access type.
        // This DataObject is read again in step 6.
        DataObject dObjUsrLvlShr = PersistenceHandler.persistence.get(shareUsrQuery);
        if(dObjUsrLvlShr.containsTable("Ptrx_ResourceGroup")) {
            Iterator iter = dObjUsrLvlShr.getRows("Ptrx_ResourceGroup");
            while(iter.hasNext()) {
                Row r = (Row)iter.next();
                
                //userId condition is checked using combined criteria from SHAREDUSER and USER
                groupIdsToBeProcessed.add((Long)r.get("GROUPID"));
            }
        }
        
        //Resource access at user group level
        SelectQuery shareUsrGrpQuery = ResourceTabHandler.getCriteriaResGrpUsrGrpOwnersDO(userId, accessType);
        // Step 2: the criteria groups that reach the user through a user group. This DataObject is
        // also read again in step 6.
        DataObject dObjUsrGrpLvlShr = PersistenceHandler.persistence.get(shareUsrGrpQuery);
        if(dObjUsrGrpLvlShr.containsTable("Ptrx_ResGrpUserGroup")) {
            Iterator iter = dObjUsrGrpLvlShr.getRows("Ptrx_ResGrpUserGroup");
            while(iter.hasNext()) {
                Row r = (Row)iter.next();
                
                //userId condition is checked using combined criteria from USERGROUPMEMBERS and USER
                groupIdsToBeProcessed.add((Long)r.get("GROUPID"));
            }
        }
        // No shared criteria group means no criteria needs adding, so the empty string is returned
        // without further queries.
        if(groupIdsToBeProcessed.isEmpty()){
            return "";
        }
        
        // Built while groupIdsToBeProcessed still holds every shared group. The ids are copied
        // into the Criteria now, so removals in later steps do not shrink the logic lookup.
        SelectQuery criteriaGroupLogic = getCriteriaGroupLogic(groupIdsToBeProcessed);
        
        //Resource access at user level
        SelectQuery manageshareUsrQuery = ResourceTabHandler.getCriteriaResGrpUsrOwnersDO(userId, "complete", false, technicians, groupIdsToBeProcessed);
        DataObject dObjUsrLvlManageShr = PersistenceHandler.persistence.get(manageshareUsrQuery);
        if(dObjUsrLvlManageShr.containsTable("Ptrx_ResourceGroup")) {
            Iterator resgrpUsrIter = dObjUsrLvlManageShr.getRows("Ptrx_ResGrpUser");
            while(resgrpUsrIter.hasNext()) {
                Row resgrpRow = (Row)resgrpUsrIter.next();
                Long groupId = (Long)resgrpRow.get("GROUPID");
                Long sharedUserId = (Long)resgrpRow.get("SHAREDUSERID");
                Long ownerId = (Long)resgrpRow.get("USERID");
				// Rules per share row. A group already marked super-admin stays marked. A
				// super-admin owner marks the group. Otherwise the owner and the sharer are added,
				// and a super-admin sharer drops the collected ids and marks the group. Example:
				// group 20 owned by 5 and shared with 6 and with super admin 1 ends up marked.
				if (!(superAdminSharedGroupIds.contains(groupId))) {
					if (!(superAdmins.contains(ownerId))) {
						grpIdUsrMap = putKeyValueIdMap(grpIdUsrMap,
								groupId, ownerId);
						if (!(superAdmins.contains(sharedUserId))) {
							grpIdUsrMap = putKeyValueIdMap(grpIdUsrMap,
									groupId, sharedUserId);
                        }else{
                            grpIdUsrMap.remove(groupId);
                            superAdminSharedGroupIds.add(groupId);
                        }
					} else {
						superAdminSharedGroupIds.add(groupId);
					}
				}
            }
        }
        
        // Marked groups need no owner analysis, so they are removed before the user-group query.
        groupIdsToBeProcessed.removeAll(superAdminSharedGroupIds);
        if(!groupIdsToBeProcessed.isEmpty()){
            //Resource access at user group level
            SelectQuery manageshareUsrGrpQuery = ResourceTabHandler.getCriteriaResGrpUsrGrpOwnersDO(userId, "complete", false, technicians, groupIdsToBeProcessed, superAdminSharedGroupIds);
            DataObject dObjUsrGrpLvlManageShr = PersistenceHandler.persistence.get(manageshareUsrGrpQuery);
            if(dObjUsrGrpLvlManageShr.containsTable("Ptrx_ResGrpUserGroup")) {
                // Indexes each user group's members first, so every share row below can be
                // expanded to its members without another query.
                HashMap<Long, Set<Long>> usrgrpUsrMap = new HashMap<>();
                Iterator usrgrpUserIter = dObjUsrGrpLvlManageShr.getRows("Ptrx_UserGroupMembers");
                while(usrgrpUserIter.hasNext()) {
                    Row usrgrpRow = (Row)usrgrpUserIter.next();
                    Long usergroupId = (Long)usrgrpRow.get("USERGROUPID");
                    Long sharedUserId = (Long)usrgrpRow.get("USERID");
                    
                    usrgrpUsrMap = putKeyValueIdMap(usrgrpUsrMap, usergroupId, sharedUserId);
                }
                
                Iterator resgrpUsrGroupIter = dObjUsrGrpLvlManageShr.getRows("Ptrx_ResGrpUserGroup");
                while(resgrpUsrGroupIter.hasNext()) {
                    Row resgrpRow = (Row)resgrpUsrGroupIter.next();
                    Long groupId = (Long)resgrpRow.get("GROUPID");
                    Long usergroupId = (Long)resgrpRow.get("USERGROUPID");
                    Long ownerId = (Long)resgrpRow.get("USERID");
					if (!(superAdminSharedGroupIds.contains(groupId))) {
						if (!(superAdmins.contains(ownerId))) {
							grpIdUsrGrpMap = putKeyValueIdMap(grpIdUsrGrpMap,
									groupId, ownerId);
							// The inner join to the members means each returned share row has
							// member entries in usrgrpUsrMap for its user group.
							Set<Long> usrIdList = usrgrpUsrMap.get(usergroupId);
							for (Long sharedUserId : usrIdList) {
								if (!(superAdmins.contains(sharedUserId))) {
									grpIdUsrGrpMap = putKeyValueIdMap(
											grpIdUsrGrpMap, groupId, sharedUserId);
								} else {
	                                // A super-admin member marks the group and clears it from both
	                                // maps. break stops adding the remaining members of this user
	                                // group.
	                                grpIdUsrMap.remove(groupId);
	                                grpIdUsrGrpMap.remove(groupId);
	                                superAdminSharedGroupIds.add(groupId);
	                                break;
	                            }
							}
						} else {
	                        // A super-admin owner marks the group and removes it from the
	                        // user-level map.
	                        grpIdUsrMap.remove(groupId);
	                        superAdminSharedGroupIds.add(groupId);
	                    }
					}
                }
            }
            // Marked groups from this step are removed as well, leaving only groups that still
            // need an owner key.
            groupIdsToBeProcessed.removeAll(superAdminSharedGroupIds);
        }
        
        //grpIdUsrMap contains groupIds and their owner and shared user ids from user level shares
        //grpIdUsrGrpMap contains groupIds and their owner and shared user ids from user group level shares
        for(Long groupId: grpIdUsrMap.keySet()){
            if(grpIdUsrGrpMap.get(groupId) != null){
                Set<Long> sharedUserIds = grpIdUsrMap.get(groupId);
                sharedUserIds.addAll(grpIdUsrGrpMap.get(groupId));
                ArrayList<Long> userIdsList = new ArrayList<>(sharedUserIds);
                Collections.sort(userIdsList);
                String result = PasswordHandler.getLongArrayToString(userIdsList.toArray());
                usrIdsGrpIdMap = putUsrIdsGroupIdMap(usrIdsGrpIdMap, result, groupId);
                
                // Removing merged groups from grpIdUsrGrpMap leaves only groups without user-level
                // shares for the next loop. The removal touches a different map from the one being
                // iterated.
                grpIdUsrGrpMap.remove(groupId);
            }else{
                Set<Long> sharedUserIds = grpIdUsrMap.get(groupId);
                ArrayList<Long> userIdsList = new ArrayList<>(sharedUserIds);
                Collections.sort(userIdsList);
                String result = PasswordHandler.getLongArrayToString(userIdsList.toArray());
                
                usrIdsGrpIdMap = putUsrIdsGroupIdMap(usrIdsGrpIdMap, result, groupId);
            }
            // Groups placed in the result map leave groupIdsToBeProcessed. What remains had no
            // technician complete-access share at all.
            groupIdsToBeProcessed.remove(groupId);
        }
        for(Long groupId: grpIdUsrGrpMap.keySet()){
            Set<Long> sharedUserIds = grpIdUsrGrpMap.get(groupId);
            ArrayList<Long> userIdsList = new ArrayList<>(sharedUserIds);
            Collections.sort(userIdsList);
            String result = PasswordHandler.getLongArrayToString(userIdsList.toArray());
            usrIdsGrpIdMap = putUsrIdsGroupIdMap(usrIdsGrpIdMap, result, groupId);
            
            groupIdsToBeProcessed.remove(groupId);
        }
        
        Long groupId;
        Long ownerId;
        String result;
        // Step 6: each leftover group uses its owner alone as the key. The owner is looked up
        // first in the user-level rows from step 1.
        if(!groupIdsToBeProcessed.isEmpty()){
            Iterator usrLvlShrIter =  dObjUsrLvlShr.getRows("Ptrx_ResourceGroup",new Criteria(new Column("Ptrx_ResourceGroup","GROUPID"),groupIdsToBeProcessed.toArray(new Long[0]), 8));
            while(usrLvlShrIter.hasNext()) {
                Row r = (Row)usrLvlShrIter.next();
                groupId = (Long)r.get("GROUPID");
                ownerId = (Long)r.get("USERID");
                
                // Removing the id here keeps the user-group lookup below from adding the same
                // group a second time.
                groupIdsToBeProcessed.remove(groupId);
                    if(superAdmins.contains(ownerId)){
                        superAdminSharedGroupIds.add(groupId);
                    }else{
                        result = ownerId.toString();		    
                        usrIdsGrpIdMap = putUsrIdsGroupIdMap(usrIdsGrpIdMap, result, groupId);
                    }
            }
        }
        
        // Groups still left are looked up in the user-group rows from step 2, with the same owner
        // and super-admin rules.
        if(!groupIdsToBeProcessed.isEmpty()){
            Iterator usrGrpLvlShrIter =  dObjUsrGrpLvlShr.getRows("Ptrx_ResourceGroup",new Criteria(new Column("Ptrx_ResourceGroup","GROUPID"),groupIdsToBeProcessed.toArray(new Long[0]), 8));
            while(usrGrpLvlShrIter.hasNext()) {
                Row r = (Row)usrGrpLvlShrIter.next();
                groupId = (Long)r.get("GROUPID");
                ownerId = (Long)r.get("USERID");
                
                groupIdsToBeProcessed.remove(groupId);
                    if(superAdmins.contains(ownerId)){
                        superAdminSharedGroupIds.add(groupId);
                    }else{
                        result = ownerId.toString();		    
                        usrIdsGrpIdMap = putUsrIdsGroupIdMap(usrIdsGrpIdMap, result, groupId);
                    }
            }
        }
        
        // Super-admin groups go under the reserved key, which the builder turns into criteria with
        // no owner filter.
        if(!superAdminSharedGroupIds.isEmpty()){
            usrIdsGrpIdMap.put("SUPER_ADMIN_MANAGE_OWNED", superAdminSharedGroupIds);
        }
        	
        // prefixOR true: the returned text starts with ' OR ', ready to be placed after an
        // existing condition in the tab templates.
        return getCriteriaValue(usrIdsGrpIdMap, criteriaGroupLogic, true);
    }
	
	/**
	 * Object form of the same analysis. It returns null where the String form returns '' and
	 * otherwise returns the combined Criteria. The steps and the super-admin rules match the
	 * String form.
	 */
	public static Criteria constructResGrpUserIdsHashCriteriaObj(Long userId, ArrayList superAdmins, ArrayList technicians, String accessType) throws Exception
	{
		if(superAdmins.contains(userId)){
			// super admin will have access to all the resource groups so no criteria id required.
			return null;
		}
		
		HashMap<String, Set<Long>> usrIdsGrpIdMap = new HashMap<String, Set<Long>>(); 	// Map to concatenate group Ids with list of
																						// user ids to which these groups are shared

		Set<Long> superAdminSharedGroupIds = new HashSet<Long>(); 						// Set to hold the list of group ids shared by super admins
		HashMap<Long, Set<Long>> grpIdUsrMap = new HashMap<Long, Set<Long>>(); 			// direct shared groups (user level + criteria involved)
		HashMap<Long, Set<Long>> grpIdUsrGrpMap = new HashMap<Long, Set<Long>>(); 		// user group level shared groups 
																						// (user group level + criteria involved)
		Set<Long> groupIdsToBeProcessed = new HashSet<Long>(); 							// set of group ids to be processed
		
		// Step : Handle Username only sharing
		SelectQuery shareUsrQuery = getCriteriaResGrpUsrOwnersDO(userId, accessType);
		DataObject dObjUsrLvlShr = PersistenceHandler.persistence.get(shareUsrQuery);

		if (dObjUsrLvlShr.containsTable("Ptrx_ResourceGroup")) {
			Iterator<?> iter = dObjUsrLvlShr.getRows("Ptrx_ResourceGroup");
			while (iter.hasNext()) {
				Row row = (Row) iter.next();
				groupIdsToBeProcessed.add((Long) row.get("GROUPID"));
			}
		}
		SelectQuery shareUsrGrpQuery = getCriteriaResGrpUsrGrpOwnersDO(userId, accessType);
		DataObject dObjUsrGrpLvlShr = PersistenceHandler.persistence.get(shareUsrGrpQuery);
		if (dObjUsrGrpLvlShr.containsTable("Ptrx_ResGrpUserGroup")) {
			Iterator<?> itr = dObjUsrGrpLvlShr.getRows("Ptrx_ResGrpUserGroup");
			while(itr.hasNext()){
				Row row = (Row) itr.next();
				groupIdsToBeProcessed.add((Long) row.get("GROUPID"));
			}
		}
		
		if(groupIdsToBeProcessed.isEmpty()){
			return null;
		}
		// Built before later steps shrink groupIdsToBeProcessed, so logic rows exist for every
		// shared group.
		SelectQuery criteriaGroupLogic = getCriteriaGroupLogic(groupIdsToBeProcessed);
		
		// Step : Handle user level sharing (shared with criteria)
		// Fetch details about users to whom these group are shared 
		SelectQuery manageshareUsrQuery = getCriteriaResGrpUsrOwnersDO(userId, "complete", false, technicians, groupIdsToBeProcessed);
		DataObject dObjUsrLvlManageShr = PersistenceHandler.persistence.get(manageshareUsrQuery);
		if (dObjUsrLvlManageShr.containsTable("Ptrx_ResourceGroup")) {
			Iterator<?> resgrpUsrIter = dObjUsrLvlManageShr.getRows("Ptrx_ResGrpUser");
			while (resgrpUsrIter.hasNext()) {
				Row resgrpRow = (Row) resgrpUsrIter.next();
				Long groupId = (Long) resgrpRow.get("GROUPID");
				Long sharedUserId = (Long) resgrpRow.get("SHAREDUSERID");
				Long ownerId = (Long) resgrpRow.get("USERID");
				if(superAdminSharedGroupIds.contains(groupId)){
					continue;
				}
				if(superAdmins.contains(ownerId)){
					superAdminSharedGroupIds.add(groupId);
					continue;
				}
				else{
					grpIdUsrMap = putKeyValueIdMap(grpIdUsrMap, groupId, ownerId);
				}
				if(superAdmins.contains(sharedUserId)){
					grpIdUsrMap.remove(groupId);
					superAdminSharedGroupIds.add(groupId);
					continue;
				}
				else{
					grpIdUsrMap = putKeyValueIdMap(grpIdUsrMap, groupId, sharedUserId);
				}
			}
		}
		
		// Groups a super admin owns or shares are dropped before the user-group query, which also
		// receives them as an exclusion set.
		groupIdsToBeProcessed.removeAll(superAdminSharedGroupIds);
		// Step : Handle usergroup level sharing (shared with criteria)
		if(!groupIdsToBeProcessed.isEmpty()){
			// Fetch details about usergroups to which these group are shared 
			SelectQuery manageshareUsrGrpQuery = getCriteriaResGrpUsrGrpOwnersDO(userId, "complete", false, technicians, groupIdsToBeProcessed,superAdminSharedGroupIds);
			DataObject dObjUsrGrpLvlManageShr = PersistenceHandler.persistence.get(manageshareUsrGrpQuery);
			if (dObjUsrGrpLvlManageShr.containsTable("Ptrx_ResGrpUserGroup")) {
				HashMap<Long, Set<Long>> usrgrpUsrMap = new HashMap<Long, Set<Long>>(); // map to concatenate usergroup level sharing with list of users who are part of them
				Iterator<?> usrgrpUserIter = dObjUsrGrpLvlManageShr.getRows("Ptrx_UserGroupMembers"); //To fetch the users who are part of the usergroups after filtering.
				while (usrgrpUserIter.hasNext()) {
					Row usrgrpRow = (Row) usrgrpUserIter.next();
					Long usergroupId = (Long) usrgrpRow.get("USERGROUPID");
					Long sharedUserId = (Long) usrgrpRow.get("USERID");
					usrgrpUsrMap = putKeyValueIdMap(usrgrpUsrMap, usergroupId, sharedUserId);
				}
				Iterator<?> resgrpUsrGroupIter = dObjUsrGrpLvlManageShr.getRows("Ptrx_ResGrpUserGroup");
				while (resgrpUsrGroupIter.hasNext()) {
					Row resgrpRow = (Row) resgrpUsrGroupIter.next();
					Long groupId = (Long) resgrpRow.get("GROUPID");
					Long usergroupId = (Long) resgrpRow.get("USERGROUPID");
					Long ownerId = (Long) resgrpRow.get("USERID");
					if(superAdminSharedGroupIds.contains(groupId)){
						continue;
					}
					if(superAdmins.contains(ownerId)){
						grpIdUsrMap.remove(groupId);
						superAdminSharedGroupIds.add(groupId);
						continue;
					}
					else{
						grpIdUsrGrpMap = putKeyValueIdMap(grpIdUsrGrpMap, groupId, ownerId);
					}
					Set<Long> usrIdList = usrgrpUsrMap.get(usergroupId);
					for (Long sharedUserId : usrIdList) {
						if(superAdmins.contains(sharedUserId)){
							grpIdUsrMap.remove(groupId);
							grpIdUsrGrpMap.remove(groupId);
							superAdminSharedGroupIds.add(groupId);
							break;
						}
						else{
							grpIdUsrGrpMap = putKeyValueIdMap(grpIdUsrGrpMap, groupId, sharedUserId);
						}
					}
				}
			}
			groupIdsToBeProcessed.removeAll(superAdminSharedGroupIds);
		}

		// Iterate through to club user & usergroup level entries
		for (Long groupId : grpIdUsrMap.keySet()) {
			// Groups shared both directly and through user groups get one merged, sorted owner
			// list as their key.
			if (grpIdUsrGrpMap.get(groupId) != null) {
				Set<Long> sharedUserIds = grpIdUsrMap.get(groupId);
				sharedUserIds.addAll(grpIdUsrGrpMap.get(groupId));
				ArrayList<Long> userIdsList = new ArrayList<Long>(sharedUserIds);
				Collections.sort(userIdsList);
				String result = PasswordHandler.getLongArrayToString(userIdsList.toArray());
				usrIdsGrpIdMap = putUsrIdsGroupIdMap(usrIdsGrpIdMap, result, groupId);
				grpIdUsrGrpMap.remove(groupId);
			} else {
				Set<Long> sharedUserIds = grpIdUsrMap.get(groupId);
				ArrayList<Long> userIdsList = new ArrayList<Long>(sharedUserIds);
				Collections.sort(userIdsList);
				String result = PasswordHandler.getLongArrayToString(userIdsList.toArray());
				usrIdsGrpIdMap = putUsrIdsGroupIdMap(usrIdsGrpIdMap, result, groupId);
			}
			groupIdsToBeProcessed.remove(groupId);
		}
		// Iterate through to add remaining usergorup level entries as a separate list
		for (Long groupId : grpIdUsrGrpMap.keySet()) {
			Set<Long> sharedUserIds = grpIdUsrGrpMap.get(groupId);
			ArrayList<Long> userIdsList = new ArrayList<Long>(sharedUserIds);
			Collections.sort(userIdsList);
			String result = PasswordHandler.getLongArrayToString(userIdsList.toArray());
			usrIdsGrpIdMap = putUsrIdsGroupIdMap(usrIdsGrpIdMap, result, groupId);
			groupIdsToBeProcessed.remove(groupId);
		}
		
		// Leftover groups have no technician shares, so their owner alone becomes the key, or the
		// group is marked when the owner is a super admin.
		if(!groupIdsToBeProcessed.isEmpty()){
			Iterator<?> usrLvlShrIter = dObjUsrLvlShr.getRows("Ptrx_ResourceGroup", new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groupIdsToBeProcessed.toArray(new Long[0]), 8));
			while(usrLvlShrIter.hasNext()){
				Row row = (Row) usrLvlShrIter.next();
				Long groupId = (Long) row.get("GROUPID");
				Long ownerId = (Long) row.get("USERID");
				groupIdsToBeProcessed.remove(groupId);
				if(superAdmins.contains(ownerId)){
					superAdminSharedGroupIds.add(groupId);
				}
				else{
					String result = ownerId.toString();
					usrIdsGrpIdMap = putUsrIdsGroupIdMap(usrIdsGrpIdMap, result, groupId);
				}
			}
		}
		
		if(!groupIdsToBeProcessed.isEmpty()){
			Iterator<?> usrGrpLvlShrIter = dObjUsrGrpLvlShr.getRows("Ptrx_ResourceGroup", new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groupIdsToBeProcessed.toArray(new Long[0]), 8));
			while(usrGrpLvlShrIter.hasNext()){
				Row row = (Row) usrGrpLvlShrIter.next();
				Long groupId = (Long) row.get("GROUPID");
				Long ownerId = (Long) row.get("USERID");
				groupIdsToBeProcessed.remove(groupId);
				if(superAdmins.contains(ownerId)){
					superAdminSharedGroupIds.add(groupId);
				}
				else{
					String result = ownerId.toString();
					usrIdsGrpIdMap = putUsrIdsGroupIdMap(usrIdsGrpIdMap, result, groupId);
				}
			}
		}
		
		if(!superAdminSharedGroupIds.isEmpty()){
			usrIdsGrpIdMap.put("SUPER_ADMIN_MANAGE_OWNED", superAdminSharedGroupIds);
		}
		
		// Builds (owner filter AND criteria) per key, ORed together. Unlike the String form, no
		// leading OR is involved.
		return getCriteriaValueObj(usrIdsGrpIdMap, criteriaGroupLogic);
	}
	
	/**
	 * Adds groupId to the set stored under userIds, creating the set on first use. The map is
	 * changed in place and returned for the assignment style its callers use.
	 */
	private static HashMap<String, Set<Long>> putUsrIdsGroupIdMap(HashMap<String, Set<Long>> usrIdsGrpIdMap, String userIds, Long groupId){
		if(usrIdsGrpIdMap.containsKey(userIds)){
			Set<Long> groupIds = usrIdsGrpIdMap.get(userIds);
			groupIds.add(groupId);
			usrIdsGrpIdMap.put(userIds, groupIds);
		}
		else{
			Set<Long> groupIds = new HashSet<Long>();
			groupIds.add(groupId);
			usrIdsGrpIdMap.put(userIds, groupIds);
		}
		return usrIdsGrpIdMap;
	}
	
	/**
	 * Adds valueId to the set stored under keyId, creating the set on first use. A value already
	 * present leaves the set unchanged, and the map is returned for chaining.
	 */
	private static HashMap<Long, Set<Long>> putKeyValueIdMap(HashMap<Long, Set<Long>> inputMap, Long keyId, Long valueId){
		if(inputMap.containsKey(keyId)){
			Set<Long> valueIds = inputMap.get(keyId);
			if(!valueIds.contains(valueId)){
				valueIds.add(valueId);
				inputMap.put(keyId, valueIds);
			}
		}
		else{
			Set<Long> valueIds = new HashSet<Long>();
			valueIds.add(valueId);
			inputMap.put(keyId, valueIds);
		}
		return inputMap;
	}
	
	/**
	 * Single-id query: the resource group joined by inner joins to its criteria group and logic
	 * rows. A static group therefore returns no logic rows.
	 */
	public static SelectQuery getCriteriaGroupDO(Long groupId) throws Exception {
		Table baseTable = new Table("Ptrx_ResourceGroup");
		SelectQuery query = new SelectQueryImpl(baseTable);
		Column col = new Column("Ptrx_ResourceGroup", "*");
		query.addSelectColumn(col);
		String[] joinKeyCols = {"GROUPID"};
		col = new Column("Ptrx_CriteriaGroup", "*");
		query.addSelectColumn(col);
		
		String[] criteriaGroupKeyCols = {"GROUPID"};
		col = new Column("Ptrx_CriteriaGroup", "*");
		query.addSelectColumn(col);
		query.addJoin(new Join("Ptrx_ResourceGroup", "Ptrx_CriteriaGroup", joinKeyCols, criteriaGroupKeyCols, 2));
		String[] logicKeyCols = {"GROUPID"};
		col = new Column("Ptrx_CriteriaGroupLogic", "*");
		query.addSelectColumn(col);
		query.addJoin(new Join("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroupLogic", criteriaGroupKeyCols, logicKeyCols, 2));

		Column groupIdColumn = new Column("Ptrx_ResourceGroup", "GROUPID");
		Criteria crit = new Criteria(groupIdColumn, groupId, 0);
		query.setCriteria(crit);
		return query;
	}

	/**
	 * String criteria for one group without a leading OR. It is empty when the group has no logic
	 * row or the builder yields no text.
	 */
	public static String getCriteriaQuery(Long groupId, ArrayList superAdmins, ArrayList technicians) throws Exception {
		SelectQuery query = getCriteriaGroupDO(groupId);
		String totalQuery = "";
		if (query != null) {
			totalQuery = getCriteriaValue(query, superAdmins, technicians, false);
		}
		return totalQuery;
	}

	/**
	 * Criteria form for one group. It is null when the group has no logic row or no criteria was
	 * built.
	 */
	public static Criteria getCriteriaQueryTemp(Long groupId, ArrayList superAdmins, ArrayList technicians) throws Exception {
		SelectQuery query = getCriteriaGroupDO(groupId);
		return query != null ? getCriteriaValueObj(query, superAdmins, technicians) : null;
	}
	/**
	 * Reads the owner from a DataObject already loaded with Ptrx_ResourceGroup rows. Returns null
	 * when dataObj is null or does not contain that table.
	 */
	public static Long getResGrpOwnerId(DataObject dataObj, Long grpId) throws Exception {
		Long ownerId = null;
		if (dataObj != null && dataObj.containsTable("Ptrx_ResourceGroup")) {
			Criteria crit = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), grpId, 0);
			Row row = dataObj.getRow("Ptrx_ResourceGroup", crit);
			ownerId = (Long) row.get("USERID");
		}
		return ownerId;
	}

	/**
	 * Returns the ids of groups shared with the user as share target (SHAREDUSERID) at the given
	 * access type. Rows where the user is only the USERID are not included.
	 */
	public static ArrayList getSharedResGrpUser(Long userId, String accessType) throws Exception {
		Criteria crit = new Criteria(new Column("Ptrx_ResGrpUser", "SHAREDUSERID"), userId, 0);
		crit = crit.and(new Criteria(new Column("Ptrx_ResGrpUser", "ACCESSTYPE"), accessType, 0));
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResGrpUser", crit);
		Iterator it = dataObj.getRows("Ptrx_ResGrpUser");
		ArrayList al = new ArrayList();
		while (it.hasNext()) {
			Row rw = (Row) it.next();
			Long groupId = (Long) rw.get("GROUPID");
			al.add(groupId);
		}
		return al;
	}

	/**
	 * List variant of the method above. A null or empty list returns shared groups of every access
	 * type.
	 */
	public static ArrayList getSharedResGrpUser(Long userId, String[] accessTypeList) throws Exception {
		Criteria crit = new Criteria(new Column("Ptrx_ResGrpUser", "SHAREDUSERID"), userId, 0);
		if (accessTypeList != null && accessTypeList.length != 0) {
			crit = crit.and(new Criteria(new Column("Ptrx_ResGrpUser", "ACCESSTYPE"), accessTypeList, 8));
		}
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResGrpUser", crit);
		Iterator it = dataObj.getRows("Ptrx_ResGrpUser");
		ArrayList al = new ArrayList();
		while (it.hasNext()) {
			Row rw = (Row) it.next();
			Long groupId = (Long) rw.get("GROUPID");
			al.add(groupId);
		}
		return al;
	}

	/**
	 * True when Ptrx_CriteriaGroup has no GROUPID rows, as counted by
	 * PersistenceHandler.getRowCount.
	 */
	public static boolean isCriGrpNotExists() throws Exception {
		int noOfGroups = PersistenceHandler.getRowCount("Ptrx_CriteriaGroup", "GROUPID");
		if (noOfGroups > 0) {
			return false;
		}
		return true;
	}

	/**
	 * Lists the owners whose resources a criteria group may show: the group owner, technicians
	 * with a complete-access user share, and technician members of user groups holding a
	 * complete-access share. Null means a super admin owns the group or appears among those
	 * sharers, so no owner restriction applies.
	 */
	public static ArrayList getCriteriaGroupOwners(Long ownerId, Long grpId, List superAdmins, List technicians) throws Exception {
		if (superAdmins.contains(ownerId)) {
			return null;
		}
		Criteria crit = new Criteria(new Column("Ptrx_ResGrpUser", "GROUPID"), grpId, 0);
		//Complete
		crit = crit.and(new Criteria(new Column("Ptrx_ResGrpUser", "ACCESSTYPE"), "complete", 0));
		// Technicians are passed through the compact builder, so a long owner list becomes IN plus
		// BETWEEN parts. A null list adds no technician filter.
		Criteria techCrit = getCompactCriteriaString(new Column("Ptrx_ResGrpUser", "SHAREDUSERID"), technicians, true);
		if (techCrit != null) {
			crit = crit.and(techCrit);
		}
		DataObject dataObj = PersistenceHandler.getObjects("Ptrx_ResGrpUser", crit);
		Iterator<?> it = dataObj.getRows("Ptrx_ResGrpUser");
		ArrayList<Long> al = new ArrayList<Long>();
		while (it.hasNext()) {
			Row rw = (Row) it.next();
			Long userId = (Long) rw.get("SHAREDUSERID");
			if (superAdmins.contains(userId)) {
				return null;
			}
			al.add(userId);
		}
		// The owner is always included, even when the owner is not a technician.
		if (!al.contains(ownerId)) {
			al.add(ownerId);
		}
		
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("Ptrx_UserGroupMembers"));
		queryImpl.addSelectColumn(new Column("Ptrx_UserGroupMembers", "*"));
		queryImpl.addSelectColumn(new Column("Ptrx_ResGrpUserGroup", "*"));
		queryImpl.addJoin(new Join("Ptrx_UserGroupMembers", "Ptrx_ResGrpUserGroup", new String[] {"USERGROUPID"}, new String[] {"USERGROUPID"}, 2));
		Criteria criteria = new Criteria(new Column("Ptrx_ResGrpUserGroup", "GROUPID"), grpId, 0);
		criteria = criteria.and(new Criteria(new Column("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "complete", 0));
		Criteria techCriteria = getCompactCriteriaString(new Column("Ptrx_UserGroupMembers", "USERID"), technicians, true);
		if (techCriteria != null) {
			criteria = criteria.and(techCriteria);
		}
		// Ids already collected are excluded, so the user-group query adds only new members. The
		// list holds at least the owner, so this exclusion is always present.
		Criteria notIN = getCompactCriteriaString(new Column("Ptrx_UserGroupMembers", "USERID"), al, false);
		if(notIN != null) {
			criteria = criteria.and(notIN);
		}
		queryImpl.setCriteria(criteria);
		DataObject dataObj1 = PersistenceHandler.persistence.get(queryImpl);
		Iterator<?> it1 = dataObj1.getRows("Ptrx_UserGroupMembers");
		
		while (it1.hasNext()) {
			Row rw1 = (Row) it1.next();
			Long userId = (Long) rw1.get("USERID");
			// A super-admin member found through a user-group share also makes the result null.
			if (superAdmins.contains(userId)) {
				return null;
			}
			al.add(userId);
		}
		return al;
	}
	
	/**
	 * Export with the given comma-separated group ids, without raw id columns and without a
	 * per-user filter.
	 */
	public static String NewPasswordInventoryExportQuery(String groupId) throws Exception {
		return NewPasswordInventoryExportQuery(groupId, false, null);
	}


    /**
     * Builds the SQL text for the password inventory export, combining the access-type
     * unions for users and user groups on accounts, resources and resource groups.
     */
    public static String NewPasswordInventoryExportQuery(String groupId, boolean needIds, Long uId) throws Exception {
        // Stays empty unless PostgreSQL or SQL Server is detected in the branch that runs.
        String sqlStr = "";
        boolean needEmptyResources = "true".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("report.pwdinventory.include.emptyresources", "false"));
        // 1 = left join, 2 = inner join
        int innerJoinType = needEmptyResources ? 1 : 2;
        String innerJoinStr = needEmptyResources ? " left join " : " inner join ";

        String username = null;
        // The login name is used only to pick the report language. Without credentials, null is
        // passed to I18NUtil.
        if(PasstrixliteUtil.isCredentialAvailable()) {
            username = PasstrixliteUtil.getLoginName();
        }

        // orgRange must hold an entry for the current organization id. Its two bounds feed the
        // BETWEEN filter on t2.resid.
        Long currentOrg = Long.valueOf(MSPUtil.getOrgIdFromThreadLocal());
        HashMap<Long, Long[]> orgRange = OrganizationUtil.getInstance().getOrganizationIdRange();
        Long[] range = orgRange.get(currentOrg);
        Long startRange  = range[0];
        Long endRange = range[1];

        // The bounds are written as quoted literals. This condition and uStr are appended to the
        // where clause of the outer select in both branches.
        String mspConStr = " AND t2.resid BETWEEN '" + startRange + "' AND '" + endRange + "'";
        String selColumn = "";
        // needIds adds the raw resource, account and user ids in front of the display columns.
        if(needIds) {
            selColumn = " t2.resid as RESOURCEID, t2.accid as ACCOUNTID , t2.userid as USERID, ";
        }
        String uStr = "";
        // uId narrows the export to rows for one user id.
        if(uId != null) {
            uStr = " AND t2.userid = " + uId;
        }
        
        String languageIdStr = I18NUtil.getLanguageId(username);
        
        // access type codes written into the uniqueid column
        int ACC_OWNER = 1;
        int PASS_INT_ACCESSTYPE1 = 2;
        int ACCHAS_AP_USER_RO = 3;
        int ACCHAS_AP_USER_RW = 4;
        int ACCHAS_AP_USERGRP_RO = 5;
        int ACCHAS_AP_USERGRP_RW = 6;
        int AP_USERHAS_RES_RO = 7;
        int AP_USERHAS_RES_RW = 8;
        int AP_USERGRPHAS_RES_RO = 9;
        int AP_USERGRPHAS_RES_RW = 10;
        int RES_USERGRPHAS_AP_RO = 11;
        int RES_USERGRPHAS_AP_RW = 12;
        int RES_USERGRPHAS_AP_USERGRP_RO = 13;
        int RES_USERGRPHAS_AP_USERGRP_RW = 14;
        // ACC_ALL rows carry ACC_ALL_USERID as the user. They list every account of a resource in
        // a chosen group, with no specific user attached.
        int ACC_ALL = 99;
        int ACC_ALL_USERID = -1;
        
        // isNotIn true: criteria-group shares of groups outside groupId, or of all groups when
        // groupId is null, for user shares and for user-group shares. Each is null when there are
        // no logic rows.
        SelectQuery critQuery = getCriteriaSelectQuery("t", groupId, true, true); 
        SelectQuery critQueryGrp = getCriteriaSelectQuery("t", groupId, true, false);
        // First union member: the owner of each resource, one row per account, coded ACC_OWNER.
        // With empty resources included, resources without accounts still appear.
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));

        query.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), innerJoinType));
        
        query.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Owner", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
        
        query.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "resid"));
        query.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
        query.addSelectColumn(Column.getColumn("Ptrx_Owner", "USERID", "userid"));
        Column columnDummy = Column.createFunction("DUMMY_COL", new Object[] { Integer.valueOf(ACC_OWNER) });
        columnDummy.setColumnAlias("uniqueid");
        columnDummy.setType(4);
        query.addSelectColumn(columnDummy);
        
        // With HIDEDISABLEDRESOURCE on, only enabled resources contribute owner rows. The share
        // queries below are not filtered by this setting.
        if(PMPUtils.isSettingEnabled("HIDEDISABLEDRESOURCE")) {
            query.setCriteria(new Criteria(Column.getColumn("Ptrx_Resource", "ISDISABLED"), Boolean.FALSE, 0)); 
        }
        
        // Account shares to single users. The nested CASE gives ACCHAS_AP_USER_RO when the access
        // type matches '*readonly*', ACCHAS_AP_USER_RW when it matches '*readwrite*', and
        // PASS_INT_ACCESSTYPE1 otherwise.
        SelectQuery query2 = new SelectQueryImpl(new Table("Ptrx_AccountUser", "Ptrx_AccountUser"));
        
        query2.addJoin(new Join(new Table("Ptrx_AccountUser", "Ptrx_AccountUser"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_AccountUser", "ACCOUNTID"), Column.getColumn("Ptrx_Account", "ACCOUNTID"), 0), 2));
        
        query2.addJoin(new Join(new Table("Ptrx_AccountUser", "Ptrx_AccountUser"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
        
        query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "resid"));
        query2.addSelectColumn(Column.getColumn("Ptrx_AccountUser", "ACCOUNTID", "accid"));
        query2.addSelectColumn(Column.getColumn("Ptrx_AccountUser", "SHAREDUSERID", "userid"));
        
        CaseExpression caseExpr3 = new CaseExpression("uniqueid");
        caseExpr3.addWhen(new Criteria(Column.getColumn("Ptrx_AccountUser", "ACCESSTYPE"), "*readonly*", 2), Integer.valueOf(ACCHAS_AP_USER_RO));
        CaseExpression caseExpr2 = new CaseExpression("alias");
        caseExpr2.addWhen(new Criteria(Column.getColumn("Ptrx_AccountUser", "ACCESSTYPE"), "*readwrite*", 2), Integer.valueOf(ACCHAS_AP_USER_RW));
        caseExpr2.elseVal(PASS_INT_ACCESSTYPE1);
        caseExpr3.elseVal(caseExpr2);
        caseExpr3.setType(4);
        query2.addSelectColumn(caseExpr3);
        
        UnionQuery unionQ = new UnionQueryImpl(query, query2, true);
         
        // Account shares through user groups, expanded to one row per member. The else value 2
        // equals PASS_INT_ACCESSTYPE1.
        query2 = new SelectQueryImpl(new Table("Ptrx_AccountUserGroup", "Ptrx_AccountUserGroup"));
        
        query2.addJoin(new Join(new Table("Ptrx_AccountUserGroup", "Ptrx_AccountUserGroup"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_AccountUserGroup", "ACCOUNTID"), Column.getColumn("Ptrx_Account", "ACCOUNTID"), 0), 2));
        
        query2.addJoin(new Join(new Table("Ptrx_AccountUserGroup", "Ptrx_AccountUserGroup"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
        
        query2.addJoin(new Join(new Table("Ptrx_AccountUserGroup", "Ptrx_AccountUserGroup"), new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Criteria(Column.getColumn("Ptrx_AccountUserGroup", "USERGROUPID"), Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), 0), 2));
        
        query2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "resid"));
        query2.addSelectColumn(Column.getColumn("Ptrx_AccountUserGroup", "ACCOUNTID", "accid"));
        query2.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "userid"));
        
        CaseExpression caseExpr4 = new CaseExpression("uniqueid");
        caseExpr4.addWhen(new Criteria(Column.getColumn("Ptrx_AccountUserGroup", "ACCESSTYPE"), "*readonly*", 2), Integer.valueOf(ACCHAS_AP_USERGRP_RO));
        CaseExpression caseExpr5 = new CaseExpression("alias");
        caseExpr5.addWhen(new Criteria(Column.getColumn("Ptrx_AccountUserGroup", "ACCESSTYPE"), "*readwrite*", 2), Integer.valueOf(ACCHAS_AP_USERGRP_RW));
        caseExpr5.elseVal(2);
        caseExpr4.elseVal(caseExpr5);
        caseExpr4.setType(4);
        query2.addSelectColumn(caseExpr4);
        
        unionQ = unionQ.union(query2, true);
        
        // Resource shares to single users, applied to every account of the resource. The account
        // join uses innerJoinType so that empty resources can be kept.
        query2 = new SelectQueryImpl(new Table("Ptrx_ResourceUser", "Ptrx_ResourceUser"));
        query2.addJoin(new Join(new Table("Ptrx_ResourceUser", "Ptrx_ResourceUser"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceUser", "RESOURCEID"), 0), 2));
        query2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), innerJoinType));
        query2.addSelectColumn(Column.getColumn("Ptrx_ResourceUser", "RESOURCEID", "resid"));
        query2.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
        query2.addSelectColumn(Column.getColumn("Ptrx_ResourceUser","SHAREDUSERID","userid"));
        CaseExpression caseExpr6 = new CaseExpression("uniqueid");
        caseExpr6.addWhen(new Criteria(Column.getColumn("Ptrx_ResourceUser", "ACCESSTYPE"), "*readonly*", 2), Integer.valueOf(AP_USERHAS_RES_RO));
        CaseExpression caseExpr7 = new CaseExpression("alias");
        caseExpr7.addWhen(new Criteria(Column.getColumn("Ptrx_ResourceUser", "ACCESSTYPE"), "*readwrite*", 2), Integer.valueOf(AP_USERHAS_RES_RW));
        caseExpr7.elseVal(2);
        caseExpr6.elseVal(caseExpr7);
        caseExpr6.setType(4);
        query2.addSelectColumn(caseExpr6);
        unionQ = unionQ.union(query2, true);
        
        // Resource shares to user groups, expanded per member and coded with the RES_USERGRPHAS_AP
        // codes.
        query2 = new SelectQueryImpl(new Table("Ptrx_ResUserGroup", "Ptrx_ResUserGroup"));
        query2.addJoin(new Join(new Table("Ptrx_ResUserGroup", "Ptrx_ResUserGroup"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
        query2.addJoin(new Join(new Table("Ptrx_ResUserGroup", "Ptrx_ResUserGroup"), new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResUserGroup", "USERGROUPID"), Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), 0), 2));
        query2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), innerJoinType));
        query2.addSelectColumn(Column.getColumn("Ptrx_ResUserGroup", "RESOURCEID", "resid"));
        query2.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
        query2.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "userid"));
        CaseExpression caseExpr8 = new CaseExpression("uniqueid");
        caseExpr8.addWhen(new Criteria(Column.getColumn("Ptrx_ResUserGroup", "ACCESSTYPE"), "*readonly*", 2), Integer.valueOf(RES_USERGRPHAS_AP_RO));
        CaseExpression caseExpr9 = new CaseExpression("alias");
        caseExpr9.addWhen(new Criteria(Column.getColumn("Ptrx_ResUserGroup", "ACCESSTYPE"), "*readwrite*", 2), Integer.valueOf(RES_USERGRPHAS_AP_RW));
        caseExpr9.elseVal(2);
        caseExpr8.elseVal(caseExpr9);
        caseExpr8.setType(4);
        query2.addSelectColumn(caseExpr8);
        unionQ = unionQ.union(query2, true);
       
        // With groupId set, the base union takes static group shares of the other groups (code 9),
        // and the selected groups are handled separately in reportQ below.
        if(groupId != null)
        {
            // groupId must be a comma-separated list of numeric ids, e.g. '3,7' gives {3,7}.
            // parseLong throws on anything else.
            long[] grpIds = Arrays.stream(groupId.split(",")).mapToLong(Long::parseLong).toArray();
            query2 = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));
            
            query2.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2));
            
            query2.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), 0), 2));
            
            query2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), innerJoinType));
            
            query2.addSelectColumn(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID", "resid"));
            query2.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
            query2.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID", "userid"));
            
            CaseExpression caseExpr10 = new CaseExpression("uniqueid");
            caseExpr10.addWhen(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), "*readonly*", 2), Integer.valueOf(RES_USERGRPHAS_AP_RO));
            CaseExpression caseExpr11 = new CaseExpression("alias");
            caseExpr11.addWhen(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), "*readwrite*", 2), Integer.valueOf(RES_USERGRPHAS_AP_RW));
            caseExpr11.elseVal(PASS_INT_ACCESSTYPE1);
            caseExpr10.elseVal(caseExpr11);
            caseExpr10.setType(4);
            query2.addSelectColumn(caseExpr10);
            query2.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUser","GROUPID"), grpIds, 9));
            
            unionQ = unionQ.union(query2, true);
        
            query2 = new SelectQueryImpl(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"));
            query2.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), 0), 2));
            query2.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), 0), 2));
            query2.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 2));
            query2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), innerJoinType));
            query2.addSelectColumn(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID", "resid"));
            query2.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
            query2.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "userid"));
            CaseExpression caseExpr12 = new CaseExpression("uniqueid");
            caseExpr12.addWhen(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "*readonly*", 2), Integer.valueOf(RES_USERGRPHAS_AP_USERGRP_RO));
            CaseExpression caseExpr13 = new CaseExpression("alias");
            caseExpr13.addWhen(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "*readwrite*", 2), Integer.valueOf(RES_USERGRPHAS_AP_USERGRP_RW));
            caseExpr13.elseVal(PASS_INT_ACCESSTYPE1);
            caseExpr12.elseVal(caseExpr13);
            caseExpr12.setType(4);
            query2.addSelectColumn(caseExpr12);

            query2.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), grpIds, 9));
            unionQ = unionQ.union(query2, true);
        }
        else
        {
            // Without groupId, shares of every static group go into the single union.
            query2 = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));
            
            query2.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2));
            
            query2.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), 0), 2));
            
            query2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), innerJoinType));
            
            query2.addSelectColumn(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID", "resid"));
            query2.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
            query2.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID", "userid"));
            
            CaseExpression caseExpr14 = new CaseExpression("uniqueid");
            caseExpr14.addWhen(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), "*readonly*", 2), Integer.valueOf(RES_USERGRPHAS_AP_RO));
            CaseExpression caseExpr15 = new CaseExpression("alias");
            caseExpr15.addWhen(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), "*readwrite*", 2), Integer.valueOf(RES_USERGRPHAS_AP_RW));
            caseExpr15.elseVal(PASS_INT_ACCESSTYPE1);
            caseExpr14.elseVal(caseExpr15);
            caseExpr14.setType(4);
            query2.addSelectColumn(caseExpr14);
            
            unionQ = unionQ.union(query2, true);
        
            query2 = new SelectQueryImpl(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"));
            query2.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), 0), 2));
            query2.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), 0), 2));
            query2.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 2));
            query2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), innerJoinType));
            query2.addSelectColumn(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID", "resid"));
            query2.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
            query2.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "userid"));
            CaseExpression caseExpr16 = new CaseExpression("uniqueid");
            caseExpr16.addWhen(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "*readonly*", 2), Integer.valueOf(RES_USERGRPHAS_AP_USERGRP_RO));
            CaseExpression caseExpr17 = new CaseExpression("alias");
            caseExpr17.addWhen(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "*readwrite*", 2), Integer.valueOf(RES_USERGRPHAS_AP_USERGRP_RW));
            caseExpr17.elseVal(PASS_INT_ACCESSTYPE1);
            caseExpr16.elseVal(caseExpr17);
            caseExpr16.setType(4);
            query2.addSelectColumn(caseExpr16);

            unionQ = unionQ.union(query2, true);
        }
        // Criteria-group user shares contribute rows from derived table t. Its accesslevel column
        // drives the same readonly or readwrite coding, with the AP_USERGRPHAS_RES codes.
        if (critQuery != null)
        {
            query2 = (SelectQuery)critQuery.clone();
            query2.addSelectColumn(Column.getColumn("t", "resid", "resid"));
            query2.addSelectColumn(Column.getColumn("t", "accid", "accid"));
            query2.addSelectColumn(Column.getColumn("t", "userid", "userid"));
            CaseExpression caseExpr18 = new CaseExpression("uniqueid");
            caseExpr18.addWhen(new Criteria(Column.getColumn("t", "accesslevel"), "*readonly*", 2), Integer.valueOf(AP_USERGRPHAS_RES_RO));
            CaseExpression caseExpr19 = new CaseExpression("alias");
            caseExpr19.addWhen(new Criteria(Column.getColumn("t", "accesslevel"), "*readwrite*", 2), Integer.valueOf(AP_USERGRPHAS_RES_RW));
            caseExpr19.elseVal(PASS_INT_ACCESSTYPE1);
            caseExpr18.elseVal(caseExpr19);
            caseExpr18.setType(4);
            query2.addSelectColumn(caseExpr18);
            
            unionQ = unionQ.union(query2, true);
        }
        // Criteria-group user-group shares use the RES_USERGRPHAS_AP_USERGRP codes.
        if (critQueryGrp != null)
        {
            query2 = (SelectQuery)critQueryGrp.clone();
            query2.addSelectColumn(Column.getColumn("t", "resid", "resid"));
            query2.addSelectColumn(Column.getColumn("t", "accid", "accid"));
            query2.addSelectColumn(Column.getColumn("t", "userid", "userid"));
            CaseExpression caseExpr18 = new CaseExpression("uniqueid");
            caseExpr18.addWhen(new Criteria(Column.getColumn("t", "accesslevel"), "*readonly*", 2), Integer.valueOf(RES_USERGRPHAS_AP_USERGRP_RO));
            CaseExpression caseExpr19 = new CaseExpression("alias");
            caseExpr19.addWhen(new Criteria(Column.getColumn("t", "accesslevel"), "*readwrite*", 2), Integer.valueOf(RES_USERGRPHAS_AP_USERGRP_RW));
            caseExpr19.elseVal(PASS_INT_ACCESSTYPE1);
            caseExpr18.elseVal(caseExpr19);
            caseExpr18.setType(4);
            query2.addSelectColumn(caseExpr18);
            
            unionQ = unionQ.union(query2, true);

        }
                     
        // Export for chosen groups: reportQ collects rows for the selected static and criteria
        // groups, while unionQ holds everything else. Both are handed to OptimizedInventoryProc.
        if(groupId != null)
        {
            long[] grpIds = Arrays.stream(groupId.split(",")).mapToLong(Long::parseLong).toArray();
            
            SelectQuery qry2 = new SelectQueryImpl(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"));
            qry2.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), 0), 2));
            qry2.addJoin(new Join(new Table("Ptrx_ResGrpUser", "Ptrx_ResGrpUser"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), 0), 2));
            qry2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), innerJoinType));
            qry2.addSelectColumn(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID", "resid"));
            qry2.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
            Column col = Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID", "userid");
            col.setType(-5);
            qry2.addSelectColumn(col);
            CaseExpression caseExpr = new CaseExpression("uniqueid");
            caseExpr.addWhen(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), "*readonly*", 2), Integer.valueOf(RES_USERGRPHAS_AP_RO));
            CaseExpression caseExpr1 = new CaseExpression("alias");
            caseExpr1.addWhen(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), "*readwrite*", 2), Integer.valueOf(RES_USERGRPHAS_AP_RW));
            caseExpr1.elseVal(PASS_INT_ACCESSTYPE1);
            caseExpr.elseVal(caseExpr1);
            caseExpr.setType(4);
            qry2.addSelectColumn(caseExpr);
            
            // The selected groups are included with code 8, the complement of the code-9 filter
            // used in unionQ.
            qry2.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), grpIds, 8));
            
            query = new SelectQueryImpl(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"));
            query.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), 0), 2));
            query.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), 0), 2));
            query.addJoin(new Join(new Table("Ptrx_ResGrpUserGroup", "Ptrx_ResGrpUserGroup"), new Table("Ptrx_UserGroupMembers", "Ptrx_UserGroupMembers"), new Criteria(Column.getColumn("Ptrx_UserGroupMembers", "USERGROUPID"), Column.getColumn("Ptrx_ResGrpUserGroup", "USERGROUPID"), 0), 2));
            query.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), innerJoinType));
            query.addSelectColumn(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID", "resid"));
            query.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
            Column col2 = Column.getColumn("Ptrx_UserGroupMembers", "USERID", "userid");
            col2.setType(-5);
            query.addSelectColumn(col2);
            CaseExpression caseExpr24 = new CaseExpression("uniqueid");
            caseExpr24.addWhen(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "*readonly*", 2), Integer.valueOf(RES_USERGRPHAS_AP_USERGRP_RO));
            CaseExpression caseExpr25 = new CaseExpression("alias");
            caseExpr25.addWhen(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "*readwrite*", 2), Integer.valueOf(RES_USERGRPHAS_AP_USERGRP_RW));
            caseExpr25.elseVal(PASS_INT_ACCESSTYPE1);
            caseExpr24.elseVal(caseExpr25);
            caseExpr24.setType(4);
            query.addSelectColumn(caseExpr24);
            query.setCriteria(new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), grpIds, 8));
            
            UnionQuery reportQ = new UnionQueryImpl(qry2, query, true);
            
            // Every account of the selected groups' resources is added with userid ACC_ALL_USERID
            // and code ACC_ALL.
            SelectQuery query3 = new SelectQueryImpl(new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"));
            query3.addJoin(new Join(new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Table("Ptrx_Resource", "Ptrx_Resource"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), 0), 2));
            query3.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), innerJoinType));
            query3.addSelectColumn(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID", "resid"));
            query3.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
            columnDummy = Column.createFunction("DUMMY_COL", new Object[] { Integer.valueOf(ACC_ALL_USERID) });
            columnDummy.setType(-5);
            columnDummy.setColumnAlias("userid");
            query3.addSelectColumn(columnDummy);
            columnDummy = Column.createFunction("DUMMY_COL", new Object[] { Integer.valueOf(ACC_ALL) });
            columnDummy.setType(4);
            columnDummy.setColumnAlias("uniqueid");
            query3.addSelectColumn(columnDummy);
            
            query3.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers","GROUPID"), grpIds, 8));
            
            reportQ = reportQ.union(query3, true);
            
            // isNotIn false: criteria-group shares limited to the selected group ids.
            SelectQuery critQueryShare = getCriteriaSelectQuery("t", groupId, false, true);
            SelectQuery critQueryGrpShare = getCriteriaSelectQuery("t", groupId, false, false);
            
            Table table = new Table("Ptrx_CriteriaGroup");
            SelectQueryImpl selectQuery = new SelectQueryImpl(table);
            selectQuery.addSelectColumn(new Column("Ptrx_CriteriaGroup", "*"));
            selectQuery.addSelectColumn(new Column("Ptrx_ResourceGroup", "*"));
            selectQuery.addSelectColumn(new Column("Ptrx_CriteriaGroupLogic", "*"));
            selectQuery.addJoin(new Join("Ptrx_CriteriaGroup", "Ptrx_ResourceGroup", new String[] {
                    "GROUPID"
            }, new String[] {
                    "GROUPID"
            }, 2));
            selectQuery.addJoin(new Join("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroupLogic", new String[] {
                    "GROUPID"
            }, new String[] {
                    "GROUPID"
            }, 2));
            Criteria cri = new Criteria(new Column("Ptrx_CriteriaGroup", "GROUPID"), groupId.split(","), 8);

            selectQuery.setCriteria(cri);
            ArrayList groupIdList = new ArrayList();
            DataObject dataObj =  PersistenceHandler.persistence.get(selectQuery);
            if(dataObj.containsTable("Ptrx_CriteriaGroup"))
            {
                Iterator<Row> groupItr = dataObj.getRows("Ptrx_CriteriaGroup");
                while(groupItr.hasNext())
                {
                    Row row = groupItr.next();
                    groupIdList.add(row.get("GROUPID"));
                }
            }
            
            ArrayList superAdmins = PMPNotificationUtils.getSuperAdminUserIds(true);
            ArrayList technicians = new ArrayList(PMPUser.getResourceOwners());

            // Resources matched by the selected criteria groups, restricted to eligible owners,
            // are added with userid ACC_ALL_USERID and code ACC_ALL, like the static members
            // above.
            if(groupIdList != null) {
                Criteria groupQueryCrit = getCriteriaGroupQueryTemp(groupIdList, superAdmins, technicians);

                if (groupQueryCrit != null) {

                    qry2 = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));

                    qry2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Owner", "Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Owner", "RESOURCEID"), 0), 2));

                    qry2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 1));

                    qry2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_Password", "Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"), Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 1));

                    qry2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 1));

                    qry2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"), new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"), Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 1));

                    qry2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "resid"));
                    qry2.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
                    columnDummy = Column.createFunction("DUMMY_COL", new Object[]{Integer.valueOf(ACC_ALL_USERID)});
                    columnDummy.setType(-5);
                    columnDummy.setColumnAlias("userid");
                    qry2.addSelectColumn(columnDummy);
                    columnDummy = Column.createFunction("DUMMY_COL", new Object[]{Integer.valueOf(ACC_ALL)});
                    columnDummy.setType(4);
                    columnDummy.setColumnAlias("uniqueid");
                    qry2.addSelectColumn(columnDummy);
                    qry2.setCriteria(groupQueryCrit);
                    reportQ = reportQ.union(qry2, true);
                }
            }

            if (critQueryShare != null)
            {
                qry2 = (SelectQuery)critQueryShare.clone();
                qry2.addSelectColumn(Column.getColumn("t", "resid", "resid"));
                qry2.addSelectColumn(Column.getColumn("t", "accid", "accid"));
                qry2.addSelectColumn(Column.getColumn("t", "userid", "userid"));
                CaseExpression caseExpr21 = new CaseExpression("uniqueid");
                caseExpr21.addWhen(new Criteria(Column.getColumn("t", "accesslevel"), "*readonly*", 2), Integer.valueOf(AP_USERGRPHAS_RES_RO));
                CaseExpression caseExpr22 = new CaseExpression("alias");
                caseExpr22.addWhen(new Criteria(Column.getColumn("t", "accesslevel"), "*readwrite*", 2), Integer.valueOf(AP_USERGRPHAS_RES_RW));
                caseExpr22.elseVal(PASS_INT_ACCESSTYPE1);
                caseExpr22.setType(-5);
                caseExpr21.elseVal(caseExpr22);
                caseExpr21.setType(4);
                qry2.addSelectColumn(caseExpr21);
                
                reportQ = reportQ.union(qry2, true);
            }
            if (critQueryGrpShare != null)
            {
                qry2 = (SelectQuery)critQueryGrpShare.clone();
                qry2.addSelectColumn(Column.getColumn("t", "resid", "resid"));
                qry2.addSelectColumn(Column.getColumn("t", "accid", "accid"));
                qry2.addSelectColumn(Column.getColumn("t", "userid", "userid"));
                CaseExpression caseExpr22 = new CaseExpression("uniqueid");
                caseExpr22.addWhen(new Criteria(Column.getColumn("t", "accesslevel"), "*readonly*", 2), Integer.valueOf(RES_USERGRPHAS_AP_USERGRP_RO));
                CaseExpression caseExpr23 = new CaseExpression("alias");
                caseExpr23.addWhen(new Criteria(Column.getColumn("t", "accesslevel"), "*readwrite*", 2), Integer.valueOf(RES_USERGRPHAS_AP_USERGRP_RW));
                caseExpr23.elseVal(PASS_INT_ACCESSTYPE1);
                caseExpr23.setType(-5);
                caseExpr22.elseVal(caseExpr23);
                caseExpr22.setType(4);
                qry2.addSelectColumn(caseExpr22);

                reportQ = reportQ.union(qry2, true);
            }

            // the stored procedure fills the temporary password tables from both unions
            if (PersistenceHandler.isPGSQL) {
                String qry1 = RelationalAPI.getInstance().getSelectSQL(reportQ);
                // Single quotes are doubled so the rendered SQL fits inside a quoted string
                // argument. A literal 'complete' becomes ''complete''.
                qry1 = qry1.replaceAll("'", "''");
                String qry2Str = RelationalAPI.getInstance().getSelectSQL(unionQ);
                qry2Str = qry2Str.replaceAll("'", "''");
                String execProc = "SELECT * FROM OptimizedInventoryProc ('INSERT INTO PTRX_DUMMYGROUPPASSWORDS (" + qry1 + ")','INSERT INTO PTRX_DUMMYPASSWORDS1 (" + qry2Str + ")')";
                // The outer select joins t2 to login, user, role and OS tables and translates the
                // role through Ptrx_LanguageMapping for the chosen language. uStr and mspConStr
                // close the where clause.
                sqlStr = "select " + selColumn + " AaaLogin.NAME as \"User Name\",AaaUser.MIDDLE_NAME||' '||(case when AaaUser.LAST_NAME isnull then '' else  AaaUser.LAST_NAME end) as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\", t2.uniqueid as \"PasswdIntAccessType1\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\",Ptrx_Resource.RESOURCEDESC as \"ResourceDesc\",PTRX_RESOURCE.LOCATION as \"Location\",Ptrx_Owner.USERID as \"Owner\"  from (" + execProc + ")as t2 inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=t2.resid "+innerJoinStr+" Ptrx_Account on Ptrx_Account.ACCOUNTID=t2.accid inner join Ptrx_Owner on Ptrx_Owner.RESOURCEID=Ptrx_Resource.RESOURCEID inner join AaaLogin on AaaLogin.USER_ID=t2.userid inner join AaaUser on AaaUser.USER_ID=AaaLogin.USER_ID  inner join AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaAuthorizedRole on AaaAuthorizedRole.ACCOUNT_ID=AaaAccount.ACCOUNT_ID inner join AaaRole on AaaRole.ROLE_ID=AaaAuthorizedRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID where Ptrx_LanguageMapping.LANGUAGEID="+languageIdStr+uStr+mspConStr+" ORDER BY AAALogin.NAME";
           }
            else if(PersistenceHandler.isMSSQL)
            {
                // SQL Server: the outer select reads #PTRX_DUMMYGROUPPASSWORDS and is passed to
                // the procedure as a third quoted argument, with its own quotes doubled as well.
                String qry1 = RelationalAPI.getInstance().getSelectSQL(reportQ);
                qry1 = qry1.replaceAll("'", "''");
                String qry2Str = RelationalAPI.getInstance().getSelectSQL(unionQ);
                qry2Str = qry2Str.replaceAll("'", "''");
                String sqlStr2 = "select "+selColumn+" AaaLogin.NAME as \"User Name\",AaaUser.MIDDLE_NAME+' '+AaaUser.LAST_NAME as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\", CONVERT(varchar(4),t2.UNIQUEID) as \"PasswdIntAccessType1\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\",Ptrx_Resource.RESOURCEDESC as \"ResourceDesc\",Ptrx_Resource.LOCATION as \"Location\",Ptrx_Owner.USERID as \"Owner\"  from #PTRX_DUMMYGROUPPASSWORDS as t2 inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=t2.resid "+innerJoinStr+" Ptrx_Account on Ptrx_Account.ACCOUNTID=t2.accid inner join Ptrx_Owner on Ptrx_Owner.RESOURCEID=Ptrx_Resource.RESOURCEID inner join AaaLogin on AaaLogin.USER_ID=t2.USERID inner join AaaUser on AaaUser.USER_ID=AaaLogin.USER_ID  inner join AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaAuthorizedRole on AaaAuthorizedRole.ACCOUNT_ID=AaaAccount.ACCOUNT_ID inner join AaaRole on AaaRole.ROLE_ID=AaaAuthorizedRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID where Ptrx_LanguageMapping.LANGUAGEID="+languageIdStr+uStr+mspConStr;
                sqlStr = "EXEC dbo.OptimizedInventoryProc '" +qry1+"', '" +qry2Str+"', '"+sqlStr2.replaceAll("'","''")+"'";
            }
        }
        else
        {
            // Without groupId no procedure is used. The union becomes derived table t1, grouped by
            // account, resource and user, keeping the lowest uniqueid. Example: owner row code 1
            // and readwrite share code 4 on one account report 1.
            query2 = new SelectQueryImpl(new DerivedTable("t1", unionQ));
            query2.addSelectColumn(Column.getColumn("t1", "resid", "resid"));
            query2.addSelectColumn(Column.getColumn("t1", "accid", "accid"));
            query2.addSelectColumn(Column.getColumn("t1", "userid", "userid"));
            Column col1 = Column.getColumn("t1", "uniqueid").minimum();
            col1.setType(-5);
            col1.setColumnAlias("accesstype");
            query2.addSelectColumn(col1);
            List<GroupByColumn> list = new ArrayList<>();
            list.add(new GroupByColumn(Column.getColumn("t1", "accid"), false));
            list.add(new GroupByColumn(Column.getColumn("t1", "resid"), false));
            list.add(new GroupByColumn(Column.getColumn("t1", "userid"), false));
            query2.setGroupByClause(new GroupByClause(list));
            String qry1 = RelationalAPI.getInstance().getSelectSQL(query2);
            if (PersistenceHandler.isPGSQL) {
                // In this branch the names are joined without a separator.
                sqlStr = "select "+selColumn+" AaaLogin.NAME as \"User Name\",AaaUser.MIDDLE_NAME||AaaUser.LAST_NAME as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\", t2.accesstype as \"PasswdIntAccessType1\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\",Ptrx_Resource.RESOURCEDESC as \"ResourceDesc\",PTRX_RESOURCE.LOCATION as \"Location\",Ptrx_Owner.USERID as \"Owner\"  from ("+qry1+" ) as t2 inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=t2.resid "+innerJoinStr+" Ptrx_Account on Ptrx_Account.ACCOUNTID=t2.accid inner join Ptrx_Owner on Ptrx_Owner.RESOURCEID=Ptrx_Resource.RESOURCEID inner join AaaLogin on AaaLogin.USER_ID=t2.userid inner join AaaUser on AaaUser.USER_ID=AaaLogin.USER_ID  inner join AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaAuthorizedRole on AaaAuthorizedRole.ACCOUNT_ID=AaaAccount.ACCOUNT_ID inner join AaaRole on AaaRole.ROLE_ID=AaaAuthorizedRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID where Ptrx_LanguageMapping.LANGUAGEID="+languageIdStr+uStr+mspConStr+" ORDER BY AAALogin.NAME";
            }
            else if(PersistenceHandler.isMSSQL) {
                // SQL Server counterpart of the PostgreSQL branch above. The access code is
                // converted to text with CONVERT and no ORDER BY is added.
                sqlStr = "select "+selColumn+" AaaLogin.NAME as \"User Name\",AaaUser.MIDDLE_NAME+AaaUser.LAST_NAME as \"Full Name\",Ptrx_LanguageMapping.TRANSLATEDLANGUAGE as \"Role\",Ptrx_Resource.RESOURCENAME as \"Resource Name\",Ptrx_Account.LOGINNAME as \"Account Name\", CONVERT(varchar(4),t2.accesstype) as \"PasswdIntAccessType1\",Ptrx_ResourceSystem.OPERATINGSYSTEM as \"Resource Type\",Ptrx_Resource.RESOURCEDESC as \"ResourceDesc\",Ptrx_Resource.LOCATION as \"Location\",Ptrx_Owner.USERID as \"Owner\"  from ("+qry1+" ) as t2 inner join Ptrx_Resource on Ptrx_Resource.RESOURCEID=t2.resid "+innerJoinStr+" Ptrx_Account on Ptrx_Account.ACCOUNTID=t2.accid inner join Ptrx_Owner on Ptrx_Owner.RESOURCEID=Ptrx_Resource.RESOURCEID inner join AaaLogin on AaaLogin.USER_ID=t2.userid inner join AaaUser on AaaUser.USER_ID=AaaLogin.USER_ID  inner join AaaAccount on AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID inner join AaaAuthorizedRole on AaaAuthorizedRole.ACCOUNT_ID=AaaAccount.ACCOUNT_ID inner join AaaRole on AaaRole.ROLE_ID=AaaAuthorizedRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE inner join Ptrx_ResourceSystemMembers on Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID inner join Ptrx_ResourceSystem on Ptrx_ResourceSystem.OSID=Ptrx_ResourceSystemMembers.OSID where Ptrx_LanguageMapping.LANGUAGEID="+languageIdStr+uStr+mspConStr;
            }
        }

        return sqlStr;
    }

	// Inner Select query
	public static SelectQuery getCriteriaSelectQuery (String derivedTableName, String grpId, boolean isNotIn, boolean isUserShare) throws Exception {
		String[] joinKeyUser = {"GROUPID"};
		String[] joinKeyCriteriaGroupLogic  = {"GROUPID"};
		String[] joinKeyResourceGroup  = {"GROUPID"};
		String[] joinKeyCriteriaGroup  = {"GROUPID"};	
		String[] joinKeyUserGroup = {"GROUPID"};
		SelectQuery criteriaQuery;
			if (isUserShare) {
				Table baseTable = new Table ("Ptrx_ResGrpUser");
				SelectQueryImpl query = new SelectQueryImpl (baseTable);
				query.addSelectColumn(new Column ("Ptrx_ResGrpUser","*"));
				query.addSelectColumn(new Column ("Ptrx_ResourceGroup","*"));
				query.addSelectColumn(new Column ("Ptrx_CriteriaGroupLogic","*"));
				query.addSelectColumn(new Column ("Ptrx_CriteriaGroup","*"));

				query.addJoin(new Join("Ptrx_ResGrpUser", "Ptrx_ResourceGroup", joinKeyUser, joinKeyResourceGroup, 2));
				query.addJoin(new Join("Ptrx_ResGrpUser", "Ptrx_CriteriaGroup", joinKeyUser, joinKeyCriteriaGroup, 2));
				query.addJoin(new Join("Ptrx_ResGrpUser", "Ptrx_CriteriaGroupLogic", joinKeyUser, joinKeyCriteriaGroupLogic, 2));
				
				if (grpId != null && isNotIn) {
					long[] groupIdArr = Arrays.stream(grpId.split(",")).mapToLong(Long::parseLong).toArray();	
					query.setCriteria(new Criteria(new Column ("Ptrx_ResGrpUser","GROUPID"), groupIdArr,9 ));
                } else if (grpId != null) {
                	long[] groupIdArr = Arrays.stream(grpId.split(",")).mapToLong(Long::parseLong).toArray();	
					query.setCriteria(new Criteria(new Column ("Ptrx_ResGrpUser","GROUPID"), groupIdArr,8 ));
                }
				// All joins are inner, so only groups with both a resource group row and a logic
				// row reach getCriteriaQueryObj.
				DataObject dataObj = PersistenceHandler.persistence.get(query);
				criteriaQuery = getCriteriaQueryObj(dataObj, isUserShare, derivedTableName);
			}
			else {
				Table baseTable = new Table ("Ptrx_ResGrpUserGroup");
				SelectQueryImpl query = new SelectQueryImpl (baseTable);
				query.addSelectColumn(new Column ("Ptrx_ResGrpUserGroup","*"));
				query.addSelectColumn(new Column ("Ptrx_ResourceGroup","*"));
				query.addSelectColumn(new Column ("Ptrx_CriteriaGroupLogic","*"));
				query.addSelectColumn(new Column ("Ptrx_CriteriaGroup","*"));

				query.addJoin(new Join("Ptrx_ResGrpUserGroup", "Ptrx_ResourceGroup", joinKeyUserGroup, joinKeyResourceGroup, 2));
				query.addJoin(new Join("Ptrx_ResGrpUserGroup", "Ptrx_CriteriaGroup", joinKeyUserGroup, joinKeyCriteriaGroup, 2));
				query.addJoin(new Join("Ptrx_ResGrpUserGroup", "Ptrx_CriteriaGroupLogic", joinKeyUserGroup, joinKeyCriteriaGroupLogic, 2));

				if (grpId != null && isNotIn) {
					long[] groupIdArr = Arrays.stream(grpId.split(",")).mapToLong(Long::parseLong).toArray();	
					query.setCriteria(new Criteria(new Column ("Ptrx_ResGrpUserGroup","GROUPID"), groupIdArr,9 ));
                } else if (grpId != null) {
                	long[] groupIdArr = Arrays.stream(grpId.split(",")).mapToLong(Long::parseLong).toArray();	
					query.setCriteria(new Criteria(new Column ("Ptrx_ResGrpUserGroup","GROUPID"), groupIdArr,8 ));
                }
				DataObject dataObj = PersistenceHandler.persistence.get(query);
				criteriaQuery = getCriteriaQueryObj(dataObj, isUserShare, derivedTableName);	
			}
			return criteriaQuery;
	}

    /**
     * Returns a select over a derived table named derivedTableName that wraps a union of two
     * sub-queries for each Ptrx_CriteriaGroupLogic row. isUserShare picks shares to single users
     * (Ptrx_ResGrpUser) or to user groups (Ptrx_ResGrpUserGroup). Returns null when dataObj holds no Ptrx_CriteriaGroupLogic rows.
     */
    public static SelectQuery getCriteriaQueryObj(DataObject dataObj, boolean isUserShare, String derivedTableName) throws Exception {
        UnionQuery unionQuery = null;
        // Reads the same system property as the export: the account and password joins become type
        // 1 when empty resources are included.
        int joinType = "true".equalsIgnoreCase(PasstrixliteUtil.getSystemProperty("report.pwdinventory.include.emptyresources", "false")) ? 1 : 2;
        Iterator<Row> groupLogicItr = dataObj.getRows("Ptrx_CriteriaGroupLogic");
        // Each pass adds its two sub-queries to unionQuery, so the returned query holds the
        // resources of every Ptrx_CriteriaGroupLogic row.
        while (groupLogicItr.hasNext()) {
            Row row = groupLogicItr.next();
            boolean isSuperAdminShared = false;
            Long grpId = (Long) row.get("GROUPID");
            Row rw1 = dataObj.getRow("Ptrx_ResourceGroup", new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), grpId, 0));
            Long ownerId = (Long) rw1.get("USERID");
            String criteriaQueryLogic = row.getString("CRITERIAQUERY");
            // Super admins and resource owners are read again for every logic row.
            ArrayList superAdmins = PMPNotificationUtils.getSuperAdminUserIds(true);
            ArrayList<Long> technicians = new ArrayList(PMPUser.getResourceOwners());
            ArrayList<Long> userIds = getCriteriaGroupOwners(ownerId, grpId, superAdmins, technicians);
            if(userIds==null){
            	isSuperAdminShared=true;
            }
            Criteria criteriaQuery = ResourceGroupDBUtil.getDeserializedDynamicGroupCriteria(criteriaQueryLogic);
            SelectQuery subQuery1;
            SelectQuery subQuery2;
            if (isUserShare) {
            	// Super-admin-shared group: resources matching the stored criteria for any owner.
            	// subQuery1 reports the share target as userid and subQuery2 reports the share
            	// record's USERID.
            	if(isSuperAdminShared){
            		// If share is super admin, no need to get admins of resource
            		subQuery1 = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Account","Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),joinType));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Password","Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),0),joinType));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Owner","Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Owner","RESOURCEID"),Column.getColumn("Ptrx_Resource","RESOURCEID"),0),2));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),0),2));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),0),2));
                    // The share table is joined only by its GROUPID equalling grpId. Every share
                    // row of the group therefore pairs with every matching resource account.
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResGrpUser","Ptrx_ResGrpUser"), new Criteria(Column.getColumn("Ptrx_ResGrpUser","GROUPID"),grpId,0),2));
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "resid"));
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID", "userid"));
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE", "accesslevel"));
                    subQuery1.setCriteria(criteriaQuery);
                    subQuery2 = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Account","Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),joinType));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Password","Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),0),joinType));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Owner","Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Owner","RESOURCEID"),Column.getColumn("Ptrx_Resource","RESOURCEID"),0),2));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),0),2));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),0),2));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResGrpUser","Ptrx_ResGrpUser"), new Criteria(Column.getColumn("Ptrx_ResGrpUser","GROUPID"),grpId,0),2));
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "resid"));
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "USERID", "userid"));
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE", "accesslevel"));
                    subQuery2.setCriteria(criteriaQuery);
                    // The first pair starts the union, and later pairs are appended to it in
                    // order.
                    unionQuery = unionQuery == null ? new UnionQueryImpl(subQuery1, subQuery2, true) : unionQuery.union(subQuery1, true).union(subQuery2, true);
            	}
            	else{
            		subQuery1 = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Account","Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),joinType));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Password","Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),0),joinType));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Owner","Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Owner","RESOURCEID"),Column.getColumn("Ptrx_Resource","RESOURCEID"),0),2));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),0),2));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),0),2));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResGrpUser","Ptrx_ResGrpUser"), new Criteria(Column.getColumn("Ptrx_ResGrpUser","GROUPID"),grpId,0),2));
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "resid"));
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "SHAREDUSERID", "userid"));
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE", "accesslevel"));
                    // Other groups: the resource owner must be one of the eligible ids from
                    // getCriteriaGroupOwners, ANDed with the stored criteria.
                    subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), userIds.toArray(new Long[0]), 8).and(criteriaQuery));
                    subQuery2 = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Account","Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),joinType));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Password","Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),0),joinType));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Owner","Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Owner","RESOURCEID"),Column.getColumn("Ptrx_Resource","RESOURCEID"),0),2));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),0),2));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),0),2));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResGrpUser","Ptrx_ResGrpUser"), new Criteria(Column.getColumn("Ptrx_ResGrpUser","GROUPID"),grpId,0),2));
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "resid"));
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "USERID", "userid"));
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE", "accesslevel"));
                    subQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), userIds.toArray(new Long[0]), 8).and(criteriaQuery));
                    unionQuery = unionQuery == null ? new UnionQueryImpl(subQuery1, subQuery2, true) : unionQuery.union(subQuery1, true).union(subQuery2, true);
            	}
            }
            else {
            	// User-group shares: subQuery1 expands each share to the members of the user
            	// group, and subQuery2 reports the share's USERID.
            	if(isSuperAdminShared){
            		subQuery1 = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Account","Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),joinType));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Password","Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),0),joinType));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Owner","Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Owner","RESOURCEID"),Column.getColumn("Ptrx_Resource","RESOURCEID"),0),2));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),0),2));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),0),2));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResGrpUserGroup","Ptrx_ResGrpUserGroup"), new Criteria( Column.getColumn("Ptrx_ResGrpUserGroup","GROUPID"),grpId,0),2));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_UserGroupMembers","Ptrx_UserGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup","USERGROUPID"),Column.getColumn("Ptrx_UserGroupMembers","USERGROUPID"),0),2));
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "resid"));
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "userid"));
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE", "accesslevel"));
                    subQuery1.setCriteria(criteriaQuery);

                    subQuery2 = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Account","Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),joinType));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Password","Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),0),joinType));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Owner","Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Owner","RESOURCEID"),Column.getColumn("Ptrx_Resource","RESOURCEID"),0),2));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),0),2));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),0),2));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResGrpUserGroup","Ptrx_ResGrpUserGroup"), new Criteria( Column.getColumn("Ptrx_ResGrpUserGroup","GROUPID"),grpId,0),2));
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "resid"));
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "USERID", "userid"));
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE", "accesslevel"));
                    subQuery2.setCriteria(criteriaQuery);
                    unionQuery = unionQuery == null ? new UnionQueryImpl(subQuery1, subQuery2, true) : unionQuery.union(subQuery1, true).union(subQuery2, true);
            	}
            	else{
            		subQuery1 = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Account","Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),joinType));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Password","Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),0),joinType));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Owner","Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Owner","RESOURCEID"),Column.getColumn("Ptrx_Resource","RESOURCEID"),0),2));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),0),2));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),0),2));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResGrpUserGroup","Ptrx_ResGrpUserGroup"), new Criteria( Column.getColumn("Ptrx_ResGrpUserGroup","GROUPID"),grpId,0),2));
                    subQuery1.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_UserGroupMembers","Ptrx_UserGroupMembers"), new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup","USERGROUPID"),Column.getColumn("Ptrx_UserGroupMembers","USERGROUPID"),0),2));
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "resid"));
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_UserGroupMembers", "USERID", "userid"));
                    subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE", "accesslevel"));
                    subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), userIds.toArray(new Long[0]), 8).and(criteriaQuery));

                    subQuery2 = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Account","Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_Account","RESOURCEID"),0),joinType));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Password","Ptrx_Password"), new Criteria(Column.getColumn("Ptrx_Account","PASSWDID"),Column.getColumn("Ptrx_Password","PASSWDID"),0),joinType));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_Owner","Ptrx_Owner"), new Criteria(Column.getColumn("Ptrx_Owner","RESOURCEID"),Column.getColumn("Ptrx_Resource","RESOURCEID"),0),2));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystemMembers","Ptrx_ResourceSystemMembers"), new Criteria(Column.getColumn("Ptrx_Resource","RESOURCEID"),Column.getColumn("Ptrx_ResourceSystemMembers","RESOURCEID"),0),2));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResourceSystem","Ptrx_ResourceSystem"), new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers","OSID"),Column.getColumn("Ptrx_ResourceSystem","OSID"),0),2));
                    subQuery2.addJoin(new Join(new Table("Ptrx_Resource","Ptrx_Resource"),new Table("Ptrx_ResGrpUserGroup","Ptrx_ResGrpUserGroup"), new Criteria( Column.getColumn("Ptrx_ResGrpUserGroup","GROUPID"),grpId,0),2));
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "resid"));
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "USERID", "userid"));
                    subQuery2.addSelectColumn(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE", "accesslevel"));
                    subQuery2.setCriteria(new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), userIds.toArray(new Long[0]), 8).and(criteriaQuery));
                    unionQuery = unionQuery == null ? new UnionQueryImpl(subQuery1, subQuery2, true) : unionQuery.union(subQuery1, true).union(subQuery2, true);
            	}
            }
        }
        if (unionQuery != null) {
            // Wrapped as derived table derivedTableName, so callers can select resid, accid,
            // userid and accesslevel from it.
            return new SelectQueryImpl(new DerivedTable(derivedTableName, unionQuery));
        }
        return null;
    }

	// Maps an access code to its label: "1" owned, "2" full access, the listed even codes modify, anything else view.
	public static String getAccessType(String access) throws Exception {
		String[] complete = { "2" };
		String[] readwrite = { "4", "6", "8", "10", "12", "14" };
		List completeList = Arrays.asList(complete);
		List readwriteList = Arrays.asList(readwrite);
		String accessType = "Full Access";
		// A null code keeps the 'Full Access' default. Example: '8' gives 'Modify password', while
		// '7' or '99' give 'View password'.
		if (access != null) {
			if (access.equals("1")) {
				accessType = "Owned";
			} else if (completeList.contains(access)) {
				accessType = "Full Access";
			} else if (readwriteList.contains(access)) {
				accessType = "Modify password";
			} else {
				accessType = "View password";
			}
		}
		return accessType;
	}

	// Builds a query over the static group members and the resources matched by each criteria group,
	// returning resid, accid and grpid from a derived table.
	public static SelectQuery getAccIdsOfGroups(String grpIds) throws Exception {
		SelectQuery selectQuery = null;
		UnionQuery unionQuery = null;
		SelectQuery subQuery1 = null;
		// Static group members come first. The comma-separated ids are converted by
		// PMPUtils.getValidLongArrayFromStringArray before the IN match.
		if (grpIds != null) {
			subQuery1 = new SelectQueryImpl(new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"));
			subQuery1.addJoin(new Join(new Table("Ptrx_ResourceGroupMembers", "Ptrx_ResourceGroupMembers"), new Table("Ptrx_Account", "Ptrx_Account"), new Criteria(Column.getColumn("Ptrx_Account", "RESOURCEID"), Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID"), 0), 2));
			subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResourceGroupMembers", "RESOURCEID", "resid"));
			subQuery1.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
			subQuery1.addSelectColumn(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID", "grpid"));
			subQuery1.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroupMembers", "GROUPID"), PMPUtils.getValidLongArrayFromStringArray(grpIds.split(",")), 8));
			selectQuery = (SelectQuery) subQuery1.clone();
		}
		if (grpIds != null) {
			Table baseTable = new Table("Ptrx_CriteriaGroup");
			SelectQueryImpl query = new SelectQueryImpl(baseTable);
			query.addJoin(new Join("Ptrx_CriteriaGroup", "Ptrx_ResourceGroup",
					new String[]{"GROUPID"}, new String[]{"GROUPID"}, 2));
			query.addJoin(new Join("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroupLogic",
					new String[]{"GROUPID"}, new String[]{"GROUPID"}, 2));
			query.addSelectColumn(new Column("Ptrx_CriteriaGroup", "*"));
			query.addSelectColumn(new Column("Ptrx_ResourceGroup", "*"));
			query.addSelectColumn(new Column("Ptrx_CriteriaGroupLogic", "*"));
			query.setCriteria(new Criteria(new Column("Ptrx_CriteriaGroup", "GROUPID"), PMPUtils.getValidLongArrayFromStringArray(grpIds.split(",")), 8));
			ArrayList superAdmins = PMPNotificationUtils.getSuperAdminUserIds(true);
			ArrayList<Long> technicians = new ArrayList<>(PMPUser.getResourceOwners());
			DataObject dataObj = PersistenceHandler.persistence.get(query);
			// Each logic row of a selected criteria group adds one query that tags its matching
			// resource accounts with that group's id.
			if (dataObj.containsTable("Ptrx_CriteriaGroup")) {
				for (Iterator<Row> groupLogicItr = dataObj.getRows("Ptrx_CriteriaGroupLogic"); groupLogicItr.hasNext(); ) {
					Row row = groupLogicItr.next();
					Long grpId = (Long) row.get("GROUPID");
					Row ownerRow = dataObj.getRow("Ptrx_ResourceGroup", new Criteria(new Column(
							"Ptrx_ResourceGroup", "GROUPID"), grpId, 0));
					Long ownerId = (Long) ownerRow.get("USERID");
					String criteriaQueryLogic = row.getString("CRITERIAQUERY");
					boolean isSuperAdminShared = false;
					// Owner eligibility follows getCriteriaGroupOwners. Null means no owner
					// restriction is applied to this group.
					ArrayList<Long> userIds = getCriteriaGroupOwners(ownerId, grpId, superAdmins, technicians);
					// No owner list means the group is not restricted to particular owners
					if (userIds == null) {
						isSuperAdminShared = true;
					}
					Criteria criteriaQuery = ResourceGroupDBUtil.getDeserializedDynamicGroupCriteria(criteriaQueryLogic);
					SelectQuery subQuery2;
					if (isSuperAdminShared) {
						subQuery2 = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
						subQuery2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
								new Table("Ptrx_Account", "Ptrx_Account"),
								new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
										Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
						subQuery2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
								new Table("Ptrx_Password", "Ptrx_Password"),
								new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"),
										Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 2));
						subQuery2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
								new Table("Ptrx_Owner", "Ptrx_Owner"),
								new Criteria(Column.getColumn("Ptrx_Owner", "RESOURCEID"),
										Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
						subQuery2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
								new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
								new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
										Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
						subQuery2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
								new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
								new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"),
										Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2));
						subQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "resid"));
						subQuery2.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
						// Constant BIGINT column carrying the group id
						Column groupIdCol = Column.createFunction("DUMMY_COL", new Object[]{grpId});
						groupIdCol.setType(-5);
						groupIdCol.setColumnAlias("grpid");
						subQuery2.addSelectColumn(groupIdCol);
						subQuery2.setCriteria(criteriaQuery);
					} else {
						subQuery2 = new SelectQueryImpl(new Table("Ptrx_Resource", "Ptrx_Resource"));
						subQuery2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
								new Table("Ptrx_Account", "Ptrx_Account"),
								new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
										Column.getColumn("Ptrx_Account", "RESOURCEID"), 0), 2));
						subQuery2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
								new Table("Ptrx_Password", "Ptrx_Password"),
								new Criteria(Column.getColumn("Ptrx_Account", "PASSWDID"),
										Column.getColumn("Ptrx_Password", "PASSWDID"), 0), 2));
						subQuery2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
								new Table("Ptrx_Owner", "Ptrx_Owner"),
								new Criteria(Column.getColumn("Ptrx_Owner", "RESOURCEID"),
										Column.getColumn("Ptrx_Resource", "RESOURCEID"), 0), 2));
						subQuery2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
								new Table("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystemMembers"),
								new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"),
										Column.getColumn("Ptrx_ResourceSystemMembers", "RESOURCEID"), 0), 2));
						subQuery2.addJoin(new Join(new Table("Ptrx_Resource", "Ptrx_Resource"),
								new Table("Ptrx_ResourceSystem", "Ptrx_ResourceSystem"),
								new Criteria(Column.getColumn("Ptrx_ResourceSystemMembers", "OSID"),
										Column.getColumn("Ptrx_ResourceSystem", "OSID"), 0), 2));
						subQuery2.addSelectColumn(Column.getColumn("Ptrx_Resource", "RESOURCEID", "resid"));
						subQuery2.addSelectColumn(Column.getColumn("Ptrx_Account", "ACCOUNTID", "accid"));
						// Constant BIGINT column carrying the group id
						Column groupIdCol = Column.createFunction("DUMMY_COL", new Object[]{grpId});
						groupIdCol.setType(-5);
						groupIdCol.setColumnAlias("grpid");
						subQuery2.addSelectColumn(groupIdCol);
						subQuery2.setCriteria(
								new Criteria(Column.getColumn("Ptrx_Owner", "USERID"),
										userIds.toArray(new Long[0]), 8).and(criteriaQuery));
					}
					// The first query becomes selectQuery. From the second on, queries accumulate
					// in unionQuery, which then replaces selectQuery as the derived table's
					// source.
					if (selectQuery == null) {
						selectQuery = (SelectQuery) subQuery2.clone();
					} else if (unionQuery == null) {
						unionQuery = new UnionQueryImpl(selectQuery, (SelectQuery) subQuery2.clone(), true);
					} else {
						unionQuery = unionQuery.union(subQuery2, true);
					}
				}
			}
		}
		String derivedTableName = "derived_table";
		SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, (unionQuery != null) ? unionQuery : selectQuery));
		// SQL Server gets an extra NEWID() column in front of resid, accid and grpid.
		if (PersistenceHandler.isMSSQL) {
			finalQuery.addSelectColumn(Column.createFunction("NEWID", new Object[0]));
		}
		finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "resid"));
		finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "accid"));
		finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "grpid"));
		return finalQuery;
	}

}
