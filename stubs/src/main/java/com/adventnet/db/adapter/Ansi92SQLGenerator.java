// Stand-in for the maker's persistence framework: turns query objects into SQL, values bound as
// parameters (the base of the database-specific generators).
package com.adventnet.db.adapter;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SQLBuffer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Ansi92SQLGenerator implements SQLGenerator {

    /** The part of a statement a value is written in. */
    public enum Clause {
        SELECT, WHERE, ORDERBY, GROUPBY, SET
    }

    private static final ThreadLocal<List<Object>> PARAMS = new ThreadLocal<List<Object>>();
    private static final ThreadLocal<Boolean> INLINE = new ThreadLocal<Boolean>();

    protected String dbType = "postgres";

    private SQLBuffer buffer() {
        return new SQLBuffer(Boolean.TRUE.equals(INLINE.get()));
    }

    private String done(SQLBuffer b) {
        PARAMS.set(b.getParams());
        return b.getSQL();
    }

    @Override
    public List<Object> takeParams() {
        List<Object> params = PARAMS.get();
        PARAMS.remove();
        return params == null ? Collections.<Object>emptyList() : params;
    }

    @Override
    public String getSQLForSelect(Query query) throws QueryConstructionException {
        SQLBuffer b = buffer();
        query.writeSQL(b);
        return done(b);
    }

    @Override
    public String getSQLForSelectInline(Query query) throws QueryConstructionException {
        Boolean before = INLINE.get();
        INLINE.set(Boolean.TRUE);
        try {
            return getSQLForSelect(query);
        } finally {
            INLINE.set(before);
            PARAMS.remove();
        }
    }

    @Override
    public String getSQLForUpdate(String tableName, Map newValues, Criteria criteria) throws QueryConstructionException {
        if (newValues.isEmpty()) {
            throw new QueryConstructionException("No column to update in " + tableName);
        }
        SQLBuffer b = buffer();
        b.append("UPDATE ").name(tableName).append(" SET ");
        boolean first = true;
        for (Object o : newValues.entrySet()) {
            Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
            b.append(first ? "" : ", ").name(String.valueOf(e.getKey())).append(" = ");
            b.encrypted(Column.getColumn(tableName, String.valueOf(e.getKey())), e.getValue());
            first = false;
        }
        if (criteria != null) {
            b.append(" WHERE ").criteria(criteria);
        }
        return done(b);
    }

    @Override
    public String getSQLForDelete(String tableName, Criteria criteria) throws QueryConstructionException {
        SQLBuffer b = buffer();
        b.append("DELETE FROM ").name(tableName);
        if (criteria != null) {
            b.append(" WHERE ").criteria(criteria);
        }
        return done(b);
    }

    @Override
    public String getSQLForAlterTable(AlterTableQuery query) throws QueryConstructionException {
        SQLBuffer b = new SQLBuffer(true);
        b.append("ALTER TABLE ").name(query.getTableName());
        List<ColumnDefinition> columns = new ArrayList<ColumnDefinition>(query.getAddedColumns());
        if (columns.isEmpty()) {
            throw new QueryConstructionException("Nothing to alter in " + query.getTableName());
        }
        for (int i = 0; i < columns.size(); i++) {
            ColumnDefinition cd = columns.get(i);
            b.append(i > 0 ? ", " : " ").append("ADD COLUMN IF NOT EXISTS ").name(cd.getColumnName()).append(" ").append(RelationalAPI.sqlType(cd));
            if (cd.getDefaultValue() != null) {
                b.append(" DEFAULT ").value(cd.getDefaultValue());
            }
            if (!cd.isNullable()) {
                b.append(" NOT NULL");
            }
        }
        return b.getSQL();
    }

    /** The SQL of a column's value encrypted (here as it is: the database-specific generators encrypt). */
    public String getDBSpecificEncryptionString(Column column, String value) {
        return value;
    }

    public String getDBSpecificDecryptionString(Column column, String value) {
        return value;
    }

    @Override
    public String getSQLWithHiddenEncryptionKey(String query) {
        return query;
    }

    /** No ranges of user data are kept apart in this database. */
    @Override
    public void fillUserDataRange(Map scopeMap) {
    }
}
