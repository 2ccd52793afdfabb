// Stand-in for the maker's authentication framework: the credential the sign-in fills in.
package com.adventnet.authentication.internal;

import com.adventnet.authentication.Credential;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WritableCredential extends Credential
{
	public void setLoginName(String loginName)
	{
		this.loginName = loginName;
	}

	public void setUserId(Long userId)
	{
		this.userId = userId;
	}

	public void setAccountId(Long accountId)
	{
		this.accountId = accountId;
	}

	public void setServiceName(String serviceName)
	{
		this.serviceName = serviceName;
	}

	public void setDomainName(String domainName)
	{
		this.domainName = domainName;
	}

	public void setHostName(String hostName)
	{
		this.hostName = hostName;
	}

	public void setRoles(List<String> roles)
	{
		this.roles = new ArrayList<>(roles);
	}

	public void setUserLocale(Locale userLocale)
	{
		this.userLocale = userLocale;
	}

	/** The id of the AaaAccSession row the sign-in opened. */
	public Long getSessionId()
	{
		return sessionId;
	}

	public void setSessionId(Long sessionId)
	{
		this.sessionId = sessionId;
	}
}
