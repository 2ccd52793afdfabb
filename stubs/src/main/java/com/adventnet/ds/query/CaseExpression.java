// Stand-in for the maker's persistence framework: a CASE expression used as a column
// (CASE WHEN criteria THEN value ... ELSE value END, or CASE column WHEN value THEN value ... END).
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class CaseExpression extends Column {

    private static final long serialVersionUID = 1L;

    private final Column caseColumn;
    private final List<Object[]> whens = new ArrayList<Object[]>();
    private Object elseValue;
    private boolean hasElse;

    public CaseExpression(String columnAlias) {
        super(null, columnAlias, columnAlias);
        this.caseColumn = null;
    }

    public CaseExpression(String tableAlias, String columnName, String columnAlias) {
        super(null, columnAlias, columnAlias);
        this.caseColumn = Column.getColumn(tableAlias, columnName);
    }

    /** When is a Criteria, or a value compared with the case column. */
    public void addWhen(Object when, Object then) {
        whens.add(new Object[] {when, then});
    }

    public void elseVal(Object value) {
        this.elseValue = value;
        this.hasElse = true;
    }

    @Override
    public boolean isFunction() {
        return true;
    }

    @Override
    void writeSQL(SQLBuffer b) throws QueryConstructionException {
        b.append("(CASE");
        if (caseColumn != null) {
            b.append(" ");
            caseColumn.writeSQL(b);
        }
        for (Object[] when : whens) {
            b.append(" WHEN ");
            if (when[0] instanceof Criteria) {
                ((Criteria) when[0]).writeSQL(b);
            } else {
                writeResult(b, when[0]);
            }
            b.append(" THEN ");
            writeResult(b, when[1]);
        }
        if (hasElse) {
            b.append(" ELSE ");
            writeResult(b, elseValue);
        }
        b.append(" END)");
    }

    private static void writeResult(SQLBuffer b, Object value) throws QueryConstructionException {
        if (value instanceof Number || value instanceof Boolean) {
            b.append(value.toString());
        } else if (value == null) {
            b.append("NULL");
        } else if (value instanceof Column || value instanceof Query) {
            b.operand(value);
        } else {
            b.value(value);
            if (!b.isInline()) {
                b.append("::text");
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("CASE");
        for (Object[] when : whens) {
            sb.append(" WHEN ").append(when[0]).append(" THEN ").append(when[1]);
        }
        return sb.append(hasElse ? " ELSE " + elseValue : "").append(" END").toString();
    }
}
