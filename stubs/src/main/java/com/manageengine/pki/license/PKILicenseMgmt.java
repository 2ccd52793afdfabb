// Stand-in for the maker's key and certificate management module: it is not installed here, so no key-manager resource is accessible, its licence check always refuses and its audits only go to the log.
package com.manageengine.pki.license;

/**
 * The module's licence check. No licence for it exists here, so it always refuses.
 */
public class PKILicenseMgmt {
    private static final PKILicenseMgmt INSTANCE = new PKILicenseMgmt();

    public static PKILicenseMgmt getInstance() {
        return INSTANCE;
    }

    public boolean doLC(Long count) {
        return false;
    }
}
