// Stand-in for the maker's authentication framework: a sign-in that could not be carried out.
package com.adventnet.authentication;

public class PAMException extends Exception
{
	public PAMException(String message)
	{
		super(message);
	}

	public PAMException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
