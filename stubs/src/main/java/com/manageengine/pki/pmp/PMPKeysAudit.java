// Stand-in for the maker's key and certificate management module: it is not installed here, so no key-manager resource is accessible, its licence check always refuses and its audits only go to the log.
package com.manageengine.pki.pmp;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PMPKeysAudit {
    private static final Logger LOGGER = Logger.getLogger(PMPKeysAudit.class.getName());
    private static final PMPKeysAudit INSTANCE = new PMPKeysAudit();

    public static PMPKeysAudit getInstance() {
        return INSTANCE;
    }

    public void notifyKeysAudit(String userName, Long time, String operationType, Long operationTypeId, String reason, boolean isGroup, Object extra, Long id) {
        LOGGER.log(Level.INFO, "Key audit {0} ({1}) by {2}: {3}", new Object[] { operationType, operationTypeId, userName, reason });
    }

    public void notifyKeysAuditKMP(String userName, Long time, String operationType, Long operationTypeId, String reason, boolean isGroup, Object extra, Long id) {
        notifyKeysAudit(userName, time, operationType, operationTypeId, reason, isGroup, extra, id);
    }
}
