// Stand-in for the maker's persistence framework: starts and stops a MySQL server (this build runs on PostgreSQL, an outside server: nothing to start).
package com.adventnet.db.adapter.mysql;

public class MySqlDBInitializer {

    public boolean isServerStarted(Integer port, String host) {
        return false;
    }
}
