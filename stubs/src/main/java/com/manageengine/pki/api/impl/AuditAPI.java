// Stand-in for the maker's key and certificate management module: it is not installed here, so no key-manager resource is accessible, its licence check always refuses and its audits only go to the log.
package com.manageengine.pki.api.impl;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AuditAPI {
    private static final Logger LOGGER = Logger.getLogger(AuditAPI.class.getName());
    private static final AuditAPI INSTANCE = new AuditAPI();

    public static AuditAPI getInstance() {
        return INSTANCE;
    }

    public void populatePKIAudit(Map auditMap) {
        LOGGER.log(Level.INFO, "Key audit: {0} by {1}: {2}", new Object[] { auditMap.get("operation"), auditMap.get("userName"), auditMap.get("reason") });
    }
}
