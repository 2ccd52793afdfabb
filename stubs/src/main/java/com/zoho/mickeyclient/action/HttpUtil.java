// Stand-in for the maker's web client framework: including and forwarding to another URL of this server.
package com.zoho.mickeyclient.action;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpUtil {

	private HttpUtil() {
	}

	/**
	 * Writes the output of the given URL (a view, an action or a page of this server) into the
	 * current response.
	 */
	public static void include(String url, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		dispatcher(url, request).include(request, response);
	}

	/**
	 * Hands the request over to the given URL; nothing may be written after this.
	 */
	public static void forward(String url, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		dispatcher(url, request).forward(request, response);
	}

	private static RequestDispatcher dispatcher(String url, HttpServletRequest request) throws ServletException {
		RequestDispatcher rd = request.getRequestDispatcher(url);
		if (rd == null) {
			throw new ServletException("No dispatcher for " + url);
		}
		return rd;
	}
}
