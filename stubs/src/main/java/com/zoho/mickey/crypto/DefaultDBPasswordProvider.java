// Stand-in for the maker's server framework: gives the database password (the program's provider overrides it).
package com.zoho.mickey.crypto;

import com.zoho.mickey.exception.PasswordException;

/** The framework's own answer is the db.password setting, kept as it is. */
public class DefaultDBPasswordProvider
{
	public String getPassword(Object context) throws PasswordException
	{
		String password = System.getProperty("db.password");
		if (password == null)
		{
			throw new PasswordException("No database password is set");
		}
		return password;
	}

	public String getEncryptedPassword(String databasePassword) throws PasswordException
	{
		return databasePassword;
	}
}
