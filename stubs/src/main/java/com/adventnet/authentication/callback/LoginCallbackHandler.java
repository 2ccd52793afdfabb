// Stand-in for the maker's authentication framework: hands a sign-in's name and password to the login module.
package com.adventnet.authentication.callback;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.http.HttpServletRequest;

public class LoginCallbackHandler implements CallbackHandler
{
	private final String loginName;
	private final String password;
	private final String serviceName;
	private final HttpServletRequest request;
	private final String domainName;

	public LoginCallbackHandler(String loginName, String password, String serviceName, HttpServletRequest request, String domainName)
	{
		this.loginName = loginName;
		this.password = password;
		this.serviceName = serviceName;
		this.request = request;
		this.domainName = domainName;
	}

	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException
	{
		for (Callback callback : callbacks)
		{
			if (callback instanceof NameCallback)
			{
				((NameCallback) callback).setName(loginName);
			}
			else if (callback instanceof PasswordCallback)
			{
				((PasswordCallback) callback).setPassword(password == null ? null : password.toCharArray());
			}
			else if (callback instanceof DetailsCallback)
			{
				((DetailsCallback) callback).serviceName = serviceName;
				((DetailsCallback) callback).request = request;
				((DetailsCallback) callback).domainName = domainName;
			}
			else
			{
				throw new UnsupportedCallbackException(callback);
			}
		}
	}

	/** The service, request and domain of the sign-in, for the login module. */
	public static class DetailsCallback implements Callback
	{
		public String serviceName;
		public HttpServletRequest request;
		public String domainName;
	}
}
