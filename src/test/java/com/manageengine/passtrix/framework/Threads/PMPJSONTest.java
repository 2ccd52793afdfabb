/*
 * Checks that PMPJSON converts stored lists, arrays and sets to the element type asked for on
 * read. Longs come back as Strings or as Longs, a String array comes back as Longs, and a missing
 * key gives null.
 */
package com.manageengine.passtrix.framework.Threads;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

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
        // A string that is not a number cannot become a Long, so the whole conversion throws
        // instead of skipping that element.
        assertThrows(NumberFormatException.class, () -> properties.getLongArray("NAMES"));
    }
}
