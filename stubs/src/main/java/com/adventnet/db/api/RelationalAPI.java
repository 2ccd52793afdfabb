// Stand-in for the maker's persistence framework: JDBC connections to the PostgreSQL database of the
// settings, and running of query objects and SQL on them.
package com.adventnet.db.api;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.db.adapter.Jdbc20DBAdapter;
import com.adventnet.db.adapter.SQLGenerator;
import com.adventnet.db.adapter.postgres.PostgresDBAdapter;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SQLBuffer;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.persistence.PersistenceInitializer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Names in the database: a table or column name of the code (Ptrx_Resource, RESOURCENAME) is the
 * lower-case identifier in PostgreSQL (ptrx_resource, resourcename), i.e. what the unquoted name in
 * the schema folds to; the SQL built from query objects quotes it. A key column whose values the
 * database generates (identity or serial) gets a UniqueValueHolder in a new Row.
 *
 * Connection: security.properties on the class path (db.host, db.port, db.name, db.user, db.password),
 * each overridable by a system property of the same name. Values are bound as untyped parameters
 * (stringtype=unspecified) so that PostgreSQL gives each the type of the column it meets.
 */
public class RelationalAPI {

    private static final Logger LOGGER = Logger.getLogger(RelationalAPI.class.getName());
    private static final int MAX_IDLE = 8;
    private static final RelationalAPI INSTANCE = new RelationalAPI();

    private final LinkedBlockingDeque<Connection> idle = new LinkedBlockingDeque<Connection>();
    private final ThreadLocal<Connection> transactionConnection = new ThreadLocal<Connection>();
    private volatile Properties settings;
    private volatile DBAdapter dbAdapter = adapter();

    private RelationalAPI() {
    }

    public static RelationalAPI getInstance() {
        return INSTANCE;
    }

    /**
     * The adapter and SQL generator the persistence configuration names for the database (DBAdapter,
     * SQLGenerator; for PostgreSQL the program's own), else the stand-in's PostgreSQL adapter.
     */
    private static DBAdapter adapter() {
        try {
            Jdbc20DBAdapter adapter = (Jdbc20DBAdapter) Class.forName(PersistenceInitializer.getConfigurationValue("DBAdapter")).getDeclaredConstructor().newInstance();
            adapter.setSQLGenerator((SQLGenerator) Class.forName(PersistenceInitializer.getConfigurationValue("SQLGenerator")).getDeclaredConstructor().newInstance());
            return adapter;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            LOGGER.log(Level.WARNING, "The configured database adapter cannot be had, the PostgreSQL adapter is used", e);
            return new PostgresDBAdapter();
        }
    }

    public DBAdapter getDBAdapter() {
        return dbAdapter;
    }

    /** The adapter (and with it the SQL generator) the start of the program chooses. */
    public void setDBAdapter(DBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
    }

