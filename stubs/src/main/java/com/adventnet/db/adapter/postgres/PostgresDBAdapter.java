// Stand-in for the maker's persistence framework: the adapter for PostgreSQL.
package com.adventnet.db.adapter.postgres;

import com.adventnet.db.adapter.BackupHandler;
import com.adventnet.db.adapter.Jdbc20DBAdapter;

public class PostgresDBAdapter extends Jdbc20DBAdapter {

    public PostgresDBAdapter() {
        super(new PostgresSQLGenerator());
    }

    @Override
    public BackupHandler getBackupHandler() {
        return new PostgresBackupHandler();
    }
}
