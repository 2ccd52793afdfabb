// Stand-in for the maker's persistence framework: a condition on columns (column, comparator, value),
// combined with AND / OR and negated; written as SQL with the values bound, or tested on a Row.
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.regex.Pattern;

public class Criteria implements QueryConstants, Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    private Column column;
    private Object value;
    private int comparator;
    private boolean caseSensitive = true;

    private Criteria left;
    private Criteria right;
    private String operator;
    private boolean negated;

    /** An empty criteria: every row meets it, and AND / OR with it give the other criteria. */
    public Criteria() {
    }

    public Criteria(Column column, Object value, int comparator) {
        this(column, value, comparator, true);
    }

    public Criteria(Column column, Object value, int comparator, boolean caseSensitive) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
        this.caseSensitive = caseSensitive;
    }

    private Criteria(Criteria left, String operator, Criteria right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Criteria and(Criteria other) {
        return other == null || other.isEmpty() ? this : isEmpty() ? other : new Criteria(this, "AND", other);
    }

    public Criteria or(Criteria other) {
        return other == null || other.isEmpty() ? this : isEmpty() ? other : new Criteria(this, "OR", other);
    }

    public boolean isEmpty() {
        return column == null && left == null;
    }

    public Criteria and(Column column, Object value, int comparator) {
        return and(new Criteria(column, value, comparator));
    }

    public Criteria or(Column column, Object value, int comparator) {
        return or(new Criteria(column, value, comparator));
    }

    public Criteria negate() {
        Criteria c = (Criteria) clone();
        c.negated = !negated;
        return c;
    }

    public Criteria getLeftCriteria() {
        return left;
    }

    public Criteria getRightCriteria() {
        return right;
    }

    public String getOperator() {
        return operator;
    }

    public Column getColumn() {
        return column;
    }

    public void setColumn(Column column) {
        this.column = column;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public int getComparator() {
        return comparator;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public boolean isNegate() {
        return negated;
    }

    // ---- SQL

    void writeSQL(SQLBuffer b) throws QueryConstructionException {
        if (negated) {
            b.append("NOT ");
        }
        b.append("(");
        if (isEmpty()) {
            b.append("1 = 1");
        } else if (left != null) {
            left.writeSQL(b);
            b.append(" ").append(operator).append(" ");
            right.writeSQL(b);
        } else {
            writeLeaf(b);
        }
        b.append(")");
    }

    private void writeLeaf(SQLBuffer b) throws QueryConstructionException {
        Object v = value;
        if (v instanceof Column || v instanceof Query) {
            writeColumnCompare(b, v);
            return;
        }
        switch (comparator) {
            case QueryConstants.EQUAL:
            case QueryConstants.NOT_EQUAL:
                if (v == null) {
                    writeColumn(b, false).append(comparator == QueryConstants.EQUAL ? " IS NULL" : " IS NOT NULL");
                } else if (v.getClass().isArray() || v instanceof java.util.Collection) {
                    writeIn(b, comparator == QueryConstants.NOT_EQUAL);
                } else {
                    writeColumn(b, !caseSensitive).append(comparator == QueryConstants.EQUAL ? " = " : " <> ");
                    writeValue(b, v, !caseSensitive);
                }
                return;
            case QueryConstants.IN:
            case QueryConstants.NOT_IN:
                writeIn(b, comparator == QueryConstants.NOT_IN);
                return;
            case QueryConstants.GREATER_EQUAL:
            case QueryConstants.GREATER_THAN:
            case QueryConstants.LESS_EQUAL:
            case QueryConstants.LESS_THAN:
                writeColumn(b, false).append(" ").append(sign(comparator)).append(" ");
                b.value(v);
                return;
            case QueryConstants.BETWEEN:
            case QueryConstants.NOT_BETWEEN:
                List<Object> range = SQLBuffer.values(v);
                if (range.size() != 2) {
                    throw new QueryConstructionException("BETWEEN needs two values, got " + range.size() + " for " + column);
                }
                writeColumn(b, false).append(comparator == QueryConstants.BETWEEN ? " BETWEEN " : " NOT BETWEEN ");
                b.value(range.get(0)).append(" AND ").value(range.get(1));
                return;
            default:
                if (v == null) {
                    writeColumn(b, false).append(isNegativeMatch() ? " IS NOT NULL" : " IS NULL");
                    return;
                }
                writeColumn(b, false).append("::text");
                b.append(isNegativeMatch() ? " NOT" : "");
                b.append(caseSensitive && comparator != QueryConstants.CONTAINS_IGNORE_CASE ? " LIKE " : " ILIKE ");
                b.value(likePattern(v.toString()));
        }
    }

    private boolean isNegativeMatch() {
        return comparator == QueryConstants.NOT_LIKE || comparator == QueryConstants.NOT_CONTAINS;
    }

    /** The LIKE pattern of the value: '*' is the wildcard of LIKE; STARTS_WITH, CONTAINS ... add their own. */
    String likePattern(String v) {
        if (comparator == QueryConstants.LIKE || comparator == QueryConstants.NOT_LIKE) {
            return escapeLike(v).replace("*", "%");
        }
        String escaped = escapeLike(v);
        switch (comparator) {
            case QueryConstants.STARTS_WITH:
                return escaped + "%";
            case QueryConstants.ENDS_WITH:
                return "%" + escaped;
            default:
                return "%" + escaped + "%";
        }
    }

    private static String escapeLike(String v) {
        return v.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    private static String sign(int comparator) {
        switch (comparator) {
            case QueryConstants.GREATER_EQUAL:
                return ">=";
            case QueryConstants.GREATER_THAN:
                return ">";
            case QueryConstants.LESS_EQUAL:
                return "<=";
            case QueryConstants.LESS_THAN:
                return "<";
            case QueryConstants.NOT_EQUAL:
                return "<>";
            default:
                return "=";
        }
    }

    private SQLBuffer writeColumn(SQLBuffer b, boolean upper) throws QueryConstructionException {
        if (upper) {
            b.append("UPPER(");
            b.decrypted(column);
            return b.append("::text)");
        }
        return b.decrypted(column);
    }

    private void writeValue(SQLBuffer b, Object v, boolean upper) {
        if (upper) {
            b.append("UPPER(").value(v).append(b.isInline() ? ")" : "::text)");
        } else {
            b.value(v);
        }
    }

    private void writeIn(SQLBuffer b, boolean not) throws QueryConstructionException {
        Object v = value;
        if (v instanceof Query) {
            writeColumn(b, false).append(not ? " NOT IN " : " IN ");
            b.operand(v);
            return;
        }
        List<Object> values = SQLBuffer.values(v);
        if (values.isEmpty()) {
            b.append(not ? "1 = 1" : "1 = 0");
            return;
        }
        writeColumn(b, !caseSensitive).append(not ? " NOT IN (" : " IN (");
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                b.append(", ");
            }
            writeValue(b, values.get(i), !caseSensitive);
        }
        b.append(")");
    }

    private void writeColumnCompare(SQLBuffer b, Object other) throws QueryConstructionException {
        boolean upper = !caseSensitive && (comparator == QueryConstants.EQUAL || comparator == QueryConstants.NOT_EQUAL);
        writeColumn(b, upper);
        switch (comparator) {
            case QueryConstants.IN:
                b.append(" IN ");
                break;
            case QueryConstants.NOT_IN:
                b.append(" NOT IN ");
                break;
            default:
                b.append(" ").append(sign(comparator)).append(" ");
        }
        if (other instanceof DerivedColumn || other instanceof Query) {
            Object q = other instanceof DerivedColumn ? ((DerivedColumn) other).getSubQuery() : other;
            b.operand(q);
        } else if (upper) {
            b.append("UPPER(");
            ((Column) other).writeSQL(b);
            b.append("::text)");
        } else {
            ((Column) other).writeSQL(b);
        }
    }

    // ---- test on a row

    /** Whether the row's values meet this criteria (columns are looked up by name, the table being the row's). */
    public boolean matches(Row row) {
        return matches(new Row[] {row});
    }

    /** Whether the rows (of different tables) meet this criteria; a condition on a table none of them is of is met. */
    public boolean matches(Row... rows) {
        boolean result;
        if (isEmpty()) {
            result = true;
        } else if (left != null) {
            result = "AND".equals(operator) ? left.matches(rows) && right.matches(rows) : left.matches(rows) || right.matches(rows);
        } else {
            result = matchLeaf(rows);
        }
        return negated != result;
    }

    private static Row rowOf(Row[] rows, Column c) {
        for (Row row : rows) {
            if (c.getTableAlias() == null || row.isOfTable(c.getTableAlias())) {
                return row;
            }
        }
        return null;
    }

    private boolean matchLeaf(Row[] rows) {
        Row row = rowOf(rows, column);
        if (row == null) {
            return true;
        }
        Object actual = row.get(column.getColumnName());
        Object v = value;
        if (value instanceof Column && !(value instanceof DerivedColumn)) {
            Row other = rowOf(rows, (Column) value);
            if (other == null) {
                return true;
            }
            v = other.get(((Column) value).getColumnName());
        }
        switch (comparator) {
            case QueryConstants.EQUAL:
            case QueryConstants.NOT_EQUAL:
                boolean eq;
                if (v != null && (v.getClass().isArray() || v instanceof java.util.Collection)) {
                    eq = in(actual, v);
                } else {
                    eq = equal(actual, v);
                }
                return comparator == QueryConstants.EQUAL ? eq : !eq;
            case QueryConstants.IN:
                return in(actual, v);
            case QueryConstants.NOT_IN:
                return !in(actual, v);
            case QueryConstants.GREATER_EQUAL:
                return actual != null && compare(actual, v) >= 0;
            case QueryConstants.GREATER_THAN:
                return actual != null && compare(actual, v) > 0;
            case QueryConstants.LESS_EQUAL:
                return actual != null && compare(actual, v) <= 0;
            case QueryConstants.LESS_THAN:
                return actual != null && compare(actual, v) < 0;
            case QueryConstants.BETWEEN:
            case QueryConstants.NOT_BETWEEN:
                List<Object> range = SQLBuffer.values(v);
                boolean between = actual != null && compare(actual, range.get(0)) >= 0 && compare(actual, range.get(1)) <= 0;
                return comparator == QueryConstants.BETWEEN ? between : !between;
            default:
                if (actual == null || v == null) {
                    return isNegativeMatch() ? actual != v : actual == v;
                }
                boolean ci = !caseSensitive || comparator == QueryConstants.CONTAINS_IGNORE_CASE;
                boolean m = likeMatches(likePattern(v.toString()), actual.toString(), ci);
                return isNegativeMatch() ? !m : m;
        }
    }

    /** LIKE with '\' as escape: '%' any run, '_' one character. */
    private static boolean likeMatches(String pattern, String text, boolean ignoreCase) {
        StringBuilder regex = new StringBuilder("(?s)");
        if (ignoreCase) {
            regex.append("(?iu)");
        }
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\\' && i + 1 < pattern.length()) {
                regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
            } else if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.matches(regex.toString(), text);
    }

    private boolean in(Object actual, Object v) {
        for (Object each : SQLBuffer.values(v)) {
            if (equal(actual, each)) {
                return true;
            }
        }
        return false;
    }

    private boolean equal(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (!caseSensitive) {
            return a.toString().equalsIgnoreCase(b.toString());
        }
        return compare(a, b) == 0;
    }

    /** Compares numbers by value, dates by time, and everything else by text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (b == null) {
            return 1;
        }
        a = SQLBuffer.toJdbc(a);
        b = SQLBuffer.toJdbc(b);
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null) {
            return na.compareTo(nb);
        }
        if (a instanceof java.util.Date && b instanceof java.util.Date) {
            return Long.compare(((java.util.Date) a).getTime(), ((java.util.Date) b).getTime());
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.valueOf(a.toString()).compareTo(Boolean.valueOf(b.toString()));
        }
        if (a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static BigDecimal number(Object o) {
        if (o instanceof Number) {
            return new BigDecimal(o.toString());
        }
        if (o instanceof String) {
            try {
                return new BigDecimal(((String) o).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Criteria)) {
            return false;
        }
        return toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /** The condition as text with the values quoted, e.g. (AaaUser.DESCRIPTION != 'X'). */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (isEmpty()) {
            return "()";
        }
        if (negated) {
            sb.append("NOT ");
        }
        if (left != null) {
            return sb.append("(").append(left).append(" ").append(operator).append(" ").append(right).append(")").toString();
        }
        sb.append("(").append(column).append(" ").append(text(comparator)).append(" ");
        if (value instanceof Column || value instanceof Query) {
            sb.append(value);
        } else if (value != null && (value.getClass().isArray() || value instanceof java.util.Collection)) {
            sb.append("(");
            List<Object> values = SQLBuffer.values(value);
            for (int i = 0; i < values.size(); i++) {
                sb.append(i > 0 ? "," : "").append(quote(values.get(i)));
            }
            sb.append(")");
        } else {
            sb.append(quote(value));
        }
        return sb.append(")").toString();
    }

    private static String quote(Object v) {
        if (v == null) {
            return "NULL";
        }
        if (v instanceof Number || v instanceof Boolean) {
            return v.toString();
        }
        return "'" + v + "'";
    }

    private static String text(int comparator) {
        switch (comparator) {
            case QueryConstants.EQUAL:
                return "=";
            case QueryConstants.NOT_EQUAL:
                return "!=";
            case QueryConstants.LIKE:
                return "LIKE";
            case QueryConstants.NOT_LIKE:
                return "NOT LIKE";
            case QueryConstants.IN:
                return "IN";
            case QueryConstants.NOT_IN:
                return "NOT IN";
            case QueryConstants.BETWEEN:
                return "BETWEEN";
            case QueryConstants.NOT_BETWEEN:
                return "NOT BETWEEN";
            case QueryConstants.STARTS_WITH:
                return "STARTS WITH";
            case QueryConstants.ENDS_WITH:
                return "ENDS WITH";
            case QueryConstants.CONTAINS:
            case QueryConstants.CONTAINS_IGNORE_CASE:
                return "CONTAINS";
            case QueryConstants.NOT_CONTAINS:
                return "NOT CONTAINS";
            default:
                return sign(comparator);
        }
    }
}
