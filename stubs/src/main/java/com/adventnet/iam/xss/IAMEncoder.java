// Stand-in for the maker's output encoding library: escapes text for HTML, JavaScript, URLs and CSS.
package com.adventnet.iam.xss;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class IAMEncoder {

	private IAMEncoder() {
	}

	private static boolean isPlain(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ',' || c == '.' || c == '-' || c == '_';
	}

	/** Every character but letters, digits and {@code ,.-_} as a hex entity, e.g. a space as {@code &#x20;}. */
	public static String legacyEncodeHTML(String data) {
		if (data == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(data.length() + 16);
		for (int i = 0; i < data.length(); i++) {
			char c = data.charAt(i);
			if (isPlain(c)) {
				sb.append(c);
			} else if (c < 0x20 && c != '\t' && c != '\n' && c != '\r') {
				sb.append("&#xfffd;");
			} else {
				sb.append("&#x").append(Integer.toHexString(c)).append(';');
			}
		}
		return sb.toString();
	}

	/** Every character but letters, digits and {@code ,._} as a backslash-x (two hex digits) or backslash-u (four) escape. */
	public static String legacyEncodeJavaScript(String data) {
		if (data == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(data.length() + 16);
		for (int i = 0; i < data.length(); i++) {
			char c = data.charAt(i);
			if (isPlain(c) && c != '-') {
				sb.append(c);
			} else if (c < 0x100) {
				sb.append(String.format("\\x%02X", (int) c));
			} else {
				sb.append(String.format("\\u%04X", (int) c));
			}
		}
		return sb.toString();
	}

	/** The JSON text with the characters that could close a script block escaped. */
	public static String encodeJavaScript(JSONObject data) {
		return data == null ? null : escapeJson(data.toString());
	}

	public static String encodeJavaScript(JSONArray data) {
		return data == null ? null : escapeJson(data.toString());
	}

	private static String escapeJson(String json) {
		return json.replace("<", "\\u003c").replace(">", "\\u003e").replace("&", "\\u0026").replace("'", "\\u0027")
				.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}

	/** UTF-8 form encoding, a space becoming {@code +}. */
	public static String encodeURL(String data) throws UnsupportedEncodingException {
		return data == null ? null : URLEncoder.encode(data, StandardCharsets.UTF_8.name());
	}

	/** UTF-8 form encoding; with {@code isEncodeSpace} a space becomes {@code %20} instead of {@code +}. */
	public static String encodeURL(String data, boolean isEncodeSpace) throws UnsupportedEncodingException {
		String encoded = encodeURL(data);
		return encoded != null && isEncodeSpace ? encoded.replace("+", "%20") : encoded;
	}

	/** Every character but letters and digits as a CSS escape followed by a space. */
	public static String encodeCSS(String data) {
		if (data == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(data.length() + 16);
		for (int i = 0; i < data.length(); i++) {
			char c = data.charAt(i);
			if (Character.isLetterOrDigit(c) && c < 0x80) {
				sb.append(c);
			} else {
				sb.append('\\').append(Integer.toHexString(c)).append(' ');
			}
		}
		return sb.toString();
	}
}
