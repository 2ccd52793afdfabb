// Stand-in for the maker's framework utilities: reads entries of zip archives (through zip4j).
package com.zoho.framework.utils.archive;

import java.io.IOException;

import net.lingala.zip4j.ZipFile;

public class ZipUtils
{
	/** Extracts the entry (its path inside the archive) into the destination folder. */
	public static void extractFile(String zipFileName, String entryName, String destinationFolder) throws IOException
	{
		try (ZipFile zip = new ZipFile(zipFileName))
		{
			zip.extractFile(entryName.replace('\\', '/'), destinationFolder);
		}
	}

	public static boolean isFileExistsInZip(String zipFileName, String entryName) throws IOException
	{
		try (ZipFile zip = new ZipFile(zipFileName))
		{
			return zip.getFileHeader(entryName.replace('\\', '/')) != null;
		}
	}
}
