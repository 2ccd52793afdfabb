// Stand-in for the maker's persistence framework: one change a DataObject holds for the database
// (1 insert, 2 update, 3 delete) and the row it is about.
package com.adventnet.persistence;

import java.io.Serializable;

public class ActionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int INSERT = 1;
    public static final int UPDATE = 2;
    public static final int DELETE = 3;

    private final int operation;
    private final Row value;

    public ActionInfo(int operation, Row value) {
        this.operation = operation;
        this.value = value;
    }

    public int getOperation() {
        return operation;
    }

    public Row getValue() {
        return value;
    }

    @Override
    public String toString() {
        return (operation == INSERT ? "INSERT " : operation == UPDATE ? "UPDATE " : "DELETE ") + value;
    }
}
