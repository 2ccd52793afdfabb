// Stand-in for the maker's web client framework: walking the causes of an exception.
package com.adventnet.client.util.web;

import javax.servlet.ServletException;

public class ExceptionUtils {

	private ExceptionUtils() {
	}

	/** The exception's cause (a servlet exception's root cause), or null at the end of the chain. */
	public static Throwable getCause(Throwable t) {
		if (t == null) {
			return null;
		}
		if (t instanceof ServletException && ((ServletException) t).getRootCause() != null) {
			return ((ServletException) t).getRootCause();
		}
		return t.getCause() == t ? null : t.getCause();
	}
}
