// Stand-in for the maker's persistence framework: an arithmetic operation between two columns or values.
package com.adventnet.ds.query;

import java.io.Serializable;
import java.util.Objects;

public class Operation implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum operationType {
        ADD("+"), SUBTRACT("-"), MULTIPLY("*"), DIVIDE("/"), MODULO("%");

        final String sign;

        operationType(String sign) {
            this.sign = sign;
        }
    }

    private final operationType type;
    private final Object left;
    private final Object right;

    public Operation(operationType type, Object left, Object right) {
        this.type = type;
        this.left = left;
        this.right = right;
    }

    public operationType getOperationType() {
        return type;
    }

    void writeSQL(SQLBuffer b) throws QueryConstructionException {
        // ADD between text values (names joined with a space) is string concatenation in PostgreSQL.
        boolean text = type == operationType.ADD && (isText(left) || isText(right));
        b.append("(");
        writeOperand(b, left, text);
        b.append(text ? " || " : " " + type.sign + " ");
        writeOperand(b, right, text);
        b.append(")");
    }

    private static boolean isText(Object operand) {
        if (operand instanceof Column) {
            int t = ((Column) operand).getType();
            return t == java.sql.Types.CHAR || t == java.sql.Types.VARCHAR || t == java.sql.Types.NCHAR
                    || t == java.sql.Types.NVARCHAR || t == java.sql.Types.LONGVARCHAR;
        }
        return operand instanceof String;
    }

    private static void writeOperand(SQLBuffer b, Object operand, boolean text) throws QueryConstructionException {
        if (operand instanceof Number) {
            b.append(operand.toString());
        } else if (operand instanceof Column || operand instanceof Query) {
            b.operand(operand);
            if (text) {
                b.append("::text");
            }
        } else {
            b.value(operand);
            if (!b.isInline() && operand instanceof String) {
                b.append("::text");
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Operation)) {
            return false;
        }
        Operation op = (Operation) o;
        return type == op.type && Objects.equals(left, op.left) && Objects.equals(right, op.right);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, left, right);
    }

    @Override
    public String toString() {
        return "(" + left + " " + type.sign + " " + right + ")";
    }
}
