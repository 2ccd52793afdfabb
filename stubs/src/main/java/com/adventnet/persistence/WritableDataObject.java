// Stand-in for the maker's persistence framework: rows of several tables (as read by a query, or built
// by the code), the joins between them and the changes to write back.
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.persistence.internal.UniqueValueHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

public class WritableDataObject implements DataObject {

    private static final long serialVersionUID = 1L;

    /** Table name or alias (lower case) to its rows. */
    private LinkedHashMap<String, List<Row>> tables = new LinkedHashMap<String, List<Row>>();
    /** Table name or alias as first given, by its lower case. */
    private LinkedHashMap<String, String> tableNames = new LinkedHashMap<String, String>();
    private List<ActionInfo> operations = new ArrayList<ActionInfo>();
    /** The rows each row was read together with (one result record of a query with joins). */
    private IdentityHashMap<Row, List<Row>> joined = new IdentityHashMap<Row, List<Row>>();

    public WritableDataObject() {
    }

    private static String key(String tableName) {
        return tableName.toLowerCase(Locale.ROOT);
    }

    private List<Row> rows(String tableName) {
        List<Row> rows = tables.get(key(tableName));
        return rows == null ? Collections.<Row>emptyList() : rows;
    }

    private List<Row> rowsFor(Row row) {
        String name = row.getTableAlias();
        List<Row> rows = tables.get(key(name));
        if (rows == null) {
            rows = new ArrayList<Row>();
            tables.put(key(name), rows);
            tableNames.put(key(name), name);
        }
        return rows;
    }

    // ---- filled by DataAccess when reading

    /** Adds a row read from the database; the same row read twice (by key or values) is kept once. */
    Row addReadRow(Row row) {
        List<Row> rows = rowsFor(row);
        List<String> pk = row.getPKColumns();
        for (Row existing : rows) {
            if (pk.isEmpty() ? existing.valueMap().equals(row.valueMap()) : samePK(existing, row, pk)) {
                return existing;
            }
        }
        rows.add(row);
        return row;
    }

    void link(Row a, Row b) {
        if (a == b) {
            return;
        }
        addLink(a, b);
        addLink(b, a);
    }

    private void addLink(Row from, Row to) {
        List<Row> list = joined.get(from);
        if (list == null) {
            list = new ArrayList<Row>();
            joined.put(from, list);
        }
        for (Row r : list) {
            if (r == to) {
                return;
            }
        }
        list.add(to);
    }

    /** Forgets the changes held (they will not be written). */
    public void clearOperations() {
        operations.clear();
    }

    List<ActionInfo> pendingOperations() {
        return operations;
    }

    // ---- lookups

    @Override
    public boolean containsTable(String tableName) {
        return !rows(tableName).isEmpty();
    }

