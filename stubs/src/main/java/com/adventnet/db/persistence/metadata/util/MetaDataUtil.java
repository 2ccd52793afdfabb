// Stand-in for the maker's persistence framework: table metadata (columns, types, primary and foreign
// keys) read from the database itself through JDBC DatabaseMetaData, and cached.
package com.adventnet.db.persistence.metadata.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.ForeignKeyDefinition;
import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.PrimaryKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.UniqueValueGeneration;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A table's name in the code maps to its lower-case name in the database (see SQLBuffer); column names
 * come back upper case. A column's comment, when it is one word in capitals (SCHAR, NCHAR, SBLOB ...),
 * gives the framework's data type where the SQL type alone does not tell it.
 */
public class MetaDataUtil {

    private static final Logger LOGGER = Logger.getLogger(MetaDataUtil.class.getName());
    /** How long a table found missing is not looked up again (the schema may be applied meanwhile). */
    private static final long MISSING_TTL_MILLIS = 10000;

    private static final Map<String, TableDefinition> TABLES = new ConcurrentHashMap<String, TableDefinition>();
    private static final Map<String, Long> MISSING = new ConcurrentHashMap<String, Long>();

    private MetaDataUtil() {
    }

    public static TableDefinition getTableDefinitionByName(String tableName) throws MetaDataException {
        TableDefinition td = findTableDefinition(tableName);
        if (td == null) {
            throw new MetaDataException("No table " + tableName + " in the database");
        }
        return td;
    }

