// Stand-in for the maker's persistence framework: the SQL generator for PostgreSQL.
package com.adventnet.db.adapter.postgres;

import com.adventnet.db.adapter.Ansi92SQLGenerator;

public class PostgresSQLGenerator extends Ansi92SQLGenerator {

    public PostgresSQLGenerator() {
        dbType = "postgres";
    }
}
