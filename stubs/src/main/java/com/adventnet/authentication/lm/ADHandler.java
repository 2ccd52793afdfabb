// Stand-in for the maker's authentication framework: reads a user's attributes from an Active Directory server over LDAP.
package com.adventnet.authentication.lm;

import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class ADHandler
{
	private static final Logger LOGGER = Logger.getLogger(ADHandler.class.getName());

	/**
	 * Binds to the server as userName@domainName and returns the first value of each attribute of
	 * the user whose sAMAccountName is loginName; empty when there is no such user.
	 */
	public Properties getADUserProperty(String loginName, String domainName, String serverName, String userName, String password, boolean isSSL) throws NamingException
	{
		Properties props = new Properties();
		DirContext ctx = connect(domainName, serverName, userName, password, isSSL);
		try
		{
			NamingEnumeration<SearchResult> results = search(ctx, domainName, "(&(objectClass=user)(sAMAccountName={0}))", new Object[]{loginName});
			if (results.hasMore())
			{
				NamingEnumeration<? extends Attribute> attrs = results.next().getAttributes().getAll();
				while (attrs.hasMore())
				{
					Attribute attr = attrs.next();
					Object value = attr.get();
					if (value != null)
					{
						props.setProperty(attr.getID(), value.toString());
					}
				}
			}
		}
		finally
		{
			ctx.close();
		}
		return props;
	}

	static DirContext connect(String domainName, String serverName, String userName, String password, boolean isSSL) throws NamingException
	{
		Hashtable<String, String> env = new Hashtable<>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		env.put(Context.PROVIDER_URL, (isSSL ? "ldaps://" : "ldap://") + serverName + (isSSL ? ":636" : ":389"));
		env.put(Context.SECURITY_AUTHENTICATION, "simple");
		env.put(Context.SECURITY_PRINCIPAL, userName.contains("@") || userName.contains("\\") ? userName : userName + "@" + domainName);
		env.put(Context.SECURITY_CREDENTIALS, password);
		env.put("com.sun.jndi.ldap.connect.timeout", "10000");
		return new InitialDirContext(env);
	}

	static NamingEnumeration<SearchResult> search(DirContext ctx, String domainName, String filter, Object[] args) throws NamingException
	{
		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		return ctx.search(baseDn(domainName), filter, args, controls);
	}

	/** example.com gives DC=example,DC=com. */
	static String baseDn(String domainName)
	{
		StringBuilder dn = new StringBuilder();
		for (String part : domainName.split("\\."))
		{
			if (dn.length() > 0)
			{
				dn.append(',');
			}
			dn.append("DC=").append(part);
		}
		return dn.toString();
	}

	static String firstValue(Attributes attrs, String id)
	{
		try
		{
			Attribute attr = attrs.get(id);
			return attr == null || attr.get() == null ? null : attr.get().toString();
		}
		catch (NamingException ex)
		{
			LOGGER.log(Level.FINE, "No value of " + id, ex);
			return null;
		}
	}
}
