// Stand-in for a RADIUS client library: sends real RADIUS Access-Requests (RFC 2865: PAP, CHAP; RFC 2548: MS-CHAP v1 and v2) over UDP to the configured server and reads its answer.
package com.theorem.radius3;

import com.theorem.radius3.dictionary.DefaultDictionary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.digests.MD4Digest;

/**
 * Sends one Access-Request and returns the answer's code: 2 Access-Accept, 3 Access-Reject, 11
 * Access-Challenge. An answer whose authenticator does not match the shared secret is dropped.
 */
public class RADIUSClient {
    private static final Logger LOGGER = Logger.getLogger(RADIUSClient.class.getName());
    public static final int ACCESS_REQUEST = 1;
    public static final int ACCESS_ACCEPT = 2;
    public static final int ACCESS_REJECT = 3;
    public static final int ACCESS_CHALLENGE = 11;
    private static final int VENDOR_MICROSOFT = 311;
    private static final SecureRandom RANDOM = new SecureRandom();
    private final InetAddress server;
    private final int port;
    private final byte[] secret;
    private final int timeoutMillis;
    private AttributeList received = new AttributeList();
    private boolean debug;
    private int identifier = RANDOM.nextInt(256);
    private byte[] pendingAuthenticator;

    public RADIUSClient(String host, int port, String secret) throws IOException {
        this(host, port, secret, 5000);
    }

    public RADIUSClient(String host, int port, String secret, int timeoutMillis) throws IOException {
        this.server = InetAddress.getByName(host);
        this.port = port;
        this.secret = secret == null ? new byte[0] : secret.getBytes(StandardCharsets.UTF_8);
        this.timeoutMillis = timeoutMillis > 0 ? timeoutMillis : 5000;
    }

    public static byte[] getBytes(String value) {
        return value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Does nothing in this stub: the dictionary is not kept, and logged answers list attributes by
     * type number only, as AttributeList.toString prints them.
     */
    public void addDictionary(DefaultDictionary dictionary) {
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** The attributes of the last answer. */
    public AttributeList getAttributes() {
        return received;
    }

    /** PAP: User-Name and the hidden User-Password are added to the list. */
    public int authenticate(String userName, String password, AttributeList attributes) throws ClientSendException, ClientReceiveException {
        byte[] authenticator = newAuthenticator();
        attributes.remove(1);
        attributes.addAttribute(1, userName);
        attributes.addAttribute(2, hidePassword(getBytes(password), authenticator));
        return send(attributes, authenticator);
    }

    /** CHAP: the User-Name is already in the list; the request authenticator is the challenge. */
    public int authenticate(byte[] password, AttributeList attributes) throws ClientSendException, ClientReceiveException {
        byte[] authenticator = newAuthenticator();
        byte chapId = (byte) RANDOM.nextInt(256);
        MessageDigest md5 = md5();
        md5.update(chapId);
        md5.update(password);
        md5.update(authenticator);
        byte[] response = new byte[17];
        response[0] = chapId;
        System.arraycopy(md5.digest(), 0, response, 1, 16);
        attributes.addAttribute(3, response);
        return send(attributes, authenticator);
    }

    /** Sends the list as built by createMSCHAP or createMSCHAP2. */
    public int authenticate(AttributeList attributes) throws ClientSendException, ClientReceiveException {
        byte[] authenticator = pendingAuthenticator != null ? pendingAuthenticator : newAuthenticator();
        pendingAuthenticator = null;
        return send(attributes, authenticator);
    }

    /** Adds MS-CHAP-Challenge and MS-CHAP-Response (RFC 2433) for the User-Name in the list. */
    public void createMSCHAP(byte[] password, AttributeList attributes) throws RADIUSException {
        byte[] challenge = new byte[8];
        RANDOM.nextBytes(challenge);
        byte[] response = new byte[50];
        response[0] = (byte) RANDOM.nextInt(256);
        response[1] = 1;
        System.arraycopy(challengeResponse(challenge, ntHash(password)), 0, response, 26, 24);
        attributes.addAttribute(26, vendorAttribute(11, challenge));
        attributes.addAttribute(26, vendorAttribute(1, response));
    }

    /** Adds MS-CHAP-Challenge and MS-CHAP2-Response (RFC 2759). */
    public void createMSCHAP2(byte[] userName, byte[] password, AttributeList attributes) throws RADIUSException {
        byte[] authChallenge = new byte[16];
        RANDOM.nextBytes(authChallenge);
        byte[] peerChallenge = new byte[16];
        RANDOM.nextBytes(peerChallenge);
        byte[] challengeHash;
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(peerChallenge);
            sha1.update(authChallenge);
            sha1.update(userName);
            challengeHash = Arrays.copyOf(sha1.digest(), 8);
        } catch (NoSuchAlgorithmException exception) {
            throw new RADIUSException("SHA-1 unavailable", exception);
        }
        byte[] response = new byte[50];
        response[0] = (byte) RANDOM.nextInt(256);
        System.arraycopy(peerChallenge, 0, response, 2, 16);
        System.arraycopy(challengeResponse(challengeHash, ntHash(password)), 0, response, 26, 24);
        attributes.addAttribute(26, vendorAttribute(11, authChallenge));
        attributes.addAttribute(26, vendorAttribute(25, response));
    }

    private static byte[] vendorAttribute(int vendorType, byte[] value) {
        byte[] attribute = new byte[6 + value.length];
        attribute[0] = 0;
        attribute[1] = 0;
        attribute[2] = (byte) (VENDOR_MICROSOFT >>> 8);
        attribute[3] = (byte) VENDOR_MICROSOFT;
        attribute[4] = (byte) vendorType;
        attribute[5] = (byte) (value.length + 2);
        System.arraycopy(value, 0, attribute, 6, value.length);
        return attribute;
    }

    private static byte[] ntHash(byte[] password) {
        byte[] unicode = new String(password, StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_16LE);
        MD4Digest md4 = new MD4Digest();
        md4.update(unicode, 0, unicode.length);
        byte[] hash = new byte[16];
        md4.doFinal(hash, 0);
        return hash;
    }

    /** DES of the 8-byte challenge under the three 7-byte parts of the zero-padded hash. */
    private static byte[] challengeResponse(byte[] challenge, byte[] hash) throws RADIUSException {
        byte[] padded = Arrays.copyOf(hash, 21);
        byte[] response = new byte[24];
        try {
            for (int i = 0; i < 3; i++) {
                Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
                des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(desKey(padded, i * 7), "DES"));
                System.arraycopy(des.doFinal(challenge), 0, response, i * 8, 8);
            }
        } catch (GeneralSecurityException exception) {
            throw new RADIUSException("DES unavailable", exception);
        }
        return response;
    }