    /** The table's definition, or null when the database has no such table (or cannot be reached). */
    public static TableDefinition findTableDefinition(String tableName) {
        if (tableName == null) {
            return null;
        }
        String key = tableName.toLowerCase(Locale.ROOT);
        TableDefinition td = TABLES.get(key);
        if (td != null) {
            return td;
        }
        Long missingSince = MISSING.get(key);
        if (missingSince != null && System.currentTimeMillis() - missingSince < MISSING_TTL_MILLIS) {
            return null;
        }
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            td = read(conn, tableName);
        } catch (SQLException e) {
            LOGGER.log(Level.FINE, "Cannot read the metadata of " + tableName, e);
            td = null;
        }
        if (td == null) {
            MISSING.put(key, System.currentTimeMillis());
        } else {
            TABLES.put(key, td);
            MISSING.remove(key);
        }
        return td;
    }

    /** Forgets the cached metadata (after the schema changes). */
    public static void clearCache() {
        TABLES.clear();
        MISSING.clear();
    }

    public static void clearCache(String tableName) {
        TABLES.remove(tableName.toLowerCase(Locale.ROOT));
        MISSING.remove(tableName.toLowerCase(Locale.ROOT));
    }

    private static TableDefinition read(Connection conn, String tableName) throws SQLException {
        DatabaseMetaData md = conn.getMetaData();
        String schema = conn.getSchema();
        String dbName = tableName.toLowerCase(Locale.ROOT);
        TableDefinition td = new TableDefinition(tableName);
        try (ResultSet rs = md.getColumns(null, schema, dbName, null)) {
            while (rs.next()) {
                ColumnDefinition cd = new ColumnDefinition();
                cd.setTableName(tableName);
                cd.setColumnName(rs.getString("COLUMN_NAME").toUpperCase(Locale.ROOT));
                cd.setSQLType(rs.getInt("DATA_TYPE"));
                cd.setMaxLength(rs.getInt("COLUMN_SIZE"));
                cd.setNullable(rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls);
                String def = rs.getString("COLUMN_DEF");
                cd.setDefaultValue(def);
                String remarks = rs.getString("REMARKS");
                cd.setDataType(remarks != null && remarks.matches("[A-Z_]+") ? remarks : dataType(cd.getSQLType(), rs.getString("TYPE_NAME")));
                boolean generated = "YES".equals(rs.getString("IS_AUTOINCREMENT")) || def != null && def.startsWith("nextval(");
                if (generated) {
                    cd.setUniqueValueGeneration(new UniqueValueGeneration(tableName + "." + cd.getColumnName()));
                }
                td.addColumnDefinition(cd);
            }
        }
        if (td.getColumnList().isEmpty()) {
            return null;
        }
        try (ResultSet rs = md.getPrimaryKeys(null, schema, dbName)) {
            Map<Integer, String> columns = new java.util.TreeMap<Integer, String>();
            String name = null;
            while (rs.next()) {
                columns.put(rs.getInt("KEY_SEQ"), rs.getString("COLUMN_NAME").toUpperCase(Locale.ROOT));
                name = rs.getString("PK_NAME");
            }
            if (!columns.isEmpty()) {
                PrimaryKeyDefinition pk = new PrimaryKeyDefinition();
                pk.setName(name);
                for (String c : columns.values()) {
                    pk.addColumnName(c);
                }
                td.setPrimaryKey(pk);
            }
        }
        try (ResultSet rs = md.getImportedKeys(null, schema, dbName)) {
            for (ForeignKeyDefinition fk : foreignKeys(rs)) {
                fk.setSlaveTableName(tableName);
                td.addForeignKey(fk);
            }
        }
        return td;
    }

    private static List<ForeignKeyDefinition> foreignKeys(ResultSet rs) throws SQLException {
        Map<String, ForeignKeyDefinition> fks = new LinkedHashMap<String, ForeignKeyDefinition>();
        while (rs.next()) {
            String name = rs.getString("FK_NAME") + "/" + rs.getString("FKTABLE_NAME");
            ForeignKeyDefinition fk = fks.get(name);
            if (fk == null) {
                fk = new ForeignKeyDefinition();
                fk.setName(rs.getString("FK_NAME"));
                fk.setMasterTableName(rs.getString("PKTABLE_NAME"));
                fk.setSlaveTableName(rs.getString("FKTABLE_NAME"));
                fks.put(name, fk);
            }
            fk.getFkColumns().add(rs.getString("FKCOLUMN_NAME").toUpperCase(Locale.ROOT));
            fk.getFkRefColumns().add(rs.getString("PKCOLUMN_NAME").toUpperCase(Locale.ROOT));
        }
        return new ArrayList<ForeignKeyDefinition>(fks.values());
    }

    /** The framework's type name for a JDBC type. */
    static String dataType(int sqlType, String typeName) {
        switch (sqlType) {
            case Types.BIGINT:
                return "BIGINT";
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                return "INTEGER";
            case Types.BIT:
            case Types.BOOLEAN:
                return "BOOLEAN";
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return "TIMESTAMP";
            case Types.DATE:
                return "DATE";
            case Types.TIME:
                return "TIME";
            case Types.DECIMAL:
            case Types.NUMERIC:
                return "DECIMAL";
            case Types.DOUBLE:
                return "DOUBLE";
            case Types.REAL:
            case Types.FLOAT:
                return "FLOAT";
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return "BLOB";
            default:
                return "json".equals(typeName) || "jsonb".equals(typeName) ? "JSON" : "CHAR";
        }
    }

    /** The foreign keys of other tables that refer to the given column of this table. */
    public static List<ForeignKeyDefinition> getReferringForeignKeyDefinitions(String tableName, String columnName) throws MetaDataException {
        List<ForeignKeyDefinition> result = new ArrayList<ForeignKeyDefinition>();
        try (Connection conn = RelationalAPI.getInstance().getConnection();
             ResultSet rs = conn.getMetaData().getExportedKeys(null, conn.getSchema(), tableName.toLowerCase(Locale.ROOT))) {
            for (ForeignKeyDefinition fk : foreignKeys(rs)) {
                if (columnName == null || fk.getFkRefColumns().contains(columnName.toUpperCase(Locale.ROOT))) {
                    result.add(fk);
                }
            }
        } catch (SQLException e) {
            throw new MetaDataException("Cannot read the foreign keys referring to " + tableName, e);
        }
        return result;
    }

    public static List<ForeignKeyDefinition> getReferringForeignKeyDefinitions(String tableName) throws MetaDataException {
        return getReferringForeignKeyDefinitions(tableName, null);
    }

    /** The table's name as the database holds it, or null when there is no such table. */
    public static String getDefinedTableName(String tableName) {
        TableDefinition td = findTableDefinition(tableName);
        return td == null ? null : td.getTableName();
    }

    /** The definitions of all tables of the database's current schema. */
    @SuppressWarnings("rawtypes")
    public static List getTableDefinitions() throws MetaDataException {
        List<String> names = new ArrayList<String>();
        try (Connection conn = RelationalAPI.getInstance().getConnection();
             ResultSet rs = conn.getMetaData().getTables(null, conn.getSchema(), "%", new String[] {"TABLE"})) {
            while (rs.next()) {
                names.add(rs.getString("TABLE_NAME"));
            }
        } catch (SQLException e) {
            throw new MetaDataException("Cannot list the tables", e);
        }
        List<TableDefinition> result = new ArrayList<TableDefinition>();
        for (String name : names) {
            TableDefinition td = findTableDefinition(name);
            if (td != null) {
                result.add(td);
            }
        }
        return result;
    }

    /** Template tables (copied per organization) are not kept apart here: there is no handler for any module. */
    public static TemplateMetaHandler getTemplateHandler(String moduleName) {
        return null;
    }
}
