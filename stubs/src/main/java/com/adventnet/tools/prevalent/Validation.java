// Stand-in for the maker's licence library: there is no licence here, and no licence file is ever accepted.
package com.adventnet.tools.prevalent;

public class Validation
{
	private static final Validation INSTANCE = new Validation();

	public static Validation getInstance()
	{
		return INSTANCE;
	}

	/** Refuses every licence file. */
	public boolean doValidation(String existingLicenseDir, String user, String newLicenseFile, boolean silent)
	{
		return false;
	}

	/** Installs no licence file: only a validated file could be, and none is. */
	public void copyLicenseFile(String existingLicenseDir, String newLicenseFile) throws Exception
	{
		throw new Exception("The licence file was not validated");
	}
}