    @Override
    public boolean isEmpty() {
        for (List<Row> rows : tables.values()) {
            if (!rows.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** The number of rows of the table, -1 when the data object holds none (as the callers' "== -1" checks read it). */
    @Override
    public int size(String tableName) {
        return rows(tableName).isEmpty() ? -1 : rows(tableName).size();
    }

    @Override
    public List<String> getTableNames() {
        List<String> names = new ArrayList<String>();
        for (Map.Entry<String, List<Row>> e : tables.entrySet()) {
            if (!e.getValue().isEmpty()) {
                names.add(tableNames.get(e.getKey()));
            }
        }
        return names;
    }

    @Override
    public Iterator<Row> getRows(String tableName) {
        return new ArrayList<Row>(rows(tableName)).iterator();
    }

    @Override
    public Iterator<Row> getRows(String tableName, Criteria criteria) {
        return matching(tableName, criteria).iterator();
    }

    private List<Row> matching(String tableName, Criteria criteria) {
        List<Row> result = new ArrayList<Row>();
        for (Row row : rows(tableName)) {
            if (criteria == null || criteria.matches(row)) {
                result.add(row);
            }
        }
        return result;
    }

    @Override
    public Iterator<Row> getRows(String tableName, Row row) {
        return related(tableName, row).iterator();
    }

    private List<Row> related(String tableName, Row row) {
        List<Row> result = new ArrayList<Row>();
        if (row == null) {
            result.addAll(rows(tableName));
            return result;
        }
        if (row.isOfTable(tableName)) {
            for (Row each : rows(tableName)) {
                if (each == row || matchesPattern(each, row)) {
                    result.add(each);
                }
            }
            return result;
        }
        List<Row> links = joined.get(row);
        if (links != null) {
            for (Row each : links) {
                if (each.isOfTable(tableName)) {
                    result.add(each);
                }
            }
            if (!result.isEmpty()) {
                return result;
            }
        }
        for (Row each : rows(tableName)) {
            if (byKeys(each, row)) {
                result.add(each);
            }
        }
        return result;
    }

    /** Whether the row holds every value the pattern row has set. */
    private static boolean matchesPattern(Row row, Row pattern) {
        for (Map.Entry<String, Object> e : pattern.valueMap().entrySet()) {
            Object v = e.getValue();
            if (v == null || v instanceof UniqueValueHolder && ((UniqueValueHolder) v).getValue() == null) {
                continue;
            }
            if (!sameValue(row.get(e.getKey()), v)) {
                return false;
            }
        }
        return true;
    }

    /** Whether the rows of two tables belong together by a foreign key between them (or a shared key column). */
    private static boolean byKeys(Row row, Row other) {
        TableDefinition td = MetaDataUtil.findTableDefinition(row.getTableName());
        TableDefinition otd = MetaDataUtil.findTableDefinition(other.getTableName());
        if (td != null && otd != null) {
            boolean any = false;
            for (ForeignKeyDefinition fk : td.getForeignKeyList()) {
                if (fk.getMasterTableName().equalsIgnoreCase(other.getTableName())) {
                    any = true;
                    if (sameColumns(row, fk.getFkColumns(), other, fk.getFkRefColumns())) {
                        return true;
                    }
                }
            }
            for (ForeignKeyDefinition fk : otd.getForeignKeyList()) {
                if (fk.getMasterTableName().equalsIgnoreCase(row.getTableName())) {
                    any = true;
                    if (sameColumns(other, fk.getFkColumns(), row, fk.getFkRefColumns())) {
                        return true;
                    }
                }
            }
            if (any) {
                return false;
            }
        }
        List<String> shared = new ArrayList<String>();
        for (String c : row.getPKColumns()) {
            if (other.valueMap().containsKey(c)) {
                shared.add(c);
            }
        }
        if (shared.isEmpty()) {
            for (String c : other.getPKColumns()) {
                if (row.valueMap().containsKey(c)) {
                    shared.add(c);
                }
            }
        }
        return !shared.isEmpty() && sameColumns(row, shared, other, shared);
    }

    private static boolean sameColumns(Row a, List<String> aColumns, Row b, List<String> bColumns) {
        for (int i = 0; i < aColumns.size(); i++) {
            Object va = a.get(aColumns.get(i));
            if (va == null || !sameValue(va, b.get(bColumns.get(i)))) {
                return false;
            }
        }
        return true;
    }

    private static boolean sameValue(Object a, Object b) {
        if (a instanceof UniqueValueHolder || b instanceof UniqueValueHolder) {
            return a == b || Objects.equals(value(a), value(b)) && value(a) != null;
        }
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).longValue() == ((Number) b).longValue()
                    && ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a.equals(b) || a.toString().equals(b.toString());
    }

    private static Object value(Object v) {
        return v instanceof UniqueValueHolder ? ((UniqueValueHolder) v).getValue() : v;
    }

    private static boolean samePK(Row a, Row b, List<String> pk) {
        for (String c : pk) {
            if (!sameValue(a.get(c), b.get(c))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Stream<Row> getRowsAsStream(String tableName) {
        return new ArrayList<Row>(rows(tableName)).stream();
    }

    @Override
    public Stream<Row> getRowsAsStream(String tableName, Criteria criteria) {
        return matching(tableName, criteria).stream();
    }

    @Override
    public Row getRow(String tableName) {
        return getFirstRow(tableName);
    }

    @Override
    public Row getRow(String tableName, Criteria criteria) {
        List<Row> rows = matching(tableName, criteria);
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Override
    public Row getRow(String tableName, Row row) {
        List<Row> rows = related(tableName, row);
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Override
    public Row getFirstRow(String tableName) {
        List<Row> rows = rows(tableName);
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Override
    public Row getFirstRow(String tableName, Row row) {
        return getRow(tableName, row);
    }

    @Override
    public Row getLastRow(String tableName) {
        List<Row> rows = rows(tableName);
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    @Override
    public Row findRow(Row row) {
        for (Row each : rows(row.getTableAlias())) {
            if (each == row) {
                return each;
            }
        }
        List<String> pk = row.getPKColumns();
        for (Row each : rows(row.getTableAlias())) {
            if (pk.isEmpty() ? matchesPattern(each, row) : samePK(each, row, pk)) {
                return each;
            }
        }
        return null;
    }

    @Override
    public Object getFirstValue(String tableName, String columnName) throws DataAccessException {
        Row row = getFirstRow(tableName);
        if (row == null) {
            throw new DataAccessException("No row of table " + tableName + " in the data object");
        }
        return row.get(columnName);
    }

    @Override
    public Object getFirstValue(String tableName, int columnIndex) throws DataAccessException {
        Row row = getFirstRow(tableName);
        if (row == null) {
            throw new DataAccessException("No row of table " + tableName + " in the data object");
        }
        return row.get(columnIndex);
    }

    @Override
    public Iterator<Object> get(String tableName, String columnName) {
        List<Object> values = new ArrayList<Object>();
        for (Row row : rows(tableName)) {
            values.add(row.get(columnName));
        }
        return values.iterator();
    }

    @Override
    public Row getRow(String tableName, Criteria criteria, Join join) {
        String other = join.getReferencedTableAlias().equalsIgnoreCase(tableName) ? join.getBaseTableAlias() : join.getReferencedTableAlias();
        for (Row picked : matching(other, criteria)) {
            for (Row row : rows(tableName)) {
                if (join.getCriteria().matches(row, picked)) {
                    return row;
                }
            }
        }
        return null;
    }

    @Override
    public Object getValue(String tableName, int columnIndex, Criteria criteria) {
        Row row = getRow(tableName, criteria);
        return row == null ? null : row.get(columnIndex);
    }

    @Override
    public Object getValue(String tableName, String columnName, Criteria criteria) throws DataAccessException {
        Row row = getRow(tableName, criteria);
        return row == null ? null : row.get(columnName);
    }

    @Override
    public Object getValue(String tableName, String columnName, Row condition) throws DataAccessException {
        Row row = getRow(tableName, condition);
        return row == null ? null : row.get(columnName);
    }

    // ---- changes

    @Override
    public void addRow(Row row) {
        rowsFor(row).add(row);
        operations.add(new ActionInfo(ActionInfo.INSERT, row));
    }

    @Override
    public void updateRow(Row row) throws DataAccessException {
        Row held = findRow(row);
        if (held == null) {
            throw new DataAccessException("The row to update is not in the data object: " + row);
        }
        if (held != row) {
            for (String c : row.getChangedColumns().isEmpty() ? row.getColumns() : new ArrayList<String>(row.getChangedColumns())) {
                held.set(c, row.get(c));
            }
        }
        if (held.isNew()) {
            return;
        }
        for (ActionInfo op : operations) {
            if (op.getValue() == held && op.getOperation() == ActionInfo.UPDATE) {
                return;
            }
        }
        operations.add(new ActionInfo(ActionInfo.UPDATE, held));
    }

    @Override
    public void deleteRow(Row row) throws DataAccessException {
        Row held = findRow(row);
        if (held == null) {
            return;
        }
        remove(held);
    }

    private void remove(Row held) {
        rowsFor(held).remove(held);
        boolean wasNew = false;
        for (Iterator<ActionInfo> it = operations.iterator(); it.hasNext();) {
            ActionInfo op = it.next();
            if (op.getValue() == held) {
                wasNew |= op.getOperation() == ActionInfo.INSERT;
                it.remove();
            }
        }
        if (!wasNew && !held.isNew()) {
            operations.add(new ActionInfo(ActionInfo.DELETE, held));
        }
    }

    @Override
    public void deleteRows(String tableName, Criteria criteria) {
        for (Row row : matching(tableName, criteria)) {
            remove(row);
        }
    }

    @Override
    public void deleteRows(String tableName, Row row) {
        for (Row each : related(tableName, row)) {
            remove(each);
        }
    }

    @Override
    public void set(String tableName, String columnName, Object value) throws DataAccessException {
        for (Row row : rows(tableName)) {
            row.set(columnName, value);
            updateRow(row);
        }
    }

    @Override
    public void sortRows(String tableName, final SortColumn... sortColumns) {
        List<Row> rows = tables.get(key(tableName));
        if (rows == null) {
            return;
        }
        rows.sort(new Comparator<Row>() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public int compare(Row a, Row b) {
                for (SortColumn sc : sortColumns) {
                    Object va = a.get(sc.getColumn().getColumnName());
                    Object vb = b.get(sc.getColumn().getColumnName());
                    int c = va == null ? (vb == null ? 0 : -1) : vb == null ? 1
                            : va instanceof Comparable && va.getClass() == vb.getClass() ? ((Comparable) va).compareTo(vb)
                            : va.toString().compareTo(vb.toString());
                    if (c != 0) {
                        return sc.isAscending() ? c : -c;
                    }
                }
                return 0;
            }
        });
    }

    @Override
    public DataObject getDataObject(List tableNames, Row row) {
        WritableDataObject d = new WritableDataObject();
        d.rowsFor(row).add(row);
        for (Object t : tableNames) {
            if (!row.isOfTable(t.toString())) {
                for (Row each : related(t.toString(), row)) {
                    d.rowsFor(each).add(each);
                    d.link(row, each);
                }
            }
        }
        return d;
    }

    @Override
    public DataObject getDataObject(String tableName, Criteria criteria) {
        WritableDataObject d = new WritableDataObject();
        for (Row row : matching(tableName, criteria)) {
            d.rowsFor(row).add(row);
            List<Row> links = joined.get(row);
            if (links != null) {
                for (Row each : links) {
                    if (d.findRow(each) == null) {
                        d.rowsFor(each).add(each);
                    }
                    d.link(row, each);
                }
            }
        }
        return d;
    }

    @Override
    public void merge(DataObject other) {
        WritableDataObject o = (WritableDataObject) other;
        for (List<Row> rows : o.tables.values()) {
            for (Row row : rows) {
                if (findRow(row) == null) {
                    rowsFor(row).add(row);
                }
            }
        }
        for (ActionInfo op : o.operations) {
            if (!operations.contains(op)) {
                operations.add(op);
            }
        }
        for (Map.Entry<Row, List<Row>> e : o.joined.entrySet()) {
            for (Row to : e.getValue()) {
                addLink(e.getKey(), to);
            }
        }
    }

    @Override
    public void append(DataObject other) {
        merge(other);
    }

    /** The changes that turn this data object into the given one. */
    @Override
    public DataObject diff(DataObject newDataObject) throws DataAccessException {
        WritableDataObject n = (WritableDataObject) newDataObject;
        WritableDataObject d = new WritableDataObject();
        for (List<Row> rows : n.tables.values()) {
            for (Row row : rows) {
                Row old = findRow(row);
                if (old == null) {
                    d.addRow(row);
                } else if (!old.valueMap().equals(row.valueMap())) {
                    d.rowsFor(row).add(row);
                    d.operations.add(new ActionInfo(ActionInfo.UPDATE, row));
                }
            }
        }
        for (List<Row> rows : tables.values()) {
            for (Row row : rows) {
                if (n.findRow(row) == null) {
                    d.operations.add(new ActionInfo(ActionInfo.DELETE, row));
                }
            }
        }
        return d;
    }

    @Override
    public List<ActionInfo> getOperations() {
        return new ArrayList<ActionInfo>(operations);
    }

    @Override
    public Iterator<Row> getAddedRows(String tableName) {
        List<Row> rows = new ArrayList<Row>();
        for (ActionInfo op : operations) {
            Row row = op.getValue();
            if (op.getOperation() == ActionInfo.INSERT && row.isOfTable(tableName)) {
                rows.add(row);
            }
        }
        return rows.iterator();
    }

    /** A copy with copies of the rows (joins and pending changes follow the copies). */
    @Override
    public Object clone() {
        WritableDataObject c = new WritableDataObject();
        IdentityHashMap<Row, Row> copies = new IdentityHashMap<Row, Row>();
        for (Map.Entry<String, List<Row>> e : tables.entrySet()) {
            List<Row> rows = new ArrayList<Row>();
            for (Row row : e.getValue()) {
                Row copy = (Row) row.clone();
                copies.put(row, copy);
                rows.add(copy);
            }
            c.tables.put(e.getKey(), rows);
        }
        c.tableNames.putAll(tableNames);
        for (ActionInfo op : operations) {
            Row copy = copies.get(op.getValue());
            c.operations.add(new ActionInfo(op.getOperation(), copy != null ? copy : op.getValue()));
        }
        for (Map.Entry<Row, List<Row>> e : joined.entrySet()) {
            for (Row to : e.getValue()) {
                if (copies.containsKey(e.getKey()) && copies.containsKey(to)) {
                    c.addLink(copies.get(e.getKey()), copies.get(to));
                }
            }
        }
        return c;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("DataObject{");
        for (Map.Entry<String, List<Row>> e : tables.entrySet()) {
            sb.append(tableNames.get(e.getKey())).append('=').append(e.getValue()).append("; ");
        }
        return sb.append("operations=").append(operations).append('}').toString();
    }
}
