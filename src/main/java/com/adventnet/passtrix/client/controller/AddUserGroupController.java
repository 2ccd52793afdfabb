/*
 * Builds raw SQL fragments rather than query objects: a users SELECT with per-database alias
 * quoting, IN conditions listing the users or user groups that manage an organization, and the
 * MSPCRITERIA_ range conditions. Managers come from OrganizationUserUtil, either rendered as a
 * subquery or joined as an id list, and ranges come from OrganizationUtil for the thread's
 * organization. Every condition starts with a space or is parenthesised, so callers can
 * concatenate it directly after AND or OR.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.MSPConstants;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PMPThreadLocal;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.organization.OrganizationUserUtil;
import com.adventnet.passtrix.organization.OrganizationUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * SQL text the user and user group views share: the organization's id range as a view variable
 * (MSPCRITERIA_...), and the lists of the users and user groups that manage an organization
 * (UsersWithOrganizationAccess, UsersWithUserLevelOrganizationAccess,
 * UserGroupsWithOrganizationAccess; their query objects are in entity/organization/OrganizationListQuery).
 */
public class AddUserGroupController {

    private static final Logger LOGGER = Logger.getLogger(AddUserGroupController.class.getName());

    /**
     * Each ${pgsqlQuote} marker is replaced in buildQuery, keeping the aliases upper case on
     * PostgreSQL, where unquoted names are folded to lower case.
     */
    private static final String USER_COLUMNS = "SELECT DISTINCT AaaUser.FIRST_NAME AS ${pgsqlQuote}FIRST_NAME${pgsqlQuote}, AaaUser.MIDDLE_NAME AS ${pgsqlQuote}MIDDLE_NAME${pgsqlQuote}, " //No I18N
            + "AaaUser.LAST_NAME AS ${pgsqlQuote}LAST_NAME${pgsqlQuote}, AaaUser.DESCRIPTION AS ${pgsqlQuote}DESCRIPTION${pgsqlQuote}, AaaLogin.USER_ID AS ${pgsqlQuote}USER_ID${pgsqlQuote}, " //No I18N
            + "AaaLogin.NAME AS ${pgsqlQuote}LOGINNAME${pgsqlQuote}, AaaRole.NAME AS ${pgsqlQuote}ROLENAME${pgsqlQuote}, Ptrx_LanguageMapping.TRANSLATEDLANGUAGE AS ${pgsqlQuote}ROLEDISPLAYNAME${pgsqlQuote}, " //No I18N
            + "AaaLogin.DOMAINNAME AS ${pgsqlQuote}DOMAINNAME${pgsqlQuote}, Ptrx_UserDetails.DEPT AS ${pgsqlQuote}DEPT${pgsqlQuote}, Ptrx_UserDetails.LOCATION AS ${pgsqlQuote}LOCATION${pgsqlQuote}, " //No I18N
            + "AaaContactInfo.EMAILID AS ${pgsqlQuote}EMAILID${pgsqlQuote} "; //No I18N
    /**
     * The text ends in "AND ", so a condition must always be appended before the query can run.
     */
    private static final String USER_TABLES = "FROM AaaUser INNER JOIN AaaLogin ON AaaUser.USER_ID=AaaLogin.USER_ID INNER JOIN Ptrx_UserDetails ON AaaUser.USER_ID=Ptrx_UserDetails.USERID " //No I18N
            + "INNER JOIN AaaAccount ON AaaAccount.LOGIN_ID=AaaLogin.LOGIN_ID INNER JOIN AaaAuthorizedRole ON AaaAccount.ACCOUNT_ID=AaaAuthorizedRole.ACCOUNT_ID " //No I18N
            + "INNER JOIN AaaRole ON AaaAuthorizedRole.ROLE_ID=AaaRole.ROLE_ID INNER JOIN Ptrx_LanguageMapping ON AaaRole.NAME=Ptrx_LanguageMapping.BASELANGUAGE " //No I18N
            + "INNER JOIN AaaUserContactInfo ON AaaUser.USER_ID=AaaUserContactInfo.USER_ID INNER JOIN AaaContactInfo ON AaaUserContactInfo.CONTACTINFO_ID=AaaContactInfo.CONTACTINFO_ID " //No I18N
            + "WHERE Ptrx_LanguageMapping.LANGUAGEID=${LANGUAGEID} AND "; //No I18N

    /**
     * The users list of the view, up to the conditions the caller appends (its search, then " AND "
     * and the organization's managers); ${LANGUAGEID} is left for the caller.
     */
    public static String buildQuery(String viewName) {
        // On PostgreSQL ${pgsqlQuote}FIRST_NAME${pgsqlQuote} becomes FIRST_NAME in double quotes;
        // elsewhere it becomes bare FIRST_NAME.
        return (USER_COLUMNS + USER_TABLES).replaceAll("\\$\\{pgsqlQuote\\}", PersistenceHandler.isPGSQL ? "\"" : ""); //No I18N
    }

