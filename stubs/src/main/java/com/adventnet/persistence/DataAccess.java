// Stand-in for the maker's persistence framework: reads DataObjects with select queries and writes
// their rows (insert, update, delete) to PostgreSQL, filling in the key values the database generates.
package com.adventnet.persistence;

import com.adventnet.db.adapter.SQLGenerator;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SQLBuffer;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.mfw.message.Messenger;
import com.adventnet.persistence.internal.LocalTransactionManager;
import com.adventnet.persistence.internal.UniqueValueHolder;

import jakarta.transaction.RollbackException;
import jakarta.transaction.Status;
import jakarta.transaction.Synchronization;
import jakarta.transaction.SystemException;
import jakarta.transaction.Transaction;
import jakarta.transaction.TransactionManager;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads select query results into a DataObject and writes a DataObject's pending changes, or
 * update, delete and insert queries, back to the database. Reading expands each '*' column from
 * the table metadata or the derived table's select, splits every record into one Row per table
 * alias, skips an alias whose values are all null, and links the rows of one record to each other.
 * Writing goes through inTransaction, which uses the thread's transaction connection when there is
 * one and otherwise commits or rolls back a connection of its own. update inserts the new rows
 * first, ordered so that a row waiting for another row's generated key comes after that row, and
 * then runs the updates and deletes. Every write then publishes its changes through publish, whose
 * commit list waits for the enclosing transaction's commit.
 */
public class DataAccess {

    private static final Logger LOGGER = Logger.getLogger(DataAccess.class.getName());

    private DataAccess() {
    }

    public static DataObject constructDataObject() {
        return new WritableDataObject();
    }

    public static TransactionManager getTransactionManager() {
        return LocalTransactionManager.getInstance();
    }

    // ---- reading

