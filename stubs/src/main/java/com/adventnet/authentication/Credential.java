// Stand-in for the maker's authentication framework: who a request or a thread acts as.
package com.adventnet.authentication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The signed-in user of a request or a thread: login name, ids, service, domain, the host the
 * user came from, the roles of the account and the user's locale.
 */
public class Credential implements Serializable
{
	protected String loginName;
	protected Long userId;
	protected Long accountId;
	protected String serviceName;
	protected String domainName;
	protected String hostName;
	protected Long sessionId;
	protected List<String> roles = new ArrayList<>();
	protected Locale userLocale = Locale.getDefault();

	public String getLoginName()
	{
		return loginName;
	}

	public Long getUserId()
	{
		return userId;
	}

	public Long getAccountId()
	{
		return accountId;
	}

	public String getServiceName()
	{
		return serviceName;
	}

	public String getDomainName()
	{
		return domainName;
	}

	public String getHostName()
	{
		return hostName;
	}

	public List<String> getRoles()
	{
		return roles;
	}

	public Locale getUserLocale()
	{
		return userLocale;
	}

	public String toString()
	{
		return "Credential[" + loginName + ", user " + userId + ", account " + accountId + ", " + serviceName + ", " + domainName + "]";
	}
}
