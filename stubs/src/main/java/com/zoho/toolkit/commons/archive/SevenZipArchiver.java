// Stand-in for the maker's archive toolkit: reads and writes (password-protected) archives through zip4j.
package com.zoho.toolkit.commons.archive;

import java.io.File;
import java.nio.file.Path;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

public class SevenZipArchiver
{
	/**
	 * This field is never read in this stub, so no external 7z program is run.
	 */
	private final Path binary;

	SevenZipArchiver(Path binary)
	{
		this.binary = binary;
	}

	public boolean isEntryExists(Path archiveFile, String entryName, char[] password) throws Exception
	{
		try (ZipFile zip = new ZipFile(archiveFile.toFile(), password))
		{
			return zip.getFileHeader(entryName) != null;
		}
	}

	/** Extracts the listed entries (all when none are listed) into the destination. */
	public void extract(SevenZip.ExtractOptions options) throws Exception
	{
		try (ZipFile zip = new ZipFile(options.archiveFile.toFile(), options.password))
		{
			String dest = options.destination.toString();
			if (options.entries.isEmpty())
			{
				zip.extractAll(dest);
			}
			else
			{
				for (String entry : options.entries)
				{
					zip.extractFile(entry, dest);
				}
			}
		}
	}

	/** Adds the entries to the archive (made when missing), replacing entries of the same name. */
	public void compress(SevenZip.CompressOptions options) throws Exception
	{
		String name = options.archiveFile.getFileName().toString().toLowerCase();
		if (options.validateExtension && !(name.endsWith(".zip") || name.endsWith(".7z") || name.endsWith(".ezip")))
		{
			throw new IllegalArgumentException("Not an archive file name: " + options.archiveFile);
		}
		// zip4j only reads and writes the zip format, so a .7z or .ezip name that passes the check
		// above still gets a zip container here, not a real 7z archive.
		try (ZipFile zip = new ZipFile(options.archiveFile.toFile(), options.password))
		{
			for (String entry : options.entries)
			{
				File file = options.baseDirectory == null ? new File(entry) : options.baseDirectory.resolve(entry).toFile();
				ZipParameters params = new ZipParameters();
				params.setFileNameInZip(entry.replace('\\', '/'));
				params.setOverrideExistingFilesInZip(true);
				if (options.password != null && options.password.length > 0)
				{
					params.setEncryptFiles(true);
					params.setEncryptionMethod(EncryptionMethod.AES);
					params.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
				}
				zip.addFile(file, params);
			}
		}
	}
}
