// Stand-in for the maker's request security framework: the provider used when the program names none.
package com.adventnet.iam.security;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

public class DefaultSecurityProvider implements SecurityProvider {

	protected SecurityProvider parent;

	@Override
	public void init(SecurityProvider securityprovider) {
		this.parent = securityprovider;
	}

	@Override
	public ActionRule getActionRule(SecurityFilterProperties filterProperties, Element el) {
		return new ActionRule(filterProperties, el);
	}

	/**
	 * A rule that names roles lets in only a signed-in user holding one of them.
	 */
	@Override
	public void authorize(HttpServletRequest request, HttpServletResponse response, ActionRule rule) {
		String[] roles = rule.getRoles();
		if (roles == null) {
			return;
		}
		for (String role : roles) {
			if (request.isUserInRole(role)) {
				return;
			}
		}
		throw new IAMSecurityException("UNAUTHORISED");
	}

	@Override
	public long getMaximumUploadSize(HttpServletRequest request, ActionRule actionRule) {
		return actionRule.getFileUploadMaxSizeInKB();
	}
}
