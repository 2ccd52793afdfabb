/*
 * Reads a device's system values by hand-encoding an SNMP GetRequest in BER, sending it in one UDP
 * datagram and walking the GetResponse that comes back. discoverSNMPResources turns the profile's
 * fields into arguments. It repeats get while no usable answer arrives, then copies the three
 * values into its result by position. get builds each nested tag-length-value from the inside out
 * with tlv, integer and encodeOid. parse reads the answer back through enter, skip and read, which
 * share a one-element position array that each call advances past what it consumed.
 */
package com.adventnet.passtrix.actions;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Discovers a network device by reading its system group over SNMP v1 or v2c (a GET of
 * sysDescr, sysObjectID and sysName with the profile's read community). Version 3 profiles are
 * not read here and count as not discovered.
 */
public class SnmpResourceDiscoveryActions {

	private static Logger log = Logger.getLogger(SnmpResourceDiscoveryActions.class.getName());

	private static final String[] SYSTEM_OIDS = { "1.3.6.1.2.1.1.1.0", "1.3.6.1.2.1.1.2.0", "1.3.6.1.2.1.1.5.0" };
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * varbinds (the three values), desc (sysDescr), oId (sysObjectID), resourceInfo (sysName),
	 * ipAddress and profileId when the device answered; without varbinds when it did not.
	 */
	public static JSONObject discoverSNMPResources(JSONObject data) {
		JSONObject result = new JSONObject();
		String host = data.getString("hostName");
		int version = Integer.parseInt(data.optString("version", "1"));
		if (version == 3) {
			log.log(Level.INFO, "SNMP v3 discovery of {0} is not supported", host);
			return result;
		}
		// timeOut is in seconds and becomes milliseconds with a floor of one second: 5 gives 5000,
		// and 0 or a negative value gives 1000.
		int timeout = (int) Math.max(1000L, data.optLong("timeOut", 5) * 1000L);
		int retries = data.optInt("retries", 0);
		String community = data.optString("readCommunity", "public");
		List<String> values = null;
		// retries counts extra attempts, so 2 allows three GETs. values stays null both after a
		// timeout and when parse reports an error answer, so either leads to another attempt. Any
		// other exception, such as an unresolvable host or a malformed answer, ends the loop at
		// once.
		for (int attempt = 0; attempt <= retries && values == null; attempt++) {
			try {
				// Profile version 2 is sent as wire value 1 and every other accepted version as 0,
				// the numbering SNMP uses for v2c and v1.
				values = get(host, data.optInt("port", 161), version == 2 ? 1 : 0, community, timeout);
			} catch (SocketTimeoutException e) {
				log.log(Level.FINE, "No SNMP answer from {0}", host);
			} catch (Exception e) {
				log.log(Level.INFO, e.getMessage(), e);
				break;
			}
		}
		if (values == null || values.size() < 3) {
			return result;
		}
		result.put("varbinds", new JSONArray(values));
		result.put("desc", values.get(0));
		result.put("oId", values.get(1));
		result.put("resourceInfo", values.get(2));
		result.put("ipAddress", host);
		if (data.has("profileId")) {
			result.put("profileId", data.get("profileId"));
		}
		return result;
	}

	/** One GET of the system values; their texts (an OID in dotted form) in order. */
	static List<String> get(String host, int port, int version, String community, int timeout) throws Exception {
		ByteArrayOutputStream bindings = new ByteArrayOutputStream();
		for (String oid : SYSTEM_OIDS) {
			bindings.write(tlv(0x30, concat(tlv(0x06, encodeOid(oid)), new byte[] { 0x05, 0x00 })));
		}
		// nextInt(Integer.MAX_VALUE) keeps the request id non-negative, so its two's-complement
		// encoding needs no sign handling.
		int requestId = RANDOM.nextInt(Integer.MAX_VALUE);
		// GetRequest PDU (tag A0): request id, error status 0, error index 0, then the binding
		// list; integer(0) encodes as 02 01 00.
		byte[] pdu = tlv(0xA0, concat(integer(requestId), integer(0), integer(0), tlv(0x30, bindings.toByteArray())));
		byte[] packet = tlv(0x30, concat(integer(version), tlv(0x04, community.getBytes(StandardCharsets.UTF_8)), pdu));
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.setSoTimeout(timeout);
			socket.send(new DatagramPacket(packet, packet.length, InetAddress.getByName(host), port));
			byte[] buffer = new byte[65535];
			DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
			// receive blocks for at most timeout milliseconds and then throws
			// SocketTimeoutException, which discoverSNMPResources treats as a reason to retry.
			socket.receive(answer);
			return parse(buffer, answer.getLength());
		}
	}

	/** The values of a GET response, or null when the device reported an error. */
	static List<String> parse(byte[] data, int length) {
		int[] pos = { 0 };
		enter(data, pos, 0x30);
		skip(data, pos);
		skip(data, pos);
		enter(data, pos, 0xA2);
		skip(data, pos);
		// The error status is read through a copy of the cursor, and the cursor is then moved past
		// it; a non-zero final byte of the status yields null.
		int[] errorPos = { pos[0] };
		byte[] error = read(data, errorPos);
		if (error.length > 0 && error[error.length - 1] != 0) {
			return null;
		}
		pos[0] = errorPos[0];
		skip(data, pos);
		int end = enter(data, pos, 0x30);
		List<String> values = new ArrayList<String>();
		while (pos[0] < end && pos[0] < length) {
			// Each binding is a sequence of name and value. The name is skipped, and values are
			// kept in arrival order, which discoverSNMPResources maps by position.
			enter(data, pos, 0x30);
			skip(data, pos);
			int tag = data[pos[0]] & 0xFF;
			byte[] value = read(data, pos);
			if (tag == 0x06) {
				values.add(decodeOid(value));
			} else if (tag == 0x04) {
				values.add(new String(value, StandardCharsets.UTF_8));
			} else if (tag == 0x80 || tag == 0x81 || tag == 0x82) {
				// Tags 80, 81 and 82 are the v2 exception values for a missing object, a missing
				// instance or the end of the view; any of them discards the whole answer.
				return null;
			} else {
				// Other types, such as integers, counters and timeticks, become unsigned decimals:
				// bytes 01 00 give 256.
				values.add(String.valueOf(new java.math.BigInteger(1, value)));
			}
		}
		return values;
	}

	/**
	 * BER length: a first byte below 0x80 is the length itself. Otherwise its low seven bits count
	 * the big-endian bytes that follow, so 82 01 2C gives 300.
	 */
	private static int length(byte[] data, int[] pos) {
		int first = data[pos[0]++] & 0xFF;
		if (first < 0x80) {
			return first;
		}
		int length = 0;
		for (int i = 0; i < (first & 0x7F); i++) {
			length = (length << 8) | (data[pos[0]++] & 0xFF);
		}
		return length;
	}

	/** Steps into a constructed value of the tag; returns where it ends. */
	private static int enter(byte[] data, int[] pos, int tag) {
		if ((data[pos[0]] & 0xFF) != tag) {
			throw new IllegalArgumentException("Unexpected SNMP answer");
		}
		pos[0]++;
		int length = length(data, pos);
		// Only the tag and length are consumed; the cursor stays on the first content byte, so the
		// caller reads the children next.
		return pos[0] + length;
	}

	private static void skip(byte[] data, int[] pos) {
		read(data, pos);
	}

	private static byte[] read(byte[] data, int[] pos) {
		pos[0]++;
		int length = length(data, pos);
		byte[] value = java.util.Arrays.copyOfRange(data, pos[0], pos[0] + length);
		pos[0] += length;
		return value;
	}

	/**
	 * Lengths up to 127 take one byte, up to 255 take 81 nn, and larger ones take 82 hi lo: 200
	 * bytes give 81 C8.
	 */
	private static byte[] tlv(int tag, byte[] value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		if (value.length < 0x80) {
			out.write(value.length);
		} else if (value.length < 0x100) {
			out.write(0x81);
			out.write(value.length);
		} else {
			out.write(0x82);
			out.write(value.length >> 8);
			out.write(value.length & 0xFF);
		}
		out.write(value, 0, value.length);
		return out.toByteArray();
	}

	/**
	 * BigInteger.toByteArray gives the shortest two's-complement form and adds a leading zero
	 * where the top bit is set, so 128 encodes as 02 02 00 80.
	 */
	private static byte[] integer(long value) {
		return tlv(0x02, java.math.BigInteger.valueOf(value).toByteArray());
	}

	private static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}

	private static byte[] encodeOid(String oid) {
		String[] parts = oid.split("\\.");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The first two arcs share one byte as first*40+second: 1 and 3 give 43.
		out.write(Integer.parseInt(parts[0]) * 40 + Integer.parseInt(parts[1]));
		for (int i = 2; i < parts.length; i++) {
			long value = Long.parseLong(parts[i]);
			byte[] septets = new byte[10];
			int n = 0;
			// Each later arc is split into 7-bit groups, most significant first, with the high bit
			// set on all but the last: 300 becomes 82 2C.
			do {
				septets[n++] = (byte) (value & 0x7F);
				value >>= 7;
			} while (value > 0);
			for (int j = n - 1; j >= 0; j--) {
				out.write(septets[j] | (j > 0 ? 0x80 : 0));
			}
		}
		return out.toByteArray();
	}

	private static String decodeOid(byte[] value) {
		if (value.length == 0) {
			return "";
		}
		StringBuilder oid = new StringBuilder();
		// This reverses encodeOid. 43 splits back into 1 and 3, and later bytes accumulate seven
		// bits at a time until a byte without the high bit closes an arc.
		oid.append((value[0] & 0xFF) / 40).append('.').append((value[0] & 0xFF) % 40);
		long part = 0;
		for (int i = 1; i < value.length; i++) {
			part = (part << 7) | (value[i] & 0x7F);
			if ((value[i] & 0x80) == 0) {
				oid.append('.').append(part);
				part = 0;
			}
		}
		return oid.toString();
	}
}
