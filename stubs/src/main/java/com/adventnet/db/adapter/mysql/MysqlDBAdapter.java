// Stand-in for the maker's persistence framework: the adapter for MySQL (this build runs on PostgreSQL).
package com.adventnet.db.adapter.mysql;

import com.adventnet.db.adapter.Jdbc20DBAdapter;

public class MysqlDBAdapter extends Jdbc20DBAdapter {

    public MysqlDBAdapter() {
        super(new MysqlSQLGenerator());
    }
}
