// Stand-in for the maker's persistence framework: helpers on query objects (column types from the
// database's metadata; criteria to and from JSON).
package com.adventnet.ds.query.util;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.Table;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryUtil {

    private QueryUtil() {
    }

    /** Gives the select columns and criteria columns of the query the data type of their table's column. */
    public static void setDataType(Query query) {
        if (!(query instanceof SelectQuery)) {
            return;
        }
        SelectQuery sq = (SelectQuery) query;
        List<Table> tables = sq.getTableList();
        for (Column c : sq.getSelectColumns()) {
            setDataType(c, tables);
        }
        setTypeForCriteria(sq.getCriteria(), tables);
    }

    public static void setTypeForCriteria(Criteria criteria) {
        setTypeForCriteria(criteria, new ArrayList<Table>());
    }

    private static void setTypeForCriteria(Criteria criteria, List<Table> tables) {
        if (criteria == null || criteria.isEmpty()) {
            return;
        }
        if (criteria.getLeftCriteria() != null) {
            setTypeForCriteria(criteria.getLeftCriteria(), tables);
            setTypeForCriteria(criteria.getRightCriteria(), tables);
            return;
        }
        setDataType(criteria.getColumn(), tables);
        if (criteria.getValue() instanceof Column) {
            setDataType((Column) criteria.getValue(), tables);
        }
    }

    private static void setDataType(Column c, List<Table> tables) {
        if (c == null || c.isFunction() || c.getTableAlias() == null || c.getDataType() != null) {
            return;
        }
        String tableName = c.getTableAlias();
        for (Table t : tables) {
            if (t.getTableAlias().equalsIgnoreCase(tableName)) {
                tableName = t.getTableName();
            }
        }
        TableDefinition td = MetaDataUtil.findTableDefinition(tableName);
        ColumnDefinition cd = td == null ? null : td.getColumnDefinitionByName(c.getColumnName());
        if (cd != null) {
            c.setDefinition(cd);
            c.setDataType(cd.getDataType());
            c.setType(cd.getSQLType());
        }
    }

    public static JSONObject criteriaToJson(Criteria criteria) {
        JSONObject json = new JSONObject();
        if (criteria.getLeftCriteria() != null) {
            json.put("left", criteriaToJson(criteria.getLeftCriteria()));
            json.put("operator", criteria.getOperator());
            json.put("right", criteriaToJson(criteria.getRightCriteria()));
        } else if (!criteria.isEmpty()) {
            json.put("table", criteria.getColumn().getTableAlias());
            json.put("column", criteria.getColumn().getColumnName());
            json.put("comparator", criteria.getComparator());
            json.put("caseSensitive", criteria.isCaseSensitive());
            Object v = criteria.getValue();
            if (v instanceof Column) {
                json.put("valueColumn", new JSONObject().put("table", ((Column) v).getTableAlias()).put("column", ((Column) v).getColumnName()));
            } else if (v != null && (v.getClass().isArray() || v instanceof java.util.Collection)) {
                json.put("values", v.getClass().isArray() ? new JSONArray(v) : new JSONArray((java.util.Collection<?>) v));
            } else {
                json.put("value", v == null ? JSONObject.NULL : v);
            }
        }
        json.put("negate", criteria.isNegate());
        return json;
    }

    public static Criteria jsonToCriteria(JSONObject json) {
        Criteria c;
        if (json.has("left")) {
            Criteria left = jsonToCriteria(json.getJSONObject("left"));
            Criteria right = jsonToCriteria(json.getJSONObject("right"));
            c = "OR".equals(json.getString("operator")) ? left.or(right) : left.and(right);
        } else if (json.has("column")) {
            Object v;
            if (json.has("valueColumn")) {
                JSONObject vc = json.getJSONObject("valueColumn");
                v = Column.getColumn(vc.optString("table", null), vc.getString("column"));
            } else if (json.has("values")) {
                v = json.getJSONArray("values").toList().toArray();
            } else {
                v = json.isNull("value") ? null : json.get("value");
            }
            c = new Criteria(Column.getColumn(json.optString("table", null), json.getString("column")), v,
                    json.getInt("comparator"), json.optBoolean("caseSensitive", true));
        } else {
            c = new Criteria();
        }
        return json.optBoolean("negate") ? c.negate() : c;
    }
}
