// Stand-in for the maker's key and certificate management module: it is not installed here, so no key-manager resource is accessible, its licence check always refuses and its audits only go to the log.
package com.manageengine.pki.security;

public class PKIAuthorizationEntityUtil {

    public enum EntityName {
        KMP_RESOURCE("KMP_RESOURCE"),
        KMP_RESOURCE_ID("KMP_RESOURCE_ID"),
        KMP_RESOURCE_USER("KMP_RESOURCE_USER"),
        KMP_RESOURCE_USER_ID("KMP_RESOURCE_USER_ID");

        public final String name;

        EntityName(String name) {
            this.name = name;
        }
    }
}
