// Stand-in for the maker's authentication framework: one-time sign-in tokens after an outside sign-in.
package com.adventnet.authentication.util;

import java.security.SecureRandom;
import java.util.Base64;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthTokenUtil
{
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * After a sign-in done elsewhere (SAML, smart card), gives the session a random temporary
	 * token, kept as session attribute TEMP_AUTH_TOKEN and sent as an HttpOnly cookie of that name.
	 */
	public static void addTempToken(HttpServletRequest request, HttpServletResponse response)
	{
		byte[] bytes = new byte[32];
		RANDOM.nextBytes(bytes);
		String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
		request.getSession().setAttribute("TEMP_AUTH_TOKEN", token);
		Cookie cookie = new Cookie("TEMP_AUTH_TOKEN", token);
		cookie.setHttpOnly(true);
		cookie.setSecure(request.isSecure());
		String path = request.getContextPath();
		cookie.setPath(path == null || path.isEmpty() ? "/" : path);
		response.addCookie(cookie);
	}
}
