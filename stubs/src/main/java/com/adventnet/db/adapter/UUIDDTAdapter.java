// Stand-in for the maker's persistence framework: the database side of a custom data type stored as text (the base the program's JSON type extends).
package com.adventnet.db.adapter;

import java.sql.Connection;
import java.sql.Types;

public class UUIDDTAdapter {

    /** Whether the database's version can hold the type; text can always be held. */
    public void validateVersion(Connection connection) {
    }

    public int getJavaSQLType() {
        return Types.VARCHAR;
    }
}
