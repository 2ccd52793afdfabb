// Stand-in for the maker's licence library: there is no licence here, and no licence file is ever accepted.
package com.adventnet.tools.prevalent;

import java.util.Properties;

/**
 * The installed licence, as an install with no licence file sees it: no product, edition,
 * user, company or modules, no evaluation days, no expiry dates, and validation refuses.
 */
public class Wield
{
	private static final Wield INSTANCE = new Wield();

	public static Wield getInstance()
	{
		return INSTANCE;
	}

	/** Always refuses: there is no licence file that could be validated. */
	public void validateInvoke(String productName, String homeDir, boolean isServer, String licenseDir, boolean checkExpiry) throws Exception
	{
		throw new Exception("No valid licence file is installed for " + productName);
	}

	public boolean isModulePresent(String moduleName)
	{
		return false;
	}

	public Properties getModuleProperties(String moduleName)
	{
		return new Properties();
	}

	public String getProductCategoryString()
	{
		return null;
	}

	public String getUserType()
	{
		return null;
	}

	public long getEvaluationDays()
	{
		return 0L;
	}

	public String getEvaluationExpiryDate()
	{
		return null;
	}

	public String getAMSExpiry()
	{
		return null;
	}

	public String getProductName()
	{
		return null;
	}

	public String getCompanyName()
	{
		return null;
	}

	public String getUserName()
	{
		return null;
	}

	/** No trial edition can be switched to without a licence. */
	public boolean changeTrialEdition(String fileName)
	{
		return false;
	}
}
