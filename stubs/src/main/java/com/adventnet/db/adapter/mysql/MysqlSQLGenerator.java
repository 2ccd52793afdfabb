// Stand-in for the maker's persistence framework: the SQL generator for MySQL (this build runs on
// PostgreSQL only; it writes the same SQL).
package com.adventnet.db.adapter.mysql;

import com.adventnet.db.adapter.Ansi92SQLGenerator;

public class MysqlSQLGenerator extends Ansi92SQLGenerator {

    public MysqlSQLGenerator() {
        dbType = "mysql";
    }
}
