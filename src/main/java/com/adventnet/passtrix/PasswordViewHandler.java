/*
 * Builds the access filters that limit account listings to resource groups a user owns or has been
 * given, as raw SQL fragments, as Criteria objects or as group-id lists. Each filter method first
 * fetches a DataObject through getSelectQuery (shares made to the user) or
 * getResGrpUserGroupSelectQuery (shares made to a user group). It then walks the object's
 * Ptrx_CriteriaGroupLogic rows one group at a time, looking up the share row, the owner through
 * getOwnerID, the owner list from ResourceUtils and the group's stored criteria. A common rule on
 * access type, ownership and super-admin involvement decides which groups enter the result. SQL
 * text switches between OR and || and between two select spellings on the PersistenceHandler
 * database flags, and the remaining helpers split "table@column" conditions, translate operator
 * names and collect group ids per owner.
 */
package com.adventnet.passtrix;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.resourcegroup.utils.ResourceGroupDBUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class PasswordViewHandler {

    /**
     * Only getResGroupIdList writes to this logger, recording the message of a failed query at
     * INFO level.
     */
    private static Logger log = Logger.getLogger(PasswordViewHandler.class.getName());

    /**
     * Resolves the signed-in user from the request and asks for the OR-joined password-view form;
     * the null password id is never read on that path, because passwdid only feeds the selects
     * built when isPasswordView is false.
     */
    public static String getBaseQuery(final HttpServletRequest request) throws Exception {

        final Long userId = PersistenceHandler.getUserId(request);
        return getBaseQuery(userId, true, null);
    }

    /**
     * Returns one of two strings for groups found through Ptrx_ResGrpUser. With isPasswordView
     * true, each group with non-empty criteria adds a connector plus "( PTRXUSERID=<id> AND
     * (<criteria> ))", so a non-empty result starts with the connector. Otherwise each group adds
     * a parenthesized account select limited to passwdid, and the selects are joined with UNION.
     * Groups 5 and 7 whose share rows carry users 11 and 12 give, on MySQL and apart from spacing,
     * "|| ( PTRXUSERID=11 AND (c5 )) || ( PTRXUSERID=12 AND (c7 ))".
     */
    public static String getBaseQuery(final Long userId, final boolean isPasswordView, final Long passwdid) throws Exception {

        // Counts the selects appended so far; only the UNION branch reads it.
        int count = 0;
        final SelectQuery selectQuery = getSelectQuery(userId);
        // The DataObject holds the group, share, criteria and logic rows chosen by getSelectQuery,
        // and all later getRow and getRows calls in this method read from it.
        final DataObject dataObj = PersistenceHandler.persistence.get(selectQuery);
        String totalQuery = "";

        // When the result has no Ptrx_ResGrpUser table, the loop is skipped and the empty string
        // is returned.
        if (dataObj.containsTable("Ptrx_ResGrpUser")) {
            // The loop runs once per Ptrx_CriteriaGroupLogic row, and each row's GROUPID ties that
            // pass to one group.
            Iterator it = dataObj.getRows("Ptrx_CriteriaGroupLogic");
            while (it.hasNext()) {
                final Row row = (Row) it.next();
                final Long grpId = (Long) row.get("GROUPID");
                final String logic = (String) row.get("LOGICVALUE");
                final Criteria crit1 = new Criteria(new Column("Ptrx_ResGrpUser", "GROUPID"), grpId, 0);
                // Picks the group's share row by GROUPID; its USERID is the value PTRXUSERID is
                // compared with in the password-view clause.
                final Row accessTypeRow = dataObj.getRow("Ptrx_ResGrpUser", crit1);
                final Long sharedUserId = (Long) accessTypeRow.get("USERID");
                final Criteria crit = new Criteria(new Column("Ptrx_CriteriaGroup", "GROUPID"), grpId, 0);
                Iterator<?> itr = dataObj.getRows("Ptrx_CriteriaGroup", crit);
                // The criteria SQL comes from ResourceGroupDBUtil by group id; an empty result
                // keeps the group out of the password-view string.
                String criteriaQuery = constructCriteriaGroupCriteria(itr, logic);
                if (isPasswordView) {
                    if (!criteriaQuery.equals("")) {
                        // SQL Server and PostgreSQL get the keyword OR; every other database gets
                        // ||, which MySQL reads as a logical OR under its default settings.
                        if (PersistenceHandler.isMSSQL || PersistenceHandler.isPGSQL) {
                            totalQuery = totalQuery + " OR ";
                        } else {
                            totalQuery = totalQuery + " || ";
                        }
                        // Pairs the group's criteria with its share user, so a row matches only
                        // when its PTRXUSERID is that user and it also meets that group's
                        // criteria.
                        totalQuery = totalQuery + " ( PTRXUSERID=" + sharedUserId + " AND (" + criteriaQuery + " )) ";
                    }
                } else {
                    // Outside the password view each group becomes a full select of account ids
                    // for the given passwdid, filtered by the group's criteria.
                    String query1;
                    // The backtick quoting and the PassTrix schema prefix are MySQL syntax. SQL Server
                    // and PostgreSQL take the same select with plain table and column names.
                    if (PersistenceHandler.isMSSQL || PersistenceHandler.isPGSQL) {
                        query1 = "select Ptrx_Account.ACCOUNTID from Ptrx_Resource left join Ptrx_Account ON Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID left join Ptrx_PassBasedAuthen ON Ptrx_Account.PASSWDID=Ptrx_PassBasedAuthen.PASSWDID left join Ptrx_ResourceSystemMembers ON Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID left join Ptrx_ResourceSystem ON Ptrx_ResourceSystemMembers.OSID=Ptrx_ResourceSystem.OSID left join Ptrx_Owner on Ptrx_Resource.RESOURCEID=Ptrx_Owner.RESOURCEID left join AaaLogin on Ptrx_Owner.USERID=AaaLogin.USER_ID left join Ptrx_ResGrpUser on AaaLogin.USER_ID = Ptrx_ResGrpUser.SHAREDUSERID left join Ptrx_AccessedTime on Ptrx_Account.ACCOUNTID=Ptrx_AccessedTime.ACCOUNTID WHERE  Ptrx_Account.PASSWDID=" + passwdid + " AND (" + criteriaQuery + ")";
                    } else {
                        query1 = "select Ptrx_Account.ACCOUNTID from PassTrix.`Ptrx_Resource` left join PassTrix.`Ptrx_Account` ON `Ptrx_Resource`.`RESOURCEID`=`Ptrx_Account`.`RESOURCEID` left join PassTrix.`Ptrx_PassBasedAuthen` ON `Ptrx_Account`.`PASSWDID`=`Ptrx_PassBasedAuthen`.`PASSWDID` left join PassTrix.`Ptrx_ResourceSystemMembers` ON `Ptrx_Resource`.`RESOURCEID`=`Ptrx_ResourceSystemMembers`.`RESOURCEID` left join PassTrix.`Ptrx_ResourceSystem` ON `Ptrx_ResourceSystemMembers`.`OSID`=`Ptrx_ResourceSystem`.`OSID` left join PassTrix.Ptrx_Owner on Ptrx_Resource.RESOURCEID=Ptrx_Owner.RESOURCEID left join PassTrix.AaaLogin on Ptrx_Owner.USERID=AaaLogin.USER_ID left join PassTrix.Ptrx_ResGrpUser on AaaLogin.USER_ID = Ptrx_ResGrpUser.SHAREDUSERID left join PassTrix.Ptrx_AccessedTime on Ptrx_Account.ACCOUNTID=Ptrx_AccessedTime.ACCOUNTID WHERE  Ptrx_Account.PASSWDID=" + passwdid + " AND (" + criteriaQuery + ")";
                    }
                    // The empty check and count move together because count rises with each
                    // appended select, so UNION only ever goes between two selects and never
                    // before the first.
                    if (!totalQuery.equals("") && count != 0) {
                        totalQuery = totalQuery + " UNION ";
                    }
                    count++;
                    // Parentheses keep each select's WHERE clause separate once the selects are
                    // chained with UNION.
                    totalQuery = totalQuery + " ( " + query1 + " ) ";
                }
            }
        }
        return totalQuery;
    }

    /**
     * Walks the same groups as getBaseQuery but chooses them by access type, ownership and
     * super-admin involvement. With isCriteria true it returns an OR-joined SQL condition; with
     * isCriteria false it returns group ids separated by " , ", such as "5 , 9". isManageShare
     * selects groups held with complete access, while without it the method selects groups with
     * any other non-null access type.
     */
    public static String getResGrpUserQuery(final Long userId, final boolean isCriteria, final boolean isManageShare) throws Exception {

        final SelectQuery selectQuery = getSelectQuery(userId);
        final DataObject dataObj = PersistenceHandler.persistence.get(selectQuery);
        String totalQuery = "";
        int count = 0;
        boolean isSuperAdminShared = false;
        ArrayList userIds = null;
        // The super-admin id list is fetched once and reused for every group in the loop.
        ArrayList superAdmins = PMPNotificationUtils.getSuperAdminUserIds(true);
        if (dataObj.containsTable("Ptrx_ResGrpUser")) {
            Iterator it = dataObj.getRows("Ptrx_CriteriaGroupLogic");
            while (it.hasNext()) {
                final Row row = (Row) it.next();
                final Long grpId = (Long) row.get("GROUPID");
                final String logic = (String) row.get("LOGICVALUE");
                final Criteria crit1 = new Criteria(new Column("Ptrx_ResGrpUser", "GROUPID"), grpId, 0);
                final Row accessTypeRow = dataObj.getRow("Ptrx_ResGrpUser", crit1);
                String accessType = (String) accessTypeRow.get("ACCESSTYPE");
                // The user's own groups are promoted to complete access regardless of the share
                // row's ACCESSTYPE, which moves them into the isManageShare selection.
                final Long ownerId = getOwnerID(dataObj, grpId);
                if (ownerId.longValue() == userId.longValue()) {
                    accessType = "complete";
                }
                final Criteria crit = new Criteria(new Column("Ptrx_CriteriaGroup", "GROUPID"), grpId, 0);
                // The owner list drives two things: the comma-joined IN list compared with
                // PTRXUSERID, and the test for whether any super admin is among the owners.
                userIds = ResourceUtils.getCriteriaGroupOwners(ownerId, grpId);
                isSuperAdminShared = false;
                String userIn = "";
                // Builds userIn while flagging super admins; owners [11, 12] give "11, 12". The
                // loop runs to the end even after a super admin is found, because the IN list
                // needs every owner.
                for (int i = 0; i < userIds.size(); i++) {
                    if (superAdmins.contains(userIds.get(i))) {
                        isSuperAdminShared = true;
                    }
                    if (userIn.equals("")) {
                        userIn = userIn + userIds.get(i);
                    } else {
                        userIn = userIn + ", " + userIds.get(i);
                    }
                }
                // The criteria rows are fetched only to hand an iterator to
                // constructCriteriaGroupCriteria, which takes the group id from the first of them.
                Iterator<?> itr = dataObj.getRows("Ptrx_CriteriaGroup", crit);
                String criteriaQuery = constructCriteriaGroupCriteria(itr, logic);
                if(isCriteria) {
                    // A group without criteria text adds nothing and leaves count untouched, so it
                    // cannot leave a dangling connector behind.
                    if (criteriaQuery.equals("")) {
                        continue;
                    }
                    // When a super admin is among the owners, the clause drops the PTRXUSERID
                    // restriction and relies only on the criteria, the group id and the access
                    // type.
                    if (isSuperAdminShared) {
                        // isManageShare keeps complete-access groups; the else-if below keeps
                        // every other non-null access type, and a null access type matches
                        // neither.
                        if (isManageShare) {
                            if (accessType != null && accessType.equals("complete")) {
                                // Unlike getBaseQuery, the connector is written only between
                                // clauses, so the first clause has none in front of it.
                                if (count != 0) {
                                    if (PersistenceHandler.isMSSQL || PersistenceHandler.isPGSQL) {
                                        totalQuery = totalQuery + " OR ";
                                    } else {
                                        totalQuery = totalQuery + " || ";
                                    }
                                }
                                ++count;
                                // For group 5 with complete access this appends "( (c5 ) AND
                                // Ptrx_ResGrpUser.GROUPID=5 AND
                                // Ptrx_ResGrpUser.ACCESSTYPE='complete')", so the query that
                                // receives it must include Ptrx_ResGrpUser.
                                totalQuery = totalQuery + " ( (" + criteriaQuery + " ) AND Ptrx_ResGrpUser.GROUPID=" + grpId + " AND Ptrx_ResGrpUser.ACCESSTYPE='" + accessType + "')   ";
                            }
                        } else if (accessType != null && !accessType.equals("complete")) {
                            if (count != 0) {
                                if (PersistenceHandler.isMSSQL || PersistenceHandler.isPGSQL) {
                                    totalQuery = totalQuery + " OR ";
                                } else {
                                    totalQuery = totalQuery + " || ";
                                }
                            }
                            ++count;
                            totalQuery = totalQuery + " ( (" + criteriaQuery + " ) AND Ptrx_ResGrpUser.GROUPID=" + grpId + " AND Ptrx_ResGrpUser.ACCESSTYPE='" + accessType + "')   ";
                        }
                    } else if (isManageShare) {
                        if (accessType != null && accessType.equals("complete")) {
                            if (count != 0) {
                                if (PersistenceHandler.isMSSQL || PersistenceHandler.isPGSQL) {
                                    totalQuery = totalQuery + " OR ";
                                } else {
                                    totalQuery = totalQuery + " || ";
                                }
                            }
                            ++count;
                            // The access type is written as the literal 'complete', which equals
                            // accessType on this path.
                            totalQuery = totalQuery + " ( PTRXUSERID IN (" + userIn + ") AND (" + criteriaQuery + " ) AND Ptrx_ResGrpUser.GROUPID=" + grpId + " AND Ptrx_ResGrpUser.ACCESSTYPE='complete') ";
                        }
                    } else if (accessType != null && !accessType.equals("complete")) {
                        if (count != 0) {
                            if (PersistenceHandler.isMSSQL || PersistenceHandler.isPGSQL) {
                                totalQuery = totalQuery + " OR ";
                            } else {
                                totalQuery = totalQuery + " || ";
                            }
                        }
                        ++count;
                        totalQuery = totalQuery + " ( PTRXUSERID IN (" + userIn + ") AND (" + criteriaQuery + " ) AND Ptrx_ResGrpUser.GROUPID=" + grpId + " AND Ptrx_ResGrpUser.ACCESSTYPE='" + accessType + "') ";
                    }
                }
                else {
                    // In list mode a super-admin-owned group is listed whatever its access type
                    // and whether or not it has criteria text, and continue skips the checks after
                    // it.
                    if (isSuperAdminShared) {
                        if (count != 0) {
                            totalQuery = totalQuery + " , ";
                        }
                        totalQuery = totalQuery + grpId;
                        ++count;
                        continue;
                    }
                    // With isManageShare only complete-access groups are listed; a group with any
                    // other access type leaves this branch without being added.
                    if (isManageShare) {
                        if (accessType != null && accessType.equals("complete")) {
                            if (count != 0) {
                                totalQuery = totalQuery + " , ";
                            }
                            totalQuery = totalQuery + grpId;
                            ++count;
                            continue;
                        }
                    } else {
                        // Without isManageShare, null and complete access types are skipped.
                        // Groups 5 (complete) and 7 (another type), neither with a super-admin
                        // owner, give "7".
                        if (accessType == null || accessType.equals("complete")) {
                            continue;
                        }
                        if (count != 0) {
                            totalQuery = totalQuery + " , ";
                        }
                        totalQuery = totalQuery + grpId;
                        ++count;
                    }
                }
            }
        }
        return totalQuery;
    }

    /**
     * Criteria counterpart of getResGrpUserQuery in criteria mode. Groups are chosen by the same
     * rules, but each group's filter is a Criteria deserialized from the CRITERIAQUERY column, and
     * the pieces are combined with or(). Returns null when no group qualifies, so callers have to
     * handle a null result.
     */
    public static Criteria getResGrpUserQueryCriteria(final Long userId, final boolean isManageShare, final Column userIdColumn) throws Exception {

        Criteria finalCriteria = null;
        boolean isSuperAdminShared = false;
        ArrayList superAdminList = PMPNotificationUtils.getSuperAdminUserIds(true);
        final SelectQuery selectQuery = getSelectQuery(userId);
        final DataObject dataObj = PersistenceHandler.persistence.get(selectQuery);
        if (dataObj.containsTable("Ptrx_ResGrpUser")) {
            Iterator<Row> groupLogicItr = dataObj.getRows("Ptrx_CriteriaGroupLogic");
            while (groupLogicItr.hasNext()) {
                Row row = groupLogicItr.next();
                Long groupId = row.getLong("GROUPID");
                // The serialized criteria is read from the logic row itself, whereas the string
                // builders ask ResourceGroupDBUtil for the criteria by group id.
                String criteriaQueryLogic = row.getString("CRITERIAQUERY");
                Row accessTypeRow = dataObj.getRow("Ptrx_ResGrpUser", new Criteria(new Column("Ptrx_ResGrpUser", "GROUPID"), groupId, 0));
                String accessType = accessTypeRow.getString("ACCESSTYPE");
                Long ownerId = getOwnerID(dataObj, groupId);
                if (ownerId.longValue() == userId.longValue()) {
                    accessType = "complete";
                }
                ArrayList<Long> userIdList = ResourceUtils.getCriteriaGroupOwners(ownerId, groupId);
                isSuperAdminShared = false;
                // A null super-admin list leaves isSuperAdminShared false, so the group then goes
                // through the owner-restricted branches.
                if(superAdminList != null) {
                    for (Long id : userIdList) {
                        if (superAdminList.contains(id)) {
                            isSuperAdminShared = true;
                            break;
                        }
                    }
                }
                // A group whose CRITERIAQUERY deserializes to null is skipped entirely, just as
                // the string version skips empty criteria text.
                Criteria dynamicGroupCriteria = ResourceGroupDBUtil.getDeserializedDynamicGroupCriteria(criteriaQueryLogic);
                if(dynamicGroupCriteria != null) {
                    if (isSuperAdminShared) {
                        if (isManageShare) {
                            if ("complete".equals(accessType)) {
                                Criteria groupIdCriteria = new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), groupId, 0);
                                Criteria accessTypeCriteria = new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), accessType, 0);
                                // The first qualifying group seeds finalCriteria and each later
                                // one is or-ed on, giving (g1) OR (g2) OR ..., where each group's
                                // own parts are and-ed.
                                if (finalCriteria != null) {
                                    finalCriteria = finalCriteria.or(dynamicGroupCriteria.and(groupIdCriteria).and(accessTypeCriteria));
                                } else {
                                    finalCriteria = dynamicGroupCriteria.and(groupIdCriteria).and(accessTypeCriteria);
                                }
                            }
                        } else if (accessType != null && !"complete".equals(accessType)) {
                            Criteria groupIdCriteria = new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), groupId, 0);
                            Criteria accessTypeCriteria = new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), accessType, 0);
                            if (finalCriteria != null) {
                                finalCriteria = finalCriteria.or(dynamicGroupCriteria.and(groupIdCriteria).and(accessTypeCriteria));
                            } else {
                                finalCriteria = dynamicGroupCriteria.and(groupIdCriteria).and(accessTypeCriteria);
                            }
                        }
                    } else if (isManageShare) {
                        if ("complete".equals(accessType)) {
                            // Turns the owner list into a condition on the caller's column using
                            // code 8, the value getQueryConstant returns for "IN"; owners [11, 12]
                            // match rows whose userIdColumn is 11 or 12.
                            Criteria userIdCriteria = new Criteria(userIdColumn, userIdList.toArray(new Long[0]), 8);
                            Criteria groupIdCriteria = new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), groupId, 0);
                            // The access type is the literal "complete", which equals accessType
                            // on this path.
                            Criteria accessTypeCriteria = new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), "complete", 0);
                            if (finalCriteria != null) {
                                finalCriteria = finalCriteria.or(userIdCriteria.and(dynamicGroupCriteria).and(groupIdCriteria).and(accessTypeCriteria));
                            } else {
                                finalCriteria = userIdCriteria.and(dynamicGroupCriteria).and(groupIdCriteria).and(accessTypeCriteria);
                            }
                        }
                    } else if (accessType != null && !"complete".equals(accessType)) {
                        Criteria userIdCriteria = new Criteria(userIdColumn, userIdList.toArray(new Long[0]), 8);
                        Criteria groupIdCriteria = new Criteria(Column.getColumn("Ptrx_ResGrpUser", "GROUPID"), groupId, 0);
                        Criteria accessTypeCriteria = new Criteria(Column.getColumn("Ptrx_ResGrpUser", "ACCESSTYPE"), accessType, 0);
                        if (finalCriteria != null) {
                            finalCriteria = finalCriteria.or(userIdCriteria.and(dynamicGroupCriteria).and(groupIdCriteria).and(accessTypeCriteria));
                        } else {
                            finalCriteria = userIdCriteria.and(dynamicGroupCriteria).and(groupIdCriteria).and(accessTypeCriteria);
                        }
                    }
                }
            }
        }
        return finalCriteria;
    }

    /**
     * List counterpart of getResGrpUserQuery with isCriteria false. It applies the same
     * super-admin, manage-share and view rules and returns the group ids as a List<Long>, which is
     * empty when none qualify. It never reads criteria, so whether a group has criteria text plays
     * no part.
     */
    public static List<Long> getResGrpUserQueryGroupIdList(final Long userId, final boolean isManageShare) throws Exception{
        List<Long> groupIdList = new ArrayList<>();
        boolean isSuperAdminShared = false;
        ArrayList superAdmins = PMPNotificationUtils.getSuperAdminUserIds(true);
        final SelectQuery selectQuery = getSelectQuery(userId);
        final DataObject dataObj = PersistenceHandler.persistence.get(selectQuery);
        if (dataObj.containsTable("Ptrx_ResGrpUser")) {
            Iterator<Row> groupLogicItr = dataObj.getRows("Ptrx_CriteriaGroupLogic");
            while (groupLogicItr.hasNext()) {
                Row row = groupLogicItr.next();
                Long groupId =(Long) row.get("GROUPID");
                Row accessTypeRow = dataObj.getRow("Ptrx_ResGrpUser", new Criteria(new Column("Ptrx_ResGrpUser", "GROUPID"), groupId, 0));
                String accessType = accessTypeRow.getString("ACCESSTYPE");
                Long ownerId = getOwnerID(dataObj, groupId);
                // As in the other builders, ownership overrides the share row's access type.
                if (ownerId.longValue() == userId.longValue()) {
                    accessType = "complete";
                }
                ArrayList<Long> userIdList = ResourceUtils.getCriteriaGroupOwners(ownerId, groupId);
                isSuperAdminShared = false;
                if(superAdmins != null) {
                    for (Long id : userIdList) {
                        if (superAdmins.contains(id)) {
                            isSuperAdminShared = true;
                            break;
                        }
                    }
                }
                // A super-admin-owned group is listed whatever its access type, as in the string
                // list mode.
                if (isSuperAdminShared) {
                    groupIdList.add(groupId);
                } else if (isManageShare) {
                    if ("complete".equals(accessType)) {
                        groupIdList.add(groupId);
                    }
                } else if (accessType != null && !"complete".equals(accessType)) {
                    groupIdList.add(groupId);
                }
            }
        }
        return groupIdList;
    }

    /**
     * Reads USERID from the group's Ptrx_ResourceGroup row; every caller compares this value with
     * the requesting user to decide ownership. Returns null when the DataObject is null or holds
     * no Ptrx_ResourceGroup table.
     */
    private static Long getOwnerID(final DataObject dataObj, final Long grpId) throws Exception {

        Long ownerId = null;
        if (dataObj != null && dataObj.containsTable("Ptrx_ResourceGroup")) {
            final Criteria crit = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), grpId, 0);
            final Row row = dataObj.getRow("Ptrx_ResourceGroup", crit);
            ownerId = (Long) row.get("USERID");
        }
        return ownerId;
    }

    /**
     * Request-based entry for shares made to user groups; like its direct-share twin it asks for
     * the OR-joined password-view form with no password id.
     */
    public static String getResGrpUserGroupQuery(final HttpServletRequest request) throws Exception {

        final Long userId = PersistenceHandler.getUserId(request);
        return getResGrpUserGroupQuery(userId, true, null);
    }

    /**
     * Loads the user-group share data and hands it to getUnionQuery, which builds the string from
     * any DataObject of that shape.
     */
    public static String getResGrpUserGroupQuery(final Long userId, final boolean isPasswordView, final Long passwdid) throws Exception {

        final SelectQuery q2 = getResGrpUserGroupSelectQuery(userId);
        final DataObject dataObj1 = PersistenceHandler.persistence.get(q2);
        String tot = getUnionQuery(dataObj1, isPasswordView, passwdid);
        return tot;
    }

    /**
     * Builds the same two output shapes as getBaseQuery from a DataObject shaped like the result
     * of getResGrpUserGroupSelectQuery: an OR-joined list of "( PTRXUSERID=<id> AND (<criteria>
     * ))" clauses, or UNION-joined account selects for passwdid. Without a Ptrx_ResGrpUserGroup
     * table the result is the empty string.
     */
    public static String getUnionQuery(final DataObject dataObj, final boolean isPasswordView, final Long passwdid) throws Exception {

        String totalQuery = "";
        int count = 0;
        if (dataObj.containsTable("Ptrx_ResGrpUserGroup")) {
            Iterator it = dataObj.getRows("Ptrx_CriteriaGroupLogic");
            while (it.hasNext()) {
                final Row row = (Row) it.next();
                final Long grpId = (Long) row.get("GROUPID");
                final Criteria crit1 = new Criteria(new Column("Ptrx_ResGrpUserGroup", "GROUPID"), grpId, 0);
                // Looks up the group's user-group share row; its USERID column supplies the
                // PTRXUSERID value in the password-view clause.
                final Row accessTypeRow = dataObj.getRow("Ptrx_ResGrpUserGroup", crit1);
                final Long sharedUserId = (Long) accessTypeRow.get("USERID");
                final String logic = (String) row.get("LOGICVALUE");
                final Criteria crit = new Criteria(new Column("Ptrx_CriteriaGroup", "GROUPID"), grpId, 0);
                Iterator<?> itr = dataObj.getRows("Ptrx_CriteriaGroup", crit);
                String criteriaQuery = constructCriteriaGroupCriteria(itr, logic);
                // As in getBaseQuery, the password-view clause always carries a connector in
                // front, even for the first group.
                if (isPasswordView) {
                    if (!criteriaQuery.equals("")) {
                        if (PersistenceHandler.isMSSQL || PersistenceHandler.isPGSQL) {
                            totalQuery = totalQuery + " OR ";
                        } else {
                            totalQuery = totalQuery + " || ";
                        }
                        totalQuery = totalQuery + " ( PTRXUSERID=" + sharedUserId + " AND (" + criteriaQuery + " )) ";
                    }
                } else {
                    String query1;
                    // This select reaches Ptrx_ResGrpUserGroup through the owner's user-group
                    // membership (AaaLogin to Ptrx_UserGroupMembers to Ptrx_ResGrpUserGroup). It
                    // uses MySQL backtick syntax and the PassTrix schema prefix, so SQL Server and
                    // PostgreSQL get the same select with plain table and column names.
                    if (PersistenceHandler.isMSSQL || PersistenceHandler.isPGSQL) {
                        query1 = "select Ptrx_Account.ACCOUNTID from Ptrx_Resource left join Ptrx_Account ON Ptrx_Resource.RESOURCEID=Ptrx_Account.RESOURCEID left join Ptrx_PassBasedAuthen ON Ptrx_Account.PASSWDID=Ptrx_PassBasedAuthen.PASSWDID left join Ptrx_ResourceSystemMembers ON Ptrx_Resource.RESOURCEID=Ptrx_ResourceSystemMembers.RESOURCEID left join Ptrx_ResourceSystem ON Ptrx_ResourceSystemMembers.OSID=Ptrx_ResourceSystem.OSID left join Ptrx_Owner on Ptrx_Resource.RESOURCEID=Ptrx_Owner.RESOURCEID left join AaaLogin on Ptrx_Owner.USERID=AaaLogin.USER_ID left join Ptrx_UserGroupMembers on AaaLogin.USER_ID=Ptrx_UserGroupMembers.USERID left join Ptrx_ResGrpUserGroup on Ptrx_UserGroupMembers.USERGROUPID=Ptrx_ResGrpUserGroup.USERGROUPID left join Ptrx_AccessedTime on Ptrx_Account.ACCOUNTID=Ptrx_AccessedTime.ACCOUNTID WHERE  Ptrx_Account.PASSWDID=" + passwdid + " AND  (" + criteriaQuery + ")";
                    } else {
                        query1 = "select Ptrx_Account.ACCOUNTID from PassTrix.`Ptrx_Resource` left join PassTrix.`Ptrx_Account` ON `Ptrx_Resource`.`RESOURCEID`=`Ptrx_Account`.`RESOURCEID` left join PassTrix.`Ptrx_PassBasedAuthen` ON `Ptrx_Account`.`PASSWDID`=`Ptrx_PassBasedAuthen`.`PASSWDID` left join PassTrix.`Ptrx_ResourceSystemMembers` ON `Ptrx_Resource`.`RESOURCEID`=`Ptrx_ResourceSystemMembers`.`RESOURCEID` left join PassTrix.`Ptrx_ResourceSystem` ON `Ptrx_ResourceSystemMembers`.`OSID`=`Ptrx_ResourceSystem`.`OSID` left join PassTrix.Ptrx_Owner on Ptrx_Resource.RESOURCEID=Ptrx_Owner.RESOURCEID left join PassTrix.AaaLogin on Ptrx_Owner.USERID=AaaLogin.USER_ID left join PassTrix.Ptrx_UserGroupMembers on AaaLogin.USER_ID=Ptrx_UserGroupMembers.USERID left join PassTrix.Ptrx_ResGrpUserGroup on Ptrx_UserGroupMembers.USERGROUPID=Ptrx_ResGrpUserGroup.USERGROUPID left join PassTrix.Ptrx_AccessedTime on Ptrx_Account.ACCOUNTID=Ptrx_AccessedTime.ACCOUNTID WHERE  Ptrx_Account.PASSWDID=" + passwdid + " AND  (" + criteriaQuery + ")";
                    }
                    // UNION goes only between selects, because count and the emptiness check rise
                    // together.
                    if (!totalQuery.equals("") && count != 0) {
                        totalQuery = totalQuery + " UNION ";
                    }
                    ++count;
                    totalQuery = totalQuery + " ( " + query1 + " ) ";
                }
            }
        }
        return totalQuery;
    }

    /**
     * User-group twin of getResGrpUserQuery: each group is decided the same way, but the share row
     * and the generated GROUPID and ACCESSTYPE conditions refer to Ptrx_ResGrpUserGroup.
     * isCriteria picks between an OR-joined SQL condition and a group-id list separated by " , ".
     */
    public static String getResGroupUserGroupQuery(final Long userId, final boolean isCriteria, final boolean isManageShare) throws Exception {

        final SelectQuery q2 = getResGrpUserGroupSelectQuery(userId);
        final DataObject dataObj = PersistenceHandler.persistence.get(q2);
        String totalQuery = "";
        int count = 0;
        boolean isSuperAdminShared = false;
        ArrayList superAdmins = PMPNotificationUtils.getSuperAdminUserIds(true);
        ArrayList userIds = null;
        if (dataObj.containsTable("Ptrx_ResGrpUserGroup")) {
            Iterator it = dataObj.getRows("Ptrx_CriteriaGroupLogic");
            while (it.hasNext()) {
                final Row row = (Row) it.next();
                final Long grpId = (Long) row.get("GROUPID");
                final Criteria crit1 = new Criteria(new Column("Ptrx_ResGrpUserGroup", "GROUPID"), grpId, 0);
                final Row accessTypeRow = dataObj.getRow("Ptrx_ResGrpUserGroup", crit1);
                String accessType = (String) accessTypeRow.get("ACCESSTYPE");
                final Long ownerId = getOwnerID(dataObj, grpId);
                // Ownership overrides the user-group share's access type, so the user's own groups
                // count as complete.
                if (ownerId.longValue() == userId.longValue()) {
                    accessType = "complete";
                }
                final String logic = (String) row.get("LOGICVALUE");
                final Criteria crit = new Criteria(new Column("Ptrx_CriteriaGroup", "GROUPID"), grpId, 0);
                userIds = ResourceUtils.getCriteriaGroupOwners(ownerId, grpId);
                isSuperAdminShared = false;
                String userIn = "";
                // Owners [11, 12] give userIn "11, 12", and the same pass flags any super admin
                // among them.
                for (int i = 0; i < userIds.size(); i++) {
                    if (superAdmins.contains(userIds.get(i))) {
                        isSuperAdminShared = true;
                    }
                    if (userIn.equals("")) {
                        userIn = userIn + userIds.get(i);
                    } else {
                        userIn = userIn + ", " + userIds.get(i);
                    }
                }
                Iterator<?> itr = dataObj.getRows("Ptrx_CriteriaGroup", crit);
                String criteriaQuery = constructCriteriaGroupCriteria(itr, logic);
                if(isCriteria) {
                    // Groups without criteria text are skipped without touching count.
                    if (criteriaQuery.equals("")) {
                        continue;
                    }
                    if (isSuperAdminShared) {
                        if (isManageShare) {
                            if (accessType != null && accessType.equals("complete")) {
                                if (count != 0) {
                                    if (PersistenceHandler.isMSSQL || PersistenceHandler.isPGSQL) {
                                        totalQuery = totalQuery + " OR ";
                                    } else {
                                        totalQuery = totalQuery + " || ";
                                    }
                                }
                                ++count;
                                // Super-admin-owned groups get no PTRXUSERID restriction; the
                                // clause names Ptrx_ResGrpUserGroup, so the enclosing query must
                                // include that table.
                                totalQuery = totalQuery + " ( (" + criteriaQuery + " ) AND Ptrx_ResGrpUserGroup.GROUPID=" + grpId + " AND Ptrx_ResGrpUserGroup.ACCESSTYPE='" + accessType + "')   ";
                            }
                        } else if (accessType != null && !accessType.equals("complete")) {
                            if (count != 0) {
                                if (PersistenceHandler.isMSSQL || PersistenceHandler.isPGSQL) {
                                    totalQuery = totalQuery + " OR ";
                                } else {
                                    totalQuery = totalQuery + " || ";
                                }
                            }
                            ++count;
                            totalQuery = totalQuery + " ( (" + criteriaQuery + " ) AND Ptrx_ResGrpUserGroup.GROUPID=" + grpId + " AND Ptrx_ResGrpUserGroup.ACCESSTYPE='" + accessType + "')   ";
                        }
                    } else if (isManageShare) {
                        if (accessType != null && accessType.equals("complete")) {
                            if (count != 0) {
                                if (PersistenceHandler.isMSSQL || PersistenceHandler.isPGSQL) {
                                    totalQuery = totalQuery + " OR ";
                                } else {
                                    totalQuery = totalQuery + " || ";
                                }
                            }
                            ++count;
                            // Groups without a super-admin owner are further limited to rows whose
                            // PTRXUSERID is one of the owners.
                            totalQuery = totalQuery + " ( PTRXUSERID IN (" + userIn + ") AND (" + criteriaQuery + " ) AND Ptrx_ResGrpUserGroup.GROUPID=" + grpId + " AND Ptrx_ResGrpUserGroup.ACCESSTYPE='complete') ";
                        }
                    } else if (accessType != null && !accessType.equals("complete")) {
                        if (count != 0) {
                            if (PersistenceHandler.isMSSQL || PersistenceHandler.isPGSQL) {
                                totalQuery = totalQuery + " OR ";
                            } else {
                                totalQuery = totalQuery + " || ";
                            }
                        }
                        ++count;
                        totalQuery = totalQuery + " ( PTRXUSERID IN (" + userIn + ") AND (" + criteriaQuery + " ) AND Ptrx_ResGrpUserGroup.GROUPID=" + grpId + " AND Ptrx_ResGrpUserGroup.ACCESSTYPE='" + accessType + "') ";
                    }
                }
                else {
                    // As in the direct-share list, a super-admin-owned group is listed regardless
                    // of access type.
                    if (isSuperAdminShared) {
                        if (count != 0) {
                            totalQuery = totalQuery + " , ";
                        }
                        totalQuery = totalQuery + grpId;
                        ++count;
                        continue;
                    }
                    if (isManageShare) {
                        if (accessType != null && accessType.equals("complete")) {
                            if (count != 0) {
                                totalQuery = totalQuery + " , ";
                            }
                            totalQuery = totalQuery + grpId;
                            ++count;
                            continue;
                        }
                    } else {
                        // When isManageShare is false, only non-null access types other than
                        // complete are listed.
                        if (accessType == null || accessType.equals("complete")) {
                            continue;
                        }
                        if (count != 0) {
                            totalQuery = totalQuery + " , ";
                        }
                        totalQuery = totalQuery + grpId;
                        ++count;
                    }
                }
            }
        }
        return totalQuery;
    }

    /**
     * Criteria counterpart of getResGroupUserGroupQuery. Groups qualify under the same rules, each
     * group's deserialized CRITERIAQUERY filter is and-ed with Ptrx_ResGrpUserGroup GROUPID and
     * ACCESSTYPE conditions, and the group results are or-ed together. Returns null when no group
     * qualifies.
     */
    public static Criteria getResGroupUserGroupQueryCriteria(final Long userId, final boolean isManageShare, final Column ptrxUserIdCol) throws Exception {

        Criteria totalQuery = null;
        boolean isSuperAdminShared = false;
        ArrayList superAdmins = PMPNotificationUtils.getSuperAdminUserIds(true);
        DataObject dataObj = PersistenceHandler.persistence.get(getResGrpUserGroupSelectQuery(userId));
        if (dataObj.containsTable("Ptrx_ResGrpUserGroup")) {
            Iterator<Row> groupLogicItr = dataObj.getRows("Ptrx_CriteriaGroupLogic");
            while (groupLogicItr.hasNext()) {
                Row row = groupLogicItr.next();
                Long grpId =(Long) row.get("GROUPID");
                String criteriaQueryLogic = row.getString("CRITERIAQUERY");
                Criteria crit1 = new Criteria(new Column("Ptrx_ResGrpUserGroup", "GROUPID"), grpId, 0);
                Row accessTypeRow = dataObj.getRow("Ptrx_ResGrpUserGroup", crit1);
                String accessType = (String) accessTypeRow.get("ACCESSTYPE");
                Long ownerId = getOwnerID(dataObj, grpId);
                if (ownerId.longValue() == userId.longValue()) {
                    accessType = "complete";
                }
                // The owner list feeds both the super-admin test and the owner restriction on
                // ptrxUserIdCol.
                ArrayList<Long> userIds = ResourceUtils.getCriteriaGroupOwners(ownerId, grpId);
                isSuperAdminShared = false;
                for (Object id : userIds) {
                    if (superAdmins.contains(id)) {
                        isSuperAdminShared = true;
                        break;
                    }
                }
                Criteria criteriaQuery = ResourceGroupDBUtil.getDeserializedDynamicGroupCriteria(criteriaQueryLogic);
                // A null deserialized criteria drops the group.
                if(criteriaQuery != null) {
                    if (isSuperAdminShared) {
                        if (isManageShare) {
                            if (accessType != null && "complete".equals(accessType)) {
                                Criteria groupIdCriteria = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), grpId, 0);
                                Criteria accessTypeCriteria = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), accessType, 0);
                                // The first qualifying group becomes the result and later ones are
                                // or-ed on.
                                if (totalQuery != null) {
                                    totalQuery = totalQuery.or(criteriaQuery.and(groupIdCriteria).and(accessTypeCriteria));
                                } else {
                                    totalQuery = criteriaQuery.and(groupIdCriteria).and(accessTypeCriteria);
                                }
                            }
                        } else if (accessType != null && !"complete".equals(accessType)) {
                            Criteria groupIdCriteria = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), grpId, 0);
                            Criteria accessTypeCriteria = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), accessType, 0);
                            if (totalQuery != null) {
                                totalQuery = totalQuery.or(criteriaQuery.and(groupIdCriteria).and(accessTypeCriteria));
                            } else {
                                totalQuery = criteriaQuery.and(groupIdCriteria).and(accessTypeCriteria);
                            }
                        }
                    } else if (isManageShare) {
                        if (accessType != null && "complete".equals(accessType)) {
                            // ptrxUserIdCol comes from the caller, so the owner restriction
                            // targets whichever column the caller's query uses.
                            Criteria userIdCriteria = new Criteria(ptrxUserIdCol, userIds.toArray(new Long[0]), 8);
                            Criteria groupIdCriteria = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), grpId, 0);
                            Criteria accessTypeCriteria = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), "complete", 0);
                            if (totalQuery != null) {
                                totalQuery = totalQuery.or(userIdCriteria.and(criteriaQuery).and(groupIdCriteria).and(accessTypeCriteria));
                            } else {
                                totalQuery = userIdCriteria.and(criteriaQuery).and(groupIdCriteria).and(accessTypeCriteria);
                            }
                        }
                    } else if (accessType != null && !"complete".equals(accessType)) {
                        Criteria userIdCriteria = new Criteria(ptrxUserIdCol, userIds.toArray(new Long[0]), 8);
                        Criteria groupIdCriteria = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "GROUPID"), grpId, 0);
                        Criteria accessTypeCriteria = new Criteria(Column.getColumn("Ptrx_ResGrpUserGroup", "ACCESSTYPE"), accessType, 0);
                        if (totalQuery != null) {
                            totalQuery = totalQuery.or(userIdCriteria.and(criteriaQuery).and(groupIdCriteria).and(accessTypeCriteria));
                        } else {
                            totalQuery = userIdCriteria.and(criteriaQuery).and(groupIdCriteria).and(accessTypeCriteria);
                        }
                    }
                }
            }
        }
        return totalQuery;
    }

    /**
     * List counterpart of getResGroupUserGroupQuery with isCriteria false. It returns group ids as
     * a List<Long> under the same super-admin, manage-share and view rules, and the list is empty
     * when nothing qualifies.
     */
    public static List<Long> getResGroupUserGroupQueryGroupIdList(final Long userId, final boolean isManageShare) throws Exception{
        List<Long> groupIdList = new ArrayList<>();
        boolean isSuperAdminShared = false;
        ArrayList superAdminList = PMPNotificationUtils.getSuperAdminUserIds(true);
        DataObject dataObj = PersistenceHandler.persistence.get(getResGrpUserGroupSelectQuery(userId));
        if (dataObj.containsTable("Ptrx_ResGrpUserGroup")) {
            Iterator<Row> groupLogicItr = dataObj.getRows("Ptrx_CriteriaGroupLogic");
            while (groupLogicItr.hasNext()) {
                Row row = groupLogicItr.next();
                Long groupId = row.getLong("GROUPID");
                Row accessTypeRow = dataObj.getRow("Ptrx_ResGrpUserGroup", new Criteria(new Column("Ptrx_ResGrpUserGroup", "GROUPID"), groupId, 0));
                String accessType = accessTypeRow.getString("ACCESSTYPE");
                Long ownerId = getOwnerID(dataObj, groupId);
                if (ownerId.longValue() == userId.longValue()) {
                    accessType = "complete";
                }
                ArrayList<Long> userIdList = ResourceUtils.getCriteriaGroupOwners(ownerId, groupId);
                isSuperAdminShared = false;
                if(superAdminList != null) {
                    for (Long id : userIdList) {
                        if (superAdminList.contains(id)) {
                            isSuperAdminShared = true;
                            break;
                        }
                    }
                }
                if (isSuperAdminShared) {
                    groupIdList.add(groupId);
                } else if (isManageShare) {
                    if ("complete".equals(accessType)) {
                        groupIdList.add(groupId);
                    }
                } else if (accessType != null && !"complete".equals(accessType)) {
                    groupIdList.add(groupId);
                }
            }
        }
        return groupIdList;
    }

    /**
     * Builds the query behind every direct-share method: Ptrx_ResourceGroup joined on GROUPID to
     * Ptrx_ResGrpUser, then to Ptrx_CriteriaGroup, then to Ptrx_CriteriaGroupLogic, with all
     * columns selected. The callers depend on these tables being present in the result, because
     * they look up share, owner, criteria and logic rows by group id.
     */
    public static SelectQuery getSelectQuery(final Long userId) throws Exception {

        final Table baseTable = new Table("Ptrx_ResourceGroup");
        final SelectQuery query = new SelectQueryImpl(baseTable);
        Column col = new Column("Ptrx_ResourceGroup", "*");
        query.addSelectColumn(col);
        col = new Column("Ptrx_ResGrpUser", "*");
        query.addSelectColumn(col);
        final String[] grpId = { "GROUPID" };
        final String[] grpId1 = { "GROUPID" };
        Column col3 = new Column("Ptrx_CriteriaGroup", "*");
        query.addSelectColumn(col3);
        // The joins chain by GROUPID, so each logic row the callers iterate lines up with the
        // share and group rows of the same group.
        query.addJoin(new Join("Ptrx_ResourceGroup", "Ptrx_ResGrpUser", grpId, grpId1, 1));
        final String[] grpId2 = { "GROUPID" };
        col3 = new Column("Ptrx_CriteriaGroup", "*");
        query.addSelectColumn(col3);
        query.addJoin(new Join("Ptrx_ResGrpUser", "Ptrx_CriteriaGroup", grpId1, grpId2, 2));
        final String[] grpId3 = { "GROUPID" };
        final Column col2 = new Column("Ptrx_CriteriaGroupLogic", "*");
        query.addSelectColumn(col2);
        query.addJoin(new Join("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroupLogic", grpId2, grpId3, 2));
        final Column col1 = new Column("Ptrx_ResGrpUser", "SHAREDUSERID");
        // A group qualifies when Ptrx_ResGrpUser.SHAREDUSERID or Ptrx_ResourceGroup.USERID equals
        // userId, so the user's own groups come back alongside those shared with them.
        Criteria crit = new Criteria(col1, (Object) userId, 0);
        crit = crit.or(new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), (Object) userId, 0));
        query.setCriteria(crit);
        return query;
    }

    /**
     * Builds the query behind the user-group methods. It follows getSelectQuery but goes through
     * Ptrx_ResGrpUserGroup and adds Ptrx_UserGroupMembers joined on USERGROUPID. A group qualifies
     * when userId is a member of a user group the group is shared with, or when userId is its
     * Ptrx_ResourceGroup.USERID.
     */
    public static SelectQuery getResGrpUserGroupSelectQuery(final Long userId) {

        final Table baseTable = new Table("Ptrx_ResourceGroup");
        final SelectQuery query = new SelectQueryImpl(baseTable);
        Column col = new Column("Ptrx_ResourceGroup", "*");
        query.addSelectColumn(col);
        col = new Column("Ptrx_ResGrpUserGroup", "*");
        query.addSelectColumn(col);
        final String[] grpId = { "GROUPID" };
        final String[] grpId1 = { "GROUPID" };
        query.addJoin(new Join("Ptrx_ResourceGroup", "Ptrx_ResGrpUserGroup", grpId, grpId1, 1));
        final String[] grpId2 = { "GROUPID" };
        final String[] grpId3 = { "GROUPID" };
        Column col3 = new Column("Ptrx_CriteriaGroup", "*");
        query.addSelectColumn(col3);
        query.addJoin(new Join("Ptrx_ResGrpUserGroup", "Ptrx_CriteriaGroup", grpId1, grpId2, 2));
        Column userCol = new Column("Ptrx_UserGroupMembers", "*");
        query.addSelectColumn(userCol);
        final String[] userGrpId = { "USERGROUPID" };
        final String[] userGrpId1 = { "USERGROUPID" };
        // This join links each share to the members of the shared user group, which lets the
        // membership USERID condition below reach the user.
        query.addJoin(new Join("Ptrx_ResGrpUserGroup", "Ptrx_UserGroupMembers", userGrpId, userGrpId1, 2));
        final Column col2 = new Column("Ptrx_CriteriaGroupLogic", "*");
        query.addSelectColumn(col2);
        query.addJoin(new Join("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroupLogic", grpId2, grpId3, 2));
        final Column col1 = new Column("Ptrx_UserGroupMembers", "USERID");

        Criteria crit = new Criteria(col1, (Object) userId, 0);
        crit = crit.or(new Criteria(new Column("Ptrx_ResourceGroup", "USERID"), (Object) userId, 0));
        query.setCriteria(crit);
        return query;
    }

    /**
     * Splits a "table@column" condition and returns the opening half of a wrapped column
     * expression. Conditions starting with Ptrx_Resource@COLUMN_LONG or Ptrx_Account@COLUMN_LONG
     * get a bare "(", and all others get "UPPER(". "Ptrx_Account@NAME" gives "UPPER(Ptrx_Account",
     * and getColumnName gives the matching "NAME)". Without an "@", the whole condition follows
     * the prefix.
     */
    public static String getTableName(final String condition) {

        final String[] value = condition.split("@");
        String table = value[0];
        if (condition.startsWith("Ptrx_Resource@COLUMN_LONG") || condition.startsWith("Ptrx_Account@COLUMN_LONG")) {
            table = "(" + table;
        } else {
            table = "UPPER(" + table;
        }
        return table;
    }

    /**
     * Returns the second "@" segment with a closing parenthesis, pairing with the opening from
     * getTableName. A condition without "@" makes value[1] throw ArrayIndexOutOfBoundsException,
     * and any text after a second "@" is dropped.
     */
    public static String getColumnName(final String condition) {

        final String[] value = condition.split("@");
        String column = value[1];
        column = column + ")";
        return column;
    }

    /**
     * Same split as getColumnName but without the closing parenthesis; "Ptrx_Account@NAME" gives
     * "NAME".
     */
    public static String getRealColumnName(final String condition) {

        final String[] value = condition.split("@");
        final String column = value[1];
        return column;
    }

    /**
     * Translates an operator name into SQL operator text. CONTAINS, DATE_CONTAINS, ENDS_WITH, LIKE
     * and STARTS_WITH all give "LIKE", and NOT_CONTAINS, DATE_NOT_CONTAINS and NOT_LIKE give "NOT
     * LIKE", so wildcard placement has to come from the value. Each test calls equals on the
     * literal, so a null operator raises no exception.
     */
    public static String getQueryConstantValue(final String operator) {

        if ("EQUAL".equals(operator)) {
            return "=";
        }
        if ("CONTAINS".equals(operator) || "DATE_CONTAINS".equals(operator)) {
            return "LIKE";
        }
        if ("ENDS_WITH".equals(operator)) {
            return "LIKE";
        }
        if ("GREATER_THAN".equals(operator)) {
            return ">";
        }
        if ("GREATER_THAN_EQUAL".equals(operator)) {
            return ">=";
        }
        if ("IN".equals(operator)) {
            return "IN";
        }
        if ("LESS_THAN".equals(operator)) {
            return "<";
        }
        if ("LESS_THAN_EQUAL".equals(operator)) {
            return "<=";
        }
        if ("LIKE".equals(operator)) {
            return "LIKE";
        }
        if ("NOT_CONTAINS".equals(operator) || "DATE_NOT_CONTAINS".equals(operator)) {
            return "NOT LIKE";
        }
        if ("NOT_EQUAL".equals(operator)) {
            return "!=";
        }
        // NOT_IN skips both remaining tests and reaches the final return, so it yields "", as an
        // unrecognized or null name does.
        if ("NOT_IN".equals(operator)) {}
        else {
            if ("NOT_LIKE".equals(operator)) {
                return "NOT LIKE";
            }
            if ("STARTS_WITH".equals(operator)) {
                return "LIKE";
            }
        }
        return "";
    }

    /**
     * Translates the same operator names into integer codes that line up with
     * getQueryConstantValue. The codes are EQUAL 0 ("="), NOT_EQUAL 1 ("!="), the LIKE names 2,
     * the NOT LIKE names 3, GREATER_THAN_EQUAL 4, GREATER_THAN 5, LESS_THAN_EQUAL 6, LESS_THAN 7
     * and IN 8. This file's Criteria calls use 0 for GROUPID matches and 8 for owner lists.
     */
    public static Integer getQueryConstant(final String operator) {

        if ("EQUAL".equals(operator)) {
            return 0;
        }
        if ("CONTAINS".equals(operator) || "DATE_CONTAINS".equals(operator)) {
            return 2;
        }
        if ("ENDS_WITH".equals(operator)) {
            return 2;
        }
        if ("GREATER_THAN".equals(operator)) {
            return 5;
        }
        if ("GREATER_THAN_EQUAL".equals(operator)) {
            return 4;
        }
        if ("IN".equals(operator)) {
            return 8;
        }
        if ("LESS_THAN".equals(operator)) {
            return 7;
        }
        if ("LESS_THAN_EQUAL".equals(operator)) {
            return 6;
        }
        if ("LIKE".equals(operator)) {
            return 2;
        }
        if ("NOT_CONTAINS".equals(operator) || "DATE_NOT_CONTAINS".equals(operator)) {
            return 3;
        }
        if ("NOT_EQUAL".equals(operator)) {
            return 1;
        }
        // NOT_IN, unknown and null names all reach return null, so the result needs a null check
        // before it is unboxed to int.
        if ("NOT_IN".equals(operator)) {}
        else {
            if ("NOT_LIKE".equals(operator)) {
                return 3;
            }
            if ("STARTS_WITH".equals(operator)) {
                return 2;
            }
        }
        return null;
    }

    /**
     * Collects, as one string, the ids of the groups belonging to each owner of every group
     * reached by the user: direct shares first, then user-group shares. Each owner's ids come from
     * getResGroupIdList and are appended as found without removing duplicates, so an owner reached
     * through two groups contributes its ids twice. No access-type rule filters this result.
     */
    public static String getResourceGroupIds(final Long userId) throws Exception {

        SelectQuery selectQuery = getSelectQuery(userId);
        DataObject dataObj = PersistenceHandler.persistence.get(selectQuery);
        String groupIds = "";
        int count = 0;
        boolean isSuperAdminShared = false;
        ArrayList userIds = null;
        if (dataObj.containsTable("Ptrx_ResGrpUser")) {
            Iterator it = dataObj.getRows("Ptrx_CriteriaGroupLogic");
            while (it.hasNext()) {
                final Row row = (Row) it.next();
                final Long grpId = (Long) row.get("GROUPID");

                final String logic = (String) row.get("LOGICVALUE");
                final Criteria crit1 = new Criteria(new Column("Ptrx_ResGrpUser", "GROUPID"), grpId, 0);
                final Row accessTypeRow = dataObj.getRow("Ptrx_ResGrpUser", crit1);
                String accessType = (String) accessTypeRow.get("ACCESSTYPE");
                final Criteria crit = new Criteria(new Column("Ptrx_CriteriaGroup", "GROUPID"), grpId, 0);
                dataObj.getRows("Ptrx_CriteriaGroup", crit);
                final Long ownerId = getOwnerID(dataObj, grpId);
                userIds = ResourceUtils.getCriteriaGroupOwners(ownerId, grpId);
                String userIn = "";

                // For owners [11, 12] with groups [5] and [7, 8] this builds "5, 7, 8"; the
                // separator here is ", ", not the " , " of the list modes above.
                for (int i = 0; i < userIds.size(); i++) {
                    ArrayList groups = getResGroupIdList((Long) userIds.get(i));
                    for (int j = 0; j < groups.size(); j++) {
                        if (groupIds.equals("")) {
                            groupIds = groupIds + groups.get(j);
                        } else {
                            groupIds = groupIds + ", " + groups.get(j);
                        }
                    }
                }
            }
        }
        // The user-group pass appends to the same string, so a non-empty first pass makes every id
        // here follow ", ".
        SelectQuery q2 = getResGrpUserGroupSelectQuery(userId);
        dataObj = PersistenceHandler.persistence.get(q2);
        count = 0;
        isSuperAdminShared = false;
        if (dataObj.containsTable("Ptrx_ResGrpUserGroup")) {
            Iterator it = dataObj.getRows("Ptrx_CriteriaGroupLogic");
            while (it.hasNext()) {
                final Row row = (Row) it.next();
                final Long grpId = (Long) row.get("GROUPID");
                final Long ownerId = getOwnerID(dataObj, grpId);
                final Criteria crit1 = new Criteria(new Column("Ptrx_ResGrpUserGroup", "GROUPID"), grpId, 0);
                final Row accessTypeRow = dataObj.getRow("Ptrx_ResGrpUserGroup", crit1);
                final String accessType = (String) accessTypeRow.get("ACCESSTYPE");
                final Criteria crit = new Criteria(new Column("Ptrx_CriteriaGroup", "GROUPID"), grpId, 0);
                dataObj.getRows("Ptrx_CriteriaGroup", crit);
                userIds = ResourceUtils.getCriteriaGroupOwners(ownerId, grpId);
                for (int i = 0; i < userIds.size(); i++) {
                    ArrayList groups = getResGroupIdList((Long) userIds.get(i));
                    for (int j = 0; j < groups.size(); j++) {
                        if (groupIds.equals("")) {
                            groupIds = groupIds + groups.get(j);
                        } else {
                            groupIds = groupIds + ", " + groups.get(j);
                        }
                    }
                }
            }
        }
        return groupIds;
    }

    /**
     * Same traversal as getResourceGroupIds, but the ids go straight into a List<Long>, again with
     * duplicates kept and no access-type filtering.
     */
    public static List<Long> getResourceGroupIdsTemp(Long userId) throws Exception{
        List<Long> groupIdList = new ArrayList<>();
        DataObject dataObj = PersistenceHandler.persistence.get(getSelectQuery(userId));
        if(dataObj.containsTable("Ptrx_ResGrpUser")) {
            Iterator<Row> groupLogicItr = dataObj.getRows("Ptrx_CriteriaGroupLogic");
            while (groupLogicItr.hasNext()) {
                Row row = groupLogicItr.next();
                Long grpId = row.getLong("GROUPID");
                Long ownerId = getOwnerID(dataObj, grpId);
                List<Long> userIdList = ResourceUtils.getCriteriaGroupOwners(ownerId, grpId);
                for (Long id : userIdList) {
                    groupIdList.addAll(getResGroupIdList(id));
                }
            }
        }
        dataObj = PersistenceHandler.persistence.get(getResGrpUserGroupSelectQuery(userId));
        if(dataObj.containsTable("Ptrx_ResGrpUserGroup")) {
            Iterator<Row> groupLogicItr = dataObj.getRows("Ptrx_CriteriaGroupLogic");
            while (groupLogicItr.hasNext()) {
                Row row = groupLogicItr.next();
                Long grpId = row.getLong("GROUPID");
                Long ownerId = getOwnerID(dataObj, grpId);
                List<Long> userIdList = ResourceUtils.getCriteriaGroupOwners(ownerId, grpId);
                for (Long id : userIdList) {
                    groupIdList.addAll(getResGroupIdList(id));
                }
            }
        }
        return groupIdList;
    }

    /**
     * Returns the GROUPID of each Ptrx_ResourceGroup row whose USERID is userId and whose GROUPID
     * passes a comparison coded 9 against a subquery. The subquery lists the user's groups joined
     * to AaaLogin and Ptrx_CriteriaGroup. A failure while running the query is logged at INFO, and
     * the ids gathered so far, possibly none, are returned instead of an exception.
     */
    public static ArrayList getResGroupIdList(final Long userId) {

        final ArrayList resourceGroupIdList = new ArrayList();
        SelectQuery subQuery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
        subQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"));
        // The first subquery join matches the group's USERID to AaaLogin.USER_ID, and the second
        // matches its GROUPID to Ptrx_CriteriaGroup.
        Criteria crit1 = new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), Column.getColumn("AaaLogin", "USER_ID"), 0);
        subQuery.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), new Table("AaaLogin", "AaaLogin"), crit1, 2));
        crit1 = new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), Column.getColumn("Ptrx_CriteriaGroup", "GROUPID"), 0);
        subQuery.addJoin(new Join(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"), new Table("Ptrx_CriteriaGroup", "Ptrx_CriteriaGroup"), crit1, 2));
        subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), userId, 0));
        SelectQuery query = new SelectQueryImpl(new Table("Ptrx_ResourceGroup", "Ptrx_ResourceGroup"));
        query.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"));
        query.setCriteria(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"), new DerivedColumn("DerivedColAlias", subQuery), 9).and(new Criteria(Column.getColumn("Ptrx_ResourceGroup", "USERID"), userId, 0)));
        // try-with-resources closes the DataSet and then the SelectQueryUtil, even when reading
        // rows throws.
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil();
             DataSet dataSet = selectQueryUtil.execute(query, true)) {
            while (dataSet.next()) {
                resourceGroupIdList.add(dataSet.getLong("GROUPID"));
            }
        }
        catch (Exception exception) {
            // Only the exception message is logged, without the stack trace.
            log.log(Level.INFO, exception.getMessage());
        }
        return resourceGroupIdList;
    }

    /**
     * Returns the stored criteria SQL of the group named by the iterator's first row, fetched
     * through ResourceGroupDBUtil.getCriteriaOfDynamicGroup, and advances the iterator by at most
     * one row. An iterator with no rows passes a null group id on to that call.
     */
    public static String constructCriteriaGroupCriteria(final Iterator<?> criGrpTabEntries, final String logic) throws Exception {

        String criteriaQuery = "";
        Long GrpId = null;

        if (criGrpTabEntries.hasNext()) {
            final Row row1 = (Row) criGrpTabEntries.next();
            GrpId = row1.getLong("GROUPID");
        }
        criteriaQuery = ResourceGroupDBUtil.getCriteriaOfDynamicGroup(GrpId);
        return criteriaQuery;
    }
}
