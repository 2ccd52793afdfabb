// Stand-in for the maker's request security framework: a cookie written as a Set-Cookie header value.
package com.adventnet.iam.security;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public class HttpCookie {

	private final String name;
	private final String value;
	private String path;
	private int maxAge = -1;
	private boolean secure;
	private boolean httpOnly = true;

	public HttpCookie(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/** Seconds the cookie lives; 0 deletes it, a negative value keeps it for the browser session. */
	public void setMaxAge(int maxAge) {
		this.maxAge = maxAge;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public void setHttpOnly(boolean httpOnly) {
		this.httpOnly = httpOnly;
	}

	/** The value of a Set-Cookie header, e.g. {@code AUTHKEY=; Max-Age=0; Expires=...; Path=/; HttpOnly}. */
	public String generateCookie() {
		StringBuilder sb = new StringBuilder(name).append('=').append(value == null ? "" : value);
		if (maxAge >= 0) {
			sb.append("; Max-Age=").append(maxAge);
			sb.append("; Expires=").append(DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC).plusSeconds(maxAge == 0 ? -86400 : maxAge)));
		}
		if (path != null) {
			sb.append("; Path=").append(path);
		}
		if (secure) {
			sb.append("; Secure");
		}
		if (httpOnly) {
			sb.append("; HttpOnly");
		}
		return sb.toString();
	}
}
