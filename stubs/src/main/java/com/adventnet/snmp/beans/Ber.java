// Stand-in for the maker's SNMP library: SNMPv1/v2c GET and SNMPv2c notifications encoded by hand (BER) and sent over UDP to the configured target.
package com.adventnet.snmp.beans;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The few BER encodings SNMP needs.
 */
final class Ber {
    static final int INTEGER = 0x02;
    static final int OCTET_STRING = 0x04;
    static final int NULL = 0x05;
    static final int OID = 0x06;
    static final int SEQUENCE = 0x30;
    static final int TIMETICKS = 0x43;

    private Ber() {
    }

    static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        int length = value.length;
        if (length < 128) {
            out.write(length);
        } else if (length < 256) {
            out.write(0x81);
            out.write(length);
        } else {
            out.write(0x82);
            out.write(length >>> 8);
            out.write(length & 0xff);
        }
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    static byte[] integer(int tag, long value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bytes = 1;
        while (bytes < 8 && (value >> (8 * bytes - 1)) != 0 && (value >> (8 * bytes - 1)) != -1) {
            bytes++;
        }
        for (int i = bytes - 1; i >= 0; i--) {
            out.write((int) (value >> (8 * i)) & 0xff);
        }
        return tlv(tag, out.toByteArray());
    }

    static byte[] string(String value) {
        return tlv(OCTET_STRING, value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] oid(int[] parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(parts[0] * 40 + parts[1]);
        for (int i = 2; i < parts.length; i++) {
            int value = parts[i];
            byte[] chunk = new byte[5];
            int n = 0;
            do {
                chunk[n++] = (byte) (value & 0x7f);
                value >>>= 7;
            } while (value != 0);
            for (int j = n - 1; j >= 0; j--) {
                out.write(chunk[j] | (j > 0 ? 0x80 : 0));
            }
        }
        return tlv(OID, out.toByteArray());
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