    /** The users who manage the organization, as a condition. */
    public static String getOrgManagerCriteria(Long orgId) {
        return managedUsersCondition(orgId);
    }

    /** The users who manage the organization as users (not through a user group), as a condition. */
    public static String getOrgManagerCriteriaWithUserLevel(Long orgId) {
        MSPConstants.MSPManagerQueryLevel level = PMPThreadLocal.getMspManagerQueryLevel();
        // The previous level is saved and restored in finally, so the thread's level changes only
        // for this call, even when it throws.
        PMPThreadLocal.setMspManagerQueryLevel(MSPConstants.MSPManagerQueryLevel.USER);
        try {
            return managedUsersCondition(orgId);
        } finally {
            PMPThreadLocal.setMspManagerQueryLevel(level);
        }
    }

    /** The user groups that manage the organization (approved), as a condition. */
    public static String getOrgManagerUserGroupCriteria(Long orgId) {
        Map<Long, String> groups = OrganizationUserUtil.getManagedMSPUserGroups(orgId, true);
        // With no groups the list is "0", keeping the IN list non-empty; groups 5 and 9 give
        // "5,9".
        String ids = groups == null || groups.isEmpty() ? "0" : groups.keySet().stream().map(String::valueOf).collect(Collectors.joining(",")); //No I18N
        return " PTRX_USERGROUP.USERGROUPID IN (" + ids + ")"; //No I18N
    }

    private static String managedUsersCondition(Long orgId) {
        SelectQuery managed = new SelectQueryImpl(Table.getTable("AaaLogin")); //No I18N
        managed.addSelectColumn(Column.getColumn("AaaLogin", "USER_ID")); //No I18N
        // The managers are the AaaLogin user ids matching OrganizationUserUtil's criteria, and the
        // query is rendered as SQL text for an IN subquery.
        managed.setCriteria(OrganizationUserUtil.getManagedMSPUsersSubQueryCriteria(orgId));
        try {
            String sql = (String) OrganizationUtil.doThisWhileSkippingOrganizationFilter(ignored -> RelationalAPI.getInstance().getSelectSQL(managed));
            return " AaaLogin.USER_ID IN (" + sql + ")"; //No I18N
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "The managers of organization " + orgId + " could not be read", e); //No I18N
            // On failure the condition matches nobody, so a caller never widens to all users.
            return " (1 = 0)"; //No I18N
        }
    }

    /**
     * The view variable MSPCRITERIA_<name>: in MSP mode, the column that the MSP criteria configuration names for
     * it within the id range of the thread's organization (and, for MSPCRITERIA_USERLOGEDIN outside
     * an MSP organization, the organization's managers as well); else, or for an unknown name,
     * "(1 = 1)".
     */
    public static String getMSPCriteria(String variableName) {
        String all = "(1 = 1)"; //No I18N
        // Non-MSP mode, a null name and names without the prefix all give the match-all condition.
        if (!MSPUtil.isMSPEnabled || variableName == null || !variableName.startsWith("MSPCRITERIA_")) { //No I18N
            return all;
        }
        Hashtable<String, String> columns = MSPUtil.getInstance().getMSPCriteriaForQuery();
        String column = columns == null ? null : columns.get(variableName);
        // The configured column must look like Table.COLUMN, e.g. AaaLogin.USER_ID; anything else,
        // spaces or extra text included, falls back to match-all.
        if (column == null || !column.matches("\\w+\\.\\w+")) { //No I18N
            return all;
        }
        Long orgId = MSPUtil.getOrgIdLongFromThreadLocal();
        HashMap<Long, Long[]> ranges = OrganizationUtil.getInstance().getOrganizationIdRange();
        Long[] range = ranges == null ? null : ranges.get(orgId);
        // An organization without a known id range is not restricted.
        if (range == null) {
            return all;
        }
        // A range of 1000 to 1999 on column T.C gives "T.C BETWEEN 1000 AND 1999".
        String criteria = column + " BETWEEN " + range[0] + " AND " + range[1]; //No I18N
        if (!MSPUtil.isMSPOrgInThread() && "MSPCRITERIA_USERLOGEDIN".equals(variableName)) { //No I18N
            // Outside an MSP organization, the logged-in-user criteria also admit the
            // organization's managers; the leading space of the manager condition separates it
            // from OR.
            criteria = criteria + " OR" + managedUsersCondition(orgId); //No I18N
        }
        // The outer parentheses keep the OR inside when the result is combined with AND.
        return "(" + criteria + ")"; //No I18N
    }
}