    private Properties settings() {
        if (settings == null) {
            Properties p = new Properties();
            try (InputStream in = RelationalAPI.class.getClassLoader().getResourceAsStream("security.properties")) {
                if (in != null) {
                    p.load(in);
                }
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "Cannot read security.properties", e);
            }
            for (String key : new String[] {"db.host", "db.port", "db.name", "db.user", "db.password"}) {
                String v = System.getProperty(key);
                if (v != null) {
                    p.setProperty(key, v);
                }
            }
            settings = p;
        }
        return settings;
    }

    public String getURL() {
        Properties p = settings();
        return "jdbc:postgresql://" + p.getProperty("db.host", "localhost") + ":" + p.getProperty("db.port", "5432") + "/"
                + p.getProperty("db.name", "security") + "?stringtype=unspecified";
    }

    public Properties getDBProps() {
        Properties p = new Properties();
        p.putAll(settings());
        p.setProperty("url", getURL());
        p.setProperty("username", settings().getProperty("db.user", ""));
        return p;
    }

    /**
     * A connection of the pool (closing it gives it back); inside a transaction of
     * DataAccess.getTransactionManager(), the transaction's connection (closing it does nothing).
     */
    public Connection getConnection() throws SQLException {
        Connection tx = transactionConnection.get();
        if (tx != null) {
            return wrap(tx, false);
        }
        return wrap(physicalConnection(), true);
    }

    /** A connection of its own (not the transaction's), for the transaction manager. */
    public Connection getPhysicalConnection() throws SQLException {
        return physicalConnection();
    }

    public void bindTransactionConnection(Connection connection) {
        if (connection == null) {
            transactionConnection.remove();
        } else {
            transactionConnection.set(connection);
        }
    }

    public Connection getTransactionConnection() {
        return transactionConnection.get();
    }

    private Connection physicalConnection() throws SQLException {
        Connection c;
        while ((c = idle.pollFirst()) != null) {
            if (c.isValid(2)) {
                return c;
            }
            closeQuietly(c);
        }
        Properties p = settings();
        return DriverManager.getConnection(getURL(), p.getProperty("db.user"), p.getProperty("db.password"));
    }

    /** Gives a connection back to the pool (or closes it when the pool is full or it is broken). */
    public void release(Connection c) {
        try {
            if (c.isClosed()) {
                return;
            }
            if (!c.getAutoCommit()) {
                c.rollback();
                c.setAutoCommit(true);
            }
            if (!idle.offerFirst(c) || idle.size() > MAX_IDLE) {
                idle.remove(c);
                c.close();
            }
        } catch (SQLException e) {
            closeQuietly(c);
        }
    }

    private static void closeQuietly(Connection c) {
        try {
            c.close();
        } catch (SQLException e) {
            LOGGER.log(Level.FINE, "close", e);
        }
    }

    private Connection wrap(final Connection physical, final boolean returnOnClose) {
        InvocationHandler handler = new InvocationHandler() {
            private boolean closed;

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                String name = method.getName();
                if (name.equals("close")) {
                    if (!closed) {
                        closed = true;
                        if (returnOnClose) {
                            release(physical);
                        }
                    }
                    return null;
                }
                if (name.equals("isClosed")) {
                    return closed || physical.isClosed();
                }
                if (closed) {
                    throw new SQLException("Connection is closed");
                }
                if (!returnOnClose && (name.equals("commit") || name.equals("rollback") || name.equals("setAutoCommit"))) {
                    // the transaction's connection is ended by the transaction manager only
                    return null;
                }
                try {
                    return method.invoke(physical, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        };
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[] {Connection.class}, handler);
    }

    // ---- running

    public static PreparedStatement prepare(Connection conn, String sql, List<Object> params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            bind(ps, params);
        } catch (SQLException e) {
            ps.close();
            throw e;
        }
        return ps;
    }

    public static void bind(PreparedStatement ps, List<Object> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            Object v = params.get(i);
            if (v == null) {
                ps.setNull(i + 1, Types.NULL);
            } else if (v instanceof byte[]) {
                ps.setBytes(i + 1, (byte[]) v);
            } else if (v instanceof InputStream) {
                ps.setBinaryStream(i + 1, (InputStream) v);
            } else if (v instanceof java.math.BigDecimal) {
                ps.setString(i + 1, ((java.math.BigDecimal) v).toPlainString());
            } else {
                // untyped: the database gives it the type of what it is compared with or stored in
                ps.setString(i + 1, v.toString());
            }
        }
    }

    /** Runs the query on the connection; the DataSet closes its statement (not the connection). */
    public DataSet executeQuery(Query query, Connection conn) throws QueryConstructionException, SQLException {
        SQLGenerator generator = dbAdapter.getSQLGenerator();
        String sql = generator.getSQLForSelect(query);
        List<Object> params = generator.takeParams();
        LOGGER.log(Level.FINEST, "{0} {1}", new Object[] {sql, params});
        PreparedStatement ps = prepare(conn, sql, params);
        try {
            return new DataSet(ps.executeQuery(), ps, labels(query));
        } catch (SQLException e) {
            ps.close();
            throw new SQLException(e.getMessage() + " [" + sql + "]", e.getSQLState(), e);
        }
    }

    /** The aliases of the query's columns (a union's: its first query's) by their lower-case form. */
    private static Map<String, String> labels(Query query) {
        while (query instanceof UnionQuery) {
            query = ((UnionQuery) query).getLeftQuery();
        }
        Map<String, String> labels = new HashMap<String, String>();
        if (query instanceof SelectQuery) {
            for (Column c : ((SelectQuery) query).getSelectColumns()) {
                if (c.getColumnAlias() != null) {
                    labels.putIfAbsent(c.getColumnAlias().toLowerCase(Locale.ROOT), c.getColumnAlias());
                }
            }
        }
        return labels;
    }

    /** Runs SQL the code gives as it stands. */
    public DataSet executeQuery(String sql, Connection conn) throws SQLException {
        Statement st = conn.createStatement();
        try {
            return new DataSet(st.executeQuery(sql), st);
        } catch (SQLException e) {
            st.close();
            throw e;
        }
    }

    /** The query's SQL with the values written in (for callers that put it into other SQL). */
    public String getSelectSQL(Query query) throws QueryConstructionException {
        return dbAdapter.getSQLGenerator().getSQLForSelectInline(query);
    }

    /** Runs SQL the code gives as it stands (DDL, maintenance statements). */
    public boolean execute(String sql) throws SQLException {
        try (Connection conn = getConnection(); Statement st = conn.createStatement()) {
            return dbAdapter.execute(st, sql);
        }
    }

    /** Runs SQL the code gives as it stands, on the given connection. */
    public boolean execute(Connection conn, String sql) throws SQLException {
        try (Statement st = conn.createStatement()) {
            return dbAdapter.execute(st, sql);
        }
    }

    /** New connections log in with this password; the pooled ones are let go. */
    public void setPassword(String password) {
        settings().setProperty("db.password", password);
        closePool();
    }

    /** Closes the connections the pool holds. */
    public void closePool() {
        Connection c;
        while ((c = idle.pollFirst()) != null) {
            closeQuietly(c);
        }
    }

    public void truncateTable(String tableName) throws SQLException {
        try (Connection conn = getConnection(); Statement st = conn.createStatement()) {
            st.executeUpdate("TRUNCATE TABLE " + SQLBuffer.identifier(tableName) + " CASCADE");
        }
    }

    public void dropTable(String tableName, boolean cascade, Connection conn) throws SQLException {
        String sql = "DROP TABLE IF EXISTS " + SQLBuffer.identifier(tableName) + (cascade ? " CASCADE" : "");
        if (conn != null) {
            try (Statement st = conn.createStatement()) {
                st.executeUpdate(sql);
            }
        } else {
            execute(sql);
        }
        MetaDataUtil.clearCache(tableName);
    }

    public void alterTable(AlterTableQuery query) throws SQLException, QueryConstructionException {
        String sql = dbAdapter.getSQLGenerator().getSQLForAlterTable(query);
        execute(sql);
        MetaDataUtil.clearCache(query.getTableName());
    }

    /** The SQL type of a column definition of the framework's type name. */
    public static String sqlType(ColumnDefinition cd) {
        String t = cd.getDataType() == null ? "CHAR" : cd.getDataType();
        switch (t) {
            case "BIGINT":
                return "BIGINT";
            case "INTEGER":
            case "TINYINT":
                return "INTEGER";
            case "BOOLEAN":
                return "BOOLEAN";
            case "TIMESTAMP":
            case "DATETIME":
                return "TIMESTAMP";
            case "DATE":
                return "DATE";
            case "DECIMAL":
                return "NUMERIC";
            case "DOUBLE":
                return "DOUBLE PRECISION";
            case "FLOAT":
                return "REAL";
            case "BLOB":
            case "SBLOB":
                return "BYTEA";
            default:
                return cd.getMaxLength() > 0 ? "VARCHAR(" + cd.getMaxLength() + ")" : "TEXT";
        }
    }
}
