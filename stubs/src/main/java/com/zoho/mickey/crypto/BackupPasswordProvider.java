// Stand-in for the maker's server framework: gives the password of backup archives (the program's provider overrides it).
package com.zoho.mickey.crypto;

import com.zoho.mickey.exception.PasswordException;

public abstract class BackupPasswordProvider
{
	public abstract String getPassword(Object context) throws PasswordException;
}
