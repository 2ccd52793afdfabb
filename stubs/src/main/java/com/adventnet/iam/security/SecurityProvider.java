// Stand-in for the maker's request security framework: the program's hook into the checks of each request.
package com.adventnet.iam.security;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public interface SecurityProvider {

	/** Called once with the provider this one replaces (null when there is none). */
	void init(SecurityProvider parent);

	/** Builds the rule of one {@code <url>} element. */
	ActionRule getActionRule(SecurityFilterProperties filterProperties, Element el);

	/**
	 * Called after the parameters passed their rules; throws {@link IAMSecurityException} or
	 * commits an error response to refuse the request.
	 */
	void authorize(HttpServletRequest request, HttpServletResponse response, ActionRule rule);

	/** The largest upload, in KB, this request may send. */
	long getMaximumUploadSize(HttpServletRequest request, ActionRule actionRule);
}
