// Stand-in for the maker's cloud entitlement module connector: it only holds the product services the module calls back into.
package com.manageengine.ciem.pmp;

public class PMPCIEMConnector {
    public static PMPCIEMAccessInterface pmpciemaccess;
}
