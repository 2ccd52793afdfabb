/*
 * Marks a recorded session as multi-monitor by writing a row to the session extra-info table,
 * whose name is supplied by MSPUtil.
 */
package com.adventnet.passtrix.client.util;

import com.adventnet.passtrix.MSPUtil;
import com.adventnet.passtrix.PersistenceHandler;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MultiMonitorUtil {
    
    private static Logger logger = Logger.getLogger(MultiMonitorUtil.class.getName());

    /**
     * A new row with AUDITID and ISMULTIMONITOR true is added and persisted. No existing row for
     * the audit id is updated, and errors are only logged.
     */
    public static void setAsMultiMonitor(Long auditId) {
        try {
            String tableName = MSPUtil.getRecordedSessionExtraInfoTableName();
            DataObject extraInfoObject = PersistenceHandler.getObjects(tableName, null);
            Row extraInfoRow = new Row(tableName);
            extraInfoRow.set("AUDITID", auditId);
            extraInfoRow.set("ISMULTIMONITOR", true);
            extraInfoObject.addRow(extraInfoRow);
            PersistenceHandler.update(extraInfoObject);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

}
