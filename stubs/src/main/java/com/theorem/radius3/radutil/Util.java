// Stand-in for a RADIUS client library: sends real RADIUS Access-Requests (RFC 2865: PAP, CHAP; RFC 2548: MS-CHAP v1 and v2) over UDP to the configured server and reads its answer.
package com.theorem.radius3.radutil;

import java.nio.charset.StandardCharsets;

public class Util {

    public static byte[] toUTF8(String value) {
        return value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
    }
}
