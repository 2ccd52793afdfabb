// Stand-in for the maker's persistence framework: the adapter for MySQL (this build runs on PostgreSQL).
package com.adventnet.db.adapter.mysql;

import com.adventnet.db.adapter.Jdbc20DBAdapter;

public class MysqlDBAdapter extends Jdbc20DBAdapter {

    private final MySqlDBInitializer dbInitializer = new MySqlDBInitializer();

    public MysqlDBAdapter() {
        super(new MysqlSQLGenerator());
    }

    public MySqlDBInitializer getDBInitializer() {
        return dbInitializer;
    }

    /** There is no MySQL server to start in this build. */
    public void startDB(String url, String user, String password) throws java.sql.SQLException {
        throw new java.sql.SQLException("No MySQL server in this build: " + url);
    }
}