    /** The rows of the table that meet the criteria (all rows for null). */
    public static DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        query.addSelectColumn(Column.getColumn(tableName, "*"));
        query.setCriteria(criteria);
        return get(query);
    }

    /** The rows of the tables (joined to the first by their foreign keys) that meet the criteria. */
    public static DataObject get(List tableNames, Criteria criteria) throws DataAccessException {
        List<String> names = new ArrayList<String>();
        for (Object t : tableNames) {
            names.add(t.toString());
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable(names.get(0)));
        query.addSelectColumn(Column.getColumn(names.get(0), "*"));
        List<String> present = new ArrayList<String>();
        present.add(names.get(0));
        for (String name : names.subList(1, names.size())) {
            Join join = joinByForeignKey(present, name);
            if (join == null) {
                throw new DataAccessException("No foreign key joins " + name + " to " + present);
            }
            query.addJoin(join);
            query.addSelectColumn(Column.getColumn(name, "*"));
            present.add(name);
        }
        query.setCriteria(criteria);
        return get(query);
    }

    private static Join joinByForeignKey(List<String> present, String table) {
        TableDefinition td = MetaDataUtil.findTableDefinition(table);
        for (String p : present) {
            TableDefinition ptd = MetaDataUtil.findTableDefinition(p);
            if (td != null) {
                for (ForeignKeyDefinition fk : td.getForeignKeyList()) {
                    if (fk.getMasterTableName().equalsIgnoreCase(p)) {
                        return new Join(p, table, fk.getFkRefColumns().toArray(new String[0]), fk.getFkColumns().toArray(new String[0]), Join.LEFT_JOIN);
                    }
                }
            }
            if (ptd != null) {
                for (ForeignKeyDefinition fk : ptd.getForeignKeyList()) {
                    if (fk.getMasterTableName().equalsIgnoreCase(table)) {
                        return new Join(p, table, fk.getFkColumns().toArray(new String[0]), fk.getFkRefColumns().toArray(new String[0]), Join.LEFT_JOIN);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs the query and holds each result record's values as Rows of their tables (a row read in
     * several records is held once), the rows of one record joined to each other.
     */
    public static DataObject get(SelectQuery query) throws DataAccessException {
        List<Table> tables = query.getTableList();
        SelectQuery run = (SelectQuery) query.clone();
        List<Column> columns = new ArrayList<Column>();
        for (Column c : query.getSelectColumns()) {
            if ("*".equals(c.getColumnName()) && !c.isFunction()) {
                for (Table t : c.getTableAlias() == null ? tables : List.of(table(tables, c.getTableAlias()))) {
                    columns.addAll(columnsOf(t));
                }
            } else {
                columns.add(c);
            }
        }
        for (Column c : new ArrayList<Column>(run.getSelectColumns())) {
            run.removeSelectColumn(c);
        }
        run.addSelectColumns(columns);
        WritableDataObject dobj = new WritableDataObject();
        try (Connection conn = RelationalAPI.getInstance().getConnection();
             DataSet ds = RelationalAPI.getInstance().executeQuery(run, conn)) {
            ResultSet rs = ds.getResultSetAdapter().getResultSet();
            String baseAlias = tables.get(0).getTableAlias();
            while (rs.next()) {
                Map<String, Map<String, Object>> byTable = new LinkedHashMap<String, Map<String, Object>>();
                Map<String, Boolean> anyValue = new HashMap<String, Boolean>();
                for (int i = 0; i < columns.size(); i++) {
                    Column c = columns.get(i);
                    String alias = c.getTableAlias() != null && !c.isFunction() ? c.getTableAlias() : baseAlias;
                    String key = alias.toLowerCase(Locale.ROOT);
                    Map<String, Object> values = byTable.get(key);
                    if (values == null) {
                        values = new LinkedHashMap<String, Object>();
                        byTable.put(key, values);
                    }
                    Object v = read(rs, i + 1);
                    values.put(c.isFunction() || c.getTableAlias() == null ? c.getLabel() : c.getColumnName(), v);
                    if (v != null && !c.isFunction()) {
                        anyValue.put(key, Boolean.TRUE);
                    }
                }
                List<Row> record = new ArrayList<Row>();
                for (Map.Entry<String, Map<String, Object>> e : byTable.entrySet()) {
                    if (!anyValue.containsKey(e.getKey())) {
                        continue; // the outer side of a LEFT JOIN that found no row
                    }
                    Table t = table(tables, e.getKey());
                    record.add(dobj.addReadRow(new Row(t.getTableName(), t.getTableAlias(), e.getValue())));
                }
                for (int i = 0; i < record.size(); i++) {
                    for (int j = i + 1; j < record.size(); j++) {
                        dobj.link(record.get(i), record.get(j));
                    }
                }
            }
        } catch (SQLException | QueryConstructionException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
        return dobj;
    }

    private static Table table(List<Table> tables, String alias) {
        for (Table t : tables) {
            if (t.getTableAlias().equalsIgnoreCase(alias)) {
                return t;
            }
        }
        return Table.getTable(alias);
    }

    /** The columns a '*' of the table stands for. */
    private static List<Column> columnsOf(Table t) throws DataAccessException {
        List<Column> columns = new ArrayList<Column>();
        if (t instanceof DerivedTable) {
            Query sub = ((DerivedTable) t).getSubQuery();
            while (sub instanceof com.adventnet.ds.query.UnionQuery) {
                sub = ((com.adventnet.ds.query.UnionQuery) sub).getLeftQuery();
            }
            for (Column c : ((SelectQuery) sub).getSelectColumns()) {
                columns.add(Column.getColumn(t.getTableAlias(), c.getLabel()));
            }
            return columns;
        }
        TableDefinition td = MetaDataUtil.findTableDefinition(t.getTableName());
        if (td == null) {
            throw new DataAccessException("No table " + t.getTableName() + " in the database");
        }
        for (ColumnDefinition cd : td.getColumnList()) {
            columns.add(Column.getColumn(t.getTableAlias(), cd.getColumnName()));
        }
        return columns;
    }

    static Object read(ResultSet rs, int index) throws SQLException {
        Object v = rs.getObject(index);
        if (v != null && v.getClass().getName().startsWith("org.postgresql.util.PGobject")) {
            return rs.getString(index);
        }
        // the program reads binary columns as streams
        if (v instanceof byte[]) {
            return new ByteArrayInputStream((byte[]) v);
        }
        return v;
    }

    // ---- writing DataObjects

    /** Writes the rows added to the data object (and its other changes); generated keys are filled in. */
    public static DataObject add(DataObject dataObject) throws DataAccessException {
        return update(dataObject);
    }

    /** Writes the data object's changes in one transaction: its new rows first, then its updates and deletes in their order. */
    public static DataObject update(DataObject dataObject) throws DataAccessException {
        final WritableDataObject dobj = (WritableDataObject) dataObject;
        inTransaction(new Work() {
            @Override
            public void run(Connection conn) throws SQLException, DataAccessException {
                List<ActionInfo> pending = new ArrayList<ActionInfo>(dobj.pendingOperations());
                List<Row> inserts = new ArrayList<Row>();
                for (ActionInfo op : pending) {
                    if (op.getOperation() == ActionInfo.INSERT) {
                        inserts.add(op.getValue());
                    }
                }
                insertRows(conn, inserts);
                for (ActionInfo op : pending) {
                    Row row = op.getValue();
                    if (op.getOperation() == ActionInfo.UPDATE) {
                        updateRow(conn, row);
                    } else if (op.getOperation() == ActionInfo.DELETE) {
                        deleteRow(conn, row);
                    }
                }
            }
        });
        DataObject done = (DataObject) dobj.clone();
        dobj.clearOperations();
        publish(done);
        return dobj;
    }

    /** The changes of each open transaction of the transaction manager, published when it commits. */
    private static final Map<Transaction, List<OperationInfo>> AT_COMMIT = new ConcurrentHashMap<Transaction, List<OperationInfo>>();

    /**
     * The program's listeners subscribe to data changes: one message a write, and the commit's list
     * (at once for a write in a transaction of its own, at the commit of the enclosing transaction,
     * none when that rolls back).
     */
    private static void publish(DataObject changes) {
        OperationInfo done = new OperationInfo(changes);
        Messenger.publish("DataModelTopic", done);
        final Transaction tx = LocalTransactionManager.getInstance().getTransaction();
        if (tx == null) {
            Messenger.publish("CommitTopic", new ArrayList<OperationInfo>(Collections.singletonList(done)));
            return;
        }
        List<OperationInfo> pending = AT_COMMIT.get(tx);
        if (pending == null) {
            pending = new ArrayList<OperationInfo>();
            AT_COMMIT.put(tx, pending);
            try {
                tx.registerSynchronization(new Synchronization() {
                    @Override
                    public void beforeCompletion() {
                    }

                    @Override
                    public void afterCompletion(int status) {
                        List<OperationInfo> done = AT_COMMIT.remove(tx);
                        if (status == Status.STATUS_COMMITTED) {
                            Messenger.publish("CommitTopic", done);
                        }
                    }
                });
            } catch (RollbackException | SystemException e) {
                AT_COMMIT.remove(tx);
                LOGGER.log(Level.WARNING, "The changes are not published at the commit", e);
                return;
            }
        }
        pending.add(done);
    }

    /** Inserts rows so that a row whose value is another new row's generated key comes after that row. */
    private static void insertRows(Connection conn, List<Row> rows) throws SQLException, DataAccessException {
        List<Row> left = new ArrayList<Row>(rows);
        while (!left.isEmpty()) {
            Row next = null;
            for (Row row : left) {
                if (ready(row)) {
                    next = row;
                    break;
                }
            }
            if (next == null) {
                throw new DataAccessException("Rows wait for generated values no row of this data object gives: " + left);
            }
            insert(conn, next, null);
            left.remove(next);
        }
    }

    /** Whether every placeholder the row holds is filled or is the row's own generated key. */
    private static boolean ready(Row row) {
        for (Map.Entry<String, Object> e : row.valueMap().entrySet()) {
            if (e.getValue() instanceof UniqueValueHolder) {
                UniqueValueHolder uvh = (UniqueValueHolder) e.getValue();
                if (uvh.getValue() == null && !isOwn(row, e.getKey(), uvh)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean isOwn(Row row, String column, UniqueValueHolder uvh) {
        return uvh.getTableName() == null || uvh.getTableName().equalsIgnoreCase(row.getTableName())
                && (uvh.getColumnName() == null || uvh.getColumnName().equalsIgnoreCase(column));
    }

    /** INSERT ... RETURNING *: the row then holds the database's values (generated keys, defaults). */
    private static void insert(Connection conn, Row row, InsertQueryImpl.OnConflictAction onConflict) throws SQLException, DataAccessException {
        TableDefinition td = row.getDefinition();
        SQLBuffer b = new SQLBuffer(false);
        b.append("INSERT INTO ").name(row.getTableName()).append(" (");
        SQLBuffer values = new SQLBuffer(false);
        List<String> inserted = new ArrayList<String>();
        for (Map.Entry<String, Object> e : row.valueMap().entrySet()) {
            Object v = e.getValue();
            if (v instanceof UniqueValueHolder && ((UniqueValueHolder) v).getValue() == null) {
                ColumnDefinition cd = td == null ? null : td.getColumnDefinitionByName(e.getKey());
                if (cd != null && cd.getUniqueValueGeneration() != null) {
                    continue; // the database generates it
                }
                ((UniqueValueHolder) v).setValue(nextValue(conn, row.getTableName(), e.getKey()));
            } else if (v == null && !row.getChangedColumns().contains(e.getKey())) {
                continue; // never set: the column's default applies
            }
            b.append(inserted.isEmpty() ? "" : ", ").name(e.getKey());
            try {
                values.append(inserted.isEmpty() ? "" : ", ").encrypted(Column.getColumn(row.getTableName(), e.getKey()), v);
            } catch (QueryConstructionException ex) {
                throw new DataAccessException(ex.getMessage(), ex);
            }
            inserted.add(e.getKey());
        }
        String sql;
        if (inserted.isEmpty()) {
            sql = "INSERT INTO " + SQLBuffer.identifier(row.getTableName()) + " DEFAULT VALUES";
        } else {
            sql = b.getSQL() + ") VALUES (" + values.getSQL() + ")";
        }
        List<Object> params = new ArrayList<Object>(values.getParams());
        if (onConflict != null) {
            SQLBuffer c = new SQLBuffer(false);
            try {
                writeOnConflict(c, row, inserted, onConflict);
            } catch (QueryConstructionException e) {
                throw new DataAccessException(e.getMessage(), e);
            }
            sql += c.getSQL();
            params.addAll(c.getParams());
        }
        sql += " RETURNING *";
        try (PreparedStatement ps = RelationalAPI.prepare(conn, sql, params); ResultSet rs = ps.executeQuery()) {
            if (rs.next()) {
                ResultSetMetaData md = rs.getMetaData();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    String column = md.getColumnName(i).toUpperCase(Locale.ROOT);
                    Object v = read(rs, i);
                    Object held = row.valueMap().get(column);
                    if (Column.getColumn(row.getTableName(), column).isEncrypted()) {
                        continue; // stored encrypted: the row keeps the value given
                    }
                    if (held instanceof Number && v instanceof Number) {
                        continue; // a number the code gave keeps its type (the code reads it back as it set it)
                    }
                    if (held instanceof UniqueValueHolder) {
                        ((UniqueValueHolder) held).setValue(v);
                    }
                    row.valueMap().put(column, v);
                }
            }
        } catch (SQLException e) {
            throw new SQLException(e.getMessage() + " [" + sql + "]", e.getSQLState(), e);
        }
        for (String column : inserted) {
            ColumnDefinition cd = td == null ? null : td.getColumnDefinitionByName(column);
            if (cd != null && cd.getUniqueValueGeneration() != null) {
                advanceSequence(conn, row.getTableName(), column);
            }
        }
        row.markStored();
    }

    /** After a key value given by the code (a restored row, say), the database's generator goes on past it. */
    private static void advanceSequence(Connection conn, String table, String column) throws SQLException {
        String sql = "SELECT setval(pg_get_serial_sequence(?, ?), (SELECT MAX(" + SQLBuffer.identifier(column) + ") FROM "
                + SQLBuffer.identifier(table) + "))";
        List<Object> params = new ArrayList<Object>();
        params.add(SQLBuffer.identifier(table));
        params.add(column.toLowerCase(Locale.ROOT));
        try (PreparedStatement ps = RelationalAPI.prepare(conn, sql, params); ResultSet rs = ps.executeQuery()) {
            rs.next();
        }
    }

    private static void writeOnConflict(SQLBuffer c, Row row, List<String> inserted, InsertQueryImpl.OnConflictAction onConflict) throws QueryConstructionException {
        String[] target = onConflict.getConflictColumns();
        if (target == null || target.length == 0) {
            target = row.getPKColumns().toArray(new String[0]);
        }
        c.append(" ON CONFLICT (");
        for (int i = 0; i < target.length; i++) {
            c.append(i > 0 ? ", " : "").name(target[i]);
        }
        c.append(")");
        if (onConflict.getCondition() == InsertQueryImpl.Condition.ON_DUPLICATE_COL_IGNORE
                || onConflict.getCondition() == InsertQueryImpl.Condition.ON_DUPLICATE_PK_IGNORE) {
            c.append(" DO NOTHING");
            return;
        }
        c.append(" DO UPDATE SET ");
        if (onConflict.getUpdateColumns().isEmpty()) {
            boolean first = true;
            for (String col : inserted) {
                c.append(first ? "" : ", ").name(col).append(" = EXCLUDED.").name(col);
                first = false;
            }
        } else {
            boolean first = true;
            for (Map.Entry<Column, Object> e : onConflict.getUpdateColumns().entrySet()) {
                c.append(first ? "" : ", ").name(e.getKey().getColumnName()).append(" = ").operand(e.getValue());
                first = false;
            }
        }
    }

    /** A key value for a column the database does not generate: one more than the largest there. */
    private static Object nextValue(Connection conn, String table, String column) throws SQLException {
        String sql = "SELECT COALESCE(MAX(" + SQLBuffer.identifier(column) + "), 0) + 1 FROM " + SQLBuffer.identifier(table);
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            rs.next();
            return rs.getLong(1);
        }
    }

    private static void updateRow(Connection conn, Row row) throws SQLException, DataAccessException {
        if (row.getChangedColumns().isEmpty()) {
            return;
        }
        Map<String, Object> newValues = new LinkedHashMap<String, Object>();
        for (String c : row.getChangedColumns()) {
            newValues.put(c, row.get(c));
        }
        try {
            SQLGenerator g = RelationalAPI.getInstance().getDBAdapter().getSQLGenerator();
            String sql = g.getSQLForUpdate(row.getTableName(), newValues, keyCriteria(row));
            run(conn, sql, g.takeParams());
        } catch (QueryConstructionException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
        row.markStored();
    }

    private static void deleteRow(Connection conn, Row row) throws SQLException, DataAccessException {
        try {
            SQLGenerator g = RelationalAPI.getInstance().getDBAdapter().getSQLGenerator();
            String sql = g.getSQLForDelete(row.getTableName(), keyCriteria(row));
            run(conn, sql, g.takeParams());
        } catch (QueryConstructionException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
    }

    /** The row's primary key as read (all its values as read when the table has no key). */
    private static Criteria keyCriteria(Row row) {
        List<String> columns = row.getPKColumns();
        if (columns.isEmpty()) {
            columns = row.getColumns();
        }
        Criteria c = null;
        for (String col : columns) {
            Object v = row.isNew() ? row.get(col) : row.getOriginalValue(col);
            if (v instanceof UniqueValueHolder) {
                v = ((UniqueValueHolder) v).getValue();
            }
            Criteria each = new Criteria(Column.getColumn(row.getTableName(), col), v, QueryConstants.EQUAL);
            c = c == null ? each : c.and(each);
        }
        return c;
    }

    static int run(Connection conn, String sql, List<Object> params) throws SQLException {
        LOGGER.log(Level.FINEST, "{0} {1}", new Object[] {sql, params});
        try (PreparedStatement ps = RelationalAPI.prepare(conn, sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new SQLException(e.getMessage() + " [" + sql + "]", e.getSQLState(), e);
        }
    }

    // ---- writing with queries

    /** Updates the rows that meet the query's criteria; returns how many. */
    public static int update(UpdateQuery query) throws DataAccessException {
        Criteria criteria = withJoins(query.getTableName(), query.getCriteria(), query.getJoins());
        try {
            SQLGenerator g = RelationalAPI.getInstance().getDBAdapter().getSQLGenerator();
            String sql = g.getSQLForUpdate(query.getTableName(), query.getUpdateColumns(), criteria);
            return changeRows(query.getTableName(), sql, g.takeParams(), ActionInfo.UPDATE);
        } catch (QueryConstructionException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
    }

    /** Deletes the rows that meet the query's criteria; returns how many. */
    public static int delete(DeleteQuery query) throws DataAccessException {
        return delete(query.getTableName(), withJoins(query.getTableName(), query.getCriteria(), query.getJoins()));
    }

    /** Deletes the rows of the criteria's table that meet it; returns how many. */
    public static int delete(Criteria criteria) throws DataAccessException {
        Criteria leaf = criteria;
        while (leaf.getLeftCriteria() != null) {
            leaf = leaf.getLeftCriteria();
        }
        return delete(leaf.getColumn().getTableAlias(), criteria);
    }

    public static int delete(Row row) throws DataAccessException {
        return delete(row.getTableName(), keyCriteria(row));
    }

    /** Deletes the rows of the table that meet the criteria (all of them for null); returns how many. */
    public static int delete(String tableName, Criteria criteria) throws DataAccessException {
        try {
            SQLGenerator g = RelationalAPI.getInstance().getDBAdapter().getSQLGenerator();
            String sql = g.getSQLForDelete(tableName, criteria);
            return changeRows(tableName, sql, g.takeParams(), ActionInfo.DELETE);
        } catch (QueryConstructionException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
    }

    /**
     * Runs an update or delete of the table's rows; when a listener takes changes of the table, the
     * rows it changed (as they are after it) are published as update(DataObject) publishes its own.
     */
    private static int changeRows(final String table, final String sql, final List<Object> params, final int operation) throws DataAccessException {
        if (!Messenger.listensTo(table)) {
            return inTransaction(sql, params);
        }
        final WritableDataObject changes = new WritableDataObject();
        final int[] count = new int[1];
        inTransaction(new Work() {
            @Override
            public void run(Connection conn) throws SQLException, DataAccessException {
                try (PreparedStatement ps = RelationalAPI.prepare(conn, sql + " RETURNING *", params); ResultSet rs = ps.executeQuery()) {
                    ResultSetMetaData md = rs.getMetaData();
                    for (; rs.next(); count[0]++) {
                        Map<String, Object> values = new LinkedHashMap<String, Object>();
                        for (int i = 1; i <= md.getColumnCount(); i++) {
                            values.put(md.getColumnName(i), read(rs, i));
                        }
                        Row row = changes.addReadRow(new Row(table, table, values));
                        if (operation == ActionInfo.DELETE) {
                            changes.deleteRow(row);
                        } else {
                            changes.updateRow(row);
                        }
                    }
                }
            }
        });
        publish(changes);
        return count[0];
    }

    /** With joins, the criteria picks the table's rows by their row id from the joined select. */
    private static Criteria withJoins(String tableName, Criteria criteria, List<Join> joins) {
        if (joins == null || joins.isEmpty()) {
            return criteria;
        }
        SelectQuery select = new SelectQueryImpl(Table.getTable(tableName));
        select.addSelectColumn(Column.getColumn(tableName, "ctid"));
        for (Join j : joins) {
            select.addJoin(j);
        }
        select.setCriteria(criteria);
        return new Criteria(Column.getColumn(tableName, "ctid"), new DerivedColumn("ctid", select), QueryConstants.IN);
    }

    /** Inserts the query's rows (or its select's result); returns how many. */
    public static int add(final InsertQueryImpl query) throws DataAccessException {
        final int[] count = new int[1];
        inTransaction(new Work() {
            @Override
            public void run(Connection conn) throws SQLException, DataAccessException {
                if (query.getSelectQuery() != null) {
                    try {
                        SQLGenerator g = RelationalAPI.getInstance().getDBAdapter().getSQLGenerator();
                        String select = g.getSQLForSelect(query.getSelectQuery());
                        count[0] = DataAccess.run(conn, "INSERT INTO " + SQLBuffer.identifier(query.getTableName()) + " " + select, g.takeParams());
                    } catch (QueryConstructionException e) {
                        throw new DataAccessException(e.getMessage(), e);
                    }
                    return;
                }
                for (Row row : query.getRows()) {
                    insert(conn, row, query.getOnConflictAction());
                    count[0]++;
                }
            }
        });
        return count[0];
    }

    // ---- transactions

    interface Work {
        void run(Connection conn) throws SQLException, DataAccessException;
    }

    private static int inTransaction(final String sql, final List<Object> params) throws DataAccessException {
        final int[] count = new int[1];
        inTransaction(new Work() {
            @Override
            public void run(Connection conn) throws SQLException {
                count[0] = DataAccess.run(conn, sql, params);
            }
        });
        return count[0];
    }

    /** Runs the work in the thread's transaction, or in one of its own that it commits or rolls back. */
    static void inTransaction(Work work) throws DataAccessException {
        RelationalAPI api = RelationalAPI.getInstance();
        Connection tx = api.getTransactionConnection();
        try {
            if (tx != null) {
                work.run(tx);
                return;
            }
            Connection conn = api.getPhysicalConnection();
            try {
                conn.setAutoCommit(false);
                work.run(conn);
                conn.commit();
            } catch (SQLException | DataAccessException | RuntimeException e) {
                conn.rollback();
                throw e;
            } finally {
                api.release(conn);
            }
        } catch (SQLException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
    }

    /** Template tables: an instance is a copy of the template's structure under the instance's name. */
    public static void createTableInstance(String templateName, String instanceId, Object unused) throws DataAccessException {
        String name = com.adventnet.persistence.template.TemplateUtil.getTableName(templateName, instanceId);
        try {
            RelationalAPI.getInstance().execute("CREATE TABLE IF NOT EXISTS " + SQLBuffer.identifier(name) + " (LIKE "
                    + SQLBuffer.identifier(templateName) + " INCLUDING ALL)");
            MetaDataUtil.clearCache(name);
        } catch (SQLException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
    }

    public static void dropTableInstance(String templateName, String instanceId) throws DataAccessException, SQLException {
        RelationalAPI.getInstance().dropTable(com.adventnet.persistence.template.TemplateUtil.getTableName(templateName, instanceId), false, null);
    }
}
