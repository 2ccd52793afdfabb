// Stand-in for the maker's server framework: file logging for the command-line tools.
package com.adventnet.mfw.logging;

import java.io.File;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

public class LoggerUtil
{
	/**
	 * Sends all logging to logs/&lt;name&gt;N.txt under server.home, in files of at most
	 * limit bytes (0: no limit), appending to the file there when append is set.
	 */
	public static void initLog(String name, long limit, boolean append) throws Exception
	{
		File logs = new File(System.getProperty("server.home", System.getProperty("user.dir")), "logs");
		logs.mkdirs();
		FileHandler handler = new FileHandler(logs.getPath() + File.separator + name + "%g.txt", (int) Math.min(limit, Integer.MAX_VALUE), limit > 0 ? 10 : 1, append);
		handler.setFormatter(new DefaultFormatter());
		Logger.getLogger("").addHandler(handler);
	}
}
