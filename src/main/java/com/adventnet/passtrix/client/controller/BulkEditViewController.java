/*
 * Parses the requested resource ids, filters them one by one through super-admin, ownership and
 * complete-share checks, and writes the remaining ids and their count to the model. For those ids
 * it loads the resources with their system rows in one query and reduces each form field to its
 * shared value through commonValue, adding the resource type from the system table.
 */
package com.adventnet.passtrix.client.controller;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.passtrix.ResourceUtils;
import com.adventnet.passtrix.security.AuthorizationUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The model of the bulk resource edit form: the selected resources (RESOURCEID) the user may edit
 * (a super admin any, others those they own or manage), and for each field the value they all
 * share, which the form shows; a field whose value differs among them is left empty.
 */
public class BulkEditViewController {

    /** The fields of the form: model key to Ptrx_Resource column. */
    private static final Map<String, String> FIELDS = new LinkedHashMap<>();

    static {
        FIELDS.put("description", "RESOURCEDESC"); //No I18N
        FIELDS.put("department", "DEPARTMENT"); //No I18N
        FIELDS.put("location", "LOCATION"); //No I18N
        FIELDS.put("resourceUrl", "RESOURCEURL"); //No I18N
        FIELDS.put("domainName", "DOMAINNAME"); //No I18N
    }

    public static void requiredDataForResourceEdit(HttpServletRequest request, JSONObject modelJSON) throws Exception {
        Long userId = PersistenceHandler.getUserId(request);
        List<Long> selected = new ArrayList<>();
        // Each parameter value may carry several comma-separated ids: "12, 15,x" gives 12 and 15,
        // and the non-numeric "x" is skipped.
        String[] values = AuthorizationUtil.getParameterValues(request, "RESOURCEID"); //No I18N
        if (values != null) {
            for (String value : values) {
                for (String id : value.split(",")) {
                    // A digit run too long for a long makes Long.valueOf throw; repeated ids are
                    // kept, so "12,12" counts twice in resourceCount.
                    if (id.trim().matches("\\d+")) { //No I18N
                        selected.add(Long.valueOf(id.trim()));
                    }
                }
            }
        }
        List<Long> editable = new ArrayList<>();
        boolean isSuperAdmin = ResourceUtils.isSuperAdmin(userId.longValue());
        for (Long resourceId : selected) {
            // The checks run in order and stop at the first that holds: super admin, owner row,
            // then complete access through a user share or a user-group share; each non-admin
            // check queries the database per resource.
            if (isSuperAdmin || isOwner(userId, resourceId)
                    || "complete".equals(PersistenceHandler.getAccessType(userId, resourceId, "resourceUserShare")) //No I18N
                    || "complete".equals(PersistenceHandler.getAccessType(userId, resourceId, "resourceUserGroupShare"))) { //No I18N
                editable.add(resourceId);
            }
        }
        // Ids failing every check are dropped without an error, so resourceCount can be smaller
        // than the number of ids sent.
        modelJSON.put("resourceIds", new JSONArray(editable)); //No I18N
        modelJSON.put("resourceCount", editable.size()); //No I18N
        JSONObject common = new JSONObject();
        // When nothing is editable, commonValues is an empty object and no query runs.
        if (!editable.isEmpty()) {
            SelectQuery query = new SelectQueryImpl(Table.getTable("Ptrx_Resource")); //No I18N
            // Left joins keep resources that have no system-member row in the result.
            query.addJoin(new Join("Ptrx_Resource", "Ptrx_ResourceSystemMembers", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, Join.LEFT_JOIN)); //No I18N
            query.addJoin(new Join("Ptrx_ResourceSystemMembers", "Ptrx_ResourceSystem", new String[] {"OSID"}, new String[] {"OSID"}, Join.LEFT_JOIN)); //No I18N
            query.addSelectColumn(Column.getColumn("Ptrx_Resource", "*")); //No I18N
            query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystemMembers", "*")); //No I18N
            query.addSelectColumn(Column.getColumn("Ptrx_ResourceSystem", "*")); //No I18N
            query.setCriteria(new Criteria(Column.getColumn("Ptrx_Resource", "RESOURCEID"), editable.toArray(new Long[0]), QueryConstants.IN)); //No I18N
            DataObject resources = PersistenceHandler.persistence.get(query);
            for (Map.Entry<String, String> field : FIELDS.entrySet()) {
                // Every form field is read from Ptrx_Resource rows under its FIELDS key, e.g.
                // description from RESOURCEDESC.
                common.put(field.getKey(), commonValue(resources, "Ptrx_Resource", field.getValue())); //No I18N
            }
            common.put("resourceType", commonValue(resources, "Ptrx_ResourceSystem", "OPERATINGSYSTEM")); //No I18N
        }
        modelJSON.put("commonValues", common); //No I18N
    }

    private static boolean isOwner(Long userId, Long resourceId) throws Exception {
        Criteria owned = new Criteria(Column.getColumn("Ptrx_Owner", "RESOURCEID"), resourceId, QueryConstants.EQUAL) //No I18N
                .and(new Criteria(Column.getColumn("Ptrx_Owner", "USERID"), userId, QueryConstants.EQUAL)); //No I18N
        // Ownership means a Ptrx_Owner row holding both the resource and the user exists.
        return PersistenceHandler.getObjects("Ptrx_Owner", owned).containsTable("Ptrx_Owner"); //No I18N
    }

    /** The value all rows of the table hold in the column, or "" when they differ (or there are none). */
    static String commonValue(DataObject rows, String table, String column) throws Exception {
        if (!rows.containsTable(table)) {
            return "";
        }
        String common = null;
        for (Iterator<?> it = rows.getRows(table); it.hasNext();) {
            Object value = ((Row) it.next()).get(column);
            // Null counts as "", so a null and an empty value are treated as equal.
            String text = value == null ? "" : value.toString();
            if (common == null) {
                common = text;
            } else if (!common.equals(text)) {
                return "";
            }
        }
        return common == null ? "" : common;
    }
}
