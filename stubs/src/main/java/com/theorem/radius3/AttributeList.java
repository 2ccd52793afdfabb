// Stand-in for a RADIUS client library: sends real RADIUS Access-Requests (RFC 2865: PAP, CHAP; RFC 2548: MS-CHAP v1 and v2) over UDP to the configured server and reads its answer.
package com.theorem.radius3;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * RADIUS attributes in order. Values are kept as their wire bytes.
 */
public class AttributeList {
    private final List<int[]> types = new ArrayList<>();
    private final List<byte[]> values = new ArrayList<>();

    public void addAttribute(int type, byte[] value) {
        types.add(new int[] { type });
        values.add(value.clone());
    }

    public void addAttribute(int type, String value) {
        addAttribute(type, value.getBytes(StandardCharsets.UTF_8));
    }

    public void addAttribute(int type, int value) {
        addAttribute(type, new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value });
    }

    public void addAttribute(int type, InetAddress address) {
        addAttribute(type, address.getAddress());
    }

    /** The first value of the type, or null. */
    public byte[] getBinaryAttribute(int type) {
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i)[0] == type) {
                return values.get(i).clone();
            }
        }
        return null;
    }

    public String getStringAttribute(int type) {
        byte[] value = getBinaryAttribute(type);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    void remove(int type) {
        for (int i = types.size() - 1; i >= 0; i--) {
            if (types.get(i)[0] == type) {
                types.remove(i);
                values.remove(i);
            }
        }
    }

    public int size() {
        return types.size();
    }

    byte[] encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < types.size(); i++) {
            byte[] value = values.get(i);
            if (value.length > 253) {
                throw new IllegalArgumentException("Attribute " + types.get(i)[0] + " too long");
            }
            out.write(types.get(i)[0]);
            out.write(value.length + 2);
            out.write(value, 0, value.length);
        }
        return out.toByteArray();
    }

    static AttributeList decode(byte[] data, int offset, int end) {
        AttributeList list = new AttributeList();
        while (offset + 2 <= end) {
            int type = data[offset] & 0xff;
            int length = data[offset + 1] & 0xff;
            if (length < 2 || offset + length > end) {
                break;
            }
            byte[] value = new byte[length - 2];
            System.arraycopy(data, offset + 2, value, 0, value.length);
            list.addAttribute(type, value);
            offset += length;
        }
        return list;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < types.size(); i++) {
            text.append(types.get(i)[0]).append('(').append(values.get(i).length).append(" bytes) ");
        }
        return text.toString().trim();
    }
}
