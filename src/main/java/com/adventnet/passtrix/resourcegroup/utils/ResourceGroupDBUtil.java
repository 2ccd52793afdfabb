/*
 * Database-side helpers for resource groups. They move resources, accounts and groups from one
 * owner to another and give the former owner complete shares. They also create and edit static and
 * dynamic groups, and turn a criteria expression such as ( C1 AND C2 ), plus a map of C-numbered
 * rows, into a persistence Criteria. The expression parser getDynamicGroupCriteria is the hub: the
 * search preview, the update path and the migration routine all call it, and it hands each operand
 * to getCriteriaForDynamicGroup. Stored criteria live in Ptrx_CriteriaGroup rows plus one
 * Ptrx_CriteriaGroupLogic row per group, which holds the expression (LOGICVALUE) and its
 * JSON-serialized Criteria (CRITERIAQUERY); getExistingCriteriaData and
 * getDeserializedDynamicGroupCriteria read these back.
 */
package com.adventnet.passtrix.resourcegroup.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.passtrix.AccessPolicyUtil;
import com.adventnet.passtrix.AuditConstants;
import com.adventnet.passtrix.CriteriaGroup;
import com.adventnet.passtrix.I18NUserUtil;
import com.adventnet.passtrix.MSPReplicator;
import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.NestedGroupUtils;
import com.adventnet.passtrix.PMPNotificationUtils;
import com.adventnet.passtrix.PMPUtils;
import com.adventnet.passtrix.PasswordViewHandler;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceTabHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.client.util.ClientUtil;
import com.adventnet.passtrix.edition.FeatureEditionMapper;
import com.adventnet.passtrix.fw.query.SelectQueryUtil;
import com.adventnet.passtrix.oldquery.SPMPConstantsQuery;
import com.adventnet.passtrix.organization.OrganizationUtil;
import com.adventnet.passtrix.resourcegroup.ResourceGroupConstants;
import com.adventnet.passtrix.resourcegroup.ResourceGroupUtils;
import com.adventnet.passtrix.role.Roles;
import com.adventnet.passtrix.role.util.PMPUser;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.passtrix.utils.HelpDeskUtil;
import com.adventnet.passtrix.utils.I18NUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.manageengine.passtrix.framework.persistence.PasstrixliteUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Every member is static and the only field is the logger. Each method's effect therefore lies
 * entirely in the tables it reads or writes through PersistenceHandler, and calls do not depend on
 * one another through shared in-memory state.
 */
public class ResourceGroupDBUtil {

    private static java.util.logging.Logger logger = Logger.getLogger(ResourceGroupDBUtil.class.getName());


    public static void doDBResourceOwnerChange(Set<Long> resourceIds, Long oldOwnerId, Long newUserId) throws DataAccessException {

        // An empty set returns before either default group id is looked up, so no table is
        // touched.
        if (resourceIds.isEmpty()) {

            return;
        }

        // Both default group ids are read before any update. The default group acts as the
        // ownership group here: each moved resource must leave the old owner's default group and
        // join the new owner's.
        Long oldOwnerDefaultGroupId = PersistenceHandler.getDefaultGroupId(oldOwnerId);
        Long newOwnerDefaultGroupId = PersistenceHandler.getDefaultGroupId(newUserId);


        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_Owner");
        // Only Ptrx_Owner rows still held by oldOwnerId and naming one of the given resources are
        // re-pointed. The criteria for the other tables in this method use the same
        // user-plus-id-list shape, so resources the old owner does not hold are left alone.
        Criteria crit = new Criteria(new Column("Ptrx_Owner", "USERID"), oldOwnerId, 0);
        crit = crit.and(new Criteria(new Column("Ptrx_Owner", "RESOURCEID"), resourceIds.toArray(), 8));
        query.setUpdateColumn("USERID", newUserId);
        query.setCriteria(crit);
        PersistenceHandler.persistence.update(query);

        //move the resource shares of the old owner to the new owner
        query = new UpdateQueryImpl("Ptrx_ResourceUser");
        crit = new Criteria(new Column("Ptrx_ResourceUser", "USERID"), oldOwnerId, 0);
        crit = crit.and(new Criteria(new Column("Ptrx_ResourceUser", "RESOURCEID"), resourceIds.toArray(), 8));
        query.setUpdateColumn("USERID", newUserId);
        query.setCriteria(crit);
        PersistenceHandler.persistence.update(query);

        //assign group share to new user
        query = new UpdateQueryImpl("Ptrx_ResUserGroup");
        crit = new Criteria(new Column("Ptrx_ResUserGroup", "USERID"), oldOwnerId, 0);
        crit = crit.and(new Criteria(new Column("Ptrx_ResUserGroup", "RESOURCEID"), resourceIds.toArray(), 8));
        query.setUpdateColumn("USERID", newUserId);
        query.setCriteria(crit);
        PersistenceHandler.persistence.update(query);

        //delete old ownership group.
        crit = new Criteria(new Column("Ptrx_ResourceGroupMembers", "GROUPID"), oldOwnerDefaultGroupId, 0);
        crit = crit.and(new Criteria(new Column("Ptrx_ResourceGroupMembers", "RESOURCEID"), resourceIds.toArray(), 8));

        PersistenceHandler.persistence.delete(crit);

        //add new ownership group
        DataObject groupDO = PersistenceHandler.getNewDO();

        // One membership row per resource is staged in a fresh DataObject and written in a single
        // update call. For ids {3, 9}, two rows are added to the new owner's default group, each
        // carrying newUserId as USERID.
        for (Long resourceId : resourceIds) {

            Row groupRw = new Row("Ptrx_ResourceGroupMembers");
            groupRw.set("GROUPID", newOwnerDefaultGroupId);
            groupRw.set("RESOURCEID", resourceId);
            groupRw.set("USERID", newUserId);

            groupDO.addRow(groupRw);
        }

        PersistenceHandler.persistence.update(groupDO);

        //update the userId in Ptrx_ResourceGroupMembers table
        query = new UpdateQueryImpl("Ptrx_ResourceGroupMembers");
        crit = new Criteria(new Column("Ptrx_ResourceGroupMembers", "USERID"), oldOwnerId, 0);
        crit = crit.and(new Criteria(new Column("Ptrx_ResourceGroupMembers", "RESOURCEID"), resourceIds.toArray(), 8));
        query.setUpdateColumn("USERID", newUserId);
        query.setCriteria(crit);
        PersistenceHandler.persistence.update(query);


    }

    /**
     * transfer account owner to the new user.
     */
    public static void doDBAccountOwnerChange(HashSet<Long> accountIds, Long oldUserId, Long newUserId) throws DataAccessException {

        // This follows the same pattern as the resource transfer, but for accounts. An empty set
        // is a no-op; otherwise the ownership table and the group-share table are each re-pointed
        // from oldUserId to newUserId for the listed accounts only. No default-group membership is
        // involved.
        if (accountIds.isEmpty()) {

            return;
        }

        //transfer ownership
        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_AccountUser");
        Criteria crit = new Criteria(new Column("Ptrx_AccountUser", "USERID"), oldUserId, 0);
        crit = crit.and(new Criteria(new Column("Ptrx_AccountUser", "ACCOUNTID"), accountIds.toArray(), 8));
        query.setUpdateColumn("USERID", newUserId);
        query.setCriteria(crit);
        PersistenceHandler.persistence.update(query);

        //assign group share to new user
        query = new UpdateQueryImpl("Ptrx_AccountUserGroup");
        crit = new Criteria(new Column("Ptrx_AccountUserGroup", "USERID"), oldUserId, 0);
        crit = crit.and(new Criteria(new Column("Ptrx_AccountUserGroup", "ACCOUNTID"), accountIds.toArray(), 8));
        query.setUpdateColumn("USERID", newUserId);
        query.setCriteria(crit);
        PersistenceHandler.persistence.update(query);
    }

    /**
     * transfer the resource group ownership to new user.
     */
    public static void doDBResourceGroupOwnerChange(List<Long> groupIds, Long newUserId) throws DataAccessException {

        // An empty list returns before any update.
        if (groupIds.isEmpty()) {

            return;
        }

        // Unlike the resource and account transfers, these updates select by group id alone. Every
        // listed group therefore moves to newUserId whoever owned it before, and so do all its
        // share rows.
        UpdateQueryImpl query = new UpdateQueryImpl("Ptrx_ResourceGroup");
        Criteria resGroupCrit = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groupIds.toArray(), 8);
        query.setUpdateColumn("USERID", newUserId);

        //reset parent-child relation
        query.setUpdateColumn("PARENT_ID", 0);
        query.setUpdateColumn("NO_OF_PARENTS", 0);

        // Setting PARENT_ID and NO_OF_PARENTS to 0 detaches each moved group from its tree. Child
        // groups that point at a moved group are not changed by this query.
        query.setCriteria(resGroupCrit);
        PersistenceHandler.persistence.update(query);

        //assign group share to new user
        query = new UpdateQueryImpl("Ptrx_ResGrpUser");
        resGroupCrit = new Criteria(new Column("Ptrx_ResGrpUser", "GROUPID"), groupIds.toArray(), 8);
        query.setUpdateColumn("USERID", newUserId);

        query.setCriteria(resGroupCrit);
        PersistenceHandler.persistence.update(query);

