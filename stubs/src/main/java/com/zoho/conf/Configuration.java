// Stand-in for the maker's configuration library: reads settings (system properties, then the settings file).
package com.zoho.conf;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Configuration
{
	private static final Logger LOGGER = Logger.getLogger(Configuration.class.getName());
	private static final Properties SETTINGS = new Properties();
	private static final List<ConfigurationListener> LISTENERS = new CopyOnWriteArrayList<>();

	static
	{
		try (InputStream in = Configuration.class.getClassLoader().getResourceAsStream("security.properties"))
		{
			if (in != null)
			{
				SETTINGS.load(in);
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Cannot read the settings file", ex);
		}
	}

	/** The setting, or null when neither a system property nor the settings file has it. */
	public static String getString(String key)
	{
		String value = System.getProperty(key);
		return value != null ? value : SETTINGS.getProperty(key);
	}

	public static boolean getBoolean(String key)
	{
		return Boolean.parseBoolean(getString(key));
	}

	public static void addListener(ConfigurationListener listener)
	{
		LISTENERS.add(listener);
	}

	/** Sets the value for this process and tells the listeners. */
	public static void setString(String key, String value)
	{
		System.setProperty(key, value);
		for (ConfigurationListener listener : LISTENERS)
		{
			listener.valueChanged(key, value);
		}
	}
}
