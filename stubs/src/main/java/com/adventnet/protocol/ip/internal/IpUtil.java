// Stand-in for the maker's IP address helpers: IPv4 dotted addresses as unsigned 32-bit numbers.
package com.adventnet.protocol.ip.internal;

public class IpUtil {

    /** The address as a number, e.g. "10.0.0.1" gives 167772161; 0 for anything not a dotted IPv4 address. */
    public static long getAddrLong(String address) {
        if (address == null) {
            return 0L;
        }
        String[] parts = address.trim().split("\\.", -1);
        if (parts.length != 4) {
            return 0L;
        }
        long value = 0L;
        for (String part : parts) {
            if (part.isEmpty() || part.length() > 3 || !part.chars().allMatch(Character::isDigit)) {
                return 0L;
            }
            int octet = Integer.parseInt(part);
            if (octet > 255) {
                return 0L;
            }
            value = (value << 8) | octet;
        }
        return value;
    }

    /** The dotted form of the low 32 bits. */
    public static String convertAddr(long address) {
        return ((address >>> 24) & 0xff) + "." + ((address >>> 16) & 0xff) + "." + ((address >>> 8) & 0xff) + "." + (address & 0xff);
    }

    /** Whether the address lies between the two ends, in either order, ends included. */
    public static boolean isAddressInRange(String address, String from, String to) {
        long value = getAddrLong(address);
        long low = getAddrLong(from);
        long high = getAddrLong(to);
        if (value == 0L || low == 0L || high == 0L) {
            return false;
        }
        return value >= Math.min(low, high) && value <= Math.max(low, high);
    }
}
