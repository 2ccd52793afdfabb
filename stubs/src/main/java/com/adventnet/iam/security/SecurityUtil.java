// Stand-in for the maker's request security framework: CSRF cookie and safe XML parser helpers.
package com.adventnet.iam.security;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class SecurityUtil {

	private static final Logger LOGGER = Logger.getLogger(SecurityUtil.class.getName());

	/** The cookie holding the CSRF token; pages send it back in the {@link #CSRF_PARAM} parameter. */
	public static final String CSRF_COOKIE = "pmpcc";
	public static final String CSRF_PARAM = "pmpcp";

	private static final SecureRandom RANDOM = new SecureRandom();

	private SecurityUtil() {
	}

	/** The CSRF token of this browser, or null when it has none yet. */
	public static String getCSRFCookie(HttpServletRequest request) {
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie c : cookies) {
				if (CSRF_COOKIE.equals(c.getName())) {
					return c.getValue();
				}
			}
		}
		Object issued = request.getAttribute(CSRF_COOKIE);
		return issued instanceof String ? (String) issued : null;
	}

	/**
	 * Gives the browser a CSRF token when it has none; the token is readable by the page's scripts,
	 * which send it back as a parameter.
	 */
	public static String setCSRFCookieIfAbsent(HttpServletRequest request, HttpServletResponse response) {
		String token = getCSRFCookie(request);
		if (token == null) {
			byte[] b = new byte[24];
			RANDOM.nextBytes(b);
			StringBuilder sb = new StringBuilder();
			for (byte x : b) {
				sb.append(String.format("%02x", x));
			}
			token = sb.toString();
			HttpCookie cookie = new HttpCookie(CSRF_COOKIE, token);
			cookie.setPath(cookiePath(request));
			cookie.setHttpOnly(false);
			cookie.setSecure(request.isSecure());
			response.addHeader("Set-Cookie", cookie.generateCookie());
			request.setAttribute(CSRF_COOKIE, token);
		}
		return token;
	}

	/** True when the request carries the CSRF token of its cookie. */
	public static boolean isValidCSRFToken(HttpServletRequest request) {
		String token = getCSRFCookie(request);
		String sent = request.getParameter(CSRF_PARAM);
		if (sent == null) {
			sent = request.getHeader("X-ZCSRF-TOKEN");
		}
		return token != null && sent != null && java.security.MessageDigest.isEqual(token.getBytes(), sent.getBytes());
	}

	public static void removeCSRFCookie(HttpServletRequest request, HttpServletResponse response) {
		HttpCookie cookie = new HttpCookie(CSRF_COOKIE, "");
		cookie.setPath(cookiePath(request));
		cookie.setMaxAge(0);
		cookie.setHttpOnly(false);
		response.addHeader("Set-Cookie", cookie.generateCookie());
		request.removeAttribute(CSRF_COOKIE);
	}

	private static String cookiePath(HttpServletRequest request) {
		String ctx = request.getContextPath();
		return ctx == null || ctx.isEmpty() ? "/" : ctx;
	}

	/** A parser that reads no DTD and no outside entity. */
	public static DocumentBuilder getDocumentBuilder() {
		try {
			return createDocumentBuilder(false, false, null);
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException("No safe XML parser", e);
		}
	}

	public static DocumentBuilder getDocumentBuilder(boolean namespaceAware, boolean validating, Properties features) throws ParserConfigurationException {
		return createDocumentBuilder(namespaceAware, validating, features);
	}

	/**
	 * A parser with outside entities and DTD loading switched off; the given features (name to
	 * Boolean) are set on top.
	 */
	public static DocumentBuilder createDocumentBuilder(boolean namespaceAware, boolean validating, Properties features) throws ParserConfigurationException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(namespaceAware);
		dbf.setValidating(validating);
		dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setXIncludeAware(false);
		dbf.setExpandEntityReferences(false);
		if (features != null) {
			for (Map.Entry<Object, Object> e : features.entrySet()) {
				String name = String.valueOf(e.getKey());
				boolean on = Boolean.parseBoolean(String.valueOf(e.getValue()));
				try {
					dbf.setFeature(name, on);
				} catch (ParserConfigurationException ex) {
					LOGGER.log(Level.FINE, "XML parser feature {0} not supported", name);
				}
			}
		}
		return dbf.newDocumentBuilder();
	}
}
