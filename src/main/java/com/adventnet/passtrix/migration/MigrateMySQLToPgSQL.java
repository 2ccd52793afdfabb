/*
 * Forwards two migration steps unchanged: stopping the old server goes to
 * PMPMigrateDBServer.stopDBServer, and creating SQL functions goes to
 * PGSQLServerFunctions.createSQLFunctions. Neither call adds checks or catches errors.
 */
package com.adventnet.passtrix.migration;

import com.adventnet.passtrix.utils.PGSQLServerFunctions;

import java.io.IOException;

/**
 * The steps of moving the program's database from MySQL to PostgreSQL that PMPMigrationUtil
 * leaves to this class.
 */
public class MigrateMySQLToPgSQL {

    /** Stops the MySQL server through the database stop script, with PMPMigrationUtil's arguments. */
    public static void stopMySQLDBServer(String[] stopBatchFileArgs) throws IOException {
        // Any failure while starting or waiting for the stop script reaches the caller as an
        // IOException.
        PMPMigrateDBServer.stopDBServer(stopBatchFileArgs);
    }

    /** Creates in the PostgreSQL database the functions the program's queries call. */
    public static void createPgsqlServerFunctions() throws Exception {
        PGSQLServerFunctions.createSQLFunctions();
    }
}
