/*
 * Sends an SNMP v2c notification through SnmpTarget to a UDP socket on the loopback address, then
 * checks the raw datagram that arrives. The header is checked against the fixed layout of a BER
 * message, and the community, PDU tag, trap OID and values are found by a byte search.
 */
package com.adventnet.snmp.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class SnmpTargetTest {

    /**
     * Returns the first offset at which part occurs within the first length bytes of data, or -1.
     * Bytes past length are ignored, so leftover buffer contents never match. For data {1,2,3},
     * length 3 and part {2,3}, offset 0 fails on its first byte and 1 is returned.
     */
    private static int indexOf(byte[] data, int length, byte[] part) {
        for (int i = 0; i + part.length <= length; i++) {
            boolean match = true;
            for (int j = 0; j < part.length && match; j++) {
                match = data[i + j] == part[j];
            }
            if (match) {
                return i;
            }
        }
        return -1;
    }

    @Test
    void v2cTrapCarriesTrapOidAndEachValueToTheReceiver() throws Exception {
        // Port 0 lets the system pick a free port, which is then given to the target.
        try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // Bounds receive to three seconds, so a notification that never arrives fails with a
            // timeout instead of hanging.
            receiver.setSoTimeout(3000);
            SnmpTarget target = new SnmpTarget();
            target.setTargetHost("127.0.0.1");
            target.setTargetPort(receiver.getLocalPort());
            target.setCommunity("traps");
            target.setSnmpVersion(1);
            target.setObjectIDList(new String[] { ".1.3.6.1.4.1.2162.100.4.1.1.1", ".1.3.6.1.4.1.2162.100.4.1.1.2" });
            // A value count that differs from the two OIDs is refused. The test relies on nothing
            // being sent then, because the first datagram received must hold the later values.
            assertThrows(IllegalArgumentException.class, () -> target.snmpSendNotification(0L, ".1.3.6.1.4.1.2162.100.4.1.2.130", new String[] { "only one" }));
            target.snmpSendNotification(0L, ".1.3.6.1.4.1.2162.100.4.1.2.130", new String[] { "db-server", "root" });
            target.releaseResources();

            byte[] buffer = new byte[2048];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            receiver.receive(packet);
            int length = packet.getLength();
            assertEquals(0x30, buffer[0] & 0xff);
            // With a single-byte BER length, the second byte counts everything after the two
            // header bytes. This holds only when the message is under 128 bytes and fills the
            // whole datagram.
            assertEquals(length - 2, buffer[1] & 0xff, "one message of the received length");
            // Offsets 2 and 3 are the integer tag and its length, so offset 4 is the version
            // value.
            assertEquals(1, buffer[4], "version v2c");
            assertTrue(indexOf(buffer, length, "traps".getBytes(StandardCharsets.UTF_8)) > 0);
            assertTrue(indexOf(buffer, length, new byte[] { (byte) 0xA7 }) > 0, "SNMPv2-Trap PDU");
            // .1.3.6.1.4.1.2162.100.4.1.2.130 : 2162 = 0x90 0x72, 130 = 0x81 0x02
            assertTrue(indexOf(buffer, length, new byte[] { 0x2b, 6, 1, 4, 1, (byte) 0x90, 0x72, 100, 4, 1, 2, (byte) 0x81, 2 }) > 0);
            int first = indexOf(buffer, length, "db-server".getBytes(StandardCharsets.UTF_8));
            // The values must appear in the order given.
            assertTrue(first > 0 && indexOf(buffer, length, "root".getBytes(StandardCharsets.UTF_8)) > first);
        }
    }
}