    private static byte[] desKey(byte[] source, int offset) {
        byte[] key = new byte[8];
        long bits = 0;
        for (int i = 0; i < 7; i++) {
            bits = (bits << 8) | (source[offset + i] & 0xff);
        }
        for (int i = 0; i < 8; i++) {
            int seven = (int) (bits >>> (49 - 7 * i)) & 0x7f;
            key[i] = (byte) (seven << 1);
        }
        return key;
    }

    private byte[] newAuthenticator() {
        byte[] authenticator = new byte[16];
        RANDOM.nextBytes(authenticator);
        pendingAuthenticator = authenticator;
        return authenticator;
    }

    private byte[] hidePassword(byte[] password, byte[] authenticator) {
        int length = Math.max(16, (password.length + 15) / 16 * 16);
        byte[] padded = Arrays.copyOf(password, length);
        byte[] hidden = new byte[length];
        byte[] previous = authenticator;
        for (int block = 0; block < length; block += 16) {
            MessageDigest md5 = md5();
            md5.update(secret);
            md5.update(previous);
            byte[] mask = md5.digest();
            for (int i = 0; i < 16; i++) {
                hidden[block + i] = (byte) (padded[block + i] ^ mask[i]);
            }
            previous = Arrays.copyOfRange(hidden, block, block + 16);
        }
        return hidden;
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private int send(AttributeList attributes, byte[] authenticator) throws ClientSendException, ClientReceiveException {
        pendingAuthenticator = null;
        int id = identifier = (identifier + 1) & 0xff;
        byte[] body = attributes.encode();
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        int length = 20 + body.length;
        packet.write(ACCESS_REQUEST);
        packet.write(id);
        packet.write(length >>> 8);
        packet.write(length & 0xff);
        packet.write(authenticator, 0, 16);
        packet.write(body, 0, body.length);
        byte[] request = packet.toByteArray();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeoutMillis);
            try {
                socket.send(new DatagramPacket(request, request.length, server, port));
            } catch (IOException exception) {
                throw new ClientSendException("Cannot send to " + server + ":" + port, exception);
            }
            long deadline = System.currentTimeMillis() + timeoutMillis;
            byte[] buffer = new byte[4096];
            while (true) {
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(answer);
                } catch (SocketTimeoutException exception) {
                    throw new ClientReceiveException("No answer from " + server + ":" + port, exception);
                }
                if (isValidAnswer(buffer, answer.getLength(), id, authenticator)) {
                    int answerLength = ((buffer[2] & 0xff) << 8) | (buffer[3] & 0xff);
                    received = AttributeList.decode(buffer, 20, answerLength);
                    if (debug) {
                        LOGGER.log(Level.FINE, "RADIUS answer {0}: {1}", new Object[] { buffer[0] & 0xff, received });
                    }
                    return buffer[0] & 0xff;
                }
                LOGGER.log(Level.FINE, "Dropped a RADIUS answer that does not match the request");
                int left = (int) (deadline - System.currentTimeMillis());
                if (left <= 0) {
                    throw new ClientReceiveException("No valid answer from " + server + ":" + port);
                }
                socket.setSoTimeout(left);
            }
        } catch (IOException exception) {
            throw new ClientReceiveException("Receive failed", exception);
        }
    }

    private boolean isValidAnswer(byte[] data, int received, int id, byte[] requestAuthenticator) {
        if (received < 20 || (data[1] & 0xff) != id) {
            return false;
        }
        int length = ((data[2] & 0xff) << 8) | (data[3] & 0xff);
        if (length < 20 || length > received) {
            return false;
        }
        MessageDigest md5 = md5();
        md5.update(data, 0, 4);
        md5.update(requestAuthenticator);
        md5.update(data, 20, length - 20);
        md5.update(secret);
        return MessageDigest.isEqual(md5.digest(), Arrays.copyOfRange(data, 4, 20));
    }
}
