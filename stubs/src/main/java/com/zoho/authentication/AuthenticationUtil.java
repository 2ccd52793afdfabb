// Stand-in for the maker's authentication framework: the current user's ids.
package com.zoho.authentication;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;

public class AuthenticationUtil
{
	private static Credential current()
	{
		Credential credential = AuthUtil.getUserCredential();
		if (credential == null)
		{
			throw new IllegalStateException("No signed-in user on this thread");
		}
		return credential;
	}

	public static Long getUserID()
	{
		return current().getUserId();
	}

	public static Long getAccountID()
	{
		return current().getAccountId();
	}
}