        //update the userId in Ptrx_ResGrpUserGroup table
        query = new UpdateQueryImpl("Ptrx_ResGrpUserGroup");
        resGroupCrit = new Criteria(new Column("Ptrx_ResGrpUserGroup", "GROUPID"), groupIds.toArray(), 8);
        query.setUpdateColumn("USERID", newUserId);

        query.setCriteria(resGroupCrit);
        PersistenceHandler.persistence.update(query);

        // Password-rotation schedules tied to these groups are reassigned as well. This keeps each
        // schedule's USERID in step with the group's new owner.
        query = new UpdateQueryImpl("Ptrx_PwdRotSchedule");
        resGroupCrit = new Criteria(new Column("Ptrx_PwdRotSchedule", "GROUPID"), groupIds.toArray(), 8);
        query.setUpdateColumn("USERID", newUserId);

        query.setCriteria(resGroupCrit);
        PersistenceHandler.persistence.update(query);

    }

    /*
     * This method is only to give full share to old owner in a specified Resource groups
     */
    public static void doFullShareToOldOwnerResGroups(List<Long> criteriaResourceGroupids, Long groupOwnerId, Long newUserId) throws DataAccessException {

        // Ensures that groupOwnerId holds a complete share of each listed group, recorded as
        // shared by newUserId. An empty list returns before querying.
        if (criteriaResourceGroupids.isEmpty()) {

            return;
        }
        

        Criteria crit = new Criteria(new Column("Ptrx_ResGrpUser", "USERID"), newUserId, 0)
                .and(new Criteria(new Column("Ptrx_ResGrpUser", "GROUPID"), criteriaResourceGroupids.toArray(), 8))
                .and(new Criteria(new Column("Ptrx_ResGrpUser", "SHAREDUSERID"), groupOwnerId, 0))
                .and(new Criteria(new Column("Ptrx_ResGrpUser", "ACCESSTYPE"), "complete", 0));

        // Existing matching complete shares are fetched once, up front. The loop can then skip
        // them in memory instead of querying once per group.
        DataObject checkDataObj = PersistenceHandler.persistence.get("Ptrx_ResGrpUser", crit);

        DataObject dataObj = PersistenceHandler.getNewDO();

        for (Long resgroupId : criteriaResourceGroupids) {

            Row row = new Row("Ptrx_ResGrpUser");
            row.set("GROUPID", resgroupId);
            row.set("USERID", newUserId);
            row.set("SHAREDUSERID", groupOwnerId);
            row.set("ACCESSTYPE", "complete");

            // The template row is looked up among the fetched shares. For ids [4, 6], where a
            // complete share on 4 already exists, only the row for 6 is staged and written.
            Row checkResShareRow = checkDataObj.getRow("Ptrx_ResGrpUser", row);

            if (checkResShareRow == null) {

                dataObj.addRow(row);
            }
        }

        PersistenceHandler.persistence.update(dataObj);
    }

    /*****
     * This method is only to give full share to old owner in a specified resources
     *****/
    public static void doFullShareToOldOwnerResources(Set<Long> resourceIds, Long groupOwnerId, Long newUserId) throws DataAccessException {

        // This is the per-resource counterpart of the group method above: it gives groupOwnerId
        // complete shares on these resources, granted by newUserId. An empty set returns before
        // querying.
        if (resourceIds.isEmpty()) {

            return;
        }
        

        Criteria crit = new Criteria(new Column("Ptrx_ResourceUser", "USERID"), newUserId, 0)
                .and(new Criteria(new Column("Ptrx_ResourceUser", "RESOURCEID"), resourceIds.toArray(), 8))
                .and(new Criteria(new Column("Ptrx_ResourceUser", "SHAREDUSERID"), groupOwnerId, 0))
                .and(new Criteria(new Column("Ptrx_ResourceUser", "ACCESSTYPE"), "complete", 0));

        // A single fetch collects every complete share that already exists for these resources and
        // this user pair.
        DataObject dataObj = PersistenceHandler.persistence.get("Ptrx_ResourceUser", crit);

        DataObject resUserShareDo = PersistenceHandler.getNewDO();

        //Share the resource to old owner except full access resources.
        for (Long resourceId : resourceIds) {

            Row resUserShareRow = new Row("Ptrx_ResourceUser");
            resUserShareRow.set("USERID", newUserId);
            resUserShareRow.set("RESOURCEID", resourceId);
            resUserShareRow.set("SHAREDUSERID", groupOwnerId);
            resUserShareRow.set("ACCESSTYPE", "complete");

            // Resources whose complete share was found in the prefetch are skipped, so the update
            // never stages a second identical share row.
            Row checkResShareRow = dataObj.getRow("Ptrx_ResourceUser", resUserShareRow);

            if (checkResShareRow == null) {

                resUserShareDo.addRow(resUserShareRow);
            }

        }
        PersistenceHandler.persistence.update(resUserShareDo);
    }


    /**
     * Runs the preview query for a criteria expression and returns the matches in pages of 100
     * rows under tableRowDatals. The result also carries numOfList as the page count, matchFound,
     * and noMatchMes when nothing matched. Each row holds resource, dns, account, os, dept and
     * location.
     */
    public static JSONObject getDynamicGroupSearchResult(String criteriaExpression, JSONObject criteriaRows, Long groupId, Long userId) throws Exception {

        JSONObject resDataOfSelectedCriJSON = new JSONObject();
        int numOfMatch = 0;

        // SelectQueryUtil and the DataSet are both closed by try-with-resources. Any exception
        // from building, running or reading the query is only logged, and the JSON is still
        // returned with whatever had been counted.
        try (SelectQueryUtil selectQueryUtil = new SelectQueryUtil()) {

            ArrayList<ArrayList<JSONObject>> tableDatals = new ArrayList<ArrayList<JSONObject>>();
            ArrayList<JSONObject> rowDatals = new ArrayList<JSONObject>();
            SelectQuery query = getAdvancedDynamicGroupSearchQuery(criteriaExpression, criteriaRows, userId, groupId);
            try (DataSet dataSet = selectQueryUtil.execute(query)) {

                while (dataSet.next()) {

                    JSONObject rowDataJSON = new JSONObject();

                    // String.valueOf turns a null column into the text "null". Only the account
                    // name is mapped back to empty; the other five fields pass that text through
                    // unchanged.
                    String account = String.valueOf(dataSet.getString("PTRX_LNAME"));
                    if ("null".equals(account)) {
                        account = "";
                    }

                    String resource = String.valueOf(dataSet.getString("RESOURCENAME"));
                    String dns = String.valueOf(dataSet.getString("IPADDRESS"));
                    String dept = String.valueOf(dataSet.getString("DEPT"));
                    String location = String.valueOf(dataSet.getString("LOCATION"));
                    String oprSys = String.valueOf(dataSet.getString("OPERATINGSYSTEM"));

                    rowDataJSON.put("resource", resource);
                    rowDataJSON.put("dns", dns);
                    rowDataJSON.put("account", account);
                    rowDataJSON.put("os", oprSys);
                    rowDataJSON.put("dept", dept);
                    rowDataJSON.put("location", location);

                    numOfMatch += 1;
                    rowDatals.add(rowDataJSON);

                    // Every 100th row closes the current page. 250 matches give pages of 100, 100
                    // and 50 (numOfList 3). Exactly 200 matches give 100, 100 and a trailing empty
                    // page, so numOfList is also 3.
                    if (numOfMatch % 100 == 0) {

                        tableDatals.add(rowDatals);

                        rowDatals = new ArrayList<JSONObject>();
                    }
                }

                // The last page is added after the loop even when empty. With zero rows the list
                // holds one empty page and numOfList is 1.
                tableDatals.add(rowDatals);

                resDataOfSelectedCriJSON.put("tableRowDatals", tableDatals);

                resDataOfSelectedCriJSON.put("numOfList", tableDatals.size());
            }

        } catch (Exception exception) {

            logger.log(Level.INFO, exception.getMessage(), exception);

        }

        resDataOfSelectedCriJSON.put("matchFound", true);

        // matchFound depends only on the counter. An exception before the first row is therefore
        // reported exactly like a search with no match.
        if (numOfMatch == 0) {

            resDataOfSelectedCriJSON.put("matchFound", false);
            resDataOfSelectedCriJSON.put("noMatchMes", I18NUserUtil.getMsg("java.CriteriaGroup.No_Resources"));
        }

        return resDataOfSelectedCriJSON;
    }


    /**
     * Builds the preview query. A resource-view subquery is limited to the owners the caller may
     * draw from, wrapped as derived table ResourceViewTable, filtered by the parsed expression and
     * sorted by resource name. Returns null when any step throws.
     */
    public static SelectQuery getAdvancedDynamicGroupSearchQuery(String criteriaExpression, JSONObject criteriaRows, Long userId, Long groupId) {

        SelectQuery subQuery = SPMPConstantsQuery.getPgsqlAddEditCriteriaGroupQuery(userId);
        try {

            if (groupId != null) { // If it is new creation of group groupId is null

                // For an existing group, the allowed owners come from getCriteriaGroupOwners,
                // which is given the group owner, the super admins and the resource owners. A null
                // list leaves the subquery without any owner restriction.
                Long ownerId = PMPUtils.getGroupOwnerID(groupId);
                ArrayList superAdmins = PMPNotificationUtils.getSuperAdminUserIds(true);
                ArrayList technicians = new ArrayList(PMPUser.getResourceOwners());
                ArrayList<Long> userIds = ResourceTabHandler.getCriteriaGroupOwners(ownerId, groupId, superAdmins, technicians);

                if(userIds != null) {
                    subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), userIds.toArray(new Long[0]), 8));
                }
            } else {

                // For a group being created, only a super admin sees every owner's resources.
                // Anyone else is limited to resources they own themselves.
                if (!ResourceUtils.isSuperAdmin(userId)) {

                    subQuery.setCriteria(new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), userId, 0));
                }
            }

            String derivedTableName = "ResourceViewTable";
            // Wrapping the subquery lets the outer criteria name its output columns through the
            // derived table. That same name is passed below as overrideTableName.
            SelectQuery finalQuery = new SelectQueryImpl(new DerivedTable(derivedTableName, subQuery));

            finalQuery.setDistinct(true);
            // The select list must keep every column the reader uses. getDynamicGroupSearchResult
            // reads PTRX_LNAME, RESOURCENAME, IPADDRESS, DEPT, LOCATION and OPERATINGSYSTEM from
            // it, and dropping one of these breaks that reader.
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEID"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCENAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEDESC"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "DOMAINNAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "IPADDRESS"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "UDF_LONG1"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "UDF_LONG2"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "UDF_LONG3"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "UDF_LONG4"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "UDF_CHAR1"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "UDF_CHAR2"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "UDF_CHAR3"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "UDF_CHAR4"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "UDF_CHAR5"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "UDF_CHAR6"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "UDF_CHAR7"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "UDF_CHAR8"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "UDF_CHAR9"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "UDF_SCHAR1"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "UDF_SCHAR2"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "UDF_SCHAR3"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "UDF_DATE1"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "UDF_DATE2"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "UDF_DATE3"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "UDF_DATE4"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "UDF_FILE1"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "UDF_FILE2"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "UDF_FILE3"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "UDF_FILE4"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "DEPT"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "LOCATION"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "RESOURCEURL"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "OSID"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "OPERATINGSYSTEM"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "ICON"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_LNAME"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "A1"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "A2"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "A3"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "A4"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "A5"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "A6"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "A7"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "A8"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "A9"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "A10"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "A11"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "A12"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "A13"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "A14"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "A15"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "A16"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "A17"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "A18"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "A19"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "A20"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "A21"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "A22"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "A23"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "A24"));
            finalQuery.addSelectColumn(Column.getColumn(derivedTableName, "PTRX_NOTES"));

            // isUpdate false keeps the column that CriteriaGroup.getTableColumn resolves with the
            // derived-table override. Passing true would put the conditions on raw Ptrx_ tables
            // that the outer query does not select from.
            Criteria dynamicGroupCriteria = getDynamicGroupCriteria(criteriaExpression, criteriaRows, false, derivedTableName);

            finalQuery.setCriteria(dynamicGroupCriteria);

            // Rows come back ordered by RESOURCENAME, which fixes the order in which they fill the
            // 100-row pages.
            finalQuery.addSortColumn(new SortColumn(Column.getColumn(derivedTableName, "RESOURCENAME"), true, false, null));

            return finalQuery;

        } catch (Exception exception) {

            logger.log(Level.INFO, exception.getMessage(), exception);
        }

        return null;
    }


    /**
     * Two-argument form used when saving. It sets isUpdate true, so each operand is built on the
     * real table columns through getTableColumn, with no table override.
     */
    public static Criteria getDynamicGroupCriteria(String criteriaExpression, JSONObject criteriaRows) throws Exception {

        return getDynamicGroupCriteria(criteriaExpression, criteriaRows, true, null);
    }

    public static Criteria getDynamicGroupCriteria(String criteriaExpression, JSONObject criteriaRows, boolean isUpdate, String overrideTableName) throws Exception {

        // Same as the five-argument form with isOriginalTableName fixed to false.
        return getDynamicGroupCriteria(criteriaExpression, criteriaRows, isUpdate, false, overrideTableName);
    }

    /**
     * Parses an infix expression over the operand names C1 to C100 into one Criteria. Each operand
     * is looked up in criteriaRows, whose keys such as "C1" hold label, criteria and
     * criteriaValue. Returns null when ResourceGroupUtils rejects the expression.
     */
    public static Criteria getDynamicGroupCriteria(String criteriaExpression, JSONObject criteriaRows, boolean isUpdate, boolean isOriginalTableName, String overrideTableName) throws Exception {


        if (!ResourceGroupUtils.validateDynamicResourceGroupCriteriaExpression(criteriaExpression)) {

            return null;
        }

        // Pads the parentheses and operators with spaces, then turns every whitespace run into
        // '_'. "(C1 AND C2)" becomes "_(_C1_AND_C2_)_", which splits into "", "(", "C1", "AND",
        // "C2", ")", "". The empty tokens match no branch and are skipped.
        criteriaExpression = criteriaExpression.replaceAll("\\(|\\)", " $0 ").replaceAll("\\bOR\\b", " OR ").replaceAll("\\bAND\\b", " AND ").replaceAll("\\s+", "_");
        // Only C1 to C100 count as operands. A token such as C0 or C101 matches neither this
        // pattern nor any operator, and is ignored.
        Pattern patternForCriteriaNum = Pattern.compile("^C(?:[1-9]|[1-9][0-9]|100)$");

        // operands and pending operators; each closing parenthesis folds its group
        Stack<Criteria> criteriaStack = new Stack<>();
        Stack<String> operatorStack = new Stack<>();

        // Upper-casing happens after the padding, so "c1" is read as C1. The criteriaRows keys
        // must therefore be upper case, as in "C1", to be found.
        String[] detailedArray = criteriaExpression.toUpperCase().split("_", -1);

        for (String criteriaElement : detailedArray) {

            Matcher matcherForCriteriaNum = patternForCriteriaNum.matcher(criteriaElement);
            if (matcherForCriteriaNum.matches()) {

                // A missing key makes the JSON lookup throw. The exception propagates to the
                // caller, because this method declares Exception.
                JSONObject currentCriteriaData = (JSONObject) criteriaRows.get(criteriaElement);
                String field = currentCriteriaData.getString("label");
                String operator = currentCriteriaData.getString("criteria");
                String searchFieldValue = currentCriteriaData.getString("criteriaValue");

                criteriaStack.push(getCriteriaForDynamicGroup(field, operator, searchFieldValue, isUpdate, isOriginalTableName, overrideTableName));


            } else {

                if ("AND".equals(criteriaElement)) {

                    operatorStack.push(" AND ");

                } else if ("OR".equals(criteriaElement)) {

                    operatorStack.push(" OR ");

                } else if ("(".equals(criteriaElement)) {

                    operatorStack.push("(");

                } else if (")".equals(criteriaElement)) {

                    // Operators are applied only when a ')' arrives. They are popped right to left
                    // until the matching '(' with no precedence, so "(C1 AND C2 OR C3)" gives C1
                    // AND (C2 OR C3), and "(C1 OR C2 AND C3)" gives C1 OR (C2 AND C3).
                    String operator = operatorStack.pop();

                    while (!"(".equals(operator)) {

                        Criteria rightCriteria = criteriaStack.pop();
                        Criteria leftCriteria = criteriaStack.pop();

                        if (" AND ".equals(operator)) {

                            criteriaStack.push(leftCriteria.and(rightCriteria));

                        } else if (" OR ".equals(operator)) {

                            criteriaStack.push(leftCriteria.or(rightCriteria));
                        }

                        operator = operatorStack.pop();
                    }
                }
            }

        }

        // The top operand is the result. An AND or OR outside every parenthesis pair is never
        // applied, so the whole expression must be wrapped, as in ( C1 ).
        return criteriaStack.pop();
    }

    /**
     * Builds the opening half of a raw SQL column expression from a "Table@COLUMN" label.
     * getColumnName builds the closing half, and getConditionQueryForDynamicGroup joins the two
     * with a dot. For "Ptrx_Resource@RESOURCENAME" the pair gives
     * UPPER(Ptrx_Resource.RESOURCENAME); long columns get bare parentheses, and date columns are
     * formatted before upper-casing.
     */
    public static String getTableName(String condition) {

        String[] value = condition.split("@");

        String table = value[0];

        if ((condition.startsWith("Ptrx_Resource@COLUMN_LONG")) || (condition.startsWith("Ptrx_Account@COLUMN_LONG"))) {
            table = "(" + table;
        } else if ((condition.startsWith("Ptrx_Resource@COLUMN_DATE")) || (condition.startsWith("Ptrx_Account@COLUMN_DATE"))) {
            // The date branch uses TO_CHAR on PostgreSQL and FORMAT otherwise. getColumnName
            // chooses the matching pattern case, 'MM/DD/YYYY' versus 'MM/dd/yyyy', on the same
            // flag, so the two methods must change together.
            if (PersistenceHandler.isPGSQL) {
                table = "upper(TO_CHAR(" + table;
            } else {
                table = "upper(FORMAT(" + table;
            }
        } else {
            table = "UPPER(" + table;
        }

        return table;
    }

    /**
     * A label without '@' has no value[1] and throws ArrayIndexOutOfBoundsException. For example,
     * "Ptrx_Account@COLUMN_DATE2" on PostgreSQL yields COLUMN_DATE2,'MM/DD/YYYY')), which closes
     * both functions opened by getTableName.
     */
    public static String getColumnName(String condition) {

        String[] value = condition.split("@");

        String column = value[1];

        if ((condition.startsWith("Ptrx_Resource@COLUMN_DATE")) || (condition.startsWith("Ptrx_Account@COLUMN_DATE"))) {
            if (PersistenceHandler.isPGSQL) {
                column = column + ",'MM/DD/YYYY'))";
            } else {
                column = column + ",'MM/dd/yyyy'))";
            }
        } else {
            column = column + ")";
        }

        return column;
    }

    /**
     * Object form of the same column expression, used by getCriteriaForDynamicGroup when isUpdate
     * is set. Long columns stay plain, date columns become UPPER(TO_CHAR(col, 'MM/DD/YYYY')), and
     * every other column becomes UPPER(col).
     */
    public static Column getTableColumn(String condition) {

        String tableName = condition.split("@")[0];
        String columnName = condition.split("@")[1];
        Column tableColumn;

        if ((condition.startsWith("Ptrx_Resource@COLUMN_LONG")) || (condition.startsWith("Ptrx_Account@COLUMN_LONG"))) {
            tableColumn = Column.getColumn(tableName, columnName);
        } else if ((condition.startsWith("Ptrx_Resource@COLUMN_DATE")) || (condition.startsWith("Ptrx_Account@COLUMN_DATE"))) {

            String functionName = "TO_CHAR";
            String formatString = "MM/DD/YYYY";

            // Here the switch is isMSSQL rather than isPGSQL. MSSQL gets FORMAT with 'MM/dd/yyyy',
            // and every other database gets TO_CHAR with 'MM/DD/YYYY'.
            if (PersistenceHandler.isMSSQL) {

                functionName = "FORMAT";
                formatString = "MM/dd/yyyy";
            }
            tableColumn = Column.createFunction("UPPER", new Object[]{Column.createFunction(functionName, new Object[]{Column.getColumn(tableName, columnName), formatString})});

        } else {
            tableColumn = Column.createFunction("UPPER", new Object[]{Column.getColumn(tableName, columnName)});
        }

        tableColumn.setType(1);

        return tableColumn;
    }


    /**
     * Method will fetch Criteria query from database only in case of dynamic group.
     */
    public static String getCriteriaOfDynamicGroup(Long dynamicResGroupId) {

        // Returns the serialized Criteria JSON stored in CRITERIAQUERY for the group, or the empty
        // string when the lookup throws. The text is the input that
        // getDeserializedDynamicGroupCriteria expects.
        String criteriaQuery = "";

        try {

            Criteria criteriaForDynamicGroup = new Criteria(new Column("Ptrx_CriteriaGroupLogic", "GROUPID"), dynamicResGroupId, 0);

            DataObject dataObj = PersistenceHandler.getObjects("Ptrx_CriteriaGroupLogic", criteriaForDynamicGroup);

            Row criteriaLogicRow = dataObj.getRow("Ptrx_CriteriaGroupLogic", criteriaForDynamicGroup);

            criteriaQuery = criteriaLogicRow.getString("CRITERIAQUERY");


        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Exception occourced : this method is for dynamic Resource group");
            logger.log(Level.SEVERE, exception.getMessage(), exception);
        }

        return criteriaQuery;
    }

    public static Criteria getDeserializedDynamicGroupCriteria(String criteriaQueryJsonStr) {

        // Reverses the serialization that the migration routine writes with
        // QueryUtil.criteriaToJson. Text that is not valid JSON, or not a valid criteria shape, is
        // logged and yields null.
        Criteria criteriaQuery = null;

        try {

            JSONObject criteriaQueryJson = new JSONObject(criteriaQueryJsonStr);

            criteriaQuery = QueryUtil.jsonToCriteria(criteriaQueryJson);

        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Exception occourced : this method is for dynamic Resource group");
            logger.log(Level.SEVERE, exception.getMessage(), exception);
        }

        return criteriaQuery;
    }

    public static String getCriteriaExpression(Long resGroupId) {

        // Returns the first logic row's LOGICVALUE, the raw expression text. It returns null when
        // the group has no logic row or when the lookup throws.
        String criteriaExpression = null;

        try {

            DataObject groupDO = PersistenceHandler.getCriteriaGroupDO(resGroupId);
            if (groupDO.containsTable("Ptrx_CriteriaGroupLogic")) {
                Row row = groupDO.getFirstRow("Ptrx_CriteriaGroupLogic");
                criteriaExpression = (String) row.get("LOGICVALUE");
            }

            return criteriaExpression;

        } catch (Exception exception) {

            logger.log(Level.SEVERE, exception.getMessage(), exception);
            return null;
        }

    }

    public static ArrayList<JSONObject> getDynamicResourceGroupNamesAndIds(long[] groupIds) throws DataAccessException {

        // Lists the dynamic groups among groupIds, each as {resGrpID, resGrpName, isNewResGrp}.
        // isNewResGrp marks a group that still carries the placeholder criterion RESOURCENAME
        // EQUAL ">" written by saveNewResourceGroup.
        ArrayList<JSONObject> dynamicResourceGroupNames = new ArrayList<JSONObject>();

        DataObject groupDO = null;

        SelectQuery selQuery = new SelectQueryImpl(new Table("Ptrx_ResourceGroup"));
        selQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPID"));
        selQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPNAME"));
        selQuery.addSelectColumn(Column.getColumn("Ptrx_ResourceGroup", "GROUPTYPE"));
        selQuery.addSelectColumn(new Column("Ptrx_CriteriaGroup", "*"));

        String[] joinColOfResGroupTable = {"GROUPID"};
        String[] joinColOfCriGroupTable = {"GROUPID"};

        // The join fetches the criterion rows of every selected group into the same DataObject.
        // They can then be filtered in memory below, without one query per group.
        Join resGrpJoin = new Join("Ptrx_ResourceGroup", "Ptrx_CriteriaGroup", joinColOfResGroupTable, joinColOfCriGroupTable, 2);
        selQuery.addJoin(resGrpJoin);

        Criteria criteriaForOwnedResGroup = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groupIds, 8);
        Criteria criteriaForDynamic = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPTYPE"), ResourceGroupConstants.DYNAMIC_GROUP_TYPE, 0);
        Criteria finalCriteria = criteriaForOwnedResGroup.and(criteriaForDynamic);
        selQuery.setCriteria(finalCriteria);

        // These three criteria together describe the placeholder criterion. They are never sent to
        // the database; they are applied to the fetched rows, group by group.
        Criteria criteriaToCheckTABLENAMECol = new Criteria(new Column("Ptrx_CriteriaGroup", "TABLENAME"), "Ptrx_Resource@RESOURCENAME", 0);
        Criteria criteriaToCheckCRITERIACol = new Criteria(new Column("Ptrx_CriteriaGroup", "CRITERIA"), "EQUAL", 0);
        Criteria criteriaToCheckCRITERIAVALUECol = new Criteria(new Column("Ptrx_CriteriaGroup", "CRITERIAVALUE"), ">", 0);
        Criteria criteriaToCheckIsNewDynamicGroup = criteriaToCheckTABLENAMECol.and(criteriaToCheckCRITERIACol).and(criteriaToCheckCRITERIAVALUECol);

        groupDO = PersistenceHandler.persistence.get(selQuery);

        Iterator iterator = groupDO.getRows("Ptrx_ResourceGroup");

        while (iterator.hasNext()) {

            JSONObject dynamicResGroupNameAndId = new JSONObject();
            Long groupId = null;
            String groupName = null;
            boolean isNewGroup = false;
            Row row = (Row) iterator.next();
            groupId = row.getLong("GROUPID");
            groupName = (String) row.get("GROUPNAME");

            // A group is flagged new if any of its criterion rows matches the placeholder, even
            // when it has other rows too. getExistingCriteriaData applies a different test:
            // exactly one criterion whose value is ">".
            isNewGroup = groupDO.getRows("Ptrx_CriteriaGroup", new Criteria(Column.getColumn("Ptrx_CriteriaGroup", "GROUPID"), groupId, 0).and(criteriaToCheckIsNewDynamicGroup)).hasNext();

            dynamicResGroupNameAndId.put("resGrpID", groupId);
            dynamicResGroupNameAndId.put("resGrpName", groupName);
            dynamicResGroupNameAndId.put("isNewResGrp", isNewGroup);

            dynamicResourceGroupNames.add(dynamicResGroupNameAndId);

        }

        return dynamicResourceGroupNames;
    }

    public static JSONObject getExistingCriteriaData(long resGroupID) throws Exception {

        // Reads a group's expression and criterion rows into JSON: resGroupID, criteriaExpression
        // (organised) and isNewResGrp. Groups not flagged new also get allCri, with C-numbered
        // rows holding irr, label, criteria, criteriaValue and displayLabelName, and
        // criteriaUIQuery, a readable version of the expression. success is true unless a
        // DataAccessException occurred.
        JSONObject CriteriaAndExpression = new JSONObject();
        JSONObject allCri = new JSONObject();
        String criteriaValueCheck = null;
        boolean success=false;
        int loop = 0;
        DataObject dataObject = null;

        String[] joinColLogicTable = {"GROUPID"};
        String[] joinColCriteriaTable = {"GROUPID"};

        Join resGrpJoin = new Join("Ptrx_CriteriaGroupLogic", "Ptrx_CriteriaGroup", joinColLogicTable, joinColCriteriaTable, 2);
        Criteria criteriaForSelectingResGroupID = new Criteria(Column.getColumn("Ptrx_CriteriaGroupLogic", "GROUPID"), resGroupID, 0);

        SelectQuery selQuery = new SelectQueryImpl(new Table("Ptrx_CriteriaGroupLogic"));
        selQuery.addSelectColumn(Column.getColumn("Ptrx_CriteriaGroupLogic", "LOGICID"));
        selQuery.addSelectColumn(Column.getColumn("Ptrx_CriteriaGroupLogic", "GROUPID"));
        selQuery.addSelectColumn(Column.getColumn("Ptrx_CriteriaGroupLogic", "LOGICVALUE"));
        selQuery.addSelectColumn(Column.getColumn("Ptrx_CriteriaGroup", "CRITERIAID"));
        selQuery.addSelectColumn(Column.getColumn("Ptrx_CriteriaGroup", "GROUPID"));
        selQuery.addSelectColumn(Column.getColumn("Ptrx_CriteriaGroup", "TABLENAME"));
        selQuery.addSelectColumn(Column.getColumn("Ptrx_CriteriaGroup", "CRITERIA"));
        selQuery.addSelectColumn(Column.getColumn("Ptrx_CriteriaGroup", "CRITERIAVALUE"));
        selQuery.addJoin(resGrpJoin);
        selQuery.setCriteria(criteriaForSelectingResGroupID);

        try {

            dataObject = PersistenceHandler.persistence.get(selQuery);

            // With no logic row for the id, everything is skipped and only success true is
            // returned, with no isNewResGrp key. Callers that read that key must handle its
            // absence.
            if (!dataObject.isEmpty()) {

                LinkedHashMap<String, String> DynamicResourceGroupLabelsJSON = ResourceGroupUtils.getDisplayNameOfCriteriaGroupLabelNames();

                Row row = dataObject.getFirstRow("Ptrx_CriteriaGroupLogic");

                String criteriaExpression = row.getString("LOGICVALUE");

                criteriaExpression = ResourceGroupUtils.makeCriteriaExpOrganized(criteriaExpression);

                String criteriaUIQuery = criteriaExpression != null ? criteriaExpression : "";

                CriteriaAndExpression.put("resGroupID", resGroupID);
                CriteriaAndExpression.put("criteriaExpression", criteriaExpression);

                try {

                    Criteria criteriaToGetAllCriteria = new Criteria(new Column("Ptrx_CriteriaGroup", "GROUPID"), resGroupID, 0);

                    Iterator<Row> allCriRows = dataObject.getRows("Ptrx_CriteriaGroup", criteriaToGetAllCriteria);


                    while (allCriRows.hasNext()) {

                        Row eachCriteriaRow = allCriRows.next();

                        String label = eachCriteriaRow.getString("TABLENAME");
                        String criteria = eachCriteriaRow.getString("CRITERIA");
                        String criteriaValue = eachCriteriaRow.getString("CRITERIAVALUE");

                        JSONObject criRow = new JSONObject();

                        // Operands are numbered C1, C2 and so on in the order the rows are
                        // iterated. The same numbering names the allCri keys and the tokens
                        // replaced in criteriaUIQuery.
                        criRow.put("irr", ++loop);
                        criRow.put("label", label);
                        criRow.put("criteria", criteria);
                        criRow.put("criteriaValue", criteriaValue);

                        allCri.put("C" + loop, criRow);

                        criteriaValueCheck = criteriaValue;

                        String displayLabelName = DynamicResourceGroupLabelsJSON.get(label);

                        String currentCri = " " + displayLabelName + " " + criteria + " \"" + criteriaValue + "\" ";

                        criRow.put("displayLabelName", displayLabelName);

                        // Tokens are replaced together with their surrounding spaces, so " C1 "
                        // never touches " C10 ". With C1 = label EQUAL db, "( C1 AND C2 )" becomes
                        // ( <display name> EQUAL "db" AND ... ). A label missing from the
                        // display-name map appears as the text null.
                        criteriaUIQuery = criteriaUIQuery.replace(" C" + loop + " ", currentCri);
                    }

                    // Collapses the doubled spaces that the replacements leave behind and trims
                    // the ends, giving the single-spaced text used in audits.
                    criteriaUIQuery = criteriaUIQuery.replaceAll("\\s+", " ").trim();

                    // Exactly one criterion whose value is ">" marks the untouched placeholder of
                    // a new dynamic group. In that case allCri and criteriaUIQuery are left out.
                    if ((loop == 1) && ">".equals(criteriaValueCheck)) {

                        CriteriaAndExpression.put("isNewResGrp", true);

                    } else {

                        CriteriaAndExpression.put("isNewResGrp", false);

                        CriteriaAndExpression.put("allCri", allCri);

                        CriteriaAndExpression.put("criteriaUIQuery", criteriaUIQuery);
                    }

                } catch (DataAccessException dataAccExcInCriteriaTable) {
                    // A failure while reading the criterion rows returns early with success false
                    // and an error message, so success is never set true.
                    CriteriaAndExpression.put("success", success);
                    CriteriaAndExpression.put("errorMes","error in passing parameters, check the group Id");
                    logger.log(Level.INFO, "Error in PTRX_CRITERIAGROUPLOGIC getting data object");
                    logger.log(Level.INFO, dataAccExcInCriteriaTable.getMessage(), dataAccExcInCriteriaTable);
                    return CriteriaAndExpression;
                }

            }

        } catch (DataAccessException dataAccExcInLogicTable) {
            CriteriaAndExpression.put("success", success);
            CriteriaAndExpression.put("errorMes","error in passing parameters, check the group Id");
            logger.log(Level.SEVERE, "Error in PTRX_CRITERIAGROUPLOGIC getting data object");
            logger.log(Level.SEVERE, dataAccExcInLogicTable.getMessage(), dataAccExcInLogicTable);
            return CriteriaAndExpression;
        }
        success=true;
        CriteriaAndExpression.put("success", success);
        return CriteriaAndExpression;
    }

    public static Long getResourceGroupType(long groupId) {
        try {
            // Reads GROUPTYPE without the MSP criteria filter. Returns null when the group is
            // absent or the lookup throws.
            Criteria criteria = new Criteria(new Column("Ptrx_ResourceGroup", "GROUPID"), groupId, 0);
            DataObject groupDO = PersistenceHandler.getObjectsSkipMSPCriteria("Ptrx_ResourceGroup", criteria);
            Long groupType = null;
            if (groupDO.containsTable("Ptrx_ResourceGroup")) {
                Row row = groupDO.getRow("Ptrx_ResourceGroup");
                groupType = row.getLong("GROUPTYPE");
            }
            return groupType;
        } catch (Exception exception) {
            logger.log(Level.SEVERE, "Error in getting group type");
            logger.log(Level.SEVERE, exception.getMessage(), exception);
        }
        return null;
    }

    @Deprecated
    public static String getConditionQueryForDynamicGroup(String field, String operator, String searchFieldValue, boolean isUpdate) throws Exception {

        // Delegates with isOriginalTableName false.
        return getConditionQueryForDynamicGroup(field, operator, searchFieldValue, isUpdate, false);
    }

    public static String getConditionQueryForDynamicGroup(String field, String operator, String searchFieldValue, boolean isUpdate, boolean isOriginalTableName) throws Exception {

        // Raw-SQL counterpart of getCriteriaForDynamicGroup: it returns one parenthesised
        // condition string instead of a Criteria. With isUpdate the column text comes from
        // getTableName and getColumnName; otherwise it comes from CriteriaGroup.getTableName.
        StringBuilder finalCriteria = new StringBuilder();

        String searchFieldName = CriteriaGroup.getTableName(field, isOriginalTableName);

        // The label may contain only letters, digits, '_', '.' and '@', because the isUpdate path
        // concatenates it into the SQL text. Any other character throws before the string is
        // built.
        java.util.regex.Pattern fieldNamePattern = java.util.regex.Pattern.compile("^[A-Za-z0-9_.@]+$");
        java.util.regex.Matcher fieldNameMatcher = fieldNamePattern.matcher(field);
        if (!fieldNameMatcher.find()) {
            String exceptionString = "Harmful Content detected in search field name .";
            throw new Exception(exceptionString);
        }

        operator = PMPUtils.isValidOperatorValue(operator);

        String queryconst = PasswordViewHandler.getQueryConstantValue(operator);
        // The value is escaped first. It goes through checkAndReplaceSQLWildCardString only for
        // operators other than EQUAL and NOT_EQUAL, the ones that get '%' added further down.
        searchFieldValue = ClientUtil.checkAndEscapeSQLValueString(searchFieldValue);

        if (!"EQUAL".equals(operator) && !"NOT_EQUAL".equals(operator)) {
            searchFieldValue = ClientUtil.checkAndReplaceSQLWildCardString(searchFieldValue);
        }

        if ((field.startsWith("Ptrx_Resource@COLUMN_LONG")) || (field.startsWith("Ptrx_Account@COLUMN_LONG"))) {

            // Numeric columns ignore the pattern operators. A non-numeric value becomes an IS NOT
            // NULL test with no operator, NOT_EQUAL and NOT_CONTAINS become !=, and every other
            // operator becomes =. With isUpdate, COLUMN_LONG1 CONTAINS 42 yields "
            // ((Ptrx_Resource.COLUMN_LONG1) = 42) ".
            if (!MSPUtil.isNumeric(searchFieldValue)) {

                searchFieldValue = "IS NOT NULL";
                queryconst = "";

            } else if ("NOT_EQUAL".equals(operator) || ("NOT_CONTAINS".equals(operator))) {

                queryconst = "!=";

            } else {

                queryconst = "=";
            }


        } else {

            // For text and date columns, '%' is added according to the operator, so STARTS_WITH
            // abc gives abc%. The value is then wrapped in UPPER('...') to match the UPPER around
            // the column, which makes the comparison ignore case.
            if ("STARTS_WITH".equals(operator)) {
                searchFieldValue = searchFieldValue + "%";
            } else if ("ENDS_WITH".equals(operator)) {
                searchFieldValue = "%" + searchFieldValue;
            } else if ("CONTAINS".equals(operator) || "NOT_CONTAINS".equals(operator)) {
                searchFieldValue = "%" + searchFieldValue + "%";
            }

            searchFieldValue = " UPPER('" + searchFieldValue + "') ";
        }

        finalCriteria.append(" (");
        finalCriteria.append(isUpdate ? (getTableName(field) + "." + getColumnName(field)) : searchFieldName);
        finalCriteria.append(" ");
        finalCriteria.append(queryconst);
        finalCriteria.append(" ");
        finalCriteria.append(searchFieldValue);

        // NOT_CONTAINS also accepts rows where the column is null. In SQL a null column fails the
        // negated comparison, so without this clause those rows would be dropped.
        if ("NOT_CONTAINS".equals(operator)) {

            finalCriteria.append(" OR ");
            finalCriteria.append(isUpdate ? (getTableName(field) + "." + getColumnName(field)) : searchFieldName);
            finalCriteria.append(" IS NULL");
        }

        finalCriteria.append(") ");

        return finalCriteria.toString();
    }


    public static Criteria getCriteriaForDynamicGroup(String field, String operator, String searchFieldValue, boolean isUpdate) throws Exception {

        // Delegates with isOriginalTableName false and no table override.
        return getCriteriaForDynamicGroup(field, operator, searchFieldValue, isUpdate, false, null);
    }

    public static Criteria getCriteriaForDynamicGroup(String field, String operator, String searchFieldValue, boolean isUpdate, boolean isOriginalTableName, String overrideTableName) throws Exception {


        // Applies the same label character check as the raw-SQL variant, before the label is used
        // to resolve any column.
        java.util.regex.Pattern fieldNamePattern = java.util.regex.Pattern.compile("^[A-Za-z0-9_.@]+$");
        java.util.regex.Matcher fieldNameMatcher = fieldNamePattern.matcher(field);
        if (!fieldNameMatcher.find()) {
            String exceptionString = "Harmful Content detected in search field name .";
            throw new Exception(exceptionString);
        }

        operator = PMPUtils.isValidOperatorValue(operator);
        searchFieldValue = ClientUtil.checkAndEscapeSQLValueString(searchFieldValue);

        if (!"EQUAL".equals(operator) && !"NOT_EQUAL".equals(operator)) {
            searchFieldValue = ClientUtil.checkAndReplaceSQLWildCardString(searchFieldValue);
        }

        Criteria finalCriteria = null;

        Column searchFieldColumn = CriteriaGroup.getTableColumn(field, isOriginalTableName, overrideTableName);
        Column searchValueColumn = null;
        // getQueryConstant maps the validated operator to a framework comparator code. The numeric
        // branch below overrides that code, and a null code for a text or date column leads to the
        // placeholder criterion further down.
        Integer queryConstant = PasswordViewHandler.getQueryConstant(operator);

        if ((field.startsWith("Ptrx_Resource@COLUMN_LONG")) || (field.startsWith("Ptrx_Account@COLUMN_LONG"))) {

            // On numeric columns, a non-numeric value becomes null and takes the comparator code
            // of the NOT_EQUAL branch, as the inline note states. Numeric values use one code for
            // NOT_EQUAL and NOT_CONTAINS, and another code for every other operator.
            if (!MSPUtil.isNumeric(searchFieldValue)) {

                // not equal to null
                searchFieldValue = null;
                queryConstant = 1;

            } else if ("NOT_EQUAL".equals(operator) || ("NOT_CONTAINS".equals(operator))) {

                queryConstant = 1;

            } else {

                queryConstant = 0;
            }


        } else {

            if ("STARTS_WITH".equals(operator)) {
                searchFieldValue = searchFieldValue + "%";
            } else if ("ENDS_WITH".equals(operator)) {
                searchFieldValue = "%" + searchFieldValue;
            } else if ("CONTAINS".equals(operator) || "NOT_CONTAINS".equals(operator)) {
                searchFieldValue = "%" + searchFieldValue + "%";
            }

            // The value is wrapped as an UPPER(...) function column, matching the UPPER that
            // getTableColumn puts around text and date columns. Both sides are therefore compared
            // in upper case.
            searchValueColumn = Column.createFunction("UPPER", new Object[]{searchFieldValue});
            searchValueColumn.setType(1);
        }


        // Only text and date columns can arrive here with a null comparator, because the numeric
        // branch always assigns one. They get a fixed DUMMY_COL criterion instead of a real
        // condition.
        if (queryConstant == null) {

            return new Criteria(Column.createFunction("DUMMY_COL", new Object[]{1}), 1, 1);
        }

        // isUpdate swaps in the raw Ptrx_ table column and discards overrideTableName. The search
        // preview passes false so that its derived-table column is kept.
        if (isUpdate) {

            searchFieldColumn = getTableColumn(field);
        }

        if (searchValueColumn != null) {

            finalCriteria = new Criteria(searchFieldColumn, searchValueColumn, queryConstant);

        } else {

            finalCriteria = new Criteria(searchFieldColumn, searchFieldValue, queryConstant);
        }


        if ("NOT_CONTAINS".equals(operator)) {

            // NOT_CONTAINS also matches rows whose column is null. The null test is built on the
            // same column expression as the main comparison, so on text columns it uses the
            // UPPER-wrapped form.
            finalCriteria = finalCriteria.or(new Criteria(searchFieldColumn, null, 0));
        }

        return finalCriteria;
    }


    public static JSONObject saveNewResourceGroup(Long userId, String resGroupName, String groupType, String groupDesc, String passPolicy, long parent, boolean noHelpDeskRetrieval, String ipAddress, Long accessPolicy, boolean grantShare) throws Exception {

        // Creates a static or dynamic group for userId and returns resGrpID, isGroupAdded, the
        // HTML-attribute-encoded resGrpName and errorMes, which is empty on success. A name
        // rejected by ResourceGroupCheck gives an error without writing. A groupType other than
        // "static" or "dynamic" writes nothing and reports not added, with an empty message.
        JSONObject saveGroupReturnJSON = new JSONObject();
        // A parent of -100001 is handled exactly like 0. A parent of 0 skips the level lookup and
        // the tree sharing.
        parent = parent == -100001L ? 0 : parent;
        Long groupId = null;
        Long groupTypeId = 1l;
        String errMes = "";
        boolean isGroupAdded = false;

        boolean isExists = PersistenceHandler.ResourceGroupCheck(resGroupName, userId);

        if (parent > 0 && groupId != null && NestedGroupUtils.isCyclicTree(parent, groupId)) {

            errMes = I18NUserUtil.getMsg("java.AddResGroup.Group_tree_cyclic_occur.textbox.invalid", resGroupName);

        } else if (!isExists) {

            String userName = PersistenceHandler.getUserName(userId);

            long level = 0;

            // The new group's level is read from its parent through
            // NestedGroupUtils.getParentLevel. A group without a parent keeps level 0.
            if (parent != 0) {
                level = NestedGroupUtils.getParentLevel(parent);
            }

            if ("static".equals(groupType)) {

                // The PICKINDIVIDUALLY setting gates creation. Static groups need "both" or
                // "pick", dynamic groups need "both" or "criteria", and any other value returns
                // only the generic error.
                if ("both".equals(PMPUtils.getConfiguration("PICKINDIVIDUALLY")) || ("pick".equals(PMPUtils.getConfiguration("PICKINDIVIDUALLY")))) {

                    try {

                        groupTypeId = ResourceGroupConstants.STATIC_GROUP_TYPE;


                        groupId = PersistenceHandler.addGroup(resGroupName, groupDesc, passPolicy, userId, parent, level, groupTypeId);
                        // An access policy is attached only on the static path, and only when one
                        // is given, the edition is PAM and the AccessPolicy feature is supported
                        // in that edition.
                        if ((accessPolicy != null) && (FeatureEditionMapper.isPAM()) && (Roles.FeatureRole.get("AccessPolicy").isEditionSupported())) {
                            AccessPolicyUtil.addGrpAccesspolicy(new Long(groupId), accessPolicy);
                        }

                        // add to audit
                        PersistenceHandler.resourceAudit(resGroupName + I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"), I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.resourceGroupAdded);

                        HelpDeskUtil.updateResGroupHelpDeskDisable(groupId, noHelpDeskRetrieval, true, false, userName, ipAddress);

                        // Replication to MSP clients happens after the local group, audit and
                        // help-desk setting are written, and only when MSP is enabled and an MSP
                        // organization is set on the current thread.
                        if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {

                            MSPReplicator.getInstance().addResourceGroupInClients(resGroupName, groupDesc, passPolicy, userId, parent, level, ResourceGroupConstants.STATIC_GROUP_TYPE, null, null, null, null, null);
                        }

                    } catch (Exception exception) {

                        // A failure after addGroup can leave groupId set. The non-empty message
                        // still makes isGroupAdded false, although resGrpID is reported.
                        errMes = I18NUserUtil.getMsg("java.WindowsDomainPasswordReset.Error_Occurred");
                        logger.log(Level.INFO, exception.getMessage(), exception);
                    }

                } else {

                    errMes = I18NUserUtil.getMsg("java.WindowsDomainPasswordReset.Error_Occurred");
                }

            } else if ("dynamic".equals(groupType)) {

                if ("both".equals(PMPUtils.getConfiguration("PICKINDIVIDUALLY")) || ("criteria".equals(PMPUtils.getConfiguration("PICKINDIVIDUALLY")))) {

                    // Every new dynamic group starts with the placeholder criterion RESOURCENAME
                    // EQUAL ">" under expression "( C1 )", plus the predefined criteria query.
                    // getExistingCriteriaData and getDynamicResourceGroupNamesAndIds recognise
                    // this placeholder to flag the group as new.
                    String condition = "Ptrx_Resource@RESOURCENAME";
                    String operator = "EQUAL";
                    String value = ">";
                    String criteriaExpression = "( C1 )";
                    Criteria criteriaQuery = ResourceGroupConstants.NEW_DYNAMIC_GROUP_CRITERIA_QUERY;

                    ArrayList tableName = new ArrayList();
                    ArrayList criteria = new ArrayList();
                    ArrayList criteriaValue = new ArrayList();

                    operator = PMPUtils.isValidOperatorValue(operator);

                    tableName.add(condition);
                    criteria.add(operator);
                    criteriaValue.add(value);

                    try {

                        groupTypeId = ResourceGroupConstants.DYNAMIC_GROUP_TYPE;

                        groupId = PersistenceHandler.addGroup(resGroupName, groupDesc, passPolicy, userId, parent, level, groupTypeId);

                        PersistenceHandler.addGroupByCriteriaSerialized(groupId, tableName, criteria, criteriaValue, criteriaExpression, criteriaQuery);

                        // add to audit
                        PersistenceHandler.resourceAudit(resGroupName + I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"), I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.resourceGroupAdded);

                        HelpDeskUtil.updateResGroupHelpDeskDisable(groupId, noHelpDeskRetrieval, false, false, userName, ipAddress);

                        if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {

                            MSPReplicator.getInstance().addResourceGroupInClients(resGroupName, groupDesc, passPolicy, userId, parent, level, ResourceGroupConstants.DYNAMIC_GROUP_TYPE, tableName, criteria, criteriaValue, criteriaExpression, criteriaQuery);
                        }

                    } catch (Exception exception) {

                        errMes = I18NUserUtil.getMsg("java.WindowsDomainPasswordReset.Error_Occurred");
                        logger.log(Level.SEVERE, exception.getMessage(), exception);
                    }
                } else {

                    errMes = I18NUserUtil.getMsg("java.WindowsDomainPasswordReset.Error_Occurred");
                }
            }
            // isGroupAdded needs both a created id and an empty error message.
            isGroupAdded = groupId != null && errMes.isEmpty();

            // Sharing inherited from the parent tree is explored only for a nested group that was
            // added successfully, and only when grantShare is set.
            if (isGroupAdded && grantShare && parent != 0) {

                NestedGroupUtils.exploreTreeSharing(parent, groupId, userId, userName, ipAddress);
            }

        } else {

            isGroupAdded = false;
            errMes = I18NUserUtil.getMsg("java.AddResGroup.Group__sysName_already_exists", resGroupName);

        }

        saveGroupReturnJSON.put("resGrpID", groupId);
        saveGroupReturnJSON.put("isGroupAdded", isGroupAdded);
        saveGroupReturnJSON.put("resGrpName", PasstrixliteUtil.encodeHTMLAttribute(resGroupName));
        saveGroupReturnJSON.put("errorMes", errMes);

        return saveGroupReturnJSON;
    }

    public static JSONObject updateDynamicResourceGroup(Long groupId, Long userId, String grpName, String criteriaExpression, JSONObject criteriaRows, String ipAddress) throws Exception {

        // Replaces a dynamic group's criteria with the given expression and C-numbered rows,
        // replicates the change to MSP clients, and audits the old and new readable expressions.
        // Returns isCriUpdated and, on success, resGrpName. An expression that fails validation
        // returns at once with errorMes.
        JSONObject updateDynamicGrpJSON = new JSONObject();

        String userName = PMPUtils.getUserName(userId);

        // The expression is organised before validation. A null expression becomes empty and is
        // passed to the validator as such.
        criteriaExpression = criteriaExpression != null ? ResourceGroupUtils.makeCriteriaExpOrganized(criteriaExpression) : "";

        if (!ResourceGroupUtils.validateDynamicResourceGroupCriteriaExpression(criteriaExpression)) {

            updateDynamicGrpJSON.put("isCriUpdated", false);
            updateDynamicGrpJSON.put("errorMes", "Invalid expression");
            return updateDynamicGrpJSON;
        }

        String oldCriteriaQueryForAudit = "";

        try {

            // The old readable expression is captured before anything is deleted. A new group is
            // audited as not configured. If this read fails, for example because there is no
            // isNewResGrp key, only the old audit text stays empty.
            JSONObject oldCriteriaGroupDetails = getExistingCriteriaData(groupId);

            boolean isNewDynamicGroup = (boolean) oldCriteriaGroupDetails.get("isNewResGrp");

            oldCriteriaQueryForAudit = isNewDynamicGroup ? I18NUtil.getMsg("jsp.reports.ActConfigurationView.Not_configured") : (String) oldCriteriaGroupDetails.get("criteriaUIQuery");

        } catch (Exception exception) {

            String excMes = "Exception while getting old data of criteria group Group Name : " + grpName;
            logger.log(Level.INFO, excMes, exception);
        }

        // Rows are read as C1 to Cn, where n is the key count, so the keys must run without gaps
        // from C1. With keys C1 and C3, getJSONObject("C2") throws, and the method ends with
        // isCriUpdated false before any delete.
        int totalNumOfCri = criteriaRows.keySet().size();

        try {

            // The Criteria is built before any write. An unknown operand or a bad label therefore
            // aborts while the stored criteria are still intact.
            Criteria groupQuery = getDynamicGroupCriteria(criteriaExpression, criteriaRows);

            ArrayList<String> labelNames = new ArrayList<String>();
            ArrayList<String> criteriaList = new ArrayList<String>();
            ArrayList<String> criteriaValues = new ArrayList<String>();


            for (int i = 1; i <= totalNumOfCri; i++) {

                String key = "C" + i;

                JSONObject criteriaRow = criteriaRows.getJSONObject(key);

                String condition = criteriaRow.getString("label");
                String operator = criteriaRow.getString("criteria");
                String value = criteriaRow.getString("criteriaValue");

                operator = PMPUtils.isValidOperatorValue(operator);

                // A null or missing condition or value throws. The outer catch turns this into
                // isCriUpdated false before anything is deleted.
                if (condition == null || value == null || value == "") {

                    logger.log(Level.SEVERE, "value or condition cannot be null or empty");
                    throw new RuntimeException("value or condition cannot be null or empty");
                }

                labelNames.add(condition);
                criteriaList.add(operator);

                // A non-numeric value for a numeric column is stored as empty text. The Criteria
                // built above already handled that value by setting it to null.
                if ((condition.startsWith("Ptrx_Resource@COLUMN_LONG")) || (condition.startsWith("Ptrx_Account@COLUMN_LONG"))) {

                    if (!MSPUtil.isNumeric(value)) {

                        logger.log(Level.SEVERE, "setting empty value in the the place of numeric value");
                        value = "";

                    }
                }

                criteriaValues.add(value);
            }

            try {

                //delete existing criteria

                PersistenceHandler.deleteCriteriaGroupMembers(String.valueOf(groupId));

                //add new criteria

                PersistenceHandler.addGroupByCriteriaSerialized(groupId, labelNames, criteriaList, criteriaValues, criteriaExpression, groupQuery);


                // update in MSP clients
                if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {

                    MSPReplicator.getInstance().editCriteriaOfResourceGroupInClients(grpName, userId, labelNames, criteriaList, criteriaValues, criteriaExpression, groupQuery);
                }

                updateDynamicGrpJSON.put("isCriUpdated", true);
                updateDynamicGrpJSON.put("resGrpName", grpName);

                String newCriteriaQueryForAudit = "";

                try {

                    // Reading the data back after the write gives the audit the stored, organised
                    // form of the new expression, in the same format as the old text.
                    JSONObject newCriteriaGroupDetails = getExistingCriteriaData(groupId);

                    newCriteriaQueryForAudit = (String) newCriteriaGroupDetails.get("criteriaUIQuery");

                } catch (Exception exception) {

                    String excMes = "Exception while getting old data of criteria group Group Name : " + grpName;
                    logger.log(Level.INFO, excMes, exception);
                }

                String auditReason = I18NUtil.getMsg("java.criteria_group.criteria_changed_from_to", new String[]{oldCriteriaQueryForAudit, newCriteriaQueryForAudit});

                PersistenceHandler.resourceAudit(grpName + I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"), I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.resourceGroupModified, auditReason);

            } catch (Exception dbException) {

                updateDynamicGrpJSON.put("isCriUpdated", false);
                logger.log(Level.INFO, dbException.getMessage(), dbException);
            }

        } catch (Exception improperDataInputException) {

            updateDynamicGrpJSON.put("isCriUpdated", false);

            String criteriaExp = "Criteria Expression = " + criteriaExpression;

            logger.log(Level.INFO, criteriaExp);
            logger.log(Level.INFO, improperDataInputException.toString());
        }

        return updateDynamicGrpJSON;
    }

    public static JSONObject updateResourceGroupAttributes(Long groupID, Long userId, String groupName, String groupDesc, String passPolicy, String ipAddress, Long parent, boolean noHelpDeskRetrieval, Long accessPolicy, boolean grantShare) {
        JSONObject updateStatusJSON = new JSONObject();
        // Updates name, description, password policy and parent for a group the caller owns, then
        // audits the change, updates the help-desk setting, replicates to MSP clients and
        // optionally explores tree sharing. Any exception produces isGroupUpdated false with a
        // generic errorMes.
        try {
            long level = 0;
            long oldParent = NestedGroupUtils.getParentId(groupID);
            boolean isCriteriaGroup = PersistenceHandler.isCriteriaGroup(new Long(groupID));
            String userName = PersistenceHandler.getUserName(userId);
            // Ownership is checked first. A non-owner is audited as unauthorised access, and the
            // thrown exception ends in the generic error result.
            if (!ResourceGroupUtils.checkOwnershipOfResourceGroup(userId, groupID)) {
                AuthorizationUtil.unauthorizedAccessAudit(userName, ipAddress);
                throw new Exception();
            }
            // A group cannot be its own parent. That case returns isGroupUpdated false without
            // writing anything.
            if (!groupID.equals(parent)) {
                if (parent != 0) {
                    level = NestedGroupUtils.getParentLevel(parent);
                }
                // The old name is read before updateGroup overwrites it, because the MSP
                // replication call below is given both the old and the new name.
                String resGrpOldName = PMPUtils.getGroupName(new Long(groupID));
                PersistenceHandler.updateGroup(groupName, groupDesc, passPolicy, new Long(groupID), parent, level);
                // As on creation, an access policy is attached only to non-criteria groups, and
                // only under a PAM edition that supports the feature.
                if ((!isCriteriaGroup) && (accessPolicy != null) && (FeatureEditionMapper.isPAM()) && (Roles.FeatureRole.get("AccessPolicy").isEditionSupported())) {
                    AccessPolicyUtil.addGrpAccesspolicy(new Long(groupID), accessPolicy);
                }
                // add to audit
                PersistenceHandler.resourceAudit(groupName + I18NUserUtil.getMsg("java.AddGroupByCriteria._Group_Name"), I18NUtil.getMsg("java.AddAccountAction.NA"), userName, ipAddress, AuditConstants.resourceGroupModified);
                boolean isStaticGroup = !isCriteriaGroup;// if group is not dynamic then static
                HelpDeskUtil.updateResGroupHelpDeskDisable(new Long(groupID), noHelpDeskRetrieval, isStaticGroup, false, userName, ipAddress);
                if (MSPUtil.isMSPEnabled && MSPUtil.isMSPOrgInThread()) {
                    MSPReplicator.getInstance().editResourceGroupInClients(new Long(groupID), resGrpOldName, groupName, groupDesc, passPolicy, userId, parent, level, 1L, null, null, null, null, null);
                }

                updateStatusJSON.put("isGroupUpdated", true);

                // Tree sharing is explored only when grantShare is set and the parent actually
                // changed from the value read at the start.
                if (grantShare && (oldParent != parent)) {
                    NestedGroupUtils.exploreTreeSharing(parent, groupID, userId, userName, ipAddress);
                }
            } else {
                updateStatusJSON.put("isGroupUpdated", false);
                updateStatusJSON.put("errorMes", "group itself cant be sub group of its own");
            }
        } catch (Exception exception) {
            updateStatusJSON.put("isGroupUpdated", false);
            updateStatusJSON.put("errorMes", "error in updating group");
        }
        return updateStatusJSON;
    }

    public static void updateCriteriaQueryOfDynamicResourceGroupAfterDataMigration() throws Exception {
        // Recomputes and stores the serialized Criteria (CRITERIAQUERY) for the dynamic groups
        // picked by the selection below. It runs with the organization filter skipped, so groups
        // of every organization are covered.
        OrganizationUtil.doThisWhileSkippingOrganizationFilter(ignored -> {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("Ptrx_CriteriaGroupLogic"));

            selectQuery.addSelectColumn(Column.getColumn("Ptrx_CriteriaGroupLogic", "LOGICID"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_CriteriaGroupLogic", "GROUPID"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_CriteriaGroupLogic", "LOGICVALUE"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_CriteriaGroupLogic", "CRITERIAQUERY"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_CriteriaGroup", "CRITERIAID"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_CriteriaGroup", "GROUPID"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_CriteriaGroup", "TABLENAME"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_CriteriaGroup", "CRITERIA"));
            selectQuery.addSelectColumn(Column.getColumn("Ptrx_CriteriaGroup", "CRITERIAVALUE"));

            Join join = new Join("Ptrx_CriteriaGroupLogic","Ptrx_CriteriaGroup", new String[]{"GROUPID"}, new String[]{"GROUPID"}, 2);

            // Rows are picked when the criterion value matches '*_*' or a '*'-wrapped entry of
            // DYNAMIC_GROUP_MIGRATION_CRITERIA_VALUE_HANDLE, or when the label matches one of the
            // two '*'-wrapped date-column names. The join brings in the logic rows of those
            // groups.
            Criteria criteria = new Criteria(Column.getColumn("Ptrx_CriteriaGroup", "CRITERIAVALUE"), "*_*", 2);

            String[] criteriaValueCases = ResourceGroupConstants.DYNAMIC_GROUP_MIGRATION_CRITERIA_VALUE_HANDLE;
            for (int i = 0; i < criteriaValueCases.length; i++) {

                criteria = criteria.or(new Criteria(Column.getColumn("Ptrx_CriteriaGroup", "CRITERIAVALUE"), "*" + criteriaValueCases[i] + "*", 2));
            }

            criteria = criteria.or(new Criteria(Column.getColumn("Ptrx_CriteriaGroup", "TABLENAME"), "*Ptrx_Account@COLUMN_DATE*", 2));
            criteria = criteria.or(new Criteria(Column.getColumn("Ptrx_CriteriaGroup", "TABLENAME"), "*Ptrx_Resource@COLUMN_DATE*", 2));

            selectQuery.addJoin(join);

            selectQuery.setCriteria(criteria);

            DataObject dataObject = PersistenceHandler.persistence.get(selectQuery);

            if (dataObject.containsTable("Ptrx_CriteriaGroupLogic")) {

                Iterator<Row> LogicTableIterator = dataObject.getRows("Ptrx_CriteriaGroupLogic");

                while (LogicTableIterator.hasNext()) {

                    Row logicRow = LogicTableIterator.next();

                    Long groupId = (Long) logicRow.get("GROUPID");
                    String criteriaExpression = (String) logicRow.get("LOGICVALUE");
                    criteriaExpression = ResourceGroupUtils.makeCriteriaExpOrganized(criteriaExpression);

                    // Groups whose stored expression fails validation are skipped and keep their
                    // current CRITERIAQUERY.
                    if (!ResourceGroupUtils.validateDynamicResourceGroupCriteriaExpression(criteriaExpression)) {

                        continue;
                    }

                    // The operands are rebuilt from getExistingCriteriaData's allCri map, which is
                    // present only for groups not flagged new. isUpdate true puts the criteria on
                    // the real table columns, the same shape the two-argument overload produces
                    // when saving.
                    JSONObject dynamicGroupDetails = getExistingCriteriaData(groupId);

                    JSONObject allCriRowsJson = (JSONObject) dynamicGroupDetails.get("allCri");

                    Criteria criteriaQuery = getDynamicGroupCriteria(criteriaExpression, allCriRowsJson, true, null);

                    JSONObject criteriaJson = QueryUtil.criteriaToJson(criteriaQuery);

                    // Each logic row is changed inside the fetched DataObject, and all of them are
                    // written together in one update after the loop.
                    logicRow.set("CRITERIAQUERY", criteriaJson);

                    dataObject.updateRow(logicRow);

                    String groupName = "updated group : " + PMPUtils.getGroupName(groupId);

                    logger.log(Level.INFO, groupName);
                }

                PersistenceHandler.persistence.update(dataObject);

            }


            return null;
        });


    }
}
