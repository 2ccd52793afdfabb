/*
 * Serializes a destroyed SecureSecretKeySpec and checks that the 32 ASCII key characters no longer
 * appear in its serialized bytes.
 */
package com.adventnet.passtrix.ed;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertFalse;

public class SecureSecretKeySpecTest {

	@Test
	void destroyLeavesNoCopyOfTheKeyInTheObject() throws Exception {
		String key = "0123456789abcdef0123456789ABCDEF";
		SecureSecretKeySpec spec = new SecureSecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES");
		spec.destroy();
		ByteArrayOutputStream state = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(state)) {
			out.writeObject(spec);
		}
		// ISO-8859-1 maps each byte to one character, so any stored copy of the key bytes would
		// show up as the key string.
		assertFalse(new String(state.toByteArray(), StandardCharsets.ISO_8859_1).contains(key));
	}
}
