// Stand-in for the maker's server framework: a password that could not be had or made.
package com.zoho.mickey.exception;

public class PasswordException extends Exception
{
	public PasswordException(String message)
	{
		super(message);
	}

	public PasswordException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
