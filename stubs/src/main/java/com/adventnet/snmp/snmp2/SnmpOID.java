// Stand-in for the maker's SNMP library: SNMPv1/v2c GET and SNMPv2c notifications encoded by hand (BER) and sent over UDP to the configured target.
package com.adventnet.snmp.snmp2;

/**
 * A numeric object identifier such as ".1.3.6.1.2.1.1.1.0".
 */
public class SnmpOID {
    private final int[] parts;

    public SnmpOID(String oid) {
        String text = oid.startsWith(".") ? oid.substring(1) : oid;
        String[] pieces = text.split("\\.");
        if (pieces.length < 2) {
            throw new IllegalArgumentException("Bad OID " + oid);
        }
        parts = new int[pieces.length];
        for (int i = 0; i < pieces.length; i++) {
            parts[i] = Integer.parseInt(pieces[i]);
        }
    }

    public int[] toIntArray() {
        return parts.clone();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (int part : parts) {
            text.append('.').append(part);
        }
        return text.toString();
    }
}
