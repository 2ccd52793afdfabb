// Stand-in for the maker's licence library: there is no licence here, and no licence file is ever accepted.
package com.adventnet.tools.prevalent;

import java.io.File;

public class InputFileParser
{
	private final String fileName;

	public InputFileParser(String fileName)
	{
		this.fileName = fileName;
	}

	/** No licence file can be read: a missing file and any given file are refused alike. */
	public DataClass getDataClass() throws Exception
	{
		if (fileName == null || !new File(fileName).isFile())
		{
			throw new Exception("No licence file at " + fileName);
		}
		throw new Exception("The licence file " + fileName + " cannot be validated");
	}
}
