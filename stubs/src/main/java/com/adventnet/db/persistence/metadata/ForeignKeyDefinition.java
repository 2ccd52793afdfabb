// Stand-in for the maker's persistence framework: a foreign key from a table (slave) to another (master).
package com.adventnet.db.persistence.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ForeignKeyDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String slaveTableName;
    private String masterTableName;
    private final List<String> fkColumns = new ArrayList<String>();
    private final List<String> fkRefColumns = new ArrayList<String>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlaveTableName() {
        return slaveTableName;
    }

    public void setSlaveTableName(String slaveTableName) {
        this.slaveTableName = slaveTableName;
    }

    public String getMasterTableName() {
        return masterTableName;
    }

    public void setMasterTableName(String masterTableName) {
        this.masterTableName = masterTableName;
    }

    /** The columns of the slave table, in the key's order. */
    public List<String> getFkColumns() {
        return fkColumns;
    }

    /** The columns of the master table they refer to, in the same order. */
    public List<String> getFkRefColumns() {
        return fkRefColumns;
    }

    @Override
    public String toString() {
        return name + ": " + slaveTableName + fkColumns + " -> " + masterTableName + fkRefColumns;
    }
}
