// Stand-in for the maker's framework utilities: where the archiver binary is.
package com.zoho.framework.utils.archive;

import java.io.File;

public class SevenZipUtils
{
	/**
	 * The 7z.path setting, else the first 7z, 7za or 7zz on the PATH, else bin/7za under
	 * server.home. The archiver stand-in does its work in Java and needs no binary.
	 */
	public static String get7zPath()
	{
		String configured = System.getProperty("7z.path");
		if (configured != null)
		{
			return configured;
		}
		String path = System.getenv("PATH");
		if (path != null)
		{
			for (String dir : path.split(File.pathSeparator))
			{
				for (String name : new String[]{"7z", "7za", "7zz"})
				{
					File candidate = new File(dir, name);
					if (candidate.canExecute())
					{
						return candidate.getPath();
					}
				}
			}
		}
		return System.getProperty("server.home", System.getProperty("user.dir")) + File.separator + "bin" + File.separator + "7za";
	}
}
