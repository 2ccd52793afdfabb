/*
 * Gives each websocket handshake a fresh random token under "socketToken" in the endpoint config's
 * user properties, where LoginConnectionServlet reads it on open. Handshakes are refused when the
 * Origin header fails StringUtil.isValid.
 */
package com.adventnet.passtrix.qrLogin;

import com.adventnet.passtrix.fw.string.StringUtil;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.websocket.HandshakeResponse;
import javax.websocket.server.HandshakeRequest;
import javax.websocket.server.ServerEndpointConfig;

import org.apache.commons.codec.binary.Base64;

public class QRLoginClientConfigurator extends ServerEndpointConfig.Configurator {

	private int keyLength = 20;
	static final int SECRETSIZE = 20;
	static final int NUMOFSCRATCHCODES = 5;
	static final int SCRATCHCODESIZE = 8;

	// Modifying the websocket connection handshake
	@Override
	public void modifyHandshake(ServerEndpointConfig config, HandshakeRequest request, HandshakeResponse response) {
		String socketToken = generateSecretKey();
		config.getUserProperties().put("socketToken", socketToken);

	}

	// This method is used for checking the origin.
	@Override
	public boolean checkOrigin(String originHeaderValue) {

		// Only the header's validity is checked; its value is not compared to any host.
		if (!StringUtil.isValid(originHeaderValue)) {
			return false;
		}

		return true;
	}

	/**
	 * This function will generate random Secret key
	 * 
	 * @return the generatedsecretkey
	 */
	private String generateSecretKey() {
		// The buffer holds 60 random bytes, but only the first 15 to 25 are kept.
		byte[] buffer = new byte[this.keyLength + 40];
		new SecureRandom().nextBytes(buffer);
		Base64 codec = new Base64();
		SecureRandom random = new SecureRandom();
		// nextInt(11) gives 0 to 10, so the key is 15 to 25 bytes: 15 bytes encode to 20 Base64
		// characters, and 25 bytes to 36 with padding.
		int randomLength = random.nextInt(11);
		byte[] secretKey = Arrays.copyOf(buffer, randomLength + 15);
		byte[] bEncodedKey = codec.encode(secretKey);
		return new String(bEncodedKey);
	}

}
