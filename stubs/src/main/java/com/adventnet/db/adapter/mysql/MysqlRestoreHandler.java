// Stand-in for the maker's persistence framework: restores a MySQL backup (this build runs on PostgreSQL: a restore of that kind always fails).
package com.adventnet.db.adapter.mysql;

import com.adventnet.db.adapter.BackupRestoreException;
import com.adventnet.db.adapter.RestoreDBParams;
import com.adventnet.db.adapter.RestoreResult;

import java.util.Properties;

public class MysqlRestoreHandler {

    private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(MysqlRestoreHandler.class.getName());

    private Properties props = new Properties();

    public void initialize(Properties props) {
        this.props = props;
    }

    protected Properties getProperties() {
        return props;
    }

    /** The version handler the settings name; MySQL versions are not told apart here. */
    protected void initVersionHandler(String versionHandlerClass) {
    }

    public RestoreResult restoreDB(RestoreDBParams params) throws BackupRestoreException {
        RestoreResult result = restoreDBBackup(params);
        postRestoreDB(params);
        return result;
    }

    protected RestoreResult restoreDBBackup(RestoreDBParams params) throws BackupRestoreException {
        throw new BackupRestoreException("MySQL backups cannot be restored into this PostgreSQL build");
    }

    protected com.adventnet.db.adapter.RestoreStatus getRestoreStatus(RestoreDBParams params) {
        return new com.adventnet.db.adapter.RestoreStatus(params.getSourceFile());
    }

    protected void postRestoreDB(RestoreDBParams params) {
    }

    /** Tells of the restore's progress (in the log). */
    protected void sendRestoreNotification(com.adventnet.db.adapter.RestoreStatus status) {
        LOGGER.info(String.valueOf(status));
    }
}
