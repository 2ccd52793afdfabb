// Stand-in for the maker's security alert library: its settings (conf/security-alert.properties under server.home).
package com.zoho.me.security.alert.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Config
{
	private static final Logger LOGGER = Logger.getLogger(Config.class.getName());
	private final Properties props = new Properties();

	private Config()
	{
		File file = new File(System.getProperty("server.home", System.getProperty("user.dir")), "conf" + File.separator + "security-alert.properties");
		if (file.isFile())
		{
			try (InputStream in = new FileInputStream(file))
			{
				props.load(in);
			}
			catch (Exception ex)
			{
				LOGGER.log(Level.WARNING, "Cannot read " + file, ex);
			}
		}
	}

	/** Read anew on each call, so a changed file is seen. */
	public static Config getInstance()
	{
		return new Config();
	}

	/** The mail address that receives security advisories; empty when none is set. */
	public String getPrimaryContact()
	{
		return props.getProperty("primaryContact", "").trim();
	}
}
