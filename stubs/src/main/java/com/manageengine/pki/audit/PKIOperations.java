// Stand-in for the maker's key and certificate management module: it is not installed here, so no key-manager resource is accessible, its licence check always refuses and its audits only go to the log.
package com.manageengine.pki.audit;

import java.util.Collections;
import java.util.List;

public class PKIOperations {

    public enum AuditTypes {
        ASSOCIATION, DISSOCIATION
    }

    /** Operation ids whose audits notify nobody. */
    public static List<Long> getSkipAuditNotifyList() {
        return Collections.emptyList();
    }

    /** Operation ids whose audits are notified as a group elsewhere. */
    public static List<Long> auditoperationsGroupNotifyList() {
        return Collections.emptyList();
    }
}
