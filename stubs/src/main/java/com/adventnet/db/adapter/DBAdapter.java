// Stand-in for the maker's persistence framework: what is particular to the database in use.
package com.adventnet.db.adapter;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public interface DBAdapter {

    SQLGenerator getSQLGenerator();

    /** Whether the database server is one the product starts itself (not here: it is an outside server). */
    boolean isBundledDB();

    String getDBName(Connection connection) throws SQLException;

    Properties getDBProps();

    BackupHandler getBackupHandler();

    boolean execute(Statement statement, String sql) throws SQLException;

    boolean executeAndcheck(Statement statement, String sql) throws SQLException;
}
