// Stand-in for the maker's server framework: the start helpers the command-line tools use.
package com.adventnet.mfw;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Starter
{
	private static final Logger LOGGER = Logger.getLogger(Starter.class.getName());
	private static final int DEFAULT_SHUTDOWN_PORT = 8005;

	private static String serverHome()
	{
		return System.getProperty("server.home", System.getProperty("user.dir"));
	}

	/**
	 * True when nothing listens on the server's shutdown port (the port attribute of the Server
	 * element of conf/server.xml, 8005 when absent), i.e. the server is not running.
	 */
	public static boolean checkShutdownListenerPort() throws Exception
	{
		int port = DEFAULT_SHUTDOWN_PORT;
		File serverXml = new File(serverHome(), "conf" + File.separator + "server.xml");
		if (serverXml.isFile())
		{
			Matcher m = Pattern.compile("<Server[^>]*\\sport\\s*=\\s*\"(-?\\d+)\"").matcher(new String(Files.readAllBytes(serverXml.toPath()), StandardCharsets.UTF_8));
			if (m.find())
			{
				port = Integer.parseInt(m.group(1));
			}
		}
		if (port <= 0)
		{
			return true;
		}
		try (Socket socket = new Socket())
		{
			socket.connect(new InetSocketAddress("127.0.0.1", port), 2000);
			return false;
		}
		catch (java.io.IOException ex)
		{
			return true;
		}
	}

	/** Copies the settings file's keys into the system properties that are not set yet. */
	public static void loadSystemProperties() throws Exception
	{
		try (InputStream in = Starter.class.getClassLoader().getResourceAsStream("security.properties"))
		{
			if (in == null)
			{
				return;
			}
			Properties settings = new Properties();
			settings.load(in);
			for (String key : settings.stringPropertyNames())
			{
				if (System.getProperty(key) == null)
				{
					System.setProperty(key, settings.getProperty(key).trim());
				}
			}
		}
	}

	/** Opens the URL of conf/webclient.conf in a browser where there is a desktop; logs it otherwise. */
	public static void openWebClient()
	{
		try
		{
			File conf = new File(serverHome(), "conf" + File.separator + "webclient.conf");
			if (!conf.isFile())
			{
				return;
			}
			String url = new String(Files.readAllBytes(conf.toPath()), StandardCharsets.UTF_8).trim();
			if (!GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
			{
				Desktop.getDesktop().browse(new URI(url));
			}
			else
			{
				LOGGER.log(Level.INFO, "Web client at {0}", url);
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Cannot open the web client", ex);
		}
	}
}
