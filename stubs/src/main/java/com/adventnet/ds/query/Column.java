// Stand-in for the maker's persistence framework: a column of a table (or of a derived table), a
// function over columns or an arithmetic operation, as used in select lists, criteria and sorting.
package com.adventnet.ds.query;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;

import java.io.Serializable;
import java.sql.Types;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

public class Column implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    private String tableAlias;
    String columnName;
    private String columnAlias;
    private int type = Types.OTHER;
    private String dataType;
    /** For a function column: its name and arguments (columns or values). */
    String functionName;
    Object[] functionArgs;
    /** For an operation column. */
    Operation operation;
    private ColumnDefinition definition;

    protected Column() {
    }

    public Column(String tableAlias, String columnName) {
        this.tableAlias = tableAlias;
        this.columnName = columnName;
    }

    /** The column at the position (from 1) in the table's definition. */
    public Column(String tableName, int columnIndex) {
        this.tableAlias = tableName;
        TableDefinition td = MetaDataUtil.findTableDefinition(tableName);
        if (td == null || columnIndex < 1 || columnIndex > td.getColumnList().size()) {
            throw new IllegalArgumentException("No column " + columnIndex + " in table " + tableName);
        }
        this.columnName = td.getColumnList().get(columnIndex - 1).getColumnName();
    }

    public Column(String tableAlias, String columnName, String columnAlias) {
        this(tableAlias, columnName);
        this.columnAlias = columnAlias;
    }

    public static Column getColumn(String tableAlias, String columnName) {
        return new Column(tableAlias, columnName);
    }

    public static Column getColumn(String tableAlias, String columnName, String columnAlias) {
        return new Column(tableAlias, columnName, columnAlias);
    }

    /** A function over the given columns or values; DUMMY_COL writes its arguments alone. */
    public static Function createFunction(String functionName, Object... args) {
        Function column = new Function();
        column.functionName = functionName;
        column.functionArgs = args == null ? new Object[0] : args;
        column.columnName = functionName;
        return column;
    }

    public static Column createOperation(Operation.operationType type, Object left, Object right) {
        Column column = new Column();
        column.operation = new Operation(type, left, right);
        column.columnName = type.name();
        return column;
    }

    public Column count() {
        return aggregate("COUNT");
    }

    public Column maximum() {
        return aggregate("MAX");
    }

    public Column minimum() {
        return aggregate("MIN");
    }

    public Column summation() {
        return aggregate("SUM");
    }

    public Column distinct() {
        return aggregate("DISTINCT");
    }

    private Column aggregate(String name) {
        Column column = createFunction(name, this);
        column.tableAlias = tableAlias;
        return column;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public void setTableAlias(String tableAlias) {
        this.tableAlias = tableAlias;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getColumnAlias() {
        return columnAlias;
    }

    public void setColumnAlias(String columnAlias) {
        this.columnAlias = columnAlias;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDataType() {
        if (dataType == null && getDefinition() != null) {
            return getDefinition().getDataType();
        }
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public boolean isFunction() {
        return functionName != null || operation != null;
    }

    /** The definition of this column in the database, or null for functions and unknown tables. */
    public ColumnDefinition getDefinition() {
        if (definition == null && !isFunction() && tableAlias != null && columnName != null) {
            TableDefinition td = MetaDataUtil.findTableDefinition(tableAlias);
            definition = td == null ? null : td.getColumnDefinitionByName(columnName);
        }
        return definition;
    }

    public void setDefinition(ColumnDefinition definition) {
        this.definition = definition;
    }

    public boolean isEncrypted() {
        return getDefinition() != null && getDefinition().isEncrypted();
    }

    /** The name under which a value of this column is read back from a result. */
    public String getLabel() {
        return columnAlias != null ? columnAlias : columnName;
    }

    void writeSQL(SQLBuffer b) throws QueryConstructionException {
        if (operation != null) {
            operation.writeSQL(b);
        } else if (functionName != null) {
            writeFunction(b);
        } else if ("*".equals(columnName)) {
            if (tableAlias != null) {
                b.name(tableAlias).append(".");
            }
            b.append("*");
        } else {
            if (tableAlias != null) {
                b.name(tableAlias).append(".");
            }
            b.name(columnName);
        }
    }

    private void writeFunction(SQLBuffer b) throws QueryConstructionException {
        String name = functionName.toUpperCase(Locale.ROOT);
        Object[] args = functionArgs;
        if (name.equals("DUMMY_COL")) {
            writeArgs(b, args);
            return;
        }
        if (name.equals("DISTINCT")) {
            b.append("DISTINCT ");
            writeArgs(b, args);
            return;
        }
        if (name.equals("REGEXP") && args.length == 2) {
            b.append("(");
            writeArg(b, args[0]);
            b.append(" ~ ");
            writeArg(b, args[1]);
            b.append(")");
            return;
        }
        if (name.equals("ISNULL")) {
            name = "COALESCE";
        } else if (name.equals("NEWID")) {
            name = "gen_random_uuid";
        } else if (name.equals("LEN")) {
            name = "LENGTH";
        }
        b.append(name).append("(");
        if ((name.equals("COUNT") || name.equals("MAX") || name.equals("MIN") || name.equals("SUM"))
                && args.length == 1 && args[0] instanceof Column && "*".equals(((Column) args[0]).columnName)) {
            b.append("*");
        } else {
            writeArgs(b, args);
        }
        b.append(")");
    }

    private static void writeArgs(SQLBuffer b, Object[] args) throws QueryConstructionException {
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                b.append(", ");
            }
            writeArg(b, args[i]);
        }
    }

    private static void writeArg(SQLBuffer b, Object arg) throws QueryConstructionException {
        // Function arguments that are plain values are written as literals: PostgreSQL cannot always
        // infer the type of a parameter inside a function call (COALESCE, CONCAT_WS ...).
        if (arg instanceof Column || arg instanceof Query) {
            b.operand(arg);
        } else if (arg instanceof Number || arg instanceof Boolean) {
            b.append(String.valueOf(arg));
        } else if (arg == null) {
            b.append("NULL");
        } else {
            b.value(arg).append(b.isInline() ? "" : "::text");
        }
    }

    @Override
    public Object clone() {
        try {
            Column c = (Column) super.clone();
            if (functionArgs != null) {
                c.functionArgs = functionArgs.clone();
            }
            return c;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Column) || o.getClass() != getClass()) {
            return false;
        }
        Column c = (Column) o;
        return eq(tableAlias, c.tableAlias) && eq(columnName, c.columnName) && eq(columnAlias, c.columnAlias)
                && eq(functionName, c.functionName) && Arrays.equals(functionArgs, c.functionArgs)
                && Objects.equals(operation, c.operation);
    }

    /** Whether the other column is the same expression as this one, whatever their aliases. */
    boolean sameExpression(Column c) {
        return c != null && c.getClass() == getClass() && eq(tableAlias, c.tableAlias) && eq(columnName, c.columnName)
                && eq(functionName, c.functionName) && Arrays.equals(functionArgs, c.functionArgs)
                && Objects.equals(operation, c.operation);
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tableAlias == null ? null : tableAlias.toLowerCase(Locale.ROOT),
                columnName == null ? null : columnName.toLowerCase(Locale.ROOT));
    }

    /** Table.COLUMN, as the code compares criteria by their text. */
    @Override
    public String toString() {
        if (operation != null) {
            return operation.toString();
        }
        if (functionName != null) {
            StringBuilder sb = new StringBuilder(functionName).append('(');
            for (int i = 0; i < functionArgs.length; i++) {
                sb.append(i > 0 ? ", " : "").append(functionArgs[i]);
            }
            return sb.append(')').toString();
        }
        return tableAlias == null ? columnName : tableAlias + "." + columnName;
    }
}
