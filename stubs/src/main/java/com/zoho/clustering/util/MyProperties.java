// Stand-in for the maker's fail-over clustering library: a properties file with required and optional keys.
package com.zoho.clustering.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MyProperties
{
	private final Properties props = new Properties();
	private final String fileName;

	public MyProperties(String fileName) throws IOException
	{
		this(new File(fileName));
	}

	public MyProperties(File file) throws IOException
	{
		this.fileName = file.getPath();
		try (InputStream in = new FileInputStream(file))
		{
			props.load(in);
		}
	}

	/** The trimmed value; a missing or empty key is an error. */
	public String value(String key)
	{
		String value = optionalValue(key);
		if (value == null)
		{
			throw new IllegalArgumentException("Property " + key + " is missing in " + fileName);
		}
		return value;
	}

	public String value(String key, String defaultValue)
	{
		String value = optionalValue(key);
		return value == null ? defaultValue : value;
	}

	/** The trimmed value, or null when the key is missing or empty. */
	public String optionalValue(String key)
	{
		String value = props.getProperty(key);
		if (value == null || value.trim().isEmpty())
		{
			return null;
		}
		return value.trim();
	}
}
