// Stand-in for the maker's persistence framework: the SQL generator for SQL Server (this build runs on
// PostgreSQL only; it writes the same SQL).
package com.adventnet.db.adapter.mssql;

import com.adventnet.db.adapter.Ansi92SQLGenerator;

public class MssqlSQLGenerator extends Ansi92SQLGenerator {

    public MssqlSQLGenerator() {
        dbType = "mssql";
    }
}
