// Stand-in for the maker's persistence framework: the text and the bound values of one SQL statement
// built from the query objects, for PostgreSQL.
package com.adventnet.ds.query;

import com.adventnet.db.adapter.Ansi92SQLGenerator;
import com.adventnet.db.adapter.SQLGenerator;
import com.adventnet.db.api.RelationalAPI;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Names: the code's mixed-case table, column and alias names (Ptrx_Resource, RESOURCENAME) stand in
 * PostgreSQL as the lower-case name (what an unquoted name in the schema folds to); the SQL built here
 * always writes them quoted ("ptrx_resource"."resourcename") so that reserved words work too.
 * Values are bound as JDBC parameters; only {@link #inline} statements (RelationalAPI.getSelectSQL,
 * whose callers embed the text in other SQL) write them as quoted literals.
 */
public class SQLBuffer {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<Object>();
    private final boolean inline;

    public SQLBuffer(boolean inline) {
        this.inline = inline;
    }

    public static String identifier(String name) {
        return '"' + name.toLowerCase(Locale.ROOT).replace("\"", "\"\"") + '"';
    }

    public static SQLBuffer of(Query query, boolean inline) throws QueryConstructionException {
        SQLBuffer buffer = new SQLBuffer(inline);
        query.writeSQL(buffer);
        return buffer;
    }

    public SQLBuffer append(String text) {
        sql.append(text);
        return this;
    }

    public SQLBuffer name(String name) {
        sql.append(identifier(name));
        return this;
    }

    /**
     * Writes a column alias by the same rule as names (lower case, quoted), so that an outer query, an
     * ORDER BY, a GROUP BY or a union's sort that names it finds it; a DataSet still gives the label as
     * the caller wrote it.
     */
    public SQLBuffer alias(String alias) {
        return name(alias);
    }

    public SQLBuffer value(Object value) {
        value = toJdbc(value);
        if (!inline) {
            sql.append('?');
            params.add(value);
        } else if (value == null) {
            sql.append("NULL");
        } else if (value instanceof Number || value instanceof Boolean) {
            sql.append(value);
        } else {
            sql.append('\'').append(value.toString().replace("'", "''")).append('\'');
        }
        return this;
    }

    /** Writes a column, a function, a sub-query or a value. */
    public SQLBuffer operand(Object operand) throws QueryConstructionException {
        if (operand instanceof Column) {
            ((Column) operand).writeSQL(this);
        } else if (operand instanceof Query) {
            sql.append('(');
            ((Query) operand).writeSQL(this);
            sql.append(')');
        } else {
            value(operand);
        }
        return this;
    }

    /**
     * Writes a column as read: one the database keeps encrypted (SCHAR, SBLOB) through the SQL
     * generator's decryption.
     */
    public SQLBuffer decrypted(Column column) throws QueryConstructionException {
        if (!column.isFunction() && column.isEncrypted() && generator() != null) {
            SQLBuffer plain = new SQLBuffer(inline);
            column.writeSQL(plain);
            return append(generator().getDBSpecificDecryptionString(column, plain.getSQL()));
        }
        column.writeSQL(this);
        return this;
    }

    /** Writes a value as stored in the column: for one kept encrypted, through the SQL generator's encryption. */
    public SQLBuffer encrypted(Column column, Object value) throws QueryConstructionException {
        if (!(value instanceof Column) && !(value instanceof Query) && column.isEncrypted() && generator() != null) {
            SQLBuffer plain = new SQLBuffer(inline);
            plain.value(value);
            params.addAll(plain.getParams());
            return append(generator().getDBSpecificEncryptionString(column, plain.getSQL()));
        }
        return operand(value);
    }

    private static Ansi92SQLGenerator generator() {
        SQLGenerator g = RelationalAPI.getInstance().getDBAdapter().getSQLGenerator();
        return g instanceof Ansi92SQLGenerator ? (Ansi92SQLGenerator) g : null;
    }

    public SQLBuffer criteria(Criteria criteria) throws QueryConstructionException {
        criteria.writeSQL(this);
        return this;
    }

    public boolean isInline() {
        return inline;
    }

    public List<Object> getParams() {
        return params;
    }

    public String getSQL() {
        return sql.toString();
    }

    @Override
    public String toString() {
        return sql.toString();
    }

    static Object toJdbc(Object value) {
        if (value instanceof java.util.Date && !(value instanceof java.sql.Date) && !(value instanceof Timestamp)
                && !(value instanceof java.sql.Time)) {
            return new Timestamp(((java.util.Date) value).getTime());
        }
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        if (value instanceof com.adventnet.persistence.internal.UniqueValueHolder) {
            return ((com.adventnet.persistence.internal.UniqueValueHolder) value).getValue();
        }
        if (value instanceof BigDecimal) {
            return value;
        }
        return value;
    }

    /** The values of an array, a primitive array or a collection as a list; a single value as a list of one. */
    static List<Object> values(Object value) {
        List<Object> list = new ArrayList<Object>();
        if (value == null) {
            return list;
        }
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else if (value.getClass().isArray()) {
            int n = Array.getLength(value);
            for (int i = 0; i < n; i++) {
                list.add(Array.get(value, i));
            }
        } else {
            list.add(value);
        }
        return list;
    }
}
