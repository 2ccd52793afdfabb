// Stand-in for the maker's persistence framework: the adapter for SQL Server (this build runs on PostgreSQL).
package com.adventnet.db.adapter.mssql;

import com.adventnet.db.adapter.Jdbc20DBAdapter;

public class MssqlDBAdapter extends Jdbc20DBAdapter {

    public MssqlDBAdapter() {
        super(new MssqlSQLGenerator());
    }
}
