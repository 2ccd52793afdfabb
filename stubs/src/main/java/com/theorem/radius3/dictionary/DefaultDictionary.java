// Stand-in for a RADIUS client library: sends real RADIUS Access-Requests (RFC 2865: PAP, CHAP; RFC 2548: MS-CHAP v1 and v2) over UDP to the configured server and reads its answer.
package com.theorem.radius3.dictionary;

import java.util.HashMap;
import java.util.Map;

/**
 * Names of the standard attributes, for logging.
 */
public class DefaultDictionary {
    private final Map<Integer, String> names = new HashMap<>();

    public DefaultDictionary() {
        names.put(1, "User-Name");
        names.put(2, "User-Password");
        names.put(3, "CHAP-Password");
        names.put(4, "NAS-IP-Address");
        names.put(5, "NAS-Port");
        names.put(18, "Reply-Message");
        names.put(24, "State");
        names.put(26, "Vendor-Specific");
        names.put(32, "NAS-Identifier");
        names.put(60, "CHAP-Challenge");
    }

    public String getName(int type) {
        return names.getOrDefault(type, "Attribute-" + type);
    }
}
