// Stand-in for the maker's authentication framework: the base of a second sign-in factor.
package com.adventnet.authentication.twofactor;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A second factor: {@link #handle} starts it for a user who passed the first (sends the code,
 * prepares the page) and {@link #validate(Long, HttpServletRequest, HttpServletResponse)} checks
 * what the user sent back.
 */
public abstract class TwoFactorAuthImpl
{
	/** Nothing to send by default; the second-factor page is shown next. */
	public boolean handle(Long userId, ServletRequest request, ServletResponse response) throws Exception
	{
		return true;
	}

	public abstract boolean validate(Long userId, HttpServletRequest request, HttpServletResponse response) throws Exception;

	/** A factor that can check a code without a request overrides this; others refuse. */
	public boolean validate(Long userId, String userName, String secondPassword) throws Exception
	{
		return false;
	}
}
