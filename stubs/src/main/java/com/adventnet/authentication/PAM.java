// Stand-in for the maker's authentication framework: sets up the JAAS login configurations.
package com.adventnet.authentication;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

/**
 * Each login configuration name ("Authenticator", "ADAuthenticator", "RadiusAuthenticator") runs
 * one login module class, required. {@link #setLoginModule} names the class a configuration runs
 * (the program's own authenticators); until then the framework's own run.
 */
public class PAM
{
	private static final Map<String, String> MODULES = new ConcurrentHashMap<>();
	private static boolean installed;

	static
	{
		MODULES.put("Authenticator", "com.adventnet.authentication.lm.Authenticator");
		MODULES.put("ADAuthenticator", "com.adventnet.authentication.lm.ADAuthenticator");
		MODULES.put("RadiusAuthenticator", "com.adventnet.authentication.radius.RadiusAuthenticator");
	}

	public static void setLoginModule(String configurationName, String className)
	{
		MODULES.put(configurationName, className);
	}

	public static synchronized void init()
	{
		if (!installed)
		{
			Configuration.setConfiguration(new PAMConfiguration());
			installed = true;
		}
	}

	private static class PAMConfiguration extends Configuration
	{
		public AppConfigurationEntry[] getAppConfigurationEntry(String name)
		{
			String className = MODULES.get(name);
			if (className == null)
			{
				return null;
			}
			return new AppConfigurationEntry[]{new AppConfigurationEntry(className, AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, new HashMap<String, Object>())};
		}
	}
}
