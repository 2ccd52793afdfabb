// Stand-in for the maker's server framework: read-only server helpers.
package com.zoho.mickey.server.readonly;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.SecureRandom;
import java.util.Base64;

public class ROUtil
{
	public static boolean isReadOnly()
	{
		return Boolean.parseBoolean(System.getProperty("server.readonly", "false"));
	}

	/**
	 * Makes a new random secret shared with the read-only server at that address, kept in
	 * conf/ro/&lt;address&gt;.secret under server.home (owner-only), and returns it.
	 */
	public static String createSecret(String roAddress) throws Exception
	{
		byte[] bytes = new byte[32];
		new SecureRandom().nextBytes(bytes);
		String secret = Base64.getEncoder().encodeToString(bytes);
		Path file = Paths.get(System.getProperty("server.home", System.getProperty("user.dir")), "conf", "ro", roAddress.replaceAll("[^A-Za-z0-9.:-]", "_") + ".secret");
		Files.createDirectories(file.getParent());
		Files.write(file, secret.getBytes(StandardCharsets.US_ASCII));
		try
		{
			Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-------"));
		}
		catch (UnsupportedOperationException ex)
		{
			// not a POSIX file system
		}
		return secret;
	}
}
