// Stand-in for the maker's framework utilities: which operating system this is.
package com.zoho.framework.utils;

import java.util.Locale;

public class OSCheckUtil
{
	public static final int OTHER = 0;
	public static final int WINDOWS = 1;
	public static final int LINUX = 2;
	public static final int MAC = 3;

	public static int getOS()
	{
		String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		if (name.startsWith("windows"))
		{
			return WINDOWS;
		}
		if (name.contains("linux"))
		{
			return LINUX;
		}
		if (name.contains("mac"))
		{
			return MAC;
		}
		return OTHER;
	}
}
