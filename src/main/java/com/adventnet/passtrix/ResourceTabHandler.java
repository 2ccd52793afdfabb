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

public class ResourceTabHandler {
    private static Logger log = Logger.getLogger(ResourceTabHandler.class.getName());

    public static String resourceId = null;

    /**
     * Defaults to ResourceView, so with no GROUPID a non-super-admin gets the owned-resources
     * query.
     */
    public static String getComputedQuery(HttpServletRequest request) throws Exception {
        return getComputedQuery(request, "ResourceView"); //NO I18N
    }

    public static SelectQuery getComputedSelectQuery(HttpServletRequest request) throws Exception {
        return getComputedSelectQuery(request, "ResourceView"); //NO I18N
    }

    public static String getComputedQuery(HttpServletRequest request, String viewName) throws Exception {
        Long userIdVal = null;
        Long userId = null;
        String userName = PasstrixliteUtil.getUserName(request);
        if (userName.isEmpty()) {
            // parseLong throws NumberFormatException when the attribute is absent or not numeric,
            // and this happens outside the try, so it reaches the caller.
            userId = Long.parseLong((String) request.getAttribute("LOGGEDINUSERID")); //NO I18N
            if (userId != null) {
                userIdVal = userId;
            }

            if (request.getAttribute("OWNERNAMEUSERID") != null) { //NO I18N
                // LOGGEDINUSERID is read as a String and parsed, while OWNERNAMEUSERID must
                // already be a Long or the cast fails.
                userId = (Long) request.getAttribute("OWNERNAMEUSERID"); //NO I18N
            }

            userName = PMPUtils.getUserName(userId);
        }
        // With a non-empty session user name the id comes from this lookup; with an empty one the
        // logged-in id set above replaces it, so the result is always LOGGEDINUSERID in that case.
        userId = PersistenceHandler.getUserId(userName);
        // the logged-in user id from the request takes precedence over the looked-up one
        if (userIdVal != null) {
            userId = userIdVal;
        }

        String groupId = request.getParameter("GROUPID"); //NO I18N
        boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId.longValue());
        String selectQuery = "";
        try {
            // Super admins get the all-resources query unless GROUPID names one of the two special
            // views; a missing GROUPID also lands here, so the owned-resources branch below is
            // never reached by a super admin.
            if (isSuperAdmin && (groupId == null || !(groupId.equals("all owned resources") || "disabled resources".equals(groupId)))) { //NO I18N
                selectQuery = PMPConstants.getSuperResourceQuery().replaceAll("\\$\\{USER\\:USER_ID\\}", userId.toString()); //NO I18N
                // Placeholders are filled in a fixed order: user id first, then the database data
                // key, then any criteria, then the MSP criteria is appended to the end of the
                // finished text.
                try {
                    selectQuery = selectQuery.replaceAll("\\$\\{KEY\\}", ((PassTrixEncryptionManager.convertSecretKeyToString).apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey()))); //NO I18N
                } catch (Exception exception) {
                    selectQuery = selectQuery.replaceAll("\\$\\{KEY\\}", ""); //NO I18N
                    log.log(Level.WARNING, exception.getMessage(), exception);
                }
                selectQuery += MSPUtil.getMSPCriteriaString("Ptrx_Resource.RESOURCEID"); //NO I18N
            } else if ((groupId == null || groupId.equals("all owned resources")) && viewName != null && !viewName.equals("All_Owned_And_Managed_Resources")) { //NO I18N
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
                    // On PostgreSQL without MSP the appended criteria refers to the quoted bare
                    // column; in every other case the table-qualified name is used.
                    if (PersistenceHandler.isPGSQL && !MSPUtil.isMSPEnabled) {
                        selectQuery += MSPUtil.getMSPCriteriaString("\"RESOURCEID\"", false); //NO I18N
                    } else {
                        selectQuery += MSPUtil.getMSPCriteriaString("Ptrx_Resource.RESOURCEID", false); //NO I18N
                    }
                } else {
                    String criteria = constructResGrpUserIdsHashCriteria(userId);
                    selectQuery = SPMPConstants.getResTabDisabledQuery().replaceAll("\\$\\{USER\\:USER_ID\\}", userId.toString()); //NO I18N
                    try {
                        selectQuery = selectQuery.replaceAll("\\$\\{KEY\\}", PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey())); //NO I18N
                    } catch (Exception exception) {
                        selectQuery = selectQuery.replaceAll("\\$\\{KEY\\}", ""); //NO I18N
                        log.log(Level.WARNING, exception.getMessage(), exception);
                    }
                    selectQuery = selectQuery.replaceAll("\\$\\{CRITERIA\\}", criteria); //NO I18N
                    // Unlike the super admin branch, the quoted column is chosen on PostgreSQL
                    // whatever the MSP setting.
                    if (PersistenceHandler.isPGSQL) {
                        selectQuery += MSPUtil.getMSPCriteriaString("\"RESOURCEID\"", true); //NO I18N
                    } else {
                        selectQuery += MSPUtil.getMSPCriteriaString("RESOURCEID", true); //NO I18N
                    }
                }
            } else if (!isCriGrpNotExists()) {
                String criteria = constructResGrpUserIdsHashCriteria(userId);
                // Always empty here; only the CRITERIA placeholder gets a real value in this
                // branch.
                String criteria1 = "";
                selectQuery = SPMPConstants.getResQueryWithOutCriGrp().replaceAll("\\$\\{USER\\:USER_ID\\}", userId.toString()); //NO I18N
                try {
                    selectQuery = selectQuery.replaceAll("\\$\\{KEY\\}", PassTrixEncryptionManager.convertSecretKeyToString.apply(PMPAPI.getInstance(true).getPassTrixEncryptionManager().getDatabaseDataKey())); //NO I18N
                } catch (Exception exception) {
                    selectQuery = selectQuery.replaceAll("\\$\\{KEY\\}", ""); //NO I18N
                    log.log(Level.WARNING, exception.getMessage(), exception);
                }
                // replaceAll parses its replacement argument, where '$' and '\' are read as group
                // references, so text substituted this way must not carry them unescaped.
                selectQuery = selectQuery.replaceAll("\\$\\{CRITERIA\\}", ClientUtil.escapeString(criteria)); //NO I18N
                selectQuery = selectQuery.replaceAll("\\$\\{CRITERIA1\\}", ClientUtil.escapeString(criteria1)); //NO I18N
                if (PersistenceHandler.isPGSQL) {
                    selectQuery += MSPUtil.getMSPCriteriaString("\"RESOURCEID\"", true); //NO I18N
                } else {
                    selectQuery += MSPUtil.getMSPCriteriaString("RESOURCEID", true); //NO I18N
                }
            } else {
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
     * Builds the same choice of query as the String overload, but as a query object with criteria
     * objects instead of substituted text.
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
		userId = PersistenceHandler.getUserId(userName);
		if (userIdVal != null) {
			userId = userIdVal;
		}

        String groupId = request.getParameter("GROUPID"); //NO I18N
        boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId.longValue());
        SelectQuery selectQuery = null;
        try {
            // A null GROUPID is not equal to either special name, so a super admin with no group
            // gets the super resource query, matching the String version.
            if (isSuperAdmin && !"all owned resources".equals(groupId) && !"disabled resources".equals(groupId)) { //NO I18N
                selectQuery = SPMPConstantsQuery.getPgsqlSuperResourceQuery(userId);
            } else if ((groupId == null || "all owned resources".equals(groupId)) && viewName != null && !"All_Owned_And_Managed_Resources".equals(viewName)) { //NO I18N
                selectQuery = SPMPConstantsQuery.getPgsqlResourceTabQuery(userId);
            } else if ("disabled resources".equals(groupId)) {
                if (isSuperAdmin) {
                    selectQuery = SPMPConstantsQuery.getPgsqlResTabSuperDisabledQuery(userId);
                } else {
                    Criteria criteria = constructResGrpUserIdsHashCriteriaObj(userId);
                    // The group criteria is joined to the base conditions with OR.
                    selectQuery = SPMPConstantsQuery.getPgsqlResTabDisabledQuery(userId, criteria, " OR "); //NO I18N
                }
            } else if (!isCriGrpNotExists()) {
                Criteria criteria = constructResGrpUserIdsHashCriteriaObj(userId);
                selectQuery = SPMPConstantsQuery.getPgsqlResQueryWithOutCriGrp(userId, criteria, " OR ");
            } else {
                selectQuery = SPMPConstantsQuery.getPgsqlResQueryWithOutCriGrp(userId, null, null);
            }

        } catch (Exception exc) {
            log.log(Level.INFO, "Exception occured at getComputedQuery : {0}", exc.getMessage()); //NO I18N
            log.log(Level.FINEST, "Exception occured at getComputedQuery : {0}, {1}", new Object[]{exc.getMessage(), exc}); //NO I18N
            selectQuery = null;
        }
        return selectQuery;
    }

    /**
     * Resolves the user as the other overloads do but ignores OWNERNAMEUSERID, then delegates to
     * the group-specific query.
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

    public static String getComputedQuery(Long userId, Long groupId) throws Exception {
        String selectQuery = "";
        // Loaded before the try, so a failure here reaches the caller instead of producing a null
        // query.
        ArrayList superAdmins = PMPNotificationUtils.getSuperAdminUserIds(true);
        // Copied into a new list so the criteria builder works on its own list rather than on the
        // collection returned by getResourceOwners.
        ArrayList technicians = new ArrayList(PMPUser.getResourceOwners());
        try {
            // Criteria groups select resources by rule, while plain resource groups select by the
            // stored group id.
            if (PersistenceHandler.isCriteriaGroup(groupId)) {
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
                // The group id replaces GROUP_ID only after the key has been substituted; the
                // appended MSP criteria always uses the qualified column.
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
     * Object-query counterpart of getComputedQuery(Long, Long), with the same null-on-failure
     * behaviour.
     */
    public static SelectQuery getComputedSelectQuery(Long userId, Long groupId) throws Exception {
        SelectQuery selectQuery = null;
        ArrayList superAdmins = PMPNotificationUtils.getSuperAdminUserIds(true);
        ArrayList technicians = new ArrayList(PMPUser.getResourceOwners());
        try {
            if (PersistenceHandler.isCriteriaGroup(groupId)) {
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
     * Single access type, always matched by equality.
     */
    public static Criteria getResGrpUserQuery(Long userId, List superAdmins, List technicians, String accessType) throws Exception {
        SelectQuery query = getResGrpUserDO(userId, accessType);
        return getCriteriaValueObj(query, superAdmins, technicians);
    }

    public static Criteria getResGrpUserQuery(Long userId, List superAdmins, List technicians, String[] accessTypeList) throws Exception {
        SelectQuery query = getResGrpUserDO(userId, accessTypeList);
        return getCriteriaValueObj(query, superAdmins, technicians);
    }

    /**
     * Selects resource groups joined through the user links to their criteria groups and criteria
     * logic, all joined on GROUPID.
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
        // A row matches when the user either owns the link or is the user it is shared with.
        Criteria crit = new Criteria(col1,userId,0);
        crit = crit.or(new Criteria(new Column("Ptrx_ResGrpUser","USERID"),userId,0));  //NO I18N
        // A null or empty list adds no access type filter, so links of every access type are
        // returned.
        if (accessTypeList != null && accessTypeList.length != 0) {
            // The access type condition is combined with the OR pair as a whole, so it limits both
            // the owned and the shared matches.
            crit = crit.and(new Criteria(new Column("Ptrx_ResGrpUser","ACCESSTYPE"),accessTypeList,8)); //NO I18N
        }
        query.setCriteria(crit);

        return query;
    }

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
        // Here the access type filter is always added, unlike the array overload.
        crit = crit.and(new Criteria(new Column("Ptrx_ResGrpUser","ACCESSTYPE"),accessType,0)); //NO I18N
        query.setCriteria(crit);
        return query;
    }

}
