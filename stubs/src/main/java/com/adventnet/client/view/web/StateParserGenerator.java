// Stand-in for the maker's web client framework: the per-request nonce that lets the page's inline scripts run.
package com.adventnet.client.view.web;

import com.adventnet.iam.xss.IAMEncoder;

import java.security.SecureRandom;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;

public class StateParserGenerator {

	private static final String NONCE_ATTRIBUTE = "CSP_NONCE";
	private static final SecureRandom RANDOM = new SecureRandom();

	private StateParserGenerator() {
	}

	/** The nonce of this request, made on first use (16 random bytes, Base64). */
	public static String getNonceValue(HttpServletRequest request) {
		Object nonce = request.getAttribute(NONCE_ATTRIBUTE);
		if (nonce == null) {
			byte[] b = new byte[16];
			RANDOM.nextBytes(b);
			nonce = Base64.getEncoder().encodeToString(b);
			request.setAttribute(NONCE_ATTRIBUTE, nonce);
		}
		return (String) nonce;
	}

	/** The nonce HTML-encoded, to be written inside a page's attribute. */
	public static String getEncodedNonceValue(HttpServletRequest request) {
		return IAMEncoder.legacyEncodeHTML(getNonceValue(request));
	}
}
