package com.manageengine.passtrix.framework.Threads;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class PMPJSONTest {

    @Test
    void listsComeBackInTheTypeAskedFor() {
        PMPJSON properties = new PMPJSON();
        properties.putArrayList("AUDIT_ID_LIST", new ArrayList<Long>(Arrays.asList(7L, 8L)));
        properties.putArray("USER_ID_LIST", new String[]{"3", "4"});
        properties.put("RESOURCE_ID_LIST", new HashSet<Long>(Arrays.asList(5L)));

        assertEquals(Arrays.asList("7", "8"), properties.getArrayList("AUDIT_ID_LIST", String.class));
        assertEquals(Arrays.asList(7L, 8L), properties.getArrayList("AUDIT_ID_LIST", Long.class));
        assertArrayEquals(new Long[]{3L, 4L}, properties.getLongArray("USER_ID_LIST"));
        assertArrayEquals(new String[]{"3", "4"}, properties.getStringArray("USER_ID_LIST"));
        assertEquals(new HashSet<Long>(Arrays.asList(5L)), properties.getHashSet("RESOURCE_ID_LIST", Long.class));
        assertNull(properties.getArrayList("NO_SUCH_LIST", String.class));
        properties.putArray("NAMES", new String[]{"a"});
        assertThrows(NumberFormatException.class, () -> properties.getLongArray("NAMES"));
    }

    @Test
    void mapsKeepTheirKeyAndValueTypes() {
        HashMap<Long, String> orgs = new HashMap<Long, String>();
        orgs.put(1L, "one");
        Hashtable<String, Long> audit = new Hashtable<String, Long>();
        audit.put("id", 9L);

        PMPJSON properties = new PMPJSON();
        properties.putMap("USER_GROUP_MANAGING_ORGS", orgs);
        properties.putHashTable("AUDIT_HASH_TABLE", audit);
        orgs.put(2L, "two");

        HashMap<Long, String> readOrgs = properties.getHashMap("USER_GROUP_MANAGING_ORGS");
        assertEquals("one", readOrgs.get(1L));
        assertEquals(1, readOrgs.size(), "the stored map is a copy taken at put time");
        Hashtable<String, Long> readAudit = properties.getHashTable("AUDIT_HASH_TABLE");
        assertEquals(Long.valueOf(9L), readAudit.get("id"));
        assertNull(properties.getHashMap("NO_SUCH_MAP"));
    }
}
