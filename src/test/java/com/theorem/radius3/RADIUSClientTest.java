/*
 * Tests the RADIUS client's PAP sign-in against a one-thread UDP server on the loopback address.
 * The server recovers the password using the shared secret and the request authenticator. It
 * answers Access-Accept (2) for the right pair and Access-Reject (3) otherwise. It signs each
 * reply either with the real secret or with a wrong one-byte value. With signed replies the client
 * must return the reply code; with wrongly signed replies it must throw ClientReceiveException.
 */
package com.theorem.radius3;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class RADIUSClientTest {
    /**
     * The same secret is given to the client as the string "shared".
     */
    private static final byte[] SECRET = "shared".getBytes(StandardCharsets.UTF_8);

    /** A one-user PAP server on 127.0.0.1: alice / right-pass is accepted, anything else rejected. */
    private static Thread serve(DatagramSocket socket, int requests, boolean signAnswers) {
        Thread thread = new Thread(() -> {
            try {
                for (int n = 0; n < requests; n++) {
                    byte[] buffer = new byte[4096];
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    // Bytes 4 to 19 of a RADIUS packet hold the 16-byte request authenticator;
                    // attributes start at byte 20 and run to the received length.
                    byte[] authenticator = Arrays.copyOfRange(buffer, 4, 20);
                    AttributeList attributes = AttributeList.decode(buffer, 20, packet.getLength());
                    // Attribute 2 is User-Password; attribute 1, read below, is User-Name.
                    byte[] hidden = attributes.getBinaryAttribute(2);
                    MessageDigest md5 = MessageDigest.getInstance("MD5");
                    md5.update(SECRET);
                    md5.update(authenticator);
                    // mask = MD5(secret + authenticator). XOR with the first 16 hidden bytes gives
                    // the padded password, so only passwords of up to 16 bytes are recovered.
                    byte[] mask = md5.digest();
                    byte[] plain = new byte[16];
                    for (int i = 0; i < 16; i++) {
                        plain[i] = (byte) (hidden[i] ^ mask[i]);
                    }
                    // Removes the NUL padding: right-pass is 10 bytes, so 6 zero bytes follow it
                    // in the 16-byte block.
                    String password = new String(plain, StandardCharsets.UTF_8).replace("\0", "");
                    boolean ok = "alice".equals(attributes.getStringAttribute(1)) && "right-pass".equals(password);
                    // A 20-byte reply with no attributes: the code in byte 0, the request's
                    // identifier copied into byte 1, and length 20 in byte 3, with byte 2 left at
                    // 0.
                    byte[] answer = new byte[20];
                    answer[0] = (byte) (ok ? 2 : 3);
                    answer[1] = buffer[1];
                    answer[3] = 20;
                    // Response authenticator = MD5(code, identifier, length, request
                    // authenticator, secret), with no attribute bytes here; when signAnswers is
                    // false, the single byte 1 takes the secret's place, so the client's check
                    // fails.
                    MessageDigest sign = MessageDigest.getInstance("MD5");
                    sign.update(answer, 0, 4);
                    sign.update(authenticator);
                    sign.update(signAnswers ? SECRET : new byte[] { 1 });
                    System.arraycopy(sign.digest(), 0, answer, 4, 16);
                    socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (Exception exception) {
                // Thrown on the server thread, so it does not fail the test by itself; a missing
                // reply shows up on the client side instead.
                throw new IllegalStateException(exception);
            }
        });
        thread.start();
        return thread;
    }

    @Test
    void papAcceptsOnlyTheRightPasswordAndDropsUnsignedAnswers() throws Exception {
        // Port 0 lets the system pick a free port, which the client learns through getLocalPort.
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            Thread thread = serve(server, 2, true);
            // The last argument is the client's timeout; the unsigned case uses 500 so that its
            // failure comes sooner.
            RADIUSClient client = new RADIUSClient("127.0.0.1", server.getLocalPort(), "shared", 2000);
            assertEquals(2, client.authenticate("alice", "right-pass", new AttributeList()));
            assertEquals(3, client.authenticate("alice", "wrong-pass", new AttributeList()));
            // Waits at most 2000 ms for the server thread to finish its two requests.
            thread.join(2000);
        }
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            Thread thread = serve(server, 1, false);
            RADIUSClient client = new RADIUSClient("127.0.0.1", server.getLocalPort(), "shared", 500);
            assertThrows(ClientReceiveException.class, () -> client.authenticate("alice", "right-pass", new AttributeList()));
            thread.join(2000);
        }
    }
}
