// Stand-in for the maker's key and certificate management module: it is not installed here, so no key-manager resource is accessible, its licence check always refuses and its audits only go to the log.
package com.manageengine.pki.util;

public class PKIClientUtil {
    /** True when the key manager runs as its own product; it does not here. */
    public static boolean isKMP = false;
}
