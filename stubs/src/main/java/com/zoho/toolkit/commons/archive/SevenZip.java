// Stand-in for the maker's archive toolkit: builders for archive work (done through zip4j, AES-256 when a password is given).
package com.zoho.toolkit.commons.archive;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class SevenZip
{
	/**
	 * In this stub the binary path is only stored by SevenZipArchiver and is never run, unlike a
	 * tool that drives a 7z program; zip4j does all of the archive work instead.
	 */
	public static SevenZipArchiver archiverBinary(Path binary)
	{
		return new SevenZipArchiver(binary);
	}

	public static ExtractBuilder extractBuilder()
	{
		return new ExtractBuilder();
	}

	public static CompressBuilder compressBuilder()
	{
		return new CompressBuilder();
	}

	/** What to take out of an archive, and where to put it. */
	public static class ExtractOptions
	{
		Path archiveFile;
		Path destination;
		List<String> entries = new ArrayList<>();
		char[] password;
	}

	/** What to put into an archive (entries are paths relative to the base directory). */
	public static class CompressOptions
	{
		Path archiveFile;
		Path baseDirectory;
		boolean validateExtension = true;
		List<String> entries = new ArrayList<>();
		char[] password;
	}

	public static class ExtractBuilder
	{
		private final ExtractOptions options = new ExtractOptions();

		public ExtractBuilder archiveFile(Path archiveFile)
		{
			options.archiveFile = archiveFile;
			return this;
		}

		public ExtractBuilder destination(Path destination)
		{
			options.destination = destination;
			return this;
		}

		public ExtractBuilder entriesToInclude(List<String> entries)
		{
			options.entries = new ArrayList<>(entries);
			return this;
		}

		public ExtractBuilder password(String password)
		{
			options.password = password == null ? null : password.toCharArray();
			return this;
		}

		public ExtractBuilder password(char[] password)
		{
			options.password = password;
			return this;
		}

		public ExtractOptions build()
		{
			return options;
		}
	}

	public static class CompressBuilder
	{
		private final CompressOptions options = new CompressOptions();

		public CompressBuilder archiveFile(Path archiveFile)
		{
			options.archiveFile = archiveFile;
			return this;
		}

		public CompressBuilder baseDirectory(Path baseDirectory)
		{
			options.baseDirectory = baseDirectory;
			return this;
		}

		public CompressBuilder validateExtension(boolean validateExtension)
		{
			options.validateExtension = validateExtension;
			return this;
		}

		public CompressBuilder entriesToInclude(List<String> entries)
		{
			options.entries = new ArrayList<>(entries);
			return this;
		}

		public CompressBuilder password(String password)
		{
			options.password = password == null ? null : password.toCharArray();
			return this;
		}

		public CompressBuilder password(char[] password)
		{
			options.password = password;
			return this;
		}

		public CompressOptions build()
		{
			return options;
		}
	}
}
